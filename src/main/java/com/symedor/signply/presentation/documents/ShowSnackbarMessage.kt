/*
 * Shows the message in a snackbar, suspending until the snackbar is dismissed.
 */
package com.symedor.signply.presentation.documents

import androidx.compose.material3.SnackbarHostState

suspend fun showSnackbarMessage(
    snackbarHostState: SnackbarHostState,
    message: String,
) {
    snackbarHostState.showSnackbar(message)
}
