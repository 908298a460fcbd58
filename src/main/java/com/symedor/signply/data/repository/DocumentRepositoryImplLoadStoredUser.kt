/*
 * Reads the stored user through the repository's DAO.
 */
package com.symedor.signply.data.repository

private suspend fun DocumentRepositoryImpl.loadStoredUser() = dao.getUser()
