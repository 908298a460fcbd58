/*
 * Wraps an AuthenticodeVerifierCore engine as a component with properties, methods and events for
 * checking Authenticode signatures. The constructor registers with NeoOuterLayerEndpoint, loads
 * the native library and builds the engine with this object as its callback target, then sets
 * defaults. Getters and setters read or write fields on the engine or its session, wrapping
 * internal stores in list and settings adapters. verify, config, doAction and reset run the
 * license check once, then delegate, turning OperationException into ObnoRixException. The fire
 * methods are engine callbacks that pass an event object to the single listener and copy any
 * changed out-values back through one-element arrays.
 */
package obnorix;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.tom_roush.pdfbox.pdmodel.common.a_2;

import java.io.InputStream;
import java.io.Serializable;

import app.signing.AuthenticodeInfo;
import app.signing.AuthenticodeVerifierCore;
import app.signing.ProxySettingsData;
import app.signing.CertificateSpecList;
import app.signing.CertificateSpec;
import app.signing.CrlStore;
import app.signing.LicenseChecker;
import app.signing.LockableList;
import app.signing.NetworkSettings;
import app.signing.OcspResponseList;
import app.signing.OperationException;
import app.signing.AuthenticodeVerifierEvents;
import app.signing.SslConfigBase;
import app.signing.SupercoreListener;
import app.signing.TimestampDetails;
import app.signing.TlsEventHandler;
import app.signing.ValueUtils;

/**
Verifies Authenticode signatures.
**/
public class AuthenticodeVerifier implements Serializable, AuthenticodeVerifierEvents, SupercoreListener {
  /**
   * Needed only to build the evaluation dialog; checkLicense clears it in its finally block, so a
   * dialog can appear at most during the first license check.
   */
  private Context context;
  private transient String pendingText = null;
  /**
   * Holds all verification state; every getter and setter below reads or writes a field on it or
   * on its session.
   */
  private AuthenticodeVerifierCore engine = null;
  /**
   * Key passed to LicenseChecker.checkRuntimeKey and NeoOuterLayerEndpoint.setRtk; null or empty
   * means no explicit key was given.
   */
  private String runtimeLicense; 
  /**
   * Fresh monitor object for each instance, handed to the engine constructor.
   */
  private Object lock = null;
  /**
   * Single listener slot, transient so it is not serialized; while null every fire method returns
   * at once and leaves its out-arrays untouched.
   */
  private transient AuthenticodeVerifierEventListener eventListener = null;
  
  /**
   * Values for the RevocationCheck property.
  **/
  public static final int crcAllCRL = 2;
  public static final int crcAllCRLAndOCSP = 4;
  public static final int crcAllOCSP = 3;
  public static final int crcAnyCRL = 5;
  public static final int crcAnyCRLOrOCSP = 7;
  public static final int crcAnyOCSP = 6;
  public static final int crcAnyOCSPOrCRL = 8;
  /**
   * crcAuto is the default the constructor applies through resetCheckMode; setRevocationCheck
   * stores any int as given.
   */
  public static final int crcAuto = 1;
  public static final int crcNone = 0;
  
  /**
   * Becomes true after the first check succeeds or the evaluation dialog is shown, so the check in
   * reset, config, doAction and verify runs only once.
   */
  private boolean licenseChecked = false;

  /**
   * With no context, any license failure is rethrown rather than shown as a dialog.
   */
  public AuthenticodeVerifier() {
    this(null, null);
  }

  /**
   * Checks the runtime key against the constant 217 and this class. On a RuntimeException it logs
   * the message, then either shows the evaluation dialog and swallows the error, or rethrows it.
   */
  private void checkLicense() {
    try {
      LicenseChecker.checkRuntimeKey(217, AuthenticodeVerifier.class, runtimeLicense);
    } catch (RuntimeException ex) {
      android.util.Log.e("ObnoRix 2024", ex.getMessage());
      // The dialog path needs a context and a message with neither "code: N" nor "code: O"; a
      // message containing either is rethrown even when a context is present.
      if (context != null && !(ex.getMessage().contains("code: N") || ex.getMessage().contains("code: O"))) {
        showEvaluationDialog("ObnoRix 2024 (AuthenticodeVerifier component).\r\nThis application uses an evaluation version of the component. You may test it for a period of 30 days as specified in the Licensing Agreement.  Further use requires a license.  For more information, please visit www.vendor.example.");
        // Marks the check done here, since the caller's own assignment is skipped only when the
        // exception is rethrown.
        licenseChecked = true;
      } else {
        throw ex;
      }
    } finally {
      // Runs on success, dialog and rethrow alike, so the Context reference is dropped after the
      // first check.
      context = null;
    }
  }
  
  /**
   * Copies the engine's arguments into an event, lets the listener change its action, and writes
   * action[0] back so the engine sees the listener's choice.
   */
  @Override
  public void fireChainElementDownload(int kind, String certRDN, String CACertRDN, String location, int[] action) {
    if (eventListener == null) return;
    AuthenticodeVerifierChainElementDownloadEvent e = new AuthenticodeVerifierChainElementDownloadEvent(this);
    e.kind = kind;
    e.certRDN = certRDN;
    e.CACertRDN = CACertRDN;
    e.location = location;
    // Only element 0 of the array is used as the in/out slot.
    e.action = action[0];
    try { 
      eventListener.chainElementDownload(e);
    }  catch (Throwable ex) {
      OperationException k = new OperationException(ex, a_2.a(ex, new StringBuilder("An unhandled error occurred in the ChainElementDownload event handler: ")));
      AuthenticodeVerifierErrorEvent f = new AuthenticodeVerifierErrorEvent(this);
      f.errorCode = k.code;
      f.description = k.getMessage();
      eventListener.error(f);
      engine.reportError(k);
    } 
    // Written back even when the handler threw, so any change made before the throw still counts.
    action[0] = e.action;
  }

  /**
   * Notification only; nothing flows back to the engine.
   */
  @Override
  public void fireChainElementNeeded(int kind, String certRDN, String CACertRDN) {
    if (eventListener == null) return;
    AuthenticodeVerifierChainElementNeededEvent e = new AuthenticodeVerifierChainElementNeededEvent(this);
    e.kind = kind;
    e.certRDN = certRDN;
    e.CACertRDN = CACertRDN;
    try { 
      eventListener.chainElementNeeded(e);
    }  catch (Throwable ex) {
      OperationException k = new OperationException(ex, a_2.a(ex, new StringBuilder("An unhandled error occurred in the ChainElementNeeded event handler: ")));
      AuthenticodeVerifierErrorEvent f = new AuthenticodeVerifierErrorEvent(this);
      f.errorCode = k.code;
      f.description = k.getMessage();
      eventListener.error(f);
      engine.reportError(k);
    } 
  }

  /**
   * Passes the chain validation result and detail codes through unchanged.
   */
  @Override
  public void fireChainValidated(String subjectRDN, int validationResult, int validationDetails) {
    if (eventListener == null) return;
    AuthenticodeVerifierChainValidatedEvent e = new AuthenticodeVerifierChainValidatedEvent(this);
    e.subjectRDN = subjectRDN;
    e.validationResult = validationResult;
    e.validationDetails = validationDetails;
    try { 
      eventListener.chainValidated(e);
    }  catch (Throwable ex) {
      OperationException k = new OperationException(ex, a_2.a(ex, new StringBuilder("An unhandled error occurred in the ChainValidated event handler: ")));
      AuthenticodeVerifierErrorEvent f = new AuthenticodeVerifierErrorEvent(this);
      f.errorCode = k.code;
      f.description = k.getMessage();
      eventListener.error(f);
      engine.reportError(k);
    } 
  }

  /**
   * Same in/out pattern as fireChainElementDownload, with action carried in element 0.
   */
  @Override
  public void fireChainValidationProgress(String eventKind, String certRDN, String CACertRDN, int[] action) {
    if (eventListener == null) return;
    AuthenticodeVerifierChainValidationProgressEvent e = new AuthenticodeVerifierChainValidationProgressEvent(this);
    e.eventKind = eventKind;
    e.certRDN = certRDN;
    e.CACertRDN = CACertRDN;
    e.action = action[0];
    try { 
      eventListener.chainValidationProgress(e);
    }  catch (Throwable ex) {
      OperationException k = new OperationException(ex, a_2.a(ex, new StringBuilder("An unhandled error occurred in the ChainValidationProgress event handler: ")));
      AuthenticodeVerifierErrorEvent f = new AuthenticodeVerifierErrorEvent(this);
      f.errorCode = k.code;
      f.description = k.getMessage();
      eventListener.error(f);
      engine.reportError(k);
    } 
    action[0] = e.action;
  }

  /**
   * Unlike the other fire methods, a throw here goes only to engine.reportError and is not re-sent
   * to the error handler, which would call the handler that just failed.
   */
  @Override
  public void fireError(int errorCode, String description) {
    if (eventListener == null) return;
    AuthenticodeVerifierErrorEvent e = new AuthenticodeVerifierErrorEvent(this);
    e.errorCode = errorCode;
    e.description = description;
    try { 
      eventListener.error(e);
    }  catch (Throwable ex) {
      OperationException k = new OperationException(ex, a_2.a(ex, new StringBuilder("An unhandled error occurred in the Error event handler: ")));
      engine.reportError(k);
    } 
  }

  /**
   * Passes the event ID and parameter strings to the listener as given.
   */
  public void fireNotification(String eventID, String eventParam) {
    if (eventListener == null) return;
    AuthenticodeVerifierNotificationEvent e = new AuthenticodeVerifierNotificationEvent(this);
    e.eventID = eventID;
    e.eventParam = eventParam;
    try { 
      eventListener.notification(e);
    }  catch (Throwable ex) {
      OperationException k = new OperationException(ex, a_2.a(ex, new StringBuilder("An unhandled error occurred in the Notification event handler: ")));
      AuthenticodeVerifierErrorEvent f = new AuthenticodeVerifierErrorEvent(this);
      f.errorCode = k.code;
      f.description = k.getMessage();
      eventListener.error(f);
      engine.reportError(k);
    } 
  }

  /**
   * The listener can turn signature and chain validation on or off through the two flags, which go
   * back in element 0 of each array.
   */
  @Override
  public void fireSignatureFound(String issuerRDN, byte[] serialNumber, byte[] subjectKeyID, boolean certFound, boolean[] validateSignature, boolean[] validateChain) {
    if (eventListener == null) return;
    AuthenticodeVerifierSignatureFoundEvent e = new AuthenticodeVerifierSignatureFoundEvent(this);
    e.issuerRDN = issuerRDN;
    e.serialNumber = serialNumber;
    e.subjectKeyID = subjectKeyID;
    e.certFound = certFound;
    e.validateSignature = validateSignature[0];
    e.validateChain = validateChain[0];
    try { 
      eventListener.signatureFound(e);
    }  catch (Throwable ex) {
      OperationException k = new OperationException(ex, a_2.a(ex, new StringBuilder("An unhandled error occurred in the SignatureFound event handler: ")));
      AuthenticodeVerifierErrorEvent f = new AuthenticodeVerifierErrorEvent(this);
      f.errorCode = k.code;
      f.description = k.getMessage();
      eventListener.error(f);
      engine.reportError(k);
    } 
    // Both flags are copied back after the handler returns or fails.
    validateSignature[0] = e.validateSignature;
    validateChain[0] = e.validateChain;
  }

  /**
   * Reports the validation result for one signature, identified by issuer, serial number and
   * subject key ID.
   */
  @Override
  public void fireSignatureValidated(String issuerRDN, byte[] serialNumber, byte[] subjectKeyID, int validationResult) {
    if (eventListener == null) return;
    AuthenticodeVerifierSignatureValidatedEvent e = new AuthenticodeVerifierSignatureValidatedEvent(this);
    e.issuerRDN = issuerRDN;
    e.serialNumber = serialNumber;
    e.subjectKeyID = subjectKeyID;
    e.validationResult = validationResult;
    try { 
      eventListener.signatureValidated(e);
    }  catch (Throwable ex) {
      OperationException k = new OperationException(ex, a_2.a(ex, new StringBuilder("An unhandled error occurred in the SignatureValidated event handler: ")));
      AuthenticodeVerifierErrorEvent f = new AuthenticodeVerifierErrorEvent(this);
      f.errorCode = k.code;
      f.description = k.getMessage();
      eventListener.error(f);
      engine.reportError(k);
    } 
  }

  /**
   * Forwards an opaque operation ID, string and object to the listener without reading them.
   */
  @Override
  public void fireSupercoreIntercept(int opId, String id, Object obj) {
    if (eventListener == null) return;
    AuthenticodeVerifierSupercoreInterceptEvent e = new AuthenticodeVerifierSupercoreInterceptEvent(this);
    e.opId = opId;
    e.id = id;
    e.obj = obj;
    try { 
      eventListener.supercoreIntercept(e);
    }  catch (Throwable ex) {
      OperationException k = new OperationException(ex, a_2.a(ex, new StringBuilder("An unhandled error occurred in the SupercoreIntercept event handler: ")));
      AuthenticodeVerifierErrorEvent f = new AuthenticodeVerifierErrorEvent(this);
      f.errorCode = k.code;
      f.description = k.getMessage();
      eventListener.error(f);
      engine.reportError(k);
    } 
  }

  /**
   * Hands the host and CA names to the listener; no value is returned to the engine.
   */
  @Override
  public void fireTLSCertNeeded(String host, String CANames) {
    if (eventListener == null) return;
    AuthenticodeVerifierTLSCertNeededEvent e = new AuthenticodeVerifierTLSCertNeededEvent(this);
    e.host = host;
    e.CANames = CANames;
    try { 
      eventListener.TLSCertNeeded(e);
    }  catch (Throwable ex) {
      OperationException k = new OperationException(ex, a_2.a(ex, new StringBuilder("An unhandled error occurred in the TLSCertNeeded event handler: ")));
      AuthenticodeVerifierErrorEvent f = new AuthenticodeVerifierErrorEvent(this);
      f.errorCode = k.code;
      f.description = k.getMessage();
      eventListener.error(f);
      engine.reportError(k);
    } 
  }

  /**
   * accept[0] holds the engine's proposed answer; the listener's final choice is written back.
   */
  @Override
  public void fireTLSCertValidate(String serverHost, String serverIP, boolean[] accept) {
    if (eventListener == null) return;
    AuthenticodeVerifierTLSCertValidateEvent e = new AuthenticodeVerifierTLSCertValidateEvent(this);
    e.serverHost = serverHost;
    e.serverIP = serverIP;
    e.accept = accept[0];
    try { 
      eventListener.TLSCertValidate(e);
    }  catch (Throwable ex) {
      OperationException k = new OperationException(ex, a_2.a(ex, new StringBuilder("An unhandled error occurred in the TLSCertValidate event handler: ")));
      AuthenticodeVerifierErrorEvent f = new AuthenticodeVerifierErrorEvent(this);
      f.errorCode = k.code;
      f.description = k.getMessage();
      eventListener.error(f);
      engine.reportError(k);
    } 
    accept[0] = e.accept;
  }

  /**
   * The listener can set abort to stop the established connection; it is copied back in abort[0].
   */
  @Override
  public void fireTLSEstablished(String host, String version, String ciphersuite, byte[] connectionId, boolean[] abort) {
    if (eventListener == null) return;
    AuthenticodeVerifierTLSEstablishedEvent e = new AuthenticodeVerifierTLSEstablishedEvent(this);
    e.host = host;
    e.version = version;
    e.ciphersuite = ciphersuite;
    e.connectionId = connectionId;
    e.abort = abort[0];
    try { 
      eventListener.TLSEstablished(e);
    }  catch (Throwable ex) {
      OperationException k = new OperationException(ex, a_2.a(ex, new StringBuilder("An unhandled error occurred in the TLSEstablished event handler: ")));
      AuthenticodeVerifierErrorEvent f = new AuthenticodeVerifierErrorEvent(this);
      f.errorCode = k.code;
      f.description = k.getMessage();
      eventListener.error(f);
      engine.reportError(k);
    } 
    abort[0] = e.abort;
  }

  /**
   * Same abort in/out handling as fireTLSEstablished, raised during the handshake.
   */
  @Override
  public void fireTLSHandshake(String host, boolean[] abort) {
    if (eventListener == null) return;
    AuthenticodeVerifierTLSHandshakeEvent e = new AuthenticodeVerifierTLSHandshakeEvent(this);
    e.host = host;
    e.abort = abort[0];
    try { 
      eventListener.TLSHandshake(e);
    }  catch (Throwable ex) {
      OperationException k = new OperationException(ex, a_2.a(ex, new StringBuilder("An unhandled error occurred in the TLSHandshake event handler: ")));
      AuthenticodeVerifierErrorEvent f = new AuthenticodeVerifierErrorEvent(this);
      f.errorCode = k.code;
      f.description = k.getMessage();
      eventListener.error(f);
      engine.reportError(k);
    } 
    abort[0] = e.abort;
  }

  /**
   * Notification only.
   */
  @Override
  public void fireTLSShutdown(String host) {
    if (eventListener == null) return;
    AuthenticodeVerifierTLSShutdownEvent e = new AuthenticodeVerifierTLSShutdownEvent(this);
    e.host = host;
    try { 
      eventListener.TLSShutdown(e);
    }  catch (Throwable ex) {
      OperationException k = new OperationException(ex, a_2.a(ex, new StringBuilder("An unhandled error occurred in the TLSShutdown event handler: ")));
      AuthenticodeVerifierErrorEvent f = new AuthenticodeVerifierErrorEvent(this);
      f.errorCode = k.code;
      f.description = k.getMessage();
      eventListener.error(f);
      engine.reportError(k);
    } 
  }

  /**
   * Mirrors fireSignatureFound, with the timestamp flag in place of the signature flag.
   */
  @Override
  public void fireTimestampFound(String issuerRDN, byte[] serialNumber, byte[] subjectKeyID, boolean certFound, boolean[] validateTimestamp, boolean[] validateChain) {
    if (eventListener == null) return;
    AuthenticodeVerifierTimestampFoundEvent e = new AuthenticodeVerifierTimestampFoundEvent(this);
    e.issuerRDN = issuerRDN;
    e.serialNumber = serialNumber;
    e.subjectKeyID = subjectKeyID;
    e.certFound = certFound;
    e.validateTimestamp = validateTimestamp[0];
    e.validateChain = validateChain[0];
    try { 
      eventListener.timestampFound(e);
    }  catch (Throwable ex) {
      OperationException k = new OperationException(ex, a_2.a(ex, new StringBuilder("An unhandled error occurred in the TimestampFound event handler: ")));
      AuthenticodeVerifierErrorEvent f = new AuthenticodeVerifierErrorEvent(this);
      f.errorCode = k.code;
      f.description = k.getMessage();
      eventListener.error(f);
      engine.reportError(k);
    } 
    validateTimestamp[0] = e.validateTimestamp;
    validateChain[0] = e.validateChain;
  }

  /**
   * Passes the timestamp time string and both result codes through unchanged.
   */
  @Override
  public void fireTimestampValidated(String issuerRDN, byte[] serialNumber, byte[] subjectKeyID, String time, int validationResult, int chainValidationResult, int chainValidationDetails) {
    if (eventListener == null) return;
    AuthenticodeVerifierTimestampValidatedEvent e = new AuthenticodeVerifierTimestampValidatedEvent(this);
    e.issuerRDN = issuerRDN;
    e.serialNumber = serialNumber;
    e.subjectKeyID = subjectKeyID;
    e.time = time;
    e.validationResult = validationResult;
    e.chainValidationResult = chainValidationResult;
    e.chainValidationDetails = chainValidationDetails;
    try { 
      eventListener.timestampValidated(e);
    }  catch (Throwable ex) {
      OperationException k = new OperationException(ex, a_2.a(ex, new StringBuilder("An unhandled error occurred in the TimestampValidated event handler: ")));
      AuthenticodeVerifierErrorEvent f = new AuthenticodeVerifierErrorEvent(this);
      f.errorCode = k.code;
      f.description = k.getMessage();
      eventListener.error(f);
      engine.reportError(k);
    } 
  }

  /**
   * Returns the actual checksum.
  **/
  public int getActualChecksum(){
    // Pairs with getSpecifiedChecksum; both are plain engine fields filled in by the engine.
    return engine.actualChecksum;
  }

  /**
   * The collection of blocked certificates.
  **/
  public CertificateList getBlockedCertificates(){
    // Builds a new adapter on each call over the engine's store. Stores the caller sets up
    // (blocked, known, trusted, TLS client chain) pass false as the second argument; stores the
    // engine fills in pass true.
    return new CertificateList(engine.session.blockedCertificates, false);
  }

  /**
   * The collection of CRLs.
  **/
  public CRLList getCRLs(){
    // Wraps the engine field usedCertificates as the CRL result collection.
    return new CRLList(engine.usedCertificates, true);
  }

  /**
   * The collection of certificates.
  **/
  public CertificateList getCertificates(){
    return new CertificateList(engine.certificateList, true);
  }

  /**
   * Returns raw input data.
  **/
  public byte[] getInputBytes(){
    // Returns the engine's array itself, while setInputBytes stores a clone of the caller's array.
    return engine.inputBytes;
  }

  /**
   * Specifies the name of the input file.
  **/
  public String getInputFile(){
    return engine.inputFileName;
  }

  /**
   * Returns the stream associated with the input.
  **/
  public java.io.InputStream getInputStream(){
    return engine.inputStream;
  }

  /**
   * The store of CRLs pre-configured by the caller.
  **/
  public CRLList getKnownCRLs(){
    return new CRLList(engine.session.knownCrls, false);
  }

  /**
   * Returns the store of certificates registered by the caller.
  **/
  public CertificateList getKnownCertificates(){
    return new CertificateList(engine.session.knownCertificates, false);
  }

  /**
   * Returns the store of OCSPs registered by the caller.
  **/
  public OCSPResponseList getKnownOCSPs(){
    return new OCSPResponseList(engine.session.knownOcsps, false);
  }

  /**
   * The collection of OCSP responses.
  **/
  public OCSPResponseList getOCSPs(){
    // The OCSP result collection is backed by the engine field validationLog.
    return new OCSPResponseList(engine.validationLog, true);
  }

  /**
   * Specifies the profile.
  **/
  public String getProfile(){
    return engine.label;
  }

  /**
   * The proxy settings, or null if none are set.
  **/
  public ProxySettings getProxy(){
    ProxySettingsData t = engine.session.proxy;
    // The same null check recurs in every settings and object getter here, returning null instead
    // of an adapter around nothing.
    return (t != null) ? new ProxySettings(t) : null;
  }

  /**
   * Specifies the CRL/OCSP validation policy for certificates used in signature validation.
  **/
  public int getRevocationCheck(){
    return engine.session.revocationCheck;
  }

  /**
   * The actual signature.
  **/
  public AuthenticodeSignature getSignature(){
    AuthenticodeInfo t = engine.currentSignature;
    return (t != null) ? new AuthenticodeSignature(t) : null;
  }

  /**
   * Contains the signed attributes.
  **/
  public SignatureAttributeList getSignedAttributes(){
    // Signed attributes come from chainBuffer; unsigned ones in getUnsignedAttributes come from
    // timestampBuffer.
    return new SignatureAttributeList(engine.chainBuffer, true);
  }

  /**
   * The signing certificate.
  **/
  public Certificate getSigningCertificate(){
    CertificateSpec t = engine.signingCertificate;
    return (t != null) ? new Certificate(t) : null;
  }

  /**
   * A collection of timeouts and other low-level settings related to network operations.
  **/
  public SocketSettings getSocketSettings(){
    NetworkSettings t = engine.session.socketSettings;
    return (t != null) ? new SocketSettings(t) : null;
  }

  /**
   * Returns the specified checksum.
  **/
  public int getSpecifiedChecksum(){
    return engine.specifiedChecksum;
  }

  /**
   * The TLS client certificate chain.
  **/
  public CertificateList getTLSClientChain(){
    return new CertificateList(engine.session.chain, false);
  }

  /**
   * The TLS server certificate chain.
  **/
  public CertificateList getTLSServerChain(){
    return new CertificateList(engine.session.trustedStore, true);
  }

  /**
   * The TLS settings, or null if none are set.
  **/
  public TLSSettings getTLSSettings(){
    SslConfigBase t = engine.session.tlsSettings;
    return (t != null) ? new TLSSettings(t) : null;
  }

  /**
   * Contains the certificate of Timestamping Authority.
  **/
  public Certificate getTSACertificate(){
    CertificateSpec t = engine.timestampCertificate;
    return (t != null) ? new Certificate(t) : null;
  }

  /**
   * Contains the timestamp.
  **/
  public TimestampInfo getTimestamp(){
    TimestampDetails t = engine.timestampInfo;
    return (t != null) ? new TimestampInfo(t) : null;
  }

  /**
   * The trusted certificates.
  **/
  public CertificateList getTrustedCertificates(){
    return new CertificateList(engine.session.trustedCertificates, false);
  }

  /**
   * Contains the unsigned attributes.
  **/
  public SignatureAttributeList getUnsignedAttributes(){
    return new SignatureAttributeList(engine.timestampBuffer, true);
  }

  /**
   * Specifies the moment to verify signature validity at.
  **/
  public String getValidationMoment(){
    // Formatted from the engine's stored value by ValueUtils; the constructor seeds it by passing
    // "" to setValidationTime.
    return ValueUtils.formatDateTime(engine.validationTime);
  }

  /**
   * Determines whether all signatures are valid.
  **/
  public boolean isAllSignaturesValid(){
    return engine.valid;
  }

  /**
   * Determines whether FIPS mode is enabled.
  **/
  public boolean isFIPSMode(){
    return engine.fipsMode;
  }

  /**
   * Setting this property to True will continue with signature verification even if chain validation fails.
  **/
  public boolean isIgnoreChainValidationErrors(){
    return engine.session.ignoreChainErrors;
  }

  /**
   * Determines whether offline mode is enabled.
  **/
  public boolean isOfflineMode(){
    return engine.session.offlineMode;
  }

  public boolean isSigned(){
    // Reflects the engine's hasSignatures flag, which the constructor clears through
    // clearSignatureFlag(false).
    return engine.hasSignatures;
  }

  public boolean isTimestamped(){
    // Derived rather than stored: true exactly when the engine holds a timestamping certificate.
    return engine.timestampCertificate != null;
  }

  /**
   * Resets the object state.
  **/
  public void reset() throws ClassNotFoundException, ObnoRixException {
    // Runs the one-time license check before the engine reset, so any operation may be the first
    // to trigger it.
    try { 
      if (!licenseChecked) {
        checkLicense();
        licenseChecked = true;
        // Pushes the key to the endpoint again after a successful check, matching the
        // constructor's call.
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      engine.reset();
    } catch (OperationException k) {
      throw new ObnoRixException(k);
    } 
  }

  /**
   * The collection of blocked certificates.
  **/
  public void setBlockedCertificates(CertificateList list){
    CertificateSpecList tmp;
    // Passes the adapter's backing store, or null for a null list, to the session setter.
    tmp = (list != null) ? ((CertificateSpecList) list.getStore()) : null;
    engine.session.setBlockedCertificates(tmp);
  }

  /**
   * Determines whether FIPS mode is enabled.
  **/
  public void setFIPSMode(boolean value) throws ObnoRixException {
    try { 
      // Like the setters below, writes the engine field directly; an OperationException would
      // surface as ObnoRixException.
      engine.fipsMode = value;
    } catch (OperationException k) {
      throw new ObnoRixException(k);
    } 
  }

  /**
   * Setting this property to True will continue with signature verification even if chain validation fails.
  **/
  public void setIgnoreChainValidationErrors(boolean value) throws ObnoRixException {
    try { 
      engine.session.ignoreChainErrors = value;
    } catch (OperationException k) {
      throw new ObnoRixException(k);
    } 
  }

  /**
   * Sets raw input data.
  **/
  public void setInputBytes(byte[] value) throws ObnoRixException {
    try { 
      // Cloning means later edits to the caller's array do not reach the engine; the copy then
      // goes through ValueUtils.normalizeBytes.
      byte[] copy = (value != null) ? value.clone() : null;
      engine.inputBytes = ValueUtils.normalizeBytes(copy);
    } catch (OperationException k) {
      throw new ObnoRixException(k);
    } 
  }

  /**
   * Specifies the name of the input file.
  **/
  public void setInputFile(String value) throws ObnoRixException {
    try { 
      engine.inputFileName = value;
    } catch (OperationException k) {
      throw new ObnoRixException(k);
    } 
  }

  /**
   * Sets the input stream.
  **/
  public void setInputStream(java.io.InputStream value) throws ObnoRixException {
    try { 
      engine.inputStream = value;
    } catch (OperationException k) {
      throw new ObnoRixException(k);
    } 
  }

  /**
   * The store of CRLs pre-configured by the caller.
  **/
  public void setKnownCRLs(CRLList list){
    CrlStore tmp;
    // CRL lists expose their store through getBackingList rather than getStore.
    tmp = (list != null) ? ((CrlStore) list.getBackingList()) : null;
    engine.session.setKnownCrls(tmp);
  }

  /**
   * Sets the store of certificates registered by the caller.
  **/
  public void setKnownCertificates(CertificateList list){
    CertificateSpecList tmp;
    tmp = (list != null) ? ((CertificateSpecList) list.getStore()) : null;
    engine.session.setKnownCertificates(tmp);
  }

  /**
   * Sets the store of OCSPs registered by the caller.
  **/
  public void setKnownOCSPs(OCSPResponseList list){
    OcspResponseList tmp;
    // OCSP lists expose their store through getList.
    tmp = (list != null) ? ((OcspResponseList) list.getList()) : null;
    engine.session.setKnownOcsps(tmp);
  }

  /**
   * Determines whether offline mode is enabled.
  **/
  public void setOfflineMode(boolean value) throws ObnoRixException {
    try { 
      engine.session.offlineMode = value;
    } catch (OperationException k) {
      throw new ObnoRixException(k);
    } 
  }

  /**
   * Specifies the profile.
  **/
  public void setProfile(String value) throws ObnoRixException {
    try { 
      engine.label = value;
    } catch (OperationException k) {
      throw new ObnoRixException(k);
    } 
  }

  /**
   * Specifies the CRL/OCSP validation policy for certificates used in signature validation.
  **/
  public void setRevocationCheck(int value) throws ObnoRixException {
    try { 
      engine.session.revocationCheck = value;
    } catch (OperationException k) {
      throw new ObnoRixException(k);
    } 
  }

  /**
   * The TLS client certificate chain.
  **/
  public void setTLSClientChain(CertificateList list){
    // Keeps session.chain either null or pointing at session.defaultChain. The same store does
    // nothing, null clears defaultChain and unsets chain, and anything else is loaded into
    // defaultChain by assign.
    CertificateSpecList store = null;
    if (list != null) {
      store = (CertificateSpecList) list.getStore();
    }
    
    TlsEventHandler tlsH = engine.session;
    // Compares references, so passing back the store already in use skips the reload.
    if (store == tlsH.chain)
{
    }
     else {
      if (store == null)
 {
        LockableList chain_engine = tlsH.defaultChain;
        // onClear is called before the elements are removed, then chain is set to null so no
        // client chain is used.
        chain_engine.onClear();
        chain_engine.clearElements();
        tlsH.chain = null;
      }
       else {
        tlsH.defaultChain.assign(store);
        tlsH.chain = tlsH.defaultChain;
      }
      
    }
    
  }

  /**
   * The trusted certificates.
  **/
  public void setTrustedCertificates(CertificateList list){
    CertificateSpecList tmp;
    tmp = (list != null) ? ((CertificateSpecList) list.getStore()) : null;
    engine.session.setTrustedCertificates(tmp);
  }

  /**
   * Specifies the moment to verify signature validity at.
  **/
  public void setValidationMoment(String value) throws ObnoRixException {
    try { 
      // The string is parsed by ValueUtils.parseDateTime before it is stored, so a failed parse
      // leaves the old value in place.
      engine.validationTime = ValueUtils.parseDateTime(value);
    } catch (OperationException k) {
      throw new ObnoRixException(k);
    } 
  }

  /**
   * Supplying a context lets the license check show the evaluation dialog instead of throwing.
   */
  public AuthenticodeVerifier(Context con) {
    this(con, null);
  }

  /**
   * If the thread has no Looper, prepares one, posts the dialog to it and blocks in Looper.loop
   * until OK quits the loop. On a thread that already has a Looper the dialog is shown and the
   * method returns at once.
   */
  private void showEvaluationDialog(final String text) {
    boolean looperPrepared = false;
    if (Looper.myLooper() == null) {
      Looper.prepare();
      looperPrepared = true;
    }
    // context is non-null here because checkLicense calls this only when it is set, before its
    // finally block clears it.
    final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
    final Handler handler = new Handler();
    final boolean looperWasPrepared = looperPrepared;
    // setCancelable(false) makes the OK button the only way out, and so the only path that quits a
    // loop started here.
    alertDialogBuilder.setMessage(text).setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int id) {
        dialog.dismiss();
        // leave the loop started below
        if (looperWasPrepared) {
          // Ends the Looper.loop call below so the blocked caller can continue.
          Looper.myLooper().quit();
        }
      }
    });
    if (looperPrepared) {
      handler.post(new Runnable() {
        @Override
        public void run() {
          alertDialogBuilder.show();
        }
      });
      Looper.loop();
      // Reached only after OK quits the loop started by this method.
      android.util.Log.d("SSL","Out of looper!");
    } else alertDialogBuilder.show();
  }

  /**
   * Order matters: the endpoint is connected and given the key before the native library loads,
   * and both happen before the engine is built.
   */
  public AuthenticodeVerifier(Context con, String key) {
    runtimeLicense = key; 
    context = con;
    NeoOuterLayerEndpoint.connectToSupercore();
    NeoOuterLayerEndpoint.setRtk(runtimeLicense);
    try {
      // A failure to load the native library is ignored here.
      JNIExtractor.loadLib();
    } catch(Exception e) {
      //ignore
    }
    
    this.lock = new Object();
    try {
      // Passes this object as the engine's callback target, so engine events arrive at the fire
      // methods above.
      this.engine = new AuthenticodeVerifierCore(this, this.lock);
      engine.initialize();
      // Sets defaults: no signature flag, no input file name, an empty label, automatic revocation
      // checking and a validation time from an empty string. An OperationException during this is
      // ignored.
      engine.clearSignatureFlag(false);
      engine.clearInputFileName();
      engine.resetFlag(false);
      engine.clearLabel("");
      engine.resetCheckMode(crcAuto);
      engine.setValidationTime("");
    } catch (OperationException k) {
      // initialization errors are ignored here
    }
    engine.getClass();
  }

  public AuthenticodeVerifier(String key) {
    this(null, key);
  }

  /**
   * Replaces any earlier listener; only one can be registered at a time.
   */
  public synchronized void addAuthenticodeVerifierEventListener(AuthenticodeVerifierEventListener listener) {
    eventListener = listener;
  }

  /**
   * Checks the license once, then hands the configuration string to the engine and returns its
   * reply.
   */
  public String config(String configurationString) throws ObnoRixException {
    try { 
      if (!licenseChecked) {
        checkLicense();
        licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      return engine.config(configurationString);
    } catch (OperationException k) {
      throw new ObnoRixException(k);
    } 
  }

  /**
   * Called from finalize; when engine is null it does nothing.
   */
  public void dispose() throws ObnoRixException {
    try { 
      if (engine != null) {
        engine.getClass();
      }
    } catch (OperationException k) {
      throw new ObnoRixException(k);
    } 
  }

  /**
   * Same license gate as verify, then delegates the action ID and parameters and returns the
   * engine's result.
   */
  public String doAction(String actionID, String actionParams) throws ObnoRixException {
    try { 
      if (!licenseChecked) {
        checkLicense();
        licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      return engine.doAction(actionID, actionParams);
    } catch (OperationException k) {
      throw new ObnoRixException(k);
    } 
  }

  @Override
  public void finalize() throws Throwable {
    try {
      dispose();
    } finally {
      super.finalize();
    }
  }

  /**
   * The text comes from AboutPropertyEditor; setAbout ignores any value set.
   */
  public String getAbout() {
    return AboutPropertyEditor.getAboutText();
  }

  /**
   * An explicit non-empty key is returned as is. Otherwise it asks checkMachineKey, caches and
   * publishes any result, and returns "" when none is found.
   */
  public String getRuntimeLicense() {  
    if (runtimeLicense != null && runtimeLicense.length() > 0) {
      return runtimeLicense;
    }
    //if the user hasnt given us explicit key - try and get it via check
    try {
      // Any exception from the machine-key lookup is ignored, leaving the field as it was.
      runtimeLicense = LicenseChecker.checkMachineKey(217, AuthenticodeVerifier.class, new int[1]);
    } catch(Exception e) {
      //ignore
    }
    if (runtimeLicense != null) {
      NeoOuterLayerEndpoint.setRtk(runtimeLicense);
    }                                             
    return runtimeLicense == null ? "" : runtimeLicense;
  }

  /**
   * Clears the single slot whatever listener is passed.
   */
  public synchronized void removeAuthenticodeVerifierEventListener(AuthenticodeVerifierEventListener listener) {
    eventListener = null;
  }

  public void setAbout(String value) {
    // Do nothing
  }
  
  /**
   * Null and empty strings change nothing. Any other value is stored and published, but "-" then
   * falls into the second branch, which clears the key and publishes "" instead.
   */
  public void setRuntimeLicense(String license) {
    if (license != null && license.length() > 0) {
      runtimeLicense = license;
      NeoOuterLayerEndpoint.setRtk(runtimeLicense);
    }
    if ("-".equals(license)) {
      runtimeLicense = null;
      NeoOuterLayerEndpoint.setRtk("");
    }                         
  }

  /**
   * The usual entry point: the first call checks the license, then the engine verifies the input
   * set through the file, bytes or stream properties.
   */
  public void verify() throws ObnoRixException {
    try { 
      if (!licenseChecked) {
        checkLicense();
        licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      engine.verify();
    } catch (OperationException k) {
      throw new ObnoRixException(k);
    } 
  }

}
