/*
 * Persists the given UserEntity in full through userDao's upsert, whichever fields changed.
 */
package com.symedor.signply.data.repository

import com.symedor.signply.data.local.UserEntity

fun UserRepositoryImpl.updateCompany(userEntity: UserEntity) {
    userDao.upsertUser(userEntity = userEntity)
}
