/*
 * Carries MIME content with the 8bit transfer encoding and passes bytes through unchanged. read
 * returns whatever readFromInnerStream delivers, and writeEx writes the caller's range straight to
 * the inner fStream. Unlike TEl7BitStream, it has no masking, no passthrough flag and no 8192-byte
 * chunking, so one writeEx call makes one fStream.write of any size. The static create methods
 * look up create__fpcvirtualclassmethod__ with the matching signature on the class passed in and
 * invoke it.
 */
package obnorix.MIME;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TElStream;

public class TEl8BitStream extends TElMimeEncodingStream
{
	static {
		fpc_init_typed_consts_helper();
	}
	
	public final static class __fpc_virtualclassmethod_pv_t238 extends VirtualClassMethodInvoker
	{
		
		
		public __fpc_virtualclassmethod_pv_t238(MethodRecord method)
		{
			super(method);
		}
		public __fpc_virtualclassmethod_pv_t238(Object vclass, String name, Class[] signature)
		{
			super(vclass, name, signature);
		}
		public __fpc_virtualclassmethod_pv_t238()
		{
			super();
		}
		
		
		public final TEl8BitStream invoke()
		{
			return (TEl8BitStream) invokeObjectFunc(new Object[0]);
		}
	}
	
	public static TEl8BitStream create(Class vclass)
	{
		__fpc_virtualclassmethod_pv_t238 temp = new __fpc_virtualclassmethod_pv_t238();
		( new __fpc_virtualclassmethod_pv_t238(vclass, "create__fpcvirtualclassmethod__", new Class[] {Class.class}) ).fpcDeepCopy(temp);
		return temp.invoke();
	}

	public static TEl8BitStream create__fpcvirtualclassmethod__(Class vclass)
	{
		TEl8BitStream result = (TEl8BitStream) new TEl8BitStream();
		return result;
	}
	
	
	public final static class __fpc_virtualclassmethod_pv_t248 extends VirtualClassMethodInvoker
	{
		
		
		public __fpc_virtualclassmethod_pv_t248(MethodRecord method)
		{
			super(method);
		}
		public __fpc_virtualclassmethod_pv_t248(Object vclass, String name, Class[] signature)
		{
			super(vclass, name, signature);
		}
		public __fpc_virtualclassmethod_pv_t248()
		{
			super();
		}
		
		
		public final TEl8BitStream invoke(TElStream aStream, int useInputStreamRangeOffset, int useInputStreamRangeSize)
		{
			return (TEl8BitStream) invokeObjectFunc(new Object[] {aStream, useInputStreamRangeOffset, useInputStreamRangeSize});
		}
	}
	
	/**
	 * The lookup signature lists TElStream and two ints, so the three-argument factory is chosen,
	 * and aStream with its range offset and size reach the constructor.
	 */
	public static TEl8BitStream create(Class vclass, TElStream aStream, int useInputStreamRangeOffset, int useInputStreamRangeSize)
	{
		__fpc_virtualclassmethod_pv_t248 temp = new __fpc_virtualclassmethod_pv_t248();
		( new __fpc_virtualclassmethod_pv_t248(vclass, "create__fpcvirtualclassmethod__", new Class[] {Class.class, TElStream.class, int.class, int.class}) ).fpcDeepCopy(temp);
		return temp.invoke(aStream, useInputStreamRangeOffset, useInputStreamRangeSize);
	}

	public static TEl8BitStream create__fpcvirtualclassmethod__(Class vclass, TElStream aStream, int useInputStreamRangeOffset, int useInputStreamRangeSize)
	{
		TEl8BitStream result = (TEl8BitStream) new TEl8BitStream(aStream, useInputStreamRangeOffset, useInputStreamRangeSize);
		return result;
	}
	
	public TEl8BitStream(TElStream iStream, int useInputStreamRangeOffset, int useInputStreamRangeSize)
	{
		super(iStream, useInputStreamRangeOffset, useInputStreamRangeSize);
		
	}
	
	public TEl8BitStream()
	{
		super();
		
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	/**
	 * Passes vclass to the base entry point; this class's own answer is the variant below, which
	 * returns 8bit.
	 */
	public static String getEncodingName(Class vclass)
	{
		return TElMimeEncodingStream.getEncodingName(vclass);
	}
	
	public static String getEncodingName__fpcvirtualclassmethod__(Class vclass)
	{
		return "8bit";
	}
	
	public static int getSplitOutLenDefault(Class vclass)
	{
		return TElMimeEncodingStream.getSplitOutLenDefault(vclass);
	}
	
	/**
	 * This class has no default of its own and defers to the base class.
	 */
	public static int getSplitOutLenDefault__fpcvirtualclassmethod__(Class vclass)
	{
		return TElMimeEncodingStream.getSplitOutLenDefault__fpcvirtualclassmethod__(vclass);
	}
	
	@Override
	public int read(byte[] buff, int startIndex, int numberToRead)
	{
		return readFromInnerStream(buff, startIndex, numberToRead);
	}
	
	@Override
	public int writeEx(byte[] aBuffer, int startIndex, int aCount)
	{
		// Returns how far fStream's position moved rather than aCount, so a short write shows up
		// as a smaller count.
		int startPos = (int) fStream.getPosition();
		fStream.write(aBuffer, startIndex, aCount);
		return (int) (fStream.getPosition() - startPos);
	}
}
