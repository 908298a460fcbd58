/*
 * Wraps an OfficeEncryptorEngine that holds one document job: input and output as bytes, file or
 * stream, plus password, cipher, encryption type and FIPS mode. Getters read engine fields
 * directly, and setters write them, rethrowing OperationException as ObnoRixException. reset,
 * config, doAction and encrypt first run a one-time license check, which may show a blocking
 * notice dialog, and then delegate to the engine. The engine reports back through the fire
 * methods, which forward to at most one registered listener and pass any exception the listener
 * throws to engine.handleError.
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

import app.signing.CryptoMappings;
import app.signing.LicenseChecker;
import app.signing.OfficeEncryptorEvents;
import app.signing.OfficeDocs;
import app.signing.OfficeDocumentStream;
import app.signing.OfficeEncryptorEngine;
import app.signing.OperationException;
import app.signing.SupercoreListener;
import app.signing.ValueUtils;

/**
 * Implements the engine's event interfaces because the constructor passes this object to the
 * engine as its event sink.
 */
public class OfficeEncryptor implements Serializable, OfficeEncryptorEvents, SupercoreListener {
  private transient String pendingMessage = null;
  private OfficeEncryptorEngine engine = null;
  /**
   * Created in the constructor and handed to the engine, so both share this monitor.
   */
  private Object engineLock = null;
  /**
   * Transient, so a deserialized instance has no listener until one is added again.
   */
  private transient OfficeEncryptorEventListener eventListener = null;
  private String runtimeLicense = null;
  /**
   * Set once a check has run, whether it passed or fell back to the notice, so later operations
   * skip checkLicense.
   */
  private boolean licenseChecked = false;
  /**
   * Needed only to build the notice dialog; checkLicense clears it, so a notice can appear only
   * during the first check.
   */
  private Context context;

  // OfficeDocumentTypes
  public static final int odfUnknown = 0;
  public static final int odfBinary = 1;
  public static final int odfOpenXML = 2;
  public static final int odfOpenXPS = 3;
  public static final int odfOpenDocument = 4;

  // OfficeEncryptionTypes
  public static final int oetDefault = 0;
  /**
   * The constructor calls setEncryptionType(0), which matches oetDefault.
   */
  public static final int oetBinaryRC4 = 1;
  public static final int oetBinaryRC4CryptoAPI = 2;
  public static final int oetOpenXMLStandard = 3;
  public static final int oetOpenXMLAgile = 4;
  public static final int oetOpenDocument = 5;


  /**
   * Validates runtimeLicense for product id 815. On failure it logs the message and rethrows if
   * there is no Context or the message contains "code: N" or "code: O". Otherwise it shows the
   * evaluation notice and marks the check done.
   */
  private void checkLicense() {

	  try{
		LicenseChecker.checkRuntimeKey(815, OfficeEncryptor.class, runtimeLicense);
	  }catch (RuntimeException e){
        Log.e("ObnoRix 2024", e.getMessage());
        // Without a Context no dialog can be built, so the failure goes to the caller instead.
        if (context == null || e.getMessage().contains("code: N") || e.getMessage().contains("code: O")) throw e;

        showEvaluationNotice("ObnoRix 2024 (OfficeEncryptor component).\r\nThis application uses an evaluation version of the component. You may test it for a period of 30 days as specified in the Licensing Agreement.  Further use requires a license.  For more information, please visit www.vendor.example.");
        licenseChecked = true;
      }finally{
        // Runs on success as well, so the Context is never kept past the first check.
        context = null;
      }

  }


  /**
   * Shows the notice on the calling thread. If that thread has no Looper, it prepares one, posts
   * the show request, and enters Looper.loop(), which blocks this thread while it processes that
   * queue.
   */
  private void showEvaluationNotice(final String text) {
    boolean createdLooper = false;
    if (Looper.myLooper() == null) {
      createdLooper = true;
      Looper.prepare();
    }
    AlertDialog.Builder builder = new AlertDialog.Builder(context);
    // Created after the Looper.prepare step, because new Handler() binds to the current thread's
    // looper.
    Handler handler = new Handler();
    final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
      }
    };
    builder.setMessage(text).setCancelable(false)
      .setPositiveButton("OK", listener);
    final boolean quitOnClose = createdLooper;
    if (createdLooper) {
      handler.post(new Runnable() {
        @Override
        public void run() {
          builder.show();
        }
      });
      // The posted show runs only once this loop starts processing the queue.
      Looper.loop();
      Log.d("SSL", "Out of looper!");
    } else {
      builder.show();
    }
  }

  /** Fires an event. */
  public void fireError(int errorCode, String description) {
    // Does nothing when no listener is set. If the listener's error handler throws, the throwable
    // is wrapped and passed to engine.handleError rather than raised to the caller.
    OfficeEncryptorErrorEvent e = null;
    if (null != eventListener) {
      e = new OfficeEncryptorErrorEvent(this);
      e.errorCode = errorCode;
      e.description = description;
      try {
        eventListener.error(e);
      } catch (Throwable t) {
        OperationException oe = new OperationException(t, "An unhandled error occurred in the Error event handler: " + t.getMessage());
        engine.handleError(oe);
      }
    }
  }

  /** Fires an event. */
  @Override
  public void fireNotification(String eventID, String eventParam) {
    // When the listener's notification handler throws, the failure is first reported to the same
    // listener's error handler, and then engine.handleError receives the wrapped exception.
    OfficeEncryptorNotificationEvent e = null;
    if (null != eventListener) {
      e = new OfficeEncryptorNotificationEvent(this);
      e.eventID = eventID;
      e.eventParam = eventParam;
      try {
        eventListener.notification(e);
      } catch (Throwable t) {
        OperationException oe = new OperationException(t, "An unhandled error occurred in the Notification event handler: "  + t.getMessage());
        OfficeEncryptorErrorEvent ev = new OfficeEncryptorErrorEvent(this);
        ev.errorCode = oe.code;
        ev.description = oe.getMessage();
        eventListener.error(ev);
        engine.handleError(oe);
      }
    }
  }

  @Override
  public void fireSupercoreIntercept(int opId, String id, Object obj) {
    // Carries the engine's intercept data (opId, id, obj) to the listener, with the same error
    // path as fireNotification.
    OfficeEncryptorSupercoreInterceptEvent e = null;
    if (null != eventListener) {
      e = new OfficeEncryptorSupercoreInterceptEvent(this);
      e.opId = opId;
      e.id = id;
      e.obj = obj;
      try {
        eventListener.supercoreIntercept(e);
      } catch (Throwable t) {
        OperationException oe = new OperationException(t, "An unhandled error occurred in the SupercoreIntercept event handler: " + t.getMessage());
        OfficeEncryptorErrorEvent ev = new OfficeEncryptorErrorEvent(this);
        ev.errorCode = oe.code;
        ev.description = oe.getMessage();
        eventListener.error(ev);
        engine.handleError(oe);
      }
    }
  }

  /** Default constructor. */
  public OfficeEncryptor() {
    this(null, null);
  }

  public OfficeEncryptor(String runtimeLicense) {
    this (null, runtimeLicense);
  }

  public OfficeEncryptor(Context context) {
    this(context, null);
  }

  /**
   * Registers with NeoOuterLayerEndpoint and hands it the key, then builds the engine with the
   * default cipher, type 0, empty file names and an empty password.
   */
  public OfficeEncryptor(Context ctxt, String runtimeLicense) {
    this.runtimeLicense = runtimeLicense;
    this.context = ctxt;
    NeoOuterLayerEndpoint.connectToSupercore();
    NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);

    try {
      // A failure to load the native library is ignored here.
      JNIExtractor.loadLib();
    } catch (Exception ignored) {}
    
    try {
      engineLock = new Object();
      engine = new OfficeEncryptorEngine(this, engineLock);
      engine.setCipherAlgorithm("Default");
      engine.setEncryptionType(0);
      engine.initialize();
      engine.setInputFileName("");
      engine.clearOutputFileName("");
      engine.setPassword("");
    } catch (OperationException ignored) {}
  }

  public int getDocumentFormat()  {
    return OfficeDocs.documentFormatCode(engine.document);
  }

  public String getDocumentType()  {
    return OfficeDocs.getDocumentTypeName(engine.document);
  }

  public String getEncryptionAlgorithm()  {
      // An id of 0 is reported as "Default"; any other id is mapped to its algorithm name.
      if (engine.cipherAlgorithm == 0) {
          return "Default";
      } else {
          return CryptoMappings.symmetricAlgorithmNameFromId(engine.cipherAlgorithm);
      }
  }

  public int getEncryptionType()  {
    return engine.encryptionType;
  }

  public byte[] getInputBytes()  {
    return engine.inputBytes;
  }

  public String getInputFile()  {
    return engine.inputFileName;
  }

  public InputStream getInputStream()  {
    return engine.inputStream;
  }

  public byte[] getOutputBytes()  {
    return engine.outputBytes;
  }

  public String getOutputFile()  {
    return engine.outputFileName;
  }

  public OutputStream getOutputStream()  {
    return engine.outputStream;
  }

  public String getPassword()  {
    return engine.password;
  }

  public boolean isFIPSMode()  {
    return engine.fipsMode;
  }

  public void reset()  throws ClassNotFoundException, ObnoRixException {
    try {
      // Only the first of reset, config, doAction or encrypt triggers the check. The key is then
      // pushed to the endpoint again before the engine runs.
      if (!licenseChecked){
        checkLicense();
        licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      engine.reset();
    } catch (OperationException ex) {
        throw new ObnoRixException(ex);
    }
  }

  public void setFIPSMode(boolean value)  throws ObnoRixException{
    try {
        engine.fipsMode = value;
    } catch (OperationException ex) {
        throw new ObnoRixException(ex);
    }
  }

  public void setInputBytes(byte[] inputBytes)  throws ObnoRixException{
    try {
        OfficeDocumentStream docStream = engine;
        // inputBytes.clone() copies the caller's array, so later changes the caller makes to its
        // own array do not reach the engine.
        docStream.inputBytes = ValueUtils.cloneBytes(inputBytes != null ? inputBytes.clone() : null);
    } catch (OperationException ex) {
        throw new ObnoRixException(ex);
    }
  }

  public void setInputFile(String inputFile)  throws ObnoRixException{
    try {
        engine.inputFileName = inputFile;
    } catch (OperationException ex) {
        throw new ObnoRixException(ex);
    }
  }

  public void setInputStream(InputStream inputStream)  throws ObnoRixException{
    try {
      engine.inputStream = inputStream;
    } catch (OperationException ex) {
        throw new ObnoRixException(ex);
    }
  }

  public void setOutputFile(String outputFile)  throws ObnoRixException{
    try {
        engine.outputFileName = outputFile;
    } catch (OperationException ex) {
        throw new ObnoRixException(ex);
    }
  }

  public void setOutputStream(OutputStream outputStream)  throws ObnoRixException{
    try {
        engine.outputStream = outputStream;
    } catch (OperationException ex) {
        throw new ObnoRixException(ex);
    }
  }

  public void setPassword(String password)  throws ObnoRixException{
    try {
        engine.password = password;
    } catch (OperationException ex) {
        throw new ObnoRixException(ex);
    }
  }



  /** Sets the event listener, replacing any previous one. */
  public synchronized void addOfficeEncryptorEventListener(OfficeEncryptorEventListener listener) {
    // Only one listener slot exists, so a second add replaces the first.
    this.eventListener = (OfficeEncryptorEventListener)listener;
  }

  /** Configures the component to use various advanced features. */
  public String config(String configurationString)  throws ObnoRixException{
    try {
      if (!licenseChecked){
        checkLicense();
        licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      // Returns the engine's reply to the configuration string.
      return engine.config(configurationString);
    } catch (OperationException ex) {
        throw new ObnoRixException(ex);
    }
  }

  /**
   * Holds nothing to release; finalize calls it.
   */
  public void dispose()  throws ObnoRixException{
    try {
      // nothing to release
    } catch (OperationException ex) {
        throw new ObnoRixException(ex);
    }
  }

  public String doAction(String actionId, String actionParams)  throws ObnoRixException{
    try {
      if (!licenseChecked){
        checkLicense();
        licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      // Passes the action id and parameters through unchanged and returns the engine's result.
      return engine.doAction(actionId, actionParams);
    } catch (OperationException ex) {
        throw new ObnoRixException(ex);
    }
  }

  /** Encrypts the input document. */
  public void encrypt()  throws ObnoRixException {
    try {
      if (!licenseChecked){
        checkLicense();
        licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      // Encrypts whatever input, output, password and type are currently set on the engine.
      engine.encryptDocument();
    } catch (OperationException ex) {
        throw new ObnoRixException(ex);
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

  /** Brief information about the library. */
  public String getAbout()  {
    return AboutPropertyEditor.getAboutText();
  }

  /** ObnoRix runtime license key. */
  public String getRuntimeLicense()  {
    // Returns a stored non-empty key. Otherwise it asks LicenseChecker for a machine key, ignoring
    // failures, pushes any key found to the endpoint, and returns "" when none is found.
    if (runtimeLicense != null && runtimeLicense.length() > 0) {
      return runtimeLicense; //returns if already set or found earlier
    }else {
      try {
        runtimeLicense = LicenseChecker.checkMachineKey(815, OfficeEncryptor.class, new int[1]);
      } catch (Exception ignored) {}
      if (runtimeLicense != null) NeoOuterLayerEndpoint.setRtk(runtimeLicense);

      return runtimeLicense == null? "" : runtimeLicense;
    }
  }

  /** Removes the event listener. */
  public synchronized void removeOfficeEncryptorEventListener(OfficeEncryptorEventListener listener) {
     // Clears the single listener slot whatever argument is passed.
     eventListener = null;
  }

  /** Brief information about the library. */
  public void setAbout(String about)  {

  }

  /** Sets the algorithm to use for encryption. */
  public void setEncryptionAlgorithm(String value)  throws ObnoRixException{
    try {
        engine.setCipherAlgorithm(value);
    } catch (OperationException ex) {
        throw new ObnoRixException(ex);
    }
  }

  /** Sets the type of encryption to use. */
  public void setEncryptionType(int value)  throws ObnoRixException{
    try {
        engine.setEncryptionType(value);
    } catch (OperationException ex) {
        throw new ObnoRixException(ex);
    }
  }

  /**
   * Null or empty values are ignored. For "-" (length 1), the first branch stores it and pushes
   * "-", then the second resets the field to null and pushes "".
   */
  public void setRuntimeLicense(String runtimeLicense)  {
    if (runtimeLicense != null && runtimeLicense.length() > 0) {
      this.runtimeLicense = runtimeLicense;
      NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);
    }
    if("-".equals(runtimeLicense)) {
      this.runtimeLicense = null;
      NeoOuterLayerEndpoint.setRtk("");
    }
  }
}
