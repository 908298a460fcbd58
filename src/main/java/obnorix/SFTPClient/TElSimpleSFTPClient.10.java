package obnorix.SFTPClient;
import runtime.ArrayHelper;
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
import obnorix.SFTPCommon.TSBSftpFileOperation;
import obnorix.SSHClient.TElSSHBaseClient;

/**
 * SFTP client built on top of the SSH client.
 */
public class TElSimpleSFTPClient extends TElSSHBaseClient {

    /**
     * When false, only local directories that have at least one entry below them are created on
     * the server; when true, every enumerated directory is created, and the remote folder is
     * created even when nothing matched the mask.
     */
    protected boolean FCopyEmptyDirs;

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

        // Handlers only ever set these flags, so they are reset to false before each callback.
        // Otherwise an earlier skip or abort would carry over.
        TSBBoolean.assign(false).fpcDeepCopy(skip);
        TSBBoolean.assign(false).fpcDeepCopy(abort);
        items = new TElVFSEntryInformationList();
        nestedVars.FSAdapter = currentFSAdapter();

        int enumResult;
        enumResult = nestedVars.FSAdapter.enumDirectoryEntries(localPath, localMask, recursive, items);
        if (enumResult != 0) {
            SBCustomFSAdapter.raiseVFSAdapterError(enumResult, localPath);
        }

        directoriesCreated = null;
        // The list only exists in mode 2. Every later use, including the free in the finally
        // block, checks the same mode.
        if (copyMode.fpcOrdinal() == 2) {
            directoriesCreated = new TElStringList();
        }

        directoriesToEnsure = new TElStringList();
        emptyDirectories = new TElStringList();

        try {
            message = "";
            // With no matches and empty directories requested, only the remote folder itself is
            // ensured. A skip or abort here ends the method.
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
                // Only entries with file type ordinal 2 are collected as directories here; the
                // upload loop later skips exactly these.
                if (items.getItem(i).getFileType().fpcOrdinal() != 2) {
                    continue;
                }

                currentLocalFilePath = items.getItem(i).getFullName();

                // Both separators are accepted, so a path already ending in either one is not
                // given a second separator.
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

            if (!(getCopyEmptyDirs())) {
                // keeps only the directories that contain at least one entry
                for (int i = 0, last = directoriesToEnsure.getCount() - 1; i <= last; i++) {
                    for (int j = 0, lastItem = items.getCount() - 1; j <= lastItem; j++) {
                        // A match at position 1 means the entry's name starts with the directory
                        // path. The trailing separator added above stops "docs" from matching its
                        // own entry "docs" or an unrelated "docsold/x".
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
            // The count is read on every pass because a skipped directory removes later entries
            // from this list.
            for (int i = 0; i < directoriesToTransfer.getCount(); i++) {
                String directoryName = directoriesToTransfer.getString(i);
                // Case conversion applies only to the relative name; remoteFolder keeps its own
                // case.
                if (caseConversion.fpcOrdinal() == 1) {
                    currentRemoteFileName = SBStrUtils.lowerCase(directoryName);
                } else if (caseConversion.fpcOrdinal() == 2) {
                    currentRemoteFileName = SBStrUtils.upperCase(directoryName);
                } else {
                    currentRemoteFileName = directoryName;
                }

                // Example: remoteFolder "/up" and name "a\b\" with separator '\' give "/up/a\b\",
                // which the replacement below turns into "/up/a/b/".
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

                // The replacement covers the whole path, including any local separators inside
                // remoteFolder.
                if (nestedVars.FSAdapter.getPathSeparator() != '/') {
                    currentRemoteFilePath = SBStrUtils.stringReplace(currentRemoteFilePath, ArrayHelper.charToString(nestedVars.FSAdapter.getPathSeparator()), "/");
                }

                TSBBoolean.assign(false).fpcDeepCopy(skip);
                TSBBoolean.assign(false).fpcDeepCopy(abort);
                if (!(this.dirExists(currentRemoteFilePath))) {
                    this.conditionallyCreateRemoteDirectory(currentRemoteFilePath, skip, abort);
                }

                // Abort is checked before skip, so an abort returns even when skip is also set.
                if (TSBBoolean.assign(abort)) {
                    return;
                }

                if (TSBBoolean.assign(skip)) {
                    // entries and subdirectories of a skipped directory are not transferred
                    int k = 0;
                    // k is not advanced after a removal because the next item moves into slot k.
                    while (k < items.getCount()) {
                        if (!elementBelongsToSubtree(nestedVars, items.getItem(k), directoryName)) {
                            k++;
                        } else {
                            items.remove(k);
                        }
                    }

                    // Only directories after i are pruned; earlier ones have already been handled.
                    int j = i + 1;
                    while (j < directoriesToTransfer.getCount()) {
                        if (!directoryElementBelongsToSubtree(nestedVars, directoriesToTransfer.getString(j), directoryName)) {
                            j++;
                        } else {
                            directoriesToTransfer.removeAt(j);
                        }
                    }
                }

            }

            // The bound is taken after the pruning above, so items from skipped directories are
            // not uploaded.
            int lastIndex = items.getCount() - 1;
            currentLocalFilePath = "";
            message = "";
            transferCompleted = false;
            errorCode = 0;
            anyFailed = false;
            for (int i = 0; i <= lastIndex; i++) {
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
                // A separator is inserted unless localPath already ends with the adapter's primary
                // separator.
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

                // The handler may skip this file or abort the whole operation before any data is
                // sent.
                doFileOperation(TSBSftpFileOperation.sfoUploadFile, currentRemoteFilePath, currentLocalFilePath, skip, abort);
                if (TSBBoolean.assign(abort)) {
                    return;
                }

                // Double negation: continues when skip is set.
                if (!(TSBBoolean.not(skip))) {
                    continue;
                }

                try {
                    internalUploadFile(currentLocalFilePath, currentRemoteFilePath, transferMode, -1L, true);
                    // Despite its name, transferCompleted is true only when this file failed; true
                    // sends the error code and message to the result handler and skips the
                    // post-transfer step.
                    transferCompleted = false;
                }
                catch (EElInternalMultipleFileOperationCancellationException eX) {
                    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
                        SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, "SFTPClient", "SBSimpleSftp", "TElSimpleSFTPClient", "UploadFiles", eX);
                    }
                    return;
                }
                catch (Exception eX) {
                    // Rethrows when error handling is ordinal 1 or the default handler asks for
                    // it; otherwise the failure is recorded and the loop moves on to the next
                    // file.
                    if ((getOperationErrorHandling().fpcOrdinal() == 1) || (SBBaseClasses.defaultExceptionHandler(eX))) {
                        throw eX;
                    }
                    TElDumper dumper = SBDumper.Dumper;
                    if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) {
                        SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, "SFTPClient", "SBSimpleSftp", "TElSimpleSFTPClient", "UploadFiles", eX);
                    }
                    message = eX.getMessage();
                    if (!(eX instanceof EObnoRixError)) {
                        // Exceptions outside the library's own error type are reported with code
                        // -1.
                        errorCode = -1;
                    } else {
                        errorCode = ((EObnoRixError) eX).getErrorCode();
                    }

                    transferCompleted = true;
                    anyFailed = true;
                }

                // Cleared so that the result handler alone decides whether to abort.
                TSBBoolean.assign(false).fpcDeepCopy(abort);
                // a pending client error code 120837 also marks the file as failed
                if (FErrorCode == 120837) {
                    errorCode = FErrorCode;
                    transferCompleted = true;
                }

                if (transferCompleted) {
                    // The result handler always receives localPath, separator and entry name
                    // joined, whatever the upload path used.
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

                // Failed files are neither queued for deferred deletion nor deleted.
                if (transferCompleted) {
                    continue;
                }

                // Mode 2 defers deletion: local file paths are collected here and deleted only
                // after every upload has been tried. A failed file never reaches this point, so it
                // is kept.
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

                // Mode 1 deletes each local file right after its upload; any other mode keeps the
                // local files.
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
                // Single-element arrays act as by-reference arguments; the callee's updates are
                // copied back right after the call.
                boolean[] failedRef = {anyFailed};
                boolean[] completedRef = {transferCompleted};
                int[] errorCodeRef = {errorCode};
                String[] messageRef = new String[1];
                ArrayHelper.fillEmpty(messageRef, 0);
                messageRef[0] = message;
                postTransferDeleteLocalFile(nestedVars.FSAdapter, concatenated[0], failedRef, completedRef, errorCodeRef, messageRef, skip, abort);
                anyFailed = failedRef[0];
                transferCompleted = completedRef[0];
                errorCode = errorCodeRef[0];
                message = messageRef[0];
                if (TSBBoolean.assign(abort)) {
                    return;
                }

            }

            if (copyMode.fpcOrdinal() == 2) {
                // The same skip and abort flags are passed to each deletion, and an abort stops
                // the remaining deletions.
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
            // Runs on every exit, including the early returns on abort, skip and cancellation.
            SBUtils.freeAndNil(new Object[]{items});
            SBUtils.freeAndNil(new Object[]{directoriesToEnsure});
            SBUtils.freeAndNil(new Object[]{emptyDirectories});
            if (copyMode.fpcOrdinal() == 2) {
                SBUtils.freeAndNil(new Object[]{directoriesCreated});
            }
        }

        // errorCode and message hold the last recorded failure, which may come from a deletion as
        // well as an upload. Ordinal 2 suppresses the exception entirely.
        if (anyFailed && getOperationErrorHandling().fpcOrdinal() != 2) {
            throw new EElSimpleSFTPClientError(errorCode, message, errorCode);
        }

    }

}
