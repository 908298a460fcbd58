package obnorix.SFTP.Client;

import support.ArrayHelper;
import obnorix.Base.ArrayList;
import obnorix.Base.EElOperationCancelledError;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBCustomFSAdapter;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomFileSystemAdapter;
import obnorix.Base.TElSharedResource;
import obnorix.Base.TElStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TElVFSOutputFileStream;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBCaseConversion;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBFileCopyMode;
import obnorix.Base.TSBFileShareMode;
import obnorix.Base.TSBFileTransferMode;
import obnorix.FTPS.Client.BooleanAssignHelper;
import obnorix.SFTP.EElSFTPError;
import obnorix.SFTP.TElSftpCheckFileReply;
import obnorix.SFTP.TElSftpFileInfo;
import obnorix.SFTP.TElSftpOperation;
import obnorix.SSH.Client.TElSSHBaseClient;

public class TElSimpleSFTPClient extends TElSSHBaseClient {
    protected TElSftpOperation FCurOp;
    protected long FCurrUploadDelta;
    protected long FCurrUploadOffset;
    protected Object FOpParams;
    protected long FTotalUploadSize;
    protected TElSftpClient FSFTPClient;
    protected boolean FUploading;
    protected boolean FASCIIMode;
    protected TElSharedResource FSR;
    protected int FDefaultTransferBlock;
    protected boolean FUseTruncateFlagOnUpload;
    protected boolean FDeleteFailedDownloads;

    public final void removeFiles(String[] fileNames) {
        String [] _fileNames;
        // A null array becomes an empty list, so removeFiles still runs, with nothing to remove.
        if (fileNames != null)
          _fileNames = new String[fileNames.length];
        else
          _fileNames = new String[0];
        ArrayHelper.initStrings(_fileNames, 0);
        ArrayHelper.copyArray(fileNames, _fileNames);
        TElStringList _fileNamesList = new TElStringList();
        try {
          for (int i = 0, ubound = _fileNames.length - 1; i <= ubound; i++)  
            _fileNamesList.add(_fileNames[i]);
          removeFiles(_fileNamesList);
        } finally {
          // The temporary list is freed even when removal throws.
          Object[] _fileNamesListRef = {_fileNamesList};
          SBUtils.freeAndNil(_fileNamesListRef);
          _fileNamesList = (TElStringList) _fileNamesListRef[0];
        }
    }

    public final void requestFileHash(String name, long startPos, long size, int dhMethod, TElSftpCheckFileReply reply) {
        // The shared resource is held for the whole synchronous request and released even when it
        // throws. FCurOp and FOpParams are set inside that lock.
        FSR.waitToWrite();
        try {
            FLastOpTick = (int) SBDateUtils.getTickCount();
            FCurOp = TElSftpOperation.soExtension;
            FOpParams = reply;
            FSFTPClient.requestFileHashSync(name, startPos, size, dhMethod);
        } finally {
            FSR.done();
        }
    }

    public final void requestFileHashByHandle(byte[] handle, long startPos, long size, int dhMethod, TElSftpCheckFileReply reply) {
        FSR.waitToWrite();
        try {
            FLastOpTick = (int) SBDateUtils.getTickCount();
            FCurOp = TElSftpOperation.soExtension;
            FOpParams = reply;
            FSFTPClient.requestFileHashByHandleSync(handle, startPos, size, dhMethod);
        } finally {
            FSR.done();
        }
    }

    public final void uploadFile(String fileName, String newFileName, TSBFileTransferMode transferMode, long maxChunkSize) {
        internalUploadFile(fileName, newFileName, transferMode, maxChunkSize, false);
    }

    public final void uploadStream(TElStream inputStream, String newFileName, boolean fireProgressEvents) {
        long offset;
        TSBBoolean cancel = new TSBBoolean();
        long sz;
        byte[] buf = new byte[0];
        if (fireProgressEvents) {
            // A nonzero FDefaultTransferBlock overrides the computed block size, both for the
            // buffer and for each read.
            int usedTransferBlock = FDefaultTransferBlock != 0 ? FDefaultTransferBlock : getRealUploadBlockSize();
            try
            {
              byte[] handle;
              // base open flags are 0x0A; 0x10 is added to truncate, 0x40 in text mode
              try {
                handle = openFile(newFileName, (!FUseTruncateFlagOnUpload ? 0x0A : 0x1A) |
                          (FASCIIMode ? 0x40 : 0), null);
              } catch (EElSFTPError e) {
                // Only this one error code triggers the fallback. An existing target is removed,
                // then the open is retried with 0x20 added. Any other error propagates unchanged.
                if (e.getErrorCode() == 119810) {
                  if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
                    SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SFTPClient", "SBSimpleSftp", "TElSimpleSFTPClient", "UploadStream", e);
                  if (fileExists(newFileName))
                    removeFile(newFileName);
                  // reopen with the 0x20 flag added
                  handle = openFile(newFileName, (!FUseTruncateFlagOnUpload ? 0x0A : 0x1A) |
                            (FASCIIMode ? 0x40 : 0) | 0x20, null);
                } else
                  throw e;
              }
              FUploading = true;
              try {
                if (handle != null && handle.length != 0) {
                  FCurrUploadDelta = 0;
                  FCurrUploadOffset = 0;
                  try {
                    FTotalUploadSize = SBStreams.streamSize(inputStream);
                  } catch (Exception e) {
                    if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
                      throw e;
                    // A size that cannot be determined is reported to progress handlers as -1.
                    FTotalUploadSize =  - 1;
                  }
                  buf = new byte[usedTransferBlock];
                  TSBBoolean.assign(false).fpcDeepCopy(cancel);
                  // The first progress call, with offset 0, allows cancelling before any data is
                  // sent. By then the target is already opened and possibly truncated.
                  doProgress(FTotalUploadSize, 0, cancel);
                  if (TSBBoolean.assign(cancel))
                    throw (new EElOperationCancelledError("Synchronous operation has been cancelled"));
                  offset = 0;
                  do
                  {
                    try {
                      sz = inputStream.read(buf, 0, usedTransferBlock);
                    } catch (Exception e2) {
                      if (SBBaseClasses.defaultExceptionHandler(e2, getInternalObjectID()))
                        throw e2;
                      // When the default handler does not ask for a rethrow, a failed read counts
                      // as end of input. What was already written stays, and the upload completes
                      // as if the stream had ended.
                      sz = 0;
                    }
                    if (sz > 0) {
                      write(handle, offset, buf, 0, (int) sz);
                      offset += sz;
                      FCurrUploadOffset +=sz;
                    }
                    // Both halves of this test reduce to a zero-length read, so the loop ends on
                    // the first empty read whether or not the total size was known. A stream that
                    // keeps returning data keeps the loop going.
                    if ((FTotalUploadSize ==  - 1 && sz == 0) || (FTotalUploadSize >= 0 && sz == 0))
                      break;
                    TSBBoolean.assign(false).fpcDeepCopy(cancel);
                    doProgress(FTotalUploadSize, offset, cancel);
                    if (TSBBoolean.assign(cancel))
                      throw (new EElOperationCancelledError("Synchronous operation has been cancelled"));
                  } while (true);
                  // Text mode needs finalizeTextWrite after the last block and before the handle
                  // is closed.
                  if (FASCIIMode)
                    finalizeTextWrite(handle);
                }
              } finally {
                // FUploading is reset on every exit path, including cancellation and write errors.
                FUploading = false;
                // closeHandle is called only while the client is still active and, with the
                // internal socket, only when its state equals 4. An external socket needs just the
                // active check.
                if (getActive()) {
                  if ((getUseInternalSocket() && FSocket.getState() == 4) || !getUseInternalSocket())
                    closeHandle(handle);
                }
              }
            }
            finally
            {
              byte[][] bufRef = new byte[][]{buf};
              SBUtils.releaseArray(bufRef);
            }
        } else
          uploadStream(inputStream, newFileName, TSBFileTransferMode.ftmOverwrite, -1);
    }

    public final void downloadFile(String fileName, String newFileName, boolean resume) {
        TSBBoolean cancel = new TSBBoolean();
        TSBBoolean procCreated = new TSBBoolean();
        if (resume) {
            TElCustomFileSystemAdapter adapter = currentFSAdapter();
            FErrorCode = 0;
            String localFilePath = adapter.getDirectoryName(adapter.getFullPath(newFileName));
            if (!adapter.directoryExists(localFilePath)) {
                BooleanAssignHelper.assignBooleans(false, cancel, false, procCreated);
                conditionallyCreateLocalDirectory(localFilePath, adapter, cancel, procCreated);
                // The download is skipped without an error when either flag comes back set from
                // the directory-creation step.
                if (TSBBoolean.assign(cancel) || TSBBoolean.assign(procCreated))
                    return;
            }
            TElVFSOutputFileStream adapterStream = new TElVFSOutputFileStream();
            int errorCode = adapter.getFileStream(newFileName, 4, TSBFileShareMode.ssmDenyWrite, adapterStream);
            TElStream outStream = adapterStream.Stream;
            if (errorCode != 0)
            {
              SBCustomFSAdapter.raiseVFSAdapterErrorEx(adapter, errorCode, newFileName);
            }
            long streamPos = -1;
            try {
                try {
                    downloadStream(fileName, outStream, resume);
                } finally {
                    // The inner finally records the position before the stream is freed, so the
                    // outer catch still sees how much was written. A value of 0 means the target
                    // stays empty.
                    streamPos = outStream.getPosition();
                    Object[] outStreamRef = {outStream};
                    SBUtils.freeAndNil(outStreamRef);
                    outStream = (TElStream) outStreamRef[0];
                }
            } catch (Exception e) {
                // a failed download that wrote nothing leaves no empty file behind
                if (FDeleteFailedDownloads && streamPos == 0)
                  adapter.fileDelete(newFileName);
                throw e;
            }
        } else
            downloadFile(fileName, newFileName, TSBFileTransferMode.ftmOverwrite);
    }

    public final void listDirectory(String remotePath, ArrayList pathList, boolean includeSubFolders) throws Exception {
        // The handle starts empty so the finally block has a value to pass even when openDirectory
        // throws.
        byte[] handle = new byte[0];
        // A null list is rejected before any remote directory is opened.
        if (pathList != null) {
            try {
                handle = openDirectory(remotePath);
                // Without subfolders, entries go straight into pathList. Nothing filters "." or
                // "..", and no path is assigned.
                if (!includeSubFolders)
                  readDirectory(handle, pathList);
                else
                {
                  ArrayList tmpList = new ArrayList();
                  try
                  {
                    readDirectory(handle, tmpList);
                    for (int i = 0, ubound = tmpList.getCount() - 1; i <= ubound; i++)
                    {
                      String strpath = "";
                      TElSftpFileInfo fileInfo = (TElSftpFileInfo) (tmpList.getItem(i));
                      // Skipping "." and ".." is what keeps the recursion from revisiting the same
                      // or parent directory forever.
                      if ((int) (fileInfo.getName().compareTo(".") & 0xFFFFFFFF) == 0 || (int) (fileInfo.getName().compareTo("..") & 0xFFFFFFFF) == 0)
                      {
                          //ignore SSH technological paths
                          continue;
                      }

                      if (fileInfo.getAttributes().getDirectory())//if it's directory and it's not "." or ".."
                      {
                        fileInfo.setPath(remotePath);//set path of a directory
                        // At the root no slash is appended, so the stored path is "/" rather than
                        // "//". Under "/home" it becomes "/home/".
                        if ((int) (remotePath.compareTo("/") & 0xFFFFFFFF) != 0)
                        {
                            String[] _fileInfo_Path = new String[]{""};
                            ArrayHelper.concat(fileInfo.getPath(), "/", _fileInfo_Path);//append '/'
                            fileInfo.setPath(_fileInfo_Path[0]);
                        }
                        // The directory entry is added before descending, so a parent always
                        // precedes its children in pathList.
                        pathList.add(fileInfo);

                        //generating full path of the directory to extract child directories
                        if ((int) (remotePath.compareTo("/") & 0xFFFFFFFF) == 0)
                        {
                            String[] _strpath = new String[]{strpath};
                            ArrayHelper.concat(remotePath, fileInfo.getName(), _strpath);
                            strpath = _strpath[0];
                        }
                        else
                        {
                            String[] _strpath = new String[]{strpath};
                            ArrayHelper.concatArray(_strpath, new String[]{remotePath, "/", fileInfo.getName()});
                            strpath = _strpath[0];
                        }
                        // Each recursion level opens its own directory handle while the parent's
                        // handle is still open. Nesting depth therefore equals the number of
                        // handles held at once.
                        listDirectory(strpath, pathList, true);//recursive search over subfolders
                      }
                      else//if it's a file
                      {
                        fileInfo.setPath(remotePath);//set path of file
                        if ((int) (remotePath.compareTo("/") & 0xFFFFFFFF) != 0)
                        {
                            String[] _fileInfo_Path = new String[]{""};
                            ArrayHelper.concat(fileInfo.getPath(), "/", _fileInfo_Path);//append '/'
                            fileInfo.setPath(_fileInfo_Path[0]);
                        }
                        pathList.add(fileInfo);
                      }
                    }
                  }
                  finally
                  {
                    Object[] tmpListRef = {tmpList};
                    SBUtils.freeAndNil(tmpListRef);
                    tmpList = (ArrayList) tmpListRef[0];
                  }
                }
            } finally {
                closeHandle(handle);
            }
        }
        else
          throw (new Exception("Listing argument shouldn't be equal to null"));
    }

    public final void requestFileHash(String name, TElSftpCheckFileReply reply) {
        // The zero start, size and method are passed through unchanged, together with the fixed
        // list of algorithm names.
        requestFileHash(name, 0, 0, 0,
                        "md5,sha1,sha256,sha512,crc32,sha224,sha384", reply);
    }

    public final void requestFileHashByHandle(byte[] handle, TElSftpCheckFileReply reply) {
        requestFileHashByHandle(handle, 0, 0, 0,
                                "md5,sha1,sha256,sha512,crc32,sha224,sha384", reply);
    }

    public final void uploadFile(String fileName, String newFileName, boolean fireProgressEvents) {
        if (!fireProgressEvents)
          uploadFile(fileName, newFileName, TSBFileTransferMode.ftmOverwrite);
        else
        {
          TElCustomFileSystemAdapter adapter = currentFSAdapter();
          TElVFSOutputFileStream adapterStream = new TElVFSOutputFileStream();
          FErrorCode = 0;
          // Opened with ssmDenyWrite so the local file cannot be written by others while it is
          // read. A failure is raised before the try, so no stream needs freeing.
          int errorCode = adapter.getFileStream(fileName, 1, TSBFileShareMode.ssmDenyWrite, adapterStream);
          TElStream outputStream = adapterStream.Stream;
          if (errorCode != 0)
          {
            SBCustomFSAdapter.raiseVFSAdapterErrorEx(adapter, errorCode, fileName);
          }
          try
          {
            uploadStream(outputStream, newFileName, fireProgressEvents);
          }
          finally
          {
            Object[] outputStreamRef = {outputStream};
            SBUtils.freeAndNil(outputStreamRef);
            outputStream = (TElStream) outputStreamRef[0];
          }
        }
    }

    public final void readDirectory(byte[] handle, ArrayList fileList, String localPath, boolean readNamesOnly, boolean fireDirectoryEvents, boolean makeDirs) {
        readDirectory(handle, fileList, localPath, localPath, readNamesOnly, fireDirectoryEvents, makeDirs);
    }

    public final void uploadFiles(String localDirectory, String remoteDirectory, String fileMask, TSBFileTransferMode transferMode, boolean fireProgressEvents, TSBCaseConversion namesCase, boolean recursive) {
        uploadFiles(localDirectory, remoteDirectory, fileMask, transferMode, TSBFileCopyMode.fcmCopy, fireProgressEvents, namesCase, recursive);
    }

    public final void uploadFiles(String localDirectory, String remoteDirectory, String fileMask, TSBFileTransferMode transferMode, boolean fireProgressEvents, TSBCaseConversion namesCase, boolean recursive, boolean deleteAfterUpload) {
        // deleteAfterUpload only selects the copy mode. True maps to fcmCopyAndDeleteOnCompletion,
        // false to fcmCopy.
        uploadFiles(localDirectory, remoteDirectory, fileMask, transferMode, 
                deleteAfterUpload ? TSBFileCopyMode.fcmCopyAndDeleteOnCompletion : TSBFileCopyMode.fcmCopy, fireProgressEvents, namesCase, recursive);
    }

    public static final boolean directoryElementBelongsToSubtree(SimpleSftpNestedVars v, String path, String subtreeParentPath) {
        // True only when stringIndexOf reports position 1 for subtreeParentPath within path.
        return SBStrUtils.stringIndexOf(path, subtreeParentPath) == 1;
    }
}
