/*
 * Supplies a single argument-free NavDirections for the action from the local document screen to
 * main settings; no instances are ever created.
 */
package com.symedor.signply.presentation.local

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.symedor.signply.R

class LocalDocumentFragmentDirections private constructor() {
  public companion object {
    public fun actionLocalFragmentToMainSettingsFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_LocalFragment_to_MainSettingsFragment)
  }
}
