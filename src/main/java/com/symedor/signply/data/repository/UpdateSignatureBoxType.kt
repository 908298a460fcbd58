package com.symedor.signply.data.repository

fun UserRepositoryImpl.updateSignatureBoxType(signatureBoxType: String) {
    userDao.updateSignatureBoxType(signatureBoxType)
}
