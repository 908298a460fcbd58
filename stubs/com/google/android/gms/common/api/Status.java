// A plain stand-in for Play services' Status (not served): a parcelable status code.
package com.google.android.gms.common.api;

import android.os.Parcel;
import android.os.Parcelable;

public class Status implements Parcelable {

    private final int statusCode;

    public Status(int statusCode) { this.statusCode = statusCode; }

    public int getStatusCode() { return statusCode; }

    @Override
    public int describeContents() { return 0; }

    /**
     * Parcels only the code; Play services' Status also carries its message.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) { dest.writeInt(statusCode); }

    public static final Creator<Status> CREATOR = new Creator<Status>() {
        public Status createFromParcel(Parcel in) { return new Status(in.readInt()); }
        public Status[] newArray(int size) { return new Status[size]; }
    };
}
