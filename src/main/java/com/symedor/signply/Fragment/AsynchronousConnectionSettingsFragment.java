/*
 * Inflates the asynchronous-connection settings screen from its XML resource. It then shows the
 * stored "menos-identifier" preference value as that entry's summary, or an empty summary when
 * nothing is stored.
 */
package com.symedor.signply.Fragment;

import android.os.Bundle;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.symedor.signply.R;
import com.symedor.signply.Util.UtilPreference;

public class AsynchronousConnectionSettingsFragment extends PreferenceFragmentCompat {


    private final String TAG = AsynchronousConnectionSettingsFragment.class.getName();

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // The resource must be inflated before initPreferences runs, because the lookup searches
        // the hierarchy this call builds.
        setPreferencesFromResource(R.xml.asynchronous_connection_settings, rootKey);
        initPreferences();
    }


    private void initPreferences(){
            Preference menosIdentifierPref = getPreferenceManager().findPreference("menos-identifier");

            menosIdentifierPref.setSummary(UtilPreference.getPreferenceString(this.getContext(), "menos-identifier", ""));
        }



}
