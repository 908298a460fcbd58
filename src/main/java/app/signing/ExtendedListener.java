package app.signing;

/**
 * Adds no members to XAdESDocumentEvents.
 */
public interface ExtendedListener extends XAdESDocumentEvents {
}
