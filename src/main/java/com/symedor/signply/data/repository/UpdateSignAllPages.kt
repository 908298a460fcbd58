/*
 * Stores the sign-all-pages flag by delegating directly to userDao's update.
 */
package com.symedor.signply.data.repository

fun UserRepositoryImpl.updateSignAllPagesLocal(signAllPages: Boolean) {
    userDao.updateSignAllPages(signAllPages)
}
