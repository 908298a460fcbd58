package app.signing;

/**
 * Adds no members to CertificateEventListener.
 */
public interface UserStoreListener extends CertificateEventListener {}
