package com.symedor.signplysdk.data

import java.io.Serializable

/**
 * The signing certificate: one from the KeyChain (requestUserCertificate) or a PKCS#12 in Base64.
 */
data class SignplySDKCertificate @JvmOverloads constructor(
    var ltv: Boolean = false,
    var requestUserCertificate: Boolean = false,
    var defaultAliasUserCertificate: String? = null,
    var signCertP12B64: String? = null,
    var signCertPassword: String? = null,
    var encKeyB64: String? = null
) : Serializable
