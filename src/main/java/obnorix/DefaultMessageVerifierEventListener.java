/*
 * Receives MessageVerifierEventListener callbacks for recipients, signatures and timestamps and
 * ignores every one. Holding no fields, it keeps no record of what was found or validated.
 */
package obnorix;

public class DefaultMessageVerifierEventListener implements MessageVerifierEventListener {
    @Override
    public void error(MessageVerifierErrorEvent arg) {
    }

    @Override
    public void notification(MessageVerifierNotificationEvent arg) {
    }

    /**
     * A null argument causes no error here, since arg is never dereferenced.
     */
    @Override
    public void recipientFound(MessageVerifierRecipientFoundEvent arg) {
    }

    @Override
    public void signatureFound(MessageVerifierSignatureFoundEvent arg) {
    }

    @Override
    public void signatureValidated(MessageVerifierSignatureValidatedEvent arg) {
    }

    @Override
    public void supercoreIntercept(MessageVerifierSupercoreInterceptEvent arg) {
    }

    @Override
    public void timestampFound(MessageVerifierTimestampFoundEvent arg) {
    }

    @Override
    public void timestampValidated(MessageVerifierTimestampValidatedEvent arg) {
    }

}
