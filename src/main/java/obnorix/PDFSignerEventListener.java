package obnorix;

import java.util.EventListener;

/**
 * It has no default methods, so an implementation must define all twenty-two handlers, even as
 * empty bodies. Handlers pass results back by writing the public fields of the event they receive,
 * such as signedData, data, accept, cancel, abort or action. Events of several unrelated kinds,
 * including TLS, timestamp and chain events, share this one listener.
 */
public interface PDFSignerEventListener extends EventListener {

    /**
     * is fired when invoked by the PDF signature module to sign the hash using the specified signing certificate and algorithm.
     */
    public void externalSign(PDFSignerExternalSignEvent e);

    /**
     * Is fired when the module needs to perform decryption which was previously requested by PDFSigner.
     */
    public void externalDecrypt(PDFSignerExternalDecryptEvent e);

    /**
     * is fired to report an error to the caller.
     */
    public void error(PDFSignerErrorEvent e);

    /**
     * passes the controlling flow of signing operations to the caller.
     */
    public void notification(PDFSignerNotificationEvent e);

    /**
     * is fired when a PDFSigner needs more intermediate certificates to build a chain up to a trusted root.
     */
    public void chainElementNeeded(PDFSignerChainElementNeededEvent e);

    /**
     * is fired when a PDFSigner downloads a chain element.
     */
    public void chainElementDownload(PDFSignerChainElementDownloadEvent e);

    /**
     * is fired when a PDFSigner has completed validation of another chain in a signature, timestamp, or nested CMS.
     */
    public void chainValidated(PDFSignerChainValidatedEvent e);

    /**
     * is fired when the PDF document is encrypted.
     */
    public void encrypted(PDFSignerEncryptedEvent e);

    /**
     * is fired after load of the whole input PDF document for signing to memory.
     */
    public void documentLoaded(PDFSignerDocumentLoadedEvent e);

    /**
     * Is fired once per encountered signature.
     */
    public void signatureFound(PDFSignerSignatureFoundEvent e);

    /**
     * Fires once per each encountered signature.
     */
    public void signatureValidated(PDFSignerSignatureValidatedEvent e);

    /**
     * Fires once per each timestamp within a signature.
     */
    public void timestampFound(PDFSignerTimestampFoundEvent e);

    /**
     * Fires during timestamp validation.
     */
    public void timestampValidated(PDFSignerTimestampValidatedEvent e);

    /**
     * Is fired when a new timestamp is about to be added to a signature.
     */
    public void timestampRequest(PDFSignerTimestampRequestEvent e);

    /**
     * Report progress as a part of certificate chain validation.
     */
    public void chainValidationProgress(PDFSignerChainValidationProgressEvent e);

    /**
     * Is fired to provide custom rendering of the signature image.
     */
    public void preRenderWidget(PDFSignerPreRenderWidgetEvent e);

    /**
     * Is fired when a server requests a certificate during TLS handshake.
     */
    public void TLSCertNeeded(PDFSignerTLSCertNeededEvent e);

    /**
     * Notifies the caller that an encrypted connection has been shut down.
     */
    public void TLSShutdown(PDFSignerTLSShutdownEvent e);

    /**
     * Notifies the caller about the established connection and chosen TLS parameters.
     */
    public void TLSEstablished(PDFSignerTLSEstablishedEvent e);

    /**
     * Indicates every major handshake step.
     */
    public void TLSHandshake(PDFSignerTLSHandshakeEvent e);

    /**
     * is fired when the peer presents its certificate to check it.
     */
    public void TLSCertValidate(PDFSignerTLSCertValidateEvent e);

    /**
     * Fires when an internal operation is intercepted.
     */
    public void supercoreIntercept(PDFSignerSupercoreInterceptEvent e);
}
