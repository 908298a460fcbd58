package obnorix.SFTP.Client;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;
import obnorix.Base.ArrayList;
import obnorix.Base.EElLicenseError;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBConstants;
import obnorix.Base.SBRandom;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBThreading;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDumper;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElSharedResource;
import obnorix.Base.TElStringList;
import obnorix.Base.TNotifyEvent;
import obnorix.Base.TPlConverter;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBOperationErrorHandling;
import obnorix.Base.TSBProgressEvent;
import obnorix.Base.IntegerCopier;
import obnorix.SFTP.EElSFTPError;
import obnorix.SFTP.SBSftpCommon;
import obnorix.SFTP.TElSftpCheckFileExtension;
import obnorix.SFTP.TElSftpCopyDataExtension;
import obnorix.SFTP.TElSftpCopyFileExtension;
import obnorix.SFTP.TElSftpCheckFileReply;
import obnorix.SFTP.TElSftpExtendedProperties;
import obnorix.SFTP.TElSftpFileAttributes;
import obnorix.SFTP.TElSftpFileInfo;
import obnorix.SFTP.TElSftpFilenameCharsetExtension;
import obnorix.SFTP.TElSftpFilenameTranslationExtension;
import obnorix.SFTP.TElSftpNewlineExtension;
import obnorix.SFTP.TElSftpHomeDirectoryExtension;
import obnorix.SFTP.TElSftpOperation;
import obnorix.SFTP.TElSftpRemovalManager;
import obnorix.SFTP.TElSftpSpaceAvailableReply;
import obnorix.SFTP.TElSftpStatVFSReply;
import obnorix.SFTP.TElSftpSupportedExtension;
import obnorix.SFTP.TElSftpSpaceAvailableExtension;
import obnorix.SFTP.TElSftpStatvfsExtension;
import obnorix.SFTP.TElSftpTransferManager;
import obnorix.SFTP.TElSftpVersionSelectExtension;
import obnorix.SFTP.TElSftpVendorIDExtension;
import obnorix.SFTP.TElSftpVersionsExtension;
import obnorix.SFTP.TSBSftpAbsolutePathEvent;
import obnorix.SFTP.TSBSftpAvailableSpaceEvent;
import obnorix.SFTP.TSBSftpBlockTransferPreparedEvent;
import obnorix.SFTP.TSBSftpDataEvent;
import obnorix.SFTP.TSBSftpDirectoryListingEvent;
import obnorix.SFTP.TSBSftpErrorEvent;
import obnorix.SFTP.TSBSftpExtendedAttribute;
import obnorix.SFTP.TSBSftpFileAttributesEvent;
import obnorix.SFTP.TSBSftpFileHashEvent;
import obnorix.SFTP.TSBSftpFileOpenEvent;
import obnorix.SFTP.TSBSftpFileType;
import obnorix.SFTP.TSBSftpMessageLoopEvent;
import obnorix.SFTP.TSBSftpNameEvent;
import obnorix.SFTP.TSBSftpReadRequestEvent;
import obnorix.SFTP.TSBSftpRequestInfo;
import obnorix.SFTP.TSBSftpOpenRequestInfo;
import obnorix.SFTP.TSBSftpRealpathControl;
import obnorix.SFTP.TSBSftpRemovalRequestEvent;
import obnorix.SFTP.TSBSftpStatvfsEvent;
import obnorix.SFTP.TSBSftpSuccessEvent;
import obnorix.SFTP.TSBSftpTextHandleInfo;
import obnorix.SFTP.TSBSftpTransferCompletedEvent;
import obnorix.SFTP.TSBSftpTransferDirection;
import obnorix.SFTP.TSBSftpVersionSelectEvent;
import obnorix.SFTP.TSBSftpWriteRequestEvent;
import obnorix.SSH.Client.TElSSHClientTunnelConnection;
import obnorix.SSH.SBSSHCommon;
import obnorix.SSH.SBSSHUtils;
import obnorix.SSH.Client.TElSSHClient;
import obnorix.SSH.TElCustomSSHTunnel;
import obnorix.SSH.TElSSHTunnelConnection;
import obnorix.SSH.TSSHChannelCloseEvent;
import obnorix.SSH.TElSubsystemSSHTunnel;
import obnorix.SSH.TSSHCloseType;
import obnorix.SSH.TSSHDataEvent;
import obnorix.SSH.TSSHErrorEvent;
import obnorix.SSH.TTunnelErrorEvent;
import obnorix.SSH.TTunnelEvent;

/**
 * SFTP client over an SSH tunnel channel. In asynchronous mode each operation returns once its
 * request is sent. In synchronous mode it pumps the message loop until FSyncRequestComplete equals
 * FSyncRequest. The Sync variants require synchronous mode and throw EElSFTPError with the last
 * error and comment instead of returning false.
 *
 * This is an SFTP client that runs over an SSH tunnel connection. In synchronous mode each call
 * blocks by pumping the message loop until the matching reply handler marks the request complete.
 *
 * SFTP client side of the protocol. It parses server packets, pairs each reply with its pending
 * request by id, and passes results to the FOn* events. An event counts as assigned only when its
 * method.code is not null.
 *
 * Builds SFTP request packets in FOutBuffer and hands them to sendOnTransportLayer with the
 * payload length and packet type. Every sender writes its payload from index 5, so the first five
 * bytes are never written here.
 *
 * SFTP client that builds request packets in FOutBuffer and can wait for replies synchronously by
 * pumping the message loop until FSyncRequestComplete matches FSyncRequest.
 */
public class TElSftpClient extends TSBBaseObject
{
	/**
	 * True after the version reply is accepted in doOpenConnection or, in synchronous mode, as
	 * soon as handleTunnelOpen receives the channel; doCloseConnection clears it. getActive also
	 * requires FTunnelConnection to be non-null, so both must hold before any request is sent.
	 */
	protected boolean FActive;
	/**
	 * Chooses between returning once a request is sent and pumping getMessageLoop until the reply
	 * arrives. doError, doSuccess, doOpenFile and doCloseConnection write the FLastSync fields
	 * only when it is set, so switching it while a wait is pending leaves that wait without a
	 * result.
	 */
	protected boolean FSynchronousMode;
	/**
	 * Tunnel whose open, close and error events setTunnel binds to handleTunnelOpen,
	 * handleTunnelClose and handleTunnelError.
	 */
	protected TElCustomSSHTunnel FTunnel;
	/**
	 * Channel delivered by handleTunnelOpen; every outgoing byte goes through it, and setTunnel
	 * sets it back to null so getActive turns false until the next open event.
	 */
	protected TElSSHTunnelConnection FTunnelConnection;
	/**
	 * Receive buffer: FInBufferIndex counts the valid bytes from index 0.
	 * handleTunnelConnectionData appends at FInBufferIndex and analizeBuffer moves unparsed bytes
	 * back to the front after each packet, so a partial packet always starts at index 0.
	 */
	protected byte[] FInBuffer;
	/**
	 * Holds every downloaded chunk of the running transfer while FSBB3Compatible is set, so
	 * handleTransferManagerFinish can pass the whole download to FOnData at once; prepareTransfer
	 * and reset empty it.
	 */
	protected byte[] FDataSpool;
	protected int FInBufferIndex;
	/**
	 * Packet assembly area: sendOnTransportLayer writes the 4-byte length and the type into bytes
	 * 0 to 4, and every sender copies its payload from index 5 onwards. Its size follows
	 * FSftpBufferSize through reset and setSftpBufferSize.
	 */
	protected byte[] FOutBuffer;
	/**
	 * When true, downloads are spooled and reported once at finish, uploads report success at
	 * finish, and read and write statuses skip doSuccess and doError in parseStatus; when false,
	 * each chunk goes straight to FOnData and every status is reported.
	 */
	protected boolean FSBB3Compatible;

	// Events
	protected TNotifyEvent FOnOpenConnection = new TNotifyEvent();
	protected TSBSftpFileOpenEvent FOnOpenFile = new TSBSftpFileOpenEvent();
	protected TSBSftpErrorEvent FOnError = new TSBSftpErrorEvent();
	protected TSBSftpSuccessEvent FOnSuccess = new TSBSftpSuccessEvent();
	protected TSBSftpDirectoryListingEvent FOnDirectoryListing = new TSBSftpDirectoryListingEvent();
	protected TSBSftpFileAttributesEvent FOnFileAttributes = new TSBSftpFileAttributesEvent();
	protected TSBSftpDataEvent FOnData = new TSBSftpDataEvent();
	protected TSBSftpAbsolutePathEvent FOnAbsolutePath = new TSBSftpAbsolutePathEvent();
	protected TNotifyEvent FOnCloseConnection = new TNotifyEvent();
	/**
	 * Pump invoked once per round by every synchronous wait; a false result ends the wait early.
	 * The constructor binds it to intMessageLoop, and setMessageLoop falls back to that method
	 * when given an unassigned event.
	 */
	protected TSBSftpMessageLoopEvent FMessageLoop = new TSBSftpMessageLoopEvent();

    /**
     * Default of 131072 bytes (128 KiB), twice the smallest size setSftpBufferSize accepts.
     */
	//internal use
	protected int FSftpBufferSize = 131072;
	/**
	 * Outstanding requests, one TSBSftpRequestInfo per sent packet, each carrying id and packet
	 * type. popRequest matches replies by id; sendExtended adds the extension name to its entry so
	 * parseExtendedReply knows which reply it is reading.
	 */
	protected ArrayList FRequests;
	/**
	 * FIFO of the Flags given to sendOpenFile. parseHandle pops the head to test the text-mode
	 * bit, and parseStatus pops it when an open fails, so entries stay aligned with open replies
	 * in the order the requests were sent.
	 */
	protected ArrayList FOpenRequests;
	/**
	 * One TSBSftpTextHandleInfo per handle opened with flag 0x40, matched by content. Cache holds
	 * text not yet converted, DecodedCache holds converted text waiting for read, and RealOffset
	 * the next remote offset for converted uploads.
	 */
	protected ArrayList FTextHandles;
	/**
	 * Id for the next request. Each sender writes it into its payload, then sendOnTransportLayer
	 * records it in FRequests and increments it; reset starts it again at 0.
	 */
	protected int FCurrentID;
	/**
	 * Extension objects from the version packet that loaded successfully; reset and Destroy free
	 * each of them before clearing the list.
	 */
	protected ArrayList FSFTPExt;
	/**
	 * Negotiated version stored as its bit in the FVersions mask, for example 8 for version 3 and
	 * 64 for version 6; FSFTPVersion holds the plain number.
	 */
	protected short FVersion;
	/**
	 * Mask of offered versions where bit value 1 shl n enables version n, as the debug listing in
	 * parseVersion shows. The default 124 is 4 + 8 + 16 + 32 + 64, enabling versions 2 to 6.
	 */
	protected short FVersions;
	protected String FRemoteCharset;
	protected boolean FUseUTF8OnV3;
	protected boolean FUseUTF8;
	protected TSBSftpVersionSelectEvent FOnVersionSelect = new TSBSftpVersionSelectEvent();
	protected TSBSftpAvailableSpaceEvent FOnAvailableSpace = new TSBSftpAvailableSpaceEvent();
	protected TSBSftpNameEvent FOnName = new TSBSftpNameEvent();
	protected TSBSftpTransferCompletedEvent FOnTransferCompleted = new TSBSftpTransferCompletedEvent();
	/**
	 * Server-type flags, each set in parseVersion from the server software name and read by
	 * getEffectiveBlockSize and prepareRemoval to choose block sizes and how many requests are
	 * kept in flight.
	 */
	protected boolean FOpenSSHServer;
	protected boolean FFSecureServer;
	protected boolean FWinSSHDServer;
	protected boolean FCrushFTPSSHDServer;
	protected boolean FGoAnywhere6Server;
	protected boolean FOracleFileServerV1;
	/**
	 * When true, the server-type flags choose block size and pipeline; when false,
	 * FDownloadBlockSize, FUploadBlockSize and FPipelineLength are used exactly as set.
	 */
	protected boolean FAutoAdjustTransferBlock;
	protected int FDownloadBlockSize;
	protected int FUploadBlockSize;
	protected int FPipelineLength;
	protected TSBProgressEvent FOnProgress = new TSBProgressEvent();
	protected TSBSftpBlockTransferPreparedEvent FOnBlockTransferPrepared = new TSBSftpBlockTransferPreparedEvent();
	protected TSBSftpStatvfsEvent FOnStatVFS = new TSBSftpStatvfsEvent();
	protected TSBSftpDataEvent FOnExtendedReply = new TSBSftpDataEvent();
	protected TSBSftpFileHashEvent FOnFileHash = new TSBSftpFileHashEvent();
	protected boolean FWSFTPServer5OrHigher;
	protected boolean FSSHDServer;
	protected boolean FTitanMFTServer;
	protected boolean FModSftpServer;
	protected boolean FChaseHPServer;
	protected boolean FMaverickServer;
	protected boolean FSshlibGlobalscapeServer;
	protected boolean FPlainSshlibServer;
	/**
	 * Negotiated extension state and request options: the attribute mask for stat requests, rename
	 * flags, desired access for opens and the filename charset. setExtendedProperties assigns into
	 * this object instead of replacing it.
	 */
	protected TElSftpExtendedProperties FExtendedProperties;
	/**
	 * Version bit chosen through FOnVersionSelect. The value 1 means no choice was made;
	 * parseOnTransportLayer sends the version-select extension only for any other value.
	 */
	protected short FSelectedVersion;
	protected String FLastSyncComment;
	/**
	 * Result of the last synchronous operation: error code (0 on success), its comment, the handle
	 * saved by doOpenFile and the text from a realpath reply. The Sync methods read these after
	 * the wait ends.
	 */
	protected int FLastSyncError;
	protected byte[] FLastSyncHandle;
	protected String FLastSyncText;
	/**
	 * Byte count reported by the last finished transfer; read returns it for binary handles and
	 * replaces it with the decoded count for text handles.
	 */
	protected long FReceivedSize;
	/**
	 * Protocol version number from the server's version packet. Every version check compares it
	 * unsigned, either with Integer.compareUnsigned or with the sign-bit XOR trick seen in
	 * parseVersion.
	 */
	protected int FSFTPVersion;
	/**
	 * A synchronous wait stores its operation in FSyncRequest and loops until a reply handler
	 * copies FSyncRequest into FSyncRequestComplete; both go back to soNone when the wait ends.
	 */
	protected TElSftpOperation FSyncRequestComplete;
	protected TElSftpOperation FSyncRequest;
	/**
	 * Running transfer managers. parseData and parseStatus offer replies to each entry in order
	 * until one claims the id; handleTransferManagerFinish removes the finished manager.
	 */
	protected ArrayList /* of TElSftpTransferManager */ FTransfers;
	/**
	 * Taken around Manager.run in read and around the manager walk in parseData; the constructor
	 * creates it with setEnabled(false).
	 */
	protected TElSharedResource FTransferCS;
	/**
	 * The single running multi-file removal; removeFiles throws while it is set, and doError and
	 * doSuccess check it before ending an ordinal-10 wait.
	 */
	protected TElSftpRemovalManager FRemovalManager;
	/**
	 * FLocalNewLineConvention is the line ending used on this side and FNewLineConvention the
	 * server's; text transfers convert between them, and equal values let uploads skip conversion
	 * entirely.
	 */
	protected byte[] FLocalNewLineConvention;
	protected byte[] FNewLineConvention;
	/**
	 * Policy for multi-file removal, read by ordinal: 1 stops at the first failed status and
	 * forces a pipeline of 1, 0 reports collected failures as one error at finish, and 2 keeps
	 * removeFilesSync from throwing.
	 */
	protected TSBOperationErrorHandling FOperationErrorHandling;
	/**
	 * Raw byte count received by the last synchronous read, before any text decoding;
	 * getLastReadCount returns it.
	 */
	protected int FLastReadCount;
	/**
	 * Converter pair created by setRemoteCharset; while null, encodeString and decodeString get no
	 * converter and use only the UTF-8 setting.
	 */
	protected TPlConverter FRemoteEncodingToLocal;
	protected TPlConverter FRemoteEncodingFromLocal;

	static
	{
		fpc_init_typed_consts_helper();
	}

    /**
     * Hands one byte range to the tunnel channel: either a whole framed packet from FOutBuffer or
     * the separate data part of a write.
     */
    public final void doSend(byte[] buffer, int offset, int length) 
	{
		FTunnelConnection.sendData(buffer, offset, length);
	}

    /**
     * Sends the named extension with an empty body, via the string and byte-array overloads.
     */
    public final boolean extensionCmd(String value) 
	{
		byte[] buff = SBUtils.emptyArray();
		return extensionCmd(value, buff);
	}

    public final void extensionCmdSync(String value) 
	{
		if (!getSynchronousMode())
			throw new EElSFTPError(120848, "SFTP Client is not in synchronous mode", (byte) 0);
		
		// Cleared before the call because some reply handlers, such as parseAttrs and parseName,
		// end the wait without writing FLastSyncError, and a code left from an earlier failure
		// would make this call throw.
		FLastSyncError = 0;
		if (!extensionCmd(value))
			throw new EElSFTPError(FLastSyncError, FLastSyncComment, (byte) 0);
	}

    /**
     * Fills blockSize and pipelineLength for one transfer. Ordinal 0 uses the download settings
     * and ordinal 1 the upload settings; any other ordinal gets 32256 bytes with a pipeline of 1.
     * prepareTransfer passes reportedLimited as true for text handles, which forces a pipeline of
     * 1 and, for auto-adjusted uploads, a 16384-byte block.
     */
    public final void getEffectiveBlockSize(TSBSftpTransferDirection askedDir, boolean reportedLimited, TSBInteger blockSize, TSBInteger pipelineLength) 
	{
		switch (askedDir.fpcOrdinal())
		{
			case 0:
				if (!FAutoAdjustTransferBlock)
				{
					TSBInteger.assign(FDownloadBlockSize).fpcDeepCopy(blockSize);
					TSBInteger.assign(FPipelineLength).fpcDeepCopy(pipelineLength);
				}
				else
				{
					// Auto-adjusted download: one server flag gives 16384-byte blocks with 4
					// requests in flight, a group of seven flags gives 16384 with 1, and any other
					// server gets 8192 with 32. Example: with no flag set a binary download uses
					// 8192 and 32, a text download 8192 and 1.
					if (FWinSSHDServer)
						IntegerCopier.copyIntegers(16384, blockSize, 4, pipelineLength);
					else
						if (FWSFTPServer5OrHigher || FSSHDServer || FTitanMFTServer || FModSftpServer || FChaseHPServer || FGoAnywhere6Server || FOracleFileServerV1)
							IntegerCopier.copyIntegers(16384, blockSize, 1, pipelineLength);
						else
							IntegerCopier.copyIntegers(8192, blockSize, 32, pipelineLength);
				}
				
				// Limited transfers and any pipeline below 1, possible with manual settings, end
				// up with exactly one request in flight.
				if (reportedLimited || TSBInteger.lower(pipelineLength, 1))
					TSBInteger.assign(1).fpcDeepCopy(pipelineLength);
				
				// A zero block size, only reachable through manual settings, falls back to 8192
				// bytes for downloads.
				if (TSBInteger.equal(blockSize, 0))
					TSBInteger.assign(8192).fpcDeepCopy(blockSize);
				
				break;
			case 1:
				if (!FAutoAdjustTransferBlock)
				{
					TSBInteger.assign(FUploadBlockSize).fpcDeepCopy(blockSize);
					TSBInteger.assign(FPipelineLength).fpcDeepCopy(pipelineLength);
				}
				else
				{
					// Auto-adjusted upload, first case: for a group of four flags one block is
					// sent at a time, with 16384 bytes if a further flag is also set, 32768 for
					// two of the four, and G_DefOutboundBlockSize for the others.
					if (FOpenSSHServer || FWinSSHDServer || FSshlibGlobalscapeServer || FPlainSshlibServer)
					{
						if (FChaseHPServer)
							TSBInteger.assign(16384).fpcDeepCopy(blockSize);
						else
							if (FSshlibGlobalscapeServer || FPlainSshlibServer)
								TSBInteger.assign(32768).fpcDeepCopy(blockSize);
							else
								TSBInteger.assign(SBSftp.G_DefOutboundBlockSize).fpcDeepCopy(blockSize);
						
						TSBInteger.assign(1).fpcDeepCopy(pipelineLength);
					}
					else
						if (FFSecureServer || FSSHDServer || FTitanMFTServer || FGoAnywhere6Server || FOracleFileServerV1)
							IntegerCopier.copyIntegers(32768, blockSize, 1, pipelineLength);
						else
							if (FChaseHPServer)
								IntegerCopier.copyIntegers(16384, blockSize, 1, pipelineLength);
							else
								if (FModSftpServer)
									IntegerCopier.copyIntegers(6144, blockSize, 1, pipelineLength);
								else
									if (FMaverickServer)
										IntegerCopier.copyIntegers(32768, blockSize, 1, pipelineLength);
									else
										if (FCrushFTPSSHDServer)
											IntegerCopier.copyIntegers(65536, blockSize, 2, pipelineLength);
										else
											IntegerCopier.copyIntegers(SBSftp.G_DefOutboundBlockSize, blockSize, 4, pipelineLength);
					
					// Text uploads always use 16384-byte blocks, overriding whatever the flags
					// chose above.
					if (reportedLimited)
						TSBInteger.assign(16384).fpcDeepCopy(blockSize);
				}
				
				if (reportedLimited || TSBInteger.lower(pipelineLength, 1))
					TSBInteger.assign(1).fpcDeepCopy(pipelineLength);
			
				// A zero upload block, only reachable through manual settings, falls back to 32256
				// bytes.
				if (TSBInteger.equal(blockSize, 0))
					TSBInteger.assign(32256).fpcDeepCopy(blockSize);
				
				break;
			default:
				// Any other direction ordinal gets the same fallback block and a single request in
				// flight.
				IntegerCopier.copyIntegers(32256, blockSize, 1, pipelineLength);
				break;
		}
	}

    /**
     * Called by the removal manager once every path has been handled. It copies the manager's
     * error lists, frees the manager, and reports either success or one combined error. Example:
     * two failures give a comment made of the heading, then lines such as "name (error 2, text)"
     * joined by CRLF, and FLastSyncError holds the second entry's code.
     */
    public final void handleRemovalManagerFinish(DestructibleObject sender) 
	{
		// Ends a synchronous removal wait at once; the error branch below repeats this after
		// storing the code.
		if (FSynchronousMode)
			FSyncRequestComplete = FSyncRequest;
		
		TElStringList errorList = new TElStringList();
		try
		{
			TElStringList errorFilenames = new TElStringList();
			try
			{
				// Both lists are read from the manager before it is freed a few lines below.
				errorList.assignDeep(FRemovalManager.getErrorList());
				errorFilenames.assign(FRemovalManager.getErrorFilenames());
				Object[] managerRef = {FRemovalManager};
				// The manager is released and FRemovalManager reassigned from the holder before
				// doSuccess, whose completion check behaves differently for ordinal 10 while
				// FRemovalManager is set.
				SBUtils.freeAndNil(managerRef);
				FRemovalManager = (TElSftpRemovalManager) managerRef[0];
				// Success is reported when nothing failed or when the policy is any ordinal other
				// than 0; under those policies collected failures are not reported from here.
				if (errorList.getCount() <= 0 || FOperationErrorHandling.fpcOrdinal() != 0)
					doSuccess(FLastSyncComment);
				else
				{
					String message = "Failed to remove files:\r\n";
					int lastIndex = errorList.getCount() - 1;
					int errorCode;
					if (lastIndex >= 0)
					{
						int index = -1;
						do
						{
							index++;
							// Each list entry carries the numeric code as its object and the
							// server text as its string; an empty text is shown as "no message".
							errorCode = (Integer) errorList.getObject(index);
							String errorText = errorList.getString(index);
							if (SBStrUtils.stringIsEmpty(errorText))
								errorText = "no message";
							
							String[] target = new String[1];
							ArrayHelper.initStrings(target, 0);
							target[0] = message;
							String[] parts = new String[7];
							ArrayHelper.initStrings(parts, 0);
							parts[0] = message;
							parts[1] = errorFilenames.getString(index);
							parts[2] = " (error ";
							parts[3] = SBStrUtils.intToStr(errorCode);
							parts[4] = ", ";
							parts[5] = errorText;
							parts[6] = ")";
							// concatAll appends the seven parts to the message built so far,
							// producing "name (error code, text)" for this entry.
							ArrayHelper.concatAll(target, parts);
							message = target[0];
							// entries are separated by line breaks, the last one gets none
							if (errorList.getCount() - 1 != index)
							{
								String[] joined = new String[1];
								ArrayHelper.initStrings(joined, 0);
								joined[0] = message;
								ArrayHelper.concat(message, "\r\n", joined);
								message = joined[0];
							}
						}
						while (lastIndex > index);
					}
					else
						errorCode = 0;
					
					// errorCode holds the code of the last entry processed, so the combined error
					// carries the final failure's code.
					FLastSyncError = errorCode;
					FLastSyncComment = message;
					FSyncRequestComplete = FSyncRequest;
					// The error event fires only in asynchronous mode; a synchronous caller gets
					// the code and the text through FLastSyncError and FLastSyncComment.
					if (!getSynchronousMode())
					{
						TSBSftpErrorEvent event = FOnError;
						if (event.method.method != null)
							event.invoke(this, errorCode, message);
					}
				}
			}
			finally
			{
				Object[] listRef = {errorFilenames};
				SBUtils.freeAndNil(listRef);
				errorFilenames = (TElStringList) listRef[0];
			}
		}
		finally
		{
			Object[] listRef = {errorList};
			SBUtils.freeAndNil(listRef);
			errorList = (TElStringList) listRef[0];
		}
	}

    /**
     * Forwards removal progress to FOnProgress; with no handler, cancel keeps whatever value the
     * manager passed in.
     */
    public final void handleRemovalManagerProgress(DestructibleObject sender, long progress, long total, TSBBoolean cancel) 
	{
		TSBProgressEvent event = FOnProgress;
		if (event.method.method != null)
			event.invoke(this, progress, total, cancel);
	}

    /**
     * Sends one SSH_FXP_REMOVE for the manager and returns its request id, which parseStatus later
     * passes back to the manager through processStatus.
     */
    public final int handleRemovalManagerRemovalRequest(DestructibleObject sender, String path) 
	{
		byte[] encodedPath = encodeString(path);
		int[] requestId = {0};
		sendRemoveFile(encodedPath, requestId);
		return requestId[0];
	}

    /**
     * Receives raw text-mode download data and appends it, still unconverted, to the handle's
     * Cache; handleTransferManagerFinish converts that cache when the transfer ends.
     */
    public final void handleTransferManagerASCIIData(DestructibleObject sender, byte[] data) 
	{
		SBSftpClientNestedVars nestedVars = new SBSftpClientNestedVars();
		nestedVars.self = this;
		appendToTextHandleCache(nestedVars, ((TElSftpTransferManager) sender).getHandle(), data, 0,
				data != null ? data.length : 0);
	}

    /**
     * Delivers downloaded binary data: each chunk goes straight to FOnData in normal mode, or is
     * appended to FDataSpool in FSBB3Compatible mode for one event at finish.
     */
    public final void handleTransferManagerData(DestructibleObject sender, byte[] data) 
	{
		if (!FSBB3Compatible)
		{
			TSBSftpDataEvent event = FOnData;
			if (event.method.method != null)
				event.invoke(this, data);
		}
		else
		{
			// collect the data until the transfer is finished
			byte[] oldSpool = FDataSpool;
			// The spool grows by the chunk length and the chunk is copied after the old bytes.
			// Example: 100 spooled bytes and a 50-byte chunk give a 150-byte spool with the new
			// chunk at index 100.
			int spoolLength;
			if (oldSpool != null)
				spoolLength = oldSpool.length;
			else
				spoolLength = 0;
			FDataSpool = (byte[]) ArrayHelper.resizeArray(oldSpool, new byte[(data != null ? data.length : 0) + spoolLength], false, true);
			SBBufferUtils.sbMove(data, 0, FDataSpool, spoolLength, data != null ? data.length : 0);
		}
	}

    /**
     * Runs when a transfer manager ends. It reads the manager's results, removes and frees it,
     * then reports data and completion in one of two ways depending on FSBB3Compatible.
     * Synchronous mode always ends with FSyncRequestComplete set; asynchronous mode returns after
     * raising the events.
     */
    public final void handleTransferManagerFinish(DestructibleObject sender) 
	{
		SBSftpClientNestedVars nestedVars = new SBSftpClientNestedVars();
		byte[] converted = new byte[0];
		byte[] remainder = new byte[0];
		String comment = "";
		TSBSftpTransferDirection tdDownload = TSBSftpTransferDirection.tdDownload;
		nestedVars.self = this;
		try
		{
			// Every value needed later is read now, because the manager is freed a few lines
			// below.
			long received = ((TElSftpTransferManager) sender).getReceived();
			nestedVars.self.FReceivedSize = received;
			TSBSftpTransferDirection direction = ((TElSftpTransferManager) sender).getDirection();
			boolean textMode = ((TElSftpTransferManager) sender).getTextMode();
			byte[] handle = ((TElSftpTransferManager) sender).getHandle();
			int lastError = ((TElSftpTransferManager) sender).getLastError();
			comment = ((TElSftpTransferManager) sender).getLastComment();
			// Removed from FTransfers before being freed, so parseData and parseStatus no longer
			// offer it replies.
			nestedVars.self.FTransfers.remove(sender);
			Object[] senderRef = {sender};
			SBUtils.freeAndNil(senderRef);
			sender = (DestructibleObject) senderRef[0];
			TElSftpClient client;
			if (!nestedVars.self.FSBB3Compatible)
			{
				// Text download: handleTransferManagerASCIIData only appended to the Cache, so the
				// whole text of the transfer is converted here from the server newline to the
				// local one; a trailing partial newline stays behind as the new Cache.
				if (textMode && direction.fpcOrdinal() == 0)
				{
					TElSftpClient owner = nestedVars.self;
					byte[] remoteNewLine = owner.FNewLineConvention;
					byte[] localNewLine = owner.FLocalNewLineConvention;
					byte[] cache = owner.getCacheForTextHandle(handle);
					byte[][] convertedRef = new byte[1][];
					ArrayHelper.initByteArrays(convertedRef, 0);
					convertedRef[0] = converted;
					byte[][] remainderRef = new byte[1][];
					ArrayHelper.initByteArrays(remainderRef, 0);
					remainderRef[0] = remainder;
					owner.convertNewLine(remoteNewLine, localNewLine, cache, null, 0, 0, convertedRef, remainderRef);
					converted = convertedRef[0];
					remainder = remainderRef[0];
					nestedVars.self.setCacheForTextHandle(handle, remainder);
					// The converted text is queued in DecodedCache, from which read copies and
					// removes it, and also passed to FOnData.
					appendToTextHandleDecodedCache(nestedVars, handle, converted, 0,
							converted != null ? converted.length : 0);
					TElSftpClient receiver = nestedVars.self;
					TSBSftpDataEvent event = receiver.FOnData;
					if (event.method.method != null)
						event.invoke(receiver, converted);
				}
				
				// A transfer error is stored for a synchronous caller but no error event is raised
				// from here.
				if (lastError != 0)
				{
					TElSftpClient owner = nestedVars.self;
					owner.FLastSyncError = lastError;
					owner.FLastSyncComment = comment;
				}
				
				client = nestedVars.self;
				// Asynchronous callers learn of completion only through FOnTransferCompleted,
				// which gets the received size cast to int; the synchronous fields are not touched
				// on this path.
				if (!client.FSynchronousMode)
				{
					TSBSftpTransferCompletedEvent event = client.FOnTransferCompleted;
					if (event.method.method == null)
						return;
					event.invoke(client, (int) client.FReceivedSize);
					return;
				}
			}
			else
			{
				notifyData:
				{
					// FSBB3Compatible download: binary data goes to FOnData as the whole spool,
					// text goes through the same newline conversion as above without the decoded
					// cache; with no FOnData handler nothing is delivered.
					if (direction.fpcOrdinal() == 0)
					{
						TElSftpClient owner = nestedVars.self;
						TSBSftpDataEvent event = owner.FOnData;
						if (event.method.method != null)
						{
							if (!textMode)
							{
								event.invoke(owner, owner.FDataSpool);
								break notifyData;
							}
							byte[] remoteNewLine = owner.FNewLineConvention;
							byte[] localNewLine = owner.FLocalNewLineConvention;
							byte[] cache = owner.getCacheForTextHandle(handle);
							byte[][] convertedRef = new byte[1][];
							ArrayHelper.initByteArrays(convertedRef, 0);
							convertedRef[0] = converted;
							byte[][] remainderRef = new byte[1][];
							ArrayHelper.initByteArrays(remainderRef, 0);
							remainderRef[0] = remainder;
							owner.convertNewLine(remoteNewLine, localNewLine, cache, null, 0, 0, convertedRef, remainderRef);
							converted = convertedRef[0];
							remainder = remainderRef[0];
							nestedVars.self.setCacheForTextHandle(handle, remainder);
							TElSftpClient receiver = nestedVars.self;
							TSBSftpDataEvent dataEvent = receiver.FOnData;
							if (dataEvent.method.method == null)
								break notifyData;
							dataEvent.invoke(receiver, converted);
							break notifyData;
						}
					}
					// Uploads report success here, since parseStatus skips doSuccess for write
					// statuses in this mode.
					if (direction.fpcOrdinal() == 1)
					{
						TElSftpClient owner = nestedVars.self;
						owner.doSuccess(owner.FLastSyncComment);
					}
				}
				
				client = nestedVars.self;
				if (!client.FSynchronousMode)
					return;
			}
			// Reached only in synchronous mode, from either branch, and ends the pending read or
			// write wait.
			client.FSyncRequestComplete = client.FSyncRequest;
		}
		finally
		{
			byte[][] remainderRef = new byte[1][];
			ArrayHelper.initByteArrays(remainderRef, 0);
			remainderRef[0] = remainder;
			SBUtils.releaseArray(remainderRef);
			byte[][] convertedRef = new byte[1][];
			ArrayHelper.initByteArrays(convertedRef, 0);
			convertedRef[0] = converted;
			SBUtils.releaseArray(convertedRef);
			String[] commentRef = new String[1];
			ArrayHelper.initStrings(commentRef, 0);
			commentRef[0] = comment;
			SBUtils.releaseString(commentRef);
		}
	}

    /**
     * With no handler the transfer is told not to cancel; otherwise the handler decides through
     * cancel.
     */
    public final void handleTransferManagerProgress(DestructibleObject sender, long progress, long total, TSBBoolean cancel) 
	{
		TSBProgressEvent event = FOnProgress;
		if (event.method.method == null)
			TSBBoolean.assign(false).fpcDeepCopy(cancel);
		else
			event.invoke(this, progress, total, cancel);
	}

    public final int handleTransferManagerReadRequest(DestructibleObject sender, byte[] handle, long offset, int count) 
	{
		// The id is read before sendRead because sendOnTransportLayer increments FCurrentID after
		// recording the request; the manager matches the later data and status replies by this id.
		int requestId = FCurrentID;
		sendRead(handle, offset, 0L, count, 0);
		return requestId;
	}

    /**
     * Sends one write block for a transfer manager and returns its request id, taken by sendWrite
     * before the id advances. Binary handles, and text handles whose two newline conventions are
     * equal, send the block unchanged at fileOffset.
     */
    public final int handleTransferManagerWriteRequest(DestructibleObject sender, byte[] handle, byte[] data, int dataOffset, long fileOffset, int count, boolean lastBlock) 
	{
		byte[] converted = new byte[0];
		byte[] remainder = new byte[0];
		int requestId;
		try
		{
			if (!((TElSftpTransferManager) sender).getTextMode()
					|| SBBufferUtils.compareContent(FNewLineConvention, FLocalNewLineConvention))
			{
				int[] idRef;
				int[] result = idRef = new int[]{0};
				sendWrite(handle, fileOffset, data, dataOffset, count, idRef);
				requestId = result[0];
			}
			else
			{
				// Local line endings are turned into the server's, with a partial newline carried
				// per handle. Example: local CRLF, server LF, empty carry and the block "a\r\nb\r"
				// give "a\nb" sent now and "\r" kept in the Cache for the next block.
				byte[] localNewLine = FLocalNewLineConvention;
				byte[] remoteNewLine = FNewLineConvention;
				byte[] cache = getCacheForTextHandle(handle);
				byte[][] convertedRef = new byte[1][];
				ArrayHelper.initByteArrays(convertedRef, 0);
				convertedRef[0] = converted;
				byte[][] remainderRef = new byte[1][];
				ArrayHelper.initByteArrays(remainderRef, 0);
				remainderRef[0] = remainder;
				convertNewLine(localNewLine, remoteNewLine, cache, data, dataOffset, count, convertedRef, remainderRef);
				converted = convertedRef[0];
				remainder = remainderRef[0];
				setCacheForTextHandle(handle, remainder);
				// converted text changes its length, so the remote offset is tracked per handle
				int realOffset = (int) getRealOffsetForTextHandle(handle);
				long writeOffset = realOffset;
				int convertedLength = converted != null ? converted.length : 0;
				int[] idRef = {0};
				sendWrite(handle, writeOffset, converted, 0, convertedLength, idRef);
				requestId = idRef[0];
				// The tracked offset advances by the converted length, from 0 to 3 in the example
				// above; fileOffset from the manager is not used on this path.
				setRealOffsetForTextHandle(handle, realOffset + (converted != null ? converted.length : 0));
			}
		}
		finally
		{
			byte[][] convertedRef = new byte[1][];
			ArrayHelper.initByteArrays(convertedRef, 0);
			convertedRef[0] = converted;
			SBUtils.releaseArray(convertedRef);
			byte[][] remainderRef = new byte[1][];
			ArrayHelper.initByteArrays(remainderRef, 0);
			remainderRef[0] = remainder;
			SBUtils.releaseArray(remainderRef);
		}
		return requestId;
	}

    /**
     * Tunnel-level close: the client becomes inactive, transfers are dropped and any pending
     * synchronous wait ends, all through doCloseConnection.
     */
    public final void handleTunnelClose(DestructibleObject sender, TElSSHTunnelConnection connection) 
	{
		doCloseConnection();
	}

    /**
     * The channel was closed underneath the client. doError runs first, so a pending synchronous
     * wait ends with 120844; doCloseConnection then leaves that already-completed wait and its
     * error as they are.
     */
    public final void handleTunnelConnectionClose(DestructibleObject sender, TSSHCloseType closeType) 
	{
		doError(120844, "Connection closed by lower level protocol");
		doCloseConnection();
	}


  /**
   * Appends channel data to FInBuffer, growing it to exactly FInBufferIndex plus the new length
   * when free space is short, then parses every complete packet. Example: a 131072-byte buffer
   * with 131000 bytes used and 200 arriving grows to 131200.
   */
  public final void handleTunnelConnectionData(DestructibleObject sender, byte[] data) {
    int Len = data == null ? 0 : data.length;
    int L = FInBuffer == null ? 0 : FInBuffer.length;
    if (L - FInBufferIndex < Len)
    {
      FInBuffer = (byte[]) ArrayHelper.copyResized(FInBuffer, new byte[FInBufferIndex + Len], false, true);
    }
    SBBufferUtils.sbMove(data, 0, FInBuffer, FInBufferIndex, Len);
    FInBufferIndex = (int)(FInBufferIndex + Len);
    analizeBuffer();
  }

  /**
   * Channel error: reported as 120843 with the channel's code in the text, then the client state
   * is closed.
   */
  public final void handleTunnelConnectionError(DestructibleObject sender, int errorCode) {
    String Msg = "Tunnel Error " + SBStrUtils.intToStr(errorCode);

    doError(120843, Msg);
    doCloseConnection();
  }

  /**
   * Extended data is not added to FInBuffer; the call only re-runs the parser over the bytes
   * already buffered.
   */
  public final void handleTunnelConnectionExtendedData(DestructibleObject sender, byte[] data) {
    analizeBuffer();
  }

  /**
   * Tunnel-level error, reported and handled like a channel error.
   */
  public final void handleTunnelError(DestructibleObject sender, int errorCode, final DestructibleObject originator) {
    String Msg = "Tunnel Error " + SBStrUtils.intToStr(errorCode);

    doError(120843, Msg);
    doCloseConnection();
  }

  /**
   * Binds the new channel's data, extended-data, error and close events to this client by method
   * name and parameter classes. In asynchronous mode the init packet goes out at once; in
   * synchronous mode the client is only marked active, and open must then send init and wait for
   * the version reply.
   */
  public final void handleTunnelOpen(DestructibleObject sender, TElSSHTunnelConnection connection) throws ClassNotFoundException {
    FTunnelConnection = (TElSSHClientTunnelConnection) connection;
    FTunnelConnection.setOnData(new TSSHDataEvent(this, "handleTunnelConnectionData", new Class[] {DestructibleObject.class, Class.forName("[B")} /* [sender, data:TBytes]:Void */));
    FTunnelConnection.setOnExtendedData(new TSSHDataEvent(this, "handleTunnelConnectionExtendedData", new Class[] {DestructibleObject.class, Class.forName("[B")} /* [sender, data:TBytes]:Void */));
    FTunnelConnection.setOnError(new TSSHErrorEvent(this, "handleTunnelConnectionError", new Class[] {DestructibleObject.class, int.class} /* [sender, errorCode:Int32]:Void */));
    FTunnelConnection.setOnClose(new TSSHChannelCloseEvent(this, "handleTunnelConnectionClose", new Class[] {DestructibleObject.class, TSSHCloseType.class} /* [sender, closeType:TSSHCloseType]:Void */));

    if (!getSynchronousMode())
    {
      openInternal();
    }
    else
    {
      FActive = true;
      // fire the event only when a handler is assigned
      if (FOnOpenConnection.method.method != null)
      {
        FOnOpenConnection.invoke(this);
      }
    }
  }

  /**
   * Frames the payload already stored at FOutBuffer from index 5 and sends it as one range. size
   * counts payload bytes only; after the increment it is the length field value, and size + 4
   * bytes go out. Example: a 9-byte payload gives length 10 in bytes 0 to 3, the type in byte 4,
   * and 14 bytes sent.
   */
  public final void sendOnTransportLayer(int size, byte request) {
    TElDumper dumper = SBDumper.Dumper;
    if (dumper != null && dumper.getLevel().fpcOrdinal() != 0)
    {
      TElDumper d = dumper;
      String dump = "Sending packet: " + SBStrUtils.intToStr(request & 0xFF);
      d.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SFTP", "SBSftp", "TElSFTPClient", "SendOnTransportLayer1", dump);
    }

    // packet header: big-endian length (payload plus type byte), then the packet type
    size = (int)(size + 1);
    FOutBuffer[0] = (byte)(size >>> 24 & 0xFF);
    FOutBuffer[1] = (byte)(size >>> 16 & 0xFF);
    FOutBuffer[2] = (byte)(size >>> 8 & 0xFF);
    FOutBuffer[3] = (byte)(size & 0xFF);
    FOutBuffer[4] = request;

    // The request is recorded under the current id, which the caller has already written into the
    // payload; the id advances only after the send.
    TSBSftpRequestInfo RequestInfo = new TSBSftpRequestInfo();
    RequestInfo.Id = FCurrentID;
    RequestInfo.Request = request & 0xFF;

    pushRequest(RequestInfo);

    doSend(FOutBuffer, 0, size + 4);
    FCurrentID = (int)(FCurrentID + 1);
  }

  /**
   * Sends a header range and a data range in a single channel call, used by the write path when
   * G_DisablePacketFragmentation is set.
   */
  public final void doSend(byte[] buffer, int ofs, int len, byte[] buffer1, int ofs1, int len1) {
    FTunnelConnection.sendData(buffer, ofs, len, buffer1, ofs1, len1);
  }

  /**
   * Sends SSH_FXP_OPEN with the given flags and attributes; createMode becomes sendOpenFile's
   * SFTPv6Flags, which is read only from version 5 on. In synchronous mode doOpenFile stores the
   * new handle in FLastSyncHandle. Returns false when not connected or when the wait ended with an
   * error; asynchronously true only means the request was sent.
   */
  public final boolean openFile(final String filename, int fileAccess, int createMode, final TElSftpFileAttributes attributes) {
    boolean result = false;

    if (!getActive())
    {
      doError(120849, "SFTP component not connected");
    }
    else
    {
      sendOpenFile(encodeString(filename), fileAccess, attributes, createMode);

      if (getSynchronousMode())
      {
        {
          FSyncRequest = TElSftpOperation.soOpenFile;
          // The loop also stops when the message loop returns false; the result then rests on
          // whatever FLastSyncError holds at that moment.
          while (FSyncRequest.fpcOrdinal() != FSyncRequestComplete.fpcOrdinal() && getMessageLoop().invoke()) {
            SBThreading.sleep(0);
          }
        }
        // Both markers go back to soNone so the next operation starts with no pending wait.
        FSyncRequestComplete = TElSftpOperation.soNone;
        FSyncRequest = TElSftpOperation.soNone;

        if (FLastSyncError != 0)
        {
          return result;
        }
      }
      result = true;
    }

    return result;
  }

  /**
   * Returns the handle that doOpenFile stored for this open.
   */
  public final byte[] openFileSync(final String filename, int fileAccess, int createMode, final TElSftpFileAttributes attributes) {
    if (!getSynchronousMode())
    {
      throw new EElSFTPError(120848, "SFTP Client is not in synchronous mode", (byte) 0);
    }
    FLastSyncError = 0;
    if (!openFile(filename, fileAccess, createMode, attributes))
    {
      throw new EElSFTPError(FLastSyncError, FLastSyncComment, (byte) 0);
    }
    return FLastSyncHandle;
  }

  /**
   * Same open with createMode 0, so no version-6 flag bits are added.
   */
  public final boolean openFile(final String filename, int fileAccess, final TElSftpFileAttributes attributes) {
    return openFile(filename, fileAccess, 0, attributes);
  }

  public final byte[] openFileSync(final String filename, int fileAccess, final TElSftpFileAttributes attributes) {
    if (!getSynchronousMode())
    {
      throw new EElSFTPError(120848, "SFTP Client is not in synchronous mode", (byte) 0);
    }
    FLastSyncError = 0;
    if (!openFile(filename, fileAccess, attributes))
    {
      throw new EElSFTPError(FLastSyncError, FLastSyncComment, (byte) 0);
    }
    return FLastSyncHandle;
  }

  /**
   * Creates and registers a transfer manager for one read or write. Block size and pipeline come
   * from getEffectiveBlockSize, with text handles treated as limited, and FOnBlockTransferPrepared
   * may change both. The data array travels in a one-element holder whose element is copied back
   * to data[0] after construction.
   */
  public final TElSftpTransferManager prepareTransfer(byte[] handle, long transferSize, byte[][] data, int offset, int length, TSBSftpTransferDirection direction) {
    try {
      TSBInteger CompleteWriteLimit = new TSBInteger();
      TSBInteger ReadIntermediate = new TSBInteger();
      TElSftpTransferManager Manager = null;
      boolean textHandle = isTextHandle(handle);
      // Emptied here so a FSBB3Compatible download never starts with bytes spooled by a previous
      // transfer.
      FDataSpool = new byte[0];

      // Starting values before getEffectiveBlockSize: block size 0 and pipeline 1.
      IntegerCopier.copyIntegers(0, CompleteWriteLimit, 1, ReadIntermediate);

      getEffectiveBlockSize(direction, textHandle, CompleteWriteLimit, ReadIntermediate);

      if (FOnBlockTransferPrepared.method.method != null)
      {
        FOnBlockTransferPrepared.invoke(this, transferSize, length, direction, textHandle,
                CompleteWriteLimit, ReadIntermediate);

        // After the handler runs, a text handle or a pipeline below 1 is forced back to 1, so the
        // event cannot pipeline text transfers.
        if (textHandle || TSBInteger.lower(ReadIntermediate, 1))
        {
          TSBInteger.assign(1).fpcDeepCopy(ReadIntermediate);
        }
      }

      byte[][] b0 = new byte[1][];
      b0[0] = data[0];
      Manager = new TElSftpTransferManager(handle, transferSize, b0, offset, length, TSBInteger.assign(CompleteWriteLimit), TSBInteger.assign(ReadIntermediate), direction, textHandle);
      data[0] = b0[0];
      // Callbacks are bound by method name with their parameter classes; Class.forName("[B") is
      // the byte[] class, and its checked ClassNotFoundException leaves through rethrow$ in the
      // catch below.
      Manager.setOnData(new TSBSftpDataEvent(this, "handleTransferManagerData", new Class[] {DestructibleObject.class, Class.forName("[B")} /* [sender, data:TBytes]:Void */));
      Manager.setOnReadRequest(new TSBSftpReadRequestEvent(this, "handleTransferManagerReadRequest", new Class[] {DestructibleObject.class, Class.forName("[B"), long.class, int.class} /* [sender, handle:TBytes, offset:Int64, size:Int32]:Void */));
      Manager.setOnWriteRequest(new TSBSftpWriteRequestEvent(this, "handleTransferManagerWriteRequest", new Class[] {DestructibleObject.class, Class.forName("[B"), Class.forName("[B"), int.class, long.class, int.class, boolean.class} /* [sender, handle:TBytes, data:TBytes, dataOffset:Int32, offset:Int64, size:Int32, atomic:Boolean]:Void */));
      Manager.setOnFinish(new TNotifyEvent(this, "handleTransferManagerFinish", new Class[] {DestructibleObject.class})); /* [sender]:Void */
      Manager.setOnProgress(new TSBProgressEvent(this, "handleTransferManagerProgress", new Class[] {DestructibleObject.class, long.class, long.class, TSBBoolean.class} /* [sender, total:Int64, current:Int64, var abort:Boolean]:Void */));

      if (textHandle)
      {
        // Only text handles get the ASCII callback; binary data always goes to
        // handleTransferManagerData.
        Manager.setOnASCIIData(new TSBSftpDataEvent(this, "handleTransferManagerASCIIData", new Class[] {DestructibleObject.class, Class.forName("[B")} /* [sender, data:TBytes]:Void */));
      }

      // Registered before the caller runs it, so replies that arrive for its ids can already be
      // matched.
      FTransfers.add(Manager);
      return Manager;
    } catch (Throwable undeclared$) {
      throw rethrow$(undeclared$);
    }
  }

  /**
   * Reads without a destination buffer; true unless read returns -1, so in asynchronous mode it is
   * true as soon as the transfer has started.
   */
  public final boolean read(byte[] handle, long offset, int size) {
    return read(handle, offset, null, 0, size) >= 0;
  }

  /**
   * Downloads size bytes at offset into buffer from offsetBuffer. Asynchronously it starts the
   * transfer and returns 0, and data arrives through FOnData. Synchronously it waits and returns
   * the byte count: 0 at end of data when no error or only 119809 was recorded, and -1 for other
   * errors or when not connected.
   */
  public final int read(byte[] handle, long offset, byte[] buffer, int offsetBuffer, int size) {
    SBSftpClientNestedVars nestedVars = new SBSftpClientNestedVars();
    byte[] cache = new byte[0];
    nestedVars.self = this;

    TElSftpTransferManager Manager = null;
    int result = 0;

    try {
      FReceivedSize = 0L;
      FLastReadCount = 0;

      if (!getActive())
      {
        doError(120849, "SFTP component not connected");
        return -1;
      }

      byte[][] b0 = new byte[1][];
      b0[0] = buffer;
      Manager = prepareTransfer(handle, offset, b0, offsetBuffer, size, TSBSftpTransferDirection.tdDownload);
      buffer = b0[0];
      if (getSynchronousMode())
      {
        // Set before run so a finish callback firing at any point afterwards copies soRead into
        // FSyncRequestComplete rather than soNone.
        FSyncRequest = TElSftpOperation.soRead;
      }

      // run executes while FTransferCS is held, the same resource parseData takes before walking
      // FTransfers.
      FTransferCS.waitToWrite();
      try {
          Manager.run();
      } finally {
          FTransferCS.done();
      }

      if (getSynchronousMode())
      {
        {
          while (FSyncRequest.fpcOrdinal() != FSyncRequestComplete.fpcOrdinal() && getMessageLoop().invoke()) {
            SBThreading.sleep(0);
          }
        }
        FSyncRequestComplete = TElSftpOperation.soNone;
        FSyncRequest = TElSftpOperation.soNone;

        // FLastReadCount keeps the raw received count, while the returned value for text handles
        // is the decoded count.
        FLastReadCount = (int)(FReceivedSize);

        if (!isTextHandle(handle))
        {
          result = (int)(FReceivedSize);
        }
        else
        {
          // Text handle: the result comes from the DecodedCache filled by
          // handleTransferManagerFinish, capped at size. Example: 10 decoded bytes with size 4
          // return 4, copy those bytes to buffer and leave 6 in the cache for the next read.
          cache = getDecodedCacheForTextHandle(nestedVars, handle);
          result = (int)(SBUtils.min((long) size, (long) (cache == null ? 0 : cache.length)));
          FReceivedSize = result;
          if (buffer != null && buffer.length != 0)
          {
            SBBufferUtils.sbMove(cache, 0, buffer, offsetBuffer, result);

            // The unread tail moves to the front and the cache shrinks to it before being stored
            // back.
            SBBufferUtils.sbMove(cache, (int)(FReceivedSize), cache, 0, (int)((cache == null ? 0 : cache.length) - FReceivedSize));
            cache = (byte[]) ArrayHelper.copyResized(cache, new byte[(int)((cache == null ? 0 : cache.length) - FReceivedSize)], false, true);
            setDecodedCacheForTextHandle(handle, cache);
          }
          else
          {
            // Without a destination buffer the decoded text is discarded.
            setDecodedCacheForTextHandle(handle, SBUtils.emptyArray());
          }
        }
        // A zero count means end of data unless an error other than 119809 was recorded; 119809 is
        // the code parseStatus gives for server status 1.
        if (result == 0)
        {
          if (FLastSyncError == 0 || FLastSyncError == 119809) {
            return result;
          }
          result = -1;
          return result;
        }
      }
      return result;
    } finally {
      byte[][] b1 = new byte[1][];
      b1[0] = cache;
      SBUtils.releaseArray(b1);
    }
  }

  /**
   * Returns the byte count; a negative result from read becomes an EElSFTPError carrying the last
   * error and comment.
   */
  public final int readSync(byte[] handle, long offset, int size) {
    if (!getSynchronousMode())
    {
      throw new EElSFTPError(120848, "SFTP Client is not in synchronous mode", (byte) 0);
    }
    FLastSyncError = 0;
    int result = read(handle, offset, null, 0, size);
    if (result < 0)
    {
      throw new EElSFTPError(FLastSyncError, FLastSyncComment, (byte) 0);
    }
    return result;
  }

  public final int readSync(byte[] handle, long offset, byte[] buffer, int offsetBuffer, int size) {
    if (!getSynchronousMode())
    {
      throw new EElSFTPError(120848, "SFTP Client is not in synchronous mode", (byte) 0);
    }
    FLastSyncError = 0;
    int result = read(handle, offset, buffer, offsetBuffer, size);
    if (result < 0)
    {
      throw new EElSFTPError(FLastSyncError, FLastSyncComment, (byte) 0);
    }
    return result;
  }

  /**
   * Uploads all of data at offset through a transfer manager. Asynchronously it returns true once
   * the transfer has started; synchronously true only if the wait ended with FLastSyncError at 0.
   */
  public final boolean write(byte[] handle, long offset, byte[] data) {
    boolean result = false;
    byte[] dataCopy = new byte[0];

    if (!getActive())
    {
      doError(120849, "SFTP component not connected");
    }
    else
    {
      try {
        int size = data != null ? data.length : 0;
        // The manager is given a clone of data, which the finally block releases after the call.
        dataCopy = SBBufferUtils.cloneArray(data);
        byte[][] b0 = new byte[1][];
        b0[0] = dataCopy;
        TElSftpTransferManager Manager = prepareTransfer(handle, offset, b0, 0, size, TSBSftpTransferDirection.tdUpload);
        dataCopy = b0[0];
        if (getSynchronousMode())
        {
          FSyncRequest = TElSftpOperation.soWrite;
        }
        Manager.run();
        if (getSynchronousMode())
        {
          while (FSyncRequest.fpcOrdinal() != FSyncRequestComplete.fpcOrdinal() && getMessageLoop().invoke()) {
          }
          FSyncRequestComplete = TElSftpOperation.soNone;
          FSyncRequest = TElSftpOperation.soNone;

          result = FLastSyncError == 0;
        }
        else
        {
          result = true;
        }
      } finally {
        byte[][] b1 = new byte[1][];
        b1[0] = dataCopy;
        SBUtils.releaseArray(b1);
      }
    }

    return result;
  }

  public final void writeSync(byte[] handle, long offset, byte[] data) {
    if (!getSynchronousMode())
    {
      throw new EElSFTPError(120848, "SFTP Client is not in synchronous mode", (byte) 0);
    }
    FLastSyncError = 0;
    if (!write(handle, offset, data))
    {
      throw new EElSFTPError(FLastSyncError, FLastSyncComment, (byte) 0);
    }
  }

  /**
   * Sends SSH_FXP_STAT, which follows links, or SSH_FXP_LSTAT for path; the attributes arrive
   * through FOnFileAttributes from parseAttrs, which also ends the synchronous wait.
   */
  public final boolean requestAttributes(final String path, boolean followSymLinks) {
    boolean result = false;

    if (!getActive())
    {
      doError(120849, "SFTP component not connected");
    }
    else
    {
      byte[] name = encodeString(path);
      if (!followSymLinks)
      {
        sendLStat(name);
      }
      else
      {
        sendStat(name);
      }

      if (getSynchronousMode())
      {
        {
          FSyncRequest = TElSftpOperation.soRequestAttributes;
          while (FSyncRequest.fpcOrdinal() != FSyncRequestComplete.fpcOrdinal() && getMessageLoop().invoke()) {
            SBThreading.sleep(0);
          }
        }
        FSyncRequestComplete = TElSftpOperation.soNone;
        FSyncRequest = TElSftpOperation.soNone;

        if (FLastSyncError != 0)
        {
          return result;
        }
      }
      result = true;
    }

    return result;
  }

  /**
   * Returns nothing; a caller reads the attributes in its FOnFileAttributes handler, which
   * parseAttrs calls before ending the wait.
   */
  public final void requestAttributesSync(final String path, boolean followSymLinks) {
    if (!getSynchronousMode())
    {
      throw new EElSFTPError(120848, "SFTP Client is not in synchronous mode", (byte) 0);
    }
    FLastSyncError = 0;
    if (!requestAttributes(path, followSymLinks))
    {
      throw new EElSFTPError(FLastSyncError, FLastSyncComment, (byte) 0);
    }
  }

  /**
   * Same as the path form but sends SSH_FXP_FSTAT for an open handle.
   */
  public final boolean requestAttributes(final byte[] handle) {
    boolean result = false;

    if (!getActive())
    {
      doError(120849, "SFTP component not connected");
    }
    else
    {
      sendFStat(handle);

      if (getSynchronousMode())
      {
        {
          FSyncRequest = TElSftpOperation.soRequestAttributes;
          while (FSyncRequest.fpcOrdinal() != FSyncRequestComplete.fpcOrdinal() && getMessageLoop().invoke()) {
            SBThreading.sleep(0);
          }
        }
        FSyncRequestComplete = TElSftpOperation.soNone;
        FSyncRequest = TElSftpOperation.soNone;

        if (FLastSyncError != 0)
        {
          return result;
        }
      }
      result = true;
    }

    return result;
  }

  public final void requestAttributesSync(final byte[] handle) {
    if (!getSynchronousMode())
    {
      throw new EElSFTPError(120848, "SFTP Client is not in synchronous mode", (byte) 0);
    }
    FLastSyncError = 0;
    if (!requestAttributes(handle))
    {
      throw new EElSFTPError(FLastSyncError, FLastSyncComment, (byte) 0);
    }
  }

  /**
   * Converts the name with bytesOfString and uses the byte-array form, which re-encodes it with
   * encodeString.
   */
  public final boolean extensionCmd(final String extension, byte[] data) {
    return extensionCmd(SBUtils.bytesOfString(extension), data);
  }

  public final void extensionCmdSync(final String extension, byte[] data) {
    if (!getSynchronousMode())
    {
      throw new EElSFTPError(120848, "SFTP Client is not in synchronous mode", (byte) 0);
    }
    FLastSyncError = 0;
    if (!extensionCmd(extension, data))
    {
      throw new EElSFTPError(FLastSyncError, FLastSyncComment, (byte) 0);
    }
  }

  /**
   * Hash request with an empty algorithm list, so the extension keeps its own default list.
   */
  public final boolean requestFileHash(final String filename, long offset, long length, int hashType) {
    return requestFileHash(filename, offset, length, hashType, "");
  }

  public final boolean requestFileHashByHandle(final byte[] handle, long offset, long length, int hashType) {
    return requestFileHashByHandle(handle, offset, length, hashType, "");
  }

  public final void requestFileHashSync(final String filename, long offset, long length, int hashType) {
    requestFileHashSync(filename, offset, length, hashType, "");
  }

  public final void requestFileHashByHandleSync(final byte[] handle, long offset, long length, int hashType) {
    requestFileHashByHandleSync(handle, offset, length, hashType, "");
  }


    /**
     * Asks the server for hashes of a file region through the check-file-by-name extension;
     * parseExtendedReply hands the reply to FOnFileHash. blockSize becomes the extension's block
     * size, and the request object is freed once its encoded data has been taken.
     */
    public final boolean requestFileHash(String fileName, long startOffset, long dataLength, int blockSize, String hashAlgorithms)
    {
        boolean result = false;
        byte[] extension;
        TElSftpCheckFileExtension req = new TElSftpCheckFileExtension();
        req.setUseUTF8(FUseUTF8);
        req.setRemoteCharset(FRemoteCharset);
        req.setName(fileName);
        req.setStartOffset(startOffset);
        req.setDataLength(dataLength);
        req.setBlockSize(blockSize);
        // An empty list is never set, leaving the extension's own algorithm list in place.
        if (!SBStrUtils.stringIsEmpty(hashAlgorithms))
        {
            req.setHashAlgorithms(hashAlgorithms);
        }
        req.saveToBuffer();
        extension = req.getExtData();
        Object[] reqRef = {req};
        SBUtils.freeAndNil(reqRef);
        req = (TElSftpCheckFileExtension)(reqRef[0]);
        try
        {
            result = extensionCmd(SBUtils.stringOfBytes(SBSftpCommon.SSH_EXT_CHECK_FILE_NAME), extension);
        }
        finally
        {
            byte[][] extensionRef = new byte[1][];
            ArrayHelper.initArrayElements(extensionRef, 0);
            extensionRef[0] = extension;
            SBUtils.releaseArray(extensionRef);
        }
        return result;
    }
    
    /**
     * Same hash request for an open handle through the check-file-by-handle extension; no charset
     * settings are needed because no name is sent.
     */
    public final boolean requestFileHashByHandle(byte[] handle, long startOffset, long dataLength, int blockSize, String hashAlgorithms)
    {
        boolean result = false;
        byte[] extension;
        TElSftpCheckFileExtension req = new TElSftpCheckFileExtension();
        req.setHandle(handle);
        req.setStartOffset(startOffset);
        req.setDataLength(dataLength);
        req.setBlockSize(blockSize);
        if (!SBStrUtils.stringIsEmpty(hashAlgorithms))
        {
            req.setHashAlgorithms(hashAlgorithms);
        }
        req.saveToBuffer();
        extension = req.getExtData();
        Object[] reqRef = {req};
        SBUtils.freeAndNil(reqRef);
        req = (TElSftpCheckFileExtension)(reqRef[0]);
        try
        {
            result = extensionCmd(SBUtils.stringOfBytes(SBSftpCommon.SSH_EXT_CHECK_FILE_HANDLE), extension);
        }
        finally
        {
            byte[][] extensionRef = new byte[1][];
            ArrayHelper.initArrayElements(extensionRef, 0);
            extensionRef[0] = extension;
            SBUtils.releaseArray(extensionRef);
        }
        return result;
    }
    
    public final void requestFileHashByHandleSync(byte[] handle, long startOffset, long dataLength, int blockSize, String hashAlgorithms)
    {
        if (!getSynchronousMode())
        {
            throw new EElSFTPError(120848, "SFTP Client is not in synchronous mode", (byte)(0));
        }
        FLastSyncError = 0;
        if (!requestFileHashByHandle(handle, startOffset, dataLength, blockSize, hashAlgorithms))
        {
            throw new EElSFTPError(FLastSyncError, FLastSyncComment, (byte)(0));
        }
    }
    
    public final void requestFileHashSync(String fileName, long startOffset, long dataLength, int blockSize, String hashAlgorithms)
    {
        if (!getSynchronousMode())
        {
            throw new EElSFTPError(120848, "SFTP Client is not in synchronous mode", (byte)(0));
        }
        FLastSyncError = 0;
        if (!requestFileHash(fileName, startOffset, dataLength, blockSize, hashAlgorithms))
        {
            throw new EElSFTPError(FLastSyncError, FLastSyncComment, (byte)(0));
        }
    }
    
    
    /**
     * Frames a packet whose data part lives outside FOutBuffer. FOutBuffer holds headerSize
     * payload bytes from index 5, and the length field covers the type byte, that header and len
     * data bytes. Example: a 24-byte write header and 1000 data bytes give length 1025, with 29
     * bytes taken from FOutBuffer and 1000 from packet.
     */
    public final void sendOnTransportLayer(int headerSize, byte[] packet, int startIndex, int len, byte request)
    {
        int requestType;
        int totalLen;
        TSBSftpRequestInfo info;
        requestType = request & 255;
        if (SBDumper.Dumper != null)
        {
            if (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
            {
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SFTP", "SBSftp", "TElSFTPClient", "SendOnTransportLayer2", "Sending packet: " + SBStrUtils.intToStr(requestType) + "");
            }
        }
        totalLen = headerSize + 1 + len;
        byte[] OutBuffer = FOutBuffer;
        OutBuffer[0] = (byte)((long)(totalLen) >> (24) & 0xFF);
        OutBuffer[1] = (byte)((long)(totalLen) >> (16) & 0xFF);
        OutBuffer[2] = (byte)((long)(totalLen) >> (8) & 0xFF);
        OutBuffer[3] = (byte)((long)(totalLen) & 0xFF);
        FOutBuffer[4] = (byte)(requestType);
        info = new TSBSftpRequestInfo();
        info.Id = FCurrentID;
        info.Request = requestType;
        pushRequest(info);
        // With fragmentation disabled both parts go in one doSend call; otherwise header and data
        // are sent as two calls.
        if (SBSftp.G_DisablePacketFragmentation)
        {
            doSend(FOutBuffer, 0, headerSize + 5, packet, startIndex, len);
        }
        else
        {
            doSend(FOutBuffer, 0, headerSize + 5);
            doSend(packet, startIndex, len);
        }
        FCurrentID++;
    }
    
    /**
     * Copies len bytes from startIndex into a new block and uploads it with the array form of
     * write.
     */
    public final boolean write(byte[] handle, long offset, byte[] buffer, int startIndex, int len)
    {
        boolean result = false;
        byte[] dataBlock = new byte[0];
        try
        {
            dataBlock = (byte[])(ArrayHelper.resizeArray(dataBlock, new byte[len], false, true));
            SBBufferUtils.sbMove(buffer, startIndex, dataBlock, 0, len);
            result = write(handle, offset, dataBlock);
        }
        finally
        {
            byte[][] dataBlockRef = new byte[1][];
            ArrayHelper.initArrayElements(dataBlockRef, 0);
            dataBlockRef[0] = dataBlock;
            SBUtils.releaseArray(dataBlockRef);
        }
        return result;
    }
    
    /**
     * Copies the range into a new block, then uploads it with the array form of writeSync.
     */
    public final void writeSync(byte[] handle, long offset, byte[] buffer, int startIndex, int len)
    {
        byte[] dataBlock = new byte[0];
        try
        {
            dataBlock = (byte[])(ArrayHelper.resizeArray(dataBlock, new byte[len], false, true));
            SBBufferUtils.sbMove(buffer, startIndex, dataBlock, 0, len);
            writeSync(handle, offset, dataBlock);
        }
        finally
        {
            byte[][] dataBlockRef = new byte[1][];
            ArrayHelper.initArrayElements(dataBlockRef, 0);
            dataBlockRef[0] = dataBlock;
            SBUtils.releaseArray(dataBlockRef);
        }
    }
    
    public final boolean extensionCmd(byte[] extension)
    {
        boolean result = false;
        result = extensionCmd(extension, SBUtils.emptyArray());
        return result;
    }
    
    /**
     * Sends SSH_FXP_EXTENDED. The name is turned into a string and re-encoded with encodeString,
     * so the UTF-8 setting and remote charset apply to it. Below version 3 it throws instead of
     * calling doError. Synchronously 119809 counts as success.
     */
    public final boolean extensionCmd(byte[] extension, byte[] data)
    {
        boolean result = false;
        byte[] extensionStr;
        result = false;
        if (!getActive())
        {
            doError(120849, "SFTP component not connected");
        }
        else
        {
            // the protocol version is an unsigned value
            if (Integer.compareUnsigned(FSFTPVersion, 3) < 0)
            {
                throw new EElSFTPError(120845, "Unsupported operation", (byte)(0));
            }
            extensionStr = encodeString(SBUtils.stringOfBytes(extension));
            try
            {
                sendExtended(extensionStr, data);
            }
            finally
            {
                byte[][] extensionStrRef = new byte[1][];
                ArrayHelper.initArrayElements(extensionStrRef, 0);
                extensionStrRef[0] = extensionStr;
                SBUtils.releaseArray(extensionStrRef);
            }
            if (getSynchronousMode())
            {
                FSyncRequest = TElSftpOperation.soExtension;
                // Cleared after the send, so a code left by an earlier reply cannot fail this
                // call.
                FLastSyncError = 0;
                while ((FSyncRequest.fpcOrdinal() != FSyncRequestComplete.fpcOrdinal()) && getMessageLoop().invoke())
                {
                  SBThreading.sleep(0);
                }
                FSyncRequestComplete = TElSftpOperation.soNone;
                FSyncRequest = TElSftpOperation.soNone;
                if ((FLastSyncError != 0) && (FLastSyncError != 119809))
                {
                    return result;
                }
            }
            result = true;
        }
        return result;
    }
    
    /**
     * Drops the text state of handle: the first entry matching by content is freed and removed,
     * and an unknown handle is ignored.
     */
    public static final void removeTextHandleFromList(SBSftpClientNestedVars _scope, byte[] handle)
    {
        TSBSftpTextHandleInfo info;
        int i;
        int tempIndex = -1;
        info = null;
        i = _scope.self.FTextHandles.getCount() - 1;
        if (i >= 0)
        {
            int _maxItemIdx = i;
            i = -1;
            do
            {
                i++;
                if (SBBufferUtils.compareContent(handle, ((TSBSftpTextHandleInfo)(_scope.self.FTextHandles.getItem(i))).Handle))
                {
                    tempIndex = i;
                    info = (TSBSftpTextHandleInfo)(_scope.self.FTextHandles.getItem(i));
                    break;
                }
            } while (_maxItemIdx > i);
        }
        if (tempIndex >= 0)
        {
            Object[] infoRef = {info};
            SBUtils.freeAndNil(infoRef);
            info = (TSBSftpTextHandleInfo)(infoRef[0]);
            _scope.self.FTextHandles.removeAt(tempIndex);
        }
    }
    
    /**
     * Appends len bytes of buffer from startIndex to the Cache of the first matching text handle;
     * unknown handles are ignored.
     */
    public static final void appendToTextHandleCache(SBSftpClientNestedVars _scope, byte[] handle, byte[] buffer, int startIndex, int len)
    {
        int i;
        i = _scope.self.FTextHandles.getCount() - 1;
        if (i >= 0)
        {
            int _maxItemIdx = i;
            i = -1;
            do
            {
                i++;
                if (SBBufferUtils.compareContent(handle, ((TSBSftpTextHandleInfo)(_scope.self.FTextHandles.getItem(i))).Handle))
                {
                    TSBSftpTextHandleInfo info = (TSBSftpTextHandleInfo)(_scope.self.FTextHandles.getItem(i));
                    int initLength = (((info.Cache) == null ) ? 0 : (info.Cache).length);
                    info.Cache = (byte[])(ArrayHelper.resizeArray(info.Cache, new byte[initLength + len], false, true));
                    SBBufferUtils.sbMove(buffer, startIndex, info.Cache, initLength, len);
                    return;
                }
            } while (_maxItemIdx > i);
        }
    }
    
    /**
     * Appends len bytes of buffer from startIndex to the DecodedCache of the first matching text
     * handle, where read finds them; unknown handles are ignored.
     */
    public static final void appendToTextHandleDecodedCache(SBSftpClientNestedVars _scope, byte[] handle, byte[] buffer, int startIndex, int len)
    {
        int i;
        i = _scope.self.FTextHandles.getCount() - 1;
        if (i >= 0)
        {
            int _maxItemIdx = i;
            i = -1;
            do
            {
                i++;
                if (SBBufferUtils.compareContent(handle, ((TSBSftpTextHandleInfo)(_scope.self.FTextHandles.getItem(i))).Handle))
                {
                    TSBSftpTextHandleInfo info = (TSBSftpTextHandleInfo)(_scope.self.FTextHandles.getItem(i));
                    int initLength = (((info.DecodedCache) == null ) ? 0 : (info.DecodedCache).length);
                    info.DecodedCache = (byte[])(ArrayHelper.resizeArray(info.DecodedCache, new byte[initLength + len], false, true));
                    SBBufferUtils.sbMove(buffer, startIndex, info.DecodedCache, initLength, len);
                    return;
                }
            } while (_maxItemIdx > i);
        }
    }
    
    /**
     * Registers a handle for text mode with an empty Cache and a remote write offset of 0;
     * DecodedCache stays null, which the append and read code count as length 0.
     */
    public static final void addTextHandleToList(SBSftpClientNestedVars _scope, byte[] handle)
    {
        TSBSftpTextHandleInfo info = new TSBSftpTextHandleInfo();
        info.Handle = SBBufferUtils.cloneArray(handle);
        info.Cache = SBUtils.emptyArray();
        info.RealOffset = 0;
        _scope.self.FTextHandles.add_2(info);
    }
    
    /**
     * For version 3 or lower the server newline is set to the single byte 10; parseVersion calls
     * this before reading extensions.
     */
    public static final void adjustServerNewLineConvention(SBSftpClientNestedVars _scope)
    {
        // the protocol version is an unsigned value
        if (Integer.compareUnsigned(_scope.self.FSFTPVersion, 3) <= 0)
        {
            _scope.self.FNewLineConvention = SBBufferUtils.getByteArrayFromByte((byte)(10));
        }
    }
    
    /**
     * Reports an unsupported version, marks the client closed and closes the channel with
     * close(false).
     */
    public static final void sshVerError(SBSftpClientNestedVars _scope)
    {
        _scope.self.doError(120841, "Unsupported Protocol Version");
        _scope.self.doCloseConnection();
        _scope.self.FTunnelConnection.close(false);
    }
    
    /**
     * Returns a clone of the first matching handle's DecodedCache, or an empty array for an
     * unknown handle.
     */
    public static final byte[] getDecodedCacheForTextHandle(SBSftpClientNestedVars _scope, byte[] handle)
    {
        byte[] result = SBUtils.emptyArray();
        int i;
        i = _scope.self.FTextHandles.getCount() - 1;
        if (i >= 0)
        {
            int _maxItemIdx = i;
            i = -1;
            do
            {
                i++;
                if (SBBufferUtils.compareContent(handle, ((TSBSftpTextHandleInfo)(_scope.self.FTextHandles.getItem(i))).Handle))
                {
                    result = SBBufferUtils.cloneArray(((TSBSftpTextHandleInfo)(_scope.self.FTextHandles.getItem(i))).DecodedCache);
                    return result;
                }
            } while (_maxItemIdx > i);
        }
        return result;
    }
    
    
    /**
     * Sets defaults: 128 KiB buffers, versions 2 to 6 offered, auto-adjusted blocks with 64 KiB
     * download, 32256-byte upload and a pipeline of 32 for manual use, CRLF on both sides,
     * FSBB3Compatible on, and the built-in message loop.
     */
    public TElSftpClient()
    {
        super();
        FMessageLoop = new TSBSftpMessageLoopEvent();
        FSftpBufferSize = 128 * 1024;
        // FOutBuffer is sized to 128 KiB directly; reset and setSftpBufferSize later resize both
        // buffers to FSftpBufferSize.
        FOutBuffer = (byte[])(ArrayHelper.resizeArray(FOutBuffer, new byte[128 * 1024], false, true));
        FInBuffer = (byte[])(ArrayHelper.resizeArray(FInBuffer, new byte[FSftpBufferSize], false, true));
        FRequests = new ArrayList();
        FOpenRequests = new ArrayList();
        FTextHandles = new ArrayList();
        FCurrentID = 0;
        // Binds the pump to intMessageLoop by name, overwriting the empty event created a few
        // lines above.
        new TSBSftpMessageLoopEvent(this, "intMessageLoop", new Class[]{}).fpcDeepCopy(FMessageLoop);
        FSFTPExt = new ArrayList();
        FVersions = 124;
        FActive = false;
        FUseUTF8 = false;
        FUseUTF8OnV3 = false;
        FRemoteCharset = "";
        FExtendedProperties = new TElSftpExtendedProperties();
        FSelectedVersion = 1;
        FTransfers = new ArrayList();
        FUploadBlockSize = 32256;
        FDownloadBlockSize = 64 * 1024;
        FPipelineLength = 32;
        FAutoAdjustTransferBlock = true;
        FOpenSSHServer = false;
        FFSecureServer = false;
        FWSFTPServer5OrHigher = false;
        FSSHDServer = false;
        FWinSSHDServer = false;
        FSshlibGlobalscapeServer = false;
        FPlainSshlibServer = false;
        FTitanMFTServer = false;
        FModSftpServer = false;
        FChaseHPServer = false;
        FMaverickServer = false;
        FCrushFTPSSHDServer = false;
        FGoAnywhere6Server = false;
        FOracleFileServerV1 = false;
        FTransferCS = new TElSharedResource();
        FTransferCS.setEnabled(false);
        FSBB3Compatible = true;
        FRemovalManager = null;
        FNewLineConvention = TByteArrayConst.assign_2(SBConstants.CRLFByteArray);
        FLocalNewLineConvention = TByteArrayConst.assign_2(SBConstants.CRLFByteArray);
        FOperationErrorHandling = TSBOperationErrorHandling.oehTryAllItems;
        FLastReadCount = 0;
        FRemoteEncodingToLocal = null;
        FRemoteEncodingFromLocal = null;
        FSyncRequest = TElSftpOperation.soNone;
    }
    
    /**
     * Frees everything the client owns: request lists, the text-handle list, transfers after
     * terminating them, the shared resource, any removal manager, extensions, extended properties
     * and the converter pair, then releases the byte buffers before the base destructor.
     */
    @Override
    public void Destroy()
    {
        FRequests.clear();
        Object[] requestsRef = {FRequests};
        SBUtils.freeAndNil(requestsRef);
        FRequests = (ArrayList)(requestsRef[0]);
        FOpenRequests.clear();
        Object[] openRequestsRef = {FOpenRequests};
        SBUtils.freeAndNil(openRequestsRef);
        FOpenRequests = (ArrayList)(openRequestsRef[0]);
        Object[] textHandlesRef = {FTextHandles};
        SBUtils.freeAndNil(textHandlesRef);
        FTextHandles = (ArrayList)(textHandlesRef[0]);
        clearTransfers();
        Object[] transfersRef = {FTransfers};
        SBUtils.freeAndNil(transfersRef);
        FTransfers = (ArrayList)(transfersRef[0]);
        Object[] transferCSRef = {FTransferCS};
        SBUtils.freeAndNil(transferCSRef);
        FTransferCS = (TElSharedResource)(transferCSRef[0]);
        if (FRemovalManager != null)
        {
            Object[] removalManagerRef = {FRemovalManager};
            SBUtils.freeAndNil(removalManagerRef);
            FRemovalManager = (TElSftpRemovalManager)(removalManagerRef[0]);
        }
        for (int i = 0, _ub = FSFTPExt.getCount() - 1; i <= _ub; i++)
        {
            ((TSBSftpExtendedAttribute)(FSFTPExt.getItem(i))).Free();
        }
        Object[] sftpExtRef = {FSFTPExt};
        SBUtils.freeAndNil(sftpExtRef);
        FSFTPExt = (ArrayList)(sftpExtRef[0]);
        Object[] extendedPropertiesRef = {FExtendedProperties};
        SBUtils.freeAndNil(extendedPropertiesRef);
        FExtendedProperties = (TElSftpExtendedProperties)(extendedPropertiesRef[0]);
        // The two converters are created together in setRemoteCharset, so one null check covers
        // both.
        if (FRemoteEncodingToLocal != null)
        {
            Object[] toLocalRef = {FRemoteEncodingToLocal};
            SBUtils.freeAndNil(toLocalRef);
            FRemoteEncodingToLocal = (TPlConverter)(toLocalRef[0]);
            Object[] fromLocalRef = {FRemoteEncodingFromLocal};
            SBUtils.freeAndNil(fromLocalRef);
            FRemoteEncodingFromLocal = (TPlConverter)(fromLocalRef[0]);
        }
        byte[][] outBufferRef = new byte[1][];
        ArrayHelper.initArrayElements(outBufferRef, 0);
        outBufferRef[0] = FOutBuffer;
        SBUtils.releaseArray(outBufferRef);
        FOutBuffer = outBufferRef[0];
        byte[][] inBufferRef = new byte[1][];
        ArrayHelper.initArrayElements(inBufferRef, 0);
        inBufferRef[0] = FInBuffer;
        SBUtils.releaseArray(inBufferRef);
        FInBuffer = inBufferRef[0];
        byte[][] newLineRef = new byte[1][];
        ArrayHelper.initArrayElements(newLineRef, 0);
        newLineRef[0] = FNewLineConvention;
        SBUtils.releaseArray(newLineRef);
        FNewLineConvention = newLineRef[0];
        byte[][] localNewLineRef = new byte[1][];
        ArrayHelper.initArrayElements(localNewLineRef, 0);
        localNewLineRef[0] = FLocalNewLineConvention;
        SBUtils.releaseArray(localNewLineRef);
        FLocalNewLineConvention = localNewLineRef[0];
        super.Destroy();
    }
    
    
    /**
     * Cuts every complete packet out of FInBuffer and parses it, leaving a partial packet for the
     * next call. Each packet is a 4-byte big-endian length followed by that many bytes. Example:
     * 20 buffered bytes that start with length 10 yield one 10-byte packet; the last 6 bytes move
     * to the front and FInBufferIndex becomes 6.
     */
    public final void analizeBuffer()
    {
        byte[] dataBlock = new byte[0];
        try
        {
            while (FInBufferIndex >= 4)
            {
                // the first four bytes hold the big-endian packet length
                int len = ((FInBuffer[0] & 0xFF) << 24) | ((FInBuffer[1] & 0xFF) << 16) | ((FInBuffer[2] & 0xFF) << 8) | (FInBuffer[3] & 0xFF);
                // A length that is not positive or exceeds the buffer is checked here: lengths
                // below 8 MiB minus 256 grow the buffer, any other value is treated as an invalid
                // packet and closes the channel.
                if ((((FInBuffer) == null ) ? 0 : (FInBuffer).length) < len || len <= 0)
                {
                    if (len > 0 && len < 8 * 1024 * 1024 - 256)
                    {
                        if ((((FInBuffer) == null ) ? 0 : (FInBuffer).length) < len)
                        {
                            FInBuffer = (byte[])(ArrayHelper.resizeArray(FInBuffer, new byte[len], false, true));
                        }
                    }
                    else
                    {
                        if (SBDumper.Dumper != null)
                        {
                            if (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
                            {
                                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SFTP", "SBSftp", "TElSFTPClient", "AnalyzeBuffer", "Invalid SFTP packet received");
                            }
                        }
                        doError(120842, "Invalid Packet");
                        doCloseConnection();
                        FTunnelConnection.close(false);
                        return;
                    }
                }
                // The packet is not yet complete; its length header stays at the front until more
                // data arrives.
                if (FInBufferIndex - 4 < len)
                {
                    break;
                }
                dataBlock = (byte[])(ArrayHelper.resizeArray(dataBlock, new byte[len], false, true));
                SBBufferUtils.sbMove(FInBuffer, 4, dataBlock, 0, len);
                parseOnTransportLayer(dataBlock, len);
                // The bytes after this packet, FInBufferIndex - len - 4 of them, move to index 0
                // before the next round.
                SBBufferUtils.sbMove(FInBuffer, 4 + len, FInBuffer, 0, FInBufferIndex - len - 4);
                FInBufferIndex -= 4 + len;
            }
        }
        finally
        {
            byte[][] dataBlockRef = new byte[1][];
            ArrayHelper.initArrayElements(dataBlockRef, 0);
            dataBlockRef[0] = dataBlock;
            SBUtils.releaseArray(dataBlockRef);
        }
    }
    
    
    public static void fpc_init_typed_consts_helper()
    {
    }

/**
 * Sends a byte-range lock request, SSH_FXP_BLOCK type 22, for an open handle; Flags pass through
 * fileOpenAccessToUInt32. Only in synchronous mode does the call wait for the status.
 */
public final boolean block(byte[] Handle, long Offset, long Length, int Flags){
    boolean Result;
    Result = false;
    if (!getActive())
    {
        doError(120849, "SFTP component not connected");

    } else
    // byte-range locking needs protocol version 6 or later; older versions just fail
    if (Integer.compareUnsigned(FSFTPVersion, 6) >= 0)
    {
        sendBlock(Handle, Offset, Length, Flags);
        if (getSynchronousMode())
        {
            FSyncRequest = TElSftpOperation.soBlock;
            while (FSyncRequest.fpcOrdinal()!=FSyncRequestComplete.fpcOrdinal())
            {
                if (!Boolean.valueOf(getMessageLoop().invoke()).booleanValue())
                {
                    break ;
                }

                SBThreading.sleep(0);
            }

            FSyncRequest = TElSftpOperation.soNone;
            FSyncRequestComplete = TElSftpOperation.soNone;
            if (FLastSyncError!= 0 )
            {
                return Result;
            }

        }

        Result = true;
    }

    return Result;
 
 
  }

public final void blockSync(byte[] Handle, long Offset, long Length, int Flags){
    if (!getSynchronousMode())
    {
        throw new EElSFTPError(120848, "SFTP Client is not in synchronous mode", (byte)0);
    }

    FLastSyncError = 0;
    if (!block(Handle, Offset, Length, Flags))
    {
        throw new EElSFTPError(FLastSyncError, FLastSyncComment, (byte)0);
    }
 
  }

/**
 * Terminates and frees every transfer manager, then empties the list; doCloseConnection, reset and
 * Destroy all call it.
 */
public final void clearTransfers(){
    int i;
    i = 0;
    while ((i) < (FTransfers.getCount()))
    {
        ((TElSftpTransferManager)(FTransfers.getItem(i))).terminate();
        ((TElSftpTransferManager)(FTransfers.getItem(i))).Free();
        i++;
    }

    FTransfers.clear();
 
  }

/**
 * Forgets the text state of the handle before sending SSH_FXP_CLOSE, type 4, so any newline carry
 * still in its Cache is discarded; finalizeTextWrite sends that carry and has to run first.
 */
public final boolean closeHandle(byte[] Handle){
    boolean Result;
    SBSftpClientNestedVars context = new SBSftpClientNestedVars();
    context.self = this;
    Result = false;
    if (!getActive())
    {
        doError(120849, "SFTP component not connected");

    } else
    {
        if (isTextHandle(Handle))
        {
            removeTextHandleFromList(context, Handle);

        }

        sendClose(Handle);
  
        if (getSynchronousMode())
        {
            FSyncRequest = TElSftpOperation.soCloseHandle;
            while (FSyncRequest.fpcOrdinal()!=FSyncRequestComplete.fpcOrdinal())
            {
                if (!Boolean.valueOf(getMessageLoop().invoke()).booleanValue())
                {
                    break ;
                }

                SBThreading.sleep(0);
            }

            FSyncRequest = TElSftpOperation.soNone;
            FSyncRequestComplete = TElSftpOperation.soNone;
			                if (FLastSyncError!= 0 )
            {
                return Result;
            }

        }

        Result = true;
    }

    return Result;
 
  }

public final void closeHandleSync(byte[] Handle){
    if (!getSynchronousMode())
    {
        throw new EElSFTPError(120848, "SFTP Client is not in synchronous mode", (byte)0);
    }

    FLastSyncError = 0;
    if (!closeHandle(Handle))
    {
        throw new EElSFTPError(FLastSyncError, FLastSyncComment, (byte)0);
    }
 
  }

/**
 * Replaces FromNewLine with ToNewLine in pending followed by Count bytes of Second from Offset.
 * The result goes to Filt[0]; a trailing prefix of FromNewLine that may complete with the next
 * chunk goes to p[0] instead. Empty conventions are treated as CRLF.
 */
public final void convertNewLine(byte[] FromNewLine, byte[] ToNewLine, byte[] pending, byte[] Second, int Offset, int Count, byte[][] Filt, byte[][] p){
    byte[] FromNl = FromNewLine;

    byte[] ToNl = ToNewLine;

    byte[] tmp = new byte[0];
    try
    {
        int FromL;

        if (FromNewLine!= null )
        {
            FromL = FromNewLine.length;
        }

        else
        {
            FromL = 0;
        }

        int ToL;

        if (ToNewLine!= null )
        {
            ToL = ToNewLine.length;
        }

        else
        {
            ToL = 0;
        }

        // An empty convention would make the scan below match nothing, so both sides fall back to
        // CRLF with length 2.
        if (FromL == 0)
        {
            FromNl = TByteArrayConst.assign_2(SBConstants.CRLFByteArray);
            FromL = 2;
        }

        if (ToL == 0)
        {
            ToNl = TByteArrayConst.assign_2(SBConstants.CRLFByteArray);
            ToL = 2;
        }

        // the pending tail of the previous chunk goes before the new data
        tmp = SBBufferUtils.cloneArray(pending);
        int Len;

        if (tmp!= null )
        {
            Len = tmp.length;
        }

        else
        {
            Len = 0;
        }

        int Total = Len + Count;
        tmp = (byte[])ArrayHelper.setLength(tmp, new byte[Total], false, true);
        SBBufferUtils.sbMove(Second, Offset, tmp, Len, Count);
        
        // Output is sized for the worst case, the input length scaled by ToL / FromL, then trimmed
        // at the end. Example: LF to CRLF on 3 bytes reserves 6.
        Filt[0] = (byte[]) ArrayHelper.setLength(Filt[0], new byte[(int) SBUtils.max((long) Total, (long) (Total * ToL / FromL))], false, true);
        int Pos = 0;
        int Start = 0;
        // Scans each position where a whole FromNewLine still fits: a match writes ToNewLine and
        // skips FromL bytes, anything else copies one byte.
        while (Total - FromL + 1 > Pos)
        {
            if (SBBufferUtils.compareMem(tmp, Pos, FromNl, 0, FromL))
            {
                SBBufferUtils.sbMove(ToNl, 0, Filt[0], Start, ToL);
                Start = (Start) + (ToL);
                Pos = (Pos) + (FromL);
            } else
            {
                
                Filt[0][Start++] = (byte) (tmp[Pos] & 0xff);

                Pos++;
            }

        }

        // Remaining bytes could not hold a whole newline. The first position whose tail is a
        // prefix of FromNewLine starts the carry in p[0], and the bytes before it are copied to
        // the output. Example: CRLF to LF with input ending in "\r" carries that "\r".
        int remaining = Total - Pos;

        // Check for partial pattern
        p[0] = new byte[0];
        if (remaining > 0)
        {
            int i;
            i = 0;
            while ((i) < (remaining))
            {
                if (SBBufferUtils.compareMem(tmp, Pos + i, FromNl, 0, remaining - i))
                {
                    p[0] = (byte[])ArrayHelper.setLength(p[0], new byte[remaining - i], false, true);
                    SBBufferUtils.sbMove(tmp, Pos + i, p[0], 0, p[0] != null ? p[0].length : 0);
                    break ;
                } else
                {
                    Filt[0][Start++] = (byte) (tmp[Pos + i] & 0xff);
                }
                i++;
            }
        }

        // The output is trimmed to the bytes actually written, Start of them.
        Filt[0] = (byte[]) ArrayHelper.setLength(Filt[0], new byte[Start], false, true);
    } finally
    {
        byte[][] holder = new byte[1][];
        ArrayHelper.initElement(holder, 0);
        holder[0] = tmp;
        SBUtils.releaseArray(holder);
    }

  }

/**
 * Asks the server to copy Length bytes between two open handles with the copy-data extension;
 * connection and version checks happen inside extensionCmd.
 */
public final boolean copyRemoteData(byte[] ReadHandle, long FromReadOffset, byte[] WriteHandle, long ToWriteOffset, long Length){
    TElSftpCopyDataExtension Ext;
    byte[] ms;
    Ext = new TElSftpCopyDataExtension();
    Ext.setReadHandle(ReadHandle);
    Ext.setReadOffset(FromReadOffset);
    Ext.setWriteHandle(WriteHandle);
    Ext.setWriteOffset(ToWriteOffset);
    Ext.setDataLength(Length);
    Ext.saveToBuffer();
    ms = Ext.getExtData();
    Object[] extRef = {Ext};
    SBUtils.freeAndNil(extRef);
    Ext = (TElSftpCopyDataExtension) extRef[0];
    try
    {
        return extensionCmd(SBUtils.stringOfBytes(SBSftpCommon.SSH_EXT_COPY_DATA), ms);
    } finally
    {
        byte[][] holder = new byte[1][];
        ArrayHelper.initElement(holder, 0);
        holder[0] = ms;
        SBUtils.releaseArray(holder);
    }
 
  }

public final void copyRemoteDataSync(byte[] ReadHandle, long FromReadOffset, byte[] WriteHandle, long ToWriteOffset, long Length){
    if (!getSynchronousMode())
    {
        throw new EElSFTPError(120848, "SFTP Client is not in synchronous mode", (byte)0);
    }

    FLastSyncError = 0;
    if (!copyRemoteData(ReadHandle, FromReadOffset, WriteHandle, ToWriteOffset, Length))
    {
        throw new EElSFTPError(FLastSyncError, FLastSyncComment, (byte)0);
    }
 
  }

/**
 * Server-side copy by name with the copy-file extension; names are encoded with the client's UTF-8
 * setting and remote charset.
 */
public final boolean copyRemoteFile(String Source, String Destination, boolean Overwrite){
    TElSftpCopyFileExtension Ext;
    byte[] ms;
    Ext = new TElSftpCopyFileExtension();
    Ext.setUseUTF8(FUseUTF8);
    Ext.setRemoteCharset(FRemoteCharset);
    Ext.setSource(Source);
    Ext.setDestination(Destination);
    Ext.setOverwrite(Overwrite);
    Ext.saveToBuffer();
    ms = Ext.getExtData();
    Object[] extRef = {Ext};
    SBUtils.freeAndNil(extRef);
    Ext = (TElSftpCopyFileExtension) extRef[0];
    try
    {
        return extensionCmd(SBUtils.stringOfBytes(SBSftpCommon.SSH_EXT_COPY_FILE), ms);
    } finally
    {
        byte[][] holder = new byte[1][];
        ArrayHelper.initElement(holder, 0);
        holder[0] = ms;
        SBUtils.releaseArray(holder);
    }
 
  }

public final void copyRemoteFileSync(String Source, String Destination, boolean Overwrite){
    if (!getSynchronousMode())
    {
        throw new EElSFTPError(120848, "SFTP Client is not in synchronous mode", (byte)0);
    }

    FLastSyncError = 0;
    if (!copyRemoteFile(Source, Destination, Overwrite))
    {
        throw new EElSFTPError(FLastSyncError, FLastSyncComment, (byte)0);
    }
 
  }

/**
 * Opens FileName with flags 26, bits 0x02, 0x08 and 0x10, and default attributes. Traced through
 * sendOpenFile with auto-adjusted desired access, versions 5 and up send access 0x02 and flags
 * field 1, while older versions send 0x1A as their single flags word. The synchronous form returns
 * the new handle.
 */
public final boolean createFile(String FileName){
    boolean Result;
    Result = false;
    if (!getActive())
    {
        doError(120849, "SFTP component not connected");

    } else
    {
        sendOpenFile(encodeString(FileName), 26, null, 0);
        if (getSynchronousMode())
        {
            FSyncRequest = TElSftpOperation.soCreateFile;
            while (FSyncRequest.fpcOrdinal()!=FSyncRequestComplete.fpcOrdinal())
            {
                if (!Boolean.valueOf(getMessageLoop().invoke()).booleanValue())
                {
                    break ;
                }

                SBThreading.sleep(0);
            }

            FSyncRequest = TElSftpOperation.soNone;
            FSyncRequestComplete = TElSftpOperation.soNone;
            if (FLastSyncError!= 0 )
            {
                return Result;
            }

        }

        Result = true;
    }

    return Result;
 
 
  }

/**
 * Returns the handle that doOpenFile stored for the created file.
 */
public final byte[] createFileSync(String FileName){
    if (!getSynchronousMode())
    {
        throw new EElSFTPError(120848, "SFTP Client is not in synchronous mode", (byte)0);
    }

    FLastSyncError = 0;
    if (!createFile(FileName))
    {
        throw new EElSFTPError(FLastSyncError, FLastSyncComment, (byte)0);
    }

    return FLastSyncHandle;
 
 
  }

/**
 * Sends SSH_FXP_LINK with the symbolic-link flag false; versions below 5 return false without
 * calling doError.
 */
public final boolean createHardLink(String OldPath, String NewPath){
    boolean Result;
    Result = false;
    if (!getActive())
    {
        doError(120849, "SFTP component not connected");

    } else
    // hard links need protocol version 5 or later; older versions just fail
    if (Integer.compareUnsigned(FSFTPVersion, 5) >= 0)
    {
        sendLink(encodeString(OldPath), encodeString(NewPath), false);
        if (getSynchronousMode())
        {
            FSyncRequest = TElSftpOperation.soCreateHardLink;
            while (FSyncRequest.fpcOrdinal()!=FSyncRequestComplete.fpcOrdinal())
            {
                if (!Boolean.valueOf(getMessageLoop().invoke()).booleanValue())
                {
                    break ;
                }

                SBThreading.sleep(0);
            }

            FSyncRequest = TElSftpOperation.soNone;
            FSyncRequestComplete = TElSftpOperation.soNone;
            if (FLastSyncError!= 0 )
            {
                return Result;
            }

        }

        Result = true;
    }

    return Result;
 
 
  }

public final void createHardLinkSync(String OldPath, String NewPath){
    if (!getSynchronousMode())
    {
        throw new EElSFTPError(120848, "SFTP Client is not in synchronous mode", (byte)0);
    }

    FLastSyncError = 0;
    if (!createHardLink(OldPath, NewPath))
    {
        throw new EElSFTPError(FLastSyncError, FLastSyncComment, (byte)0);
    }
 
  }

/**
 * Destination is written first and Name second in both packet forms; only versions above 5 use
 * SSH_FXP_LINK with the symbolic-link flag set.
 */
public final boolean createSymLink(String Destination, String Name){
    boolean Result;
    byte[] p1;
    byte[] p2;
    Result = false;
    if (!getActive())
    {
        doError(120849, "SFTP component not connected");

    } else
    {
        p1 = encodeString(Destination);
        p2 = encodeString(Name);
        if (Integer.compareUnsigned(FSFTPVersion, 5) <= 0)
        {
            sendSymlink(p1, p2); // For older protocol versions
        } else
        {
            sendLink(p1, p2, true); // For newer protocol versions
        }

        if (getSynchronousMode())
        {
            FSyncRequest = TElSftpOperation.soCreateSymLink;
            while (FSyncRequest.fpcOrdinal()!=FSyncRequestComplete.fpcOrdinal())
            {
                if (!Boolean.valueOf(getMessageLoop().invoke()).booleanValue())
                {
                    break ;
                }

                SBThreading.sleep(0);
            }

            FSyncRequest = TElSftpOperation.soNone;
            FSyncRequestComplete = TElSftpOperation.soNone;
            if (FLastSyncError!= 0 )
            {
                return Result;
            }

        }

        Result = true;
    }

    return Result;
 
 
  }

public final void createSymLinkSync(String Destination, String Name){
    if (!getSynchronousMode())
    {
        throw new EElSFTPError(120848, "SFTP Client is not in synchronous mode", (byte)0);
    }

    FLastSyncError = 0;
    if (!createSymLink(Destination, Name))
    {
        throw new EElSFTPError(FLastSyncError, FLastSyncComment, (byte)0);
    }
 
  }

/**
 * Turns server bytes into a string with the UTF-8 setting and, when a remote charset is set, the
 * remote-to-local converter.
 */
public final String decodeString(byte[] s){
    String Result;
    Result = SBSSHCommon.sshDecodeString(s, FUseUTF8, FRemoteEncodingToLocal);
    return Result;
 
  }

/**
 * Marks the client inactive, raises FOnCloseConnection and drops every running transfer before
 * settling any pending wait.
 */
public final void doCloseConnection(){
    FActive = false;
    TNotifyEvent tmp;
    tmp = FOnCloseConnection;
    if (tmp.method.method != null)
    {
        tmp.invoke(this);
    } 
    clearTransfers();
    // Ends any synchronous wait still in progress, with no error recorded. A wait already
    // completed by doError keeps its error.
    if (getSynchronousMode() && FSyncRequestComplete.fpcOrdinal() != FSyncRequest.fpcOrdinal())
    {
        FLastSyncError = 0;
        FLastSyncComment = "";
        FSyncRequestComplete = FSyncRequest;
    } 
  }

/**
 * Raises FOnError in either mode; in synchronous mode it also records code and message and ends
 * the wait.
 */
public final void doError(int ErrorCode, String Message){
    TSBSftpErrorEvent tmp;
    tmp = FOnError;
    if (tmp.method.method != null)
    {
        tmp.invoke(this, ErrorCode, Message);
    } 
    // some operations (by ordinal) complete the synchronous request themselves
    if (getSynchronousMode() && FSyncRequest.fpcOrdinal()!=6 && FSyncRequest.fpcOrdinal()!=15 && (FSyncRequest.fpcOrdinal()!=10 || FRemovalManager == null))
    {
        // For operation ordinals 6 and 15, and for 10 while a removal manager runs, the error is
        // neither recorded nor ends the wait here.
        FLastSyncError = ErrorCode;
        FLastSyncComment = Message;
        FSyncRequestComplete = FSyncRequest;
    } 
  }

/**
 * Called when the version reply is accepted. FOnOpenConnection fires here only asynchronously,
 * since in synchronous mode handleTunnelOpen already raised it; in synchronous mode this ends the
 * soVersion wait in open.
 */
public final void doOpenConnection(){
    FActive = true;
    TNotifyEvent tmp;
    tmp = FOnOpenConnection;
    if (tmp.method.method != null && !FSynchronousMode)
    {
        tmp.invoke(this);
    } 
    if (getSynchronousMode())
    {
        FLastSyncError = 0;
        FLastSyncComment = "";
        FSyncRequestComplete = FSyncRequest;
    } 
  }

/**
 * Raises FOnOpenFile and, in synchronous mode, ends the wait and keeps a copy of the handle for
 * openFileSync, createFileSync and openDirectorySync to return.
 */
public final void doOpenFile(byte[] Handle){
    TSBSftpFileOpenEvent tmp;
    tmp = FOnOpenFile;
    if (tmp.method.method != null)
    {
        tmp.invoke(this, Handle);
    } 
    if (getSynchronousMode())
    {
        FLastSyncError = 0;
        FLastSyncComment = "";
        FSyncRequestComplete = FSyncRequest;
        FLastSyncHandle = SBStrUtils.sbCopy(Handle);
    } 
  }

public final void doSuccess(String Message){
    TSBSftpSuccessEvent tmp;
    tmp = FOnSuccess;
    if (tmp.method.method != null)
    {
        tmp.invoke(this, Message);
    } 
    // some operations (by ordinal) complete the synchronous request themselves
    if (getSynchronousMode() && FSyncRequest.fpcOrdinal()!=6 && FSyncRequest.fpcOrdinal()!=15 && (FSyncRequest.fpcOrdinal()!=10 || FRemovalManager == null))
    {
        FLastSyncError = 0;
        // The server message is kept as the comment even on success.
        FLastSyncComment = Message;
        FSyncRequestComplete = FSyncRequest;
    } 
  }

/**
 * Turns a string into wire bytes with the UTF-8 setting and, when a remote charset is set, the
 * local-to-remote converter.
 */
public final byte[] encodeString(String s){
    byte[] Result;
    Result = SBSSHCommon.sshEncodeString(s, FUseUTF8, FRemoteEncodingFromLocal);
    return Result;
 
  }

/**
 * Sends the newline carry left in a text handle's Cache as a final write at the handle's tracked
 * remote offset; nothing is sent when the Cache is empty. A non-text handle is reported as error
 * 120846 and returns false.
 */
public final boolean finalizeTextWrite(byte[] Handle){
boolean Result;
        byte[] tmp;
        tmp = new byte[0];
        try
{
    Result = false;
    if (!getActive())
    {
        doError(120849, "SFTP component not connected");

    } else
    {
        if (isTextHandle(Handle))
        {
            tmp = getCacheForTextHandle(Handle);
            if ((tmp!= null) && (tmp.length!= 0))
            {
                if (getSynchronousMode())
                {
                    FSyncRequest = TElSftpOperation.soWrite;
                }

                // The Cache is emptied before sending so a second call does not send the same
                // bytes again.
                setCacheForTextHandle(Handle, SBUtils.emptyArray());
                sendWrite(Handle, getRealOffsetForTextHandle(Handle), tmp, 0, tmp != null ? tmp.length : 0, new int[]{0});
                if (getSynchronousMode())
                {
                    while (FSyncRequest.fpcOrdinal()!=FSyncRequestComplete.fpcOrdinal())
                    {
                        if (!Boolean.valueOf(getMessageLoop().invoke()).booleanValue())
                        {
                            break ;
                        }

                        SBThreading.sleep(0);
                    }

                    FSyncRequest = TElSftpOperation.soNone;
                    FSyncRequestComplete = TElSftpOperation.soNone;
                    if (FLastSyncError!= 0 )
                    {
                        return Result;
                    }

                }

            }

        } else
        {
            doError(120846, "The supplied handle is not a text file handle");
            return Result;
        }

        Result = true;
    }

    return Result;
 }finally{
        byte[][] holder = new byte[1][];
        ArrayHelper.initElement(holder, 0);
        holder[0] = tmp;
        SBUtils.releaseArray(holder);
        }
  }

public final void finalizeTextWriteSync(byte[] Handle){
    if (!getSynchronousMode())
    {
        throw new EElSFTPError(120848, "SFTP Client is not in synchronous mode", (byte)0);
    }

    FLastSyncError = 0;
    if (!finalizeTextWrite(Handle))
    {
        throw new EElSFTPError(FLastSyncError, FLastSyncComment, (byte)0);
    }
 
  }

/**
 * Both the flag and the channel are required, so the client is inactive until handleTunnelOpen has
 * run.
 */
public final boolean getActive(){
    boolean Result;
    Result = FActive && (FTunnelConnection!= null);
    return Result;
 
  }

public boolean getAutoAdjustTransferBlock(){
    return FAutoAdjustTransferBlock;
 
  }

/**
 * Returns a clone of the first matching handle's Cache, or an empty array for an unknown handle.
 */
public final byte[] getCacheForTextHandle(byte[] Handle){
    byte[] cache;
    int i;
    cache = SBUtils.emptyArray();
    i = 0;
    while ((i) < (FTextHandles.getCount()))
    {
        if (SBBufferUtils.compareContent(Handle, ((TSBSftpTextHandleInfo)(FTextHandles.getItem(i))).Handle))
        {
            cache = SBBufferUtils.cloneArray(((TSBSftpTextHandleInfo)(FTextHandles.getItem(i))).Cache);
            break ;
        }

        i++;
    }

    return cache;
 
  }

public int getDownloadBlockSize(){
    return FDownloadBlockSize;
 
  }

public TElSftpExtendedProperties getExtendedProperties(){
    return FExtendedProperties;
 
  }

public int getLastReadCount(){
    return FLastReadCount;
 
  }

public String getLastSyncComment(){
    return FLastSyncComment;
 
  }

public int getLastSyncError(){
    return FLastSyncError;
 
  }

public byte[] getLocalNewLineConvention(){
    return FLocalNewLineConvention;
 
  }

/**
 * Returns a copy of the pump event; each wait calls invoke on it once per round.
 */
public TSBSftpMessageLoopEvent getMessageLoop(){
    TSBSftpMessageLoopEvent v;
    v = new TSBSftpMessageLoopEvent();
    FMessageLoop.fpcDeepCopy(v);
    return v;
 
  }

public byte[] getNewLineConvention(){
    return FNewLineConvention;
 
  }

/**
 * Event getters return a new event filled from the stored one by fpcDeepCopy, so the stored event
 * is not exposed directly.
 */
public TSBSftpAbsolutePathEvent getOnAbsolutePath(){
    TSBSftpAbsolutePathEvent v;
    v = new TSBSftpAbsolutePathEvent();
    FOnAbsolutePath.fpcDeepCopy(v);
    return v;
 
  }

public TSBSftpAvailableSpaceEvent getOnAvailableSpace(){
	TSBSftpAvailableSpaceEvent v = new TSBSftpAvailableSpaceEvent();
	FOnAvailableSpace.fpcDeepCopy(v);
	return v;
}
	
	public TSBSftpBlockTransferPreparedEvent getOnBlockTransferPrepared() {
		
		TSBSftpBlockTransferPreparedEvent result = new TSBSftpBlockTransferPreparedEvent();
		FOnBlockTransferPrepared.fpcDeepCopy(result);
		return result;
	}
	
	public TNotifyEvent getOnCloseConnection() {
		
		TNotifyEvent result = new TNotifyEvent();
		FOnCloseConnection.fpcDeepCopy(result);
		return result;
	}
	
	public TSBSftpDataEvent getOnData() {
		
		TSBSftpDataEvent result = new TSBSftpDataEvent();
		FOnData.fpcDeepCopy(result);
		return result;
	}
	
	public TSBSftpDirectoryListingEvent getOnDirectoryListing() {
		
		TSBSftpDirectoryListingEvent result = new TSBSftpDirectoryListingEvent();
		FOnDirectoryListing.fpcDeepCopy(result);
		return result;
	}
	
	public TSBSftpErrorEvent getOnError() {
		
		TSBSftpErrorEvent result = new TSBSftpErrorEvent();
		FOnError.fpcDeepCopy(result);
		return result;
	}
	
	public TSBSftpDataEvent getOnExtendedReply() {
		
		TSBSftpDataEvent result = new TSBSftpDataEvent();
		FOnExtendedReply.fpcDeepCopy(result);
		return result;
	}
	
	public TSBSftpFileAttributesEvent getOnFileAttributes() {
		
		TSBSftpFileAttributesEvent result = new TSBSftpFileAttributesEvent();
		FOnFileAttributes.fpcDeepCopy(result);
		return result;
	}
	
	public TSBSftpFileHashEvent getOnFileHash() {
		
		TSBSftpFileHashEvent result = new TSBSftpFileHashEvent();
		FOnFileHash.fpcDeepCopy(result);
		return result;
	}
	
	public TSBSftpNameEvent getOnName() {
		
		TSBSftpNameEvent result = new TSBSftpNameEvent();
		FOnName.fpcDeepCopy(result);
		return result;
	}
	
	public TNotifyEvent getOnOpenConnection() {
		
		TNotifyEvent result = new TNotifyEvent();
		FOnOpenConnection.fpcDeepCopy(result);
		return result;
	}
	
	public TSBSftpFileOpenEvent getOnOpenFile() {
		
		TSBSftpFileOpenEvent result = new TSBSftpFileOpenEvent();
		FOnOpenFile.fpcDeepCopy(result);
		return result;
	}
	
	public TSBProgressEvent getOnProgress() {
		
		TSBProgressEvent result = new TSBProgressEvent();
		FOnProgress.fpcDeepCopy(result);
		return result;
	}
	
	public TSBSftpStatvfsEvent getOnStatVFS() {
		
		TSBSftpStatvfsEvent result = new TSBSftpStatvfsEvent();
		FOnStatVFS.fpcDeepCopy(result);
		return result;
	}
	
	public TSBSftpSuccessEvent getOnSuccess() {
		
		TSBSftpSuccessEvent result = new TSBSftpSuccessEvent();
		FOnSuccess.fpcDeepCopy(result);
		return result;
	}
	
	public TSBSftpTransferCompletedEvent getOnTransferCompleted() {
		
		TSBSftpTransferCompletedEvent result = new TSBSftpTransferCompletedEvent();
		FOnTransferCompleted.fpcDeepCopy(result);
		return result;
	}
	
	public TSBSftpVersionSelectEvent getOnVersionSelect() {
		
		TSBSftpVersionSelectEvent result = new TSBSftpVersionSelectEvent();
		FOnVersionSelect.fpcDeepCopy(result);
		return result;
	}
	
	public TSBOperationErrorHandling getOperationErrorHandling() {
		
		TSBOperationErrorHandling result = TSBOperationErrorHandling.oehTryAllItems;
		result = FOperationErrorHandling;
		return result;
	}
	
	public int getPipelineLength() {
		
		return FPipelineLength;
	}
	
	/**
	 * Next remote write offset of a text handle, or 0 for an unknown handle.
	 */
	public final long getRealOffsetForTextHandle(byte[] AHandle) {
		
		for(int i = 0; i <= FTextHandles.getCount() - 1; ++i) {
			if (SBBufferUtils.compareContent(AHandle, ((TSBSftpTextHandleInfo)FTextHandles.getItem(i)).Handle)) {
				return ((TSBSftpTextHandleInfo)FTextHandles.getItem(i)).RealOffset;
			}
		}
		
		return 0;
	}
	
	public String getRemoteCharset() {
		
		return FRemoteCharset;
	}
	
	public boolean getSBB3Compatible() {
		
		return FSBB3Compatible;
	}
	
	/**
	 * Extension at index, or null when index is negative or past the end.
	 */
	public final TSBSftpExtendedAttribute getSFTPExt(int index) {
		
		TSBSftpExtendedAttribute result = null;
		result = null;
		if ((index < 0) || (FSFTPExt.getCount() <= index)) {
			result = null;
			return result;
		}
		
		result = (TSBSftpExtendedAttribute)(FSFTPExt.getItem(index));
		return result;
	}
	
	public final int getSFTPExtCount() {
		
		return FSFTPExt.getCount();
	}
	
	public int getSftpBufferSize() {
		
		return FSftpBufferSize;
	}
	
	public boolean getSynchronousMode() {
		
		return FSynchronousMode;
	}
	
	public final TElCustomSSHTunnel getTunnel() {
		
		return FTunnel;
	}
	
	public int getUploadBlockSize() {
		
		return FUploadBlockSize;
	}
	
	public boolean getUseUTF8() {
		
		return FUseUTF8;
	}
	
	public boolean getUseUTF8OnV3() {
		
		return FUseUTF8OnV3;
	}
	
	public short getVersion() {
		
		return FVersion;
	}
	
	public short getVersions() {
		
		return FVersions;
	}
	
	/**
	 * Default pump: it processes nothing itself and only reports whether the synchronous request
	 * is still pending, so waits keep looping with sleep(0) until a reply arrives through the
	 * tunnel data callback.
	 */
	public final boolean intMessageLoop() {
		
		return FSyncRequest.fpcOrdinal() != FSyncRequestComplete.fpcOrdinal();
	}
	
	/**
	 * Takes the oldest queued open request, or yields null when the queue is empty.
	 */
	public final void intPopOpenRequest(TSBSftpOpenRequestInfo[] Info) {
		
		Info[0] = null;
		if (FOpenRequests.getCount() <= 0) {
			Info[0] = null;
			return;
		}
		
		Info[0] = (TSBSftpOpenRequestInfo)(FOpenRequests.getItem(0));
		FOpenRequests.removeAt(0);
	}
	
	public final void intPushOpenRequest(TSBSftpOpenRequestInfo Info) {
		
		FOpenRequests.add_2(Info);
	}
	
	/**
	 * True when handle matches a registered text handle by content.
	 */
	public final boolean isTextHandle(byte[] AHandle) {
		boolean result = false;
		for(int i = 0; i <= FTextHandles.getCount() - 1; ++i) {
			if (SBBufferUtils.compareContent(AHandle, ((TSBSftpTextHandleInfo)FTextHandles.getItem(i)).Handle)) {
				result = true;
				return result;
			}
		}
		
		result = false;
		return result;
	}
	
	/**
	 * Sends SSH_FXP_MKDIR, type 14; null Attrs are replaced by default attributes inside
	 * sendMkDir.
	 */
	public final boolean makeDirectory(String APath, TElSftpFileAttributes Attrs) {
		boolean result = false;
		if (!getActive()) {
			doError(120849, "SFTP component not connected");
			result = false;
			return result;
		}
		
		sendMkDir(encodeString(APath), Attrs);
		if (getSynchronousMode()) {
			FSyncRequest = TElSftpOperation.soMakeDirectory;
			while (FSyncRequest.fpcOrdinal() != FSyncRequestComplete.fpcOrdinal()) {
				if (!getMessageLoop().invoke()) {
					break;
				}
				
				SBThreading.sleep(0);
			}
			
			FSyncRequest = TElSftpOperation.soNone;
			FSyncRequestComplete = FSyncRequest;
			if (FLastSyncError != 0) {
				result = false;
				return result;
			}
		}
		
		result = true;
		return result;
	}
	
	public final void makeDirectorySync(String APath, TElSftpFileAttributes Attrs) {
		if (!getSynchronousMode()) {
			throw new EElSFTPError(120848, "SFTP Client is not in synchronous mode", ((byte)(0)));
		}
		
		FLastSyncError = 0;
		if (!makeDirectory(APath, Attrs)) {
			throw new EElSFTPError(FLastSyncError, FLastSyncComment, ((byte)(0)));
		}
	}
	
	/**
	 * Runs the make-temp-folder extension with no body through extensionCmd.
	 */
	public final boolean makeTempFolder() {
		boolean result = false;
		result = extensionCmd(SBUtils.stringOfBytes(SBSftpCommon.SSH_EXT_MAKE_TEMP_FOLDER), SBUtils.emptyArray());
		return result;
	}
	
	public final void makeTempFolderSync() {
		if (!getSynchronousMode()) {
			throw new EElSFTPError(120848, "SFTP Client is not in synchronous mode", ((byte)(0)));
		}
		
		FLastSyncError = 0;
		if (!makeTempFolder()) {
			throw new EElSFTPError(FLastSyncError, FLastSyncComment, ((byte)(0)));
		}
	}
	
	/**
	 * Synchronous connect step after handleTunnelOpen: checks the license, requires synchronous
	 * mode and an open channel, sends init through openInternal and waits for the version reply.
	 * Returns true when the wait ended with no error or with 119809.
	 */
	public final boolean open() {
		boolean result = false;
		
		// Throws EElLicenseError when a key is set whose package list lacks entry 15.
		SBUtils.checkLicenseKey();
		if (SBUtils.swSLicenseKeySet() && !SBUtils.swSPackageIncluded(15)) {
			throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");
		}
		
		// Asynchronous mode starts the protocol from handleTunnelOpen instead, so this call
		// reports error 120848 there.
		if (!getSynchronousMode()) {
			doError(120848, "SFTP Client is not in synchronous mode");
			result = false;
			return result;
		}
		
		if (getActive()) {
			openInternal();
			FSyncRequest = TElSftpOperation.soVersion;
			while (FSyncRequest.fpcOrdinal() != FSyncRequestComplete.fpcOrdinal()) {
				if (!getMessageLoop().invoke()) {
					break;
				}
				
				SBThreading.sleep(0);
			}
			
			FSyncRequest = TElSftpOperation.soNone;
			FSyncRequestComplete = FSyncRequest;
			// parseVersion ends the wait through doOpenConnection on success or doError for an
			// unsupported version.
			result = ((FLastSyncError == 0) || (FLastSyncError == 119809));
			return result;
			
		}
		else {
			doError(120849, "SFTP component not connected");
			result = false;
			return result;
		}
	}
	
	/**
	 * Sends SSH_FXP_OPENDIR, type 11; in synchronous mode the directory handle comes back through
	 * parseHandle and doOpenFile like a file handle.
	 */
	public final boolean openDirectory(String APath) {
		boolean result = false;
		if (!getActive()) {
			doError(120849, "SFTP component not connected");
			result = false;
			return result;
		}
		
		sendOpenDir(encodeString(APath));
		if (getSynchronousMode()) {
			FSyncRequest = TElSftpOperation.soOpenDirectory;
			while (FSyncRequest.fpcOrdinal() != FSyncRequestComplete.fpcOrdinal()) {
				if (!getMessageLoop().invoke()) {
					break;
				}
				
				SBThreading.sleep(0);
			}
			
			FSyncRequest = TElSftpOperation.soNone;
			FSyncRequestComplete = FSyncRequest;
			if (FLastSyncError != 0) {
				result = false;
				return result;
			}
		}
		
		result = true;
		return result;
	}
	
	/**
	 * Returns the directory handle that doOpenFile stored.
	 */
	public final byte[] openDirectorySync(String APath) {
		byte[] result = SBUtils.emptyArray();
		if (!getSynchronousMode()) {
			throw new EElSFTPError(120848, "SFTP Client is not in synchronous mode", ((byte)(0)));
		}
		
		FLastSyncError = 0;
		if (!openDirectory(APath)) {
			throw new EElSFTPError(FLastSyncError, FLastSyncComment, ((byte)(0)));
		}
		
		result = FLastSyncHandle;
		return result;
	}
	
	/**
	 * Clears per-connection state, resets the server newline to CRLF and sends SSH_FXP_INIT;
	 * parseVersion handles the reply.
	 */
	public final void openInternal() {
		reset();
		SBRandom.sbRndSeed(SBUtils.emptyArray());
		FNewLineConvention = TByteArrayConst.assign_2(SBConstants.CRLFByteArray);
		sendFxpInit();
	}
	
	/**
	 * Creates a TElSftpStream for AFileName and OpenMode bound to this client.
	 */
	public final TElSftpStream openStream(String AFileName, int OpenMode) {
		TElSftpStream result = null;
		result = new TElSftpStream(this, AFileName, OpenMode);
		return result;
	}
	
	public final void openSync() {
		if (!getSynchronousMode()) {
			throw new EElSFTPError(120848, "SFTP Client is not in synchronous mode", ((byte)(0)));
		}
		
		FLastSyncError = 0;
		if (!open()) {
			throw new EElSFTPError(FLastSyncError, FLastSyncComment, ((byte)(0)));
		}
	}
	
	/**
	 * Handles SSH_FXP_ATTRS: a 4-byte id followed by attributes parsed for the negotiated version.
	 * On success the request entry is dropped, FOnFileAttributes receives the attributes and the
	 * wait ends; a malformed packet closes the channel. The attributes object is freed on return,
	 * so handlers must not keep it.
	 */
	public final void parseAttrs(byte[] AData, int ADataLen) {
		int ReqID = 0;
		byte[] Payload = new byte[0];
		TElSftpFileAttributes Attributes = null;
		int PayloadLen = 0;
		TSBSftpRequestInfo[] Request = new TSBSftpRequestInfo[1];
		boolean SendOK = false;
		try {
			{
				TElDumper dumperTempVar = SBDumper.Dumper;
				if (dumperTempVar != null) {
					if (dumperTempVar.getLevel().fpcOrdinal() != 0) {
						SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SFTP", "SBSftp", "TElSFTPClient", "ParseAttrs", "");
					}
				}
			}
			
			SendOK = true;
			Attributes = new TElSftpFileAttributes();
			try {
				ReqID = SBSSHUtils.readLength(AData, 0, ADataLen);
				Payload = (byte[]) ArrayHelper.setLength(Payload, new byte[ADataLen], false, true);
				// the attributes follow the 4-byte request id
				PayloadLen = ADataLen - 4;
				SBBufferUtils.sbMove(AData, 4, Payload, 0, PayloadLen);
				parseFileAttributes(Payload, PayloadLen, Attributes);
			}
			
			catch (Exception E) {
				SendOK = false;
				if (SBBaseClasses.defaultExceptionHandler(E, getInternalObjectID())) {
					throw E;
				}
				else {
					doError(120842, "Invalid Packet");
					doCloseConnection();
					FTunnelConnection.close(false);
				}
			}
			
			if (SendOK) {
				popRequest(ReqID, Request);
				Object[] localArray = {Request[0]};
				SBUtils.freeAndNil(localArray);
				Request[0] = (TSBSftpRequestInfo)localArray[0];
				if (FOnFileAttributes.method.method != null) {
					FOnFileAttributes.invoke(TElSftpClient.this, Attributes);
				}
				
			}
			
			if (SendOK) {
				// Completion is set without touching FLastSyncError, which is why the Sync
				// wrappers clear it first.
				FSyncRequestComplete = FSyncRequest;
			}
			
		}
		
		finally {
			Object[] localArray = {Attributes};
			SBUtils.freeAndNil(localArray);
			Attributes = (TElSftpFileAttributes)localArray[0];
			byte[][] localArray0 = new byte[1][];
			ArrayHelper.initByteArray(localArray0, 0);
			localArray0[0] = Payload;
			SBUtils.releaseArray(localArray0);
		}
	}
	
	/**
	 * Handles SSH_FXP_DATA: the id at offset 0 and the data length at offset 4, then the bytes
	 * from offset 8 are offered to each transfer manager until one claims the id. Data whose id no
	 * manager claims is dropped.
	 */
	public final void parseData(byte[] APacket, int ALen) {
		TSBSftpRequestInfo[] Request = new TSBSftpRequestInfo[1];
		int Id = 0;
		int dataID = 0;
		{
			TElDumper dumperTempVar = SBDumper.Dumper;
			if (dumperTempVar != null) {
				if (dumperTempVar.getLevel().fpcOrdinal() != 0) {
					String[] message = new String[1];
					ArrayHelper.initString(message, 0);
					message[0] = "";
					ArrayHelper.concat("Length: ", SBStrUtils.intToStr(ALen), message);
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SFTP", "SBSftp", "TElSFTPClient", "ParseData", message[0]);
				}
			}
		}
		
		try {
			Id = SBSSHUtils.readLength(APacket, 0, ALen);
			dataID = SBSSHUtils.readLength(APacket, 4, ALen);
		}
		
		catch (Exception E) {
			if (SBBaseClasses.defaultExceptionHandler(E, getInternalObjectID())) {
				throw E;
			}
			else {
				doError(120842, "Invalid Packet");
				doCloseConnection();
				FTunnelConnection.close(false);
			}
			
			return;
		}
		
		popRequest(Id, Request);
		Object[] localArray = {Request[0]};
		SBUtils.freeAndNil(localArray);
		Request[0] = (TSBSftpRequestInfo)localArray[0];
		// FTransferCS is held while walking FTransfers, matching the section read takes around
		// run.
		FTransferCS.waitToWrite();
		try {
			for(int i = 0; i <= FTransfers.getCount() - 1; ++i) {
				if (((TElSftpTransferManager)FTransfers.getItem(i)).processData(Id, APacket, 8, dataID)) {
					return;
				}
			}
			
		}
		
		finally {
			FTransferCS.done();
		}
	}

    /**
     * Handles SSH_FXP_EXTENDED_REPLY. The request entry recorded by sendExtended supplies the
     * extension name; check-file, space-available and statvfs replies become reply objects for
     * their events when those are assigned. Replies no typed handler took go to FOnExtendedReply
     * as raw bytes. An unknown id throws EElSFTPError.
     */
    public final int parseExtendedReply(byte[] buffer, int messageSize)
    {
        TSBBoolean Handled = new TSBBoolean();
        String ExtType = "";
        byte[] extData = new byte[0];

        try
        {
            TElDumper dumper = SBDumper.Dumper;
            if (dumper != null && dumper.getLevel().fpcOrdinal() != 0)
            {
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SFTP", "SBSftp", "TElSFTPClient", "ParseExtendedReply", "");
            }

            int RequestID;
            try
            {
                RequestID = SBSSHUtils.readLength(buffer, 0, messageSize);
            }
            catch (java.lang.Exception exception)
            {
                if (SBBaseClasses.defaultExceptionHandler(exception, getInternalObjectID()))
                    throw exception;
                doError(120842, "Invalid Packet");
                doCloseConnection();
                FTunnelConnection.close(false);
                return 0;
            }

            TSBSftpRequestInfo[] requestInfo = new TSBSftpRequestInfo[1];
            popRequest(RequestID, requestInfo);
            if (requestInfo[0] == null)
                throw new EElSFTPError(120842, "Invalid request id", (byte) 0);
            ExtType = requestInfo[0].ExtType;

            extData = (byte[]) ArrayHelper.resize(extData, new byte[messageSize - 4], false, true);
            SBBufferUtils.sbMove(buffer, 4, extData, 0, messageSize - 4);

            // Handled starts true and is cleared only when a typed handler runs; FOnFileHash may
            // set it again to pass the raw bytes on as well.
            TSBBoolean.assign(true).fpcDeepCopy(Handled);

            byte[] _chk1 = SBUtils.bytesOfString(ExtType);

            if ((SBBufferUtils.compareContent(_chk1, SBSftpCommon.SSH_EXT_CHECK_FILE_NAME)
                    || SBBufferUtils.compareContent(_chk1, SBSftpCommon.SSH_EXT_CHECK_FILE_HANDLE))
                    && FOnFileHash.method.method != null)
            {
                TElSftpCheckFileReply checkFileReply = new TElSftpCheckFileReply();
                try
                {
                    checkFileReply.setReplyData(extData);
                    // A reply that fails to parse is fatal: error 120842 is raised and the channel
                    // is closed.
                    if (!checkFileReply.loadFromBuffer())
                    {
                        doError(120842, "Invalid Packet");
                        doCloseConnection();
                        FTunnelConnection.close(false);
                    }
                    else
                    {
                        TSBBoolean.assign(false).fpcDeepCopy(Handled);
                        FOnFileHash.invoke(this, checkFileReply, Handled);
                    }
                }
                finally
                {
                    Object[] os = {checkFileReply};
                    SBUtils.freeAndNil(os);
                }
            }
            else if (SBBufferUtils.compareContent(_chk1, SBSftpCommon.SSH_EXT_SPACE_AVAILABLE)
                    && FOnAvailableSpace.method.method != null)
            {
                TElSftpSpaceAvailableReply sftpSpaceAvailableReply = new TElSftpSpaceAvailableReply();
                try
                {
                    sftpSpaceAvailableReply.setReplyData(extData);
                    if (!sftpSpaceAvailableReply.loadFromBuffer())
                    {
                        doError(120842, "Invalid Packet");
                        doCloseConnection();
                        FTunnelConnection.close(false);
                    }
                    else
                    {
                        TSBBoolean.assign(false).fpcDeepCopy(Handled);
                        FOnAvailableSpace.invoke(this, sftpSpaceAvailableReply);
                    }
                }
                finally
                {
                    Object[] os = {sftpSpaceAvailableReply};
                    SBUtils.freeAndNil(os);
                }
            }
            else if (SBBufferUtils.compareContent(_chk1, SBSftpCommon.SSH_EXT_STATVFS)
                    && FOnStatVFS.method.method != null)
            {
                TElSftpStatVFSReply statVFSReply = new TElSftpStatVFSReply();
                try
                {
                    statVFSReply.setReplyData(extData);
                    if (!statVFSReply.loadFromBuffer())
                    {
                        doError(120842, "Invalid Packet");
                        doCloseConnection();
                        FTunnelConnection.close(false);
                    }
                    else
                    {
                        TSBBoolean.assign(false).fpcDeepCopy(Handled);
                        FOnStatVFS.invoke(this, statVFSReply);
                    }
                }
                finally
                {
                    Object[] os = {statVFSReply};
                    SBUtils.freeAndNil(os);
                }
            }

            // replies not handled above are passed on as raw data
            if (TSBBoolean.and(Handled, FOnExtendedReply.method.method != null))
                FOnExtendedReply.invoke(this, extData);

            // set operation complete
            FSyncRequestComplete = FSyncRequest;
        }
        finally
        {
            String[] extTypeRef = new String[1];
            ArrayHelper.fillEmptyStrings(extTypeRef, 0);
            extTypeRef[0] = ExtType;
            SBUtils.releaseString(extTypeRef);
            byte[][] extDataRef = new byte[1][];
            ArrayHelper.fillEmptyArrays(extDataRef, 0);
            extDataRef[0] = extData;
            SBUtils.releaseArray(extDataRef);
        }
        return 0;
    }


    public final int parseFileAttributes(byte[] buffer, int pos, TElSftpFileAttributes attributes)
    {
        return attributes.loadFromBuffer(buffer, pos, FSFTPVersion);
    }

    /**
     * Handles SSH_FXP_HANDLE: id and handle string. The oldest queued open flags are popped; with
     * bit 0x40 the handle is registered for text mode before doOpenFile reports it.
     */
    public final void parseHandle(byte[] buffer, int messageSize)
    {
        SBSftpClientNestedVars parent = new SBSftpClientNestedVars();
        byte[] handle = new byte[0];

        parent.self = this;

        try
        {
            TElDumper dumper = SBDumper.Dumper;
            if (dumper != null && dumper.getLevel().fpcOrdinal() != 0)
            {
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, parent.self.getInternalObjectID(), "SFTP", "SBSftp", "TElSFTPClient", "ParseHandle", "");
            }

            int RequestID;
            try
            {
                RequestID = SBSSHUtils.readLength(buffer, 0, messageSize);
                handle = SBSSHUtils.readBuffer(buffer, 4, messageSize);
            }
            catch (java.lang.Exception exception)
            {
                if (SBBaseClasses.defaultExceptionHandler(exception, parent.self.getInternalObjectID()))
                    throw exception;
                parent.self.doError(120842, "Invalid Packet");
                parent.self.doCloseConnection();
                parent.self.FTunnelConnection.close(false);
                return;
            }

            TSBSftpRequestInfo[] requestInfo = new TSBSftpRequestInfo[1];
            parent.self.popRequest(RequestID, requestInfo);
            Object[] os = {requestInfo[0]};
            SBUtils.freeAndNil(os);

            int[] o = {0};
            parent.self.popOpenRequest(o);
            int flags = o[0];
            // handles opened in text mode are remembered
            if ((flags & 0x40) == 0x40)
                addTextHandleToList(parent, handle);

            parent.self.doOpenFile(handle);
        }
        finally
        {
            byte[][] handleRef = new byte[1][];
            ArrayHelper.fillEmptyArrays(handleRef, 0);
            handleRef[0] = handle;
            SBUtils.releaseArray(handleRef);
        }
    }

    /**
     * Handles SSH_FXP_NAME: id, entry count, then for each entry a name, a long name below version
     * 4, and attributes. Entries are routed by the type of the request they answer and freed
     * afterwards, so event handlers must not keep them.
     */
    public final void parseName(byte[] buffer, int messageSize)
    {
        byte[] data = new byte[0];
        byte[] extData = new byte[0];
        TElSftpFileInfo[] fileInfo = new TElSftpFileInfo[0];

        try
        {
            TElDumper dumper = SBDumper.Dumper;
            if (dumper != null && dumper.getLevel().fpcOrdinal() != 0)
            {
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SFTP", "SBSftp", "TElSFTPClient", "ParseName", "");
            }

            TSBSftpRequestInfo[] requestInfo = new TSBSftpRequestInfo[1];
            int pos = 0;
            int BLength = 0;
            int ID, Count = 0, i;
            try
            {
                ID = SBSSHUtils.readLength(buffer, 0, messageSize);
                Count = SBSSHUtils.readLength(buffer, 4, messageSize);
                // every entry takes at least a four-byte name length
                if (Integer.compareUnsigned(Count, (messageSize - 8) / 4) > 0)
                {
                    // Example: a 20-byte message allows at most (20 - 8) / 4 = 3 entries; a larger
                    // count is treated as an invalid packet.
                    doError(120842, "Invalid Packet");
                    doCloseConnection();
                    FTunnelConnection.close(false);
                    return;
                }
                pos = 8;
                fileInfo = (TElSftpFileInfo[]) ArrayHelper.resize(fileInfo, new TElSftpFileInfo[Count], false, true);
                for (i = 0; i <= Count - 1; i++)
                {
                    fileInfo[i] = new TElSftpFileInfo();
                }
                for (i = 0; i <= Count - 1; i++)
                {
                    data = SBSSHUtils.readBuffer(buffer, pos, messageSize);
                    if (data != null)
                        BLength = data.length;
                    else
                        BLength = 0;
                    fileInfo[i].setName(decodeString(data));
                    pos += BLength + 4;
                    // the long name is only sent below protocol version 4
                    if (Integer.compareUnsigned(FSFTPVersion, 4) < 0)
                    {
                        data = SBSSHUtils.readBuffer(buffer, pos, messageSize);
                        if (data != null)
                            BLength = data.length;
                        else
                            BLength = 0;
                        fileInfo[i].setLongName(decodeString(data));
                        pos += BLength + 4;
                    }
                    // The rest of the message is copied out and parsed as attributes; the value
                    // parseFileAttributes returns advances pos.
                    extData = (byte[]) ArrayHelper.resize(extData, new byte[messageSize - pos], false, true);
                    SBBufferUtils.sbMove(buffer, pos, extData, 0, messageSize - pos);
                    pos += parseFileAttributes(extData, messageSize, fileInfo[i].getAttributes());
                }
            }
            catch (java.lang.Exception exception)
            {
                if (SBBaseClasses.defaultExceptionHandler(exception, getInternalObjectID()))
                    throw exception;
                doError(120842, "Invalid Packet");
                doCloseConnection();
                FTunnelConnection.close(false);
                for (i = 0; i <= Count - 1; i++)
                {
                    fileInfo[i].Free();
                }
                return;
            }

            popRequest(ID, requestInfo);
            TSBSftpRequestInfo Request = requestInfo[0];
            int Req = Request.Request;
            // SSH_FXP_READDIR
            if ((Req == 12) && (Count == 0))
            {
                // An empty listing is marked with 119809, which readDirectory accepts as success
                // and readDirectorySync turns into false.
                FLastSyncError = 119809;
            }

            // SSH_FXP_READDIR
            if (Req == 12)
            {
                if (FOnDirectoryListing.method.method != null)
                {
                    FOnDirectoryListing.invoke(this, fileInfo);
                }
            }
            // SSH_FXP_REALPATH
            else if (Req == 16)
            {
                if (FOnAbsolutePath.method.method != null)
                {
                    FOnAbsolutePath.invoke(this, fileInfo[0].getName());
                }
                // The resolved path is kept for requestAbsolutePathSync and
                // requestAbsolutePathExSync.
                FLastSyncText = fileInfo[0].getName();
            }
            // SSH_FXP_EXTENDED
            else if (Req == 200)
            {
                // Extension replies with several entries go to the listing event, a single entry
                // to FOnName.
                if ((fileInfo != null) && (fileInfo.length > 1) && (FOnDirectoryListing.method.method != null))
                {
                    FOnDirectoryListing.invoke(this, fileInfo);
                }
                else if ((fileInfo != null) && (fileInfo.length == 1) && (FOnName.method.method != null))
                {
                    FOnName.invoke(this, fileInfo[0]);
                }
            }
            // SSH_FXP_READLINK
            else if (Req == 19)
            {
                if (FOnDirectoryListing.method.method != null)
                {
                    FOnDirectoryListing.invoke(this, fileInfo);
                }
            }

            // Request entry and every entry object are freed before the wait ends.
            Object[] os = {Request};
            SBUtils.freeAndNil(os);
            for (i = 0; i <= Count - 1; i++)
            {
                fileInfo[i].Free();
            }
            // set operation complete
            FSyncRequestComplete = FSyncRequest;
        }
        finally
        {
            byte[][] dataRef = new byte[1][];
            ArrayHelper.fillEmptyArrays(dataRef, 0);
            dataRef[0] = data;
            SBUtils.releaseArray(dataRef);
            byte[][] extDataRef = new byte[1][];
            ArrayHelper.fillEmptyArrays(extDataRef, 0);
            extDataRef[0] = extData;
            SBUtils.releaseArray(extDataRef);
        }
    }

    /**
     * Dispatches one packet by its first byte; the remaining messageSize - 1 bytes go to the
     * matching parse method, and unknown types are ignored.
     */
    public final void parseOnTransportLayer(byte[] buffer, int messageSize)
    {
        byte[] B = new byte[0];

        try
        {
            int Com = buffer[0] & 0xFF;
            TElDumper dumper = SBDumper.Dumper;
            if (dumper != null && dumper.getLevel().fpcOrdinal() != 0)
            {
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SFTP", "SBSftp", "TElSFTPClient", "ParseOnTransportLayer", "Received packet: " + SBStrUtils.intToStr(Com) + " of " + SBStrUtils.intToStr(messageSize) + " bytes");
            }

            B = (byte[]) ArrayHelper.resize(B, new byte[messageSize - 1], false, true);
            SBBufferUtils.sbMove(buffer, 1, B, 0, messageSize - 1);
            switch (Com)
            {
                // SSH_FXP_VERSION
                case 2:
                {
                    parseVersion(B, messageSize - 1);
                    // After the version reply, a version picked through FOnVersionSelect is
                    // requested with the version-select extension; FVersion and FSFTPVersion
                    // change only if that call returns true.
                    if (FSelectedVersion != 1)
                    {
                        TElSftpVersionSelectExtension versionSelect = new TElSftpVersionSelectExtension();
                        try
                        {
                            versionSelect.setVersion(FSelectedVersion);
                            versionSelect.saveToBuffer();
                            if (extensionCmd(SBUtils.stringOfBytes(versionSelect.getExtType()), versionSelect.getExtData()))
                            {
                                FVersion = versionSelect.getVersion();
                                FSFTPVersion = versionSelect.getVersionInt();
                            }
                        }
                        finally
                        {
                            Object[] os = {versionSelect};
                            SBUtils.freeAndNil(os);
                        }
                    }
                    break;
                }
                // SSH_FXP_STATUS
                case 101:
                {
                    parseStatus(B, messageSize - 1);
                    break;
                }
                // SSH_FXP_HANDLE
                case 102:
                {
                    parseHandle(B, messageSize - 1);
                    break;
                }
                // SSH_FXP_DATA
                case 103:
                {
                    parseData(B, messageSize - 1);
                    break;
                }
                // SSH_FXP_NAME
                case 104:
                {
                    parseName(B, messageSize - 1);
                    break;
                }
                // SSH_FXP_ATTRS
                case 105:
                {
                    parseAttrs(B, messageSize - 1);
                    break;
                }
                // SSH_FXP_EXTENDED_REPLY
                case 201:
                {
                    parseExtendedReply(B, messageSize - 1);
                    break;
                }
                default:
                    break;
            }
        }
        finally
        {
            byte[][] BRef = new byte[1][];
            ArrayHelper.fillEmptyArrays(BRef, 0);
            BRef[0] = B;
            SBUtils.releaseArray(BRef);
        }
    }

    /**
     * Handles SSH_FXP_STATUS: id, status code and an optional message. Removals go to the removal
     * manager, read and write statuses to the transfer managers, and the status is reported
     * through doSuccess or doError with code status + 119808, so status 2 becomes 119810. A status
     * whose id is not pending is ignored.
     */
    public final void parseStatus(byte[] buffer, int messageSize)
    {
        int Status = 0, ID;
        byte[] Msg = new byte[0];

        TElDumper dumper = SBDumper.Dumper;
        if (dumper != null && dumper.getLevel().fpcOrdinal() != 0)
        {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SFTP", "SBSftp", "TElSFTPClient", "ParseStatus", "");
        }

        String Msg2 = "";
        try
        {
            ID = SBSSHUtils.readLength(buffer, 0, messageSize);
            Status = SBSSHUtils.readLength(buffer, 4, messageSize);
            if (messageSize > 8)
            {
                Msg = SBSSHUtils.readBuffer(buffer, 8, messageSize);
            }
        }
        catch (java.lang.Exception exception)
        {
            if (SBBaseClasses.defaultExceptionHandler(exception, getInternalObjectID()))
                throw exception;
            doError(120842, "Invalid Packet");
            doCloseConnection();
            FTunnelConnection.close(false);
            return;
        }

        TSBSftpRequestInfo[] Request = new TSBSftpRequestInfo[1];
        popRequest(ID, Request);

        if (Request[0] != null)
        {
            int Req = Request[0].Request;
            Object[] os = {Request[0]};
            SBUtils.freeAndNil(os);
            Msg2 = decodeString(Msg);
            byte[][] MsgRef = new byte[1][];
            ArrayHelper.fillEmptyArrays(MsgRef, 0);
            MsgRef[0] = Msg;
            SBUtils.releaseArray(MsgRef);
            // SSH_FXP_REMOVE
            if ((Req == 13) && (FRemovalManager != null))
            {
                // Under policy ordinal 1 the first failed removal terminates and frees the manager
                // instead of passing the status on.
                if ((Status != 0) && (FOperationErrorHandling.fpcOrdinal() == 1))
                {
                    FRemovalManager.terminate();
                    Object[] managerRef = {FRemovalManager};
                    SBUtils.freeAndNil(managerRef);
                    FRemovalManager = (TElSftpRemovalManager) managerRef[0];
                }
                else
                    FRemovalManager.processStatus(ID, Status, Msg2);
            }
            else
            {
                // SSH_FXP_READ
                if (Req == 5)
                {
                    int i = FTransfers.getCount() - 1;
                    if (i >= 0)
                    {
                        int tmpForVar1 = 0;
                        for (; ; )
                        {
                            int i_ = tmpForVar1++;
                            // A read status is offered to each manager until one claims it; if no
                            // error other than 119809 was recorded afterwards, the status is
                            // treated as 0 and reported as success.
                            if (((TElSftpTransferManager)(FTransfers.getItem(i_))).processStatus(ID, Status, Msg2))
                            {
                                if ((FLastSyncError == 0) || (FLastSyncError == 119809))
                                {
                                    Status = 0;
                                }
                                break;
                            }
                            if (!(i > tmpForVar1 - 1))
                                break;
                        }
                    }
                }

                // in SBB3-compatible mode read and write statuses are not reported
                if (Integer.compareUnsigned(Req - 5, 2) >= 0 || !FSBB3Compatible)
                {
                    // Req - 5 compared unsigned is below 2 only for 5 and 6, so every other
                    // request type reaches this, and reads and writes do only outside
                    // FSBB3Compatible mode.
                    if (Status == 0)
                        doSuccess(Msg2);
                    else
                        doError(Status + 119808, Msg2);
                }

                // SSH_FXP_WRITE
                if (Req == 6)
                {
                    // Write statuses go to the managers after reporting, so a manager that
                    // finishes here sees any error doError just recorded.
                    int i = FTransfers.getCount() - 1;
                    if (i >= 0)
                    {
                        int tmpForVar2 = 0;
                        for (; ; )
                        {
                            int i_ = tmpForVar2++;
                            if (((TElSftpTransferManager)(FTransfers.getItem(i_))).processStatus(ID, Status, Msg2))
                            {
                                break;
                            }
                            if (!(i > tmpForVar2 - 1))
                                break;
                        }
                    }
                }

                // SSH_FXP_OPEN
                if (Req == 3)
                    popOpenRequest(new int[]{0});
            }
        }
    }

/*
 ! This procedure parses the incoming SSH_FXP_VERSION packet.
 ! Parameters:
 !   packet      Data from the packet.
 !   len         Number of meaningful bytes in the packet.
 ! */
public final void parseVersion(byte[] packet, int len){
// Reads the server version, checks it against FVersions, adjusts the UTF-8 and newline defaults,
// loads known extensions, sets the server-type flags from the SSH software name and finally opens
// the connection or reports an unsupported version. A parse exception the default handler does not
// rethrow closes the channel as an invalid packet.
try
{
int sftpVersion = 0;
SBSftpClientNestedVars state = new SBSftpClientNestedVars();
byte[] extType = new byte[0];
byte[] extData = new byte[0];
state.self = this;

try
{
   if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
   {
       SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, state.self.getInternalObjectID(), "SFTP", "SBSftp", "TElSFTPClient", "ParseVersion", "");
       String versions = "";
       // Debug output only: lists each enabled version bit, from bit value 1 for v0 up to 64 for
       // v6.
       if ((short)(state.self.FVersions & 1) == 1)
       {
           final String[] _s1 = new String[1]; ArrayHelper.initStringArray(_s1, 0); _s1[0] = versions; ArrayHelper.concat(versions, "v0 ", _s1); versions = _s1[0];
       }
       if ((short)(state.self.FVersions & 2) == 2)
       {
           final String[] _s1 = new String[1]; ArrayHelper.initStringArray(_s1, 0); _s1[0] = versions; ArrayHelper.concat(versions, "v1 ", _s1); versions = _s1[0];
       }
       if ((short)(state.self.FVersions & 4) == 4)
       {
           final String[] _s1 = new String[1]; ArrayHelper.initStringArray(_s1, 0); _s1[0] = versions; ArrayHelper.concat(versions, "v2 ", _s1); versions = _s1[0];
       }
       if ((short)(state.self.FVersions & 8) == 8)
       {
           final String[] _s1 = new String[1]; ArrayHelper.initStringArray(_s1, 0); _s1[0] = versions; ArrayHelper.concat(versions, "v3 ", _s1); versions = _s1[0];
       }
       if ((short)(state.self.FVersions & 16) == 16)
       {
           final String[] _s1 = new String[1]; ArrayHelper.initStringArray(_s1, 0); _s1[0] = versions; ArrayHelper.concat(versions, "v4 ", _s1); versions = _s1[0];
       }
       if ((short)(state.self.FVersions & 32) == 32)
       {
           final String[] _s1 = new String[1]; ArrayHelper.initStringArray(_s1, 0); _s1[0] = versions; ArrayHelper.concat(versions, "v5 ", _s1); versions = _s1[0];
       }
       if ((short)(state.self.FVersions & 64) == 64)
       {
           final String[] _s1 = new String[1]; ArrayHelper.initStringArray(_s1, 0); _s1[0] = versions; ArrayHelper.concat(versions, "v6 ", _s1); versions = _s1[0];
       }
       final String[] _s1 = new String[1]; ArrayHelper.initStringArray(_s1, 0); _s1[0] = ""; ArrayHelper.concat("We are configured to support the following versions: ", versions, _s1);
       SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, state.self.getInternalObjectID(), "SFTP", "SBSftp", "TElSFTPClient", "ParseVersion", _s1[0]);
    }

try
{
    
    this.FSFTPVersion = SBSSHUtils.readLength(packet,0,len);
    if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
    {
        final String[] _s1 = new String[1]; ArrayHelper.initStringArray(_s1, 0); _s1[0] = ""; ArrayHelper.concat("Version ID provided by the server: ", SBStrUtils.intToStr((long)(state.self.FSFTPVersion) & (long)(4294967295L)), _s1);
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, state.self.getInternalObjectID(), "SFTP", "SBSftp", "TElSFTPClient", "ParseVersion", _s1[0]);
    }
    
    // Each accepted version needs its bit in FVersions; for versions 2 to 6 FVersion stores that
    // bit.
    switch ((sftpVersion = (this.FSFTPVersion)))
    {
        case 6:
            if (!(((byte)(this.FVersions) & (byte)(64)) ==  64))
            {
                sshVerError(state);
                return;
            }

            this.FVersion =  (short)(64);
            break;
        case 5:
            if (!(((byte)(this.FVersions) & (byte)(32)) ==  32))
            {
                sshVerError(state);
                return;
            }

            this.FVersion =  (short)(32);
            break;
        case 4:
            if (!(((byte)(this.FVersions) & (byte)(16)) ==  16))
            {
                sshVerError(state);
                return;
            }

            this.FVersion =  (short)(16);
            break;
        case 3:
            if (!(((byte)(this.FVersions) & (byte)(8)) ==  8))
            {
                sshVerError(state);
                return;
            }

            this.FVersion =  (short)(8);
            break;
        case 2:
            if (!(((byte)(this.FVersions) & (byte)(4)) ==  4))
            {
                sshVerError(state);
                return;
            }

            this.FVersion =  (short)(4);
            break;
        case 1:
            if (!(((byte)(this.FVersions) & (byte)(2)) ==  2))
            {
                sshVerError(state);
                return;
            }

            this.FVersion =  (short)(4);
            break;
        case 0:
            if (!(((byte)(this.FVersions) & (byte)(2)) ==  2))
            {
                sshVerError(state);
                return;
            }

            this.FVersion =  (short)(4);
            break;
        // Versions above 6 are rejected outright and the channel is closed.
        default:
            this.doError(120841, "Unsupported Protocol Version");
            state.self.doCloseConnection();
            this.FTunnelConnection.close(false);
            return;
    }

    // unsigned comparison: protocol version 3 or lower
    if (((sftpVersion) ^ (-2147483648)) <= -2147483645)
    {
        if (!state.self.FUseUTF8OnV3)
        
            this.FUseUTF8 = false;
            
    }

    // Above version 3 filenames are taken as UTF-8 unless a charset extension later replaces the
    // setting.
    if (((sftpVersion) ^ (-2147483648)) > -2147483645)
    {
        this.FExtendedProperties.setFilenameCharset("utf8");
    }

    // The newline default for older versions is applied before the extensions are read, so a
    // newline extension in the packet can still override it.
    adjustServerNewLineConvention(state);

    int ptr = 4;
    // Extensions follow as name/data string pairs; each pair advances ptr by both lengths plus 8,
    // and the loop runs while more than 4 bytes remain.
    while ((len - ptr > 4))
    {
            extType = SBSSHUtils.readBuffer(packet, ptr, len);
            ptr += 4 + (extType  != null ?  (extType.length) : 0);
            extData = SBSSHUtils.readBuffer(packet, ptr, len);
            ptr += 4 + (extData  != null ?  (extData.length) : 0);
            // A newline extension replaces the version default set just above with the server's
            // own sequence.
            if (SBBufferUtils.compareContent(extType, SBSftpCommon.SSH_EXT_NEWLINE) || SBBufferUtils.compareContent(extType, SBSftpCommon.SSH_EXT_NEWLINE_VANDYKE))
            {
                TElSftpNewlineExtension ext = new TElSftpNewlineExtension();
                ext.setExtType(extType);
                ext.setExtData(extData);
                try
                {
                    if (ext.loadFromBuffer())
                    {
                        this.FExtendedProperties.setNewlineExtension(ext);
                        this.FExtendedProperties.setNewlineAvailable(true);
                        FNewLineConvention = ext.getNewline();
                        this.FSFTPExt.add_2(ext);
                    }
                    else
                    {
                        { Object[] tempObjectArray = new Object[]{ext};SBUtils.freeAndNil(tempObjectArray); ext = (TElSftpNewlineExtension)tempObjectArray[0]; }
                    }

                }
                catch (Exception e)
                {
                    if (SBBaseClasses.defaultExceptionHandler(e, state.self.getInternalObjectID()))
                    {
                        throw e;
                    }

                    { Object[] tempObjectArray = new Object[]{ext};SBUtils.freeAndNil(tempObjectArray); ext = (TElSftpNewlineExtension)tempObjectArray[0]; }
                }
            }
            else if (SBBufferUtils.compareContent(extType, SBSftpCommon.SSH_EXT_SUPPORTED2) || SBBufferUtils.compareContent(extType, SBSftpCommon.SSH_EXT_SUPPORTED))
            {
                TElSftpSupportedExtension ext = new TElSftpSupportedExtension();
                ext.setExtType(extType);
                ext.setExtData(extData);
                try
                {
                    if (ext.loadFromBuffer())
                    {
                        this.FExtendedProperties.setSupportedExtension(ext);
                        this.FExtendedProperties.setSupportedAvailable(true);
                        this.FSFTPExt.add_2(ext);
                    }
                    else
                    {
                        { Object[] tempObjectArray = new Object[]{ext};SBUtils.freeAndNil(tempObjectArray); ext = (TElSftpSupportedExtension)tempObjectArray[0]; }
                    }

                }
                catch (Exception e)
                {
                    if (SBBaseClasses.defaultExceptionHandler(e, state.self.getInternalObjectID()))
                    {
                        throw e;
                    }

                    { Object[] tempObjectArray = new Object[]{ext};SBUtils.freeAndNil(tempObjectArray); ext = (TElSftpSupportedExtension)tempObjectArray[0]; }
                }
            }
            else if (SBBufferUtils.compareContent(extType, SBSftpCommon.SSH_EXT_VERSIONS))
            {
                TElSftpVersionsExtension ext = new TElSftpVersionsExtension();
                ext.setExtType(extType);
                ext.setExtData(extData);
                try
                {
                    if (ext.loadFromBuffer())
                    {
                        this.FExtendedProperties.setVersionsExtension(ext);
                        this.FExtendedProperties.setVersionsAvailable(true);
                        this.FSFTPExt.add_2(ext);
                    }
                    else
                    {
                        { Object[] tempObjectArray = new Object[]{ext};SBUtils.freeAndNil(tempObjectArray); ext = (TElSftpVersionsExtension)tempObjectArray[0]; }
                    }

                }
                catch (Exception e)
                {
                    if (SBBaseClasses.defaultExceptionHandler(e, state.self.getInternalObjectID()))
                    {
                        throw e;
                    }

                    { Object[] tempObjectArray = new Object[]{ext};SBUtils.freeAndNil(tempObjectArray); ext = (TElSftpVersionsExtension)tempObjectArray[0]; }
                }

                
                // When the server lists its versions and FOnVersionSelect is assigned, the handler
                // picks a version bit; a pick outside FVersions falls back to 1, meaning no
                // selection.
                if (this.FExtendedProperties.getVersionsAvailable())
                {
                    if (state.self.FOnVersionSelect.method.method != null)
                    {
                        this.FSelectedVersion = 1;
                        this.FSelectedVersion =  this.FOnVersionSelect.invoke(this, ext.getVersions(), this.FSelectedVersion);
                        if ((short)(this.FSelectedVersion & this.FVersions) ==  0)
                        
                            this.FSelectedVersion = 1;
                            
                    }

                }
            }
            else if (SBBufferUtils.compareContent(extType, SBSftpCommon.SSH_EXT_FILENAME_CHARSET))
            {
                TElSftpFilenameCharsetExtension charsetExt = new TElSftpFilenameCharsetExtension();
                try
                {
                    charsetExt.setExtType(extType);
                    charsetExt.setExtData(extData);
                    // the charset is only honoured for protocol versions above 5
                    if (charsetExt.loadFromBuffer() && ((this.FSFTPVersion) ^ (-2147483648)) > -2147483643)
                    {
                        if (!this.FUseUTF8)
                        {
                            this.FExtendedProperties.setFilenameCharset(charsetExt.getCharset());
                        }

                        // Sends the filename-translation extension with DoTranslate equal to
                        // FUseUTF8, waiting for it in synchronous mode.
                        TElSftpFilenameTranslationExtension translationExt = new TElSftpFilenameTranslationExtension();
                        translationExt.setDoTranslate(this.FUseUTF8);
                        translationExt.saveToBuffer();
                        try
                        {
                            this.extensionCmd(SBUtils.stringOfBytes(translationExt.getExtType()), translationExt.getExtData());
                        }
                        finally
                        {
                            { Object[] tempObjectArray = new Object[]{translationExt};SBUtils.freeAndNil(tempObjectArray); translationExt = (TElSftpFilenameTranslationExtension)tempObjectArray[0]; }
                        }
                    }
                }
                finally
                {
                    { Object[] tempObjectArray = new Object[]{charsetExt};SBUtils.freeAndNil(tempObjectArray); charsetExt = (TElSftpFilenameCharsetExtension)tempObjectArray[0]; }
                }
            }
            else if (SBBufferUtils.compareContent(extType, SBSftpCommon.SSH_EXT_VENDOR_ID))
            {
                TElSftpVendorIDExtension ext = new TElSftpVendorIDExtension();
                ext.setUseUTF8(this.FUseUTF8);
                ext.setRemoteCharset(this.FRemoteCharset);
                ext.setExtType(extType);
                ext.setExtData(extData);
                try
                {
                    if (ext.loadFromBuffer())
                    {
                        this.FExtendedProperties.setVendorIDExtension(ext);
                        this.FExtendedProperties.setVendorIDAvailable(true);
                        this.FSFTPExt.add_2(ext);
                    }
                    else
                    {
                        { Object[] tempObjectArray = new Object[]{ext};SBUtils.freeAndNil(tempObjectArray); ext = (TElSftpVendorIDExtension)tempObjectArray[0]; }
                    }

                }
                catch (Exception e)
                {
                    if (SBBaseClasses.defaultExceptionHandler(e, state.self.getInternalObjectID()))
                    {
                        throw e;
                    }

                    { Object[] tempObjectArray = new Object[]{ext};SBUtils.freeAndNil(tempObjectArray); ext = (TElSftpVendorIDExtension)tempObjectArray[0]; }
                }
            }

            // If no charset is set yet and UTF-8 is on, utf8 is assumed; this check runs after
            // every extension pair.
            String filenameCharset = this.FExtendedProperties.getFilenameCharset();
            if ((filenameCharset == null || filenameCharset.length() == 0) && this.FUseUTF8)
            {
                this.FExtendedProperties.setFilenameCharset("utf8");
            }
    }
        
}
catch (Exception e)
{
    if (SBBaseClasses.defaultExceptionHandler(e, state.self.getInternalObjectID()))
    {
        throw e;
    }

    this.doError(120842, "Invalid Packet");
    state.self.doCloseConnection();
    this.FTunnelConnection.close(false);
    return;
}

	
	// Server-type detection runs only when the tunnel belongs to a TElSSHClient. Each flag is set
	// when its marker occurs in the software name, a stringIndexOf result below 1 counting as
	// absent, and two flags need an exact match through compareStr.
	if (this.FTunnelConnection.getTunnel().getTunnelList().getSSHClass() instanceof TElSSHClient)
{
        String ServerName =  ((TElSSHClient)(this.FTunnelConnection.getTunnel().getTunnelList().getSSHClass())).getServerSoftwareName();
        if (SBStrUtils.stringIndexOf(ServerName, "OpenSSH") < 1)
            this.FOpenSSHServer = false;
        else
            this.FOpenSSHServer = true;
        if (SBStrUtils.stringIndexOf(ServerName, "F-Secure") < 1)
            this.FFSecureServer = false;
        else
            this.FFSecureServer = true;
        if  (
            (SBStrUtils.stringIndexOf(ServerName, "WS_FTP-SSH_1.0") < 1) && 
            (SBStrUtils.stringIndexOf(ServerName, "WS_FTP-SSH_6") < 1) && 
            (SBStrUtils.stringIndexOf(ServerName, "WS_FTP-SSH_7") < 1) 
            )
            this.FWSFTPServer5OrHigher = false;
        else
            this.FWSFTPServer5OrHigher = true;
        if (SBStrUtils.compareStr("SSHD", ServerName) != 0)
            this.FSSHDServer = false;
        else
            this.FSSHDServer = true;
        if (SBStrUtils.compareStr("WinSSHD", ServerName) != 0)
            this.FWinSSHDServer = false;
        else
            this.FWinSSHDServer = true;
            
        if (
            (SBStrUtils.stringIndexOf(ServerName, "sshlib Globalscape") < 1) &&
            (SBStrUtils.stringIndexOf(ServerName, "sshlib GlobalSCAPE") < 1)
           )
            this.FSshlibGlobalscapeServer = false;
        else
            this.FSshlibGlobalscapeServer = true;
            
        if (SBStrUtils.stringIndexOf(ServerName, " sshlib") < 1)
            this.FPlainSshlibServer = false;
        else
            this.FPlainSshlibServer = true;
        
        if (SBStrUtils.stringIndexOf(ServerName, "sshlibSrSshServer") < 1)
            this.FTitanMFTServer = false;
        else
            this.FTitanMFTServer = true;
            
        if (SBStrUtils.stringIndexOf(ServerName, "mod_sftp/0.9") < 1)
            this.FModSftpServer = false;
        else
            this.FModSftpServer = true;
            
        if (SBStrUtils.stringIndexOf(ServerName, "OpenSSH_6.2p2+sftpfilecontrol-v1.3") < 1)
            this.FChaseHPServer = false;
        else
            this.FChaseHPServer = true;
            
        if (SBStrUtils.stringIndexOf(ServerName, "Maverick_SSHD") < 1)
            this.FMaverickServer = false;
        else
            this.FMaverickServer = true;
            
        if (SBStrUtils.stringIndexOf(ServerName, "CrushFTPSSHD") < 1)
            this.FCrushFTPSSHDServer = false;
        else
            this.FCrushFTPSSHDServer = true;
            
	if (SBStrUtils.stringIndexOf(ServerName, "GoAnywhere6.") < 1)
            this.FGoAnywhere6Server = false;
        else
            this.FGoAnywhere6Server = true;
            
	if (SBStrUtils.stringIndexOf(ServerName, "FileServer-V1") < 1)
            this.FOracleFileServerV1 = false;
        else
            this.FOracleFileServerV1 = true;
}


    // Only versions 1 to 6 reach doOpenConnection; 0, which the switch lets through, is reported
    // as unsupported here.
    if  (
        (this.FSFTPVersion ^ (-2147483648)) <= (-2147483648) || 
        (this.FSFTPVersion ^ (-2147483648)) >= (-2147483641)
        )
    {
        this.doError(120841, "Unsupported Protocol Version");
        state.self.doCloseConnection();
    }
    else
    {
        this.doOpenConnection();
    }
}
finally
{
    
    {
byte[][] tempObjectArray = new byte[1][];    ArrayHelper.initByteArray(tempObjectArray, 0); tempObjectArray[0] = extType; SBUtils.releaseArray(tempObjectArray); }
    
    {
byte[][] tempObjectArray = new byte[1][];    ArrayHelper.initByteArray(tempObjectArray, 0); tempObjectArray[0] = extData; SBUtils.releaseArray(tempObjectArray); }
}
}
catch (Throwable thrown)
{
    throw rethrow(thrown);
}
}
    public final void pushRequest(TSBSftpRequestInfo Request) {
        FRequests.add_2(Request);
    }

    /**
     * Queues the flags of an open request for parseHandle or parseStatus to pop in send order.
     */
    public final void pushOpenRequest(int Modes)  {
        TSBSftpOpenRequestInfo Request;

        Request = new TSBSftpOpenRequestInfo() ;
        Request.Modes = Modes;
        intPushOpenRequest(Request);
    }

    /**
     * Yields the oldest queued flags, or 0 when the queue is empty, and frees the popped entry.
     */
    public final void popOpenRequest(int[] Modes) {
        TSBSftpOpenRequestInfo[] Request = new TSBSftpOpenRequestInfo[1];
        intPopOpenRequest(Request);
        if(Request[0] == null)
            Modes[0] = 0;
        else
        {
            Modes[0] = Request[0].Modes;

            {Object[] bTmp01 = new Object[] {Request[0]}; SBUtils.freeAndNil( bTmp01); Request[0] = (TSBSftpOpenRequestInfo)bTmp01[0];  }
        }

    }

    /**
     * Removes and returns the entry with the given id, or leaves null when none matches.
     */
    public final void popRequest(int ID, TSBSftpRequestInfo[] Request) {
        int i;

        Request[0] = null;
        Request[0] = null;
        for(i = 0; i < FRequests.getCount(); i++)
        if(((TSBSftpRequestInfo)FRequests.getItem(i)).Id == ID)
        {
            Request[0] = ((TSBSftpRequestInfo)FRequests.getItem(i));
            FRequests.remove(((TSBSftpRequestInfo)FRequests.getItem(i)));
        }

    }

    /**
     * Builds a removal manager for Paths with a pipeline chosen like transfer blocks:
     * FPipelineLength when auto-adjust is off, 1 for certain server flags, 8 otherwise. Callbacks
     * route removal requests, progress and completion back to this client.
     */
    public final TElSftpRemovalManager prepareRemoval(TElStringList Paths) {
        TElSftpRemovalManager result = null;
        int ActualPipelinelength = 0;
        {
        if(!FAutoAdjustTransferBlock)
            ActualPipelinelength = FPipelineLength;
        else if((!FOpenSSHServer || FChaseHPServer) && (FFSecureServer || FChaseHPServer || FGoAnywhere6Server || FOracleFileServerV1))
            ActualPipelinelength = 1;
        else
            ActualPipelinelength = 8;
        }

        // Policy ordinal 1 forces one request at a time, so when parseStatus stops the manager at
        // a failure no other removal is in flight.
        if(FOperationErrorHandling.fpcOrdinal() == 1)
            ActualPipelinelength = 1;
        result = new TElSftpRemovalManager(Paths, ActualPipelinelength);
        result.setOnRemovalRequest(new TSBSftpRemovalRequestEvent((TSBBaseObject)this,"handleRemovalManagerRemovalRequest", new Class[] {DestructibleObject.class, String.class}));
        result.setOnFinish(new TNotifyEvent((TSBBaseObject)this,"handleRemovalManagerFinish", new Class[] {DestructibleObject.class}));
        result.setOnProgress(new TSBProgressEvent((TSBBaseObject)this,"handleRemovalManagerProgress", new Class[] {DestructibleObject.class, long.class, long.class, TSBBoolean.class}));
        return result;
    }

    /**
     * Space-available extension for Path; parseExtendedReply passes the reply to FOnAvailableSpace
     * when it is assigned.
     */
    public final boolean  queryAvailableSpace(String Path) {
        boolean  result = false;
        TElSftpSpaceAvailableExtension ext;
        byte[] extData;

        ext = new TElSftpSpaceAvailableExtension() ;
        ext.setUseUTF8(FUseUTF8);
        ext.setRemoteCharset(FRemoteCharset);
        ext.setPath(Path);
        ext.saveToBuffer();
        extData = ext.getExtData();
        {Object[] arg04 = new Object[] {ext}; SBUtils.freeAndNil( arg04); ext = (TElSftpSpaceAvailableExtension)arg04[0];  }

        try { 
            result = extensionCmd(SBUtils.stringOfBytes(SBSftpCommon.SSH_EXT_SPACE_AVAILABLE), extData);
        } finally { {byte[][] arg05 = new byte[1][]; ArrayHelper.initElements(arg05, 0); arg05[0] = extData; SBUtils.releaseArray( arg05); extData = arg05[0];  }

        }
        return result;
    }

    public final void queryAvailableSpaceSync(String Path)  {
        if(!getSynchronousMode())
        throw new EElSFTPError(120848, (String)("SFTP Client is not in synchronous mode"), (byte)0);

        FLastSyncError = 0;
        if(!queryAvailableSpace(Path))
            throw new EElSFTPError(FLastSyncError, (String)FLastSyncComment, (byte)0);

    }

    /**
     * Home-directory extension for Username, encoded with the client's UTF-8 setting and remote
     * charset and sent through extensionCmd.
     */
    public final boolean  queryHomeDirectory(String Username) {
        boolean  result = false;
        TElSftpHomeDirectoryExtension ext;
        byte[] extData;

        ext = new TElSftpHomeDirectoryExtension() ;
        ext.setUseUTF8(FUseUTF8);
        ext.setRemoteCharset(FRemoteCharset);
        ext.setUsername(Username);
        ext.saveToBuffer();
        extData = ext.getExtData();
        {Object[] arg06 = new Object[] {ext}; SBUtils.freeAndNil( arg06); ext = (TElSftpHomeDirectoryExtension)arg06[0];  }

        try { 
            result = extensionCmd(SBUtils.stringOfBytes(SBSftpCommon.SSH_EXT_HOME_DIRECTORY), extData);
        } finally { {byte[][] arg07 = new byte[1][]; ArrayHelper.initElements(arg07, 0); arg07[0] = extData; SBUtils.releaseArray( arg07); extData = arg07[0];  }

        }
        return result;
    }

    public final void queryHomeDirectorySync(String Username)  {
        if(!getSynchronousMode())
        throw new EElSFTPError(120848, (String)("SFTP Client is not in synchronous mode"), (byte)0);

        FLastSyncError = 0;
        if(!queryHomeDirectory(Username))
            throw new EElSFTPError(FLastSyncError, (String)FLastSyncComment, (byte)0);

    }

    /**
     * Statvfs extension for Path; the request object is freed in a finally block even if encoding
     * throws, and the reply goes to FOnStatVFS.
     */
    public final boolean  queryStatVFS(String Path) {
        boolean  result = false;
        TElSftpStatvfsExtension ext;
        byte[] extData = null;

        ext = new TElSftpStatvfsExtension() ;
        try { 
            ext.setUseUTF8(FUseUTF8);
            ext.setRemoteCharset(FRemoteCharset);
            ext.setPath(Path);
            ext.saveToBuffer();
            extData = ext.getExtData();
        } finally { {Object[] arg08 = new Object[] {ext}; SBUtils.freeAndNil( arg08); ext = (TElSftpStatvfsExtension)arg08[0];  }

        }
        try { 
            result = extensionCmd(SBUtils.stringOfBytes(SBSftpCommon.SSH_EXT_STATVFS), extData);
        } finally { {byte[][] arg09 = new byte[1][]; ArrayHelper.initElements(arg09, 0); arg09[0] = extData; SBUtils.releaseArray( arg09); extData = arg09[0];  }

        }
        return result;
    }

    public final void queryStatVFSSync(String Path)  {
        if(!getSynchronousMode())
        throw new EElSFTPError(120848, (String)("SFTP Client is not in synchronous mode"), (byte)0);

        FLastSyncError = 0;
        if(!queryStatVFS(Path))
            throw new EElSFTPError(FLastSyncError, (String)FLastSyncComment, (byte)0);

    }

    /**
     * Sends SSH_FXP_READDIR for an open directory handle; entries arrive through
     * FOnDirectoryListing. Synchronously 119809, set for an empty listing, still counts as
     * success.
     */
    public final boolean  readDirectory(byte[] Handle) {
        boolean  result = false;
        if(!getActive())
            doError(120849, (String)("SFTP component not connected"));
        else
        {
            sendReadDir(Handle);
            if(getSynchronousMode())
            {
                FSyncRequest = TElSftpOperation.soReadDirectory;
                while ((!(FSyncRequest.fpcOrdinal() == FSyncRequestComplete.fpcOrdinal())) && getMessageLoop().invoke())
                SBThreading.sleep(0);
                FSyncRequest=TElSftpOperation.soNone; FSyncRequestComplete=TElSftpOperation.soNone; 
                if(FLastSyncError != 0 && FLastSyncError != 119809)
                return result;

            }

            result = true;
        }

        return result;
    }

    /**
     * Returns true while entries came back and false once the listing is empty, so callers loop
     * until false.
     */
    public final boolean  readDirectorySync(byte[] Handle)  {
        boolean  result = false;
        if(!getSynchronousMode())
        throw new EElSFTPError(120848, (String)("SFTP Client is not in synchronous mode"), (byte)0);

        FLastSyncError = 0;
        if(!readDirectory(Handle))
            throw new EElSFTPError(FLastSyncError, (String)FLastSyncComment, (byte)0);

        result = FLastSyncError == 0;
        return result;
    }

    /**
     * Sends SSH_FXP_READLINK; parseName passes the target to FOnDirectoryListing.
     */
    public final boolean  readSymLink(String Path) {
        boolean  result = false;
        if(!getActive())
            doError(120849, (String)("SFTP component not connected"));
        else
        {
            sendReadlink(encodeString(Path));
            if(getSynchronousMode())
            {
                FSyncRequest = TElSftpOperation.soReadSymLink;
                while ((!(FSyncRequest.fpcOrdinal() == FSyncRequestComplete.fpcOrdinal())) && getMessageLoop().invoke())
                SBThreading.sleep(0);
                FSyncRequest=TElSftpOperation.soNone; FSyncRequestComplete=TElSftpOperation.soNone; 
                if(FLastSyncError != 0)
                return result;

            }

            result = true;
        }

        return result;
    }

    public final void readSymLinkSync(String Path)  {
        if(!getSynchronousMode())
        throw new EElSFTPError(120848, (String)("SFTP Client is not in synchronous mode"), (byte)0);

        FLastSyncError = 0;
        if(!readSymLink(Path))
            throw new EElSFTPError(FLastSyncError, (String)FLastSyncComment, (byte)0);

    }

    /**
     * Sends SSH_FXP_RMDIR for the encoded path and, in synchronous mode, waits for its status.
     */
    public final boolean  removeDirectory(String Path) {
        boolean  result = false;
        if(!getActive())
            doError(120849, (String)("SFTP component not connected"));
        else
        {
            sendRmDir(encodeString(Path));
            if(getSynchronousMode())
            {
                FSyncRequest = TElSftpOperation.soRemoveDirectory;
                while ((!(FSyncRequest.fpcOrdinal() == FSyncRequestComplete.fpcOrdinal())) && getMessageLoop().invoke())
                SBThreading.sleep(0);
                FSyncRequest=TElSftpOperation.soNone; FSyncRequestComplete=TElSftpOperation.soNone; 
                if(FLastSyncError != 0)
                return result;

            }

            result = true;
        }

        return result;
    }

    public final void removeDirectorySync(String Path)  {
        if(!getSynchronousMode())
        throw new EElSFTPError(120848, (String)("SFTP Client is not in synchronous mode"), (byte)0);

        FLastSyncError = 0;
        if(!removeDirectory(Path))
            throw new EElSFTPError(FLastSyncError, (String)FLastSyncComment, (byte)0);

    }

    /**
     * Removes a single file by path; the id sendRemoveFile returns is not needed because no
     * manager tracks it.
     */
    public final boolean  removeFile(String Path) {
        boolean  result = false;
        if(!getActive())
            doError(120849, (String)("SFTP component not connected"));
        else
        {
            sendRemoveFile(encodeString(Path), new int[] {0});
            if(getSynchronousMode())
            {
                FSyncRequest = TElSftpOperation.soRemoveFile;
                while ((!(FSyncRequest.fpcOrdinal() == FSyncRequestComplete.fpcOrdinal())) && getMessageLoop().invoke())
                SBThreading.sleep(0);
                FSyncRequest=TElSftpOperation.soNone; FSyncRequestComplete=TElSftpOperation.soNone; 
                if(FLastSyncError != 0)
                return result;

            }

            result = true;
        }

        return result;
    }

    public final void removeFileSync(String Path)  {
        if(!getSynchronousMode())
        throw new EElSFTPError(120848, (String)("SFTP Client is not in synchronous mode"), (byte)0);

        FLastSyncError = 0;
        if(!removeFile(Path))
            throw new EElSFTPError(FLastSyncError, (String)FLastSyncComment, (byte)0);

    }

    /**
     * Starts a multi-file removal; only one may run, so a second call before
     * handleRemovalManagerFinish frees the first throws. Synchronously it waits for that finish,
     * which records the combined result.
     */
    public final boolean  removeFiles(TElStringList Paths)  {
        boolean  result = false;
        if(!getActive())
            doError(120849, (String)("SFTP component not connected"));
        else
        {
            if(FRemovalManager != null)
            throw new EElSFTPError("Removal is already in progress");

            FRemovalManager = prepareRemoval(Paths);
            // Set before run so a finish during run copies the right operation into
            // FSyncRequestComplete.
            if(getSynchronousMode())
                FSyncRequest = TElSftpOperation.soRemoveFile;

            FRemovalManager.run();
            if(getSynchronousMode())
            {
                while ((!(FSyncRequest.fpcOrdinal() == FSyncRequestComplete.fpcOrdinal())) && getMessageLoop().invoke())
                SBThreading.sleep(0);
                FSyncRequest=TElSftpOperation.soNone; FSyncRequestComplete=TElSftpOperation.soNone; 
                if(FLastSyncError != 0)
                return result;

            }

            result = true;
        }

        return result;
    }

    /**
     * Under policy ordinal 2 a failed removal does not throw; the outcome is then only in
     * FLastSyncError and FLastSyncComment.
     */
    public final void removeFilesSync(TElStringList Paths)  {
        if(!getSynchronousMode())
        throw new EElSFTPError(120848, (String)("SFTP Client is not in synchronous mode"), (byte)0);

        FLastSyncError = 0;
        if(!removeFiles(Paths) && FOperationErrorHandling.fpcOrdinal() != 2)
            throw new EElSFTPError(FLastSyncError, (String)FLastSyncComment, (byte)0);

    }

    /**
     * Sends SSH_FXP_RENAME; sendRenameFile appends the rename flags from FExtendedProperties above
     * version 4.
     */
    public final boolean  renameFile(String Path, String NewPath) {
        boolean  result = false;
        if(!getActive())
            doError(120849, (String)("SFTP component not connected"));
        else
        {
            sendRenameFile(encodeString(Path), encodeString(NewPath));
            if(getSynchronousMode())
            {
                FSyncRequest = TElSftpOperation.soRenameFile;
                while ((!(FSyncRequest.fpcOrdinal() == FSyncRequestComplete.fpcOrdinal())) && getMessageLoop().invoke())
                SBThreading.sleep(0);
                FSyncRequest=TElSftpOperation.soNone; FSyncRequestComplete=TElSftpOperation.soNone; 
                if(FLastSyncError != 0)
                return result;

            }

            result = true;
        }

        return result;
    }

    public final void renameFileSync(String Path, String NewPath)  {
        if(!getSynchronousMode())
        throw new EElSFTPError(120848, (String)("SFTP Client is not in synchronous mode"), (byte)0);

        FLastSyncError = 0;
        if(!renameFile(Path, NewPath))
            throw new EElSFTPError(FLastSyncError, (String)FLastSyncComment, (byte)0);

    }

    /**
     * Sends SSH_FXP_REALPATH with no control byte; the resolved name goes to FOnAbsolutePath and
     * FLastSyncText.
     */
    public final boolean  requestAbsolutePath(String Path) {
        boolean  result = false;
        if(!getActive())
            doError(120849, (String)("SFTP component not connected"));
        else
        {
            sendRealPath(encodeString(Path), TSBSftpRealpathControl.rcNoCheck, ((TElStringList)null));
            if(getSynchronousMode())
            {
                FSyncRequest = TElSftpOperation.soRequestAbsolutePath;
                while ((!(FSyncRequest.fpcOrdinal() == FSyncRequestComplete.fpcOrdinal())) && getMessageLoop().invoke())
                SBThreading.sleep(0);
                FSyncRequest=TElSftpOperation.soNone; FSyncRequestComplete=TElSftpOperation.soNone; 
                if(FLastSyncError != 0)
                return result;

            }

            result = true;
        }

        return result;
    }

    /**
     * Realpath with a control value and compose-path parts, which sendRealPath adds only above
     * version 5.
     */
    public final boolean  requestAbsolutePathEx(String Path, TSBSftpRealpathControl Control, TElStringList ComposePath) {
        boolean  result = false;
        if(!getActive())
            doError(120849, (String)("SFTP component not connected"));
        else
        {
            sendRealPath(encodeString(Path), Control, ComposePath);
            if(getSynchronousMode())
            {
                FSyncRequest = TElSftpOperation.soRequestAbsolutePath;
                while ((!(FSyncRequest.fpcOrdinal() == FSyncRequestComplete.fpcOrdinal())) && getMessageLoop().invoke())
                SBThreading.sleep(0);
                FSyncRequest=TElSftpOperation.soNone; FSyncRequestComplete=TElSftpOperation.soNone; 
                if(FLastSyncError != 0)
                return result;

            }

            result = true;
        }

        return result;
    }

    public final String  requestAbsolutePathExSync(String Path, TSBSftpRealpathControl Control, TElStringList ComposePath)  {
        String  result = null;
        if(!getSynchronousMode())
        throw new EElSFTPError(120848, (String)("SFTP Client is not in synchronous mode"), (byte)0);

        FLastSyncError = 0;
        if(!requestAbsolutePathEx(Path, Control, ComposePath))
            throw new EElSFTPError(FLastSyncError, (String)FLastSyncComment, (byte)0);

        result = FLastSyncText;
        return result;
    }

    /**
     * Returns the path parseName stored in FLastSyncText.
     */
    public final String  requestAbsolutePathSync(String Path)  {
        String  result = null;
        if(!getSynchronousMode())
        throw new EElSFTPError(120848, (String)("SFTP Client is not in synchronous mode"), (byte)0);

        FLastSyncError = 0;
        if(!requestAbsolutePath(Path))
            throw new EElSFTPError(FLastSyncError, (String)FLastSyncComment, (byte)0);

        result = FLastSyncText;
        return result;
    }

    /**
     * Runs the get-temp-folder extension with no body through extensionCmd.
     */
    public final boolean  requestTempFolder() {
        boolean  result = false;
        result = extensionCmd(SBUtils.stringOfBytes(SBSftpCommon.SSH_EXT_GET_TEMP_FOLDER), (byte[]) SBUtils.emptyArray());
        return result;
    }

    public final void requestTempFolderSync()  {
        if(!getSynchronousMode())
        throw new EElSFTPError(120848, (String)("SFTP Client is not in synchronous mode"), (byte)0);

        FLastSyncError = 0;
        if(!requestTempFolder())
            throw new EElSFTPError(FLastSyncError, (String)FLastSyncComment, (byte)0);

    }

    /**
     * Restores per-connection state before an init: buffers resized to FSftpBufferSize, pending
     * requests, extensions, the open queue, text handles and transfers dropped, ids restarted at 0
     * and the sync error cleared.
     */
    public final void reset() {
        FOutBuffer = (byte[])ArrayHelper.setLength(FOutBuffer , new byte[this.FSftpBufferSize], false, true);
        FInBuffer = (byte[])ArrayHelper.setLength(FInBuffer , new byte[this.FSftpBufferSize], false, true);
        // free every pending request, then empty the list
        int RequestCount = FRequests.getCount();
        for (int i = 0; i < RequestCount; i++)
        {
            {Object[] arg010 = new Object[] {(TSBSftpRequestInfo)FRequests.getItem(i)}; SBUtils.freeAndNil( arg010);  }
        }
        FRequests.clear();

        int ExtCount = FSFTPExt.getCount();
        for (int i = 0; i < ExtCount; i++)
            ((TSBSftpExtendedAttribute)(FSFTPExt.getItem(i))).Free();
        FSFTPExt.clear();

        if(FRemovalManager != null) 
        {
            {Object[] arg011 = new Object[] {FRemovalManager}; SBUtils.freeAndNil( arg011); FRemovalManager = (TElSftpRemovalManager)arg011[0];  }
        }

        FOpenRequests.clear();
        FTextHandles.clear();
        FCurrentID = 0;
        FSelectedVersion = 1;
        FOpenSSHServer = false;
        FFSecureServer = false;
        FWSFTPServer5OrHigher = false;
        FSSHDServer = false;
        FChaseHPServer = false;
        FGoAnywhere6Server = false;
        FOracleFileServerV1 = false;
        FLastReadCount = 0;
        FInBufferIndex = 0;
        FDataSpool = new byte[0];
        clearTransfers();
        FLastSyncError = 0;
        FLastSyncComment = "";
        // Any synchronous wait still pending counts as complete after a reset.
        FSyncRequestComplete=FSyncRequest;
    }

    /**
     * Builds SSH_FXP_BLOCK, type 22: id, handle string, 64-bit offset and length, then the access
     * word from fileOpenAccessToUInt32.
     */
    public final void sendBlock(byte[] FileName, long Offset, long Length, int Access) {
        int DwordAccess = 0;
        byte[] PacketID = null, NameString = null, LongOffset = null, LongLength = null, DwordAccArray = null, CombinedArray = null;
        DwordAccess = SBSftpCommon.fileOpenAccessToUInt32(Access);
        PacketID = SBBufferUtils.getByteArrayFromDWordBE(FCurrentID);
        NameString = SBSSHUtils.writeString(FileName, false);
        LongOffset = SBBufferUtils.getByteArrayFromInt64BE(Offset);
        LongLength = SBBufferUtils.getByteArrayFromInt64BE(Length);
        DwordAccArray = SBBufferUtils.getByteArrayFromDWordBE(DwordAccess);
        CombinedArray = SBBufferUtils.sbConcatArrays(PacketID, NameString, LongOffset, LongLength, DwordAccArray);
        {byte[][] arg012 = new byte[1][]; ArrayHelper.initElements(arg012, 0); arg012[0] = PacketID; SBUtils.releaseArray( arg012); PacketID = arg012[0];  }

        {byte[][] arg013 = new byte[1][]; ArrayHelper.initElements(arg013, 0); arg013[0] = NameString; SBUtils.releaseArray( arg013); NameString = arg013[0];  }

        {byte[][] arg014 = new byte[1][]; ArrayHelper.initElements(arg014, 0); arg014[0] = LongOffset; SBUtils.releaseArray( arg014); LongOffset = arg014[0];  }

        {byte[][] arg015 = new byte[1][]; ArrayHelper.initElements(arg015, 0); arg015[0] = LongLength; SBUtils.releaseArray( arg015); LongLength = arg015[0];  }

        {byte[][] arg016 = new byte[1][]; ArrayHelper.initElements(arg016, 0); arg016[0] = DwordAccArray; SBUtils.releaseArray( arg016); DwordAccArray = arg016[0];  }

        SBBufferUtils.sbMove(CombinedArray, 0, FOutBuffer, 5, (CombinedArray == null ? 0 : CombinedArray.length));
        int CombinedLength = (CombinedArray == null ? 0 : CombinedArray.length);
        {byte[][] arg017 = new byte[1][]; ArrayHelper.initElements(arg017, 0); arg017[0] = CombinedArray; SBUtils.releaseArray( arg017); CombinedArray = arg017[0];  }

        sendOnTransportLayer(CombinedLength, (byte)22);
    }

	/**
	 * Builds SSH_FXP_CLOSE, type 4: id and handle string.
	 */
	public final void sendClose(byte[] handle)
	{
		byte[] buf1;
		byte[] buf2;
		byte[] tmp;
		byte[][] tempArray_buf1 = new byte[1][];
		byte[][] tempArray_handle = new byte[1][];
		ArrayHelper.initByteArrays(tempArray_buf1,0);
		ArrayHelper.initByteArrays(tempArray_handle,0);
		
		buf1 = SBBufferUtils.getByteArrayFromDWordBE(FCurrentID);
		tmp = SBSSHUtils.writeString(handle, false);
		buf2 = SBBufferUtils.sbConcatArrays(buf1, tmp);
		tempArray_buf1[0] = buf1;
		SBUtils.releaseArray(tempArray_buf1);
		tempArray_handle[0] = tmp;
		SBUtils.releaseArray(tempArray_handle);
		if (SBDumper.Dumper != null)
			if (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
			{
				String[] tempArray_logMsg1 = new String[1];
				ArrayHelper.initStrings(tempArray_logMsg1,0);
				tempArray_logMsg1[0] = "";
				ArrayHelper.concatTo("Handle: ", SBBufferUtils.binaryToString(handle), tempArray_logMsg1);
				String logMsg1 = tempArray_logMsg1[0];
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "SFTP", "SBSftp", "TElSFTPClient", "SendClose", logMsg1);
			}
		SBBufferUtils.sbMove(buf2, 0, FOutBuffer, 5, buf2 != null ? buf2.length : 0);
		byte[][] tempArray_tmp = new byte[1][];
		ArrayHelper.initByteArrays(tempArray_tmp,0);
		tempArray_tmp[0] = buf2;
		SBUtils.releaseArray(tempArray_tmp);
		sendOnTransportLayer(buf2 != null ? buf2.length : 0, (byte)(4));
	}

	/**
	 * Builds SSH_FXP_EXTENDED: id and name string, then data appended without its own length
	 * prefix.
	 */
	public final void sendExtended(byte[] extType, byte[] data)
	{
		byte[] buf1;
		int len;
		byte[][] tempArray_buf1 = new byte[1][];
		ArrayHelper.initByteArrays(tempArray_buf1,0);
		buf1 = SBBufferUtils.getByteArrayFromDWordBE(FCurrentID);
		buf1 = SBBufferUtils.sbConcatArrays(buf1, SBSSHUtils.writeString(extType, false));
		SBBufferUtils.sbMove(buf1, 0, FOutBuffer, 5, buf1 != null ? buf1.length : 0);
		if (data != null && data.length > 0)
		{
			SBBufferUtils.sbMove(data, 0, FOutBuffer, 5 + (buf1 != null ? buf1.length : 0), data != null ? data.length : 0);
			len = (buf1 != null ? buf1.length : 0) + (data != null ? data.length : 0);
		}
		else
		{
			len = buf1 != null ? buf1.length : 0;
		}
		tempArray_buf1[0] = buf1;
		SBUtils.releaseArray(tempArray_buf1);
		// remember the ID of the request being sent
		int tmpRequestID = FCurrentID;
		sendOnTransportLayer(len, (byte)(200));
		TSBSftpRequestInfo[] tempArray_tempObj = new TSBSftpRequestInfo[1];
		// The entry just recorded is taken back and pushed again with ExtType set, so
		// parseExtendedReply can tell which extension replied; it ends up at the end of FRequests.
		popRequest(tmpRequestID, tempArray_tempObj);
		TSBSftpRequestInfo rq = tempArray_tempObj[0];
		rq.ExtType = SBUtils.stringOfBytes(extType);
		pushRequest(rq);
	}

	/**
	 * Builds SSH_FXP_FSETSTAT, type 10: id, handle string and attributes encoded for the
	 * negotiated version.
	 */
	public final void sendFSetStat(byte[] handle, TElSftpFileAttributes attributes)
	{
		byte[] buf1;
		byte[] buf2;
		byte[] buf3;
		byte[] tmp;
		buf1 = SBBufferUtils.getByteArrayFromDWordBE(FCurrentID);
		tmp = SBSSHUtils.writeString(handle, false);
		buf2 = attributes.saveToBuffer(FSFTPVersion);
		buf3 = SBBufferUtils.sbConcatArrays(buf1, tmp, buf2);
		byte[][] tempArray_buf2 = new byte[1][];
		ArrayHelper.initByteArrays(tempArray_buf2,0);
		tempArray_buf2[0] = buf2;
		SBUtils.releaseArray(tempArray_buf2);
		byte[][] tempArray_buf1 = new byte[1][];
		ArrayHelper.initByteArrays(tempArray_buf1,0);
		tempArray_buf1[0] = buf1;
		SBUtils.releaseArray(tempArray_buf1);
		byte[][] tempArray_handle = new byte[1][];
		ArrayHelper.initByteArrays(tempArray_handle,0);
		tempArray_handle[0] = tmp;
		SBUtils.releaseArray(tempArray_handle);
		if (SBDumper.Dumper != null)
			if (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
			{
				String[] tempArray_logMsg1 = new String[1];
				ArrayHelper.initStrings(tempArray_logMsg1,0);
				tempArray_logMsg1[0] = "";
				ArrayHelper.concatTo("Handle: ", SBBufferUtils.binaryToString(handle), tempArray_logMsg1);
				String logMsg1 = tempArray_logMsg1[0];
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "SFTP", "SBSftp", "TElSFTPClient", "SendFSetStat", logMsg1);
			}
		SBBufferUtils.sbMove(buf3, 0, FOutBuffer, 5, buf3 != null ? buf3.length : 0);
		byte[][] tempArray_buf3 = new byte[1][];
		ArrayHelper.initByteArrays(tempArray_buf3,0);
		tempArray_buf3[0] = buf3;
		SBUtils.releaseArray(tempArray_buf3);
		sendOnTransportLayer(buf3 != null ? buf3.length : 0, (byte)(10));
	}

	/**
	 * Builds SSH_FXP_FSTAT, type 8: id and handle string, plus above version 3 the
	 * requested-attribute mask from FExtendedProperties.
	 */
	public final void sendFStat(byte[] handle)
	{
		byte[] buf1;
		byte[] buf2;
		byte[] tmp;
		byte[][] tempArray_buf1 = new byte[1][];
		byte[][] tempArray_handle = new byte[1][];
		ArrayHelper.initByteArrays(tempArray_buf1,0);
		ArrayHelper.initByteArrays(tempArray_handle,0);
		buf1 = SBBufferUtils.getByteArrayFromDWordBE(FCurrentID);
		tmp = SBSSHUtils.writeString(handle, false);
		// versions up to 3 send no attribute mask
		if (Integer.compareUnsigned(FSFTPVersion, 3) <= 0)
			buf2 = SBBufferUtils.sbConcatArrays(buf1, tmp);
		else
		{
			byte[] tmpMask = SBBufferUtils.getByteArrayFromDWordBE(FExtendedProperties.requestAttributesByVersion(FSFTPVersion));
			buf2 = SBBufferUtils.sbConcatArrays(buf1, tmp, tmpMask);
			byte[][] tempArray_mask = new byte[1][];
			ArrayHelper.initByteArrays(tempArray_mask,0);
			tempArray_mask[0] = tmpMask;
			SBUtils.releaseArray(tempArray_mask);
		}
		tempArray_buf1[0] = buf1;
		SBUtils.releaseArray(tempArray_buf1);
		tempArray_handle[0] = tmp;
		SBUtils.releaseArray(tempArray_handle);
		if (SBDumper.Dumper != null)
			if (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
			{
				String[] tempArray_logMsg1 = new String[1];
				ArrayHelper.initStrings(tempArray_logMsg1,0);
				tempArray_logMsg1[0] = "";
				ArrayHelper.concatTo("Handle: ", SBBufferUtils.binaryToString(handle), tempArray_logMsg1);
				String logMsg1 = tempArray_logMsg1[0];
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "SFTP", "SBSftp", "TElSFTPClient", "SendFStat", logMsg1);
			}
		SBBufferUtils.sbMove(buf2, 0, FOutBuffer, 5, buf2 != null ? buf2.length : 0);
		byte[][] tempArray_buf2 = new byte[1][];
		ArrayHelper.initByteArrays(tempArray_buf2,0);
		tempArray_buf2[0] = buf2;
		SBUtils.releaseArray(tempArray_buf2);
		sendOnTransportLayer(buf2 != null ? buf2.length : 0, (byte)(8));
	}

	/**
	 * Builds SSH_FXP_INIT, type 1, with a 4-byte big-endian version: the highest of 6, 5 and 4
	 * enabled in FVersions, else 3. Example: the default mask 124 offers 6. Bytes 5 to 7 are zero
	 * because the value fits in the low byte.
	 */
	public final void sendFxpInit()
	{
		if (SBDumper.Dumper != null)
			if (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "SFTP", "SBSftp", "TElSFTPClient", "SendFxpInit", "");

		FOutBuffer[5] = 0;
		FOutBuffer[6] = 0;
		FOutBuffer[7] = 0;

		if ((short)(FVersions & 0x40) != 0)
			FOutBuffer[8] = 6;
		else if ((short)(FVersions & 0x20) != 0)
			FOutBuffer[8] = 5;
		else if ((short)(FVersions & 0x10) != 0)
			FOutBuffer[8] = 4;
		else
			FOutBuffer[8] = 3;

		sendOnTransportLayer(4, (byte)(1));
	}

	/**
	 * Builds SSH_FXP_LSTAT, type 7, like sendStat but without following a final symbolic link on
	 * the server.
	 */
	public final void sendLStat(byte[] path)
	{
		byte[] buf1;
		byte[] buf2;
		byte[] tmp;
		byte[][] tempArray_buf1 = new byte[1][];
		byte[][] tempArray_path = new byte[1][];
		ArrayHelper.initByteArrays(tempArray_buf1,0);
		ArrayHelper.initByteArrays(tempArray_path,0);
		buf1 = SBBufferUtils.getByteArrayFromDWordBE(FCurrentID);
		tmp = SBSSHUtils.writeString(path, false);
		// versions up to 3 send no attribute mask
		if (Integer.compareUnsigned(FSFTPVersion, 3) <= 0)
			buf2 = SBBufferUtils.sbConcatArrays(buf1, tmp);
		else
		{
			byte[] tmpMask = SBBufferUtils.getByteArrayFromDWordBE(FExtendedProperties.requestAttributesByVersion(FSFTPVersion));
			buf2 = SBBufferUtils.sbConcatArrays(buf1, tmp, tmpMask);
			byte[][] tempArray_mask = new byte[1][];
			ArrayHelper.initByteArrays(tempArray_mask,0);
			tempArray_mask[0] = tmpMask;
			SBUtils.releaseArray(tempArray_mask);
		}
		tempArray_buf1[0] = buf1;
		SBUtils.releaseArray(tempArray_buf1);
		tempArray_path[0] = tmp;
		SBUtils.releaseArray(tempArray_path);
		if (SBDumper.Dumper != null)
			if (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
			{
				String[] tempArray_s1 = new String[1];
				ArrayHelper.initStrings(tempArray_s1,0);
				tempArray_s1[0] = "";
				ArrayHelper.concatTo("Path: ", SBStrUtils.utf8ToStr(path), tempArray_s1);
				String s1 = tempArray_s1[0];
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "SFTP", "SBSftp", "TElSFTPClient", "SendLStat", s1);
			}
		SBBufferUtils.sbMove(buf2, 0, FOutBuffer, 5, buf2 != null ? buf2.length : 0);
		byte[][] tempArray_buf2 = new byte[1][];
		ArrayHelper.initByteArrays(tempArray_buf2,0);
		tempArray_buf2[0] = buf2;
		SBUtils.releaseArray(tempArray_buf2);
		sendOnTransportLayer(buf2 != null ? buf2.length : 0, (byte)(7));
	}

	/**
	 * Builds SSH_FXP_LINK, type 21: id, both path strings and a boolean choosing a symbolic link.
	 */
	public final void sendLink(byte[] name1, byte[] name2, boolean setSymlink)
	{
		byte[] buf1;
		byte[] buf2;
		byte[] buf3;
		byte[][] tempArray_buf1 = new byte[1][];
		byte[][] tempArray_name1 = new byte[1][];
		byte[][] tempArray_name2 = new byte[1][];
		byte[][] tempArray_buf2 = new byte[1][];
		ArrayHelper.initByteArrays(tempArray_buf1,0);
		ArrayHelper.initByteArrays(tempArray_name1,0);
		ArrayHelper.initByteArrays(tempArray_name2,0);
		ArrayHelper.initByteArrays(tempArray_buf2,0);
		buf1 = SBBufferUtils.getByteArrayFromDWordBE(FCurrentID);
		name1 = SBSSHUtils.writeString(name1, false);
		name2 = SBSSHUtils.writeString(name2, false);
		buf2 = SBSSHUtils.writeBoolean(setSymlink);
		buf3 = SBBufferUtils.sbConcatArrays(buf1, name1, name2, buf2);
		tempArray_buf1[0] = buf1;
		SBUtils.releaseArray(tempArray_buf1);
		tempArray_name1[0] = name1;
		SBUtils.releaseArray(tempArray_name1);
		tempArray_name2[0] = name2;
		SBUtils.releaseArray(tempArray_name2);
		tempArray_buf2[0] = buf2;
		SBUtils.releaseArray(tempArray_buf2);
		SBBufferUtils.sbMove(buf3, 0, FOutBuffer, 5, buf3 != null ? buf3.length : 0);
		byte[][] tempArray_tmp = new byte[1][];
		ArrayHelper.initByteArrays(tempArray_tmp,0);
		tempArray_tmp[0] = buf3;
		SBUtils.releaseArray(tempArray_tmp);
		sendOnTransportLayer(buf3 != null ? buf3.length : 0, (byte)(21));
	}

	/**
	 * Builds SSH_FXP_MKDIR, type 14: id, path string and attributes; for a null argument default
	 * attributes are created and freed after encoding.
	 */
	public final void sendMkDir(byte[] path, TElSftpFileAttributes attributes)
	{
		byte[] buf1;
		byte[] buf2;
		byte[] buf3;
		byte[] tmp;
		int ntOpts;
		if (SBDumper.Dumper != null)
			if (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
			{
				String[] tempArray_s1 = new String[1];
				ArrayHelper.initStrings(tempArray_s1,0);
				tempArray_s1[0] = "";
				ArrayHelper.concatTo("Path: ", SBStrUtils.utf8ToStr(path), tempArray_s1);
				String s1 = tempArray_s1[0];
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "SFTP", "SBSftp", "TElSFTPClient", "SendMkDir", s1);
			}
		ntOpts = 0;
		if (attributes == null)
		{
			TElSftpFileAttributes[] tempArray_attributes = new TElSftpFileAttributes[] {attributes};
			SBSftpCommon.writeDefaultAttributes(tempArray_attributes);
			attributes = tempArray_attributes[0];
			ntOpts = 1;
		}
		// newer protocol versions carry the file type: directory
		if (Integer.compareUnsigned(FSFTPVersion, 3) > 0)
			attributes.setFileTypeByte((byte)2);
		buf1 = SBBufferUtils.getByteArrayFromDWordBE(FCurrentID);
		tmp = SBSSHUtils.writeString(path, false);
		buf2 = attributes.saveToBuffer(FSFTPVersion);
		buf3 = SBBufferUtils.sbConcatArrays(buf1, tmp, buf2);
		byte[][] tempArray_buf1 = new byte[1][];
		ArrayHelper.initByteArrays(tempArray_buf1,0);
		tempArray_buf1[0] = buf1;
		SBUtils.releaseArray(tempArray_buf1);
		byte[][] tempArray_path = new byte[1][];
		ArrayHelper.initByteArrays(tempArray_path,0);
		tempArray_path[0] = tmp;
		SBUtils.releaseArray(tempArray_path);
		byte[][] tempArray_buf2 = new byte[1][];
		ArrayHelper.initByteArrays(tempArray_buf2,0);
		tempArray_buf2[0] = buf2;
		SBUtils.releaseArray(tempArray_buf2);
		SBBufferUtils.sbMove(buf3, 0, FOutBuffer, 5, buf3 != null ? buf3.length : 0);
		if (ntOpts != 0)
		{
			Object[] tempArray_freeAndNil = new Object[] {attributes};
			SBUtils.freeAndNil(tempArray_freeAndNil);
			attributes = (TElSftpFileAttributes)tempArray_freeAndNil[0];
		}
		byte[][] tempArray_buf3 = new byte[1][];
		ArrayHelper.initByteArrays(tempArray_buf3,0);
		tempArray_buf3[0] = buf3;
		SBUtils.releaseArray(tempArray_buf3);
		sendOnTransportLayer(buf3 != null ? buf3.length : 0, (byte)(14));
	}

	/**
	 * Builds SSH_FXP_OPENDIR, type 11: id and path string.
	 */
	public final void sendOpenDir(byte[] path)
	{
		byte[] buf1;
		byte[] buf2;
		byte[] tmp;
		byte[][] tempArray_buf1 = new byte[1][];
		byte[][] tempArray_path = new byte[1][];
		byte[][] tempArray_buf2 = new byte[1][];
		if (SBDumper.Dumper != null)
			if (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
			{
				String[] tempArray_s1 = new String[1];
				ArrayHelper.initStrings(tempArray_s1,0);
				tempArray_s1[0] = "";
				ArrayHelper.concatTo("Path: ", SBStrUtils.utf8ToStr(path), tempArray_s1);
				String s1 = tempArray_s1[0];
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "SFTP", "SBSftp", "TElSFTPClient", "SendOpenDir", s1);
			}
		ArrayHelper.initByteArrays(tempArray_buf1,0);
		ArrayHelper.initByteArrays(tempArray_path,0);
		ArrayHelper.initByteArrays(tempArray_buf2,0);
		buf1 = SBBufferUtils.getByteArrayFromDWordBE(FCurrentID);
		tmp = SBSSHUtils.writeString(path, false);
		buf2 = SBBufferUtils.sbConcatArrays(buf1, tmp);
		tempArray_buf1[0] = buf1;
		SBUtils.releaseArray(tempArray_buf1);
		tempArray_path[0] = tmp;
		SBUtils.releaseArray(tempArray_path);
		SBBufferUtils.sbMove(buf2, 0, FOutBuffer, 5, buf2 != null ? buf2.length : 0);
		tempArray_buf2[0] = buf2;
		SBUtils.releaseArray(tempArray_buf2);
		sendOnTransportLayer(buf2 != null ? buf2.length : 0, (byte)(11));
	}

    /**
     * Builds SSH_FXP_OPEN, type 3, translating Flags into the wire fields. From version 5 the
     * packet carries a desired-access word and a separate flags word built from Flags and
     * SFTPv6Flags; older versions carry one flags word. Flags are queued for parseHandle before
     * the packet goes out.
     */
    public final void sendOpenFile(byte[] Path, int Flags, TElSftpFileAttributes Atts, int SFTPv6Flags) {
        int AccessField;
        int FlagsField;
        byte[] b1, b2, b3, b4;
        TElSftpFileAttributes atts2;

        boolean newAtts;

        if (1L - (SBUtils.getTimeLen() & 0xffffffffL) != 0L) {
            SBSftp.tickCounter();
        }
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
                    getInternalObjectID(),
                    "SFTP",
                    "SBSftp",
                    "TElSFTPClient",
                    "SendOpenFile",
                    "File: " + SBStrUtils.utf8ToStr(Path));
        }
        // composing fields; protocol versions 5 and later carry separate desired-access and flags fields

        if (Integer.compareUnsigned(FSFTPVersion, 5) >= 0) {
            // Desired access comes from FExtendedProperties unless auto-adjust is on, in which
            // case the low three bits of Flags are copied.
            if (!FExtendedProperties.getAutoAdjustDesiredAccess()) {
                AccessField = FExtendedProperties.getDesiredAccess();
            } else {
                if ((Flags & 0x01) == 0x01) {
                    AccessField = 0x01;
                } else {
                    AccessField = 0;
                }
                if ((Flags & 0x02) == 0x02) {
                    AccessField |= 0x02;
                }
                if ((Flags & 0x04) == 0x04) {
                    AccessField |= 0x04;
                }
            }

            // The low value of FlagsField comes from bits 0x80, 0x08 and 0x10 of Flags: 0x08 with
            // 0x10 gives 1, 0x10 alone 4, and none of the three gives 2.
            if ((Flags & 0x80) == 0x80) {
                if ((Flags & 0x10) == 0x10) {
                    FlagsField = 1;
                } else {
                    FlagsField = 3;
                }
            } else if ((Flags & 0x08) == 0x08) {
                if ((Flags & 0x10) == 0x10) {
                    FlagsField = 1;
                } else {
                    FlagsField = 0;
                }
            } else if ((Flags & 0x10) == 0x10) {
                FlagsField = 4;
            } else {
                FlagsField = 2;
            }

            // Bits of SFTPv6Flags and further Flags bits map onto higher FlagsField bits; three of
            // them are added only above version 5.
            if ((SFTPv6Flags & 0x0000000001) == 0x0000000001) {
                FlagsField |= 0x40;
            }
            if ((SFTPv6Flags & 0x0000000002) == 0x0000000002) {
                FlagsField |= 0x80;
            }
            if ((SFTPv6Flags & 0x0000000004) == 0x0000000004) {
                FlagsField |= 0x100;
            }
            if ((Flags & 0x04) == 0x04) {
                FlagsField |= 0x08;
            }
            if ((Flags & 0x100) == 0x100) {
                FlagsField |= 0x10;
            }
            if (Integer.compareUnsigned(FSFTPVersion, 5) > 0) {
                if ((SFTPv6Flags & 0x0000000008) == 0x0000000008) {
                    FlagsField |= 0x200;
                }
                if ((Flags & 0x200) == 0x200) {
                    FlagsField |= 0x400;
                }
                if ((Flags & 0x400) == 0x400) {
                    FlagsField |= 0x800;
                }
            }
            if ((Flags & 0x40) == 0x40) {
                FlagsField |= 0x20;
            }
        } else {
            // Before version 5 the low bits pass through, 0x10 and 0x20 only together with 0x08,
            // 0x80 maps to 0x08, and 0x40 only when FVersion is 16.
            if ((Flags & 0x01) == 0x01) {
                AccessField = 0x01;
            } else {
                AccessField = 0;
            }
            if ((Flags & 0x02) == 0x02) {
                AccessField |= 0x02;
            }
            if ((Flags & 0x04) == 0x04) {
                AccessField |= 0x04;
            }
            if ((Flags & 0x08) == 0x08) {
                AccessField |= 0x08;
                if ((Flags & 0x10) == 0x10) {
                    AccessField |= 0x10;
                }
                if ((Flags & 0x20) == 0x20) {
                    AccessField |= 0x20;
                }
            }
            if ((Flags & 0x80) == 0x80) {
                AccessField |= 0x08;
            }
            if ((FVersion == 16) && ((Flags & 0x40) == 0x40)) {
                AccessField |= 0x40;
            }
            FlagsField = 0;
        }

        // packet

        if (Atts == null) {
            TElSftpFileAttributes[] attsRef = {Atts};
            SBSftpCommon.writeDefaultAttributes(attsRef);
            atts2 = attsRef[0];
            newAtts = true;
        } else {
            atts2 = Atts;
            newAtts = false;
        }
        // The file type is set on the attributes object, a caller's object included.
        atts2.setFileType(TSBSftpFileType.ftFile);

        // Queued before the packet is built; parseHandle or parseStatus pops it in the same order.
        pushOpenRequest(Flags);

        // write ID

        b1 = SBBufferUtils.getByteArrayFromDWordBE(FCurrentID);

        // write filename

        b2 = SBSSHUtils.writeString(Path, false);

        // write desired access

        b3 = SBBufferUtils.getByteArrayFromDWordBE(AccessField);

        // compose packet

        b4 = SBBufferUtils.sbConcatArrays(b1, b2, b3);
        SBUtils.releaseArray(new byte[][] {b1});
        SBUtils.releaseArray(new byte[][] {b2});
        SBUtils.releaseArray(new byte[][] {b3});

        // write flags

        if (Integer.compareUnsigned(FSFTPVersion, 5) >= 0) {
            // The separate flags word exists only from version 5.
            b1 = SBBufferUtils.getByteArrayFromDWordBE(FlagsField);
            b2 = SBBufferUtils.sbConcatArrays(b4, b1);
            SBUtils.releaseArray(new byte[][] {b4});
            SBUtils.releaseArray(new byte[][] {b1});
        } else {
            b2 = b4;
        }

        // write attributes

        b3 = atts2.saveToBuffer(FSFTPVersion);
        b1 = SBBufferUtils.sbConcatArrays(b2, b3);
        SBUtils.releaseArray(new byte[][] {b2});
        SBUtils.releaseArray(new byte[][] {b3});

        if (newAtts) {
            Object[] attsRef = {atts2};
            SBUtils.freeAndNil(attsRef);
        }

        // store and send

        SBBufferUtils.sbMove(b1, 0, FOutBuffer, 5, b1 == null ? 0 : b1.length);
        int VarTmpArrayLength0 = b1 == null ? 0 : b1.length;
        SBUtils.releaseArray(new byte[][] {b1});
        sendOnTransportLayer(VarTmpArrayLength0, (byte) 3);
    }

    /**
     * Builds SSH_FXP_READ, type 5: id, handle string, 64-bit offset and 32-bit length;
     * OriginalOffset and LocalOffset do not enter the packet.
     */
    public final void sendRead(byte[] Handle, long Offset, long OriginalOffset, int DesiredLength, int LocalOffset) {
        byte[] bb1, bb2, bb3, bb4;

        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
                    getInternalObjectID(),
                    "SFTP",
                    "SBSftp",
                    "TElSFTPClient",
                    "SendRead",
                    "Offset: " + SBStrUtils.intToStr(Offset) + ", length: " + SBStrUtils.intToStr(DesiredLength));
        }

        // write handle
        bb1 = SBBufferUtils.getByteArrayFromDWordBE(FCurrentID);
        bb2 = SBSSHUtils.writeString(Handle, false);

        // write offset
        bb3 = SBBufferUtils.getByteArrayFromInt64BE(Offset);

        // write length
        int desiredLength = DesiredLength;
        bb4 = SBBufferUtils.getByteArrayFromDWordBE(desiredLength);

        // compose packet
        byte[] x = SBBufferUtils.sbConcatArrays(bb1, bb2, bb3, bb4);
        SBUtils.releaseArray(new byte[][] {bb1});
        SBUtils.releaseArray(new byte[][] {bb2});
        SBUtils.releaseArray(new byte[][] {bb3});
        SBUtils.releaseArray(new byte[][] {bb4});

        // store and send
        SBBufferUtils.sbMove(x, 0, FOutBuffer, 5, x == null ? 0 : x.length);
        int VarTmpArrayLength8 = x == null ? 0 : x.length;
        SBUtils.releaseArray(new byte[][] {x});
        sendOnTransportLayer(VarTmpArrayLength8, (byte) 5);
    }

    public final void sendReadDir(byte[] Handle) {
        // sends a request read entries in the current dir
        byte[] b1, b2, b3;
        b1 = SBBufferUtils.getByteArrayFromDWordBE(FCurrentID);
        b2 = SBSSHUtils.writeString(Handle, false);
        b3 = SBBufferUtils.sbConcatArrays(b1, b2);
        SBUtils.releaseArray(new byte[][] {b1});
        SBUtils.releaseArray(new byte[][] {b2});

        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
                    getInternalObjectID(),
                    "SFTP",
                    "SBSftp",
                    "TElSFTPClient",
                    "SendReadDir",
                    "Handle: " + SBBufferUtils.binaryToString(Handle));
        }

        SBBufferUtils.sbMove(b3, 0, FOutBuffer, 5, b3 == null ? 0 : b3.length);
        int VarTmpArrayLength12 = b3 == null ? 0 : b3.length;
        SBUtils.releaseArray(new byte[][] {b3});
        sendOnTransportLayer(VarTmpArrayLength12, (byte) 12);
    }

    public final void sendReadlink(byte[] Path) {
        byte[] b1, b2, b3;
        // sends a request to read the target of a symbolic link
        b1 = SBBufferUtils.getByteArrayFromDWordBE(FCurrentID);
        b2 = SBSSHUtils.writeString(Path, false);
        b3 = SBBufferUtils.sbConcatArrays(b1, b2);
        SBUtils.releaseArray(new byte[][] {b1});
        SBUtils.releaseArray(new byte[][] {b2});

        SBBufferUtils.sbMove(b3, 0, FOutBuffer, 5, b3 == null ? 0 : b3.length);
        int VarTmpArrayLength13 = b3 == null ? 0 : b3.length;
        SBUtils.releaseArray(new byte[][] {b3});
        sendOnTransportLayer(VarTmpArrayLength13, (byte) 19);
    }

    /**
     * Builds SSH_FXP_REALPATH, type 16: id and path; above version 5 a control byte follows when
     * compose parts are given or Control is not ordinal 0, then each compose part as an encoded
     * string.
     */
    public final void sendRealPath(byte[] Path, TSBSftpRealpathControl Control, TElStringList ComposePath) {
        byte[] b1, b2, b3, b4, b5;
        int i;
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
                    getInternalObjectID(),
                    "SFTP",
                    "SBSftp",
                    "TElSFTPClient",
                    "SendRealPath",
                    "Path: " + SBStrUtils.utf8ToStr(Path));
        }
        b1 = SBBufferUtils.getByteArrayFromDWordBE(FCurrentID);
        b2 = SBSSHUtils.writeString(Path, false);
        b3 = SBBufferUtils.sbConcatArrays(b1, b2);
        SBUtils.releaseArray(new byte[][] {b1});
        SBUtils.releaseArray(new byte[][] {b2});
        if (Integer.compareUnsigned(FSFTPVersion, 5) > 0) {
            if ((ComposePath != null) && (ComposePath.getCount() > 0)) {
                b2 = SBBufferUtils.sbConcatArrays(b3, (byte) (SBSftpCommon.realPathControlToByte(Control) & 0xff));
                SBUtils.releaseArray(new byte[][] {b3});
                for (i = 0; i <= ComposePath.getCount() - 1; i++) {

                    b4 = encodeString(ComposePath.getString(i));
                    b5 = SBSSHUtils.writeString(b4, false);
                    b3 = SBBufferUtils.sbConcatArrays(b2, b5);

                    SBUtils.releaseArray(new byte[][] {b2});
                    SBUtils.releaseArray(new byte[][] {b4});
                    SBUtils.releaseArray(new byte[][] {b5});

                    b2 = b3;
                }
            } else if (Control.fpcOrdinal() != 0) {
                b2 = SBBufferUtils.sbConcatArrays(b3, (byte) (SBSftpCommon.realPathControlToByte(Control) & 0xff));
                SBUtils.releaseArray(new byte[][] {b3});
                b3 = b2;
            }

        }

        SBBufferUtils.sbMove(b3, 0, FOutBuffer, 5, b3 == null ? 0 : b3.length);
        int VarTmpArrayLength14 = b3 == null ? 0 : b3.length;
        SBUtils.releaseArray(new byte[][] {b3});
        sendOnTransportLayer(VarTmpArrayLength14, (byte) 16);
    }

    /**
     * Builds SSH_FXP_REMOVE, type 13: id and path; the id is also returned through ID for the
     * removal manager.
     */
    public final void sendRemoveFile(byte[] Path, int[] ID) {
        byte[] b1, b2, b3;
        ID[0] = FCurrentID;
        b1 = SBBufferUtils.getByteArrayFromDWordBE(ID[0]);
        b2 = SBSSHUtils.writeString(Path, false);
        b3 = SBBufferUtils.sbConcatArrays(b1, b2);
        SBUtils.releaseArray(new byte[][] {b1});
        SBUtils.releaseArray(new byte[][] {b2});
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
                    getInternalObjectID(),
                    "SFTP",
                    "SBSftp",
                    "TElSFTPClient",
                    "SendRemoveFile",
                    "File: " + SBStrUtils.utf8ToStr(Path));
        }

        SBBufferUtils.sbMove(b3, 0, FOutBuffer, 5, b3 == null ? 0 : b3.length);
        int VarTmpArrayLength15 = b3 == null ? 0 : b3.length;
        SBUtils.releaseArray(new byte[][] {b3});
        sendOnTransportLayer(VarTmpArrayLength15, (byte) 13);
    }

    /**
     * Builds SSH_FXP_RENAME, type 18: id, old and new path strings, plus the rename flags above
     * version 4.
     */
    public final void sendRenameFile(byte[] OldPath, byte[] NewPath) {

        byte[] b1, b2, b3, b4, b5;
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
                    getInternalObjectID(),
                    "SFTP",
                    "SBSftp",
                    "TElSFTPClient",
                    "SendRenameFile",
                    "Old path: " + SBStrUtils.utf8ToStr(OldPath) + ", new path: " + SBStrUtils.utf8ToStr(NewPath));
        }
        b1 = SBBufferUtils.getByteArrayFromDWordBE(FCurrentID);
        b2 = SBSSHUtils.writeString(OldPath, false);
        b3 = SBSSHUtils.writeString(NewPath, false);
        b4 = SBBufferUtils.sbConcatArrays(b1, b2, b3);
        SBUtils.releaseArray(new byte[][] {b1});
        SBUtils.releaseArray(new byte[][] {b2});
        SBUtils.releaseArray(new byte[][] {b3});
        if (Integer.compareUnsigned(FSFTPVersion, 4) > 0) {
            b5 = SBBufferUtils.getByteArrayFromDWordBE(FExtendedProperties.getRenameFlagsUInt32());
            b1 = SBBufferUtils.sbConcatArrays(b4, b5);
            SBUtils.releaseArray(new byte[][] {b4});
            SBUtils.releaseArray(new byte[][] {b5});

            b4 = b1;
        }

        SBBufferUtils.sbMove(b4, 0, FOutBuffer, 5, b4 == null ? 0 : b4.length);
        int VarTmpArrayLength16 = b4 == null ? 0 : b4.length;
        SBUtils.releaseArray(new byte[][] {b4});
        sendOnTransportLayer(VarTmpArrayLength16, (byte) 18);
    }

	public final void sendRmDir(byte[] name)
	{
		byte[] buffer1 = null;
		byte[] buffer2 = null;
		byte[] buffer3 = null;
		byte[][] holder = null;
		String[] text = null;
		int len = 0;
		buffer1 = SBBufferUtils.getByteArrayFromDWordBE(FCurrentID);
		buffer2 = SBSSHUtils.writeString(name, false);
		buffer3 = SBBufferUtils.sbConcatArrays(buffer1, buffer2);

		// buffers are released through a one-element holder array
		holder = new byte[1][];
		ArrayHelper.initByteArrays(holder, 0);
		holder[0] = buffer1;
		SBUtils.releaseArray(holder);
		holder = new byte[1][];
		ArrayHelper.initByteArrays(holder, 0);
		holder[0] = buffer2;
		SBUtils.releaseArray(holder);

		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			text = new String[1];
			ArrayHelper.initStrings(text, 0);
			text[0] = "";
			ArrayHelper.concatPair("Path: ", SBStrUtils.utf8ToStr(name), text);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SFTP", "SBSftp", "TElSFTPClient", "SendRmDir", text[0]);
		}

		// payload goes after the 4-byte packet length and the 1-byte packet type
		len = buffer3 != null ? buffer3.length : 0;
		SBBufferUtils.sbMove(buffer3, 0, FOutBuffer, 5, len);
		holder = new byte[1][];
		ArrayHelper.initByteArrays(holder, 0);
		holder[0] = buffer3;
		SBUtils.releaseArray(holder);

		// SSH_FXP_RMDIR
		sendOnTransportLayer(len, (byte)15);
	}

	/**
	 * Builds SSH_FXP_SETSTAT: id, path string and attributes encoded for the negotiated version.
	 */
	public final void sendSetStat(byte[] name, TElSftpFileAttributes attributes)
	{
		byte[] buffer1 = null;
		byte[] buffer2 = null;
		byte[] buffer3 = null;
		byte[] buffer4 = null;
		byte[][] holder = null;
		String[] text = null;
		int len = 0;
		buffer1 = SBBufferUtils.getByteArrayFromDWordBE(FCurrentID);
		buffer2 = SBSSHUtils.writeString(name, false);
		buffer3 = attributes.saveToBuffer(FSFTPVersion);
		buffer4 = SBBufferUtils.sbConcatArrays(buffer1, buffer2, buffer3);
		holder = new byte[1][];
		ArrayHelper.initByteArrays(holder, 0);
		holder[0] = buffer3;
		SBUtils.releaseArray(holder);
		holder = new byte[1][];
		ArrayHelper.initByteArrays(holder, 0);
		holder[0] = buffer1;
		SBUtils.releaseArray(holder);
		holder = new byte[1][];
		ArrayHelper.initByteArrays(holder, 0);
		holder[0] = buffer2;
		SBUtils.releaseArray(holder);

		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			text = new String[1];
			ArrayHelper.initStrings(text, 0);
			text[0] = "";
			ArrayHelper.concatPair("Path: ", SBStrUtils.utf8ToStr(name), text);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SFTP", "SBSftp", "TElSFTPClient", "SendSetStat", text[0]);
		}

		len = buffer4 != null ? buffer4.length : 0;
		SBBufferUtils.sbMove(buffer4, 0, FOutBuffer, 5, len);
		holder = new byte[1][];
		ArrayHelper.initByteArrays(holder, 0);
		holder[0] = buffer4;
		SBUtils.releaseArray(holder);

		// SSH_FXP_SETSTAT
		sendOnTransportLayer(len, (byte)9);
	}

	public final void sendStat(byte[] name)
	{
		byte[] buffer1 = null;
		byte[] buffer2 = null;
		byte[] buffer3 = null;
		byte[] buffer4 = null;
		byte[][] holder = null;
		String[] text = null;
		boolean isVersion3OrLower = false;
		int len = 0;

		buffer1 = SBBufferUtils.getByteArrayFromDWordBE(FCurrentID);
		buffer2 = SBSSHUtils.writeString(name, false);
		isVersion3OrLower = Integer.compareUnsigned(FSFTPVersion, 3) <= 0;

		if (isVersion3OrLower)
		{
			buffer3 = SBBufferUtils.sbConcatArrays(buffer1, buffer2);
		}
		else
		{
			// later versions append the requested attribute flags
			buffer4 = SBBufferUtils.getByteArrayFromDWordBE(FExtendedProperties.requestAttributesByVersion(FSFTPVersion));
			buffer3 = SBBufferUtils.sbConcatArrays(buffer1, buffer2, buffer4);
			holder = new byte[1][];
			ArrayHelper.initByteArrays(holder, 0);
			holder[0] = buffer4;
			SBUtils.releaseArray(holder);
		}

		holder = new byte[1][];
		ArrayHelper.initByteArrays(holder, 0);
		holder[0] = buffer1;
		SBUtils.releaseArray(holder);
		holder = new byte[1][];
		ArrayHelper.initByteArrays(holder, 0);
		holder[0] = buffer2;
		SBUtils.releaseArray(holder);

		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			text = new String[1];
			ArrayHelper.initStrings(text, 0);
			text[0] = "";
			ArrayHelper.concatPair("Path: ", SBStrUtils.utf8ToStr(name), text);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SFTP", "SBSftp", "TElSFTPClient", "SendStat", text[0]);
		}

		len = buffer3 != null ? buffer3.length : 0;
		SBBufferUtils.sbMove(buffer3, 0, FOutBuffer, 5, len);
		holder = new byte[1][];
		ArrayHelper.initByteArrays(holder, 0);
		holder[0] = buffer3;
		SBUtils.releaseArray(holder);

		// SSH_FXP_STAT
		sendOnTransportLayer(len, (byte)17);
	}

	/**
	 * srcName is written before dstName; createSymLink passes Destination then Name.
	 */
	public final void sendSymlink(byte[] srcName, byte[] dstName)
	{
		byte[] buffer1 = null;
		byte[] buffer2 = null;
		byte[] buffer3 = null;
		byte[] buffer4 = null;
		byte[][] holder = null;
		int len = 0;
		buffer1 = SBBufferUtils.getByteArrayFromDWordBE(FCurrentID);
		buffer2 = SBSSHUtils.writeString(srcName, false);
		buffer3 = SBSSHUtils.writeString(dstName, false);
		buffer4 = SBBufferUtils.sbConcatArrays(buffer1, buffer2, buffer3);
		holder = new byte[1][];
		ArrayHelper.initByteArrays(holder, 0);
		holder[0] = buffer3;
		SBUtils.releaseArray(holder);
		holder = new byte[1][];
		ArrayHelper.initByteArrays(holder, 0);
		holder[0] = buffer1;
		SBUtils.releaseArray(holder);
		holder = new byte[1][];
		ArrayHelper.initByteArrays(holder, 0);
		holder[0] = buffer2;
		SBUtils.releaseArray(holder);
		len = buffer4 != null ? buffer4.length : 0;
		SBBufferUtils.sbMove(buffer4, 0, FOutBuffer, 5, len);
		holder = new byte[1][];
		ArrayHelper.initByteArrays(holder, 0);
		holder[0] = buffer4;
		SBUtils.releaseArray(holder);

		// SSH_FXP_SYMLINK
		sendOnTransportLayer(len, (byte)20);
	}

	/**
	 * Builds the unblock packet: id, handle string, 64-bit offset and 64-bit length.
	 */
	public final void sendUnblock(byte[] aHandle, long aOffset, long aLength)
	{
		byte[] buffer1 = null;
		byte[] buffer2 = null;
		byte[] buffer3 = null;
		byte[] buffer4 = null;
		byte[] buffer5 = null;
		byte[][] holder = null;
		int len = 0;
		buffer1 = SBBufferUtils.getByteArrayFromDWordBE(FCurrentID);
		buffer2 = SBSSHUtils.writeString(aHandle, false);
		buffer3 = SBBufferUtils.getByteArrayFromInt64BE(aOffset);
		buffer4 = SBBufferUtils.getByteArrayFromInt64BE(aLength);
		buffer5 = SBBufferUtils.sbConcatArrays(buffer1, buffer2, buffer3, buffer4);
		holder = new byte[1][];
		ArrayHelper.initByteArrays(holder, 0);
		holder[0] = buffer1;
		SBUtils.releaseArray(holder);
		holder = new byte[1][];
		ArrayHelper.initByteArrays(holder, 0);
		holder[0] = buffer2;
		SBUtils.releaseArray(holder);
		holder = new byte[1][];
		ArrayHelper.initByteArrays(holder, 0);
		holder[0] = buffer3;
		SBUtils.releaseArray(holder);
		holder = new byte[1][];
		ArrayHelper.initByteArrays(holder, 0);
		holder[0] = buffer4;
		SBUtils.releaseArray(holder);
		len = buffer5 != null ? buffer5.length : 0;
		SBBufferUtils.sbMove(buffer5, 0, FOutBuffer, 5, len);
		holder = new byte[1][];
		ArrayHelper.initByteArrays(holder, 0);
		holder[0] = buffer5;
		SBUtils.releaseArray(holder);

		// SSH_FXP_UNBLOCK
		sendOnTransportLayer(len, (byte)23);
	}

	/**
	 * Encodes the vendor-id extension and sends it through extensionCmd with its own type name.
	 */
	public final boolean sendVendorID(TElSftpVendorIDExtension aExt)
	{
		boolean result = false;
		aExt.saveToBuffer();
		result = extensionCmd(SBUtils.stringOfBytes(aExt.getExtType()), aExt.getExtData());
		return result;
	}

	public final void sendVendorIDSync(TElSftpVendorIDExtension aExt)
	{
		if (!getSynchronousMode())
			throw new EElSFTPError(120848, "SFTP Client is not in synchronous mode", (byte)0);

		FLastSyncError = 0;

		if (!sendVendorID(aExt))
			throw new EElSFTPError(FLastSyncError, FLastSyncComment, (byte)0);

	}

	/**
	 * Builds the SSH_FXP_WRITE header in FOutBuffer: id, handle string, 64-bit offset and 32-bit
	 * size. The size bytes of aBuffer from offs go out as the data part through the five-argument
	 * sendOnTransportLayer, so they are never copied into FOutBuffer.
	 */
	public final void sendWrite(byte[] aHandle, long offset, byte[] aBuffer, int offs, int size, int[] aID)
	{
		byte[] buffer1 = null;
		byte[] buffer2 = null;
		byte[] buffer3 = null;
		byte[] buffer4 = null;
		byte[] buffer5 = null;
		byte[][] holder = null;
		String[] text = null;
		String[] parts = null;
		int len = 0;

		// aID gets the id before it advances; the transfer manager matches the write status
		// against it.
		aID[0] = FCurrentID;

		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			text = new String[1];
			ArrayHelper.initStrings(text, 0);
			text[0] = "";
			parts = new String[4];
			ArrayHelper.initStrings(parts, 0);
			parts[0] = "Offset: ";
			parts[1] = SBStrUtils.intToStr(offset);
			parts[2] = ", length: ";
			parts[3] = SBStrUtils.intToStr(size);
			ArrayHelper.concatParts(text, parts);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SFTP", "SBSftp", "TElSFTPClient", "SendWrite", text[0]);
		}

		buffer1 = SBBufferUtils.getByteArrayFromDWordBE(FCurrentID);
		buffer2 = SBSSHUtils.writeString(aHandle, false);
		buffer3 = SBBufferUtils.getByteArrayFromInt64BE(offset);
		buffer4 = SBBufferUtils.getByteArrayFromDWordBE(size);
		buffer5 = SBBufferUtils.sbConcatArrays(buffer1, buffer2, buffer3, buffer4);

		holder = new byte[1][];
		ArrayHelper.initByteArrays(holder, 0);
		holder[0] = buffer1;
		SBUtils.releaseArray(holder);
		holder = new byte[1][];
		ArrayHelper.initByteArrays(holder, 0);
		holder[0] = buffer2;
		SBUtils.releaseArray(holder);
		holder = new byte[1][];
		ArrayHelper.initByteArrays(holder, 0);
		holder[0] = buffer3;
		SBUtils.releaseArray(holder);
		holder = new byte[1][];
		ArrayHelper.initByteArrays(holder, 0);
		holder[0] = buffer4;
		SBUtils.releaseArray(holder);
		len = buffer5 != null ? buffer5.length : 0;
		SBBufferUtils.sbMove(buffer5, 0, FOutBuffer, 5, len);
		holder = new byte[1][];
		ArrayHelper.initByteArrays(holder, 0);
		holder[0] = buffer5;
		SBUtils.releaseArray(holder);

		// SSH_FXP_WRITE; the data itself is passed separately
		sendOnTransportLayer(len, aBuffer, offs, size, (byte)6);
	}

	/**
	 * Sends SSH_FXP_SETSTAT by path; in synchronous mode the status reply ends the wait through
	 * doSuccess or doError.
	 */
	public final boolean setAttributes(String name, TElSftpFileAttributes attributes)
	{
		boolean result = false;
		byte[] srcStr = null;
		result = false;

		if (!getActive())
		{
			doError(120849, "SFTP component not connected");
			return result;
		}

		srcStr = encodeString(name);
		sendSetStat(srcStr, attributes);

		if (getSynchronousMode())
		{
			FSyncRequest = TElSftpOperation.soSetAttributes;

			while (FSyncRequest.fpcOrdinal() != FSyncRequestComplete.fpcOrdinal())
			{
				if (!getMessageLoop().invoke())
					break;

				SBThreading.sleep(0);
			}

			FSyncRequestComplete = FSyncRequest = TElSftpOperation.soNone;

			if (FLastSyncError != 0)
				return result;
		}

		result = true;
		return result;
	}

	/**
	 * Sends SSH_FXP_FSETSTAT for an open handle, waiting the same way as setAttributes.
	 */
	public final boolean setAttributesByHandle(byte[] handle, TElSftpFileAttributes attributes)
	{
		boolean result = false;
		result = false;

		if (!getActive())
		{
			doError(120849, "SFTP component not connected");
			return result;
		}

		sendFSetStat(handle, attributes);

		if (getSynchronousMode())
		{
			FSyncRequest = TElSftpOperation.soSetAttributes;

			while (FSyncRequest.fpcOrdinal() != FSyncRequestComplete.fpcOrdinal())
			{
				if (!getMessageLoop().invoke())
					break;

				SBThreading.sleep(0);
			}

			FSyncRequestComplete = FSyncRequest = TElSftpOperation.soNone;

			if (FLastSyncError != 0)
				return result;
		}

		result = true;
		return result;
	}

	public final void setAttributesByHandleSync(byte[] aHandle, TElSftpFileAttributes aAttrs)
	{
		if (!getSynchronousMode())
			throw new EElSFTPError(120848, "SFTP Client is not in synchronous mode", (byte)0);

		FLastSyncError = 0;

		if (!setAttributesByHandle(aHandle, aAttrs))
			throw new EElSFTPError(FLastSyncError, FLastSyncComment, (byte)0);

	}

	public final void setAttributesSync(String name, TElSftpFileAttributes attributes)
	{
		if (!getSynchronousMode())
			throw new EElSFTPError(120848, "SFTP Client is not in synchronous mode", (byte)0);

		FLastSyncError = 0;

		if (!setAttributes(name, attributes))
			throw new EElSFTPError(FLastSyncError, FLastSyncComment, (byte)0);

	}

	public void setAutoAdjustTransferBlock(boolean value) {
		FAutoAdjustTransferBlock = value;
	}

	/**
	 * Replaces the first matching handle's Cache with a clone of buffer; unknown handles are
	 * ignored.
	 */
	public final void setCacheForTextHandle(byte[] handle, byte[] buffer)
	{
		int i = 0;

		for (i = 0; i <= FTextHandles.getCount() - 1; i++)
			if (SBBufferUtils.compareContent(handle, ((TSBSftpTextHandleInfo)FTextHandles.getItem(i)).Handle))
			{
				((TSBSftpTextHandleInfo)FTextHandles.getItem(i)).Cache = SBBufferUtils.cloneArray(buffer);
				return;
			}
	}

	/**
	 * Replaces the first matching handle's DecodedCache with a clone of buffer; unknown handles
	 * are ignored.
	 */
	public final void setDecodedCacheForTextHandle(byte[] handle, byte[] buffer)
	{
		int i = 0;

		for (i = 0; i <= FTextHandles.getCount() - 1; i++)
			if (SBBufferUtils.compareContent(handle, ((TSBSftpTextHandleInfo)FTextHandles.getItem(i)).Handle))
			{
				((TSBSftpTextHandleInfo)FTextHandles.getItem(i)).DecodedCache = SBBufferUtils.cloneArray(buffer);
				return;
			}
	}

	public void setDownloadBlockSize(int value) {
		FDownloadBlockSize = value;
	}

	/**
	 * Copies the values into the owned properties object instead of replacing the reference.
	 */
	public final void setExtendedProperties(TElSftpExtendedProperties newProps)
	{
		FExtendedProperties.assign(newProps);
	}

	public void setLocalNewLineConvention(byte[] value) {
		FLocalNewLineConvention = value;
	}

	public final void setMessageLoop(TSBSftpMessageLoopEvent value)
	{
		TSBSftpMessageLoopEvent evl = null;

		evl = new TSBSftpMessageLoopEvent();
		value.fpcDeepCopy(evl);

		// an unassigned handler falls back to the built-in message loop
		if (evl.method.method != null)
			evl.fpcDeepCopy(FMessageLoop);
		else
			new TSBSftpMessageLoopEvent(this, "intMessageLoop", new Class[0]).fpcDeepCopy(FMessageLoop);
	}

	/**
	 * Ignored once a version above 3 is negotiated. openInternal resets the value to CRLF at each
	 * connect and parseVersion may replace it, so a value set before connecting does not survive;
	 * it takes effect when set after connecting at version 3 or lower.
	 */
	public final void setNewLineConvention(byte[] value) {
		if (Integer.compareUnsigned(FSFTPVersion, 3) > 0)
			return;

		FNewLineConvention = value;
	}

	public void setOnAbsolutePath(TSBSftpAbsolutePathEvent value) {
		value.fpcDeepCopy(FOnAbsolutePath);
	}

	public void setOnAvailableSpace(TSBSftpAvailableSpaceEvent value) {
		value.fpcDeepCopy(FOnAvailableSpace);
	}

	public void setOnBlockTransferPrepared(TSBSftpBlockTransferPreparedEvent value) {
		value.fpcDeepCopy(FOnBlockTransferPrepared);
	}

	public void setOnCloseConnection(TNotifyEvent value) {
		value.fpcDeepCopy(FOnCloseConnection);
	}

	public void setOnData(TSBSftpDataEvent value) {
		value.fpcDeepCopy(FOnData);
	}

	public void setOnDirectoryListing(TSBSftpDirectoryListingEvent value) {
		value.fpcDeepCopy(FOnDirectoryListing);
	}

	public void setOnError(TSBSftpErrorEvent value) {
		value.fpcDeepCopy(FOnError);
	}

	public void setOnExtendedReply(TSBSftpDataEvent value) {
		value.fpcDeepCopy(FOnExtendedReply);
	}

	public void setOnFileAttributes(TSBSftpFileAttributesEvent value) {
		value.fpcDeepCopy(FOnFileAttributes);
	}

	public void setOnFileHash(TSBSftpFileHashEvent value) {
		value.fpcDeepCopy(FOnFileHash);
	}

	public void setOnName(TSBSftpNameEvent value) {
		value.fpcDeepCopy(FOnName);
	}

	public void setOnOpenConnection(TNotifyEvent value) {
		value.fpcDeepCopy(FOnOpenConnection);
	}

    public void setOnOpenFile(TSBSftpFileOpenEvent value) {
        value.fpcDeepCopy(FOnOpenFile);
    }

    public void setOnProgress(TSBProgressEvent value) {
        value.fpcDeepCopy(FOnProgress);
    }

    public void setOnStatVFS(TSBSftpStatvfsEvent value) {
        value.fpcDeepCopy(FOnStatVFS);
    }

    public void setOnSuccess(TSBSftpSuccessEvent value) {
        value.fpcDeepCopy(FOnSuccess);
    }

    public void setOnTransferCompleted(TSBSftpTransferCompletedEvent value) {
        value.fpcDeepCopy(FOnTransferCompleted);
    }

    public void setOnVersionSelect(TSBSftpVersionSelectEvent value) {
        value.fpcDeepCopy(FOnVersionSelect);
    }

    public void setOperationErrorHandling(TSBOperationErrorHandling value) {
        FOperationErrorHandling = value;
    }

    public void setPipelineLength(int value) {
        FPipelineLength = value;
    }

    /**
     * Stores the next remote write offset of the first matching text handle; unknown handles are
     * ignored.
     */
    public final void setRealOffsetForTextHandle(byte[] handle, long offset) {
        int count = FTextHandles.getCount();
        int i = -1;
        if (count - 1 >= 0) {
            do {
                i++;
                if (SBBufferUtils.compareContent(handle, ((TSBSftpTextHandleInfo)FTextHandles.getItem(i)).Handle)) {
                    ((TSBSftpTextHandleInfo)FTextHandles.getItem(i)).RealOffset = offset;
                    return;
                }
            } while ((count - 1) > i);
        }
    }

    /**
     * An empty value frees the converter pair; otherwise the pair is created on first use with
     * "unicode" on the local side, and both are pointed at the new charset.
     */
    public final void setRemoteCharset(String value) {
        if (value == null || value.length() == 0) {
            if (FRemoteEncodingToLocal != null) {
                Object[] toLocalHolder = new Object[]{FRemoteEncodingToLocal};
                SBUtils.freeAndNil(toLocalHolder);
                FRemoteEncodingToLocal = (TPlConverter)toLocalHolder[0];
                Object[] fromLocalHolder = new Object[]{FRemoteEncodingFromLocal};
                SBUtils.freeAndNil(fromLocalHolder);
                FRemoteEncodingFromLocal = (TPlConverter)fromLocalHolder[0];
            }
            FRemoteCharset = "";
        } else {
            if (FRemoteEncodingToLocal == null) {
                FRemoteEncodingToLocal = new TPlConverter();
                FRemoteEncodingFromLocal = new TPlConverter();
                FRemoteEncodingToLocal.setDstCharsetName("unicode");
                FRemoteEncodingFromLocal.setSrcCharsetName("unicode");
            }
            FRemoteCharset = value;
            FRemoteEncodingToLocal.setSrcCharsetName(value);
            FRemoteEncodingFromLocal.setDstCharsetName(value);
        }
    }

    public void setSBB3Compatible(boolean value) {
        FSBB3Compatible = value;
    }

    /**
     * Resizes both buffers only while not connected and only to a new value above 65535; any other
     * value is ignored.
     */
    public final void setSftpBufferSize(int value) {
        if (FSftpBufferSize != value && !getActive() && value > 65535) {
            FSftpBufferSize = value;
            FInBuffer = (byte[]) ArrayHelper.resize(FInBuffer, new byte[FSftpBufferSize], false, true);
            FOutBuffer = (byte[]) ArrayHelper.resize(FOutBuffer, new byte[FSftpBufferSize], false, true);
        }
    }

    public final void setSynchronousMode(boolean value) {
        FSynchronousMode = value;
    }

    /**
     * Unbinds the previous tunnel's events, forgets the old channel and binds the new tunnel's
     * open, close and error events; a subsystem tunnel is set to the "sftp" subsystem.
     */
    public final void setTunnel(TElCustomSSHTunnel value) {
        if ((FTunnel != value) && ((FTunnel != null))) {
            FTunnel.setOnOpen(new TTunnelEvent());
            FTunnel.setOnClose(new TTunnelEvent());
            FTunnel.setOnError(new TTunnelErrorEvent());
        }

        FTunnelConnection = null;
        FTunnel = value;

        if (FTunnel != null) {
            FTunnel.setOnOpen(new TTunnelEvent(this, "handleTunnelOpen", new Class[] { DestructibleObject.class, TElSSHTunnelConnection.class }));
            FTunnel.setOnClose(new TTunnelEvent(this, "handleTunnelClose", new Class[] { DestructibleObject.class, TElSSHTunnelConnection.class }));
            FTunnel.setOnError(new TTunnelErrorEvent(this, "handleTunnelError", new Class[] { DestructibleObject.class, int.class, DestructibleObject.class }));

            if (FTunnel instanceof TElSubsystemSSHTunnel) {
                ((TElSubsystemSSHTunnel)FTunnel).setSubsystem("sftp");
            }
        }
    }

    public void setUploadBlockSize(int value) {
        FUploadBlockSize = value;
    }

    public void setUseUTF8(boolean value) {
        FUseUTF8 = value;
    }

    public void setUseUTF8OnV3(boolean value) {
        FUseUTF8OnV3 = value;
    }

    public void setVersions(short value) {
        FVersions = value;
    }

    /**
     * Sends the text-seek extension with the handle string and a 64-bit position; versions below 4
     * report 120845 and return false.
     */
    public final boolean textSeek(byte[] handle, long pos) {
        boolean result = false;
        if (!getActive()) {
            doError(120849, "SFTP component not connected");
        } else {
            // text-seek needs protocol version 4 or later (unsigned comparison)
            if (Integer.compareUnsigned(FSFTPVersion, 4) >= 0) {
                byte[] hdlEn = SBSSHUtils.writeString(handle, false);
                byte[] posEn = SBBufferUtils.getByteArrayFromInt64BE(pos);
                byte[] buf = SBBufferUtils.sbConcatArrays(hdlEn, posEn);
                byte[][] hdlEnHolder = new byte[1][];
                ArrayHelper.initArray(hdlEnHolder, 0);
                hdlEnHolder[0] = hdlEn;
                SBUtils.releaseArray(hdlEnHolder);
                byte[][] posEnHolder = new byte[1][];
                ArrayHelper.initArray(posEnHolder, 0);
                posEnHolder[0] = posEn;
                SBUtils.releaseArray(posEnHolder);
                try {
                    return extensionCmd("text-seek", buf);
                } finally {
                    byte[][] bufHolder = new byte[1][];
                    ArrayHelper.initArray(bufHolder, 0);
                    bufHolder[0] = buf;
                    SBUtils.releaseArray(bufHolder);
                }
            } else {
                doError(120845, "Unsupported operation");
            }
        }
        return result;
    }

    public final void textSeekSync(byte[] handle, long pos) {
        if (!getSynchronousMode()) {
            throw new EElSFTPError(120848, "SFTP Client is not in synchronous mode", (byte) 0);
        } else {
            FLastSyncError = 0;
            if (!textSeek(handle, pos)) {
                throw new EElSFTPError(FLastSyncError, FLastSyncComment, (byte) 0);
            }
        }
    }

    /**
     * Releases a byte-range lock with the unblock packet; below version 6 it returns false without
     * an error event.
     */
    public final boolean unblock(byte[] handle, long offset, long length) {
        boolean result = false;
        if (!getActive()) {
            doError(120849, "SFTP component not connected");
        } else {
            // unblock needs protocol version 6 or later (unsigned comparison)
            if (Integer.compareUnsigned(FSFTPVersion, 6) >= 0) {
                sendUnblock(handle, offset, length);
                if (getSynchronousMode()) {
                    FSyncRequest = TElSftpOperation.soUnblock;
                    while ((FSyncRequest.fpcOrdinal() != FSyncRequestComplete.fpcOrdinal()) && (getMessageLoop().invoke())) {
                        SBThreading.sleep(0);
                    }

                    FSyncRequestComplete = FSyncRequest = TElSftpOperation.soNone;
                    if (FLastSyncError != 0) {
                        return result;
                    }
                }

                result = true;
            }
        }
        return result;
    }

    public final void unblockSync(byte[] handle, long offset, long length) {
        if (!getSynchronousMode()) {
            throw new EElSFTPError(120848, "SFTP Client is not in synchronous mode", (byte) 0);
        } else {
            FLastSyncError = 0;
            if (!unblock(handle, offset, length)) {
                throw new EElSFTPError(FLastSyncError, FLastSyncComment, (byte) 0);
            }
        }
    }

    /**
     * The same unchecked rethrow as rethrow$, used by the outer catch of parseVersion.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Throws any Throwable, checked or not, without declaring it; the return type lets a caller
     * write throw rethrow$(x).
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
