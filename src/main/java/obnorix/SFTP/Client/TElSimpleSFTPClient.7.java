package obnorix.SFTP.Client;

import support.ArrayHelper;
import app.crypto.support.DestructibleObject;

import obnorix.Base.ArrayList;
import obnorix.Base.EElOperationCancelledError;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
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
import obnorix.Base.TSBSeekOrigin;
import obnorix.SFTP.TElSftpCheckFileReply;
import obnorix.SFTP.TElSftpFileAttributes;
import obnorix.SFTP.TElSftpFileInfo;
import obnorix.SFTP.TElSftpOperation;
import obnorix.SSH.Client.TElSSHBaseClient;

/**
 * Every call into FSFTPClient here runs between FSR.waitToWrite() and FSR.done(), with done() in
 * finally. FLastOpTick is stamped inside that lock.
 */
public class TElSimpleSFTPClient extends TElSSHBaseClient {
  protected TElSftpOperation FCurOp;
  protected long FCurrDownloadOffset;
  protected long FCurrUploadDelta;
  protected TElStream FDownloadStream;
  protected Object FOpParams;
  protected long FTotalDownloadSize;
  protected TElSftpClient FSFTPClient;
  protected boolean FDownloading;
  protected boolean FASCIIMode;
  protected TElStream FExtendedResponseStream;
  protected TElSharedResource FSR;
  protected int FDefaultTransferBlock;
  protected boolean FTreatZeroSizeAsUndefined;
  protected boolean FWriteOpInProgress;

  public final void uploadStream(TElStream stream, String remoteFileName, TSBFileTransferMode mode) {
    uploadStream(stream, remoteFileName, mode, -1);
  }

  /**
   * Splits buffer into writes of FDefaultTransferBlock bytes, or getRealUploadBlockSize() when
   * that is 0. With 100000 bytes and a 32768 block, the chunks are 32768, 32768, 32768 and 1696. A
   * null or empty buffer sends nothing. FCurrUploadDelta restarts at 0 and counts the bytes sent
   * so far.
   */
  public final void write(byte[] handle, long offset, byte[] buffer) {
    int bytesWritten;
    int blockSize;
    int chunkSize;
    int length;
    
    byte[] blockBuffer;

    
    blockBuffer = new byte[0];

    blockSize = FDefaultTransferBlock;
    if (blockSize == 0)
      blockSize = getRealUploadBlockSize();

    FCurrUploadDelta = 0;
    length = buffer == null ? 0 : buffer.length;
    bytesWritten = 0;
    try {
      while (length > bytesWritten) {
        chunkSize = (int)SBUtils.min(length - bytesWritten, blockSize);
        // The buffer is resized on every pass so that the last, shorter chunk sends only the
        // remaining bytes.
        blockBuffer = (byte[])ArrayHelper.resize(blockBuffer, new byte[chunkSize], false, true);
        SBBufferUtils.sbMove(buffer, bytesWritten, blockBuffer, 0, chunkSize);
        FSR.waitToWrite();
        try {
          FWriteOpInProgress = true;
          FLastOpTick = (int)SBDateUtils.getTickCount();
          FSFTPClient.writeSync(handle, offset, blockBuffer);
        }
        finally {
          // Cleared and the lock released even when writeSync throws, so a failed chunk leaves no
          // write flagged as running.
          FWriteOpInProgress = false;
          FSR.done();
        }
        bytesWritten += chunkSize;
        offset += chunkSize;

        FCurrUploadDelta += chunkSize;
      }
    }
    finally {
      byte[][] blockBufferRef = new byte[1][];
      ArrayHelper.clear(blockBufferRef, 0);
      blockBufferRef[0] = blockBuffer;
      SBUtils.releaseArray(blockBufferRef);
    }
  }

  public final void downloadFile(String remoteFileName, String localFileName, TSBFileTransferMode mode) {
    downloadFile(remoteFileName, localFileName, mode, -1);
  }

  public final void downloadFiles(String remoteDirName, String localDirName, String fileMask, TSBFileTransferMode mode,
      boolean recreateDirectoryStructure, TSBCaseConversion letterCase, boolean skipTopLevelDirs) {
    downloadFiles(remoteDirName, localDirName, fileMask, mode, TSBFileCopyMode.fcmCopy, recreateDirectoryStructure, letterCase,
        skipTopLevelDirs);
  }

  /**
   * Only resume mode (ordinal 3) uses offset. An offset of -1 resumes from the current end of the
   * local stream, and any other value is taken as an absolute position in that stream.
   */
  public final void downloadStream(String remoteFileName, TElStream stream, TSBFileTransferMode mode, long offset) {
    TSBBoolean cancelled;
    long totalSize = -1;
    int totalSizeAvail;
    byte[] handle;
    long currOffset;
    int curr;
    int origPipelineLengths;
    boolean origAutoAdjust;
    boolean resume;
    
    TElSftpFileAttributes fa;

    try {
      cancelled = new TSBBoolean();
      handle = SBUtils.emptyArray();
      totalSizeAvail = 0;

      try {
        fa = new TElSftpFileAttributes();

        try {
          fa.setIncludedAttributes(1);
          requestAttributes(remoteFileName, true, fa);
          // The remote size counts as known only when bit 1 is reported and the size is positive.
          // A zero size also counts as known when FTreatZeroSizeAsUndefined is off; otherwise the
          // size stays -1.
          if (((fa.getIncludedAttributes() & 1) == 1) && ((fa.getSize() > 0) || !FTreatZeroSizeAsUndefined)) {
            totalSize = fa.getSize();
            totalSizeAvail = 1;
          }
          else
            totalSize = -1;
        }
        finally {
          Object[] faRef = {fa};
          SBUtils.freeAndNil(faRef);
          fa = (TElSftpFileAttributes)faRef[0];
        }
      }
      catch (Exception e) {
        // a failed size request leaves the size unknown unless the handler asks to rethrow
        if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
          throw e;
      }

      if (totalSizeAvail == 0)
        FTotalDownloadSize = -1;
      else
        FTotalDownloadSize = totalSize;

      FErrorCode = 0;
      // 64 is the open flag for text-mode transfers
      if (!FASCIIMode)
        curr = 0;
      else
        curr = 64;

      if ((mode.fpcOrdinal() == 3) && (curr != 0))
        throw new EElSimpleSFTPClientError("Resume is not available with ASCII transfers");

      resume = true;
      currOffset = 0;
      if (mode.fpcOrdinal() == 2)
        stream.seek(0,TSBSeekOrigin.soFromEnd);
      else if (mode.fpcOrdinal() == 3) {
        if (offset == -1)
          currOffset = SBStreams.streamSize(stream);
        else
          currOffset = offset;
        // A resume offset past the local stream's length is rejected before anything is opened.
        if (stream.getLength() < currOffset)
          throw new EElSimpleSFTPClientError(120833, "Resume offset %d is too large", (int)currOffset);
        if (offset == -1)
          stream.seek(0,TSBSeekOrigin.soFromEnd);
        else
          stream.seek(offset,TSBSeekOrigin.soFromBeginning);

        // A known remote size no larger than the resume offset skips opening the file entirely.
        // For example, remote 1000 bytes with local 1000 bytes gives resume = false.
        if ((totalSizeAvail == 0) || (totalSize > currOffset))
          resume = true;
        else
          resume = false;

      }
      if (resume) {
        handle = openFile(remoteFileName, curr | 1, null);
        // Text mode and unknown size both force a pipeline of one request with no block
        // auto-adjust. The finally block restores the old values under the same condition. The
        // else branch's origPipelineLengths value is never applied.
        if (FASCIIMode || totalSizeAvail == 0) {
          origPipelineLengths = getPipelineLength();
          origAutoAdjust = getAutoAdjustTransferBlock();
          setPipelineLength(1);
          setAutoAdjustTransferBlock(false);
        }
        else {
          origAutoAdjust = getAutoAdjustTransferBlock();
          origPipelineLengths = 1;
        }

        try {
          FDownloading = true;
          FDownloadStream = stream;
          FCurrDownloadOffset = currOffset;

          // An empty handle ends the download before any progress event. The finally block below
          // still runs.
          if (handle == null || handle.length == 0)
            return;
          TSBBoolean.assign(false).fpcDeepCopy(cancelled);

          // The first progress event reports offset 0, and a cancel requested there aborts before
          // any read.
          doProgress(FTotalDownloadSize, 0, cancelled);
          if (TSBBoolean.assign(cancelled))
            throw new EElOperationCancelledError("Synchronous operation has been cancelled");

          FCurOp = TElSftpOperation.soRead;
          // In text mode the offset and remaining size move by the client's last read count, not
          // by the returned value. The loop stops only when readSync returns 0.
          if (curr == 64) {
            do {
              long blockSize;
              int bytesRead;
              blockSize = FDefaultTransferBlock;
              if (blockSize == 0)
                blockSize = SBUtils.min(totalSize, 32768);
              

              FSR.waitToWrite();
              try {
                FCurOp = TElSftpOperation.soRead;
                bytesRead = FSFTPClient.readSync(handle, currOffset, null, 0, (int)blockSize);
              }
              finally {
                FSR.done();
              }
              currOffset += FSFTPClient.getLastReadCount();
              totalSize -= FSFTPClient.getLastReadCount();
              FCurrDownloadOffset = currOffset;
              if (bytesRead == 0)
                break;
            }
            while (true);
          }
          else
          if (totalSizeAvail == 0) {
            // With an unknown size (-1), each request asks for 65535 bytes. Reading continues
            // until a read returns 0.
            do {
              long blockSize;
              int bytesRead;
              blockSize = FDefaultTransferBlock;
              if (blockSize == 0)
                if (totalSize <= 0)
                  blockSize = 0xffff;
                else
                  blockSize = SBUtils.min(totalSize, 0xffff);
              

              FSR.waitToWrite();
              try {
                FCurOp = TElSftpOperation.soRead;
                bytesRead = FSFTPClient.readSync(handle, currOffset, null, 0, (int)blockSize);
              }
              finally {
                FSR.done();
              }
              currOffset += bytesRead;
              FCurrDownloadOffset = currOffset;
              if (bytesRead == 0)
                break;
            }
            while (true);
          }
          else
            while (totalSize > 0) {
              long r;
              long blockSize;
              blockSize = FDefaultTransferBlock;
              if (blockSize == 0)
                blockSize = SBUtils.min(totalSize, 33554432);
              

              r = blockSize;
              FSR.waitToWrite();
              try {
                FCurOp = TElSftpOperation.soRead;
                // No buffer is passed to readSync here. FDownloadStream and FCurrDownloadOffset,
                // set before the loops, hold the transfer state.
                FSFTPClient.readSync(handle, currOffset, null, 0, (int)blockSize);
              }
              finally {
                FSR.done();
              }
              currOffset += r;
              totalSize -= r;
              FCurrDownloadOffset = currOffset;
            }
        }
        finally {
          FDownloading = false;
          if (FASCIIMode || totalSizeAvail == 0) {
            setPipelineLength(origPipelineLengths);
            setAutoAdjustTransferBlock(origAutoAdjust);
          }
          // The handle is closed only while the client is active and, with the internal socket,
          // only when its state is 4.
          if (getActive() && (!getUseInternalSocket() || (getUseInternalSocket() && FSocket.getState() == 4)))
            closeHandle(handle);
        }
      }
    }
    catch (Throwable e) {
      throw rethrow$(e);
    }
  }

  public final byte[] executeSSHCommand(String command, boolean waitForReply) {
    byte[] output;
    byte[] result;
    
    byte[][] outputRef0;

    
    output = new byte[0];
    outputRef0 = new byte[1][];
    ArrayHelper.clear(outputRef0, 0);
    outputRef0[0] = output;
    // The command's result is returned. The output array filled by the call is released, not
    // returned.
    result = internalExecuteCommand(command,outputRef0, waitForReply);
    output = outputRef0[0];
    {
      byte[][] outputRef2 = new byte[1][];
      ArrayHelper.clear(outputRef2, 0);
      outputRef2[0] = output;
      SBUtils.releaseArray(outputRef2);
    }
    return result;
  }

  public final void extensionCmd(String cmd, byte[] data, TElStream responseStream) {
    FSR.waitToWrite();
    try {
      // The response stream is attached only for this call and detached in finally, even on
      // failure.
      FExtendedResponseStream = responseStream;
      FOpParams = null;
      FLastOpTick = (int)SBDateUtils.getTickCount();
      FSFTPClient.extensionCmdSync(cmd, data);
    }
    finally {
      FExtendedResponseStream = null;
      FSR.done();
    }
  }

  public final void listDirectory(String name, ArrayList listing, String filter, boolean caseSensitive,
      boolean includeFiles, boolean includeDirectories) {
    byte[] searchHandle;
    
    try {
      // Checked before the directory is opened, so a null listing leaves no open handle.
      if (listing == null)
        throw new Exception("Listing argument shouldn't be equal to null");

      searchHandle = openDirectory(name);
      try {
        readDirectory(searchHandle, listing, filter, caseSensitive, includeFiles, includeDirectories);
      }
      finally {
        // The directory handle is closed even when reading or filtering fails.
        closeHandle(searchHandle);
      }
    }
    catch (Throwable e) {
      throw rethrow$(e);
    }
  }

  public final byte[] openFile(String name, int desiredAccess, TElSftpFileAttributes attrs) {
    FSR.waitToWrite();
    try {
      FOpParams = null;
      FLastOpTick = (int)SBDateUtils.getTickCount();
      return FSFTPClient.openFileSync(name, desiredAccess, attrs);
    }
    finally {
      FSR.done();
    }
  }

  public final int read(byte[] handle, long offset, byte[][] buffer, int length) {
    FSR.waitToWrite();
    try {
      FCurOp = TElSftpOperation.soRead;
      FOpParams = null;
      FLastOpTick = (int)SBDateUtils.getTickCount();
      // Reads into buffer[0], so buffer needs at least one element.
      return FSFTPClient.readSync(handle, offset, buffer[0], 0, length);
    }
    finally {
      FSR.done();
    }
  }

  public final void readDirectory(byte[] handle, ArrayList listing, String maskOrExpression, String extension,
      boolean caseSensitive, boolean includeFiles, boolean includeDirectories) {
    boolean isExpression;
    TElStringList masks;
    TElStringTokenizer tokenizer;
    String expression;
    TElBuiltinExpressionEvaluator evaluator;
    ArrayList tempList;

    try {
      masks = null;
      // A case-insensitive "expr:" prefix selects expression filtering. "regex:" is refused.
      // Anything else is split on '|' into masks, as in "*.txt|*.log".
      isExpression = SBStrUtils.stringStartsWith(maskOrExpression, "expr:",true);

      if (!isExpression) {
        if (SBStrUtils.stringStartsWith(maskOrExpression, "regex:",true))
          throw new EElSimpleSFTPClientError("Regular expressions in masks are not supported in this version of compiler / platform");
        tokenizer = new TElStringTokenizer();
        tokenizer.setDelimiters("|");
        tokenizer.setSourceString(maskOrExpression);
        masks = tokenizer.getAll();
        evaluator = null;
        expression = "";
      }
      else {
        // Drops the five-character prefix. "expr:FileSize>0" (15 chars) yields the 10 chars from
        // position 6, "FileSize>0".
        expression = SBStrUtils.stringSubstring(maskOrExpression, 6, (maskOrExpression == null ? 0 : maskOrExpression.length()) - 5);
        evaluator = new TElBuiltinExpressionEvaluator();
        evaluator.setExpression(expression);
        tokenizer = null;
      }

      try {
        tempList = new ArrayList();
        try {
          readDirectory(handle, tempList);
          for (int i = 0, last = tempList.getCount()-1; i <= last; i++) {
            TElSftpFileInfo fi;
            boolean accepted;

            fi = (TElSftpFileInfo)tempList.getItem(i);
            accepted = false;

            // The file/directory switches are applied before any mask or expression test. An
            // excluded type is never accepted.
            if ((!fi.getAttributes().getDirectory() && includeFiles) || (fi.getAttributes().getDirectory() && includeDirectories)) {
              if (SBStrUtils.stringIsEmpty(expression)) {

                if (SBStrUtils.stringIsEmpty("")) {
                  for (int j = 0, lastMask = masks.getCount()-1; j <= lastMask; j++)
                    if (SBStrUtils.filenameMatchesMask(fi.getName(), masks.getString(j), caseSensitive)) {
                      accepted = true;
                      break;
                    }
                }
              }

              else {
                // Variables are rebuilt for every entry. FileSize, FileCTime and FileMTime exist
                // only when the server reported that attribute.
                evaluator.getVariables().clear();

                evaluator.getVariables().add("CurrentTime", (DestructibleObject)(Object)SBDateUtils.dateTimeUtcNow());
                evaluator.getVariables().add("FileName", (DestructibleObject)(Object)fi.getName());
                if (fi.getAttributes().isAttributeIncluded(1))
                  evaluator.getVariables().add("FileSize", (DestructibleObject)(Object)Integer.valueOf((int)fi.getAttributes().getSize()));
                if (fi.getAttributes().isAttributeIncluded(256))
                  evaluator.getVariables().add("FileCTime", (DestructibleObject)(Object)fi.getAttributes().getCTime());
                if (fi.getAttributes().isAttributeIncluded(128))
                  evaluator.getVariables().add("FileMTime", (DestructibleObject)(Object)fi.getAttributes().getMTime());

                // The expression must yield a Boolean, or the cast throws.
                accepted = (Boolean)evaluator.getResultValue();
              }
            }

            // Accepted entries move to listing. Rejected ones are freed here.
            if (accepted)
              listing.add(fi);
            else {
              Object[] fiRef = {fi};
              SBUtils.freeAndNil(fiRef);
              fi = (TElSftpFileInfo)fiRef[0];
            }
          }
        }
        finally {
          Object[] tempListRef = {tempList};
          SBUtils.freeAndNil(tempListRef);
          tempList = (ArrayList)tempListRef[0];
        }
      }
      finally {
        Object[] evaluatorRef = {evaluator};
        SBUtils.freeAndNil(evaluatorRef);
        evaluator = (TElBuiltinExpressionEvaluator)evaluatorRef[0];
        Object[] tokenizerRef = {tokenizer};
        SBUtils.freeAndNil(tokenizerRef);
        tokenizer = (TElStringTokenizer)tokenizerRef[0];
        Object[] masksRef = {masks};
        SBUtils.freeAndNil(masksRef);
        masks = (TElStringList)masksRef[0];
        String[] ref1;

        ref1 = new String[1];
        ArrayHelper.clearStrings(ref1, 0);
        ref1[0] = expression;
        SBUtils.releaseString(ref1);
        ref1 = new String[1];
        ArrayHelper.clearStrings(ref1, 0);
        ref1[0] = "";
        SBUtils.releaseString(ref1);
      }
    }
    catch (Throwable e) {
      throw rethrow$(e);
    }
  }

  public final void removeDirectory(String name, boolean recursive) {
    String folder;
    
    String[] folderRef0;

    // A null or empty name does nothing.
    if ((name != null) && (name.length() != 0))
      if (!recursive)
        removeDirectory(name);
      else {
        folder = name;
        // A trailing '/' is added if missing, so "logs" becomes "logs/". Files matching "*" are
        // removed before the subtree.
        if (folder.charAt((folder == null ? 0 : folder.length()) - 1) != '/') {
          folderRef0 = new String[1];
          ArrayHelper.clearStrings(folderRef0, 0);
          folderRef0[0] = "";
          ArrayHelper.appendTo(name, "/", folderRef0);
          folder = folderRef0[0];
        }

        removeFiles(folder, "*", false, true);
        removeDirectorySubtree(folder);
      }
  }

  public final void removeFiles(TElStringList filesToRemove) {
    FSR.waitToWrite();
    try {

      FLastOpTick = (int)SBDateUtils.getTickCount();
      FSFTPClient.removeFilesSync(filesToRemove);
    }
    finally {
      FSR.done();
    }
  }

  public final void requestAttributes(byte[] handle, TElSftpFileAttributes attrs) {
    FSR.waitToWrite();
    try {
      FLastOpTick = (int)SBDateUtils.getTickCount();
      FCurOp = TElSftpOperation.soRequestAttributes;
      // attrs travels as FOpParams rather than as an argument to the sync call.
      FOpParams = attrs;
      FSFTPClient.requestAttributesSync(handle);
    }
    finally {
      FSR.done();
    }
  }

  public final void requestFileHash(String path, long startOffset, long length, int hashAlgorithm,
      String extendedAlgorithm, TElSftpCheckFileReply fileHash) {
    FSR.waitToWrite();
    try {
      FLastOpTick = (int)SBDateUtils.getTickCount();
      FCurOp = TElSftpOperation.soExtension;
      // The hash reply object travels as FOpParams. The by-path and by-handle forms set the same
      // operation state.
      FOpParams = fileHash;
      FSFTPClient.requestFileHashSync(path, startOffset, length, hashAlgorithm, extendedAlgorithm);
    }
    finally {
      FSR.done();
    }
  }

  public final void requestFileHashByHandle(byte[] handle, long startOffset, long length, int hashAlgorithm,
      String extendedAlgorithm, TElSftpCheckFileReply fileHash) {
    FSR.waitToWrite();
    try {
      FLastOpTick = (int)SBDateUtils.getTickCount();
      FCurOp = TElSftpOperation.soExtension;
      FOpParams = fileHash;
      FSFTPClient.requestFileHashByHandleSync(handle, startOffset, length, hashAlgorithm, extendedAlgorithm);
    }
    finally {
      FSR.done();
    }
  }
}
