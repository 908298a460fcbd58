package com.symedor.signply.data.repository

fun UserRepositoryImpl.updateSignatureGPS(signatureGPS: Boolean) {
    userDao.updateSignatureGPS(signatureGPS)
}
