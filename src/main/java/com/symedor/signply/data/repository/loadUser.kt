/*
 * Returns the user from the repository's dao, or null when none exists.
 */
package com.symedor.signply.data.repository

import com.symedor.signply.data.local.UserEntity

private suspend fun loadUser(repository: DocumentRepositoryImpl): UserEntity? =
    repository.dao.getUser()
