/*
 * Wraps an XmlSignatureJob engine behind a property-style API. The constructor builds the engine
 * with this object as its callback sink and sets its defaults; getters and setters then read or
 * write engine fields, and the action methods delegate to engine calls. The engine calls back
 * through the fire* methods, which wrap the arguments in an event object for the single registered
 * listener. Where a parameter is a one-element array, the listener's edits are copied back into
 * element 0 for the engine to read. The license gate in the action methods shares the initialized
 * flag and licenseKey, and context is kept only until the first license check clears it.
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
import app.signing.CertificateSpec;
import app.signing.CodeUtils;
import app.signing.LicenseChecker;
import app.signing.OperationException;
import app.signing.ExternalCryptoData;
import app.signing.XMLSignerEvents;
import app.signing.SignatureReference;
import app.signing.StringPair;
import app.signing.SupercoreListener;
import app.signing.ValueUtils;
import app.signing.XmlSignatureJob;
import app.signing.XmlSignatureSettings;
import app.signing.XmlSignatureUtils;

import obnorix.Base.SBBufferUtils;

/**
 * Facade over XmlSignatureJob. Plain getters and setters go straight to the engine without a
 * license check. Methods that do work (signing, references, XML access, config, actions) run the
 * license check once, before their first call. Engine OperationExceptions are rethrown as
 * ObnoRixException.
 */
public class XMLSigner implements Serializable, SupercoreListener, XMLSignerEvents {
  /**
   * Runtime key from the constructor, setRuntimeLicense or getRuntimeLicense; it is passed to
   * every license check and to NeoOuterLayerEndpoint.setRtk, and null means no key.
   */
  private String licenseKey;

  private transient String licenseCache = null;
  /**
   * Assigned once in the constructor; every accessor dereferences it without a null check.
   */
  private XmlSignatureJob engine = null;
  /**
   * Handed to the engine at construction; the synchronized methods of this class lock on this, not
   * on this object.
   */
  private Object lock = null;
  /**
   * Only one listener is held, and adding another replaces it. Being transient, it is null after
   * deserialization, so every fire* method then does nothing.
   */
  private transient XMLSignerEventListener eventListener = null;
  /**
   * Needed only for the evaluation dialog; checkLicense nulls it on every path, so the dialog can
   * appear at most once per instance.
   */
  private Context context;
  /**
   * Values accepted by setCanonicalizationMethod; the constructor selects cxcmCanon (1).
   */
  public static final int cxcmNone = 0;
  public static final int cxcmCanon = 1;
  public static final int cxcmCanonComment = 2;
  public static final int cxcmExclCanon = 3;
  public static final int cxcmExclCanonComment = 4;
  public static final int cxcmMinCanon = 5;
  public static final int cxcmCanon_v1_1 = 6;
  public static final int cxcmCanonComment_v1_1 = 7;
  /**
   * Values for setDataType; cxdtXML (0) is the constructor's default.
   */
  public static final int cxdtXML = 0;
  public static final int cxdtBinary = 1;
  public static final int cxdtBase64 = 2;
  /**
   * Values for setSignatureType, set to the distinct bits 1, 2 and 4; the constructor's default is
   * cxstEnveloped.
   */
  public static final int cxstDetached = 1;
  public static final int cxstEnveloping = 2;
  public static final int cxstEnveloped = 4;
  /**
   * Becomes true after the first check passes or the evaluation dialog is shown, after which
   * action methods skip the check; it is not transient, so it survives serialization.
   */
  private boolean initialized = false;

  /**
   * With no context, any failed license check rethrows instead of showing the dialog.
   */
  public XMLSigner() {
    this(null, null);
  }

  /**
   * Logs the failure message of the runtime key check, then either falls back to evaluation mode
   * or rethrows to the calling action method.
   */
  private void checkLicense() {
    try {
      LicenseChecker.checkRuntimeKey(781, XMLSigner.class, licenseKey);
    } catch (RuntimeException rex) {
      Log.e("ObnoRix 2024", rex.getMessage());

      // Evaluation mode needs a context and a message containing neither marker substring; for
      // example, a message containing "code: N" is rethrown even when a context is present.
      if (context != null && !rex.getMessage().contains("code: N") && !rex.getMessage().contains("code: O")) {
        showEvaluationMessage("ObnoRix 2024 (XMLSigner component).\r\nThis application uses an evaluation version of the component. You may test it for a period of 30 days as specified in the Licensing Agreement.  Further use requires a license.  For more information, please visit www.vendor.example.");
        // Lets the caller's gate see the instance as initialized, so the dialog is not shown
        // again.
        initialized = true;
        return;
      } else {
        throw rex;
      }
    } finally {
      // Runs on success, on the dialog path and on a rethrow, so the instance releases its
      // reference to the Android context after the first check.
      context = null;
    }
  }

  /**
   * Builds a reference that carries its own data rather than a content type or transform flag, and
   * returns whatever referenceList.add returns.
   */
  public int addDataReference(String uri, byte[] data) throws ObnoRixException {
    try {
      // License gate used by every action method. If checkLicense throws, initialized stays false
      // and the next action call runs the check again, now without a context.
      if (!initialized) {
        checkLicense();
        initialized = true;
        NeoOuterLayerEndpoint.setRtk(licenseKey);
      }

      SignatureReference reference = new SignatureReference();
      // The algorithm string is taken at add time, so a later setHashAlgorithm does not change
      // references already added; set the algorithm before adding references.
      reference.setHashAlgorithm(engine.settings.hashAlgorithm);
      reference.referenceContext = engine.referenceContext;
      reference.target.setURI(uri);
      reference.target.setURIData(SBBufferUtils.cloneArray(data));
      return engine.referenceList.add(reference);
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }

  /**
   * Appends the prefix and URI pair as given; nothing here checks for a prefix that is already
   * present.
   */
  public void addKnownNamespace(String prefix, String nsuri) throws ObnoRixException {
    try {
      if (!initialized) {
        checkLicense();
        initialized = true;
        NeoOuterLayerEndpoint.setRtk(licenseKey);
      }

      StringPair namespace = new StringPair(prefix, nsuri);
      engine.knownNamespaces.add(namespace);
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }

  /**
   * Unlike addDataReference, records a URI with a content type and transform flag and also takes
   * the current canonicalization method.
   */
  public int addReference(String uri, String contentType, boolean shouldTransform) throws ObnoRixException {
    try {
      if (!initialized) {
        checkLicense();
        initialized = true;
        NeoOuterLayerEndpoint.setRtk(licenseKey);
      }

      SignatureReference reference = new SignatureReference();
      reference.setHashAlgorithm(engine.settings.hashAlgorithm);
      reference.referenceContext = engine.referenceContext;
      // Same conversion getCanonicalizationMethod uses, captured at add time, so a later
      // setCanonicalizationMethod leaves this reference unchanged.
      reference.setCanonicalizationMethod(XmlSignatureUtils.toCanonicalizationMethod((short) ((XmlSignatureSettings) engine.settings).canonicalizationMethod));
      reference.uri = uri;
      reference.contentType = contentType;
      reference.shouldTransform = shouldTransform;
      return engine.referenceList.add(reference);
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }

  /**
   * Forwards engine errors to the listener's error handler.
   */
  @Override
  public void fireError(int errorCode, String description) {
    if (eventListener != null) {
      XMLSignerErrorEvent __event = new XMLSignerErrorEvent(this);
      __event.errorCode = errorCode;
      __event.description = description;
      try {
        eventListener.error(__event);
      } catch (Throwable exception) {
        // A throw from the error handler is wrapped with a prefixed message and only recorded on
        // the engine; it is not passed back to error.
        OperationException ex = new OperationException(exception, a_2.a(exception, new StringBuilder("An unhandled error occurred in the Error event handler: ")));
        engine.recordException(ex);

      }

    }
  }

  /**
   * signedData is an in/out holder: element 0 seeds the event before the handler runs and receives
   * the event's signedData afterwards.
   */
  @Override
  public void fireExternalSign(String operationId, String hashAlgorithm, String pars, String data, String[] signedData) {
    if (eventListener != null) {
      XMLSignerExternalSignEvent __event = new XMLSignerExternalSignEvent(this);
      __event.operationId = operationId;
      __event.hashAlgorithm = hashAlgorithm;
      __event.pars = pars;
      __event.data = data;
      __event.signedData = signedData[0];
      try {
        eventListener.externalSign(__event);
      } catch (Throwable exception) {
        // A handler failure goes first to the listener's error handler and is then recorded; if
        // error itself throws, recordException is not reached and the exception leaves this
        // method.
        OperationException ex = new OperationException(exception, a_2.a(exception, new StringBuilder("An unhandled error occurred in the ExternalSign event handler: ")));
        XMLSignerErrorEvent errEvent = new XMLSignerErrorEvent(this);
        errEvent.errorCode = ex.code;
        errEvent.description = ex.getMessage();
        eventListener.error(errEvent);
        engine.recordException(ex);

      }

      // Outside the try, so a value the handler set before throwing still reaches the engine.
      signedData[0] = (__event.signedData);
    }
  }

  /**
   * Both whitespace arrays are one-element holders that are read into the event before the handler
   * runs and overwritten from it afterwards.
   */
  @Override
  public void fireFormatElement(String[] startTagWhitespace, String[] endTagWhitespace, int nodeLevel, String nodePath, boolean hasChildren) {
    if (eventListener != null) {
      XMLSignerFormatElementEvent __event = new XMLSignerFormatElementEvent(this);
      __event.startTagWhitespace = startTagWhitespace[0];
      __event.endTagWhitespace = endTagWhitespace[0];
      __event.level = nodeLevel;
      __event.path = nodePath;
      __event.hasChildElements = hasChildren;
      try {
        eventListener.formatElement(__event);
      } catch (Throwable exception) {
        OperationException ex = new OperationException(exception, a_2.a(exception, new StringBuilder("An unhandled error occurred in the FormatElement event handler: ")));
        XMLSignerErrorEvent errEvent = new XMLSignerErrorEvent(this);
        errEvent.errorCode = ex.code;
        errEvent.description = ex.getMessage();
        eventListener.error(errEvent);
        engine.recordException(ex);

      }

      // Copied back even after a handler failure; a handler that sets a field to null passes null
      // to the engine.
      startTagWhitespace[0] = (__event.startTagWhitespace);
      endTagWhitespace[0] = (__event.endTagWhitespace);
    }
  }

  /**
   * text[0] follows the same in/out pattern, and nodeType is exposed to the handler as textType.
   */
  @Override
  public void fireFormatText(String[] text, int nodeType, int nodeLevel, String nodePath) {
    if (eventListener != null) {
      XMLSignerFormatTextEvent __event = new XMLSignerFormatTextEvent(this);
      __event.text = text[0];
      __event.textType = nodeType;
      __event.level = nodeLevel;
      __event.path = nodePath;
      try {
        eventListener.formatText(__event);
      } catch (Throwable exception) {
        OperationException ex = new OperationException(exception, a_2.a(exception, new StringBuilder("An unhandled error occurred in the FormatText event handler: ")));
        XMLSignerErrorEvent errEvent = new XMLSignerErrorEvent(this);
        errEvent.errorCode = ex.code;
        errEvent.description = ex.getMessage();
        eventListener.error(errEvent);
        engine.recordException(ex);

      }

      text[0] = (__event.text);
    }
  }

  /**
   * Nothing is read back from the event, so a handler can only observe notifications.
   */
  @Override
  public void fireNotification(String eventId, String eventParam) {
    if (eventListener != null) {
      XMLSignerNotificationEvent __event = new XMLSignerNotificationEvent(this);
      __event.eventID = eventId;
      __event.eventParam = eventParam;
      try {
        eventListener.notification(__event);
      } catch (Throwable exception) {
        OperationException ex = new OperationException(exception, a_2.a(exception, new StringBuilder("An unhandled error occurred in the Notification event handler: ")));
        XMLSignerErrorEvent errEvent = new XMLSignerErrorEvent(this);
        errEvent.errorCode = ex.code;
        errEvent.description = ex.getMessage();
        eventListener.error(errEvent);
        engine.recordException(ex);

      }

    }
  }

  /**
   * Gives the handler the reference index and URI; nothing is read back from the event here.
   */
  @Override
  public void fireResolveReference(int index, String uri) {
    if (eventListener != null) {
      XMLSignerResolveReferenceEvent __event = new XMLSignerResolveReferenceEvent(this);
      __event.referenceIndex = index;
      __event.URI = uri;
      try {
        eventListener.resolveReference(__event);
      } catch (Throwable exception) {
        OperationException ex = new OperationException(exception, a_2.a(exception, new StringBuilder("An unhandled error occurred in the ResolveReference event handler: ")));
        XMLSignerErrorEvent errEvent = new XMLSignerErrorEvent(this);
        errEvent.errorCode = ex.code;
        errEvent.description = ex.getMessage();
        eventListener.error(errEvent);
        engine.recordException(ex);

      }

    }
  }

  /**
   * Passes the engine's opId, id and object through unchanged; nothing is read back.
   */
  @Override
  public void fireSupercoreIntercept(int opId, String Id, Object obj) {
    if (eventListener != null) {
      XMLSignerSupercoreInterceptEvent __event = new XMLSignerSupercoreInterceptEvent(this);
      __event.opId = opId;
      __event.id = Id;
      __event.obj = obj;
      try {
        eventListener.supercoreIntercept(__event);
      } catch (Throwable exception) {
        OperationException ex = new OperationException(exception, a_2.a(exception, new StringBuilder("An unhandled error occurred in the SupercoreIntercept event handler: ")));
        XMLSignerErrorEvent errEvent = new XMLSignerErrorEvent(this);
        errEvent.errorCode = ex.code;
        errEvent.description = ex.getMessage();
        eventListener.error(errEvent);
        engine.recordException(ex);

      }

    }
  }

  /**
   * The cast requires engine.settings to be an XmlSignatureSettings, or a ClassCastException is
   * thrown.
   */
  public int getCanonicalizationMethod() {
    return XmlSignatureUtils.toCanonicalizationMethod((short) ((XmlSignatureSettings) engine.settings).canonicalizationMethod);
  }

  /**
   * Returns the array the engine holds, not a copy, so changing the result changes the engine's
   * data; the same holds for the input and output byte getters.
   */
  public byte[] getDataBytes() {
    return (engine.dataBytes);
  }

  public String getDataFile() {
    return (engine.dataFile);
  }

  public InputStream getDataStream() {
    return (engine.dataInputStream);
  }

  public String getDataURI() {
    return (engine.detachedResourceUri);
  }

  public String getEncoding() {
    return (engine.encoding);
  }

  /**
   * Builds a new wrapper on every call, so two calls never return the same object; returns null
   * when the engine has none.
   */
  public ExternalCrypto getExternalCrypto() {
    ExternalCryptoData value = engine.externalCrypto;
    return value != null ? new ExternalCrypto(value) : null;
  }

  public String getHashAlgorithm() {
    return (engine.settings.hashAlgorithm);
  }

  public byte[] getInputBytes() {
    return (engine.inputBytes);
  }

  public String getInputFile() {
    return (engine.inputFile);
  }

  public InputStream getInputStream() {
    return (engine.inputStream);
  }

  public byte[] getOutputBytes() {
    return (engine.outputBytes);
  }

  public String getOutputFile() {
    return (engine.outputFile);
  }

  public OutputStream getOutputStream() {
    return (engine.outputStream);
  }

  /**
   * Builds a new list wrapper over engine.references on each call.
   */
  public XMLReferenceList getReferences() {
    return new XMLReferenceList(engine.references, false);
  }

  public int getSignatureType() {
    return ((XmlSignatureSettings) engine.settings).getSignatureType();
  }

  /**
   * A new wrapper on each call, or null when no certificate is set.
   */
  public Certificate getSigningCertificate() {
    CertificateSpec value = engine.signingCertificate;
    return value != null ? new Certificate(value) : null;
  }

  /**
   * A new list wrapper each call, including when the chain is empty.
   */
  public CertificateList getSigningChain() {
    return new CertificateList(engine.signingChain, false);
  }

  public String getXMLElement() {
    return ((XmlSignatureSettings) engine.settings).xmlElement;
  }

  public boolean isFIPSMode() {
    return (engine.fipsMode);
  }

  /**
   * Passes the license gate, then resets the engine; the listener, license key and initialized
   * flag are held here and are left as they are.
   */
  public void reset() throws ClassNotFoundException, ObnoRixException {
    try {
      if (!initialized) {
        checkLicense();
        initialized = true;
        NeoOuterLayerEndpoint.setRtk(licenseKey);
      }

      engine.reset();

    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }

  /**
   * The array is cloned before normalizeBytes, so later edits to the caller's array do not reach
   * the engine; null goes to normalizeBytes as null.
   */
  public void setDataBytes(byte[] dataBytes) throws ObnoRixException {
    try {
      engine.dataBytes = ValueUtils.normalizeBytes(dataBytes != null ? dataBytes.clone() : null);
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }

  public void setDataFile(String dataFile) throws ObnoRixException {
    try {
      engine.dataFile = dataFile;
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }

  public void setDataStream(InputStream dataInputStream) throws ObnoRixException {
    try {
      engine.dataInputStream = dataInputStream;
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }

  public void setDataURI(String dataURI) throws ObnoRixException {
    try {
      engine.detachedResourceUri = dataURI;
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }

  public void setEncoding(String encoding) throws ObnoRixException {
    try {
      engine.encoding = encoding;
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }

  public void setFIPSMode(boolean FIPSMode) throws ObnoRixException {
    try {
      engine.fipsMode = FIPSMode;
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }

  /**
   * Only references added after this call use the new algorithm, since add*Reference read it at
   * creation.
   */
  public void setHashAlgorithm(String hashAlgorithm) throws ObnoRixException {
    try {
      engine.settings.setHashAlgorithm(hashAlgorithm);
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }

  /**
   * Clones the caller's array before normalization, as setDataBytes does.
   */
  public void setInputBytes(byte[] inputBytes) throws ObnoRixException {
    try {
      engine.inputBytes = ValueUtils.normalizeBytes(inputBytes != null ? inputBytes.clone() : null);
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }

  public void setInputFile(String inputFile) throws ObnoRixException {
    try {
      engine.inputFile = inputFile;
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }

  public void setInputStream(InputStream inputStream) throws ObnoRixException {
    try {
      engine.inputStream = inputStream;
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }

  public void setOutputFile(String outputFile) throws ObnoRixException {
    try {
      engine.outputFile = outputFile;
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }

  public void setOutputStream(OutputStream outputStream) throws ObnoRixException {
    try {
      engine.outputStream = outputStream;
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }

  /**
   * The value goes to the settings without checking here; use one of the cxst constants.
   */
  public void setSignatureType(int signatureType) throws ObnoRixException {
    try {
      ((XmlSignatureSettings) engine.settings).setSignatureType(signatureType);
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }

  public void setXMLElement(String XMLElement) throws ObnoRixException {
    try {
      ((XmlSignatureSettings) engine.settings).xmlElement = XMLElement;
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }

  /**
   * Signs with the current settings. engine.sign(false, ...) is the local path; signExternal
   * passes true. Exceptions other than OperationException go through CodeUtils.raise with a fixed
   * message. The outer catch rethrows any Throwable unchecked, so the method declares no throws
   * yet can still throw ObnoRixException.
   */
  public void sign() {
    try {
      try {
        if (!initialized) {
          checkLicense();
          initialized = true;
          NeoOuterLayerEndpoint.setRtk(licenseKey);
        }

        try {
          engine.sign(false, false);
          return;
        } catch (OperationException ex) {
          throw ex;
        } catch (Exception ex) {
          CodeUtils.raise(ex, "Failed to sign data");
          // Ends this branch for the compiler; if raise returns, throw null raises a
          // NullPointerException, which the outer catch rethrows.
          throw null;
        }
      } catch (OperationException ex) {
        throw new ObnoRixException(ex);
      }
    } catch (Throwable undeclared) {
      throw sneakyThrow(undeclared);
    }
  }

  /**
   * Follows sign step for step; the only difference is the first argument to engine.sign.
   */
  public void signExternal() {
    try {
      try {
        if (!initialized) {
          checkLicense();
          initialized = true;
          NeoOuterLayerEndpoint.setRtk(licenseKey);
        }

        try {
          engine.sign(true, false);
          return;
        } catch (OperationException ex) {
          throw ex;
        } catch (Exception ex) {
          CodeUtils.raise(ex, "Failed to sign data");
          throw null;
        }
      } catch (OperationException ex) {
        throw new ObnoRixException(ex);
      }
    } catch (Throwable undeclared) {
      throw sneakyThrow(undeclared);
    }
  }

  /**
   * With a context, a failed check without either marker substring shows a dialog instead of
   * throwing.
   */
  public XMLSigner(Context ctx) {
    this(ctx, null);
  }

  /**
   * Shows a non-cancelable dialog whose only button closes it. On a thread without a Looper it
   * prepares one and runs it so that the dialog can be shown.
   */
  private void showEvaluationMessage(final String message) {
    boolean loopNeeded = false;

    if (Looper.myLooper() == null) {
      loopNeeded = true;
    }

    if (loopNeeded) {
      Looper.prepare();
    }

    // The no-argument Handler binds to this thread's looper, which is why Looper.prepare must come
    // first on a thread that lacks one.
    final Handler handler = new Handler();
    final AlertDialog.Builder builder = new AlertDialog.Builder(context);

    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
      public void onClick(final DialogInterface dialogInterface, final int i) {
        if (dialogInterface != null) {
          dialogInterface.cancel();
        }
      }
    };

    builder.setMessage(message).setCancelable(false).setPositiveButton("OK", listener);

    if (loopNeeded) {
      // Posting defers show until loop starts dispatching messages on this thread.
      handler.post(new Runnable() {
        @Override
        public void run() {
          builder.show();
        }
      });

      // Blocks here until this thread's looper quits; the log line runs only then.
      Looper.loop();
      Log.d("SSL", "Out of looper!");
    } else {
      // On a thread that already has a looper, the dialog is shown at once and the method returns
      // without blocking.
      builder.show();
    }
  }

  /**
   * Every other constructor delegates here. It registers the key with the endpoint, tries to load
   * the native library while ignoring any Exception, and then builds the engine with this object
   * as its callback sink. The defaults are canonicalization 1, XML data type, a SHA256 digest and
   * enveloped signatures.
   */
  public XMLSigner(Context ctx, String licenseKey) {
    this.licenseKey = licenseKey;
    this.context = ctx;
    NeoOuterLayerEndpoint.connectToSupercore();
    NeoOuterLayerEndpoint.setRtk(licenseKey);
    try {
      JNIExtractor.loadLib();
    } catch (Exception ignored) {
    }

    // engine is assigned before the defaults are set, so an OperationException from any default
    // call leaves engine assigned with only the earlier defaults applied.
    try {
      lock = new Object();
      engine = new XmlSignatureJob(this, lock);
      engine.setCanonicalizationMethod(cxcmCanon);
      engine.setDefaultNamespace("");
      engine.setDataTypeCode(cxdtXML);
      engine.clearDetachedUri("");
      engine.clearOutputs();
      engine.clearSignatures();
      engine.setSha256Digest("SHA256");
      engine.setDefaultId("");
      engine.setDefaultDescription("");
      engine.setDefaultSignatureType(cxstEnveloped);
      engine.clearElementName("");
    } catch (OperationException ignored) {
    }

  }

  public XMLSigner(String licenseKey) {
    this(null, licenseKey);
  }

  /**
   * Replaces any earlier listener instead of adding to a list.
   */
  public synchronized void addXMLSignerEventListener(XMLSignerEventListener listener) {
    eventListener = (listener);
  }

  public String config(String configurationString) throws ObnoRixException {
    try {
      if (!initialized) {
        checkLicense();
        initialized = true;
        NeoOuterLayerEndpoint.setRtk(licenseKey);
      }

      return (engine.getProperty(configurationString));
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }

  /**
   * Releases nothing; finalize calls it during garbage collection.
   */
  public void dispose() throws ObnoRixException {
    try {
      if (engine != null) {
        // nothing to release
      }
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }

  public String doAction(String actionID, String actionParams) throws ObnoRixException {
    try {
      if (!initialized) {
        checkLicense();
        initialized = true;
        NeoOuterLayerEndpoint.setRtk(licenseKey);
      }

      return (engine.executeCommand(actionID, actionParams));
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }

  public String extractAsyncData(String input) throws ObnoRixException {
    try {
      if (!initialized) {
        checkLicense();
        initialized = true;
        NeoOuterLayerEndpoint.setRtk(licenseKey);
      }

      return (engine.extractAdditionalData(input));
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }

  /**
   * Runs the superclass finalizer even when dispose throws.
   */
  @Override
  public void finalize() throws Throwable {
    try {
      dispose();
    } finally {
      super.finalize();
    }
  }

  public String getAbout() {
    return (AboutPropertyEditor.getAboutText());
  }

  public int getDataType() {
    return (engine.getDataTypeCode());
  }

  public String getInnerXML(String path) throws ObnoRixException {
    try {
      if (!initialized) {
        checkLicense();
        initialized = true;
        NeoOuterLayerEndpoint.setRtk(licenseKey);
      }

      return (engine.getElementInnerXml(path));
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }

  public String getOuterXML(String path) throws ObnoRixException {
    try {
      if (!initialized) {
        checkLicense();
        initialized = true;
        NeoOuterLayerEndpoint.setRtk(licenseKey);
      }

      return (engine.getOuterXml(path));
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }

  /**
   * Returns the held key if it has at least one character. Otherwise it asks for a machine key,
   * ignoring any exception, stores and registers a non-null result, and returns "" when none is
   * found. The one-element int array passed in is not read afterwards.
   */
  public String getRuntimeLicense() {
    if (licenseKey != null && licenseKey.length() > 0) {
      return licenseKey;
    }

    try {
      licenseKey = LicenseChecker.checkMachineKey(781, XMLSigner.class, new int[1]);
    } catch (Exception ignored) {
    }

    if (licenseKey != null) {
      NeoOuterLayerEndpoint.setRtk(licenseKey);
    }

    return licenseKey == null ? "" : licenseKey;
  }

  public String getTextContent(String path) throws ObnoRixException {
    try {
      if (!initialized) {
        checkLicense();
        initialized = true;
        NeoOuterLayerEndpoint.setRtk(licenseKey);
      }

      return (engine.getElementText(path));
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }

  /**
   * Clears the listener whatever argument is passed, even one that was never registered.
   */
  public synchronized void removeXMLSignerEventListener(XMLSignerEventListener listener) {
    eventListener = null;
  }

  public void setAbout(String about) {
  }

  public void setCanonicalizationMethod(int canonicalizationMethod) throws ObnoRixException {
    try {
      engine.setCanonicalizationMethod(canonicalizationMethod);
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }

  public void setDataType(int dataType) throws ObnoRixException {
    try {
      engine.setDataTypeCode(dataType);
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }

  public void setInnerXML(String path, String newXml) throws ObnoRixException {
    try {
      if (!initialized) {
        checkLicense();
        initialized = true;
        NeoOuterLayerEndpoint.setRtk(licenseKey);
      }

      engine.setElementInnerXml(path, newXml);
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }

  /**
   * Null or empty input changes nothing, and initialized is not reset, so the check is not rerun
   * after the key changes.
   */
  public void setRuntimeLicense(String runtimeLicense) {
    if (runtimeLicense != null && runtimeLicense.length() > 0) {
      licenseKey = runtimeLicense;
      NeoOuterLayerEndpoint.setRtk(licenseKey);
    }

    // The value "-" is first stored by the check above and then replaced here with null, and an
    // empty key is sent to the endpoint, so "-" clears the license.
    if ("-".equals(runtimeLicense)) {
      licenseKey = null;
      NeoOuterLayerEndpoint.setRtk("");
    }
  }

  /**
   * Passes the certificate's data, or null to clear the engine's signing certificate.
   */
  public void setSigningCertificate(Certificate signingCertificate) throws ObnoRixException {
    try {
      engine.setSigningCertificate(signingCertificate != null ? signingCertificate.getData() : null);
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }

  /**
   * The list's store is cast to CertificateSpecList; null is passed on as null.
   */
  public void setSigningChain(CertificateList signingChain) {
    engine.setCertificateList(signingChain != null ? (CertificateSpecList) signingChain.getStore() : null);
  }

  public void setTextContent(String path, String newText) throws ObnoRixException {
    try {
      if (!initialized) {
        checkLicense();
        initialized = true;
        NeoOuterLayerEndpoint.setRtk(licenseKey);
      }

      engine.setElementText(path, newText);
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }

  /**
   * Pairs with signAsyncEnd: this returns engine.signToString's result, and the later call hands a
   * signature string to engine.completeAsyncSign.
   */
  public String signAsyncBegin() throws ObnoRixException {
    try {
      if (!initialized) {
        checkLicense();
        initialized = true;
        NeoOuterLayerEndpoint.setRtk(licenseKey);
      }

      return (engine.signToString());
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }

  /**
   * Passes through the same license gate as signAsyncBegin before completing with the given
   * signature.
   */
  public void signAsyncEnd(String signature) throws ObnoRixException {
    try {
      if (!initialized) {
        checkLicense();
        initialized = true;
        NeoOuterLayerEndpoint.setRtk(licenseKey);
      }

      engine.completeAsyncSign(signature);
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }

  // Rethrows any throwable without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // T is inferred as RuntimeException at the call sites, so the cast is unchecked at run time
    // and the throwable is thrown as is, checked or not.
    throw (T) thrown;
  }
}
