/*
 * Provides static helpers for the provider layer. They look up and decode values held in
 * TElCPParameters collections, parse symmetric cipher parameters from an ASN.1 block, and convert
 * a parameter collection to and from an encoded tag tree. Booleans travel as one byte 0 or 1 and
 * integers as 4- or 8-byte big-endian buffers or hex text. The getters return the caller's default
 * when a value is absent or has an unexpected length. The RC2 key-length table is filled in the
 * static initializer before any method can index it, and every ASN.1 tree created here is freed in
 * a finally block.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;

public final class SBCryptoProvUtils { 
	
	/**
	 * Single-byte encoding of false. Together with SB_BOOL_TRUE, it is the only form
	 * getBufferFromBool writes and getBoolFromBuffer accepts.
	 */
	static final byte SB_BOOL_FALSE = 0;
	
	static final byte SB_BOOL_TRUE = 1;
	
	/**
	 * 256-entry table indexed by an unsigned byte, so any identifier byte masked with 255 stays in
	 * bounds.
	 */
	static byte[] RC2Identifiers2KeyLength;
	
	/**
	 * Unlike getBoolFromBuffer, any non-empty value decides the result from its first byte alone.
	 * {1} or {1,7} gives true, {0} or {2} gives false, and only an absent or empty value returns
	 * aDefaultValue.
	 */
	public static final boolean cryptoProvGetBoolParam(TElCPParameters aParams, byte[] aParamName, boolean aDefaultValue) 
	{
		boolean result = false;
		
		byte[] value = null;
		
		value = cryptoProvGetParamValue(aParams, aParamName);
		
		result = aDefaultValue;
		
		if ((value != null) && (value.length > 0)) 
		{
			result = false;
			
			if (((int)value[0] & 255) == (int)SB_BOOL_TRUE) 
			{
				result = true;
			}
		}
		
		return result;
	}
	
	/**
	 * Scans entries in index order, comparing each OID with aParamName, and the first match wins
	 * when names repeat. Null aParams or no match yields SBUtils.emptyArray() rather than null.
	 */
	public static final byte[] cryptoProvGetParamValue(TElCPParameters aParams, byte[] aParamName) 
	{
		byte[] result = null;
		
		int i = 0;
		
		result = SBUtils.emptyArray();
		
		if (aParams != null) 
		{
			for(i = 0; i <= (aParams.getCount() - 1); i++) 
			{
				if (SBBufferUtils.compareContent(aParams.getOID(i), aParamName)) 
				{
					result = SBBufferUtils.cloneArray(aParams.getValue(i));
					
					break;
				}
			}
		}
		
		return result;
	}
	
	/**
	 * Fills the one-slot out arrays aVersion and aIV and returns whether the block was accepted.
	 * aVersion[0] is reset to 0 first, and it is changed again only on the 28676 path.
	 */
	public static final boolean extractSymmetricCipherParams(byte[] aAlgID, byte[] aAlgParams, int[] aVersion, byte[][] aIV) 
	{
		boolean result = false;
		
		TElASN1ConstrainedTag cparams = null;
		
		TElASN1SimpleTag curr = null;
		
		TElASN1ConstrainedTag t = null;
		
		int alg = SBConstants.getAlgorithmByOID(aAlgID, false);
		
		aVersion[0] = 0;
		
		// For algorithm code 28673 nothing is parsed, and false is returned with aVersion[0] = 0.
		if (alg != 28673) 
		{
			t = TElASN1ConstrainedTag.createInstance();
			
			try {
				// A null or empty block, or one the tree cannot load, is rejected.
				if ((aAlgParams == null) || (aAlgParams.length <= 0) || !(t.loadFromBuffer(aAlgParams, 0, aAlgParams != null ? aAlgParams.length : 0))) 
				{
					result = false;
				}
				else if ((alg != 28676) || (t.getCount() <= 0)) 
				{
					// Every algorithm other than 28676, and 28676 with an empty tree, succeeds
					// here. An IV is taken only when the first field is an OCTET STRING; otherwise
					// aIV[0] is left untouched.
					if ((t.getCount() > 0) && t.getField(0).checkType((byte)SBASN1Tree.SB_ASN1_OCTETSTRING, false)) 
					{
						aIV[0] = ((TElASN1SimpleTag)t.getField(0)).getContent();
					}
					
					result = true;
				}
				else if (!t.getField(0).getIsConstrained()) 
				{
					// parameters consist of the IV only
					curr = (TElASN1SimpleTag)t.getField(0);
					
					// Only an OCTET STRING of exactly 8 bytes is accepted, and then aVersion[0]
					// becomes 32. For example, a 7- or 16-byte content returns false with
					// aVersion[0] still 0.
					if ((curr.getTagId() & 255) == SBASN1Tree.SB_ASN1_OCTETSTRING) 
					{
						if ((curr.getContent() == null) || (curr.getContent().length != 8)) 
						{
							result = false;
						}
						else 
						{
							aVersion[0] = 32;
							
							// The 8-byte target is prepared before sbMove copies exactly 8 IV
							// bytes into it.
							aIV[0] = (byte[])ArrayHelper.resizeArray(aIV[0], new byte[8], false, true);

							SBBufferUtils.sbMove(curr.getContent(), 0, aIV[0], 0, 8);
							
							result = true;
						}
					}
					else 
					{
						result = false;
					}
				}
				else 
				{
					// parameters are a sequence of the key length identifier and the IV
					cparams = (TElASN1ConstrainedTag)(t).getField(0);
					
					// Requires a SEQUENCE of exactly two primitive fields. A third field or a
					// nested tag returns false.
					if (((cparams.getTagId() & 255) == SBASN1Tree.SB_ASN1_SEQUENCE) && 
							(cparams.getCount() == 2) && 
							!(cparams.getField(0).getIsConstrained()) && 
							!(cparams.getField(1).getIsConstrained())) 
					{
						curr = (TElASN1SimpleTag)cparams.getField(0);
						
						if ((curr.getTagId() & 255) == SBASN1Tree.SB_ASN1_INTEGER) 
						{
							// aVersion[0] is set from the INTEGER before the IV is checked. A bad
							// IV after this still returns false, with aVersion[0] holding the
							// looked-up key length.
							aVersion[0] = getRC2KeyLengthByIdentifier(curr.getContent());
							
							curr = (TElASN1SimpleTag)cparams.getField(1);
							
							if ((curr.getTagId() & 255) == SBASN1Tree.SB_ASN1_OCTETSTRING) 
							{
								if ((curr.getContent() == null) || (curr.getContent().length != 8)) 
								{
									result = false;
								}
								else 
								{
									aIV[0] = (byte[])ArrayHelper.resizeArray(aIV[0], new byte[8], false, true);
		
									SBBufferUtils.sbMove(curr.getContent(), 0, aIV[0], 0, 8);
									
									result = true;
								}
							}
							else 
							{
								result = false;
							}
						}
						else 
						{
							result = false;
						}
					}
					else 
					{
						result = false;
					}
				}
			} finally {
				// Frees the tree on every path, including exceptions from loading or the casts
				// above.
				Object[] t1 = {t};
				SBUtils.freeAndNil(t1);
				t = (TElASN1ConstrainedTag)t1[0];
			}
		}
		
		return result;
	}
	
	/**
	 * Only a buffer of exactly one byte equal to 0 or 1 overrides defaultValue. {2}, {1,0}, an
	 * empty array or null all return defaultValue unchanged.
	 */
	public static final boolean getBoolFromBuffer(byte[] aBuffer, boolean defaultValue) 
	{
		if (aBuffer != null && aBuffer.length == 1) {
			switch ((int)(aBuffer[0] & 255)) {
				case (int)(SB_BOOL_TRUE):
					defaultValue = true;
					break;
				case (int)(SB_BOOL_FALSE):
					defaultValue = false;
					break;
				default:
					break;
			}
		}
		return defaultValue;
	}
	
	/**
	 * Finds the name with indexOf rather than the OID scan of cryptoProvGetParamValue, then
	 * applies the strict single-byte rule of getBoolFromBuffer.
	 */
	public static final boolean getBoolParameter(TElCPParameters aCollection, byte[] aName, boolean defaultValue) 
	{
		if (aCollection != null) {
			int n = aCollection.indexOf(aName);
			if (n >= 0) {
				byte[] buffer = aCollection.getValue(n);
				defaultValue = getBoolFromBuffer(buffer, defaultValue);
			}
		}
		return defaultValue;
	}
	
	public static final byte[] getBufferFromBool(boolean b) 
	{
		// Writes the one-byte 0/1 form that getBoolFromBuffer reads back.
		return SBBufferUtils.getByteArrayFromByte(b == false ? SB_BOOL_FALSE : SB_BOOL_TRUE);
	}
	
	public static final byte[] getBufferFromInt64(long i) 
	{
		return SBBufferUtils.getByteArrayFromInt64BE(i);
	}
	
	public static final byte[] getBufferFromInteger(int i) 
	{
		return SBBufferUtils.getByteArrayFromDWordBE(i);
	}
	
	/**
	 * When aCollection is null or lacks aName, the defaultValue array itself is returned, so the
	 * caller gets back the very reference it passed.
	 */
	public static final byte[] getBufferTypeParameter(TElCPParameters aCollection, byte[] aName, byte[] defaultValue) 
	{
		if (aCollection != null) {
			int n = aCollection.indexOf(aName);
			if (n >= 0) {
				byte[] buffer = aCollection.getValue(n);
				defaultValue = SBBufferUtils.cloneArray(buffer);
			}
		}
		return defaultValue;
	}
	
	/**
	 * Only an 8-byte buffer is decoded. Any other length returns the int defaultValue widened to
	 * long, so a 4-byte buffer with defaultValue -1 returns -1L.
	 */
	public static final long getInt64PropFromBuffer(byte[] aValue, int defaultValue) 
	{
		long tempResult = 0;
		tempResult = defaultValue;
		
		if ((aValue != null) && (aValue.length == 8)) 
		{
			tempResult = SBBufferUtils.getInt64FromByteArrayBE(aValue, 0);
		}
		
		return tempResult;
	}
	
	/**
	 * A 16-character string is the hex form of 8 bytes, the length getStringFromInt64 produces for
	 * an 8-byte buffer. Null or any other length returns defaultValue.
	 */
	public static final long getInt64PropFromString(String aValue, long defaultValue) 
	{
		long tempResult = 0;
		tempResult = defaultValue;
		
		if ((aValue != null) && (aValue.length() == 16)) 
		{
			tempResult = getInt64PropFromBuffer(SBEncoding.base16DecodeString(aValue), (int)defaultValue);
		}
		
		return tempResult;
	}
	
	public static final int getIntegerPropFromBuffer(byte[] aValue, int defaultValue) 
	{
		int result = 0;
		
		result = defaultValue;
		
		// Exactly 4 bytes are required. For example, {0x00, 0x00, 0x01, 0x02} gives (1 << 8) | 2 =
		// 258; the order of the OR terms does not change the result.
		if ((aValue != null) && (aValue.length == 4)) 
		{
			// big-endian 32-bit value
			result = (int)((aValue[1]&255)<<16|(aValue[0]&255)<<24|(aValue[2]&255)<<8|aValue[3]&255);
		}
		
		return result;
	}
	
	/**
	 * Picks one table index from the identifier bytes. Two or more bytes use the last one ({0x00,
	 * 0x3A} uses index 58), a single byte uses itself, and null or empty input uses index 0.
	 */
	public static final int getRC2KeyLengthByIdentifier(byte[] identifier) 
	{
		int result = 0;
		
		if ((identifier != null) && (identifier.length > 1)) 
		{
			result = (int)RC2Identifiers2KeyLength[identifier[((identifier != null ? identifier.length : 0) - 1)] & 255] & 255;
		}
		else 
		{
			if ((identifier != null) && (identifier.length == 1)) 
			{
				result = (int)RC2Identifiers2KeyLength[identifier[0] & 255] & 255;
			}
			else 
			{
				result = (int)RC2Identifiers2KeyLength[0] & 255;
			}
		}
		
		return result;
	}
	
	/**
	 * Emits two hex digits per byte of getBufferFromInt64's output, in order. An 8-byte buffer
	 * therefore gives 16 characters, the length getInt64PropFromString accepts, and a null buffer
	 * gives "".
	 */
	public static final String getStringFromInt64(long aValue) 
	{
		String result = "";
		
		byte[] temp = null;
		
		int i = 0;
		
		temp = getBufferFromInt64(aValue);
		
		result = "";
		
		for(i = 0; i <= ((temp != null ? temp.length : 0) - 1); i++) 
		{
			{
				// The appended text is read back from resultRef[0] after appendString and becomes
				// the new result.
				String[] resultRef = new String[1];
				ArrayHelper.clearStringSlot(resultRef, 0);
				resultRef[0] = result;
				ArrayHelper.appendString(result, SBUtils.intToHex((int)(temp[i]) & 255, 2), resultRef);
				result = resultRef[0];
			};
		}
		
		return result;
	}
	
	/**
	 * True only for codes 0, 10 and 12. None of these falls in the ranges isKeyDrivenOperation
	 * accepts.
	 */
	public static final boolean isAlgorithmIndependentOperation(int aOperation) 
	{
		boolean result = false;
		
		result = (aOperation == 0) || (aOperation == 10) || 
				(aOperation == 12);
		
		return result;
	}
	
	/**
	 * Accepts 1 to 6 and 8 to 9. Code 7, every negative code and every code from 10 up return
	 * false.
	 */
	public static final boolean isKeyDrivenOperation(int aOperation) 
	{
		return ((aOperation >= 1) && (aOperation <= 6)) || 
				((aOperation >= 8) && (aOperation <= 9));
	}
	
	/**
	 * Accepts 2 to 4 and 9. Each of these is also accepted by isKeyDrivenOperation, so every
	 * secret-key operation counts as key-driven.
	 */
	public static final boolean isSecretKeyOperation(int aOperation) 
	{
		return ((aOperation >= 2) && (aOperation <= 4)) || 
				(aOperation == 9);
	}
	
	/**
	 * Returns SBUtils.emptyArray() for null aParams. Otherwise it saves the collection into a
	 * temporary tag tree and encodes it with two saveToBuffer calls.
	 */
	public static final byte[] serializeParams(TElCPParameters aParams) 
	{
		byte[] result = null;
		
		TElASN1ConstrainedTag xParams = null;
		
		int actualSize = 0;
		
		byte[] buf = null;
		
		result = SBUtils.emptyArray();
		
		if (aParams == null) 
		{
			result = SBUtils.emptyArray();
		}
		else 
		{
			xParams = TElASN1ConstrainedTag.createInstance();
			
			try {
				aParams.saveToTag(xParams);
				
				actualSize = 0;
				
				buf = new byte[0];
				
				// first pass obtains the required size
				byte[][] bufRef = new byte[1][];
				ArrayHelper.clearByteArraySlot(bufRef, 0);
				bufRef[0] = buf;
				int[] sizeRef = new int[] {actualSize};
				
				xParams.saveToBuffer(bufRef, sizeRef);
				
				buf = bufRef[0];
				actualSize = sizeRef[0];
				
				// The buffer is sized to the length reported by the first call, so the second
				// saveToBuffer has room to write.
				buf = (byte[])ArrayHelper.resizeArray(buf, new byte[actualSize], false, true);
				
				bufRef = new byte[1][];
				ArrayHelper.clearByteArraySlot(bufRef, 0);
				bufRef[0] = buf;
				sizeRef = new int[] {actualSize};
				
				xParams.saveToBuffer(bufRef, sizeRef);
				
				// The result is trimmed to the length the second call reports in sizeRef[0].
				result = (byte[])ArrayHelper.resizeArray(bufRef[0], new byte[sizeRef[0]], false, true);
			} finally {
				// Frees the temporary tree even when saving throws.
				Object[] t = {xParams};
				SBUtils.freeAndNil(t);
				xParams = (TElASN1ConstrainedTag)t[0];
			}
		}
		
		return result;
	}
	
	/**
	 * Returns a new collection for the caller to free, or null in several cases. These are a null
	 * or empty aBuffer, aSize 0, a tree that fails to load or has no fields, a primitive first
	 * field, or loadFromTag returning false.
	 */
	public static final TElCPParameters unserializeParams(byte[] aBuffer, int aOffset, int aSize) 
	{
		TElCPParameters result = null;
		
		TElASN1ConstrainedTag xParams = null;
		
		result = null;
		
		if ((aBuffer != null) && (aBuffer.length != 0) && (aSize != 0)) 
		{
			xParams = TElASN1ConstrainedTag.createInstance();
			
			try {
				if (xParams.loadFromBuffer(aBuffer, aOffset, aSize) && 
						(xParams.getCount() > 0) && 
						xParams.getField(0).getIsConstrained()) 
				{
					try {
						result = new TElCPParameters();
					} catch (Exception E) {
						// SBBaseClasses.defaultExceptionHandler decides whether the exception
						// propagates; when it returns false, the method returns null.
						if (SBBaseClasses.defaultExceptionHandler(E, "")) throw (E); else return result;
					}
					
					try {
						if (!result.loadFromTag((TElASN1ConstrainedTag)(xParams).getField(0), false)) 
						{
							Object[] t = {result};
							SBUtils.freeAndNil(t);
							result = (TElCPParameters)t[0];
						}
					} catch (Exception E) {
						// A swallowed exception while loading frees the partly loaded collection
						// and yields null, the same as a false loadFromTag.
						if (SBBaseClasses.defaultExceptionHandler(E, "")) throw (E);
						Object[] t = {result};
						SBUtils.freeAndNil(t);
						result = (TElCPParameters)t[0];
					}
				}
			} finally {
				Object[] t = {xParams};
				SBUtils.freeAndNil(t);
				xParams = (TElASN1ConstrainedTag)t[0];
			}
		}
		
		return result;
	}
		
	static {
		// Runs at class load, so the table exists before getRC2KeyLengthByIdentifier can index it.
		RC2Identifiers2KeyLength = new byte[256];
		
		ArrayHelper.fillFromString(256, "", RC2Identifiers2KeyLength);
	}
}
