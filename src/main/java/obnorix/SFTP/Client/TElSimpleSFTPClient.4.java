package obnorix.SFTP.Client;

import support.ArrayHelper;
import support.Variant;

import obnorix.Base.ArrayList;
import obnorix.Base.EObnoRixError;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElBuiltinExpressionEvaluator;
import obnorix.Base.TElCustomFileSystemAdapter;
import obnorix.Base.TElDumper;
import obnorix.Base.TElStringList;
import obnorix.Base.TElStringTokenizer;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBCaseConversion;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBFileCopyMode;
import obnorix.Base.TSBFileTransferMode;
import obnorix.FTPS.Client.BooleanAssignHelper;
import obnorix.SFTP.TElSftpFileInfo;
import obnorix.SFTP.TSBSftpFileOperation;
import obnorix.SSH.Client.TElSSHBaseClient;

/**
 * Simple SFTP client adding multi-file operations on top of the SSH base client; this part handles
 * recursive, mask-filtered downloads.
 */
public class TElSimpleSFTPClient extends TElSSHBaseClient
{
		/**
		 * When true, each local target directory is created before listing, even if no file in it
		 * matches; when false, it is created only once at least one file matched.
		 */
		protected boolean FCopyEmptyDirs ;
		/**
		 * Rejects null or empty names and any name holding '/' or the local separator, so a
		 * server-supplied name cannot add path levels when joined to localPath.
		 */
		private static boolean isPlainEntryName(String name, char separator)
		{
			return name != null && name.length() > 0 && name.indexOf('/') < 0 && name.indexOf(separator) < 0;
		}
		/**
		 * Subdirectories are downloaded depth-first while this level's directory handle is still
		 * open, so each nesting level holds one open handle, and subdirectories finish before this
		 * level's own files.
		 */
		public final void recursiveDownloadFiles(String remotePath, String mask, String localPath, TSBFileTransferMode transferMode, TSBFileCopyMode fileExists, boolean caseSensitive, TSBCaseConversion fileNameCase, boolean recursive) 
		{
		try
		{
			TElBuiltinExpressionEvaluator evaluator = null;
			String expression = "";
			TElStringList masks = null;
			TElStringTokenizer tokenizer = null;
			String remoteDir = remotePath; // need a non-const copy
			TSBBoolean skip = new TSBBoolean();
			TSBBoolean cancel = new TSBBoolean();
			skip.assign(false).fpcDeepCopy(skip);
			cancel.assign(false).fpcDeepCopy(cancel);
			SBUtils.emptyArray();
			byte[] handle;
			TElCustomFileSystemAdapter fa = currentFSAdapter();
			if (remotePath == null || remotePath.length() == 0) {
				return;
			}

			// For expression mask, create an evaluator
			if (SBStrUtils.stringStartsWith(mask, "expr:", true))
			{
				// Drops the five-character "expr:" prefix; the length argument is what remains,
				// e.g. "expr:a>1" (8 chars) keeps the 3 characters "a>1".
				expression = SBStrUtils.stringSubstring(mask, 6, (mask == null ? 0 : mask.length()) - 5);
				evaluator = new TElBuiltinExpressionEvaluator();
				evaluator.setExpression(expression);
			}
			else if (SBStrUtils.stringStartsWith(mask, "regex:", true))
			{
				throw new EElSimpleSFTPClientError("Regular expressions in masks are not supported in this version of compiler / platform");
			}
			else
			{
				// A plain mask may list several patterns separated by "|"; a file is kept if any
				// one of them matches.
				tokenizer = new TElStringTokenizer();
				tokenizer.setDelimiters("|");
				tokenizer.setSourceString(mask);
				masks = tokenizer.getAll();
			}

			TElStringList filesForDelete = null;
			// Mode 2 defers all remote deletions until every file at this level is downloaded;
			// mode 1 deletes each file right after it succeeds.
			if (fileExists.fpcOrdinal() == 2)
				filesForDelete = new TElStringList();

			if (FCopyEmptyDirs && !fa.directoryExists(localPath))
			{
				BooleanAssignHelper.assignBooleans(false, skip, false, cancel);
				conditionallyCreateLocalDirectory(localPath, fa, skip, cancel);
				// Skipping the directory returns before the remote directory is even opened.
				if (TSBBoolean.assign(skip))
					return;
				if (TSBBoolean.assign(cancel))
					throw new EElInternalMultipleFileOperationCancellationException("Multi-element operation cancelled (internal)");
			}

			TElStringList files = new TElStringList();
			boolean error = false;
			boolean fileError = false;
			int ecode = 0;
			String emessage = "";
			try
			{
				// openDirectory is given the path with a trailing "/".
				if (!SBStrUtils.stringEndsWith(remotePath, "/"))
				{
					String[] buf = new String[1]; ArrayHelper.initStrings(buf, 0); buf[0] = "";
					ArrayHelper.concatPair(remotePath, "/", buf); remoteDir = buf[0];
				}
				handle = openDirectory(remoteDir);
				try
				{
					ArrayList entries = new ArrayList();
					int i = -1;
					try
					{
						readDirectory(handle, entries);
						int cnt = entries.getCount() - 1;
						if (cnt >= 0)
						{
							int k = -1;
							do
							{
								k++;
								// "." and ".." are skipped, as are names failing the plain-name
								// check.
								if (ArrayHelper.compareStrings(((TElSftpFileInfo)entries.getItem(k)).getName(), ".") != 0
									&& ArrayHelper.compareStrings(((TElSftpFileInfo)entries.getItem(k)).getName(), "..") != 0
									&& isPlainEntryName(((TElSftpFileInfo)entries.getItem(k)).getName(), fa.getPathSeparator()))
								{
									if (((TElSftpFileInfo)entries.getItem(k)).getAttributes().getDirectory())
									{
										if (recursive)
										{
											String fname;
											fname = ((TElSftpFileInfo)entries.getItem(k)).getName();
											// Case conversion changes only the local name; the
											// remote child path keeps the server's spelling.
											if (fileNameCase.fpcOrdinal() == 1)
												fname = SBStrUtils.lowerCase(fname);
											else if (fileNameCase.fpcOrdinal() == 2)
												fname = SBStrUtils.upperCase(fname);
											String _remotePath;
											{String[] buf = new String[1]; 
											ArrayHelper.initStrings(buf, 0);
											buf[0] = remoteDir; 
											// A "/" is inserted only when remotePath lacks one,
											// e.g. "/data" and "logs" give "/data/logs", while
											// "/data/" gives the same.
											if (remotePath != null && (remotePath.length() > 0 && !SBStrUtils.stringEndsWith(remotePath, "/")))
											{
												String[] parts = new String[3]; ArrayHelper.initStrings(parts, 0);
												parts[0] = remotePath; parts[1] = "/"; parts[2] = ((TElSftpFileInfo)entries.getItem(k)).getName();
												ArrayHelper.concatAll(buf, parts);
											}
											else 
												ArrayHelper.concatPair(remotePath, ((TElSftpFileInfo)entries.getItem(k)).getName(), buf);
											_remotePath = buf[0];}
											String _localPath;
											{String[] buf = new String[1]; ArrayHelper.initStrings(buf, 0); 
											buf[0] = ""; 
											String[] parts = new String[3]; ArrayHelper.initStrings(parts, 0);
											parts[0] = localPath; parts[1] = ArrayHelper.charToString(fa.getPathSeparator()); parts[2] = fname;
											ArrayHelper.concatAll(buf, parts); 
											_localPath = buf[0];}
											remoteDir = _remotePath;
											recursiveDownloadFiles(_remotePath, mask, _localPath, transferMode, fileExists, caseSensitive, fileNameCase, recursive);
										}
									}
									else
									{
										boolean addToList = false;
										if (SBStrUtils.stringIsEmpty(expression))
										{
											if (SBStrUtils.stringIsEmpty(""))
											{
												addToList = false;
												for (int j = 0; j <= masks.getCount() - 1; j++)
												{
													if (SBStrUtils.filenameMatchesMask(((TElSftpFileInfo)entries.getItem(k)).getName(), masks.getString(j), caseSensitive))
													{
														addToList = true;
														break;
													}
												}
											}
										}
										else
										{
											// Variables are cleared per entry so an attribute
											// missing on this entry is not inherited from the
											// previous one.
											evaluator.getVariables().clear();
											evaluator.getVariables().add("CurrentTime", (Variant)(Object)SBDateUtils.dateTimeUtcNow());
											evaluator.getVariables().add("FileName", (Variant)(Object)((TElSftpFileInfo)entries.getItem(k)).getName());
											// Each attribute variable is added only when the
											// server reported that attribute for this entry.
											if (((TElSftpFileInfo)entries.getItem(k)).getAttributes().isAttributeIncluded(1))
												evaluator.getVariables().add("FileSize", (Variant)(Object)Integer.valueOf((int)((TElSftpFileInfo)entries.getItem(k)).getAttributes().getSize()));
											if (((TElSftpFileInfo)entries.getItem(k)).getAttributes().isAttributeIncluded(256))
												evaluator.getVariables().add("FileCTime", (Variant)(Object)((TElSftpFileInfo)entries.getItem(k)).getAttributes().getCTime());
											if (((TElSftpFileInfo)entries.getItem(k)).getAttributes().isAttributeIncluded(128))
												evaluator.getVariables().add("FileMTime", (Variant)(Object)((TElSftpFileInfo)entries.getItem(k)).getAttributes().getMTime());

											// The expression must yield a Boolean; any other
											// result type fails this cast.
											addToList = (Boolean)evaluator.getResultValue();
										}

										if (addToList)
											files.add(((TElSftpFileInfo)entries.getItem(k)).getName());
									}
								}
							}
							while (!(cnt <= k));
						}
					}
					finally
					{
						// Runs even if listing failed midway, so every collected entry is freed
						// before the handle is closed.
						int cnt = entries.getCount() - 1;
						if (cnt >= 0)
						{
							do
							{
								i++;
								((TElSftpFileInfo)entries.getItem(i)).Free();
							}
							while (!(cnt <= i));
						}

						Object[] entriesRef = {entries};
						SBUtils.freeAndNil(entriesRef);
						entries = (ArrayList)(entriesRef[0]);
					}
				}
				finally
				{
					closeHandle(handle);
				}

				// Without FCopyEmptyDirs, a directory with no matching files leaves no local
				// directory behind.
				if (!FCopyEmptyDirs && files.getCount() > 0 && !fa.directoryExists(localPath))
				{
					skip.assign(false).fpcDeepCopy(skip);
					cancel.assign(false).fpcDeepCopy(cancel);
					conditionallyCreateLocalDirectory(localPath, fa, skip, cancel);
					if (TSBBoolean.assign(skip))
						return;
					if (TSBBoolean.assign(cancel))
						throw new EElInternalMultipleFileOperationCancellationException("Multi-element operation cancelled (internal)");
				}

				int cnt = (int)(files.getCount()) - 1;
				if (cnt >= 0)
				{
					String localFile = "";
					int i = -1;
					do
					{
						i++;
						String remoteFile;
						String tempLocal;

						if (fileNameCase.fpcOrdinal() == 1)
							tempLocal =  SBStrUtils.lowerCase(files.getString(i));
						else
							if (fileNameCase.fpcOrdinal() == 2)
								tempLocal = SBStrUtils.upperCase(files.getString(i));
							else
								tempLocal = files.getString(i);

						// Flags are reset per file so one file's skip does not carry over to the
						// next.
						TSBBoolean.assign(false).fpcDeepCopy(skip);
						TSBBoolean.assign(false).fpcDeepCopy(cancel);

						{String[] buf = new String[1]; ArrayHelper.initStrings(buf, 0);
						buf[0] = remoteDir;
						if (remotePath == null || (remotePath.length() <= 0 || SBStrUtils.stringEndsWith(remotePath, "/")))
							ArrayHelper.concatPair(remotePath, files.getString(i), buf);
						else
						{
							String[] parts = new String[3]; ArrayHelper.initStrings(parts, 0);
							parts[0] = remotePath; parts[1] = "/"; parts[2] = files.getString(i);
							ArrayHelper.concatAll(buf, parts);
						}
						remoteFile = buf[0];}

						{String[] buf = new String[1]; ArrayHelper.initStrings(buf, 0);
						buf[0] = localFile;
						// The separator is not doubled when localPath already ends with it.
						if (localPath != null && localPath.length() > 0 && fa.getPathSeparator() == localPath.charAt(localPath.length() - 1))
							ArrayHelper.concatPair(localPath, tempLocal, buf);
						else
						{
							String[] parts = new String[3]; ArrayHelper.initStrings(parts, 0);
							parts[0] = localPath; parts[1] = ArrayHelper.charToString(fa.getPathSeparator()); parts[2] = tempLocal;
							ArrayHelper.concatAll(buf, parts);
						}
						localFile = buf[0];}

						// Perform download
						remoteDir = remoteFile;
						// The handler may set skip to pass over this file or cancel to stop the
						// whole operation before any transfer.
						doFileOperation(TSBSftpFileOperation.sfoDownloadFile, remoteFile, localFile, skip, cancel);

						if (TSBBoolean.assign(cancel))
							throw new EElInternalMultipleFileOperationCancellationException("Multi-element operation cancelled (internal)");

						if (TSBBoolean.not(skip))
						{
							try
							{
								internalDownloadFile(remoteFile, localFile, transferMode, -1L, true);
								fileError = false;
							}
							catch (EElInternalMultipleFileOperationCancellationException ex)
							{
								// Cancellation is rethrown unchanged so it is never counted as a
								// file error.
								throw ex;
							}
							catch (Exception ex)
							{
								// Error-handling mode 1, or the default handler, aborts on the
								// first failure; otherwise the failure is logged and recorded and
								// the loop goes on with the next file.
								if (getOperationErrorHandling().fpcOrdinal() == 1
									|| SBBaseClasses.defaultExceptionHandler(ex, getInternalObjectID()))
									throw ex;
								TElDumper dumper = SBDumper.Dumper;
								if (dumper != null && dumper.getLevel().fpcOrdinal() != 0)
									SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SFTPClient",
										"SBSimpleSftp", "TElSimpleSFTPClient", "RecursiveDownloadFiles", ex);
								emessage = ex.getMessage();
								if (ex instanceof EObnoRixError)
									ecode = ((EObnoRixError)ex).getErrorCode();
								// error stays set for the rest of the call, while fileError
								// describes only the current file.
								error = true;
								fileError = true;
							}

							// Signal event handler
							TSBBoolean.assign(false).fpcDeepCopy(cancel);
							// This error code marks the file as failed even when no exception was
							// thrown.
							if (FErrorCode == 120837)
							{
								ecode = FErrorCode;
								fileError = true;
							}

							String[] resultBuf = new String[1]; ArrayHelper.initStrings(resultBuf, 0);
							resultBuf[0] = "";
							String[] resultParts = new String[3]; ArrayHelper.initStrings(resultParts, 0);
							resultParts[0] = localPath; resultParts[1] = ArrayHelper.charToString(fa.getPathSeparator()); resultParts[2] = tempLocal;
							ArrayHelper.concatAll(resultBuf, resultParts);
							if (!fileError)
								doFileOperationResult(TSBSftpFileOperation.sfoDownloadFile, remoteFile, resultBuf[0],
									0, "", cancel);
							else 
								doFileOperationResult(TSBSftpFileOperation.sfoDownloadFile, remoteFile, resultBuf[0],
									ecode, emessage, cancel);

							if (TSBBoolean.assign(cancel))
								throw new EElInternalMultipleFileOperationCancellationException("Multi-element operation cancelled (internal)");

							// Remote files are deleted only after a successful download.
							if (!fileError)
								if (fileExists.fpcOrdinal() == 2)
									filesForDelete.add(remoteFile);
								else
									if (fileExists.fpcOrdinal() == 1)
									{
										// delete remote file
										boolean[] errorRef = {error};
										boolean[] fileErrorRef = {fileError};
										int[] ecodeRef = {ecode};
										String[] emessageRef = new String[1]; ArrayHelper.initStrings(emessageRef, 0);
										emessageRef[0] = emessage;
										postTransferDeleteRemoteFile(remoteFile, errorRef, fileErrorRef, ecodeRef, emessageRef, skip, cancel);
										error = errorRef[0];
										fileError = fileErrorRef[0];
										ecode = ecodeRef[0];
										emessage = emessageRef[0];
										// Cancel during deletion returns without throwing and
										// without the final error check.
										if (TSBBoolean.assign(cancel))
											return;
									}
						}
					}
					while (!(cnt <= i));
				}

				if (fileExists.fpcOrdinal() == 2)
				{
					int cnt2_ = filesForDelete.getCount() - 1;
					if (cnt2_ >= 0)
					{
						int i = -1;
						do
						{
							i++;
							String remoteFile = filesForDelete.getString(i);
							boolean[] errorRef = {error};
							boolean[] fileErrorRef = {fileError};
							int[] ecodeRef = {ecode};
							String[] emessageRef = new String[1]; ArrayHelper.initStrings(emessageRef, 0);
							emessageRef[0] = emessage;
							postTransferDeleteRemoteFile(remoteFile, errorRef, fileErrorRef, ecodeRef, emessageRef, skip, cancel);
							error = errorRef[0];
							fileError = fileErrorRef[0];
							ecode = ecodeRef[0];
							emessage = emessageRef[0];
							if (TSBBoolean.assign(cancel))
								return;
						}
						while (!(cnt2_ <= i));
					}
				}
			}
			finally
			{
				// Runs on every exit, including the early returns on skip or cancel.
				Object[] evaluatorRef = {evaluator};
				SBUtils.freeAndNil(evaluatorRef);
				evaluator = (TElBuiltinExpressionEvaluator)(evaluatorRef[0]);
				Object[] filesRef = {files};
				SBUtils.freeAndNil(filesRef);
				files = (TElStringList)(filesRef[0]);
				Object[] masksRef = {masks};
				SBUtils.freeAndNil(masksRef);
				masks = (TElStringList)(masksRef[0]);
				Object[] tokenizerRef = {tokenizer};
				SBUtils.freeAndNil(tokenizerRef);
				tokenizer = (TElStringTokenizer)(tokenizerRef[0]);
				{String[] buf = new String[1]; ArrayHelper.initStrings(buf, 0); buf[0] = expression; SBUtils.releaseString(buf);}
				{String[] buf = new String[1]; ArrayHelper.initStrings(buf, 0); buf[0] = ""; SBUtils.releaseString(buf);}
				// filesForDelete exists only in mode 2.
				if (fileExists.fpcOrdinal() == 2)
				{
					Object[] filesForDeleteRef = {filesForDelete};
					SBUtils.freeAndNil(filesForDeleteRef);
					filesForDelete = (TElStringList)(filesForDeleteRef[0]);
				}
			}

			// Mode 2 suppresses the summary error; ecode and emessage then hold the last recorded
			// failure.
			if (error && getOperationErrorHandling().fpcOrdinal() != 2)
			{
				throw new EElSimpleSFTPClientError(ecode, emessage, ecode);
			}
		}
		catch (Throwable ex)
		{
			// Any Throwable, checked or not, leaves through rethrow$.
			throw rethrow$(ex);
		}
		}
}
