/*
 * Runs the server half of an FTP/FTPS session over a transport the host supplies. The host calls
 * dataAvailable. That call reads control bytes through the receive events, splits them into lines,
 * sends each verb to its processCommandXxx handler, flushes the queued replies and then moves any
 * running transfer forward through performTransfer. Replies go through sendReply, which sends one
 * reply per command unless a handler clears FReplySent, and routes the bytes to the plain reply
 * spool, to a spool held until the TLS handshake ends, or to the live command TElSSLServer.
 * Transfers move through a chain of spools whose used length is tracked separately: downloads pull
 * bytes from the host or from list items into FTransferSpool, processTransferData converts them,
 * and sendData writes them out; uploads run the other way into FOnTransferDataAvailable. open must
 * run once, after the I/O handlers and the message table are set and before any command; close
 * frees the control and data TLS sessions.
 */
package obnorix.FTPS.Server;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;
import obnorix.Base.EConvertError;
import obnorix.Base.EElLicenseError;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBRandom;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDumper;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElPublicKeyCrypto;
import obnorix.Base.TElPublicKeyMaterial;
import obnorix.Base.TElRemoteSigningParams;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TElX509CertificateValidateResult;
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
import obnorix.Cloud.StringConcatHelper;
import obnorix.Base.BooleanAssignHelper;
import obnorix.SSL.EElSecureServerError;
import obnorix.SSL.Server.TElSSLServer;
import obnorix.SSL.Server.TSBAuthenticationLevel;
import obnorix.SSL.TElSSLConnectionInfo;
import obnorix.SSL.TSBSSLPredefinedConfiguration;
import obnorix.SSL.Server.TElSessionPool;
import obnorix.SSL.TSBSSLRemoteDecryptEvent;
import obnorix.SSL.TSBSSLRemoteSignEvent;

/**
 * Command handlers for MODE, RMD, SITE, STAT and TYPE. Each one writes a debug dump entry and then
 * always ends by sending exactly one reply with an FTP code. All but MODE answer 530 before doing
 * anything else when the session is not authenticated.
 *
 * FTP server side of an FTPS session. It builds replies, routes them to the plain or TLS control
 * channel, and hands commands to the application through the event fields below.
 *
 * FTPS server logic over caller-supplied transport. A template SSL server holds the TLS settings,
 * and separate sessions are created from it for the command channel and for each encrypted data
 * transfer.
 *
 * FTPS server component that holds the handler for every protocol event and passes version,
 * session pool and remote signing settings through to FTplServer.
 *
 * Server side of an FTP/FTPS control connection. Raw bytes are buffered in FCommandSpool, split
 * into lines by processCommandData, parsed by processCommand and sent to one processCommandXxx
 * handler per verb.
 *
 * Handles FTP/FTPS commands. Reply texts come from FMessageTable, and events let the host supply
 * file information and act on requests.
 *
 * Handles the FTP listing and status commands MLSD, MLST, NLST and NOOP. Each one checks login,
 * then asks the event handlers for data before replying or starting a transfer.
 *
 * Command handlers of an FTPS server session. A successful PASS sets FAuthenticated, and PASV and
 * PORT answer 530 until it is set.
 *
 * Per-session FTP command handling. Each processCommand method sends exactly one reply, except
 * where a RETR download is left running with its reply deferred.
 *
 * Server side of an FTPS session that does no socket I/O itself: bytes come in through the receive
 * events, go out through the send events, and TLS on each channel is run by its own TElSSLServer.
 */
public class TElFTPSServer extends TSBBaseObject {

	/**
	 * Three-letter month names, filled by the static block; listLineForFile indexes this table
	 * with the month of a file's modification date.
	 */
	static String[] listLineForFile$$334$Monthes;

	/**
	 * Greeting template set by the static block, with a %d slot for a number of days.
	 */
	static String open$$440$SB_EVAL_CONTENT_TPL;

	/**
	 * When connection is established.
	 */
	protected TNotifyEvent FOnOpen = new TNotifyEvent();

	// -- Properties ------------------------------------------------------------------

  // Events

	protected TSBReceiveEvent FOnCmdReceive = new TSBReceiveEvent();

	/**
	 * Called by sendReplyData with the whole pending reply spool. When the control channel is
	 * encrypted these bytes are already TLS records, because handleSSLServerSend appends them to
	 * the same spool.
	 */
	protected TSBSendEvent FOnCmdSend = new TSBSendEvent();

	/**
	 * Pulled by receiveData into FTmpBuffer, up to FTransferBlockSize bytes per call; open throws
	 * unless it is assigned.
	 */
	protected TSBReceiveEvent FOnDataReceive = new TSBReceiveEvent();

	/**
	 * Called by sendData with the used part of the outgoing data spool. On an encrypted data
	 * channel it gets the TLS records from FDataOutSSLSpool instead of plain payload.
	 */
	protected TSBSendEvent FOnDataSend = new TSBSendEvent();

	/**
	 * Used to get data for the upcoming file transfer operation.
	 */
	protected TSBReceiveEvent FOnTransferDataNeeded = new TSBReceiveEvent();

	/**
	 * Used to pass incoming file transfer data to the application.
	 */
	protected TSBSendEvent FOnTransferDataAvailable = new TSBSendEvent();

	/**
	 * Used to notify the application about the progress of the current transfer operation.
	 */
	protected TSBFTPSServerTransferProgressEvent FOnTransferProgress = new TSBFTPSServerTransferProgressEvent();

	/**
	 * When a transfer operation is completed.
	 */
	protected TNotifyEvent FOnTransferCompleted = new TNotifyEvent();

	/**
	 * Fired at the start of abortTransfer, before the spools and transfer flags are cleared, so
	 * the handler still sees the transfer state.
	 */
	protected TNotifyEvent FOnAbortTransfer = new TNotifyEvent();

	/**
	 * Fired as the last step of close, after both TLS sessions have been freed and login has been
	 * cleared.
	 */
	protected TNotifyEvent FOnClose = new TNotifyEvent();

	/**
	 * When an account name was received from the client.
	 */
	protected TSBFTPSServerUsernameReceivedEvent FOnUsernameReceived = new TSBFTPSServerUsernameReceivedEvent();

	/**
	 * Invoked from processCommand with the upper-cased verb and its argument before dispatch.
	 * Setting cancel skips the handler and its reply, so the application must then answer the
	 * client itself.
	 */
	protected TSBFTPSServerCommandReceivedEvent FOnCommandReceived = new TSBFTPSServerCommandReceivedEvent();

	/**
	 * Invoked for verbs that processCommand has no branch for; if cancel stays false a 502 reply
	 * follows.
	 */
	protected TSBFTPSServerCommandUnhandledEvent FOnCommandUnhandled = new TSBFTPSServerCommandUnhandledEvent();

	/**
	 * Invoked by sendReply with the final code. While a transfer runs, replies whose command
	 * equals FLastTransferCommand are not reported.
	 */
	protected TSBFTPSServerCommandProcessedEvent FOnCommandProcessed = new TSBFTPSServerCommandProcessedEvent();

	/**
	 * When a password was sent by the client.
	 */
	protected TSBFTPSServerPasswordAuthEvent FOnPasswordAuth = new TSBFTPSServerPasswordAuthEvent();

	/**
	 * Invoked by sendReply before formatting, with the code and text in holders the handler can
	 * change; the command name is passed as a plain string.
	 */
	protected TSBFTPSServerBeforeSendReplyEvent FOnBeforeSendReply = new TSBFTPSServerBeforeSendReplyEvent();

	/**
	 * Used to request the current directory of the remote file system.
	 */
	protected TSBFTPSServerDirectoryRequestEvent FOnWorkingDirectoryRequest = new TSBFTPSServerDirectoryRequestEvent();

	/**
	 * When a directory creation was requested by the client.
	 */
	protected TSBFTPSServerDirectoryRequestEvent FOnMakeDirectoryRequest = new TSBFTPSServerDirectoryRequestEvent();

	/**
	 * When a directory removal was requested by the client.
	 */
	protected TSBFTPSServerDirectoryRequestEvent FOnRemoveDirectoryRequest = new TSBFTPSServerDirectoryRequestEvent();

	/**
	 * When the client requests to restart a transfer.
	 */
	protected TSBFTPSServerRestartTransferRequestEvent FOnRestartTransferRequest = new TSBFTPSServerRestartTransferRequestEvent();

	/**
	 * Shared by CWD and CDUP, which passes ".." as the directory. The handler must set the code to
	 * 0 to get a 250 reply.
	 */
	protected TSBFTPSServerDirectoryRequestEvent FOnChangeDirectoryRequest = new TSBFTPSServerDirectoryRequestEvent();

	/**
	 * Shared by PORT and EPRT, which pass the address text and the port number. Success must be
	 * set to true, or the reply is 421 for PORT and 425 for EPRT.
	 */
	protected TSBFTPSServerDataPortChangeEvent FOnDataPortChange = new TSBFTPSServerDataPortChangeEvent();

	/**
	 * When the client requests passive mode.
	 */
	protected TSBFTPSServerPassiveModeRequestEvent FOnPassiveModeRequest = new TSBFTPSServerPassiveModeRequestEvent();

	/**
	 * Asked by doDataConnectionNeeded for the data channel state; when it is unassigned every
	 * transfer command is answered 451.
	 */
	protected TSBFTPSServerDataConnectionNeededEvent FOnDataConnectionNeeded = new TSBFTPSServerDataConnectionNeededEvent();

	/**
	 * Fired by dataConnectionClosed after the status has been reset and any data TLS session
	 * freed.
	 */
	protected TSBFTPSServerDataConnectionCloseEvent FOnDataConnectionClose = new TSBFTPSServerDataConnectionCloseEvent();

	/**
	 * Opens a listing for LIST, NLST, MLSD and for STAT on a directory; the items are then pulled
	 * one at a time through FOnFileListItemRequest.
	 */
	protected TSBFTPSServerDirectoryRequestEvent FOnFileListRequest = new TSBFTPSServerDirectoryRequestEvent();

	/**
	 * Used to retrieve file list items.
	 */
	protected TSBFTPSServerFileListItemRequestEvent FOnFileListItemRequest = new TSBFTPSServerFileListItemRequestEvent();

	/**
	 * When file listing completed.
	 */
	protected TNotifyEvent FOnFileListCompleted = new TNotifyEvent();

	/**
	 * When FTP server status information is requested.
	 */
	protected TSBFTPSServerInformationRequestEvent FOnStatusRequest = new TSBFTPSServerInformationRequestEvent();

	/**
	 * When a remote file download was requested by the client.
	 */
	protected TSBFTPSServerFileRequestEvent FOnFileRetrieveRequest = new TSBFTPSServerFileRequestEvent();

	/**
	 * Asked by ALLO whether the size can be reserved. The flag starts true, so without a handler
	 * every valid ALLO succeeds.
	 */
	protected TSBFTPSServerFileAllocateEvent FOnFileAllocate = new TSBFTPSServerFileAllocateEvent();

    // events
	
	/**
	 * When a remote file upload was requested by the client.
	 */
	protected TSBFTPSServerFileRequestEvent FOnFileStoreRequest = new TSBFTPSServerFileRequestEvent();

	/**
	 * Asked by APPE; the preset non-zero code must be changed to 0 for the upload to start.
	 */
	protected TSBFTPSServerFileRequestEvent FOnFileAppendRequest = new TSBFTPSServerFileRequestEvent();

	/**
	 * Reached through doFileInfoNeeded for STAT, MDTM, MLST, SIZE and RETR, and called directly by
	 * RNFR. FEAT lists SIZE and MDTM only while it is assigned.
	 */
	protected TSBFTPSServerFileInfoNeededEvent FOnFileInfoNeeded = new TSBFTPSServerFileInfoNeededEvent();

	/**
	 * Asked by DELE; a code of 0 gives 250, and any other code goes through vfsCodeToFTPCode.
	 */
	protected TSBFTPSServerFileRequestEvent FOnFileRemoveRequest = new TSBFTPSServerFileRequestEvent();

	/**
	 * When a file rename was requested by a client.
	 */
	protected TSBFTPSServerFileRenameRequestEvent FOnFileRenameRequest = new TSBFTPSServerFileRenameRequestEvent();

	/**
	 * Receives each new TElSSLServer, for the control channel or for a data channel, after its
	 * events are wired and before open is called on it, so settings can be changed per session.
	 */
	protected TSBFTPSServerEstablishSecureConnectionEvent FOnEstablishSecureConnection = new TSBFTPSServerEstablishSecureConnectionEvent();

	/**
	 * Used by the server to request host virtualization information.
	 */
	protected TSBFTPSServerHostRequestEvent FOnHostRequest = new TSBFTPSServerHostRequestEvent();

	/**
	 * Asked by EPSV for the listening port; the port it sets is sent back as |||port|.
	 */
	protected TSBFTPSServerExtPassiveModeRequestEvent FOnExtPassiveModeRequest = new TSBFTPSServerExtPassiveModeRequestEvent();

	/**
	 * Used by the server to report a site-specific command from the client.
	 */
	protected TSBFTPSServerSiteCommandEvent FOnSiteCommand = new TSBFTPSServerSiteCommandEvent();

	/**
	 * Both certificate callbacks throw EElSecureServerError when this is unassigned. The boolean
	 * passed to it is true for data-channel sessions and false for the control session.
	 */
	protected TSBFTPSServerCertificateValidateEvent FOnCertificateValidate = new TSBFTPSServerCertificateValidateEvent();

	/**
	 * Used to request an operation with the remote private key.
	 */
	protected TSBSSLRemoteSignEvent FOnRemoteSign = new TSBSSLRemoteSignEvent();

	/**
	 * Wired into a session only together with FOnRemoteSign, when a remote signing certificate
	 * index is set and FOnRemoteSign is assigned.
	 */
	protected TSBSSLRemoteDecryptEvent FOnRemoteDecrypt = new TSBSSLRemoteDecryptEvent();

	/**
	 * Set by open and cleared by close; dataAvailable and close throw while it is false.
	 */
	protected boolean FActive = false;

	/**
	 * Set by a successful PASS, by USER when no password is needed, or by setAuthenticated; AUTH,
	 * REIN and close clear it.
	 */
	protected boolean FAuthenticated;

	/**
	 * True after a successful PASV or EPSV and false after PORT or EPRT; it is only read by
	 * getPassiveMode.
	 */
	protected boolean FPassiveMode = false;

	/**
	 * Set by EPSV ALL. From then on PASV and PORT get 421 and EPRT gets 550, until open resets it.
	 */
	protected boolean FExtPassiveOnly = false;

	/**
	 * Control-channel bytes not yet split into lines. readCommandData appends plain reads,
	 * handleSSLServerData appends decrypted ones, and processCommandData keeps only the unfinished
	 * tail.
	 */
	protected byte[] FCommandSpool = new byte[0];

	/**
	 * Replies produced while the control channel is marked encrypted but its TLS session is not
	 * yet active; handleSSLServerOpenConnection sends them once the handshake completes.
	 */
	protected byte[] FReplySSLSpool;

	/**
	 * Bytes ready for FOnCmdSend: plain replies from sendReply or TLS records from
	 * handleSSLServerSend. sendReplyData sends them and empties it.
	 */
	protected byte[] FReplySpool = new byte[0];

	/**
	 * Preallocated by the constructor. The buffers keep their size, and FDataInSpoolLen alone says
	 * how many leading bytes are in use.
	 */
	// internal transfer buffers
	protected byte[] FDataInSpool;

	protected int FDataInSpoolLen;

	/**
	 * Converted download data waiting for sendData; processTransferData appends to it and grows it
	 * by at least 16 KB at a time.
	 */
	protected byte[] FDataOutSpool;

	protected int FDataOutSpoolLen;

	/**
	 * Raw encrypted bytes that receiveData reads from the data socket; handleSSLServerReceive
	 * hands them out when the data TLS session asks for input.
	 */
	protected byte[] FDataInSSLSpool;

	protected int FDataInSSLSpoolLen;

	/**
	 * TLS records produced by the data session; handleSSLServerSend fills it and sendData writes
	 * it out.
	 */
	protected byte[] FDataOutSSLSpool;

	protected int FDataOutSSLSpoolLen;

	/**
	 * Holds payload between the application and the data spools: download data or list lines
	 * before processTransferData, and upload data before FOnTransferDataAvailable.
	 */
	protected byte[] FTransferSpool;

	protected int FTransferSpoolLen;

	/**
	 * Scratch buffer for one read from FOnDataReceive or FOnTransferDataNeeded; it is grown to at
	 * least FTransferBlockSize before each call.
	 */
	protected byte[] FTmpBuffer;

	/**
	 * Output of one processTransferData pass before it is appended to FDataOutSpool; ASCII
	 * conversion can make it longer than its input.
	 */
	protected byte[] FDataBlock;

	/**
	 * Set by USER when the handler accepts the name. PASS requires it to be non-empty and clears
	 * it after a failed password.
	 */
	protected String FUsername;

	/**
	 * Sent as the first word of the SYST reply; the constructor sets it to WINDOWS.
	 */
	protected String FSystemType;

	/**
	 * Upper-cased verb of the command being processed. Replies without a fixed command name, such
	 * as 150, 125 and 426, are looked up under it.
	 */
	protected String FLastCommand;

	/**
	 * Verb that owns the current transfer, set by doDataConnectionNeeded once the data channel is
	 * connected; transferDataNeeded and transferCompleted pick the line format and the final reply
	 * from it.
	 */
	protected String FLastTransferCommand;

	// rename
	protected String FRenameFrom;

	/**
	 * Set by TYPE A and cleared by TYPE I. prepareTransfer copies it to FCurrentASCIIMode, and
	 * SIZE answers with an error while it is true.
	 */
	protected boolean FASCIIMode;

	/**
	 * Together with FUploadInProgress, makes getTransferInProgress true; dataAvailable then calls
	 * performTransfer on every call.
	 */
	protected boolean FDownloadInProgress;

	protected boolean FUploadInProgress;

	/**
	 * Desired size of a transfer data block.
	 */
	protected int FTransferBlockSize;

	/**
	 * Maximum number of list items pulled in one transferDataNeeded call; the constructor sets 64.
	 */
	protected int FTransferListItems;

	/**
	 * True after a successful RNFR. processCommand clears it for any verb other than RNTO, and
	 * RNTO clears it after use.
	 */
	protected boolean FWasRNFR;

	/**
	 * When it is set before open and FSecurityOptions has bit 2, the control channel starts in TLS
	 * before the 220 greeting is sent.
	 */
	protected boolean FImplicitSSL;

	/**
	 * Options set for the object security.
	 */
	protected int FSecurityOptions;

	/**
	 * Makes sendReply route replies, and readCommandData route reads, through FCmdSSLServer
	 * instead of the plain spools.
	 */
	protected boolean FControlChannelEncrypted;

	/**
	 * True from CCC until readCommandData finds the control session inactive; it stops
	 * handleSSLServerCloseConnection from treating that shutdown as a closed connection.
	 */
	protected boolean FClearingControlChannel;

	protected boolean FDataChannelEncrypted; // True when data channel is encrypted

	/**
	 * Set by PROT P or by AUTH SSL/TLS-P, cleared by PROT C or by AUTH TLS-C;
	 * doDataConnectionNeeded reads it when the host reports a data connection as connected.
	 */
	protected boolean FEncryptDataChannel;

	protected boolean FControlChannelClosed; // True when control channel is closed

	/**
	 * Data-channel state. doDataConnectionNeeded, the SSL callbacks, performTransfer,
	 * closeDataConnection and dataConnectionClosed change it, and most checks compare it by
	 * ordinal.
	 */
	protected TSBFTPSInternalConnectionStatus FDataChannelStatus;

	/**
	 * TLS session of the control channel; it is null while the channel is plain.
	 */
	protected TElSSLServer FCmdSSLServer;

	/**
	 * TLS session of the current data connection; doDataConnectionNeeded creates one per
	 * connection and dataConnectionClosed or close frees it.
	 */
	protected TElSSLServer FDataSSLServer;

	/**
	 * Bit set of the facts to request and emit, as OPTS MLST parses it: 1 size, 4 type, 8 modify,
	 * 16 create, 32 Unix mode. The constructor sets 31.
	 */
	protected int FMLSDFileAttributes;

	/**
	 * One scratch file-info object reused for every file-info and list-item request; its included
	 * attributes are set again before each handler call.
	 */
	protected TElFTPSServerFileInfo FTemporaryFileInfo;

	/**
	 * Whether the UTF-8 character encoding is used.
	 */
	protected boolean FUseUTF8;

	/**
	 * Source of the reply texts, looked up by code and command; open throws while it is
	 * unassigned.
	 */
	protected TElFTPSServerMessageTable FMessageTable;

	/**
	 * ASCII flag for the running transfer, copied from FASCIIMode by prepareTransfer; MLSD forces
	 * it to false.
	 */
	protected boolean FCurrentASCIIMode;

	/**
	 * True when FTransferSize holds a real total: RETR sets it from the file size, and it is set
	 * again when the data ends.
	 */
	protected boolean FTransferSizeKnown;

	/**
	 * Set when no more payload is coming: by transferDataFinished, at the end of a listing, or
	 * when an upload sees the data channel closing.
	 */
	protected boolean FTransferDataFinished;

	/**
	 * True while list items, not file data, feed the download.
	 */
	protected boolean FListInProgress;

	/**
	 * Set when the list-item handler returns a non-zero code, which ends the listing.
	 */
	protected boolean FListCompleted;

	/**
	 * Set when the data side is done, by performTransfer or closeDataConnection; performTransfer
	 * then sends the final reply once the channel state allows it.
	 */
	protected boolean FTransferFinished;

	/**
	 * One-reply guard: processCommand clears it, and sendReply sets it and ignores later calls
	 * until it is cleared again.
	 */
	protected boolean FReplySent;

	/**
	 * Total used in progress reports: the file size for RETR, the ALLO size for uploads, or
	 * FTransferProgress once the data ends.
	 */
	protected long FTransferSize;

	/**
	 * Bytes counted so far by processTransferData. In ASCII downloads these are input bytes,
	 * counted before the CR LF conversion.
	 */
	protected long FTransferProgress;

	/**
	 * Size reserved by a successful ALLO. STOR and APPE copy it into FTransferSize, and
	 * transferCompleted and abortTransfer reset it.
	 */
	protected long FAllocateSize;

	/**
	 * Set when a progress handler asks to stop; performTransfer then aborts, closes the data
	 * channel and replies 426.
	 */
	protected boolean FTransferAborted;

	/**
	 * Holds the TLS settings. Every control and data session is created from it with
	 * assignFromTemplate, and the TLS getters and setters of this class forward to it.
	 */
	protected TElSSLServer FTplServer; // Template server, for storing SSL settings

	/**
	 * Validation callback wired only into data sessions, by doDataConnectionNeeded; it passes true
	 * as the data-channel flag.
	 */
	public final void handleDataSSLServerCertificateValidate(DestructibleObject sender, TElX509Certificate X509Certificate, TElX509CertificateValidateResult Result)
	{
		TSBFTPSServerCertificateValidateEvent event;
		if (FOnCertificateValidate.method.method != null)
		{
			event = FOnCertificateValidate;
			event.invoke(sender, X509Certificate, true, Result);
		}
		else
			throw new EElSecureServerError(73740, "Certificate validation handler is not assigned. Please " +
            				"handle the OnCertificateValidate event and implement proper certificate" +
            				" validation code there.");
	}

	/**
	 * Control-session counterpart of handleDataSSLServerCertificateValidate, wired by open and
	 * establishCommandSSLSession, passing false as the data-channel flag.
	 */
	public final void handleSSLServerCertificateValidate(DestructibleObject sender, TElX509Certificate X509Certificate, TElX509CertificateValidateResult Result)
	{
		TSBFTPSServerCertificateValidateEvent event;
		if (FOnCertificateValidate.method.method != null)
		{
			event = FOnCertificateValidate;
			event.invoke(sender, X509Certificate, false, Result);
		}
		else
			throw new EElSecureServerError(73740, "Certificate validation handler is not assigned. Please " +
                                    		"handle the OnCertificateValidate event and implement proper " +
                                    		"certificate validation code there.");
	}

	/**
	 * Close callback shared by both TLS sessions; comparing the sender with the two fields tells
	 * which one closed.
	 */
	public final void handleSSLServerCloseConnection(DestructibleObject sender, TSBCloseReason reason)
	{
		if (FCmdSSLServer == sender)
		{
			if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() > 0)
			{
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),
						"FTPSServer", "SBFTPSServer", "TElFTPSServer", "HandleSSLServerCloseConnection", "SSL connection for CMD closed");
			}
			// A shutdown started by CCC is expected, so only other closes mark the control channel
			// closed; readCommandData then calls close.
			if (!FClearingControlChannel)
			{
				FControlChannelClosed = true;
			}
		}
		else
		{
			if (FDataSSLServer == sender)
			{
				// The data status changes to TLS shutdown only while encrypted output is still
				// spooled; performTransfer's shutdown branch then flushes it and finishes the
				// transfer.
				if (FDataOutSSLSpoolLen > 0)
				{
					if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() > 0)
					{
						SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer",
								"SBFTPSServer", "TElFTPSServer", "HandleSSLServerCloseConnection", "SSL connection for Data closed");
					}
					FDataChannelStatus = TSBFTPSInternalConnectionStatus.fcisShuttingDownSSL;
				}
			}
		}
	}

	/**
	 * Receives decrypted application data from either TLS session and appends it to the matching
	 * plain spool, either FCommandSpool or FDataInSpool.
	 */
	public final void handleSSLServerData(DestructibleObject sender, byte[] Buffer)
	{
		int BufferLen = 0;
		if (Buffer != null)
			BufferLen = Buffer.length;
		else
			BufferLen = 0;
		if (FCmdSSLServer == sender)
		{
			if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() > 0)
			{
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer",
					"SBFTPSServer", "TElFTPSServer", "HandleSSLServerData", "Buffer:");
				SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer",
					"SBFTPSServer", "TElFTPSServer", "HandleSSLServerData", Buffer, 0, Buffer != null ? Buffer.length : 0);
			}
			// The command spool is always exactly full, so it is resized by the incoming length on
			// every call; for example 10 buffered bytes plus 6 new ones give an array of 16.
			int newLen = (FCommandSpool != null ? FCommandSpool.length : 0) + BufferLen;
			FCommandSpool = (byte[])ArrayHelper.resizeArray(FCommandSpool, new byte[newLen], false, true);
			SBBufferUtils.sbMove(Buffer, 0, FCommandSpool, newLen - BufferLen, BufferLen);
		}
		else
		{
			if (FDataSSLServer == sender)
			{
				if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() > 0)
				{
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer",
						"SBFTPSServer", "TElFTPSServer", "HandleSSLServerData", "Buffer:");
					SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer",
						"SBFTPSServer", "TElFTPSServer", "HandleSSLServerData", Buffer, 0, Buffer != null ? Buffer.length : 0);
				}
				// grow the spool by at least 16 KB when it is too small
				if ((FDataInSpool != null? FDataInSpool.length : 0) < FDataInSpoolLen + BufferLen)
				{
					// Example: capacity 66560, 60000 bytes used and 10000 arriving need 70000, so
					// the new size is max(70000, 66560 + 16384) = 82944.
					FDataInSpool = (byte[])ArrayHelper.resizeArray(FDataInSpool, new byte[(int)SBUtils.max((long)(FDataInSpoolLen + BufferLen),
                                        				((FDataInSpool != null)? FDataInSpool.length : 0) + 16384)], false, true);
				}
				// The length is advanced first, so the copy targets the old end, FDataInSpoolLen -
				// BufferLen.
				FDataInSpoolLen = FDataInSpoolLen + BufferLen;
				SBBufferUtils.sbMove(Buffer, 0, FDataInSpool, FDataInSpoolLen - BufferLen, BufferLen);
			}
		}
	}

	/**
	 * Called when a TLS handshake completes. The control session flushes the replies held in
	 * FReplySSLSpool; the data session marks the channel connected, which lets performTransfer
	 * move payload.
	 */
	public final void handleSSLServerOpenConnection(DestructibleObject sender)
	{
		if (FCmdSSLServer == sender && FReplySSLSpool != null && FReplySSLSpool.length > 0)
		{
			if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() > 0)
			{
				String[] message = new String[1];
				ArrayHelper.initStringArray(message, 0);
				message[0] = "";
				ArrayHelper.concatStrings("SSL connection for CMD established, spooled data ",
					SBStrUtils.intToStr( (FReplySSLSpool != null ? FReplySSLSpool.length : 0)), message);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),
					"FTPSServer", "SBFTPSServer", "TElFTPSServer", "HandleSSLServerOpenConnection", message[0]);
			}
			// Sending through the now-active session turns the held replies into TLS records,
			// which come back through handleSSLServerSend into FReplySpool.
			FCmdSSLServer.sendData(FReplySSLSpool);
			FReplySSLSpool = new byte[0];
		}
		else if (FDataSSLServer == sender)
		{
			if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() > 0)
			{
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer",
					"SBFTPSServer", "TElFTPSServer", "HandleSSLServerOpenConnection", "SSL connection for CMD established");
			}
			// This connected state is what performTransfer waits for before moving any payload on
			// an encrypted data channel.
			FDataChannelStatus = TSBFTPSInternalConnectionStatus.fcisConnected;
		}
	}

	/**
	 * Input callback, called when a TLS session needs raw bytes. The control session reads the
	 * socket directly through FOnCmdReceive; the data session is fed from FDataInSSLSpool, which
	 * receiveData fills beforehand.
	 */
	public final void handleSSLServerReceive(DestructibleObject sender, byte[] Buffer, int MaxCount, TSBInteger ActualCount)
	{
		int DataLen = 0;
		if (FCmdSSLServer == sender)
		{
			FOnCmdReceive.invoke(this, Buffer, MaxCount, ActualCount);
			if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() > 0 && MaxCount > 0)
			{
				String[] message = new String[1];
				ArrayHelper.initStringArray(message, 0);
				message[0] = "";
				String[] parts = new String[3];
				ArrayHelper.initStringArray(parts, 0);
				parts[0] = "Received raw (SSL) CMD data: ";
				parts[1] = SBStrUtils.intToStr(MaxCount);
				parts[2] = " bytes";
				ArrayHelper.concatStringArray(message, parts);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),
					"FTPSServer", "SBFTPSServer", "TElFTPSServer", "HandleSSLServerReceive", message[0]);
				SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer",
					"SBFTPSServer", "TElFTPSServer", "HandleSSLServerReceive", Buffer, 0, MaxCount);
			}
		}
		else
		{
			if (FDataSSLServer == sender)
			{
				// Example: with 100 bytes spooled and MaxCount 40, 40 bytes are copied out, the
				// other 60 move to the front, and ActualCount becomes 40.
				DataLen = FDataInSSLSpoolLen;
				if (DataLen >= MaxCount)
					DataLen = MaxCount;
				SBBufferUtils.sbMove(FDataInSSLSpool, 0, Buffer, 0, DataLen);
				if (FDataInSSLSpoolLen > DataLen)
				{
					SBBufferUtils.sbMove(FDataInSSLSpool, DataLen, FDataInSSLSpool, 0, FDataInSSLSpoolLen - DataLen);
				}
				FDataInSSLSpoolLen = FDataInSSLSpoolLen - DataLen;
				TSBInteger.assign(DataLen).fpcDeepCopy(ActualCount);
			}
			else
			{
				// An unknown sender is told that nothing was read.
				TSBInteger.assign(0).fpcDeepCopy(ActualCount);
			}
		}
	}

	/**
	 * Returns an empty array when no decrypt handler is assigned; otherwise it returns the
	 * handler's result for the session.
	 */
	public final byte[] handleSSLServerRemoteDecrypt(DestructibleObject sender, TElPublicKeyMaterial material, TElPublicKeyCrypto keyCrypto, byte[] Buffer)
	{
		byte[] result = new byte[0];
		if (FOnRemoteDecrypt.method.method != null)
			result = FOnRemoteDecrypt.invoke(this, material, keyCrypto, Buffer);
		return result;
	}

	/**
	 * Returns an empty array when no sign handler is assigned; otherwise it returns the handler's
	 * result for the session.
	 */
	public final byte[] handleSSLServerRemoteSign(DestructibleObject sender, TElPublicKeyMaterial material, TElPublicKeyCrypto keyCrypto, byte[] Buffer)
	{
		byte[] result = new byte[0];
		if (FOnRemoteSign.method.method != null)
			result = FOnRemoteSign.invoke(this, material, keyCrypto, Buffer);
		return result;
	}

	/**
	 * Output callback. TLS records from the control session join the plain reply spool, which
	 * sendReplyData sends; records from the data session join FDataOutSSLSpool, which sendData
	 * sends.
	 */
	public final void handleSSLServerSend(DestructibleObject sender, byte[] Buffer)
	{
		int BufferLen = 0;
		if (Buffer != null)
			BufferLen = Buffer.length;
		else
			BufferLen = 0;
		if (FCmdSSLServer == sender)
		{
			if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() > 0)
			{
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer",
					"SBFTPSServer", "TElFTPSServer", "HandleSSLServerSend", "Buffer:");
				SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer",
					"SBFTPSServer", "TElFTPSServer", "HandleSSLServerSend", Buffer, 0, Buffer != null ? Buffer.length : 0);
			}
			// Like the command spool, the reply spool is resized to exactly the new total.
			int newLen = (FReplySpool != null ? FReplySpool.length : 0) + BufferLen;
			FReplySpool = (byte[])ArrayHelper.resizeArray(FReplySpool, new byte[newLen], false, true);
			SBBufferUtils.sbMove(Buffer, 0, FReplySpool, newLen - BufferLen, BufferLen);
		}
		else
		{
			if (FDataSSLServer == sender)
			{
				if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() > 0)
				{
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer",
						"SBFTPSServer", "TElFTPSServer", "HandleSSLServerSend", "Buffer:");
					SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer",
						"SBFTPSServer", "TElFTPSServer", "HandleSSLServerSend", Buffer, 0, Buffer != null ? Buffer.length : 0);
				}
				// grow the spool by at least 16 KB when it is too small
				if ((FDataOutSSLSpool != null ? FDataOutSSLSpool.length : 0) < FDataOutSSLSpoolLen + BufferLen)
				{
					// Same growth rule as the incoming data spool: at least the length needed, and
					// at least 16 KB more than the current capacity.
					FDataOutSSLSpool = (byte[])ArrayHelper.resizeArray(FDataOutSSLSpool, new byte[(int)SBUtils.max((long)(FDataOutSSLSpoolLen + BufferLen),
                                        				((FDataOutSSLSpool != null)? FDataOutSSLSpool.length : 0) + 16384)], false, true);
				}
				// Here the copy happens before the length is advanced, so it targets the current
				// end.
				SBBufferUtils.sbMove(Buffer, 0, FDataOutSSLSpool, FDataOutSSLSpoolLen, BufferLen);
				FDataOutSSLSpoolLen = FDataOutSSLSpoolLen + BufferLen;
			}
		}
	}

	/**
	 * Fills the month table with Jan to Dec at indexes 0 to 11 and sets the greeting template.
	 */
	static
	{
		String[] monthes = new String[12];
		ArrayHelper.initStringArray(monthes, 0);
		TElFTPSServer.listLineForFile$$334$Monthes = monthes;
		TElFTPSServer.open$$440$SB_EVAL_CONTENT_TPL = "Welcome to ObnoRix FTP server (this is an TIME-LIMITED version that will expire in %d days)";
		monthes[0] = "Jan";
		monthes[1] = "Feb";
		monthes[2] = "Mar";
		monthes[3] = "Apr";
		monthes[4] = "May";
		monthes[5] = "Jun";
		monthes[6] = "Jul";
		monthes[7] = "Aug";
		monthes[8] = "Sep";
		monthes[9] = "Oct";
		monthes[10] = "Nov";
		monthes[11] = "Dec";
		// Calls the empty static helper defined further down, which does nothing.
		fpc_init_typed_consts_helper();
	}

    /**
     * Handles APPE: after the login and idle checks it asks FOnFileAppendRequest about the file,
     * gets a data connection and starts an upload into FOnTransferDataAvailable. The final reply,
     * 250 under FLastCommand, comes later from transferCompleted.
     */
    public void processCommandAppe(TSBString param) {
        TSBBoolean success = new TSBBoolean();
        TSBInteger errorCode = new TSBInteger();

        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
            TSBString tmp = new TSBString();
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandAppe",
                    StringConcatHelper.concatTo("Param: ", param, tmp, tmp));
        }

        if (!FAuthenticated){
            sendCommandReply("APPE", "", 530);
            return;
        }

        // Only one transfer at a time: a transfer command while data is moving gets 550.
        if (getTransferInProgress()){
            sendCommandReply("APPE", TSBString.assign(param), 550);
            return;
        }


        TSBBoolean.assign(false).fpcDeepCopy(success);
        // non-zero until the handler reports success
        TSBInteger.assign(104448).fpcDeepCopy(errorCode);

        // Without a handler the preset non-zero code stays, and vfsCodeToFTPCode turns it into its
        // default 450.
        if (FOnFileAppendRequest.method.method != null) FOnFileAppendRequest.invoke(this, TSBString.assign(param), errorCode);

        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
            String[] msg = new String[]{""};
            ArrayHelper.concat("ErrorCode: ", SBStrUtils.intToStr(errorCode.value), msg);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandAppe",
                    msg[0]);
        }

        if (TSBInteger.not_equal(errorCode, 0)){
            sendCommandReply("APPE", TSBString.assign(param), vfsCodeToFTPCode(TSBInteger.assign(errorCode)));
            return;
        }

        // doDataConnectionNeeded itself sends 150 or 125 when a connection is coming or open, and
        // 451, 425 or 226 otherwise; success tells whether the transfer should go ahead.
        doDataConnectionNeeded(success);

        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
            String[] msg = new String[]{""};
            ArrayHelper.concat("Success: ", SBUtils.sbBoolToStr(TSBBoolean.assign(success)), msg);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandAppe",
                    msg[0]);
        }

        // Any failure reply was already sent by doDataConnectionNeeded, so only the transfer state
        // is cleared here.
        if (!TSBBoolean.assign(success)) {
            abortTransfer();
            return;
        }

        // Opens the reply slot again so that the final code from transferCompleted is not dropped.
        FReplySent = false;
        // prepareTransfer clears every spool and flag, so it must run before the upload flag below
        // is set.
        prepareTransfer();

        // A size from an earlier ALLO becomes the expected total for progress reports.
        if (FAllocateSize > 0)
            FTransferSize = FAllocateSize;

        FUploadInProgress = true;
    }

    /**
     * CDUP takes no argument; it is passed to the change-directory handler as a request for "..".
     */
    public void processCommandCdup(String param) {
        TSBString directory = new TSBString();
        TSBInteger errorCode = new TSBInteger();

        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
            String[] msg = new String[]{""};
            ArrayHelper.concat("Param: ", param, msg);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandCdup",
                    msg[0]);
        }

        if (!FAuthenticated){
            sendCommandReply("CDUP", "", 530);
            return;
        }

        if ((param != null) && (param.length() > 0)){
            sendCommandReply("CDUP", "", 501);
            return;
        }

        String value = "..";
        // sets the initial error code and the requested directory
        ResultCopier.copyResults(104448, errorCode, value, directory);

        if (FOnChangeDirectoryRequest.method.method != null) FOnChangeDirectoryRequest.invoke(this, directory, errorCode);

        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
            String[] msg = new String[]{""};
            ArrayHelper.concat("ErrorCode: ", SBStrUtils.intToStr(errorCode.value), msg);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandCdup",
                    msg[0]);
        }

        // A zero code gives 250; a handler that leaves the preset gives 450 through
        // vfsCodeToFTPCode.
        sendCommandReply("CDUP", param, !TSBInteger.not_equal(errorCode, 0) ? 250 : vfsCodeToFTPCode(TSBInteger.assign(errorCode)));
    }

    /**
     * CWD needs a login and a non-empty path; the handler receives the path in a holder and must
     * set the code to 0.
     */
    public void processCommandCwd(String param) {
        TSBInteger errorCode = new TSBInteger();
        TSBString directory = new TSBString();

        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
            String[] msg = new String[]{""};
            ArrayHelper.concat("Param: ", param, msg);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandCwd",
                    msg[0]);
        }

        if (!FAuthenticated){
            sendCommandReply("CWD", "", 530);
            return;
        }

        if ((param == null) || (param.length() == 0)){
            sendCommandReply("CWD", "", 501);
            return;
        }

        // Presets the non-zero code and copies the path into the holder that the handler receives.
        ResultCopier.copyResults(104448, errorCode, param, directory);

        if (FOnChangeDirectoryRequest.method.method != null) FOnChangeDirectoryRequest.invoke(this, directory, errorCode);

        sendCommandReply("CWD", param, !TSBInteger.not_equal(errorCode, 0) ? 250 : vfsCodeToFTPCode(TSBInteger.assign(errorCode)));
    }

    /**
     * Handles EPRT, whose argument has the form |proto|address|port|. It checks the login, the
     * EPSV ALL lock and the syntax, then passes the address and port to FOnDataPortChange.
     */
    public void processCommandEPrt(String param) {
        String[] parts;

        int dataPort;
        TSBBoolean success = new TSBBoolean();

        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
            String[] msg = new String[]{""};
            ArrayHelper.concat("Param: ", param, msg);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandEPrt",
                    msg[0]);
        }

        if (!FAuthenticated){
            sendCommandReply("EPRT", "", 530);
            return;
        }

        if (FExtPassiveOnly){
            sendCommandReply("EPRT", "", 550);
            return;
        }

        if ((param == null) || (param.length() == 0)){
            sendCommandReply("EPRT", "", 501);
            return;
        }

        // When the low 32 bits of getTimeLen are not 1, tickCounter must return true, or the
        // client gets 421 and the session is closed.
        if ((SBUtils.getTimeLen() & 0xffffffffL) != 1L){
            if (!SBFTPSServer.tickCounter()){
                sendCommandReply("EPRT", "", 421);
                close();
                return;
            }
        }

        // The split must give exactly three fields: protocol number, address and port; any other
        // count gives 501.
        parts = SBStrUtils.stringSplit(param, '|', true);
        if ((parts == null) || (parts.length != 3)){
            sendCommandReply("EPRT", "", 501);
            return;
        }

        boolean valid = false;
        String s;

        // Protocol 1 allows only digits and dots in the address.
        if ((parts[0].equals("1"))){
            s = parts[1];
            valid = true;

            if (((s == null) ? 0 : s.length()) >= 1)
                for(int i1 = 0; true; i1++){
                    if ((s.charAt(i1) != 46) && //"."
                            ((s.charAt(i1) < 48) || (s.charAt(i1) > 57))) //"0" "9"
                    {
                        valid = false;
                        break;
                    }

                    if (s.length() <= i1 + 1) break;
                }
            SBUtils.releaseString(new String[]{s});
        }
        else if ((parts[0].equals("2"))){
            s = parts[1];
            valid = true;

            if (((s == null) ? 0 : s.length()) >= 1)
                for(int i2 = 0; true; i2++){
                    if ((s.charAt(i2) != 58) && //":"
                            ((s.charAt(i2) < 48) || (s.charAt(i2) > 57)) && //"0" "9"
                            ((s.charAt(i2) < 97) || (s.charAt(i2) > 102)) && //"a" "f"
                            ((s.charAt(i2) < 65) || (s.charAt(i2) > 70))) //"A" "F"
                    {
                        valid = false;
                        break;
                    }

                    if (s.length() <= i2 + 1) break;
                }
            SBUtils.releaseString(new String[]{s});
        }
        else{
            // Any other protocol number gets 522 with "1,2", the protocols this code accepts.
            sendCommandReply("EPRT", "1,2", 522);
            return;
        }

        if (!valid){
            sendCommandReply("EPRT", "", 501);
            return;
        }

        int[] portValue = new int[1];
        // The port must parse as an integer from 1 to 65535: "2121" passes, while "0" and "70000"
        // give 501.
        valid = SBStrUtils.tryStrToInt(parts[2], portValue);
        dataPort = portValue[0];
        if (!valid || (dataPort < 1) || (dataPort > 65535)){
            sendCommandReply("EPRT", "", 501);
            return;
        }

        TSBBoolean.assign(false).fpcDeepCopy(success);

        if (FOnDataPortChange.method.method != null) FOnDataPortChange.invoke(this, parts[1], dataPort, success);

        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
            String[] msg = new String[]{""};
            ArrayHelper.concat("Success: ", SBUtils.sbBoolToStr(TSBBoolean.assign(success)), msg);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandEPrt",
                    msg[0]);
        }

        // A true success gives 200 and puts the session in active mode; false gives 425.
        if (!TSBBoolean.not(success)) {
            FPassiveMode = false;
            sendCommandReply("EPRT", "", 200);
        }
        else
            sendCommandReply("EPRT", "", 425);
    }

    /**
     * Handles EPSV. "ALL" locks the session to extended passive mode; an empty argument, "1" or
     * "2" asks FOnExtPassiveModeRequest for a listening port; any other argument gives 501.
     */
    public void processCommandEPsv(TSBString param) {
        TSBBoolean success = new TSBBoolean();
        TSBInteger port = new TSBInteger();

        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
            TSBString tmp = new TSBString();
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandEPsv",
                    StringConcatHelper.concatTo("Param: ", param, tmp, tmp));
        }

        if (!FAuthenticated){
            sendCommandReply("EPSV", "", 530);
            return;
        }

        if (SBStrUtils.stringEquals(TSBString.assign(param), "ALL", true)){
            FExtPassiveOnly = true;
            sendCommandReply("EPSV", "", 200);
            return;
        }

        if (!SBStrUtils.stringIsEmpty(TSBString.assign(param)) && TSBString.not_equal(param, "1") && TSBString.not_equal(param, "2")){
            sendCommandReply("EPSV", "", 501);
            return;
        }

        if ((SBUtils.getTimeLen() & 0xffffffffL) != 1L){
            if (!SBFTPSServer.tickCounter()){
                sendCommandReply("EPSV", "", 421);
                close();
                return;
            }
        }

        TSBBoolean.assign(false).fpcDeepCopy(success);

        if (FOnExtPassiveModeRequest.method.method != null) FOnExtPassiveModeRequest.invoke(this, TSBString.assign(param), port, success);

        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)){
            String[] msg = new String[]{""};
            ArrayHelper.concat("Port: ", SBStrUtils.intToStr(port.value), msg);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandEPsv",
                    msg[0]);

            String[] msg1 = new String[]{""};
            ArrayHelper.concat("Success: ", SBUtils.sbBoolToStr(TSBBoolean.assign(success)), msg1);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandEPsv",
                    msg1[0]);
        }

        // Success builds the reply argument |||port|, so port 2121 becomes |||2121|, and the
        // session switches to passive mode after the 229 is queued.
        if (!TSBBoolean.not(success)){
            String[] t_s = new String[3];
            t_s[0] = "|||";
            t_s[1] = SBStrUtils.intToStr(TSBInteger.assign(port));
            t_s[2] = "|";
            String[] t_s1 = new String[1];
            t_s1[0] = "";
            ArrayHelper.concatArray(t_s1, t_s);
            sendCommandReply("EPSV", t_s1[0], 229);
            FPassiveMode = true;
            return;
        }

        // On failure, a requested protocol gets 522 naming the other protocol, so EPSV 1 gets 522
        // with "2"; an empty argument gets 550.
        if (!SBStrUtils.stringIsEmpty(TSBString.assign(param))){
            if (TSBString.equal(param, "1"))
                sendCommandReply("EPSV", "2", 522);
            else if (TSBString.equal(param, "2"))
                sendCommandReply("EPSV", "1", 522);
            else
                sendCommandReply("EPSV", "1,2", 522);
        }
        else
            sendCommandReply("EPSV", TSBString.assign(param), 550);
    }

    /**
     * Handles LIST: opens a listing through FOnFileListRequest, gets a data connection and starts
     * a list download whose lines transferDataNeeded produces with listLineForFile.
     */
    public void processCommandList(String param) {
        TSBInteger errorCode = new TSBInteger();
        TSBBoolean success = new TSBBoolean();
        TSBString directory = new TSBString();

        byte[] Buf;

        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
            String[] msg = new String[]{""};
            ArrayHelper.concat("Param: ", param, msg);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandList",
                    msg[0]);
        }

        if (!FAuthenticated){
            sendCommandReply("LIST", "", 530);
            return;
        }

        // Both list handlers are required, since the items are pulled later, during the transfer.
        if (((getTransferInProgress()) || (FOnFileListRequest.method.method == null) || (FOnFileListItemRequest.method.method == null))){
            sendCommandReply("LIST", param, 550);
            return;
        }

        ResultCopier.copyResults(104448, errorCode, param, directory);

        FOnFileListRequest.invoke(this, directory, errorCode);

        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
            String[] msg = new String[]{""};
            ArrayHelper.concat("ErrorCode: ", SBStrUtils.intToStr(errorCode.value), msg);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandList",
                    msg[0]);
        }

        if (TSBInteger.not_equal(errorCode, 0)){
            sendCommandReply("LIST", param, vfsCodeToFTPCode(TSBInteger.assign(errorCode)));
            return;
        }

        doDataConnectionNeeded(success);

        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
            String[] msg = new String[]{""};
            ArrayHelper.concat("Success: ", SBUtils.sbBoolToStr(TSBBoolean.assign(success)), msg);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandList",
                    msg[0]);
        }

        // On failure doDataConnectionNeeded has already replied; nothing else is reset.
        if (!TSBBoolean.assign(success)) return;

        FReplySent = false;
        TSBBoolean.assign(false).fpcDeepCopy(success);

        prepareTransfer();

        // Starts the transfer with the "total 8" header line that listLineForFile returns for
        // null.
        Buf = SBUtils.bytesOfString(listLineForFile(null));

        if ((Buf != null) && (Buf.length > 0)){
            // The header is placed only when the preallocated spool is longer than it; otherwise
            // the listing starts without it.
            if ((((FTransferSpool != null) ? FTransferSpool.length : 0) > Buf.length)){
                FTransferSpoolLen = Buf.length;
                SBBufferUtils.sbMove(Buf, 0, FTransferSpool, 0, FTransferSpoolLen);
            }
            else
                FTransferSpoolLen = 0;
        }
        else
            FTransferSpoolLen = 0;

        // Both flags together make transferDataNeeded pull list items instead of file data.
        FDownloadInProgress = true;
        FListInProgress = true;
    }

	/**
	 * A generic entry point for all MODE commands.
	 * @param Param Value passed via this command
	 */
	public void processCommandMode(String Param)
	{

		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			String[] text = new String[1];
			ArrayHelper.clear(text, 0);
			text[0] = "";
			ArrayHelper.concat("Param: ", Param, text);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
				this.getInternalObjectID(),
				"FTPSServer",
				"SBFTPSServer",
				"TElFTPSServer",
				"ProcessCommandMode",
				text[0]);
		}

		int rcode;
		// Only stream mode is accepted, in either case: "S" or "s" give 200, and anything else,
		// including an empty argument, gives 501.
		if (Param == null || Param.length() == 0 || !SBStrUtils.upperCase(Param).equals("S"))
			// Syntax error
			rcode = 501;
		else
			rcode = 200;

		sendCommandReply("MODE", Param, rcode);
	}

	/**
	 * A generic entry point for all RMD commands.
	 * @param Param Value passed via this command
	 */
	public void processCommandRmd(String Param)
	{
		int rcode;

		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			String[] text = new String[1];
			ArrayHelper.clear(text, 0);
			text[0] = "";
			ArrayHelper.concat("Param: ", Param, text);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
				this.getInternalObjectID(),
				"FTPSServer",
				"SBFTPSServer",
				"TElFTPSServer",
				"ProcessCommandRmd",
				text[0]);
		}

		if (!FAuthenticated) {
			// Not logged in
			sendCommandReply("RMD", "", 530);
			return;
		}

		if (Param == null || Param.length() == 0) {
			// Syntax error
			sendCommandReply("RMD", "", 501);
			return;
		}

		TSBInteger errorCode = new TSBInteger();
		TSBString directoryName = new TSBString();

		// Presets the non-zero code and copies the name into the holder that the handler receives.
		ResultCopier.copyResults(104448,
			errorCode,
			Param,
			directoryName);

		// Without a remove handler the preset stays, and RMD gets 450 through vfsCodeToFTPCode.
		TSBFTPSServerDirectoryRequestEvent event = FOnRemoveDirectoryRequest;
		if (event.method.method != null) {
			event.invoke(this, directoryName, errorCode);
		}

		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			String[] text = new String[1];
			ArrayHelper.clear(text, 0);
			text[0] = "";
			ArrayHelper.concat("ErrorCode: ", SBStrUtils.intToStr(errorCode.value), text);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
				this.getInternalObjectID(),
				"FTPSServer",
				"SBFTPSServer",
				"TElFTPSServer",
				"ProcessCommandRmd",
				text[0]);
		}

		// A zero code gives 250; any other code is mapped, so an untouched preset gives 450.
		if (!TSBInteger.not_equal(errorCode, 0)) {
			rcode = 250;
		}
		else {
			rcode = vfsCodeToFTPCode(TSBInteger.assign(errorCode));
		}

		sendCommandReply("RMD", Param, rcode);
	}

	/**
	 * A generic entry point for all SITE commands.
	 * @param Param Value passed via this command
	 */
	public void processCommandSite(String Param)
	{
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			String[] text = new String[1];
			ArrayHelper.clear(text, 0);
			text[0] = "";
			ArrayHelper.concat("Param: ", Param, text);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
				this.getInternalObjectID(),
				"FTPSServer",
				"SBFTPSServer",
				"TElFTPSServer",
				"ProcessCommandSite",
				text[0]);
		}

		TSBInteger errorCode = new TSBInteger();
		TSBString s = new TSBString();

		if (!FAuthenticated) {
			// Not logged in
			sendCommandReply("SITE", "", 530);
			return;
		}

		TSBInteger.assign(502).fpcDeepCopy(errorCode); /* Not implemented by default */
		TSBString.assign(SBStrUtils.EmptyString).fpcDeepCopy(s); /* No reply text by default */

		TSBFTPSServerSiteCommandEvent event = FOnSiteCommand;
		if (event.method.method != null) {
			// The handler receives the whole SITE argument and may set both a reply code and a
			// reply text.
			event.invoke(this, Param, errorCode, s);
		}

		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			String[] text = new String[1];
			ArrayHelper.clear(text, 0);
			text[0] = "";
			ArrayHelper.concat("ErrorCode: ", SBStrUtils.intToStr(errorCode.value), text);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
				this.getInternalObjectID(),
				"FTPSServer",
				"SBFTPSServer",
				"TElFTPSServer",
				"ProcessCommandSite",
				text[0]);

			TSBString buffer = new TSBString();
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
				this.getInternalObjectID(),
				"FTPSServer",
				"SBFTPSServer",
				"TElFTPSServer",
				"ProcessCommandSite",
				StringConcatHelper.concatTo("Response: ", s, buffer, buffer));
		}

		// A text from the handler goes out through sendCustomReply with the handler's code;
		// otherwise the message table text for that code is used. In both cases the code is sent
		// as given, without vfsCodeToFTPCode.
		if ((s.value != null) && (s.value.length() > 0)) {
			sendCustomReply(TSBInteger.assign(errorCode), TSBString.assign(s));
		}
		else {
			sendCommandReply("SITE", Param, TSBInteger.assign(errorCode));
		}
	}

	/**
	 * A generic entry point for all STAT commands.
	 * @param Param Value passed via this command
	 */
	public void processCommandStat(String Param)
	{
		TSBInteger errorCode = new TSBInteger();
		TSBString dir = new TSBString();
		TSBString msg = new TSBString();

		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			String[] text = new String[1];
			ArrayHelper.clear(text, 0);
			text[0] = "";
			ArrayHelper.concat("Param: ", Param, text);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
				this.getInternalObjectID(),
				"FTPSServer",
				"SBFTPSServer",
				"TElFTPSServer",
				"ProcessCommandStat",
				text[0]);
		}

		if (!FAuthenticated) {
			// Not logged in
			sendCommandReply("STAT", "", 530);
			return;
		}

		if ((Param == null) || (Param.length() == 0)) {
			// No pathname specified - return generic server status
			TSBString.assign("").fpcDeepCopy(dir); /* Empty by default */

			TSBFTPSServerInformationRequestEvent event = FOnStatusRequest;
			if (event.method.method != null) {
				event.invoke(this, dir);
			}

			if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
				TSBString buffer = new TSBString();
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
					this.getInternalObjectID(),
					"FTPSServer",
					"SBFTPSServer",
					"TElFTPSServer",
					"ProcessCommandStat",
					StringConcatHelper.concatTo("Status: ", dir, buffer, buffer));
			}

			// An empty status means the handler supplied nothing, and the reply is 450. Otherwise
			// the 200 STAT template gets %param% and %status% filled in.
			if (SBStrUtils.sbLength(dir) > 0) {
				TSBString.assign(FMessageTable.getMessage(200, "STAT")).fpcDeepCopy(msg);
				if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
					TSBString buffer = new TSBString();
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
						this.getInternalObjectID(),
						"FTPSServer",
						"SBFTPSServer",
						"TElFTPSServer",
						"ProcessCommandStat",
						StringConcatHelper.concatTo("Msg: ", msg, buffer, buffer));
				}
				// %param% is replaced with the empty Param in this branch.
				TSBString.assign(SBStrUtils.stringReplace(TSBString.assign(msg), "%param%", Param)).fpcDeepCopy(msg);
				TSBString.assign(SBStrUtils.stringReplace(TSBString.assign(msg), "%status%", TSBString.assign(dir))).fpcDeepCopy(msg);
				// The status text may span several lines; sendReply puts the code in front of each
				// of them.
				sendReply(200, TSBString.assign(msg), "STAT", false);
			}
			else {
				sendCommandReply("STAT", Param, 450);
			}
		}
		else {
			// Pathname specified - return detailed file(s) listing
			FTemporaryFileInfo.setIncludedAttributes(FMLSDFileAttributes);

			// doFileInfoNeeded presets a non-zero code, so the handler must set it to 0 for the
			// path to be described.
			doFileInfoNeeded(
				Param,
				FTemporaryFileInfo,
				errorCode);

			if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
				String[] text = new String[1];
				ArrayHelper.clear(text, 0);
				text[0] = "";
				ArrayHelper.concat("ErrorCode: ", SBStrUtils.intToStr(errorCode.value), text);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
					this.getInternalObjectID(),
					"FTPSServer",
					"SBFTPSServer",
					"TElFTPSServer",
					"ProcessCommandStat",
					text[0]);
				String[] attrText = new String[1];
				ArrayHelper.clear(attrText, 0);
				attrText[0] = "";
				ArrayHelper.concat("TemporaryFileInfo included FileType attribute: ",
					SBUtils.sbBoolToStr(FTemporaryFileInfo.attributeIncluded(4)), attrText);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
					this.getInternalObjectID(),
					"FTPSServer",
					"SBFTPSServer",
					"TElFTPSServer",
					"ProcessCommandStat",
					attrText[0]);
				String[] typeText = new String[1];
				ArrayHelper.clear(typeText, 0);
				typeText[0] = "";
				ArrayHelper.concat("TemporaryFileInfo FileType: ",
					SBStrUtils.intToStr(FTemporaryFileInfo.getFileType().fpcOrdinal()), typeText);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
					this.getInternalObjectID(),
					"FTPSServer",
					"SBFTPSServer",
					"TElFTPSServer",
					"ProcessCommandStat",
					typeText[0]);
			}

			if (TSBInteger.not_equal(errorCode, 0)) {
				sendCommandReply("STAT", Param, vfsCodeToFTPCode(TSBInteger.assign(errorCode)));
				return;
			}

			if (!FTemporaryFileInfo.attributeIncluded(4)) {
				// The file type attribute is mandatory here
				sendCommandReply("STAT", Param, 450);
				return;
			}

			// File type ordinal 1 is the directory case, the same value that mListLineForFile
			// writes as type=dir.
			if (FTemporaryFileInfo.getFileType().fpcOrdinal() == 1) {
				if ((FOnFileListRequest.method.method != null)
					&& (FOnFileListItemRequest.method.method != null)) {
					// Retrieve list info
					TSBString.assign(Param).fpcDeepCopy(msg);
					// msg carries the directory name to the list handler here and is reused later
					// for the reply text.
					TSBInteger.assign(104448).fpcDeepCopy(errorCode);

					FOnFileListRequest.invoke(this, msg, errorCode);

					if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
						String[] text = new String[1];
						ArrayHelper.clear(text, 0);
						text[0] = "";
						ArrayHelper.concat("ErrorCode: ", SBStrUtils.intToStr(errorCode.value), text);
						SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
							this.getInternalObjectID(),
							"FTPSServer",
							"SBFTPSServer",
							"TElFTPSServer",
							"ProcessCommandStat",
							text[0]);
					}

					if (!TSBInteger.not_equal(errorCode, 0)) {
						TSBString.assign("").fpcDeepCopy(dir);
						// Each call yields one item; the code is preset non-zero and a zero code
						// appends its line. The first non-zero code ends the list and is not
						// reported, so the reply is still 212.
						do {
							TSBInteger.assign(104448).fpcDeepCopy(errorCode);
							FTemporaryFileInfo.setIncludedAttributes(FMLSDFileAttributes);

							FOnFileListItemRequest.invoke(this, FTemporaryFileInfo, errorCode);

							if (TSBInteger.equal(errorCode, 0)) {
								TSBString.plus(dir, listLineForFile(FTemporaryFileInfo)).fpcDeepCopy(dir);
							}
						}
						while (!TSBInteger.not_equal(errorCode, 0));
						// Example: two items make dir two listLineForFile lines, each ending in CR
						// LF, and these go into %status% of the 212 template.
						TSBString.assign(FMessageTable.getMessage(212, "STAT")).fpcDeepCopy(msg);
						if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
							TSBString buffer = new TSBString();
							SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
								this.getInternalObjectID(),
								"FTPSServer",
								"SBFTPSServer",
								"TElFTPSServer",
								"ProcessCommandStat",
								StringConcatHelper.concatTo("Msg: ", msg, buffer, buffer));
						}
						TSBString.assign(SBStrUtils.stringReplace(TSBString.assign(msg), "%param%", Param)).fpcDeepCopy(msg);
						TSBString.assign(SBStrUtils.stringReplace(TSBString.assign(msg), "%status%", TSBString.assign(dir))).fpcDeepCopy(msg);
						sendReply(212, TSBString.assign(msg), "STAT", false);
					} // if ErrorCode = 0 (file list returned)
					else {
						// Retrieving list info failed
						sendCommandReply("STAT", Param, vfsCodeToFTPCode(TSBInteger.assign(errorCode)));
					}
				} // if (there are handlers assigned)
				else {
					// No list handlers assigned
					sendCommandReply("STAT", Param, 450);
				}
			} // if (this is a dir entry)
			else {
				// Single entity
				// Composition of the list line must be consistent with that used
				// on dir entries included to reply
				TSBString.assign(listLineForFile(FTemporaryFileInfo)).fpcDeepCopy(dir);
				// A single entry is answered 213, with one list line in %status%.
				TSBString.assign(FMessageTable.getMessage(213, "STAT")).fpcDeepCopy(msg);
				if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
					TSBString buffer = new TSBString();
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
						this.getInternalObjectID(),
						"FTPSServer",
						"SBFTPSServer",
						"TElFTPSServer",
						"ProcessCommandStat",
						StringConcatHelper.concatTo("Status: ", dir, buffer, buffer));
					TSBString msgBuffer = new TSBString();
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
						this.getInternalObjectID(),
						"FTPSServer",
						"SBFTPSServer",
						"TElFTPSServer",
						"ProcessCommandStat",
						StringConcatHelper.concatTo("Msg: ", msg, msgBuffer, msgBuffer));
				}
				TSBString.assign(SBStrUtils.stringReplace(TSBString.assign(msg), "%param%", Param)).fpcDeepCopy(msg);
				TSBString.assign(SBStrUtils.stringReplace(TSBString.assign(msg), "%status%", TSBString.assign(dir))).fpcDeepCopy(msg);
				sendReply(213, TSBString.assign(msg), "STAT", false);
			} // if (this is a dir entry) ... else
		} // if Param is specified ... else
	}

	/**
	 * A generic entry point for all TYPE commands.
	 * @param Param Value passed via this command
	 */
	public void processCommandType(String Param)
	{
		char t;
		int rcode;
		String s;

		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			String[] text = new String[1];
			ArrayHelper.clear(text, 0);
			text[0] = "";
			ArrayHelper.concat("Param: ", Param, text);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
				this.getInternalObjectID(),
				"FTPSServer",
				"SBFTPSServer",
				"TElFTPSServer",
				"ProcessCommandType",
				text[0]);
		}

		if (!FAuthenticated) {
			// Not logged in
			sendCommandReply("TYPE", "", 530);
			return;
		}

		if (Param == null || Param.length() == 0) {
			// Syntax error
			sendCommandReply("TYPE", "", 501);
			return;
		}

		// Only the first character picks the type; any parameter must follow it after a single
		// space.
		t = Character.toUpperCase(Param.charAt(0));
		if (Param.length() > 1) {
			// Type may contain also type-specific parameter that must be separated
			// from type by space character
			if ((Param.length() < 3) || (Param.charAt(1) != (char) 32)) {
				// Syntax error
				rcode = 501;
				sendCommandReply("TYPE", Param, rcode);
				return;
			}
			// Takes the text after the type letter and the space; the start of 3 is 1-based. For
			// example "A N" gives "N" and "L 8" gives "8".
			s = SBStrUtils.stringSubstring(Param, 3, Param.length() - 2);
		}
		else {
			s = "";
		}

		switch (t)
		{
			// Case 65 is 'A', 73 is 'I' and 76 is 'L', matched against the upper-cased first
			// character.
			case 65:
				// Type A (ASCII): only an empty or "N" format parameter is accepted
				if ((s == null) || (s.length() == 0) || (SBStrUtils.compareStr(s, "N") == 0)) {
					FASCIIMode = true;
					rcode = 200;
				}
				else {
					// Syntax error
					rcode = 501;
				}
				break;

			case 73:
				// Type I (BINARY)
				FASCIIMode = false;
				rcode = 200;
				break;

			case 76:
				// Type L (LOCAL) is accepted only with byte size 8
				if (SBStrUtils.compareStr(s, "8") == 0) {
					// TYPE L 8 is accepted without touching FASCIIMode, so the previous ASCII or
					// binary setting stays in force.
					rcode = 200;
				}
				else {
					rcode = 504;
				}
				break;

			default:
				// Unknown type parameter
				rcode = 504;
				break;
		}

		sendCommandReply("TYPE", Param, rcode);
	}

	/**
	 * Sends one reply unless FReplySent is already set, in which case the call does nothing. Text
	 * that is not raw is split at LF into lines with the code in front; raw text must already be
	 * complete protocol lines. The bytes then go to the plain spool, to the spool held until the
	 * TLS handshake ends, or to the live control TLS session.
	 */
	public final void sendReply(int code, String reply, String command, boolean raw)
	{
		TSBInteger newCode = new TSBInteger();
		TSBString newReply = new TSBString();
		byte[] sptr;
		TElDumper dumper = SBDumper.Dumper;

		if (dumper != null && dumper.getLevel().fpcOrdinal() != 0)
		{
			dumper = SBDumper.Dumper;
			String[] text = new String[1];
			ArrayHelper.clearStrings(text, 0);
			text[0] = "";
			ArrayHelper.concat("Code: ", SBStrUtils.intToStr(code), text);
			dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "SendReply", text[0]);
			dumper = SBDumper.Dumper;
			String[] text1 = new String[1];
			ArrayHelper.clearStrings(text1, 0);
			text1[0] = "";
			ArrayHelper.concat("Reply: ", reply, text1);
			dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "SendReply", text1[0]);
			dumper = SBDumper.Dumper;
			String[] text2 = new String[1];
			ArrayHelper.clearStrings(text2, 0);
			text2[0] = "";
			ArrayHelper.concat("Command: ", command, text2);
			dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "SendReply", text2[0]);
			dumper = SBDumper.Dumper;
			String[] text3 = new String[1];
			ArrayHelper.clearStrings(text3, 0);
			text3[0] = "";
			ArrayHelper.concat("Raw: ", SBUtils.sbBoolToStr(raw), text3);
			dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "SendReply", text3[0]);
		}
		SBUtils.emptyArray();
		// Only the first reply after processCommand cleared the flag is sent; later calls for the
		// same command are dropped without notice.
		if (!FReplySent)
		{
			if (FOnBeforeSendReply.method.method != null)
			{
				TSBInteger.assign(code).fpcDeepCopy(newCode);
				TSBString.assign(reply).fpcDeepCopy(newReply);
				// The handler may change the code and the text; the changed values are the ones
				// reported and sent.
				FOnBeforeSendReply.invoke(this, newCode, newReply, command);
				code = TSBInteger.assign(newCode);
				reply = TSBString.assign(newReply);
			}

			// During a transfer, replies for the transfer's own command are not reported; all
			// other replies are.
			if ((FOnCommandProcessed.method.method != null) && (!getTransferInProgress() || (SBStrUtils.compareStr(command, FLastTransferCommand) != 0)))
				FOnCommandProcessed.invoke(this, command, code);

			if (!raw)
			{
				// each line gets the reply code in front; all lines but the last one are marked with '-'
				int last = (reply == null ? 0 : reply.length()) - 1;
				String result = "";
				// An empty or null reply leaves the result empty, so an empty byte array is
				// queued.
				if (last >= 0)
				{
					int lineStart = 0;
					int pos = 0;
					while (true)
					{
						// A line ends at each LF and at the last character, so text without a
						// final LF still gives its last line.
						if (reply.charAt(pos) == (char)10 || reply.length() - 1 == pos)
						{
							int lineEnd = pos;
							// Trailing whitespace is trimmed back from the end position; if
							// isWhitespace counts LF, this also drops the LF and any CR before it.
							while (lineStart <= lineEnd && SBFTPSCommon.isWhitespace((byte)(reply.charAt(lineEnd) & 0xFF)))
								lineEnd--;
							// stringSubstring takes a 1-based start and a count, so this copies
							// lineStart to lineEnd. Example: code 211 with "a\nb" gives
							// "211-a\r\n211 b\r\n", provided isWhitespace counts LF.
							String line = SBStrUtils.stringSubstring(reply, lineStart + 1, lineEnd - lineStart + 1);
							// Only the line that ends at the last character gets a space; every
							// earlier line gets '-', which marks the reply as continuing.
							char sep = (reply.length() - 1 != pos) ? '-' : ' ';
							String[] joined = new String[1];
							ArrayHelper.clearStrings(joined, 0);
							joined[0] = result;
							String[] parts = new String[5];
							ArrayHelper.clearStrings(parts, 0);
							parts[0] = result;
							parts[1] = SBStrUtils.intToStr(code);
							parts[2] = new String(new char[] { sep });
							parts[3] = line;
							parts[4] = "\r\n";
							ArrayHelper.concatAll(joined, parts);
							result = joined[0];
							lineStart = pos + 1;
						}
						if (last <= pos)
							break;
						pos++;
					}
				}
				reply = result;
			}

			// Encoded as UTF-8 or with the default encoding, depending on FUseUTF8, which OPTS
			// UTF8 can switch.
			sptr = convertStringFromLocal(reply);

			dumper = SBDumper.Dumper;
			if (dumper != null && dumper.getLevel().fpcOrdinal() != 0)
			{
				dumper = SBDumper.Dumper;
				String[] text = new String[1];
				ArrayHelper.clearStrings(text, 0);
				text[0] = "";
				ArrayHelper.concat("ReplyData: ", SBUtils.stringOfBytes(sptr), text);
				dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "SendReply", text[0]);
				dumper = SBDumper.Dumper;
				String[] text1 = new String[1];
				ArrayHelper.clearStrings(text1, 0);
				text1[0] = "";
				ArrayHelper.concat("ControlChannelEncrypted: ", SBUtils.sbBoolToStr(FControlChannelEncrypted), text1);
				dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "SendReply", text1[0]);
			}

			// Plain channel: append to FReplySpool, which sendReplyData sends.
			if (!FControlChannelEncrypted)
			{
				byte[] oldSpool = FReplySpool;
				int oldLen = oldSpool != null ? oldSpool.length : 0;
				FReplySpool = (byte[]) ArrayHelper.copyArray(oldSpool, new byte[(sptr != null ? sptr.length : 0) + oldLen], false, true);
				SBBufferUtils.sbMove(sptr, 0, FReplySpool, oldLen, sptr != null ? sptr.length : 0);
			}
			else if (!FCmdSSLServer.getActive())
			{
				// TLS is requested but the session is not active yet: hold the bytes until
				// handleSSLServerOpenConnection. The 220 greeting of an implicit-TLS session waits
				// here.
				byte[] oldSpool = FReplySSLSpool;
				int oldLen = oldSpool != null ? oldSpool.length : 0;
				FReplySSLSpool = (byte[]) ArrayHelper.copyArray(oldSpool, new byte[(sptr != null ? sptr.length : 0) + oldLen], false, true);
				SBBufferUtils.sbMove(sptr, 0, FReplySSLSpool, oldLen, sptr != null ? sptr.length : 0);
			}
			else
			{
				// Live session: the TLS records come back through handleSSLServerSend into
				// FReplySpool.
				FCmdSSLServer.sendData(sptr);
			}
			// Marks the command as answered; a further reply for it needs FReplySent cleared
			// first, as sendCustomReply, ABOR and the transfer paths do.
			FReplySent = true;
		}
	}

	/**
	 * Handles USER. On a plain control channel a name is only taken when bit 1 of FSecurityOptions
	 * is set; otherwise the reply is 534.
	 */
	public void processCommandUser(String param)
	{
		TSBBoolean allow = new TSBBoolean();
		TSBBoolean needsPassword = new TSBBoolean();
		TElDumper dumper = SBDumper.Dumper;
		if (dumper != null && dumper.getLevel().fpcOrdinal() != 0)
		{
			dumper = SBDumper.Dumper;
			String[] text = new String[1];
			ArrayHelper.clearStrings(text, 0);
			text[0] = "";
			ArrayHelper.concat("Param: ", param, text);
			dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandUser", text[0]);
		}

		// An empty name is answered 332.
		if (!(param != null && param.length() > 0))
			sendCommandReply("USER", param, 332);
		else if (FControlChannelEncrypted || ((FSecurityOptions & 1) != 0))
		{
			// Defaults are refused and password required, so without a handler every name is
			// refused.
			BooleanAssignHelper.assignBooleans(false, allow, true, needsPassword);
			if (FOnUsernameReceived.method.method != null)
				FOnUsernameReceived.invoke(this, param, allow, needsPassword);

			dumper = SBDumper.Dumper;
			if (dumper != null && dumper.getLevel().fpcOrdinal() != 0)
			{
				dumper = SBDumper.Dumper;
				String[] text = new String[1];
				ArrayHelper.clearStrings(text, 0);
				text[0] = "";
				ArrayHelper.concat("Allow: ", SBUtils.sbBoolToStr(TSBBoolean.assign(allow)), text);
				dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandUser", text[0]);
				dumper = SBDumper.Dumper;
				String[] text1 = new String[1];
				ArrayHelper.clearStrings(text1, 0);
				text1[0] = "";
				ArrayHelper.concat("NeedsPassword: ", SBUtils.sbBoolToStr(TSBBoolean.assign(needsPassword)), text1);
				dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandUser", text1[0]);
			}

			// A refused name still gets 331, as if a password were wanted, but FUsername is
			// cleared, so the next PASS gets 503.
			if (!TSBBoolean.assign(allow))
			{
				sendCommandReply("USER", param, 331);
				FUsername = "";
				return;
			}

			// needsPassword true gives 331 and waits for PASS; false logs the user in at once with
			// 230.
			if (!TSBBoolean.not(needsPassword))
				sendCommandReply("USER", param, 331);
			else
			{
				sendCommandReply("USER", param, 230);
				FAuthenticated = true;
			}
			// The name is kept in both accepted cases, because PASS reads it.
			FUsername = param;
		}
		else
			sendCommandReply("USER", param, 534);
	}

	/**
	 * Preallocates the data spools at 66560 bytes and the scratch buffers at 65536, sets the
	 * defaults (ASCII mode, 64 list items per pass, all six FSecurityOptions bits, fact set 31,
	 * UTF-8 on), resets the event objects and creates the template TLS server.
	 */
	public TElFTPSServer()
	{
		FDataInSpool = (byte[]) ArrayHelper.copyArray(FDataInSpool, new byte[66560], false, true);
		FDataInSpoolLen = 0;
		FDataOutSpool = (byte[]) ArrayHelper.copyArray(FDataOutSpool, new byte[66560], false, true);
		FDataOutSpoolLen = 0;
		FDataInSSLSpool = (byte[]) ArrayHelper.copyArray(FDataInSSLSpool, new byte[66560], false, true);
		FDataInSSLSpoolLen = 0;
		FDataOutSSLSpool = (byte[]) ArrayHelper.copyArray(FDataOutSSLSpool, new byte[66560], false, true);
		FDataOutSSLSpoolLen = 0;
		FTransferSpool = (byte[]) ArrayHelper.copyArray(FTransferSpool, new byte[66560], false, true);
		FTransferSpoolLen = 0;
		FTmpBuffer = (byte[]) ArrayHelper.copyArray(FTmpBuffer, new byte[65536], false, true);
		FDataBlock = (byte[]) ArrayHelper.copyArray(FDataBlock, new byte[65536], false, true);
		FUsername = "";
		FSystemType = "WINDOWS";
		FLastCommand = "";
		FLastTransferCommand = "";
		FRenameFrom = "";
		FASCIIMode = true;
		FDownloadInProgress = false;
		FUploadInProgress = false;
		FTransferBlockSize = 65536;
		FTransferListItems = 64;
		FWasRNFR = false;
		FImplicitSSL = false;
		// 63 is 1+2+4+8+16+32, so every FSecurityOptions check in the command handlers passes by
		// default.
		FSecurityOptions = 63;
		FControlChannelEncrypted = false;
		FClearingControlChannel = false;
		FDataChannelEncrypted = false;
		FEncryptDataChannel = false;
		FControlChannelClosed = false;
		FDataChannelStatus = TSBFTPSInternalConnectionStatus.fcisNotConnected;
		FCmdSSLServer = null;
		FDataSSLServer = null;
		// 31 sets bits 1, 2, 4, 8 and 16: the size, type, modify and create facts are on, and Unix
		// mode (32) is off.
		FMLSDFileAttributes = 31;
		FTemporaryFileInfo = new TElFTPSServerFileInfo();
		FTemporaryFileInfo.setIncludedAttributes(FMLSDFileAttributes);
		FUseUTF8 = true;
		// reset all event handlers to empty ones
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
		// open refuses to start until setMessageTable supplies a table.
		FMessageTable = null;
		FAllocateSize = 0;
		FTplServer = new TElSSLServer();
	}

	/**
	 * Closes an active session first, then frees the scratch file info and the template TLS
	 * server.
	 */
	@Override
	public void Destroy()
	{
		if (FActive)
			close();
		Object[] oa_FTemporaryFileInfo = { FTemporaryFileInfo };
		SBUtils.freeAndNil(oa_FTemporaryFileInfo);
		FTemporaryFileInfo = (TElFTPSServerFileInfo) oa_FTemporaryFileInfo[0];
		Object[] oa_FTplServer = { FTplServer };
		SBUtils.freeAndNil(oa_FTplServer);
		FTplServer = (TElSSLServer) oa_FTplServer[0];
		super.Destroy();
	}

	/**
	 * Clears every spool length and transfer flag; it neither sends a reply nor closes the data
	 * channel, which its callers do themselves. FTransferAborted and the finished flags are left
	 * for prepareTransfer to reset.
	 */
	public final void abortTransfer()
	{
		if (FOnAbortTransfer.method.method != null)
			FOnAbortTransfer.invoke(this);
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
	 * Copies TLS settings from another server into the template, which sessions created later
	 * start from.
	 */
	public final void assignTLSParamsFromTemplate(TElSSLServer server) throws EConvertError
	{
		FTplServer.assignFromTemplate(server);
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	/**
	 * Moves a data connection that is not yet usable forward: while it is pending it asks the host
	 * again, and at ordinal 2 it pumps the data TLS session.
	 */
	public final void checkDataConnection()
	{
		TSBBoolean connected = new TSBBoolean();

		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "CheckDataConnection", "DataChannelStatus: " + (SBStrUtils.intToStr(FDataChannelStatus.fpcOrdinal())));
		}
			
		TSBBoolean.assign(false).fpcDeepCopy(connected);
		// Ordinal 1 asks the host again through doDataConnectionNeeded, which may now report the
		// channel as connected.
		if (FDataChannelStatus.fpcOrdinal() == 1)
			doDataConnectionNeeded(connected);

		// the status is read again: the handler above may have connected the channel
		if (FDataChannelStatus.fpcOrdinal() == 2)
		{
			// Reads raw bytes, feeds them to the data TLS session until FDataInSSLSpool is
			// drained, then sends whatever handshake output the session produced.
			receiveData();
			while (FDataInSSLSpoolLen > 0)
				FDataSSLServer.dataAvailable();
			sendData();
		}
	}


	/**
	 * Starts the CCC shutdown: the flag tells handleSSLServerCloseConnection that the close is
	 * expected, and readCommandData frees the session once it is inactive.
	 */
	public final void clearCommandSSLSession()
	{
		FClearingControlChannel = true;
		FCmdSSLServer.close(false);
	}

	/**
	 * Ends the session: aborts a running transfer and closes its data channel, clears the login,
	 * frees both TLS sessions and fires FOnClose. Replies already in FReplySpool, such as QUIT's
	 * 221, stay there for the sendReplyData call that follows in dataAvailable.
	 */
	public final void close()
	{
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "Close", "Closing connection");
		// Throws when the session is not open, so Destroy checks FActive before calling it.
		if (!FActive)
			throw new EElFTPSServerError("Server is not opened");
		if (getTransferInProgress())
		{
			abortTransfer();
			dataConnectionClosed(true);
		}
		
		FActive = false;
		FAuthenticated = false;
		if (FCmdSSLServer != null)
		{
			Object[] cmdServerHolder = new Object[1];
			cmdServerHolder[0] = FCmdSSLServer;
			SBUtils.freeAndNil(cmdServerHolder);
			FCmdSSLServer = (TElSSLServer)(cmdServerHolder[0]);
		}
		if (FDataSSLServer != null)
		{
			Object[] dataServerHolder = new Object[1];
			dataServerHolder[0] = FDataSSLServer;
			SBUtils.freeAndNil(dataServerHolder);
			FDataSSLServer = (TElSSLServer)(dataServerHolder[0]);
		}
		if (FOnClose.method.method != null)
			FOnClose.invoke(this);
	}


	/**
	 * Called by the host when the data socket is gone: marks the channel disconnected unless its
	 * status is 0, and marks the transfer finished so performTransfer can send the final reply.
	 */
	public final void closeDataConnection()
	{
		if (FDataChannelStatus.fpcOrdinal() != 0)
			FDataChannelStatus = TSBFTPSInternalConnectionStatus.fcisDisconnected;
		FTransferFinished = true;
	}


	public final void configureTLS(TSBSSLPredefinedConfiguration configuration)
	{
		FTplServer.configure(configuration);
	}

	/**
	 * Encodes outgoing text as UTF-8 while FUseUTF8 is set, otherwise with the default encoding.
	 */
	public final byte[] convertStringFromLocal(String str)
	{
		if (!FUseUTF8)
			return SBStrUtils.strToDefEncoding(str);
		else
			return SBStrUtils.strToUTF8(str);
	}

	/**
	 * Decodes incoming bytes the same way convertStringFromLocal encodes them, chosen by FUseUTF8.
	 */
	public final String convertStringToLocal(byte[] str)
	{
		if (!FUseUTF8)
			return SBStrUtils.defEncodingToStr(str);
		else
			return SBStrUtils.utf8ToStr(str);
	}

	/**
	 * Main entry, called by the host when control or data bytes may be waiting: read and buffer
	 * control input, run every complete command line, flush the replies, then move any transfer
	 * forward.
	 */
	public final void dataAvailable()
	{
		if (!FActive)
			throw new EElFTPSServerError("Server is not opened");
		readCommandData();
		processCommandData();
		sendReplyData();
		// performTransfer runs after the flush, so a final reply it produces waits in FReplySpool
		// until the next call.
		if (FUploadInProgress || FDownloadInProgress)
			performTransfer();
	}


	/**
	 * Resets the data channel after a transfer or an abort. For TLS it calls close(!immediate) on
	 * the session, frees it and clears the encrypted flag; then it fires FOnDataConnectionClose.
	 */
	public final void dataConnectionClosed(boolean immediate)
	{
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "DataConnectionClosed", "encrypted = " + (SBStrUtils.intToStr(FDataChannelEncrypted ? 1 : 0)));
		if (!FDataChannelEncrypted)
		{
			FDataChannelStatus = TSBFTPSInternalConnectionStatus.fcisNotConnected;
			if (FOnDataConnectionClose.method.method != null)
				FOnDataConnectionClose.invoke(this);
		}				
		else
		{
			FDataSSLServer.close(!immediate);
			FDataChannelEncrypted = false;
			FDataChannelStatus = TSBFTPSInternalConnectionStatus.fcisNotConnected;
			Object[] dataServerHolder = new Object[1];
			dataServerHolder[0] = FDataSSLServer;
			SBUtils.freeAndNil(dataServerHolder);
			FDataSSLServer = (TElSSLServer)(dataServerHolder[0]);
			if (FOnDataConnectionClose.method.method != null)
				FOnDataConnectionClose.invoke(this);
		}
	}


	/**
	 * Asks the host for the data channel state and turns the answer into the internal status, the
	 * 150 or 125 reply and, for protected data, a new data TLS session. should_wait_connect comes
	 * back true whenever the channel is pending or connected.
	 */
	public final void doDataConnectionNeeded(TSBBoolean should_wait_connect)
	{
		TSBFTPSInternalConnectionStatus old_status;
		TSBFTPSConnectionStatus new_status;

		old_status = FDataChannelStatus;
		TSBBoolean.assign(false).fpcDeepCopy(should_wait_connect);
		new_status = TSBFTPSConnectionStatus.fcsDisconnected;
		if (FOnDataConnectionNeeded.method.method != null)
			new_status = FOnDataConnectionNeeded.invoke(this);
		else
		{
			// Without the handler no transfer can start: 451 is sent and the flag stays false.
			sendCommandReply(FLastCommand, "", 451);
			return;
		}
		
		// The host's answer 0 means not connected, 1 pending, and any other value connected.
		switch (new_status.fpcOrdinal())
		{
			case 0 : 
				FDataChannelStatus = TSBFTPSInternalConnectionStatus.fcisNotConnected;
				break;

			case 1 : 
				FDataChannelStatus = TSBFTPSInternalConnectionStatus.fcisPending;
				break;

			default: 
				FDataChannelStatus = TSBFTPSInternalConnectionStatus.fcisConnected;
		}

		if (FDataChannelStatus.fpcOrdinal() != 0)
		{
			TSBBoolean.assign(true).fpcDeepCopy(should_wait_connect);
			// Pending: 150 is sent only when the old status was 0, so later calls from
			// checkDataConnection do not repeat it.
			if (FDataChannelStatus.fpcOrdinal() != 3)
			{
				if (old_status.fpcOrdinal() == 0)
				{
					sendCommandReply(FLastCommand, "", 150);
					// Opens the reply slot again so the final transfer reply can still be sent.
					FReplySent = false;
				}
				
			}
			else
			{
				if (old_status.fpcOrdinal() == 0)
				{
					// Connected on the first call: 125 is sent instead of 150.
					sendCommandReply(FLastCommand, "", 125);
					FReplySent = false;
				}
				
				// From here the transfer belongs to this command, and transferCompleted chooses
				// its final reply by this name.
				FLastTransferCommand = FLastCommand;
				if (FEncryptDataChannel)
				{
					FDataSSLServer = new TElSSLServer();
					// Each data session starts from the template's TLS settings and reports
					// through the same callbacks as the control session; the callbacks tell the
					// two apart by the sender.
					try { FDataSSLServer.assignFromTemplate(FTplServer); } catch (EConvertError e) { throw rethrow(e); }
					FDataSSLServer.setOnReceive(new TSBReceiveEvent(this,  "handleSSLServerReceive", new Class[] {DestructibleObject.class, byte[].class, int.class, TSBInteger.class}));
					FDataSSLServer.setOnSend(new TSBSendEvent(this,  "handleSSLServerSend", new Class[] {DestructibleObject.class, byte[].class}));
					FDataSSLServer.setOnData(new TSBDataEvent(this,  "handleSSLServerData", new Class[] {DestructibleObject.class, byte[].class}));
					FDataSSLServer.setOnOpenConnection(new TSBOpenConnectionEvent(this,  "handleSSLServerOpenConnection", new Class[] {DestructibleObject.class}));
					FDataSSLServer.setOnCloseConnection(new TSBCloseConnectionEvent(this,  "handleSSLServerCloseConnection", new Class[] {DestructibleObject.class, TSBCloseReason.class}));
					FDataSSLServer.setOnCertificateValidate(new TSBCertificateValidateEvent(this,  "handleDataSSLServerCertificateValidate", new Class[] {DestructibleObject.class, TElX509Certificate.class, TElX509CertificateValidateResult.class}));
					// Remote signing is wired only when a certificate index is configured and a
					// sign handler is assigned.
					if ((getRemoteSigningParams().getCertificateIndex() >= 0) && (FOnRemoteSign.method.method != null))
					{
						FDataSSLServer.setOnRemoteSign(new TSBSSLRemoteSignEvent(this,  "handleSSLServerRemoteSign", new Class[] {DestructibleObject.class, TElPublicKeyMaterial.class, TElPublicKeyCrypto.class, byte[].class}));
						FDataSSLServer.setOnRemoteDecrypt(new TSBSSLRemoteDecryptEvent(this,  "handleSSLServerRemoteDecrypt", new Class[] {DestructibleObject.class, TElPublicKeyMaterial.class, TElPublicKeyCrypto.class, byte[].class}));
					}
						
					if (FOnEstablishSecureConnection.method.method != null)
						FOnEstablishSecureConnection.invoke(this, FDataSSLServer);
					FDataSSLServer.open();
					// Encrypted bytes left from an earlier connection are discarded.
					FDataInSSLSpoolLen = 0;
					FDataOutSSLSpoolLen = 0;
					// handleSSLServerOpenConnection moves the status on to connected once this
					// session's handshake completes.
					FDataChannelStatus = TSBFTPSInternalConnectionStatus.fcisEstablishingSSL;
					FDataChannelEncrypted = true;
				}
				
			}
			
		}
		else if (old_status.fpcOrdinal() != 3)
		{
			// The host reported no connection: 425 when the status was not connected before this
			// call, otherwise 226.
			sendCommandReply(FLastCommand, "", 425);
		}
		else
		{
			sendCommandReply(FLastCommand, "", 226);
		}
		
	}


	/**
	 * Presets the result and lets FOnFileInfoNeeded fill fileInfo. Without the handler the preset
	 * stays and callers answer with an error code.
	 */
	public final void doFileInfoNeeded(String name, TElFTPSServerFileInfo fileInfo, TSBInteger allow_mask)
	{
		// default set of allowed operations, the handler may narrow it
		TSBInteger.assign(104448).fpcDeepCopy(allow_mask);
		if (FOnFileInfoNeeded.method.method != null)
			FOnFileInfoNeeded.invoke(this, name, fileInfo, allow_mask);
	}


	/**
	 * Creates and opens the control TLS session from the template, wired to the same callbacks as
	 * in open; from then on replies and reads go through it.
	 */
	public final void establishCommandSSLSession()
	{
		FCmdSSLServer = new TElSSLServer();
		try { FCmdSSLServer.assignFromTemplate(FTplServer); } catch (EConvertError e) { throw rethrow(e); }
		FCmdSSLServer.setOnReceive(new TSBReceiveEvent(this,  "handleSSLServerReceive", new Class[] {DestructibleObject.class, byte[].class, int.class, TSBInteger.class}));
		FCmdSSLServer.setOnSend(new TSBSendEvent(this,  "handleSSLServerSend", new Class[] {DestructibleObject.class, byte[].class}));
		FCmdSSLServer.setOnData(new TSBDataEvent(this,  "handleSSLServerData", new Class[] {DestructibleObject.class, byte[].class}));
		FCmdSSLServer.setOnOpenConnection(new TSBOpenConnectionEvent(this,  "handleSSLServerOpenConnection", new Class[] {DestructibleObject.class}));
		FCmdSSLServer.setOnCloseConnection(new TSBCloseConnectionEvent(this,  "handleSSLServerCloseConnection", new Class[] {DestructibleObject.class, TSBCloseReason.class}));
		FCmdSSLServer.setOnCertificateValidate(new TSBCertificateValidateEvent(this,  "handleSSLServerCertificateValidate", new Class[] {DestructibleObject.class, TElX509Certificate.class, TElX509CertificateValidateResult.class}));
		if ((getRemoteSigningParams().getCertificateIndex() >= 0) && (FOnRemoteSign.method.method != null))
		{
			FCmdSSLServer.setOnRemoteSign(new TSBSSLRemoteSignEvent(this,  "handleSSLServerRemoteSign", new Class[] {DestructibleObject.class, TElPublicKeyMaterial.class, TElPublicKeyCrypto.class, byte[].class}));
			FCmdSSLServer.setOnRemoteDecrypt(new TSBSSLRemoteDecryptEvent(this,  "handleSSLServerRemoteDecrypt", new Class[] {DestructibleObject.class, TElPublicKeyMaterial.class, TElPublicKeyCrypto.class, byte[].class}));
		}
			
		if (FOnEstablishSecureConnection.method.method != null)
			FOnEstablishSecureConnection.invoke(this, FCmdSSLServer);
		FCmdSSLServer.open();
		// Set only after open, so the 234 already queued in FReplySpool leaves in plain text,
		// ahead of the TLS records that land in the same spool.
		FControlChannelEncrypted = true;
	}


	public boolean getActive()
	{
		return  FActive;
	}

	public boolean getControlChannelEncrypted()
	{
		return  FControlChannelEncrypted;
	}

	/**
	 * Returns 0 while the control channel has no TLS session.
	 */
	public final short getControlChannelSSLCipherSuite()
	{
		if (FCmdSSLServer == null)
			return (short)0;
		else
			return  FCmdSSLServer.getCipherSuite();
	}

	public final short getControlChannelSSLCompressionAlgorithm()
	{
		if (FCmdSSLServer == null)
			return (short)0;
		else
			return  FCmdSSLServer.getCompressionAlgorithm();
	}

	public final TElSSLConnectionInfo getControlChannelSSLConnectionInfo()
	{
		if (FCmdSSLServer == null)
			return null;
		else
			return  FCmdSSLServer.getConnectionInfo();
	}

	/**
	 * Returns 1 while there is no control TLS session, otherwise the version reported by the
	 * session.
	 */
	public final short getControlChannelSSLVersion()
	{
		if (FCmdSSLServer == null)
			return (short)1;
		else
			return  FCmdSSLServer.getCurrentVersion();
	}

	public boolean getDataChannelEncrypted()
	{
		return  FDataChannelEncrypted;
	}

	public final short getDataChannelSSLCipherSuite()
	{
		if (FDataSSLServer == null)
			return (short)0;
		else
			return  FDataSSLServer.getCipherSuite();
	}

	public final short getDataChannelSSLCompressionAlgorithm()
	{
		if (FDataSSLServer == null)
			return (short)0;
		else
			return  FDataSSLServer.getCompressionAlgorithm();
	}

	public final TElSSLConnectionInfo getDataChannelSSLConnectionInfo()
	{
		if (FDataSSLServer == null)
			return null;
		else
			return  FDataSSLServer.getConnectionInfo();
	}

	public final short getDataChannelSSLVersion()
	{
		if (FDataSSLServer == null)
			return (short)1;
		else
			return  FDataSSLServer.getCurrentVersion();
	}

	public String getLastCommand()
	{
		return  FLastCommand;
	}

	public String getLastTransferCommand()
	{
		return  FLastTransferCommand;
	}

	public TElFTPSServerMessageTable getMessageTable()
	{
		return  FMessageTable;
	}

	/**
	 * The TLS getters from here on read the template server, so they describe the settings that
	 * new sessions will use.
	 */
	public final TSBAuthenticationLevel getAuthenticationLevel()
	{
		return  FTplServer.getAuthenticationLevel();
	}

	public final boolean getClientAuthentication()
	{
		return  FTplServer.getClientAuthentication();
	}

	public final TElCustomCertStorage getClientCertStorage()
	{
		return  FTplServer.getClientCertStorage();
	}

	public final boolean getForceCertificateChain()
	{
		return  FTplServer.getForceCertificateChain();
	}

	public final TElCustomCertStorage getCertStorage()
	{
		return  FTplServer.getCertStorage();
	}

	public final boolean getCipherSuite(short index)
	{
		return  FTplServer.getCipherSuite(index);
	}

	public final int getCipherSuitePriority(short index)
	{
		return  FTplServer.getCipherSuitePriority(index);
	}

	public final boolean getCompressionAlgorithm(short index)
	{
		return  FTplServer.getCompressionAlgorithm(index);
	}

	public boolean getExtPassiveOnly()
	{
		return  FExtPassiveOnly;
	}

	public boolean getImplicitSSL()
	{
		return  FImplicitSSL;
	}

	public boolean getASCIIMode()
	{
		return  FASCIIMode;
	}

	public boolean getAuthenticated()
	{
		return  FAuthenticated;
	}

	/**
	 * Event getters build a new event object and fill it from the stored handler with fpcDeepCopy;
	 * the matching setter is how a handler is installed.
	 */
	public TNotifyEvent getOnAbortTransfer()
	{
		TNotifyEvent r = new TNotifyEvent();
		FOnAbortTransfer.fpcDeepCopy(r);
		return r;
	}

	public TNotifyEvent getOnClose()
	{
		TNotifyEvent r = new TNotifyEvent();
		FOnClose.fpcDeepCopy(r);
		return r;
	}

	public TSBFTPSServerCertificateValidateEvent getOnCertificateValidate()
	{
		TSBFTPSServerCertificateValidateEvent r = new TSBFTPSServerCertificateValidateEvent();
		FOnCertificateValidate.fpcDeepCopy(r);
		return r;
	}

	public TSBFTPSServerBeforeSendReplyEvent getOnBeforeSendReply()
	{
		TSBFTPSServerBeforeSendReplyEvent r = new TSBFTPSServerBeforeSendReplyEvent();
		FOnBeforeSendReply.fpcDeepCopy(r);
		return r;
	}

	public TSBFTPSServerDirectoryRequestEvent getOnChangeDirectoryRequest()
	{
		TSBFTPSServerDirectoryRequestEvent r = new TSBFTPSServerDirectoryRequestEvent();
		FOnChangeDirectoryRequest.fpcDeepCopy(r);
		return r;
	}
	
    /**
     * Protocol versions are read from the template that new sessions are created from.
     */
    public final short getVersions() {
    	return FTplServer.getVersions();
    }

	public final TElSessionPool getSessionPool() {
		return FTplServer.getSessionPool();
	}

	public final TElRemoteSigningParams getRemoteSigningParams() {
		return FTplServer.getRemoteSigningParams();
	}
	
    public String getSystemType() {
		return this.FSystemType;
    }
    
	/**
	 * A transfer counts as running from the moment a transfer command sets its flag until
	 * transferCompleted or abortTransfer clears it.
	 */
	public final boolean getTransferInProgress() {
		return FDownloadInProgress || FUploadInProgress;
	}

	// Formats one entry of a Unix-style directory listing; a null entry yields the "total" header line
	public final String listLineForFile(TElFTPSServerFileInfo fileinfo) {
		String result;
		if (fileinfo != null) {
			// Without explicit Unix permissions, directories (type ordinal 1) show octal 01777 and
			// everything else 0777.
			result = SBFTPSCommon.unixPermissionsToStringRwx(fileinfo.attributeIncluded(32) ? fileinfo.getUnixPermissions() : ((fileinfo.getFileType().fpcOrdinal() != 1) ? 0777 : 01777));
			result = result + "    1";
			result = result + " user    ";
			result = result + " group     ";
			// The size is padded on the left to 12 characters, so 1234 becomes eight spaces
			// followed by 1234.
			String s = SBStrUtils.intToStr(fileinfo.getSize());
			while (!((s == null) || (s.length() >= 12)))
				s = " " + s;
			result = result + s + " ";
			// The month table is indexed directly by getMonth(), so it must hold an entry for every
			// value that call can return.
			result = result + listLineForFile$$334$Monthes[fileinfo.getModificationDate().getMonth()] + " ";
			// The day of the month is right-aligned in 4 characters, so 5 becomes three spaces
			// followed by 5.
			s = SBStrUtils.intToStr(fileinfo.getModificationDate().getDate());
			while (!((s == null) || (s.length() >= 4)))
				s = " " + s;
			result = result + s;
			// Entries modified within the last 180 days, compared with UTC now, show HH:MM, and
			// older ones show the year; a change yesterday at 9:05 gives " 09:05 ".
			if (!SBDateUtils.dateTimeBefore(fileinfo.getModificationDate(), SBDateUtils.dateTimeAddDays(SBDateUtils.dateTimeUtcNow(), -180))) {
				s = SBStrUtils.intToStr(SBDateUtils.dateTimeGetHour(fileinfo.getModificationDate()));
				while (!((s == null) || (s.length() >= 2)))
					s = "0" + s;
				result = result + " " + s;
				s = SBStrUtils.intToStr(SBDateUtils.dateTimeGetMinute(fileinfo.getModificationDate()));
				while (!((s == null) || (s.length() >= 2)))
					s = "0" + s;
				result = result + ":" + s + " ";
			} else {
				// getYear() gets 1900 added to give the calendar year.
				result = result + " " + SBStrUtils.intToStr(fileinfo.getModificationDate().getYear() + 1900) + " ";
			}
			result = result + fileinfo.getName() + "\r\n";
		}
		else
			result = "total 8\r\n";
		return result;
	}
	
	public TSBReceiveEvent getOnCmdReceive()
	{
		TSBReceiveEvent ev = new TSBReceiveEvent();
		FOnCmdReceive.fpcDeepCopy(ev);
		return ev;
	}

	public TSBSendEvent getOnCmdSend()
	{
		TSBSendEvent ev = new TSBSendEvent();
		FOnCmdSend.fpcDeepCopy(ev);
		return ev;
	}

	public TSBFTPSServerCommandProcessedEvent getOnCommandProcessed()
	{
		TSBFTPSServerCommandProcessedEvent ev = new TSBFTPSServerCommandProcessedEvent();
		FOnCommandProcessed.fpcDeepCopy(ev);
		return ev;
	}		

	public TSBFTPSServerCommandReceivedEvent getOnCommandReceived()
	{
		TSBFTPSServerCommandReceivedEvent ev = new TSBFTPSServerCommandReceivedEvent();
		FOnCommandReceived.fpcDeepCopy(ev);
		return ev;
	}		

	public TSBFTPSServerCommandUnhandledEvent getOnCommandUnhandled()
	{
		TSBFTPSServerCommandUnhandledEvent ev = new TSBFTPSServerCommandUnhandledEvent();
		FOnCommandUnhandled.fpcDeepCopy(ev);
		return ev;
	}		

	public TSBFTPSServerDataConnectionCloseEvent getOnDataConnectionClose()
	{
		TSBFTPSServerDataConnectionCloseEvent ev = new TSBFTPSServerDataConnectionCloseEvent();
		FOnDataConnectionClose.fpcDeepCopy(ev);
		return ev;
	}		

	public TSBFTPSServerDataConnectionNeededEvent getOnDataConnectionNeeded()
	{
		TSBFTPSServerDataConnectionNeededEvent ev = new TSBFTPSServerDataConnectionNeededEvent();
		FOnDataConnectionNeeded.fpcDeepCopy(ev);
		return ev;
	}		

	public TSBFTPSServerDataPortChangeEvent getOnDataPortChange()
	{
		TSBFTPSServerDataPortChangeEvent ev = new TSBFTPSServerDataPortChangeEvent();
		FOnDataPortChange.fpcDeepCopy(ev);
		return ev;
	}		

	public TSBReceiveEvent getOnDataReceive()
	{
		TSBReceiveEvent ev = new TSBReceiveEvent();
		FOnDataReceive.fpcDeepCopy(ev);
		return ev;
	}

	public TSBSendEvent getOnDataSend()
	{
		TSBSendEvent ev = new TSBSendEvent();
		FOnDataSend.fpcDeepCopy(ev);
		return ev;
	}

	public TSBFTPSServerEstablishSecureConnectionEvent getOnEstablishSecureConnection()
	{
		TSBFTPSServerEstablishSecureConnectionEvent ev = new TSBFTPSServerEstablishSecureConnectionEvent();
		FOnEstablishSecureConnection.fpcDeepCopy(ev);
		return ev;
	}		

	public TSBFTPSServerExtPassiveModeRequestEvent getOnExtPassiveModeRequest()
	{
		TSBFTPSServerExtPassiveModeRequestEvent ev = new TSBFTPSServerExtPassiveModeRequestEvent();
		FOnExtPassiveModeRequest.fpcDeepCopy(ev);
		return ev;
	}		

	public TSBFTPSServerFileAllocateEvent getOnFileAllocate()
	{
		TSBFTPSServerFileAllocateEvent ev = new TSBFTPSServerFileAllocateEvent();
		FOnFileAllocate.fpcDeepCopy(ev);
		return ev;
	}		

	public TSBFTPSServerFileRequestEvent getOnFileAppendRequest()
	{
		TSBFTPSServerFileRequestEvent ev = new TSBFTPSServerFileRequestEvent();
		FOnFileAppendRequest.fpcDeepCopy(ev);
		return ev;
	}		

	public TSBFTPSServerFileInfoNeededEvent getOnFileInfoNeeded()
	{
		TSBFTPSServerFileInfoNeededEvent ev = new TSBFTPSServerFileInfoNeededEvent();
		FOnFileInfoNeeded.fpcDeepCopy(ev);
		return ev;
	}		

	public TNotifyEvent getOnFileListCompleted()
	{
		TNotifyEvent ev = new TNotifyEvent();
		FOnFileListCompleted.fpcDeepCopy(ev);
		return ev;
	}		

	public TSBFTPSServerFileListItemRequestEvent getOnFileListItemRequest()
	{
		TSBFTPSServerFileListItemRequestEvent ev = new TSBFTPSServerFileListItemRequestEvent();
		FOnFileListItemRequest.fpcDeepCopy(ev);
		return ev;
	}		

	public TSBFTPSServerDirectoryRequestEvent getOnFileListRequest()
	{
		TSBFTPSServerDirectoryRequestEvent ev = new TSBFTPSServerDirectoryRequestEvent();
		FOnFileListRequest.fpcDeepCopy(ev);
		return ev;
	}		

	public TSBFTPSServerFileRequestEvent getOnFileRemoveRequest()
	{
		TSBFTPSServerFileRequestEvent ev = new TSBFTPSServerFileRequestEvent();
		FOnFileRemoveRequest.fpcDeepCopy(ev);
		return ev;
	}		

	public TSBFTPSServerFileRenameRequestEvent getOnFileRenameRequest()
	{
		TSBFTPSServerFileRenameRequestEvent ev = new TSBFTPSServerFileRenameRequestEvent();
		FOnFileRenameRequest.fpcDeepCopy(ev);
		return ev;
	}		

	public TSBFTPSServerFileRequestEvent getOnFileRetrieveRequest()
	{
		TSBFTPSServerFileRequestEvent ev = new TSBFTPSServerFileRequestEvent();
		FOnFileRetrieveRequest.fpcDeepCopy(ev);
		return ev;
	}		

	public TSBFTPSServerFileRequestEvent getOnFileStoreRequest()
	{
		TSBFTPSServerFileRequestEvent ev = new TSBFTPSServerFileRequestEvent();
		FOnFileStoreRequest.fpcDeepCopy(ev);
		return ev;
	}		

	public TSBFTPSServerDirectoryRequestEvent getOnMakeDirectoryRequest()
	{
		TSBFTPSServerDirectoryRequestEvent ev = new TSBFTPSServerDirectoryRequestEvent();
		FOnMakeDirectoryRequest.fpcDeepCopy(ev);
		return ev;
	}		

	public TNotifyEvent getOnOpen()
	{
		TNotifyEvent ev = new TNotifyEvent();
		FOnOpen.fpcDeepCopy(ev);
		return ev;
	}		

	public TSBFTPSServerPassiveModeRequestEvent getOnPassiveModeRequest()
	{
		TSBFTPSServerPassiveModeRequestEvent ev = new TSBFTPSServerPassiveModeRequestEvent();
		FOnPassiveModeRequest.fpcDeepCopy(ev);
		return ev;
	}		

	public TSBFTPSServerPasswordAuthEvent getOnPasswordAuth()
	{
		TSBFTPSServerPasswordAuthEvent ev = new TSBFTPSServerPasswordAuthEvent();
		FOnPasswordAuth.fpcDeepCopy(ev);
		return ev;
	}		

	public TSBSSLRemoteDecryptEvent getOnRemoteDecrypt()
	{
		TSBSSLRemoteDecryptEvent ev = new TSBSSLRemoteDecryptEvent();
		FOnRemoteDecrypt.fpcDeepCopy(ev);
		return ev;
	}		

	public TSBSSLRemoteSignEvent getOnRemoteSign()
	{
		TSBSSLRemoteSignEvent ev = new TSBSSLRemoteSignEvent();
		FOnRemoteSign.fpcDeepCopy(ev);
		return ev;
	}		

	public TSBFTPSServerDirectoryRequestEvent getOnRemoveDirectoryRequest()
	{
		TSBFTPSServerDirectoryRequestEvent ev = new TSBFTPSServerDirectoryRequestEvent();
		FOnRemoveDirectoryRequest.fpcDeepCopy(ev);
		return ev;
	}		

	public TSBFTPSServerRestartTransferRequestEvent getOnRestartTransferRequest()
	{
		TSBFTPSServerRestartTransferRequestEvent ev = new TSBFTPSServerRestartTransferRequestEvent();
		FOnRestartTransferRequest.fpcDeepCopy(ev);
		return ev;
	}		

	public TSBFTPSServerSiteCommandEvent getOnSiteCommand()
	{
		TSBFTPSServerSiteCommandEvent ev = new TSBFTPSServerSiteCommandEvent();
		FOnSiteCommand.fpcDeepCopy(ev);
		return ev;
	}		

	public TSBFTPSServerInformationRequestEvent getOnStatusRequest()
	{
		TSBFTPSServerInformationRequestEvent ev = new TSBFTPSServerInformationRequestEvent();
		FOnStatusRequest.fpcDeepCopy(ev);
		return ev;
	}		

	public TNotifyEvent getOnTransferCompleted()
	{
		TNotifyEvent ev = new TNotifyEvent();
		FOnTransferCompleted.fpcDeepCopy(ev);
		return ev;
	}		

	public TSBSendEvent getOnTransferDataAvailable()
	{
		TSBSendEvent ev = new TSBSendEvent();
		FOnTransferDataAvailable.fpcDeepCopy(ev);
		return ev;
	}		

	public TSBReceiveEvent getOnTransferDataNeeded()
	{
		TSBReceiveEvent ev = new TSBReceiveEvent();
		FOnTransferDataNeeded.fpcDeepCopy(ev);
		return ev;
	}		

	public TSBFTPSServerTransferProgressEvent getOnTransferProgress()
	{
		TSBFTPSServerTransferProgressEvent ev = new TSBFTPSServerTransferProgressEvent();
		FOnTransferProgress.fpcDeepCopy(ev);
		return ev;
	}		

	
	public TSBFTPSServerUsernameReceivedEvent getOnUsernameReceived()
	{
		TSBFTPSServerUsernameReceivedEvent ev = new TSBFTPSServerUsernameReceivedEvent();
		FOnUsernameReceived.fpcDeepCopy(ev);
		return ev;
	}		
	
	public TSBFTPSServerHostRequestEvent getOnVirtualHostRequest()
	{
		TSBFTPSServerHostRequestEvent ev = new TSBFTPSServerHostRequestEvent();
		FOnHostRequest.fpcDeepCopy(ev);
		return ev;
	}		

	public TSBFTPSServerDirectoryRequestEvent getOnWorkingDirectoryRequest()
	{
		TSBFTPSServerDirectoryRequestEvent ev = new TSBFTPSServerDirectoryRequestEvent();
		FOnWorkingDirectoryRequest.fpcDeepCopy(ev);
		return ev;
	}		

	public int getSecurityOptions() {
		return FSecurityOptions;
	}

	public boolean getPassiveMode() {
		return FPassiveMode;
	}

	public boolean getUseUTF8() {
		return FUseUTF8;
	}
	
	public int getTransferBlockSize() {
		return FTransferBlockSize;
	}
	static String SB_EVAL_CONTENT_TPL;

	/**
	 * Builds one MLSD or MLST fact line: each included fact as name=value; in a fixed order (type,
	 * size, modify, create, UNIX.mode), then a space, the name and CR LF. A file with type and
	 * size 10 included gives "type=file;size=10; a.txt\r\n".
	 */
	public final String mListLineForFile(TElFTPSServerFileInfo fileInfo)
	{
		String result;
		String factsStr;
		factsStr = "";
		
		// File type ordinals map to type=file (0), type=dir (1) and type=cdir (2); any other value
		// writes no type fact.
		if (fileInfo.attributeIncluded(4))
		{
			if (fileInfo.getFileType().fpcOrdinal() == 1)
			{
				String[] typeFact = new String[1];
				ArrayHelper.fillEmpty(typeFact, 0);
				typeFact[0] = "";
				ArrayHelper.concat("", "type=dir;", typeFact);
				factsStr = typeFact[0];
			}
			else if (fileInfo.getFileType().fpcOrdinal() == 0)
			{
				String[] typeFact = new String[1];
				ArrayHelper.fillEmpty(typeFact, 0);
				typeFact[0] = "";
				ArrayHelper.concat("", "type=file;", typeFact);
				factsStr = typeFact[0];
			}
			else if (fileInfo.getFileType().fpcOrdinal() == 2)
			{
				String[] typeFact = new String[1];
				ArrayHelper.fillEmpty(typeFact, 0);
				typeFact[0] = "";
				ArrayHelper.concat("", "type=cdir;", typeFact);
				factsStr = typeFact[0];
			}
		}
		
		// directories carry no size fact
		if (fileInfo.attributeIncluded(1) && fileInfo.getFileType().fpcOrdinal() != 1)
		{
			String[] sizeFact = new String[1];
			ArrayHelper.fillEmpty(sizeFact, 0);
			sizeFact[0] = factsStr;
			String[] sizeParts = new String[4];
			ArrayHelper.fillEmpty(sizeParts, 0);
			sizeParts[0] = factsStr;
			sizeParts[1] = "size=";
			sizeParts[2] = SBStrUtils.intToStr(fileInfo.getSize());
			sizeParts[3] = ";";
			ArrayHelper.concatAll(sizeFact, sizeParts);
			factsStr = sizeFact[0];
		}
		
		if (fileInfo.attributeIncluded(8))
		{
			String[] modifyFact = new String[1];
			ArrayHelper.fillEmpty(modifyFact, 0);
			modifyFact[0] = factsStr;
			String[] modifyParts = new String[4];
			ArrayHelper.fillEmpty(modifyParts, 0);
			modifyParts[0] = factsStr;
			modifyParts[1] = "modify=";
			// Dates use SBFTPSCommon's FTP time value format, the same one that MDTM replies with.
			modifyParts[2] = SBFTPSCommon.dateTimeToFTPTimeVal(fileInfo.getModificationDate());
			modifyParts[3] = ";";
			ArrayHelper.concatAll(modifyFact, modifyParts);
			factsStr = modifyFact[0];
		}
		
		if (fileInfo.attributeIncluded(16))
		{
			String[] createFact = new String[1];
			ArrayHelper.fillEmpty(createFact, 0);
			createFact[0] = factsStr;
			String[] createParts = new String[4];
			ArrayHelper.fillEmpty(createParts, 0);
			createParts[0] = factsStr;
			createParts[1] = "create=";
			createParts[2] = SBFTPSCommon.dateTimeToFTPTimeVal(fileInfo.getCreationDate());
			createParts[3] = ";";
			ArrayHelper.concatAll(createFact, createParts);
			factsStr = createFact[0];
		}
		
		if (fileInfo.attributeIncluded(32))
		{
			String[] modeFact = new String[1];
			ArrayHelper.fillEmpty(modeFact, 0);
			modeFact[0] = factsStr;
			String[] modeParts = new String[4];
			ArrayHelper.fillEmpty(modeParts, 0);
			modeParts[0] = factsStr;
			modeParts[1] = "UNIX.mode=";
			modeParts[2] = SBFTPSCommon.unixPermissionsToStringOct(fileInfo.getUnixPermissions());
			modeParts[3] = ";";
			ArrayHelper.concatAll(modeFact, modeParts);
			factsStr = modeFact[0];
		}
		
		String[] line = new String[1];
		ArrayHelper.fillEmpty(line, 0);
		line[0] = factsStr;
		String[] lineParts = new String[4];
		ArrayHelper.fillEmpty(lineParts, 0);
		lineParts[0] = factsStr;
		lineParts[1] = " ";
		lineParts[2] = fileInfo.getName();
		lineParts[3] = "\r\n";
		ArrayHelper.concatAll(line, lineParts);
		result = line[0];
		return result;
	}

	/**
	 * Starts a session: checks the license and the required handlers, resets all per-session
	 * state, optionally starts implicit TLS on the control channel, then queues the 220 greeting.
	 */
	public final void open()
	{
		try
		{
			// Throws EElLicenseError when a license key is set but swSPackageIncluded(10) is
			// false.
			SBUtils.checkLicenseKey();
			if (SBUtils.swSLicenseKeySet() && !SBUtils.swSPackageIncluded(10))
				throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");
			if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "Open", "Opening connection");
			// The command, data and transfer I/O handlers are all required; each missing pair
			// throws the same error.
			if (FOnCmdReceive.method.method == null || FOnCmdSend.method.method == null)
				throw new EElFTPSServerError("Receive or send handler not set");
			if (FOnDataReceive.method.method == null || FOnDataSend.method.method == null)
				throw new EElFTPSServerError("Receive or send handler not set");
			if (FOnTransferDataNeeded.method.method == null || FOnTransferDataAvailable.method.method == null)
				throw new EElFTPSServerError("Receive or send handler not set");
			if (FMessageTable == null)
				throw new EElFTPSServerError("No message table assigned");
			if (FActive)
				throw new EElFTPSServerError("Server is already open");
			// Reseeds the random generator before any TLS session is created.
			SBRandom.sbRndSeed(SBUtils.emptyArray());
			FControlChannelEncrypted = false;
			FClearingControlChannel = false;
			FDataChannelEncrypted = false;
			FEncryptDataChannel = false;
			FControlChannelClosed = false;
			FDataChannelStatus = TSBFTPSInternalConnectionStatus.fcisNotConnected;
			FPassiveMode = false;
			FExtPassiveOnly = false;
			// Fresh control spools for the new session; the data spool lengths are reset but their
			// buffers are kept.
			FCommandSpool = new byte [0];
			FReplySpool = new byte [0];
			FReplySSLSpool = new byte [0];
			FDataInSpoolLen = 0;
			FDataOutSpoolLen = 0;
			FReplySent = false;
			FWasRNFR = false;
			FActive = true;
			if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
			{
				String[] implicitMsg = new String[1];
				ArrayHelper.fillEmpty(implicitMsg, 0);
				implicitMsg[0] = "";
				ArrayHelper.concat("ImplicitSSL: ", SBUtils.sbBoolToStr(FImplicitSSL), implicitMsg);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "Open", implicitMsg[0]);
				String[] encryptionMsg = new String[1];
				ArrayHelper.fillEmpty(encryptionMsg, 0);
				encryptionMsg[0] = "";
				ArrayHelper.concat("Encryption in SecurityOptions: ", SBUtils.sbBoolToStr((FSecurityOptions & 2) != 0), encryptionMsg);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "Open", encryptionMsg[0]);
			}
			// Implicit TLS also needs bit 2 of FSecurityOptions; without it the session starts in
			// plain text although FImplicitSSL is set.
			if (FImplicitSSL)
			{
				if ((FSecurityOptions & 2) != 0)
				{
					{
						FCmdSSLServer = new TElSSLServer();
						try { FCmdSSLServer.assignFromTemplate(FTplServer); } catch (EConvertError e) { throw rethrow(e); }
						// Class.forName("[B") is byte[].class; the listed parameter types must
						// match the callback signatures for the events to bind.
						FCmdSSLServer.setOnReceive(new TSBReceiveEvent(this, "handleSSLServerReceive", new Class [] { DestructibleObject.class, Class.forName("[B") , Integer.TYPE, TSBInteger.class}));
						FCmdSSLServer.setOnSend(new TSBSendEvent(this, "handleSSLServerSend", new Class [] { DestructibleObject.class, Class.forName("[B") }));
						FCmdSSLServer.setOnData(new TSBDataEvent(this, "handleSSLServerData", new Class [] { DestructibleObject.class, Class.forName("[B") }));
						FCmdSSLServer.setOnOpenConnection(new TSBOpenConnectionEvent(this, "handleSSLServerOpenConnection", new Class [] { DestructibleObject.class }));
						FCmdSSLServer.setOnCloseConnection(new TSBCloseConnectionEvent(this, "handleSSLServerCloseConnection", new Class [] { DestructibleObject.class, TSBCloseReason.class}));
						FCmdSSLServer.setOnCertificateValidate(new TSBCertificateValidateEvent(this, "handleSSLServerCertificateValidate", new Class [] { DestructibleObject.class, TElX509Certificate.class, TElX509CertificateValidateResult.class}));
						if (getRemoteSigningParams().getCertificateIndex() >= 0 && FOnRemoteSign.method.method != null)
						{
							FCmdSSLServer.setOnRemoteSign(new TSBSSLRemoteSignEvent(this, "handleSSLServerRemoteSign", new Class [] { DestructibleObject.class, TElPublicKeyMaterial.class, TElPublicKeyCrypto.class, Class.forName("[B") }));
							FCmdSSLServer.setOnRemoteDecrypt(new TSBSSLRemoteDecryptEvent(this, "handleSSLServerRemoteDecrypt", new Class [] { DestructibleObject.class, TElPublicKeyMaterial.class, TElPublicKeyCrypto.class, Class.forName("[B") }));
						}
						if (FOnEstablishSecureConnection.method.method != null)
							FOnEstablishSecureConnection.invoke(this, FCmdSSLServer);
						// The session is opened before the greeting, so the 220 reply goes into
						// FReplySSLSpool and leaves once the handshake completes.
						FCmdSSLServer.open();
					}
					FControlChannelEncrypted = true;
				}
			}
			if ((1 - (SBUtils.getTimeLen() & 0xFFFFFFFFL)) != 0)
				FMessageTable.setGreeting(String.format(SB_EVAL_CONTENT_TPL, Integer.valueOf(SBUtils.getRemainingDays())));
			if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "Open", "Calling SendReply");
			// The greeting is sent with an empty command name; the reply slot is open because
			// FReplySent was cleared above.
			sendReply(220, FMessageTable.getGreeting(), "", false);
		}
		catch (Throwable thrown)
		{
			// Any exception, including a checked one, is thrown on unchanged.
			throw rethrow(thrown);
		}
	}

	/**
	 * Moves the running transfer one step forward: completes the data connection if needed, moves
	 * payload in the transfer's direction, then sends the final reply once the data channel has
	 * closed. Exceptions become a 426 reply unless defaultExceptionHandler asks for them to be
	 * thrown on.
	 */
	public final void performTransfer()
	{
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			String[] statusMsg = new String[1];
			ArrayHelper.fillEmpty(statusMsg, 0);
			statusMsg[0] = "";
			ArrayHelper.concat("DataChannelStatus: ", SBStrUtils.intToStr(FDataChannelStatus.fpcOrdinal()), statusMsg);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "PerformTransfer", statusMsg[0]);
		}
		try 
		{
			// Ordinals 0 to 2 go to checkDataConnection, and the step ends unless the status has
			// reached ordinal 3 afterwards.
			if (FDataChannelStatus.fpcOrdinal() == 0 || FDataChannelStatus.fpcOrdinal() == 1 || FDataChannelStatus.fpcOrdinal() == 2)
			{
				checkDataConnection();
				if (FDataChannelStatus.fpcOrdinal() != 3)
					return;
			}
			if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
			{
				String[] finishedMsg = new String[1];
				ArrayHelper.fillEmpty(finishedMsg, 0);
				finishedMsg[0] = "";
				ArrayHelper.concat("TransferFinished: ", SBUtils.sbBoolToStr(FTransferFinished), finishedMsg);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "PerformTransfer", finishedMsg[0]);
				String[] downloadMsg = new String[1];
				ArrayHelper.fillEmpty(downloadMsg, 0);
				downloadMsg[0] = "";
				ArrayHelper.concat("DownloadInProgress: ", SBUtils.sbBoolToStr(FDownloadInProgress), downloadMsg);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "PerformTransfer", downloadMsg[0]);
				String[] dataFinishedMsg = new String[1];
				ArrayHelper.fillEmpty(dataFinishedMsg, 0);
				dataFinishedMsg[0] = "";
				ArrayHelper.concat("TransferDataFinished: ", SBUtils.sbBoolToStr(FTransferDataFinished), dataFinishedMsg);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "PerformTransfer", dataFinishedMsg[0]);
				String[] uploadMsg = new String[1];
				ArrayHelper.fillEmpty(uploadMsg, 0);
				uploadMsg[0] = "";
				ArrayHelper.concat("UploadInProgress: ", SBUtils.sbBoolToStr(FUploadInProgress), uploadMsg);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "PerformTransfer", uploadMsg[0]);
			}
			if (FTransferFinished)
			{
			}
			else
				if (FDownloadInProgress)
				{
					// Download: keeps the output spool filled from the host or from list items
					// until FTransferDataFinished marks the end.
					if (!FTransferDataFinished)
						transferDataNeeded();
					// With TLS, pending input is decrypted first, then output is sent, then more
					// raw input is read.
					if (FDataChannelEncrypted)
					{
						while (FDataInSSLSpoolLen > 0)
							FDataSSLServer.dataAvailable();
						sendData();
						receiveData();
					}
					else
						sendData();
					// A download ends when no more data is coming and the output spool is empty. A
					// plain channel is marked disconnected; a TLS channel starts its shutdown and
					// waits in the branch below.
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
				else
					if (FUploadInProgress)
					{
						// Upload: reads from the socket, through TLS when it is used, and passes
						// what arrived to FOnTransferDataAvailable until the channel reports its
						// end.
						if (FDataChannelEncrypted)
						{
							receiveData();
							while (FDataInSSLSpoolLen > 0)
								FDataSSLServer.dataAvailable();
							sendData();
						}
						else
							receiveData();
						if (!FTransferDataFinished)
							transferDataAvailable();
						if (FTransferDataFinished)
							FTransferFinished = true;
					}
			if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
			{
				String[] statusMsg = new String[1];
				ArrayHelper.fillEmpty(statusMsg, 0);
				statusMsg[0] = "";
				ArrayHelper.concat("DataChannelStatus: ", SBStrUtils.intToStr(FDataChannelStatus.fpcOrdinal()), statusMsg);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "PerformTransfer", statusMsg[0]);
				String[] abortedMsg = new String[1];
				ArrayHelper.fillEmpty(abortedMsg, 0);
				abortedMsg[0] = "";
				ArrayHelper.concat("TransferAborted: ", SBUtils.sbBoolToStr(FTransferAborted), abortedMsg);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "PerformTransfer", abortedMsg[0]);
				String[] finishedMsg = new String[1];
				ArrayHelper.fillEmpty(finishedMsg, 0);
				finishedMsg[0] = "";
				ArrayHelper.concat("TransferFinished: ", SBUtils.sbBoolToStr(FTransferFinished), finishedMsg);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "PerformTransfer", finishedMsg[0]);
			}
			// status 4: the data channel's SSL session is shutting down
			if (FDataChannelStatus.fpcOrdinal() == 4)
			{
				// Keeps pumping the TLS shutdown until the session is inactive and its last
				// records are sent; only then are the final reply and the channel reset done.
				receiveData();
				if (FDataSSLServer.getActive())
					FDataSSLServer.dataAvailable();
				sendData();
				if (FDataSSLServer.getActive() || FDataOutSSLSpoolLen != 0)
					return;
				transferCompleted();
				dataConnectionClosed(true);
			}
			else
				if (FTransferAborted)
				{
					// A progress handler asked to stop: clear the state, drop the data channel and
					// answer the transfer with 426.
					abortTransfer();
					dataConnectionClosed(true);
					sendCommandReply(FLastCommand, "", 426);
				}
				else
					if (FTransferFinished && FDataChannelStatus.fpcOrdinal() == 5)
					{
						// Finished with status ordinal 5, as set by closeDataConnection or by the
						// download end above: send the final reply and reset the channel.
						transferCompleted();
						dataConnectionClosed(true);
					}
		}
		catch (Exception e)
		{
			// When defaultExceptionHandler returns true the exception is thrown on; otherwise the
			// transfer is aborted and reported as 426.
			if (SBBaseClasses.defaultExceptionHandler(e, this.getInternalObjectID()))
				throw e;
			else
			{
				abortTransfer();
				dataConnectionClosed(true);
				sendCommandReply(FLastCommand, "", 426);
			}
		}
	}

	/**
	 * Resets every spool length and transfer flag and records the current TYPE for the new
	 * transfer. Transfer commands call it after the data connection check and before setting their
	 * own progress flag.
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
		FCurrentASCIIMode = FASCIIMode;
	}

    /**
     * Parses one control line, passed without its line end, into an upper-cased verb and an
     * argument, lets FOnCommandReceived cancel it, then sends it to the handler for its verb.
     */
    public void processCommand(byte[] cmd, int offset, int length) {
        TSBBoolean cancel = new TSBBoolean();
        byte[] buffer = new byte[0];
        TElDumper dumper = SBDumper.Dumper;
        if (dumper != null) {
            if (dumper.getLevel().fpcOrdinal() != 0) {
                buffer = (byte[]) ArrayHelper.setLength(buffer, new byte[length], false, true);
                SBBufferUtils.sbMove(cmd, offset, buffer, 0, length);
                TElDumper logDumper = SBDumper.Dumper;
                TSBDumperDetailLevel level = TSBDumperDetailLevel.ddlDebug;
                String objectId = getInternalObjectID();
                String[] message = new String[1];
                ArrayHelper.clearString(message, 0);
                message[0] = "";
                ArrayHelper.concat("Command: ", SBUtils.stringOfBytes(buffer), message);
                logDumper.writeString(level, objectId, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommand", message[0]);
            }
        }
        // skip leading Telnet control bytes
        while ((length > 0) && ((cmd[offset] & 255) >= 240)) {
            offset++;
            length--;
        }
        // The verb is every byte up to the first whitespace, so "retr  a.txt " gives the verb
        // RETR.
        int i = 0;
        while ((length > i) && (!(SBFTPSCommon.isWhitespace((byte) (cmd[offset + i] & 255))))) {
            i++;
        }
        buffer = (byte[]) ArrayHelper.setLength(buffer, new byte[i], false, true);
        SBBufferUtils.sbMove(cmd, offset, buffer, 0, i);
        String command = SBStrUtils.upperCase(SBUtils.stringOfBytes(buffer));
        String arg;
        // The argument starts one byte after the verb, so extra separator spaces stay at its
        // front: "retr  a.txt " gives " a.txt" after the trailing trim.
        if (i < length) {
            int bl = (length - i) - 1;
            buffer = (byte[]) ArrayHelper.setLength(buffer, new byte[bl], false, true);
            SBBufferUtils.sbMove(cmd, offset + i + 1, buffer, 0, bl);
            int aStrLength = 0;
            if (buffer != null) {
                aStrLength = buffer.length;
            }
            // trim trailing whitespace
            while (aStrLength > 0) {
                if (!(SBFTPSCommon.isWhitespace((byte) (buffer[aStrLength - 1] & 255)))) {
                    break;
                }
                aStrLength--;
            }
            buffer = (byte[]) ArrayHelper.setLength(buffer, new byte[aStrLength], false, true);
            // Only the argument is decoded with the UTF-8 or default setting; the verb is
            // converted byte by byte.
            arg = convertStringToLocal(buffer);
        } else {
            arg = "";
        }

        // Opens the reply slot for this command and records its name for replies that use
        // FLastCommand.
        this.FReplySent = false;
        this.FLastCommand = command;
        if (FOnCommandReceived.method.method != null) {
            TSBBoolean.assign(false).fpcDeepCopy(cancel);
            FOnCommandReceived.invoke(this, command, arg, cancel);
            // A cancelled command gets no reply here and keeps any pending RNFR state.
            if (TSBBoolean.assign(cancel)) {
                return;
            }
        }

        // Any verb other than RNTO ends a rename, so RNFR must be followed directly by RNTO.
        if ((FWasRNFR) && (SBStrUtils.compareStr(command, "RNTO") != 0)) {
            FWasRNFR = false;
            this.FRenameFrom = "";
        }

        if (SBStrUtils.compareStr(command, "CWD") == 0) {
            processCommandCwd(arg);
        } else if (SBStrUtils.compareStr(command, "PWD") == 0) {
            processCommandPwd(arg);
        } else if (SBStrUtils.compareStr(command, "LIST") == 0) {
            processCommandList(arg);
        } else if (SBStrUtils.compareStr(command, "DELE") == 0) {
            processCommandDele(arg);
        } else if (SBStrUtils.compareStr(command, "ABOR") == 0) {
            processCommandAbor(arg);
        } else if (SBStrUtils.compareStr(command, "MDTM") == 0) {
            processCommandMdtm(arg);
        } else if (SBStrUtils.compareStr(command, "MKD") == 0) {
            processCommandMkd(arg);
        } else if (SBStrUtils.compareStr(command, "NLST") == 0) {
            processCommandNlst(arg);
        } else if (SBStrUtils.compareStr(command, "MLST") == 0) {
            processCommandMlst(arg);
        } else if (SBStrUtils.compareStr(command, "MLSD") == 0) {
            processCommandMlsd(arg);
        } else if (SBStrUtils.compareStr(command, "PASS") == 0) {
            processCommandPass(arg);
        } else if (SBStrUtils.compareStr(command, "PASV") == 0) {
            processCommandPasv(arg);
        } else if (SBStrUtils.compareStr(command, "PORT") == 0) {
            processCommandPort(arg);
        } else if (SBStrUtils.compareStr(command, "QUIT") == 0) {
            processCommandQuit(arg);
        } else if (SBStrUtils.compareStr(command, "RETR") == 0) {
            processCommandRetr(arg);
        } else if (SBStrUtils.compareStr(command, "RMD") == 0) {
            processCommandRmd(arg);
        } else if (SBStrUtils.compareStr(command, "RNFR") == 0) {
            processCommandRnfr(arg);
        } else if (SBStrUtils.compareStr(command, "RNTO") == 0) {
            processCommandRnto(arg);
        } else if (SBStrUtils.compareStr(command, "SIZE") == 0) {
            processCommandSize(arg);
        } else if (SBStrUtils.compareStr(command, "ALLO") == 0) {
            processCommandAllo(arg);
        } else if (SBStrUtils.compareStr(command, "STOR") == 0) {
            processCommandStor(arg);
        } else if (SBStrUtils.compareStr(command, "APPE") == 0) {
            // The APPE and EPSV handlers take their argument in a TSBString holder.
            TSBString param = new TSBString();
            TSBString.assign(arg).fpcDeepCopy(param);
            processCommandAppe(param);
        } else if (SBStrUtils.compareStr(command, "TYPE") == 0) {
            processCommandType(arg);
        } else if (SBStrUtils.compareStr(command, "USER") == 0) {
            processCommandUser(arg);
        } else if (SBStrUtils.compareStr(command, "HELP") == 0) {
            processCommandHelp(arg);
        } else if (SBStrUtils.compareStr(command, "NOOP") == 0) {
            processCommandNoop(arg);
        } else if (SBStrUtils.compareStr(command, "CDUP") == 0) {
            processCommandCdup(arg);
        } else if (SBStrUtils.compareStr(command, "STAT") == 0) {
            processCommandStat(arg);
        } else if (SBStrUtils.compareStr(command, "SYST") == 0) {
            processCommandSyst(arg);
        } else if (SBStrUtils.compareStr(command, "REST") == 0) {
            processCommandRest(arg);
        } else if (SBStrUtils.compareStr(command, "FEAT") == 0) {
            processCommandFeat(arg);
        } else if (SBStrUtils.compareStr(command, "HOST") == 0) {
            processCommandHost(arg);
        } else if (SBStrUtils.compareStr(command, "OPTS") == 0) {
            processCommandOpts(arg);
        } else if (SBStrUtils.compareStr(command, "AUTH") == 0) {
            processCommandAuth(arg);
        } else if (SBStrUtils.compareStr(command, "PBSZ") == 0) {
            processCommandPbsz(arg);
        } else if (SBStrUtils.compareStr(command, "PROT") == 0) {
            processCommandProt(arg);
        } else if (SBStrUtils.compareStr(command, "CCC") == 0) {
            processCommandCcc(arg);
        } else if (SBStrUtils.compareStr(command, "REIN") == 0) {
            processCommandRein(arg);
        } else if (SBStrUtils.compareStr(command, "MODE") == 0) {
            processCommandMode(arg);
        } else if (SBStrUtils.compareStr(command, "EPRT") == 0) {
            processCommandEPrt(arg);
        } else if (SBStrUtils.compareStr(command, "EPSV") == 0) {
            TSBString param = new TSBString();
            TSBString.assign(arg).fpcDeepCopy(param);
            processCommandEPsv(param);
        } else if (SBStrUtils.compareStr(command, "SITE") == 0) {
            processCommandSite(arg);
        } else {
            // Unknown verb: the host may handle it and set cancel to suppress the 502.
            TSBBoolean.assign(false).fpcDeepCopy(cancel);
            if (FOnCommandUnhandled.method.method != null) {
                FOnCommandUnhandled.invoke(this, FLastCommand, arg, cancel);
            }

            if (TSBBoolean.not(cancel)) {
                sendCommandReply(command, arg, 502);
            }
        }
    }


    /**
     * Handles ABOR. With a transfer running it aborts it, closes the data channel and sends 426
     * followed by 226; otherwise it sends only 226. Any argument gives 500.
     */
    public void processCommandAbor(String arg) {
        TElDumper dumper = SBDumper.Dumper;
        if (dumper != null) {
            if (dumper.getLevel().fpcOrdinal() != 0) {
                TElDumper logDumper = SBDumper.Dumper;
                TSBDumperDetailLevel level = TSBDumperDetailLevel.ddlDebug;
                String objectId = getInternalObjectID();
                String[] message = new String[1];
                ArrayHelper.clearString(message, 0);
                message[0] = "";
                ArrayHelper.concat("Param: ", arg, message);
                logDumper.writeString(level, objectId, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandAbor", message[0]);
            }
        }
        if (!FAuthenticated) {
            sendCommandReply("ABOR", "", 530);
            return;
        }
        if (arg == null || arg.length() <= 0) {
            if (getTransferInProgress()) {
                abortTransfer();
                dataConnectionClosed(true);
                sendCommandReply("ABOR", arg, 426);
                // Opens the reply slot again so the 226 after the 426 is also sent.
                this.FReplySent = false;
            }

            sendCommandReply("ABOR", arg, 226);
        } else {
            sendCommandReply("ABOR", arg, 500);
        }
    }


    /**
     * Handles ALLO: parses the size, lets FOnFileAllocate refuse it, and keeps it as FAllocateSize
     * for the next STOR or APPE.
     */
    public void processCommandAllo(String arg) {
        TSBBoolean canallocate = new TSBBoolean();
        TElDumper dumper = SBDumper.Dumper;
        if (dumper != null) {
            if (dumper.getLevel().fpcOrdinal() != 0) {
                TElDumper logDumper = SBDumper.Dumper;
                TSBDumperDetailLevel level = TSBDumperDetailLevel.ddlDebug;
                String objectId = getInternalObjectID();
                String[] message = new String[1];
                ArrayHelper.clearString(message, 0);
                message[0] = "";
                ArrayHelper.concat("Param: ", arg, message);
                logDumper.writeString(level, objectId, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandAllo", message[0]);
            }
        }
        if (!FAuthenticated) {
            sendCommandReply("ALLO", "", 530);
            return;
        }
        int replyCode = 0;

        if (getTransferInProgress()) {
            replyCode = 550;
        } else {
            // Text that does not parse maps to -1 and gets 501; since -1 is the failure value,
            // "ALLO -1" also gets 501.
            long reqSize = SBStrUtils.strToInt64Def(arg, -1L);
            if (reqSize != -1L) {
                TSBBoolean.assign(true).fpcDeepCopy(canallocate);
                if (FOnFileAllocate.method.method != null) {
                    FOnFileAllocate.invoke(this, reqSize, canallocate);
                }
            
                dumper = SBDumper.Dumper;
                if (dumper != null) {
                    if (dumper.getLevel().fpcOrdinal() != 0) {
                        TElDumper logDumper = SBDumper.Dumper;
                        TSBDumperDetailLevel level = TSBDumperDetailLevel.ddlDebug;
                        String objectId = getInternalObjectID();
                        String[] message = new String[1];
                        ArrayHelper.clearString(message, 0);
                        message[0] = "";
                        ArrayHelper.concat("Success: ", SBUtils.sbBoolToStr(TSBBoolean.assign(canallocate)), message);
                        logDumper.writeString(level, objectId, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandAllo", message[0]);
                    }
                }
                // A refusal gives 452 and leaves any earlier FAllocateSize in place.
                if (TSBBoolean.not(canallocate)) {
                    replyCode = 452;
                } else {
                    FAllocateSize = reqSize;
                    replyCode = 200;
                }
            } else {
                replyCode = 501;
            }
        }

        sendCommandReply("ALLO", arg, replyCode);
    }


    /**
     * Handles AUTH, which needs bits 4 and 2 of FSecurityOptions. TLS, TLS-C (bit 16) and SSL or
     * TLS-P (bit 32) send 234 in plain text and then switch the control channel to TLS.
     */
    public void processCommandAuth(String arg) {
        TElDumper dumper = SBDumper.Dumper;
        if (dumper != null) {
            if (dumper.getLevel().fpcOrdinal() != 0) {
                TElDumper logDumper = SBDumper.Dumper;
                TSBDumperDetailLevel level = TSBDumperDetailLevel.ddlDebug;
                String objectId = getInternalObjectID();
                String[] message = new String[1];
                ArrayHelper.clearString(message, 0);
                message[0] = "";
                ArrayHelper.concat("Param: ", arg, message);
                logDumper.writeString(level, objectId, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandAuth", message[0]);
            }
        }
        int resultCode = 0;
        if ((arg == null) || arg.length() == 0) {
            sendCommandReply("AUTH", "", 501);
            return;
        }
        if (
                ((FSecurityOptions & 4) == 0) ||
                ((FSecurityOptions & 2) == 0)
        ) {
            resultCode = 534;
            sendCommandReply("AUTH", arg, resultCode);
            return;
        }

        // The mechanism name is compared upper-cased, so "auth tls" also works.
        String proto = SBStrUtils.upperCase(arg);
        // Plain TLS leaves FEncryptDataChannel as it was; TLS-C sets clear data and SSL or TLS-P
        // set protected data.
        if (SBStrUtils.compareStr(proto, "TLS") == 0) {
            resultCode = 234;
            // 234 must be queued before establishCommandSSLSession, so that it leaves in clear
            // text ahead of the handshake.
            sendCommandReply("AUTH", arg, resultCode);
            establishCommandSSLSession();
            // The login is cleared, so USER and PASS must be sent again inside TLS.
            FAuthenticated = false;
            return;
        }

        if (SBStrUtils.compareStr(proto, "TLS-C") == 0) {
            if ((FSecurityOptions & 16) != 0) {
                resultCode = 234;
                sendCommandReply("AUTH", arg, resultCode);
                establishCommandSSLSession();
                FAuthenticated = false;
                FEncryptDataChannel = false;
                return;
            }
            resultCode = 534;
        } else {
            if (
                    (SBStrUtils.compareStr(proto, "SSL") == 0) ||
                    (SBStrUtils.compareStr(proto, "TLS-P") == 0)
            ) {
                if ((FSecurityOptions & 32) != 0) {
                    resultCode = 234;
                    sendCommandReply("AUTH", arg, resultCode);
                    establishCommandSSLSession();
                    FAuthenticated = false;
                    FEncryptDataChannel = true;
                    return;
                }
                resultCode = 534;
            } else {
                // An unknown mechanism gives 504; a known one that FSecurityOptions does not
                // enable gives 534.
                resultCode = 504;
            }
        }
        sendCommandReply("AUTH", arg, resultCode);
    }

    /**
     * Handles CCC: with TLS active it sends 200 over the encrypted channel and starts shutting the
     * session down, so later traffic is plain.
     */
    public void processCommandCcc(String arg) {
        TElDumper dumper = SBDumper.Dumper;
        if (dumper != null) {
            if (dumper.getLevel().fpcOrdinal() != 0) {
                TElDumper logDumper = SBDumper.Dumper;
                TSBDumperDetailLevel level = TSBDumperDetailLevel.ddlDebug;
                String objectId = getInternalObjectID();
                String[] message = new String[1];
                ArrayHelper.clearString(message, 0);
                message[0] = "";
                ArrayHelper.concat("Param: ", arg, message);
                logDumper.writeString(level, objectId, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandCcc", message[0]);
            }
        }
        if (!FAuthenticated) {
            sendCommandReply("OPTS", "", 530);
            return;
        }

        int replyCode = 0;
        String command = "CCC";

        // When bit 4 or bit 8 is missing the reply is 534, looked up under the AUTH command name.
        if (
                ((FSecurityOptions & 4) == 0) ||
                ((FSecurityOptions & 8) == 0)
        ) {
            command = "AUTH";
            replyCode = 534;
        } else
        if ((arg != null) && (arg.length() > 0)) {
            sendCommandReply(command, "", 501);
            return;
        } else
        if (FControlChannelEncrypted) {
            replyCode = 200;
            sendCommandReply(command, arg, replyCode);
            // The 200 goes through the TLS session before its close begins.
            clearCommandSSLSession();
            return;
        } else {
            // CCC on a plain channel gets 533.
            replyCode = 533;
        }
        sendCommandReply(command, arg, replyCode);
    }



    /**
     * Splits FCommandSpool into LF-terminated lines and runs processCommand on each one; CR and LF
     * are stripped from each line's end and whitespace from the next line's start. An unfinished
     * line stays for the next read: "NOOP\r\nUSER a" runs NOOP and leaves "USER a".
     */
    public final void processCommandData() {
        int i = 0;
        int aStrLength = 0;
        if (FCommandSpool != null) {
            aStrLength = FCommandSpool.length;
        }
        // handle every LF-terminated line, keep the unfinished rest in the spool
        int lineStart = 0;
        while (aStrLength > i) {
            if (!((FCommandSpool[i] & 255) == 10)) {
                i++;
                continue;
            }
            // Walks back from the LF over CR and LF bytes; a line with nothing before its CR LF
            // reaches processCommand with length 0.
            int p = i;
            while (p >= lineStart) {
                if (!(((FCommandSpool[p] & 255) == 10) || ((FCommandSpool[p] & 255) == 13))) {
                    break;
                }
                p--;
            }
            processCommand(FCommandSpool, lineStart, (p - lineStart) + 1);
            // Scanning restarts at the LF itself, so the whitespace skip below has to consume it;
            // this holds when isWhitespace counts LF.
            lineStart = i;
            while (aStrLength > lineStart) {
                if (!(SBFTPSCommon.isWhitespace((byte) (FCommandSpool[lineStart] & 255)))) {
                    break;
                }
                lineStart++;
            }
            i = lineStart;
        }
        // Moves the unfinished tail to the front and cuts the spool to exactly that length; a
        // fully consumed spool becomes empty.
        if (aStrLength > lineStart) {
            SBBufferUtils.sbMove(FCommandSpool, lineStart, FCommandSpool, 0, aStrLength - lineStart);
        }
        FCommandSpool = (byte[]) ArrayHelper.setLength(FCommandSpool, new byte[aStrLength - lineStart], false, true);
    }


    public void processCommandDele(String arg) {
        TSBInteger vfsresult = new TSBInteger();
        TElDumper dumper = SBDumper.Dumper;
        if (dumper != null) {
            if (dumper.getLevel().fpcOrdinal() != 0) {
                TElDumper logDumper = SBDumper.Dumper;
                TSBDumperDetailLevel level = TSBDumperDetailLevel.ddlDebug;
                String objectId = getInternalObjectID();
                String[] message = new String[1];
                ArrayHelper.clearString(message, 0);
                message[0] = "";
                ArrayHelper.concat("Param: ", arg, message);
                logDumper.writeString(level, objectId, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandDele", message[0]);
            }
        }
        String command = "DELE";
        int replyCode = 0;

        if (!FAuthenticated) {
            replyCode = 530;
        } else if ((arg == null) || (arg.length() == 0)) {
            replyCode = 501;
        } else {
            // Presets a non-zero code; the remove handler must set it to 0 to get 250.
            TSBInteger.assign(104448).fpcDeepCopy(vfsresult);
            if (FOnFileRemoveRequest.method.method != null) {
                FOnFileRemoveRequest.invoke(this, arg, vfsresult);
            }

            dumper = SBDumper.Dumper;
            if (dumper != null) {
                if (dumper.getLevel().fpcOrdinal() != 0) {
                    TElDumper logDumper = SBDumper.Dumper;
                    TSBDumperDetailLevel level = TSBDumperDetailLevel.ddlDebug;
                    String objectId = getInternalObjectID();
                    String[] message = new String[1];
                    ArrayHelper.clearString(message, 0);
                    message[0] = "";
                    ArrayHelper.concat("ErrorCode: ", SBStrUtils.intToStr(vfsresult.value), message);
                    logDumper.writeString(level, objectId, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandDele", message[0]);
                }
            }
            if (!TSBInteger.not_equal(vfsresult, 0)) {
                sendCommandReply(command, arg, 250);
                return;
            }
            replyCode = vfsCodeToFTPCode(TSBInteger.assign(vfsresult));
            sendCommandReply(command, arg, replyCode);
            return;
        }
        sendCommandReply(command, "", replyCode);
    }

    public void processCommandFeat(String param) {
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,getInternalObjectID(),"FTPSServer","SBFTPSServer","TElFTPSServer","ProcessCommandFeat","Param: "+param);

        if ((param==null) || (param.length()<=0)) {
            String MsgFEAT = FMessageTable.getMessage(211, "FEAT");
            String reply = "" + SBStrUtils.intToStr(211) + "-" + MsgFEAT + "\r\n";
            reply = reply + " UTF8\r\n";

            if (FOnHostRequest.method.method!=null)
                reply = reply + " HOST\r\n";

            if (FOnFileInfoNeeded.method.method!=null)
                reply = reply + " SIZE\r\n MDTM\r\n";

            if (FOnRestartTransferRequest.method.method!=null)
                reply = reply + " REST STREAM\r\n";

            // facts marked with '*' are the ones enabled in FMLSDFileAttributes
            reply = reply + " MLST ";
            // With the default 31 every listed fact is starred, giving " MLST
            // Type*,Size*,Modify*,Create*".
            if ((4 & FMLSDFileAttributes) == 0) {
                reply = reply + "Type,";
            }
            else {
                reply = reply + "Type*,";
            }
            if ((FMLSDFileAttributes & 1) == 0) {
                reply = reply + "Size,";
            }
            else {
                reply = reply + "Size*,";
            }
            if ((FMLSDFileAttributes & 8) == 0) {
                reply = reply + "Modify,";
            }
            else {
                reply = reply + "Modify*,";
            }
            if ((FMLSDFileAttributes & 0x10) == 0) {
                reply = reply + "Create";
            }
            else {
                reply = reply + "Create*";
            }
            reply = reply + "\r\n";

            reply = reply + " MLSD\r\n";

            // PBSZ and AUTH are listed under the same bits, 4 and 2, that AUTH itself checks.
            if (((FSecurityOptions & 4)!=0) && ((FSecurityOptions & 2)!=0)) {
                reply = reply + " PBSZ\r\n";
                reply = reply + " AUTH TLS";
                if ((FSecurityOptions & 0x10)!=0)
                    reply = reply + ";SSL;TLS-C";
                if ((FSecurityOptions & 0x20)!=0)
                    reply = reply + ";TLS-P";
                reply = reply + "\r\n";

                if ((FSecurityOptions & 8)!=0)
                    reply = reply + " CCC\r\n";
            }

            // The PROT levels follow bits 16 (C) and 32 (P), as PROT checks them.
            if ((FSecurityOptions & 2)!=0) {
                if (((FSecurityOptions & 0x10)!=0) && ((FSecurityOptions & 0x20)!=0))
                    reply = reply + " PROT C;P;\r\n";
                else if ((FSecurityOptions & 0x10)!=0)
                    reply = reply + " PROT C\r\n";
                else if ((FSecurityOptions & 0x20)!=0)
                    reply = reply + " PROT P\r\n";
            }

            reply = reply + SBStrUtils.intToStr(211) + " END\r\n";
            // Sent raw because the text already has its 211- and 211 END lines; otherwise
            // sendReply would put the code in front of each line again.
            sendReply(211, reply, "FEAT", true);
        }
        else
            sendCommandReply("FEAT", "", 501);
    }

    /**
     * Handles HELP: looks up the text for "HELP <TOPIC>", falls back to the general HELP text, and
     * sends it raw after "214-".
     */
    public void processCommandHelp(String param) {

        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,getInternalObjectID(),"FTPSServer","SBFTPSServer","TElFTPSServer","ProcessCommandHelp","Param: "+param);
        String HelpMessage;
        if ((param==null) || (param.length()<=0)) {
            HelpMessage = "";
        }
        else {
            HelpMessage = FMessageTable.getMessage(214, "HELP " + SBStrUtils.upperCase(param));
        }
        if ((HelpMessage==null) || (HelpMessage.length()==0)) {
            HelpMessage = FMessageTable.getMessage(214, "HELP");
        }

        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,getInternalObjectID(),"FTPSServer","SBFTPSServer","TElFTPSServer","ProcessCommandHelp","HelpMessage: "+HelpMessage);

        HelpMessage = "" + SBStrUtils.intToStr(214) + "-" + HelpMessage;

        // As elsewhere in this class, a stringIndexOf result of 1 or more means the placeholder
        // was found.
        if (SBStrUtils.stringIndexOf(HelpMessage, "%code%") >= 1) {
            HelpMessage = SBStrUtils.stringReplace(HelpMessage, "%code%", SBStrUtils.intToStr(214));
        }
        sendReply(214, HelpMessage, "HELP", true);
    }

    /**
     * Handles HOST without a login check. The handler's value is sent directly as the FTP code,
     * 250 by default, with no vfsCodeToFTPCode mapping.
     */
    public void processCommandHost(String param) {
        TSBInteger ErrorCode = new TSBInteger();
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,getInternalObjectID(),"FTPSServer","SBFTPSServer","TElFTPSServer","ProcessCommandHost","Param: "+param);
        if ((param==null) || (param.length()==0)) {
            sendCommandReply("HOST", "", 501);

        }
        else {
            TSBInteger.assign(250).fpcDeepCopy(ErrorCode);
            if (FOnHostRequest.method.method!=null)
                FOnHostRequest.invoke(this, param, ErrorCode);
            sendCommandReply("HOST", param, TSBInteger.assign(ErrorCode));
        }
    }

    /**
     * Handles MDTM: asks only for the modification date and replies 213 with it in FTP time value
     * form.
     */
    public void processCommandMdtm(String param) {
        TSBInteger ErrorCode = new TSBInteger();
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,getInternalObjectID(),"FTPSServer","SBFTPSServer","TElFTPSServer","ProcessCommandMdtm","Param: "+param);
        if (!FAuthenticated) {
            sendCommandReply("MDTM", "", 530);
            return;
        }
        if ((param==null) || (param.length()==0)) {
            sendCommandReply("MDTM", "", 501);
            return;
        }

        // failure code kept unless the file info handler reports success (0)
        TSBInteger.assign(104448).fpcDeepCopy(ErrorCode);
        FTemporaryFileInfo.setIncludedAttributes(8);
        doFileInfoNeeded(param, FTemporaryFileInfo, ErrorCode);

        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,getInternalObjectID(),"FTPSServer","SBFTPSServer","TElFTPSServer","ProcessCommandMdtm","ErrorCode: "+ SBStrUtils.intToStr(ErrorCode.value));
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,getInternalObjectID(),"FTPSServer","SBFTPSServer","TElFTPSServer","ProcessCommandMdtm","TemporaryFileInfo included Modification Date attribute: "+ SBUtils.sbBoolToStr(FTemporaryFileInfo.attributeIncluded(8)));

        if (TSBInteger.not_equal(ErrorCode, 0)) {
            sendCommandReply("MDTM", param, vfsCodeToFTPCode(TSBInteger.assign(ErrorCode)));
        }
        else {
            // Success without the date attribute set is answered 550.
            if (!FTemporaryFileInfo.attributeIncluded(8))
                sendCommandReply("MDTM", param, 550);
            else
                sendReply(213, SBFTPSCommon.dateTimeToFTPTimeVal(FTemporaryFileInfo.getModificationDate()), "MDTM", false);
        }
    }

    /**
     * Handles MKD. The handler may rewrite the directory name, and the result is put into %dir% of
     * the 257 reply.
     */
    public void processCommandMkd(String param) {

        TSBInteger ErrorCode = new TSBInteger();
        TSBString Dir = new TSBString();
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,getInternalObjectID(),"FTPSServer","SBFTPSServer","TElFTPSServer","ProcessCommandMkd","Param: "+param);
        if (!FAuthenticated) {
            sendCommandReply("MKD", "", 530);
            return;
        }
        if ((param==null) || (param.length()==0)) {
            sendCommandReply("MKD", "", 501);
            return;
        }

        TSBString.assign(param).fpcDeepCopy(Dir);
        // failure code kept unless the handler reports success (0)
        TSBInteger.assign(104448).fpcDeepCopy(ErrorCode);
        if (FOnMakeDirectoryRequest.method.method!=null)
            FOnMakeDirectoryRequest.invoke(this, Dir, ErrorCode);

        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,getInternalObjectID(),"FTPSServer","SBFTPSServer","TElFTPSServer","ProcessCommandMkd","ErrorCode: "+ SBStrUtils.intToStr(ErrorCode.value));

        if (TSBInteger.not_equal(ErrorCode, 0)) {
            sendCommandReply("MKD", param, vfsCodeToFTPCode(TSBInteger.assign(ErrorCode)));
        }
        else {
            if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,getInternalObjectID(),"FTPSServer","SBFTPSServer","TElFTPSServer","ProcessCommandMkd","LastCommand: "+FLastCommand);
            // The 257 text is looked up under FLastCommand, which is MKD here; PWD does the same.
            String MessageText = FMessageTable.getMessage(257, FLastCommand);
            if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,getInternalObjectID(),"FTPSServer","SBFTPSServer","TElFTPSServer","ProcessCommandMkd","Msg: "+ MessageText);
            if (SBStrUtils.stringIndexOf(MessageText, "%dir%") >= 1)
                MessageText = SBStrUtils.stringReplace(MessageText, "%dir%", TSBString.assign(Dir));
            sendReply(257, MessageText, FLastCommand, false);
        }
    }

	/**
	 * Handles MLSD: works like LIST, but mListLineForFile writes the items as fact lines and the
	 * transfer is always binary.
	 */
	public void processCommandMlsd(String paramStr)
	{
		TSBBoolean handled = new TSBBoolean();
		TSBString path = new TSBString();
		TSBInteger errorCode = new TSBInteger();
		String[] logLine;

		TElDumper dumper = SBDumper.Dumper;
		if (dumper != null && dumper.getLevel().fpcOrdinal() != 0)
		{
			logLine = new String[1];
			ArrayHelper.initArray(logLine, 0);
			logLine[0] = "";
			ArrayHelper.concat("Param: ", paramStr, logLine);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandMlsd", logLine[0]);
		}

		if (!FAuthenticated)
		{
			sendCommandReply("MLSD", "", 530); /* NOT LOGGED IN */
			return;
		}

		if (getTransferInProgress() || (FOnFileListRequest.method.method == null) || (FOnFileListItemRequest.method.method == null))
		{
			sendCommandReply("MLSD", paramStr, 550); /* FILE NOT FOUND */
			return;
		}

		TSBBoolean.assign(false).fpcDeepCopy(handled);
		TSBString.assign(paramStr).fpcDeepCopy(path);
		TSBInteger.assign(104448).fpcDeepCopy(errorCode);
		FOnFileListRequest.invoke(this, path, errorCode);

		dumper = SBDumper.Dumper;
		if (dumper != null && dumper.getLevel().fpcOrdinal() != 0)
		{
			logLine = new String[1];
			ArrayHelper.initArray(logLine, 0);
			logLine[0] = "";
			ArrayHelper.concat("ErrorCode: ", SBStrUtils.intToStr(errorCode.value), logLine);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandMlsd", logLine[0]);
		}

		if (TSBInteger.not_equal(errorCode, 0))
		{
			sendCommandReply("MLSD", paramStr, vfsCodeToFTPCode(TSBInteger.assign(errorCode)));
			return;
		}

		doDataConnectionNeeded(handled);

		dumper = SBDumper.Dumper;
		if (dumper != null && dumper.getLevel().fpcOrdinal() != 0)
		{
			logLine = new String[1];
			ArrayHelper.initArray(logLine, 0);
			logLine[0] = "";
			ArrayHelper.concat("Success: ", SBUtils.sbBoolToStr(TSBBoolean.assign(handled)), logLine);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandMlsd", logLine[0]);
		}

		if (!TSBBoolean.assign(handled))
		{
			return;
		}

		FReplySent = false;
		TSBBoolean.assign(false).fpcDeepCopy(handled);
		prepareTransfer();
		// Overrides the TYPE that prepareTransfer copied, so fact lines are sent unchanged even in
		// ASCII mode.
		FCurrentASCIIMode = false;
		FDownloadInProgress = true;
		FListInProgress = true;
	}

	public void processCommandMlst(String paramStr)
	{
		int errCode;
		String response;
		String mlstLine;
		String[] logLine;

		TSBInteger errorCode = new TSBInteger();

		TElDumper dumper = SBDumper.Dumper;
		if (dumper != null && dumper.getLevel().fpcOrdinal() != 0)
		{
			logLine = new String[1];
			ArrayHelper.initArray(logLine, 0);
			logLine[0] = "";
			ArrayHelper.concat("Param: ", paramStr, logLine);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandMlst", logLine[0]);
		}

		if (!FAuthenticated)
		{
			sendCommandReply("MLST", "", 530); /* NOT LOGGED IN */
			return;
		}

		if (getTransferInProgress() || (FOnFileInfoNeeded.method.method == null))
		{
			errCode = 550; /* FILE NOT FOUND */
		}
		else
		{
			TSBInteger.assign(104448).fpcDeepCopy(errorCode);
			// The facts requested are the ones that OPTS MLST last enabled.
			FTemporaryFileInfo.setIncludedAttributes(FMLSDFileAttributes);

			dumper = SBDumper.Dumper;
			if (dumper != null && dumper.getLevel().fpcOrdinal() != 0)
			{
				logLine = new String[1];
				ArrayHelper.initArray(logLine, 0);
				logLine[0] = "";
				ArrayHelper.concat("TemporaryFileInfo Name: ", FTemporaryFileInfo.getName(), logLine);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandMlst", logLine[0]);

				logLine = new String[1];
				ArrayHelper.initArray(logLine, 0);
				logLine[0] = "";
				ArrayHelper.concat("TemporaryFileInfo Size: ", SBStrUtils.intToStr(FTemporaryFileInfo.getSize()), logLine);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandMlst", logLine[0]);

				logLine = new String[1];
				ArrayHelper.initArray(logLine, 0);
				logLine[0] = "";
				ArrayHelper.concat("TemporaryFileInfo UnixPermissions: ", SBStrUtils.intToStr(FTemporaryFileInfo.getUnixPermissions()), logLine);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandMlst", logLine[0]);

				logLine = new String[1];
				ArrayHelper.initArray(logLine, 0);
				logLine[0] = "";
				ArrayHelper.concat("TemporaryFileInfo FileType: ", SBStrUtils.intToStr(FTemporaryFileInfo.getFileType().fpcOrdinal()), logLine);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandMlst", logLine[0]);

				logLine = new String[1];
				ArrayHelper.initArray(logLine, 0);
				logLine[0] = "";
				ArrayHelper.concat("TemporaryFileInfo CreationDate: ", SBDateUtils.dateTimeToString(FTemporaryFileInfo.getCreationDate()), logLine);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandMlst", logLine[0]);

				logLine = new String[1];
				ArrayHelper.initArray(logLine, 0);
				logLine[0] = "";
				ArrayHelper.concat("TemporaryFileInfo ModificationDate: ", SBDateUtils.dateTimeToString(FTemporaryFileInfo.getModificationDate()), logLine);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandMlst", logLine[0]);

				logLine = new String[1];
				ArrayHelper.initArray(logLine, 0);
				logLine[0] = "";
				ArrayHelper.concat("TemporaryFileInfo Owner: ", FTemporaryFileInfo.getOwner(), logLine);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandMlst", logLine[0]);

				logLine = new String[1];
				ArrayHelper.initArray(logLine, 0);
				logLine[0] = "";
				ArrayHelper.concat("TemporaryFileInfo Group: ", FTemporaryFileInfo.getGroup(), logLine);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandMlst", logLine[0]);
			}

			doFileInfoNeeded(paramStr, FTemporaryFileInfo, errorCode);

			dumper = SBDumper.Dumper;
			if (dumper != null && dumper.getLevel().fpcOrdinal() != 0)
			{
				logLine = new String[1];
				ArrayHelper.initArray(logLine, 0);
				logLine[0] = "";
				ArrayHelper.concat("ErrorCode: ", SBStrUtils.intToStr(errorCode.value), logLine);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandMlst", logLine[0]);
			}

			if (!TSBInteger.not_equal(errorCode, 0))
			{
				mlstLine = mListLineForFile(FTemporaryFileInfo);

				response = FMessageTable.getMessage(250, "MLST");
				if (SBStrUtils.stringIndexOf(response, "%path%") >= 1)
				{
					response = SBStrUtils.stringReplace(response, "%path%", paramStr);
				}

				// multi-line reply: "250-<message>", the fact line, then "250 End"
				String[] replyText = new String[1];
				ArrayHelper.initArray(replyText, 0);
				replyText[0] = response;
				String[] parts = new String[4];
				ArrayHelper.initArray(parts, 0);
				parts[0] = SBStrUtils.intToStr(250);
				parts[1] = "-";
				parts[2] = response;
				parts[3] = "\r\n";
				ArrayHelper.concatArray(replyText, parts);
				response = replyText[0];

				replyText = new String[1];
				ArrayHelper.initArray(replyText, 0);
				replyText[0] = response;
				parts = new String[3];
				ArrayHelper.initArray(parts, 0);
				parts[0] = response;
				parts[1] = " ";
				parts[2] = mlstLine;
				ArrayHelper.concatArray(replyText, parts);
				response = replyText[0];

				replyText = new String[1];
				ArrayHelper.initArray(replyText, 0);
				replyText[0] = response;
				parts = new String[3];
				ArrayHelper.initArray(parts, 0);
				parts[0] = response;
				parts[1] = SBStrUtils.intToStr(250);
				parts[2] = " End\r\n";
				ArrayHelper.concatArray(replyText, parts);

				// With message text M and facts for a.txt, the raw reply is "250-M\r\n
				// type=file;size=10; a.txt\r\n250 End\r\n".
				sendReply(250, replyText[0], "MLST", true); /* Requested file action okay, completed */
				return;
			}
			else
			{
				errCode = vfsCodeToFTPCode(TSBInteger.assign(errorCode));
			}
		}

		sendCommandReply("MLST", paramStr, errCode);
	}

	/**
	 * Handles NLST: works like LIST, but each item is sent as its bare name followed by CR LF.
	 */
	public void processCommandNlst(String paramStr)
	{
		TSBInteger errorCode = new TSBInteger();
		TSBBoolean handled = new TSBBoolean();
		int err;
		TSBString path = new TSBString();
		String[] logLine;

		TElDumper dumper = SBDumper.Dumper;
		if (dumper != null && dumper.getLevel().fpcOrdinal() != 0)
		{
			logLine = new String[1];
			ArrayHelper.initArray(logLine, 0);
			logLine[0] = "";
			ArrayHelper.concat("Param: ", paramStr, logLine);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandNlst", logLine[0]);
		}

		if (!FAuthenticated)
		{
			sendCommandReply("NLST", "", 530); /* NOT LOGGED IN */
			return;
		}

		if (getTransferInProgress() || (FOnFileListRequest.method.method == null) || (FOnFileListItemRequest.method.method == null))
		{
			err = 550; /* FILE NOT FOUND */
		}
		else
		{
			TSBBoolean.assign(false).fpcDeepCopy(handled);
			TSBString.assign(paramStr).fpcDeepCopy(path);
			TSBInteger.assign(104448).fpcDeepCopy(errorCode);
			FOnFileListRequest.invoke(this, path, errorCode);

			dumper = SBDumper.Dumper;
			if (dumper != null && dumper.getLevel().fpcOrdinal() != 0)
			{
				logLine = new String[1];
				ArrayHelper.initArray(logLine, 0);
				logLine[0] = "";
				ArrayHelper.concat("ErrorCode: ", SBStrUtils.intToStr(errorCode.value), logLine);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandNlst", logLine[0]);
			}

			if (!TSBInteger.not_equal(errorCode, 0))
			{
				doDataConnectionNeeded(handled);

				dumper = SBDumper.Dumper;
				if (dumper != null && dumper.getLevel().fpcOrdinal() != 0)
				{
					logLine = new String[1];
					ArrayHelper.initArray(logLine, 0);
					logLine[0] = "";
					ArrayHelper.concat("Success: ", SBUtils.sbBoolToStr(TSBBoolean.assign(handled)), logLine);
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandNlst", logLine[0]);
				}

				if (!TSBBoolean.assign(handled))
				{
					return;
				}

				FReplySent = false;
				TSBBoolean.assign(false).fpcDeepCopy(handled);
				prepareTransfer();
				FDownloadInProgress = true;
				FListInProgress = true;
				return;
			}
			else
			{
				err = vfsCodeToFTPCode(TSBInteger.assign(errorCode));
			}
		}

		sendCommandReply("NLST", paramStr, err);
	}

	/**
	 * Always 200, whatever the argument and the login state.
	 */
	public void processCommandNoop(String paramStr)
	{
		TElDumper dumper = SBDumper.Dumper;
		if (dumper != null && dumper.getLevel().fpcOrdinal() != 0)
		{
			String[] logLine = new String[1];
			ArrayHelper.initArray(logLine, 0);
			logLine[0] = "";
			ArrayHelper.concat("Param: ", paramStr, logLine);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandNoop", logLine[0]);
		}
		sendCommandReply("NOOP", paramStr, 200);
	}

   /**
    * Handles OPTS without a login check. UTF8 ON or OFF switches the text encoding, MLST <facts>
    * chooses the MLSD and MLST facts, and anything else gives 501.
    */
   public void processCommandOpts(String s) {
      String reply = "";
      TSBBoolean handled = new TSBBoolean();
      TElDumper dumper = SBDumper.Dumper;
      if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) {
         String[] paramText = new String[]{""};
         ArrayHelper.concat("Param: ", s, paramText);
         SBDumper.Dumper.writeString(
            TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandOpts", paramText[0]
         );
      }

      if (s == null || s.length() == 0) {
         sendCommandReply("OPTS", "", 501);
      } else {
         int length = s == null ? 0 : s.length();
         String argument;
         String command;
         // split "<command> <argument>" at the first space
         if (length >= 1) {
            int index = 0;

            while (true) {
               int next = index + 1;
               // For "UTF8 ON" the space is at index 4, giving the command "UTF8" (1-based
               // positions 1 to 4) and the argument "ON".
               if (s.charAt(index) == (char)32) {
                  command = SBStrUtils.stringSubstring(s, 1, index);
                  argument = SBStrUtils.stringSubstring(s, index + 2, s.length() - next);
                  break;
               }

               if (length <= next) {
                  command = "";
                  argument = command;
                  break;
               }

               index = next;
            }
         } else {
            argument = "";
            command = argument;
         }

         // Without a space the whole text is the command, for example "MLST" alone.
         if (command == null || command.length() == 0) {
            command = s;
            argument = "";
         }

         String upperCommand = SBStrUtils.upperCase(command);
         String upperArgument = SBStrUtils.upperCase(argument);
         TSBBoolean.assign(false).fpcDeepCopy(handled);
         if (SBStrUtils.compareStr(upperCommand, "MLST") != 0) {
            if (SBStrUtils.compareStr(upperCommand, "UTF8") == 0) {
               // Only ON and OFF are handled; any other UTF8 argument leaves handled false and
               // gives 501.
               if (SBStrUtils.compareStr(upperArgument, "ON") != 0) {
                  if (SBStrUtils.compareStr(upperArgument, "OFF") == 0) {
                     // Affects the decoding of later arguments and the encoding of all later
                     // replies and list lines.
                     FUseUTF8 = false;
                     TSBBoolean.assign(true).fpcDeepCopy(handled);
                     String[] offText = new String[]{""};
                     ArrayHelper.concat("OPTS UTF8 ", FMessageTable.getMessage(200, ""), offText);
                     reply = offText[0];
                  }
               } else {
                  FUseUTF8 = true;
                  TSBBoolean.assign(true).fpcDeepCopy(handled);
                  String[] onText = new String[]{""};
                  ArrayHelper.concat("OPTS UTF8 ", FMessageTable.getMessage(200, ""), onText);
                  reply = onText[0];
               }
            }
         } else {
            // The fact set is replaced, not merged: facts missing from the list are switched off.
            FMLSDFileAttributes = 0;
            int argumentLength = upperArgument == null ? 0 : upperArgument.length();
            // facts are terminated by ';'; factStart is 1-based
            if (argumentLength >= 1) {
               int factStart = 1;
               int index = 0;

               while (true) {
                  int next = index + 1;
                  // Each fact must end with ';', and a last fact without one is ignored.
                  // "type;size;" gives 4|1 = 5 and the reply "MLST OPTS Type;Size;".
                  if (upperArgument.charAt(index) == (char)59) {
                     String fact = SBStrUtils.stringSubstring(upperArgument, factStart, next - factStart);
                     if (SBStrUtils.compareStr(fact, "TYPE") == 0) {
                        FMLSDFileAttributes |= 4;
                     } else if (SBStrUtils.compareStr(fact, "SIZE") == 0) {
                        FMLSDFileAttributes |= 1;
                     } else if (SBStrUtils.compareStr(fact, "MODIFY") == 0) {
                        FMLSDFileAttributes |= 8;
                     } else if (SBStrUtils.compareStr(fact, "CREATE") == 0) {
                        FMLSDFileAttributes |= 16;
                     } else if (SBStrUtils.compareStr(fact, "UNIX.MODE") == 0) {
                        FMLSDFileAttributes |= 32;
                     }

                     // index + 2 is the 1-based position right after the ';'.
                     factStart = index + 2;
                  }

                  if (argumentLength <= next) {
                     break;
                  }

                  index = next;
               }
            }

            if ((FMLSDFileAttributes & 4) != 0) {
               // concat overwrites the array's initial value, so only its two string arguments
               // matter.
               String[] typeText = new String[]{"MLST OPTS "};
               ArrayHelper.concat("MLST OPTS ", "Type;", typeText);
               reply = typeText[0];
            } else {
               reply = "MLST OPTS ";
            }

            if ((FMLSDFileAttributes & 1) != 0) {
               String[] sizeText = new String[]{reply};
               ArrayHelper.concat(reply, "Size;", sizeText);
               reply = sizeText[0];
            }

            if ((FMLSDFileAttributes & 8) != 0) {
               String[] modifyText = new String[]{reply};
               ArrayHelper.concat(reply, "Modify;", modifyText);
               reply = modifyText[0];
            }

            if ((FMLSDFileAttributes & 16) != 0) {
               String[] createText = new String[]{reply};
               ArrayHelper.concat(reply, "Create;", createText);
               reply = createText[0];
            }

            if ((FMLSDFileAttributes & 32) != 0) {
               String[] modeText = new String[]{reply};
               ArrayHelper.concat(reply, "UNIX.mode;", modeText);
               reply = modeText[0];
            }

            TSBBoolean.assign(true).fpcDeepCopy(handled);
         }

         if (!TSBBoolean.assign(handled)) {
            sendCommandReply("OPTS", s, 501);
         } else {
            sendReply(200, reply, "OPTS", false);
         }
      }
   }

   /**
    * Handles PASS: needs a name accepted by USER, asks FOnPasswordAuth, and logs the user in on
    * success; the dump shows the password masked.
    */
   public void processCommandPass(String s) {
      int code = 0;
      TSBBoolean allowed = new TSBBoolean();
      TElDumper dumper = SBDumper.Dumper;
      if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) {
         String[] paramText = new String[]{""};
         ArrayHelper.concat("Param: ", "********", paramText);
         SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandPass", paramText[0]);
      }

      if (FUsername != null && FUsername.length() != 0) {
         // Defaults to refused, so without a handler every password gets 530.
         TSBBoolean.assign(false).fpcDeepCopy(allowed);
         TSBFTPSServerPasswordAuthEvent event = FOnPasswordAuth;
         if (event.method.method != null) {
            event.invoke(this, FUsername, s, allowed);
         }

         TElDumper allowDumper = SBDumper.Dumper;
         if (allowDumper != null && allowDumper.getLevel().fpcOrdinal() != 0) {
            String[] allowText = new String[]{""};
            ArrayHelper.concat("Allow: ", SBUtils.sbBoolToStr(TSBBoolean.assign(allowed)), allowText);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandPass", allowText[0]);
         }

         if (!TSBBoolean.assign(allowed)) {
            FUsername = "";
            code = 530;
         } else {
            FAuthenticated = true;
            code = 230;
         }
      } else {
         // PASS before an accepted USER gets 503.
         code = 503;
      }

      sendCommandReply("PASS", "", code);
   }

   /**
    * Handles PASV: asks FOnPassiveModeRequest for an IPv4 address and a port, and replies 227 with
    * the six numbers h1,h2,h3,h4,p1,p2 filled into %address%.
    */
   public void processCommandPasv(String s) {
      String address = "";
      TSBInteger port = new TSBInteger();
      int[] parts = new int[6];
      TSBString addressValue = new TSBString();
      TSBBoolean success = new TSBBoolean();
      TElDumper dumper = SBDumper.Dumper;
      if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) {
         String[] paramText = new String[]{""};
         ArrayHelper.concat("Param: ", s, paramText);
         SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandPasv", paramText[0]);
      }

      if (FAuthenticated) {
         if (FExtPassiveOnly) {
            // After EPSV ALL, PASV is refused with 421.
            sendCommandReply("PASV", "", 421);
         } else if (s != null && s.length() > 0) {
            sendCommandReply("PASV", "", 501);
         } else {
            long timeLen = (long)SBUtils.getTimeLen();
            long remaining = 1L - (timeLen & 0xffffffffL);
            // The handler is asked only when the low 32 bits of getTimeLen are 1 or tickCounter
            // returns true; otherwise the reply is 421.
            if (remaining == 0L || SBFTPSServer.tickCounter()) {
               TSBBoolean.assign(false).fpcDeepCopy(success);
               if (FOnPassiveModeRequest.method.method == null) {
                  address = "";
               } else {
                  TSBString.assign("").fpcDeepCopy(addressValue);
                  FOnPassiveModeRequest.invoke(this, addressValue, port, success);
                  address = TSBString.assign(addressValue);
               }

               TElDumper resultDumper = SBDumper.Dumper;
               if (resultDumper != null && resultDumper.getLevel().fpcOrdinal() != 0) {
                  String[] addressText = new String[]{""};
                  ArrayHelper.concat("Address: ", address, addressText);
                  SBDumper.Dumper.writeString(
                     TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandPasv", addressText[0]
                  );
                  String[] portText = new String[]{""};
                  ArrayHelper.concat("Port: ", SBStrUtils.intToStr(port.value), portText);
                  SBDumper.Dumper.writeString(
                     TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandPasv", portText[0]
                  );
                  String[] successText = new String[]{""};
                  ArrayHelper.concat("Success: ", SBUtils.sbBoolToStr(TSBBoolean.assign(success)), successText);
                  SBDumper.Dumper.writeString(
                     TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandPasv", successText[0]
                  );
               }

               // A refused or unhandled request gets 421.
               if (TSBBoolean.not(success)) {
                  sendCommandReply("PASV", s, 421);
               } else {
                  int length = address == null ? 0 : address.length();
                  // parse the dotted IPv4 address; partStart is 1-based
                  if (length >= 1) {
                     int partCount = 0;
                     int partStart = 1;
                     int index = 0;

                     while (true) {
                        int next = index + 1;
                        // Only digits and dots are accepted in the address; anything else gives
                        // 421.
                        if (address.charAt(index) < (char)48 || address.charAt(index) > (char)57) {
                           if (address.charAt(index) != (char)46) {
                              sendCommandReply("PASV", s, 421);
                              return;
                           }
                        }

                        // A part ends at each dot and at the last character; more than four parts
                        // give 421.
                        if (address.charAt(index) == (char)46 || address.length() <= next) {
                           partCount++;
                           if (partCount > 4) {
                              sendCommandReply("PASV", s, 421);
                              return;
                           }

                           parts[partCount - 1] = 0;
                           if (index >= partStart) {
                              // Adds up the digits from partStart (1-based) to the current index;
                              // a final digit at the current position is added just below.
                              for (int position = partStart - 1; position < index; position++) {
                                 parts[partCount - 1] = parts[partCount - 1] * 10 + address.charAt(position) - 48;
                              }
                           }

                           if (address.charAt(index) != (char)46) {
                              parts[partCount - 1] = parts[partCount - 1] * 10 + address.charAt(index) - 48;
                           }

                           partStart = index + 2;
                        }

                        if (length <= next) {
                           break;
                        }

                        index = next;
                     }
                  }

                  // The port is split into its high and low bytes: 2121 gives 8 and 73, since
                  // 8*256+73 = 2121.
                  parts[4] = TSBInteger.assign(TSBInteger.shr(port, 8));
                  parts[5] = TSBInteger.assign(TSBInteger.and(port, 255));
                  String[] result = new String[1];
                  ArrayHelper.initStrings(result, 0);
                  result[0] = address;
                  String[] pieces = new String[13];
                  ArrayHelper.initStrings(pieces, 0);
                  pieces[0] = "(";
                  pieces[1] = SBStrUtils.intToStr(parts[0]);
                  pieces[2] = ",";
                  pieces[3] = SBStrUtils.intToStr(parts[1]);
                  pieces[4] = ",";
                  pieces[5] = SBStrUtils.intToStr(parts[2]);
                  pieces[6] = ",";
                  pieces[7] = SBStrUtils.intToStr(parts[3]);
                  pieces[8] = ",";
                  pieces[9] = SBStrUtils.intToStr(parts[4]);
                  pieces[10] = ",";
                  pieces[11] = SBStrUtils.intToStr(parts[5]);
                  pieces[12] = ")";
                  ArrayHelper.concatMulti(result, pieces);
                  String passiveAddress = result[0];
                  String message = FMessageTable.getMessage(227, "PASV");
                  if (SBStrUtils.stringIndexOf(message, "%address%") >= 1) {
                     message = SBStrUtils.stringReplace(message, "%address%", passiveAddress);
                  }

                  sendReply(227, message, "PASV", false);
                  // Passive mode is set only after the 227 reply has been queued.
                  FPassiveMode = true;
               }
            } else {
               sendCommandReply("PASV", "", 421);
            }
         }
      } else {
         sendCommandReply("PASV", "", 530);
      }
   }

   /**
    * Handles PBSZ without a login check: needs bit 4 of FSecurityOptions and accepts only a buffer
    * size of "0".
    */
   public void processCommandPbsz(String s) {
      int code = 0;
      TElDumper dumper = SBDumper.Dumper;
      if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) {
         String[] paramText = new String[]{""};
         ArrayHelper.concat("Param: ", s, paramText);
         SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandPbsz", paramText[0]);
      }

      if ((FSecurityOptions & 4) != 0) {
         if (s == null || s.length() == 0) {
            code = 501;
         } else if (SBStrUtils.compareStr(s, "0") != 0) {
            code = 501;
         } else {
            code = 200;
         }
      } else {
         code = 534;
      }

      sendCommandReply("PBSZ", s, code);
   }

   /**
    * Handles PORT: checks the h1,h2,h3,h4,p1,p2 argument, builds the dotted address and the port,
    * and passes them to FOnDataPortChange.
    */
   public void processCommandPort(String s) {
      int code = 0;
      int[] parts = new int[6];
      TSBBoolean success = new TSBBoolean();
      TElDumper dumper = SBDumper.Dumper;
      if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) {
         String[] paramText = new String[]{""};
         ArrayHelper.concat("Param: ", s, paramText);
         SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandPort", paramText[0]);
      }

      if (!FAuthenticated) {
         code = 530;
      } else if (FExtPassiveOnly) {
         code = 421;
      } else if (s != null && s.length() != 0) {
         long timeLen = (long)SBUtils.getTimeLen();
         long remaining = 1L - (timeLen & 0xffffffffL);
         if (remaining == 0L || SBFTPSServer.tickCounter()) {
            int length = s == null ? 0 : s.length();
            boolean valid = true;
            // only digits and commas are accepted
            for (int index = 0; index < length; index++) {
               char c = s.charAt(index);
               if (c != (char)44 && (c < (char)48 || c > (char)57)) {
                  valid = false;
                  break;
               }
            }

            if (!valid) {
               code = 501;
            } else {
               // read six comma-separated numbers; position is 1-based
               int position = 1;
               for (int part = 0; part < 6; part++) {
                  parts[part] = 0;
                  for (; (s == null ? 0 : s.length()) >= position; position++) {
                     char c = s.charAt(position - 1);
                     if (c < (char)48 || c > (char)57) {
                        break;
                     }

                     parts[part] = parts[part] * 10 + c - 48;
                  }

                  position++;
               }

               String[] result = new String[1];
               ArrayHelper.initStrings(result, 0);
               result[0] = "";
               String[] pieces = new String[7];
               ArrayHelper.initStrings(pieces, 0);
               pieces[0] = SBStrUtils.intToStr(parts[0]);
               pieces[1] = ".";
               pieces[2] = SBStrUtils.intToStr(parts[1]);
               pieces[3] = ".";
               pieces[4] = SBStrUtils.intToStr(parts[2]);
               pieces[5] = ".";
               pieces[6] = SBStrUtils.intToStr(parts[3]);
               ArrayHelper.concatMulti(result, pieces);
               String address = result[0];
               int highByte = parts[4] << 8;
               int dataPort = parts[5] + highByte;
               TSBBoolean.assign(false).fpcDeepCopy(success);
               TSBFTPSServerDataPortChangeEvent event = FOnDataPortChange;
               if (event.method.method != null) {
                  event.invoke(this, address, dataPort, success);
               }

               TElDumper resultDumper = SBDumper.Dumper;
               if (resultDumper != null && resultDumper.getLevel().fpcOrdinal() != 0) {
                  String[] successText = new String[]{""};
                  ArrayHelper.concat("Success: ", SBUtils.sbBoolToStr(TSBBoolean.assign(success)), successText);
                  SBDumper.Dumper.writeString(
                     TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandPort", successText[0]
                  );
               }

               int replyCode = 0;
               // A refusal or a missing handler gives 421; success puts the session in active
               // mode.
               if (TSBBoolean.not(success)) {
                  replyCode = 421;
               } else {
                  FPassiveMode = false;
                  replyCode = 200;
               }

               sendCommandReply("PORT", s, replyCode);
               return;
            }
         } else {
            sendCommandReply("PORT", "", 421);
            return;
         }
      } else {
         // PORT without an argument gets 501.
         code = 501;
      }

      sendCommandReply("PORT", "", code);
   }

	/**
	 * Handles PROT without a login check: chooses clear (C, bit 16) or protected (P, bit 32) data
	 * for connections that doDataConnectionNeeded sets up from now on.
	 */
	public void processCommandProt(String param)
	{
		int errCode = 0;

		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandProt", "Param: " + param);
		
		if ((FSecurityOptions & 2) != 0)
		{
			if (param == null || param.length() == 0)
				errCode = 501;
			else if (SBStrUtils.compareStr(param, "C") == 0)
			{
				if ((FSecurityOptions & 0x10) != 0)
				{
					FEncryptDataChannel = false;
					sendCommandReply("PROT", param, 200 /* Command OK */);
					return;
				}
				errCode = 534; /* Clear data channel not acceptable */
			}
			else if (SBStrUtils.compareStr(param, "P") == 0)
			{
				if ((FSecurityOptions & 0x20) != 0)
				{
					FEncryptDataChannel = true;
					sendCommandReply("PROT", param, 200 /* Command OK */);
					return;
				}
				errCode = 534; /* Encrypted data channel not acceptable */
			}
			else
				errCode = 504; /* Unknown Data Protection Level */
		}
		else
			errCode = 534; /* Data protection not allowed */

		sendCommandReply("PROT", param, errCode);
	}

	/**
	 * Handles PWD: asks FOnWorkingDirectoryRequest for the current directory and sends it in %dir%
	 * of a 257 reply; an argument gives 501.
	 */
	public void processCommandPwd(String param)
	{
		TSBString path = new TSBString();
		TSBInteger errCode = new TSBInteger();
		int errCode1;

		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandPwd", "Param: " + param);
		
		if (!FAuthenticated)
			errCode1 = 530;
		else if (param != null && param.length() > 0)
			errCode1 = 501; /* Syntax error in parameters or arguments */
		else
		{
			TSBString.assign("").fpcDeepCopy(path);
			TSBInteger.assign(104448).fpcDeepCopy(errCode);
			if (FOnWorkingDirectoryRequest.method.method != null)
				FOnWorkingDirectoryRequest.invoke(this, path, errCode);


			if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandPwd", "ErrorCode: " + SBStrUtils.intToStr(errCode.value));
			
			if (!TSBInteger.not_equal(errCode, 0))
			{
				String msg;
				if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandPwd", "LastCommand: " + FLastCommand);
				
				msg = FMessageTable.getMessage(257, FLastCommand);


				if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandPwd", "Msg: " + msg);
				
				if (SBStrUtils.stringIndexOf(msg, "%dir%") >= 1)
					msg = SBStrUtils.stringReplace(msg, "%dir%", TSBString.assign(path));
				sendReply(257, msg, FLastCommand, false);
				return;
			}
			else
				errCode1 = vfsCodeToFTPCode(TSBInteger.assign(errCode));
		}

		sendCommandReply("PWD", "", errCode1);
	}

	/**
	 * Handles QUIT: an argument gives 500; otherwise 221 is queued before close runs.
	 */
	public void processCommandQuit(String param)
	{
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandQuit", "Param: " + param);
		
		if (param != null && (param.length() > 0))
			sendCommandReply("QUIT", param, 500);
		else
		{
			sendCommandReply("QUIT", param, 221); /* goodbye */
			close();
		}
	}

	/**
	 * Handles REIN: logs the user out, restores ASCII mode, forgets the rename source and aborts
	 * any transfer, but keeps the TLS channel, the data protection and the passive setting.
	 */
	public void processCommandRein(String param)
	{
		int errCode;

		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandRein", "Param: " + param);
		
		if (param != null && (param.length() > 0))
			errCode = 501; /* Syntax error in parameters or arguments */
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

			errCode = 220; /* service ready for new user */
		}

		sendCommandReply("REIN", param, errCode);
	}

	/**
	 * Handles REST: only a decimal position is accepted. FOnRestartTransferRequest decides whether
	 * it applies and must keep the offset itself, since this handler stores none.
	 */
	public void processCommandRest(String param)
	{
		TSBBoolean serverReply = new TSBBoolean();
		long position;
		int errCode;

		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandRest", "Param: " + param);
		
		if (!FAuthenticated)
			errCode = 530; /* Not logged in */
		else
		{
			boolean paramNuls = false;

			paramNuls = param == null || param.length() == 0;
			if (!paramNuls)
			{
				// the restart position must consist of decimal digits only
				boolean canBeRemaped = true;
				int paramLen = param == null ? 0 : param.length();
				if (paramLen < 1)
					canBeRemaped = false;
				for (int i = 0; canBeRemaped && (i < paramLen); i++)
				{
					if (param.charAt(i) < '0' || param.charAt(i) > '9')
						canBeRemaped = false;
				}

				if (canBeRemaped)
				{
					// "1024" passes and reaches the handler; "-5" or "1k" fail the digit check
					// above and get 501.
					position = SBStrUtils.strToInt64Def(param, -1L);
					if (position != -1)
					{
						TSBBoolean.assign(false).fpcDeepCopy(serverReply);
						if (FOnRestartTransferRequest.method.method != null)
							FOnRestartTransferRequest.invoke(this, position, serverReply);

						if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandRest", "Success: " + SBUtils.sbBoolToStr(TSBBoolean.assign(serverReply)));

						// Accepted: 350 with %pos% replaced by the argument. Refused or unhandled:
						// 550.
						if (!TSBBoolean.not(serverReply))
						{
							String msg;
							msg = FMessageTable.getMessage(350, FLastCommand);
							if (SBStrUtils.stringIndexOf(msg, "%pos%") >= 1)
								msg = SBStrUtils.stringReplace(msg, "%pos%", param);
							sendReply(350, msg, FLastCommand, false);
							return;
						}
						errCode = 550;
						sendCommandReply("REST", "", errCode);
						return;
					}
				}
			}

			errCode = 501; // syntax error
		}

		sendCommandReply("REST", "", errCode);
	}

	/**
	 * Handles RETR: fetches the file size, asks FOnFileRetrieveRequest to open the file, gets a
	 * data connection and starts a download fed by FOnTransferDataNeeded.
	 */
	public void processCommandRetr(String param)
	{
		TSBInteger errCode = new TSBInteger();
		TSBBoolean serverReply = new TSBBoolean();
		int errCode1;

		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandRetr", "Param: " + param);
		
		if (!FAuthenticated)
		{
			sendCommandReply("RETR", "", 530); /* Not logged in */
		}
		else if (getTransferInProgress())
		{
			sendCommandReply("RETR", param, 550);
		}
		else
		{
			// Only the size is requested, for progress reporting.
			FTemporaryFileInfo.setIncludedAttributes(1);

			if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
			{
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandRetr", "TemporaryFileInfo Name: " + FTemporaryFileInfo.getName());
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandRetr", "TemporaryFileInfo Size: " + SBStrUtils.intToStr(FTemporaryFileInfo.getSize()));
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandRetr", "TemporaryFileInfo UnixPermissions: " + SBStrUtils.intToStr(FTemporaryFileInfo.getUnixPermissions()));
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandRetr", "TemporaryFileInfo FileType: " + SBStrUtils.intToStr(FTemporaryFileInfo.getFileType().fpcOrdinal()));
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandRetr", "TemporaryFileInfo CreationDate: " + SBDateUtils.dateTimeToString(FTemporaryFileInfo.getCreationDate()));
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandRetr", "TemporaryFileInfo ModificationDate: " + SBDateUtils.dateTimeToString(FTemporaryFileInfo.getModificationDate()));
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandRetr", "TemporaryFileInfo Owner: " + FTemporaryFileInfo.getOwner());
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandRetr", "TemporaryFileInfo Group: " + FTemporaryFileInfo.getGroup());
			}

			doFileInfoNeeded(param, FTemporaryFileInfo, errCode);
			// The code is reset after the file-info call, so only the retrieve handler's answer
			// decides the reply.
			TSBInteger.assign(104448).fpcDeepCopy(errCode);

			if (FOnFileRetrieveRequest.method.method != null)
				FOnFileRetrieveRequest.invoke(this, param, errCode);

			if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandRetr", "ErrorCode: " + SBStrUtils.intToStr(errCode.value));
			
			if (!TSBInteger.not_equal(errCode, 0))
			{
				doDataConnectionNeeded(serverReply);

				if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandRetr", "Success: " + SBUtils.sbBoolToStr(TSBBoolean.assign(serverReply)));

				if (!TSBBoolean.assign(serverReply))
				{
					abortTransfer();
					return;
				}

				FReplySent = false;
				prepareTransfer();

				// A negative size means the size is unknown; progress is then reported against 0
				// until the data ends.
				if (FTemporaryFileInfo.getSize() < 0)
					FTransferSizeKnown = false;
				else
					FTransferSizeKnown = true;

				if (!FTransferSizeKnown)
					FTransferSize = 0;
				else
					FTransferSize = FTemporaryFileInfo.getSize();

				// The RETR reply stays open: transferCompleted sends 226 when the data channel
				// closes.
				FDownloadInProgress = true;
				return;
			}

			errCode1 = vfsCodeToFTPCode(TSBInteger.assign(errCode));
			sendCommandReply("RETR", param, errCode1);
		}
	}

	/**
	 * Handles RNFR: FOnFileInfoNeeded must report the source (only the type attribute is
	 * requested); then the reply is 350 and the name is kept for RNTO.
	 */
	public void processCommandRnfr(String param)
	{
		TSBInteger errorCode = new TSBInteger();
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			String[] msg = new String[1];
			ArrayHelper.initStrings(msg, 0);
			msg[0] = "";
			ArrayHelper.concat("Param: ", param, msg);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandRnfr", msg[0]);
		}
		int respCode = 0;
		if (!FAuthenticated) {
			respCode = 530;
		}
		else if (param == null || param.length() == 0) {
			respCode = 501;
		}
		else {
			TSBInteger.assign(104448).fpcDeepCopy(errorCode);
			// Without FOnFileInfoNeeded the preset code stays non-zero and RNFR fails.
			if (FOnFileInfoNeeded.method.method != null) {
				FTemporaryFileInfo.setIncludedAttributes(4);
				FOnFileInfoNeeded.invoke(this, param, FTemporaryFileInfo, errorCode);
			}
			if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
				String[] msg = new String[1];
				ArrayHelper.initStrings(msg, 0);
				msg[0] = "";
				ArrayHelper.concat("ErrorCode: ", SBStrUtils.intToStr(errorCode.value), msg);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandRnfr", msg[0]);
			}
			if (!(TSBInteger.not_equal(errorCode, 0))) {
				FWasRNFR = true;
				FRenameFrom = param;
				respCode = 350;
			}
			else respCode = vfsCodeToFTPCode(TSBInteger.assign(errorCode));
			sendCommandReply("RNFR", param, respCode);
			return;
		}
		sendCommandReply("RNFR", "", respCode);
	}

	/**
	 * Handles RNTO: needs an RNFR directly before it, otherwise 503, and passes both names to
	 * FOnFileRenameRequest.
	 */
	public void processCommandRnto(String param)
	{
		int respCode = 0;
		TSBInteger errorCode = new TSBInteger();
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			String[] msg = new String[1];
			ArrayHelper.initStrings(msg, 0);
			msg[0] = "";
			ArrayHelper.concat("Param: ", param, msg);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandRnto", msg[0]);
		}
		if (!FAuthenticated) {
			respCode = 530;
		}
		else if (param == null || param.length() == 0) {
			respCode = 501;
		}
		else if (!FWasRNFR) {
			respCode = 503;
		}
		else {
			TSBInteger.assign(104448).fpcDeepCopy(errorCode);
			if (FOnFileRenameRequest.method.method != null) FOnFileRenameRequest.invoke(this, FRenameFrom, param, errorCode);
			if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
				String[] msg = new String[1];
				ArrayHelper.initStrings(msg, 0);
				msg[0] = "";
				ArrayHelper.concat("ErrorCode: ", SBStrUtils.intToStr(errorCode.value), msg);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandRnto", msg[0]);
			}
			if (!(TSBInteger.not_equal(errorCode, 0))) {
				respCode = 250;
			}
			else respCode = vfsCodeToFTPCode(TSBInteger.assign(errorCode));
			sendCommandReply("RNTO", param, respCode);
			// a new RNFR is required before the next RNTO
			FWasRNFR = false;
			FRenameFrom = "";
			return;
		}
		sendCommandReply("RNTO", "", respCode);
	}

	/**
	 * Handles SIZE: reports the size in bytes with 213, but only in binary mode.
	 */
	public void processCommandSize(String param)
	{
		TSBInteger errorCode = new TSBInteger();
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			String[] msg = new String[1];
			ArrayHelper.initStrings(msg, 0);
			msg[0] = "";
			ArrayHelper.concat("Param: ", param, msg);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandSize", msg[0]);
		}
		final int[] respCode = new int[1];
		if (!FAuthenticated) {
			respCode[0] = 530;
		}
		else if (param == null || param.length() == 0) {
			respCode[0] = 501;
		}
		else {
			TSBInteger.assign(104448).fpcDeepCopy(errorCode);
			// In ASCII mode no file info is requested; the preset stays non-zero, so SIZE gets 450
			// from vfsCodeToFTPCode.
			if (!FASCIIMode) {
				FTemporaryFileInfo.setIncludedAttributes(1);
				doFileInfoNeeded(param, FTemporaryFileInfo, errorCode);
			} else FTemporaryFileInfo.setIncludedAttributes(0);
			if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
				String[] msg = new String[1];
				ArrayHelper.initStrings(msg, 0);
				msg[0] = "";
				ArrayHelper.concat("ErrorCode: ", SBStrUtils.intToStr(errorCode.value), msg);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandSize", msg[0]);
				String[] msg1 = new String[1];
				ArrayHelper.initStrings(msg1, 0);
				msg1[0] = "";
				ArrayHelper.concat("TemporaryFileInfo included Size attribute: ", SBUtils.sbBoolToStr(FTemporaryFileInfo.attributeIncluded(1)), msg1);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandSize", msg1[0]);
			}
			if (!(TSBInteger.not_equal(errorCode, 0))) {
				// Success without the size attribute set gives 550.
				if (FTemporaryFileInfo.attributeIncluded(1)) {
					sendReply(213, SBStrUtils.intToStr(FTemporaryFileInfo.getSize()), "SIZE", false);
					return;
				}
				else respCode[0] = 550;
			}
			else respCode[0] = vfsCodeToFTPCode(TSBInteger.assign(errorCode));
			sendCommandReply("SIZE", param, respCode[0]);
			return;
		}
		sendCommandReply("SIZE", "", respCode[0]);
	}

	/**
	 * Handles STOR: asks FOnFileStoreRequest about the target, gets a data connection and starts
	 * an upload; transferCompleted sends the 226 later.
	 */
	public void processCommandStor(String param)
	{
		TSBBoolean success = new TSBBoolean();
		TSBInteger errorCode = new TSBInteger();
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			String[] msg = new String[1];
			ArrayHelper.initStrings(msg, 0);
			msg[0] = "";
			ArrayHelper.concat("Param: ", param, msg);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandStor", msg[0]);
		}
		if (!FAuthenticated) {
			sendCommandReply("STOR", "", 530);
			return;
		}
		final int[] respCode = new int[1];
		if (!getTransferInProgress()) {
			TSBBoolean.assign(false).fpcDeepCopy(success);
			TSBInteger.assign(104448).fpcDeepCopy(errorCode);
			if (FOnFileStoreRequest.method.method != null) FOnFileStoreRequest.invoke(this, param, errorCode);
			if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
				String[] msg = new String[1];
				ArrayHelper.initStrings(msg, 0);
				msg[0] = "";
				ArrayHelper.concat("ErrorCode: ", SBStrUtils.intToStr(errorCode.value), msg);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandStor", msg[0]);
			}
			if (TSBInteger.not_equal(errorCode, 0)) {
				respCode[0] = vfsCodeToFTPCode(TSBInteger.assign(errorCode));
			}
			else {
				doDataConnectionNeeded(success);
				if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
					String[] msg = new String[1];
					ArrayHelper.initStrings(msg, 0);
					msg[0] = "";
					ArrayHelper.concat("Success: ", SBUtils.sbBoolToStr(TSBBoolean.assign(success)), msg);
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandStor", msg[0]);
				}
				if (!TSBBoolean.assign(success)) {
					abortTransfer();
					return;
				}
				FReplySent = false;
				prepareTransfer();
				// start upload
				if (FAllocateSize > 0)
					FTransferSize = FAllocateSize;
				FUploadInProgress = true;
				return;
			}
		}
		else {
			// currently in progress
			respCode[0] = 550;
		}
		sendCommandReply("STOR", param, respCode[0]);
	}

	/**
	 * Handles SYST after login: 215 with FSystemType followed by " Type: L8", for example "WINDOWS
	 * Type: L8".
	 */
	public void processCommandSyst(String param)
	{
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			String[] msg = new String[1];
			ArrayHelper.initStrings(msg, 0);
			msg[0] = "";
			ArrayHelper.concat("Param: ", param, msg);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandSyst", msg[0]);
		}
		int respCode = 0;
		if (!FAuthenticated) {
			respCode = 530;
		}
		else if (param == null || param.length() <= 0) {
			String[] message = new String[1];
			ArrayHelper.initStrings(message, 0);
			message[0] = "";
			String[] parts = new String[3];
			ArrayHelper.initStrings(parts, 0);
			parts[0] = FSystemType;
			parts[1] = " ";
			parts[2] = "Type: L8";
			ArrayHelper.concatAll(message, parts);
			sendReply(215, message[0], "SYST", false);
			return;
		}
		else respCode = 501;
		sendCommandReply("SYST", "", respCode);
	}


	/**
	 * Moves one batch of payload between the transfer spool and the data spools. Downloads copy
	 * FTransferSpool into FDataOutSpool; in ASCII mode each line end becomes CR LF and an
	 * unfinished last line is held back until last. Uploads append FDataInSpool to FTransferSpool
	 * unchanged.
	 */
	public final void processTransferData(boolean last)
	{
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			String[] msg = new String[1];
			ArrayHelper.initStrings(msg, 0);
			msg[0] = "";
			ArrayHelper.concat("Last: ", SBUtils.sbBoolToStr(last), msg);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessTransferData", msg[0]);
			String[] msg1 = new String[1];
			ArrayHelper.initStrings(msg1, 0);
			msg1[0] = "";
			ArrayHelper.concat("DownloadInProgress: ", SBUtils.sbBoolToStr(FDownloadInProgress), msg1);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessTransferData", msg1[0]);
			String[] msg2 = new String[1];
			ArrayHelper.initStrings(msg2, 0);
			msg2[0] = "";
			ArrayHelper.concat("UploadInProgress: ", SBUtils.sbBoolToStr(FUploadInProgress), msg2);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessTransferData", msg2[0]);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessTransferData", "TransferSpool:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessTransferData", FTransferSpool, 0, FTransferSpoolLen);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessTransferData", "FDataInSpool:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessTransferData", FDataInSpool, 0, FDataInSpoolLen);
		}
		if (FDownloadInProgress && FTransferSpoolLen > 0) {
			int totalLen = 0;
			if (FCurrentASCIIMode) {
				// processing of the received data block: every line ends in CR LF
				int pos = 0;
				// "ab\ncd\r\ne" yields "ab\r\ncd\r\n", progress grows by 7 and "e" stays in the
				// spool; with last set, "e" is then appended as it is.
				for (int i = 0, iMax = FTransferSpoolLen - 1; i <= iMax; i++) {
					if ((FTransferSpool[i] & 255) == 10) {
						int endP = i - 1;
						// Every CR before the LF is dropped, so "x\r\r\n" also becomes "x\r\n".
						for (int j = endP; j >= pos; j--) {
							if ((FTransferSpool[j] & 255) == 13) --endP;
							else break;
						}
						int oldTotal = totalLen;
						totalLen += endP - pos + 1 + 2;
						byte[] tmpDataBlock;
						tmpDataBlock = FDataBlock;
						int tmpDataBlockLength = (tmpDataBlock != null) ? tmpDataBlock.length : 0;
						// Grows FDataBlock to the larger of the size needed and its current size
						// plus 16 KB.
						if (tmpDataBlockLength < totalLen) {
							long rlBuf = totalLen;
							tmpDataBlock = FDataBlock;
							tmpDataBlockLength = (tmpDataBlock != null) ? tmpDataBlock.length : 0;
							rlBuf = SBUtils.max(rlBuf, tmpDataBlockLength + 16384);
							FDataBlock = (byte[])ArrayHelper.resizeArray(FDataBlock, new byte[(int)(rlBuf)], false, true);
						}
						if (pos <= endP) SBBufferUtils.sbMove(FTransferSpool, pos, FDataBlock, oldTotal, endP - pos + 1);
						FDataBlock[totalLen - 2] = 13;
						FDataBlock[totalLen - 1] = 10;
						pos = i + 1;
					}
				}
				// Consumed bytes are shifted out of the transfer spool; progress counts input
				// bytes, not the CR LF output.
				if (pos > 0) {
					FTransferSpoolLen -= pos;
					if (FTransferSpoolLen > 0)
						SBBufferUtils.sbMove(FTransferSpool, pos, FTransferSpool, 0, FTransferSpoolLen);
					FTransferProgress += pos;
				}
				// At the end, the unfinished line is sent without a line end being added.
				if (last || FTransferDataFinished) {
					totalLen += FTransferSpoolLen;
					byte[] tmpDataBlock1;
					tmpDataBlock1 = FDataBlock;
					int tmpDataBlockLength1 = (tmpDataBlock1 != null) ? tmpDataBlock1.length : 0;
					if (tmpDataBlockLength1 < totalLen) {
						long rlBuf1 = totalLen;
						tmpDataBlock1 = FDataBlock;
						tmpDataBlockLength1 = (tmpDataBlock1 != null) ? tmpDataBlock1.length : 0;
						rlBuf1 = SBUtils.max(rlBuf1, (long)(tmpDataBlockLength1 + 16384));
						FDataBlock = (byte[])ArrayHelper.resizeArray(FDataBlock, new byte[(int)(rlBuf1)], false, true);
					}
					SBBufferUtils.sbMove(FTransferSpool, 0, FDataBlock, totalLen - FTransferSpoolLen, FTransferSpoolLen);
					FTransferProgress += FTransferSpoolLen;
					FTransferSpoolLen = 0;
				}
			} else {
				totalLen = FTransferSpoolLen;
				byte[] tmpDataBlock2;
				tmpDataBlock2 = FDataBlock;
				int tmpDataBlockLength2 = (tmpDataBlock2 != null) ? tmpDataBlock2.length : 0;
				// Binary mode grows the block to exactly the size needed.
				if (tmpDataBlockLength2 < totalLen) FDataBlock = (byte[])ArrayHelper.resizeArray(FDataBlock, new byte[totalLen], false, true);
				SBBufferUtils.sbMove(FTransferSpool, 0, FDataBlock, 0, totalLen);
				FTransferProgress += FTransferSpoolLen;
				FTransferSpoolLen = 0;
			}
			// ASCII mode with no complete line yet produces nothing and waits for more data.
			if (totalLen <= 0) return;
			byte[] tmpDataOutSpool;
			tmpDataOutSpool = FDataOutSpool;
			int tmpDataOutSpoolLength = (tmpDataOutSpool != null) ? tmpDataOutSpool.length : 0;
			if (tmpDataOutSpoolLength < FDataOutSpoolLen + totalLen) {
				long rlBuf2 = FDataOutSpoolLen + totalLen;
				tmpDataOutSpool = FDataOutSpool;
				tmpDataOutSpoolLength = (tmpDataOutSpool != null) ? tmpDataOutSpool.length : 0;
				rlBuf2 = SBUtils.max(rlBuf2, tmpDataOutSpoolLength + 16384);
				FDataOutSpool = (byte[])ArrayHelper.resizeArray(FDataOutSpool, new byte[(int)(rlBuf2)], false, true);
			}
			FDataOutSpoolLen += totalLen;
			SBBufferUtils.sbMove(FDataBlock, 0, FDataOutSpool, FDataOutSpoolLen - totalLen, totalLen);
		} else if (FUploadInProgress && FDataInSpoolLen > 0) {
			// Upload: whatever was spooled from the socket is appended to the transfer spool for
			// transferDataAvailable, with no ASCII conversion.
			int totalLen = FTransferSpoolLen + FDataInSpoolLen;
			byte[] tmpTransferSpool;
			tmpTransferSpool = FTransferSpool;
			int tmpTransferSpoolLength = (tmpTransferSpool != null) ? tmpTransferSpool.length : 0;
			if (tmpTransferSpoolLength < totalLen) FTransferSpool = (byte[])ArrayHelper.resizeArray(FTransferSpool, new byte[totalLen], false, true);
			FTransferSpoolLen += FDataInSpoolLen;
			SBBufferUtils.sbMove(FDataInSpool, 0, FTransferSpool, totalLen - FDataInSpoolLen, FDataInSpoolLen);
			FTransferProgress += FDataInSpoolLen;
			FDataInSpoolLen = 0;
		}
	}

  /**
   * Reads pending control bytes, up to 256 per call from FOnCmdReceive in plain mode, or by
   * letting the control TLS session read and decrypt. It also completes a CCC shutdown and closes
   * the session when the control channel has been closed.
   */
  public final void readCommandData()
  {
    TSBInteger ReadBytes = new TSBInteger();
    byte[] Buffer   = new byte[0];
    int BufferTail = 0;

    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ReadCommandData", "ControlChannelEncrypted: " + SBUtils.sbBoolToStr(this.FControlChannelEncrypted));

    if (!this.FControlChannelEncrypted)
    {
      TSBInteger.assign(256).fpcDeepCopy(ReadBytes);
      BufferTail = (this.FCommandSpool != null ? this.FCommandSpool.length : 0);
      Buffer = (byte[])ArrayHelper.resize(Buffer, new byte[TSBInteger.assign(ReadBytes)], false, true);
      FOnCmdReceive.invoke(this, Buffer, TSBInteger.assign(ReadBytes), ReadBytes);
      if (TSBInteger.greater(ReadBytes, 0))
      {
        // The spool grows to exactly its old length plus the bytes read.
        this.FCommandSpool = (byte[])ArrayHelper.resize(this.FCommandSpool, new byte[TSBInteger.assign(TSBInteger.plus(BufferTail, ReadBytes))], false, true);
        SBBufferUtils.sbMove(Buffer, 0, this.FCommandSpool, BufferTail, TSBInteger.assign(ReadBytes));
      }

      if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && TSBInteger.greater(ReadBytes, 0))
      {
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ReadCommandData", "FTPSServer: received raw (non-SSL) CMD data: " + SBStrUtils.intToStr(ReadBytes.value) + " bytes");
        SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ReadCommandData", this.FCommandSpool, BufferTail, TSBInteger.assign(ReadBytes));
      }
    }
    else if (this.FClearingControlChannel && !this.FCmdSSLServer.getActive())
    {
      // CCC finished: the session is freed and reads are plain from the next call on; this call
      // reads nothing.
      Object[] Holder = new Object[]{this.FCmdSSLServer};
      SBUtils.freeAndNil(Holder);
      this.FCmdSSLServer = (TElSSLServer)Holder[0];
      this.FControlChannelEncrypted = false;
      this.FClearingControlChannel = false;
      return;
    }
    else
    {
      // The session pulls raw bytes through handleSSLServerReceive and delivers plaintext to
      // FCommandSpool through handleSSLServerData.
      this.FCmdSSLServer.dataAvailable();
      // Set by handleSSLServerCloseConnection when the control TLS session closed without a CCC.
      if (this.FControlChannelClosed)
      {
        this.FCmdSSLServer.close(true);
        Object[] Holder = new Object[]{this.FCmdSSLServer};
        SBUtils.freeAndNil(Holder);
        this.FCmdSSLServer = (TElSSLServer)Holder[0];
        this.FControlChannelEncrypted = false;
      }
    }

    // A closed control channel ends the whole session.
    if (this.FControlChannelClosed)
      this.close();
  }


  /**
   * Reads up to FTransferBlockSize bytes from FOnDataReceive into the plain or the encrypted input
   * spool, depending on whether the data channel uses TLS.
   */
  public final void receiveData()
  {
    TSBInteger BytesRead = new TSBInteger();

    // Data is only read while the spool holds less than eight transfer blocks
    if (!this.FDataChannelEncrypted && this.FTransferBlockSize << 3 > this.FDataInSpoolLen)
    {
      if ((SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
      {
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ReceiveData", "DataInSpool:");
        SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ReceiveData", this.FDataInSpool, 0, this.FDataInSpoolLen);
      }

      // With the default block size of 65536, reading stops once 524288 bytes (8 blocks) are
      // waiting.
      int SpoolSize = this.FDataInSpoolLen;
      if (((this.FTmpBuffer != null ? this.FTmpBuffer.length : 0) < this.FTransferBlockSize))
        this.FTmpBuffer = (byte[])ArrayHelper.resize(this.FTmpBuffer, new byte[(int)SBUtils.max(this.FTransferBlockSize, (this.FTmpBuffer != null ? this.FTmpBuffer.length : 0) + 16384)], false, true);
      FOnDataReceive.invoke(this, this.FTmpBuffer, this.FTransferBlockSize, BytesRead);
      if (TSBInteger.greater(BytesRead, 0))
      {
        // Growth rule: at least the size needed and at least 16 KB more than the current capacity.
        if (TSBInteger.lower(TSBInteger.assign(this.FDataInSpool != null ? this.FDataInSpool.length : 0), TSBInteger.plus(SpoolSize, BytesRead)))
          this.FDataInSpool = (byte[])ArrayHelper.resize(this.FDataInSpool, new byte[(int)SBUtils.max(TSBInteger.assign_2(TSBInteger.plus(SpoolSize, BytesRead)), (this.FDataInSpool != null ? this.FDataInSpool.length : 0) + 16384)], false, true);

        SBBufferUtils.sbMove(this.FTmpBuffer, 0, this.FDataInSpool, SpoolSize, TSBInteger.assign(BytesRead));
        this.FDataInSpoolLen = TSBInteger.assign(TSBInteger.plus(SpoolSize, BytesRead));
      }
    }
    else if (this.FDataChannelEncrypted && this.FTransferBlockSize << 3 > this.FDataInSSLSpoolLen)
    {
      if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
      {
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ReceiveData", "DataInSSLSpool:");
        SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ReceiveData", this.FDataInSSLSpool, 0, this.FDataInSSLSpoolLen);
      }

      int SSLSpoolSize = this.FDataInSSLSpoolLen;
      if (((this.FTmpBuffer != null ? this.FTmpBuffer.length : 0) < this.FTransferBlockSize))
        this.FTmpBuffer = (byte[])ArrayHelper.resize(this.FTmpBuffer, new byte[(int)SBUtils.max(this.FTransferBlockSize, (this.FTmpBuffer != null ? this.FTmpBuffer.length : 0) + 16384)], false, true);
      FOnDataReceive.invoke(this, this.FTmpBuffer, this.FTransferBlockSize, BytesRead);
      if (TSBInteger.greater(BytesRead, 0))
      {
        if (TSBInteger.lower(TSBInteger.assign(this.FDataInSSLSpool != null ? this.FDataInSSLSpool.length : 0), TSBInteger.plus(SSLSpoolSize, BytesRead)))
          this.FDataInSSLSpool = (byte[])ArrayHelper.resize(this.FDataInSSLSpool, new byte[(int)SBUtils.max(TSBInteger.assign_2(TSBInteger.plus(SSLSpoolSize, BytesRead)), (this.FDataInSSLSpool != null ? this.FDataInSSLSpool.length : 0) + 16384)], false, true);

        SBBufferUtils.sbMove(this.FTmpBuffer, 0, this.FDataInSSLSpool, SSLSpoolSize, TSBInteger.assign(BytesRead));
        this.FDataInSSLSpoolLen = TSBInteger.assign(TSBInteger.plus(SSLSpoolSize, BytesRead));
      }
    }
  }

  /**
   * Sends a reply from the message table: looks up the text for the code and command, fills %cmd%
   * and %param%, and passes it to sendReply, which puts the code in front of each line.
   */
  public final void sendCommandReply(String Command, String Parameters, int Code)
  {

    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
    {
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "SendCommandReply", "Command: " + Command);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "SendCommandReply", "Parameters: " + Parameters);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "SendCommandReply", "Reply: " + SBStrUtils.intToStr(Code));
    }

    // Each placeholder is replaced only when it is present.
    String Message = this.FMessageTable.getMessage(Code, Command);
    if (SBStrUtils.stringIndexOf(Message, "%cmd%") >= 1)
      Message = SBStrUtils.stringReplace(Message, "%cmd%", Command);

    if (SBStrUtils.stringIndexOf(Message, "%param%") >= 1)
      Message = SBStrUtils.stringReplace(Message, "%param%", Parameters);

    this.sendReply(Code, Message, Command, false);
  }


  /**
   * Sends a reply even when this command already has one, by clearing FReplySent first; SITE uses
   * it for text supplied by the handler.
   */
  public final void sendCustomReply(int Code, String Message)
  {
    if (this.FReplySent)
      this.FReplySent = false;

    this.sendReply(Code, Message, this.FLastCommand, false);
  }

  /**
   * Flushes FDataOutSpool. On a plain channel it goes straight to FOnDataSend; on an encrypted one
   * it goes through the data TLS session, and the resulting records in FDataOutSSLSpool are
   * flushed after it.
   */
  public final void sendData()
  {
    if ((SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
    {
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "SendData", "DataOutSpool:");
      SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "SendData", this.FDataOutSpool, 0, this.FDataOutSpoolLen);
    }

    if (!this.FDataChannelEncrypted)
    {
      if (this.FDataOutSpoolLen > 0)
      {
        // Only the first FDataOutSpoolLen bytes are passed, through cloneArray, not the whole
        // preallocated buffer.
        FOnDataSend.invoke(this, SBBufferUtils.cloneArray(this.FDataOutSpool, 0, this.FDataOutSpoolLen));
        this.FDataOutSpoolLen = 0;
      }
    }
    else
    {
      if (this.FDataOutSpoolLen > 0)
      {
        // The session's output is delivered to handleSSLServerSend, wired as its OnSend event,
        // which fills FDataOutSSLSpool for the flush just below.
        this.FDataSSLServer.sendData(this.FDataOutSpool, 0, this.FDataOutSpoolLen);
        this.FDataOutSpoolLen = 0;
      }
      if (this.FDataOutSSLSpoolLen > 0)
      {
        FOnDataSend.invoke(this, SBBufferUtils.cloneArray(this.FDataOutSSLSpool, 0, this.FDataOutSSLSpoolLen));
        this.FDataOutSSLSpoolLen = 0;
      }
    }
  }

  /**
   * Hands all queued control-channel bytes to FOnCmdSend in one call and empties the spool.
   */
  public final void sendReplyData()
  {
    if (this.FReplySpool != null && this.FReplySpool.length > 0)
    {
      FOnCmdSend.invoke(this, this.FReplySpool);
      this.FReplySpool = new byte[0];
    }
  }

  /**
   * Lets the host change the login state directly, without USER and PASS.
   */
  public void setAuthenticated(boolean Value)
  {
    this.FAuthenticated = Value;
  }

  /**
   * The TLS setters from here on change the template, which sessions created later start from.
   */
  public final void setAuthenticationLevel(TSBAuthenticationLevel Value)
  {
    FTplServer.setAuthenticationLevel(Value);
  }

  public final void setCertStorage(TElCustomCertStorage Value)
  {
    FTplServer.setCertStorage(Value);
  }

  public final void setCipherSuite(short Index, boolean Value)
  {
    FTplServer.setCipherSuite(Index, Value);
  }

  public final void setCipherSuitePriority(short Index, int Value)
  {
    FTplServer.setCipherSuitePriority(Index, Value);
  }

  public final void setClientAuthentication(boolean Value)
  {
    FTplServer.setClientAuthentication(Value);
  }

  public final void setClientCertStorage(TElCustomCertStorage Value)
  {
    FTplServer.setClientCertStorage(Value);
  }

  public final void setCompressionAlgorithm(short Index, boolean Value)
  {
    FTplServer.setCompressionAlgorithm(Index, Value);
  }

  public final void setForceCertificateChain(boolean Value)
  {
    FTplServer.setForceCertificateChain(Value);
  }

  /**
   * Read only by open, so it must be set before open.
   */
  public void setImplicitSSL(boolean Value)
  {
    this.FImplicitSSL = Value;
  }

  /**
   * Must be set before open, which throws while it is null.
   */
  public void setMessageTable(TElFTPSServerMessageTable Value)
  {
    this.FMessageTable = Value;
  }

  /**
   * Event setters fill the stored event object from the given one with fpcDeepCopy.
   */
  public void setOnAbortTransfer(TNotifyEvent Value)
  {
    Value.fpcDeepCopy(this.FOnAbortTransfer);
  }

  public void setOnBeforeSendReply(TSBFTPSServerBeforeSendReplyEvent Value)
  {
    Value.fpcDeepCopy(this.FOnBeforeSendReply);
  }

  public void setOnCertificateValidate(TSBFTPSServerCertificateValidateEvent Value)
  {
    Value.fpcDeepCopy(this.FOnCertificateValidate);
  }

  public void setOnChangeDirectoryRequest(TSBFTPSServerDirectoryRequestEvent Value)
  {
    Value.fpcDeepCopy(this.FOnChangeDirectoryRequest);
  }

  public void setOnClose(TNotifyEvent Value)
  {
    Value.fpcDeepCopy(this.FOnClose);
  }

  public void setOnCmdReceive(TSBReceiveEvent Value)
  {
    Value.fpcDeepCopy(this.FOnCmdReceive);
  }

  public void setOnCmdSend(TSBSendEvent Value)
  {
    Value.fpcDeepCopy(this.FOnCmdSend);
  }

  public void setOnCommandProcessed(TSBFTPSServerCommandProcessedEvent Value)
  {
    Value.fpcDeepCopy(this.FOnCommandProcessed);
  }

  public void setOnCommandReceived(TSBFTPSServerCommandReceivedEvent Value)
  {
    Value.fpcDeepCopy(this.FOnCommandReceived);
  }

  public void setOnCommandUnhandled(TSBFTPSServerCommandUnhandledEvent Value)
  {
    Value.fpcDeepCopy(this.FOnCommandUnhandled);
  }

  public void setOnDataConnectionClose(TSBFTPSServerDataConnectionCloseEvent Value)
  {
    Value.fpcDeepCopy(this.FOnDataConnectionClose);
  }

  public void setOnDataConnectionNeeded(TSBFTPSServerDataConnectionNeededEvent Value)
  {
    Value.fpcDeepCopy(this.FOnDataConnectionNeeded);
  }

  public void setOnDataPortChange(TSBFTPSServerDataPortChangeEvent Value)
  {
    Value.fpcDeepCopy(this.FOnDataPortChange);
  }

  public void setOnDataReceive(TSBReceiveEvent Value)
  {
    Value.fpcDeepCopy(this.FOnDataReceive);
  }

  public void setOnDataSend(TSBSendEvent Value)
  {
    Value.fpcDeepCopy(this.FOnDataSend);
  }

  public void setOnEstablishSecureConnection(TSBFTPSServerEstablishSecureConnectionEvent Value)
  {
    Value.fpcDeepCopy(this.FOnEstablishSecureConnection);
  }

  public void setOnExtPassiveModeRequest(TSBFTPSServerExtPassiveModeRequestEvent Value)
  {
    Value.fpcDeepCopy(FOnExtPassiveModeRequest);
  }

  public void setOnFileAllocate(TSBFTPSServerFileAllocateEvent Value)
  {
    Value.fpcDeepCopy(this.FOnFileAllocate);
  }

  public void setOnFileAppendRequest(TSBFTPSServerFileRequestEvent Value)
  {
    Value.fpcDeepCopy(this.FOnFileAppendRequest);
  }

  public void setOnFileInfoNeeded(TSBFTPSServerFileInfoNeededEvent Value)
  {
    Value.fpcDeepCopy(this.FOnFileInfoNeeded);
  }

  public void setOnFileListCompleted(TNotifyEvent Value)
  {
    Value.fpcDeepCopy(this.FOnFileListCompleted);
  }

  public void setOnFileListItemRequest(TSBFTPSServerFileListItemRequestEvent Value)
  {
    Value.fpcDeepCopy(this.FOnFileListItemRequest);
  }

  public void setOnFileListRequest(TSBFTPSServerDirectoryRequestEvent Value)
  {
    Value.fpcDeepCopy(this.FOnFileListRequest);
  }

  public void setOnFileRemoveRequest(TSBFTPSServerFileRequestEvent Value)
  {
    Value.fpcDeepCopy(this.FOnFileRemoveRequest);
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
	
	public void setOnMakeDirectoryRequest(TSBFTPSServerDirectoryRequestEvent
			value) {
		value.fpcDeepCopy(FOnMakeDirectoryRequest);
	}
	
	public void setOnOpen(TNotifyEvent value) {
		value.fpcDeepCopy(FOnOpen);
	}
	
	public void setOnPassiveModeRequest(TSBFTPSServerPassiveModeRequestEvent
			value) {
		value.fpcDeepCopy(FOnPassiveModeRequest);
	}
	
	public void setOnPasswordAuth(TSBFTPSServerPasswordAuthEvent value) {
		value.fpcDeepCopy(FOnPasswordAuth);
	}
	
	public void setOnRemoteDecrypt(TSBSSLRemoteDecryptEvent value) {
		value.fpcDeepCopy(FOnRemoteDecrypt);
	}
	
	public void setOnRemoteSign(TSBSSLRemoteSignEvent value) {
		value.fpcDeepCopy(FOnRemoteSign);
	}
	
	public void setOnRemoveDirectoryRequest(TSBFTPSServerDirectoryRequestEvent
			value) {
		value.fpcDeepCopy(FOnRemoveDirectoryRequest);
	}
	
	public void setOnRestartTransferRequest(TSBFTPSServerRestartTransferRequestEvent
			value) {
		value.fpcDeepCopy(FOnRestartTransferRequest);
	}
	
	public void setOnSiteCommand(TSBFTPSServerSiteCommandEvent value) {
		value.fpcDeepCopy(FOnSiteCommand);
	}
	
	public void setOnStatusRequest(TSBFTPSServerInformationRequestEvent value) {
		value.fpcDeepCopy(FOnStatusRequest);
	}
	
	public void setOnTransferCompleted(TNotifyEvent value) {
		value.fpcDeepCopy(FOnTransferCompleted);
	}
	
	public void setOnTransferDataAvailable(TSBSendEvent value) {
		value.fpcDeepCopy(FOnTransferDataAvailable);
	}
	
	public void setOnTransferDataNeeded(TSBReceiveEvent value) {
		value.fpcDeepCopy(FOnTransferDataNeeded);
	}
	
	public void setOnTransferProgress(TSBFTPSServerTransferProgressEvent value) {
		value.fpcDeepCopy(FOnTransferProgress);
	}
	
	public void setOnUsernameReceived(TSBFTPSServerUsernameReceivedEvent value) {
		value.fpcDeepCopy(FOnUsernameReceived);
	}
	
	public void setOnVirtualHostRequest(TSBFTPSServerHostRequestEvent value) {
		value.fpcDeepCopy(FOnHostRequest);
	}
	
	public void setOnWorkingDirectoryRequest(TSBFTPSServerDirectoryRequestEvent
			value) {
		value.fpcDeepCopy(FOnWorkingDirectoryRequest);
	}
	
	/**
	 * The handlers test the bits as follows: 1 plain USER, 2 encryption, 4 AUTH and PBSZ, 8 CCC,
	 * 16 clear data, 32 protected data.
	 */
	public void setSecurityOptions(int value) {
		FSecurityOptions = value;
	}
	
	public final void setSessionPool(TElSessionPool value) {
		FTplServer.setSessionPool(value);
	}
	
	/**
	 * FTP server system type.
	 */
	public void setSystemType(String value) {
		FSystemType = value;
	}
	
	/**
	 * Used as the read size for data and transfer reads, and, times 8, as the spool level that
	 * pauses reading; a change during a transfer applies at once.
	 */
	public void setTransferBlockSize(int value) {
		FTransferBlockSize = value;
	}
	
	/**
	 * OPTS UTF8 can change this again within a session.
	 */
	public void setUseUTF8(boolean value) {
		FUseUTF8 = value;
	}
	
	public final void setVersions(short value) {
		FTplServer.setVersions(value);
	}
	
	/**
	 * Used to indicate that the data transfer operation has completed.
	 */
	public final void transferCompleted() {
		TNotifyEvent event;
		final String fsrc = "FTPSServer";
		final String fsubsrc = "SBFTPSServer";
		final String fclass = "TElFTPSServer";
		final String fname = "TransferCompleted";
		// Fires FOnTransferCompleted, then sends the final reply chosen by FLastTransferCommand:
		// 226 for LIST, NLST, MLSD, RETR and STOR, with FOnFileListCompleted after listings, and
		// 250 under FLastCommand for any other command, such as APPE.
		if (FOnTransferCompleted.method.method != null) {
			FOnTransferCompleted.invoke(this);
		}
		if ((SBDumper.Dumper != null) &&
			(SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		) {
			final String finternalobjectid = getInternalObjectID();
			String[] ss = new String[1];
			ArrayHelper.initStrings(ss, 0);
			ss[0] = "";
			ArrayHelper.concat("LastTransferCommand: ", FLastTransferCommand, ss);
			SBDumper.Dumper.writeString(
				TSBDumperDetailLevel.ddlDebug,
				finternalobjectid,
				fsrc,
				fsubsrc,
				fclass,
				fname,
				ss[0]);
		}
		if (SBStrUtils.compareStr(FLastTransferCommand, "LIST") != 0) {
			if (SBStrUtils.compareStr(FLastTransferCommand, "NLST") != 0) {
				if (SBStrUtils.compareStr(FLastTransferCommand, "MLSD") != 0) {
					if (SBStrUtils.compareStr(FLastTransferCommand, "RETR") != 0) {
						if (SBStrUtils.compareStr(FLastTransferCommand, "STOR") != 0) {
							FUploadInProgress = false;
							FDownloadInProgress = false;
							FListInProgress = false;
							sendCommandReply(FLastCommand, "", 250);
						}
						else {
							FUploadInProgress = false;
							sendCommandReply("STOR", "", 226);
						}
					}
					else {
						FDownloadInProgress = false;
						sendCommandReply("RETR", "", 226);
					}
				}
				else {
					FDownloadInProgress = false;
					FListInProgress = false;
					sendCommandReply("MLSD", "", 226);
					event = FOnFileListCompleted;
					if (event.method.method != null) {
						FOnFileListCompleted.invoke(this);
					}
				}
			}
			else {
				FDownloadInProgress = false;
				FListInProgress = false;
				sendCommandReply("NLST", "", 226);
				event = FOnFileListCompleted;
				if (event.method.method != null) {
					FOnFileListCompleted.invoke(this);
				}
			}
		}
		else {
			FDownloadInProgress = false;
			FListInProgress = false;
			sendCommandReply("LIST", "", 226);
			event = FOnFileListCompleted;
			if (event.method.method != null) {
				FOnFileListCompleted.invoke(this);
			}
		}
		// An ALLO size applies to one transfer only.
		FAllocateSize = 0;
	}
	
	/**
	 * Called internally when a part of data that needs to be transferred is
	 * received from the client.
	 */
	public final void transferDataAvailable() {
		
		TSBBoolean AbortMe = new TSBBoolean();
		final String fsrc = "FTPSServer";
		final String fsubsrc = "SBFTPSServer";
		final String fclass = "TElFTPSServer";
		final String fname = "TransferDataAvailable";
		if ((SBDumper.Dumper != null) &&
			(SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		) {
			final String finternalobjectid = getInternalObjectID();
			String[] ss = new String[1];
			ArrayHelper.initStrings(ss, 0);
			ss[0] = "";
			ArrayHelper.concat("DataChannelStatus: ",
					SBStrUtils.intToStr(FDataChannelStatus.fpcOrdinal()), ss);
			SBDumper.Dumper.writeString(
				TSBDumperDetailLevel.ddlDebug,
				finternalobjectid,
				fsrc,
				fsubsrc,
				fclass,
				fname,
				ss[0]);
		}
		// The data is final when the channel status is ordinal 4 (TLS shutdown) or ordinal 5;
		// processTransferData then flushes everything.
		TSBBoolean.assign(FDataChannelStatus.fpcOrdinal() == 5 ).fpcDeepCopy(AbortMe);
		TSBBoolean.assign(TSBBoolean.or(AbortMe, FDataChannelStatus.fpcOrdinal() == 4)).fpcDeepCopy(AbortMe);
		processTransferData(TSBBoolean.assign(AbortMe) );
		if ((SBDumper.Dumper != null) &&
			(SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		) {
			SBDumper.Dumper.writeString(
				TSBDumperDetailLevel.ddlDebug,
				getInternalObjectID(),
				fsrc,
				fsubsrc,
				fclass,
				fname,
				"TransferSpool: ");
			SBDumper.Dumper.writeBinary(
				TSBDumperDetailLevel.ddlDebug,
				getInternalObjectID(),
				fsrc,
				fsubsrc,
				fclass,
				fname,
				FTransferSpool,
				0,
				FTransferSpoolLen);
		}
		if (FTransferSpoolLen > 0) {
			// The host receives the used part of the transfer spool, and the spool is then
			// emptied.
			FOnTransferDataAvailable.invoke(
				this,
				SBBufferUtils.cloneArray(FTransferSpool, 0, FTransferSpoolLen) );
			FTransferSpoolLen = 0;
		}
		// At the end the total is fixed to the bytes counted, so the final progress report shows
		// progress equal to size.
		if (TSBBoolean.assign(AbortMe) ) {
			FTransferSize = FTransferProgress;
			FTransferSizeKnown = true;
			if (FTransferSpoolLen == 0) {
				FTransferDataFinished = true;
			}
		}
		// The progress handler can stop the transfer by setting its flag; performTransfer then
		// acts on FTransferAborted.
		if (FOnTransferProgress.method.method != null) {
			TSBBoolean.assign(false).fpcDeepCopy(AbortMe);
			FOnTransferProgress.invoke(
				this,
				FTransferProgress,
				FTransferSize,
				AbortMe);
			if (TSBBoolean.assign(AbortMe) ) {
				FTransferAborted = true;
			}
		}
	}
	
	/**
	 * Called by the host when a download has no more data: flushes the spool, including an
	 * unfinished ASCII line, and fixes the total. performTransfer then ends the transfer once the
	 * output spool is empty.
	 */
	public final void transferDataFinished() {
		processTransferData(true);
		FTransferSize = FTransferProgress;
		FTransferSizeKnown = true;
		FTransferDataFinished = true;
	}
	
	/**
	 * Called internally when the component is ready to send some data to the
	 * client.
	 */
	public final void transferDataNeeded() {
		
		TSBBoolean Abort = new TSBBoolean();
		TSBInteger ReplyCode = new TSBInteger();
		TSBInteger nbytes = new TSBInteger();
		int i = 0;
		byte[] bts = null;
		// List transfer: pulls up to FTransferListItems entries per call and formats each one for
		// the transfer's command.
		if ( (FListInProgress ) && (!FListCompleted) ) {
			int itemCount = FTransferListItems;
			if (itemCount >= 1) {
				int itemIndex = 0;
				do {
					itemIndex++;
					// any code other than 0 left by the handler ends the listing
					TSBInteger.assign(104448).fpcDeepCopy(ReplyCode);
					FTemporaryFileInfo.setIncludedAttributes(FMLSDFileAttributes);
					FOnFileListItemRequest.invoke(this, FTemporaryFileInfo, ReplyCode);
					if (!TSBInteger.equal(ReplyCode, 0) ) {
						FListCompleted = true;
						break;
					}
					// LIST lines come from listLineForFile, NLST lines are bare names and MLSD
					// lines are fact lines; any other command adds nothing.
					if (SBStrUtils.compareStr(FLastTransferCommand, "LIST") != 0) {
						if (SBStrUtils.compareStr(FLastTransferCommand, "NLST") != 0) {
							if (SBStrUtils.compareStr(FLastTransferCommand, "MLSD") != 0) {
								bts = SBUtils.emptyArray();
							}
							else {
								bts = convertStringFromLocal( mListLineForFile(FTemporaryFileInfo) );
							}
						}
						else {
							String[] ss = new String[1];
							ArrayHelper.initStrings(ss, 0);
							ss[0] = "";
							ArrayHelper.concat(FTemporaryFileInfo.getName(), "\r\n", ss);
							bts = convertStringFromLocal( ss[0] );
						}
					}
					else {
						bts = convertStringFromLocal( listLineForFile(FTemporaryFileInfo) );
					}
					if ((SBDumper.Dumper != null) &&
						(SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
					) {
						final String finternalobjectid = getInternalObjectID();
						String[] ss = new String[1];
						ArrayHelper.initStrings(ss, 0);
						ss[0] = "";
						String[] parts = new String[3];
						ArrayHelper.initStrings(parts, 0);
						parts[0] = "Sending ";
						parts[1] = FLastTransferCommand;
						parts[2] = " reply:";
						ArrayHelper.concatAll(ss, parts);
						SBDumper.Dumper.writeString(
							TSBDumperDetailLevel.ddlDebug,
							finternalobjectid,
							"FTPSServer",
							"SBFTPSServer",
							"TElFTPSServer",
							"TransferDataNeeded",
							ss[0]);
						SBDumper.Dumper.writeString(
							TSBDumperDetailLevel.ddlDebug,
							getInternalObjectID(),
							"FTPSServer",
							"SBFTPSServer",
							"TElFTPSServer",
							"TransferDataNeeded",
							SBUtils.stringOfBytes(bts) );
					}
					if ( (bts != null) && (bts.length > 0 ) ) {
						// Appends the item to the spool, growing it to exactly the new length.
						TSBInteger.assign(FTransferSpoolLen).fpcDeepCopy(nbytes);
						if (TSBInteger.lower(TSBInteger.assign( (FTransferSpool != null) ? FTransferSpool.length : 0), TSBInteger.plus( nbytes, ((bts != null) ? bts.length : 0)) ) ) {
							FTransferSpool = (byte[]) ArrayHelper.resize(FTransferSpool, new byte[TSBInteger.assign(TSBInteger.plus(nbytes, ((bts != null) ? bts.length : 0)))], false, true);
						}
						FTransferSpoolLen = TSBInteger.assign(TSBInteger.plus(nbytes, ((bts != null) ? bts.length : 0)));
						SBBufferUtils.sbMove(bts, 0, FTransferSpool, TSBInteger.assign(nbytes), ((bts != null) ? bts.length : 0));
					}
				} while (itemCount > itemIndex);
			}
			// Passes true once the listing has ended, so the last partial line is flushed too.
			processTransferData(FListCompleted);
			if (FListCompleted) {
				FTransferSize = FTransferProgress;
				FTransferSizeKnown = true;
				FTransferDataFinished = true;
			}
		}
		if ( (!FListInProgress ) && (!FTransferDataFinished ) ) {
			// only request more data while less than eight blocks are waiting to be sent
			if (FTransferBlockSize << 3 > FDataOutSpoolLen) {
				// Asks the host for up to one block; the count holder comes back with the number
				// of bytes written into FTmpBuffer.
				TSBInteger.assign(FTransferBlockSize).fpcDeepCopy(nbytes);
				if (TSBInteger.lower(TSBInteger.assign( (FTmpBuffer != null) ? FTmpBuffer.length : 0), nbytes) ) {
					FTmpBuffer = (byte[]) ArrayHelper.resize(FTmpBuffer, new byte[TSBInteger.assign(nbytes)], false, true);
				}
				TSBBoolean.assign(false).fpcDeepCopy(Abort);
				FOnTransferDataNeeded.invoke(
					this,
					FTmpBuffer,
					TSBInteger.assign(nbytes),
					nbytes);
				// Zero or negative counts add nothing; the host reports the end of a download
				// separately, by calling transferDataFinished.
				if (TSBInteger.greater(nbytes, 0) ) {
					i = TSBInteger.assign(TSBInteger.plus(FTransferSpoolLen, nbytes));
					if (((FTransferSpool != null) ? FTransferSpool.length : 0) < i) {
						FTransferSpool = (byte[]) ArrayHelper.resize(FTransferSpool, new byte[i], false, true);
					}
					FTransferSpoolLen = i;
					SBBufferUtils.sbMove(FTmpBuffer, 0, FTransferSpool, TSBInteger.assign(TSBInteger.minus(i, nbytes)), TSBInteger.assign(nbytes));
				}
				processTransferData(TSBBoolean.assign(Abort));
				if (TSBBoolean.assign(Abort) ) {
					FTransferSize = FTransferProgress;
					FTransferSizeKnown = true;
					FTransferDataFinished = true;
				}
			}
		}
		if (FOnTransferProgress.method.method != null) {
			TSBBoolean.assign(false).fpcDeepCopy(Abort);
			FOnTransferProgress.invoke(
				this,
				FTransferProgress,
				FTransferSize,
				Abort);
			if (TSBBoolean.assign(Abort) ) {
				FTransferAborted = true;
			}
		}
	}
	
	/**
	 * Maps a host result code to an FTP reply. 0 gives 250, negative codes give 450, a few listed
	 * codes give 550, 553 or 504, and every other code gives 450, including the non-zero preset
	 * that the handlers start from.
	 */
	public final int vfsCodeToFTPCode(int code) {
		int result1 = 0;
		if (code < 0) {
			result1 = 450;
			return result1;
		}
		if (( (code ) == (103426 )) || ( (code ) == (103427 )) || ( (code ) == (103429 ))) {
			result1 = 550;
			return result1;
		}
		if ( (code ) == (103443 )) {
			result1 = 450;
			return result1;
		}
		switch (code)
		{
			case 0:
				result1 = 250;
				break;
			case 103447:
				result1 = 450;
				break;
			case 103474:
				result1 = 450;
				break;
			case 103504:
				result1 = 553;
				break;
			case 103511:
				result1 = 504;
				break;
			default:
				result1 = 450;
				break;
		}
		return result1;
	}

  // rethrows checked exceptions without declaring them
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    // The unchecked cast lets a checked exception leave a method that does not declare it; the
    // RuntimeException return type only lets callers write throw rethrow(e).
    throw (T) thrown;
  }
}
