/*
 * Marker interface that adds nothing to CertificateEventListener.
 */
package app.signing;

public interface JAdESVerifierEvents extends CertificateEventListener {}
