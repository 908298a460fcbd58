/*
 * Supplies two navigation actions out of the digitize-business screen as NavDirections without
 * arguments. The private constructor leaves the companion factories as the only way to get them.
 */
package com.symedor.signply.presentation.settings.digitize_business

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections

import com.symedor.signply.R

class DigitizeBusinessPreferenceFragmentDirections private constructor() {
  companion object {
    /**
     * Each factory wraps only an action id, so the navigation graph must define that action from
     * the current destination, or navigate throws.
     */
    fun actionDigitizeBusinessPreferenceFragmentToFirmarOnlinePreferenceFragment(): NavDirections
        = ActionOnlyNavDirections(R.id.action_DigitizeBusinessPreferenceFragment_to_FirmarOnlinePreferenceFragment)

    fun actionDigitizeBusinessPreferenceFragmentToFirmarOnlineFirstStepsPreferenceFragment():
        NavDirections =
        ActionOnlyNavDirections(R.id.action_DigitizeBusinessPreferenceFragment_to_firmarOnlineFirstStepsPreferenceFragment)
  }
}
