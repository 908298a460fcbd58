/*
 * Holds one pending document's display name and description, device name, identifier, origin,
 * sender, list position and OTP flag. It travels between Android components as a Parcelable.
 * writeToParcel and the private Parcel constructor must handle the fields in the same order and
 * with the same types. CREATOR is what Android uses to rebuild instances from a Parcel.
 */
package com.symedor.signply.Model;

import android.os.Parcel;
import android.os.Parcelable;

public class PendingDocumentModel implements Parcelable {
    private String nameView, descriptionView, nameDevice, idDocument, from;
    /**
     * position is not taken by the public constructor, so it stays 0 until setPosition is called,
     * yet it is still written to and restored from the parcel.
     */
    private int origin, position;
    private boolean otp;

    public PendingDocumentModel(String nameView, String descriptionView, String nameDevice, String idDocument, int origin, String from, boolean otp) {
        this.nameView = nameView;
        this.descriptionView = descriptionView;
        this.nameDevice = nameDevice;
        this.idDocument = idDocument;
        this.origin = origin;
        this.from = from;
        this.otp = otp;
    }

    public String getNameView() {
        return nameView;
    }

    public void setNameView(String nameView) {
        this.nameView = nameView;
    }

    public String getDescriptionView() {
        return descriptionView;
    }

    public void setDescriptionView(String descriptionView) {
        this.descriptionView = descriptionView;
    }

    public String getNameDevice() {
        return nameDevice;
    }

    public void setNameDevice(String nameDevice) {
        this.nameDevice = nameDevice;
    }

    public String getIdDocument() {
        return idDocument;
    }

    public void setIdDocument(String idDocument) {
        this.idDocument = idDocument;
    }

    public int getOrigin() {
        return origin;
    }

    public void setOrigin(int origin) {
        this.origin = origin;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public boolean isOtp() {
        return otp;
    }

    public void setOtp(boolean otp) {
        this.otp = otp;
    }

    @Override
    public int describeContents() {
        // Returns 0 because none of the written fields are file descriptors, so no special content
        // flags apply.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here is the wire format. Adding or moving a field needs the same change
        // in the Parcel constructor, or every later read gets the wrong value.
        dest.writeString(this.nameView);// 1 - The name document.
        dest.writeString(this.descriptionView);// 2 - The description of document.
        dest.writeString(this.nameDevice);// 3 - Name of device.
        dest.writeString(this.idDocument);// 4 - The ID of document.
        dest.writeInt(this.origin);// 5 - The origin document.
        dest.writeString(this.from);// 6 - The from document
        dest.writeInt(this.position);// 7 - The position of document.
        // The flag is stored as an int, 1 for true and 0 for false, and the reader treats any
        // non-zero value as true.
        dest.writeInt(this.otp ? 1 : 0);// 8 - The document have otp.
    }

    public static final Parcelable.Creator<PendingDocumentModel> CREATOR = new Parcelable.Creator<PendingDocumentModel>() {

        @Override
        public PendingDocumentModel createFromParcel(Parcel source) {
            // Delegates to the private constructor, which reads the fields back in the order they
            // were written.
            return new PendingDocumentModel(source);
        }

        @Override
        public PendingDocumentModel[] newArray(int size) {
            // Returns an array of nulls of the requested length, for Android to fill when reading
            // typed arrays.
            return new PendingDocumentModel[size];
        }
    };

    /**
     * Private, so instances are rebuilt from a Parcel only through CREATOR.
     */
    private PendingDocumentModel(Parcel source) {
        nameView = source.readString();
        descriptionView = source.readString();
        nameDevice = source.readString();
        idDocument = source.readString();
        origin = source.readInt();
        from = source.readString();
        position = source.readInt();
        otp = source.readInt() != 0;
    }

}
