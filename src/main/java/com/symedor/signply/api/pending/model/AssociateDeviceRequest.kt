/*
 * Request pairing a receiver id and alias with association options.
 */
package com.symedor.signply.api.pending.model

data class AssociateDeviceRequest(
    val idReceiver: String,
    val alias: String,
    val options: AssociateDeviceRequestOptions
)
