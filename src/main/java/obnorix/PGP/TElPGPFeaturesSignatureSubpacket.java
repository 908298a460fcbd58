/*
 * Reads and writes the features subpacket, type 30, whose first byte carries three flags: bit 1
 * for modification detection, bit 2 for AEAD data packets and bit 4 for v5 key packets.
 * loadFromBuffer decodes these flags and also keeps a copy of all raw bytes in FOrigData. Whenever
 * that copy is non-empty, saveToBuffer writes it back unchanged, so extra bytes survive a round
 * trip. The flag fields only shape the output when no raw bytes were loaded or copied in.
 */
package obnorix.PGP;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.SBBufferUtils;

public class TElPGPFeaturesSignatureSubpacket extends TElPGPSignatureSubpacket
{
	boolean					FModificationDetection;
	boolean					FAEADDataPackets;
	boolean					FV5KeyPackets;
	/**
	 * Raw bytes from the last load, or a clone taken by assign; when non-empty they take
	 * precedence over the flag fields in saveToBuffer.
	 */
	byte[]					FOrigData;

	static
	{
		fpc_init_typed_consts_helper();
	}

	@Override
	public void assign(DestructibleObject Obj)
	{
		TElPGPFeaturesSignatureSubpacket Src;

		super.assign(Obj);
		if (!(Obj instanceof TElPGPFeaturesSignatureSubpacket))
			throw new EElPGPInvalidTypeCastException("Invalid type cast");
		Src = (TElPGPFeaturesSignatureSubpacket)Obj;
		FModificationDetection = Src.FModificationDetection;
		FAEADDataPackets = Src.FAEADDataPackets;
		FV5KeyPackets = Src.FV5KeyPackets;
		// Cloned, so the two objects never share one array.
		FOrigData = (byte[])SBBufferUtils.cloneArray(Src.FOrigData);
	}

	@Override
	public void assignTo(DestructibleObject Obj)
	{
		if (!(Obj instanceof TElPGPFeaturesSignatureSubpacket))
			throw new EElPGPInvalidTypeCastException("Invalid type cast");
		((TElPGPFeaturesSignatureSubpacket)Obj).assign(this);
	}

	/**
	 * Builds an invoker naming create__fpcvirtualclassmethod__ with Self as the target and returns
	 * the instance it produces.
	 */
	public static TElPGPFeaturesSignatureSubpacket create(Class Self)
	{
		VirtualCreateInvoker __virtual_invoker = new VirtualCreateInvoker();
		new VirtualCreateInvoker(Self, "create__fpcvirtualclassmethod__", new Class[]{Class.class}).fpcDeepCopy(__virtual_invoker);
		return __virtual_invoker.invoke();
	}

	public static TElPGPFeaturesSignatureSubpacket create__fpcvirtualclassmethod__(Class Self)
	{
		TElPGPFeaturesSignatureSubpacket result = null;
		{
			result = new TElPGPFeaturesSignatureSubpacket();
		}
		return result;
	}


	public static void fpc_init_typed_consts_helper()
	{
	}

	public boolean getAEADDataPackets()
	{
		return FAEADDataPackets;
	}

	public boolean getModificationDetection()
	{
		return FModificationDetection;
	}

	@Override
	public byte getPacketType()
	{
		byte result;
		result = (byte)30;
		return result;
	}

	public boolean getV5KeyPackets()
	{
		return FV5KeyPackets;
	}

	@Override
	public void loadFromBuffer(byte[] buffer, int size)
	{
		short flags;

		if (size < 1)
			throw new EElPGPInvalidSignatureSubpacketException("Invalid signature subpacket");
		// Only the first byte is decoded; any bytes after it are kept only in FOrigData.
		flags = (short)(short)(short)(buffer[0] & 0xFF);
		if ((short)(flags & 1) != (int)1)
			FModificationDetection = false;
		else
			FModificationDetection = true;
		if ((short)(flags & 2) != (int)2)
			FAEADDataPackets = false;
		else
			FAEADDataPackets = true;
		if ((short)(flags & 4) != (int)4)
			FV5KeyPackets = false;
		else
			FV5KeyPackets = true;
		FOrigData = (byte[])SBBufferUtils.cloneArrayPtr(buffer, 0, size);
	}

	@Override
	public void saveToBuffer(byte[][] buffer, int[] size)
	{
		short flags;
		int length;

		// The output length is the stored raw length, or 1 when only the flags are available.
		if ((FOrigData != null) && (FOrigData.length > 0))
			length = (FOrigData != null ? FOrigData.length : 0);
		else
			length = 1;
		// A missing or empty buffer, or a capacity below the needed length, only reports that
		// length and writes nothing.
		if ((buffer[0] == null) || (buffer[0].length == 0) || (size[0] < length))
		{
			size[0] = length;
			return;
		}
		// Example: after loading 07 00, calling setAEADDataPackets(false) still saves 07 00 with
		// size 2, because the raw copy wins.
		if ((FOrigData != null) && (FOrigData.length > 0))
			SBBufferUtils.sbMove(FOrigData, 0, buffer[0], 0, length);
		else
		{
			// Example: with modification detection and v5 key packets set but not AEAD, the byte
			// is 1 | 4 = 5.
			flags = 0;
			if (FModificationDetection)
				flags = (short)(short)(short)(flags | 1);
			if (FAEADDataPackets)
				flags = (short)(short)(short)(flags | 2);
			if (FV5KeyPackets)
				flags = (short)(short)(short)(flags | 4);
			buffer[0][0] = (byte)flags;
		}
		size[0] = length;
	}

	public void setAEADDataPackets(boolean value)
	{
		FAEADDataPackets = value;
	}

	public void setModificationDetection(boolean value)
	{
		FModificationDetection = value;
	}

	public void setV5KeyPackets(boolean value)
	{
		FV5KeyPackets = value;
	}

// ----- Virtual Class Invokers -----

 
	public static final class VirtualCreateInvoker extends VirtualClassMethodInvoker
	{
		public VirtualCreateInvoker(Object instance, String method, Class[] param_types) {super(instance, method, param_types);}

		public VirtualCreateInvoker() {super();}

		public VirtualCreateInvoker(MethodRecord record) {super(record);}
		



		public final TElPGPFeaturesSignatureSubpacket invoke()
		{
			return (TElPGPFeaturesSignatureSubpacket)this.invokeObjectFunc(new Object[0]);
		}
	}
}
