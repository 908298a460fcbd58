package com.symedor.signply.data.repository

fun UserRepositoryImpl.updateSignAllPages(signAllPages: Boolean) {
    userDao.updateSignAllPages(signAllPages)
}
