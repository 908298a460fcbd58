/*
 * Gives the info screen one navigation helper: a factory that returns argument-free NavDirections
 * for the action to the custom app settings.
 */
package com.symedor.signply.presentation.settings

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.symedor.signply.R

class InfoPreferenceFragmentDirections private constructor() {
  companion object {
    fun actionInfoPreferenceFragmentToCustomAppPreferenceFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_InfoPreferenceFragment_to_CustomAppPreferenceFragment)
  }
}
