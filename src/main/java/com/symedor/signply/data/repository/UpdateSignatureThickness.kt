/*
 * Forwards the signature thickness, kept as a string, unchanged to userDao.
 */
package com.symedor.signply.data.repository

fun UserRepositoryImpl.updateSignatureThicknessLocally(signatureThickness: String) {
    userDao.updateSignatureThickness(signatureThickness = signatureThickness)
}
