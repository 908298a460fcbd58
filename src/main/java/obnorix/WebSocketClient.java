/*
 * Gives an Android app a WebSocket client whose state lives in a core object, which the
 * constructor builds and starts and hands a shared lock object. Connection state is read from the
 * core. Send calls require a non-null core worker, and disconnect terminates and clears that
 * worker, so sends made afterwards are refused. Callbacks that take one-element arrays use them as
 * in/out slots: they seed the event from index 0 and write the listener's value back. Getters
 * return fresh wrappers around core objects, or null when the core field is null, and the list
 * setters unwrap the caller's list back into the core's store type.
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

import app.signing.ProxySettingsData;
import app.signing.CertificateSpecList;
import app.signing.CodeUtils;
import app.signing.ConnectionSettings;
import app.signing.CrlStore;
import app.signing.HttpExchangeRecord;
import app.signing.LicenseChecker;
import app.signing.NetworkSettings;
import app.signing.OcspResponseList;
import app.signing.OperationException;
import app.signing.ExternalCryptoData;
import app.signing.SshWebSocketClient;
import app.signing.SslConfigBase;
import app.signing.SupercoreListener;
import app.signing.ValueUtils;
import app.signing.WebSocketEvents;

import obnorix.Base.TElThread;

/**
 * Wraps an SshWebSocketClient core. Public operations run a one-time license check, delegate to
 * the core, and rethrow OperationException as ObnoRixException. The core calls back through
 * the fire methods, which copy arguments into event objects for the single registered listener.
 */
public class WebSocketClient implements Serializable, SupercoreListener, WebSocketEvents {

  private transient String sessionKey = null;
  /**
   * Holds all connection state. Operations, getters and setters read and write its fields
   * directly.
   */
  private SshWebSocketClient core = null;
  /**
   * Created just before the core and passed to its constructor. This class never synchronizes on
   * it itself.
   */
  private Object lock=null;
  /**
   * Holds only one listener at a time. Because it is transient, a deserialized instance has no
   * listener until one is added again.
   */
  private transient WebSocketClientEventListener eventListener = null;
  /**
   * Becomes true once the license check has passed or the evaluation dialog has been shown. While
   * it is false, each checked operation repeats the check.
   */
  private boolean licenseChecked = false;
  private String licenseKey;
  /**
   * Kept only for the first license check, whose finally block clears it. After that, any failed
   * check is rethrown instead of showing the dialog.
   */
  private Context context;

  /**
   * Validates licenseKey with LicenseChecker and logs any RuntimeException. It shows the
   * evaluation dialog when a context is still held and the message contains neither "code: N" nor
   * "code: O"; otherwise it rethrows to the caller. Example: if the first check throws with a
   * "code: N" message, it is rethrown and context is cleared. The caller's flag then stays false,
   * so every later check runs again, and any that fails is rethrown because no context remains for
   * the dialog.
   */
  private void checkLicense() {
   try { LicenseChecker.checkRuntimeKey(880, WebSocketClient.class, licenseKey); }
   catch (RuntimeException ex) { Log.e("ObnoRix 2024", ex.getMessage());
   if(context != null && !ex.getMessage().contains("code: N") && !ex.getMessage().contains("code: O")) {
         showEvaluationDialog("ObnoRix 2024 (WebSocketClient component).\r\nThis application uses an evaluation version of the component. You may test it for a period of 30 days as specified in the Licensing Agreement.  Further use requires a license.  For more information, please visit www.nsoftware.com.");
         licenseChecked = true; }
   else throw ex; }
   finally { context = null; }
  }

  
/**
 * Builds an instance with no context and no license key, so a failing license check can only
 * throw.
 */
public WebSocketClient() {
    this(null, null);
  }

  /**
   * Shows msg in a non-cancelable dialog whose single OK button just dismisses it. It uses the
   * context kept for the license check, so it has to run before the finally block in checkLicense
   * clears that context.
   */
  private void showEvaluationDialog(String msg) {
    // A thread without a looper gets a temporary one so the dialog can be shown
    boolean isMainLooperThread = (Looper.myLooper() == null);
    if(isMainLooperThread)
        Looper.prepare();
    AlertDialog.Builder builder = new AlertDialog.Builder(context);
    // Created after Looper.prepare because a Handler built with no arguments binds to the current
    // thread's looper, and it throws on a thread that has none.
    Handler handler = new Handler();
    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int id) {
            dialog.dismiss();
        }
    };

    // Final copies let the anonymous Runnable capture the builder.
    final AlertDialog.Builder builder1 = builder;
    final boolean isMainLooperThread1 = isMainLooperThread;
    builder.setMessage(msg).setCancelable(false).setPositiveButton("OK", dialogClickListener);
    // On a thread that just got a looper, show is posted first and then Looper.loop runs the
    // queue, so the dialog is shown from inside the loop. A thread that already had a looper shows
    // the dialog at once.
    if(isMainLooperThread) {
        handler.post(new Runnable(){
            @Override
            public void run() {
                builder1.show();
            }
        });
        // Blocks this thread while it processes queued messages, including the posted show, until
        // the looper quits.
        Looper.loop();
        Log.d("SSL", "Out of looper!");
    }
    else
        builder1.show();
  }
  
/**
 * Stores the context and key, then passes the key to the endpoint, loads the native library and
 * creates the core. Exceptions from the library load and from core creation are swallowed, so
 * construction does not throw for them.
 */
public WebSocketClient(Context ctx, String verstring) {
    context = ctx;
    licenseKey = verstring;
    NeoOuterLayerEndpoint.connectToSupercore();
    NeoOuterLayerEndpoint.setRtk(licenseKey);
  try { JNIExtractor.loadLib(); } catch (Exception e) {}
  // The lock must exist before the core, which takes it. Auth types are set to 0 before start.
  try { lock = new Object(); core = new SshWebSocketClient(this, lock); core.setAuthTypes(0); core.start(); } catch (OperationException e0) {}
}



  /**
   * Same as the two-argument constructor, but with no context.
   */
  public WebSocketClient(String ver) {
    this(null, ver);
  }

/**
 * Replaces any earlier listener rather than adding a second one.
 */
public synchronized void addWebSocketClientEventListener(WebSocketClientEventListener eventListener) {
    this.eventListener = eventListener;
  }

/**
 * Passes the configuration string to the core and returns the core's answer.
 */
public String config(String configurationString) throws ObnoRixException {
  try {
    // The check runs only until it first returns normally, and then the key is pushed to the
    // endpoint. If checkLicense throws, the flag stays false and the next call checks again.
    if (!licenseChecked) { checkLicense(); licenseChecked = true; NeoOuterLayerEndpoint.setRtk(licenseKey); }
    return core.config(configurationString);
  } catch (OperationException ex) {throw new ObnoRixException(ex); }
}

/**
 * Delegates to the core after the license check. Send calls and isConnected later test
 * core.worker, which this class clears only in disconnect.
 */
public void connect(String destination, String protocol) throws ObnoRixException {
  try {
    if (!licenseChecked) { checkLicense(); licenseChecked = true; NeoOuterLayerEndpoint.setRtk(licenseKey); }
    core.connect(destination, protocol);
  } catch (OperationException ex) {throw new ObnoRixException(ex); }
}

/**
 * Lets the core run its before-disconnect intercept on its HTTPS client, then terminates the
 * worker thread and drops the reference. With the worker null, isConnected returns false and
 * sendText and sendKeepAlive are rejected.
 */
public void disconnect() throws ObnoRixException {
  try {
    if (!licenseChecked) { checkLicense(); licenseChecked = true; NeoOuterLayerEndpoint.setRtk(licenseKey); }
    core.intercept(0, "CWebSocketClient.BeforeDisconnect.HTTPSClient", core.httpsClient);
    // Read into a local so the null test and terminate act on the same reference.
    TElThread worker = core.worker;
    if (worker != null) {
      worker.terminate();
      core.worker = null;
    }
  } catch (OperationException ex) {throw new ObnoRixException(ex); }
}

public void dispose() throws ObnoRixException {
}

/**
 * Forwards an action ID and its parameter string to the core and returns the core's result.
 */
public String doAction(String actionID, String actionParams) throws ObnoRixException {
  try {
    if (!licenseChecked) { checkLicense(); licenseChecked = true; NeoOuterLayerEndpoint.setRtk(licenseKey); }
    return core.doAction(actionID, actionParams);
  } catch (OperationException ex) {throw new ObnoRixException(ex); }
}

/**
 * super.finalize sits in finally, so it still runs if dispose throws.
 */
@Override
public void finalize() throws Throwable {
	try {
		dispose();
	} finally {
	super.finalize();
	}
}

@Override
public void fireBinaryData (byte[] buffer, boolean last ) {
  if (eventListener != null) {
    WebSocketClientBinaryDataEvent e = new WebSocketClientBinaryDataEvent(this);
    e.buffer=buffer;
    e.last=last;
    try {
      eventListener.binaryData(e);
    }
    catch (Throwable excep) {
      // A handler failure does not propagate back into the core. It is wrapped with a message
      // naming the event, reported to the listener's error handler with its code and message, and
      // then recorded in the core. The other fire methods repeat this.
      OperationException olEx = new OperationException(excep, a_2.a(excep, new StringBuilder("An unhandled error occurred in the BinaryData event handler: ")));
      WebSocketClientErrorEvent e0 = new WebSocketClientErrorEvent(this);
      e0.errorCode = olEx.code;
      e0.description = olEx.getMessage();
      eventListener.error(e0);
      core.recordException(olEx);
    }
  }
}

@Override
public void fireConnect (String key, String subProtocol, String extensions ) {
  // Reports the connection key, the selected subprotocol and the extensions.
  if (eventListener != null) {
    WebSocketClientConnectEvent e = new WebSocketClientConnectEvent(this);
    e.key=key;
    e.subProtocol=subProtocol;
    e.extensions=extensions;
    try {
      eventListener.connect(e);
    }
    catch (Throwable excep) {
      OperationException olEx = new OperationException(excep, a_2.a(excep, new StringBuilder("An unhandled error occurred in the Connect event handler: ")));
      WebSocketClientErrorEvent e0 = new WebSocketClientErrorEvent(this);
      e0.errorCode = olEx.code;
      e0.description = olEx.getMessage();
      eventListener.error(e0);
      core.recordException(olEx);
    }
  }
}

@Override
public void fireDisconnect () {
  // The event carries no data besides its source.
  if (eventListener != null) {
    WebSocketClientDisconnectEvent e = new WebSocketClientDisconnectEvent(this);

    try {
      eventListener.disconnect(e);
    }
    catch (Throwable excep) {
      OperationException olEx = new OperationException(excep, a_2.a(excep, new StringBuilder("An unhandled error occurred in the Disconnect event handler: ")));
      WebSocketClientErrorEvent e0 = new WebSocketClientErrorEvent(this);
      e0.errorCode = olEx.code;
      e0.description = olEx.getMessage();
      eventListener.error(e0);
      core.recordException(olEx);
    }
  }
}

@Override
public void fireError (int errorCode, boolean fatal, boolean remote, String description ) {
  // Passes a core error, with its fatal and remote flags, to the listener.
  if (eventListener != null) {
    WebSocketClientErrorEvent e = new WebSocketClientErrorEvent(this);
    e.errorCode=errorCode;
    e.fatal=fatal;
    e.remote=remote;
    e.description=description;
    try {
      eventListener.error(e);
    }
    catch (Throwable excep) {
      // A failure in the error handler is only recorded in the core. It is not sent back to
      // error(), which is the handler that just failed.
      OperationException olEx = new OperationException(excep, a_2.a(excep, new StringBuilder("An unhandled error occurred in the Error event handler: ")));
      core.recordException(olEx);
    }
  }
}

@Override
public void fireExternalSign (String operationId, String hashAlgorithm, String pars, String data, String[] signature ) {
  // Asks the listener to sign data. Element 0 of signature seeds signedData and receives the
  // listener's value afterwards. Example: if signature[0] starts as null and the handler sets
  // signedData, the core finds that value in signature[0] when this returns.
  if (eventListener != null) {
    WebSocketClientExternalSignEvent e = new WebSocketClientExternalSignEvent(this);
    e.operationId=operationId;
    e.hashAlgorithm=hashAlgorithm;
    e.pars=pars;
    e.data=data;
    e.signedData=signature[0];
    try {
      eventListener.externalSign(e);
    }
    catch (Throwable excep) {
      OperationException olEx = new OperationException(excep, a_2.a(excep, new StringBuilder("An unhandled error occurred in the ExternalSign event handler: ")));
      WebSocketClientErrorEvent e0 = new WebSocketClientErrorEvent(this);
      e0.errorCode = olEx.code;
      e0.description = olEx.getMessage();
      eventListener.error(e0);
      core.recordException(olEx);
    }
    // Copied back even when the handler threw, because the catch does not return. It is skipped
    // only if the error handler itself throws.
    signature[0]=e.signedData;
  }
}

@Override
public void fireKeepAliveResponse () {
  // Forwards the core's keep-alive response callback as an event with no data.
  if (eventListener != null) {
    WebSocketClientKeepAliveResponseEvent e = new WebSocketClientKeepAliveResponseEvent(this);

    try {
      eventListener.keepAliveResponse(e);
    }
    catch (Throwable excep) {
      OperationException olEx = new OperationException(excep, a_2.a(excep, new StringBuilder("An unhandled error occurred in the KeepAliveResponse event handler: ")));
      WebSocketClientErrorEvent e0 = new WebSocketClientErrorEvent(this);
      e0.errorCode = olEx.code;
      e0.description = olEx.getMessage();
      eventListener.error(e0);
      core.recordException(olEx);
    }
  }
}

@Override
public void fireNotification (String eventID, String eventParam ) {
  // Passes an event ID and its parameter string through unchanged.
  if (eventListener != null) {
    WebSocketClientNotificationEvent e = new WebSocketClientNotificationEvent(this);
    e.eventID=eventID;
    e.eventParam=eventParam;
    try {
      eventListener.notification(e);
    }
    catch (Throwable excep) {
      OperationException olEx = new OperationException(excep, a_2.a(excep, new StringBuilder("An unhandled error occurred in the Notification event handler: ")));
      WebSocketClientErrorEvent e0 = new WebSocketClientErrorEvent(this);
      e0.errorCode = olEx.code;
      e0.description = olEx.getMessage();
      eventListener.error(e0);
      core.recordException(olEx);
    }
  }
}

@Override
public void fireSupercoreIntercept (int opId, String id, Object obj ) {
  // Exposes core interception points to the listener. For example, disconnect triggers one with
  // opId 0 and the BeforeDisconnect ID, passing the core's HTTPS client as obj.
  if (eventListener != null) {
    WebSocketClientSupercoreInterceptEvent e = new WebSocketClientSupercoreInterceptEvent(this);
    e.opId=opId;
    e.id=id;
    e.obj=obj;
    try {
      eventListener.supercoreIntercept(e);
    }
    catch (Throwable excep) {
      OperationException olEx = new OperationException(excep, a_2.a(excep, new StringBuilder("An unhandled error occurred in the SupercoreIntercept event handler: ")));
      WebSocketClientErrorEvent e0 = new WebSocketClientErrorEvent(this);
      e0.errorCode = olEx.code;
      e0.description = olEx.getMessage();
      eventListener.error(e0);
      core.recordException(olEx);
    }
  }
}

@Override
public void fireTLSCertNeeded (String host, String CANames ) {
  // Passes the host and CA names. Nothing is copied back from the event.
  if (eventListener != null) {
    WebSocketClientTLSCertNeededEvent e = new WebSocketClientTLSCertNeededEvent(this);
    e.host=host;
    e.CANames=CANames;
    try {
      eventListener.TLSCertNeeded(e);
    }
    catch (Throwable excep) {
      OperationException olEx = new OperationException(excep, a_2.a(excep, new StringBuilder("An unhandled error occurred in the TLSCertNeeded event handler: ")));
      WebSocketClientErrorEvent e0 = new WebSocketClientErrorEvent(this);
      e0.errorCode = olEx.code;
      e0.description = olEx.getMessage();
      eventListener.error(e0);
      core.recordException(olEx);
    }
  }
}

@Override
public void fireTLSCertValidate (String serverHost, String serverIP, boolean[] accept ) {
  // Element 0 of accept becomes the event's initial value, and the handler's final value is
  // written back. Example: accept[0] is false on entry, the handler sets e.accept to true, and the
  // core sees true.
  if (eventListener != null) {
    WebSocketClientTLSCertValidateEvent e = new WebSocketClientTLSCertValidateEvent(this);
    e.serverHost=serverHost;
    e.serverIP=serverIP;
    e.accept=accept[0];
    try {
      eventListener.TLSCertValidate(e);
    }
    catch (Throwable excep) {
      OperationException olEx = new OperationException(excep, a_2.a(excep, new StringBuilder("An unhandled error occurred in the TLSCertValidate event handler: ")));
      WebSocketClientErrorEvent e0 = new WebSocketClientErrorEvent(this);
      e0.errorCode = olEx.code;
      e0.description = olEx.getMessage();
      eventListener.error(e0);
      core.recordException(olEx);
    }
    accept[0]=e.accept;
  }
}

@Override
public void fireTLSEstablished (String host, String version, String ciphersuite, byte[] connectionId, boolean[] abort ) {
  // Reports the negotiated version, cipher suite and connection ID. Element 0 of abort is an
  // in/out slot, filled and read back the same way as accept in fireTLSCertValidate.
  if (eventListener != null) {
    WebSocketClientTLSEstablishedEvent e = new WebSocketClientTLSEstablishedEvent(this);
    e.host=host;
    e.version=version;
    e.ciphersuite=ciphersuite;
    e.connectionId=connectionId;
    e.abort=abort[0];
    try {
      eventListener.TLSEstablished(e);
    }
    catch (Throwable excep) {
      OperationException olEx = new OperationException(excep, a_2.a(excep, new StringBuilder("An unhandled error occurred in the TLSEstablished event handler: ")));
      WebSocketClientErrorEvent e0 = new WebSocketClientErrorEvent(this);
      e0.errorCode = olEx.code;
      e0.description = olEx.getMessage();
      eventListener.error(e0);
      core.recordException(olEx);
    }
    abort[0]=e.abort;
  }
}

@Override
public void fireTLSHandshake (String host, boolean[] abort ) {
  // Uses the same abort in/out slot as fireTLSEstablished, with only the host as input.
  if (eventListener != null) {
    WebSocketClientTLSHandshakeEvent e = new WebSocketClientTLSHandshakeEvent(this);
    e.host=host;
    e.abort=abort[0];
    try {
      eventListener.TLSHandshake(e);
    }
    catch (Throwable excep) {
      OperationException olEx = new OperationException(excep, a_2.a(excep, new StringBuilder("An unhandled error occurred in the TLSHandshake event handler: ")));
      WebSocketClientErrorEvent e0 = new WebSocketClientErrorEvent(this);
      e0.errorCode = olEx.code;
      e0.description = olEx.getMessage();
      eventListener.error(e0);
      core.recordException(olEx);
    }
    abort[0]=e.abort;
  }
}

@Override
public void fireTLSPSK (String host, String hint ) {
  // Passes the host and hint. No value is copied back from the event here.
  if (eventListener != null) {
    WebSocketClientTLSPSKEvent e = new WebSocketClientTLSPSKEvent(this);
    e.host=host;
    e.hint=hint;
    try {
      eventListener.TLSPSK(e);
    }
    catch (Throwable excep) {
      OperationException olEx = new OperationException(excep, a_2.a(excep, new StringBuilder("An unhandled error occurred in the TLSPSK event handler: ")));
      WebSocketClientErrorEvent e0 = new WebSocketClientErrorEvent(this);
      e0.errorCode = olEx.code;
      e0.description = olEx.getMessage();
      eventListener.error(e0);
      core.recordException(olEx);
    }
  }
}

@Override
public void fireTLSShutdown (String host ) {
  // Passes only the host to the listener.
  if (eventListener != null) {
    WebSocketClientTLSShutdownEvent e = new WebSocketClientTLSShutdownEvent(this);
    e.host=host;
    try {
      eventListener.TLSShutdown(e);
    }
    catch (Throwable excep) {
      OperationException olEx = new OperationException(excep, a_2.a(excep, new StringBuilder("An unhandled error occurred in the TLSShutdown event handler: ")));
      WebSocketClientErrorEvent e0 = new WebSocketClientErrorEvent(this);
      e0.errorCode = olEx.code;
      e0.description = olEx.getMessage();
      eventListener.error(e0);
      core.recordException(olEx);
    }
  }
}

@Override
public void fireTextData (String text, boolean last ) {
  // Hands a received text chunk to the listener together with its end-of-message flag.
  if (eventListener != null) {
    WebSocketClientTextDataEvent e = new WebSocketClientTextDataEvent(this);
    e.text=text;
    e.last=last;
    try {
      eventListener.textData(e);
    }
    catch (Throwable excep) {
      OperationException olEx = new OperationException(excep, a_2.a(excep, new StringBuilder("An unhandled error occurred in the TextData event handler: ")));
      WebSocketClientErrorEvent e0 = new WebSocketClientErrorEvent(this);
      e0.errorCode = olEx.code;
      e0.description = olEx.getMessage();
      eventListener.error(e0);
      core.recordException(olEx);
    }
  }
}

public String getAbout() {
  return AboutPropertyEditor.getAboutText();
}

public int getAuthTypes() {
  // Reads straight from the core with no license check, like the other getters.
  return core.getAuthTypes();
}

public CertificateList getBlockedCertificates() {
  // Each call builds a new wrapper around the core's list.
  return new CertificateList(core.blockedCertificates, false);
}

public TLSConnectionInfo getConnectionInfo() {
  // Returns null when the core has no connection info; otherwise it builds a new wrapper on each
  // call.
  ConnectionSettings obj = core.connectionInfo;
  return (obj == null) ? null : new TLSConnectionInfo(obj);
}

public ExternalCrypto getExternalCrypto() {
  ExternalCryptoData obj = core.externalCrypto;
  return (obj == null) ? null : new ExternalCrypto(obj);
}

public CRLList getKnownCRLs() {
  return new CRLList(core.knownCRLs, false);
}

public CertificateList getKnownCertificates() {
  return new CertificateList(core.knownCertificates, false);
}

public OCSPResponseList getKnownOCSPs() {
  return new OCSPResponseList(core.knownOCSPs, false);
}

public String getRuntimeLicense() {
  // A non-empty stored key is returned as it is. Otherwise a machine key is requested, any
  // exception is ignored, a non-null result is pushed to the endpoint, and an empty string is
  // returned when no key was found.
  if (this.licenseKey != null && this.licenseKey.length() > 0) return this.licenseKey;
  try { 
    int boolCode[] = new int[1];
    this.licenseKey = LicenseChecker.checkMachineKey(880, WebSocketClient.class, boolCode);
   }
  catch (Exception e) { }
  if (this.licenseKey != null) NeoOuterLayerEndpoint.setRtk(this.licenseKey); 
  return this.licenseKey == null ? "" : this.licenseKey;
}

public ProxySettings getProxy() {
  ProxySettingsData obj = core.proxy;
  return (obj == null) ? null : new ProxySettings(obj);
}

public HTTPRequestParameters getRequestParameters() {
  HttpExchangeRecord obj = core.requestParameters;
  return (obj == null) ? null : new HTTPRequestParameters(obj);
}

public SocketSettings getSocketSettings() {
  NetworkSettings obj = core.socketSettings;
  return (obj == null) ? null : new SocketSettings(obj);
}

public CertificateList getTLSClientChain() {
  return new CertificateList(core.tlsClientChain, false);
}

public CertificateList getTLSServerChain() {
  // The only chain wrapped with true as the second argument.
  return new CertificateList(core.tlsServerChain, true);
}

public TLSSettings getTLSSettings() {
  SslConfigBase obj = core.tlsSettings;
  return (obj == null) ? null : new TLSSettings(obj);
}

public CertificateList getTrustedCertificates() {
  return new CertificateList(core.trustedCertificates, false);
}

public boolean isConnected() {
  // Needs both the worker and the core's socket object before the socket's own active state is
  // consulted.
  if (core.worker == null || core.webSocketClient == null) return false;
  return core.webSocketClient.getActive();
}

public boolean isFIPSMode() {
  return core.fipsMode;
}

public void reset() throws ClassNotFoundException, ObnoRixException {
  try {
    if (!licenseChecked) { checkLicense(); licenseChecked = true; NeoOuterLayerEndpoint.setRtk(licenseKey); }
    // Resets the core after the license check.
    core.reset();
  } catch (OperationException ex) {throw new ObnoRixException(ex); }
}

/**
 * Rejects the call with code 1048579 (0x100003) when no worker exists. Send failures go to
 * CodeUtils.throwWithMessage. sneakyThrow lets ObnoRixException escape although the method
 * does not declare it.
 */
public void sendData(byte[] data) {
  try {
    if (!licenseChecked) { checkLicense(); licenseChecked = true; NeoOuterLayerEndpoint.setRtk(licenseKey); }
    if (core.worker == null) ValueUtils.throwHexError(1048579, "The client is not connected");

    try {
      core.webSocketClient.sendData(data);
    }
    catch (Exception e) {
      CodeUtils.throwWithMessage(e, "Failed to send data");
    }
  } catch (OperationException ex) {throw sneakyThrow(new ObnoRixException(ex)); }
}

public void sendKeepAlive() {
  // Sends a ping with the same connection check and error handling as sendData. A ping failure is
  // also reported as "Failed to send data".
  try {
    if (!licenseChecked) { checkLicense(); licenseChecked = true; NeoOuterLayerEndpoint.setRtk(licenseKey); }
    if (core.worker == null) ValueUtils.throwHexError(1048579, "The client is not connected");

    try {
      core.webSocketClient.ping();
    }
    catch (Exception e) {
      CodeUtils.throwWithMessage(e, "Failed to send data");
    }
  } catch (OperationException ex) {throw sneakyThrow(new ObnoRixException(ex)); }
}

public void sendText(String data) {
  // Text counterpart of sendData, with the same checks and error path.
  try {
    if (!licenseChecked) { checkLicense(); licenseChecked = true; NeoOuterLayerEndpoint.setRtk(licenseKey); }
    if (core.worker == null) ValueUtils.throwHexError(1048579, "The client is not connected");

    try {
      core.webSocketClient.sendText(data);
    }
    catch (Exception e) {
      CodeUtils.throwWithMessage(e, "Failed to send data");
    }
  } catch (OperationException ex) {throw sneakyThrow(new ObnoRixException(ex)); }
}

public void setAbout(String value) {
}

public void setAuthTypes(int intValue) throws ObnoRixException {
  // Unlike the operations, this sets the value on the core without a license check.
  try {
    core.setAuthTypes(intValue);
  } catch (OperationException ex) {throw new ObnoRixException(ex); }
}

public void setBlockedCertificates(CertificateList value) {
  // Null is passed to the core as null; otherwise the backing store must be a CertificateSpecList.
  core.setBlockedCertificates(value == null ? null : (CertificateSpecList) value.getStore());
}

public void setFIPSMode(boolean boolValue) throws ObnoRixException {
  try {
    // Writes the core field directly, with no license check first.
    core.fipsMode = boolValue;
  } catch (OperationException ex) {throw new ObnoRixException(ex); }
}

public void setKnownCRLs(CRLList value) {
  // Null is passed through. Otherwise the list's backing list must be a CrlStore, or the cast
  // throws ClassCastException.
  core.setKnownCRLs(value == null ? null : (CrlStore) value.getBackingList());
}

public void setKnownCertificates(CertificateList value) {
  core.setKnownCertificates(value == null ? null : (CertificateSpecList) value.getStore());
}

public void setKnownOCSPs(OCSPResponseList value) {
  // Same pattern as setKnownCRLs, with an OcspResponseList store.
  core.setKnownOCSPs(value == null ? null : (OcspResponseList) value.getList());
}

public void setRequestParameters(HTTPRequestParameters value) throws ObnoRixException {
  try {
    // Assigns into the core's existing request parameter object instead of replacing it. A null
    // value is forwarded to assign as null.
    core.requestParameters.assign(value == null ? null : value.getParams());
  } catch (OperationException ex) {throw new ObnoRixException(ex); }
}

public void setRuntimeLicense(String license) {
  // A non-empty license is stored and pushed to the endpoint. A null or empty argument changes
  // nothing.
  if(license != null && license.length() > 0) { this.licenseKey = license; NeoOuterLayerEndpoint.setRtk(this.licenseKey); } 
  // "-" is non-empty, so the previous line has already stored it. This line then resets the key to
  // null and passes an empty string to setRtk.
  if ("-".equals(license)) { this.licenseKey = null; NeoOuterLayerEndpoint.setRtk(""); }
}

public void setTLSClientChain(CertificateList value) {
  core.setTLSClientChain(value == null ? null : (CertificateSpecList) value.getStore());
}

public void setTrustedCertificates(CertificateList value) {
  core.setTrustedCertificates(value == null ? null : (CertificateSpecList) value.getStore());
}

public synchronized void removeWebSocketClientEventListener(WebSocketClientEventListener eventListener) {
  // Clears the listener whatever argument is passed.
  this.eventListener = null;
}

// Throws a checked exception from a method that does not declare it
@SuppressWarnings("unchecked")
private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
  // The cast to T is erased at runtime, so the original exception is thrown unchanged. The
  // RuntimeException return type lets callers write "throw sneakyThrow(...)".
  throw (T) thrown;
}

}
