/*
 * Holds MIME data in memory as an AnsiString on top of TElCustomMemoryMIMEStream. getAnsiData and
 * setAnsiData route through the inherited getAnsiString and setAnsiString, and the length
 * accessors read fSize or resize through internalSetSize. The static create methods look up
 * create__fpcvirtualclassmethod__ with the matching signature on the class passed in and invoke
 * it, so a subclass given as vclass can build its own instance.
 */
package obnorix.MIME;

import app.crypto.support.AnsiString;
import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;

public class TAnsiStringMIMEStream extends TElCustomMemoryMIMEStream
{
	static 
{
		fpc_init_typed_consts_helper();
	}
	
	public final static class __fpc_virtualclassmethod_pv_t259 extends VirtualClassMethodInvoker
	{
		
		
		public __fpc_virtualclassmethod_pv_t259(MethodRecord method)
		{
			super(method);
		}
		public __fpc_virtualclassmethod_pv_t259(Object vclass, String name, Class[] signature)
		{
			super(vclass, name, signature);
		}
		public __fpc_virtualclassmethod_pv_t259()
		{
			super();
		}
		
		
		public final TAnsiStringMIMEStream invoke()
		{
			return (TAnsiStringMIMEStream) invokeObjectFunc(new Object[0]);
		}
	}
	
	/**
	 * Builds an invoker for create__fpcvirtualclassmethod__(Class) on vclass, deep-copies it into
	 * a fresh invoker and calls that one; a result that is not a TAnsiStringMIMEStream raises
	 * ClassCastException at the cast.
	 */
	public static TAnsiStringMIMEStream create(Class vclass)
	{
		__fpc_virtualclassmethod_pv_t259 temp = new __fpc_virtualclassmethod_pv_t259();
		( new __fpc_virtualclassmethod_pv_t259(vclass, "create__fpcvirtualclassmethod__", new Class[] {Class.class}) ).fpcDeepCopy(temp);
		return temp.invoke();
	}

	/**
	 * This is the target that create(Class) finds by name; it ignores vclass and uses the
	 * no-argument constructor.
	 */
	public static TAnsiStringMIMEStream create__fpcvirtualclassmethod__(Class vclass)
	{
		TAnsiStringMIMEStream result = (TAnsiStringMIMEStream) new TAnsiStringMIMEStream();
		return result;
	}
	
	@Override
	public AnsiString getAnsiData()
	{
		return getAnsiString();
	}

	@Override
	public void setAnsiData(AnsiString value)
	{
		setAnsiString(value);
	}
	
	/**
	 * Hands this stream to SBMIMEStream.writeStringToStream with the fixed arguments 1 and -1, and
	 * returns that call's count unchanged.
	 */
	public final long writeString(AnsiString value)
	{
		return SBMIMEStream.writeStringToStream(value, this, 1, -1);
	}

	/**
	 * A null or empty argument leaves the contents as the superclass constructor set them; any
	 * other string goes to setAnsiString as the stream's data.
	 */
	public TAnsiStringMIMEStream(AnsiString fileName)
	{
		super();
		if (( fileName != null ) && ( fileName.length() > 0 ))
			setAnsiString(fileName);
	}
	
	
	public final static class __fpc_virtualclassmethod_pv_t269 extends VirtualClassMethodInvoker
	{
		
		
		public __fpc_virtualclassmethod_pv_t269(MethodRecord method)
		{
			super(method);
		}
		public __fpc_virtualclassmethod_pv_t269(Object vclass, String name, Class[] signature)
		{
			super(vclass, name, signature);
		}
		public __fpc_virtualclassmethod_pv_t269()
		{
			super();
		}
		
		
		public final TAnsiStringMIMEStream invoke(long useAllocUnitSize)
		{
			return (TAnsiStringMIMEStream) invokeObjectFunc(new Object[] {useAllocUnitSize});
		}
	}
	
	public static TAnsiStringMIMEStream create(Class vclass, long useAllocUnitSize)
	{
		__fpc_virtualclassmethod_pv_t269 temp = new __fpc_virtualclassmethod_pv_t269();
		( new __fpc_virtualclassmethod_pv_t269(vclass, "create__fpcvirtualclassmethod__", new Class[] {Class.class, long.class}) ).fpcDeepCopy(temp);
		return temp.invoke(useAllocUnitSize);
	}

	public static TAnsiStringMIMEStream create__fpcvirtualclassmethod__(Class vclass, long useAllocUnitSize)
	{
		TAnsiStringMIMEStream result = (TAnsiStringMIMEStream) new TAnsiStringMIMEStream(useAllocUnitSize);
		return result;
	}
	


	public TAnsiStringMIMEStream(long useAllocUnitSize)
	{
		super(useAllocUnitSize);
		
	}
	
	public TAnsiStringMIMEStream()
	{
		super();
		
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	/**
	 * Ignores vclass and skips the create lookup, so a subclass passed here still gets a plain
	 * TAnsiStringMIMEStream with allocation unit size 0.
	 */
	public static TAnsiStringMIMEStream getAnsiStringMIMEStream(Class vclass)
	{
		return new TAnsiStringMIMEStream(0L);
	}
	
	public long getAnsiLength()
	{
		return fSize;
	}
	
	@Override
	public byte getBytes(long aIndex)
	{
		return (byte) (super.getBytes(aIndex) & 0xFF);
	}
	
	@Override
	public byte getChars(long aIndex)
	{
		return (byte) (super.getChars(aIndex) & 0xFF);
	}
	
	public final void setAnsiLength(long aLength)
	{
		internalSetSize(aLength);
	}
	
	@Override
	public void setBytes(long aIndex, byte aValue)
	{
		super.setBytes(aIndex, (byte) (aValue & 0xFF));
	}
	
	@Override
	public void setChars(long aIndex, byte aValue)
	{
		super.setChars(aIndex, (byte) (aValue & 0xFF));
	}
	
	/**
	 * Wraps the byte in a one-element array and sends it through writeEx, so a subclass override
	 * of writeEx also handles single characters.
	 */
	public final void writeChar(byte aChar)
	{
		writeEx(new byte[] {(byte) (aChar & 0xFF)}, 0, 1);
	}
}
