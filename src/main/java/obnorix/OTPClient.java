/*
 * Generates HOTP and TOTP one-time passwords by delegating to an OtpGenerator engine, which the
 * property accessors configure directly. The constructor builds the engine with a default password
 * length of 8. The first call to reset, config, doAction or either generator runs the runtime-key
 * check once and marks the instance initialized. The engine reports back through the fire methods,
 * which pass events to at most one registered listener and route handler exceptions into error
 * reporting. With an evaluation key and a context present, a modal notice is shown before work
 * proceeds.
 */
package obnorix;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.Serializable;

import app.signing.LicenseChecker;
import app.signing.SupercoreListener;
import app.signing.ValueUtils;
import app.signing.OtpGenerator;
import app.signing.OperationException;
import app.signing.OTPClientEvents;

import obnorix.Base.SBBufferUtils;

/**
 * One-Time PassWord generation library.
 * 
 * The OTPClient component allows you to do password-based authentication of your users, adding an extra layer of security to your application.
 */
public class OTPClient implements Serializable, OTPClientEvents, SupercoreListener
{
  // Private stuff
  private String runtimeLicense;
  /**
   * Kept only until the first license check, which clears it in its finally block; it is needed to
   * build the evaluation dialog.
   */
  private Context context;

  /**
   * Single listener slot; adding a listener replaces any earlier one.
   */
  private transient OTPClientEventListener listener = null;
  private OtpGenerator engine = null;
  /**
   * Monitor object handed to the engine at construction.
   */
  private Object lock = null;
  /**
   * Set after the first license check so that later operations skip it.
   */
  private boolean initialized = false;

  private transient String cachedKey = null;

  private void verifyLicense(){
    try {
      // Product code 201 identifies this component to the checker; any RuntimeException from the
      // check is handled below.
      LicenseChecker.checkRuntimeKey( 201, OTPClient.class, runtimeLicense );
    } catch ( RuntimeException e ) {
      Log.e( "ObnoRix 2024", e.getMessage() );
      // Without a context no dialog can be shown, and messages with either of these two code
      // markers always end the call, so in these cases the exception reaches the caller.
      if(context==null || e.getMessage().contains("code: N") || e.getMessage().contains("code: O"))
        throw e;
      // Evaluation mode: show the notice while the context is still available
      showEvalDialog("ObnoRix 2024 (OTPClient component).\r\nThis application uses an evaluation version of the component. You may test it for a period of 30 days as specified in the Licensing Agreement.  Further use requires a license.  For more information, please visit www.vendor.example.");
      // Evaluation mode continues: the instance counts as initialized once the notice has been
      // shown.
      initialized = true;
    } finally {
      // This runs on every path, so the context is not kept past the first check and the notice
      // can appear at most once.
      context = null;
    }
  }

  public void fireError(int fireErrorCode, String fireDescription)
  {
    OTPClientErrorEvent event = null;
    if (listener != null) {
      event = new OTPClientErrorEvent(this);
      event.errorCode = fireErrorCode;
      event.description = fireDescription;
      try {
        listener.error(event);
      } catch (Throwable ex) {
        // A failing error handler is not sent back to the listener, which would call the same
        // handler again; the failure goes to the engine instead.
        OperationException ex2 = new OperationException(ex,"An unhandled error occurred in the Error event handler: " + ex.getMessage());
        engine.reportError(ex2);
      }
    }
  }

  public void 	fireNotification(String fireEventID, String fireEventParam){
    OTPClientNotificationEvent event = null;
    if (listener != null) {
      event = new OTPClientNotificationEvent(this);
      event.eventID = fireEventID;
      event.eventParam = fireEventParam;
      try {
        listener.notification(event);
      } catch (Throwable ex) {
        // A failing notification handler is turned into an error event for the listener and is
        // also reported to the engine.
        OperationException ex2 = new OperationException(ex, "An unhandled error occurred in the Notification event handler: " + ex.getMessage());
        OTPClientErrorEvent errorEvent = new OTPClientErrorEvent(this);
        errorEvent.errorCode = ex2.code;
        errorEvent.description = ex2.getMessage();
        listener.error(errorEvent);
        engine.reportError(ex2);
      }
    }
  }

  @Override
  public void fireSupercoreIntercept(int _opId, String _id, Object _obj){
    OTPClientSupercoreInterceptEvent event = null;
    if(listener != null){
      event = new OTPClientSupercoreInterceptEvent(this);
      event.opId = _opId;
      event.id = _id;
      event.obj = _obj;
      try {
        listener.supercoreIntercept(event);
      } catch (Throwable ex) {
        // This uses the same recovery as notifications: the handler failure becomes an error event
        // and an engine report.
        OperationException ex2 = new OperationException(ex, "An unhandled error occurred in the SupercoreIntercept event handler: " + ex.getMessage());
        OTPClientErrorEvent errorEvent = new OTPClientErrorEvent(this);
        errorEvent.errorCode = ex2.code;
        errorEvent.description = ex2.getMessage();
        listener.error(errorEvent);
        engine.reportError(ex2);
      }
    }
  }

  public synchronized void addOTPClientEventListener(OTPClientEventListener listener)
  {
    this.listener = listener;
  }
  /**
   * Clears the slot whichever listener is passed in.
   */
  public synchronized void removeOTPClientEventListener(OTPClientEventListener listener)
  {
    this.listener = null;
  }

  public String getBaseTime() {
    return ValueUtils.formatDateTime(engine.baseTime);
  }

  public byte[] getKeySecret() {
    // Returns the engine's own array, so writing into it changes the stored secret.
    return engine.keySecret;
  }

  public int getPasswordLength() {
    return engine.passwordLength;
  }

  public boolean isFIPSMode() {
    return engine.fipsMode;
  }

  public void reset() throws ClassNotFoundException, ObnoRixException {
    try {

      // Lazy one-time license check, shared with config, doAction and both generators; afterwards
      // the runtime key is passed on through setRtk.
      if (!initialized)
      {
        verifyLicense();
        initialized = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      engine.reset5();
    } catch (OperationException e) {
      throw new ObnoRixException(e);
    }
  }

  public void setBaseTime(String value) throws ObnoRixException {
    try {
      engine.baseTime = ValueUtils.parseDateTime(value);
    } catch (OperationException e) {
      throw new ObnoRixException(e);
    }
  }

  public void setFIPSMode(boolean value) throws ObnoRixException {
    try {
      engine.fipsMode = value;
    } catch (OperationException e) {
      throw new ObnoRixException(e);
    }
  }

  public void setKeySecret(byte[] value) throws ObnoRixException {
    try {
      // Copies the caller's array, so later edits by the caller do not reach the engine; null is
      // handed to cloneArray as it is.
      engine.keySecret = SBBufferUtils.cloneArray(value==null ? null : (byte[]) value.clone());
    } catch (OperationException e) {
      throw new ObnoRixException(e);
    }
  }

  public void setPasswordLength(int value) throws ObnoRixException {
    try {
      engine.passwordLength = value;
    } catch (OperationException e) {
      throw new ObnoRixException(e);
    }
  }

  private void showEvalDialog(String message) {
    // Looper.loop needs a prepared looper, so a thread without one gets one here and stays blocked
    // in it until the user answers.
    boolean needLooper = (Looper.myLooper()==null);
    if (needLooper) Looper.prepare();

    final Handler handler = new Handler();
    final boolean looperPresent = needLooper;

    AlertDialog.Builder builder = new AlertDialog.Builder(context);

    DialogInterface.OnClickListener listener =
        new DialogInterface.OnClickListener() {
          @Override
          public void onClick(android.content.DialogInterface dialogInterface, int i) {
            dialogInterface.dismiss();
            // Only a looper created here is quit, so a caller's existing looper keeps running.
            if (looperPresent) {
              handler.post(new Runnable() {
                @Override
                public void run() {
                  Looper.myLooper().quit();
                }
              });
            }
          }
        };
    // The dialog is not cancelable, so only the OK button closes the notice.
    builder.setMessage(message)
        .setCancelable(false)
        .setPositiveButton("OK", listener);

    if(needLooper){
      // show is posted rather than called so that it runs inside the loop started next;
      // Looper.loop returns only after the OK handler quits it.
      handler.post(new Runnable() {
        @Override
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

  public OTPClient(){
    this(null, null);
  }

  /**
   * Constructs OTPClient instance.
   */
  public OTPClient(Context context){
    this(context, null);
  }

  /**
   * Constructs OTPClient instance.
   */
  public OTPClient(String licenseKey){
    this(null, licenseKey);
  }

  /**
   * Constructs OTPClient instance.
   */
  public OTPClient(Context context, String licenseKey)
  {
    runtimeLicense = licenseKey;
    this.context = context;
    // The runtime key goes to the endpoint before any engine work; a later setRuntimeLicense call
    // or license check updates it.
    NeoOuterLayerEndpoint.connectToSupercore();
    NeoOuterLayerEndpoint.setRtk(runtimeLicense);
    try
    {
      // Failures while loading the native library are ignored here.
      JNIExtractor.loadLib();
    }
    catch(Exception e){}
    try {
      lock = new Object();
      // The engine receives this instance, which implements the engine's event interfaces, and the
      // shared lock.
      engine = new OtpGenerator(this, lock);
      // Start state: the time is reset with an empty value, the engine is initialized, and the
      // password length is 8 until setPasswordLength changes it. An OperationException skips the
      // remaining steps without notice.
      engine.resetTime("");
      engine.initialize();
      engine.setPasswordLength(8);

    } catch (OperationException e) { /* Nothing to do*/ }
  }

  public String config(String configurationString) throws ObnoRixException{
    try {
      if (!initialized){
        verifyLicense();
        initialized = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      return engine.config(configurationString);
    } catch (OperationException e) {
      throw new ObnoRixException(e);
    }
  }

  public void dispose() throws ObnoRixException {
    try {
      if (engine==null) return;
    } catch (OperationException e) {
      throw new ObnoRixException(e);
    }
  }

  public String doAction(String actionID, String actionParams) throws ObnoRixException {
    try {
      if (!initialized){
        verifyLicense();
        initialized = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      return engine.doAction(actionID, actionParams);
    } catch (OperationException e) {
      throw new ObnoRixException(e);
    }
  }

  @Override
  public void finalize() throws Throwable {
    try {
      // dispose runs first, and the superclass finalizer still runs even if dispose throws.
      dispose();
    } finally {
      super.finalize();
    }
  }

  /**
   * Generates a one-time password according to the HOTP algorithm.
   */
  public String generateHOTPPassword(int HOTPCounter) throws ObnoRixException {
    try {
      if (!initialized){
        verifyLicense();
        initialized = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      // HOTPCounter is passed unchanged to the engine as the counter value.
      return engine.generateHotp(HOTPCounter);
    } catch (OperationException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
   * Generates a one-time password according to the TOTP algorithm.
   */
  public String generateTOTPPassword(int TOTPWindowSize, String seed) throws ObnoRixException {
    try {
      if (!initialized){
        verifyLicense();
        initialized = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      // The window size and seed are passed unchanged to the engine.
      return engine.generateTotp(TOTPWindowSize, seed);
    } catch (OperationException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
   * This info is reserved for future use.
   */
  public String getAbout() {
    return AboutPropertyEditor.getAboutText();
  }

  /**
   * A runtime license key for this product.
   */
  public String getRuntimeLicense(){
    // An explicitly set key wins. Otherwise the machine key for product 201 is tried with failures
    // ignored, and an empty string is returned if no key is found.
    if(runtimeLicense!=null && runtimeLicense.length()>0) return runtimeLicense;
    try { runtimeLicense = LicenseChecker.checkMachineKey( 201, OTPClient.class, new int[1] );} catch(Exception e) {}
    if(runtimeLicense!=null) NeoOuterLayerEndpoint.setRtk(runtimeLicense);
    return runtimeLicense == null ? "": runtimeLicense;
  }

  public void setAbout(String property) {}

  public void setRuntimeLicense(String licenseKey){
    // A null or empty key leaves the current key unchanged.
    if(licenseKey!=null && licenseKey.length()>0) {
      runtimeLicense = licenseKey;
      NeoOuterLayerEndpoint.setRtk(licenseKey);
    }
    // "-" clears the key: it first passes the check above and is stored, then it is replaced by
    // null here and the endpoint gets an empty key.
    if("-".equals(licenseKey)) {runtimeLicense = null; NeoOuterLayerEndpoint.setRtk("");}
  }
}
