/*
 * Replaces stored notifications with the given response, mapped to entities.
 */
package com.symedor.signply.data.repository

import com.symedor.signply.data.mapper.toNotificationEntity
import com.symedor.signply.data.remote.model.UserNotificationItemResponse

class GetUserNotification(
    private val repository: UserRepositoryImpl,
    private val response: List<UserNotificationItemResponse>
) {
    suspend operator fun invoke(){
        // Clearing first drops notifications absent from the new response, which an upsert alone
        // would keep.
        repository.notificationDao.deleteAll()
        repository.notificationDao.upsertAll(response.map { it.toNotificationEntity() })
    }
}
