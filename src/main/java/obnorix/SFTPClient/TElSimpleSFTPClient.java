package obnorix.SFTPClient;

import app.crypto.support.ArrayHelper;
import obnorix.Base.BooleanPairHelper;
import obnorix.Base.EObnoRixError;
import obnorix.Base.ManualResetEvent;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBCustomFSAdapter;
import obnorix.Base.SBDumper;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomFileSystemAdapter;
import obnorix.Base.TElDumper;
import obnorix.Base.TElSharedResource;
import obnorix.Base.TElStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TElTimer;
import obnorix.Base.TElVFSEntryInformation;
import obnorix.Base.TElVFSOutputFileStream;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBFileShareMode;
import obnorix.Base.TSBFileTransferMode;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBProgressEvent;
import obnorix.FTPSServer.IntegerPairHelper;
import obnorix.SFTPCommon.TElSftpFileAttributes;
import obnorix.SFTPCommon.TElSftpOperation;
import obnorix.SFTPCommon.TSBSftpBlockTransferPreparedEvent;
import obnorix.SFTPCommon.TSBSftpExtendedAttribute;
import obnorix.SFTPCommon.TSBSftpFileNameChangeNeededEvent;
import obnorix.SFTPCommon.TSBSftpFileOperation;
import obnorix.SFTPCommon.TSBSftpFileOperationEvent;
import obnorix.SFTPCommon.TSBSftpFileOperationResultEvent;
import obnorix.SFTPCommon.TSBSftpSecondaryChannelErrorEvent;
import obnorix.SFTPCommon.TSBSftpSecondaryChannelEvent;
import obnorix.SFTPCommon.TSBSftpTransferDirection;
import obnorix.SFTPCommon.TSBSftpTunnelOpenFailedEvent;
import obnorix.SSHClient.TElSSHBaseClient;
import obnorix.SSHCommon.TElCommandSSHTunnel;

/**
 * SFTP client built on the SSH base client. Remote work goes through FSFTPClient, and local files
 * go through the current file system adapter.
 */
public class TElSimpleSFTPClient extends TElSSHBaseClient
{
	static
	{
		fpc_init_typed_consts_helper();
	}

	public final void conditionallyCreateLocalDirectory(String Path, TElCustomFileSystemAdapter adapter, TSBBoolean force, TSBBoolean cancel)
	{
		// Both flags are cleared so a handler that leaves them alone lets the operation proceed.
		BooleanPairHelper.assignPair(false, force, false, cancel);
		doFileOperation(TSBSftpFileOperation.sfoMakeDir, "", Path, force, cancel);
		// Either flag set by the handler skips the creation and the result event.
		if (TSBBoolean.or(cancel, force))
		{
			return;
		}
		boolean Success = false;
		int ErrorCode = 0;
		String ErrorMessage = "";
		try
		{
			adapter.directoryMake(Path);
			Success = true;
		}

		
		catch(Exception ee1)
		{
			// error handling mode with ordinal 1 re-raises the error
			if (getOperationErrorHandling().fpcOrdinal() == 1 || SBBaseClasses.defaultExceptionHandler(ee1))
				throw ee1;
			TElDumper dumper = SBDumper.Dumper;
			if (dumper != null && dumper.getLevel().fpcOrdinal() != 0)
			{
				SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, "SFTPClient", "SBSimpleSftp",
						"TElSimpleSFTPClient", "ConditionallyCreateLocalDirectory", ee1);
			}
			ErrorMessage = ee1.getMessage();
			if (!(ee1 instanceof EObnoRixError))
			{
				// Errors not raised by the library have no code of their own and are reported as
				// -1.
				ErrorCode = -1;
			}
			else
			{
				ErrorCode = ((EObnoRixError) (ee1)).getErrorCode();
			}
		}
		// The result event fires on success with code 0 and an empty message, or with the caught
		// error once it has been swallowed.
		doFileOperationResult(TSBSftpFileOperation.sfoMakeDir, "", Path, (Success ? 0 : ErrorCode), (Success ? "" : ErrorMessage), cancel);
	}

	public final void conditionallyCreateRemoteDirectory(String Path, TSBBoolean force, TSBBoolean cancel)
	{
		BooleanPairHelper.assignPair(false, force, false, cancel);
		doFileOperation(TSBSftpFileOperation.sfoMakeDir, Path, "", force, cancel);
		if (TSBBoolean.or(cancel, force))
		{
			return;
		}
		boolean Success = false;
		int ErrorCode = 0;
		String ErrorMessage = "";
		try
		{
			createDirectoryPath(Path);
			Success = true;
		}

		
		catch(Exception ee2)
		{
			// error handling mode with ordinal 1 re-raises the error
			if (getOperationErrorHandling().fpcOrdinal() == 1 || SBBaseClasses.defaultExceptionHandler(ee2))
				throw ee2;
			TElDumper dumper = SBDumper.Dumper;
			if (dumper != null && dumper.getLevel().fpcOrdinal() != 0)
			{
				SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, "SFTPClient", "SBSimpleSftp",
						"TElSimpleSFTPClient", "ConditionallyCreateRemoteDirectory", ee2);
			}
			ErrorMessage = ee2.getMessage();
			if (!(ee2 instanceof EObnoRixError))
			{
				ErrorCode = -1;
			}
			else
			{
				ErrorCode = ((EObnoRixError) (ee2)).getErrorCode();
			}
		}
		doFileOperationResult(TSBSftpFileOperation.sfoMakeDir, Path, "", (Success ? 0 : ErrorCode), (Success ? "" : ErrorMessage), cancel);
	}

	public final void downloadFile(String RemoteFile, String LocalFile, boolean qResume)
	{
		TSBBoolean ActualForce = new TSBBoolean();
		TSBBoolean NeedCancel = new TSBBoolean();
		if (qResume)
		{
			TElCustomFileSystemAdapter adapter = currentFSAdapter();
			FErrorCode = 0;
			String dir = adapter.getDirectoryName(adapter.getFullPath(LocalFile));
			if (!adapter.directoryExists(dir))
			{
				BooleanPairHelper.assignPair(false, ActualForce, false, NeedCancel);
				conditionallyCreateLocalDirectory(dir, adapter, ActualForce, NeedCancel);
				// Either flag from the directory step ends the resumed download without an error.
				if ((TSBBoolean.assign(ActualForce) || TSBBoolean.assign(NeedCancel)))
					return;
			}
			TElVFSOutputFileStream fstream = new TElVFSOutputFileStream();
			int Code = adapter.getFileStream(LocalFile, 4, TSBFileShareMode.ssmDenyWrite, fstream);
			TElStream OutputStream = fstream.Stream;
			if (Code != 0)
			{
				SBCustomFSAdapter.raiseVFSAdapterErrorEx(adapter, Code, LocalFile);
			}
			long pos = -1L;
			try
			{
				try
				{
					downloadStream(RemoteFile, OutputStream, qResume);
				}

				finally
				{
					// The position is captured before the stream is freed. It stays -1 only if
					// reading it failed, which keeps the file.
					pos = OutputStream.getPosition();
					Object[] TempObj = { OutputStream };
					SBUtils.freeAndNil(TempObj);
					OutputStream = (TElStream)(TempObj[0]);
				}
			}
			catch (Exception E)
			{
				// nothing was written, so the created file is removed
				if (FDeleteFailedDownloads && pos == 0L)
					adapter.fileDelete(LocalFile);
				throw E;
			}

		}
		else
			downloadFile(RemoteFile, LocalFile, TSBFileTransferMode.ftmOverwrite);
	}

	public final int getRealUploadBlockSize()
	{
		TSBInteger MaxPacketSize = new TSBInteger();
		TSBInteger BatchSize = new TSBInteger();
		IntegerPairHelper.assignPair(0, MaxPacketSize, 1, BatchSize);
		FSFTPClient.getEffectiveBlockSize(TSBSftpTransferDirection.tdUpload, FASCIIMode, MaxPacketSize, BatchSize);
		int Result = (int)(SBUtils.min(TSBInteger.assign(TSBInteger.star(TSBInteger.assign(MaxPacketSize), BatchSize)), 262144L));
		// The block is the packet size times the batch size, capped at 262144, then reduced by
		// SB_SFTP_BLOCK_REDUCER only when the reducer is smaller than that value. For example,
		// 65536 times 8 is 524288, which is capped to 262144 before the reduction. A result no
		// larger than the reducer is returned unchanged, so it never drops to zero or below
		// through the reduction.
		return ((SBSimpleSftp.SB_SFTP_BLOCK_REDUCER < Result) ? Result - SBSimpleSftp.SB_SFTP_BLOCK_REDUCER : Result);
	}

	public final void internalDownloadFile(String RemotePath, String LocalPath, TSBFileTransferMode TransferMode, long Offset, boolean Recursing)
	{
		long Pos = -1L;
		TElVFSEntryInformation fei = null;
		int FilesN = 0;
		TSBBoolean NeedFix = new TSBBoolean();
		String ActualLocalFileName = null;
		TSBBoolean NeedSkip = new TSBBoolean();
		ActualLocalFileName = LocalPath;
		TSBBoolean ActualForce = new TSBBoolean();
		TSBBoolean NeedCancel = new TSBBoolean();
		boolean FileCreated;
		TElCustomFileSystemAdapter adapter = currentFSAdapter();
		// Cleared so a stale skip code from an earlier call is not reported.
		FErrorCode = 0;
		// Mode 1 with an existing local file skips the transfer and reports it only through
		// FErrorCode 120837.
		if (!((TransferMode.fpcOrdinal() == 1) && adapter.fileExists(LocalPath)))
		{
			// Mode 4 compares local and remote sizes. Equal sizes skip the transfer with
			// FErrorCode 120837, different sizes fall through to a normal download, and a local
			// entry that is not a file raises 120836.
			if (((TransferMode.fpcOrdinal() == 4) && adapter.fileExists(LocalPath)) && fileExists(RemotePath))
			{
				fei = new TElVFSEntryInformation();
				try
				{
					adapter.getEntryInformation(LocalPath, fei);
					if (fei.getFileType().fpcOrdinal() == 1)
					{
						long S1 = fei.getSize();
						if (getFileSize(RemotePath) != S1)
							FilesN = 0;
						else
						{
							FErrorCode = 120837;
							FilesN = 2;
						}
					}
					else
					
						throw new EElSimpleSFTPClientError(120836, "Destination entry %s exists and is not a file - can not override", LocalPath);

				}

				finally
				{
					Object[] TempObj = { fei };
					SBUtils.freeAndNil(TempObj);
					fei = (TElVFSEntryInformation)(TempObj[0]);
				}
				if (FilesN == 2)
					return;
			}
			String dir = adapter.getDirectoryName(adapter.getFullPath(LocalPath));
			if (!adapter.directoryExists(dir))
			{
				BooleanPairHelper.assignPair(false, ActualForce, false, NeedCancel);
				conditionallyCreateLocalDirectory(dir, adapter, ActualForce, NeedCancel);
				// A forced result from the handler ends this download silently, without an error.
				if (TSBBoolean.assign(ActualForce))
					return;
				// Inside a recursive transfer a cancel must propagate as an exception so the outer
				// multi-file operation stops. At top level it just returns.
				if (TSBBoolean.assign(NeedCancel))
				{
					if (Recursing)
						throw new EElInternalMultipleFileOperationCancellationException("Multi-element operation cancelled (internal)");
					return;
				}
			}
			if ((TransferMode.fpcOrdinal() == 6) && adapter.fileExists(LocalPath))
			{
				// the existing local file is moved to the name chosen by the handler
				TSBBoolean.assign(false).fpcDeepCopy(NeedFix);
				// Without a handler, mode 6 with an existing local file downloads nothing.
				if (FOnFileNameChangeNeeded.method.method != null)
				{
					// The handler is asked again while it returns a name that already exists
					// locally without setting NeedFix. The loop ends on an empty name, a free
					// name, or NeedFix.
					do
					{
						String[] params1 = new String[1];
						ArrayHelper.setArrayLength(params1, 0);
						params1[0] = ActualLocalFileName;
						FOnFileNameChangeNeeded.invoke(this, params1, NeedFix);
						ActualLocalFileName = params1[0];
						if ((ActualLocalFileName == null ? 0 : ActualLocalFileName.length()) != 0)
						{
							if (TSBBoolean.or(!adapter.fileExists(ActualLocalFileName), NeedFix))
								break;
						}
						else
							break;

					}
					while (true);
					if ((ActualLocalFileName == null ? 0 : ActualLocalFileName.length()) != 0)
					{
						if (!LocalPath.equals(ActualLocalFileName))
						{
							// With NeedFix set, an existing file under the chosen name is deleted
							// so the move cannot collide with it.
							if (TSBBoolean.and(NeedFix, adapter.fileExists(ActualLocalFileName)))
								adapter.fileDelete(ActualLocalFileName);
							adapter.fileMove(LocalPath, ActualLocalFileName);
						}
						// The old file has been moved aside, so the download still targets the
						// original path.
						ActualLocalFileName = LocalPath;
					}
					else
					
						return;

				}
				else
					return;
			}
			else if ((TransferMode.fpcOrdinal() == 5) && adapter.fileExists(LocalPath))
			{
				// the download goes to the name chosen by the handler
				TSBBoolean.assign(false).fpcDeepCopy(NeedSkip);
				// Without a handler, mode 5 with an existing local file downloads nothing, and an
				// empty name from the handler also skips it.
				if (FOnFileNameChangeNeeded.method.method != null)
				{
					do
					{
						String[] params2 = new String[1];
						ArrayHelper.setArrayLength(params2, 0);
						params2[0] = ActualLocalFileName;
						FOnFileNameChangeNeeded.invoke(this, params2, NeedSkip);
						ActualLocalFileName = params2[0];
						if ((ActualLocalFileName == null ? 0 : ActualLocalFileName.length()) != 0)
						{
							if (TSBBoolean.or(!adapter.fileExists(ActualLocalFileName), NeedSkip))
								break;
						}
						else
							break;

					}
					while (true);
					if ((ActualLocalFileName == null ? 0 : ActualLocalFileName.length()) == 0)
						return;
				}
				else
					return;
			}
			TElVFSOutputFileStream fstream = new TElVFSOutputFileStream();
			// This is evaluated before the stream is opened, because opening creates the file and
			// would make it look pre-existing. It is only true when the existing times can
			// actually be read.
			boolean NeedRestoreDates = (adapter.fileExists(ActualLocalFileName) && FPreserveExistingFileTimes) && (adapter.fileGetTimes(ActualLocalFileName, null) == 0);
			int S;
			TElStream OutputStream;
			// only modes 2 and 3 open an existing local file, all others create it anew
			if ((TransferMode.fpcOrdinal() != 2 && TransferMode.fpcOrdinal() != 3) || !adapter.fileExists(ActualLocalFileName))
			{
				S = adapter.getFileStream(ActualLocalFileName, 4, TSBFileShareMode.ssmDenyWrite, fstream);
				OutputStream = fstream.Stream;
				if (S != 0)
				{
					SBCustomFSAdapter.raiseVFSAdapterErrorEx(adapter, S, ActualLocalFileName);
				}
				FileCreated = true;
			}
			else
			{
				if (TransferMode.fpcOrdinal() == 2)
				{
					S = adapter.getFileStream(ActualLocalFileName, 10, TSBFileShareMode.ssmDenyWrite, fstream);
					OutputStream = fstream.Stream;
					if (S != 0)
					{
						SBCustomFSAdapter.raiseVFSAdapterErrorEx(adapter, S, ActualLocalFileName);
					}
				}
				else if (TransferMode.fpcOrdinal() == 3)
				{
					S = adapter.getFileStream(ActualLocalFileName, 10, TSBFileShareMode.ssmDenyWrite, fstream);
					OutputStream = fstream.Stream;
					if (S != 0)
					{
						SBCustomFSAdapter.raiseVFSAdapterErrorEx(adapter, S, ActualLocalFileName);
					}
					// A resume offset of -1 skips this check. Any other offset past the end of the
					// local file is rejected with 120833, and the stream is freed first.
					if (Offset != -1L && adapter.fileGetSize(OutputStream) < Offset)
					{
						Object[] TempObj1 = { OutputStream };
						SBUtils.freeAndNil(TempObj1);
						OutputStream = (TElStream)(TempObj1[0]);
						throw new EElSimpleSFTPClientError(120833, "Resume offset %d is too large", (int) Offset);
					}
				}
				else
				
					return;

				FileCreated = false;
			}
			try
			{
				try
				{
					downloadStream(RemotePath, OutputStream, TransferMode, Offset);
				}

				finally
				{
					// The position is read before the stream is freed so the failure handler can
					// tell whether anything was written.
					Pos = OutputStream.getPosition();
					Object[] TempObj2 = { OutputStream };
					SBUtils.freeAndNil(TempObj2);
					OutputStream = (TElStream)(TempObj2[0]);
				}
			}
			catch (Exception E)
			{
				// a newly created file that received nothing is removed
				if (FileCreated && FDeleteFailedDownloads && Pos == 0L)
					adapter.fileDelete(ActualLocalFileName);
				throw E;
			}

			if (NeedRestoreDates)
			{
				// restoring the preserved file times is not supported and fails with a NullPointerException
				throw null;
			}
			if (!FAdjustFileTimes)
				return;
			TElSftpFileAttributes attrs = new TElSftpFileAttributes();
			try
			{
				attrs.setIncludedAttributes(448);
				requestAttributes(RemotePath, true, attrs);
				// A zero modification or access time is taken as attributes that could not be
				// read.
				if (attrs.getMTimeCardinal() == 0x00000000 || attrs.getATimeCardinal() == 0x00000000)
				{
					throw new EElSimpleSFTPClientError("Failed to read file attributes");
				}
				// A zero creation time falls back to the modification time, so all three times can
				// be written.
				if (attrs.getCTimeCardinal() == 0x00000000)
					attrs.setCTimeCardinal(attrs.getMTimeCardinal());
				if (adapter.fileSetTimes(ActualLocalFileName, attrs.getCTime(), attrs.getMTime(), attrs.getATime()) != 0)
				{
					throw new EElSimpleSFTPClientError(120834, "Failed to write file attributes");
				}
			}

			finally
			{
				// The attributes object is freed even when reading or writing the times fails.
				Object[] TempObj3 = { attrs };
				SBUtils.freeAndNil(TempObj3);
				attrs = (TElSftpFileAttributes)(TempObj3[0]);
			}

		}
		else
			FErrorCode = 120837;
	}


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
	protected TElCustomFileSystemAdapter FDefaultFSAdapter;
	protected boolean FDownloading;
	protected boolean FUploading;

	protected boolean FASCIIMode;

	protected TElCustomFileSystemAdapter FFileSystemAdapter;
	protected TElStream FExtendedResponseStream;
	protected TElSharedResource FSR;
	protected ManualResetEvent FKeepInProgressEvent;


	protected long FKeepAlive;
	protected TElTimer FKeepAliveTimer;


	protected boolean FOpened;
	protected long FTotalUploadSize;
	protected long FTotalDownloadSize;
	protected long FCurrDownloadOffset;
	protected long FCurrUploadDelta;
	protected long FCurrUploadOffset;
	protected TElStream FDownloadStream;
	protected TSBSftpExtendedAttribute[] FSFTPExt;
	protected TElSftpOperation FCurOp;


	protected Object FOpParams;
	protected String FOpStrParams;

	/**
	 * When set, a completed download copies the remote file times onto the local file.
	 */
	protected boolean FAdjustFileTimes;
	protected boolean FPreserveExistingFileTimes;


	protected int FDefaultTransferBlock;
	protected boolean FUseTruncateFlagOnUpload;
	protected boolean FTreatZeroSizeAsUndefined;
	protected TElStringList FSFTPServerExecutableLocations;
	protected boolean FCopyEmptyDirs;
	/**
	 * When set, a failed download that wrote no bytes deletes the local file it created.
	 */
	protected boolean FDeleteFailedDownloads;
	protected boolean FWriteOpInProgress;
protected boolean FSecChannelActive;
protected byte[] FSecChannelStdErrData;
protected byte[] FSecChannelStdOutData;
protected int FSecChannelError;
protected String FSecChannelExitSignal;
protected String FSecChannelExitMessage;
protected int FSecChannelExitStatus;
protected int FSecChannelLastActivityMoment;
protected boolean FSecChannelRedirectStdErr;

}
