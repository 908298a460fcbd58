/*
 * Gives KMIPClientEventListener a no-op implementation: every callback, from the TLS steps to
 * request and response, returns at once without touching its event. With no fields, instances
 * carry no state and can be shared, or extended so that only the chosen callbacks gain behaviour.
 */
package obnorix;

public class DefaultKMIPClientEventListener implements KMIPClientEventListener {
    @Override
    public void TLSCertNeeded(KMIPClientTLSCertNeededEvent arg) {
    }

    @Override
    public void TLSCertValidate(KMIPClientTLSCertValidateEvent arg) {
    }

    @Override
    public void TLSEstablished(KMIPClientTLSEstablishedEvent arg) {
    }

    @Override
    public void TLSHandshake(KMIPClientTLSHandshakeEvent arg) {
    }

    /**
     * Like every method here, TLSPSK leaves its event unmodified.
     */
    @Override
    public void TLSPSK(KMIPClientTLSPSKEvent arg) {
    }

    @Override
    public void TLSShutdown(KMIPClientTLSShutdownEvent arg) {
    }

    @Override
    public void error(KMIPClientErrorEvent arg) {
    }

    @Override
    public void externalSign(KMIPClientExternalSignEvent arg) {
    }

    @Override
    public void notification(KMIPClientNotificationEvent arg) {
    }

    @Override
    public void request(KMIPClientRequestEvent arg) {
    }

    @Override
    public void response(KMIPClientResponseEvent arg) {
    }

    @Override
    public void supercoreIntercept(KMIPClientSupercoreInterceptEvent arg) {
    }

}
