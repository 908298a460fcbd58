/*
 * Exposes a remote file, opened through a TElSftpClient handle, as a seekable byte stream. Every
 * server call saves the owner's synchronous mode, forces it on, calls a *Sync method and restores
 * the saved mode in finally, so the caller's mode survives failures. The position lives only in
 * this object, and the file size is cached until a write makes it stale. Checked failures leave
 * through sneakyThrow, with EElSFTPError turned into FileNotFoundException or IOException.
 */
package obnorix.SFTPClient;

import java.io.FileNotFoundException;
import java.io.IOException;

import app.crypto.support.ArrayHelper;
import app.crypto.support.EventSender;

import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBDumper;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStream;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBSeekOrigin;
import obnorix.SFTPCommon.EElSFTPError;
import obnorix.SFTPCommon.TElSftpFileAttributes;
import obnorix.SFTPCommon.TSBSftpFileAttributesEvent;

public class TElSftpStream extends TElStream
{

	TElSftpFileAttributes FAttributes;
	TElSftpClient FOwner;
	long FPosition;
	long FSize;
	/**
	 * True means FSize is stale; it starts true so the first size query goes to the server.
	 */
	boolean FModified;
	byte[] FHandle;

	public TElSftpStream()
	{
	}

	/**
	 * fileName and openMode go straight to openFileSync; an SFTP error there surfaces as
	 * FileNotFoundException carrying the server message, while other failures escape unchanged.
	 */
	public TElSftpStream(TElSftpClient owner, String fileName, int openMode)
	{
		super();
		try
		{
			this.FAttributes = new TElSftpFileAttributes();
			this.FOwner = owner;
			this.FPosition = 0;
			this.FSize = 0;
			this.FModified = true;
			boolean bSyncMode = owner.getSynchronousMode();
			FOwner.setSynchronousMode(true);
			try
			{
				try
				{
					FHandle = FOwner.openFileSync(fileName, openMode, null);
				}
				catch (EElSFTPError e)
				{
					throw new FileNotFoundException(e.getMessage());
				}
				catch(Exception e)
				{
					throw e;
				}
			}
			finally
			{
				FOwner.setSynchronousMode(bSyncMode);
			}
		}
		catch (Throwable undeclared)
		{
			throw sneakyThrow(undeclared);
		}
	}

	public void Destroy()
	{
		cleanup();
		super.Destroy();
	}

	public final void cleanup()
	{
		boolean bSyncMode = FOwner.getSynchronousMode();
		FOwner.setSynchronousMode(true);
		try
		{
			try
			{
				FOwner.closeHandleSync(FHandle);
			}
			catch(Exception E)
			{
				// A close failure is rethrown only if defaultExceptionHandler returns true;
				// otherwise it is dropped and the attributes are still freed.
				if (SBBaseClasses.defaultExceptionHandler(E))
				{
					throw E;
				}  
			}
			// freeAndNil receives the field inside a one-element array so that it can clear it;
			// the result is copied back into FAttributes.
			Object[] holder = new Object[]{FAttributes }; SBUtils.freeAndNil(holder); FAttributes=(TElSftpFileAttributes)holder[0];
		}
		finally
		{
			FOwner.setSynchronousMode(bSyncMode);
		}
	}

	public void doClose()
	{
		cleanup();
	}

	public final long getFileSize()
	{
		try
		{
			long Result = 0;
			TSBSftpFileAttributesEvent oldEvent = new TSBSftpFileAttributesEvent();
			if (!FModified)
			{
				Result = FSize;
			}
			else
			{
				boolean bSyncMode = FOwner.getSynchronousMode();
				FOwner.setSynchronousMode(true);
				// The current attribute handler is saved into oldEvent and replaced by one that
				// calls handleAttributes by name, so that method must keep its name and parameter
				// list; the finally block puts the old handler back.
				FOwner.getOnFileAttributes().fpcDeepCopy(oldEvent);
				FOwner.setOnFileAttributes(new TSBSftpFileAttributesEvent(this, "handleAttributes", new Class[] {EventSender.class, TElSftpFileAttributes.class}));
				try
				{
					try
					{
						FOwner.requestAttributesSync(FHandle);
					}
					catch (EElSFTPError e)
					{
						if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
						{
							SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug,"SFTPClient","SBSftp","TElSftpStream","GetFileSize",e);
						}  
						throw new IOException();
					}
					catch(Exception e)
					{
						throw e;
					}
				}
				finally
				{
					FOwner.setSynchronousMode(bSyncMode);
					FOwner.setOnFileAttributes(oldEvent);
				}
				// Example: after a write FModified is true, so the server is asked and a size of
				// 4096 is cached; a second call then returns 4096 without a request.
				Result = FAttributes.getSize();
				FModified = false;
				FSize = Result;
			}
			return Result;
		}
		catch (Throwable undeclared)
		{
			throw sneakyThrow(undeclared);
		}
	}

	public byte[] getHandle()
	{
		return FHandle;
	}

	public long getLength()
	{
		return getFileSize();
	}

	public final void handleAttributes(EventSender sender, TElSftpFileAttributes attrs)
	{
		attrs.copyTo(FAttributes);
	}

	public int read(byte[] Buffer, int BufferOffset, int Count)
	{
		try
		{
			int Result = 0;
			boolean bSyncMode = FOwner.getSynchronousMode();
			FOwner.setSynchronousMode(true);
			try
			{
				try
				{
					// The position advances by the count readSync returns, not by Count.
					Result = FOwner.readSync(FHandle, FPosition, Buffer, BufferOffset, Count);
					FPosition += Result;
				}
				catch (EElSFTPError e)
				{
					if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
					{
						SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug,"SFTPClient","SBSftp","TElSftpStream","Read",e);
					}  
					throw new IOException();
				}
				catch(Exception E)
				{
					if (SBBaseClasses.defaultExceptionHandler(E))
					{
						throw E;
					}  
					Result = 0;
				}
			}
			finally
			{
				FOwner.setSynchronousMode(bSyncMode);
			}
			return Result;
		}
		catch (Throwable undeclared)
		{
			throw sneakyThrow(undeclared);
		}
	}

	public long seek(long offset, TSBSeekOrigin origin)
	{
		// 0 = from beginning, 1 = from current position, 2 = from end
		switch (origin.fpcOrdinal())
		{
			case 0 : 
			{
				FPosition = (long)(offset);
				break;
			}
			case 1 : 
			{
				FPosition += offset;
				break;
			}
			case 2 : 
			{
				// Measured from getFileSize: with 100 bytes on the server, seek(-10, soFromEnd)
				// sets the position to 90.
				FPosition = getFileSize() + offset;
				break;
			}
		}
		return FPosition;
	}

	public final void setFileSize(long Value)
	{
		final int BufSize = 1024 * 1024;
		byte[] Buffer = new byte[0];
		// Only growth is supported: a smaller Value throws UnsupportedOperationException, and an
		// equal one does nothing.
		long cSize = getFileSize();
		if (cSize != Value)
		{
			if (cSize > Value)
			{
				throw new UnsupportedOperationException();
			}  
			Buffer = (byte[])ArrayHelper.resizeArray(Buffer, new byte[BufSize], false, true);
			// Example: growing from 100 bytes to 2,097,252 leaves a 2,097,152-byte gap, which
			// gives two 1 MiB writes and a lastStepSize of 0.
			long iterations = ((Value - cSize)/((long)(BufSize)));
			long lastStepSize = ((Value - cSize)%((long)(BufSize)));
			this.seek(0, TSBSeekOrigin.soFromEnd);
			for(; (iterations) > 0; --(iterations))
			{
				write(Buffer, 0, BufSize);
			}
			if (!(lastStepSize <= 0))
			{
				write(Buffer, 0, (int)(lastStepSize));
			}  
		}  
	}

	public void setLength(long aValue)
	{
		setFileSize(aValue);
	}

	public void write(byte[] Buffer, int BufferOffset, int Count)
	{
		try
		{
			boolean bSyncMode = FOwner.getSynchronousMode();
			FOwner.setSynchronousMode(true);
			try
			{
				try
				{
					FOwner.writeSync(FHandle, FPosition, Buffer, BufferOffset, Count);
					FPosition += Count;
				}
				catch (EElSFTPError e)
				{
					if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
					{
						SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug,"SFTPClient","SBSftp","TElSftpStream","Write",e);
					}  
					throw new IOException();
				}
			}
			finally
			{
				FOwner.setSynchronousMode(bSyncMode);
				// Set in finally, so even a failed write sends the next size query to the server.
				FModified = true;
			}
		}
		catch (Throwable undeclared)
		{
			throw sneakyThrow(undeclared);
		}
	}

	static
	{
		fpc_init_typed_consts_helper();
	}
	public static void fpc_init_typed_consts_helper()
	{
	}

	// Rethrows any throwable, including checked exceptions, without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		// The unchecked cast to T is erased and never checked, so checked exceptions pass through
		// undeclared; callers write throw sneakyThrow(x) so the compiler sees that the path ends.
		throw (T) thrown;
	}

}
