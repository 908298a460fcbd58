/*
 * Stores a next-secure record as a next domain name plus a type bitmap in FResources, where each
 * set bit marks one resource type code. read lets the base class fill FData, then takes the name
 * and a run of window blocks from it, placing each block at offset window × 32 in the bitmap.
 * saveRData writes the name and then splits the bitmap into 32-byte windows, emitting only the
 * windows that hold a nonzero byte. The shared cursor, buffer and window bounds for that pass live
 * in a DNSSECTypesNextSecureSaveRDataVars object that saveBlockData reads and advances. calcRData
 * repeats the same windowing to predict how many bytes the blocks will take.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public class TElDNSNextSecureRecord extends TElDNSResourceRecord
{
	protected String FNextDomainName;
	/**
	 * Bitmap of present types: code c lives in byte c >>> 3 under mask SBDNSSECTypes.Bits[c & 7],
	 * and byte k belongs to window k / 32.
	 */
	protected byte[] FResources;

	// Writes one block: window number, bitmap length, then the bitmap bytes
	public static final void saveBlockData(DNSSECTypesNextSecureSaveRDataVars state)
	{
		byte[] rValue;
		int rLen;
		// Writes into the caller's buffer in place and never resizes it, so the buffer must
		// already have room for two header bytes plus the range.
		rValue = state.Buffer[0];
		rValue[state.Index[0]] = (byte)(((int)(state.I / 32)) & 0xff);
		state.Index[0] = state.Index[0] + 1;
		// Trailing zero bytes after Last are left out; with First = 32 and Last = 34 the length is
		// 3, and those three bytes are copied.
		rLen = (int)(state.Last - state.First + 1);
		rValue[state.Index[0]] = (byte)(rLen & 0xff);
		state.Index[0] = state.Index[0] + 1;
		SBBufferUtils.sbMove(state.record.FResources, state.First, rValue, state.Index[0], rLen);
		state.Index[0] = state.Index[0] + rLen;
	}

	public TElDNSNextSecureRecord()
	{
		// An empty bitmap makes saveRData write only the domain name until a type is set.
		FNextDomainName = SBStrUtils.EmptyString;
		FResources = new byte[0];
		setResourceType(TSBDNSResourceType.dnsNextSecure);
	}

	/**
	 * Looks up create__fpcvirtualclassmethod__ on the given type through
	 * VirtualClassMethodInvoker, copies that lookup into a fresh invoker, and returns what the
	 * call produces, cast to this record type.
	 */
	public static TElDNSNextSecureRecord create(Class type)
	{
		__fpc_virtualclassmethod_pv_t596 invoker = new __fpc_virtualclassmethod_pv_t596();
		new __fpc_virtualclassmethod_pv_t596(type,"create__fpcvirtualclassmethod__", new Class[]{Class.class} ).fpcDeepCopy(invoker);
		return invoker.invoke();
	}

	public static TElDNSNextSecureRecord create__fpcvirtualclassmethod__(Class type)
	{
		// The type argument is ignored; the result is always a plain record with an empty name and
		// an empty bitmap.
		return new TElDNSNextSecureRecord();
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
		TElDNSNextSecureRecord src;
		super.assign(basesrc);
		if ((basesrc instanceof TElDNSNextSecureRecord))
		{
			src = ((TElDNSNextSecureRecord)(basesrc));
			FNextDomainName = src.FNextDomainName;
			// The name and bitmap are taken only when the source is also a next-secure record; any
			// other record contributes only what super.assign copies.
			FResources = SBBufferUtils.cloneArray(src.FResources);
		}
	}

	/**
	 * The name counts as its character length plus 2. For each 32-byte window with a nonzero byte,
	 * the total grows by 2 header bytes plus the bytes up to the last nonzero one. For a bitmap of
	 * [0x40, 0, 0x01], the loop ends with rResLen 0 and isLast 2, so 1 + 1 + 3 = 5 bytes are
	 * added.
	 */
	public int calcRData()
	{
		int rValue;
		int rResLen;
		int isLast;
		int idx;
		int i;
		rValue = 0;
		rValue = rValue + (FNextDomainName == null ? 0 : FNextDomainName.length());
		rValue = rValue + 2;
		if ((FResources != null) && (FResources.length != 0))
		{
			rResLen = 0;
			isLast = -1;
			idx = 0;
			for (i = 0; i <= ((FResources != null ? FResources.length : 0) - 1); i ++)
			{
				if ((int)(FResources[i] & 0xff) != 0)
					isLast = i;
				idx = idx + 1;
				if (idx == 32)
				{
					// rResLen is the start of the current window, and isLast was reset to the byte
					// just before it, so the test holds only if a nonzero byte was seen in this
					// window.
					if (rResLen <= isLast)
					{
						rValue = rValue + 1;
						rValue = rValue + 1;
						rValue = rValue + (isLast - rResLen + 1);
					}
					rResLen = i + 1;
					idx = 0;
					isLast = i;
				}
			}
			// Counts the last, partial window. When the bitmap ends exactly on a window boundary,
			// rResLen is then isLast + 1 and nothing more is added.
			if (rResLen <= isLast)
			{
				rValue = rValue + 1;
				rValue = rValue + 1;
				rValue = rValue + (isLast - rResLen + 1);
			}
		}
		return rValue;
	}

	public String getNextDomainName()
	{
		return FNextDomainName;
	}

	public final boolean getResourceByCode(int resourceCode)
	{
		boolean rValue;
		int idx;
		rValue = false;
		// For code 46 this gives byte 5, and the bit mask is Bits[6].
		idx = (int)((resourceCode >>> 3) & 0xffff);
		// Bytes beyond the end of the array count as absent, so a code that was never set reads as
		// false without growing the array.
		if ((FResources != null ? FResources.length : 0) > idx)
			rValue = ((int)(SBDNSSECTypes.Bits[(int)(resourceCode & 0x7)] & 0xff & FResources[idx] & 0xff) != 0);
		return rValue;
	}

	public final boolean getResourceByType(TSBDNSResourceType resourceType)
	{
		boolean result;
		result = getResourceByCode(SBDNSSECUtils.resourceTypeToCode(resourceType));
		return result;
	}

	public void read(byte[] buffer, int[] index)
	{
		int[] localIndex;
		int i;
		int pos;
		int segmNo;
		int segmLen;
		int validLen;
		byte[] idxArrayFirst;
		localIndex = new int[1];
		
		localIndex[0] = index[0];
		// The base read consumes the whole record from buffer and fills FData; the caller's index
		// moves only by what the base class consumed.
		super.read(buffer, localIndex);
		index[0] = localIndex[0];
		i = 0;
		// Parsing restarts at 0 because the name and blocks are read from FData, not from buffer.
		localIndex[0] = i;
		FNextDomainName = SBDNSSECUtils.readDomainName(FData, localIndex);
		pos = localIndex[0];
		for (i = pos; i <= ((FData != null ? FData.length : 0) - 1); )
		{
			// Each block needs a window byte and a length byte; a lone trailing byte ends the
			// loop.
			if (i + 1 >= (FData != null ? FData.length : 0))
				break;
			
			segmNo = (int)(FData[i] & 0xff);
			segmLen = (int)(FData[i + 1] & 0xff);
			i = i + 2;
			// A header with no payload after it ends parsing.
			if (i >= (FData != null ? FData.length : 0))
				break;
			
			// A zero-length block is skipped after its two header bytes have already been passed,
			// so the loop still advances.
			if (segmLen <= 0)
				continue;

			// Clips the block to the bytes left in FData, so a length field that overstates the
			// data copies only what is present.
			validLen = (int)SBUtils.min((long)segmLen, (long)((FData != null ? FData.length : 0) - i)) & 0xff;
			idxArrayFirst = FResources;
			// Sizes the bitmap to end at window × 32 + validLen; for example, window 1 with 3
			// bytes gives a length of 35, and the block is copied to offset 32.
			FResources = (byte[])ArrayHelper.resize(idxArrayFirst, new byte[(segmNo << 5) + validLen], false, true);
			SBBufferUtils.sbMove(FData, i, FResources, (segmNo << 5), validLen);
			i = i + validLen;
		}
	}

	public void saveRData(byte[][] buffer, int[] index)
	{
		DNSSECTypesNextSecureSaveRDataVars localRecord;
		String localNextDomainName;
		byte[][] rValueLocal1;
		int[] index2Local0;
		int iterator_to;
		int blockCount;

		// Buffer and Index point at the caller's own arrays, so whatever saveBlockData writes
		// through localRecord lands in the caller's buffer and index.
		localRecord = new DNSSECTypesNextSecureSaveRDataVars();
		localRecord.hiddenI = 0;
		localRecord.hiddenFirst = 0;
		localRecord.hiddenLast = 0;
		localRecord.record = this;
		localRecord.Index = index;
		localRecord.Buffer = buffer;
		localNextDomainName = FNextDomainName;
		
		rValueLocal1 = new byte[1][];
		ArrayHelper.initByteArrays(rValueLocal1,0);
		rValueLocal1[0] = localRecord.Buffer[0];
		index2Local0 = new int[1];
		
		index2Local0[0] = localRecord.Index[0];
		// writeDomainName works on its own holder and index arrays; both are then copied back so
		// the blocks continue right after the name.
		SBDNSSECUtils.writeDomainName(localNextDomainName, rValueLocal1, index2Local0);
		localRecord.Buffer[0] = rValueLocal1[0];
		localRecord.Index[0] = index2Local0[0];
		// With no bitmap, only the domain name is written.
		if ((localRecord.record.FResources == null) || (localRecord.record.FResources.length == 0))
			return;

		localRecord.First = 0;
		// First 0 and Last -1 form an empty range; Last only moves when a nonzero byte is seen.
		localRecord.Last = -1;
		iterator_to = (localRecord.record.FResources != null ? localRecord.record.FResources.length : 0) - 1;
		localRecord.I = 0;
		if (iterator_to >= 0)
		{
			localRecord.I = -1;
			blockCount = 0;
			do
			{
				localRecord.I = localRecord.I + 1;
				if ((int)(localRecord.record.FResources[localRecord.I] & 0xff) != 0)
					localRecord.Last = localRecord.I;
				blockCount = blockCount + 1;
				// A full window is flushed only if it holds a nonzero byte. Either way First then
				// moves to the next byte and Last to I, so the range is empty again.
				if (blockCount == 32)
				{
					if (localRecord.First <= localRecord.Last)
					{
						TElDNSNextSecureRecord.saveBlockData(localRecord);
					}
					localRecord.First = localRecord.I + 1;
					localRecord.Last = localRecord.I;
					blockCount = 0;
				}
			}
			while (iterator_to > localRecord.I);
		}
		// Flushes the last, partial window. After a flush on an exact window boundary, First is
		// past Last and nothing more is written.
		if (localRecord.First <= localRecord.Last)
			TElDNSNextSecureRecord.saveBlockData(localRecord);
	}

	public void setNextDomainName(String value)
	{
		FNextDomainName = value;
	}

	public final void setResourceByCode(int resourceCode, boolean value)
	{
		int idx;
		byte[] idxArrayFirst;
		int nIdxBit;
		
		// For code 46 this gives byte 5 and bit index 6; setting that bit on an empty bitmap grows
		// the array to 6 bytes.
		idx = (int)((resourceCode >>> 3) & 0xffff);
		if ((FResources != null ? FResources.length : 0) <= idx)
		{
			// Clearing a type beyond the end of the array leaves the bitmap as it is, with no
			// growth.
			if (!(value))
				return;

			idxArrayFirst = FResources;
			FResources = (byte[])ArrayHelper.resize(idxArrayFirst, new byte[idx + 1], false, true);
		}
		nIdxBit = (int)(resourceCode & 0x7);
		if (!(value))
			FResources[idx] = (byte)((SBDNSSECTypes.NotBits[nIdxBit] & 0xff & FResources[idx] & 0xff) & 0xff);
		else
			FResources[idx] = (byte)((SBDNSSECTypes.Bits[nIdxBit] & 0xff | FResources[idx] & 0xff) & 0xff);
	}

	public final void setResourceByType(TSBDNSResourceType resourceType, boolean value)
	{
		// Converts the enum to its numeric code with SBDNSSECUtils.resourceTypeToCode and uses the
		// code-based bitmap logic.
		setResourceByCode(SBDNSSECUtils.resourceTypeToCode(resourceType), value);
	}

	public static final class __fpc_virtualclassmethod_pv_t596 extends VirtualClassMethodInvoker
	{
		public __fpc_virtualclassmethod_pv_t596 (MethodRecord mr)
		{
			super(mr);
		}
		
		public __fpc_virtualclassmethod_pv_t596(Object realClass,
				String methodName, Class[] args) 
		{
			super(realClass, methodName, args);
		}
		
		public __fpc_virtualclassmethod_pv_t596()
		{
			super();
		}
		
		public final TElDNSNextSecureRecord invoke() {
			Object[] args;
			
			args = new Object[0];
			
			// Calls the method that was looked up and casts its result to this record type.
			return (TElDNSNextSecureRecord)invokeObjectFunc( args );
		}
	}
	
}
