package obnorix.FTPS.Server;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElPublicKeyCrypto;
import obnorix.Base.TElPublicKeyMaterial;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TElX509CertificateValidateResult;
import obnorix.Base.TNotifyEvent;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBCloseReason;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBReceiveEvent;
import obnorix.Base.TSBSendEvent;
import obnorix.SSL.EElSecureServerError;
import obnorix.SSL.Server.TElSSLServer;
import obnorix.SSL.TSBSSLRemoteDecryptEvent;
import obnorix.SSL.TSBSSLRemoteSignEvent;

public class TElFTPSServer extends TSBBaseObject {

	static String[] listLineForFile$$334$Monthes;

	static String open$$440$SB_EVAL_CONTENT_TPL;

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

	protected TSBFTPSServerPasswordAuthEvent FOnPasswordAuth = new TSBFTPSServerPasswordAuthEvent();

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

	protected TSBFTPSServerFileAllocateEvent FOnFileAllocate = new TSBFTPSServerFileAllocateEvent();

	protected TSBFTPSServerFileRequestEvent FOnFileStoreRequest = new TSBFTPSServerFileRequestEvent();

	protected TSBFTPSServerFileRequestEvent FOnFileAppendRequest = new TSBFTPSServerFileRequestEvent();

	protected TSBFTPSServerFileInfoNeededEvent FOnFileInfoNeeded = new TSBFTPSServerFileInfoNeededEvent();

	protected TSBFTPSServerFileRequestEvent FOnFileRemoveRequest = new TSBFTPSServerFileRequestEvent();

	protected TSBFTPSServerFileRenameRequestEvent FOnFileRenameRequest = new TSBFTPSServerFileRenameRequestEvent();

	protected TSBFTPSServerEstablishSecureConnectionEvent FOnEstablishSecureConnection = new TSBFTPSServerEstablishSecureConnectionEvent();

	protected TSBFTPSServerHostRequestEvent FOnHostRequest = new TSBFTPSServerHostRequestEvent();

	protected TSBFTPSServerExtPassiveModeRequestEvent FOnExtPassiveModeRequest = new TSBFTPSServerExtPassiveModeRequestEvent();

	protected TSBFTPSServerSiteCommandEvent FOnSiteCommand = new TSBFTPSServerSiteCommandEvent();

	protected TSBFTPSServerCertificateValidateEvent FOnCertificateValidate = new TSBFTPSServerCertificateValidateEvent();

	protected TSBSSLRemoteSignEvent FOnRemoteSign = new TSBSSLRemoteSignEvent();

	protected TSBSSLRemoteDecryptEvent FOnRemoteDecrypt = new TSBSSLRemoteDecryptEvent();

	protected boolean FActive = false;

	protected boolean FAuthenticated;

	protected boolean FPassiveMode = false;

	protected boolean FExtPassiveOnly = false;

	/**
	 * Starts empty rather than null so that appending to it never needs a first-time allocation.
	 */
	protected byte[] FCommandSpool = new byte[0];

	protected byte[] FReplySSLSpool;

	protected byte[] FReplySpool = new byte[0];

	/**
	 * The array length is only capacity; FDataInSpoolLen counts the bytes actually in use, and
	 * bytes past it are stale.
	 */
	protected byte[] FDataInSpool;

	protected int FDataInSpoolLen;

	/**
	 * Capacity array; FDataOutSpoolLen counts the bytes in use.
	 */
	protected byte[] FDataOutSpool;

	protected int FDataOutSpoolLen;

	/**
	 * Capacity array; FDataInSSLSpoolLen counts the encrypted bytes still waiting to be read by
	 * the data SSL server.
	 */
	protected byte[] FDataInSSLSpool;

	protected int FDataInSSLSpoolLen;

	/**
	 * Capacity array; FDataOutSSLSpoolLen counts the encrypted bytes waiting to go out on the data
	 * connection.
	 */
	protected byte[] FDataOutSSLSpool;

	protected int FDataOutSSLSpoolLen;

	protected byte[] FTransferSpool;

	protected int FTransferSpoolLen;

	protected byte[] FTmpBuffer;

	protected byte[] FDataBlock;

	protected String FUsername;

	protected String FSystemType;

	protected String FLastCommand;

	protected String FLastTransferCommand;

	protected String FRenameFrom;

	protected boolean FASCIIMode;

	protected boolean FDownloadInProgress;

	protected boolean FUploadInProgress;

	protected int FTransferBlockSize;

	protected int FTransferListItems;

	protected boolean FWasRNFR;

	protected boolean FImplicitSSL;

	protected int FSecurityOptions;

	protected boolean FControlChannelEncrypted;

	protected boolean FClearingControlChannel;

	protected boolean FDataChannelEncrypted;

	protected boolean FEncryptDataChannel;

	protected boolean FControlChannelClosed;

	protected TSBFTPSInternalConnectionStatus FDataChannelStatus;

	protected TElSSLServer FCmdSSLServer;

	protected TElSSLServer FDataSSLServer;

	protected int FMLSDFileAttributes;

	protected TElFTPSServerFileInfo FTemporaryFileInfo;

	protected boolean FUseUTF8;

	protected TElFTPSServerMessageTable FMessageTable;

	protected boolean FCurrentASCIIMode;

	protected boolean FTransferSizeKnown;

	protected boolean FTransferDataFinished;

	protected boolean FListInProgress;

	protected boolean FListCompleted;

	protected boolean FTransferFinished;

	protected boolean FReplySent;

	protected long FTransferSize;

	protected long FTransferProgress;

	protected long FAllocateSize;

	protected boolean FTransferAborted;

	protected TElSSLServer FTplServer;

	/**
	 * Forwards data-channel certificate checks to FOnCertificateValidate with true as the third
	 * argument, so one handler can tell them apart from control-channel checks, which pass false.
	 * With no handler assigned it throws rather than accept the certificate unchecked.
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
	 * Control-channel counterpart of the data-channel handler; passes false as the third argument
	 * and also throws when FOnCertificateValidate has no target.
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
	 * Routes a close notice by comparing the sender with the two SSL server objects; a sender
	 * matching neither is ignored.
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
			// A close that happens while FClearingControlChannel is set does not mark the control
			// channel closed.
			if (!FClearingControlChannel)
			{
				FControlChannelClosed = true;
			}
		}
		else
		{
			if (FDataSSLServer == sender)
			{
				// The data channel only moves to fcisShuttingDownSSL while encrypted output is
				// still spooled; with an empty out-spool its status is left unchanged.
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
	 * Stores decrypted plaintext from either SSL server. A null Buffer counts as zero bytes, so
	 * nothing is appended.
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
			// The command spool has no separate length field: the whole array is content, so it is
			// grown by exactly BufferLen and the new bytes go at the old end.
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
					// Example: capacity 16384 holding 16000 bytes and a 1000-byte Buffer gives
					// max(17000, 32768) = 32768, so small appends do not reallocate every time.
					FDataInSpool = (byte[])ArrayHelper.resizeArray(FDataInSpool, new byte[(int)SBUtils.max((long)(FDataInSpoolLen + BufferLen),
                                        				((FDataInSpool != null)? FDataInSpool.length : 0) + 16384)], false, true);
				}
				// The length is raised before the copy, so the target offset FDataInSpoolLen -
				// BufferLen is the old length. Keep the two lines in this order or change the
				// offset with them.
				FDataInSpoolLen = FDataInSpoolLen + BufferLen;
				SBBufferUtils.sbMove(Buffer, 0, FDataInSpool, FDataInSpoolLen - BufferLen, BufferLen);
			}
		}
	}

	/**
	 * Replies queued in FReplySSLSpool before the control-channel handshake finished are sent in
	 * one call once it opens, then the spool is emptied so they are not sent twice.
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
			// Marks the data channel ready only after its SSL handshake has completed.
			FDataChannelStatus = TSBFTPSInternalConnectionStatus.fcisConnected;
		}
	}

	/**
	 * Supplies raw encrypted bytes to an SSL server. Control-channel reads are delegated to
	 * FOnCmdReceive, which sets ActualCount; an unknown sender always gets ActualCount 0.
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
				// Hands out at most MaxCount bytes from the front of the encrypted in-spool.
				// Example: 10 bytes spooled and MaxCount 4 copies 4, shifts the other 6 to offset
				// 0 and leaves the length at 6. An empty spool yields 0.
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
				TSBInteger.assign(0).fpcDeepCopy(ActualCount);
			}
		}
	}

	/**
	 * With no FOnRemoteDecrypt handler an empty array is returned instead of null.
	 */
	public final byte[] handleSSLServerRemoteDecrypt(DestructibleObject sender, TElPublicKeyMaterial material, TElPublicKeyCrypto keyCrypto, byte[] Buffer)
	{
		byte[] result = new byte[0];
		if (FOnRemoteDecrypt.method.method != null)
			result = FOnRemoteDecrypt.invoke(this, material, keyCrypto, Buffer);
		return result;
	}

	/**
	 * With no FOnRemoteSign handler an empty array is returned instead of null.
	 */
	public final byte[] handleSSLServerRemoteSign(DestructibleObject sender, TElPublicKeyMaterial material, TElPublicKeyCrypto keyCrypto, byte[] Buffer)
	{
		byte[] result = new byte[0];
		if (FOnRemoteSign.method.method != null)
			result = FOnRemoteSign.invoke(this, material, keyCrypto, Buffer);
		return result;
	}

	/**
	 * Collects encrypted output from either SSL server for the socket layer. A null Buffer counts
	 * as zero bytes.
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
			// The reply spool is grown by exactly BufferLen and the new bytes are appended after
			// everything already queued.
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
					FDataOutSSLSpool = (byte[])ArrayHelper.resizeArray(FDataOutSSLSpool, new byte[(int)SBUtils.max((long)(FDataOutSSLSpoolLen + BufferLen),
                                        				((FDataOutSSLSpool != null)? FDataOutSSLSpool.length : 0) + 16384)], false, true);
				}
				// Here the copy uses FDataOutSSLSpoolLen before it is raised, which is the reverse
				// of the order in handleSSLServerData; the offset must always be the old length.
				SBBufferUtils.sbMove(Buffer, 0, FDataOutSSLSpool, FDataOutSSLSpoolLen, BufferLen);
				FDataOutSSLSpoolLen = FDataOutSSLSpoolLen + BufferLen;
			}
		}
	}

	static
	{
		// Month abbreviations indexed from 0, so month number n is found at n - 1.
		String[] monthes = new String[12];
		ArrayHelper.initStringArray(monthes, 0);
		TElFTPSServer.listLineForFile$$334$Monthes = monthes;
		// The %d placeholder is a format argument that must be filled with a day count before the
		// text is sent.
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
		fpc_init_typed_consts_helper();
	}
}
