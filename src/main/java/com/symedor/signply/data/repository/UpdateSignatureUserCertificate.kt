/*
 * Stores the user-certificate signing flag through userDao's matching update.
 */
package com.symedor.signply.data.repository

fun UserRepositoryImpl.updateSignatureUserCertificate(signatureUserCertificate: Boolean) {
    userDao.updateSignatureUserCertificate(signatureUserCertificate)
}
