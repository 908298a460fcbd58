package obnorix.SFTPClient;
import runtime.ArrayHelper;
import obnorix.Base.EElOperationCancelledError;
import obnorix.Base.ManualResetEvent;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBDumper;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDumper;
import obnorix.Base.TElSharedResource;
import obnorix.Base.TElStream;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBCaseConversion;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBFileCopyMode;
import obnorix.Base.TSBFileTransferMode;
import obnorix.SFTPCommon.EElSFTPError;
import obnorix.SSHClient.TElSSHBaseClient;

/**
 * A basic SFTP client.
 */
public class TElSimpleSFTPClient extends TElSSHBaseClient 
{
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
		uploadFiles(localPath, remotePath, mask, mode, TSBFileCopyMode.fcmCopy, recursive, nameConversion, textMode);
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
		uploadFiles(localPath, remotePath, mask, mode, !deleteOnCompletion ? TSBFileCopyMode.fcmCopy : TSBFileCopyMode.fcmCopyAndDeleteOnCompletion, recursive, nameConversion, textMode);
	}

	/**
	 * Uploads an arbitrary stream to the SFTP server.
	 *
	 * @param input The stream to upload.
	 * @param remoteFile The file to upload the stream to.
	 * @param mode The way to deal with existing files.
	 */
	public final void uploadStream(TElStream input, String remoteFile, TSBFileTransferMode mode) {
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
		// In synchronous mode the stream is written block by block through write(), with progress
		// reported and cancellation checked between blocks. Otherwise the upload is delegated in
		// overwrite mode with an unknown size.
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
				// Without the truncate bit, bytes of an existing remote file beyond the uploaded
				// length are left in place.
				if (!FUseTruncateFlagOnUpload) {
					flags = flags & ~0x10;
				}

				byte[] handle;
				try {
					handle = this.openFile(remoteFile, flags, null);
				} catch (EElSFTPError e) {
					// Only error code 2 takes the remove-and-recreate path; any other error
					// propagates unchanged.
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
					// A failure of this second open is not caught and reaches the caller.
					handle = this.openFile(remoteFile, flags | 0x20, null);
				}

				FUploading = true;
				try {
					// A null or empty handle skips the transfer, but the finally block below still
					// runs.
					if ((handle != null ? handle.length : 0) != 0) {
						FCurrUploadDelta = 0;
						FCurrUploadOffset = 0;
						try {
							// If the length cannot be read and the handler does not rethrow, -1
							// marks the total size as unknown for progress.
							FTotalUploadSize = input.getLength();
						} catch (Exception e) {
							if (SBBaseClasses.defaultExceptionHandler(e)) {
								throw e;
							}
							FTotalUploadSize = -1;
						}
						// The buffer is allocated once at block size and reused for every read.
						buf = (byte[]) ArrayHelper.resizeArray(buf, new byte[realBlock], false, true);

						// cancel is reset before each doProgress call so that an earlier true
						// value does not carry over.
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
								// A swallowed read error is treated as end of stream, so the
								// upload stops with what was already written.
								readAmount = 0;
							}
							if (readAmount > 0) {
								this.write(handle, offset, buf, 0, readAmount);
								offset += readAmount;
								FCurrUploadOffset += readAmount;
							}
							long totalSize = FTotalUploadSize;
							// The loop stops at the first zero-byte read whether or not the total
							// size is known. The reported length never ends it early.
							if (totalSize == -1 && readAmount == 0 || totalSize >= 0 && readAmount == 0) {
								break;
							}
							TSBBoolean.assign(false).fpcDeepCopy(cancel);
							this.doProgress(FTotalUploadSize, offset, cancel);
							if (TSBBoolean.assign(cancel)) {
								throw new EElOperationCancelledError("Synchronous operation has been cancelled");
							}
						}

						// The text write is finalized after the last block and before the handle
						// is closed.
						if (FASCIIMode) {
							this.finalizeTextWrite(handle);
						}
					}
				} finally {
					FUploading = false;
					// The handle is closed only while the session is active and, when the internal
					// socket is used, only while its state is 4.
					if (this.getActive()
							&& (!this.getUseInternalSocket() || this.getUseInternalSocket() && FSocket.getState() == 4)) {
						this.closeHandle(handle);
					}
				}
			} finally {
				// buf is released in a finally block, so it is also released after cancellation or
				// errors.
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
		byte[] buf = new byte[0];
		int realBlock = FDefaultTransferBlock;
		if (realBlock == 0) {
			realBlock = this.getRealUploadBlockSize();
		}

		// FCurrUploadDelta counts only the bytes written by this call.
		FCurrUploadDelta = 0;
		int dataLen;
		// Null data is treated as empty, so nothing is written.
		if (data != null) {
			dataLen = data.length;
		} else {
			dataLen = 0;
		}
		try {
			int startAt = 0;
			// The data is split into chunks of at most realBlock bytes. For example, 10000 bytes
			// with a block of 4096 give 4096, 4096 and 1808 at offset, offset+4096 and
			// offset+8192.
			while (dataLen > startAt) {
				int readAmount = (int) SBUtils.min((long) (dataLen - startAt), (long) realBlock);
				buf = (byte[]) ArrayHelper.resizeArray(buf, new byte[readAmount], false, true);

				SBUtils.sbMove(data, startAt, buf, 0, readAmount);
				// Each chunk holds FSR while it is written. FWriteOpInProgress and FLastOpTick are
				// set under it, and the finally releases it even if writeSync throws.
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
		byte[] buf = new byte[0];
		try {
			int realBlock = FDefaultTransferBlock;
			if (realBlock == 0) {
				realBlock = this.getRealUploadBlockSize();
			}

			FCurrUploadDelta = 0;
			int writeSize = 0;
			// A dataSize of zero or less writes nothing. Chunks are copied from data starting at
			// startIndex.
			while (dataSize > 0) {
				int readAmount = (int) SBUtils.min((long) dataSize, (long) realBlock);
				buf = (byte[]) ArrayHelper.resizeArray(buf, new byte[readAmount], false, true);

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

	// protected section
	protected long FCurrUploadDelta;
	protected long FCurrUploadOffset;
	protected long FTotalUploadSize;
	protected obnorix.SFTPClient.TElSftpClient FSFTPClient;
	protected boolean FUploading;
	protected boolean FASCIIMode;
	protected TElSharedResource FSR;
	protected ManualResetEvent FKeepInProgressEvent;
	protected int FDefaultTransferBlock;
	protected boolean FUseTruncateFlagOnUpload;
	protected boolean FWriteOpInProgress;
}
