/*
 * Holds an 8-byte key ID as a signature subpacket of type 16. loadFromBuffer fills the field from
 * exactly 8 input bytes, and saveToBuffer writes those bytes back or only reports the size. assign
 * copies the field between instances after the base class copies its own state.
 */
package obnorix.PGP;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.SBBufferUtils;

public class TElPGPIssuerKeyIDSignatureSubpacket extends TElPGPSignatureSubpacket
{
	/**
	 * Allocated at 8 bytes; loadFromBuffer, saveToBuffer and getKeyID all work on exactly 8 bytes
	 * of it.
	 */
	byte[] FKeyID = new byte[8];	

	public void assign(DestructibleObject source)
	{
		super.assign(source);

		// The type check runs after super.assign, so a source of another subpacket type throws
		// only after the base state has already been copied.
		if (!(source instanceof TElPGPIssuerKeyIDSignatureSubpacket))
			throw new EElPGPInvalidTypeCastException("Invalid type cast");

		TElPGPIssuerKeyIDSignatureSubpacket temp = (TElPGPIssuerKeyIDSignatureSubpacket)source;
		ArrayHelper.copy(temp.FKeyID, FKeyID);
	}

	public void assignTo(DestructibleObject dest)
	{
		if (!(dest instanceof TElPGPIssuerKeyIDSignatureSubpacket))
			throw new EElPGPInvalidTypeCastException("Invalid type cast");

		((TElPGPIssuerKeyIDSignatureSubpacket)dest).assign(this);
	}

	// Dispatches to create__fpcvirtualclassmethod__ of the given class
	public static TElPGPIssuerKeyIDSignatureSubpacket create(final Class Self)
	{
		CreateInvoker invoker = new CreateInvoker();
		new CreateInvoker(Self, "create__fpcvirtualclassmethod__", new Class[] { Class.class}).fpcDeepCopy(invoker);
		return invoker.invoke();
	}

	public static TElPGPIssuerKeyIDSignatureSubpacket create__fpcvirtualclassmethod__(final Class Self)
	{
		return new TElPGPIssuerKeyIDSignatureSubpacket();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	public byte[] getKeyID()
	{
		// A fresh array, so a caller writing into the result leaves FKeyID unchanged.
		byte[] result = new byte[8];
		ArrayHelper.copy(FKeyID, result);
		return result;
	}
	
	public byte getPacketType()
	{
		return (byte)16;
	}
	
	public void loadFromBuffer(byte[] Buffer, int Length)
	{
		// Any length other than 8 is rejected before FKeyID is touched, so a failed load keeps the
		// previous key ID.
		if (Length != 8)
			throw new EElPGPInvalidSignatureSubpacketException("Invalid signature subpacket");

		SBBufferUtils.sbMove(Buffer, 0, FKeyID, 0, 8);
	}

	// Writes the key ID only when the buffer can hold it; always reports the required length
	public void saveToBuffer(byte[][] Buffer, int[] Length)
	{
		// A caller can pass Length[0] of 0 to learn the size 8, then allocate a buffer and call
		// again.
		if (Buffer[0] != null && Buffer[0].length != 0 && Length[0] >= 8)
		{
			byte[] buf0 = Buffer[0];
			SBBufferUtils.sbMove(FKeyID, 0, buf0, 0, 8);
			Buffer[0] = buf0;
			Length[0] = 8;
		}
		else 
			Length[0] = 8;
	}

	public void setKeyID(final byte[] Value)
	{
		ArrayHelper.copy(Value, FKeyID);	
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
		
		public final TElPGPIssuerKeyIDSignatureSubpacket invoke() 
		{
			return (TElPGPIssuerKeyIDSignatureSubpacket)invokeObjectFunc(new Object[0]);
		}
	}
	
	static
	{
		fpc_init_typed_consts_helper();
	}	
}
