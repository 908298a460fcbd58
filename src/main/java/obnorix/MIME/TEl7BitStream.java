/*
 * Carries MIME content with the 7bit transfer encoding over an inner fStream. Reads pull bytes
 * through readFromInnerStream, and writes go to fStream. In both directions the high bit of each
 * byte is cleared unless FPassthrough is set. reInit clears FPassthrough after the base
 * reinitialisation, so a reused stream masks again. writeEx takes at most 8192 bytes at a time and
 * splits larger requests into recursive calls. The static create methods look up the matching
 * create__fpcvirtualclassmethod__ on the class passed in and invoke it.
 */
package obnorix.MIME;

import app.crypto.support.ArrayHelper;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TElStream;

public class TEl7BitStream extends TElMimeEncodingStream
{
	static {
		fpc_init_typed_consts_helper();
	}
	
	/**
	 * When true, read and writeEx copy bytes unchanged instead of cutting them to seven bits; it
	 * is false by Java default and again after reInit.
	 */
	protected boolean FPassthrough;
	
	public boolean getPassthrough()
	{
		return FPassthrough;
	}
	
	public void setPassthrough(boolean value)
	{
		FPassthrough = value;
	}
	
	public final static class __fpc_virtualclassmethod_pv_t201 extends VirtualClassMethodInvoker
	{
		
		
		public __fpc_virtualclassmethod_pv_t201(MethodRecord method)
		{
			super(method);
		}
		public __fpc_virtualclassmethod_pv_t201(Object vclass, String name, Class[] signature)
		{
			super(vclass, name, signature);
		}
		public __fpc_virtualclassmethod_pv_t201()
		{
			super();
		}
		
		
		public final TEl7BitStream invoke()
		{
			return (TEl7BitStream) invokeObjectFunc(new Object[0]);
		}
	}
	
	public static TEl7BitStream create(Class vclass)
	{
		__fpc_virtualclassmethod_pv_t201 temp = new __fpc_virtualclassmethod_pv_t201();
		( new __fpc_virtualclassmethod_pv_t201(vclass, "create__fpcvirtualclassmethod__", new Class[] {Class.class}) ).fpcDeepCopy(temp);
		return temp.invoke();
	}

	public static TEl7BitStream create__fpcvirtualclassmethod__(Class vclass)
	{
		TEl7BitStream result = (TEl7BitStream) new TEl7BitStream();
		return result;
	}
	
	@Override
	public void reInit(TElStream aStream, int useInputStreamRangeOffset, int useInputStreamRangeSize)
	{
		super.reInit(aStream, useInputStreamRangeOffset, useInputStreamRangeSize);
		FPassthrough = false;
	}
	
	
	public final static class __fpc_virtualclassmethod_pv_t211 extends VirtualClassMethodInvoker
	{
		
		
		public __fpc_virtualclassmethod_pv_t211(MethodRecord method)
		{
			super(method);
		}
		public __fpc_virtualclassmethod_pv_t211(Object vclass, String name, Class[] signature)
		{
			super(vclass, name, signature);
		}
		public __fpc_virtualclassmethod_pv_t211()
		{
			super();
		}
		
		
		public final TEl7BitStream invoke(TElStream aStream, int useInputStreamRangeOffset, int useInputStreamRangeSize)
		{
			return (TEl7BitStream) invokeObjectFunc(new Object[] {aStream, useInputStreamRangeOffset, useInputStreamRangeSize});
		}
	}
	
	public static TEl7BitStream create(Class vclass, TElStream aStream, int useInputStreamRangeOffset, int useInputStreamRangeSize)
	{
		__fpc_virtualclassmethod_pv_t211 temp = new __fpc_virtualclassmethod_pv_t211();
		( new __fpc_virtualclassmethod_pv_t211(vclass, "create__fpcvirtualclassmethod__", new Class[] {Class.class, TElStream.class, int.class, int.class}) ).fpcDeepCopy(temp);
		return temp.invoke(aStream, useInputStreamRangeOffset, useInputStreamRangeSize);
	}

	public static TEl7BitStream create__fpcvirtualclassmethod__(Class vclass, TElStream aStream, int useInputStreamRangeOffset, int useInputStreamRangeSize)
	{
		TEl7BitStream result = (TEl7BitStream) new TEl7BitStream(aStream, useInputStreamRangeOffset, useInputStreamRangeSize);
		return result;
	}
	
	public TEl7BitStream(TElStream iStream, int useInputStreamRangeOffset, int useInputStreamRangeSize)
	{
		super(iStream, useInputStreamRangeOffset, useInputStreamRangeSize);
		
	}
	
	public TEl7BitStream()
	{
		super();
		
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	/**
	 * Passes vclass to the base entry point; the name 7bit itself comes from
	 * getEncodingName__fpcvirtualclassmethod__ below.
	 */
	public static String getEncodingName(Class vclass)
	{
		return TElMimeEncodingStream.getEncodingName(vclass);
	}
	
	public static String getEncodingName__fpcvirtualclassmethod__(Class vclass)
	{
		return "7bit";
	}
	
	public static int getSplitOutLenDefault(Class vclass)
	{
		return TElMimeEncodingStream.getSplitOutLenDefault(vclass);
	}
	
	/**
	 * This class has no line-length default of its own and returns the base class's value.
	 */
	public static int getSplitOutLenDefault__fpcvirtualclassmethod__(Class vclass)
	{
		return TElMimeEncodingStream.getSplitOutLenDefault__fpcvirtualclassmethod__(vclass);
	}
	
	/**
	 * Only the first result bytes after startIndex are masked, so a result of zero or less changes
	 * nothing in buff. For example, 0xE9 read without passthrough becomes 0x69.
	 */
	@Override
	public int read(byte[] buff, int startIndex, int numberToRead)
	{
		int result = readFromInnerStream(buff, startIndex, numberToRead);
		if (!FPassthrough)
		{
			// clear the high bit of every byte read
			for (int currIndex = 0; currIndex < result; currIndex++)
				buff[startIndex + currIndex] = (byte) (buff[startIndex + currIndex] & 0x7F);
		}
		return result;
	}
	
	@Override
	public int writeEx(byte[] aBuffer, int startIndex, int aCount)
	{
		int result;
		// A request of up to 8192 bytes is copied into a new buffer and masked there, so the
		// caller's array is never altered. A negative aCount throws NegativeArraySizeException
		// when that array is created.
		if (aCount <= 8192)
		{
			byte[] buff = (byte[]) ArrayHelper.setLength(new byte[0], new byte[aCount], false, true);
			if (!FPassthrough)
			{
				for (int currIndex = 0; currIndex < aCount; currIndex++)
					buff[currIndex] = (byte) (aBuffer[startIndex + currIndex] & 0x7F);
			}
			else
			{
				for (int currIndex = 0; currIndex < aCount; currIndex++)
					buff[currIndex] = aBuffer[startIndex + currIndex];
			}
			// The count returned is how far fStream's position moved, not aCount, so a stream that
			// takes fewer bytes yields a smaller result.
			int startPos = (int) fStream.getPosition();
			fStream.write(buff, 0, aCount);
			result = (int) (fStream.getPosition() - startPos);
		}
		else
		{
			// write full 8192-byte chunks, stopping early on a short write, then the remainder
			int roundCount = aCount / 8192;
			// For example, an aCount of 20000 gives roundCount 2 and restCount 3616. Chunks at
			// startIndex and startIndex+8192 go through the small-write branch, then 3616 bytes
			// follow from startIndex+16384.
			int restCount = aCount % 8192;
			int writtenCount = 0;
			int currIndex = startIndex;
			for (int round = 0; round < roundCount; round++)
			{
				// The call dispatches virtually, so a subclass override of writeEx handles each
				// chunk.
				int writtenInRound = writeEx(aBuffer, currIndex, 8192);
				writtenCount += writtenInRound;
				if (writtenInRound < 8192)
					return writtenCount;
				currIndex += 8192;
			}
			if (restCount > 0)
				writtenCount += writeEx(aBuffer, currIndex, restCount);
			result = writtenCount;
		}
		return result;
	}
}
