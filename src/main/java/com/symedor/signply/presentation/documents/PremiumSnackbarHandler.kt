/*
 * Shows a message as a long snackbar with a Premium action, and runs the navigation callback only
 * when the user taps that action.
 */
package com.symedor.signply.presentation.documents

import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.SnackbarResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Handler for messages shown with a "Premium" action button
 * that calls onNavigateToPremium when pressed.
 */
class PremiumSnackbarHandler(
    private val scope: CoroutineScope,
    private val snackbarHostState: SnackbarHostState,
    private val onNavigateToPremium: () -> Unit
) : (String) -> Unit {
    override fun invoke(message: String) {
        // showSnackbar suspends until the snackbar is dismissed or its action is pressed, so it
        // runs in a launched coroutine and invoke returns at once.
        scope.launch {
            val result = snackbarHostState.showSnackbar(
                message = message,
                actionLabel = "Premium",
                duration = SnackbarDuration.Long
            )
            if (result == SnackbarResult.ActionPerformed) {
                onNavigateToPremium()
            }
        }
    }
}
