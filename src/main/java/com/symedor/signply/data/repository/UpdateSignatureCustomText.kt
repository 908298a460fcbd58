package com.symedor.signply.data.repository

/**
 * The flag and the text are two separate DAO writes, with the flag stored first.
 */
fun UserRepositoryImpl.updateSignatureCustomText(requestCustomText: Boolean, customText: String) {
    userDao.updateSignatureRequestCustomText(requestCustomText = requestCustomText)
    userDao.updateSignatureCustomText(customText = customText)
}
