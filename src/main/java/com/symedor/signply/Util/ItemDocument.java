package com.symedor.signply.Util;

import java.text.DateFormat;
import java.util.Date;

/** Fichero de una lista de documentos: nombre, fecha de modificación y tamaño. */
public class ItemDocument {

    private final String name;
    private final long lastModified, length;

    public ItemDocument(String name, long lastModified, long length) {
        this.name = name;
        this.lastModified = lastModified;
        this.length = length;
    }

    public String getName() { return name; }
    public long getLastModified() { return lastModified; }

    /** Fecha de modificación y tamaño en KB. */
    public String getDescription() {
        return DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(new Date(lastModified))
                + " - " + Math.max(1, length / 1024) + " KB";
    }
}
