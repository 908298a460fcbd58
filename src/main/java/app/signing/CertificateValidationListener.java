/*
 * Receives certificate-validation progress through void callbacks that name certificates by string
 * identifiers. Processing and validation come in before/after pairs. CA certificates and CRLs each
 * have needed, before-download and downloaded steps, while OCSP has only a before-download hook.
 * Validation and CRL events also carry a caCertificateId.
 */
package app.signing;

public interface CertificateValidationListener {
   void fireAfterCertificateProcessing(String certificateId, int validity, int validationDetails);

   void fireAfterCertificateValidation(String certificateId, String caCertificateId, int validity, int validationDetails);

   void fireBeforeCACertificateDownload(String certificateId, String location);

   void fireBeforeCRLDownload(String certificateId, String caCertificateId, String location);

   void fireBeforeCertificateProcessing(String certificateId, int validity, int validationDetails);

   void fireBeforeCertificateValidation(String certificateId, String caCertificateId);

   void fireBeforeOCSPDownload(String certificateId, String caCertificateId, String location);

   void fireCACertificateDownloaded(String certificateId, String location);

   void fireCACertificateNeeded(String certificateId);

   void fireCRLDownloaded(String certificateId, String caCertificateId, String location);

   void fireCRLNeeded(String certificateId, String caCertificateId);

   void fireError(int errorCode, String description);

   void fireNotification(String eventId, String eventParam);
}
