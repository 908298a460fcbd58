/*
 * Wraps an ImapMailSession held in engine and exposes IMAP work through it: connecting, listing,
 * selecting, creating, renaming and deleting mailboxes, listing, fetching, appending, copying,
 * flagging and expunging messages. Most operations first run a one-time runtime-key check guarded
 * by initialized, then call the engine's connection or mailbox checks, then delegate, turning
 * OperationException into ObnoRixException. The engine reports back through the MailEventListener
 * and SupercoreListener callbacks, which wrap their arguments in event objects for the one
 * registered IMAPClientEventListener and copy edited flags back through one-element arrays.
 * Property getters wrap engine state in public types, and setters unwrap them again.
 */
package obnorix;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import app.signing.ProxySettingsData;
import app.signing.CertificateSpecList;
import app.signing.CodeUtils;
import app.signing.ConnectionSettings;
import app.signing.CrlStore;
import app.signing.ImapCapabilities;
import app.signing.ImapMailSession;
import app.signing.LicenseChecker;
import app.signing.MailEventListener;
import app.signing.MailMessageFields;
import app.signing.MailboxState;
import app.signing.NetworkSettings;
import app.signing.OcspResponseList;
import app.signing.OperationException;
import app.signing.SslConfigBase;
import app.signing.SupercoreListener;

import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStringList;
import obnorix.Mail.TElIMAPMailBoxState;

public class IMAPClient implements java.io.Serializable, MailEventListener, SupercoreListener {
  private transient java.lang.String licenseCache = null;
  /**
   * The session every call delegates to. The constructor creates it. Only dispose checks it for
   * null, so the other members assume construction succeeded.
   */
  private ImapMailSession engine = null;
  /**
   * Handed to the ImapMailSession constructor. This class never synchronizes on it itself;
   * getMailboxInfo locks the engine object instead.
   */
  private java.lang.Object lock = null;
  /**
   * Holds a single listener rather than a list. Adding replaces it and removing clears it. Being
   * transient, it is lost on serialization, so a deserialized client fires no events until one is
   * added again.
   */
  private transient IMAPClientEventListener eventListener = null;

  /**
   * Set to true after the first license check so later calls skip it. checkLicense also sets it on
   * the evaluation-dialog path.
   */
  private boolean initialized = false;
  private String runtimeKey = null;
  /**
   * Used only to build the evaluation dialog. checkLicense clears it on its first run, so a dialog
   * can appear at most once per instance.
   */
  private Context context = null;

  /**
   * Validates runtimeKey for component id 304. A RuntimeException is logged, and then either an
   * evaluation dialog is shown and the call continues, or the exception is rethrown to the calling
   * operation.
   */
  private void checkLicense() {
    try {
      LicenseChecker.checkRuntimeKey(304, IMAPClient.class, runtimeKey);
    } catch (RuntimeException e) {
      Log.e("ObnoRix 2024", e.getMessage());
      // The dialog path needs a Context and a message containing neither of the two code markers.
      // Without a context, or with either marker present, the exception is rethrown and the public
      // method that triggered the check fails.
      if (context != null && !e.getMessage().contains("code: N") && !e.getMessage().contains("code: O")) {
        showEvaluationDialog("ObnoRix 2024 (IMAPClient component).\r\n" + 
            "This application uses an evaluation version of the component. You may test it for a period of 30 days as specified in the Licensing Agreement.  Further use requires a license.  For more information, please visit www.nsoftware.com.");
        this.initialized = true;
      } else {
        throw e;
      }
    } finally {
      // Runs on success, on the dialog path and on rethrow alike. The Context reference is never
      // kept past the first check, and later checks can only rethrow.
      this.context = null;
    }
  }
  /**
   * Does nothing when no mailbox is selected. It has no throws clause, so ObnoRixException
   * leaves through sneakyThrow.
   */
  public void closeMailbox() {
    try {
      
      // Lazy license gate shared by most operations: the first call runs checkLicense, marks the
      // instance initialized and pushes the current key to NeoOuterLayerEndpoint. If checkLicense
      // throws, initialized stays false and the next call checks again.
      if (!initialized) {
        checkLicense();
        initialized = true;
        NeoOuterLayerEndpoint.setRtk(runtimeKey);
      }
      // With no selected mailbox there is nothing to close, so the method returns before
      // checkConnected. A disconnected client with no mailbox therefore does not fail here.
      if (engine.mailbox == null) {
        return;
      }
      engine.checkConnected();
  
      try {
        // The server-side close runs first. If it throws, engine.closeMailbox is skipped and the
        // local mailbox state stays as it was.
        engine.imapClient.closeBox();
        engine.closeMailbox();    
      } catch (Exception e) {
        // Failures go through CodeUtils.throwWrapped. Only an OperationException that reaches the
        // outer catch is converted to ObnoRixException.
        CodeUtils.throwWrapped(e);
      }
    } catch (OperationException e) {
      // The method declares no checked exceptions, so sneakyThrow lets the checked
      // ObnoRixException leave anyway.
      throw sneakyThrow(new ObnoRixException(e));
    }
  }
  public void copyMessage(int msgSet, java.lang.String tomailbox) throws ObnoRixException{
    try {
      
      if (!initialized) {
        checkLicense();
        initialized = true;
        NeoOuterLayerEndpoint.setRtk(runtimeKey);
      }
      engine.checkConnected();
      // Copying needs a selected mailbox as well as a connection. Either check fails before any
      // command is sent.
      engine.checkMailboxSelected();
  
      try {
        // msgSet is passed as both bounds of the range given to copy, together with the flag true
        // and a null last argument.
        engine.imapClient.copy(msgSet, msgSet, true, tomailbox, null);
      } catch (Exception e) {
        CodeUtils.throwWrapped(e);
      } 
    } catch (OperationException e) {
      throw new ObnoRixException(e);
    }
  }
  public void createMailbox(java.lang.String name) throws ObnoRixException{
    try {
      
      if (!initialized) {
        checkLicense();
        initialized = true;
        NeoOuterLayerEndpoint.setRtk(runtimeKey);
      }
      engine.checkConnected();
  
      try {
        // Only a connection is required here. No mailbox needs to be selected to create one.
        engine.imapClient.createBox(name);
      } catch (Exception e) {
        CodeUtils.throwWrapped(e);
      }
    } catch (OperationException e) {
      throw new ObnoRixException(e);
    }
  }
  public void disconnect() throws ObnoRixException{
    try {
      
      if (!initialized) {
        checkLicense();
        initialized = true;
        NeoOuterLayerEndpoint.setRtk(runtimeKey);
      }
  
      // Delegates fully to the engine with false as its argument. Unlike most operations there is
      // no connection check first, so calling disconnect while not connected is left to the engine
      // to handle.
      engine.disconnect(false);
    } catch (OperationException e) {
      throw new ObnoRixException(e);
    }
  }
  @Override
  public void fireAuthFailed(java.lang.String auth, int errorcode, java.lang.String errormessage, java.lang.String serverresponse, boolean[] tryAnother) 
  {
    if (eventListener != null) {
      IMAPClientAuthFailedEvent e = new IMAPClientAuthFailedEvent(this);
      e.auth = auth;
      e.errorCode = errorcode;
      e.errorMessage = errormessage;
      e.serverReply = serverresponse;
      e.tryAgain = tryAnother[0];
  
      try {
        // Any Throwable from the handler is caught so the engine's flow is not broken. It is
        // wrapped in an OperationException, shown to the same listener as an Error event and
        // passed to engine.reportError. An exception thrown by the error handler itself is not
        // caught here.
        eventListener.authFailed(e);
      } catch (Throwable err) {
        OperationException exception = new OperationException(err, "An unhandled error occurred in the AuthFailed event handler: " + err.getMessage());
        IMAPClientErrorEvent ex = new IMAPClientErrorEvent(this);
        ex.errorCode = exception.errorCode;
        ex.description = exception.getMessage();
  
        eventListener.error(ex);
        engine.reportError(exception);
      }
  
  
      tryAnother[0] = e.tryAgain;
    }
  }
  @Override
  public void fireAuthStart(java.lang.String auth) 
  {
    if (eventListener != null) {
      IMAPClientAuthStartEvent e = new IMAPClientAuthStartEvent(this);
      e.usableAuths = auth;
  
      try {
        eventListener.authStart(e);
      } catch (Throwable err) {
        OperationException exception = new OperationException(err, "An unhandled error occurred in the AuthStart event handler: " + err.getMessage());
        IMAPClientErrorEvent ex = new IMAPClientErrorEvent(this);
        ex.errorCode = exception.errorCode;
        ex.description = exception.getMessage();
  
        eventListener.error(ex);
        engine.reportError(exception);
      }
  
  
    }
  }
  @Override
  public void fireAuthSucceeded(java.lang.String auth) 
  {
    if (eventListener != null) {
      IMAPClientAuthSucceededEvent e = new IMAPClientAuthSucceededEvent(this);
      e.auth = auth;
  
      try {
        eventListener.authSucceeded(e);
      } catch (Throwable err) {
        OperationException exception = new OperationException(err, "An unhandled error occurred in the AuthSucceeded event handler: " + err.getMessage());
        IMAPClientErrorEvent ex = new IMAPClientErrorEvent(this);
        ex.errorCode = exception.errorCode;
        ex.description = exception.getMessage();
  
        eventListener.error(ex);
        engine.reportError(exception);
      }
  
  
    }
  }
  @Override
  public void fireCommand(java.lang.String cmdname) 
  {
    if (eventListener != null) {
      IMAPClientCommandEvent e = new IMAPClientCommandEvent(this);
      e.cmd = cmdname;
  
      try {
        eventListener.command(e);
      } catch (Throwable err) {
        OperationException exception = new OperationException(err, "An unhandled error occurred in the Command event handler: " + err.getMessage());
        IMAPClientErrorEvent ex = new IMAPClientErrorEvent(this);
        ex.errorCode = exception.errorCode;
        ex.description = exception.getMessage();
  
        eventListener.error(ex);
        engine.reportError(exception);
      }
  
  
    }
  }
  @Override
  public void fireCommandData(java.lang.String cmdname, java.lang.String cmdline) 
  {
    if (eventListener != null) {
      IMAPClientCommandDataEvent e = new IMAPClientCommandDataEvent(this);
      e.cmd = cmdname;
      e.data = cmdline;
  
      try {
        eventListener.commandData(e);
      } catch (Throwable err) {
        OperationException exception = new OperationException(err, "An unhandled error occurred in the CommandData event handler: " + err.getMessage());
        IMAPClientErrorEvent ex = new IMAPClientErrorEvent(this);
        ex.errorCode = exception.errorCode;
        ex.description = exception.getMessage();
  
        eventListener.error(ex);
        engine.reportError(exception);
      }
  
  
    }
  }
  @Override
  public void fireCommandReply(java.lang.String cmdname, java.lang.String cmdreply) 
  {
    if (eventListener != null) {
      IMAPClientCommandReplyEvent e = new IMAPClientCommandReplyEvent(this);
      e.cmd = cmdname;
      e.reply = cmdreply;
  
      try {
        eventListener.commandReply(e);
      } catch (Throwable err) {
        OperationException exception = new OperationException(err, "An unhandled error occurred in the CommandReply event handler: " + err.getMessage());
        IMAPClientErrorEvent ex = new IMAPClientErrorEvent(this);
        ex.errorCode = exception.errorCode;
        ex.description = exception.getMessage();
  
        eventListener.error(ex);
        engine.reportError(exception);
      }
  
  
    }
  }
  @Override
  public void fireCommandReplyData(java.lang.String cmdname, java.lang.String cmdreplyline) 
  {
    if (eventListener != null) {
      IMAPClientCommandReplyDataEvent e = new IMAPClientCommandReplyDataEvent(this);
      e.cmd = cmdname;
      e.data = cmdreplyline;
  
      try {
        eventListener.commandReplyData(e);
      } catch (Throwable err) {
        OperationException exception = new OperationException(err, "An unhandled error occurred in the CommandReplyData event handler: " + err.getMessage());
        IMAPClientErrorEvent ex = new IMAPClientErrorEvent(this);
        ex.errorCode = exception.errorCode;
        ex.description = exception.getMessage();
  
        eventListener.error(ex);
        engine.reportError(exception);
      }
  
  
    }
  }
  @Override
  public void fireError(int errcode, java.lang.String desc) 
  {
    if (eventListener != null) {
      IMAPClientErrorEvent e = new IMAPClientErrorEvent(this);
      e.errorCode = errcode;
      e.description = desc;
  
      try {
        eventListener.error(e);
      } catch (Throwable err) {
        OperationException exception = new OperationException(err, "An unhandled error occurred in the Error event handler: " + err.getMessage());
  
        engine.reportError(exception);
      }
  
    }
  }
  @Override
  public void fireMailboxFound(java.lang.String mailboxname, java.lang.String delimiter, int attributes) 
  {
    if (eventListener != null) {
      IMAPClientMailboxFoundEvent e = new IMAPClientMailboxFoundEvent(this);
      e.name = mailboxname;
      e.delimiter = delimiter;
      e.attributes = attributes;
  
      try {
        eventListener.mailboxFound(e);
      } catch (Throwable err) {
        OperationException exception = new OperationException(err, "An unhandled error occurred in the MailboxFound event handler: " + err.getMessage());
        IMAPClientErrorEvent ex = new IMAPClientErrorEvent(this);
        ex.errorCode = exception.errorCode;
        ex.description = exception.getMessage();
  
        eventListener.error(ex);
        engine.reportError(exception);
      }
  
  
    }
  }
  @Override
  public void fireMailboxInfo(java.lang.String mailboxname, int msgcount, int recent, int unseen, int nextuid, int uidvalidity) 
  {
    if (eventListener != null) {
      IMAPClientMailboxInfoEvent e = new IMAPClientMailboxInfoEvent(this);
      e.name = mailboxname;
      e.totalMessages = msgcount;
      e.recentMessages = recent;
      e.unseenMessages = unseen;
      e.nextUID = nextuid;
      e.UIDValidity = uidvalidity;
  
      try {
        eventListener.mailboxInfo(e);
      } catch (Throwable err) {
        OperationException exception = new OperationException(err, "An unhandled error occurred in the MailboxInfo event handler: " + err.getMessage());
        IMAPClientErrorEvent ex = new IMAPClientErrorEvent(this);
        ex.errorCode = exception.errorCode;
        ex.description = exception.getMessage();
  
        eventListener.error(ex);
        engine.reportError(exception);
      }
  
  
    }
  }
  @Override
  public void fireNotification(java.lang.String eventname, java.lang.String messagestring) 
  {
    if (eventListener != null) {
      IMAPClientNotificationEvent e = new IMAPClientNotificationEvent(this);
      e.eventID = eventname;
      e.eventParam = messagestring;
  
      try {
        eventListener.notification(e);
      } catch (Throwable err) {
        OperationException exception = new OperationException(err, "An unhandled error occurred in the Notification event handler: " + err.getMessage());
        IMAPClientErrorEvent ex = new IMAPClientErrorEvent(this);
        ex.errorCode = exception.errorCode;
        ex.description = exception.getMessage();
  
        eventListener.error(ex);
        engine.reportError(exception);
      }
  
  
    }
  }
  @Override
  public void fireProgress(long total, long current, boolean[] cancel) 
  {
    if (eventListener != null) {
      IMAPClientProgressEvent e = new IMAPClientProgressEvent(this);
      e.total = total;
      e.current = current;
      e.cancel = cancel[0];
  
      try {
        eventListener.progress(e);
      } catch (Throwable err) {
        OperationException exception = new OperationException(err, "An unhandled error occurred in the Progress event handler: " + err.getMessage());
        IMAPClientErrorEvent ex = new IMAPClientErrorEvent(this);
        ex.errorCode = exception.errorCode;
        ex.description = exception.getMessage();
  
        eventListener.error(ex);
        engine.reportError(exception);
      }
  
  
      // Written back even if the handler threw, in which case cancel keeps the value it came in
      // with.
      cancel[0] = e.cancel;
    }
  }
  @Override
  public void fireSupercoreIntercept(int functionId, String callName, Object obj) {
    if (eventListener != null) {
      IMAPClientSupercoreInterceptEvent e = new IMAPClientSupercoreInterceptEvent(this);
      e.opId = functionId;
      e.id = callName;
      e.obj = obj;
  
      try {
        eventListener.supercoreIntercept(e);
      } catch (Throwable err) {
        OperationException exception = new OperationException(err, "An unhandled error occurred in the SupercoreIntercept event handler: " + err.getMessage());
        IMAPClientErrorEvent ex = new IMAPClientErrorEvent(this);
        ex.errorCode = exception.errorCode;
        ex.description = exception.getMessage();
  
        eventListener.error(ex);
        engine.reportError(exception);
      }
    }
  }
  @Override
  public void fireTLSCertNeeded(java.lang.String TLSPeer, java.lang.String CANames) 
  {
    if (eventListener != null) {
      IMAPClientTLSCertNeededEvent e = new IMAPClientTLSCertNeededEvent(this);
      e.host = TLSPeer;
      e.CANames = CANames;
  
      try {
        eventListener.TLSCertNeeded(e);
      } catch (Throwable err) {
        OperationException exception = new OperationException(err, "An unhandled error occurred in the TLSCertNeeded event handler: " + err.getMessage());
        IMAPClientErrorEvent ex = new IMAPClientErrorEvent(this);
        ex.errorCode = exception.errorCode;
        ex.description = exception.getMessage();
  
        eventListener.error(ex);
        engine.reportError(exception);
      }
  
  
    }
  }
  @Override
  public void fireTLSCertValidate(java.lang.String serverhost, java.lang.String serverIP, boolean[] accept) 
  {
    if (eventListener != null) {
      IMAPClientTLSCertValidateEvent e = new IMAPClientTLSCertValidateEvent(this);
      e.serverHost = serverhost;
      e.serverIP = serverIP;
      e.accept = accept[0];
  
      try {
        eventListener.TLSCertValidate(e);
      } catch (Throwable err) {
        OperationException exception = new OperationException(err, "An unhandled error occurred in the TLSCertValidate event handler: " + err.getMessage());
        IMAPClientErrorEvent ex = new IMAPClientErrorEvent(this);
        ex.errorCode = exception.errorCode;
        ex.description = exception.getMessage();
  
        eventListener.error(ex);
        engine.reportError(exception);
      }
  
  
      // If the handler threw, accept[0] keeps the engine's original verdict.
      accept[0] = e.accept;
    }
  }
  @Override
  public void fireTLSEstablished(java.lang.String TLSPeer, java.lang.String cipher, java.lang.String details, byte[] connectionID, boolean[] abort) 
  {
    if (eventListener != null) {
      IMAPClientTLSEstablishedEvent e = new IMAPClientTLSEstablishedEvent(this);
      e.host = TLSPeer;
      e.version = cipher;
      e.ciphersuite = details;
      e.connectionId = connectionID;
      e.abort = abort[0];
  
      try {
        eventListener.TLSEstablished(e);
      } catch (Throwable err) {
        OperationException exception = new OperationException(err, "An unhandled error occurred in the TLSEstablished event handler: " + err.getMessage());
        IMAPClientErrorEvent ex = new IMAPClientErrorEvent(this);
        ex.errorCode = exception.errorCode;
        ex.description = exception.getMessage();
  
        eventListener.error(ex);
        engine.reportError(exception);
      }
  
  
      abort[0] = e.abort;
    }
  }
  @Override
  public void fireTLSHandshake(java.lang.String TLSPeer, boolean[] abort) 
  {
    if (eventListener != null) {
      IMAPClientTLSHandshakeEvent e = new IMAPClientTLSHandshakeEvent(this);
      e.host = TLSPeer;
      e.abort = abort[0];
  
      try {
        eventListener.TLSHandshake(e);
      } catch (Throwable err) {
        OperationException exception = new OperationException(err, "An unhandled error occurred in the TLSHandshake event handler: " + err.getMessage());
        IMAPClientErrorEvent ex = new IMAPClientErrorEvent(this);
        ex.errorCode = exception.errorCode;
        ex.description = exception.getMessage();
  
        eventListener.error(ex);
        engine.reportError(exception);
      }
  
  
      abort[0] = e.abort;
    }
  }
  @Override
  public void fireTLSPSK(java.lang.String hint, java.lang.String identity) 
  {
    if (eventListener != null) {
      IMAPClientTLSPSKEvent e = new IMAPClientTLSPSKEvent(this);
      e.host = hint;
      e.hint = identity;
  
      try {
        eventListener.TLSPSK(e);
      } catch (Throwable err) {
        OperationException exception = new OperationException(err, "An unhandled error occurred in the TLSPSK event handler: " + err.getMessage());
        IMAPClientErrorEvent ex = new IMAPClientErrorEvent(this);
        ex.errorCode = exception.errorCode;
        ex.description = exception.getMessage();
  
        eventListener.error(ex);
        engine.reportError(exception);
      }
  
  
    }
  }
  @Override
  public void fireTLSShutdown(java.lang.String serverHost) 
  {
    if (eventListener != null) {
      IMAPClientTLSShutdownEvent e = new IMAPClientTLSShutdownEvent(this);
      e.host = serverHost;
  
      try {
        eventListener.TLSShutdown(e);
      } catch (Throwable err) {
        OperationException exception = new OperationException(err, "An unhandled error occurred in the TLSShutdown event handler: " + err.getMessage());
        IMAPClientErrorEvent ex = new IMAPClientErrorEvent(this);
        ex.errorCode = exception.errorCode;
        ex.description = exception.getMessage();
  
        eventListener.error(ex);
        engine.reportError(exception);
      }
  
  
    }
  }
  public java.lang.String getAccessToken() {
    return 
    engine.accessToken
    ;
  }

  public java.lang.String getAbout() {
    return AboutPropertyEditor.getAboutText();
  }
  /**
   * The second constructor argument is false here and for the other certificate and revocation
   * lists except getTLSServerChain.
   */
  public CertificateList getBlockedCertificates() {
    return 
    new CertificateList(engine.blockedCertificates, false)
    ;
  }

  public TLSConnectionInfo getConnectionInfo() {
    ConnectionSettings value_ = 
    engine.connectionInfo
    ;
    // Returns null when the engine has no connection info yet. Otherwise each call builds a new
    // wrapper.
    return value_ == null ? null : new TLSConnectionInfo(value_);
  }
  public CRLList getKnownCRLs() {
    return 
    new CRLList(engine.knownCrls, false)
    ;
  }

  public CertificateList getKnownCertificates() {
    return 
    new CertificateList(engine.knownCertificates, false)
    ;
  }

  public OCSPResponseList getKnownOCSPs() {
    return 
    new OCSPResponseList(engine.knownOcsps, false)
    ;
  }

  public IMAPMailboxInfo getMailbox() {
    MailboxState value_ = 
    engine.mailbox
    ;
    // Null when no mailbox is selected, which is the same condition closeMailbox tests.
    return value_ == null ? null : new IMAPMailboxInfo(value_);
  }
  /**
   * Requests STATUS for any mailbox, selected or not, and delivers the counts through the
   * MailboxInfo event instead of a return value.
   */
  public void getMailboxInfo(java.lang.String mailboxname) {
    try {
      
      if (!initialized) {
        checkLicense();
        initialized = true;
        NeoOuterLayerEndpoint.setRtk(runtimeKey);
      }
      engine.checkConnected();
  
      try {
        // The attribute mask is five bit flags OR'd together, which gives the value 31.
        TElIMAPMailBoxState mbstate = engine.imapClient.statusBox(mailboxname, (short) (1 | 2 | 4 | 8 | 16));
        // Locking the engine keeps listener from changing while the event is raised. No event is
        // fired when engine.listener is null.
        synchronized (engine) {
          if (engine.listener != null) {
            engine.listener.fireMailboxInfo(mailboxname, mbstate.getTotalMessages(), mbstate.getRecentMessages(), mbstate.getUnseenMessages(),
                mbstate.getNextUID(), mbstate.getUIDValidity());
          }
        }
      } catch (Exception e) {
        CodeUtils.throwWrapped(e);
      }
    } catch (OperationException e) {
      throw sneakyThrow(new ObnoRixException(e));
    }
  }
  public MailMessage getMessage() {
    MailMessageFields value_ = 
    engine.message
    ;
    // Null until the engine has a loaded message.
    return value_ == null ? null : new MailMessage(value_);
  }

  public IMAPMessageInfoList getMessages() {
    // Unlike the certificate lists, this wrapper is built with true as its second argument.
    return 
    new IMAPMessageInfoList(engine.messages, true)
    ;
  }

  public java.lang.String getPassword() {
    return 
    engine.password
    ;
  }

  public ProxySettings getProxy() {
    ProxySettingsData value_ = 
    engine.proxy
    ;
    return value_ == null ? null : new ProxySettings(value_);
  }
  public IMAPServerInfo getServerInfo() {
    ImapCapabilities value_ = 
    engine.traceLog
    ;
    // Server capabilities come from the engine's traceLog field.
    return value_ == null ? null : new IMAPServerInfo(value_);
  }
  /**
   * When line-based log data exists, its joined text replaces the cached sessionLog string first.
   * Otherwise the last cached text, possibly null, is returned.
   */
  public java.lang.String getSessionLog() {
    ImapMailSession session = engine;
    TElStringList lines = session.sessionLogLines;
    if (lines != null) {
      session.sessionLog = lines.getText();
    }
    return session.sessionLog;
  }

  public SocketSettings getSocketSettings() {
    NetworkSettings value_ = 
    engine.socketSettings
    ;
    return value_ == null ? null : new SocketSettings(value_);
  }
  public CertificateList getTLSClientChain() {
    return 
    new CertificateList(engine.tlsClientChain, false)
    ;
  }

  public CertificateList getTLSServerChain() {
    // The server chain wrapper uses true, unlike the client chain and the other certificate lists.
    return 
    new CertificateList(engine.tlsServerChain, true)
    ;
  }

  public TLSSettings getTLSSettings() {
    SslConfigBase value_ = 
    engine.tlsSettings
    ;
    return value_ == null ? null : new TLSSettings(value_);
  }
  public CertificateList getTrustedCertificates() {
    return 
    new CertificateList(engine.trustedCertificates, false)
    ;
  }

  public java.lang.String getUsername() {
    return 
    engine.username
    ;
  }

  public boolean isFIPSMode() {
    return 
    engine.fipsMode
    ;
  }
  public void ping() throws ObnoRixException{
    try {
      
      if (!initialized) {
        checkLicense();
        initialized = true;
        NeoOuterLayerEndpoint.setRtk(runtimeKey);
      }
      engine.checkConnected();
  
      try {
        // Sends a no-op command, which needs only a connection.
        engine.imapClient.noop();
      } catch (Exception e) {
        CodeUtils.throwWrapped(e);
      }
    } catch (OperationException e) {
      throw new ObnoRixException(e);
    }
  }
  /**
   * Fetches message idx from the selected mailbox into an in-memory stream and returns all its
   * bytes. The whole message is held in memory.
   */
  public byte[] receiveBytes(int idx) {
    try {
      
      if (!initialized) {
        checkLicense();
        initialized = true;
        NeoOuterLayerEndpoint.setRtk(runtimeKey);
      }
      engine.checkConnected();
      engine.checkMailboxSelected();
  
      try {
        TElMemoryStream ms = new TElMemoryStream();
        engine.imapClient.fetchMessage(idx, true, ms);
        return CodeUtils.readAll(ms);
      } catch (Exception e) {
        CodeUtils.throwWrapped(e);
      }
    } catch (OperationException e) {
      throw sneakyThrow(new ObnoRixException(e));
    }
    // Reached only if throwWrapped returns without throwing.
    return null;
  }
  public void reset() throws ClassNotFoundException, ObnoRixException{
    try {
      
      if (!initialized) {
        checkLicense();
        initialized = true;
        NeoOuterLayerEndpoint.setRtk(runtimeKey);
      }
  
      // The license gate runs before reset. A first call can therefore fail the check even though
      // it only resets state.
      engine.reset();
    } catch (OperationException e) {
      throw new ObnoRixException(e);
    }
  }
  /**
   * Intentionally ignores its argument. About is read-only text from AboutPropertyEditor.
   */
  public void setAbout(java.lang.String propValue) {
  }
  public void setAccessToken(java.lang.String propValue) throws ObnoRixException{
    try {
      // Assigned straight to the field. Username and password instead go through engine setters.
      engine.accessToken = propValue;
    } catch (OperationException e) {
      throw new ObnoRixException(e);
    }
  }
  public void setBlockedCertificates(CertificateList propValue) {
      // Unwraps the public list to its CertificateSpecList store. Null is passed through, leaving
      // the engine to handle an empty value.
      engine.setBlockedCerts( (propValue == null) ? null : (CertificateSpecList) propValue.getStore()
    );
  }
  public void setFIPSMode(boolean propValue) throws ObnoRixException{
    try {
      engine.fipsMode = propValue;
    } catch (OperationException e) {
      throw new ObnoRixException(e);
    }
  }
  /**
   * Shows a modal OK dialog. On a thread without a Looper, it prepares one and blocks in
   * Looper.loop until OK is pressed. On a thread that already has one, it shows the dialog and
   * returns at once.
   */
  private void showEvaluationDialog(java.lang.String message) {
    boolean initializedLooper = false;
    if (Looper.myLooper() == null) {
      Looper.prepare();
      initializedLooper = true;
    }
    final boolean finalInitializedLooper = initializedLooper;
    AlertDialog.Builder builder = new AlertDialog.Builder(context);
    // A no-arg Handler binds to the current thread's Looper, so it has to be created after
    // Looper.prepare.
    final Handler handler = new Handler();
    final AlertDialog.Builder f_builder = builder;
    DialogInterface.OnClickListener listener = new 
                    DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int id) {
                            dialog.cancel();
                            // Only quits a Looper that this method started, so an existing thread
                            // loop is left running.
                            if (finalInitializedLooper) {
                              // ends the Looper.loop() started for this dialog
                              Looper.myLooper().quit();
                            }
                        }
                    };
    builder.setMessage(message)
           .setCancelable(false)
           .setPositiveButton("OK", listener);
  
    if (finalInitializedLooper) {
      // show is posted rather than called directly, so it runs inside the loop started next.
      handler.post(
          new Runnable() {
            public void run()  {
              f_builder.show();
            }
          }
      );
  
      // Blocks this thread until the OK listener quits the loop. The license check, and the
      // operation that triggered it, wait for the user.
      Looper.loop();
      Log.d("SSL", "Out of looper!");
    } else {
      // The dialog is shown without blocking, and the caller continues at once.
      builder.show();
    }  
  }
  public void setKnownCRLs(CRLList propValue) {
      // CRL wrappers expose their store through getBackingList. Null is passed through.
      engine.setKnownCrls( (propValue == null) ? null : (CrlStore) propValue.getBackingList()
    );
  }
  public void setKnownCertificates(CertificateList propValue) {
      engine.setKnownCerts( (propValue == null) ? null : (CertificateSpecList) propValue.getStore()
    );
  }
  public void setKnownOCSPs(OCSPResponseList propValue) {
      // OCSP wrappers expose theirs through getList.
      engine.setKnownOcspResponses( (propValue == null) ? null : (OcspResponseList) propValue.getList()
    );
  }
  public void setMessage(MailMessage propValue) throws ObnoRixException{
    try {
      // Passes the wrapped delegate, or null to clear the engine's message. postMessage appends
      // whatever message is set here.
      engine.setMailMessage(propValue == null ? null : propValue.getDelegate());
    } catch (OperationException e) {
      throw new ObnoRixException(e);
    }
  }
  public void setPassword(java.lang.String propValue) throws ObnoRixException{
    try {
      engine.setPassword(propValue);
    } catch (OperationException e) {
      throw new ObnoRixException(e);
    }
  }
  public void setTLSClientChain(CertificateList propValue) {
      // Sets the chain offered for client authentication.
      engine.setTlsClientCerts( (propValue == null) ? null : (CertificateSpecList) propValue.getStore()
    );
  }
  public void setTrustedCertificates(CertificateList propValue) {
      engine.setTrustedCerts( (propValue == null) ? null : (CertificateSpecList) propValue.getStore()
    );
  }
  public void setUsername(java.lang.String propValue) throws ObnoRixException{
    try {
      engine.setUsername(propValue);
    } catch (OperationException e) {
      throw new ObnoRixException(e);
    }
  }
  /**
   * Changes flags on msgSet. flags and flagSign are passed to the engine unchanged.
   */
  public void updateMessage(int msgSet, int flags, int flagSign) throws ObnoRixException{
    try {
      
      if (!initialized) {
        checkLicense();
        initialized = true;
        NeoOuterLayerEndpoint.setRtk(runtimeKey);
      }
  
      engine.updateFlags(msgSet, flags, flagSign);
    } catch (OperationException e) {
      throw new ObnoRixException(e);
    }
  }
  public IMAPClient() { this(null, null); }
  public IMAPClient(Context context) { this(context, null); }
  public IMAPClient(String rtkey) { this(null, rtkey); }
  /**
   * The key is pushed to NeoOuterLayerEndpoint immediately, but it is validated only on the first
   * operation, and context stays held until then.
   */
  public IMAPClient(Context context, String rtkey) {
  
    this.runtimeKey = rtkey;
    this.context = context;
  
    NeoOuterLayerEndpoint.connectToSupercore();
    NeoOuterLayerEndpoint.setRtk(runtimeKey);
    
    try {
      // A failure to load the native library is ignored here.
      JNIExtractor.loadLib();
    } catch (Exception e) {
    }
  
  
    try {
      lock = new java.lang.Object();
      // Passes this instance as the engine's listener, so all fire callbacks arrive on this
      // object.
      engine = new ImapMailSession(this, lock);
      // Credentials start as empty strings rather than null.
      engine.setAccessToken("");
      engine.initialize();
      engine.setPassword("");
      engine.setUsername("");
    }
    catch (OperationException e) {
    }
    // Runs after the try block, so it also runs when engine setup raised OperationException.
    engine.checkWarn();
  }
  /**
   * Replaces any earlier listener instead of adding a second one.
   */
  public synchronized void addIMAPClientEventListener(IMAPClientEventListener listener) {
    eventListener = listener;
  }
  /**
   * Reads or sets an engine setting by name, returning the engine's result string.
   */
  public java.lang.String config(java.lang.String propName) throws ObnoRixException{
    try {
      
      if (!initialized) {
        checkLicense();
        initialized = true;
        NeoOuterLayerEndpoint.setRtk(runtimeKey);
      }
  
      return engine.configure(propName);
    } catch (OperationException e) {
      throw new ObnoRixException(e);
    }
  }
  public void connect(java.lang.String host, int port) throws ObnoRixException{
    try {
      
      if (!initialized) {
        checkLicense();
        initialized = true;
        NeoOuterLayerEndpoint.setRtk(runtimeKey);
      }
  
      // Connecting is left entirely to the engine, and there is no check that the client is not
      // already connected.
      engine.connect(host, port);
    } catch (OperationException e) {
      throw new ObnoRixException(e);
    }
  }
  public void deleteMailbox(java.lang.String name) throws ObnoRixException{
    try {
      
      if (!initialized) {
        checkLicense();
        initialized = true;
        NeoOuterLayerEndpoint.setRtk(runtimeKey);
      }
  
      engine.deleteMailbox(name);
    } catch (OperationException e) {
      throw new ObnoRixException(e);
    }
  }
  /**
   * Skips the license gate so cleanup never shows a dialog or fails the check. A null engine makes
   * this a no-op.
   */
  public void dispose()  throws ObnoRixException{
    try {
      
      if (engine == null) {
        return;
      }
  
      engine.dispose();
    } catch (OperationException e) {
      throw new ObnoRixException(e);
    }
  }
  public java.lang.String doAction(java.lang.String actionID, java.lang.String actionParams)throws ObnoRixException{
    try {
      
      if (!initialized) {
        checkLicense();
        initialized = true;
        NeoOuterLayerEndpoint.setRtk(runtimeKey);
      }
  
      return engine.executeCommand(actionID, actionParams);
    } catch (OperationException e) {
      throw new ObnoRixException(e);
    }
  }
  @Override
  public void finalize() throws Throwable {
    try {
      // Called from finalize, so an ObnoRixException here is passed on, and super.finalize still
      // runs through finally.
      dispose();
    } finally {
      super.finalize();
    }
  }
  /**
   * Returns the stored key when it is non-empty. Otherwise it asks LicenseChecker for a machine
   * key with the same id 304 and a scratch int array, ignoring any failure.
   */
  public java.lang.String getRuntimeLicense() {
    if (runtimeKey != null && runtimeKey.length() > 0) {
      return runtimeKey;
    }
    
    try {
      runtimeKey = LicenseChecker.checkMachineKey(304, IMAPClient.class, new int[1]);
    } catch (Exception e) {
    }
    
    String result = runtimeKey;
    if (runtimeKey != null) {
      // Only a non-null result is pushed to NeoOuterLayerEndpoint.
      NeoOuterLayerEndpoint.setRtk(runtimeKey);
    }
    // Callers always get a string. "" means no key could be obtained.
    if (result == null) {
      result = "";
    }
    return result;
  }
  public java.lang.String listMailboxes() throws ObnoRixException{
    try {
      
      if (!initialized) {
        checkLicense();
        initialized = true;
        NeoOuterLayerEndpoint.setRtk(runtimeKey);
      }
  
      // Returns the engine's listing string. Mailboxes may also be reported one by one through the
      // MailboxFound event.
      return engine.listMailboxes();      
    } catch (OperationException e) {
      throw new ObnoRixException(e);
    }
  }
  public void listMessages(int first, int last) throws ObnoRixException{
    try {
      
      if (!initialized) {
        checkLicense();
        initialized = true;
        NeoOuterLayerEndpoint.setRtk(runtimeKey);
      }
  
      // first and last are passed as the range, and results land in engine.messages, which
      // getMessages wraps.
      engine.searchMessages(first, last);
    } catch (OperationException e) {
      throw new ObnoRixException(e);
    }
  }
  public void openMailbox(java.lang.String mailboxname, boolean readOnly) throws ObnoRixException{
    try {
      
      if (!initialized) {
        checkLicense();
        initialized = true;
        NeoOuterLayerEndpoint.setRtk(runtimeKey);
      }
  
      // Selecting sets engine.mailbox, which closeMailbox, receiveBytes and copyMessage then rely
      // on.
      engine.selectBox(mailboxname, readOnly);
    } catch (OperationException e) {
      throw new ObnoRixException(e);
    }
  }
  public void postBytes(byte[] msg, int options, java.lang.String mailboxname) throws ObnoRixException{
    try {
      
      if (!initialized) {
        checkLicense();
        initialized = true;
        NeoOuterLayerEndpoint.setRtk(runtimeKey);
      }
  
      // The engine takes the arguments in a different order: options, mailbox, then bytes.
      engine.appendBytes(options, mailboxname, msg);
    } catch (OperationException e) {
      throw new ObnoRixException(e);
    }
  }
  public void postFile(java.lang.String filename, int options, java.lang.String mailboxname) throws ObnoRixException{
    try {
      
      if (!initialized) {
        checkLicense();
        initialized = true;
        NeoOuterLayerEndpoint.setRtk(runtimeKey);
      }
  
      engine.appendFile(filename, options, mailboxname);
    } catch (OperationException e) {
      throw new ObnoRixException(e);
    }
  }
  public void postMessage(int options, java.lang.String mailboxname) throws ObnoRixException{
    try {
      
      if (!initialized) {
        checkLicense();
        initialized = true;
        NeoOuterLayerEndpoint.setRtk(runtimeKey);
      }
  
      // Appends the message set earlier through setMessage.
      engine.appendMailMessage(options, mailboxname);
    } catch (OperationException e) {
      throw new ObnoRixException(e);
    }
  }
  public void postStream(java.io.InputStream messageStream, int options, java.lang.String mailboxname) throws ObnoRixException{
    try {
      
      if (!initialized) {
        checkLicense();
        initialized = true;
        NeoOuterLayerEndpoint.setRtk(runtimeKey);
      }
  
      engine.appendStream(messageStream, options, mailboxname);
    } catch (OperationException e) {
      throw new ObnoRixException(e);
    }
  }
  public void purgeMessages() throws ObnoRixException{
    try {
      
      if (!initialized) {
        checkLicense();
        initialized = true;
        NeoOuterLayerEndpoint.setRtk(runtimeKey);
      }
  
      // Expunges through the engine. No mailbox check is done here, and that check is left to the
      // engine.
      engine.expungeMessages();
    } catch (OperationException e) {
      throw new ObnoRixException(e);
    }
  }
  public void receiveFile(int uid, java.lang.String message) throws ObnoRixException{
    try {
      
      if (!initialized) {
        checkLicense();
        initialized = true;
        NeoOuterLayerEndpoint.setRtk(runtimeKey);
      }
  
      // Takes a uid and a destination given as a String.
      engine.saveMessage(uid, message);
    } catch (OperationException e) {
      throw new ObnoRixException(e);
    }
  }
  public void receiveMessage(int uid) throws ObnoRixException{
    try {
      
      if (!initialized) {
        checkLicense();
        initialized = true;
        NeoOuterLayerEndpoint.setRtk(runtimeKey);
      }
  
      // Loads the message into the engine so that getMessage can return it afterwards.
      engine.loadMessage(uid);
    } catch (OperationException e) {
      throw new ObnoRixException(e);
    }
  }
  public void receiveStream(int uid, java.io.OutputStream message) throws ObnoRixException{
    try {
      
      if (!initialized) {
        checkLicense();
        initialized = true;
        NeoOuterLayerEndpoint.setRtk(runtimeKey);
      }
  
      // Writes into the caller's OutputStream, which this method does not close.
      engine.fetchMessageTo(uid, message);
    } catch (OperationException e) {
      throw new ObnoRixException(e);
    }
  }
  public void refreshMailbox() throws ObnoRixException{
    try {
      
      if (!initialized) {
        checkLicense();
        initialized = true;
        NeoOuterLayerEndpoint.setRtk(runtimeKey);
      }
  
      // Refreshes the selected mailbox's status inside the engine.
      engine.refreshMailboxStatus();
    } catch (OperationException e) {
      throw new ObnoRixException(e);
    }
  }
  /**
   * Clears the listener whatever argument is passed.
   */
  public synchronized void removeIMAPClientEventListener(IMAPClientEventListener listener) {
    eventListener = null;
  }
  public void renameMailbox(java.lang.String name, java.lang.String newname) throws ObnoRixException{
    try {
      
      if (!initialized) {
        checkLicense();
        initialized = true;
        NeoOuterLayerEndpoint.setRtk(runtimeKey);
      }
  
      engine.renameMailbox(name, newname);
    } catch (OperationException e) {
      throw new ObnoRixException(e);
    }
  }
  /**
   * A null or empty key is ignored. "-" clears the key. Example: for "-", the first branch stores
   * "-" and pushes it, then the second sets runtimeKey to null and pushes "". initialized is not
   * reset, so a new key is not checked again.
   */
  public void setRuntimeLicense(java.lang.String key) {
    if (key != null && key.length() > 0) {
      runtimeKey = key;
      NeoOuterLayerEndpoint.setRtk(runtimeKey);
    }
    
    if ("-".equals(key)) {
      runtimeKey = null;
      NeoOuterLayerEndpoint.setRtk("");
    }
  }

  // Throws a checked exception from a method that does not declare it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // Type erasure turns the cast into a no-op, so the original checked exception is thrown
    // unchanged. The RuntimeException return type lets callers write throw sneakyThrow(...) to end
    // a path.
    throw (T) thrown;
  }
}
