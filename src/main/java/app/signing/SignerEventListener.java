/*
 * Callback contract through which signing code reports errors and notifications, and asks for an
 * external signature over a digest.
 */
package app.signing;

public interface SignerEventListener {
    void fireError(int errorCode, final String errorMessage);

    void fireNotification(final String notificationType, final String notificationDetails);

    void fireExternalSign(final String digest, final String digestAlgorithm, final String hashAlgorithm, final String kid, final String certChain[]);
}
