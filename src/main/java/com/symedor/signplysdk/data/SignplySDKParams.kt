package com.symedor.signplysdk.data

import java.io.Serializable

/**
 * Everything the signing screen needs; travels as the "signplySDKParams" intent extra.
 */
data class SignplySDKParams @JvmOverloads constructor(
    var license: String = "",
    var fileProperties: SignplySDKFileProperties = SignplySDKFileProperties(),
    var widget: SignplySDKWidget = SignplySDKWidget(),
    var tsp: SignplySDKTSP = SignplySDKTSP(),
    var certificate: SignplySDKCertificate = SignplySDKCertificate(),
    var extra: SignplySDKExtra = SignplySDKExtra(),
    var commonProperties: SignplySDKCommonProperties = SignplySDKCommonProperties()
) : Serializable
