/*
 * Events the notification screen sends: a refresh, dismissing the detail dialog, clicking a
 * notification, and the result of the notification permission request.
 */
package com.symedor.signply.presentation.notification

import com.symedor.signply.domain.model.UserNotification

sealed class UserNotificationEvent {
    object Refresh: UserNotificationEvent()

    object OnDetailDialogDimiss: UserNotificationEvent()

    data class OnNotificationClick(
        val notification: UserNotification
    ): UserNotificationEvent()

    data class OnNotificationPermissionResult(
        val isGranted: Boolean
    ): UserNotificationEvent()
}
