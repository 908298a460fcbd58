/*
 * Wraps a signature subpacket whose whole body is a UTF-8 text expression, kept as a String in
 * FExpression. loadFromBuffer decodes the body into the field. saveToBuffer either reports the
 * encoded size or hands back the encoded bytes. assign copies the expression from another instance
 * of the same type.
 */
package obnorix.PGP;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

import obnorix.Base.SBStrUtils;

public class TElPGPRegularExpressionSignatureSubpacket extends TElPGPSignatureSubpacket
{
	
	String FExpression;
	
	public void assign(DestructibleObject Source)
	{
		// Inherited fields are copied first and the expression second. A Source of another type
		// throws after that base copy has already happened.
		super.assign(Source);
		if (Source instanceof TElPGPRegularExpressionSignatureSubpacket)
		{
			TElPGPRegularExpressionSignatureSubpacket o = (TElPGPRegularExpressionSignatureSubpacket)Source;
			FExpression = SBStrUtils.copy(o.FExpression);
		}
		else
			throw new EElPGPInvalidTypeCastException("Invalid type cast");
	}
	
	public void assignTo(DestructibleObject Target)
	{
		if (Target instanceof TElPGPRegularExpressionSignatureSubpacket)
			((TElPGPRegularExpressionSignatureSubpacket)Target).assign(this);
		else
			throw new EElPGPInvalidTypeCastException("Invalid type cast");
	}
	
	public final static class CreateInvoker extends VirtualClassMethodInvoker
	{
		public CreateInvoker(MethodRecord method)
		{
			super(method);
		}
		
		public CreateInvoker(Object obj, String name, Class[] args)
		{
			super(obj, name, args);
		}
		
		public CreateInvoker()
		{}
		
		public final TElPGPRegularExpressionSignatureSubpacket invoke()
		{
			return (TElPGPRegularExpressionSignatureSubpacket)invokeObjectFunc(new Object[0]);
		}
	}
	
	public static TElPGPRegularExpressionSignatureSubpacket create(Class clazz)
	{
		CreateInvoker tmp = new CreateInvoker();
		// Resolves the static factory by name on the given class and runs it through the invoker,
		// so the class argument picks the concrete type created.
		new CreateInvoker(clazz, "create__fpcvirtualclassmethod__", new Class[]{Class.class}).fpcDeepCopy(tmp);
		return tmp.invoke();
	}
	
	public static TElPGPRegularExpressionSignatureSubpacket create__fpcvirtualclassmethod__(Class clazz)
	{
		return new TElPGPRegularExpressionSignatureSubpacket();
	}
	
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	public TElPGPRegularExpressionSignatureSubpacket()
	{
		super();
		FExpression = "";
	}
	
	public String getExpression()
	{
		return FExpression;
	}
	
	public byte getPacketType()
	{
		return ((byte)6);
	}
	
	public void loadFromBuffer(byte[] Buffer, int BufferSize)
	{
		// Decodes the whole array passed in; BufferSize does not limit how many bytes are read.
		FExpression = SBStrUtils.utf8ToStr(Buffer);
	}
	
	public void saveToBuffer(byte[][] Buffer, int[] BufferSize)
	{
		byte[] data = SBStrUtils.strToUTF8(FExpression);
		// Size is the UTF-8 byte length of the expression, and 0 when the expression is empty.
		int Size = (data != null) ? (int) data.length : 0;
		// With no usable array, or too small a size, only the needed byte count is reported. For
		// example, "a.b" needs 3.
		if (Buffer[0] == null || ((byte[]) Buffer[0]).length == 0 || BufferSize[0] < Size)
		{
			BufferSize[0] = Size;
			return;
		}
		// Instead of filling the caller's array, this replaces the slot with a fresh encoding. The
		// returned array's length therefore equals Size, whatever the caller allocated.
		Buffer[0] = SBStrUtils.strToUTF8(FExpression);
		BufferSize[0] = Size;
	}


	public void setExpression(String value)
	{
		FExpression = value;
	}

}
