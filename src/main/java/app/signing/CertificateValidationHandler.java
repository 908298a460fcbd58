/*
 * Wraps a certificate validator behind a string-keyed property interface and passes its validation
 * events on to a listener. Callers fill the input slots in validatorState, set properties through
 * setConfig, then call validate, validateForSSL or validateForSMIME. Each of these runs
 * applySettings to load the slots and the revocation mode into the validator, runs the validator,
 * and ends with completeValidation, which stores the certificates, CRLs and OCSP responses that
 * were used, plus the result code. While a validation runs, the validator calls the event methods
 * here. They expose the current certificate pair through activeCert and activeCaCert, pick up
 * certificates, CRLs or OCSP responses the listener adds to the slots, and copy listener changes
 * back into the event parameters. Trusted-list queries go through a shared manager, which is
 * locked and given this handler's download and store callbacks only for the length of one query.
 */
package app.signing;

import java.util.Date;

import obnorix.Base.SBCustomCertStorage;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.TElAbstractCRL;
import obnorix.Base.TElAfterCertificateProcessingEventParams;
import obnorix.Base.TElAfterCertificateValidationEventParams;
import obnorix.Base.TElCustomCRLRetriever;
import obnorix.Base.TElCustomCRLStorage;
import obnorix.Base.TElCustomCertificateRetriever;
import obnorix.Base.TElMemoryCRLStorage;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElOCSPClient;
import obnorix.Base.TElOCSPResponse;
import obnorix.Base.TElStream;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TElX509CertificateValidateResult;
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
import obnorix.Base.TSBCertificateValidateEvent;
import obnorix.Base.TSBCertificateValidatorCRLErrorEvent;
import obnorix.Base.TSBCertificateValidatorOCSPErrorEvent;
import obnorix.Base.TSBCertificateValidity;
import obnorix.Base.TSBGeneralName;
import obnorix.Base.TSBHostRole;
import obnorix.Base.TSBOCSPResponseSignerValidEvent;
import obnorix.Base.TSBWeakAlgorithmHandlingMode;
import obnorix.Base.TSBX509CrossCertificationValidationStrategy;
import obnorix.Base.TSBX509RevocationCheckPreference;
import obnorix.HTTP.Client.TElHTTPCRLRetriever;
import obnorix.HTTP.Client.TElHTTPCertificateRetriever;
import obnorix.HTTP.Client.TElHTTPOCSPClient;
import obnorix.HTTP.Client.TElHTTPSClient;
import obnorix.LDAP.TElLDAPCRLRetriever;
import obnorix.LDAP.TElLDAPCertificateRetriever;
import obnorix.XML.Security.SBTrustedList;
import obnorix.XML.Security.TElTSLManagerQualifiedStatusExResult;
import obnorix.XML.Security.TSBTSLManagerDownloadTSLEvent;
import obnorix.XML.Security.TSBTSLManagerStoreTSLEvent;

/**
 * Exposes the settings of {@code TElX509CertificateValidator} as properties
 * and forwards its events to the listener.
 */
public final class CertificateValidationHandler extends ConfigPropertyHandler implements
        TSBAfterCRLUseEvent.Callback, TSBAfterCertificateProcessingEvent.Callback,
        TSBAfterCertificateValidationEvent.Callback, TSBAfterOCSPResponseUseEvent.Callback,
        TSBBeforeCRLRetrieverUseEvent.Callback, TSBBeforeCertificateProcessingEvent.Callback,
        TSBBeforeCertificateRetrieverUseEvent.Callback, TSBBeforeCertificateValidationEvent.Callback,
        TSBBeforeOCSPClientUseEvent.Callback, TSBCACertificateFoundEvent.Callback,
        TSBCACertificateNeededEvent.Callback, TSBCACertificateRetrievedEvent.Callback,
        TSBCRLNeededEvent.Callback, TSBCRLRetrievedEvent.Callback, TSBCertificateValidateEvent.Callback,
        TSBCertificateValidatorCRLErrorEvent.Callback, TSBCertificateValidatorOCSPErrorEvent.Callback,
        TSBOCSPResponseSignerValidEvent.Callback, TSBTSLManagerDownloadTSLEvent.Callback,
        TSBTSLManagerStoreTSLEvent.Callback {
    /**
     * Stays null when the object given to the constructor is not a CertificateValidationListener.
     * Every handler then skips its listener block, and the validator runs with only the intercept
     * calls.
     */
    public CertificateValidationListener listener;
    /**
     * Must be set before any validate method is called; each of them rejects a null value before
     * it runs applySettings.
     */
    public CertificateSpec targetCert; // session-level state: the target certificate
    public TElX509CertificateValidator validator; // session-level state: the validator
    /**
     * Non-null only while the listener is inside a DownloadTSL or StoreTSL notification. The
     * TSLContent and TSLContentHex properties read and write through it; outside that window they
     * read as an empty string and writes to them are ignored.
     */
    public TElStream tslStream; // the stream passed by the TSL download and store events
    /**
     * Holds the code from CryptoMappings.validityToCode during the After events, so the listener
     * can overwrite it. The handler maps it back into the event parameters after the listener
     * returns. applySettings and completeValidation both set it to 3 between runs.
     */
    public int validity; // session-level state
    /**
     * Reason flags shared with the listener in the same way as validity. They are written back
     * through CryptoMappings.normalizeFlags and reset to 0 between runs.
     */
    public int reason; // session-level state
    /**
     * Points at certHolder while an event is reported for a certificate. It is null when the event
     * had no certificate, or when no validation is running.
     */
    public CertificateSpec activeCert; // call-sequence state
    public CertificateSpec activeCaCert; // call-sequence state
    /**
     * certHolder and caCertHolder are reused holders. setCertificates reloads them in place for
     * non-null certificates and replaces them with a fresh CertificateSpec for null ones. A null
     * call, as initialize makes, must therefore come before any non-null load.
     */
    public CertificateSpec certHolder; // call-sequence state
    public CertificateSpec caCertHolder; // call-sequence state
    public Date validationTime;
    /**
     * The inverse of the DoContinue flag of the After events. The listener sets it to true to ask
     * the validator to stop, and the handler writes its negation back into the parameters.
     */
    public boolean abortRequested; // callback state: callback termination request
    /**
     * The four storages are staging storages. applySettings copies the input slots into them and
     * then hands them to the validator. During a run, the retriever handlers copy listener
     * additions into knownStorage and crlStorage.
     */
    public final TElMemoryCertStorage trustedStorage;
    public final TElMemoryCertStorage blockedStorage;
    public final TElMemoryCertStorage knownStorage;
    public final TElMemoryCRLStorage crlStorage;
    /**
     * Buffer that tsbcaCertificateNeededEventCallback clones a found issuer into and returns. The
     * same object is returned on every hit, so the next lookup overwrites its content. initialize
     * replaces it with a new one.
     */
    public TElX509Certificate emptyCertificate;
    /**
     * The slots feed the validator as follows: currentSlotFive holds trusted certificates,
     * currentSlotOne blocked ones, currentSlotTwo known certificates, currentSlotThree CRLs and
     * currentSlotFour OCSP responses. slotSix, slotSeven and slotEight receive what the last run
     * used. phase selects the revocation mode, and position and sequence hold the last result code
     * and reason.
     */
    public final TransferBuffers validatorState;
    public final ProxySettingsData sessionState; // passed to HTTP and LDAP client setup
    public final NetworkSettings proxyConfig; // passed to HTTP and LDAP client setup
    public final SslConfigBase ldapConfig; // passed to HTTP and LDAP client setup
    /**
     * enabled and stringList choose the default and the custom trusted lists; the other fields
     * receive the outcome of queryTrustedListStatus.
     */
    public final TslPropertyReader tslState; // state associated with TSL retrieval and evaluation

    /**
     * The storages and settings objects are created before initialize runs, because initialize
     * clears and resets them. initialize then builds the validator and registers this object for
     * its events.
     */
    public CertificateValidationHandler(Object listener, Object owner) {
        super(listener, owner);
        if (listener instanceof CertificateValidationListener) {
            this.listener = (CertificateValidationListener) listener;
        }
        this.trustedStorage = new TElMemoryCertStorage(null);
        this.blockedStorage = new TElMemoryCertStorage(null);
        this.knownStorage = new TElMemoryCertStorage(null);
        this.crlStorage = new TElMemoryCRLStorage();
        this.emptyCertificate = new TElX509Certificate(null);
        sessionState = new ProxySettingsData();
        proxyConfig = new NetworkSettings();
        ldapConfig = new SslConfigBase();
        validatorState = new TransferBuffers();
        tslState = new TslPropertyReader();
        initialize();
        RetrieverRegistry.getInstance().ensureInitialized();
    }

    // CertificateValidator.AfterCRLUse event handler
    @Override
    public final void tsbAfterCRLUseEventCallback(DestructibleObject sender, TElX509Certificate cert,
                                                  TElX509Certificate caCert, TElAbstractCRL crl) {
        // Each event handler first passes the validator and each event argument to fireIntercept,
        // under a dotted name built from the event name and argument name. This handler does only
        // that and gives the listener no callback.
        fireIntercept(0, "CertificateValidator.AfterCRLUse.Validator", validator);
        fireIntercept(0, "CertificateValidator.AfterCRLUse.Certificate", cert);
        fireIntercept(0, "CertificateValidator.AfterCRLUse.CACertificate", caCert);
        fireIntercept(0, "CertificateValidator.AfterCRLUse.CRL", crl);
    }

    // CertificateValidator.AfterCertificateProcessing event handler
    @Override
    public final void tsbAfterCertificateProcessingEventCallback(DestructibleObject sender,
                                                                 TElX509Certificate cert, TElAfterCertificateProcessingEventParams params) {
        fireIntercept(0, "CertificateValidator.AfterCertificateProcessing.Validator", validator);
        fireIntercept(0, "CertificateValidator.AfterCertificateProcessing.Certificate", cert);

        // The listener block round-trips the event parameters through fields. DoContinue, Validity
        // and Reason are copied into abortRequested, validity and reason; the listener may change
        // those fields while it runs; afterwards the values are written back into params. Without
        // a listener, params stay as the validator set them.
        if (listener != null) {
            // Inverted so that the field starts out false, meaning keep going. A listener that
            // sets abortRequested to true makes DoContinue false when it is written back below.
            abortRequested = !params.DoContinue;
            validity = CryptoMappings.validityToCode(params.Validity);
            reason = params.Reason;

            // Only the subject certificate is known in this event, so activeCaCert is cleared to
            // null.
            setCertificates(cert, null);
            // Unlike the other events, this one passes the full subject DN string rather than
            // CryptoMappings.subjectDisplayName.
            listener.fireAfterCertificateProcessing(cert.getSubjectRDN().saveToDNString(), validity, reason);

            // Suppose the validator reported one validity and the listener set validity to another
            // code. validityFromCode turns that code back into the enum, so params carries the
            // listener's choice back to the validator.
            params.Validity = CryptoMappings.validityFromCode(validity);
            params.Reason = CryptoMappings.normalizeFlags(reason);
            params.DoContinue = !abortRequested;
        }
    }

    // CertificateValidator.AfterCertificateValidation event handler
    @Override
    public final void tsbAfterCertificateValidationEventCallback(DestructibleObject sender,
                                                                 TElX509Certificate cert, TElX509Certificate caCert, TElAfterCertificateValidationEventParams params) {
        fireIntercept(0, "CertificateValidator.AfterCertificateValidation.Validator", validator);
        fireIntercept(0, "CertificateValidator.AfterCertificateValidation.Certificate", cert);
        fireIntercept(0, "CertificateValidator.AfterCertificateValidation.CACertificate", caCert);

        // Same round trip as in AfterCertificateProcessing. Here the issuer certificate is also
        // exposed through activeCaCert, and its display name is passed to the listener.
        if (listener != null) {
            abortRequested = !params.DoContinue;
            validity = CryptoMappings.validityToCode(params.Validity);
            reason = params.Reason;

            setCertificates(cert, caCert);
            listener.fireAfterCertificateValidation(
                    CryptoMappings.subjectDisplayName(cert),
                    CryptoMappings.subjectDisplayName(caCert),
                    validity, reason);

            params.Validity = CryptoMappings.validityFromCode(validity);
            params.Reason = CryptoMappings.normalizeFlags(reason);
            params.DoContinue = !abortRequested;
        }
    }

    // CertificateValidator.AfterOCSPResponseUse event handler
    @Override
    public final void tsbAfterOCSPResponseUseEventCallback(DestructibleObject sender, TElX509Certificate cert,
                                                           TElX509Certificate caCert, TElOCSPResponse ocspResponse) {
        // Only intercepts the validator, both certificates and the OCSP response; the listener is
        // not called for this event.
        fireIntercept(0, "CertificateValidator.AfterOCSPResponseUse.Validator", validator);
        fireIntercept(0, "CertificateValidator.AfterOCSPResponseUse.Certificate", cert);
        fireIntercept(0, "CertificateValidator.AfterOCSPResponseUse.CACertificate", caCert);
        fireIntercept(0, "CertificateValidator.AfterOCSPResponseUse.OCSPResponse", ocspResponse);
    }

    // CertificateValidator.BeforeCRLRetrieverUse event handler
    @Override
    public final TElCustomCRLRetriever tsbBeforeCRLRetrieverUseEventCallback(DestructibleObject sender,
                                                                             TElX509Certificate cert, TElX509Certificate caCert, TSBGeneralName generalName, String location,
                                                                             TElCustomCRLRetriever cRLRetriever) {
        // Configuring HTTP(s) proxy
        if (cRLRetriever instanceof TElHTTPCRLRetriever && ((TElHTTPCRLRetriever) cRLRetriever).getHTTPClient() != null) {
            // Proxy and TLS settings are applied before the intercept and listener calls, so the
            // retriever is configured even when no listener is attached. Each retriever is set up
            // only when its client object exists.
            HttpProxyConfigurer.configureProxy(((TElHTTPCRLRetriever) cRLRetriever).getHTTPClient(), proxyConfig, sessionState, ldapConfig);
        } else if (cRLRetriever instanceof TElLDAPCRLRetriever && ((TElLDAPCRLRetriever) cRLRetriever).getLDAPSClient() != null) {
            // LDAP retrievers get the same three settings objects, but through
            // SslConfigurator.applyClientSettings instead of the HTTP proxy setup.
            SslConfigurator.applyClientSettings(((TElLDAPCRLRetriever) cRLRetriever).getLDAPSClient(), proxyConfig, sessionState, ldapConfig);
        }

        fireIntercept(0, "CertificateValidator.BeforeCRLRetrieverUse.Validator", validator);
        fireIntercept(0, "CertificateValidator.BeforeCRLRetrieverUse.Certificate", cert);
        fireIntercept(0, "CertificateValidator.BeforeCRLRetrieverUse.CACertificate", caCert);
        fireIntercept(0, "CertificateValidator.BeforeCRLRetrieverUse.Retriever", cRLRetriever);

        if (listener != null) {
            // The two counts show whether the listener added CRLs to currentSlotThree during
            // fireBeforeCRLDownload; a null slot counts as zero.
            int oldCnt = 0;
            int newCnt = 0;

            setCertificates(cert, caCert);

            // Without a retriever the listener is not told of a download, though setCertificates
            // has still updated the active certificates.
            if (cRLRetriever != null) {
                if (validatorState.currentSlotThree != null) {
                    oldCnt = validatorState.currentSlotThree.items.size();
                }

                listener.fireBeforeCRLDownload(
                        CryptoMappings.subjectDisplayName(cert),
                        CryptoMappings.subjectDisplayName(caCert),
                        location);

                if (validatorState.currentSlotThree != null) {
                    newCnt = validatorState.currentSlotThree.items.size();
                }

                // Example: 2 CRLs before and 3 after copies all 3 into crlStorage. Equal counts,
                // or a slot emptied to 0, copy nothing. A listener that removes one entry and adds
                // another leaves the count equal, so the change is not picked up here.
                if (newCnt != oldCnt && newCnt != 0) {
                    StorageCopyUtils.copyCrls(validatorState.currentSlotThree, crlStorage, false);
                }
            }
        }

        // The same retriever object is returned, so the validator uses the one it offered, now
        // carrying the proxy settings.
        return cRLRetriever;
    }

    // CertificateValidator.BeforeCertificateProcessing event handler
    @Override
    public final void tsbBeforeCertificateProcessingEventCallback(DestructibleObject sender,
                                                                  TElX509Certificate cert, TSBCertificateValidity validity, int reason) {
        fireIntercept(0, "CertificateValidator.BeforeCertificateProcessing.Validator", validator);
        fireIntercept(0, "CertificateValidator.BeforeCertificateProcessing.Certificate", cert);

        // The validity and reason reach the listener by value only; unlike the After events,
        // nothing is written back.
        if (listener != null) {
            setCertificates(cert, null);
            listener.fireBeforeCertificateProcessing(CryptoMappings.subjectDisplayName(cert),
                    CryptoMappings.validityToCode(validity), reason);
        }
    }

    // CertificateValidator.BeforeCertificateRetrieverUse event handler
    @Override
    public final TElCustomCertificateRetriever tsbBeforeCertificateRetrieverUseEventCallback(
            DestructibleObject sender, TElX509Certificate cert, TSBGeneralName generalName,
            String location, TElCustomCertificateRetriever certificateRetriever) {
        // Configuring HTTP(s) proxy
        if (certificateRetriever instanceof TElHTTPCertificateRetriever && ((TElHTTPCertificateRetriever) certificateRetriever).getHTTPClient() != null) {
            // Same proxy setup as for CRL retrievers, matched here on the certificate retriever
            // types.
            HttpProxyConfigurer.configureProxy(((TElHTTPCertificateRetriever) certificateRetriever).getHTTPClient(), proxyConfig, sessionState, ldapConfig);
        }

        if (certificateRetriever instanceof TElLDAPCertificateRetriever && ((TElLDAPCertificateRetriever) certificateRetriever).getLDAPSClient() != null) {
            SslConfigurator.applyClientSettings(((TElLDAPCertificateRetriever) certificateRetriever).getLDAPSClient(), proxyConfig, sessionState, ldapConfig);
        }

        fireIntercept(0, "CertificateValidator.BeforeCertificateRetrieverUse.Validator", validator);
        fireIntercept(0, "CertificateValidator.BeforeCertificateRetrieverUse.Certificate", cert);
        fireIntercept(0, "CertificateValidator.BeforeCertificateRetrieverUse.Retriever", certificateRetriever);

        if (listener != null) {
            // Same before-and-after count check as the CRL handler, applied to currentSlotTwo; new
            // certificates go into knownStorage.
            int oldCnt = 0;
            int newCnt = 0;

            setCertificates(cert, null);

            if (certificateRetriever != null) {
                if (validatorState.currentSlotTwo != null) {
                    oldCnt = validatorState.currentSlotTwo.items.size();
                }

                listener.fireBeforeCACertificateDownload(
                        CryptoMappings.subjectDisplayName(cert),
                        location
                );

                if (validatorState.currentSlotTwo != null) {
                    newCnt = validatorState.currentSlotTwo.items.size();
                }

                if (newCnt != oldCnt && newCnt != 0) {
                    // The whole slot is copied, not only the new entries, with the same flags
                    // applySettings uses for known certificates.
                    StorageCopyUtils.copyCertificates(validatorState.currentSlotTwo, knownStorage, false, true, false);
                }
            }
        }

        return certificateRetriever;
    }

    // CertificateValidator.BeforeCertificateValidation event handler
    @Override
    public final void tsbBeforeCertificateValidationEventCallback(DestructibleObject sender,
                                                                  TElX509Certificate cert, TElX509Certificate caCert) {
        fireIntercept(0, "CertificateValidator.BeforeCertificateValidation.Validator", validator);
        fireIntercept(0, "CertificateValidator.BeforeCertificateValidation.Certificate", cert);
        fireIntercept(0, "CertificateValidator.BeforeCertificateValidation.CACertificate", caCert);

        if (listener != null) {
            setCertificates(cert, caCert);
            listener.fireBeforeCertificateValidation(
                    CryptoMappings.subjectDisplayName(cert),
                    CryptoMappings.subjectDisplayName(caCert));
        }
    }

    // CertificateValidator.BeforeOCSPClientUse event handler
    @Override
    public final TElOCSPClient tsbBeforeOCSPClientUseEventCallback(DestructibleObject sender,
                                                                   TElX509Certificate cert, TElX509Certificate caCert, String location,
                                                                   TElOCSPClient ocspClient) {
        // Configuring HTTP(s) proxy
        if (ocspClient instanceof TElHTTPOCSPClient && ((TElHTTPOCSPClient) ocspClient).getHTTPClient() != null) {
            // Only HTTP OCSP clients get proxy settings; OCSP has no LDAP branch.
            HttpProxyConfigurer.configureProxy(((TElHTTPOCSPClient) ocspClient).getHTTPClient(), proxyConfig, sessionState, ldapConfig);
        }

        fireIntercept(0, "CertificateValidator.BeforeOCSPClientUse.Validator", validator);
        fireIntercept(0, "CertificateValidator.BeforeOCSPClientUse.Certificate", cert);
        fireIntercept(0, "CertificateValidator.BeforeOCSPClientUse.CACertificate", caCert);
        fireIntercept(0, "CertificateValidator.BeforeOCSPClientUse.OCSPClient", ocspClient);

        if (listener != null) {
            int oldCnt = 0;
            int newCnt = 0;

            setCertificates(cert, caCert);

            if (ocspClient != null) {
                if (validatorState.currentSlotFour != null) {
                    oldCnt = validatorState.currentSlotFour.items.size();
                }

                listener.fireBeforeOCSPDownload(
                        CryptoMappings.subjectDisplayName(cert),
                        CryptoMappings.subjectDisplayName(caCert),
                        location
                );

                if (validatorState.currentSlotFour != null) {
                    newCnt = validatorState.currentSlotFour.items.size();
                }

                // When the count of currentSlotFour changed and is non-zero, every response in the
                // slot goes straight to the validator. That includes ones applySettings already
                // added, since OCSP responses have no staging storage.
                if (newCnt != oldCnt && newCnt != 0) {
                    for (int i = 0; i < validatorState.currentSlotFour.items.size(); ++i) {
                        validator.addKnownOCSPResponses(validatorState.currentSlotFour.getItem(i).response);
                    }
                }
            }
        }

        return ocspClient;
    }

    // CertificateValidator.CACertificateFound event handler
    @Override
    public final void tsbcaCertificateFoundEventCallback(DestructibleObject sender, TElX509Certificate cert,
                                                         TElX509Certificate caCert, boolean isTrusted, TSBBoolean result) {
        fireIntercept(0, "CertificateValidator.CACertificateFound.Validator", validator);
        fireIntercept(0, "CertificateValidator.CACertificateFound.Certificate", cert);
        fireIntercept(0, "CertificateValidator.CACertificateFound.CACertificate", caCert);

        // Every found CA certificate is accepted; isTrusted is not examined and the listener is
        // not consulted.
        result.value = true;
    }

    // CertificateValidator.CACertificateNeeded event handler
    @Override
    public final TElX509Certificate tsbcaCertificateNeededEventCallback(DestructibleObject sender,
                                                                        TElX509Certificate cert) {
        // Stays null unless the listener has placed a matching issuer in currentSlotTwo; in that
        // case the validator receives a clone of it.
        TElX509Certificate caCert = null;

        fireIntercept(0, "CertificateValidator.CACertificateNeeded.Validator", validator);
        fireIntercept(0, "CertificateValidator.CACertificateNeeded.Certificate", cert);

        if (listener != null) {
            setCertificates(cert, null);
            listener.fireCACertificateNeeded(CryptoMappings.subjectDisplayName(cert));

            // The slot is searched after the listener returns, so a certificate added in
            // fireCACertificateNeeded is found in this same call. The first entry that
            // SBCustomCertStorage.isIssuerCertificate accepts as an issuer of cert wins.
            if (validatorState.currentSlotTwo != null) {
                for (int i = 0; i < validatorState.currentSlotTwo.items.size(); ++i) {
                    if (SBCustomCertStorage.isIssuerCertificate(cert,
                            validatorState.currentSlotTwo.getItem(i).certificate, true)) {
                        // clone fills the shared emptyCertificate rather than handing out the
                        // slot's own object, so every hit returns the same reference.
                        validatorState.currentSlotTwo.getItem(i).certificate.clone(emptyCertificate, false);
                        caCert = emptyCertificate;
                        break;
                    }
                }
            }
        }

        return caCert;
    }

    // CertificateValidator.CACertificateRetrieved event handler
    @Override
    public final void tsbcaCertificateRetrievedEventCallback(DestructibleObject sender,
                                                             TElX509Certificate cert, TSBGeneralName generalName, String location, TElX509Certificate caCert) {
        fireIntercept(0, "CertificateValidator.CACertificateRetrieved.Validator", validator);
        fireIntercept(0, "CertificateValidator.CACertificateRetrieved.Certificate", cert);
        fireIntercept(0, "CertificateValidator.CACertificateRetrieved.CACertificate", caCert);

        if (listener != null) {
            // The listener gets the subject of cert, not of caCert, together with the location the
            // issuer was fetched from.
            setCertificates(cert, caCert);
            listener.fireCACertificateDownloaded(CryptoMappings.subjectDisplayName(cert), location);
        }
    }

    // CertificateValidator.CRLError event handler
    @Override
    public final void tsbCertificateValidatorCRLErrorEventCallback(DestructibleObject sender,
                                                                   TElX509Certificate cert, String location, TElCustomCRLRetriever cRLRetriever, int error) {
        fireIntercept(0, "CertificateValidator.CRLError.Validator", validator);
        fireIntercept(0, "CertificateValidator.CRLError.Certificate", cert);
        fireIntercept(0, "CertificateValidator.CRLError.Retriever", cRLRetriever);

        if (listener != null) {
            setCertificates(cert, null);
            // Example: error 17 with a null location gives the message "CRL error 17 (location:
            // )". The code passed to fireError is the same for every CRL error.
            String code = SBStrUtils.intToStr(error);
            listener.fireError(28311556, "CRL error " + (code != null ? code : "")
                    + " (location: " + (location != null ? location : "") + ")");
        }
    }

    // CertificateValidator.CRLNeeded event handler
    @Override
    public final TElCustomCRLStorage tsbcrlNeededEventCallback(DestructibleObject sender,
                                                               TElX509Certificate cert, TElX509Certificate caCert, TElCustomCRLStorage crlStorage) {
        fireIntercept(0, "CertificateValidator.CRLNeeded.Validator", validator);
        fireIntercept(0, "CertificateValidator.CRLNeeded.Certificate", cert);
        fireIntercept(0, "CertificateValidator.CRLNeeded.CACertificate", caCert);

        // When the validator passes no storage, a new memory storage is created. The parameter
        // shadows the crlStorage field, so the handler's own staging storage is not used here.
        TElCustomCRLStorage result = crlStorage != null ? crlStorage : new TElMemoryCRLStorage();
        if (listener != null) {
            setCertificates(cert, caCert);
            listener.fireCRLNeeded(CryptoMappings.subjectDisplayName(cert),
                    CryptoMappings.subjectDisplayName(caCert));
            // CRLs the listener has placed in currentSlotThree, in this call or earlier, are
            // copied into the storage that is returned.
            if (validatorState.currentSlotThree != null && validatorState.currentSlotThree.items.size() > 0) {
                StorageCopyUtils.copyCrls(validatorState.currentSlotThree, result, false);
            }
        }

        return result;
    }

    // CertificateValidator.CRLRetrieved event handler
    @Override
    public final void tsbcrlRetrievedEventCallback(DestructibleObject sender, TElX509Certificate cert,
                                                   TElX509Certificate caCert, TSBGeneralName generalName, String location, TElAbstractCRL crl) {
        fireIntercept(0, "CertificateValidator.CRLRetrieved.Validator", validator);
        fireIntercept(0, "CertificateValidator.CRLRetrieved.Certificate", cert);
        fireIntercept(0, "CertificateValidator.CRLRetrieved.CACertificate", caCert);
        fireIntercept(0, "CertificateValidator.CRLRetrieved.CRL", crl);

        if (listener != null) {
            setCertificates(cert, caCert);
            listener.fireCRLDownloaded(CryptoMappings.subjectDisplayName(cert),
                    CryptoMappings.subjectDisplayName(caCert),
                    location);
        }
    }

    // CertificateValidate event handler; keeps the result of the client's own certificate validation
    @Override
    public final void tsbCertificateValidateEventCallback(DestructibleObject sender,
                                                          TElX509Certificate cert, TElX509CertificateValidateResult result) {
    }

    // CertificateValidator.OCSPError event handler
    @Override
    public final void tsbCertificateValidatorOCSPErrorEventCallback(DestructibleObject sender,
                                                                    TElX509Certificate cert, String location, TElOCSPClient ocspClient, int error) {
        fireIntercept(0, "CertificateValidator.OCSPError.Validator", validator);
        fireIntercept(0, "CertificateValidator.OCSPError.Certificate", cert);
        fireIntercept(0, "CertificateValidator.OCSPError.OCSPClient", ocspClient);

        if (listener != null) {
            setCertificates(cert, null);
            // Same message shape as the CRL error, for example "OCSP error 17 (location: L)", with
            // its own fixed code.
            String code = SBStrUtils.intToStr(error);
            listener.fireError(28311557, "OCSP error " + (code != null ? code : "")
                    + " (location: " + (location != null ? location : "") + ")");
        }
    }

    // CertificateValidator.OCSPResponseSignerValid event handler
    @Override
    public final void tsbocspResponseSignerValidEventCallback(
            DestructibleObject sender, TElX509Certificate caCert, TElX509Certificate issuerCert,
            TElOCSPResponse ocspResponse, TElX509Certificate signerCert, TSBBoolean result) {
        fireIntercept(0, "CertificateValidator.OCSPResponseSignerValid.Validator", validator);
        // The parameter named caCert is reported under the Certificate name, and issuerCert under
        // CACertificate.
        fireIntercept(0, "CertificateValidator.OCSPResponseSignerValid.Certificate", caCert);
        fireIntercept(0, "CertificateValidator.OCSPResponseSignerValid.CACertificate", issuerCert);
        fireIntercept(0, "CertificateValidator.OCSPResponseSignerValid.SignerCertificate", signerCert);
        fireIntercept(0, "CertificateValidator.OCSPResponseSignerValid.OCSPResponse", ocspResponse);

        // The answer follows the IgnoreBadOCSPChains setting. With it on, every signer is reported
        // valid; with it off, none is.
        result.value = validator.getIgnoreBadOCSPChains();
    }

    // TElTSLManager.DownloadTSL event handler
    @Override
    public final void tsbtslManagerDownloadTSLEventCallback(DestructibleObject sender,
                                                            String uri, TElStream dataStream) {
        if (listener != null) {
            // The stream is published only for the length of the notification. The finally clears
            // it even if the listener throws, so the TSLContent properties stop reaching it once
            // the callback ends.
            tslStream = dataStream;
            try {
                listener.fireNotification("DownloadTSL", uri);
            } finally {
                tslStream = null;
            }
        }
    }

    // TElTSLManager.StoreTSL event handler
    @Override
    public final void tsbtslManagerStoreTSLEventCallback(DestructibleObject sender,
                                                         String uri, TElStream dataStream) {
        if (listener != null) {
            // Same window as for DownloadTSL; during StoreTSL the listener can read the list
            // through TSLContent or TSLContentHex.
            tslStream = dataStream;
            try {
                listener.fireNotification("StoreTSL", uri);
            } finally {
                tslStream = null;
            }
        }
    }

    /**
     * Creates a fresh validator with its event handlers and resets all
     * collected state to the defaults.
     */
    public final void initialize() {
        // Each call creates a new validator, so every setting that setConfig applied to the
        // previous one is dropped. The event objects are registered before any state is reset.
        validator = new TElX509CertificateValidator();
        validator.setOnCRLNeeded(new TSBCRLNeededEvent(this));
        validator.setOnCRLRetrieved(new TSBCRLRetrievedEvent(this));
        validator.setOnBeforeCRLRetrieverUse(new TSBBeforeCRLRetrieverUseEvent(this));
        validator.setOnBeforeCertificateRetrieverUse(new TSBBeforeCertificateRetrieverUseEvent(this));
        validator.setOnCACertificateRetrieved(new TSBCACertificateRetrievedEvent(this));
        validator.setOnBeforeOCSPClientUse(new TSBBeforeOCSPClientUseEvent(this));
        validator.setOnBeforeCertificateProcessing(new TSBBeforeCertificateProcessingEvent(this));
        validator.setOnAfterCertificateProcessing(new TSBAfterCertificateProcessingEvent(this));
        validator.setOnBeforeCertificateValidation(new TSBBeforeCertificateValidationEvent(this));
        validator.setOnAfterCertificateValidation(new TSBAfterCertificateValidationEvent(this));

        validator.setOnCACertificateNeeded(new TSBCACertificateNeededEvent(this));
        validator.setOnCACertificateFound(new TSBCACertificateFoundEvent(this));
        validator.setOnAfterCRLUse(new TSBAfterCRLUseEvent(this));
        validator.setOnAfterOCSPResponseUse(new TSBAfterOCSPResponseUseEvent(this));
        validator.setOnOCSPResponseSignerValid(new TSBOCSPResponseSignerValidEvent(this));
        validator.setOnCRLError(new TSBCertificateValidatorCRLErrorEvent(this));
        validator.setOnOCSPError(new TSBCertificateValidatorOCSPErrorEvent(this));

        emptyCertificate = new TElX509Certificate(null);

        // The proxy, network and TLS settings passed to every HTTP and LDAP client go back to
        // their defaults here.
        sessionState.reset();
        proxyConfig.resetDefaults();
        ldapConfig.resetDefaults();

        validatorState.resetAll();

        // With targetCert cleared, a validate call made right after initialize fails until a
        // certificate is set again.
        targetCert = null;

        // Passing two nulls creates fresh certHolder and caCertHolder objects, which later
        // non-null setCertificates calls need.
        setCertificates(null, null);

        tslStream = null;
        trustedStorage.clear();
        blockedStorage.clear();
        knownStorage.clear();
        crlStorage.clear();
        tslState.reset();

        // validationTime is fixed to the moment of initialization. The validate methods replace it
        // only when it is a zero date, so later runs keep this instant unless it is changed.
        // Example: initialize at 10:00 and validate at 11:00, and the chain is checked as of
        // 10:00.
        validationTime = SBDateUtils.dateTimeUtcNow();
    }

    /**
     * Resets all properties to their default values.
     */
    @Override
    public final void resetInstance() throws ClassNotFoundException {
        // The base-class state is reset first. initialize then rebuilds the validator and clears
        // every storage and slot-derived value held here.
        super.resetInstance();
        initialize();
    }

    // Applies all currently specified settings to a
    // TElX509CertificateValidator component that is about to
    // perform validation.
    public final void applySettings() {
        // Everything from the previous run is removed from the validator, including its internal
        // log, before the inputs are added again. Repeated validations therefore do not pile up
        // certificates, CRLs or responses.
        validator.clearTrustedCertificates();
        validator.clearBlockedCertificates();
        validator.clearKnownCertificates();
        validator.clearKnownCRLs();
        validator.clearKnownOCSPResponses();
        validator.getInternalLogger().getLog().clear();
        // The output slots are emptied here, so that completeValidation fills them only with what
        // the coming run uses.
        validatorState.slotSix.clear();
        validatorState.slotSix.reset();
        validatorState.slotSeven.clear();
        validatorState.slotSeven.reset();
        validatorState.slotEight.clear();
        validatorState.slotEight.reset();

        // The slots are copied into the staging storages first, and the storages are then added to
        // the validator as whole collections.
        StorageCopyUtils.copyCertificates(validatorState.currentSlotFive, trustedStorage, false, true, false);
        StorageCopyUtils.copyCertificates(validatorState.currentSlotOne, blockedStorage, false, true, false);
        StorageCopyUtils.copyCertificates(validatorState.currentSlotTwo, knownStorage, false, true, false);
        StorageCopyUtils.copyCrls(validatorState.currentSlotThree, crlStorage, false);

        validator.addTrustedCertificates(trustedStorage);
        validator.addBlockedCertificates(blockedStorage);
        validator.addKnownCertificates(knownStorage);
        validator.addKnownCRLs(crlStorage);
        // OCSP responses go from currentSlotFour directly into the validator; a null slot adds
        // none.
        if (validatorState.currentSlotFour != null) {
            for (int i = 0; i < validatorState.currentSlotFour.items.size(); ++i) {
                validator.addKnownOCSPResponses(validatorState.currentSlotFour.getItem(i).response);
            }
        }
        // Phase 0 turns revocation checking off. Phases 2, 3 and 4 make CRL, OCSP or both
        // mandatory on their own.
        switch (validatorState.phase) {
            case 0:
                validator.setCheckCRL(false);
                validator.setCheckOCSP(false);
                validator.setMandatoryCRLCheck(false);
                validator.setMandatoryOCSPCheck(false);
                validator.setMandatoryRevocationCheck(false);
                break;
            case 2:
                validator.setCheckCRL(true);
                validator.setCheckOCSP(false);
                validator.setMandatoryCRLCheck(true);
                validator.setMandatoryOCSPCheck(false);
                validator.setMandatoryRevocationCheck(true);
                validator.setRevocationCheckPreference(TSBX509RevocationCheckPreference.rcpPreferCRL);
                break;
            case 3:
                validator.setCheckCRL(false);
                validator.setCheckOCSP(true);
                validator.setMandatoryCRLCheck(false);
                validator.setMandatoryOCSPCheck(true);
                validator.setMandatoryRevocationCheck(true);
                validator.setRevocationCheckPreference(TSBX509RevocationCheckPreference.rcpPreferOCSP);
                break;
            case 4:
                validator.setCheckCRL(true);
                validator.setCheckOCSP(true);
                validator.setMandatoryCRLCheck(true);
                validator.setMandatoryOCSPCheck(true);
                validator.setMandatoryRevocationCheck(true);
                validator.setRevocationCheckPreference(TSBX509RevocationCheckPreference.rcpCheckBoth);
                break;
            // Phases 5 and 6 enable only CRL or only OCSP. Each requires a revocation check
            // overall without making that one source mandatory.
            case 5:
                validator.setCheckCRL(true);
                validator.setCheckOCSP(false);
                validator.setMandatoryCRLCheck(false);
                validator.setMandatoryOCSPCheck(false);
                validator.setMandatoryRevocationCheck(true);
                validator.setRevocationCheckPreference(TSBX509RevocationCheckPreference.rcpPreferCRL);
                break;
            case 6:
                validator.setCheckCRL(false);
                validator.setCheckOCSP(true);
                validator.setMandatoryCRLCheck(false);
                validator.setMandatoryOCSPCheck(false);
                validator.setMandatoryRevocationCheck(true);
                validator.setRevocationCheckPreference(TSBX509RevocationCheckPreference.rcpPreferOCSP);
                break;
            case 7:
                validator.setCheckCRL(true);
                validator.setCheckOCSP(true);
                validator.setMandatoryCRLCheck(false);
                validator.setMandatoryOCSPCheck(false);
                validator.setMandatoryRevocationCheck(true);
                validator.setRevocationCheckPreference(TSBX509RevocationCheckPreference.rcpPreferCRL);
                break;
            // Any other phase, including 1 as written by setRevocationCheck, enables both sources,
            // prefers OCSP and requires some revocation check.
            default:
                validator.setCheckCRL(true);
                validator.setCheckOCSP(true);
                validator.setMandatoryCRLCheck(false);
                validator.setMandatoryOCSPCheck(false);
                validator.setMandatoryRevocationCheck(true);
                validator.setRevocationCheckPreference(TSBX509RevocationCheckPreference.rcpPreferOCSP);
                break;
        }

        // Default trusted lists follow tslState.enabled; the custom lists are handed over as the
        // text joined from the CustomTSLs property.
        validator.setUseDefaultTrustedLists(tslState.enabled);
        validator.getCustomTrustedLists().setText(TslUtils.joinList(tslState.stringList));

        // The result fields start each run with the same values completeValidation leaves behind,
        // so nothing from the prior run shows through them during callbacks.
        activeCert = null;
        activeCaCert = null;
        validity = 3;
        reason = 0;
        validatorState.position = 3;
        validatorState.sequence = 0;
        abortRequested = false;
    }

    /**
     * Validates targetCert as a server certificate for serverName and address. Returns the result
     * code that is also stored in validatorState.position.
     */
    public final int validateForSSL(String serverName, String address) {
        TSBCertificateValidity vr = TSBCertificateValidity.cvStorageError;
        int reason = 0;
        // Checked before tslState.reset and applySettings, so a missing certificate leaves the
        // previous run's outputs as they were.
        if (targetCert == null) {
            ValueUtils.throwHexError(0x100002, "No certificate provided");
        }

        // Clears the results of any earlier trusted-list query so they do not mix with this run.
        tslState.reset();
        applySettings();
        int result;
        try {
            TElX509CertificateValidateResult tvres = new TElX509CertificateValidateResult();
            try {
                fireIntercept(0, "CertificateValidator.BeforeValidate.Validator", validator);
                // Only an unset time is replaced; a time kept from initialize or set explicitly is
                // used as it is.
                if (ValueUtils.isZeroDate(validationTime)) {
                    validationTime = SBDateUtils.dateTimeUtcNow();
                }
                validator.validateForSSL(targetCert.certificate, serverName, address, TSBHostRole.hrServer, null, true, validationTime, tvres);
                fireIntercept(0, "CertificateValidator.AfterValidate.Validator", validator);
            } finally {
                // Read in finally, so that even if the validator throws, the validity and reason
                // that tvres holds at that moment are recorded.
                vr = tvres.Validity;
                reason = tvres.Reason;
            }
        } finally {
            // The outer finally makes completeValidation run whether or not validation threw, so
            // used items and position are always recorded; an exception still propagates
            // afterwards.
            result = completeValidation(vr, reason);
        }

        return result;
    }

    public final void setMaxValidationTime(int errorCode) {
        validator.setMaxValidationTime(0);
    }

    public final void setOfflineMode(boolean value) {
        validator.setOfflineMode(false);
    }

    public final void setRevocationMomentGracePeriod(int period) {
        validator.setRevocationMomentGracePeriod(0);
    }

    public final void setCacheValidationResults(boolean value2) {
        validator.setCacheValidationResults(false);
    }

    /**
     * General validation of targetCert, with no host or e-mail binding. Returns the same code as
     * the other variants.
     */
    public final int validate() {
        TSBCertificateValidity vr = TSBCertificateValidity.cvStorageError;
        int reason = 0;
        if (targetCert == null) {
            ValueUtils.throwHexError(0x100002, "No certificate provided");
        }

        tslState.reset();
        applySettings();
        int result;
        try {
            TElX509CertificateValidateResult tvres = new TElX509CertificateValidateResult();
            try {
                fireIntercept(0, "CertificateValidator.BeforeValidate.Validator", validator);
                if (ValueUtils.isZeroDate(validationTime)) {
                    validationTime = SBDateUtils.dateTimeUtcNow();
                }
                validator.validate(targetCert.certificate, null, true, validationTime, tvres);
                fireIntercept(0, "CertificateValidator.AfterValidate.Validator", validator);
            } finally {
                vr = tvres.Validity;
                reason = tvres.Reason;
            }
        } finally {
            result = completeValidation(vr, reason);
        }

        // Only this variant queries the trusted-list status, and only once the result is final;
        // the query does not change the returned code.
        if (validator.getCheckTrustedLists()) {
            queryTrustedListStatus(targetCert.certificate);
        }

        return result;
    }

    /**
     * Validates targetCert for use with the given e-mail address, following the same sequence as
     * validateForSSL.
     */
    public final int validateForSMIME(String email) {
        TSBCertificateValidity vr = TSBCertificateValidity.cvStorageError;
        int reason = 0;
        if (targetCert == null) {
            ValueUtils.throwHexError(0x100002, "No certificate provided");
        }

        tslState.reset();
        applySettings();
        int result;
        try {
            TElX509CertificateValidateResult tvres = new TElX509CertificateValidateResult();
            try {
                fireIntercept(0, "CertificateValidator.BeforeValidate.Validator", validator);
                if (ValueUtils.isZeroDate(validationTime)) {
                    validationTime = SBDateUtils.dateTimeUtcNow();
                }
                validator.validateForSMIME(targetCert.certificate, email, null, true, validationTime, tvres);
                fireIntercept(0, "CertificateValidator.AfterValidate.Validator", validator);
            } finally {
                vr = tvres.Validity;
                reason = tvres.Reason;
            }
        } finally {
            result = completeValidation(vr, reason);
        }

        return result;
    }

    public final void setValidationTime(String certList) {
        validationTime = ValueUtils.parseDateTime("");
    }

    /**
     * Looks up a trusted-list field by a case-insensitive name in certList1 and an index in
     * certList2. Names that end in id.resolve are resolved through an IndexedPath carrying the
     * index, with this handler as resolver. All other names map to a TSL-prefixed key read with
     * getConfig, which hands TSL-prefixed keys to tslState.getProperty.
     */
    public final String getTrustedListProperty(String certList1, String certList2) {
        IndexedPath id = new IndexedPath();
        String key = null;
        id.index = certList2;
        id.resolver = this;

        // Example: "schemename" matches SchemeName and resolves TSLSchemeName with the index.
        // "NextUpdate" maps to TSLNextUpdate and goes through getConfig without the index.
        if (ValueUtils.equalsIgnoreCaseNullable(certList1, "VersionIdentifier"))
            key = "TSLVersionIdentifier";
        else if (ValueUtils.equalsIgnoreCaseNullable(certList1, "SequenceNumber"))
            key = "TSLSequenceNumber";
        else if (ValueUtils.equalsIgnoreCaseNullable(certList1, "Type"))
            key = "TSLType";
        else if (ValueUtils.equalsIgnoreCaseNullable(certList1, "SchemeName"))
            return id.resolve("TSLSchemeName");
        else if (ValueUtils.equalsIgnoreCaseNullable(certList1, "SchemeOperatorName"))
            return id.resolve("TSLSchemeOperatorName");
        else if (ValueUtils.equalsIgnoreCaseNullable(certList1, "SchemeOperatorAddress"))
            key = "TSLSchemeOperatorAddress";
        else if (ValueUtils.equalsIgnoreCaseNullable(certList1, "SchemeInformationURI"))
            return id.resolve("TSLSchemeInformationURI");
        else if (ValueUtils.equalsIgnoreCaseNullable(certList1, "StatusDeterminationApproach"))
            key = "TSLStatusDeterminationApproach";
        else if (ValueUtils.equalsIgnoreCaseNullable(certList1, "SchemeTypeCommunityRules"))
            return id.resolve("TSLSchemeTypeCommunityRules");
        else if (ValueUtils.equalsIgnoreCaseNullable(certList1, "SchemeTerritory"))
            key = "TSLSchemeTerritory";
        else if (ValueUtils.equalsIgnoreCaseNullable(certList1, "Policies"))
            return id.resolve("TSLPolicies");
        else if (ValueUtils.equalsIgnoreCaseNullable(certList1, "LegalNotices"))
            return id.resolve("TSLLegalNotices");
        else if (ValueUtils.equalsIgnoreCaseNullable(certList1, "HistoricalInformationPeriod"))
            key = "TSLHistoricalInformationPeriod";
        else if (ValueUtils.equalsIgnoreCaseNullable(certList1, "ListIssueDateTime"))
            key = "TSLListIssueDateTime";
        else if (ValueUtils.equalsIgnoreCaseNullable(certList1, "NextUpdate"))
            key = "TSLNextUpdate";
        else if (ValueUtils.equalsIgnoreCaseNullable(certList1, "DistributionPoints"))
            key = "TSLDistributionPoints";
        else if (ValueUtils.equalsIgnoreCaseNullable(certList1, "SchemeExtensions"))
            key = "TSLSchemeExtensions";
        else if (ValueUtils.equalsIgnoreCaseNullable(certList1, "TSPXML"))
            key = "TSLTSPXML";
        else if (ValueUtils.equalsIgnoreCaseNullable(certList1, "TSPName"))
            return id.resolve("TSLTSPName");
        else if (ValueUtils.equalsIgnoreCaseNullable(certList1, "TSPTradeName"))
            return id.resolve("TSLTSPTradeName");
        else if (ValueUtils.equalsIgnoreCaseNullable(certList1, "TSPInformationURI"))
            return id.resolve("TSLTSPInformationURI");
        else if (ValueUtils.equalsIgnoreCaseNullable(certList1, "TSPAddress"))
            key = "TSLTSPAddress";
        else if (ValueUtils.equalsIgnoreCaseNullable(certList1, "TSPInformationExtensions"))
            key = "TSLTSPInformationExtensions";
        else if (ValueUtils.equalsIgnoreCaseNullable(certList1, "TSPServiceXML"))
            key = "TSLTSPServiceXML";
        else if (ValueUtils.equalsIgnoreCaseNullable(certList1, "TSPServiceTypeIdentifier"))
            key = "TSLTSPServiceTypeIdentifier";
        else if (ValueUtils.equalsIgnoreCaseNullable(certList1, "TSPServiceName"))
            return id.resolve("TSLTSPServiceName");
        else if (ValueUtils.equalsIgnoreCaseNullable(certList1, "TSPServiceStatus"))
            key = "TSLTSPServiceStatus";
        else if (ValueUtils.equalsIgnoreCaseNullable(certList1, "TSPServiceStatusStartingTime"))
            key = "TSLTSPServiceStatusStartingTime";
        else if (ValueUtils.equalsIgnoreCaseNullable(certList1, "TSPSchemeServiceDefinitionURI"))
            return id.resolve("TSLTSPSchemeServiceDefinitionURI");
        else if (ValueUtils.equalsIgnoreCaseNullable(certList1, "TSPServiceDefinitionURI"))
            return id.resolve("TSLTSPServiceDefinitionURI");
        else if (ValueUtils.equalsIgnoreCaseNullable(certList1, "TSPServiceSupplyPoints"))
            key = "TSLTSPServiceSupplyPoints";
        else if (ValueUtils.equalsIgnoreCaseNullable(certList1, "TSPServiceInformationExtensions"))
            key = "TSLTSPServiceInformationExtensions";
        else if (ValueUtils.equalsIgnoreCaseNullable(certList1, "TSPServiceQualifiers"))
            key = "TSLTSPServiceQualifiers";
        else if (ValueUtils.equalsIgnoreCaseNullable(certList1, "TSPAdditionalServiceInformation"))
            key = "TSLTSPAdditionalServiceInformation";
        else if (ValueUtils.equalsIgnoreCaseNullable(certList1, "TSPHistoryInstance"))
            key = "TSLTSPHistoryInstance";
        else if (ValueUtils.equalsIgnoreCaseNullable(certList1, "TSPHistoryInstanceXML"))
            key = "TSLTSPHistoryInstanceXML";
        else if (ValueUtils.equalsIgnoreCaseNullable(certList1, "TSPHistoryInstanceServiceTypeIdentifier"))
            key = "TSLTSPHistoryInstanceServiceTypeIdentifier";
        else if (ValueUtils.equalsIgnoreCaseNullable(certList1, "TSPHistoryInstanceServiceName"))
            return id.resolve("TSLTSPHistoryInstanceServiceName");
        else if (ValueUtils.equalsIgnoreCaseNullable(certList1, "TSPHistoryInstanceServiceStatus"))
            key = "TSLTSPHistoryInstanceServiceStatus";
        else if (ValueUtils.equalsIgnoreCaseNullable(certList1, "TSPHistoryInstanceServiceStatusStartingTime"))
            key = "TSLTSPHistoryInstanceServiceStatusStartingTime";
        else if (ValueUtils.equalsIgnoreCaseNullable(certList1, "TSPHistoryInstanceServiceInformationExtensions"))
            key = "TSLTSPHistoryInstanceServiceInformationExtensions";
        else if (ValueUtils.equalsIgnoreCaseNullable(certList1, "TSPHistoryInstanceQualifiers"))
            key = "TSLTSPHistoryInstanceQualifiers";
        else if (ValueUtils.equalsIgnoreCaseNullable(certList1, "TSPHistoryInstanceAdditionalServiceInformation"))
            key = "TSLTSPHistoryInstanceAdditionalServiceInformation";
        // An unknown name leaves key null and returns the empty string, without consulting
        // getConfig.
        if (key != null) {
            return getConfig(key);
        }

        return "";
    }

    public final void setCheckTrustedLists(boolean value2) {
        validator.setCheckTrustedLists(false);
    }

    @Override
    public final String doAction(String s, NameValuePairList attributes) {
        // Only this action name has an effect. It clears the shared trusted-list manager, and the
        // method returns null for every action.
        if (ValueUtils.equalsIgnoreCaseNullable(s, "ResetTrustedListCache")) {
            SBTrustedList.tslManager().clear();
        }
        return null;
    }

    public final void setRevocationCheck(int errorCode) {
        validatorState.phase = 1;
    }

    /**
     * Property names are matched case-insensitively, and unknown names go to the base class.
     * Boolean values are parsed with TypeConverter.parseBoolean and passed straight to the
     * validator.
     */
    @Override
    public final void setConfig(String id, String value) {
        if (ValueUtils.equalsIgnoreCaseNullable(id, "IgnoreSystemTrust")) {
            // Rejected outright, while getConfig still reports it as False.
            throw new ComponentException(0, "Property missing on current platform");
        } else if (ValueUtils.equalsIgnoreCaseNullable(id, "CheckStrongAlgorithmForTrusted")) {
            validator.setCheckStrongAlgorithmForTrusted(TypeConverter.parseBoolean(value));
        } else if (ValueUtils.equalsIgnoreCaseNullable(id, "CheckValidityPeriodForTrusted")) {
            validator.setCheckValidityPeriodForTrusted(TypeConverter.parseBoolean(value));
        } else if (ValueUtils.equalsIgnoreCaseNullable(id, "IgnoreCAKeyUsage")) {
            validator.setIgnoreCAKeyUsage(TypeConverter.parseBoolean(value));
        } else if (ValueUtils.equalsIgnoreCaseNullable(id, "IgnoreRevocationKeyUsage")) {
            validator.setIgnoreRevocationKeyUsage(TypeConverter.parseBoolean(value));
        } else if (ValueUtils.equalsIgnoreCaseNullable(id, "IgnoreSSLKeyUsage")) {
            validator.setIgnoreSSLKeyUsage(TypeConverter.parseBoolean(value));
        } else if (ValueUtils.equalsIgnoreCaseNullable(id, "IgnoreBadOCSPChains")) {
            validator.setIgnoreBadOCSPChains(TypeConverter.parseBoolean(value));
        } else if (ValueUtils.equalsIgnoreCaseNullable(id, "IgnoreCRLIssuerKeyID")) {
            validator.setIgnoreCRLIssuerKeyID(TypeConverter.parseBoolean(value));
        } else if (ValueUtils.equalsIgnoreCaseNullable(id, "IgnoreCABasicConstraints")) {
            validator.setIgnoreCABasicConstraints(TypeConverter.parseBoolean(value));
        } else if (ValueUtils.equalsIgnoreCaseNullable(id, "IgnoreCANameConstraints")) {
            validator.setIgnoreCANameConstraints(TypeConverter.parseBoolean(value));
        } else if (ValueUtils.equalsIgnoreCaseNullable(id, "ValidateInvalidCertificates")) {
            validator.setValidateInvalidCertificates(TypeConverter.parseBoolean(value));
        } else if (ValueUtils.equalsIgnoreCaseNullable(id, "ForceCompleteChainValidationForTrusted")) {
            validator.setForceCompleteChainValidationForTrusted(TypeConverter.parseBoolean(value));
        } else if (ValueUtils.equalsIgnoreCaseNullable(id, "ForceRevocationCheckForRoot")) {
            validator.setForceRevocationCheckForRoot(TypeConverter.parseBoolean(value));
        } else if (ValueUtils.equalsIgnoreCaseNullable(id, "RevocationMomentGracePeriod")) {
            // Integer properties are parsed as long and narrowed to int, so values beyond the int
            // range keep only their low 32 bits; 4294967297 becomes 1. A parse failure becomes a
            // format error, and throw null only ends the branch so that parsed is definitely
            // assigned.
            long parsed;
            try {
                parsed = ValueUtils.parseLongObjectWrapped(value);
            } catch (Throwable e) {
                ValueUtils.throwFormatError("Invalid Int32 value (%s)", new Object[]{value});
                throw null;
            }
            validator.setRevocationMomentGracePeriod((int) parsed);
        } else if (ValueUtils.equalsIgnoreCaseNullable(id, "ImplicitlyTrustSelfSignedCertificates")) {
            validator.setImplicitlyTrustSelfSignedCertificates(TypeConverter.parseBoolean(value));
        } else if (ValueUtils.equalsIgnoreCaseNullable(id, "LookupCRLByNameIfDPNotPresent")) {
            validator.setLookupCRLByNameIfDPNotPresent(TypeConverter.parseBoolean(value));
        } else if (ValueUtils.equalsIgnoreCaseNullable(id, "SkipSubjectNameIfAltNameExists")) {
            validator.setSkipSubjectNameIfAltNameExists(TypeConverter.parseBoolean(value));
        } else if (ValueUtils.equalsIgnoreCaseNullable(id, "WeakAlgorithmHandlingMode")) {
            long parsed;
            try {
                parsed = ValueUtils.parseLongObjectWrapped(value);
            } catch (Throwable e) {
                ValueUtils.throwFormatError("Invalid Int32 value (%s)", new Object[]{value});
                throw null;
            }
            // Example: 1 gives warnings and 2 errors. 0, 3 or any other number ignores weak
            // algorithms, which getConfig then reads back as 0.
            switch ((int) parsed) {
                case 1:
                    validator.setWeakAlgorithmHandlingMode(TSBWeakAlgorithmHandlingMode.wahWarning);
                    break;
                case 2:
                    validator.setWeakAlgorithmHandlingMode(TSBWeakAlgorithmHandlingMode.wahError);
                    break;
                default:
                    validator.setWeakAlgorithmHandlingMode(TSBWeakAlgorithmHandlingMode.wahIgnore);
                    break;
            }
        } else if (ValueUtils.equalsIgnoreCaseNullable(id, "CrossCertificationValidationStrategy")) {
            long parsed;
            try {
                parsed = ValueUtils.parseLongObjectWrapped(value);
            } catch (Throwable e) {
                ValueUtils.throwFormatError("Invalid Int32 value (%s)", new Object[]{value});
                throw null;
            }
            // 0, 1 and 2 select smart, optimistic and pessimistic. Every other number disables
            // cross-certification, which getConfig reports as 3, so writing 7 reads back 3.
            switch ((int) parsed) {
                case 1:
                    validator.setCrossCertificationValidationStrategy(TSBX509CrossCertificationValidationStrategy.csvsOptimistic);
                    break;
                case 2:
                    validator.setCrossCertificationValidationStrategy(TSBX509CrossCertificationValidationStrategy.csvsPessimistic);
                    break;
                case 0:
                    validator.setCrossCertificationValidationStrategy(TSBX509CrossCertificationValidationStrategy.csvsSmart);
                    break;
                default:
                    validator.setCrossCertificationValidationStrategy(TSBX509CrossCertificationValidationStrategy.csvsNoCrossCertification);
                    break;
            }
        } else if (ValueUtils.equalsIgnoreCaseNullable(id, "CacheValidityTime")) {
            long parsed;
            try {
                parsed = ValueUtils.parseLongObjectWrapped(value);
            } catch (Throwable e) {
                ValueUtils.throwFormatError("Invalid Int32 value (%s)", new Object[]{value});
                throw null;
            }
            validator.setCacheValidityTime((int) parsed);
        } else if (ValueUtils.equalsIgnoreCaseNullable(id, "CustomTSLs")) {
            // The value is split into tslState.stringList, which applySettings and
            // queryTrustedListStatus both read.
            TslUtils.splitList(value, tslState.stringList);
        } else if (SBStrUtils.stringEquals(id, "TSLContent", true)) {
            // A stream exists only inside a DownloadTSL or StoreTSL notification. It is truncated
            // to zero bytes and replaced by the UTF-8 bytes of value, and any failure becomes an
            // Invalid value error.
            if (tslStream != null) {
                try {
                    SBStreams.streamSetSize(tslStream, 0L);
                    SBStreams.streamWrite(tslStream, SBStrUtils.strToUTF8(value));
                } catch (Exception e) {
                    CodeUtils.throwError(0x100004, "Invalid value", e);
                }
            }
        } else if (SBStrUtils.stringEquals(id, "TSLContentHex", true)) {
            // Same as TSLContent, except that value is hex text decoded to bytes first. A bad hex
            // string raises a format error, which the outer catch wraps as Invalid value if it is
            // an Exception.
            if (tslStream != null) {
                try {
                    SBStreams.streamSetSize(tslStream, 0L);
                    byte[] bytes;
                    try {
                        bytes = ValueUtils.hexToBytes(value);
                    } catch (Throwable e) {
                        ValueUtils.throwFormatError("Invalid Byte Array value [%s]", new Object[]{value});
                        throw null;
                    }
                    SBStreams.streamWrite(tslStream, bytes);
                } catch (Exception e2) {
                    CodeUtils.throwError(0x100004, "Invalid value", e2);
                }
            }
        } else if (ValueUtils.equalsIgnoreCaseNullable(id, "UseMicrosoftCTL")) {
            validator.setUseMicrosoftCTL(TypeConverter.parseBoolean(value));
        } else if (ValueUtils.equalsIgnoreCaseNullable(id, "IgnoreOCSPNoCheckExtension")) {
            validator.setIgnoreOCSPNoCheckExtension(TypeConverter.parseBoolean(value));
        } else if (ValueUtils.equalsIgnoreCaseNullable(id, "UseValidationCache")) {
            validator.setCacheValidationResults(TypeConverter.parseBoolean(value));
        } else if (ValueUtils.equalsIgnoreCaseNullable(id, "IgnoreChainLoops")) {
            validator.setIgnoreChainLoops(TypeConverter.parseBoolean(value));
        } else if (ValueUtils.equalsIgnoreCaseNullable(id, "DislikeOpenEndedOCSPs")) {
            validator.setDislikeOpenEndedOCSPs(TypeConverter.parseBoolean(value));
        } else {
            super.setConfig(id, value);
        }
    }

    @Override
    public final String getConfig(String id) {
        // Each known name is matched case-insensitively. Boolean settings come back as True or
        // False, read live from the current validator, so after initialize they show the new
        // validator's defaults.
        if (SBStrUtils.stringEquals(id, "IgnoreSystemTrust", true)) {
            return "False";
        }
        if (SBStrUtils.stringEquals(id, "CheckStrongAlgorithmForTrusted", true)) {
            if (validator.getCheckStrongAlgorithmForTrusted()) {
                return "True";
            }

            return "False";
        }
        if (SBStrUtils.stringEquals(id, "CheckValidityPeriodForTrusted", true)) {
            if (validator.getCheckValidityPeriodForTrusted()) {
                return "True";
            }

            return "False";
        }
        if (SBStrUtils.stringEquals(id, "IgnoreCAKeyUsage", true)) {
            if (validator.getIgnoreCAKeyUsage()) {
                return "True";
            }

            return "False";
        }
        if (SBStrUtils.stringEquals(id, "IgnoreRevocationKeyUsage", true)) {
            if (validator.getIgnoreRevocationKeyUsage()) {
                return "True";
            }

            return "False";
        }
        if (SBStrUtils.stringEquals(id, "IgnoreSSLKeyUsage", true)) {
            if (validator.getIgnoreSSLKeyUsage()) {
                return "True";
            }

            return "False";
        }
        if (SBStrUtils.stringEquals(id, "IgnoreBadOCSPChains", true)) {
            if (validator.getIgnoreBadOCSPChains()) {
                return "True";
            }

            return "False";
        }
        if (SBStrUtils.stringEquals(id, "IgnoreCRLIssuerKeyID", true)) {
            if (validator.getIgnoreCRLIssuerKeyID()) {
                return "True";
            }

            return "False";
        }
        if (SBStrUtils.stringEquals(id, "IgnoreCABasicConstraints", true)) {
            if (validator.getIgnoreCABasicConstraints()) {
                return "True";
            }

            return "False";
        }
        if (SBStrUtils.stringEquals(id, "IgnoreCANameConstraints", true)) {
            if (validator.getIgnoreCANameConstraints()) {
                return "True";
            }

            return "False";
        }
        if (SBStrUtils.stringEquals(id, "ValidateInvalidCertificates", true)) {
            if (validator.getValidateInvalidCertificates()) {
                return "True";
            }

            return "False";
        }
        if (SBStrUtils.stringEquals(id, "ForceCompleteChainValidationForTrusted", true)) {
            if (validator.getForceCompleteChainValidationForTrusted()) {
                return "True";
            }

            return "False";
        }
        if (SBStrUtils.stringEquals(id, "ForceRevocationCheckForRoot", true)) {
            if (validator.getForceRevocationCheckForRoot()) {
                return "True";
            }

            return "False";
        }
        if (SBStrUtils.stringEquals(id, "RevocationMomentGracePeriod", true)) {
            // Numeric settings come back as decimal strings of the validator's current value.
            return Long.toString(validator.getRevocationMomentGracePeriod());
        }
        if (SBStrUtils.stringEquals(id, "ImplicitlyTrustSelfSignedCertificates", true)) {
            if (validator.getImplicitlyTrustSelfSignedCertificates()) {
                return "True";
            }

            return "False";
        }
        if (SBStrUtils.stringEquals(id, "LookupCRLByNameIfDPNotPresent", true)) {
            if (validator.getLookupCRLByNameIfDPNotPresent()) {
                return "True";
            }

            return "False";
        }
        if (SBStrUtils.stringEquals(id, "SkipSubjectNameIfAltNameExists", true)) {
            if (validator.getSkipSubjectNameIfAltNameExists()) {
                return "True";
            }

            return "False";
        }
        // Reverses the setConfig mapping: warning gives 1, error gives 2, and anything else gives
        // 0.
        if (SBStrUtils.stringEquals(id, "WeakAlgorithmHandlingMode", true)) {
            TSBWeakAlgorithmHandlingMode mode = validator.getWeakAlgorithmHandlingMode();
            int iMode = 0;
            if (mode == TSBWeakAlgorithmHandlingMode.wahWarning) {
                iMode = 1;
            } else if (mode == TSBWeakAlgorithmHandlingMode.wahError) {
                iMode = 2;
            }
            return Long.toString(iMode);
        }
        if (SBStrUtils.stringEquals(id, "CrossCertificationValidationStrategy", true)) {
            TSBX509CrossCertificationValidationStrategy strategy = validator.getCrossCertificationValidationStrategy();
            int iStrategy = 3;
            if (strategy == TSBX509CrossCertificationValidationStrategy.csvsOptimistic) {
                iStrategy = 1;
            } else if (strategy == TSBX509CrossCertificationValidationStrategy.csvsPessimistic) {
                iStrategy = 2;
            } else if (strategy == TSBX509CrossCertificationValidationStrategy.csvsSmart) {
                iStrategy = 0;
            }
            return Long.toString(iStrategy);
        }
        if (SBStrUtils.stringEquals(id, "CacheValidityTime", true)) {
            return Long.toString(validator.getCacheValidityTime());
        }
        if (SBStrUtils.stringEquals(id, "CustomTSLs", true)) {
            return TslUtils.joinList(tslState.stringList);
        }
        // TSLContent and TSLContentHex are tested before the general TSL prefix below. If moved
        // after it, they would be answered by tslState instead of the stream.
        if (SBStrUtils.stringEquals(id, "TSLContent", true)) {
            if (tslStream != null) {
                try {
                    // Outside the TSL callbacks the stream is null and the empty string is
                    // returned; read failures are rethrown through CodeUtils.throwWrapped.
                    return SBStrUtils.utf8ToStr(SBStreams.streamReadAll(tslStream));
                } catch (Exception e) {
                    CodeUtils.throwWrapped(e);
                }
            }
            return "";
        }
        if (SBStrUtils.stringEquals(id, "TSLContentHex", true)) {
            if (tslStream != null) {
                try {
                    byte[] buf = CodeUtils.readAll(tslStream);
                    // A null buffer is passed with length 0.
                    return ValueUtils.toHex(buf, buf != null ? buf.length : 0);
                } catch (Exception e) {
                    CodeUtils.throwWrapped(e);
                }
            }
            return "";
        }
        // Every other name starting with Qualified or TSL, in any case, is answered by tslState.
        // getTrustedListProperty also uses this path for its mapped keys.
        if (SBStrUtils.stringStartsWith(id, "Qualified", true)
                || SBStrUtils.stringStartsWith(id, "TSL", true)) {
            return tslState.getProperty(id);
        }
        if (SBStrUtils.stringEquals(id, "UseMicrosoftCTL", true)) {
            if (validator.getUseMicrosoftCTL()) {
                return "True";
            }

            return "False";
        }
        if (SBStrUtils.stringEquals(id, "IgnoreOCSPNoCheckExtension", true)) {
            if (validator.getIgnoreOCSPNoCheckExtension()) {
                return "True";
            }

            return "False";
        }
        if (SBStrUtils.stringEquals(id, "UseValidationCache", true)) {
            if (validator.getCacheValidationResults()) {
                return "True";
            }

            return "False";
        }
        if (SBStrUtils.stringEquals(id, "IgnoreChainLoops", true)) {
            if (validator.getIgnoreChainLoops()) {
                return "True";
            }

            return "False";
        }
        if (SBStrUtils.stringEquals(id, "DislikeOpenEndedOCSPs", true)) {
            if (validator.getDislikeOpenEndedOCSPs()) {
                return "True";
            }

            return "False";
        }
        return super.getConfig(id);
    }

    // Collects the certificates, CRLs and OCSP responses used by the last
    // validation and stores the validation result.
    public final int completeValidation(TSBCertificateValidity vr, int reason) {
        // applySettings emptied these slots, so afterwards they hold exactly what the validator
        // reports as used in the last run.
        StorageCopyUtils.addCertificatesFrom(validator.getUsedCertificates(), validatorState.slotSix, false, true);
        StorageCopyUtils.addCrlsFrom(validator.getUsedCRLs(), validatorState.slotSeven);
        // Each used OCSP response is wrapped in a new holder; an entry that is not a
        // TElOCSPResponse is assigned as null.
        if (validator.getUsedOCSPResponses().getCount() > 0) {
            for (int i = 0, cnt = validator.getUsedOCSPResponses().getCount(); i < cnt; ++i) {
                OcspResponseHolder ocspResponseHolder = new OcspResponseHolder();
                Object usedResponse = validator.getUsedOCSPResponses().get(i);
                ocspResponseHolder.response.assign(usedResponse instanceof TElOCSPResponse ? (TElOCSPResponse) usedResponse : null);
                validatorState.slotEight.appendItem(ocspResponseHolder);
            }
        }

        // The listener-facing fields go back to their idle values. The reason parameter shadows
        // the field, hence this.reason.
        activeCert = null;
        activeCaCert = null;
        validity = 3;
        this.reason = 0;
        // The validity is converted to the numeric code that is stored in position and also
        // returned, so the return value always equals the stored result.
        validatorState.position = CryptoMappings.validityToCode(vr);
        validatorState.sequence = reason;

        return validatorState.position;
    }

    /**
     * Asks the shared trusted-list manager for the qualified status of cert and stores the outcome
     * in tslState. index starts at 0, and is set to 1 when cert is null.
     */
    public final void queryTrustedListStatus(TElX509Certificate cert) {
        boolean oldOfflineMode = false;

        tslState.reset();
        tslState.index = 0;

        if (cert != null) {
            TElHTTPSClient httpsClient = null;
            TElX509CertificateValidator certValidator = null;
            // An HTTPS client is built only when default lists are enabled or custom lists exist;
            // with neither, null is passed to the manager.
            if (tslState.enabled || (tslState.stringList != null && tslState.stringList.getCount() > 0)) {
                httpsClient = new TElHTTPSClient();
            }

            // The validator is passed only when custom lists exist.
            if (tslState.stringList != null && tslState.stringList.getCount() > 0) {
                certValidator = validator;
            }

            if (httpsClient != null) {
                // The client gets the same proxy settings as the retrievers, plus the cookie
                // manager and automatic certificate validation.
                HttpProxyConfigurer.configureProxy(httpsClient, proxyConfig, sessionState, ldapConfig);
                applyCookieManager(httpsClient);
                httpsClient.setAutoValidateCertificates(true);
            }
            // The manager is shared, so it stays locked for the whole query. Offline mode and
            // event handlers change only while it is held, and they are restored in finally before
            // unlocking, so this handler's callbacks and offline setting do not outlast the query.
            SBTrustedList.tslManager().lock();

            try {
                oldOfflineMode = SBTrustedList.tslManager().getOfflineMode();
                // The manager follows the validator's offline mode for this query only; the
                // previous mode is kept in oldOfflineMode.
                SBTrustedList.tslManager().setOfflineMode(validator.getOfflineMode());
                SBTrustedList.tslManager().setOnDownloadTSL(new TSBTSLManagerDownloadTSLEvent(this));
                SBTrustedList.tslManager().setOnStoreTSL(new TSBTSLManagerStoreTSLEvent(this));

                // validationTime is passed so that the status is judged at the same instant as the
                // validation.
                TElTSLManagerQualifiedStatusExResult result = SBTrustedList.tslManager().getQualifiedStatusEx(
                        cert, tslState.enabled, tslState.stringList, httpsClient, certValidator, validationTime);

                tslState.trustServiceStatusList = result.TSL;
                tslState.tspType = result.TSP;
                tslState.tspService = result.TSPService;
                tslState.historyInstance = result.HistoryInstance;
                // ServiceStatus is converted by TslUtils.toStatusCode into index; the other
                // results are copied field by field.
                tslState.index = TslUtils.toStatusCode(result.ServiceStatus);
                tslState.loaded = result.Qualified;
                tslState.failed = result.Trusted;
            } finally {
                SBTrustedList.tslManager().setOfflineMode(oldOfflineMode);
                SBTrustedList.tslManager().resetEventHandlers();
                SBTrustedList.tslManager().unlock();
            }
        } else {
            tslState.index = 1;
        }
    }

    /**
     * Loads the event's certificates into the reused holders and points activeCert and
     * activeCaCert at them. A null argument replaces that holder with a new empty one and clears
     * the pointer. Because holders are reloaded in place, a listener that keeps a reference to
     * activeCert sees it change at the next event.
     */
    public final void setCertificates(TElX509Certificate cert, TElX509Certificate caCert) {
        if (cert != null) {
            // Needs certHolder to exist already, which a previous null call guarantees; initialize
            // makes that call.
            certHolder.loadCertificate(cert, true);
            activeCert = certHolder;
        } else {
            certHolder = new CertificateSpec();
            activeCert = null;
        }
        if (caCert != null) {
            // The same rule applies to caCertHolder, which is also created by a previous null
            // call.
            caCertHolder.loadCertificate(caCert, true);
            activeCaCert = caCertHolder;
        } else {
            caCertHolder = new CertificateSpec();
            activeCaCert = null;
        }
    }

    public final void setUseSystemStorages(boolean value2) {
        validator.setUseSystemStorages(false);
    }
}
