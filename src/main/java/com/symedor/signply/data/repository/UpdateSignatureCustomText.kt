/*
 * Saves the custom-text request flag first, then the text itself, through two separate userDao
 * updates.
 */
package com.symedor.signply.data.repository

fun UserRepositoryImpl.saveSignatureCustomText(requestCustomText: Boolean, customText: String) {
    userDao.updateSignatureRequestCustomText(signatureRequestCustomText = requestCustomText)
    userDao.updateSignatureCustomText(signatureCustomText = customText)
}
