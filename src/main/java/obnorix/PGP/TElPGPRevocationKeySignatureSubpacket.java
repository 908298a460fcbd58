/*
 * Represents a signature subpacket naming a designated revocation key: a class byte, an algorithm
 * byte and a 20-byte fingerprint, 22 bytes in all. loadFromBuffer splits a body of exactly that
 * length into the three fields. saveToBuffer writes them back in the same order once the caller
 * supplies room for 22 bytes. assign copies all three fields from another instance of this type.
 */
package obnorix.PGP;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;
import app.crypto.support.ArrayHelper;

import obnorix.Base.SBBufferUtils;

public class TElPGPRevocationKeySignatureSubpacket extends TElPGPSignatureSubpacket
{
	
	byte FRevClass;
	byte FAlgID;
	/**
	 * Null until it is loaded, set or assigned. After loadFromBuffer it is 20 bytes long.
	 */
	byte[] FFingerprint;
	
	public void assign(DestructibleObject Source)
	{
		// The base copy runs before the type check, so a Source of another type throws after the
		// inherited fields have been replaced.
		super.assign(Source);
		if (Source instanceof TElPGPRevocationKeySignatureSubpacket)
		{
			TElPGPRevocationKeySignatureSubpacket o = (TElPGPRevocationKeySignatureSubpacket)Source;
			FRevClass = (byte)(o.FRevClass & 0xff);
			FAlgID = (byte)(o.FAlgID & 0xff);
			FFingerprint = SBBufferUtils.cloneArray(o.FFingerprint);
		}
		else
			throw new EElPGPInvalidTypeCastException("Invalid type cast");
	}
	
	public void assignTo(DestructibleObject Target)
	{
		if (Target instanceof TElPGPRevocationKeySignatureSubpacket)
			((TElPGPRevocationKeySignatureSubpacket)Target).assign(this);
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
		
		public final TElPGPRevocationKeySignatureSubpacket invoke()
		{
			return (TElPGPRevocationKeySignatureSubpacket)invokeObjectFunc(new Object[0]);
		}
	}
	
	public static TElPGPRevocationKeySignatureSubpacket create(Class clazz)
	{
		CreateInvoker tmp = new CreateInvoker();
		new CreateInvoker(clazz, "create__fpcvirtualclassmethod__", new Class[]{Class.class}).fpcDeepCopy(tmp);
		return tmp.invoke();
	}
	
	public static TElPGPRevocationKeySignatureSubpacket create__fpcvirtualclassmethod__(Class clazz)
	{
		return new TElPGPRevocationKeySignatureSubpacket();
	}
	
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	public static void fpc_init_typed_consts_helper()
	{	
	}
	
	public TElPGPRevocationKeySignatureSubpacket()
	{
		super();
	}
	
	public byte getAlgID()
	{
		return (byte)(FAlgID & 0xff);
	}
	
	public byte[] getFingerprint()
	{
		return FFingerprint;
	}
	
	public byte getPacketType()
	{
		return ((byte)12);
	}
	
	public byte getRevClass()
	{
		return (byte)(FRevClass & 0xff);
	}
	
	public void loadFromBuffer(byte[] Buffer, int BufferSize)
	{
		// 22 is 1 class byte plus 1 algorithm byte plus 20 fingerprint bytes. Any other length is
		// rejected before any field changes.
		if (BufferSize != 22)
			throw new EElPGPInvalidSignatureSubpacketException("Invalid signature subpacket");

		FRevClass = (byte)(Buffer[0] & 0xff);
		FAlgID = (byte)(Buffer[1] & 0xff);
		// Resized to BufferSize - 2, which the length check fixes at 20, before the copy below
		// fills it.
		FFingerprint = (byte[])ArrayHelper.resizeArray(FFingerprint, new byte[BufferSize-2], false, true);
		// the fingerprint follows the class and algorithm bytes
		SBBufferUtils.sbMove(Buffer, 2, FFingerprint, 0, BufferSize - 2);
	}
	
	public void saveToBuffer(byte[][] Buffer, int[] BufferSize)
	{
		// With no usable array, or room below 22, the call only reports the required 22 and writes
		// nothing.
		if (Buffer[0] == null || ((byte[]) Buffer[0]).length == 0 || BufferSize[0] < 22)
		{
			BufferSize[0] = 22;
			return;
		}
		Buffer[0][0] = (byte)(FRevClass & 0xff);
		Buffer[0][1] = (byte)(FAlgID & 0xff);
		// A fingerprint that is null or not exactly 20 bytes is skipped. Bytes 2 to 21 of the
		// caller's array then stay as they were, while the reported size is still 22.
		if (FFingerprint != null && FFingerprint.length == 20)
			SBBufferUtils.sbMove(FFingerprint, 0, Buffer[0], 2, 20);

		BufferSize[0] = 22;
	}
	
	
	
	public void setAlgID(byte value)
	{
		FAlgID = (byte)(value & 0xff);
	}
	
	public final void setFingerprint(byte[] value)
	{
		FFingerprint = SBBufferUtils.cloneArray(value);
	}
	
	public void setRevClass(byte value)
	{
		FRevClass = (byte)(value & 0xff);
	}

}
