package obnorix.SFTP.Client;
import support.ArrayHelper;
import app.crypto.support.DestructibleObject;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBThreading;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDumper;
import obnorix.Base.TElSharedResource;
import obnorix.Base.TNotifyEvent;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBProgressEvent;
import obnorix.DAV.Server.IntegerCopier;
import obnorix.SFTP.EElSFTPError;
import obnorix.SFTP.TElSftpFileAttributes;
import obnorix.SFTP.TElSftpOperation;
import obnorix.SFTP.TElSftpTransferManager;
import obnorix.SFTP.TSBSftpBlockTransferPreparedEvent;
import obnorix.SFTP.TSBSftpDataEvent;
import obnorix.SFTP.TSBSftpReadRequestEvent;
import obnorix.SFTP.TSBSftpRequestInfo;
import obnorix.SFTP.TSBSftpTransferDirection;
import obnorix.SFTP.TSBSftpWriteRequestEvent;
import obnorix.SSH.Client.TElSSHClientTunnelConnection;
import obnorix.SSH.TElSSHTunnelConnection;
import obnorix.SSH.TSSHChannelCloseEvent;
import obnorix.SSH.TSSHCloseType;
import obnorix.SSH.TSSHDataEvent;
import obnorix.SSH.TSSHErrorEvent;

/**
 * SFTP client over an SSH tunnel channel. In asynchronous mode each operation returns once its
 * request is sent. In synchronous mode it pumps the message loop until FSyncRequestComplete equals
 * FSyncRequest. The Sync variants require synchronous mode and throw EElSFTPError with the last
 * error and comment instead of returning false.
 */
public class TElSftpClient extends TSBBaseObject {

  protected TElSSHTunnelConnection FTunnelConnection;

  protected byte[] FDataSpool;

  protected int FCurrentID;
  protected int FInBufferIndex;

  protected boolean FActive;

  protected ArrayList /* of TElSftpTransferManager */ FTransfers;
  protected TElSharedResource FTransferCS;

  protected byte[] FInBuffer;
  protected byte[] FOutBuffer;

  protected long FReceivedSize;
  protected int FLastReadCount;

  protected int FLastSyncError;
  protected String FLastSyncComment;
  protected byte[] FLastSyncHandle;
  protected TElSftpOperation FSyncRequest;
  protected TElSftpOperation FSyncRequestComplete;

  protected TNotifyEvent FOnOpenConnection = new TNotifyEvent();
  protected TSBSftpBlockTransferPreparedEvent FOnBlockTransferPrepared = new TSBSftpBlockTransferPreparedEvent();

  /**
   * Appends each chunk after the bytes already held, then lets analizeBuffer parse what is there.
   * Null or empty data adds nothing but still triggers a parse.
   */
  public final void handleTunnelConnectionData(DestructibleObject sender, byte[] data) {
    int Len = data == null ? 0 : data.length;
    int L = FInBuffer == null ? 0 : FInBuffer.length;
    if (L - FInBufferIndex < Len)
    {
      // Grows the buffer to exactly the filled part plus the new chunk. For example, length 10
      // with 8 bytes held and 5 arriving gives 13. Otherwise the chunk fits in the spare tail.
      FInBuffer = (byte[]) ArrayHelper.copyResized(FInBuffer, new byte[FInBufferIndex + Len], false, true);
    }
    SBBufferUtils.sbMove(data, 0, FInBuffer, FInBufferIndex, Len);
    FInBufferIndex = (int)(FInBufferIndex + Len);
    analizeBuffer();
  }

  public final void handleTunnelConnectionError(DestructibleObject sender, int errorCode) {
    String Msg = "Tunnel Error " + SBStrUtils.intToStr(errorCode);

    doError(120843, Msg);
    doCloseConnection();
  }

  public final void handleTunnelConnectionExtendedData(DestructibleObject sender, byte[] data) {
    // Extended-data bytes are not added to the input buffer; only the pending input is parsed
    // again.
    analizeBuffer();
  }

  public final void handleTunnelError(DestructibleObject sender, int errorCode, final DestructibleObject originator) {
    String Msg = "Tunnel Error " + SBStrUtils.intToStr(errorCode);

    doError(120843, Msg);
    doCloseConnection();
  }

  public final void handleTunnelOpen(DestructibleObject sender, TElSSHTunnelConnection connection) throws ClassNotFoundException {
    // The cast fails for any connection that is not a client tunnel connection. Handlers are
    // attached before openInternal runs, so what the channel delivers from then on reaches this
    // client.
    FTunnelConnection = (TElSSHClientTunnelConnection) connection;
    FTunnelConnection.setOnData(new TSSHDataEvent(this, "handleTunnelConnectionData", new Class[] {DestructibleObject.class, Class.forName("[B")} /* [sender, data:TBytes]:Void */));
    FTunnelConnection.setOnExtendedData(new TSSHDataEvent(this, "handleTunnelConnectionExtendedData", new Class[] {DestructibleObject.class, Class.forName("[B")} /* [sender, data:TBytes]:Void */));
    FTunnelConnection.setOnError(new TSSHErrorEvent(this, "handleTunnelConnectionError", new Class[] {DestructibleObject.class, int.class} /* [sender, errorCode:Int32]:Void */));
    FTunnelConnection.setOnClose(new TSSHChannelCloseEvent(this, "handleTunnelConnectionClose", new Class[] {DestructibleObject.class, TSSHCloseType.class} /* [sender, closeType:TSSHCloseType]:Void */));

    // openInternal runs only in asynchronous mode. In synchronous mode the client just marks
    // itself active and reports the open.
    if (!getSynchronousMode())
    {
      openInternal();
    }
    else
    {
      FActive = true;
      // fire the event only when a handler is assigned
      if (FOnOpenConnection.method.target != null)
      {
        FOnOpenConnection.invoke(this);
      }
    }
  }

  /**
   * The caller must have written the payload into FOutBuffer from index 5 on, with size as its
   * length without the type byte. FOutBuffer must hold size + 5 bytes. The request id is the
   * current FCurrentID, which advances by one after each send.
   */
  public final void sendOnTransportLayer(int size, byte request) {
    TElDumper dumper = SBDumper.Dumper;
    if (dumper != null && dumper.getLevel().fpcOrdinal() != 0)
    {
      TElDumper d = dumper;
      String dump = "Sending packet: " + SBStrUtils.intToStr(request & 0xFF);
      d.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SFTP", "SBSftp", "TElSFTPClient", "SendOnTransportLayer1", dump);
    }

    // packet header: big-endian length (payload plus type byte), then the packet type
    size = (int)(size + 1);
    FOutBuffer[0] = (byte)(size >>> 24 & 0xFF);
    FOutBuffer[1] = (byte)(size >>> 16 & 0xFF);
    FOutBuffer[2] = (byte)(size >>> 8 & 0xFF);
    FOutBuffer[3] = (byte)(size & 0xFF);
    FOutBuffer[4] = request;

    TSBSftpRequestInfo RequestInfo = new TSBSftpRequestInfo();
    RequestInfo.Id = FCurrentID;
    RequestInfo.Request = request & 0xFF;

    // The request is queued before its bytes go out, so its entry exists by the time a reply for
    // this id is parsed.
    pushRequest(RequestInfo);

    // size already counts the type byte, so 4 more cover the length field. A 10-byte payload gives
    // a length field of 11 and 15 bytes sent.
    doSend(FOutBuffer, 0, size + 4);
    FCurrentID = (int)(FCurrentID + 1);
  }

  public final void doSend(byte[] buffer, int ofs, int len, byte[] buffer1, int ofs1, int len1) {
    FTunnelConnection.sendData(buffer, ofs, len, buffer1, ofs1, len1);
  }

  public final boolean openFile(final String filename, int fileAccess, int createMode, final TElSftpFileAttributes attributes) {
    boolean result = false;

    if (!getActive())
    {
      doError(120849, "SFTP component not connected");
    }
    else
    {
      sendOpenFile(encodeString(filename), fileAccess, attributes, createMode);

      if (getSynchronousMode())
      {
        {
          FSyncRequest = TElSftpOperation.soOpenFile;
          // Waits until the reply handler marks this operation complete or the message loop
          // returns false; sleep(0) yields between rounds.
          while (FSyncRequest.fpcOrdinal() != FSyncRequestComplete.fpcOrdinal() && getMessageLoop().invoke()) {
            SBThreading.sleep(0);
          }
        }
        // Both fields go back to soNone so the next wait starts clean.
        FSyncRequestComplete = TElSftpOperation.soNone;
        FSyncRequest = TElSftpOperation.soNone;

        if (FLastSyncError != 0)
        {
          return result;
        }
      }
      // In asynchronous mode, true means only that the request was sent; the outcome arrives
      // through events.
      result = true;
    }

    return result;
  }

  public final byte[] openFileSync(final String filename, int fileAccess, int createMode, final TElSftpFileAttributes attributes) {
    if (!getSynchronousMode())
    {
      throw new EElSFTPError(120848, "SFTP Client is not in synchronous mode", (byte) 0);
    }
    // Cleared first so an error left by an earlier call cannot fail this one.
    FLastSyncError = 0;
    if (!openFile(filename, fileAccess, createMode, attributes))
    {
      throw new EElSFTPError(FLastSyncError, FLastSyncComment, (byte) 0);
    }
    // The handle stored when the open reply was processed.
    return FLastSyncHandle;
  }

  public final boolean openFile(final String filename, int fileAccess, final TElSftpFileAttributes attributes) {
    // Passes createMode 0.
    return openFile(filename, fileAccess, 0, attributes);
  }

  public final byte[] openFileSync(final String filename, int fileAccess, final TElSftpFileAttributes attributes) {
    if (!getSynchronousMode())
    {
      throw new EElSFTPError(120848, "SFTP Client is not in synchronous mode", (byte) 0);
    }
    FLastSyncError = 0;
    if (!openFile(filename, fileAccess, attributes))
    {
      throw new EElSFTPError(FLastSyncError, FLastSyncComment, (byte) 0);
    }
    return FLastSyncHandle;
  }

  public final TElSftpTransferManager prepareTransfer(byte[] handle, long transferSize, byte[][] data, int offset, int length, TSBSftpTransferDirection direction) {
    try {
      TSBInteger CompleteWriteLimit = new TSBInteger();
      TSBInteger ReadIntermediate = new TSBInteger();
      TElSftpTransferManager Manager = null;
      boolean textHandle = isTextHandle(handle);
      // Each transfer starts with an empty spool.
      FDataSpool = new byte[0];

      // Seeded before getEffectiveBlockSize sets the limits for this direction and handle type.
      IntegerCopier.assignValues(0, CompleteWriteLimit, 1, ReadIntermediate);

      getEffectiveBlockSize(direction, textHandle, CompleteWriteLimit, ReadIntermediate);

      if (FOnBlockTransferPrepared.method.target != null)
      {
        FOnBlockTransferPrepared.invoke(this, transferSize, length, direction, textHandle,
                CompleteWriteLimit, ReadIntermediate);

        // A handler may change the limits. ReadIntermediate is then forced back to 1 for text
        // handles or for any value below 1. Without a handler, the values from
        // getEffectiveBlockSize are used unchanged.
        if (textHandle || TSBInteger.lower(ReadIntermediate, 1))
        {
          TSBInteger.assign(1).fpcDeepCopy(ReadIntermediate);
        }
      }

      // The buffer goes through a one-element array so the manager may replace it; any replacement
      // is handed back through data[0].
      byte[][] b0 = new byte[1][];
      b0[0] = data[0];
      Manager = new TElSftpTransferManager(handle, transferSize, b0, offset, length, TSBInteger.assign(CompleteWriteLimit), TSBInteger.assign(ReadIntermediate), direction, textHandle);
      data[0] = b0[0];
      Manager.setOnData(new TSBSftpDataEvent(this, "handleTransferManagerData", new Class[] {DestructibleObject.class, Class.forName("[B")} /* [sender, data:TBytes]:Void */));
      Manager.setOnReadRequest(new TSBSftpReadRequestEvent(this, "handleTransferManagerReadRequest", new Class[] {DestructibleObject.class, Class.forName("[B"), long.class, int.class} /* [sender, handle:TBytes, offset:Int64, size:Int32]:Void */));
      Manager.setOnWriteRequest(new TSBSftpWriteRequestEvent(this, "handleTransferManagerWriteRequest", new Class[] {DestructibleObject.class, Class.forName("[B"), Class.forName("[B"), int.class, long.class, int.class, boolean.class} /* [sender, handle:TBytes, data:TBytes, dataOffset:Int32, offset:Int64, size:Int32, atomic:Boolean]:Void */));
      Manager.setOnFinish(new TNotifyEvent(this, "handleTransferManagerFinish", new Class[] {DestructibleObject.class})); /* [sender]:Void */
      Manager.setOnProgress(new TSBProgressEvent(this, "handleTransferManagerProgress", new Class[] {DestructibleObject.class, long.class, long.class, TSBBoolean.class} /* [sender, total:Int64, current:Int64, var abort:Boolean]:Void */));

      if (textHandle)
      {
        Manager.setOnASCIIData(new TSBSftpDataEvent(this, "handleTransferManagerASCIIData", new Class[] {DestructibleObject.class, Class.forName("[B")} /* [sender, data:TBytes]:Void */));
      }

      FTransfers.add(Manager);
      return Manager;
    } catch (Throwable undeclared$) {
      // Class.forName can throw a checked exception, so any throwable leaves through rethrow$.
      throw rethrow$(undeclared$);
    }
  }

  public final boolean read(byte[] handle, long offset, int size) {
    // No target buffer is given. True unless read reports -1, so in asynchronous mode this is true
    // whenever the client is active.
    return read(handle, offset, null, 0, size) >= 0;
  }

  /**
   * Returns the bytes received, or 0 in asynchronous mode where data arrives through events.
   * Returns -1 when inactive or when a synchronous read ends with an error other than 119809.
   */
  public final int read(byte[] handle, long offset, byte[] buffer, int offsetBuffer, int size) {
    $SBSftp$$_fpc_nestedvars$95 nestedVars = new $SBSftp$$_fpc_nestedvars$95();
    byte[] cache = new byte[0];
    nestedVars.$self = this;

    TElSftpTransferManager Manager = null;
    int result = 0;

    try {
      // Reset per call so the handlers' byte count starts from zero.
      FReceivedSize = 0L;
      FLastReadCount = 0;

      if (!getActive())
      {
        doError(120849, "SFTP component not connected");
        return -1;
      }

      byte[][] b0 = new byte[1][];
      b0[0] = buffer;
      Manager = prepareTransfer(handle, offset, b0, offsetBuffer, size, TSBSftpTransferDirection.tdDownload);
      buffer = b0[0];
      if (getSynchronousMode())
      {
        FSyncRequest = TElSftpOperation.soRead;
      }

      // The manager runs under the write lock of FTransferCS, which is released even if run
      // throws.
      FTransferCS.waitToWrite();
      try {
          Manager.run();
      } finally {
          FTransferCS.done();
      }

      if (getSynchronousMode())
      {
        {
          while (FSyncRequest.fpcOrdinal() != FSyncRequestComplete.fpcOrdinal() && getMessageLoop().invoke()) {
            SBThreading.sleep(0);
          }
        }
        FSyncRequestComplete = TElSftpOperation.soNone;
        FSyncRequest = TElSftpOperation.soNone;

        // FLastReadCount keeps the raw received count. For text handles, result and FReceivedSize
        // then switch to decoded bytes.
        FLastReadCount = (int)(FReceivedSize);

        if (!isTextHandle(handle))
        {
          result = (int)(FReceivedSize);
        }
        else
        {
          cache = $read$531$getDecodedCacheForTextHandle(nestedVars, handle);
          result = (int)(SBUtils.min((long) size, (long) (cache == null ? 0 : cache.length)));
          FReceivedSize = result;
          if (buffer != null && buffer.length != 0)
          {
            SBBufferUtils.sbMove(cache, 0, buffer, offsetBuffer, result);

            // After copying out, the unread tail of the decoded cache moves to the front and the
            // cache shrinks to that tail, so the next read continues where this one stopped. For
            // example, 100 cached bytes with size 40 return 40 and leave 60 cached.
            SBBufferUtils.sbMove(cache, (int)(FReceivedSize), cache, 0, (int)((cache == null ? 0 : cache.length) - FReceivedSize));
            cache = (byte[]) ArrayHelper.copyResized(cache, new byte[(int)((cache == null ? 0 : cache.length) - FReceivedSize)], false, true);
            setDecodedCacheForTextHandle(handle, cache);
          }
          else
          {
            // With no target buffer, the decoded text is dropped rather than kept for a later
            // read.
            setDecodedCacheForTextHandle(handle, SBUtils.emptyArray());
          }
        }
        if (result == 0)
        {
          // A zero count is a normal result when no error was recorded or the error is 119809. Any
          // other recorded error turns it into -1.
          if (FLastSyncError == 0 || FLastSyncError == 119809) {
            return result;
          }
          result = -1;
          return result;
        }
      }
      return result;
    } finally {
      byte[][] b1 = new byte[1][];
      b1[0] = cache;
      // The decoded cache is released on every exit path.
      SBUtils.releaseArray(b1);
    }
  }

  public final int readSync(byte[] handle, long offset, int size) {
    if (!getSynchronousMode())
    {
      throw new EElSFTPError(120848, "SFTP Client is not in synchronous mode", (byte) 0);
    }
    FLastSyncError = 0;
    int result = read(handle, offset, null, 0, size);
    if (result < 0)
    {
      throw new EElSFTPError(FLastSyncError, FLastSyncComment, (byte) 0);
    }
    return result;
  }

  public final int readSync(byte[] handle, long offset, byte[] buffer, int offsetBuffer, int size) {
    if (!getSynchronousMode())
    {
      throw new EElSFTPError(120848, "SFTP Client is not in synchronous mode", (byte) 0);
    }
    FLastSyncError = 0;
    int result = read(handle, offset, buffer, offsetBuffer, size);
    if (result < 0)
    {
      throw new EElSFTPError(FLastSyncError, FLastSyncComment, (byte) 0);
    }
    return result;
  }

  public final boolean write(byte[] handle, long offset, byte[] data) {
    boolean result = false;
    byte[] dataCopy = new byte[0];

    if (!getActive())
    {
      doError(120849, "SFTP component not connected");
    }
    else
    {
      try {
        int size = data != null ? data.length : 0;
        // The manager works on a private copy of the caller's data, released in the finally block.
        dataCopy = SBBufferUtils.cloneArray(data);
        byte[][] b0 = new byte[1][];
        b0[0] = dataCopy;
        TElSftpTransferManager Manager = prepareTransfer(handle, offset, b0, 0, size, TSBSftpTransferDirection.tdUpload);
        dataCopy = b0[0];
        if (getSynchronousMode())
        {
          FSyncRequest = TElSftpOperation.soWrite;
        }
        Manager.run();
        if (getSynchronousMode())
        {
          // The same wait as the other operations, but with no sleep(0) between rounds.
          while (FSyncRequest.fpcOrdinal() != FSyncRequestComplete.fpcOrdinal() && getMessageLoop().invoke()) {
          }
          FSyncRequestComplete = TElSftpOperation.soNone;
          FSyncRequest = TElSftpOperation.soNone;

          // In synchronous mode, success means no error was recorded while the write completed.
          result = FLastSyncError == 0;
        }
        else
        {
          result = true;
        }
      } finally {
        byte[][] b1 = new byte[1][];
        b1[0] = dataCopy;
        SBUtils.releaseArray(b1);
      }
    }

    return result;
  }

  public final void writeSync(byte[] handle, long offset, byte[] data) {
    if (!getSynchronousMode())
    {
      throw new EElSFTPError(120848, "SFTP Client is not in synchronous mode", (byte) 0);
    }
    FLastSyncError = 0;
    if (!write(handle, offset, data))
    {
      throw new EElSFTPError(FLastSyncError, FLastSyncComment, (byte) 0);
    }
  }

  public final boolean requestAttributes(final String path, boolean followSymLinks) {
    boolean result = false;

    if (!getActive())
    {
      doError(120849, "SFTP component not connected");
    }
    else
    {
      byte[] name = encodeString(path);
      // Without following links, LSTAT is sent so a symlink's own attributes are returned rather
      // than its target's.
      if (!followSymLinks)
      {
        sendLStat(name);
      }
      else
      {
        sendStat(name);
      }

      if (getSynchronousMode())
      {
        {
          FSyncRequest = TElSftpOperation.soRequestAttributes;
          while (FSyncRequest.fpcOrdinal() != FSyncRequestComplete.fpcOrdinal() && getMessageLoop().invoke()) {
            SBThreading.sleep(0);
          }
        }
        FSyncRequestComplete = TElSftpOperation.soNone;
        FSyncRequest = TElSftpOperation.soNone;

        if (FLastSyncError != 0)
        {
          return result;
        }
      }
      result = true;
    }

    return result;
  }

  public final void requestAttributesSync(final String path, boolean followSymLinks) {
    if (!getSynchronousMode())
    {
      throw new EElSFTPError(120848, "SFTP Client is not in synchronous mode", (byte) 0);
    }
    FLastSyncError = 0;
    if (!requestAttributes(path, followSymLinks))
    {
      throw new EElSFTPError(FLastSyncError, FLastSyncComment, (byte) 0);
    }
  }

  public final boolean requestAttributes(final byte[] handle) {
    boolean result = false;

    if (!getActive())
    {
      doError(120849, "SFTP component not connected");
    }
    else
    {
      sendFStat(handle);

      if (getSynchronousMode())
      {
        {
          FSyncRequest = TElSftpOperation.soRequestAttributes;
          while (FSyncRequest.fpcOrdinal() != FSyncRequestComplete.fpcOrdinal() && getMessageLoop().invoke()) {
            SBThreading.sleep(0);
          }
        }
        FSyncRequestComplete = TElSftpOperation.soNone;
        FSyncRequest = TElSftpOperation.soNone;

        if (FLastSyncError != 0)
        {
          return result;
        }
      }
      result = true;
    }

    return result;
  }

  public final void requestAttributesSync(final byte[] handle) {
    if (!getSynchronousMode())
    {
      throw new EElSFTPError(120848, "SFTP Client is not in synchronous mode", (byte) 0);
    }
    FLastSyncError = 0;
    if (!requestAttributes(handle))
    {
      throw new EElSFTPError(FLastSyncError, FLastSyncComment, (byte) 0);
    }
  }

  public final boolean extensionCmd(final String extension, byte[] data) {
    // Extension names go through bytesOfString, whereas paths elsewhere use encodeString.
    return extensionCmd(SBUtils.bytesOfString(extension), data);
  }

  public final void extensionCmdSync(final String extension, byte[] data) {
    if (!getSynchronousMode())
    {
      throw new EElSFTPError(120848, "SFTP Client is not in synchronous mode", (byte) 0);
    }
    FLastSyncError = 0;
    if (!extensionCmd(extension, data))
    {
      throw new EElSFTPError(FLastSyncError, FLastSyncComment, (byte) 0);
    }
  }

  public final boolean requestFileHash(final String filename, long offset, long length, int hashType) {
    return requestFileHash(filename, offset, length, hashType, "");
  }

  public final boolean requestFileHashByHandle(final byte[] handle, long offset, long length, int hashType) {
    return requestFileHashByHandle(handle, offset, length, hashType, "");
  }

  public final void requestFileHashSync(final String filename, long offset, long length, int hashType) {
    requestFileHashSync(filename, offset, length, hashType, "");
  }

  public final void requestFileHashByHandleSync(final byte[] handle, long offset, long length, int hashType) {
    requestFileHashByHandleSync(handle, offset, length, hashType, "");
  }

}
