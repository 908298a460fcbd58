package app.signing;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;

import obnorix.Base.EObnoRixError;
import obnorix.Base.SBSASL;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElFileStream;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TElTempFileStream;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBErrorEvent;
import obnorix.Base.TSBProgressEvent;
import obnorix.Mail.TElPOP3Client;
import obnorix.Mail.TElPOP3MessageIDListRef;
import obnorix.Mail.TElPOP3MessageListRef;
import obnorix.Mail.TSBPOP3AutoCAPAMode;
import obnorix.Mail.TSBPOP3LogDirection;
import obnorix.Mail.TSBPOP3LogEvent;
import obnorix.SSL.TSBSSLMode;
import app.crypto.support.DestructibleObject;

/**
 * POP3 client component built on top of {@link TElPOP3Client}.
 */
public final class Pop3Client
  extends TlsClientEventHandler
  implements TSBErrorEvent.Callback,
    TSBProgressEvent.Callback,
    TSBPOP3LogEvent.Callback {
  /**
   * The access token used for XOAUTH2 authentication.
   */
  public String accessToken;
  /**
   * The command last sent to the server; credentials are hidden while authenticating.
   */
  public String lastCommand;
  /**
   * Counts the bytes of the message data being received, for logging purposes; -1 when no message is received.
   */
  public long messageBytesLeft;
  /**
   * Set once the first reply line to the last command has been received.
   */
  public boolean replyInProgress;
  /**
   * The user's password.
   */
  public String password;
  /**
   * The text of the session log, saved on disconnect.
   */
  public String sessionLogText;
  /**
   * The user's login.
   */
  public String username;
  /**
   * Set while authentication is running, so that credentials can be hidden in the log.
   */
  public boolean authInProgress;
  /**
   * Contains a comma-delimited list of authentication methods the client has to offer, according to the order it is
   * preferred.
   */
  public String authMethods;
  /**
   * The maximum line length passed to the POP3 client.
   */
  public int maxLineLength;
  /**
   * Set to true if UIDs should be requested for all messages.
   */
  public boolean requestUids;
  /**
   * The session log detail level: 0 - none, 1 - default, 2 - full.
   */
  public int logDetailLevel;
  /**
   * Directory for temporary message files; when empty, messages are kept in memory.
   */
  public String tempPath;
  /**
   * The listener for the client's events.
   */
  public ClientEventListener eventHandler;
  /**
   * The POP3 client instance.
   */
  public TElPOP3Client popClient;
  /**
   * Collects the session log while connected.
   */
  public TElStringList sessionLog;
  /**
   * The most recently loaded message, in a parsed form.
   */
  public MailMessage parsedMessage;
  /**
   * The messages on the server.
   */
  public final POP3MessageInfoStore messageList;
  /**
   * The capabilities reported by the server.
   */
  public final PopCapabilities transport;

  /**
   * Forwards each error reported by the POP3 client to the listener with an empty message text.
   * The fatal and disconnect flags are not passed on, and without a listener the error is not
   * reported anywhere by this method.
   */
  @Override
  public final void tsbErrorEventCallback(
      DestructibleObject sender,
      int errorCode,
      boolean fatal,
      boolean disconnect) {
    if (eventHandler != null) {
      eventHandler.fireError(errorCode, "");
    }
  }

  /**
   * Relays transfer progress to the listener and lets it cancel the transfer. Nothing happens when
   * no listener is attached, so the client's continue flag is left as it came in.
   */
  @Override
  public final void tsbProgressEventCallback(
      DestructibleObject sender,
      long total,
      long current,
      TSBBoolean canContinue) {
    if (eventHandler != null) {
      // The one-element array works as an in/out parameter. The listener may set it to false, and
      // the next statement copies that answer back into the client's flag, which decides whether
      // the transfer goes on.
      boolean[] continue_ = new boolean[]{canContinue.value};
      eventHandler.fireProgress(total, current, continue_);
      canContinue.value = ValueUtils.unpackBoolRef(continue_);
    }
  }

  /**
   * Turns the POP3 client's raw log lines into session log entries, prefixed "C: " for sent lines
   * and "S: " for received ones, and into listener events. A sent line resets replyInProgress, so
   * the first received line after a command is reported as its reply and every later line as reply
   * data.
   */
  @Override
  public final void tsbpop3LogEventCallback(
      DestructibleObject sender,
      TSBPOP3LogDirection logDirection,
      String logText) {
    // With log detail level 0 the session log is null, so without a listener there is nothing to
    // record and the line is dropped.
    if ((((eventHandler != null) || (sessionLog != null)))) {
      if ((logDirection == TSBPOP3LogDirection.popSent)) {
        // A new command has gone out, so the next received line will be treated as the first line
        // of its reply.
        replyInProgress = false;
        // Outside authentication, or at full log detail (level 2), the command is logged and
        // remembered as sent, credentials included.
        if ((!authInProgress || (logDetailLevel == 2))) {
          lastCommand = logText;
          // A RETR command starts the byte counter at zero. While the counter stays at -1,
          // received lines are logged one by one rather than summarised.
          if (SBStrUtils.stringStartsWith(logText, "RETR ", true)) {
            messageBytesLeft = 0;
          }
        } else {
          // While authenticating at default detail, known login commands keep only their verb and
          // their credentials are replaced by a marker. For example, "USER alice" is logged as
          // "USER [hidden]".
          String cleanCmd = "";
          if (SBStrUtils.stringStartsWith(logText, "USER ", true)) {
            cleanCmd = "USER [hidden]";
          } else {
            if (SBStrUtils.stringStartsWith(logText, "PASS ", true)) {
              cleanCmd = "PASS [hidden]";
            } else {
              if (SBStrUtils.stringStartsWith(logText, "APOP ", true)) {
                cleanCmd = "APOP [hidden]";
              } else {
                if (SBStrUtils.stringStartsWith(logText, "AUTH ", true)) {
                  {
                    // An AUTH line that splits into exactly two words, such as "AUTH PLAIN",
                    // carries no initial response and is kept as is. A longer one, such as "AUTH
                    // PLAIN abc=", becomes "AUTH PLAIN [hidden]".
                    String[] temp = SBStrUtils.stringSplit(logText, ' ', true);
                    if (((temp != null) && (temp.length == 2))) {
                      cleanCmd = logText;
                    } else {
                      // keep the command and the mechanism, hide the initial response
                      cleanCmd = (((temp[0] == null) ? (" ") : (temp[0] + " "))
                          + ((temp[1] == null) ? ("") : (temp[1])) + " ")
                          + ("[hidden]");
                    }
                  }
                }
              }
            }
          }

          // A recognised command replaces both lastCommand and the logged text. Any other
          // non-empty line sent during authentication is logged only as "[hidden]", and
          // lastCommand keeps the previous command.
          if (!ValueUtils.isNullOrEmpty(cleanCmd)) {
            lastCommand = cleanCmd;
            logText = cleanCmd;
          } else {
            if (!ValueUtils.isNullOrEmpty(logText)) {
              logText = "[hidden]";
            } else {
              logText = cleanCmd;
            }
          }
        }

        if (sessionLog != null) {
          sessionLog.add((logText == null)
            ? ("C: ") : ("C: ")
            + ((logText)));
        }

        // The listener receives the same text as the session log, so credentials are masked there
        // as well.
        if (eventHandler != null) {
          eventHandler.fireCommand(logText);
        }
      } else {
        // The first line after a command is the reply status line. It is passed to the listener
        // together with lastCommand so the two can be paired.
        if (!replyInProgress) {
          replyInProgress = true;
          if (sessionLog != null) {
            sessionLog.add((logText == null) ? ("S: ")
              : ("S: ") + (((logText))));
          }

          if (eventHandler != null) {
            eventHandler.fireCommandReply(lastCommand, logText);
          }
        } else {
          if (sessionLog != null) {
            // The counter is negative when no message is being received, so every reply line is
            // logged as it arrives.
            if ((messageBytesLeft < 0)) {
              sessionLog.add((logText == null) ? ("S: ")
                : ("S: ") + (((logText))));
            } else {

              // A lone "." ends a multi-line response. During a RETR, the message lines themselves
              // are not logged; a single summary with the counted size is written, then the
              // terminator, and counting stops at -1.
              if ((logText != null)
                && logText.equals(Character.toString('.'))) {
                String tempStr = Long.toString(messageBytesLeft);
                tempStr = (((((tempStr == null))
                    ? ("S: [message data ") : ("S: [message data ")
                    + (((tempStr))))) + (" bytes]"));
                sessionLog.add(tempStr);
                sessionLog.add((logText == null) ? ("S: ")
                  : ("S: ") + ((logText)));
                messageBytesLeft = -1;
              } else {
                // Each message line adds its length plus 2 for the line ending. For example, the
                // lines "Subject: x" (10 characters) and "" (empty) add 12 + 2 = 14 bytes.
                messageBytesLeft = messageBytesLeft + 2
                  + ((logText == null) ? (0) : (logText.length()));
              }
            }
          }

          // Every line after the first reaches the listener as reply data, message lines included,
          // whether or not a session log is kept.
          if (eventHandler != null) {
            eventHandler.fireCommandReplyData(lastCommand, logText);
          }
        }
      }
    }

  }

  /**
   * Retrieves the message at the given index to a file.
   */
  public final void saveMessageToFile(int msgNumber, String targetFileName) {
    // Ensure we're connected
    checkConnected();

    // The file stream is closed in the finally block even when retrieval fails. An
    // OperationException passes through unchanged, while any other exception is wrapped.
    try {
      // Try to create a fileStream
      TElFileStream fileStream = new TElFileStream(targetFileName, 0x1
        | 0x40);

      // retrieve the message
      try {
        // The index selects a record from the list built by loadMessageList, so that method has to
        // run first. The record's kind field holds the message index the server reported.
        popClient.receiveMessage(messageList.getRecord(msgNumber).kind,
          fileStream);
      } finally {
        fileStream.close();
      }
    } catch (OperationException ex) {
      throw ex;
    } catch (Exception ex) {
      throw CodeUtils.throwWrapped(ex);
    }
  }

  /**
   * Loads the list of messages from the server, with their UIDs if requested and supported by the server.
   */
  public final void loadMessageList() {
    // Empty the message list
    messageList.clearElements();

    // Check we are connected
    checkConnected();

    // Retrieve the list of messages
    TElPOP3MessageListRef messages = new TElPOP3MessageListRef();

    // The message list was emptied before the connection check, so it stays empty if the check or
    // this request fails.
    try {
      popClient.getMessageList(messages);
    } catch (Exception ex) {
      throw CodeUtils.throwWrapped(ex);
    }

    // ... and copy it to an internal collection
    for (int i = 0,
         messageCount = ((messages.Value == null) ? (0)
           : (messages.Value.length)); i != messageCount; i++) {
      // Each record stores the server's message index in kind and the message size in timestamp.
      // saveMessageToFile and writeMessage read kind back.
      POP3MessageInfoData messageData = new POP3MessageInfoData();
      messageData.kind = messages.Value[i].Index;
      messageData.timestamp = messages.Value[i].Size;
      messageList.addRecord(messageData);
    }

    // If the client was configured to do so,
    // ... request the unique IDs of the messages
    if (requestUids && popClient.getExtUIDLSupported()) {
      TElPOP3MessageIDListRef msgIds = new TElPOP3MessageIDListRef();
      popClient.getMessageIDList(msgIds);
      for (int i = 0,
           idCount = ((msgIds.Value == null) ? (0)
             : (msgIds.Value.length)); i != idCount; i++) {
        // IDs are matched to records by position: the i-th ID goes to the i-th record. This
        // assumes the ID list follows the same order as the message list and is no longer than it.
        messageList.getRecord(i).label = msgIds.Value[i].ID;
      }
    }

  }

  /**
   * The TLS callbacks below only forward their arguments to the listener and do nothing without
   * one.
   */
  @Override
  public final void endSession(String error) {
    if (eventHandler != null) {
      eventHandler.fireTLSShutdown(error);
    }
  }

  /**
   * The listener may change the accept flag to override the result of certificate chain
   * validation.
   */
  @Override
  public final void validateChain(
      String encodedChain,
      String message,
      boolean[] accept) {
    if (eventHandler != null) {
      eventHandler.fireTLSCertValidate(encodedChain, message, accept);
    }
  }

  @Override
  public final void applyClientKeyHint(String serverHint, String keyId) {
    if (eventHandler != null) {
      eventHandler.fireTLSPSK(serverHint, keyId);
    }
  }

  /**
   * The status and the certificate are joined with ";". For example, "good" and "abc" give
   * "good;abc", and a null status gives ";abc".
   */
  @Override
  public final void setOcspStatus(String certificateStatus, String certificate) {
    if (eventHandler != null) {
      eventHandler.fireNotification(
        "TLSExtensions.CertificateStatus",
        ((certificateStatus == null) ? (";")
          : (((certificateStatus))
            + (";"))) + ((certificate == null) ? ("") : (certificate)));
    }
  }

  @Override
  public final void prepareSession(String protocolVersion, boolean[] skip) {
    if (eventHandler != null) {
      eventHandler.fireTLSHandshake(protocolVersion, skip);
    }
  }

  @Override
  public final void saveSessionData(String fileName, String data) {
    if (eventHandler != null) {
      eventHandler.fireTLSCertNeeded(fileName, data);
    }
  }

  @Override
  public final void handleSessionEstablished(
      String connectionParams,
      String certificateDetails,
      String cipherSuite,
      byte[] id,
      boolean[] reused) {
    if (eventHandler != null) {
      eventHandler.fireTLSEstablished(
        connectionParams,
        certificateDetails,
        cipherSuite,
        id,
        reused);
    }
  }

  /**
   * External signing requests are forwarded with an empty first argument.
   */
  @Override
  public final void handleRemoteSignResult(
      String certificate,
      String signAlgorithm,
      String signRes,
      String[] error) {
    if (eventHandler != null) {
      eventHandler.fireExternalSign("", certificate, signAlgorithm, signRes, error);
    }
  }

  /**
   * Disconnects and restores the default settings.
   */
  public final void resetState() {
    // Errors from disconnect are swallowed, so the reset always goes on to restore the defaults.
    try {
      disconnect();
    } catch (Throwable ex) {
      // Silently swallow the exception
    }
    // reset components
    if (parsedMessage != null) {
      parsedMessage = null;
    }
    // reset fields
    lastCommand = "";
    messageBytesLeft = -1;
    replyInProgress = false;
    password = "";
    username = "";
    authInProgress = false;
    // Default preference order. When connecting, the first entry here that the server also offers
    // is tried.
    authMethods = "SCRAM-SHA-256,SCRAM-SHA-1,DIGEST-MD5,CRAM-MD5,APOP,PLAIN,USER";
    // Passed to the POP3 client on each connect, so a change takes effect only on the next
    // connection.
    maxLineLength = 10000;
    requestUids = false;
    // Default detail: the session log is kept, but credentials are masked during authentication.
    logDetailLevel = 1;
    // An empty temp path makes loadMessage and writeMessage keep messages in memory.
    tempPath = "";

  }

  /**
   * Connects to the server and authenticates with the first preferred method that the server supports.
   */
  public final void connect(String hostName, int port) {
    // A missing host is rejected before any state is touched.
    if (ValueUtils.isNullOrEmpty(hostName)) {
      ValueUtils.throwHexError(1048577, "No address specified");
    }
    // A non-null popClient means a connection is open. Only one connection per instance is
    // allowed, and disconnect has to run first.
    if (popClient != null) {
      ValueUtils.throwHexError(1048579, "The component is already connected");
    }

    // Void the previously loaded message, if any
    parsedMessage = null;

    // Reset the transport state
    transport.reset();

    // Void the message list and the session log
    messageList.clearElements();
    sessionLogText = "";

    // Level 0 keeps no session log at all. Otherwise the existing list is reused and cleared.
    if (logDetailLevel == 0) {
      sessionLog = null;
    } else {
      if ((sessionLog == null)) {
        sessionLog = new TElStringList();
      } else {
        sessionLog.clear();
      }

    }

    // Set up the POP3 client
    popClient = new TElPOP3Client();
    // The inherited TLS event handlers are attached to the new client before any settings are
    // applied.
    registerSslEvents(popClient);

    // These callbacks route errors, log lines and progress back to this object's handler methods
    // above.
    popClient.setOnError(new TSBErrorEvent(this));
    popClient.setOnLog(new TSBPOP3LogEvent(this));
    popClient.setOnProgress(new TSBProgressEvent(this));

    popClient.setAddress(hostName);
    popClient.setAutoCAPA(TSBPOP3AutoCAPAMode.capaBoth);
    popClient.setMaxLineLength(maxLineLength);
    popClient.setPort(port);

    // Inherited settings are applied before the TLS mode chosen below.
    configureClient(popClient);

    // 0 - by port, 1 - no TLS, 2 - explicit TLS, 3 - implicit TLS
    switch (ConnectionSettings.tlsMode) {
      case 0:
        if ((port != 995)) {
          popClient.setUseSSL(false);
        } else {
          popClient.setUseSSL(true);
          popClient.setSSLMode(TSBSSLMode.smImplicit);
        }

        break;
      case 3:
        popClient.setUseSSL(true);
        popClient.setSSLMode(TSBSSLMode.smImplicit);
        break;
      case 2:
        popClient.setUseSSL(true);
        popClient.setSSLMode(TSBSSLMode.smExplicit);
        break;
      case 1:
        popClient.setUseSSL(false);
        break;
    }

    flushCertStorages();

    // Establish the connection
    fireIntercept(0, "POP3Client.BeforeConnect.Client", popClient);
    // If opening fails, abortConnect closes the connection and sets popClient back to null so
    // connect can be retried. The original exception is then rethrown.
    try {
      popClient.open();
    } catch (Exception ex) {
      abortConnect();
      throw CodeUtils.throwWrapped(ex);
    }
    // When tunnelInfo.flags equals 3, the web tunnel's response headers and body are copied into
    // tunnelInfo.
    if ((tunnelInfo.flags == 3)) {
      tunnelInfo.algorithm = popClient.getWebTunnelResponseHeaders()
        .getText();
      tunnelInfo.value = popClient.getWebTunnelResponseBody();
    }

    CrestCallbacks.logConnectionInfo(popClient.getConnectionInfo());
    // Capabilities are read right after connecting and read again after a successful login.
    transport.loadCapabilities(popClient);
    fireIntercept(0, "POP3Client.AfterConnect.Client", popClient);
    // try sasl
    {
      // get the list of SASL mechanisms
      String sasl = "";
      // Builds a comma-separated list of the SASL mechanisms the server advertises that also have
      // a local client implementation. For example, server mechanisms SCRAM-SHA-1 and one without
      // a local client give "SCRAM-SHA-1".
      for (int i = 0,
           mechanismCount = ((popClient.getExtSASLMechanisms() == null) ? (0)
             : (popClient.getExtSASLMechanisms().length)); i != mechanismCount; i++) {
        if ((SBSASL.createSASLClient(popClient.getExtSASLMechanisms()[i]) != null)) {
          if (ValueUtils.isNullOrEmpty(sasl)) {
            sasl = popClient.getExtSASLMechanisms()[i];
          } else {
            sasl = ((sasl == null) ? (",") : (sasl + ","))
              + popClient.getExtSASLMechanisms()[i];
          }

        }

      }

      // add other mechanisms to the list
      if (popClient.getExtAPOPSupported()) {
        if (ValueUtils.isNullOrEmpty(sasl)) {
          sasl = "APOP";
        } else {
          sasl = ((sasl == null) ? (",") : (sasl + ",")) + "APOP";
        }

      }
      if (popClient.getExtUSERSupported()) {
        if (ValueUtils.isNullOrEmpty(sasl)) {
          sasl = "USER";
        } else {
          sasl = ((sasl == null) ? (",") : (sasl + ",")) + "USER";
        }

      }

      // generate an error if the list is empty (that is, none of the client's
      // mechanisms are supported by the server)
      if (ValueUtils.isNullOrEmpty(sasl)) {
        ValueUtils.throwHexError(108555,
          "No authentication methods supported by both the client and the server");
      }

      String[] supportedMechanisms = SBStrUtils.stringSplit(sasl,
        (char) ',', true);
      // When an access token is set and the server offers XOAUTH2, that method is put in front of
      // authMethods unless already listed. For example, "PLAIN,USER" becomes "XOAUTH2,PLAIN,USER",
      // and the change stays for later connections.
      if (!ValueUtils.isNullOrEmpty(accessToken)) {
        for (int i = 0,
             supportedCount = ((supportedMechanisms == null) ? (0)
               : (supportedMechanisms.length)); i != supportedCount; i++) {
          if (ValueUtils.equalsIgnoreCaseNullable("XOAUTH2",
              supportedMechanisms[i])) {
            boolean found = false;
            for (int j1 = 0,
                 methodCount = ((SBStrUtils.stringSplit(
                   authMethods,
                   (char) ',',
                   (boolean) true) == null) ? (0)
                   : (SBStrUtils.stringSplit(authMethods,
                     (char) ',',
                     (boolean) true).length)); j1 != methodCount; j1++) {
              if (ValueUtils.equalsIgnoreCaseNullable(
                  "XOAUTH2",
                  SBStrUtils.stringSplit(authMethods,
                    (char) ',',
                    true)[j1])) {
                found = true;
                break;
              }
            }
            if (!found) {
              authMethods = (authMethods == null)
                ? ("XOAUTH2,") : ("XOAUTH2," + authMethods);
            }
            break;
          }
        }
      }
      // The listener is told which methods both sides support before any attempt is made.
      if ((eventHandler != null)) {
        eventHandler.fireAuthStart(sasl);
      }
      // Turns on credential masking in the log callback. The finally block below turns it off
      // again.
      authInProgress = true;
      boolean loggedIn = false;
      try {
        // Each pass makes one login attempt. The loop ends only on success or when an exception is
        // rethrown.
        while (true) {
          // select a preferred authentication mechanism
          String selectedMechanism = "";
          // The method is chosen by the client's preference order, not the server's. With the
          // default authMethods and the list "SCRAM-SHA-1,APOP,USER", SCRAM-SHA-256 is not
          // offered, so SCRAM-SHA-1 is selected.
          search:
          for (int i = 0,
               methodCount = ((SBStrUtils.stringSplit(
                 authMethods,
                 (char) ',',
                 (boolean) true) == null) ? (0)
                 : (SBStrUtils.stringSplit(authMethods,
                   (char) ',',
                   (boolean) true).length)); i != methodCount; i++) {
            for (int j = 0,
                 supportedCount = ((supportedMechanisms == null) ? (0)
                   : (supportedMechanisms.length)); j != supportedCount; j++) {
              if (ValueUtils
                .equalsIgnoreCaseNullable(
                  SBStrUtils.stringSplit(authMethods,
                    (char) ',',
                    true)[i],
                  supportedMechanisms[j])) {
                selectedMechanism = SBStrUtils
                  .stringSplit(authMethods,
                    (char) ',',
                    true)[i];
                break search;
              }
            }

          }

          // configure the client
          popClient.setUsername(username);
          popClient.setPassword("");
          popClient.setAuthorization(
            (short) 0x0001,
            false);
          popClient
            .setAuthorizationPriorities(
              (short) 0x0001,
              0);
          popClient
            .setAuthorization(
              (short) 0x0002,
              false);
          popClient
            .setAuthorizationPriorities(
              (short) 0x0002,
              0);
          popClient
            .setAuthorization(
              (short) 0x0004,
              false);
          popClient
            .setAuthorizationPriorities(
              (short) 0x0004,
              0);
          popClient.clearSASLMechanisms();

          // USER enables flag 0x0001 and APOP enables flag 0x0002, each with priority 10 and the
          // password. Any other name is set up as a SASL mechanism under flag 0x0004.
          if (SBStrUtils.stringEqualsIgnoreCase(
              selectedMechanism, "USER")) {
            popClient
              .setAuthorization(
                (short) 0x0001,
                true);
            popClient
              .setAuthorizationPriorities(
                (short) 0x0001,
                10);
            popClient.setPassword(password);
          } else {
            if (SBStrUtils.stringEqualsIgnoreCase(
                selectedMechanism, "APOP")) {
              popClient
                .setAuthorization(
                  (short) 0x0002,
                  true);
              popClient
                .setAuthorizationPriorities(
                  (short) 0x0002,
                  10);
              popClient.setPassword(password);
            } else {
              // must be sasl
              popClient
                .setAuthorization(
                  (short) 0x0004,
                  true);
              popClient
                .setAuthorizationPriorities(
                  (short) 0x0004,
                  10);
              popClient.setSASLMechanism(
                selectedMechanism, true);
              popClient
                .setSASLMechanismPriorities(
                  selectedMechanism,
                  10);
              // XOAUTH2 sends the access token in the password slot. The other SASL mechanisms use
              // the password.
              if (ValueUtils.equalsIgnoreCaseNullable(
                  selectedMechanism, "XOAUTH2")) {
                popClient
                  .setPassword(accessToken);
              } else {
                popClient
                  .setPassword(password);
              }

            }

          }

          try {
            // attempt to login
            fireIntercept(0,
              "POP3Client.BeforeLogin.Client",
              popClient);
            // After a successful login, capabilities are reloaded, the listener is notified, and
            // the loop ends.
            popClient.login();

            transport.loadCapabilities(popClient);

            if ((eventHandler != null)) {
              eventHandler
                .fireAuthSucceeded(selectedMechanism);
            }
            loggedIn = true;
            break;
          } catch (EObnoRixError e) {
            if ((eventHandler == null)) {
              throw CodeUtils.throwWrapped(e);
            } else {
              // the listener decides whether to retry
              boolean[] retry = new boolean[]{false};
              // The supplementary error code is reported when it is non-zero; otherwise the main
              // error code is used.
              int errorCode = (((e.getSupplErrorCode() != 0)))
                ? (e.getSupplErrorCode())
                : (e.getErrorCode());
              eventHandler.fireAuthFailed(selectedMechanism,
                errorCode,
                e.getMessage(),
                popClient
                  .getLastReply(),
                retry);
              if (!ValueUtils.unpackBoolRef(retry)) {
                throw CodeUtils.throwWrapped(e);
              }
            }
          } catch (Exception ex) {
            throw CodeUtils.throwWrapped(ex);
          }

        }
      } finally {
        // On failure, the connection is closed here so popClient returns to null. The finally
        // block also turns masking off in every case.
        authInProgress = false;
        if (!loggedIn) {
          abortConnect();
        }
      }
      fireIntercept(0, "POP3Client.AfterLogin.Client", popClient);
    }
  }

  /**
   * When the owner implements ClientEventListener it becomes the event listener. Otherwise events
   * go nowhere until eventHandler is set.
   */
  public Pop3Client(Object owner, Object managedTarget) {
    super(owner, managedTarget);
    if ((owner instanceof ClientEventListener)) {
      eventHandler = (ClientEventListener) (owner);
    }

    popClient = null;
    sessionLog = null;
    parsedMessage = null;
    messageList = new POP3MessageInfoStore();
    transport = new PopCapabilities();

    // register the traffic counters
    CrestCallbacks.registerSentCounter(new SentBytesCounter(this));
    CrestCallbacks.registerReceivedCounter(new BytesReceivedCounter(this));

    // popClient is still null here, so the disconnect inside resetState does nothing and only the
    // defaults are set.
    resetState();
  }

  /**
   * The base state is reset first, then this class's connection and defaults.
   */
  @Override
  public final void reset() throws ClassNotFoundException {
    super.reset();
    resetState();
  }

  /**
   * Empties the access token, so later connects stop adding XOAUTH2 to the preference list.
   */
  public final void clearAccessToken(String newAccessToken) {
    this.accessToken = "";
  }

  /**
   * The value also goes to an open client, so a listener can change it before a login retry.
   */
  public final void setPassword(String value) {
    password = value;
    if ((popClient != null)) {
      popClient.setPassword(value);
    }
  }

  public final void setUsername(String value) {
    username = value;
    if ((popClient != null)) {
      popClient.setUsername(value);
    }
  }

  /**
   * Closes the connection and keeps the text of the session log.
   */
  public final void disconnect() {
    // Does nothing when no connection is open.
    if (popClient != null) {

      // disconnect client
      transport.reset();

      messageList.onClear();
      messageList.clearElements();
      // The validated certificate buffer is emptied before the client is closed.
      try {
        try {
          validatedCertBuffer.onClear();
          validatedCertBuffer.clearElements();
          popClient.close(false);
        } catch (Exception ex) {
          throw CodeUtils.throwWrapped(ex);
        }
      } finally {
        if ((sessionLog != null)) {
          sessionLogText = sessionLog.getText();
        }

        clearCertStorages();

        popClient = null;
        sessionLog = null;
      }
    }

  }

  /**
   * Closes a connection that could not be completed, keeping the original error.
   */
  private void abortConnect() {
    // Errors from disconnect are dropped so the caller can rethrow the error that caused the
    // abort.
    try {
      disconnect();
    } catch (Throwable ex) {
      // The original error is reported instead
    }
  }

  /**
   * Checks to see if the client is currently connected to the POP3 server.
   */
  public final void checkConnected() {
    // Every operation that talks to the server calls this first.
    if ((popClient == null)) {
      ValueUtils.throwHexError(1048579,
        "The client is not connected");
    }
  }

  /**
   * Handles the properties this class owns and hands any other name to the base class. Names are
   * matched without regard to case.
   */
  @Override
  public final void setProperty(String propertyName, String propertyValue) {
    if (ValueUtils.equalsIgnoreCaseNullable(propertyName, "Authentications")) {
      String[] authList;
      // Entries are trimmed, upper-cased and checked; empty ones are skipped. For example, "
      // plain, ,user " becomes "PLAIN,USER". Only APOP, USER and names with a local SASL client
      // are accepted, and any other name raises an error.
      propertyValue = SBStrUtils.stringTrim(propertyValue);
      if (ValueUtils.isNullOrEmpty(propertyValue)) {
        ValueUtils.throwHexError(1048577,
          "No authentication method(s) specified");
      }

      authList = SBStrUtils.stringSplit(propertyValue, (char) ',', true);
      propertyValue = "";
      for (int i = 0,
           authCount = ((authList == null) ? (0) : (authList.length)); i != authCount; i++) {
        String currentAuth = SBStrUtils.stringTrim(authList[i]);
        if (!ValueUtils.isNullOrEmpty(currentAuth)) {
          if (SBStrUtils.stringEqualsIgnoreCase(currentAuth, "APOP") || SBStrUtils.stringEqualsIgnoreCase(
              currentAuth, "USER")
            || SBSASL.createSASLClient(currentAuth) != null) {
            if (ValueUtils.isNullOrEmpty(propertyValue)) {
              propertyValue = SBStrUtils.stringToUpper(currentAuth);
            } else {
              propertyValue = ((propertyValue == null) ? (",") : (propertyValue + ","))
                + SBStrUtils.stringToUpper(currentAuth);
            }

          } else {
            ValueUtils
              .throwFormattedIndexError(1048577,
                "The following authentication method is not supported: %s",
                currentAuth);
          }

        }

      }

      // A value made only of commas or spaces is rejected as well.
      if (ValueUtils.isNullOrEmpty(propertyValue)) {
        ValueUtils.throwHexError(1048577,
          "No authentication method(s) specified");
      }

      authMethods = propertyValue;
    } else if (ValueUtils.equalsIgnoreCaseNullable(propertyName, "MaxLineLength")) {
      // The value is parsed as a long and cast to int. A parse failure raises a formatted "Invalid
      // Int32 value" error.
      try {
        maxLineLength = (int) (ValueUtils.parseLongValue(propertyValue));
      } catch (Throwable ex) {
        ValueUtils.throwFormatted("Invalid Int32 value (%s)",
          propertyValue);
      }

    } else if (ValueUtils.equalsIgnoreCaseNullable(propertyName, "RequestUIDs")) {
      requestUids = TypeConverter.parseBoolean(propertyValue);
    } else if (ValueUtils.equalsIgnoreCaseNullable(propertyName, "SessionLogDetails")) {
      // The level decides at the next connect whether a session log is kept. Full detail (level 2)
      // is also read live while logging, where it stops credential masking.
      if (ValueUtils.equalsIgnoreCaseNullable(propertyValue, "none")) {
        logDetailLevel = 0;
      } else if (ValueUtils.isNullOrEmpty(propertyValue)
          || ValueUtils.equalsIgnoreCaseNullable(propertyValue, "default")) {
        logDetailLevel = 1;
      } else if (ValueUtils.equalsIgnoreCaseNullable(propertyValue, "full")) {
        logDetailLevel = 2;
      } else {
        ValueUtils.throwHexError(1048580, "Invalid value");
      }
    } else if (ValueUtils.equalsIgnoreCaseNullable(propertyName, "TempPath")) {
      tempPath = propertyValue;
    } else {
      super.setProperty(propertyName, propertyValue);
    }

  }

  /**
   * Reads back the same properties in the form setProperty accepts. RequestUIDs is returned as
   * "True" or "False".
   */
  @Override
  public final String getProperty(String propertyName) {
    String result = "";
    if (ValueUtils.equalsIgnoreCaseNullable(propertyName, "Authentications")) {
      result = authMethods;
    } else if (ValueUtils.equalsIgnoreCaseNullable(propertyName, "MaxLineLength")) {
      result = Long.toString(maxLineLength);
    } else if (ValueUtils.equalsIgnoreCaseNullable(propertyName, "RequestUIDs")) {
      result = ((requestUids) ? ("True") : ("False"));
    } else if (ValueUtils.equalsIgnoreCaseNullable(propertyName, "SessionLogDetails")) {
      switch (logDetailLevel) {
        case 0:
          result = "none";
          break;
        case 1:
          result = "default";
          break;
        case 2:
          result = "full";
          break;
      }
    } else if (ValueUtils.equalsIgnoreCaseNullable(propertyName, "TempPath")) {
      return tempPath;
    } else {
      result = super.getProperty(propertyName);
    }

    return result;
  }

  /**
   * Retrieves the message at the given index and parses it into {@link #parsedMessage}.
   */
  public final void loadMessage(int index) {
    // parsedMessage is cleared before the connection check, so any failure leaves it null.
    String tmpFileName = null;
    parsedMessage = null;
    checkConnected();
    // if temporary directory is specified, save message to a temporary file
    if (!ValueUtils.isNullOrEmpty(tempPath)) {
      {
        try {
          // create a temporary filename
          tmpFileName = SBStrUtils.pathConcatenate(tempPath,
            SBUtils.generateGUID());

          // retrieve the message to the file
          saveMessageToFile(index, tmpFileName);

          // parse the file with the MailReader
          MailReader reader = new MailReader(null, null);

          reader.parseFile(tmpFileName);

          // Since parsedMessage was set to null above, a non-null result is copied into a new
          // MailMessage. A null result leaves parsedMessage null.
          if (reader.messageFields != parsedMessage) {
            if ((reader.messageFields == null)) {
              parsedMessage = null;
            } else {
              if ((parsedMessage == null)) {
                parsedMessage = new MailMessage();
              }
              parsedMessage.copyFrom(reader.messageFields);
            }

          }

        } finally {
          if (tmpFileName != null) {
            // clean the temporary file
            new File(tmpFileName).delete();
          }
        }
      }
    } else {
      // if no temporary directory is specified, save message in memory
      ByteArrayOutputStream memStream = new ByteArrayOutputStream();
      // Without a temp path, the whole message is collected in memory and parsed from the
      // resulting byte array.
      writeMessage(index, memStream);
      final byte[] mem = memStream.toByteArray();
      // parse the message with the MailReader
      MailReader reader = new MailReader(null, null);
      reader.parseStream(new ByteArrayInputStream(mem));
      if (reader.messageFields != parsedMessage) {
        if ((reader.messageFields == null)) {
          parsedMessage = null;
        } else {
          if ((parsedMessage == null)) {
            parsedMessage = new MailMessage();
          }
          parsedMessage.copyFrom(reader.messageFields);
        }
      }

    }

  }

  /**
   * Retrieves a message into the given stream through an intermediate stream. That stream is
   * memory-backed when tempPath is empty and a temporary file in tempPath otherwise.
   */
  public final void writeMessage(int index, OutputStream stream) {
    // Ensure we're connected
    checkConnected();

    TElStream receiver = null;
    if ((ValueUtils.isNullOrEmpty(tempPath))) {
      // receive message to the memory stream
      receiver = new TElMemoryStream(null, stream);
    } else {
      // receive the message to temporary file stream
      receiver = new TElTempFileStream(tempPath, stream);
    }

    // The intermediate stream is closed even when retrieval fails. Exceptions from receiveMessage
    // are wrapped before being rethrown.
    try {
      // retrieve the message
      try {
        popClient.receiveMessage(messageList.getRecord(index).kind, receiver);
      } catch (Exception ex) {
        throw CodeUtils.throwWrapped(ex);
      }
    } finally {
      receiver.close();
    }

  }

}
