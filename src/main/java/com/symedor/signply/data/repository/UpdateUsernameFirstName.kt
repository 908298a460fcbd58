package com.symedor.signply.data.repository

/**
 * Hands the first name to the DAO's updateUsername and returns its nullable Void result.
 */
suspend fun updateUsernameFirstName(repository: UserRepositoryImpl, firstName: String): Void? {
    return repository.userDao.updateUsername(firstName)
}
