package com.symedor.signply.Model;

/** Idioma de la lista: nombre en su idioma, nombre en inglés y código. */
public class LanguageModel {

    private final String title, subtitle, language;
    private boolean selected;

    public LanguageModel(String title, String subtitle, String language) {
        this.title = title;
        this.subtitle = subtitle;
        this.language = language;
    }

    public String getTitle() { return title; }
    public String getSubtitle() { return subtitle; }
    public String getLanguage() { return language; }
    public boolean isSelected() { return selected; }
    public void setSelected(boolean selected) { this.selected = selected; }
}
