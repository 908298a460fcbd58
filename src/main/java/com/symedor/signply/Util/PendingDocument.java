/*
 * Immutable holder of one pending document from the server: its file name, document id,
 * modification time and an origin code, all set at construction.
 */
package com.symedor.signply.Util;

/** Documento pendiente del servidor: fichero, identificador, fecha y origen (4 lista, 5 apertura automática). */
public class PendingDocument {

    private final String name, idDocument;
    /**
     * lastModified is a boxed Long and may be null, so callers that unbox it must check first.
     */
    private final Long lastModified;
    private final int origen;

    public PendingDocument(String name, String idDocument, Long lastModified, int origen) {
        this.name = name;
        this.idDocument = idDocument;
        this.lastModified = lastModified;
        this.origen = origen;
    }

    public String getName() { return name; }
    public String getIdDocument() { return idDocument; }
    public Long getLastModified() { return lastModified; }
    public int getOrigen() { return origen; }
}
