/*
 * Writes the signature LTV flag by delegating straight to userDao.
 */
package com.symedor.signply.data.repository

fun UserRepositoryImpl.updateSignatureLtvInDb(signatureLTV: Boolean) {
    userDao.updateSignatureLTV(signatureLtv = signatureLTV)
}
