/*
 * Forwards a UserEntity unchanged to the repository DAO's upsertUser call.
 */
package com.symedor.signply.data.repository

import com.symedor.signply.data.local.UserEntity

suspend fun upsertUserEntity(repository: UserRepositoryImpl, userEntity: UserEntity) {
    return repository.userDao.upsertUser(userEntity)
}
