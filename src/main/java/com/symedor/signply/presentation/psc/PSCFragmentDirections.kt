/*
 * Builds the navigation action identified by action_RemoteFragment_to_PSCFragmentDetail and packs
 * the chosen item into its argument Bundle under the key "pscItem". Callers can only get the
 * action through the companion factory. The private data class builds a new Bundle each time
 * arguments is read. PSCFragmentDetailArgs.fromBundle reads the same key back on the other side.
 */
package com.symedor.signply.presentation.psc

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.symedor.signply.R
import com.symedor.signply.api.psc.model.PSCHistoricItemResponse
import java.io.Serializable

class PSCFragmentDirections private constructor() {
    private data class ActionRemoteFragmentToPSCFragmentDetail(
        val pscItem: PSCHistoricItemResponse
    ) : NavDirections {
        override val actionId = R.id. action_RemoteFragment_to_PSCFragmentDetail

        /**
         * The cast below is only reached after the runtime check has confirmed that the item's
         * class implements that interface.
         */
        @Suppress("CAST_NEVER_SUCCEEDS")
        override val arguments: Bundle get() {
            val result = Bundle()
            // The branch is chosen from the item's class at runtime. If the class implements
            // neither interface, reading arguments throws instead of navigating without data.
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
    }

    companion object {
        fun actionRemoteFragmentToPSCFragmentDetail(
            pscItem: PSCHistoricItemResponse
        ): NavDirections = ActionRemoteFragmentToPSCFragmentDetail(pscItem)
    }
}
