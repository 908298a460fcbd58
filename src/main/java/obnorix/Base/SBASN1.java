/*
 * Builds DER-style ASN.1 encodings as byte arrays, each laid out as a tag byte, then length
 * octets, then content bytes. Most scalar writers (integers, strings, times, OIDs) go through
 * writePrimitive. Booleans, NULL, bit strings, octet strings and VisibleString build their bytes
 * directly. Constructed values (SEQUENCE 0x30, SET 0x31, context tag 0xA0) join already-encoded
 * children through writePrimitiveArraySeq or writePrimitiveListSeq. Temporary buffers are passed
 * to SBUtils.releaseArray once their bytes are in the output, and the class also holds tag,
 * tag-class and error-code constants plus one lazily created shared TElASN1ParserFactory.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;

import java.util.Date;

final public class SBASN1 {
	
	
	public static final byte asn1A0 = 0;
	public static final byte asn1A1 = 1;
	public static final byte asn1A2 = 2;
	public static final byte asn1A3 = 3;
	public static final byte asn1A4 = 4;
	public static final byte asn1A5 = 5;
	public static final byte asn1A6 = 6;
	public static final byte asn1A7 = 7;
	public static final byte asn1A8 = 8;
	
	// data types of universal class
	public static final byte asn1Boolean = 1;
	public static final byte asn1Integer = 2;
	public static final byte asn1BitStr = 3;
	public static final byte asn1OctetStr = 4;
	public static final byte asn1NULL = 5;
	public static final byte asn1Object = 6;
	public static final byte asn1Real = 9;
	public static final byte asn1Enumerated = 10;
	public static final byte asn1Sequence = 16;
	public static final byte asn1Set = 17;
	
	// strings
	public static final byte asn1NumericStr = 18;
	public static final byte asn1PrintableStr = 19;
	public static final byte asn1TeletexStr = 20;
	/**
	 * Same value as asn1TeletexStr, so both names select tag 20.
	 */
	public static final byte asn1T61String = 20;
	public static final byte asn1IA5String = 22;
	public static final byte asn1VisibleStr = 26;
	public static final byte asn1GeneralStr = 27;
	public static final byte asn1UTF8String = 12;
	
	
	// times
	public static final byte asn1UTCTime = 23;
	public static final byte asn1GeneralizedTime = 24;
	
	// classes of tags
	public static final byte asn1tUniversal = 0;
	public static final byte asn1tApplication = 1;
	public static final byte asn1tSpecific = 2;
	public static final byte asn1tPrivate = 3;
	public static final byte asn1tEOC = 4;
	
	/**
	 * Facility base 512, with one error code per ASN.1 failure kind numbered 513 to 525 just above
	 * it.
	 */
	public static final short ERROR_FACILITY_ASN1 = 512;
	public static final short ERROR_ASN1_INVALID_STRUCTURE = 513;
	public static final short ERROR_ASN1_INVALID_LENGTH_VALUE = 514;
	public static final short ERROR_ASN1_TAG_DEPTH_OVER_LIMIT = 515;
	public static final short ERROR_ASN1_INVALID_STREAM_DATA = 516;
	public static final short ERROR_ASN1_UNEXPECTED_STREAM_END = 517;
	public static final short ERROR_ASN1_BUFFER_LENGTH_OVER_LIMIT = 518;
	public static final short ERROR_ASN1_INTERNAL_ERROR = 519;
	public static final short ERROR_ASN1_OBJECT_NOT_FOUND_IN_POOL = 520;
	public static final short ERROR_ASN1_STACK_EMPTY = 521;
	public static final short ERROR_ASN1_UNKNOWN_PATH = 522;
	public static final short ERROR_ASN1_TERMINATED = 523;
	public static final short ERROR_ASN1_UNSUPPORTED_PATH_FORMAT = 524;
	public static final short ERROR_ASN1_TAG_READONLY = 525;
	
	/**
	 * These settings are plain static fields, not final, so a change made at run time is seen by
	 * every caller.
	 */
	public static int SB_DEF_ASN1_DATA_BLOCK_SIZE = 65536;
	public static int SB_MAX_ASN1_DEPTH = 1000;
	
	public static boolean asn1RevertReadInts = true;
	public static boolean asn1RevertTagBytes = true;
	
	
	public static asn1tWriteFunc asn1WriteFunc;
	/**
	 * Filled in on the first call to asn1ParserFactory and returned by every later call.
	 */
	static TElASN1ParserFactory G_ASN1ParserFactory;
	
	public static final String SObjectNotFoundInPool = "Object not found in the pool";
	public static final String SMaxDepthExceeded = "Maximal ASN.1 tag depth exceeded";
	
	static {
		internalInitialize();
	}
	
	
	/**
	 * Wraps the list's already-encoded items in a context-specific constructed [0] tag (0xA0).
	 */
	public static final byte[] writeA0(TElByteArrayList Items) {
		return SBASN1.writePrimitiveListSeq((byte)0xA0, Items);
	}
	
	/**
	 * Keeps only the last two decimal digits of the unsigned 16-bit value and pads with a leading
	 * zero: 7 gives "07" and 123 gives "23".
	 */
	public static final String formatTwoDigits(SBASN1NestedVars sbasn1NestedVars, short value)
	{
		int num = value & 0xFFFF;
		int i;
		String result = "";
		
		i = (num/10) % 10;
		result = SBStrUtils.intToStr(i);
		
		i = num % 10;
		result = result + SBStrUtils.intToStr(i);
		
		return result;
	}

	public static final void asn1ParseStream(byte[] value, asn1tCallBackFunc callBack) {
		// the stream itself is not parsed; the callback is only copied into a fresh instance
		asn1tCallBackFunc localCallBack = new asn1tCallBackFunc();
		callBack.fpcDeepCopy(localCallBack);
	}

	/**
	 * A type or length mismatch returns false without reading either array; otherwise each byte in
	 * the index range is compared as unsigned, and the first difference returns false.
	 */
	public static final boolean compareTypes(short Type1, byte[] Data1, int LenData1,
			short Type2, byte[] Data2, int LenData2) {
		boolean Result = false;
		int I;
		if((Type2 == Type1) && (LenData2 == LenData1)) {
			// bytes are compared from index 1 up to LenData1 inclusive
			for(I = 1; I <= LenData1; I++) {
				if(((long)(Data2[I]) & 0xFF) != ((long)(Data1[I]) & 0xFF)) {
					return Result;
				}
			}
			Result = true;
		}
		return Result;
	}

	/**
	 * Double-checked creation: the unlocked null test skips the lock once the factory exists, and
	 * the second test under the global lock keeps two threads that both saw null from each
	 * creating a factory.
	 */
	public static final TElASN1ParserFactory asn1ParserFactory() {
		TElASN1ParserFactory result = null;
		if(G_ASN1ParserFactory == null) {
			SBUtils.acquireGlobalLock();
			try {
				if(G_ASN1ParserFactory == null) {
					result = new TElASN1ParserFactory();
					G_ASN1ParserFactory = result;
					// The new factory is handed to the global object registry right after it is
					// stored in the shared field.
					SBUtils.registerGlobalObject(result, 120, null);
				}
			} finally {
				SBUtils.releaseGlobalLock();
			}
		}
		return G_ASN1ParserFactory;
	}

	public static final void internalInitialize() {
	}

	/**
	 * The tag is treated as universal only when the class is universal, cTag fits in one unsigned
	 * byte, and it equals TagToUse read as unsigned.
	 */
	public static final boolean isUniType(short cType, int cTag, byte TagToUse) {
		boolean result = false;
		int tagSize;

		// number of bytes needed to hold cTag, compared as unsigned
		if(Integer.compareUnsigned(cTag, 0xFF) <= 0)
			tagSize = 1;
		else if(Integer.compareUnsigned(cTag, 0xFFFF) <= 0)
			tagSize = 2;
		else if(Integer.compareUnsigned(cTag, 0xFFFFFF) <= 0)
			tagSize = 3;
		else
			tagSize = 4;

		// For example, cType 0 with cTag 0x30 and TagToUse 0x30 gives true, while cTag 0x130 needs
		// two bytes and gives false.
		result = ((cType == SBASN1.asn1tUniversal) && (tagSize == 1) && (((long)(TagToUse) & 0xFF) == ((long)(cTag) & 0xFFFFFFFFL)));

		return result;
	}
	
	/**
	 * Counts bits up to the highest set bit by shifting right until zero: 5 (binary 101) gives 3
	 * and 0 gives 0. A negative input fails the i > 0 test at once and also gives 0.
	 */
	public static final int noOfBits(int a1) {
		int result = 0;
		int i;
	
		i = a1;
		while(i > 0) {
			i = i >>> 1;
			result++;
		}
		
		return result;
	}
	
	/**
	 * Encodes the pre-encoded items as a SEQUENCE (0x30), in array order.
	 */
	public static final byte[] writeArraySequence(byte[][] values) {
		byte[] result;
		result = writePrimitiveArraySeq((byte)0x30, values);
		return result;
	}
	
	public static final byte[] writeA0(byte[][] Items) {
		return SBASN1.writePrimitiveArraySeq((byte)0xA0, Items);
	}

	/**
	 * The length counts one extra byte for the leading unused-bits octet, so a 2-byte value gives
	 * 03 03 00 followed by the two value bytes.
	 */
	public static final byte[] writeBitString(byte[] value) {
		byte[] result = new byte[] {};
		
		int valueLength = value == null ? 0 : value.length;
		
		byte[] tmpBuf2 = writeSize(valueLength + 1);
		
		result = (byte[])ArrayHelper.resizeArray(result, new byte[1 + (tmpBuf2 != null ? tmpBuf2.length : 0) + 1 + valueLength], false, true);
		result[0] = asn1BitStr;
		SBBufferUtils.sbMove(tmpBuf2, 0, result, 1, tmpBuf2 == null ? 0 : tmpBuf2.length);
		
		int array_i = 1 + (tmpBuf2 == null ? 0 : tmpBuf2.length) + 1;
		// Value bytes start one past the length octets, leaving the slot for the unused-bits byte
		// that is set below.
		SBBufferUtils.sbMove(value, 0, result, array_i, valueLength);
		
		// number of unused bits
		result[1 + (tmpBuf2 == null ? 0 : tmpBuf2.length)] = (byte)0x00;
		
		SBUtils.releaseArray(new byte[][] { tmpBuf2 });
		
		return result;
	}

	/**
	 * Fixed three-byte encoding: tag 01, length 01, then 0x00 for false or 0xFF for true.
	 */
	public static final byte[] writeBoolean(boolean value) {
		byte[] result = new byte[] {};
		
		result = (byte[])ArrayHelper.resizeArray(result, new byte[1 + 1 + 1], false, true);
		
		result[0] = asn1Boolean;
		result[1] = (byte)1;
		
		if(!value) {
			result[2] = (byte)0x00;
		} else {
			result[2] = (byte)0xFF;
		}
		
		return result;
	}
	
	public static final byte[] writeExplicit(byte[] a1) {
		byte[] result;
		
		result = writePrimitive((byte)0xA0, a1);
		return result;
	}
	
	/**
	 * Formats the date as YYYYMMDDHHMMSSZ from the Date getters, adding 1900 to the year and 1 to
	 * the zero-based month, then wraps the text in a GeneralizedTime tag (24).
	 */
	public static final byte[] writeGeneralizedTime(Date Value) {
		SBASN1NestedVars sbasn1NestedVars = new SBASN1NestedVars();
		byte[] binStr = new byte[] {};
		try {
			String Str;
			Str = SBStrUtils.intToStr(Value.getYear() + 1900);
			Str = Str + formatTwoDigits(sbasn1NestedVars, (short) (Value.getMonth()+1));
			Str = Str + formatTwoDigits(sbasn1NestedVars, (short) (Value.getDate()));
			Str = Str + formatTwoDigits(sbasn1NestedVars, (short) (Value.getHours()));
			Str = Str + formatTwoDigits(sbasn1NestedVars, (short) (Value.getMinutes()));
			Str = Str + formatTwoDigits(sbasn1NestedVars, (short) (Value.getSeconds()));
			Str = Str + "Z";
			binStr = SBUtils.bytesOfString(Str);
			SBUtils.releaseString(new String[] { Str });
			return SBASN1.writePrimitive((byte) SBASN1.asn1GeneralizedTime, binStr);
		} finally {
			// Runs after writePrimitive has built its result, and also when formatting throws.
			SBUtils.releaseArray(new byte[][] { binStr });
		}
	}
	
	public static final byte[] writeListSequence(TElByteArrayList aList) {
		byte[] result;
		
		result = writePrimitiveListSeq((byte)0x30, aList);
		return result;
	}
	
	/**
	 * Always the two bytes 05 00.
	 */
	public static final byte[] writeNULL() {
		byte[] result = new byte[] {};
		
		result = (byte[])ArrayHelper.resizeArray(result, new byte[1 + 1], false, true);
		
		result[0] = asn1NULL;
		result[1] = (byte)0;
		
		return result;
	}

	/**
	 * cBuf must already hold the encoded OID content; only tag 06 and the length octets are added.
	 */
	public static final byte[] writeOID(byte[] cBuf) {
		byte[] result;
		
		result = writePrimitive((byte)asn1Object, cBuf);
		return result;
	}
	
	/**
	 * Core tag-length-value writer: one tag byte, then the writeSize length octets, then the
	 * value. A null value counts as empty and gives the tag followed by 00.
	 */
	public static final byte[] writePrimitive(byte aTag, byte[] value) {
		byte[] result = new byte[] {};
		
		int valueLength = value == null ? 0 : value.length;
		
		byte[] tmpBuf2 = writeSize(valueLength);
		
		result = (byte[])ArrayHelper.resizeArray(result, new byte[1 + (tmpBuf2 != null ? tmpBuf2.length : 0) + valueLength], false, true);
		result[0] = aTag;
		
		SBBufferUtils.sbMove(tmpBuf2, 0, result, 1, tmpBuf2 == null ? 0 : tmpBuf2.length);
		
		SBBufferUtils.sbMove(value, 0, result, 1 + (tmpBuf2 == null ? 0 : tmpBuf2.length), valueLength);
		
		SBUtils.releaseArray(new byte[][] { tmpBuf2 });
		
		return result;
	}

	/**
	 * Works in two passes. The first sums the item lengths to size the length octets and the
	 * buffer, and the second copies each item in order after the header. Null items add no bytes,
	 * and a null or empty array yields only the tag and 00.
	 */
	public static final byte[] writePrimitiveArraySeq(byte cSeqTag, byte[][] items) {
		byte[] cRet = new byte[] {};
		byte[] tmpBuf1 = new byte[] {};
		int ItemsLength = 0;
		byte[][] ItemsTemp;
		int vsz;
		int allSz;
		int i;
		
		ItemsTemp = items;
		ItemsLength = items == null ? 0 : items.length;
		allSz = 0;
		for(i = 0; i <= ItemsLength-1; i++)
			allSz = (allSz+(ItemsTemp[i] == null ? 0 : ItemsTemp[i].length)) & 0xFFFF;
		
		try {
			tmpBuf1 = writeSize(allSz);
			
			cRet = (byte[])ArrayHelper.resizeArray(cRet, new byte[1 + (tmpBuf1 == null ? 0 : tmpBuf1.length) + allSz], false, true);
			cRet[0] = cSeqTag;
			
			
			SBBufferUtils.sbMove(tmpBuf1, 0, cRet, 1, tmpBuf1 == null ? 0 : tmpBuf1.length);
			// vsz is the write offset for the items, starting right after the tag and length
			// octets.
			vsz = 1 + (tmpBuf1 == null ? 0 : tmpBuf1.length);
		} finally {
			SBUtils.releaseArray(new byte[][] { tmpBuf1 });
		}
		
		for(i = 0; i <= ItemsLength-1; i++) {
			SBBufferUtils.sbMove(ItemsTemp[i], 0, cRet, vsz, ItemsTemp[i] == null ? 0 : ItemsTemp[i].length);
			
			vsz = vsz + (ItemsTemp[i] == null ? 0 : ItemsTemp[i].length);
		}
		return cRet;
	}
	
	/**
	 * Same two-pass layout as writePrimitiveArraySeq, but items come from a TElByteArrayList. The
	 * list must not be null, since getCount is called on it.
	 */
	public static final byte[] writePrimitiveListSeq(byte cSeqTag, TElByteArrayList items) {
		byte[] cRet = new byte[] {};
		byte[] itemBin;
		byte[] tmpBuf1 = new byte[] {};
		int allSz;
		int vsz;
		int i;

		allSz = 0;
		for(i = 0; i <= items.getCount() - 1; i++){
			itemBin = items.getItem(i);
			allSz = (allSz + (itemBin == null ? 0 : itemBin.length)) & 0xFFFF;
		}

		try {
			tmpBuf1 = writeSize(allSz);

			cRet = (byte[]) ArrayHelper.resizeArray(cRet, new byte[1 + (tmpBuf1 == null ? 0 : tmpBuf1.length) + allSz], false, true);
			cRet[0] = cSeqTag;

			SBBufferUtils.sbMove(tmpBuf1, 0, cRet, 1, (tmpBuf1 == null ? 0 : tmpBuf1.length));
			vsz = 1 + (tmpBuf1 == null ? 0 : tmpBuf1.length);
		} finally {
			SBUtils.releaseArray(new byte[][] { tmpBuf1 });
		}

		for(i = 0; i <= items.getCount() - 1; i++){
			itemBin = items.getItem(i);
			SBBufferUtils.sbMove(itemBin, 0, cRet, vsz, (itemBin == null ? 0 : itemBin.length));
			vsz = vsz + (itemBin == null ? 0 : itemBin.length);
		}
		return cRet;
	}

	/**
	 * SET (0x31) of the list items, kept in list order with no sorting.
	 */
	public static final byte[] writeSet(TElByteArrayList Items) {
		return SBASN1.writePrimitiveListSeq((byte)0x31, Items);
	}
	
	public static final byte[] writeSet(byte[][] Items) {
		return SBASN1.writePrimitiveArraySeq((byte)0x31, Items);
	}
	
	/**
	 * Encodes big-endian magnitude bytes as an INTEGER under cTag. Leading zero bytes are dropped,
	 * then one 0x00 is prepended if the first remaining byte has its top bit set, so the value
	 * stays positive. For example, 00 00 C8 gives content 00 C8, 00 12 34 gives 12 34, and
	 * all-zero or empty input gives a single 00.
	 */
	public static final byte[] writeInteger(byte[] aBuf, byte cTag) {
		byte[] result;
		byte[] tmpBuf1 = new byte[] {};
		int i;
		int len;

		i = 0;
		len = aBuf != null ? aBuf.length : 0;
		while((i < len) && (((long)(aBuf[i]) & 0xFF) == 0))
			i++;
		
		if(len > i) {
			if(((long)(aBuf[i]) & 0xFF) >= 128) {
				len -= i;
				tmpBuf1 = (byte[])ArrayHelper.resizeArray(tmpBuf1, new byte[ (len + 1)], false, true);
				tmpBuf1[0] = 0;
				SBBufferUtils.sbMove(aBuf, i, tmpBuf1, 1, len);
			} else {
				len -= i;
				tmpBuf1 = (byte[])ArrayHelper.resizeArray(tmpBuf1, new byte[len], false, true);
				SBBufferUtils.sbMove(aBuf, i, tmpBuf1, 0, len);
			}
		} else {
			// special case, zero integer
			tmpBuf1 = (byte[])ArrayHelper.resizeArray(tmpBuf1, new byte[1], false, true);
			tmpBuf1[0] = 0;
		}

		result = writePrimitive((byte)cTag, tmpBuf1);

		SBUtils.releaseArray(new byte[][] { tmpBuf1 });

		return result;
	}
	
	/**
	 * Writes anInt as big-endian bytes from the low end of a 4-byte buffer. j stops one before the
	 * highest byte written, so only significant bytes are cloned: 0x1234 fills indexes 3 and 2, j
	 * ends at 1, and 12 34 is passed on. The unsigned shift ends a negative value after four
	 * bytes, so -1 becomes FF FF FF FF and is then encoded with a leading 00.
	 */
	public static final byte[] writeInteger(int anInt, byte cTag) {
		byte[] result;
		
		byte[] tmpBuf = new byte[] {};
		byte[] intBuf;
		int j;

		if(anInt != 0) {
			tmpBuf = (byte[])ArrayHelper.resizeArray(tmpBuf, new byte[4], false, true);
			ArrayHelper.fillArray(tmpBuf, tmpBuf == null ? 0 : tmpBuf.length, (byte)0);
			
			j = (tmpBuf == null ? 0 : tmpBuf.length) - 1;
			while(anInt != 0) {
				tmpBuf[j] = (byte)(anInt & 0xFF);
				
				anInt >>>= 8;
				j -= 1;
			}
			
			intBuf = SBBufferUtils.cloneArray(tmpBuf, j + 1, (tmpBuf == null ? 0 : tmpBuf.length) - j - 1);
			result = writeInteger(intBuf, (byte)cTag);
			
			SBUtils.releaseArray(new byte[][] { intBuf });
		} else {
			// special case, zero integer
			tmpBuf = SBBufferUtils.getByteArrayFromByte((byte)0);
			result = writeInteger(tmpBuf, (byte)cTag);
		}	
		
		return result;
	}

	public static final byte[] writeIA5String(byte[] AnOctetStr) {
		byte[] result;
		
		result = writeStringPrimitive((byte)asn1IA5String, AnOctetStr);
		return result;
	}

	public static final byte[] writeIA5String(String AnOctetStr) {
		return SBASN1.writeStringPrimitive(SBASN1.asn1IA5String, AnOctetStr);
	}
	
	/**
	 * Builds the OCTET STRING (04) directly instead of through writePrimitive, with the same tag,
	 * length and value layout.
	 */
	public static final byte[] writeOctetString(byte[] anAnsiStr) {
		byte[] result = new byte[] {};
		
		int valueLength = anAnsiStr == null ? 0 : anAnsiStr.length;		
		
		byte[] tmpBuf2 = writeSize(valueLength);
		
		result = (byte[])ArrayHelper.resizeArray(result, new byte[1 + (tmpBuf2 != null ? tmpBuf2.length : 0) + valueLength], false, true);
		
		result[0] = asn1OctetStr;
		SBBufferUtils.sbMove(tmpBuf2, 0, result, 1, tmpBuf2 == null ? 0 : tmpBuf2.length);
		
		SBBufferUtils.sbMove(anAnsiStr, 0, result, 1 + (tmpBuf2 == null ? 0 : tmpBuf2.length), valueLength);
		
		SBUtils.releaseArray(new byte[][] { tmpBuf2 });
		
		return result;
	}

	/**
	 * Both the length octets and the copy count use the string's character count, while the copied
	 * bytes come from SBUtils.bytesOfString.
	 */
	public static final byte[] writeOctetString(String AnOctetStr) {
		byte[] result = new byte[] {};
		SBUtils.emptyArray();
		byte[] tmpBuf2 = writeSize(AnOctetStr == null ? 0 : AnOctetStr.length());
		int strLength = AnOctetStr == null ? 0 : AnOctetStr.length();
		
		result = (byte[])ArrayHelper.resizeArray(result, new byte[(tmpBuf2 != null ? tmpBuf2.length : 0) + 1 + strLength], false, true);
		
		result[0] = asn1OctetStr;
		SBBufferUtils.sbMove(tmpBuf2, 0, result, 1, tmpBuf2 != null ? tmpBuf2.length : 0);
		
		byte[] binStr = SBUtils.bytesOfString(AnOctetStr);
		SBBufferUtils.sbMove(binStr, 0, result, (tmpBuf2 != null ? tmpBuf2.length : 0) + 1, AnOctetStr == null ? 0 : AnOctetStr.length());
		
		SBUtils.releaseArray(new byte[][] { tmpBuf2 });
		SBUtils.releaseArray(new byte[][] { binStr });
		
		return result;
	}

	public static final byte[] writePrintableString(byte[] AnOctetStr) {
		byte[] result;
		
		result = writePrimitive((byte)asn1PrintableStr, AnOctetStr);
		return result;
	}
	
	public static final byte[] writePrintableString(String AnOctetStr) {
		return SBASN1.writeStringPrimitive(SBASN1.asn1PrintableStr, AnOctetStr);
	}

	public static final byte[] writeStringPrimitive(byte aTag, byte[] value) {
		byte[] result;
		
		result = writePrimitive((byte)aTag, value);
		return result;
	}
	
	public static final byte[] writeStringPrimitive(byte aTag, String AnAnsiStr) {
		byte[] AnsiStr = SBUtils.bytesOfString(AnAnsiStr);
		byte[] Result = SBASN1.writePrimitive(aTag, AnsiStr);
		SBUtils.releaseArray(new byte[][] { AnsiStr });
		return Result;
	}
	
	/**
	 * Definite-length octets: below 128 a single byte (100 gives 64), below 256 the 0x81 form (200
	 * gives 81 C8), otherwise 0x82 plus two big-endian bytes (300 gives 82 01 2C). The last form
	 * carries only bits 0 to 15 of aSize.
	 */
	public static final byte[] writeSize(int aSize) {
		byte[] result = new byte[] {};
		
		// aSize is compared as an unsigned value
		if(Integer.compareUnsigned(aSize, 128) < 0) {
			// 1 byte
			result = (byte[])ArrayHelper.resizeArray(result, new byte[1], false, true);
			result[0] = (byte)(aSize & 0xFF);
		} else if(Integer.compareUnsigned(aSize, 256) < 0) {
			// 2 bytes
			result = (byte[])ArrayHelper.resizeArray(result, new byte[2], false, true);
			result[0] = (byte)0x81;
			result[1] = (byte)(aSize & 0xFF);
		} else {
			// 3 bytes
			result = (byte[])ArrayHelper.resizeArray(result, new byte[3], false, true);
			result[0] = (byte)0x82;
			result[1] = (byte)((aSize >>> 8) & 0xFF);
			result[2] = (byte)(aSize & 0xFF);
		}
		
		return result;
	}

	/**
	 * Value must already be the UTCTime text; it is encoded as given under tag 23.
	 */
	public static final byte[] writeUTCTime(String Value) {
		return SBASN1.writeStringPrimitive(SBASN1.asn1UTCTime, Value);
	}
	
	public static final byte[] writeUTF8String(byte[] AnOctetStr) {
		byte[] result = writePrimitive((byte)asn1UTF8String, AnOctetStr);
		return result;
	}
	
	/**
	 * Converts to UTF-8 first, so the length octets count encoded bytes rather than characters.
	 */
	public static final byte[] writeUTF8String(String AnOctetStr)
	{
		byte[] StrValue = SBStrUtils.strToUTF8(AnOctetStr);
		byte[] Result = SBASN1.writeStringPrimitive(SBASN1.asn1UTF8String, StrValue);
		SBUtils.releaseArray(new byte[][] { StrValue });
		return Result;
	}

	/**
	 * Same layout as writeOctetString(String) but with VisibleString tag 26. The finally block
	 * releases both buffers even if encoding throws.
	 */
	public static final byte[] writeVisibleString(String AnOctetStr) {
		byte[] tmpBuf2 = new byte[] {};
		byte[] tmpBuf1 = new byte[] {};
		byte[] cRet = new byte[] {};
		
		try {
			tmpBuf2 = writeSize(AnOctetStr == null ? 0 : AnOctetStr.length());
			int Value = AnOctetStr == null ? 0 : AnOctetStr.length();
			
			cRet = (byte[])ArrayHelper.resizeArray(cRet, new byte[1 + (tmpBuf2 == null? 0:tmpBuf2.length) + Value], false, true);
			cRet[0] = asn1VisibleStr;
			SBBufferUtils.sbMove(tmpBuf2, 0, cRet, 1, tmpBuf2 == null ? 0 : tmpBuf2.length);
			
			tmpBuf1 = SBUtils.bytesOfString(AnOctetStr);
			SBBufferUtils.sbMove(tmpBuf1, 0, cRet, 1 + (tmpBuf2 == null ? 0 : tmpBuf2.length), AnOctetStr == null ? 0 : AnOctetStr.length());
		} finally {
			SBUtils.releaseArray(new byte[][] { tmpBuf2 });
			SBUtils.releaseArray(new byte[][] { tmpBuf1 });
		}
		return cRet;
	}
	

	/** Frame of formatTwoDigits' outer routine. */
	static final class SBASN1NestedVars { }
}
