package com.symedor.signply.data.repository

/**
 * Hands the first name to the DAO's updateUsername and returns nothing.
 */
suspend fun updateUsernameFirstName(repository: UserRepositoryImpl, firstName: String) {
    return repository.userDao.updateUsername(firstName)
}
