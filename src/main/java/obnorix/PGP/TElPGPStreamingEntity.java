/*
 * Writes the body of a PGP packet that arrives as a stream, and passes loaded bytes through.
 * Saving runs save or saveToStream, then saveDeterminedPart, then saveUndeterminedPart, which
 * pulls 64 KiB blocks from the read handler into saveBodyChunk; in async mode the caller drives
 * dataAvailable instead. saveBodyChunk either sends 8192-byte partial-length chunks as FBuffer
 * fills, or, with fixed length set, spools everything to a temporary stream and writes one header
 * carrying the total length at EOF. All output goes through doWrite, to FStream or to the write
 * handler.
 */
package obnorix.PGP;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStream;
import obnorix.Base.TNotifyEvent;
import obnorix.Base.TSBBoolean;

public class TElPGPStreamingEntity extends TElPGPEntity
 
{
	protected TNotifyEvent FOnHeaderProcessed = new TNotifyEvent();
	/**
	 * Handler that createTemporaryStream asks for a spool stream; it may leave the stream null, in
	 * which case a memory stream is used.
	 */
	protected TSBPGPTemporaryStreamEvent FOnTemporaryStream = new TSBPGPTemporaryStreamEvent();
	protected boolean FHeaderLoaded;
	/**
	 * Set once the tag octet of the packet being saved has been written, so later chunks of the
	 * same packet carry only length octets.
	 */
	protected boolean FHeaderWritten;
	/**
	 * Whether this entity owns FTempStream and must free it; true for the memory stream it creates
	 * itself, otherwise whatever the handler reported.
	 */
	protected TSBBoolean FFreeTempStream = new TSBBoolean();
	/**
	 * Chooses spooling plus a single exact-length header over streaming partial-length chunks.
	 */
	protected boolean FWriteFixedLength;
	protected TElStream FTempStream;

	/**
	 * Stream mode wins only when FStream is non-null; otherwise the write handler gets the bytes,
	 * and with no handler assigned they go nowhere.
	 */
	public final void doWrite(DestructibleObject UserData, byte[] Buffer, int Offset, int Count)
	{
		if (FSavingToStream)
		{
			TElStream stream = FStream;
			if (stream != null)
			{
				stream.write(Buffer, Offset, Count);
				return;
			}
		}
		TSBPGPWriteEvent event = FOnWrite;
		if (event.method.method != null)
		{
			event.invoke(this, UserData, Buffer, Offset, Count);
		}
	}

	@Override
	public void Destroy()
	{
		// The temp stream is freed only when this entity owns it; a handler-supplied stream marked
		// not to free is left to its owner.
		if (TSBBoolean.and(FTempStream != null, FFreeTempStream))
		{
			Object[] tempObj0 = new Object[]{FTempStream};
			SBUtils.freeAndNil(tempObj0);
			FTempStream = (TElStream)tempObj0[0];
		}
		super.Destroy();
	}
	
	@Override
	public void beforeLoad()
{
	FHeaderLoaded = false;
}

/**
 * Asks the handler first; if it supplies no stream, falls back to an owned memory stream. Either
 * way the stream is emptied and rewound before use.
 */
public final void createTemporaryStream()
{
	if (FOnTemporaryStream.method.method != null)
	{
		TElPGPCreateStreamEventParams Params = new TElPGPCreateStreamEventParams();
		try
		{
			Params.Stream = null;
			Params.FreeOnFinish = false;
			FOnTemporaryStream.invoke(this, Params);
			FTempStream = Params.Stream;
			TSBBoolean.assign(Params.FreeOnFinish).fpcDeepCopy(FFreeTempStream);
		}
		finally
		{
			// Params is freed even if the handler throws, while the stream it returned has already
			// been taken into FTempStream.
			Object[] tempObj1 = new Object[]{Params};
			SBUtils.freeAndNil(tempObj1);
			Params = (TElPGPCreateStreamEventParams)tempObj1[0];
		}
	}
	if (FTempStream == null)
	{
		FTempStream = new TElMemoryStream();
		TSBBoolean.assign(true).fpcDeepCopy(FFreeTempStream);
	}
	// Setting the position to 0 before and after truncating leaves the stream empty and positioned
	// at its start whatever its earlier state.
	FTempStream.setPosition(0L);
	FTempStream.setLength(0);
	FTempStream.setPosition(0L);
}

@Override
public void dataAvailable()
{
	byte[]Buffer= new byte[0];

	TSBBoolean EOF = new TSBBoolean();
	
	TSBBoolean.assign(false).fpcDeepCopy(EOF);

	// When not loading, this is the async save path: each call moves one block of up to 65536
	// bytes from doRead into saveBodyChunk.
	if (!FLoading)
	{
		/* nothing is left to read once loading has finished */
		if (FLoadState.fpcOrdinal() != 6)
		{
			Buffer = (byte[])ArrayHelper.resize(Buffer, new byte[65536], false, true);
			try
			{
				byte[][] tempVar2 = new byte[1][];
				ArrayHelper.clearElement(tempVar2, 0);
				tempVar2[0] = Buffer;
				int[] ptempVar3 = new int[]{0};
				doRead(tempVar2, 65536, ptempVar3, EOF);
				Buffer = tempVar2[0];
				int ABuffer = ptempVar3[0];
				// Trims the buffer to the count actually read, e.g. 1000 of 65536, so
				// saveBodyChunk sees only real data.
				Buffer = (byte[])ArrayHelper.resize(Buffer, new byte[ABuffer], false, true);
				saveBodyChunk(Buffer, TSBBoolean.assign(EOF));
			}
			finally
			{
				byte[][] tempObj4 = new byte[1][];
				ArrayHelper.clearElement(tempObj4, 0);
				tempObj4[0] = Buffer;
				SBUtils.releaseArray(tempObj4);
			}
	
			// After the final block the state moves to finished, so later calls skip the read, and
			// the finish handler fires once here.
			if (TSBBoolean.assign(EOF))
			{
				FLoadState = TSBPGPLoadState.lsFinished;
				if (FOnFinish.method.method != null)
				{
					FOnFinish.invoke(this);
				}
			}
		}
	}
	else
	{
		super.dataAvailable();
	}
}

@Override
public void loadBodyChunk(byte[]Buffer, boolean EOF)
 
{
	// Until loadHeader accepts, incoming chunks are appended to FBuffer; after that, chunks are
	// written straight through.
	if (!FHeaderLoaded)
	{
		int len = FBuffer != null ? (int)FBuffer.length : 0;
		SBBufferUtils.sbMove(Buffer, 0, FBuffer = (byte[])ArrayHelper.resize(FBuffer, new byte[len + (Buffer != null ? (int)Buffer.length : 0)], false, true), len, (Buffer != null ? (int)Buffer.length : 0));
		FHeaderLoaded = loadHeader();
	}
	else
	{
		doWrite(FWriteUserData, Buffer, 0, (Buffer != null ? (int)Buffer.length : 0));
	}
}

/**
 * Accepts whatever has been gathered at once: flushes FBuffer to the writer, empties it and
 * reports the header as loaded.
 */
public boolean loadHeader()
{
	boolean result;
	doWrite(FWriteUserData, FBuffer, 0, (FBuffer != null ? (int)FBuffer.length : 0));
	FBuffer = new byte[0];
	result = true;
	return result;
}

@Override
public void loadFromStream(TElStream AStream)
 
{

}

public final void saveBodyChunk(byte[]Buffer, boolean EOF) 
{
	
	
	byte[]Header= new byte[0];

	int counter, i, maxi, position, HeaderLength;
	
	Header = (byte[])ArrayHelper.resize(Header, new byte[6], false, true);
	
	    counter = (Buffer != null ? (int)Buffer.length : 0);
	    // Streaming mode: data is appended to FBuffer and sent in 8192-byte pieces as soon as
	    // enough has gathered; less than 8192 bytes stays buffered until the next call or EOF.
	    if (!FWriteFixedLength)
	    {
	    	position = FBuffer != null ? (int)FBuffer.length : 0;
	    	SBBufferUtils.sbMove(Buffer, 0, FBuffer = (byte[])ArrayHelper.resize(FBuffer, new byte[position + counter], false, true), position, counter);
	    	
	    	while ((FBuffer != null ? (int)FBuffer.length : 0) >= 8192)
	    	{
	    		if (!FOldPacket)
	    		{
	    			HeaderLength = 0;
	    			if (!FHeaderWritten)
	    			{
	    				// New-format tag octet: packet type with bits 0x80 and 0x40 set.
	    				Header[HeaderLength] = (byte)(((byte)(((int)FPacketType & 0xFF) | 0x80 | 0x40) & 0xFF));
	    				HeaderLength++;
	    				FHeaderWritten = true;
	    			}
	    			/* partial body length octet: power of two of the chunk size */
	    			maxi = 8192; i = 0;
	    			while (maxi > 0)
	    			{
	    				maxi = maxi >>> 1;
	    				i++;
	    			}
	    			// 8192 takes 14 shifts to reach zero, so i ends at 13 and the octet is 13 |
	    			// 0xE0 = 0xED.
	    			i--;
	    			Header[HeaderLength] = (byte)(((byte)((byte)i | 0xE0) & 0xFF));
	    			HeaderLength++;
	    		}
	    		else
	    		{
	    			HeaderLength = 0;
	    			if (!FHeaderWritten)
	    			{
	    				// Old-format tag with length type 3, indeterminate length, so the chunks
	    				// that follow need no length octets of their own.
	    				Header[HeaderLength] = (byte)(((byte)(((byte)(((int)FPacketType & 0xFF) << 2) & 0xFF) | 0x83) & 0xFF));
	    				HeaderLength++;
	    				FHeaderWritten = true;
	    			}
	    		}
	    
				doWrite(FWriteUserData, Header, 0, HeaderLength);
				doWrite(FWriteUserData, FBuffer, 0, 8192);
	
				// Shifts the unsent tail to the front and shrinks FBuffer by 8192, e.g. 20000
				// bytes leave 11808 for the next pass.
				SBBufferUtils.sbMove(FBuffer, 8192, FBuffer, 0, (FBuffer != null ? (int)FBuffer.length : 0) - 8192);
				FBuffer = (byte[])ArrayHelper.resize(FBuffer, new byte[(FBuffer != null ? (int)FBuffer.length : 0) - 8192], false, true);
	    	}
	    
	    	if (EOF)
	    	{
	    		if (!FOldPacket)
	    		{
	    			HeaderLength = 0;
	    			if (!FHeaderWritten)
	    			{
	    				Header[HeaderLength] = (byte)(((byte)(((int)FPacketType & 0xFF) | 0x80 | 0x40) & 0xFF));
	    				HeaderLength++;
	    			}
	    			// The final piece must have a definite length; one octet covers below 192, two
	    			// octets below 8384, otherwise 0xFF and four bytes.
	    			i = (FBuffer != null ? (int)FBuffer.length : 0);
	    			if (i < 0xC0)
	    			{
	    				Header[HeaderLength] = (byte)(((byte)i & 0xFF));
	    				HeaderLength++;
	    			}
	    			else if ((i >= 0xC0) && (i < 0x20C0))
	    			{
	    				// Two-octet form, e.g. 1000: 1000 - 192 = 808, giving 0xC3 then 0x28,
	    				// which decodes back to (3 << 8) + 40 + 192 = 1000.
	    				i -= 0xC0;
	    				Header[HeaderLength] = (byte)(((byte)((i >>> 8) + 0xC0) & 0xFF));
	    				HeaderLength++;
	    				Header[HeaderLength] = (byte)(((byte)(i & 0xFF) & 0xFF));
	    				HeaderLength++;
	    			}
	    			else
	    			{
	    				Header[HeaderLength] = (byte)(0xFF & 0xFF);
	    				HeaderLength++;
	    				Header[HeaderLength] = (byte)(((byte)((i >>> 24) & 0xFF) & 0xFF));
	    				HeaderLength++;
	    				Header[HeaderLength] = (byte)(((byte)((i >>> 16) & 0xFF) & 0xFF));
	    				HeaderLength++;
	    				Header[HeaderLength] = (byte)(((byte)((i >>> 8) & 0xFF) & 0xFF));
	    				HeaderLength++;
	    				Header[HeaderLength] = (byte)(((byte)(i & 0xFF) & 0xFF));
	    				HeaderLength++;
	    			}
	    		}
	    		else
	    		{
	    			HeaderLength = 0;
	    			/* once an indeterminate-length header was written, the rest goes out raw */
	    			if (!FHeaderWritten)
	    			{
	    				// Old-format tag with length type 0 (one octet); the OR below switches it
	    				// to type 1 or 2 for two or four length octets, e.g. 300 gives type 1 and
	    				// 0x01 0x2C.
	    				Header[HeaderLength] = (byte)(((byte)(((byte)(((int)FPacketType & 0xFF) << 2) & 0xFF) | 0x80) & 0xFF));
	    				HeaderLength++;
	    				i = (FBuffer != null ? (int)FBuffer.length : 0);
	    				if (i < 0x100)
	    				{
	    					Header[HeaderLength] = (byte)(((byte)i & 0xFF));
	    					HeaderLength++;
	    				}
	    				else if ((i >= 0x100) && (i <= 0xFFFF))
	    				{
	    					Header[HeaderLength - 1] = (byte)(((byte)(Header[HeaderLength - 1] | 0x1 & 0xFF) & 0xFF));
	    					Header[HeaderLength] = (byte)(((byte)((i >>> 8) & 0xFF) & 0xFF));
	    					HeaderLength++;
	    					Header[HeaderLength] = (byte)(((byte)(i & 0xFF) & 0xFF));
	    					HeaderLength++;
	    				}
	    				else
	    				{
	    					Header[HeaderLength - 1] = (byte)(((byte)(Header[HeaderLength - 1] | 0x2 & 0xFF) & 0xFF));
	    					Header[HeaderLength] = (byte)(((byte)((i >>> 24) & 0xFF) & 0xFF));
	    					HeaderLength++;
	    					Header[HeaderLength] = (byte)(((byte)((i >>> 16) & 0xFF) & 0xFF));
	    					HeaderLength++;
	    					Header[HeaderLength] = (byte)(((byte)((i >>> 8) & 0xFF) & 0xFF));
	    					HeaderLength++;
	    					Header[HeaderLength] = (byte)(((byte)(i & 0xFF) & 0xFF));
	    					HeaderLength++;
	    				}
	    			}
	    		}
	    
				doWrite(FWriteUserData, Header, 0, HeaderLength);
				doWrite(FWriteUserData, FBuffer, 0, (FBuffer != null ? (int)FBuffer.length : 0));
	
				// FBuffer is emptied so the next packet starts with no leftover bytes.
				FBuffer = new byte[0];
	    	}
	    }
		else
		{
			// Fixed-length mode: on first use the temp stream is created and receives any bytes
			// already in FBuffer, then every chunk is appended until EOF.
			if (FTempStream == null)
			{
				createTemporaryStream();
				FTempStream.write(FBuffer, 0, (FBuffer != null ? (int)FBuffer.length : 0));
			}
			FTempStream.write(Buffer, 0, (Buffer != null ? (int)Buffer.length : 0));
	
	    	if (EOF)
	    	{
	    		HeaderLength = 0;
	    		if (!FOldPacket)
	    		{
	    			// New format with 0xFF means a four-octet length follows; the old-format 0x82
	    			// below sets length type 2 for the same four octets.
	    			Header[HeaderLength] = (byte)(((byte)(((int)FPacketType & 0xFF) | 0x80 | 0x40) & 0xFF));
	    			HeaderLength++;
	    			Header[HeaderLength] = (byte)(0xFF & 0xFF);
	    			HeaderLength++;
	    		}
	    		else
	    		{
	    			Header[HeaderLength] = (byte)(((byte)(((byte)(((int)FPacketType & 0xFF) << 2) & 0xFF) | 0x82) & 0xFF));
	    			HeaderLength++;
	    		}
	    
				// The four octets are the spooled size, big-endian; a size of 70000 gives 00 01 11
				// 70.
				Header[HeaderLength] = (byte)(((byte)(((int)SBStreams.streamSize(FTempStream) >>> 24) & 0xFF) & 0xFF));
				HeaderLength++;
				Header[HeaderLength] = (byte)(((byte)(((int)SBStreams.streamSize(FTempStream) >>> 16) & 0xFF) & 0xFF));
				HeaderLength++;
				Header[HeaderLength] = (byte)(((byte)(((int)SBStreams.streamSize(FTempStream) >>> 8) & 0xFF) & 0xFF));
				HeaderLength++;
				Header[HeaderLength] = (byte)(((byte)((int)SBStreams.streamSize(FTempStream) & 0xFF) & 0xFF));
				HeaderLength++;
	
				doWrite(FWriteUserData, Header, 0, HeaderLength);
	
				FTempStream.setPosition(0L);
				// The spool is copied out in reads of up to 65536 bytes until its position reaches
				// its length.
				FBuffer = (byte[])ArrayHelper.resize(FBuffer, new byte[65536], false, true);
				while (FTempStream.getLength() > FTempStream.getPosition())
				{
					i = FTempStream.read(FBuffer, 0, (FBuffer != null ? (int)FBuffer.length : 0));
					doWrite(FWriteUserData, FBuffer, 0, i);
				}
				FBuffer = new byte[0];
	
				// The spool is emptied before being freed or dropped, so a handler-owned stream
				// does not keep this packet's data.
				FTempStream.setLength(0);
				FTempStream.setPosition(0L);
	
				if (TSBBoolean.assign(FFreeTempStream))
				{
					Object[] tempObj5 = new Object[]{FTempStream};
					SBUtils.freeAndNil(tempObj5);
					FTempStream = (TElStream)tempObj5[0];
				}
				else
				{
					FTempStream = null;
				}
	    	}
		}
	byte[][] tempObj6 = new byte[1][];
	ArrayHelper.clearElement(tempObj6, 0);
	tempObj6[0] = Header;
	SBUtils.releaseArray(tempObj6);
}

public void saveDeterminedPart()
{

}

@Override
public void saveToStream(TElStream AStream)
{
	// Sets stream mode before any part is saved so every doWrite from the parts lands in AStream.
	FSavingToStream = true;
	FStream = AStream;

	saveDeterminedPart();
	saveUndeterminedPart();
}

/**
 * EOF is preset to true on each pass, so with no read handler a single empty chunk is saved and
 * the loop ends.
 */
public final void saveUndeterminedPart()
{
	TSBBoolean EOF = new TSBBoolean();
	byte[]Buffer= new byte[0];
	
	try{
		FHeaderWritten = false;
	    Buffer = (byte[])ArrayHelper.resize(Buffer, new byte[65536], false, true);
	    do
	    {
	    	int ABuffer = 0;
	    	TSBBoolean.assign(true).fpcDeepCopy(EOF);
			
	    	if (FOnRead.method.method != null)
			{
				byte[][] tempVar7 = new byte[1][];
				ArrayHelper.clearElement(tempVar7, 0);
				tempVar7[0] = Buffer;
				int[] ptempVar8 = new int[]{0};
				FOnRead.invoke(this,FReadUserData,tempVar7,65536,ptempVar8,EOF);
				Buffer = tempVar7[0];
				ABuffer = ptempVar8[0];
			}
	    	// Trims the block to the byte count the handler reported before it is saved.
	    	Buffer = (byte[])ArrayHelper.resize(Buffer, new byte[ABuffer], false, true);
	    	saveBodyChunk(Buffer, TSBBoolean.assign(EOF));
	    }
	    while (!TSBBoolean.assign(EOF));
	}
	finally{
		byte[][] tempObj2 = new byte[1][];
		ArrayHelper.clearElement(tempObj2, 0);
		tempObj2[0] = Buffer;
		SBUtils.releaseArray(tempObj2);
	}
}

@Override
public void save(DestructibleObject ReadUserData, DestructibleObject WriteUserData)
 
{
	FSavingToStream = false;

	FReadUserData = ReadUserData;
	FWriteUserData = WriteUserData;

	FLoading = false;
	FLoadState = TSBPGPLoadState.lsChunk;

	saveDeterminedPart();
	// In async mode only the tag state is reset; the body is then pushed by later dataAvailable
	// calls.
	if (!FAsyncMode)
	{
		saveUndeterminedPart();
	}
	else
	{
		FHeaderWritten = false;
	}
}


public TElPGPStreamingEntity()
{
	super();

	FAsyncMode = false;
	FWriteFixedLength = false;
	FTempStream = null;
}

public static final class CreateInvoker extends VirtualClassMethodInvoker
{
	public CreateInvoker(MethodRecord arg)
	{
		super(arg);
	}
	public CreateInvoker() {
		super();
	}
	public CreateInvoker(Object o, String methodName, Class[] classParams) {
		super(o, methodName, classParams);
	}




	public final TElPGPStreamingEntity invoke()
	{
		return (TElPGPStreamingEntity)invokeObjectFunc(new Object[]
				{});
	}
}

/**
 * Builds an invoker for the named factory method on the given type and returns the entity it
 * produces.
 */
public static TElPGPStreamingEntity create(Class type)
{
	CreateInvoker result = new CreateInvoker();
	new CreateInvoker(type, "create__fpcvirtualclassmethod__", new Class[]{Class.class}).fpcDeepCopy(result);
	return result.invoke();
}

public static TElPGPStreamingEntity create__fpcvirtualclassmethod__(Class type)
{
	TElPGPStreamingEntity result;
	result = new TElPGPStreamingEntity();
	return result;
}

/**
 * Returns a copy of the handler, so changing the result does not change this entity's handler.
 */
public TNotifyEvent getOnHeaderProcessed()
{
	TNotifyEvent result;
	result = new TNotifyEvent();
	FOnHeaderProcessed.fpcDeepCopy(result);
	return result;
}

public void setOnHeaderProcessed(TNotifyEvent Value)
{
	Value.fpcDeepCopy(FOnHeaderProcessed);
}

public TSBPGPTemporaryStreamEvent getOnTemporaryStream()
{
	TSBPGPTemporaryStreamEvent result;
	result = new TSBPGPTemporaryStreamEvent();
	FOnTemporaryStream.fpcDeepCopy(result);
	return result;
}

public void setOnTemporaryStream(TSBPGPTemporaryStreamEvent Value)
{
	Value.fpcDeepCopy(FOnTemporaryStream);
}

public boolean getWriteFixedLength()
{
	boolean result;
	result = FWriteFixedLength;
	return result;
}

public void setWriteFixedLength(boolean Value)
{
	FWriteFixedLength = Value;
}

  public static void fpc_init_typed_consts_helper() {}
  static
  {
    fpc_init_typed_consts_helper();
  }

}
