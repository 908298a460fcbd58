/*
 * Base type for signature subpackets. It carries the hashed and critical flags (default hashed
 * true, critical false) and a length type. Its packet type is 0, and saving and loading do
 * nothing. getSubpacketType derives from getPacketType, so a subclass that overrides getPacketType
 * changes which type-based lookups in TElPGPSignatureSubpackets match it. Copies go through assign
 * and assignTo, and both throw EElPGPInvalidTypeCastException on any other type.
 */
package obnorix.PGP;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public class TElPGPSignatureSubpacket extends DestructibleObject
{
	boolean FHashed;
	boolean FCritical;
	/**
	 * Copied by assign, but no accessor for it is shown.
	 */
	int FLengthType;
	
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	public TElPGPSignatureSubpacket()
	{
		FHashed = true;
		FCritical = false;
		FLengthType = 0;
	}
	
	/**
	 * Copies only the three flags; any state that a subclass adds is left to that subclass.
	 */
	public void assign(DestructibleObject src)
	{
		if (!(src instanceof TElPGPSignatureSubpacket))
		{
			throw new EElPGPInvalidTypeCastException("Invalid type cast");
		}
		FHashed = ((TElPGPSignatureSubpacket)src).FHashed;
		FCritical = ((TElPGPSignatureSubpacket)src).FCritical;
		FLengthType = ((TElPGPSignatureSubpacket)src).FLengthType;
	}

	public void assignTo(DestructibleObject dest)
	{
		if (!(dest instanceof TElPGPSignatureSubpacket))
		{
			throw new EElPGPInvalidTypeCastException("Invalid type cast");
		}
		((TElPGPSignatureSubpacket)dest).assign(this);
	}
	
	/**
	 * Builds the instance by resolving create__fpcvirtualclassmethod__(Class) on cl through the
	 * invoker.
	 */
	public static TElPGPSignatureSubpacket create(Class cl)
    {
        TElPGPSignatureSubpacket.CreateInvoker inv = new TElPGPSignatureSubpacket.CreateInvoker();
        new TElPGPSignatureSubpacket.CreateInvoker(cl, "create__fpcvirtualclassmethod__", new Class[] { Class.class }).fpcDeepCopy(inv);
        return inv.invoke();
    }

    public static TElPGPSignatureSubpacket create__fpcvirtualclassmethod__(Class cl)
    {
        return new TElPGPSignatureSubpacket();
    }
    
    public static final class CreateInvoker extends VirtualClassMethodInvoker
    {
        public CreateInvoker(MethodRecord m)
        {
            super(m);
        }

        public CreateInvoker(Object inst, String methodName, Class[] argTypes)
        {
            super(inst, methodName, argTypes);
        }

        public CreateInvoker()
        {
            super();
        }

        public final TElPGPSignatureSubpacket invoke()
        {
            return (TElPGPSignatureSubpacket)invokeObjectFunc(new Object[] {  });
        }
    }
    
    public static void fpc_init_typed_consts_helper()
	{
	}

	@Override
	public void Destroy()
	{
		super.Destroy();
	}

	public boolean getCritical()
	{
		return FCritical;
	}
	
	public void setCritical(boolean value)
	{
		FCritical = value;
	}
	
	public boolean getHashed()
	{
		return FHashed;
	}
	
	public void setHashed(boolean value)
	{
		FHashed = value;
	}
	
	public byte getPacketType()
	{
		return 0;
	}
	
	/**
	 * Returns getPacketType as a byte, 0 unless a subclass overrides it.
	 */
	public byte getSubpacketType()
	{
		return (byte)((int)getPacketType() & 0xff);
	}
	
	/**
	 * Output parameters are one-element arrays. The base reports length 0 and leaves buffer[0]
	 * untouched.
	 */
	public void saveToBuffer(byte[][] buffer, int[] length)
    {
        length[0] = 0;
    }
    
    /**
     * No-op in the base type; bufOffset is where a subclass would start reading.
     */
    public void loadFromBuffer(byte[] buffer, int bufOffset)
    {

    }
}
