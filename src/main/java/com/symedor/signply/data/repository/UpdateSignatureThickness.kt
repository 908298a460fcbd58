package com.symedor.signply.data.repository

fun UserRepositoryImpl.updateSignatureThickness(signatureThickness: String) {
    userDao.updateSignatureThickness(signatureThickness = signatureThickness)
}
