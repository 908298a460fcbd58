/*
 * Supplies two top-bar icon buttons for the account screen. The notifications button reports a
 * click to AccountViewModel and shows a badge from NotificationViewModel's unread flag. The
 * sign-out button reports to AuthViewModel.
 */
package com.symedor.signply.presentation.account

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ExitToApp
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

import com.symedor.signply.presentation.auth.AuthEvent
import com.symedor.signply.presentation.auth.AuthViewModel
import com.symedor.signply.presentation.notification.NotificationViewModel

/** Top bar actions (notifications + sign out) for [AccountScreen]. */
@Composable
fun RowScope.AccountTopBarActions(
    accViewModel: AccountViewModel,
    notificationViewModel: NotificationViewModel,
    authViewModel: AuthViewModel,
) {
    // This button does not open anything itself; it only sends an event, and AccountViewModel
    // decides what showing notifications means.
    IconButton(
        onClick = { accViewModel.onEvent(AccountEvent.OnShowNotificationClick) },
    ) {
        // Both branches draw the same icon, so the unread flag changes only whether the badge dot
        // appears.
        if (notificationViewModel.areAtLeastOneUreadedNotification) {
            BadgedBox(badge = { Badge() }) {
                Icon(Icons.Default.Notifications, contentDescription = "notifications")
            }
        } else {
            Icon(Icons.Default.Notifications, contentDescription = "notifications")
        }
    }
    // Sign-out goes to AuthViewModel, not AccountViewModel, so the two buttons in this row route
    // to different view models.
    IconButton(
        onClick = { authViewModel.onEvent(AuthEvent.OnSignOutClick) },
    ) {
        Icon(Icons.AutoMirrored.Filled.ExitToApp, contentDescription = "Sign out")
    }
}
