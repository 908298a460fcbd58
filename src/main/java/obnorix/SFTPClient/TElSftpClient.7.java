package obnorix.SFTPClient;
import runtime.EventSender;
import runtime.ArrayHelper;

import obnorix.Base.ArrayList;
import obnorix.Base.SBThreading;
import obnorix.Base.SBUtils;
import obnorix.Base.TElSharedResource;
import obnorix.Base.TElStringList;
import obnorix.Base.TNotifyEvent;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBOperationErrorHandling;
import obnorix.Base.TSBProgressEvent;
import obnorix.SFTPCommon.EElSFTPError;
import obnorix.SFTPCommon.SBSftpCommon;
import obnorix.SFTPCommon.TElSftpHomeDirectoryExtension;
import obnorix.SFTPCommon.TElSftpOperation;
import obnorix.SFTPCommon.TElSftpRemovalManager;
import obnorix.SFTPCommon.TElSftpSpaceAvailableExtension;
import obnorix.SFTPCommon.TElSftpStatvfsExtension;
import obnorix.SFTPCommon.TElSftpTransferManager;
import obnorix.SFTPCommon.TSBSftpOpenRequestInfo;
import obnorix.SFTPCommon.TSBSftpRealpathControl;
import obnorix.SFTPCommon.TSBSftpRemovalRequestEvent;
import obnorix.SFTPCommon.TSBSftpRequestInfo;
import obnorix.SFTPCommon.TSBSftpTextHandleInfo;
import obnorix.SFTPCommon.TSBSftpTransferDirection;

public class TElSftpClient extends TSBBaseObject {
	
	// Takes the next open request and returns its open modes
	public final void popOpenRequest(int[] openModes)
	{
		// When no open request is pending, the returned mode is 0. Otherwise the modes are copied
		// out and the request object is freed, so the caller keeps nothing but the int.
		TSBSftpOpenRequestInfo[] info = new TSBSftpOpenRequestInfo[1];
		
		intPopOpenRequest(info);
		if (info[0] == null)
		{
			openModes[0] = 0;
		} else
		{
			openModes[0] = info[0].Modes;
			
			Object[] _tempVar_info = {info[0]};
			SBUtils.freeAndNil(_tempVar_info);
		}
	}
	
	protected String FLastSyncComment;
	protected int FLastSyncError;
	
	protected String FLastSyncText;
	/**
	 * Byte count of the last read reply; reset to 0 at the start of each read.
	 */
	protected long FReceivedSize;
	
	/**
	 * Synchronous waits end when this marker's ordinal equals FSyncRequest; both are soNone when
	 * idle.
	 */
	protected TElSftpOperation FSyncRequestComplete;
	protected ArrayList FRequests; /* of TSBSftpRequestInfo */
	protected ArrayList FTextHandles; /* of TSBSftpTextHandleInfo */
	
	// charsets support fields
	protected boolean FUseUTF8;
	protected String FRemoteCharset;
	// capabilities
	protected int FPipelineLength;
	protected boolean FAutoAdjustTransferBlock;
	protected boolean FOpenSSHServer;
	protected boolean FFSecureServer;
	protected boolean FChaseHPServer;
	protected boolean FGoAnywhere6Server;
	// multi-threading
	protected TElSharedResource FTransferCS;
	protected TElSftpRemovalManager FRemovalManager;
	protected TSBOperationErrorHandling FOperationErrorHandling;
	
	protected int FLastReadCount;
	protected TElSftpOperation FSyncRequest;
	
	// Removes the request with the given id and returns it
	public final void popRequest(int id, TSBSftpRequestInfo[] info)
	{
		// info stays null when no pending request carries the id; a match is taken out of
		// FRequests and handed to the caller.
		info[0] = null;
		
		info[0] = null;
		for (int i = 0; FRequests.getCount() > i; i++)
		{
			if (((TSBSftpRequestInfo) FRequests.getItem(i)).Id == id)
			{
				info[0] = (TSBSftpRequestInfo) FRequests.getItem(i);
				FRequests.remove(FRequests.getItem(i));
			}
		}
	}
	
	// Creates new TElSftpRemovalManager
	public final TElSftpRemovalManager prepareRemoval(TElStringList fileNames)
	{
		TElSftpRemovalManager removeManager;
		int pipelineLength;
		
		pipelineLength = FPipelineLength;
		if (FAutoAdjustTransferBlock)
		{
			// With auto-adjust, FSecure, ChaseHP and GoAnywhere6 servers get a pipeline of 1
			// unless the OpenSSH flag is set; ChaseHP gets 1 even when that flag is set. All other
			// servers get 8.
			if ((!FOpenSSHServer || FChaseHPServer) && (FFSecureServer || FChaseHPServer || FGoAnywhere6Server))
			{
				pipelineLength = 1;
			}
			else
			{
				pipelineLength = 8;
			}
		}
		// When FOperationErrorHandling has ordinal 1, the pipeline is forced to 1 whatever the
		// server checks chose, so removals go out one at a time.
		if ((FOperationErrorHandling.fpcOrdinal() == 1))
		{
			pipelineLength = 1;
		}
		removeManager = new TElSftpRemovalManager(fileNames, pipelineLength);
		// Handlers are bound by method name and parameter types, so renaming a handler or changing
		// its signature breaks this binding without a compile error.
		removeManager.setOnRemovalRequest(new TSBSftpRemovalRequestEvent(this, "handleRemovalManagerRemovalRequest", new Class[]{EventSender.class, String.class}));
		removeManager.setOnFinish(new TNotifyEvent(this, "handleRemovalManagerFinish", new Class[]{EventSender.class}));
		removeManager.setOnProgress(new TSBProgressEvent(this, "handleRemovalManagerProgress", new Class[]{EventSender.class, long.class, long.class, TSBBoolean.class}));
		return removeManager;
	}
	
	// Add open request
	public final void pushOpenRequest(int openModes)
	{
		TSBSftpOpenRequestInfo info = new TSBSftpOpenRequestInfo();
		info.Modes = openModes;
		intPushOpenRequest(info);
	}
	
	// Adds a request to the pending list
	public final void pushRequest(TSBSftpRequestInfo request)
	{
		FRequests.add_2(request);
	}
	
	/**
	 * Queries remote disk space information.
	 * 
	 * @remarks
	 * Sends a 'space-available' extension request for the given path.
	 * 
	 * @param path Path on the remote computer.
	 * @return Returns true if request was successfully initiated.
	 * 
	 */
	public final boolean queryAvailableSpace(String path)
	{
		boolean result;
		TElSftpSpaceAvailableExtension extInfo;
		byte[] extData;
		
		extInfo = new TElSftpSpaceAvailableExtension();
		extInfo.setUseUTF8(FUseUTF8);
		extInfo.setRemoteCharset(FRemoteCharset);
		
		extInfo.setPath(path);
		
		// The buffer must be saved before getExtData() is called, and the data has to be fetched
		// before extInfo is freed, because only extData is used afterwards.
		extInfo.saveToBuffer();
		extData = extInfo.getExtData();
		
		Object[] _tempVar_extInfo = {extInfo};
		SBUtils.freeAndNil(_tempVar_extInfo);
		extInfo = (TElSftpSpaceAvailableExtension) _tempVar_extInfo[0];
		try
		{
			result = extensionCmd(SBUtils.stringOfBytes(SBSftpCommon.SSH_EXT_SPACE_AVAILABLE), extData);
		}
		finally
		{
			// extData is released even if extensionCmd throws.
			byte[][] _tempVar_extData = new byte[1][];
			ArrayHelper.initArray(_tempVar_extData, 0);
			_tempVar_extData[0] = extData;
			SBUtils.releaseArray(_tempVar_extData);
		}
		
		return result;
	}
	
	/**
	 * Sync wrappers clear FLastSyncError first, so the error thrown reflects only this call;
	 * outside synchronous mode they throw with code -1.
	 */
	public final void queryAvailableSpaceSync(String path)
	{
		if (!getSynchronousMode())
		{
			throw new EElSFTPError(-1, "SFTP Client is not in synchronous mode", (byte) 0);
		}
		FLastSyncError = 0;
		if (!queryAvailableSpace(path))
		{
			throw new EElSFTPError(FLastSyncError, FLastSyncComment, (byte) 0);
		}
	}
	
	/**
	 * Queries user home directory.
	 * 
	 * @remarks
	 * Sends a 'home-directory' extension request for the given user.
	 * 
	 * @param username The user whose home directory is being acquired.
	 * @return Returns true if request was successfully initiated.
	 * 
	 */
	public final boolean queryHomeDirectory(String username)
	{
		boolean result;
		TElSftpHomeDirectoryExtension extInfo;
		byte[] extData;
		
		extInfo = new TElSftpHomeDirectoryExtension();
		extInfo.setUseUTF8(FUseUTF8);
		extInfo.setRemoteCharset(FRemoteCharset);
		
		extInfo.setUsername(username);
		
		extInfo.saveToBuffer();
		extData = extInfo.getExtData();
		
		Object[] _tempVar_extInfo = {extInfo};
		SBUtils.freeAndNil(_tempVar_extInfo);
		extInfo = (TElSftpHomeDirectoryExtension) _tempVar_extInfo[0];
		try
		{
			result = extensionCmd(SBUtils.stringOfBytes(SBSftpCommon.SSH_EXT_HOME_DIRECTORY), extData);
		}
		finally
		{
			byte[][] _tempVar_extData = new byte[1][];
			ArrayHelper.initArray(_tempVar_extData, 0);
			_tempVar_extData[0] = extData;
			SBUtils.releaseArray(_tempVar_extData);
		}
		
		return result;
	}
	
	public final void queryHomeDirectorySync(String username)
	{
		if (!getSynchronousMode())
		{
			throw new EElSFTPError(-1, "SFTP Client is not in synchronous mode", (byte) 0);
		}
		FLastSyncError = 0;
		if (!queryHomeDirectory(username))
		{
			throw new EElSFTPError(FLastSyncError, FLastSyncComment, (byte) 0);
		}
	}
	
	/**
	 * Queries remote filesystem information.
	 * 
	 * @remarks
	 * Sends a 'statvfs' extension request for the given path.
	 * 
	 * @param path Path on the remote computer.
	 * @return Returns true if request was successfully initiated.
	 * 
	 */
	public final boolean queryStatVFS(String path)
	{
		boolean result;
		
		TElSftpStatvfsExtension extInfo;
		byte[] extData = new byte[0];
		
		extInfo = new TElSftpStatvfsExtension();
		// Here the extension object is freed in finally, so it is also released if a setter or
		// saveToBuffer throws; extData starts empty so the later release always has an array.
		try
		{
			extInfo.setUseUTF8(FUseUTF8);
			extInfo.setRemoteCharset(FRemoteCharset);
			
			extInfo.setPath(path);
			
			extInfo.saveToBuffer();
			extData = extInfo.getExtData();
		}
		finally
		{
			Object[] _tempVar_extInfo = {extInfo};
			SBUtils.freeAndNil(_tempVar_extInfo);
			extInfo = (TElSftpStatvfsExtension) _tempVar_extInfo[0];
		}
		try
		{
			result = extensionCmd(SBUtils.stringOfBytes(SBSftpCommon.SSH_EXT_STATVFS), extData);
		}
		finally
		{
			byte[][] _tempVar_extData = new byte[1][];
			ArrayHelper.initArray(_tempVar_extData, 0);
			_tempVar_extData[0] = extData;
			SBUtils.releaseArray(_tempVar_extData);
		}
		
		return result;
	}
	
	public final void queryStatVFSSync(String path)
	{
		if (!getSynchronousMode())
		{
			throw new EElSFTPError(-1, "SFTP Client is not in synchronous mode", (byte) 0);
		}
		FLastSyncError = 0;
		if (!queryStatVFS(path))
		{
			throw new EElSFTPError(FLastSyncError, FLastSyncComment, (byte) 0);
		}
	}
	
	/**
	 * Reads file data from the server into the given buffer.
	 * 
	 * @remarks
	 * In synchronous mode the method waits until the request is completed.
	 * For text handles the data is taken from the decoded cache of the handle.
	 * 
	 * @param handle File handle.
	 * @param offset Offset within the file from which data is to be read.
	 * @param buffer Buffer to be filled with data.
	 * @param bufferOffset Position in the buffer where the data is placed.
	 * @param count Maximum number of bytes to read.
	 * @return -1 if an error occurred, otherwise the number of bytes read (0 in asynchronous mode).
	 * 
	 */
	public final int read(byte[] handle, long offset, byte[] buffer, int bufferOffset, int count)
	{
		int result;
		byte[] decodedCache = new byte[0];
		try
		{
			FReceivedSize = 0L;
			FLastReadCount = 0;
			result = -1;
			if (!getActive())
			{
				doError(6, "SFTP component not connected");
			}
			else
			{
				byte[][] _tempVar_buffer = new byte[1][];
				ArrayHelper.initArray(_tempVar_buffer, 0);
				_tempVar_buffer[0] = buffer;
				TElSftpTransferManager transferManager = prepareTransfer(handle, offset, _tempVar_buffer, bufferOffset, count, TSBSftpTransferDirection.tdDownload);
				// prepareTransfer receives the buffer through a one-element array and may replace
				// it, so the local reference is read back from the array.
				buffer = _tempVar_buffer[0];
				if (getSynchronousMode())
				{
					// FSyncRequest must be set before run(), so that a completion signalled while
					// the transfer runs is matched by the wait loop.
					FSyncRequest = TElSftpOperation.soRead;
				}
				// The transfer lock is held only while the manager runs and is released in finally
				// even if run() throws.
				FTransferCS.waitToWrite();
				try
				{
					transferManager.run();
				}
				finally
				{
					FTransferCS.done();
				}
				if (getSynchronousMode())
				{
					// Pump the message loop until the completion marker matches the pending
					// request; if invoke() returns false the wait stops early and the result is
					// taken from whatever state was reached.
					while (!(FSyncRequest.fpcOrdinal() == FSyncRequestComplete.fpcOrdinal()))
					{
						if (getMessageLoop().invoke())
						{
							SBThreading.sleep(0);
						}
						else
						{
							break;
						}
					}
					// Both markers return to soNone so the next synchronous call starts from a
					// clean state.
					FSyncRequestComplete = FSyncRequest = TElSftpOperation.soNone;
					// FLastReadCount keeps the raw byte count received from the server, taken
					// before any text-handle substitution below.
					FLastReadCount = (int) FReceivedSize;
					int readCount;
					if (!isTextHandle(handle))
					{
						readCount = (int) FReceivedSize;
					}
					else
					{
						// text handles are served from the decoded cache
						decodedCache = getDecodedCacheForTextHandle(handle);
						// A text handle returns at most count bytes from its decoded cache, e.g.
						// count 100 with 250 cached gives readCount 100, and the remaining 150
						// bytes are shifted to the front and the cache is shrunk to 150.
						FReceivedSize = SBUtils.min((long) count, (long) (decodedCache != null ? decodedCache.length : 0));
						readCount = (int) FReceivedSize;
						// With no buffer (null or empty), nothing is copied and the whole decoded
						// cache is dropped, yet readCount still reports the bytes that would have
						// been returned.
						if ((buffer != null ? buffer.length : 0) == 0)
						{
							setDecodedCacheForTextHandle(handle, SBUtils.emptyArray());
						}
						else
						{
							SBUtils.sbMove(decodedCache, 0, buffer, bufferOffset, readCount);
							long consumed = FReceivedSize;
							SBUtils.sbMove(decodedCache, (int) consumed, decodedCache, 0, (int) ((decodedCache != null ? decodedCache.length : 0) - consumed));
							decodedCache = (byte[]) ArrayHelper.resizeArray(decodedCache, new byte[(int) ((decodedCache != null ? decodedCache.length : 0) - FReceivedSize)], false, true);
							setDecodedCacheForTextHandle(handle, decodedCache);
						}
					}
					// Zero bytes together with a status other than 0 or 1 is a failure and yields
					// -1; status 1 with zero bytes returns 0 rather than an error.
					if ((readCount == 0) && (FLastSyncError != 0) && (FLastSyncError != 1))
					{
						return result;
					}
					return readCount;
				}
				// In asynchronous mode the call only starts the transfer and always reports 0
				// bytes.
				result = 0;
			}
		}
		finally
		{
			byte[][] _tempVar_decodedCache = new byte[1][];
			ArrayHelper.initArray(_tempVar_decodedCache, 0);
			_tempVar_decodedCache[0] = decodedCache;
			SBUtils.releaseArray(_tempVar_decodedCache);
		}
		return result;
	}
	
	/**
	 * Reads file data from the server without an external buffer.
	 * 
	 * @param handle File handle.
	 * @param offset Offset within the file from which data is to be read.
	 * @param count Maximum number of bytes to read.
	 * @return Returns true if no error occurred.
	 * 
	 */
	public final boolean read(byte[] handle, long offset, int count)
	{
		// A null buffer is passed, so in synchronous mode a text handle's decoded cache is
		// discarded; the method is true for any count of 0 or more.
		return read(handle, offset, null, 0, count) >= 0;
	}
	
	/**
	 * Reads directory contents from the server synchronously or submits a read directory request and then exits.
	 * 
	 * @remarks
	 * In synchronous mode, ReadDirectory waits for the transaction to be finished.
	 * The function returns successfully only if the server responds with status 0 or 1 (OK or EOF).
	 * 
	 * @param handle Directory handle.
	 * @return Returns true if successful or EOF is reached, false if error occurs.
	 * 
	 */
	public final boolean readDirectory(byte[] handle)
	{
		boolean result;
		if (!getActive())
		{
			result = false;
			doError(6, "SFTP component not connected");
		}
		else
		{
			sendReadDir(handle);
			if (getSynchronousMode())
			{
				FSyncRequest = TElSftpOperation.soReadDirectory;
				while (!(FSyncRequest.fpcOrdinal() == FSyncRequestComplete.fpcOrdinal()))
				{
					if (getMessageLoop().invoke())
					{
						SBThreading.sleep(0);
					}
					else
					{
						break;
					}
				}
				FSyncRequestComplete = FSyncRequest = TElSftpOperation.soNone;
				// For directory listing, status 1 (EOF) also counts as success.
				result = (FLastSyncError == 0) || (FLastSyncError == 1);
			}
			else
			{
				result = true;
			}
		}
		return result;
	}
	
	/**
	 * Reads the directory contents from the server synchronously.
	 * 
	 * @remarks
	 * Throws an error if the client is not in synchronous mode or the read fails.
	 * 
	 * @param handle Directory handle.
	 * @return Returns true if the server replied OK, false if EOF was reached.
	 * 
	 */
	public final boolean readDirectorySync(byte[] handle)
	{
		boolean result;
		if (!getSynchronousMode())
		{
			throw new EElSFTPError(-1, "SFTP Client is not in synchronous mode", (byte) 0);
		}
		FLastSyncError = 0;
		if (!readDirectory(handle))
		{
			throw new EElSFTPError(FLastSyncError, FLastSyncComment, (byte) 0);
		}
		// true only for status 0; EOF (status 1) passes readDirectory but returns false here.
		result = (FLastSyncError == 0);
		return result;
	}
	
	/**
	 * Reads the contents of a symbolic link from the server synchronously or submits a readlink request and then exits.
	 * 
	 * @remarks
	 * In synchronous mode, ReadSymLink waits for the transaction to be finished.
	 * 
	 * @param path Pathname for symbolic link.
	 * @return Returns true if successful, false if error occurs.
	 * 
	 */
	public final boolean readSymLink(String path)
	{
		boolean result;
		if (!getActive())
		{
			result = false;
			doError(6, "SFTP component not connected");
		}
		else
		{
			sendReadlink(encodeString(path));
			if (getSynchronousMode())
			{
				FSyncRequest = TElSftpOperation.soReadSymLink;
				while (!(FSyncRequest.fpcOrdinal() == FSyncRequestComplete.fpcOrdinal()))
				{
					if (getMessageLoop().invoke())
					{
						SBThreading.sleep(0);
					}
					else
					{
						break;
					}
				}
				FSyncRequestComplete = FSyncRequest = TElSftpOperation.soNone;
				result = (FLastSyncError == 0);
			}
			else
			{
				result = true;
			}
		}
		return result;
	}
	
	/**
	 * Reads the contents of a symbolic link from the server synchronously.
	 * 
	 * @param path Pathname for symbolic link.
	 */
	public final void readSymLinkSync(String path)
	{
		if (!getSynchronousMode())
		{
			throw new EElSFTPError(-1, "SFTP Client is not in synchronous mode", (byte) 0);
		}
		FLastSyncError = 0;
		if (!readSymLink(path))
		{
			throw new EElSFTPError(FLastSyncError, FLastSyncComment, (byte) 0);
		}
	}
	
	/**
	 * Reads a file from the server synchronously without an external buffer.
	 * 
	 * @param handle File handle.
	 * @param offset Offset within the file from which data is to be returned.
	 * @param count Maximum number of bytes to return.
	 * @return The number of bytes being read.
	 * 
	 */
	public final int readSync(byte[] handle, long offset, int count)
	{
		int result;
		
		if (!getSynchronousMode())
		{
			throw new EElSFTPError(-1, "SFTP Client is not in synchronous mode", (byte) 0);
		}
		FLastSyncError = 0;
		// With a null buffer, read() still returns the count but stores no data for the caller.
		result = read(handle, offset, null, 0, count);
		if (result < 0)
		{
			throw new EElSFTPError(FLastSyncError, FLastSyncComment, (byte) 0);
		}
		
		return result;
	}
	
	/**
	 * Reads a file from the server synchronously and places the data in the given buffer.
	 * 
	 * @param handle File handle.
	 * @param offset Offset within the file from which data is to be returned.
	 * @param buffer Buffer where to return data.
	 * @param bufferOffset Position in the buffer where the data is placed.
	 * @param count Maximum number of bytes to return.
	 * @return The number of bytes being read.
	 * 
	 */
	public final int readSync(byte[] handle, long offset, byte[] buffer, int bufferOffset, int count)
	{
		int result;
		
		if (!getSynchronousMode())
		{
			throw new EElSFTPError(-1, "SFTP Client is not in synchronous mode", (byte) 0);
		}
		FLastSyncError = 0;
		result = read(handle, offset, buffer, bufferOffset, count);
		if (result < 0)
		{
			throw new EElSFTPError(FLastSyncError, FLastSyncComment, (byte) 0);
		}
		
		return result;
	}
	
	/**
	 * Deletes an existing directory.
	 * 
	 * @param path Name/path of the directory to be deleted.
	 * @return Returns true if successful, false if error occurs.
	 * 
	 */
	public final boolean removeDirectory(String path)
	{
		boolean result;
		if (!getActive())
		{
			result = false;
			doError(6, "SFTP component not connected");
		}
		else
		{
			sendRmDir(encodeString(path));
			if (getSynchronousMode())
			{
				FSyncRequest = TElSftpOperation.soRemoveDirectory;
				while (!(FSyncRequest.fpcOrdinal() == FSyncRequestComplete.fpcOrdinal()))
				{
					if (getMessageLoop().invoke())
					{
						SBThreading.sleep(0);
					}
					else
					{
						break;
					}
				}
				FSyncRequestComplete = FSyncRequest = TElSftpOperation.soNone;
				result = (FLastSyncError == 0);
			}
			else
			{
				result = true;
			}
		}
		return result;
	}
	
	/**
	 * Deletes an existing directory synchronously.
	 * 
	 * @param path Name/path of the directory to be deleted.
	 */
	public final void removeDirectorySync(String path)
	{
		if (!getSynchronousMode())
		{
			throw new EElSFTPError(-1, "SFTP Client is not in synchronous mode", (byte) 0);
		}
		FLastSyncError = 0;
		if (!removeDirectory(path))
		{
			throw new EElSFTPError(FLastSyncError, FLastSyncComment, (byte) 0);
		}
	}
	
	/**
	 * Deletes an existing file.
	 * 
	 * @param path Name/path of the file to be deleted.
	 * @return Returns true if successful, false if error occurs.
	 * 
	 */
	public final boolean removeFile(String path)
	{
		boolean result;
		if (!getActive())
		{
			result = false;
			doError(6, "SFTP component not connected");
		}
		else
		{
			// The one-element array is a throwaway output argument; its value is not read here.
			sendRemoveFile(encodeString(path), new int[]{0});
			if (getSynchronousMode())
			{
				FSyncRequest = TElSftpOperation.soRemoveFile;
				while (!(FSyncRequest.fpcOrdinal() == FSyncRequestComplete.fpcOrdinal()))
				{
					if (getMessageLoop().invoke())
					{
						SBThreading.sleep(0);
					}
					else
					{
						break;
					}
				}
				FSyncRequestComplete = FSyncRequest = TElSftpOperation.soNone;
				result = (FLastSyncError == 0);
			}
			else
			{
				result = true;
			}
		}
		return result;
	}
	
	/**
	 * Deletes an existing file synchronously.
	 * 
	 * @param path Name/path of the file to be deleted.
	 */
	public final void removeFileSync(String path)
	{
		if (!getSynchronousMode())
		{
			throw new EElSFTPError(-1, "SFTP Client is not in synchronous mode", (byte) 0);
		}
		FLastSyncError = 0;
		if (!removeFile(path))
		{
			throw new EElSFTPError(FLastSyncError, FLastSyncComment, (byte) 0);
		}
	}
	
	/**
	 * Deletes a list of files.
	 * 
	 * @remarks
	 * The removal is performed by a TElSftpRemovalManager; only one removal may run at a time.
	 * In synchronous mode the method waits until the operation is finished.
	 * 
	 * @param sourceFiles TElStringList containing full names (paths) of files that
	 * are to be removed.
	 * @return Returns true if successful.
	 * 
	 */
	public final boolean removeFiles(TElStringList sourceFiles)
	{
		boolean result;
		if (!getActive())
		{
			result = false;
			doError(6, "SFTP component not connected");
		}
		else
		{
			// Only one removal may run at a time; a second call throws rather than returning
			// false, until FRemovalManager is cleared again.
			if (FRemovalManager != null)
			{
				throw new EElSFTPError("Removal is already in progress");
			}
			FRemovalManager = prepareRemoval(sourceFiles);
			if (getSynchronousMode())
			{
				// The request marker is set before run() so that a finish signalled during run()
				// is not missed by the wait loop.
				FSyncRequest = TElSftpOperation.soRemoveFile;
			}
			FRemovalManager.run();
			if (getSynchronousMode())
			{
				while (!(FSyncRequest.fpcOrdinal() == FSyncRequestComplete.fpcOrdinal()))
				{
					if (getMessageLoop().invoke())
					{
						SBThreading.sleep(0);
					}
					else
					{
						break;
					}
				}
				FSyncRequestComplete = FSyncRequest = TElSftpOperation.soNone;
				result = (FLastSyncError == 0);
			}
			else
			{
				result = true;
			}
		}
		
		return result;
	}
	
	/**
	 * Deletes the specified list of files synchronously.
	 * 
	 * @param sourceFiles TElStringList containing full names (paths) of files that
	 * are to be removed.
	 */
	public final void removeFilesSync(TElStringList sourceFiles)
	{
		if (!getSynchronousMode())
		{
			throw new EElSFTPError(-1, "SFTP Client is not in synchronous mode", (byte) 0);
		}
		FLastSyncError = 0;
		if (!removeFiles(sourceFiles))
		{
			// When FOperationErrorHandling has ordinal 2, a failed removal is not reported to the
			// caller.
			if (FOperationErrorHandling.fpcOrdinal() == 2)
			{
				// errors are ignored in this error handling mode
			}
			else
			{
				throw new EElSFTPError(FLastSyncError, FLastSyncComment, (byte) 0);
			}
		}
	}
	
	// Removes text handle from the list
	public final void removeTextHandleFromList(byte[] fileName)
	{
		TSBSftpTextHandleInfo handleInfo;
		int handleIndex;
		
		handleIndex = -1;
		handleInfo = null;
		// Handles are compared by content, not reference, and only the first match is removed; an
		// unknown handle leaves the list unchanged.
		for (int i = 0; FTextHandles.getCount() - 1 >= i; i++)
		{
			if (SBUtils.compareContent(fileName, ((TSBSftpTextHandleInfo) FTextHandles.getItem(i)).Handle))
			{
				handleInfo = (TSBSftpTextHandleInfo) FTextHandles.getItem(i);
				handleIndex = i;
				break;
			}
		}
		
		if (handleIndex >= 0)
		{
			// The info object is freed before its slot is removed from FTextHandles.
			Object[] _tempVar_handleInfo = {handleInfo};
			SBUtils.freeAndNil(_tempVar_handleInfo);
			handleInfo = (TSBSftpTextHandleInfo) _tempVar_handleInfo[0];
			FTextHandles.removeAt(handleIndex);
		}
	}
	
	/**
	 * Renames a remote file.
	 * 
	 * @remarks
	 * This method issues a request to rename (move) the specified file from oldPath to newPath.
	 * 
	 * @param oldPath Path/name of the file to be renamed.
	 * @param newPath New path/name for the file.
	 * @return Returns true if successful, false if error occurs.
	 * 
	 */
	public final boolean renameFile(String oldPath, String newPath)
	{
		boolean result;
		if (!getActive())
		{
			result = false;
			doError(6, "SFTP component not connected");
		}
		else
		{
			sendRenameFile(encodeString(oldPath), encodeString(newPath));
			if (getSynchronousMode())
			{
				FSyncRequest = TElSftpOperation.soRenameFile;
				while (!(FSyncRequest.fpcOrdinal() == FSyncRequestComplete.fpcOrdinal()))
				{
					if (getMessageLoop().invoke())
					{
						SBThreading.sleep(0);
					}
					else
					{
						break;
					}
				}
				FSyncRequestComplete = FSyncRequest = TElSftpOperation.soNone;
				result = (FLastSyncError == 0);
			}
			else
			{
				result = true;
			}
		}
		return result;
	}
	
	/**
	 * Renames a remote file synchronously.
	 * 
	 * @param oldPath Path/name of the file to be renamed.
	 * @param newPath New path/name for the file.
	 */
	public final void renameFileSync(String oldPath, String newPath)
	{
		if (!getSynchronousMode())
		{
			throw new EElSFTPError(-1, "SFTP Client is not in synchronous mode", (byte) 0);
		}
		FLastSyncError = 0;
		if (!renameFile(oldPath, newPath))
		{
			throw new EElSFTPError(FLastSyncError, FLastSyncComment, (byte) 0);
		}
	}
	
	/**
	 * Requests canonicalized (absolute) path of the file (no checks).
	 * 
	 * @remarks
	 * This method asks the server for canonicalized path based on the provided path,
	 * without control byte and compose points.
	 * 
	 * @param path Path for which full path information is being requested.
	 * @return Returns true if successful, false if error occurs.
	 * 
	 */
	public final boolean requestAbsolutePath(String path)
	{
		boolean result;
		if (!getActive())
		{
			result = false;
			doError(6, "SFTP component not connected");
		}
		else
		{
			// No check is requested and no compose points are sent.
			sendRealPath(encodeString(path), TSBSftpRealpathControl.rcNoCheck, null);
			if (getSynchronousMode())
			{
				FSyncRequest = TElSftpOperation.soRequestAbsolutePath;
				while (!(FSyncRequest.fpcOrdinal() == FSyncRequestComplete.fpcOrdinal()))
				{
					if (getMessageLoop().invoke())
					{
						SBThreading.sleep(0);
					}
					else
					{
						break;
					}
				}
				FSyncRequestComplete = FSyncRequest = TElSftpOperation.soNone;
				result = (FLastSyncError == 0);
			}
			else
			{
				result = true;
			}
		}
		return result;
	}
	
	/**
	 * Requests canonicalized path information for the specified one with control options.
	 * 
	 * @param path Path for which full path information is being requested.
	 * @param realpathControl Control byte for the realpath request.
	 * @param composePoints Compose points for the request.
	 * @return Returns true if successful, false if error occurs.
	 * 
	 */
	public final boolean requestAbsolutePathEx(String path, TSBSftpRealpathControl realpathControl, TElStringList composePoints)
	{
		boolean result;
		if (!getActive())
		{
			result = false;
			doError(6, "SFTP component not connected");
		}
		else
		{
			sendRealPath(encodeString(path), realpathControl, composePoints);
			if (getSynchronousMode())
			{
				FSyncRequest = TElSftpOperation.soRequestAbsolutePath;
				while (!(FSyncRequest.fpcOrdinal() == FSyncRequestComplete.fpcOrdinal()))
				{
					if (getMessageLoop().invoke())
					{
						SBThreading.sleep(0);
					}
					else
					{
						break;
					}
				}
				FSyncRequestComplete = FSyncRequest = TElSftpOperation.soNone;
				result = (FLastSyncError == 0);
			}
			else
			{
				result = true;
			}
		}
		return result;
	}
	
	/**
	 * Requests canonicalized path information for the specified one with control options synchronously.
	 * 
	 * @param path Path for which full path information is being requested.
	 * @param realpathControl Control byte for the realpath request.
	 * @param composePoints Compose points for the request.
	 */
	public final String requestAbsolutePathExSync(String path, TSBSftpRealpathControl realpathControl, TElStringList composePoints)
	{
		if (!getSynchronousMode())
		{
			throw new EElSFTPError(-1, "SFTP Client is not in synchronous mode", (byte) 0);
		}
		FLastSyncError = 0;
		if (!requestAbsolutePathEx(path, realpathControl, composePoints))
		{
			throw new EElSFTPError(FLastSyncError, FLastSyncComment, (byte) 0);
		}
		// The result is FLastSyncText as left after the synchronous wait; it is only meaningful
		// after a successful request.
		return FLastSyncText;
	}
	
	/**
	 * Requests canonicalized (absolute) path of the file (no checks) synchronously.
	 * 
	 * @param path Path for which full path information is being requested.
	 */
	public final String requestAbsolutePathSync(String path)
	{
		if (!getSynchronousMode())
		{
			throw new EElSFTPError(-1, "SFTP Client is not in synchronous mode", (byte) 0);
		}
		FLastSyncError = 0;
		if (!requestAbsolutePath(path))
		{
			throw new EElSFTPError(FLastSyncError, FLastSyncComment, (byte) 0);
		}
		// Returns FLastSyncText as left by the completed request.
		return FLastSyncText;
	}
	
}
