package com.symedor.signplysdk.data

import java.io.Serializable

/**
 * Where the signature goes: placed by hand (Manual, widgetManualRatio = width / height), at fixed
 * coordinates, next to a text (Float) or into a named field.
 */
data class SignplySDKWidget @JvmOverloads constructor(
    var widgetType: SignplySDKWidgetType = SignplySDKWidgetType.Manual,
    var widgetManualRatio: Float = 2.5f,
    var widgetWidth: Int = 150,
    var widgetHeight: Int = 60,
    var widgetFixedX: Int? = null,
    var widgetFixedY: Int? = null,
    var widgetFixedPage: Int? = null,
    var widgetFloatText: String? = null,
    var widgetFloatGapX: Int? = null,
    var widgetFloatGapY: Int? = null,
    var widgetFieldFieldName: String? = null,
    var widgetCustomText: List<SignplySDKWidgetCustomText>? = null,
    var requestWidgetCustomText: Boolean? = false,
    var isSignOnAllPages: Boolean = false
) : Serializable
