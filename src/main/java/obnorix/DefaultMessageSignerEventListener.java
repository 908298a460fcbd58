/*
 * Implements MessageSignerEventListener with an empty body for each callback, covering TLS steps,
 * external signing and timestamp requests. No fields are kept, so the callbacks share nothing, may
 * come in any order and can be overridden one at a time in a subclass.
 */
package obnorix;

public class DefaultMessageSignerEventListener implements MessageSignerEventListener {
    @Override
    public void TLSCertNeeded(MessageSignerTLSCertNeededEvent arg) {
    }

    @Override
    public void TLSCertValidate(MessageSignerTLSCertValidateEvent arg) {
    }

    @Override
    public void TLSEstablished(MessageSignerTLSEstablishedEvent arg) {
    }

    @Override
    public void TLSHandshake(MessageSignerTLSHandshakeEvent arg) {
    }

    @Override
    public void TLSShutdown(MessageSignerTLSShutdownEvent arg) {
    }

    @Override
    public void error(MessageSignerErrorEvent arg) {
    }

    /**
     * Nothing is written to the event, so every field on it keeps the value it had when raised.
     */
    @Override
    public void externalSign(MessageSignerExternalSignEvent arg) {
    }

    @Override
    public void notification(MessageSignerNotificationEvent arg) {
    }

    @Override
    public void supercoreIntercept(MessageSignerSupercoreInterceptEvent arg) {
    }

    @Override
    public void timestampRequest(MessageSignerTimestampRequestEvent arg) {
    }

}
