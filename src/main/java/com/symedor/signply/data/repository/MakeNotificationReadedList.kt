/*
 * Marks one notification read by id, then reloads and maps the whole stored list.
 */
package com.symedor.signply.data.repository

import com.symedor.signply.data.mapper.toUserNotification
import com.symedor.signply.domain.model.UserNotification

class MakeNotificationReadedList(
    private val repository: UserRepositoryImpl,
    private val notificationId: Int
) {
    suspend operator fun invoke() : List<UserNotification> {
        // Runs before the reload so the returned list already shows this notification as read.
        repository.notificationDao.markAsReaded(notificationId)
        return repository.notificationDao.getAll().map { it.toUserNotification() }
    }
}
