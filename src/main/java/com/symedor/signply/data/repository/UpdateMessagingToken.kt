package com.symedor.signply.data.repository

fun UserRepositoryImpl.updateMessagingToken(messagingToken: String) {
    userDao.updateMessagingToken(messagingToken = messagingToken)
}
