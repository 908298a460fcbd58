/*
 * Loads every stored notification through the repository's DAO and maps each to the domain model,
 * keeping the DAO's order.
 */
package com.symedor.signply.data.repository

import com.symedor.signply.domain.model.UserNotification
import com.symedor.signply.data.mapper.toUserNotification

class GetUserNotificationList(
    private val repository: UserRepositoryImpl
) {
    suspend operator fun invoke() : List<UserNotification> {
        return repository.notificationDao.getAll().map { it.toUserNotification() }
    }
}
