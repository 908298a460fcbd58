/*
 * Serializable enumeration of the widget type values the SDK distinguishes.
 */
package com.symedor.signplysdk.data

import java.io.Serializable

enum class SignplySDKWidgetType : Serializable {
    Manual,
    Field,
    Fixed,
    Float
}
