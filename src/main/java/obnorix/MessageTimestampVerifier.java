/*
 * Wraps a MessageTimestampVerifierEngine, held in core, so callers can verify attached or detached
 * message timestamps through plain getters and setters. Input, data and output can be given as
 * bytes, file names or streams. Setters write straight into engine fields, and getters read those
 * fields or ask the engine's verifier object. Verification, reset, config and doAction run a
 * license check once, guarded by evaluationMode, before calling into the engine, and rethrow
 * OperationException as ObnoRixException. The engine calls back through fireError,
 * fireNotification and fireSupercoreIntercept, which wrap the values in event objects for the
 * single registered listener.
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

import app.signing.CertificateSpec;
import app.signing.LicenseChecker;
import app.signing.OperationException;
import app.signing.SupercoreInterceptSink;
import app.signing.SupercoreListener;
import app.signing.MessageTimestampVerifierEngine;
import app.signing.ValueUtils;

import obnorix.Base.TSBMessageTimestamperTimestampType;

/**
 * Verifies message timestamps, either attached to the message or detached from it.
 */
public class MessageTimestampVerifier implements Serializable, SupercoreInterceptSink, SupercoreListener {

  //////////////////////////////////////////////////////////////////////////////
  // Constants                                                                //
  //////////////////////////////////////////////////////////////////////////////

public static final int mtfUnknown = 0;

/**
 * These mtf values are what getTimestampFormat returns; mtfUnknown (0) is also returned when there
 * is no timestamp or when its type matches none of the three mapped types.
 */
public static final int mtfRFC5544 = 1;

public static final int mtfCMS = 2;

public static final int mtfTSPReply = 3;

/**
 * These svt values are what getSignatureValidationResult returns, read unchanged from the engine's
 * status field.
 */
public static final int svtValid = 0;

public static final int svtUnknown = 1;

public static final int svtCorrupted = 2;

public static final int svtSignerNotFound = 3;

public static final int svtFailure = 4;

public static final int svtReferenceCorrupted = 5;

  private transient String cachedKey = null;
  /**
   * Engine that does the actual work; every accessor dereferences it without a null check, so the
   * constructor must leave it set.
   */
  private MessageTimestampVerifierEngine core = null;
  /**
   * Created in the constructor and handed to the engine along with this object.
   */
  private Object lock = null;
  /**
   * Only one listener is held. It is transient, so a deserialized instance fires no events until a
   * listener is added again.
   */
  private transient MessageTimestampVerifierEventListener eventListener = null;
  /**
   * Becomes true once validateLicense returns without throwing, so later gated calls skip the
   * check; if the check throws, the next gated call checks again.
   */
  private boolean evaluationMode = false;
  /**
   * Runtime license given to LicenseChecker and NeoOuterLayerEndpoint.setRtk; may be null.
   */
  private String licenseKey;
  /**
   * Android context used only to build the evaluation dialog; validateLicense clears it on every
   * path, so the dialog can appear at most once per instance.
   */
  private Context context;

  //////////////////////////////////////////////////////////////////////////////
  // Event firing methods                                                     //
  //////////////////////////////////////////////////////////////////////////////
  /**
   * Reports an error to the event listener.
   */
  public void fireError(int errCode, String desc) {
    // With no listener registered, the error is dropped without any report.
    if (eventListener != null) {
      MessageTimestampVerifierErrorEvent event = new MessageTimestampVerifierErrorEvent(this);
      event.errorCode = errCode;
      event.description = desc;
      try {
        eventListener.error(event);
      }
      catch(Throwable t) {
        // A throwing error handler is not called again; the exception is wrapped with a message
        // prefix and passed only to the engine's reportError.
        OperationException ex = new OperationException(t, a_2.a(t, new StringBuilder("An unhandled error occurred in the Error event handler: ")));
        core.reportError(ex);
      }
    }
  }

  /**
   * Passes a notification to the event listener.
   */
  public void fireNotification(String eventID, String eventParam) {
    if (eventListener != null) {
      MessageTimestampVerifierNotificationEvent event = new MessageTimestampVerifierNotificationEvent(this);
      event.eventID = eventID;
      event.eventParam = eventParam;
      try {
        eventListener.notification(event);
      }
      catch(Throwable t) {
        // A throwing notification handler is reported twice: first to the listener's error
        // handler, as an error event built from the wrapped exception's code and message, then to
        // the engine. An exception thrown by that error handler is not caught here and leaves this
        // method.
        OperationException ex = new OperationException(t, a_2.a(t, new StringBuilder("An unhandled error occurred in the Notification event handler: ")));
        MessageTimestampVerifierErrorEvent err = new MessageTimestampVerifierErrorEvent(this);
        err.errorCode = ex.code;
        err.description = ex.getMessage();
        eventListener.error(err);
        core.reportError(ex);
      }
    }
  }

  /**
   * Passes an intercepted internal operation to the event listener.
   */
  @Override
  public void fireSupercoreIntercept(int opId, String id, Object obj) {
    // The engine calls this through the SupercoreInterceptSink interface; with no listener,
    // nothing happens.
    if (eventListener != null) {
      MessageTimestampVerifierSupercoreInterceptEvent event = new MessageTimestampVerifierSupercoreInterceptEvent(this);
      event.opId = opId;
      event.id = id;
      event.obj = obj;
      try {
        eventListener.supercoreIntercept(event);
      }
      catch(Throwable t) {
        // Handler failures take the same path as in fireNotification: an error event goes to the
        // listener, then reportError goes to the engine.
        OperationException ex = new OperationException(t, a_2.a(t, new StringBuilder("An unhandled error occurred in the SupercoreIntercept event handler: ")));
        MessageTimestampVerifierErrorEvent err = new MessageTimestampVerifierErrorEvent(this);
        err.errorCode = ex.code;
        err.description = ex.getMessage();
        eventListener.error(err);
        core.reportError(ex);
      }
    }
  }

  //////////////////////////////////////////////////////////////////////////////
  // Accessor methods                                                         //
  //////////////////////////////////////////////////////////////////////////////


  /**
   * The certificates included in the signature.
   */
  public CertificateList getCertificates() {
    // Each call wraps the engine's certificateStore in a new CertificateList.
    return new CertificateList(core.certificateStore, true);
  }

  /**
   * Data the timestamp was made over, as a byte array.
   */
  public byte[] getDataBytes() {
    // Returns the engine's array reference itself, while setDataBytes stores a clone of the
    // caller's array.
    return core.dataBytes;
  }

  /**
   * File containing the data the timestamp was made over.
   */
  public String getDataFile() {
    return core.dataFileName;
  }

  /**
   * File name associated with the timestamped data.
   */
  public String getDataFileName() {
    // File name and URI come from the engine's verifier object, not from the data fields these
    // setters write.
    return core.verifier.getFileName();
  }

  /**
   * Stream containing the data the timestamp was made over.
   */
  public InputStream getDataStream() {
    return core.dataStream;
  }

  /**
   * URI associated with the timestamped data.
   */
  public String getDataURI() {
    return core.verifier.getDataURI();
  }

  /**
   * Bytes of the input.
   */
  public byte[] getInputBytes() {
    return core.inputBytes;
  }

  /**
   * File to read the input from.
   */
  public String getInputFile() {
    return core.inputFileName;
  }

  /**
   * Stream for input.
   */
  public InputStream getInputStream() {
    return core.inputStream;
  }

  /**
   * Bytes of the output.
   */
  public byte[] getOutputBytes() {
    return core.outputBytes;
  }

  /**
   * File the result will be written to.
   */
  public String getOutputFile() {
    return core.outputFileName;
  }

  /**
   * Stream for output.
   */
  public OutputStream getOutputStream() {
    return core.outputStream;
  }

  /**
   * Status of the signature, one of the svt* constants.
   */
  public int getSignatureValidationResult() {
    return core.status;
  }

  /**
   * The signing certificate, or null if there is none.
   */
  public Certificate getSigningCertificate() {
    // Each call wraps the engine's signer certificate in a new Certificate, or returns null when
    // the engine holds none.
    CertificateSpec result = core.signerCertificate;
    return result != null ? new Certificate(result) : null;
  }

  /**
   * Format of the timestamp, one of the mtf* constants.
   */
  public int getTimestampFormat() {
    MessageTimestampVerifierEngine tsv = core;
    // The type is read only when at least one timestamp exists. Example: a count of 0 returns
    // mtfUnknown without reading the type, and a count of 2 with type mttCMS returns mtfCMS (2).
    if (tsv.verifier.getTimestampCount() > 0) {
      TSBMessageTimestamperTimestampType fld = tsv.verifier.getTimestampType();
      // A null type, or any type other than the three mapped ones, falls through to mtfUnknown.
      if (fld != null) {
        if (fld == TSBMessageTimestamperTimestampType.mttRFC5544)
          return MessageTimestampVerifier.mtfRFC5544;
        if (fld == TSBMessageTimestamperTimestampType.mttCMS)
          return MessageTimestampVerifier.mtfCMS;
        if (fld == TSBMessageTimestamperTimestampType.mttTSPReply)
          return MessageTimestampVerifier.mtfTSPReply;
      }
    }
    return MessageTimestampVerifier.mtfUnknown;
  }

  /**
   * Time of the first timestamp, or an empty string if there is none.
   */
  public String getValidatedSigningTime() {
    MessageTimestampVerifierEngine tsv = core;
    // Only the first timestamp (index 0) is formatted, even when the verifier holds several; an
    // empty count gives an empty string.
    if (tsv.verifier.getTimestampCount() > 0) {
      return ValueUtils.formatDateTime(tsv.verifier.getTimestamps(0).getTime());
    }
    return "";
  }

  /**
   * Whether the component uses FIPS mode.
   */
  public boolean isFIPSMode() {
    return core.fipsMode;
  }

  /**
   * Verifies the message timestamp.
   */
  public void verify()
      throws ObnoRixException {
    try {
      // The license is checked on the first gated call only; after the check returns, the key is
      // passed to NeoOuterLayerEndpoint again.
      if (!evaluationMode) {
        validateLicense();
        evaluationMode = true;
        NeoOuterLayerEndpoint.setRtk(licenseKey);
      }
      // Only OperationException is wrapped into ObnoRixException; a RuntimeException rethrown by
      // validateLicense reaches the caller as is.
      core.verifyAttached();
    }
    catch(OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }

  /**
   * Verifies a detached message timestamp.
   */
  public void verifyDetached()
      throws ObnoRixException {
    try {
      if (!evaluationMode) {
        validateLicense();
        evaluationMode = true;
        NeoOuterLayerEndpoint.setRtk(licenseKey);
      }
      // Same one-time license check and exception wrapping as verify, but runs the engine's
      // detached verification.
      core.verifyDetached();
    }
    catch(OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }

  /**
   * Resets the engine's state behind the same one-time license check as verify.
   */
  public void reset()
      throws ClassNotFoundException, ObnoRixException {
    try {
      if (!evaluationMode) {
        validateLicense();
        evaluationMode = true;
        NeoOuterLayerEndpoint.setRtk(licenseKey);
      }
      core.reset5();
    }
    catch(OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }

  /**
   * Data the timestamp was made over, as a byte array.
   */
  public void setDataBytes(byte[] newDataBytes) throws ObnoRixException {
    try {
      MessageTimestampVerifierEngine tsv = core;
      byte[] b = newDataBytes;
      // The caller's array is cloned before normalizing, so later changes to it do not reach the
      // engine; null is passed on as null.
      b = b != null ? b.clone() : null;
      // Dereferences the engine, so a null core fails here with NullPointerException before
      // anything is assigned.
      tsv.getClass();
      tsv.dataBytes = ValueUtils.normalizeBytes(b);
    }
    catch(OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }

  /**
   * File containing the data the timestamp was made over.
   */
  public void setDataFile(String newDataFile) throws ObnoRixException {
    try {
      // Stores only the name; the file is not opened here.
      core.dataFileName = newDataFile;
    }
    catch(OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }

  /**
   * Stream containing the data the timestamp was made over.
   */
  public void setDataStream(InputStream newDataStream) throws ObnoRixException {
    try {
      // The stream is stored by reference and is neither read nor closed here.
      core.dataStream = newDataStream;
    }
    catch(OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }

  /**
   * Whether the component uses FIPS mode.
   */
  public void setFIPSMode(boolean newFIPSMode) throws ObnoRixException {
    try {
      core.fipsMode = newFIPSMode;
    }
    catch(OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }

  /**
   * Bytes of the input.
   */
  public void setInputBytes(byte[] newInputBytes) throws ObnoRixException {
    try {
      MessageTimestampVerifierEngine tsv = core;
      byte[] b = newInputBytes;
      // Cloned for the same reason as in setDataBytes.
      b = b != null ? b.clone() : null;
      tsv.getClass();
      tsv.inputBytes = ValueUtils.normalizeBytes(b);
    }
    catch(OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }

  /**
   * File to read the input from.
   */
  public void setInputFile(String newInputFile) throws ObnoRixException {
    try {
      core.inputFileName = newInputFile;
    }
    catch(OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }

  /**
   * Stream for input.
   */
  public void setInputStream(InputStream newInputStream) throws ObnoRixException {
    try {
      // Stored by reference, like the data stream.
      core.inputStream = newInputStream;
    }
    catch(OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }

  /**
   * File the result will be written to.
   */
  public void setOutputFile(String newOutputFile) throws ObnoRixException {
    try {
      core.outputFileName = newOutputFile;
    }
    catch(OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }

  /**
   * Stream for output.
   */
  public void setOutputStream(OutputStream newOutputStream) throws ObnoRixException {
    try {
      core.outputStream = newOutputStream;
    }
    catch(OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }

  /**
   * Shows a non-cancelable dialog with an OK button, built from context. On a thread with no
   * Looper, it prepares one, posts the show call to it and enters Looper.loop, which blocks this
   * thread until that looper quits. On a thread that already has a Looper, the dialog is shown
   * directly.
   */
  private void showEvaluationDialog(String message)  {
    final AlertDialog.Builder builder;
    Handler handler;
    boolean looperPrepped = false;
    if (Looper.myLooper() == null)
    {
      looperPrepped = true;
      Looper.prepare();
    }
    builder  = new AlertDialog.Builder(context);
    handler = new Handler();
    DialogInterface.OnClickListener dcl = new DialogInterface.OnClickListener() {
      // The OK button adds no action; the dialog simply closes.
      public void onClick(DialogInterface dialogInterface, int i) {}
    };

    builder.setMessage(message)
    .setCancelable(false)
    .setPositiveButton("OK", dcl);

    if (looperPrepped) {
      handler.post(new Runnable() {

        @Override
        public void run() {
          builder.show();
        }

      });
      Looper.loop();
      Log.d("SSL", "Out of looper!");
    }
    else {
      builder.show();
    }
  }

  /**
   * Checks licenseKey with LicenseChecker. On failure it logs the message and then either rethrows
   * or shows the evaluation dialog and carries on.
   */
  private void validateLicense() {
    try {
      LicenseChecker.checkRuntimeKey(274, MessageTimestampVerifier.class, licenseKey);
    } catch(RuntimeException x) {
      Log.e("ObnoRix 2024", x.getMessage());

      // The failure is rethrown when there is no context for a dialog, or when the message
      // contains "code: N" or "code: O". Only other failures fall back to the dialog.
      if ((context == null) || (x.getMessage().contains("code: N")) || (x.getMessage().contains("code: O"))) throw x;

      String evalMessage = "ObnoRix 2024 (MessageTimestampVerifier component).\r\nThis application uses an evaluation version of the component. You may test it for a period of 30 days as specified in the Licensing Agreement.  Further use requires a license.  For more information, please visit www.nsoftware.com.";

      showEvaluationDialog(evalMessage);
      evaluationMode = true;
    } finally {
      // Clearing context on every path means no later call can show the dialog, and the Context is
      // not kept after the first check.
      context = null;
    }
  }


  //////////////////////////////////////////////////////////////////////////////
  // Basic object methods                                                     //
  //////////////////////////////////////////////////////////////////////////////

  public MessageTimestampVerifier(Context context, String licenseKey) {
    // Connects to the supercore and registers the key before building the engine. No license check
    // happens here; it waits for the first verify, verifyDetached, reset, config or doAction call.
    this.licenseKey = licenseKey;
    this.context = context;
    NeoOuterLayerEndpoint.connectToSupercore();
    NeoOuterLayerEndpoint.setRtk(this.licenseKey);

    try {
      // A failure to load the native library is ignored, and construction continues.
      JNIExtractor.loadLib();
    } catch (Exception e) {}

    try {
      lock = new Object();
      // The engine gets this object and the lock. The data, input and output file names are
      // cleared around init, and any OperationException during setup is swallowed.
      core = new MessageTimestampVerifierEngine(this, lock);
      core.clearDataFileName("");
      core.init();
      core.clearInputFileName("");
      core.clearOutputFileName("");
    } catch (OperationException ex) {}
    // Throws NullPointerException if constructing MessageTimestampVerifierEngine failed and left core null.
    core.getClass();
  }

  public MessageTimestampVerifier() {
    // With no context, a failed license check later rethrows instead of showing the dialog.
    this((Context)null, (String)null);
  }

  public MessageTimestampVerifier(String licenseKey) {
    // Without a context, a failed check of this key is rethrown rather than shown in a dialog.
    this((Context)null, licenseKey);
  }

  public MessageTimestampVerifier(Context context) {
    // With a context, a failed check can show the evaluation dialog unless its message carries
    // "code: N" or "code: O".
    this(context, (String)null);
  }

  // Do not document.
  public synchronized void addMessageTimestampVerifierEventListener(MessageTimestampVerifierEventListener listener) {
    // Replaces any earlier listener, since only one is kept.
    eventListener = listener;
  }

  /**
   * Reads an engine configuration value by name, after the one-time license check.
   */
  public String config(String propName)
      throws ObnoRixException {
    try {
      if (!evaluationMode) {
        validateLicense();
        evaluationMode = true;
        NeoOuterLayerEndpoint.setRtk(licenseKey);
      }
      return core.config(propName);
    }
    catch(OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }

  public void dispose()
      throws ObnoRixException {
    try {
      if (core != null) {
        core.getClass();
      }
    }
    catch(OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }

  /**
   * Runs a named engine action with its parameters and returns its string result, after the
   * one-time license check.
   */
  public String doAction(String actionID, String actionParams)
      throws ObnoRixException {

    try {
      if (!evaluationMode) {
        validateLicense();
        evaluationMode = true;
        NeoOuterLayerEndpoint.setRtk(licenseKey);
      }

      return core.doAction(actionID, actionParams);
    }
    catch(OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }

  /**
   * Runs dispose and then always the superclass finalizer, even if dispose throws.
   */
  @Override
  public void finalize()
      throws Throwable {
    try {
      dispose();
    } finally {
      super.finalize();
    }
  }

  // Do not document.
  public synchronized void removeMessageTimestampVerifierEventListener(MessageTimestampVerifierEventListener listener) {
    // Clears the listener whichever listener is passed in.
    eventListener = null;
  }


  /**
   * The About property shows the version number of the component.
   */
  public String getAbout() {
    return AboutPropertyEditor.getAboutText();
  }
  /**
   * Ignores the value; the About text comes only from AboutPropertyEditor.
   */
  public void setAbout(String value) {}

  /**
   * The RuntimeLicense property is used to unlock the component.
   */
  public String getRuntimeLicense() {
    // A non-empty stored key is returned as is. Otherwise a machine key lookup is tried with any
    // exception ignored; a found key is stored and registered, and with none found the method
    // returns "".
    if (licenseKey != null && licenseKey.length() > 0)
      return licenseKey;

    try { // try to obtain a machine key
      licenseKey = LicenseChecker.checkMachineKey(274, MessageTimestampVerifier.class, new int[1]);
    }
    catch (Exception e) {  }

    if (licenseKey != null)
      NeoOuterLayerEndpoint.setRtk(licenseKey);

    if (licenseKey == null)
      return "";

    return licenseKey;
  }
  public void setRuntimeLicense(String license) {
    // Null or empty input leaves the current key unchanged.
    if (license != null && license.length() > 0) {
      licenseKey = license;
      NeoOuterLayerEndpoint.setRtk(licenseKey);
    }

    // The string "-" passes the non-empty test above, so it is stored and registered first, then
    // cleared here and replaced by an empty registered key.
    if ("-".equals(license)) {
      licenseKey = null;
      NeoOuterLayerEndpoint.setRtk("");
    }
  }

}
