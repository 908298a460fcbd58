/*
 * Shows a snackbar for the stored exception, using its localized message or, when that is null, a
 * string resource about the Drive permission failure.
 */
package com.symedor.signply.presentation.account

import android.content.Context

import androidx.compose.material3.SnackbarHostState

import com.symedor.signply.R

/** Shows a localized Google sign-in / Drive permission error snackbar. */
class GoogleAuthErrorSnackbar(
    private val snackbarHostState: SnackbarHostState,
    private val exception: Exception,
    private val context: Context,
) {

    suspend operator fun invoke() {
        // localizedMessage can be null, so the resource string keeps the snackbar from being
        // empty.
        val message = exception.localizedMessage
            ?: context.getString(R.string.could_not_add_google_drive_permission)
        snackbarHostState.showSnackbar(message)
    }
}
