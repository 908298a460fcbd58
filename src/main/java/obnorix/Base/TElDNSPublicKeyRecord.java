/*
 * Models a DNS public-key record made of 16-bit flags, a protocol byte, an algorithm byte, the key
 * bytes and a derived key tag. read takes FData from the base class and splits it at fixed
 * offsets, while saveRData writes the same layout back into a caller buffer. Setting any of these
 * fields to a new value, and each read, runs recalcKeyTag, so FKeyTag follows the current fields.
 * The two flag helpers always recompute the tag.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public class TElDNSPublicKeyRecord extends TElDNSResourceRecord
{
	protected byte FAlgorithm;
	protected int FFlags;
	/**
	 * Derived by recalcKeyTag and set only there, apart from assign, which has no setter of its
	 * own.
	 */
	protected int FKeyTag;
	protected byte FProtocol;
	protected byte[] FPublicKey;

	public TElDNSPublicKeyRecord()
	{
		FAlgorithm = 0;
		FFlags = 0;
		FKeyTag = 0;
		FProtocol = 3;
		FPublicKey = new byte[0];
		setResourceType(TSBDNSResourceType.dnsPublicKey);
		
	}
	
	public static TElDNSPublicKeyRecord create(Class type)
	{
		__fpc_virtualclassmethod_pv_t641 invoker = new __fpc_virtualclassmethod_pv_t641();
		new __fpc_virtualclassmethod_pv_t641(type,"create__fpcvirtualclassmethod__", new Class[]{Class.class} ).fpcDeepCopy(invoker);
		return invoker.invoke();
	}

	public static TElDNSPublicKeyRecord create__fpcvirtualclassmethod__(Class type)
	{
		return new TElDNSPublicKeyRecord();
	}

	static
	{
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	public void assign(TElDNSResourceRecord basesrc)
	{
		TElDNSPublicKeyRecord src;
		super.assign(basesrc);

		if ((basesrc instanceof TElDNSPublicKeyRecord))
		{
			 src = ((TElDNSPublicKeyRecord)(basesrc));
			FAlgorithm = (byte)(src.FAlgorithm & 0xff);
			FFlags = src.FFlags;
			FKeyTag = src.FKeyTag;
			FProtocol = (byte)(src.FProtocol & 0xff);
			// A source of another record type contributes only the base fields.
			FPublicKey = SBBufferUtils.cloneArray(src.FPublicKey);
		}
	}

	public int calcRData()
	{
		int rValue;
		rValue = 0;
		// The result is the key length plus 4 header bytes; for example, a 64-byte key gives 68.
		rValue = rValue + (FPublicKey != null ? FPublicKey.length : 0);
		rValue = rValue + 4;
		return rValue;
	}

	public byte getAlgorithm()
	{
		return (byte)(FAlgorithm & 0xff);
	}

	public int getFlags()
	{
		return FFlags;
	}

	public int getKeyTag()
	{
		return FKeyTag;
	}

	public byte getProtocol()
	{
		return (byte)(FProtocol & 0xff);
	}

	public byte[] getPublicKey()
	{
		return FPublicKey;
	}

	public final boolean getSecureEntryPoint()
	{
		// Secure entry point is flag bit 0 (mask 0x1), and zone key at the next getter is bit 8
		// (mask 0x100).
		return (FFlags & 0x1) != 0;
	}

	public final boolean getZoneKey()
	{
		return (FFlags & 0x100) != 0;
	}

	public void read(byte[] buffer, int[] index)
	{
		int[] localIndex;
		localIndex = new int[1];

		localIndex[0] = index[0];
		super.read(buffer, localIndex);
		index[0] = localIndex[0];
		// The 4-byte fixed header is required; shorter data raises error 42810 with the actual
		// size.
		if ((FData == null) || (FData.length < 4))
			throw new EElDNSSECError(42810, "Invalid Public Key (DNSKEY) record data size: %d (expected at least 4 bytes)", FData != null ? FData.length : 0);
		// Flags are big-endian in bytes 0 and 1, followed by protocol and algorithm.
		FFlags = (((int)(FData[0] & 0xff)) << 8) & 0xffff | (int)(FData[1] & 0xff);
		FProtocol = (byte)(FData[2] & 0xff);
		FAlgorithm = (byte)(FData[3] & 0xff);

		// Everything after the 4-byte header is the key; exactly 4 bytes of data gives an empty
		// key and skips the copy.
		FPublicKey = (byte[])ArrayHelper.resize(FPublicKey, new byte[(FData != null ? FData.length : 0) - 4], false, true);
		if ((FPublicKey != null ? FPublicKey.length : 0) > 0)
			SBBufferUtils.sbMove(FData, 4, FPublicKey, 0, FPublicKey != null ? FPublicKey.length : 0);
		// The fields above were assigned directly, without the setters, so the tag must be
		// recomputed here.
		recalcKeyTag();
	}

	public final void recalcKeyTag()
	{
		int dwEntry;
		int dwCalc;
		int dwIdx;
		int iterator_to = 0;
		switch ((int)(FAlgorithm & 0xff))
		{
			// algorithm 1 (RSA/MD5) takes the tag from the key's trailing bytes
			case 1:
				{
					FKeyTag = 0;
					if ((FPublicKey != null ? FPublicKey.length : 0) <= 2)
						break;
					// Reads the third-to-last byte as the high byte and the second-to-last as the
					// low byte; keys of 2 bytes or fewer keep tag 0.
					FKeyTag = (((int)(FPublicKey[(FPublicKey != null ? FPublicKey.length : 0) - 3] & 0xff)) << 8) & 0xffff | (int)(FPublicKey[(FPublicKey != null ? FPublicKey.length : 0) - 2] & 0xff);
					break;
				}
			default:
				{
					// Packs protocol into the high byte and algorithm into the low byte, matching
					// bytes 2 and 3 of the wire data, and then adds the flags as one 16-bit word.
					dwEntry = ((FAlgorithm) & 0xff) | ((((int)(FProtocol & 0xff)) << 8) & 0xffff);
					dwCalc = dwEntry + FFlags;
					iterator_to = (FPublicKey != null ? FPublicKey.length : 0) - 1;
					// Even-index key bytes count as high bytes and odd ones as low bytes. For
					// algorithm 8, protocol 3, flags 256 and key [0x01, 0x02], the sum is 0x308 +
					// 0x100 + 0x100 + 0x02 = 0x50A.
					for (dwIdx = 0; dwIdx <= iterator_to; dwIdx ++)
						dwCalc = dwCalc + (((dwIdx & 0x1) == 0) ? ((((int)(FPublicKey[dwIdx] & 0xff)) << 8) & 0xffff) : (int)(FPublicKey[dwIdx] & 0xff));
					// Folds the bits above 16 into the low 16 once; in the example there is no
					// carry, so the tag is 0x50A (1290).
					dwCalc = (dwCalc & 0xffff) + (((dwCalc >>> 16) & 0xffff));
					FKeyTag = (int)((dwCalc & 0xffff));
					break;
				}
		}
	}

	public void saveRData(byte[][] buffer, int[] index)
	{
		int iSize;
		byte[][] rLocalBuffer;
		int[] rLocalIndex;
		
		rLocalBuffer = new byte[1][];
		ArrayHelper.initByteArrays(rLocalBuffer,0);
		rLocalIndex = new int[1];
		
		rLocalBuffer[0] = buffer[0];
		rLocalIndex[0] = index[0];
		// Flags go out through SBUtils.swapUInt16, which uses holder arrays, so the buffer and
		// index are copied back before the next bytes. The buffer needs calcRData() bytes free
		// from index.
		SBUtils.swapUInt16((short)(FFlags & 0xffff), rLocalBuffer, rLocalIndex);
		buffer[0] = rLocalBuffer[0];
		index[0] = rLocalIndex[0];
		buffer[0][index[0]] = (byte)(FProtocol & 0xff);
		index[0] = index[0] + 1;
		buffer[0][index[0]] = (byte)(FAlgorithm & 0xff);
		index[0] = index[0] + 1;
		iSize = FPublicKey != null ? FPublicKey.length : 0;
		if (iSize > 0)
		{
			SBBufferUtils.sbMove(FPublicKey, 0, buffer[0], index[0], iSize);
			index[0] = index[0] + iSize;
		}
	}

	public final void setAlgorithm(byte value)
	{
		if ((FAlgorithm & 0xff) != ((int)(value & 0xff)))
		{
			FAlgorithm = (byte)(value & 0xff);
			recalcKeyTag();
		}
	}

	public final void setFlags(int value)
	{
		if (FFlags != value)
		{
			FFlags = value;
			recalcKeyTag();
		}
	}

	public final void setProtocol(byte value)
	{
		if ((FProtocol & 0xff) != ((int)(value & 0xff)))
		{
			FProtocol = (byte)(value & 0xff);
			recalcKeyTag();
		}
	}

	public final void setPublicKey(byte[] value)
	{
		// Content equal to the current key leaves both the key and the tag unchanged.
		if (!(SBBufferUtils.compareMem(FPublicKey, value)))
		{
			FPublicKey = SBBufferUtils.cloneArray(value);
			recalcKeyTag();
		}
	}

	public final void setSecureEntryPoint(boolean value)
	{
		// Clears or sets only bit 0, keeps the other 15 flag bits, and recomputes the tag even if
		// nothing changed.
		if (!(value))
			FFlags = FFlags & 0xfffe;
		else
			FFlags = FFlags | 0x1;
		recalcKeyTag();
	}

	public final void setZoneKey(boolean value)
	{
		if (!(value))
			FFlags = FFlags & 0xfeff;
		else
			FFlags = FFlags | 0x100;
		recalcKeyTag();
	}

	public static final class __fpc_virtualclassmethod_pv_t641 extends VirtualClassMethodInvoker
	{
		public __fpc_virtualclassmethod_pv_t641 (MethodRecord mr)
		{
			super(mr);
		}
		
		public __fpc_virtualclassmethod_pv_t641(Object realClass,
				String methodName, Class[] args) 
		{
			super(realClass, methodName, args);
		}
		
		public __fpc_virtualclassmethod_pv_t641()
		{
			super();
		}
		
		public final TElDNSPublicKeyRecord invoke() {
			Object[] args;
			
			args = new Object[0];
			
			// Calls the looked-up factory and casts its result to the public-key record type.
			return (TElDNSPublicKeyRecord)invokeObjectFunc( args );
		}
	}
	
}
