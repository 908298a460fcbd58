/*
 * Serves as a single listener for every event the certificate validator raises, and changes the
 * validator's behaviour in only three places. The CRL retriever, certificate retriever, OCSP
 * client and CRL storage hooks hand back the default object they receive, so the validator keeps
 * using its own sources. The CA-certificate-needed hook supplies no certificate, the CA-found hook
 * always lets chain building go on, and the OCSP signer hook mirrors the validator's own setting
 * for bad OCSP chains. The class declares no fields of its own, and every other callback does
 * nothing.
 */
package app.signing;

import obnorix.Base.TElAbstractCRL;
import obnorix.Base.TElAfterCertificateProcessingEventParams;
import obnorix.Base.TElAfterCertificateValidationEventParams;
import obnorix.Base.TElCustomCRLRetriever;
import obnorix.Base.TElCustomCRLStorage;
import obnorix.Base.TElCustomCertificateRetriever;
import obnorix.Base.TElOCSPClient;
import obnorix.Base.TElOCSPResponse;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TElX509CertificateValidator;
import obnorix.Base.TSBAfterCRLUseEvent;
import obnorix.Base.TSBAfterCertificateProcessingEvent;
import obnorix.Base.TSBAfterCertificateValidationEvent;
import obnorix.Base.TSBAfterOCSPResponseUseEvent;
import obnorix.Base.TSBBeforeCRLRetrieverUseEvent;
import obnorix.Base.TSBBeforeCertificateProcessingEvent;
import obnorix.Base.TSBBeforeCertificateRetrieverUseEvent;
import obnorix.Base.TSBBeforeCertificateValidationEvent;
import obnorix.Base.TSBBeforeOCSPClientUseEvent;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBCACertificateFoundEvent;
import obnorix.Base.TSBCACertificateNeededEvent;
import obnorix.Base.TSBCACertificateRetrievedEvent;
import obnorix.Base.TSBCRLNeededEvent;
import obnorix.Base.TSBCRLRetrievedEvent;
import obnorix.Base.TSBCertificateValidatorCRLErrorEvent;
import obnorix.Base.TSBCertificateValidatorOCSPErrorEvent;
import obnorix.Base.TSBCertificateValidity;
import obnorix.Base.TSBGeneralName;
import obnorix.Base.TSBOCSPResponseSignerValidEvent;
import app.crypto.support.EventSender;

public final class CertificateValidatorCallbacks extends MessageBase implements
    TSBAfterCRLUseEvent.Callback, TSBAfterCertificateProcessingEvent.Callback,
    TSBAfterCertificateValidationEvent.Callback, TSBAfterOCSPResponseUseEvent.Callback,
    TSBBeforeCRLRetrieverUseEvent.Callback, TSBBeforeCertificateProcessingEvent.Callback,
    TSBBeforeCertificateRetrieverUseEvent.Callback, TSBBeforeCertificateValidationEvent.Callback,
    TSBBeforeOCSPClientUseEvent.Callback, TSBCACertificateFoundEvent.Callback,
    TSBCACertificateNeededEvent.Callback, TSBCACertificateRetrievedEvent.Callback,
    TSBCRLNeededEvent.Callback, TSBCRLRetrievedEvent.Callback,
    TSBCertificateValidatorCRLErrorEvent.Callback,
    TSBCertificateValidatorOCSPErrorEvent.Callback,
    TSBOCSPResponseSignerValidEvent.Callback {


    // the OCSP signer is accepted as far as the validator ignores bad OCSP chains
    @Override
    public final void tsbocspResponseSignerValidEventCallback(EventSender Sender, TElX509Certificate Certificate,
                                                        TElX509Certificate Issuer, TElOCSPResponse OCSPResponse,
                                                        TElX509Certificate SignerCertificate, TSBBoolean Valid) {
        // The signer's validity is taken from the validator that raised the event: Valid ends up
        // true only when that validator is set to ignore bad OCSP chains, and SignerCertificate,
        // Issuer and OCSPResponse are never inspected.
        Valid.value = (!(Sender instanceof TElX509CertificateValidator) ? null :
                (TElX509CertificateValidator) Sender).getIgnoreBadOCSPChains();
    }

    /**
     * Nothing happens after a CRL has been applied; the CRL argument is neither kept nor examined.
     */
    @Override
    public final void tsbAfterCRLUseEventCallback(EventSender Sender, TElX509Certificate Certificate,
                                            TElX509Certificate Issuer, TElAbstractCRL CRL) {

    }

    /**
     * The processing details in Params are received but ignored, so the validator's outcome for
     * this certificate stands as it is.
     */
    @Override
    public final void tsbAfterCertificateProcessingEventCallback(EventSender Sender, TElX509Certificate Certificate,
                                                           TElAfterCertificateProcessingEventParams Params) {

    }

    /**
     * Neither the final result in Params nor the trusted root in TrustedCert is examined here.
     */
    @Override
    public final void tsbAfterCertificateValidationEventCallback(EventSender Sender, TElX509Certificate Certificate,
                                                           TElX509Certificate TrustedCert, TElAfterCertificateValidationEventParams Params) {

    }

    /**
     * The OCSP response used for Certificate is not kept once this call returns.
     */
    @Override
    public final void tsbAfterOCSPResponseUseEventCallback(EventSender Sender, TElX509Certificate Certificate,
                                                     TElX509Certificate Issuer, TElOCSPResponse OCSPResponse) {

    }

    @Override
    public final TElCustomCRLRetriever tsbBeforeCRLRetrieverUseEventCallback(EventSender Sender,
                                                                       TElX509Certificate Certificate, TElX509Certificate Issuer,
                                                                       TSBGeneralName IssuerName, String CRLDistributionPoint,
                                                                       TElCustomCRLRetriever DefaultRetriever) {
        // Returning DefaultRetriever leaves the download from CRLDistributionPoint to the
        // validator's built-in retriever.
        return DefaultRetriever;
    }

    /**
     * Validity and RecNo arrive before processing but are left unchanged.
     */
    @Override
    public final void tsbBeforeCertificateProcessingEventCallback(EventSender Sender,
                                                            TElX509Certificate Certificate,
                                                            TSBCertificateValidity Validity, int RecNo) {

    }

    @Override
    public final TElCustomCertificateRetriever tsbBeforeCertificateRetrieverUseEventCallback(EventSender Sender,
                                                                                       TElX509Certificate Certificate,
                                                                                       TSBGeneralName IssuerName,
                                                                                       String IssuerUrl,
                                                                                       TElCustomCertificateRetriever DefaultRetriever) {
        // Handing back DefaultRetriever means a missing issuer certificate at IssuerUrl is fetched
        // by the validator's default retriever.
        return DefaultRetriever;
    }

    /**
     * No check is added before validation starts; Certificate and TrustedCert pass through
     * untouched.
     */
    @Override
    public final void tsbBeforeCertificateValidationEventCallback(EventSender Sender,
                                                            TElX509Certificate Certificate, TElX509Certificate TrustedCert) {

    }

    @Override
    public final TElOCSPClient tsbBeforeOCSPClientUseEventCallback(EventSender Sender,
                                                             TElX509Certificate Certificate,
                                                             TElX509Certificate Issuer, String OCSPResponderURL,
                                                             TElOCSPClient DefaultOCSPClient) {
        // The default client is returned, so OCSPResponderURL is queried without a substituted
        // client.
        return DefaultOCSPClient;
    }

    /**
     * A CRL retrieval failure is neither logged nor turned into an exception here; ErrorCode is
     * dropped, and any effect on the result comes from the validator itself.
     */
    @Override
    public final void tsbCertificateValidatorCRLErrorEventCallback(EventSender Sender,
                                                             TElX509Certificate Certificate, String CRLDistributionPoint,
                                                             TElCustomCRLRetriever Retriever, int ErrorCode) {

    }

    /**
     * OCSP failures are dropped the same way as CRL errors, with Client and ErrorCode unused.
     */
    @Override
    public final void tsbCertificateValidatorOCSPErrorEventCallback(EventSender Sender,
                                                              TElX509Certificate Certificate,
                                                              String OCSPResponderURL, TElOCSPClient Client, int ErrorCode) {

    }



   @Override
    public final TElX509Certificate tsbcaCertificateNeededEventCallback(EventSender Sender,
                                                                  TElX509Certificate Certificate) {
        // Returning null contributes no issuer certificate from this hook.
        return null;
    }

    /**
     * The retrieved issuer certificate in Cert is not cached or stored by this callback.
     */
    @Override
    public final void tsbcaCertificateRetrievedEventCallback(EventSender Sender, TElX509Certificate Certificate,
                                                       TSBGeneralName IssuerName, String CertURL, TElX509Certificate Cert) {

    }

    @Override
    public final void tsbcaCertificateFoundEventCallback(EventSender Sender, TElX509Certificate Certificate,
                                                   TElX509Certificate IssuerCertificate, boolean SelfSigned, TSBBoolean Continue) {
        // Continue is set to true for every issuer, self-signed or not, so chain building is never
        // halted from here.
        Continue.value = true;
    }

    @Override
    public final TElCustomCRLStorage tsbcrlNeededEventCallback(EventSender Sender,
                                                         TElX509Certificate Certificate, TElX509Certificate IssuerCertificate,
                                                         TElCustomCRLStorage DefaultCRLStorage) {
        // Returning DefaultCRLStorage means CRLs for IssuerCertificate are looked up in the
        // validator's own storage.
        return DefaultCRLStorage;
    }

    /**
     * A CRL downloaded from CRLUrl is not kept by this callback.
     */
    @Override
    public final void tsbcrlRetrievedEventCallback(EventSender Sender, TElX509Certificate Certificate,
                                             TElX509Certificate IssuerCertificate, TSBGeneralName IssuerName,
                                             String CRLUrl, TElAbstractCRL CRL) {

    }
}
