/*
 * Serializable license registration record; platform defaults to Android, partner reference to
 * empty, signaturesToAdd to 1.
 */
package com.symedor.signplysdk.data

import java.io.Serializable

data class RegLicense(
    val deviceGuid: String,
    val hashedB64License: String,
    val platform: String = "Android",
    val packageName: String,
    val partnerReference: String = "",
    val signaturesToAdd: Int = 1
) : Serializable
