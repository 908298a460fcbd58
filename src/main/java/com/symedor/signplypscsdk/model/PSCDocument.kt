/*
 * Carries b64PDFContent, id and name as strings, and parcels them in that field order for nesting
 * inside PSCCreateItem.
 */
package com.symedor.signplypscsdk.model

import android.os.Parcel
import android.os.Parcelable

data class PSCDocument(
    var b64PDFContent: String,
    var id: String = "1",
    var name: String
): Parcelable {
    /**
     * The reads must match writeToParcel's order, and each uses !!, so a null string in the parcel
     * throws.
     */
    private constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(b64PDFContent)
        parcel.writeString(id)
        parcel.writeString(name)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PSCDocument> {
        override fun createFromParcel(parcel: Parcel): PSCDocument {
            return PSCDocument(parcel)
        }

        override fun newArray(size: Int): Array<PSCDocument?> {
            return arrayOfNulls(size)
        }
    }
}
