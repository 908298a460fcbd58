/*
 * Bundles everything used to validate a CMS signer certificate in one mutable Copyable record: a
 * TElCMSSignature owner, a validator, five event-handler objects, a short options value and two
 * certificate slots.
 */
package obnorix.PKI;

import app.crypto.support.Copyable;

import obnorix.Base.TElX509Certificate;
import obnorix.Base.TElX509CertificateValidator;
import obnorix.Base.TSBCMSCertificateNeededEvent;

final class CMSCertValidationState extends Copyable
{
    public TElCMSSignature owner = null;
    public TElX509CertificateValidator Validator;
    /**
     * The five handler fields are created when the record is built, so they are never null at
     * first. Validator, Cert and savedCert start null and Options starts at 0.
     */
    public TSBCMSItemValidatedEvent ItemValidatedHandler = new TSBCMSItemValidatedEvent();
    public TSBCMSCRLNeededEvent CRLNeededHandler = new TSBCMSCRLNeededEvent();
    public TSBCMSOCSPResponseNeededEvent OCSPResponseNeededHandler = new TSBCMSOCSPResponseNeededEvent();
    public short Options;
    public TSBCMSCertificateNeededEvent CertNeededHandler = new TSBCMSCertificateNeededEvent();
    public TSBCMSCertificateTrustedEvent CertTrustHandler = new TSBCMSCertificateTrustedEvent();
    public TElX509Certificate Cert;
    /**
     * This field has the same type as Cert, and the class itself never copies between the two.
     */
    public TElX509Certificate savedCert;

    public CMSCertValidationState() {}
}
