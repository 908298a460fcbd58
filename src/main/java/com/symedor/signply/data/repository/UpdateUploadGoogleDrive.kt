package com.symedor.signply.data.repository

fun UserRepositoryImpl.updateUploadGoogleDrive(uploadGoogleDrive: Boolean) {
    userDao.updateUploadGoogleDrive(uploadGoogleDrive = uploadGoogleDrive)
}
