package app.signing;

/**
 * Declares no members beyond those of DocumentEventListener4.
 */
public interface ProtocolListener extends DocumentEventListener4 {
}
