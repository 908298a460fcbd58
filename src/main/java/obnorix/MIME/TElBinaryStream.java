/*
 * Binary MIME transfer-encoding stream that takes all its reading and writing behaviour from
 * TEl8BitStream, changing only the encoding name it reports, "binary", and adding factory methods
 * that build this class.
 */
package obnorix.MIME;

import obnorix.Base.TElStream;

public class TElBinaryStream 
	extends TEl8BitStream
{

	static 
	{
		initTypedConsts();
	}

	public TElBinaryStream(TElStream baseStream, int splitOnLen, int splitOutLen)
	{
		super(baseStream, splitOnLen, splitOutLen);
	}

	/**
	 * Builds an invoker for the create__fpcvirtualclassmethod__ that takes one Class and runs it,
	 * so the class passed in chooses which version constructs the object.
	 */
	public static TElBinaryStream create(Class cls)
	{
		CreateInvoker invoker = new CreateInvoker();
		new CreateInvoker(cls, "create__fpcvirtualclassmethod__", new Class[] { Class.class }).fpcDeepCopy(invoker);
		return invoker.invoke();
	}

	public static TElBinaryStream create__fpcvirtualclassmethod__(Class cls)
	{
		return new TElBinaryStream();
	}

	public static final class CreateInvoker
		extends app.crypto.support.VirtualClassMethodInvoker
	{
		public CreateInvoker(app.crypto.support.MethodRecord code)
		{
			super(code);
		}

		public CreateInvoker(Object code, String code2, Class[] code3)
		{
			super(code, code2, code3);
		}

		public CreateInvoker()
		{
		}

		public final TElBinaryStream invoke()
		{
			return (TElBinaryStream) this.invokeObjectFunc(new Object[] { 
				});

		}

	}

	/**
	 * Same dispatch as the no-stream create, with the base stream and both line lengths passed
	 * through to the chosen method.
	 */
	public static TElBinaryStream create(Class cls, TElStream baseStream, int splitOnLen, int splitOutLen)
	{
		CreateWithStreamInvoker invoker = new CreateWithStreamInvoker();
		new CreateWithStreamInvoker(cls, "create__fpcvirtualclassmethod__", new Class[] { Class.class, TElStream.class, int.class, int.class }).fpcDeepCopy(invoker);
		return invoker.invoke(baseStream, splitOnLen, splitOutLen);
	}

	public static TElBinaryStream create__fpcvirtualclassmethod__(Class cls, TElStream baseStream, int splitOnLen, int splitOutLen)
	{
		return new TElBinaryStream(baseStream, splitOnLen, splitOutLen);
	}

	public static final class CreateWithStreamInvoker
		extends app.crypto.support.VirtualClassMethodInvoker
	{
		public CreateWithStreamInvoker(app.crypto.support.MethodRecord code)
		{
			super(code);
		}

		public CreateWithStreamInvoker(Object code, String code2, Class[] code3)
		{
			super(code, code2, code3);
		}

		public CreateWithStreamInvoker()
		{
		}

		public final TElBinaryStream invoke(TElStream baseStream, int splitOnLen, int splitOutLen)
		{
			return (TElBinaryStream) this.invokeObjectFunc(new Object[] { 
				baseStream, 
				Integer.valueOf(splitOnLen), 
				Integer.valueOf(splitOutLen) });

		}

	}

	public TElBinaryStream()
	{
		super();
	}

	/**
	 * Delegates to TEl8BitStream.getEncodingName with cls; the name this class supplies itself is
	 * the one returned below.
	 */
	public static String getEncodingName(Class cls)
	{
		return TEl8BitStream.getEncodingName(cls);
	}

	public static String getEncodingName__fpcvirtualclassmethod__(Class cls)
	{
		return "binary";
	}

	public static int getSplitOutLenDefault(Class cls)
	{
		return TEl8BitStream.getSplitOutLenDefault(cls);
	}

	/**
	 * Keeps the default output line length of TEl8BitStream by calling its implementation
	 * directly.
	 */
	public static int getSplitOutLenDefault__fpcvirtualclassmethod__(Class cls)
	{
		return TEl8BitStream.getSplitOutLenDefault__fpcvirtualclassmethod__(cls);
	}

	public static void initTypedConsts()
	{
	}
}
