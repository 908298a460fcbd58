/*
 * Callback interface with sixteen methods, each taking one verifier event class from this package.
 * Compared with the signer listener it drops externalSign, start and timestampRequest and adds
 * chainValidated, signatureFound, signatureValidated, timestampFound and timestampValidated. With
 * no default methods, an implementation must define all sixteen.
 */
package obnorix;

import java.util.EventListener;

public interface AuthenticodeVerifierEventListener extends EventListener {
    void TLSCertNeeded(AuthenticodeVerifierTLSCertNeededEvent e);
    void TLSCertValidate(AuthenticodeVerifierTLSCertValidateEvent e);
    void TLSEstablished(AuthenticodeVerifierTLSEstablishedEvent e);
    void TLSHandshake(AuthenticodeVerifierTLSHandshakeEvent e);
    void TLSShutdown(AuthenticodeVerifierTLSShutdownEvent e);
    void chainElementDownload(AuthenticodeVerifierChainElementDownloadEvent e);
    void chainElementNeeded(AuthenticodeVerifierChainElementNeededEvent e);
    void chainValidated(AuthenticodeVerifierChainValidatedEvent e);
    void chainValidationProgress(AuthenticodeVerifierChainValidationProgressEvent e);
    void error(AuthenticodeVerifierErrorEvent e);
    void notification(AuthenticodeVerifierNotificationEvent e);
    void signatureFound(AuthenticodeVerifierSignatureFoundEvent e);
    void signatureValidated(AuthenticodeVerifierSignatureValidatedEvent e);
    void supercoreIntercept(AuthenticodeVerifierSupercoreInterceptEvent e);
    void timestampFound(AuthenticodeVerifierTimestampFoundEvent e);
    void timestampValidated(AuthenticodeVerifierTimestampValidatedEvent e);
}
