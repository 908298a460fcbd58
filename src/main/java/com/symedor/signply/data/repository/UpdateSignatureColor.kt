package com.symedor.signply.data.repository

fun UserRepositoryImpl.updateSignatureColor(signatureColor: String) {
    userDao.updateSignatureColor(signatureColor = signatureColor)
}
