package obnorix.SFTPClient;

import runtime.ArrayHelper;
import runtime.EventSender;

import obnorix.Base.ArrayList;
import obnorix.Base.BooleanRefs;
import obnorix.Base.EObnoRixError;
import obnorix.Base.SBBaseClasses;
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
import obnorix.SFTPCommon.TElSftpFileInfo;
import obnorix.SFTPCommon.TSBSftpFileOperation;
import obnorix.SSHClient.TElSSHBaseClient;

public class TElSimpleSFTPClient extends TElSSHBaseClient
{
	/**
	 * When true, the local target directory is created before listing, so even an empty or
	 * unmatched remote directory gets a local counterpart; otherwise it is created only once at
	 * least one file has matched.
	 */
	protected boolean FCopyEmptyDirs;
	
	///<summary>
	///Downloads the files of a remote directory (and, when enabled, of its subdirectories) into the given local directory.
	///The mask list accepts file masks delimited by the pipe character ("|"), or an expression prefixed with "expr:".
	///</summary>
	public final void recursiveDownloadFiles(String remoteBasePath, String maskList, String newLocalPath, 
		TSBFileTransferMode mode, TSBFileCopyMode copyMode, boolean recursiveMasks, 
		TSBCaseConversion caseConversion, boolean unconditionallyChangeCase)
	{
		try {
			String path = remoteBasePath;
			TSBBoolean skip = new TSBBoolean();
			TSBBoolean cancel = new TSBBoolean();
			TSBBoolean.assign(false).fpcDeepCopy(skip);
			TSBBoolean.assign(false).fpcDeepCopy(cancel);
			SBUtils.emptyArray();
			TElCustomFileSystemAdapter fs = currentFSAdapter();
			// An empty base path returns at once, before any local directory is created or any
			// callback fires.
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
				// A "regex:" prefix fails the whole call instead of being treated as an ordinary
				// mask.
				if (SBStrUtils.stringStartsWith(maskList, "regex:", true))
				{
					throw new EElSimpleSFTPClientError("Regular expressions in masks are not supported in this version of compiler / platform");
				}
				
				// For example "*.txt|*.log" yields two masks, and a file is taken if any one of
				// them matches.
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
			// A skip from the callback ends this level silently, while a cancel raises the
			// internal cancellation exception, which also unwinds every enclosing recursive call.
			if (FCopyEmptyDirs && !fs.directoryExists(newLocalPath))
			{
				BooleanRefs.assignPair(false, skip, false, cancel);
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
			
			TElStringList filenames = new TElStringList();
			boolean hadErrors = false;
			int errorCode = 0;
			String errorMessage = "";
			try
			{
				// Remote entries are joined with "/", so "/data" becomes "/data/" before the
				// directory is opened.
				if (!SBStrUtils.stringEndsWith(remoteBasePath, "/"))
				{
					String[] pathRef = new String[1];
					ArrayHelper.initStrings(pathRef, 0);
					pathRef[0] = "";
					ArrayHelper.concat(pathRef, remoteBasePath, "/");
					path = pathRef[0];
				}
				
				// The handle is closed in the finally below even if reading the listing throws.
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
							// dropped, so a remote name cannot place a file outside newLocalPath.
							if (!isPlainEntryName(name, fs.getPathSeparator()))
							{
								continue;
							}
							
							if (((TElSftpFileInfo)contents.getItem(i)).getAttributes().getDirectory())
							{
								if (!unconditionallyChangeCase)
								{
									continue;
								}
								
								String dirName = ((TElSftpFileInfo)contents.getItem(i)).getName();
								if (caseConversion.fpcOrdinal() == 1)
								{
									dirName = SBStrUtils.lowerCase(dirName);
								}
								else if (caseConversion.fpcOrdinal() == 2)
								{
									dirName = SBStrUtils.upperCase(dirName);
								}
								
								String subPath;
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
								// The recursive call reuses the same masks, modes and case
								// settings, and opens and closes its own directory handle.
								recursiveDownloadFiles(subPath, maskList, subLocalPath, mode, copyMode, recursiveMasks, caseConversion, unconditionallyChangeCase);
								continue;
							}
							
							boolean match;
							if (!SBStrUtils.stringIsEmpty(expression))
							{
								// Variables are cleared for every entry so values from the
								// previous file never carry over; the size and time variables are
								// added only when the server reported that attribute.
								exprEvaluator.getVariables().clear();
								exprEvaluator.getVariables().add("CurrentTime", (EventSender)(Object)SBUtils.utcNow());
								exprEvaluator.getVariables().add("FileName", (EventSender)(Object)((TElSftpFileInfo)contents.getItem(i)).getName());
								if (((TElSftpFileInfo)contents.getItem(i)).getAttributes().isAttributeIncluded(1))
								{
									exprEvaluator.getVariables().add("FileSize", (EventSender)(Object)Integer.valueOf((int)((TElSftpFileInfo)contents.getItem(i)).getAttributes().getSize()));
								}
								
								if (((TElSftpFileInfo)contents.getItem(i)).getAttributes().isAttributeIncluded(256))
								{
									exprEvaluator.getVariables().add("FileCTime", (EventSender)(Object)((TElSftpFileInfo)contents.getItem(i)).getAttributes().getCTime());
								}
								
								if (((TElSftpFileInfo)contents.getItem(i)).getAttributes().isAttributeIncluded(128))
								{
									exprEvaluator.getVariables().add("FileMTime", (EventSender)(Object)((TElSftpFileInfo)contents.getItem(i)).getAttributes().getMTime());
								}
								
								// The expression must yield a Boolean; any other result type fails
								// the cast, and a null result fails on unboxing.
								match = (Boolean)(exprEvaluator.getResultValue());
							}
							else
							{
								match = false;
								if (SBStrUtils.stringIsEmpty(""))
								{
									int lastMask = masks.getCount() - 1;
									// With an empty mask list nothing matches, so no file at this
									// level is downloaded.
									for (int j = 0; j <= lastMask; j++)
									{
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
								// Only names are collected here; the transfers start after the
								// listing is fully read and its handle is closed.
								filenames.add(((TElSftpFileInfo)contents.getItem(i)).getName());
							}
							
						}
						
					}
					finally
					{
						// Listing entries are freed even when reading or matching throws.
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
				
				// Without FCopyEmptyDirs the local directory is created lazily, only when there is
				// something to download into it.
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
					// Case conversion applies to the local name only; the remote path keeps the
					// name as listed.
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
					// Joins with "/" unless the base already ends with one, so no doubled slash is
					// produced.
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
					
					// Likewise the local separator is added only when newLocalPath does not
					// already end with it.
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
					
					// The pre-operation callback may skip this file or cancel the whole operation.
					doFileOperation(TSBSftpFileOperation.sfoDownloadFile, path, localPath, skip, cancel);
					if (TSBBoolean.assign(cancel))
					{
						throw new EElInternalMultipleFileOperationCancellationException("Multi-element operation cancelled (internal)");
					}
					
					if (!TSBBoolean.not(skip))
					{
						continue;
					}
					
					try {
						internalDownloadFile(path, localPath, mode, -1L, true);
						failed = false;
					}
					catch (EElInternalMultipleFileOperationCancellationException e) {
						throw e;
					}
					catch (Exception e) {
						// Depending on the error handling setting or the default handler, the
						// error is rethrown; otherwise it is recorded and the loop goes on with
						// the next file. Later failures overwrite the stored code and message, so
						// only the last one is reported.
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
						if (e instanceof EObnoRixError)
						{
							errorCode = ((EObnoRixError)e).getErrorCode();
						}
						
						hadErrors = true;
						failed = true;
					}
					
					// The cancel flag is reset so the result callback below starts from false.
					TSBBoolean.assign(false).fpcDeepCopy(cancel);
					int lastErrorCode = FErrorCode;
					// This client error code marks the transfer as failed even when no exception
					// was thrown.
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
					
					if (TSBBoolean.assign(cancel))
					{
						throw new EElInternalMultipleFileOperationCancellationException("Multi-element operation cancelled (internal)");
					}
					
					// Only successful downloads lead to deleting the remote file: copy mode 1
					// deletes each file right after its transfer, while mode 2 queues it and
					// deletes after the whole batch.
					if (!failed)
					{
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
								postTransferDeleteRemoteFile(path, hadErrorsRef, failedRef, errorCodeRef, errorMessageRef, skip, cancel);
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
						else
						{
							deleteList.add(path);
						}
						
					}
					
				}
				
				// Deferred deletions run only after every file at this level has been transferred;
				// a cancel here returns without an exception.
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
				// Owned objects are released whether the transfers finished, failed or were
				// cancelled; the delete list exists only in copy mode 2.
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
			
			// Errors that were collected are raised once, at the end, with the last code and
			// message, unless error handling is set to ignore them.
			if (hadErrors && getOperationErrorHandling().fpcOrdinal() != 2)
			{
				throw new EElSimpleSFTPClientError(errorCode, errorMessage, errorCode);
			}
			
		}
		catch (Throwable error) {
			throw rethrow$(error);
		}
	}
	
	/**
	 * True only for a non-empty name other than "." or "..", containing neither slash nor the
	 * given separator.
	 */
	private static boolean isPlainEntryName(String name, char separator)
	{
		return name != null && name.length() > 0 && !".".equals(name) && !"..".equals(name)
			&& name.indexOf('/') < 0 && name.indexOf('\\') < 0 && name.indexOf(separator) < 0;
	}
	
}
