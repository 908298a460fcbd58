/*
 * Connects the notification screen to NotificationViewModel through a snackbar event handler, top
 * bar parts, list rows and the pieces of the detail dialog. Taps become UserNotificationEvent
 * values passed to viewModel.onEvent. What each part shows is read from UserNotificationState.
 * Fixed content is composed from the lambdas held in ComposableSingletonsNotificationScreen.
 */
package com.symedor.signply.presentation.notification

import android.content.Context
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.IconButton
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/** Shows each message of the view model in the screen's snackbar. */
internal fun notificationScreenEvents(
    snackbarHostState: SnackbarHostState
): suspend (NotificationViewModel.UiEvent) -> Unit = { event ->
    when (event) {
        is NotificationViewModel.UiEvent.ShowSnackbar -> snackbarHostState.showSnackbar(event.message)
    }
}

/**
 * The content itself is defined in ComposableSingletonsNotificationScreen.lambda1; this function
 * only composes it.
 */
@Composable
internal fun NotificationScreenTitle() {
    ComposableSingletonsNotificationScreen.lambda1()
}

@Composable
internal fun NotificationScreenNavigationIcon(onDismiss: () -> Unit) {
    IconButton(onClick = onDismiss, content = ComposableSingletonsNotificationScreen.lambda2)
}

/** Reloads the list; disabled while it loads. */
@Composable
internal fun RowScope.NotificationScreenActions(state: UserNotificationState, viewModel: NotificationViewModel) {
    IconButton(
        enabled = !state.isLoading,
        onClick = { viewModel.onEvent(UserNotificationEvent.Refresh) },
        content = ComposableSingletonsNotificationScreen.lambda3
    )
}

/** One row per notification; a tap opens its detail and marks it read. */
internal fun LazyListScope.notificationItems(state: UserNotificationState, viewModel: NotificationViewModel) {
    // Rows are keyed by notificationId, so a row keeps its place and state across reloads. Lazy
    // list keys must be unique, so two notifications with the same id make the list throw.
    items(state.notifications, key = { it.notificationId }) { notification ->
        UserNotificationItem(
            userNotification = notification,
            modifier = Modifier.clickable {
                // The whole notification object is sent, not just its id.
                viewModel.onEvent(UserNotificationEvent.OnNotificationClick(notification))
            }
        )
    }
}

/**
 * This is not composable, so it can serve as a plain dismiss callback as well as the dismiss
 * button's click.
 */
internal fun NotificationDetailDismiss(viewModel: NotificationViewModel) {
    viewModel.onEvent(UserNotificationEvent.OnDetailDialogDimiss)
}

@Composable
internal fun NotificationDetailConfirm() {
    ComposableSingletonsNotificationScreen.lambda4()
}

@Composable
internal fun NotificationDetailDismissButton(viewModel: NotificationViewModel) {
    TextButton(onClick = { NotificationDetailDismiss(viewModel) }, content = ComposableSingletonsNotificationScreen.lambda5)
}

/**
 * With no detail notification selected, the title is an empty string rather than null, so the
 * dialog can compose before a notification is chosen.
 */
@Composable
internal fun NotificationDetailTitle(state: UserNotificationState) {
    Text(text = state.detailNotification?.title.orEmpty())
}

/**
 * Shows the body, or empty text when no notification is selected.
 */
@Composable
internal fun NotificationDetailText(state: UserNotificationState, context: Context) {
    Text(text = state.detailNotification?.body.orEmpty())
}
