/*
 * Stores a UserEntity by passing it to userDao.upsertUser as a suspending call.
 */
package com.symedor.signply.data.repository

import com.symedor.signply.data.local.UserEntity

internal suspend fun UserRepositoryImpl.saveUserEntity(user: UserEntity) {
    userDao.upsertUser(user)
}
