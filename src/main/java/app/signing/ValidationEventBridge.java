/*
 * Passes events from a certificate validator and from TLS clients on to lists of application
 * listeners. Before each listener loop, every validator callback puts the event's certificate,
 * issuer, CRL, OCSP response or signer into the current* fields, and clears them in a finally
 * block. Listeners send back a decision through a one-element int array: 1 forces continuation or
 * acceptance, 2 aborts or rejects, and any other value leaves the library's choice. Before a
 * retriever or OCSP client goes to the network, its HTTP or LDAPS client gets proxy and SSL
 * settings plus this object's TLS handlers. Stores in chainHolder are counted before and after the
 * listeners run, so items a listener adds can be passed to the validator. attachValidatorHandlers
 * calls attachEventSink first and then registers this object on the same seventeen validator
 * setters.
 */
package app.signing;

import java.util.ArrayList;

import obnorix.Base.SBCustomCertStorage;
import obnorix.Base.SBStrUtils;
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
import obnorix.HTTP.Client.TElHTTPCRLRetriever;
import obnorix.HTTP.Client.TElHTTPCertificateRetriever;
import obnorix.HTTP.Client.TElHTTPOCSPClient;
import obnorix.LDAP.TElLDAPCRLRetriever;
import obnorix.LDAP.TElLDAPCertificateRetriever;
import obnorix.SSL.Client.TElCustomSimpleSSLClient;
import obnorix.SSL.Client.TSBCertificateNeededExEvent;
import obnorix.SSL.Client.TSBTLSEstablishedEvent;
import obnorix.SSL.Client.TSBTLSPrepareEvent;
import obnorix.SSL.Client.TSBTLSShutdownEvent;
import app.crypto.support.EventSender;

/**
 * Implements seventeen validator callbacks and four TLS client callbacks. Each list below is a raw
 * ArrayList that may be null; every callback skips its list when it is null or empty, and casts
 * each element to the listener type it expects.
 */
public final class ValidationEventBridge extends MessageBase
        implements TSBAfterCRLUseEvent.Callback,
        TSBAfterCertificateProcessingEvent.Callback,
        TSBAfterCertificateValidationEvent.Callback,
        TSBAfterOCSPResponseUseEvent.Callback,
        TSBBeforeCRLRetrieverUseEvent.Callback,
        TSBBeforeCertificateProcessingEvent.Callback,
        TSBBeforeCertificateRetrieverUseEvent.Callback,
        TSBBeforeCertificateValidationEvent.Callback,
        TSBBeforeOCSPClientUseEvent.Callback,
        TSBCACertificateFoundEvent.Callback,
        TSBCACertificateNeededEvent.Callback,
        TSBCACertificateRetrievedEvent.Callback,
        TSBCRLNeededEvent.Callback,
        TSBCRLRetrievedEvent.Callback,
        TSBCertificateValidatorCRLErrorEvent.Callback,
        TSBCertificateValidatorOCSPErrorEvent.Callback,
        TSBOCSPResponseSignerValidEvent.Callback,
        TSBCertificateNeededExEvent.Callback,
        TSBTLSEstablishedEvent.Callback,
        TSBTLSPrepareEvent.Callback,
        TSBTLSShutdownEvent.Callback {
    /**
     * ChainEventListener objects, called with 1 when the validator needs a CA certificate and with
     * 2 when it needs CRLs.
     */
    public ArrayList caListeners;
    /**
     * AuthEventListener objects, called before a retriever or client is used: 1 for certificate
     * retrievers, 2 for CRL retrievers, 3 for OCSP clients.
     */
    public ArrayList retrieverListeners;
    /**
     * SessionInfoListener objects, which get a string event name, the subject and issuer display
     * names, and the shared action array.
     */
    public ArrayList validationListeners;
    /**
     * UserRenameListener objects, which get a fixed numeric code and a readable CRL or OCSP error
     * message.
     */
    public ArrayList errorListeners;
    public ArrayList tlsPrepareListeners;
    public ArrayList tlsEstablishedListeners;
    public ArrayList tlsShutdownListeners;
    /**
     * PropertySetter objects, which get the remote host and the acceptable CA list when a TLS
     * server asks for a client certificate.
     */
    public ArrayList certNeededListeners;
    /**
     * Client-certificate cursor: -1 means listeners have not been asked in this round, and 0 or
     * more is the next index into certStorage to hand out.
     */
    public int certIndex;
    public final NetworkSettings sslSettings;
    public final ProxySettingsData proxySettings;
    public final SslConfigBase httpSettings;
    public final ChainValidationConfig chainHolder;
    public final CertificateValidatorCallbacks eventSink;
    /**
     * Validity code copied from the event before listeners run and copied back afterwards in the
     * after-callbacks, so listeners can change it by writing this field.
     */
    public int validityState;
    /**
     * Reason flags handled the same way as validityState and passed through
     * CryptoMappings.normalizeFlags on the way back.
     */
    public int reasonCode;
    /**
     * Context fields hold non-null values only while a listener loop runs; a listener that reads
     * them later sees null.
     */
    public TElX509Certificate currentCertificate;
    public TElX509Certificate currentIssuer;
    public TElAbstractCRL currentCrl;
    public TElOCSPResponse currentOcspResponse;
    public TElX509Certificate currentSignerCertificate;
    /**
     * Reused as the target of every clone in tsbcaCertificateNeededEventCallback, so each match
     * overwrites the certificate returned earlier.
     */
    public final TElX509Certificate emptyCertificate;
    /**
     * Holds the client certificates handed out one by one in tsbCertificateNeededExEventCallback;
     * attachSslHandlers empties it.
     */
    public final TElMemoryCertStorage certStorage;

    /**
     * Callbacks call this with the event's objects before notifying and with all nulls in finally,
     * so the context is cleared even when a listener throws.
     */
    public final void setContext(TElX509Certificate cert, TElX509Certificate issuer, TElAbstractCRL crl,
                            TElOCSPResponse ocspResponse, TElX509Certificate signerCert) {
        currentCertificate = cert;
        currentIssuer = issuer;
        currentCrl = crl;
        currentOcspResponse = ocspResponse;
        currentSignerCertificate = signerCert;
    }

    @Override
    public void tsbAfterCRLUseEventCallback(EventSender sender, TElX509Certificate Certificate, TElX509Certificate Issuer, TElAbstractCRL CRL) {
        if (validationListeners != null && validationListeners.size() > 0) {
            setContext(Certificate, Issuer, CRL, null, null);
            // One-element array used as an out parameter that every listener in turn can read and
            // overwrite.
            int[] action = new int[1];
            try {
                // The count is read once, so a listener added during the loop is not called for
                // this event, and one removed makes get(i) throw IndexOutOfBoundsException.
                int count = validationListeners.size();
                for (int i = 0; i != count; i++) {
                    ((SessionInfoListener) validationListeners.get(i)).onSessionInfo("CRLCheckCompleted", CryptoMappings.subjectDisplayName(Certificate), CryptoMappings.subjectDisplayName(Issuer), action);
                }

            } finally {
                setContext(null, null, null, null, null);
            }
        }
    }

    @Override
    public void tsbAfterCertificateProcessingEventCallback(EventSender sender, TElX509Certificate Certificate, TElAfterCertificateProcessingEventParams eventParams) {
        if (validationListeners != null && validationListeners.size() > 0) {
            int[] action = new int[1];
            validityState = CryptoMappings.validityToCode(eventParams.Validity);
            reasonCode = eventParams.Reason;
            setContext(Certificate, null, null, null, null);
            try {
                int count = validationListeners.size();
                for (int i = 0; i != count; i++) {
                    ((SessionInfoListener) validationListeners.get(i)).onSessionInfo("CertProcessingCompleted", CryptoMappings.subjectDisplayName(Certificate), "", action);
                }
            } finally {
                setContext(null, null, null, null, null);
            }

            // Listeners may have changed validity/reason and may force continuation (1) or abort (2)
            int decision = ValueUtils.unpackIntRef(action);
            // Written back even when no listener changed them, so Validity always passes through
            // validityToCode and validityFromCode, and Reason through normalizeFlags. If a
            // listener throws, this point is never reached and eventParams keeps its values.
            eventParams.Validity = CryptoMappings.validityFromCode(validityState);
            eventParams.Reason = CryptoMappings.normalizeFlags(reasonCode);
            // Example: a listener sets the action to 2, so DoContinue becomes false. With 0,
            // DoContinue keeps whatever the library set.
            if (decision == 1) {
                eventParams.DoContinue = true;
            } else if (decision == 2) {
                eventParams.DoContinue = false;
            }
        }
    }

    @Override
    public void tsbAfterCertificateValidationEventCallback(EventSender sender, TElX509Certificate Certificate, TElX509Certificate Issuer, TElAfterCertificateValidationEventParams eventParams) {
        if (validationListeners != null && validationListeners.size() > 0) {
            int[] action = new int[1];
            validityState = CryptoMappings.validityToCode(eventParams.Validity);
            reasonCode = eventParams.Reason;
            setContext(Certificate, Issuer, null, null, null);
            try {
                int count = validationListeners.size();
                for (int i = 0; i != count; i++) {
                    ((SessionInfoListener) validationListeners.get(i)).onSessionInfo("CertValidationCompleted", CryptoMappings.subjectDisplayName(Certificate), CryptoMappings.subjectDisplayName(Issuer), action);
                }
            } finally {
                setContext(null, null, null, null, null);
            }

            int decision = ValueUtils.unpackIntRef(action);
            eventParams.Validity = CryptoMappings.validityFromCode(validityState);
            eventParams.Reason = CryptoMappings.normalizeFlags(reasonCode);
            if (decision == 1) {
                eventParams.DoContinue = true;
            } else if (decision == 2) {
                eventParams.DoContinue = false;
            }
        }
    }

    @Override
    public void tsbAfterOCSPResponseUseEventCallback(EventSender sender, TElX509Certificate Certificate, TElX509Certificate Issuer, TElOCSPResponse OCSPResponse) {
        if (validationListeners != null && validationListeners.size() > 0) {
            setContext(Certificate, Issuer, null, OCSPResponse, null);
            try {
                int[] action = new int[1];
                int count = validationListeners.size();
                for (int i = 0; i != count; i++) {
                    ((SessionInfoListener) validationListeners.get(i)).onSessionInfo("OCSPCheckCompleted", CryptoMappings.subjectDisplayName(Certificate), CryptoMappings.subjectDisplayName(Issuer), action);
                }
            } finally {
                setContext(null, null, null, null, null);
            }
        }
    }

    @Override
    public TElCustomCRLRetriever tsbBeforeCRLRetrieverUseEventCallback(EventSender sender, TElX509Certificate Certificate, TElX509Certificate Issuer, TSBGeneralName DistributionPoint, String Location, TElCustomCRLRetriever Retriever) {
        TElCustomCRLRetriever result = Retriever;
        // HTTP retrievers go through HttpProxyConfigurer and LDAP retrievers through
        // SslConfigurator. A null retriever or a client that has not been created matches neither
        // branch.
        if (Retriever instanceof TElHTTPCRLRetriever && ((TElHTTPCRLRetriever) Retriever).getHTTPClient() != null) {
            HttpProxyConfigurer.configureProxy(((TElHTTPCRLRetriever) Retriever).getHTTPClient(), sslSettings, proxySettings, httpSettings);
            // attachSslHandlers empties certStorage and resets certIndex, so client-certificate
            // listeners are asked again on this client's next handshake.
            attachSslHandlers(((TElHTTPCRLRetriever) Retriever).getHTTPClient());
        } else if (Retriever instanceof TElLDAPCRLRetriever && ((TElLDAPCRLRetriever) Retriever).getLDAPSClient() != null) {
            SslConfigurator.applyClientSettings(((TElLDAPCRLRetriever) Retriever).getLDAPSClient(), sslSettings, proxySettings, httpSettings);
            attachSslHandlers(((TElLDAPCRLRetriever) Retriever).getLDAPSClient());
        }

        // Listeners are skipped when the validator passes no retriever, so null is returned
        // unchanged.
        if (retrieverListeners != null && retrieverListeners.size() > 0 && Retriever != null) {
            setContext(Certificate, Issuer, null, null, null);
            try {
                int[] action = new int[1];
                // Counting before and after is the only way a listener's additions are detected: a
                // listener that swaps one CRL for another without changing the count triggers no
                // copy.
                int beforeCount = chainHolder != null && chainHolder.activeCrlStore != null ? chainHolder.activeCrlStore.items.size() : 0;
                int count = retrieverListeners.size();
                for (int idx = 0; idx != count; idx++) {
                    ((AuthEventListener) retrieverListeners.get(idx)).onAuthEvent(2, CryptoMappings.subjectDisplayName(Certificate), CryptoMappings.subjectDisplayName(Issuer), Location, action);
                }
                // Listeners that supplied CRLs themselves get them copied into the storage
                int afterCount = chainHolder != null && chainHolder.activeCrlStore != null ? chainHolder.activeCrlStore.items.size() : 0;
                // Example: 0 entries before and 2 after copies; 2 before and 0 after does not,
                // because afterCount must be non-zero.
                if (chainHolder != null && afterCount != beforeCount && afterCount != 0) {
                    // Copies chainHolder.crlStore into crlMemoryStorage, not the activeCrlStore
                    // that was counted.
                    StorageCopyUtils.copyCrls(chainHolder.crlStore, chainHolder.crlMemoryStorage, true);
                }
                if (ValueUtils.unpackIntRef(action) == 2) {
                    result = null;
                }
            } finally {
                setContext(null, null, null, null, null);
            }
        }
        return result;
    }

    @Override
    public void tsbBeforeCertificateProcessingEventCallback(EventSender sender, TElX509Certificate Certificate, TSBCertificateValidity Validity, int Reason) {
        if (validationListeners != null && validationListeners.size() > 0) {
            setContext(Certificate, null, null, null, null);
            try {
                int[] action = new int[1];
                validityState = CryptoMappings.validityToCode(Validity);
                reasonCode = Reason;
                int count = validationListeners.size();
                for (int i = 0; i != count; i++) {
                    ((SessionInfoListener) validationListeners.get(i)).onSessionInfo("CertProcessingStarted", CryptoMappings.subjectDisplayName(Certificate), "", action);
                }
            } finally {
                setContext(null, null, null, null, null);
            }

        }
    }

    @Override
    public TElCustomCertificateRetriever tsbBeforeCertificateRetrieverUseEventCallback(EventSender sender, TElX509Certificate Certificate, TSBGeneralName DistributionPoint, String Location, TElCustomCertificateRetriever Retriever) {
        if (Retriever instanceof TElHTTPCertificateRetriever && ((TElHTTPCertificateRetriever) Retriever).getHTTPClient() != null) {
            HttpProxyConfigurer.configureProxy(((TElHTTPCertificateRetriever) Retriever).getHTTPClient(), sslSettings, proxySettings, httpSettings);
            attachSslHandlers(((TElHTTPCertificateRetriever) Retriever).getHTTPClient());
        } else if (Retriever instanceof TElLDAPCertificateRetriever && ((TElLDAPCertificateRetriever) Retriever).getLDAPSClient() != null) {
            SslConfigurator.applyClientSettings(((TElLDAPCertificateRetriever) Retriever).getLDAPSClient(), sslSettings, proxySettings, httpSettings);
            attachSslHandlers(((TElLDAPCertificateRetriever) Retriever).getLDAPSClient());
        }

        if (retrieverListeners != null && retrieverListeners.size() > 0 && Retriever != null) {
            setContext(Certificate, null, null, null, null);
            try {
                int[] action = new int[1];
                int beforeCount = chainHolder != null && chainHolder.activeUntrustedStore != null ? chainHolder.activeUntrustedStore.items.size() : 0;
                int count = retrieverListeners.size();
                for (int i = 0; i != count; i++) {
                    ((AuthEventListener) retrieverListeners.get(i)).onAuthEvent(1, CryptoMappings.subjectDisplayName(Certificate), "", Location, action);
                }
                int afterCount = chainHolder != null && chainHolder.activeUntrustedStore != null ? chainHolder.activeUntrustedStore.items.size() : 0;
                if (chainHolder != null && afterCount != beforeCount && afterCount != 0) {
                    // On a count change, copies untrustedCertStore into untrustedCertificates with
                    // the flags shown.
                    StorageCopyUtils.copyCertificates(chainHolder.untrustedCertStore, chainHolder.untrustedCertificates, true, true, false);
                }
                if (ValueUtils.unpackIntRef(action) == 2) {
                    // Reassigning the parameter makes the method return null, so the validator
                    // gets no retriever.
                    Retriever = null;
                }
            } finally {
                setContext(null, null, null, null, null);
            }
        }
        return Retriever;
    }

    @Override
    public void tsbBeforeCertificateValidationEventCallback(EventSender sender, TElX509Certificate Certificate, TElX509Certificate Issuer) {
        if (validationListeners != null && validationListeners.size() > 0) {
            setContext(Certificate, Issuer, null, null, null);
            try {
                int[] action = new int[1];
                int count = validationListeners.size();
                for (int i = 0; i != count; i++) {
                    ((SessionInfoListener) validationListeners.get(i)).onSessionInfo("CertValidationStarted", CryptoMappings.subjectDisplayName(Certificate), CryptoMappings.subjectDisplayName(Issuer), action);
                }
            } finally {
                setContext(null, null, null, null, null);
            }
        }
    }

    @Override
    public TElOCSPClient tsbBeforeOCSPClientUseEventCallback(EventSender sender, TElX509Certificate Certificate, TElX509Certificate Issuer, String Location, TElOCSPClient Client) {
        TElOCSPClient result = Client;
        if (Client instanceof TElHTTPOCSPClient && ((TElHTTPOCSPClient) Client).getHTTPClient() != null) {
            HttpProxyConfigurer.configureProxy(((TElHTTPOCSPClient) Client).getHTTPClient(), sslSettings, proxySettings, httpSettings);
            attachSslHandlers(((TElHTTPOCSPClient) Client).getHTTPClient());
        }

        if (retrieverListeners != null && retrieverListeners.size() > 0 && Client != null) {
            setContext(Certificate, Issuer, null, null, null);
            try {
                int[] action = new int[1];
                int beforeCount = chainHolder != null && chainHolder.activeOcspStore != null ? chainHolder.activeOcspStore.items.size() : 0;
                int count = retrieverListeners.size();
                for (int i = 0; i != count; i++) {
                    ((AuthEventListener) retrieverListeners.get(i)).onAuthEvent(3, CryptoMappings.subjectDisplayName(Certificate), CryptoMappings.subjectDisplayName(Issuer), Location, action);
                }
                // OCSP responses supplied by listeners are handed to the validator as known responses
                int afterCount = chainHolder != null && chainHolder.activeOcspStore != null ? chainHolder.activeOcspStore.items.size() : 0;
                if (chainHolder != null && afterCount != beforeCount && afterCount != 0) {
                    // The loop starts at index 0, so every entry in activeOcspStore is passed to
                    // addKnownOCSPResponses, including those present before the listeners ran.
                    int k = 0;
                    for (int items = chainHolder.activeOcspStore.items.size(); k != items; k = k + 1) {
                        TElX509CertificateValidator validator = (sender instanceof TElX509CertificateValidator) ? (TElX509CertificateValidator) sender : null;
                        validator.addKnownOCSPResponses(chainHolder.activeOcspStore.get(k).response);
                    }
                }
                if (ValueUtils.unpackIntRef(action) == 2) {
                    result = null;
                }
            } finally {
                setContext(null, null, null, null, null);
            }
        }
        return result;
    }

    @Override
    public TElX509Certificate tsbCertificateNeededExEventCallback(EventSender sender) {
        // A negative index means listeners have not yet been asked for client certificates on this connection
        if (certIndex < 0) {
            // With no certNeededListeners, certIndex stays negative and the method returns null.
            if (certNeededListeners != null && certNeededListeners.size() > 0) {
                String host = ConnectionInfo.getRemoteEndpoint(sender);
                String acceptableCAs = "";
                int j = 0;
                // Builds the server's acceptable CA list as DN strings, each followed by CRLF.
                // Example: CAs "CN=A" and "CN=B" give "CN=A\r\nCN=B\r\n", and a null DN adds only
                // the CRLF.
                int items = ((sender instanceof TElCustomSimpleSSLClient) ? (TElCustomSimpleSSLClient) sender : null).getExtensions().getAcceptableCACount();
                for (int i = j; i <= items - 1; i = i + 1) {
                    String next = ((sender instanceof TElCustomSimpleSSLClient) ? (TElCustomSimpleSSLClient) sender : null).getExtensions().getAcceptableCA(i).saveToDNString();
                    String strVal;
                    if (acceptableCAs == null) {
                        strVal = next;
                    } else if (next != null) {
                        strVal = acceptableCAs.concat(next);
                    } else {
                        strVal = acceptableCAs;
                    }
                    if (strVal == null) {
                        strVal = "\r\n";
                    } else {
                        strVal = strVal.concat("\r\n");
                    }
                    acceptableCAs = strVal;
                }
                j = 0;
                items = certNeededListeners.size();
                // Every listener gets the same host and CA list; certStorage is public, so it can
                // be filled before the hand-out below.
                for (int i = j; i <= items - 1; i = i + 1) {
                    ((PropertySetter)certNeededListeners.get(i)).setProperty(host, acceptableCAs);
                }
                // Setting the cursor to 0 means listeners are asked only once until
                // attachSslHandlers resets it.
                certIndex = 0;
            }
        }
        // Each call returns the next stored certificate. Example: with two stored, successive
        // calls return index 0, then index 1, then null to end the offer.
        if (certIndex >= 0 && certIndex < certStorage.getCount()) {
            TElX509Certificate cert = certStorage.getCertificate(certIndex);
            certIndex += 1;
            return cert;
        }
        return null;
    }

    @Override
    public void tsbCertificateValidatorCRLErrorEventCallback(EventSender sender, TElX509Certificate Certificate, String Location, TElCustomCRLRetriever Reader, int Error) {
        if (errorListeners != null && errorListeners.size() > 0) {
            setContext(Certificate, null, null, null, null);
            try {
                int count = errorListeners.size();
                for (int i = 0; i != count; i++) {
                    String errorCode = SBStrUtils.intToStr(Error);
                    ((UserRenameListener) errorListeners.get(i)).onNameChanged(28311556, "CRL error " + (errorCode != null ? errorCode : "") + " (location: " + (Location != null ? Location : "") + ")");
                }
            } finally {
                setContext(null, null, null, null, null);
            }
        }
    }

    @Override
    public void tsbCertificateValidatorOCSPErrorEventCallback(EventSender sender, TElX509Certificate Certificate, String Location, TElOCSPClient Client, int Error) {
        if (errorListeners != null && errorListeners.size() > 0) {
            setContext(Certificate, null, null, null, null);
            try {
                int count = errorListeners.size();
                for (int i = 0; i != count; i++) {
                    String errorCode = SBStrUtils.intToStr(Error);
                    ((UserRenameListener) errorListeners.get(i)).onNameChanged(28311557, "OCSP error " + (errorCode != null ? errorCode : "") + " (location: " + (Location != null ? Location : "") + ")");
                }
            } finally {
                setContext(null, null, null, null, null);
            }
        }
    }

    @Override
    public void tsbcaCertificateFoundEventCallback(EventSender sender, TElX509Certificate Certificate, TElX509Certificate Issuer, boolean IssuerIsTrusted, TSBBoolean Unattended) {
        if (validationListeners != null && validationListeners.size() > 0) {
            setContext(Certificate, Issuer, null, null, null);
            try {
                int[] action = new int[1];
                int count = validationListeners.size();
                for (int i = 0; i != count; i++) {
                    ((SessionInfoListener) validationListeners.get(i)).onSessionInfo("CACertLocated", CryptoMappings.subjectDisplayName(Certificate), CryptoMappings.subjectDisplayName(Issuer), action);
                }
                int decision = ValueUtils.unpackIntRef(action);
                if (decision == 1) {
                    Unattended.value = true;
                } else if (decision == 2) {
                    Unattended.value = false;
                }
            } finally {
                setContext(null, null, null, null, null);
            }
        } else {
            // Without listeners, the found CA certificate is always accepted unattended.
            Unattended.value = true;
        }
    }

    @Override
    public TElX509Certificate tsbcaCertificateNeededEventCallback(EventSender sender, TElX509Certificate Subject) {
        int j;
        TElX509Certificate result = null;
        if (caListeners != null && caListeners.size() > 0) {
            setContext(Subject, null, null, null, null);
            try {
                int count = caListeners.size();
                for (int i = 0; i != count; i++) {
                    ((ChainEventListener) caListeners.get(i)).onEvent(1, CryptoMappings.subjectDisplayName(Subject), "");
                }
                // Returns a copy of the first known certificate that issued the subject
                if (chainHolder != null && chainHolder.activeUntrustedStore != null) {
                    j = 0;
                    int items = chainHolder.activeUntrustedStore.items.size();
                    for (int i = j; i <= items - 1; i = i + 1) {
                        // Only the first matching entry is used, because the loop breaks after
                        // cloning it.
                        if (SBCustomCertStorage.isIssuerCertificate(Subject, chainHolder.activeUntrustedStore.get(i).certificate, true)) {
                            chainHolder.activeUntrustedStore.get(i).certificate.clone(emptyCertificate, false);
                            result = emptyCertificate;
                            break;
                        }
                    }
                }
            } finally {
                setContext(null, null, null, null, null);
            }
        }
        return result;
    }

    @Override
    public void tsbcaCertificateRetrievedEventCallback(EventSender sender, TElX509Certificate Certificate, TSBGeneralName DistributionPoint, String Location, TElX509Certificate CACertificate) {
        if (validationListeners != null && validationListeners.size() > 0) {
            setContext(Certificate, CACertificate, null, null, null);
            try {
                int[] action = new int[1];
                int count = validationListeners.size();
                for (int i = 0; i != count; i++) {
                    ((SessionInfoListener) validationListeners.get(i)).onSessionInfo("CertRetrieved", CryptoMappings.subjectDisplayName(Certificate), CryptoMappings.subjectDisplayName(CACertificate), action);
                }
            } finally {
                setContext(null, null, null, null, null);
            }
        }
    }

    @Override
    public TElCustomCRLStorage tsbcrlNeededEventCallback(EventSender sender, TElX509Certificate Subject, TElX509Certificate Issuer, TElCustomCRLStorage Storage) {
        TElCustomCRLStorage newStorage = Storage;
        if (newStorage == null) {
            newStorage = new TElMemoryCRLStorage();
        }

        if (caListeners != null && caListeners.size() > 0) {
            setContext(Subject, Issuer, null, null, null);
            try {
                int count = caListeners.size();
                for (int i = 0; i != count; i++) {
                    ((ChainEventListener) caListeners.get(i)).onEvent(2, CryptoMappings.subjectDisplayName(Subject), CryptoMappings.subjectDisplayName(Issuer));
                }
                // CRLs in activeCrlStore are copied into the returned storage only when there are
                // caListeners; otherwise the storage is returned as passed or empty.
                if (chainHolder != null && chainHolder.activeCrlStore != null) {
                    if (chainHolder.activeCrlStore.items.size() > 0) {
                        StorageCopyUtils.copyCrls(chainHolder.activeCrlStore, newStorage, false);
                    }
                }
            } finally {
                setContext(null, null, null, null, null);
            }
        }

        return newStorage;
    }

    @Override
    public void tsbcrlRetrievedEventCallback(EventSender sender, TElX509Certificate Certificate, TElX509Certificate Issuer, TSBGeneralName DistributionPoint, String Location, TElAbstractCRL CRL) {
        if (validationListeners != null && validationListeners.size() > 0) {
            setContext(Certificate, Issuer, CRL, null, null);
            try {
                int[] action = new int[1];
                int count = validationListeners.size();
                for (int i = 0; i != count; i++) {
                    ((SessionInfoListener) validationListeners.get(i)).onSessionInfo("CRLRetrieved", CryptoMappings.subjectDisplayName(Certificate), CryptoMappings.subjectDisplayName(Issuer), action);
                }
            } finally {
                setContext(null, null, null, null, null);
            }
        }
    }

    @Override
    public void tsbocspResponseSignerValidEventCallback(EventSender sender, TElX509Certificate Certificate, TElX509Certificate Issuer, TElOCSPResponse OCSPResponse, TElX509Certificate OCSPSigner, TSBBoolean Unattended) {
        if (validationListeners != null && validationListeners.size() > 0) {
            setContext(Certificate, Issuer, null, OCSPResponse, OCSPSigner);
            try {
                // The action starts at 1 when that setting is true and at 0 otherwise. Example:
                // setting true and no listener change gives 1, so Unattended becomes true.
                int[] action = ((sender instanceof TElX509CertificateValidator) ? (TElX509CertificateValidator) sender : null).getIgnoreBadOCSPChains() ? new int[]{1} : new int[]{0};
                int count = validationListeners.size();
                for (int i = 0; i != count; i++) {
                    ((SessionInfoListener) validationListeners.get(i)).onSessionInfo("NonCompliantOCSPIssuer", CryptoMappings.subjectDisplayName(Certificate), CryptoMappings.subjectDisplayName(Issuer), action);
                }
                int decision = ValueUtils.unpackIntRef(action);
                if (decision == 1) {
                    Unattended.value = true;
                } else if (decision == 2) {
                    Unattended.value = false;
                }
            } finally {
                setContext(null, null, null, null, null);
            }
        } else {
            // Without listeners, the setting alone decides.
            Unattended.value = ((sender instanceof TElX509CertificateValidator) ? (TElX509CertificateValidator) sender : null).getIgnoreBadOCSPChains();
        }
    }

    @Override
    public void tsbtlsEstablishedEventCallback(EventSender sender) {
        if (tlsEstablishedListeners != null && tlsEstablishedListeners.size() > 0) {
            SignedDataEntry info = new SignedDataEntry();
            ConnectionInfo.fillConnectionInfo(sender, info);
            // One accepted flag is shared, so each listener sees what earlier listeners wrote to
            // it.
            boolean[] accepted = new boolean[]{false};
            int j = 0;
            int items = tlsEstablishedListeners.size();
            while (j <= items - 1) {
                ((ExternalSignListener) tlsEstablishedListeners.get(j)).onSign(info.name, info.mimeType,
                        info.uri, info.content, accepted);
                j = j + 1;
            }
        }
    }

    @Override
    public void tsbtlsPrepareEventCallback(EventSender sender) {
        if (tlsPrepareListeners != null && tlsPrepareListeners.size() > 0) {
            String endpoint = ConnectionInfo.getRemoteEndpoint(sender);
            boolean[] accepted = new boolean[]{false};
            int j = 0;
            int items = tlsPrepareListeners.size();
            while (j <= items - 1) {
                ((FilesConfirmListener) tlsPrepareListeners.get(j)).confirm(endpoint, accepted);
                j = j + 1;
            }
        }
    }

    @Override
    public void tsbtlsShutdownEventCallback(EventSender sender) {
        if (tlsShutdownListeners != null && tlsShutdownListeners.size() > 0) {
            String endpoint = ConnectionInfo.getRemoteEndpoint(sender);
            int j = 0;
            int items = tlsShutdownListeners.size();
            while (j <= items - 1) {
                ((MessageSink)tlsShutdownListeners.get(j)).accept(endpoint);
                j = j + 1;
            }
        }
    }

    /**
     * A null target is ignored. attachEventSink runs first, which also resets validityState to 3
     * and reasonCode to 0, and this object is then registered on each of the same setters.
     */
    public final void attachValidatorHandlers(TElX509CertificateValidator target) {
        if (target == null) {
            return;
        }
        attachEventSink(target);
        target.setOnCRLNeeded(new TSBCRLNeededEvent(this));
        target.setOnCRLRetrieved(new TSBCRLRetrievedEvent(this));
        target.setOnBeforeCRLRetrieverUse(new TSBBeforeCRLRetrieverUseEvent(this));
        target.setOnBeforeCertificateRetrieverUse(new TSBBeforeCertificateRetrieverUseEvent(this));
        target.setOnCACertificateRetrieved(new TSBCACertificateRetrievedEvent(this));
        target.setOnBeforeOCSPClientUse(new TSBBeforeOCSPClientUseEvent(this));
        target.setOnBeforeCertificateProcessing(new TSBBeforeCertificateProcessingEvent(this));
        target.setOnAfterCertificateProcessing(new TSBAfterCertificateProcessingEvent(this));
        target.setOnBeforeCertificateValidation(new TSBBeforeCertificateValidationEvent(this));
        target.setOnAfterCertificateValidation(new TSBAfterCertificateValidationEvent(this));
        target.setOnCACertificateNeeded(new TSBCACertificateNeededEvent(this));
        target.setOnCACertificateFound(new TSBCACertificateFoundEvent(this));
        target.setOnAfterCRLUse(new TSBAfterCRLUseEvent(this));
        target.setOnAfterOCSPResponseUse(new TSBAfterOCSPResponseUseEvent(this));
        target.setOnOCSPResponseSignerValid(new TSBOCSPResponseSignerValidEvent(this));
        target.setOnCRLError(new TSBCertificateValidatorCRLErrorEvent(this));
        target.setOnOCSPError(new TSBCertificateValidatorOCSPErrorEvent(this));
    }

    /**
     * certStorage and certIndex are shared by every client attached to this bridge, so attaching
     * another client restarts the client-certificate round for all of them.
     */
    public final void attachSslHandlers(TElCustomSimpleSSLClient target) {
        certStorage.clear();
        certIndex = -1;
        target.setOnTLSPrepare(new TSBTLSPrepareEvent(this));
        target.setOnTLSEstablished(new TSBTLSEstablishedEvent(this));
        target.setOnTLSShutdown(new TSBTLSShutdownEvent(this));
        target.setOnCertificateNeededEx(new TSBCertificateNeededExEvent(this));
        certStorage.clear();
        certIndex = -1;
    }

    /**
     * Listener lists start null and certIndex starts at 0, so before attachSslHandlers a
     * certificate request hands out whatever certStorage holds. chainHolder may be null; every
     * callback checks it.
     */
    public ValidationEventBridge(NetworkSettings sslSettings, ProxySettingsData proxySettings, SslConfigBase httpSettings, ChainValidationConfig chainHolder) {
        this.sslSettings = sslSettings;
        this.proxySettings = proxySettings;
        this.httpSettings = httpSettings;
        this.chainHolder = chainHolder;
        eventSink = new CertificateValidatorCallbacks();
        validityState = 0;
        reasonCode = 0;
        currentCertificate = null;
        currentIssuer = null;
        currentCrl = null;
        currentOcspResponse = null;
        currentSignerCertificate = null;
        // Created once; it is the object that tsbcaCertificateNeededEventCallback clones into and
        // returns.
        emptyCertificate = new TElX509Certificate(null);
        certStorage = new TElMemoryCertStorage(null);
    }

    public final void attachEventSink(TElX509CertificateValidator target) {
        // These resets happen even when target is null, before the early return.
        validityState = 3;
        reasonCode = 0;
        if (target == null) {
            return;
        }
        // Registers eventSink on the same seventeen validator setters that attachValidatorHandlers
        // then calls with this object.
        target.setOnCRLNeeded(new TSBCRLNeededEvent(eventSink));
        target.setOnCRLRetrieved(new TSBCRLRetrievedEvent(eventSink));
        target.setOnBeforeCRLRetrieverUse(new TSBBeforeCRLRetrieverUseEvent(eventSink));
        target.setOnBeforeCertificateRetrieverUse(new TSBBeforeCertificateRetrieverUseEvent(eventSink));
        target.setOnCACertificateRetrieved(new TSBCACertificateRetrievedEvent(eventSink));
        target.setOnBeforeOCSPClientUse(new TSBBeforeOCSPClientUseEvent(eventSink));
        target.setOnBeforeCertificateProcessing(new TSBBeforeCertificateProcessingEvent(eventSink));
        target.setOnAfterCertificateProcessing(new TSBAfterCertificateProcessingEvent(eventSink));
        target.setOnBeforeCertificateValidation(new TSBBeforeCertificateValidationEvent(eventSink));
        target.setOnAfterCertificateValidation(new TSBAfterCertificateValidationEvent(eventSink));
        target.setOnCACertificateNeeded(new TSBCACertificateNeededEvent(eventSink));
        target.setOnCACertificateFound(new TSBCACertificateFoundEvent(eventSink));
        target.setOnAfterCRLUse(new TSBAfterCRLUseEvent(eventSink));
        target.setOnAfterOCSPResponseUse(new TSBAfterOCSPResponseUseEvent(eventSink));
        target.setOnOCSPResponseSignerValid(new TSBOCSPResponseSignerValidEvent(eventSink));
        target.setOnCRLError(new TSBCertificateValidatorCRLErrorEvent(eventSink));
        target.setOnOCSPError(new TSBCertificateValidatorOCSPErrorEvent(eventSink));
    }
}
