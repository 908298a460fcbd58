package obnorix.Base;
import app.crypto.support.ArrayHelper;

import obnorix.Base.TaggedFields;

public final class SBRSA {
	
	static byte[] zeroTagContent;
	
	static {
		zeroTagContent = new byte[1];
		zeroTagContent[0] = 0;
	}
	
    // Reads the modulus, public exponent and private exponent from an ASN.1 RSA private key.
    // The sizes are always reported back; the values are copied only when the buffers are big enough.
    public static final boolean decodePrivateKey(
    		byte[] aData,
    		byte[][] aModulus,
    		int[] aModulusSize,
    		byte[][] aPublicExponent,
    		int[] aPublicExponentSize,
    		byte[][] aPrivateExponent,
    		int[] aPrivateExponentSize)
    {
    	boolean res = false;

    	final TElASN1ConstrainedTag tag = TElASN1ConstrainedTag.createInstance();
    	try {
    		if (tag.loadFromBuffer(aData) && tag.getCount() >= 1
    				&& (tag.getField(0).getTagId() & 0xFF) == 48
    				&& tag.getField(0).getIsConstrained()) {
    			final TElASN1ConstrainedTag sequence = (TElASN1ConstrainedTag)tag.getField(0);
    			if (sequence.getCount() >= 4 && sequence.getCount() <= 9) {
    				// every field has to be a simple INTEGER
    				final int last = sequence.getCount() - 1;
    				if (last >= 0) {
    					int i = -1;
    					do {
    						i++;
    						if ((sequence.getField(i).getTagId() & 0xFF) != 2 || sequence.getField(i).getIsConstrained()) {
    							return false;
    						}
    					} while (last > i);
    				}
    				final byte[] version = ((TElASN1SimpleTag)sequence.getField(0)).getContent();
    				if (version != null && version.length == 1 && (version[0] & 0xFF) == 0) {
    					final byte[] field1Content = ((TElASN1SimpleTag)sequence.getField(1)).getContent();
    					final int n1 = field1Content != null ? field1Content.length : 0;
    					res = n1 <= aModulusSize[0];

    					if (res) {
    						final byte[] field2Content = ((TElASN1SimpleTag)sequence.getField(2)).getContent();
    						final int n2 =  field2Content != null ? field2Content.length : 0;
    						res = n2 <= aPublicExponentSize[0];
    					}

    					if (res) {
    						final byte[] field3Content = ((TElASN1SimpleTag)sequence.getField(3)).getContent();
    						final int n3 =  field3Content != null ? field3Content.length : 0;
    						res = n3 <= aPrivateExponentSize[0];
    					}

    					final byte[] field1Content2 = ((TElASN1SimpleTag)sequence.getField(1)).getContent();
    					aModulusSize[0] =  field1Content2 != null ? field1Content2.length : 0;
    					final byte[] field2Content2 = ((TElASN1SimpleTag)sequence.getField(2)).getContent();
    					aPublicExponentSize[0] =  field2Content2 != null ? field2Content2.length : 0;
    					final byte[] field3Content2 = ((TElASN1SimpleTag)sequence.getField(3)).getContent();
    					aPrivateExponentSize[0] =  field3Content2 != null ? field3Content2.length : 0;

    					if (!res) {
    						return res;
    					}

    					SBBufferUtils.sbMove(
    							((TElASN1SimpleTag)sequence.getField(1)).getContent(),
    							0,
    							aModulus[0],
    							0,
    							aModulusSize[0]);
    					SBBufferUtils.sbMove(
    							((TElASN1SimpleTag)sequence.getField(2)).getContent(),
    							0,
    							aPublicExponent[0],
    							0,
    							aPublicExponentSize[0]);
    					SBBufferUtils.sbMove(
    							((TElASN1SimpleTag)sequence.getField(3)).getContent(),
    							0,
    							aPrivateExponent[0],
    							0,
    							aPrivateExponentSize[0]);
    					return res;
    				}
    			}
    		}
    		return false;
    	}
		finally {
			final Object[] freeHolder1 = {tag};
			SBUtils.freeAndNil(freeHolder1);
			@SuppressWarnings("unused")
			final TElASN1ConstrainedTag tag_2 = (TElASN1ConstrainedTag) freeHolder1[0];
    	}
    }

    public static final boolean decrypt(
    		byte[] aBuffer,
    		byte[] aModulus,
    		byte[] aPrivateExponent,
    		byte[][] aOutput,
    		int[] aOutputSize,
    		TElRSAAntiTimingParams aAntiTimingParams)
    {
    	boolean res = false;

    	if ((aModulus != null ? aModulus.length : 0) > aOutputSize[0]) {
    		aOutputSize[0] = aModulus != null ? aModulus.length : 0;
    		return res;
    	}

    	final TLInt[] aBufferHolder = new TLInt[1];
    	SBMath.lCreate(aBufferHolder);
    	TLInt aBuffer2 = aBufferHolder[0];

    	final TLInt[] privExpHolder = new TLInt[1];
    	SBMath.lCreate(privExpHolder);
    	TLInt privExp = privExpHolder[0];
    	
    	final TLInt[] modulusHolder = new TLInt[1];
    	SBMath.lCreate(modulusHolder);
    	TLInt modulus = modulusHolder[0];

    	final TLInt[] resultHolder = new TLInt[1];
    	SBMath.lCreate(resultHolder);
    	TLInt result = resultHolder[0];

    	final TLInt[] blindFactorHolder = new TLInt[1];
    	SBMath.lCreate(blindFactorHolder);
    	TLInt blindFactor = blindFactorHolder[0];
    	
    	final TLInt[] blindFactorInvHolder = new TLInt[1];
    	SBMath.lCreate(blindFactorInvHolder);
    	TLInt blindFactorInv = blindFactorInvHolder[0];
    	
    	final TLInt[] tmpHolder = new TLInt[1];
    	SBMath.lCreate(tmpHolder);
    	TLInt temp = tmpHolder[0];

    	int index;
    	byte[] decrypted;
    	int decryptedSize;
    	try {
    		{
    			final TLInt[] aBufferHolderPtr = {aBuffer2};
				SBMath.pointerToLInt(aBufferHolderPtr, aBuffer, aBuffer != null ? aBuffer.length : 0);
    			aBuffer2 = aBufferHolderPtr[0];
    		}
    		{
    			final TLInt[] privExpHolderPtr = {privExp};
				SBMath.pointerToLInt(privExpHolderPtr, aPrivateExponent, aPrivateExponent != null ? aPrivateExponent.length : 0);
    			privExp = privExpHolderPtr[0];
    		}
    		{
    			final TLInt[] modulusHolderPtr = {modulus};
				SBMath.pointerToLInt(modulusHolderPtr, aModulus, aModulus != null ? aModulus.length : 0);
    			modulus = modulusHolderPtr[0];
    		}

    		if (aAntiTimingParams != null) {
    			aAntiTimingParams.getNextBlindingPair(blindFactor, blindFactorInv);
    		}

    		// blind the input
    		{
    			final TLInt[] tmpRes = {temp};
    			SBMath.lMult(aBuffer2, blindFactor, tmpRes);
    			temp = tmpRes[0];
    		}

    		{
    			final TLInt[] temp_3 = {aBuffer2};
    			SBMath.lModEx(temp, modulus, temp_3);
    			aBuffer2 = temp_3[0];
    		}

    		{
    			final TLInt[] result_4 = {result};
    			SBMath.lmModPower(
    					aBuffer2,
    					privExp, 
    					modulus,
    					result_4,
    					new TSBMathProgressFunc(),
    					null,
    					false);
    			result = result_4[0];
    		}

    		// remove the blinding
    		{
    			final TLInt[] inOutParam = {temp};
				SBMath.lMult(result, blindFactorInv, inOutParam);
    			temp = inOutParam[0];
    		}

    		{
    			final int[] resLen = new int[1];
    			final TLInt[] inOutParam = {result};
				SBMath.lModEx(temp, modulus, inOutParam);
    			result = inOutParam[0];

				final int length = SBMath.lLength(result);
				index = 2;
				resLen[0] = length << 2;
    			final byte[][] output_5 = new byte[1][];
    			output_5[0] = SBBufferUtils.newByteArray(resLen[0]);

    			SBMath.lIntToPointer(result, output_5, resLen);
    			decrypted = output_5[0];
    			decryptedSize = resLen[0];
    		}
    	}
    	finally {
    		SBMath.lDestroy(new TLInt[] {aBuffer2});
    		SBMath.lDestroy(new TLInt[] {privExp});
    		SBMath.lDestroy(new TLInt[] {modulus});
    		SBMath.lDestroy(new TLInt[] {result});
    		SBMath.lDestroy(new TLInt[] {blindFactor});
    		SBMath.lDestroy(new TLInt[] {blindFactorInv});
    		SBMath.lDestroy(new TLInt[] {temp});
    	}

		byte[] block = (byte[]) ArrayHelper.copyArray(decrypted, new byte[decryptedSize], false, true);

		if (decryptedSize < 2) {
			return res;
		}

		// size of the modulus without its leading zeros
		final int len0 = aModulus != null ? aModulus.length : 0;
		int offset;
		for (offset = 0; offset < len0 && (aModulus[offset] & 0xff) == 0; offset++) {
		}
		final int newSize = len0 - offset;

		if (newSize < decryptedSize) {
			SBBufferUtils.sbMove(block, decryptedSize - newSize, block, 0, newSize);
			block = (byte[]) ArrayHelper.copyArray(block, new byte[newSize], false, true);
		}

		if (newSize > decryptedSize) {
			block = (byte[]) ArrayHelper.copyArray(block, new byte[newSize], false, true);
			final int delta = newSize - decryptedSize;
			SBBufferUtils.sbMove(block, 0, block, delta, decryptedSize);
			ArrayHelper.fillByte(block, delta, (byte)0);
		}

		final int first = block[0] & 0xff;
		if (first != 0x60 || (block[block.length - 1] & 0xff) != 0xbc) {
			if (first == 0) {
				final int blockType = block[1] & 0xff;
				// PKCS #1 v1.5 block type 2 or 1
				if (blockType == 2 || blockType == 1) {
					while (block.length > index && (block[index] & 0xff) != 0) {
						index++;
					}

					// the separator must be present and the padding string at least eight bytes long
					if (index >= block.length || index < 10) {
						return res;
					}

					final int outLen = block.length - index - 1;
					if (outLen > aOutputSize[0]) {
						aOutputSize[0] = outLen;
						return res;
					}

					SBBufferUtils.sbMove(block, index + 1, aOutput[0], 0, outLen);
					aOutputSize[0] = outLen;
					return true;
				}
			}
			return res;
		}

		int start = 1;
		while (block.length > start && (block[start] & 0xff) == 0) {
			start++;
		}

		if (block.length - start < 10) {
			return res;
		}

		start += 9;
		SBBufferUtils.sbMove(block, start, aOutput[0], 0, block.length - start - 1);
		aOutputSize[0] = block.length - start - 1;
		return true;
    }

    // RSAES-OAEP decryption with the private key given as an ASN.1 blob
    public static final boolean decryptOAEP(
    		byte[] aEncryptedValue, 
    		int eo, 
    		int es, 
    		byte[] aKeyBlob, 
    		int ko, 
    		int ks, 
    		byte[] aLabel, 
    		int lo, 
    		int ls, 
    		int aHashAlgorithm, 
    		byte[][] aOutput, 
    		int oo, 
    		int[] aOutputSize, 
    		TElRSAAntiTimingParams aAntiTimingParams)
    {
    	boolean res = false;

    	byte[] modulus = new byte[0];
    	byte[] publicExponent = new byte[0];
    	byte[] privateExponent = new byte[0];

    	final int hash_length = SBUtils.getDigestSizeBits(aHashAlgorithm);
    	if (hash_length == -1) {
    		return res; // unknown hash algorithm
    	}

    	final int hLen = hash_length >>> 3;

    	// the first pass only reports the sizes of the key fields
    	final byte[] keyBlob = SBBufferUtils.cloneArray(aKeyBlob, ko, ks);
    	final byte[][] modulusPtr = {modulus};
    	final int[] modulusSizePtr = {0};
    	final byte[][] publicExponentPtr = {publicExponent};
    	final int[] publicExponentSizePtr = {0};
    	final byte[][] privateExponentPtr = {privateExponent};
    	final int[] privateExponentSizePtr = {0};
    	decodePrivateKey(keyBlob, modulusPtr, modulusSizePtr, publicExponentPtr, publicExponentSizePtr, privateExponentPtr, privateExponentSizePtr);
    	modulus = modulusPtr[0];
    	final int modulusSize = modulusSizePtr[0];
    	publicExponent = publicExponentPtr[0];
    	final int publicExponentSize = publicExponentSizePtr[0];
    	privateExponent = privateExponentPtr[0];
    	final int privateExponentSize = privateExponentSizePtr[0];

    	if (modulusSize <= 0 || publicExponentSize <= 0 || privateExponentSize <= 0) {
    		return res;
    	}

    	int minSize = hLen << 1;
    	final int maxOutputSize = modulusSize - minSize - 2;
    	if (maxOutputSize > aOutputSize[0]) {
    		aOutputSize[0] = maxOutputSize;
    		return res;
    	}

    	modulus = (byte[]) ArrayHelper.copyArray(modulus, new byte[modulusSize], false, true);
    	publicExponent = (byte[]) ArrayHelper.copyArray(publicExponent, new byte[publicExponentSize], false, true);
    	privateExponent = (byte[]) ArrayHelper.copyArray(privateExponent, new byte[privateExponentSize], false, true);

    	final byte[] keyBlob2 = SBBufferUtils.cloneArray(aKeyBlob, ko, ks);
    	final byte[][] modulusPtr2 = {modulus};
    	final int[] modulusSizePtr2 = {modulusSize};
    	final byte[][] publicExponentPtr2 = {publicExponent};
    	final int[] publicExponentSizePtr2 = {publicExponentSize};
    	final byte[][] privateExponentPtr2 = {privateExponent};
    	decodePrivateKey(keyBlob2, modulusPtr2, modulusSizePtr2, publicExponentPtr2, publicExponentSizePtr2, privateExponentPtr2, new int[] {privateExponentSize});
    	final byte[] modulus2 = modulusPtr2[0];
    	int k = modulusSizePtr2[0];

    	// k is the octet length of the modulus without its leading zeros
    	for (int i = 0; k > 0 && (modulus2[i] & 0xff) == 0; i++, k--) {
    	}

    	minSize += 2;
    	if (minSize > k) {
    		return res;
    	}

    	// decrypt C, obtaining the encoded message EM
    	final int[] emSize = new int[1];
    	final int maxEmSize = k - 1;
    	emSize[0] = ((maxEmSize >>> 2) + 1 << 2) + 1;
    	final byte[] em = SBBufferUtils.newByteArray(emSize[0]);
    	performExponentiation(aKeyBlob, ko, ks, aEncryptedValue, eo, es, em, 0, emSize, aAntiTimingParams);
    	int emLength = emSize[0];
    	int emOffset;
    	if (emLength <= 0 || (em[0] & 0xff) != 0) {
    		emOffset = 0;
    	}
    	else {
    		emLength--;
    		emOffset = 1;
    	}

    	if (maxEmSize < emLength) {
    		return res;
    	}

    	// lHash = Hash(L)
    	final TElHashFunction hashFunction = new TElHashFunction(aHashAlgorithm, (TElCustomCryptoProvider) null);
    	hashFunction.update(aLabel, lo, ls);
    	final byte[] lHash = hashFunction.finish();
    	final Object[] freeHolder = {hashFunction};
    	SBUtils.freeAndNil(freeHolder);

    	// separate EM into maskedSeed and maskedDB
    	final byte[] lSeed = SBBufferUtils.newByteArray(hLen);
    	SBBufferUtils.sbMove(em, emOffset, lSeed, 0, hLen);
    	final byte[] lDB = SBBufferUtils.newByteArray(k - hLen - 1);
    	SBBufferUtils.sbMove(em, emOffset + hLen, lDB, 0, lDB.length);

    	// seed = maskedSeed ^ MGF(maskedDB, hLen)
    	final byte[] seedMask = mgf1(lDB, 0, lDB.length, hLen, aHashAlgorithm);
    	for (int i = 0; i <= hLen - 1; i++) {
    		lSeed[i] = (byte)((seedMask[i] & 0xff ^ lSeed[i] & 0xff) & 0xff);
    	}

    	// DB = maskedDB ^ MGF(seed, k - hLen - 1)
    	final byte[] dbMask = mgf1(lSeed, 0, hLen, lDB.length, aHashAlgorithm);
    	for (int i = 0; i <= lDB.length - 1; i++) {
    		lDB[i] = (byte)((dbMask[i] & 0xff ^ lDB[i] & 0xff) & 0xff);
    	}

    	final byte[] lNew = SBBufferUtils.newByteArray(hLen);
    	SBBufferUtils.sbMove(lDB, 0, lNew, 0, hLen);

    	if (!SBBufferUtils.compareMem(lNew, 0, lHash, 0, hLen)) {
    		return res;
    	}

    	// skip the zero padding PS up to the 0x01 separator
    	int rest = lDB.length - hLen;
    	int index = hLen;
    	while (rest > 0 && (lDB[index] & 0xff) == 0) {
    		index++;
    		rest--;
    	}

    	if (rest != 0 && (lDB[index] & 0xff) == 1) {
    		aOutputSize[0] = rest - 1;
    		SBBufferUtils.sbMove(lDB, index + 1, aOutput[0], oo, aOutputSize[0]);
    		res = true;
    	}

    	return res;
    }

    // Writes the RSA private key fields as an ASN.1 sequence of integers, preceded by version 0
    public static final boolean encodePrivateKey(
    		byte[] aModulus,
    		byte[] aPublicExponent,
    		byte[] aPrivateExponent,
    		byte[] aPrime1,
    		byte[] aPrime2,
    		byte[] aExponent1,
    		byte[] aExponent2,
    		byte[] aCoefficient,
    		byte[][] aOutput,
    		int[] aOutputSize)
    {
    	final TElASN1ConstrainedTag tag = TElASN1ConstrainedTag.createInstance();
    	final TElASN1SimpleTag versionTag = (TElASN1SimpleTag) TaggedFields.addTaggedField(tag, (byte) 48, false);
    	versionTag.setTagId((byte) 2);
    	final byte[] version = SBBufferUtils.getByteArrayFromByte((byte) 0);
    	versionTag.setContent(version);
    	final byte[][] versionPtr = new byte[1][];
    	versionPtr[0] = version;
    	SBUtils.releaseArray(versionPtr);

    	boolean res;
    	try {
    		SBASN1Tree.asymWriteInteger((TElASN1SimpleTag) tag.getField(tag.addField(false)), aModulus);
    		SBASN1Tree.asymWriteInteger((TElASN1SimpleTag) tag.getField(tag.addField(false)), aPublicExponent);
    		SBASN1Tree.asymWriteInteger((TElASN1SimpleTag) tag.getField(tag.addField(false)), aPrivateExponent);
    		SBASN1Tree.asymWriteInteger((TElASN1SimpleTag) tag.getField(tag.addField(false)), aPrime1);
    		SBASN1Tree.asymWriteInteger((TElASN1SimpleTag) tag.getField(tag.addField(false)), aPrime2);
    		SBASN1Tree.asymWriteInteger((TElASN1SimpleTag) tag.getField(tag.addField(false)), aExponent1);
    		SBASN1Tree.asymWriteInteger((TElASN1SimpleTag) tag.getField(tag.addField(false)), aExponent2);
    		SBASN1Tree.asymWriteInteger((TElASN1SimpleTag) tag.getField(tag.addField(false)), aCoefficient);

    		final byte[][] aOutputPtr = new byte[1][];
    		aOutputPtr[0] = aOutput[0];
    		final int[] aOutputSizePtr = {aOutputSize[0]};
    		res = tag.saveToBuffer(aOutputPtr, aOutputSizePtr);
    		aOutput[0] = aOutputPtr[0];
    		aOutputSize[0] = aOutputSizePtr[0];
    	}
    	finally {
    		final Object[] freeHolder = {tag};
    		SBUtils.freeAndNil(freeHolder);
    	}
    	return res;
    }

    public static final boolean encrypt(
    		byte[] aBuffer,
    		byte[] aModulus,
    		byte[] aPublicExponent,
    		byte[][] aOutput,
    		int[] aOutputSize)
    {
    	boolean res = false;
    	int index = 0;
    	int size = 0;
    	size = aModulus != null ? aModulus.length : 0;

    	// Drop leading zeros
    	index = 0;
    	while (size > 0 && (aModulus[index]& 0xFF) == 0) {
    		index++;
    		size--;
    	}

    	if ((aBuffer != null ? aBuffer.length : 0) > size - 11/* PKCS #1 */) {
    		aOutputSize[0] = 0;
    		return res;
    	}

    	if ((aModulus != null ? aModulus.length : 0) > aOutputSize[0]) {
    		aOutputSize[0] = aModulus != null ? aModulus.length : 0;
    		return res;
    	}

    	final int mbound = aBuffer != null ? aBuffer.length : 0;
    	final byte[] m = SBBufferUtils.newByteArray(size);
    	m[0] = (byte)0x00;
    	m[1] = 2;

    	index = 2;

    	while (m.length - mbound - 2 >= index) {
    		m[index] = (byte)(SBRandom.sbRndGenerate(255) + 1 & 0xFF);
    		index++;
    	} // we need non-zero random bytes

    	m[m.length - mbound - 1] = (byte)0x00;

    	SBBufferUtils.sbMove(aBuffer, 0, m, m.length - mbound, mbound);

    	final TLInt[] mexpHolder = new TLInt[1];
    	SBMath.lCreate(mexpHolder);
    	TLInt mexp = mexpHolder[0];
    	
    	final TLInt[] aPublicExponentHolder = new TLInt[1];
    	SBMath.lCreate(aPublicExponentHolder);
    	TLInt aPublicExponent2 = aPublicExponentHolder[0];

    	final TLInt[] aModulusHolder = new TLInt[1];
    	SBMath.lCreate(aModulusHolder);
    	TLInt aModulus2 = aModulusHolder[0];

    	final TLInt[] tmpHolder = new TLInt[1];
    	SBMath.lCreate(tmpHolder);
    	TLInt tmp = tmpHolder[0];

    	{
    		final TLInt[] mexpHolderPtr = {mexp};
			SBMath.pointerToLInt(mexpHolderPtr, m, m.length);
    		mexp = mexpHolderPtr[0];
    	}
    	{
    		final TLInt[] aPublicExponentHolderPtr = {aPublicExponent2};
			SBMath.pointerToLInt(aPublicExponentHolderPtr, aPublicExponent, aPublicExponent != null ? aPublicExponent.length : 0);
    		aPublicExponent2 = aPublicExponentHolderPtr[0];
    	}
    	{
    		final TLInt[] aModulusHolderPtr = {aModulus2};
			SBMath.pointerToLInt(aModulusHolderPtr, aModulus, aModulus != null ? aModulus.length : 0);
    		aModulus2 = aModulusHolderPtr[0];
    	}

    	{
    		final TLInt[] tmpRes = {tmp};
    		SBMath.lmModPower(
    				mexp,
    				aPublicExponent2,
    				aModulus2,
    				tmpRes,
    				new TSBMathProgressFunc(),
    				null,
    				false);
    		tmp = tmpRes[0];
    	}
    	{
    		final byte[][] aOutputPtr = new byte[1][];
    		aOutputPtr[0] = aOutput[0];
    		final int[] aOutputSizePtr = new int[1];
    		aOutputSizePtr[0] = aOutputSize[0];
    		SBMath.lIntToPointerTrunc(tmp, aOutputPtr, aOutputSizePtr);
    		aOutput[0] = aOutputPtr[0];
    		aOutputSize[0] = aOutputSizePtr[0];
    	}

    	SBMath.lDestroy(new TLInt[] {mexp});
    	SBMath.lDestroy(new TLInt[] {aPublicExponent2});
    	SBMath.lDestroy(new TLInt[] {aModulus2});
    	SBMath.lDestroy(new TLInt[] {tmp});

    	res = true;
    	return res;
    }
}
