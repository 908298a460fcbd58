package obnorix.FTPS.Server;

import support.ArrayHelper;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TNotifyEvent;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBReceiveEvent;
import obnorix.Base.TSBSendEvent;
import obnorix.SSL.Server.TElSSLServer;
import obnorix.SSL.Server.TElSessionPool;
import obnorix.SSL.TSBSSLRemoteDecryptEvent;
import obnorix.SSL.TSBSSLRemoteSignEvent;

public class TElFTPSServer extends TSBBaseObject {
	protected boolean FListCompleted;
	protected boolean FListInProgress;
	protected boolean FTransferAborted;
	protected boolean FTransferDataFinished;
	protected long FTransferProgress;
	protected long FTransferSize;
	protected boolean FTransferSizeKnown;
	
	/**
	 * When connection is established.
	 */
	protected TNotifyEvent FOnOpen = new TNotifyEvent();
	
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
	protected TSBFTPSServerTransferProgressEvent FOnTransferProgress = 
			new TSBFTPSServerTransferProgressEvent();
	
	/**
	 * When a transfer operation is completed.
	 */
	protected TNotifyEvent FOnTransferCompleted = new TNotifyEvent();
	
	/**
	 * When an account name was received from the client.
	 */
	protected TSBFTPSServerUsernameReceivedEvent FOnUsernameReceived = 
			new TSBFTPSServerUsernameReceivedEvent();
	
	/**
	 * When a password was sent by the client.
	 */
	protected TSBFTPSServerPasswordAuthEvent FOnPasswordAuth = 
			new TSBFTPSServerPasswordAuthEvent();
	
	/**
	 * Used to request the current directory of the remote file system.
	 */
	protected TSBFTPSServerDirectoryRequestEvent FOnWorkingDirectoryRequest =
			new TSBFTPSServerDirectoryRequestEvent();
	
	/**
	 * When a directory creation was requested by the client.
	 */
	protected TSBFTPSServerDirectoryRequestEvent FOnMakeDirectoryRequest =
			new TSBFTPSServerDirectoryRequestEvent();
	
	/**
	 * When a directory removal was requested by the client.
	 */
	protected TSBFTPSServerDirectoryRequestEvent FOnRemoveDirectoryRequest =
			new TSBFTPSServerDirectoryRequestEvent();
	
	/**
	 * When the client requests to restart a transfer.
	 */
	protected TSBFTPSServerRestartTransferRequestEvent FOnRestartTransferRequest =
			new TSBFTPSServerRestartTransferRequestEvent();
	
	/**
	 * When the client requests passive mode.
	 */
	protected TSBFTPSServerPassiveModeRequestEvent FOnPassiveModeRequest =
			new TSBFTPSServerPassiveModeRequestEvent();
	
	/**
	 * Used to retrieve file list items.
	 */
	protected TSBFTPSServerFileListItemRequestEvent FOnFileListItemRequest =
			new TSBFTPSServerFileListItemRequestEvent();
	
	/**
	 * When file listing completed.
	 */
	protected TNotifyEvent FOnFileListCompleted = new TNotifyEvent();
	
	/**
	 * When FTP server status information is requested.
	 */
	protected TSBFTPSServerInformationRequestEvent FOnStatusRequest =
			new TSBFTPSServerInformationRequestEvent();
	
	/**
	 * When a remote file download was requested by the client.
	 */
	protected TSBFTPSServerFileRequestEvent FOnFileRetrieveRequest =
			new TSBFTPSServerFileRequestEvent();
	
	/**
	 * When a remote file upload was requested by the client.
	 */
	protected TSBFTPSServerFileRequestEvent FOnFileStoreRequest =
			new TSBFTPSServerFileRequestEvent();
	
	/**
	 * When a file rename was requested by a client.
	 */
	protected TSBFTPSServerFileRenameRequestEvent FOnFileRenameRequest =
			new TSBFTPSServerFileRenameRequestEvent();
	
	/**
	 * Used by the server to request host virtualization information.
	 */
	protected TSBFTPSServerHostRequestEvent FOnHostRequest =
			new TSBFTPSServerHostRequestEvent();
	
	/**
	 * Used by the server to report a site-specific command from the client.
	 */
	protected TSBFTPSServerSiteCommandEvent FOnSiteCommand =
			new TSBFTPSServerSiteCommandEvent();
	
	/**
	 * Used to request an operation with the remote private key.
	 */
	protected TSBSSLRemoteSignEvent FOnRemoteSign = new TSBSSLRemoteSignEvent();
	
	/**
	 * Used to request an operation with the remote private key.
	 */
	protected TSBSSLRemoteDecryptEvent FOnRemoteDecrypt =
			new TSBSSLRemoteDecryptEvent();
	protected int FDataOutSpoolLen;
	protected byte[] FTransferSpool;
	protected int FTransferSpoolLen;
	protected byte[] FTmpBuffer;
	protected String FSystemType;
	protected String FLastCommand;
	protected String FLastTransferCommand;
	protected boolean FDownloadInProgress;
	protected boolean FUploadInProgress;
	/**
	 * Desired size of a transfer data block.
	 */
	protected int FTransferBlockSize;
	protected int FTransferListItems;
	/**
	 * Options set for the object security.
	 */
	protected int FSecurityOptions;
	protected TSBFTPSInternalConnectionStatus FDataChannelStatus;
	protected int FMLSDFileAttributes;
	protected TElFTPSServerFileInfo FTemporaryFileInfo;
	/**
	 * Whether the UTF-8 character encoding is used.
	 */
	protected boolean FUseUTF8;
	protected long FAllocateSize;
	protected TElSSLServer FTplServer;
	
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
	
	public void setSecurityOptions(int value) {
		FSecurityOptions = value;
	}
	
	/**
	 * Forwarded to FTplServer, which must already be assigned.
	 */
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
	 * Also sets how many bytes transferDataNeeded requests per call and how much may queue before
	 * it stops requesting.
	 */
	public void setTransferBlockSize(int value) {
		FTransferBlockSize = value;
	}
	
	public void setUseUTF8(boolean value) {
		FUseUTF8 = value;
	}
	
	/**
	 * Forwarded to FTplServer, which must already be assigned.
	 */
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
		// The completion handler runs before the reply is sent and before any in-progress flag is
		// cleared, so it still sees the state of the finished transfer.
		if (FOnTransferCompleted.method.handler != null) {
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
		// For a command other than the five listed, all three in-progress flags are cleared and
		// the reply is 250 under FLastCommand. RETR clears only the download flag, STOR only the
		// upload flag, and the listing commands clear the download and list flags.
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
					// For listings, FOnFileListCompleted fires only after the 226 reply has been
					// sent.
					event = FOnFileListCompleted;
					if (event.method.handler != null) {
						FOnFileListCompleted.invoke(this);
					}
				}
			}
			else {
				FDownloadInProgress = false;
				FListInProgress = false;
				sendCommandReply("NLST", "", 226);
				event = FOnFileListCompleted;
				if (event.method.handler != null) {
					FOnFileListCompleted.invoke(this);
				}
			}
		}
		else {
			FDownloadInProgress = false;
			FListInProgress = false;
			sendCommandReply("LIST", "", 226);
			event = FOnFileListCompleted;
			if (event.method.handler != null) {
				FOnFileListCompleted.invoke(this);
			}
		}
		// FAllocateSize is cleared after every completion, so an allocation size given for one
		// transfer never applies to the next.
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
		// AbortMe becomes true when the data channel status ordinal is 4 or 5. It is then passed
		// to processTransferData as its final flag.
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
			// The handler gets a copy of only the used part of the spool. The length is then reset
			// so the same bytes are never delivered twice.
			FOnTransferDataAvailable.invoke(
				this,
				SBBufferUtils.cloneArray(FTransferSpool, 0, FTransferSpoolLen) );
			FTransferSpoolLen = 0;
		}
		if (TSBBoolean.assign(AbortMe) ) {
			// On abort, the total is fixed at the amount moved so far, so progress reports show
			// the transfer as complete.
			FTransferSize = FTransferProgress;
			FTransferSizeKnown = true;
			if (FTransferSpoolLen == 0) {
				FTransferDataFinished = true;
			}
		}
		if (FOnTransferProgress.method.handler != null) {
			// AbortMe is reset before the progress handler runs, so a channel-status abort is not
			// reported as the handler's own request. A handler abort only sets FTransferAborted.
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
	
	public final void transferDataFinished() {
		// The final flush goes first, then the total is fixed to the progress reached, so the size
		// reported matches the bytes actually processed.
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
		if ( (FListInProgress ) && (!FListCompleted) ) {
			// Each call pulls at most FTransferListItems entries, so a long listing is spread over
			// several calls. A value below 1 requests no entries, and the listing cannot complete.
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
					// LIST lines come from listLineForFile, NLST sends only the name plus CRLF,
					// and MLSD uses mListLineForFile. Any other command yields an empty array,
					// which is never spooled.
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
						TSBInteger.assign(FTransferSpoolLen).fpcDeepCopy(nbytes);
						// Grows the spool to exactly the old length plus the new line and copies
						// the line in at the old length. For example, 100 queued bytes and a
						// 40-byte line give a capacity of at least 140, with the line at offsets
						// 100 to 139.
						if (TSBInteger.lower(TSBInteger.assign( (FTransferSpool != null) ? FTransferSpool.length : 0), TSBInteger.plus( nbytes, ((bts != null) ? bts.length : 0)) ) ) {
							FTransferSpool = (byte[]) ArrayHelper.resize(FTransferSpool, new byte[TSBInteger.assign(TSBInteger.plus(nbytes, ((bts != null) ? bts.length : 0)))], false, true);
						}
						FTransferSpoolLen = TSBInteger.assign(TSBInteger.plus(nbytes, ((bts != null) ? bts.length : 0)));
						SBBufferUtils.sbMove(bts, 0, FTransferSpool, TSBInteger.assign(nbytes), ((bts != null) ? bts.length : 0));
					}
				} while (itemCount > itemIndex);
			}
			// The final flag reaches processTransferData only after the handler has ended the
			// listing.
			processTransferData(FListCompleted);
			if (FListCompleted) {
				// Once the listing ends, its total size is whatever has been produced.
				FTransferSize = FTransferProgress;
				FTransferSizeKnown = true;
				FTransferDataFinished = true;
			}
		}
		// FListInProgress stays set after the listing completes, so a listing never falls through
		// into the file-data path. transferCompleted clears the flag.
		if ( (!FListInProgress ) && (!FTransferDataFinished ) ) {
			// only request more data while less than eight blocks are waiting to be sent
			if (FTransferBlockSize << 3 > FDataOutSpoolLen) {
				// nbytes is both the capacity offered to the handler and the count it returns. The
				// temporary buffer only grows, to at least one block.
				TSBInteger.assign(FTransferBlockSize).fpcDeepCopy(nbytes);
				if (TSBInteger.lower(TSBInteger.assign( (FTmpBuffer != null) ? FTmpBuffer.length : 0), nbytes) ) {
					FTmpBuffer = (byte[]) ArrayHelper.resize(FTmpBuffer, new byte[TSBInteger.assign(nbytes)], false, true);
				}
				TSBBoolean.assign(false).fpcDeepCopy(Abort);
				// The handler receives FTmpBuffer and the block size, and reports through nbytes
				// how many bytes it filled. A count of 0 or less adds nothing to the spool.
				FOnTransferDataNeeded.invoke(
					this,
					FTmpBuffer,
					TSBInteger.assign(nbytes),
					nbytes);
				if (TSBInteger.greater(nbytes, 0) ) {
					// The new bytes go at offset i - nbytes, which is the spool length before this
					// call. For example, a spool length of 500 and 300 bytes delivered give i =
					// 800, and the data lands at offsets 500 to 799.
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
		if (FOnTransferProgress.method.handler != null) {
			// Same rule as on receive: the handler's Abort answer only sets FTransferAborted and
			// does not stop data here.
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
	
	public final int vfsCodeToFTPCode(int code) {
		int result1 = 0;
		// Maps a result code to an FTP reply code. Any negative code gives 450.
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
		// 0 gives 250. Any code not listed here or above also falls back to 450.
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
}
