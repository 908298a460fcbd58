/*
 * Stores the upload-to-Google-Drive flag through userDao, and no upload happens here.
 */
package com.symedor.signply.data.repository

fun UserRepositoryImpl.updateUploadGoogleDriveInBackground(uploadGoogleDrive: Boolean) {
    userDao.updateUploadGoogleDrive(uploadGoogleDrive = uploadGoogleDrive)
}
