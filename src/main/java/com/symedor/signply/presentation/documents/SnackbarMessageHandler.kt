/*
 * Shows each message as a snackbar with default duration and no action, ignoring the result.
 */
package com.symedor.signply.presentation.documents

import androidx.compose.material3.SnackbarHostState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Handler for displaying snackbar messages.
 */
class SnackbarMessageHandler(
    private val scope: CoroutineScope,
    private val snackbarHostState: SnackbarHostState
) : (String) -> Unit {
    override fun invoke(message: String) {
        // SnackbarHostState shows one snackbar at a time, so rapid calls queue up.
        scope.launch {
            snackbarHostState.showSnackbar(message = message)
        }
    }
}
