/*
 * QR code parameters for a device: type, URL, alias and session id.
 */
package com.symedor.signply.api.pending.model

data class DeviceQRCodeParamsRequest(
    val type: Int,
    val url: String,
    val alias: String,
    val sessionId: String
)
