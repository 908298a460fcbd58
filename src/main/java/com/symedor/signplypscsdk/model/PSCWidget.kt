/*
 * Moves a widget's page, position, size and custom text entries through an Android Parcel.
 * writeToParcel writes the text count, then each text entry, then page, x, y, width and height.
 * createFromParcel reads them back in that same order, so both sides must be changed together.
 */
package com.symedor.signplypscsdk.model

import android.os.Parcel
import android.os.Parcelable

data class PSCWidget(
    var customText: List<PSCWidgetCustomText> = listOf(),
    var page: Int,
    var x: Int,
    var y: Int,
    var width: Int,
    var height: Int
): Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.apply {
            writeInt(customText.size)
            customText.forEach {
                it.writeToParcel(parcel, flags)
            }
            writeInt(page)
            writeInt(x)
            writeInt(y)
            writeInt(width)
            writeInt(height)
        }
    }

    companion object CREATOR : Parcelable.Creator<PSCWidget> {
        override fun createFromParcel(parcel: Parcel): PSCWidget {
            return PSCWidget(
                customText = (0 until parcel.readInt()).map {
                    PSCWidgetCustomText.createFromParcel(parcel)
                },
                page = parcel.readInt(),
                x = parcel.readInt(),
                y = parcel.readInt(),
                width = parcel.readInt(),
                height = parcel.readInt()
            )
        }

        override fun newArray(size: Int): Array<PSCWidget?> {
            return arrayOfNulls(size)
        }
    }
}
