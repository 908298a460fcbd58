/*
 * Gives the help screen one navigation helper: a factory that returns argument-free NavDirections
 * for the action to the info screen.
 */
package com.symedor.signply.presentation.settings

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.symedor.signply.R

class HelpPreferenceFragmentDirections private constructor() {
  companion object {
    fun actionHelpPreferenceFragmentToInfoPreferenceFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_HelpPreferenceFragment_to_InfoPreferenceFragment)
  }
}
