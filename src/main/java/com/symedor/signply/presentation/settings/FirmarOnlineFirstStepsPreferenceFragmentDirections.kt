/*
 * Provides navigation directions out of the FirmarOnline first-steps preference screen. Its single
 * action leads to the associate-device preference fragment through a fixed action id.
 */
package com.symedor.signply.presentation.settings

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections

import com.symedor.signply.R

class FirmarOnlineFirstStepsPreferenceFragmentDirections private constructor() {
    companion object {
        fun actionFirmarOnlineFirstStepsPreferenceFragmentToAssociateDeviceFirmarOnlinePreferenceFragment(): NavDirections =
            ActionOnlyNavDirections(R.id.action_firmarOnlineFirstStepsPreferenceFragment_to_associateDeviceFirmarOnlinePreferenceFragment)
    }
}
