/*
 * Represents a signature subpacket whose one-byte body records whether the signature may be
 * revoked, held in the FRevocable flag. loadFromBuffer accepts only a body of exactly one byte.
 * saveToBuffer writes the flag back as 0 or 1, after a size query when the caller's array is
 * missing or too small.
 */
package obnorix.PGP;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

public class TElPGPRevocableSignatureSubpacket extends TElPGPSignatureSubpacket
{
	
	boolean FRevocable;
	
	public void assign(DestructibleObject Source)
	{
		// Base state is copied before the type check, so a mismatched Source throws after the
		// inherited fields have already changed.
		super.assign(Source);
		if (Source instanceof TElPGPRevocableSignatureSubpacket)
		{
			TElPGPRevocableSignatureSubpacket o = (TElPGPRevocableSignatureSubpacket)Source;
			FRevocable = o.FRevocable;
		}
		else
			throw new EElPGPInvalidTypeCastException("Invalid type cast");
	}
	
	public void assignTo(DestructibleObject Target)
	{
		// Copying is done by the target's assign, so the field list is kept in one method.
		if (Target instanceof TElPGPRevocableSignatureSubpacket)
			((TElPGPRevocableSignatureSubpacket)Target).assign(this);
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
		
		public final TElPGPRevocableSignatureSubpacket invoke()
		{
			return (TElPGPRevocableSignatureSubpacket)invokeObjectFunc(new Object[0]);
		}
	}
	
	public static TElPGPRevocableSignatureSubpacket create(Class clazz)
	{
		CreateInvoker tmp = new CreateInvoker();
		// Finds the static factory by name on the given class and calls it through the invoker,
		// letting that class decide what is created.
		new CreateInvoker(clazz, "create__fpcvirtualclassmethod__", new Class[]{Class.class}).fpcDeepCopy(tmp);
		return tmp.invoke();
	}
	
	public static TElPGPRevocableSignatureSubpacket create__fpcvirtualclassmethod__(Class clazz)
	{
		return new TElPGPRevocableSignatureSubpacket();
	}
	
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	public TElPGPRevocableSignatureSubpacket()
	{
		super();
	}
	
	public byte getPacketType()
	{
		return ((byte)7);
	}
	
	public boolean getRevocable()
	{
		return FRevocable;
	}
	
	public void loadFromBuffer(byte[] Buffer, int BufferSize)
	{
		// Any length other than one is rejected before Buffer is indexed, including an empty body.
		if (BufferSize != 1)
			throw new EElPGPInvalidSignatureSubpacketException("Invalid signature subpacket");
		// Any non-zero byte counts as true, so 0x05 loads as revocable but saves back as 1.
		if (Buffer[0] == 0)
			FRevocable = false;
		else
			FRevocable = true;
	}
	
	public void saveToBuffer(byte[][] Buffer, int[] BufferSize)
	{
		// The body is always one byte. With no usable array, or BufferSize below 1, the call only
		// reports that size.
		if (Buffer[0] == null || ((byte[]) Buffer[0]).length == 0 || BufferSize[0] < 1)
		{
			BufferSize[0] = 1;
			return;
		}
		if (FRevocable == false)
			Buffer[0][0] = 0;
		else
			Buffer[0][0] = 1;
		BufferSize[0] = 1;
	}


	public void setRevocable(boolean value)
	{
		FRevocable = value;
	}

}
