package app.signing;

/**
 * Adds no members of its own to ContainerEventListener.
 */
public interface SignerEvents extends ContainerEventListener {
}
