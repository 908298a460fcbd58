/*
 * Writes the signature GPS flag by delegating straight to userDao.
 */
package com.symedor.signply.data.repository

fun UserRepositoryImpl.updateSignatureGpsInDb(signatureGPS: Boolean) {
    userDao.updateSignatureGPS(signatureGPS)
}
