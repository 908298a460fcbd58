/*
 * Groups settings shared across the SDK into one mutable value object that Java serialization can
 * write and read.
 */
package com.symedor.signplysdk.data

import java.io.Serializable

data class SignplySDKCommonProperties @JvmOverloads constructor(
    var title: String? = null,
    var requestLocation: Boolean = false,
    var saveOnPrivateStorage: Boolean = false,
    var renderDefaultIndexPage: Int = 0,
    var captureSignatureButtonsTop: Boolean? = false,
    var reference: String = "",
    var saveSignatureImage: Boolean = false,
    var signatureImageWidth: Int = 320,
    var signatureImageHeight: Int = 160,
    var simulateTestingSignature: Boolean = false
): Serializable
