/*
 * Forwards each property assignment it receives to the wrapped verifier as a certificate-needed
 * notification.
 */
package app.signing;

public final class DelegatingLogger implements PropertySetter {
    public final AuthenticodeVerifier logger;

    @Override
    public final void setProperty(String key, String value) {
        logger.notifyCertNeeded(key, value);
    }

    public DelegatingLogger(AuthenticodeVerifier logger) {
        this.logger = logger;
    }
}
