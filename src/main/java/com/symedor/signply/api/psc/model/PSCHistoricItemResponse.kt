/*
 * Represents one document set in the history list and derives its available actions from the
 * numeric status code. Each status maps to a localized label and a color. The status also decides
 * whether evidence download, error display, cancel and resend apply. Evidence state further
 * depends on whether a file for the set's id already exists under the app's external files
 * directory. The item is Parcelable, written and read field by field in a fixed order, and
 * equality and hashing cover all four fields.
 */
package com.symedor.signply.api.psc.model

import android.content.Context
import android.os.Parcel
import android.os.Parcelable

import androidx.core.content.ContextCompat

import com.symedor.signply.R

import java.io.File

data class PSCHistoricItemResponse(
    var id: String,
    var documentSetName: String?,
    var itemDateTime: String,
    var status: Int
) : Parcelable {

    companion object {
        /**
         * Reads fields in the same order writeToParcel writes them; id and itemDateTime are
         * non-null when written, so the !! holds, while documentSetName may come back null.
         */
        @JvmField val CREATOR: Parcelable.Creator<PSCHistoricItemResponse> = object : Parcelable.Creator<PSCHistoricItemResponse> {
            override fun createFromParcel(parcel: Parcel): PSCHistoricItemResponse {
                return PSCHistoricItemResponse(parcel.readString()!!, parcel.readString(), parcel.readString()!!, parcel.readInt())
            }

            override fun newArray(size: Int): Array<PSCHistoricItemResponse?> {
                return arrayOfNulls(size)
            }
        }



        /**
         * Any code outside 100 to 800 in steps of 100, for example 900, falls through the when and
         * yields an empty string.
         */
        fun getFormattedStatus(context: Context, status: Int): String {
            when (status) {
                100 -> return context.getString(R.string.created)
                200 -> return context.getString(R.string.inprocess)
                300 -> return context.getString(R.string.completed)
                400 -> return context.getString(R.string.cancelled)
                500 -> return context.getString(R.string.rejected)
                600 -> return context.getString(R.string.deleted)
                700 -> return context.getString(R.string.expired)
                800 -> return context.getString(R.string.erroneous)
            }
            return ""
        }

        /**
         * Codes 100, 200 and any unknown code give gray, 300 gives green, 500 gives orange, and
         * 400, 600, 700 and 800 give red.
         */
        fun getColorIntStatus(context: Context, status: Int): Int {
            when (status) {
                100 -> return ContextCompat.getColor(context, R.color.colorGray)
                200 -> return ContextCompat.getColor(context, R.color.colorGray)
                300 -> return ContextCompat.getColor(context, R.color.darkGreen)
                400 -> return ContextCompat.getColor(context, R.color.darkRed)
                500 -> return ContextCompat.getColor(context, R.color.darkOrange)
                600 -> return ContextCompat.getColor(context, R.color.darkRed)
                700 -> return ContextCompat.getColor(context, R.color.darkRed)
                800 -> return ContextCompat.getColor(context, R.color.darkRed)
            }
            return ContextCompat.getColor(context, R.color.colorGray)
        }

    }

    // Evidences can be fetched only for completed or rejected sets that are not stored locally yet
    fun isEvidenceDownloadable(context: Context): Boolean {
        // With status 300 and no file at PSC/<id>/evidences.pdf this returns true; once that file
        // is saved it returns false and isEvidenceViewable returns true instead.
        val evidenceFile = File(context.getExternalFilesDir(null), "PSC/$id/evidences.pdf")
        return !evidenceFile.exists() && (status == 300 || status == 500)
    }

    /**
     * This checks only the local file, not the status, and isEvidenceDownloadable requires the
     * file to be absent, so the two never both return true.
     */
    fun isEvidenceViewable(context: Context): Boolean {
        val evidenceFile = File(context.getExternalFilesDir(null), "PSC/$id/evidences.pdf")
        return evidenceFile.exists()
    }

    /**
     * This is true only for status 800, the code labelled erroneous.
     */
    fun isErrorShowable(): Boolean {
        return status == 800
    }

    fun isCancelable(): Boolean {
        return status == 100 || status == 200
    }

    /**
     * This uses the same 100 or 200 test as isCancelable, so resend and cancel are always offered
     * together.
     */
    fun isResendable(): Boolean {
        return status == 100 || status == 200
    }


    /**
     * Compares all four constructor fields, including the nullable documentSetName, which keeps it
     * consistent with hashCode.
     */
    override fun equals(other: Any?): Boolean {
        if(this === other) {
            return true
        } else if(other !is PSCHistoricItemResponse) {
            return false
        } else if(this.id != other.id) {
            return false
        } else if(this.documentSetName != other.documentSetName) {
            return false
        } else if(this.itemDateTime != other.itemDateTime) {
            return false
        } else if(this.status != other.status) {
            return false
        } else {
            return true
        }
    }

    override fun hashCode(): Int {
        // Folds the fields in order with multiplier 31, counting a null documentSetName as 0; Int
        // overflow wraps silently.
        return ((id.hashCode() * 31
                + if (documentSetName == null) 0 else documentSetName.hashCode()) * 31
                + itemDateTime.hashCode()) * 31 + status
    }

    override fun toString(): String {
        return "PSCHistoricItemResponse(id=" + this.id + ", documentSetName=" + this.documentSetName + ", itemDateTime=" + this.itemDateTime + ", status=" + this.status + ")"
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The write order must match the read order in createFromParcel, or fields will be swapped
     * when the item is restored.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeString(documentSetName)
        dest.writeString(itemDateTime)
        dest.writeInt(status)
    }
}
