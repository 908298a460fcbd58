/*
 * Bridges TLS client events from the obnorix SSL, HTTPS and FTPS clients to a configurable
 * component. It keeps certificate, CRL and OCSP lists in owned buffers and copies them into
 * in-memory storages that configure each certificate validator. Setters load caller lists into the
 * buffers, flushCertStorages moves the buffers into the storages, and registerSslEvents plus
 * configureClient wire a client to this handler before it connects. During a handshake, the
 * validator-prepared callback hands the storages to the validator, and the validate and finished
 * callbacks record the outcome and let the abstract validateChain override it. The
 * client-certificate callback walks clientCertBuffer using certCursor, while string properties
 * read and write the chain policy flags, session cache settings and static DNS mode.
 */
package app.signing;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBSocket;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElMemoryCRLStorage;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElOCSPResponse;
import obnorix.Base.TElOCSPResponseStorage;
import obnorix.Base.TElPublicKeyCrypto;
import obnorix.Base.TElPublicKeyMaterial;
import obnorix.Base.TElRSAPublicKeyCrypto;
import obnorix.Base.TElStaticDNSManager;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TElX509CertificateValidateResult;
import obnorix.Base.TElX509CertificateValidator;
import obnorix.Base.TSBCertificateValidateEvent;
import obnorix.Base.TSBCertificateValidity;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBRSAPublicKeyCryptoType;
import obnorix.FTPS.Client.TElSimpleFTPSClient;
import obnorix.FTPS.Client.TSBFTPSRemoteSignEvent;
import obnorix.HTTP.Client.TElHTTPSClient;
import obnorix.PKI.TElX509CertificateEx;
import obnorix.SSL.Client.SBSSLSessionCache;
import obnorix.SSL.Client.TElCustomSimpleSSLClient;
import obnorix.SSL.Client.TElSSLClient;
import obnorix.SSL.Client.TElSSLSessionCache;
import obnorix.SSL.Client.TSBCertificateNeededExEvent;
import obnorix.SSL.Client.TSBCertificateStatusEvent;
import obnorix.SSL.Client.TSBClientKeyNeededEvent;
import obnorix.SSL.Client.TSBSSLCertValidatorFinishedEvent;
import obnorix.SSL.Client.TSBSSLCertValidatorPreparedEvent;
import obnorix.SSL.Client.TSBSSLCloseSessionEvent;
import obnorix.SSL.Client.TSBSSLInitSessionEvent;
import obnorix.SSL.Client.TSBSSLOpenSessionEvent;
import obnorix.SSL.Client.TSBTLSEstablishedEvent;
import obnorix.SSL.Client.TSBTLSPrepareEvent;
import obnorix.SSL.Client.TSBTLSShutdownEvent;
import obnorix.SSL.TSBCertificateStatusType;
import obnorix.SSL.TSBCiphersNegotiatedEvent;
import obnorix.SSL.TSBExtensionsReceivedEvent;
import obnorix.SSL.TSBSSLExtensionDisposition;
import obnorix.SSL.TSBSSLRemoteSignEvent;

/**
 * One instance is the sink for every callback it implements. Subclasses supply the abstract hooks
 * that decide chain acceptance, react to session preparation, start and end, record OCSP status
 * and produce remote signatures.
 */
public abstract class TlsClientEventHandler extends ConfigPropertyHandler implements
        TSBCertificateValidateEvent.Callback,
        TSBFTPSRemoteSignEvent.Callback,
        TSBCertificateNeededExEvent.Callback,
        TSBCertificateStatusEvent.Callback,
        TSBClientKeyNeededEvent.Callback,
        TSBSSLCertValidatorFinishedEvent.Callback,
        TSBSSLCertValidatorPreparedEvent.Callback,
        TSBSSLCloseSessionEvent.Callback,
        TSBSSLInitSessionEvent.Callback,
        TSBSSLOpenSessionEvent.Callback,
        TSBTLSEstablishedEvent.Callback,
        TSBTLSPrepareEvent.Callback,
        TSBTLSShutdownEvent.Callback,
        TSBCiphersNegotiatedEvent.Callback,
        TSBExtensionsReceivedEvent.Callback,
        TSBSSLRemoteSignEvent.Callback
{

    /**
     * Position of the next client certificate handed out by tsbCertificateNeededExEventCallback.
     * The value -1 means the current handshake has not asked yet, and both resetState and
     * configureClient put it back to -1.
     */
    public int certCursor;
    /**
     * These four flags are passed to CryptoMappings.configureValidator whenever a validator is
     * prepared, and they are read and written as True/False strings through the matching property
     * keys.
     */
    public boolean tolerateMinorChainIssues;
    public boolean useSystemCertificates;
    public boolean ignoreSystemTrust;
    public boolean useMicrosoftCtl;

    /**
     * Owned buffers that the setters load from caller lists via copyFrom. flushCertStorages reads
     * these owned buffers directly, not the active references below.
     */
    public final SblistBuffer2 trustedCertBuffer = new SblistBuffer2();
    public final SblistBuffer2 intermediateCertBuffer = new SblistBuffer2();
    public final SblistBuffer2 caCertBuffer = new SblistBuffer2();
    public final CrlStore crlBuffer = new CrlStore();
    public final OcspResponseList ocspBuffer = new OcspResponseList();
    /**
     * Each active reference points either at the matching owned buffer or at null once its setter
     * received null. Setters compare against it so that passing the buffer that is already active
     * does nothing.
     */
    public SblistBuffer2 activeTrustedBuffer = trustedCertBuffer;
    public SblistBuffer2 activeIntermediateBuffer = intermediateCertBuffer;
    public SblistBuffer2 activeCaBuffer = caCertBuffer;
    public CrlStore activeCrlBuffer = crlBuffer;
    public OcspResponseList activeOcspBuffer = ocspBuffer;

    /**
     * Storages the validator actually reads. The trusted, intermediate, CA, CRL and OCSP storages
     * are filled from the buffers only by flushCertStorages, so buffer changes made after the last
     * flush are not seen by a validator.
     */
    public final TElMemoryCertStorage trustedCertStorage = new TElMemoryCertStorage(null);
    public final TElMemoryCertStorage intermediateCertStorage = new TElMemoryCertStorage(null);
    public final TElMemoryCertStorage caCertStorage = new TElMemoryCertStorage(null);
    public final TElMemoryCRLStorage crlStorage = new TElMemoryCRLStorage();
    public final TElOCSPResponseStorage ocspStorage = new TElOCSPResponseStorage();
    /**
     * Client certificates offered during handshakes. clientCertStorage is installed on each
     * client, and after a chain is accepted it is refilled from activeClientBuffer, or cleared
     * when that reference is null.
     */
    public final SblistBuffer2 clientCertBuffer = new SblistBuffer2();
    public SblistBuffer2 activeClientBuffer = clientCertBuffer;
    /**
     * Collects the peer chain certificates as the validation callbacks see them; configureClient
     * and resetState empty it.
     */
    public final SblistBuffer2 validatedCertBuffer = new SblistBuffer2();
    public final TElMemoryCertStorage clientCertStorage = new TElMemoryCertStorage(null);

    /**
     * Per-connection results shared across callbacks. The finished callback appends validator log
     * text and stores the validity code and reason, getPeerHostAndIp records whether client auth
     * was requested, and the key-needed callback stores the server hint.
     */
    public final ConnectionSettings validationState = new ConnectionSettings();
    /**
     * Its level selects the remote signing path. Level 2 makes configureClient register the
     * remote-sign event, and levels 3 and 4 pass the signing request and answer through
     * CryptoMappings.
     */
    public ExternalCryptoData tlsSettings = new ExternalCryptoData();
    public ProxySettingsData keyContext = new ProxySettingsData();
    /**
     * Holds the static DNS mode (0 none, 1 local, 2 global, as mapped by the StaticDNS property)
     * and the component's own DNS manager, which is used in mode 1.
     */
    public RevocationCache dnsConfig = new RevocationCache();
    /**
     * Session settings read across the handler: alpnProtocols, serverName, timeout, verifyPeer and
     * authLevel, plus the certificateName, sessionId and sessionTicket values consumed by the
     * key-needed callback.
     */
    public SslConfigBase sessionConfig = new SslConfigBase();
    /**
     * Rebuilt by resetState over the current dnsConfig, keyContext and sessionConfig objects; it
     * attaches its handlers to each validator in the prepared and finished callbacks.
     */
    public ValidationEventBridge validatorRegistry = null;

    /**
     * resetState runs before RetrieverRegistry is initialized, so every buffer and storage starts
     * empty and the flags hold their defaults.
     */
    public TlsClientEventHandler(Object owner, Object ownerArg) {
        super(owner, ownerArg);
        resetState();
        RetrieverRegistry.getInstance().ensureInitialized();
    }

    /**
     * Passing the buffer that is already active returns at once, which also keeps copyFrom from
     * running with trustedCertBuffer as its own source. Null empties the owned buffer and leaves
     * activeTrustedBuffer null. Storages are untouched either way; flushCertStorages must run for
     * validators to see the change.
     */
    public final void setTrustedCerts(SblistBuffer2 certs) {
        if (certs == activeTrustedBuffer) {
            return;
        }
        if (certs != null) {
            trustedCertBuffer.copyFrom(certs);
            activeTrustedBuffer = trustedCertBuffer;
        } else {
            // onClear runs before clearElements here, the same order used everywhere in this class
            // where a buffer is emptied.
            SblistBuffer2 buffer = trustedCertBuffer;
            buffer.onClear();
            buffer.clearElements();
            activeTrustedBuffer = null;
        }
    }

    /**
     * Same pattern as setTrustedCerts, applied to the intermediate list.
     */
    public final void setIntermediateCerts(SblistBuffer2 certs) {
        if (certs == activeIntermediateBuffer) {
            return;
        }
        if (certs != null) {
            intermediateCertBuffer.copyFrom(certs);
            activeIntermediateBuffer = intermediateCertBuffer;
        } else {
            SblistBuffer2 buffer = intermediateCertBuffer;
            buffer.onClear();
            buffer.clearElements();
            activeIntermediateBuffer = null;
        }
    }

    /**
     * Empties all six storages but leaves the buffers intact, so a later flushCertStorages can
     * fill them again.
     */
    public final void clearCertStorages() {
        trustedCertStorage.clear();
        intermediateCertStorage.clear();
        caCertStorage.clear();
        crlStorage.clear();
        ocspStorage.clear();
        clientCertStorage.clear();
    }

    /**
     * Copies each owned buffer into its storage. Each certificate copy passes the same three
     * flags, and the CRL and OCSP copies pass true.
     */
    public final void flushCertStorages() {
        StorageCopyUtils.copyCertificates(trustedCertBuffer, trustedCertStorage, true, true, false);
        StorageCopyUtils.copyCertificates(intermediateCertBuffer, intermediateCertStorage, true, true, false);
        StorageCopyUtils.copyCertificates(caCertBuffer, caCertStorage, true, true, false);
        StorageCopyUtils.copyCrls(crlBuffer, crlStorage, true);
        StorageCopyUtils.copyOcspResponses(ocspBuffer, ocspStorage, true);
        StorageCopyUtils.copyCertificates(clientCertBuffer, clientCertStorage, true, true, false);
    }

    /**
     * Installs this handler for eleven SSL client events, each wrapped in its own event object.
     * The remote-sign event is not set here; configureClient sets it when the signing level is 2.
     */
    public final void registerSslEvents(TElCustomSimpleSSLClient sslClient) {
        sslClient.setOnCertificateValidate(new TSBCertificateValidateEvent(this));
        sslClient.setOnCertValidatorPrepared(new TSBSSLCertValidatorPreparedEvent(this));
        sslClient.setOnCertValidatorFinished(new TSBSSLCertValidatorFinishedEvent(this));
        sslClient.setOnKeyNeeded(new TSBClientKeyNeededEvent(this));
        sslClient.setOnCertificateNeededEx(new TSBCertificateNeededExEvent(this));
        sslClient.setOnTLSPrepare(new TSBTLSPrepareEvent(this));
        sslClient.setOnTLSEstablished(new TSBTLSEstablishedEvent(this));
        sslClient.setOnTLSShutdown(new TSBTLSShutdownEvent(this));
        sslClient.setOnCiphersNegotiated(new TSBCiphersNegotiatedEvent(this));
        sslClient.setOnCertificateStatus(new TSBCertificateStatusEvent(this));
        sslClient.setOnExtensionsReceived(new TSBExtensionsReceivedEvent(this));
    }

    /**
     * Key, DNS and session settings are reset first because the new ValidationEventBridge is built
     * over those same objects. Every buffer and storage is then emptied, connection and signing
     * state are reset, and the defaults are restored: system certificates on, the other three
     * flags off, and the cursor at -1.
     */
    public final void resetState() {
        keyContext.reset();
        dnsConfig.reset();
        sessionConfig.resetDefaults();
        validatorRegistry = new ValidationEventBridge(dnsConfig, keyContext, sessionConfig, null);
        SblistBuffer2 buffer = trustedCertBuffer;
        buffer.onClear();
        buffer.clearElements();
        SblistBuffer2 buffer1 = intermediateCertBuffer;
        buffer1.onClear();
        buffer1.clearElements();
        SblistBuffer2 buffer2 = caCertBuffer;
        buffer2.onClear();
        buffer2.clearElements();
        CrlStore crlStore = crlBuffer;
        crlStore.onClear();
        crlStore.clearElements();
        OcspResponseList ocspResponseList = ocspBuffer;
        ocspResponseList.onClear();
        ocspResponseList.clearElements();
        trustedCertStorage.clear();
        intermediateCertStorage.clear();
        caCertStorage.clear();
        crlStorage.clear();
        ocspStorage.clear();
        SblistBuffer2 buffer3 = clientCertBuffer;
        buffer3.onClear();
        buffer3.clearElements();
        SblistBuffer2 buffer4 = validatedCertBuffer;
        buffer4.onClear();
        buffer4.clearElements();
        clientCertStorage.clear();
        validationState.reset();
        tlsSettings.reset();
        certCursor = -1;
        tolerateMinorChainIssues = false;
        useSystemCertificates = true;
        ignoreSystemTrust = false;
        useMicrosoftCtl = false;
    }

    /**
     * Returns sessionConfig.alpnProtocols. setTlsExtensions writes this value and configureClient
     * passes it to the SSL layer for HTTPS clients.
     */
    public String getTlsExtensions() {
        return sessionConfig.alpnProtocols;
    }

    /**
     * Called repeatedly during a handshake, it returns one client certificate per call and null
     * when none remain. Only the first call of a handshake (cursor -1) reports the remote endpoint
     * and the acceptable-CA text to saveSessionData before starting at 0. Example: with two
     * certificates, successive calls return entry 0, entry 1, then null; with activeClientBuffer
     * null every call returns null.
     */
    @Override
    public final TElX509Certificate tsbCertificateNeededExEventCallback(EventSource sender) {
        if (certCursor < 0) {
            String hostName = ConnectionInfo.getRemoteEndpoint(sender);
            String caText = ConnectionInfo.getAcceptableCAsText(sender);
            saveSessionData(hostName, caText);
            certCursor = 0;
        }

        if (activeClientBuffer != null && certCursor < activeClientBuffer.items.size()) {
            TElX509CertificateEx cert = activeClientBuffer.getEntry(certCursor).data;
            certCursor++;
            return cert;
        }
        return null;
    }

    /**
     * Joins the saved bytes of each OCSP response in the list into one colon-separated string and
     * passes it, together with the remote endpoint, to setOcspStatus; entries of other types are
     * skipped. Example: responses whose string forms are a and b give a:b, and an empty list gives
     * an empty string.
     */
    @Override
    public final void tsbCertificateStatusEventCallback(
            EventSource sender,
            TSBCertificateStatusType status,
            ArrayList responses) {
        String hostName = ConnectionInfo.getRemoteEndpoint(sender);
        String combinedStatus = "";
        int count = responses.getCount();
        for (int i = 0; i < count; i++) {
            if (responses.get(i) instanceof TElOCSPResponse) {
                Object obj = responses.get(i);
                // saveFull gives the encoded response; a null result is converted with length 0.
                byte[] data = (obj instanceof TElOCSPResponse ? (TElOCSPResponse) obj : null).saveFull();
                int len = (data != null) ? data.length : 0;
                String binary = SBBufferUtils.binaryToString(data, 0, len);
                // While nothing has been collected, the first string is taken as is. A null string
                // at this point is skipped, so the next response becomes the first.
                if (combinedStatus == null || combinedStatus.length() == 0) {
                    if (combinedStatus != null) {
                        if (binary == null) {
                            continue;
                        }
                        combinedStatus = combinedStatus.concat(binary);
                    } else {
                        combinedStatus = binary;
                    }
                } else {
                    String prefix = (combinedStatus != null) ? (combinedStatus.concat(":")) : ":";
                    combinedStatus = (prefix == null) ? binary : ((binary == null) ? prefix : prefix.concat(binary));
                }
            }
        }
        setOcspStatus(hostName, combinedStatus);
    }

    /**
     * The library verdict is only a starting value. validateChain receives it in a one-element
     * flag array and may flip it, and the final flag decides between cvOk and cvInvalid. An
     * accepted chain also refreshes clientCertStorage from activeClientBuffer.
     */
    @Override
    public final void tsbCertificateValidateEventCallback(
            EventSource sender,
            TElX509Certificate certificate,
            TElX509CertificateValidateResult result) {
        // Besides returning host and IP, getPeerHostAndIp records whether client auth was
        // requested and installs clientCertStorage on a client that has none.
        String[] hostInfo = getPeerHostAndIp(sender);
        String host = hostInfo[0];
        String ip = hostInfo[1];
        // Only the leaf certificate of a chain is passed on for validation
        if (certificate.getChain() != null && !certificate.getChain().getCertificate(0).equals(certificate)) {
            // Chain members other than the first are marked cvOk here, so only the call for the
            // first certificate can reject the chain.
            result.Validity = TSBCertificateValidity.cvOk;
        } else {
            // Adds the chain certificates to validatedCertBuffer before validateChain runs.
            StorageCopyUtils.addChainCertificates(certificate, validatedCertBuffer);
            boolean conditionMet = result.Validity == TSBCertificateValidity.cvOk;
            boolean[] resultFlag = {conditionMet};
            validateChain(host, ip, resultFlag);
            conditionMet = ValueUtils.unpackBoolRef(resultFlag);
            if (conditionMet) {
                result.Validity = TSBCertificateValidity.cvOk;
                if (activeClientBuffer != null) {
                    StorageCopyUtils.copyCertificates(activeClientBuffer, clientCertStorage, true, true, false);
                } else {
                    clientCertStorage.clear();
                }
                return;
            }
            result.Validity = TSBCertificateValidity.cvInvalid;
        }
    }

    /**
     * Forwards to the overridable onCiphersNegotiated, which does nothing by default.
     */
    @Override
    public final void tsbCiphersNegotiatedEventCallback(EventSource sender) {
        onCiphersNegotiated(sender);
    }

    /**
     * Stores the server hint in validationState, logs it, and passes it with the endpoint to
     * applyClientKeyHint before answering. The identity comes from sessionConfig.certificateName
     * encoded as UTF-8. The returned bytes come from cloneArray over sessionConfig.sessionId, and
     * the cipher suite written to cipherSuiteRef is looked up from sessionConfig.sessionTicket.
     */
    @Override
    public final byte[] tsbClientKeyNeededEventCallback(
            EventSource sender,
            String s,
            byte[][] data,
            TSBInteger cipherSuiteRef) {
        validationState.hostName = s;
        logEvent("TLSExtensions.PreSharedIdentityHint", s);
        String hostName = ConnectionInfo.getRemoteEndpoint(sender);
        // applyClientKeyHint runs before sessionConfig is read, so any values it stores there are
        // the ones this callback returns.
        applyClientKeyHint(hostName, s);
        data = ValueUtils.resizeByteRows(data);
        data[0] = SBStrUtils.strToUTF8(sessionConfig.certificateName);
        byte[] cloned = SBBufferUtils.cloneArray(sessionConfig.sessionId);
        int cipherSuite = SslConfigurator.findCipherSuite(sessionConfig.sessionTicket);
        cipherSuiteRef.value = cipherSuite;
        return cloned;
    }

    @Override
    public final void tsbExtensionsReceivedEventCallback(
            EventSource sender,
            TSBSSLExtensionDisposition value) {
        onExtensionsReceived(sender, value);
    }

    /**
     * Same pattern as setTrustedCerts. A null argument leaves activeClientBuffer null, which makes
     * the certificate-needed callback return null and the validate callbacks clear
     * clientCertStorage.
     */
    public final void setClientCerts(SblistBuffer2 certs) {
        if (certs == activeClientBuffer) {
            return;
        }
        if (certs != null) {
            clientCertBuffer.copyFrom(certs);
            activeClientBuffer = clientCertBuffer;
        } else {
            SblistBuffer2 buffer = clientCertBuffer;
            buffer.onClear();
            buffer.clearElements();
            activeClientBuffer = null;
        }
    }

    /**
     * FTPS remote signing goes through the same path as SSL remote signing.
     */
    @Override
    public final byte[] tsbftpsRemoteSignEventCallback(
            EventSource sender,
            boolean keyState,
            TElPublicKeyMaterial material,
            TElPublicKeyCrypto crypto,
            byte[] data) {
        return tsbsslRemoteSignEventCallback(sender, material, crypto, data);
    }

    /**
     * Runs after the library validator finishes: it appends the validator log to
     * validationState.label, stores the validity as a numeric code along with the reason, and
     * records the chain. validateChain may override the verdict only when sessionConfig.verifyPeer
     * is set, as in the certificate-validate callback; the bridge is attached to the validator in
     * both cases.
     */
    @Override
    public final void tsbsslCertValidatorFinishedEventCallback(
            EventSource sender,
            TElX509CertificateValidator validator,
            TElX509Certificate certificate,
            TElX509CertificateValidateResult result) {
        String[] hostInfo = getPeerHostAndIp(sender);
        String host = hostInfo[0];
        String ip = hostInfo[1];
        ConnectionSettings connState = validationState;
        String logText = connState.label;
        String extra = validator.getInternalLogger().getLog().getText();
        // A null label takes the log as is, and a null log leaves the label unchanged.
        if (logText != null) {
            if (extra != null) {
                logText = logText.concat(extra);
            }
        } else {
            logText = extra;
        }
        connState.label = logText;
        // The validity code and reason are stored before any override, so they reflect the library
        // verdict rather than the one validateChain returns.
        int validityCode = CryptoMappings.validityToCode(result.Validity);
        connState.bufferSize = validityCode;
        connState.sequenceNumber = result.Reason;
        StorageCopyUtils.addChainCertificates(certificate, validatedCertBuffer);
        if (sessionConfig.verifyPeer) {
            boolean valid = result.Validity == TSBCertificateValidity.cvOk;
            boolean[] resultFlag = {valid};
            validateChain(host, ip, resultFlag);
            valid = ValueUtils.unpackBoolRef(resultFlag);
            if (valid) {
                result.Validity = TSBCertificateValidity.cvOk;
                if (activeClientBuffer != null) {
                    StorageCopyUtils.copyCertificates(activeClientBuffer, clientCertStorage, true, true, false);
                } else {
                    clientCertStorage.clear();
                }
            } else {
                result.Validity = TSBCertificateValidity.cvInvalid;
            }
        }
        validatorRegistry.attachEventSink(validator);
    }

    /**
     * Overridable hook for received TLS extensions; it is empty by default.
     */
    public void onExtensionsReceived(EventSource sender, TSBSSLExtensionDisposition disposition) {
    }

    /**
     * Only remote closes reach endSession; local closes are ignored.
     */
    @Override
    public final void tsbsslCloseSessionEventCallback(EventSource sender, boolean isRemote) {
        if (isRemote) {
            String remoteHost = ConnectionInfo.getRemoteEndpoint(sender);
            endSession(remoteHost);
        }
    }

    /**
     * Only remote session starts call prepareSession; the flag array passed in is not read
     * afterward.
     */
    @Override
    public final void tsbsslInitSessionEventCallback(EventSource sender, boolean isRemote) {
        if (isRemote) {
            String remoteHost = ConnectionInfo.getRemoteEndpoint(sender);
            prepareSession(remoteHost, new boolean[]{false});
        }
    }

    /**
     * Reports a remote session opening through handleSessionEstablished, passing the protocol
     * version name, cipher suite name and session id from validationState in the ip, uri and data
     * positions.
     */
    @Override
    public final void tsbsslOpenSessionEventCallback(EventSource sender, boolean isRemote) {
        if (isRemote) {
            String remoteHost = ConnectionInfo.getRemoteEndpoint(sender);
            String protoVersion = validationState.getVersionName();
            ConnectionSettings connState = validationState;
            String cipherSuiteName = connState.cipherSuiteName;
            byte[] sessionId = connState.sessionId;
            handleSessionEstablished(remoteHost, protoVersion, cipherSuiteName, sessionId, new boolean[]{false});
        }
    }

    /**
     * Builds a parameter string that describes how the data must be signed, hands the hash name,
     * parameters and request to handleRemoteSignResult, and returns the hex-decoded answer. For
     * levels 3 and 4 the request and answer pass through CryptoMappings; otherwise the request is
     * the hex of rawData and the answer is decoded as given. Any Throwable yields an empty array
     * instead of propagating.
     */
    @Override
    public final byte[] tsbsslRemoteSignEventCallback(
            EventSource source,
            TElPublicKeyMaterial publicKeyMaterial,
            TElPublicKeyCrypto cryptoInfo,
            byte[] rawData) {
        String hashAlg;
        String params;
        try {
            // With no crypto object, both the hash name and the parameters are empty strings.
            if (cryptoInfo != null) {
                final int type = cryptoInfo.getHashAlgorithm();
                hashAlg = CryptoMappings.hashAlgorithmNameFromId(type);
                params = cryptoInfo.getInputIsHash() ? "InputIsHash=1" : "InputIsHash=0";
                // Only RSA crypto adds a Scheme part: SSL3, PSS with its extra fields, or PKCS1
                // for any other RSA type. Other key types keep only the InputIsHash part.
                if (cryptoInfo instanceof TElRSAPublicKeyCrypto) {
                    final TElRSAPublicKeyCrypto rsaCrypto = (cryptoInfo instanceof TElRSAPublicKeyCrypto) ? (TElRSAPublicKeyCrypto)cryptoInfo : null;
                    if (rsaCrypto.getCryptoType() == TSBRSAPublicKeyCryptoType.rsapktSSL3) {
                        params = params.concat(";Scheme=SSL3");
                    } else {
                        final TElRSAPublicKeyCrypto rsaCrypto2 = (cryptoInfo instanceof TElRSAPublicKeyCrypto) ? (TElRSAPublicKeyCrypto)cryptoInfo : null;
                        // Example for PSS over an already-hashed input with salt size 32:
                        // InputIsHash=1;Scheme=PSS;SaltSize=32;TrailerField=t;MGFAlgorithm=m;StrLabel=s,
                        // where t, m and s come from the crypto object's getters.
                        if (rsaCrypto2.getCryptoType() == TSBRSAPublicKeyCryptoType.rsapktPSS) {
                            String prev = params.concat(";Scheme=PSS;SaltSize=");
                            final TElRSAPublicKeyCrypto rsaCrypto3 = (cryptoInfo instanceof TElRSAPublicKeyCrypto) ? (TElRSAPublicKeyCrypto)cryptoInfo : null;
                            String saltSize = Integer.toString(rsaCrypto3.getSaltSize());
                            if (prev == null) {
                                prev = saltSize;
                            } else if (saltSize != null) {
                                prev = prev.concat(saltSize);
                            }
                            params = prev;
                            String strPart = ";TrailerField=";
                            if (params != null) {
                                strPart = params.concat(";TrailerField=");
                            }
                            final TElRSAPublicKeyCrypto rsaCrypto4 = (cryptoInfo instanceof TElRSAPublicKeyCrypto) ? (TElRSAPublicKeyCrypto)cryptoInfo : null;
                            String trailerField = Integer.toString(rsaCrypto4.getTrailerField());
                            if (strPart == null) {
                                strPart = trailerField;
                            } else if (trailerField != null) {
                                strPart = strPart.concat(trailerField);
                            }
                            params = strPart;
                            strPart = ";MGFAlgorithm=";
                            if (params != null) {
                                strPart = params.concat(";MGFAlgorithm=");
                            }
                            final TElRSAPublicKeyCrypto rsaCrypto5 = (cryptoInfo instanceof TElRSAPublicKeyCrypto) ? (TElRSAPublicKeyCrypto)cryptoInfo : null;
                            String mgfAlgorithm = Integer.toString(rsaCrypto5.getMGFAlgorithm());
                            if (strPart == null) {
                                strPart = mgfAlgorithm;
                            } else if (mgfAlgorithm != null) {
                                strPart = strPart.concat(mgfAlgorithm);
                            }
                            if (strPart == null) {
                                strPart = ";StrLabel=";
                            } else {
                                strPart = strPart.concat(";StrLabel=");
                            }
                            final TElRSAPublicKeyCrypto rsaCrypto6 = (cryptoInfo instanceof TElRSAPublicKeyCrypto) ? (TElRSAPublicKeyCrypto)cryptoInfo : null;
                            String strLabel = rsaCrypto6.getStrLabel();
                            // A null label leaves the text ending in StrLabel= .
                            if (strPart == null) {
                                params = strLabel;
                            } else if (strLabel != null) {
                                params = strPart.concat(strLabel);
                            } else {
                                params = strPart;
                            }
                        } else {
                            params = params.concat(";Scheme=PKCS1");
                        }
                    }
                }
            } else {
                hashAlg = "";
                params = "";
            }
            int level = tlsSettings.level;
            int dataLength = (rawData != null) ? rawData.length : 0;
            // toHex is given the length explicitly, so null rawData is treated as zero bytes.
            String hexData = ValueUtils.toHex(rawData, dataLength);
            String request;
            if (level == 3 || level == 4) {
                request = CryptoMappings.createAsyncSignRequest(tlsSettings, params, hexData);
            } else {
                request = hexData;
            }
            // The hook returns its answer in output[0], which starts as an empty string.
            String[] output = new String[]{""};
            handleRemoteSignResult(hashAlg, params, request, output);
            // Level is read again after the hook, so any change the hook makes to
            // tlsSettings.level decides how the answer is processed.
            level = tlsSettings.level;
            String result = (level == 3 || level == 4) ? 
                CryptoMappings.processSignResponse(tlsSettings, ValueUtils.unpackStringRef(output)) : 
                ValueUtils.unpackStringRef(output);
            return ValueUtils.hexToBytes(result);
        } catch (Throwable e) {
            return SBUtils.emptyArray();
        }
    }

    /**
     * Collects connection details into a SignedDataEntry and passes its name, mimeType, uri and
     * content as host, ip, uri and data to handleSessionEstablished.
     */
    @Override
    public final void tsbtlsEstablishedEventCallback(EventSource sender) {
        SignedDataEntry info = new SignedDataEntry();
        ConnectionInfo.fillConnectionInfo(sender, info);
        String host = info.name;
        String ip = info.mimeType;
        String uri = info.uri;
        byte[] data = info.content;
        boolean[] flag = new boolean[]{false};
        handleSessionEstablished(host, ip, uri, data, flag);
    }

    /**
     * Receives both the TLS-established event and remote open-session events. The flag array is
     * created fresh for each call and its value is not read afterward.
     */
    public abstract void handleSessionEstablished(String host, String ip, String uri, byte[] data, boolean[] flag);

    /**
     * Unlike the init-session callback, TLS prepare calls prepareSession without checking which
     * side started the session.
     */
    @Override
    public final void tsbtlsPrepareEventCallback(EventSource sender) {
        String remoteHost = ConnectionInfo.getRemoteEndpoint(sender);
        prepareSession(remoteHost, new boolean[]{false});
    }

    @Override
    public final void tsbtlsShutdownEventCallback(EventSource sender) {
        String remoteHost = ConnectionInfo.getRemoteEndpoint(sender);
        endSession(remoteHost);
    }

    /**
     * Overridable hook, empty by default; tsbCiphersNegotiatedEventCallback calls it.
     */
    public void onCiphersNegotiated(EventSource sender) {
    }

    /**
     * Abstract signing hook: it receives the hash name, parameter string and request text, and
     * must write the answer into output[0], either as hex or, for levels 3 and 4, in the form
     * CryptoMappings.processSignResponse reads.
     */
    public abstract void handleRemoteSignResult(String hashAlg, String params, String data, String[] output);

    /**
     * No-op logging hook; the key-needed callback uses it to report the server hint.
     */
    public void logEvent(String message, String detail) {
    }

    /**
     * Returns an empty string unless overridden. It is read through the TLSPeerExtensions
     * property, which setProperty does not handle.
     */
    public String getTlsPeerExtensions() {
        return "";
    }

    /**
     * Before the validator runs, passes it the four policy flags, sessionConfig.authLevel and the
     * trusted, CA, CRL, OCSP and intermediate storages, which hold whatever the last
     * flushCertStorages put there. The bridge then attaches its handlers, and the same validator
     * is returned.
     */
    @Override
    public final TElX509CertificateValidator tsbsslCertValidatorPreparedEventCallback(
            EventSource sender,
            TElX509CertificateValidator validator,
            TElX509Certificate certificate) {
        CryptoMappings.configureValidator(validator, sessionConfig.authLevel,
                false, tolerateMinorChainIssues, 0, useSystemCertificates,
                ignoreSystemTrust, useMicrosoftCtl, trustedCertStorage,
                caCertStorage, crlStorage, ocspStorage, intermediateCertStorage);
        validatorRegistry.attachValidatorHandlers(validator);
        return validator;
    }

    /**
     * Decides the final chain verdict: flag[0] holds the library result on entry, and its value on
     * return is what the callbacks apply.
     */
    public abstract void validateChain(String host, String ip, boolean[] flag);

    /**
     * Called on TLS prepare and on remote session init with the remote endpoint.
     */
    public abstract void prepareSession(String host, boolean[] flag);

    /**
     * Receives the endpoint and acceptable-CA text once per handshake, on the first
     * client-certificate request.
     */
    public abstract void saveSessionData(String host, String caText);

    /**
     * Called on TLS shutdown and on remote session close.
     */
    public abstract void endSession(String host);

    /**
     * Receives the server hint before the key-needed callback reads sessionConfig.
     */
    public abstract void applyClientKeyHint(String host, String hint);

    /**
     * Receives the colon-joined OCSP response strings for the endpoint.
     */
    public abstract void setOcspStatus(String host, String status);

    /**
     * configureClient reads the signing level through this accessor rather than the field.
     */
    public ExternalCryptoData getTlsSettings() {
        return tlsSettings;
    }

    /**
     * Keys match case-insensitively and are tested in order. The first match handles the value and
     * returns, and unmatched keys fall through to the parent. The four boolean keys are parsed by
     * TypeConverter.parseBoolean.
     */
    @Override
    public void setProperty(String key, String value) {
        boolean tolerateChanged = ValueUtils.equalsIgnoreCaseNullable(key, "TolerateMinorChainIssues");
        if (tolerateChanged) {
            tolerateMinorChainIssues = TypeConverter.parseBoolean(value);
            return;
        }
        
        boolean useSystemChanged = ValueUtils.equalsIgnoreCaseNullable(key, "UseSystemCertificates");
        if (useSystemChanged) {
            useSystemCertificates = TypeConverter.parseBoolean(value);
            return;
        }
        
        boolean ignoreSystemTrustChanged = ValueUtils.equalsIgnoreCaseNullable(key, "IgnoreSystemTrust");
        if (ignoreSystemTrustChanged) {
            ignoreSystemTrust = TypeConverter.parseBoolean(value);
            return;
        }
        
        boolean msCtlChanged = ValueUtils.equalsIgnoreCaseNullable(key, "UseMicrosoftCTL");
        if (msCtlChanged) {
            useMicrosoftCtl = TypeConverter.parseBoolean(value);
            return;
        }
        
        boolean tlsExtChanged = ValueUtils.equalsIgnoreCaseNullable(key, "TLSExtensions");
        if (tlsExtChanged) {
            setTlsExtensions(value);
            return;
        }
        
        // The TLSSessionGroup value is stored in sessionConfig.serverName.
        boolean tlsSessionGroupChanged = ValueUtils.equalsIgnoreCaseNullable(key, "TLSSessionGroup");
        if (tlsSessionGroupChanged) {
            sessionConfig.serverName = value;
            return;
        }
        
        // Parses the value as a long, then narrows it to int before checking it. Anything not
        // above zero is rejected with code 1048580. Example: 300 sets the timeout to 300, 0 or -5
        // fail, and text that does not parse raises the format error.
        boolean tlsSessionLifetimeChanged = ValueUtils.equalsIgnoreCaseNullable(key, "TLSSessionLifetime");
        if (tlsSessionLifetimeChanged) {
            SslConfigBase sessionInfo = sessionConfig;
            long parsed;
            try {
                parsed = ValueUtils.parseLong(value);
            } catch (Throwable e) {
                ValueUtils.throwFormatError("Invalid Int32 value (%s)", new Object[]{value});
                throw null;
            }
            int lifetime = (int) parsed;
            if (lifetime <= 0) {
                throw new ComponentException(1048580, "Invalid value", null);
            }
            sessionInfo.timeout = lifetime;
            return;
        }
        
        // The purge interval goes to the cache returned by SBSSLSessionCache.sslSessionCache(),
        // not to this instance; unlike the lifetime, it has no lower-bound check.
        boolean tlsPurgeIntervalChanged = ValueUtils.equalsIgnoreCaseNullable(key, "TLSSessionPurgeInterval");
        if (tlsPurgeIntervalChanged) {
            TElSSLSessionCache cache = SBSSLSessionCache.sslSessionCache();
            long interval;
            try {
                interval = ValueUtils.parseLong(value);
            } catch (Throwable e) {
                ValueUtils.throwFormatError("Invalid Int32 value (%s)", new Object[]{value});
                throw null;
            }
            cache.setPurgeInterval((int) interval);
            return;
        }
        
        // The value is trimmed and matched case-insensitively: none, local and global select modes
        // 0, 1 and 2, and anything else raises error 1048580.
        boolean staticDnsChanged = ValueUtils.equalsIgnoreCaseNullable(key, "StaticDNS");
        if (staticDnsChanged) {
            String trimmedKey = ValueUtils.trimNullable(value);
            if (ValueUtils.equalsIgnoreCaseNullable(trimmedKey, "none")) {
                dnsConfig.setDnsMode(0);
            } else if (ValueUtils.equalsIgnoreCaseNullable(trimmedKey, "local")) {
                dnsConfig.setDnsMode(1);
            } else if (ValueUtils.equalsIgnoreCaseNullable(trimmedKey, "global")) {
                dnsConfig.setDnsMode(2);
            } else {
                ValueUtils.throwHexError(1048580, "Unsupported static DNS mode");
                throw null;
            }
            return;
        }
        
        // Mode 1 edits this component's own DNS manager and mode 2 the one from SBSocket; mode 0
        // fails with 1048578. The whole text goes to setText, and any exception from it becomes
        // error 1048580 carrying the cause.
        boolean staticIpAddressesChanged = ValueUtils.equalsIgnoreCaseNullable(key, "StaticIPAddresses");
        if (staticIpAddressesChanged) {
            int mode = dnsConfig.dnsMode;
            TElStaticDNSManager manager;
            if (mode == 1) {
                manager = dnsConfig.dnsManager;
            } else if (mode == 2) {
                manager = SBSocket.staticDNSManager();
            } else {
                ValueUtils.throwHexError(1048578, "Static DNS is disabled for this component");
                throw null;
            }
            try {
                manager.setText(value);
            } catch (Exception e) {
                CodeUtils.throwError(1048580, "Invalid static IP addresses format", e);
                throw null;
            }
            return;
        }
        
        // Handles keys naming a single domain. The DNS mode is checked first, then the key is
        // split at its brackets. A split that does not give exactly two parts fails with 1048577,
        // and the trimmed second part names the domain whose addresses are set.
        boolean startsWithPattern = SBStrUtils.stringStartsWith(key, "StaticIPAddress[", true);
        if (startsWithPattern) {
            int dnsModeSub = dnsConfig.dnsMode;
            TElStaticDNSManager subManager;
            if (dnsModeSub == 1) {
                subManager = dnsConfig.dnsManager;
            } else if (dnsModeSub == 2) {
                subManager = SBSocket.staticDNSManager();
            } else {
                ValueUtils.throwHexError(1048578, "Static DNS is disabled for this component");
                throw null;
            }
            String[] parts = ValueUtils.splitBracketPair(key);
            if (parts.length != 2) {
                ValueUtils.throwHexError(1048577, "No domain name specified");
                throw null;
            }
            String domainName = ValueUtils.trimNullable(parts[1]);
            String trimmedValue = ValueUtils.trimNullable(value);
            try {
                subManager.setAddresses(domainName, trimmedValue);
            } catch (Exception e) {
                CodeUtils.throwError(1048580, "Invalid static IP addresses format", e);
                throw null;
            }
            return;
        }
        
        super.setProperty(key, value);
    }

    /**
     * Reads the remote host and IP from whichever of the three client types raised the event. As
     * side effects it records whether client authentication was requested and installs
     * clientCertStorage on a client that has none. Any other sender yields two empty strings and
     * changes nothing.
     */
    public final String[] getPeerHostAndIp(EventSource sender) {
        String host = "";
        String ip = "";

        TElCustomSimpleSSLClient sslClient = null;
        TElSimpleFTPSClient ftpsClient = null;
        TElSSLClient sslClient2 = null;

        if (sender instanceof TElCustomSimpleSSLClient) {
            sslClient = (sender instanceof TElCustomSimpleSSLClient) ? (TElCustomSimpleSSLClient)sender : null;
            host = sslClient.getRemoteHost();
            ip = sslClient.getRemoteIP();
            validationState.encrypted = sslClient.getConnectionInfo().getClientAuthRequested();
            if (sslClient.getClientCertStorage() == null) {
                sslClient.setClientCertStorage(clientCertStorage);
            }
        } else if (sender instanceof TElSSLClient) {
            sslClient2 = (sender instanceof TElSSLClient) ? (TElSSLClient)sender : null;
            host = sslClient2.getRemoteHost();
            ip = sslClient2.getRemoteIP();
            validationState.encrypted = sslClient2.getConnectionInfo().getClientAuthRequested();
            if (sslClient2.getClientCertStorage() == null) {
                sslClient2.setClientCertStorage(clientCertStorage);
            }
        } else if (sender instanceof TElSimpleFTPSClient) {
            ftpsClient = (sender instanceof TElSimpleFTPSClient) ? (TElSimpleFTPSClient)sender : null;
            host = ftpsClient.getRemoteHost();
            ip = ftpsClient.getRemoteIP();
            // For FTPS, the client-auth flag comes from the control connection info.
            validationState.encrypted = ftpsClient.getControlConnectionInfo().getClientAuthRequested();
            if (ftpsClient.getClientCertStorage() == null) {
                ftpsClient.setClientCertStorage(clientCertStorage);
            }
        }

        return new String[]{host, ip};
    }

    /**
     * Same pattern as setTrustedCerts, applied to the CA list.
     */
    public final void setCaCerts(SblistBuffer2 certs) {
        if (certs == activeCaBuffer) {
            return;
        }
        if (certs != null) {
            caCertBuffer.copyFrom(certs);
            activeCaBuffer = caCertBuffer;
        } else {
            SblistBuffer2 buffer = caCertBuffer;
            buffer.onClear();
            buffer.clearElements();
            activeCaBuffer = null;
        }
    }

    /**
     * Resets the parent first, then this handler's own state.
     */
    @Override
    public void reset() throws ClassNotFoundException {
        super.reset();
        resetState();
    }

    /**
     * Only stores the value; configureClient later applies it to HTTPS clients.
     */
    public void setTlsExtensions(String value) {
        sessionConfig.alpnProtocols = value;
    }

    /**
     * Same pattern as setTrustedCerts, applied to the CRL list.
     */
    public final void setCrls(CrlStore crls) {
        if (crls == activeCrlBuffer) {
            return;
        }
        if (crls != null) {
            crlBuffer.copyFrom(crls);
            activeCrlBuffer = crlBuffer;
        } else {
            CrlStore buffer = crlBuffer;
            buffer.onClear();
            buffer.clearElements();
            activeCrlBuffer = null;
        }
    }

    /**
     * Same pattern as setTrustedCerts, applied to the OCSP response list.
     */
    public final void setOcspResponses(OcspResponseList responses) {
        if (responses == activeOcspBuffer) {
            return;
        }
        if (responses != null) {
            ocspBuffer.copyFrom(responses);
            activeOcspBuffer = ocspBuffer;
        } else {
            OcspResponseList buffer = ocspBuffer;
            buffer.onClear();
            buffer.clearElements();
            activeOcspBuffer = null;
        }
    }

    /**
     * Prepares a client before it connects. HTTPS clients get proxy configuration plus the
     * alpnProtocols extension, and other clients get SslConfigurator.applyClientSettings. Level 2
     * enables remote signing with certificate index 0 and registers this handler for remote-sign
     * events; other levels set the index to -1.
     */
    public final void configureClient(TElCustomSimpleSSLClient sslClient) {
        if (sslClient instanceof TElHTTPSClient) {
            TElHTTPSClient httpsClient = (sslClient instanceof TElHTTPSClient) ? (TElHTTPSClient)sslClient : null;
            HttpProxyConfigurer.configureProxy(httpsClient, dnsConfig, keyContext, sessionConfig);
            SslConfigurator.applyExtensions(sslClient.getClient(), sessionConfig.alpnProtocols);
        } else {
            SslConfigurator.applyClientSettings(sslClient, dnsConfig, keyContext, sessionConfig);
        }
        int level = getTlsSettings().level;
        if (level == 2) {
            sslClient.getRemoteSigningParams().setCertificateIndex(0);
            sslClient.setOnRemoteSign(new TSBSSLRemoteSignEvent(this));
        } else {
            sslClient.getRemoteSigningParams().setCertificateIndex(-1);
        }
        // Restarting the cursor, emptying validatedCertBuffer and installing clientCertStorage
        // give each new connection a fresh handshake state.
        certCursor = -1;
        SblistBuffer2 buffer = validatedCertBuffer;
        buffer.getClass();
        buffer.clearElements();
        sslClient.setClientCertStorage(clientCertStorage);
    }

    /**
     * Mirrors setProperty for the same keys, answering booleans as True or False and numbers in
     * decimal; TLSPeerExtensions can only be read.
     */
    @Override
    public String getProperty(String key) {
        if (ValueUtils.equalsIgnoreCaseNullable(key, "TolerateMinorChainIssues")) {
            return tolerateMinorChainIssues ? "True" : "False";
        }
        if (ValueUtils.equalsIgnoreCaseNullable(key, "UseSystemCertificates")) {
            return useSystemCertificates ? "True" : "False";
        }
        if (ValueUtils.equalsIgnoreCaseNullable(key, "IgnoreSystemTrust")) {
            return ignoreSystemTrust ? "True" : "False";
        }
        if (ValueUtils.equalsIgnoreCaseNullable(key, "UseMicrosoftCTL")) {
            return useMicrosoftCtl ? "True" : "False";
        }
        if (ValueUtils.equalsIgnoreCaseNullable(key, "TLSExtensions")) {
            return getTlsExtensions();
        }
        if (ValueUtils.equalsIgnoreCaseNullable(key, "TLSPeerExtensions")) {
            return getTlsPeerExtensions();
        }
        if (ValueUtils.equalsIgnoreCaseNullable(key, "TLSSessionGroup")) {
            return sessionConfig.serverName;
        }
        if (ValueUtils.equalsIgnoreCaseNullable(key, "TLSSessionLifetime")) {
            return Long.toString(sessionConfig.timeout);
        }
        if (ValueUtils.equalsIgnoreCaseNullable(key, "TLSSessionPurgeInterval")) {
            return Long.toString(SBSSLSessionCache.sslSessionCache().getPurgeInterval());
        }
        if (ValueUtils.equalsIgnoreCaseNullable(key, "StaticDNS")) {
            // A mode outside 0 to 2 reads as an empty string rather than failing.
            switch (dnsConfig.dnsMode) {
                case 0:
                    return "none";
                case 1:
                    return "local";
                case 2:
                    return "global";
                default:
                    return "";
            }
        }
        // In mode 0 the static address keys read as empty, where setProperty raises an error for
        // the same keys.
        if (ValueUtils.equalsIgnoreCaseNullable(key, "StaticIPAddresses")) {
            int mode = dnsConfig.dnsMode;
            if (mode == 1) {
                return dnsConfig.dnsManager.getText();
            }
            if (mode == 2) {
                return SBSocket.staticDNSManager().getText();
            }
            return "";
        } else if (SBStrUtils.stringStartsWith(key, "StaticIPAddress[", true)) {
            TElStaticDNSManager manager;
            int mode = dnsConfig.dnsMode;
            if (mode == 1) {
                manager = dnsConfig.dnsManager;
            } else if (mode == 2) {
                manager = SBSocket.staticDNSManager();
            } else {
                return "";
            }
            // A key without exactly two bracket parts reads as empty.
            String[] parts = ValueUtils.splitBracketPair(key);
            if (parts.length == 2) {
                String domain = ValueUtils.trimNullable(parts[1]);
                return manager.getAddresses(domain);
            }
            return "";
        }
        return super.getProperty(key);
    }
}
