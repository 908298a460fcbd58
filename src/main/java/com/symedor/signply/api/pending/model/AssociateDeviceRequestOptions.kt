package com.symedor.signply.api.pending.model

/** The QR session that the association uses up. */
data class AssociateDeviceRequestOptions(
    val sessionId: String?
)
