/*
 * Shows a static preference screen loaded from an XML resource, with no listeners or injected
 * state.
 */
package com.symedor.signply.presentation.settings

import android.os.Bundle
import androidx.preference.PreferenceFragmentCompat
import com.symedor.signply.R

class PSCPreferenceFragment : PreferenceFragmentCompat() {

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        addPreferencesFromResource(R.xml.psc_preference_screen)
    }
}
