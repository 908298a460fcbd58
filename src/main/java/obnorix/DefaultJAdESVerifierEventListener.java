/*
 * Provides an inert JAdESVerifierEventListener in which every overriding method has an empty body
 * and ignores its argument. With no fields, nothing is kept between callbacks and the order in
 * which they come makes no difference. Unlike the signer's default listener, it has no
 * externalSign or timestampRequest method, and extending it lets code handle only chosen
 * verification events.
 */
package obnorix;

public class DefaultJAdESVerifierEventListener implements JAdESVerifierEventListener {
    @Override
    public void HTTPHeaderFieldNeeded(JAdESVerifierHTTPHeaderFieldNeededEvent arg) {
    }

    @Override
    public void TLSCertNeeded(JAdESVerifierTLSCertNeededEvent arg) {
    }

    @Override
    public void TLSCertValidate(JAdESVerifierTLSCertValidateEvent arg) {
    }

    @Override
    public void TLSEstablished(JAdESVerifierTLSEstablishedEvent arg) {
    }

    @Override
    public void TLSHandshake(JAdESVerifierTLSHandshakeEvent arg) {
    }

    @Override
    public void TLSShutdown(JAdESVerifierTLSShutdownEvent arg) {
    }

    @Override
    public void chainElementDownload(JAdESVerifierChainElementDownloadEvent arg) {
    }

    @Override
    public void chainElementNeeded(JAdESVerifierChainElementNeededEvent arg) {
    }

    @Override
    public void chainElementStore(JAdESVerifierChainElementStoreEvent arg) {
    }

    @Override
    public void chainValidated(JAdESVerifierChainValidatedEvent arg) {
    }

    @Override
    public void chainValidationProgress(JAdESVerifierChainValidationProgressEvent arg) {
    }

    /**
     * Errors are swallowed here, since the body neither rethrows nor stores anything.
     */
    @Override
    public void error(JAdESVerifierErrorEvent arg) {
    }

    @Override
    public void loaded(JAdESVerifierLoadedEvent arg) {
    }

    @Override
    public void notification(JAdESVerifierNotificationEvent arg) {
    }

    /**
     * Returns without placing anything in the event, and a null argument passes without error
     * because arg is never dereferenced.
     */
    @Override
    public void objectNeeded(JAdESVerifierObjectNeededEvent arg) {
    }

    @Override
    public void objectValidate(JAdESVerifierObjectValidateEvent arg) {
    }

    @Override
    public void signatureFound(JAdESVerifierSignatureFoundEvent arg) {
    }

    @Override
    public void signatureValidated(JAdESVerifierSignatureValidatedEvent arg) {
    }

    @Override
    public void supercoreIntercept(JAdESVerifierSupercoreInterceptEvent arg) {
    }

    @Override
    public void timestampFound(JAdESVerifierTimestampFoundEvent arg) {
    }

    @Override
    public void timestampValidated(JAdESVerifierTimestampValidatedEvent arg) {
    }

}
