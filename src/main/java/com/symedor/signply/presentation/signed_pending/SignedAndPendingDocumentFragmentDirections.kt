/*
 * Supplies navigation directions for the signed-and-pending screen. Its single action leads to the
 * main settings screen and takes no arguments. The private constructor prevents instances.
 */
package com.symedor.signply.presentation.signed_pending

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.symedor.signply.R

class SignedAndPendingDocumentFragmentDirections private constructor() {
  companion object {
    fun actionSignedAndPendingFragmentToMainSettingsFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_SignedAndPendingFragment_to_MainSettingsFragment)
  }
}
