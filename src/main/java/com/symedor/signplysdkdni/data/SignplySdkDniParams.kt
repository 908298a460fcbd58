/*
 * Serializable inputs for one DNI signing run, where licenseBase64, uriString and can have no
 * defaults.
 */
package com.symedor.signplysdkdni.data

import java.io.Serializable

data class SignplySdkDniParams(
    val licenseBase64: String,
    val uriString: String,
    val partnerReference: String = "",
    val can: String,
    val enableTimestamp: Boolean = false
): Serializable
