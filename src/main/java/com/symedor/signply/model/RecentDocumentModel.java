/*
 * Parcelable version of a document list entry, holding display name, description, file name,
 * selection flag and position. writeToParcel writes three strings, then selected as an int, then
 * position. createFromParcel reads them back in that same order, passing the strings to the
 * constructor and setting the rest afterwards.
 */
package com.symedor.signply.Model;

import android.os.Parcel;
import android.os.Parcelable;

/** Documento de la lista: nombre visible (sin extensión), descripción y nombre del fichero. */
public class RecentDocumentModel implements Parcelable {

    private String nameView, descriptionView, name;
    private boolean selected;
    private int position;

    public RecentDocumentModel(String nameView, String descriptionView, String name) {
        this.nameView = nameView;
        this.descriptionView = descriptionView;
        this.name = name;
    }

    public String getNameView() { return nameView; }
    public void setNameView(String nameView) { this.nameView = nameView; }
    public String getDescriptionView() { return descriptionView; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public boolean isSelected() { return selected; }
    public void setSelected(boolean selected) { this.selected = selected; }
    public int getPosition() { return position; }
    public void setPosition(int position) { this.position = position; }

    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(nameView);
        dest.writeString(descriptionView);
        dest.writeString(name);
        // Parcel has no boolean writer used here, so true is written as 1 and false as 0.
        dest.writeInt(selected ? 1 : 0);
        dest.writeInt(position);
    }

    public static final Creator<RecentDocumentModel> CREATOR = new Creator<RecentDocumentModel>() {
        public RecentDocumentModel createFromParcel(Parcel in) {
            // Left-to-right argument evaluation keeps these reads aligned with nameView,
            // descriptionView, name.
            RecentDocumentModel model = new RecentDocumentModel(in.readString(), in.readString(), in.readString());
            // Only 1 counts as selected; any other int restores false.
            model.setSelected(in.readInt() == 1);
            model.setPosition(in.readInt());
            return model;
        }

        public RecentDocumentModel[] newArray(int size) { return new RecentDocumentModel[size]; }
    };
}
