/*
 * Presents a remote file, opened through a TElSftpClient, as a TElStream: the stream keeps the
 * open handle and its own read/write offset, sending both with each synchronous request. Every
 * remote call forces the shared client into synchronous mode and restores the previous mode in
 * finally. The file size is cached and re-queried only on first use or after a write, by briefly
 * routing the client's attribute event here. SFTP errors reach callers as IOException, or as
 * FileNotFoundException when opening.
 */
package obnorix.SFTP.Client;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;

import java.io.FileNotFoundException;
import java.io.IOException;

import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBDumper;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDumper;
import obnorix.Base.TElStream;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBSeekOrigin;
import obnorix.SFTP.EElSFTPError;
import obnorix.SFTP.TElSftpFileAttributes;
import obnorix.SFTP.TSBSftpFileAttributesEvent;

public class TElSftpStream extends TElStream
{
  /**
   * Handle bytes returned by openFileSync; every read, write, attribute request and close passes
   * them back to the client.
   */
  byte[] FHandle;

  TElSftpFileAttributes FAttributes;

  /**
   * Acts as the client's OnFileAttributes handler only while getFileSize waits on
   * requestAttributesSync, copying the reply into this stream's FAttributes.
   */
  public final void handleAttributes(DestructibleObject Sender,
    TElSftpFileAttributes Attributes)
  {
    Attributes.copyTo(FAttributes);
  }

  TElSftpClient FOwner;

  /**
   * Offset of the next read or write, kept locally and sent with each request; seek changes only
   * this number.
   */
  long FPosition;

  long FSize;

  /**
   * Starts true and is set by every write attempt, so the next size query goes to the server.
   */
  boolean FModified;

  @Override
  public void Destroy()
  {
    cleanup();
    super.Destroy();
  }

  public final void cleanup()
  {
    boolean SyncMode;

    SyncMode = FOwner.getSynchronousMode();
    FOwner.setSynchronousMode(true);
    try
    {
      try
      {
        FOwner.closeHandleSync(FHandle);
      }
      catch (Exception e)
      {
        // A close failure is rethrown only when defaultExceptionHandler returns true; otherwise it
        // is dropped and FAttributes is still freed.
        if (SBBaseClasses.defaultExceptionHandler(e, 
          ""))
          throw e;
      }
      // freeAndNil takes a one-element array so it can clear the slot; copying slot 0 back leaves
      // FAttributes null.
      Object[] __dummy = { FAttributes };
      SBUtils.freeAndNil(__dummy );
      FAttributes = (TElSftpFileAttributes)__dummy [0];
    }
    finally
    {
      FOwner.setSynchronousMode(SyncMode);
    }
  }

  @Override
  public void doClose()
  {
    cleanup();
  }

  public final long getFileSize()
  {
    long Result = 0;

    TSBSftpFileAttributesEvent OldEvent;

    boolean OldSynchronousMode;

    if (!FModified)
      Result = FSize;
    else
    {
      OldSynchronousMode = FOwner.getSynchronousMode();
      FOwner.setSynchronousMode(true);
      // The current handler is deep-copied so the finally block can reinstall it after the
      // temporary handler.
      OldEvent = new TSBSftpFileAttributesEvent();

      FOwner.getOnFileAttributes().fpcDeepCopy(OldEvent);
      FOwner.setOnFileAttributes(new TSBSftpFileAttributesEvent(this, 
        "handleAttributes", 
        new Class[]{ DestructibleObject.class, TElSftpFileAttributes.class }));
      try
      {
        FOwner.requestAttributesSync(FHandle);
      }
      catch (EElSFTPError sftpError)
      {
        TElDumper dumper = SBDumper.Dumper;
        if (dumper != null && 
          dumper.getLevel().fpcOrdinal() != 0)
        {
          SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, "", 
            "SFTPClient", "SBSftp", "TElSftpStream", "GetFileSize", 
            sftpError);
        }
        // sneakyThrow lets this checked IOException leave a method with no throws clause; the SFTP
        // error itself is only logged.
        throw sneakyThrow(new IOException());
      }
      catch (Exception e)
      {
        throw e;
      }
      finally
      {
        FOwner.setSynchronousMode(OldSynchronousMode);
        FOwner.setOnFileAttributes(OldEvent);
      }
      // Reached only on success; after a failure the cached size stays marked stale.
      Result = FAttributes.getSize();
      FSize = Result;
      FModified = false;
    }

    return Result;
  }

  public byte[] getHandle()
  {
    return FHandle;
  }

  @Override
  public long getLength()
  {
    return getFileSize();
  }

  @Override
  public int read(byte[] Buffer,
    int Offset,
    int Count)
  {
    int Result = 0;

    boolean SyncMode;

    SyncMode = FOwner.getSynchronousMode();
    FOwner.setSynchronousMode(true);
    try
    {
      // Only the count readSync returns advances FPosition: a 10-byte read at offset 100 leaves
      // the next read at 110.
      Result = FOwner.readSync(FHandle, FPosition, Buffer, Offset, Count);
      FPosition += (long)Result;
    }
    catch (EElSFTPError sftpError)
    {
      TElDumper dumper = SBDumper.Dumper;
      if (dumper != null && 
        dumper.getLevel().fpcOrdinal() != 0)
      {
        SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, "", 
          "SFTPClient", "SBSftp", "TElSftpStream", "Read", 
          sftpError);
      }
      throw sneakyThrow(new IOException());
    }
    catch (Exception e)
    {
      // If the error is not rethrown, the read reports 0 bytes and FPosition stays where it was.
      if (SBBaseClasses.defaultExceptionHandler(e, 
        ""))
        throw e;

      Result = 0;
    }
    finally
    {
      FOwner.setSynchronousMode(SyncMode);
    }

    return Result;
  }

  @Override
  public long seek(long Offset,
    TSBSeekOrigin Origin)
  {
    long Result = 0;

    // 0: from the beginning, 1: from the current position, 2: from the end
    switch (Origin.fpcOrdinal())
    {
    case 0:
      FPosition = Offset;
      break;
    case 1:
      FPosition += Offset;
      break;
    // May trigger a remote size query; with size 100 and Offset -10 the position becomes 90.
    // Ordinals other than 0 to 2 leave FPosition unchanged.
    case 2:
      FPosition = getFileSize() + Offset;
    }

    Result = FPosition;
    return Result;
  }

  public final void setFileSize(long value)
  {
    long CurrentSize;

    long TotalSizeToWrite;

    long SizeBuffersToWrite;

    long LastBufferSize;

    int SIZE_OF_BUFFER = 1048576;

    byte[] Buffer = {};

    // Only growth is supported: an equal size returns at once and a smaller one throws
    // UnsupportedOperationException.
    CurrentSize = getFileSize();
    if (CurrentSize == value)
      return;

    if (CurrentSize > value)
      throw new UnsupportedOperationException();

    Buffer = (byte[])ArrayHelper.resizeArray(Buffer, 
      new byte[1048576], false, true);
    // Growing by 2,621,440 bytes gives 2 full buffers and LastBufferSize 524,288, so two
    // 1,048,576-byte writes and one 524,288-byte write follow.
    TotalSizeToWrite = value - CurrentSize;
    SizeBuffersToWrite = TotalSizeToWrite / SIZE_OF_BUFFER;
    LastBufferSize = TotalSizeToWrite % SIZE_OF_BUFFER;
    TotalSizeToWrite = SIZE_OF_BUFFER;

    // The size query above cleared FModified, so this seek uses the cached size and moves
    // FPosition to the current end.
    seek(0, TSBSeekOrigin.soFromEnd);
    while (SizeBuffersToWrite > 0)
    {
      write(Buffer, 0, (int)TotalSizeToWrite);
      SizeBuffersToWrite--;
    }
    if (LastBufferSize > 0)
      write(Buffer, 0, (int)LastBufferSize);
  }

  @Override
  public void setLength(long value)
  {
    setFileSize((long)value);
  }

  @Override
  public void write(byte[] Buffer,
    int Offset,
    int Count)
  {
    boolean SyncMode;

    SyncMode = FOwner.getSynchronousMode();
    FOwner.setSynchronousMode(true);
    try
    {
      FOwner.writeSync(FHandle, FPosition, Buffer, Offset, Count);
      FPosition += (long)Count;
    }
    catch (EElSFTPError sftpError)
    {
      TElDumper dumper = SBDumper.Dumper;
      if (dumper != null && 
        dumper.getLevel().fpcOrdinal() != 0)
      {
        SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, "", 
          "SFTPClient", "SBSftp", "TElSftpStream", "Write", 
          sftpError);
      }
      throw sneakyThrow(new IOException());
    }
    finally
    {
      FOwner.setSynchronousMode(SyncMode);
      // Set in finally, so even a failed write marks the cached size stale.
      FModified = true;
    }
  }

  /**
   * The Handle string and OpenMode go to openFileSync; FModified starts true so the first size
   * query asks the server.
   */
  public TElSftpStream(TElSftpClient Client,
    String Handle,
    int OpenMode)
  {
    super();
    FAttributes = new TElSftpFileAttributes();
    FOwner = Client;
    FPosition = 0;
    FSize = 0;
    FModified = true;
    boolean SyncMode = Client.getSynchronousMode();
    FOwner.setSynchronousMode(true);
    try
    {
      FHandle = FOwner.openFileSync(Handle, OpenMode, null);
    }
    catch (EElSFTPError SftpException)
    {
      throw sneakyThrow(new FileNotFoundException(SftpException.getMessage()));
    }
    catch (Exception e1)
    {
      //  only SFTP errors can be interpreted as file-not-found
      throw e1;
    }
    finally
    {
      FOwner.setSynchronousMode(SyncMode);
    }
  }

  public TElSftpStream()
  {
  }

  public static void fpc_init_typed_consts_helper()
  {
  }

  // Throws a checked exception without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
  {
    // T is inferred as RuntimeException at each call site, so the original checked exception is
    // thrown unchanged; the method never returns, and callers write throw sneakyThrow(...) so the
    // compiler treats that branch as ending there.
    throw (T)thrown;
  }

  static
  {
    TElSftpStream.fpc_init_typed_consts_helper();
  }

}
