/*
 * Pairs a document ID with a widget. It writes the ID string followed by the widget's fields
 * inline, not as a nested Parcelable. The reader takes the string, then passes the rest to
 * PSCWidget's creator.
 */
package com.symedor.signplypscsdk.model

import android.os.Parcel
import android.os.Parcelable

data class PSCWidgetPosition(
    var documentId: String,
    var widget: PSCWidget
): Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.apply {
            writeString(documentId)
            widget.writeToParcel(parcel, flags)
        }
    }

    companion object CREATOR : Parcelable.Creator<PSCWidgetPosition> {
        override fun createFromParcel(parcel: Parcel): PSCWidgetPosition {

            return PSCWidgetPosition(
                documentId = parcel.readString()!!,
                widget = PSCWidget.createFromParcel(parcel)
            )
        }

        override fun newArray(size: Int): Array<PSCWidgetPosition?> {
            return arrayOfNulls(size)
        }
    }
}
