/*
 * Association reply carrying the device id, a numeric code and error text.
 */
package com.symedor.signply.api.pending.model

data class AssociateDeviceResponse(
    val idDevice: String,
    val code: Int,
    val error: String
)
