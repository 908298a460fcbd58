/*
 * Implements OCSPManagerEventListener with an empty body for every callback it declares, so TLS,
 * signing and error events pass through unread and unchanged. No fields exist, leaving nothing
 * shared between calls.
 */
package obnorix;

public class DefaultOCSPManagerEventListener implements OCSPManagerEventListener {
    @Override
    public void TLSCertNeeded(OCSPManagerTLSCertNeededEvent arg) {
    }

    @Override
    public void TLSCertValidate(OCSPManagerTLSCertValidateEvent arg) {
    }

    @Override
    public void TLSEstablished(OCSPManagerTLSEstablishedEvent arg) {
    }

    @Override
    public void TLSHandshake(OCSPManagerTLSHandshakeEvent arg) {
    }

    @Override
    public void TLSPSK(OCSPManagerTLSPSKEvent arg) {
    }

    @Override
    public void TLSShutdown(OCSPManagerTLSShutdownEvent arg) {
    }

    @Override
    public void error(OCSPManagerErrorEvent arg) {
    }

    /**
     * The body writes nothing to the event, so every field on it keeps the value it had when
     * raised.
     */
    @Override
    public void externalSign(OCSPManagerExternalSignEvent arg) {
    }

    @Override
    public void notification(OCSPManagerNotificationEvent arg) {
    }

    @Override
    public void supercoreIntercept(OCSPManagerSupercoreInterceptEvent arg) {
    }

}
