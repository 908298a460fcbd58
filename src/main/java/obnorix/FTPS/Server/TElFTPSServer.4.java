package obnorix.FTPS.Server;

import runtime.ArrayHelper;
import obnorix.Base.EConvertError;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDumper;
import obnorix.Base.TNotifyEvent;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBReceiveEvent;
import obnorix.Base.TSBSendEvent;
import obnorix.Base.TSBString;
import obnorix.FTPS.Client.BoolParams;
import obnorix.SSL.Server.TElSSLServer;

/**
 * FTP server side of an FTPS session. It builds replies, routes them to the plain or TLS control
 * channel, and hands commands to the application through the event fields below.
 */
public class TElFTPSServer extends TSBBaseObject
{
	protected boolean FAuthenticated;
	protected boolean FReplySent;

	protected TNotifyEvent FOnOpen = new TNotifyEvent();
	protected TSBReceiveEvent FOnCmdReceive = new TSBReceiveEvent();
	protected TSBSendEvent FOnCmdSend = new TSBSendEvent();
	protected TSBReceiveEvent FOnDataReceive = new TSBReceiveEvent();
	protected TSBSendEvent FOnDataSend = new TSBSendEvent();
	protected TSBReceiveEvent FOnTransferDataNeeded = new TSBReceiveEvent();
	protected TSBSendEvent FOnTransferDataAvailable = new TSBSendEvent();
	protected TSBFTPSServerTransferProgressEvent FOnTransferProgress = new TSBFTPSServerTransferProgressEvent();
	protected TNotifyEvent FOnTransferCompleted = new TNotifyEvent();
	protected TNotifyEvent FOnAbortTransfer = new TNotifyEvent();
	protected TNotifyEvent FOnClose = new TNotifyEvent();

	protected TSBFTPSServerUsernameReceivedEvent FOnUsernameReceived = new TSBFTPSServerUsernameReceivedEvent();
	protected TSBFTPSServerCommandReceivedEvent FOnCommandReceived = new TSBFTPSServerCommandReceivedEvent();
	protected TSBFTPSServerCommandUnhandledEvent FOnCommandUnhandled = new TSBFTPSServerCommandUnhandledEvent();
	protected TSBFTPSServerCommandProcessedEvent FOnCommandProcessed = new TSBFTPSServerCommandProcessedEvent();
	protected TSBFTPSServerBeforeSendReplyEvent FOnBeforeSendReply = new TSBFTPSServerBeforeSendReplyEvent();
	protected TSBFTPSServerDirectoryRequestEvent FOnWorkingDirectoryRequest = new TSBFTPSServerDirectoryRequestEvent();
	protected TSBFTPSServerDirectoryRequestEvent FOnMakeDirectoryRequest = new TSBFTPSServerDirectoryRequestEvent();
	protected TSBFTPSServerDirectoryRequestEvent FOnRemoveDirectoryRequest = new TSBFTPSServerDirectoryRequestEvent();
	protected TSBFTPSServerRestartTransferRequestEvent FOnRestartTransferRequest = new TSBFTPSServerRestartTransferRequestEvent();
	protected TSBFTPSServerDirectoryRequestEvent FOnChangeDirectoryRequest = new TSBFTPSServerDirectoryRequestEvent();
	protected TSBFTPSServerDataPortChangeEvent FOnDataPortChange = new TSBFTPSServerDataPortChangeEvent();
	protected TSBFTPSServerPassiveModeRequestEvent FOnPassiveModeRequest = new TSBFTPSServerPassiveModeRequestEvent();
	protected TSBFTPSServerDataConnectionNeededEvent FOnDataConnectionNeeded = new TSBFTPSServerDataConnectionNeededEvent();
	protected TSBFTPSServerDataConnectionCloseEvent FOnDataConnectionClose = new TSBFTPSServerDataConnectionCloseEvent();
	protected TSBFTPSServerDirectoryRequestEvent FOnFileListRequest = new TSBFTPSServerDirectoryRequestEvent();
	protected TSBFTPSServerFileListItemRequestEvent FOnFileListItemRequest = new TSBFTPSServerFileListItemRequestEvent();
	protected TNotifyEvent FOnFileListCompleted = new TNotifyEvent();
	protected TSBFTPSServerInformationRequestEvent FOnStatusRequest = new TSBFTPSServerInformationRequestEvent();
	protected TSBFTPSServerFileRequestEvent FOnFileRetrieveRequest = new TSBFTPSServerFileRequestEvent();
	protected TSBFTPSServerFileRequestEvent FOnFileStoreRequest = new TSBFTPSServerFileRequestEvent();
	protected TSBFTPSServerFileRequestEvent FOnFileAppendRequest = new TSBFTPSServerFileRequestEvent();
	protected TSBFTPSServerFileInfoNeededEvent FOnFileInfoNeeded = new TSBFTPSServerFileInfoNeededEvent();
	protected TSBFTPSServerFileRequestEvent FOnFileRemoveRequest = new TSBFTPSServerFileRequestEvent();
	protected TSBFTPSServerFileRenameRequestEvent FOnFileRenameRequest = new TSBFTPSServerFileRenameRequestEvent();
	protected TSBFTPSServerEstablishSecureConnectionEvent FOnEstablishSecureConnection = new TSBFTPSServerEstablishSecureConnectionEvent();

	/**
	 * Plain-text replies waiting to be sent. It starts as an empty array rather than null, but the
	 * append code also accepts null.
	 */
	protected byte[] FReplySpool = new byte[0];

	/**
	 * Preallocated by the constructor. The buffers keep their size, and FDataInSpoolLen alone says
	 * how many leading bytes are in use.
	 */
	protected byte[] FDataInSpool;
	protected int FDataInSpoolLen;
	/**
	 * Replies produced while the control channel is marked encrypted but its TLS server is not yet
	 * active. It starts as null, and appends treat null as empty.
	 */
	protected byte[] FReplySSLSpool;

	protected String FUsername;
	protected String FSystemType;
	protected String FLastTransferCommand;
	protected int FSecurityOptions;
	protected boolean FControlChannelEncrypted;

	protected TElSSLServer FCmdSSLServer;

	/**
	 * Sends at most one reply until FReplySent is cleared. Later calls are ignored, so the first
	 * reply for a command wins.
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
		// The BeforeSendReply handler may replace both the code and the text. Everything below,
		// including formatting, uses the replaced values.
		if (!FReplySent)
		{
			if (FOnBeforeSendReply.method.target != null)
			{
				ReplyParams.assign(code, newCode, reply, newReply);
				FOnBeforeSendReply.invoke(this, newCode, newReply, command);
				code = TSBInteger.assign(newCode);
				reply = TSBString.assign(newReply);
			}

			// While a transfer is running, the reply for the command that started it does not
			// raise CommandProcessed. Replies to other commands still do.
			if ((FOnCommandProcessed.method.target != null) && (!getTransferInProgress() || (SBStrUtils.compareStr(command, FLastTransferCommand) != 0)))
				FOnCommandProcessed.invoke(this, command, code);

			// With raw set, the text goes out unchanged, so the caller must supply the code and
			// CRLF.
			if (!raw)
			{
				// each line gets the reply code in front; all lines but the last one are marked with '-'
				int last = (reply == null ? 0 : reply.length()) - 1;
				String result = "";
				if (last >= 0)
				{
					int lineStart = 0;
					int pos = 0;
					while (true)
					{
						// A line ends at a line feed or at the last character. This way, a final
						// line without a terminator is still emitted.
						if (reply.charAt(pos) == (char)10 || reply.length() - 1 == pos)
						{
							int lineEnd = pos;
							// Trailing whitespace is dropped. A line with only whitespace becomes
							// just the code, the separator and CRLF.
							while (lineStart <= lineEnd && SBFTPSCommon.isWhitespace((byte)(reply.charAt(lineEnd) & 0xFF)))
								lineEnd--;
							// stringSubstring counts from 1, hence lineStart + 1.
							String line = SBStrUtils.stringSubstring(reply, lineStart + 1, lineEnd - lineStart + 1);
							// Every line except the one ending at the last character gets '-',
							// which marks it as a continuation line of a multi-line reply.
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

			// Routing: on a plain channel the reply is queued in FReplySpool. If encrypted but TLS
			// is not active yet, it is held in FReplySSLSpool. Otherwise it goes straight through
			// the TLS server.
			if (!FControlChannelEncrypted)
			{
				byte[] oldSpool = FReplySpool;
				int oldLen = oldSpool != null ? oldSpool.length : 0;
				FReplySpool = (byte[]) ArrayHelper.copyArray(oldSpool, new byte[(sptr != null ? sptr.length : 0) + oldLen], false, true);
				SBBufferUtils.sbMove(sptr, 0, FReplySpool, oldLen, sptr != null ? sptr.length : 0);
			}
			else if (!FCmdSSLServer.getActive())
			{
				byte[] oldSpool = FReplySSLSpool;
				int oldLen = oldSpool != null ? oldSpool.length : 0;
				FReplySSLSpool = (byte[]) ArrayHelper.copyArray(oldSpool, new byte[(sptr != null ? sptr.length : 0) + oldLen], false, true);
				SBBufferUtils.sbMove(sptr, 0, FReplySSLSpool, oldLen, sptr != null ? sptr.length : 0);
			}
			else
			{
				FCmdSSLServer.sendData(sptr);
			}
			// This is set even when the reply was only queued, so queuing counts as sending.
			FReplySent = true;
		}
	}

	/**
	 * Handles USER. An empty name gets 332. A name is only considered when the control channel is
	 * encrypted or bit value 1 of FSecurityOptions is set; otherwise the reply is 534.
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

		if (!(param != null && param.length() > 0))
			sendCommandReply("USER", param, 332);
		else if (FControlChannelEncrypted || ((FSecurityOptions & 1) != 0))
		{
			// The defaults are deny and password required. With no UsernameReceived handler, every
			// name is rejected.
			BoolParams.assign(false, allow, true, needsPassword);
			if (FOnUsernameReceived.method.target != null)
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

			// A rejected name gets the same 331 as a name that needs a password, so the reply does
			// not reveal which case applied. The stored username is cleared.
			if (!TSBBoolean.assign(allow))
			{
				sendCommandReply("USER", param, 331);
				FUsername = "";
				return;
			}

			// Double negation: a password is needed when needsPassword is true. Only when it is
			// false does the user get 230 and become authenticated at once.
			if (!TSBBoolean.not(needsPassword))
				sendCommandReply("USER", param, 331);
			else
			{
				sendCommandReply("USER", param, 230);
				FAuthenticated = true;
			}
			// The name is kept for both the 331 and the 230 paths.
			FUsername = param;
		}
		else
			sendCommandReply("USER", param, 534);
	}

	public TElFTPSServer()
	{
		// 66560 is 65536 + 1024. Each spool is 1 KB larger than the 65536-byte transfer block and
		// FTmpBuffer/FDataBlock.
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
		// 63 sets the low six option bits, including value 1. By default, USER is therefore
		// accepted on an unencrypted control channel.
		FSecurityOptions = 63;
		FControlChannelEncrypted = false;
		FClearingControlChannel = false;
		FDataChannelEncrypted = false;
		FEncryptDataChannel = false;
		FControlChannelClosed = false;
		FDataChannelStatus = TSBFTPSInternalConnectionStatus.fcisNotConnected;
		FCmdSSLServer = null;
		FDataSSLServer = null;
		// The same attribute mask is copied into the reusable file info object, so both start out
		// equal.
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
		FMessageTable = null;
		FAllocateSize = 0;
		// FTplServer holds TLS settings filled in by assignTLSParamsFromTemplate. It is owned here
		// and freed in Destroy.
		FTplServer = new TElSSLServer();
	}

	@Override
	public void Destroy()
	{
		// The session is closed before the objects it may still use are freed.
		if (FActive)
			close();
		// freeAndNil works through a one-element array, so the result is written back to clear the
		// field.
		Object[] oa_FTemporaryFileInfo = { FTemporaryFileInfo };
		SBUtils.freeAndNil(oa_FTemporaryFileInfo);
		FTemporaryFileInfo = (TElFTPSServerFileInfo) oa_FTemporaryFileInfo[0];
		Object[] oa_FTplServer = { FTplServer };
		SBUtils.freeAndNil(oa_FTplServer);
		FTplServer = (TElSSLServer) oa_FTplServer[0];
		super.Destroy();
	}

	/**
	 * The AbortTransfer handler runs before any state is reset, so it still sees the transfer
	 * flags and counters as they were.
	 */
	public final void abortTransfer()
	{
		if (FOnAbortTransfer.method.target != null)
			FOnAbortTransfer.invoke(this);
		// Only the lengths are reset. The preallocated buffers stay allocated for the next
		// transfer.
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
	 * Copies TLS parameters from the given server into the owned template. It may throw
	 * EConvertError, which propagates to the caller.
	 */
	public final void assignTLSParamsFromTemplate(TElSSLServer server) throws EConvertError
	{
		FTplServer.assignFromTemplate(server);
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
}
