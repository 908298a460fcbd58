/*
 * Turns one-off UI events from AccountViewModel into side effects: plain snackbars, a Google Drive
 * permission request, or a premium snackbar whose action button navigates away. The snackbar host,
 * launcher and navigation callback are injected, and one call handles one event.
 */
package com.symedor.signply.presentation.account

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.SnackbarResult

import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.tasks.Task
import com.symedor.signply.domain.util.Constants

/** Handles transient [AccountViewModel.UiEvent] values emitted by the view model. */
class AccountUiEventHandler(
    private val snackbarHostState: SnackbarHostState,
    private val googleAuthResultLauncher: ManagedActivityResultLauncher<Int, Task<GoogleSignInAccount>?>,
    private val onNavigateToPremium: () -> Unit,
) {

    /**
     * Suspends because showSnackbar waits until the snackbar is dismissed or its action is
     * pressed; a caller awaiting each call handles the next event only after that.
     */
    suspend operator fun invoke(event: AccountViewModel.UiEvent) {
        when (event) {
            is AccountViewModel.UiEvent.ShowSnackbar -> {
                snackbarHostState.showSnackbar(event.message)
            }

            is AccountViewModel.UiEvent.RequestDrivePermission -> {
                // Only starts the request; its result goes to the launcher's own callback, not
                // back to this method.
                googleAuthResultLauncher.launch(Constants.GOOGLE_DRIVE_PERMISSION_CODE)
            }

            is AccountViewModel.UiEvent.ShowRequiresPremiumSnackbar -> {
                // A long duration with a "Premium" action; the returned result decides whether to
                // navigate.
                when (
                    snackbarHostState.showSnackbar(
                        message = event.message,
                        actionLabel = "Premium",
                        duration = SnackbarDuration.Long,
                    )
                ) {
                    // Only pressing the action navigates; a dismissal or timeout does nothing.
                    SnackbarResult.ActionPerformed -> onNavigateToPremium()
                    SnackbarResult.Dismissed -> Unit
                }
            }

            else -> Unit
        }
    }
}
