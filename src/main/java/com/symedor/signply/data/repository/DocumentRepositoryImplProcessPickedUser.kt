/*
 * Returns the DAO's stored user, possibly null, on the caller's dispatcher.
 */
package com.symedor.signply.data.repository

import com.symedor.signply.data.local.UserEntity

private suspend fun DocumentRepositoryImpl.processPickedUser(): UserEntity? {
    return dao.getUser()
}
