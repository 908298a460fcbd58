/*
 * Reads user actions as UserActionEntity rows by returning userDao.getAllUserActions.
 */
package com.symedor.signply.data.repository

import com.symedor.signply.data.local.UserActionEntity

internal suspend fun UserRepositoryImpl.loadUserActions(): List<UserActionEntity> {
    return userDao.getAllUserActions()
}
