/*
 * Passes the post-signing action string unchanged to userDao's matching update.
 */
package com.symedor.signply.data.repository

fun UserRepositoryImpl.updateActionAfterSigning(actionAfterSigning: String) {
    userDao.updateActionAfterSigning(actionAfterSigning)
}
