/*
 * Passes the signature color string unchanged to userDao's color update.
 */
package com.symedor.signply.data.repository

fun UserRepositoryImpl.saveSignatureColor(signatureColor: String) {
    userDao.updateSignatureColor(signatureColor = signatureColor)
}
