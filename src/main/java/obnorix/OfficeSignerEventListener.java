/*
 * Callback interface with one method per OfficeSigner event class, twenty in all, each taking its
 * own EventObject subclass. An implementer must supply every method, since none has a default
 * body. The event classes expose public fields, so a handler reads its inputs from them and may
 * write fields such as cancel, accept, abort, suppressDefault or signedData on the same object.
 */
package obnorix;

import java.util.EventListener;

public interface OfficeSignerEventListener extends EventListener {

    public void signatureFound(OfficeSignerSignatureFoundEvent e);
    public void timestampFound(OfficeSignerTimestampFoundEvent e);
    public void timestampValidated(OfficeSignerTimestampValidatedEvent e);
    public void chainElementDownload(OfficeSignerChainElementDownloadEvent e);
    public void chainElementNeeded(OfficeSignerChainElementNeededEvent e);
    public void chainElementStore(OfficeSignerChainElementStoreEvent e);
    public void chainValidated(OfficeSignerChainValidatedEvent e);
    public void chainValidationProgress(OfficeSignerChainValidationProgressEvent e);
    public void documentLoaded(OfficeSignerDocumentLoadedEvent e);
    public void signatureValidated(OfficeSignerSignatureValidatedEvent e);
    public void error(OfficeSignerErrorEvent e);
    public void externalSign(OfficeSignerExternalSignEvent e);
    public void notification(OfficeSignerNotificationEvent e);
    public void TLSCertNeeded(OfficeSignerTLSCertNeededEvent e);
    public void TLSCertValidate(OfficeSignerTLSCertValidateEvent e);
    public void TLSEstablished(OfficeSignerTLSEstablishedEvent e);
    public void TLSHandshake(OfficeSignerTLSHandshakeEvent e);
    public void TLSShutdown(OfficeSignerTLSShutdownEvent e);
    public void supercoreIntercept(OfficeSignerSupercoreInterceptEvent e);
    public void timestampRequest(OfficeSignerTimestampRequestEvent e);

}
