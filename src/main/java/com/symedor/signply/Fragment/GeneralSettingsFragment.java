package com.symedor.signply.Fragment;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.preference.PreferenceFragmentCompat;

import com.symedor.signply.R;

/**
 * Ajustes generales: si la lista de documentos pendientes muestra la pestaña de notificaciones
 * (preferencia "general-view-tab-notifications", que lee PendingDocumentsActivity).
 */
public class GeneralSettingsFragment extends PreferenceFragmentCompat {

    private int origin;

    public static GeneralSettingsFragment newInstance(int mOrigin) {
        GeneralSettingsFragment fragment = new GeneralSettingsFragment();
        Bundle args = new Bundle();
        args.putInt("origin", mOrigin);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (getArguments() != null) {
            origin = getArguments().getInt("origin");
        }
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.general_settings_preference_screen, rootKey);
    }
}
