/*
 * Wraps a signing service object as a component. Callers set properties that are stored straight
 * into fields of that core service. They then call config, doAction, processRequest or reset, each
 * of which first runs a one-time runtime license check. The core calls back through the fire
 * methods, which turn each callback into an event object for the single registered listener, copy
 * handler-changed values back into one-element arrays, and route handler exceptions to the
 * listener's error handler and the core's error report. Every constructor funnels into the
 * context-and-key constructor, which registers the key, loads the native library and resets the
 * core's properties.
 */
package obnorix;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.tom_roush.pdfbox.pdmodel.common.a_2;

import app.signing.CertificateChain;
import app.signing.ProxySettingsData;
import app.signing.CertificateSpec;
import app.signing.ExternalCryptoParams;
import app.signing.LicenseChecker;
import app.signing.LockableList;
import app.signing.NetworkSettings;
import app.signing.OperationException;
import app.signing.ProviderEventListener;
import app.signing.SigningService;
import app.signing.SslConfigBase;
import app.signing.SupercoreListener;

/**
 * Serves as both the public component and the callback target of its own core, so the core's
 * events reach the listener through this object.
 */
public class DCAuth implements java.io.Serializable, ProviderEventListener, SupercoreListener {

  /**
   * Integer codes for the input and output encodings; the constructor passes 0, the same value as
   * encNone, to both of the core's encoding resets.
   */
  public static final int encAuto = 1;
  public static final int encBase64 = 2;
  public static final int encNone = 0;

  private transient String cachedKey = null;

  
  /**
   * Holds every property value; the getters and setters read and write its fields directly, so
   * this class keeps no copies apart from the license state.
   */
  private SigningService core = null;
  /**
   * New monitor object handed to the core at construction; this class never synchronizes on it
   * itself.
   */
  private Object lock = null;
  /**
   * Only one listener is held and adding another replaces it; being transient, it is not written
   * when the object is serialized.
   */
  private transient DCAuthEventListener eventListener = null;
  
  /**
   * Once true, the public operations skip the license check, so it normally runs once per
   * instance; checkLicense also sets it when it shows the evaluation dialog.
   */
  private boolean licensed = false;
  /**
   * May be null; getRuntimeLicense then tries a machine key, and setRuntimeLicense treats "-" as a
   * request to clear it.
   */
  private String runtimeLicense;
  /**
   * Read only by checkLicense and the dialog code, and always set to null by checkLicense's
   * finally block after the first check.
   */
  private android.content.Context context;


  // The following functions are event firers.
  @Override
  public void fireCustomParametersReceived(java.lang.String value) {
    // With no listener registered, the callback is dropped. A handler exception is wrapped with a
    // message naming this event and passed to the listener's error handler as an error event
    // carrying the wrapper's code and message. It is then reported to the core. Every fire method
    // except fireError follows this pattern.
    if(eventListener != null) {

      DCAuthCustomParametersReceivedEvent evt = new DCAuthCustomParametersReceivedEvent(this);
      evt.value = value;

      try {
        eventListener.customParametersReceived(evt);
      } catch(Throwable e) {
        OperationException ex = new OperationException(e, a_2.a(e, new StringBuilder("An unhandled error occurred in the CustomParametersReceived event handler: ")));
      
        DCAuthErrorEvent err = new DCAuthErrorEvent(this);
        err.errorCode = ex.code;
        err.description = ex.getMessage();
        eventListener.error(err);
        // Reached only if the error handler returned normally; if that handler throws, the
        // exception leaves this method and the core never gets this report.
        core.reportError(ex);
      }

    }
  }



  
  /**
   * A failing error handler is only reported to the core and never sent back to error, so a
   * handler that always throws cannot call itself again.
   */
  public void fireError(int errorCode,java.lang.String description) {
    if(eventListener != null) {


      DCAuthErrorEvent evt = new DCAuthErrorEvent(this);
      evt.errorCode = errorCode;
      evt.description = description;

      try {
        eventListener.error(evt);
      } catch(Throwable e) {
        OperationException ex = new OperationException(e, a_2.a(e, new StringBuilder("An unhandled error occurred in the Error event handler: ")));
      
        core.reportError(ex);
      }

    }
  }



  
  @Override
  public void fireExternalSign(java.lang.String operationId,java.lang.String hashAlgorithm,java.lang.String pars,java.lang.String methodPars,java.lang.String data,java.lang.String[] signedData) {
    if(eventListener != null) {

      DCAuthExternalSignEvent evt = new DCAuthExternalSignEvent(this);
      evt.operationId = operationId;
      evt.hashAlgorithm = hashAlgorithm;
      evt.pars = pars;
      evt.methodPars = methodPars;
      evt.data = data;
      // Only the first array element is used: the core passes one-element arrays as in-out slots,
      // and the slot is overwritten with the handler's value afterwards.
      evt.signedData = signedData[0];

      try {
        eventListener.externalSign(evt);
      } catch(Throwable e) {
        OperationException ex = new OperationException(e, a_2.a(e, new StringBuilder("An unhandled error occurred in the ExternalSign event handler: ")));
      
        DCAuthErrorEvent err = new DCAuthErrorEvent(this);
        err.errorCode = ex.code;
        err.description = ex.getMessage();
        eventListener.error(err);
        core.reportError(ex);
      }

      // Runs even when the handler threw, so whatever the handler stored before failing is still
      // returned; if the error handler also throws, this write-back is skipped.
      signedData[0] = evt.signedData;
    }
  }



  
  @Override
  public void fireKeySecretNeeded(java.lang.String keyId,java.lang.String[] keySecret) {
    if(eventListener != null) {

      DCAuthKeySecretNeededEvent evt = new DCAuthKeySecretNeededEvent(this);
      evt.keyId = keyId;
      // Starts from the value already in the slot, so a handler that leaves keySecret untouched
      // hands the same value back.
      evt.keySecret = keySecret[0];

      try {
        eventListener.keySecretNeeded(evt);
      } catch(Throwable e) {
        OperationException ex = new OperationException(e, a_2.a(e, new StringBuilder("An unhandled error occurred in the KeySecretNeeded event handler: ")));
      
        DCAuthErrorEvent err = new DCAuthErrorEvent(this);
        err.errorCode = ex.code;
        err.description = ex.getMessage();
        eventListener.error(err);
        core.reportError(ex);
      }

      // With no listener, the slot is never touched and keeps the value the core put in.
      keySecret[0] = evt.keySecret;
    }
  }



  
  @Override
  public void fireNotification(java.lang.String eventID,java.lang.String eventParam) {
    if(eventListener != null) {

      DCAuthNotificationEvent evt = new DCAuthNotificationEvent(this);
      evt.eventID = eventID;
      evt.eventParam = eventParam;

      try {
        eventListener.notification(evt);
      } catch(Throwable e) {
        OperationException ex = new OperationException(e, a_2.a(e, new StringBuilder("An unhandled error occurred in the Notification event handler: ")));
      
        DCAuthErrorEvent err = new DCAuthErrorEvent(this);
        err.errorCode = ex.code;
        err.description = ex.getMessage();
        eventListener.error(err);
        core.reportError(ex);
      }

    }
  }



  
  @Override
  public void fireParameterReceived(java.lang.String name,java.lang.String value) {
    if(eventListener != null) {

      DCAuthParameterReceivedEvent evt = new DCAuthParameterReceivedEvent(this);
      evt.name = name;
      evt.value = value;

      try {
        eventListener.parameterReceived(evt);
      } catch(Throwable e) {
        OperationException ex = new OperationException(e, a_2.a(e, new StringBuilder("An unhandled error occurred in the ParameterReceived event handler: ")));
      
        DCAuthErrorEvent err = new DCAuthErrorEvent(this);
        err.errorCode = ex.code;
        err.description = ex.getMessage();
        eventListener.error(err);
        core.reportError(ex);
      }

    }
  }



  
  @Override
  public void fireSignRequest(int method,java.lang.String hashAlgorithm,byte[] hash,java.lang.String keyID,java.lang.String pars,java.lang.String methodPars,boolean[] allow) {
    if(eventListener != null) {

      DCAuthSignRequestEvent evt = new DCAuthSignRequestEvent(this);
      evt.method = method;
      evt.hashAlgorithm = hashAlgorithm;
      evt.hash = hash;
      evt.keyID = keyID;
      evt.pars = pars;
      evt.methodPars = methodPars;
      // Seeded from the slot. For example, if allow[0] is false and the handler sets evt.allow to
      // true, allow[0] is true when this method returns.
      evt.allow = allow[0];

      try {
        eventListener.signRequest(evt);
      } catch(Throwable e) {
        OperationException ex = new OperationException(e, a_2.a(e, new StringBuilder("An unhandled error occurred in the SignRequest event handler: ")));
      
        DCAuthErrorEvent err = new DCAuthErrorEvent(this);
        err.errorCode = ex.code;
        err.description = ex.getMessage();
        eventListener.error(err);
        core.reportError(ex);
      }

      allow[0] = evt.allow;
    }
  }



  
  @Override
  public void fireSignRequestCompleted(int method,java.lang.String hashAlgorithm,byte[] hash,java.lang.String keyID,java.lang.String pars,java.lang.String methodPars,byte[] signature) {
    if(eventListener != null) {

      DCAuthSignRequestCompletedEvent evt = new DCAuthSignRequestCompletedEvent(this);
      evt.method = method;
      evt.hashAlgorithm = hashAlgorithm;
      evt.hash = hash;
      evt.keyID = keyID;
      evt.pars = pars;
      evt.methodPars = methodPars;
      evt.signature = signature;

      try {
        eventListener.signRequestCompleted(evt);
      } catch(Throwable e) {
        OperationException ex = new OperationException(e, a_2.a(e, new StringBuilder("An unhandled error occurred in the SignRequestCompleted event handler: ")));
      
        DCAuthErrorEvent err = new DCAuthErrorEvent(this);
        err.errorCode = ex.code;
        err.description = ex.getMessage();
        eventListener.error(err);
        core.reportError(ex);
      }

    }
  }



  
  @Override
  public void fireSupercoreIntercept(int opId,java.lang.String id,java.lang.Object obj) {
    if(eventListener != null) {

      DCAuthSupercoreInterceptEvent evt = new DCAuthSupercoreInterceptEvent(this);
      evt.opId = opId;
      evt.id = id;
      evt.obj = obj;

      try {
        eventListener.supercoreIntercept(evt);
      } catch(Throwable e) {
        OperationException ex = new OperationException(e, a_2.a(e, new StringBuilder("An unhandled error occurred in the SupercoreIntercept event handler: ")));
      
        DCAuthErrorEvent err = new DCAuthErrorEvent(this);
        err.errorCode = ex.code;
        err.description = ex.getMessage();
        eventListener.error(err);
        core.reportError(ex);
      }

    }
  }



  
  public void fireTLSCertNeeded(java.lang.String host,java.lang.String CANames) {
    if(eventListener != null) {

      DCAuthTLSCertNeededEvent evt = new DCAuthTLSCertNeededEvent(this);
      evt.host = host;
      evt.CANames = CANames;

      try {
        eventListener.TLSCertNeeded(evt);
      } catch(Throwable e) {
        OperationException ex = new OperationException(e, a_2.a(e, new StringBuilder("An unhandled error occurred in the TLSCertNeeded event handler: ")));
      
        DCAuthErrorEvent err = new DCAuthErrorEvent(this);
        err.errorCode = ex.code;
        err.description = ex.getMessage();
        eventListener.error(err);
        core.reportError(ex);
      }

    }
  }



  
  @Override
  public void fireTLSCertValidate(java.lang.String serverHost,java.lang.String serverIP,boolean[] accept) {
    if(eventListener != null) {

      DCAuthTLSCertValidateEvent evt = new DCAuthTLSCertValidateEvent(this);
      evt.serverHost = serverHost;
      evt.serverIP = serverIP;
      evt.accept = accept[0];

      try {
        eventListener.TLSCertValidate(evt);
      } catch(Throwable e) {
        OperationException ex = new OperationException(e, a_2.a(e, new StringBuilder("An unhandled error occurred in the TLSCertValidate event handler: ")));
      
        DCAuthErrorEvent err = new DCAuthErrorEvent(this);
        err.errorCode = ex.code;
        err.description = ex.getMessage();
        eventListener.error(err);
        core.reportError(ex);
      }

      // Carries the handler's certificate decision back to the core, starting from the core's own
      // value.
      accept[0] = evt.accept;
    }
  }



  
  public void fireTLSEstablished(java.lang.String host,java.lang.String version,java.lang.String ciphersuite,byte[] connectionId,boolean[] abort) {
    if(eventListener != null) {

      DCAuthTLSEstablishedEvent evt = new DCAuthTLSEstablishedEvent(this);
      evt.host = host;
      evt.version = version;
      evt.ciphersuite = ciphersuite;
      evt.connectionId = connectionId;
      evt.abort = abort[0];

      try {
        eventListener.TLSEstablished(evt);
      } catch(Throwable e) {
        OperationException ex = new OperationException(e, a_2.a(e, new StringBuilder("An unhandled error occurred in the TLSEstablished event handler: ")));
      
        DCAuthErrorEvent err = new DCAuthErrorEvent(this);
        err.errorCode = ex.code;
        err.description = ex.getMessage();
        eventListener.error(err);
        core.reportError(ex);
      }

      abort[0] = evt.abort;
    }
  }



  
  public void fireTLSHandshake(java.lang.String host,boolean[] abort) {
    if(eventListener != null) {

      DCAuthTLSHandshakeEvent evt = new DCAuthTLSHandshakeEvent(this);
      evt.host = host;
      evt.abort = abort[0];

      try {
        eventListener.TLSHandshake(evt);
      } catch(Throwable e) {
        OperationException ex = new OperationException(e, a_2.a(e, new StringBuilder("An unhandled error occurred in the TLSHandshake event handler: ")));
      
        DCAuthErrorEvent err = new DCAuthErrorEvent(this);
        err.errorCode = ex.code;
        err.description = ex.getMessage();
        eventListener.error(err);
        core.reportError(ex);
      }

      // The abort flag goes back through the slot; with no listener it stays as the core set it.
      abort[0] = evt.abort;
    }
  }



  
  public void fireTLSShutdown(java.lang.String host) {
    if(eventListener != null) {

      DCAuthTLSShutdownEvent evt = new DCAuthTLSShutdownEvent(this);
      evt.host = host;

      try {
        eventListener.TLSShutdown(evt);
      } catch(Throwable e) {
        OperationException ex = new OperationException(e, a_2.a(e, new StringBuilder("An unhandled error occurred in the TLSShutdown event handler: ")));
      
        DCAuthErrorEvent err = new DCAuthErrorEvent(this);
        err.errorCode = ex.code;
        err.description = ex.getMessage();
        eventListener.error(err);
        core.reportError(ex);
      }

    }
  }



  
  @Override
  public void fireTimestampRequest(java.lang.String tsa,java.lang.String timestampRequest,java.lang.String[] timestampResponse,boolean[] suppressDefault) {
    if(eventListener != null) {

      DCAuthTimestampRequestEvent evt = new DCAuthTimestampRequestEvent(this);
      evt.TSA = tsa;
      evt.timestampRequest = timestampRequest;
      evt.timestampResponse = timestampResponse[0];
      evt.suppressDefault = suppressDefault[0];

      try {
        eventListener.timestampRequest(evt);
      } catch(Throwable e) {
        OperationException ex = new OperationException(e, a_2.a(e, new StringBuilder("An unhandled error occurred in the TimestampRequest event handler: ")));
      
        DCAuthErrorEvent err = new DCAuthErrorEvent(this);
        err.errorCode = ex.code;
        err.description = ex.getMessage();
        eventListener.error(err);
        core.reportError(ex);
      }

      // Both the response text and the suppressDefault flag are written back. For example, a
      // handler that fills timestampResponse and sets suppressDefault to true returns both values
      // to the core.
      timestampResponse[0] = evt.timestampResponse;
      suppressDefault[0] = evt.suppressDefault;
    }
  }



  
  /**
   * Validates runtimeLicense, passing the fixed value 999 that getRuntimeLicense also uses. A
   * RuntimeException is logged and then either rethrown or turned into a one-time evaluation
   * dialog.
   */
  private void checkLicense() {
    try {
      LicenseChecker.checkRuntimeKey(999, DCAuth.class, runtimeLicense);
    } catch(java.lang.RuntimeException xe) {
      Log.e("ObnoRix 2024", xe.getMessage());
      // The dialog path needs a context and a message containing neither "code: N" nor "code: O".
      // With either marker or no context, the exception propagates; the public operations catch
      // only OperationException, so it reaches their callers unchanged.
      if(context != null && !xe.getMessage().contains("code: N") && !xe.getMessage().contains("code: O")) {
        showEvaluationMessage("ObnoRix 2024 (DCAuth component).\r\nThis application uses an evaluation version of the component. You may test it for a period of 30 days as specified in the Licensing Agreement.  Further use requires a license.  For more information, please visit www.vendor.example.");
        // Marks the instance licensed so the dialog is not shown again for this object.
        licensed = true;
      } else {
        throw xe;
      }
    } finally {
      // Because the context is always cleared here, a later check on the same instance, after a
      // rethrown failure, always rethrows.
      context = null;
    }
  }





  /**
   * Same as passing a null context and a null key, so a failing license check on this instance
   * always rethrows instead of showing a dialog.
   */
  public DCAuth()
      throws java.lang.ClassNotFoundException {
    this(null, null);
  }

  
  public DCAuth(java.lang.String licenseKey)
      throws java.lang.ClassNotFoundException {
    this(null, licenseKey);
  }

  public DCAuth(android.content.Context c)
      throws java.lang.ClassNotFoundException {
    this(c, null);
  }

  private void showEvaluationMessage(final String message) {
    // A thread needs a Looper before a Handler can be created on it, so a thread without one gets
    // its own here.
    final boolean mustPrepare = Looper.myLooper() == null;
    if(mustPrepare)
      Looper.prepare();

    final AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
    // Bound to the current thread's Looper, which is why it is created only after the prepare
    // step.
    final Handler h = new Handler();

    alertDialog.setMessage(message)
        .setCancelable(false)
        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int which) {
            // Ends the Looper.loop call below so showEvaluationMessage can return; on a thread
            // that already had a looper, nothing is quit.
            if(mustPrepare)
              Looper.myLooper().quit();
            return;
          }
        });

    if(mustPrepare){
      // Queues the show call so it runs once Looper.loop starts handling messages.
      h.post(new Runnable(){
        @Override
        public void run(){
          alertDialog.show();
        }
      });
      // Blocks the calling thread until OK is pressed; the dialog is not cancelable, so that
      // button is the only way out.
      Looper.loop();
      android.util.Log.d("SSL","Out of looper!");
    }
    else{
      // On a thread that already has a looper, the dialog is shown and the method returns at once
      // without waiting for OK.
      alertDialog.show();
    }
  }

  public DCAuth(android.content.Context c, java.lang.String licenseKey)
      throws java.lang.ClassNotFoundException {
    runtimeLicense = licenseKey;
    context = c;
    // Connects the endpoint and passes it the key, which may still be null at this point.
    NeoOuterLayerEndpoint.connectToSupercore();
    NeoOuterLayerEndpoint.setRtk(runtimeLicense);
    try {
      // Failure to load the native library is ignored here.
      JNIExtractor.loadLib();
    } catch(java.lang.Exception e) {}

    try {

      this.lock = new Object();
      // The core gets this object as its event target and the new lock. The calls after it reset
      // each property to an empty or default state.
      core = new SigningService(this, lock);
      core.clearSigningTime("");
      core.applyDefaults();
      core.clearInputData("");
      core.resetInputEncoding(0);
      core.clearKeyId("");
      core.clearKeySecret("");
      core.resetOutputEncoding(0);
      core.clearPendingText("");
      core.clearStorageUrl("");
      core.clearTspServiceUrl("");
    } catch(OperationException e) {
    }
  }

  // The methods of this class.
  public synchronized void addDCAuthEventListener(DCAuthEventListener el) {
    // Replaces any earlier listener rather than adding to a list.
    this.eventListener = el;
  }

  
  /**
   * While licensed is false, the license check runs first. The configuration string then goes to
   * the core, and its reply is returned. Core OperationExceptions are rewrapped in the component's
   * own exception type.
   */
  public java.lang.String config(java.lang.String configurationString) throws ObnoRixException {
    try {
      if(!licensed) {
        checkLicense();
        licensed = true;
        // Sends the endpoint the key held at the time of this first licensed call.
        NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);
      }
      return core.configure(configurationString);
    } catch(final OperationException e) {
      throw new ObnoRixException(e);
    }
  }
  
  public void dispose() throws ObnoRixException {
    // Nothing to release.
  }
  
  /**
   * Uses the same license guard as config, then passes the action id and parameters to the core
   * and returns its result string.
   */
  public java.lang.String doAction(java.lang.String actionID,java.lang.String actionParams) throws ObnoRixException {
    try {
      if(!licensed) {
        checkLicense();
        licensed = true;
        NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);
      }
      return core.doAction(actionID, actionParams);
    } catch(final OperationException e) {
      throw new ObnoRixException(e);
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
  
  public java.lang.String getAbout() {
    return AboutPropertyEditor.getAboutText();
  }

  
  /**
   * With no key set, asks the license checker for a machine key, ignoring any exception, and
   * registers the key with the endpoint when one is found. A null result is returned as an empty
   * string, and the next call tries again.
   */
  public java.lang.String getRuntimeLicense() {
    if(runtimeLicense == null || runtimeLicense.length() <= 0) {
      try {
        runtimeLicense = LicenseChecker.checkMachineKey(999, DCAuth.class, new int[1]);
      } catch(Exception ex) {
      }
      if(runtimeLicense != null)
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
    }
    return runtimeLicense == null ? "" : runtimeLicense;
  }

  
  /**
   * Null and empty keys are ignored. "-" passes the first test too, so it is briefly stored and
   * sent to the endpoint; the second block then clears the field and sends an empty key. For
   * example, after setRuntimeLicense("-"), getRuntimeLicense falls back to the machine key.
   */
  public void setRuntimeLicense(java.lang.String licenseKey) {
    if(licenseKey != null && licenseKey.length() > 0) {
      runtimeLicense = licenseKey;
      NeoOuterLayerEndpoint.setRtk(licenseKey);
    }
    // "-" clears the license key
    if("-".equals(licenseKey)) {
      runtimeLicense = null;
      NeoOuterLayerEndpoint.setRtk("");
    }
  }

  
  /**
   * Each call builds a new wrapper around the object the core returns; the result is null when the
   * core returns null.
   */
  public SocketSettings getSocketSettings() {
    NetworkSettings instance = core.getValidationState();
    if (instance == null) {
      return null;
    }
    return new SocketSettings(instance);
  }
  
  
  public ExternalCrypto getExternalCrypto() {
    ExternalCryptoParams instance = core.externalCrypto;
    if (instance == null) {
      return null;
    }
    return new ExternalCrypto(instance);
  }

  
  public Certificate getSigningCertificate() {
    return (core.certificateSource == null)?null:new Certificate(core.certificateSource);
  }
  /**
   * Passing null clears the certificate. The old certificate is dropped before any copy is made,
   * so a failing clone never leaves the previous certificate in place.
   */
  public void setSigningCertificate(Certificate certificate) throws ObnoRixException {
    try {
      CertificateSpec source = (certificate != null) ? certificate.getHandle() : null;
      core.certificateSource = null;
      if(source != null) {
        // store a copy rather than the caller's certificate
        core.certificateSource = new CertificateSpec();
        source.certificate.clone(core.certificateSource.certificate, true);
      }
    } catch(final OperationException e) {
      throw new ObnoRixException(e);
    }
  }

  
  public CertificateList getSigningChain() {
    // The false flag is passed for the signing and TLS client chains, while getTLSServerChain
    // passes true.
    return new CertificateList(core.certificateList, false);
  }
  /**
   * Nothing changes when the list is already the core's current chain or is the chain storage
   * itself. A non-null list is copied into the core's chain storage, which then becomes the
   * current chain. Null empties the storage and leaves the core with no chain.
   */
  public void setSigningChain(CertificateList list) {
    CertificateChain source = (list != null) ? (CertificateChain) list.getHandle() : null;
    if(source != core.certificateList) {
      CertificateChain storage = core.signingChainStorage;
      if(source != storage) {
        if(source != null) {
          storage.assign(source);
          core.certificateList = core.signingChainStorage;
        } else {
          storage.clear();
          storage.reset();
          core.certificateList = null;
        }
      }
    }
  }

  
  public CertificateList getTLSClientChain() {
    return new CertificateList(core.clientCertList, false);
  }
  /**
   * Works like setSigningChain but without the check for the storage itself. Passing the current
   * chain does nothing; any other non-null list is copied into client storage, and null empties it
   * and unsets the chain.
   */
  public void setTLSClientChain(CertificateList list) {
    CertificateChain source = (list != null) ? (CertificateChain) list.getHandle() : null;
    if(source != core.clientCertList) {
      if(source != null) {
        core.clientCertStorage.assign(source);
        core.clientCertList = core.clientCertStorage;
      } else {
        LockableList storage = core.clientCertStorage;
        storage.clear();
        storage.reset();
        core.clientCertList = null;
      }
    }
  }

  
  public CertificateList getTLSServerChain() {
    // This chain comes from the core's validation certificates and has no setter in this class.
    return new CertificateList(core.getValidationCertList(), true);
  }

  
  public TLSSettings getTLSSettings() {
    SslConfigBase instance = core.getTlsValidationState();
    if (instance == null) {
      return null;
    }
    return new TLSSettings(instance);
  }

  
  public boolean isFIPSMode() {
    return core.fipsMode;
  }
  /**
   * Stores the flag directly in the core; no other state changes here.
   */
  public void setFIPSMode(boolean FIPSMode) throws ObnoRixException {
    try {
      core.fipsMode = FIPSMode;
    } catch(final OperationException e) {
      throw new ObnoRixException(e);
    }
  }

  
  /**
   * Uses the same license guard as config before the core processes the request.
   */
  public void processRequest() throws ObnoRixException {
    try {
      if(!licensed) {
        checkLicense();
        licensed = true;
        NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);
      }
      core.processRequest();
    } catch(final OperationException e) {
      throw new ObnoRixException(e);
    }
  }
  
  public synchronized void removeDCAuthEventListener(DCAuthEventListener el) {
    this.eventListener = null;
  }

  
  /**
   * Checks the license like the other operations, then calls the core's reset5.
   */
  public void reset() throws java.lang.ClassNotFoundException, ObnoRixException {
    try {
      if(!licensed) {
        checkLicense();
        licensed = true;
        NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);
      }
      core.reset5();
    } catch(final OperationException e) {
      throw new ObnoRixException(e);
    }
  }
  
  /**
   * The about text comes from AboutPropertyEditor, so this setter discards its argument.
   */
  public void setAbout(java.lang.String _about) {
  }

  
  /**
   * Several properties map to core fields under other names: ClaimedSigningTime to signingTime,
   * Input to inputData, Policies to signingOptions, Profile to pendingText, StorageId to
   * storageUrl and TimestampServer to tspServiceUrl.
   */
  public java.lang.String getClaimedSigningTime() {
    return core.signingTime;
  }
  public void setClaimedSigningTime(java.lang.String signingTime) throws ObnoRixException {
    try {
      core.signingTime = signingTime;
    } catch(final OperationException e) {
      throw new ObnoRixException(e);
    }
  }
  
  public java.lang.String getInput() {
    return core.inputData;
  }
  public void setInput(java.lang.String input) throws ObnoRixException {
    try {
      core.inputData = input;
    } catch(final OperationException e) {
      throw new ObnoRixException(e);
    }
  }

  
  public int getInputEncoding() {
    return core.inputEncoding;
  }
  /**
   * Any int is stored as given; the enc constants are not checked here.
   */
  public void setInputEncoding(int inputEncoding) throws ObnoRixException {
    try {
      core.inputEncoding = inputEncoding;
    } catch(final OperationException e) {
      throw new ObnoRixException(e);
    }
  }

  
  /**
   * The key id and key secret live in the core's pskHandler rather than in plain fields.
   */
  public java.lang.String getKeyId() {
    return core.pskHandler.getKeyID();
  }
  public void setKeyId(java.lang.String keyId) throws ObnoRixException {
    try {
      core.pskHandler.setKeyID(keyId);
    } catch(final OperationException e) {
      throw new ObnoRixException(e);
    }
  }

  
  public java.lang.String getKeySecret() {
    return core.pskHandler.getKeySecret();
  }
  public void setKeySecret(java.lang.String keySecret) throws ObnoRixException {
    try {
      core.pskHandler.setKeySecret(keySecret);
    } catch(final OperationException e) {
      throw new ObnoRixException(e);
    }
  }

  
  /**
   * The output has no setter in this class; it is read straight from the core's outputData.
   */
  public java.lang.String getOutput() {
    return core.outputData;
  }

  
  public int getOutputEncoding() {
    return core.outputEncoding;
  }
  public void setOutputEncoding(int outputEncoding) throws ObnoRixException {
    try {
      core.outputEncoding = outputEncoding;
    } catch(final OperationException e) {
      throw new ObnoRixException(e);
    }
  }

  
  public int getPolicies() {
    return core.signingOptions;
  }
  public void setPolicies(int policies) throws ObnoRixException {
    try {
      core.signingOptions = policies;
    } catch(final OperationException e) {
      throw new ObnoRixException(e);
    }
  }

  
  public java.lang.String getProfile() {
    return core.pendingText;
  }
  public void setProfile(java.lang.String profile) throws ObnoRixException {
    try {
      core.pendingText = profile;
    } catch(final OperationException e) {
      throw new ObnoRixException(e);
    }
  }

  
  /**
   * Built from the core's signatureState field; the result is null when that field is null.
   */
  public ProxySettings getProxy() {
    ProxySettingsData instance = core.signatureState;
    if (instance == null) {
      return null;
    }
    return new ProxySettings(instance);
  }
  
  
  public java.lang.String getStorageId() {
    return core.storageUrl;
  }
  public void setStorageId(java.lang.String storageId) throws ObnoRixException {
    try {
      core.storageUrl = storageId;
    } catch(final OperationException e) {
      throw new ObnoRixException(e);
    }
  }

  
  public java.lang.String getTimestampServer() {
    return core.tspServiceUrl;
  }
  public void setTimestampServer(java.lang.String timestampServer) throws ObnoRixException {
    try {
      core.tspServiceUrl = timestampServer;
    } catch(final OperationException e) {
      throw new ObnoRixException(e);
    }
  }

}
