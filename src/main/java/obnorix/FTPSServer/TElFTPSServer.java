/*
 * Runs the protocol side of an FTP server with explicit or implicit TLS, with no socket code of
 * its own: control and data bytes enter and leave through the receive and send events the host
 * assigns. The host calls dataAvailable repeatedly, and each call pulls control bytes into
 * FCommandSpool, splits them at LF into commands for processCommand to dispatch, flushes queued
 * replies through FOnCmdSend, and, while an upload or download is flagged, advances it one step
 * with performTransfer. Command handlers ask the matching request event for a verdict and answer
 * through sendCommandReply, which fills text from FMessageTable; sendReply sends one reply per
 * command unless a caller clears FReplySent. Transfer bytes travel between the application events
 * and the data channel through FTransferSpool, FDataInSpool and FDataOutSpool. TElSSLServer
 * instances built from the FTplServer template wrap either channel when TLS is used, and their
 * handle* callbacks feed the same spools.
 */
package obnorix.FTPSServer;
import obnorix.Base.BooleanHelper;
import obnorix.Base.EConvertError;
import app.crypto.support.EventSender;
import obnorix.Base.EElLicenseError;
import obnorix.Base.SBBaseClasses;
import app.crypto.support.ArrayHelper;
import obnorix.Base.SBDumper;
import obnorix.Base.SBRandom;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElDumper;
import obnorix.Base.TElPublicKeyCrypto;
import obnorix.Base.TElPublicKeyMaterial;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TElX509CertificateValidateResult;
import obnorix.Base.TElRemoteSigningParams;
import obnorix.Base.TNotifyEvent;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBCertificateValidateEvent;
import obnorix.Base.TSBCloseConnectionEvent;
import obnorix.Base.TSBCloseReason;
import obnorix.Base.TSBDataEvent;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBOpenConnectionEvent;
import obnorix.Base.TSBReceiveEvent;
import obnorix.Base.TSBSendEvent;
import obnorix.Base.TSBString;
import obnorix.Cloud.TSBTextBuilder;
import obnorix.SSLCommon.TElSSLConnectionInfo;
import obnorix.SSLCommon.TSBSSLPredefinedConfiguration;
import obnorix.SSLCommon.EElSecureServerError;
import obnorix.SSLCommon.TSBSSLRemoteDecryptEvent;
import obnorix.SSLCommon.TSBSSLRemoteSignEvent;
import obnorix.SSLServer.TElSSLServer;
import app.crypto.support.StringCharAccess;
import obnorix.SSLServer.TSBAuthenticationLevel;
import obnorix.SSLServer.TElSessionPool;

/**
 * Runs the server side of an FTP control channel with optional TLS. Replies are queued in
 * FReplySpool or FReplySSLSpool, or sent through FCmdSSLServer. Most protocol decisions are left
 * to the FOn* event handlers.
 *
 * <summary>
 * The TElFTPSServer class implements a secure FTP server.
 * </summary>
 *
 * FTPS server that drives TElSSLServer instances for the control and data channels through the
 * handle* callbacks and passes requests to the assigned events.
 *
 * FTPS server state machine that does no socket I/O of its own: command and data traffic flow
 * through the assigned receive/send events, and open() refuses to start until all six are set.
 *
 * Keeps command and data-transfer state. processCommand dispatches one command line, and
 * performTransfer advances the current transfer by one step per call.
 *
 * FTP command handlers for one control session. Results from the user event handlers come back
 * through the TSBInteger error code: zero means success, and any other value is mapped to an FTP
 * reply by vfsCodeToFTPCode. FTemporaryFileInfo is one scratch object reused by MLST and MDTM, so
 * its contents are only meaningful between the handler call and the reply.
 *
 * Handles single FTP commands on a control connection. Each processCommand method answers with a
 * numeric FTP reply code and updates the session state.
 *
 * FTPS server state driven through events: FOnCmdReceive and FOnDataReceive supply incoming bytes,
 * and FOnCmdSend and FOnDataSend take outgoing ones, so the host performs all socket I/O.
 *
 *  The TElFTPSServer class is a server-side implementation of FTPS protocol
 *
 * FTP/FTPS server protocol engine. Each processCommandXxx method checks its own preconditions,
 * asks the matching event handler to decide, and answers through sendCommandReply with a numeric
 * FTP reply code.
 */
public class TElFTPSServer extends TSBBaseObject
{
  /**
   * Three-letter month abbreviations indexed from 0, filled by the static initializer and read by
   * listLineForFile when it writes the date column of a LIST or STAT line.
   */
  static String [] listLineForFile$$334$Monthes;
  static String open$$440$SB_EVAL_CONTENT_TPL;
  
  /**
   * Set by open() and cleared by close(); dataAvailable and close throw EElFTPSServerError while
   * it is false, and Destroy calls close() only when it is true.
   */
  protected boolean FActive = false;
    /**
     * Set to true if authentication was passed successfully, false otherwise.
     */
	/*
	*	Properties
	*/	

  protected boolean FAuthenticated;
    /**
     * Set to true if server is currently in passive mode, false otherwise.
     */
  protected boolean FPassiveMode = false;
    /**
     * When true, PASV requests are refused.
     */
  protected boolean FExtPassiveOnly = false;
  /**
   * Incoming control bytes, plain or already decrypted, collected until an LF arrives;
   * processCommandData consumes complete lines and trims the array so its length always equals the
   * unprocessed tail.
   */
  protected byte[] FCommandSpool = new byte[0];
  /**
   * Bytes waiting for FOnCmdSend: plain replies appended by sendReply, or TLS records appended by
   * handleSSLServerSend. sendReplyData hands the whole array over and replaces it with an empty
   * one.
   */
  protected byte[] FReplySpool = new byte[0];
  /**
   * Plaintext replies queued while the control SSL server exists but does not report itself
   * active; handleSSLServerOpenConnection sends them through the SSL server and empties the array.
   */
  protected byte[] FReplySSLSpool;
  /**
   * Uploaded plaintext bytes waiting for processTransferData. The array length is only a capacity;
   * FDataInSpoolLen counts the valid bytes at its front, and the same pairing holds for the other
   * data spools below.
   */
  protected byte[] FDataInSpool;
  protected int FDataInSpoolLen;
  /**
   * Outgoing plaintext of the data channel, produced by processTransferData and emptied by
   * sendData, either to FOnDataSend or into the data SSL server.
   */
  protected byte[] FDataOutSpool;
  protected int FDataOutSpoolLen;
  /**
   * Raw encrypted bytes read from the host by receiveData while the data channel uses TLS;
   * handleSSLServerReceive hands them to the data SSL server from the front and shifts the rest
   * down.
   */
  protected byte[] FDataInSSLSpool;
  protected int FDataInSSLSpoolLen;
  /**
   * Encrypted records produced by the data SSL server through handleSSLServerSend; sendData passes
   * them to FOnDataSend and resets the length to 0.
   */
  protected byte[] FDataOutSSLSpool;
  protected int FDataOutSSLSpoolLen;
  /**
   * Application-side buffer: for downloads it holds what FOnTransferDataNeeded or the list builder
   * produced, for uploads what transferDataAvailable will hand to FOnTransferDataAvailable.
   */
  protected byte[] FTransferSpool;
  protected int FTransferSpoolLen;
  /**
   * Scratch buffer for one block read by receiveData or requested by transferDataNeeded; both grow
   * it to at least FTransferBlockSize before use.
   */
  protected byte[] FTmpBuffer;
  /**
   * Output buffer of processTransferData for downloads; in ASCII mode it can exceed the input
   * because bare LF becomes CRLF, so it is grown as needed before each write.
   */
  protected byte[] FDataBlock;
    /**
     * Contains the username supplied by the client.
     */
  protected String FUsername;
  /**
   * First word of the 215 reply to SYST; the constructor sets it and setSystemType changes it.
   */
  protected String FSystemType;
  /**
   * Upper-cased verb of the command being processed, set by processCommand before dispatch;
   * preliminary, abort and final transfer replies and the 257 and 350 message lookups use it.
   */
  protected String FLastCommand;
  /**
   * Verb of the command that owns the current data transfer, recorded by doDataConnectionNeeded on
   * its connected branch; transferDataNeeded chooses the list line format from it and
   * transferCompleted the final reply.
   */
  protected String FLastTransferCommand;
  /**
   * Source name stored by a successful RNFR and passed to FOnFileRenameRequest by RNTO; cleared
   * together with FWasRNFR.
   */
  protected String FRenameFrom;
    /**
     * Set to true if the Reply has been already sent, false otherwise.
     */
  protected boolean FReplySent;
  protected boolean FASCIIMode;
  /**
   * Snapshot of FASCIIMode taken by prepareTransfer, so a TYPE command sent during a transfer does
   * not change how that transfer is converted; MLSD forces it to false.
   */
  protected boolean FCurrentASCIIMode;
    /**
     * Set to true if download is in progress, false otherwise.
     */
  protected boolean FDownloadInProgress;
  /**
   * True while an STOR or APPE upload runs; together with FDownloadInProgress it makes
   * getTransferInProgress true and makes dataAvailable call performTransfer.
   */
  protected boolean FUploadInProgress;
  /**
   *  The size of a single data block requested from the application during transfers 
   * 
   */
  protected int FTransferBlockSize;
  /**
   *  Maximum number of list items added to the transfer spool per TransferDataNeeded call 
   * 
   */
  protected int FTransferListItems;
  /**
   * True only between a successful RNFR and the next command; processCommand clears it for any
   * verb other than RNTO, and RNTO clears it after trying the rename.
   */
  protected boolean FWasRNFR;
  /**
   * Read only by open(): with bit 2 of FSecurityOptions also set, the control channel starts in
   * TLS without waiting for AUTH.
   */
  protected boolean FImplicitSSL;
    /**
     * FTPS security option flags.
     */
  protected int FSecurityOptions;
  /**
   * True once a control SSL server has been opened; sendReply and readCommandData choose the TLS
   * path by it. CCC and an unexpected TLS close set it back to false.
   */
  protected boolean FControlChannelEncrypted;
  /**
   * Set by clearCommandSSLSession for CCC so that handleSSLServerCloseConnection does not treat
   * the TLS shutdown as a lost channel; readCommandData clears it once the SSL server is freed.
   */
  protected boolean FClearingControlChannel;
  /**
   * True while FDataSSLServer wraps the current data connection; receiveData, sendData and
   * performTransfer pick the TLS spools by it, and dataConnectionClosed clears it.
   */
  protected boolean FDataChannelEncrypted;
  /**
   * Protection level requested for future data connections by PROT or by the AUTH mechanism;
   * doDataConnectionNeeded builds a data SSL server only when it is true.
   */
  protected boolean FEncryptDataChannel;
  /**
   * Set when the control SSL server closes for a reason other than CCC; readCommandData then frees
   * the TLS layer and closes the whole session.
   */
  protected boolean FControlChannelClosed;
  protected TNotifyEvent FOnOpen = new TNotifyEvent();
  /**
   * Host supplies raw control bytes: the handler gets a buffer and its capacity and writes the
   * number of bytes it filled into the TSBInteger. readCommandData uses it directly in plain mode,
   * handleSSLServerReceive in TLS mode.
   */
  protected TSBReceiveEvent FOnCmdReceive = new TSBReceiveEvent();
  /**
   * Receives outgoing control bytes from sendReplyData, both plain replies and TLS records, in one
   * array per call.
   */
  protected TSBSendEvent FOnCmdSend = new TSBSendEvent();
  /**
   * Host supplies raw data-channel bytes for uploads and for TLS records on the data channel;
   * receiveData asks for at most FTransferBlockSize bytes per call.
   */
  protected TSBReceiveEvent FOnDataReceive = new TSBReceiveEvent();
  /**
   * Receives outgoing data-channel bytes from sendData, either plaintext or TLS records depending
   * on FDataChannelEncrypted.
   */
  protected TSBSendEvent FOnDataSend = new TSBSendEvent();
  /**
   *  This event is fired when the transfer needs the next portion of data to send 
   * 
   */
  protected TSBReceiveEvent FOnTransferDataNeeded = new TSBReceiveEvent();
  /**
   *  This event is fired when internal transfer data buffer contains next portion of data 
   * 
   */
  protected TSBSendEvent FOnTransferDataAvailable = new TSBSendEvent();
  /**
   *  This event is fired during data transfer to inform end-user of the file transfer process state 
   * 
   */
  protected TSBFTPSServerTransferProgressEvent FOnTransferProgress = new TSBFTPSServerTransferProgressEvent();
  /**
   *  This event is fired as soon as file download or upload is completed 
   * 
   */
  protected TNotifyEvent FOnTransferCompleted = new TNotifyEvent();
  /**
   * Invoked first by abortTransfer, before any state is cleared, so the handler still sees the
   * transfer flags as they were.
   */
  protected TNotifyEvent FOnAbortTransfer = new TNotifyEvent();
  /**
   * Invoked at the end of close() after both SSL servers have been freed.
   */
  protected TNotifyEvent FOnClose = new TNotifyEvent();
  /**
   * Decides USER: the handler receives the name and sets allowed and needsPassword, which start as
   * refused and password required.
   */
  protected TSBFTPSServerUsernameReceivedEvent FOnUsernameReceived = new TSBFTPSServerUsernameReceivedEvent();
  /**
   * Sees every parsed command before the built-in handlers; setting its flag to true claims the
   * command and skips all built-in handling, including the RNFR reset.
   */
  protected TSBFTPSServerCommandReceivedEvent FOnCommandReceived = new TSBFTPSServerCommandReceivedEvent();
  /**
   * Asked for verbs processCommand does not know; leaving its flag false yields a 502 reply.
   */
  protected TSBFTPSServerCommandUnhandledEvent FOnCommandUnhandled = new TSBFTPSServerCommandUnhandledEvent();
  /**
   * Notified with the command and reply code as each reply is sent, except replies for the command
   * that owns a running transfer.
   */
  protected TSBFTPSServerCommandProcessedEvent FOnCommandProcessed = new TSBFTPSServerCommandProcessedEvent();
  /**
   * Checks the password for FUsername; only a true result sets FAuthenticated and answers 230.
   */
  protected TSBFTPSServerPasswordAuthEvent FOnPasswordAuth = new TSBFTPSServerPasswordAuthEvent();
  /**
   * Gets the reply code and text in holders before sendReply formats them and may change both.
   */
  protected TSBFTPSServerBeforeSendReplyEvent FOnBeforeSendReply = new TSBFTPSServerBeforeSendReplyEvent();
  /**
   * Asked by PWD for the current directory; the text it writes into the holder replaces %dir% in
   * the 257 reply.
   */
  protected TSBFTPSServerDirectoryRequestEvent FOnWorkingDirectoryRequest = new TSBFTPSServerDirectoryRequestEvent();
  /**
   * Asked by MKD; the directory holder it may rewrite fills %dir% in the 257 reply.
   */
  protected TSBFTPSServerDirectoryRequestEvent FOnMakeDirectoryRequest = new TSBFTPSServerDirectoryRequestEvent();
  /**
   * Asked by RMD with the path produced by PathResolver.resolve; error code 0 gives 250.
   */
  protected TSBFTPSServerDirectoryRequestEvent FOnRemoveDirectoryRequest = new TSBFTPSServerDirectoryRequestEvent();
  /**
   * Receives the REST offset; setting its flag to true gives the 350 reply, otherwise 550.
   */
  protected TSBFTPSServerRestartTransferRequestEvent FOnRestartTransferRequest = new TSBFTPSServerRestartTransferRequestEvent();
  /**
   * Shared by CWD and CDUP; it receives the resolved path and an error code holder.
   */
  protected TSBFTPSServerDirectoryRequestEvent FOnChangeDirectoryRequest = new TSBFTPSServerDirectoryRequestEvent();
  /**
   * Shared by PORT and EPRT: it receives the host text and port number and must set its flag to
   * accept them.
   */
  protected TSBFTPSServerDataPortChangeEvent FOnDataPortChange = new TSBFTPSServerDataPortChangeEvent();
  /**
   * Asked by PASV to fill an IPv4 address text and a port and to set its flag on success.
   */
  protected TSBFTPSServerPassiveModeRequestEvent FOnPassiveModeRequest = new TSBFTPSServerPassiveModeRequestEvent();
  /**
   * Returns the data connection status for the next transfer; without it every transfer command
   * answers 451.
   */
  protected TSBFTPSServerDataConnectionNeededEvent FOnDataConnectionNeeded = new TSBFTPSServerDataConnectionNeededEvent();
  /**
   * Fired by dataConnectionClosed after the data channel state has been reset.
   */
  protected TSBFTPSServerDataConnectionCloseEvent FOnDataConnectionClose = new TSBFTPSServerDataConnectionCloseEvent();
  /**
   * Opens a listing for LIST, NLST, MLSD and STAT with a directory; the item event then supplies
   * the entries one at a time.
   */
  protected TSBFTPSServerDirectoryRequestEvent FOnFileListRequest = new TSBFTPSServerDirectoryRequestEvent();
  /**
   *  This event is fired to prepare each file list item of a LIST, NLST or MLSD reply 
   * 
   */
  protected TSBFTPSServerFileListItemRequestEvent FOnFileListItemRequest = new TSBFTPSServerFileListItemRequestEvent();
  /**
   *  This event is fired as soon as all list items are processed 
   * 
   */
  protected TNotifyEvent FOnFileListCompleted = new TNotifyEvent();
  /**
   * Fills the status text for STAT without a parameter; an empty text leads to a 450 reply.
   */
  protected TSBFTPSServerInformationRequestEvent FOnStatusRequest = new TSBFTPSServerInformationRequestEvent();
  /**
   * Decides RETR on the file name; error code 0 lets the download start.
   */
  protected TSBFTPSServerFileRequestEvent FOnFileRetrieveRequest = new TSBFTPSServerFileRequestEvent();
  /**
   * Receives the ALLO size and may refuse it by clearing its flag, which starts true.
   */
  protected TSBFTPSServerFileAllocateEvent FOnFileAllocate = new TSBFTPSServerFileAllocateEvent();
  /**
   * Decides STOR on the file name; error code 0 lets the upload start.
   */
  protected TSBFTPSServerFileRequestEvent FOnFileStoreRequest = new TSBFTPSServerFileRequestEvent();
  /**
   * Decides APPE on the file name; error code 0 lets the append upload start.
   */
  protected TSBFTPSServerFileRequestEvent FOnFileAppendRequest = new TSBFTPSServerFileRequestEvent();
  /**
   * Fills FTemporaryFileInfo for SIZE, MDTM, MLST, STAT, RNFR and RETR through doFileInfoNeeded or
   * a direct call; FEAT lists SIZE and MDTM only when it is assigned.
   */
  protected TSBFTPSServerFileInfoNeededEvent FOnFileInfoNeeded = new TSBFTPSServerFileInfoNeededEvent();
  /**
   * Decides DELE on the raw parameter; error code 0 gives 250.
   */
  protected TSBFTPSServerFileRequestEvent FOnFileRemoveRequest = new TSBFTPSServerFileRequestEvent();
  /**
   * Receives the stored RNFR source and the RNTO target; error code 0 gives 250.
   */
  protected TSBFTPSServerFileRenameRequestEvent FOnFileRenameRequest = new TSBFTPSServerFileRenameRequestEvent();
  /**
   * Gets each new control or data SSL server just before its open(), so the application can adjust
   * it.
   */
  protected TSBFTPSServerEstablishSecureConnectionEvent FOnEstablishSecureConnection = new TSBFTPSServerEstablishSecureConnectionEvent();
  /**
   * Decides HOST; its error code, preset to 250, becomes the reply code directly. FEAT lists HOST
   * only when it is assigned.
   */
  protected TSBFTPSServerHostRequestEvent FOnHostRequest = new TSBFTPSServerHostRequestEvent();
  /**
   * Asked by EPSV for a port; it receives the requested protocol and must set its flag on success.
   */
  protected TSBFTPSServerExtPassiveModeRequestEvent FOnExtPassiveModeRequest = new TSBFTPSServerExtPassiveModeRequestEvent();
  /**
   * Handles SITE: it may set the reply code, preset to 502, and a free response text.
   */
  protected TSBFTPSServerSiteCommandEvent FOnSiteCommand = new TSBFTPSServerSiteCommandEvent();
  /**
   * Validates peer certificates for both channels; the certificate callbacks throw when it is not
   * assigned, and the boolean argument tells a data channel (true) from the control channel
   * (false).
   */
  protected TSBFTPSServerCertificateValidateEvent FOnCertificateValidate = new TSBFTPSServerCertificateValidateEvent();
  /**
   * Remote signing hook; it is wired into an SSL server only when the remote signing parameters
   * carry a certificate index of 0 or more.
   */
  protected TSBSSLRemoteSignEvent FOnRemoteSign = new TSBSSLRemoteSignEvent();
  protected TSBSSLRemoteDecryptEvent FOnRemoteDecrypt = new TSBSSLRemoteDecryptEvent();
  /**
   *  The status of the data channel connection 
   * 
   */
  protected TSBFTPSInternalConnectionStatus FDataChannelStatus;
  /**
   * Control channel SSL server, null while the control channel is plain; built from FTplServer by
   * open() for implicit TLS or by establishCommandSSLSession for AUTH, and freed by CCC, a TLS
   * close or close().
   */
  protected TElSSLServer FCmdSSLServer;
  /**
   * Data channel SSL server for the current connection only; doDataConnectionNeeded builds it when
   * FEncryptDataChannel is set and dataConnectionClosed frees it.
   */
  protected TElSSLServer FDataSSLServer;
    /**
     * File attributes to send out in MLSD response.
     */
  protected int FMLSDFileAttributes;
  /**
   * Scratch info object; each command sets its attribute mask before use: 1 for RETR and binary
   * SIZE, 8 for MDTM, 4 for RNFR, FMLSDFileAttributes for MLST, STAT and list items.
   */
  protected TElFTPSServerFileInfo FTemporaryFileInfo;
  /**
   * Chooses UTF-8 or the default encoding for reply text, parsed parameters and list lines; true
   * after construction, changed by OPTS UTF8 ON/OFF or setUseUTF8.
   */
  protected boolean FUseUTF8;
  /**
   * Supplies reply text per code and command; open() refuses to start without it, and
   * sendCommandReply, FEAT, HELP and others read it directly.
   */
  protected TElFTPSServerMessageTable FMessageTable;
  /**
   * Bytes of the current transfer moved so far, counted as input bytes consumed by
   * processTransferData; reported to FOnTransferProgress.
   */
  protected long FTransferProgress;
  /**
   * Expected total for progress reports: file size for RETR, ALLO size for uploads, otherwise 0
   * until the data side ends and it is set to FTransferProgress.
   */
  protected long FTransferSize;
  /**
   * Set when no more data will move for the current transfer; performTransfer then only runs its
   * closing checks.
   */
  protected boolean FTransferFinished;
  /**
   * Set when FOnTransferProgress asks to abort; the next performTransfer step tears the transfer
   * down and answers 426.
   */
  protected boolean FTransferAborted;
    /**
     * Set to true if a file list is being transferred.
     */
  protected boolean FListInProgress;
  /**
   * Set once FOnFileListItemRequest returns a nonzero code; transferDataNeeded then stops asking
   * for items and marks the data side finished.
   */
  protected boolean FListCompleted;
  /**
   *  Reset to zero after each completed transfer 
   * 
   */
  protected long FAllocateSize;
  /**
   * True once FTransferSize holds a real value; RETR sets it from a nonnegative file size, and the
   * end of the data side sets it as well.
   */
  protected boolean FTransferSizeKnown;
  /**
   *  Underlying SSL server; protocol versions and the session pool are delegated to it
   * 
   */
  protected TElSSLServer FTplServer;
  /**
   * True when the application side has no more data: for downloads the list end or
   * transferDataFinished, for uploads a last pass in transferDataAvailable.
   */
  protected boolean FTransferDataFinished;
  
  static
  {
    String [] months = new String[12];
    ArrayHelper.init(months, 0);
    // The array is published before its slots are filled; readers only see it after the static
    // initializer has finished filling all twelve entries.
    listLineForFile$$334$Monthes = months;
    open$$440$SB_EVAL_CONTENT_TPL = "Welcome to ObnoRix FTP server (this is an TIME-LIMITED version that will expire in %d days)";
    months[0] = "Jan";
    months[1] = "Feb";
    months[2] = "Mar";
    months[3] = "Apr";
    months[4] = "May";
    months[5] = "Jun";
    months[6] = "Jul";
    months[7] = "Aug";
    months[8] = "Sep";
    months[9] = "Oct";
    months[10] = "Nov";
    months[11] = "Dec";
    fpc_init_typed_consts_helper();
  }
  
  /**
   * Starts an append upload. The handler receives a copy of the parameter and writes its verdict
   * into ec, which starts at a nonzero preset so that with no handler vfsCodeToFTPCode maps it to
   * the default 450. Only ec 0 leads to a data connection request; the bytes themselves move in
   * later performTransfer calls.
   */
  public void processCommandAppe(TSBString param)
  {
    TSBInteger ec = new TSBInteger();
    TSBString paramCopy = new TSBString();
    TSBBoolean success = new TSBBoolean();
    
    if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
    {
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandAppe", obnorix.Cloud.StrConcat.concat("Param: ", param, paramCopy, paramCopy));
    }
    // Authentication is tested before the transfer check, so an unauthenticated client always gets
    // 530 even while another transfer runs.
    if (!FAuthenticated)
    {
      sendCommandReply("APPE", "", 530);
      return;
    }
    // Only one transfer runs per session; APPE while an upload or download is flagged gets 550 and
    // leaves the running transfer untouched.
    if (getTransferInProgress())
    {
      sendCommandReply("APPE", TSBString.assign(param), 550);
      return;
    }
    // success starts false so that only doDataConnectionNeeded can allow the upload to begin.
    TSBBoolean.assign(false).fpcDeepCopy(success);
    TSBInteger.assign(104448).fpcDeepCopy(ec);
    if (FOnFileAppendRequest.method.method != null)
      FOnFileAppendRequest.invoke(this,
          TSBString.assign(param),
          ec);
    if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
    {
      String [] t1 = new String[1];
      ArrayHelper.init(t1, 0);
      t1[0] = "";
      ArrayHelper.concat(t1, "ErrorCode: ", SBStrUtils.intToStr(ec.value));
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandAppe", t1[0]);
    }
    // The negated not_equal reads as ec == 0, meaning the handler accepted the append.
    if (!TSBInteger.not_equal(ec, 0))
    {
      // doDataConnectionNeeded may already send 150, 125, 425, 226 or 451 on the control channel,
      // and sets success only when a connection exists or is pending.
      doDataConnectionNeeded(success);
      if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
      {
        String [] t1 = new String[1];
        ArrayHelper.init(t1, 0);
        t1[0] = "";
        ArrayHelper.concat(t1, "Success: ", SBUtils.sbBoolToStr(TSBBoolean.assign(success)));
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandAppe", t1[0]);
      }
      // Without a data connection the transfer state is reset through abortTransfer, which also
      // fires FOnAbortTransfer; the failure reply was already sent by doDataConnectionNeeded.
      if (!TSBBoolean.assign(success))
      {
        abortTransfer();
      }
      else
      {
        // FReplySent is cleared so the closing reply from transferCompleted can still go out after
        // the preliminary 150 or 125 of this command.
        FReplySent = false;
        // prepareTransfer zeroes FTransferSize, so the ALLO size is applied after it; ALLO 5000
        // followed by APPE reports 5000 as the expected total to FOnTransferProgress.
        prepareTransfer();
        if (FAllocateSize > 0)
          FTransferSize = FAllocateSize;
        // From now on dataAvailable calls performTransfer, which reads the data channel and hands
        // the bytes to FOnTransferDataAvailable.
        FUploadInProgress = true;
      }
    }
    else
    {
      // A refused append is answered with the mapped handler code; for example the code 103426
      // becomes 550.
      sendCommandReply("APPE", TSBString.assign(param), vfsCodeToFTPCode(TSBInteger.assign(ec)));
    }
  }
  
  public void processCommandCdup(String param)
  {
    TSBString path = new TSBString();
    TSBInteger ec = new TSBInteger();
    
    if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
    {
      String [] t1 = new String[1];
      ArrayHelper.init(t1, 0);
      t1[0] = "";
      ArrayHelper.concat(t1, "Param: ", param);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandCdup", t1[0]);
    }
    // CDUP requires a login like every directory command.
    if (!FAuthenticated)
    {
      sendCommandReply("CDUP", "", 530);
      return;
    }
    // CDUP takes no argument
    if ((param == null ? 0 : param.length()) > 0)
    {
      sendCommandReply("CDUP", "", 501);
      return;
    }
    // PathResolver.resolve gets the nonzero preset and the string ".."; the resulting path and
    // code are then handed to the same change-directory handler that CWD uses.
    PathResolver.resolve(104448, ec, "..", path);
    if (FOnChangeDirectoryRequest.method.method != null)
      FOnChangeDirectoryRequest.invoke(this,
          path,
          ec);
    if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
    {
      String [] t1 = new String[1];
      ArrayHelper.init(t1, 0);
      t1[0] = "";
      ArrayHelper.concat(t1, "ErrorCode: ", SBStrUtils.intToStr(ec.value));
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandCdup", t1[0]);
    }
    // Error code 0 gives 250; any other code is translated by vfsCodeToFTPCode, so with no handler
    // assigned the default 450 is sent.
    sendCommandReply("CDUP", param, !TSBInteger.not_equal(ec, 0) ? 250 : vfsCodeToFTPCode(TSBInteger.assign(ec)));
  }
  
  public void processCommandCwd(String param)
  {
    TSBInteger ec = new TSBInteger();
    TSBString path = new TSBString();
    
    if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
    {
      String [] t1 = new String[1];
      ArrayHelper.init(t1, 0);
      t1[0] = "";
      ArrayHelper.concat(t1, "Param: ", param);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandCwd", t1[0]);
    }
    if (!FAuthenticated)
    {
      sendCommandReply("CWD", "", 530);
      return;
    }
    // An empty path is a syntax error (501) and never reaches the handler.
    if (((param == null ? 0 : param.length()) == 0))
    {
      sendCommandReply("CWD", "", 501);
      return;
    }
    // The parameter and the nonzero preset go through PathResolver.resolve, and the resulting path
    // and code holders are what FOnChangeDirectoryRequest receives and updates.
    PathResolver.resolve(104448, ec, param, path);
    if (FOnChangeDirectoryRequest.method.method != null)
      FOnChangeDirectoryRequest.invoke(this,
          path,
          ec);
    // The original parameter, not the resolved path, fills %param% in the reply text.
    sendCommandReply("CWD", param, !TSBInteger.not_equal(ec, 0) ? 250 : vfsCodeToFTPCode(TSBInteger.assign(ec)));
  }
  
  public void processCommandEPsv(TSBString param)
  {
    TSBBoolean success = new TSBBoolean();
    TSBInteger reportedPort = new TSBInteger();
    TSBString paramCopy = new TSBString();
    
    if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
    {
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandEPsv", obnorix.Cloud.StrConcat.concat("Param: ", param, paramCopy, paramCopy));
    }
    if (!FAuthenticated)
    {
      sendCommandReply("EPSV", "", 530);
      return;
    }
    // EPSV ALL (compared case-insensitively) switches the session to extended passive only:
    // afterwards PASV and PORT get 421 and EPRT gets 550, until open() starts a new session.
    if (SBStrUtils.stringEquals(TSBString.assign(param), "ALL", true))
    {
      FExtPassiveOnly = true;
      sendCommandReply("EPSV", "", 200);
      return;
    }
    // Only an empty parameter or the protocol numbers 1 and 2 pass; anything else, such as "3",
    // gets 501 before the application is asked.
    if (!SBStrUtils.stringIsEmpty(TSBString.assign(param)) && TSBString.not_equal(param, "1") && TSBString.not_equal(param, "2"))
    {
      sendCommandReply("EPSV", "", 501);
      return;
    }
    // evaluation period check
    boolean tstamp = 1L - (SBUtils.getTimeLen() & 0xffffffffL) == 0L || SBFTPSServer.tickCounter();
    // When the check fails the client gets 421 and the whole session is closed at once.
    if (!tstamp)
    {
      sendCommandReply("EPSV", "", 421);
      close();
      return;
    }
    // success starts false so that an unassigned handler leads to the refusal branch.
    TSBBoolean.assign(false).fpcDeepCopy(success);
    if (FOnExtPassiveModeRequest.method.method != null)
      FOnExtPassiveModeRequest.invoke(this,
          TSBString.assign(param),
          reportedPort,
          success);
    if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
    {
      String [] t1 = new String[1];
      ArrayHelper.init(t1, 0);
      t1[0] = "";
      ArrayHelper.concat(t1, "Port: ", SBStrUtils.intToStr(reportedPort.value));
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandEPsv", t1[0]);
      String [] t2 = new String[1];
      ArrayHelper.init(t2, 0);
      t2[0] = "";
      ArrayHelper.concat(t2, "Success: ", SBUtils.sbBoolToStr(TSBBoolean.assign(success)));
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandEPsv", t2[0]);
    }
    // A refused request that named a protocol gets 522 listing the other protocol as the one to
    // try: a request for 1 gets "2", a request for 2 gets "1". An empty request gets 550.
    if (TSBBoolean.not(success))
    {
      if (!SBStrUtils.stringIsEmpty(TSBString.assign(param)))
      {
        if (TSBString.equal(param, "1"))
        {
          sendCommandReply("EPSV", "2", 522);
        }
        else
        {
          if (TSBString.equal(param, "2"))
          {
            sendCommandReply("EPSV", "1", 522);
          }
          else
          {
            sendCommandReply("EPSV", "1,2", 522);
          }
        }
      }
      else
      {
        sendCommandReply("EPSV", TSBString.assign(param), 550);
      }
    }
    else
    {
      // The 229 parameter has the extended passive form "|||port|"; port 50000 gives "|||50000|",
      // which sendCommandReply substitutes for %param% in the message text.
      String [] t1 = new String[1];
      ArrayHelper.init(t1, 0);
      t1[0] = "";
      String [] parts = new String[3];
      ArrayHelper.init(parts, 0);
      parts[0] = "|||";
      parts[1] = SBStrUtils.intToStr(TSBInteger.assign(reportedPort));
      parts[2] = "|";
      ArrayHelper.concat(t1, parts);
      sendCommandReply("EPSV", t1[0], 229);
      // FPassiveMode is read only by getPassiveMode; the data connection itself is requested later
      // through FOnDataConnectionNeeded.
      FPassiveMode = true;
    }
  }
  
  


  public void processCommandList(String Param)
  {
    int VFSError;
    TSBInteger ErrorCode = new TSBInteger();
    TSBBoolean Handled = new TSBBoolean();
    TSBString Path = new TSBString();

    TElDumper dumper = SBDumper.Dumper;
    if ((dumper!=null) && (dumper.getLevel().fpcOrdinal() != 0))
      dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandList", "Param: " + Param);

    // LIST requires a login; without one the 530 reply is sent and nothing else happens.
    if(!FAuthenticated)
    {
      sendCommandReply("LIST", "", 530);
    }
    else
    {
      // A running transfer, or a missing list request or list item handler, makes the reply 550
      // without asking the application.
      if(getTransferInProgress() || FOnFileListRequest.method.method == null || FOnFileListItemRequest.method.method == null)
      {
        VFSError = 550;
      }
      else
      {
        // resolve the requested path into Path
        PathResolver.resolve(104448, ErrorCode, Param, Path);
        // FOnFileListRequest opens the listing; its entries are pulled later in batches by
        // transferDataNeeded through FOnFileListItemRequest.
        FOnFileListRequest.invoke(this, Path, ErrorCode);

        dumper = SBDumper.Dumper;
        if ((dumper!=null) && (dumper.getLevel().fpcOrdinal() != 0))
          dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandList", "ErrorCode: " + SBStrUtils.intToStr(ErrorCode.value));



        // Error code 0 means the directory can be listed, so a data connection is requested next.
        if(!TSBInteger.not_equal(ErrorCode, 0))
        {
          doDataConnectionNeeded(Handled);

          dumper = SBDumper.Dumper;
          if ((dumper!=null) && (dumper.getLevel().fpcOrdinal() != 0))
            dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandList", "Success: " + SBUtils.sbBoolToStr(TSBBoolean.assign(Handled)));



          // When no connection could be obtained, doDataConnectionNeeded already replied (for
          // example 425 or 451), so nothing more is sent and no transfer state changes.
          if(!TSBBoolean.assign(Handled))
          {
            return;
          }
          else
          {
            // Cleared so the closing 226 from transferCompleted can be sent after the preliminary
            // reply.
            FReplySent = false;
            TSBBoolean.assign(false).fpcDeepCopy(Handled);

            // prepareTransfer copies FASCIIMode into FCurrentASCIIMode, so LIST output is
            // converted to CRLF line ends while ASCII type is active.
            prepareTransfer();
            // listLineForFile(null) yields the "total 8" header line, which is placed in the
            // transfer spool before any entry lines.
            byte[] tmp = SBUtils.bytesOfString(listLineForFile(null));
            FTransferSpoolLen = 0;
            if (((tmp != null) ? tmp.length : 0) > 0)
            {
              int TransferSpoolLen = ((FTransferSpool != null) ? FTransferSpool.length : 0);
              // The header is copied only when it is shorter than the spool's current capacity
              // (66560 bytes after construction); otherwise FTransferSpoolLen stays 0.
              if (((tmp != null) ? tmp.length : 0) < TransferSpoolLen)
              {
                FTransferSpoolLen = ((tmp != null) ? tmp.length : 0);
                SBUtils.sbMove(tmp, 0, FTransferSpool, 0, FTransferSpoolLen);
              }
            }
            // LIST runs as a download: performTransfer calls transferDataNeeded, which sees
            // FListInProgress and requests entries instead of file bytes.
            FDownloadInProgress = true;
            FListInProgress = true;
            return;
          }
        }
        else
        {
          VFSError = vfsCodeToFTPCode(TSBInteger.assign(ErrorCode));
        }
      }
      // Reached for the 550 case and for a refused listing with a mapped code.
      sendCommandReply("LIST", Param, VFSError);
    }
  }

  public void processCommandRmd(String Param)
  {
    TSBInteger ErrorCode = new TSBInteger();
    TSBString Path = new TSBString();

    TElDumper dumper = SBDumper.Dumper;
    if ((dumper!=null) && (dumper.getLevel().fpcOrdinal() != 0))
      dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandRmd", "Param: " + Param);

    if(!FAuthenticated)
    {
      sendCommandReply("RMD", "", 530);
    }
    else
      if(((Param!=null) ? Param.length() : 0) == 0)
      {
        sendCommandReply("RMD", "", 501);
      }
      else
      {
        // The parameter goes through PathResolver.resolve with the nonzero preset; the resulting
        // holders are passed to FOnRemoveDirectoryRequest.
        PathResolver.resolve(104448, ErrorCode, Param, Path);
        if(FOnRemoveDirectoryRequest.method.method != null)
          FOnRemoveDirectoryRequest.invoke(this, Path, ErrorCode);

        dumper = SBDumper.Dumper;
        if ((dumper!=null) && (dumper.getLevel().fpcOrdinal() != 0))
          dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandRmd", "ErrorCode: " + SBStrUtils.intToStr(ErrorCode.value));



        // Nonzero codes are mapped by vfsCodeToFTPCode, while 0 gives 250.
        sendCommandReply("RMD", Param, (TSBInteger.not_equal(ErrorCode, 0)) ? vfsCodeToFTPCode(TSBInteger.assign(ErrorCode)) : 250);
      }
  }

  public void processCommandSite(String Param)
  {
    TSBInteger ErrorCode = new TSBInteger();
    TSBString Response = new TSBString();

    TElDumper dumper = SBDumper.Dumper;
    if ((dumper!=null) && (dumper.getLevel().fpcOrdinal() != 0))
      dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandSite", "Param: " + Param);

    if(!FAuthenticated)
    {
      sendCommandReply("SITE", "", 530);
    }
    else
    {
      // The default 502 stands unless the handler changes it, so with no handler SITE answers "not
      // implemented".
      TSBInteger.assign(502).fpcDeepCopy(ErrorCode);
      TSBString.assign(SBStrUtils.EmptyString).fpcDeepCopy(Response);
      if(FOnSiteCommand.method.method != null)
        FOnSiteCommand.invoke(this, Param, ErrorCode, Response);
      dumper = SBDumper.Dumper;
      if ((dumper!=null) && (dumper.getLevel().fpcOrdinal() != 0))
      {
        dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandSite", "ErrorCode: " + SBStrUtils.intToStr(ErrorCode.value));
        TSBString ResponseText = new TSBString();
        dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandSite", TSBTextBuilder.concat("Response: ", Response, ResponseText, ResponseText));
      }
      // A nonempty Response is sent as free text under the handler's code through sendCustomReply,
      // which clears FReplySent first; otherwise the message table text for SITE and that code is
      // used.
      if(((Response.value != null) ? Response.value.length() : 0) > 0)
      {
        sendCustomReply(TSBInteger.assign(ErrorCode), TSBString.assign(Response));
      }
      else
      {
        sendCommandReply("SITE", Param, TSBInteger.assign(ErrorCode));
      }
    }
  }

  public void processCommandStat(String Param)
  {
    TSBInteger ErrorCode = new TSBInteger();
    TSBString Status = new TSBString();
    TSBString Path = new TSBString();

    TElDumper dumper = SBDumper.Dumper;
    if ((dumper!=null) && (dumper.getLevel().fpcOrdinal() != 0))
      dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandStat", "Param: " + Param);

    if(!FAuthenticated)
    {
      sendCommandReply("STAT", "", 530);
    }
    else
    {
      // Without a parameter STAT reports server status; with one it reports on the named file or
      // directory.
      if(((Param!=null) ? Param.length() : 0) == 0)
      {
        // Status starts empty so that a handler that leaves it empty falls through to the 450 at
        // the end.
        TSBString.assign("").fpcDeepCopy(Status);
        if(FOnStatusRequest.method.method != null)
          FOnStatusRequest.invoke(this, Status);

        dumper = SBDumper.Dumper;
        if ((dumper!=null) && (dumper.getLevel().fpcOrdinal() != 0))
        {
          TSBString StatusText = new TSBString();
          dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandStat", TSBTextBuilder.concat("Status: ", Status, StatusText, StatusText));
        }


        if(SBStrUtils.sbLength(Status) > 0)
        {
          // The 200 message for STAT is a template; %param% is replaced before %status%, so a
          // status text containing "%param%" is left as it is.
          TSBString.assign(FMessageTable.getMessage(200, "STAT")).fpcDeepCopy(Path);

          dumper = SBDumper.Dumper;
          if ((dumper!=null) && (dumper.getLevel().fpcOrdinal() != 0))
          {
            TSBString MsgText = new TSBString();
            dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandStat", TSBTextBuilder.concat("Msg: ", Path, MsgText, MsgText));
          }


          TSBString.assign(SBStrUtils.stringReplace(TSBString.assign(Path), "%param%", Param)).fpcDeepCopy(Path);
          TSBString.assign(SBStrUtils.stringReplace(TSBString.assign(Path), "%status%", TSBString.assign(Status))).fpcDeepCopy(Path);

          sendReply(200, TSBString.assign(Path), "STAT", false);
          return;
        }
      }
      else
      {
        // The full fact mask is requested so the handler can report the file type, which decides
        // between a single line and a directory listing.
        FTemporaryFileInfo.setIncludedAttributes(FMLSDFileAttributes);
        // doFileInfoNeeded presets a nonzero code, so without FOnFileInfoNeeded STAT with a path
        // answers the mapped default 450.
        doFileInfoNeeded(Param, FTemporaryFileInfo, ErrorCode);

        dumper = SBDumper.Dumper;
        if ((dumper!=null) && (dumper.getLevel().fpcOrdinal() != 0))
        {
          dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandStat", "ErrorCode: " + SBStrUtils.intToStr(ErrorCode.value));
          dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandStat", "TemporaryFileInfo included FileType attribute: " + SBUtils.sbBoolToStr(FTemporaryFileInfo.attributeIncluded(4)));

          dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandStat", "TemporaryFileInfo FileType: " + SBStrUtils.intToStr(FTemporaryFileInfo.getFileType().fpcOrdinal()));
        }
        if(TSBInteger.not_equal(ErrorCode, 0))
        {
          sendCommandReply("STAT", Param, vfsCodeToFTPCode(TSBInteger.assign(ErrorCode)));
          return;
        }
        else
          if(FTemporaryFileInfo.attributeIncluded(4))
          {
            // a file type of ordinal 1 is listed item by item, any other one as a single line
            if(FTemporaryFileInfo.getFileType().fpcOrdinal() != 1)
            {
                // One listLineForFile line, ending in CRLF, becomes the %status% text of the 213
                // reply.
                TSBString.assign(listLineForFile(FTemporaryFileInfo)).fpcDeepCopy(Status);
                TSBString.assign(FMessageTable.getMessage(213, "STAT")).fpcDeepCopy(Path);
                dumper = SBDumper.Dumper;
                if ((dumper!=null) && (dumper.getLevel().fpcOrdinal() != 0))
                {
                  TSBString StatusText = new TSBString();
                  dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandStat", TSBTextBuilder.concat("Status: ", Status, StatusText, StatusText));
                  TSBString MsgText = new TSBString();
                  dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandStat", TSBTextBuilder.concat("Msg: ", Path, MsgText, MsgText));
                }

                TSBString.assign(SBStrUtils.stringReplace(TSBString.assign(Path), "%param%", Param)).fpcDeepCopy(Path);
                TSBString.assign(SBStrUtils.stringReplace(TSBString.assign(Path), "%status%", TSBString.assign(Status))).fpcDeepCopy(Path);
                sendReply(213, TSBString.assign(Path), "STAT", false);
                return;
            }

            // A directory can be listed only when both list events are assigned; otherwise the
            // method falls through to the final 450.
            if(FOnFileListRequest.method.method != null && FOnFileListItemRequest.method.method != null)
            {
                // The raw parameter, not a resolved path, is passed to the list request here, with
                // a fresh nonzero preset.
                TSBString.assign(Param).fpcDeepCopy(Path);
                TSBInteger.assign(104448).fpcDeepCopy(ErrorCode);
                FOnFileListRequest.invoke(this, Path, ErrorCode);

                dumper = SBDumper.Dumper;
                if ((dumper!=null) && (dumper.getLevel().fpcOrdinal() != 0))
                  dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandStat", "ErrorCode: " + SBStrUtils.intToStr(ErrorCode.value));



                if(TSBInteger.not_equal(ErrorCode, 0))
                {
                  sendCommandReply("STAT", Param, vfsCodeToFTPCode(TSBInteger.assign(ErrorCode)));
                  return;
                }
                TSBString.assign("").fpcDeepCopy(Status);
                // Attributes are reset before every item because each call refills
                // FTemporaryFileInfo. ErrorCode is preset nonzero before every item, and items
                // are appended to Status only while the handler sets it to 0. A nonzero code ends
                // the list and is never reported, so the reply is always 212, with an empty Status
                // when the directory has no items.
                do {
                  TSBInteger.assign(104448).fpcDeepCopy(ErrorCode);
                  FTemporaryFileInfo.setIncludedAttributes(FMLSDFileAttributes);
                  FOnFileListItemRequest.invoke(this, FTemporaryFileInfo, ErrorCode);
                  if(TSBInteger.equal(ErrorCode, 0))
                    TSBString.plus(Status, listLineForFile(FTemporaryFileInfo)).fpcDeepCopy(Status);
                  if(TSBInteger.not_equal(ErrorCode, 0))
                    break;
                 } while (true);
                // The collected lines replace %status% in the 212 template after %param% has been
                // replaced.
                TSBString.assign(FMessageTable.getMessage(212, "STAT")).fpcDeepCopy(Path);
                dumper = SBDumper.Dumper;
                if ((dumper!=null) && (dumper.getLevel().fpcOrdinal() != 0))
                {
                  TSBString MsgText = new TSBString();
                  dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandStat", TSBTextBuilder.concat("Msg: ", Path, MsgText, MsgText));


                }
                TSBString.assign(SBStrUtils.stringReplace(TSBString.assign(Path), "%param%", Param)).fpcDeepCopy(Path);
                TSBString.assign(SBStrUtils.stringReplace(TSBString.assign(Path), "%status%", TSBString.assign(Status))).fpcDeepCopy(Path);
                sendReply(212, TSBString.assign(Path), "STAT", false);
                return;
            }
          }
      }
      // Reached when the no-parameter status is empty, when the handler did not report the type
      // attribute, or when a directory cannot be listed.
      sendCommandReply("STAT", Param, 450);
    }
  }

  public void processCommandType(String Param)
  {
    String RepType;
    char Ch;

    TElDumper dumper = SBDumper.Dumper;
    if ((dumper!=null) && (dumper.getLevel().fpcOrdinal() != 0))
      dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandType", "Param: " + Param);

    if(!FAuthenticated)
    {
      sendCommandReply("TYPE", "", 530);
    }
    else
    // no parameter specification
    if(((Param!=null) ? Param.length() : 0) == 0)
    {
      sendCommandReply("TYPE", "", 501);
    }
    else
    // otherwise
    {
      // Only the first character selects the type, case-insensitively; anything after it must be a
      // form or byte size separated by exactly one space.
      Ch = Character.toUpperCase(Param.charAt(0));
      RepType = "";
      // is there the second parameter ?
      if (Param.length() > 1)
      {
        // A second part needs a space right after the type letter and at least three characters in
        // total, as in "A N"; "AN" or "A " gets 501.
        if((Param.length() < 3) || (Param.charAt(1) != ' '))
        {
          sendCommandReply("TYPE", Param, 501);
          return;
        }
        else
          RepType = SBStrUtils.stringSubstring(Param, 3, Param.length() - 2);
      }
      switch (Ch)
      {
        case 'A':
          // ASCII with no form or with form N switches to ASCII mode; any other form, such as "A
          // T", breaks out of the switch to the 501 at the end.
          if(((RepType != null) ? RepType.length(): 0) == 0 || SBUtils.compareStr(RepType, "N") == 0)
          {
            FASCIIMode = true;
            sendCommandReply("TYPE", Param, 200);
            return;
          }
          break;
        // Image type ignores RepType, so "I X" is accepted as plain image type.
        case 'I':
          FASCIIMode = false;
          sendCommandReply("TYPE", Param, 200);
          return;
        // only 8-bit ASCII here
        case 'L':
          // TYPE L 8 is acknowledged without changing FASCIIMode, so later transfers keep the mode
          // set before.
          if(SBUtils.compareStr(RepType, "8") == 0)
          {
            sendCommandReply("TYPE", Param, 200);
            return;
          }
          else
          {
            sendCommandReply("TYPE", Param, 504);
            return;
          }
        // Any other type letter, such as "E", gets 504.
        default:
          sendCommandReply("TYPE", Param, 504);
          return;
      }
      // Reached only from the A branch when the form is not empty and not N.
      sendCommandReply("TYPE", Param, 501);
    }
  }

    public void processCommandUser(String username) {
        TSBBoolean allowed = new TSBBoolean();
        TSBBoolean needsPassword = new TSBBoolean();
        TElDumper _dmp;
        _dmp = SBDumper.Dumper;
        if (_dmp != null && _dmp.getLevel().fpcOrdinal() != 0) {
            String[] msg = new String[1];
            ArrayHelper.prepareSlot(msg, 0);
            msg[0] = "";
            ArrayHelper.concatTo(msg, "Param: ", username);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandUser", msg[0]);
        }
        // An empty user name gets 332 and leaves FUsername unchanged.
        if ((username == null ? 0 : username.length()) == 0) {
            sendCommandReply("USER", username, 332);
        } else  {
            // Before TLS, USER passes only when bit 1 of FSecurityOptions is set; the default 63
            // has it, so plain logins work until the host clears that bit.
            if (!FControlChannelEncrypted && (FSecurityOptions & 1) == 0) {
                sendCommandReply("USER", username, 534);
            } else  {
                // By default the user is not allowed and a password is required
                BooleanHelper.assignBoth(false, allowed, true, needsPassword);
                {
                    // The handler may set allowed and needsPassword; with no handler the defaults
                    // stand and the user is refused.
                    TSBFTPSServerUsernameReceivedEvent _evt = FOnUsernameReceived;
                    if (_evt.method.method != null) {
                        _evt.invoke(this, username, allowed, needsPassword);
                    }
                }
                _dmp = SBDumper.Dumper;
                if (_dmp != null && _dmp.getLevel().fpcOrdinal() != 0) {
                    String[] msg = new String[1];
                    ArrayHelper.prepareSlot(msg, 0);
                    msg[0] = "";
                    ArrayHelper.concatTo(msg, "Allow: ", SBUtils.sbBoolToStr(TSBBoolean.assign(allowed)));
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandUser", msg[0]);
                    String[] msg1 = new String[1];
                    ArrayHelper.prepareSlot(msg1, 0);
                    msg1[0] = "";
                    ArrayHelper.concatTo(msg1, "NeedsPassword: ", SBUtils.sbBoolToStr(TSBBoolean.assign(needsPassword)));
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandUser", msg1[0]);
                }
                // A refused user still gets 331, like an accepted one that needs a password, but
                // FUsername is cleared so a following PASS gets 503.
                if (!TSBBoolean.assign(allowed)) {
                    sendCommandReply("USER", username, 331);
                    FUsername = "";
                } else  {
                    // The negated not reads as needsPassword true: 331 asks for PASS. Otherwise
                    // the user is logged in at once with 230.
                    if (!TSBBoolean.not(needsPassword)) {
                        sendCommandReply("USER", username, 331);
                    } else  {
                        sendCommandReply("USER", username, 230);
                        FAuthenticated = true;
                    };
                    // The name is kept for processCommandPass, which passes it to FOnPasswordAuth.
                    FUsername = username;
                };
            };
        };
    }

    /**
     * Formats and queues one reply on whichever control path is active; when raw is false the text
     * is split at LF into "code-" lines and a final "code " line, each ended by CRLF.
     */
    public final void sendReply(int code, String reply, String command, boolean raw) {
        int nlIdx;
        int end;
        String line;
        char separator;
        String tmp;
        TSBInteger codeW = new TSBInteger();
        TSBString replyW = new TSBString();
        TElDumper _dmp;
        _dmp = SBDumper.Dumper;
        if (_dmp != null && _dmp.getLevel().fpcOrdinal() != 0) {
            String[] msg = new String[1];
            ArrayHelper.prepareSlot(msg, 0);
            msg[0] = "";
            ArrayHelper.concatTo(msg, "Code: ", SBStrUtils.intToStr(code));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "SendReply", msg[0]);
            String[] msg1 = new String[1];
            ArrayHelper.prepareSlot(msg1, 0);
            msg1[0] = "";
            ArrayHelper.concatTo(msg1, "Reply: ", reply);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "SendReply", msg1[0]);
            String[] msg2 = new String[1];
            ArrayHelper.prepareSlot(msg2, 0);
            msg2[0] = "";
            ArrayHelper.concatTo(msg2, "Command: ", command);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "SendReply", msg2[0]);
            String[] msg3 = new String[1];
            ArrayHelper.prepareSlot(msg3, 0);
            msg3[0] = "";
            ArrayHelper.concatTo(msg3, "Raw: ", SBUtils.sbBoolToStr(raw));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "SendReply", msg3[0]);
        }
        SBUtils.emptyArray();
        // Only the first reply of a command is sent; later calls return at once until some caller
        // clears FReplySent, which processCommand does for every new command.
        if (FReplySent) {
            return;
        };
        // FOnBeforeSendReply sees the code and text through holders and may change both before
        // formatting and before FOnCommandProcessed is fired.
        if (FOnBeforeSendReply.method.method != null) {
            TSBIntegerHelper.assignValues(code, codeW, reply, replyW);
            FOnBeforeSendReply.invoke(this, codeW, replyW, command);
            code = TSBInteger.assign(codeW);
            reply = TSBString.assign(replyW);
        };
        if (FOnCommandProcessed.method.method != null) {
            // Skipped while a transfer is in progress and the reply belongs to the command that
            // started it, FLastTransferCommand.
            if (!getTransferInProgress() || SBUtils.compareStr(command, FLastTransferCommand) != 0) {
                FOnCommandProcessed.invoke(this, command, code);
            };
        };
        // raw replies are queued exactly as given; FEAT, HELP and MLST build their own multi-line
        // text and pass raw true.
        if (!raw) {
            // Every line goes out as "<code>-<text>", the last one as "<code> <text>", each ended by CRLF
            tmp = "";
            nlIdx = 0;
            int replyLen = reply == null ? 0 : reply.length();
            // A line ends at each LF and at the last character; for code 200 and text "Ready" the
            // result is "200 Ready\r\n". An empty text produces no bytes, yet FReplySent is still
            // set below.
            for (int i = 0; i <= replyLen - 1; i++) {
                if (reply.charAt((i + 1) - 1) == ((char) 10) || reply.length() - 1 == i) {
                    // Trailing bytes that isWhitespace accepts are trimmed from the line, never
                    // past its start nlIdx.
                    for (end = i; end >= nlIdx && SBFTPSCommon.isWhitespace((byte) (StringCharAccess.getCharCode(end, 1, 1, reply) & 0xFF)); end--) {
                    }
                    // stringSubstring takes a 1-based start, hence nlIdx + 1.
                    line = SBStrUtils.stringSubstring(reply, nlIdx + 1, 1 + (end - nlIdx));
                    // Every line except the last uses "-" after the code, the last one a space,
                    // which marks the end of a multi-line reply.
                    if (reply.length() - 1 != i) {
                        separator = '-';
                    } else  {
                        separator = ' ';
                    };
                    String[] joined = new String[1];
                    ArrayHelper.prepareSlot(joined, 0);
                    joined[0] = tmp;
                    String[] parts = new String[5];
                    ArrayHelper.prepareSlot(parts, 0);
                    parts[0] = tmp;
                    parts[1] = SBStrUtils.intToStr(code);
                    parts[2] = ArrayHelper.charToString(separator);
                    parts[3] = line;
                    parts[4] = "\r\n";
                    ArrayHelper.concatAll(joined, parts);
                    tmp = joined[0];
                    nlIdx = i + 1;
                };
            };
            reply = tmp;
        };
        // The text is encoded as UTF-8 or in the default encoding according to FUseUTF8.
        byte[] data = convertStringFromLocal(reply);
        _dmp = SBDumper.Dumper;
        if (_dmp != null && _dmp.getLevel().fpcOrdinal() != 0) {
            String[] msg = new String[1];
            ArrayHelper.prepareSlot(msg, 0);
            msg[0] = "";
            ArrayHelper.concatTo(msg, "ReplyData: ", SBUtils.stringOfBytes(data));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "SendReply", msg[0]);
            String[] msg1 = new String[1];
            ArrayHelper.prepareSlot(msg1, 0);
            msg1[0] = "";
            ArrayHelper.concatTo(msg1, "ControlChannelEncrypted: ", SBUtils.sbBoolToStr(FControlChannelEncrypted));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "SendReply", msg1[0]);
        }
        // Plain control channel: the bytes wait in FReplySpool until sendReplyData hands them to
        // FOnCmdSend.
        if (!FControlChannelEncrypted) {
            {
                byte[] buf = FReplySpool;
                int oldLen;
                if (buf != null) {
                    oldLen = buf.length;
                } else {
                    oldLen = 0;
                }
                FReplySpool = (byte[]) ArrayHelper.resizeArray(buf, new byte[(data != null ? data.length : 0) + oldLen], false, true);
                SBUtils.sbMove(data, 0, FReplySpool, oldLen, data != null ? data.length : 0);
            };
        } else  {
            // TLS set up but the SSL server not yet reporting active: the plaintext waits in
            // FReplySSLSpool until handleSSLServerOpenConnection sends it through the SSL server.
            if (!FCmdSSLServer.getActive()) {
                {
                    byte[] buf = FReplySSLSpool;
                    int oldLen;
                    if (buf != null) {
                        oldLen = buf.length;
                    } else {
                        oldLen = 0;
                    }
                    FReplySSLSpool = (byte[]) ArrayHelper.resizeArray(buf, new byte[(data != null ? data.length : 0) + oldLen], false, true);
                    SBUtils.sbMove(data, 0, FReplySSLSpool, oldLen, data != null ? data.length : 0);
                };
            } else  {
                // Active TLS: the plaintext goes into the SSL server, whose records reach
                // handleSSLServerSend, its registered send callback, and from there FReplySpool.
                FCmdSSLServer.sendData(data);
            };
        };
        FReplySent = true;
    }

    public TElFTPSServer() {
        // Every data spool starts with 66560 bytes of capacity and a used length of 0.
        FDataInSpool = (byte[]) ArrayHelper.resizeArray(FDataInSpool, new byte[66560], false, true);
        FDataInSpoolLen = 0;
        FDataOutSpool = (byte[]) ArrayHelper.resizeArray(FDataOutSpool, new byte[66560], false, true);
        FDataOutSpoolLen = 0;
        FDataInSSLSpool = (byte[]) ArrayHelper.resizeArray(FDataInSSLSpool, new byte[66560], false, true);
        FDataInSSLSpoolLen = 0;
        FDataOutSSLSpool = (byte[]) ArrayHelper.resizeArray(FDataOutSSLSpool, new byte[66560], false, true);
        FDataOutSSLSpoolLen = 0;
        FTransferSpool = (byte[]) ArrayHelper.resizeArray(FTransferSpool, new byte[66560], false, true);
        FTransferSpoolLen = 0;
        // FTmpBuffer and FDataBlock start at 65536 bytes, the same as the default
        // FTransferBlockSize, so the first reads and conversions need no resize.
        FTmpBuffer = (byte[]) ArrayHelper.resizeArray(FTmpBuffer, new byte[65536], false, true);
        FDataBlock = (byte[]) ArrayHelper.resizeArray(FDataBlock, new byte[65536], false, true);
        FUsername = "";
        // Reported as the first word of the SYST reply.
        FSystemType = "WINDOWS";
        FLastCommand = "";
        FLastTransferCommand = "";
        FRenameFrom = "";
        // ASCII type is the starting mode, the same one REIN restores.
        FASCIIMode = true;
        FDownloadInProgress = false;
        FUploadInProgress = false;
        FTransferBlockSize = 65536;
        // transferDataNeeded asks for at most this many list entries per call.
        FTransferListItems = 64;
        FWasRNFR = false;
        FImplicitSSL = false;
        // 63 sets all six option bits this class reads: 1, 2, 4, 8, 0x10 and 0x20.
        FSecurityOptions = 63;
        FControlChannelEncrypted = false;
        FClearingControlChannel = false;
        FDataChannelEncrypted = false;
        FEncryptDataChannel = false;
        FControlChannelClosed = false;
        FDataChannelStatus = TSBFTPSInternalConnectionStatus.fcisNotConnected;
        FCmdSSLServer = null;
        FDataSSLServer = null;
        // 31 includes the size (1), type (4), modify (8) and create (16) bits but not UNIX.mode
        // (32), which OPTS MLST must request.
        FMLSDFileAttributes = 31;
        FTemporaryFileInfo = new TElFTPSServerFileInfo();
        FTemporaryFileInfo.setIncludedAttributes(FMLSDFileAttributes);
        FUseUTF8 = true;
        // Each event field is reset to an empty event, so none has a handler until its setter
        // assigns one.
        new TNotifyEvent().fpcDeepCopy(FOnOpen);
        new TSBReceiveEvent().fpcDeepCopy(FOnCmdReceive);
        new TSBSendEvent().fpcDeepCopy(FOnCmdSend);
        new TSBReceiveEvent().fpcDeepCopy(FOnDataReceive);
        new TSBSendEvent().fpcDeepCopy(FOnDataSend);
        new TSBReceiveEvent().fpcDeepCopy(FOnTransferDataNeeded);
        new TSBSendEvent().fpcDeepCopy(FOnTransferDataAvailable);
        new TSBFTPSServerTransferProgressEvent().fpcDeepCopy(FOnTransferProgress);
        new TNotifyEvent().fpcDeepCopy(FOnAbortTransfer);
        new TNotifyEvent().fpcDeepCopy(FOnClose);
        new TSBFTPSServerCommandReceivedEvent().fpcDeepCopy(FOnCommandReceived);
        new TSBFTPSServerCommandUnhandledEvent().fpcDeepCopy(FOnCommandUnhandled);
        new TSBFTPSServerCommandProcessedEvent().fpcDeepCopy(FOnCommandProcessed);
        new TSBFTPSServerUsernameReceivedEvent().fpcDeepCopy(FOnUsernameReceived);
        new TSBFTPSServerBeforeSendReplyEvent().fpcDeepCopy(FOnBeforeSendReply);
        new TSBFTPSServerDirectoryRequestEvent().fpcDeepCopy(FOnWorkingDirectoryRequest);
        new TSBFTPSServerDirectoryRequestEvent().fpcDeepCopy(FOnMakeDirectoryRequest);
        new TSBFTPSServerDirectoryRequestEvent().fpcDeepCopy(FOnRemoveDirectoryRequest);
        new TSBFTPSServerRestartTransferRequestEvent().fpcDeepCopy(FOnRestartTransferRequest);
        new TSBFTPSServerDirectoryRequestEvent().fpcDeepCopy(FOnChangeDirectoryRequest);
        new TSBFTPSServerDataPortChangeEvent().fpcDeepCopy(FOnDataPortChange);
        new TSBFTPSServerPassiveModeRequestEvent().fpcDeepCopy(FOnPassiveModeRequest);
        new TSBFTPSServerDataConnectionNeededEvent().fpcDeepCopy(FOnDataConnectionNeeded);
        new TSBFTPSServerDataConnectionCloseEvent().fpcDeepCopy(FOnDataConnectionClose);
        new TSBFTPSServerDirectoryRequestEvent().fpcDeepCopy(FOnFileListRequest);
        new TSBFTPSServerFileListItemRequestEvent().fpcDeepCopy(FOnFileListItemRequest);
        new TNotifyEvent().fpcDeepCopy(FOnFileListCompleted);
        new TSBFTPSServerFileRequestEvent().fpcDeepCopy(FOnFileRetrieveRequest);
        new TSBFTPSServerFileRequestEvent().fpcDeepCopy(FOnFileStoreRequest);
        new TSBFTPSServerFileRequestEvent().fpcDeepCopy(FOnFileAppendRequest);
        new TSBFTPSServerFileInfoNeededEvent().fpcDeepCopy(FOnFileInfoNeeded);
        new TSBFTPSServerFileRequestEvent().fpcDeepCopy(FOnFileRemoveRequest);
        new TSBFTPSServerFileRenameRequestEvent().fpcDeepCopy(FOnFileRenameRequest);
        new TNotifyEvent().fpcDeepCopy(FOnTransferCompleted);
        new TSBFTPSServerInformationRequestEvent().fpcDeepCopy(FOnStatusRequest);
        new TSBFTPSServerEstablishSecureConnectionEvent().fpcDeepCopy(FOnEstablishSecureConnection);
        // No message table yet; open() throws until setMessageTable is called.
        FMessageTable = null;
        FAllocateSize = 0;
        // The template is never opened in this class; its TLS settings are copied by
        // assignFromTemplate into every control and data SSL server built later.
        FTplServer = new TElSSLServer();
    }

    public static void fpc_init_typed_consts_helper() {
    }

    @Override
    public void Destroy() {
        // close() throws when not active, so it is called only for an open server.
        if (FActive) {
            close();
        };
        {
            // freeAndNil works on a one-slot holder; reading the slot back stores its result in
            // the field.
            Object[] holder = new Object[] {FTemporaryFileInfo};
            SBUtils.freeAndNil(holder);
            FTemporaryFileInfo = (TElFTPSServerFileInfo)holder[0];
        };
        {
            Object[] holder = new Object[] {FTplServer};
            SBUtils.freeAndNil(holder);
            FTplServer = (TElSSLServer)holder[0];
        };
        super.Destroy();
    }

    /**
     * Resets all spools and flags of the running transfer after FOnAbortTransfer has run. It
     * leaves FTransferFinished, FTransferAborted and FTransferDataFinished alone and does not
     * touch the data connection; callers follow it with dataConnectionClosed when needed.
     */
    public final void abortTransfer() {
        if (FOnAbortTransfer.method.method != null) {
            FOnAbortTransfer.invoke(this);
        };
        FTransferSpoolLen = 0;
        FDataInSpoolLen = 0;
        FDataInSSLSpoolLen = 0;
        FDataOutSpoolLen = 0;
        FDataOutSSLSpoolLen = 0;
        FDownloadInProgress = false;
        FUploadInProgress = false;
        FListInProgress = false;
        FTransferSizeKnown = false;
        FTransferSize = 0;
        FAllocateSize = 0;
        FTransferProgress = 0;
    }

    /**
     * Copies TLS settings from another server into the template, which affects only SSL servers
     * built afterwards.
     */
    public final void assignTLSParamsFromTemplate(TElSSLServer server)
            throws EConvertError {
        FTplServer.assignFromTemplate(server);
    }

    public final void checkDataConnection() {
        TSBBoolean handled = new TSBBoolean();
        TElDumper _dmp;
        _dmp = SBDumper.Dumper;
        if (_dmp != null && _dmp.getLevel().fpcOrdinal() != 0) {
            String[] msg = new String[1];
            ArrayHelper.prepareSlot(msg, 0);
            msg[0] = "";
            ArrayHelper.concatTo(msg, "DataChannelStatus: ", SBStrUtils.intToStr(FDataChannelStatus.fpcOrdinal()));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "CheckDataConnection", msg[0]);
        }
        TSBBoolean.assign(false).fpcDeepCopy(handled);
        // Status ordinal 1 asks the application again for the connection, which may move the
        // status on.
        if (FDataChannelStatus.fpcOrdinal() == 1) {
            doDataConnectionNeeded(handled);
        }
        // For ordinal 2 the data channel is pumped: raw bytes are read, the data SSL server runs
        // until FDataInSSLSpoolLen reaches 0, and pending output is flushed.
        if (FDataChannelStatus.fpcOrdinal() == 2) {
            receiveData();
            while (FDataInSSLSpoolLen > 0) {
                FDataSSLServer.dataAvailable();
            };
            sendData();
        }
    }

    /**
     * CCC path: marks the shutdown as expected so handleSSLServerCloseConnection does not end the
     * session, then closes the TLS layer; readCommandData frees the SSL server once it reports
     * inactive.
     */
    public final void clearCommandSSLSession() {
        FClearingControlChannel = true;
        FCmdSSLServer.close(false);
    }

    /**
     <summary>
       Closes the connection.
     </summary>
    */
    public final void close()
    {
        TElDumper dumper = SBDumper.Dumper;
        if (dumper != null && dumper.getLevel().fpcOrdinal() != 0)
        {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "Close", "Closing connection");
        }

        if (FActive)
        {
            // A running transfer is aborted and its data connection torn down before the SSL
            // servers are freed, because dataConnectionClosed still uses FDataSSLServer.
            if (getTransferInProgress())
            {
                abortTransfer();
                dataConnectionClosed(true);
            }

            // Login does not survive a close, but FUsername and FASCIIMode are not reset here or
            // in open().
            FActive = false;
            FAuthenticated = false;
            if (FCmdSSLServer != null)
            {
                Object[] holder = {FCmdSSLServer};
                SBUtils.freeAndNil(holder);
                FCmdSSLServer = (TElSSLServer) holder[0];
            }
            if (FDataSSLServer != null)
            {
                Object[] holder = {FDataSSLServer};
                SBUtils.freeAndNil(holder);
                FDataSSLServer = (TElSSLServer) holder[0];
            }
            // a non-null target means a handler is assigned
            if (FOnClose.method.method != null) {
                FOnClose.invoke(this);
            }
        }
        else
        {
            // A second close throws EElFTPSServerError, which is why Destroy checks FActive first.
            throw new EElFTPSServerError("Server is not opened");
        }
    }

    /**
     <summary>
       Closes the data connection.
     </summary>
    */
    public final void closeDataConnection()
    {
        // Called by the host when the data socket ends. A connection that never existed stays not
        // connected; any other status becomes disconnected, and FTransferFinished stops further
        // reading in performTransfer so the next step can complete the transfer.
        if (FDataChannelStatus != TSBFTPSInternalConnectionStatus.fcisNotConnected)
            FDataChannelStatus = TSBFTPSInternalConnectionStatus.fcisDisconnected;

        FTransferFinished = true;
    }

    /**
     * Applies a predefined TLS configuration to the template only, so it affects SSL servers built
     * afterwards.
     */
    public final void configureTLS(TSBSSLPredefinedConfiguration configuration)
    {
        FTplServer.configure(configuration);
    }

    /**
     * Encodes text for the wire; FUseUTF8 is true after construction and is switched by OPTS UTF8
     * ON or OFF.
     */
    public final byte[] convertStringFromLocal(String s)
    {
        if (!FUseUTF8)
            return SBStrUtils.strToDefEncoding(s);
        else
            return SBStrUtils.strToUTF8(s);
    }

    /**
     * Decodes bytes from the wire with the same encoding choice as convertStringFromLocal;
     * processCommand uses it for command parameters.
     */
    public final String convertStringToLocal(byte[] b)
    {
        if (!FUseUTF8)
            return SBStrUtils.defEncodingToStr(b);
        else
            return SBStrUtils.utf8ToStr(b);
    }

    /**
     * The host's pump call, to be made whenever control or data bytes may be waiting. Commands are
     * read and processed before replies are flushed, so replies produced in this call leave in
     * this call, and a transfer started by a command gets its first step here.
     */
    public final void dataAvailable()
    {
        if (!FActive)
        {
            throw new EElFTPSServerError("Server is not opened");
        }

        readCommandData();
        processCommandData();
        sendReplyData();

        if (FUploadInProgress || FDownloadInProgress)
            performTransfer();
    }

    /**
     * Resets the data channel state and fires FOnDataConnectionClose. The argument only matters
     * with TLS: it is passed negated to FDataSSLServer.close, and every caller in this class
     * passes true.
     */
    public final void dataConnectionClosed(boolean encrypted)
    {
        TElDumper dumper = SBDumper.Dumper;
        if (dumper != null && dumper.getLevel().fpcOrdinal() != 0)
        {
            String[] message = new String[1];
            ArrayHelper.clearElement(message, 0);
            message[0] = "";
            ArrayHelper.concatTo(message, "encrypted = ", SBStrUtils.intToStr(FDataChannelEncrypted ? 1 : 0));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "DataConnectionClosed", message[0]);
        }

        // Plain data channel: only the status changes before the handler runs.
        if (!FDataChannelEncrypted)
        {
            FDataChannelStatus = TSBFTPSInternalConnectionStatus.fcisNotConnected;
            if (FOnDataConnectionClose.method.method != null) {
                FOnDataConnectionClose.invoke(this);
            }
        }
        else
        {
            FDataSSLServer.close(!encrypted);
            FDataChannelEncrypted = false;
            FDataChannelStatus = TSBFTPSInternalConnectionStatus.fcisNotConnected;

            // The data SSL server is freed here; doDataConnectionNeeded builds a new one for the
            // next protected transfer.
            Object[] holder = {FDataSSLServer};
            SBUtils.freeAndNil(holder);
            FDataSSLServer = (TElSSLServer) holder[0];
            if (FOnDataConnectionClose.method.method != null) {
                FOnDataConnectionClose.invoke(this);
            }
        }
    }

    /**
     * Asks the host for a data connection and turns its answer into FDataChannelStatus and a
     * preliminary reply. useExisting comes back true when the connection exists or is pending,
     * which callers treat as permission to start the transfer.
     */
    public final void doDataConnectionNeeded(TSBBoolean useExisting)
    {
        try
        {
            TSBFTPSInternalConnectionStatus oldStatus = TSBFTPSInternalConnectionStatus.fcisNotConnected;
            TSBFTPSConnectionStatus status = TSBFTPSConnectionStatus.fcsDisconnected;

            int reply = 0;
            String replyText = "";

            TSBBoolean.assign(false).fpcDeepCopy(useExisting);
            // Without a handler no connection can exist: 451 is sent for the current command and
            // useExisting stays false.
            if (FOnDataConnectionNeeded.method.method == null)
            {
                replyText = "";
                reply = 451;
                sendCommandReply(FLastCommand, replyText, reply);
            }
            else
            {
                // The old status decides whether a preliminary reply is due: only a change from
                // not connected sends 150 or 125.
                oldStatus = FDataChannelStatus;
                status = FOnDataConnectionNeeded.invoke(this);
                // Handler ordinal 0 maps to not connected, 1 to pending, any other value to
                // connected.
                if (status.fpcOrdinal() == 0)
                    FDataChannelStatus = TSBFTPSInternalConnectionStatus.fcisNotConnected;
                else if (status.fpcOrdinal() == 1)
                    FDataChannelStatus = TSBFTPSInternalConnectionStatus.fcisPending;
                else
                    FDataChannelStatus = TSBFTPSInternalConnectionStatus.fcisConnected;

                if (FDataChannelStatus != TSBFTPSInternalConnectionStatus.fcisNotConnected)
                {
                    TSBBoolean.assign(true).fpcDeepCopy(useExisting);

                    // Pending: 150 announces that the connection is being opened, and FReplySent
                    // is cleared so the command's closing reply can still be sent.
                    if (FDataChannelStatus != TSBFTPSInternalConnectionStatus.fcisConnected)
                    {
                        if (oldStatus == TSBFTPSInternalConnectionStatus.fcisNotConnected)
                        {
                            reply = 150;
                            replyText = "";
                            sendCommandReply(FLastCommand, replyText, reply);
                            FReplySent = false;
                        }
                    }
                    else
                    {
                        // Already connected: 125 announces that the transfer starts on the
                        // existing connection.
                        if (oldStatus == TSBFTPSInternalConnectionStatus.fcisNotConnected)
                        {
                            reply = 125;
                            replyText = "";
                            sendCommandReply(FLastCommand, replyText, reply);
                            FReplySent = false;
                        }

                        // FLastTransferCommand is recorded here, on the connected branch, and
                        // later selects the list format and closing reply.
                        FLastTransferCommand = FLastCommand;

                        // Clear data channel (PROT C or AUTH TLS-C): the status stays connected
                        // and no TLS layer is added.
                        if (!FEncryptDataChannel)
                            return;

                        // Protected data channel: a new SSL server is built from the template and
                        // bound to the same handle* callbacks as the control channel; those
                        // callbacks tell the channels apart by comparing sender with FCmdSSLServer
                        // and FDataSSLServer.
                        FDataSSLServer = new TElSSLServer();
                        FDataSSLServer.assignFromTemplate(FTplServer);
                        FDataSSLServer.setOnReceive(new TSBReceiveEvent(this, "handleSSLServerReceive", new Class[]{EventSender.class, byte[].class, int.class, TSBInteger.class}));
                        FDataSSLServer.setOnSend(new TSBSendEvent(this, "handleSSLServerSend", new Class[]{EventSender.class, byte[].class}));
                        FDataSSLServer.setOnData(new TSBDataEvent(this, "handleSSLServerData", new Class[]{EventSender.class, byte[].class}));
                        FDataSSLServer.setOnOpenConnection(new TSBOpenConnectionEvent(this, "handleSSLServerOpenConnection", new Class[]{EventSender.class}));
                        FDataSSLServer.setOnCloseConnection(new TSBCloseConnectionEvent(this, "handleSSLServerCloseConnection", new Class[]{EventSender.class, TSBCloseReason.class}));
                        // Data channel certificates reach FOnCertificateValidate with the flag
                        // true, control channel certificates with false.
                        FDataSSLServer.setOnCertificateValidate(new TSBCertificateValidateEvent(this, "handleDataSSLServerCertificateValidate", new Class[]{EventSender.class, TElX509Certificate.class, TElX509CertificateValidateResult.class}));

                        // Remote signing callbacks are wired only when a certificate index is
                        // configured and FOnRemoteSign is assigned.
                        if ((getRemoteSigningParams().getCertificateIndex() >= 0) && (FOnRemoteSign.method.method != null))
                        {
                            FDataSSLServer.setOnRemoteSign(new TSBSSLRemoteSignEvent(this, "handleSSLServerRemoteSign", new Class[]{EventSender.class, TElPublicKeyMaterial.class, TElPublicKeyCrypto.class, byte[].class}));
                            FDataSSLServer.setOnRemoteDecrypt(new TSBSSLRemoteDecryptEvent(this, "handleSSLServerRemoteDecrypt", new Class[]{EventSender.class, TElPublicKeyMaterial.class, TElPublicKeyCrypto.class, byte[].class}));
                        }

                        // The application may adjust the SSL server before open() starts it.
                        if (FOnEstablishSecureConnection.method.method != null) {
                            FOnEstablishSecureConnection.invoke(this, FDataSSLServer);
                        }

                        FDataSSLServer.open();
                        // Both TLS spools start empty for the new session, and the status stays
                        // establishing-TLS until handleSSLServerOpenConnection marks it connected.
                        FDataInSSLSpoolLen = 0;
                        FDataOutSSLSpoolLen = 0;
                        FDataChannelStatus = TSBFTPSInternalConnectionStatus.fcisEstablishingSSL;
                        FDataChannelEncrypted = true;
                    }
                }
                else
                {
                    // No connection: 226 when one had been connected before, otherwise 425;
                    // useExisting stays false.
                    if (oldStatus == TSBFTPSInternalConnectionStatus.fcisConnected)
                    {
                        reply = 226;
                        replyText = "";
                    }
                    else
                    {
                        reply = 425;
                        replyText = "";
                    }

                    sendCommandReply(FLastCommand, replyText, reply);
                }
            }
        }
        catch (Throwable thrown)
        {
            throw rethrow(thrown);
        }
    }

    /**
     * Presets error to 0x19800, which is 104448, the same nonzero preset the command handlers use;
     * without FOnFileInfoNeeded it stays, and vfsCodeToFTPCode maps it to 450.
     */
    public final void doFileInfoNeeded(String fileName, TElFTPSServerFileInfo info, TSBInteger error)
    {
        TSBInteger.assign(0x19800).fpcDeepCopy(error);
        if (FOnFileInfoNeeded.method.method != null) {
            FOnFileInfoNeeded.invoke(this, fileName, info, error);
        }
    }

    /**
     * Wraps the control channel in TLS after AUTH. The caller queues the 234 reply first; since
     * FControlChannelEncrypted is set only at the end, that reply still goes to the plain
     * FReplySpool and reaches the client before the handshake.
     */
    public final void establishCommandSSLSession()
    {
        try
        {
            FCmdSSLServer = new TElSSLServer();
            FCmdSSLServer.assignFromTemplate(FTplServer);
            FCmdSSLServer.setOnReceive(new TSBReceiveEvent(this, "handleSSLServerReceive", new Class[]{EventSender.class, byte[].class, int.class, TSBInteger.class}));
            FCmdSSLServer.setOnSend(new TSBSendEvent(this, "handleSSLServerSend", new Class[]{EventSender.class, byte[].class}));
            FCmdSSLServer.setOnData(new TSBDataEvent(this, "handleSSLServerData", new Class[]{EventSender.class, byte[].class}));
            FCmdSSLServer.setOnOpenConnection(new TSBOpenConnectionEvent(this, "handleSSLServerOpenConnection", new Class[]{EventSender.class}));
            FCmdSSLServer.setOnCloseConnection(new TSBCloseConnectionEvent(this, "handleSSLServerCloseConnection", new Class[]{EventSender.class, TSBCloseReason.class}));
            FCmdSSLServer.setOnCertificateValidate(new TSBCertificateValidateEvent(this, "handleSSLServerCertificateValidate", new Class[]{EventSender.class, TElX509Certificate.class, TElX509CertificateValidateResult.class}));

            if ((getRemoteSigningParams().getCertificateIndex() >= 0) && (FOnRemoteSign.method.method != null))
            {
                FCmdSSLServer.setOnRemoteSign(new TSBSSLRemoteSignEvent(this, "handleSSLServerRemoteSign", new Class[]{EventSender.class, TElPublicKeyMaterial.class, TElPublicKeyCrypto.class, byte[].class}));
                FCmdSSLServer.setOnRemoteDecrypt(new TSBSSLRemoteDecryptEvent(this, "handleSSLServerRemoteDecrypt", new Class[]{EventSender.class, TElPublicKeyMaterial.class, TElPublicKeyCrypto.class, byte[].class}));
            }

            if (FOnEstablishSecureConnection.method.method != null) {
                FOnEstablishSecureConnection.invoke(this, FCmdSSLServer);
            }
            // After open(), replies go to FReplySSLSpool until the SSL server reports active.
            FCmdSSLServer.open();
            FControlChannelEncrypted = true;
        }
        catch (Throwable thrown)
        {
            throw rethrow(thrown);
        }
    }

    public boolean getASCIIMode()
    {
        return FASCIIMode;
    }

    public boolean getActive()
    {
        return FActive;
    }

    public boolean getAuthenticated()
    {
        return FAuthenticated;
    }

    /**
     * TLS settings are read from the template, not from a live SSL server, so they show what the
     * next connection will use.
     */
    public final TSBAuthenticationLevel getAuthenticationLevel()
    {
        TSBAuthenticationLevel localVar = TSBAuthenticationLevel.alRequestCert;

        localVar = FTplServer.getAuthenticationLevel();
        return localVar;
    }

    public final TElCustomCertStorage getCertStorage()
    {
        TElCustomCertStorage localVar = null;

        localVar = FTplServer.getCertStorage();
        return localVar;
    }

    public final boolean getCipherSuite(short index)
    {
        boolean localVar = false;

        localVar = FTplServer.getCipherSuite(index);
        return localVar;
    }

    public final int getCipherSuitePriority(short index)
    {
        int localVar = 0;

        localVar = FTplServer.getCipherSuitePriority(index);
        return localVar;
    }

    public final boolean getClientAuthentication()
    {
        boolean localVar = false;

        localVar = FTplServer.getClientAuthentication();
        return localVar;
    }

    public final TElCustomCertStorage getClientCertStorage()
    {
        TElCustomCertStorage localVar = null;

        localVar = FTplServer.getClientCertStorage();
        return localVar;
    }

    public final boolean getCompressionAlgorithm(short index)
    {
        boolean localVar = false;

        localVar = FTplServer.getCompressionAlgorithm(index);
        return localVar;
    }

    public boolean getControlChannelEncrypted()
    {
        return FControlChannelEncrypted;
    }

    /**
     * Live values come from the control SSL server; with no server 0 is returned.
     */
    public final short getControlChannelSSLCipherSuite()
    {
        short localVar = 0;
        localVar = 0x0;
        if (FCmdSSLServer != null)
            localVar = FCmdSSLServer.getCipherSuite();

        return localVar;
    }

    public final short getControlChannelSSLCompressionAlgorithm()
    {
        short localVar = 0;
        localVar = 0x0;
        if (FCmdSSLServer != null)
            localVar = FCmdSSLServer.getCompressionAlgorithm();

        return localVar;
    }

    /**
     * Null while the control channel has no SSL server.
     */
    public final TElSSLConnectionInfo getControlChannelSSLConnectionInfo()
    {
        TElSSLConnectionInfo localVar = null;
        localVar = null;
        if (FCmdSSLServer != null)
            localVar = FCmdSSLServer.getConnectionInfo();

        return localVar;
    }

    /**
     * 0x1 is returned when no control SSL server exists, otherwise the version the live server
     * reports.
     */
    public final short getControlChannelSSLVersion()
    {
        short localVar = 0;
        localVar = 0x1;
        if (FCmdSSLServer != null)
            localVar = FCmdSSLServer.getCurrentVersion();

        return localVar;
    }

    public boolean getDataChannelEncrypted()
    {
        return FDataChannelEncrypted;
    }

    /**
     * Live values come from the data SSL server of the current connection; with none 0 is
     * returned.
     */
    public final short getDataChannelSSLCipherSuite()
    {
        short localVar = 0;
        localVar = 0x0;
        if (FDataSSLServer != null)
            localVar = FDataSSLServer.getCipherSuite();

        return localVar;
    }

    public final short getDataChannelSSLCompressionAlgorithm()
    {
        short localVar = 0;
        localVar = 0x0;
        if (FDataSSLServer != null)
            localVar = FDataSSLServer.getCompressionAlgorithm();

        return localVar;
    }

    public final TElSSLConnectionInfo getDataChannelSSLConnectionInfo()
    {
        TElSSLConnectionInfo localVar = null;

        localVar = null;
        if (FDataSSLServer != null)
            localVar = FDataSSLServer.getConnectionInfo();

        return localVar;
    }

    /**
     * 0x1 is returned when no data SSL server exists.
     */
    public final short getDataChannelSSLVersion()
    {
        short localVar = 0;
        localVar = 0x1;
        if (FDataSSLServer != null)
            localVar = FDataSSLServer.getCurrentVersion();

        return localVar;
    }

    public boolean getExtPassiveOnly()
    {
        return FExtPassiveOnly;
    }

    public final boolean getForceCertificateChain()
    {
        boolean localVar = false;

        localVar = FTplServer.getForceCertificateChain();
        return localVar;
    }

    public boolean getImplicitSSL()
    {
        return FImplicitSSL;
    }

    public String getLastCommand()
    {
        return FLastCommand;
    }

    public String getLastTransferCommand()
    {
        return FLastTransferCommand;
    }

    public TElFTPSServerMessageTable getMessageTable()
    {
        return FMessageTable;
    }

    public TNotifyEvent getOnAbortTransfer()
    {
        TNotifyEvent localVar = new TNotifyEvent();

        FOnAbortTransfer.fpcDeepCopy(localVar);
        return localVar;
    }

    public TSBFTPSServerBeforeSendReplyEvent getOnBeforeSendReply()
    {
        TSBFTPSServerBeforeSendReplyEvent localVar = new TSBFTPSServerBeforeSendReplyEvent();

        FOnBeforeSendReply.fpcDeepCopy(localVar);
        return localVar;
    }

    public TSBFTPSServerCertificateValidateEvent getOnCertificateValidate()
    {
        TSBFTPSServerCertificateValidateEvent localVar = new TSBFTPSServerCertificateValidateEvent();

        FOnCertificateValidate.fpcDeepCopy(localVar);
        return localVar;
    }

    public TSBFTPSServerDirectoryRequestEvent getOnChangeDirectoryRequest()
    {
        TSBFTPSServerDirectoryRequestEvent localVar = new TSBFTPSServerDirectoryRequestEvent();

        FOnChangeDirectoryRequest.fpcDeepCopy(localVar);
        return localVar;
    }

    public TNotifyEvent getOnClose()
    {
        TNotifyEvent localVar = new TNotifyEvent();

        FOnClose.fpcDeepCopy(localVar);
        return localVar;
    }

    public TSBReceiveEvent getOnCmdReceive()
    {
        TSBReceiveEvent localVar = new TSBReceiveEvent();

        FOnCmdReceive.fpcDeepCopy(localVar);
        return localVar;
    }

    public TSBSendEvent getOnCmdSend()
    {
        TSBSendEvent localVar = new TSBSendEvent();

        FOnCmdSend.fpcDeepCopy(localVar);
        return localVar;
    }

    public TSBFTPSServerCommandProcessedEvent getOnCommandProcessed()
    {
        TSBFTPSServerCommandProcessedEvent localVar = new TSBFTPSServerCommandProcessedEvent();

        FOnCommandProcessed.fpcDeepCopy(localVar);
        return localVar;
    }

    public TSBFTPSServerCommandReceivedEvent getOnCommandReceived()
    {
        TSBFTPSServerCommandReceivedEvent localVar = new TSBFTPSServerCommandReceivedEvent();

        FOnCommandReceived.fpcDeepCopy(localVar);
        return localVar;
    }

    public TSBFTPSServerCommandUnhandledEvent getOnCommandUnhandled()
    {
        TSBFTPSServerCommandUnhandledEvent localVar = new TSBFTPSServerCommandUnhandledEvent();

        FOnCommandUnhandled.fpcDeepCopy(localVar);
        return localVar;
    }

    public TSBFTPSServerDataConnectionCloseEvent getOnDataConnectionClose()
    {
        TSBFTPSServerDataConnectionCloseEvent localVar = new TSBFTPSServerDataConnectionCloseEvent();

        FOnDataConnectionClose.fpcDeepCopy(localVar);
        return localVar;
    }

    public TSBFTPSServerDataConnectionNeededEvent getOnDataConnectionNeeded()
    {
        TSBFTPSServerDataConnectionNeededEvent localVar = new TSBFTPSServerDataConnectionNeededEvent();

        FOnDataConnectionNeeded.fpcDeepCopy(localVar);
        return localVar;
    }

    public TSBFTPSServerDataPortChangeEvent getOnDataPortChange()
    {
        TSBFTPSServerDataPortChangeEvent localVar = new TSBFTPSServerDataPortChangeEvent();

        FOnDataPortChange.fpcDeepCopy(localVar);
        return localVar;
    }

    public TSBReceiveEvent getOnDataReceive()
    {
        TSBReceiveEvent localVar = new TSBReceiveEvent();

        FOnDataReceive.fpcDeepCopy(localVar);
        return localVar;
    }

    public TSBSendEvent getOnDataSend()
    {
        TSBSendEvent localVar = new TSBSendEvent();

        FOnDataSend.fpcDeepCopy(localVar);
        return localVar;
    }

    public TSBFTPSServerEstablishSecureConnectionEvent getOnEstablishSecureConnection()
    {
        TSBFTPSServerEstablishSecureConnectionEvent localVar = new TSBFTPSServerEstablishSecureConnectionEvent();

        FOnEstablishSecureConnection.fpcDeepCopy(localVar);
        return localVar;
    }

  public final TElSessionPool getSessionPool() { return FTplServer.getSessionPool(); }

  public final TElRemoteSigningParams getRemoteSigningParams() { return FTplServer.getRemoteSigningParams(); }

  public final short getVersions() { return FTplServer.getVersions(); }

  public int getSecurityOptions() { return FSecurityOptions; }

  public int getTransferBlockSize() { return FTransferBlockSize; }

  public boolean getUseUTF8() { return FUseUTF8; }

  public boolean getPassiveMode() { return FPassiveMode; }

  public String getSystemType() { return FSystemType; }

  /**
   * True during any upload or download, including LIST, NLST and MLSD, which run as downloads.
   */
  public final boolean getTransferInProgress() { return (FDownloadInProgress || FUploadInProgress); }

  public TNotifyEvent getOnOpen() { TNotifyEvent event = new TNotifyEvent(); FOnOpen.fpcDeepCopy(event); return event; }

  public TSBReceiveEvent getOnTransferDataNeeded() { TSBReceiveEvent event = new TSBReceiveEvent(); FOnTransferDataNeeded.fpcDeepCopy(event); return event; }

  public TSBSendEvent getOnTransferDataAvailable() { TSBSendEvent event = new TSBSendEvent(); FOnTransferDataAvailable.fpcDeepCopy(event); return event; }

  public TSBFTPSServerTransferProgressEvent getOnTransferProgress() { TSBFTPSServerTransferProgressEvent event = new TSBFTPSServerTransferProgressEvent(); FOnTransferProgress.fpcDeepCopy(event); return event; }

  public TNotifyEvent getOnTransferCompleted() { TNotifyEvent event = new TNotifyEvent(); FOnTransferCompleted.fpcDeepCopy(event); return event; }

  public TSBFTPSServerUsernameReceivedEvent getOnUsernameReceived() { TSBFTPSServerUsernameReceivedEvent event = new TSBFTPSServerUsernameReceivedEvent(); FOnUsernameReceived.fpcDeepCopy(event); return event; }

  public TSBFTPSServerPasswordAuthEvent getOnPasswordAuth() { TSBFTPSServerPasswordAuthEvent event = new TSBFTPSServerPasswordAuthEvent(); FOnPasswordAuth.fpcDeepCopy(event); return event; }

  public TSBFTPSServerDirectoryRequestEvent getOnWorkingDirectoryRequest() { TSBFTPSServerDirectoryRequestEvent event = new TSBFTPSServerDirectoryRequestEvent(); FOnWorkingDirectoryRequest.fpcDeepCopy(event); return event; }

  public TSBFTPSServerDirectoryRequestEvent getOnMakeDirectoryRequest() { TSBFTPSServerDirectoryRequestEvent event = new TSBFTPSServerDirectoryRequestEvent(); FOnMakeDirectoryRequest.fpcDeepCopy(event); return event; }

  public TSBFTPSServerDirectoryRequestEvent getOnRemoveDirectoryRequest() { TSBFTPSServerDirectoryRequestEvent event = new TSBFTPSServerDirectoryRequestEvent(); FOnRemoveDirectoryRequest.fpcDeepCopy(event); return event; }

  public TSBFTPSServerRestartTransferRequestEvent getOnRestartTransferRequest() { TSBFTPSServerRestartTransferRequestEvent event = new TSBFTPSServerRestartTransferRequestEvent(); FOnRestartTransferRequest.fpcDeepCopy(event); return event; }

  public TSBFTPSServerPassiveModeRequestEvent getOnPassiveModeRequest() { TSBFTPSServerPassiveModeRequestEvent event = new TSBFTPSServerPassiveModeRequestEvent(); FOnPassiveModeRequest.fpcDeepCopy(event); return event; }

  public TSBFTPSServerDirectoryRequestEvent getOnFileListRequest() { TSBFTPSServerDirectoryRequestEvent event = new TSBFTPSServerDirectoryRequestEvent(); FOnFileListRequest.fpcDeepCopy(event); return event; }

  public TSBFTPSServerFileListItemRequestEvent getOnFileListItemRequest() { TSBFTPSServerFileListItemRequestEvent event = new TSBFTPSServerFileListItemRequestEvent(); FOnFileListItemRequest.fpcDeepCopy(event); return event; }

  public TNotifyEvent getOnFileListCompleted() { TNotifyEvent event = new TNotifyEvent(); FOnFileListCompleted.fpcDeepCopy(event); return event; }

  public TSBFTPSServerInformationRequestEvent getOnStatusRequest() { TSBFTPSServerInformationRequestEvent event = new TSBFTPSServerInformationRequestEvent(); FOnStatusRequest.fpcDeepCopy(event); return event; }

  public TSBFTPSServerFileRequestEvent getOnFileRetrieveRequest() { TSBFTPSServerFileRequestEvent event = new TSBFTPSServerFileRequestEvent(); FOnFileRetrieveRequest.fpcDeepCopy(event); return event; }

  public TSBFTPSServerFileAllocateEvent getOnFileAllocate() { TSBFTPSServerFileAllocateEvent event = new TSBFTPSServerFileAllocateEvent(); FOnFileAllocate.fpcDeepCopy(event); return event; }

  public TSBFTPSServerFileRequestEvent getOnFileStoreRequest() { TSBFTPSServerFileRequestEvent event = new TSBFTPSServerFileRequestEvent(); FOnFileStoreRequest.fpcDeepCopy(event); return event; }

  public TSBFTPSServerFileRequestEvent getOnFileAppendRequest() { TSBFTPSServerFileRequestEvent event = new TSBFTPSServerFileRequestEvent(); FOnFileAppendRequest.fpcDeepCopy(event); return event; }

  public TSBFTPSServerFileInfoNeededEvent getOnFileInfoNeeded() { TSBFTPSServerFileInfoNeededEvent event = new TSBFTPSServerFileInfoNeededEvent(); FOnFileInfoNeeded.fpcDeepCopy(event); return event; }

  public TSBFTPSServerFileRequestEvent getOnFileRemoveRequest() { TSBFTPSServerFileRequestEvent event = new TSBFTPSServerFileRequestEvent(); FOnFileRemoveRequest.fpcDeepCopy(event); return event; }

  public TSBFTPSServerFileRenameRequestEvent getOnFileRenameRequest() { TSBFTPSServerFileRenameRequestEvent event = new TSBFTPSServerFileRenameRequestEvent(); FOnFileRenameRequest.fpcDeepCopy(event); return event; }

  public TSBFTPSServerHostRequestEvent getOnVirtualHostRequest() { TSBFTPSServerHostRequestEvent event = new TSBFTPSServerHostRequestEvent(); FOnHostRequest.fpcDeepCopy(event); return event; }

  public TSBFTPSServerExtPassiveModeRequestEvent getOnExtPassiveModeRequest() { TSBFTPSServerExtPassiveModeRequestEvent event = new TSBFTPSServerExtPassiveModeRequestEvent(); FOnExtPassiveModeRequest.fpcDeepCopy(event); return event; }

  public TSBFTPSServerSiteCommandEvent getOnSiteCommand() { TSBFTPSServerSiteCommandEvent event = new TSBFTPSServerSiteCommandEvent(); FOnSiteCommand.fpcDeepCopy(event); return event; }

  public TSBSSLRemoteSignEvent getOnRemoteSign() { TSBSSLRemoteSignEvent event = new TSBSSLRemoteSignEvent(); FOnRemoteSign.fpcDeepCopy(event); return event; }

  public TSBSSLRemoteDecryptEvent getOnRemoteDecrypt() { TSBSSLRemoteDecryptEvent event = new TSBSSLRemoteDecryptEvent(); FOnRemoteDecrypt.fpcDeepCopy(event); return event; }

  /**
   * Without a validation handler this throws EElSecureServerError instead of accepting the data
   * channel certificate; the flag true tells the handler it is the data channel.
   */
  public final void handleDataSSLServerCertificateValidate(EventSender sender, TElX509Certificate X509Certificate, final TElX509CertificateValidateResult Result)
  {
    if (FOnCertificateValidate.method.method != null)
    {
      FOnCertificateValidate.invoke(sender, X509Certificate, true, Result);
    }
    else
    {
      throw new EElSecureServerError("Certificate validation handler is not assigned. Please handle the OnCertificateValidate event and implement proper certificate validation code there.");
    }
  }

  /**
   * Same as the data channel callback but passes false, so one handler can tell the control
   * channel apart.
   */
  public final void handleSSLServerCertificateValidate(EventSender sender, TElX509Certificate X509Certificate, final TElX509CertificateValidateResult Result)
  {
    if (FOnCertificateValidate.method.method != null)
    {
      FOnCertificateValidate.invoke(sender, X509Certificate, false, Result);
    }
    else
    {
      throw new EElSecureServerError("Certificate validation handler is not assigned. Please handle the OnCertificateValidate event and implement proper certificate validation code there.");
    }
  }

  public final void handleSSLServerCloseConnection(EventSender sender, final TSBCloseReason Reason)
  {
    // sender tells which channel closed, because both SSL servers share this callback.
    if (FCmdSSLServer != sender)
    {
      if (FDataSSLServer == sender)
      {
        // The data status becomes shutting down only while encrypted output is still queued in
        // FDataOutSSLSpool.
        if (FDataOutSSLSpoolLen > 0)
        {
          if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
          {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "HandleSSLServerCloseConnection", "SSL connection for Data closed");
          }

          FDataChannelStatus = TSBFTPSInternalConnectionStatus.fcisShuttingDownSSL;
        }
      }
    }
    else
    {
      // this is the control channel, indicate that it's closed
      if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
      {
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "HandleSSLServerCloseConnection", "SSL connection for CMD closed");
      }

      // A close caused by CCC is expected and leaves the session running; any other close makes
      // readCommandData end the session.
      if (!FClearingControlChannel)
        FControlChannelClosed = true;
    }
  }

  public final void handleSSLServerData(EventSender sender, final byte[] Buffer)
  {
    int BufLen = (Buffer != null) ? Buffer.length : 0;
    if (FCmdSSLServer != sender)
    {
      if (FDataSSLServer == sender)
      {
        // spool data for data transfer
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
        {
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "HandleSSLServerData", "Buffer:");
          SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "HandleSSLServerData", Buffer, 0, (Buffer != null) ? Buffer.length : 0);
        }

        // Decrypted upload bytes are appended to FDataInSpool, which grows to the larger of the
        // need and capacity + 16384: with 66560 capacity, 66000 used and 1000 arriving, 67000 are
        // needed and it grows to 82944.
        int NewLen = FDataInSpoolLen + BufLen;
        if (((FDataInSpool != null) ? FDataInSpool.length : 0) < (int)NewLen)
        {
          FDataInSpool = (byte[])ArrayHelper.resize(FDataInSpool, new byte[(int)SBUtils.max((long)NewLen, (long)((FDataInSpool != null) ? FDataInSpool.length : 0) + 16384)], false, true);
        }

        FDataInSpoolLen = NewLen;
        SBUtils.sbMove(Buffer, 0, FDataInSpool, FDataInSpoolLen - BufLen, BufLen);
      }
    }
    else
    {
      // spool incoming command data
      if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
      {
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "HandleSSLServerData", "Buffer:");
        SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "HandleSSLServerData", Buffer, 0, (Buffer != null) ? Buffer.length : 0);
      }

      // Decrypted command bytes extend FCommandSpool by exactly their count, since
      // processCommandData keeps its length equal to its content.
      int NewLen = ((FCommandSpool != null) ? FCommandSpool.length : 0) + BufLen;
      FCommandSpool = (byte[])ArrayHelper.resize(FCommandSpool, new byte[NewLen], false, true);
      SBUtils.sbMove(Buffer, 0, FCommandSpool, NewLen - BufLen, BufLen);
    }
  }

  public final void handleSSLServerOpenConnection(EventSender sender)
  {
    // send the spooled reply
    if ((FCmdSSLServer == sender) && (((FReplySSLSpool != null) ? FReplySSLSpool.length : 0) > 0))
    {
      if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
      {
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "HandleSSLServerOpenConnection", "SSL connection for CMD established, spooled data " + SBStrUtils.intToStr((FReplySSLSpool != null) ? FReplySSLSpool.length : 0));
      }
      FCmdSSLServer.sendData(FReplySSLSpool);
      // The spool is emptied after it has been handed to the SSL server, so each queued reply is
      // sent once.
      FReplySSLSpool = new byte[0];
      return;
    }

    // Data channel handshake finished: the status becomes connected, so performTransfer can move
    // past its connection check.
    if (FDataSSLServer == sender)
    {
      if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
      {
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "HandleSSLServerOpenConnection", "SSL connection for CMD established");
      }
      FDataChannelStatus = TSBFTPSInternalConnectionStatus.fcisConnected;
    }
  }

  public final void handleSSLServerReceive(EventSender sender, final byte[] Buffer, int Len, TSBInteger Written)
  {
    // Control channel: the SSL server's raw input comes straight from the host's FOnCmdReceive.
    if (FCmdSSLServer != sender)
    {
      // Unknown sender: 0 bytes are reported.
      if (FDataSSLServer != sender)
      {
        TSBInteger.assign(0).fpcDeepCopy(Written);
      }
      else
      {
        // respond with spooled data
        int ToMove = FDataInSSLSpoolLen < Len ? FDataInSSLSpoolLen : Len;
        // Up to Len bytes are taken from the front of FDataInSSLSpool and the rest shifted down;
        // with 100 bytes queued and Len 40, Written is 40 and 60 bytes remain.
        SBUtils.sbMove(FDataInSSLSpool, 0, Buffer, 0, ToMove);

        if (FDataInSSLSpoolLen > ToMove)
          SBUtils.sbMove(FDataInSSLSpool, ToMove, FDataInSSLSpool, 0, FDataInSSLSpoolLen - ToMove);
        FDataInSSLSpoolLen -= ToMove;

        TSBInteger.assign(ToMove).fpcDeepCopy(Written);
      }
    }
    else
    {
      // Invoked without a handler check, as open() refuses to start without FOnCmdReceive.
      FOnCmdReceive.invoke(this, Buffer, Len, Written);
      if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) && (Len > 0))
      {
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "HandleSSLServerReceive", "Received raw (SSL) CMD data: " + SBStrUtils.intToStr(Len) + " bytes");
        SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "HandleSSLServerReceive", Buffer, 0, Len);
      }
    }
  }

  /**
   * Returns an empty array when no FOnRemoteDecrypt handler is assigned.
   */
  public final byte[] handleSSLServerRemoteDecrypt(EventSender sender, TElPublicKeyMaterial SigningPublicKey, TElPublicKeyCrypto PKCrypto, final byte[] Data)
  {
    byte[] Result = new byte[0];
    if (FOnRemoteDecrypt.method.method != null)
      Result = FOnRemoteDecrypt.invoke(this, SigningPublicKey, PKCrypto, Data);
    return Result;
  }

  /**
   * Returns an empty array when no FOnRemoteSign handler is assigned.
   */
  public final byte[] handleSSLServerRemoteSign(EventSender sender, TElPublicKeyMaterial SigningPublicKey, TElPublicKeyCrypto PKCrypto, final byte[] Data)
  {
    byte[] Result = new byte[0];
    if (FOnRemoteSign.method.method != null)
      Result = FOnRemoteSign.invoke(this, SigningPublicKey, PKCrypto, Data);
    return Result;
  }

  static String[] monthNames;
  static String evalContentTemplate;

  public final void handleSSLServerSend(EventSender sender, byte[] buffer) {
    int bufLen = buffer != null ? buffer.length : 0;
    if (FCmdSSLServer == sender) {
      TElDumper _inst = SBDumper.Dumper;
      if (_inst != null && ((_inst.getLevel().fpcOrdinal() != 0))) {
        _inst.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "HandleSSLServerSend", "Buffer:");
        SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "HandleSSLServerSend", buffer, 0, bufLen);
      }

      // Encrypted control records join FReplySpool, which sendReplyData flushes through
      // FOnCmdSend.
      int newLen = (FReplySpool != null ? FReplySpool.length : 0) + bufLen;
      FReplySpool = (byte[]) ArrayHelper.copyArray(FReplySpool, new byte[newLen], false, true);
      SBUtils.sbMove(buffer, 0, FReplySpool, newLen - bufLen, bufLen);
    } else {
      if (FDataSSLServer == sender) {
        TElDumper _inst = SBDumper.Dumper;
        if (_inst != null && ((_inst.getLevel().fpcOrdinal() != 0))) {
          _inst.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "HandleSSLServerSend", "Buffer:");
          SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "HandleSSLServerSend", buffer, 0, bufLen);
        }

        // Encrypted data records are appended after the FDataOutSSLSpoolLen valid bytes; sendData
        // passes them to FOnDataSend.
        int needed = FDataOutSSLSpoolLen + bufLen;
        int spoolLen = FDataOutSSLSpool != null ? FDataOutSSLSpool.length : 0;
        if (spoolLen < needed) {
          // grow by at least 16K to limit reallocations
          FDataOutSSLSpool = (byte[]) ArrayHelper.copyArray(FDataOutSSLSpool, new byte[(int) SBUtils.max((long) needed, spoolLen + 16384)], false, true);
        }
        SBUtils.sbMove(buffer, 0, FDataOutSSLSpool, needed - bufLen, bufLen);
        FDataOutSSLSpoolLen = needed;
      }
    }
  }

  /**
   * Builds one Unix "ls -l" style line for LIST and STAT, or the "total 8" header when fileInfo is
   * null. A size of 1234 becomes "        1234" (twelve wide), day 7 becomes "   7", and 9:05
   * becomes "09:05".
   */
  public final String listLineForFile(TElFTPSServerFileInfo fileInfo) {
    String result = "";
    if (fileInfo == null) {
      return "total 8" + "\r\n";
    }

    // Line structure is as follows:
    //   PPPPPPPPPP    1 user     group     nnnnnnnnnnnn MMM dd hh:mm xxxxxxxxxxxx
    //   PPPPPPPPPP is the rwx permissions string
    //   nnnnnnnnnnnn is file size, padded to twelve positions
    //   MMM month, taken from the month names table
    //   dd day of month, padded to four positions
    //   hh:mm time of last file modification, or the year for older files
    //   xxxxxxxxxxxx is the file name

    String perms = SBFTPSCommon.unixPermissionsToStringRwx(!fileInfo.attributeIncluded(32) ? ((fileInfo.getFileType().fpcOrdinal() == 1) ? 1023 : 511) : fileInfo.getUnixPermissions());

    // The permission text comes from the UNIX.mode value when that attribute is included,
    // otherwise from fixed defaults: 1023 for file type ordinal 1, 511 for others. Link count,
    // owner and group are fixed text.
    result += perms + "    1";
    result += " user    ";
    result += " group     ";

    // Sizes longer than twelve digits are not cut, so the column simply widens.
    String strSize = SBStrUtils.intToStr(fileInfo.getSize());
    while (strSize.length() < 12) {
      strSize = " " + strSize;
    }

    result += strSize + " ";

    // The month table is indexed directly by getMonth(), so the table starts at the first month.
    result += listLineForFile$$334$Monthes[fileInfo.getModificationDate().getMonth() + 1 - 1] + " ";
    // getDate() is the day of the month, right-aligned to four characters.
    String day = SBStrUtils.intToStr(fileInfo.getModificationDate().getDate());
    while (day.length() < 4) {
      day = " " + day;
    }
    result += day;

    // files modified within the last 180 days show the time, older ones the year
    if (!(SBUtils.dateTimeBefore(fileInfo.getModificationDate(), SBUtils.dateTimeAddDays(SBUtils.dateTimeUtcNow(), -180)))) {
      // Hours and minutes are zero-padded to two digits each.
      String hh = SBStrUtils.intToStr(SBUtils.dateTimeGetHour(fileInfo.getModificationDate()));
      while (hh.length() < 2) {
        hh = "0" + hh;
      }
      result += " " + hh;

      String mm = SBStrUtils.intToStr(SBUtils.dateTimeGetMinute(fileInfo.getModificationDate()));
      while (mm.length() < 2) {
        mm = "0" + mm;
      }
      result += ":" + mm + " ";
    } else {
      // The year column adds 1900 to getYear() and replaces the time for files modified before the
      // last 180 days.
      result += " " + SBStrUtils.intToStr(1900 + fileInfo.getModificationDate().getYear()) + " ";
    }

    // The name ends the line as it is, without quoting.
    result += fileInfo.getName() + "\r\n";
    return result;
  }

  /**
   * Builds one MLSD/MLST fact line from the attributes present in fileInfo, each as name=value;,
   * then a space, the name and CRLF. A 10-byte file "x" with only type and size included gives
   * "type=file;size=10; x\r\n".
   */
  public final String mListLineForFile(TElFTPSServerFileInfo fileInfo) {
    String result = "";
    // Type ordinal 1 is written as dir, 0 as file and 2 as cdir; any other ordinal writes no type
    // fact.
    if (fileInfo.attributeIncluded(4)) {
      if (fileInfo.getFileType().fpcOrdinal() == 1) {
        result += "type=dir;";
      } else {
        if (fileInfo.getFileType().fpcOrdinal() == 0) {
          result += "type=file;";
        } else {
          if (fileInfo.getFileType().fpcOrdinal() == 2) {
            result += "type=cdir;";
          }
        }
      }
    }
    if (fileInfo.attributeIncluded(1)) {
      // Directories (ordinal 1) get no size fact even when bit 1 is included.
      if (fileInfo.getFileType().fpcOrdinal() != 1) {
        result += "size=" + SBStrUtils.intToStr(fileInfo.getSize()) + ";";
      }
    }
    if (fileInfo.attributeIncluded(8)) {
      // Time facts use dateTimeToFTPTimeVal for both modification and creation dates.
      result += "modify=" + SBFTPSCommon.dateTimeToFTPTimeVal(fileInfo.getModificationDate()) + ";";
    }
    if (fileInfo.attributeIncluded(16)) {
      result += "create=" + SBFTPSCommon.dateTimeToFTPTimeVal(fileInfo.getCreationDate()) + ";";
    }

    if (fileInfo.attributeIncluded(32)) {
      result += "UNIX.mode=" + SBFTPSCommon.unixPermissionsToStringOct(fileInfo.getUnixPermissions()) + ";";
    }

    result += " " + fileInfo.getName() + "\r\n";
    return result;
  }

  public final void open() {
    try {
      // The license check runs first; a set key that does not include package 10 throws
      // EElLicenseError before any state changes.
      SBUtils.checkLicenseKey();
      if (SBUtils.swSLicenseKeySet() && !SBUtils.swSPackageIncluded(10)) {
        throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");
      }

      TElDumper _inst = SBDumper.Dumper;
      if (_inst != null && ((_inst.getLevel().fpcOrdinal() != 0))) {
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "Open", "Opening connection");
      }

      if (FOnCmdReceive.method.method == null || FOnCmdSend.method.method == null) {
        throw new EElFTPSServerError("Receive or send handler not set");
      }

      if (FOnDataReceive.method.method == null || FOnDataSend.method.method == null) {
        throw new EElFTPSServerError("Receive or send handler not set");
      }

      if (FOnTransferDataNeeded.method.method == null || FOnTransferDataAvailable.method.method == null) {
        throw new EElFTPSServerError("Receive or send handler not set");
      }

      // The message table must exist, because every reply text, starting with the 220 greeting
      // below, is taken from it.
      if (FMessageTable == null) {
        throw new EElFTPSServerError("No message table assigned");
      }

      // Checked after the handler tests, so a missing handler is reported even for an already open
      // server.
      if (FActive) {
        throw new EElFTPSServerError("Server is already open");
      }

      byte[] randSeed;
      randSeed = SBUtils.emptyArray();
      SBRandom.sbRndSeed(randSeed);

      // Session flags and spools are reset here rather than in close(), so the same object can
      // serve another session after close().
      FControlChannelEncrypted = false;
      FClearingControlChannel = false;
      FDataChannelEncrypted = false;
      FEncryptDataChannel = false;
      FControlChannelClosed = false;
      FDataChannelStatus = TSBFTPSInternalConnectionStatus.fcisNotConnected;
      FPassiveMode = false;
      FExtPassiveOnly = false;
      FCommandSpool = new byte[0];
      FReplySSLSpool = new byte[0];
      FReplySpool = new byte[0];
      FDataInSpoolLen = 0;
      FDataOutSpoolLen = 0;
      FReplySent = false;
      FWasRNFR = false;

      // FActive is set before TLS starts and before the greeting is queued.
      FActive = true;

      _inst = SBDumper.Dumper;
      if (_inst != null && ((_inst.getLevel().fpcOrdinal() != 0))) {
        _inst.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "Open", "ImplicitSSL: " +
            SBUtils.sbBoolToStr(FImplicitSSL));
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "Open", "Encryption in SecurityOptions: " + SBUtils.sbBoolToStr((FSecurityOptions & 2) != 0));
      }

      // Implicit TLS is used only when bit 2 of FSecurityOptions also allows encryption; otherwise
      // the session starts in plain text despite FImplicitSSL.
      if (FImplicitSSL && ((FSecurityOptions & 2) != 0)) {
        FCmdSSLServer = new TElSSLServer();
        FCmdSSLServer.assignFromTemplate(FTplServer);
        // Class.forName("[B") is the byte[] class, matching the byte[].class used by
        // establishCommandSSLSession.
        FCmdSSLServer.setOnReceive(new TSBReceiveEvent(this, "handleSSLServerReceive", new Class[]{EventSender.class, Class.forName("[B"), int.class, TSBInteger.class}));
        FCmdSSLServer.setOnSend(new TSBSendEvent(this, "handleSSLServerSend", new Class[]{EventSender.class, Class.forName("[B")}));
        FCmdSSLServer.setOnData(new TSBDataEvent(this, "handleSSLServerData", new Class[]{EventSender.class, Class.forName("[B")}));
        FCmdSSLServer.setOnOpenConnection(new TSBOpenConnectionEvent(this, "handleSSLServerOpenConnection", new Class[]{EventSender.class}));
        FCmdSSLServer.setOnCloseConnection(new TSBCloseConnectionEvent(this, "handleSSLServerCloseConnection", new Class[]{EventSender.class, TSBCloseReason.class}));
        FCmdSSLServer.setOnCertificateValidate(new TSBCertificateValidateEvent(this, "handleSSLServerCertificateValidate", new Class[]{EventSender.class, TElX509Certificate.class, TElX509CertificateValidateResult.class}));
        if ((getRemoteSigningParams().getCertificateIndex() >= 0) && (FOnRemoteSign.method.method != null)) {
          FCmdSSLServer.setOnRemoteSign(new TSBSSLRemoteSignEvent(this, "handleSSLServerRemoteSign", new Class[]{EventSender.class, TElPublicKeyMaterial.class, TElPublicKeyCrypto.class, Class.forName("[B")}));
          FCmdSSLServer.setOnRemoteDecrypt(new TSBSSLRemoteDecryptEvent(this, "handleSSLServerRemoteDecrypt", new Class[]{EventSender.class, TElPublicKeyMaterial.class, TElPublicKeyCrypto.class, Class.forName("[B")}));
        }

        if (FOnEstablishSecureConnection.method.method != null) {
          FOnEstablishSecureConnection.invoke(this, FCmdSSLServer);
        }

        FCmdSSLServer.open();

        // With implicit TLS the 220 greeting below goes to FReplySSLSpool or into the SSL server,
        // depending on whether it already reports active.
        FControlChannelEncrypted = true;
      }

      // When the low 32 bits of getTimeLen() differ from 1, the greeting is replaced with a
      // formatted text carrying getRemainingDays().
      if ((SBUtils.getTimeLen() & 0xffffffffL) != 1L) {
        FMessageTable.setGreeting(String.format(evalContentTemplate, Integer.valueOf(SBUtils.getRemainingDays())));
      }

      _inst = SBDumper.Dumper;
      if (_inst != null && ((_inst.getLevel().fpcOrdinal() != 0))) {
        _inst.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "Open", "Calling SendReply");
      }

      // The greeting is the first reply of the session and is formatted as 220 lines.
      sendReply(220, FMessageTable.getGreeting(), "", false);
    } catch (Throwable error) {
      throw rethrow$(error);
    }
  }
	/**
	 * Advances the current transfer by one step per call; dataAvailable calls it while a transfer
	 * flag is set. A step makes sure the data connection is usable, moves data in the direction of
	 * the transfer, then checks for abort or completion.
	 */
	public final void performTransfer()
	{
		TElDumper dumper;
		{
			dumper = SBDumper.Dumper;
			if (dumper != null && dumper.getLevel().fpcOrdinal() != 0)
			{
				dumper = SBDumper.Dumper;
				String[] msg = new String[1];
				ArrayHelper.initStringArray(msg, 0);
				msg[0] = "";
				ArrayHelper.concatStrings(msg, "DataChannelStatus: ", SBStrUtils.intToStr(FDataChannelStatus.fpcOrdinal()));
				dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "PerformTransfer", msg[0]);
			}
			try
			{
				// Ordinals 0 to 2 mean the connection is not usable yet: checkDataConnection tries
				// to move it on, and the step ends unless the status has reached ordinal 3.
				if (FDataChannelStatus.fpcOrdinal() == 0 || FDataChannelStatus.fpcOrdinal() == 1 || FDataChannelStatus.fpcOrdinal() == 2)
				{
					checkDataConnection();
					if (FDataChannelStatus.fpcOrdinal() != 3)
					{
						return;
					}
				}
				dumper = SBDumper.Dumper;
				if (dumper != null && dumper.getLevel().fpcOrdinal() != 0)
				{
					dumper = SBDumper.Dumper;
					String[] msg = new String[1];
					ArrayHelper.initStringArray(msg, 0);
					msg[0] = "";
					ArrayHelper.concatStrings(msg, "TransferFinished: ", SBUtils.sbBoolToStr(FTransferFinished));
					dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "PerformTransfer", msg[0]);
					dumper = SBDumper.Dumper;
					String[] msg2 = new String[1];
					ArrayHelper.initStringArray(msg2, 0);
					msg2[0] = "";
					ArrayHelper.concatStrings(msg2, "DownloadInProgress: ", SBUtils.sbBoolToStr(FDownloadInProgress));
					dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "PerformTransfer", msg2[0]);
					dumper = SBDumper.Dumper;
					String[] msg3 = new String[1];
					ArrayHelper.initStringArray(msg3, 0);
					msg3[0] = "";
					ArrayHelper.concatStrings(msg3, "TransferDataFinished: ", SBUtils.sbBoolToStr(FTransferDataFinished));
					dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "PerformTransfer", msg3[0]);
					dumper = SBDumper.Dumper;
					String[] msg4 = new String[1];
					ArrayHelper.initStringArray(msg4, 0);
					msg4[0] = "";
					ArrayHelper.concatStrings(msg4, "UploadInProgress: ", SBUtils.sbBoolToStr(FUploadInProgress));
					dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "PerformTransfer", msg4[0]);
				}
				// Once FTransferFinished is set no more data moves; only the closing checks below
				// run.
				if (!FTransferFinished)
				{
					if (!FDownloadInProgress)
					{
						if (FUploadInProgress)
						{
							// Upload over TLS: raw bytes are read, the data SSL server is run
							// until the raw spool is drained, and any output it produced is
							// flushed.
							if (FDataChannelEncrypted)
							{
								receiveData();
								while (FDataInSSLSpoolLen > 0)
								{
									FDataSSLServer.dataAvailable();
								}
								sendData();
							}
							else
							{
								receiveData();
							}
							// transferDataAvailable hands uploaded bytes to
							// FOnTransferDataAvailable and sets FTransferDataFinished on a pass
							// made when the status ordinal is 4 or 5.
							if (!FTransferDataFinished)
							{
								transferDataAvailable();
							}
							if (FTransferDataFinished)
							{
								FTransferFinished = true;
							}
						}
					}
					else
					{
						// Download: new data is requested from the application only until it
						// reports the end of its data.
						if (!FTransferDataFinished)
						{
							transferDataNeeded();
						}
						// Over TLS, queued raw input is fed to the SSL server first, then
						// plaintext is encrypted and sent, then more raw input is read.
						if (FDataChannelEncrypted)
						{
							while (FDataInSSLSpoolLen > 0)
							{
								FDataSSLServer.dataAvailable();
							}
							sendData();
							receiveData();
						}
						else
						{
							sendData();
						}
						// A download is done once the application has no more data and
						// FDataOutSpool is empty: a plain connection is marked disconnected, a TLS
						// one starts its shutdown.
						if (FTransferDataFinished && FDataOutSpoolLen == 0)
						{
							FTransferFinished = true;
							if (!FDataChannelEncrypted)
							{
								FDataChannelStatus = TSBFTPSInternalConnectionStatus.fcisDisconnected;
							}
							else
							{
								FDataSSLServer.close(false);
								FDataChannelStatus = TSBFTPSInternalConnectionStatus.fcisShuttingDownSSL;
							}
						}
					}
				}
				dumper = SBDumper.Dumper;
				if (dumper != null && dumper.getLevel().fpcOrdinal() != 0)
				{
					dumper = SBDumper.Dumper;
					String[] msg = new String[1];
					ArrayHelper.initStringArray(msg, 0);
					msg[0] = "";
					ArrayHelper.concatStrings(msg, "DataChannelStatus: ", SBStrUtils.intToStr(FDataChannelStatus.fpcOrdinal()));
					dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "PerformTransfer", msg[0]);
					dumper = SBDumper.Dumper;
					String[] msg2 = new String[1];
					ArrayHelper.initStringArray(msg2, 0);
					msg2[0] = "";
					ArrayHelper.concatStrings(msg2, "TransferAborted: ", SBUtils.sbBoolToStr(FTransferAborted));
					dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "PerformTransfer", msg2[0]);
					dumper = SBDumper.Dumper;
					String[] msg3 = new String[1];
					ArrayHelper.initStringArray(msg3, 0);
					msg3[0] = "";
					ArrayHelper.concatStrings(msg3, "TransferFinished: ", SBUtils.sbBoolToStr(FTransferFinished));
					dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "PerformTransfer", msg3[0]);
				}
				// Any status other than ordinal 4: an abort from the progress handler tears the
				// transfer down and answers 426; otherwise completion needs FTransferFinished and
				// status ordinal 5.
				if (FDataChannelStatus.fpcOrdinal() != 4)
				{
					if (FTransferAborted)
					{
						abortTransfer();
						dataConnectionClosed(true);
						sendCommandReply(FLastCommand, "", 426);
						return;
					}
					if (!FTransferFinished || FDataChannelStatus.fpcOrdinal() != 5)
					{
						return;
					}
				}
				else
				{
					// Ordinal 4: the TLS shutdown is pumped until the data SSL server is inactive
					// and its encrypted output is gone; only then does completion proceed.
					receiveData();
					if (FDataSSLServer.getActive())
					{
						FDataSSLServer.dataAvailable();
					}
					sendData();
					if (FDataSSLServer.getActive() || FDataOutSSLSpoolLen != 0)
					{
						return;
					}
				}
				// transferCompleted sends the closing reply before dataConnectionClosed fires
				// FOnDataConnectionClose.
				transferCompleted();
				dataConnectionClosed(true);
			}
			catch (Exception eAbort)
			{
				// Exceptions for which defaultExceptionHandler returns true are rethrown; any
				// other one aborts the transfer and answers 426.
				if (SBBaseClasses.defaultExceptionHandler(eAbort))
					throw eAbort;
				abortTransfer();
				dataConnectionClosed(true);
				sendCommandReply(FLastCommand, "", 426);
			}
		}
	}
	/**
	 * Resets all spools and per-transfer flags before a new transfer; callers set the direction
	 * flag and FTransferSize afterwards because this clears them.
	 */
	public void prepareTransfer()
	{
		FTransferSpoolLen = 0;
		FDataInSpoolLen = 0;
		FDataInSSLSpoolLen = 0;
		FDataOutSpoolLen = 0;
		FDataOutSSLSpoolLen = 0;
		FDownloadInProgress = false;
		FUploadInProgress = false;
		FListInProgress = false;
		FListCompleted = false;
		FTransferAborted = false;
		FTransferFinished = false;
		FTransferDataFinished = false;
		FTransferSizeKnown = false;
		FTransferSize = 0;
		FTransferProgress = 0;
		// The TYPE setting is frozen for the whole transfer here.
		FCurrentASCIIMode = FASCIIMode;
	}
	/**
	 * Parses one command line, already without CR/LF, into an upper-case verb and a parameter,
	 * then dispatches it. The bytes "retr  a b.txt  " give CMD "RETR" and PAR " a b.txt": one
	 * separator byte is skipped and trailing whitespace is dropped.
	 */
	public void processCommand(final byte[] command, int command_start, int command_len)
	{
		TSBString str;
		String PAR;
		TSBBoolean Success = new TSBBoolean();
		byte[] tmp = new byte[0];
		TElDumper dumper = SBDumper.Dumper;
		if (dumper != null && dumper.getLevel().fpcOrdinal() != 0)
		{
			tmp = (byte[])ArrayHelper.resizeArray(tmp, new byte[command_len], false, true);
			SBUtils.sbMove(command, command_start, tmp, 0, command_len);
			String logged = SBUtils.stringOfBytes(tmp);
			// the password of a PASS command is kept out of the log
			if (logged != null && SBStrUtils.upperCase(logged).startsWith("PASS"))
			{
				logged = "PASS ****";
			}
			dumper = SBDumper.Dumper;
			String[] msg = new String[1];
			ArrayHelper.initStringArray(msg, 0);
			msg[0] = "";
			ArrayHelper.concatStrings(msg, "Command: ", logged);
			dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommand", msg[0]);
		}
		// skip leading telnet control bytes
		while (command_len > 0 && (command[command_start] & 0xFF) >= 240)
		{
			command_start++;command_len--;
		}
		// The verb runs up to the first byte isWhitespace accepts.
		int cmd_len = 0;
		while ((command_len > cmd_len) && !SBFTPSCommon.isWhitespace((byte)(command[command_start + cmd_len] & 0xFF&0xFF)))
		{
			cmd_len++;
		}
		tmp = (byte[])ArrayHelper.resizeArray(tmp, new byte[cmd_len], false, true);
		SBUtils.sbMove(command, command_start, tmp, 0, cmd_len);
		String CMD = SBStrUtils.upperCase(SBUtils.stringOfBytes(tmp));
		// Exactly one byte after the verb is skipped as separator; further leading spaces stay in
		// the parameter.
		if (cmd_len < command_len)
		{
			tmp = (byte[])ArrayHelper.resizeArray(tmp, new byte[command_len - cmd_len - 1], false, true);
			SBUtils.sbMove(command, command_start + cmd_len + 1, tmp, 0, command_len - cmd_len - 1);
			int par_len = (tmp != null) ? tmp.length : 0;
			// drop trailing whitespace of the parameter
			while (par_len > 0 && SBFTPSCommon.isWhitespace((byte)(tmp[par_len - 1] & 0xFF&0xFF)))
			{
				par_len--;
			}
			// The parameter is decoded per FUseUTF8, so OPTS UTF8 OFF changes how later names are
			// read.
			PAR = convertStringToLocal((byte[])ArrayHelper.resizeArray(tmp, new byte[par_len], false, true));
		}
		else
		{
			PAR = "";
		}
		// Each command may send one reply; FLastCommand is what preliminary, abort and closing
		// replies of the transfer code use.
		FReplySent = false;
		FLastCommand = CMD;
		// A handler that sets Success takes over the command completely; no built-in handling
		// runs, including the RNFR reset below.
		if (FOnCommandReceived.method.method != null)
		{
			TSBBoolean.assign(false).fpcDeepCopy(Success);
			FOnCommandReceived.invoke(this, CMD, PAR, Success);
			if (TSBBoolean.assign(Success))
			{
				return;
			}
		}
		// A pending rename survives only into the immediately following RNTO.
		if (FWasRNFR && (SBUtils.compareStr(CMD, "RNTO")) != 0)
		{
			FWasRNFR = false;
			FRenameFrom = "";
		}
		// Verbs are compared with upper-case names, which is why CMD was upper-cased.
		if ((SBUtils.compareStr(CMD, "APPE")) == 0)
		{
			// APPE and EPSV handlers take a TSBString holder, so the parameter is wrapped first.
			str = new TSBString();
			TSBString.assign(PAR).fpcDeepCopy(str);
			processCommandAppe(str);
			return;
		}
		else
		{
			if ((SBUtils.compareStr(CMD, "AUTH")) == 0)
			{
				processCommandAuth(PAR);
				return;
			}
			else
			{
				// USER, PASS, AUTH, HELP, NOOP, MODE, HOST, PBSZ, PROT, QUIT and REIN work without
				// a login; every other built-in verb answers 530 until the client has logged in.
				if ((SBUtils.compareStr(CMD, "USER")) == 0)
				{
					processCommandUser(PAR);
					return;
				}
				else
				{
					if ((SBUtils.compareStr(CMD, "PASS")) == 0)
					{
						processCommandPass(PAR);
						return;
					}
					else
					{
						if ((SBUtils.compareStr(CMD, "HELP")) == 0)
						{
							processCommandHelp(PAR);
							return;
						}
						else
						{
							if ((SBUtils.compareStr(CMD, "NOOP")) == 0)
							{
								processCommandNoop(PAR);
								return;
							}
							else
							{
								if ((SBUtils.compareStr(CMD, "OPTS")) == 0)
								{
									processCommandOpts(PAR);
									return;
								}
								else
								{
									if ((SBUtils.compareStr(CMD, "REIN")) == 0)
									{
										processCommandRein(PAR);
										return;
									}
									else
									{
										if ((SBUtils.compareStr(CMD, "PASV")) == 0)
										{
											processCommandPasv(PAR);
											return;
										}
										else
										{
											if ((SBUtils.compareStr(CMD, "EPSV")) == 0)
											{
												str = new TSBString();
												TSBString.assign(PAR).fpcDeepCopy(str);
												processCommandEPsv(str);
												return;
											}
											else
											{
												if ((SBUtils.compareStr(CMD, "PORT")) == 0)
												{
													processCommandPort(PAR);
													return;
												}
												else
												{
													if ((SBUtils.compareStr(CMD, "EPRT")) == 0)
													{
														processCommandEPrt(PAR);
														return;
													}
													else
													{
														if ((SBUtils.compareStr(CMD, "CDUP")) == 0)
														{
															processCommandCdup(PAR);
															return;
														}
														else
														{
															if ((SBUtils.compareStr(CMD, "CWD")) == 0)
															{
																processCommandCwd(PAR);
																return;
															}
															else
															{
																if ((SBUtils.compareStr(CMD, "DELE")) == 0)
																{
																	processCommandDele(PAR);
																	return;
																}
																else
																{
																	if ((SBUtils.compareStr(CMD, "MKD")) == 0)
																	{
																		processCommandMkd(PAR);
																		return;
																	}
																	else
																	{
																		if ((SBUtils.compareStr(CMD, "MDTM")) == 0)
																		{
																			processCommandMdtm(PAR);
																			return;
																		}
																		else
																		{
																			if ((SBUtils.compareStr(CMD, "MLST")) == 0)
																			{
																				processCommandMlst(PAR);
																				return;
																			}
																			else
																			{
																				if ((SBUtils.compareStr(CMD, "MLSD")) == 0)
																				{
																					processCommandMlsd(PAR);
																					return;
																				}
																				else
																				{
																					if ((SBUtils.compareStr(CMD, "PBSZ")) == 0)
																					{
																						processCommandPbsz(PAR);
																						return;
																					}
																					else
																					{
																						if ((SBUtils.compareStr(CMD, "PROT")) == 0)
																						{
																							processCommandProt(PAR);
																							return;
																						}
																						else
																						{
																							if ((SBUtils.compareStr(CMD, "RMD")) == 0)
																							{
																								processCommandRmd(PAR);
																								return;
																							}
																							else
																							{
																								if ((SBUtils.compareStr(CMD, "RNFR")) == 0)
																								{
																									processCommandRnfr(PAR);
																									return;
																								}
																								else
																								{
																									if ((SBUtils.compareStr(CMD, "RNTO")) == 0)
																									{
																										processCommandRnto(PAR);
																										return;
																									}
																									else
																									{
																										if ((SBUtils.compareStr(CMD, "RETR")) == 0)
																										{
																											processCommandRetr(PAR);
																											return;
																										}
																										else
																										{
																											if ((SBUtils.compareStr(CMD, "SIZE")) == 0)
																											{
																												processCommandSize(PAR);
																												return;
																											}
																											else
																											{
																												if ((SBUtils.compareStr(CMD, "NLST")) == 0)
																												{
																													processCommandNlst(PAR);
																													return;
																												}
																												else
																												{
																													if ((SBUtils.compareStr(CMD, "LIST")) == 0)
																													{
																														processCommandList(PAR);
																														return;
																													}
																													else
																													{
																														if ((SBUtils.compareStr(CMD, "MODE")) == 0)
																														{
																															processCommandMode(PAR);
																															return;
																														}
																														else
																														{
																															if ((SBUtils.compareStr(CMD, "ABOR")) == 0)
																															{
																																processCommandAbor(PAR);
																																return;
																															}
																															else
																															{
																																if ((SBUtils.compareStr(CMD, "CCC")) == 0)
																																{
																																	processCommandCcc(PAR);
																																	return;
																																}
																																else
																																{
																																	if ((SBUtils.compareStr(CMD, "PWD")) == 0)
																																	{
																																		processCommandPwd(PAR);
																																		return;
																																	}
																																	else
																																	{
																																		if ((SBUtils.compareStr(CMD, "QUIT")) == 0)
																																		{
																																			processCommandQuit(PAR);
																																			return;
																																		}
																																		else
																																		{
																																			if ((SBUtils.compareStr(CMD, "TYPE")) == 0)
																																			{
																																				processCommandType(PAR);
																																				return;
																																			}
																																			else
																																			{
																																				if ((SBUtils.compareStr(CMD, "REST")) == 0)
																																				{
																																					processCommandRest(PAR);
																																					return;
																																				}
																																				else
																																				{
																																					if ((SBUtils.compareStr(CMD, "STOR")) == 0)
																																					{
																																						processCommandStor(PAR);
																																						return;
																																					}
																																					else
																																					{
																																						if ((SBUtils.compareStr(CMD, "SYST")) == 0)
																																						{
																																							processCommandSyst(PAR);
																																							return;
																																						}
																																						else
																																						{
																																							if ((SBUtils.compareStr(CMD, "FEAT")) == 0)
																																							{
																																								processCommandFeat(PAR);
																																								return;
																																							}
																																							else
																																							{
																																								if ((SBUtils.compareStr(CMD, "STAT")) == 0)
																																								{
																																									processCommandStat(PAR);
																																									return;
																																								}
																																								else
																																								{
																																									if ((SBUtils.compareStr(CMD, "ALLO")) == 0)
																																									{
																																										processCommandAllo(PAR);
																																										return;
																																									}
																																									else
																																									{
																																										if ((SBUtils.compareStr(CMD, "HOST")) == 0)
																																										{
																																											processCommandHost(PAR);
																																											return;
																																										}
																																										else
																																										{
																																											if ((SBUtils.compareStr(CMD, "SITE")) == 0)
																																											{
																																												processCommandSite(PAR);
																																												return;
																																											}
																																											else
																																											{
																																												// Unknown verbs go to FOnCommandUnhandled; if it
																																												// leaves Success false the reply is 502 with the
																																												// verb and parameter.
																																												TSBBoolean.assign(false).fpcDeepCopy(Success);
																																												if (FOnCommandUnhandled.method.method != null)
																																												{
																																													FOnCommandUnhandled.invoke(this, FLastCommand, PAR, Success);
																																												}
																																												if (TSBBoolean.not(Success))
																																												{
																																													sendCommandReply(CMD, PAR, 502);
																																												}
																																											}
																																											return;
																																										}
																																									}
																																								}
																																							}
																																						}
																																					}
																																				}
																																			}
																																		}
																																	}
																																}
																															}
																														}
																													}
																												}
																											}
																										}
																									}
																								}
																							}
																						}
																					}
																				}
																			}
																		}
																	}
																}
															}
														}
													}
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
	}
	public void processCommandAbor(String param)
	{
		TElDumper dumper;
		int code;
		dumper = SBDumper.Dumper;
		if (dumper != null && dumper.getLevel().fpcOrdinal() != 0)
		{
			dumper = SBDumper.Dumper;
			String[] msg = new String[1];
			ArrayHelper.initStringArray(msg, 0);
			msg[0] = "";
			ArrayHelper.concatStrings(msg, "Param: ", param);
			dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandAbor", msg[0]);
		}
		if (!FAuthenticated)
		{
			code = 530;
			sendCommandReply("ABOR", "", code);
			return;
		}
		// ABOR takes no parameter; with one it gets 500.
		if ((param != null?param.length():0) <= 0)
		{
			// A running transfer is torn down and reported with 426 first; FReplySent is then
			// cleared so the 226 below also goes out, giving two replies in a row.
			if (getTransferInProgress())
			{
				abortTransfer();
				dataConnectionClosed(true);
				sendCommandReply("ABOR", param, 426);
				FReplySent = false;
			}
			// Without a transfer ABOR still answers 226.
			code = 226;
		}
		else
		{
			code = 500;
		}
		sendCommandReply("ABOR", param, code);
	}
	public void processCommandAllo(String param)
	{
		int code = 0;
		long tmp = 0;
		TSBBoolean Success = new TSBBoolean();
		TElDumper dumper;
		dumper = SBDumper.Dumper;
		if (dumper != null && dumper.getLevel().fpcOrdinal() != 0)
		{
			dumper = SBDumper.Dumper;
			String[] msg = new String[1];
			ArrayHelper.initStringArray(msg, 0);
			msg[0] = "";
			ArrayHelper.concatStrings(msg, "Param: ", param);
			dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandAllo", msg[0]);
		}
		if (!FAuthenticated)
		{
			code = 530;
			sendCommandReply("ALLO", "", code);
			return;
		}
		else 
		{
			// ALLO during a transfer gets 550.
			if (getTransferInProgress())
			{
				code = 550;
			}
			else
			{
				// A value that does not parse as a 64-bit integer falls back to -1 and gets 501,
				// as does a literal "-1".
				tmp = SBStrUtils.strToInt64Def(param, -1);
				if (tmp == -1)
				{
					code = 501;
				}
				else 
				{
					// Success starts true, so without FOnFileAllocate the size is accepted.
					TSBBoolean.assign(true).fpcDeepCopy(Success);
					if (FOnFileAllocate.method.method != null)
					{
						FOnFileAllocate.invoke(this, tmp, Success);
					}
					dumper = SBDumper.Dumper;
					if (dumper != null && dumper.getLevel().fpcOrdinal() != 0)
					{
						dumper = SBDumper.Dumper;
						String[] msg = new String[1];
						ArrayHelper.initStringArray(msg, 0);
						msg[0] = "";
						ArrayHelper.concatStrings(msg, "Success: ", SBUtils.sbBoolToStr(TSBBoolean.assign(Success)));
						dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandAllo", msg[0]);
					}
					if (!TSBBoolean.not(Success))
					{
						code = 200;
						// The size is kept as the expected total for the next STOR or APPE and
						// reset to 0 when a transfer completes or aborts.
						FAllocateSize = tmp;
					}
					else 
					{
						code = 452;
					}
				}
			}
		}
		sendCommandReply("ALLO", param, code);
	}

	public void processCommandAuth(String param)
	{
		int replyCode = 0;
		String cmd;
		TElDumper _dumper = SBDumper.Dumper;
		if ((_dumper != null) && _dumper.getLevel().fpcOrdinal() != 0)
		{
			String[] msg = new String[]{""};
			ArrayHelper.concat(msg, "Param: ", param);
			_dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandAuth",
				msg[0]);
		}

		if ((param == null ? 0 :  param.length()) != 0)
		{
			// AUTH needs both bits 4 and 2 of FSecurityOptions; otherwise 534.
			if (((FSecurityOptions & 4) != 0) && ((FSecurityOptions & 2) != 0))
			{
				cmd = SBStrUtils.upperCase(param);
				// Plain AUTH TLS leaves FEncryptDataChannel unchanged, so an earlier PROT choice
				// stays.
				if (SBUtils.compareStr(cmd, "TLS") == 0)
				{
					// 234 is queued before establishCommandSSLSession switches the channel, so the
					// client reads it in plain text before starting its handshake.
					sendCommandReply("AUTH", param, 234);
					establishCommandSSLSession();
					// Any login made before AUTH is dropped; the client must log in again inside
					// TLS.
					FAuthenticated = false;
					return;
				}
				else if (SBUtils.compareStr(cmd, "TLS-C") == 0)
					if ((FSecurityOptions & 0x10) != 0)
					{
						sendCommandReply("AUTH", param, 234);
						establishCommandSSLSession();
						FAuthenticated = false;
						FEncryptDataChannel = false;
						return;
					}
					else
						replyCode = 534;
				else if ((SBUtils.compareStr(cmd, "SSL") == 0) || (SBUtils.compareStr(cmd, "TLS-P") == 0))
					if ((FSecurityOptions & 0x20) != 0)
					{
						sendCommandReply("AUTH", param, 234);
						establishCommandSSLSession();
						FAuthenticated = false;
						FEncryptDataChannel = true;
						return;
					}
					else
						replyCode = 534;
				else
					replyCode = 504;
			}
			else
				replyCode = 534;
			sendCommandReply("AUTH", param, replyCode);
		}
		else
			sendCommandReply("AUTH", "", 501);
	}

	public void processCommandCcc(String param)
	{
		String cmd = "";
		int replyCode = 0;
		TElDumper _dumper = SBDumper.Dumper;
		if ((_dumper != null) && _dumper.getLevel().fpcOrdinal() != 0)
		{
			String[] msg = new String[]{""};
			ArrayHelper.concat(msg, "Param: ", param);
			_dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandCcc",
				msg[0]);
		}

		if (!FAuthenticated)
			sendCommandReply("OPTS", "", 530);
		else if (((FSecurityOptions & 4) != 0) && ((FSecurityOptions & 8) != 0))
		{
			if ((param == null ? 0 :  param.length()) > 0)
			{
				sendCommandReply("CCC", "", 501);
				return;
			}
			cmd = "CCC";
			if (FControlChannelEncrypted)
			{
				// 200 is sent while still encrypted; clearCommandSSLSession then closes the TLS
				// layer so later traffic is plain.
				sendCommandReply("CCC", param, 200);
				clearCommandSSLSession();
				return;
			}
			else
				replyCode = 533;

		}
		else
		{
			// When the options forbid CCC, the 534 text is looked up under AUTH.
			cmd = "AUTH";
			replyCode = 534;
		}
		sendCommandReply(cmd, param, replyCode);
	}

	/**
	 * Splits FCommandSpool at LF bytes and passes each complete line to processCommand. With
	 * "NOOP\r\nPWD" only NOOP is processed, and the bytes after its LF stay in the spool until
	 * another LF arrives.
	 */
	public final void processCommandData()
	{
		int len;
		int i, cmdLen, prev;
		prev = 0;
		i = 0;
		if (FCommandSpool != null)
			len = FCommandSpool.length;
		else
			len = 0;
		while (len > i)
			if ((FCommandSpool[i] & 0xFF & 0xFF) == 0x0A)
			{
				// strip the trailing CR/LF characters of the command line
				for (cmdLen = i; cmdLen >= prev; cmdLen--)
					if (!(((FCommandSpool[cmdLen] & 0xFF & 0xFF) == 0x0A) || ((FCommandSpool[cmdLen] & 0xFF & 0xFF) == 0x0D)))
						break;

				// cmdLen is the last byte before the CR/LF run, so the length excludes line ends;
				// a line of only CR/LF gives length 0.
				processCommand(FCommandSpool, prev, cmdLen - prev + 1);
				// The next line starts at the LF and skips bytes that isWhitespace accepts.
				prev = i;
				while (len > prev)
					if (SBFTPSCommon.isWhitespace((byte)(FCommandSpool[prev] & 0xFF & 0xFF)))
						prev++;
					else
						break;

				i = prev;
			}
			else
				i++;
		// keep only the unprocessed tail in the spool
		if (len > prev)
			SBUtils.sbMove(FCommandSpool, prev, FCommandSpool, 0, len - prev);
		// The array length is then exactly the unprocessed tail, which handleSSLServerData and
		// readCommandData append after.
		FCommandSpool = (byte[])ArrayHelper.resize(FCommandSpool, new byte[len - prev], false, true);
	}

	public void processCommandDele(String param)
	{
		int replyCode = 0;
		TSBInteger errCode =  new TSBInteger();
		TElDumper _dumper = SBDumper.Dumper;
		if ((_dumper != null) && _dumper.getLevel().fpcOrdinal() != 0)
		{
			String[] msg = new String[]{""};
			ArrayHelper.concat(msg, "Param: ", param);
			_dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandDele",
				msg[0]);
		}

		if (!FAuthenticated)
			replyCode = 530;
		else if ((param == null ? 0 :  param.length()) != 0)
		{
			// DELE passes the raw parameter to the handler without path resolution.
			TSBInteger.assign(104448).fpcDeepCopy(errCode);
			if (FOnFileRemoveRequest.method.method != null)
				FOnFileRemoveRequest.invoke(this, param, errCode);

			_dumper = SBDumper.Dumper;
			if ((_dumper != null) && _dumper.getLevel().fpcOrdinal() != 0)
			{
				String[] msg = new String[]{""};
				ArrayHelper.concat(msg, "ErrorCode: ", SBStrUtils.intToStr(errCode.value));
				_dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandDele",
					msg[0]);
			}

			// Error code 0 gives 250; any other is mapped.
			if (TSBInteger.not_equal(errCode, 0))
				replyCode = vfsCodeToFTPCode(TSBInteger.assign(errCode));
			else
				replyCode = 250;
			sendCommandReply("DELE", param, replyCode);
			return;
		}
		else
			replyCode = 501;
		sendCommandReply("DELE", "", replyCode);
	}

	public void processCommandEPrt(String param)
	{
		String adr, port;
		TSBBoolean success = new TSBBoolean();
		String[] strArray = new String[]{};
		int replyCode = 0;
		int intVal;
		int[] portVal = new int[1];
		boolean found;

		TElDumper _dumper = SBDumper.Dumper;
		if ((_dumper != null) && _dumper.getLevel().fpcOrdinal() != 0)
		{
			String[] msg = new String[]{""};
			ArrayHelper.concat(msg, "Param: ", param);
			_dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandEPrt",
				msg[0]);
		}

		if (!FAuthenticated)
			replyCode = 530;
		else if (!FExtPassiveOnly)
		{
			if ((param == null ? 0 :  param.length()) == 0)
			{
				sendCommandReply("EPRT", "", 501);
				return;
			}
			// Same time check as PASV and EPSV: on failure 421 is sent and the session closed.
			if ((1L - (SBUtils.getTimeLen() & 0xFFFFFFFFL) != 0L) && !SBFTPSServer.tickCounter())
			{
				sendCommandReply("EPRT", "", 421);
				close();
				return ;
			}
			// The argument is split at "|"; anything other than three parts from stringSplit gets
			// 501.
			strArray = SBStrUtils.stringSplit(param, '|', true);
			if ((strArray != null ? strArray.length : 0) != 3)
			{
				sendCommandReply("EPRT", "", 501);
				return ;
			}
			// Protocol 1 needs an address of digits and dots, protocol 2 one of hex digits and
			// colons; any other protocol gets 522 naming 1 and 2.
			if (ArrayHelper.compare(strArray[0], "1") != 0)
				if (ArrayHelper.compare(strArray[0], "2") != 0)
				{
					sendCommandReply("EPRT", "1,2", 522);
					return ;
				}
				else
				{
					//checking the IPv6 address
					adr = strArray[1];
					if (adr == null)
						intVal = 0;
					else
						intVal = adr.length();
					// Only the character set of the address is checked.
					for (int _index0 = 0; _index0 < intVal; _index0++)
						if ((adr.charAt(_index0) == ':') || ((adr.charAt(_index0) >= '0') && (adr.charAt(_index0) <= '9')) || ((adr.charAt(_index0) >= 'a') && (adr.charAt(_index0) <= 'f')) || ((adr.charAt(_index0) >= 'A') && (adr.charAt(_index0) <= 'F')))
						{
							// All right
						}
						else
						{
							sendCommandReply("EPRT", "", 501);
							SBUtils.releaseString(new String[]{adr});
							return ;
						}
					SBUtils.releaseString(new String[]{adr});
				}
			else
			{
				//checking the IPv4 address
				adr = strArray[1];
				if (adr == null)
					intVal = 0;
				else
					intVal = adr.length();
				for (int _index0 = 0; _index0 < intVal; _index0++)
					if ((adr.charAt(_index0) == '.') || ((adr.charAt(_index0) >= '0') && (adr.charAt(_index0) <= '9')))
					{
						// All right
					}
					else
					{
						sendCommandReply("EPRT", "", 501);
						SBUtils.releaseString(new String[]{adr});
						return ;
					}
				SBUtils.releaseString(new String[]{adr});
			}
			port = strArray[2];
			// The port must parse as an integer in 1..65535, otherwise 501.
			found = SBStrUtils.tryStrToInt(port, portVal);
			intVal = portVal[0];
			if (!found || (intVal < 1) || (intVal > 65535))
			{
				sendCommandReply("EPRT", "", 501);
				return ;
			}
			// success starts false, so without FOnDataPortChange the reply is 425.
			TSBBoolean.assign(false).fpcDeepCopy(
				success);
			if (FOnDataPortChange.method.method != null)
				FOnDataPortChange.invoke(this, strArray[1], intVal, success);
			_dumper = SBDumper.Dumper;
			if ((_dumper != null) && _dumper.getLevel().fpcOrdinal() != 0)
			{
				String[] msg = new String[]{""};
				ArrayHelper.concat(msg, "Success: ", SBUtils.sbBoolToStr(TSBBoolean.assign(success)));
				_dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandEPrt",
					msg[0]);
			}

			if (!TSBBoolean.not( success))
			{
				// An accepted address switches FPassiveMode off.
				FPassiveMode = false;
				replyCode = 200;
			}
			else
				replyCode = 425;
		}
		else
			replyCode = 550;
		sendCommandReply("EPRT", "", replyCode);
	}

	public void processCommandFeat(String param)
	{
		String text;

		int replyCode = 0;
		TElDumper _dumper = SBDumper.Dumper;
		if ((_dumper != null) && _dumper.getLevel().fpcOrdinal() != 0)
		{
			String[] msg = new String[]{""};
			ArrayHelper.concat(msg, "Param: ", param);
			_dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandFeat",
				msg[0]);
		}

		if (!FAuthenticated)
			replyCode = 530;
		else if ((param == null ? 0 :  param.length()) <= 0)
		{
			//Authenticated and with empty parameter
			String message = FMessageTable.getMessage(211, "FEAT");
			String[] buf = new String[]{message};
			ArrayHelper.concatAll(buf, new String[]{
				SBStrUtils.intToStr(211), 
				"-", message, 
				"\r\n"});
			String reply = buf[0];
			buf[0] = reply;
			ArrayHelper.concat(buf, reply, " UTF8\r\n");
			text = buf[0];

			// HOST command support is needed
			if (FOnHostRequest.method.method != null)
			{
				buf[0] = text;
				ArrayHelper.concat(buf, text, " HOST\r\n");
				text = buf[0];
			}

			// SIZE and MDTM are listed only when file information can be provided
			if (FOnFileInfoNeeded.method.method != null)
			{
				buf[0] = text;
				ArrayHelper.concat(buf, text, " SIZE\r\n MDTM\r\n");
				text = buf[0];
			}
			// REST STREAM is listed only when a restart handler can accept offsets.
			if (FOnRestartTransferRequest.method.method != null)
			{
				buf[0] = text;
				ArrayHelper.concat(buf, text, " REST STREAM\r\n");
				text = buf[0];
			}
			// MLST lists four facts and stars those enabled in FMLSDFileAttributes; with the
			// default 31 the line is " MLST Type*,Size*,Modify*,Create*".
			buf[0] = text;
			ArrayHelper.concat(buf, text, " MLST ");
			text = buf[0];

			buf[0] = text;
			if ((FMLSDFileAttributes & 4) == 0)
				ArrayHelper.concat(buf, text, "Type,");
			else
				ArrayHelper.concat(buf, text, "Type*,");
			text = buf[0];

			buf[0] = text;
			if ((FMLSDFileAttributes & 1) == 0)
				ArrayHelper.concat(buf, text, "Size,");
			else
				ArrayHelper.concat(buf, text, "Size*,");
			text = buf[0];

			buf[0] = text;
			if ((FMLSDFileAttributes & 8) == 0)
				ArrayHelper.concat(buf, text, "Modify,");
			else
				ArrayHelper.concat(buf, text, "Modify*,");
			text = buf[0];

			buf[0] = text;
			if ((FMLSDFileAttributes & 0x10) == 0)
				ArrayHelper.concat(buf, text, "Create");
			else
				ArrayHelper.concat(buf, text, "Create*");
			text = buf[0];
			buf[0] = text;
			ArrayHelper.concat(buf, text, "\r\n MLSD\r\n");
			text = buf[0];

			// AUTH and PBSZ are advertised under the same bits 4 and 2 that processCommandAuth
			// checks; CCC needs bit 8 as well.
			if (((FSecurityOptions & 4) != 0) && ((FSecurityOptions & 2) != 0))
			{

				buf[0] = text;
				ArrayHelper.concat(buf, text, " PBSZ\r\n");
				text = buf[0];
				buf[0] = text;
				ArrayHelper.concat(buf, text, " AUTH TLS");
				text = buf[0];
				if ((FSecurityOptions & 0x10) != 0)
				{
					buf[0] = text;
					ArrayHelper.concat(buf, text, ";SSL;TLS-C");
					text = buf[0];
				}
				if ((FSecurityOptions & 0x20) != 0)
				{
					buf[0] = text;
					ArrayHelper.concat(buf, text, ";TLS-P");
					text = buf[0];
				}
				buf[0] = text;
				ArrayHelper.concat(buf, text, "\r\n");
				text = buf[0];
				if ((FSecurityOptions & 8) != 0)
				{
					buf[0] = text;
					ArrayHelper.concat(buf, text, " CCC\r\n");
					text = buf[0];
				}
			}
			// PROT variants follow bits 0x10 and 0x20; with the default 63 the line is " PROT
			// C;P;".
			if ((FSecurityOptions & 2) != 0)
			{
				if (((FSecurityOptions & 0x10) != 0) && ((FSecurityOptions & 0x20) != 0))
				{
					buf[0] = text;
					ArrayHelper.concat(buf, text, " PROT C;P;\r\n");
					text = buf[0];
				}
				else if ((FSecurityOptions & 0x10) != 0)
				{
					buf[0] = text;
					ArrayHelper.concat(buf, text, " PROT C\r\n");
					text = buf[0];
				}
				else if ((FSecurityOptions & 0x20) != 0)
				{
					buf[0] = text;
					ArrayHelper.concat(buf, text, " PROT P\r\n");
					text = buf[0];
				}
			}
			buf[0] = text;
			ArrayHelper.concatAll(buf, new String[]{text, SBStrUtils.intToStr(211), " END\r\n"});
			// raw true keeps sendReply from adding the code to every line again.
			sendReply(211, buf[0], "FEAT", true);
			return;
		}
		else
			replyCode = 501;
		sendCommandReply("FEAT", "", replyCode);
	}

	public void processCommandHelp(String param)
	{
		String sparam, helpMsg;

		TElDumper _dumper = SBDumper.Dumper;
		if ((_dumper != null) && _dumper.getLevel().fpcOrdinal() != 0)
		{
			String[] msg = new String[]{""};
			ArrayHelper.concat(msg, "Param: ", param);
			_dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandHelp",
				msg[0]);
		}

		// A topic is looked up as "HELP <TOPIC>" under 214, and an empty entry falls back to the
		// general HELP text.
		if ((param == null ? 0 :  param.length()) > 0)
		{
			sparam = SBStrUtils.upperCase(param);
			String[] key = new String[]{""};
			ArrayHelper.concat(key, "HELP ", sparam);
			helpMsg = FMessageTable.getMessage(214, key[0]);
		}
		else
			helpMsg = "";
		if ((helpMsg == null ? 0 :  helpMsg.length()) == 0)
			helpMsg = FMessageTable.getMessage(214, "HELP");
		_dumper = SBDumper.Dumper;
		if ((_dumper != null) && _dumper.getLevel().fpcOrdinal() != 0)
		{
			String[] msg = new String[]{""};
			ArrayHelper.concat(msg, "HelpMessage: ", helpMsg);
			_dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandHelp",
				msg[0]);
		}

		// The text gets a "214-" prefix and is sent raw, so any further lines and the closing "214
		// " line must come from the table text.
		String[] buf = new String[]{helpMsg};
		ArrayHelper.concatAll(buf, new String[]{
			SBStrUtils.intToStr(214), 
			"-", helpMsg});
		String text = buf[0];
		// stringIndexOf results of 1 or more mean the marker is present; %code% becomes 214.
		if (SBStrUtils.stringIndexOf(text, "%code%") >= 1)
			text = SBStrUtils.stringReplace(text,
				"%code%", SBStrUtils.intToStr(214));
		sendReply(214, text, "HELP", true);
	}

    public void processCommandHost(final String Param) {
        final TSBInteger ErrorCode = new TSBInteger();
        TElDumper Dumper = SBDumper.Dumper;
        if (Dumper != null && Dumper.getLevel().fpcOrdinal() != 0) {
            String[] Text = new String[1];
            ArrayHelper.initStrings(Text, 0);
            Text[0] = "";
            ArrayHelper.concat(Text, "Param: ", Param);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandHost", Text[0]);
        }
        // HOST works before login; ErrorCode starts at 250, so without FOnHostRequest any name is
        // accepted.
        if (Param != null && Param.length() != 0) {
            TSBInteger.assign(250).fpcDeepCopy(ErrorCode);
            if (this.FOnHostRequest.method.method != null)
                this.FOnHostRequest.invoke(this, Param, ErrorCode);
            this.sendCommandReply("HOST", Param, TSBInteger.assign(ErrorCode));
        } else {
            this.sendCommandReply("HOST", "", 501);
        }
    }

    public void processCommandMkd(final String Param) {
        TSBString Directory = new TSBString();
        TSBInteger ErrorCode = new TSBInteger();
        TElDumper Dumper = SBDumper.Dumper;
        if (Dumper != null && Dumper.getLevel().fpcOrdinal() != 0) {
            String[] Text = new String[1];
            ArrayHelper.initStrings(Text, 0);
            Text[0] = "";
            ArrayHelper.concat(Text, "Param: ", Param);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandMkd", Text[0]);
        }
        if (!this.FAuthenticated) {
            this.sendCommandReply("MKD", "", 530);
        } else if (Param != null && Param.length() != 0) {
            // The directory holder goes to the handler, which may rewrite it; the final value
            // fills %dir% in the 257 reply.
            TSBString.assign(Param).fpcDeepCopy(Directory);
            TSBInteger.assign(104448).fpcDeepCopy(ErrorCode);
            if (this.FOnMakeDirectoryRequest.method.method != null)
                this.FOnMakeDirectoryRequest.invoke(this, Directory, ErrorCode);
            Dumper = SBDumper.Dumper;
            if (Dumper != null && Dumper.getLevel().fpcOrdinal() != 0) {
                String[] Text = new String[1];
                ArrayHelper.initStrings(Text, 0);
                Text[0] = "";
                ArrayHelper.concat(Text, "ErrorCode: ", SBStrUtils.intToStr(ErrorCode.value));
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandMkd", Text[0]);
            }
            if (!TSBInteger.not_equal(ErrorCode, 0)) {
                Dumper = SBDumper.Dumper;
                if (Dumper != null && Dumper.getLevel().fpcOrdinal() != 0) {
                    String[] Text = new String[1];
                    ArrayHelper.initStrings(Text, 0);
                    Text[0] = "";
                    ArrayHelper.concat(Text, "LastCommand: ", this.FLastCommand);
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandMkd", Text[0]);
                }
                // The 257 text is looked up under FLastCommand, so MKD and PWD can use different
                // templates.
                String Message = this.FMessageTable.getMessage(257, this.FLastCommand);
                Dumper = SBDumper.Dumper;
                if (Dumper != null && Dumper.getLevel().fpcOrdinal() != 0) {
                    String[] Text = new String[1];
                    ArrayHelper.initStrings(Text, 0);
                    Text[0] = "";
                    ArrayHelper.concat(Text, "Msg: ", Message);
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandMkd", Text[0]);
                }
                if (SBStrUtils.stringIndexOf(Message, "%dir%") >= 1)
                    Message = SBStrUtils.stringReplace(Message, "%dir%", TSBString.assign(Directory));
                this.sendReply(257, Message, this.FLastCommand, false);
            } else
                this.sendCommandReply("MKD", Param, this.vfsCodeToFTPCode(TSBInteger.assign(ErrorCode)));
        } else
            this.sendCommandReply("MKD", "", 501);
    }

    public void processCommandMlsd(final String Param) {
        TSBBoolean Success = new TSBBoolean();
        TSBString Path = new TSBString();
        TSBInteger ErrorCode = new TSBInteger();
        TElDumper Dumper = SBDumper.Dumper;
        if (Dumper != null && Dumper.getLevel().fpcOrdinal() != 0) {
            String[] Text = new String[1];
            ArrayHelper.initStrings(Text, 0);
            Text[0] = "";
            ArrayHelper.concat(Text, "Param: ", Param);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandMlsd", Text[0]);
        }
        if (!this.FAuthenticated) {
            this.sendCommandReply("MLSD", "", 530);
        } else if (!this.getTransferInProgress() && (this.FOnFileListRequest.method.method != null && this.FOnFileListItemRequest.method.method != null)) {
            TSBBoolean.assign(false).fpcDeepCopy(Success);
            // The raw parameter goes to FOnFileListRequest without path resolution.
            TSBString.assign(Param).fpcDeepCopy(Path);
            TSBInteger.assign(104448).fpcDeepCopy(ErrorCode);
            this.FOnFileListRequest.invoke(this, Path, ErrorCode);
            Dumper = SBDumper.Dumper;
            if (Dumper != null && Dumper.getLevel().fpcOrdinal() != 0) {
                String[] Text = new String[1];
                ArrayHelper.initStrings(Text, 0);
                Text[0] = "";
                ArrayHelper.concat(Text, "ErrorCode: ", SBStrUtils.intToStr(ErrorCode.value));
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandMlsd", Text[0]);
            }
            if (!TSBInteger.not_equal(ErrorCode, 0)) {
                this.doDataConnectionNeeded(Success);
                Dumper = SBDumper.Dumper;
                if (Dumper != null && Dumper.getLevel().fpcOrdinal() != 0) {
                    String[] Text = new String[1];
                    ArrayHelper.initStrings(Text, 0);
                    Text[0] = "";
                    ArrayHelper.concat(Text, "Success: ", SBUtils.sbBoolToStr(TSBBoolean.assign(Success)));
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandMlsd", Text[0]);
                }
                // When no connection was obtained, doDataConnectionNeeded already replied.
                if (TSBBoolean.assign(Success)) {
                    this.FReplySent = false;
                    TSBBoolean.assign(false).fpcDeepCopy(Success);
                    this.prepareTransfer();
                    // MLSD output bypasses the ASCII conversion whatever TYPE is set.
                    this.FCurrentASCIIMode = false;
                    this.FDownloadInProgress = true;
                    this.FListInProgress = true;
                }
            } else
                this.sendCommandReply("MLSD", Param, this.vfsCodeToFTPCode(TSBInteger.assign(ErrorCode)));
        } else
            this.sendCommandReply("MLSD", Param, 550);
    }

    public void processCommandMlst(final String Param) {
        TSBInteger ErrorCode = new TSBInteger();
        TElDumper Dumper = SBDumper.Dumper;
        if (Dumper != null && Dumper.getLevel().fpcOrdinal() != 0) {
            String[] Text = new String[1];
            ArrayHelper.initStrings(Text, 0);
            Text[0] = "";
            ArrayHelper.concat(Text, "Param: ", Param);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandMlst", Text[0]);
        }
        if (!this.FAuthenticated) {
            this.sendCommandReply("MLST", "", 530);
        } else if (!this.getTransferInProgress() && this.FOnFileInfoNeeded.method.method != null) {
            TSBInteger.assign(104448).fpcDeepCopy(ErrorCode);
            // The info object is primed with the fact mask chosen by OPTS MLST; mListLineForFile
            // writes only facts whose bit is still included after the handler.
            this.FTemporaryFileInfo.setIncludedAttributes(this.FMLSDFileAttributes);
            Dumper = SBDumper.Dumper;
            if (Dumper != null && Dumper.getLevel().fpcOrdinal() != 0) {
                String[] NameText = new String[1];
                ArrayHelper.initStrings(NameText, 0);
                NameText[0] = "";
                ArrayHelper.concat(NameText, "TemporaryFileInfo Name: ", this.FTemporaryFileInfo.getName());
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandMlst", NameText[0]);
                String[] SizeText = new String[1];
                ArrayHelper.initStrings(SizeText, 0);
                SizeText[0] = "";
                ArrayHelper.concat(SizeText, "TemporaryFileInfo Size: ", SBStrUtils.intToStr(this.FTemporaryFileInfo.getSize()));
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandMlst", SizeText[0]);
                String[] PermissionsText = new String[1];
                ArrayHelper.initStrings(PermissionsText, 0);
                PermissionsText[0] = "";
                ArrayHelper.concat(PermissionsText, "TemporaryFileInfo UnixPermissions: ", SBStrUtils.intToStr(this.FTemporaryFileInfo.getUnixPermissions()));
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandMlst", PermissionsText[0]);
                String[] FileTypeText = new String[1];
                ArrayHelper.initStrings(FileTypeText, 0);
                FileTypeText[0] = "";
                ArrayHelper.concat(FileTypeText, "TemporaryFileInfo FileType: ", SBStrUtils.intToStr(this.FTemporaryFileInfo.getFileType().fpcOrdinal()));
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandMlst", FileTypeText[0]);
                String[] CreationText = new String[1];
                ArrayHelper.initStrings(CreationText, 0);
                CreationText[0] = "";
                ArrayHelper.concat(CreationText, "TemporaryFileInfo CreationDate: ", SBUtils.dateTimeToString(this.FTemporaryFileInfo.getCreationDate()));
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandMlst", CreationText[0]);
                String[] ModificationText = new String[1];
                ArrayHelper.initStrings(ModificationText, 0);
                ModificationText[0] = "";
                ArrayHelper.concat(ModificationText, "TemporaryFileInfo ModificationDate: ", SBUtils.dateTimeToString(this.FTemporaryFileInfo.getModificationDate()));
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandMlst", ModificationText[0]);
                String[] OwnerText = new String[1];
                ArrayHelper.initStrings(OwnerText, 0);
                OwnerText[0] = "";
                ArrayHelper.concat(OwnerText, "TemporaryFileInfo Owner: ", this.FTemporaryFileInfo.getOwner());
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandMlst", OwnerText[0]);
                String[] GroupText = new String[1];
                ArrayHelper.initStrings(GroupText, 0);
                GroupText[0] = "";
                ArrayHelper.concat(GroupText, "TemporaryFileInfo Group: ", this.FTemporaryFileInfo.getGroup());
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandMlst", GroupText[0]);
            }
            this.doFileInfoNeeded(Param, this.FTemporaryFileInfo, ErrorCode);
            Dumper = SBDumper.Dumper;
            if (Dumper != null && Dumper.getLevel().fpcOrdinal() != 0) {
                String[] Text = new String[1];
                ArrayHelper.initStrings(Text, 0);
                Text[0] = "";
                ArrayHelper.concat(Text, "ErrorCode: ", SBStrUtils.intToStr(ErrorCode.value));
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandMlst", Text[0]);
            }
            if (!TSBInteger.not_equal(ErrorCode, 0)) {
                String MList = this.mListLineForFile(this.FTemporaryFileInfo);
                String Msg = this.FMessageTable.getMessage(250, "MLST");
                // %path% in the 250 message becomes the requested name.
                if (SBStrUtils.stringIndexOf(Msg, "%path%") >= 1)
                    Msg = SBStrUtils.stringReplace(Msg, "%path%", Param);
                // Multi-line reply: "250-<message>", the fact line, then "250 End"
                String[] Head = new String[1];
                ArrayHelper.initStrings(Head, 0);
                Head[0] = Msg;
                String[] HeadParts = new String[4];
                ArrayHelper.initStrings(HeadParts, 0);
                HeadParts[0] = SBStrUtils.intToStr(250);
                HeadParts[1] = "-";
                HeadParts[2] = Msg;
                HeadParts[3] = "\r\n";
                ArrayHelper.concatAll(Head, HeadParts);
                String Response = Head[0];
                String[] Body = new String[1];
                ArrayHelper.initStrings(Body, 0);
                Body[0] = Response;
                String[] BodyParts = new String[3];
                ArrayHelper.initStrings(BodyParts, 0);
                BodyParts[0] = Response;
                BodyParts[1] = " ";
                BodyParts[2] = MList;
                ArrayHelper.concatAll(Body, BodyParts);
                Response = Body[0];
                String[] Tail = new String[1];
                ArrayHelper.initStrings(Tail, 0);
                Tail[0] = Response;
                String[] TailParts = new String[3];
                ArrayHelper.initStrings(TailParts, 0);
                TailParts[0] = Response;
                TailParts[1] = SBStrUtils.intToStr(250);
                TailParts[2] = " End\r\n";
                ArrayHelper.concatAll(Tail, TailParts);
                // Sent raw because the three lines are already formatted; the fact line starts
                // with a space, as the MLST reply format requires.
                this.sendReply(250, Tail[0], "MLST", true);
            } else
                this.sendCommandReply("MLST", Param, this.vfsCodeToFTPCode(TSBInteger.assign(ErrorCode)));
        } else
            this.sendCommandReply("MLST", Param, 550);
    }

    public void processCommandMdtm(final String Param) {
        TSBInteger ErrorCode = new TSBInteger();
        TElDumper Dumper = SBDumper.Dumper;
        if (Dumper != null && Dumper.getLevel().fpcOrdinal() != 0) {
            String[] Text = new String[1];
            ArrayHelper.initStrings(Text, 0);
            Text[0] = "";
            ArrayHelper.concat(Text, "Param: ", Param);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandMdtm", Text[0]);
        }
        if (!this.FAuthenticated) {
            this.sendCommandReply("MDTM", "", 530);
        } else if (Param != null && Param.length() != 0) {
            TSBInteger.assign(104448).fpcDeepCopy(ErrorCode);
            // 8 selects the modification date attribute
            this.FTemporaryFileInfo.setIncludedAttributes(8);
            this.doFileInfoNeeded(Param, this.FTemporaryFileInfo, ErrorCode);
            Dumper = SBDumper.Dumper;
            if (Dumper != null && Dumper.getLevel().fpcOrdinal() != 0) {
                String[] Text = new String[1];
                ArrayHelper.initStrings(Text, 0);
                Text[0] = "";
                ArrayHelper.concat(Text, "ErrorCode: ", SBStrUtils.intToStr(ErrorCode.value));
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandMdtm", Text[0]);
                String[] AttributeText = new String[1];
                ArrayHelper.initStrings(AttributeText, 0);
                AttributeText[0] = "";
                ArrayHelper.concat(AttributeText, "TemporaryFileInfo included Modification Date attribute: ", SBUtils.sbBoolToStr(this.FTemporaryFileInfo.attributeIncluded(8)));
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandMdtm", AttributeText[0]);
            }
            if (!TSBInteger.not_equal(ErrorCode, 0)) {
                // A handler that succeeds but drops the modification attribute gets 550; otherwise
                // the reply is 213 with the time from dateTimeToFTPTimeVal.
                if (!this.FTemporaryFileInfo.attributeIncluded(8)) {
                    this.sendCommandReply("MDTM", Param, 550);
                } else
                    this.sendReply(213, SBFTPSCommon.dateTimeToFTPTimeVal(this.FTemporaryFileInfo.getModificationDate()), "MDTM", false);
            } else
                this.sendCommandReply("MDTM", Param, this.vfsCodeToFTPCode(TSBInteger.assign(ErrorCode)));
        } else
            this.sendCommandReply("MDTM", "", 501);
    }

    public void processCommandMode(final String Param) {
        int ReplyNumber;
        TElDumper Dumper = SBDumper.Dumper;
        if (Dumper != null && Dumper.getLevel().fpcOrdinal() != 0) {
            String[] Text = new String[1];
            ArrayHelper.initStrings(Text, 0);
            Text[0] = "";
            ArrayHelper.concat(Text, "Param: ", Param);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandMode", Text[0]);
        }
        // Only stream mode S, in either case, is accepted; any other mode gets 501, and MODE needs
        // no login.
        if (Param != null && Param.length() != 0)
            if (ArrayHelper.compare(SBStrUtils.upperCase(Param), "S") == 0)
                ReplyNumber = 200;
            else
                ReplyNumber = 501;
        else
            ReplyNumber = 501;
        this.sendCommandReply("MODE", Param, ReplyNumber);
    }

    public void processCommandNlst(String Param) {
        TSBInteger errorCode2 = new TSBInteger();
        TSBBoolean success = new TSBBoolean();
        TSBString data = new TSBString();

        TElDumper dumper = SBDumper.Dumper;
        if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) {
            String[] info = new String[1];
            ArrayHelper.initStrings(info, 0);
            info[0] = "";
            ArrayHelper.concat(info, "Param: ", Param);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandNlst", info[0]);
        }

        if (!FAuthenticated) {
            sendCommandReply("NLST", "", 530);
            return;
        }

        // NLST needs an idle session and both list events; otherwise 550.
        if (getTransferInProgress() || FOnFileListRequest.method.method == null || FOnFileListItemRequest.method.method == null) {
            sendCommandReply("NLST", Param, 550);
            return;
        }

        TSBBoolean.assign(false).fpcDeepCopy(success);
        TSBString.assign(Param).fpcDeepCopy(data);
        TSBInteger.assign(104448).fpcDeepCopy(errorCode2);
        // The raw parameter goes to the list request with a nonzero preset.
        FOnFileListRequest.invoke(this, data, errorCode2);

        dumper = SBDumper.Dumper;
        if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) {
            String[] info = new String[1];
            ArrayHelper.initStrings(info, 0);
            info[0] = "";
            ArrayHelper.concat(info, "ErrorCode: ", SBStrUtils.intToStr(errorCode2.value));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandNlst", info[0]);
        }

        if (TSBInteger.not_equal(errorCode2, 0)) {
            sendCommandReply("NLST", Param, vfsCodeToFTPCode(TSBInteger.assign(errorCode2)));
            return;
        }

        doDataConnectionNeeded(success);

        dumper = SBDumper.Dumper;
        if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) {
            String[] info = new String[1];
            ArrayHelper.initStrings(info, 0);
            info[0] = "";
            ArrayHelper.concat(info, "Success: ", SBUtils.sbBoolToStr(TSBBoolean.assign(success)));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandNlst", info[0]);
        }

        // When no connection was obtained, doDataConnectionNeeded already replied.
        if (!TSBBoolean.assign(success)) {
            return;
        }

        FReplySent = false;

        TSBBoolean.assign(false).fpcDeepCopy(success);
        // Unlike LIST no header line is added; transferDataNeeded writes one name plus CRLF per
        // entry.
        prepareTransfer();
        FDownloadInProgress = true;
        FListInProgress = true;
    }

    public void processCommandNoop(String Param) {
        TElDumper dumper = SBDumper.Dumper;
        if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) {
            String[] info = new String[1];
            ArrayHelper.initStrings(info, 0);
            info[0] = "";
            ArrayHelper.concat(info, "Param: ", Param);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandNoop", info[0]);
        }

        // Answers 200 in any state, before or after login.
        sendCommandReply("NOOP", Param, 200);
    }

    public void processCommandOpts(String Param) {
        String token1, token2;
        String data = "";
        TSBBoolean success = new TSBBoolean();

        TElDumper dumper = SBDumper.Dumper;
        if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) {
            String[] info = new String[1];
            ArrayHelper.initStrings(info, 0);
            info[0] = "";
            ArrayHelper.concat(info, "Param: ", Param);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandOpts", info[0]);
        }

        if (!FAuthenticated) {
            sendCommandReply("OPTS", "", 530);
            return;
        }

        if ((Param == null ? 0 : Param.length()) == 0) {
            sendCommandReply("OPTS", "", 501);
            return;
        }

        // split "<option> <value>" at the first space
        int paramLen = Param.length();
        token1 = "";
        token2 = "";
        // The scan is 1-based: for "UTF8 ON" the space is at i = 5, giving token1 "UTF8" and
        // token2 "ON".
        for (int i = 1; i <= paramLen; i++) {
            if (Param.charAt(i - 1) == ' ') {
                token1 = SBStrUtils.stringSubstring(Param, 1, i - 1);
                token2 = SBStrUtils.stringSubstring(Param, i + 1, Param.length() - i);
                break;
            }
        }

        if ((token1 == null ? 0 : token1.length()) == 0) {          //  no value given
            // A leading space also leaves token1 empty, so then the whole parameter becomes the
            // option name.
            token1 = Param;
            token2 = "";
        }

        // Both parts are upper-cased, so "utf8 on" works the same.
        token1 = SBStrUtils.upperCase(token1);
        token2 = SBStrUtils.upperCase(token2);

        TSBBoolean.assign(false).fpcDeepCopy(success);
        // Any option other than MLST and UTF8, or UTF8 with a value other than ON or OFF, gets
        // 501.
        if (SBUtils.compareStr(token1, "MLST") != 0) {
            if (SBUtils.compareStr(token1, "UTF8") == 0) {
                if (SBUtils.compareStr(token2, "ON") == 0) {
                    FUseUTF8 = true;
                    TSBBoolean.assign(true).fpcDeepCopy(success);
                    String[] buf = new String[1];
                    ArrayHelper.initStrings(buf, 0);
                    buf[0] = "";
                    ArrayHelper.concat(buf, "OPTS UTF8 ", FMessageTable.getMessage(200, ""));
                    data = buf[0];
                } else if (SBUtils.compareStr(token2, "OFF") == 0) {
                    FUseUTF8 = false;
                    TSBBoolean.assign(true).fpcDeepCopy(success);
                    String[] buf = new String[1];
                    ArrayHelper.initStrings(buf, 0);
                    buf[0] = "";
                    ArrayHelper.concat(buf, "OPTS UTF8 ", FMessageTable.getMessage(200, ""));
                    data = buf[0];
                }
            }
        } else {
            // OPTS MLST replaces the fact mask completely; an empty value turns every fact off.
            FMLSDFileAttributes = 0;
            int factsLen = token2 == null ? 0 : token2.length();
            int start = 1;

            // the value is a list of facts, each terminated by ';'
            for (int j = 1; j <= factsLen; j++) {
                if (token2.charAt(j - 1) == ';') {
                    String code = SBStrUtils.stringSubstring(token2, start, j - start);
                    if (SBUtils.compareStr(code, "TYPE") == 0) {
                        FMLSDFileAttributes = FMLSDFileAttributes | 4;
                    } else if (SBUtils.compareStr(code, "SIZE") == 0) {
                        FMLSDFileAttributes = FMLSDFileAttributes | 1;
                    } else if (SBUtils.compareStr(code, "MODIFY") == 0) {
                        FMLSDFileAttributes = FMLSDFileAttributes | 8;
                    } else if (SBUtils.compareStr(code, "CREATE") == 0) {
                        FMLSDFileAttributes = FMLSDFileAttributes | 0x10;
                    } else if (SBUtils.compareStr(code, "UNIX.MODE") == 0) {
                        FMLSDFileAttributes = FMLSDFileAttributes | 0x20;
                    }
                    // Only facts followed by ";" count: "type;size" enables type but not size.
                    start = j + 1;
                }
            }
            // The 200 reply echoes the enabled facts, e.g. "MLST OPTS Type;Size;" for
            // "type;size;".
            data = "MLST OPTS ";
            if ((FMLSDFileAttributes & 4) != 0) {
                String[] buf = new String[1];
                ArrayHelper.initStrings(buf, 0);
                buf[0] = data;
                ArrayHelper.concat(buf, data, "Type;");
                data = buf[0];
            }
            if ((FMLSDFileAttributes & 1) != 0) {
                String[] buf = new String[1];
                ArrayHelper.initStrings(buf, 0);
                buf[0] = data;
                ArrayHelper.concat(buf, data, "Size;");
                data = buf[0];
            }
            if ((FMLSDFileAttributes & 8) != 0) {
                String[] buf = new String[1];
                ArrayHelper.initStrings(buf, 0);
                buf[0] = data;
                ArrayHelper.concat(buf, data, "Modify;");
                data = buf[0];
            }
            if ((FMLSDFileAttributes & 0x10) != 0) {
                String[] buf = new String[1];
                ArrayHelper.initStrings(buf, 0);
                buf[0] = data;
                ArrayHelper.concat(buf, data, "Create;");
                data = buf[0];
            }
            if ((FMLSDFileAttributes & 0x20) != 0) {
                String[] buf = new String[1];
                ArrayHelper.initStrings(buf, 0);
                buf[0] = data;
                ArrayHelper.concat(buf, data, "UNIX.mode;");
                data = buf[0];
            }
            TSBBoolean.assign(true).fpcDeepCopy(success);
        }

        if (!TSBBoolean.assign(success)) {
            sendCommandReply("OPTS", Param, 501);
        } else
            sendReply(200, data, "OPTS", false);
    }

    public void processCommandPass(String Param) {
        int errorCode;
        TSBBoolean success = new TSBBoolean();

        // the password itself is not written to the debug log
        TElDumper dumper = SBDumper.Dumper;
        if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) {
            String[] info = new String[1];
            ArrayHelper.initStrings(info, 0);
            info[0] = "";
            ArrayHelper.concat(info, "Param: ", "***");
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandPass", info[0]);
        }

        // PASS without a preceding accepted USER gets 503.
        if ((FUsername == null ? 0 : FUsername.length()) == 0) {
            errorCode = 503;
        } else {
            // success starts false, so without FOnPasswordAuth every password is rejected.
            TSBBoolean.assign(false).fpcDeepCopy(success);
            TSBFTPSServerPasswordAuthEvent event = FOnPasswordAuth;
            if (event.method.method != null)
                event.invoke(this, FUsername, Param, success);

            dumper = SBDumper.Dumper;
            if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) {
                String[] info = new String[1];
                ArrayHelper.initStrings(info, 0);
                info[0] = "";
                ArrayHelper.concat(info, "Allow: ", SBUtils.sbBoolToStr(TSBBoolean.assign(success)));
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandPass", info[0]);
            }

            if (!TSBBoolean.assign(success)) {
                // A wrong password also forgets the user, so the client must send USER again.
                FUsername = "";
                errorCode = 530;
            } else {
                FAuthenticated = true;
                errorCode = 230;
            }
        }
        // The parameter is left out of the reply so the password never fills %param%.
        sendCommandReply("PASS", "", errorCode);
    }

    public void processCommandPasv(String Param) {
        String s_addr, v_addr, data;
        int[] oct = new int[6];
        int octPos;
        int j;
        TSBBoolean success = new TSBBoolean();
        TSBInteger port = new TSBInteger();
        TSBString address = new TSBString();

        TElDumper dumper = SBDumper.Dumper;
        if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) {
            String[] info = new String[1];
            ArrayHelper.initStrings(info, 0);
            info[0] = "";
            ArrayHelper.concat(info, "Param: ", Param);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandPasv", info[0]);
        }

        if (!FAuthenticated) {
            sendCommandReply("PASV", "", 530);
            return;
        }

        // PASV after EPSV ALL gets 421.
        if (FExtPassiveOnly) {
            sendCommandReply("PASV", "", 421);
            return;
        }

        if ((Param == null ? 0 : Param.length()) > 0) {
            sendCommandReply("PASV", "", 501);
            return;
        }

        // On a failed time check PASV gets 421 but, unlike EPSV, the session stays open.
        if (!(1L - (SBUtils.getTimeLen() & 0xffffffffL) == 0L || SBFTPSServer.tickCounter())) {
            sendCommandReply("PASV", "", 421);
            return;
        }

        TSBBoolean.assign(false).fpcDeepCopy(success);
        // Without FOnPassiveModeRequest success stays false and the reply is 421.
        if (FOnPassiveModeRequest.method.method == null)
            v_addr = "";
        else {
            TSBString.assign("").fpcDeepCopy(address);
            FOnPassiveModeRequest.invoke(this, address, port, success);
            v_addr = TSBString.assign(address);
        }

        dumper = SBDumper.Dumper;
        if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) {
            String[] info = new String[1];
            ArrayHelper.initStrings(info, 0);
            info[0] = "";
            ArrayHelper.concat(info, "Address: ", v_addr);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandPasv", info[0]);

            String[] info1 = new String[1];
            ArrayHelper.initStrings(info1, 0);
            info1[0] = "";
            ArrayHelper.concat(info1, "Port: ", SBStrUtils.intToStr(port.value));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandPasv", info1[0]);

            String[] info2 = new String[1];
            ArrayHelper.initStrings(info2, 0);
            info2[0] = "";
            ArrayHelper.concat(info2, "Success: ", SBUtils.sbBoolToStr(TSBBoolean.assign(success)));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandPasv", info2[0]);
        }

        if (TSBBoolean.not(success)) {
            sendCommandReply("PASV", Param, 421);
            return;
        }

        // parse the dotted IPv4 address into its four octets
        octPos = 0;
        j = 1;
        int addrLen = v_addr == null ? 0 : v_addr.length();

        // Only digits and dots are allowed, and a fifth octet gets 421; each octet is built from
        // the digits since the last dot, so "250" gives 2*100 + 5*10 + 0.
        for (int i = 1; i <= addrLen; i++) {
            char c = v_addr.charAt(i - 1);
            if ((c < '0' || c > '9') && c != '.') {
                sendCommandReply("PASV", Param, 421);
                return;
            }
            // The last character also closes an octet; the inner loop stops before i, so that
            // final digit is added by the c != '.' step.
            if (c == '.' || v_addr.length() <= i) {
                octPos = octPos + 1;
                if (octPos > 4) {
                    sendCommandReply("PASV", Param, 421);
                    return;
                }
                oct[octPos - 1] = 0;
                for (int k = j; k <= i - 1; k++) {
                    oct[octPos - 1] = oct[octPos - 1] * 10 + v_addr.charAt(k - 1) - '0';
                }
                if (c != '.') {
                    oct[octPos - 1] = oct[octPos - 1] * 10 + c - '0';
                }
                j = i + 1;
            }
        }

        // The port splits into high and low bytes: 50000 gives 195 and 80, since 195 * 256 + 80 =
        // 50000.
        oct[4] = TSBInteger.assign(TSBInteger.shr(port, 8));
        oct[5] = TSBInteger.assign(TSBInteger.and(port, 255));

        // "(h1,h2,h3,h4,p1,p2)" as required by the PASV reply
        String[] buf = new String[1];
        ArrayHelper.initStrings(buf, 0);
        buf[0] = v_addr;
        String[] parts = new String[13];
        ArrayHelper.initStrings(parts, 0);
        parts[0] = "(";
        parts[1] = SBStrUtils.intToStr(oct[0]);
        parts[2] = ",";
        parts[3] = SBStrUtils.intToStr(oct[1]);
        parts[4] = ",";
        parts[5] = SBStrUtils.intToStr(oct[2]);
        parts[6] = ",";
        parts[7] = SBStrUtils.intToStr(oct[3]);
        parts[8] = ",";
        parts[9] = SBStrUtils.intToStr(oct[4]);
        parts[10] = ",";
        parts[11] = SBStrUtils.intToStr(oct[5]);
        parts[12] = ")";
        ArrayHelper.concatAll(buf, parts);
        s_addr = buf[0];

        data = FMessageTable.getMessage(227, "PASV");

        // %address% in the 227 message becomes the "(h1,h2,h3,h4,p1,p2)" text; without the marker
        // the message is sent unchanged.
        sendReply(227,
                SBStrUtils.stringIndexOf(data, "%address%") >= 1
                ? SBStrUtils.stringReplace(data, "%address%", s_addr) : data, "PASV", false);

        FPassiveMode = true;
    }

    public void processCommandPbsz(String Param) {
        int errorCode;
        TElDumper dumper = SBDumper.Dumper;
        if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) {
            String[] info = new String[1];
            ArrayHelper.initStrings(info, 0);
            info[0] = "";
            ArrayHelper.concat(info, "Param: ", Param);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandPbsz", info[0]);
        }
        // Only "PBSZ 0" gets 200, and only when bit 4 is set; anything else gets 501, or 534
        // without bit 4. No login is needed.
        errorCode = ((FSecurityOptions & 4) != 0) ? ((Param == null ? 0 : Param.length()) == 0 || SBUtils.compareStr(Param, "0") != 0 ? 501 : 200) : 534;
        sendCommandReply("PBSZ", Param, errorCode);
    }
	
	
	public void processCommandPort(String param)
	{
		TSBBoolean bSuccess = new TSBBoolean();
		int reply;
		String host = "";
		int port;
		int hi;
		int[] values = new int[6];
		int len, i, index, number;

		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			// the log line is built in text[0]
			String[] text = new String[1];
			ArrayHelper.initialize(text, 0);
			text[0] = "";
			ArrayHelper.concat(text, "Param: ", param);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
								  "FTPSServer",
								  "SBFTPSServer",
								  "TElFTPSServer",
								  "ProcessCommandPort",
								  text[0]);
		}

		if (!FAuthenticated)
		{
			sendCommandReply("PORT", "", 530);
			return;
		}

		// After EPSV ALL, PORT gets 421.
		if (FExtPassiveOnly)
		{
			sendCommandReply("PORT", "", 421);
			return;
		}

		if (param == null)	len = 0;
		else	len = param.length();

		if (len < 1)
		{
			reply = 501;
			sendCommandReply("PORT", "", reply);
			return;
		}
		
		// Same time check as PASV; failure answers 421 without closing.
		if (!((SBUtils.getTimeLen() & 0xffffffffL) == 1L || SBFTPSServer.tickCounter()))
		{
			sendCommandReply("PORT", "", 421);
			return;
		}

		// Only digits and commas are allowed; any other character gets 501.
		for(i = 1; i <= len; i++) if (!(param.charAt(i - 1) == (char)(44) || param.charAt(i - 1) >= (char)(48) && param.charAt(i - 1) <= (char)(57))) break;

		if (i <= len)
		{
			reply = 501;
			sendCommandReply("PORT", "", reply);
			return;
		}

		index = 1;

		// Six comma-separated numbers are read in order; a missing or empty part reads as 0.
		for (i = 1; i <= 6; i++)
		{
			number = 0;
			while (len >= index && (param.charAt(index - 1) >= (char)(48) && param.charAt(index - 1) <= (char)(57)))
				{
					number = number * 10 + ((char)(param.charAt(index - 1)) - 48);
					index++;
				}

			values[i - 1] = number;
			index++;
		}

		host = SBStrUtils.intToStr(values[0]) + '.' + SBStrUtils.intToStr(values[1]) + '.'
			+ SBStrUtils.intToStr(values[2]) + '.' + SBStrUtils.intToStr(values[3]);

		// The port is p1 * 256 + p2, so "...,195,80" gives 50000.
		hi = values[4] << 8;

		port = hi + values[5];

		// bSuccess starts false, so without FOnDataPortChange the reply is 421.
		TSBBoolean.assign(false).fpcDeepCopy(bSuccess);
		
		if (FOnDataPortChange.method.method != null)
			FOnDataPortChange.invoke(this, host, port, bSuccess);

		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			String[] text = new String[1];
			ArrayHelper.initialize(text, 0);
			text[0] = "";
			ArrayHelper.concat(text, "Success: ", SBUtils.sbBoolToStr(TSBBoolean.assign(bSuccess)));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
								  "FTPSServer",
								  "SBFTPSServer",
								  "TElFTPSServer",
								  "ProcessCommandPort",
								  text[0]);
		}

		if (!TSBBoolean.not(bSuccess))
		{
			FPassiveMode = false;

			reply = 200;
		}
		else
			reply = 421;

		sendCommandReply("PORT", param, reply);
	}
	
	public void processCommandProt(String param)
	{
		int reply;

		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			String[] text = new String[1];
			ArrayHelper.initialize(text, 0);
			text[0] = "";
			ArrayHelper.concat(text, "Param: ", param);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
								  "FTPSServer",
								  "SBFTPSServer",
								  "TElFTPSServer",
								  "ProcessCommandProt",
								  text[0]);
		}
		
		// PROT needs bit 2; level C needs 0x10 and P needs 0x20, else 534. Other levels get 504.
		// No login is needed.
		if ((FSecurityOptions & 2) != 0)
		{
			if (param == null || param.length() == 0)
			{
				reply = 501;
			}
			else
			{
				if (SBUtils.compareStr(param, "C") == 0)
				{
					if ((FSecurityOptions & 0x10) != 0)
					{
						// The choice takes effect at the next doDataConnectionNeeded, which builds
						// a data SSL server only when FEncryptDataChannel is true.
						FEncryptDataChannel = false;
					
						sendCommandReply("PROT", param, 200);
						return;
					}
					else
						reply = 534;
				}
				else if (SBUtils.compareStr(param, "P") == 0)
				{
					if ((FSecurityOptions & 0x20) != 0)
					{
						FEncryptDataChannel = true;

						sendCommandReply("PROT", param, 200);
						return;
					}
					else
						reply = 534;
				}
				else
					reply = 504;
			}
		}
		else
			reply = 534;

		sendCommandReply("PROT", param, reply);
	}
	
	public void processCommandPwd(String param)
	{
		int reply;
		TSBString directory = new TSBString();
		TSBInteger errorCode = new TSBInteger();
		String msg = "";

		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			String[] text = new String[1];
			ArrayHelper.initialize(text, 0);
			text[0] = "";
			ArrayHelper.concat(text, "Param: ", param);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
								  "FTPSServer",
								  "SBFTPSServer",
								  "TElFTPSServer",
								  "ProcessCommandPwd",
								  text[0]);
		}

		if (!FAuthenticated)
		{
			reply = 530;
		}
		else
		{
			if ((param == null ? 0 : param.length()) > 0)
			{
				reply = 501;
			}
			else
			{
				// directory starts empty and errorCode nonzero; the handler fills the current
				// directory and sets 0.
				TSBString.assign("").fpcDeepCopy(directory);
				
				TSBInteger.assign(104448).fpcDeepCopy(errorCode);

				if (FOnWorkingDirectoryRequest.method.method != null)
					FOnWorkingDirectoryRequest.invoke(this, directory, errorCode);

				if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
				{
					String[] text = new String[1];
					ArrayHelper.initialize(text, 0);
					text[0] = "";
					ArrayHelper.concat(text, "ErrorCode: ", SBStrUtils.intToStr(errorCode.value));
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
										  "FTPSServer",
										  "SBFTPSServer",
										  "TElFTPSServer",
										  "ProcessCommandPwd",
										  text[0]);
				}

				if (!TSBInteger.not_equal(errorCode, 0))
				{
					if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
					{
						String[] text = new String[1];
						ArrayHelper.initialize(text, 0);
						text[0] = "";
						ArrayHelper.concat(text, "LastCommand: ", FLastCommand);
						SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
											  "FTPSServer",
											  "SBFTPSServer",
											  "TElFTPSServer",
											  "ProcessCommandPwd",
											  text[0]);
					}

					msg = FMessageTable.getMessage(257, FLastCommand);

					if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
					{
						String[] text = new String[1];
						ArrayHelper.initialize(text, 0);
						text[0] = "";
						ArrayHelper.concat(text, "Msg: ", msg);
						SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
											  "FTPSServer",
											  "SBFTPSServer",
											  "TElFTPSServer",
											  "ProcessCommandPwd",
											  text[0]);
					}

					// %dir% becomes the directory text from the handler.
					if (SBStrUtils.stringIndexOf(msg, "%dir%") >= 1)
						msg = SBStrUtils.stringReplace(msg, "%dir%", TSBString.assign(directory));

					sendReply(257, msg, FLastCommand, false);

					return;
				}
				else
					reply = vfsCodeToFTPCode(TSBInteger.assign(errorCode));
			}
		}

		sendCommandReply("PWD", "", reply);
	}
		
	public void processCommandQuit(String param)
	{
		int reply;

		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			String[] text = new String[1];
			ArrayHelper.initialize(text, 0);
			text[0] = "";
			ArrayHelper.concat(text, "Param: ", param);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
								  "FTPSServer",
								  "SBFTPSServer",
								  "TElFTPSServer",
								  "ProcessCommandQuit",
								  text[0]);
		}

		// QUIT takes no parameter; with one it gets 500 and the session stays open.
		if ((param == null ? 0 : param.length()) > 0)
		{
			reply = 500;
			sendCommandReply("QUIT", param, reply);
		}
		else
		{
			// The 221 is queued before close(); dataAvailable's later sendReplyData step still
			// flushes FReplySpool, which close() does not clear.
			sendCommandReply("QUIT", param, 221);

			close();
		}
	}
	
	public void processCommandRein(String param)
	{
		int reply;

		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			String[] text = new String[1];
			ArrayHelper.initialize(text, 0);
			text[0] = "";
			ArrayHelper.concat(text, "Param: ", param);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
								  "FTPSServer",
								  "SBFTPSServer",
								  "TElFTPSServer",
								  "ProcessCommandRein",
								  text[0]);
		}

		// Logs the user out and restores ASCII type, but keeps TLS, passive settings and
		// FExtPassiveOnly; a running transfer is aborted without a 426 reply.
		if ((param == null ? 0 : param.length()) > 0)
			reply = 501;
		else
		{
			FAuthenticated = false;
			FASCIIMode = true;
			FUsername = "";
			FWasRNFR = false;

			if (getTransferInProgress())
			{
				abortTransfer();
				dataConnectionClosed(true);
			}

			reply = 220;
		}

		sendCommandReply("REIN", param, reply);
	}
	
	public void processCommandRest(String param)
	{
		int reply;
		long value;
		TSBBoolean proceed = new TSBBoolean();
		String msg = "";
		int len, i;

		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			String[] text = new String[1];
			ArrayHelper.initialize(text, 0);
			text[0] = "";
			ArrayHelper.concat(text, "Param: ", param);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
								  "FTPSServer",
								  "SBFTPSServer",
								  "TElFTPSServer",
								  "ProcessCommandRest",
								  text[0]);
		}

		if (!FAuthenticated)
		{
			reply = 530;
		}
		else
		{
			len = (param == null ? 0 : param.length());

			// the offset has to consist of digits only
			for (i = 1; i <= len; i++) if (param.charAt(i - 1) < (char)(48) || param.charAt(i - 1) > (char)(57)) break;

			// Empty or non-digit offsets get 501.
			if (len == 0 || i <= len)
				reply = 501;
			else
			{
				value = SBStrUtils.strToInt64Def(param, -1L);

				// A value strToInt64Def cannot parse gets 501 as well.
				if (value == -1)
				{
					reply = 501;
					sendCommandReply("REST", "", reply);
					return;
				}

				// proceed starts false, so without FOnRestartTransferRequest REST gets 550.
				TSBBoolean.assign(false).fpcDeepCopy(proceed);
				
				if (FOnRestartTransferRequest.method.method != null)
					FOnRestartTransferRequest.invoke(this, value, proceed);

				if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
				{
					String[] text = new String[1];
					ArrayHelper.initialize(text, 0);
					text[0] = "";
					ArrayHelper.concat(text, "Success: ", SBUtils.sbBoolToStr(TSBBoolean.assign(proceed)));
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
										  "FTPSServer",
										  "SBFTPSServer",
										  "TElFTPSServer",
										  "ProcessCommandRest",
										  text[0]);
				}

				if (!TSBBoolean.not(proceed))
				{
					// %pos% in the 350 message becomes the offset text; the offset itself is kept
					// only by the handler.
					msg = FMessageTable.getMessage(350, FLastCommand);
                    if (SBStrUtils.stringIndexOf(msg, "%pos%") >= 1)
						msg = SBStrUtils.stringReplace(msg, "%pos%", param);

					sendReply(350, msg, FLastCommand, false);

					return;
				}
				else
					reply = 550;
			}
		}

		sendCommandReply("REST", "", reply);
	}
	
	public void processCommandRetr(String param)
	{
		TSBInteger errorCode = new TSBInteger();
		TSBBoolean proceed = new TSBBoolean();
		int reply;

		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			String[] text = new String[1];
			ArrayHelper.initialize(text, 0);
			text[0] = "";
			ArrayHelper.concat(text, "Param: ", param);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
								  "FTPSServer",
								  "SBFTPSServer",
								  "TElFTPSServer",
								  "ProcessCommandRetr",
								  text[0]);
		}

		if (!FAuthenticated)
			sendCommandReply("RETR", "", 530);
		else
		{
			reply = 550;

			if (!getTransferInProgress())
			{
				// Only the size attribute is requested.
				FTemporaryFileInfo.setIncludedAttributes(1);

				if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
				{
					String[] text = new String[1];
					ArrayHelper.initialize(text, 0);
					text[0] = "";
					ArrayHelper.concat(text, "TemporaryFileInfo Name: ", FTemporaryFileInfo.getName());
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
										  "FTPSServer",
										  "SBFTPSServer",
										  "TElFTPSServer",
										  "ProcessCommandRetr",
										  text[0]);
				}

				if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
				{
					String[] text = new String[1];
					ArrayHelper.initialize(text, 0);
					text[0] = "";
					ArrayHelper.concat(text, "TemporaryFileInfo Size: ", SBStrUtils.intToStr(FTemporaryFileInfo.getSize()));
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
										  "FTPSServer",
										  "SBFTPSServer",
										  "TElFTPSServer",
										  "ProcessCommandRetr",
										  text[0]);
				}

				if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
				{
					String[] text = new String[1];
					ArrayHelper.initialize(text, 0);
					text[0] = "";
					ArrayHelper.concat(text, "TemporaryFileInfo UnixPermissions: ", SBStrUtils.intToStr(FTemporaryFileInfo.getUnixPermissions()));
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
										  "FTPSServer",
										  "SBFTPSServer",
										  "TElFTPSServer",
										  "ProcessCommandRetr",
										  text[0]);
				}

				if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
				{
					String[] text = new String[1];
					ArrayHelper.initialize(text, 0);
					text[0] = "";
					ArrayHelper.concat(text, "TemporaryFileInfo FileType: ", SBStrUtils.intToStr(FTemporaryFileInfo.getFileType().fpcOrdinal()));
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
										  "FTPSServer",
										  "SBFTPSServer",
										  "TElFTPSServer",
										  "ProcessCommandRetr",
										  text[0]);
				}

				if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
				{
					String[] text = new String[1];
					ArrayHelper.initialize(text, 0);
					text[0] = "";
					ArrayHelper.concat(text, "TemporaryFileInfo CreationDate: ", SBUtils.dateTimeToString(FTemporaryFileInfo.getCreationDate()));
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
										  "FTPSServer",
										  "SBFTPSServer",
										  "TElFTPSServer",
										  "ProcessCommandRetr",
										  text[0]);
				}

				if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
				{
					String[] text = new String[1];
					ArrayHelper.initialize(text, 0);
					text[0] = "";
					ArrayHelper.concat(text, "TemporaryFileInfo ModificationDate: ", SBUtils.dateTimeToString(FTemporaryFileInfo.getModificationDate()));
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
										  "FTPSServer",
										  "SBFTPSServer",
										  "TElFTPSServer",
										  "ProcessCommandRetr",
										  text[0]);
				}

				if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
				{
					String[] text = new String[1];
					ArrayHelper.initialize(text, 0);
					text[0] = "";
					ArrayHelper.concat(text, "TemporaryFileInfo Owner: ", FTemporaryFileInfo.getOwner());
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
										  "FTPSServer",
										  "SBFTPSServer",
										  "TElFTPSServer",
										  "ProcessCommandRetr",
										  text[0]);
				}

				if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
				{
					String[] text = new String[1];
					ArrayHelper.initialize(text, 0);
					text[0] = "";
					ArrayHelper.concat(text, "TemporaryFileInfo Group: ", FTemporaryFileInfo.getGroup());
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
										  "FTPSServer",
										  "SBFTPSServer",
										  "TElFTPSServer",
										  "ProcessCommandRetr",
										  text[0]);
				}

				// File info is asked for first to learn the size; its error code is then replaced
				// by a fresh preset, so FOnFileRetrieveRequest alone decides whether RETR
				// proceeds.
				doFileInfoNeeded(param, FTemporaryFileInfo, errorCode);
				TSBInteger.assign(104448).fpcDeepCopy(errorCode);

				if (FOnFileRetrieveRequest.method.method != null)
					FOnFileRetrieveRequest.invoke(this, param, errorCode);

				if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
				{
					String[] text = new String[1];
					ArrayHelper.initialize(text, 0);
					text[0] = "";
					ArrayHelper.concat(text, "ErrorCode: ", SBStrUtils.intToStr(errorCode.value));
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
										  "FTPSServer",
										  "SBFTPSServer",
										  "TElFTPSServer",
										  "ProcessCommandRetr",
										  text[0]);
				}

				if (!TSBInteger.not_equal(errorCode, 0))
				{
					doDataConnectionNeeded(proceed);

					if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
					{
						String[] text = new String[1];
						ArrayHelper.initialize(text, 0);
						text[0] = "";
						ArrayHelper.concat(text, "Success: ", SBUtils.sbBoolToStr(TSBBoolean.assign(proceed)));
						SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
											  "FTPSServer",
											  "SBFTPSServer",
											  "TElFTPSServer",
											  "ProcessCommandRetr",
											  text[0]);
					}

					// Without a connection the transfer state is reset; the failure reply came
					// from doDataConnectionNeeded.
					if (!TSBBoolean.assign(proceed))
					{
						abortTransfer();
						return;
					}
					else
					{
						FReplySent = false;

						prepareTransfer();

						// A negative size marks the length as unknown, and FTransferSize then
						// stays 0 for progress reports.
						if (FTemporaryFileInfo.getSize() < 0)
							FTransferSizeKnown = false;
						else
							FTransferSizeKnown = true;
							
						if (!FTransferSizeKnown)
							FTransferSize = 0;
						else
							FTransferSize = FTemporaryFileInfo.getSize();
			
						// From here performTransfer pulls file data from FOnTransferDataNeeded.
						FDownloadInProgress = true;

						return;
					}
				}
				else
					reply = vfsCodeToFTPCode(TSBInteger.assign(errorCode));
			}

			sendCommandReply("RETR", param, reply);
		}
	}

	/*
	*	Methods
	*/	
	
	public void processCommandRnfr(String Param)
	{
		int ResponseCode;

		Object Dumper = SBDumper.Dumper;
		if ( Dumper != null && ((TElDumper)(Dumper)).getLevel().fpcOrdinal() != 0 )
		{
			String[] Msg = new String[1];
			ArrayHelper.initStrings(Msg, 0);
			Msg[0] = "";
			ArrayHelper.concat(Msg, "Param: ", Param);
			((TElDumper)Dumper).writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandRnfr", Msg[0]);
		}

		if (!FAuthenticated)
		{
			ResponseCode = 530;
		}
		else
		if ((((Param)) == null ? 0 : ((Param)).length()) == 0)
		{
			ResponseCode = 501;
		}
		else
		{
			TSBInteger ErrorCode = new TSBInteger();
			TSBInteger.assign(104448).fpcDeepCopy(ErrorCode);
			// The source is checked through FOnFileInfoNeeded with only the type attribute; with
			// no handler the preset remains and RNFR gets the mapped 450.
			if (FOnFileInfoNeeded.method.method != null)
			{
				FTemporaryFileInfo.setIncludedAttributes(4);
				FOnFileInfoNeeded.invoke(this, Param, FTemporaryFileInfo, ErrorCode);
			}
			Object Dumper1 = SBDumper.Dumper;
			if ( Dumper1 != null && ((TElDumper)(Dumper1)).getLevel().fpcOrdinal() != 0 )
			{
				String[] Msg = new String[1];
				ArrayHelper.initStrings(Msg, 0);
				Msg[0] = "";
				ArrayHelper.concat(Msg, "ErrorCode: ", SBStrUtils.intToStr(ErrorCode.value));
				((TElDumper)Dumper1).writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandRnfr", Msg[0]);
			}
			
			if (!TSBInteger.not_equal(ErrorCode,0))
			{
				// The source name is kept for the next command, which must be RNTO.
				FWasRNFR = true;
				FRenameFrom = Param;
				ResponseCode = 350;
			}
			else
				ResponseCode = vfsCodeToFTPCode(TSBInteger.assign(ErrorCode));
			sendCommandReply("RNFR", Param, ResponseCode);
			return;
		}
		sendCommandReply("RNFR", "", ResponseCode);
	}
	
	public void processCommandRnto(String Param)
	{
		int ResponseCode;

		Object Dumper = SBDumper.Dumper;
		if ( Dumper != null && ((TElDumper)(Dumper)).getLevel().fpcOrdinal() != 0 )
		{
			String[] Msg = new String[1];
			ArrayHelper.initStrings(Msg, 0);
			Msg[0] = "";
			ArrayHelper.concat(Msg, "Param: ", Param);
			((TElDumper)Dumper).writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandRnto", Msg[0]);
		}

		if (!FAuthenticated)
		{
			ResponseCode = 530;
		}
		else
		if ((((Param)) == null ? 0 : ((Param)).length()) == 0)
		{
			ResponseCode = 501;
		}
		else
		if (!FWasRNFR)
		{
			ResponseCode = 503;
		}
		else
		{
			TSBInteger ErrorCode = new TSBInteger();
			TSBInteger.assign(104448).fpcDeepCopy(ErrorCode);
			// The handler gets the stored source and the new name.
			if (FOnFileRenameRequest.method.method != null)
				FOnFileRenameRequest.invoke(this, FRenameFrom, Param, ErrorCode);
			Object Dumper1 = SBDumper.Dumper;
			if ( Dumper1 != null && ((TElDumper)(Dumper1)).getLevel().fpcOrdinal() != 0 )
			{
				String[] Msg = new String[1];
				ArrayHelper.initStrings(Msg, 0);
				Msg[0] = "";
				ArrayHelper.concat(Msg, "ErrorCode: ", SBStrUtils.intToStr(ErrorCode.value));
				((TElDumper)Dumper1).writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandRnto", Msg[0]);
			}
			if (!TSBInteger.not_equal(ErrorCode,0))
				ResponseCode = 250;
			else
				ResponseCode = vfsCodeToFTPCode(TSBInteger.assign(ErrorCode));
			sendCommandReply("RNTO", Param, ResponseCode);
			// The rename state is cleared whatever the outcome, so a failed RNTO needs a new RNFR.
			FWasRNFR = false;
			FRenameFrom = "";
			return;
		}
		sendCommandReply("RNTO", "", ResponseCode);
	}
	
	public void processCommandSize(String Param)
	{
		int ResponseCode;

		Object Dumper = SBDumper.Dumper;
		if ( Dumper != null && ((TElDumper)(Dumper)).getLevel().fpcOrdinal() != 0 )
		{
			String[] Msg = new String[1];
			ArrayHelper.initStrings(Msg, 0);
			Msg[0] = "";
			ArrayHelper.concat(Msg, "Param: ", Param);
			((TElDumper)Dumper).writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandSize", Msg[0]);
		}

		if (!FAuthenticated)
		{
			ResponseCode = 530;
		}
		else
		if ((((Param)) == null ? 0 : ((Param)).length()) == 0)
		{
			ResponseCode = 501;
		}
		else
		{
			TSBInteger ErrorCode = new TSBInteger();
			TSBInteger.assign(104448).fpcDeepCopy(ErrorCode);
			// In ASCII type the handler is not asked and the nonzero preset remains, so SIZE
			// answers the mapped 450.
			if (!FASCIIMode)
			{
				FTemporaryFileInfo.setIncludedAttributes(1);
				doFileInfoNeeded(Param, FTemporaryFileInfo, ErrorCode);
			}
			else
			{
				FTemporaryFileInfo.setIncludedAttributes(0);
			}
			Object Dumper1 = SBDumper.Dumper;
			if ( Dumper1 != null && ((TElDumper)(Dumper1)).getLevel().fpcOrdinal() != 0 )
			{
				String[] Msg = new String[1];
				ArrayHelper.initStrings(Msg, 0);
				Msg[0] = "";
				ArrayHelper.concat(Msg, "ErrorCode: ", SBStrUtils.intToStr(ErrorCode.value));
				((TElDumper)Dumper1).writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandSize", Msg[0]);
				String[] Msg1 = new String[1];
				ArrayHelper.initStrings(Msg1, 0);
				Msg1[0] = "";
				ArrayHelper.concat(Msg1, "TemporaryFileInfo included Size attribute: ", SBUtils.sbBoolToStr(FTemporaryFileInfo.attributeIncluded(1)));
				((TElDumper)SBDumper.Dumper).writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandSize", Msg1[0]);
			}
			if (!TSBInteger.not_equal(ErrorCode,0))
			{
				// In image type, success with the size attribute gives 213 and the decimal size;
				// success without it gives 550.
				if (FTemporaryFileInfo.attributeIncluded(1))
				{
					sendReply(213, SBStrUtils.intToStr(FTemporaryFileInfo.getSize()), "SIZE", false);
					return;
				}
				else
				{
					ResponseCode = 550;
				}
			}
			else
			{
				ResponseCode = vfsCodeToFTPCode(TSBInteger.assign(ErrorCode));
			}
			sendCommandReply("SIZE", Param, ResponseCode);
			return;
		}
		sendCommandReply("SIZE", "", ResponseCode);
	}
	
	public void processCommandStor(String Param)
	{
		int ResponseCode;

		Object Dumper = SBDumper.Dumper;
		if ( Dumper != null && ((TElDumper)(Dumper)).getLevel().fpcOrdinal() != 0 )
		{
			String[] Msg = new String[1];
			ArrayHelper.initStrings(Msg, 0);
			Msg[0] = "";
			ArrayHelper.concat(Msg, "Param: ", Param);
			((TElDumper)Dumper).writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandStor", Msg[0]);
		}

		if (!FAuthenticated)
		{
			sendCommandReply("STOR", "", 530);
			return;
		}
		// STOR during a transfer gets 550.
		if (!getTransferInProgress())
		{
			TSBBoolean Accept = new TSBBoolean();
			TSBBoolean.assign(false).fpcDeepCopy(Accept);
			TSBInteger ErrorCode = new TSBInteger();
			TSBInteger.assign(104448).fpcDeepCopy(ErrorCode);
			// The handler receives the raw parameter and decides through ErrorCode.
			if (FOnFileStoreRequest.method.method != null)
				FOnFileStoreRequest.invoke(this, Param, ErrorCode);
			Object Dumper1 = SBDumper.Dumper;
			if ( Dumper1 != null && ((TElDumper)(Dumper1)).getLevel().fpcOrdinal() != 0 )
			{
				String[] Msg = new String[1];
				ArrayHelper.initStrings(Msg, 0);
				Msg[0] = "";
				ArrayHelper.concat(Msg, "ErrorCode: ", SBStrUtils.intToStr(ErrorCode.value));
				((TElDumper)Dumper1).writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandStor", Msg[0]);
			}
			if (!TSBInteger.not_equal(ErrorCode,0))
			{
				doDataConnectionNeeded(Accept);
				Object Dumper2 = SBDumper.Dumper;
				if ( Dumper2 != null && ((TElDumper)(Dumper2)).getLevel().fpcOrdinal() != 0 )
				{
					String[] Msg = new String[1];
					ArrayHelper.initStrings(Msg, 0);
					Msg[0] = "";
					ArrayHelper.concat(Msg, "Success: ", SBUtils.sbBoolToStr(TSBBoolean.assign(Accept)));
					((TElDumper)Dumper2).writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandStor", Msg[0]);
				}
				// Without a connection the transfer state is reset; the failure reply came from
				// doDataConnectionNeeded.
				if (!TSBBoolean.assign(Accept))
				{
					abortTransfer();
					return;
				}
				else
				{
					FReplySent = false;
                    prepareTransfer();
					// An ALLO size becomes the expected total for progress reports.
					if (FAllocateSize > 0)
						FTransferSize = FAllocateSize;
					// performTransfer will now read the data channel and hand the bytes to
					// FOnTransferDataAvailable.
					FUploadInProgress = true;
					return;
				}
			}
			else
			{
				ResponseCode = vfsCodeToFTPCode(TSBInteger.assign(ErrorCode));
			}
		}
		else
		{
			ResponseCode = 550;
		}
		sendCommandReply("STOR", Param, ResponseCode);
	}
	
	public void processCommandSyst(String Param)
	{
		Object Dumper = SBDumper.Dumper;
		if ( Dumper != null && ((TElDumper)(Dumper)).getLevel().fpcOrdinal() != 0 )
		{
			String[] Msg = new String[1];
			ArrayHelper.initStrings(Msg, 0);
			Msg[0] = "";
			ArrayHelper.concat(Msg, "Param: ", Param);
			((TElDumper)Dumper).writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandSyst", Msg[0]);
		}

		int ResponseCode;
		if (!FAuthenticated)
		{
			ResponseCode = 530;
		}
		else
			if ((((Param)) == null ? 0 : ((Param)).length()) <= 0)
			{
				// Reply 215 is FSystemType followed by " Type: L8", so "WINDOWS Type: L8" by
				// default.
				String[] Reply = new String[1];
				ArrayHelper.initStrings(Reply, 0);
				Reply[0] = "";
				String[] Parts = new String[3];
				ArrayHelper.initStrings(Parts, 0);
				Parts[0] = FSystemType;
				Parts[1] = " ";
				Parts[2] = "Type: L8";
				ArrayHelper.concatArray(Reply, Parts);
				sendReply(215, Reply[0], "SYST", false);
				return;
			}
			else
			{
				ResponseCode = 501;
			}
		sendCommandReply("SYST", "", ResponseCode);
	}
	
	/**
	 * Moves bytes one stage along the transfer. Downloads go from FTransferSpool to FDataOutSpool,
	 * with CRLF conversion in ASCII mode; uploads go from FDataInSpool to FTransferSpool
	 * unchanged. Last means no more input follows, so an unterminated final line is flushed.
	 */
	public final void processTransferData(boolean Last)
	{
		Object Dumper = SBDumper.Dumper;
		if ( Dumper != null && ((TElDumper)(Dumper)).getLevel().fpcOrdinal() != 0 )
		{
			String[] Msg = new String[1];
			ArrayHelper.initStrings(Msg, 0);
			Msg[0] = "";
			ArrayHelper.concat(Msg, "Last: ", SBUtils.sbBoolToStr(Last));
			((TElDumper)Dumper).writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessTransferData", Msg[0]);
			String[] Msg1 = new String[1];
			ArrayHelper.initStrings(Msg1, 0);
			Msg1[0] = "";
			ArrayHelper.concat(Msg1, "DownloadInProgress: ", SBUtils.sbBoolToStr(FDownloadInProgress));
			((TElDumper)Dumper).writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessTransferData", Msg1[0]);
			String[] Msg2 = new String[1];
			ArrayHelper.initStrings(Msg2, 0);
			Msg2[0] = "";
			ArrayHelper.concat(Msg2, "UploadInProgress: ", SBUtils.sbBoolToStr(FUploadInProgress));
			((TElDumper)Dumper).writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessTransferData", Msg2[0]);
			((TElDumper)Dumper).writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessTransferData", "TransferSpool:");
			((TElDumper)Dumper).writeBinary(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessTransferData", FTransferSpool, 0, FTransferSpoolLen);
			((TElDumper)Dumper).writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessTransferData", "FDataInSpool:");
			((TElDumper)Dumper).writeBinary(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessTransferData", FDataInSpool, 0, FDataInSpoolLen);
		}

		if (FDownloadInProgress && FTransferSpoolLen > 0)
		{
			byte CR = 13;
			byte LF = 10;
			int RecordEnd;
			int I;
			int Pos;
			int ResultSize;
			int ToCopy;
			long ToCopy64;
			boolean LoopStop;
			// Image mode: the whole spool is copied out and counted in FTransferProgress.
			if (!FCurrentASCIIMode)
			{
				if ((((FDataBlock)) != null ? ((FDataBlock)).length : 0) < FTransferSpoolLen)
				{
					FDataBlock = (byte[])ArrayHelper.resize(FDataBlock, new byte[FTransferSpoolLen], false, true);
				}
				ResultSize = FTransferSpoolLen;
				SBUtils.sbMove(FTransferSpool, 0, FDataBlock, 0, ResultSize);
				FTransferProgress += FTransferSpoolLen;
				FTransferSpoolLen = 0;
			}
			else
			{
				// ASCII mode: every line ending (LF with any preceding CRs) becomes CRLF
				RecordEnd = 0;
				I = 0;
				ResultSize = 0;
				LoopStop = false;
				while (!LoopStop)
				{
					// At each LF the CRs right before it are dropped and CRLF is written, so
					// "a\nb\r\r\n" becomes "a\r\nb\r\n".
					if (FTransferSpool[I] == LF)
					{
						Pos = I - 1;
						while ((Pos >= RecordEnd) && (FTransferSpool[Pos] == CR))
							Pos--;
						ToCopy = (Pos - RecordEnd) + 1;
						// FDataBlock grows to the larger of the need and capacity + 16384.
						if ((((FDataBlock)) != null ? ((FDataBlock)).length : 0) < ResultSize + ToCopy + 2)
						{
							FDataBlock = (byte[])ArrayHelper.resize(FDataBlock, new byte[(int)SBUtils.max(ResultSize + ToCopy + 2, (((FDataBlock)) != null ? ((FDataBlock)).length : 0) + 16384)], false, true);
						}
						if (RecordEnd <= Pos)
							SBUtils.sbMove(FTransferSpool, RecordEnd, FDataBlock, ResultSize, (Pos - RecordEnd) + 1);
						ResultSize += ToCopy;
						FDataBlock[ResultSize] = CR;
						ResultSize++;
						FDataBlock[ResultSize] = LF;
						ResultSize++;
						RecordEnd = I + 1;
					}
					
					// The loop visits every byte up to FTransferSpoolLen - 1 and runs at least
					// once, which the FTransferSpoolLen > 0 test above allows.
					LoopStop = I >= FTransferSpoolLen - 1;
					I = I + 1;
				}
				// keep the unterminated tail in the spool for the next call
				if (RecordEnd > 0 )
				{
					ToCopy = FTransferSpoolLen - RecordEnd;
					if (ToCopy > 0)
					{
						SBUtils.sbMove(FTransferSpool, RecordEnd, FTransferSpool, 0, ToCopy);
					}
					FTransferSpoolLen = ToCopy;
					// Progress counts input bytes consumed up to RecordEnd, not the CRLF output.
					FTransferProgress += RecordEnd;
				}

				// At the end of data the tail without LF is sent unchanged, such as a file ending
				// in "last" with no newline.
				if (Last || FTransferDataFinished)
				{
					ToCopy = ResultSize + FTransferSpoolLen;
					if ((((FDataBlock)) != null ? ((FDataBlock)).length : 0) < ToCopy)
					{
						FDataBlock = (byte[])ArrayHelper.resize(FDataBlock, new byte[(int)SBUtils.max(ToCopy, (((FDataBlock)) != null ? ((FDataBlock)).length : 0) + 16384)], false, true);
					}
					ToCopy64 = FTransferSpoolLen;
					SBUtils.sbMove(FTransferSpool, 0, FDataBlock, ResultSize, (int)ToCopy64);
					FTransferProgress += FTransferSpoolLen;
					FTransferSpoolLen = 0;
					ResultSize = ResultSize + (int)ToCopy64;
				}
			}

			// Converted output is appended after the bytes already waiting in FDataOutSpool.
			if (ResultSize > 0)
			{
				I = FDataOutSpoolLen;
				if ((((FDataOutSpool)) != null ? ((FDataOutSpool)).length : 0) < I + ResultSize)
				{
					FDataOutSpool = (byte[])ArrayHelper.resize(FDataOutSpool, new byte[(int)SBUtils.max(I + ResultSize, (((FDataOutSpool)) != null ? ((FDataOutSpool)).length : 0) + 16384)], false, true);
				}
				FDataOutSpoolLen = FDataOutSpoolLen + ResultSize;
				SBUtils.sbMove(FDataBlock, 0, FDataOutSpool, I, ResultSize);
			}
			// A download step never also handles upload bytes.
			return;
		}
		// Upload: everything received so far is appended to FTransferSpool; no ASCII conversion
		// happens in this direction.
		if (FUploadInProgress && FDataInSpoolLen > 0)
		{
			if ((((FTransferSpool)) != null ? ((FTransferSpool)).length : 0) < FTransferSpoolLen + FDataInSpoolLen)
			{
				FTransferSpool = (byte[])ArrayHelper.resize(FTransferSpool, new byte[FTransferSpoolLen + FDataInSpoolLen], false, true);
			}
			SBUtils.sbMove(FDataInSpool, 0, FTransferSpool, FTransferSpoolLen, FDataInSpoolLen);
			FTransferSpoolLen = FTransferSpoolLen + FDataInSpoolLen;
			FTransferProgress += FDataInSpoolLen;
			FDataInSpoolLen = 0;

		}
	}

  public final void readCommandData() {
    TSBInteger lenSpooled = new TSBInteger();
    byte[] lpbParam = new byte[0];

    if ((SBDumper.Dumper != null) && 
      (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
    {
      String[] text = new String[1];
      ArrayHelper.initStrings(text, 0);
      text[0] = "";
      ArrayHelper.concat(text, "ControlChannelEncrypted: ", SBUtils.sbBoolToStr(FControlChannelEncrypted));
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ReadCommandData", text[0]);
    }

    if (!FControlChannelEncrypted) 
    {
      // read at most 256 bytes of plain command data at a time
      TSBInteger.assign(256).fpcDeepCopy(lenSpooled);
      int oldSpoolLen = (FCommandSpool != null) ? FCommandSpool.length : 0;
      byte[] lpRecvBuffer = (byte[])ArrayHelper.resizeArray(lpbParam, new byte[TSBInteger.assign(lenSpooled)], false, true);
      // The host fills up to 256 bytes and writes the count into lenSpooled; only a positive count
      // is appended.
      FOnCmdReceive.invoke(this, lpRecvBuffer, TSBInteger.assign(lenSpooled), lenSpooled);

      if (TSBInteger.greater(lenSpooled, 0)) 
      {
        // FCommandSpool is grown by exactly the received count, keeping its length equal to its
        // content.
        FCommandSpool = (byte[])ArrayHelper.resizeArray(FCommandSpool, new byte[TSBInteger.assign(TSBInteger.plus(oldSpoolLen, lenSpooled))], false, true);
        SBUtils.sbMove(lpRecvBuffer, 0, FCommandSpool, oldSpoolLen, TSBInteger.assign(lenSpooled));
      }

      if (SBDumper.Dumper != null && 
        SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && (TSBInteger.greater(lenSpooled, 0)))
      {
        String[] text = new String[1];
        ArrayHelper.initStrings(text, 0);
        text[0] = "";
        String[] parts = new String[3];
        ArrayHelper.initStrings(parts, 0);
        parts[0] = "FTPSServer: received raw (non-SSL) CMD data: ";
        parts[1] = SBStrUtils.intToStr(lenSpooled.value);
        parts[2] = " bytes";
        ArrayHelper.concatAll(text, parts);
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ReadCommandData", text[0]);
        SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ReadCommandData", FCommandSpool, oldSpoolLen, TSBInteger.assign(lenSpooled));
      }
    }
    else 
    {
      // After CCC the SSL server is freed once it reports inactive, and the control channel is
      // plain from the next call on.
      if (FClearingControlChannel && !FCmdSSLServer.getActive()) 
      {
        Object[] temp_0 = new Object[] { FCmdSSLServer };
        SBUtils.freeAndNil(temp_0);
        FCmdSSLServer = (TElSSLServer) temp_0[0];
        FControlChannelEncrypted = false;
        FClearingControlChannel = false;
        return;
      }
      // Its registered callbacks handleSSLServerReceive and handleSSLServerData are how raw input
      // is read from the host and how plaintext reaches FCommandSpool.
      FCmdSSLServer.dataAvailable();
      // A close seen by handleSSLServerCloseConnection ends the TLS layer here and the whole
      // session below.
      if (FControlChannelClosed) 
      {
        FCmdSSLServer.close(true);
        Object[] temp_1 = new Object[] { FCmdSSLServer };
        SBUtils.freeAndNil(temp_1);
        FCmdSSLServer = (TElSSLServer) temp_1[0];
        FControlChannelEncrypted = false;
      }
    }
    // Any close seen in this call ends the session through close().
    if (FControlChannelClosed) 
       close();
  }

  /**
   * Reads one block from FOnDataReceive into FDataInSpool (plain) or FDataInSSLSpool (TLS), only
   * while that spool holds less than eight blocks; with the default 65536 block size reading
   * pauses at 524288 queued bytes.
   */
  public final void receiveData() {
    TSBInteger lenReceived = new TSBInteger();
    int oldSpoolLen;

    // data is only read while the spool holds less than eight transfer blocks
    if (!FDataChannelEncrypted && 
      (FTransferBlockSize << 3) > FDataInSpoolLen) 
    {
      if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
      {
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", 
          "TElFTPSServer", "ReceiveData", "DataInSpool:");
        SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", 
          "TElFTPSServer", "ReceiveData", FDataInSpool, 0, FDataInSpoolLen);
      }
    }
    else if (FDataChannelEncrypted && 
      (FTransferBlockSize << 3) > FDataInSSLSpoolLen) 
    {
      if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
      {
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", 
          "TElFTPSServer", "ReceiveData", "DataInSSLSpool:");
        SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", 
          "TElFTPSServer", "ReceiveData", FDataInSSLSpool, 0, FDataInSSLSpoolLen);
      }
    }
    if (!FDataChannelEncrypted && 
      (FTransferBlockSize << 3) > FDataInSpoolLen) 
    {
      oldSpoolLen = FDataInSpoolLen;
      // FTmpBuffer grows to at least FTransferBlockSize before the host is asked to fill it.
      if (((FTmpBuffer != null) ? FTmpBuffer.length : 0) < FTransferBlockSize) 
      {
        FTmpBuffer = (byte[])ArrayHelper.resizeArray(FTmpBuffer, new byte[(int)SBUtils.max((long) FTransferBlockSize, (FTmpBuffer != null ? FTmpBuffer.length : 0) + 16 * 1024)], false, true);
      }
      // The host writes the received count into lenReceived; nothing is appended unless it is
      // positive.
      FOnDataReceive.invoke(this, FTmpBuffer, FTransferBlockSize, lenReceived);
      if (TSBInteger.greater(lenReceived, 0))
      {
        // The spool grows to the larger of the need and capacity + 16384 before the bytes are
        // copied after the valid ones.
        if (TSBInteger.lower(TSBInteger.assign(FDataInSpool != null ? FDataInSpool.length : 0), TSBInteger.plus(oldSpoolLen, lenReceived))) 
          FDataInSpool = (byte[])ArrayHelper.resizeArray(FDataInSpool, new byte[(int)SBUtils.max(TSBInteger.assign_2(TSBInteger.plus(oldSpoolLen, lenReceived)), (FDataInSpool != null ? FDataInSpool.length : 0) + 16 * 1024)], false, true);
        SBUtils.sbMove(FTmpBuffer, 0, FDataInSpool, oldSpoolLen, TSBInteger.assign(lenReceived));
        FDataInSpoolLen = TSBInteger.assign(TSBInteger.plus(oldSpoolLen, lenReceived));
      }
    }
    else if (FDataChannelEncrypted && 
      (FTransferBlockSize << 3) > FDataInSSLSpoolLen) 
    {
      oldSpoolLen = FDataInSSLSpoolLen;
      if (((FTmpBuffer != null) ? FTmpBuffer.length : 0) < FTransferBlockSize) 
      {
        FTmpBuffer = (byte[])ArrayHelper.resizeArray(FTmpBuffer, new byte[(int)SBUtils.max((long) FTransferBlockSize, (FTmpBuffer != null ? FTmpBuffer.length : 0) + 16 * 1024)], false, true);
      }
      FOnDataReceive.invoke(this, FTmpBuffer, FTransferBlockSize, lenReceived);
      if (TSBInteger.greater(lenReceived, 0)) 
      {
        if (TSBInteger.lower(TSBInteger.assign(FDataInSSLSpool != null ? FDataInSSLSpool.length : 0), TSBInteger.plus(oldSpoolLen, lenReceived))) 
          FDataInSSLSpool = (byte[])ArrayHelper.resizeArray(FDataInSSLSpool, new byte[(int)SBUtils.max(TSBInteger.assign_2(TSBInteger.plus(oldSpoolLen, lenReceived)), (FDataInSSLSpool != null ? FDataInSSLSpool.length : 0) + 16 * 1024)], false, true);
        SBUtils.sbMove(FTmpBuffer, 0, FDataInSSLSpool, oldSpoolLen, TSBInteger.assign(lenReceived));
        FDataInSSLSpoolLen = TSBInteger.assign(TSBInteger.plus(oldSpoolLen, lenReceived));
      }
    }
  }

  /**
   * Looks up the text for replyCode and command in FMessageTable, fills %cmd% and then %param%,
   * and sends it through sendReply. A template "%cmd% %param% ok" for CWD with "docs" under 250
   * gives "250 CWD docs ok".
   */
  public final void sendCommandReply(String command, String parameters, int replyCode) {
    if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
    {
      String[] commandText = new String[1];
      ArrayHelper.initStrings(commandText, 0);
      commandText[0] = "";
      ArrayHelper.concat(commandText, "Command: ", command);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", 
        "TElFTPSServer", "SendCommandReply", commandText[0]);
      String[] parametersText = new String[1];
      ArrayHelper.initStrings(parametersText, 0);
      parametersText[0] = "";
      ArrayHelper.concat(parametersText, "Parameters: ", parameters);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", 
        "TElFTPSServer", "SendCommandReply", parametersText[0]);
      String[] replyText = new String[1];
      ArrayHelper.initStrings(replyText, 0);
      replyText[0] = "";
      ArrayHelper.concat(replyText, "Reply: ", SBStrUtils.intToStr(replyCode));
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", 
        "TElFTPSServer", "SendCommandReply", replyText[0]);
    }
    String msg = FMessageTable.getMessage(replyCode, command);
    // stringIndexOf results of 1 or more mean the marker is present.
    if (SBStrUtils.stringIndexOf(msg, "%cmd%") >= 1) 
       msg = SBStrUtils.stringReplace(msg, "%cmd%", command);
    if (SBStrUtils.stringIndexOf(msg, "%param%") >= 1) 
       msg = SBStrUtils.stringReplace(msg, "%param%", parameters);
    sendReply(replyCode, msg, command, false);
  }

  /**
   * Sends a reply even if one was already sent for this command, under FLastCommand.
   */
  public final void sendCustomReply(int replyCode, String message) {
    if (FReplySent)  FReplySent = false;
    sendReply(replyCode, message, FLastCommand, false);
  }

  public final void sendData() {
    if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
    {
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", 
        "TElFTPSServer", "SendData", "DataOutSpool:");
      SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", 
        "TElFTPSServer", "SendData", FDataOutSpool, 0, FDataOutSpoolLen);
    }
    // Plain: the valid part of the out-spool is handed to FOnDataSend in one call and counted as
    // sent.
    if (!FDataChannelEncrypted) 
    {
      if (FDataOutSpoolLen > 0) 
      {
        FOnDataSend.invoke(this, SBUtils.cloneArray(FDataOutSpool, 0, FDataOutSpoolLen));
        FDataOutSpoolLen = 0;
      }
    }
    else 
    {
      // TLS: plaintext goes into the data SSL server first; the records it produces collect in
      // FDataOutSSLSpool through handleSSLServerSend and are then passed to FOnDataSend.
      if (FDataOutSpoolLen > 0) 
      {
        FDataSSLServer.sendData(FDataOutSpool, 0, FDataOutSpoolLen);
        FDataOutSpoolLen = 0;
      }
      if (FDataOutSSLSpoolLen > 0) 
      {
        FOnDataSend.invoke(this, SBUtils.cloneArray(FDataOutSSLSpool, 0, FDataOutSSLSpoolLen));
        FDataOutSSLSpoolLen = 0;
      }
    }
  }

  /**
   * Hands all queued control bytes to FOnCmdSend in one call and starts a new empty queue.
   */
  public final void sendReplyData() {
    if ((FReplySpool != null ? FReplySpool.length : 0) > 0) 
    {
      FOnCmdSend.invoke(this, FReplySpool);
      FReplySpool = new byte[0];
    }
  }

  /**
   * Lets the host mark the session logged in or out directly, bypassing USER and PASS.
   */
  public void setAuthenticated(boolean value) {
    FAuthenticated = value;
  }

  /**
   * TLS setters change the template, so they apply to SSL servers built after the call, not to
   * live ones.
   */
  public final void setAuthenticationLevel(TSBAuthenticationLevel value) {
    FTplServer.setAuthenticationLevel(value);
  }

  public final void setCertStorage(TElCustomCertStorage value) {
    FTplServer.setCertStorage(value);
  }

  public final void setCipherSuite(short index, boolean value) {
    FTplServer.setCipherSuite(index, value);
  }

  public final void setCipherSuitePriority(short index, int value) {
    FTplServer.setCipherSuitePriority(index, value);
  }

  public final void setClientAuthentication(boolean value) {
    FTplServer.setClientAuthentication(value);
  }

  public final void setClientCertStorage(TElCustomCertStorage value) {
    FTplServer.setClientCertStorage(value);
  }

  public final void setCompressionAlgorithm(short index, boolean value) {
    FTplServer.setCompressionAlgorithm(index, value);
  }

  public final void setForceCertificateChain(boolean value) {
    FTplServer.setForceCertificateChain(value);
  }

  /**
   * Read only by open(), so it must be set before opening.
   */
  public void setImplicitSSL(boolean value) {
    FImplicitSSL = value;
  }

  /**
   * Required before open(); every reply text comes from it.
   */
  public void setMessageTable(TElFTPSServerMessageTable value) {
    FMessageTable = value;
  }

  public void setOnAbortTransfer(TNotifyEvent value) {
    value.fpcDeepCopy(FOnAbortTransfer);
  }

  public void setOnBeforeSendReply(TSBFTPSServerBeforeSendReplyEvent value) {
    value.fpcDeepCopy(FOnBeforeSendReply);
  }

  public void setOnCertificateValidate(TSBFTPSServerCertificateValidateEvent value) {
    value.fpcDeepCopy(FOnCertificateValidate);
  }

  public void setOnChangeDirectoryRequest(TSBFTPSServerDirectoryRequestEvent value) {
    value.fpcDeepCopy(FOnChangeDirectoryRequest);
  }

  public void setOnClose(TNotifyEvent value) {
    value.fpcDeepCopy(FOnClose);
  }

  public void setOnCmdReceive(TSBReceiveEvent value) {
    value.fpcDeepCopy(FOnCmdReceive);
  }

  public void setOnCmdSend(TSBSendEvent value) {
    value.fpcDeepCopy(FOnCmdSend);
  }

  public void setOnCommandProcessed(TSBFTPSServerCommandProcessedEvent value) {
    value.fpcDeepCopy(FOnCommandProcessed);
  }

  public void setOnCommandReceived(TSBFTPSServerCommandReceivedEvent value) {
    value.fpcDeepCopy(FOnCommandReceived);
  }

  public void setOnCommandUnhandled(TSBFTPSServerCommandUnhandledEvent value) {
    value.fpcDeepCopy(FOnCommandUnhandled);
  }

  public void setOnDataConnectionClose(TSBFTPSServerDataConnectionCloseEvent value) {
    value.fpcDeepCopy(FOnDataConnectionClose);
  }

  /**
   * Without this handler every transfer command answers 451.
   */
  public void setOnDataConnectionNeeded(TSBFTPSServerDataConnectionNeededEvent value) {
    value.fpcDeepCopy(FOnDataConnectionNeeded);
  }

  public void setOnDataPortChange(TSBFTPSServerDataPortChangeEvent value) {
    value.fpcDeepCopy(FOnDataPortChange);
  }

  public void setOnDataReceive(TSBReceiveEvent value) {
    value.fpcDeepCopy(FOnDataReceive);
  }

  public void setOnDataSend(TSBSendEvent value) {
    value.fpcDeepCopy(FOnDataSend);
  }

  public void setOnEstablishSecureConnection(TSBFTPSServerEstablishSecureConnectionEvent value) {
    value.fpcDeepCopy(FOnEstablishSecureConnection);
  }

  public void setOnExtPassiveModeRequest(TSBFTPSServerExtPassiveModeRequestEvent value) {
    value.fpcDeepCopy(FOnExtPassiveModeRequest);
  }

  public void setOnFileAllocate(TSBFTPSServerFileAllocateEvent value) {
    value.fpcDeepCopy(FOnFileAllocate);
  }

  public void setOnFileAppendRequest(TSBFTPSServerFileRequestEvent value) {
    value.fpcDeepCopy(FOnFileAppendRequest);
  }

  public void setOnFileInfoNeeded(TSBFTPSServerFileInfoNeededEvent value) {
    value.fpcDeepCopy(FOnFileInfoNeeded);
  }

  public void setOnFileListCompleted(TNotifyEvent value) {
    value.fpcDeepCopy(FOnFileListCompleted);
  }

  public void setOnFileListItemRequest(TSBFTPSServerFileListItemRequestEvent value) {
    value.fpcDeepCopy(FOnFileListItemRequest);
  }

  public void setOnFileListRequest(TSBFTPSServerDirectoryRequestEvent value) {
    value.fpcDeepCopy(FOnFileListRequest);
  }

  public void setOnFileRemoveRequest(TSBFTPSServerFileRequestEvent value) {
    value.fpcDeepCopy(FOnFileRemoveRequest);
  }

  public void setOnFileRenameRequest(TSBFTPSServerFileRenameRequestEvent value) {
    value.fpcDeepCopy(FOnFileRenameRequest);
  }

  public void setOnFileRetrieveRequest(TSBFTPSServerFileRequestEvent value) {
    value.fpcDeepCopy(FOnFileRetrieveRequest);
  }

  public void setOnFileStoreRequest(TSBFTPSServerFileRequestEvent value) {
    value.fpcDeepCopy(FOnFileStoreRequest);
  }

  public void setOnMakeDirectoryRequest(TSBFTPSServerDirectoryRequestEvent value) {
    value.fpcDeepCopy(FOnMakeDirectoryRequest);
  }

  public void setOnOpen(TNotifyEvent value) {
    value.fpcDeepCopy(FOnOpen);
  }

  /**
   * Protocol versions go to the template and apply to SSL servers built afterwards.
   */
  public final void setVersions(short versions)
  {
    FTplServer.setVersions(versions);
  }

  public void setOnPassiveModeRequest(TSBFTPSServerPassiveModeRequestEvent value)
  {
    value.fpcDeepCopy(FOnPassiveModeRequest);
  } // TElFTPSServer.set_OnPassiveModeRequest

  public void setOnPasswordAuth(TSBFTPSServerPasswordAuthEvent value)
  {
    value.fpcDeepCopy(FOnPasswordAuth);
  } // TElFTPSServer.set_OnPasswordAuth

  public void setOnRemoteDecrypt(TSBSSLRemoteDecryptEvent value)
  {
    value.fpcDeepCopy(FOnRemoteDecrypt);
  } // TElFTPSServer.set_OnRemoteDecrypt

  public void setOnRemoteSign(TSBSSLRemoteSignEvent value)
  {
    value.fpcDeepCopy(FOnRemoteSign);
  } // TElFTPSServer.set_OnRemoteSign

  public void setOnRemoveDirectoryRequest(TSBFTPSServerDirectoryRequestEvent value)
  {
    value.fpcDeepCopy(FOnRemoveDirectoryRequest);
  } // TElFTPSServer.set_OnRemoveDirectoryRequest

  public void setOnRestartTransferRequest(TSBFTPSServerRestartTransferRequestEvent value)
  {
    value.fpcDeepCopy(FOnRestartTransferRequest);
  } // TElFTPSServer.set_OnRestartTransferRequest

  public void setOnSiteCommand(TSBFTPSServerSiteCommandEvent value)
  {
    value.fpcDeepCopy(FOnSiteCommand);
  } // TElFTPSServer.set_OnSiteCommand

  public void setOnStatusRequest(TSBFTPSServerInformationRequestEvent value)
  {
    value.fpcDeepCopy(FOnStatusRequest);
  } // TElFTPSServer.set_OnStatusRequest

  /**
   *  This event is fired as soon as file download or upload is completed 
   * 
   */
  public void setOnTransferCompleted(TNotifyEvent value)
  {
    value.fpcDeepCopy(FOnTransferCompleted);
  } // TElFTPSServer.set_OnTransferCompleted

  /**
   *  This event is fired when internal transfer data buffer contains next portion of data 
   * 
   */
  public void setOnTransferDataAvailable(TSBSendEvent value)
  {
    value.fpcDeepCopy(FOnTransferDataAvailable);
  } // TElFTPSServer.set_OnTransferDataAvailable

  /**
   *  This event is fired when the transfer needs the next portion of data to send 
   * 
   */
  public void setOnTransferDataNeeded(TSBReceiveEvent value)
  {
    value.fpcDeepCopy(FOnTransferDataNeeded);
  } // TElFTPSServer.set_OnTransferDataNeeded

  /**
   *  This event is fired during data transfer to inform end-user of the file transfer process state 
   * 
   */
  public void setOnTransferProgress(TSBFTPSServerTransferProgressEvent value)
  {
    value.fpcDeepCopy(FOnTransferProgress);
  } // TElFTPSServer.set_OnTransferProgress

  public void setOnUsernameReceived(TSBFTPSServerUsernameReceivedEvent value)
  {
    value.fpcDeepCopy(FOnUsernameReceived);
  } // TElFTPSServer.set_OnUsernameReceived

  public void setOnVirtualHostRequest(TSBFTPSServerHostRequestEvent value)
  {
    value.fpcDeepCopy(FOnHostRequest);
  } // TElFTPSServer.set_OnVirtualHostRequest

  public void setOnWorkingDirectoryRequest(TSBFTPSServerDirectoryRequestEvent value)
  {
    value.fpcDeepCopy(FOnWorkingDirectoryRequest);
  } // TElFTPSServer.set_OnWorkingDirectoryRequest

  /**
   *  Additional security options 
   * 
   */
  public void setSecurityOptions(int value)
  {
    // Bits read in this class: 1 lets USER pass without TLS; 2 gates implicit TLS, AUTH, PROT and
    // the PROT lines of FEAT; 4 gates PBSZ and, with 2, AUTH, and with 8 CCC; 0x10 gates TLS-C and
    // PROT C; 0x20 gates SSL, TLS-P and PROT P.
    FSecurityOptions = value;
  } // TElFTPSServer.set_SecurityOptions

  /**
   *  Sets the TLS session resumption pool of the underlying SSL server 
   * 
   */
  public final void setSessionPool(TElSessionPool value)
  {
    FTplServer.setSessionPool(value);
  } // TElFTPSServer.set_SessionPool

  /**
   *  Sets the String that identifies the operating system of the FTPS-server. 
   * 
   */
  public void setSystemType(String value)
  {
    FSystemType = value;
  } // TElFTPSServer.set_SystemType

  /**
   *  The size of a single data block requested from the application during transfers 
   * 
   */
  public void setTransferBlockSize(int value)
  {
    // Also sets the read-ahead limit of eight blocks used by receiveData and transferDataNeeded;
    // it applies from the next read on.
    FTransferBlockSize = value;
  } // TElFTPSServer.set_TransferBlockSize

  /**
   *  Sets whether UTF-8 is used 
   * 
   */
  public void setUseUTF8(boolean value)
  {
    // Changes the encoding of replies, parameters and list lines from the next use on.
    FUseUTF8 = value;
  } // TElFTPSServer.set_UseUTF8

  /**
   * Clears the transfer flags and sends the closing reply for the command in FLastTransferCommand;
   * list commands also fire FOnFileListCompleted after the reply.
   */
  public final void transferCompleted()
  {
    if (FOnTransferCompleted.method.method != null) /*Event*/
    {
      FOnTransferCompleted.invoke(this);
    }
    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
    {
      // the message is built in msg[0]
      String[] msg = new String[1];
      ArrayHelper.initStringArray(msg, 0);
      msg[0] = "";
      ArrayHelper.concatTo(msg, "LastTransferCommand: ", FLastTransferCommand);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer","TransferCompleted", msg[0]);
    }
    // STOR, RETR and the list commands get 226; any other recorded command, such as APPE, clears
    // all flags and gets 250 under FLastCommand.
    switch (SBUtils.compareStr(FLastTransferCommand, "LIST"))
    {
      case 0:
        FDownloadInProgress = false;
        FListInProgress = false;
        sendCommandReply("LIST", "", 226);
        if (FOnFileListCompleted.method.method != null) /*Event*/
        {
          FOnFileListCompleted.invoke(this);
        }
        break;
      default:
        switch (SBUtils.compareStr(FLastTransferCommand, "NLST"))
        {
          case 0:
            FDownloadInProgress = false;
            FListInProgress = false;
            sendCommandReply("NLST", "", 226);
            if (FOnFileListCompleted.method.method != null) /*Event*/
            {
              FOnFileListCompleted.invoke(this);
            }
            break;
          default:
            switch (SBUtils.compareStr(FLastTransferCommand, "MLSD"))
            {
              case 0:
                FDownloadInProgress = false;
                FListInProgress = false;
                sendCommandReply("MLSD", "", 226);
                if (FOnFileListCompleted.method.method != null) /*Event*/
                {
                  FOnFileListCompleted.invoke(this);
                }
                break;
              default:
                switch (SBUtils.compareStr(FLastTransferCommand, "RETR"))
                {
                  case 0:
                    FDownloadInProgress = false;
                    sendCommandReply("RETR", "", 226);
                    break;
                  default:
                    switch (SBUtils.compareStr(FLastTransferCommand, "STOR"))
                    {
                      case 0:
                        FUploadInProgress = false;
                        sendCommandReply("STOR", "", 226);
                        break;
                      default:
                        FUploadInProgress = false;
                        FDownloadInProgress = false;
                        FListInProgress = false;
                        sendCommandReply(FLastCommand, "", 250);
                        break;
                    }
                    break;
                }
                break;
            }
            break;
        }
        break;
    }
    // An ALLO size applies to one transfer only.
    FAllocateSize = 0;
  } // TElFTPSServer.TransferCompleted

  public final void transferDataAvailable()
  {
    TSBBoolean abort = new TSBBoolean();
    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
    {
      String[] msg = new String[1];
      ArrayHelper.initStringArray(msg, 0);
      msg[0] = "";
      ArrayHelper.concatTo(msg, "DataChannelStatus: ", SBStrUtils.intToStr(FDataChannelStatus.fpcOrdinal()));
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer","TransferDataAvailable", msg[0]);
    }
    // When the status ordinal is 4 or 5 this pass is treated as the last one: processTransferData
    // gets Last true, and the total size is fixed at the progress so far.
    TSBBoolean.assign((FDataChannelStatus.fpcOrdinal() == 5)).fpcDeepCopy(abort);
    TSBBoolean.assign(TSBBoolean.or(abort, (FDataChannelStatus.fpcOrdinal() == 4))).fpcDeepCopy(abort);
    processTransferData(TSBBoolean.assign(abort));
    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
    {
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer","TransferDataAvailable", "TransferSpool: ");
      SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer","TransferDataAvailable", FTransferSpool,  0, FTransferSpoolLen);
    }
    // All upload bytes are handed to FOnTransferDataAvailable in one call and the spool is
    // emptied.
    if (FTransferSpoolLen > 0)
    {
      FOnTransferDataAvailable.invoke(this, SBUtils.cloneArray(FTransferSpool, 0, FTransferSpoolLen));
      FTransferSpoolLen = 0;
    }
    if (TSBBoolean.assign(abort))
    {
      FTransferSize = FTransferProgress;
      FTransferSizeKnown = true;
      // FTransferSpoolLen is always 0 at this point after the hand-off above, so a last pass
      // always marks the data side finished.
      if (FTransferSpoolLen == 0)
      {
        FTransferDataFinished = true;
      }
    }
    // The progress handler can abort by setting its flag; performTransfer then answers 426.
    if (FOnTransferProgress.method.method != null) /*Event*/
    {
      TSBBoolean.assign(false).fpcDeepCopy(abort);
      FOnTransferProgress.invoke(this, FTransferProgress, FTransferSize,  abort);
      if (TSBBoolean.assign(abort))
      {
        FTransferAborted = true;
      }
    }
  } // TElFTPSServer.TransferDataAvailable

  /**
   * Lets the application end a download: the remaining spool is flushed as the last block and the
   * total is fixed at the current progress.
   */
  public final void transferDataFinished()
  {
    processTransferData(true);
    FTransferSize = FTransferProgress;
    FTransferSizeKnown = true;
    FTransferDataFinished = true;
  } // TElFTPSServer.TransferDataFinished

  public final void transferDataNeeded()
  {
    TSBBoolean abort = new TSBBoolean();
    TSBInteger r = new TSBInteger();
    TSBInteger len = new TSBInteger();
    String line;
    byte[] line_bytes;
    int i;
    // List transfers ask for up to FTransferListItems entries (64 by default) per call; a nonzero
    // entry code ends the list.
    if (FListInProgress && !FListCompleted)
    {
      int count = FTransferListItems;
      for(i = 1; i <= count; i++)
      {
        // Every entry starts from a nonzero preset and the full fact mask, because
        // FTemporaryFileInfo is reused.
        TSBInteger.assign(104448).fpcDeepCopy(r);
        FTemporaryFileInfo.setIncludedAttributes(FMLSDFileAttributes);
        FOnFileListItemRequest.invoke(this, FTemporaryFileInfo,  r);
        if (!TSBInteger.equal(r, 0))
        {
          FListCompleted = true;
          break;
        }
        // The line format follows FLastTransferCommand: LIST gets ls -l lines, NLST bare names
        // with CRLF, MLSD fact lines; any other command adds nothing.
        switch (SBUtils.compareStr(FLastTransferCommand, "LIST"))
        {
          case 0:
            line_bytes = convertStringFromLocal(listLineForFile(FTemporaryFileInfo));
            break;
          default:
            switch (SBUtils.compareStr(FLastTransferCommand, "NLST"))
            {
              case 0:
                String[] nameLine = new String[1];
                ArrayHelper.initStringArray(nameLine, 0);
                nameLine[0] = "";
                ArrayHelper.concatTo(nameLine, FTemporaryFileInfo.getName(), "\r\n");
                line = nameLine[0];
                line_bytes = convertStringFromLocal(line);
                break;
              default:
                switch (SBUtils.compareStr(FLastTransferCommand, "MLSD"))
                {
                  case 0:
                    line = mListLineForFile(FTemporaryFileInfo);
                    line_bytes = convertStringFromLocal(line);
                    break;
                  default:
                    line_bytes = SBUtils.emptyArray();
                    break;
                }
                break;
            }
            break;
        }
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
        {
          String[] msg = new String[1];
          ArrayHelper.initStringArray(msg, 0);
          msg[0] = "";
          String[] parts = new String[3];
          ArrayHelper.initStringArray(parts, 0);
          parts[0] = "Sending ";
          parts[1] = FLastTransferCommand;
          parts[2] = " reply:";
          ArrayHelper.concatArrayTo(msg, parts);
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer","TransferDataNeeded", msg[0]);
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer","TransferDataNeeded", SBUtils.stringOfBytes(line_bytes));
        }
        if ((line_bytes != null ? line_bytes.length : 0) > 0)
        {
          TSBInteger.assign(FTransferSpoolLen).fpcDeepCopy(len);
          // The spool grows to exactly the needed size before the line is appended.
          if (TSBInteger.lower(TSBInteger.assign((FTransferSpool != null ? FTransferSpool.length : 0)),  TSBInteger.plus(len, (line_bytes != null ? line_bytes.length : 0))))
          {
            FTransferSpool = (byte[])ArrayHelper.resizeArray(FTransferSpool, new byte[TSBInteger.assign(TSBInteger.plus(len, (line_bytes != null ? line_bytes.length : 0)))], false, true);
          }
          FTransferSpoolLen = TSBInteger.assign(TSBInteger.plus(len, (line_bytes != null ? line_bytes.length : 0)));
          SBUtils.sbMove(line_bytes,  0, FTransferSpool,  TSBInteger.assign(len), (line_bytes != null ? line_bytes.length : 0));
        }
      }
      // Once the list is complete the spool is flushed as the last block and the total size
      // becomes the progress.
      processTransferData(FListCompleted);
      if (FListCompleted)
      {
        FTransferSize = FTransferProgress;
        FTransferSizeKnown = true;
        FTransferDataFinished = true;
      }
    }
    // File transfers request one block only while FDataOutSpool holds less than eight blocks.
    if (!FListInProgress && !FTransferDataFinished)
    {
      if ((FTransferBlockSize << 3) > FDataOutSpoolLen)
      {
        TSBInteger.assign(FTransferBlockSize).fpcDeepCopy(len);
        if (TSBInteger.lower(TSBInteger.assign((FTmpBuffer != null ? FTmpBuffer.length : 0)),  len))
        {
          FTmpBuffer = (byte[])ArrayHelper.resizeArray(FTmpBuffer, new byte[TSBInteger.assign(len)], false, true);
        }
        TSBBoolean.assign(false).fpcDeepCopy(abort);
        // The host fills FTmpBuffer and writes the count back into len; a count of 0 only adds
        // nothing, and in this class a file download's data side ends through
        // transferDataFinished.
        FOnTransferDataNeeded.invoke(this, FTmpBuffer,  TSBInteger.assign(len),  len);
        if (TSBInteger.greater(len, 0))
        {
          int ptr = TSBInteger.assign(TSBInteger.plus(FTransferSpoolLen, len));
          if ((FTransferSpool != null ? FTransferSpool.length : 0) < ptr)
          {
            FTransferSpool = (byte[])ArrayHelper.resizeArray(FTransferSpool, new byte[ptr], false, true);
          }
          FTransferSpoolLen = ptr;
          SBUtils.sbMove(FTmpBuffer, 0, FTransferSpool,  TSBInteger.assign(TSBInteger.minus(ptr, len)),  TSBInteger.assign(len));
        }
        processTransferData(TSBBoolean.assign(abort));
        if (TSBBoolean.assign(abort))
        {
          FTransferSize = FTransferProgress;
          FTransferSizeKnown = true;
          FTransferDataFinished = true;
        }
      }
    }
    // The progress handler can set its flag to abort; performTransfer then answers 426.
    if (FOnTransferProgress.method.method != null) /*Event*/
    {
      TSBBoolean.assign(false).fpcDeepCopy(abort);
      FOnTransferProgress.invoke(this, FTransferProgress, FTransferSize,  abort);
      if (TSBBoolean.assign(abort))
      {
        FTransferAborted = true;
      }
    }
  } // TElFTPSServer.TransferDataNeeded

  /**
   * Maps handler result codes to FTP replies: 0 to 250, three listed codes to 550, three to 450,
   * one to 504, and any other value, including the 104448 preset, to 450.
   */
  public final int vfsCodeToFTPCode(int code)
  {
    switch (code)
    {
      case 0:
        return 250;
      case 103426:
        return 550;
      case 103427:
        return 550;
      case 103429:
        return 550;
      case 103443:
        return 450;
      case 103447:
        return 450;
      case 103474:
        return 450;
      case 103511:
        return 504;
      default:
        return 450;
    }
  } // TElFTPSServer.vfsCodeToFTPCode
}
