/*
 * Forwards the messaging token string unchanged to userDao's token update.
 */
package com.symedor.signply.data.repository

fun UserRepositoryImpl.updateLocalMessagingToken(messagingToken: String) {
    userDao.updateMessagingToken(messagingToken = messagingToken)
}
