package obnorix.SFTP.Client;

import support.ArrayHelper;
import app.crypto.support.DestructibleObject;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBCustomFSAdapter;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomFileSystemAdapter;
import obnorix.Base.TElStream;
import obnorix.Base.TElVFSEntryInformation;
import obnorix.Base.TElVFSOutputFileStream;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBFileShareMode;
import obnorix.Base.TSBFileTransferMode;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBProgressEvent;
import obnorix.Base.TSBString;
import obnorix.DAV.Server.IntegerAssignHelper;
import obnorix.FTPS.Client.BooleanAssignHelper;
import obnorix.SFTP.TElSftpCheckFileReply;
import obnorix.SFTP.TElSftpFileAttributes;
import obnorix.SFTP.TElSftpFileInfo;
import obnorix.SFTP.TElSftpOperation;
import obnorix.SFTP.TElSftpSpaceAvailableReply;
import obnorix.SFTP.TElSftpStatVFSReply;
import obnorix.SFTP.TSBSftpBlockTransferPreparedEvent;
import obnorix.SFTP.TSBSftpFileNameChangeNeededEvent;
import obnorix.SFTP.TSBSftpSecondaryChannelErrorEvent;
import obnorix.SFTP.TSBSftpSecondaryChannelEvent;
import obnorix.SFTP.TSBSftpTransferDirection;
import obnorix.SSH.Client.TElSSHBaseClient;
import obnorix.SSH.TElCustomSSHTunnel;
import obnorix.SSH.TElSSHTunnelConnection;
import obnorix.SSH.TSSHChannelCloseEvent;
import obnorix.SSH.TSSHCloseType;
import obnorix.SSH.TSSHDataEvent;
import obnorix.SSH.TSSHErrorEvent;

public class TElSimpleSFTPClient extends TElSSHBaseClient
{
	protected TElSftpOperation FCurOp;
	protected long FCurrDownloadOffset;
	protected long FCurrUploadDelta;
	protected long FCurrUploadOffset;
	protected TElStream FDownloadStream;
	protected Object FOpParams;
	protected String FOpStrParams;
	protected boolean FOpened;
	protected boolean FSecChannelActive;
	protected int FSecChannelError;
	protected String FSecChannelExitMessage;
	protected String FSecChannelExitSignal;
	protected int FSecChannelExitStatus;
	protected int FSecChannelLastActivityMoment;
	protected boolean FSecChannelRedirectStdErr;
	protected byte[] FSecChannelStdErrData;
	protected byte[] FSecChannelStdOutData;
	protected long FTotalDownloadSize;
	protected long FTotalUploadSize;
	protected TSBProgressEvent FOnProgress = new TSBProgressEvent();
	protected TSBSftpBlockTransferPreparedEvent FOnBlockTransferPrepared = new TSBSftpBlockTransferPreparedEvent();
	protected TSBSftpSecondaryChannelEvent FOnSecondaryChannelOpen = new TSBSftpSecondaryChannelEvent();
	protected TSBSftpSecondaryChannelErrorEvent FOnSecondaryChannelError = new TSBSftpSecondaryChannelErrorEvent();
	protected TSBSftpFileNameChangeNeededEvent FOnFileNameChangeNeeded = new TSBSftpFileNameChangeNeededEvent();
	protected TElSftpClient FSFTPClient;
	protected boolean FDownloading;
	protected boolean FUploading;
	protected boolean FASCIIMode;
	protected TElStream FExtendedResponseStream;
	protected boolean FAdjustFileTimes;
	protected boolean FPreserveExistingFileTimes;
	protected boolean FDeleteFailedDownloads;

	public final int getRealUploadBlockSize() {
		// Effective block size times fragmentation, capped at 256 KiB, minus the reducer
		TSBInteger fragmentation = new TSBInteger();
		TSBInteger blockSize = new TSBInteger();
		// Block size starts at 0 and fragmentation at 1; these values are used if the query does
		// not set them.
		IntegerAssignHelper.assignPair(0, blockSize, 1, fragmentation);

		FSFTPClient.getEffectiveBlockSize(TSBSftpTransferDirection.tdUpload,
			FASCIIMode, blockSize, fragmentation);
		int result = (int)SBUtils.min(TSBInteger.assign(TSBInteger.star(TSBInteger.assign(blockSize), fragmentation)), 262144L);
		// The reducer is subtracted only when the result exceeds it, so the block size never drops
		// to zero or below through this step.
		if (SBSimpleSftp.SB_SFTP_BLOCK_REDUCER < result)
			result = result - SBSimpleSftp.SB_SFTP_BLOCK_REDUCER;

		return result;
	}

	public final void handleAbsolutePath(DestructibleObject sender, String result)
	{
		FOpStrParams = result;
	}

	public final void handleAttributes(DestructibleObject sender, TElSftpFileAttributes attributes)
	{
		// Attributes are kept only for operation ordinal 13 with an attributes object as the
		// target. Any other reply is dropped.
		if ((FCurOp.fpcOrdinal() == 13) && (FOpParams instanceof TElSftpFileAttributes))
			attributes.copyTo((TElSftpFileAttributes)FOpParams);
	}

	public final void handleDirectoryListing(DestructibleObject sender, TElSftpFileInfo[] result)
	{
		// A null listing is treated as an empty one.
		int fileCount = (result != null) ? result.length : 0;
		TElSftpFileInfo[] info = new TElSftpFileInfo[fileCount];
		ArrayHelper.copyArray(result, info);

		if ((FCurOp.fpcOrdinal() == 8) || (FCurOp.fpcOrdinal() == 18))
		{
			// For ordinals 8 and 18, only the first entry is copied, and the method returns before
			// any list handling.
			if (FOpParams instanceof TElSftpFileInfo)
			{
				info[0] .copyTo((TElSftpFileInfo)(FOpParams));
				return;
			}
		}

		if ((FCurOp.fpcOrdinal() == 7) && (FOpParams instanceof ArrayList))
		{
			for (int  i = 0, stop_1 = fileCount - 1; i <= stop_1; i++)
			{
				// Each entry is copied into a fresh object, so the list does not share instances
				// with the reply array.
				TElSftpFileInfo temp = new TElSftpFileInfo();
				info[i].copyTo(temp);
				((ArrayList)FOpParams).add_2(temp);
			}
		}
	}

	public final void handleSFTPError(DestructibleObject sender, int errorCode, String errorText)
	{
		FErrorCode = errorCode;
	}

	public final void handleSecChannelTunnelClose(DestructibleObject sender,  TElSSHTunnelConnection originator)
	{
		FSecChannelActive = false;
		FSecChannelExitStatus = originator.getExitStatus();
		FSecChannelExitSignal = originator.getExitSignal();
		FSecChannelExitMessage = originator.getExitMessage();
	}

	public final void handleSecChannelTunnelConnClose(DestructibleObject sender, TSSHCloseType closeType)
	{
		FSecChannelActive = false;
	}

	public final void handleSecChannelTunnelConnData(DestructibleObject sender, byte[] buffer)
	{
		byte[][] tmp = new byte[1][];
		ArrayHelper.initArray(tmp, 0);
		// The tick count is truncated to int, so this moment can wrap around.
		FSecChannelLastActivityMoment = (int)SBDateUtils.getTickCount();
		tmp[0] = FSecChannelStdOutData;
		// The old buffer is put in tmp before the concatenation and released only afterwards,
		// because the concatenation still reads it.
		FSecChannelStdOutData = SBBufferUtils.sbConcatArrays(FSecChannelStdOutData, buffer);
		SBUtils.releaseArray(tmp);
	}

	public final void handleSecChannelTunnelConnError(DestructibleObject sender, int errorCode)
	{
		FSecChannelActive = false;
		FSecChannelError = errorCode;
	}

	public final void handleSecChannelTunnelConnExtData(DestructibleObject sender, byte[] buffer)
	{
		byte[][] tmp = new byte[1][];
		ArrayHelper.initArray(tmp, 0);
		FSecChannelLastActivityMoment = (int)SBDateUtils.getTickCount();
		// With redirection on, stderr bytes are appended to the stdout buffer, so both streams
		// interleave in arrival order.
		if (!FSecChannelRedirectStdErr)
		{
			tmp[0] = FSecChannelStdErrData;
			// The previous stderr buffer stays referenced in tmp until the new concatenated array
			// exists, and is released only after that.
			FSecChannelStdErrData = SBBufferUtils.sbConcatArrays(FSecChannelStdErrData, buffer);
			SBUtils.releaseArray(tmp);
		}
		else
		{
			tmp[0] = FSecChannelStdOutData;
			FSecChannelStdOutData = SBBufferUtils.sbConcatArrays(FSecChannelStdOutData, buffer);
			SBUtils.releaseArray(tmp);
		}
	}

	public final void handleSecChannelTunnelError(DestructibleObject sender, int errorCode, DestructibleObject originator)
	{
		// The error event fires before the channel is marked inactive, so a handler still sees the
		// earlier state.
		if (FOnSecondaryChannelError.method.target != null) FOnSecondaryChannelError.invoke(this, (TElCustomSSHTunnel)(originator), errorCode);
		FSecChannelActive = false;
		FSecChannelError = errorCode;
	}

	public final void handleSecChannelTunnelOpen(DestructibleObject sender, TElSSHTunnelConnection originator) throws ClassNotFoundException 
	
	{
		if (FOnSecondaryChannelOpen.method.target != null) FOnSecondaryChannelOpen.invoke(this, originator.getTunnel());
		// Handlers are bound by method name and parameter types through reflection, so renaming
		// these methods breaks the binding. Class.forName("[B") resolves to byte[].
		originator.setOnData(new TSSHDataEvent(this, "handleSecChannelTunnelConnData", new Class[] {DestructibleObject.class, Class.forName("[B")}));
		originator.setOnExtendedData(new TSSHDataEvent(this, "handleSecChannelTunnelConnExtData", new Class[] {DestructibleObject.class, Class.forName("[B")}));
		originator.setOnError(new TSSHErrorEvent(this, "handleSecChannelTunnelConnError", new Class[] {DestructibleObject.class, Integer.TYPE}));
		originator.setOnClose(new TSSHChannelCloseEvent(this, "handleSecChannelTunnelConnClose", new Class[] {DestructibleObject.class, TSSHCloseType.class}));
	}

	public final void handleSftpAvailableSpace(DestructibleObject sender, TElSftpSpaceAvailableReply reply)
	{
		if (FOpParams instanceof TElSftpSpaceAvailableReply)
			((TElSftpSpaceAvailableReply)FOpParams).assign(reply);
	}

	public final void handleSftpBlockTransferPrepared(DestructibleObject sender, long fileOffset, long remainingSize, TSBSftpTransferDirection direction, boolean knownBlockSize, TSBInteger blockSize, TSBInteger fragmentation)
	{
		if (FOnBlockTransferPrepared.method.target != null) FOnBlockTransferPrepared.invoke(this, fileOffset, remainingSize, direction, knownBlockSize,
			blockSize, fragmentation);
	}

	public final void handleSftpClose(DestructibleObject sender)
	{
		FOpened = false;
	}

	public final void handleSftpData(DestructibleObject sender, byte[] data)
	{
		// Data is handled only while the current operation's ordinal is 6 and is ignored
		// otherwise.
		if (FCurOp.fpcOrdinal() == 6)
		{
			if (FDownloading && (FDownloadStream != null))
			{
				FDownloadStream.write(data, 0, data != null ? data.length : 0);
			}
			else
			{
				// Without a download stream, data is copied into FDataBuf only if it is a
				// different, non-empty array. FDataBuf must hold at least data.length bytes.
				if ((FDataBuf != data) && (FDataBuf != null) && (FDataBuf.length > 0))
					SBBufferUtils.sbMove(data, 0, FDataBuf, 0, data != null ? data.length : 0);
			}
		}
	}

	public final void handleSftpExtendedReply(DestructibleObject sender, byte[] data)
	{
		if (FExtendedResponseStream != null)
		{
			FExtendedResponseStream.write(data, 0, data != null ? data.length : 0);
		}
	}

	public final void handleSftpFileHash(DestructibleObject sender, TElSftpCheckFileReply reply, TSBBoolean abort)
	{
		if (FOpParams instanceof TElSftpCheckFileReply)
			((TElSftpCheckFileReply)FOpParams).assign(reply);
		// Abort is always cleared, so a hash reply never stops the operation.
		TSBBoolean.assign(false).fpcDeepCopy(abort);
	}

	public final void handleSftpName(DestructibleObject sender, TElSftpFileInfo info)
	{
		if (FOpParams instanceof TElSftpFileInfo)
			info.copyTo((TElSftpFileInfo)FOpParams);
	}

	public final void handleSftpOpen(DestructibleObject sender)
	{
		FOpened = true;
	}

	public final void handleSftpProgress(DestructibleObject sender, long total, long current, TSBBoolean abort)
	{
		// Progress is rebased onto the whole transfer. For example, a download resumed at offset
		// 1000 of a 5000-byte file with current 200 reports 1200 of 5000.
		if (!FUploading)
		{
			if (FDownloading)
			{
				total = FTotalDownloadSize;
				current = current + FCurrDownloadOffset;
			}
		}
		else
		{
			total = FTotalUploadSize;
			current = current + FCurrUploadDelta + FCurrUploadOffset;
		}
		// A total smaller than current is raised to current, while a negative total is passed
		// through unchanged.
		if ((total < current) && (total >= 0))
			total = current;
		// Without a progress handler, abort is always cleared and the transfer continues.
		if (FOnProgress.method.target == null)
			TSBBoolean.assign(false).fpcDeepCopy(abort);
		else
			FOnProgress.invoke(this, total, current, abort);
	}

	public final void handleSftpStatVFS(DestructibleObject sender, TElSftpStatVFSReply reply)
	{
		if (FOpParams instanceof TElSftpStatVFSReply)
			((TElSftpStatVFSReply)FOpParams).assign(reply);
	}

	public final void internalDownloadFile(String  sourceFileName, String  destinationFileName, TSBFileTransferMode mode,
		long offset, boolean multi) 
	{
		TSBString outputFileName = new TSBString();
		TSBBoolean renameData = new TSBBoolean();
		TSBBoolean skipFile = new TSBBoolean();
		TSBBoolean cancel = new TSBBoolean();
		TElCustomFileSystemAdapter fsAdapter = this.currentFSAdapter();

		// The error code is reset so that an early return reports only this call's outcome.
		FErrorCode = 0;
		// Under mode ordinal 1, an existing destination is skipped by setting the error code,
		// without an exception.
		if ((mode.fpcOrdinal() == 1) && fsAdapter.fileExists(destinationFileName))
		{
			   FErrorCode = 120837;
			   return;
		}

		if ((mode.fpcOrdinal() == 4) && fsAdapter.fileExists(destinationFileName)
			&& fileExists(sourceFileName))
		{
			  TElVFSEntryInformation info = new TElVFSEntryInformation();
			  try
			  {
					fsAdapter.getEntryInformation(destinationFileName, info);
					if (info.getFileType().fpcOrdinal() != 1)
					{
						throw new EElSimpleSFTPClientError(120836, "Destination entry %s exists and is not a file - can not override", destinationFileName);
					}
					long fileSize = info.getSize();
					long remoteFileSize = getFileSize(sourceFileName);
					// Under mode ordinal 4, equal local and remote sizes skip the download using
					// the same error code as the existing-file case.
					if (remoteFileSize == fileSize)
					{
						FErrorCode = 120837;
						return ;
					}
			  }
			  finally
			  {
				  // freeAndNil takes an array so that it can null the reference; the local is then
				  // read back from the array.
				  Object[] objects = {info};
				  SBUtils.freeAndNil(objects);
				  info = (TElVFSEntryInformation)objects[0];
			  }
		}

		String dirPath = fsAdapter.getDirectoryName(fsAdapter.getFullPath(destinationFileName));
		if (!fsAdapter.directoryExists(dirPath))
		{
			BooleanAssignHelper.assignPair(false, renameData, false, skipFile);
			conditionallyCreateLocalDirectory(dirPath, fsAdapter, renameData, skipFile);
			// If renameData is set the file is silently skipped. If skipFile is set, a multi-file
			// run is aborted through the internal cancellation exception.
			if (TSBBoolean.assign(renameData))
				return;
			if (TSBBoolean.assign(skipFile))
			{
				if (multi)
					throw new EElInternalMultipleFileOperationCancellationException("Multi-element operation cancelled (internal)"); else
					return;
			}
		}

		outputFileName.value =  destinationFileName;
		if ((mode.fpcOrdinal() == 5) && fsAdapter.fileExists(outputFileName.value))
		{
			TSBBoolean.assign(false).fpcDeepCopy(cancel);
			if (FOnFileNameChangeNeeded.method.target != null)
			{
				// The handler is asked again until it returns an empty name, a name that does not
				// exist yet, or sets cancel.
				do
				{
					FOnFileNameChangeNeeded.invoke(this, outputFileName, cancel);
				} while(!((outputFileName.value == null) || (outputFileName.value.length() == 0) || (!fsAdapter.fileExists(outputFileName.value)) || (TSBBoolean.assign(cancel))));
				if ((outputFileName.value == null) || (outputFileName.value.length() == 0))
					return;
			}
			else
				return;
		}
		else
			if ((mode.fpcOrdinal() == 6) && fsAdapter.fileExists(outputFileName.value))
			{
				TSBBoolean.assign(false).fpcDeepCopy(cancel);
				if (FOnFileNameChangeNeeded.method.target != null)
				{
					do
					{
						FOnFileNameChangeNeeded.invoke(this, outputFileName, cancel);
					} while(!((outputFileName.value == null) || (outputFileName.value.length() == 0) || (!fsAdapter.fileExists(outputFileName.value)) || (TSBBoolean.assign(cancel))));

					// Under mode ordinal 6, the existing file is moved to the chosen name and the
					// download still writes to the original name. If cancel is set and the chosen
					// name exists, that file is deleted first.
					if ((outputFileName.value != null) && (outputFileName.value.length() != 0))
					{
						if (!destinationFileName.equals(outputFileName.value))
						{
							if (TSBBoolean.and(cancel, fsAdapter.fileExists(outputFileName.value)))
								fsAdapter.fileDelete(outputFileName.value);
							fsAdapter.fileMove(destinationFileName, outputFileName.value);
						}
						outputFileName.value = destinationFileName;
					}
					else
						return;

				}
				else
					return;
			}
		TElVFSOutputFileStream stream = new TElVFSOutputFileStream();
		int errorCode = 0;
		TElStream targetStream = null;
		boolean deleteFailedFile = false;

		boolean restoreFileTimes = false;

		// Times count as preserved only when reading them returns 0.
		if (fsAdapter.fileExists(outputFileName.value) && FPreserveExistingFileTimes)
			restoreFileTimes = fsAdapter.fileGetTimes(outputFileName.value, null) == 0;

		long failedSize = -1;
		// A new file is created except when mode ordinal 3 or 2 meets an existing file. Only this
		// path sets deleteFailedFile, so files that already existed are never deleted on failure.
		if ((!((mode.fpcOrdinal() == 3)
			|| (mode.fpcOrdinal() == 2))) || (!fsAdapter.fileExists(outputFileName.value)))
		{
			errorCode = fsAdapter.getFileStream(outputFileName.value, 4, TSBFileShareMode.ssmDenyWrite, stream);
			targetStream = stream.Stream;
			if (errorCode != 0)
				SBCustomFSAdapter.raiseVFSAdapterErrorEx(fsAdapter, errorCode, outputFileName.value);
			deleteFailedFile = true;
		}
		else if (mode.fpcOrdinal() == 3)
		{
			errorCode = fsAdapter.getFileStream(outputFileName.value, 10, TSBFileShareMode.ssmDenyWrite, stream);
			targetStream = stream.Stream;
			if (errorCode != 0)
				SBCustomFSAdapter.raiseVFSAdapterErrorEx(fsAdapter, errorCode, outputFileName.value);

			// An offset of -1 skips the check. A resume offset beyond the local size frees the
			// stream before the exception is thrown.
			if (offset != -1)
			{
				if (fsAdapter.fileGetSize(targetStream) < offset)
				{
					Object[] objects = {targetStream};
					SBUtils.freeAndNil(objects);
					targetStream = (TElStream)objects[0];
					throw new EElSimpleSFTPClientError(120833, "Resume offset %d is too large", (int)offset);
				}
			}
		}
		else
			if (mode.fpcOrdinal() == 2)
			{
				errorCode = fsAdapter.getFileStream(outputFileName.value, 10, TSBFileShareMode.ssmDenyWrite, stream);
				targetStream = stream.Stream;
				if (errorCode != 0)
					SBCustomFSAdapter.raiseVFSAdapterErrorEx(fsAdapter, errorCode, outputFileName.value);
			}
			else
				return;

		try
		{
			try
			{
				downloadStream(sourceFileName, targetStream, mode, offset);
			}
			finally
			{
				// The write position is captured before the stream is freed, because the failure
				// handler needs it.
				failedSize = targetStream.getPosition();
				Object[] objects = {targetStream};
				SBUtils.freeAndNil(objects);
				targetStream = (TElStream)objects[0];
			}
		}
		catch (Exception E)
		{
			// A failed download's file is deleted only if this call created it, deletion is
			// enabled, and nothing was written.
			if (deleteFailedFile && (FDeleteFailedDownloads && (failedSize == 0)))
				fsAdapter.fileDelete(destinationFileName);
			throw E;
		}

		if (restoreFileTimes)
		{
			// preserved file times cannot be restored here
			throw null;
		}
		else if (FAdjustFileTimes)
		{
			TElSftpFileAttributes fa = new TElSftpFileAttributes();
			try
			{
				fa.setIncludedAttributes(448);

				requestAttributes(sourceFileName, true, fa);
				// Times are applied only when both mtime and atime are nonzero. A zero ctime falls
				// back to mtime.
				if ((fa.getMTimeCardinal() != 0) && (fa.getATimeCardinal() != 0))
				{
					if (fa.getCTimeCardinal() == 0)
						fa.setCTimeCardinal(fa.getMTimeCardinal());

					if (fsAdapter.fileSetTimes(outputFileName.value, fa.getCTime(), fa.getMTime(), fa.getATime()) != 0)
						throw new EElSimpleSFTPClientError(120834, "Failed to write file attributes");
				}
				else
					throw new EElSimpleSFTPClientError("Failed to read file attributes");

			}
			finally
			{
				Object[] objects = {fa};
				SBUtils.freeAndNil(objects);
				fa = (TElSftpFileAttributes)objects[0];
			}
		}

	}

}
