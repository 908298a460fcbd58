package obnorix.SFTPClient;

import runtime.ArrayHelper;
import runtime.EventSender;

import obnorix.Base.ArrayList;
import obnorix.Base.SBThreading;
import obnorix.Base.SBUtils;
import obnorix.Base.TNotifyEvent;
import obnorix.Base.TPlConverter;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBOperationErrorHandling;
import obnorix.Base.TSBProgressEvent;
import obnorix.SFTPCommon.EElSFTPError;
import obnorix.SFTPCommon.TElSftpExtendedProperties;
import obnorix.SFTPCommon.TElSftpFileAttributes;
import obnorix.SFTPCommon.TElSftpOperation;
import obnorix.SFTPCommon.TElSftpTransferManager;
import obnorix.SFTPCommon.TSBSftpAbsolutePathEvent;
import obnorix.SFTPCommon.TSBSftpAvailableSpaceEvent;
import obnorix.SFTPCommon.TSBSftpBlockTransferPreparedEvent;
import obnorix.SFTPCommon.TSBSftpDataEvent;
import obnorix.SFTPCommon.TSBSftpDirectoryListingEvent;
import obnorix.SFTPCommon.TSBSftpErrorEvent;
import obnorix.SFTPCommon.TSBSftpFileAttributesEvent;
import obnorix.SFTPCommon.TSBSftpFileHashEvent;
import obnorix.SFTPCommon.TSBSftpFileOpenEvent;
import obnorix.SFTPCommon.TSBSftpMessageLoopEvent;
import obnorix.SFTPCommon.TSBSftpNameEvent;
import obnorix.SFTPCommon.TSBSftpStatvfsEvent;
import obnorix.SFTPCommon.TSBSftpSuccessEvent;
import obnorix.SFTPCommon.TSBSftpTextHandleInfo;
import obnorix.SFTPCommon.TSBSftpTransferCompletedEvent;
import obnorix.SFTPCommon.TSBSftpTransferDirection;
import obnorix.SFTPCommon.TSBSftpVersionSelectEvent;
import obnorix.SSHCommon.SBSSHUtils;
import obnorix.SSHCommon.TElCustomSSHTunnel;
import obnorix.SSHCommon.TElSSHTunnelConnection;
import obnorix.SSHCommon.TElSubsystemSSHTunnel;
import obnorix.SSHCommon.TTunnelErrorEvent;
import obnorix.SSHCommon.TTunnelEvent;

/**
 * SFTP client running over an SSH tunnel. Each Sync method requires synchronous mode and turns a
 * false result into an EElSFTPError.
 */
public class TElSftpClient extends TSBBaseObject {

	protected String FLastSyncComment;
	protected int FLastSyncError;
	protected int FSFTPVersion;
	protected TElSftpOperation FSyncRequestComplete;
	protected boolean FSynchronousMode;
	protected TElCustomSSHTunnel FTunnel;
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
	protected TSBSftpVersionSelectEvent FOnVersionSelect = new TSBSftpVersionSelectEvent();
	protected TSBSftpAvailableSpaceEvent FOnAvailableSpace = new TSBSftpAvailableSpaceEvent();
	protected TSBSftpNameEvent FOnName = new TSBSftpNameEvent();
	protected TSBSftpTransferCompletedEvent FOnTransferCompleted = new TSBSftpTransferCompletedEvent();
	protected TSBProgressEvent FOnProgress = new TSBProgressEvent();
	protected TSBSftpBlockTransferPreparedEvent FOnBlockTransferPrepared = new TSBSftpBlockTransferPreparedEvent();
	protected TSBSftpStatvfsEvent FOnStatVFS = new TSBSftpStatvfsEvent();
	protected TSBSftpDataEvent FOnExtendedReply = new TSBSftpDataEvent();
	protected TSBSftpFileHashEvent FOnFileHash = new TSBSftpFileHashEvent();

	/**
	 * Default size for both the in and out buffers. setSftpBufferSize accepts only values above
	 * 65535.
	 */
	protected int FSftpBufferSize = 131072;

	protected byte[] FOutBuffer, FInBuffer;
	protected ArrayList FTextHandles;
	protected short FVersions;
	protected boolean FUseUTF8;
	protected boolean FUseUTF8OnV3;
	protected String FRemoteCharset;
	protected TElSftpExtendedProperties FExtendedProperties;
	protected int FUploadBlockSize, FDownloadBlockSize, FPipelineLength;
	protected boolean FAutoAdjustTransferBlock;
	protected boolean FSBB3Compatible;
	protected byte[] FLocalNewLineConvention;
	protected byte[] FNewLineConvention;
	protected TSBOperationErrorHandling FOperationErrorHandling;
	protected TPlConverter FRemoteEncodingToLocal;
	protected TPlConverter FRemoteEncodingFromLocal;
	protected TElSftpOperation FSyncRequest;

	public final void setAttributesByHandleSync(byte[] handle, TElSftpFileAttributes attributes) {
		if (!getSynchronousMode()) {
			throw new EElSFTPError(-1, "SFTP Client is not in synchronous mode", (byte)0);
		}
		// FLastSyncError is cleared first so that a failure reports only the code and comment set
		// during this call. Code -1 means the client is not in synchronous mode.
		FLastSyncError = 0;
		if (!setAttributesByHandle(handle, attributes)) {
			throw new EElSFTPError(FLastSyncError, FLastSyncComment, (byte)0);
		}
	}

	public final void setAttributesSync(String remotePath, TElSftpFileAttributes attributes) {
		if (!getSynchronousMode()) {
			throw new EElSFTPError(-1, "SFTP Client is not in synchronous mode", (byte)0);
		}
		FLastSyncError = 0;
		if (!setAttributes(remotePath, attributes)) {
			throw new EElSFTPError(FLastSyncError, FLastSyncComment, (byte)0);
		}
	}

	public void setAutoAdjustTransferBlock(boolean value) {
		FAutoAdjustTransferBlock = value;
	}

	/**
	 * Finds the first entry whose handle has equal content and stores the cache there. An empty
	 * list or an unknown handle leaves everything unchanged.
	 */
	public final void setCacheForTextHandle(byte[] handle, byte[] cache) {
		int i;
		int lastIndex;
		lastIndex = FTextHandles.getCount() - 1;
		i = -1;
		if (lastIndex < 0) {
			return;
		}
		do {
			i++;
			if (SBUtils.compareContent(handle, ((TSBSftpTextHandleInfo)FTextHandles
										.getItem(i)).Handle)) {
				((TSBSftpTextHandleInfo)FTextHandles
				.getItem(i)).Cache = SBUtils.cloneArray(cache);
				return;}
		}
		while(!(lastIndex == i));
	}

	public final void setDecodedCacheForTextHandle(byte[] handle, byte[] decodedCache) {
		int i;
		int lastIndex;
		lastIndex = FTextHandles.getCount() - 1;
		i = -1;
		if (lastIndex < 0) {
			return;
		}
		do {
			i++;
			if (SBUtils.compareContent(handle, ((TSBSftpTextHandleInfo)FTextHandles
										.getItem(i)).Handle)) {
				((TSBSftpTextHandleInfo)FTextHandles
				.getItem(i)).DecodedCache = SBUtils.cloneArray(decodedCache);
				return;}
		}
		while(!(lastIndex == i));
	}

	public void setDownloadBlockSize(int value) {
		FDownloadBlockSize = value;
	}

	public final void setExtendedProperties(TElSftpExtendedProperties value) {
		FExtendedProperties.assign(value);
	}

	public void setLocalNewLineConvention(byte[] value) {
		FLocalNewLineConvention = value;
	}

	public final void setMessageLoop(TSBSftpMessageLoopEvent value) {
		// The handler is copied into a temporary first, so its target can be checked before
		// FMessageLoop is overwritten.
		TSBSftpMessageLoopEvent tmp = new TSBSftpMessageLoopEvent();
		value.fpcDeepCopy(tmp);
		if (tmp.method.target != null) {
			tmp.fpcDeepCopy(FMessageLoop);
		}
		else {
			// no handler assigned: fall back to the built-in message loop
			(new TSBSftpMessageLoopEvent(this,"intMessageLoop", new Class[]{})).fpcDeepCopy(FMessageLoop);
		}
	}

	public final void setNewLineConvention(byte[] value) {
		// The XOR with 0x80000000 makes this an unsigned comparison, so the value is stored only
		// when the negotiated version is 3 or lower; at higher versions the call is silently
		// ignored.
		if (((int)FSFTPVersion ^ 0x80000000) <= ((int)3 ^ 0x80000000)) {
			FNewLineConvention = value;
		}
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
	 * Same lookup as setCacheForTextHandle. Only the first matching handle gets the new offset.
	 */
	public final void setRealOffsetForTextHandle(byte[] handle, long offset) {
		int i;
		int lastIndex;
		lastIndex = FTextHandles.getCount() - 1;
		i = -1;
		if (lastIndex < 0) {
			return;
		}
		do {
			i++;
			if (SBUtils.compareContent(handle, ((TSBSftpTextHandleInfo)FTextHandles
										.getItem(i)).Handle)) {
				((TSBSftpTextHandleInfo)FTextHandles
				.getItem(i)).RealOffset = offset;
				return;}
		}
		while(!(lastIndex == i));
	}

	/**
	 * A non-empty charset creates the converter pair on first use. ToLocal reads the remote
	 * charset into "unicode", and FromLocal does the reverse. A null or empty charset frees both
	 * converters and clears the name.
	 */
	public final void setRemoteCharset(String value) {
		if ((value == null ? 0 : value.length()) != (int)0) {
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
		else {
			if (FRemoteEncodingToLocal != null) {
				// freeAndNil works through a one-element array, and the field is reassigned from
				// the slot it leaves behind.
				Object[] toLocalHolder = new Object[1];
				toLocalHolder[0] = FRemoteEncodingToLocal;
				SBUtils.freeAndNil(toLocalHolder);
				FRemoteEncodingToLocal = (TPlConverter)toLocalHolder[0];
				Object[] fromLocalHolder = new Object[1];
				fromLocalHolder[0] = FRemoteEncodingFromLocal;
				SBUtils.freeAndNil(fromLocalHolder);
				FRemoteEncodingFromLocal = (TPlConverter)fromLocalHolder[0];
			}
			FRemoteCharset = "";
		}
	}

	public void setSBB3Compatible(boolean value) {
		FSBB3Compatible = value;
	}

	public final void setSftpBufferSize(int value) {
		// The buffer size can change only while the client is inactive, and only to a value above
		// 65535; other values are ignored. Both buffers are resized to the new size.
		if (FSftpBufferSize != value && !getActive() && value > 65535) {
			FSftpBufferSize = value;
			FInBuffer = (byte[])ArrayHelper.resize(FInBuffer, new byte[value], false, true);
			FOutBuffer = (byte[])ArrayHelper.resize(FOutBuffer, new byte[FSftpBufferSize], false, true);
		}
	}

	public final void setSynchronousMode(boolean value) {
		FSynchronousMode = value;
	}

	public final void setTunnel(TElCustomSSHTunnel value) {
		// A previous tunnel has its handlers replaced with empty events. Reassigning the same
		// tunnel skips this step and simply attaches the handlers again.
		if (FTunnel != value) {
			if (FTunnel != null) {
				FTunnel.setOnOpen(new TTunnelEvent());
				FTunnel.setOnClose(new TTunnelEvent());
				FTunnel.setOnError(new TTunnelErrorEvent());
			}
		}
		FTunnel = value;
		if (value != null) {
			FTunnel.setOnOpen(new TTunnelEvent(this,"handleTunnelOpen", new Class[] { EventSender.class, TElSSHTunnelConnection.class }));
			FTunnel.setOnClose(new TTunnelEvent(this,"handleTunnelClose", new Class[] { EventSender.class, TElSSHTunnelConnection.class }));
			FTunnel.setOnError(new TTunnelErrorEvent(this,"handleTunnelError", new Class[] { EventSender.class, Integer.TYPE, EventSender.class }));
			// Subsystem tunnels are pointed at the "sftp" subsystem.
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

	public final boolean textSeek(byte[] handle, long offset) {
		int errorCode;
		String errorMessage;
		boolean result = false;
		if (!getActive()) {
			// Error 6 is reported whenever the client is not active.
			errorCode = 6;
			errorMessage = "SFTP component not connected";
		}
		else {
			// The text-seek extension is used only at version 4 or higher (unsigned comparison).
			// Lower versions report error 104.
			if (((int)FSFTPVersion ^ 0x80000000) >= ((int)(4) ^ 0x80000000)) {
				// The payload is the handle as encoded by writeString, followed by the 8-byte
				// offset from getBytes64.
				byte[] handleBuf = SBSSHUtils.writeString(handle, false);
				byte[] offsetBuf = SBUtils.getBytes64(offset);
				byte[] buf = SBUtils.sbConcatArrays(handleBuf, offsetBuf);
				byte[][] handleHolder = new byte[1][];
				ArrayHelper.initArrays(handleHolder, 0);
				handleHolder[0] = handleBuf;
				SBUtils.releaseArray(handleHolder);
				byte[][] offsetHolder = new byte[1][];
				ArrayHelper.initArrays(offsetHolder, 0);
				offsetHolder[0] = offsetBuf;
				SBUtils.releaseArray(offsetHolder);
				// buf is released in finally, so it is freed even if extensionCmd throws.
				try {
					result = extensionCmd("text-seek", buf);
				}
				finally {
					byte[][] bufHolder = new byte[1][];
					ArrayHelper.initArrays(bufHolder, 0);
					bufHolder[0] = buf;
					SBUtils.releaseArray(bufHolder);
				}
				return result;
			}
			errorCode = 104;
			errorMessage = "Unsupported operation";
		}
		doError(errorCode, errorMessage);
		return result;
	}

	public final void textSeekSync(byte[] handle, long offset) {
		if (!getSynchronousMode()) {
			throw new EElSFTPError(-1, "SFTP Client is not in synchronous mode", (byte)0);
		}
		FLastSyncError = 0;
		if (!textSeek(handle, offset)) {
			throw new EElSFTPError(FLastSyncError, FLastSyncComment, (byte)0);
		}
	}

	public final boolean unblock(byte[] handle, long offset, long length) {
		boolean result = false;
		if (!getActive()) {
			doError(6, "SFTP component not connected");
		}
		else {
			// Unblock is sent only at version 6 or higher (unsigned comparison). At lower versions
			// the method returns false without calling doError.
			if (((int)FSFTPVersion ^ 0x80000000) >= ((int)(6) ^ 0x80000000)) {
				sendUnblock(handle, offset, length);
				if (getSynchronousMode()) {
					FSyncRequest = TElSftpOperation.soUnblock;
					// Waits until the completion for soUnblock is recorded, or until the message
					// loop returns false. Each pass yields with sleep(0).
					while (FSyncRequest.fpcOrdinal() != FSyncRequestComplete.fpcOrdinal() && getMessageLoop().invoke()) {
						SBThreading.sleep(0);
					}
					// Both markers are reset to soNone so the next synchronous request starts from
					// a matching idle state.
					FSyncRequest = TElSftpOperation.soNone;
					FSyncRequestComplete = FSyncRequest;
					// A non-zero FLastSyncError recorded during the wait turns the call into a
					// false result.
					if (FLastSyncError != (int)0) {
						return result;
					}
				}
				result = true;
				return result;
			}
		}
		return result;
	}

	public final void unblockSync(byte[] handle, long offset, long length) {
		if (!getSynchronousMode()) {
			throw new EElSFTPError(-1, "SFTP Client is not in synchronous mode", (byte)0);
		}
		FLastSyncError = 0;
		if (!unblock(handle, offset, length)) {
			throw new EElSFTPError(FLastSyncError, FLastSyncComment, (byte)0);
		}
	}

	public final boolean write(byte[] handle, long offset, byte[] buffer) {
		boolean result = false;
		int clen;
		byte[] cbuffer = new byte[0];
		if (!getActive()) {
			doError(6, "SFTP component not connected");
		}
		else {
			try {
			// A null buffer gives a length of 0.
			clen = buffer != null ? buffer.length : 0;
			cbuffer = SBUtils.cloneArray(buffer);
			byte[][] cbufferHolder = new byte[1][];
			ArrayHelper.initArrays(cbufferHolder, 0);
			cbufferHolder[0] = cbuffer;
			// The buffer is passed through a holder because prepareTransfer may replace it. The
			// array read back from the holder is the one released in finally.
			TElSftpTransferManager manager = prepareTransfer(handle, offset, cbufferHolder, 0, clen, TSBSftpTransferDirection.tdUpload);
			cbuffer = cbufferHolder[0];
			if (getSynchronousMode()) {
				// The pending request is set before run(), so a completion recorded while run()
				// executes is already matched against soWrite.
				FSyncRequest = TElSftpOperation.soWrite;
			}
			manager.run();
			if (getSynchronousMode()) {
				// Unlike the unblock wait, this loop does not sleep between message loop calls.
				while (FSyncRequest.fpcOrdinal() != FSyncRequestComplete.fpcOrdinal() && getMessageLoop().invoke()) {
					// Do nothing
				}
				FSyncRequest = TElSftpOperation.soNone;
				FSyncRequestComplete = FSyncRequest;
				if (FLastSyncError != (int)0) {
					return result;
				}
			}
			result = true;
			return result;
			}
			finally {
				byte[][] releaseHolder = new byte[1][];
				ArrayHelper.initArrays(releaseHolder, 0);
				releaseHolder[0] = cbuffer;
				SBUtils.releaseArray(releaseHolder);
			}
		}
		return result;
	}

	/**
	 * Copies count bytes starting at offset2 into a fresh array and writes that array. offset2 +
	 * count must stay within buffer.
	 */
	public final boolean write(byte[] handle, long offset, byte[] buffer, int offset2, int count) {
		byte[] cbuffer = new byte[0];
		try {
			cbuffer = (byte[])ArrayHelper.resize(cbuffer, new byte[count], false, true);
			SBUtils.sbMove(buffer, offset2, cbuffer, 0, count);
			return write(handle, offset, cbuffer);
		}
		finally {
			byte[][] releaseHolder = new byte[1][];
			ArrayHelper.initArrays(releaseHolder, 0);
			releaseHolder[0] = cbuffer;
			SBUtils.releaseArray(releaseHolder);
		}
	}

	public final void writeSync(byte[] handle, long offset, byte[] buffer) {
		if (!getSynchronousMode()) {
			throw new EElSFTPError(-1, "SFTP Client is not in synchronous mode", (byte)0);
		}
		FLastSyncError = 0;
		if (!write(handle, offset, buffer)) {
			throw new EElSFTPError(FLastSyncError, FLastSyncComment, (byte)0);
		}
	}

	/**
	 * Copies the requested slice and delegates to writeSync, which throws if the client is not in
	 * synchronous mode.
	 */
	public final void writeSync(byte[] handle, long offset, byte[] buffer, int offset2, int count) {
		byte[] cbuffer = new byte[0];
		try {
			cbuffer = (byte[])ArrayHelper.resize(cbuffer, new byte[count], false, true);
			SBUtils.sbMove(buffer, offset2, cbuffer, 0, count);
			writeSync(handle, offset, cbuffer);
		}
		finally {
			byte[][] releaseHolder = new byte[1][];
			ArrayHelper.initArrays(releaseHolder, 0);
			releaseHolder[0] = cbuffer;
			SBUtils.releaseArray(releaseHolder);
		}
	}

	/**
	 * Throws any Throwable through an unchecked cast, so checked exceptions propagate without a
	 * throws clause.
	 */
	private static <T extends Throwable> RuntimeException rethrow$(Throwable exception) throws T {
		throw (T)exception;
	}
}
