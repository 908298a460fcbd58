/*
 * Snapshot of the notification screen: the notification list, a loading flag that starts true, and
 * the detail dialog flag with its notification.
 */
package com.symedor.signply.presentation.notification

import com.symedor.signply.domain.model.UserNotification

data class UserNotificationState(
    val notifications: List<UserNotification> = emptyList(),
    val isLoading: Boolean = true,
    val detailDialog: Boolean = false,
    val detailNotification: UserNotification? = null
)
