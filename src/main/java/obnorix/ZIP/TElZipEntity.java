/*
 * Base for ZIP records that read their bytes through a read callback into a spool and write their
 * bytes through a write callback. dataAvailable fills FInputSpool toward FBytesNeeded by calling
 * FOnRead with FData as context, and doWrite sends output bytes to FOnWrite. saveToStream and
 * saveToBuffer swap FOnWrite for a handler bound to entityStreamWrite or entityBufferWrite, call
 * save, and then put the earlier handler back. As a result, any doWrite calls made during save
 * land in the given stream or in FWorkBuffer.
 */
package obnorix.ZIP;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStream;
import obnorix.Base.TSBBoolean;

public class TElZipEntity extends DestructibleObject
{
	protected TSBZipReadEvent FOnRead = new TSBZipReadEvent();
	protected TSBZipWriteEvent FOnWrite = new TSBZipWriteEvent();
	protected int FSignature = 0;
	protected boolean FSkipSignature;
	protected boolean FLoaded;
	protected byte[] FInputSpool;
	protected int FDataInSpool;
	protected int FBytesNeeded;
	protected DestructibleObject FData;
	protected boolean FZip64Used;
	protected long FPosition;
	protected byte[] FWorkBuffer;
	protected TElStream FWorkStream;
	
	/**
	 * Grows FWorkBuffer by count bytes and copies the new slice after the bytes already there. For
	 * example, with 10 buffered bytes and count 4, the array becomes 14 long and the slice fills
	 * indexes 10 to 13. Each call allocates a new array.
	 */
	public final void entityBufferWrite(DestructibleObject sender, DestructibleObject data, byte[] buffer, int offset, int count)
	{
		byte[] oldWorkBuffer = this.FWorkBuffer;
		int insertPos = oldWorkBuffer != null ? oldWorkBuffer.length : 0;
		this.FWorkBuffer = (byte[]) ArrayHelper.resizeArray(this.FWorkBuffer, new byte[insertPos + count], false, true); 
		
		SBBufferUtils.sbMove(buffer, offset, this.FWorkBuffer, insertPos, count);
	}
	
	/**
	 * Relies on saveToStream having set FWorkStream before save runs; outside that call the field
	 * is null.
	 */
	public final void entityStreamWrite(DestructibleObject sender, DestructibleObject data, byte[] buffer, int offset, int count)
	{
		FWorkStream.write(buffer, offset, count);
	}
	
	/**
	 * Empties the spool and sets FBytesNeeded to 0, so dataAvailable reads nothing until a caller
	 * raises the target. The data object is kept and passed to every read callback.
	 */
	public void load(DestructibleObject data)
	{
		FInputSpool = new byte[0];
		FDataInSpool = 0;
		FLoaded = false;
		FBytesNeeded = 0;
		FData = data;
	}
	
	public void saveToStream(TElStream stream, DestructibleObject data)
	{
		try
		{
			// Copies out the current handler before it is overwritten, so it can be restored
			// afterwards.
			TSBZipWriteEvent oldWriteEvent = new TSBZipWriteEvent();
			this.FOnWrite.fpcDeepCopy(oldWriteEvent);

			// Handler bound reflectively to entityStreamWrite by its parameter types;
			// forName("[B") resolves the byte array class and can throw a checked exception.
			TSBZipWriteEvent newWriteEvent = new TSBZipWriteEvent(this, "entityStreamWrite", new Class[] {DestructibleObject.class, DestructibleObject.class, byte[].class.forName("[B"), Integer.TYPE, Integer.TYPE});
			newWriteEvent.fpcDeepCopy(this.FOnWrite);

			this.FWorkStream = stream;
			try
			{
				this.save(data);
			}
			finally
			{
				oldWriteEvent.fpcDeepCopy(this.FOnWrite);
				this.FWorkStream = null;
			}
		}
		catch (Throwable e)
		{
			// Checked exceptions, such as the one from forName, leave this method unchecked.
			throw sneakyThrow(e);
		}
	}
	
	public TElZipEntity()
	{
		new TSBZipReadEvent().fpcDeepCopy(this.FOnRead);
		new TSBZipWriteEvent().fpcDeepCopy(this.FOnWrite);
		this.FSkipSignature = false;
		this.FLoaded = false;
		this.FInputSpool = new byte[0];
		this.FDataInSpool = 0;
		this.FData = null;
		this.FZip64Used = false;
		this.FPosition = 0L;
		this.FWorkStream = null;
	}
	
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	public static void fpc_init_typed_consts_helper() {}
	
	/**
	 * releaseArray receives a one-element holder so it can replace the array, and the result is
	 * written back to the field.
	 */
	@Override
	public void Destroy()
	{
		byte[][] inputSpoolRef = {this.FInputSpool};
		SBUtils.releaseArray(inputSpoolRef);
		this.FInputSpool = inputSpoolRef[0];
		
		byte[][] workBufferRef = {this.FWorkBuffer};
		SBUtils.releaseArray(workBufferRef);
		this.FWorkBuffer = workBufferRef[0];
		
		this.FData = null;
		this.FWorkStream = null;
		
		super.Destroy();
	}
	
	/**
	 * Copies the spool contents (cloned) and the progress counters, so the copy resumes reading at
	 * the same point. FData is shared rather than copied, and the work buffer and stream are not
	 * carried over. The type check fails only for null.
	 */
	public void assign(TElZipEntity entity)
	{
		if (!(entity instanceof TElZipEntity))
			throw new EElZipError("Invalid type cast");
		
		this.FSignature = entity.getSignature();
		entity.getOnRead().fpcDeepCopy(this.FOnRead);
		entity.getOnWrite().fpcDeepCopy(this.FOnWrite);
		this.FSkipSignature = entity.getSkipSignature();
		this.FLoaded = entity.getLoaded();
		this.FInputSpool = SBBufferUtils.cloneArray(entity.FInputSpool);
		this.FDataInSpool = entity.FDataInSpool;
		this.FBytesNeeded = entity.FBytesNeeded;
		this.FZip64Used = entity.FZip64Used;
		this.FData = entity.FData;
		this.FPosition = entity.FPosition;
	}
	
	public void assignTo(TElZipEntity entity)
	{
		if (!(entity instanceof TElZipEntity))
			throw new EElZipError("Invalid type cast");

		entity.assign(this);
	}
	
	public void bodyLoaded()
	{
		FLoaded = true;
	}
	
	/**
	 * Makes at most one read per call. Example: FBytesNeeded 30, FDataInSpool 10 and spool length
	 * 10 give a spool grown to 30 and a request for 20 bytes at offset 10. If 12 arrive,
	 * FDataInSpool becomes 22. If the callback signals end while the spool is still short, the
	 * call throws; otherwise a short read just returns, to be completed later.
	 */
	public void dataAvailable()
	{
		TSBBoolean end = new TSBBoolean();
		TSBBoolean.assign(false).fpcDeepCopy(end);
		// sizes are compared as unsigned values
		if (Integer.compareUnsigned(FDataInSpool, FBytesNeeded) < 0)
		{
			// ensure spool has needed size
			int spoolLength = FInputSpool != null ? FInputSpool.length : 0;
			if (Integer.compareUnsigned(spoolLength, FBytesNeeded) < 0)
				FInputSpool = (byte[]) ArrayHelper.resizeArray(FInputSpool, new byte[FBytesNeeded], false, true);
			
			// read data
			byte[][] spoolRef = {FInputSpool};
			int[] bytesRead = {0};
			// The spool goes in a holder so the callback may replace the array; it is read back on
			// the next line.
			FOnRead.invoke(this, FData, spoolRef, FDataInSpool, FBytesNeeded - FDataInSpool, bytesRead, end);
			FInputSpool = spoolRef[0];
			// A zero or negative count leaves the fill level unchanged.
			if (bytesRead[0] > 0)
				FDataInSpool+= bytesRead[0];
		}
		// check for end
		if (TSBBoolean.and(Integer.compareUnsigned(FDataInSpool, FBytesNeeded) < 0, end))
			throw new EElZipError("Unexpected end of data");
	}
	
	/**
	 * Writes are dropped when no method is bound to the write event.
	 */
	public final void doWrite(byte[] buffer, int offset, int count)
	{
		if (FOnWrite.method.method != null)
			FOnWrite.invoke(this, FData, buffer, offset, count);
	}
	
	/**
	 * Returns the spool array itself; its length can exceed the bytes actually read.
	 */
	public byte[] getBody()
	{
		return FInputSpool;
	}
	
	public int getBodySize()
	{
		return 0;
	}
	
	public boolean getLoaded()
	{
		return FLoaded;
	}
	
	/**
	 * Returns a copy, so changing it does not change this entity's handler.
	 */
	public TSBZipReadEvent getOnRead()
	{
		TSBZipReadEvent onRead = new TSBZipReadEvent();
		this.FOnRead.fpcDeepCopy(onRead);
		return onRead;
	}
	
	public TSBZipWriteEvent getOnWrite()
	{
		TSBZipWriteEvent onWrite = new TSBZipWriteEvent();
		this.FOnWrite.fpcDeepCopy(onWrite);
		return onWrite;
	}
	
	public long getPosition()
	{
		return FPosition;
	}
	
	public int getSignature()
	{
		return FSignature;
	}
	
	public boolean getSkipSignature()
	{
		return FSkipSignature;
	}
	
	public boolean getZip64Used()
	{
		return FZip64Used;
	}
	
	public void save(DestructibleObject data)
	{
	}
	
	public byte[] saveToBuffer() throws ClassNotFoundException
	{
		// Same swap-and-restore pattern as saveToStream, but output is collected in FWorkBuffer
		// and save receives null as data.
		TSBZipWriteEvent oldWriteEvent = new TSBZipWriteEvent();
		this.FOnWrite.fpcDeepCopy(oldWriteEvent);

		TSBZipWriteEvent newWriteEvent = new TSBZipWriteEvent(this, "entityBufferWrite", new Class[] {DestructibleObject.class, DestructibleObject.class, byte[].class.forName("[B"), Integer.TYPE, Integer.TYPE});
		newWriteEvent.fpcDeepCopy(this.FOnWrite);

		this.FWorkBuffer = new byte[0];
		try
		{
			this.save(null);
		}
		catch (Throwable e)
		{
			// On failure the handler is restored and the partial output is discarded before the
			// error is rethrown.
			oldWriteEvent.fpcDeepCopy(this.FOnWrite);
			SBBufferUtils.cloneArray(this.FWorkBuffer);
			this.FWorkBuffer = new byte[0];
			throw e;
		}

		oldWriteEvent.fpcDeepCopy(this.FOnWrite);
		// The caller gets a copy, and the work buffer is reset to empty for the next call.
		byte[] result = SBBufferUtils.cloneArray(this.FWorkBuffer);
		this.FWorkBuffer = new byte[0];
		
		return result;
	}
	
	public void setOnRead(TSBZipReadEvent value)
	{
		value.fpcDeepCopy(this.FOnRead);
	}
	
	public void setOnWrite(TSBZipWriteEvent value)
	{
		value.fpcDeepCopy(this.FOnWrite);
	}
	
	public void setPosition(long value)
	{
		FPosition = value;
	}
	
	public void setSignature(int value)
	{
		FSignature = value;
	}
	
	public void setSkipSignature(boolean value)
	{
		FSkipSignature = value;
	}
	
	public void setZip64Used(boolean value)
	{
		FZip64Used = value;
	}
	
	// rethrows any throwable without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		throw (T) thrown;
	}
}
