/*
 * Saves the signature box type string through userDao without any validation or mapping.
 */
package com.symedor.signply.data.repository

fun UserRepositoryImpl.saveSignatureBoxType(signatureBoxType: String) {
    userDao.updateSignatureBoxType(signatureBoxType)
}
