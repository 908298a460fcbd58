/*
 * Parcels one widget text with its font size, which defaults to 8. It is written as a string then
 * an int and read back in that order, so PSCWidget can place entries back to back.
 */
package com.symedor.signplypscsdk.model

import android.os.Parcel
import android.os.Parcelable

data class PSCWidgetCustomText(
    var text: String,
    var fontSize: Int = 8
): Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.apply {
            writeString(text)
            writeInt(fontSize)
        }
    }

    companion object CREATOR : Parcelable.Creator<PSCWidgetCustomText> {
        override fun createFromParcel(parcel: Parcel): PSCWidgetCustomText {
            return PSCWidgetCustomText(
                text = parcel.readString()!!,
                fontSize = parcel.readInt()
            )
        }

        override fun newArray(size: Int): Array<PSCWidgetCustomText?> {
            return arrayOfNulls(size)
        }
    }


}
