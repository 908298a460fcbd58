/*
 * Wraps an SMTP client object behind string-keyed properties, a connect/login routine, send
 * methods and event forwarding. connect builds a fresh TElSMTPClient from the public fields and
 * picks a TLS mode. It then opens the connection and, when a login is wanted, chooses the first
 * configured authentication method that the server also offers, retrying while a listener asks it
 * to. sendStream, sendFile and sendMessage hand data to that live client, and disconnect drops it
 * and saves the transcript. The client's sent and received callbacks turn protocol traffic into
 * "C: "/"S: " transcript lines and listener events, using inData, awaitingReply and lastCommand to
 * summarise message data and to mask credentials.
 */
package app.signing;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;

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
import obnorix.Base.TSBReceivedTextDataEvent;
import obnorix.Base.TSBSentTextDataEvent;
import obnorix.Mail.SBSMTPClient;
import obnorix.Mail.TElSMTPClient;
import obnorix.SSL.TSBSSLMode;
import app.crypto.support.EventSender;

public final class SmtpComponent extends TlsClientEventHandler implements TSBErrorEvent.Callback, TSBProgressEvent.Callback, TSBReceivedTextDataEvent.Callback, TSBSentTextDataEvent.Callback{
  /**
   * Used as the password when XOAUTH2 is chosen; a non-empty token alone triggers a login in
   * connect and moves XOAUTH2 to the front of authMethods if the server offers it.
   */
  public String accessToken;

  public String domain;
  public int sendBufferSize;

  /**
   * The last client command as written to the transcript, passed along with each server reply to
   * the listener; DATA or a BDAT prefix here switches on inData.
   */
  public String lastCommand;

  /**
   * True from sending DATA or BDAT until a second reply in a row arrives; while true, sent text is
   * counted as message data rather than logged line by line.
   */
  public boolean inData;

  /**
   * Set by each received reply and cleared by each command sent outside data mode, so a reply seen
   * while it is already true marks the end of the data phase.
   */
  public boolean awaitingReply;

  /**
   * Running count of message bytes in the current data phase, reset when DATA or BDAT is sent; it
   * grows only while a transcript list exists.
   */
  public long dataBytesSent;

  public String password;

  /**
   * Filled from transcriptList when disconnecting and emptied at the start of each connect.
   */
  public String transcriptText;

  public String username;

  /**
   * True only while connect runs its login loop; it makes the sent-text callback mask credentials.
   */
  public boolean authenticating;

  /**
   * Ordered, comma-separated preference list; the first entry the server also supports is tried at
   * login.
   */
  public String authMethods;

  public int binaryChunkSize;

  public boolean binaryMode;

  /**
   * Bit mask built from SBSMTPClient.sdnSuccess, sdnFailure and sdnDelay.
   */
  public short dsnOptions;

  public short dsnReturnType;

  public boolean forceLogin;

  public boolean removeBcc;

  /**
   * 0 disables the transcript, 1 logs with credentials masked, 2 logs credentials too.
   */
  public int sessionLogLevel;

  /**
   * When non-empty, outgoing data is staged through files under this directory instead of memory.
   */
  public String tempPath;

  /**
   * Assigned only in the constructor; when null, events are dropped and a failed login is rethrown
   * without a retry.
   */
  public SMTPClientEvents listener;

  /**
   * Non-null exactly while connected; connect refuses to run while it is set and disconnect clears
   * it.
   */
  public TElSMTPClient client;

  public TElStringList transcriptList;

  public MailMessageFields message;

  /**
   * Refreshed from the client after opening and after a successful login, and reset on disconnect.
   */
  public final SmtpCapabilities connectionTracker;

  /**
   * Wraps the caller's stream in a temp-file stream when tempPath is set, otherwise in a memory
   * stream, and frees the wrapper after sending whether or not the send fails.
   */
  public void sendStream(InputStream s) {
    if (s == null) {
      ValueUtils.raiseError(1048577, "No input stream provided");
    }

    if (client == null) {
      ValueUtils.raiseError(1048579, "The client is not connected");
    }

    TElStream tstream = null;

    try {
      if (!ValueUtils.isNullOrEmpty(tempPath)) {
        tstream = new TElTempFileStream(tempPath, s);
      } else {
        tstream = new TElMemoryStream(s, null);
      }
    } catch (Exception ex) {
      ExceptionConverter.raise(ex);
    }
    try {
      client.send(tstream);
    } catch (Exception ex) {
      ExceptionConverter.raise(ex);
    } finally {
      if (tstream != null) {
        tstream.Free();
      }
    }
  }

  /**
   * Opens the named file as a TElFileStream, sends it over the live client and frees the stream in
   * all cases.
   */
  public void sendFile(String filename) {
    if (ValueUtils.isNullOrEmpty(filename)) {
      ValueUtils.raiseError(1048577, "The filename is not set");
    }

    if (client == null) {
      ValueUtils.raiseError(1048579, "The client is not connected");
    }

    TElFileStream fstream = null;

    try {
      fstream = new TElFileStream(filename, 66);
      client.send(fstream);
    } catch (ComponentException ex) {
      throw ex;
    } catch (Exception ex) {
      ExceptionConverter.raise(ex);
    } finally {
      if (fstream != null) {
        fstream.Free();
      }
    }
  }

  /**
   * Copies the message into a new MailWriter and serialises it. With tempPath set, it writes to a
   * file named by a fresh GUID, sends it through sendFile and deletes the file in the finally
   * block even when sending fails. Otherwise it builds the whole message in memory and passes it
   * to sendStream.
   */
  public void sendMessage() {
    if (message == null) {
      ValueUtils.raiseError(1048578, "No mail message has been provided");
    }

    if (client == null) {
      ValueUtils.raiseError(1048579, "The client is not connected");
    }

    try {
      if (!ValueUtils.isNullOrEmpty(tempPath)) {
        String fileName = SBStrUtils.pathConcatenate(tempPath, SBUtils.generateGUID());
        try {
          MailWriter mw = new MailWriter(null, null);
          MailMessageFields target = mw.mailMessage;
          // The identity check skips assigning a message onto itself.
          if (message != target) {
            if (message == null) {
              target.clear();
            } else {
              target.assign(message);
            }
          }
          mw.writeFile(fileName);
          sendFile(fileName);
        } finally {
          (new File(fileName)).delete();
        }
      } else {
        ByteArrayOutputStream ms = new ByteArrayOutputStream();
        MailWriter mw = new MailWriter(null, null);
        MailMessageFields target = mw.mailMessage;
        if (this.message != target) {
          if (this.message == null) {
            target.clear();
          } else {
            target.assign(this.message);
          }
        }
        mw.writeTo(ms);
        sendStream(new ByteArrayInputStream(ms.toByteArray()));
      }
    } catch (ComponentException ex) {
      throw ex;
    } catch (Exception ex) {
      ExceptionConverter.raise(ex);
    }
  }

  /**
   * Closes any connection, ignoring errors, and restores every setting to its default; the
   * constructor and reset both rely on this.
   */
  public final void cleanupTransientValues() {
    try {
      disconnect(true);
    } catch (Throwable ex) {
    }

    if (message != null) {
      message = null;
    }

    accessToken = "";
    domain = "";
    lastCommand = "";
    inData = false;
    awaitingReply = false;
    password = "";
    transcriptText = "";
    username = "";
    // Default preference order for login methods.
    authMethods = "SCRAM-SHA-256,SCRAM-SHA-1,DIGEST-MD5,CRAM-MD5,LOGIN,PLAIN";
    binaryChunkSize = (int) -32768;
    binaryMode = false;
    dsnOptions = (short) 0;
    dsnReturnType = (short) SBSMTPClient.srtHeaders;
    forceLogin = true;
    removeBcc = true;
    sendBufferSize = (int) 65536;
    sessionLogLevel = 1;
    tempPath = "";
  }

  @Override
  public void tsbErrorEventCallback (EventSender sender, int ErrorCode, boolean ErrorString_Null, boolean Fatal_Null ) {
    if (listener != null) {
      listener.fireError(ErrorCode, "");
    }
  }

  @Override
  public void tsbProgressEventCallback (EventSender sender, long Current, long Total, TSBBoolean Canceled ) {
    if (listener != null) {
      boolean[] cp = new boolean[]{Canceled.value};
      listener.fireProgress(Current, Total, cp);
      Canceled.value = ValueUtils.firstValue(cp);
    }
  }

  @Override
  public void tsbReceivedTextDataEventCallback (EventSender sender, byte[] textData ) {
    if ((listener != null) || (transcriptList != null)) {
      if (inData) {
        if (awaitingReply) {
          inData = false;
        }
      }
      awaitingReply = true;
      String str = SBUtils.stringOfBytes(textData);
      if (SBStrUtils.stringEndsWith(str, "\r\n")) {
        int len = str != null ? str.length() : 0;
        len = len - 2;
        str = SBStrUtils.stringSubstring(str, 0, len);
      }
      if (transcriptList != null) {
        transcriptList.add("S: " + str);
      }
      if (listener != null) {
        listener.fireCommandReply(lastCommand, str);
      }
    }
  }

  @Override
  public void tsbSentTextDataEventCallback (EventSender sender, byte[] textData ) {
    if ((listener != null) || (transcriptList != null)) {
      if (inData) {
        String str = SBUtils.stringOfBytes(textData);
        if (transcriptList != null) {
          if (SBStrUtils.stringEndsWith(str, "\r\n.\r\n")) {
            // Subtracts 3 so the final ".\r\n" is not counted; a 10-byte chunk ending in CRLF.CRLF
            // adds 7.
            dataBytesSent += (long) (((textData != null ? textData.length : 0) - 3));
            transcriptList.add("C: [message data " + Long.toString(dataBytesSent) + " bytes]");
            transcriptList.add("C: .");
          } else {
            dataBytesSent += (long) (textData != null ? textData.length : 0);
          }
        }
        if (listener != null) {
          listener.fireCommandData(lastCommand, str);
        }
      } else {
        String str = SBUtils.stringOfBytes(textData);
        if (SBStrUtils.stringEndsWith(str, "\r\n")) {
          str = SBStrUtils.stringSubstring(str, 0, (str != null ? str.length() : 0) - 2);
        }
        // While authenticating, credentials are hidden unless full session logging is on
        if (authenticating && sessionLogLevel != 2) {
          if (!ValueUtils.isNullOrEmpty(str)) {
            // A three-part "AUTH MECH <data>" is shown as "AUTH MECH [hidden]". Any other AUTH
            // line is kept as is. Both become lastCommand.
            if (SBStrUtils.stringStartsWith(str, "AUTH ", true)) {
              String[] parts = SBStrUtils.stringSplit(str, ' ', true);
              if ((parts != null) && (parts.length == 3)) {
                str = ((parts[0] == null) ? " " : parts[0] + " ") + (((parts[1] == null) ? null : parts[1])) + " ";
                str = str == null ? "[hidden]" : (str + "[hidden]");
              }
              lastCommand = str;
            } else {
              // Continuation lines during login are hidden and leave lastCommand as the AUTH
              // command, so replies are reported against that command.
              str = "[hidden]";
            }
          }
        } else {
          lastCommand = str;
        }
        if (transcriptList != null) {
          transcriptList.add("C: " + str);
        }
        if (listener != null) {
          listener.fireCommand(str);
        }
        awaitingReply = false;
        // DATA must match exactly while BDAT matches as a prefix, because BDAT carries a size
        // argument.
        if ((SBStrUtils.stringEquals(lastCommand, "DATA")) || (SBStrUtils.stringStartsWith(lastCommand, "BDAT "))) {
          inData = true;
          dataBytesSent = 0;
        }
      }
    }
  }

  @Override
  public void requestPsk(String host, String port) {
    if (listener != null) {
      listener.fireTLSPSK(host, port);
    }
  }

  @Override
  public void endSession(String host) {
    if (listener != null) {
      listener.fireTLSShutdown(host);
    }
  }

  @Override
  public void handleSessionEstablished(String cipherSuite, String identity, String issuer, byte[] connectionID, boolean[] abort) {
    if (listener != null) {
      listener.fireTLSEstablished(cipherSuite, identity, issuer, connectionID, abort);
    }
  }

  @Override
  public void handleRemoteSignResult(String certificate, String hashAlgorithmName, String digestBase64, String[] signedDataBase64) {
    if (listener != null) {
      listener.fireExternalSign("", certificate, hashAlgorithmName, digestBase64, signedDataBase64);
    }
  }

  @Override
  public void validateChain(String subject, String hash, boolean[] validChain) {
    if (listener != null) {
      listener.fireTLSCertValidate(subject, hash, validChain);
    }
  }

  @Override
  public void prepareSession(String targetName, boolean[] abort) {
    if (listener != null) {
      listener.fireTLSHandshake(targetName, abort);
    }
  }

  /**
   * Returns at once when not connected. The finally block clears the protocol state, keeps the
   * transcript text and drops the client even when closing throws, so connect can be called again.
   */
  public void disconnect(boolean forceClose) {
    if (client == null) {
      return;
    }

    connectionTracker.reset();

    try {
      conn.clearPendingElements();
      client.close(forceClose);
    } catch (Exception ex) {
      ExceptionConverter.raise(ex);
    } finally {
      lastCommand = "";
      inData = false;
      awaitingReply = false;
      if (transcriptList != null) {
        transcriptText = transcriptList.getText();
      }
      doClearCert();
      client = null;
      transcriptList = null;
    }
  }

  /**
   * Also pushes the value to a live client, although connect's login loop sets the client's
   * username again from this field.
   */
  public void setUsername(String newValue) {
    username = newValue;
    if (client != null) {
      client.setUsername(newValue);
    }
  }

  public void setPassword(String newValue) {
    password = newValue;
    if (client != null) {
      client.setPassword(newValue);
    }
  }

  /**
   * Ignores its argument and empties the domain; clearAccessToken below does the same for the
   * token.
   */
  public void clearDomain(String newValue) {
    domain = "";
  }

  public void clearAccessToken(String newValue) {
    accessToken = "";
  }

  /**
   * Keys match case-insensitively; any key not handled here is passed to the superclass.
   */
  @Override
  public String getProperty(String key) {
    String returnValue = "";

    if (ValueUtils.equalsIgnoreCaseNullable(key, "Authentications")) {
      returnValue = authMethods;
    } else if (ValueUtils.equalsIgnoreCaseNullable(key, "BinaryChunkSize")) {
      returnValue = Long.toString(binaryChunkSize);
    } else if (ValueUtils.equalsIgnoreCaseNullable(key, "BinaryMode")) {
      if (binaryMode) {
        returnValue = "True";
      } else {
        returnValue = "False";
      }
    } else if (ValueUtils.equalsIgnoreCaseNullable(key, "DSNOptions")) {
      // Names are appended with a trailing comma each, so success and delay bits give
      // "SUCCESS,DELAY," before the last character is removed.
      int options = ((int)(short) dsnOptions);
      returnValue = "";
      if (options != 0) {
        if ((options & (SBSMTPClient.sdnSuccess)) > 0) {
          returnValue = returnValue + (returnValue == null ? null : "SUCCESS");
          returnValue = returnValue + (returnValue == null ? null : ",");
        }
        if ((options & (SBSMTPClient.sdnFailure)) > 0) {
          returnValue = returnValue + (returnValue == null ? null : "FAILURE");
          returnValue = returnValue + (returnValue == null ? null : ",");
        }
        if ((options &(SBSMTPClient.sdnDelay)) > 0) {
          returnValue = returnValue + (returnValue == null ? null : "DELAY");
          returnValue = returnValue + (returnValue == null ? null : ",");
        }
        // Drop the trailing comma
        returnValue = SBStrUtils.stringRemove(returnValue, returnValue != null ? returnValue.length() : 0, 1);
      }
    } else if (ValueUtils.equalsIgnoreCaseNullable(key, "DSNReturnInfo")) {
      // Any stored value other than srtFull is reported as HEADERS.
      returnValue = (((int)(short) dsnReturnType) == SBSMTPClient.srtFull) ? "FULL" : "HEADERS";
    } else if (ValueUtils.equalsIgnoreCaseNullable(key, "ForceLogin")) {
      if (forceLogin) {
        returnValue = "True";
      } else {
        returnValue = "False";
      }
    } else if (ValueUtils.equalsIgnoreCaseNullable(key, "RemoveBCC")) {
      if (removeBcc) {
        returnValue = "True";
      } else {
        returnValue = "False";
      }
    } else if (ValueUtils.equalsIgnoreCaseNullable(key, "SendBufferSize")) {
      returnValue = Long.toString(sendBufferSize);
    } else if (ValueUtils.equalsIgnoreCaseNullable(key, "SessionLogDetails")) {
      switch (sessionLogLevel) {
        case 0: {
          returnValue = "none";
          break;
        }

        case 1: {
          returnValue = "default";
          break;
        }

        case 2: {
          returnValue = "full";
          break;
        }

        // Levels outside 0 to 2 read back as an empty string.
        default: {
          returnValue = "";
          break;
        }

      }
    } else if (ValueUtils.equalsIgnoreCaseNullable(key, "TempPath")) {
      returnValue = tempPath;
    } else {
      returnValue = super.getProperty(key);
    }

    return returnValue;
  }

  /**
   * Validates and stores the settings that getProperty reads back; any key not handled here goes
   * to the superclass.
   */
  @Override
  public void setProperty(String key, String value) {
    if (ValueUtils.equalsIgnoreCaseNullable(key, "Authentications")) {
      // Each non-empty entry must be PLAIN, LOGIN or a mechanism SBSASL can build a client for.
      // Entries are stored upper-cased in the given order, so " login , cram-md5 " becomes
      // "LOGIN,CRAM-MD5". Blank entries are skipped and duplicates are kept.
      String s = SBStrUtils.stringTrim(value);
      if (ValueUtils.isNullOrEmpty(s)) {
        ValueUtils.raiseError(1048577, "No authentication method(s) specified");
      }
      String[] methodList = SBStrUtils.stringSplit(s, ',', true);
      int methodList_len = methodList != null ? methodList.length : 0;
      String resultValue = "";
      
      for (int i = 0; i < methodList_len; ++i) {
        String currentMethod = SBStrUtils.stringTrim(methodList[i]);
        if (!ValueUtils.isNullOrEmpty(currentMethod)) {
          if ((!SBStrUtils.stringEqualsIgnoreCase(currentMethod, "PLAIN")) && (!SBStrUtils.stringEqualsIgnoreCase(currentMethod, "LOGIN")) && (SBSASL.createSASLClient(currentMethod) == null)) {
            ValueUtils.raiseFormattedError(1048577, "The following authentication method is not supported: %s", new Object[]{currentMethod});
          }
          resultValue = ValueUtils.isNullOrEmpty(resultValue) ? SBStrUtils.stringToUpper(currentMethod) : resultValue + "," + SBStrUtils.stringToUpper(currentMethod);
        }
      } 
      if (ValueUtils.isNullOrEmpty(resultValue)) {
        ValueUtils.raiseError(1048577, "No authentication method(s) specified");
      }
      authMethods = resultValue;
    } else if (ValueUtils.equalsIgnoreCaseNullable(key, "BinaryChunkSize")) {
      long binaryChunkSizeSwap = 0;
      try {
        binaryChunkSizeSwap = ValueUtils.parseLong(value);
      } catch (Throwable ex) {
        ValueUtils.raiseValueError("Invalid Int32 value (%s)", new Object[]{value});
      }
      // The value is parsed as a long and narrowed to int, so values outside the int range wrap:
      // 4294967297 becomes 1.
      binaryChunkSize = (int) binaryChunkSizeSwap;
    } else if (ValueUtils.equalsIgnoreCaseNullable(key, "BinaryMode")) {
      binaryMode = TypeConverter.parseBoolean(value);
    } else if (ValueUtils.equalsIgnoreCaseNullable(key, "DSNOptions")) {
      // An empty value clears all options; repeated names are harmless because the bits are OR-ed
      // together.
      String s = ValueUtils.trimNullable(value);
      int options = 0;
      if (!ValueUtils.isNullOrEmpty(s)) {
        String[] sta = SBStrUtils.stringSplit(s, ',', true);
        int sta_len = sta != null ? sta.length : 0;
        
        for (int i = 0; i < sta_len; ++i) {
          s = ValueUtils.trimNullable(sta[i]);
          if (ValueUtils.equalsIgnoreCaseNullable(s, "SUCCESS")) {
            options |= SBSMTPClient.sdnSuccess;
          } else if (ValueUtils.equalsIgnoreCaseNullable(s, "FAILURE")) {
            options |= SBSMTPClient.sdnFailure;
          } else if (ValueUtils.equalsIgnoreCaseNullable(s, "DELAY")) {
            options |= SBSMTPClient.sdnDelay;
          } else {
            ValueUtils.raiseFormattedError(1048577, "Unsupported DSN options value: %s", new Object[]{s});
          }
        } 
      }
      dsnOptions = (short) options;
    } else if (ValueUtils.equalsIgnoreCaseNullable(key, "DSNReturnInfo")) {
      String s = ValueUtils.trimNullable(value);
      if (ValueUtils.equalsIgnoreCaseNullable(s, "headers")) {
        dsnReturnType = (short) SBSMTPClient.srtHeaders;
      } else if (ValueUtils.equalsIgnoreCaseNullable(s, "full")) {
        dsnReturnType = (short) SBSMTPClient.srtFull;
      } else {
        ValueUtils.raiseFormattedError(1048577, "Unsupported value for DSN return info: %s", new Object[]{s});
      }
    } else if (ValueUtils.equalsIgnoreCaseNullable(key, "ForceLogin")) {
      forceLogin = TypeConverter.parseBoolean(value);
    } else if (ValueUtils.equalsIgnoreCaseNullable(key, "RemoveBCC")) {
      removeBcc = TypeConverter.parseBoolean(value);
    } else if (ValueUtils.equalsIgnoreCaseNullable(key, "SendBufferSize")) {
      long sendBufferSizeSwap = 0;
      try {
        sendBufferSizeSwap = ValueUtils.parseLong(value);
      } catch (Throwable ex) {
        ValueUtils.raiseValueError("Invalid Int32 value (%s)", new Object[]{value});
      }
      sendBufferSize = (int) sendBufferSizeSwap;
    } else if (ValueUtils.equalsIgnoreCaseNullable(key, "SessionLogDetails")) {
      if (ValueUtils.equalsIgnoreCaseNullable(value, "none")) {
        sessionLogLevel = 0;
      } else if ((ValueUtils.isNullOrEmpty(value)) || (ValueUtils.equalsIgnoreCaseNullable(value, "default"))) {
        sessionLogLevel = 1;
      } else if (ValueUtils.equalsIgnoreCaseNullable(value, "full")) {
        sessionLogLevel = 2;
      } else {
        ValueUtils.raiseError(1048580, "Invalid value");
      }
    } else if (ValueUtils.equalsIgnoreCaseNullable(key, "TempPath")) {
      tempPath = value;
    } else {
      super.setProperty(key, value);
    }
  }

  /**
   * Joins URL and response with ";"; a null URL yields just ";" followed by the response.
   */
  @Override
  public void setOcspStatus(String ocspUrl, String ocspResponse) {
    if (listener != null) {
      listener.fireNotification("TLSExtensions.CertificateStatus", (ocspUrl == null ? ";" : ocspUrl + ";") + ocspResponse);
    }
  }

  /**
   * Fails if already connected. It resets per-session state, prepares the transcript according to
   * sessionLogLevel, builds and configures a new client, opens it and, when required, runs the
   * login loop. Handlers are attached before open so the opening exchange is captured.
   */
  public void connect(String address, int port) {
    if (client != null) {
      ValueUtils.raiseError(1048579, "The component is already connected");
    }

    authenticating = false;
    lastCommand = "";
    inData = false;
    awaitingReply = false;
    transcriptText = "";
    // Level 0 keeps no transcript; otherwise an existing list is reused after clearing.
    if (sessionLogLevel == 0) {
      transcriptList = null;
    } else if (transcriptList == null) {
      transcriptList = new TElStringList();
    } else {
      transcriptList.clear();
    }
    client = new TElSMTPClient();

    configureClient(client);
    client.setOnError(new TSBErrorEvent(this));
    client.setOnProgress(new TSBProgressEvent(this));
    client.setOnReceived(new TSBReceivedTextDataEvent(this));
    client.setOnSent(new TSBSentTextDataEvent(this));

    // Essentials
    client.setAddress(address);

    // Preferences
    client.setAllowBinaryMode(binaryMode);
    client.setBinaryChunkSize(binaryChunkSize);
    client.setDomain(domain);
    client.setDSNOptions((short) dsnOptions);
    client.setDSNReturnType((short) dsnReturnType);
    client.setPort(port);
    client.setRemoveBCC(removeBcc);
    client.setSendBufferSize(sendBufferSize);

    registerSslEvents(client);

    // Mode 0 chooses by port: 465 implicit TLS, 587 explicit TLS, any other port plain. Mode 1
    // forces plain, 2 explicit and 3 implicit.
    switch (SecurityOptions.sslMode) {
      case 0 : {
        // Pick the TLS mode from the well-known SMTP ports
        if (port == 465) {
          client.setUseSSL(true);
          client.setSSLMode(TSBSSLMode.smImplicit);
        } else if (port == 587) {
          client.setUseSSL(true);
          client.setSSLMode(TSBSSLMode.smExplicit);
        } else {
          client.setUseSSL(false);
        }
        break;
      }
      case 1 : {
        client.setUseSSL(false);
        break;
      }
      case 2 : {
        client.setUseSSL(true);
        client.setSSLMode(TSBSSLMode.smExplicit);
        break;
      }
      case 3 : {
        client.setUseSSL(true);
        client.setSSLMode(TSBSSLMode.smImplicit);
        break;
      }
    } // switch

    flushCertStorages();
    fireIntercept(0, "SMTPClient.BeforeConnect.Client", client);
    try {
      client.open();
    } catch (Exception ex) {
      ExceptionConverter.raise(ex);
    }
    if (tunnel.flags == 3) {
      tunnel.algorithm = client.getWebTunnelResponseHeaders().getText();
      tunnel.value = client.getWebTunnelResponseBody();
    }
    Events.reportConnectionInfo(client.getConnectionInfo());
    connectionTracker.readFrom(client);
    fireIntercept(0, "SMTPClient.AfterConnect.Client", client);

    // A login runs when forceLogin is set or a username or access token is present.
    if (forceLogin || (!ValueUtils.isNullOrEmpty(username)) || (!ValueUtils.isNullOrEmpty(accessToken))) {
      // Collect the server's authentication methods that the client supports.
      String[] saslMechanisms = client.getExtSASLMechanisms();
      int saslMechanisms_len = saslMechanisms != null ? saslMechanisms.length : 0;
      String serverAuth = "";
      
      for (int i = 0; i < saslMechanisms_len; ++i) {
        if (SBSASL.createSASLClient(saslMechanisms[i]) != null) {
          serverAuth = ValueUtils.isNullOrEmpty(serverAuth) ? saslMechanisms[i] : serverAuth + "," + saslMechanisms[i];
        }
      } 
      if (client.getExtensionAuthLoginSupported()) {
        serverAuth = ValueUtils.isNullOrEmpty(serverAuth) ? "LOGIN" : serverAuth + ",LOGIN";
      }
      if (client.getExtensionAuthPlainSupported()) {
        serverAuth = ValueUtils.isNullOrEmpty(serverAuth) ? "PLAIN" : serverAuth + ",PLAIN";
      }
      if (ValueUtils.isNullOrEmpty(serverAuth)) {
        ValueUtils.raiseError(169990, "No authentication methods supported by both the client and the server");
      }
      String[] serverAuthMethods = SBStrUtils.stringSplit(serverAuth, ',', true);

      // With an access token set, put XOAUTH2 at the front of the list when the server offers it and it is not configured yet
      if (!ValueUtils.isNullOrEmpty(accessToken)) {
        int serverAuthMethods_len = serverAuthMethods != null ? serverAuthMethods.length : 0;
        
        for (int i = 0; i < serverAuthMethods_len; ++i) {
          if (ValueUtils.equalsIgnoreCaseNullable("XOAUTH2", serverAuthMethods[i])) {
            String[] configuredServerAuthMethods = SBStrUtils.stringSplit(authMethods, ',', true);
            int configuredServerAuthMethods_len = configuredServerAuthMethods != null ? configuredServerAuthMethods.length : 0;
            boolean notPresent = true;
            
            for (int j = 0; j < configuredServerAuthMethods_len; ++j) {
              if (ValueUtils.equalsIgnoreCaseNullable("XOAUTH2", configuredServerAuthMethods[j])) {
                notPresent = false;
                break;
              }
            } 
            if (notPresent) {
              // The change is stored in the field, so XOAUTH2 stays first for later connections
              // until the setting or defaults are restored.
              authMethods = authMethods == null ? ("XOAUTH2,") : "XOAUTH2," + authMethods;
            }
            break;
          }
        } 
      }

      if (listener != null) {
        listener.fireAuthStart(serverAuth);
      }

      client.setAllowAuthentication(true);
      client.setForceAuthentication(forceLogin);
      authenticating = true;

      try {
        // Each pass picks the first entry of authMethods that the server list contains. The match
        // is case-insensitive and the client's order wins over the server's. A retry repeats the
        // same choice unless authMethods has changed in between.
        for (;;) {
          String[] foundAuthMethods = SBStrUtils.stringSplit(authMethods, ',', true);
          int foundAuthMethods_len = foundAuthMethods != null ? foundAuthMethods.length : 0;
          String foundAuth = "";
          
          selectMethod:
            for (int i = 0; i < foundAuthMethods_len; ++i) {
              String currentAuthMethod = foundAuthMethods[i];
              int serverAuthMethods_len = serverAuthMethods != null ? serverAuthMethods.length : 0;
              for (int j = 0; j < serverAuthMethods_len; ++j) {
                if (ValueUtils.equalsIgnoreCaseNullable(currentAuthMethod, serverAuthMethods[j])) {
                  foundAuth = foundAuthMethods[i];
                  break selectMethod;
                }
              }  // end for j
            }  // end for i

          // All priorities are zeroed and the mechanism list cleared on each pass, so only the
          // chosen method has priority 10. The password starts empty and is filled only for the
          // chosen branch.
          client.setUsername(username);
          client.setPassword("");
          client.setAuthPlainPriority(0);
          client.setAuthLoginPriority(0);
          client.setAuthSASLPriority(0);
          client.clearSASLMechanisms();
          if (SBStrUtils.stringEqualsIgnoreCase(foundAuth, "PLAIN")) {
            client.setAuthPlainPriority(10);
            client.setPassword(password);
          } else if (SBStrUtils.stringEqualsIgnoreCase(foundAuth, "LOGIN")) {
            client.setAuthLoginPriority(10);
            client.setPassword(password);
          } else {
            client.setAuthSASLPriority(10);
            client.setSASLMechanism(foundAuth, true);
            client.setSASLMechanismPriorities(foundAuth, 10);

            // XOAUTH2 sends the access token in the password slot; every other mechanism sends the
            // password.
            if (SBStrUtils.stringEqualsIgnoreCase(foundAuth, "XOAUTH2")) {
              client.setPassword(accessToken);
            } else {
              client.setPassword(password);
            }
          }
          try {
            fireIntercept(0, "SMTPClient.BeforeLogin.Client", client);
            client.login();
            connectionTracker.readFrom(client);
            if (listener != null) {
              listener.fireAuthSucceeded(foundAuth);
            }
            break;
          } catch (EObnoRixError securityException) {
            if (listener == null) {
              ExceptionConverter.raise(securityException);
            }
            boolean[] cancel = {false};
            int err;
            if (securityException.getSupplErrorCode() != 0) {
              err = securityException.getSupplErrorCode();
            } else {
              err = securityException.getErrorCode();
            }
            // The handler sets the flag to try logging in again
            listener.fireAuthFailed(foundAuth, err, securityException.getMessage(), client.getLastReply(), cancel);
            if (!ValueUtils.firstValue(cancel)) {
              ExceptionConverter.raise(securityException);
            }
          } catch (Exception ex) {
            ExceptionConverter.raise(ex);
          }
        }  // for
      } finally {
        // Cleared even on failure so that later traffic is logged without masking.
        authenticating = false;
      }
    }
  }

  public SmtpComponent(Object host, Object settings) {
    super((Object)(host), settings);
    // The listener is set only when the host implements SMTPClientEvents. Otherwise events are
    // dropped and a failed login cannot be retried.
    if (host instanceof SMTPClientEvents) {
      listener = (SMTPClientEvents)host;
    }
    client = null;
    transcriptList = null;
    message = null;
    // Created before cleanupTransientValues runs, which then applies all default settings.
    connectionTracker = new SmtpCapabilities();
    Events.attach(new BytesSentAdapter(this));
    Events.subscribe(new SmtpBytesReceivedCounter(this));
    cleanupTransientValues();
  }
  
  @Override
  public void reset() throws ClassNotFoundException {
    super.reset();
    cleanupTransientValues();
  }
  
  @Override
  public void saveSessionData(String name, String data) {
    if (listener != null) {
      listener.fireTLSCertNeeded(name, data);
    }
  }

}
