/*
 * Wraps an OtpAuthenticator engine: its base time, delta, user list and FIPS flag are exposed as
 * properties, and its HOTP, TOTP and user-password checks as methods. Every constructor ends in
 * the two-argument one, which registers the runtime key with NeoOuterLayerEndpoint, tries to load
 * the native library and builds the engine with this object and a private lock. The first call to
 * reset, config, doAction or any is...Valid method runs the license check once, guarded by
 * runtimeChecked. The fire methods forward events to the single registered listener, and each
 * OperationException from the engine is rethrown as ObnoRixException.
 */
package obnorix;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.tom_roush.pdfbox.pdmodel.common.a_2;

import java.io.Serializable;

import app.signing.AuthHelper;
import app.signing.LicenseChecker;
import app.signing.OperationException;
import app.signing.OtpAuthenticator;
import app.signing.OtpServerEventSource;
import app.signing.SupercoreListener;
import app.signing.UserCollection;
import app.signing.ValueUtils;

public class OTPServer implements Serializable, OtpServerEventSource, SupercoreListener {

  private transient String errorText;
  /**
   * Holds all property values and does the actual checks; getters and setters read and write its
   * fields directly.
   */
  private OtpAuthenticator engine;

  /**
   * Lock object handed to the engine.
   */
  private Object lock;

  /**
   * Only one listener is kept: adding replaces it and removing clears it. Transient, so it is not
   * kept across serialization.
   */
  private transient OTPServerEventListener listener;

  public OTPServer() {this(null,null);}
  /**
   * Set once the license check has passed or the evaluation dialog has been shown, so guarded
   * methods skip verifyLicense afterwards.
   */
  private boolean runtimeChecked = false;

  /**
   * May be null; setRuntimeLicense treats the value "-" as a request to clear it.
   */
  private String runtimeLicense;
  /**
   * Used only to build the evaluation dialog. verifyLicense nulls it in its finally block, so the
   * dialog can appear at most once per instance.
   */
  private Context context;

  /**
   * Checks the runtime key with LicenseChecker, passing 202 and this class. On a RuntimeException
   * it logs the message; if a context is still held and the message contains neither "code: N" nor
   * "code: O", it shows the evaluation dialog and returns normally, otherwise it rethrows to the
   * caller.
   */
  private void verifyLicense() {
    try {
      LicenseChecker.checkRuntimeKey(202, OTPServer.class, runtimeLicense);
    } catch (RuntimeException e) {
      Log.e("ObnoRix 2024", e.getMessage());
      if (context != null && !(e.getMessage().contains("code: N") || e.getMessage().contains("code: O"))) {
        showEvaluationDialog("ObnoRix 2024 (OTPServer component).\r\nThis application uses an evaluation version of the component. You may test it for a period of 30 days as specified in the Licensing Agreement.  Further use requires a license.  For more information, please visit www.vendor.example.");
        // Marking the check done here keeps later calls from reaching verifyLicense again after
        // the dialog.
        runtimeChecked = true;
        return;
      }
      throw e;
    } finally {
      // Runs on every path, including the rethrow, so the context reference is dropped after the
      // first attempt.
      context = null;
    }
  }

  /**
   * Delivers an error event to the listener. A throwable from the handler is wrapped, with the
   * throwable and a prefix naming the handler passed to a_2.a, and recorded in the engine instead
   * of being redirected, because the handler that failed is the error handler itself.
   */
  public void fireError(int errorCode, String description) {
    if (this.listener!=null) {
      OTPServerErrorEvent oe = new OTPServerErrorEvent(this);
      oe.errorCode = errorCode;
      oe.description = description;
      try { this.listener.error(oe); } catch (Throwable t) {
        OperationException oex = new OperationException(t,
          a_2.a(t,
            new StringBuilder("An unhandled error occurred in the Error event handler: ")));
        this.engine.recordException(oex);
      }
    }
  }

  /**
   * Delivers a notification. If the handler throws, the wrapped failure's code and message go to
   * the listener's error handler and the exception is then recorded in the engine; a throw from
   * that error handler is not caught here and skips the recording.
   */
  public void fireNotification(String eventID, String eventParam) {
    if (this.listener!=null) {
      OTPServerNotificationEvent oe = new OTPServerNotificationEvent(this);
      oe.eventID = eventID;
      oe.eventParam = eventParam;
      try { this.listener.notification(oe); } catch (Throwable t) {
        OperationException oex = new OperationException(t,
          a_2.a(t,
            new StringBuilder("An unhandled error occurred in the Notification event handler: ")));

        // Redirect the exception to the Error event.
        OTPServerErrorEvent ee = new OTPServerErrorEvent(this);
        ee.errorCode = oex.code;
        ee.description = oex.getMessage();
        this.listener.error(ee);
        this.engine.recordException(oex);
      }
    }
  }

  /**
   * Same pattern as fireNotification for intercept events: opId, id and obj reach the listener
   * unchanged, and a handler failure goes to the error handler and then to the engine.
   */
  @Override
  public void fireSupercoreIntercept(int opId, String id, Object obj) {
    if (this.listener!=null) {
      OTPServerSupercoreInterceptEvent oe = new OTPServerSupercoreInterceptEvent(this);
      oe.opId = opId;
      oe.id = id;
      oe.obj = obj;
      try { this.listener.supercoreIntercept(oe); } catch (Throwable t) {
        OperationException oex = new OperationException(t,
          a_2.a(t,
            new StringBuilder("An unhandled error occurred in the SupercoreIntercept event handler: ")));

        // Redirect the exception to the Error event.
        OTPServerErrorEvent ee = new OTPServerErrorEvent(this);
        ee.errorCode = oex.code;
        ee.description = oex.getMessage();
        this.listener.error(ee);
        this.engine.recordException(oex);
      }
    }
  }




  /**
   * The base time used when calculating TOTP tokens.
   * 
   * @return The base time used when calculating TOTP tokens.
   */
  public String getBaseTime()
  {
    // Formats the engine's timeReference with ValueUtils, the counterpart of the parse done in
    // setBaseTime.
    return ValueUtils.formatDateTime(this.engine.timeReference);
  }

  /**
   * A delta value applied to the current time.
   * 
   * @return A delta value applied to the current time.
   */
  public int getDelta()
  {
    return this.engine.delta;
  }

  /**
   * The collection of registered users.
   * 
   * @return The collection of registered users.
   */
  public UserAccountList getUsers()
  {
    // Builds a new UserAccountList around the engine's active store on every call.
    return new UserAccountList(this.engine.activeStore, false);
  }

  /**
   * Determines if the component is running in FIPS mode.
   * 
   * @return Determines if the component is running in FIPS mode.
   */
  public boolean isFIPSMode()
  {
    return this.engine.fipsMode;
  }

  /**
   * Resets the component's state.
   */
  public void reset() throws ClassNotFoundException,ObnoRixException
  {
    try
    {
            // The license check runs only on the first guarded call; once it returns, the key is
            // registered with NeoOuterLayerEndpoint again.
            if (!runtimeChecked) {
              verifyLicense();
              runtimeChecked = true;
              NeoOuterLayerEndpoint.setRtk(runtimeLicense);
            }
      this.engine.reset();
    }
    catch (OperationException e_)
    {
            throw new ObnoRixException(e_);
    }
  }

  public void setBaseTime(String baseTime) throws ObnoRixException
  {
    try
    {
              OtpAuthenticator engine = this.engine;
              // A base time that cannot be parsed surfaces as ObnoRixException.
              engine.timeReference = ValueUtils.parseDateTime(baseTime);
    }
    catch (OperationException e_)
    {
            throw new ObnoRixException(e_);
    }
  }

  public void setDelta(int delta) throws ObnoRixException
  {
    try
    {
            this.engine.delta = delta;
    }
    catch (OperationException e_)
    {
            throw new ObnoRixException(e_);
    }
  }

  public void setFIPSMode(boolean fipsMode) throws ObnoRixException
  {
    try
    {
            this.engine.fipsMode = fipsMode;
    }
    catch (OperationException e_)
    {
            throw new ObnoRixException(e_);
    }
  }

  /**
   * A non-null list is copied into the engine's own userStore, which then becomes the active
   * store; null clears userStore and leaves no active store. Nothing happens when the list is
   * already the active store, so a store is never copied onto itself, for example when the result
   * of getUsers is passed straight back.
   */
  public void setUsers(UserAccountList newListValue)
  {
      OtpAuthenticator engine = this.engine;
      
              UserCollection src = null;
              if (newListValue != null) {
                // The cast requires the list's backing object to be a UserCollection; anything
                // else throws ClassCastException.
                src = (UserCollection) newListValue.getList();
              }
              if (src != engine.activeStore) {
                if (src != null) {
                  engine.userStore.copyFrom(src);
                  engine.activeStore = engine.userStore;
                } else {
                  AuthHelper.clearState(engine.userStore);
                  engine.activeStore = null;
                }
              }
  }



  public OTPServer(Context ctx) {this(ctx,null);}

  /**
   * Shows a non-cancelable alert whose OK button does nothing beyond closing it. If the calling
   * thread has no Looper, one is prepared, the show call is posted to it and Looper.loop() then
   * blocks this thread; otherwise the dialog is shown directly.
   */
  private void showEvaluationDialog(String message) {
    // Checked first because both the Handler and the dialog need a Looper on the calling thread.
    boolean bLoopNeeded = (Looper.myLooper() == null);
    if (bLoopNeeded) Looper.prepare();
    final AlertDialog.Builder alert = new AlertDialog.Builder(context);
    // Created after Looper.prepare so it binds to this thread's looper.
    final Handler h = new Handler();

    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialogInterface, int i) {

      }
    };

    alert
            .setMessage(message)
            .setCancelable(false)
            .setPositiveButton("OK", listener);


    //if this thread has no looper yet we have to run one
    if (bLoopNeeded) {

      // Posted instead of called directly so it runs once the loop below starts processing
      // messages.
      h.post(new Runnable() {
        @Override
        public void run() {
          alert.show();
        }
      });

      // Blocks this thread while it processes the posted show call and any later messages.
      Looper.loop();
      Log.d("SSL","Out of looper!");
    } else {
      alert.show();
    }
  }
   
  /**
   * The key is registered before the engine exists, and a failure to load the native library is
   * ignored. The engine then gets a time reference and a zero delta before initialize; an
   * OperationException during this setup is caught and ignored, so construction itself never
   * throws it.
   */
  public OTPServer(Context ctx_, String runtimeLicense) {
    this.runtimeLicense = runtimeLicense;
    context = ctx_;
    NeoOuterLayerEndpoint.connectToSupercore();
    NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);
    
    /* try loading native library */ 
    try {
      JNIExtractor.loadLib();
    } catch (Exception e) {
      // failures are ignored
    }
                  
    try {

              // A fresh lock per instance, shared with the engine.
              this.lock = new Object();
              this.engine = new OtpAuthenticator(this, lock);
              this.engine.parseTimeReference("");
              this.engine.setDelta(0);
              this.engine.initialize();

    }
    catch (OperationException e_)
    {
    }
  }

  public OTPServer(String runtimeLicense) {
            this(null,runtimeLicense);
  }

   /**
    * Add the OTPServerEventListener event listener.
    *
    * @param value The event listener to be added.
    */
   public synchronized void addOTPServerEventListener(OTPServerEventListener value) {
     // Replaces any earlier listener instead of adding to a list.
     this.listener = value;

   }
   /**
    * Returns the engine's value for a configuration property name, after the one-time license
    * check.
    */
   public String config(String propName) throws ObnoRixException
   {
      try
      {
         if (!runtimeChecked) {
            verifyLicense();
            runtimeChecked = true;
            NeoOuterLayerEndpoint.setRtk(runtimeLicense);
         }
         return this.engine.getConfig(propName);
      }
      catch (OperationException e_)
      {
         throw new ObnoRixException(e_);
      }
   }
   public void dispose() throws ObnoRixException
   {
      try
      {
         if (engine != null) { }
      }
      catch (OperationException e_)
      {
         throw new ObnoRixException(e_);
      }
   }

   /**
    * Passes an action name and its parameters to the engine and returns its string result, after
    * the one-time license check.
    */
   public String doAction(String action_, String actionParams) throws ObnoRixException
   {
      try
      {
         if (!runtimeChecked) {
            verifyLicense();
            runtimeChecked = true;
            NeoOuterLayerEndpoint.setRtk(runtimeLicense);
         }
         return this.engine.executeAction(action_, actionParams);
      }
      catch (OperationException e_)
      {
         throw new ObnoRixException(e_);
      }
   }

   /**
    * Calls dispose at garbage collection and always chains to Object.finalize, even when dispose
    * throws.
    */
   @Override
   public void finalize() throws Throwable
   {
      try
      {
          dispose();
      }
      finally
      {
         super.finalize();
      }
   }

   public String getAbout()
   {
      return AboutPropertyEditor.getAboutText();
   }

   /**
    * The value is ignored; the about text comes only from AboutPropertyEditor.
    */
   public void setAbout(String about)
   {
   }

   /**
    * Returns the stored key if it is non-empty. Otherwise it asks LicenseChecker for a machine key
    * with 202 and this class, ignoring any exception, stores a non-null result and registers it.
    * Returns the empty string, never null, when no key is found.
    */
   public String getRuntimeLicense()
   {
      if ((runtimeLicense != null) && (runtimeLicense.length() > 0)) return runtimeLicense;
      int[] reason = new int[1];
      try {
         runtimeLicense = LicenseChecker.checkMachineKey(202, OTPServer.class, reason);
      } catch (Exception e) {
      }
      if (runtimeLicense != null) NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      return (runtimeLicense == null) ? "" : runtimeLicense;
   }

   /**
    * Null or empty values are ignored. For "-", the first branch stores and registers it like any
    * key, then the second branch sets the field to null and registers an empty key instead.
    */
   public void setRuntimeLicense(String runtimeLicense) {
      if ((runtimeLicense != null) && (runtimeLicense.length() > 0)) {
         this.runtimeLicense = runtimeLicense;
         NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }

      if ("-".equals(runtimeLicense)) {
        this.runtimeLicense = null;
        NeoOuterLayerEndpoint.setRtk("");
      }
   }

   /**
    * The engine takes these arguments in a different order: counter, length, algorithm, then
    * secret key.
    */
   public boolean isHOTPPasswordValid(byte[] secretKey, int counter, int passwordLength, String algorithm) throws ObnoRixException
   {
      try
      {
         if (!runtimeChecked) {
            verifyLicense();
            runtimeChecked = true;
            NeoOuterLayerEndpoint.setRtk(runtimeLicense);
         }
         return this.engine.verifyHotp(counter, passwordLength, algorithm, secretKey);
      }
      catch (OperationException e_)
      {
         throw new ObnoRixException(e_);
      }
   }

   /**
    * Checks a password for a named registered user through the engine, after the one-time license
    * check.
    */
   public boolean isPasswordValid(String username, String password) throws ObnoRixException
   {
      try
      {
         if (!runtimeChecked) {
            verifyLicense();
            runtimeChecked = true;
            NeoOuterLayerEndpoint.setRtk(runtimeLicense);
         }
         return this.engine.verifyPassword(username, password);
      }
      catch (OperationException e_)
      {
         throw new ObnoRixException(e_);
      }
   }

   /**
    * Passes every argument to the engine in the same order, including the base time string given
    * for this call.
    */
   public boolean isTOTPPasswordValid(byte[] secretKey, int passwordLength, int timestep, String algorithm, String baseTime) throws ObnoRixException
   {
      try
      {
         if (!runtimeChecked) {
            verifyLicense();
            runtimeChecked = true;
            NeoOuterLayerEndpoint.setRtk(runtimeLicense);
         }
         return this.engine.verifyTotp(secretKey, passwordLength, timestep, algorithm, baseTime);
      }
      catch (OperationException e_)
      {
         throw new ObnoRixException(e_);
      }
   }

   /**
    * Clears the listener no matter which listener is passed.
    */
   public synchronized void removeOTPServerEventListener(OTPServerEventListener value) {
     this.listener = null;
   }

}
