/*
 * Exposes a SOAP message signer as a bean-style component over one SoapSigner engine. Property
 * getters read engine fields or wrap engine objects, and setters write them, rethrowing
 * OperationException as ObnoRixException. Every operation method except dispose first runs the
 * license check until it succeeds, then pushes the runtime key to NeoOuterLayerEndpoint, then
 * delegates to the engine. The engine calls back through the fire methods, which copy arguments
 * into event objects for the single registered listener and copy edited fields back through
 * one-element arrays. A failing handler is reported through the error event and
 * engine.handleException.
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

import app.signing.CertificateSpecList;
import app.signing.CodeUtils;
import app.signing.LicenseChecker;
import app.signing.OperationException;
import app.signing.SOAPQuickSignerEvents;
import app.signing.SignatureReference;
import app.signing.SoapSigner;
import app.signing.StringPair;
import app.signing.SupercoreListener;
import app.signing.WsSecurityElement;
import app.signing.XmlSignatureSettings;
import app.signing.XmlSignatureUtils;

import obnorix.Base.SBBufferUtils;
import obnorix.SOAP.Security.TSBXMLWSSEmbedCertificate;

/**
 * Wraps a SoapSigner engine. The first operation call runs the license check once, each call turns
 * OperationException into ObnoRixException, and engine events go to a single listener.
 */
public class SOAPQuickSigner implements Serializable, SOAPQuickSignerEvents, SupercoreListener {


// ************************************************************************************** 
// **                                    Constants                                     **
// ************************************************************************************** 

  public static final int
    cwecInBinarySecurityToken = 1,
    cwecInSignedBinarySecurityToken = 2,
    cwecNone = 4,
    cwecInBinarySecurityTokenAndSignature = 3,
    sstUnknown = 0,
    cwecInSignature = 0,
    sstWSSSignature = 1,
    sstSOAPSignature = 2,
    cxcmNone = 0,
    cxcmExclCanon = 3,
    cxcmCanon_v1_1 = 6,
    cxcmCanon = 1,
    cxcmExclCanonComment = 4,
    cxcmCanonComment = 2,
    cxcmCanonComment_v1_1 = 7,
    cxcmMinCanon = 5;


// ************************************************************************************** 
// **                               Public properties                                  **
// ************************************************************************************** 

  public String getAbout() {
    // The matching setter ignores its argument, so writes to this property have no effect.
    return obnorix.AboutPropertyEditor.getAboutText();
  }
  public void setAbout(String value) {
  }

  private transient String cachedText = null;
  /**
   * Holds all signing state; created in the constructor and used by every property and operation.
   */
  private SoapSigner engine = null;
  /**
   * Created per instance and handed to the SoapSigner constructor; this class never synchronizes
   * on it itself.
   */
  private Object lock = null;
  /**
   * Passed to the license check and to NeoOuterLayerEndpoint.setRtk; null means no key was given,
   * and getRuntimeLicense may fill it from the machine key.
   */
  private String runtimeLicenseKey = null;
  /**
   * Used only to build the evaluation dialog; checkLicense clears it in its finally block, so
   * after the first check the instance no longer holds the context and no later check can show the
   * dialog.
   */
  private Context context = null;

  /**
  * The signature canonicalization method.
  */
  public int getCanonicalizationMethod() {
    // Casts signatureConfig to WsSecurityElement, so the engine's settings object must be of that
    // type; the stored value is narrowed to short and passed through mapCanonicalMethodCode before
    // it is returned.
    return XmlSignatureUtils.mapCanonicalMethodCode((short)((WsSecurityElement)engine.signatureConfig).canonicalizationMethod);
  }
  public void setCanonicalizationMethod(int value) throws ObnoRixException {
    // Unlike the plain field setters, this goes through engine.setCanonicalization, and any
    // OperationException from it reaches the caller wrapped.
    try { engine.setCanonicalization(value); } catch (OperationException e) { throw new ObnoRixException(e); } 
  }

  /**
  * Specifies how the signing certificate is included into SOAP messages.
  */
  public int getEmbedCertificateMethod() {
    // Maps the engine's enum onto the cwec constants, for example wecInSignature gives 0
    // (cwecInSignature) and wecNone gives 4 (cwecNone).
    TSBXMLWSSEmbedCertificate method = engine.embedCertificate;
    // A null setting, like any value not matched below, reports 1, the value of
    // cwecInBinarySecurityToken and of the constructor's default.
    if (method == null) return 1;
    if (method == TSBXMLWSSEmbedCertificate.wecInSignature) return 0;
    else if (method == TSBXMLWSSEmbedCertificate.wecInBinarySecurityToken) return 1;
    else if (method == TSBXMLWSSEmbedCertificate.wecInSignedBinarySecurityToken) return 2;
    else if (method == TSBXMLWSSEmbedCertificate.wecInBinarySecurityTokenAndSignature) return 3;
    else if (method == TSBXMLWSSEmbedCertificate.wecNone) return 4;
    else return 1;
  }
  public void setEmbedCertificateMethod(int value) throws ObnoRixException {
    try { engine.setEmbedCertificate(value); } catch (OperationException e) { throw new ObnoRixException(e); } 
  }

  /**
  * The encoding of the XML document.
  */
  public String getEncoding() {
    return engine.encoding;
  }
  public void setEncoding(String value) throws ObnoRixException {
    // The catch compiles only because OperationException is unchecked; the value is stored on the
    // engine without any check here.
    try { engine.encoding = value; } catch (OperationException e) { throw new ObnoRixException(e); } 
  }

  /**
  * Contains the external crypto settings of the component, describing external signing service.
  */
  public ExternalCrypto getExternalCrypto() {
    // Each call builds a new ExternalCrypto wrapper, so two calls return distinct objects; null
    // when the engine has none.
    return (engine.externalCrypto == null)?(null):(new ExternalCrypto(engine.externalCrypto));
  }

  /**
  * Hash algorithm to use when signing messages.
  */
  public String getHashAlgorithm() {
    // addDataReference reads this value at the moment it is called and sets it on each new data
    // reference.
    return engine.signatureConfig.hashAlgorithm;
  }
  public void setHashAlgorithm(String value) throws ObnoRixException {
    try { engine.signatureConfig.setHashAlgorithm(value); } catch (OperationException e) { throw new ObnoRixException(e); } 
  }

  /**
  * Path to the XML input document on disk.
  */
  public String getInputFile() {
    return engine.inputFile;
  }
  public void setInputFile(String value) throws ObnoRixException {
    try { engine.inputFile = value; } catch (OperationException e) { throw new ObnoRixException(e); } 
  }

  /**
  * Input stream containing the data to be signed.
  */
  public InputStream getInputStream() {
    return engine.inputStream;
  }
  public void setInputStream(InputStream value) throws ObnoRixException {
    try { engine.inputStream = value; } catch (OperationException e) { throw new ObnoRixException(e); } 
  }

  /**
  * Output file name, for signing XML documents.
  */
  public String getOutputFile() {
    return engine.outputFile;
  }
  public void setOutputFile(String value) throws ObnoRixException {
    try { engine.outputFile = value; } catch (OperationException e) { throw new ObnoRixException(e); } 
  }

  /**
  * Output stream for signing XML documents.
  */
  public OutputStream getOutputStream() {
    return engine.outputStream;
  }
  public void setOutputStream(OutputStream value) throws ObnoRixException {
    try { engine.outputStream = value; } catch (OperationException e) { throw new ObnoRixException(e); } 
  }

  /**
  * To manipulate XML references.
  */
  public XMLReferenceList getReferences() {
    // A new XMLReferenceList over engine.references is built on every call.
    return new XMLReferenceList(engine.references, false);
  }

  /**
  * Specifies the index of the header that will accept the signature.
  */
  public int getSecurityHeaderIndex() {
    return engine.securityHeaderIndex;
  }
  public void setSecurityHeaderIndex(int value) throws ObnoRixException {
    try { engine.securityHeaderIndex = value; } catch (OperationException e) { throw new ObnoRixException(e); } 
  }

  /**
  * The XML signature type to be generated.
  */
  public int getSignatureType() {
    // Same WsSecurityElement cast as the canonicalization getter, but the raw int is returned with
    // no mapping.
    return ((WsSecurityElement)engine.signatureConfig).signatureType;
  }
  public void setSignatureType(int value) throws ObnoRixException {
    try { ((WsSecurityElement)engine.signatureConfig).setSignatureType(value); } catch (OperationException e) { throw new ObnoRixException(e); } 
  }

  /**
  * The signing certificate.
  */
  public Certificate getSigningCertificate() {
    // Each call builds a new Certificate wrapper around the engine's certificate, or returns null
    // when none is set.
    return (engine.signingCertificate == null)?(null):(new Certificate(engine.signingCertificate));
  }
  public void setSigningCertificate(Certificate value) throws ObnoRixException {
    // A null argument clears the certificate by passing null; otherwise the raw bytes from
    // getData() go to the engine.
    try { engine.setSigningCertificate((value == null)?(null):(value.getData())); } catch (OperationException e) { throw new ObnoRixException(e); } 
  }

  /**
  * The signing chain.
  */
  public CertificateList getSigningChain() {
    // Rebuilt on every call around engine.signingChain, with false as the second argument.
    return new CertificateList(engine.signingChain, false);
  }
  public void setSigningChain(CertificateList value) {
    // The store must be a CertificateSpecList or the cast fails. This setter does not wrap engine
    // errors.
    engine.setSigningChain((value == null)?(null):((CertificateSpecList)value.getStore()));
  }

  /**
  * Turns FIPS compliance on or off.
  */
  public boolean isFIPSMode() {
    return engine.fipsMode;
  }
  public void setFIPSMode(boolean value) throws ObnoRixException {
    try { engine.fipsMode = value; } catch (OperationException e) { throw new ObnoRixException(e); } 
  }

// ************************************************************************************** 
// **                               End of properties                                  **
// ************************************************************************************** 

  public void reset() throws ClassNotFoundException, ObnoRixException  {
    try { 
    // The flag turns true only after checkLicense returns, or inside it when the evaluation dialog
    // was shown; if checkLicense throws, the flag stays false and the next operation repeats the
    // check.
    if (!initialized) { checkLicense(); initialized = true;
      // Pushes the key again after the check, since setRuntimeLicense or getRuntimeLicense may
      // have changed it after the constructor's push.
      NeoOuterLayerEndpoint.setRtk(runtimeLicenseKey);  }
    engine.reset(); } catch (OperationException e) { throw new ObnoRixException(e); } 
  }

  public int addReference(String referenceId, String URI, boolean useDigest) throws ObnoRixException  {
    try { 
    if (!initialized) { checkLicense(); initialized = true;
      NeoOuterLayerEndpoint.setRtk(runtimeLicenseKey);  }
    // Returns the int produced by engine.sendSignRequest unchanged.
    return engine.sendSignRequest(referenceId, URI, useDigest); } catch (OperationException e) { throw new ObnoRixException(e); } 
  }

  public int addBodyReference(String URI, boolean useDigest) throws ObnoRixException  {
    try { 
    if (!initialized) { checkLicense(); initialized = true;
      NeoOuterLayerEndpoint.setRtk(runtimeLicenseKey);  }
    // Same as addReference, but the first argument is the fixed Envelope/Body path with the
    // soap_cur_ver prefix, so the caller supplies only the URI and digest flag.
    return engine.sendSignRequest("/soap_cur_ver:Envelope/soap_cur_ver:Body", URI, useDigest); } catch (OperationException e) { throw new ObnoRixException(e); } 
  }

  public int addDataReference(String URI, byte[] data) throws ObnoRixException  {
    try { 
    if (!initialized) { checkLicense(); initialized = true;
      NeoOuterLayerEndpoint.setRtk(runtimeLicenseKey);  }
    // Data references do not go through sendSignRequest: a SignatureReference is built here and
    // appended to engine.referenceList directly.
    XmlSignatureSettings settings = (WsSecurityElement)engine.signatureConfig;
    SignatureReference reference = new SignatureReference();
    reference.setHashAlgorithm(settings.hashAlgorithm);
    reference.xmlReference.setURI(URI);
    // Hands the reference the result of SBBufferUtils.cloneArray rather than the caller's array
    // itself.
    reference.xmlReference.setURIData(SBBufferUtils.cloneArray(data));
    return engine.referenceList.add(reference); } catch (OperationException e) { throw new ObnoRixException(e); } 
  }

  public void addKnownNamespace(String prefix, String uri) throws ObnoRixException  {
    try { 
    if (!initialized) { checkLicense(); initialized = true;
      NeoOuterLayerEndpoint.setRtk(runtimeLicenseKey);  }
    // Each call appends a new prefix/URI pair; no duplicate check is made here.
    engine.knownNamespaces.add(new StringPair(prefix, uri)); } catch (OperationException e) { throw new ObnoRixException(e); } 
  }

  public String config(String parameter) throws ObnoRixException  {
    try { 
    if (!initialized) { checkLicense(); initialized = true;
      NeoOuterLayerEndpoint.setRtk(runtimeLicenseKey);  }
    return engine.config(parameter); } catch (OperationException e) { throw new ObnoRixException(e); } 
  }

  /**
   * Also called from finalize; its body is empty, so neither call releases the engine.
   */
  public void dispose() throws ObnoRixException  {
    // Nothing to release.
  }

  public String doAction(String actionID, String actionParams) throws ObnoRixException  {
    try { 
    if (!initialized) { checkLicense(); initialized = true;
      NeoOuterLayerEndpoint.setRtk(runtimeLicenseKey);  }
    return engine.doAction(actionID, actionParams); } catch (OperationException e) { throw new ObnoRixException(e); } 
  }

  public String extractAsyncData(String signature) throws ObnoRixException  {
    try { 
    if (!initialized) { checkLicense(); initialized = true;
      NeoOuterLayerEndpoint.setRtk(runtimeLicenseKey);  }
    return engine.extractAsyncData(signature); } catch (OperationException e) { throw new ObnoRixException(e); } 
  }

  public String getInnerXML(String pathPtr) throws ObnoRixException  {
    try { 
    if (!initialized) { checkLicense(); initialized = true;
      NeoOuterLayerEndpoint.setRtk(runtimeLicenseKey);  }
    return engine.getInnerXML(pathPtr); } catch (OperationException e) { throw new ObnoRixException(e); } 
  }

  public String getOuterXML(String pathPtr) throws ObnoRixException  {
    try { 
    if (!initialized) { checkLicense(); initialized = true;
      NeoOuterLayerEndpoint.setRtk(runtimeLicenseKey);  }
    return engine.getOuterXML(pathPtr); } catch (OperationException e) { throw new ObnoRixException(e); } 
  }

  public String getTextContent(String pathPtr) throws ObnoRixException  {
    try { 
    if (!initialized) { checkLicense(); initialized = true;
      NeoOuterLayerEndpoint.setRtk(runtimeLicenseKey);  }
    return engine.getTextContent(pathPtr); } catch (OperationException e) { throw new ObnoRixException(e); } 
  }

  public void setInnerXML(String pathPtr, String innerXML) throws ObnoRixException  {
    try { 
    if (!initialized) { checkLicense(); initialized = true;
      NeoOuterLayerEndpoint.setRtk(runtimeLicenseKey);  }
    engine.setInnerXML(pathPtr, innerXML); } catch (OperationException e) { throw new ObnoRixException(e); } 
  }

  public void setTextContent(String pathPtr, String newText) throws ObnoRixException  {
    try { 
    if (!initialized) { checkLicense(); initialized = true;
      NeoOuterLayerEndpoint.setRtk(runtimeLicenseKey);  }
    engine.setTextContent(pathPtr, newText); } catch (OperationException e) { throw new ObnoRixException(e); } 
  }

  /**
   * Nothing is declared, but a ObnoRixException or a wrapped failure can still escape
   * unchecked through sneakyThrow.
   */
  public void sign() {
    // The inner catch rethrows OperationException so the middle catch wraps it as
    // ObnoRixException; any other exception goes to CodeUtils.throwWrapped; the outer catch then
    // lets whatever was thrown escape unchanged.
    try {
      try { 
      if (!initialized) { checkLicense(); initialized = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicenseKey);  }
      try {
        // Both flags are false here, while signExternal passes true as the first; otherwise the
        // two methods run the same steps.
        engine.signInternal(false, false);
      } catch (OperationException e) {
        throw e;
      } catch (Exception e) {
        CodeUtils.throwWrapped(e, "Failed to sign data");
        // Only marks the end of control flow for the compiler; if throwWrapped ever returned, this
        // would raise NullPointerException.
        throw null;
      }
      } catch (OperationException e) { throw new ObnoRixException(e); } 
    } catch (Throwable e) {
      // sneakyThrow is declared to return RuntimeException only so this throw statement compiles;
      // it throws before returning, so the original throwable, including a checked
      // ObnoRixException, propagates as is.
      throw SOAPQuickSigner.<RuntimeException>sneakyThrow(e);
    }
  }

  public void signExternal() {
    try {
      try { 
      if (!initialized) { checkLicense(); initialized = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicenseKey);  }
      try {
        engine.signInternal(true, false);
      } catch (OperationException e) {
        throw e;
      } catch (Exception e) {
        CodeUtils.throwWrapped(e, "Failed to sign data");
        throw null;
      }
      } catch (OperationException e) { throw new ObnoRixException(e); } 
    } catch (Throwable e) {
      throw SOAPQuickSigner.<RuntimeException>sneakyThrow(e);
    }
  }

  /**
   * Begins an asynchronous signing operation.
   * @return the asynchronous state.
   */
  public String signAsyncBegin() throws ObnoRixException  {
    try { 
    if (!initialized) { checkLicense(); initialized = true;
      NeoOuterLayerEndpoint.setRtk(runtimeLicenseKey);  }
    // Only returns the state string from engine.saveAsyncState; signing is completed later through
    // signAsyncEnd with the response.
    return engine.saveAsyncState(); } catch (OperationException e) { throw new ObnoRixException(e); } 
  }


  /**
   * Completes an asynchronous signing operation.
   * @param signature The asynchronous signing response.
   */
  public void signAsyncEnd(String signature) throws ObnoRixException  {
    try { 
    if (!initialized) { checkLicense(); initialized = true;
      NeoOuterLayerEndpoint.setRtk(runtimeLicenseKey);  }
    engine.completeAsyncSign(signature); } catch (OperationException e) { throw new ObnoRixException(e); } 
  }
  public SOAPQuickSigner() {
    this(null, null);
  }
  public SOAPQuickSigner(String theRuntimeLicenseKey) {
    this(null, theRuntimeLicenseKey);
  }
  public SOAPQuickSigner(Context context) {
    this(context, null);
  }
  public SOAPQuickSigner(Context context, String theRuntimeLicenseKey) {
    runtimeLicenseKey = theRuntimeLicenseKey;
    this.context = context;
    // Runs before the engine exists, and setRtk receives the key even when it is null.
    NeoOuterLayerEndpoint.connectToSupercore();
    NeoOuterLayerEndpoint.setRtk(runtimeLicenseKey);
    try {
      obnorix.JNIExtractor.loadLib();
    } catch (Exception e) {

    }
    try {

      lock = new Object();
      engine = new SoapSigner(this, lock);

      // Both defaults are 1, the values of cxcmCanon and cwecInBinarySecurityToken, set before
      // initializeProperties and resetProperties run.
      engine.setCanonicalization(1);
      engine.setEmbedCertificate(1);
      engine.initializeProperties();
      engine.resetProperties();
      engine.setDigestSha256("SHA256");
      engine.setSignatureElementId("");
      engine.setSignaturePrefix("");

      engine.resetSecurityHeaderIndex(-1);
      // 1 is the value of sstWSSSignature.
      engine.applySignatureType(1);

  } catch (OperationException e) { }


  }

  /**
   * Three outcomes: the key check passes; it fails while a context is present and the message
   * contains neither "code: N" nor "code: O", which logs, shows the evaluation dialog and marks
   * the component initialized; or it fails otherwise and the RuntimeException propagates.
   */
  private void checkLicense() {
    try {
    LicenseChecker.checkRuntimeKey(921, SOAPQuickSigner.class, runtimeLicenseKey);
    } catch (RuntimeException e) {
      Log.e("ObnoRix 2024", e.getMessage());
      // For example, with a context and a message containing "code: N", the exception is rethrown
      // and no dialog appears; with no context, every failure is rethrown.
      if (context != null && (!e.getMessage().contains("code: N")) && (!e.getMessage().contains("code: O"))) {
        showEvaluationDialog("ObnoRix 2024 (SOAPQuickSigner component).\r\n"+
          "This application uses an evaluation version of the component. You may test it for a period of 30 days as specified in the Licensing Agreement.  Further use requires a license.  For more information, please visit www.vendor.example.");
        // Set here so the caller treats the check as done and does not repeat it on later
        // operations.
        initialized = true;
      } else
         throw e;
    } finally {
      // Runs on every outcome, so at most one check per instance can ever see a context.
      context = null;
    }
  }

  /**
   * Shows evaluation version dialog.
   * @param str dialog text.
   */
  private void showEvaluationDialog(final String str) {
    // A thread with no Looper gets one prepared so the Handler and dialog can be created, and the
    // method then blocks in Looper.loop() until OK is pressed; on a thread that already has a
    // Looper, show() returns at once.
    final boolean callPrepare = (Looper.myLooper() == null);
    if (callPrepare)
      Looper.prepare();
    final  AlertDialog.Builder alert = new  AlertDialog.Builder (context);
    // Bound to the current thread's Looper, whether it was already there or prepared just above.
    final Handler h = new Handler();
    DialogInterface.OnClickListener dcl  = new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface arg0, int arg1) {
        arg0.dismiss();
        // The looper is quit only when this method prepared it, which ends the Looper.loop() call
        // further down.
        if (callPrepare) {
          h.post(new Runnable() {
          @Override
          public void run() {
            Looper.myLooper().quit();
          }
        });
        }
      }
    };
    // The dialog cannot be cancelled, so pressing OK, which runs dcl, is the only way to close it.
    alert.setMessage(str).
      setCancelable(false).
      setPositiveButton("OK", dcl);
    if (callPrepare) {
      // show() is posted to run inside the loop, because Looper.loop() blocks this thread from the
      // next line on.
      h.post(new Runnable() {
        @Override
        public void run() {
          alert.show();
        }
      });
      Looper.loop();
      Log.d("SSL","Out of looper!");
    }
    else {
      alert.show();
    }
  }

  /**
   * Only one listener is kept, so adding replaces any previous one.
   */
  public synchronized void addSOAPQuickSignerEventListener(SOAPQuickSignerEventListener listener) {
    eventListener = listener; 
  }

  /**
   * Clears the listener whichever one is passed.
   */
  public synchronized void removeSOAPQuickSignerEventListener(SOAPQuickSignerEventListener listener) {
    eventListener = null; 
  }

  /**
   * Transient, so a deserialized instance has no listener until one is added.
   */
  private transient SOAPQuickSignerEventListener eventListener = null;
  private boolean initialized = false;
  

  @Override
  public void fireError(int errorCode, String description) {
    // Without a listener the event is not delivered and nothing else happens.
    if (eventListener != null) { 
      SOAPQuickSignerErrorEvent event = new SOAPQuickSignerErrorEvent(this);
      event.errorCode = errorCode;
      event.description = description;
      try {
        eventListener.error(event);
      } catch (Throwable e) {
        // A failure in the error handler is wrapped with a prefixed message built by a_2.a and
        // passed to engine.handleException; the error handler is not called again for its own
        // failure.
        OperationException ex = new OperationException(e, a_2.a(e, new StringBuilder("An unhandled error occurred in the Error event handler: ")));
        engine.handleException(ex);
      }
    }
  }

  @Override
  public void fireExternalSign(String operationId, String hashAlgorithm, String pars, String data, String[] signedData) {
    if (eventListener != null) { 
      SOAPQuickSignerExternalSignEvent event = new SOAPQuickSignerExternalSignEvent(this);
      event.operationId = operationId;
      event.hashAlgorithm = hashAlgorithm;
      event.pars = pars;
      event.data = data;
      event.signedData = signedData[0];
      try {
        eventListener.externalSign(event);
      } catch (Throwable e) {
        OperationException ex = new OperationException(e, a_2.a(e, new StringBuilder("An unhandled error occurred in the ExternalSign event handler: ")));
        SOAPQuickSignerErrorEvent errorevent = new SOAPQuickSignerErrorEvent(this);
        // Failures in other handlers are first reported through the error handler with the wrapped
        // code and message, then handed to engine.handleException; if the error handler throws
        // here, that escapes this method.
        errorevent.errorCode = ex.code;
        errorevent.description = ex.getMessage();
        eventListener.error(errorevent);
        engine.handleException(ex);
      }
      // Copied back even after a handler failure, provided the error handler and handleException
      // returned, so a value set before the failure still reaches the engine.
      signedData[0] = event.signedData;
    }
  }

  @Override
  public void fireFormatElement(String[] startTagWhitespace, String[] endTagWhitespace, int level, String path, boolean hasChildElements) {
    if (eventListener != null) { 
      SOAPQuickSignerFormatElementEvent event = new SOAPQuickSignerFormatElementEvent(this);
      // Only slot zero of each array is read and later written back.
      event.startTagWhitespace = startTagWhitespace[0];
      event.endTagWhitespace = endTagWhitespace[0];
      event.level = level;
      event.path = path;
      event.hasChildElements = hasChildElements;
      try {
        eventListener.formatElement(event);
      } catch (Throwable e) {
        OperationException ex = new OperationException(e, a_2.a(e, new StringBuilder("An unhandled error occurred in the FormatElement event handler: ")));
        SOAPQuickSignerErrorEvent errorevent = new SOAPQuickSignerErrorEvent(this);
        errorevent.errorCode = ex.code;
        errorevent.description = ex.getMessage();
        eventListener.error(errorevent);
        engine.handleException(ex);
      }
      // Whatever whitespace the listener left in the event replaces the engine's values, including
      // null.
      startTagWhitespace[0] = event.startTagWhitespace;
      endTagWhitespace[0] = event.endTagWhitespace;
    }
  }

  @Override
  public void fireFormatText(String[] text, int textType, int level, String path) {
    if (eventListener != null) { 
      SOAPQuickSignerFormatTextEvent event = new SOAPQuickSignerFormatTextEvent(this);
      event.text = text[0];
      event.textType = textType;
      event.level = level;
      event.path = path;
      try {
        eventListener.formatText(event);
      } catch (Throwable e) {
        OperationException ex = new OperationException(e, a_2.a(e, new StringBuilder("An unhandled error occurred in the FormatText event handler: ")));
        SOAPQuickSignerErrorEvent errorevent = new SOAPQuickSignerErrorEvent(this);
        errorevent.errorCode = ex.code;
        errorevent.description = ex.getMessage();
        eventListener.error(errorevent);
        engine.handleException(ex);
      }
      // The listener's edited text, or the unchanged text, is written back into the caller's
      // array.
      text[0] = event.text;
    }
  }

  @Override
  public void fireNotification(String eventID, String eventParam) {
    if (eventListener != null) { 
      SOAPQuickSignerNotificationEvent event = new SOAPQuickSignerNotificationEvent(this);
      event.eventID = eventID;
      event.eventParam = eventParam;
      try {
        eventListener.notification(event);
      } catch (Throwable e) {
        OperationException ex = new OperationException(e, a_2.a(e, new StringBuilder("An unhandled error occurred in the Notification event handler: ")));
        SOAPQuickSignerErrorEvent errorevent = new SOAPQuickSignerErrorEvent(this);
        errorevent.errorCode = ex.code;
        errorevent.description = ex.getMessage();
        eventListener.error(errorevent);
        engine.handleException(ex);
      }
    }
  }

  @Override
  public void fireResolveReference(int referenceIndex, String URI) {
    // Nothing is copied back; the listener receives only the index and URI.
    if (eventListener != null) { 
      SOAPQuickSignerResolveReferenceEvent event = new SOAPQuickSignerResolveReferenceEvent(this);
      event.referenceIndex = referenceIndex;
      event.URI = URI;
      try {
        eventListener.resolveReference(event);
      } catch (Throwable e) {
        OperationException ex = new OperationException(e, a_2.a(e, new StringBuilder("An unhandled error occurred in the ResolveReference event handler: ")));
        SOAPQuickSignerErrorEvent errorevent = new SOAPQuickSignerErrorEvent(this);
        errorevent.errorCode = ex.code;
        errorevent.description = ex.getMessage();
        eventListener.error(errorevent);
        engine.handleException(ex);
      }
    }
  }

  @Override
  public void fireSupercoreIntercept(int opId, String id, Object obj) {
    if (eventListener != null) { 
      SOAPQuickSignerSupercoreInterceptEvent event = new SOAPQuickSignerSupercoreInterceptEvent(this);
      event.opId = opId;
      event.id = id;
      event.obj = obj;
      try {
        eventListener.supercoreIntercept(event);
      } catch (Throwable e) {
        OperationException ex = new OperationException(e, a_2.a(e, new StringBuilder("An unhandled error occurred in the SupercoreIntercept event handler: ")));
        SOAPQuickSignerErrorEvent errorevent = new SOAPQuickSignerErrorEvent(this);
        errorevent.errorCode = ex.code;
        errorevent.description = ex.getMessage();
        eventListener.error(errorevent);
        engine.handleException(ex);
      }
    }
  }

  public String getRuntimeLicense() {
    // A non-empty stored key is returned as is, and an empty one is treated like null.
    if (runtimeLicenseKey != null && runtimeLicenseKey.length() > 0) return runtimeLicenseKey;
    try {
        // Any exception leaves the key unchanged; for example, a null key and a failing check make
        // the method return the empty string without calling setRtk.
        runtimeLicenseKey = LicenseChecker.checkMachineKey(921,SOAPQuickSigner.class, new int[1]);
    } catch (Exception e){}
   if (runtimeLicenseKey != null) NeoOuterLayerEndpoint.setRtk(runtimeLicenseKey);
    return (runtimeLicenseKey != null)?(runtimeLicenseKey):"";
  }
  public void setRuntimeLicense(String rtk) {
    // Null and empty strings are ignored; the dash string is first stored and pushed by this
    // branch, then the next branch clears it and pushes the empty string.
    if (rtk != null && rtk.length() > 0) {
      runtimeLicenseKey = rtk;
      NeoOuterLayerEndpoint.setRtk(runtimeLicenseKey);
    }
    if ("-".equals(rtk)) {
      runtimeLicenseKey = null;
      NeoOuterLayerEndpoint.setRtk("");
    }
  }
  @Override
  public void finalize() throws Throwable {
    try {
    // The finally block makes the superclass finalizer run even if dispose throws.
    dispose();
    } finally { super.finalize(); }
  }

  /**
   * Rethrows the given throwable unchanged, without requiring it to be declared.
   */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // With T inferred as RuntimeException at the call site, the compiler treats the throw as
    // unchecked; the cast is erased at runtime, so any throwable passes through.
    throw (T) thrown;
  }
}
