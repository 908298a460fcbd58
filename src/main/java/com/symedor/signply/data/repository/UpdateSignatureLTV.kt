package com.symedor.signply.data.repository

fun UserRepositoryImpl.updateSignatureLTV(signatureLTV: Boolean) {
    userDao.updateSignatureLTV(signatureLTV = signatureLTV)
}
