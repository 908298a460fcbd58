/*
 * Stores a key expiration time as a signature subpacket of type 9, a single int that
 * loadFromBuffer decodes from exactly 4 bytes and saveToBuffer encodes back in the same big-endian
 * order. assign copies the value after the base class copies its own state, and throws if the
 * source is another subpacket type.
 */
package obnorix.PGP;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public class TElPGPKeyExpirationTimeSignatureSubpacket extends TElPGPSignatureSubpacket
{
	int FExpires;

	public void assign(DestructibleObject source)
	{
		super.assign(source);

		if (!(source instanceof TElPGPKeyExpirationTimeSignatureSubpacket))
			throw new EElPGPInvalidTypeCastException("Invalid type cast");

		TElPGPKeyExpirationTimeSignatureSubpacket temp = (TElPGPKeyExpirationTimeSignatureSubpacket)source;
		FExpires = temp.FExpires;
	}

	public void assignTo(DestructibleObject dest)
	{
		if (!(dest instanceof TElPGPKeyExpirationTimeSignatureSubpacket))
			throw new EElPGPInvalidTypeCastException("Invalid type cast");

		((TElPGPKeyExpirationTimeSignatureSubpacket)dest).assign(this);
	}

	// Dispatches to create__fpcvirtualclassmethod__ of the given class
	public static TElPGPKeyExpirationTimeSignatureSubpacket create(final Class Self)
	{
		CreateInvoker invoker = new CreateInvoker();
		new CreateInvoker(Self, "create__fpcvirtualclassmethod__", new Class[] { Class.class}).fpcDeepCopy(invoker);
		return invoker.invoke();
	}

	public static TElPGPKeyExpirationTimeSignatureSubpacket create__fpcvirtualclassmethod__(final Class Self)
	{
		return new TElPGPKeyExpirationTimeSignatureSubpacket();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	public int getExpires()
	{
		return FExpires;
	}
	
	public byte getPacketType()
	{
		return (byte)9;
	}
	
	// Big-endian 32-bit expiration time
	public void loadFromBuffer(byte[] Buffer, int Length)
	{
		// Only exactly 4 bytes are accepted; otherwise it throws and FExpires stays unchanged.
		if (Length != 4)
			throw new EElPGPInvalidSignatureSubpacketException("Invalid signature subpacket");

		// Each byte is masked to 0..255 and shifted by its position, so bytes 00 01 51 80 give
		// 0x00015180, which is 86400; a first byte of 0x80 or more yields a negative int.
		FExpires =  0xff & ((short) Buffer[3]) | ((0xff & ((short)Buffer[1])) << 16) | ((0xff & ((short)Buffer[0])) << 24) | ((0xff & ((short)Buffer[2])) << 8);
	}

	public void saveToBuffer(byte[][] Buffer, int[] Length)
	{
		// When the buffer is missing, empty or shorter than 4, nothing is written but Length is
		// still set to 4, so a caller can size its buffer from a first call.
		if (Buffer[0] != null && Buffer[0].length != 0 && Length[0] >= 4)
		{
			byte[] buf0 = Buffer[0];

			// Unsigned shifts take the bytes most significant first, so even a negative FExpires
			// writes back the same 4 bytes it was read from.
			buf0[0] = (byte)((FExpires >>> 24) & 0xff);
            buf0[1] = (byte)((FExpires >>> 16)&0xff);
            buf0[2] = (byte)((FExpires >>>  8)&0xff);
            buf0[3] = (byte)((FExpires >>>  0)&0xff);

			Buffer[0]= buf0;
			Length[0] = 4;
		}
		else 
			Length[0] = 4;
	}

	public void setExpires(int value)
	{
		FExpires = value;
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
		
		public final TElPGPKeyExpirationTimeSignatureSubpacket invoke() 
		{
			return (TElPGPKeyExpirationTimeSignatureSubpacket)invokeObjectFunc(new Object[0]);
		}
	}
	
	static
	{
		fpc_init_typed_consts_helper();
	}		
}
