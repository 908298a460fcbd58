/*
 * Holds the expiration time of signature subpacket type 3 and converts it to and from a 4-byte
 * big-endian value. assign runs the base copy, then takes the value from another instance of this
 * class and throws for any other type. assignTo routes through the target's assign, so copying
 * always follows that one path.
 */
package obnorix.PGP;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public class TElPGPExpirationTimeSignatureSubpacket extends TElPGPSignatureSubpacket
{
	int					FExpirationTime;

	static
	{
		fpc_init_typed_consts_helper();
	}

	@Override
	public void assign(DestructibleObject Obj)
	{
		super.assign(Obj);
		if (!(Obj instanceof TElPGPExpirationTimeSignatureSubpacket))
			throw new EElPGPInvalidTypeCastException("Invalid type cast");
		FExpirationTime = ((TElPGPExpirationTimeSignatureSubpacket)Obj).FExpirationTime;
	}

	@Override
	public void assignTo(DestructibleObject Obj)
	{
		if (!(Obj instanceof TElPGPExpirationTimeSignatureSubpacket))
			throw new EElPGPInvalidTypeCastException("Invalid type cast");
		((TElPGPExpirationTimeSignatureSubpacket)Obj).assign(this);
	}

	/**
	 * Builds an invoker naming create__fpcvirtualclassmethod__ with Self as the target and returns
	 * the instance it produces.
	 */
	public static TElPGPExpirationTimeSignatureSubpacket create(Class Self)
	{
		VirtualCreateInvoker __virtual_invoker = new VirtualCreateInvoker();
		new VirtualCreateInvoker(Self, "create__fpcvirtualclassmethod__", new Class[]{Class.class}).fpcDeepCopy(__virtual_invoker);
		return __virtual_invoker.invoke();
	}

	public static TElPGPExpirationTimeSignatureSubpacket create__fpcvirtualclassmethod__(Class Self)
	{
		TElPGPExpirationTimeSignatureSubpacket result = null;
		{
			result = new TElPGPExpirationTimeSignatureSubpacket();
		}
		return result;
	}


	public static void fpc_init_typed_consts_helper()
	{
	}

	public int getExpirationTime()
	{
		return FExpirationTime;
	}

	@Override
	public byte getPacketType()
	{
		byte result;
		result = (byte)3;
		return result;
	}

	@Override
	public void loadFromBuffer(byte[] buffer, int size)
	{
		if (size != 4)
			throw new EElPGPInvalidSignatureSubpacketException("Invalid signature subpacket");
		// Requires exactly 4 bytes, read most significant first. Example: 00 01 51 80 gives
		// 0x00015180, which is 86400; a first byte of 0x80 or above yields a negative int.
		FExpirationTime = (buffer[1] & 0xFF) << 16 | (buffer[0] & 0xFF) << 24 | (buffer[2] & 0xFF) << 8 | (buffer[3] & 0xFF);
	}

	@Override
	public void saveToBuffer(byte[][] buffer, int[] size)
	{
		// A missing or empty buffer, or a stated capacity below 4, only reports the needed size of
		// 4 and writes nothing, so callers can query the size first and then call again.
		if ((buffer[0] == null) || (buffer[0].length == 0) || (size[0] < 4))
		{
			size[0] = 4;
			return;
		}
		buffer[0][0] = (byte)(FExpirationTime >>> 24 & 0xFF);
		buffer[0][1] = (byte)(FExpirationTime >>> 16 & 0xFF);
		buffer[0][2] = (byte)(FExpirationTime >>> 8 & 0xFF);
		buffer[0][3] = (byte)(FExpirationTime & 0xFF);
		size[0] = 4;
	}

	public void setExpirationTime(int value)
	{
		FExpirationTime = value;
	}

// ----- Virtual Class Invokers -----

 
	public static final class VirtualCreateInvoker extends VirtualClassMethodInvoker
	{
		public VirtualCreateInvoker(Object instance, String method, Class[] param_types) {super(instance, method, param_types);}

		public VirtualCreateInvoker() {super();}

		public VirtualCreateInvoker(MethodRecord record) {super(record);}
		



		public final TElPGPExpirationTimeSignatureSubpacket invoke()
		{
			return (TElPGPExpirationTimeSignatureSubpacket)this.invokeObjectFunc(new Object[0]);
		}
	}
}
