/*
 * Models a symmetrically encrypted packet whose type (9, 18 or 20) decides how much header comes
 * before the ciphertext. loadHeader works out the protection level and AEAD flag from the packet
 * type. It then parses the version, algorithm ids, chunk-size octet and salt or nonce from
 * FBuffer, strips them off, and hands the rest to doWrite before firing FOnHeaderProcessed.
 * saveDeterminedPart rebuilds the non-AEAD header into FBuffer from the same fields.
 * getAdditionalData and getFinalAdditionalData build per-chunk associated data from whatever
 * loadHeader or the setters stored.
 */
package obnorix.PGP;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBRandom;
import obnorix.Base.TNotifyEvent;

public class TElPGPSymmetricallyEncrypted extends TElPGPStreamingEntity
{
	byte FAEADAlgorithm;
	byte FSymmetricAlgorithm;
	/**
	 * Protection 0 means no header bytes and 1 means one version byte. With 2, the version is
	 * followed by the algorithm ids and chunk octet, then a 32-byte salt, or a nonce when
	 * FIsAEADEnc is set.
	 */
	short FEncryptedProtection;
	byte FChunkSizeOctet;
	/**
	 * Holds the 32-byte salt of version-2 headers; for AEAD packets loadHeader stores the nonce in
	 * its first bytes instead.
	 */
	byte[] FSalt;
	boolean FIsAEADEnc;

	@Override
	public void assign(DestructibleObject Source)
	{
		super.assign(Source);
		if (!(Source instanceof TElPGPSymmetricallyEncrypted))
			throw new EElPGPInvalidTypeCastException("Invalid type cast");

		TElPGPSymmetricallyEncrypted _source = (TElPGPSymmetricallyEncrypted)Source;
		FPacketType = (byte)(_source.FPacketType & 0xFF);
		FEncryptedProtection = _source.FEncryptedProtection;
		FSymmetricAlgorithm = _source.FSymmetricAlgorithm;
		FAEADAlgorithm = _source.FAEADAlgorithm;
		FChunkSizeOctet = _source.FChunkSizeOctet;
		FSalt = SBBufferUtils.cloneArray(_source.FSalt);
		FIsAEADEnc = _source.FIsAEADEnc;
	}

	@Override
	public void assignTo(DestructibleObject Dest)
	{
		if (!(Dest instanceof TElPGPSymmetricallyEncrypted))
			throw new EElPGPInvalidTypeCastException("Invalid type cast");

		((TElPGPSymmetricallyEncrypted)Dest).assign(this);
	}

	public TElPGPSymmetricallyEncrypted()
	{
		super();
		// Type 9 with protection 0 makes saveDeterminedPart write no header; chunk octet 6 gives
		// getChunkSize() = 1 << 12 = 4096 bytes.
		FPacketType =9;
		FEncryptedProtection = 0;
		FChunkSizeOctet =6;
		// Each new instance gets its own random 32-byte salt until setSalt or loadHeader replaces
		// it.
		FSalt = (byte[])ArrayHelper.resizeArray(FSalt, new byte[32], false, true);
		SBRandom.sbRndGenerate(FSalt, 0, FSalt != null ? FSalt.length : 0);
		FIsAEADEnc = false;
	}

	/**
	 * Resolves create__fpcvirtualclassmethod__ on class c by name, deep-copies that invoker into a
	 * fresh one, calls it with no arguments and casts the result.
	 */
	public static TElPGPSymmetricallyEncrypted create(Class c)
	{
		CreateInvoker invoker = new CreateInvoker();
		(new CreateInvoker(c, "create__fpcvirtualclassmethod__", new Class[]{Class.class})).fpcDeepCopy(invoker);
		return invoker.invoke();
	}

	public static TElPGPSymmetricallyEncrypted create__fpcvirtualclassmethod__(Class c)
	{
		return new TElPGPSymmetricallyEncrypted();
	}

	public static final class CreateInvoker extends VirtualClassMethodInvoker
	{
		public CreateInvoker(MethodRecord method)
		{
			super(method);
		}
		public CreateInvoker(Object selfItem, String methodName, Class<?>[] argumentTypes)
		{
			super((Object)selfItem, methodName, argumentTypes);
		}
		public CreateInvoker(){
		}
		public final TElPGPSymmetricallyEncrypted invoke()
		{
			return (TElPGPSymmetricallyEncrypted)this.invokeObjectFunc(new Object[0]);
		}
	}



	static {
		fpc_init_typed_consts_helper();
	};

	public static void fpc_init_typed_consts_helper(){};

	@Override
	public void Destroy()
	{
		super.Destroy();
	}

	public byte getAEADAlgorithm(){return (byte)(FAEADAlgorithm & 0xFF);}

	/**
	 * Builds associated data of 5 bytes for non-AEAD packets, or 13 for AEAD ones, where
	 * sequenceNumber goes big-endian into bytes 5 to 12; otherwise sequenceNumber is ignored.
	 */
	public final byte[] getAdditionalData(long sequenceNumber)
	{
		byte[] result = new byte[0];
		if (!FIsAEADEnc){
			result = (byte[])ArrayHelper.resizeArray(result, new byte[5], false, true);
		}
		else{
			result = (byte[])ArrayHelper.resizeArray(result, new byte[13], false, true);
		}
		// ORs 192 (0xC0) into the packet type, so type 20 gives 0xD4 and type 18 gives 0xD2.
		result[0] = (byte)((FPacketType & 0xFF)|192);
		if (!FIsAEADEnc)
			result[1] = (byte)2;
		else{
			// AEAD packets put version byte 1 here, non-AEAD packets 2; bytes 2 to 4 then follow
			// header order.
			result[1] = (byte)1;
			SBBufferUtils.writeInt64ToByteArrayBE(sequenceNumber, result, 5);
		}
		result[2] = (byte)(FSymmetricAlgorithm & 0xFF);
		result[3] = (byte)(FAEADAlgorithm & 0xFF);
		result[4] = (byte)(FChunkSizeOctet & 0xFF);
		return result;
	}

	/**
	 * Chunk size is 2^(octet+6): octet 6 gives 4096, and the largest octet the setter and loader
	 * allow, 16, gives 4,194,304.
	 */
	public final int getChunkSize(){return 1 << ((FChunkSizeOctet & 0xFF)+6);}

	public byte getChunkSizeOctet(){return (byte)(FChunkSizeOctet & 0xFF);}

	public short getEncryptedProtection(){return FEncryptedProtection;}

	/**
	 * Appends finalSequenceNumber as 8 big-endian bytes after the associated data, giving 13 bytes
	 * for non-AEAD packets and 21 for AEAD ones.
	 */
	public final byte[] getFinalAdditionalData(long sequenceNumber, long finalSequenceNumber)
	{
		byte[] result = getAdditionalData(sequenceNumber);
		byte[] rentingVar = result;
		result = new byte[(rentingVar != null ? rentingVar.length : 0)+8];
		result = (byte[])ArrayHelper.resizeArray(rentingVar, result, false, true);
		SBBufferUtils.writeInt64ToByteArrayBE(finalSequenceNumber, result, (rentingVar != null ? rentingVar.length : 0));
		return result;
	}

	public boolean getIsAEADEnc(){return FIsAEADEnc;}

	/**
	 * Returns the stored array itself, so changes the caller makes to it alter this object's salt.
	 */
	public byte[] getSalt(){return FSalt;}

	public byte getSymmetricAlgorithm(){return (byte)(FSymmetricAlgorithm & 0xFF);}

	@Override
	public boolean isValidType(byte aPacketType)
	{
		// Accepts exactly the three packet types that loadHeader tells apart.
		return ((aPacketType & 0xFF) == 9) || ((aPacketType & 0xFF) == 18) || ((aPacketType & 0xFF) == 20);
	}

	@Override
	public boolean loadHeader()
	{
		boolean result;

		result = true;
		// The packet type alone sets the starting protection level and AEAD flag; a version byte
		// of 2 below can still raise protection 1 to 2.
		switch (FPacketType & 0xFF)
		{
			case 20:
				FEncryptedProtection =  2;
				FIsAEADEnc = true;
				break;
			case 18:
				FEncryptedProtection = 1;
				FIsAEADEnc = false;
				break;
			default:
				FEncryptedProtection = 0;
				FIsAEADEnc = false;
		}
			
		if (FEncryptedProtection != 0)
		{
			int offset;
			// Returns false, leaving FBuffer untouched and firing no event, whenever too few bytes
			// are present for the header.
			if (FBuffer == null || FBuffer.length < 1)
				return false;
							
			// AEAD packets allow only version 1; others accept 1 or 2, and 2 switches to the
			// 36-byte header.
			if (FIsAEADEnc && (FBuffer[0] & 0xFF) != 1)
					throw new EElPGPInvalidPacketException("Unsupported version");

			switch (FBuffer[0] & 0xFF)
			{
				case 1:
					break;
				case 2:
					FEncryptedProtection = 2;
					break;
				default:
					throw new EElPGPInvalidPacketException("Unsupported version");
			}

			if (!FIsAEADEnc)
			{
				if (FEncryptedProtection != 2)
					offset = 1;
				else
				{
					// Version-2 layout: byte 0 is the version, 1 the symmetric algorithm, 2 the
					// AEAD algorithm, 3 the chunk octet, and 4 to 35 the salt, so data starts at
					// offset 36.
					offset = 36;
					if (FBuffer == null || FBuffer.length < 36)
						return false;
					else
					{
						FSymmetricAlgorithm = (byte)(FBuffer[1] & 0xFF);
						FAEADAlgorithm = (byte)(FBuffer[2] & 0xFF);
						FChunkSizeOctet = (byte)(FBuffer[3] & 0xFF);
						if ((FChunkSizeOctet & 0xFF) > 16)
							throw new EElPGPInvalidPacketException("Invalid PGP packet");
						SBBufferUtils.sbMove(FBuffer, 4, FSalt, 0, 32);
					}
				}
			}
			else
			{
				if (FBuffer == null || FBuffer.length < 4)
					return false;
				else
				{
					FSymmetricAlgorithm = (byte)(FBuffer[1] & 0xFF);
					FAEADAlgorithm = (byte)(FBuffer[2] & 0xFF);
					FChunkSizeOctet = (byte)(FBuffer[3] & 0xFF);
					if ((FChunkSizeOctet & 0xFF) > 16)
						throw new EElPGPInvalidPacketException("Invalid PGP packet");
					int nonceSize;
					// The nonce length comes from the AEAD algorithm; a nonce of n bytes needs at
					// least n + 4 buffered bytes and puts the data at offset n + 4, for example 12
					// gives 16.
					nonceSize = SBPGPUtils.aeadGetNonceSize(FAEADAlgorithm & 0xFF);
					if (nonceSize + 4 > (FBuffer != null ? FBuffer.length : 0))
						return false;
					else
					{
						SBBufferUtils.sbMove(FBuffer, 4, FSalt, 0, nonceSize);
						offset = nonceSize + 4;
					}
				}
			}

			// Moves the bytes after the header to the front and shrinks FBuffer by offset, so only
			// the payload reaches doWrite.
			SBBufferUtils.sbMove(FBuffer, offset, FBuffer, 0, (FBuffer != null ? FBuffer.length : 0) - offset);
			byte[] rentingVar1 = FBuffer;
			FBuffer = new byte[(rentingVar1 != null ? rentingVar1.length : 0) - offset];
			FBuffer = (byte[])ArrayHelper.resizeArray(rentingVar1, FBuffer, false, true);
		}
		// The remainder, which is the whole buffer when protection is 0, goes to doWrite; FBuffer
		// is then emptied, and the event fires only if a handler method is set.
		doWrite(FWriteUserData, FBuffer, 0, FBuffer != null ? FBuffer.length : 0);
		FBuffer = new byte[0];
		TNotifyEvent event = FOnHeaderProcessed;
		if (event.method.method != null)
			event.invoke(this);

		return result;
	}

	@Override
	public void saveDeterminedPart()
	{
		// Mirrors loadHeader's non-AEAD layouts: nothing for protection 0, a version byte 1 for
		// protection 1, and the 36-byte version-2 header for protection 2.
		if (FEncryptedProtection == 0)
			FBuffer = new byte[0];
		else
		if (FEncryptedProtection != 2)
		{
			FBuffer = (byte[])ArrayHelper.resizeArray(FBuffer, new byte[1], false, true);
			FBuffer[0] = 1;
		}
		else
		{
			FBuffer = (byte[])ArrayHelper.resizeArray(FBuffer, new byte[36], false, true);
			FBuffer[0] = 2;
			FBuffer[1] = (byte)(FSymmetricAlgorithm & 0xFF);
			FBuffer[2] = (byte)(FAEADAlgorithm & 0xFF);
			FBuffer[3] = (byte)(FChunkSizeOctet & 0xFF);
			SBBufferUtils.sbMove(FSalt, 0, FBuffer, 4, 32);
		}
	}

	public void setAEADAlgorithm(byte Value){FAEADAlgorithm = (byte)(Value & 0xFF);}

	/**
	 * Values above 16 are clamped to 16 rather than rejected, whereas loadHeader throws on them.
	 */
	public final void setChunkSizeOctet(byte Value)
	{
		if ((Value & 0xFF) > 16)
			FChunkSizeOctet = 16;
		else
			FChunkSizeOctet = (byte)(Value & 0xFF);
	}

	/**
	 * Nonzero protection selects packet type 18 and zero selects 9; FIsAEADEnc is left as it was.
	 */
	public final void setEncryptedProtection(short Value)
	{
		FEncryptedProtection = Value;
		if (FEncryptedProtection != 0)
			FPacketType = 18;
		else
			FPacketType = 9;
	}

	public final void setSalt(byte[] Value){FSalt = SBBufferUtils.cloneArray(Value);}

	public void setSymmetricAlgorithm(byte Value){FSymmetricAlgorithm = (byte)(Value & 0xFF);}

}
