/*
 * Serializable settings: an activation switch plus an optional URL, user and password, all off or
 * unset by default.
 */
package com.symedor.signplysdk.data

import java.io.Serializable

data class SignplySDKTSP @JvmOverloads constructor(
    var tspActivate: Boolean = false,
    var tspURL: String? = null,
    var tspUser: String? = null,
    var tspPassword: String? = null
) : Serializable
