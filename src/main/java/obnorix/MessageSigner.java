/*
 * Wraps a FileSigner engine as an Android-facing signing component. The property getters and
 * setters read and write the engine's fields, and the operation methods hand their work to the
 * engine after a one-time license check. The engine calls back into the fire methods. Each one
 * copies its arguments into an event object, passes it to the single registered listener and
 * copies any out values back through one-element arrays. The operation methods and most setters
 * convert OperationException into ObnoRixException. The Context given at construction is used only
 * by the notice dialog that the license check may show, and is dropped after the first check.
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
import java.io.OutputStream;
import java.io.Serializable;

import app.signing.AsyncStateParser;
import app.signing.ByteArrayUtils;
import app.signing.CertificateSpecList;
import app.signing.CertificateSpec;
import app.signing.CryptoMappings;
import app.signing.FileSigner;
import app.signing.LicenseChecker;
import app.signing.OperationException;
import app.signing.PkcsAttribute;
import app.signing.SupercoreListener;
import app.signing.ValidationEvents;
import app.signing.ValueUtils;

import obnorix.Base.SBStrUtils;
import obnorix.Base.TElDCAsyncState;
import obnorix.Base.TElMessageSigner;
import obnorix.Base.TElX509Certificate;

/**
 * Implements ValidationEvents and SupercoreListener because the engine receives this object in the
 * constructor and calls back into the fire methods. Each fire method does nothing while no
 * listener is registered.
 */
public class MessageSigner implements Serializable, ValidationEvents, SupercoreListener {

// Event interceptors

@Override
public void fireTimestampRequest(String TSA, String timestampRequest, String[] timestampResponse, boolean[] suppressDefault){
  // Without a listener no event is built and the array arguments keep their incoming values, so
  // the engine sees its own defaults.
  if (eventListener != null){
    MessageSignerTimestampRequestEvent e = new MessageSignerTimestampRequestEvent(this);
    e.TSA = TSA;
    e.timestampRequest = timestampRequest;
    // timestampResponse and suppressDefault are one-element in/out arrays: element 0 seeds the
    // event field, the handler may overwrite it, and the field is copied back after the handler
    // returns.
    e.timestampResponse = timestampResponse[0];
    e.suppressDefault = suppressDefault[0];
    try{
      eventListener.timestampRequest(e);
    }catch (Throwable ex2){
      // An exception from the handler does not reach the engine as a throw. It is wrapped with a
      // message naming the handler, given to the listener's error handler and then reported to the
      // engine.
      OperationException ex = new OperationException(ex2, a_2.a(ex2, new StringBuilder("An unhandled error occurred in the TimestampRequest event handler: ")));
      MessageSignerErrorEvent err = new MessageSignerErrorEvent(this);
      err.errorCode = ex.code;
      err.description = ex.getMessage();
      eventListener.error(err);
      engine.reportError(ex);
    }
    // Runs whether or not the handler threw, so any value it set before failing still reaches the
    // engine.
    timestampResponse[0] = e.timestampResponse;
    suppressDefault[0] = e.suppressDefault;
  }
}

/**
 * Keeps only one listener, so a second call replaces the first rather than adding to a list.
 */
public synchronized void addMessageSignerEventListener(MessageSignerEventListener l) {
  eventListener = l;
}

public void fireError(int errorCode, String description){
  if (eventListener != null){
    MessageSignerErrorEvent e = new MessageSignerErrorEvent(this);
    e.errorCode = errorCode;
    e.description = description;
    try{
      eventListener.error(e);
    }catch (Throwable ex2){
      // Unlike the other fire methods, a failure here goes only to the engine, because passing it
      // to the error handler that just threw would call that handler again from its own failure
      // path.
      OperationException ex = new OperationException(ex2, a_2.a(ex2, new StringBuilder("An unhandled error occurred in the Error event handler: ")));
      engine.reportError(ex);
    }
  }
}

@Override
public void fireNotification(String eventID, String eventParam){
  if (eventListener != null){
    MessageSignerNotificationEvent e = new MessageSignerNotificationEvent(this);
    e.eventID = eventID;
    e.eventParam = eventParam;
    try{
      eventListener.notification(e);
    }catch (Throwable ex2){
      OperationException ex = new OperationException(ex2, a_2.a(ex2, new StringBuilder("An unhandled error occurred in the Notification event handler: ")));
      MessageSignerErrorEvent err = new MessageSignerErrorEvent(this);
      err.errorCode = ex.code;
      err.description = ex.getMessage();
      eventListener.error(err);
      engine.reportError(ex);
    }
  }
}

public void fireTLSCertNeeded(String host, String CANames){
  if (eventListener != null){
    MessageSignerTLSCertNeededEvent e = new MessageSignerTLSCertNeededEvent(this);
    e.host = host;
    e.CANames = CANames;
    try{
      eventListener.TLSCertNeeded(e);
    }catch (Throwable ex2){
      OperationException ex = new OperationException(ex2, a_2.a(ex2, new StringBuilder("An unhandled error occurred in the TLSCertNeeded event handler: ")));
      MessageSignerErrorEvent err = new MessageSignerErrorEvent(this);
      err.errorCode = ex.code;
      err.description = ex.getMessage();
      eventListener.error(err);
      engine.reportError(ex);
    }
  }
}

@Override
public void fireTLSCertValidate(String serverHost, String serverIP, boolean[] accept){
  if (eventListener != null){
    MessageSignerTLSCertValidateEvent e = new MessageSignerTLSCertValidateEvent(this);
    e.serverHost = serverHost;
    e.serverIP = serverIP;
    e.accept = accept[0];
    try{
      eventListener.TLSCertValidate(e);
    }catch (Throwable ex2){
      OperationException ex = new OperationException(ex2, a_2.a(ex2, new StringBuilder("An unhandled error occurred in the TLSCertValidate event handler: ")));
      MessageSignerErrorEvent err = new MessageSignerErrorEvent(this);
      err.errorCode = ex.code;
      err.description = ex.getMessage();
      eventListener.error(err);
      engine.reportError(ex);
    }
    // The handler approves or rejects the server certificate by setting e.accept, which is handed
    // back to the engine through accept[0].
    accept[0] = e.accept;
  }
}

public void fireTLSEstablished(String host, String version, String ciphersuite, byte[] connectionId, boolean[] abort){
  if (eventListener != null){
    MessageSignerTLSEstablishedEvent e = new MessageSignerTLSEstablishedEvent(this);
    e.host = host;
    e.version = version;
    e.ciphersuite = ciphersuite;
    e.connectionId = connectionId;
    e.abort = abort[0];
    try{
      eventListener.TLSEstablished(e);
    }catch (Throwable ex2){
      OperationException ex = new OperationException(ex2, a_2.a(ex2, new StringBuilder("An unhandled error occurred in the TLSEstablished event handler: ")));
      MessageSignerErrorEvent err = new MessageSignerErrorEvent(this);
      err.errorCode = ex.code;
      err.description = ex.getMessage();
      eventListener.error(err);
      engine.reportError(ex);
    }
    // The handler's abort choice returns to the engine through abort[0], including any value set
    // before an exception.
    abort[0] = e.abort;
  }
}

public void fireTLSHandshake(String host, boolean[] abort){
  if (eventListener != null){
    MessageSignerTLSHandshakeEvent e = new MessageSignerTLSHandshakeEvent(this);
    e.host = host;
    e.abort = abort[0];
    try{
      eventListener.TLSHandshake(e);
    }catch (Throwable ex2){
      OperationException ex = new OperationException(ex2, a_2.a(ex2, new StringBuilder("An unhandled error occurred in the TLSHandshake event handler: ")));
      MessageSignerErrorEvent err = new MessageSignerErrorEvent(this);
      err.errorCode = ex.code;
      err.description = ex.getMessage();
      eventListener.error(err);
      engine.reportError(ex);
    }
    abort[0] = e.abort;
  }
}

public void fireTLSShutdown(String host){
  if (eventListener != null){
    MessageSignerTLSShutdownEvent e = new MessageSignerTLSShutdownEvent(this);
    e.host = host;
    try{
      eventListener.TLSShutdown(e);
    }catch (Throwable ex2){
      OperationException ex = new OperationException(ex2, a_2.a(ex2, new StringBuilder("An unhandled error occurred in the TLSShutdown event handler: ")));
      MessageSignerErrorEvent err = new MessageSignerErrorEvent(this);
      err.errorCode = ex.code;
      err.description = ex.getMessage();
      eventListener.error(err);
      engine.reportError(ex);
    }
  }
}

public void fireExternalSign(String operationId, String hashAlgorithm, String pars, String data, String[] signedData){
  if (eventListener != null){
    MessageSignerExternalSignEvent e = new MessageSignerExternalSignEvent(this);
    e.operationId = operationId;
    e.hashAlgorithm = hashAlgorithm;
    e.pars = pars;
    e.data = data;
    e.signedData = signedData[0];
    try{
      eventListener.externalSign(e);
    }catch (Throwable ex2){
      OperationException ex = new OperationException(ex2, a_2.a(ex2, new StringBuilder("An unhandled error occurred in the ExternalSign event handler: ")));
      MessageSignerErrorEvent err = new MessageSignerErrorEvent(this);
      err.errorCode = ex.code;
      err.description = ex.getMessage();
      eventListener.error(err);
      engine.reportError(ex);
    }
    // Whatever the handler stored in e.signedData is returned to the engine in signedData[0]. With
    // no listener the array is left untouched.
    signedData[0] = e.signedData;
  }
}

@Override
public void fireSupercoreIntercept(int opId, String id, Object obj) {
  if (eventListener != null){
    MessageSignerSupercoreInterceptEvent e = new MessageSignerSupercoreInterceptEvent(this);
    e.opId = opId;
    e.id = id;
    e.obj = obj;
    try{
      eventListener.supercoreIntercept(e);
    }catch (Throwable ex2){
      OperationException ex = new OperationException(ex2, a_2.a(ex2, new StringBuilder("An unhandled error occurred in the SupercoreIntercept event handler: ")));
      MessageSignerErrorEvent err = new MessageSignerErrorEvent(this);
      err.errorCode = ex.code;
      err.description = ex.getMessage();
      eventListener.error(err);
      engine.reportError(ex);
    }
  }
}

// End of Event Interceptors

// Signature types for use in the SignatureType property
public static final int
  stUnknown = 0,
  stPKCS1Detached = 1,
  stPKCS7Detached = 2,
  stPKCS7Enveloping = 3,
  stPKCS7MACDetached = 4,
  stPKCS7MACEnveloping = 5;

/**
 * Every property and operation reads or writes this engine, which is created in the main
 * constructor with this object as its callback target.
 */
private FileSigner engine = null;
private transient String cacheKey = null; // do not serialize cacheKey
/**
 * Created in the constructor and handed to the engine, so both share one monitor object.
 */
private Object lock = null;
/**
 * Transient, so a deserialized instance has no listener until one is added again.
 */
private transient MessageSignerEventListener eventListener = null; // do not serialize eventListener
/**
 * Set by the first operation call that gets through the license check. Property getters and
 * setters never consult it.
 */
private boolean initialized = false;

private String licenseKey;
/**
 * Read only by showMessageDialog. verifyLicense nulls it in its finally block, so after the first
 * check it stays null.
 */
private Context context;

/**
 * Lets the license failure propagate unless a Context is available and the message contains
 * neither of the two codes tested below. In that case it shows a notice and returns normally, so
 * the calling operation continues.
 */
private void verifyLicense() {
try {
    LicenseChecker.checkRuntimeKey(277, MessageSigner.class, licenseKey);
} catch (RuntimeException e) {
    Log.e("ObnoRix 2024", e.getMessage());
    // For example, a failure whose message contains "code: N" is rethrown even when a Context is
    // present, while one with neither code shows the dialog instead.
    if(context == null || e.getMessage().contains("code: N") || e.getMessage().contains("code: O")) {
        throw e;
    } else {    
        showMessageDialog("ObnoRix 2024 (MessageSigner component).\r\n"+
                "This application uses an evaluation version of the component. You may test it for a period of 30 days as specified in the Licensing Agreement. " +
                " Further use requires a license.  For more information, please visit www.vendor.example.");
        initialized = true;
        return;
    }
} finally {
    // Runs after the dialog has been built, so the dialog still gets the Context. Any later
    // failing check sees null and rethrows.
    context = null;
}
    
}

public int addAttribute(String attrOID, byte[] attrValue, boolean inSignedAttrs) throws ObnoRixException {
    try {
        // One-time setup repeated at the top of each operation: verify, mark as initialized, then
        // push the key to NeoOuterLayerEndpoint. If verifyLicense throws, initialized stays false
        // and the next call checks again.
        if (!initialized) {
            verifyLicense();
            initialized = true;
            NeoOuterLayerEndpoint.setRtk(licenseKey);
        }
        
        PkcsAttribute attr = new PkcsAttribute();
        attr.oid = attrOID;
        attr.value = ByteArrayUtils.wrap(attrValue);
        // inSignedAttrs picks which engine list receives the attribute, and the method returns
        // whatever addItem returns for it.
        return (inSignedAttrs ? engine.signedAttributes : engine.unsignedAttributes).addItem(attr);
    }catch (OperationException ex){
      throw new ObnoRixException(ex);
    }
}
/**
 * Declares no checked exception, yet a ObnoRixException can still escape through
 * sneakyThrow.
 */
public String extractAsyncData(String asyncState) {
    try {
        if (!initialized) {
            verifyLicense();
            initialized = true;
            NeoOuterLayerEndpoint.setRtk(licenseKey);
        }
        
        // The async state string is loaded with the external-crypto key secret. The third argument
        // is true only when externalCrypto.mode equals 4.
        TElDCAsyncState state = AsyncStateParser.loadAsyncState(
                asyncState,
                engine.externalCrypto.keySecret,
                engine.externalCrypto.mode == 4);     
        // Raised before extraction so that an intercept can see the parsed state object.
        engine.raiseEvent(0, "MessageSigner.BeforeExtractAsyncData.AsyncState", state);
      
        // The extracted bytes are decoded as UTF-8 into the returned string.
        return SBStrUtils.utf8ToStr(TElMessageSigner.extractAdditionalDataFromAsyncState(null, state));
    }catch (OperationException ex){
      // sneakyThrow lets the ObnoRixException leave a method whose signature declares none, so
      // callers receive it as an undeclared exception.
      throw sneakyThrow(new ObnoRixException(ex));
    }
}

public String getAbout() {
  return AboutPropertyEditor.getAboutText();
}

/**
 * Specifies the signing time, as claimed by the signer.
 */
public String getClaimedSigningTime() {
  // Read from the engine's signer rather than stored on this object.
  return ValueUtils.formatDateTime(engine.signer.getSigningTime());
}

/**
 * Allows to configure an external signing mechanism (typically, a smart card or HSM) when signing a file.
 */
public ExternalCrypto getExternalCrypto(){
  ExternalCrypto retVal;
  // Each call builds a new ExternalCrypto from the engine's value, so two calls return distinct
  // objects. It returns null when the engine has none.
  retVal = (engine.externalCrypto != null ? new ExternalCrypto(engine.externalCrypto) : null);
  return retVal;
}

/**
 * Specifies the hash algorithm that is used for signing operation.
 */
public String getHashAlgorithm() {
  // The engine keeps an algorithm id. CryptoMappings turns it into a name here, and
  // setHashAlgorithm maps a name back to an id.
  return CryptoMappings.hashAlgorithmNameFromId(engine.signer.getHashAlgorithm());
}

/**
 * The binary data to sign.
 */
public byte[] getInputBytes() {
  // Returns the engine's array itself, whereas setInputBytes stores a copy of the caller's array.
  return engine.inputBytes;
}

/**
 * The file with the data to be signed.
 */
public String getInputFile() {
  return engine.inputFile;
}

/**
 * The input stream.
 */
public InputStream getInputStream() {
  return engine.inputStream;
}

/**
 * The digest algorithm to be used when emulating the MAC operation using signing.
 */
public String getMACAlgorithm() {
  return CryptoMappings.digestAlgorithmNameFromId(engine.signer.getMacAlgorithm());
}

/**
 * The resulting file with the signature, in the binary form.
 */
public byte[] getOutputBytes() {
  return engine.outputBytes;
}

/**
 * The file where the output should be written to.
 */
public String getOutputFile() {
  return engine.outputFile;
}

/**
 * The output stream for the signed message.
 */
public OutputStream getOutputStream() {
  return engine.outputStream;
}

/**
 * The proxy that is used to reach the server.
 */
public ProxySettings getProxy() {
  ProxySettings retVal;
  // Same per-call construction as getExternalCrypto, with null passed through.
  retVal = (engine.proxy != null ? new ProxySettings(engine.proxy) : null);
  return retVal;
}

/**
 * The certificate to use for the encryption of the session key, when creating a MAC.
 */
public Certificate getRecipientCertificate() {
  Certificate retVal;
  CertificateSpec origSLC;
  origSLC = engine.recipientCertificate;
  // After a non-null set, the wrapped spec is the engine's default holder rather than the object
  // the caller supplied.
  retVal = (origSLC != null ? new Certificate(origSLC) : null);
  return retVal;
}

/**
 * The signature type controls the content type of the output signature.
 */
public int getSignatureType() {
  return engine.signatureType;
}

/**
 * Contains a list of signed attributes to include into the signature.
 */
public SignatureAttributeList getSignedAttributes() {
  // Builds a new list object per call over the engine's signed-attribute list, with false as the
  // second argument.
  return new SignatureAttributeList(engine.signedAttributes, false);
}

/**
 * The signer's certificate to be used when creating the digital signature, for use with asymmetric crypto algorithms.
 */
public Certificate getSigningCertificate() {
  Certificate retVal;
  CertificateSpec origSLC;
  origSLC = engine.signingCertificate;
  retVal = (origSLC != null ? new Certificate(origSLC) : null);
  return retVal;
}

public CertificateList getSigningChain() {
  return new CertificateList(engine.signingChain, false);
}

/**
 * The various network-related settings like timeout, keepalive, etc.
 */
public SocketSettings getSocketSettings() {
  SocketSettings retVal;
  retVal = (engine.socketSettings != null ? new SocketSettings(engine.socketSettings) : null);
  return retVal;
}

public CertificateList getTLSClientChain() {
  return new CertificateList(engine.tlsClientChain, false);
}

public CertificateList getTLSServerChain() {
  // The only chain getter that passes true as the second argument. The signing and TLS client
  // chains pass false.
  return new CertificateList(engine.tlsServerChain, true);
}

/**
 * TLS configuration.
 */
public TLSSettings getTLSSettings() {
  TLSSettings retVal;
  retVal = (engine.tlsSettings != null ? new TLSSettings(engine.tlsSettings) : null);
  return retVal;
}

/**
 * The timestamping server address, which allows to produce timestamped digital signatures.
 */
public String getTimestampServer() {
  return engine.timestampServer;
}

/**
 * Contains a list of unsigned attributes to include into the signature.
 */
public SignatureAttributeList getUnsignedAttributes() {
  return new SignatureAttributeList(engine.unsignedAttributes, false);
}

/**
 * Whether FIPS-compliant cryptography should be used.
 */
public boolean isFIPSMode() {
  return engine.fipsMode;
}

/**
 * Defines whether the input is a hash or data.
 */
public boolean isInputIsHash() {
  return engine.inputIsHash;
}

/**
 * Resets the component and sets the properties to their initial values.
 */
public void reset() throws ClassNotFoundException, ObnoRixException {
    try {
        if (!initialized) {
            verifyLicense();
            initialized = true;
            NeoOuterLayerEndpoint.setRtk(licenseKey);
        }
        
        // Goes through the license check first, so even a reset can trigger the notice dialog.
        engine.reset();
    }catch (OperationException ex){
      throw new ObnoRixException(ex);
    }
}

/**
 * Specifies the signing time, as claimed by the signer.
 */
public void setClaimedSigningTime(String value) throws ObnoRixException {
    try {
        // The string is parsed by ValueUtils before it reaches the engine's signer.
        engine.signer.setSigningTime(ValueUtils.parseDateTime(value));
    }catch (OperationException ex){
      throw new ObnoRixException(ex);
    }
}

/**
 * Whether FIPS-compliant cryptography should be used.
 */
public void setFIPSMode(boolean value) throws ObnoRixException {
    try {
        engine.fipsMode = value;
    }catch (OperationException ex){
      throw new ObnoRixException(ex);
    }
}

/**
 * Specifies the hash algorithm that is used for signing operation.
 */
public void setHashAlgorithm(String value) throws ObnoRixException {
    try {
        // Maps the name to an engine id, and the engine keeps only the id.
        engine.signer.setHashAlgorithm(CryptoMappings.hashIdFromName(value));
    }catch (OperationException ex){
      throw new ObnoRixException(ex);
    }
}

/**
 * The binary data to sign.
 */
public void setInputBytes(byte[] value) throws ObnoRixException {
    try {
        // Copies the caller's array so later changes to it do not reach the engine. Null passes
        // through as null before normalization.
        byte[] copy = value != null ? value.clone() : null;
        engine.inputBytes = ValueUtils.normalizeBytes(copy);
    }catch (OperationException ex){
      throw new ObnoRixException(ex);
    }
}

/**
 * The file with the data to be signed.
 */
public void setInputFile(String value) throws ObnoRixException {
    try {
        engine.inputFile = value;
    }catch (OperationException ex){
      throw new ObnoRixException(ex);
    }
}

/**
 * Defines whether the input is a hash or data.
 */
public void setInputIsHash(boolean value) throws ObnoRixException {
    try {
        engine.inputIsHash = value;
    }catch (OperationException ex){
      throw new ObnoRixException(ex);
    }
}

/**
 * The input stream.
 */
public void setInputStream(InputStream value) throws ObnoRixException {
    try {
        engine.inputStream = value;
    }catch (OperationException ex){
      throw new ObnoRixException(ex);
    }
}

/**
 * The digest algorithm to be used when emulating the MAC operation using signing.
 */
public void setMACAlgorithm(String value) throws ObnoRixException {
    try {
        engine.signer.setMacAlgorithm(CryptoMappings.digestIdFromName(value));
    }catch (OperationException ex){
      throw new ObnoRixException(ex);
    }
}

/**
 * The file where the output should be written to.
 */
public void setOutputFile(String value) throws ObnoRixException {
    try {
        engine.outputFile = value;
    }catch (OperationException ex){
      throw new ObnoRixException(ex);
    }
}

/**
 * The output stream for the signed message.
 */
public void setOutputStream(OutputStream value) throws ObnoRixException {
    try {
        engine.outputStream = value;
    }catch (OperationException ex){
      throw new ObnoRixException(ex);
    }
}

/**
 * The certificate to use for the encryption of the session key, when creating a MAC.
 */
public void setRecipientCertificate(Certificate value) throws ObnoRixException {
    try {
        CertificateSpec s;
        s = (value != null ? value.getData() : null);
        // Identity comparison: setting the spec the engine already points at does nothing, which
        // also keeps the default holder from being copied onto itself.
        if (s != engine.recipientCertificate) {
          if (s != null) {
            // The caller's spec is copied into the engine-owned default holder and the engine
            // points at that holder, so the engine's field refers to its own holder rather than
            // the caller's object.
            engine.defaultRecipientCertificate.copyFrom(s);
            engine.recipientCertificate = engine.defaultRecipientCertificate;
          } else {
            TElX509Certificate cert = engine.defaultRecipientCertificate.certificate;
            if (cert != null) {
              // Clearing invalidates the certificate in the default holder, if any, before the
              // engine's reference is dropped.
              cert.invalidate();
            }
            engine.recipientCertificate = null;
          }
        }
    }catch (OperationException ex){
      throw new ObnoRixException(ex);
    }
}

/**
 * The signature type controls the content type of the output signature.
 */
public void setSignatureType(int value) throws ObnoRixException {
    try {
        engine.signatureType = value;
    }catch (OperationException ex){
      throw new ObnoRixException(ex);
    }
}

/**
 * The signer's certificate to be used when creating the digital signature, for use with asymmetric crypto algorithms.
 */
public void setSigningCertificate(Certificate value) throws ObnoRixException {
    try {
        CertificateSpec s;
        s = (value != null ? value.getData() : null);
        // Same ownership rule as setRecipientCertificate, applied to the signing-certificate
        // holder.
        if (s != engine.signingCertificate) {
          if (s != null) {
            engine.defaultSigningCertificate.copyFrom(s);
            engine.signingCertificate = engine.defaultSigningCertificate;
          } else {
            TElX509Certificate cert = engine.defaultSigningCertificate.certificate;
            if (cert != null) {
              cert.invalidate();
            }
            engine.signingCertificate = null;
          }
        }
    }catch (OperationException ex){
      throw new ObnoRixException(ex);
    }
}

public void setSigningChain(CertificateList value) {
  CertificateSpecList store;
  store = (value != null ? (CertificateSpecList) value.getStore() : null);
  // Unlike setTLSClientChain, the caller's store object itself is assigned, with no identity check
  // and no copy into a default holder.
  engine.signingChain = store;
}

public void setTLSClientChain(CertificateList value) {
  CertificateSpecList store;
  store = (value != null ? (CertificateSpecList) value.getStore() : null);
  if (store != engine.tlsClientChain) {
    if (store != null) {
      // A non-null chain is copied into the engine's default list, which then becomes the active
      // chain.
      engine.defaultTlsClientChain.copyFrom(store);
      engine.tlsClientChain = engine.defaultTlsClientChain;
    } else {
      // Clearing calls onClear and then clearElements on the default list before the engine's
      // reference is dropped.
      engine.defaultTlsClientChain.onClear();
      engine.defaultTlsClientChain.clearElements();
      engine.tlsClientChain = null;
    }
  }
}

/**
 * The timestamping server address, which allows to produce timestamped digital signatures.
 */
public void setTimestampServer(String value) throws ObnoRixException {
    try {
        engine.timestampServer = value;
    }catch (OperationException ex){
      throw new ObnoRixException(ex);
    }
}



// Shows the evaluation notice; runs a temporary looper when the calling thread has none
private void showMessageDialog(final String message) {
boolean createdLooper = false;
// Handler() needs a looper on the current thread, so one is prepared when the thread has none.
if(Looper.myLooper()==null){
createdLooper = true;
Looper.prepare();
}
// Uses the Context captured at construction. verifyLicense nulls it only after this method
// returns.
final AlertDialog.Builder builder = new AlertDialog.Builder(context);
final Handler handler = new Handler();

// The OK button gets a listener that does nothing beyond the dialog's own dismissal.
final DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
public void onClick(DialogInterface dialog, int which) {
}
};
builder.setMessage(message)
.setCancelable(false)
.setPositiveButton("OK", clickListener);
if(createdLooper){
// show is posted rather than called directly, so it runs from inside the loop started just below.
handler.post(new Runnable() {
@Override
public void run() {
builder.show();
}
});
// Blocks this thread while the loop processes messages. Execution continues past it only once the
// looper quits.
Looper.loop();
Log.d("SSL", "Out of looper!");
}else{
builder.show();
}
}

/**
 * Every constructor ends in MessageSigner(Context, String). Here both are null, so a failing
 * license check rethrows instead of showing a dialog.
 */
public MessageSigner() {
    this(null, null);
}

public MessageSigner(String licenseKey) {
    this(null, licenseKey);
}

public void setRuntimeLicense(String key) {
    // For example, "abc" is stored and pushed. "-" is first stored by this branch and then
    // replaced by null and an empty key below. Null or "" leaves the current key unchanged.
    if(key != null && key.length() > 0) {
        licenseKey = key;
        NeoOuterLayerEndpoint.setRtk(licenseKey);
    }
    
    if("-".equals(key)) {
        licenseKey = null;
        NeoOuterLayerEndpoint.setRtk("");
    }
}

public String getRuntimeLicense() {
    if(licenseKey == null || licenseKey.length() <= 0) {
        try {
            // With no key set, a machine-key lookup is tried. Any exception is ignored and leaves
            // licenseKey as it was.
            licenseKey = LicenseChecker.checkMachineKey(277, 
                    MessageSigner.class, new int[1]);
        } catch(Exception e) {
            
        }
        
        if(licenseKey != null) {
            NeoOuterLayerEndpoint.setRtk(licenseKey);
        }
    }
    
    // Never returns null: an absent key is reported as an empty string.
    return licenseKey == null ? "" : licenseKey;
}

public MessageSigner(Context context) {
    this(context, null);
}

public MessageSigner(Context context, String licenseKey) {
    this.licenseKey = licenseKey;
    this.context = context;
    // The endpoint is connected and given the key before the native library load and the engine
    // setup.
    NeoOuterLayerEndpoint.connectToSupercore();
NeoOuterLayerEndpoint.setRtk(this.licenseKey);
    
    try {
        // A failure to load the native library is ignored here.
        JNIExtractor.loadLib();
    } catch(Exception e) {
        
    }
    
    
    try {
        // Lock object shared with the engine
        lock = new Object();
        // The engine receives this object as its event sink and the shared lock.
        engine = new FileSigner(this, lock);
        engine.setSigningTimeNow("");
        engine.initialize();
        engine.setSha256HashAlgorithm("SHA256");
        engine.clearInputFilename("");
        engine.setSha256MacAlgorithm("SHA256");
        engine.clearOutputFilename("");
        // The default signature type 2 is stPKCS7Detached in the constants above.
        engine.setSignatureType(2);
        engine.clearTimestampUrl("");
      }catch (OperationException ex){
      }
}

public String config(String configurationString) throws ObnoRixException {
    try {
        if (!initialized) {
            verifyLicense();
            initialized = true;
            NeoOuterLayerEndpoint.setRtk(licenseKey);
        }
        
        // Passes the configuration string to the engine and returns the engine's reply. This call
        // can also trigger the first license check.
        return engine.configure(configurationString);
    }catch (OperationException ex){
      throw new ObnoRixException(ex);
    }
}

/**
 * Adds the countersigner's signature to the input file.
 */
public void countersign() throws ObnoRixException {
    try {
        if (!initialized) {
            verifyLicense();
            initialized = true;
            NeoOuterLayerEndpoint.setRtk(licenseKey);
        }
        
        engine.countersignFile();
    }catch (OperationException ex){
      throw new ObnoRixException(ex);
    }
}

public void dispose() throws ObnoRixException {
    try {
        if (engine != null) {
          // the engine has nothing to release here
        }
    }catch (OperationException ex){
      throw new ObnoRixException(ex);
    }
}

/**
 * Executes a specific action (for internal use).
 */
public String doAction(String actionName, String actionParams) throws ObnoRixException {
    try {
        if (!initialized) {
            verifyLicense();
            initialized = true;
            NeoOuterLayerEndpoint.setRtk(licenseKey);
        }
        
        return engine.executeAction(actionName, actionParams);
    }catch (OperationException ex){
      throw new ObnoRixException(ex);
    }
}

@Override
public void finalize() throws Throwable {
  try {
    // dispose runs first, and super.finalize still runs in the finally block if dispose throws.
    dispose();
  } finally {
    super.finalize();
  }
}

public synchronized void removeMessageSignerEventListener(MessageSignerEventListener l) {
  this.eventListener = null;
}

public void setAbout(String value) {
  
}

/**
 * Creates a digital signature over the input data.
 */
public void sign() throws ObnoRixException {
    try {
        if (!initialized) {
            verifyLicense();
            initialized = true;
            NeoOuterLayerEndpoint.setRtk(licenseKey);
        }
        
        engine.signFile();
    }catch (OperationException ex){
      throw new ObnoRixException(ex);
    }
}

/**
 * Prepares the asynchronous hashing request.
 */
public String signAsyncBegin() {
    try {
        if (!initialized) {
            verifyLicense();
            initialized = true;
            NeoOuterLayerEndpoint.setRtk(licenseKey);
        }
        
        // Returns the engine's async request string. A failure leaves as an undeclared
        // ObnoRixException, as in extractAsyncData.
        return engine.beginAsyncSign();
    }catch (OperationException ex){
      throw sneakyThrow(new ObnoRixException(ex));
    }
}

/**
 * Completes the asynchronous signing with the given response.
 */
public void signAsyncEnd(String asyncResponse) throws ObnoRixException {
    try {
        if (!initialized) {
            verifyLicense();
            initialized = true;
            NeoOuterLayerEndpoint.setRtk(licenseKey);
        }
        
        engine.completeAsyncSign(asyncResponse);
    }catch (OperationException ex){
      throw new ObnoRixException(ex);
    }
}

/**
 * Timestamps the signature.
 */
public void timestamp() throws ObnoRixException {
    try {
        if (!initialized) {
            verifyLicense();
            initialized = true;
            NeoOuterLayerEndpoint.setRtk(licenseKey);
        }
        
        engine.timestampFile();
    }catch (OperationException ex){
      throw new ObnoRixException(ex);
    }
}

// Throws a checked exception from a method that does not declare it
@SuppressWarnings("unchecked")
private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // No caller constrains T to a checked type, so the compiler accepts each call, and the erased
    // cast lets the real exception through unchanged. Returning RuntimeException lets callers
    // write throw sneakyThrow(...), which tells the compiler that the path ends there.
    throw (T) thrown;
}

}
