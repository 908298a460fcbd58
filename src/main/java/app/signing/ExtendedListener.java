package app.signing;

/**
 * Adds no members to DocumentEventListener2.
 */
public interface ExtendedListener extends DocumentEventListener2 {
}
