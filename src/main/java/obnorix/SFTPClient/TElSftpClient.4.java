package obnorix.SFTPClient;
import runtime.EventSender;
import runtime.ArrayHelper;

import obnorix.Base.ArrayList;
import obnorix.Base.EElLicenseError;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBConstants;
import obnorix.Base.SBDumper;
import obnorix.Base.SBRandom;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBThreading;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElSharedResource;
import obnorix.Base.TNotifyEvent;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBProgressEvent;
import obnorix.SFTPCommon.EElSFTPError;
import obnorix.SFTPCommon.SBSftpCommon;
import obnorix.SFTPCommon.TElSftpFileAttributes;
import obnorix.SFTPCommon.TElSftpOperation;
import obnorix.SFTPCommon.TElSftpTransferManager;
import obnorix.SFTPCommon.TSBSftpFileAttributesEvent;
import obnorix.SFTPCommon.TSBSftpOpenRequestInfo;
import obnorix.SFTPCommon.TSBSftpRequestInfo;
import obnorix.SFTPCommon.TSBSftpTextHandleInfo;
import obnorix.SSHClient.TElSSHClientTunnelConnection;
import obnorix.SSHCommon.SBSSHUtils;
import obnorix.SSHCommon.TElSSHTunnelConnection;
import obnorix.SSHCommon.TSSHChannelCloseEvent;
import obnorix.SSHCommon.TSSHCloseType;
import obnorix.SSHCommon.TSSHDataEvent;
import obnorix.SSHCommon.TSSHErrorEvent;

public class TElSftpClient extends TSBBaseObject
{
	protected int FInBufferIndex;
	protected String FLastSyncComment;
	protected int FLastSyncError;
	protected byte[] FLastSyncHandle;
	protected TElSftpOperation FSyncRequestComplete;
	protected TElSSHTunnelConnection FTunnelConnection;
	protected TNotifyEvent FOnOpenConnection =  new TNotifyEvent();
	protected TSBSftpFileAttributesEvent FOnFileAttributes =  new TSBSftpFileAttributesEvent();
	protected TSBProgressEvent FOnProgress =  new TSBProgressEvent();
	protected byte[] FInBuffer;
	protected ArrayList FOpenRequests;
	protected ArrayList FTextHandles;
	protected int FCurrentID;
	protected boolean FActive;
	protected ArrayList FTransfers;
	protected TElSharedResource FTransferCS;
	protected byte[] FLocalNewLineConvention;
	protected byte[] FNewLineConvention;
	protected TElSftpOperation FSyncRequest;

	/// 
	///  Processes transfer manager events.
	/// Event sender.
	/// Number of bytes processed.
	/// Total number of bytes to be processed.
	/// Abort the transfer operation.
	/// 
	public final void handleTransferManagerProgress(EventSender sender, long processed, long total, TSBBoolean abort)
	{
		// With no progress handler attached, abort is forced to false so the transfer continues.
		if (FOnProgress.method.b == null)
		{
			TSBBoolean.assign(false).fpcDeepCopy(abort);
		}
		else
		{
			FOnProgress.invoke(this, processed, total, abort);
		}
	}

	/// 
	///  Processes transfer manager read requests.
	/// Event sender.
	/// Handle of the file to read data from.
	/// Real offset of data to read.
	/// Number of bytes to read.
	/// ID of the incoming package.
	/// 
	public final int handleTransferManagerReadRequest(EventSender sender, byte[] handle, long offset, int size)
	{
		int result;
		// The ID is read before sendRead is called, so the caller gets the counter value as it
		// stood when this read was issued. Replies carrying that ID can then be matched to this
		// request.
		result = FCurrentID;
		sendRead(handle, offset, 0, size, 0);
		return result;
	}

	/// 
	///  Processes transfer manager write requests.
	/// Event sender.
	/// Handle of the file to write data to.
	///  The byte array to write to the stream. 
	///  The offset in buffer at which to begin writing from. 
	///  Real offset to write data at.
	///  The maximum number of bytes to write. 
	/// Number of bytes written.
	/// 
	public final int handleTransferManagerWriteRequest(EventSender sender, byte[] handle, byte[] buf, int offset, long realOffset, int size, boolean lastBlock)
	{
		int result;
		result = 0;
		byte[] Tmp = new byte[0];
		byte[] CacheData = new byte[0];
		try
		{
			// A plain write is used when the transfer is not in text mode or both line-ending
			// conventions are identical.
			if (!((TElSftpTransferManager) sender).getTextMode() || SBUtils.compareContent(FNewLineConvention, FLocalNewLineConvention))
			{
				int[] wr = new int[1];
				wr[0] = 0;
				sendWrite(handle, realOffset, buf, offset, size, wr);
				result = wr[0];
			}
			else
			{
				// Text mode: convert line endings and write at the tracked real offset
				byte[] oldnlc;
				byte[] newnlc;
				oldnlc = FLocalNewLineConvention;
				newnlc = FNewLineConvention;
				byte[] oldCache;
				oldCache = getCacheForTextHandle(handle);
				{
					// The cache holds the tail of the previous block that could not be converted
					// yet, so a line break split across two blocks is still converted as one. The
					// leftover is stored back per handle right after.
					byte[][] tmpOut = new byte[1][]; ArrayHelper.initAt(tmpOut, 0); tmpOut[0] = Tmp; byte[][] cacheOut = new byte[1][]; ArrayHelper.initAt(cacheOut, 0); cacheOut[0] = CacheData; convertNewLine(oldnlc, newnlc, oldCache, buf, offset, size, tmpOut, cacheOut); Tmp = tmpOut[0]; CacheData = cacheOut[0]; 
				}
				setCacheForTextHandle(handle, CacheData);
				long realo;
				// Converted data can be longer or shorter than the input, so the caller's
				// realOffset is not used here. Each text handle keeps its own running remote
				// offset. Example: a 10-byte block with two one-byte line breaks, converted to a
				// two-byte convention, becomes 12 bytes, so the stored offset advances by 12.
				realo = getRealOffsetForTextHandle(handle);
				int cl;
				cl = 0;
				{
					int [] written = new int[1]; written[0] = cl; sendWrite(handle, realo, Tmp, 0, Tmp != null ? Tmp.length : 0, written); cl = written[0]; 
				}
				// In text mode the count reported back is the number of converted bytes sent,
				// which can differ from size.
				result = cl;
				setRealOffsetForTextHandle(handle, realo + (Tmp != null ? Tmp.length : 0));
			}
		}
		finally
		{
			// The temporary arrays are released even when a write throws.
			byte[][] tmpRef = new byte[1][]; ArrayHelper.initAt(tmpRef, 0); tmpRef[0] = Tmp; SBUtils.releaseArray(tmpRef); Tmp = tmpRef[0]; 
			byte[][] cacheRef = new byte[1][]; ArrayHelper.initAt(cacheRef, 0); cacheRef[0] = CacheData; SBUtils.releaseArray(cacheRef); CacheData = cacheRef[0]; 
		}
		return result;
	}

	////////
	// Tunnels
	////////
	
	/// 
	///  Processes the tunnel close event.
	/// The event source.
	///  The tunnel connection that was closed. 
	/// 
	public final void handleTunnelClose(EventSender sender, TElSSHTunnelConnection connection)
	{
		doCloseConnection();
	}

	public final void handleTunnelConnectionClose(EventSender sender, TSSHCloseType closeType)
	{
		// The error is reported before the connection state is torn down, so handlers still see an
		// open client.
		doError(103, "Connection closed by lower level protocol");
		doCloseConnection();
	}

	/// 
	///  Processes the tunnel data event.
	/// The event source.
	/// Data sent by the server.
	/// 
	public final void handleTunnelConnectionData(EventSender sender, byte[] buf)
	{
		int l;
		if (buf != null)
		{
			l = buf.length;
		}
		else
		{
			l = 0;
		}
		// The buffer grows only when its free tail is too small, and then to exactly
		// FInBufferIndex + l. Example: length 100, index 90, l = 20 gives a new length of 110.
		if ((FInBuffer != null ? FInBuffer.length : 0) - FInBufferIndex < l)
		{
			FInBuffer = (byte[]) ArrayHelper.resizeArray(FInBuffer, new byte[FInBufferIndex + l], false, true);
		}
		SBUtils.sbMove(buf, 0, FInBuffer, FInBufferIndex, l);
		FInBufferIndex += l;
		analizeBuffer();
	}

	public final void handleTunnelConnectionError(EventSender sender, int errorCode)
	{
		doError(102, "Tunnel Error");
		doCloseConnection();
	}

	/// 
	///  Processes the tunnel data event.
	/// The event source.
	/// Data sent by the server.
	/// 
	public final void handleTunnelConnectionExtendedData(EventSender sender, byte[] buf)
	{
		// Extended data is not appended to the input buffer. Only the bytes already buffered are
		// analysed again.
		analizeBuffer();
	}

	public final void handleTunnelError(EventSender sender, int errorCode, EventSender errorSource)
	{
		doError(102, "Tunnel Error");
		doCloseConnection();
	}

	/// 
	///  Called when a tunnel is opened.
	/// The event source.
	///  The created tunnel connection object. 
	/// 
	public final void handleTunnelOpen(EventSender sender, TElSSHTunnelConnection tunnel) throws ClassNotFoundException
	{
		// The cast requires a client-side tunnel connection; any other type throws
		// ClassCastException. Class.forName("[B") names the byte[] class, which is why this method
		// declares ClassNotFoundException.
		FTunnelConnection = (TElSSHClientTunnelConnection) tunnel;
		FTunnelConnection.setOnData( new TSSHDataEvent(this, "handleTunnelConnectionData", new Class[]{ EventSender.class, Class.forName("[B")}));
		FTunnelConnection.setOnExtendedData( new TSSHDataEvent(this, "handleTunnelConnectionExtendedData", new Class[]{ EventSender.class, Class.forName("[B")}));
		FTunnelConnection.setOnError( new TSSHErrorEvent(this, "handleTunnelConnectionError", new Class[]{ EventSender.class, Integer.TYPE}));
		FTunnelConnection.setOnClose( new TSSHChannelCloseEvent(this, "handleTunnelConnectionClose", new Class[]{ EventSender.class, TSSHCloseType.class}));
		// In asynchronous mode the SFTP handshake starts at once. In synchronous mode the
		// component is only marked active, and open() performs the handshake and waits for the
		// version reply.
		if (!getSynchronousMode())
		{
			openInternal();
		}
		else
		{
			FActive = true;
			if (FOnOpenConnection.method.b != null)
			{
				FOnOpenConnection.invoke(this);
			}
		}
	}

	public final boolean intMessageLoop()
	{
		boolean result;
		// This returns true while a synchronous request is still pending.
		result = FSyncRequest.fpcOrdinal() != FSyncRequestComplete.fpcOrdinal();
		return result;
	}

	/**
	 * Requests are handled in FIFO order, and the result is null when the queue is empty.
	 */
	public final void intPopOpenRequest(TSBSftpOpenRequestInfo[] req)
	{
		req[0] = null;
		if (FOpenRequests.getCount() <= 0)
		{
			req[0] = null;
		}
		else
		{
			req[0] = (TSBSftpOpenRequestInfo) FOpenRequests.getItem(0);
			FOpenRequests.removeAt(0);
		}
	}

	public final void intPushOpenRequest(TSBSftpOpenRequestInfo req)
	{
		FOpenRequests.add_2(req);
	}

	public final boolean isTextHandle(byte[] handle)
	{
		boolean result;
		result = false;
		int i;
		i = 0;
		// The scan is skipped for an empty list. Otherwise it compares handle content against
		// every entry from 0 to count-1.
		if (FTextHandles.getCount() - 1 >= i)
		{
			do
			{
				{
					if (SBUtils.compareContent(handle, ((TSBSftpTextHandleInfo) FTextHandles.getItem(i)).Handle))
					{
						result = true;
						break;
					}
				}
			} while (!(FTextHandles.getCount() - 1 == i++));
		}
		return result;
	}

	public final boolean makeDirectory(String path, TElSftpFileAttributes attributes)
	{
		boolean result;
		result = false;
		if (!getActive())
		{
			doError(6, "SFTP component not connected");
		}
		else
		{
			sendMkDir(encodeString(path), attributes);
			if (getSynchronousMode())
			{
				FSyncRequest = TElSftpOperation.soMakeDirectory;
				// This waits until the reply handler sets FSyncRequestComplete to the pending
				// operation, or until the message loop returns false. sleep(0) yields between
				// polls.
				while (FSyncRequest.fpcOrdinal() != FSyncRequestComplete.fpcOrdinal() && getMessageLoop().invoke())
				{
					SBThreading.sleep(0);
				}
				// Both fields are reset to soNone so the next synchronous call starts from a clean
				// state.
				FSyncRequestComplete = FSyncRequest = TElSftpOperation.soNone;
				// FLastSyncError is only inspected in synchronous mode. In asynchronous mode,
				// sending the request counts as success.
				if (FLastSyncError != 0)
				{
					return result;
				}
			}
			result = true;
		}
		return result;
	}

	public final void makeDirectorySync(String path, TElSftpFileAttributes attributes)
	{
		if (!getSynchronousMode())
		{
			throw new EElSFTPError(-1, "SFTP Client is not in synchronous mode", (byte) 0);
		}
		// The error is cleared first because the inner call reports failure only through its
		// return value, and the exception is built from FLastSyncError and FLastSyncComment.
		FLastSyncError = 0;
		if (!makeDirectory(path, attributes))
		{
			throw new EElSFTPError(FLastSyncError, FLastSyncComment, (byte) 0);
		}
	}

	public final boolean makeTempFolder()
	{
		boolean result;
		// The temp-folder request is sent as an extension command with an empty payload.
		result = extensionCmd(SBUtils.stringOfBytes(SBSftpCommon.SSH_EXT_MAKE_TEMP_FOLDER), SBUtils.emptyArray());
		return result;
	}

	public final void makeTempFolderSync()
	{
		if (!getSynchronousMode())
		{
			throw new EElSFTPError(-1, "SFTP Client is not in synchronous mode", (byte) 0);
		}
		FLastSyncError = 0;
		if (!makeTempFolder())
		{
			throw new EElSFTPError(FLastSyncError, FLastSyncComment, (byte) 0);
		}
	}

	public final boolean open()
	{
		boolean result;
		result = false;
		SBUtils.checkLicenseKey();
		// The package check applies only when a license key has been set.
		if (SBUtils.swSLicenseKeySet() && !SBUtils.swSPackageIncluded(15))
		{
			throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");
		}
		if (!getSynchronousMode())
		{
			doError(-1, "SFTP Client is not in synchronous mode");
		}
		else
		{
			if (getActive())
			{
				openInternal();
				FSyncRequest = TElSftpOperation.soVersion;
				while (FSyncRequest.fpcOrdinal() != FSyncRequestComplete.fpcOrdinal() && getMessageLoop().invoke())
				{
					SBThreading.sleep(0);
				}
				FSyncRequestComplete = FSyncRequest = TElSftpOperation.soNone;
				// Error codes 0 and 1 are both accepted as a successful open.
				if (FLastSyncError == 0 || FLastSyncError == 1)
				{
					result = true;
				}
			}
			else
			{
				doError(6, "SFTP component not connected");
			}
		}
		return result;
	}

	public final boolean openDirectory(String path)
	{
		boolean result;
		result = false;
		if (!getActive())
		{
			doError(6, "SFTP component not connected");
		}
		else
		{
			sendOpenDir(encodeString(path));
			if (getSynchronousMode())
			{
				FSyncRequest = TElSftpOperation.soOpenDirectory;
				while (FSyncRequest.fpcOrdinal() != FSyncRequestComplete.fpcOrdinal() && getMessageLoop().invoke())
				{
					SBThreading.sleep(0);
				}
				FSyncRequestComplete = FSyncRequest = TElSftpOperation.soNone;
				if (FLastSyncError != 0)
				{
					return result;
				}
			}
			result = true;
		}
		return result;
	}

	public final byte[] openDirectorySync(String path)
	{
		byte[] result;
		if (!getSynchronousMode())
		{
			throw new EElSFTPError(-1, "SFTP Client is not in synchronous mode", (byte) 0);
		}
		FLastSyncError = 0;
		if (!openDirectory(path))
		{
			throw new EElSFTPError(FLastSyncError, FLastSyncComment, (byte) 0);
		}
		// The handle is the one stored by reply processing during the synchronous wait.
		result = FLastSyncHandle;
		return result;
	}

	public final boolean openFile(String path, int accessMode, int openMode, TElSftpFileAttributes attributes)
	{
		boolean result;
		result = false;
		if (!getActive())
		{
			doError(6, "SFTP component not connected");
		}
		else
		{
			sendOpenFile(encodeString(path), accessMode, attributes, openMode);
			if (getSynchronousMode())
			{
				FSyncRequest = TElSftpOperation.soOpenFile;
				while (FSyncRequest.fpcOrdinal() != FSyncRequestComplete.fpcOrdinal() && getMessageLoop().invoke())
				{
					SBThreading.sleep(0);
				}
				FSyncRequestComplete = FSyncRequest = TElSftpOperation.soNone;
				if (FLastSyncError != 0)
				{
					return result;
				}
			}
			result = true;
		}
		return result;
	}

	public final boolean openFile(String path, int accessMode, TElSftpFileAttributes attributes)
	{
		boolean result;
		result = false;
		if (!getActive())
		{
			doError(6, "SFTP component not connected");
		}
		else
		{
			// This overload sends openMode 0.
			sendOpenFile(encodeString(path), accessMode, attributes, 0);
			if (getSynchronousMode())
			{
				FSyncRequest = TElSftpOperation.soOpenFile;
				while (FSyncRequest.fpcOrdinal() != FSyncRequestComplete.fpcOrdinal() && getMessageLoop().invoke())
				{
					SBThreading.sleep(0);
				}
				FSyncRequestComplete = FSyncRequest = TElSftpOperation.soNone;
				if (FLastSyncError != 0)
				{
					return result;
				}
			}
			result = true;
		}
		return result;
	}

	public final byte[] openFileSync(String path, int accessMode, int openMode, TElSftpFileAttributes attributes)
	{
		byte[] result;
		if (!getSynchronousMode())
		{
			throw new EElSFTPError(-1, "SFTP Client is not in synchronous mode", (byte) 0);
		}
		FLastSyncError = 0;
		if (!openFile(path, accessMode, openMode, attributes))
		{
			throw new EElSFTPError(FLastSyncError, FLastSyncComment, (byte) 0);
		}
		result = FLastSyncHandle;
		return result;
	}

	public final byte[] openFileSync(String path, int accessMode, TElSftpFileAttributes attributes)
	{
		byte[] result;
		if (!getSynchronousMode())
		{
			throw new EElSFTPError(-1, "SFTP Client is not in synchronous mode", (byte) 0);
		}
		FLastSyncError = 0;
		if (!openFile(path, accessMode, attributes))
		{
			throw new EElSFTPError(FLastSyncError, FLastSyncComment, (byte) 0);
		}
		result = FLastSyncHandle;
		return result;
	}

	public final void openInternal()
	{
		reset();
		SBRandom.sbRndSeed(SBUtils.emptyArray());
		// The remote line-ending convention is reset to CRLF on every open, before the init packet
		// is sent.
		FNewLineConvention = TByteArrayConst.assign_2(SBConstants.CRLFByteArray);
		sendFxpInit();
	}

	public final TElSftpStream openStream(String path, int access)
	{
		TElSftpStream Result;
		Result = new TElSftpStream(this, path, access);
		return Result;
	}

	public final void openSync()
	{
		if (!getSynchronousMode())
		{
			throw new EElSFTPError(-1, "SFTP Client is not in synchronous mode", (byte) 0);
		}
		FLastSyncError = 0;
		if (!open())
		{
			throw new EElSFTPError(FLastSyncError, FLastSyncComment, (byte) 0);
		}
	}

	/// 
	///  Parses attributes received from the server.
	/// Pointer to the buffer.
	/// The size of the buffer.
	/// 
	public final void parseAttrs(byte[] buf, int size)
	{
		byte[] Tmp = new byte[0];
		try
		{
			if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
			{
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "SFTP", "SBSftp", "TElSFTPClient", "ParseAttrs", "");
			}
			TElSftpFileAttributes attrs;
			attrs = new TElSftpFileAttributes();
			try
			{
				int l;
				TSBSftpRequestInfo ri;
				try
				{
					// The first 4 bytes are the request ID and the attributes follow. Only size-4
					// bytes of Tmp are filled and parsed.
					l = SBSSHUtils.readLength(buf, 0, size);
					Tmp = (byte[]) ArrayHelper.resizeArray(Tmp, new byte[size], false, true);
					SBUtils.sbMove(buf, 4, Tmp, 0, size - 4);
					parseFileAttributes(Tmp, size - 4, attrs);
				}
				catch (Exception e)
				{
					if (SBBaseClasses.defaultExceptionHandler(e))
						throw e;
					else
					{
						// A malformed packet reports error 101, closes the connection and closes
						// the tunnel. The early return skips marking the sync request complete.
						doError(101, "Invalid Packet");
						doCloseConnection();
						FTunnelConnection.close(false);
						return;
					}
				}
				{
					TSBSftpRequestInfo[] reqs = new TSBSftpRequestInfo[1]; popRequest(l, reqs); ri = reqs[0]; { Object[] riRef = new Object[1]; riRef[0] = ri; SBUtils.freeAndNil(riRef); ri = (TSBSftpRequestInfo) riRef[0]; } 
				}
				if (FOnFileAttributes.method.b != null)
				{
					FOnFileAttributes.invoke(this, attrs);
				}
			}
			finally
			{
				{
					Object[] attrsRef = new Object[1]; attrsRef[0] = attrs; SBUtils.freeAndNil(attrsRef); attrs = (TElSftpFileAttributes) attrsRef[0]; 
				}
			}
			// The sync request is marked complete only after the attribute event has fired and the
			// attribute object has been freed.
			FSyncRequestComplete = FSyncRequest;
		}
		finally
		{
			byte[][] tmpRef = new byte[1][]; ArrayHelper.initAt(tmpRef, 0); tmpRef[0] = Tmp; SBUtils.releaseArray(tmpRef); Tmp = tmpRef[0]; 
		}
	}

	/// 
	///  Parses data received from the server.
	/// Pointer to the buffer.
	/// The size of the buffer.
	/// 
	public final void parseData(byte[] buf, int size)
	{
		int ReqId;
		int PacketLength;
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			String[] msg = new String[1]; ArrayHelper.initStringAt(msg, 0); msg[0] = ""; ArrayHelper.concat(msg, "Length: ", SBStrUtils.intToStr(size));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "SFTP", "SBSftp", "TElSFTPClient", "ParseData", msg[0]);
		}
		try
		{
			// The packet starts with a 4-byte request ID and a 4-byte data length, and the data
			// itself begins at offset 8.
			ReqId = SBSSHUtils.readLength(buf, 0, size);
			PacketLength = SBSSHUtils.readLength(buf, 4, size);
		}
		catch (Exception e)
		{
			if (SBBaseClasses.defaultExceptionHandler(e))
				throw e;
			else
			{
				doError(101, "Invalid Packet");
				doCloseConnection();
				FTunnelConnection.close(false);
				return;
			}
		}
		{
			// The pending request is removed and freed here; only its ID is used in this method.
			TSBSftpRequestInfo[] reqs = new TSBSftpRequestInfo[1]; popRequest(ReqId, reqs); TSBSftpRequestInfo ri = reqs[0]; { Object[] riRef = new Object[1]; riRef[0] = ri; SBUtils.freeAndNil(riRef); ri = (TSBSftpRequestInfo) riRef[0]; } 
		}
		// The transfer list is walked under the write lock, which is released in the finally block
		// even if a manager throws.
		FTransferCS.waitToWrite();
		try
		{
			{
				int i;
				i = 0;
				if (FTransfers.getCount() - 1 >= i)
				{
					do
					{
						{
							// The first manager that reports it handled the ID ends the scan. If
							// no manager claims the data, it is dropped.
							if (((TElSftpTransferManager) FTransfers.getItem(i)).processData(ReqId, buf, 8, PacketLength))
							{
								break;
							}
						}
					} while (!(FTransfers.getCount() - 1 == i++));
				}
			}
		}
		finally
		{
			FTransferCS.done();
		}
	}

}
