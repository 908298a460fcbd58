/*
 * Wraps an XmlVerifierEngine built in the constructor, exposes its properties and operations, and
 * turns the engine's OperationException into ObnoRixException. Operations that do work run a
 * one-time runtime-license check, guarded by licenseChecked, before they delegate to the engine.
 * Plain property getters and setters skip that check and read or write engine fields directly. The
 * engine calls back through the fire methods: each copies its arguments into an event object,
 * hands it to the single registered listener, and copies back any fields the listener may change,
 * such as cancel or the validation flags. Input is set through the data and input properties, then
 * verify or verifyDetached runs the engine's loadDocument.
 */
package obnorix;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

import app.signing.CertificateSpecList;
import app.signing.CodeUtils;
import app.signing.XMLVerifierEvents;
import app.signing.LicenseChecker;
import app.signing.OperationException;
import app.signing.ProxySession;
import app.signing.StringPair;
import app.signing.SupercoreListener;
import app.signing.ValueUtils;
import app.signing.XmlVerifierEngine;

public class XMLVerifier implements Serializable, SupercoreListener, XMLVerifierEvents {

  /**
   * Values for setDataType. The constructor passes 0 to the engine, which is cxdtXML.
   */
  public static final int cxdtXML = 0;
  public static final int cxdtBinary = 1;
  public static final int cxdtBase64 = 2;

  /**
   * Key given to the license checker. It may be null or empty, and in that case getRuntimeLicense
   * falls back to the machine key.
   */
  private String runtimeLicense;

  /**
   * Used only by showEvaluationDialog to build the dialog. checkLicense clears it in its finally
   * block, so only the first license check can show a dialog.
   */
  private Context context;

  private XmlVerifierEngine core;
  /**
   * Lock object created here and handed to the engine, so both sides synchronize on the same
   * instance.
   */
  private Object syncLock;
  /**
   * Holds at most one listener. Every fire method does nothing while it is null.
   */
  private transient XMLVerifierEventListener eventListener = null;

  /**
   * Set once a license check has passed or fallen back to evaluation mode. Later operations then
   * skip checkLicense.
   */
  private boolean licenseChecked = false;

  private transient String runtimeKeyCache = null;

  public XMLVerifier() {
    this(null, null);
  }

  public XMLVerifier(String runtimeLicense) {
    this(null, runtimeLicense);
  }

  public XMLVerifier(android.content.Context context) {
    this(context, null);
  }

  public XMLVerifier(android.content.Context context, String runtimeLicense) {
    core = null;
    syncLock = null;

    this.runtimeLicense = runtimeLicense;
    this.context = context;
    // The endpoint is connected and given the key before the engine exists, so the engine is
    // created after the endpoint setup.
    NeoOuterLayerEndpoint.connectToSupercore();

    NeoOuterLayerEndpoint.setRtk(runtimeLicense);

    try {
      // A failure to load the native library is ignored here, so construction goes on without it.
      JNIExtractor.loadLib();
    } catch (Exception ex) {
    }

    // An OperationException raised while the engine is created or given its defaults is swallowed,
    // so no constructor throws it.
    try {
      syncLock = new Object();
      core = new XmlVerifierEngine(this, syncLock);
      core.setEnabled(true);
      core.setDefaultName("");
      core.setDataType(0);
      core.setDefaultPath("");
      core.clearDefaults();
      core.initDefaults();
      core.setDefaultValue("");
      core.setDefaultId("");
    } catch (OperationException ex) {
    }

  }

  /**
   * Runs the checker for this class with the stored key. A RuntimeException is rethrown when there
   * is no context or its message contains "code: N" or "code: O". Any other failure shows the
   * evaluation dialog and marks the license as checked. context is nulled whatever happens.
   */
  private void checkLicense() {
    try {
      LicenseChecker.checkRuntimeKey(783, XMLVerifier.class, runtimeLicense);
    } catch (RuntimeException ex) {
      Log.e("ObnoRix 2024", ex.getMessage());
      if (context == null || ex.getMessage().contains("code: N") || ex.getMessage().contains("code: O")) {
        throw ex;
      } else {
        showEvaluationDialog("ObnoRix 2024 (XMLVerifier component).\r\n" +
                "This application uses an evaluation version of the component. You may test it for a " +
                "period of 30 days as specified in the Licensing Agreement. " +
                " Further use requires a license.  For more information, please visit www.componentvendor.example.");
        // Evaluation mode counts as checked, so the dialog is not shown again by later calls.
        licenseChecked = true;
        return;
      }
    } finally {
      context = null;
    }
  }

  /**
   * Shows a modal dialog with one OK button that does nothing. On a thread without a Looper it
   * prepares one, posts the show call and then enters Looper.loop, which blocks this thread while
   * the loop runs. On a thread that has a Looper it shows the dialog at once.
   */
  private void showEvaluationDialog(final String message) {
    boolean msgLoop = Looper.myLooper() == null;
    if (msgLoop) Looper.prepare();
    final AlertDialog.Builder builder = new AlertDialog.Builder(context);
    Handler handler = null;
    // The Handler binds to this thread's Looper, which is why Looper.prepare must run before it
    // when there was none.
    handler = new Handler();
    DialogInterface.OnClickListener OkClicker = new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int which) { }
    };
    builder.setMessage(message)
        .setCancelable(false)
        .setPositiveButton("OK", OkClicker);
    if (msgLoop) {
      handler.post(new Runnable() {
        public void run() {
          builder.show();
        }
      });
      Looper.loop();
      Log.d("SSL", "Out of looper!");
    } else {
      builder.show();
    }
  }

  /**
   * Adds a prefix and name pair to the engine's known namespaces after the one-time license check.
   */
  public void addKnownNamespace(String aPrefix, String aName) throws ObnoRixException  {

    try {
      // licenseChecked is set only after checkLicense returns. If the check rethrows, the flag
      // stays false and the next call checks again. The key is pushed to the endpoint once the
      // check passes.
      if (!licenseChecked) {
        checkLicense();
        licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      core.knownNamespaces.add(new StringPair(aPrefix, aName));
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }


  /**
   * Replaces any listener registered earlier, because only one slot exists.
   */
  public synchronized void addXMLVerifierEventListener(XMLVerifierEventListener aListener) {

    eventListener = aListener;
  }


  public void close(boolean aCloseInput) throws ObnoRixException  {

    try {
      if (!licenseChecked) {
        checkLicense();
        licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      core.close(aCloseInput);
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }


  /**
   * Passes a configuration string to the engine and returns the engine's reply unchanged.
   */
  public String config(String aConfigurationString) throws ObnoRixException  {

    try {
      if (!licenseChecked) {
        checkLicense();
        licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
        return core.config(aConfigurationString);
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }

  public void dispose() throws ObnoRixException  {

    try {
      XmlVerifierEngine c = core;
      if (c == null)
        return;
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }


  /**
   * Forwards an action identifier and its parameters to the engine and returns the engine's result
   * string.
   */
  public String doAction(String aActionID, String aActionParams) throws ObnoRixException  {

    try {
      if (!licenseChecked) {
        checkLicense();
        licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
        return core.doAction(aActionID, aActionParams);
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }


  }


  @Override
  public void finalize() throws Throwable {
    try {
      dispose();
    }
    finally {
      super.finalize();
    }
  }

  /**
   * The one-element array serves as an in/out parameter: its value seeds e.cancel, and the
   * listener's final value is written back into it.
   */
  public void fireDocumentLoaded(boolean[] aRefcancel) {

    if (eventListener != null) {

      XMLVerifierDocumentLoadedEvent e = new XMLVerifierDocumentLoadedEvent(this);
      e.cancel = aRefcancel[0];
      try {
        eventListener.documentLoaded(e);
      } catch (Throwable ex) {
        // A handler failure is wrapped so it carries a code and message. It is reported through
        // the error handler and then passed to the engine through setListener. An exception thrown
        // by that error handler is not caught here and reaches the caller.
        ex = new OperationException(ex, "An unhandled error occurred in the DocumentLoaded event handler: " + ex.getMessage());

        XMLVerifierErrorEvent err = new XMLVerifierErrorEvent(this);
        err.errorCode = ((OperationException) ex).code;
        err.description = ex.getMessage();
        eventListener.error(err);

        core.setListener((OperationException) ex);
      }
      // Written back even when the handler threw, so a cancel set before the failure still takes
      // effect.
      aRefcancel[0] = e.cancel;
    }
  }


  /**
   * If the error handler itself throws, the failure is only passed to the engine and not reported
   * through error again, which avoids calling a failing handler a second time.
   */
  public void fireError(int aErrorCode, String aDescription) {

    if (eventListener != null) {

      XMLVerifierErrorEvent e = new XMLVerifierErrorEvent(this);
      e.errorCode = aErrorCode;
      e.description = aDescription;
      try {
        eventListener.error(e);
      } catch (Throwable ex) {
        ex = new OperationException(ex, "An unhandled error occurred in the Error event handler: " + ex.getMessage());

        core.setListener((OperationException) ex);
      }
    }
  }


  public void fireNotification(String aEventID, String aEventParam) {

    if (eventListener != null) {

      XMLVerifierNotificationEvent e = new XMLVerifierNotificationEvent(this);
      e.eventID = aEventID;
      e.eventParam = aEventParam;
      try {
        eventListener.notification(e);
      } catch (Throwable ex) {
        ex = new OperationException(ex, "An unhandled error occurred in the Notification event handler: " + ex.getMessage());

        XMLVerifierErrorEvent err = new XMLVerifierErrorEvent(this);
        err.errorCode = ((OperationException) ex).code;
        err.description = ex.getMessage();
        eventListener.error(err);

        core.setListener((OperationException) ex);
      }
    }
  }


  /**
   * Copies the reference index, id, URI, type and digest result into the event. Nothing is read
   * back afterwards.
   */
  public void fireReferenceValidated(int aReferenceIndex, String aiD, String aUri, String aReferenceType, boolean aValid) {

    if (eventListener != null) {

      XMLVerifierReferenceValidatedEvent e = new XMLVerifierReferenceValidatedEvent(this);
      e.referenceIndex = aReferenceIndex;
      e.ID = aiD;
      e.URI = aUri;
      e.refType = aReferenceType;
      e.digestValid = aValid;
      try {
        eventListener.referenceValidated(e);
      } catch (Throwable ex) {
        ex = new OperationException(ex, "An unhandled error occurred in the ReferenceValidated event handler: " + ex.getMessage());

        XMLVerifierErrorEvent err = new XMLVerifierErrorEvent(this);
        err.errorCode = ((OperationException) ex).code;
        err.description = ex.getMessage();
        eventListener.error(err);

        core.setListener((OperationException) ex);
      }
    }
  }


  /**
   * Gives the listener the reference index and URI. No event field is copied back here.
   */
  public void fireResolveReference(int aReferenceIndex, String aUri) {

    if (eventListener != null) {

      XMLVerifierResolveReferenceEvent e = new XMLVerifierResolveReferenceEvent(this);
      e.referenceIndex = aReferenceIndex;
      e.URI = aUri;
      try {
        eventListener.resolveReference(e);
      } catch (Throwable ex) {
        ex = new OperationException(ex, "An unhandled error occurred in the ResolveReference event handler: " + ex.getMessage());

        XMLVerifierErrorEvent err = new XMLVerifierErrorEvent(this);
        err.errorCode = ((OperationException) ex).code;
        err.description = ex.getMessage();
        eventListener.error(err);

        core.setListener((OperationException) ex);
      }
    }
  }


  /**
   * aRefdoValidation and aRefdoChainValidation are one-element in/out arrays. For example, if the
   * engine passes {true} and the listener sets validateChain to false, aRefdoChainValidation[0]
   * becomes false after the call.
   */
  public void fireSignatureFound(int aIndex, String aSigningCertHint, String aSigningCertIssuerRDN, byte[] aSigningCertSerialNumber, byte[] aSigningCertSubjectKeyID, boolean aCertificateFound, boolean[] aRefdoValidation, boolean[] aRefdoChainValidation) {

    if (eventListener != null) {

      XMLVerifierSignatureFoundEvent e = new XMLVerifierSignatureFoundEvent(this);
      e.index = aIndex;
      e.entityLabel = aSigningCertHint;
      e.issuerRDN = aSigningCertIssuerRDN;
      e.serialNumber = aSigningCertSerialNumber;
      e.subjectKeyID = aSigningCertSubjectKeyID;
      e.certFound = aCertificateFound;
      e.validateSignature = aRefdoValidation[0];
      e.validateChain = aRefdoChainValidation[0];
      try {
        eventListener.signatureFound(e);
      } catch (Throwable ex) {
        ex = new OperationException(ex, "An unhandled error occurred in the SignatureFound event handler: " + ex.getMessage());

        XMLVerifierErrorEvent err = new XMLVerifierErrorEvent(this);
        err.errorCode = ((OperationException) ex).code;
        err.description = ex.getMessage();
        eventListener.error(err);
        core.setListener((OperationException) ex);
      }
      aRefdoValidation[0] = e.validateSignature;
      aRefdoChainValidation[0] = e.validateChain;
    }
  }


  /**
   * The validation result goes to the listener as is, and only the cancel flag comes back through
   * aRefcancel.
   */
  public void fireSignatureValidated(int aIndex, String aSigningCertHint, String aSigningCertIssuerRDN, byte[] aSigningCertSerialNumber, byte[] aSigningCertSubjectKeyID, int aValidationResult, boolean[] aRefcancel) {

    if (eventListener != null) {

      XMLVerifierSignatureValidatedEvent e = new XMLVerifierSignatureValidatedEvent(this);
      e.index = aIndex;
      e.entityLabel = aSigningCertHint;
      e.issuerRDN = aSigningCertIssuerRDN;
      e.serialNumber = aSigningCertSerialNumber;
      e.subjectKeyID = aSigningCertSubjectKeyID;
      e.validationResult = aValidationResult;
      e.cancel = aRefcancel[0];
      try {
        eventListener.signatureValidated(e);
      } catch (Throwable ex) {
        ex = new OperationException(ex, "An unhandled error occurred in the SignatureValidated event handler: " + ex.getMessage());

        XMLVerifierErrorEvent err = new XMLVerifierErrorEvent(this);
        err.errorCode = ((OperationException) ex).code;
        err.description = ex.getMessage();
        eventListener.error(err);

        core.setListener((OperationException) ex);
      }
      aRefcancel[0] = e.cancel;
    }
  }


  /**
   * Passes the operation number, id and payload to the listener's supercoreIntercept handler.
   * Nothing is read back.
   */
  public void fireSupercoreIntercept(int aOpId, String aId, Object aObj) {

    if (eventListener != null) {

      XMLVerifierSupercoreInterceptEvent e = new XMLVerifierSupercoreInterceptEvent(this);
      e.opId = aOpId;
      e.id = aId;
      e.obj = aObj;
      try {
        eventListener.supercoreIntercept(e);
      } catch (Throwable ex) {
        ex = new OperationException(ex, "An unhandled error occurred in the SupercoreIntercept event handler: " + ex.getMessage());

        XMLVerifierErrorEvent err = new XMLVerifierErrorEvent(this);
        err.errorCode = ((OperationException) ex).code;
        err.description = ex.getMessage();
        eventListener.error(err);

        core.setListener((OperationException) ex);
      }
    }
  }


  public String getAbout() {


    return AboutPropertyEditor.getAboutText();

  }


  /**
   * Wraps the engine's certificate collection in a new CertificateList on each call.
   */
  public CertificateList getCertificates() {

    return new CertificateList(core.certificates, true);
  }


  /**
   * Returns the array the engine holds without copying it. The setters clone arrays on the way in.
   */
  public byte[] getDataBytes() {

    return core.dataBytes;
  }


  public String getDataFile() {

    return core.dataFile;
  }


  public InputStream getDataStream() {

    return core.dataStream;
  }


  public int getDataType() {

    return core.getDataType();
  }


  public String getDataURI() {

    return core.dataURI;
  }


  public String getEncoding() {

    return core.encoding;
  }


  public byte[] getInputBytes() {

    return core.inputBytes;
  }


  public String getInputFile() {

    return core.inputFile;
  }


  public InputStream getInputStream() {

    return core.inputStream;
  }


  /**
   * Delegates to the engine after the license check. This applies to getOuterXML and
   * getTextContent as well.
   */
  public String getInnerXML(String aXML) throws ObnoRixException  {

    try {
      if (!licenseChecked) {
        checkLicense();
        licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
        return core.getInnerXML(aXML);
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }


  public CertificateList getKnownCertificates() {

    return new CertificateList(core.knownCertificates, false);
  }


  public String getOuterXML(String aXML) throws ObnoRixException  {

    try {
      if (!licenseChecked) {
        checkLicense();
        licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
        return core.getOuterXML(aXML);
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }


  public byte[] getOutputBytes() {

    return core.outputBytes;
  }


  public String getOutputFile() {

    return core.outputFile;
  }


  public OutputStream getOutputStream() {

    return core.outputStream;
  }


  public XMLReferenceList getReferences() {

    return new XMLReferenceList(core.references, true);
  }


  /**
   * A non-empty stored key is returned as is. Otherwise it asks the checker for a machine key,
   * ignores any exception, pushes a non-null result to the endpoint and returns an empty string
   * when no key was found.
   */
  public String getRuntimeLicense() {

    
    String s = runtimeLicense;
    if (s != null && s.length() > 0)
      return runtimeLicense;

    try {
      int[] invalid = new int[1];
      runtimeLicense = LicenseChecker.checkMachineKey(783, XMLVerifier.class, invalid);
    }
    catch (Exception ex) { }
    
    if (runtimeLicense != null)
      NeoOuterLayerEndpoint.setRtk(runtimeLicense);
    
    return runtimeLicense == null ? "" : runtimeLicense;
  
  }


  public XMLSignatureList getSignatures() {

    // The engine's signature collection is cast to ProxySession before it is wrapped.
    return new XMLSignatureList((ProxySession) core.signatures, true);
  }


  public void getSignedData(String aFileName, int aContentType) throws ObnoRixException  {

    try {
      if (!licenseChecked) {
        checkLicense();
        licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      // The engine takes the content type first and the file name second, the reverse of this
      // method's parameters.
      core.getSignedData(aContentType, aFileName);
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }


  }

  public String getTextContent(String aXML) throws ObnoRixException  {

    try {
      if (!licenseChecked) {
        checkLicense();
        licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
        return core.getTextContent(aXML);
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }


  public boolean isAllSignaturesValid() {

    return core.allSignaturesValid;
  }


  public boolean isAutoValidateSignatures() {

    return core.autoValidateSignatures;
  }


  public boolean isFIPSMode() {

    return core.fipsMode;
  }


  /**
   * Opens the engine after the license check.
   */
  public void open() throws ObnoRixException  {

    try {
      if (!licenseChecked) {
        checkLicense();
        licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      core.open();
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }


  /**
   * Clears the single listener slot. The argument is not compared with the registered listener.
   */
  public synchronized void removeXMLVerifierEventListener(XMLVerifierEventListener aListener) {

    eventListener = null;
  }


  /**
   * Resets the engine state after the license check.
   */
  public void reset() throws ClassNotFoundException, ObnoRixException  {

    try {
      if (!licenseChecked) {
        checkLicense();
        licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      core.reset();
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }


  /**
   * Forwards the XML and the references-only flag to the engine's revalidate.
   */
  public void revalidate(String aInnerXML, boolean aReferencesOnly) throws ObnoRixException  {

    try {
      if (!licenseChecked) {
        checkLicense();
        licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      core.revalidate(aInnerXML, aReferencesOnly);
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }

  }

  public void selectInfo(String aXPath, int aSignatureType, boolean aDigestable) throws ObnoRixException  {

    try {
      if (!licenseChecked) {
        checkLicense();
        licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      // The engine takes the signature type before the XPath, so the arguments are reordered here.
      core.selectInfo(aSignatureType, aXPath, aDigestable);
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }


  /**
   * Does nothing: the about text always comes from AboutPropertyEditor.
   */
  public void setAbout(String aAbout) {


    return;
  }


  /**
   * Property setters like this one write engine fields directly and do not run the license check.
   */
  public void setAutoValidateSignatures(boolean aAutoValidateSignatures) throws ObnoRixException  {

    try {
      core.autoValidateSignatures = aAutoValidateSignatures;
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }


  public void setDataBytes(byte[] aDataBytes) throws ObnoRixException  {

    try {
      // The array is cloned first, so later changes by the caller do not reach the engine. A null
      // array is passed to normalize as null.
      core.dataBytes = ValueUtils.normalize(aDataBytes != null ? aDataBytes.clone() : null);
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }


  public void setDataFile(String aDataFile) throws ObnoRixException  {

    try {
      core.dataFile = aDataFile;
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }


  public void setDataStream(InputStream aDataStream) throws ObnoRixException  {

    try {
      core.dataStream = aDataStream;
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }


  public void setDataType(int aDataType) throws ObnoRixException  {

    try {
      core.setDataType(aDataType);
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }


  public void setDataURI(String aDataURI) throws ObnoRixException  {

    try {
      core.dataURI = aDataURI;
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }


  public void setEncoding(String aEncoding) throws ObnoRixException  {

    try {
      core.encoding = aEncoding;
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }


  public void setFIPSMode(boolean aFIPSMode) throws ObnoRixException  {

    try {
      core.fipsMode = aFIPSMode;
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }


  public void setInputBytes(byte[] aInputBytes) throws ObnoRixException  {

    try {
      core.inputBytes = ValueUtils.normalize(aInputBytes != null ? aInputBytes.clone() : null);
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }


  public void setInputFile(String aInputFile) throws ObnoRixException  {

    try {
      core.inputFile = aInputFile;
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }


  public void setInputStream(InputStream aInputStream) throws ObnoRixException  {

    try {
      core.inputStream = aInputStream;
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }


  public void setInnerXML(String aXML, String aInnerXML) throws ObnoRixException  {

    try {
      if (!licenseChecked) {
        checkLicense();
        licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      core.setInnerXML(aXML, aInnerXML);
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }


  public void setKnownCertificates(CertificateList aKnownCertificates) {

    // Passes the list's underlying store, cast to CertificateSpecList, or null when no list is
    // given.
    core.setKnownCertificates(aKnownCertificates != null ? (CertificateSpecList) aKnownCertificates.getStore() : null);
  }


  public void setOutputFile(String aOutputFile) throws ObnoRixException  {

    try {
      core.outputFile = aOutputFile;
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }


  public void setOutputStream(OutputStream aOutputStream) throws ObnoRixException  {

    try {
      core.outputStream = aOutputStream;
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }


  /**
   * A non-empty key replaces the stored one and is pushed to the endpoint, while null or empty
   * input is ignored. The value "-" is non-empty, so it first passes the first test and is then
   * cleared by the second: the stored key becomes null and the endpoint gets an empty string.
   */
  public void setRuntimeLicense(String aRuntimeLicense) {

    if (aRuntimeLicense != null && aRuntimeLicense.length() > 0) {
      this.runtimeLicense = aRuntimeLicense;
      NeoOuterLayerEndpoint.setRtk(aRuntimeLicense);
    }
    
    if ("-".equals(aRuntimeLicense)) {
      this.runtimeLicense = null;
      NeoOuterLayerEndpoint.setRtk("");
    }
      
  }


  public void setTextContent(String aXML, String aTextContent) throws ObnoRixException  {

    try {
      if (!licenseChecked) {
        checkLicense();
        licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      core.setTextContent(aXML, aTextContent);
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }


  /**
   * Hands the XML to the engine's unsign after the license check.
   */
  public void unsign(String aXML) throws ObnoRixException  {

    try {
      if (!licenseChecked) {
        checkLicense();
        licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      core.unsign(aXML);
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }


  /**
   * Runs the engine's loadDocument with false after the license check.
   */
  public void verify() {

    try {
      if (!licenseChecked) {
        checkLicense();
        licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      try {
        // An OperationException passes through as is to the outer catch. Any other exception goes
        // to CodeUtils.throwWithMessage with a fixed message.
        core.loadDocument(false);
      } catch (OperationException ex) {
        throw ex;
      }
      catch (Exception ex) {
        CodeUtils.throwWithMessage(ex, "Failed to verify data");
      }

    } catch (OperationException ex) {
      // ObnoRixException is thrown here even though verify declares no checked exceptions.
      throw rethrowUnchecked(new ObnoRixException(ex));
    }

  }

  /**
   * Same flow as verify, but calls loadDocument with true.
   */
  public void verifyDetached() {

    try {
      if (!licenseChecked) {
        checkLicense();
        licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      try {
        core.loadDocument(true);
      } catch (OperationException ex) {
        throw ex;
      }
      catch (Exception ex) {
        CodeUtils.throwWithMessage(ex, "Failed to verify data");
      }
      return;
    } catch (OperationException ex) {
      throw rethrowUnchecked(new ObnoRixException(ex));
    }
  }

  // Throws a checked exception from a method that does not declare it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
    // The cast to T is erased at runtime, so the original exception object is thrown without a
    // cast check. The RuntimeException return type only lets callers write throw in front of the
    // call.
    throw (T) thrown;
  }

}
