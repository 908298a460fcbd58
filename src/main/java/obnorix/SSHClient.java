/*
 * Exposes an SSH client to Android code by forwarding calls to one SshClientComponent engine,
 * which the constructor builds with this object as its event sink. Each operation method first
 * runs verifyLicense, guarded by the initialized flag, and then calls the engine. Property
 * accessors read or write engine state directly. When the license check fails without a fatal code
 * and a Context was given, an evaluation dialog is shown and the instance is treated as
 * initialized. Engine callbacks arrive on the fire* methods, which build event objects, call the
 * single registered listener, and pass values back through one-element arrays.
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
import app.signing.SSHClientEvents;
import app.signing.SupercoreListener;
import app.signing.SshClientComponent;
import app.signing.KeyHolder;
import app.signing.OperationException;

/**
 * Wraps a single SshClientComponent and passes itself to it as the event sink, so the engine
 * reports back through the fire* methods below. Checked OperationException from the engine is
 * rethrown as ObnoRixException. Operations run a license check on first use; property
 * getters and setters do not.
 */
public class SSHClient implements Serializable, SSHClientEvents, SupercoreListener {

  private transient String _dummy = null;
  /**
   * Used only by the first license check, which shows the evaluation dialog with it; verifyLicense
   * sets it to null in its finally block, so no later check can show the dialog and the instance
   * stops holding the Context.
   */
  private Context context;

  //The SSHClient engine instance.
  private SshClientComponent engine = null;

  /**
   * Key handed to LicenseChecker and pushed to NeoOuterLayerEndpoint.setRtk; null or empty means
   * none was given, and getRuntimeLicense then tries a machine key instead.
   */
  private String runtimeLicense;

  //Lock object shared with the engine
  private Object lock = null;

  /**
   * Set once a license check completes without throwing, or by verifyLicense itself on the
   * evaluation path; operation methods test it so the check stops running after success, while
   * property getters and setters ignore it.
   */
  private boolean initialized = false;

  //Events
  private transient SSHClientEventListener eventListener = null;

  private void verifyLicense() {
    try{
      // 917 and the class are passed to the checker as given; any RuntimeException it throws means
      // the key was not accepted.
      LicenseChecker.checkRuntimeKey(917, SSHClient.class, runtimeLicense);
    }catch (RuntimeException e){
      Log.e("ObnoRix 2024", e.getMessage());
      // The exception is rethrown, leaving initialized false so the next operation checks again,
      // when there is no Context to build a dialog with or the message contains "code: N" or
      // "code: O"; any other failure falls back to evaluation use.
      if (context ==null || e.getMessage().contains("code: N") || e.getMessage().contains("code: O")) {
        throw e;
      } else {
	      // The notice is shown, then the instance is marked initialized so later operations skip
	      // the check even though the key was not accepted.
	      showEvaluationDialog("ObnoRix 2024 (SSHClient component).\r\nThis application uses an evaluation version of the component. You may test it for a period of 30 days as specified in the Licensing Agreement.  Further use requires a license.  For more information, please visit www.component-vendor.example.");
          initialized = true;
      }
    }finally {
	  // Runs on success and failure alike, so the Context is used for at most one check.
	  context = null;
	}
  }

  /**
   * Delegates with no Context and no key, so a failed license check on first use throws instead of
   * showing a dialog.
   */
  public SSHClient() {
    this(null, null);
  }
  /**
   * With a Context but no key, a non-fatal license failure on first use shows the evaluation
   * dialog.
   */
  public SSHClient(Context context) {
    this(context, null);
  }

  /**
   * With a key but no Context, any license failure on first use is rethrown to the caller.
   */
  public SSHClient(String runtimeLicense) {
    this(null, runtimeLicense);
  }

  private void showEvaluationDialog(final String message) {
    // Looper.myLooper() returns null on a plain worker thread, and both AlertDialog and Handler
    // need a looper on the calling thread.
    Looper looper = Looper.myLooper();
    boolean prepared = false;

    if(looper == null){
      prepared = true;
    }

    // A thread without a looper gets its own one for showing the dialog
    if(prepared){
      // prepare must come before new Handler() below, because that constructor binds to the
      // current thread's looper.
      Looper.prepare();
    }

    AlertDialog.Builder builder = new AlertDialog.Builder(context);
    final Handler handler = new Handler();

    final DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
      }
    };

    // Not cancelable, so the dialog closes only through the OK button, whose listener dismisses
    // it.
    builder.setMessage(message)
            .setCancelable(false)
            .setPositiveButton("OK", clickListener);

    // On a freshly prepared thread, show is posted and Looper.loop() is entered so the queue
    // actually runs it; loop does not return until this looper is quit, so the calling operation
    // waits here until then.
    if(prepared){
      handler.post(new Runnable() {
        @Override
        public void run() {
          builder.show();
        }
      });

      Looper.loop();
      Log.d("SSL", "Out of looper!");
    }else{
      // A thread that already has a looper, such as the main thread, shows the dialog directly.
      builder.show();
    }
  }

  public SSHClient(Context context, String runtimeLicense){
    this.runtimeLicense = runtimeLicense;
    this.context = context;
    
    // Native setup runs before the engine is built: connect, push the key (possibly null), then
    // load the native library, ignoring any load failure.
    NeoOuterLayerEndpoint.connectToSupercore();

    NeoOuterLayerEndpoint.setRtk(runtimeLicense);
    try{
      JNIExtractor.loadLib();
    }catch(Exception ignored){

    }

    try {
      // A fresh lock per instance goes to the engine together with this object as its event sink,
      // so engine callbacks land on the fire* methods below.
      lock = new Object();
      engine = new SshClientComponent(this, lock);
      // Defaults applied before first use: buffered mode off, one authentication attempt, and
      // empty commands, password, subsystem, key file and username, with initialize() called
      // between the clears in this order; an OperationException here is swallowed.
      engine.setBufferedMode(false);
      engine.limitAuthAttempts(1);
      engine.clearCommands("");
      engine.initialize();
      engine.clearPassword("");
      engine.clearSubsystem("");
      engine.clearKeyFile("");
      engine.clearUsername("");
    }
    catch (OperationException e) {}
    // Fails here if the engine could not be created
    engine.getClass();
  }

  /**
   * Only one listener is kept, and registering another replaces the previous one; the field is
   * transient, so a deserialized instance has none.
   */
  public synchronized void addSSHClientEventListener(SSHClientEventListener eventListener) {
    SSHClient.this.eventListener = eventListener;
  }

  public String config(String configurationString) throws ObnoRixException {
    // Same lazy pattern as every operation below: verifyLicense runs until one call completes, a
    // RuntimeException from it propagates unwrapped and leaves initialized false, and the key is
    // pushed to setRtk again after success; only OperationException from the engine is wrapped.
    try {
      if(!initialized) {
        verifyLicense();
        initialized = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }

      return engine.config(configurationString);
    } catch (OperationException e) {
      throw new ObnoRixException(e);
    }
  }

  public void connect(String host, int port) throws ObnoRixException {
    try {
      if(!initialized) {
        verifyLicense();
        initialized = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }

      engine.connect(host, port);
    } catch (OperationException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
   * Connects to host and port and runs command in a single engine call, returning the byte array
   * from executeCommand; eor and eod are passed through unchanged.
   */
  public byte[] connectAndExec(String host, int port, String command, boolean eor, boolean eod) throws ObnoRixException {
    try {
      if(!initialized) {
        verifyLicense();
        initialized = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }

      return engine.executeCommand(host, port, command, eor, eod);
    } catch (OperationException e) {
      throw new ObnoRixException(e);
    }
  }

  public void disconnect() throws ObnoRixException {
    try {
      if(!initialized) {
        verifyLicense();
        initialized = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }

      engine.disconnect();
    } catch (OperationException e) {
      throw new ObnoRixException(e);
    }
  }

  public void dispose() throws ObnoRixException {
    try {
      if (engine != null) engine.getClass();
    } catch (OperationException e) {
      throw new ObnoRixException(e);
    }
  }

  public String doAction(String actionId, String param) throws ObnoRixException {
    try {
      if(!initialized) {
        verifyLicense();
        initialized = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }

      return engine.doAction(actionId, param);
    } catch (OperationException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
   * super.finalize runs even if dispose throws.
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
    return AboutPropertyEditor.getAboutText();
  }

  public int getAuthAttempts() {
    return engine.sshClient.getAuthAttempts();
  }

  public String getCommands() {
    return engine.sshClient.getCommands().getText();
  }

  /**
   * Returns a new wrapper around the engine's current connection info on each call, or null when
   * the engine has none; the other object getters below follow the same null-or-wrap rule.
   */
  public SSHConnectionInfo getConnectionInfo() {
    return engine.connectionInfo != null ? new SSHConnectionInfo(engine.connectionInfo) : null;
  }

  public String getExitMessage() {
    return engine.exitMessage;
  }

  public String getExitSignal() {
    return engine.exitSignal;
  }

  public int getExitStatus() {
    return engine.exitStatus;
  }

  public ExternalCrypto getExternalCrypto() {
    return engine.externalCryptoSettings != null ? new ExternalCrypto(engine.externalCryptoSettings) : null;
  }

  /**
   * Reflects the engine's bufferedMode flag, which the constructor starts as false and
   * setAsyncMode changes.
   */
  public boolean isAsyncMode() {
    return engine.bufferedMode;
  }

  public String getPassword() {
    return engine.sshClient.getPassword();
  }

  public ProxySettings getProxy() {
    return engine.proxySettings != null ? new ProxySettings(engine.proxySettings) : null;
  }

  public String getRuntimeLicense() {
    // A non-empty key is returned as stored, without any lookup.
    if (runtimeLicense != null && runtimeLicense.length() > 0) return runtimeLicense;
    try {
      // No key was set, so a machine key is looked up; the int[1] out-argument is discarded, and
      // on an exception runtimeLicense keeps its previous null or empty value.
      runtimeLicense = LicenseChecker.checkMachineKey(917, SSHClient.class, new int[1]);
    } catch (Exception e) {}
    if (runtimeLicense != null) {
      NeoOuterLayerEndpoint.setRtk(runtimeLicense);
    }
    // Callers never receive null: a missing key becomes an empty string.
    if (runtimeLicense == null) return "";
    return runtimeLicense;
  }

  public SSHKey getServerKey() {
    return engine.hostKey != null ? new SSHKey(engine.hostKey) : null;
  }

  public SSHSettings getSSHSettings() {
    return engine.algorithmSettings != null ? new SSHSettings(engine.algorithmSettings) : null;
  }

  public SocketSettings getSocketSettings() {
    return engine.networkSettings != null ? new SocketSettings(engine.networkSettings) : null;
  }

  public SSHKey getKey() {
    return engine.clientKey != null ? new SSHKey(engine.clientKey) : null;
  }

  public String getSubsystem() {
    return engine.sshClient.getSubsystem();
  }

  public SSHTerm getTerminal() {
    return engine.sessionState != null ? new SSHTerm(engine.sessionState) : null;
  }

  public String getTrustedKeysFile() {
    return engine.trustedKeysPath;
  }

  public String getUsername() {
    return engine.sshClient.getUsername();
  }

  /**
   * Reads the engine's active flag directly, with no license check.
   */
  public boolean isConnected() {
    return engine.sshClient.getActive();
  }

  public boolean isFIPSMode() {
    return engine.fipsMode;
  }

  public void ping() throws ObnoRixException {
    try {
      if(!initialized) {
        verifyLicense();
        initialized = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }

      // keepAlive runs only after the license check above.
      engine.keepAlive();
    } catch (OperationException e) {
      throw new ObnoRixException(e);
    }
  }

  public boolean poll(int timeoutSeconds) throws ObnoRixException {
    try {
      if(!initialized) {
        verifyLicense();
        initialized = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }

      // Waits up to timeoutSeconds for input and returns the engine's answer unchanged.
      return engine.waitForInput(timeoutSeconds);
    } catch (OperationException e) {
      throw new ObnoRixException(e);
    }
  }

  public String receive() throws ObnoRixException {
    try {
      if(!initialized) {
        verifyLicense();
        initialized = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }

      return engine.readText();
    } catch (OperationException e) {
      throw new ObnoRixException(e);
    }
  }

  public byte[] receiveBytes(int requestedLength) throws ObnoRixException {
    try {
      if(!initialized) {
        verifyLicense();
        initialized = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }

      return engine.readBytes(requestedLength);
    } catch (OperationException e) {
      throw new ObnoRixException(e);
    }
  }

  public byte[] receiveBytesFrom(int logLevel, int dataLength) throws ObnoRixException {
    try {
      if(!initialized) {
        verifyLicense();
        initialized = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }

      // logLevel and dataLength are forwarded to readBytesFrom as given.
      return engine.readBytesFrom(logLevel, dataLength);
    } catch (OperationException e) {
      throw new ObnoRixException(e);
    }
  }

  public String receiveFrom(int requestedLength) throws ObnoRixException {
    try {
      if(!initialized) {
        verifyLicense();
        initialized = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }

      return engine.readTextFrom(requestedLength);
    } catch (OperationException e) {
      throw new ObnoRixException(e);
    }
  }

  public synchronized void removeSSHClientEventListener(SSHClientEventListener listener) {
    SSHClient.this.eventListener = null;
  }

  public void reset() throws ClassNotFoundException, ObnoRixException  {
    try {
      if(!initialized) {
        verifyLicense();
        initialized = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }

      engine.reset();
    } catch (OperationException e) {
      throw new ObnoRixException(e);
    }
  }

  public void send(String value, boolean eor) throws ObnoRixException {
    try {
      if(!initialized) {
        verifyLicense();
        initialized = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }

      // eor is forwarded to writeText unchanged.
      engine.writeText(value, eor);
    } catch (OperationException e) {
      throw new ObnoRixException(e);
    }
  }

  public void sendBytes(byte[] value) throws ObnoRixException {
    try {
      if(!initialized) {
        verifyLicense();
        initialized = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }

      engine.writeBytes(value);
    } catch (OperationException e) {
      throw new ObnoRixException(e);
    }
  }

  public void sendSpecial(String signal) throws ObnoRixException {
    try {
      if(!initialized) {
        verifyLicense();
        initialized = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }

      engine.queueSpecial(signal);
    } catch (OperationException e) {
      throw new ObnoRixException(e);
    }
  }

  public void setAbout(String about) {}

  public void setAsyncMode(boolean asyncMode) throws ObnoRixException {
    try {
      // Writes engine state directly with no license check, so it may be called before any
      // operation.
      engine.setBufferedMode(asyncMode);
    } catch (OperationException e) {
      throw new ObnoRixException(e);
    }
  }

  public void setAuthAttempts(int authAttempts) throws ObnoRixException {
    try {
      engine.sshClient.setAuthAttempts(authAttempts);
    } catch (OperationException e) {
      throw new ObnoRixException(e);
    }
  }

  public void setCommands(String commands) throws ObnoRixException {
    try {
      engine.sshClient.getCommands().setText(commands);
    } catch (OperationException e) {
      throw new ObnoRixException(e);
    }
  }

  public void setFIPSMode(boolean fipsMode) throws ObnoRixException {
    try {
      engine.fipsMode = fipsMode;
    } catch (OperationException e) {
      throw new ObnoRixException(e);
    }
  }

  public void setKey(SSHKey key) throws ObnoRixException {
    try {
      KeyHolder keyImpl = (key != null ? key.getKeyImpl() : null);
      // A null key, or one whose impl is null, removes the client key from the engine.
      if (keyImpl == null) {
        if (engine.clientKey != null) {
          engine.clientKey = null;
        }
      } else {
        // Copy the key into the engine's own holder
        if (engine.clientKey == null) {
          // The holder is created once and reused, so later calls overwrite its contents through
          // assign rather than replacing the object.
          engine.clientKey = new KeyHolder();
        }
        engine.clientKey.assign(keyImpl.keyData);
      }
    } catch (OperationException e) {
      throw new ObnoRixException(e);
    }
  }

  public void setPassword(String password) throws ObnoRixException {
    try {
      engine.sshClient.setPassword(password);
    } catch (OperationException e) {
      throw new ObnoRixException(e);
    }
  }

  public void setRuntimeLicense(String runtimeLicense) {
    // Null and empty keys are ignored and leave the current key in place.
    if (runtimeLicense != null && runtimeLicense.length() > 0) {
      this.runtimeLicense = runtimeLicense;
      NeoOuterLayerEndpoint.setRtk(runtimeLicense);
    }
    // For "-", the branch above first stores and pushes it, then this branch replaces it with null
    // and pushes an empty key.
    if ("-".equals(runtimeLicense)) {
      this.runtimeLicense = null;
      NeoOuterLayerEndpoint.setRtk("");
    }
  }

  public void setSubsystem(String subsystem) throws ObnoRixException {
    try {
      engine.sshClient.setSubsystem(subsystem);
    } catch (OperationException e) {
      throw new ObnoRixException(e);
    }
  }

  public void setTrustedKeysFile(String trustedKeysFile) throws ObnoRixException {
    try {
      engine.trustedKeysPath = trustedKeysFile;
    } catch (OperationException e) {
      throw new ObnoRixException(e);
    }
  }

  public void setUsername(String username) throws ObnoRixException {
    try {
      engine.sshClient.setUsername(username);
    } catch (OperationException e) {
      throw new ObnoRixException(e);
    }
  }

  @Override
  public void fireAuthAttempt(int authType) {
    // Pattern shared by every callback below: nothing happens without a listener; a Throwable from
    // the handler is wrapped in an OperationException, sent to the listener's error method, then
    // passed to engine.reportError. If the error handler itself throws, reportError is skipped and
    // the throwable reaches the engine's calling code.
    if(eventListener != null)
    {
      SSHClientAuthAttemptEvent  e = new SSHClientAuthAttemptEvent(this);
      e.authType = authType;
      try {
        eventListener.authAttempt(e);
      } catch(Throwable ex) {
        OperationException unex = new OperationException(ex, "An unhandled error occurred in the AuthAttempt event handler: "+ex.getMessage());

        SSHClientErrorEvent err = new SSHClientErrorEvent(this);
        err.errorCode = unex.code;
        err.description = unex.getMessage();
        eventListener.error(err);
        engine.reportError(unex);
      }
    }
  }

  @Override
  public void fireAuthFailed(int authenticationType) {
    if(eventListener != null)
    {
      SSHClientAuthFailedEvent  e = new SSHClientAuthFailedEvent(this);
      e.authenticationType = authenticationType;
      try {
        eventListener.authFailed(e);
      } catch(Throwable ex) {
        OperationException unex = new OperationException(ex, "An unhandled error occurred in the AuthFailed event handler: "+ex.getMessage());

        SSHClientErrorEvent err = new SSHClientErrorEvent(this);
        err.errorCode = unex.code;
        err.description = unex.getMessage();
        eventListener.error(err);
        engine.reportError(unex);
      }
    }
  }

  @Override
  public void fireAuthSucceeded() {
    if(eventListener != null)
    {
      SSHClientAuthSucceededEvent  e = new SSHClientAuthSucceededEvent(this);
      try {
        eventListener.authSucceeded(e);
      } catch(Throwable ex) {
        OperationException unex = new OperationException(ex, "An unhandled error occurred in the AuthSucceeded event handler: "+ex.getMessage());

        SSHClientErrorEvent err = new SSHClientErrorEvent(this);
        err.errorCode = unex.code;
        err.description = unex.getMessage();
        eventListener.error(err);
        engine.reportError(unex);
      }
    }
  }

  @Override
  public void fireBanner(byte[] text, byte[] language) {
    if(eventListener != null)
    {
      SSHClientBannerEvent  e = new SSHClientBannerEvent(this);
      e.text = text;
      e.language = language;
      try {
        eventListener.banner(e);
      } catch(Throwable ex) {
        OperationException unex = new OperationException(ex, "An unhandled error occurred in the Banner event handler: "+ex.getMessage());

        SSHClientErrorEvent err = new SSHClientErrorEvent(this);
        err.errorCode = unex.code;
        err.description = unex.getMessage();
        eventListener.error(err);
        engine.reportError(unex);
      }
    }
  }

  @Override
  public void fireCommandCompleted(String command, int exitStatus, String exitMessage, String exitSignal) {
    if(eventListener != null)
    {
      SSHClientCommandCompletedEvent  e = new SSHClientCommandCompletedEvent(this);
      // Exit status, message and signal of the finished command are copied into the event as the
      // engine supplied them.
      e.command = command;
      e.exitStatus = exitStatus;
      e.exitMessage = exitMessage;
      e.exitSignal = exitSignal;
      try {
        eventListener.commandCompleted(e);
      } catch(Throwable ex) {
        OperationException unex = new OperationException(ex, "An unhandled error occurred in the CommandCompleted event handler: "+ex.getMessage());

        SSHClientErrorEvent err = new SSHClientErrorEvent(this);
        err.errorCode = unex.code;
        err.description = unex.getMessage();
        eventListener.error(err);
        engine.reportError(unex);
      }
    }
  }

  @Override
  public void fireCommandStart(String command) {
    if(eventListener != null)
    {
      SSHClientCommandStartEvent  e = new SSHClientCommandStartEvent(this);
      e.command = command;
      try {
        eventListener.commandStart(e);
      } catch(Throwable ex) {
        OperationException unex = new OperationException(ex, "An unhandled error occurred in the CommandStart event handler: "+ex.getMessage());

        SSHClientErrorEvent err = new SSHClientErrorEvent(this);
        err.errorCode = unex.code;
        err.description = unex.getMessage();
        eventListener.error(err);
        engine.reportError(unex);
      }
    }
  }

  @Override
  public void fireConnect() {
    if(eventListener != null)
    {
      SSHClientConnectEvent  e = new SSHClientConnectEvent(this);
      
      try {
        eventListener.connect(e);
      } catch(Throwable ex) {
        OperationException unex = new OperationException(ex, "An unhandled error occurred in the Connect event handler: "+ex.getMessage());

        SSHClientErrorEvent err = new SSHClientErrorEvent(this);
        err.errorCode = unex.code;
        err.description = unex.getMessage();
        eventListener.error(err);
        engine.reportError(unex);
      }
    }
  }

  @Override
  public void fireDataReceived(int channel, int bytesReceived, int totalBytesPending) {
    if(eventListener != null)
    {
      SSHClientDataReceivedEvent  e = new SSHClientDataReceivedEvent(this);
      // The channel and the byte counts are handed to the listener as the engine reports them.
      e.channel = channel;
      e.bytesReceived = bytesReceived;
      e.totalBytesPending = totalBytesPending;
      try {
        eventListener.dataReceived(e);
      } catch(Throwable ex) {
        OperationException unex = new OperationException(ex, "An unhandled error occurred in the DataReceived event handler: "+ex.getMessage());

        SSHClientErrorEvent err = new SSHClientErrorEvent(this);
        err.errorCode = unex.code;
        err.description = unex.getMessage();
        eventListener.error(err);
        engine.reportError(unex);
      }
    }
  }

  @Override
  public void fireDataSent(int bytesSent, int bytesPending) {
    if(eventListener != null)
    {
      SSHClientDataSentEvent  e = new SSHClientDataSentEvent(this);
      e.bytesSent = bytesSent;
      e.bytesPending = bytesPending;
      try {
        eventListener.dataSent(e);
      } catch(Throwable ex) {
        OperationException unex = new OperationException(ex, "An unhandled error occurred in the DataSent event handler: "+ex.getMessage());

        SSHClientErrorEvent err = new SSHClientErrorEvent(this);
        err.errorCode = unex.code;
        err.description = unex.getMessage();
        eventListener.error(err);
        engine.reportError(unex);
      }
    }
  }

  @Override
  public void fireDisconnect(int closeReason) {
    if(eventListener != null)
    {
      SSHClientDisconnectEvent  e = new SSHClientDisconnectEvent(this);
      e.closeReason = closeReason;
      try {
        eventListener.disconnect(e);
      } catch(Throwable ex) {
        OperationException unex = new OperationException(ex, "An unhandled error occurred in the Disconnect event handler: "+ex.getMessage());

        SSHClientErrorEvent err = new SSHClientErrorEvent(this);
        err.errorCode = unex.code;
        err.description = unex.getMessage();
        eventListener.error(err);
        engine.reportError(unex);
      }
    }
  }

  @Override
  public void fireError(int errorCode, String description) {
    if(eventListener != null)
    {
      SSHClientErrorEvent  e = new SSHClientErrorEvent(this);
      e.errorCode = errorCode;
      e.description = description;
      try {
        eventListener.error(e);
      } catch(Throwable ex) {
        // Unlike the other callbacks, a failing error handler is not sent back into error, which
        // would call the same handler again; the failure goes straight to engine.reportError.
        OperationException unex = new OperationException(ex, "An unhandled error occurred in the Error event handler: "+ex.getMessage());
        engine.reportError(unex);
      }
    }
  }

  public void fireExternalSign(String operationId, String hashAlgorithm, String pars, String data, String[] signedData) {
    if(eventListener != null)
    {
      SSHClientExternalSignEvent  e = new SSHClientExternalSignEvent(this);
      e.operationId = operationId;
      e.hashAlgorithm = hashAlgorithm;
      e.pars = pars;
      e.data = data;
      // signedData is a one-element in/out array: its current value seeds the event, and it is
      // read only when a listener is registered.
      e.signedData = signedData[0];
      try {
        eventListener.externalSign(e);
      } catch(Throwable ex) {
        OperationException unex = new OperationException(ex, "An unhandled error occurred in the ExternalSign event handler: "+ex.getMessage());

        SSHClientErrorEvent err = new SSHClientErrorEvent(this);
        err.errorCode = unex.code;
        err.description = unex.getMessage();
        eventListener.error(err);
        engine.reportError(unex);
      }
      // The handler's result is written back even after a handler failure, holding whatever was
      // set before it threw.
      signedData[0] = e.signedData;

    }
  }

  @Override
  public void fireKnownKeyReceived(String algorithm, int bits, String fingerprintSHA256) {
    if(eventListener != null)
    {
      SSHClientKnownKeyReceivedEvent  e = new SSHClientKnownKeyReceivedEvent(this);
      e.algorithm = algorithm;
      e.bits = bits;
      e.fingerprintSHA256 = fingerprintSHA256;
      try {
        eventListener.knownKeyReceived(e);
      } catch(Throwable ex) {
        OperationException unex = new OperationException(ex, "An unhandled error occurred in the KnownKeyReceived event handler: "+ex.getMessage());

        SSHClientErrorEvent err = new SSHClientErrorEvent(this);
        err.errorCode = unex.code;
        err.description = unex.getMessage();
        eventListener.error(err);
        engine.reportError(unex);
      }
    }
  }

  public void fireNotification(String eventID, String eventParam) {
    if(eventListener != null)
    {
      SSHClientNotificationEvent  e = new SSHClientNotificationEvent(this);
      e.eventID = eventID;
      e.eventParam = eventParam;
      try {
        eventListener.notification(e);
      } catch(Throwable ex) {
        OperationException unex = new OperationException(ex, "An unhandled error occurred in the Notification event handler: "+ex.getMessage());

        SSHClientErrorEvent err = new SSHClientErrorEvent(this);
        err.errorCode = unex.code;
        err.description = unex.getMessage();
        eventListener.error(err);
        engine.reportError(unex);
      }
    }
  }

  @Override
  public void firePasswordChangeRequest(String prompt, String[] newPassword, boolean[] cancel) {
    if(eventListener != null)
    {
      SSHClientPasswordChangeRequestEvent  e = new SSHClientPasswordChangeRequestEvent(this);
      e.prompt = prompt;
      // newPassword and cancel are one-element in/out arrays; with no listener they stay as the
      // engine set them.
      e.newPassword = newPassword[0];
      e.cancel = cancel[0];
      try {
        eventListener.passwordChangeRequest(e);
      } catch(Throwable ex) {
        OperationException unex = new OperationException(ex, "An unhandled error occurred in the PasswordChangeRequest event handler: "+ex.getMessage());

        SSHClientErrorEvent err = new SSHClientErrorEvent(this);
        err.errorCode = unex.code;
        err.description = unex.getMessage();
        eventListener.error(err);
        engine.reportError(unex);
      }
      // Values are copied back after the handler, also when it threw, so the engine sees the
      // handler's last edits.
      newPassword[0] = e.newPassword;
      cancel[0] = e.cancel;

    }
  }

  @Override
  public void firePrivateKeyNeeded(boolean[] skip) {
    if(eventListener != null)
    {
      SSHClientPrivateKeyNeededEvent  e = new SSHClientPrivateKeyNeededEvent(this);
      // skip[0] round-trips through the event, so the engine reads the handler's decision once
      // this method returns.
      e.skip = skip[0];
      try {
        eventListener.privateKeyNeeded(e);
      } catch(Throwable ex) {
        OperationException unex = new OperationException(ex, "An unhandled error occurred in the PrivateKeyNeeded event handler: "+ex.getMessage());

        SSHClientErrorEvent err = new SSHClientErrorEvent(this);
        err.errorCode = unex.code;
        err.description = unex.getMessage();
        eventListener.error(err);
        engine.reportError(unex);
      }
      skip[0] = e.skip;

    }
  }

  @Override
  public void fireSupercoreIntercept(int opId, String id, Object obj) {
    if(eventListener != null)
    {
      SSHClientSupercoreInterceptEvent  e = new SSHClientSupercoreInterceptEvent(this);
      e.opId = opId;
      e.id = id;
      // opId, id and obj are forwarded to the listener without inspection.
      e.obj = obj;
      try {
        eventListener.supercoreIntercept(e);
      } catch(Throwable ex) {
        OperationException unex = new OperationException(ex, "An unhandled error occurred in the SupercoreIntercept event handler: "+ex.getMessage());

        SSHClientErrorEvent err = new SSHClientErrorEvent(this);
        err.errorCode = unex.code;
        err.description = unex.getMessage();
        eventListener.error(err);
        engine.reportError(unex);
      }
    }
  }

  @Override
  public void fireUnknownKeyReceived(String algorithm, int bits, String fingerprintSHA256, int[] action) {
    if(eventListener != null)
    {
      SSHClientUnknownKeyReceivedEvent  e = new SSHClientUnknownKeyReceivedEvent(this);
      e.algorithm = algorithm;
      e.bits = bits;
      e.fingerprintSHA256 = fingerprintSHA256;
      // action[0] brings the engine's default in and carries the handler's choice back out.
      e.action = action[0];
      try {
        eventListener.unknownKeyReceived(e);
      } catch(Throwable ex) {
        OperationException unex = new OperationException(ex, "An unhandled error occurred in the UnknownKeyReceived event handler: "+ex.getMessage());

        SSHClientErrorEvent err = new SSHClientErrorEvent(this);
        err.errorCode = unex.code;
        err.description = unex.getMessage();
        eventListener.error(err);
        engine.reportError(unex);
      }
      // Written back even if the handler threw, so it holds whatever the handler set before
      // failing.
      action[0] = e.action;
    }
  }
}
