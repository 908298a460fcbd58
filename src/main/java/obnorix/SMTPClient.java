/*
 * Wraps an SMTP component so a caller can configure a session, connect, send a message from
 * fields, a file, a stream or raw bytes, and disconnect. The constructor builds the component with
 * this object as its event sink. Each public action first runs a one-time runtime key check, then
 * delegates to the component and turns its OperationException into ObnoRixException. Callbacks
 * from the component arrive through the fire methods, which pack their arguments into event
 * objects for the single registered listener and copy any writable result back into the caller's
 * one-element array. Properties read or write the component's fields directly, wrapping nested
 * objects in new façade instances.
 */
package obnorix;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.InputStream;
import java.io.Serializable;

import app.signing.ProxySettingsData;
import app.signing.CertificateSpecList;
import app.signing.CodeUtils;
import app.signing.ConnectionSettings;
import app.signing.CrlStore;
import app.signing.SMTPClientEvents;
import app.signing.LicenseChecker;
import app.signing.MailMessageFields;
import app.signing.NetworkSettings;
import app.signing.OcspResponseList;
import app.signing.OperationException;
import app.signing.ExternalCryptoData;
import app.signing.SmtpCapabilities;
import app.signing.SmtpComponent;
import app.signing.SslConfigBase;
import app.signing.SupercoreListener;
import app.signing.ValueUtils;

import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStringList;

public class SMTPClient implements Serializable, SMTPClientEvents, SupercoreListener
{
  private transient String cachedKey = null;
  

  /**
   * Performs the work behind the actions and most properties, and calls back into the fire methods
   * below. It is created in the constructor, so it is null only when that creation threw.
   */
  private SmtpComponent core= null;
  
  /**
   * Passed only to the component's constructor; nothing in this class synchronizes on it.
   */
  private Object lock= null;

  /**
   * Set after the first successful or evaluation-mode key check so later actions skip it. It is
   * neither volatile nor guarded, so two threads making their first call together may both run the
   * check.
   */
  private boolean licenseChecked = false;
  /**
   * Used only to build the evaluation dialog. checkLicense clears it in its finally block, so
   * after the first check any later failing check finds no context and rethrows instead of showing
   * a dialog.
   */
  private Context context;

  /**
   * Validates runtimeKey for this class through LicenseChecker. A failure is logged, then rethrown
   * when there is no context or the message carries one of two fatal codes. Any other failure
   * shows the evaluation dialog and lets the calling action continue.
   */
  private void checkLicense()
  {
    try
    {
      LicenseChecker.checkRuntimeKey(302, SMTPClient.class, runtimeKey);
    }
    catch (RuntimeException ex)
    {
      android.util.Log.e("ObnoRix 2024", ex.getMessage());
      if (context == null)
        throw ex;
      // Either marker makes the failure fatal even when a dialog could be shown, so licenseChecked
      // stays false and the next action checks again.
      if (ex.getMessage().contains("code: N") || ex.getMessage().contains("code: O"))
      {
        throw ex;
      }
      // When this thread had no Looper the dialog call blocks until OK is pressed; otherwise it
      // returns as soon as the dialog is shown.
      showEvaluationDialog("ObnoRix 2024 (SMTPClient component).\r\n" +
       "This application uses an evaluation version of the component. You may test it for a period of 30 days as specified in the Licensing Agreement." +
       "  Further use requires a license.  For more information, please visit www.vendor.example.");
      licenseChecked = true;
    }
    finally
    {
      // Runs on both success and failure, so this object does not keep the Context after its first
      // check.
      context = null;
    }
  }

  /**
   * With no context and no key, any failed key check throws rather than showing a dialog.
   */
  public SMTPClient()
  {
    this(null, null);
  }
  
  /**
   * Supplies the runtime key up front; without a context, a failed check still throws.
   */
  public SMTPClient(String key)
  {
    this(null, key);
  }

  /**
   * With a context, a failed check other than the fatal codes shows an evaluation dialog instead
   * of throwing.
   */
  public SMTPClient(Context context)
  {
    this(context, null);
  }

  /**
   * Shows a non-cancelable message with one OK button. On a thread without a Looper it prepares
   * one, posts the show to it and runs Looper.loop(), which blocks until OK quits the loop. On a
   * thread that already has a Looper it shows the dialog and returns at once.
   */
  private void showEvaluationDialog(final String message)
  {
    // The Handler below cannot be created on a thread without a Looper, so one is prepared here
    // when needed.
    boolean needsLooper = Looper.myLooper() == null;
    if (needsLooper)
      Looper.prepare();
    final AlertDialog.Builder builder = new AlertDialog.Builder(context);
    // Bound to this thread's Looper, whether it already existed or was just prepared; the OK
    // listener uses it to reach the loop it must quit.
    final Handler handler = new Handler();
    final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
    {
      @Override
      public void onClick(DialogInterface dialog, int which)
      {
        dialog.dismiss();
        // ends the Looper.loop() started below
        if (needsLooper)
          handler.getLooper().quit();
      }
    };
    // setCancelable(false) leaves OK as the user's only way to close the dialog, and so the only
    // way out of the loop below.
    builder.setMessage(message).setCancelable(false).setPositiveButton("OK", listener);

    if (needsLooper)
    {
      // Posted rather than called directly so the show runs inside the loop started on the next
      // line.
      handler.post(new Runnable()
      {
        @Override
        public void run()
        {
          builder.show();
        }
      });
      // Blocks here, handling messages, until the OK listener quits this Looper.
      Looper.loop();
      android.util.Log.d("SSL", "Out of looper!");
    }
    else
      builder.show();
  }

  /**
   * Stores the key and context and registers the key with NeoOuterLayerEndpoint. It then tries to
   * load the native library and creates the component with this object as its event sink. Errors
   * from the library load and from component setup are swallowed, so construction fails only when
   * the component was never created.
   */
  public SMTPClient(Context context, String key)
  {  
    runtimeKey = key;
    this.context = context;
    NeoOuterLayerEndpoint.connectToSupercore();
    NeoOuterLayerEndpoint.setRtk(runtimeKey);
    try
    {
      JNIExtractor.loadLib();
    }
    catch (Exception ex)
    {
      // a failed native library load is ignored here
    }
    try
    {
      lock = new Object();
      // The component gets this object as its listener, so the fire methods can be invoked from
      // inside any later call to it.
      core= new SmtpComponent(this, lock);
      core.clearAccessToken("");
      core.clearDomain("");

      // Runs between the two groups of clearing calls. An OperationException from any step skips
      // the remaining steps but leaves the component in place.
      core.initialize();

      core.setPassword("");

      core.setUsername("");
    }
    catch (OperationException k)
    {
      // initialization errors are ignored here
    }
    // fails when the component could not be created
    core.getClass();
  }


  /**
   * Holds the key from a constructor, setRuntimeLicense or getRuntimeLicense; null means none.
   * Each first-use check sends it to NeoOuterLayerEndpoint again.
   */
  private String runtimeKey;
  
  /**
   * Keeps a single listener: a second call replaces the first rather than adding to it.
   */
  public synchronized void addSMTPClientEventListener(SMTPClientEventListener eh)  {
    eventListener = eh;
  }
  /**
   * Transient, so a deserialized instance starts with no listener; every fire method returns early
   * while this is null.
   */
  private transient SMTPClientEventListener eventListener = null;
    
  /**
   * Passes a configuration string to the component and returns the component's answer unchanged.
   */
  public String config(String configurationString)  throws ObnoRixException  
  {
    try
    {
      // This first-use gate is shared by the actions. It checks once, marks the check done, and
      // pushes runtimeKey to the endpoint again. If checkLicense throws, the flag stays false and
      // the next action repeats the check.
      if (!licenseChecked)
      {
        checkLicense();
        licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeKey);
      }  
      return core.config(
        configurationString);
    }
    catch (OperationException k)
    {
      // Callers see only ObnoRixException; the component's exception rides along inside it.
      throw new ObnoRixException(k);
    }

  }
  

  /**
   * Host and port go to the component unchanged; no range check on the port is made here.
   */
  public void connect(String host, int port)  throws ObnoRixException  
  {
    try
    {
      if (!licenseChecked)
      {
        checkLicense();
        licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeKey);
      }  
      core.connect(
        host,
        port);
    }
    catch (OperationException k)
    {
      throw new ObnoRixException(k);
    }

  }
  

  /**
   * Always passes false; callers cannot choose the other value through this method.
   */
  public void disconnect()  throws ObnoRixException  
  {
    try
    {
      if (!licenseChecked)
      {
        checkLicense();
        licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeKey);
      }  
      core.disconnect(
        false);
    }
    catch (OperationException k)
    {
      throw new ObnoRixException(k);
    }

  }
  

  public void dispose()  throws ObnoRixException  
  {
    try
    {
      if (core != null)
      {
        core.getClass();
      }
    }
    catch (OperationException k)
    {
      throw new ObnoRixException(k);
    }
  }
  

  /**
   * Runs a named action with a parameter string in the component and returns its textual result as
   * is.
   */
  public String doAction(String actionID, String actionParams)  throws ObnoRixException  
  {
    try
    {
      if (!licenseChecked)
      {
        checkLicense();
        licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeKey);
      }  
      return core.doAction(
        actionID,
        actionParams);
    }
    catch (OperationException k)
    {
      throw new ObnoRixException(k);
    }

  }
  

  /**
   * Runs dispose when the object is finalized; super.finalize still runs from the finally block if
   * dispose throws.
   */
  @Override
  public void finalize()  throws Throwable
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
  

  /**
   * This is the pattern for fire methods with a writable flag. The array's first element seeds the
   * event, the listener may change it, and the value is copied back after the try. A handler that
   * throws still has its last value returned once its error report completes. Example: tryAgain[0]
   * is false, the handler sets e.tryAgain to true and then throws; the error path runs and
   * tryAgain[0] still becomes true.
   */
  @Override
  public void fireAuthFailed(String auth, int errorCode, String errorMessage, String serverReply, boolean[] tryAgain)  {
    if (eventListener == null)
      return;
    SMTPClientAuthFailedEvent e = new SMTPClientAuthFailedEvent(this);
    e.auth = auth;
    e.errorCode = errorCode;
    e.errorMessage = errorMessage;
    e.serverReply = serverReply;
    e.tryAgain = tryAgain[0];
    try
    {
      eventListener.authFailed(e);
    }
    catch (Throwable t)
    {
      // Handler failures are not thrown back into the component's call. They are wrapped,
      // delivered to the listener's error handler, and then reported to the component. A throw
      // from the error handler itself is not caught here and skips the copy-back.
      OperationException k = new OperationException(t, "An unhandled error occurred in the AuthFailed event handler: " + t.getMessage());
      SMTPClientErrorEvent errorEvent = new SMTPClientErrorEvent(this);
      errorEvent.errorCode = k.code;
      errorEvent.description = k.getMessage();
      eventListener.error(errorEvent);
      core.reportError(k);
    }
    tryAgain[0] = e.tryAgain;
  }
  

  /**
   * Passes the usable authentication mechanisms as one string; nothing flows back to the
   * component.
   */
  @Override
  public void fireAuthStart(String usableAuths)  {
    if (eventListener == null)
      return;
    SMTPClientAuthStartEvent e = new SMTPClientAuthStartEvent(this);
    e.usableAuths = usableAuths;
    try
    {
      eventListener.authStart(e);
    }
    catch (Throwable t)
    {
      OperationException k = new OperationException(t, "An unhandled error occurred in the AuthStart event handler: " + t.getMessage());
      SMTPClientErrorEvent errorEvent = new SMTPClientErrorEvent(this);
      errorEvent.errorCode = k.code;
      errorEvent.description = k.getMessage();
      eventListener.error(errorEvent);
      core.reportError(k);
      return;
    }
  }
  

  /**
   * Tells the listener which mechanism succeeded; no result is returned through the arguments.
   */
  @Override
  public void fireAuthSucceeded(String auth)  {
    if (eventListener == null)
      return;
    SMTPClientAuthSucceededEvent e = new SMTPClientAuthSucceededEvent(this);
    e.auth = auth;
    try
    {
      eventListener.authSucceeded(e);
    }
    catch (Throwable t)
    {
      OperationException k = new OperationException(t, "An unhandled error occurred in the AuthSucceeded event handler: " + t.getMessage());
      SMTPClientErrorEvent errorEvent = new SMTPClientErrorEvent(this);
      errorEvent.errorCode = k.code;
      errorEvent.description = k.getMessage();
      eventListener.error(errorEvent);
      core.reportError(k);
      return;
    }
  }
  

  /**
   * Reports an outgoing command. The return in the catch has the same effect as falling through,
   * since nothing follows the try.
   */
  @Override
  public void fireCommand(String cmd)  {
    if (eventListener == null)
      return;
    SMTPClientCommandEvent e = new SMTPClientCommandEvent(this);
    e.cmd = cmd;
    try
    {
      eventListener.command(e);
    }
    catch (Throwable t)
    {
      OperationException k = new OperationException(t, "An unhandled error occurred in the Command event handler: " + t.getMessage());
      SMTPClientErrorEvent errorEvent = new SMTPClientErrorEvent(this);
      errorEvent.errorCode = k.code;
      errorEvent.description = k.getMessage();
      eventListener.error(errorEvent);
      core.reportError(k);
      return;
    }
  }
  

  /**
   * Reports a command together with its data payload, read-only for the listener.
   */
  @Override
  public void fireCommandData(String cmd, String data)  {
    if (eventListener == null)
      return;
    SMTPClientCommandDataEvent e = new SMTPClientCommandDataEvent(this);
    e.cmd = cmd;
    e.data = data;
    try
    {
      eventListener.commandData(e);
    }
    catch (Throwable t)
    {
      OperationException k = new OperationException(t, "An unhandled error occurred in the CommandData event handler: " + t.getMessage());
      SMTPClientErrorEvent errorEvent = new SMTPClientErrorEvent(this);
      errorEvent.errorCode = k.code;
      errorEvent.description = k.getMessage();
      eventListener.error(errorEvent);
      core.reportError(k);
      return;
    }
  }
  

  /**
   * Pairs a command with the server's reply; the listener cannot alter either value.
   */
  @Override
  public void fireCommandReply(String cmd, String reply)  {
    if (eventListener == null)
      return;
    SMTPClientCommandReplyEvent e = new SMTPClientCommandReplyEvent(this);
    e.cmd = cmd;
    e.reply = reply;
    try
    {
      eventListener.commandReply(e);
    }
    catch (Throwable t)
    {
      OperationException k = new OperationException(t, "An unhandled error occurred in the CommandReply event handler: " + t.getMessage());
      SMTPClientErrorEvent errorEvent = new SMTPClientErrorEvent(this);
      errorEvent.errorCode = k.code;
      errorEvent.description = k.getMessage();
      eventListener.error(errorEvent);
      core.reportError(k);
      return;
    }
  }
  

  /**
   * Unlike the other fire methods, a throw from the error handler is reported only to the
   * component and not sent back to the listener, so error handling cannot re-enter itself.
   */
  @Override
  public void fireError(int errorCode, String description)  {
    if (eventListener == null)
      return;
    SMTPClientErrorEvent e = new SMTPClientErrorEvent(this);
    e.errorCode = errorCode;
    e.description = description;
    try
    {
      eventListener.error(e);
    }
    catch (Throwable t)
    {
      OperationException k = new OperationException(t, "An unhandled error occurred in the Error event handler: " + t.getMessage());
      core.reportError(k);
      return;
    }
  }
  

  /**
   * Hands data to be signed outside the component, with the operation id, hash algorithm and
   * parameters. The listener's e.signedData is copied into signedData[0], the only way the result
   * returns. With no listener the array keeps what the component put there.
   */
  @Override
  public void fireExternalSign(String operationId, String hashAlgorithm, String pars, String data, String[] signedData)  {
    if (eventListener == null)
      return;
    SMTPClientExternalSignEvent e = new SMTPClientExternalSignEvent(this);
    e.operationId = operationId;
    e.hashAlgorithm = hashAlgorithm;
    e.pars = pars;
    e.data = data;
    e.signedData = signedData[0];
    try
    {
      eventListener.externalSign(e);
    }
    catch (Throwable t)
    {
      OperationException k = new OperationException(t, "An unhandled error occurred in the ExternalSign event handler: " + t.getMessage());
      SMTPClientErrorEvent errorEvent = new SMTPClientErrorEvent(this);
      errorEvent.errorCode = k.code;
      errorEvent.description = k.getMessage();
      eventListener.error(errorEvent);
      core.reportError(k);
    }
    signedData[0] = e.signedData;
  }
  

  /**
   * Forwards a generic event id and parameter pair; nothing is copied back.
   */
  @Override
  public void fireNotification(String eventID, String eventParam)  {
    if (eventListener == null)
      return;
    SMTPClientNotificationEvent e = new SMTPClientNotificationEvent(this);
    e.eventID = eventID;
    e.eventParam = eventParam;
    try
    {
      eventListener.notification(e);
    }
    catch (Throwable t)
    {
      OperationException k = new OperationException(t, "An unhandled error occurred in the Notification event handler: " + t.getMessage());
      SMTPClientErrorEvent errorEvent = new SMTPClientErrorEvent(this);
      errorEvent.errorCode = k.code;
      errorEvent.description = k.getMessage();
      eventListener.error(errorEvent);
      core.reportError(k);
      return;
    }
  }
  

  /**
   * Example: total 1000, current 250 and cancel[0] false; if the handler sets e.cancel to true,
   * the component receives true in cancel[0] when this returns.
   */
  @Override
  public void fireProgress(long total, long current, boolean[] cancel)  {
    if (eventListener == null)
      return;
    SMTPClientProgressEvent e = new SMTPClientProgressEvent(this);
    e.total = total;
    e.current = current;
    e.cancel = cancel[0];
    try
    {
      eventListener.progress(e);
    }
    catch (Throwable t)
    {
      OperationException k = new OperationException(t, "An unhandled error occurred in the Progress event handler: " + t.getMessage());
      SMTPClientErrorEvent errorEvent = new SMTPClientErrorEvent(this);
      errorEvent.errorCode = k.code;
      errorEvent.description = k.getMessage();
      eventListener.error(errorEvent);
      core.reportError(k);
    }
    cancel[0] = e.cancel;
  }
  

  /**
   * Forwards an operation number, a string id and an arbitrary object; the object is the
   * component's own reference, not a copy.
   */
  @Override
  public void fireSupercoreIntercept(int opId, String id, Object obj)  {
    if (eventListener == null)
      return;
    SMTPClientSupercoreInterceptEvent e = new SMTPClientSupercoreInterceptEvent(this);
    e.opId = opId;
    e.id = id;
    e.obj = obj;
    try
    {
      eventListener.supercoreIntercept(e);
    }
    catch (Throwable t)
    {
      OperationException k = new OperationException(t, "An unhandled error occurred in the SupercoreIntercept event handler: " + t.getMessage());
      SMTPClientErrorEvent errorEvent = new SMTPClientErrorEvent(this);
      errorEvent.errorCode = k.code;
      errorEvent.description = k.getMessage();
      eventListener.error(errorEvent);
      core.reportError(k);
      return;
    }
  }
  

  /**
   * Supplies the host and acceptable CA names. Nothing is copied back through the arguments.
   */
  @Override
  public void fireTLSCertNeeded(String host, String CANames)  {
    if (eventListener == null)
      return;
    SMTPClientTLSCertNeededEvent e = new SMTPClientTLSCertNeededEvent(this);
    e.host = host;
    e.CANames = CANames;
    try
    {
      eventListener.TLSCertNeeded(e);
    }
    catch (Throwable t)
    {
      OperationException k = new OperationException(t, "An unhandled error occurred in the TLSCertNeeded event handler: " + t.getMessage());
      SMTPClientErrorEvent errorEvent = new SMTPClientErrorEvent(this);
      errorEvent.errorCode = k.code;
      errorEvent.description = k.getMessage();
      eventListener.error(errorEvent);
      core.reportError(k);
      return;
    }
  }
  

  /**
   * accept[0] seeds the event and receives the handler's decision. With no listener it keeps
   * whatever the component passed in.
   */
  @Override
  public void fireTLSCertValidate(String serverHost, String serverIP, boolean[] accept)  {
    if (eventListener == null)
      return;
    SMTPClientTLSCertValidateEvent e = new SMTPClientTLSCertValidateEvent(this);
    e.serverHost = serverHost;
    e.serverIP = serverIP;
    e.accept = accept[0];
    try
    {
      eventListener.TLSCertValidate(e);
    }
    catch (Throwable t)
    {
      OperationException k = new OperationException(t, "An unhandled error occurred in the TLSCertValidate event handler: " + t.getMessage());
      SMTPClientErrorEvent errorEvent = new SMTPClientErrorEvent(this);
      errorEvent.errorCode = k.code;
      errorEvent.description = k.getMessage();
      eventListener.error(errorEvent);
      core.reportError(k);
    }
    accept[0] = e.accept;
  }
  

  /**
   * connectionId is the array the component passed, not a copy, so a handler that changes its
   * bytes changes that array. abort follows the same copy-back rule as the other flags.
   */
  @Override
  public void fireTLSEstablished(String host, String version, String ciphersuite, byte[] connectionId, boolean[] abort)  {
    if (eventListener == null)
      return;
    SMTPClientTLSEstablishedEvent e = new SMTPClientTLSEstablishedEvent(this);
    e.host = host;
    e.version = version;
    e.ciphersuite = ciphersuite;
    e.connectionId = connectionId;
    e.abort = abort[0];
    try
    {
      eventListener.TLSEstablished(e);
    }
    catch (Throwable t)
    {
      OperationException k = new OperationException(t, "An unhandled error occurred in the TLSEstablished event handler: " + t.getMessage());
      SMTPClientErrorEvent errorEvent = new SMTPClientErrorEvent(this);
      errorEvent.errorCode = k.code;
      errorEvent.description = k.getMessage();
      eventListener.error(errorEvent);
      core.reportError(k);
    }
    abort[0] = e.abort;
  }
  

  /**
   * abort[0] receives the handler's choice after the call, as in fireTLSEstablished.
   */
  @Override
  public void fireTLSHandshake(String host, boolean[] abort)  {
    if (eventListener == null)
      return;
    SMTPClientTLSHandshakeEvent e = new SMTPClientTLSHandshakeEvent(this);
    e.host = host;
    e.abort = abort[0];
    try
    {
      eventListener.TLSHandshake(e);
    }
    catch (Throwable t)
    {
      OperationException k = new OperationException(t, "An unhandled error occurred in the TLSHandshake event handler: " + t.getMessage());
      SMTPClientErrorEvent errorEvent = new SMTPClientErrorEvent(this);
      errorEvent.errorCode = k.code;
      errorEvent.description = k.getMessage();
      eventListener.error(errorEvent);
      core.reportError(k);
    }
    abort[0] = e.abort;
  }
  

  /**
   * Passes the host and the server's hint; nothing is returned through the arguments here.
   */
  @Override
  public void fireTLSPSK(String host, String hint)  {
    if (eventListener == null)
      return;
    SMTPClientTLSPSKEvent e = new SMTPClientTLSPSKEvent(this);
    e.host = host;
    e.hint = hint;
    try
    {
      eventListener.TLSPSK(e);
    }
    catch (Throwable t)
    {
      OperationException k = new OperationException(t, "An unhandled error occurred in the TLSPSK event handler: " + t.getMessage());
      SMTPClientErrorEvent errorEvent = new SMTPClientErrorEvent(this);
      errorEvent.errorCode = k.code;
      errorEvent.description = k.getMessage();
      eventListener.error(errorEvent);
      core.reportError(k);
      return;
    }
  }
  

  /**
   * Reports the host whose TLS session is closing; no result flows back.
   */
  @Override
  public void fireTLSShutdown(String host)  {
    if (eventListener == null)
      return;
    SMTPClientTLSShutdownEvent e = new SMTPClientTLSShutdownEvent(this);
    e.host = host;
    try
    {
      eventListener.TLSShutdown(e);
    }
    catch (Throwable t)
    {
      OperationException k = new OperationException(t, "An unhandled error occurred in the TLSShutdown event handler: " + t.getMessage());
      SMTPClientErrorEvent errorEvent = new SMTPClientErrorEvent(this);
      errorEvent.errorCode = k.code;
      errorEvent.description = k.getMessage();
      eventListener.error(errorEvent);
      core.reportError(k);
      return;
    }
  }
  

  /**
   * Property getters read component fields directly, with no license check and no exception
   * wrapping.
   */
  public boolean isFIPSMode()
  {
      return core.fipsMode;
  }
  /**
   * Writes the component field directly; property setters skip the first-use license check that
   * the actions run.
   */
  public void setFIPSMode(boolean value)
      throws ObnoRixException
  {
    try
    {
      core.fipsMode = value;
    }
    catch (OperationException k)
    {
      throw new ObnoRixException(k);
    }
  }
  public String getAccessToken()
  {
      return core.accessToken;
  }
  /**
   * Assigns the field directly, whereas setPassword and setUsername go through component setters.
   */
  public void setAccessToken(String value)
      throws ObnoRixException
  {
    try
    {
      core.accessToken = value;
    }
    catch (OperationException k)
    {
      throw new ObnoRixException(k);
    }
  }
  /**
   * Builds a new wrapper over the component's list on each call. The false flag here is passed as
   * true only by getTLSServerChain.
   */
  public CertificateList getBlockedCertificates()
  {
      return new CertificateList(core.blockedCertificates, false);
  }
  /**
   * Hands the wrapper's store to the component, or null when value is null; the cast requires that
   * store to be a CertificateSpecList.
   */
  public void setBlockedCertificates(CertificateList value)
  {
    core.setBlockedCertificates((value != null ) ?
      (CertificateSpecList) value.getStore() : null);
  }
  /**
   * Returns null when the component holds no connection info, otherwise a new wrapper on each
   * call.
   */
  public TLSConnectionInfo getConnectionInfo()
  {
      ConnectionSettings tConnectionSettings = core.connectionInfo;
  if (tConnectionSettings == null)
  {
    return null;
  }
  return new TLSConnectionInfo(tConnectionSettings);
  }
  public String getDomain()
  {
      return core.domain;
  }
  public void setDomain(String value)
      throws ObnoRixException
  {
    try
    {
      core.domain = value;
    }
    catch (OperationException k)
    {
      throw new ObnoRixException(k);
    }
  }
  /**
   * Same null-or-wrap pattern: a fresh ExternalCrypto around the component's object, or null.
   */
  public ExternalCrypto getExternalCrypto()
  {
      ExternalCryptoData tProtocolSettings = core.externalCrypto;
  if (tProtocolSettings == null)
  {
    return null;
  }
  return new ExternalCrypto(tProtocolSettings);
  }
  public CRLList getKnownCRLs()
  {
      return new CRLList(core.knownCRLs, false);
  }
  /**
   * Passes the wrapper's backing list, cast to CrlStore, or null to clear.
   */
  public void setKnownCRLs(CRLList value)
  {
    core.setKnownCRLs((value != null ) ?
      (CrlStore) value.getBackingList() : null);
  }
  public CertificateList getKnownCertificates()
  {
      return new CertificateList(core.knownCertificates, false);
  }
  public void setKnownCertificates(CertificateList value)
  {
    core.setKnownCertificates((value != null ) ?
      (CertificateSpecList) value.getStore() : null);
  }
  public OCSPResponseList getKnownOCSPs()
  {
      return new OCSPResponseList(core.knownOCSPs, false);
  }
  /**
   * Passes the wrapper's list, cast to OcspResponseList, or null to clear.
   */
  public void setKnownOCSPs(OCSPResponseList value)
  {
    core.setKnownOCSPs((value != null ) ?
      (OcspResponseList) value.getList() : null);
  }
  /**
   * Returns null when the component has no message, otherwise a new MailMessage around the
   * component's fields.
   */
  public MailMessage getMessage()
  {
      MailMessageFields tMailMessage = core.message;
  if (tMailMessage == null)
  {
    return null;
  }
  return new MailMessage(tMailMessage);
  }
  /**
   * Copies the given message into the component's own MailMessageFields instead of sharing the
   * caller's object. The same object does nothing, null clears the message, and any other value
   * creates a target if one is missing and then assigns the source into it.
   */
  public void setMessage(MailMessage value)
      throws ObnoRixException
  {
    try
    {
      MailMessageFields source = (value != null ) ?
        value.getDelegate() : null;
      MailMessageFields current = core.message;
      // Identity check: passing the message the component already holds would otherwise assign an
      // object onto itself.
      if (source != current)
      {
        if (source == null)
          core.message = null;
        else
        {
          if (current == null)
            core.message = new MailMessageFields();
          core.message.assign(source);
        }
      }
    }
    catch (OperationException k)
    {
      throw new ObnoRixException(k);
    }
  }
  public String getPassword()
  {
      return core.password;
  }
  /**
   * Uses the component setter, as the constructor does, rather than a raw field write.
   */
  public void setPassword(String value)
      throws ObnoRixException
  {
    try
    {
      core.setPassword(value);
    }
    catch (OperationException k)
    {
      throw new ObnoRixException(k);
    }
  }
  public ProxySettings getProxy()
  {
      ProxySettingsData tCertificateInfo = core.proxy;
  if (tCertificateInfo == null)
  {
    return null;
  }
  return new ProxySettings(tCertificateInfo);
  }
  /**
   * Returns the component's connectionTracker wrapped, or null while it is unset.
   */
  public SMTPServerInfo getServerInfo()
  {
      SmtpCapabilities tSmtpCapabilities = core.connectionTracker;
  if (tSmtpCapabilities == null)
  {
    return null;
  }
  return new SMTPServerInfo(tSmtpCapabilities);
  }
  /**
   * When a transcript list exists, its text is first copied into sessionLog, so the result matches
   * the transcript at this moment. Otherwise the last stored sessionLog is returned.
   */
  public String getSessionLog()
  {
      TElStringList transcript = core.transcript;
      if (transcript != null)
      {
        core.sessionLog = transcript.getText();
      }
      return core.sessionLog;
  }
  /**
   * A new SocketSettings over the component's network settings, or null when it has none.
   */
  public SocketSettings getSocketSettings()
  {
      NetworkSettings tNetworkSettings = core.socketSettings;
  if (tNetworkSettings == null)
  {
    return null;
  }
  return new SocketSettings(tNetworkSettings);
  }
  public CertificateList getTLSClientChain()
  {
      return new CertificateList(core.tlsClientChain, false);
  }
  public void setTLSClientChain(CertificateList value)
  {
    core.setTLSClientChain((value != null ) ?
      (CertificateSpecList) value.getStore() : null);
  }
  /**
   * Passes true where the other certificate getters pass false, and no setter exists for this
   * chain.
   */
  public CertificateList getTLSServerChain()
  {
      return new CertificateList(core.tlsServerChain, true);
  }
  /**
   * A new TLSSettings over the component's configuration, or null when it has none.
   */
  public TLSSettings getTLSSettings()
  {
      SslConfigBase tSslConfigBase = core.tlsSettings;
  if (tSslConfigBase == null)
  {
    return null;
  }
  return new TLSSettings(tSslConfigBase);
  }
  public CertificateList getTrustedCertificates()
  {
      return new CertificateList(core.trustedCertificates, false);
  }
  public void setTrustedCertificates(CertificateList value)
  {
    core.setTrustedCertificates((value != null ) ?
      (CertificateSpecList) value.getStore() : null);
  }
  public String getUsername()
  {
      return core.username;
  }
  public void setUsername(String value)
      throws ObnoRixException
  {
    try
    {
      core.setUsername(value);
    }
    catch (OperationException k)
    {
      throw new ObnoRixException(k);
    }
  }
  public String getAbout()
  {
      return AboutPropertyEditor.getAboutText();
  }
  
  public void setAbout(String value)
  {
    // Do nothing.
  }
  /**
   * Returns the stored key when it is non-empty. Otherwise it asks LicenseChecker for a machine
   * key, ignoring any failure, registers a non-null result with the endpoint, and returns it, or
   * an empty string when there is none. A found key stays in runtimeKey, so later calls return it
   * without asking again.
   */
  public String getRuntimeLicense()
  {
    if (runtimeKey != null && runtimeKey.length() > 0)
      return runtimeKey;
    try
    {
      // The one-element int array is an output slot whose value is not read here.
      runtimeKey = LicenseChecker.checkMachineKey(302, SMTPClient.class, new int[1]);
    }
    catch (Exception e)
    {
      // Do nothing.
    }
    if (runtimeKey != null)
    {
      NeoOuterLayerEndpoint.setRtk(runtimeKey);
    }
    return runtimeKey == null ? "" : runtimeKey;
  }
  
  /**
   * Null or empty leaves the key unchanged. "-" is non-empty, so it is first stored and
   * registered, and then the second branch clears runtimeKey and registers an empty string.
   * Example: passing "-" leaves runtimeKey null.
   */
  public void setRuntimeLicense(String value)
  {
    if (value != null && value.length() > 0)
    {
      runtimeKey = value;
      NeoOuterLayerEndpoint.setRtk(value);
    }
    if ("-".equals(value))
    {
      runtimeKey = null;
      NeoOuterLayerEndpoint.setRtk("");
    }
  }


  public synchronized void removeSMTPClientEventListener(SMTPClientEventListener eh)  {
    eventListener = null;
  }

  /**
   * Resets the component's state after the same first-use license check as the other actions.
   */
  public void reset() throws ClassNotFoundException, ObnoRixException {
	    try
	    {
	      if (! licenseChecked) 
	                {			     
	               checkLicense();
	               licenseChecked = true;
	               NeoOuterLayerEndpoint.setRtk(runtimeKey);
	          	}
	       core.reset();
	       }
	    catch(OperationException k)
	    {
	      throw new ObnoRixException(k);
	    }
	  }
  

  /**
   * Declares no checked exceptions. Failures still reach the caller as ObnoRixException,
   * through sneakyThrow.
   */
  public void sendBytes(byte[] message)
  {
    try
    {
      if (!licenseChecked)
      {
        checkLicense();
        licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeKey);
      }  
      // Checks for a client object before converting the bytes, so a call before connecting raises
      // an error here.
      if (core.client == null)
      {
        ValueUtils.throwError(1048579, "The client is not connected");
      }
      try
      {
        // Wraps the byte array as a memory stream, the form the client's send takes.
        TElMemoryStream m = CodeUtils.toMemoryStream(message);
        core.client.send(
          m);
      }
      catch (OperationException k)
      {
        // OperationException passes straight to the outer handler; any other exception goes
        // through CodeUtils.throwWrapped.
        throw k;
      }
      catch (Exception $ex$)
      {
      CodeUtils.throwWrapped($ex$);
      }
    }
    catch (OperationException k)
    {
      // the method declares no checked exceptions, so this one is rethrown unchecked
      throw sneakyThrow(new ObnoRixException(k));
    }

  }
  

  public void sendFile(String path)  throws ObnoRixException  
  {
    try
    {
      if (!licenseChecked)
      {
        checkLicense();
        licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeKey);
      }  
      // Passes the path to the component unchanged.
      core.sendFile(
        path);
    }
    catch (OperationException k)
    {
      throw new ObnoRixException(k);
    }

  }
  

  public void sendMessage()  throws ObnoRixException  
  {
    try
    {
      if (!licenseChecked)
      {
        checkLicense();
        licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeKey);
      }  
      // No content is passed here; setMessage fills the component's message field beforehand.
      core.sendMessage();
    }
    catch (OperationException k)
    {
      throw new ObnoRixException(k);
    }

  }
  

  public void sendStream(InputStream messageStream)  throws ObnoRixException  
  {
    try
    {
      if (!licenseChecked)
      {
        checkLicense();
        licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeKey);
      }  
      // The stream goes to the component as given; this method neither closes nor rewinds it.
      core.sendStream(
        messageStream);
    }
    catch (OperationException k)
    {
      throw new ObnoRixException(k);
    }

  }

  /**
   * The generic cast lets a checked exception leave a method that does not declare it. T is
   * inferred as RuntimeException at the call site, so the compiler accepts the throw, and erasure
   * means no cast happens at run time. The RuntimeException return type lets callers write throw
   * sneakyThrow(...), but the method never returns.
   */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
  {
    throw (T) thrown;
  }
  
}
