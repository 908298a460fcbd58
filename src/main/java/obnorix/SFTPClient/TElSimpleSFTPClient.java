/*
 * Implements a blocking SFTP client on top of the SSH base client. It opens the SSH session,
 * starts the SFTP subsystem, and falls back to launching a server executable over a command
 * channel when the subsystem cannot be opened. Most remote requests run on the inner synchronous
 * FSFTPClient under the FSR write lock and stamp FLastOpTick, which the keep-alive timer reads to
 * decide when to ping. Replies come back through the handle* callbacks, which copy data into
 * whatever FCurOp and FOpParams the calling method set just before its request, so these fields
 * are shared by every operation. File, stream, masked and recursive transfers read and write local
 * data through currentFSAdapter, pick how to treat an existing target by transfer-mode ordinal,
 * and report each item to the file-operation and result events, which can skip items or cancel the
 * batch.
 */
package obnorix.SFTPClient;

import obnorix.Base.ArrayList;
import app.crypto.support.EventSender;
import app.crypto.support.ArrayHelper;
import obnorix.Base.BooleanPairHelper;
import obnorix.Base.BooleanRefs;
import obnorix.Base.EElOperationCancelledError;
import obnorix.Base.EElLicenseError;
import obnorix.Base.EObnoRixError;
import obnorix.Base.ManualResetEvent;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBCustomFSAdapter;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBThreading;
import obnorix.Base.SBUtils;
import obnorix.Base.TElBuiltinExpressionEvaluator;
import obnorix.Base.TElCustomFileSystemAdapter;
import obnorix.Base.TElDiskFileSystemAdapter;
import obnorix.Base.TElDumper;
import obnorix.Base.TElFileOperationEventParams;
import obnorix.Base.TElSharedResource;
import obnorix.Base.TElStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TElStringTokenizer;
import obnorix.Base.TElTimer;
import obnorix.Base.TElVFSEntryInformation;
import obnorix.Base.TElVFSFileTimes;
import obnorix.Base.TElVFSEntryInformationList;
import obnorix.Base.TElVFSOutputFileStream;
import obnorix.Base.TNotifyEvent;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBCaseConversion;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBFileCopyMode;
import obnorix.Base.TSBFileShareMode;
import obnorix.Base.TSBFileTransferMode;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBOperationErrorHandling;
import obnorix.Base.TSBProgressEvent;
import obnorix.Base.TSBSeekOrigin;
import obnorix.FTPSServer.IntegerPairHelper;
import obnorix.SFTPCommon.EElSFTPError;
import obnorix.SFTPCommon.TElSftpCheckFileReply;
import obnorix.SFTPCommon.TElSftpExtendedProperties;
import obnorix.SFTPCommon.TElSftpFileAttributes;
import obnorix.SFTPCommon.TElSftpFileInfo;
import obnorix.SFTPCommon.TElSftpOperation;
import obnorix.SFTPCommon.TElSftpSpaceAvailableReply;
import obnorix.SFTPCommon.TElSftpStatVFSReply;
import obnorix.SFTPCommon.TSBSftpAbsolutePathEvent;
import obnorix.SFTPCommon.TSBSftpAvailableSpaceEvent;
import obnorix.SFTPCommon.TElSftpVendorIDExtension;
import obnorix.SFTPCommon.TSBSftpBlockTransferPreparedEvent;
import obnorix.SFTPCommon.TSBSftpDataEvent;
import obnorix.SFTPCommon.TSBSftpDirectoryListingEvent;
import obnorix.SFTPCommon.TSBSftpErrorEvent;
import obnorix.SFTPCommon.TSBSftpExtendedAttribute;
import obnorix.SFTPCommon.TSBSftpFileAttributesEvent;
import obnorix.SFTPCommon.TSBSftpFileHashEvent;
import obnorix.SFTPCommon.TSBSftpFileNameChangeNeededEvent;
import obnorix.SFTPCommon.TSBSftpFileOperation;
import obnorix.SFTPCommon.TSBSftpFileOperationEvent;
import obnorix.SFTPCommon.TSBSftpFileOperationResultEvent;
import obnorix.SFTPCommon.TSBSftpMessageLoopEvent;
import obnorix.SFTPCommon.TSBSftpNameEvent;
import obnorix.SFTPCommon.TSBSftpRealpathControl;
import obnorix.SFTPCommon.TSBSftpSecondaryChannelErrorEvent;
import obnorix.SFTPCommon.TSBSftpSecondaryChannelEvent;
import obnorix.SFTPCommon.TSBSftpStatvfsEvent;
import obnorix.SFTPCommon.TSBSftpTransferDirection;
import obnorix.SFTPCommon.TSBSftpTunnelOpenFailedEvent;
import obnorix.SSHClient.TElSSHBaseClient;
import obnorix.SSHCommon.TElCommandSSHTunnel;
import java.util.Date;
import obnorix.SSHCommon.TElCustomSSHTunnel;
import obnorix.SSHCommon.TElSubsystemSSHTunnel;
import obnorix.SSHCommon.TElSSHTunnelConnection;
import obnorix.SSHCommon.TSSHChannelCloseEvent;
import obnorix.SSHCommon.TSSHCloseType;
import obnorix.SSHCommon.TSSHDataEvent;
import obnorix.SSHCommon.TSSHErrorEvent;
import obnorix.SSHCommon.TTunnelErrorEvent;
import obnorix.SSHCommon.TTunnelEvent;

/**
 * Simple SFTP client built on the SSH base client: uploads local files through the current file
 * system adapter, handles existing remote files according to the transfer mode, and lists remote
 * directories.
 *
 * Simple synchronous SFTP client on top of TElSSHBaseClient. Transfers go through FSFTPClient, and
 * each synchronous request is taken under the FSR write lock.
 *
 * Simplified SFTP client built on the SSH base client. Each operation records itself in FCurOp and
 * a result holder in FOpParams, and the handle* callbacks route replies into that holder.
 *
 * Blocking SFTP client on top of the SSH base client. Each remote operation takes the FSR write
 * lock, stamps FLastOpTick and runs the synchronous call on FSFTPClient; results arrive through
 * FOpParams.
 *
 * Simple SFTP client on top of the SSH base client. Each remote call takes the FSR write lock,
 * stamps FLastOpTick, runs the blocking call on FSFTPClient, and releases the lock in finally, so
 * an exception never leaves the lock held.
 *
 * SFTP client built on top of the SSH client.
 *
 * A basic SFTP client.
 *
 * SFTP client built on the SSH base client. Remote work goes through FSFTPClient, and local files
 * go through the current file system adapter.
 */
public class TElSimpleSFTPClient extends TElSSHBaseClient
{
	/**
	 * Runs the typed-constant initializer once, when the class is loaded.
	 */
	static
	{
		fpc_init_typed_consts_helper();
	}

	/**
	 * Creates a local directory through the given adapter after asking OnFileOperation about it.
	 * The handler's Skip value comes back in force and its Cancel value in cancel. Either flag
	 * stops the call before anything is created. Otherwise the outcome goes to
	 * OnFileOperationResult, whose handler may also set cancel for the caller to check.
	 */
	public final void conditionallyCreateLocalDirectory(String Path, TElCustomFileSystemAdapter adapter, TSBBoolean force, TSBBoolean cancel)
	{
		// Both out flags start false, so when no OnFileOperation handler is assigned the directory
		// is created.
		BooleanPairHelper.assignPair(false, force, false, cancel);
		// An empty source and Path as destination mark this as a local make-directory step for the
		// handler.
		doFileOperation(TSBSftpFileOperation.sfoMakeDir, "", Path, force, cancel);
		// A skip or cancel ends the step before the adapter is touched, and no result event is
		// raised for it.
		if (TSBBoolean.or(cancel, force))
		{
			return;
		}
		boolean Success = false;
		int ErrorCode = 0;
		String ErrorMessage = "";
		try
		{
			// A failure here is caught below and reported as a result code instead of being
			// thrown, unless the error-handling mode or the default exception handler asks for a
			// rethrow.
			adapter.directoryMake(Path);
			Success = true;
		}

		
		catch(Exception ee1)
		{
			// error handling mode with ordinal 1 re-raises the error
			if (getOperationErrorHandling().fpcOrdinal() == 1 || SBBaseClasses.defaultExceptionHandler(ee1))
				throw ee1;
			// The exception is logged only when a dumper is installed and its level is above the
			// lowest ordinal.
			TElDumper dumper = SBDumper.Dumper;
			if (dumper != null && dumper.getLevel().fpcOrdinal() != 0)
			{
				SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, "SFTPClient", "SBSimpleSftp",
						"TElSimpleSFTPClient", "ConditionallyCreateLocalDirectory", ee1);
			}
			// Exceptions that are not library errors carry no code, so -1 is reported for them;
			// library errors keep their own code.
			ErrorMessage = ee1.getMessage();
			if (!(ee1 instanceof EObnoRixError))
			{
				ErrorCode = -1;
			}
			else
			{
				ErrorCode = ((EObnoRixError) (ee1)).getErrorCode();
			}
		}
		// The result event gets code 0 and an empty message on success, otherwise the captured
		// code and message.
		doFileOperationResult(TSBSftpFileOperation.sfoMakeDir, "", Path, (Success ? 0 : ErrorCode), (Success ? "" : ErrorMessage), cancel);
	}

	/**
	 * Remote counterpart of conditionallyCreateLocalDirectory. Path goes in the source slot of the
	 * events, and the directory is built with createDirectoryPath, so every missing parent is
	 * created as well.
	 */
	public final void conditionallyCreateRemoteDirectory(String Path, TSBBoolean force, TSBBoolean cancel)
	{
		// Flags start false so that a missing handler lets the creation go ahead.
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
			// createDirectoryPath stats each level and creates only the parts that do not exist,
			// so calling it on an existing path sends no make-directory request.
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
			// Same mapping as the local variant: -1 for non-library exceptions, otherwise the
			// error's own code.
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
		// The result event is raised for success and for handled failures alike; the caller reads
		// cancel afterwards.
		doFileOperationResult(TSBSftpFileOperation.sfoMakeDir, Path, "", (Success ? 0 : ErrorCode), (Success ? "" : ErrorMessage), cancel);
	}

	/**
	 * When qResume is true, the remote file is written into a newly opened local stream through
	 * downloadStream(String, TElStream, boolean), whose true branch reads sequentially without
	 * asking for the remote size. When it is false, the call becomes a plain overwrite download
	 * through internalDownloadFile.
	 */
	public final void downloadFile(String RemoteFile, String LocalFile, boolean qResume)
	{
		TSBBoolean ActualForce = new TSBBoolean();
		TSBBoolean NeedCancel = new TSBBoolean();
		if (qResume)
		{
			// FErrorCode is cleared so that getLastSyncError reports only what this download sets.
			TElCustomFileSystemAdapter adapter = currentFSAdapter();
			FErrorCode = 0;
			// The parent of the full local path must exist before the stream is opened; it is
			// created on demand and can be skipped or cancelled by the file-operation handler.
			String dir = adapter.getDirectoryName(adapter.getFullPath(LocalFile));
			if (!adapter.directoryExists(dir))
			{
				BooleanPairHelper.assignPair(false, ActualForce, false, NeedCancel);
				conditionallyCreateLocalDirectory(dir, adapter, ActualForce, NeedCancel);
				// Both a skip and a cancel end the download silently here; unlike
				// internalDownloadFile, no internal cancellation exception is raised.
				if ((TSBBoolean.assign(ActualForce) || TSBBoolean.assign(NeedCancel)))
					return;
			}
			TElVFSOutputFileStream fstream = new TElVFSOutputFileStream();
			// Opens the local file with mode value 4, the value internalDownloadFile uses when it
			// creates a file anew.
			int Code = adapter.getFileStream(LocalFile, 4, TSBFileShareMode.ssmDenyWrite, fstream);
			TElStream OutputStream = fstream.Stream;
			if (Code != 0)
			{
				// A nonzero adapter code is turned into an exception that names LocalFile.
				SBCustomFSAdapter.raiseVFSAdapterErrorEx(adapter, Code, LocalFile);
			}
			// The position stays -1 until the finally block records how far the stream got.
			long pos = -1L;
			try
			{
				try
				{
					downloadStream(RemoteFile, OutputStream, qResume);
				}

				finally
				{
					// The position is read before the stream is freed, so the catch block can tell
					// whether any byte reached the file.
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
				// The original exception is rethrown after the optional cleanup, so callers still
				// see the failure.
				throw E;
			}

		}
		else
			downloadFile(RemoteFile, LocalFile, TSBFileTransferMode.ftmOverwrite);
	}

	/**
	 * Derives the upload chunk size from the inner client's effective packet size and batch count.
	 * The product is capped at 262144 bytes and then reduced by SB_SFTP_BLOCK_REDUCER whenever it
	 * is larger than that constant. For example, a 32768-byte packet with a batch of 16 gives
	 * 524288, which is capped to 262144 before the reduction. A result no larger than the reducer
	 * is returned unchanged.
	 */
	public final int getRealUploadBlockSize()
	{
		TSBInteger MaxPacketSize = new TSBInteger();
		TSBInteger BatchSize = new TSBInteger();
		// Defaults of 0 and 1 are in place before getEffectiveBlockSize fills in the real values
		// for the upload direction and the current ASCII mode.
		IntegerPairHelper.assignPair(0, MaxPacketSize, 1, BatchSize);
		FSFTPClient.getEffectiveBlockSize(TSBSftpTransferDirection.tdUpload, FASCIIMode, MaxPacketSize, BatchSize);
		// The product is taken in 64-bit arithmetic through SBUtils.min before the cap is applied
		// and the result narrowed to int.
		int Result = (int)(SBUtils.min(TSBInteger.assign(TSBInteger.star(TSBInteger.assign(MaxPacketSize), BatchSize)), 262144L));
		return ((SBSimpleSftp.SB_SFTP_BLOCK_REDUCER < Result) ? Result - SBSimpleSftp.SB_SFTP_BLOCK_REDUCER : Result);
	}

	/**
	 * Downloads one remote file to a local path and handles an existing local file according to
	 * the transfer-mode ordinal. Ordinal 1 leaves the file alone, ordinal 4 skips it when the
	 * sizes match, ordinals 5 and 6 ask OnFileNameChangeNeeded for a new name, and ordinals 2 and
	 * 3 open the file for appending or resuming. When Recursing is true, a cancel from the
	 * directory step is raised as the internal multi-file cancellation exception, so the calling
	 * batch loop stops.
	 */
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
		// FErrorCode is reset first; only the skip paths below set it to 120837, which
		// recursiveDownloadFiles then treats as a not-transferred item.
		FErrorCode = 0;
		// Mode ordinal 1 with an existing local file goes straight to the final else, which sets
		// 120837 and downloads nothing.
		if (!((TransferMode.fpcOrdinal() == 1) && adapter.fileExists(LocalPath)))
		{
			// Mode ordinal 4 compares sizes only when the local and the remote files both exist;
			// otherwise it behaves like a fresh download.
			if (((TransferMode.fpcOrdinal() == 4) && adapter.fileExists(LocalPath)) && fileExists(RemotePath))
			{
				fei = new TElVFSEntryInformation();
				try
				{
					adapter.getEntryInformation(LocalPath, fei);
					// The local entry must be a regular file (file-type ordinal 1); anything else,
					// such as a directory, raises 120836 instead of being overwritten.
					if (fei.getFileType().fpcOrdinal() == 1)
					{
						long S1 = fei.getSize();
						// getFileSize returns -1 for a missing remote file, so a size mismatch,
						// including that case, continues with a full download.
						if (getFileSize(RemotePath) != S1)
							FilesN = 0;
						else
						{
							// Equal sizes mean the file counts as already present: the code is
							// recorded and FilesN = 2 makes the method return after the entry
							// object is freed.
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
				// The return happens after the finally block, so the entry information is released
				// on both paths.
				if (FilesN == 2)
					return;
			}
			// The parent directory is derived from the full path, so a relative LocalPath resolves
			// against the adapter's current directory.
			String dir = adapter.getDirectoryName(adapter.getFullPath(LocalPath));
			if (!adapter.directoryExists(dir))
			{
				BooleanPairHelper.assignPair(false, ActualForce, false, NeedCancel);
				conditionallyCreateLocalDirectory(dir, adapter, ActualForce, NeedCancel);
				// A skip of the directory step abandons this file only.
				if (TSBBoolean.assign(ActualForce))
					return;
				if (TSBBoolean.assign(NeedCancel))
				{
					// Inside a multi-file run the cancel has to escape as an exception, because a
					// plain return would let the batch loop continue with the next file.
					if (Recursing)
						throw new EElInternalMultipleFileOperationCancellationException("Multi-element operation cancelled (internal)");
					return;
				}
			}
			if ((TransferMode.fpcOrdinal() == 6) && adapter.fileExists(LocalPath))
			{
				// the existing local file is moved to the name chosen by the handler
				TSBBoolean.assign(false).fpcDeepCopy(NeedFix);
				// Without a handler there is no way to pick a new name, so the existing file is
				// kept and nothing is downloaded.
				if (FOnFileNameChangeNeeded.method.method != null)
				{
					do
					{
						String[] params1 = new String[1];
						ArrayHelper.setArrayLength(params1, 0);
						params1[0] = ActualLocalFileName;
						// The handler receives the current name in params1[0], may replace it, and
						// may set NeedFix to accept a name that already exists.
						FOnFileNameChangeNeeded.invoke(this, params1, NeedFix);
						ActualLocalFileName = params1[0];
						// The loop stops on an empty name, on a name that is free, or on an
						// occupied name the handler accepted; otherwise it asks again with the
						// name it just returned.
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
							// When the handler accepted an occupied name, that file is deleted
							// first so the move below can take its place.
							if (TSBBoolean.and(NeedFix, adapter.fileExists(ActualLocalFileName)))
								adapter.fileDelete(ActualLocalFileName);
							// The existing local file moves aside to the chosen name, and the
							// download then writes a new file at the original path.
							adapter.fileMove(LocalPath, ActualLocalFileName);
						}
						// Resetting to LocalPath makes the rest of the method write to the
						// original location.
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
				// As in mode 6, no handler means there is nothing to rename to, so the item is
				// skipped.
				if (FOnFileNameChangeNeeded.method.method != null)
				{
					do
					{
						String[] params2 = new String[1];
						ArrayHelper.setArrayLength(params2, 0);
						params2[0] = ActualLocalFileName;
						// NeedSkip works here like NeedFix above: when set, the loop accepts a
						// name that already exists.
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
					// An empty name drops the file; any other name becomes the local target, and
					// the original file is left as it is.
					if ((ActualLocalFileName == null ? 0 : ActualLocalFileName.length()) == 0)
						return;
				}
				else
					return;
			}
			TElVFSOutputFileStream fstream = new TElVFSOutputFileStream();
			// The flag is true only when the target exists, time preservation is enabled and the
			// adapter can read its times (return code 0).
			boolean NeedRestoreDates = (adapter.fileExists(ActualLocalFileName) && FPreserveExistingFileTimes) && (adapter.fileGetTimes(ActualLocalFileName, null) == 0);
			int S;
			TElStream OutputStream;
			// only modes 2 and 3 open an existing local file, all others create it anew
			if ((TransferMode.fpcOrdinal() != 2 && TransferMode.fpcOrdinal() != 3) || !adapter.fileExists(ActualLocalFileName))
			{
				// Mode value 4 creates or recreates the local file for writing; other processes
				// may read it but not write it while it is open.
				S = adapter.getFileStream(ActualLocalFileName, 4, TSBFileShareMode.ssmDenyWrite, fstream);
				OutputStream = fstream.Stream;
				if (S != 0)
				{
					SBCustomFSAdapter.raiseVFSAdapterErrorEx(adapter, S, ActualLocalFileName);
				}
				// FileCreated lets the catch block below delete only files that this call created.
				FileCreated = true;
			}
			else
			{
				if (TransferMode.fpcOrdinal() == 2)
				{
					// Mode ordinal 2 opens the existing file with value 10; downloadStream then
					// seeks to the end of the stream to append.
					S = adapter.getFileStream(ActualLocalFileName, 10, TSBFileShareMode.ssmDenyWrite, fstream);
					OutputStream = fstream.Stream;
					if (S != 0)
					{
						SBCustomFSAdapter.raiseVFSAdapterErrorEx(adapter, S, ActualLocalFileName);
					}
				}
				else if (TransferMode.fpcOrdinal() == 3)
				{
					// Mode ordinal 3 also opens with value 10; downloadStream moves the stream to
					// the resume offset.
					S = adapter.getFileStream(ActualLocalFileName, 10, TSBFileShareMode.ssmDenyWrite, fstream);
					OutputStream = fstream.Stream;
					if (S != 0)
					{
						SBCustomFSAdapter.raiseVFSAdapterErrorEx(adapter, S, ActualLocalFileName);
					}
					// Offset -1 means resume from the current local length, so the check applies
					// only to an explicit offset. For example, Offset 5000 against a 4000-byte
					// local file frees the stream and raises 120833.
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

				// An existing file that was opened for append or resume is never deleted on
				// failure, because this flag stays false.
				FileCreated = false;
			}
			try
			{
				try
				{
					// The mode and offset are passed on, so downloadStream repeats the resume
					// checks against the open stream.
					downloadStream(RemotePath, OutputStream, TransferMode, Offset);
				}

				finally
				{
					// As in downloadFile, the final position is captured before the stream is
					// released.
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
			// Without FAdjustFileTimes the local file keeps the times the adapter gave it when the
			// data was written.
			if (!FAdjustFileTimes)
				return;
			TElSftpFileAttributes attrs = new TElSftpFileAttributes();
			try
			{
				// The same attribute mask, 448, is requested here and in internalUploadFile before
				// the three times are read.
				attrs.setIncludedAttributes(448);
				requestAttributes(RemotePath, true, attrs);
				// A zero modification or access time is taken to mean the server did not send it,
				// and the method fails instead of writing epoch times.
				if (attrs.getMTimeCardinal() == 0x00000000 || attrs.getATimeCardinal() == 0x00000000)
				{
					throw new EElSimpleSFTPClientError("Failed to read file attributes");
				}
				// A zero creation time is replaced by the modification time, so all three values
				// passed to fileSetTimes are set.
				if (attrs.getCTimeCardinal() == 0x00000000)
					attrs.setCTimeCardinal(attrs.getMTimeCardinal());
				// A nonzero adapter result raises 120834; the attribute object is still freed in
				// the finally block.
				if (adapter.fileSetTimes(ActualLocalFileName, attrs.getCTime(), attrs.getMTime(), attrs.getATime()) != 0)
				{
					throw new EElSimpleSFTPClientError(120834, "Failed to write file attributes");
				}
			}

			finally
			{
				Object[] TempObj3 = { attrs };
				SBUtils.freeAndNil(TempObj3);
				attrs = (TElSftpFileAttributes)(TempObj3[0]);
			}

		}
		else
			FErrorCode = 120837;
	}


	/**
	 * Progress callback raised by doProgress and by handleSftpProgress after the inner client's
	 * counters are rebased.
	 */
	protected TSBProgressEvent FOnProgress = new TSBProgressEvent();
	/**
	 * Asked before each item of a multi-file operation; its Skip and Cancel values are copied back
	 * to the caller's flags by doFileOperation.
	 */
	protected TSBSftpFileOperationEvent FOnFileOperation = new TSBSftpFileOperationEvent();
	/**
	 * Reports the result of each item; its handler can set the abort flag to stop the batch.
	 */
	protected TSBSftpFileOperationResultEvent FOnFileOperationResult = new TSBSftpFileOperationResultEvent();
	protected TSBSftpBlockTransferPreparedEvent FOnBlockTransferPrepared = new TSBSftpBlockTransferPreparedEvent();
	protected TSBSftpTunnelOpenFailedEvent FOnTunnelOpenFailed = new TSBSftpTunnelOpenFailedEvent();
	protected TSBSftpSecondaryChannelEvent FOnSecondaryChannelPrepared = new TSBSftpSecondaryChannelEvent();
	protected TSBSftpSecondaryChannelEvent FOnSecondaryChannelOpen = new TSBSftpSecondaryChannelEvent();
	protected TSBSftpSecondaryChannelErrorEvent FOnSecondaryChannelError = new TSBSftpSecondaryChannelErrorEvent();
	/**
	 * Supplies a replacement name for the rename modes (transfer-mode ordinals 5 and 6) of the
	 * single-file transfers.
	 */
	protected TSBSftpFileNameChangeNeededEvent FOnFileNameChangeNeeded = new TSBSftpFileNameChangeNeededEvent();
	/**
	 * Command-channel tunnel used only to start an SFTP server executable when the subsystem
	 * tunnel fails.
	 */
	protected TElCommandSSHTunnel FCmdTunnel;
	/**
	 * Inner synchronous SFTP client; the wrappers in this class serialize access to it through
	 * FSR.
	 */
	protected TElSftpClient FSFTPClient;
	/**
	 * Disk adapter used for local files whenever no FFileSystemAdapter has been assigned.
	 */
	protected TElCustomFileSystemAdapter FDefaultFSAdapter;
	/**
	 * While true, handleSftpProgress reports download progress against FTotalDownloadSize and
	 * offsets it by FCurrDownloadOffset.
	 */
	protected boolean FDownloading;
	/**
	 * While true, handleSftpProgress reports upload progress against FTotalUploadSize plus the
	 * current offset and delta.
	 */
	protected boolean FUploading;

	/**
	 * Adds text-mode flag 64 to file opens and routes transfers through the ASCII paths.
	 */
	protected boolean FASCIIMode;

	/**
	 * Adapter set by the caller; when null, currentFSAdapter falls back to FDefaultFSAdapter.
	 */
	protected TElCustomFileSystemAdapter FFileSystemAdapter;
	/**
	 * Non-null only while an extensionCmd call is running; handleSftpExtendedReply writes reply
	 * bytes into it.
	 */
	protected TElStream FExtendedResponseStream;
	/**
	 * Lock around the inner client's synchronous calls; fSetThreadSafe enables or disables it.
	 */
	protected TElSharedResource FSR;
	/**
	 * Set while no keep-alive is running and reset while one is in flight; close and Destroy wait
	 * on it.
	 */
	protected ManualResetEvent FKeepInProgressEvent;


	/**
	 * Idle threshold in ticks after which doSendKeepAlive pings the server; it is also the timer
	 * interval.
	 */
	protected long FKeepAlive;
	protected TElTimer FKeepAliveTimer;


	/**
	 * Set by handleSftpOpen and cleared by handleSftpClose; open and
	 * tryOpenSFTPConnectionIndirectly pump the message loop until it turns true.
	 */
	protected boolean FOpened;
	/**
	 * Length of the stream being uploaded, or -1 when the stream could not report it.
	 */
	protected long FTotalUploadSize;
	protected long FTotalDownloadSize;
	/**
	 * Remote offset already written to the download stream; it is added to the inner client's
	 * progress counts.
	 */
	protected long FCurrDownloadOffset;
	// protected section
	protected long FCurrUploadDelta;
	/**
	 * Stream offset reached by the upload loop, counted before the current write call.
	 */
	protected long FCurrUploadOffset;
	/**
	 * Stream that handleSftpData fills while FDownloading is true.
	 */
	protected TElStream FDownloadStream;
	protected TSBSftpExtendedAttribute[] FSFTPExt;
	/**
	 * Tells the reply handlers which request is pending, so they know whether to copy into
	 * FOpParams.
	 */
	protected TElSftpOperation FCurOp;


	/**
	 * Result holder for the pending request (attribute object, info object, list or reply); the
	 * handlers check its type before copying into it.
	 */
	protected Object FOpParams;
	/**
	 * Last absolute path received by handleAbsolutePath; requestAbsolutePath returns it.
	 */
	protected String FOpStrParams;

	protected boolean FAdjustFileTimes;
	protected boolean FPreserveExistingFileTimes;


	/**
	 * Fixed chunk size for transfers; 0 means the size is derived (getRealUploadBlockSize for
	 * uploads, built-in defaults for downloads).
	 */
	protected int FDefaultTransferBlock;
	/**
	 * When false, a plain overwrite upload opens the remote file without bit 0x10, so existing
	 * content is not truncated first.
	 */
	protected boolean FUseTruncateFlagOnUpload;
	/**
	 * When true, a reported remote size of zero is treated as unknown and the download reads until
	 * the server returns no data.
	 */
	protected boolean FTreatZeroSizeAsUndefined;
	/**
	 * Paths tried in order as commands when the SFTP subsystem cannot be opened.
	 */
	protected TElStringList FSFTPServerExecutableLocations;
	/**
	 * When true, directories are created even if no file in them is transferred.
	 */
	protected boolean FCopyEmptyDirs;
	/**
	 * When true, a download that fails before writing any byte deletes the local file it created.
	 */
	protected boolean FDeleteFailedDownloads;
	/**
	 * True only while a writeSync call is in progress inside write.
	 */
	protected boolean FWriteOpInProgress;
/**
 * Cleared by the secondary-channel close and error handlers; internalExecuteCommand loops while it
 * is true.
 */
protected boolean FSecChannelActive;
/**
 * Accumulates the command's extended-data output unless FSecChannelRedirectStdErr is set.
 */
protected byte[] FSecChannelStdErrData;
/**
 * Accumulates the command's standard output, and also its extended data when redirection is on.
 */
protected byte[] FSecChannelStdOutData;
protected int FSecChannelError;
protected String FSecChannelExitSignal;
protected String FSecChannelExitMessage;
protected int FSecChannelExitStatus;
/**
 * Tick of the last data from the command channel; internalExecuteCommand measures idle time
 * against it.
 */
protected int FSecChannelLastActivityMoment;
/**
 * When true, extended data from the command is appended to the stdout buffer.
 */
protected boolean FSecChannelRedirectStdErr;



/**
 * Uploads one local file to a remote name and first handles an existing remote file by mode
 * ordinal. Ordinal 4 skips the upload on equal sizes, ordinal 5 asks for a free remote name, and
 * ordinal 6 moves the existing remote file aside. The data is sent by internalUploadStream. The
 * remote times are then set either to the preserved old values or to the local file's times.
 */
public final  void internalUploadFile(String source, String destinationFileName, TSBFileTransferMode mode, long startPos, boolean resume) 
{
  TSBBoolean overwriteAll = new TSBBoolean();
  String newName;
  TElCustomFileSystemAdapter fsa;
  TElVFSEntryInformation entryInfo;
  String destName;
  long ltz;
  TElVFSOutputFileStream outStream;
  TElStream inStream;
  int status;
  Date accTime;
  Date modTime;
  Date crTime;
  boolean needPreserveTimes;
  TElVFSFileTimes vft;
  TElSftpFileAttributes attribs;
 {
  // destName can change under mode 5, while destinationFileName keeps the caller's name for the
  // rename in mode 6.
  destName = destinationFileName;
  fsa = currentFSAdapter();
  outStream = new TElVFSOutputFileStream();
  vft = new TElVFSFileTimes();
}
	  // Cleared so that only the equal-size skip below leaves 120837 for the caller.
	  FErrorCode = 0;
  // The size comparison needs the remote file; a missing local source is not checked here and
  // fails later when its stream is opened.
  if ((mode.fpcOrdinal() == 4) && fileExists(destName))
  {
    if (fsa.fileExists(source))
    {
      entryInfo = new TElVFSEntryInformation();

      try
      {
        fsa.getEntryInformation(source, entryInfo);
        // The source must be a regular file (file-type ordinal 1); a directory raises 120835.
        if (entryInfo.getFileType().fpcOrdinal() != 1)
        {
        	throw new EElSimpleSFTPClientError(120835,"Source entry %s exists and is not a file - can not read",source);
        }
        ltz = entryInfo.getSize();
        // Equal sizes count as already uploaded; the return still runs the finally block that
        // frees the entry object.
        if (getFileSize(destName) == ltz)
        {
	      FErrorCode = 120837;
          return; // already on the server
        }
      } finally {
    	  Object[] ooo = new Object[1];
    	  ooo[0] = entryInfo;
    	  SBUtils.freeAndNil(
    	    ooo
    	    );
    	  entryInfo = (TElVFSEntryInformation) (ooo[0]);
      }

    } 
  } else
  {
    // Mode 5 keeps the remote file and uploads under a new name chosen by the handler.
    if ((mode.fpcOrdinal() == 5) && fileExists(destName))
    {
      // generate new name
      if (FOnFileNameChangeNeeded.method.method != null) 
      {
        do 
        {
        	String[] names = new String[1];
	        ArrayHelper.initElement(names, 0);
	        names[0] = destName;
        	
          // overwriteAll is set by the handler to accept a name that already exists on the server;
          // it lives for the whole call.
          FOnFileNameChangeNeeded.invoke(this, names, overwriteAll);
          destName = names[0];
          // Each candidate is checked with fileExists, so every round trip of the loop costs one
          // remote stat.
          if ((destName == null ? 0 : destName.length()) == 0)
          {
            break;
          } else
          {
            if (TSBBoolean.or(!fileExists(destName), overwriteAll))
            {
              break;
            }
          } 

        } while (true);
        // An empty name means the handler declined, and the upload is dropped without error.
        if ((destName == null ? 0 : destName.length()) == 0)
        {
          return;
        }
      } else
      {
        // With no handler a new name cannot be produced, so the file is not uploaded.
        return;
      }
    } else
    {
      // Mode 6 renames the existing remote file to a handler-chosen name and then uploads to the
      // original name.
      if ((mode.fpcOrdinal() == 6) && fileExists(destName))
      {
        // generate a new name for the existing remote file, then upload under the original name
        if (FOnFileNameChangeNeeded.method.method != null) 
        {
          newName = destName;
          do 
          {
          	String[] names = new String[1];
	        ArrayHelper.initElement(names, 0);
	        names[0] = newName;

            FOnFileNameChangeNeeded.invoke(this, names, overwriteAll);
            newName = names[0];
            if ((newName == null ? 0 : newName.length()) == 0)
            {
              break;
            } else
            {
              if (TSBBoolean.or(!fileExists(newName), overwriteAll))
              {
                break;
              }
            } 
          	
          } while (true);
          if ((newName == null ? 0 : newName.length()) == 0)
          {
            return;
          } else
          {
            if (!destinationFileName.equals(newName))
            {
              // An accepted, already existing target is removed first so the rename does not
              // collide with it.
              if (TSBBoolean.and(overwriteAll, fileExists(newName)))
              {
                removeFile(newName);
              }
              // Renames from the caller's original name; destName still equals it in this branch.
              renameFile(destinationFileName, newName);
            }
          } 
        } else
        {
          return;
        }
      } 
    } 
  }
  accTime = null;
  modTime = null;
  crTime = null;
  // Evaluated after any rename, so in mode 6 the original name no longer exists and no old times
  // are carried over.
  needPreserveTimes = FPreserveExistingFileTimes && fileExists(destName);
  if (!!needPreserveTimes)
  {
    
    {
      attribs = new TElSftpFileAttributes();

      try
      {
        attribs.setIncludedAttributes(448);
        // The old times are fetched before the upload replaces the file, so they can be written
        // back afterwards.
        requestAttributes(destName, true, attribs);
        accTime = attribs.getATime();
        modTime = attribs.getMTime();
        crTime = attribs.getCTime();
      } finally {
    	  Object[] ooo = new Object[1];
    	  ooo[0] = attribs;
    	  SBUtils.freeAndNil(
    	    ooo
    	    );
    	  attribs = (TElSftpFileAttributes) (ooo[0]);
      }
    } 
  }
  // Get the stream
  status = fsa.getFileStream(source, 1, TSBFileShareMode.ssmDenyWrite, outStream);
  // The stream is taken before the status is checked; a nonzero status raises the adapter error
  // instead of uploading.
  inStream = outStream.Stream; 

  if (status != 0)
  {
    SBCustomFSAdapter.raiseVFSAdapterErrorEx(fsa, status, source);
  }
  try
  {
    // The last argument goes to internalUploadStream's aMultiFile, so a cancelled directory step
    // there becomes the internal cancellation exception when this is true.
    internalUploadStream(inStream, destName, mode, startPos, resume);
  } finally {
	  Object[] ooo = new Object[1];
	  ooo[0] = inStream;
	  SBUtils.freeAndNil(
	    ooo
	    );
	  // The local stream is released even when the upload throws, and the time handling below is
	  // then skipped.
	  inStream = (TElStream) (ooo[0]);
  }
  if (needPreserveTimes)
  {
    
    
    attribs = new TElSftpFileAttributes();
    try
    {
      attribs.setIncludedAttributes(448);
      // Times are converted to Unix seconds and truncated to int, the width of the attribute
      // fields.
      attribs.setATimeCardinal((int) SBUtils.dateTimeToUnixTime(accTime));
      attribs.setMTimeCardinal((int) (SBUtils.dateTimeToUnixTime(modTime)));
      attribs.setCTimeCardinal((int) (SBUtils.dateTimeToUnixTime(crTime)));
		
      // Writes back the remote file's previous times, overriding the ones the upload produced.
      setAttributes(destName, attribs);
    } finally {
    	Object[] ooo = new Object[1];
    	ooo[0] = attribs;
    	SBUtils.freeAndNil(
    	  ooo
    	  );
    	attribs = (TElSftpFileAttributes) (ooo[0]);
    }
  } else
  {
    // Without FAdjustFileTimes the server keeps whatever times the upload gave the file.
    if (!FAdjustFileTimes) // we're ok, and won't adjust file times
    {
      return; 
    }
		
    // The fields are read before the status is checked; a failed read then raises an error before
    // any attribute is sent.
    status = fsa.fileGetTimes(source, vft);
    crTime = vft.CreationTime;
    modTime = vft.ModificationTime;
    accTime = vft.LastAccessTime;
    if (status != 0)
    {
      throw new EElSimpleSFTPClientError("Failed to read file attributes");
    }
    
    
    attribs = new TElSftpFileAttributes();
    try
    {
      attribs.setIncludedAttributes(448);
      attribs.setATimeCardinal((int) SBUtils.dateTimeToUnixTime(accTime));
      attribs.setMTimeCardinal((int) SBUtils.dateTimeToUnixTime(modTime));
      attribs.setCTimeCardinal((int) SBUtils.dateTimeToUnixTime(crTime));
		
      // Applies the local file's times to the remote copy.
      setAttributes(destName, attribs);
    } finally {
     	Object[] ooo = new Object[1];
     	ooo[0] = attribs;
     	SBUtils.freeAndNil(
     	  ooo
     	  );
     	attribs = (TElSftpFileAttributes) (ooo[0]);
    }        
  }  
}




/**
 * Lists a remote directory into listing. With recurse false, entries are appended exactly as the
 * server sends them. With recurse true, "." and ".." are dropped, each entry's path is set to its
 * directory with a trailing "/" (root stays "/"), and every subdirectory is listed in turn while
 * the parent handle stays open, so handles nest as deep as the tree.
 */
public final  void listDirectory(String path, ArrayList listing, boolean recurse) throws Exception
{
  byte[] dirHandle = new byte[0];
  TElSftpFileInfo info;
  String subDirPath;
  // A null listing is rejected before any remote handle is opened.
  if (listing == null)
  {
    throw new Exception("Listing argument shouldn't be equal to null");
  }
  try
  {

  try
  {
	  // The handle is closed by the finally block below on every path, including exceptions thrown
	  // from the recursion.
	  dirHandle = openDirectory(path);
    if (recurse == false)
    {
      readDirectory(dirHandle, listing);
    } else
    {
    	
    	// A scratch list is used so that dot entries can be filtered out before anything reaches
    	// the caller's list.
    	ArrayList tmpListing = new ArrayList();
      try
      {
        readDirectory(dirHandle, tmpListing);
        // Then walk through every item and add it; directories are also listed recursively
        subDirPath = "";
        int nnn = tmpListing.getCount() - 1;
        if (nnn >= 0)
        {
          int nn = -1;
          do
          {
            nn++;
            info = (TElSftpFileInfo) tmpListing.getItem(nn);
            // Dot entries are skipped and never moved into listing.
            if (ArrayHelper.compareStrings(info.getName(), ".") == 0 || ArrayHelper.compareStrings(info.getName(), "..") == 0)
            {
              continue; 
            }
            if (info.getAttributes().getDirectory() == false)
            {
              // Files get their parent directory as path, with "/" appended unless the parent is
              // the root.
              info.setPath(path);
              if (!path.equals("/"))
              {
              	String[] names = new String[1];
	            ArrayHelper.initElement(names, 0);
	            names[0] = "";
	            ArrayHelper.appendTo(names, info.getPath(), "/");
                info.setPath(names[0]);
              }
              listing.add_2(info);
            } else
            {
              // Directories are added to the listing before their contents, so a parent always
              // comes before its children.
              info.setPath(path);
              if (!path.equals("/"))
              {
              	String[] names = new String[1];
	            ArrayHelper.initElement(names, 0);
	            names[0] = "";
	            ArrayHelper.appendTo(names, info.getPath(), "/");
                info.setPath(names[0]);
              }
              listing.add_2(info);
              // Builds the child path: at the root the name is appended directly, elsewhere "/"
              // goes between path and name.
              if (!!(path.equals("/")))
              {
              	String[] names = new String[1];
	            ArrayHelper.initElement(names, 0);
	            names[0] = subDirPath;
	            ArrayHelper.appendTo(names, path, info.getName());
                subDirPath = names[0];
              }
              else 
              {
              	String[] names = new String[1];
	            ArrayHelper.initElement(names, 0);
	            names[0] = subDirPath;
	            String[] toAdd = new String[3];
	            ArrayHelper.initElement(toAdd, 0);
	            toAdd[0] = path;
	            toAdd[1] = "/";
	            toAdd[2] = info.getName();
	            ArrayHelper.appendAll(names, toAdd);
                subDirPath = names[0];
              }
              
              // The recursive call opens its own handle and appends to the same listing.
              listDirectory(subDirPath, listing, true);
            } 
          } while (!(nnn <= nn));
        } 
      } finally {
    	  // Only the scratch list is freed; its entries now belong to listing.
    	  Object[] ooo = new Object[1];
	      ooo[0] = tmpListing;
	      SBUtils.freeAndNil(
	        ooo
	        );
	      tmpListing = (ArrayList) (ooo[0]);
      }      
    }
	
  } finally {
    closeHandle(dirHandle);
  }
}
  catch (Throwable e)
  {
	  // Wraps checked exceptions so the method's single throws clause suffices.
	  throw rethrow(e);
  }
}


/**
 * Reads a directory handle and appends to listing the entries that match includeMask, optionally
 * descending into subdirectories. Matched entries get dirPath with a trailing "/" as their path,
 * and the rest are freed. The mask is either an "expr:" expression, evaluated per entry with the
 * variables CurrentTime, FileName and, when present, FileSize, FileCTime and FileMTime, or a
 * "|"-separated list of wildcard masks.
 */
public final  void readDirectory(byte[] handle, ArrayList listing, String includeMask, String excludeMask, boolean caseSensitive, boolean includeFiles, boolean includeDirs, boolean recurse, String dirPath)
{
  TElStringList includeMaskList;
  TElStringTokenizer tk;
  TElSftpFileInfo info;
  String fname;
  int nn;
  byte[] dHandle;
  TElBuiltinExpressionEvaluator expression;
  String exprStr;
  boolean matches;
  try
  {

  // the include mask is either an expression ("expr:...") or a list of file masks separated by '|'
  if (SBStrUtils.stringStartsWith(includeMask, "expr:", true))
  {
	  // stringSubstring starts at position 6 and takes length minus 5 characters, which is
	  // everything after the five-character prefix; "expr:FileSize>0" yields "FileSize>0".
	  int strLength = (includeMask == null ? 0 : includeMask.length());
	  strLength -= 5;
    exprStr = SBStrUtils.stringSubstring(includeMask,6,strLength);
			
    expression = new TElBuiltinExpressionEvaluator();
    expression.setExpression(exprStr);
    includeMaskList = null;
    tk = null;
  } else
  {
    if (SBStrUtils.stringStartsWith(includeMask, "regex:", true))
    {
      // The "regex:" prefix is rejected outright, not treated as a plain mask.
      throw new EElSimpleSFTPClientError("Regular expressions in masks are not supported in this version of compiler / platform");
    } else
    {
      tk = new TElStringTokenizer();
      tk.setDelimiters("|");
			
      // "*.txt|*.log" becomes two masks; an entry matches if any one of them matches.
      tk.setSourceString(includeMask);
				
      includeMaskList = tk.getAll();
      expression = null;
      exprStr = "";
    } 
  } 
  
  try
  {

  ArrayList tmpListing = new ArrayList();
  try
  {

    // The whole directory is read before any filtering, so recursion below never interleaves with
    // reading this handle.
    readDirectory(handle, tmpListing);
    fname = "";
    int nnn = tmpListing.getCount() - 1;
    if (nnn >= 0)
    {
      nn = -1;
      do
      {
        nn++;
        info = (TElSftpFileInfo) tmpListing.getItem(nn);
		// Subdirectories are descended into whether or not their own names match, so matches deep
		// in the tree are found under non-matching parents.
		if (recurse && info.getAttributes().getDirectory() && (ArrayHelper.compareStrings(info.getName(), ".") != 0) && (ArrayHelper.compareStrings(info.getName(), "..") != 0))
		{
            // The child path is dirPath plus the name, with "/" between them except at the root.
            if (!!(dirPath.equals("/")))
			{
				String []names = new String[1];
				ArrayHelper.initElement(names, 0);
            names[0] = fname;
            	ArrayHelper.appendTo(names, dirPath, info.getName());
            	fname = names[0];
			} else
			{
				String []names = new String[1];
				ArrayHelper.initElement(names, 0);
            names[0] = fname;
              
              String[] toAdd = new String[3];
              ArrayHelper.initElement(toAdd, 0);
              toAdd[0] = dirPath;
              toAdd[1] = "/";
              toAdd[2] = info.getName();
              ArrayHelper.appendAll(names, toAdd);
              fname = names[0];
			}
		  // The nested handle is closed in the finally block even if the recursive read throws.
		  dHandle = openDirectory(fname);
				  
		  try
		  {
            // The recursion passes the same masks and flags and uses the child path as dirPath for
            // its entries.
            readDirectory(dHandle, listing, includeMask, excludeMask, caseSensitive, includeFiles, includeDirs, recurse, fname);
		  } finally {
            closeHandle(dHandle);
		  }
	    }
		  
		matches = false;
		// An entry is a candidate only when its kind (file or directory) is enabled by
		// includeFiles or includeDirs; other entries are freed below.
		if (((info.getAttributes().getDirectory() == false) && (includeFiles)) || ((info.getAttributes().getDirectory()) && (includeDirs)))
		{
		  if (!SBStrUtils.stringIsEmpty(exprStr))
		  {
		    // Variables are cleared per entry so that a size or time from a previous entry does
		    // not carry over when the current entry lacks it.
		    expression.getVariables().clear();
		    expression.getVariables().add("CurrentTime", new TElBuiltinExpressionEvaluator.TElVariableValue(SBUtils.utcNow()));
		    expression.getVariables().add("FileName", new TElBuiltinExpressionEvaluator.TElVariableValue(info.getName()));
		    if (info.getAttributes().isAttributeIncluded(1))
		    {
		      // The size is narrowed to int before it reaches the expression.
		      expression.getVariables().add("FileSize", new TElBuiltinExpressionEvaluator.TElVariableValue(Integer.valueOf((int) info.getAttributes().getSize())));
		    }
		    if (info.getAttributes().isAttributeIncluded(256))
		    {
		      expression.getVariables().add("FileCTime", new TElBuiltinExpressionEvaluator.TElVariableValue(info.getAttributes().getCTime()));
		    }
		    if (info.getAttributes().isAttributeIncluded(128))
		    {
		      expression.getVariables().add("FileMTime", new TElBuiltinExpressionEvaluator.TElVariableValue(info.getAttributes().getMTime()));
		    }
		    // The expression must evaluate to a Boolean; any other result type fails at this cast.
		    matches = (Boolean) expression.getResultValue();
		  } else if (SBStrUtils.stringIsEmpty(""))
		  {
		    int maskHigh = includeMaskList.getCount() - 1;
		    if (maskHigh >= 0)
		    {
		      int maskIndex = -1;
		      do
		      {
		        maskIndex++;
		        // The first mask that matches decides, and the remaining masks are not tried.
		        if (SBStrUtils.filenameMatchesMask(info.getName(), includeMaskList.getString(maskIndex), caseSensitive))
		        {
		          matches = true;
		          break;
		        }
		      } while (!(maskHigh <= maskIndex));
		    }
		  }
		}
		if (matches)
	    {
          // Matched entries carry their directory path; at the root it stays "/".
          info.setPath(dirPath);
          
          if (!dirPath.equals("/"))
          {
          	String[] toAdd = new String[1];
          	ArrayHelper.initElement(toAdd, 0);
          	toAdd[0] = "";
          	ArrayHelper.appendTo(toAdd, info.getPath(), "/");
          	info.setPath(toAdd[0]);
          }
		
          listing.add_2(info);
        } else
        {
          // Unmatched entries are freed here, because only matched ones are handed over to
          // listing.
          Object[] ooo = new Object[1];
          ooo[0] = info;
          SBUtils.freeAndNil(
            ooo
            );
          info = (TElSftpFileInfo) (ooo[0]);
        }
    } while (!(nnn <= nn));
  }
  }finally {
		  // The scratch list itself is freed; matched entries now belong to listing, and the
		  // others were freed above.
		  Object[] ooo = new Object[1];
	      ooo[0] = tmpListing;
	      SBUtils.freeAndNil(
	        ooo
	        );
	      tmpListing = (ArrayList) (ooo[0]);
    
  }

  } finally {
		  // The evaluator, tokenizer and mask list are released whichever parsing branch created
		  // them; the unused ones are null.
		  Object[] ooo = new Object[1];
	           ooo[0] = expression;
		      SBUtils.freeAndNil(
		        ooo
		        );
		        expression = (TElBuiltinExpressionEvaluator) (ooo[0]);
		  Object[] ooo1 = new Object[1];
		      ooo1[0] = tk;
		      SBUtils.freeAndNil(
		        ooo1
		        );
		        tk = (TElStringTokenizer) (ooo1[0]);
		  Object[] ooo2 = new Object[1];
    		    ooo2[0] = includeMaskList;
		        SBUtils.freeAndNil(
		        	ooo2
		          );
		         includeMaskList = (TElStringList) (ooo2[0]);
		  String[] names = new String[1];
		  ArrayHelper.initElement(names, 0);
		  names[0] = exprStr;
		  SBUtils.releaseString(names);
		  String[] names1 = new String[1];
		  ArrayHelper.initElement(names1, 0);
		  names1[0] = "";
		  SBUtils.releaseString(names1);
  }
  }
  catch (Throwable e)
  {
	  throw rethrow(e);
  }
}
	
	///<summary>
	///Downloads the files of a remote directory (and, when enabled, of its subdirectories) into the given local directory.
	///The mask list accepts file masks delimited by the pipe character ("|"), or an expression prefixed with "expr:".
	///</summary>
	public final void recursiveDownloadFiles(String remoteBasePath, String maskList, String newLocalPath, 
		TSBFileTransferMode mode, TSBFileCopyMode copyMode, boolean recursiveMasks, 
		TSBCaseConversion caseConversion, boolean unconditionallyChangeCase)
	{
		// The flags are reset for each item below; they start false so that a missing handler
		// means "proceed".
		try {
			String path = remoteBasePath;
			TSBBoolean skip = new TSBBoolean();
			TSBBoolean cancel = new TSBBoolean();
			TSBBoolean.assign(false).fpcDeepCopy(skip);
			TSBBoolean.assign(false).fpcDeepCopy(cancel);
			SBUtils.emptyArray();
			TElCustomFileSystemAdapter fs = currentFSAdapter();
			// An empty base path means there is nothing to list, and the method returns before any
			// remote call.
			if ((remoteBasePath == null ? 0 : remoteBasePath.length()) == 0)
			{
				return;
			}
			
			TElStringTokenizer tokenizer;
			TElBuiltinExpressionEvaluator exprEvaluator;
			String expression;
			TElStringList masks;
			if (!SBStrUtils.stringStartsWith(maskList, "expr:", true))
			{
				if (SBStrUtils.stringStartsWith(maskList, "regex:", true))
				{
					throw new EElSimpleSFTPClientError("Regular expressions in masks are not supported in this version of compiler / platform");
				}
				
				// Same mask syntax as readDirectory: masks separated by "|" unless the text starts
				// with "expr:".
				tokenizer = new TElStringTokenizer();
				tokenizer.setDelimiters("|");
				tokenizer.setSourceString(maskList);
				masks = tokenizer.getAll();
				exprEvaluator = null;
				expression = "";
			}
			else
			{
				// the expression is the text following the "expr:" prefix
				expression = SBStrUtils.stringSubstring(maskList, 6, (maskList == null ? 0 : maskList.length()) - 5);
				exprEvaluator = new TElBuiltinExpressionEvaluator();
				exprEvaluator.setExpression(expression);
				masks = null;
				tokenizer = null;
			}
			
			// remote files to delete once all transfers are done
			TElStringList deleteList = copyMode.fpcOrdinal() == 2 ? new TElStringList() : null;
			// With FCopyEmptyDirs the local directory is created up front, even if no file ends up
			// matching; otherwise creation waits until there is a file to download.
			if (FCopyEmptyDirs && !fs.directoryExists(newLocalPath))
			{
				BooleanRefs.assignPair(false, skip, false, cancel);
				conditionallyCreateLocalDirectory(newLocalPath, fs, skip, cancel);
				if (TSBBoolean.assign(skip))
				{
					// A skipped directory ends this level without error.
					return;
				}
				
				if (TSBBoolean.assign(cancel))
				{
					// The cancel travels up through the recursion as an exception; downloadFiles
					// catches it and logs it.
					throw new EElInternalMultipleFileOperationCancellationException("Multi-element operation cancelled (internal)");
				}
				
			}
			
			TElStringList filenames = new TElStringList();
			boolean hadErrors = false;
			int errorCode = 0;
			String errorMessage = "";
			try
			{
				// Remote paths for the directory read end in "/", so "/data" is read as "/data/".
				if (!SBStrUtils.stringEndsWith(remoteBasePath, "/"))
				{
					String[] pathRef = new String[1];
					ArrayHelper.initStrings(pathRef, 0);
					pathRef[0] = "";
					ArrayHelper.concat(pathRef, remoteBasePath, "/");
					path = pathRef[0];
				}
				
				// Names are gathered and the handle closed before any download starts, so no
				// transfer runs while a directory handle is open.
				byte[] handle = openDirectory(path);
				try
				{
					ArrayList contents = new ArrayList();
					try
					{
						readDirectory(handle, contents);
						int count = contents.getCount();
						for (int i = 0; i < count; i++)
						{
							String name = ((TElSftpFileInfo)contents.getItem(i)).getName();
							if (ArrayHelper.compare(name, ".") == 0 || ArrayHelper.compare(((TElSftpFileInfo)contents.getItem(i)).getName(), "..") == 0)
							{
								continue;
							}
							
							// Entries whose names contain "/", "\" or the local separator are
							// skipped, so each local path built below is a direct child of
							// newLocalPath.
							if (!isPlainEntryName(name, fs.getPathSeparator()))
							{
								continue;
							}
							
							if (((TElSftpFileInfo)contents.getItem(i)).getAttributes().getDirectory())
							{
								// Subdirectories are descended into only when
								// unconditionallyChangeCase is true; downloadFiles passes its
								// flatten argument here.
								if (!unconditionallyChangeCase)
								{
									continue;
								}
								
								String dirName = ((TElSftpFileInfo)contents.getItem(i)).getName();
								// Case-conversion ordinal 1 lowers and ordinal 2 raises the local
								// directory name; the remote path keeps the server's spelling.
								if (caseConversion.fpcOrdinal() == 1)
								{
									dirName = SBStrUtils.lowerCase(dirName);
								}
								else if (caseConversion.fpcOrdinal() == 2)
								{
									dirName = SBStrUtils.upperCase(dirName);
								}
								
								String subPath;
								// With "/data" the child becomes "/data/sub"; a base path already
								// ending in "/" is joined without another separator.
								if ((remoteBasePath == null ? 0 : remoteBasePath.length()) <= 0 || SBStrUtils.stringEndsWith(remoteBasePath, "/"))
								{
									String[] subPathRef = new String[1];
									ArrayHelper.initStrings(subPathRef, 0);
									subPathRef[0] = path;
									ArrayHelper.concat(subPathRef, remoteBasePath, ((TElSftpFileInfo)contents.getItem(i)).getName());
									subPath = subPathRef[0];
								}
								else
								{
									String[] subPathRef = new String[1];
									ArrayHelper.initStrings(subPathRef, 0);
									subPathRef[0] = path;
									String[] parts = new String[3];
									ArrayHelper.initStrings(parts, 0);
									parts[0] = remoteBasePath;
									parts[1] = "/";
									parts[2] = ((TElSftpFileInfo)contents.getItem(i)).getName();
									ArrayHelper.concatAll(subPathRef, parts);
									subPath = subPathRef[0];
								}
								
								String[] subLocalPathRef = new String[1];
								ArrayHelper.initStrings(subLocalPathRef, 0);
								subLocalPathRef[0] = "";
								String[] localParts = new String[3];
								ArrayHelper.initStrings(localParts, 0);
								localParts[0] = newLocalPath;
								localParts[1] = ArrayHelper.charToString(fs.getPathSeparator());
								localParts[2] = dirName;
								ArrayHelper.concatAll(subLocalPathRef, localParts);
								String subLocalPath = subLocalPathRef[0];
								path = subPath;
								// The recursion runs while this level's directory handle is still
								// open, and shares the mask, modes and flags.
								recursiveDownloadFiles(subPath, maskList, subLocalPath, mode, copyMode, recursiveMasks, caseConversion, unconditionallyChangeCase);
								continue;
							}
							
							boolean match;
							if (!SBStrUtils.stringIsEmpty(expression))
							{
								// Variables are rebuilt for each entry, as in readDirectory, so
								// values from a previous file do not leak in.
								exprEvaluator.getVariables().clear();
								exprEvaluator.getVariables().add("CurrentTime", new TElBuiltinExpressionEvaluator.TElVariableValue(SBUtils.utcNow()));
								exprEvaluator.getVariables().add("FileName", new TElBuiltinExpressionEvaluator.TElVariableValue(((TElSftpFileInfo)contents.getItem(i)).getName()));
								if (((TElSftpFileInfo)contents.getItem(i)).getAttributes().isAttributeIncluded(1))
								{
									exprEvaluator.getVariables().add("FileSize", new TElBuiltinExpressionEvaluator.TElVariableValue(Integer.valueOf((int)((TElSftpFileInfo)contents.getItem(i)).getAttributes().getSize())));
								}
								
								if (((TElSftpFileInfo)contents.getItem(i)).getAttributes().isAttributeIncluded(256))
								{
									exprEvaluator.getVariables().add("FileCTime", new TElBuiltinExpressionEvaluator.TElVariableValue(((TElSftpFileInfo)contents.getItem(i)).getAttributes().getCTime()));
								}
								
								if (((TElSftpFileInfo)contents.getItem(i)).getAttributes().isAttributeIncluded(128))
								{
									exprEvaluator.getVariables().add("FileMTime", new TElBuiltinExpressionEvaluator.TElVariableValue(((TElSftpFileInfo)contents.getItem(i)).getAttributes().getMTime()));
								}
								
								// The expression must evaluate to a Boolean; any other result
								// fails at this cast.
								match = (Boolean)(exprEvaluator.getResultValue());
							}
							else
							{
								match = false;
								if (SBStrUtils.stringIsEmpty(""))
								{
									int lastMask = masks.getCount() - 1;
									for (int j = 0; j <= lastMask; j++)
									{
										// recursiveMasks is the case flag passed to the matcher;
										// downloadFiles fills it from its recursive argument.
										if (SBStrUtils.filenameMatchesMask(((TElSftpFileInfo)contents.getItem(i)).getName(), masks.getString(j), recursiveMasks))
										{
											match = true;
											break;
										}
										
									}
								}
								
							}
							
							if (match)
							{
								// Only the remote name is kept; the local name is derived later
								// with case conversion applied.
								filenames.add(((TElSftpFileInfo)contents.getItem(i)).getName());
							}
							
						}
						
					}
					finally
					{
						// Every listed entry is freed here, since only names were kept.
						int lastItem = contents.getCount() - 1;
						for (int i = 0; i <= lastItem; i++)
						{
							((TElSftpFileInfo)contents.getItem(i)).Free();
						}
						
						Object[] contentsRef = {contents};
						SBUtils.freeAndNil(contentsRef);
						contents = (ArrayList)contentsRef[0];
					}
				}
				finally
				{
					closeHandle(handle);
				}
				
				// Without FCopyEmptyDirs the local directory is created only once at least one
				// file matched.
				if (!FCopyEmptyDirs && (filenames.getCount() > 0 && !fs.directoryExists(newLocalPath)))
				{
					TSBBoolean.assign(false).fpcDeepCopy(skip);
					TSBBoolean.assign(false).fpcDeepCopy(cancel);
					conditionallyCreateLocalDirectory(newLocalPath, fs, skip, cancel);
					if (TSBBoolean.assign(skip))
					{
						return;
					}
					
					if (TSBBoolean.assign(cancel))
					{
						throw new EElInternalMultipleFileOperationCancellationException("Multi-element operation cancelled (internal)");
					}
					
				}
				
				String localPath = "";
				boolean failed = false;
				int lastFile = filenames.getCount() - 1;
				for (int i = 0; i <= lastFile; i++)
				{
					String localName;
					// The case conversion applies to the local name only; the remote path below
					// uses the original name.
					if (caseConversion.fpcOrdinal() == 1)
					{
						localName = SBStrUtils.lowerCase(filenames.getString(i));
					}
					else if (caseConversion.fpcOrdinal() == 2)
					{
						localName = SBStrUtils.upperCase(filenames.getString(i));
					}
					else
					{
						localName = filenames.getString(i);
					}
					
					TSBBoolean.assign(false).fpcDeepCopy(skip);
					TSBBoolean.assign(false).fpcDeepCopy(cancel);
					// Same joining rule as for directories: "/" is added unless the base path
					// already ends with it.
					if ((remoteBasePath == null ? 0 : remoteBasePath.length()) > 0 && !SBStrUtils.stringEndsWith(remoteBasePath, "/"))
					{
						String[] pathRef = new String[1];
						ArrayHelper.initStrings(pathRef, 0);
						pathRef[0] = path;
						String[] parts = new String[3];
						ArrayHelper.initStrings(parts, 0);
						parts[0] = remoteBasePath;
						parts[1] = "/";
						parts[2] = filenames.getString(i);
						ArrayHelper.concatAll(pathRef, parts);
						path = pathRef[0];
					}
					else
					{
						String[] pathRef = new String[1];
						ArrayHelper.initStrings(pathRef, 0);
						pathRef[0] = path;
						ArrayHelper.concat(pathRef, remoteBasePath, filenames.getString(i));
						path = pathRef[0];
					}
					
					// Avoids a doubled separator: "C:\dl\" with "a.txt" and "C:\dl" with "a.txt"
					// both give "C:\dl\a.txt".
					if ((newLocalPath == null ? 0 : newLocalPath.length()) > 0 && fs.getPathSeparator() == newLocalPath.charAt((newLocalPath == null ? 0 : newLocalPath.length()) - 1))
					{
						String[] localPathRef = new String[1];
						ArrayHelper.initStrings(localPathRef, 0);
						localPathRef[0] = localPath;
						ArrayHelper.concat(localPathRef, newLocalPath, localName);
						localPath = localPathRef[0];
					}
					else
					{
						String[] localPathRef = new String[1];
						ArrayHelper.initStrings(localPathRef, 0);
						localPathRef[0] = localPath;
						String[] localParts = new String[3];
						ArrayHelper.initStrings(localParts, 0);
						localParts[0] = newLocalPath;
						localParts[1] = ArrayHelper.charToString(fs.getPathSeparator());
						localParts[2] = localName;
						ArrayHelper.concatAll(localPathRef, localParts);
						localPath = localPathRef[0];
					}
					
					// The handler can skip this file or cancel the whole batch before anything is
					// transferred.
					doFileOperation(TSBSftpFileOperation.sfoDownloadFile, path, localPath, skip, cancel);
					if (TSBBoolean.assign(cancel))
					{
						throw new EElInternalMultipleFileOperationCancellationException("Multi-element operation cancelled (internal)");
					}
					
					// A skip moves on to the next file without any result event.
					if (!TSBBoolean.not(skip))
					{
						continue;
					}
					
					try {
						// Recursing = true makes a cancel inside internalDownloadFile surface as
						// the internal cancellation exception.
						internalDownloadFile(path, localPath, mode, -1L, true);
						failed = false;
					}
					catch (EElInternalMultipleFileOperationCancellationException e) {
						// The internal cancellation is rethrown at once so it is not counted as an
						// ordinary failed item.
						throw e;
					}
					catch (Exception e) {
						// In error-handling ordinal 1, or when the default handler asks for it,
						// the first failure ends the whole batch.
						if (getOperationErrorHandling().fpcOrdinal() == 1 || SBBaseClasses.defaultExceptionHandler(e))
						{
							throw e;
						}
						
						TElDumper dumper = SBDumper.Dumper;
						if (dumper != null && dumper.getLevel().fpcOrdinal() != 0)
						{
							SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, "SFTPClient", "SBSimpleSftp", 
							"TElSimpleSFTPClient", "RecursiveDownloadFiles", e);
						}
						
						errorMessage = e.getMessage();
						// For non-library exceptions errorCode keeps the value from an earlier
						// item, since no -1 is assigned here.
						if (e instanceof EObnoRixError)
						{
							errorCode = ((EObnoRixError)e).getErrorCode();
						}
						
						hadErrors = true;
						failed = true;
					}
					
					// Cleared so that only the result handler below can request a stop.
					TSBBoolean.assign(false).fpcDeepCopy(cancel);
					// A file skipped by mode 1 or by an equal size in mode 4 is reported with
					// 120837 and counted as failed, so it is not deleted. hadErrors is left alone,
					// so no exception is raised at the end for it.
					int lastErrorCode = FErrorCode;
					if (lastErrorCode == 120837)
					{
						errorCode = lastErrorCode;
						failed = true;
					}
					
					if (!failed)
					{
						String[] resultPathRef = new String[1];
						ArrayHelper.initStrings(resultPathRef, 0);
						resultPathRef[0] = "";
						String[] resultParts = new String[3];
						ArrayHelper.initStrings(resultParts, 0);
						resultParts[0] = newLocalPath;
						resultParts[1] = ArrayHelper.charToString(fs.getPathSeparator());
						resultParts[2] = localName;
						ArrayHelper.concatAll(resultPathRef, resultParts);
						// Success is reported with code 0 and an empty message.
						doFileOperationResult(TSBSftpFileOperation.sfoDownloadFile, path, resultPathRef[0], 0, "", cancel);
					}
					else
					{
						String[] resultPathRef = new String[1];
						ArrayHelper.initStrings(resultPathRef, 0);
						resultPathRef[0] = "";
						String[] resultParts = new String[3];
						ArrayHelper.initStrings(resultParts, 0);
						resultParts[0] = newLocalPath;
						resultParts[1] = ArrayHelper.charToString(fs.getPathSeparator());
						resultParts[2] = localName;
						ArrayHelper.concatAll(resultPathRef, resultParts);
						doFileOperationResult(TSBSftpFileOperation.sfoDownloadFile, path, resultPathRef[0], errorCode, errorMessage, cancel);
					}
					
					// The result handler can stop the batch; the cancel travels up as the internal
					// exception.
					if (TSBBoolean.assign(cancel))
					{
						throw new EElInternalMultipleFileOperationCancellationException("Multi-element operation cancelled (internal)");
					}
					
					if (!failed)
					{
						// Copy mode ordinal 1 deletes each remote file right after its download;
						// ordinal 2 collects them for deletion after the whole loop.
						if (copyMode.fpcOrdinal() != 2)
						{
							if (copyMode.fpcOrdinal() == 1)
							{
								boolean[] hadErrorsRef = {hadErrors};
								boolean[] failedRef = {failed};
								int[] errorCodeRef = {errorCode};
								String[] errorMessageRef = new String[1];
								ArrayHelper.initStrings(errorMessageRef, 0);
								errorMessageRef[0] = errorMessage;
								// The locals are passed through one-element arrays so that the
								// delete helper can update them; hadErrors lands in its
								// ErrorIsHandled slot and failed in IsError.
								postTransferDeleteRemoteFile(path, hadErrorsRef, failedRef, errorCodeRef, errorMessageRef, skip, cancel);
								hadErrors = hadErrorsRef[0];
								failed = failedRef[0];
								errorCode = errorCodeRef[0];
								errorMessage = errorMessageRef[0];
								if (TSBBoolean.assign(cancel))
								{
									// A cancel during deletion returns without error; the finally
									// block still releases everything.
									return;
								}
								
							}
							
						}
						else
						{
							deleteList.add(path);
						}
						
					}
					
				}
				
				// Deferred deletes run only after every download at this level has finished, so a
				// failed batch leaves no remote file deleted before its download completed.
				if (copyMode.fpcOrdinal() == 2)
				{
					int lastDelete = deleteList.getCount() - 1;
					for (int i = 0; i <= lastDelete; i++)
					{
						String remoteFile = deleteList.getString(i);
						boolean[] hadErrorsRef = {hadErrors};
						boolean[] failedRef = {failed};
						int[] errorCodeRef = {errorCode};
						String[] errorMessageRef = new String[1];
						ArrayHelper.initStrings(errorMessageRef, 0);
						errorMessageRef[0] = errorMessage;
						postTransferDeleteRemoteFile(remoteFile, hadErrorsRef, failedRef, errorCodeRef, errorMessageRef, skip, cancel);
						hadErrors = hadErrorsRef[0];
						failed = failedRef[0];
						errorCode = errorCodeRef[0];
						errorMessage = errorMessageRef[0];
						if (TSBBoolean.assign(cancel))
						{
							return;
						}
						
					}
					
				}
				
			}
			finally
			{
				// Releases the evaluator, name list, masks and tokenizer; the ones the parsing
				// branch did not create are null.
				Object[] evaluatorRef = {exprEvaluator};
				SBUtils.freeAndNil(evaluatorRef);
				exprEvaluator = (TElBuiltinExpressionEvaluator)evaluatorRef[0];
				Object[] filenamesRef = {filenames};
				SBUtils.freeAndNil(filenamesRef);
				filenames = (TElStringList)filenamesRef[0];
				Object[] masksRef = {masks};
				SBUtils.freeAndNil(masksRef);
				masks = (TElStringList)masksRef[0];
				Object[] tokenizerRef = {tokenizer};
				SBUtils.freeAndNil(tokenizerRef);
				tokenizer = (TElStringTokenizer)tokenizerRef[0];
				String[] expressionRef = new String[1];
				ArrayHelper.initStrings(expressionRef, 0);
				expressionRef[0] = expression;
				SBUtils.releaseString(expressionRef);
				String[] emptyRef = new String[1];
				ArrayHelper.initStrings(emptyRef, 0);
				emptyRef[0] = "";
				SBUtils.releaseString(emptyRef);
				if (copyMode.fpcOrdinal() == 2)
				{
					Object[] deleteListRef = {deleteList};
					SBUtils.freeAndNil(deleteListRef);
					deleteList = (TElStringList)deleteListRef[0];
				}
				
			}
			
			// Handled failures are raised together at the end unless error-handling ordinal 2 is
			// selected; the last recorded code and message are used.
			if (hadErrors && getOperationErrorHandling().fpcOrdinal() != 2)
			{
				throw new EElSimpleSFTPClientError(errorCode, errorMessage, errorCode);
			}
			
		}
		catch (Throwable error) {
			// Converts any Throwable into the form the method can throw without a throws clause.
			throw rethrow$(error);
		}
	}
	
	/**
	 * Accepts a nonempty name that is not "." or ".." and contains no "/", "\" or the given
	 * separator. "a.txt" passes; "sub/a.txt" and "..\x" do not.
	 */
	private static boolean isPlainEntryName(String name, char separator)
	{
		return name != null && name.length() > 0 && !".".equals(name) && !"..".equals(name)
			&& name.indexOf('/') < 0 && name.indexOf('\\') < 0 && name.indexOf(separator) < 0;
	}
    
    /**
     * True when aEntry starts with aPath; stringIndexOf returns a 1-based position. "C:\d\sub\x\"
     * lies under "C:\d\sub\", while "C:\d\subway\" does not lie under "C:\d\sub\", because of the
     * trailing separator.
     */
    public static final boolean directoryElementBelongsToSubtree(final UploadFilesContext frame, String aEntry, String aPath)
    {
        return (SBStrUtils.stringIndexOf( aEntry, aPath) == 1);
    }
    
    
    /**
     * Like directoryElementBelongsToSubtree, but a directory entry (file-type ordinal 2) is first
     * given a trailing separator. The skipped directory "C:\d\sub" therefore matches its own
     * prefix "C:\d\sub\" and is removed together with its contents.
     */
    public static final boolean elementBelongsToSubtree(final UploadFilesContext frame, TElVFSEntryInformation aEntry, String aPath)
    {
        String entryPath = aEntry.getFullName();
        // directory entries are compared with a trailing path separator
        if (aEntry.getFileType().fpcOrdinal() == 2
                && !SBStrUtils.stringEndsWith(aEntry.getFullName(), ArrayHelper.asString(frame.FSAdapter.getPathSeparator()))
                && !SBStrUtils.stringEndsWith(aEntry.getFullName(), ArrayHelper.asString(frame.FSAdapter.getPathSeparator2())))
        {
        	String[] pathRef = new String[1];
        	ArrayHelper.initElement(pathRef, 0);
        	pathRef[0] = entryPath;
        	ArrayHelper.concat(pathRef, entryPath, ArrayHelper.asString(frame.FSAdapter.getPathSeparator()));
        	entryPath = pathRef[0];
        }
        if (SBStrUtils.stringIndexOf(entryPath, aPath) != 1)
        {
            return false;
        }
        return true;
    }
    
    /**
     * Builds the subsystem tunnel, the command tunnel and the synchronous inner client, and binds
     * the client's events to handler methods of this class by name. The handlers are looked up by
     * method name, so renaming one of them breaks its binding when the event is created.
     * Class.forName("[B") resolves byte[].class, which is why the constructor declares
     * ClassNotFoundException.
     */
    public TElSimpleSFTPClient() throws ClassNotFoundException
    {
        super();
        FTunnel = new TElSubsystemSSHTunnel();
        // The subsystem tunnel shares FTunnelList with the SSH client, so it opens over the same
        // connection.
        FTunnel.setTunnelList(FTunnelList);
        FCmdTunnel = new TElCommandSSHTunnel();
        FSFTPClient = new TElSftpClient();
        // Synchronous mode lets the wrappers call the *Sync methods and read results straight
        // after they return.
        FSFTPClient.setSynchronousMode(true);
        FSFTPClient.setTunnel(FTunnel);
        // Listing batches are routed by handleDirectoryListing according to FCurOp.
        FSFTPClient.setOnDirectoryListing(new TSBSftpDirectoryListingEvent(this, "handleDirectoryListing", new Class[] {
                    EventSender.class, TElSftpFileInfo[].class}));
        FSFTPClient.setOnOpenConnection(new TNotifyEvent(this, "handleSftpOpen", new Class[] {EventSender.class}));
        FSFTPClient.setOnCloseConnection(new TNotifyEvent(this, "handleSftpClose", new Class[] {EventSender.class}));
        FSFTPClient.setOnAbsolutePath(new TSBSftpAbsolutePathEvent(this, "handleAbsolutePath", new Class[] {EventSender.class, String.class}));
        FSFTPClient.setOnError(new TSBSftpErrorEvent(this, "handleSFTPError", new Class[] {EventSender.class, int.class, String.class}));
        FSFTPClient.setOnFileAttributes(new TSBSftpFileAttributesEvent(this, "handleAttributes", new Class[] {EventSender.class, TElSftpFileAttributes.class}));
        FSFTPClient.setOnData(new TSBSftpDataEvent(this, "handleSftpData", new Class[] {EventSender.class, Class.forName("[B")}));
        FSFTPClient.setOnProgress(new TSBProgressEvent(this, "handleSftpProgress", new Class[] {EventSender.class, long.class, long.class, TSBBoolean.class}));
        FSFTPClient.setOnExtendedReply(new TSBSftpDataEvent(this, "handleSftpExtendedReply", new Class[] {EventSender.class, Class.forName("[B")}));
        FSFTPClient.setOnFileHash(new TSBSftpFileHashEvent(this, "handleSftpFileHash", new Class[] {EventSender.class, TElSftpCheckFileReply.class, TSBBoolean.class}));
        FSFTPClient.setOnAvailableSpace(new TSBSftpAvailableSpaceEvent(this, "handleSftpAvailableSpace", new Class[] {EventSender.class, TElSftpSpaceAvailableReply.class}));
        FSFTPClient.setOnStatVFS(new TSBSftpStatvfsEvent(this, "handleSftpStatVFS", new Class[] {EventSender.class, TElSftpStatVFSReply.class}));
        FSFTPClient.setOnName(new TSBSftpNameEvent(this, "handleSftpName", new Class[] {EventSender.class, TElSftpFileInfo.class}));
        FSFTPClient.setOnBlockTransferPrepared(new TSBSftpBlockTransferPreparedEvent(this, "handleSftpBlockTransferPrepared", new Class[] {EventSender.class, long.class, long.class, TSBSftpTransferDirection.class, boolean.class, TSBInteger.class, TSBInteger.class}));
        FSFTPClient.setSBB3Compatible(false);
        // The inner client pumps the SSH connection through handleSftpMessageLoop while it waits
        // for replies.
        FSFTPClient.setMessageLoop(new TSBSftpMessageLoopEvent(this, "handleSftpMessageLoop", new Class[] {}));
        FDefaultFSAdapter = new TElDiskFileSystemAdapter();
        FDownloading = false;
        FUploading = false;
        FASCIIMode = false;
        FExtendedResponseStream = null;
        FSR = new TElSharedResource();
        FKeepInProgressEvent = new ManualResetEvent(false);
        // Starting in the signalled state lets waitKeepAliveComplete return at once while no
        // keep-alive has run.
        FKeepInProgressEvent.set();
        FKeepAlive = 0;
        FKeepAliveTimer = new TElTimer();
        FKeepAliveTimer.setRecreateThreads(true);
        // The keep-alive timer stays off until setKeepAliveTimeOut gets a positive period.
        FKeepAliveTimer.setEnabled(false);
        FKeepAliveTimer.setInterval(0);
        FKeepAliveTimer.setOnTimer(new TNotifyEvent(this, "doSendKeepAlive", new Class[] {EventSender.class}));
        FAdjustFileTimes = false;
        FPreserveExistingFileTimes = false;
        FDefaultTransferBlock = 0;
        // Overwrite uploads truncate the remote file by default.
        FUseTruncateFlagOnUpload = true;
        FTreatZeroSizeAsUndefined = true;
        FSFTPServerExecutableLocations = new TElStringList();
        // These locations are tried in this order by tryOpenSFTPConnectionIndirectly.
        FSFTPServerExecutableLocations.add("/usr/lib/openssh/sftp-server");
        FSFTPServerExecutableLocations.add("/usr/lib/sftp-server");
        FSFTPServerExecutableLocations.add("/usr/libexec/sftp-server");
        FCopyEmptyDirs = false;
        FDeleteFailedDownloads = false;
        FWriteOpInProgress = false;
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

    @Override
    public void Destroy()
    {
        // The timer is stopped and any running keep-alive awaited before the event and the client
        // it uses are freed.
        if (FKeepAliveTimer.getEnabled())
        {
            FKeepAliveTimer.setEnabled(false);
            waitKeepAliveComplete();
        }
        {
        	Object[] a = new Object[] {FKeepInProgressEvent};
        	SBUtils.freeAndNil(a);
        	FKeepInProgressEvent = (ManualResetEvent)a[0];
        }
        {
        	Object[] a = new Object[] {FKeepAliveTimer};
        	SBUtils.freeAndNil(a);
        	FKeepAliveTimer = (TElTimer)a[0];
        }
        {
        	Object[] a = new Object[] {FTunnel};
        	SBUtils.freeAndNil(a);
        	FTunnel = (TElCustomSSHTunnel)a[0];
        }
        {
        	Object[] a = new Object[] {FCmdTunnel};
        	SBUtils.freeAndNil(a);
        	FCmdTunnel = (TElCommandSSHTunnel)a[0];
        }
        {
        	Object[] a = new Object[] {FSFTPClient};
        	SBUtils.freeAndNil(a);
        	FSFTPClient = (TElSftpClient)a[0];
        }
        {
        	Object[] a = new Object[] {FSR};
        	SBUtils.freeAndNil(a);
        	FSR = (TElSharedResource)a[0];
        }
        {
        	Object[] a = new Object[] {FDefaultFSAdapter};
        	SBUtils.freeAndNil(a);
        	FDefaultFSAdapter = (TElCustomFileSystemAdapter)a[0];
        }
        {
        	// The caller-assigned adapter is released here along with the objects the constructor
        	// created.
        	Object[] a = new Object[] {FFileSystemAdapter};
        	SBUtils.freeAndNil(a);
        	FFileSystemAdapter = (TElCustomFileSystemAdapter)a[0];
        }
        {
        	Object[] a = new Object[] {FSFTPServerExecutableLocations};
        	SBUtils.freeAndNil(a);
        	FSFTPServerExecutableLocations = (TElStringList)a[0];
        }
        super.Destroy();
    }

    /**
     * Sends a block request for the given range and hash method under the lock; FCurOp marks it so
     * the handlers know which reply is pending.
     */
    public final void block(byte[] hash, long offset, long length, int hashMethod)
    {
        FSR.waitToWrite();
        try
        {
            FLastOpTick = (int)SBUtils.getTickCount();
            FCurOp = TElSftpOperation.soBlock;
            FSFTPClient.blockSync(hash, offset, length, hashMethod);
        }
        finally
        {
            FSR.done();
        }
    }
    
    @Override
    public boolean checkWaitBlockOnSend()
    {
        // Always reports true to the base class.
        return true;
    }
    
    @Override
    public void close(boolean force)
    {
        // The keep-alive timer is stopped first so no new ping starts during shutdown; a failure
        // here is swallowed unless the default handler rethrows.
        try
        {
            if (FKeepAliveTimer.getEnabled())
                FKeepAliveTimer.setEnabled(false);
        }
        catch (Exception e)
        {
            if (SBBaseClasses.defaultExceptionHandler(e)) throw e;
        }
        // The two flags are set only for the duration of the base close and reset in finally, even
        // if that close throws.
        FSocketSilentClose = force;
        FCheckActiveOnClose = true;
        try
        {
            super.close(force);
        }
        finally
        {
            FSocketSilentClose = false;
            FCheckActiveOnClose = false;
        }
        // Waits for a keep-alive that started before the timer was disabled, so it has finished
        // when close returns.
        waitKeepAliveComplete();
    }
    
    /**
     * Closes a file or directory handle obtained from openFile, openDirectory or createFile.
     */
    public final void closeHandle(byte[] handle)
    {
        FSR.waitToWrite();
        try
        {
            FLastOpTick = (int)SBUtils.getTickCount();
            // The call stamps FLastOpTick like every other request, so closing a handle also
            // postpones the next keep-alive.
            FSFTPClient.closeHandleSync(handle);
        }
        finally
        {
            FSR.done();
        }
    }
    
    public final void copyRemoteData(byte[] sourceHandle, long sourceOffset, byte[] destHandle, long destOffset, long length)
    {
        FSR.waitToWrite();
        try
        {
            FLastOpTick = (int)SBUtils.getTickCount();
            FCurOp = TElSftpOperation.soExtension;
            FSFTPClient.copyRemoteDataSync(sourceHandle, sourceOffset, destHandle, destOffset, length);
        }
        finally
        {
            FSR.done();
        }
    }
    
    /**
     * Server-side copy of one remote file to another name, optionally replacing the target.
     */
    public final void copyRemoteFile(String sourceFileName, String destFileName, boolean overwrite)
    {
        FSR.waitToWrite();
        try
        {
            FLastOpTick = (int)SBUtils.getTickCount();
            FCurOp = TElSftpOperation.soExtension;
            FSFTPClient.copyRemoteFileSync(sourceFileName, destFileName, overwrite);
        }
        finally
        {
            FSR.done();
        }
    }
    
    /**
     * Creates a remote directory and any missing parents. The path is stat'ed first; a "missing"
     * answer (status 2 or 10) leads to recursion on the parent and then to creating this level,
     * while any other error propagates. For "/a/b/c/" where only "/a" exists, the trailing slash
     * is dropped, then "/a/b" is created and then "/a/b/c".
     */
    public final void createDirectoryPath(String path)
    {
        boolean attribsReceived = false;
        if (SBStrUtils.stringEndsWith(path, "/"))
        {
            // Drops the last character, the trailing "/", so that sbExtractFileName sees the last
            // component.
            path = SBStrUtils.stringSubstring(path, 1, ((path != null) ? path.length() : 0) - 1);
        }
        String fileName = SBStrUtils.sbExtractFileName(path);
        // An empty last component, such as for the root, ends the recursion without any request.
        if (((fileName != null) ? fileName.length() : 0) == 0)
        {
            return ;
        }
        TElSftpFileAttributes attrs = new TElSftpFileAttributes();
        try
        {
            try
            {
                // Only attribute bit 1 is requested, since existence is all that matters here.
                attrs.setIncludedAttributes((1));
                requestAttributes(path, true, attrs);
                attribsReceived = true;
            }
            catch (EElSFTPError e)
            {
                // only a missing or inaccessible path leads to its creation below
                if ((e.getErrorCode() != 2) && (e.getErrorCode() != 10))
                {
                    throw e;
                }
                else
                if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
                    SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, "SFTPClient", "SBSimpleSftp", "TElSimpleSFTPClient", "CreateDirectoryPath", e);
            }
        }
        finally
        {
            {
            	Object[] a = new Object[] {attrs};
            	SBUtils.freeAndNil(a);
            	attrs = (TElSftpFileAttributes)a[0];
            }
        }
        if (!attribsReceived)
        {
            // The parent is made first so that makeDirectory has somewhere to create this level.
            createDirectoryPath(SBStrUtils.sbExtractFilePath(path));
            makeDirectory(path, null);
        }
    }
    
    
    /**
     * Creates a remote file through the inner client and returns its handle; the caller must close
     * it with closeHandle.
     */
    public final byte[] createFile(String path)
    {
        FSR.waitToWrite();
        try
        {
            FLastOpTick = (int)SBUtils.getTickCount();
            return FSFTPClient.createFileSync(path);
        }
        finally
        {
            FSR.done();
        }
    }
    
    public final void createHardLink(String linkPath, String filePath)
    {
        FSR.waitToWrite();
        try
        {
            FLastOpTick = (int)SBUtils.getTickCount();
            FSFTPClient.createHardLinkSync(linkPath, filePath);
        }
        finally
        {
            FSR.done();
        }
    }
    
    public final void createSymLink(String linkPath, String filePath)
    {
        FSR.waitToWrite();
        try
        {
            FLastOpTick = (int)SBUtils.getTickCount();
            FSFTPClient.createSymLinkSync(linkPath, filePath);
        }
        finally
        {
            FSR.done();
        }
    }
    
    /**
     * Every local file operation goes through this, so assigning an adapter redirects all
     * transfers at once.
     */
    public final TElCustomFileSystemAdapter currentFSAdapter()
    {
        if (FFileSystemAdapter == null)
            return FDefaultFSAdapter;
        else
            return FFileSystemAdapter;
    }
    
    /**
     * Returns whether a remote path can be stat'ed: status 2 or 10 gives false, any other error
     * propagates. A path naming a file also gives true, since only existence is checked.
     */
    public final boolean dirExists(String path)
    {
        boolean attribsReceived = false;
        // A trailing slash is removed except on the root, so "/tmp/" is checked as "/tmp" while
        // "/" stays as it is.
        if (SBStrUtils.stringEndsWith(path, "/") && !SBStrUtils.stringEquals(path, "/"))
        {
            path = SBStrUtils.stringSubstring(path, 1, ((path != null) ? path.length() : 0) - 1);
        }
        TElSftpFileAttributes attrs = new TElSftpFileAttributes();
        try
        {
            try
            {
                attrs.setIncludedAttributes((1));
                requestAttributes(path, true, attrs);
                attribsReceived = true;
            }
            catch (EElSFTPError e)
            {
                if ((e.getErrorCode() != 2) && (e.getErrorCode() != 10))
                {
                    throw e;
                }
                else
                if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
                    SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, "SFTPClient", "SBSimpleSftp", "TElSimpleSFTPClient", "DirExists", e);
            }
        }
        finally
        {
            {
            	Object[] a = new Object[] {attrs};
            	SBUtils.freeAndNil(a);
            	attrs = (TElSftpFileAttributes)a[0];
            }
        }
        return attribsReceived;
    }
    
    /**
     * Asks OnFileOperation about an item. The handler's Skip and Cancel values are copied to the
     * caller's flags only when a handler is assigned; otherwise the flags keep the values the
     * caller set.
     */
    public final void doFileOperation(TSBSftpFileOperation operation, String source, String destination, TSBBoolean skipFile, TSBBoolean cancelOperation)
    {
        TElFileOperationEventParams Params = new TElFileOperationEventParams(); 
        if (FOnFileOperation.method.method != null)
        {
            FOnFileOperation.invoke(this, operation, source, destination, Params);
            TSBBoolean.assign(Params.Skip).fpcDeepCopy(skipFile);
            TSBBoolean.assign(Params.Cancel).fpcDeepCopy(cancelOperation);
        }
    }
    
    /**
     * Raises OnFileOperationResult when a handler is assigned; the handler may set abort to stop
     * the batch.
     */
    public final void doFileOperationResult(TSBSftpFileOperation operation, String source, String destination, int reason, String reasonMessage, TSBBoolean abort)
    {
        if (FOnFileOperationResult.method.method != null)
        {
            FOnFileOperationResult.invoke(this, operation, source, destination, reason, reasonMessage, abort);
        }
    }
    
    public final void doProgress(long progress, long total, TSBBoolean cancel)
    {
        if (FOnProgress.method.method != null)
        {
            FOnProgress.invoke(this, progress, total, cancel);
        }
    }
    
    // sends a keep-alive request once the connection has been idle for FKeepAlive ticks
    public final void doSendKeepAlive(EventSender Sender)
    {
        try
        {
            if (FKeepInProgressEvent == null)
                return ;
            // Pings only when the connection is active and at least FKeepAlive ticks have passed
            // since the last request; the tick difference is masked to an unsigned 32-bit value
            // before the comparison.
            if (getActive() && ((SBUtils.tickDiff(FLastOpTick, (int)SBUtils.getTickCount()) & 0xffffffffL) >= (FKeepAlive)))
            {
                // A 1 ms wait that fails means another keep-alive is still running, so this tick
                // is skipped.
                if (!FKeepInProgressEvent.waitOne(1))
                    return ;
                FKeepInProgressEvent.reset();
                try
                {
                    // The realpath request on "." serves as the ping; it takes FSR, so it waits
                    // behind any running operation.
                    requestAbsolutePath(".");
                }
                finally
                {
                    // Signalled again in finally, so close and Destroy are not left waiting after
                    // a failed ping.
                    FKeepInProgressEvent.set();
                }
            }
        }
        catch (Exception e)
        {
            if (SBBaseClasses.defaultExceptionHandler(e))
                throw e;
        }
    }
    
    /**
     * Decides whether to try the next fallback after a tunnel fails to open. With no handler it
     * returns true; with a handler it returns the negation of the handler's retry flag, which
     * starts false.
     */
    public final boolean doTunnelOpenFailed(TElCustomSSHTunnel tunnel)
    {
        TSBBoolean retry = new TSBBoolean();
        if (FOnTunnelOpenFailed.method.method == null)
            return true;
        else
        {
            TSBBoolean.assign(false).fpcDeepCopy(retry);
            FOnTunnelOpenFailed.invoke(this, tunnel, retry);
            return TSBBoolean.not(retry);
        }
    }
    
    /**
     * Overwrite download with no resume offset.
     */
    public final void downloadFile(String remoteFileName, String localFileName)
    {
        downloadFile(remoteFileName, localFileName, TSBFileTransferMode.ftmOverwrite);
    }
    
    public final void downloadFile(String remoteFileName, String localFileName, TSBFileTransferMode mode)
    {
        // An offset of -1 means "resume from the current local length" when the mode resumes.
        downloadFile(remoteFileName, localFileName, mode, -1);        
    }
    
    public final void downloadFile(String remoteFileName, String localFileName, TSBFileTransferMode mode, long offset)
    {
        // Recursing is false, so a cancelled directory step ends this download quietly instead of
        // throwing.
        internalDownloadFile(remoteFileName, localFileName, mode, offset, false);
    }
    
    /**
     * Front end for recursiveDownloadFiles: recursive becomes its recursiveMasks argument and
     * flatten its unconditionallyChangeCase argument. The internal cancellation exception raised
     * by handlers is logged and swallowed, so a cancelled batch returns normally.
     */
    public final void downloadFiles(String remotePathName, String remoteMask, String localPathName, TSBFileTransferMode mode, TSBFileCopyMode copyMode, boolean recursive, TSBCaseConversion caseConversion, boolean flatten)
    {
        try
        {
            recursiveDownloadFiles(remotePathName, remoteMask, localPathName, mode, copyMode, recursive, caseConversion, flatten);
        }
        catch (EElInternalMultipleFileOperationCancellationException e)
        {
            if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
            {
                SBDumper.Dumper.writeException( TSBDumperDetailLevel.ddlDebug, "SFTPClient", "SBSimpleSftp", "TElSimpleSFTPClient", "DownloadFiles", e);
            }
        }
        catch (Exception e)
        {
            // Every other exception reaches the caller unchanged.
            throw e;
        }
    }
    
    public final void downloadFiles(String remotePathName, String remoteMask, String localPathName, TSBFileTransferMode mode, boolean recursive, TSBCaseConversion caseConversion, boolean flatten)
    {
        // Uses the plain copy mode, so remote files are kept.
        downloadFiles(remotePathName, remoteMask, localPathName, mode, TSBFileCopyMode.fcmCopy, recursive, caseConversion, flatten);
    }

    /**
     * Reorders arguments for downloadFiles: fileMask goes into the mask slot and localFolder into
     * the local path slot. overwrite = true selects delete-on-completion copy mode, mirror and
     * includeFolderName go into the recursive and flatten slots.
     */
    public final void downloadFiles(String remoteFolder, String localFolder, String fileMask, TSBFileTransferMode transferMode, boolean mirror, TSBCaseConversion genCase, boolean includeFolderName, boolean overwrite) {
        TSBFileCopyMode v = TSBFileCopyMode.fcmCopy;
        if (overwrite) {
            v = TSBFileCopyMode.fcmCopyAndDeleteOnCompletion;
        } else {
            v = TSBFileCopyMode.fcmCopy;
        }
        downloadFiles(remoteFolder, fileMask, localFolder, transferMode, v, mirror, genCase, includeFolderName);
    }

    /**
     * Overload with no explicit resume offset (-1).
     */
    public final void downloadStream(String remoteFile, TElStream stream, TSBFileTransferMode transferMode) {
        this.downloadStream(remoteFile, stream, transferMode, -1);
    }

    /**
     * Downloads a remote file into a stream. The remote size is stat'ed first. A known size
     * ("clamped") lets binary reads stop by count; an unknown size makes the reads run until the
     * server returns no data. Mode ordinal 3 resumes at an offset, ordinal 2 appends to the end of
     * the stream, and text mode (FASCIIMode) cannot resume. The remote handle is closed in finally
     * when the session is still usable.
     */
    public final void downloadStream(String remoteFile, TElStream stream, TSBFileTransferMode transferMode, long resumeOffset) {
        long totalSize = -1;
        boolean clampRead = false;
        {
            long origRead = 0;
            long blocksize = 0;
            boolean fetchAfterResume = false;
            boolean cachedBlockAdjust = false;
            int cachedPipeline = 0;
            byte[] fileHandle = null;
            boolean decodedAscii = false;
            {
                TSBBoolean cancel0 = new TSBBoolean();
                SBUtils.emptyArray();
                try {
                    TElSftpFileAttributes info0 = new TElSftpFileAttributes();
                    try {
                        // flag 1 asks for the file size
                        info0.setIncludedAttributes(1);
                        // Failure to stat is tolerated unless the default handler rethrows; the
                        // download then proceeds with an unknown size.
                        requestAttributes(remoteFile, true, info0);
                        if ((info0.getIncludedAttributes() & 1) == 1) {
                            // A zero size counts as known only when FTreatZeroSizeAsUndefined is
                            // false; otherwise such files take the read-until-empty path.
                            if ((info0.getSize() > 0) || !FTreatZeroSizeAsUndefined) {
                                totalSize = info0.getSize();
                                clampRead = true;
                            }
                        }
                    } finally {
                        Object[] os = {info0};
                        SBUtils.freeAndNil(os);
                    }
                } catch (Exception ignore) {
                    if (SBBaseClasses.defaultExceptionHandler(ignore)) {
                        throw ignore;
                    }
                }
                // -1 tells handleSftpProgress and the progress handler that the total is unknown.
                if (!clampRead) {
                    FTotalDownloadSize = -1;
                } else {
                    FTotalDownloadSize = totalSize;
                }
                FErrorCode = 0;
                if (!FASCIIMode) {
                    decodedAscii = false;
                } else {
                    decodedAscii = true;
                }
                {
                    // 64 is the text-mode flag passed to openFile
                    int v = 0;
                    if (!decodedAscii) {
                        v = 0;
                    } else {
                        v = 64;
                    }
                    // transfer mode ordinal 3 resumes, ordinal 2 appends
                    if ((transferMode.fpcOrdinal() == 3) && (v != 0)) {
                        throw new EElSimpleSFTPClientError("Resume is not available with ASCII transfers");
                    }
                    long curOff = 0;
                    if (transferMode.fpcOrdinal() != 2) {
                        // For example, a 1000-byte stream with resumeOffset -1 and a 5000-byte
                        // remote file gives curOff 1000; the stream is sought to its end and 4000
                        // bytes remain to be read.
                        if (transferMode.fpcOrdinal() == 3) {
                            if (resumeOffset == -1) {
                                curOff = stream.getLength();
                            } else {
                                curOff = resumeOffset;
                            }
                            // An explicit offset beyond the current stream length raises 120833;
                            // with -1 the two values are equal, so it passes.
                            if (stream.getLength() < curOff) {
                                throw new EElSimpleSFTPClientError(120833, "Resume offset %d is too large", (int) curOff);
                            }
                            if (resumeOffset == -1) {
                                stream.seek(0, TSBSeekOrigin.soFromEnd);
                            } else {
                                stream.seek(resumeOffset, TSBSeekOrigin.soFromBeginning);
                            }
                            // When the remote file is no longer than the resume point, nothing is
                            // opened or read and the method returns with the stream unchanged.
                            if ((clampRead) && (totalSize <= curOff)) {
                                fetchAfterResume = false;
                            } else {
                                fetchAfterResume = true;
                            }
                            // Only the part after the resume point is left to read.
                            if (clampRead) {
                                totalSize -= curOff;
                            }
                        } else {
                            curOff = 0;
                            fetchAfterResume = true;
                        }
                    } else {
                        // Append mode writes after the existing stream content but reads the
                        // remote file from offset 0.
                        stream.seek(0, TSBSeekOrigin.soFromEnd);
                        curOff = 0;
                        fetchAfterResume = true;
                    }
                    if (fetchAfterResume) {
                        fileHandle = openFile(remoteFile, 1 | v, null);
                        // The clamped binary path keeps the caller's pipeline settings; every
                        // other path is forced to a pipeline of 1 without auto-adjusted blocks,
                        // and those settings are restored in finally.
                        if ((!FASCIIMode) && (clampRead)) {
                            cachedPipeline = 1;
                            cachedBlockAdjust = getAutoAdjustTransferBlock();
                        } else {
                            cachedPipeline = getPipelineLength();
                            cachedBlockAdjust = getAutoAdjustTransferBlock();
                            setPipelineLength(1);
                            setAutoAdjustTransferBlock(false);
                        }
                        try {
                            // While these fields are set, handleSftpData writes each received
                            // chunk into the stream.
                            FDownloading = true;
                            FDownloadStream = stream;
                            FCurrDownloadOffset = curOff;
                            // An empty handle returns early; the finally block still resets
                            // FDownloading and the pipeline settings.
                            if ((fileHandle != null ? fileHandle.length : 0) == 0) {
                                return;
                            }
                            TSBBoolean.assign(false).fpcDeepCopy(cancel0);
                            // Raises the first progress event before any read, and a handler can
                            // cancel here.
                            doProgress(FTotalDownloadSize, 0, cancel0);
                            if (TSBBoolean.assign(cancel0)) {
                                throw new EElOperationCancelledError("Synchronous operation has been cancelled");
                            }
                            FCurOp = TElSftpOperation.soRead;
                            // Text reads advance by the byte count the server reports for each
                            // read, not by the requested size, because the newline conversion
                            // changes lengths.
                            if (v == 64) {
                                {
                                    long blocksRemaining = totalSize;
                                    while (true) {
                                        if (FDefaultTransferBlock != 0) {
                                            blocksize = FDefaultTransferBlock;
                                        } else {
                                            // Without a default block, text reads ask for at most
                                            // 64 * 512 = 32768 bytes, or that much when the size is
                                            // unknown.
                                            blocksize = blocksRemaining <= 0 ? 64 * 512 : SBUtils.min(blocksRemaining, 64 * 512);
                                        }
                                        // The lock is taken per block, so a keep-alive or another
                                        // thread's request can run between blocks.
                                        FSR.waitToWrite();
                                        try {
                                            FCurOp = TElSftpOperation.soRead;
                                            origRead = FSFTPClient.readSync(fileHandle, curOff, null, 0, (int) blocksize);
                                        } finally {
                                            FSR.done();
                                        }
                                        curOff += FSFTPClient.getLastReadCount();
                                        blocksRemaining -= FSFTPClient.getLastReadCount();
                                        FCurrDownloadOffset = curOff;
                                        // A read that returns zero marks the end of the file.
                                        if (origRead == 0) {
                                            break;
                                        }
                                    }
                                    return;
                                }
                            }
                            // totalSize is still -1 here, so unless FDefaultTransferBlock is set
                            // each request asks for 65535 bytes until one returns nothing.
                            if (!clampRead) {
                                while (true) {
                                    if (FDefaultTransferBlock != 0) {
                                        blocksize = FDefaultTransferBlock;
                                    } else {
                                        blocksize = totalSize <= 0 ? 65535L : SBUtils.min(totalSize, 65535L);
                                    }
                                    FSR.waitToWrite();
                                    try {
                                        FCurOp = TElSftpOperation.soRead;
                                        origRead = FSFTPClient.readSync(fileHandle, curOff, null, 0, (int) blocksize);
                                    } finally {
                                        FSR.done();
                                    }
                                    curOff += origRead;
                                    FCurrDownloadOffset = curOff;
                                    if (origRead == 0) {
                                        break;
                                    }
                                }
                                return;
                            }
                            // With a known size, reads stop once the counted bytes are used up;
                            // the offset advances by the requested block, since the size already
                            // bounds each request. Without FDefaultTransferBlock each request is
                            // at most 2048 * 64 * 256 = 33554432 bytes, so a 40000000-byte file
                            // takes 33554432 and then 6445568.
                            while (true) {
                                if (!(totalSize > 0)) break;
                                if (FDefaultTransferBlock != 0) {
                                    blocksize = FDefaultTransferBlock;
                                } else {
                                    blocksize = SBUtils.min(totalSize, 2048 * 64 * 256);
                                }
                                FSR.waitToWrite();
                                try {
                                    FCurOp = TElSftpOperation.soRead;
                                    FSFTPClient.readSync(fileHandle, curOff, null, 0, (int) blocksize);
                                } finally {
                                    FSR.done();
                                }
                                curOff += blocksize;
                                totalSize -= blocksize;
                                FCurrDownloadOffset = curOff;
                            }
                        } finally {
                            FDownloading = false;
                            // Restores the settings only on the paths that changed them above.
                            if (FASCIIMode || !clampRead) {
                                setPipelineLength(cachedPipeline);
                                setAutoAdjustTransferBlock(cachedBlockAdjust);
                            }
                            // The handle is closed only while the connection is active and, for
                            // the internal socket, while the socket is in state 4; otherwise the
                            // close request is skipped.
                            if (getActive() && ((!getUseInternalSocket() || (getUseInternalSocket() && (FSocket.getState() == 4))))) {
                                closeHandle(fileHandle);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * With fallbackMode false this is an overwrite download. With true, the file is read
     * sequentially from offset 0 without a size stat, with the pipeline forced to 1 and
     * auto-adjust off; both are restored in finally.
     */
    public final void downloadStream(String remoteFile, TElStream stream, boolean fallbackMode) {
        long origRead = 0;
        long resumeOffset = 0;
        boolean cachedBlockAdjust = false;
        int cachedPipeline = 0;
        byte[] fileHandle = null;
        {
            TSBBoolean cancel = new TSBBoolean();
            SBUtils.emptyArray();
            if (!fallbackMode) {
                downloadStream(remoteFile, stream, TSBFileTransferMode.ftmOverwrite, -1);
            } else {
                // The total stays unknown, so progress handlers see -1 as the total.
                FTotalDownloadSize = -1;
                FErrorCode = 0;
                {
                    // 64 is the text-mode flag passed to openFile
                    int v = 0;
                    if (!FASCIIMode) {
                        v = 0;
                    } else {
                        v = 64;
                    }
                    // Text mode adds flag 64, as in the other download path.
                    fileHandle = openFile(remoteFile, 1 | v, null);
                    cachedPipeline = getPipelineLength();
                    cachedBlockAdjust = getAutoAdjustTransferBlock();
                    setPipelineLength(1);
                    setAutoAdjustTransferBlock(false);
                    {
                        long blocksize = 0;
                        try {
                            FDownloading = true;
                            FDownloadStream = stream;
                            FCurrDownloadOffset = resumeOffset;
                            if ((fileHandle != null ? fileHandle.length : 0) == 0) {
                                return;
                            }
                            TSBBoolean.assign(false).fpcDeepCopy(cancel);
                            doProgress(FTotalDownloadSize, 0, cancel);
                            if (TSBBoolean.assign(cancel)) {
                                throw new EElOperationCancelledError("Synchronous operation has been cancelled");
                            }
                            FCurOp = TElSftpOperation.soRead;
                            // Text reads advance by the server-reported count and stop on a
                            // zero-length read.
                            if (v == 64) {
                                {
                                    long blocksRemaining = -1;
                                    while (true) {
                                        if (FDefaultTransferBlock != 0) {
                                            blocksize = SBUtils.min(blocksRemaining, FDefaultTransferBlock);
                                        } else {
                                            blocksize = SBUtils.min(blocksRemaining, 64 * 512);
                                        }
                                        FSR.waitToWrite();
                                        try {
                                            FCurOp = TElSftpOperation.soRead;
                                            origRead = FSFTPClient.readSync(fileHandle, resumeOffset, null, 0, (int) blocksize);
                                        } finally {
                                            FSR.done();
                                        }
                                        resumeOffset += FSFTPClient.getLastReadCount();
                                        blocksRemaining -= FSFTPClient.getLastReadCount();
                                        FCurrDownloadOffset = resumeOffset;
                                        if (origRead == 0) {
                                            break;
                                        }
                                    }
                                    return;
                                }
                            }
                            // Binary reads ask for 65535 bytes, or FDefaultTransferBlock when set,
                            // until one returns nothing.
                            while (true) {
                                if (FDefaultTransferBlock != 0) {
                                    blocksize = FDefaultTransferBlock;
                                } else {
                                    blocksize = 65535L;
                                }
                                FSR.waitToWrite();
                                try {
                                    FCurOp = TElSftpOperation.soRead;
                                    origRead = FSFTPClient.readSync(fileHandle, resumeOffset, null, 0, (int) blocksize);
                                } finally {
                                    FSR.done();
                                }
                                resumeOffset += origRead;
                                FCurrDownloadOffset = resumeOffset;
                                if (origRead == 0) {
                                    break;
                                }
                            }
                        } finally {
                            FDownloading = false;
                            setPipelineLength(cachedPipeline);
                            setAutoAdjustTransferBlock(cachedBlockAdjust);
                            // Same close condition as in the other download path.
                            if (getActive() && ((!getUseInternalSocket() || (getUseInternalSocket() && (FSocket.getState() == 4))))) {
                                closeHandle(fileHandle);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Runs a command on a new channel and returns its output; the stderr redirect is on, so
     * extended data ends up in the returned bytes.
     */
    public final byte[] executeSSHCommand(String commandText) {
        byte[] commandResult = null;
        byte[] result = new byte[0];
        {
            byte[][] reference = new byte[1][];
            ArrayHelper.clearSlot(reference, 0);
            reference[0] = result;
            commandResult = internalExecuteCommand(commandText, reference, true);
            result = reference[0];
            byte[][] helperRelease0 = new byte[1][];
            ArrayHelper.clearSlot(helperRelease0, 0);
            helperRelease0[0] = result;
            SBUtils.releaseArray(helperRelease0);
        }
        return commandResult;
    }

    /**
     * As above, but wantResult selects whether extended data is merged into the returned output.
     */
    public final byte[] executeSSHCommand(String commandText, boolean wantResult) {
        byte[] commandResult = null;
        byte[] result = new byte[0];
        {
            byte[][] reference = new byte[1][];
            ArrayHelper.clearSlot(reference, 0);
            reference[0] = result;
            commandResult = internalExecuteCommand(commandText, reference, wantResult);
            result = reference[0];
            byte[][] helperRelease0 = new byte[1][];
            ArrayHelper.clearSlot(helperRelease0, 0);
            helperRelease0[0] = result;
            SBUtils.releaseArray(helperRelease0);
        }
        return commandResult;
    }

    /**
     * Runs the command with the redirect off, so extended data comes back separately in result[0].
     */
    public final byte[] executeSSHCommand(String commandText, byte[][] result) {
        byte[] commandResult = null;
        {
            byte[][] reference = new byte[1][];
            ArrayHelper.clearSlot(reference, 0);
            reference[0] = result[0];
            commandResult = this.internalExecuteCommand(commandText, reference, false);
            result[0] = reference[0];
        }
        return commandResult;
    }

    /**
     * Sends an extension request; any extended reply is written to response through
     * handleSftpExtendedReply while the field is set.
     */
    public final void extensionCmd(String extName, TElStream response) {
        FSR.waitToWrite();
        try {
            FExtendedResponseStream = response;
            FLastOpTick = (int) obnorix.Base.SBUtils.getTickCount();
            FSFTPClient.extensionCmdSync(extName);
        } finally {
            // Cleared in finally so late replies cannot reach a stream the caller may have
            // released.
            FExtendedResponseStream = null;
            FSR.done();
        }
    }

    public final void extensionCmd(String extName, byte[] data, TElStream response) {
        FSR.waitToWrite();
        try {
            FExtendedResponseStream = response;
            FLastOpTick = (int) obnorix.Base.SBUtils.getTickCount();
            FSFTPClient.extensionCmdSync(extName, data);
        } finally {
            FExtendedResponseStream = null;
            FSR.done();
        }
    }

    /**
     * Thread safety is implemented by enabling or disabling the FSR lock.
     */
    public final boolean fGetThreadSafe() {
        return FSR.getEnabled();
    }

    public final void fSetThreadSafe(boolean value) {
        FSR.setEnabled(value);
    }

    /**
     * True when the path can be stat'ed, directories included; only status 2 gives false, and any
     * other error propagates.
     */
    public final boolean fileExists(String remotePath) {
        boolean fileExistsResult = false;
        try {
            TElSftpFileAttributes info = new TElSftpFileAttributes();
            try {
                info.setIncludedAttributes(1);
                requestAttributes(remotePath, true, info);
            } finally {
                Object[] os = {info};
                SBUtils.freeAndNil(os);
            }
            fileExistsResult = true;
        } catch (EElSFTPError e) {
            // status 2: no such file
            if (e.getErrorCode() != 2) {
                throw e;
            }
            TElDumper dumper = SBDumper.Dumper;
            if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) {
                SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, "SFTPClient", "SBSimpleSftp",
                        "TElSimpleSFTPClient", "FileExists", e);
            }
        }
        return fileExistsResult;
    }

    /**
     * Finishes a text-mode write on the handle; unlike the other wrappers it takes no lock and
     * does not stamp FLastOpTick.
     */
    public final void finalizeTextWrite(byte[] handle) {
        FSFTPClient.finalizeTextWriteSync(handle);
    }

    public boolean getASCIIMode() {
        return FASCIIMode;
    }

    @Override
    public boolean getActive() {
        // Reads the field once, so a concurrent Destroy that clears it cannot cause a null
        // dereference between the check and the call.
        TElSftpClient client = FSFTPClient;
        return ((client != null) && client.getActive());
    }

    public boolean getAdjustFileTimes() {
        return FAdjustFileTimes;
    }

    public final boolean getAutoAdjustTransferBlock() {
        return FSFTPClient.getAutoAdjustTransferBlock();
    }

    @Override
    public int getCheckWaitTimeForReceive() {
        return -1;
    }

    @Override
    public int getCheckWaitTimeForSend() {
        return -1;
    }

    public boolean getCopyEmptyDirs() {
        return FCopyEmptyDirs;
    }

    public int getDefaultTransferBlock() {
        return FDefaultTransferBlock;
    }

    public boolean getDeleteFailedDownloads() {
        return FDeleteFailedDownloads;
    }

    public final int getDownloadBlockSize() {
        return FSFTPClient.getDownloadBlockSize();
    }

    public final boolean getEarlyIdString() {
        return FClient.getEarlyIdString();
    }

    public final TElSftpExtendedProperties getExtendedProperties() {
        return FSFTPClient.getExtendedProperties();
    }

    /**
     * Maps an algorithm code to the name sent in check-file requests, for example 28929 to "sha1"
     * and 28937 to "crc32"; any other code raises 120840.
     */
    public final String getFileHashAlgorithmString(int alg) {
        String hashAlgorithmString = "";
        {
            switch (alg) {
                case 28929:
                    {
                        hashAlgorithmString = "sha1";
                        break;
                    }
                case 28930:
                    {
                        hashAlgorithmString = "md5";
                        break;
                    }
                case 28932:
                    {
                        hashAlgorithmString = "sha256";
                        break;
                    }
                case 28933:
                    {
                        hashAlgorithmString = "sha384";
                        break;
                    }
                case 28934:
                    {
                        hashAlgorithmString = "sha512";
                        break;
                    }
                case 28935:
                    {
                        hashAlgorithmString = "sha224";
                        break;
                    }
                case 28937:
                    {
                        hashAlgorithmString = "crc32";
                        break;
                    }
                default:
                    {
                        throw new EElSimpleSFTPClientError(120840, "Unsupported digest algorithm");
                    }
            }
        }
        return hashAlgorithmString;
    }

    /**
     * Returns the remote size, or -1 for a missing file (status 2); other errors propagate.
     */
    public final long getFileSize(String remotePath) {
        long fileSizeResult = 0;
        try {
            TElSftpFileAttributes info = new TElSftpFileAttributes();
            try {
                info.setIncludedAttributes(1);
                requestAttributes(remotePath, true, info);
                fileSizeResult = info.getSize();
            } finally {
                Object[] os = {info};
                SBUtils.freeAndNil(os);
            }
        } catch (EElSFTPError e) {
            // status 2: no such file
            if (e.getErrorCode() != 2) {
                throw e;
            }
            TElDumper dumper = SBDumper.Dumper;
            if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) {
                SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, "SFTPClient", "SBSimpleSftp",
                        "TElSimpleSFTPClient", "GetFileSize", e);
            }
            fileSizeResult = -1;
        }
        return fileSizeResult;
    }

    public TElCustomFileSystemAdapter getFileSystemAdapter() {
        return FFileSystemAdapter;
    }

    /**
     * Retrieves a list of file names subject to mask.
     * The mask is either a "|"-separated list of file masks or an expression prefixed with "expr:".
     * @param path path on the SFTP server to be searched
     * @param mask mask to match file names with
     * @param CaseInsensive case handling flag passed on to the mask matching
     * @param TraverseDirectories true to enable directory traversal
     * @param FileNames result list of file names matching mask
     */
    public final void getFilenamesMatchingTheMask(String path, String mask, boolean CaseInsensive, boolean TraverseDirectories, TElStringList FileNames) {
        TElStringList m;
        String[] parts;
        boolean match;
        String Filepath;
        String FileMask;
        String tmp;
        byte[] Handle;
        int I = 0;
        ArrayList files;
        TElSftpFileInfo fi;
        TElStringTokenizer tok = null;
        TElBuiltinExpressionEvaluator ee = null;
        FileMask = path;
        if (SBStrUtils.stringStartsWith(mask, "expr:", true)) {
            // Strips the five-character "expr:" prefix, as readDirectory does.
            tmp = SBStrUtils.stringSubstring(mask, 6, ((mask == null) ? 0 : mask.length()) - 5);
            ee = new TElBuiltinExpressionEvaluator();
            ee.setExpression(tmp);
            m = null;
        } else if (SBStrUtils.stringStartsWith(mask, "regex:", true)) {
            throw new EElSimpleSFTPClientError("Regular expressions in masks are not supported in this version of compiler / platform");
        } else {
            tok = new TElStringTokenizer();
            tok.setDelimiters("|");
            tok.setSourceString(mask);
            m = tok.getAll();
            tmp = "";
        }
        try {
            // A path without a trailing "/" gets one, so names can be appended directly.
            if (((path == null) ? 0 : path.length()) > 0 && path.charAt(((path == null) ? 0 : path.length()) - 1) != '/') {
                ArrayHelper.initStrings(parts = new String[1], 0);
                parts[0] = "";
                ArrayHelper.concat(parts, path, "/");
                FileMask = parts[0];
            }
            Handle = this.openDirectory(FileMask);
            try {
                files = new ArrayList();
                try {
                    readDirectory(Handle, files);
                    Filepath = "";
                    for (I = 0; I <= files.getCount() - 1; I++) {
                        fi = (TElSftpFileInfo) files.getItem(I);
                        if ((ArrayHelper.compare(fi.getName(), ".") == 0) || (ArrayHelper.compare(fi.getName(), "..") == 0)) {
                            continue;
                        }
                        // Subdirectories are never added to FileNames themselves; they are only
                        // traversed.
                        if (fi.getAttributes().getDirectory()) {
                            if (!TraverseDirectories) {
                                continue;
                            }
                            ArrayHelper.initStrings(parts = new String[1], 0);
                            parts[0] = Filepath;
                            // Child path is the slash-terminated directory plus the entry name.
                            ArrayHelper.concat(parts, FileMask, fi.getName());
                            Filepath = parts[0];
                            this.getFilenamesMatchingTheMask(Filepath, mask, CaseInsensive, TraverseDirectories, FileNames);
                            continue;
                        }
                        match = false;
                        if (!SBStrUtils.stringIsEmpty(tmp)) {
                            ee.getVariables().clear();
                            ee.getVariables().add("CurrentTime", new TElBuiltinExpressionEvaluator.TElVariableValue(SBUtils.utcNow()));
                            ee.getVariables().add("FileName", new TElBuiltinExpressionEvaluator.TElVariableValue(fi.getName()));
                            if (fi.getAttributes().isAttributeIncluded(1)) {
                                ee.getVariables().add("FileSize", new TElBuiltinExpressionEvaluator.TElVariableValue(Integer.valueOf((int) ((TElSftpFileInfo) files.getItem(I)).getAttributes().getSize())));
                            }
                            if (fi.getAttributes().isAttributeIncluded(256)) {
                                ee.getVariables().add("FileCTime", new TElBuiltinExpressionEvaluator.TElVariableValue(fi.getAttributes().getCTime()));
                            }
                            if (fi.getAttributes().isAttributeIncluded(128)) {
                                ee.getVariables().add("FileMTime", new TElBuiltinExpressionEvaluator.TElVariableValue(fi.getAttributes().getMTime()));
                            }
                            // The expression result must be a Boolean.
                            match = (Boolean) ee.getResultValue();
                        } else {
                            if (SBStrUtils.stringIsEmpty("")) {
                                for (int i = 0; i <= m.getCount() - 1; ++i) {
                                    if (SBStrUtils.filenameMatchesMask(fi.getName(), m.getString(i), CaseInsensive)) {
                                        match = true;
                                        break;
                                    }
                                }
                            }
                        }
                        if (match) {
                            ArrayHelper.initStrings(parts = new String[1], 0);
                            parts[0] = "";
                            ArrayHelper.concat(parts, FileMask, fi.getName());
                            // Stores the full remote path, not the bare name.
                            FileNames.add(parts[0]);
                        }
                    }
                    // Entries are freed after the scan, since only path strings are kept.
                    for (int i = 0; i <= files.getCount() - 1; i++) {
                        ((TElSftpFileInfo) files.getItem(i)).Free();
                    }
                } finally {
                    SBUtils.freeAndNil(new Object[]{files});
                }
            } finally {
                // The directory handle is closed even when a recursive call throws.
                this.closeHandle(Handle);
            }
        } finally {
            SBUtils.freeAndNil(new Object[]{ee});
            SBUtils.freeAndNil(new Object[]{tok});
            SBUtils.freeAndNil(new Object[]{m});
            ArrayHelper.initStrings(parts = new String[1], 0);
            parts[0] = tmp;
            SBUtils.releaseString(parts);
            ArrayHelper.initStrings(parts = new String[1], 0);
            parts[0] = "";
            SBUtils.releaseString(parts);
        }
    }

    /**
     * Returns the keep-alive period.
     */
    public long getKeepAlivePeriod() {
        return this.FKeepAlive;
    }

    /**
     * Contains the error message reported by the last invoked method.
     */
    public final String getLastSyncComment() {
        // For codes 601 and 603 the SSH layer's message is returned instead of the SFTP client's.
        switch (FErrorCode) {
            case 601:
            case 603:
                return FClient.getErrorString();
            default:
                return FSFTPClient.getLastSyncComment();
        }
    }

    /**
     * Contains the error code reported by the last invoked method.
     */
    public final int getLastSyncError() {
        // Codes 601 and 603 are reported as recorded by this class; all others come from the SFTP
        // client's last synchronous call.
        switch (FErrorCode) {
            case 601:
            case 603:
                return FErrorCode;
            default:
                return FSFTPClient.getLastSyncError();
        }
    }

    /**
     * This property corresponds to the "newline" convention on the local system.
     */
    public final byte[] getLocalNewLineConvention() {
        return FSFTPClient.getLocalNewLineConvention();
    }

    /**
     * Specifies the "newline" convention used by the server.
     */
    public final byte[] getNewLineConvention() {
        return FSFTPClient.getNewLineConvention();
    }

    /**
     * Returns a copy of the OnBlockTransferPrepared event handler.
     */
    public TSBSftpBlockTransferPreparedEvent getOnBlockTransferPrepared() {
        // Handler getters return deep copies, so changing the returned object does not rebind the
        // client.
        TSBSftpBlockTransferPreparedEvent result = new TSBSftpBlockTransferPreparedEvent();
        FOnBlockTransferPrepared.fpcDeepCopy(result);
        return result;
    }

    public TSBSftpFileNameChangeNeededEvent getOnFileNameChangeNeeded() {
        TSBSftpFileNameChangeNeededEvent result = new TSBSftpFileNameChangeNeededEvent();
        FOnFileNameChangeNeeded.fpcDeepCopy(result);
        return result;
    }

    /**
     * Returns a copy of the OnFileOperation event handler.
     */
    public TSBSftpFileOperationEvent getOnFileOperation() {
        TSBSftpFileOperationEvent result = new TSBSftpFileOperationEvent();
        FOnFileOperation.fpcDeepCopy(result);
        return result;
    }

    /**
     * Returns a copy of the OnFileOperationResult event handler.
     */
    public TSBSftpFileOperationResultEvent getOnFileOperationResult() {
        TSBSftpFileOperationResultEvent result = new TSBSftpFileOperationResultEvent();
        FOnFileOperationResult.fpcDeepCopy(result);
        return result;
    }

    /**
     * Returns a copy of the OnProgress event handler.
     */
    public TSBProgressEvent getOnProgress() {
        TSBProgressEvent result = new TSBProgressEvent();
        FOnProgress.fpcDeepCopy(result);
        return result;
    }

    /**
     * Returns a copy of the OnSecondaryChannelError event handler.
     */
    public TSBSftpSecondaryChannelErrorEvent getOnSecondaryChannelError() {
        TSBSftpSecondaryChannelErrorEvent result = new TSBSftpSecondaryChannelErrorEvent();
        FOnSecondaryChannelError.fpcDeepCopy(result);
        return result;
    }

    /**
     * Returns a copy of the OnSecondaryChannelOpen event handler.
     */
    public TSBSftpSecondaryChannelEvent getOnSecondaryChannelOpen() {
        TSBSftpSecondaryChannelEvent result = new TSBSftpSecondaryChannelEvent();
        FOnSecondaryChannelOpen.fpcDeepCopy(result);
        return result;
    }

    /**
     * Returns a copy of the OnSecondaryChannelPrepared event handler.
     */
    public TSBSftpSecondaryChannelEvent getOnSecondaryChannelPrepared() {
        TSBSftpSecondaryChannelEvent result = new TSBSftpSecondaryChannelEvent();
        FOnSecondaryChannelPrepared.fpcDeepCopy(result);
        return result;
    }

    /**
     * Returns a copy of the OnTunnelOpenFailed event handler.
     */
    public TSBSftpTunnelOpenFailedEvent getOnTunnelOpenFailed() {
        TSBSftpTunnelOpenFailedEvent result = new TSBSftpTunnelOpenFailedEvent();
        FOnTunnelOpenFailed.fpcDeepCopy(result);
        return result;
    }

    /**
     * Returns the operation error handling mode of the underlying SFTP client.
     */
    public final TSBOperationErrorHandling getOperationErrorHandling() {
        TSBOperationErrorHandling result = TSBOperationErrorHandling.oehTryAllItems;
        return FSFTPClient.getOperationErrorHandling();
    }

    /**
     * The pipeline length of the underlying SFTP client.
     */
    public final int getPipelineLength() {
        return FSFTPClient.getPipelineLength();
    }

    /**
     * Whether the times of existing files are preserved.
     */
    public boolean getPreserveExistingFileTimes() {
        return FPreserveExistingFileTimes;
    }

    /**
     * Character set used by the server.
     */
    public final String getRemoteCharset() {
        return FSFTPClient.getRemoteCharset();
    }

    /**
     * Returns the SFTP extended attributes.
     */
    public TSBSftpExtendedAttribute[] getSFTPExt() {
        return FSFTPExt;
    }

    /**
     * Specifies the locations on the server where the SFTP server executable can reside.
     */
    public TElStringList getSFTPServerExecutableLocations() {
        return FSFTPServerExecutableLocations;
    }

    /**
     * A message sent along with the exit status.
     */
    public String getSecondaryChannelExitMessage() {
        return FSecChannelExitMessage;
    }

    /**
     * Name of the signal that caused the remote software to die.
     */
    public String getSecondaryChannelExitSignal() {
        return FSecChannelExitSignal;
    }

    /**
     * Exit status code received from the process executed by the server.
     */
    public int getSecondaryChannelExitStatus() {
        return FSecChannelExitStatus;
    }

    /**
     * Size of the SFTP buffer (in bytes).
     */
    public final int getSftpBufferSize() {
        return FSFTPClient.getSftpBufferSize();
    }

    /**
     * Controls the component's thread safety.
     */
    public final boolean getThreadSafe() {
        return this.fGetThreadSafe();
    }

    /**
     * Returns the number of bytes received by the component.
     */
    public final long getTotalBytesReceived() {
        return FClient.getTotalBytesReceived();
    }

    /**
     * Returns the number of bytes sent by the component.
     */
    public final long getTotalBytesSent() {
        return FClient.getTotalBytesSent();
    }

    public boolean getTreatZeroSizeAsUndefined() {
        return FTreatZeroSizeAsUndefined;
    }

    /**
     * Size of the upload block (in bytes).
     */
    public final int getUploadBlockSize() {
        return FSFTPClient.getUploadBlockSize();
    }

    public boolean getUseTruncateFlagOnUpload() {
        return FUseTruncateFlagOnUpload;
    }

    /**
     * Whether UTF-8 charset conventions should be always used instead of the default conventions.
     */
    public final boolean getUseUTF8() {
        return FSFTPClient.getUseUTF8();
    }

    /**
     * Whether UTF-8 charset conventions can be used even if the protocol V.3 is used.
     */
    public final boolean getUseUTF8OnV3() {
        return FSFTPClient.getUseUTF8OnV3();
    }

    /**
     * Version of the underlying SFTP client.
     */
    public final short getVersion() {
        return FSFTPClient.getVersion();
    }

    /**
     * Versions setting of the underlying SFTP client.
     */
    public final short getVersions() {
        return FSFTPClient.getVersions();
    }

    /**
     * Stores the path from a realpath reply for requestAbsolutePath to return.
     */
    public final void handleAbsolutePath(EventSender sender, String path) {
        FOpStrParams = path;
    }

    /**
     * Copies received attributes only for the operation with FCurOp ordinal 13 and only into an
     * attribute holder.
     */
    public final void handleAttributes(EventSender sender, TElSftpFileAttributes FAttrs) {
        if (FCurOp.fpcOrdinal() == 13) {
            if (FOpParams instanceof TElSftpFileAttributes) {
                FAttrs.copyTo((TElSftpFileAttributes) FOpParams);
            }
        }
    }

    /**
     * Copies the batch first; for FCurOp ordinals 8 and 18 with an info holder, only the first
     * entry is copied and the method returns. For ordinal 7 with a list holder, every entry is
     * copied into a new object appended to that list.
     */
    public final void handleDirectoryListing(EventSender sender, TElSftpFileInfo[] FileList) {
        int I;
        TElSftpFileInfo[] F = new TElSftpFileInfo[FileList != null ? FileList.length : 0];
        ArrayHelper.copyArray(FileList, F);
        if ((FCurOp.fpcOrdinal() == 8) || (FCurOp.fpcOrdinal() == 18)) {
            if (FOpParams instanceof TElSftpFileInfo) {
                F[0].copyTo((TElSftpFileInfo) FOpParams);
                return;
            }
        }
        if (FCurOp.fpcOrdinal() == 7) {
            if (FOpParams instanceof ArrayList) {
                for (I = 0; I <= F.length - 1; I++) {
                    TElSftpFileInfo fi = new TElSftpFileInfo();
                    F[I].copyTo(fi);
                    ((ArrayList) FOpParams).add_2(fi);
                }
            }
        }
    }

    /**
     * Records the SFTP error code; open and the fallback loop stop pumping once it is nonzero.
     */
    public final void handleSFTPError(EventSender sender, int errorCode, String errorText) {
        FErrorCode = errorCode;
    }

    /**
     * Stores the exit status, signal and message and ends the wait loop in internalExecuteCommand.
     */
    public final void handleSecChannelTunnelClose(EventSender sender, TElSSHTunnelConnection tun) {
        FSecChannelActive = false;
        FSecChannelExitStatus = tun.getExitStatus();
        FSecChannelExitSignal = tun.getExitSignal();
        FSecChannelExitMessage = tun.getExitMessage();
    }

    public final void handleSecChannelTunnelConnClose(EventSender sender, TSSHCloseType how) {
        FSecChannelActive = false;
    }

    /**
     * Appends command output and refreshes the activity tick that the idle timeout and the sleep
     * back-off use.
     */
    public final void handleSecChannelTunnelConnData(EventSender sender, byte[] buffer) {
        FSecChannelLastActivityMoment = (int) SBUtils.getTickCount();
        byte[] tmp = FSecChannelStdOutData;
        FSecChannelStdOutData = SBUtils.sbConcatArrays(FSecChannelStdOutData, buffer);
        byte[][] released = new byte[1][];
        ArrayHelper.initByteArrays(released, 0);
        released[0] = tmp;
        SBUtils.releaseArray(released);
    }

    public final void handleSecChannelTunnelConnError(EventSender sender, int errorCode) {
        FSecChannelActive = false;
        FSecChannelError = errorCode;
    }

    /**
     * Extended data goes to the stderr buffer, or to stdout when FSecChannelRedirectStdErr is set.
     */
    public final void handleSecChannelTunnelConnExtData(EventSender sender, byte[] buffer) {
        byte[] tmp;
        byte[][] released;
        FSecChannelLastActivityMoment = (int) SBUtils.getTickCount();
        if (!FSecChannelRedirectStdErr) {
            tmp = FSecChannelStdErrData;
            FSecChannelStdErrData = SBUtils.sbConcatArrays(FSecChannelStdErrData, buffer);
            released = new byte[1][];
            ArrayHelper.initByteArrays(released, 0);
            released[0] = tmp;
            SBUtils.releaseArray(released);
        } else {
            tmp = FSecChannelStdOutData;
            FSecChannelStdOutData = SBUtils.sbConcatArrays(FSecChannelStdOutData, buffer);
            released = new byte[1][];
            ArrayHelper.initByteArrays(released, 0);
            released[0] = tmp;
            SBUtils.releaseArray(released);
        }
    }

    /**
     * Notifies the handler first, then stops the wait loop with the error recorded.
     */
    public final void handleSecChannelTunnelError(EventSender sender, int errorCode, EventSender tunnel) {
        if (FOnSecondaryChannelError.method.method != null) {
            FOnSecondaryChannelError.invoke(this, (TElCustomSSHTunnel) tunnel, (int) errorCode);
        }
        FSecChannelActive = false;
        FSecChannelError = errorCode;
    }

    /**
     * Binds the new connection's data, extended-data, error and close events to the handlers above
     * by method name.
     */
    public final void handleSecChannelTunnelOpen(EventSender sender, TElSSHTunnelConnection conn) throws ClassNotFoundException {
        if (FOnSecondaryChannelOpen.method.method != null) {
            FOnSecondaryChannelOpen.invoke(this, conn.getTunnel());
        }
        conn.setOnData(new TSSHDataEvent(this, "handleSecChannelTunnelConnData", new Class[]{EventSender.class, Class.forName("[B")}));
        conn.setOnExtendedData(new TSSHDataEvent(this, "handleSecChannelTunnelConnExtData", new Class[]{EventSender.class, Class.forName("[B")}));
        conn.setOnError(new TSSHErrorEvent(this, "handleSecChannelTunnelConnError", new Class[]{EventSender.class, int.class}));
        conn.setOnClose(new TSSHChannelCloseEvent(this, "handleSecChannelTunnelConnClose", new Class[]{EventSender.class, TSSHCloseType.class}));
    }

    public final void handleSftpAvailableSpace(EventSender sender, TElSftpSpaceAvailableReply reply) {
        if (FOpParams instanceof TElSftpSpaceAvailableReply) {
            ((TElSftpSpaceAvailableReply) FOpParams).assign(reply);
        }
    }
    /**
     * Forwards the inner client's block sizing query so the handler can change the desired block
     * and transfer sizes.
     */
    public final void handleSftpBlockTransferPrepared(EventSender EventSender, long aSeqNumber, long aSize, TSBSftpTransferDirection aDirection, boolean aResume, TSBInteger aDesiredBlockSize, TSBInteger aDesiredTransferSize) {
        TSBSftpBlockTransferPreparedEvent oTemp1 = FOnBlockTransferPrepared;
        if (oTemp1.method.method != null) {
            oTemp1.invoke(this, aSeqNumber, aSize, aDirection, aResume, aDesiredBlockSize, aDesiredTransferSize);
        }
    }

    public final void handleSftpClose(EventSender EventSender) {
        FOpened = false;
    }

    /**
     * In the ordinal 6 case, bytes go to FDownloadStream during downloads, otherwise into FDataBuf
     * when that buffer is distinct and nonempty.
     */
    public final void handleSftpData(EventSender EventSender, byte[] data) {
        byte[] oTemp1;
        switch (FCurOp.fpcOrdinal()) {
            case 6: {
                if (FDownloading && (FDownloadStream != null)) {
                    FDownloadStream.write(data, 0, data != null ? data.length : 0);
                } else {
                    oTemp1 = FDataBuf;
                    if ((oTemp1 != data) && ((oTemp1 != null ? oTemp1.length : 0 - 0) > 0)) {
                        SBUtils.sbMove(data, 0, FDataBuf, 0, (data != null ? data.length : 0 - 0));
                    }
                }
                break;
            }
        }
    }

    public final void handleSftpExtendedReply(EventSender EventSender, byte[] data) {
        if (FExtendedResponseStream != null) {
            FExtendedResponseStream.write(data, 0, data != null ? data.length : 0);
        }
    }

    public final void handleSftpFileHash(EventSender EventSender, TElSftpCheckFileReply aReply, TSBBoolean aCancel) {
        if (FOpParams instanceof TElSftpCheckFileReply) {
            ((TElSftpCheckFileReply) (FOpParams)).assign(aReply);
        }
        (TSBBoolean.assign(false)).fpcDeepCopy(aCancel);
    }

    /**
     * Lets the inner client pump the SSH connection while it waits; the result of the base message
     * loop is returned.
     */
    public final boolean handleSftpMessageLoop() {
        boolean
                result;
        result = doMessageLoop(false);
        return result;
    }

    public final void handleSftpName(EventSender EventSender, TElSftpFileInfo fileInfo) {
        if (FOpParams instanceof TElSftpFileInfo) {
            fileInfo.copyTo((TElSftpFileInfo) (FOpParams));
        }
    }

    public final void handleSftpOpen(EventSender EventSender) {
        FOpened = true;
    }

    /**
     * Rebases the inner client's counters onto whole-transfer figures. For example, a download
     * resumed at offset 1000 of a 5000-byte file that reports 200 processed is shown as 1200 of
     * 5000. A total that is smaller than the processed count, but not negative, is raised to that
     * count.
     */
    public final void handleSftpProgress(EventSender EventSender, long total, long processed, TSBBoolean cancel) {
        if (!FUploading) {
            if (FDownloading) {
                total = FTotalDownloadSize;
                processed = processed + FCurrDownloadOffset;
            }
        } else {
            total = FTotalUploadSize;
            processed = processed + (FCurrUploadOffset + FCurrUploadDelta);
        }
        if ((total < processed) && (total >= 0)) {
            total = processed;
        }
        if (FOnProgress.method.method == null) {
            (TSBBoolean.assign(false)).fpcDeepCopy(cancel);
        } else {
            FOnProgress.invoke(this, total, processed, cancel);
        }
    }

    public final void handleSftpStatVFS(EventSender EventSender, TElSftpStatVFSReply aReply) {
        if (FOpParams instanceof TElSftpStatVFSReply) {
            ((TElSftpStatVFSReply) (FOpParams)).assign(aReply);
        }
    }

    /**
     * Opens a new command channel on the same connection, runs aCommand, and pumps the message
     * loop until the channel closes, the user loop stops, or the channel stays idle longer than
     * FCommandTimeout. The collected stdout is returned and stderr is written to aStdErr[0]. A
     * channel error raises 120839, and an idle timeout returns whatever output arrived without
     * error.
     */
    public final byte[] internalExecuteCommand(String aCommand, byte[][] aStdErr, boolean undefinedIfError) {
        byte[] result;
        TElCommandSSHTunnel tun;
        result = SBUtils.emptyArray();
        aStdErr[0] = SBUtils.emptyArray();
        // Exit details are reset so that values from a previous command do not show through.
        FSecChannelExitStatus = -1;
        FSecChannelExitSignal = "";
        FSecChannelExitMessage = "";
        tun = new TElCommandSSHTunnel();
        try {
            tun.setTunnelList(FTunnelList);
            tun.setRequestTerminal(false);
            tun.setCommand(aCommand);
            if (FOnSecondaryChannelPrepared.method.method != null) {
                // Lets the caller adjust the tunnel before its events are bound and it is opened.
                FOnSecondaryChannelPrepared.invoke(this, tun);
            }
            tun.setOnOpen(new TTunnelEvent(this, "handleSecChannelTunnelOpen", new Class[]{EventSender.class, TElSSHTunnelConnection.class}));
            tun.setOnClose(new TTunnelEvent(this, "handleSecChannelTunnelClose", new Class[]{EventSender.class, TElSSHTunnelConnection.class}));
            tun.setOnError(new TTunnelErrorEvent(this, "handleSecChannelTunnelError", new Class[]{EventSender.class, int.class, EventSender.class}));
            FSecChannelActive = true;
            FSecChannelError = 0;
            FSecChannelRedirectStdErr = undefinedIfError;
            FSecChannelStdOutData = SBUtils.emptyArray();
            FSecChannelStdErrData = SBUtils.emptyArray();
            tun.open(tun);
            FSecChannelLastActivityMoment = (int) (SBUtils.getTickCount());
            while (FSecChannelActive) {
                if (!doMessageLoop(false)) {
                    throw new EElSimpleSFTPClientError(94209, "Connection closed by user");
                }
                // Idle time is measured from the last data received, not from the start of the
                // command.
                int idle = SBUtils.tickDiff(FSecChannelLastActivityMoment, (int) (SBUtils.getTickCount()));
                // tick counts are compared as unsigned values
                if ((FCommandTimeout > 0) && ((FCommandTimeout ^ 0x80000000) < (idle ^ 0x80000000))) {
                    break;
                }
                // The sleep backs off with idleness: up to 1000 ticks it only yields, up to 4000
                // it sleeps 50 ms, after that 500 ms; an idle time of 2500 sleeps 50 ms.
                if ((idle ^ 0x80000000) <= (4000 ^ 0x80000000)) {
                    if ((idle ^ 0x80000000) <= (1000 ^ 0x80000000)) {
                        SBThreading.sleep(0);
                    } else {
                        SBThreading.sleep(50);
                    }
                } else {
                    SBThreading.sleep(500);
                }
            }
            result = FSecChannelStdOutData;
            aStdErr[0] = FSecChannelStdErrData;
            if (FSecChannelError != 0) {
                throw new EElSimpleSFTPClientError(120839, "Command tunnel error %d", FSecChannelError);
            }
        } finally {
            Object []aO1 = new Object[]{tun};
            SBUtils.freeAndNil(aO1);
            tun = (TElCommandSSHTunnel) aO1[0];
        }
        return result;
    }

    /**
     * Uploads a stream to a remote file in chunks of FDefaultTransferBlock bytes, or
     * getRealUploadBlockSize when that is 0. Mode ordinal 1 skips an existing file, ordinal 2
     * appends at the remote size, and ordinal 3 resumes from aStartPosition or the remote size. A
     * missing remote directory is created through the file-operation events. When aMultiFile is
     * true, a cancel there becomes the internal cancellation exception.
     */
    public final void internalUploadStream(TElStream aStream, String aRemoteFileName, TSBFileTransferMode aMode, long aStartPosition, boolean aMultiFile) {
        try {
            TSBBoolean dirCreationFailed = new TSBBoolean();
            TSBBoolean onDirCreationFailedAborted = new TSBBoolean();
            byte[] buf = new byte[0];
            boolean createNewFile;
            boolean fileNotFound;
            byte[] handle;
            int openFlags;
            int blockSize;
            int readed;
            long uploadStartOffset;
            long totalSize;
            long processed;
            TElSftpFileAttributes attributes;
            buf = SBUtils.emptyArray();
            blockSize = FDefaultTransferBlock;
            if (blockSize == 0) {
                blockSize = getRealUploadBlockSize();
            }
            try {
                if (!FASCIIMode) {
                    // 26 and 90 are the open flags for binary and text mode; they differ by text
                    // flag 64, which the check below tests.
                    openFlags = 26;
                } else {
                    openFlags = 90;
                }
                if ((aMode.fpcOrdinal() == 3) && ((openFlags & 64) != 0)) {
                    throw new EElSimpleSFTPClientError("Resume is not available with ASCII transfers");
                }
                // createNewFile == false means the upload is skipped
                createNewFile = true;
                // createNewFile = false means the upload is skipped without error, as in mode 1
                // with an existing file.
                fileNotFound = false;
                uploadStartOffset = 0;
                // Only modes 1, 2 and 3 need the remote size, so only they stat the target.
                if ((aMode.fpcOrdinal() == 1) || (aMode.fpcOrdinal() == 2) || (aMode.fpcOrdinal() == 3)
                ) {
                    attributes = new TElSftpFileAttributes();
                    try {
                        attributes.setIncludedAttributes(1);
                        requestAttributes(aRemoteFileName, true, attributes);
                        if ((attributes.getIncludedAttributes() & 1) == 1) {
                            if (aMode.fpcOrdinal() == 1) {
                                createNewFile = false;
                            } else if (aMode.fpcOrdinal() == 2) {
                                uploadStartOffset = attributes.getSize();
                            } else if (aMode.fpcOrdinal() == 3) {
                                // Resume sends data only when the remote file is shorter than the
                                // stream. For a 3000-byte remote and a 5000-byte stream, offset -1
                                // becomes 3000 and 2000 bytes follow; equal lengths send nothing.
                                createNewFile = attributes.getSize() < aStream.getLength();
                                uploadStartOffset = aStartPosition;
                                if (uploadStartOffset == -1) {
                                    uploadStartOffset = attributes.getSize();
                                }
                                // An explicit start position past the remote size raises 120833,
                                // since it would leave a gap in the file.
                                if (attributes.getSize() < uploadStartOffset) {
                                    throw new EElSimpleSFTPClientError(120833, "Resume offset %d is too large", (int) uploadStartOffset);
                                }
                            }
                        }
                    } catch (EElSFTPError e) {
                        if (e.getErrorCode() == 2) {
                            if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
                                SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, "SFTPClient", "SBSimpleSftp", "TElSimpleSFTPClient", "InternalUploadStream", e);
                            }
                            // A missing remote file turns append and resume into a fresh upload
                            // from offset 0, with the flags left unchanged.
                            createNewFile = true;
                            fileNotFound = true;
                            uploadStartOffset = 0;
                        } else {
                            throw e;
                        }
                    } finally {
                        Object []aO1 = new Object[]{attributes};
                        SBUtils.freeAndNil(aO1);
                        attributes = (TElSftpFileAttributes) aO1[0];
                    }
                    // For an existing target, append and resume replace bits 0x18 of the open
                    // flags with their own bits so the file is opened without recreating it.
                    if ((aMode.fpcOrdinal() == 2) && createNewFile && !fileNotFound) {
                        openFlags = (openFlags & ~0x18) | (4 | 128);
                    } else if ((aMode.fpcOrdinal() == 3) && createNewFile && !fileNotFound) {
                        openFlags = (openFlags & ~0x18) | 128;
                    }
                }
                // Plain overwrite drops bit 0x10 when FUseTruncateFlagOnUpload is false.
                if ((aMode.fpcOrdinal() == 0) && !FUseTruncateFlagOnUpload) {
                    openFlags = (openFlags & ~0x10);
                }
                if (createNewFile) {
                    try {
                        // The parent is taken from the remote name and created when missing, with
                        // a trailing "/" added before the creation call.
                        String remoteDir = SBStrUtils.sbExtractFilePath(aRemoteFileName);
                        if (!dirExists(remoteDir)) {
                            (TSBBoolean.assign(false)).fpcDeepCopy(dirCreationFailed);
                            (TSBBoolean.assign(false)).fpcDeepCopy(onDirCreationFailedAborted);
                            if ((remoteDir == null ? 0 : remoteDir.length()) > 0 && !SBStrUtils.stringEndsWith(remoteDir, "/")) {
                                remoteDir = remoteDir + "/";
                            }
                            conditionallyCreateRemoteDirectory(remoteDir, dirCreationFailed, onDirCreationFailedAborted);
                            // A skip of the directory step ends the upload quietly; a cancel does
                            // so too for a single file, but in multi-file mode it raises the
                            // internal cancellation exception.
                            if (TSBBoolean.assign(dirCreationFailed) || TSBBoolean.assign(onDirCreationFailedAborted)) {
                                if (!TSBBoolean.assign(dirCreationFailed)) {
                                    if (aMultiFile) {
                                        throw new EElInternalMultipleFileOperationCancellationException("Multi-element operation cancelled (internal)");
                                    }
                                }
                                return;
                            }
                        }
                    } catch (EElInternalMultipleFileOperationCancellationException ex) {
                        throw ex;
                    } catch (Exception ex) {
                        // Other errors of the directory step are swallowed unless the default
                        // handler rethrows; openFile below then reports whatever is still wrong.
                        if (SBBaseClasses.defaultExceptionHandler(ex)) {
                            throw ex;
                        }
                    }
                    try {
                        handle = openFile(aRemoteFileName, openFlags, null);
                    } catch (EElSFTPError e) {
                        // In overwrite mode a "no such file" answer from open is retried once
                        // after removing any existing file, with flag 32 added.
                        if ((e.getErrorCode() == 2) && (aMode.fpcOrdinal() == 0)) {
                            if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
                                SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, "SFTPClient", "SBSimpleSftp", "TElSimpleSFTPClient", "InternalUploadStream", e);
                            }
                            if (fileExists(aRemoteFileName)) {
                                removeFile(aRemoteFileName);
                            }
                            handle = openFile(aRemoteFileName, openFlags | 32, null);
                        } else {
                            throw e;
                        }
                    }
                    FUploading = true;
                    try {
                        if ((handle != null ? handle.length : 0) > 0) {
                            FCurrUploadDelta = 0;
                            FCurrUploadOffset = uploadStartOffset;
                            // Append does not reposition the stream: the whole stream is written
                            // after the remote size. Resume skips the part already on the server.
                            if ((uploadStartOffset != 0) && (aMode.fpcOrdinal() != 2)) {
                                aStream.setPosition(uploadStartOffset);
                            }
                            try {
                                totalSize = aStream.getLength();
                            } catch (Exception ex) {
                                if (SBBaseClasses.defaultExceptionHandler(ex)) {
                                    throw ex;
                                }
                                // A stream that cannot report its length uploads with an unknown
                                // total (-1) and stops at the first empty read.
                                totalSize = -1;
                            }
                            FTotalUploadSize = totalSize;
                            processed = uploadStartOffset;
                            // The buffer is sized once to the block size and reused for each read.
                            buf = (byte[]) ArrayHelper.copyArray(buf, new byte[blockSize], false, true);
                            TSBBoolean cancel = new TSBBoolean();
                            (TSBBoolean.assign(false)).fpcDeepCopy(cancel);
                            doProgress(FTotalUploadSize, 0, cancel);
                            if (TSBBoolean.assign(cancel)) {
                                throw new EElOperationCancelledError("Synchronous operation has been cancelled");
                            }
                            while (true) {
                                try {
                                    readed = aStream.read(buf, 0, blockSize);
                                } catch (Exception ex) {
                                    if (SBBaseClasses.defaultExceptionHandler(ex)) {
                                        throw ex;
                                    }
                                    readed = 0;
                                }
                                if (readed > 0) {
                                    // Each chunk goes through write, which splits it again if
                                    // needed and updates FCurrUploadDelta for the progress
                                    // handler.
                                    write(handle, processed, buf, 0, readed);
                                    processed = processed + readed;
                                    FCurrUploadOffset += readed;
                                }
                                // Both branches of the condition stop on a zero-length read,
                                // whether the total is known or not.
                                if (((FTotalUploadSize == -1) && (readed == 0)) || ((FTotalUploadSize >= 0) && (readed == 0))) {
                                    if (FASCIIMode) {
                                        // Text uploads are finalized before the handle is closed.
                                        finalizeTextWrite(handle);
                                    }
                                    break;
                                }
                                (TSBBoolean.assign(false)).fpcDeepCopy(cancel);
                                doProgress(FTotalUploadSize, processed, cancel);
                                if (TSBBoolean.assign(cancel)) {
                                    throw new EElOperationCancelledError("Synchronous operation has been cancelled");
                                }
                            }
                        }
                    } finally {
                        FUploading = false;
                        // Same close rule as the download paths: only while the session is active
                        // and, for the internal socket, in state 4.
                        if (getActive()) {
                            if (getUseInternalSocket()) {
                                if (getUseInternalSocket() && (FSocket.getState() == 4)) {
                                    closeHandle(handle);
                                }
                            } else {
                                closeHandle(handle);
                            }
                        }
                    }
                }
            } finally {
                byte[][]
                        aA1 = new byte[1][];
                aA1[0] = buf;
                SBUtils.releaseArray(aA1);
            }
        } catch (Throwable thrown) {
            // Any Throwable, checked ones included, leaves through this unchecked rethrow.
            throw rethrowUnchecked(thrown);
        }
    }

    /**
     * Lists a directory into enumEntries without filtering or path rewriting; the handle is closed
     * even when reading fails.
     */
    public final void listDirectory(String aPath, ArrayList enumEntries) throws Exception {
        byte[] handle;
        if (enumEntries == null) {
            throw new Exception("Listing argument shouldn't be equal to null");
        }
        handle = openDirectory(aPath);
        try {
            readDirectory(handle, enumEntries);
        } finally {
            closeHandle(handle);
        }
    }

    /**
     * Delegates to the filtering readDirectory: extMask is the mask and the three flags fill its
     * caseSensitive, returnFiles and returnDirectories slots, in that order.
     */
    public final void listDirectory(String aPath, ArrayList enumEntries, String extMask, boolean dsCompatibleFilesFilter, boolean excludeNames, boolean sortNames) {
        try {
            byte[] handle;
            if (enumEntries == null) {
                throw new Exception("Listing argument shouldn't be equal to null");
            }
            handle = openDirectory(aPath);
            try {
                readDirectory(handle, enumEntries, extMask, dsCompatibleFilesFilter, excludeNames, sortNames);
            } finally {
                closeHandle(handle);
            }
        } catch (Throwable thrown) {
            throw rethrowUnchecked(thrown);
        }
    }

    /**
     * Delegates to the recursive filtering readDirectory with mask in both mask slots;
     * returnRelativePaths fills its recurse slot and path becomes the base dirPath.
     */
    public final void listDirectory(String path, ArrayList items, String mask, boolean caseSensitive, boolean returnFiles, boolean returnDirectories, boolean returnRelativePaths) throws Exception {
        byte[] handle;
        if ((items == null)) {
            throw new Exception("Listing argument shouldn't be equal to null");
        }
        handle = openDirectory(path);
        try {
            readDirectory(handle, items, mask, mask, caseSensitive, returnFiles, returnDirectories, returnRelativePaths, path);
        } finally {
            closeHandle(handle);
        }
    }

    /**
     * Creates one directory level; a null attribute object is passed on as is.
     */
    public final void makeDirectory(String path, TElSftpFileAttributes attributes) {
        FSR.waitToWrite();
        try {
            FLastOpTick = (int)(SBUtils.getTickCount());
            FSFTPClient.makeDirectorySync(path, attributes);
        } finally {
            FSR.done();
        }
    }

    /**
     * Requests a temporary folder through an extension; the reply is copied into sftpFileInfo by
     * handleSftpName.
     */
    public final void makeTempFolder(TElSftpFileInfo sftpFileInfo) {
        FSR.waitToWrite();
        try {
            FOpParams = sftpFileInfo;
            FLastOpTick = (int)(SBUtils.getTickCount());
            FCurOp = TElSftpOperation.soExtension;
            FSFTPClient.makeTempFolderSync();
        } finally {
            FSR.done();
        }
    }

    /**
     * Opens the SSH connection and then the SFTP session. The message loop is pumped until the SSH
     * client is active or an error is recorded, then until the subsystem reports open. If it does
     * not open and the error is 102, the command-channel fallback runs when doTunnelOpenFailed
     * allows it. Each failure raises an error that carries FErrorCode.
     */
    @Override
    public void open() {
        int ErrorCode;
        // Fails with a license error when a key is set that does not include package 15.
        SBUtils.checkLicenseKey();
        if (SBUtils.swSLicenseKeySet()) {
            if (!SBUtils.swSPackageIncluded(15)) {
                throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");
            }
        }
        // The command tunnel is detached so that only the subsystem tunnel opens on the new
        // connection.
        FCmdTunnel.setTunnelList(null);
        FTunnel.setTunnelList(FTunnelList);
        FSFTPClient.setTunnel(FTunnel);
        openSocket();
        FErrorCode = 0;
        FSecChannelExitStatus = -1;
        FSecChannelExitSignal = "";
        FSecChannelExitMessage = "";
        FClient.open();
        // A false result from the message loop means the user closed the connection.
        while (!FClient.getActive() && (FErrorCode == 0)) {
            if (!doMessageLoop(false))
                throw new EElSimpleSFTPClientError(94209, "Connection closed by user");
        }
        if (FClient.getActive()) {
            while (!FOpened && (FErrorCode == 0)) {
                if (!doMessageLoop(false)) {
                    ErrorCode = FErrorCode;
                    throw new EElSimpleSFTPClientError(ErrorCode, "Connection failed due to error %d", new Object[] {
                    ErrorCode});
                }
                if (FOpened || (FErrorCode != 0))
                    break;
            }
            if (!FOpened) {
                // Code 102 from a still-active connection is the case that triggers the fallback
                // to a server executable.
                if (FClient.getActive() && (FErrorCode == 102)) {
                    if (doTunnelOpenFailed(FTunnel))
                        tryOpenSFTPConnectionIndirectly();
                }
            } else {
                // The SFTP handshake runs under the lock, like every other request of the inner
                // client.
                FSR.waitToWrite();
                try {
                    FSFTPClient.open();
                } finally {
                    FSR.done();
                }
            }
            // Reached after both the direct and the fallback attempt; an inactive client here
            // means neither one succeeded.
            if (!FSFTPClient.getActive()) {
                ErrorCode = FErrorCode;
                throw new EElSimpleSFTPClientError(ErrorCode, "Connection failed due to error %d", new Object[] {
                ErrorCode});
            }
        }
        if (!FClient.getActive()) {
            ErrorCode = FErrorCode;
            throw new EElSimpleSFTPClientError(ErrorCode, "Connection error %d", new Object[] {
            ErrorCode});
        }
    }

    /**
     * Opens a remote directory for reading; the handle must later be passed to closeHandle.
     */
    public final byte[] openDirectory(String path) {
        byte[] Result;
        FSR.waitToWrite();
        try {
            FLastOpTick = (int)(SBUtils.getTickCount());
            Result = FSFTPClient.openDirectorySync(path);
        } finally {
            FSR.done();
        }
        return Result;
    }

    /**
     * Overload that passes an explicit access value as well as the open flags.
     */
    public final byte[] openFile(String fileName, int access, int fileAttrs, TElSftpFileAttributes sftpFileAttributes) {
        byte[] Result;
        FSR.waitToWrite();
        try {
            FLastOpTick = (int)(SBUtils.getTickCount());
            Result = FSFTPClient.openFileSync(fileName, access, fileAttrs, sftpFileAttributes);
        } finally {
            FSR.done();
        }
        return Result;
    }

    /**
     * Opens a remote file with the given flags; most callers pass 1 for reading, optionally with
     * text flag 64.
     */
    public final byte[] openFile(String fileName, int fileAttrs, TElSftpFileAttributes sftpFileAttributes) {
        byte[] Result;
        FSR.waitToWrite();
        try {
            FLastOpTick = (int)(SBUtils.getTickCount());
            Result = FSFTPClient.openFileSync(fileName, fileAttrs, sftpFileAttributes);
        } finally {
            FSR.done();
        }
        return Result;
    }

    /**
     * Returns a stream over a remote file; unlike the wrappers, this call takes no lock.
     */
    public final TElSftpStream openStream(String fileName, int access) {
        TElSftpStream Result;
        Result = FSFTPClient.openStream(fileName, access);
        return Result;
    }

    /**
     * Deletes a local file after its upload. The handler's skip value comes back in handled and
     * its cancel in cancel; the deletion runs only when neither is set. A handled failure sets
     * IsError and ErrorIsHandled, stores the message and code (-1 for non-library exceptions), and
     * is reported through OnFileOperationResult.
     */
    public final void postTransferDeleteLocalFile(TElCustomFileSystemAdapter fileAdapter, String destDir, boolean[] ErrorIsHandled, boolean[] IsError, int[] ErrorNum, String[] ErrorMsg, TSBBoolean handled, TSBBoolean cancel) {
        int LMappedLastResult;
        doFileOperation(TSBSftpFileOperation.sfoDeleteFile, "", destDir, handled, cancel);
        if (!TSBBoolean.assign(cancel) && TSBBoolean.not(handled)) {
            // Reset before the attempt so that the result event below reflects only this deletion.
            IsError[0] = false;
            try {
                LMappedLastResult = fileAdapter.fileDelete(destDir);
                if (LMappedLastResult != 0) {
                    SBCustomFSAdapter.raiseVFSAdapterError(LMappedLastResult, destDir);
                }
            } catch (Exception e) {
                if ((getOperationErrorHandling().fpcOrdinal() == 1) || SBBaseClasses.defaultExceptionHandler(e)) {
                    throw e;
                }
                TElDumper LDumper = SBDumper.Dumper;
                if ((LDumper != null) && (LDumper.getLevel().fpcOrdinal() != 0)) {
                    SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, "SFTPClient", "SBSimpleSftp", "TElSimpleSFTPClient", "PostTransferDeleteLocalFile", e);
                }
                IsError[0] = true;
                ErrorIsHandled[0] = true;
                ErrorMsg[0] = e.getMessage();
                if (!(e instanceof EObnoRixError)) {
                    // Exceptions that are not ObnoRix errors carry no code, so -1 is
                    // reported.
                    ErrorNum[0] = -1;
                } else {
                    ErrorNum[0] = ((EObnoRixError) e).getErrorCode();
                }
            }
            // Cleared so that only the result handler can request a stop.
            TSBBoolean.assign(false).fpcDeepCopy(cancel);
            doFileOperationResult(TSBSftpFileOperation.sfoDeleteFile, "", destDir, (!IsError[0]) ? 0 : ErrorNum[0], (!IsError[0]) ? "" : ErrorMsg[0], cancel);
            TSBBoolean.assign(cancel);
        }
    }

    /**
     * Same flow as the local variant. Here ErrorNum keeps its previous value when the exception is
     * not a ObnoRix error.
     */
    public final void postTransferDeleteRemoteFile(String srcFile, boolean[] ErrorIsHandled, boolean[] IsError, int[] ErrorNum, String[] ErrorMsg, TSBBoolean handled, TSBBoolean cancel) {
        // The remote path goes in the source slot and the destination is empty.
        doFileOperation(TSBSftpFileOperation.sfoDeleteFile, srcFile, "", handled, cancel);
        if (!TSBBoolean.assign(cancel) && TSBBoolean.not(handled)) {
            IsError[0] = false;
            try {
                // A failure is rethrown in error-handling ordinal 1 or when the default handler
                // asks; otherwise it is recorded and reported below.
                removeFile(srcFile);
            } catch (Exception e) {
                if ((getOperationErrorHandling().fpcOrdinal() == 1) || SBBaseClasses.defaultExceptionHandler(e)) {
                    throw e;
                }
                TElDumper LDumper = SBDumper.Dumper;
                if ((LDumper != null) && (LDumper.getLevel().fpcOrdinal() != 0)) {
                    SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, "SFTPClient", "SBSimpleSftp", "TElSimpleSFTPClient", "PostTransferDeleteRemoteFile", e);
                }
                IsError[0] = true;
                ErrorIsHandled[0] = true;
                ErrorMsg[0] = e.getMessage();
                if (e instanceof EObnoRixError) {
                    ErrorNum[0] = ((EObnoRixError) e).getErrorCode();
                }
            }
            TSBBoolean.assign(false).fpcDeepCopy(cancel);
            doFileOperationResult(TSBSftpFileOperation.sfoDeleteFile, srcFile, "", (!IsError[0]) ? 0 : ErrorNum[0], (!IsError[0]) ? "" : ErrorMsg[0], cancel);
            TSBBoolean.assign(cancel);
        }
    }

    /**
     * Polls the socket without waiting and lets the SSH layer process any data the server sent on
     * its own.
     */
    public final void processServerInitiatedData() {
        if (FDoUseInternalSocket && FSocket.canReceive(0))
            FClient.dataAvailable();
    }

    /**
     * The reply is copied into sftpSpaceAvailableReply by handleSftpAvailableSpace.
     */
    public final void queryAvailableSpace(String path, TElSftpSpaceAvailableReply sftpSpaceAvailableReply) {
        FSR.waitToWrite();
        try {
            FOpParams = sftpSpaceAvailableReply;
            FLastOpTick = (int)(SBUtils.getTickCount());
            FCurOp = TElSftpOperation.soExtension;
            FSFTPClient.queryAvailableSpaceSync(path);
        } finally {
            FSR.done();
        }
    }

    /**
     * The result is copied into info by handleSftpName.
     */
    public final void queryHomeDirectory(String targetPath, TElSftpFileInfo info) {
        FSR.waitToWrite();
        try {
            FOpParams = info;
            FLastOpTick = (int)(SBUtils.getTickCount());
            FCurOp = TElSftpOperation.soExtension;
            FSFTPClient.queryHomeDirectorySync(targetPath);
        } finally {
            FSR.done();
        }
    }

    /**
     * The reply is copied into sftpStatVFSReply by handleSftpStatVFS.
     */
    public final void queryStatVFS(String path, TElSftpStatVFSReply sftpStatVFSReply) {
        FSR.waitToWrite();
        try {
            FOpParams = sftpStatVFSReply;
            FLastOpTick = (int)(SBUtils.getTickCount());
            FCurOp = TElSftpOperation.soExtension;
            FSFTPClient.queryStatVFSSync(path);
        } finally {
            FSR.done();
        }
    }

    /**
     * Reads into the caller's buffer at dataBufOffset and returns the count from the inner client.
     */
    public final int read(byte[] handle, long offset, byte[] dataBuf, int dataBufOffset, int bytesToRead) {
        int Result;
        FSR.waitToWrite();
        try {
            FCurOp = TElSftpOperation.soRead;
            FLastOpTick = (int)(SBUtils.getTickCount());
            Result = FSFTPClient.readSync(handle, offset, dataBuf, dataBufOffset, bytesToRead);
        } finally {
            FSR.done();
        }
        return Result;
    }

    /**
     * Reads into dataBuf[0] from index 0; the array itself is not reallocated here.
     */
    public final int read(byte[] handle, long offset, byte[][] dataBuf, int dataSize) {
        int Result;
        FSR.waitToWrite();
        try {
            FCurOp = TElSftpOperation.soRead;
            FLastOpTick = (int)(SBUtils.getTickCount());
            Result = FSFTPClient.readSync(handle, offset, dataBuf[0], 0, dataSize);
        } finally {
            FSR.done();
        }
        return Result;
    }

    /**
     * Requests batches until readDirectorySync returns false; each batch is appended to items by
     * handleDirectoryListing, and the lock is held across all of them.
     */
    public final void readDirectory(byte[] handle, ArrayList items) {
        FSR.waitToWrite();
        try {
            FCurOp = TElSftpOperation.soReadDirectory;
            FOpParams = items;
            FLastOpTick = (int)(SBUtils.getTickCount());
            while (FSFTPClient.readDirectorySync(handle)) {
            }
        } finally {
            FSR.done();
        }
    }

    /**
     * Filters a single directory read by mask and entry kind, without recursion and without
     * rewriting paths. Dot entries are treated like any other name, so whether they appear depends
     * on the mask. Unmatched entries are freed and matched ones are moved into items.
     */
    public final void readDirectory(byte[] handle, ArrayList items, String mask, String fullMask, boolean caseSensitive, boolean returnFiles, boolean returnDirectories) {
        String LMaskExpr;
        boolean LMatched;
        ArrayList LTmpItems;
        TElStringTokenizer LMaskStrings;
        TElStringList LMaskList;
        TElBuiltinExpressionEvaluator LEval;
        TElSftpFileInfo LItem;
        int i;
        int ii;
        try {
            // "expr:" masks are evaluated as expressions, other masks are '|'-separated wildcard lists
            if (SBStrUtils.stringStartsWith(mask, "expr:", true)) {
                // Position 5 + 1 is the first character after the "expr:" prefix.
                LMaskExpr = SBStrUtils.stringSubstring(mask, 5 + 1, ( (mask == null) ? 0 : mask.length() ) - 5);
                LMaskStrings = null;
                LMaskList = null;
                LEval = new TElBuiltinExpressionEvaluator();
                LEval.setExpression(LMaskExpr);
            } else {
                LMaskExpr = "";
                if (SBStrUtils.stringStartsWith(mask, "regex:", true)) {
                    throw new EElSimpleSFTPClientError("Regular expressions in masks are not supported in this version of compiler / platform");
                }
                LMaskStrings = new TElStringTokenizer();
                LMaskStrings.setDelimiters("|");
                LMaskStrings.setSourceString(mask);
                LMaskList = LMaskStrings.getAll();
                LEval = null;
            }
            try {
                LTmpItems = new ArrayList();
                try {
                    readDirectory(handle, LTmpItems);
                    for (i = 0; i < LTmpItems.getCount(); i++) {
                        LItem = (TElSftpFileInfo) LTmpItems.getItem(i);
                        if ((!LItem.getAttributes().getDirectory() && returnFiles) || (LItem.getAttributes().getDirectory() && returnDirectories)) {
                            if (!SBStrUtils.stringIsEmpty(LMaskExpr)) {
                                LEval.getVariables().clear();
                                LEval.getVariables().add("CurrentTime", new TElBuiltinExpressionEvaluator.TElVariableValue(SBUtils.utcNow()));
                                LEval.getVariables().add("FileName", new TElBuiltinExpressionEvaluator.TElVariableValue(LItem.getName()));
                                if (LItem.getAttributes().isAttributeIncluded(1)) {
                                    LEval.getVariables().add("FileSize", new TElBuiltinExpressionEvaluator.TElVariableValue(Integer.valueOf((int) (LItem.getAttributes().getSize()))));
                                }
                                if (LItem.getAttributes().isAttributeIncluded(256)) {
                                    LEval.getVariables().add("FileCTime", new TElBuiltinExpressionEvaluator.TElVariableValue(LItem.getAttributes().getCTime()));
                                }
                                if (LItem.getAttributes().isAttributeIncluded(128)) {
                                    LEval.getVariables().add("FileMTime", new TElBuiltinExpressionEvaluator.TElVariableValue(LItem.getAttributes().getMTime()));
                                }
                                // The expression must evaluate to a Boolean.
                                LMatched = (Boolean) LEval.getResultValue();
                            } else {
                                LMatched = false;
                                if (SBStrUtils.stringIsEmpty("")) {
                                    for (ii = 0; ii < LMaskList.getCount(); ii++) {
                                        if (SBStrUtils.filenameMatchesMask(LItem.getName(), LMaskList.getString(ii), caseSensitive)) {
                                            LMatched = true;
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                        else
                        {
                            LMatched = false;
                        }

                        // Entries of an unwanted kind reach this point unmatched and are freed
                        // too.
                        if (!LMatched) {
                            SBUtils.freeAndNil(new Object[] {LItem});
                        }

                        else {
                            items.add_2(LItem);
                        }
                    }
                } finally {
                    // Only the scratch list is freed; its matched entries now belong to items.
                    SBUtils.freeAndNil(new Object[] {LTmpItems});
                }
            } finally {
                SBUtils.freeAndNil(new Object[] {LEval});
                SBUtils.freeAndNil(new Object[] {LMaskStrings});
                SBUtils.freeAndNil(new Object[] {LMaskList});
                String[] LExprRef = new String[1];
                ArrayHelper.initStrings(LExprRef, 0);
                LExprRef[0] = LMaskExpr;
                SBUtils.releaseString(LExprRef);
                String[] LEmptyRef = new String[1];
                ArrayHelper.initStrings(LEmptyRef, 0);
                LEmptyRef[0] = "";
                SBUtils.releaseString(LEmptyRef);
            }
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    /**
     * Uses the same mask for both mask arguments.
     */
    public final void readDirectory(byte[] handle, ArrayList items, String mask, boolean caseSensitive, boolean returnFiles, boolean returnDirectories) {
        readDirectory(handle, items, mask, mask, caseSensitive, returnFiles, returnDirectories);
    }

    /**
     * The link target arrives in linkInfo through the listing or name handler.
     */
    public final void readSymLink(String linkPath, TElSftpFileInfo linkInfo) {
        FSR.waitToWrite();
        try {
            FCurOp = TElSftpOperation.soReadSymLink;
            FOpParams = linkInfo;
            FLastOpTick = (int)(SBUtils.getTickCount());
            FSFTPClient.readSymLinkSync(linkPath);
        } finally {
            FSR.done();
        }
    }

    public final void removeDirectory(String path) {
        FSR.waitToWrite();
        try {
            FLastOpTick = (int)(SBUtils.getTickCount());
            FSFTPClient.removeDirectorySync(path);
        } finally {
            FSR.done();
        }
    }

    /**
     * Deletes a remote directory; with recursive true, every file under it is removed in one batch
     * first, then the directories from the deepest level up. An empty path does nothing.
     */
    public final void removeDirectory(String path, boolean recursive) {
        if ((((path == null) ? 0 : path.length()) == 0)) {
            return;
        }
        if (!recursive) {
            removeDirectory(path);
        } else {
            // A trailing "/" is ensured so that names can be appended directly in both steps.
            if (path.charAt(((path == null) ? 0 : path.length()) - 1) != '/') {
                String[] LPathRef = new String[1];
                ArrayHelper.initStrings(LPathRef, 0);
                LPathRef[0] = "";
                ArrayHelper.concatStrings(LPathRef, path, "/");
                path = LPathRef[0];
            }
            // Mask "*" with the traversal flag set collects every file in the subtree; the false
            // argument is the case flag.
            removeFiles(path, "*", false, true);
            removeDirectorySubtree(path);
        }
    }

    /**
     * Removes a directory after removing its subdirectories depth first. A failure is swallowed
     * unless error-handling ordinal 1 or the default handler rethrows, so a branch that cannot be
     * removed leaves its parents in place while its siblings are still tried.
     */
    public final void removeDirectorySubtree(String path) {
        try {
            SBUtils.emptyArray();
            try {
                byte[] handle = openDirectory(path);
                try {
                    ArrayList items = new ArrayList();
                    try {
                        readDirectory(handle, items);
                        for (int i = 0; i < items.getCount(); i++) {
                            if ((ArrayHelper.compareStrings(((TElSftpFileInfo) items.getItem(i)).getName(), ".") != 0) && (ArrayHelper.compareStrings(((TElSftpFileInfo) items.getItem(i)).getName(), "..") != 0) && ((TElSftpFileInfo) items.getItem(i)).getAttributes().getDirectory()) {
                                String Dir = "";
                                String[] LDirRef = new String[1];
                                ArrayHelper.initStrings(LDirRef, 0);
                                LDirRef[0] = Dir;
                                // Child path is the parent (which ends with "/") plus the name,
                                // with "/" appended for the next level.
                                ArrayHelper.concatStrings(LDirRef, path, ((TElSftpFileInfo) items.getItem(i)).getName());
                                Dir = LDirRef[0];
                                if ((( (Dir == null) ? 0 : Dir.length() ) > 0) && (Dir.charAt(((Dir == null) ? 0 : Dir.length()) - 1) != '/')) {
                                    String[] LSlashRef = new String[1];
                                    ArrayHelper.initStrings(LSlashRef, 0);
                                    LSlashRef[0] = Dir;
                                    ArrayHelper.concatStrings(LSlashRef, Dir, "/");
                                    Dir = LSlashRef[0];
                                }
                                removeDirectorySubtree(Dir);
                            }
                        }
                        // Entries are freed only after every child was processed.
                        for (int i = 0; i < items.getCount(); i++) {
                            ((TElSftpFileInfo) items.getItem(i)).Free();
                        }
                    } finally {
                        SBUtils.freeAndNil(new Object[] {items});
                    }
                } finally {
                    closeHandle(handle);
                }
                // The directory itself is removed after its handle is closed and its children are
                // gone.
                removeDirectory(path);
            } catch (Exception e) {
                if ((getOperationErrorHandling().fpcOrdinal() == 1) || SBBaseClasses.defaultExceptionHandler(e)) {
                    throw e;
                }
            }
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    public final void removeFile(String path) {
        FSR.waitToWrite();
        try {
            FLastOpTick = (int)(SBUtils.getTickCount());
            FSFTPClient.removeFileSync(path);
        } finally {
            FSR.done();
        }
    }

	/**
	 * Removes the files under path that match mask. The recursive argument goes into
	 * getFilenamesMatchingTheMask as its case flag, and includeDirs as its traversal flag. All
	 * names are collected first and then removed in a single batch request under the lock.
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
				Object[] holder = new Object[]{paths};
				SBUtils.freeAndNil(holder);
				paths = (TElStringList) holder[0];
			}
		}
	}

	/**
	 * Removes the listed remote paths in one batch request.
	 */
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
	 * Copies the array into a string list and removes the paths in one batch; a null array gives
	 * an empty batch.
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

	/**
	 * Returns FOpStrParams as set by handleAbsolutePath; the field is not cleared beforehand, so
	 * it keeps the previous path if no reply arrives.
	 */
	public final String requestAbsolutePath(String path)
	{
		FSR.waitToWrite();
		try
		{
			FLastOpTick = (int) SBUtils.getTickCount();
			FCurOp = TElSftpOperation.soRequestAbsolutePath;
			FSFTPClient.requestAbsolutePathSync(path);
		}
		finally
		{
			FSR.done();
		}
		return FOpStrParams;
	}

	/**
	 * Extended realpath with control options and compose paths; the result comes back the same way
	 * as in requestAbsolutePath.
	 */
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

	/**
	 * Stats a path. The attributes' included bits become the request mask (0 when the holder is
	 * null), and handleAttributes copies the reply into the holder.
	 */
	public final void requestAttributes(String path, boolean followLinks, TElSftpFileAttributes attributes)
	{
		FSR.waitToWrite();
		try
		{
			FLastOpTick = (int) SBUtils.getTickCount();
			FCurOp = TElSftpOperation.soRequestAttributes;
			FOpParams = attributes;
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

	/**
	 * Stats an open handle; the request mask is left as the last path-based request set it.
	 */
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

	/**
	 * Hashes the whole file with the single algorithm named by getFileHashAlgorithmString.
	 */
	public final void requestFileHash(String path, int algorithm, TElSftpCheckFileReply reply)
	{
		requestFileHash(path, 0, 0, 0, getFileHashAlgorithmString(algorithm), reply);
	}

	/**
	 * The check-file reply is copied into reply by handleSftpFileHash.
	 */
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
		// Offers the full algorithm list and lets the server pick from it.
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

	/**
	 * The folder arrives in info through handleSftpName.
	 */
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

	/**
	 * Sends vendor identification; no reply holder is set.
	 */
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

	/**
	 * Alias for setKeepAliveTimeOut.
	 */
	public final void setKeepAlivePeriod(long value)
	{
		setKeepAliveTimeOut(value);
	}

	/**
	 * The period is both the idle threshold and the timer interval; a zero or negative value
	 * disables the timer.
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

	public void setOnBlockTransferPrepared(TSBSftpBlockTransferPreparedEvent handler)
	{
		// Setters deep-copy the given handler into the field, so later changes to the caller's
		// object are not seen.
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
	 * Zero, negative or unchanged values are ignored.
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
	 * The buffer size can change only while the client is inactive, and only to a positive value.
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

	/**
	 * Moves a text-mode handle to the given line.
	 */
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
	 * Switches the SFTP client to the command tunnel and runs each configured server executable in
	 * turn. For each one the message loop is pumped until the channel opens or an error is
	 * recorded, and then the SFTP handshake is tried. After each failed attempt,
	 * doTunnelOpenFailed decides whether the next location is tried; the loop also ends after the
	 * last location.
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
					// State is reset for each attempt so that the previous location's error does
					// not end the next wait at once.
					FErrorCode = 0;
					FOpened = false;
					FCmdTunnel.setCommand(FSFTPServerExecutableLocations.getString(i));
					FCmdTunnel.open(null);
					while ((!FOpened) && (FErrorCode == 0))
					{
						if (!doMessageLoop(false))
						{
							throw new EElSimpleSFTPClientError(FErrorCode, "Connection failed due to error %d", FErrorCode);
						}
						if ((FOpened) || (FErrorCode != 0))
						{
							break;
						}
					}
					// The handshake runs only when the channel opened with no error.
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

	/**
	 * Releases a byte-range block set earlier with block.
	 */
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

	/**
	 * Overwrite upload with no start position.
	 */
	public final void uploadFile(String localFile, String remoteFile)
	{
		uploadFile(localFile, remoteFile, TSBFileTransferMode.ftmOverwrite);
	}

	public final void uploadFile(String localFile, String remoteFile, TSBFileTransferMode mode)
	{
		uploadFile(localFile, remoteFile, mode, -1);
	}

	/**
	 * preallocate arrives as startPos, which resume mode uses as its offset; -1 means "from the
	 * remote size".
	 */
	public final void uploadFile(String localFile, String remoteFile, TSBFileTransferMode mode, long preallocate)
	{
		internalUploadFile(localFile, remoteFile, mode, preallocate, false);
	}

	/**
	 * With useFileSystemAdapter true the local file is opened through the adapter and sent by the
	 * plain sequential upload in uploadStream; with false this is an overwrite upload through
	 * uploadFile.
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
				Object[] holder = new Object[]{str};
				SBUtils.freeAndNil(holder);
				str = (TElStream) holder[0];
			}
		}
	}

    /**
     * Enumerates the local entries that match the mask and uploads them to the
     * remote folder, creating the remote directories first.
     *
     * @param localPath      The local directory to upload from.
     * @param localMask      The mask applied to the local entries.
     * @param remoteFolder   The remote directory to upload to.
     * @param transferMode   The transfer mode passed on to each upload.
     * @param copyMode       Whether the local files are kept or deleted after the upload.
     * @param createUnicodeFileNames Not used by this method.
     * @param caseConversion The case conversion applied to the remote names.
     * @param recursive      Whether subdirectories of the local directory are enumerated too.
     */
    public final void uploadFiles(final String localPath, final String localMask, String remoteFolder, TSBFileTransferMode transferMode, TSBFileCopyMode copyMode, boolean createUnicodeFileNames, TSBCaseConversion caseConversion, boolean recursive) {
        // Enumerates the local entries under localPath that match localMask, creates the needed
        // remote directories, uploads each file, and deletes local copies by copy mode. A
        // directory skipped by the handler drops its whole subtree from the run. Handled failures
        // are raised together at the end unless error-handling ordinal 2 is set.
        TElVFSEntryInformationList items;
        TElStringList directoriesCreated, directoriesToEnsure, emptyDirectories;
        String currentRemoteFilePath;
        String currentRemoteFileName;
        String currentLocalFilePath;
        TSBBoolean skip;
        boolean anyFailed = false;
        boolean transferCompleted = false;
        int errorCode = 0;
        String message = "";

        TSBBoolean abort;
        UploadFilesNestedVars nestedVars;
        nestedVars = new UploadFilesNestedVars();
        nestedVars.hiddenFSAdapter = null;
        skip = new TSBBoolean();
        abort = new TSBBoolean();

        TSBBoolean.assign(false).fpcDeepCopy(skip);
        TSBBoolean.assign(false).fpcDeepCopy(abort);
        items = new TElVFSEntryInformationList();
        nestedVars.FSAdapter = currentFSAdapter();

        int enumResult;
        // Enumeration errors from the adapter are raised before any remote call.
        enumResult = nestedVars.FSAdapter.enumDirectoryEntries(localPath, localMask, recursive, items);
        if (enumResult != 0) {
            SBCustomFSAdapter.raiseVFSAdapterError(enumResult, localPath);
        }

        directoriesCreated = null;
        // Copy mode ordinal 2 defers local deletions until every upload has finished.
        if (copyMode.fpcOrdinal() == 2) {
            directoriesCreated = new TElStringList();
        }

        directoriesToEnsure = new TElStringList();
        emptyDirectories = new TElStringList();

        try {
            message = "";
            // With nothing to upload and FCopyEmptyDirs set, only the remote folder is created.
            if ((items.getCount() == 0) && (FCopyEmptyDirs)) {
                TSBBoolean.assign(false).fpcDeepCopy(skip);
                TSBBoolean.assign(false).fpcDeepCopy(abort);
                if (!(this.dirExists(remoteFolder))) {
                    this.conditionallyCreateRemoteDirectory(remoteFolder, skip, abort);
                }

                if (TSBBoolean.or(skip, abort)) {
                    return;
                }

            }

            for (int i = 0, last = items.getCount() - 1; i <= last; i++) {
                // This pass collects directories (file-type ordinal 2) only, each with a trailing
                // separator so that prefix tests match whole names.
                if (items.getItem(i).getFileType().fpcOrdinal() != 2) {
                    continue;
                }

                currentLocalFilePath = items.getItem(i).getFullName();

                if ((!SBStrUtils.stringEndsWith(currentLocalFilePath, ArrayHelper.charToString(nestedVars.FSAdapter.getPathSeparator()))) && (!SBStrUtils.stringEndsWith(currentLocalFilePath, ArrayHelper.charToString(nestedVars.FSAdapter.getPathSeparator2())))) {
                    // the concatenation result is written to the first element of the array
                    String[] concatenated = new String[1];
                    ArrayHelper.fillEmpty(concatenated, 0);
                    concatenated[0] = currentLocalFilePath;
                    ArrayHelper.concat(concatenated, currentLocalFilePath, ArrayHelper.charToString(nestedVars.FSAdapter.getPathSeparator()));
                    currentLocalFilePath = concatenated[0];
                }

                directoriesToEnsure.add(currentLocalFilePath);
            }

            // Keeps a directory when some entry's full name starts with it; a directory's own
            // entry has no trailing separator and does not count. "C:\d\a\" stays when
            // "C:\d\a\f.txt" is listed.
            if (!(getCopyEmptyDirs())) {
                // keeps only the directories that contain at least one entry
                for (int i = 0, last = directoriesToEnsure.getCount() - 1; i <= last; i++) {
                    for (int j = 0, lastItem = items.getCount() - 1; j <= lastItem; j++) {
                        if (SBStrUtils.stringIndexOf(items.getItem(j).getFullName(), directoriesToEnsure.getString(i)) == 1) {
                            emptyDirectories.add(directoriesToEnsure.getString(i));
                            break;
                        }

                    }

                }

            }

            TElStringList directoriesToTransfer;
            if (FCopyEmptyDirs) {
                directoriesToTransfer = directoriesToEnsure;
            } else {
                directoriesToTransfer = emptyDirectories;
            }

            currentRemoteFilePath = "";
            // Each directory's remote path is remoteFolder joined with the converted directory
            // name.
            for (int i = 0; i < directoriesToTransfer.getCount(); i++) {
                String directoryName = directoriesToTransfer.getString(i);
                if (caseConversion.fpcOrdinal() == 1) {
                    currentRemoteFileName = SBStrUtils.lowerCase(directoryName);
                } else if (caseConversion.fpcOrdinal() == 2) {
                    currentRemoteFileName = SBStrUtils.upperCase(directoryName);
                } else {
                    currentRemoteFileName = directoryName;
                }

                if (SBStrUtils.stringEndsWith(remoteFolder, "/")) {
                    String[] concatenated = new String[1];
                    ArrayHelper.fillEmpty(concatenated, 0);
                    concatenated[0] = currentRemoteFilePath;
                    ArrayHelper.concat(concatenated, remoteFolder, currentRemoteFileName);
                    currentRemoteFilePath = concatenated[0];
                } else {
                    String[] concatenated = new String[1];
                    ArrayHelper.fillEmpty(concatenated, 0);
                    concatenated[0] = currentRemoteFilePath;
                    String[] parts = new String[3];
                    ArrayHelper.fillEmpty(parts, 0);
                    parts[0] = remoteFolder;
                    parts[1] = "/";
                    parts[2] = currentRemoteFileName;
                    ArrayHelper.concatAll(concatenated, parts);
                    currentRemoteFilePath = concatenated[0];
                }

                // Local separators are replaced by "/" for the remote path.
                if (nestedVars.FSAdapter.getPathSeparator() != '/') {
                    currentRemoteFilePath = SBStrUtils.stringReplace(currentRemoteFilePath, ArrayHelper.charToString(nestedVars.FSAdapter.getPathSeparator()), "/");
                }

                TSBBoolean.assign(false).fpcDeepCopy(skip);
                TSBBoolean.assign(false).fpcDeepCopy(abort);
                if (!(this.dirExists(currentRemoteFilePath))) {
                    this.conditionallyCreateRemoteDirectory(currentRemoteFilePath, skip, abort);
                }

                // An abort ends the whole method before any file is sent; the finally block still
                // frees the lists.
                if (TSBBoolean.assign(abort)) {
                    return;
                }

                if (TSBBoolean.assign(skip)) {
                    // entries and subdirectories of a skipped directory are not transferred
                    int k = 0;
                    // Removes every entry under the skipped directory so that its files are not
                    // uploaded.
                    while (k < items.getCount()) {
                        if (!elementBelongsToSubtree(nestedVars, items.getItem(k), directoryName)) {
                            k++;
                        } else {
                            items.remove(k);
                        }
                    }

                    int j = i + 1;
                    // Later directories under the skipped one are dropped too; the index stays put
                    // after each removal.
                    while (j < directoriesToTransfer.getCount()) {
                        if (!directoryElementBelongsToSubtree(nestedVars, directoriesToTransfer.getString(j), directoryName)) {
                            j++;
                        } else {
                            directoriesToTransfer.removeAt(j);
                        }
                    }
                }

            }

            int lastIndex = items.getCount() - 1;
            currentLocalFilePath = "";
            message = "";
            transferCompleted = false;
            errorCode = 0;
            anyFailed = false;
            for (int i = 0; i <= lastIndex; i++) {
                // Directories were handled in the previous pass, so only files are uploaded here.
                if (items.getItem(i).getFileType().fpcOrdinal() == 2) {
                    continue;
                }

                String entryName = items.getItem(i).getFullName();
                if (caseConversion.fpcOrdinal() == 1) {
                    currentRemoteFileName = SBStrUtils.lowerCase(entryName);
                } else if (caseConversion.fpcOrdinal() == 2) {
                    currentRemoteFileName = SBStrUtils.upperCase(entryName);
                } else {
                    currentRemoteFileName = entryName;
                }

                if (SBStrUtils.stringEndsWith(remoteFolder, "/")) {
                    String[] concatenated = new String[1];
                    ArrayHelper.fillEmpty(concatenated, 0);
                    concatenated[0] = currentRemoteFilePath;
                    ArrayHelper.concat(concatenated, remoteFolder, currentRemoteFileName);
                    currentRemoteFilePath = concatenated[0];
                } else {
                    String[] concatenated = new String[1];
                    ArrayHelper.fillEmpty(concatenated, 0);
                    concatenated[0] = currentRemoteFilePath;
                    String[] parts = new String[3];
                    ArrayHelper.fillEmpty(parts, 0);
                    parts[0] = remoteFolder;
                    parts[1] = "/";
                    parts[2] = currentRemoteFileName;
                    ArrayHelper.concatAll(concatenated, parts);
                    currentRemoteFilePath = concatenated[0];
                }

                if (nestedVars.FSAdapter.getPathSeparator() != '/') {
                    currentRemoteFilePath = SBStrUtils.stringReplace(currentRemoteFilePath, ArrayHelper.charToString(nestedVars.FSAdapter.getPathSeparator()), "/");
                }

                TSBBoolean.assign(false).fpcDeepCopy(skip);
                TSBBoolean.assign(false).fpcDeepCopy(abort);
                // Avoids a doubled separator when localPath already ends with one.
                if ((localPath == null ? 0 : localPath.length()) > 0 && nestedVars.FSAdapter.getPathSeparator() == localPath.charAt(localPath.length() - 1)) {
                    String[] concatenated = new String[1];
                    ArrayHelper.fillEmpty(concatenated, 0);
                    concatenated[0] = currentLocalFilePath;
                    ArrayHelper.concat(concatenated, localPath, entryName);
                    currentLocalFilePath = concatenated[0];
                } else {
                    String[] concatenated = new String[1];
                    ArrayHelper.fillEmpty(concatenated, 0);
                    concatenated[0] = currentLocalFilePath;
                    String[] parts = new String[3];
                    ArrayHelper.fillEmpty(parts, 0);
                    parts[0] = localPath;
                    parts[1] = ArrayHelper.charToString(nestedVars.FSAdapter.getPathSeparator());
                    parts[2] = entryName;
                    ArrayHelper.concatAll(concatenated, parts);
                    currentLocalFilePath = concatenated[0];
                }

                // The remote path goes in the source slot and the local path in the destination
                // slot of the event.
                doFileOperation(TSBSftpFileOperation.sfoUploadFile, currentRemoteFilePath, currentLocalFilePath, skip, abort);
                if (TSBBoolean.assign(abort)) {
                    return;
                }

                // A skipped file gets no result event.
                if (!(TSBBoolean.not(skip))) {
                    continue;
                }

                try {
                    // aMultiFile is true, so a cancelled remote mkdir arrives as the internal
                    // exception caught below.
                    internalUploadFile(currentLocalFilePath, currentRemoteFilePath, transferMode, -1L, true);
                    transferCompleted = false;
                }
                catch (EElInternalMultipleFileOperationCancellationException eX) {
                    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
                        SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, "SFTPClient", "SBSimpleSftp", "TElSimpleSFTPClient", "UploadFiles", eX);
                    }
                    // The internal cancellation ends the batch quietly after logging.
                    return;
                }
                catch (Exception eX) {
                    // Ordinal 1, or a rethrow request from the default handler, ends the batch
                    // with the first failure.
                    if ((getOperationErrorHandling().fpcOrdinal() == 1) || (SBBaseClasses.defaultExceptionHandler(eX))) {
                        throw eX;
                    }
                    TElDumper dumper = SBDumper.Dumper;
                    if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) {
                        SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, "SFTPClient", "SBSimpleSftp", "TElSimpleSFTPClient", "UploadFiles", eX);
                    }
                    message = eX.getMessage();
                    if (!(eX instanceof EObnoRixError)) {
                        errorCode = -1;
                    } else {
                        errorCode = ((EObnoRixError) eX).getErrorCode();
                    }

                    // transferCompleted is true after a failure, and that skips the deletion step
                    // for this file.
                    transferCompleted = true;
                    anyFailed = true;
                }

                TSBBoolean.assign(false).fpcDeepCopy(abort);
                // a pending client error code 120837 also marks the file as failed
                if (FErrorCode == 120837) {
                    errorCode = FErrorCode;
                    transferCompleted = true;
                }

                if (transferCompleted) {
                    String[] concatenated = new String[1];
                    ArrayHelper.fillEmpty(concatenated, 0);
                    concatenated[0] = "";
                    String[] parts = new String[3];
                    ArrayHelper.fillEmpty(parts, 0);
                    parts[0] = localPath;
                    parts[1] = ArrayHelper.charToString(nestedVars.FSAdapter.getPathSeparator());
                    parts[2] = entryName;
                    ArrayHelper.concatAll(concatenated, parts);
                    doFileOperationResult(TSBSftpFileOperation.sfoUploadFile, currentRemoteFilePath, concatenated[0], errorCode, message, abort);
                } else {
                    String[] concatenated = new String[1];
                    ArrayHelper.fillEmpty(concatenated, 0);
                    concatenated[0] = "";
                    String[] parts = new String[3];
                    ArrayHelper.fillEmpty(parts, 0);
                    parts[0] = localPath;
                    parts[1] = ArrayHelper.charToString(nestedVars.FSAdapter.getPathSeparator());
                    parts[2] = entryName;
                    ArrayHelper.concatAll(concatenated, parts);
                    doFileOperationResult(TSBSftpFileOperation.sfoUploadFile, currentRemoteFilePath, concatenated[0], 0, "", abort);
                }

                if (TSBBoolean.assign(abort)) {
                    return;
                }

                if (transferCompleted) {
                    continue;
                }

                // Files uploaded in deferred mode are queued under their local path for deletion
                // after the loop.
                if (copyMode.fpcOrdinal() == 2) {
                    String[] concatenated = new String[1];
                    ArrayHelper.fillEmpty(concatenated, 0);
                    concatenated[0] = "";
                    String[] parts = new String[3];
                    ArrayHelper.fillEmpty(parts, 0);
                    parts[0] = localPath;
                    parts[1] = ArrayHelper.charToString(nestedVars.FSAdapter.getPathSeparator());
                    parts[2] = entryName;
                    ArrayHelper.concatAll(concatenated, parts);
                    directoriesCreated.add(concatenated[0]);
                    continue;
                }

                // Only copy-mode ordinal 1 deletes the local file right away; other modes keep it.
                if (copyMode.fpcOrdinal() != 1) {
                    continue;
                }

                String[] concatenated = new String[1];
                ArrayHelper.fillEmpty(concatenated, 0);
                concatenated[0] = "";
                String[] parts = new String[3];
                ArrayHelper.fillEmpty(parts, 0);
                parts[0] = localPath;
                parts[1] = ArrayHelper.charToString(nestedVars.FSAdapter.getPathSeparator());
                parts[2] = entryName;
                ArrayHelper.concatAll(concatenated, parts);
                boolean[] failedRef = {anyFailed};
                boolean[] completedRef = {transferCompleted};
                int[] errorCodeRef = {errorCode};
                String[] messageRef = new String[1];
                ArrayHelper.fillEmpty(messageRef, 0);
                messageRef[0] = message;
                // anyFailed goes into the ErrorIsHandled slot and transferCompleted into IsError,
                // so a failed deletion also makes the run fail at the end.
                postTransferDeleteLocalFile(nestedVars.FSAdapter, concatenated[0], failedRef, completedRef, errorCodeRef, messageRef, skip, abort);
                anyFailed = failedRef[0];
                transferCompleted = completedRef[0];
                errorCode = errorCodeRef[0];
                message = messageRef[0];
                if (TSBBoolean.assign(abort)) {
                    return;
                }

            }

            // Deferred deletions run only after every upload in the run has finished.
            if (copyMode.fpcOrdinal() == 2) {
                for (int i = 0, last = directoriesCreated.getCount() - 1; i <= last; i++) {
                    boolean[] failedRef = {anyFailed};
                    boolean[] completedRef = {transferCompleted};
                    int[] errorCodeRef = {errorCode};
                    String[] messageRef = new String[1];
                    ArrayHelper.fillEmpty(messageRef, 0);
                    messageRef[0] = message;
                    postTransferDeleteLocalFile(nestedVars.FSAdapter, directoriesCreated.getString(i), failedRef, completedRef, errorCodeRef, messageRef, skip, abort);
                    anyFailed = failedRef[0];
                    transferCompleted = completedRef[0];
                    errorCode = errorCodeRef[0];
                    message = messageRef[0];
                    if (TSBBoolean.assign(abort)) {
                        return;
                    }

                }

            }

        }
        finally {
            // The lists are released even on the early returns above.
            SBUtils.freeAndNil(new Object[]{items});
            SBUtils.freeAndNil(new Object[]{directoriesToEnsure});
            SBUtils.freeAndNil(new Object[]{emptyDirectories});
            if (copyMode.fpcOrdinal() == 2) {
                SBUtils.freeAndNil(new Object[]{directoriesCreated});
            }
        }

        // Handled failures are raised together after the loop, with the last code and message,
        // unless error-handling ordinal 2 is selected.
        if (anyFailed && getOperationErrorHandling().fpcOrdinal() != 2) {
            throw new EElSimpleSFTPClientError(errorCode, message, errorCode);
        }

    }
	/**
	 * Uploads files from a local folder to a remote folder on SFTP server, keeping the local files.
	 *
	 * @param localPath The path to the local files to upload.
	 * @param remotePath The remote file (or folder) to upload files to.
	 * @param mask The mask to filter local files by.
	 * @param mode The way to deal with existing files.
	 * @param recursive Whether to upload files of subfolders as well.
	 * @param nameConversion The means of case conversion to be applied to the files being uploaded.
	 * @param textMode Whether the files should be handled in ASCII mode.
	 */
	public final void uploadFiles(String localPath, String remotePath, String mask, TSBFileTransferMode mode, boolean recursive, TSBCaseConversion nameConversion, boolean textMode) {
		// Reorders to the main overload's parameters; textMode goes into the
		// createUnicodeFileNames slot.
		uploadFiles(localPath, mask, remotePath, mode, TSBFileCopyMode.fcmCopy, textMode, nameConversion, recursive);
	}

	/**
	 * Uploads files from a local folder to a remote folder on SFTP server.
	 *
	 * @param localPath The path to the local files to upload.
	 * @param remotePath The remote file (or folder) to upload files to.
	 * @param mask The mask to filter local files by.
	 * @param mode The way to deal with existing files.
	 * @param recursive Whether to upload files of subfolders as well.
	 * @param nameConversion The means of case conversion to be applied to the files being uploaded.
	 * @param textMode Whether the files should be handled in ASCII mode.
	 * @param deleteOnCompletion Whether to delete the local files after uploading.
	 */
	public final void uploadFiles(String localPath, String remotePath, String mask, TSBFileTransferMode mode, boolean recursive, TSBCaseConversion nameConversion, boolean textMode, boolean deleteOnCompletion) {
		// deleteOnCompletion selects between the plain copy mode and the delete-on-completion copy
		// mode.
		uploadFiles(localPath, mask, remotePath, mode, !deleteOnCompletion ? TSBFileCopyMode.fcmCopy : TSBFileCopyMode.fcmCopyAndDeleteOnCompletion, textMode, nameConversion, recursive);
	}

	/**
	 * Uploads an arbitrary stream to the SFTP server.
	 *
	 * @param input The stream to upload.
	 * @param remoteFile The file to upload the stream to.
	 * @param mode The way to deal with existing files.
	 */
	public final void uploadStream(TElStream input, String remoteFile, TSBFileTransferMode mode) {
		// Sends -1 as the start position.
		uploadStream(input, remoteFile, mode, -1);
	}

	/**
	 * Uploads an arbitrary stream to the SFTP server.
	 *
	 * @param input The stream to upload.
	 * @param remoteFile The file to upload the stream to.
	 * @param mode The way to deal with existing files.
	 * @param size The upload size, -1 if not set.
	 */
	public final void uploadStream(TElStream input, String remoteFile, TSBFileTransferMode mode, long size) {
		// size arrives as aStartPosition, which resume mode uses as its offset and the other modes
		// ignore.
		internalUploadStream(input, remoteFile, mode, size, false);
	}

	/**
	 * Uploads an arbitrary stream to the SFTP server.
	 *
	 * @param input The stream to upload.
	 * @param remoteFile The file to upload the stream to.
	 * @param synchronous True if blocking behavior is in effect; False otherwise.
	 */
	public final void uploadStream(TElStream input, String remoteFile, boolean synchronous) {
		// With synchronous true the stream is written sequentially from offset 0 into a newly
		// opened remote file, without mode checks or directory creation. With false it becomes an
		// overwrite upload through internalUploadStream.
		TSBBoolean cancel = new TSBBoolean();
		byte[] buf = new byte[0];
		if (synchronous) {
			int realBlock = FDefaultTransferBlock;
			if (realBlock == 0) {
				realBlock = this.getRealUploadBlockSize();
			}

			try {
				// write | create | truncate, plus the text flag in ASCII mode
				int flags;
				if (!FASCIIMode) {
					flags = 26;
				} else {
					flags = 90;
				}
				if (!FUseTruncateFlagOnUpload) {
					flags = flags & ~0x10;
				}

				byte[] handle;
				try {
					handle = this.openFile(remoteFile, flags, null);
				} catch (EElSFTPError e) {
					// Only "no such file" (status 2) leads to the remove-and-retry path; any other
					// open error propagates.
					if (e.getErrorCode() != 2) {
						throw e;
					}
					TElDumper dumper = SBDumper.Dumper;
					if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) {
						SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, "SFTPClient",
								"SBSimpleSftp", "TElSimpleSFTPClient", "UploadStream", e);
					}
					// remove an existing file and retry with exclusive creation
					if (this.fileExists(remoteFile)) {
						this.removeFile(remoteFile);
					}
					// Flag 32 is added on the retry.
					handle = this.openFile(remoteFile, flags | 0x20, null);
				}

				FUploading = true;
				try {
					if ((handle != null ? handle.length : 0) != 0) {
						FCurrUploadDelta = 0;
						FCurrUploadOffset = 0;
						try {
							FTotalUploadSize = input.getLength();
						} catch (Exception e) {
							if (SBBaseClasses.defaultExceptionHandler(e)) {
								throw e;
							}
							FTotalUploadSize = -1;
						}
						// The buffer is sized once to the block size and reused.
						buf = (byte[]) ArrayHelper.resizeArray(buf, new byte[realBlock], false, true);

						TSBBoolean.assign(false).fpcDeepCopy(cancel);
						this.doProgress(FTotalUploadSize, 0, cancel);
						if (TSBBoolean.assign(cancel)) {
							throw new EElOperationCancelledError("Synchronous operation has been cancelled");
						}

						long offset = 0;
						while (true) {
							int readAmount;
							try {
								readAmount = input.read(buf, 0, realBlock);
							} catch (Exception e) {
								if (SBBaseClasses.defaultExceptionHandler(e)) {
									throw e;
								}
								readAmount = 0;
							}
							if (readAmount > 0) {
								this.write(handle, offset, buf, 0, readAmount);
								offset += readAmount;
								FCurrUploadOffset += readAmount;
							}
							long totalSize = FTotalUploadSize;
							// Both branches stop on a zero-length read, whether the total is known
							// or not.
							if (totalSize == -1 && readAmount == 0 || totalSize >= 0 && readAmount == 0) {
								break;
							}
							TSBBoolean.assign(false).fpcDeepCopy(cancel);
							this.doProgress(FTotalUploadSize, offset, cancel);
							if (TSBBoolean.assign(cancel)) {
								throw new EElOperationCancelledError("Synchronous operation has been cancelled");
							}
						}

						// Text uploads are finalized before the handle is closed.
						if (FASCIIMode) {
							this.finalizeTextWrite(handle);
						}
					}
				} finally {
					FUploading = false;
					// Same close rule as the other transfer paths.
					if (this.getActive()
							&& (!this.getUseInternalSocket() || this.getUseInternalSocket() && FSocket.getState() == 4)) {
						this.closeHandle(handle);
					}
				}
			} finally {
				byte[][] released = new byte[1][];
				ArrayHelper.initArray(released, 0);
				released[0] = buf;
				SBUtils.releaseArray(released);
			}
			return;
		}
		uploadStream(input, remoteFile, TSBFileTransferMode.ftmOverwrite, -1L);
	}

	/**
	 * Waits for the pending keep-alive operation to complete.
	 */
	public final void waitKeepAliveComplete() {
		// Blocks until no keep-alive is running; returns at once when none started.
		FKeepInProgressEvent.waitOne();
	}

	/**
	 * Writes the specified data to a remote file.
	 *
	 * @param handle The file handle obtained via openFile.
	 * @param offset The starting offset to write data from.
	 * @param data The data being written.
	 */
	public final void write(byte[] handle, long offset, byte[] data) {
		// Splits data into blocks of FDefaultTransferBlock bytes, or getRealUploadBlockSize when
		// that is 0. Each block is sent under its own lock acquisition, so keep-alives can run
		// between them. For example, 300000 bytes in 100000-byte blocks become three writes at
		// offset, offset+100000 and offset+200000. Null or empty data sends nothing.
		byte[] buf = new byte[0];
		int realBlock = FDefaultTransferBlock;
		if (realBlock == 0) {
			realBlock = this.getRealUploadBlockSize();
		}

		// The delta restarts at zero for each call; handleSftpProgress adds it to
		// FCurrUploadOffset.
		FCurrUploadDelta = 0;
		int dataLen;
		if (data != null) {
			dataLen = data.length;
		} else {
			dataLen = 0;
		}
		try {
			int startAt = 0;
			while (dataLen > startAt) {
				int readAmount = (int) SBUtils.min((long) (dataLen - startAt), (long) realBlock);
				// The buffer is resized to the exact chunk length, since writeSync sends the whole
				// array.
				buf = (byte[]) ArrayHelper.resizeArray(buf, new byte[readAmount], false, true);

				SBUtils.sbMove(data, startAt, buf, 0, readAmount);
				this.FSR.waitToWrite();
				try {
					FWriteOpInProgress = true;
					this.FLastOpTick = (int)SBUtils.getTickCount();
					this.FSFTPClient.writeSync(handle, offset, buf);
				} finally {
					FWriteOpInProgress = false;
					this.FSR.done();
				}

				startAt += readAmount;
				offset += readAmount;
				// The delta grows after each block, so progress events during the next block count
				// the bytes already sent.
				FCurrUploadDelta += readAmount;
			}

		} finally {
			byte[][] released = new byte[1][];
			ArrayHelper.initArray(released, 0);
			released[0] = buf;
			SBUtils.releaseArray(released);
		}
		
	}

	/**
	 * Writes the specified data to a remote file.
	 *
	 * @param handle The file handle obtained via openFile.
	 * @param offset The starting offset to write data from.
	 * @param data The data being written.
	 * @param startIndex The zero-based position in data the data start from.
	 * @param dataSize The size (in bytes) of data being uploaded.
	 */
	public final void write(byte[] handle, long offset, byte[] data, int startIndex, int dataSize) {
		// Same chunking as the other write, for dataSize bytes of data starting at startIndex; a
		// zero or negative size sends nothing.
		byte[] buf = new byte[0];
		try {
			int realBlock = FDefaultTransferBlock;
			if (realBlock == 0) {
				realBlock = this.getRealUploadBlockSize();
			}

			FCurrUploadDelta = 0;
			int writeSize = 0;
			while (dataSize > 0) {
				int readAmount = (int) SBUtils.min((long) dataSize, (long) realBlock);
				buf = (byte[]) ArrayHelper.resizeArray(buf, new byte[readAmount], false, true);

				// writeSize tracks how much of the slice has been consumed, so each chunk is taken
				// from startIndex + writeSize.
				SBUtils.sbMove(data, startIndex + writeSize, buf, 0, readAmount);
				this.FSR.waitToWrite();
				try {
					FWriteOpInProgress = true;
					this.FLastOpTick = (int)SBUtils.getTickCount();
					this.FSFTPClient.writeSync(handle, offset, buf);
				} finally {
					FWriteOpInProgress = false;
					this.FSR.done();
				}

				writeSize += readAmount;
				offset += readAmount;
				FCurrUploadDelta += readAmount;
				dataSize -= readAmount;
			}
		} finally {
			byte[][] released = new byte[1][];
			ArrayHelper.initArray(released, 0);
			released[0] = buf;
			SBUtils.releaseArray(released);
		}				
	}
}
