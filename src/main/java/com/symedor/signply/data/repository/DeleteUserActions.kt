/*
 * Deletes user actions by delegating to userDao.deleteAllUserActions as a suspending call.
 */
package com.symedor.signply.data.repository

internal suspend fun UserRepositoryImpl.deleteUserActions() {
    userDao.deleteAllUserActions()
}
