/*
 * Keeps text as 16-bit code units in the inherited byte buffer, with sizes counted in bytes and
 * converted to code units where needed. Single characters go through SBUtils.wideBytesOf and
 * writeEx, and whole strings go through SBMIMEStream.writeWideStringToStream. getCurrentWord reads
 * a little-endian unit at the current position without moving it. The wide-data and wide-length
 * properties forward to getWideString, setWideString, getWLength and setWLength, while the
 * character and word accessors defer to the superclass. Both create overloads bind an invoker to
 * the matching create__fpcvirtualclassmethod__ on the given class and run it.
 */
package obnorix.MIME;

import app.crypto.support.ArrayHelper;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.SBUtils;

public class TWideStringMIMEStream extends TElCustomMemoryMIMEStream
{
	public static final class CreateInvoker extends VirtualClassMethodInvoker
	{
		public CreateInvoker(MethodRecord method)
		{
			super(method);
		}
		public CreateInvoker(Object instance, String methodName, Class[] argTypes)
		{
			super(instance, methodName, argTypes);
		}
		public CreateInvoker()
		{
		}
		public final TWideStringMIMEStream invoke()
		{
			return (TWideStringMIMEStream) this.invokeObjectFunc(new Object[] {});
		}
	}
	/**
	 * Works like CreateInvoker, except that invoke hands a size value to the bound method as its
	 * one argument.
	 */
	public static final class SizedCreateInvoker extends VirtualClassMethodInvoker
	{
		public SizedCreateInvoker(MethodRecord method)
		{
			super(method);
		}
		public SizedCreateInvoker(Object instance, String methodName, Class[] argTypes)
		{
			super(instance, methodName, argTypes);
		}
		public SizedCreateInvoker()
		{
		}
		public final TWideStringMIMEStream invoke(long size)
		{
			return (TWideStringMIMEStream) this.invokeObjectFunc(new Object[] { size });
		}
	}

	/**
	 *  TWideStringMIMEStream constructor
	 */
	public TWideStringMIMEStream(long size)
	{
		super(size);
	}

	/**
	 *  Class method
	 */
	public static TWideStringMIMEStream create(Class t)
	{
		CreateInvoker createInvoker = new CreateInvoker();
		CreateInvoker createInvokerCopy = new CreateInvoker(t, "create__fpcvirtualclassmethod__", new Class[] { Class.class });
		createInvokerCopy.fpcDeepCopy(createInvoker);
		return createInvoker.invoke();
	}

	/**
	 *  Class method
	 */
	public static TWideStringMIMEStream create__fpcvirtualclassmethod__(Class t)
	{
		TWideStringMIMEStream result = new TWideStringMIMEStream();
		return result;
	}

	/**
	 *  Procedure
	 */
	public final void writeWChar(char wch)
	{
		int flags = ArrayHelper.flags;
		byte[] s = SBUtils.wideBytesOf(new String(new char[] { wch }));
		// A null encoding is written as zero bytes.
		writeEx(s, 0, s != null ? s.length : 0);
		// release the temporary byte buffer
		byte[][] holder = new byte[1][];
		// releaseArray takes an array of arrays, so the buffer is wrapped in a one-element holder
		// whose slot is defaulted first and then set to s.
		ArrayHelper.fillDefault(holder, 0);
		holder[0] = s;
		SBUtils.releaseArray(holder);
	}

	/**
	 *  TWideStringMIMEStream constructor
	 */
	public TWideStringMIMEStream(String s)
	{
		// A null or empty string leaves the stream empty and skips setWideString.
		if (s != null && s.length() > 0)
		{
			setWideString(s);
		}
	}

	/**
	 *  Class method
	 */
	public static TWideStringMIMEStream create(Class t, long size)
	{
		SizedCreateInvoker createInvoker = new SizedCreateInvoker();
		SizedCreateInvoker createInvokerCopy = new SizedCreateInvoker(t, "create__fpcvirtualclassmethod__", new Class[] { Class.class, long.class });
		createInvokerCopy.fpcDeepCopy(createInvoker);
		return createInvoker.invoke(size);
	}

	/**
	 *  Class method
	 */
	public static TWideStringMIMEStream create__fpcvirtualclassmethod__(Class t, long size)
	{
		TWideStringMIMEStream result = new TWideStringMIMEStream(size);
		return result;
	}

	public TWideStringMIMEStream()
	{
	}

	/**
	 *  Read property: little-endian 16-bit value at the current position
	 */
	public final int getCurrentWord()
	{
		int result = 0;
		// With zero bytes left the result is 0, and with one byte left it is that byte alone.
		// Otherwise the byte at fPosition is the low half, so 0x41 followed by 0x00 gives 0x0041.
		if (fSize - fPosition <= (long) 0)
		{
			result = (int) 0;
		}
		else if (fSize - fPosition <= (long) 1)
		{
			result = (int) (fMemory[(int) fPosition] & 255);
		}
		else
		{
			result = (int) (((fMemory[(int) (fPosition + (long) 1)] & 255) << 8) | (fMemory[(int) fPosition] & 255));
		}
		return result;
	}

	/**
	 *  Property methods
	 */
	@Override
	public char getWChars(long index)
	{
		return super.getWChars(index);
	}

	/**
	 *  Property methods
	 */
	public final long getWLength()
	{
		// Rounds an odd trailing byte up to a whole unit, so 5 bytes give 3 units and 4 bytes give
		// 2.
		return (fSize + (long) 1) / (long) 2;
	}

	/**
	 *  Property methods
	 */
	@Override
	public String getWideData()
	{
		String result = null;
		result = getWideString();
		return result;
	}

	/**
	 *  Property methods
	 */
	public final long getWideLength()
	{
		long result = 0;
		result = getWLength();
		return result;
	}

	/**
	 *  Property methods
	 */
	@Override
	public short getWords(long index)
	{
		// Only the low 16 bits survive the mask and the cast back to short.
		return (short) ((int) (super.getWords(index) & 65535));
	}

	/**
	 *  Property methods
	 */
	@Override
	public void setWChars(long index, char value)
	{
		super.setWChars(index, value);
	}

	/**
	 *  Property methods
	 */
	public final void setWLength(long value)
	{
		if (value >= (long) 0)
		{
			// Negative values are ignored, and a unit count is doubled into a byte count, so 3
			// sets the size to 6.
			setSize(value << 1);
		}
	}

	/**
	 *  Property methods
	 */
	@Override
	public void setWideData(String value)
	{
		setWideString(value);
	}

	/**
	 *  Property methods
	 */
	public final void setWideLength(long value)
	{
		setWLength(value);
	}

	/**
	 *  Property methods
	 */
	@Override
	public void setWords(long index, short value)
	{
		super.setWords(index, (short) (value & 65535));
	}

	/**
	 *  Function
	 */
	public final long writeWString(String s)
	{
		long result = 0;
		// Returns whatever writeWideStringToStream gives back for s and this stream.
		result = SBMIMEStream.writeWideStringToStream(s, this);
		return result;
	}

	public static void initTypedConsts()
	{
	}

	static
	{
		initTypedConsts();
	}

}
