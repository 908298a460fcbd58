/*
 * Passes a surname straight to the repository DAO's updateSurname, returning nothing.
 */
package com.symedor.signply.data.repository

suspend fun updateUsernameSurname(repository: UserRepositoryImpl, surname: String) {
    return repository.userDao.updateSurname(surname)
}
