package com.symedor.signplysdk.data

import java.io.Serializable

/**
 * path is the Uri string of the document to sign; signedName is the output file name.
 */
data class SignplySDKFileProperties @JvmOverloads constructor(
    var path: String = "",
    var signedName: String = "document.pdf",
    var isShareable: Boolean = false,
    var password: String? = null,
    var author: String? = null,
    var reason: String? = null,
    var contact: String? = null,
    var location: String? = null
) : Serializable
