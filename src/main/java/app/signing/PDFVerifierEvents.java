package app.signing;

/**
 * Declares no members beyond those of PDFDocumentEvents.
 */
public interface PDFVerifierEvents extends PDFDocumentEvents {
}
