/*
 * Shows the first-steps preference screen and sends the user to the device-association screen when
 * the button of the first-steps preference is pressed.
 */
package com.symedor.signply.presentation.settings

import android.os.Bundle
import androidx.navigation.fragment.findNavController
import androidx.preference.PreferenceFragmentCompat
import com.symedor.signply.R
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint(PreferenceFragmentCompat::class)
class FirmarOnlineFirstStepsPreferenceFragment : Hilt_FirmarOnlineFirstStepsPreferenceFragment() {

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        // Passing rootKey lets the fragment show the sub-screen with that key instead of the XML
        // root.
        setPreferencesFromResource(R.xml.firmaronline_first_steps_preference_screen, rootKey)

        val firstStepsScreen =
            this@FirmarOnlineFirstStepsPreferenceFragment.findPreference<FirmarOnlineFirstStepsScreen?>(
                "firmaronline-first-steps-preference"
            )

        // The navigation uses the Safe Args action from this fragment to the associate-device
        // fragment. The click argument is unused.
        firstStepsScreen?.setOnButtonClickListener { _ ->
            findNavController().navigate(
                FirmarOnlineFirstStepsPreferenceFragmentDirections.actionFirmarOnlineFirstStepsPreferenceFragmentToAssociateDeviceFirmarOnlinePreferenceFragment()
            )
        }
    }
}
