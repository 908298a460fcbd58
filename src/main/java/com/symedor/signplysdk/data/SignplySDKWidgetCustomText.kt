/*
 * Serializable custom widget text with a font size, defaulting to empty text and size 8.
 */
package com.symedor.signplysdk.data

import java.io.Serializable

data class SignplySDKWidgetCustomText @JvmOverloads constructor(
    var text: String = "",
    var fontSize: Int = 8
) : Serializable
