/*
 * Wraps an AuthHandler core as a public authentication component. The getters and setters move
 * values between wrapper objects and the core's stores (authState lists, userStore, certEntry,
 * keyConfig). The core calls back through the fire methods, which raise events on the single
 * registered listener. The operational methods config, doAction, reset, startAuth and continueAuth
 * run a one-time runtime license check, then delegate to the core and rewrap OperationException in
 * the public exception type. The Android Context is held only until that first check, which may
 * use it to show an evaluation dialog.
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

import app.signing.AuthenticatorEvents;
import app.signing.AuthHandler;
import app.signing.AuthHelper;
import app.signing.CertificateSpecList;
import app.signing.CertificateSpec;
import app.signing.ChainResults;
import app.signing.CrlSocket;
import app.signing.CrlStore;
import app.signing.LicenseChecker;
import app.signing.OcspResponseList;
import app.signing.OperationException;
import app.signing.ExternalCryptoData;
import app.signing.AuthInfoData;
import app.signing.SslConfigBase;
import app.signing.SupercoreListener;
import app.signing.UserCollection;
import app.signing.ValueUtils;

public class Authenticator implements Serializable, AuthenticatorEvents, SupercoreListener {
  /**
   * Two constant sets, grouped by prefix: the crc values run from 0 to 8 and the cvt values from 0
   * to 3. No code in this class reads them.
   */
  public static final int crcAllCRL = 2;
  public static final int crcAllCRLAndOCSP = 4;
  public static final int crcAllOCSP = 3;
  public static final int crcAnyCRL = 5;
  public static final int crcAnyCRLOrOCSP = 7;
  public static final int crcAnyOCSP = 6;
  public static final int crcAnyOCSPOrCRL = 8;
  public static final int crcAuto = 1;
  public static final int crcNone = 0;
  public static final int cvtCantBeEstablished = 3;
  public static final int cvtInvalid = 2;
  public static final int cvtValid = 0;
  public static final int cvtValidButUntrusted = 1;

  private transient String cachedKey = null;
  private AuthHandler core = null;
  /**
   * Created once in the main constructor and handed to the AuthHandler as its lock object.
   */
  private Object lock = null;
  /**
   * Transient, so a deserialized instance has no listener until one is added again. Every fire
   * method checks it for null and does nothing in that case.
   */
  private transient AuthenticatorEventListener eventListener = null;
  /**
   * Set after the first license check so that later operational calls skip the check. It stays
   * false if checkLicense throws, so the next call checks again.
   */
  private boolean initialized = false;
  private String runtimeLicense;
  /**
   * Needed only for the evaluation dialog. checkLicense nulls it in its finally block, so it is
   * not kept after the first check.
   */
  private Context context;

  /**
   * On a failed key check the message is logged. If a Context exists and the message contains
   * neither "code: N" nor "code: O", the evaluation dialog is shown and the call returns normally.
   * Otherwise the exception is rethrown and the caller's operation fails.
   */
  private void checkLicense() {
    try {
      LicenseChecker.checkRuntimeKey(950, Authenticator.class, this.runtimeLicense);
    } catch (RuntimeException e) {
      Log.e("ObnoRix 2024", e.getMessage());
      if (context != null &&
              !e.getMessage().contains("code: N") && !e.getMessage().contains("code: O")) {
        showEvaluationMessage("ObnoRix 2024 (Authenticator component).\r\nThis application uses an evaluation version of the component. You may test it for a period of 30 days as specified in the Licensing Agreement.  Further use requires a license.  For more information, please visit www.component-vendor.example.");
        initialized = true;
      } else {
        throw e;
      }
    } finally {
      context = null;
    }
  }

  /**
   * The array parameters are single-slot in/out values. Element 0 is copied into the event, the
   * handler may change the event fields, and the fields are written back to element 0 afterwards,
   * even when the handler threw. For example, authRes[0] = 0 passed in and set to 1 by the handler
   * leaves authRes[0] = 1 for the caller.
   */
  @Override
  public void fireAuthAttemptResult(String userID, String authMethod, int[] authRes, String[] remainingAuthMethods) {
    if (eventListener != null) {
      AuthenticatorAuthAttemptResultEvent e = new AuthenticatorAuthAttemptResultEvent(this);

      // Initialize the event object.
      e.userID = userID;
      e.authMethod = authMethod;
      e.authRes = authRes[0];
      e.remainingAuthMethods = remainingAuthMethods[0];

      // Call the event handler.
      try {
        eventListener.authAttemptResult(e);
      } catch (Throwable t) {
        // Report the failure through the Error event and to the core.
        OperationException ex = new OperationException(t, a_2.a(t, new StringBuilder("An unhandled error occurred in the AuthAttemptResult event handler: ")));
        AuthenticatorErrorEvent ae = new AuthenticatorErrorEvent(this);
        ae.errorCode = ex.code;
        ae.description = ex.getMessage();
        eventListener.error(ae);
        core.reportError(ex);
      }

      // Assign output parameters.
      authRes[0] = e.authRes;
      remainingAuthMethods[0] = e.remainingAuthMethods;
    }
  }

  /**
   * Follows the same event pattern, but every parameter is an input, so nothing is written back.
   */
  @Override
  public void fireAuthAttemptStart(String userID, String authMethod, String remainingAuthMethods) {
    if (eventListener != null) {
      AuthenticatorAuthAttemptStartEvent e = new AuthenticatorAuthAttemptStartEvent(this);

      // Initialize the event object.
      e.userID = userID;
      e.authMethod = authMethod;
      e.remainingAuthMethods = remainingAuthMethods;

      // Call the event handler.
      try {
        eventListener.authAttemptStart(e);
      } catch (Throwable t) {
        // Report the failure through the Error event and to the core.
        OperationException ex = new OperationException(t, a_2.a(t, new StringBuilder("An unhandled error occurred in the AuthAttemptStart event handler: ")));
        AuthenticatorErrorEvent ae = new AuthenticatorErrorEvent(this);
        ae.errorCode = ex.code;
        ae.description = ex.getMessage();
        eventListener.error(ae);
        core.reportError(ex);
      }

    }
  }

  /**
   * Only element 0 of authMethods is read and written. The handler's replacement value is copied
   * back even after a handler failure.
   */
  @Override
  public void fireAuthStart(String userID, String[] authMethods) {
    if (eventListener != null) {
      AuthenticatorAuthStartEvent e = new AuthenticatorAuthStartEvent(this);

      // Initialize the event object.
      e.userID = userID;
      e.authMethods = authMethods[0];

      // Call the event handler.
      try {
        eventListener.authStart(e);
      } catch (Throwable t) {
        // Report the failure through the Error event and to the core.
        OperationException ex = new OperationException(t, a_2.a(t, new StringBuilder("An unhandled error occurred in the AuthStart event handler: ")));
        AuthenticatorErrorEvent ae = new AuthenticatorErrorEvent(this);
        ae.errorCode = ex.code;
        ae.description = ex.getMessage();
        eventListener.error(ae);
        core.reportError(ex);
      }

      // Assign output parameters.
      authMethods[0] = e.authMethods;
    }
  }

  /**
   * valid[0] starts as the caller's value and receives e.valid after the handler runs. With no
   * listener registered, valid[0] is left untouched.
   */
  @Override
  public void fireAuthVerify(String userID, String authMethod, String authToken, String authMethodData, boolean[] valid) {
    if (eventListener != null) {
      AuthenticatorAuthVerifyEvent e = new AuthenticatorAuthVerifyEvent(this);

      // Initialize the event object.
      e.userID = userID;
      e.authMethod = authMethod;
      e.authToken = authToken;
      e.authMethodData = authMethodData;
      e.valid = valid[0];

      // Call the event handler.
      try {
        eventListener.authVerify(e);
      } catch (Throwable t) {
        // Report the failure through the Error event and to the core.
        OperationException ex = new OperationException(t, a_2.a(t, new StringBuilder("An unhandled error occurred in the AuthVerify event handler: ")));
        AuthenticatorErrorEvent ae = new AuthenticatorErrorEvent(this);
        ae.errorCode = ex.code;
        ae.description = ex.getMessage();
        eventListener.error(ae);
        core.reportError(ex);
      }

      // Assign output parameters.
      valid[0] = e.valid;
    }
  }

  /**
   * authMethodPars and authMethodData are both in/out values, and only element 0 of each array is
   * used.
   */
  @Override
  public void fireCustomAuthStart(String userID, String authMethod, String[] authMethodPars, String[] authMethodData) {
    if (eventListener != null) {
      AuthenticatorCustomAuthStartEvent e = new AuthenticatorCustomAuthStartEvent(this);

      // Initialize the event object.
      e.userID = userID;
      e.authMethod = authMethod;
      e.authMethodPars = authMethodPars[0];
      e.authMethodData = authMethodData[0];

      // Call the event handler.
      try {
        eventListener.customAuthStart(e);
      } catch (Throwable t) {
        // Report the failure through the Error event and to the core.
        OperationException ex = new OperationException(t, a_2.a(t, new StringBuilder("An unhandled error occurred in the CustomAuthStart event handler: ")));
        AuthenticatorErrorEvent ae = new AuthenticatorErrorEvent(this);
        ae.errorCode = ex.code;
        ae.description = ex.getMessage();
        eventListener.error(ae);
        core.reportError(ex);
      }

      // Assign output parameters.
      authMethodPars[0] = e.authMethodPars;
      authMethodData[0] = e.authMethodData;
    }
  }

  public void fireError(int errorCode, String description) {
    if (eventListener != null) {
      AuthenticatorErrorEvent e = new AuthenticatorErrorEvent(this);

      // Initialize the event object.
      e.errorCode = errorCode;
      e.description = description;

      // Call the event handler.
      try {
        eventListener.error(e);
      } catch (Throwable t) {
        // Report the failure to the core.
        OperationException ex = new OperationException(t, a_2.a(t, new StringBuilder("An unhandled error occurred in the Error event handler: ")));
        core.reportError(ex);
      }

    }
  }

  public void fireNotification(String eventID, String eventParam) {
    if (eventListener != null) {
      AuthenticatorNotificationEvent e = new AuthenticatorNotificationEvent(this);

      // Initialize the event object.
      e.eventID = eventID;
      e.eventParam = eventParam;

      // Call the event handler.
      try {
        eventListener.notification(e);
      } catch (Throwable t) {
        // Report the failure through the Error event and to the core.
        OperationException ex = new OperationException(t, a_2.a(t, new StringBuilder("An unhandled error occurred in the Notification event handler: ")));
        AuthenticatorErrorEvent ae = new AuthenticatorErrorEvent(this);
        ae.errorCode = ex.code;
        ae.description = ex.getMessage();
        eventListener.error(ae);
        core.reportError(ex);
      }

    }
  }

  /**
   * Passes the core's opId, id and obj to the handler unchanged. Handler failures are reported
   * through the Error event and to the core, as for the other events.
   */
  @Override
  public void fireSupercoreIntercept(int opId, String id, Object obj) {
    if (eventListener != null) {
      AuthenticatorSupercoreInterceptEvent e = new AuthenticatorSupercoreInterceptEvent(this);

      // Initialize the event object.
      e.opId = opId;
      e.id = id;
      e.obj = obj;

      // Call the event handler.
      try {
        eventListener.supercoreIntercept(e);
      } catch (Throwable t) {
        // Report the failure through the Error event and to the core.
        OperationException ex = new OperationException(t, a_2.a(t, new StringBuilder("An unhandled error occurred in the SupercoreIntercept event handler: ")));
        AuthenticatorErrorEvent ae = new AuthenticatorErrorEvent(this);
        ae.errorCode = ex.code;
        ae.description = ex.getMessage();
        eventListener.error(ae);
        core.reportError(ex);
      }

    }
  }

  /**
   * The wrapper getters build a new wrapper on every call and return null when the core's field is
   * null, so two calls never return the same object.
   */
  public AuthInfo getAuthInfo() {
    AuthInfoData o = core.userState;
    AuthInfo v;
    if (o != null) {
       v = new AuthInfo(o);
    } else {
       v = null;
    }
    return v;
  }

  /**
   * The list getters wrap the core's authState lists. getCertificates instead wraps sessionCache
   * and is the only one that passes true as the second argument.
   */
  public CertificateList getBlockedCertificates() {
    return new CertificateList(core.authState.blockedCertificates, false);
  }

  public CertificateList getCertificates() {
    return new CertificateList(core.sessionCache, true);
  }

  public int getChainValidationDetails() {
    return core.authState.chainValidationDetails;
  }

  public int getChainValidationResult() {
    return core.authState.chainValidationResult;
  }

  public String getDefaultAuthMethods() {
    return core.defaultMethods;
  }

  public ExternalCrypto getExternalCrypto() {
    ExternalCryptoData o = core.keyConfig;
    ExternalCrypto v;
    if (o != null) {
       v = new ExternalCrypto(o);
    } else {
       v = null;
    }
    return v;
  }

  public CRLList getKnownCRLs() {
    return new CRLList(core.authState.knownCRLs, false);
  }

  public CertificateList getKnownCertificates() {
    return new CertificateList(core.authState.knownCertificates, false);
  }

  public OCSPResponseList getKnownOCSPs() {
    return new OCSPResponseList(core.authState.knownOCSPs, false);
  }

  public ProxySettings getProxy() {
    ChainResults s = core.authState.proxy;
    ProxySettings v;
    if (s != null) {
       v = new ProxySettings(s);
    } else {
       v = null;
    }
    return v;
  }

  public int getRevocationCheck() {
    return core.authState.revocationCheck;
  }

  public Certificate getSigningCertificate() {
    Certificate v;
    CertificateSpec o = core.certEntry;
    if (o != null) {
      v = new Certificate(o);
    } else {
      v = null;
    }
    return v;
  }

  public SocketSettings getSocketSettings() {
    SocketSettings v;
    CrlSocket s = core.authState.socketSettings;
    if (s != null) {
       v = new SocketSettings(s);
    } else {
       v = null;
    }
    return v;
  }

  public TLSSettings getTLSSettings() {
    TLSSettings v;
    SslConfigBase s = core.authState.tlsSettings;
    if (s != null) {
       v = new TLSSettings(s);
    } else {
       v = null;
    }
    return v;
  }

  public CertificateList getTrustedCertificates() {
    return new CertificateList(core.authState.trustedCertificates, false);
  }

  public UserAccountList getUsers() {
    return new UserAccountList(core.userStoreRef, false);
  }

  public String getValidationLog() {
    return core.authState.validationLog;
  }

  /**
   * Formats core.lastAuthTime through ValueUtils. setValidationMoment parses the same string form
   * back.
   */
  public String getValidationMoment() {
    return ValueUtils.formatDateTime(core.lastAuthTime);
  }

  public boolean isFIPSMode() {
    return core.fipsMode;
  }

  public boolean isIgnoreChainValidationErrors() {
    return core.authState.ignoreChainValidationErrors;
  }

  public boolean isOfflineMode() {
    return core.authState.offlineMode;
  }

  /**
   * Like the other operational methods, it runs the license check once per instance, pushes
   * runtimeLicense to NeoOuterLayerEndpoint, and then delegates to the core.
   */
  public void reset() throws ClassNotFoundException, ObnoRixException {
    try {
      if (!initialized) {
        checkLicense();
        initialized = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }

      core.reset5();

    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }

  /**
   * The list setters unwrap the wrapper's data and pass it to the matching authState setter. A
   * null wrapper passes null through.
   */
  public void setBlockedCertificates(CertificateList value) {
    AuthHandler o = core;
    CertificateSpecList l;
    if (value != null) {
      l = (CertificateSpecList) value.getData();
    } else {
      l = null;
    }
    o.authState.setBlockedCertificates(l);
  }

  public void setDefaultAuthMethods(String value) throws ObnoRixException {
    try {

      core.defaultMethods = value;

    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }

  public void setFIPSMode(boolean value) throws ObnoRixException {
    try {

      core.fipsMode = value;

    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }

  public void setIgnoreChainValidationErrors(boolean value) throws ObnoRixException {
    try {

      core.authState.ignoreChainValidationErrors = value;

    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }

  public void setKnownCRLs(CRLList value) {
    AuthHandler o = core;
    CrlStore l;
    if (value != null) {
      l = (CrlStore) value.getData();
    } else {
      l = null;
    }
    o.authState.setKnownCRLs(l);
  }

  public void setKnownCertificates(CertificateList value) {
    AuthHandler o = core;
    CertificateSpecList l;
    if (value != null) {
      l = (CertificateSpecList) value.getData();
    } else {
      l = null;
    }
    o.authState.setKnownCertificates(l);
  }

  public void setKnownOCSPs(OCSPResponseList value) {
    AuthHandler o = core;
    OcspResponseList l;
    if (value != null) {
      l = (OcspResponseList) value.getData();
    } else {
      l = null;
    }
    o.authState.setKnownOCSPs(l);
  }

  public void setOfflineMode(boolean value) throws ObnoRixException {
    try {

      core.authState.offlineMode = value;

    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }

  public void setRevocationCheck(int value) throws ObnoRixException {
    try {

      core.authState.revocationCheck = value;

    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }

  /**
   * A null value, or a value with no data, leaves certEntry null, so getSigningCertificate then
   * returns null.
   */
  public void setSigningCertificate(Certificate value) throws ObnoRixException {
    try {

      AuthHandler o = core;
      CertificateSpec n = null;
      if (value != null) {
        n = value.getData();
      }

      // Cleared first so that the previous certificate never survives this call, including when
      // value is null.
      o.certEntry = null;
      if (n != null) {
        o.certEntry = new CertificateSpec();
        // Fills a fresh CertificateSpec through clone instead of storing the caller's
        // CertificateSpec object.
        n.certificate.clone(o.certEntry.certificate, true);
      }

    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }

  public void setTrustedCertificates(CertificateList value) {
    AuthHandler o = core;
    CertificateSpecList l;
    if (value != null) {
      l = (CertificateSpecList) value.getData();
    } else {
      l = null;
    }
    o.authState.setTrustedCertificates(l);
  }

  /**
   * The core keeps ownership of its userStore. A new collection is assigned into that store, and
   * userStoreRef points at the core's store, never at the caller's collection.
   */
  public void setUsers(UserAccountList value) {
    AuthHandler o = core;
    UserCollection l;
    if (value != null) {
      l = (UserCollection) value.getData();
    } else {
      l = null;
    }
    // This is an identity check. A non-null userStoreRef is userStore itself, so passing that same
    // collection skips assigning the store into itself.
    if (l != o.userStoreRef) {
      if (l != null) {
        o.userStore.assign(l);
        o.userStoreRef = o.userStore;
      } else {
        // Null clears the store and drops the reference, so getUsers then wraps null.
        AuthHelper.clear(o.userStore);
        o.userStoreRef = null;
      }
    }
  }

  public void setValidationMoment(String value) throws ObnoRixException {
    try {

      AuthHandler o = core;
      o.lastAuthTime = ValueUtils.parseDateTime(value);

    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }

  public Authenticator() {
  this(null, null);
}

  public Authenticator(Context context) {
    this(context, null);
  }

  private void showEvaluationMessage(String msg) {
    // The no-argument Handler below binds to the current thread's Looper, so a Looper is prepared
    // first on a thread that lacks one.
    final boolean needLooper = Looper.myLooper() == null;
    if (needLooper)  Looper.prepare();
    final AlertDialog.Builder builder = new AlertDialog.Builder(context);
    final Handler handler = new Handler();

    // The dialog is not cancelable, so the OK button, which dismisses the dialog, is the only way
    // to close it.
    DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
      }
    };

    builder.setMessage(msg)
            .setCancelable(false)
            .setPositiveButton("OK", onClickListener);

    // Without a prior Looper, the show is posted and Looper.loop() runs it, blocking this thread
    // until that looper quits. On a thread that already has a Looper, the dialog is shown
    // directly.
    if (needLooper) {
      handler.post(new Runnable() {
        public void run() {
          builder.show();
        }
      });
      Looper.loop();
      Log.d("SSL", "Out of looper!");
    }
    else
      builder.show();
  }

  /**
   * Connects to the supercore and sets the license before loading the native library. Any
   * Exception from the library load is ignored.
   */
  public Authenticator(Context context, String runtimeLicense) {
    this.context = context;
    this.runtimeLicense = runtimeLicense;
    NeoOuterLayerEndpoint.connectToSupercore();
    NeoOuterLayerEndpoint.setRtk(runtimeLicense);
    try {
      JNIExtractor.loadLib();
    }
    catch (Exception e) {
    }

    // Sets up the core defaults. An OperationException during this setup is swallowed, so the
    // constructor never throws it.
    try {
      lock = new Object();;
      core = new AuthHandler(this, lock);
      core.clearDefaultMethods("");
      core.initialize();
      core.disableUpdates(false);
      core.clearRefreshFlag(false);
      core.setFlagValue(1);
      core.setLastAuthTime("");
    } catch (OperationException ex) {

    }
  }



  public Authenticator(String runtimeLicense) {
    this(null, runtimeLicense);
  }

  /**
   * Only one listener is held, so adding a listener replaces any previous one.
   */
  public synchronized void addAuthenticatorEventListener(AuthenticatorEventListener listener) {
    eventListener = listener;
  }

  public String config(String configurationString) throws ObnoRixException {
    try {
      if (!initialized) {
        checkLicense();
        initialized = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }

      return core.config(configurationString);

    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }

  public int continueAuth(String authMethod, String authToken) throws ObnoRixException {
    try {
      if (!initialized) {
        checkLicense();
        initialized = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }

      return core.verifyAuthResponse(authMethod, authToken);

    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }

  /**
   * Releases nothing. finalize calls it before super.finalize.
   */
  public void dispose() throws ObnoRixException {
    try {
      // Nothing to release.
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }

  public String doAction(String actionID, String actionParams) throws ObnoRixException {
    try {
      if (!initialized) {
        checkLicense();
        initialized = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }

      return core.doAction(actionID, actionParams);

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

  public String getAbout() {
    return AboutPropertyEditor.getAboutText();
  }

  /**
   * Returns the stored key when it is non-empty. Otherwise it asks LicenseChecker for a machine
   * key, ignoring any failure, and pushes a non-null result to the endpoint. If the lookup fails,
   * runtimeLicense stays as it was, and "" is returned when that value is null.
   */
  public String getRuntimeLicense() {
    if (this.runtimeLicense != null && this.runtimeLicense.length() > 0) return this.runtimeLicense;
    try {
      this.runtimeLicense = LicenseChecker.checkMachineKey(950, Authenticator.class, new int[1]);
    }
    catch (Exception ex) {

    }
    if (this.runtimeLicense != null) NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);
    return this.runtimeLicense == null ? "" : this.runtimeLicense;
  }

  /**
   * Clears the listener, whatever argument is passed.
   */
  public synchronized void removeAuthenticatorEventListener(AuthenticatorEventListener listener) {
    eventListener = null;
  }

  /**
   * Ignores the value. The about text comes only from getAbout.
   */
  public void setAbout(String value) {
  }

  /**
   * Null and empty values are ignored. "-" first passes the non-empty branch, then the second
   * check resets runtimeLicense to null and pushes "", so "-" clears the license.
   */
  public void setRuntimeLicense(String value) {
    if (value != null && value.length() > 0) {
      this.runtimeLicense = value;
      NeoOuterLayerEndpoint.setRtk(value);
    }
    if ("-".equals(value)) {
      this.runtimeLicense = null;
      NeoOuterLayerEndpoint.setRtk("");
    }
  }

  /**
   * Begins authentication of userID in the core and returns the core's integer result.
   * continueAuth passes later responses to core.verifyAuthResponse.
   */
  public int startAuth(String userID) throws ObnoRixException {
    try {
      if (!initialized) {
        checkLicense();
        initialized = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }

      return core.beginAuthentication(userID);

    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }
}
