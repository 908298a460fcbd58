/*
 * Holds one notification entry and can be written to and rebuilt from a Parcel. Operation, title,
 * description and document id are fixed at construction; status and position can change.
 * writeToParcel and CREATOR must handle the fields in the same order: an int, four strings, an
 * int.
 */
package com.symedor.signply.Model;

import android.os.Parcel;
import android.os.Parcelable;

/** Elemento de la lista de notificaciones (operación 0 borrado, 1 rechazo, 2 firmado, 3 error). */
public class NotificationModel implements Parcelable {

    private final int operation;
    private final String title, description, idDocument;
    private String status;
    private int position;

    public NotificationModel(int operation, String title, String description, String idDocument, String status) {
        this.operation = operation;
        this.title = title;
        this.description = description;
        this.idDocument = idDocument;
        this.status = status;
    }

    public int getOperation() { return operation; }
    public String getTitle() { return title; }
    public String getDescription() { return description; }
    public String getIdDocument() { return idDocument; }
    public String getStatus() { return status; }
    public void setStatus(String status) { this.status = status; }
    public int getPosition() { return position; }
    public void setPosition(int position) { this.position = position; }

    /**
     * 0 means the parcel carries no file descriptors.
     */
    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(operation);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(idDocument);
        dest.writeString(status);
        // position is written last because it is not a constructor argument; the reader restores
        // it with setPosition once the object exists.
        dest.writeInt(position);
    }

    public static final Creator<NotificationModel> CREATOR = new Creator<NotificationModel>() {
        public NotificationModel createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so these reads follow the write order:
            // operation, title, description, idDocument, status.
            NotificationModel model = new NotificationModel(in.readInt(), in.readString(), in.readString(), in.readString(), in.readString());
            model.setPosition(in.readInt());
            return model;
        }

        // Parcel uses this to allocate arrays when it reads several models.
        public NotificationModel[] newArray(int size) { return new NotificationModel[size]; }
    };
}
