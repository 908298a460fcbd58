package obnorix.SFTP.Client;

import support.ArrayHelper;

import obnorix.Base.ArrayList;
import obnorix.Base.EElOperationCancelledError;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElBuiltinExpressionEvaluator;
import obnorix.Base.TElSharedResource;
import obnorix.Base.TElStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TElStringTokenizer;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBCaseConversion;
import obnorix.Base.TSBFileCopyMode;
import obnorix.Base.TSBFileTransferMode;
import obnorix.SFTP.TElSftpFileInfo;
import obnorix.SFTP.TElSftpOperation;
import obnorix.SSH.Client.TElSSHBaseClient;

/**
 * The TElSimpleSFTPClient class implements SSH File Transfer Protocol.
 */
public class TElSimpleSFTPClient extends TElSSHBaseClient
{
	protected TElSftpClient FSFTPClient;
	protected TElSftpOperation FCurOp;
	protected long FCurrDownloadOffset;
	protected TElStream FDownloadStream;
	protected long FTotalDownloadSize;
	protected long FCurrUploadDelta;
	protected boolean FASCIIMode;
	protected boolean FDownloading;
	protected TElSharedResource FSR;
	protected int FDefaultTransferBlock;
	protected boolean FWriteOpInProgress;
	
	
	/**
	 * Transfers a local file to the remote server.
	 * @param localFile Local file name to upload.
	 * @param remoteFile Remote file name where to upload file.
	 * @param mode Transfer mode.
	 */
	public final void uploadFile(String localFile, String remoteFile, TSBFileTransferMode mode)
			
	{
	    // An offset of -1 is passed on to the full overload.
	    uploadFile(localFile, remoteFile, mode, -1);
	}
	
	/**
	 * Transfers a stream to the remote server.
	 * @param stream Stream to upload.
	 * @param remoteFile Remote file name where to upload file.
	 * @param mode Transfer mode.
	 * @param offset Offset passed on to the upload.
	 */
	public final void uploadStream(TElStream stream, String remoteFile, TSBFileTransferMode mode, long offset)
			
	{
	    internalUploadStream(stream, remoteFile, mode, offset, false);
	}

	
	/**
	 * Writes data to a remote file.
	 * @param handle Remote file handle.
	 * @param offset Offset in remote file to start writing from.
	 * @param buffer Data that needs to be written.
	 * @param start Offset in buffer to start reading from.
	 * @param length Number of bytes to write.
	 */
	public final void write(byte [] handle, long offset, byte[] buffer, int start, int length)
			
	{
		byte [] buffer1 = new byte[0];
		int chunkSize = FDefaultTransferBlock;
		// A zero default block means the client's own upload block size is used.
		if (chunkSize == 0)
		{
			chunkSize = getRealUploadBlockSize();
		}

		// Counts only the bytes sent by this call; a zero or negative length sends nothing and
		// leaves it at 0.
		FCurrUploadDelta = 0;
		int curPtr = 0;
		try
		{
			while (length > 0)
			{
				// Each pass sends at most chunkSize bytes; with 100000 bytes and a 32768 block
				// that is three full chunks and a final 1696-byte one.
				int bytesNow = (int)SBUtils.min(length, chunkSize);
				// The scratch buffer is resized to exactly bytesNow because the whole buffer is
				// sent, so a shorter last chunk must not carry leftover bytes.
				buffer1 = (byte[]) ArrayHelper.resize(buffer1, new byte[bytesNow], false, true);
				SBBufferUtils.sbMove(buffer, start + curPtr, buffer1, 0, bytesNow);
				// Every chunk is written while holding the shared resource, and the in-progress
				// flag is cleared and the resource released even if writeSync throws.
				FSR.waitToWrite();
				try
				{
					FWriteOpInProgress = true;
					FLastOpTick = (int )SBDateUtils.getTickCount();
					FSFTPClient.writeSync(handle, offset, buffer1);
				}
				finally
				{
					FWriteOpInProgress = false;
					FSR.done();
				}
				offset = offset + bytesNow;
				curPtr += bytesNow;
				FCurrUploadDelta += bytesNow;
				length -= bytesNow;
			}
		}
		finally
		{
			// The scratch buffer is released whether or not the loop finished.
			byte[][] bufferRef = new byte[1][];
			ArrayHelper.initByteArrays(bufferRef, 0);
			bufferRef[0] = buffer1;
			SBUtils.releaseArray(bufferRef);
		}
	}
	
	/**
	 * Transfers a remote file to the local host.
	 * @param remoteFile Remote file name to download.
	 * @param localFile Local file name where to download.
	 * @param mode Transfer mode.
	 */
	public final void downloadFile(String remoteFile, String localFile, TSBFileTransferMode mode, long offset)
			
	{
	    internalDownloadFile(remoteFile, localFile, mode, offset, false);
	}
	
	/**
	 * Transfers a set of remote files to the local host, optionally using recursion.
	 * @param sourceRoot The starting point of the downloaded files.
	 * @param targetRoot Local file name where to download.
	 * @param mask The mask to select files.
	 * @param downloadMode Transfer mode.
	 * @param recursive Specifies whether or not to download files located in subdirectories.
	 * @param caseConversion Determines how to covert filenames of the downloaded files.
	 * @param createSubdirectories If set, the files being downloaded will also have their relative paths preserved.
	 * @param deleteAfterDownload If set, the files are copied with deletion on completion.
	 */
	public final void downloadFiles(String sourceRoot, String targetRoot, String mask, TSBFileTransferMode downloadMode, boolean recursive, TSBCaseConversion caseConversion, boolean createSubdirectories, boolean deleteAfterDownload)
			
	{
		// The delete flag is turned into the copy mode of the general overload.
		downloadFiles(sourceRoot, targetRoot, mask, downloadMode, (!deleteAfterDownload) ? TSBFileCopyMode.fcmCopy : TSBFileCopyMode.fcmCopyAndDeleteOnCompletion, recursive, caseConversion, createSubdirectories);		   
	}
	
	/**
	 * Downloads a remote file to a stream.
	 * @param remoteFile Name of the file to download from the server.
	 * @param stream Stream where to put downloaded file.
	 * @param synchronous Whether to read the file block by block with synchronous requests.
	 */
	public final void downloadStream(String remoteFile, TElStream stream, boolean synchronous)
			
	{
		// if the flag is false, use the regular stream download,
		// otherwise read the file block by block
		
		if (!synchronous)
		{
			downloadStream(remoteFile, stream, TSBFileTransferMode.ftmOverwrite, -1);
		}
		else
		{
			// A total of -1 is what doProgress receives, as the size is not known here.
			FTotalDownloadSize = -1;
	
			FErrorCode = 0;
	
			int fileOpenMode;
			if (!FASCIIMode)
				fileOpenMode = 0;
			else
				fileOpenMode = 64;
			
			byte[] handle = openFile(remoteFile, fileOpenMode | 1, null);
	
			boolean v = false;
			int i = 0;
			int pipelineLength = getPipelineLength();
			v = getAutoAdjustTransferBlock();
			// Block-by-block reading runs with a pipeline of one and a fixed block size; the
			// previous settings are saved above and restored in the finally block, also after a
			// cancel or an error.
			setPipelineLength(1);
			setAutoAdjustTransferBlock(false);
	
			try
			{
				FDownloading = true;
				
				// The target stream and the offset are set before any read, and the offset is
				// updated after each one, as readSync gets no buffer of its own.
				FDownloadStream = stream;
	
				FCurrDownloadOffset = 0;
	
				// A null or empty handle skips reading entirely and raises no error here.
				if (handle != null)
					if (handle.length != 0)
					{
						TSBBoolean cancel = new TSBBoolean();
	
						TSBBoolean.assign(false).fpcDeepCopy(cancel);
	
						// Progress is reported once before the first read; a cancel at this point
						// throws, and the finally block still closes the handle.
						doProgress(FTotalDownloadSize, 0, cancel);
	
						if (!TSBBoolean.assign(cancel))
						{
							FCurOp = TElSftpOperation.soRead;
	
							if (fileOpenMode == 64)
							{
								long offset = 0;
								long bytesNow = 0;
								long bytesLeft = -1;
	
								while (true)
								{
	                                if (FDefaultTransferBlock != 0)
	                                {
	                                    bytesNow = SBUtils.min(bytesLeft, FDefaultTransferBlock);
	                                }
	                                else
	                                {
	                                    bytesNow = SBUtils.min(bytesLeft, 32768L);
	                                }
									
									
									FSR.waitToWrite();
									try
									{
										FCurOp = TElSftpOperation.soRead;
										i = FSFTPClient.readSync(handle, offset, null, 0, (int)bytesNow);
									}
									finally
									{
										FSR.done();
									}
									offset += FSFTPClient.getLastReadCount();
									bytesLeft -= FSFTPClient.getLastReadCount();
									FCurrDownloadOffset = offset;
									// A read returning 0 ends the download.
									if (i == 0)
										break;
								}
							}
							else
							{
								long offset = 0;
								long bytesNow;
	
								while (true)
								{
	                                if (FDefaultTransferBlock != 0)
	                                {
	                                    bytesNow = FDefaultTransferBlock;
	                                }
	                                else
	                                {
	                                    // Without a default block each request asks for 65535
	                                    // bytes.
	                                    bytesNow = 65535L;
	                                }
	
									FSR.waitToWrite();
									try
									{
										FCurOp = TElSftpOperation.soRead;
										i = FSFTPClient.readSync(handle, offset, null, 0, (int)bytesNow);
									}
									finally
									{
										FSR.done();
									}
									offset += i;
									FCurrDownloadOffset = offset;
									if (i == 0)
										break;
								}
	
							}
	
						}
						else
							throw new EElOperationCancelledError("Synchronous operation has been cancelled");
					}
	
			}
			finally
			{
				FDownloading = false;
	
				setPipelineLength(pipelineLength);
				setAutoAdjustTransferBlock(v);
	
				// The handle is closed only while the session is active and, with the internal
				// socket, only when the socket is in the state checked here.
				if (getActive())
					if (!getUseInternalSocket() || getUseInternalSocket() && FSocket.getState() == 4)
						closeHandle(handle);
			}
		}
	}
	
	public final byte[] executeSSHCommand(String command, byte[][] channelId)
	{
		return internalExecuteCommand(command, channelId, false);
	}
	
	/**
	 * Retrieves a remote directory listing.
	 * @param path Remote path to download listing from.
	 * @param info A list where to put the directory entries.
	 * @param mask The mask to select files. Multiple masks can be separated by the pipeline symbol '|',
	 * for example, "*.exe|*.dll".
	 * A mask starting with the "expr:" prefix is evaluated as an expression with the variables
	 * CurrentTime, FileName, FileSize, FileCTime and FileMTime.
	 * Masks with the "regex:" prefix are not supported.
	 * @param ignoreCase Specifies whether or not to ignore case in mask matching.
	 * @param includeFiles Specifies whether or not to include files in the listing.
	 * @param includeDirectories Specifies whether or not to include subirectories in the listing.
	 * @param recursive Specifies whether or not to read directory listing recursively.
	 */
	public final void listDirectory(String path, ArrayList info, String mask, boolean ignoreCase, boolean includeFiles, boolean includeDirectories, boolean recursive)
			throws Exception
	{
		byte[] handle;
		// Rejected before the directory is opened, so no handle is left open on this error.
		if (info == null)
		{
			throw new Exception("Listing argument shouldn't be equal to null");
		}

		handle = openDirectory(path);
		
		try
		{
			readDirectory(handle, info, mask, mask, ignoreCase, includeFiles, includeDirectories, recursive, path);
		}
		finally
		{
			closeHandle(handle);
		}
	}

	/**
	 * Retrieves a remote directory listing.
	 * @param handle Directory handle.
	 * @param info A list where to put the directory entries.
	 * @param mask The mask to select files. Multiple masks can be separated by the pipeline symbol '|',
	 * for example, "*.exe|*.dll".
	 * A mask starting with the "expr:" prefix is evaluated as an expression with the variables
	 * CurrentTime, FileName, FileSize, FileCTime and FileMTime.
	 * Masks with the "regex:" prefix are not supported.
	 * @param initialMask Initial mask, passed on unchanged to the nested listings.
	 * @param ignoreCase Specifies whether or not to ignore case in mask matching.
	 * @param includeFiles Specifies whether or not to include files in the listing.
	 * @param includeDirectories Specifies whether or not to include subirectories in the listing.
	 * @param recursive Specifies whether or not to read directory listing recursively.
	 * @param path Remote path of the directory.
	 */
	public final void readDirectory(byte[] handle, ArrayList info, String mask, String initialMask, boolean ignoreCase, boolean includeFiles, boolean includeDirectories, boolean recursive, String path)
			
	{
		TElBuiltinExpressionEvaluator ev;
		TElStringTokenizer st;
		TElStringList mList;
		String mExpr;
	
		// The mask is either an "expr:" expression evaluated per entry or a list of wildcard masks
		// separated by '|'; a "regex:" prefix is refused.
		if (!SBStrUtils.stringStartsWith(mask, "expr:", true))
		{
			if (SBStrUtils.stringStartsWith(mask, "regex:", true))
			{
				throw new EElSimpleSFTPClientError("Regular expressions in masks are not supported in this version of compiler / platform");
			}
			else
			{
				st = new TElStringTokenizer();
				st.setDelimiters("|");
				st.setSourceString(mask);
				mList = st.getAll();
				ev = null;
				mExpr = "";
			}
		}
		else
		{
			mList = null;
			// the expression is the part of the mask after the "expr:" prefix
			long start = 6;
			long length;
			if (mask == null)
				length = 0;
			else
				length = mask.length();
			int len = (int)(length - 5);
			mExpr = SBStrUtils.stringSubstring(mask, (int)start, len);
			ev = new TElBuiltinExpressionEvaluator();
			ev.setExpression(mExpr);
			st = null;
		}
		try
		{
			ArrayList dirEntries = new ArrayList();
			try
			{
				readDirectory(handle, dirEntries);
				String subDir = "";
		
				for (int i = 0; i <= dirEntries.getCount() - 1; i++)
				{
					TElSftpFileInfo dirEntry = (TElSftpFileInfo)dirEntries.getItem(i);
					if (recursive && dirEntry.getAttributes().getDirectory())
						if (!dirEntry.getName().equals(".") && !dirEntry.getName().equals("..") )
						{
							String[] subDirRef = new String[1];
							ArrayHelper.initStrings(subDirRef, 0);
							subDirRef[0] = subDir;
							// From the root the subdirectory is "/" plus the name; otherwise the
							// parts are joined with "/", e.g. "/home" and "docs" give
							// "/home/docs".
							if (path.equals("/"))
								ArrayHelper.concat(path, dirEntry.getName(), subDirRef);
							else
							{
								String[] str = new String[3];
								ArrayHelper.initStrings(str, 0);
								str[0] = path;
								str[1] = "/";
								str[2] = dirEntry.getName();
			                    ArrayHelper.concatAll(subDirRef, str);
							}
							subDir = subDirRef[0];
							
							// The subdirectory is listed before this entry is filtered, so its
							// contents are added to info ahead of the directory entry itself.
							byte[] subHandle = openDirectory(subDir);
							try
							{
								readDirectory(subHandle, info, mask, initialMask, ignoreCase, includeFiles, includeDirectories, recursive, subDir);
							}
							finally
							{
								closeHandle(subHandle);
							}
						}
			
					// The type check comes first; the mask is applied only to entries of an
					// included type.
					boolean filtered = (dirEntry.getAttributes().getDirectory() && includeDirectories)
							|| (!dirEntry.getAttributes().getDirectory() && includeFiles);
			
					if (filtered)
					{
						if (!SBStrUtils.stringIsEmpty(mExpr))
						{
							ev.getVariables().clear();
							ev.getVariables().add("CurrentTime", SBDateUtils.dateTimeUtcNow());
							ev.getVariables().add("FileName", dirEntry.getName());
							// Size and times are set as variables only when the server sent those
							// attributes.
							if (dirEntry.getAttributes().isAttributeIncluded(1))
								ev.getVariables().add("FileSize", (int)dirEntry.getAttributes().getSize());
							if (dirEntry.getAttributes().isAttributeIncluded(256))
								ev.getVariables().add("FileCTime", dirEntry.getAttributes().getCTime());
							if (dirEntry.getAttributes().isAttributeIncluded(128))
								ev.getVariables().add("FileMTime", dirEntry.getAttributes().getMTime());
							// The expression has to yield a Boolean, since its result is cast
							// straight to one.
							filtered = (Boolean)ev.getResultValue();
						}
						else
							if (SBStrUtils.stringIsEmpty(""))
							{
								filtered = false;
								for (int j = 0; j <= mList.getCount() - 1; j++)
									if (SBStrUtils.filenameMatchesMask(dirEntry.getName(), mList.getString(j), ignoreCase)) 
									{
										filtered = true;
										break;
									}
							}
					}
			
					TElSftpFileInfo fi = dirEntry;
					if (filtered)
					{
						// Matching entries get the directory path with a trailing "/", e.g.
						// "/home" becomes "/home/", while the root stays "/".
						fi.setPath(path);
						if (!path.equals("/"))
						{
							String[] pathRef = new String[1];
							ArrayHelper.initStrings(pathRef, 0);
							pathRef[0] = "";
							ArrayHelper.concat(fi.getPath(), "/", pathRef);
							fi.setPath(pathRef[0]);
						}
						// Matching entries are handed to info; entries that do not match are freed
						// right here.
						info.add_2(dirEntry);
					} 
					else
					{
						Object[] entryRef = {fi};
						SBUtils.freeAndNil(entryRef);
						fi = (TElSftpFileInfo) entryRef[0];
					}
				}
			}
			finally
			{
				// The temporary list is released on every path out of the loop, errors included.
				Object[] entriesRef = {dirEntries};
				SBUtils.freeAndNil(entriesRef);
				dirEntries = (ArrayList) entriesRef[0];
			}
		}
		finally
		{
			// The evaluator, tokenizer and mask list are released whichever mask form was used;
			// the ones left unused are null.
			Object[] evRef = {ev};
			SBUtils.freeAndNil(evRef);
			ev = (TElBuiltinExpressionEvaluator) evRef[0];
			Object[] stRef = {st};
			SBUtils.freeAndNil(stRef);
			st = (TElStringTokenizer) stRef[0];
			Object[] listRef = {mList};
			SBUtils.freeAndNil(listRef);
			mList = (TElStringList) listRef[0];
			String[] exprRef = new String[1];
			ArrayHelper.initStrings(exprRef, 0);
			exprRef[0] = mExpr;
			SBUtils.releaseString(exprRef);
			String[] emptyRef = new String[1];
			ArrayHelper.initStrings(emptyRef, 0);
			emptyRef[0] = "";
			SBUtils.releaseString(emptyRef);
		}
	}
 
	
}
