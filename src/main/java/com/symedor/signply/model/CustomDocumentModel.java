/*
 * Mutable holder for one document list entry. Its three strings are set in the constructor; the
 * selection flag and position start as false and 0 and change only through their setters.
 */
package com.symedor.signply.Model;

/** Documento de la lista: nombre visible (sin extensión), descripción y nombre del fichero. */
public class CustomDocumentModel {

    private String nameView, descriptionView, name;
    private boolean selected;
    /**
     * Stays 0 until setPosition is called, so 0 alone cannot tell an unset entry from the first
     * one.
     */
    private int position;

    public CustomDocumentModel(String nameView, String descriptionView, String name) {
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
}
