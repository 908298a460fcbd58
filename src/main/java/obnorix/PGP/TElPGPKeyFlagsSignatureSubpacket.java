/*
 * Represents a key-flags signature subpacket of type 27 as six booleans plus a count of octets.
 * loadFromBuffer sets the booleans from the low six bits of the first octet and records how many
 * octets arrived. saveToBuffer rebuilds that first octet from the booleans and pads with zero
 * octets up to the recorded count, so the subpacket keeps its length across a load and save.
 * assign copies all seven fields after the base class copies its own state.
 */
package obnorix.PGP;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public class TElPGPKeyFlagsSignatureSubpacket extends TElPGPSignatureSubpacket
{
	boolean FCertifyOtherKeys;
	boolean FSignData;
	boolean FEncryptData;
	boolean FEncryptStorage;
	boolean FSplitKey;
	boolean FGroupKey;
	/**
	 * Length written by saveToBuffer; stays 1 until loadFromBuffer sees a non-empty buffer, and no
	 * setter changes it.
	 */
	int FOctets = 1;

	public void assign(DestructibleObject source)
	{
		super.assign(source);

		if (!(source instanceof TElPGPKeyFlagsSignatureSubpacket))
			throw new EElPGPInvalidTypeCastException("Invalid type cast");

		TElPGPKeyFlagsSignatureSubpacket flags = (TElPGPKeyFlagsSignatureSubpacket)source;
		FCertifyOtherKeys = flags.FCertifyOtherKeys;
		FSignData = flags.FSignData;
		FEncryptData = flags.FEncryptData;
		FEncryptStorage = flags.FEncryptStorage;
		FSplitKey = flags.FSplitKey;
		FGroupKey = flags.FGroupKey;
		FOctets = flags.FOctets;
	}

	public void assignTo(DestructibleObject dest)
	{
		if (!(dest instanceof TElPGPKeyFlagsSignatureSubpacket))
			throw new EElPGPInvalidTypeCastException("Invalid type cast");

		((TElPGPKeyFlagsSignatureSubpacket)dest).assign(this);
	}

	// Dispatches to create__fpcvirtualclassmethod__ of the given class
	public static TElPGPKeyFlagsSignatureSubpacket create(final Class Self)
	{
		CreateInvoker invoker = new CreateInvoker();
		new CreateInvoker(Self, "create__fpcvirtualclassmethod__", new Class[] { Class.class}).fpcDeepCopy(invoker);
		return invoker.invoke();
	}

	public static TElPGPKeyFlagsSignatureSubpacket create__fpcvirtualclassmethod__(final Class Self)
	{
		return new TElPGPKeyFlagsSignatureSubpacket();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	public boolean getCertifyOtherKeys()
	{
		return FCertifyOtherKeys;
	}
	
	public boolean getEncryptData()
	{
		return FEncryptData;
	}
	
	public boolean getEncryptStorage()
	{
		return FEncryptStorage;
	}
	
	public boolean getGroupKey()
	{
		return FGroupKey;
	}
	
	public byte getPacketType()
	{
		return (byte)27;
	}
	
	public boolean getSignData()
	{
		return FSignData;
	}
	
	public boolean getSplitKey()
	{
		return FSplitKey;
	}
	
	// Only the first octet carries flags; the total octet count is remembered
	public void loadFromBuffer(byte[] Buffer, int Length)
	{
		// An empty buffer leaves every flag and FOctets as they were instead of throwing.
		if (Length > 0)
		{
			// Masking to 0..255 keeps bit tests on the unsigned octet; for example 0x03 sets only
			// certify and sign, and bits 64 and 128 are ignored.
			short buf0  = (short)(0xff & Buffer[0]);

			if (((short)(buf0 & (short)1)) != 1)
				FCertifyOtherKeys = false;
			else 
				FCertifyOtherKeys = true;

			if (((short)(buf0 & (short)2)) != 2)
				FSignData = false;
			else 
				FSignData = true;


			if (((short)(buf0 & (short)4)) != 4)
				FEncryptData = false;
			else 
				FEncryptData = true;


			if (((short)(buf0 & (short)8)) != 8)
				FEncryptStorage = false;
			else 
				FEncryptStorage = true;


			if (((short)(buf0 & (short)16)) != 16)
				FSplitKey = false;
			else 
				FSplitKey = true;


			if (((short)(buf0 & (short)32)) != 32)
				FGroupKey = false;
			else 
				FGroupKey = true;
				
			// Only the first octet's six bits are kept, so any other bits and the contents of
			// later octets are lost and saved back as zero.
			FOctets = Length;	
		}
	}

	public void saveToBuffer(byte[][] Buffer, int[] Length)
	{
		// Writing needs a non-empty buffer and Length[0] of at least FOctets; otherwise only the
		// required length is reported.
		if ((Buffer[0] != null) && (Buffer[0].length != 0) && (FOctets <= Length[0]))
		{
			// Built as the reverse of loadFromBuffer: with certify and encrypt-data set the octet
			// is 1 | 4 = 5.
			byte buf0 = 0;
			if (FCertifyOtherKeys)
				buf0 = (byte)(buf0 | (byte)1); 

			if (FSignData)
				buf0 = (byte)(buf0 | (byte)2); 

			if (FEncryptData)
				buf0 = (byte)(buf0 | (byte)4); 

			if (FEncryptStorage)
				buf0 = (byte)(buf0 | (byte)8); 

			if (FSplitKey)
				buf0 = (byte)(buf0 | (byte)16); 

			if (FGroupKey)
				buf0 = (byte)(buf0 | (byte)32); 

			byte[] buf1 = Buffer[0];
			buf1[0] = buf0;
			Buffer[0] = buf1;

			// Remaining octets are zeroed
			for (int i = 1; i <= (FOctets - 1); i++)
			{
				buf1 = Buffer[0];
				buf1[i] = 0;
				Buffer[0] = buf1;
			}

			Length[0] = FOctets;
			return;
		}

		// Reached when the buffer is missing, empty or too short, so a caller can first learn the
		// needed length.
		Length[0] = FOctets;
	}

	public void setCertifyOtherKeys(boolean value)
	{
		FCertifyOtherKeys = value;
	}
	
	public void setEncryptData(boolean value)
	{
		FEncryptData = value;
	}
	
	public void setEncryptStorage(boolean value)
	{
		FEncryptStorage = value;
	}
	
	public void setGroupKey(boolean value)
	{
		FGroupKey = value;
	}
	
	public void setSignData(boolean value)
	{
		FSignData = value;
	}
	
	public void setSplitKey(boolean value)
	{
		FSplitKey = value;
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
		
		public final TElPGPKeyFlagsSignatureSubpacket invoke() 
		{
			return (TElPGPKeyFlagsSignatureSubpacket)invokeObjectFunc(new Object[0]);
		}
	}
	
	static
	{
		fpc_init_typed_consts_helper();
	}		
}
