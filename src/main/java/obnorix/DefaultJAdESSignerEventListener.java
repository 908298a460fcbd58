/*
 * Supplies a do-nothing receiver for every callback that JAdESSignerEventListener declares: each
 * overriding method has an empty body, reads nothing from its event argument and returns at once.
 * The class has no fields, so no state passes between callbacks, calls may arrive in any order or
 * repeat with no effect, and one instance can be handed to several components. A subclass can
 * override only the callbacks it needs while the rest stay inert.
 */
package obnorix;

/**
 * Neither final nor abstract, so it can be used as is or extended, and calling super from an
 * override runs nothing.
 */
public class DefaultJAdESSignerEventListener implements JAdESSignerEventListener {
    @Override
    public void HTTPHeaderFieldNeeded(JAdESSignerHTTPHeaderFieldNeededEvent arg) {
    }

    @Override
    public void TLSCertNeeded(JAdESSignerTLSCertNeededEvent arg) {
    }

    @Override
    public void TLSCertValidate(JAdESSignerTLSCertValidateEvent arg) {
    }

    @Override
    public void TLSEstablished(JAdESSignerTLSEstablishedEvent arg) {
    }

    @Override
    public void TLSHandshake(JAdESSignerTLSHandshakeEvent arg) {
    }

    @Override
    public void TLSShutdown(JAdESSignerTLSShutdownEvent arg) {
    }

    @Override
    public void chainElementDownload(JAdESSignerChainElementDownloadEvent arg) {
    }

    @Override
    public void chainElementNeeded(JAdESSignerChainElementNeededEvent arg) {
    }

    @Override
    public void chainElementStore(JAdESSignerChainElementStoreEvent arg) {
    }

    @Override
    public void chainValidated(JAdESSignerChainValidatedEvent arg) {
    }

    @Override
    public void chainValidationProgress(JAdESSignerChainValidationProgressEvent arg) {
    }

    /**
     * Errors reported here are dropped: the body neither rethrows nor records them, so an error
     * leaves no trace in this listener unless a subclass overrides it.
     */
    @Override
    public void error(JAdESSignerErrorEvent arg) {
    }

    /**
     * Nothing here writes to the event, so every field on it keeps the value it had when the event
     * was raised.
     */
    @Override
    public void externalSign(JAdESSignerExternalSignEvent arg) {
    }

    @Override
    public void loaded(JAdESSignerLoadedEvent arg) {
    }

    @Override
    public void notification(JAdESSignerNotificationEvent arg) {
    }

    @Override
    public void objectNeeded(JAdESSignerObjectNeededEvent arg) {
    }

    @Override
    public void objectValidate(JAdESSignerObjectValidateEvent arg) {
    }

    @Override
    public void signatureFound(JAdESSignerSignatureFoundEvent arg) {
    }

    @Override
    public void signatureValidated(JAdESSignerSignatureValidatedEvent arg) {
    }

    @Override
    public void supercoreIntercept(JAdESSignerSupercoreInterceptEvent arg) {
    }

    @Override
    public void timestampFound(JAdESSignerTimestampFoundEvent arg) {
    }

    @Override
    public void timestampRequest(JAdESSignerTimestampRequestEvent arg) {
    }

    @Override
    public void timestampValidated(JAdESSignerTimestampValidatedEvent arg) {
    }

}
