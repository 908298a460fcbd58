/*
 * Listener contract with one callback per event type, each taking its matching EventObject
 * subclass. It extends EventListener and declares twenty methods with no default bodies, so an
 * implementing class must define every one, even if only as an empty body. Some payloads carry
 * writable flags that a handler can set on the passed object, such as accept on the
 * certificate-validate event and abort on the established and handshake events.
 */
package obnorix;

import java.util.EventListener;

public interface CertificateValidatorEventListener extends EventListener {
    void CACertificateDownloaded(CertificateValidatorCACertificateDownloadedEvent e);
    void CACertificateNeeded(CertificateValidatorCACertificateNeededEvent e);
    void CRLDownloaded(CertificateValidatorCRLDownloadedEvent e);
    void CRLNeeded(CertificateValidatorCRLNeededEvent e);
    void OCSPDownloaded(CertificateValidatorOCSPDownloadedEvent e);
    void TLSCertNeeded(CertificateValidatorTLSCertNeededEvent e);
    void TLSCertValidate(CertificateValidatorTLSCertValidateEvent e);
    void TLSEstablished(CertificateValidatorTLSEstablishedEvent e);
    void TLSHandshake(CertificateValidatorTLSHandshakeEvent e);
    void TLSShutdown(CertificateValidatorTLSShutdownEvent e);
    void afterCertificateProcessing(CertificateValidatorAfterCertificateProcessingEvent e);
    void afterCertificateValidation(CertificateValidatorAfterCertificateValidationEvent e);
    void beforeCACertificateDownload(CertificateValidatorBeforeCACertificateDownloadEvent e);
    void beforeCRLDownload(CertificateValidatorBeforeCRLDownloadEvent e);
    void beforeCertificateProcessing(CertificateValidatorBeforeCertificateProcessingEvent e);
    void beforeCertificateValidation(CertificateValidatorBeforeCertificateValidationEvent e);
    void beforeOCSPDownload(CertificateValidatorBeforeOCSPDownloadEvent e);
    /**
     * This is the only callback here whose event carries a numeric code; that errorCode defaults
     * to zero.
     */
    void error(CertificateValidatorErrorEvent e);
    void notification(CertificateValidatorNotificationEvent e);
    void supercoreIntercept(CertificateValidatorSupercoreInterceptEvent e);
}
