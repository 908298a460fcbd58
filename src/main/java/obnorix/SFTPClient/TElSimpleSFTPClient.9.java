package obnorix.SFTPClient;

import helpers.ArrayHelper;
import obnorix.Base.SBCustomFSAdapter;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomFileSystemAdapter;
import obnorix.Base.TElSharedResource;
import obnorix.Base.TElStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TElTimer;
import obnorix.Base.TElVFSOutputFileStream;
import obnorix.Base.TSBFileShareMode;
import obnorix.Base.TSBFileTransferMode;
import obnorix.Base.TSBOperationErrorHandling;
import obnorix.Base.TSBProgressEvent;
import obnorix.SFTPCommon.TElSftpCheckFileReply;
import obnorix.SFTPCommon.TElSftpFileAttributes;
import obnorix.SFTPCommon.TElSftpFileInfo;
import obnorix.SFTPCommon.TElSftpOperation;
import obnorix.SFTPCommon.TElSftpVendorIDExtension;
import obnorix.SFTPCommon.TSBSftpBlockTransferPreparedEvent;
import obnorix.SFTPCommon.TSBSftpExtendedAttribute;
import obnorix.SFTPCommon.TSBSftpFileNameChangeNeededEvent;
import obnorix.SFTPCommon.TSBSftpFileOperationEvent;
import obnorix.SFTPCommon.TSBSftpFileOperationResultEvent;
import obnorix.SFTPCommon.TSBSftpRealpathControl;
import obnorix.SFTPCommon.TSBSftpSecondaryChannelErrorEvent;
import obnorix.SFTPCommon.TSBSftpSecondaryChannelEvent;
import obnorix.SFTPCommon.TSBSftpTunnelOpenFailedEvent;
import obnorix.SSHClient.TElSSHBaseClient;
import obnorix.SSHCommon.TElCommandSSHTunnel;

/**
 * Simple SFTP client on top of the SSH base client. Each remote call takes the FSR write lock,
 * stamps FLastOpTick, runs the blocking call on FSFTPClient, and releases the lock in finally, so
 * an exception never leaves the lock held.
 */
public class TElSimpleSFTPClient extends TElSSHBaseClient 
{
	protected TElSftpOperation FCurOp;
	protected TElCustomFileSystemAdapter FFileSystemAdapter;
	protected Object FOpParams;
	protected String FOpStrParams;
	protected boolean FOpened;
	protected TSBSftpExtendedAttribute[] FSFTPExt;
	protected TSBProgressEvent FOnProgress = new TSBProgressEvent();
	protected TSBSftpFileOperationEvent FOnFileOperation = new TSBSftpFileOperationEvent();
	protected TSBSftpFileOperationResultEvent FOnFileOperationResult = new TSBSftpFileOperationResultEvent();
	protected TSBSftpBlockTransferPreparedEvent FOnBlockTransferPrepared = new TSBSftpBlockTransferPreparedEvent();
	protected TSBSftpTunnelOpenFailedEvent FOnTunnelOpenFailed = new TSBSftpTunnelOpenFailedEvent();
	protected TSBSftpSecondaryChannelEvent FOnSecondaryChannelPrepared = new TSBSftpSecondaryChannelEvent();
	protected TSBSftpSecondaryChannelEvent FOnSecondaryChannelOpen = new TSBSftpSecondaryChannelEvent();
	protected TSBSftpSecondaryChannelErrorEvent FOnSecondaryChannelError = new TSBSftpSecondaryChannelErrorEvent();
	protected TSBSftpFileNameChangeNeededEvent FOnFileNameChangeNeeded = new TSBSftpFileNameChangeNeededEvent();
	protected TElCommandSSHTunnel FCmdTunnel;
	protected TElSftpClient FSFTPClient;
	protected boolean FASCIIMode;
	protected TElSharedResource FSR;
	protected long FKeepAlive;
	protected TElTimer FKeepAliveTimer;
	protected boolean FAdjustFileTimes;
	protected boolean FPreserveExistingFileTimes;
	protected int FDefaultTransferBlock;
	protected boolean FUseTruncateFlagOnUpload;
	protected boolean FTreatZeroSizeAsUndefined;
	protected TElStringList FSFTPServerExecutableLocations;
	protected boolean FCopyEmptyDirs;
	protected boolean FDeleteFailedDownloads;

	/**
	 * A null or empty path does nothing. Matching names are collected before the write lock is
	 * taken, so the lock covers only the remove call.
	 */
	public final void removeFiles(String path, String mask, boolean recursive, boolean includeDirs)
	{
		if ((path == null ? 0 : path.length()) != 0)
		{
			TElStringList paths = new TElStringList();
			try
			{
				getFilenamesMatchingTheMask(path, mask, recursive, includeDirs, paths);
				FSR.waitToWrite();
				try
				{
					// The tick count is truncated to int when stored.
					FLastOpTick = (int) SBUtils.getTickCount();
					FSFTPClient.removeFilesSync(paths);
				}
				finally
				{
					FSR.done();
				}
			}
			finally
			{
				// freeAndNil works through a one-element array so the local reference is cleared
				// as well. This runs even if matching or removal throws.
				Object[] holder = new Object[]{paths};
				SBUtils.freeAndNil(holder);
				paths = (TElStringList) holder[0];
			}
		}
	}

	public final void removeFiles(TElStringList paths)
	{
		FSR.waitToWrite();
		try
		{
			FLastOpTick = (int) SBUtils.getTickCount();
			FSFTPClient.removeFilesSync(paths);
		}
		finally
		{
			FSR.done();
		}
	}

	/**
	 * A null array is treated as empty, and the resulting empty list is still passed on to
	 * removeFiles.
	 */
	public final void removeFiles(String[] paths)
	{
		int l = 0;
		if (paths != null)
		{
			l = paths.length;
		}
		String[] ps = new String[l];
		ArrayHelper.initStrings(ps, 0);
		// The input is copied into a fresh array of the same length before the list is built. With
		// l = 3, the loop adds ps[0], ps[1] and ps[2].
		ArrayHelper.copyArray((Object)paths, (Object)ps);
		TElStringList list = new TElStringList();
		try
		{
			int last = l - 1;
			int i = -1;
			if (last >= 0)
			{
				do
				{
					i++;
					list.add(ps[i]);
				}
				while (last > i);
			}
			removeFiles(list);
		}
		finally
		{
			Object[] holder = new Object[]{list};
			SBUtils.freeAndNil(holder);
			list = (TElStringList) holder[0];
		}
	}

	public final void renameFile(String originalName, String newName)
	{
		FSR.waitToWrite();
		try
		{
			FLastOpTick = (int) SBUtils.getTickCount();
			FSFTPClient.renameFileSync(originalName, newName);
		}
		finally
		{
			FSR.done();
		}
	}

	public final String requestAbsolutePath(String path)
	{
		FSR.waitToWrite();
		try
		{
			FLastOpTick = (int) SBUtils.getTickCount();
			// FCurOp and FOpParams are set while the lock is held and before the blocking call, so
			// they describe the request in flight.
			FCurOp = TElSftpOperation.soRequestAbsolutePath;
			FSFTPClient.requestAbsolutePathSync(path);
		}
		finally
		{
			FSR.done();
		}
		// The result is FOpStrParams as it stands after the call returns. This method never
		// assigns it, and it is read after the lock is released.
		return FOpStrParams;
	}

	public final String requestAbsolutePathEx(String path, TSBSftpRealpathControl control, TElStringList composePath)
	{
		FSR.waitToWrite();
		try
		{
			FLastOpTick = (int) SBUtils.getTickCount();
			FCurOp = TElSftpOperation.soRequestAbsolutePath;
			FSFTPClient.requestAbsolutePathExSync(path, control, composePath);
		}
		finally
		{
			FSR.done();
		}
		return FOpStrParams;
	}

	public final void requestAttributes(String path, boolean followLinks, TElSftpFileAttributes attributes)
	{
		FSR.waitToWrite();
		try
		{
			FLastOpTick = (int) SBUtils.getTickCount();
			FCurOp = TElSftpOperation.soRequestAttributes;
			FOpParams = attributes;
			// A null target requests 0 included attributes. Otherwise the request asks for exactly
			// the attributes the caller marked as included.
			if (attributes == null)
			{
				FSFTPClient.getExtendedProperties().setRequestAttributes(0);
			}
			else
			{
				FSFTPClient.getExtendedProperties().setRequestAttributes(attributes.getIncludedAttributes());
			}
			FSFTPClient.requestAttributesSync(path, followLinks);
		}
		finally
		{
			FSR.done();
		}
	}

	public final void requestAttributes(byte[] handle, TElSftpFileAttributes attributes)
	{
		FSR.waitToWrite();
		try
		{
			FLastOpTick = (int) SBUtils.getTickCount();
			FCurOp = TElSftpOperation.soRequestAttributes;
			FOpParams = attributes;
			FSFTPClient.requestAttributesSync(handle);
		}
		finally
		{
			FSR.done();
		}
	}

	public final void requestFileHash(String path, int algorithm, TElSftpCheckFileReply reply)
	{
		// Offset, size and block size are all 0. The algorithm number is turned into its name
		// string before the call.
		requestFileHash(path, 0, 0, 0, getFileHashAlgorithmString(algorithm), reply);
	}

	public final void requestFileHash(String path, long offset, long size, int blockSize, String algorithms, TElSftpCheckFileReply reply)
	{
		FSR.waitToWrite();
		try
		{
			FLastOpTick = (int) SBUtils.getTickCount();
			FCurOp = TElSftpOperation.soExtension;
			FOpParams = reply;
			FSFTPClient.requestFileHashSync(path, offset, size, blockSize, algorithms);
		}
		finally
		{
			FSR.done();
		}
	}

	public final void requestFileHash(String path, long offset, long size, int blockSize, TElSftpCheckFileReply reply)
	{
		FSR.waitToWrite();
		try
		{
			FLastOpTick = (int) SBUtils.getTickCount();
			FCurOp = TElSftpOperation.soExtension;
			FOpParams = reply;
			FSFTPClient.requestFileHashSync(path, offset, size, blockSize);
		}
		finally
		{
			FSR.done();
		}
	}

	public final void requestFileHash(String path, TElSftpCheckFileReply reply)
	{
		// Asks for the whole fixed list of hash algorithm names in one request.
		requestFileHash(path, 0, 0, 0, "md5,sha1,sha256,sha512,crc32,sha224,sha384", reply);
	}

	public final void requestFileHashByHandle(byte[] handle, int algorithm, TElSftpCheckFileReply reply)
	{
		requestFileHashByHandle(handle, 0, 0, 0, getFileHashAlgorithmString(algorithm), reply);
	}

	public final void requestFileHashByHandle(byte[] handle, long offset, long size, int blockSize, String algorithms, TElSftpCheckFileReply reply)
	{
		FSR.waitToWrite();
		try
		{
			FLastOpTick = (int) SBUtils.getTickCount();
			FCurOp = TElSftpOperation.soExtension;
			FOpParams = reply;
			FSFTPClient.requestFileHashByHandleSync(handle, offset, size, blockSize, algorithms);
		}
		finally
		{
			FSR.done();
		}
	}

	public final void requestFileHashByHandle(byte[] handle, long offset, long size, int blockSize, TElSftpCheckFileReply reply)
	{
		FSR.waitToWrite();
		try
		{
			FLastOpTick = (int) SBUtils.getTickCount();
			FCurOp = TElSftpOperation.soExtension;
			FOpParams = reply;
			FSFTPClient.requestFileHashByHandleSync(handle, offset, size, blockSize);
		}
		finally
		{
			FSR.done();
		}
	}

	public final void requestFileHashByHandle(byte[] handle, TElSftpCheckFileReply reply)
	{
		requestFileHashByHandle(handle, 0, 0, 0, "md5,sha1,sha256,sha512,crc32,sha224,sha384", reply); 
	}

	public final void requestTempFolder(TElSftpFileInfo info)
	{
		FSR.waitToWrite();
		try
		{
			FOpParams = info;
			FLastOpTick = (int) SBUtils.getTickCount();
			FCurOp = TElSftpOperation.soExtension;
			FSFTPClient.requestTempFolderSync();
		}
		finally
		{
			FSR.done();
		}
	}

	public final void sendVendorID(TElSftpVendorIDExtension ve)
	{
		FSR.waitToWrite();
		try
		{
			FLastOpTick = (int) SBUtils.getTickCount();
			FCurOp = TElSftpOperation.soExtension;
			FSFTPClient.sendVendorIDSync(ve);
		}
		finally
		{
			FSR.done();
		}
	}

	public void setASCIIMode(boolean value)
	{
		FASCIIMode = value;
	}

	public void setAdjustFileTimes(boolean value)
	{
		FAdjustFileTimes = value;
	}

	public final void setAttributes(String path, TElSftpFileAttributes attributes)
	{
		FSR.waitToWrite();
		try
		{
			FLastOpTick = (int) SBUtils.getTickCount();
			FSFTPClient.setAttributesSync(path, attributes);
		}
		finally
		{
			FSR.done();
		}
	}

	public final void setAttributesByHandle(byte[] handle, TElSftpFileAttributes attributes)
	{
		FSR.waitToWrite();
		try
		{
			FLastOpTick = (int) SBUtils.getTickCount();
			FSFTPClient.setAttributesByHandleSync(handle, attributes);
		}
		finally
		{
			FSR.done();
		}
	}

	public final void setAutoAdjustTransferBlock(boolean value)
	{
		FSFTPClient.setAutoAdjustTransferBlock(value);
	}

	public void setCopyEmptyDirs(boolean value)
	{
		FCopyEmptyDirs = value;
	}

	public void setDefaultTransferBlock(int value)
	{
		FDefaultTransferBlock = value;
	}

	public void setDeleteFailedDownloads(boolean value)
	{
		FDeleteFailedDownloads = value;
	}

	public final void setDownloadBlockSize(int value)
	{
		FSFTPClient.setDownloadBlockSize(value);
	}

	public final void setEarlyIdString(boolean value)
	{
		FClient.setEarlyIdString(value);
	}

	public final void setFileSystemAdapter(TElCustomFileSystemAdapter value)
	{
		FFileSystemAdapter = value;
	}

	public final void setKeepAlivePeriod(long value)
	{
		setKeepAliveTimeOut(value);
	}

	/**
	 * The value is cast to int for the timer, so values above Integer.MAX_VALUE wrap. The timer
	 * runs only for positive values, so zero or a negative value turns keep-alive off.
	 */
	public final void setKeepAliveTimeOut(long value)
	{
		FKeepAlive = value;
		FKeepAliveTimer.setInterval((int) value);
		FKeepAliveTimer.setEnabled(value > 0);
	}

	public final void setLocalNewLineConvention(byte[] value)
	{
		FSFTPClient.setLocalNewLineConvention(value);
	}

	public final void setNewLineConvention(byte[] value)
	{
		FSFTPClient.setNewLineConvention(value);
	}

	/**
	 * The handler's deepCopy method is called with the stored event object, and the stored field
	 * itself is never replaced. Passing null throws NullPointerException.
	 */
	public void setOnBlockTransferPrepared(TSBSftpBlockTransferPreparedEvent handler)
	{
		handler.fpcDeepCopy(FOnBlockTransferPrepared);
	}

	public void setOnFileNameChangeNeeded(TSBSftpFileNameChangeNeededEvent handler)
	{
		handler.fpcDeepCopy(FOnFileNameChangeNeeded);
	}

	public void setOnFileOperation(TSBSftpFileOperationEvent handler)
	{
		handler.fpcDeepCopy(FOnFileOperation);
	}

	public void setOnFileOperationResult(TSBSftpFileOperationResultEvent handler)
	{
		handler.fpcDeepCopy(FOnFileOperationResult);
	}

	public void setOnProgress(TSBProgressEvent handler)
	{
		handler.fpcDeepCopy(FOnProgress);
	}

	public void setOnSecondaryChannelError(TSBSftpSecondaryChannelErrorEvent handler)
	{
		handler.fpcDeepCopy(FOnSecondaryChannelError);
	}

	public void setOnSecondaryChannelOpen(TSBSftpSecondaryChannelEvent handler)
	{
		handler.fpcDeepCopy(FOnSecondaryChannelOpen);
	}

	public void setOnSecondaryChannelPrepared(TSBSftpSecondaryChannelEvent handler)
	{
		handler.fpcDeepCopy(FOnSecondaryChannelPrepared);
	}

	public void setOnTunnelOpenFailed(TSBSftpTunnelOpenFailedEvent handler)
	{
		handler.fpcDeepCopy(FOnTunnelOpenFailed);
	}

	public final void setOperationErrorHandling(TSBOperationErrorHandling value)
	{
		FSFTPClient.setOperationErrorHandling(value);
	}

	/**
	 * Zero or negative lengths are silently ignored, as are unchanged values.
	 */
	public final void setPipelineLength(int value)
	{
		if (getPipelineLength() != value)
		{
			if (value > 0)
			{
				FSFTPClient.setPipelineLength(value);
			}
		}
	}

	public void setPreserveExistingFileTimes(boolean value)
	{
		FPreserveExistingFileTimes = value;
	}

	public final void setRemoteCharset(String value)
	{
		FSFTPClient.setRemoteCharset(value);
	}

	public void setSFTPExt(TSBSftpExtendedAttribute[] value)
	{
		FSFTPExt = value;
	}

	/**
	 * The buffer size is changed only while the client is inactive and only to a positive value.
	 * Any other call is ignored without an error.
	 */
	public final void setSftpBufferSize(int value)
	{
		if (FSFTPClient.getSftpBufferSize() != value)
		{
			if (!getActive())
			{
				if (value > 0)
				{
					FSFTPClient.setSftpBufferSize(value);
				}
			}
		}
	}

	public final void setThreadSafe(boolean value)
	{
		fSetThreadSafe(value);
	}

	public void setTreatZeroSizeAsUndefined(boolean value)
	{
		FTreatZeroSizeAsUndefined = value;
	}

	public final void setUploadBlockSize(int value)
	{
		FSFTPClient.setUploadBlockSize(value);
	}

	public void setUseTruncateFlagOnUpload(boolean value)
	{
		FUseTruncateFlagOnUpload = value;
	}

	public final void setUseUTF8(boolean value)
	{
		FSFTPClient.setUseUTF8(value);
	}

	public final void setUseUTF8OnV3(boolean value)
	{
		FSFTPClient.setUseUTF8OnV3(value);
	}

	public final void setVersions(short value)
	{
		FSFTPClient.setVersions(value);
	}

	public final void textSeek(byte[] handle, long line)
	{
		FSR.waitToWrite();
		try
		{
			FLastOpTick = (int) SBUtils.getTickCount();
			FSFTPClient.textSeekSync(handle, line);
		}
		finally
		{
			FSR.done();
		}
	}

	/**
	 * Does nothing when no server executable locations are configured. Otherwise it routes the
	 * SFTP session through a command tunnel without a terminal, trying one executable per pass.
	 */
	public final void tryOpenSFTPConnectionIndirectly()
	{
		if (FSFTPServerExecutableLocations.getCount() > 0)
		{
			FCmdTunnel.setRequestTerminal(false);
			FCmdTunnel.setTunnelList(FTunnelList);
			FSFTPClient.setTunnel(FCmdTunnel);
			int lastIndex = FSFTPServerExecutableLocations.getCount() - 1;
			int i = -1;
			if (lastIndex >= 0)
			{
				// try each configured server executable until the SFTP session opens
				do
				{
					i++;
					// Both flags are reset on every pass, so a failure or success from the
					// previous executable cannot end this pass's wait early.
					FErrorCode = 0;
					FOpened = false;
					FCmdTunnel.setCommand(FSFTPServerExecutableLocations.getString(i));
					FCmdTunnel.open(null);
					while ((!FOpened) && (FErrorCode == 0))
					{
						// If the message loop reports failure, the whole method throws with the
						// current error code, and the remaining locations are not tried.
						if (!doMessageLoop(false))
						{
							throw new EElSimpleSFTPClientError(FErrorCode, "Connection failed due to error %d", FErrorCode);
						}
						if ((FOpened) || (FErrorCode != 0))
						{
							break;
						}
					}
					if ((FOpened) && (FErrorCode == 0))
					{
						FSR.waitToWrite();
						try
						{
							FSFTPClient.open();
						}
						finally
						{
							FSR.done();
						}
					}
				}
				while ((!FSFTPClient.getActive()) && (doTunnelOpenFailed(FCmdTunnel)) && (lastIndex > i));
			}
		}
	}

	public final void unblock(byte[] handle, long offset, long size)
	{
		FSR.waitToWrite();
		try
		{
			FLastOpTick = (int) SBUtils.getTickCount();
			FCurOp = TElSftpOperation.soUnblock;
			FSFTPClient.unblockSync(handle, offset, size);
		}
		finally
		{
			FSR.done();
		}
	}

	public final void uploadFile(String localFile, String remoteFile)
	{
		uploadFile(localFile, remoteFile, TSBFileTransferMode.ftmOverwrite);
	}

	public final void uploadFile(String localFile, String remoteFile, TSBFileTransferMode mode)
	{
		// Passes -1 as preallocate.
		uploadFile(localFile, remoteFile, mode, -1);
	}

	public final void uploadFile(String localFile, String remoteFile, TSBFileTransferMode mode, long preallocate)
	{
		internalUploadFile(localFile, remoteFile, mode, preallocate, false);
	}

	/**
	 * When the adapter flag is false, this is a plain overwrite upload. When it is true, the local
	 * file is opened through the current file system adapter with write sharing denied.
	 */
	public final void uploadFile(String localFile, String remoteFile, boolean useFileSystemAdapter)
	{
		if (!(useFileSystemAdapter))
		{
			uploadFile(localFile, remoteFile, TSBFileTransferMode.ftmOverwrite);
		}
		else
		{
			TElCustomFileSystemAdapter adapter = currentFSAdapter();
			TElVFSOutputFileStream fstr = new TElVFSOutputFileStream();
			FErrorCode = 0;
			int res = adapter.getFileStream(localFile, 1, TSBFileShareMode.ssmDenyWrite, fstr);
			TElStream str = fstr.Stream;
			// A nonzero result from the adapter raises an error naming the local file, before any
			// upload starts.
			if (res != 0)
			{	
				SBCustomFSAdapter.raiseVFSAdapterErrorEx(adapter, res, localFile);
			}
			try
			{
				uploadStream(str, remoteFile, useFileSystemAdapter);
			}
			finally
			{
				// The adapter stream is freed after the upload, whether or not the upload throws.
				Object[] holder = new Object[]{str};
				SBUtils.freeAndNil(holder);
				str = (TElStream) holder[0];
			}
		}
	}

}
