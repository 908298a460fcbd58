/*
 * Describes one recipient by id, name, email, optional cardId and phoneNumber, an actionType and a
 * list of PSCWidgetPosition entries, and parcels it so PSCCreateItem can nest recipients in its
 * own parcel. Fields are written and read in declaration order, and the widget list goes as a
 * count followed by each widget's data.
 */
package com.symedor.signplypscsdk.model

import android.os.Parcel
import android.os.Parcelable

data class PSCRecipient(
    var id: String,
    var name: String,
    var email: String,
    var cardId: String? = null,
    var phoneNumber: String? = null,
    var actionType: Int,
    var widgets: MutableList<PSCWidgetPosition>
): Parcelable {
    /**
     * Only the first three strings are forced non-null; cardId and phoneNumber can round-trip as
     * null, because writeString accepts null and readString returns it.
     */
    private constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString(),
        parcel.readString(),
        parcel.readInt(),
        mutableListOf<PSCWidgetPosition>()
            .apply {
                // Each widget must consume exactly what its writeToParcel wrote, or a containing
                // PSCCreateItem reads the next recipient from the wrong position.
                parcel.readInt().let { widgetCount ->
                    repeat(widgetCount) {
                        add(PSCWidgetPosition.CREATOR.createFromParcel(parcel))
                    }
                }
            }
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(name)
        parcel.writeString(email)
        parcel.writeString(cardId)
        parcel.writeString(phoneNumber)
        parcel.writeInt(actionType)
        parcel.writeInt(widgets.size)
        widgets.forEach {
            it.writeToParcel(parcel, flags)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PSCRecipient> {
        override fun createFromParcel(parcel: Parcel): PSCRecipient {
            return PSCRecipient(parcel)
        }

        override fun newArray(size: Int): Array<PSCRecipient?> {
            return arrayOfNulls(size)
        }
    }
}
