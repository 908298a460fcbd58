/*
 * Holds the one required argument of the detail screen and converts it to and from a Bundle under
 * the key "pscItem", matching how PSCFragmentDirections writes it. toBundle picks putParcelable or
 * putSerializable from the item's runtime class. fromBundle restores the item and throws on a
 * missing key, a null value, or a type that is neither Parcelable nor Serializable.
 */
package com.symedor.signply.presentation.psc.detail

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import com.symedor.signply.api.psc.model.PSCHistoricItemResponse
import java.io.Serializable

data class PSCFragmentDetailArgs(
    val pscItem: PSCHistoricItemResponse
) : NavArgs {
    @Suppress("CAST_NEVER_SUCCEEDS")
    fun toBundle(): Bundle {
        val result = Bundle()
        if (Parcelable::class.java.isAssignableFrom(PSCHistoricItemResponse::class.java)) {
            result.putParcelable("pscItem", this.pscItem as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(PSCHistoricItemResponse::class.java)) {
            result.putSerializable("pscItem", this.pscItem as Serializable)
        } else {
            throw UnsupportedOperationException(PSCHistoricItemResponse::class.java.name +
                    " must implement Parcelable or Serializable or must be an Enum.")
        }
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): PSCFragmentDetailArgs {
            // The Bundle is given this class's loader so that a Parcelable or Serializable item
            // class can be resolved when the value is unpacked.
            bundle.classLoader = PSCFragmentDetailArgs::class.java.classLoader
            val __pscItem : PSCHistoricItemResponse?
            if (bundle.containsKey("pscItem")) {
                if (Parcelable::class.java.isAssignableFrom(PSCHistoricItemResponse::class.java) ||
                    Serializable::class.java.isAssignableFrom(PSCHistoricItemResponse::class.java)) {
                    // The generic get works for both storage forms, and the nullable cast lets a
                    // stored null reach the check below.
                    __pscItem = bundle.get("pscItem") as PSCHistoricItemResponse?
                } else {
                    throw UnsupportedOperationException(PSCHistoricItemResponse::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum.")
                }
                // A key that is present but holds null is rejected separately from a missing key.
                // The two cases give different messages.
                if (__pscItem == null) {
                    throw IllegalArgumentException("Argument \"pscItem\" is marked as non-null but was passed a null value.")
                }
            } else {
                // There is no default value to fall back on, so the detail screen cannot be built
                // without this argument.
                throw IllegalArgumentException("Required argument \"pscItem\" is missing and does not have an android:defaultValue")
            }
            return PSCFragmentDetailArgs(__pscItem)
        }
    }
}
