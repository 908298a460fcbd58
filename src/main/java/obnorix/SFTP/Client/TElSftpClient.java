package obnorix.SFTP.Client;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;
import obnorix.Base.ArrayList;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElSharedResource;
import obnorix.Base.TElStringList;
import obnorix.Base.TNotifyEvent;
import obnorix.Base.TPlConverter;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBOperationErrorHandling;
import obnorix.Base.TSBProgressEvent;
import obnorix.Base.IntegerCopier;
import obnorix.SFTP.EElSFTPError;
import obnorix.SFTP.TElSftpExtendedProperties;
import obnorix.SFTP.TElSftpOperation;
import obnorix.SFTP.TElSftpRemovalManager;
import obnorix.SFTP.TElSftpTransferManager;
import obnorix.SFTP.TSBSftpAbsolutePathEvent;
import obnorix.SFTP.TSBSftpAvailableSpaceEvent;
import obnorix.SFTP.TSBSftpBlockTransferPreparedEvent;
import obnorix.SFTP.TSBSftpDataEvent;
import obnorix.SFTP.TSBSftpDirectoryListingEvent;
import obnorix.SFTP.TSBSftpErrorEvent;
import obnorix.SFTP.TSBSftpFileAttributesEvent;
import obnorix.SFTP.TSBSftpFileHashEvent;
import obnorix.SFTP.TSBSftpFileOpenEvent;
import obnorix.SFTP.TSBSftpMessageLoopEvent;
import obnorix.SFTP.TSBSftpNameEvent;
import obnorix.SFTP.TSBSftpStatvfsEvent;
import obnorix.SFTP.TSBSftpSuccessEvent;
import obnorix.SFTP.TSBSftpTransferCompletedEvent;
import obnorix.SFTP.TSBSftpTransferDirection;
import obnorix.SFTP.TSBSftpVersionSelectEvent;
import obnorix.SSH.TElCustomSSHTunnel;
import obnorix.SSH.TElSSHTunnelConnection;
import obnorix.SSH.TSSHCloseType;

public class TElSftpClient extends TSBBaseObject
{
	protected boolean FActive;
	protected boolean FSynchronousMode;
	protected TElCustomSSHTunnel FTunnel;
	protected TElSSHTunnelConnection FTunnelConnection;
	protected byte[] FInBuffer;
	protected byte[] FDataSpool;
	protected int FInBufferIndex;
	protected byte[] FOutBuffer;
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
	protected TSBSftpMessageLoopEvent FMessageLoop = new TSBSftpMessageLoopEvent();

	//internal use
	protected int FSftpBufferSize = 131072;
	protected ArrayList FRequests;
	protected ArrayList FOpenRequests;
	protected ArrayList FTextHandles;
	protected int FCurrentID;
	protected ArrayList FSFTPExt;
	protected short FVersion;
	protected short FVersions;
	protected String FRemoteCharset;
	protected boolean FUseUTF8OnV3;
	protected boolean FUseUTF8;
	protected TSBSftpVersionSelectEvent FOnVersionSelect = new TSBSftpVersionSelectEvent();
	protected TSBSftpAvailableSpaceEvent FOnAvailableSpace = new TSBSftpAvailableSpaceEvent();
	protected TSBSftpNameEvent FOnName = new TSBSftpNameEvent();
	protected TSBSftpTransferCompletedEvent FOnTransferCompleted = new TSBSftpTransferCompletedEvent();
	protected boolean FOpenSSHServer;
	protected boolean FFSecureServer;
	protected boolean FWinSSHDServer;
	protected boolean FCrushFTPSSHDServer;
	protected boolean FGoAnywhere6Server;
	protected boolean FOracleFileServerV1;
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
	protected TElSftpExtendedProperties FExtendedProperties;
	protected short FSelectedVersion;
	protected String FLastSyncComment;
	protected int FLastSyncError;
	protected byte[] FLastSyncHandle;
	protected String FLastSyncText;
	protected long FReceivedSize;
	protected int FSFTPVersion;
	protected TElSftpOperation FSyncRequestComplete;
	protected TElSftpOperation FSyncRequest;
	protected ArrayList FTransfers;
	protected TElSharedResource FTransferCS;
	protected TElSftpRemovalManager FRemovalManager;
	protected byte[] FLocalNewLineConvention;
	protected byte[] FNewLineConvention;
	protected TSBOperationErrorHandling FOperationErrorHandling;
	protected int FLastReadCount;
	protected TPlConverter FRemoteEncodingToLocal;
	protected TPlConverter FRemoteEncodingFromLocal;

	static
	{
		fpc_init_typed_consts_helper();
	}

    public final void doSend(byte[] buffer, int offset, int length) 
	{
		// Data goes straight to the tunnel connection with no buffering in this class.
		FTunnelConnection.sendData(buffer, offset, length);
	}

    public final boolean extensionCmd(String value) 
	{
		byte[] buff = SBUtils.emptyArray();
		return extensionCmd(value, buff);
	}

    public final void extensionCmdSync(String value) 
	{
		// The error can only be thrown from the recorded sync fields, which are used only in
		// synchronous mode.
		if (!getSynchronousMode())
			throw new EElSFTPError(120848, "SFTP Client is not in synchronous mode", (byte) 0);
		
		// This is reset first so that the thrown error reflects only this command.
		FLastSyncError = 0;
		if (!extensionCmd(value))
			throw new EElSFTPError(FLastSyncError, FLastSyncComment, (byte) 0);
	}

    /**
     * Picks block size and pipeline length for one transfer direction. Manual mode takes the
     * configured fields, and auto mode uses per-server values. For any direction, pipelineLength
     * ends at least 1, and a zero block size is replaced by a default.
     */
    public final void getEffectiveBlockSize(TSBSftpTransferDirection askedDir, boolean reportedLimited, TSBInteger blockSize, TSBInteger pipelineLength) 
	{
		// Ordinal 0 uses the download settings and ordinal 1 the upload settings. Any other value
		// gets 32256 bytes with a pipeline of 1.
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
					if (FWinSSHDServer)
						IntegerCopier.assignPair(16384, blockSize, 4, pipelineLength);
					else
						if (FWSFTPServer5OrHigher || FSSHDServer || FTitanMFTServer || FModSftpServer || FChaseHPServer || FGoAnywhere6Server || FOracleFileServerV1)
							IntegerCopier.assignPair(16384, blockSize, 1, pipelineLength);
						else
							IntegerCopier.assignPair(8192, blockSize, 32, pipelineLength);
				}
				
				// A limited server, or a configured pipeline below 1, allows only one outstanding
				// request.
				if (reportedLimited || TSBInteger.lower(pipelineLength, 1))
					TSBInteger.assign(1).fpcDeepCopy(pipelineLength);
				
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
							IntegerCopier.assignPair(32768, blockSize, 1, pipelineLength);
						else
							if (FChaseHPServer)
								IntegerCopier.assignPair(16384, blockSize, 1, pipelineLength);
							else
								if (FModSftpServer)
									IntegerCopier.assignPair(6144, blockSize, 1, pipelineLength);
								else
									if (FMaverickServer)
										IntegerCopier.assignPair(32768, blockSize, 1, pipelineLength);
									else
										if (FCrushFTPSSHDServer)
											IntegerCopier.assignPair(65536, blockSize, 2, pipelineLength);
										else
											IntegerCopier.assignPair(SBSftp.G_DefOutboundBlockSize, blockSize, 4, pipelineLength);
					
					// This comes after the per-server choice so that a reported limit overrides
					// it.
					if (reportedLimited)
						TSBInteger.assign(16384).fpcDeepCopy(blockSize);
				}
				
				if (reportedLimited || TSBInteger.lower(pipelineLength, 1))
					TSBInteger.assign(1).fpcDeepCopy(pipelineLength);
			
				// A configured upload block size of 0 falls back to 32256, and downloads fall back
				// to 8192.
				if (TSBInteger.equal(blockSize, 0))
					TSBInteger.assign(32256).fpcDeepCopy(blockSize);
				
				break;
			default:
				IntegerCopier.assignPair(32256, blockSize, 1, pipelineLength);
				break;
		}
	}

    public final void handleRemovalManagerFinish(DestructibleObject sender) 
	{
		// The synchronous request counts as complete whether or not removal failed.
		if (FSynchronousMode)
			FSyncRequestComplete = FSyncRequest;
		
		TElStringList errorList = new TElStringList();
		try
		{
			TElStringList errorFilenames = new TElStringList();
			try
			{
				// The lists are copied before the removal manager is freed, because they are read
				// from the manager.
				errorList.assignDeep(FRemovalManager.getErrorList());
				errorFilenames.assign(FRemovalManager.getErrorFilenames());
				Object[] managerRef = {FRemovalManager};
				SBUtils.freeAndNil(managerRef);
				FRemovalManager = (TElSftpRemovalManager) managerRef[0];
				// Failures are reported only when there are some and error handling has ordinal 0.
				// Any other handling mode reports success even if files failed.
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
					
					// Only the code of the last failed entry is kept. The message lists them all.
					FLastSyncError = errorCode;
					FLastSyncComment = message;
					FSyncRequestComplete = FSyncRequest;
					// In synchronous mode no event fires, and the caller reads FLastSyncError and
					// FLastSyncComment instead.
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

    public final void handleRemovalManagerProgress(DestructibleObject sender, long progress, long total, TSBBoolean cancel) 
	{
		TSBProgressEvent event = FOnProgress;
		if (event.method.method != null)
			event.invoke(this, progress, total, cancel);
	}

    public final int handleRemovalManagerRemovalRequest(DestructibleObject sender, String path) 
	{
		// The path is encoded with the client's remote string encoding. The returned id is the one
		// sendRemoveFile assigned.
		byte[] encodedPath = encodeString(path);
		int[] requestId = {0};
		sendRemoveFile(encodedPath, requestId);
		return requestId[0];
	}

    public final void handleTransferManagerASCIIData(DestructibleObject sender, byte[] data) 
	{
		AsciiDataNestedVars nestedVars = new AsciiDataNestedVars();
		nestedVars.client = this;
		// Raw text bytes are appended to the cache for this transfer's handle. A null block adds
		// nothing.
		appendToTextHandleCache(nestedVars, ((TElSftpTransferManager) sender).getHandle(), data, 0,
				data != null ? data.length : 0);
	}

    public final void handleTransferManagerData(DestructibleObject sender, byte[] data) 
	{
		// Outside SBB3 compatibility, data goes to OnData as it arrives. In compatibility mode it
		// is appended to FDataSpool and delivered once the transfer finishes.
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
			int spoolLength;
			if (oldSpool != null)
				spoolLength = oldSpool.length;
			else
				spoolLength = 0;
			// A null block counts as zero length, so the spool is left unchanged.
			FDataSpool = (byte[]) ArrayHelper.resizeArray(oldSpool, new byte[(data != null ? data.length : 0) + spoolLength], false, true);
			SBBufferUtils.sbMove(data, 0, FDataSpool, spoolLength, data != null ? data.length : 0);
		}
	}

    public final void handleTransferManagerFinish(DestructibleObject sender) 
	{
		FinishNestedVars nestedVars = new FinishNestedVars();
		byte[] converted = new byte[0];
		byte[] remainder = new byte[0];
		String comment = "";
		TSBSftpTransferDirection tdDownload = TSBSftpTransferDirection.tdDownload;
		nestedVars.client = this;
		try
		{
			// Every value needed later is read from the transfer manager before it is removed from
			// FTransfers and freed.
			long received = ((TElSftpTransferManager) sender).getReceived();
			nestedVars.client.FReceivedSize = received;
			TSBSftpTransferDirection direction = ((TElSftpTransferManager) sender).getDirection();
			boolean textMode = ((TElSftpTransferManager) sender).getTextMode();
			byte[] handle = ((TElSftpTransferManager) sender).getHandle();
			int lastError = ((TElSftpTransferManager) sender).getLastError();
			comment = ((TElSftpTransferManager) sender).getLastComment();
			nestedVars.client.FTransfers.remove(sender);
			Object[] senderRef = {sender};
			SBUtils.freeAndNil(senderRef);
			sender = (DestructibleObject) senderRef[0];
			TElSftpClient client;
			if (!nestedVars.client.FSBB3Compatible)
			{
				if (textMode && direction.fpcOrdinal() == 0)
				{
					TElSftpClient owner = nestedVars.client;
					byte[] remoteNewLine = owner.FNewLineConvention;
					byte[] localNewLine = owner.FLocalNewLineConvention;
					byte[] cache = owner.getCacheForTextHandle(handle);
					byte[][] convertedRef = new byte[1][];
					ArrayHelper.initByteArrays(convertedRef, 0);
					convertedRef[0] = converted;
					byte[][] remainderRef = new byte[1][];
					ArrayHelper.initByteArrays(remainderRef, 0);
					remainderRef[0] = remainder;
					// No new data is passed, so this flushes whatever is still cached for the
					// handle at the end of a text download.
					owner.convertNewLine(remoteNewLine, localNewLine, cache, null, 0, 0, convertedRef, remainderRef);
					converted = convertedRef[0];
					remainder = remainderRef[0];
					nestedVars.client.setCacheForTextHandle(handle, remainder);
					appendToTextHandleDecodedCache(nestedVars, handle, converted, 0,
							converted != null ? converted.length : 0);
					TElSftpClient receiver = nestedVars.client;
					TSBSftpDataEvent event = receiver.FOnData;
					if (event.method.method != null)
						event.invoke(receiver, converted);
				}
				
				// A failed transfer leaves its error in the sync fields. Nothing here throws or
				// fires OnError.
				if (lastError != 0)
				{
					TElSftpClient owner = nestedVars.client;
					owner.FLastSyncError = lastError;
					owner.FLastSyncComment = comment;
				}
				
				client = nestedVars.client;
				// Asynchronous transfers return here, so FSyncRequestComplete is set only in
				// synchronous mode.
				if (!client.FSynchronousMode)
				{
					TSBSftpTransferCompletedEvent event = client.FOnTransferCompleted;
					if (event.method.method == null)
						return;
					// The received size is passed as an int.
					event.invoke(client, (int) client.FReceivedSize);
					return;
				}
			}
			else
			{
				notifyData:
				{
					if (direction.fpcOrdinal() == 0)
					{
						TElSftpClient owner = nestedVars.client;
						TSBSftpDataEvent event = owner.FOnData;
						if (event.method.method != null)
						{
							// Binary data gets the whole spool in one event. Text data is first
							// converted to the local newline convention.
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
							nestedVars.client.setCacheForTextHandle(handle, remainder);
							TElSftpClient receiver = nestedVars.client;
							TSBSftpDataEvent dataEvent = receiver.FOnData;
							if (dataEvent.method.method == null)
								break notifyData;
							dataEvent.invoke(receiver, converted);
							break notifyData;
						}
					}
					// A finished upload is reported through doSuccess rather than OnData.
					if (direction.fpcOrdinal() == 1)
					{
						TElSftpClient owner = nestedVars.client;
						owner.doSuccess(owner.FLastSyncComment);
					}
				}
				
				client = nestedVars.client;
				if (!client.FSynchronousMode)
					return;
			}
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

    public final void handleTransferManagerProgress(DestructibleObject sender, long progress, long total, TSBBoolean cancel) 
	{
		TSBProgressEvent event = FOnProgress;
		// With no progress handler, cancel is forced to false so the transfer goes on.
		if (event.method.method == null)
			TSBBoolean.assign(false).fpcDeepCopy(cancel);
		else
			event.invoke(this, progress, total, cancel);
	}

    public final int handleTransferManagerReadRequest(DestructibleObject sender, byte[] handle, long offset, int count) 
	{
		// The id is read before sendRead is called, so the caller gets the value FCurrentID held
		// when this read was issued.
		int requestId = FCurrentID;
		sendRead(handle, offset, 0L, count, 0);
		return requestId;
	}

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
				byte[] localNewLine = FLocalNewLineConvention;
				byte[] remoteNewLine = FNewLineConvention;
				byte[] cache = getCacheForTextHandle(handle);
				byte[][] convertedRef = new byte[1][];
				ArrayHelper.initByteArrays(convertedRef, 0);
				convertedRef[0] = converted;
				byte[][] remainderRef = new byte[1][];
				ArrayHelper.initByteArrays(remainderRef, 0);
				remainderRef[0] = remainder;
				// Local is the source and remote the target here, the reverse of downloads. Bytes
				// that cannot yet be converted come back in remainder and are kept for the next
				// block on this handle.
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

    public final void handleTunnelClose(DestructibleObject sender, TElSSHTunnelConnection connection) 
	{
		doCloseConnection();
	}

    public final void handleTunnelConnectionClose(DestructibleObject sender, TSSHCloseType closeType) 
	{
		// The error is reported before the close notification, so handlers see the cause first.
		doError(120844, "Connection closed by lower level protocol");
		doCloseConnection();
	}

}
