/*
 * Provides an inert OCSPServerEventListener whose callbacks for TLS steps, connections,
 * authentication, signing and status requests all have empty bodies. The class keeps no fields, so
 * it holds no record of clients or requests, and a subclass can override just the callbacks it
 * needs.
 */
package obnorix;

public class DefaultOCSPServerEventListener implements OCSPServerEventListener {
    @Override
    public void TLSCertValidate(OCSPServerTLSCertValidateEvent arg) {
    }

    @Override
    public void TLSEstablished(OCSPServerTLSEstablishedEvent arg) {
    }

    @Override
    public void TLSPSK(OCSPServerTLSPSKEvent arg) {
    }

    @Override
    public void TLSShutdown(OCSPServerTLSShutdownEvent arg) {
    }

    @Override
    public void accept(OCSPServerAcceptEvent arg) {
    }

    @Override
    public void authAttempt(OCSPServerAuthAttemptEvent arg) {
    }

    @Override
    public void connect(OCSPServerConnectEvent arg) {
    }

    @Override
    public void disconnect(OCSPServerDisconnectEvent arg) {
    }

    @Override
    public void error(OCSPServerErrorEvent arg) {
    }

    @Override
    public void externalSign(OCSPServerExternalSignEvent arg) {
    }

    @Override
    public void notification(OCSPServerNotificationEvent arg) {
    }

    /**
     * statusRequest leaves its event untouched, so any response fields on it keep whatever values
     * they had when the event was raised.
     */
    @Override
    public void statusRequest(OCSPServerStatusRequestEvent arg) {
    }

    @Override
    public void supercoreIntercept(OCSPServerSupercoreInterceptEvent arg) {
    }

}
