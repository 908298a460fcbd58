/*
 * Supplies NavDirections for this screen's navigation actions. Each factory wraps one action id
 * from the navigation graph in ActionOnlyNavDirections, which carries no arguments.
 */
package com.symedor.signply.presentation.settings

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.symedor.signply.R

/**
 * The private constructor means callers reach these directions only through the companion
 * functions.
 */
class MainSettingsFragmentDirections private constructor() {
  companion object {
    fun actionMainSettingsFragmentToFaceToFacePreferenceFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_MainSettingsFragment_to_FaceToFacePreferenceFragment)

    fun actionMainSettingsFragmentToHelpPreferenceFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_MainSettingsFragment_to_HelpPreferenceFragment)

    fun actionMainSettingsFragmentToPSCPreferenceFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_MainSettingsFragment_to_PSCPreferenceFragment)

    fun actionMainSettingsFragmentToDigitizeBusinessPreferenceFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_MainSettingsFragment_to_DigitizeBusinessPreferenceFragment)

    fun actionMainSettingsFragmentToBillingFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_MainSettingsFragment_to_billingFragment)
  }
}
