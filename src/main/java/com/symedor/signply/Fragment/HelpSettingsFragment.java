package com.symedor.signply.Fragment;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.symedor.signply.R;
import com.symedor.signply.Util.Util;

/** Ayuda: abre la web de ayuda de SIGNply. */
public class HelpSettingsFragment extends PreferenceFragmentCompat {

    private int origin;

    public static HelpSettingsFragment newInstance(int mOrigin) {
        HelpSettingsFragment fragment = new HelpSettingsFragment();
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
        setPreferencesFromResource(R.xml.help_preference_screen, rootKey);
        Preference web = findPreference("settings-help-web");
        if (web != null) {
            web.setOnPreferenceClickListener(preference -> {
                Util.runUrlActionView(getContext(), getString(R.string.help_url), getView());
                return false;
            });
        }
    }
}
