/*
 * Serializable display options for the signing screen, including the signature colour as a hex
 * string and its stroke thickness.
 */
package com.symedor.signplysdk.data

import java.io.Serializable

data class SignplySDKExtra @JvmOverloads constructor(
    var autoOpen: Boolean = false,
    var viewLastPage: Boolean = false,
    var showReject: Boolean = false,
    var captureSignatureTitle: String? = null,
    var signatureColorHex: String = "#000000",
    var signatureThickness: Int = 10
) : Serializable
