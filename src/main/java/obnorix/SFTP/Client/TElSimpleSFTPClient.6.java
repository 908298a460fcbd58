package obnorix.SFTP.Client;

import support.ArrayHelper;
import obnorix.Base.EObnoRixError;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBCustomFSAdapter;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDumper;
import obnorix.Base.TElStringList;
import obnorix.Base.TElVFSEntryInformationList;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBCaseConversion;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBFileCopyMode;
import obnorix.Base.TSBFileTransferMode;
import obnorix.SFTP.TSBSftpFileOperation;
import obnorix.SSH.Client.TElSSHBaseClient;

public class TElSimpleSFTPClient extends TElSSHBaseClient {

	protected boolean FCopyEmptyDirs;

	public final void uploadFiles(String localDir, String mask, String remoteDir, TSBFileTransferMode transferMode, TSBFileCopyMode copyMode, boolean createDirectory, TSBCaseConversion caseConversion, boolean recursive) {
		try {
			TSBBoolean conditionallyCreate = new TSBBoolean();
			TSBBoolean userAbort = new TSBBoolean();
			$SBSimpleSftp$$_fpc_nestedvars$198 $parent = new $SBSimpleSftp$$_fpc_nestedvars$198();
			$parent.$hiddenFSAdapter = null;
			TSBBoolean.assign(false).fpcDeepCopy(conditionallyCreate);
			TSBBoolean.assign(false).fpcDeepCopy(userAbort);
			TElVFSEntryInformationList entries = new TElVFSEntryInformationList();
			int errorCode;
			$parent.FSAdapter = currentFSAdapter();
			// A nonzero code raises, so the rest of the method always works on a complete
			// enumeration.
			errorCode = $parent.FSAdapter.enumDirectoryEntries(localDir, mask, recursive, entries);
			if (errorCode != 0) {
				SBCustomFSAdapter.raiseVFSAdapterError(errorCode, localDir);
			}
			TElStringList ptNonCIDirsList = null;
			if (copyMode.fpcOrdinal() == 2) {
				ptNonCIDirsList = new TElStringList();
			}
			TElStringList ptWildcardList = new TElStringList();
			TElStringList ptEmptyDirs = new TElStringList();
			boolean errorFlag = false;
			boolean fileError = false;
			String errorMessage = "";
			int lastError = 0;
			try {
				// When nothing matched and empty directories are copied, only the target directory
				// is created.
				if ((entries.getCount() == 0) && FCopyEmptyDirs) {
					TSBBoolean.assign(false).fpcDeepCopy(conditionallyCreate);
					TSBBoolean.assign(false).fpcDeepCopy(userAbort);
					if (!dirExists(remoteDir)) {
						conditionallyCreateRemoteDirectory(remoteDir, conditionallyCreate, userAbort);
					}
					// skipped or cancelled: stop without reporting an error
					if (TSBBoolean.or(conditionallyCreate, userAbort)) 
						return;
				}
				// collect the directory entries, each ending with a path separator
				int lastEntry = entries.getCount() - 1;
				for (int i = 0; i <= lastEntry; i++) {
					if (entries.getItem(i).getFileType().fpcOrdinal() != 2) 
						continue;
					String fname = entries.getItem(i).getFullName();
					// The trailing separator makes the prefix checks match whole path components,
					// so a directory "a" is never taken as the parent of a sibling such as "ab".
					if (!(SBStrUtils.stringEndsWith(fname, new String(new char[]{($parent.FSAdapter.getPathSeparator())})) || SBStrUtils.stringEndsWith(fname, new String(new char[]{($parent.FSAdapter.getPathSeparator2())})))) {
						{String[] copyhelper = new String[1]; ArrayHelper.initStrings(copyhelper,0); copyhelper[0]=fname; ArrayHelper.concat(fname, new String(new char[]{($parent.FSAdapter.getPathSeparator())}), copyhelper); fname = copyhelper[0]; };
					}
					ptWildcardList.add(fname);
				}
				if (!(getCopyEmptyDirs())) {
					int lastDir = ptWildcardList.getCount() - 1;
					for (int i = 0; i <= lastDir; i++) {
						int lastItem = entries.getCount() - 1;
						for (int j = 0; j <= lastItem; j++) {
							// A match at index 1 means the entry's full name begins with this
							// directory path, so only directories that have at least one entry
							// below them are collected here.
							if (SBStrUtils.stringIndexOf(entries.getItem(j).getFullName(), ptWildcardList.getString(i)) == 1) {
								ptEmptyDirs.add(ptWildcardList.getString(i));
								break;
							}
						}
					}
				}
				String rName = "";
				String lName = "";
				// With CopyEmptyDirs every enumerated directory is created; without it, only
				// directories that contain entries are.
				TElStringList dirList = (FCopyEmptyDirs ? ptWildcardList : ptEmptyDirs);
				int dirIndex = 0;
				// The count is read on every pass because a skipped directory removes its later
				// subdirectories from this same list.
				while (dirList.getCount() > dirIndex) {
					String dirName = dirList.getString(dirIndex);
					String ccFname = dirName;
					switch (caseConversion.fpcOrdinal()) {
						case 1: 
							ccFname = SBStrUtils.lowerCase(dirName);
							break;
						case 2: 
							ccFname = SBStrUtils.upperCase(dirName);
							break;
					}
					if (!(SBStrUtils.stringEndsWith(remoteDir, "/"))) {
						{String[] copyhelper = new String[1]; ArrayHelper.initStrings(copyhelper,0); copyhelper[0]=rName; String[] parts = new String[3]; ArrayHelper.initStrings(parts,0); parts[0]=remoteDir; parts[1]="/"; parts[2]=ccFname; ArrayHelper.concatArray(copyhelper, parts); rName = copyhelper[0]; };
					}
					else {
						{String[] copyhelper = new String[1]; ArrayHelper.initStrings(copyhelper,0); copyhelper[0]=rName; ArrayHelper.concat(remoteDir, ccFname, copyhelper); rName = copyhelper[0]; };
					}
					// Remote paths always use '/', whatever separator the local adapter uses.
					if (!($parent.FSAdapter.getPathSeparator() == 47)) {
						rName = SBStrUtils.stringReplace(rName, new String(new char[]{($parent.FSAdapter.getPathSeparator())}), "/");
					}
					// Both flags are in/out values for the callbacks and must be cleared before
					// each call, or a previous answer would carry over.
					TSBBoolean.assign(false).fpcDeepCopy(conditionallyCreate);
					TSBBoolean.assign(false).fpcDeepCopy(userAbort);
					if (!dirExists(rName)) {
						conditionallyCreateRemoteDirectory(rName, conditionallyCreate, userAbort);
					}
					if (TSBBoolean.assign(userAbort)) {
						return;
					}
					// A set flag here means the handler chose to skip this directory, so nothing
					// below it is uploaded.
					if (TSBBoolean.assign(conditionallyCreate)) {
						// the directory is skipped: drop all entries and directories below it
						int entryIndex = 0;
						// The index advances only when nothing was removed; after a removal the
						// next item has shifted into the same slot.
						while (entries.getCount() > entryIndex) {
							if ($uploadFiles$932$elementBelongsToSubtree($parent, entries.getItem(entryIndex), dirName)) 
								entries.remove(entryIndex);
							else
								entryIndex++;
						}
						// Only directories after the current one are checked, since earlier ones
						// have already been handled.
						int subIndex = dirIndex + 1;
						while (dirList.getCount() > subIndex) {
							if ($uploadFiles$932$directoryElementBelongsToSubtree($parent, dirList.getString(subIndex), dirName)) {
								dirList.removeAt(subIndex);
							}
							else {
								subIndex++;
							}
						}
					}
					dirIndex++;
				}
				// Files are handled only after every directory, so entries under skipped
				// directories are already gone from the list.
				int lastFile = entries.getCount() - 1;
				for (int i = 0; i <= lastFile; i++) {
					if (entries.getItem(i).getFileType().fpcOrdinal() == 2) 
						continue;
					String fullName = entries.getItem(i).getFullName();
					String fname = fullName;
					switch (caseConversion.fpcOrdinal()) {
						case 1: 
							fname = SBStrUtils.lowerCase(fullName);
							break;
						case 2: 
							fname = SBStrUtils.upperCase(fullName);
							break;
					}
					if (!(SBStrUtils.stringEndsWith(remoteDir, "/"))) {
						{String[] copyhelper = new String[1]; ArrayHelper.initStrings(copyhelper,0); copyhelper[0]=rName; String[] parts = new String[3]; ArrayHelper.initStrings(parts,0); parts[0]=remoteDir; parts[1]="/"; parts[2]=fname; ArrayHelper.concatArray(copyhelper, parts); rName = copyhelper[0]; };
					}
					else {
						{String[] copyhelper = new String[1]; ArrayHelper.initStrings(copyhelper,0); copyhelper[0]=rName; ArrayHelper.concat(remoteDir, fname, copyhelper); rName = copyhelper[0]; };
					}
					if (!($parent.FSAdapter.getPathSeparator() == 47)) {
						rName = SBStrUtils.stringReplace(rName, new String(new char[]{($parent.FSAdapter.getPathSeparator())}), "/");
					}
					TSBBoolean.assign(false).fpcDeepCopy(conditionallyCreate);
					TSBBoolean.assign(false).fpcDeepCopy(userAbort);
					// If the local directory already ends with a separator, none is added, so the
					// path gets no doubled separator.
					if ((localDir != null) && (localDir.length() > 0) && ($parent.FSAdapter.getPathSeparator() == localDir.charAt(localDir.length() - 1))) {
						{String[] copyhelper = new String[1]; ArrayHelper.initStrings(copyhelper,0); copyhelper[0]=lName; ArrayHelper.concat(localDir, fullName, copyhelper); lName = copyhelper[0]; };
					}
					else {
						{String[] copyhelper = new String[1]; ArrayHelper.initStrings(copyhelper,0); copyhelper[0]=lName; String[] parts = new String[3]; ArrayHelper.initStrings(parts,0); parts[0]=localDir; parts[1]=new String(new char[]{($parent.FSAdapter.getPathSeparator())}); parts[2]=fullName; ArrayHelper.concatArray(copyhelper, parts); lName = copyhelper[0]; };
					}
					doFileOperation(TSBSftpFileOperation.sfoUploadFile, rName, lName, conditionallyCreate, userAbort);
					if (TSBBoolean.assign(userAbort)) 
						return;
					// The callback asked to skip this file, so neither upload nor result callback
					// happens for it.
					if (!TSBBoolean.not(conditionallyCreate)) 
						continue;
					try {
						internalUploadFile(lName, rName, transferMode, -1L, true);
						fileError = false;
					}
					catch (EElInternalMultipleFileOperationCancellationException ee) {
						if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
							SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SFTPClient", "SBSimpleSftp", "TElSimpleSFTPClient", "UploadFiles", ee);
						}
						return;
					}
					catch (Exception e) {
						// With error handling mode 1, or when the default handler takes the
						// exception, it propagates at once; otherwise the failure is recorded and
						// the loop moves on to the next file.
						if ((getOperationErrorHandling().fpcOrdinal() != 1) && !SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID())) {
							TElDumper dumper = SBDumper.Dumper;
							if ((dumper != null) && (dumper.getLevel().fpcOrdinal() != 0)) {
								SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SFTPClient", "SBSimpleSftp", "TElSimpleSFTPClient", "UploadFiles", e);
							}
							errorMessage = e.getMessage();
							if (!(e instanceof EObnoRixError)) {
								lastError = -1;
							}
							else {
								lastError = ((EObnoRixError) e).getErrorCode();
							}
							fileError = true;
							errorFlag = true;
						}
						else {
							throw e;
						}
					}
					TSBBoolean.assign(false).fpcDeepCopy(userAbort);
					// This stored client error code also marks the file as failed even though no
					// exception was raised.
					if (FErrorCode == 120837) {
						lastError = FErrorCode;
						fileError = true;
					}
					String localPath;
					{String[] copyhelper = new String[1]; ArrayHelper.initStrings(copyhelper,0); copyhelper[0]=""; String[] parts = new String[3]; ArrayHelper.initStrings(parts,0); parts[0]=localDir; parts[1]=new String(new char[]{($parent.FSAdapter.getPathSeparator())}); parts[2]=fullName; ArrayHelper.concatArray(copyhelper, parts); localPath = copyhelper[0]; };
					if (fileError) {
						doFileOperationResult(TSBSftpFileOperation.sfoUploadFile, rName, localPath, lastError, errorMessage, userAbort);
					}
					else {
						doFileOperationResult(TSBSftpFileOperation.sfoUploadFile, rName, localPath, 0, "", userAbort);
					}
					if (TSBBoolean.assign(userAbort)) 
						return;
					// Local files are removed only after a successful upload.
					if (!(fileError)) {
						if (copyMode.fpcOrdinal() == 2) {
							// local files are deleted after all uploads are done
							ptNonCIDirsList.add(localPath);
						}
						else if (copyMode.fpcOrdinal() == 1) {
							// Single-element arrays let the callee update these locals, which are
							// copied back right after the call.
							boolean[] errorHolder = new boolean[]{errorFlag};
							boolean[] fileErrorHolder = new boolean[]{fileError};
							int[] codeHolder = new int[]{lastError};
							String[] messageHolder = new String[1];
							ArrayHelper.initStrings(messageHolder, 0);
							messageHolder[0] = errorMessage;
							postTransferDeleteLocalFile($parent.FSAdapter, localPath, errorHolder, fileErrorHolder, codeHolder, messageHolder, conditionallyCreate, userAbort);
							errorFlag = errorHolder[0];
							fileError = fileErrorHolder[0];
							lastError = codeHolder[0];
							errorMessage = messageHolder[0];
							if (TSBBoolean.assign(userAbort)) 
								return;
						}
					}
				}
				// In copy mode 2, deletion waits until every upload has finished, and the list is
				// walked in upload order.
				if (copyMode.fpcOrdinal() == 2) {
					int lastCopied = ptNonCIDirsList.getCount() - 1;
					for (int i = 0; i <= lastCopied; i++) {
						boolean[] errorHolder = new boolean[]{errorFlag};
						boolean[] fileErrorHolder = new boolean[]{fileError};
						int[] codeHolder = new int[]{lastError};
						String[] messageHolder = new String[1];
						ArrayHelper.initStrings(messageHolder, 0);
						messageHolder[0] = errorMessage;
						postTransferDeleteLocalFile($parent.FSAdapter, ptNonCIDirsList.getString(i), errorHolder, fileErrorHolder, codeHolder, messageHolder, conditionallyCreate, userAbort);
						errorFlag = errorHolder[0];
						fileError = fileErrorHolder[0];
						lastError = codeHolder[0];
						errorMessage = messageHolder[0];
						if (TSBBoolean.assign(userAbort)) 
							return;
					}
				}
			}
			finally {
				{Object[] holder = {entries}; SBUtils.freeAndNil(holder); entries = (TElVFSEntryInformationList) holder[0]; };
				{Object[] holder = {ptWildcardList}; SBUtils.freeAndNil(holder); ptWildcardList = (TElStringList) holder[0]; };
				{Object[] holder = {ptEmptyDirs}; SBUtils.freeAndNil(holder); ptEmptyDirs = (TElStringList) holder[0]; };
				// The list exists only in copy mode 2.
				if (copyMode.fpcOrdinal() == 2) {
					{Object[] holder = {ptNonCIDirsList}; SBUtils.freeAndNil(holder); ptNonCIDirsList = (TElStringList) holder[0]; };
				}
			}
			// Only the last recorded error is reported, and only after every file has been tried;
			// mode 2 suppresses it.
			if (errorFlag && (getOperationErrorHandling().fpcOrdinal() != 2)) 
				throw new EElSimpleSFTPClientError(lastError, errorMessage, lastError);
		}
		catch (Throwable thrown) {
			throw rethrow$(thrown);
		}
	}

}
