/*
 * Marker interface that adds nothing beyond ContainerEventListener's members.
 */
package app.signing;

public interface ASiCVerifierEvents extends ContainerEventListener {
}
