/*
 * Implements OAuthClientEventListener with empty callbacks for TLS steps, external signing,
 * browser launch and waiting, each returning at once without touching its event. No state is held,
 * so a subclass can override any one callback alone.
 */
package obnorix;

public class DefaultOAuthClientEventListener implements OAuthClientEventListener {
    @Override
    public void TLSCertNeeded(OAuthClientTLSCertNeededEvent arg) {
    }

    @Override
    public void TLSCertValidate(OAuthClientTLSCertValidateEvent arg) {
    }

    @Override
    public void TLSEstablished(OAuthClientTLSEstablishedEvent arg) {
    }

    @Override
    public void TLSHandshake(OAuthClientTLSHandshakeEvent arg) {
    }

    @Override
    public void TLSPSK(OAuthClientTLSPSKEvent arg) {
    }

    @Override
    public void TLSShutdown(OAuthClientTLSShutdownEvent arg) {
    }

    @Override
    public void error(OAuthClientErrorEvent arg) {
    }

    @Override
    public void externalSign(OAuthClientExternalSignEvent arg) {
    }

    @Override
    public void launchBrowser(OAuthClientLaunchBrowserEvent arg) {
    }

    @Override
    public void notification(OAuthClientNotificationEvent arg) {
    }

    @Override
    public void supercoreIntercept(OAuthClientSupercoreInterceptEvent arg) {
    }

    /**
     * The parameter type differs from those of Object.wait, so this method overloads rather than
     * overrides them, and calls to wait with no arguments or with timeouts still go to
     * Object.wait.
     */
    @Override
    public void wait(OAuthClientWaitEvent arg) {
    }

}
