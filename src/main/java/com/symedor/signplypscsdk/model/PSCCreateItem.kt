/*
 * Holds a request made of sender details, a document set name, three integer settings, a list of
 * PSCRecipient and a list of PSCDocument, and flattens it into an Android Parcel. writeToParcel
 * writes the three strings, then the three ints, then each list as a count followed by each
 * element's own writeToParcel output. The private Parcel constructor reads back in exactly that
 * order, so both must change together.
 */
package com.symedor.signplypscsdk.model

import android.os.Parcel
import android.os.Parcelable

data class PSCCreateItem(
    var senderMail: String,
    var senderName: String,
    var documentSetName: String,
    var sendMethod: Int = 1,
    var expirationDaysTimeout: Int = 7,
    var reminderDays: Int = 1,
    var recipients: MutableList<PSCRecipient>,
    var documents: MutableList<PSCDocument>
): Parcelable {
    /**
     * The three leading strings use !!, so a parcel that holds null in any of those slots throws
     * on read.
     */
    private constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        mutableListOf<PSCRecipient>()
            .apply {
                // Each list is rebuilt from its count prefix: a count of 2 makes two
                // createFromParcel calls, which consume both recipients in turn and leave the
                // parcel at the documents count.
                parcel.readInt().let { recipientCount ->
                    repeat(recipientCount) {
                        add(PSCRecipient.CREATOR.createFromParcel(parcel))
                    }
                }
            },
        mutableListOf<PSCDocument>()
            .apply {
                parcel.readInt().let { documentsCount ->
                    repeat(documentsCount) {
                        add(PSCDocument.CREATOR.createFromParcel(parcel))
                    }
                }
            }
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(senderMail)
        parcel.writeString(senderName)
        parcel.writeString(documentSetName)
        parcel.writeInt(sendMethod)
        parcel.writeInt(expirationDaysTimeout)
        parcel.writeInt(reminderDays)
        parcel.writeInt(recipients.size)
        recipients.forEach {
            it.writeToParcel(parcel, flags)
        }
        parcel.writeInt(documents.size)
        documents.forEach {
            it.writeToParcel(parcel, flags)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android looks up this companion by the name CREATOR when it rebuilds instances from a
     * Parcel.
     */
    companion object CREATOR : Parcelable.Creator<PSCCreateItem> {
        override fun createFromParcel(parcel: Parcel): PSCCreateItem {
            return PSCCreateItem(parcel)
        }

        override fun newArray(size: Int): Array<PSCCreateItem?> {
            return arrayOfNulls(size)
        }
    }
}
