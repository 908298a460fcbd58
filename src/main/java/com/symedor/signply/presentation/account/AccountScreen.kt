/*
 * Builds the account screen: a collapsing top bar, a scrolling list of account settings, and a set
 * of edit dialogs, each shown only while its flag in the account state is set. The screen reads
 * AccountViewModel and AuthViewModel state on each composition and reports user actions back
 * through onEvent. One-off events from the account view model's event flow go to
 * AccountUiEventHandler, which is handed the snackbar host, the Google Drive permission launcher
 * and the premium navigation callback. The Drive permission result comes back through that
 * launcher and, on success, turns Drive upload on. Notifications open in a full-screen dialog over
 * the screen.
 */
package com.symedor.signply.presentation.account

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.LargeTopAppBar
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.TopAppBarScrollBehavior
import androidx.compose.material3.rememberTopAppBarState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.symedor.signply.BuildConfig
import com.symedor.signply.R
import com.symedor.signply.domain.model.User
import com.symedor.signply.domain.util.GoogleDriveApiContract
import com.symedor.signply.presentation.account.dialog.EditActionAfterSignignDialog
import com.symedor.signply.presentation.account.dialog.EditCompanyDialog
import com.symedor.signply.presentation.account.dialog.EditCustomTextDialog
import com.symedor.signply.presentation.account.dialog.EditSignatureBoxTypeDialog
import com.symedor.signply.presentation.account.dialog.EditSignatureColorDialog
import com.symedor.signply.presentation.account.dialog.EditSignatureThicknessDialog
import com.symedor.signply.presentation.account.dialog.EditUserKeyDialog
import com.symedor.signply.presentation.account.dialog.EditUsernameDialog
import com.symedor.signply.presentation.account.dialog.SignOutConfirmDialog
import com.symedor.signply.presentation.auth.AuthViewModel
import com.symedor.signply.presentation.components.FullScreenDialog
import com.symedor.signply.presentation.notification.NotificationScreen
import com.symedor.signply.presentation.notification.NotificationViewModel
import com.google.android.gms.common.api.ApiException
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

@OptIn(ExperimentalMaterial3Api::class, ExperimentalFoundationApi::class)
@Composable
fun AccountScreen(
    user: User,
    authViewModel: AuthViewModel,
    accViewModel: AccountViewModel = hiltViewModel(),
    notificationViewModel: NotificationViewModel = hiltViewModel(),
    onNavigateToPremium: () -> Unit,
) {
    // With exitUntilCollapsed, the large bar shrinks as the list scrolls up and expands again only
    // at the top. This works only because the Scaffold below attaches the bar's
    // nestedScrollConnection.
    val scrollBehavior: TopAppBarScrollBehavior = TopAppBarDefaults.exitUntilCollapsedScrollBehavior(state = rememberTopAppBarState())

    // Remembered so the same host survives recompositions. The Drive result callback and the UI
    // event handler both post to it.
    val snackbarHostState = remember {
        SnackbarHostState()
    }

    // Every dialog flag below, and the list items, read this one snapshot of the account state.
    val accState = accViewModel.state.value

    val authState = authViewModel.state.value

    // The scope is tied to this composition and is cancelled when the screen leaves. The launcher
    // callback is not a coroutine, so it needs this scope to call the suspending showSnackbar.
    val coroutineScope = rememberCoroutineScope()

    val context = LocalContext.current

    val googleAuthResultLauncher = rememberLauncherForActivityResult(
        contract = GoogleDriveApiContract()
    ) { task ->
        try {
            // A missing account means the Drive permission was not granted
            task?.getResult(ApiException::class.java) ?: throw Exception(context.getString(R.string.could_not_add_google_drive_permission))
            // Upload is switched on only when the task yielded an account. A failed task makes
            // getResult throw ApiException, and a null task throws the plain Exception above; both
            // end in the catch.
            accViewModel.onEvent(AccountEvent.OnUploadGoogleDriveChanged(uploadGoogleDrive = true))
        }catch (e: Exception){
            // The snackbar shows the exception's own message when it has one, falling back to the
            // permission error string otherwise.
            coroutineScope.launch {
                snackbarHostState.showSnackbar(
                    message = e.message ?: context.getString(R.string.could_not_add_google_drive_permission)
                )
            }
        }
    }

    // The key never changes, so collection starts once on entering composition and is not
    // restarted by recompositions. With collectLatest, a new event cancels handling of the
    // previous one, for example cutting short a snackbar still waiting.
    LaunchedEffect(key1 = true) {
        // Built inside the effect so it captures the host and launcher created above.
        val uiEventHandler = AccountUiEventHandler(snackbarHostState, googleAuthResultLauncher, onNavigateToPremium)
        accViewModel.eventFlow.collectLatest { event -> uiEventHandler(event) }
    }

    // Both ways out, dismissing the dialog and NotificationScreen's own close callback, send the
    // same event. Either way, the view model clears the flag.
    if(accState.isShowingNotifications){
        FullScreenDialog(
            onDismiss = {
                accViewModel.onEvent(AccountEvent.OnDismissNotificationsClick)
            }
        ) {
            NotificationScreen(
                viewModel = notificationViewModel
            ) {
                accViewModel.onEvent(AccountEvent.OnDismissNotificationsClick)
            }
        }
    }

    Scaffold(
        modifier = Modifier.nestedScroll(connection = scrollBehavior.nestedScrollConnection),
        topBar = {
            LargeTopAppBar(
                title = {
                    Text(
                        text = stringResource(id = R.string.account),
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )
                },
                actions = {
                    AccountTopBarActions(accViewModel, notificationViewModel, authViewModel)
                },
                scrollBehavior = scrollBehavior
            )
        },
        snackbarHost = {
            SnackbarHost(hostState = snackbarHostState)
        }
    ) { innerPadding ->

        LazyColumn(
            contentPadding = innerPadding
        ) {
            item {
                // Vertical space above the profile.
                Spacer(modifier = Modifier.padding(top = 20.dp))
            }
            // Adds the settings rows to this list, using the same state snapshot as the dialogs.
            AccountListItems(user, accViewModel, accState)
            // BuildConfig.DEBUG is a compile-time constant, so release builds never add this row.
            if(BuildConfig.DEBUG){
                item {
                    // The string template calls User's toString.
                    DebugModeSection(info = "$user")
                }
            }
        }

        // Each dialog is composed only while its flag is true. Closing one therefore means the
        // view model clearing that flag, and several flags set at once would show several dialogs.
        if(accState.isEditUserKeyDialogShowing){
            EditUserKeyDialog(
                accViewModel,
                accState
            )
        }
        if(accState.isEditUsernameDialogShowing){
            // The username dialog is the only one also given the current user.
            EditUsernameDialog(
                user = user,
                accViewModel,
                accState
            )
        }
        if(accState.isEditCompanyShowing){
            EditCompanyDialog(
                accViewModel,
                accState
            )
        }
        if(accState.isEditActionAfterSigningDialogShowing){
            EditActionAfterSignignDialog(
                accViewModel,
                accState
            )
        }
        if(accState.isEditSignatureBoxTypeDialogShowing){
            EditSignatureBoxTypeDialog(
                accViewModel,
                accState
            )
        }
        if(accState.isEditSignatureThicknessDialogShowing){
            EditSignatureThicknessDialog(
                accViewModel,
                accState
            )
        }
        if (accState.isEditSignatureColorDialogShowing){
            EditSignatureColorDialog(
                accViewModel,
                accState
            )
        }
        if(accState.isEditSignatureCustomTextDialogShowing){
            EditCustomTextDialog(
                accViewModel,
                accState
            )
        }
        // This flag lives in the auth state rather than the account state, so sign-out is driven
        // entirely by AuthViewModel.
        if (authState.signOutDialog){
            SignOutConfirmDialog(
                authViewModel
            )
        }
    }

}

/** Debug builds only: the whole user record as plain text. */
@Composable
private fun DebugModeSection(info: String) {
    // The small body style keeps the long dump compact. It sits last in the list, below every
    // setting.
    Text(
        modifier = Modifier.padding(horizontal = 20.dp, vertical = 10.dp),
        text = info,
        style = MaterialTheme.typography.bodySmall
    )
}
