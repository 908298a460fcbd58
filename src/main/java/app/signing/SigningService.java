/*
 * Runs the server side of a distributed-signing exchange. processRequest decodes an incoming JSON
 * or XML request, starts it on a standard server that has PKCS#1 and PSK request-signature
 * handlers plus X.509 and CMS sign-operation handlers, loads a certificate storage, applies search
 * criteria, then finishes the request and stores the resulting async state in externalSignature.
 * Library events arrive through the callback methods below. Most of them forward to a
 * ProviderEventListener when one is set. Per-request fields such as the search criteria,
 * digestAlgorithm, signatureScheme, signatureParams, the PSS flags and pskKeyId carry data between
 * those callbacks. initHandlers must run before any request, because every handler field is null
 * until then; the constructor and reset both call it.
 */
package app.signing;

import java.io.FileInputStream;
import java.io.InputStream;

import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBConstants;
import obnorix.Base.SBEncoding;
import obnorix.Base.SBStrUtils;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElDCEncoding;
import obnorix.Base.TElDCPKCS7SignParameters;
import obnorix.Base.TElDCX509SignParameters;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElRelativeDistinguishedName;
import obnorix.Base.TElStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TElX509CertificateValidateResult;
import obnorix.Base.TElX509CertificateValidator;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBCertificateValidateEvent;
import obnorix.Base.TSBCertificateValidity;
import obnorix.Base.TSBDCRequestedCertificatesOption;
import obnorix.Base.TSBRemoteSignatureType;
import obnorix.Base.TSBString;
import obnorix.Base.TSBTSPErrorEvent;
import obnorix.Base.TSBTimestampNeededEvent;
import obnorix.DC.SBDCJSONEnc;
import obnorix.DC.SBDCServer;
import obnorix.DC.SBDCXMLEnc;
import obnorix.DC.TElDCCMSSignOperationHandler;
import obnorix.DC.TElDCServerPKCS1RequestSignatureHandler;
import obnorix.DC.TElDCServerPSKRequestSignatureHandler;
import obnorix.DC.TElDCServerRequest;
import obnorix.DC.TElDCStandardServer;
import obnorix.DC.TElDCX509SignOperationHandler;
import obnorix.DC.TSBDCBeforeSignRequestEvent;
import obnorix.DC.TSBDCCMSPreparedEvent;
import obnorix.DC.TSBDCCMSTSPClientNeededEvent;
import obnorix.DC.TSBDCCMSTSPClientNeededEventParams;
import obnorix.DC.TSBDCCertificatesFoundEvent;
import obnorix.DC.TSBDCRemoteSignEvent;
import obnorix.DC.TSBDCServerCertificateValidateEvent;
import obnorix.DC.TSBDCServerPSKRequestSignatureHandlerKeySecretFoundEvent;
import obnorix.DC.TSBDCServerPSKRequestSignatureHandlerKeySecretNeededEvent;
import obnorix.DC.TSBDCServerParametersReceivedEvent;
import obnorix.DC.TSBDCSignRequestCompleteEvent;
import obnorix.PKI.SBPKCS11Base;
import obnorix.PKI.TElCMSSignature;
import obnorix.PKI.TElPKCS11CertStorage;
import obnorix.PKI.TElPKCS11CryptoProvider;
import obnorix.PKI.TElPKCS11SessionInfo;
import obnorix.PKI.TElSignedCMSMessage;
import obnorix.PKI.TElX509CertificateEx;
import obnorix.PKI.TSBSigPolicyQualifierType;
import obnorix.SSL.Client.TElCustomSimpleSSLClient;
import obnorix.SSL.Client.TSBSSLCertValidatorFinishedEvent;
import obnorix.SSL.Client.TSBSSLCertValidatorPreparedEvent;
import app.crypto.support.EventSender;

/**
 * The class registers itself as the callback target for every server, handler, TSP-client and
 * TLS-validation event it subscribes to. The callbacks tell CMS events from X.509 events by
 * checking the runtime type of the sender, so one method body serves both operation handlers.
 */
public class SigningService extends ConfigPropertyHandler
  implements TSBCertificateValidateEvent.Callback,
    TSBTSPErrorEvent.Callback, TSBTimestampNeededEvent.Callback,
    TSBDCBeforeSignRequestEvent.Callback, TSBDCCMSPreparedEvent.Callback,
    TSBDCCMSTSPClientNeededEvent.Callback,
    TSBDCCertificatesFoundEvent.Callback, TSBDCRemoteSignEvent.Callback,
    TSBDCServerCertificateValidateEvent.Callback,
    TSBDCServerPSKRequestSignatureHandlerKeySecretFoundEvent.Callback,
    TSBDCServerPSKRequestSignatureHandlerKeySecretNeededEvent.Callback, 
    TSBDCServerParametersReceivedEvent.Callback, TSBDCSignRequestCompleteEvent.Callback,
    TSBSSLCertValidatorFinishedEvent.Callback, TSBSSLCertValidatorPreparedEvent.Callback {
  /**
   * Created in initHandlers and owns all four handlers. The same instance is used for beginProcess
   * and every endProcess call of one request.
   */
  public TElDCStandardServer server;
  public TElDCServerPKCS1RequestSignatureHandler pkcs1Handler;
  public TElDCServerPSKRequestSignatureHandler pskHandler;
  public TElDCX509SignOperationHandler x509SignHandler;
  public TElDCCMSSignOperationHandler cmsSignHandler;
  public TimestampClient tspClient;
  /**
   * Final list that certificateList points to by default. initHandlers empties it rather than
   * replacing it.
   */
  public final CertificateSpecList defaultCertList;
  /**
   * When a certificate entry supplies the signing certificate, loadCertStorage adds every non-null
   * certificate in this list to the same memory storage.
   */
  public CertificateSpecList certificateList;
  public final ExternalCryptoData operationSettings;
  public final ProxySettingsData signatureState;
  public final NetworkSettings validationState;
  public final SslConfigBase tlsValidationState;
  public ValidationEventBridge validatorHook;
  public final CertificateSpecList defaultClientCertList;
  /**
   * Source of the certificates copied into clientCertStorage whenever a TLS server certificate is
   * accepted. When it is null, the storage is emptied instead.
   */
  public CertificateSpecList clientCertList;
  public final CertificateSpecList validationCertList;
  /**
   * The storage handed to the SSL client as its client-certificate storage after a successful
   * validation. It is refilled on each accepted validation.
   */
  public final TElMemoryCertStorage clientCertStorage;
  public final ConnectionSettings tlsState;
  /**
   * Storage used for the current request only. loadCertStorage sets it, and processRequest closes
   * it (for PKCS#11) and nulls it in its finally block.
   */
  public TElCustomCertStorage certStorage;
  /**
   * When non-null, this storage takes priority over certStorage in applyCertStorage and
   * hasMatchingCertificate, and loadCertStorage loads nothing.
   */
  public TElMemoryCertStorage memoryCertStorage;
  /**
   * Holds the request between server.beginProcess and the last endProcess. It is null outside
   * processRequest.
   */
  public TElDCServerRequest serverRequest;
  public TElPKCS11CryptoProvider pkcs11Provider;
  public CertificateEntry2 certificateSource;
  /**
   * Request text. processRequest base64-decodes it first when inputEncoding is 2. It is also
   * passed as the default file name to onFileRequest.
   */
  public String inputData;
  /**
   * Result of processRequest: either the async state text (base64 when outputEncoding is 2) or, on
   * the file-request path, the name returned by onFileRequest.
   */
  public String externalSignature;
  public int inputEncoding;
  public int outputEncoding;
  public boolean allowOSStorage;
  public boolean allowTokenStorage;
  public boolean allowFileStorage;
  public String storageUrl;
  public String dataUrl;
  public String goUrl;
  public String sessionId;
  public String tokenName;
  public String pkcs11Libraries;
  /**
   * When non-empty, requestSecret returns this value for every prompt without asking anyone.
   */
  public String cachedSecret;
  /**
   * Active criteria, together with keyId, keyUsage, fingerprint and storeType. They are refilled
   * from the requested* fields at each request, can be overwritten by the query of a pkcs11
   * storage URL or by onSearchResultsReady, and are pushed to the handlers by applySearchCriteria.
   */
  public String commonName;
  public String keyId;
  /**
   * Set by the PSK key-secret events. When non-empty, it is reported to the listener instead of
   * keyId as the key identifier. processRequest clears it at the start of each request.
   */
  public String pskKeyId;
  public String keyUsage;
  public String fingerprint;
  public String storeType;
  /**
   * Caller-supplied criteria, together with the four fields that follow. If any of them is
   * non-empty and no signing certificate is found, processRequest raises an error instead of
   * retrying with onSearchResultsReady.
   */
  public String requestedCommonName;
  public String requestedKeyId;
  public String requestedKeyUsage;
  public String requestedFingerprint;
  public String requestedStoreType;
  public String schemeParams;
  public boolean requireDefinedSignCert;
  public boolean remoteSigning;
  /**
   * Filled from the hash OID in the before-sign callback. It is reported to the listener and used
   * for RSA key parameters in the certificates-found callback.
   */
  public String digestAlgorithm;
  /**
   * Built up as semicolon-separated settings in the before-sign callback, for example
   * "InputIsHash=1;Scheme=PSS". Wherever it is reported, signatureParams is appended to it.
   */
  public String signatureScheme;
  public String signatureParams;
  public boolean usePSS;
  public boolean fixedPSSParams;
  public String fingerprintAlgorithm;
  public String tspHashAlgorithm;
  public String tspReqPolicy;
  public int tspAttemptCount;
  public String pendingText;
  /**
   * Bit flags read by the request code. 0x1 turns off the requirement for a signed request, 0x2
   * refuses X.509 signing, 0x4 refuses CMS signing, 0x8 ignores the TSP service ID sent in the
   * request, 0x10 and 0x20 make the CMS handler ignore the request's signing time and PKCS#7
   * settings, and 0x40 makes it always timestamp signatures.
   */
  public int signingOptions;
  public String policyId;
  public String policyHashAlgorithm;
  public String policyHash;
  public String policyUri;
  public ProviderEventListener listener;
  public String signingTime;
  public String tspServiceUrl;

  /**
   * The argument is not read. The field is set to 0 whatever value is passed, and the five clear
   * methods below follow the same pattern with "".
   */
  public final void resetInputEncoding(int value) {
    inputEncoding = 0;
    }

  public final void resetOutputEncoding(int value) {
    outputEncoding = 0;
    }

  public final void clearStorageUrl(String value) {
    storageUrl = "";
    }

  public final void clearPendingText(String value) {
    pendingText = "";
    }

  public final void clearInputData(String value) {
    inputData = "";
    }

  public final void clearSigningTime(String value) {
    signingTime = "";
    }

  public final void clearTspServiceUrl(String value) {
  tspServiceUrl = "";
  }

  /**
   * Delegates to pskHandler, so it and clearKeySecret need initHandlers to have run first; before
   * that pskHandler is null.
   */
  public final void clearKeyId(String value) {
  pskHandler.setKeyID("");
  }

  public final void clearKeySecret(String value) {
  pskHandler.setKeySecret("");
  }

  /**
   * Builds a fresh server and handler set, wires every event back to this object, and returns all
   * state objects and properties to their defaults. The final state objects are reset in place
   * because they cannot be reassigned.
   */
  public final void initHandlers() throws ClassNotFoundException {
    // server
    server = new TElDCStandardServer();
    // This is only the default; processRequest sets it again for each request from bit 0x1 of
    // signingOptions.
    server.getSecurityParameters().setRequireSignature(true);
    server.setOnParametersReceived(new TSBDCServerParametersReceivedEvent(this));
    // PKCS#1
    pkcs1Handler = new TElDCServerPKCS1RequestSignatureHandler();
    pkcs1Handler.setOnCertificateValidate(new TSBDCServerCertificateValidateEvent(this));
    // Request-signature handlers check the incoming request itself. The PKCS#1 handler's
    // certificate check is answered by tsbdcServerCertificateValidateEventCallback.
    server.addRequestSignatureHandler(pkcs1Handler);
    // PSK
    pskHandler = new TElDCServerPSKRequestSignatureHandler();
    pskHandler.setOnKeySecretNeeded(new TSBDCServerPSKRequestSignatureHandlerKeySecretNeededEvent(this));
    pskHandler.setOnKeySecretFound(new TSBDCServerPSKRequestSignatureHandlerKeySecretFoundEvent(this));
    server.addRequestSignatureHandler(pskHandler);
    // X.509 operation
    x509SignHandler = new TElDCX509SignOperationHandler();
    // The X.509 handler gets the same four callbacks as the CMS handler below. The CMS handler
    // additionally gets the CMS-prepared and TSP-client-needed events.
    x509SignHandler.setOnBeforeSignRequest(new TSBDCBeforeSignRequestEvent(this));
    x509SignHandler.setOnSignRequestComplete(new TSBDCSignRequestCompleteEvent(this));
    x509SignHandler.setOnRemoteSign(new TSBDCRemoteSignEvent(this));
    x509SignHandler.setOnCertificatesFound(new TSBDCCertificatesFoundEvent(this));
    server.addOperationHandler(x509SignHandler);
    // CMS operation
    cmsSignHandler = new TElDCCMSSignOperationHandler();
    cmsSignHandler.setOnBeforeSignRequest(new TSBDCBeforeSignRequestEvent(this));
    cmsSignHandler.setOnSignRequestComplete(new TSBDCSignRequestCompleteEvent(this));
    cmsSignHandler.setOnRemoteSign(new TSBDCRemoteSignEvent(this));
    cmsSignHandler.setOnCertificatesFound(new TSBDCCertificatesFoundEvent(this));
    cmsSignHandler.setOnCMSPrepared(new TSBDCCMSPreparedEvent(this));
    cmsSignHandler.setOnTSPClientNeeded(new TSBDCCMSTSPClientNeededEvent(this));
    server.addOperationHandler(cmsSignHandler);
    // TSP
    tspClient = new TimestampClient();
    // Besides the timestamp-needed event, the TSP client gets a TimestampRequestHandler bound to
    // this service, and its error event updates the client's attempt limit.
    tspClient.addCallback(new TimestampRequestHandler(this));
    tspClient.setOnTimestampNeeded(new TSBTimestampNeededEvent(this));
    tspClient.setOnTSPError(new TSBTSPErrorEvent(this));
    // state
    signatureState.reset();
    validationState.resetDefaults();
    tlsValidationState.resetDefaults();
    // Built after the three state objects are reset so that it wraps their default values. The TLS
    // validator callbacks use it to attach handlers.
    validatorHook = new ValidationEventBridge(validationState, signatureState, tlsValidationState, null);
    defaultCertList.clearElements();
    operationSettings.resetFields();
    defaultClientCertList.clearElements();
    validationCertList.clearElements();
    clientCertStorage.clear();
    tlsState.reset();
    // internals
    this.certificateSource = null;
    this.serverRequest = null;
    this.certStorage = null;
    this.pkcs11Provider = null;
    this.memoryCertStorage = null;
    // properties
    inputData = "";
    externalSignature = "";
    inputEncoding = 0;
    outputEncoding = 0;
    // All three storage kinds are allowed by default. Parameters received from the request can
    // switch them off before loadCertStorage runs.
    allowOSStorage = true;
    allowTokenStorage = true;
    allowFileStorage = true;
    storageUrl = "";
    dataUrl = "";
    goUrl = "";
    sessionId = "";
    tokenName = "";
    this.pkcs11Libraries = "";
    cachedSecret = "";
    policyId = "";
    policyHashAlgorithm = "";
    policyHash = "";
    policyUri = "";
    commonName = "";
    keyId = "";
    keyUsage = "";
    fingerprint = "";
    storeType = "";
    requestedCommonName = "";
    requestedKeyId = "";
    requestedKeyUsage = "";
    requestedFingerprint = "";
    requestedStoreType = "";
    schemeParams = "";
    requireDefinedSignCert = false;
    remoteSigning = false;
    digestAlgorithm = "";
    signatureScheme = "";
    signatureParams = "";
    usePSS = false;
    fixedPSSParams = false;
    tspHashAlgorithm = "";
    tspReqPolicy = "";
    // Default attempt count copied into the TSP client after a timestamp error.
    tspAttemptCount = 1;
    pendingText = "";
    signingOptions = 0;
    }

  /**
   * Final fields must be assigned here before initHandlers runs, because initHandlers resets them
   * in place. The listener comes from owner when owner implements ProviderEventListener; the
   * eventListener argument goes only to the superclass constructor.
   */
  public SigningService(Object owner, Object eventListener) throws ClassNotFoundException {
    super(owner, eventListener);
    setEventListener(owner);
    // handlers
    server = null;
    pkcs1Handler = null;
    pskHandler = null;
    x509SignHandler = null;
    cmsSignHandler = null;
    tspClient = null;
    // state
    defaultCertList = new CertificateSpecList();
    // certificateList starts as an alias of defaultCertList, and clientCertList starts as an alias
    // of defaultClientCertList in the same way.
    certificateList = defaultCertList;
    operationSettings = new ExternalCryptoData();
    signatureState = new ProxySettingsData();
    validationState = new NetworkSettings();
    tlsValidationState = new SslConfigBase();
    validatorHook = null;
    defaultClientCertList = new CertificateSpecList();
    clientCertList = defaultClientCertList;
    validationCertList = new CertificateSpecList();
    clientCertStorage = new TElMemoryCertStorage(null);
    tlsState = new ConnectionSettings();
    certStorage = null;
    this.memoryCertStorage = null;
    initHandlers();
    }

  /**
   * Arguments that do not implement ProviderEventListener, null included, leave the current
   * listener unchanged.
   */
  public void setEventListener(Object eventListener) {
    if (eventListener instanceof ProviderEventListener)
    {
      this.listener = (ProviderEventListener)eventListener;
    }
  }

  /**
   * The single-element accept array lets the listener veto the signature. The caller reads the
   * element back into the library's Accept flag.
   */
  public void notifySignRequest(int operation, String hashAlgorithm, byte[] digest, String keyIdentifier, String signatureScheme, boolean[] accept)
  {
    if (listener != null) {
      listener.fireSignRequest(operation, hashAlgorithm, digest, keyIdentifier, signatureScheme, "", accept);
    }
  }

  public void notifySignRequestCompleted(int operation, String hashAlgorithm, byte[] digest, String keyIdentifier, String signatureScheme, byte[] signature)
  {
    if (listener != null) {
      listener.fireSignRequestCompleted(operation, hashAlgorithm, digest, keyIdentifier, signatureScheme, "", signature);
    }
  }

  /**
   * The listener writes its signed result into Signature[0], which performRemoteSign reads back.
   * Handle and Digest are not both forwarded: an empty string is passed in place of the handle
   * argument.
   */
  public void notifyExternalSign(long Handle, String HashAlgorithm, String SignatureScheme, String Digest, String[] Signature)
  {
    if (listener != null) {
      listener.fireExternalSign("", HashAlgorithm, SignatureScheme, "", Digest, Signature);
    }
  }

  /**
   * The key ID is stored before the listener is asked, so later sign notifications report this PSK
   * key instead of keyId.
   */
  public void requestKeySecret(String keyId, String[] keySecret)
  {
    this.pskKeyId = keyId;
    if (listener != null) {
      listener.fireKeySecretNeeded(keyId, keySecret);
    }
  }

  public void notifyCustomParametersReceived(String parameters)
  {
    if (listener != null) {
      listener.fireCustomParametersReceived(parameters);
    }
  }

  public void notifyParameterReceived(String oid, String value)
  {
    if (listener != null) {
      listener.fireParameterReceived(oid, value);
    }
  }

  /**
   * Empty hook. processRequest calls it with a search filter and reads fileName[0] back, so
   * without an override the name stays "" and the remote-signing fallback runs.
   */
  public void onFileRequest(String dialogText, String filter, String defaultFileName, String[] fileName)
  {
  }

  /**
   * Empty hook called by requestSecret. Without an override, the secret stays "" and cancel stays
   * false.
   */
  public void onSecretRequest(String type, String prompt, String[] secret, boolean[] cancel)
  {
  }

  /**
   * Empty hook called when no signing certificate was found. Without an override, all five
   * criteria come back as "" and become the active criteria.
   */
  public void onSearchResultsReady(String[] commonName, String[] keyId, String[] keyUsage, String[] fingerprint, String[] storeType)
  {
  }

  /**
   * Sources are tried in order: a non-empty cachedSecret, then onSecretRequest when a listener is
   * set, else "". For example, with cachedSecret "abc" the result is "abc" and no prompt is made.
   * A cancelled prompt yields "" whatever secret was entered.
   */
  public final String requestSecret(String type, String prompt)
  {
    boolean cancel = false;
    String secret;
    if ((cachedSecret != null) && (cachedSecret.length() > 0))
    {
      secret = cachedSecret;
    }
    else if (listener != null)
    {
      String[] secretOut = { "" };
      boolean[] cancelOut = { false };
      onSecretRequest(type, prompt, secretOut, cancelOut);
      secret = ValueUtils.getValue(secretOut);
      cancel = ValueUtils.getValue(cancelOut);
    }
    else
    {
      secret = "";
    }
    return cancel ? "" : secret;
  }

  public NetworkSettings getValidationState()
  {
    return validationState;
  }

  public SslConfigBase getTlsValidationState()
  {
    return tlsValidationState;
  }

  public CertificateSpecList getValidationCertList()
  {
    return validationCertList;
  }

  /**
   * Reads the whole stream from position 0 as UTF-8 text. The text is rewritten so that a
   * collection of async states becomes a sequence of single states. The JSON branch is used when
   * operationSettings.level is 4, which is the level that selects JSON output in processRequest.
   */
  public final void loadAsyncState(TElStream stream)
  {
    stream.setPosition(0L);

    // Reads exactly the stream length. A zero-length stream gives an empty state, which
    // processRequest later treats as a failed result on the file-request path.
    byte[] content = ValueUtils.setLength((int)stream.getLength(), (byte[])null);
    stream.read(content, 0, content != null ? content.length : 0);

    String state = SBStrUtils.utf8ToStr(content);
    boolean isJsonState = this.operationSettings.level == 4;
    // Searches run on a lower-cased copy so that key matching ignores case. The found positions
    // are applied to the original text, which works because lower-casing does not change the
    // length of this text.
    String stateLower = SBStrUtils.stringToLower(state);
    if (isJsonState)
    {
      // stringIndexOf returns a 1-based position here, so a result above 0 means the collection
      // key was found.
      if (SBStrUtils.stringIndexOf(stateLower, "\"secureblackboxasyncstatecollection\"") > 0)
      {
        // 28 is the length of the single-state key prefix being searched for. If that prefix
        // starts at position p, characters 1 to p+27 are removed, leaving the text just after the
        // prefix. For example, p = 40 removes 67 characters.
        String collectionTail = SBStrUtils.stringRemove(state, 1, SBStrUtils.stringIndexOf(stateLower, "{\"secureblackboxasyncstate\":") + 28);
        // A new wrapper key is prepended. Then each separator between array elements (with "Type"
        // in either case) gets its own wrapper key, and the closing "]}}}" of the array collapses
        // to "}".
        state = SBStrUtils.stringReplace(SBStrUtils.stringReplace(SBStrUtils.stringReplace(collectionTail != null
            ? "{\"ObnoRixAsyncState\":".concat(collectionTail) : "{\"ObnoRixAsyncState\":",
            "}},{\"Type\"", "}}}{\"SecureBlackboxAsyncState\":{\"Type\""), "}},{\"type\"",
            "}}}{\"SecureBlackboxAsyncState\":{\"Type\""), "]}}}", "}");
      }
    }
    else
    {
      int collectionXmlPos = SBStrUtils.stringIndexOf(stateLower, "<secureblackboxasyncstatecollection>");
      if (collectionXmlPos > 0)
      {
        // Removes the text from the collection tag up to the first single-state tag. The slice
        // after that cuts the root from its closing states tag onward.
        String root = SBStrUtils.stringRemove(state, collectionXmlPos, SBStrUtils.stringIndexOf(stateLower, "<secureblackboxasyncstate>") - collectionXmlPos);
        state = SBStrUtils.stringRemove(root, SBStrUtils.stringIndexOf(SBStrUtils.stringToLower(root), "</states>"));
      }
    }
    if (this.outputEncoding == 2) {
      this.externalSignature = SBEncoding.base64EncodeString(state, false);
    } else {
      this.externalSignature = state;
    }
  }

  /**
   * Property names match case-insensitively. Names not listed here go to the superclass, so the
   * same name must not be handled in both places.
   */
  @Override
  public void setProperty(String property, String value)
  {
    if (ValueUtils.equalsIgnoreCaseNullable(property, "RequireDefinedSignCert"))
      requireDefinedSignCert = TypeConverter.parseBooleanOrDefault(value, false);
    else if (ValueUtils.equalsIgnoreCaseNullable(property, "SchemeParams"))
      schemeParams = value;
    else if (ValueUtils.equalsIgnoreCaseNullable(property, "FingerprintAlgorithm"))
      fingerprintAlgorithm = value;
    else if (ValueUtils.equalsIgnoreCaseNullable(property, "TspHashAlgorithm"))
      tspHashAlgorithm = value;
    else if (ValueUtils.equalsIgnoreCaseNullable(property, "TspReqPolicy"))
      tspReqPolicy = value;
    else if (ValueUtils.equalsIgnoreCaseNullable(property, "TspAttemptCount")) {
      try {
        // The parsed long is narrowed to int. Unparseable text, for example "three", raises the
        // formatted error instead of keeping the old count.
        tspAttemptCount = (int)ValueUtils.parseLongValue(value);
      } catch (Throwable e) {
        ValueUtils.throwFormatted("Invalid Int32 value (%s)", new Object[] { value });
      }
    }
    else if (ValueUtils.equalsIgnoreCaseNullable(property, "PolicyID"))
      policyId = value;
    else if (ValueUtils.equalsIgnoreCaseNullable(property, "PolicyHash"))
      policyHash = value;
    else if (ValueUtils.equalsIgnoreCaseNullable(property, "PolicyHashAlgorithm"))
      policyHashAlgorithm = value;
    else if (ValueUtils.equalsIgnoreCaseNullable(property, "PolicyURI"))
      policyUri = value;
    else
      super.setProperty(property, value); 
}

  /**
   * DataURL, GoURL, SessionID, TokenName and TokensLibraries can be read but not set here; they
   * are filled by the parameters-received callback. The TLS entries read ConnectionSettings fields
   * that the validation callbacks fill: encrypted holds the client-auth-requested flag, label the
   * validation log, bufferSize the validity code and sequenceNumber the reason.
   */
  @Override
  public String getProperty(String property) {
    if (ValueUtils.equalsIgnoreCaseNullable(property, "DataURL"))
      return dataUrl;
    if (ValueUtils.equalsIgnoreCaseNullable(property, "GoURL"))
      return goUrl;
    if (ValueUtils.equalsIgnoreCaseNullable(property, "SessionID"))
      return sessionId;
    if (ValueUtils.equalsIgnoreCaseNullable(property, "TokenName"))
      return tokenName;
    if (ValueUtils.equalsIgnoreCaseNullable(property, "TokensLibraries"))
      return pkcs11Libraries;
    if (ValueUtils.equalsIgnoreCaseNullable(property, "RequireDefinedSignCert"))
      return requireDefinedSignCert ? "True" : "False";
    if (ValueUtils.equalsIgnoreCaseNullable(property, "SchemeParams"))
      return schemeParams;
    if (ValueUtils.equalsIgnoreCaseNullable(property, "FingerprintAlgorithm"))
      return fingerprintAlgorithm;
    if (ValueUtils.equalsIgnoreCaseNullable(property, "TspHashAlgorithm"))
      return tspHashAlgorithm;
    if (ValueUtils.equalsIgnoreCaseNullable(property, "TspReqPolicy"))
      return tspReqPolicy;
    if (ValueUtils.equalsIgnoreCaseNullable(property, "TspAttemptCount"))
      return Long.toString(tspAttemptCount);
    if (ValueUtils.equalsIgnoreCaseNullable(property, "PolicyID"))
      return policyId;
    if (ValueUtils.equalsIgnoreCaseNullable(property, "PolicyHash"))
      return policyHash;
    if (ValueUtils.equalsIgnoreCaseNullable(property, "PolicyHashAlgorithm"))
      return policyHashAlgorithm;
    if (ValueUtils.equalsIgnoreCaseNullable(property, "PolicyURI"))
      return policyUri;
    if (ValueUtils.equalsIgnoreCaseNullable(property, "TLSClientAuthRequested"))
      return this.tlsState.encrypted ? "True" : "False";
    if (ValueUtils.equalsIgnoreCaseNullable(property, "TLSValidationLog"))
      return this.tlsState.label;
    if (ValueUtils.equalsIgnoreCaseNullable(property, "TLSChainValidationResult"))
      return Long.toString(this.tlsState.bufferSize);
    if (ValueUtils.equalsIgnoreCaseNullable(property, "TLSChainValidationDetails"))
      return Long.toString(this.tlsState.sequenceNumber);
    return super.getProperty(property);
  }

  /**
   * Both operation handlers always receive the same storage. certStorage may be null here, for
   * example after a system-scheme URL, which leaves the handlers without a storage.
   */
  public void applyCertStorage()
  {
    if (this.memoryCertStorage != null)
    {
      x509SignHandler.setCertStorage(this.memoryCertStorage);
      cmsSignHandler.setCertStorage(this.memoryCertStorage);
    }
    else
    {
      x509SignHandler.setCertStorage(certStorage);
      cmsSignHandler.setCertStorage(certStorage);
    }
  }

  /**
   * storeType is not passed to the handlers. The method must run again whenever the criteria
   * change, which is why processRequest calls it after onSearchResultsReady.
   */
  public final void applySearchCriteria()
  {
    x509SignHandler.getCertSearchCriteria().setCommonName(commonName);
    x509SignHandler.getCertSearchCriteria().setKeyID(keyId);
    x509SignHandler.getCertSearchCriteria().setKeyUsage(keyUsage);
    x509SignHandler.getCertSearchCriteria().setFingerprint(fingerprint);
    x509SignHandler.setRequireDefinedSignCert(requireDefinedSignCert);
    cmsSignHandler.getCertSearchCriteria().setCommonName(commonName);
    cmsSignHandler.getCertSearchCriteria().setKeyID(keyId);
    cmsSignHandler.getCertSearchCriteria().setKeyUsage(keyUsage);
    cmsSignHandler.getCertSearchCriteria().setFingerprint(fingerprint);
    cmsSignHandler.setRequireDefinedSignCert(requireDefinedSignCert);
  }

  /**
   * Only certificates with a private key are considered. The criteria are tried in order (common
   * name, fingerprint, key ID, key usage), and the first certificate matching any one of them ends
   * the search with true. With no storage, the result is false.
   */
  public final boolean hasMatchingCertificate()
  {
    TElCustomCertStorage activeStorage = this.memoryCertStorage != null ? this.memoryCertStorage : certStorage;
    if (activeStorage == null) return false;
    boolean matches = false;
    int totalCertificates = activeStorage.getCount();
    for (int absoluteIndex = 0; absoluteIndex < totalCertificates; absoluteIndex++)
    {
      TElX509Certificate candidateCert = activeStorage.getCertificate(absoluteIndex);
      if (candidateCert.getPrivateKeyExists())
      {
        // The common name is compared whenever the certificate has one, even when the commonName
        // criterion is empty. In that case the comparison just fails and the other criteria are
        // tried.
        if ((!matches) && (!SBStrUtils.stringIsEmpty(candidateCert.getSubjectName().CommonName)))
          matches = SBStrUtils.stringEquals(candidateCert.getSubjectName().CommonName, commonName);
        if ((!matches) && (!SBStrUtils.stringIsEmpty(fingerprint)))
        {
          // The fingerprint criterion may be given as MD5, SHA-1 or SHA-256 hex. Each form is
          // compared with the comparison flag set, so a SHA-1 fingerprint matches at the second
          // comparison.
          String md5Fingerprint = SBBufferUtils.digestToStr128(candidateCert.getHashMD5(), true);
          String sha1Fingerprint = SBBufferUtils.digestToStr160(candidateCert.getHashSHA1(), true);
          String sha256Fingerprint = SBBufferUtils.digestToStr256(candidateCert.getHashSHA256(), true);

          matches = SBStrUtils.stringEquals(md5Fingerprint, fingerprint, true);
          if (!matches)
            matches = SBStrUtils.stringEquals(sha1Fingerprint, fingerprint, true);
          if (!matches)
            matches = SBStrUtils.stringEquals(sha256Fingerprint, fingerprint, true);
        }
        if ((!matches) && (!SBStrUtils.stringIsEmpty(keyId)))
        {
          // The key ID criterion is compared with the subject key identifier rendered as text by
          // binaryToString.
          String subjectKeyIdentifier = SBBufferUtils.binaryToString(candidateCert.getExtensions().getSubjectKeyIdentifier().getValue());

          matches = SBStrUtils.stringEquals(subjectKeyIdentifier, keyId, true);
        }
        if ((!matches) && (!SBStrUtils.stringIsEmpty(keyUsage)))
          matches = SBDCServer.checkKeyUsage(candidateCert, keyUsage);
        if (matches)
          return matches;
      }
    }
    return matches;
  }

  /**
   * Sources are tried in this order: an existing memoryCertStorage, which loads nothing; a
   * certificate from certificateSource, which goes into a new memory storage; then storageUrl. On
   * failure, certStorage is reset to null; an OperationException is rethrown as is, and any other
   * exception is wrapped with a message.
   */
  public final void loadCertStorage()
  {
    if (this.memoryCertStorage != null) return;
    int error = 0;
    if (this.certificateSource != null)
    {
      TElX509CertificateEx certificate = this.certificateSource.certificate;
      if (certificate != null)
      {
        TElMemoryCertStorage memoryStorage = new TElMemoryCertStorage(null);
        this.certStorage = memoryStorage;
        try
        {
          // storeType is set only after the add succeeds, so a failed load leaves storeType as
          // processRequest set it.
          memoryStorage.add(certificate, true);
          this.storeType = "memory";
        }
        catch (OperationException E)
        {
          this.certStorage = null;
          throw E;
        }
        catch (Exception E) {
          this.certStorage = null;
          CodeUtils.throwWithMessage(E, "Failed to load the certificate storage");
        }
        if (this.certificateList != null)
        {
          int listCount = this.certificateList.items.size();
          for (int listIndex = 0; listIndex < listCount; listIndex++)
            if (this.certificateList.getEntry(listIndex).certificate != null)
              this.certStorage.add(this.certificateList.getEntry(listIndex).certificate, true);
        }
        // Returns without looking at storageUrl, so a certificate entry overrides any storage URL.
        return;
      }
    }

    int pos = SBStrUtils.stringIndexOf(this.storageUrl, "://");
    String scheme;
    String storageLocation;
    if (pos >= 1)
    {
      scheme = SBStrUtils.stringSubstring(this.storageUrl, 1, pos - 1);
      storageLocation = SBStrUtils.stringSubstring(this.storageUrl, pos + 3);
    }
    else
    {
      storageLocation = this.storageUrl;
      scheme = storageLocation != null && storageLocation.length() != 0 ? "file" : "unspecified";
    }

    if (SBStrUtils.stringCompareIgnoreCase(scheme, "unspecified") == 0) return;
    // When the system scheme is not allowed, control falls through to the pkcs11 test and ends
    // with the unsupported-location error. A disallowed file scheme ends the same way.
    if ((SBStrUtils.stringCompareIgnoreCase(scheme, "system") == 0) && (this.allowOSStorage))
    {
      // nothing is loaded for the system store
      return;
    }
    if ((SBStrUtils.stringCompareIgnoreCase(scheme, "file") == 0) && (this.allowFileStorage))
    {
      this.certStorage = new TElMemoryCertStorage(null);
      try
      {
        // The four branches show how the detected format is handled: 1 is a single certificate
        // file, 2 is PEM, 3 is PFX and 4 is PKCS#7. Any other value raises the unsupported-format
        // error.
        int format = TElX509Certificate.detectCertFileFormat(storageLocation);

        switch (format)
        {
        case 1:
          TElX509Certificate cert = new TElX509Certificate(null);
          error = cert.loadFromFileAuto(storageLocation, "");
          if (error != 0)
            ValueUtils.throwHexError(17825796, "Unsupported certificate storage format");
          this.certStorage.add(cert, false);
          break;
        case 2:
          // The storage path is passed as the prompt, so a cachedSecret is used as the password
          // for any PEM or PFX file.
          String pemPassword = requestSecret("Read password for PEM file", storageLocation);
          InputStream pemInputStream = new FileInputStream(storageLocation);
          try {
            error = this.certStorage.loadFromStreamPEM(pemInputStream, pemPassword, 0);
          } finally {
            pemInputStream.close();
          }
          break;
        case 3:
          String pfxPassword = requestSecret("Read password for PFX file", storageLocation);
          InputStream pfxStream = new FileInputStream(storageLocation);
          try {
            error = this.certStorage.loadFromStreamPFX(pfxStream, pfxPassword, 0);
          } finally {
            pfxStream.close();
          }
          break;
        case 4:
          InputStream p7sStream = new FileInputStream(storageLocation);
          try {
            error = this.certStorage.loadFromStreamPKCS7(p7sStream, 0);
          } finally {
            p7sStream.close();
          }
          break;
        default:
          ValueUtils.throwHexError(17825796, "Unsupported certificate storage format");
        }

        // This check covers the PEM, PFX and PKCS#7 loads; case 1 checks its own result above.
        if (error != 0)
          ValueUtils.throwHexError(error, "Failed to load the certificate storage");
        this.storeType = "file";
      }
      catch (OperationException E)
      {
        this.certStorage = null;
        throw E;
      }
      catch (Exception E) {
        this.certStorage = null;
        CodeUtils.throwWithMessage(E, "Failed to load the certificate storage");
      }
      return;
    }
    // Reached for any scheme not handled above, and for pkcs11 when token storage is disallowed.
    if ((SBStrUtils.stringCompareIgnoreCase(scheme, "pkcs11") != 0) || (!this.allowTokenStorage))
    {
      ValueUtils.throwHexError(17825795, "Unsupported storage location");
    }

    // The location is prefixed again with a scheme so that parseURL can split it into login, PIN,
    // library path and query.
    String tokenUrl = "pkcs11://";
    if (storageLocation != null)
      tokenUrl = "pkcs11://".concat(storageLocation);
    short[] portNumber = { (short)0 };
    String[] protocol = { "" };
    String[] user = { "" };
    String[] password = { "" };
    String[] host = { "" };
    String[] path = { "" };
    String[] anchor = { "" };
    String[] query = { "" };
    SBStrUtils.parseURL(tokenUrl, true, protocol, user, password, host, portNumber, path, anchor, query);
    String login = ValueUtils.getValue(user);
    String pkcs11Pin = ValueUtils.getValue(password);
    ValueUtils.getValue(host);
    String dll = ValueUtils.getValue(path);
    String queryPart = ValueUtils.getValue(query);

    // An empty login or "user" selects user type 1; "so" or "admin" selects 0; any other login
    // raises an error before the token is touched.
    long userType = 1L;
    if (!"".equals(login) && !"user".equals(login))
    {
      if (!"so".equals(login) && !"admin".equals(login))
      {
        ValueUtils.throwHexError(17825798, login != null ? "Unsupported user: ".concat(login) : "Unsupported user: ");
      }
      userType = 0L;
    }
    Long pkcs11User = userType;

    // A leading "?" is dropped (1-based substring from 2), and the rest is split on "&". Keys are
    // matched case-sensitively, and unknown keys are ignored.
    String[] parts = SBStrUtils.stringSplit(SBStrUtils.stringStartsWith(queryPart, "?") ? SBStrUtils.stringSubstring(queryPart, 2) : queryPart, '&', true);
    int partCount = parts != null ? parts.length : 0;
    boolean readOnly = true;
    boolean deepKeyLookup = false;
    int slotIndex = -1;
    for (int partIndex = 0; partIndex < partCount; partIndex++)
    {
      String[] pName = { "" };
      String[] pValue = { "" };
      if (!SBStrUtils.stringSplitPV(parts[partIndex], pName, pValue, '='))
      {
        pName[0] = parts[partIndex];
        pValue[0] = "";
      }
      String name = pName[0];
      if ((name != null) && (name.equals("slot")))
      {
        // A missing or non-numeric slot value gives -1, which means the first slot with a token
        // present.
        slotIndex = SBStrUtils.strToIntDef(pValue[0], -1);
      }
      else if ((name != null) && (name.equals("readonly")))
      {
        // A bare "readonly" or any non-zero value keeps the session read-only; only "readonly=0"
        // opens it read-write. A bare "deepkeylookup" likewise switches deep lookup on.
        readOnly = SBStrUtils.strToIntDef(pValue[0], 1) != 0;
      }
      else if ((name != null) && (name.equals("cn"))) {
        // These four keys overwrite the active criteria after processRequest has set them. Because
        // applySearchCriteria runs after this method, URL criteria win over the requested ones.
        commonName = SBEncoding.urlDecode(pValue[0], false);
      }
      else if ((name != null) && (name.equals("keyid"))) {
        keyId = SBEncoding.urlDecode(pValue[0], false);
      }
      else if ((name != null) && (name.equals("keyusage"))) {
        keyUsage = SBEncoding.urlDecode(pValue[0], false);
      }
      else if ((name != null) && (name.equals("fingerprint"))) {
        fingerprint = SBEncoding.urlDecode(pValue[0], false);
      }
      else if ((name != null) && (name.equals("deepkeylookup"))) {
        deepKeyLookup = SBStrUtils.strToIntDef(pValue[0], 1) != 0;
      }
    }
    boolean isWindows;
    try
    {
      isWindows = System.getProperty("os.name").startsWith("Windows");
    }
    catch (Throwable E)
    {
      isWindows = false;
    }
    // On Windows, a path such as "/C:/lib/token.dll" loses its leading slash to become
    // "C:/lib/token.dll". A trailing slash is removed on any platform.
    if (isWindows && (dll != null) && (dll.length() > 0))
    {
      dll = SBStrUtils.pathNormalizeSlashes(dll);
      if ((dll.charAt(0) == '/') || (dll.charAt(0) == '\\'))
        dll = SBStrUtils.stringSubstring(dll, 2);
    }
    if ((dll != null) && (dll.length() > 0) && ((dll.charAt(dll.length() - 1) == '/') || (dll.charAt(dll.length() - 1) == '\\')))
    {
      dll = SBStrUtils.stringSubstring(dll, 1, dll.length() - 1);
    }
    // Only a path that does not exist as given is URL-decoded, so "%20" in a non-existent path
    // becomes a space.
    if (!ValueUtils.isExistingFile(dll))
    {
      dll = SBEncoding.urlDecode(dll, false);
    }
    // A new provider is created for each load, and processRequest drops it in its finally block.
    this.pkcs11Provider = new TElPKCS11CryptoProvider();

    TElPKCS11CertStorage tokenStorage = new TElPKCS11CertStorage(null);
    this.certStorage = tokenStorage;
    try
    {
      tokenStorage.setCryptoProvider(this.pkcs11Provider);
      ((TElPKCS11CertStorage)this.certStorage).setDLLName(dll);
      if (deepKeyLookup)
      {
        TElPKCS11CertStorage pkcs11CertStorage = (TElPKCS11CertStorage)this.certStorage;
        pkcs11CertStorage.setPKCS11Options(pkcs11CertStorage.getPKCS11Options() | SBPKCS11Base.pcsoDeepPrivateKeyLookup);
      }
      ((TElPKCS11CertStorage)this.certStorage).open();

      // An explicit slot index matches only that slot. For example, slot=5 on a module with three
      // slots leaves slot at -1 and raises the not-found error.
      int slotCount = ((TElPKCS11CertStorage)this.certStorage).getModule().getSlotCount();
      // without an explicit slot the first slot holding a token is used
      int slot = -1;
      for (int slotNumber = 0; slotNumber < slotCount; slotNumber++)
      {
        if ((slotIndex == -1) && (((TElPKCS11CertStorage)this.certStorage).getModule().getSlot(slotNumber).getTokenPresent()))
        {
          slot = slotNumber;
          break;
        }
        if (slotIndex == slotNumber)
        {
          slot = slotNumber;
          break;
        }
      }
      if (slot == -1)
      {
        ValueUtils.throwHexError(17825797, "The slot has not been found or is empty");
      }
      // Needed for an explicit slot, which the loop selects without checking for a token.
      if (!((TElPKCS11CertStorage)this.certStorage).getModule().getSlot(slot).getTokenPresent())
      {
        ValueUtils.throwHexError(17825797, "The slot has not been found or is empty");
      }
      TElPKCS11SessionInfo session = ((TElPKCS11CertStorage)this.certStorage).openSession(slot, readOnly);
      // A PIN in the URL is used as is. Otherwise requestSecret is asked, with the token URL as
      // the prompt, so a cachedSecret also serves as the PIN.
      String pin = (pkcs11Pin == null) || (pkcs11Pin.length() == 0) ? requestSecret("PKCS#11 session", tokenUrl) : pkcs11Pin;
      session.login(pkcs11User, pin);
      this.storeType = "pkcs11";
    }
    catch (OperationException E)
    {
      this.certStorage = null;
      throw E;
    }
    catch (Exception E) {
      this.certStorage = null;
      CodeUtils.throwWithMessage(E, "Failed to load the certificate storage");
    }
  }

  /**
   * Steps run in order: decode and normalize the input, reset the per-request signing fields,
   * begin processing, set the criteria, load and apply the storage, end processing, then either
   * store the async state or retry through the search, file and remote-signing paths. Any
   * exception is rethrown wrapped with a message.
   */
  public final void processRequest()
  {
    if (SBStrUtils.stringIsEmpty(this.inputData))
    {
      ValueUtils.throwHexError(17825793, "No input data");
    }
    // Cleared so that a PSK key ID from a previous request is not reported for this one.
    this.pskKeyId = "";
    try
    {
      String request = SBStrUtils.stringTrim(this.inputEncoding == 2 ? SBEncoding.base64DecodeString(this.inputData) : this.inputData);
      // JSON is detected only by a leading "{" after trimming; anything else is treated as XML.
      boolean isJson = SBStrUtils.stringStartsWith(request, "{");
      byte[] requestBytes = SBStrUtils.strToUTF8(RequestNormalizer.normalize(request, isJson));
      // These fields are reset because the before-sign callback appends to signatureScheme and
      // signatureParams and sets the PSS flags, so stale values would leak into this request.
      this.digestAlgorithm = "";
      this.signatureScheme = "";
      this.signatureParams = "";
      this.usePSS = false;
      this.fixedPSSParams = false;
      this.remoteSigning = false;
      this.x509SignHandler.setRemoteSigningMode(false);
      this.cmsSignHandler.setRemoteSigningMode(false);
      // Level 2 puts both handlers into remote-signing mode. Signatures then come through
      // tsbdcRemoteSignEventCallback and performRemoteSign.
      if (this.operationSettings.level == 2)
      {
        this.remoteSigning = true;
        this.x509SignHandler.setRemoteSigningMode(true);
        this.cmsSignHandler.setRemoteSigningMode(true);
        if (this.operationSettings.signatureFormat == 1)
        {
          this.cmsSignHandler.getRemoteSigningParams().setSignatureType(TSBRemoteSignatureType.rstCMS);
        }
      }
      // The request signature is required unless bit 0x1 of signingOptions is set; for example,
      // signingOptions 5 turns it off.
      this.server.getSecurityParameters().setRequireSignature((this.signingOptions & 1) != 1);
      TElMemoryStream requestStream = new TElMemoryStream();
      TElMemoryStream responseStream = new TElMemoryStream();
      try
      {
        requestStream.write(requestBytes, 0, requestBytes != null ? requestBytes.length : 0);
        requestStream.setPosition(0L);
        TElDCEncoding requestEncoding = isJson ? SBDCJSONEnc.dcjsonEncoding() : SBDCXMLEnc.dcxmlEncoding();
        this.serverRequest = this.server.beginProcess(requestStream, requestEncoding);
        // The active criteria are rebuilt from scratch, so criteria from a previous request or a
        // previous retry never carry over unless a requested field sets them again.
        this.commonName = "";
        this.keyUsage = "";
        this.keyId = "";
        this.fingerprint = "";
        this.storeType = "";
        if (!SBStrUtils.stringIsEmpty(this.requestedCommonName))
          this.commonName = this.requestedCommonName;
        if (!SBStrUtils.stringIsEmpty(this.requestedKeyUsage))
          this.keyUsage = this.requestedKeyUsage;
        if (!SBStrUtils.stringIsEmpty(this.requestedKeyId))
          this.keyId = this.requestedKeyId;
        if (!SBStrUtils.stringIsEmpty(this.requestedFingerprint))
          this.fingerprint = this.requestedFingerprint;
        if (!SBStrUtils.stringIsEmpty(this.requestedStoreType))
          this.storeType = this.requestedStoreType;
        // Must follow the criteria assignment, because a pkcs11 storage URL can overwrite the
        // criteria, and must precede applyCertStorage, which hands the loaded storage to the
        // handlers.
        loadCertStorage();
        try
        {
          applyCertStorage();
          applySearchCriteria();
          // The response encoding follows operationSettings.level (4 selects JSON), not the
          // encoding of the incoming request.
          this.server.endProcess(this.serverRequest, responseStream,
              this.operationSettings.level == 4 ? SBDCJSONEnc.dcjsonEncoding() : SBDCXMLEnc.dcxmlEncoding());
          boolean noSigningCertificate = this.x509SignHandler.getNoSigningCertificate() || this.cmsSignHandler.getNoSigningCertificate();
          // With any requested criterion set, a missing certificate is an error, and the retry
          // path below is never taken.
          if ((!SBStrUtils.stringIsEmpty(this.requestedCommonName) || !SBStrUtils.stringIsEmpty(this.requestedKeyUsage)
              || !SBStrUtils.stringIsEmpty(this.requestedKeyId) || !SBStrUtils.stringIsEmpty(this.requestedFingerprint)
              || !SBStrUtils.stringIsEmpty(this.requestedStoreType)) && noSigningCertificate)
          {
            ValueUtils.throwHexError(17825802, "Signing certificate not found");
          }
          // Without a listener there is no retry. The response is stored even when no signing
          // certificate was found.
          if (!noSigningCertificate || (listener == null))
          {
            loadAsyncState(responseStream);
          }
          else
          {
            // no certificate was found: ask for search criteria and retry
            TElMemoryStream secondaryStream = new TElMemoryStream();
            String[] commonName = { "" };
            String[] keyId = { "" };
            String[] keyUsage = { "" };
            String[] fingerprint = { "" };
            String[] storeType = { "" };
            onSearchResultsReady(commonName, keyId, keyUsage, fingerprint, storeType);
            this.commonName = ValueUtils.getValue(commonName);
            this.keyUsage = ValueUtils.getValue(keyUsage);
            this.keyId = ValueUtils.getValue(keyId);
            this.fingerprint = ValueUtils.getValue(fingerprint);
            this.storeType = ValueUtils.getValue(storeType);
            // The storage is applied again together with the new criteria, so the handlers and
            // hasMatchingCertificate see the same storage.
            applyCertStorage();
            applySearchCriteria();
            if (hasMatchingCertificate())
            {
              this.server.endProcess(this.serverRequest, secondaryStream,
                  this.operationSettings.level == 4 ? SBDCJSONEnc.dcjsonEncoding() : SBDCXMLEnc.dcxmlEncoding());
              loadAsyncState(secondaryStream);
            }
            else
            {
              // Levels 0 and 1 stop here, so the file-request and remote-signing paths below run
              // only for the other levels.
              int level = this.operationSettings.level;
              if ((level == 0) || (level == 1))
              {
                ValueUtils.throwHexError(17825802, "Signing certificate not found");
              }

              String filter = buildSearchFilter();
              String[] fileName = { "" };
              // The filter lists the current criteria, and inputData is passed as the default file
              // name. A non-empty returned name becomes externalSignature, and processing stops
              // without another endProcess.
              onFileRequest("", filter, this.inputData, fileName);
              this.externalSignature = ValueUtils.getValue(fileName);
              if ((this.externalSignature == null) || (this.externalSignature.length() == 0))
              {
                // fall back to remote signing
                this.digestAlgorithm = "";
                this.signatureScheme = "";
                this.signatureParams = "";
                this.usePSS = false;
                this.fixedPSSParams = false;
                this.remoteSigning = true;
                this.x509SignHandler.setRemoteSigningMode(true);
                this.cmsSignHandler.setRemoteSigningMode(true);
                // Whether the CMS handler hashes externally is taken from
                // operationSettings.enabled. This also changes the InputIsHash setting written in
                // the before-sign callback.
                this.cmsSignHandler.getRemoteSigningParams().setExternalHashCalculation(this.operationSettings.enabled);
                this.server.endProcess(this.serverRequest, secondaryStream,
                    this.operationSettings.level == 4 ? SBDCJSONEnc.dcjsonEncoding() : SBDCXMLEnc.dcxmlEncoding());
                loadAsyncState(secondaryStream);
              }
              // Covers both an empty async state from the remote-signing retry and an empty file
              // name.
              if ((this.externalSignature == null) || (this.externalSignature.length() == 0))
              {
                ValueUtils.throwHexError(17825802, "External signing failed");
              }
            }
          }
        }
        finally
        {
          // Runs even when signing fails, so a PKCS#11 session opened by loadCertStorage is
          // closed. certStorage and the provider are dropped before the next request.
          if (this.certStorage instanceof TElPKCS11CertStorage)
            ((TElPKCS11CertStorage)this.certStorage).close();
          this.certStorage = null;
          this.pkcs11Provider = null;
        }
      }
      finally
      {
        // The outer finally clears the request only after the storage cleanup above has run.
        this.serverRequest = null;
      }
    }
    catch (Exception E) {
      CodeUtils.throwWithMessage(E, "Failed to process the request");
    }
  }

  /**
   * Only events from an SSL client are handled. A certificate that is not the first in its chain
   * is accepted at once. For the leaf, the chain is recorded, the listener may change the verdict,
   * and on acceptance the client certificates are loaded and handed to the client.
   */
  @Override
  public final void tsbCertificateValidateEventCallback(EventSender Sender, TElX509Certificate X509Certificate, TElX509CertificateValidateResult Result)
  {
    if (!(Sender instanceof TElCustomSimpleSSLClient)) return;
    TElCustomSimpleSSLClient client = (TElCustomSimpleSSLClient)Sender;
    this.tlsState.encrypted = client.getConnectionInfo().getClientAuthRequested();
    // A null chain means the certificate is treated as the leaf and goes through the full path
    // below.
    if ((X509Certificate.getChain() != null) && (!X509Certificate.getChain().getCertificate(0).equals(X509Certificate)))
    {
      Result.Validity = TSBCertificateValidity.cvOk;
      return;
    }
    AsyncStateCopyHelpers.addChainCertificates(X509Certificate, this.validationCertList);
    // The listener starts from the library's own verdict and may turn it either way.
    boolean[] validated = { Result.Validity == TSBCertificateValidity.cvOk };
    if (listener != null)
    {
      listener.fireTLSCertValidate(client.getRemoteHost(), client.getRemoteIP(), validated);
    }
    if (ValueUtils.getValue(validated))
    {
      Result.Validity = TSBCertificateValidity.cvOk;
      if (this.clientCertList != null)
      {
        AsyncStateCopyHelpers.copyCertificates(this.clientCertList, this.clientCertStorage, true, true, false);
      }
      else {
        this.clientCertStorage.clear();
      }
      client.setClientCertStorage(this.clientCertStorage);
    }
    else
    {
      Result.Validity = TSBCertificateValidity.cvInvalid;
    }
  }

  /**
   * The request bytes are hex-encoded and sent to the listener together with tspServiceUrl. For
   * example, two request bytes give four hex characters. The listener's hex reply is decoded into
   * ResponseStream. No listener, an empty reply or undecodable hex leaves Success false.
   */
  @Override
  public final void tsbTimestampNeededEventCallback(EventSender Sender, TElStream RequestStream, TElStream ResponseStream, TSBBoolean Success)
  {
    Success.value = false;
    // The size is narrowed to int, and the stream is rewound because the library may hand it over
    // positioned at its end.
    int requestSize = (int)RequestStream.getSize();
    byte[] requestBuffer = new byte[requestSize];
    RequestStream.setPosition(0L);
    RequestStream.read(requestBuffer, 0, requestSize);
    String requestHex = ValueUtils.toHex(requestBuffer, requestSize);

    String responseHex;
    if (listener != null)
    {
      String[] response = { "" };
      boolean[] handled = { true };
      listener.fireTimestampRequest(tspServiceUrl, requestHex, response, handled);
      responseHex = ValueUtils.getValue(response);
    }
    else
    {
      responseHex = null;
    }
    if ((responseHex != null) && (responseHex.length() > 0))
    {
      try
      {
        byte[] responseBuffer = ValueUtils.hexToBytes(responseHex);
        ResponseStream.write(responseBuffer, 0, responseBuffer != null ? responseBuffer.length : 0);
        Success.value = true;
      }
      catch (Throwable E)
      {
        // an unusable response leaves Success unset
      }
    }
  }

  /**
   * The error is reported as a "TimestampError" notification. When the sender is the
   * TimestampClient, its attempt limit is set to tspAttemptCount, so a TspAttemptCount property
   * change takes effect at the next error.
   */
  @Override
  public final void tsbtspErrorEventCallback(EventSender Sender, int ErrorCode, int FailureInfo, int StatusString, String Description)
  {
    if (listener != null)
    {
      listener.fireNotification("TimestampError", TimestampClient.describeResult(ErrorCode, FailureInfo, StatusString, Description));
    }

    if (Sender instanceof TimestampClient)
      ((TimestampClient)Sender).maxAttempts = tspAttemptCount;
  }

  /**
   * The digest name comes from the hash OID. The CMS and X.509 branches can refuse the request
   * through signingOptions or build signatureScheme and signatureParams; op records the kind (1
   * CMS, 0 X.509, -1 other). A refused request returns early, so the listener is not notified.
   */
  @Override
  public final void tsbdcBeforeSignRequestEventCallback(EventSender Sender, byte[] Hash, byte[] HashAlgorithm, TSBDCRequestedCertificatesOption RequestedCertificates, TElRelativeDistinguishedName InitSignRequest, TElRelativeDistinguishedName SignRequest, TElRelativeDistinguishedName SignatureInfo, TElRelativeDistinguishedName Response, TSBBoolean Accept)
  {
    try
    {
      this.digestAlgorithm = CryptoMappings.hashAlgorithmNameFromId(SBConstants.getAlgorithmByOID(HashAlgorithm, false));
    }
    catch (Exception localException)
    {
      // The exception propagates only when the default handler says so; otherwise digestAlgorithm
      // stays "" from the reset in processRequest.
      if (SBBaseClasses.defaultExceptionHandler(localException, ""))
      {
        throw localException;
      }
    }
    int op;
    if (Sender instanceof TElDCCMSSignOperationHandler)
    {
      if ((this.signingOptions & 0x4) == 4)
      {
        Accept.value = false;
        return;
      }
      TElDCPKCS7SignParameters signParams = new TElDCPKCS7SignParameters();
      signParams.loadFromRDN(SignRequest);

      // InputIsHash=0 when the handler calculates the hash externally, else 1. The scheme is then
      // appended; for example, external calculation off and schemeParams selecting PSS gives
      // "InputIsHash=1;Scheme=PSS".
      this.signatureScheme = ((TElDCCMSSignOperationHandler)Sender).getRemoteSigningParams().getExternalHashCalculation() ? "InputIsHash=0" : "InputIsHash=1";
      if ((this.signingOptions & 0x20) == 32) {
        ((TElDCCMSSignOperationHandler)Sender).setIgnoreRequestPKCS7Settings(true);
      }
      if ((this.signingOptions & 0x10) == 16) {
        ((TElDCCMSSignOperationHandler)Sender).setIgnoreRequestSigningTime(true);
      }
      // Set on every CMS request, so clearing bit 0x40 switches timestamping back off for the next
      // one.
      this.cmsSignHandler.setAlwaysTimestampSigs((this.signingOptions & 0x40) == 64);
      if ((this.tspHashAlgorithm != null) && (this.tspHashAlgorithm.length() > 0))
      {
        this.cmsSignHandler.setTspHashAlgorithm(CryptoMappings.hashIdFromName(this.tspHashAlgorithm));
      }
      if ((this.signingTime != null) && (this.signingTime.length() > 0))
      {
        ((TElDCCMSSignOperationHandler)Sender).setSigningTime(ValueUtils.parseDateTime(this.signingTime));
      }
      // Precedence of the scheme: an explicit PSS or PKCS1 in schemeParams, then the request's own
      // UsePSS flag, else PKCS1.
      String scheme = CryptoMappings.parseSchemeValue(this.schemeParams);
      if (SBStrUtils.stringEquals(scheme, "PSS", true))
      {
        this.usePSS = true;
        this.signatureScheme = ((this.signatureScheme != null ? this.signatureScheme : "") + ";Scheme=PSS");
      }
      else if (SBStrUtils.stringEquals(scheme, "PKCS1", true))
      {
        this.signatureScheme = ((this.signatureScheme != null ? this.signatureScheme : "") + ";Scheme=PKCS1");
      }
      else if (signParams.getUsePSS())
      {
        this.signatureScheme = ((this.signatureScheme != null ? this.signatureScheme : "") + ";Scheme=PSS");
        this.usePSS = true;
      }
      else
      {
        this.signatureScheme = ((this.signatureScheme != null ? this.signatureScheme : "") + ";Scheme=PKCS1");
      }
      op = 1;
    }
    else if (Sender instanceof TElDCX509SignOperationHandler)
    {
      if ((this.signingOptions & 0x2) == 2)
      {
        Accept.value = false;
        return;
      }
      TElDCX509SignParameters signParams = new TElDCX509SignParameters();
      signParams.loadFromRDN(SignRequest);
      // X.509 input is always a hash. With PSS, signatureParams collects only the positive values;
      // for example, salt size 32 and trailer field 1 give ";SaltSize=32;TrailerField=1".
      this.signatureScheme = "InputIsHash=1";
      if (signParams.getUsePSS())
      {
        this.signatureScheme = ((this.signatureScheme != null ? this.signatureScheme : "") + ";Scheme=PSS");
        this.usePSS = true;
        this.fixedPSSParams = signParams.getFixedPSSParams();
        this.signatureParams = "";
        if (signParams.getSaltSize() > 0)
        {
          this.signatureParams = ((this.signatureParams != null ? this.signatureParams : "") + ";SaltSize=");
          this.signatureParams = ((this.signatureParams != null ? this.signatureParams : "") + Integer.toString(signParams.getSaltSize()));
        }
        if (signParams.getTrailerField() > 0)
        {
          this.signatureParams = ((this.signatureParams != null ? this.signatureParams : "") + ";TrailerField=");
          this.signatureParams = ((this.signatureParams != null ? this.signatureParams : "") + Integer.toString(signParams.getTrailerField()));
        }
        // The MGF algorithm is skipped when it is not positive or equals 32767.
        if ((signParams.getMGFAlgorithm() > 0) && (signParams.getMGFAlgorithm() != 32767))
        {
          this.signatureParams = ((this.signatureParams != null ? this.signatureParams : "") + ";MGFAlgorithm=");
          this.signatureParams = ((this.signatureParams != null ? this.signatureParams : "") + Integer.toString(signParams.getMGFAlgorithm()));
        }
      }
      else
      {
        this.signatureScheme = ((this.signatureScheme != null ? this.signatureScheme : "") + ";Scheme=PKCS1");
      }
      op = 0;
    }
    else
    {
      op = -1;
    }
    if (listener != null)
    {
      boolean[] accept = { Accept.value };

      // For example, after a PSK key "k1" was found the listener sees "k1"; otherwise it sees the
      // active keyId criterion. The scheme text is signatureScheme followed by signatureParams.
      String keyIdentifier = (pskKeyId != null) && (pskKeyId.length() > 0) ? pskKeyId : keyId;
      notifySignRequest(op, digestAlgorithm, Hash, keyIdentifier,
          signatureScheme == null ? signatureParams : signatureParams != null ? signatureScheme.concat(signatureParams) : signatureScheme, accept);
      Accept.value = ValueUtils.getValue(accept);
    }
  }

  /**
   * Acts only when PSS is in use and a certificate was found. Unless the request fixed the PSS
   * parameters, RSA key parameters are set from schemeParams and the digest. In remote mode,
   * signatureParams is replaced with parameters derived from the certificate, except when fixed,
   * non-empty parameters already exist.
   */
  @Override
  public final void tsbdcCertificatesFoundEventCallback(EventSender Sender, TElX509Certificate Certificate, TElCustomCertStorage CertStorage)
  {
    if ((Certificate != null) && (usePSS))
    {
      if (!fixedPSSParams)
        CryptoMappings.applyRsaKeyParams(Certificate, schemeParams, digestAlgorithm);
      if (remoteSigning)
      {
        if ((fixedPSSParams) && (signatureParams != null) && (signatureParams.length() != 0))
          return;
        signatureParams = CryptoMappings.pssParamsFromCertificate(Certificate);
      }
    }
  }

  @Override
  public byte[] tsbdcRemoteSignEventCallback(EventSender Sender, byte[] Hash)
  {
    // Remote signing from the handlers always passes handle -1.
    return performRemoteSign(-1L, Hash);
  }

  @Override
  public final void tsbdcServerCertificateValidateEventCallback(EventSender Sender, TElX509Certificate Certificate, TElMemoryCertStorage CertStorage, TSBBoolean Success)
  {
    // Every certificate presented for request signing is accepted without further checks.
    Success.value = true;
  }

  @Override
  public final void tsbdcServerPSKRequestSignatureHandlerKeySecretFoundEventCallback(EventSender Sender, String KeyID)
  {
    pskKeyId = KeyID;
  }

  /**
   * Without a listener the secret is left as the library supplied it. With one, the current value
   * is passed as the starting value, and whatever the listener writes replaces it.
   */
  @Override
  public final void tsbdcServerPSKRequestSignatureHandlerKeySecretNeededEventCallback(EventSender Sender, String KeyID, TSBString KeySecret)
  {
    if (listener != null)
    {
      String[] secret = { KeySecret.value };
      requestKeySecret(KeyID, secret);
      KeySecret.value = ValueUtils.getValue(secret);
    }
  }

  @Override
  public final void tsbdcServerParametersReceivedEventCallback(EventSender Sender, TElRelativeDistinguishedName Parameters)
  {
    // Items whose OID text is "neocps" go only to the custom-parameters notification. Every other
    // item may update a field and is then reported, known or not. The Allow* flags become true
    // only for the exact text "true" or "yes"; any other text makes them false.
    int itemCount = Parameters.getCount();
    for (int itemIndex = 0; itemIndex < itemCount; itemIndex++)
    {
      String value = SBStrUtils.utf8ToStr(Parameters.getValue(itemIndex));
      if (SBBufferUtils.compareContent(Parameters.getOID(itemIndex), SBStrUtils.strToUTF8("neocps")))
      {
        if (listener != null)
          notifyCustomParametersReceived(value);
      }
      else
      {
        if (SBBufferUtils.compareContent(Parameters.getOID(itemIndex), SBStrUtils.strToUTF8("SessionID")))
          sessionId = value;
        else if (SBBufferUtils.compareContent(Parameters.getOID(itemIndex), SBStrUtils.strToUTF8("DataURL")))
          dataUrl = value;
        else if (SBBufferUtils.compareContent(Parameters.getOID(itemIndex), SBStrUtils.strToUTF8("GoURL")))
          goUrl = value;
        else if (SBBufferUtils.compareContent(Parameters.getOID(itemIndex), SBStrUtils.strToUTF8("Token")))
          tokenName = value;
        else if (SBBufferUtils.compareContent(Parameters.getOID(itemIndex), SBStrUtils.strToUTF8("PKCS11Libraries")))
          pkcs11Libraries = value;
        else if (SBBufferUtils.compareContent(Parameters.getOID(itemIndex), SBStrUtils.strToUTF8("AllowFileStorage")))
          allowFileStorage = (SBStrUtils.stringEquals(value, "true")) || (SBStrUtils.stringEquals(value, "yes"));
        else if (SBBufferUtils.compareContent(Parameters.getOID(itemIndex), SBStrUtils.strToUTF8("AllowTokenStorage")))
          allowTokenStorage = (SBStrUtils.stringEquals(value, "true")) || (SBStrUtils.stringEquals(value, "yes"));
        else if (SBBufferUtils.compareContent(Parameters.getOID(itemIndex), SBStrUtils.strToUTF8("AllowWindowsStorage")))
        {
          // the value is read but not stored
          if (!SBStrUtils.stringEquals(value, "true"))
            SBStrUtils.stringEquals(value, "yes");
        }
        else if (SBBufferUtils.compareContent(Parameters.getOID(itemIndex), SBStrUtils.strToUTF8("AllowOSStorage")))
          allowOSStorage = (SBStrUtils.stringEquals(value, "true")) || (SBStrUtils.stringEquals(value, "yes"));

        if (listener != null)
          notifyParameterReceived(SBStrUtils.utf8ToStr(Parameters.getOID(itemIndex)), value);
      }
    }
  }

  @Override
  public final void tsbdcSignRequestCompleteEventCallback(EventSender Sender, byte[] Hash, byte[] HashAlgorithm, TSBDCRequestedCertificatesOption RequestedCertificates, TElRelativeDistinguishedName InitSignRequest, TElRelativeDistinguishedName SignRequest, TElRelativeDistinguishedName SignatureInfo, byte[] SignatureValue)
  {
    // Unlike the before-sign callback, any sender that is not the CMS handler is reported as 0
    // here. notifySignRequestCompleted itself checks for a listener.
    int op = (Sender instanceof TElDCCMSSignOperationHandler) ? 1 : 0;
    String keyIdentifier = (pskKeyId != null) && (pskKeyId.length() > 0) ? pskKeyId : keyId;
    notifySignRequestCompleted(op, digestAlgorithm, Hash, keyIdentifier,
        signatureScheme == null ? signatureParams : signatureParams != null ? signatureScheme.concat(signatureParams) : signatureScheme, SignatureValue);
  }

  @Override
  public final void tsbdccmsPreparedEventCallback(EventSender Sender, TElSignedCMSMessage CMS)
  {
    // Settings are applied to the first signature only, and nothing happens when the message has
    // none. The policy is written only when policyId is set. The hash is set only with policyHash,
    // its algorithm only when both are present, and the URI goes into qualifier 0 after a
    // qualifier is added.
    if (CMS.getSignatureCount() > 0)
    {
      TElCMSSignature sig = CMS.getSignature(0);
      sig.setUsePSS(usePSS);

      if ((fingerprintAlgorithm != null) && (fingerprintAlgorithm.length() > 0))
        sig.setFingerprintAlgorithm(CryptoMappings.hashIdFromName(fingerprintAlgorithm));
      if ((policyId != null) && (policyId.length() > 0))
      {
        sig.getSignaturePolicy().setPolicyIdentifier(SBStrUtils.strToOID(policyId));
        if ((policyHash != null) && (policyHash.length() > 0))
        {
          sig.getSignaturePolicy().getPolicyHash().setHashValue(ValueUtils.hexToBytes(policyHash));
          if ((policyHashAlgorithm != null) && (policyHashAlgorithm.length() > 0))
          {
            sig.getSignaturePolicy().getPolicyHash().setHashAlgorithm(CryptoMappings.hashIdFromName(policyHashAlgorithm));
          }
        }
        if ((policyUri != null) && (policyUri.length() > 0))
        {
          sig.getSignaturePolicy().addQualifier();
          sig.getSignaturePolicy().getQualifier(0).setQualifierType(TSBSigPolicyQualifierType.spqtURI);
          sig.getSignaturePolicy().getQualifier(0).setURI(policyUri);
        }
        sig.getSignaturePolicy().setIncluded(true);
      }
    }
  }

  @Override
  public final void tsbdccmstspClientNeededEventCallback(EventSender Sender, TSBDCCMSTSPClientNeededEventParams EventParams)
  {
    byte[] serviceId;
    String url;
    // The TSP service ID from the request wins unless bit 0x8 is set or the ID is empty. Then
    // tspServiceUrl is used instead.
    if (((this.signingOptions & 0x8) != 8) && ((serviceId = EventParams.TSPServiceID) != null) && (serviceId.length != 0))
      url = SBStrUtils.utf8ToStr(serviceId);
    else
      url = this.tspServiceUrl;

    // Only http, https and virtual URLs configure the shared TSP client; any other URL, ""
    // included, leaves TSPClient null. Success is reported as true in both cases.
    if ((SBStrUtils.stringStartsWith(url, "http://", true)) || (SBStrUtils.stringStartsWith(url, "https://", true)) || (SBStrUtils.stringStartsWith(url, "virtual://", true)))
    {
      this.tspClient.configure(url, this.tspHashAlgorithm, "", 28932);
      EventParams.TSPClient = this.tspClient;
    }
    else EventParams.TSPClient = null;

    EventParams.Success = true;
  }

  @Override
  public final void tsbsslCertValidatorFinishedEventCallback(EventSender Sender, TElX509CertificateValidator Validator, TElX509Certificate X509Certificate, TElX509CertificateValidateResult Result)
  {
    if (!(Sender instanceof TElCustomSimpleSSLClient)) return;
    TElCustomSimpleSSLClient client = (TElCustomSimpleSSLClient)Sender;

    // Validator log text is appended to the stored log, so the TLSValidationLog property
    // accumulates across validations. The validity code and reason are overwritten each time.
    String validationLog = this.tlsState.label;
    String logText = Validator.getInternalLogger().getLog().getText();
    this.tlsState.label = validationLog.concat(logText);
    this.tlsState.bufferSize = CryptoMappings.validityToCode(Result.Validity);
    this.tlsState.sequenceNumber = Result.Reason;
    this.tlsState.encrypted = client.getConnectionInfo().getClientAuthRequested();

    AsyncStateCopyHelpers.addChainCertificates(X509Certificate, this.validationCertList);

    // Without verifyPeer, or without a listener, the library's result is left unchanged and no
    // client certificates are set.
    if (this.tlsValidationState.verifyPeer)
    {
      if (listener != null)
      {
        boolean[] validated = { Result.Validity == TSBCertificateValidity.cvOk };
        listener.fireTLSCertValidate(client.getRemoteHost(), client.getRemoteIP(), validated);
        if (ValueUtils.getValue(validated))
        {
          Result.Validity = TSBCertificateValidity.cvOk;

          if (this.clientCertList != null)
          {
            AsyncStateCopyHelpers.copyCertificates(this.clientCertList, this.clientCertStorage, true, true, false);
          }
          else {
            this.clientCertStorage.clear();
          }
          client.setClientCertStorage(this.clientCertStorage);
        }
        else
        {
          Result.Validity = TSBCertificateValidity.cvInvalid;
        }
      }
    }

    // Runs on every path that passes the sender check, after the verdict has been settled.
    this.validatorHook.attachEventSink(Validator);
  }

  @Override
  public final TElX509CertificateValidator tsbsslCertValidatorPreparedEventCallback(EventSender Sender, TElX509CertificateValidator Validator, TElX509Certificate X509Certificate)
  {
    // Returns the validator it was given, with the hook's handlers attached.
    this.validatorHook.attachValidatorHandlers(Validator);
    return Validator;
  }

  /**
   * The superclass resets first; then initHandlers replaces the server, handlers and TSP client
   * with new objects and resets all state.
   */
  @Override
  public void reset()
    throws ClassNotFoundException
  {
    super.reset();
    initHandlers();
  }

  /**
   * Produces five lines, one per criterion, with a null criterion leaving an empty value. For
   * example, commonName "Signer" with the others empty gives "CN=Signer", "KeyUsage=", "KeyID=",
   * "Fingerprint=", "StoreType=", joined by the list's text form.
   */
  public final String buildSearchFilter()
  {
    TElStringList searchFilter = new TElStringList();
    searchFilter.add(this.commonName != null ? "CN=".concat(this.commonName) : "CN=");
    searchFilter.add(this.keyUsage != null ? "KeyUsage=".concat(this.keyUsage) : "KeyUsage=");
    searchFilter.add(this.keyId != null ? "KeyID=".concat(this.keyId) : "KeyID=");
    searchFilter.add(this.fingerprint != null ? "Fingerprint=".concat(this.fingerprint) : "Fingerprint=");
    searchFilter.add(this.storeType != null ? "StoreType=".concat(this.storeType) : "StoreType=");
    return searchFilter.getText();
  }

  /**
   * Without a listener, or at level 1, the result is an empty array. Levels 3 and 4 wrap the hex
   * hash and scheme into an async sign request and unwrap the reply. Other levels exchange plain
   * hex. Any failure, including bad hex, also gives an empty array.
   */
  public final byte[] performRemoteSign(long Handle, byte[] Hash)
  {
    if (listener != null)
    {
      ExternalCryptoData settings = this.operationSettings;
      int level = settings.level;
      if (level != 1)
      {
        byte[] signature;
        try
        {
          String signRequest;
          if ((level == 3) || (level == 4))
          {
            String schemeAndParams = signatureScheme == null ? signatureParams : signatureParams != null ? signatureScheme.concat(signatureParams) : signatureScheme;
            signRequest = CryptoMappings.createAsyncSignRequest(settings, schemeAndParams, ValueUtils.toHex(Hash, Hash != null ? Hash.length : 0));
          }
          else
          {
            signRequest = ValueUtils.toHex(Hash, Hash != null ? Hash.length : 0);
          }
          String[] signResponse = { "" };
          notifyExternalSign(Handle, digestAlgorithm,
              signatureScheme == null ? signatureParams : signatureParams != null ? signatureScheme.concat(signatureParams) : signatureScheme,
              signRequest, signResponse);
          // The level is read again after the listener returns, so the reply is decoded according
          // to the settings in force at that moment.
          ExternalCryptoData responseSettings = this.operationSettings;
          int responseLevel = responseSettings.level;
          signature = ValueUtils.hexToBytes((responseLevel == 3) || (responseLevel == 4)
              ? CryptoMappings.processSignResponse(responseSettings, ValueUtils.getValue(signResponse)) : ValueUtils.getValue(signResponse));
        }
        catch (Throwable E)
        {
          signature = ValueUtils.setLength(0, (byte[])null);
        }
        return signature;
      }
    }
    return ValueUtils.setLength(0, (byte[])null);
  }
}
