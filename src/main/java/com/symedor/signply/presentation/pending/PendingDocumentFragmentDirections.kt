/*
 * Builds navigation directions out of the pending document screen, reachable only through the
 * companion factory.
 */
package com.symedor.signply.presentation.pending

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections

import com.symedor.signply.R

class PendingDocumentFragmentDirections private constructor() {
    companion object {
        /**
         * The action carries no arguments, only its action id.
         */
        fun actionPendingFragmentToMainSettingsFragment(): NavDirections =
            ActionOnlyNavDirections(R.id.action_PendingFragment_to_MainSettingsFragment)
    }
}
