/*
 * Stores the given user entity through the user DAO's upsert, inserting or replacing it.
 */
package com.symedor.signply.data.repository

import com.symedor.signply.data.local.UserEntity

class RefreshUserIfLogged(
    private val repository: UserRepositoryImpl,
    private val userEntity: UserEntity
) {
    suspend operator fun invoke() {
        repository.userDao.upsertUser(userEntity)
    }
}
