package obnorix.SFTP.Client;

import support.ArrayHelper;
import obnorix.Base.ArrayList;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElSharedResource;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBFileTransferMode;
import obnorix.SFTP.TElSftpCheckFileReply;
import obnorix.SFTP.TElSftpFileAttributes;
import obnorix.SFTP.TElSftpFileInfo;
import obnorix.SFTP.TElSftpOperation;
import obnorix.SSH.Client.TElSSHBaseClient;

/**
 * Each blocking SFTP call runs while holding the write side of FSR, so only one operation uses the
 * inner client at a time.
 */
public class TElSimpleSFTPClient extends TElSSHBaseClient {

    protected TElSftpClient FSFTPClient;
    protected TElSharedResource FSR;
    protected Object FOpParams;
    protected TElSftpOperation FCurOp;

    public final void removeDirectory(String Path) {
        // The lock is released in finally, even when the removal throws.
        FSR.waitToWrite();
        try {
            FLastOpTick = (int) SBDateUtils.getTickCount();
            // Clearing FOpParams keeps parameters from an earlier operation from being attached to
            // this one.
            FOpParams = null;
            FSFTPClient.removeDirectorySync(Path);
        } finally {
            FSR.done();
        }
    }

    public final void removeDirectorySubtree(String Path) {
        byte[] handle = SBUtils.emptyArray();
        try {
            handle = openDirectory(Path);
            try {
                ArrayList list = new ArrayList();
                try {
                    readDirectory(handle, list);
                    String absName = "";
                    for (int stop = list.getCount() - 1, i1 = 0; i1 <= stop; i1++) {
                        // Skipping "." and ".." keeps the recursion from re-entering the same
                        // directory or climbing to its parent without end; only directory entries
                        // are descended into.
                        if ((!((TElSftpFileInfo) list.getItem(i1)).getName().equals(".")) && (!((TElSftpFileInfo) list.getItem(i1)).getName().equals("..")) && ((TElSftpFileInfo) list.getItem(i1)).getAttributes().getDirectory()) {
                            final String[] tmp_1 = new String[1];
                            ArrayHelper.prepareSlot(tmp_1, 0);
                            tmp_1[0] = absName;
                            ArrayHelper.joinPath(Path, ((TElSftpFileInfo) list.getItem(i1)).getName(), tmp_1);
                            absName = tmp_1[0];
                            // make sure the subdirectory path ends with a delimiter
                            if (absName != null && absName.length() > 0 && absName.charAt(absName.length() - 1) != '/') {
                                final String[] tmp_0 = new String[1];
                                ArrayHelper.prepareSlot(tmp_0, 0);
                                tmp_0[0] = absName;
                                ArrayHelper.joinPath(absName, "/", tmp_0);
                                absName = tmp_0[0];
                            }
                            removeDirectorySubtree(absName);
                        }
                    }
                    // Entries are freed one by one before the list itself is freed.
                    for (int stop = list.getCount() - 1, i1 = 0; i1 <= stop; i1++) {
                        ((TElSftpFileInfo) list.getItem(i1)).Free();
                    }
                } finally {
                    Object[] os = {list};
                    SBUtils.freeAndNil(os);
                }
            } catch (Throwable e_1) {
                // the directory handle is closed before the failure is passed on
                closeHandle(handle);
                throw e_1;
            }

            // Children are removed first, and the listing handle is closed before the directory
            // itself is removed.
            closeHandle(handle);
            removeDirectory(Path);
        } catch (Exception e_0) {
            // A failure is rethrown only when error handling has ordinal 1 or the default handler
            // asks for it; otherwise the subtree removal ends quietly.
            if ((getOperationErrorHandling().fpcOrdinal() == 1) || (SBBaseClasses.defaultExceptionHandler
                    (e_0, getInternalObjectID()))) {
                throw e_0;
            }
        }
    }

    public final void removeFiles(String Mask, String RootPath, boolean MatchPartialName,
                                  boolean CaseInsensitive) {
        TElStringList list = null;

        // A null or empty mask returns without listing or removing anything.
        if (Mask == null || Mask.length() == 0) {
            return;
        }
        list = new TElStringList();
        try {
            // Matching happens before the lock is taken; the lock covers only the batch removal.
            getFilenamesMatchingTheMask(Mask, RootPath, MatchPartialName, CaseInsensitive, list);
            FSR.waitToWrite();
            try {
                FLastOpTick = (int) SBDateUtils.getTickCount();
                FSFTPClient.removeFilesSync(list);
            } finally {
                FSR.done();
            }
        } finally {
            Object[] os = {list};
            SBUtils.freeAndNil(os);
        }
    }

    public final void requestAttributes(String Path, boolean FollowLinks, TElSftpFileAttributes Attributes) {
        FSR.waitToWrite();
        try {
            FLastOpTick = (int) SBDateUtils.getTickCount();
            // The operation and its target object are recorded before the sync request is sent.
            FCurOp = TElSftpOperation.soRequestAttributes;
            FOpParams = Attributes;
            // A null Attributes requests an attribute mask of 0.
            if (Attributes == null) {
                FSFTPClient.getExtendedProperties().setRequestAttributes(0);
            } else {
                FSFTPClient.getExtendedProperties().setRequestAttributes(Attributes.getIncludedAttributes());
            }
            FSFTPClient.requestAttributesSync(Path, FollowLinks);
        } finally {
            FSR.done();
        }
    }

    public final void requestFileHash(String FileName, int HashAlgorithm,
                                      TElSftpCheckFileReply Reply) {
        requestFileHash(FileName, 0L, 0L, 0, getFileHashAlgorithmString(HashAlgorithm), Reply);
    }

    public final void requestFileHashByHandle(byte[] HANDLE, int HashAlgorithm,
                                              TElSftpCheckFileReply Reply) {
        requestFileHashByHandle(HANDLE, 0L, 0L, 0, getFileHashAlgorithmString(HashAlgorithm), Reply);
    }

    public final void uploadFile(String LocalFile, String RemoteFile) {
        uploadFile(LocalFile, RemoteFile, TSBFileTransferMode.ftmOverwrite);
    }

}
