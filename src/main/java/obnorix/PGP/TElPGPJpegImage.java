/*
 * Holds the bytes of a user-attribute image, either in its own array or, when built from an image
 * subpacket, inside that subpacket, so reads and writes of the data go straight through to it.
 * load and save move the bytes through the OnRead and OnWrite event handlers. The stream and file
 * variants wrap a stream in a TElPGPStreamIO, install its read or write method as the handler for
 * one call, and restore the earlier handler in a finally block. Destroy releases the stored array
 * before the base class cleanup.
 */
package obnorix.PGP;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElFileStream;
import obnorix.Base.TElStream;
import obnorix.Base.TSBBoolean;

public class TElPGPJpegImage extends DestructibleObject 
{	
	TSBPGPWriteEvent FOnWrite = new TSBPGPWriteEvent();
	TSBPGPReadEvent FOnRead = new TSBPGPReadEvent();
	/**
	 * When set, getJpegData and setJpegData use this subpacket's image data and FJpegData is not
	 * consulted.
	 */
	TElPGPUserAttrImageSubpacket FUserAttrSubpacket = null;
	byte[] FJpegData;

	public TElPGPJpegImage()
	{
		new TSBPGPWriteEvent().fpcDeepCopy(FOnWrite);
		new TSBPGPReadEvent().fpcDeepCopy(FOnRead);
	}

	// Dispatches to create__fpcvirtualclassmethod__ of the given class
	public static TElPGPJpegImage create(final Class Self)
	{
		CreateInvoker invoker = new CreateInvoker();
		new CreateInvoker(Self, "create__fpcvirtualclassmethod__", new Class[] { Class.class}).fpcDeepCopy(invoker);
		return invoker.invoke();
	}

	public static TElPGPJpegImage create__fpcvirtualclassmethod__(final Class Self)
	{
		return new TElPGPJpegImage();
	}

	public TElPGPJpegImage(TElPGPUserAttrImageSubpacket Subpacket)
	{
		// Only an image format of 1, read as unsigned, is accepted; anything else throws before
		// any field is set.
		if (((int)Subpacket.getImageFormat() & 0xff) != 1)
			throw new EElPGPInvalidDataException("Invalid parameter");

		FUserAttrSubpacket = Subpacket;
		FJpegData = Subpacket.getImageData();		

	}

	public static TElPGPJpegImage create(final Class Self, TElPGPUserAttrImageSubpacket Subpacket)
	{
		ImageInvoker invoker = new ImageInvoker();
		new ImageInvoker(Self, "create__fpcvirtualclassmethod__", new Class[] { Class.class, TElPGPUserAttrImageSubpacket.class}).fpcDeepCopy(invoker);
		return invoker.invoke(Subpacket);
	}

	public static TElPGPJpegImage create__fpcvirtualclassmethod__(final Class Self, TElPGPUserAttrImageSubpacket Subpacket)
	{
		return new TElPGPJpegImage(Subpacket);
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	public void Destroy()
	{
		// releaseArray takes a one-element holder so it can replace the reference; whatever it
		// leaves there is written back to FJpegData.
		byte[][] t0 = new byte[1][];
		ArrayHelper.clear(t0,0);
		t0[0] = FJpegData;
		SBUtils.releaseArray(t0);
		FJpegData = t0[0];
		super.Destroy();
	}

	public final void assign(TElPGPJpegImage Source)
	{
		// An unlinked source has its own array copied, but a linked source's subpacket object
		// itself is shared, so a later setJpegData on either image changes both.
		if (Source.FUserAttrSubpacket == null)
		{
			FUserAttrSubpacket = null;
			FJpegData = SBStrUtils.copy(Source.FJpegData);	
		}
		else 
		{
			FUserAttrSubpacket = Source.FUserAttrSubpacket;
			FJpegData = Source.FUserAttrSubpacket.getImageData();
		}
		Source.FOnRead.fpcDeepCopy(FOnRead);
		Source.FOnWrite.fpcDeepCopy(FOnWrite);
	}

	public final void assignTo(TElPGPJpegImage Dest)
	{
		Dest.assign(this);	
	}

	public final byte[] getJpegData()
	{
		// Reads the subpacket on each call while linked, so changes made to the subpacket directly
		// are seen here.
		if (FUserAttrSubpacket == null)
			return FJpegData; 
		else 	
			return FUserAttrSubpacket.getImageData();	
	}

	public TSBPGPReadEvent getOnRead()
	{
		TSBPGPReadEvent temp = new TSBPGPReadEvent();
		FOnRead.fpcDeepCopy(temp);
		return temp;
	}

	public TSBPGPWriteEvent getOnWrite()
	{
		TSBPGPWriteEvent temp = new TSBPGPWriteEvent();
		FOnWrite.fpcDeepCopy(temp);
		return temp;
	}
	
	// Reads the image through the OnRead event in 64 KB chunks until EOF or an empty read
	public final void load()
	{
		TSBBoolean eof = new TSBBoolean();
		int readb = 0;
		TSBBoolean.assign(false).fpcDeepCopy(eof);
		byte[] tempBuf = new byte[0]; 
		byte[] newTempBuf = new byte[0];

		// With no read handler installed, load does nothing and the stored data is left as it was.
		if (FOnRead.method.method != null)
		{
			int pos = 0;
			
			try
			{
				do
				{
					// The result buffer grows by 65536 bytes each pass so the next full chunk
					// always fits after pos.
					tempBuf = (byte[])ArrayHelper.resize(tempBuf, new byte[pos + 65536], false, true);
					newTempBuf = (byte[])ArrayHelper.resize(newTempBuf, new byte[65536], false, true);
					byte[][] t0 = new byte[1][];
					int[] t1 = new int[1];

					ArrayHelper.clear(t0,0);
					t0[0] = newTempBuf;
					t1[0] = readb;

					// The handler fills the scratch buffer, reports the byte count through t1 and
					// may set eof; up to 65536 bytes are requested per call.
					FOnRead.invoke(this, null, t0, 65536, t1, eof);

					newTempBuf = t0[0];
					readb = t1[0];

					SBBufferUtils.sbMove(newTempBuf, 0, tempBuf, pos, readb);
					pos = pos + readb;
				} while (!(TSBBoolean.or(eof, (readb == 0))));

				// Trimmed to the bytes actually read: a 65536-byte chunk followed by 1000 bytes
				// with eof leaves pos at 66536 and a 66536-byte array.
				tempBuf = (byte[])ArrayHelper.resize(tempBuf, new byte[pos], false, true);

				setJpegData(tempBuf);
			}
			finally
			{				
					// Both temporary buffers are released even when the handler throws.
					byte[][] t2 = new byte[1][];
					ArrayHelper.clear(t2,0);
					t2[0] = tempBuf;
					SBUtils.releaseArray(t2);
					tempBuf = t2[0];

					byte[][] t3 = new byte[1][];
					ArrayHelper.clear(t3,0);
					t3[0] = newTempBuf;
					SBUtils.releaseArray(t3);
					newTempBuf = t3[0];
			}
		}
	}

	public final void loadFromFile(String FileName) throws  ClassNotFoundException {
		TElFileStream fs = new TElFileStream(FileName, "r", false);
		try
		{
		loadFromStream(fs);
		}
		finally
		{
			Object[] t4 = new Object[1];
			t4[0] = fs;
			SBUtils.freeAndNil(t4);
			fs = (TElFileStream)t4[0];
		}
	}

	public final void loadFromStream(TElStream Stream) throws  ClassNotFoundException {
		TSBPGPReadEvent tempReadEvent = new TSBPGPReadEvent();
		TElPGPStreamIO kobj = new TElPGPStreamIO(Stream);	
		getOnRead().fpcDeepCopy(tempReadEvent);

		try
		{
		// The parameter list mirrors the arguments load passes to FOnRead.invoke; "[[B" and "[I"
		// name the byte[][] and int[] classes, and Class.forName is why ClassNotFoundException is
		// declared.
		setOnRead(new TSBPGPReadEvent(kobj, "read", new Class[] { DestructibleObject.class, DestructibleObject.class, Class.forName("[[B"), int.class, Class.forName("[I"), TSBBoolean.class}));
		load();
		}
		finally
		{
		// Restores the handler saved before the call, so the caller's own OnRead survives, and
		// only then frees the stream wrapper.
		tempReadEvent.fpcDeepCopy(FOnRead);

			Object[] t5 = new Object[1];
			t5[0] = kobj;
			SBUtils.freeAndNil(t5);
			kobj = (TElPGPStreamIO)t5[0];
		}
	}

	public final void save()
	{		
		if (FOnWrite.method.method != null)
		{
				// Nothing is written when the data is null or empty; otherwise the whole array
				// goes to the handler from offset 0.
				if ((getJpegData() != null) && (getJpegData().length > 0))
					FOnWrite.invoke(this, null, getJpegData(), 0, (getJpegData() == null)? 0 : getJpegData().length);
		}
	}

	public final void saveToFile(String FileName) throws  ClassNotFoundException {
		// The check comes before the file stream is created, so an empty image never opens the
		// file.
		if ((getJpegData() == null) || (getJpegData().length == 0))
				return;

		TElFileStream fs = new TElFileStream(FileName, "rw", false);
		try
		{
		saveToStream(fs);
		}
		finally
		{
				Object[] t6 = new Object[1];
				t6[0] = fs;
				SBUtils.freeAndNil(t6);
				fs = (TElFileStream)t6[0];
		}
	}

	public final void saveToStream(TElStream Stream) throws  ClassNotFoundException {
		TSBPGPWriteEvent tempWriteEvent = new TSBPGPWriteEvent();
		TElPGPStreamIO kobj = new TElPGPStreamIO(Stream);	
		getOnWrite().fpcDeepCopy(tempWriteEvent);
		try
		{
		// Mirrors loadFromStream: the wrapper's write method, taking the data array, offset and
		// count, serves as OnWrite only for this save.
		setOnWrite(new TSBPGPWriteEvent(kobj, "write", new Class[] {DestructibleObject.class, DestructibleObject.class, Class.forName("[B"), int.class, int.class}));
		save();
		}
		finally
		{
		tempWriteEvent.fpcDeepCopy(FOnWrite);

				Object[] t7 = new Object[1];
				t7[0] = kobj;
				SBUtils.freeAndNil(t7);
				kobj = (TElPGPStreamIO)t7[0];		
		}
	}

	public final void setJpegData(byte[] value)
	{
		// While linked, the new bytes go into the subpacket and FJpegData is left as it was.
		if (FUserAttrSubpacket == null)
			FJpegData = SBStrUtils.copy(value);
		else 
			FUserAttrSubpacket.setImageData(SBStrUtils.copy(value));		
	}

	public void setOnRead(TSBPGPReadEvent value)
	{
		value.fpcDeepCopy(FOnRead);	
	}

	public void setOnWrite(TSBPGPWriteEvent value)
	{
		value.fpcDeepCopy(FOnWrite);	
	}
	

	public static final class CreateInvoker extends VirtualClassMethodInvoker
	{
		public CreateInvoker(final MethodRecord method)
		{
			super(method);
		}

		public CreateInvoker(final Object object, final String methodName, final Class[] args)
		{
			super(object, methodName, args);
		}
		
		public CreateInvoker()
		{
			super();
		}
		
		public final TElPGPJpegImage invoke() 
		{
			return (TElPGPJpegImage)invokeObjectFunc(new Object[0]);
		}
	}
	
	public static final class ImageInvoker extends VirtualClassMethodInvoker
	{
		public ImageInvoker(final MethodRecord method)
		{
			super(method);
		}

		public ImageInvoker(final Object object, final String methodName, final Class[] args)
		{
			super(object, methodName, args);
		}
		
		public ImageInvoker()
		{
			super();
		}
		
		public final TElPGPJpegImage invoke(TElPGPUserAttrImageSubpacket Subpacket)
		{
			return (TElPGPJpegImage)invokeObjectFunc(new Object[] { Subpacket});
		}
	}
	
	
	static
	{
		fpc_init_typed_consts_helper();
	}		
}
