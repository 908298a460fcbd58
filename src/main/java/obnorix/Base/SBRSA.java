/*
 * Static RSA helpers over the TLInt big integers of SBMath. They cover key generation (from
 * lGenPrime primes or from the platform KeyPairGenerator), PKCS#1 v1.5 block type 1 and 2 padding,
 * OAEP and PSS encoding, and ASN.1 encoding and decoding of public and private keys through
 * TElASN1ConstrainedTag. Byte buffers and lengths travel in one-element arrays (byte[][] and
 * int[]) so a callee can hand back a replaced array and a length. Many methods answer a too-small
 * capacity by writing the needed size into the int slot and returning false. Private-key users
 * call decodePrivateKey twice: first with zero capacities to learn the field sizes, then with
 * arrays of exactly those sizes. Exponentiations may be blinded with a pair from
 * TElRSAAntiTimingParams, and TLInt values created by a method are passed to lDestroy before it
 * returns normally.
 */
package obnorix.Base;
import app.crypto.support.ArrayHelper;

import app.crypto.support.DestructibleObject;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPublicKey;
import obnorix.Base.TaggedFields;

/**
 * RSA key generation, raw modular exponentiation, block-type-1 and PSS signing, and signature
 * validation, built on TLInt arithmetic.
 *
 * Base methods for RSA operations
 *
 * Implements the RSA algorithm.
 * The RSA public-key cryptosystem.
 *
 * These are static RSA helpers working on TLInt big integers. Each method creates its own TLInt
 * values and destroys them before returning.
 */
public final class SBRSA {
	
	/**
	 * Package-visible and not final; the static block below stores one zero byte in it, the same
	 * content that generateZeroTagContent holds.
	 */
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
    	// res first holds the outcome of the capacity checks; it is returned only after all three
    	// sizes have been written back to the caller.
    	boolean res = false;

    	// The parsed tree is released in the finally block on every exit, including the early
    	// return from inside the field-type loop.
    	final TElASN1ConstrainedTag tag = TElASN1ConstrainedTag.createInstance();
    	try {
    		// The blob must parse, hold at least one top-level element, and that first element
    		// must be constructed with tag 48 (an ASN.1 SEQUENCE). Elements after the first are
    		// not looked at.
    		if (tag.loadFromBuffer(aData) && tag.getCount() >= 1
    				&& (tag.getField(0).getTagId() & 0xFF) == 48
    				&& tag.getField(0).getIsConstrained()) {
    			final TElASN1ConstrainedTag sequence = (TElASN1ConstrainedTag)tag.getField(0);
    			// Accepts 4 to 9 fields, so both the short form written by the three-component
    			// encodePrivateKey (version, n, e, d) and the nine-field CRT form decode here.
    			// Only fields 0 to 3 are read.
    			if (sequence.getCount() >= 4 && sequence.getCount() <= 9) {
    				// every field has to be a simple INTEGER
    				final int last = sequence.getCount() - 1;
    				if (last >= 0) {
    					int i = -1;
    					// The do-while visits indexes 0 through last. The first field that is not
    					// a primitive INTEGER (tag 2) returns false before any size is reported.
    					do {
    						i++;
    						if ((sequence.getField(i).getTagId() & 0xFF) != 2 || sequence.getField(i).getIsConstrained()) {
    							return false;
    						}
    					} while (last > i);
    				}
    				// The version must be exactly one zero byte. Any other version falls through
    				// to return false with the caller's sizes unchanged.
    				final byte[] version = ((TElASN1SimpleTag)sequence.getField(0)).getContent();
    				if (version != null && version.length == 1 && (version[0] & 0xFF) == 0) {
    					final byte[] field1Content = ((TElASN1SimpleTag)sequence.getField(1)).getContent();
    					final int n1 = field1Content != null ? field1Content.length : 0;
    					// A null content counts as length 0. Once one capacity check fails, the
    					// later checks are skipped, but all three lengths are still reported
    					// below.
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

    					// Sizes are written whether or not res is true. A call with all capacities
    					// at 0 therefore acts as a size query, which decryptOAEP,
    					// validateSignature, signPSS and isValidKey use before allocating buffers.
    					final byte[] field1Content2 = ((TElASN1SimpleTag)sequence.getField(1)).getContent();
    					aModulusSize[0] =  field1Content2 != null ? field1Content2.length : 0;
    					final byte[] field2Content2 = ((TElASN1SimpleTag)sequence.getField(2)).getContent();
    					aPublicExponentSize[0] =  field2Content2 != null ? field2Content2.length : 0;
    					final byte[] field3Content2 = ((TElASN1SimpleTag)sequence.getField(3)).getContent();
    					aPrivateExponentSize[0] =  field3Content2 != null ? field3Content2.length : 0;

    					// Nothing is copied unless every buffer was large enough. In that case the
    					// caller sees the true sizes together with false.
    					if (!res) {
    						return res;
    					}

    					// sbMove copies into the arrays already sitting in the caller's slots;
    					// those slots are not replaced, so each array must hold at least the size
    					// just reported.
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
			// freeAndNil takes its object through a one-element Object array, the same
			// by-reference style used for TLInt and byte buffers throughout the class.
			final Object[] freeHolder1 = {tag};
			SBUtils.freeAndNil(freeHolder1);
			@SuppressWarnings("unused")
			final TElASN1ConstrainedTag tag_2 = (TElASN1ConstrainedTag) freeHolder1[0];
    	}
    }

    /**
     * Plain-exponent private-key decryption. The input is blinded, raised to aPrivateExponent
     * modulo aModulus and unblinded, then the result is right-aligned to the modulus length and
     * its padding removed. aOutputSize[0] is the capacity on entry and the plaintext length on
     * success; the text is copied to aOutput[0] from index 0.
     */
    public static final boolean decrypt(
    		byte[] aBuffer,
    		byte[] aModulus,
    		byte[] aPrivateExponent,
    		byte[][] aOutput,
    		int[] aOutputSize,
    		TElRSAAntiTimingParams aAntiTimingParams)
    {
    	boolean res = false;

    	// The capacity is compared with the full modulus array length, leading zeros included. If
    	// it is too small, that length is reported and false returned before any TLInt is created.
    	if ((aModulus != null ? aModulus.length : 0) > aOutputSize[0]) {
    		aOutputSize[0] = aModulus != null ? aModulus.length : 0;
    		return res;
    	}

    	// Seven working TLInts. The finally block destroys all of them even when an exception
    	// leaves the try.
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

    		// Without anti-timing parameters, getNextBlindingPair is not called, and blindFactor
    		// and blindFactorInv take part in the arithmetic exactly as lCreate left them.
    		if (aAntiTimingParams != null) {
    			aAntiTimingParams.getNextBlindingPair(blindFactor, blindFactorInv);
    		}

    		// blind the input
    		{
    			// temp = input * blindFactor; the next step reduces it modulo the modulus back
    			// into aBuffer2, which then goes into the exponentiation.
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
    			// result = blinded input raised to the private exponent modulo the modulus. A
    			// fresh progress function and a null object are passed, with the last flag off.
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
    			// The blinded result is multiplied by the inverse factor, then reduced modulo the
    			// modulus into result, which undoes the blinding.
    			final TLInt[] inOutParam = {temp};
				SBMath.lMult(result, blindFactorInv, inOutParam);
    			temp = inOutParam[0];
    		}

    		{
    			final int[] resLen = new int[1];
    			final TLInt[] inOutParam = {result};
				SBMath.lModEx(temp, modulus, inOutParam);
    			result = inOutParam[0];

				// lLength counts TLInt digits. Shifting by 2 sizes the byte buffer at four bytes
				// per digit: a 64-digit result gives a 256-byte buffer.
				final int length = SBMath.lLength(result);
				// index is set to 2 so that the later search for the zero separator starts right
				// after the two header bytes.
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

		// Keeps only the decryptedSize bytes that lIntToPointer reported writing.
		byte[] block = (byte[]) ArrayHelper.copyArray(decrypted, new byte[decryptedSize], false, true);

		// A block of fewer than two bytes cannot hold the header that the checks below read.
		if (decryptedSize < 2) {
			return res;
		}

		// size of the modulus without its leading zeros
		final int len0 = aModulus != null ? aModulus.length : 0;
		int offset;
		for (offset = 0; offset < len0 && (aModulus[offset] & 0xff) == 0; offset++) {
		}
		// newSize is the modulus length without leading zeros. For example, a 257-byte modulus
		// whose first byte is zero gives 256.
		final int newSize = len0 - offset;

		// A result longer than the modulus keeps only its last newSize bytes, which are the
		// low-order end of the big-endian value.
		if (newSize < decryptedSize) {
			SBBufferUtils.sbMove(block, decryptedSize - newSize, block, 0, newSize);
			block = (byte[]) ArrayHelper.copyArray(block, new byte[newSize], false, true);
		}

		// A shorter result is moved right by delta bytes and delta zero bytes are filled in front.
		// Byte 0 is then the top byte of a full newSize-byte block: a 254-byte result in a
		// 256-byte block gets two leading zeros.
		if (newSize > decryptedSize) {
			block = (byte[]) ArrayHelper.copyArray(block, new byte[newSize], false, true);
			final int delta = newSize - decryptedSize;
			SBBufferUtils.sbMove(block, 0, block, delta, decryptedSize);
			ArrayHelper.fillByte(block, delta, (byte)0);
		}

		// Blocks that start with 0x60 and end with 0xBC take the path after this if. Every other
		// block must start 00 01 or 00 02 to be accepted.
		final int first = block[0] & 0xff;
		if (first != 0x60 || (block[block.length - 1] & 0xff) != 0xbc) {
			if (first == 0) {
				final int blockType = block[1] & 0xff;
				// PKCS #1 v1.5 block type 2 or 1
				if (blockType == 2 || blockType == 1) {
					// Scans from index 2 for the first zero byte, which separates the padding from
					// the message.
					while (block.length > index && (block[index] & 0xff) != 0) {
						index++;
					}

					// the separator must be present and the padding string at least eight bytes long
					if (index >= block.length || index < 10) {
						return res;
					}

					// The message is everything after the separator. For example, a 256-byte block
					// with its separator at index 10 gives 256 - 10 - 1 = 245 bytes.
					final int outLen = block.length - index - 1;
					// A second size check, this time against the actual message length. The needed
					// length is reported and aOutput is left untouched.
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

		// In the 0x60 layout, zero bytes after byte 0 are skipped, nine more bytes are dropped,
		// and the final byte is left out of the output.
		int start = 1;
		while (block.length > start && (block[start] & 0xff) == 0) {
			start++;
		}

		// Fewer than ten bytes after the skipped zeros leave nothing to extract.
		if (block.length - start < 10) {
			return res;
		}

		// Worked example: a 256-byte block with a nonzero byte 1 gives start 1 + 9 = 10 and an
		// output length of 256 - 10 - 1 = 245. This path does not compare that length with
		// aOutputSize.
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

    	// The digest size comes back in bits, or -1 for an algorithm the library does not know.
    	final int hash_length = SBUtils.getDigestSizeBits(aHashAlgorithm);
    	if (hash_length == -1) {
    		return res; // unknown hash algorithm
    	}

    	// hLen is the digest length in bytes: a 256-bit digest gives 32.
    	final int hLen = hash_length >>> 3;

    	// the first pass only reports the sizes of the key fields
    	final byte[] keyBlob = SBBufferUtils.cloneArray(aKeyBlob, ko, ks);
    	// Each key field gets an empty array and a zero capacity, so the decode below fills only
    	// the size slots.
    	final byte[][] modulusPtr = {modulus};
    	final int[] modulusSizePtr = {0};
    	final byte[][] publicExponentPtr = {publicExponent};
    	final int[] publicExponentSizePtr = {0};
    	final byte[][] privateExponentPtr = {privateExponent};
    	final int[] privateExponentSizePtr = {0};
    	// The boolean result is not needed in this pass; only the reported sizes are used.
    	decodePrivateKey(keyBlob, modulusPtr, modulusSizePtr, publicExponentPtr, publicExponentSizePtr, privateExponentPtr, privateExponentSizePtr);
    	modulus = modulusPtr[0];
    	final int modulusSize = modulusSizePtr[0];
    	publicExponent = publicExponentPtr[0];
    	final int publicExponentSize = publicExponentSizePtr[0];
    	privateExponent = privateExponentPtr[0];
    	final int privateExponentSize = privateExponentSizePtr[0];

    	// A blob that fails to parse leaves every size at zero, so this check also catches
    	// malformed keys.
    	if (modulusSize <= 0 || publicExponentSize <= 0 || privateExponentSize <= 0) {
    		return res;
    	}

    	// The largest OAEP message is modulusSize - 2*hLen - 2, counted on the modulus field with
    	// any leading zero. For example, 257 - 64 - 2 = 191 for a 257-byte field and a 32-byte
    	// digest. The caller's capacity must reach this bound even when the real message is
    	// shorter.
    	int minSize = hLen << 1;
    	final int maxOutputSize = modulusSize - minSize - 2;
    	if (maxOutputSize > aOutputSize[0]) {
    		aOutputSize[0] = maxOutputSize;
    		return res;
    	}

    	// The three arrays are sized exactly to the reported lengths, so the second pass can copy
    	// into them.
    	modulus = (byte[]) ArrayHelper.copyArray(modulus, new byte[modulusSize], false, true);
    	publicExponent = (byte[]) ArrayHelper.copyArray(publicExponent, new byte[publicExponentSize], false, true);
    	privateExponent = (byte[]) ArrayHelper.copyArray(privateExponent, new byte[privateExponentSize], false, true);

    	final byte[] keyBlob2 = SBBufferUtils.cloneArray(aKeyBlob, ko, ks);
    	final byte[][] modulusPtr2 = {modulus};
    	final int[] modulusSizePtr2 = {modulusSize};
    	final byte[][] publicExponentPtr2 = {publicExponent};
    	final int[] publicExponentSizePtr2 = {publicExponentSize};
    	final byte[][] privateExponentPtr2 = {privateExponent};
    	// Second pass with real buffers; its result is not checked, and only modulus2 and its size
    	// are read afterwards.
    	decodePrivateKey(keyBlob2, modulusPtr2, modulusSizePtr2, publicExponentPtr2, publicExponentSizePtr2, privateExponentPtr2, new int[] {privateExponentSize});
    	final byte[] modulus2 = modulusPtr2[0];
    	// k starts at the modulus field length, and the loop strips leading zeros to get the octet
    	// length OAEP works with.
    	int k = modulusSizePtr2[0];

    	// k is the octet length of the modulus without its leading zeros
    	for (int i = 0; k > 0 && (modulus2[i] & 0xff) == 0; i++, k--) {
    	}

    	// minSize becomes 2*hLen + 2, the smallest k that leaves room for lHash, the 0x01
    	// separator and the seed.
    	minSize += 2;
    	if (minSize > k) {
    		return res;
    	}

    	// decrypt C, obtaining the encoded message EM
    	final int[] emSize = new int[1];
    	final int maxEmSize = k - 1;
    	// Capacity for the decrypted value: k - 1 rounded up past a multiple of four, plus one.
    	// For k = 256 this is ((255 >>> 2) + 1) * 4 + 1 = 257.
    	emSize[0] = ((maxEmSize >>> 2) + 1 << 2) + 1;
    	final byte[] em = SBBufferUtils.newByteArray(emSize[0]);
    	// CRT exponentiation with the whole key blob. On return, emSize[0] holds the number of
    	// bytes written into em.
    	performExponentiation(aKeyBlob, ko, ks, aEncryptedValue, eo, es, em, 0, emSize, aAntiTimingParams);
    	int emLength = emSize[0];
    	int emOffset;
    	// A single leading zero byte of EM is skipped, so emOffset then points at the masked seed.
    	if (emLength <= 0 || (em[0] & 0xff) != 0) {
    		emOffset = 0;
    	}
    	else {
    		emLength--;
    		emOffset = 1;
    	}

    	// After that zero is dropped, EM may not exceed k - 1 bytes.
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
    	// The first hLen bytes after emOffset are the masked seed.
    	SBBufferUtils.sbMove(em, emOffset, lSeed, 0, hLen);
    	// The masked DB holds k - hLen - 1 bytes: 223 for k = 256 and hLen = 32.
    	final byte[] lDB = SBBufferUtils.newByteArray(k - hLen - 1);
    	SBBufferUtils.sbMove(em, emOffset + hLen, lDB, 0, lDB.length);

    	// seed = maskedSeed ^ MGF(maskedDB, hLen)
    	final byte[] seedMask = mgf1(lDB, 0, lDB.length, hLen, aHashAlgorithm);
    	// XORs the seed mask into the masked seed byte by byte, leaving the seed.
    	for (int i = 0; i <= hLen - 1; i++) {
    		lSeed[i] = (byte)((seedMask[i] & 0xff ^ lSeed[i] & 0xff) & 0xff);
    	}

    	// DB = maskedDB ^ MGF(seed, k - hLen - 1)
    	final byte[] dbMask = mgf1(lSeed, 0, hLen, lDB.length, aHashAlgorithm);
    	// XORs the DB mask, derived from the recovered seed, into the masked DB, leaving DB =
    	// lHash || PS || 01 || message.
    	for (int i = 0; i <= lDB.length - 1; i++) {
    		lDB[i] = (byte)((dbMask[i] & 0xff ^ lDB[i] & 0xff) & 0xff);
    	}

    	// Copies the first hLen bytes of the unmasked DB for comparison with lHash.
    	final byte[] lNew = SBBufferUtils.newByteArray(hLen);
    	SBBufferUtils.sbMove(lDB, 0, lNew, 0, hLen);

    	// A mismatch returns false and leaves aOutputSize and aOutput unchanged.
    	if (!SBBufferUtils.compareMem(lNew, 0, lHash, 0, hLen)) {
    		return res;
    	}

    	// skip the zero padding PS up to the 0x01 separator
    	int rest = lDB.length - hLen;
    	// rest counts the DB bytes after lHash that are still to be scanned: 223 - 32 = 191 in the
    	// example above.
    	int index = hLen;
    	while (rest > 0 && (lDB[index] & 0xff) == 0) {
    		index++;
    		rest--;
    	}

    	// Only a 0x01 right after the zero padding is accepted. The message is the rest - 1 bytes
    	// that follow it, copied into aOutput[0] at index oo. If every remaining byte is zero,
    	// rest reaches 0 and the call fails.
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
    	// The SEQUENCE and its version field are set up before the try, so only the tree work
    	// inside the try is covered by the finally that frees the tag.
    	final TElASN1ConstrainedTag tag = TElASN1ConstrainedTag.createInstance();
    	// addTaggedField is given tag id 48 and returns a simple field. That field is retagged as
    	// INTEGER 2 and set to one zero byte, the version.
    	final TElASN1SimpleTag versionTag = (TElASN1SimpleTag) TaggedFields.addTaggedField(tag, (byte) 48, false);
    	versionTag.setTagId((byte) 2);
    	final byte[] version = SBBufferUtils.getByteArrayFromByte((byte) 0);
    	versionTag.setContent(version);
    	final byte[][] versionPtr = new byte[1][];
    	versionPtr[0] = version;
    	SBUtils.releaseArray(versionPtr);

    	boolean res;
    	try {
    		// Eight INTEGER fields are added in this fixed order; they land at the indexes 1 to 8
    		// that the nine-field decodePrivateKey reads back.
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
    		// saveToBuffer receives the caller's array and capacity through fresh holders. The
    		// array and length it leaves there are copied back, and its boolean becomes the
    		// result.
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

    /**
     * PKCS#1 v1.5 block type 2 encryption with a byte-array modulus and public exponent.
     * aOutputSize[0] is the capacity on entry and the ciphertext length afterwards.
     */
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
    	// Strips leading zero bytes of the modulus, so size becomes the block length actually
    	// used.
    	while (size > 0 && (aModulus[index]& 0xFF) == 0) {
    		index++;
    		size--;
    	}

    	// At least 11 bytes of the block go to header, padding and separator: a 256-byte modulus
    	// allows up to 245 message bytes. This failure sets the size slot to 0 instead of a needed
    	// size.
    	if ((aBuffer != null ? aBuffer.length : 0) > size - 11/* PKCS #1 */) {
    		aOutputSize[0] = 0;
    		return res;
    	}

    	// The capacity is checked against the full modulus array length, leading zeros included.
    	// If it is too short, that length is reported.
    	if ((aModulus != null ? aModulus.length : 0) > aOutputSize[0]) {
    		aOutputSize[0] = aModulus != null ? aModulus.length : 0;
    		return res;
    	}

    	final int mbound = aBuffer != null ? aBuffer.length : 0;
    	// The block is laid out as 00 02, random padding, 00, then the message.
    	final byte[] m = SBBufferUtils.newByteArray(size);
    	m[0] = (byte)0x00;
    	m[1] = 2;

    	index = 2;

    	// Indexes 2 through m.length - mbound - 2 get padding. With a 256-byte block and a
    	// 100-byte message, that is indexes 2 to 154, with the separator at 155 and the message at
    	// 156 to 255.
    	while (m.length - mbound - 2 >= index) {
    		m[index] = (byte)(SBRandom.sbRndGenerate(255) + 1 & 0xFF);
    		index++;
    	} // we need non-zero random bytes

    	// The zero separator comes right before the message. At the 245-byte limit, eight padding
    	// bytes (indexes 2 to 9) remain.
    	m[m.length - mbound - 1] = (byte)0x00;

    	// Copies the whole message into the tail of the block.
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
    		// tmp = block raised to the public exponent modulo the modulus.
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
    		// lIntToPointerTrunc receives the caller's array and capacity. The array and length it
    		// leaves in the holders are handed back to the caller.
    		SBMath.lIntToPointerTrunc(tmp, aOutputPtr, aOutputSizePtr);
    		aOutput[0] = aOutputPtr[0];
    		aOutputSize[0] = aOutputSizePtr[0];
    	}

    	// The four TLInts are released here in straight-line code rather than in a finally block.
    	SBMath.lDestroy(new TLInt[] {mexp});
    	SBMath.lDestroy(new TLInt[] {aPublicExponent2});
    	SBMath.lDestroy(new TLInt[] {aModulus2});
    	SBMath.lDestroy(new TLInt[] {tmp});

    	res = true;
    	return res;
    }

    /**
     * Generates a key through intExternalGenerate and loads modulus, public and private exponent,
     * both primes and the coefficient into the given TLInt objects through pointerToLInt.
     * exponent1 and exponent2 are generated but not loaded into any of them.
     */
    public static final boolean externalGenerate(int numBits, TLInt N, TLInt E, TLInt D, TLInt P, TLInt Q, TLInt U) {
        boolean result = false;
        byte[] modulus = new byte[0];
        byte[] publicExponent = new byte[0];
        byte[] privateExponent = new byte[0];
        byte[] prime1 = new byte[0];
        byte[] prime2 = new byte[0];
        byte[] exponent1 = new byte[0];
        byte[] exponent2 = new byte[0];
        byte[] coefficient = new byte[0];
        try {
            byte[][] modulusRef = new byte[1][];
            // Each holder starts with an empty array in slot 0; intExternalGenerate replaces it
            // with the generated component.
            ArrayHelper.prepareSlot(modulusRef, 0);
            modulusRef[0] = modulus;
            byte[][] publicExponentRef = new byte[1][];
            ArrayHelper.prepareSlot(publicExponentRef, 0);
            publicExponentRef[0] = publicExponent;
            byte[][] privateExponentRef = new byte[1][];
            ArrayHelper.prepareSlot(privateExponentRef, 0);
            privateExponentRef[0] = privateExponent;
            byte[][] prime1Ref = new byte[1][];
            ArrayHelper.prepareSlot(prime1Ref, 0);
            prime1Ref[0] = prime1;
            byte[][] prime2Ref = new byte[1][];
            ArrayHelper.prepareSlot(prime2Ref, 0);
            prime2Ref[0] = prime2;
            byte[][] exponent1Ref = new byte[1][];
            ArrayHelper.prepareSlot(exponent1Ref, 0);
            exponent1Ref[0] = exponent1;
            byte[][] exponent2Ref = new byte[1][];
            ArrayHelper.prepareSlot(exponent2Ref, 0);
            exponent2Ref[0] = exponent2;
            byte[][] coefficientRef = new byte[1][];
            ArrayHelper.prepareSlot(coefficientRef, 0);
            coefficientRef[0] = coefficient;
            // After this call, the eight locals take whatever arrays the holders contain.
            intExternalGenerate(numBits, modulusRef, publicExponentRef, privateExponentRef, prime1Ref, prime2Ref, exponent1Ref, exponent2Ref, coefficientRef);
            modulus = modulusRef[0];
            publicExponent = publicExponentRef[0];
            privateExponent = privateExponentRef[0];
            prime1 = prime1Ref[0];
            prime2 = prime2Ref[0];
            exponent1 = exponent1Ref[0];
            exponent2 = exponent2Ref[0];
            coefficient = coefficientRef[0];
            try {
                // Each caller TLInt is passed in a fresh one-element holder. Only the object the
                // holder started with is the caller's, so results reach the caller through that
                // object.
                SBMath.pointerToLInt(new TLInt[] { N }, modulus);
                SBMath.pointerToLInt(new TLInt[] { E }, publicExponent);
                SBMath.pointerToLInt(new TLInt[] { D }, privateExponent);
                SBMath.pointerToLInt(new TLInt[] { P }, prime1);
                SBMath.pointerToLInt(new TLInt[] { Q }, prime2);
                SBMath.pointerToLInt(new TLInt[] { U }, coefficient);
            } finally {
                // The finally releases all eight component arrays through releaseArrays, whether
                // or not the TLInt loading succeeded.
                byte[][] modulusSlot = new byte[1][];
                ArrayHelper.prepareSlot(modulusSlot, 0);
                modulusSlot[0] = modulus;
                byte[][] publicExponentSlot = new byte[1][];
                ArrayHelper.prepareSlot(publicExponentSlot, 0);
                publicExponentSlot[0] = publicExponent;
                byte[][] privateExponentSlot = new byte[1][];
                ArrayHelper.prepareSlot(privateExponentSlot, 0);
                privateExponentSlot[0] = privateExponent;
                byte[][] prime1Slot = new byte[1][];
                ArrayHelper.prepareSlot(prime1Slot, 0);
                prime1Slot[0] = prime1;
                byte[][] prime2Slot = new byte[1][];
                ArrayHelper.prepareSlot(prime2Slot, 0);
                prime2Slot[0] = prime2;
                byte[][] exponent1Slot = new byte[1][];
                ArrayHelper.prepareSlot(exponent1Slot, 0);
                exponent1Slot[0] = exponent1;
                byte[][] exponent2Slot = new byte[1][];
                ArrayHelper.prepareSlot(exponent2Slot, 0);
                exponent2Slot[0] = exponent2;
                byte[][] coefficientSlot = new byte[1][];
                ArrayHelper.prepareSlot(coefficientSlot, 0);
                coefficientSlot[0] = coefficient;
                SBUtils.releaseArrays(modulusSlot, publicExponentSlot, privateExponentSlot, prime1Slot, prime2Slot, exponent1Slot, exponent2Slot, coefficientSlot);
            }
            result = true;
        } catch (Exception e) {
            if (SBBaseClasses.defaultExceptionHandler(e, "")) throw e;
        }
        return result;
    }

    /**
     * Builds a key from two lGenPrime primes and leaves n, e = 65537, d, the primes and U in the
     * caller's TLInt objects. Returns false at once if any of them is null.
     */
    public static final boolean generate(int keyLength, TLInt N, TLInt E, TLInt D, TLInt P, TLInt Q, TLInt U) {
        boolean result = false;

        if ((N == null) || (E == null) || (D == null) || (P == null)
                || (Q == null) || (U == null))
            return result;

        TLInt[] created = new TLInt[1];
        SBMath.lCreate(created);
        TLInt phi = created[0];
        created = new TLInt[1];
        SBMath.lCreate(created);
        TLInt DMP1 = created[0];
        created = new TLInt[1];
        SBMath.lCreate(created);
        TLInt DMQ1 = created[0];
        created = new TLInt[1];
        SBMath.lCreate(created);
        TLInt help = created[0];
        // len is the size argument for each prime: keyLength >>> 6, so 32 for a 2048-bit key.
        int len = keyLength >>> 6;

        try {
            SBMath.lGenPrime(P, len, true, new TSBMathProgressFunc(), null, false);
            SBMath.lGenPrime(Q, len, true, new TSBMathProgressFunc(), null, false);

            // If P is greater than Q, three lCopy calls through help exchange their values, so P
            // holds the smaller prime from here on.
            if (SBMath.lGreater(P, Q)) {
                TLInt[] helpr = new TLInt[] { help };
                SBMath.lCopy(helpr, P);
                help = helpr[0];
                helpr = new TLInt[] { P };
                SBMath.lCopy(helpr, Q);
                P = helpr[0];
                helpr = new TLInt[] { Q };
                SBMath.lCopy(helpr, help);
                Q = helpr[0];
            }

            TLInt[] nr = new TLInt[] { N };
            // N = P * Q.
            SBMath.lMult(P, Q, nr);
            N = nr[0];

            // phi is subtracted while still freshly created, then reused for the product
            TLInt[] dmpr = new TLInt[] { DMP1 };
            // DMP1 = P - phi and DMQ1 = Q - phi, taken while phi is still as lCreate left it. phi
            // is then overwritten with the product of the two.
            SBMath.lSub(P, phi, dmpr);
            DMP1 = dmpr[0];

            dmpr = new TLInt[] { DMQ1 };
            SBMath.lSub(Q, phi, dmpr);
            DMQ1 = dmpr[0];

            TLInt[] dr = new TLInt[] { phi };
            SBMath.lMult(DMP1, DMQ1, dr);
            phi = dr[0];

            // E is written directly as a one-digit TLInt holding 65537.
            E.Digits[0] = 65537;
            E.Length = 1;

            TLInt[] hr = new TLInt[] { help };
            // help receives lgcd's first output and D its second. The byte-array generate methods
            // also take that second output as the private exponent.
            SBMath.lgcd(E, phi, hr, new TLInt[] { D });
            help = hr[0];

            hr = new TLInt[] { help };
            // U receives the second output of lgcd on P and Q; help, a scratch value, takes the
            // first.
            SBMath.lgcd(P, Q, hr, new TLInt[] { U });
            help = hr[0];

            result = true;

        } finally {
            // The four temporaries are destroyed even when prime generation throws.
            SBMath.lDestroy(new TLInt[] { phi });
            SBMath.lDestroy(new TLInt[] { DMP1 });
            SBMath.lDestroy(new TLInt[] { DMQ1 });
            SBMath.lDestroy(new TLInt[] { help });
        }

        return result;
    }

    /**
     * Raw modular exponentiation on ranges of modulus, exponent and data, with optional blinding.
     * Output is written into outputData starting at offset. encryptOAEP, the range-based
     * decryptOAEP and verifyRSAVP1 all go through it.
     */
    public static final boolean performExponentiation(byte[] modulus, int moffset, int mlen, byte[] exponent, int eoffset, int elen, byte[] data, int doffset, int dlen, byte[] outputData, int offset, int[] outputLength, TElRSAAntiTimingParams params) {
        boolean result = false;

        // The capacity must reach mlen, the modulus range length including any leading zeros.
        // Otherwise mlen is reported and false returned without any arithmetic.
        if (outputLength[0] >= mlen) {
            TLInt[] created = new TLInt[1];
            SBMath.lCreate(created);
            TLInt DM = created[0];
            created = new TLInt[1];
            SBMath.lCreate(created);
            TLInt DE = created[0];
            created = new TLInt[1];
            SBMath.lCreate(created);
            TLInt N = created[0];
            created = new TLInt[1];
            SBMath.lCreate(created);
            TLInt C = created[0];
            created = new TLInt[1];
            SBMath.lCreate(created);
            TLInt bf = created[0];
            created = new TLInt[1];
            SBMath.lCreate(created);
            TLInt bfi = created[0];
            created = new TLInt[1];
            SBMath.lCreate(created);
            TLInt data1 = created[0];

        try {
            TLInt[] dr = new TLInt[] { DM };
            SBMath.pointerToLInt(dr, data, doffset, dlen);
            DM = dr[0];

            dr = new TLInt[] { DE };
            SBMath.pointerToLInt(dr, exponent, eoffset, elen);
            DE = dr[0];

            dr = new TLInt[] { N };
            SBMath.pointerToLInt(dr, modulus, moffset, mlen);
            N = dr[0];

            // With params null the blinding pair is not fetched, and bf and bfi enter the products
            // as lCreate left them.
            if (params != null) {
                params.getNextBlindingPair(bf, bfi);
            }

            dr = new TLInt[] { data1 };
            // data1 = data * bf; the next step reduces it modulo N back into DM.
            SBMath.lMult(DM, bf, dr);
            data1 = dr[0];

            dr = new TLInt[] { DM };
            SBMath.lModEx(data1, N, dr);
            DM = dr[0];

            dr = new TLInt[] { C };
            // C = blinded data raised to DE modulo N.
            SBMath.lmModPower(DM, DE, N, dr, new TSBMathProgressFunc(), null, false);
            C = dr[0];

            dr = new TLInt[] { data1 };
            // Multiplies by the inverse factor and reduces modulo N to remove the blinding.
            SBMath.lMult(C, bfi, dr);
            data1 = dr[0];

            dr = new TLInt[] { C };
            SBMath.lModEx(data1, N, dr);
            C = dr[0];

            // lIntToPointer writes at offset and reports the length it wrote. Any replacement
            // array it leaves in outRef is not passed back, so outputData must already be large
            // enough.
            byte[][] outRef = new byte[1][];
            ArrayHelper.prepareSlot(outRef, 0);
            outRef[0] = outputData;
            int[] _outLen = new int[] { outputLength[0] };
            SBMath.lIntToPointer(C, outRef, offset, _outLen);
            outputLength[0] = _outLen[0];

            result = true;

        } finally {
            SBMath.lDestroy(new TLInt[] { DM });
            SBMath.lDestroy(new TLInt[] { DE });
            SBMath.lDestroy(new TLInt[] { N });
            SBMath.lDestroy(new TLInt[] { C });
            SBMath.lDestroy(new TLInt[] { bf });
            SBMath.lDestroy(new TLInt[] { bfi });
            SBMath.lDestroy(new TLInt[] { data1 });
        }

        } else {
            outputLength[0] = mlen;
        }
        return result;
    }

    /**
     * PKCS#1 v1.5 block type 1 signature using a plain private exponent and optional blinding.
     * outputLength[0] is the capacity on entry and the signature length afterwards.
     */
    public static final boolean sign(byte[] data, byte[] modulus, byte[] exponent, byte[][] outputData, int[] outputLength, TElRSAAntiTimingParams params) {
        boolean result = false;
        int datalen = data != null ? data.length : 0;
        int modLen = modulus != null ? modulus.length : 0;

        // The capacity is compared with the full modulus array length before the block is built.
        if (outputLength[0] < modLen) {
            outputLength[0] = modLen;
            return result;
            }

        // leading zero bytes of the modulus do not count towards the block length
        int zeros;
        // The loop reads modulus[zeros] before comparing zeros with modLen. A precondition is
        // therefore that modulus is non-null and contains a nonzero byte.
        for (zeros = 0; (modulus[zeros] & 0xff) == 0 && zeros < modLen; zeros++) {}

        // len is the block length, which excludes the modulus's leading zero bytes.
        int len = modLen - zeros;
        char pad;
        byte [] buffer = SBBufferUtils.newByteArray( len );
        char padchar = (char) 0x00FF;
        int padlen;
        int coffset;
        TLInt res, C, modExp, modulus_LInt , bf, bfi, data1;

        // Eleven bytes of overhead: a 256-byte block holds at most 245 data bytes. This failure
        // sets outputLength to 0.
        if (len - datalen < 11)
        {
            outputLength[0] = 0;
            return result;
        }

        // coffset is where the data begins, right-aligned in the block.
        coffset = len - datalen;
        SBBufferUtils.sbMove( data, 0, buffer, coffset, datalen);

        // block type 1
        buffer[0] = 0;
        // The two header bytes 00 01 mark block type 1.
        buffer[1] = 1;

        // Example: len 256 and 35 data bytes give coffset 221 and padlen 219. The loop writes 0xFF
        // to indexes 2 through 220, and the next line overwrites 220 with the zero separator,
        // leaving 218 bytes of 0xFF.
        padlen = coffset - 2;
        if (padlen >= 2)
        {
            for (pad = 2; pad < padlen + 2; pad++)
                buffer[pad] = (byte)padchar; // cast to eliminate signess
        }

        buffer[coffset - 1] = 0; // len - datalen - 1

        TLInt[] created = new TLInt[1];
        SBMath.lCreate(created);
        res = created[0];
        created = new TLInt[1];
        SBMath.lCreate(created);
        C = created[0];
        created = new TLInt[1];
        SBMath.lCreate(created);
        modExp = created[0];
        created = new TLInt[1];
        SBMath.lCreate(created);
        modulus_LInt = created[0];
        created = new TLInt[1];
        SBMath.lCreate(created);
        bf = created[0];
        created = new TLInt[1];
        SBMath.lCreate(created);
        bfi = created[0];
        created = new TLInt[1];
        SBMath.lCreate(created);
        data1 = created[0];

        try {
            TLInt[] dr = new TLInt[] { res };
            // The finished block becomes the TLInt to be signed.
            SBMath.pointerToLInt(dr, buffer, buffer.length);
            res = dr[0];

            int exponentLength = exponent != null ? exponent.length : 0;
            dr = new TLInt[] { modExp };
            SBMath.pointerToLInt(dr, exponent, exponentLength);
            modExp = dr[0];

            dr = new TLInt[] { modulus_LInt };
            // The modulus is converted at its full array length, leading zeros included.
            SBMath.pointerToLInt(dr, modulus, modulus.length);
            modulus_LInt = dr[0];

            // As in decrypt, bf and bfi keep their lCreate state when params is null.
            if (params != null) {
                params.getNextBlindingPair(bf, bfi);
            }

            dr = new TLInt[] { data1 };
            // Blinding: data1 = block * bf, then reduced modulo the modulus into res.
            SBMath.lMult(res, bf, dr);
            data1 = dr[0];

            dr = new TLInt[] { res };
            SBMath.lModEx(data1, modulus_LInt, dr);
            res = dr[0];

            dr = new TLInt[] { C };
            // C = blinded block raised to the private exponent modulo the modulus.
            SBMath.lmModPower(res, modExp, modulus_LInt, dr, new TSBMathProgressFunc(), null, false);
            C = dr[0];

            dr = new TLInt[] { data1 };
            SBMath.lMult(C, bfi, dr);
            data1 = dr[0];

            dr = new TLInt[] { C };
            SBMath.lModEx(data1, modulus_LInt, dr);
            C = dr[0];

            // Unlike performExponentiation, this path hands back whatever array lIntToPointer
            // leaves in the holder through outputData[0].
            byte[][] outRef = new byte[1][];
            ArrayHelper.prepareSlot(outRef, 0);
            outRef[0] = outputData[0];
            int[] _outLen = new int[] { outputLength[0] };
            SBMath.lIntToPointer(C, outRef, _outLen);
            outputData[0] = outRef[0];
            outputLength[0] = _outLen[0];

        } finally {
            SBMath.lDestroy(new TLInt[] { res });
            SBMath.lDestroy(new TLInt[] { C });
            SBMath.lDestroy(new TLInt[] { modExp });
            SBMath.lDestroy(new TLInt[] { modulus_LInt });
            SBMath.lDestroy(new TLInt[] { bfi });
            SBMath.lDestroy(new TLInt[] { bf });
            SBMath.lDestroy(new TLInt[] { data1 });
        }

        // Reached only after the finally has destroyed all seven TLInts; the length is the one
        // lIntToPointer reported.
        return result = true;
    }

    /**
     * RSASSA-PSS signing. The hash is encoded with encodePSS for a modulus of modBits bits, then
     * signRSASP1 signs the encoding. The exponent range goes to signRSASP1 as its public-exponent
     * argument and the privateKeyBlob range as its private exponent.
     */
    public static final boolean signPSS(byte[] hashedData, int hashedDataOffset, int hashedDataLength, int hashAlgorithm, int saltLen, byte[] modulus, int modulusOffset, int modulusLength, byte[] exponent, int exponentOffset, int exponentLength, byte[] privateKeyBlob, int privateKeyBlobOffset, int privateKeyBlobLength, byte[][] resData, int resOffset, int[] resLength, TElRSAAntiTimingParams params) {
        boolean result = false;
        byte[] modulus1 = new byte[0];
        byte[] exponent1 = new byte[0];
        byte[] privateKeyBlob1 = new byte[0];

        TLInt[] sr = new TLInt[1];
        SBMath.lCreate(sr);
        TLInt S = sr[0];
        boolean succ;

        // The modulus range is copied out once so its bit length can be measured as a TLInt.
        modulus1 = (byte[]) ArrayHelper.selectArray(modulus1, new byte[modulusLength], false, true);
        SBBufferUtils.sbMove(modulus, modulusOffset, modulus1, 0, modulusLength);
        sr = new TLInt[] { S };
        SBMath.pointerToLInt(sr, modulus1, modulusLength);
        S = sr[0];
        // modBits counts significant bits, so leading zero bytes in the range do not change it.
        int modBits = SBMath.lBitCount(S);
        SBMath.lDestroy(new TLInt[] { S });

        if (modBits != 0) {
            // emBitLen = modBits - 1, and emLen = (modBits + 6) >>> 3, the same as ceil(emBitLen /
            // 8). For 2048 bits: emBitLen 2047 and emLen 256. For 2049 bits: 2048 and 256.
            int emBitLen = modBits - 1;
            modBits += 8 - 2;
            int emLen = modBits >>> 3;

            // If the caller's capacity is below emLen, only the needed size is reported below.
            if (( emLen > 0 ) && (emLen <= resLength[0])) {
                byte[] _encoded = SBBufferUtils.newByteArray(emLen);
                byte[][] encodedRef = new byte[1][];
                ArrayHelper.prepareSlot(encodedRef, 0);
                encodedRef[0] = _encoded;
                int[] encodedLen = new int[] { emLen };
                // encodePSS receives emBitLen as its modBits argument, so the leftmost bits beyond
                // emBitLen are cleared in the encoding.
                succ = encodePSS(hashedData, hashedDataOffset, hashedDataLength,
                        hashAlgorithm, saltLen, emBitLen, encodedRef, 0, encodedLen);
                byte[] data = encodedRef[0];
                int dataLen = encodedLen[0];

                if (succ) {
                    // The exponent ranges are copied into arrays starting at index 0, since
                    // signRSASP1 takes whole arrays with lengths.
                    exponent1 = (byte[]) ArrayHelper.selectArray(exponent1, new byte[exponentLength], false, true);
                    SBBufferUtils.sbMove(exponent, exponentOffset, exponent1, 0, exponentLength);
                    privateKeyBlob1 = (byte[]) ArrayHelper.selectArray(privateKeyBlob1, new byte[privateKeyBlobLength], false, true);
                    SBBufferUtils.sbMove(privateKeyBlob, privateKeyBlobOffset, privateKeyBlob1, 0, privateKeyBlobLength);

                    byte[][] resRef = new byte[1][];
                    ArrayHelper.prepareSlot(resRef, 0);
                    resRef[0] = resData[0];
                    int[] _resLen = new int[] { resLength[0] };
                    result = signRSASP1(data, dataLen, modulus1, modulusLength, exponent1, exponentLength, privateKeyBlob1, privateKeyBlobLength, resRef, resOffset, _resLen, params);
                    resData[0] = resRef[0];
                    resLength[0] = _resLen[0];
                }
            } else if (emLen > 0) {
                // Reports the encoded length the caller must provide.
                resLength[0] = emLen;
            }
        } else {
            // A zero modulus yields a reported size of 0 and false.
            resLength[0] = 0;
        }

        return result;
    }

    /**
     * Checks a PKCS#1 v1.5 signature against a private-key blob. The blob's modulus and public
     * exponent are decoded and passed to the four-argument validateSignature.
     */
    public static final boolean validateSignature(byte[] hashedData, byte[] key, byte[] signature) {
        boolean result = false;
        byte[] publicExponent = new byte[0];
        byte[] modulus = new byte[0];
        byte[] privateExponent = new byte[0];

        // Every holder starts empty with a zero capacity, so the first decode reports sizes only.
        byte[][] modulusRef = new byte[1][];
        ArrayHelper.prepareSlot(modulusRef, 0);
        modulusRef[0] = modulus;
        int[] modulusLength = new int[] { 0 };
        byte[][] publicExponentRef = new byte[1][];
        ArrayHelper.prepareSlot(publicExponentRef, 0);
        publicExponentRef[0] = publicExponent;
        int[] pubExponentLength = new int[] { 0 };
        byte[][] privateExponentRef = new byte[1][];
        ArrayHelper.prepareSlot(privateExponentRef, 0);
        privateExponentRef[0] = privateExponent;
        int[] privExponentLength = new int[] { 0 };

        // first pass only reports the component sizes
        decodePrivateKey(key, modulusRef, modulusLength,
                publicExponentRef, pubExponentLength, privateExponentRef, privExponentLength);
        modulus = modulusRef[0];
        publicExponent = publicExponentRef[0];
        privateExponent = privateExponentRef[0];

        // Arrays are allocated to the reported sizes for the second pass.
        modulus = (byte[]) ArrayHelper.selectArray(modulus, new byte[modulusLength[0]], false, true);
        publicExponent = (byte[]) ArrayHelper.selectArray(publicExponent, new byte[pubExponentLength[0]], false, true);
        privateExponent = (byte[]) ArrayHelper.selectArray(privateExponent, new byte[privExponentLength[0]], false, true);

        modulusRef = new byte[1][];
        ArrayHelper.prepareSlot(modulusRef, 0);
        modulusRef[0] = modulus;
        publicExponentRef = new byte[1][];
        ArrayHelper.prepareSlot(publicExponentRef, 0);
        publicExponentRef[0] = publicExponent;
        privateExponentRef = new byte[1][];
        ArrayHelper.prepareSlot(privateExponentRef, 0);
        privateExponentRef[0] = privateExponent;

        // Only when this second decode succeeds is the signature checked.
        boolean decoded = decodePrivateKey(key, modulusRef, modulusLength,
                publicExponentRef, pubExponentLength, privateExponentRef, privExponentLength);
        modulus = modulusRef[0];
        publicExponent = publicExponentRef[0];
        privateExponent = privateExponentRef[0];

        if (decoded) {
            // The modulus and public exponent are trimmed to their exact lengths. The private
            // exponent is not used for verification; a resized copy of it is only passed to
            // fillChar.
            modulus = (byte[]) ArrayHelper.selectArray(modulus, new byte[modulusLength[0]], false, true);
            publicExponent = (byte[]) ArrayHelper.selectArray(publicExponent, new byte[pubExponentLength[0]], false, true);
            SBBufferUtils.fillChar(
                    (byte[]) ArrayHelper.selectArray(privateExponent, new byte[privExponentLength[0]], false, true), 0, (byte) (privExponentLength[0] & 0xff), 0);

            result = validateSignature(hashedData, modulus, publicExponent, signature);
        }

        return result;
    }

    /**
     * Nine-field variant. It requires exactly version 0 followed by eight INTEGERs and reports
     * each field length into its slot. All eight fields are copied only when every capacity
     * suffices, so zero capacities make it a size query.
     */
    public static final boolean decodePrivateKey(byte[] encodedData,
                                                 byte[][] mod, int[] modLen,
                                                 byte[][] pubexp, int[] publen,
                                                 byte[][] priv, int[] privlen,
                                                 byte[][] p, int[] plen,
                                                 byte[][] q, int[] qlen,
                                                 byte[][] dP, int[] dPlen,
                                                 byte[][] dQ, int[] dQlen,
                                                 byte[][] qinv, int[] qinvlen)
    {
        TElASN1ConstrainedTag tag = TElASN1ConstrainedTag.createInstance();
        try {
            // outer element must be a constructed SEQUENCE (0x30)
            if (!tag.loadFromBuffer(encodedData) || (tag.getCount() < 1) || ((tag.getField(0).getTagId() & 0xff) != 0x30) ||
                    (!tag.getField(0).getIsConstrained())) {
                return false;
            }
            TElASN1ConstrainedTag sec = ((TElASN1ConstrainedTag) (tag.getField(0)));
            // Unlike the seven-argument decoder, only the full nine-field form is accepted.
            if (sec.getCount() != 9) {
                return false;
            }
            // all nine elements must be primitive INTEGERs (0x02)
            for (int i = 0; i <= 8; i++) {
                if (((sec.getField(i).getTagId() & 0xff) != 0x02) || sec.getField(i).getIsConstrained()) {
                    return false;
                }
            }
            int elemLen;
            byte[] elemCont = ((TElASN1SimpleTag) sec.getField(0)).getContent();
            elemLen = (elemCont != null) ? elemCont.length : 0;
            // The version must be one zero byte.
            if ((elemCont == null) || (elemLen != 1) || (elemCont[0] != 0)) {
                return false;
            }
            elemCont = ((TElASN1SimpleTag) sec.getField(1)).getContent();
            elemLen = (elemCont != null) ? elemCont.length : 0;
            // res combines all eight capacity checks. The content of each field is fetched even
            // after one check has failed.
            boolean res = (elemLen <= modLen[0]);
            elemCont = ((TElASN1SimpleTag) sec.getField(2)).getContent();
            elemLen = (elemCont != null) ? elemCont.length : 0;
            res = res && (elemLen <= publen[0]);
            elemCont = ((TElASN1SimpleTag) sec.getField(3)).getContent();
            elemLen = (elemCont != null) ? elemCont.length : 0;
            res = res && (elemLen <= privlen[0]);
            elemCont = ((TElASN1SimpleTag) sec.getField(4)).getContent();
            elemLen = (elemCont != null) ? elemCont.length : 0;
            res = res && (elemLen <= plen[0]);
            elemCont = ((TElASN1SimpleTag) sec.getField(5)).getContent();
            elemLen = (elemCont != null) ? elemCont.length : 0;
            res = res && (elemLen <= qlen[0]);
            elemCont = ((TElASN1SimpleTag) sec.getField(6)).getContent();
            elemLen = (elemCont != null) ? elemCont.length : 0;
            res = res && (elemLen <= dPlen[0]);
            elemCont = ((TElASN1SimpleTag) sec.getField(7)).getContent();
            elemLen = (elemCont != null) ? elemCont.length : 0;
            res = res && (elemLen <= dQlen[0]);
            elemCont = ((TElASN1SimpleTag) sec.getField(8)).getContent();
            elemLen = (elemCont != null) ? elemCont.length : 0;
            res = res && (elemLen <= qinvlen[0]);
            // All eight lengths are written back whether or not res is true.
            elemCont = ((TElASN1SimpleTag) sec.getField(1)).getContent();
            modLen[0] = (elemCont != null) ? elemCont.length : 0;
            elemCont = ((TElASN1SimpleTag) sec.getField(2)).getContent();
            publen[0] = (elemCont != null) ? elemCont.length : 0;
            elemCont = ((TElASN1SimpleTag) sec.getField(3)).getContent();
            privlen[0] = (elemCont != null) ? elemCont.length : 0;
            elemCont = ((TElASN1SimpleTag) sec.getField(4)).getContent();
            plen[0] = (elemCont != null) ? elemCont.length : 0;
            elemCont = ((TElASN1SimpleTag) sec.getField(5)).getContent();
            qlen[0] = (elemCont != null) ? elemCont.length : 0;
            elemCont = ((TElASN1SimpleTag) sec.getField(6)).getContent();
            dPlen[0] = (elemCont != null) ? elemCont.length : 0;
            elemCont = ((TElASN1SimpleTag) sec.getField(7)).getContent();
            dQlen[0] = (elemCont != null) ? elemCont.length : 0;
            elemCont = ((TElASN1SimpleTag) sec.getField(8)).getContent();
            qinvlen[0] = (elemCont != null) ? elemCont.length : 0;
            // When any capacity was too small, the caller gets the true sizes and false, and
            // nothing is copied.
            if (!res) {
                return res;
            }
            // sbMove copies into the arrays already in the caller's slots; each must hold at least
            // its reported length.
            SBBufferUtils.sbMove(((TElASN1SimpleTag) sec.getField(1)).getContent(), 0, mod[0], 0, modLen[0]);
            SBBufferUtils.sbMove(((TElASN1SimpleTag) sec.getField(2)).getContent(), 0, pubexp[0], 0, publen[0]);
            SBBufferUtils.sbMove(((TElASN1SimpleTag) sec.getField(3)).getContent(), 0, priv[0], 0, privlen[0]);
            SBBufferUtils.sbMove(((TElASN1SimpleTag) sec.getField(4)).getContent(), 0, p[0], 0, plen[0]);
            SBBufferUtils.sbMove(((TElASN1SimpleTag) sec.getField(5)).getContent(), 0, q[0], 0, qlen[0]);
            SBBufferUtils.sbMove(((TElASN1SimpleTag) sec.getField(6)).getContent(), 0, dP[0], 0, dPlen[0]);
            SBBufferUtils.sbMove(((TElASN1SimpleTag) sec.getField(7)).getContent(), 0, dQ[0], 0, dQlen[0]);
            SBBufferUtils.sbMove(((TElASN1SimpleTag) sec.getField(8)).getContent(), 0, qinv[0], 0, qinvlen[0]);
            return res;
        } finally {
            // The tag is freed on every exit, including the early returns above.
            Object[] tempObject1 = {tag};
            SBUtils.freeAndNil(tempObject1);
            tag = (TElASN1ConstrainedTag) tempObject1[0];
        }
    }

    /**
     * PKCS#1 v1.5 block type 2 decryption with a nine-field private key, using its CRT fields.
     * dataLen[0] is the capacity on entry and the plaintext length on success. A capacity below
     * the modulus field length is answered with that length and false.
     */
    public static final boolean decrypt(byte[] encodedData,
                                        byte[] privKey,
                                        byte[][] data, int[] dataLen,
                                        TElRSAAntiTimingParams antiTimingParams) {
        try {
            int outLen;
            int msgLen = 0;
            byte[] mod = new byte[0], blockcontent = new byte[0];
            // ti1 holds the modulus, ti3 the private exponent, ti4 and ti5 the primes, ti6 and ti7
            // the CRT exponents, ti8 the coefficient and ti9 the ciphertext. ti2, ti10, ti11 and
            // ti12 are scratch.
            TLInt ti1, ti2, ti3, ti4, ti5, ti6, ti7, ti8, ti9, ti10, ti11, ti12;
            TLInt bi, ri;
            TLInt[] ti1Ref = new TLInt[1];
            SBMath.lCreate(ti1Ref);
            ti1 = ti1Ref[0];
            TLInt[] ti3Ref = new TLInt[1];
            SBMath.lCreate(ti3Ref);
            ti3 = ti3Ref[0];
            TLInt[] ti4Ref = new TLInt[1];
            SBMath.lCreate(ti4Ref);
            ti4 = ti4Ref[0];
            TLInt[] ti5Ref = new TLInt[1];
            SBMath.lCreate(ti5Ref);
            ti5 = ti5Ref[0];
            TLInt[] ti6Ref = new TLInt[1];
            SBMath.lCreate(ti6Ref);
            ti6 = ti6Ref[0];
            TLInt[] ti7Ref = new TLInt[1];
            SBMath.lCreate(ti7Ref);
            ti7 = ti7Ref[0];
            TLInt[] ti8Ref = new TLInt[1];
            SBMath.lCreate(ti8Ref);
            ti8 = ti8Ref[0];
            TLInt[] ti2Ref = new TLInt[1];
            SBMath.lCreate(ti2Ref);
            ti2 = ti2Ref[0];
            TLInt[] ti10Ref = new TLInt[1];
            SBMath.lCreate(ti10Ref);
            ti10 = ti10Ref[0];
            TLInt[] ti9Ref = new TLInt[1];
            SBMath.lCreate(ti9Ref);
            ti9 = ti9Ref[0];
            TLInt[] ti12Ref = new TLInt[1];
            SBMath.lCreate(ti12Ref);
            ti12 = ti12Ref[0];
            TLInt[] ti11Ref = new TLInt[1];
            SBMath.lCreate(ti11Ref);
            ti11 = ti11Ref[0];
            TLInt[] biRef = new TLInt[1];
            SBMath.lCreate(biRef);
            bi = biRef[0];
            TLInt[] riRef = new TLInt[1];
            SBMath.lCreate(riRef);
            ri = riRef[0];
            boolean res = false;
            // errorres stays true unless the key parsed and the capacity sufficed. It decides
            // whether the arithmetic and the unpadding run at all.
            boolean errorres = true;
            try {
                TElASN1ConstrainedTag tag = TElASN1ConstrainedTag.createInstance();
                try {
                    // The blob must load and consist of exactly one constructed top-level element;
                    // its tag id is not checked here.
                    if (tag.loadFromBuffer(privKey) && ((tag.getField(0).getIsConstrained()) && (tag.getCount() == 1))) {
                        TElASN1ConstrainedTag sec = ((TElASN1ConstrainedTag) (tag.getField(0)));
                        // Exactly nine fields, each a primitive INTEGER (tag 2), are required.
                        res = sec.getCount() == 9;
                        for (int i = 0; res && (i <= 8); i++) {
                            if ((sec.getField(i).getIsConstrained()) || ((sec.getField(i).getTagId() & 0xff) != 0x02)) {
                                res = false;
                            }
                        }
                        if (res) {
                            byte[] elemCont = ((TElASN1SimpleTag) sec.getField(1)).getContent();
                            int elemLen = (elemCont != null) ? elemCont.length : 0;
                            // The capacity is compared with the modulus field length, leading zero
                            // included.
                            res = (elemLen <= dataLen[0]);
                            if (!res) {
                                elemCont = ((TElASN1SimpleTag) sec.getField(1)).getContent();
                                dataLen[0] = (elemCont != null) ? elemCont.length : 0;
                            } else {
                                // ti11Ref serves as a shared one-slot holder for each conversion,
                                // and each result is read back into its own local.
                                ti11Ref[0] = ti1;
                                SBMath.pointerToLInt(ti11Ref, ((TElASN1SimpleTag) sec.getField(1)).getContent());
                                ti1 = ti11Ref[0];
                                // mod keeps the raw modulus field bytes, used later for output
                                // alignment and for locating the block header.
                                mod = ((TElASN1SimpleTag) sec.getField(1)).getContent();
                                ti11Ref[0] = ti3;
                                SBMath.pointerToLInt(ti11Ref, ((TElASN1SimpleTag) sec.getField(3)).getContent());
                                ti3 = ti11Ref[0];
                                ti11Ref[0] = ti4;
                                SBMath.pointerToLInt(ti11Ref, ((TElASN1SimpleTag) sec.getField(4)).getContent());
                                ti4 = ti11Ref[0];
                                ti11Ref[0] = ti5;
                                SBMath.pointerToLInt(ti11Ref, ((TElASN1SimpleTag) sec.getField(5)).getContent());
                                ti5 = ti11Ref[0];
                                ti11Ref[0] = ti6;
                                SBMath.pointerToLInt(ti11Ref, ((TElASN1SimpleTag) sec.getField(6)).getContent());
                                ti6 = ti11Ref[0];
                                ti11Ref[0] = ti7;
                                SBMath.pointerToLInt(ti11Ref, ((TElASN1SimpleTag) sec.getField(7)).getContent());
                                ti7 = ti11Ref[0];
                                ti11Ref[0] = ti8;
                                SBMath.pointerToLInt(ti11Ref, ((TElASN1SimpleTag) sec.getField(8)).getContent());
                                ti8 = ti11Ref[0];
                                ti11Ref[0] = ti9;
                                // The ciphertext is converted at its full array length.
                                SBMath.pointerToLInt(ti11Ref, encodedData);
                                ti9 = ti11Ref[0];
                                errorres = false;
                            }
                        }
                    }
                }
                finally {
                    Object[] tempObject2 = {tag};
                    SBUtils.freeAndNil(tempObject2);
                    tag = (TElASN1ConstrainedTag) tempObject2[0];
                }
                // Runs only when the key was valid and fitted.
                if (!errorres) {
                    if (antiTimingParams != null) {
                        antiTimingParams.getNextBlindingPair(bi, ri);
                    }
                    // blind the input, then decrypt with the CRT parameters
                    TLInt[] ti11Ref1 = {ti11};
                    // ti11 = ciphertext * bi, then reduced modulo the modulus back into ti9.
                    SBMath.lMult(ti9, bi, ti11Ref1);
                    ti11 = ti11Ref1[0];
                    ti11Ref[0] = ti9;
                    SBMath.lModEx(ti11, ti1, ti11Ref);
                    ti9 = ti11Ref[0];
                    TLInt[] ti2Ref1 = {ti2};
                    // ti2 = c^dP mod p and ti10 = c^dQ mod q.
                    SBMath.lmModPower(ti9, ti6, ti4, ti2Ref1, new TSBMathProgressFunc(), null, false);
                    ti2 = ti2Ref1[0];
                    TLInt[] ti10Ref1 = {ti10};
                    SBMath.lmModPower(ti9, ti7, ti5, ti10Ref1, new TSBMathProgressFunc(), null, false);
                    ti10 = ti10Ref1[0];
                    // Computes ti11 = (ti2 - ti10) mod p with no negative intermediate. When ti2
                    // <= ti10 it takes p minus (ti10 - ti2) reduced modulo p. Example: p = 11, ti2
                    // = 3, ti10 = 7 gives ti12 = 4 and ti11 = 7, which equals (3 - 7) mod 11.
                    if (!SBMath.lGreater(ti2, ti10)) {
                        ti11Ref[0] = ti12;
                        SBMath.lSub(ti10, ti2, ti11Ref);
                        ti12 = ti11Ref[0];
                        if (!SBMath.lGreater(ti4, ti12)) {
                            ti11Ref[0] = ti11;
                            SBMath.lModEx(ti12, ti4, ti11Ref);
                            ti11 = ti11Ref[0];
                            ti11Ref[0] = ti12;
                            SBMath.lSub(ti4, ti11, ti11Ref);
                            ti12 = ti11Ref[0];
                            ti11Ref[0] = ti11;
                            SBMath.lCopy(ti11Ref, ti12);
                            ti11 = ti11Ref[0];
                        }
                        else {
                            ti11Ref[0] = ti11;
                            SBMath.lSub(ti4, ti12, ti11Ref);
                            ti11 = ti11Ref[0];
                        }
                    }
                    else {
                        ti11Ref[0] = ti11;
                        SBMath.lSub(ti2, ti10, ti11Ref);
                        ti11 = ti11Ref[0];
                    }
                    // Garner recombination: ti11 = (difference * coefficient) mod p, then ti12 =
                    // ti10 + ti11 * q. ti7 (dQ) is overwritten here, after its last use.
                    ti11Ref[0] = ti12;
                    SBMath.lMult(ti11, ti8, ti11Ref);
                    ti12 = ti11Ref[0];
                    ti11Ref[0] = ti11;
                    SBMath.lModEx(ti12, ti4, ti11Ref);
                    ti11 = ti11Ref[0];
                    ti11Ref[0] = ti7;
                    SBMath.lMult(ti11, ti5, ti11Ref);
                    ti7 = ti11Ref[0];
                    ti11Ref[0] = ti12;
                    SBMath.lAdd(ti10, ti7, ti11Ref);
                    ti12 = ti11Ref[0];
                    // remove the blinding factor
                    ti11Ref[0] = ti11;
                    // Multiplies by ri and reduces modulo the modulus to undo the blinding.
                    SBMath.lMult(ti12, ri, ti11Ref);
                    ti11 = ti11Ref[0];
                    ti11Ref[0] = ti12;
                    SBMath.lModEx(ti11, ti1, ti11Ref);
                    ti12 = ti11Ref[0];
                    // Four bytes per TLInt digit for the byte buffer.
                    msgLen = (SBMath.lLength(ti12) * 4);
                    blockcontent = SBBufferUtils.newByteArray(msgLen);
                    byte[][] blockcontentRef = new byte[1][];
                    ArrayHelper.initArray(blockcontentRef, 0);
                    blockcontentRef[0] = blockcontent;
                    int[] msgLenRef = {msgLen};
                    SBMath.lIntToPointer(ti12, blockcontentRef, msgLenRef);
                    blockcontent = blockcontentRef[0];
                    msgLen = msgLenRef[0];
                }
            }
            finally {
                // All fourteen TLInts are destroyed whether or not the key parsed.
                SBMath.lDestroy(new TLInt[]{ti1});
                SBMath.lDestroy(new TLInt[]{ti3});
                SBMath.lDestroy(new TLInt[]{ti4});
                SBMath.lDestroy(new TLInt[]{ti5});
                SBMath.lDestroy(new TLInt[]{ti6});
                SBMath.lDestroy(new TLInt[]{ti7});
                SBMath.lDestroy(new TLInt[]{ti8});
                SBMath.lDestroy(new TLInt[]{ti2});
                SBMath.lDestroy(new TLInt[]{ti10});
                SBMath.lDestroy(new TLInt[]{ti9});
                SBMath.lDestroy(new TLInt[]{ti12});
                SBMath.lDestroy(new TLInt[]{ti11});
                SBMath.lDestroy(new TLInt[]{bi});
                SBMath.lDestroy(new TLInt[]{ri});
            }
            // On a bad key or a capacity failure, res keeps its false value and is returned.
            if (!errorres) {
                // Trims to the length lIntToPointer reported.
                blockcontent = (byte[]) ArrayHelper.resizeArray(blockcontent, new byte[msgLen], false, true);

                // outLen is the modulus field length, leading zero bytes included.
                if (mod != null)
                    outLen = mod.length;
                else
                    outLen = 0;
                // align the decrypted block to the modulus length
                if (outLen >= msgLen) {
                    // A shorter result is moved right and zero-filled in front; a longer one keeps
                    // only its last outLen bytes.
                    if (outLen > msgLen) {
                        int delta = (outLen - msgLen);
                        blockcontent = (byte[]) ArrayHelper.resizeArray(blockcontent, new byte[outLen], false, true);
                        SBBufferUtils.sbMove(blockcontent, 0, blockcontent, delta, msgLen);
                        SBBufferUtils.fillChar(blockcontent, 0, (byte) (delta), 0);
                    }
                }
                else {
                    // Keeps the low-order outLen bytes.
                    SBBufferUtils.sbMove(blockcontent, msgLen - outLen, blockcontent, 0, outLen);
                    blockcontent = (byte[]) ArrayHelper.resizeArray(blockcontent, new byte[outLen], false, true);
                }
                // rStartPos skips the modulus field's leading zero bytes, so the 00 02 header is
                // looked for at the matching offset. A 257-byte field with one leading zero gives
                // rStartPos 1.
                int rStartPos = 0;
                while ((rStartPos < outLen) && ((mod[rStartPos]) == 0)) {
                    rStartPos++;
                }
                // expect 00 02, then at least eight padding bytes up to a zero separator
                if ((outLen > rStartPos + 1) && ((blockcontent[rStartPos]) == 0)
                        && ((blockcontent[rStartPos + 1]) == 2)) {
                    // The separator search starts after the two header bytes.
                    int eStartPos = (rStartPos + 2);
                    while ((blockcontent.length > eStartPos) && ((blockcontent[eStartPos]) != 0)) {
                        eStartPos++;
                    }
                    // eStartPos - rStartPos - 2 counts the padding bytes, and at least eight are
                    // required. Example: rStartPos 1 with the separator at index 11 gives exactly
                    // 8. The message after the separator is copied to data[0] from index 0.
                    if ((eStartPos < blockcontent.length) && ((eStartPos - rStartPos - 2) >= 8)) {
                        SBBufferUtils.sbMove(blockcontent, eStartPos + 1, data[0], 0, blockcontent.length - eStartPos - 1);
                        dataLen[0] = (blockcontent.length - eStartPos - 1);
                        res = true;
                    }
                }
            }
            return res;
        } catch (Throwable undeclared) {
            // rethrow$ lets any Throwable leave the method without a throws clause.
            throw rethrow$(undeclared);
        }
    }

/**
 * OAEP decoding with the modulus, ciphertext and exponent given as byte ranges. The exponent goes
 * straight to the raw performExponentiation, and the recovered message is written into data at
 * dataOff.
 */
public static final boolean decryptOAEP(byte[] n, int nOff, int nLen, byte[] enc, int encOff, int encLen, byte[] e, int eOff, int eLen, byte[] label, int labelOff, int labelLen, int hashAlgorithm, byte[] data, int dataOff, int[] dataLen, TElRSAAntiTimingParams antiTimingParams)
{
	boolean Result = false;

	// Digest size in bits, or -1 for an unknown algorithm.
	int HashLen = SBUtils.getDigestSizeBits(hashAlgorithm);
	if (-1 == HashLen)
		return Result;
	HashLen = HashLen >>> 3;

	// The bound encLen - 2*HashLen - 2 comes from the ciphertext length before stripping: 256 - 64
	// - 2 = 190 for a 32-byte digest. It is reported as the needed capacity.
	if (encLen - (HashLen << 1) - 2 > dataLen[0])
	{
		dataLen[0] = encLen - (HashLen << 1) - 2;
		return Result;
	}

	int cLen;

	// Leading zero bytes of the ciphertext range are skipped by advancing the offset.
	while ((encLen > 0) && ((enc[encOff] & 0xff) == (byte)0))
	{
		++encOff;
		--encLen;
	}

	// Likewise for the modulus range, so nLen becomes its octet length.
	while ((nLen > 0) && ((n[nOff] & 0xff) == (byte)0))
	{
		++nOff;
		--nLen;
	}

	// The ciphertext must be at least as long as the modulus and long enough for two digests and
	// two more bytes.
	if ((encLen < nLen) || ((HashLen << 1) + 2 > encLen))
		return Result;

	int[] _cLen = new int[1];
	cLen = (encLen - 1);
	// Capacity for the decrypted value: encLen - 1 rounded up to the next multiple of four. For
	// encLen 256, (255 >>> 2) + 1 = 64, times 4 = 256.
	_cLen[0] = (((cLen>>>2) + 1)<<2);
	byte[] c = SBBufferUtils.newByteArray(_cLen[0]);
	// performExponentiation requires this capacity to reach nLen. On return, _cLen holds the bytes
	// written into c.
	performExponentiation(n, nOff, nLen, e, eOff, eLen, enc, encOff, encLen, c, 0, _cLen, antiTimingParams);
	cLen = _cLen[0];

	// skip a single leading zero byte of the decrypted block
	int ctroffset = 0;
	// A single leading zero byte of the decrypted block is skipped by offsetting, not by copying.
	if (cLen > 0 && ((c[0] & 0xff) == (byte)0))
	{
		ctroffset = 1;
		cLen--;
	}

	// More than encLen - 1 bytes cannot hold the OAEP layout.
	if (encLen - 1 < cLen)
		return Result;

	// lHash is computed from the label range with the same algorithm; the hash object is freed
	// straight away.
	TElHashFunction hf = new TElHashFunction(hashAlgorithm, (TElCustomCryptoProvider)null);
	hf.update(label, labelOff, labelLen);
	byte[] labelHash = hf.finish();
	{
		Object[] guard = {hf};
		SBUtils.freeAndNil(guard);
		hf = (TElHashFunction)guard[0];
	}

	// maskedSeed takes the first HashLen bytes after the skipped zero.
	byte[] maskedSeed = SBBufferUtils.newByteArray(HashLen);
	SBBufferUtils.sbMove(c, ctroffset, maskedSeed, 0, HashLen);

	// The DB length uses the stripped ciphertext length as k: 256 - 32 - 1 = 223.
	byte[] maskedDB = SBBufferUtils.newByteArray(encLen - HashLen - 1);
	SBBufferUtils.sbMove(c, ctroffset + HashLen, maskedDB, 0, maskedDB != null ? maskedDB.length : 0);

	// The seed mask is derived from the masked DB.
	byte[] mask = mgf1(maskedDB, 0, maskedDB != null ? maskedDB.length : 0, HashLen, hashAlgorithm);

	// XOR of the sign-extended bytes, masked to eight bits, yields the unmasked seed byte.
	for (int i = 0; i <= HashLen - 1; i++)
		maskedSeed[i] = (byte)(((int)(maskedSeed[i]) ^ (int)(mask[i])) & 0xff);

	// The DB mask is derived from the recovered seed.
	mask = mgf1(maskedSeed, 0, HashLen, maskedDB != null ? maskedDB.length : 0, hashAlgorithm);

	for (int i = 0; i <= (maskedDB != null ? maskedDB.length : 0) - 1; i++)
		maskedDB[i] = (byte)(((int)(maskedDB[i]) ^ (int)(mask[i])) & 0xff);

	// The first HashLen bytes of the unmasked DB must equal lHash.
	byte[] lHash2 = SBBufferUtils.newByteArray(HashLen);
	SBBufferUtils.sbMove(maskedDB, 0, lHash2, 0, HashLen);

	if (!SBBufferUtils.compareMem(lHash2, 0, labelHash, 0, HashLen))
		return Result;

	// j counts the DB bytes after lHash.
	int j = (maskedDB != null ? maskedDB.length : 0) - HashLen;

	int pos = HashLen;

	// skip the zero padding that precedes the 0x01 separator
	while (j > 0 && ((maskedDB[pos] & 0xff) == 0))
	{
		pos++;
		j--;
	}

	// A DB with nothing but zeros after lHash has no separator.
	if (j == 0)
		return Result;

	// The 0x01 separator must come right after the zero padding. The j - 1 bytes that follow are
	// the message, copied into data, which must already be large enough at dataOff.
	if (((maskedDB[pos] & 0xff) == 1))
	{
		SBBufferUtils.sbMove(maskedDB, pos + 1, data, dataOff, j - 1);
		dataLen[0] = j - 1;
		Result = true;
	}

	return Result;
}

/**
 * PKCS#1 v1.5 block type 2 encryption with the modulus and exponent already held as TLInt.
 * cText[0] and cTextLen[0] receive the result.
 */
public static final boolean encrypt(byte[] pText, byte[][] cText, int[] cTextLen, TLInt n, TLInt e)
{
	// The capacity requirement is four bytes per digit of n: a 64-digit modulus needs 256. The
	// mask treats lLength as unsigned.
	int len = (int)(((SBMath.lLength(n) & 0xffffffffL)<<2));
	boolean Result = false;
	if (cTextLen[0] < len)
	{
		cTextLen[0] = len;
		return Result;
	}

	// k is the byte length of n, ceil(bits / 8): 2047 bits give (2046 >>> 3) + 1 = 256.
	int k = (int)((((SBMath.lBitCount(n) & 0xffffffffL) - 1) >>> 3) + 1);
	if ((pText != null ? pText.length : 0) > k - 11)
		return Result;

	// The block is 00 02, nonzero random padding, 00, then the message.
	byte[] EB = SBBufferUtils.newByteArray(k);
	EB[0] = 0;
	EB[1] = 2;

	// padding string of nonzero random bytes
	int len2 = EB.length - (pText != null ? pText.length : 0) - 2;
	// len2 is the last padding index. The earlier check on k - 11 keeps it at 9 or more.
	if (len2 >= 2)
	{
		// i starts at 1 and is incremented before each write, so indexes 2 through len2 are
		// filled. With k 256 and a 100-byte message, that is 2 to 154, with the separator at 155.
		int i = 1;
		do
		{
			i++;
			for (;;)
			{
				// The drawn value is cast to a byte, and a zero byte is redrawn until it is
				// nonzero.
				int r = SBRandom.sbRndGenerate(256);
				byte temp = (byte)r;
				EB[i] = temp;
				if (!(((int)(temp) & 0xff) == 0))
					break;
			}
		} while (!(len2 <= i));

	}
	// Zero separator right before the message.
	EB[EB.length - (pText != null ? pText.length : 0) - 1] = 0;
	SBBufferUtils.sbMove(pText, 0, EB, EB.length - (pText != null ? pText.length : 0), pText != null ? pText.length : 0);

	TLInt i;
	{
		TLInt[] created = new TLInt[1];
		SBMath.lCreate(created);
		i = created[0];
	}
	TLInt x;
	{
		TLInt[] created = new TLInt[1];
		SBMath.lCreate(created);
		x = created[0];
	}
	TLInt[] iRef = {i};
	// The padded block becomes the TLInt i.
	SBMath.pointerToLInt(iRef, EB, EB.length);
	i = iRef[0];
	TLInt[] xRef = {x};
	// x = block^e mod n; i is released right after.
	SBMath.lmModPower(i, e, n, xRef, new TSBMathProgressFunc(), null, false);
	x = xRef[0];
	SBMath.lDestroy(new TLInt[]{i});

	// A second check on the actual result length in digits. On failure x is released and false
	// returned with cTextLen unchanged.
	int cTextLen1 = (int)((SBMath.lLength(x) & 0xffffffffL)<<2);
	if (cTextLen1 > cTextLen[0])
	{
		SBMath.lDestroy(new TLInt[]{x});
		return Result;
	}

	byte[][] cTextRef = new byte[1][];
	ArrayHelper.initElements(cTextRef,0);
	cTextRef[0] = cText[0];
	int[] cTextLenRef = {cTextLen[0]};
	// lIntToPointer receives the caller's buffer and capacity through holders. The array and
	// length it leaves are copied back.
	SBMath.lIntToPointer(x, cTextRef, cTextLenRef);
	cText[0] = cTextRef[0];
	cTextLen[0] = cTextLenRef[0];
	SBMath.lDestroy(new TLInt[]{x});
	Result = true;
	return Result;
}

/**
 * Generates a key through intExternalGenerate and copies n, e and d into the caller's slots. The
 * primes and CRT values are generated and then released without being returned.
 */
public static final boolean externalGenerate(int KeyBits, byte[][] n, int[] n_Len, byte[][] e, int[] e_Len, byte[][] d, int[] d_Len)
{
	boolean Result = false;
	byte[] TmpN = new byte[0];
	byte[] TmpE = new byte[0];
	byte[] TmpD = new byte[0];
	byte[] p = new byte[0];
	byte[] q = new byte[0];
	byte[] dp = new byte[0];
	byte[] dq = new byte[0];
	byte[] qinv = new byte[0];

	// nSize = ceil(KeyBits / 8): 2048 and 2047 both give 256.
	int nSize = (((KeyBits - 1) >>> 3) + 1);
	// n and d need nSize bytes and e needs 4. On failure all three slots are set to nSize, the e
	// slot included.
	if ((nSize > n_Len[0]) || (nSize > d_Len[0]) || (e_Len[0] < 4))
	{
		n_Len[0] = nSize;
		d_Len[0] = nSize;
		e_Len[0] = nSize;
		return Result;
	}

	try
	{
		try
		{
			byte[][] nHolder = new byte[1][];
			ArrayHelper.initElements(nHolder,0);
			byte[][] eHolder = new byte[1][];
			ArrayHelper.initElements(eHolder,0);
			byte[][] dHolder = new byte[1][];
			ArrayHelper.initElements(dHolder,0);
			byte[][] pHolder = new byte[1][];
			ArrayHelper.initElements(pHolder,0);
			byte[][] qHolder = new byte[1][];
			ArrayHelper.initElements(qHolder,0);
			byte[][] dpHolder = new byte[1][];
			ArrayHelper.initElements(dpHolder,0);
			byte[][] dqHolder = new byte[1][];
			ArrayHelper.initElements(dqHolder,0);
			byte[][] qinvHolder = new byte[1][];
			ArrayHelper.initElements(qinvHolder,0);
			nHolder[0] = TmpN;
			eHolder[0] = TmpE;
			dHolder[0] = TmpD;
			pHolder[0] = p;
			qHolder[0] = q;
			dpHolder[0] = dp;
			dqHolder[0] = dq;
			qinvHolder[0] = qinv;
			// The generated components replace the empty arrays in the holders.
			intExternalGenerate(KeyBits, nHolder, eHolder, dHolder, pHolder, qHolder, dpHolder, dqHolder, qinvHolder);
			TmpN = nHolder[0];
			TmpE = eHolder[0];
			TmpD = dHolder[0];
			p = pHolder[0];
			q = qHolder[0];
			dp = dpHolder[0];
			dq = dqHolder[0];
			qinv = qinvHolder[0];
			// The reported lengths come from the generated arrays, which need not equal nSize.
			n_Len[0] = TmpN != null ? TmpN.length : 0;
			e_Len[0] = TmpE != null ? TmpE.length : 0;
			d_Len[0] = TmpD != null ? TmpD.length : 0;
			byte[][] nOut = new byte[1][];
			ArrayHelper.initElements(nOut,0);
			nOut[0] = n[0];
			// copyOrCloneArray receives the caller's array in the holder. Whatever array it leaves
			// there is stored back into n[0].
			SBBufferUtils.copyOrCloneArray(TmpN, 0, TmpN != null ? TmpN.length : 0, nOut);
			n[0] = nOut[0];
			byte[][] eOut = new byte[1][];
			ArrayHelper.initElements(eOut,0);
			eOut[0] = e[0];
			SBBufferUtils.copyOrCloneArray(TmpE, 0, TmpE != null ? TmpE.length : 0, eOut);
			e[0] = eOut[0];
			byte[][] dOut = new byte[1][];
			ArrayHelper.initElements(dOut,0);
			dOut[0] = d[0];
			SBBufferUtils.copyOrCloneArray(TmpD, 0, TmpD != null ? TmpD.length : 0, dOut);
			d[0] = dOut[0];
		}
		finally
		{
			// The finally releases all eight generated arrays, including the three just copied
			// out.
			byte[][] nRelease = new byte[1][];
			ArrayHelper.initElements(nRelease,0);
			byte[][] eRelease = new byte[1][];
			ArrayHelper.initElements(eRelease,0);
			byte[][] dRelease = new byte[1][];
			ArrayHelper.initElements(dRelease,0);
			byte[][] pRelease = new byte[1][];
			ArrayHelper.initElements(pRelease,0);
			byte[][] qRelease = new byte[1][];
			ArrayHelper.initElements(qRelease,0);
			byte[][] dpRelease = new byte[1][];
			ArrayHelper.initElements(dpRelease,0);
			byte[][] dqRelease = new byte[1][];
			ArrayHelper.initElements(dqRelease,0);
			byte[][] qinvRelease = new byte[1][];
			ArrayHelper.initElements(qinvRelease,0);
			nRelease[0] = TmpN;
			eRelease[0] = TmpE;
			dRelease[0] = TmpD;
			pRelease[0] = p;
			qRelease[0] = q;
			dpRelease[0] = dp;
			dqRelease[0] = dq;
			qinvRelease[0] = qinv;
			SBUtils.releaseArrays(nRelease, eRelease, dRelease, pRelease, qRelease, dpRelease, dqRelease, qinvRelease);
		}
		Result = true;
	}
	catch (Exception ex)
	{
		// A true result from the handler rethrows; otherwise false is returned.
		if (SBBaseClasses.defaultExceptionHandler(ex, ""))
			throw ex;
	}
	return Result;
}

/**
 * Generates a key from lGenPrime primes and writes n, e and d into the caller's slots; no CRT
 * fields are produced.
 */
public static final boolean generate(int KeyBits, byte[][] n, int[] n_Len, byte[][] e, int[] e_Len, byte[][] d, int[] d_Len)
{
	// The capacity test uses KeyBits >>> 3: 256 bytes for n and d with a 2048-bit key, and 4 for
	// e. On failure all three sizes become KeyBits >>> 3.
	if ((KeyBits >>> 3 > n_Len[0]) || (KeyBits >>> 3 > d_Len[0]) || (e_Len[0] < 4))
	{
		n_Len[0] = KeyBits >>> 3;
		d_Len[0] = KeyBits >>> 3;
		e_Len[0] = KeyBits >>> 3;
		return false;
	}
	boolean Result = false;
	TLInt p;
	{
		TLInt[] created = new TLInt[1];
		SBMath.lCreate(created);
		p = created[0];
	}
	TLInt q;
	{
		TLInt[] created = new TLInt[1];
		SBMath.lCreate(created);
		q = created[0];
	}
	TLInt modnum;
	{
		TLInt[] created = new TLInt[1];
		SBMath.lCreate(created);
		modnum = created[0];
	}
	TLInt phi;
	{
		TLInt[] created = new TLInt[1];
		SBMath.lCreate(created);
		phi = created[0];
	}
	TLInt p_min_1;
	{
		TLInt[] created = new TLInt[1];
		SBMath.lCreate(created);
		p_min_1 = created[0];
	}
	TLInt q_min_1;
	{
		TLInt[] created = new TLInt[1];
		SBMath.lCreate(created);
		q_min_1 = created[0];
	}
	// Each prime gets KeyBits >>> 6 as its size argument, 32 for a 2048-bit key.
	SBMath.lGenPrime(p, KeyBits>>>6, true, new TSBMathProgressFunc(), null, false);
	SBMath.lGenPrime(q, KeyBits>>>6, true, new TSBMathProgressFunc(), null, false);
	TLInt[] modnumRef = {modnum};
	// modnum = p * q becomes the modulus written to n.
	SBMath.lMult(p, q, modnumRef);
	modnum = modnumRef[0];
	TLInt[] pMin1Ref = {p_min_1};
	// p_min_1 = p - phi and q_min_1 = q - phi, taken with phi as lCreate left it. phi then
	// receives their product.
	SBMath.lSub(p, phi, pMin1Ref);
	p_min_1 = pMin1Ref[0];
	TLInt[] qMin1Ref = {q_min_1};
	SBMath.lSub(q, phi, qMin1Ref);
	q_min_1 = qMin1Ref[0];
	TLInt[] phiRef = {phi};
	// phi = p_min_1 * q_min_1, the value the exponent inverse is taken against.
	SBMath.lMult(p_min_1, q_min_1, phiRef);
	phi = phiRef[0];
	// p_min_1 now holds the public exponent; q_min_1 receives the private exponent
	TLInt[] exponentRef = {p_min_1};
	// lInit sets p_min_1 from the string constant, and that value is what is written to e below.
	SBMath.lInit(exponentRef, "00010001");
	p_min_1 = exponentRef[0];
	TLInt[] gcdRef = {p};
	TLInt[] inverseRef = {q_min_1};
	// p, no longer needed as a prime, receives lgcd's first output; q_min_1 receives the second,
	// which goes to d.
	SBMath.lgcd(p_min_1, phi, gcdRef, inverseRef);
	p = gcdRef[0];
	q_min_1 = inverseRef[0];
	byte[][] nRef = new byte[1][];
	ArrayHelper.initElements(nRef,0);
	nRef[0] = n[0];
	int[] nLenRef = {n_Len[0]};
	// Each lIntToPointer call gets the caller's array and capacity and hands back its array and
	// length.
	SBMath.lIntToPointer(modnum, nRef, nLenRef);
	n[0] = nRef[0];
	n_Len[0] = nLenRef[0];
	byte[][] eRef = new byte[1][];
	ArrayHelper.initElements(eRef,0);
	eRef[0] = e[0];
	int[] eLenRef = {e_Len[0]};
	SBMath.lIntToPointer(p_min_1, eRef, eLenRef);
	e[0] = eRef[0];
	e_Len[0] = eLenRef[0];
	byte[][] dRef = new byte[1][];
	ArrayHelper.initElements(dRef,0);
	dRef[0] = d[0];
	int[] dLenRef = {d_Len[0]};
	SBMath.lIntToPointer(q_min_1, dRef, dLenRef);
	d[0] = dRef[0];
	d_Len[0] = dLenRef[0];
	// The six TLInts are destroyed in straight-line code at the end rather than in a finally
	// block.
	SBMath.lDestroy(new TLInt[]{p});
	SBMath.lDestroy(new TLInt[]{q});
	SBMath.lDestroy(new TLInt[]{modnum});
	SBMath.lDestroy(new TLInt[]{phi});
	SBMath.lDestroy(new TLInt[]{p_min_1});
	SBMath.lDestroy(new TLInt[]{q_min_1});
	Result = true;
	return Result;
}
   
  /**
   * CRT private-key exponentiation with the nine-field key taken from keyBuffer. The input is
   * blinded, m^dP mod p and m^dQ mod q are combined with the coefficient, and the result is
   * unblinded. At most the modulus-field length of bytes is written into outBuffer at
   * outBufOffset.
   */
  static public final boolean performExponentiation(
      byte[] /*const void * */  keyBuffer, int keyOffset, int keySize,
      byte[] /*const void * */  inBuffer,  int inBufOffset, int inBufSize,
      byte[] /*void * */  outBuffer,  int outBufOffset, final int[] /*int32_t * */  outputLen,
      TElRSAAntiTimingParams params)
    {
      try
      {
         byte[]     prvkey;
         byte[][]   modulus;
         int[]      modulusSize;
         byte[][]   pubexp;
         int[]      pubexpSize;
         byte[][]   privexp;
         int[]      privexpSize;
         byte[][]   prime1;
         int[]      prime1Size;
         byte[][]   prime2;
         int[]      prime2Size;
         byte[][]   exponent1;
         int[]      exponent1Size;
         byte[][]   exponent2;
         int[]      exponent2Size;
         byte[][]   coefficient;
         int[]      coefficientSize;
         
         /* First pass: only the sizes of the key components are needed */
         
         prvkey = SBBufferUtils.cloneArray(keyBuffer, keyOffset, keySize);
         
         // Each component starts as an empty array with capacity 0, so the first decode fills only
         // the size slots.
         modulus = new byte[1][];
         ArrayHelper.initArrayElements(modulus, 0);
         modulus[0] = new byte[0];
         modulusSize = new int[]{0};
         pubexp = new byte[1][];
         ArrayHelper.initArrayElements(pubexp, 0);
         pubexp[0] = new byte[0];
         pubexpSize = new int[]{0};
         privexp = new byte[1][];
         ArrayHelper.initArrayElements(privexp, 0);
         privexp[0] = new byte[0];
         privexpSize = new int[]{0};
         prime1 = new byte[1][];
         ArrayHelper.initArrayElements(prime1, 0);
         prime1[0] = new byte[0];
         prime1Size = new int[]{0};
         prime2 = new byte[1][];
         ArrayHelper.initArrayElements(prime2, 0);
         prime2[0] = new byte[0];
         prime2Size = new int[]{0};
         exponent1 = new byte[1][];
         ArrayHelper.initArrayElements(exponent1, 0);
         exponent1[0] = new byte[0];
         exponent1Size = new int[]{0};
         exponent2 = new byte[1][];
         ArrayHelper.initArrayElements(exponent2, 0);
         exponent2[0] = new byte[0];
         exponent2Size = new int[]{0};
         coefficient = new byte[1][];
         ArrayHelper.initArrayElements(coefficient, 0);
         coefficient[0] = new byte[0];
         coefficientSize = new int[]{0};
         
         // The result of this size query is not used; the sizes alone decide what happens next.
         decodePrivateKey(prvkey, modulus, modulusSize, pubexp, pubexpSize, privexp, privexpSize, prime1, prime1Size, prime2, prime2Size, exponent1, exponent1Size, exponent2, exponent2Size, coefficient, coefficientSize);
         
         // Every component must be present. A blob that fails to parse leaves all sizes at zero
         // and ends here without reporting a size.
         if(modulusSize[0] <= 0 || pubexpSize[0] <= 0 || privexpSize[0] <= 0 ||
            prime1Size[0] <= 0 || prime2Size[0] <= 0 || exponent1Size[0] <= 0 ||
            exponent2Size[0] <= 0 || coefficientSize[0] <= 0)
         {
            return false;
         }
         
         // The output capacity is compared with the modulus field length, which may include a sign
         // zero byte.
         if(outputLen[0] < modulusSize[0])
         {
            outputLen[0] = modulusSize[0];
            return false;
         }
         
         /* Second pass: decode into buffers of the exact component sizes */
         
         byte[] cookedModule = (byte[]) ArrayHelper.resizeArray(modulus[0], new byte[modulusSize[0]], false, true);
         // Each component array is resized to its exact reported length for the second pass.
         byte[] cookedPubexp = (byte[]) ArrayHelper.resizeArray(pubexp[0], new byte[pubexpSize[0]], false, true);
         byte[] cookedPrivexp = (byte[]) ArrayHelper.resizeArray(privexp[0], new byte[privexpSize[0]], false, true);
         byte[] cookedPrime1 = (byte[]) ArrayHelper.resizeArray(prime1[0], new byte[prime1Size[0]], false, true);
         byte[] cookedPrime2 = (byte[]) ArrayHelper.resizeArray(prime2[0], new byte[prime2Size[0]], false, true);
         byte[] cookedExponent1 = (byte[]) ArrayHelper.resizeArray(exponent1[0], new byte[exponent1Size[0]], false, true);
         byte[] cookedExponent2 = (byte[]) ArrayHelper.resizeArray(exponent2[0], new byte[exponent2Size[0]], false, true);
         byte[] cookedCoefficient = (byte[]) ArrayHelper.resizeArray(coefficient[0], new byte[coefficientSize[0]], false, true);
         
         // The key range is cloned again for the second decode.
         prvkey = SBBufferUtils.cloneArray(keyBuffer, keyOffset, keySize);
         
         // The correctly sized arrays replace the empty ones in the same holders.
         ArrayHelper.initArrayElements(modulus, 0);
         modulus[0] = cookedModule;
         ArrayHelper.initArrayElements(pubexp, 0);
         pubexp[0] = cookedPubexp;
         ArrayHelper.initArrayElements(privexp, 0);
         privexp[0] = cookedPrivexp;
         ArrayHelper.initArrayElements(prime1, 0);
         prime1[0] = cookedPrime1;
         ArrayHelper.initArrayElements(prime2, 0);
         prime2[0] = cookedPrime2;
         ArrayHelper.initArrayElements(exponent1, 0);
         exponent1[0] = cookedExponent1;
         ArrayHelper.initArrayElements(exponent2, 0);
         exponent2[0] = cookedExponent2;
         ArrayHelper.initArrayElements(coefficient, 0);
         coefficient[0] = cookedCoefficient;
         
         // This pass must succeed, or the method returns false.
         if(!decodePrivateKey(prvkey, modulus, modulusSize, pubexp, pubexpSize, privexp, privexpSize, prime1, prime1Size, prime2, prime2Size, exponent1, exponent1Size, exponent2, exponent2Size, coefficient, coefficientSize)) 
            return false;
         
         /*BigInteger storage*/
         
         TLInt[] /* hBigInts */  Modul = new TLInt[1];
         // The TLInt holders are passed straight to SBMath as by-reference slots, and results land
         // in slot 0.
         SBMath.lCreate(Modul);
         TLInt[] /* hBigInts */  Ex = new TLInt[1];
         SBMath.lCreate(Ex);
         TLInt[] /* hBigInts */  P = new TLInt[1];
         SBMath.lCreate(P);
         TLInt[] /* hBigInts */  Q = new TLInt[1];
         SBMath.lCreate(Q);
         TLInt[] /* hBigInts */  MP = new TLInt[1];
         SBMath.lCreate(MP);
         TLInt[] /* hBigInts */  MQ = new TLInt[1];
         SBMath.lCreate(MQ);
         TLInt[] /* hBigInts */  U = new TLInt[1];
         SBMath.lCreate(U);
         TLInt[] /* hBigInts */  M1 = new TLInt[1];
         SBMath.lCreate(M1);
         TLInt[] /* hBigInts */  m2 = new TLInt[1];
         SBMath.lCreate(m2);
         TLInt[] /* hBigInts */  TMessage = new TLInt[1];
         SBMath.lCreate(TMessage);
         TLInt[] /* hBigInts */  Temp = new TLInt[1];
         SBMath.lCreate(Temp);
         TLInt[] /* hBigInts */  Temp2 = new TLInt[1];
         SBMath.lCreate(Temp2);
         TLInt[] /* hBigInts */  Blinder = new TLInt[1];
         SBMath.lCreate(Blinder);
         TLInt[] /* hBigInts */  InvBlinder = new TLInt[1];
         SBMath.lCreate(InvBlinder);
         
         byte[] modulusCopy;
         byte[] POut;
         int POutLen;
         
         try
         {
            // A copy of the modulus bytes is kept so its length is still available after the
            // TLInts are destroyed.
            modulusCopy = SBBufferUtils.cloneArray(modulus[0], 0, modulusSize[0]);
            
            // Only the private-key fields 1 and 3 to 8 are loaded; the public exponent is decoded
            // but not used in the arithmetic.
            SBMath.pointerToLInt(Modul, modulus[0], modulusSize[0]);
            SBMath.pointerToLInt(Ex, privexp[0], privexpSize[0]);
            SBMath.pointerToLInt(P, prime1[0], prime1Size[0]);
            SBMath.pointerToLInt(Q, prime2[0], prime2Size[0]);
            SBMath.pointerToLInt(MP, exponent1[0], exponent1Size[0]);
            SBMath.pointerToLInt(MQ, exponent2[0], exponent2Size[0]);
            SBMath.pointerToLInt(U, coefficient[0], coefficientSize[0]);
            SBMath.pointerToLInt(TMessage, inBuffer, inBufOffset, inBufSize);
         
            // Without params, Blinder and InvBlinder are used as lCreate left them.
            if(params != null) //get the next blinding pair
               params.getNextBlindingPair(Blinder[0], InvBlinder[0]);
            
            // TMessage = (input * Blinder) mod n.
            SBMath.lMult(TMessage[0], Blinder[0], Temp2);
            SBMath.lModEx(Temp2[0], Modul[0], TMessage);
            
            /* CRT: M1 = m^dP mod p, m2 = m^dQ mod q */
            SBMath.lmModPower(TMessage[0], MP[0], P[0], M1, new TSBMathProgressFunc(), null, false);
            // m2 is the residue modulo q; M1 was computed the same way modulo p.
            SBMath.lmModPower(TMessage[0], MQ[0], Q[0], m2, new TSBMathProgressFunc(), null, false);
            
            if(SBMath.lGreater(M1[0], m2[0])) //subtract the lesser from the bigger to stay non-negative
            {
               SBMath.lSub(M1[0], m2[0], Temp2);
            }
            else
            {
               // Temp = m2 - M1, computed when M1 <= m2.
               SBMath.lSub(m2[0], M1[0], Temp);
               
               // Temp2 ends up as (M1 - m2) mod p. Example: p = 11, M1 = 3, m2 = 7 gives Temp 4
               // and Temp2 = 11 - 4 = 7.
               if(!SBMath.lGreater(P[0], Temp[0]))
               {
                  SBMath.lModEx(Temp[0], P[0], Temp2);
                  SBMath.lSub(P[0], Temp2[0], Temp);
                  SBMath.lCopy(Temp2, Temp[0]);
               }
               else
               {
                  SBMath.lSub(P[0], Temp[0], Temp2);
               }
            }
            
            // h = (difference * U) mod p.
            SBMath.lMult(Temp2[0], U[0], Temp);
            SBMath.lModEx(Temp[0], P[0], Temp2);
            // MQ, whose dQ value is no longer needed, receives h * q. Temp = m2 + h * q is the
            // recombined result.
            SBMath.lMult(Temp2[0], Q[0], MQ);
            SBMath.lAdd(m2[0], MQ[0], Temp);
            // Multiplies by InvBlinder and reduces modulo n to undo the blinding.
            SBMath.lMult(Temp[0], InvBlinder[0], Temp2);
            SBMath.lModEx(Temp2[0], Modul[0], Temp);
            
      /* Convert to pointer */
            int bufLen = SBMath.lLength(Temp[0]) << 2;
            // Four bytes per digit of the result go into the byte buffer.
            byte[][] POutRef = new byte[1][];
            ArrayHelper.initArrayElements(POutRef, 0);
            POutRef[0] = SBBufferUtils.newByteArray(bufLen);
            int[] POutLenRef = {bufLen};
            SBMath.lIntToPointer(Temp[0], POutRef, POutLenRef);
            POut = POutRef[0];
            POutLen = POutLenRef[0];
         }
         finally 
         {
            SBMath.lDestroy(/* var */Modul);
            SBMath.lDestroy(/* var */Ex);
            SBMath.lDestroy(/* var */P);
            SBMath.lDestroy(/* var */Q);
            SBMath.lDestroy(/* var */MP);
            SBMath.lDestroy(/* var */MQ);
            SBMath.lDestroy(/* var */U);
            SBMath.lDestroy(/* var */M1);
            SBMath.lDestroy(/* var */m2);
            SBMath.lDestroy(/* var */TMessage);
            SBMath.lDestroy(/* var */Temp);
            SBMath.lDestroy(/* var */Temp2);
            SBMath.lDestroy(/* var */Blinder);
            SBMath.lDestroy(/* var */InvBlinder);
         }
         
      /* Keep only the trailing bytes that fit the modulus length */
         byte[] PadBuf = (byte[]) ArrayHelper.resizeArray(POut, new byte[POutLen], false, true);
         // length is the modulus field length, leading zero included.
         int length = modulusCopy != null ? modulusCopy.length : 0;
         // A longer result keeps only its last length bytes.
         if(length < POutLen)
         {
            SBBufferUtils.sbMove(PadBuf, POutLen - length, PadBuf, 0, length);
            PadBuf = (byte[]) ArrayHelper.resizeArray(PadBuf, new byte[length], false, true);
         }
         
         // Copies min(result length, modulus length) bytes and stores that count in outputLen[0].
         // A result shorter than the modulus is not zero-padded: a 256-byte result for a 257-byte
         // modulus field gives outputLen 256.
         SBBufferUtils.sbMove(PadBuf, 0, outBuffer, outBufOffset, outputLen[0] = (int) SBUtils.min((long) (PadBuf != null ? PadBuf.length : 0), (long) length));
         
         return true;
      }
      catch (Throwable undeclared$)
      {
         // Rethrows the caught Throwable unchanged through rethrow$.
         throw rethrow$(undeclared$);
      }
    }

	/**
	 * PKCS#1 v1.5 block type 1 signature with a nine-field private key blob, computed through CRT
	 * with optional blinding. outputLength[0] is the capacity on entry and the signature length
	 * afterwards.
	 */
	public static final boolean sign(byte[] input, byte[] keyBlob, byte[][] output, int[] outputLength, TElRSAAntiTimingParams antiTiming) {
        try {
            byte[] buffer = new byte[0];
            TLInt[] ref = new TLInt[1];
            SBMath.lCreate(ref);
            TLInt modulus = ref[0];
            ref = new TLInt[1];
            SBMath.lCreate(ref);
            TLInt privateExponent = ref[0];
            ref = new TLInt[1];
            SBMath.lCreate(ref);
            TLInt primeP = ref[0];
            ref = new TLInt[1];
            SBMath.lCreate(ref);
            TLInt primeQ = ref[0];
            ref = new TLInt[1];
            SBMath.lCreate(ref);
            TLInt privateExponentP = ref[0];
            ref = new TLInt[1];
            SBMath.lCreate(ref);
            TLInt privateExponentQ = ref[0];
            ref = new TLInt[1];
            SBMath.lCreate(ref);
            TLInt qInv = ref[0];
            ref = new TLInt[1];
            SBMath.lCreate(ref);
            TLInt tmp = ref[0];
            ref = new TLInt[1];
            SBMath.lCreate(ref);
            TLInt tmp1 = ref[0];
            ref = new TLInt[1];
            SBMath.lCreate(ref);
            TLInt msgNum = ref[0];
            ref = new TLInt[1];
            SBMath.lCreate(ref);
            TLInt tmp4 = ref[0];
            ref = new TLInt[1];
            SBMath.lCreate(ref);
            TLInt tmp2 = ref[0];
            ref = new TLInt[1];
            SBMath.lCreate(ref);
            TLInt blindingFactor = ref[0];
            ref = new TLInt[1];
            SBMath.lCreate(ref);
            TLInt invBlindingFactor = ref[0];
            // savedLength becomes the modulus length without leading zeros and later chooses the
            // output path.
            int savedLength = 0;
            try {
                TElASN1ConstrainedTag asn = TElASN1ConstrainedTag.createInstance();
                boolean parsed = false;
                try {
                    // The do-while(false) lets each failed check break out to the shared cleanup
                    // with parsed still false.
                    do {
                        // The blob must load as exactly one constructed top-level element.
                        if (!asn.loadFromBuffer(keyBlob) || !asn.getField(0).getIsConstrained() || (asn.getCount() != 1)) {
                            break;
                        }
                        TElASN1ConstrainedTag key = (TElASN1ConstrainedTag) asn.getField(0);
                        int keyFields = key.getCount();
                        // Only the full nine-field key is accepted.
                        if (keyFields != 9) {
                            break;
                        }
                        boolean clean = true;
                        // Any constructed field, or any field that is not an INTEGER, rejects the
                        // key.
                        for (int i = 0; i <= keyFields - 1; ++i) {
                            if (key.getField(i).getIsConstrained()) {
                                clean = false;
                                break;
                            }
                            if (((int) key.getField(i).getTagId() & 0xFF) != (int) SBASN1Tree.SB_ASN1_INTEGER) {
                                clean = false;
                                break;
                            }
                        }
                        if (!clean) {
                            break;
                        }

                        // modulus without its leading zero bytes
                        byte[] keyContent = ((TElASN1SimpleTag) key.getField(1)).getContent();
                        // pos skips the modulus's leading zeros; buffer becomes the modulus
                        // without them.
                        int pos = 0;
                        while (((keyContent != null) ? keyContent.length : 0) > pos && ((int) keyContent[pos] & 0xFF) == 0) {
                            ++pos;
                        }
                        int keyContentLen = (keyContent != null) ? keyContent.length : 0;
                        buffer = SBBufferUtils.cloneArray(keyContent, pos, keyContentLen - pos);

                        // The capacity is compared with the stripped modulus length, and a
                        // shortfall reports that length.
                        int bufLen = (buffer != null) ? buffer.length : 0;
                        if (bufLen > outputLength[0]) {
                            outputLength[0] = (buffer != null) ? buffer.length : 0;
                            break;
                        }

                        // savedLength is recorded only after the capacity check has passed.
                        savedLength = (buffer != null) ? buffer.length : 0;
                        // PKCS#1 v1.5 padding takes at least 11 bytes of the block
                        byte[] modulusBytes = ((TElASN1SimpleTag) key.getField(1)).getContent();
                        // The input limit is the full modulus field length minus 11, so a 257-byte
                        // field with one leading zero allows 246 input bytes.
                        int maxInputLen = ((modulusBytes != null) ? modulusBytes.length : 0) - 11;
                        if (((input != null) ? input.length : 0) > maxInputLen) {
                            outputLength[0] = 0;
                            break;
                        }

                        // The stripped modulus bytes become the TLInt modulus.
                        ref = new TLInt[]{modulus};
                        SBMath.pointerToLInt(ref, buffer);
                        modulus = ref[0];
                        ref = new TLInt[]{privateExponent};
                        SBMath.pointerToLInt(ref, ((TElASN1SimpleTag) key.getField(3)).getContent());
                        privateExponent = ref[0];
                        ref = new TLInt[]{primeP};
                        SBMath.pointerToLInt(ref, ((TElASN1SimpleTag) key.getField(4)).getContent());
                        primeP = ref[0];
                        ref = new TLInt[]{primeQ};
                        SBMath.pointerToLInt(ref, ((TElASN1SimpleTag) key.getField(5)).getContent());
                        primeQ = ref[0];
                        ref = new TLInt[]{privateExponentP};
                        SBMath.pointerToLInt(ref, ((TElASN1SimpleTag) key.getField(6)).getContent());
                        privateExponentP = ref[0];
                        ref = new TLInt[]{privateExponentQ};
                        SBMath.pointerToLInt(ref, ((TElASN1SimpleTag) key.getField(7)).getContent());
                        privateExponentQ = ref[0];
                        ref = new TLInt[]{qInv};
                        SBMath.pointerToLInt(ref, ((TElASN1SimpleTag) key.getField(8)).getContent());
                        qInv = ref[0];

                        // The padded block is built at the modulus length without leading zeros.
                        int inputLen = (input != null) ? input.length : 0;
                        byte[] keyBlock = ((TElASN1SimpleTag) key.getField(1)).getContent();
                        int keyBlockLen = (keyBlock != null) ? keyBlock.length : 0;
                        int leadingZeros = 0;
                        // leadingZeros is counted again on the field content. The content is
                        // indexed before the bound is compared, so the field must contain a
                        // nonzero byte.
                        while (((int) ((TElASN1SimpleTag) key.getField(1)).getContent()[leadingZeros] & 0xFF) == 0
                                && keyBlockLen > leadingZeros) {
                            leadingZeros++;
                        }
                        byte[] keyBlock2 = ((TElASN1SimpleTag) key.getField(1)).getContent();

                        // block layout: 00 01 FF .. FF 00 || input
                        buffer = SBBufferUtils.newByteArray(((keyBlock2 != null) ? keyBlock2.length : 0) - leadingZeros);
                        // Header 00 01 for block type 1.
                        buffer[0] = 0;
                        buffer[1] = 1;
                        // 0xFF fills indexes 2 through length - inputLen - 2. A 256-byte block
                        // with a 51-byte input fills 2 to 203, puts the zero at 204 and the input
                        // at 205 to 255.
                        for (int j = 2; j <= buffer.length - (inputLen + 2); ++j) {
                            buffer[j] = (byte) 0xFF;
                        }
                        // The zero separator sits just before the input.
                        buffer[buffer.length - inputLen - 1] = 0;
                        SBBufferUtils.sbMove(input, 0, buffer, buffer.length - inputLen, inputLen);
                        ref = new TLInt[]{msgNum};
                        // The finished block becomes msgNum; parsed marks success for the code
                        // after the loop.
                        SBMath.pointerToLInt(ref, buffer, buffer.length);
                        msgNum = ref[0];
                        parsed = true;
                    } while (false);
                } catch (Throwable t) {
                    // If an exception occurs while parsing, the tree is freed before it is
                    // rethrown.
                    Object[] holder = new Object[1];
                    holder[0] = asn;
                    SBUtils.freeAndNil(holder);
                    asn = (TElASN1ConstrainedTag) holder[0];
                    throw t;
                }
                // On normal exit the tree is freed here, whether or not parsing succeeded.
                Object[] holder = new Object[1];
                holder[0] = asn;
                SBUtils.freeAndNil(holder);
                asn = (TElASN1ConstrainedTag) holder[0];
                // Any parse or size failure returns false; the outer finally still destroys every
                // TLInt.
                if (!parsed) {
                    return false;
                }

                // Without antiTiming, both blinding factors keep their lCreate state.
                if (antiTiming != null) {
                    antiTiming.getNextBlindingPair(blindingFactor, invBlindingFactor);
                }
                ref = new TLInt[]{tmp2};
                // msgNum = (block * blindingFactor) mod modulus.
                SBMath.lMult(msgNum, blindingFactor, ref);
                tmp2 = ref[0];
                ref = new TLInt[]{msgNum};
                SBMath.lModEx(tmp2, modulus, ref);
                msgNum = ref[0];

                // CRT: m1 = c^dP mod p, m2 = c^dQ mod q
                ref = new TLInt[]{tmp};
                // tmp is the residue modulo p and tmp1 the residue modulo q.
                SBMath.lmModPower(msgNum, privateExponentP, primeP, ref, new TSBMathProgressFunc(), null, false);
                tmp = ref[0];
                ref = new TLInt[]{tmp1};
                SBMath.lmModPower(msgNum, privateExponentQ, primeQ, ref, new TSBMathProgressFunc(), null, false);
                tmp1 = ref[0];
                // tmp2 ends up as (m1 - m2) mod p with no negative intermediate, by the same
                // branches as in the blob-based performExponentiation.
                if (SBMath.lGreater(tmp, tmp1)) {
                    ref = new TLInt[]{tmp2};
                    SBMath.lSub(tmp, tmp1, ref);
                    tmp2 = ref[0];
                } else {
                    // tmp4 = m2 - m1, computed when m1 <= m2.
                    ref = new TLInt[]{tmp4};
                    SBMath.lSub(tmp1, tmp, ref);
                    tmp4 = ref[0];
                    // If p exceeds the difference, p minus it is the residue. Otherwise the
                    // difference is reduced modulo p first.
                    if (SBMath.lGreater(primeP, tmp4)) {
                        ref = new TLInt[]{tmp2};
                        SBMath.lSub(primeP, tmp4, ref);
                        tmp2 = ref[0];
                    } else {
                        ref = new TLInt[]{tmp2};
                        SBMath.lModEx(tmp4, primeP, ref);
                        tmp2 = ref[0];
                        ref = new TLInt[]{tmp4};
                        SBMath.lSub(primeP, tmp2, ref);
                        tmp4 = ref[0];
                        ref = new TLInt[]{tmp2};
                        SBMath.lCopy(ref, tmp4);
                        tmp2 = ref[0];
                    }
                }
                // s = m2 + q * ((m1 - m2) * qInv mod p), then unblinded mod n
                ref = new TLInt[]{tmp4};
                // tmp2 = (difference * qInv) mod p.
                SBMath.lMult(tmp2, qInv, ref);
                tmp4 = ref[0];
                ref = new TLInt[]{tmp2};
                SBMath.lModEx(tmp4, primeP, ref);
                tmp2 = ref[0];
                ref = new TLInt[]{privateExponentQ};
                // privateExponentQ, no longer needed, holds h * q, and tmp4 = m2 + h * q.
                SBMath.lMult(tmp2, primeQ, ref);
                privateExponentQ = ref[0];
                ref = new TLInt[]{tmp4};
                SBMath.lAdd(tmp1, privateExponentQ, ref);
                tmp4 = ref[0];
                ref = new TLInt[]{tmp2};
                // Multiplies by the inverse factor and reduces modulo the modulus to undo the
                // blinding.
                SBMath.lMult(tmp4, invBlindingFactor, ref);
                tmp2 = ref[0];
                ref = new TLInt[]{tmp4};
                SBMath.lModEx(tmp2, modulus, ref);
                tmp4 = ref[0];

                // When the stripped modulus length is not a multiple of four, the result goes into
                // a scratch array and its last savedLength bytes are copied into output[0]. A
                // 255-byte modulus gives a 256-byte digit buffer whose last 255 bytes are kept.
                if ((savedLength & 3) != 0) {
                    int[] lengthHolder = new int[1];
                    int sz = SBMath.lLength(tmp4) << 2;
                    byte[] outBuf = new byte[sz];
                    lengthHolder[0] = sz;
                    // The scratch array is sized from the result digits and seeded from buffer.
                    byte[] newArr = (byte[]) ArrayHelper.resizeArray(buffer, outBuf, false, true);
                    byte[][] arrHolder = new byte[1][];
                    ArrayHelper.clearElement(arrHolder, 0);
                    arrHolder[0] = newArr;
                    SBMath.lIntToPointer(tmp4, arrHolder, lengthHolder);
                    byte[] mainBuf = arrHolder[0];
                    int mainRet = lengthHolder[0];
                    outputLength[0] = savedLength;
                    // Copies the low-order savedLength bytes to output[0] at index 0 and reports
                    // savedLength.
                    SBBufferUtils.sbMove(mainBuf, mainRet - savedLength, output[0], 0, savedLength);
                } else {
                    // For lengths that are a multiple of four, lIntToPointer writes straight
                    // through the caller's buffer and capacity.
                    byte[][] outHolder = new byte[1][];
                    ArrayHelper.clearElement(outHolder, 0);
                    outHolder[0] = output[0];
                    int[] outLenHolder = new int[1];
                    outLenHolder[0] = outputLength[0];
                    SBMath.lIntToPointer(tmp4, outHolder, outLenHolder);
                    output[0] = outHolder[0];
                    outputLength[0] = outLenHolder[0];
                }
                // Reached only after successful parsing; the finally below then destroys the
                // TLInts.
                return true;
            } finally {
                // All fourteen TLInts are destroyed on every exit from the try.
                SBMath.lDestroy(new TLInt[]{modulus});
                SBMath.lDestroy(new TLInt[]{privateExponent});
                SBMath.lDestroy(new TLInt[]{primeP});
                SBMath.lDestroy(new TLInt[]{primeQ});
                SBMath.lDestroy(new TLInt[]{privateExponentP});
                SBMath.lDestroy(new TLInt[]{privateExponentQ});
                SBMath.lDestroy(new TLInt[]{qInv});
                SBMath.lDestroy(new TLInt[]{tmp});
                SBMath.lDestroy(new TLInt[]{tmp1});
                SBMath.lDestroy(new TLInt[]{msgNum});
                SBMath.lDestroy(new TLInt[]{tmp4});
                SBMath.lDestroy(new TLInt[]{tmp2});
                SBMath.lDestroy(new TLInt[]{blindingFactor});
                SBMath.lDestroy(new TLInt[]{invBlindingFactor});
            }
        } catch (Throwable undeclared) {
            // Any Throwable is rethrown unchanged through rethrow$.
            throw rethrow$(undeclared);
        }
    }

    /**
     * PSS signing with a private key blob. ALocPrivModulus receives key field 1, ALocPrivExp field
     * 2 (the public exponent) and ALocPrivPrime field 3 (the private exponent). They go to the
     * range-based signPSS, which passes field 3 on to signRSASP1 as the exponent.
     */
    public static final boolean signPSS(byte[] aMD, int aMDOffset, int aMDSize,
        int aMDAlgorithm, int aSaltSize, byte[] aPrivKeyBlob,
        int aPrivKeyBlobOffset, int aPrivKeyBlobSize,
        byte[][] aSignature, int aSignatureOffset,
        int[] aSignatureSize, TElRSAAntiTimingParams aAntiTimingOptions) {
        // result stays false unless both decode passes and the signing succeed.
        boolean result = false;

        byte[] ALocPrivModulus = new byte[0];
        byte[] ALocPrivExp = new byte[0];
        byte[] ALocPrivPrime = new byte[0];

        // The first pass only queries the sizes of the key components
        byte[][] TmpRef1 = new byte[1][];
        // Each holder starts with an empty array and capacity 0, so the first decode reports sizes
        // only.
        ArrayHelper.initArray(TmpRef1, 0);
        TmpRef1[0] = ALocPrivModulus;
        int[] TmpSize1 = {0};
        byte[][] TmpRef2 = new byte[1][];
        ArrayHelper.initArray(TmpRef2, 0);
        TmpRef2[0] = ALocPrivExp;
        int[] TmpSize2 = {0};
        byte[][] TmpRef3 = new byte[1][];
        ArrayHelper.initArray(TmpRef3, 0);
        TmpRef3[0] = ALocPrivPrime;
        int[] TmpSize3 = {0};

        // The whole aPrivKeyBlob array is decoded; the blob offset and size parameters are not
        // applied to it.
        SBRSA.decodePrivateKey(aPrivKeyBlob, TmpRef1, TmpSize1, TmpRef2,
            TmpSize2, TmpRef3, TmpSize3);
        int ALocPrivModulusSize = TmpSize1[0];
        int ALocPrivExpSize = TmpSize2[0];
        int ALocPrivPrimeSize = TmpSize3[0];

        // Missing fields, or a blob that did not parse, skip signing and return false.
        if (ALocPrivModulusSize > 0 && ALocPrivExpSize > 0 && ALocPrivPrimeSize > 0) {
            ALocPrivModulus = SBBufferUtils.newByteArray(ALocPrivModulusSize);
            ALocPrivExp = SBBufferUtils.newByteArray(ALocPrivExpSize);
            ALocPrivPrime = SBBufferUtils.newByteArray(ALocPrivPrimeSize);

            byte[][] TmpRef4 = new byte[1][];
            ArrayHelper.initArray(TmpRef4, 0);
            TmpRef4[0] = ALocPrivModulus;
            int[] TmpSize4 = {ALocPrivModulusSize};
            byte[][] TmpRef5 = new byte[1][];
            ArrayHelper.initArray(TmpRef5, 0);
            TmpRef5[0] = ALocPrivExp;
            int[] TmpSize5 = {ALocPrivExpSize};
            byte[][] TmpRef6 = new byte[1][];
            ArrayHelper.initArray(TmpRef6, 0);
            TmpRef6[0] = ALocPrivPrime;
            int[] TmpSize6 = {ALocPrivPrimeSize};

            // Second pass into arrays of exactly the reported sizes.
            boolean decoded = SBRSA.decodePrivateKey(aPrivKeyBlob, TmpRef4,
                TmpSize4, TmpRef5, TmpSize5, TmpRef6, TmpSize6);
            ALocPrivModulus = TmpRef4[0];
            ALocPrivModulusSize = TmpSize4[0];
            ALocPrivExp = TmpRef5[0];
            ALocPrivExpSize = TmpSize5[0];
            ALocPrivPrime = TmpRef6[0];
            ALocPrivPrimeSize = TmpSize6[0];

            // Only a successful decode leads to signing.
            if (decoded) {
                byte[][] TmpRef7 = new byte[1][];
                ArrayHelper.initArray(TmpRef7, 0);
                TmpRef7[0] = aSignature[0];
                int[] TmpSize7 = {aSignatureSize[0]};

                // The signature holder and capacity are forwarded, and the array and length
                // signPSS leaves are copied back.
                result =
                    SBRSA.signPSS(aMD, aMDOffset, aMDSize, aMDAlgorithm, aSaltSize,
                        ALocPrivModulus, 0, ALocPrivModulusSize, ALocPrivExp, 0,
                        ALocPrivExpSize, ALocPrivPrime, 0, ALocPrivPrimeSize, TmpRef7,
                        aSignatureOffset, TmpSize7, aAntiTimingOptions);
                aSignature[0] = TmpRef7[0];
                aSignatureSize[0] = TmpSize7[0];
            }
        }

        return result;
    }

    /**
     * Verifies a PKCS#1 v1.5 type 1 signature. aSignature is raised to aExponent modulo aModulus,
     * the result is aligned to the modulus length, and the bytes after the padding are compared
     * with aData.
     */
    public static final boolean validateSignature(byte[] aData, byte[] aModulus, byte[] aExponent, byte[] aSignature) {
        // delimIndex starts at 1 for a block that begins with 01, and moves to 2 when the block
        // begins 00 01.
        int delimIndex = 1;
        boolean result = false;

        TLInt[] TmpLInt1 = new TLInt[1];
        SBMath.lCreate(TmpLInt1);
        TLInt ASigLInt = TmpLInt1[0];
        TLInt[] TmpLInt2 = new TLInt[1];
        SBMath.lCreate(TmpLInt2);
        TLInt AExpLInt = TmpLInt2[0];
        TLInt[] TmpLInt3 = new TLInt[1];
        SBMath.lCreate(TmpLInt3);
        TLInt AModLInt = TmpLInt3[0];
        TLInt[] TmpLInt4 = new TLInt[1];
        SBMath.lCreate(TmpLInt4);
        TLInt AResultLInt = TmpLInt4[0];

        TLInt[] TmpLInt5 = {ASigLInt};
        SBMath.pointerToLInt(TmpLInt5, aSignature, aSignature != null ? aSignature.length : 0);
        ASigLInt = TmpLInt5[0];
        TLInt[] TmpLInt6 = {AExpLInt};
        SBMath.pointerToLInt(TmpLInt6, aExponent, aExponent != null ? aExponent.length : 0);
        AExpLInt = TmpLInt6[0];
        TLInt[] TmpLInt7 = {AModLInt};
        SBMath.pointerToLInt(TmpLInt7, aModulus, aModulus != null ? aModulus.length : 0);
        AModLInt = TmpLInt7[0];

        int[] TmpSize = new int[1];
        TLInt[] TmpLInt8 = {AResultLInt};
        // Result = signature^exponent mod modulus, with no blinding since only public values are
        // involved.
        SBMath.lmModPower(ASigLInt, AExpLInt, AModLInt, TmpLInt8, new TSBMathProgressFunc(),
            null, false);
        AResultLInt = TmpLInt8[0];

        // Four bytes per digit for the byte form of the result.
        byte[] ALocResultBlock = SBBufferUtils.newByteArray(TmpSize[0] = SBMath.lLength(AResultLInt) << 2);
        byte[][] TmpRef1 = new byte[1][];
        ArrayHelper.initArray(TmpRef1, 0);
        TmpRef1[0] = ALocResultBlock;
        SBMath.lIntToPointer(AResultLInt, TmpRef1, TmpSize);
        ALocResultBlock = TmpRef1[0];
        int ALocResultSize = TmpSize[0];

        // The four TLInts are released before the byte checks, in straight-line code rather than a
        // finally block.
        SBMath.lDestroy(new TLInt[]{ASigLInt});
        SBMath.lDestroy(new TLInt[]{AExpLInt});
        SBMath.lDestroy(new TLInt[]{AModLInt});
        SBMath.lDestroy(new TLInt[]{AResultLInt});

        // Trims to the length lIntToPointer reported.
        byte[] ALocResultBlock2 = (byte[]) ArrayHelper.resizeArray(
            ALocResultBlock, new byte[ALocResultSize], false, true);

        int modulusLength;
        // modulusLength counts the modulus array as given, leading zeros included.
        if (aModulus != null) {
            modulusLength = aModulus.length;
        } else {
            modulusLength = 0;
        }
        // Drop the leading bytes that exceed the modulus length
        if (modulusLength < ALocResultSize) {
            // Keeps the low-order modulusLength bytes of a longer result. A shorter result stays
            // as it is, without leading zeros.
            SBBufferUtils.sbMove(ALocResultBlock2, ALocResultSize - modulusLength, ALocResultBlock2, 0, modulusLength);
            ALocResultBlock2 = (byte[]) ArrayHelper.resizeArray(ALocResultBlock2, new byte[modulusLength], false, true);
        }

        // Accepts a 00 01 header, or a bare 01 when the result is shorter than the modulus and
        // lost its top zero byte. For a 256-byte modulus whose result has a zero top byte, the
        // block is 255 bytes long and starts with 01.
        if (ALocResultBlock2 != null && ALocResultBlock2.length >= 2 && (((ALocResultBlock2[0] & 0xFF) == 0 && (ALocResultBlock2[1] & 0xFF) == 1) || (ALocResultBlock2[0] & 0xFF) == 1)) {
            // A block starting 00 01 has its padding from index 2.
            if ((ALocResultBlock2[0] & 0xFF) != 1) {
                delimIndex = 2;
            }
            // Skip the 0xFF padding up to the zero delimiter
            for (; ALocResultBlock2.length > delimIndex && (ALocResultBlock2[delimIndex] & 0xFF) == 0xFF; delimIndex++) {}
            // The data length sets exactly how many bytes must follow the separator.
            int dataLength = aData != null ? aData.length : 0;
            // The byte after the run of 0xFF must be zero, and exactly dataLength bytes must
            // follow it.
            if (ALocResultBlock2.length > delimIndex && (ALocResultBlock2[delimIndex] & 0xFF) == 0
                    && ALocResultBlock2.length - delimIndex - 1 == dataLength) {
                // Compares the trailing dataLength bytes with aData.
                result = SBBufferUtils.compareMem(ALocResultBlock2, ALocResultBlock2.length - dataLength, aData, 0);
            }
            return result;
        }

        return result;
    }

    // Generates an RSA key, returns its modulus and exponents and encodes the private key.
    public static final boolean externalGenerate(int aPrivKeyBitLength,
        byte[][] aPrivModulus, int[] aPrivModulusSize,
        byte[][] aPubExponent, int[] aPubExponentSize,
        byte[][] aPrivExponent, int[] aPrivExponentSize,
        byte[][] aPrivKey, int[] aPrivKeySize,
        TSBMathProgressFunc aProgressFunc, DestructibleObject aObj) {
        // As in generate, fpcDeepCopy is called on the caller's progress function with a fresh
        // object as its argument. That copy is not kept, and aProgressFunc must not be null.
        aProgressFunc.fpcDeepCopy(new TSBMathProgressFunc());

        // result becomes the outcome of encodePrivateKey, or stays false on a size failure or a
        // handled exception.
        boolean result = false;

        byte[] ALocPrivModulus = new byte[0];
        byte[] ALocPubExp = new byte[0];
        byte[] ALocPrivExp = new byte[0];
        byte[] ALocPrivPrime1 = new byte[0];
        byte[] ALocPrivPrime2 = new byte[0];
        byte[] ALocPrivExp1 = new byte[0];
        byte[] ALocPrivExp2 = new byte[0];
        byte[] ALocPrivCoeff = new byte[0];

        // ALocModLen is the modulus byte length the key needs: 256 for 2048 bits.
        int ALocModLen = aPrivKeyBitLength >>> 3;
        // Room needed for the encoded private key
        int ALocVLen = (ALocModLen << 2) + ((aPrivKeyBitLength >>> 4) + 1) + 69;

        // For 2048 bits, ALocVLen = 1024 + 129 + 69 = 1222. The modulus and private exponent need
        // 256 bytes, the public exponent 4, and the key buffer 1222.
        if (ALocModLen <= aPrivModulusSize[0] && ALocModLen <= aPrivExponentSize[0] &&
                aPubExponentSize[0] >= 4 && aPrivKeySize[0] >= ALocVLen) {
            try {
                byte[][] TmpRef1 = new byte[1][];
                ArrayHelper.initArray(TmpRef1, 0);
                TmpRef1[0] = ALocPrivModulus;
                byte[][] TmpRef2 = new byte[1][];
                ArrayHelper.initArray(TmpRef2, 0);
                TmpRef2[0] = ALocPubExp;
                byte[][] TmpRef3 = new byte[1][];
                ArrayHelper.initArray(TmpRef3, 0);
                TmpRef3[0] = ALocPrivExp;
                byte[][] TmpRef4 = new byte[1][];
                ArrayHelper.initArray(TmpRef4, 0);
                TmpRef4[0] = ALocPrivPrime1;
                byte[][] TmpRef5 = new byte[1][];
                ArrayHelper.initArray(TmpRef5, 0);
                TmpRef5[0] = ALocPrivPrime2;
                byte[][] TmpRef6 = new byte[1][];
                ArrayHelper.initArray(TmpRef6, 0);
                TmpRef6[0] = ALocPrivExp1;
                byte[][] TmpRef7 = new byte[1][];
                ArrayHelper.initArray(TmpRef7, 0);
                TmpRef7[0] = ALocPrivExp2;
                byte[][] TmpRef8 = new byte[1][];
                ArrayHelper.initArray(TmpRef8, 0);
                TmpRef8[0] = ALocPrivCoeff;
                // The platform generator fills the eight holders with the key components.
                SBRSA
                 .intExternalGenerate(aPrivKeyBitLength, TmpRef1, TmpRef2, TmpRef3,
                    TmpRef4, TmpRef5, TmpRef6, TmpRef7, TmpRef8);
                ALocPrivModulus = TmpRef1[0];
                ALocPubExp = TmpRef2[0];
                ALocPrivExp = TmpRef3[0];
                ALocPrivPrime1 = TmpRef4[0];
                ALocPrivPrime2 = TmpRef5[0];
                ALocPrivExp1 = TmpRef6[0];
                ALocPrivExp2 = TmpRef7[0];
                ALocPrivCoeff = TmpRef8[0];

                boolean encoded;
                try {
                    int length;
                    if (ALocPrivModulus != null) {
                        length = ALocPrivModulus.length;
                    } else {
                        length = 0;
                    }
                    // Each size slot is overwritten with the generated length, and sbMove copies
                    // into the caller's arrays, which must already hold that many bytes.
                    aPrivModulusSize[0] = length;
                    SBBufferUtils.sbMove(ALocPrivModulus, 0, aPrivModulus[0], 0, length);
                    int length1;
                    if (ALocPubExp != null) {
                        length1 = ALocPubExp.length;
                    } else {
                        length1 = 0;
                    }
                    aPubExponentSize[0] = length1;
                    SBBufferUtils.sbMove(ALocPubExp, 0, aPubExponent[0], 0, length1);
                    int length2;
                    if (ALocPrivExp != null) {
                        length2 = ALocPrivExp.length;
                    } else {
                        length2 = 0;
                    }
                    aPrivExponentSize[0] = length2;
                    SBBufferUtils.sbMove(ALocPrivExp, 0, aPrivExponent[0], 0, length2);

                    // The caller's key buffer and capacity go to encodePrivateKey through fresh
                    // holders.
                    byte[][] TmpRef9 = new byte[1][];
                    ArrayHelper.initArray(TmpRef9, 0);
                    TmpRef9[0] = aPrivKey[0];
                    int[] TmpSize = {aPrivKeySize[0]};
                    // All eight components are encoded, so this blob is the nine-field form that
                    // the CRT methods accept.
                    encoded = SBRSA.encodePrivateKey(ALocPrivModulus, ALocPubExp, ALocPrivExp,
                        ALocPrivPrime1, ALocPrivPrime2, ALocPrivExp1, ALocPrivExp2,
                        ALocPrivCoeff, TmpRef9, TmpSize);
                    aPrivKey[0] = TmpRef9[0];
                    aPrivKeySize[0] = TmpSize[0];
                } finally {
                    // The eight generated arrays are released even if encoding fails.
                    byte[][] TmpRef10 = new byte[1][];
                    ArrayHelper.initArray(TmpRef10, 0);
                    TmpRef10[0] = ALocPrivModulus;
                    byte[][] TmpRef11 = new byte[1][];
                    ArrayHelper.initArray(TmpRef11, 0);
                    TmpRef11[0] = ALocPubExp;
                    byte[][] TmpRef12 = new byte[1][];
                    ArrayHelper.initArray(TmpRef12, 0);
                    TmpRef12[0] = ALocPrivExp;
                    byte[][] TmpRef13 = new byte[1][];
                    ArrayHelper.initArray(TmpRef13, 0);
                    TmpRef13[0] = ALocPrivPrime1;
                    byte[][] TmpRef14 = new byte[1][];
                    ArrayHelper.initArray(TmpRef14, 0);
                    TmpRef14[0] = ALocPrivPrime2;
                    byte[][] TmpRef15 = new byte[1][];
                    ArrayHelper.initArray(TmpRef15, 0);
                    TmpRef15[0] = ALocPrivExp1;
                    byte[][] TmpRef16 = new byte[1][];
                    ArrayHelper.initArray(TmpRef16, 0);
                    TmpRef16[0] = ALocPrivExp2;
                    byte[][] TmpRef17 = new byte[1][];
                    ArrayHelper.initArray(TmpRef17, 0);
                    TmpRef17[0] = ALocPrivCoeff;
                    SBUtils.releaseArrays(TmpRef10, TmpRef11, TmpRef12, TmpRef13,
                        TmpRef14, TmpRef15, TmpRef16, TmpRef17);
                }
                // Only a successful encode makes the result true.
                result = encoded;
            } catch (Exception e) {
                // Exceptions from generation or encoding reach defaultExceptionHandler, which
                // decides whether to rethrow.
                if (SBBaseClasses.defaultExceptionHandler(e, "")) {
                    throw e;
                }
            }
        } else {
            // On a size failure the public exponent slot is set to ALocModLen like the others, not
            // to 4, and the key slot to ALocVLen.
            aPrivModulusSize[0] = ALocModLen;
            aPrivExponentSize[0] = ALocModLen;
            aPubExponentSize[0] = ALocModLen;
            aPrivKeySize[0] = ALocVLen;
        }

        return result;
    }
	/**
	 * Content of the version INTEGER written by the key-generating generate below.
	 */
	static byte[] generateZeroTagContent = new byte[] {0};


	// Generates public/private key pair.
	// keySize: the size of the key to generate
	// modulusQ: Buffer for the computed modulus value (n).
	// modulusSize: On input, the size of the modulus buffer allocated. On output, the 
	//				actual size of the generated modulus value
	// publicExponentQ: Buffer for the computed public exponent value (e).
	// publicExponentSize: On input, the size of the publicExponent buffer allocated. On output, the 
	//						actual size of the generated public exponent
	// privateExponentQ: Buffer for the computed private exponent value (d).
	// privateExponentSize: On input, the size of the privateExponent buffer allocated. On output,
	//						the actual size of the generated private exponent
	// generatedKeyBufferQ: The raw representation of the generated key. The PKCS#1 format is used.
	//				WARNING! This buffer should be cleared 
	// generatedKeyBufferSize: On input, the size of the generatedKeyBufferQ allocated. On output, the 
	//				actual size of the generated raw key
	// progress: Progress callback
	// destructible: passed on to the prime generator
	public static final boolean generate(int keySize, byte[][] modulusQ, int[] modulusSize, byte[][] publicExponentQ, int[] publicExponentSize, byte[][] privateExponentQ, int[] privateExponentSize, byte[][] generatedKeyBufferQ, int[] generatedKeyBufferSize, TSBMathProgressFunc progress, DestructibleObject destructible) {
		try
		{
			// Create progress callback copy
			TSBMathProgressFunc progressCopy = new TSBMathProgressFunc();
			// progressCopy, not the caller's object, is the progress function passed to lGenPrime.
			progress.fpcDeepCopy(progressCopy);

			boolean result = false;
			byte[] modulus;
			byte[] publicExponent;
			byte[] privateExponent;
			byte[] val = new byte[0];
			TLInt pp;
			TLInt qq;
			TLInt pq;
			TLInt phi;
			TLInt p1;
			TLInt q1;
			TLInt gcd;
			TLInt d;
			TLInt e;
			TLInt[] ref;
			TLInt[] ref2;
			TElASN1ConstrainedTag tag;
			byte[] buf;
			byte[][] bufRef;
			int bufSize;
			byte[][] bytesRef;
			int[] sizeRef;

			// Minimum buffer sizes that we need for the key to be allocated
			int numLen = keySize >>> 3;
			// The private exponent needs the full modulus length; the public exponent needs 4
			// bytes.
			int privExpLen = numLen;
			int pubExpLen = 4;
			// pKeyLen = 4*numLen + (keySize >>> 4) + 1 + 69. For 2048 bits that is 1024 + 129 + 69
			// = 1222, the same value externalGenerate computes.
			int pKeyLen = (numLen * 4) + ((keySize >>> 4) + 1)  + 12 + 24 + 33;

			// If any of the buffers submitted by user isn't large enough
			if ( (numLen > modulusSize[0]) || (numLen > privateExponentSize[0]) || (pubExpLen > publicExponentSize[0]) || (pKeyLen > generatedKeyBufferSize[0]) )
			{
				// On failure, publicExponentSize is set to numLen rather than pubExpLen.
				modulusSize[0] = numLen;
				privateExponentSize[0] = privExpLen;
				publicExponentSize[0] = numLen;
				generatedKeyBufferSize[0] = pKeyLen;
				result = false;		// Failed to generate key
				return result;
			}


			ref = new TLInt[1];
			SBMath.lCreate(ref);
			pp = ref[0];
			ref = new TLInt[1];
			SBMath.lCreate(ref);
			qq = ref[0];
			ref = new TLInt[1];
			SBMath.lCreate(ref);
			pq = ref[0];
			ref = new TLInt[1];
			SBMath.lCreate(ref);
			phi = ref[0];
			ref = new TLInt[1];
			SBMath.lCreate(ref);
			p1 = ref[0];
			ref = new TLInt[1];
			SBMath.lCreate(ref);
			q1 = ref[0];
			ref = new TLInt[1];
			SBMath.lCreate(ref);
			gcd = ref[0];
			ref = new TLInt[1];
			SBMath.lCreate(ref);
			d = ref[0];
			ref = new TLInt[1];
			SBMath.lCreate(ref);
			e = ref[0];
			try
			{
				try 
				{
					// Both primes use keySize >>> 6 as their size argument, with the caller's
					// destructible object and the last flag on.
					SBMath.lGenPrime(pp, (keySize >>> 6), true, progressCopy, destructible, true);
					SBMath.lGenPrime(qq, (keySize >>> 6), true, progressCopy, destructible, true);
				} 
				catch (Exception ee)
				{
					// If the handler asks for it the exception is rethrown; otherwise false is
					// returned, and the outer finally still destroys the TLInts.
					if (SBBaseClasses.defaultExceptionHandler(ee, "")) // handler returns true
							throw ee;
					result = false;
					return result;
				}
				ref = new TLInt[]{pq};
				// pq = pp * qq is the modulus.
				SBMath.lMult(pp, qq, ref);
				pq = ref[0];
				ref = new TLInt[]{p1};
				// p1 = pp - phi and q1 = qq - phi, taken with phi as lCreate left it. p1 and q1
				// are reused later as the divisors for the CRT exponents.
				SBMath.lSub(pp, phi, ref);
				p1 = ref[0];
				ref = new TLInt[]{q1};
				SBMath.lSub(qq, phi, ref);
				q1 = ref[0];
				ref = new TLInt[]{phi};
				// phi = p1 * q1 is the value the exponent is inverted against.
				SBMath.lMult(p1, q1, ref);
				phi = ref[0];
				ref = new TLInt[]{e};
				// e is set from the string constant, and that is the public exponent written
				// below.
				SBMath.lInit(ref, "00010001");
				e = ref[0];
				ref = new TLInt[]{gcd};
				ref2 = new TLInt[]{d};
				// gcd receives lgcd's first output and d the second, which becomes the private
				// exponent.
				SBMath.lgcd(e, phi, ref, ref2);
				gcd = ref[0];
				d = ref2[0];

				bytesRef = new byte[][]{modulusQ[0]};
				sizeRef = new int[]{modulusSize[0]};
				// Each value goes into the caller's buffer through lIntToPointerTrunc, and the
				// written length replaces the capacity in the size slot.
				SBMath.lIntToPointerTrunc(pq, bytesRef, sizeRef);
				modulusQ[0] = bytesRef[0];
				modulusSize[0] = sizeRef[0];

				bytesRef = new byte[][]{publicExponentQ[0]};
				sizeRef = new int[]{publicExponentSize[0]};
				SBMath.lIntToPointerTrunc(e, bytesRef, sizeRef);
				publicExponentQ[0] = bytesRef[0];
				publicExponentSize[0] = sizeRef[0];

				bytesRef = new byte[][]{privateExponentQ[0]};
				sizeRef = new int[]{privateExponentSize[0]};
				SBMath.lIntToPointerTrunc(d, bytesRef, sizeRef);
				privateExponentQ[0] = bytesRef[0];
				privateExponentSize[0] = sizeRef[0];

				// The caller's three arrays are replaced by arrays of exactly the written lengths.
				modulusQ[0] = (byte[])ArrayHelper.resize(modulusQ[0], new byte[modulusSize[0]], false, true);
				publicExponentQ[0] = (byte[])ArrayHelper.resize(publicExponentQ[0], new byte[publicExponentSize[0]], false, true);
				privateExponentQ[0] = (byte[])ArrayHelper.resize(privateExponentQ[0], new byte[privateExponentSize[0]], false, true);

				tag = TElASN1ConstrainedTag.createInstance();
				try
				{
					// The key is a SEQUENCE (48) of INTEGER (2) fields.
					tag.setTagId((byte)48);

					TElASN1SimpleTag field1 = (TElASN1SimpleTag)tag.getField(tag.addField(false));
					field1.setTagId((byte)2);
					// The version field shares the static one-zero-byte array as its content.
					field1.setContent(generateZeroTagContent);

					TElASN1SimpleTag field2 = (TElASN1SimpleTag)tag.getField(tag.addField(false));
					field2.setTagId((byte)2);
					modulus = modulusQ[0];
					// A top byte of 128 or more gets a zero byte in front so the INTEGER reads as
					// non-negative. A modulus starting 0xC3 becomes 257 bytes starting 00 C3.
					if ((modulus[0] & 0xFF) < 128)
					{
						val = SBBufferUtils.newByteArray(modulus != null ? modulus.length : 0);
						SBBufferUtils.sbMove(modulus, 0, val, 0, modulus != null ? modulus.length : 0);
					}
					else
					{
						// The content array is grown to length + 1, the zero is set, and the value
						// is copied after it.
						val = (byte[])ArrayHelper.resize(val, new byte[(modulus != null ? modulus.length : 0) + 1], false, true);
						val[0] = 0;
						SBBufferUtils.sbMove(modulus, 0, val, 1, modulus != null ? modulus.length : 0);
					}
					field2.setContent(SBBufferUtils.cloneArray(val));


					TElASN1SimpleTag field3 = (TElASN1SimpleTag)tag.getField(tag.addField(false));
					field3.setTagId((byte)2);
					publicExponent = publicExponentQ[0];
					// The public exponent gets the same sign-byte rule.
					if ((publicExponent[0] & 0xFF) < 128)
					{
						val = SBBufferUtils.newByteArray(publicExponent != null ? publicExponent.length : 0);
						SBBufferUtils.sbMove(publicExponent, 0, val, 0, publicExponent != null ? publicExponent.length : 0);
					}
					else
					{
						val = (byte[])ArrayHelper.resize(val, new byte[(publicExponent != null ? publicExponent.length : 0) + 1], false, true);
						val[0] = 0;
						SBBufferUtils.sbMove(publicExponent, 0, val, 1, publicExponent != null ? publicExponent.length : 0);
					}
					field3.setContent(SBBufferUtils.cloneArray(val));


					TElASN1SimpleTag field4 = (TElASN1SimpleTag)tag.getField(tag.addField(false));
					field4.setTagId((byte)2);
					privateExponent = privateExponentQ[0];
					// So does the private exponent.
					if ((privateExponent[0] & 0xFF) < 128)
					{
						val = SBBufferUtils.newByteArray(privateExponent != null ? privateExponent.length : 0);
						SBBufferUtils.sbMove(privateExponent, 0, val, 0, privateExponent != null ? privateExponent.length : 0);
					}
					else
					{
						val = (byte[])ArrayHelper.resize(val, new byte[(privateExponent != null ? privateExponent.length : 0) + 1], false, true);
						val[0] = 0;
						SBBufferUtils.sbMove(privateExponent, 0, val, 1, privateExponent != null ? privateExponent.length : 0);
					}
					field4.setContent(SBBufferUtils.cloneArray(val));


					TElASN1SimpleTag field5 = (TElASN1SimpleTag)tag.getField(tag.addField(false));
					field5.setTagId((byte)2);
					// The primes come straight from the TLInts, in a buffer of four bytes per
					// digit.
					bufSize = (int)(4 * SBMath.lLength(pp));
					buf = SBBufferUtils.newByteArray(bufSize);
					bufRef = new byte[][]{buf};
					SBMath.lIntToPointer(pp, bufRef, new int[]{bufSize});
					buf = bufRef[0];
					// For the prime fields the sign zero is added in place: the array grows by one
					// byte and the original bytes shift right by one position.
					if ((buf[0] & 0xFF) >= 128)
					{
						// After the resize, sbMove shifts the first length - 1 bytes, which are
						// all the original bytes, to start at index 1.
						buf = (byte[])ArrayHelper.resize(buf, new byte[buf.length + 1], false, true);
						SBBufferUtils.sbMove(buf, 0, buf, 1, (buf != null ? buf.length : 0) - 1);
						buf[0] = 0;
					}

					field5.setContent(SBBufferUtils.cloneArray(buf));
					TElASN1SimpleTag field6 = (TElASN1SimpleTag)tag.getField(tag.addField(false));
					field6.setTagId((byte)2);
					bufSize = (int)(4 * SBMath.lLength(qq));
					buf = SBBufferUtils.newByteArray(bufSize);
					bufRef = new byte[][]{buf};
					SBMath.lIntToPointer(qq, bufRef, new int[]{bufSize});
					buf = bufRef[0];
					if ((buf[0] & 0xFF) >= 128)
					{
						buf = (byte[])ArrayHelper.resize(buf, new byte[buf.length + 1], false, true);
						SBBufferUtils.sbMove(buf, 0, buf, 1, (buf != null ? buf.length : 0) - 1);
						buf[0] = 0;
					}

					field6.setContent(SBBufferUtils.cloneArray(buf));

					ref = new TLInt[]{e};
					// e is reused as scratch: d mod (p - 1) becomes exponent1. The public exponent
					// was already written out above.
					SBMath.lModEx(d, p1, ref);
					e = ref[0];
					TElASN1SimpleTag field7 = (TElASN1SimpleTag)tag.getField(tag.addField(false));
					field7.setTagId((byte)2);
					bufSize = (int)(4 * SBMath.lLength(e));
					buf = SBBufferUtils.newByteArray(bufSize);
					bufRef = new byte[][]{buf};
					SBMath.lIntToPointer(e, bufRef, new int[]{bufSize});
					buf = bufRef[0];
					if ((buf[0] & 0xFF) >= 128)
					{
						buf = (byte[])ArrayHelper.resize(buf, new byte[buf.length + 1], false, true);
						SBBufferUtils.sbMove(buf, 0, buf, 1, (buf != null ? buf.length : 0) - 1);
						buf[0] = 0;
					}

					field7.setContent(SBBufferUtils.cloneArray(buf));

					ref = new TLInt[]{e};
					// d mod (q - 1) becomes exponent2.
					SBMath.lModEx(d, q1, ref);
					e = ref[0];

					TElASN1SimpleTag field8 = (TElASN1SimpleTag)tag.getField(tag.addField(false));
					field8.setTagId((byte)2);
					bufSize = (int)(4 * SBMath.lLength(e));
					buf = SBBufferUtils.newByteArray(bufSize);
					bufRef = new byte[][]{buf};
					SBMath.lIntToPointer(e, bufRef, new int[]{bufSize});
					buf = bufRef[0];
					if ((buf[0] & 0xFF) >= 128)
					{
						buf = (byte[])ArrayHelper.resize(buf, new byte[buf.length + 1], false, true);
						SBBufferUtils.sbMove(buf, 0, buf, 1, (buf != null ? buf.length : 0) - 1);
						buf[0] = 0;
					}

					field8.setContent(SBBufferUtils.cloneArray(buf));

					ref = new TLInt[]{gcd};
					ref2 = new TLInt[]{e};
					// The coefficient is lgcd's second output for qq and pp.
					SBMath.lgcd(qq, pp, ref, ref2);
					gcd = ref[0];
					e = ref2[0];
					TElASN1SimpleTag field9 = (TElASN1SimpleTag)tag.getField(tag.addField(false));
					field9.setTagId((byte)2);
					bufSize = (int)(4 * SBMath.lLength(e));
					buf = SBBufferUtils.newByteArray(bufSize);
					bufRef = new byte[][]{buf};
					SBMath.lIntToPointer(e, bufRef, new int[]{bufSize});
					buf = bufRef[0];
					if ((buf[0] & 0xFF) >= 128)
					{
						buf = (byte[])ArrayHelper.resize(buf, new byte[buf.length + 1], false, true);
						SBBufferUtils.sbMove(buf, 0, buf, 1, (buf != null ? buf.length : 0) - 1);
						buf[0] = 0;
					}

					field9.setContent(SBBufferUtils.cloneArray(buf));


					bytesRef = new byte[][]{generatedKeyBufferQ[0]};
					sizeRef = new int[]{generatedKeyBufferSize[0]};
					// saveToBuffer writes into the caller's key buffer, and its result is the
					// method's result.
					result = tag.saveToBuffer(bytesRef, sizeRef);
					generatedKeyBufferQ[0] = bytesRef[0];
					generatedKeyBufferSize[0] = sizeRef[0];
				}
				finally
				{
					// The ASN.1 tree is freed even when encoding throws.
					Object[] tagRef = {tag};
					SBUtils.freeAndNil(tagRef);
					tag = (TElASN1ConstrainedTag)tagRef[0];
				}
			}
			finally
			{
				// All nine TLInts are destroyed on every exit after their creation.
				SBMath.lDestroy(new TLInt[]{pp});
				SBMath.lDestroy(new TLInt[]{qq});
				SBMath.lDestroy(new TLInt[]{pq});
				SBMath.lDestroy(new TLInt[]{phi});
				SBMath.lDestroy(new TLInt[]{p1});
				SBMath.lDestroy(new TLInt[]{q1});
				SBMath.lDestroy(new TLInt[]{gcd});
				SBMath.lDestroy(new TLInt[]{d});
				SBMath.lDestroy(new TLInt[]{e});
			}

			return result;
		}
		catch (Throwable thrown)
		{
			throw rethrow$(thrown);
		}
	}

	/**
	 * Writes a SEQUENCE of version 0, n, e and d only, with no CRT fields. The seven-argument
	 * decodePrivateKey accepts this four-field form; the nine-field decoder and the CRT-based
	 * methods do not.
	 */
	public static final boolean encodePrivateKey(byte[] n, byte[] e, byte[] d, byte[][] pKeyQ, int[] pKeySize)
	{
		TElASN1ConstrainedTag aTag = TElASN1ConstrainedTag.createInstance();
		// addTaggedField is given tag id 48 and returns the simple field that becomes the version
		// INTEGER.
		TElASN1SimpleTag field1 = (TElASN1SimpleTag)TaggedFields.addTaggedField(aTag, (byte)48, false);
		field1.setTagId((byte)2);
		byte[] zeroArray = SBBufferUtils.getByteArrayFromByte((byte)(0));
		field1.setContent(zeroArray);
		// The local zero array is released after it has been set as content.
		SBUtils.releaseArray(new byte[][]{zeroArray});
		try
		{
			// creating modulus
			TElASN1SimpleTag modulus = (TElASN1SimpleTag)aTag.getField(aTag.addField(false));
			// asymWriteInteger fills each INTEGER field from the given bytes.
			SBASN1Tree.asymWriteInteger(modulus, n);
			TElASN1SimpleTag publicExponent = (TElASN1SimpleTag)aTag.getField(aTag.addField(false));
			SBASN1Tree.asymWriteInteger(publicExponent, e);
			TElASN1SimpleTag privateExponent = (TElASN1SimpleTag)aTag.getField(aTag.addField(false));
			SBASN1Tree.asymWriteInteger(privateExponent, d);

			byte[][] keyRef = {pKeyQ[0]};
			int[] keySizeRef = {pKeySize[0]};
			// The caller's buffer and capacity go through holders, and the array and length left
			// there are copied back.
			boolean result = aTag.saveToBuffer(keyRef, keySizeRef);
			pKeyQ[0] = keyRef[0];
			pKeySize[0] = keySizeRef[0];
			return result;
		}
		finally {
			Object[] tagRef = {aTag};
			SBUtils.freeAndNil(tagRef);
			aTag = (TElASN1ConstrainedTag)tagRef[0];
		}
	}
    /**
     * Reads the modulus and public exponent either from a nested structure (pkcs1 false) or from a
     * bare two-INTEGER SEQUENCE (pkcs1 true). If either capacity is too small, both needed lengths
     * are reported and false returned; otherwise both values are copied into the caller's arrays.
     */
    public static final boolean decodePublicKey(
            byte[] encodedKey, byte[][] modulus, int[] modulusLen, byte[][] publicExponent, int[] exponentLen,
            byte[][] oid, boolean pkcs1) {
        boolean result = false;
        TElASN1ConstrainedTag Tag = TElASN1ConstrainedTag.createInstance();
        try {
            // The nested form is an outer SEQUENCE holding an algorithm SEQUENCE that starts with
            // an OID, followed by a BIT STRING that wraps the key SEQUENCE.
            if( !pkcs1 ) 
            {
                // The whole encodedKey array must form exactly one constructed SEQUENCE.
                if( Tag.loadFromBuffer(encodedKey, 0, encodedKey != null ? encodedKey.length : 0) && (Tag.getCount() == 1) &&
                    Tag.getField(0).checkType((byte)48, true) )
                {
                    TElASN1ConstrainedTag ParentTag = (TElASN1ConstrainedTag)Tag.getField(0);
                    // The algorithm OID must match SB_OID_RSAENCRYPTION; any other algorithm
                    // returns false.
                    if( (ParentTag.getCount() == 2) && ParentTag.getField(0).checkType((byte)48, true) &&
                        ParentTag.getField(1).checkType((byte)3, false) &&
                        ((TElASN1ConstrainedTag)ParentTag.getField(0)).getField(0).checkType((byte)6, false) && 
                        SBBufferUtils.compareContent(((TElASN1SimpleTag)((TElASN1ConstrainedTag)ParentTag.getField(0)).getField(0)).getContent(), SBConstants.SB_OID_RSAENCRYPTION) )
                    {
                        // oid[0] is set to the OID content before the inner key is parsed, so it
                        // is filled even when parsing then fails.
                        oid[0] = ((TElASN1SimpleTag)((TElASN1ConstrainedTag)ParentTag.getField(0)).getField(0)).getContent();
                        byte[] pKey = ((TElASN1SimpleTag)ParentTag.getField(1)).getContent();
                        // skip the unused-bits byte of the BIT STRING
                        pKey = SBBufferUtils.cloneArray(pKey, 1, (pKey != null ? pKey.length : 0) - 1);
                        // The BIT STRING content, without its first byte, is parsed as a second
                        // ASN.1 tree.
                        TElASN1ConstrainedTag SubTag = TElASN1ConstrainedTag.createInstance();
                        try {
                            // The inner content must be exactly one constructed SEQUENCE.
                            if( SubTag.loadFromBuffer(pKey) && (SubTag.getCount() == 1) &&
                                SubTag.getField(0).checkType((byte)48, true) )
                            {
                                TElASN1ConstrainedTag RSAKey = (TElASN1ConstrainedTag)SubTag.getField(0);
                                // Two fields are required, and field 0 must be a primitive
                                // INTEGER.
                                if( (RSAKey.getCount() == 2) && RSAKey.getField(0).checkType((byte)2, false) &&
                                    RSAKey.getField(0).checkType((byte)2, false) )
                                {
                                    byte[] modulusContent = ((TElASN1SimpleTag)RSAKey.getField(0)).getContent();
                                    int modulusSize = modulusContent != null ? modulusContent.length : 0;
                                    byte[] exponentContent = ((TElASN1SimpleTag)RSAKey.getField(1)).getContent();
                                    int exponentSize = exponentContent != null ? exponentContent.length : 0;
                                    // A shortfall in either capacity reports both needed sizes.
                                    if( (modulusLen[0] < modulusSize) || (exponentLen[0] < exponentSize) )
                                    {
                                        modulusLen[0] = modulusSize;
                                        exponentLen[0] = exponentSize;
                                        result = false;
                                    } else
                                    {
                                        // Both values are copied into the arrays already in the
                                        // caller's slots, and the lengths are written back.
                                        pKey = ((TElASN1SimpleTag)RSAKey.getField(0)).getContent();
                                        modulusLen[0] = pKey != null ? pKey.length : 0;
                                        SBBufferUtils.sbMove(pKey, 0, modulus[0], 0, modulusLen[0]);
                                        pKey = ((TElASN1SimpleTag)RSAKey.getField(1)).getContent();
                                        exponentLen[0] = pKey != null ? pKey.length : 0;
                                        SBBufferUtils.sbMove(pKey, 0, publicExponent[0], 0, exponentLen[0]);
                                        result = true;
                                    }
                                }
                            }
                        }
                        finally
                        {
                            Object[] tempVar = 
                                new Object[] { SubTag };
                            SBUtils.freeAndNil(tempVar);
                            SubTag = (TElASN1ConstrainedTag)(tempVar[0]);
                        }
                    }
                }
            } else
            {
                // try and decode the key as pkcs#1 format
                if( Tag.loadFromBuffer(encodedKey) && (Tag.getCount() == 1) &&
                    Tag.getField(0).checkType((byte)48, true) )
                {
                    // The bare form's SEQUENCE must hold exactly two fields, with an INTEGER
                    // first.
                    TElASN1ConstrainedTag TempTag = (TElASN1ConstrainedTag)Tag.getField(0);
                    if( (TempTag.getCount() == 2) && TempTag.getField(0).checkType((byte)2, false) &&
                        TempTag.getField(0).checkType((byte)2, false) )
                    {
                        byte[] modulusContent = ((TElASN1SimpleTag)TempTag.getField(0)).getContent();
                        int modulusSize = modulusContent != null ? modulusContent.length : 0;
                        byte[] exponentContent = ((TElASN1SimpleTag)TempTag.getField(1)).getContent();
                        int exponentSize = exponentContent != null ? exponentContent.length : 0;
                        // Same capacity rule as the nested form.
                        if( (modulusLen[0] < modulusSize) || (exponentLen[0] < exponentSize) )
                        {
                            modulusLen[0] = modulusSize;
                            exponentLen[0] = exponentSize;
                            result = false;
                        } else
                        {
                            // Same copy step as the nested form.
                            byte[] pKey = ((TElASN1SimpleTag)TempTag.getField(0)).getContent();
                            modulusLen[0] = pKey != null ? pKey.length : 0;
                            SBBufferUtils.sbMove(pKey, 0, modulus[0], 0, modulusLen[0]);
                            pKey = ((TElASN1SimpleTag)TempTag.getField(1)).getContent();
                            exponentLen[0] = pKey != null ? pKey.length : 0;
                            SBBufferUtils.sbMove(pKey, 0, publicExponent[0], 0, exponentLen[0]);
                            result = true;
                        }                        
                    }
                }
            }       
        }
        finally
        {
            Object[] tempVar = 
                new Object[] { Tag };
            SBUtils.freeAndNil(tempVar);
            Tag = (TElASN1ConstrainedTag)(tempVar[0]);
        }
        
        return result;
    }

    /**
     * EMSA-PSS encoding. M' = eight zero bytes || hash || random salt is hashed to H; DB = zero
     * padding || 0x01 || salt is masked with MGF1(H); and maskedDB || H || 0xBC is written into
     * pEM[0] from index 0. modBits is the encoded-message bit length, and emLen changes only when
     * the capacity is too small.
     */
    public static final boolean encodePSS(
            byte[] /* TBytes */ hash, int hashOffset, int hashLen, int hashAlgorithm, int saltLen, int modBits,
            byte[][] pEM, int emStartIndex, int[] emLen) {
        int /* TMessageDigestType */ type;
        int db_len;
        int h_len;
        int ps_len;
        int dif_len;
        int zero_bits;
        byte[] salt;
        byte[] m_prime;
        byte[] h;
        byte[] dbmask;
        byte[] db;
        boolean result = false;
        // An unsupported algorithm returns false and writes nothing.
        if ( TElHashFunction.isAlgorithmSupported(TElHashFunction.class, hashAlgorithm, null) ) 
        {
            // Generate salt
            salt = SBBufferUtils.newByteArray(saltLen);
            
            // A salt length of 0 leaves the salt empty, and no random bytes are drawn.
            if ( saltLen > 0) 
            {
                // Generate random bytes
                SBRandom.sbRndGenerate(salt, saltLen);
            }
            
            // Calculate lengths
            db_len = (modBits + 7) >>> 3;
            // h_len is the algorithm's digest length in bytes.
            h_len = ((TElHashFunction.getDigestSizeBits(
                TElHashFunction.class, hashAlgorithm, null)) >>> 3);
            
            // A capacity below db_len reports db_len and returns false.
            if ( emLen[0] < db_len ) 
            {
                emLen[0] = db_len;
            } else if ( (hashLen + saltLen + 2) <= db_len )
            {
                // M' = 8 zero bytes || mHash || salt
                m_prime = SBBufferUtils.newByteArray(8 + hashLen + saltLen);
                // The first eight bytes of M' are zero; the hash and then the salt follow.
                ArrayHelper.fill(m_prime, 8, (byte)0);
                
                // The copy uses the given hashLen, while the DB layout below uses h_len, so the
                // two are expected to match.
                SBBufferUtils.sbMove(hash, hashOffset, m_prime, 8, hashLen);
                
                if ( saltLen > 0 ) 
                {
                    SBBufferUtils.sbMove(salt, 0, m_prime, 8 + hashLen, saltLen);
                }
                
                {
                    // H = Hash(M').
                    type = hashAlgorithm;
                    
                    // The hash object is freed in a finally block.
                    TElHashFunction Hash = new TElHashFunction(type, (TElCustomCryptoProvider)null);
                    try {
                        Hash.update(m_prime, 0, m_prime != null ? m_prime.length : 0);
                        h = Hash.finish();
                    }
                    finally
                    {
                        Object[] tempVar = new Object[] { Hash };
                        SBUtils.freeAndNil(tempVar);
                        Hash = (TElHashFunction)(tempVar[0]);
                    }
                }                
                
                // Create DB
                dif_len = db_len - h_len - 1;
                db = SBBufferUtils.newByteArray(dif_len);
                dbmask = SBBufferUtils.newByteArray(dif_len);
                
                // ps_len zero bytes precede the 0x01 separator.
                ps_len = db_len - saltLen - h_len - 2;
                // Zeros the padding part of DB explicitly.
                ArrayHelper.fill(db, ps_len, (byte)0);
                // The separator byte comes right after the padding.
                db[ps_len] = 1;
                SBBufferUtils.sbMove(salt, 0, db, ps_len + 1, saltLen);
                
                // Generate mask
                dbmask = mgf1(h, 0, h != null ? h.length : 0, dif_len, hashAlgorithm);
                
                // XORs the MGF1 mask into DB.
                if (dif_len >= 0)
                    for (int i = 0; i <= dif_len - 1; i++) 
                    {
                        db[i] = (byte)((dbmask[i] & 0xff) ^ (db[i]  & 0xff)); 
                    }
                
                // Clear the leftmost bits of DB that exceed modBits
                zero_bits = 8 * db_len - modBits;
                // Clears the top zero_bits bits of the first byte. With db_len 256 and modBits
                // 2047, zero_bits is 1 and the mask is 0x7F.
                if (zero_bits >= 1)
                    db[0] = (byte)((db[0] & 0xff) & (0xff >> zero_bits));
                
                // Copy values
                SBBufferUtils.sbMove(db, 0, pEM[0], 0, dif_len);
                // H follows the masked DB, and the last byte becomes the trailer.
                SBBufferUtils.sbMove(h, 0, pEM[0], dif_len, h_len);
                
                // Trailer field
                pEM[0][db_len - 1] = (byte)0xBC;
                // Success leaves emLen[0] unchanged.
                result = true;
            }
        }
        return result;
    }

    /**
     * Builds either the nested form (outer SEQUENCE with an algorithm SEQUENCE of oid and NULL,
     * plus a BIT STRING wrapping SEQUENCE{n, e}) or, with pkcs1, the bare SEQUENCE{n, e}.
     * formatIntegerValue adds a sign zero where needed. encodedKeyLength[0] is the capacity on
     * entry and the length from saveToBuffer afterwards.
     */
    public static final boolean encodePublicKey(
            byte[] modulus, byte[] publicExponent, byte[] oid, byte[][] encodedKey, int[] encodedKeyLength,
            boolean pkcs1) {
        boolean result = false;

        byte[] PubKey = new byte[0];
        boolean keySaved = false;

        TElASN1ConstrainedTag MainTag = null;

		// Nested form path.
		if (!pkcs1)
		{
			MainTag = TElASN1ConstrainedTag.createInstance();
			try
			{
				MainTag.setTagId((byte)48);
				
				TElASN1ConstrainedTag SubTag = null;
				
				// addField(true) adds a constructed child, here the algorithm SEQUENCE.
				SubTag = (TElASN1ConstrainedTag)MainTag.getField(MainTag.addField(true));
				SubTag.setTagId((byte)48);
				TElASN1SimpleTag Tag1 = null;

                Tag1 = (TElASN1SimpleTag)SubTag.getField(SubTag.addField(false));
				// The OID content is taken from the caller's array as it is.
				Tag1.setTagId((byte)6);
				Tag1.setContent(oid);
				Tag1 = (TElASN1SimpleTag)SubTag.getField(SubTag.addField(false));
				// Tag 5 with empty content is an ASN.1 NULL parameter.
				Tag1.setTagId((byte)5);
				Tag1.setContent(SBUtils.emptyArray());
				
				TElASN1ConstrainedTag PKey = null;

                // The inner key SEQUENCE is a separate tree, saved to bytes and wrapped in the BIT
                // STRING.
                PKey = TElASN1ConstrainedTag.createInstance();
				PKey.setTagId((byte)48);
				try
				{
					// Modulus and exponent become INTEGER fields with sign-byte handling.
					Tag1 = (TElASN1SimpleTag)PKey.getField(PKey.addField(false));
					Tag1.setTagId((byte)2);
					Tag1.setContent(formatIntegerValue(modulus));
					Tag1 = (TElASN1SimpleTag)PKey.getField(PKey.addField(false));
					Tag1.setTagId((byte)2);
					Tag1.setContent(formatIntegerValue(publicExponent));
					
					// the first call only reports the required buffer size
					byte[][] pubKeyRef = new byte[1][];
					ArrayHelper.initElements(pubKeyRef, 0);
					pubKeyRef[0] = PubKey;
					int[] len = new int[1];
					int[] sizeRef = { 0 };
					// The capacity of 0 makes this call report only the needed length in sizeRef;
					// its return value is not used.
					PKey.saveToBuffer(pubKeyRef, sizeRef);
					len[0] = sizeRef[0];
					// An array of the reported length is allocated for the real save.
					byte[] ptr = (byte[])ArrayHelper.resize(pubKeyRef[0], new byte[sizeRef[0]], false, true);

					byte[][] ptrRef = new byte[1][];
					ArrayHelper.initElements(ptrRef, 0);
					ptrRef[0] = ptr;
					// The second save writes into it, and keySaved records whether it worked.
					keySaved = PKey.saveToBuffer(ptrRef, len);
					PubKey = ptrRef[0];
					if (keySaved)
					{
						// Trims to the written length before the unused-bits byte is prepended.
						ptr = (byte[])ArrayHelper.resize(PubKey, new byte[len[0]], false, true);
						// prepend the unused-bits byte of the BIT STRING
						PubKey = SBBufferUtils.sbConcatArrays(SBBufferUtils.getByteArrayFromByte((byte)0), ptr);
					}
				}
				finally
				{
					// The inner tree is freed even when saving throws.
					Object[] tempVar = new Object[] { PKey };
					SBUtils.freeAndNil(tempVar);
					PKey = (TElASN1ConstrainedTag)(tempVar[0]);
				}
				
				// If the inner key could not be saved, no BIT STRING is added and false is
				// returned.
				if (!keySaved)
				{
					result = false;
				}
				else
				{
					// The BIT STRING (tag 3) holds the zero byte followed by the encoded key
					// SEQUENCE.
					Tag1 = (TElASN1SimpleTag)MainTag.getField(MainTag.addField(false));
					Tag1.setTagId((byte)3);
					Tag1.setContent(SBBufferUtils.cloneArray(PubKey));

					byte[][] encodedKeyRef = new byte[1][];
					ArrayHelper.initElements(encodedKeyRef, 0);
					encodedKeyRef[0] = encodedKey[0];
					int[] encodedKeyLengthRef = { encodedKeyLength[0] };
					// The final save goes into the caller's buffer and capacity through holders.
					result = MainTag.saveToBuffer(encodedKeyRef, encodedKeyLengthRef);
					encodedKey[0] = encodedKeyRef[0];
					encodedKeyLength[0] = encodedKeyLengthRef[0];
				}
			}
			finally
			{
				Object[] tempVar = new Object[] { MainTag };
				SBUtils.freeAndNil(tempVar);
				MainTag = (TElASN1ConstrainedTag)(tempVar[0]);
			}
        }
        else
        {
			// pkcs1 path; the SEQUENCE tag is set before the try whose finally frees it.
			MainTag = TElASN1ConstrainedTag.createInstance();
			MainTag.setTagId((byte)48);
			try
			{
				TElASN1SimpleTag Tag1 = null;
				
				// Only modulus and exponent, as two INTEGERs.
				Tag1 = (TElASN1SimpleTag)MainTag.getField(MainTag.addField(false));
				Tag1.setTagId((byte)2);
				Tag1.setContent(formatIntegerValue(modulus));
				Tag1 = (TElASN1SimpleTag)MainTag.getField(MainTag.addField(false));
				Tag1.setTagId((byte)2);
				Tag1.setContent(formatIntegerValue(publicExponent));
				
				byte[][] encodedKeyRef = new byte[1][];
				ArrayHelper.initElements(encodedKeyRef, 0);
				encodedKeyRef[0] = encodedKey[0];
				int[] encodedKeyLengthRef = { encodedKeyLength[0] };
				// Same holder exchange with the caller's buffer as in the nested path.
				result = MainTag.saveToBuffer(encodedKeyRef, encodedKeyLengthRef);
				encodedKey[0] = encodedKeyRef[0];
				encodedKeyLength[0] = encodedKeyLengthRef[0];
			}
			finally
			{
				Object[] tempVar2 = new Object[] { MainTag };
				SBUtils.freeAndNil(tempVar2);
				MainTag = (TElASN1ConstrainedTag)(tempVar2[0]);
			}
        }

		return result;
    }

    /**
     * RSAES-OAEP encryption. DB = lHash || zero padding || 0x01 || message is masked with MGF1 of
     * a random seed, the seed is masked with MGF1 of the masked DB, and EM = 00 || maskedSeed ||
     * maskedDB is raised to the public exponent by performExponentiation, without blinding.
     */
    public static final boolean encryptOAEP(
            byte[] message, int messageOffset, int messageLen, byte[] modulus, int modulusOffset, int modulusLen,
            byte[] publicExponent, int exponentOffset, int exponentLen, byte[] label, int labelOffset, int labelLen,
            int hashAlgorithm, byte[] encryptedData, int encryptedDataOffset, int[] encryptedDataLen) {
        int hsize;
        int em_size;
        int hashSize;
        boolean result = false;
        byte[] ps = new byte[0];
        byte[] em = new byte[0];
        byte[] seed;

        byte[] db;
        {
            // define digest algorithm to use for OAEP padding
            int type = hashAlgorithm;
            
            // An unknown hash algorithm returns false before anything else happens.
            hashSize = SBUtils.getDigestSizeBits(type);
            if (hashSize == -1) 
            return result;   
            
            // 1. Length checking
            
            // Find the first nonzero byte of modulus
            int nmodulusLen = modulusLen;
            // The modulus offset and length are advanced past leading zero bytes.
            int nmodulusOffset = modulusOffset;
            // The byte compare against 0 matches only zero bytes.
            while ( (nmodulusLen > 0) && (modulus[nmodulusOffset] == 0) ) 
            {
                nmodulusLen--;
                nmodulusOffset++;
            }
            
            // Calculate the real size of the encrypted message
            
            hsize = hashSize >>> 3;
            // EM has the stripped modulus length.
            em_size = nmodulusLen;
            // The maximum message length is k - 2*hsize - 2: 190 for a 256-byte modulus and a
            // 32-byte digest. A longer message returns false with no size reported.
            if (nmodulusLen - 2 * hsize - 2 < messageLen) 
            return result;    
            
            // The capacity must reach the stripped modulus length.
            if (encryptedDataLen[0] < em_size) 
            {
                encryptedDataLen[0] = em_size;
                return result;    
            }
            
            // 2. EME-OAEP encoding
            
            // Calculate lHash with type and FHashAlgorithm of the algorithm
            
            byte[] label_hash;
            {
                // lHash = Hash(label range).
                TElHashFunction Hash = new TElHashFunction(type, (TElCustomCryptoProvider)null);
                Hash.update(label, labelOffset, labelLen);
                label_hash = Hash.finish();
                Object[] tempVar = new Object[] { Hash };
                SBUtils.freeAndNil(tempVar);
                Hash = (TElHashFunction)(tempVar[0]);
            }
            
            // psSize is at least zero because of the length check above.
            int psSize = nmodulusLen - messageLen - 2 * hsize - 2;
            ps = (byte[])ArrayHelper.resize(ps, new byte[psSize], false, true);
            SBBufferUtils.zeroBytes(ps, 0, psSize);
            
            // DB length = hsize + psSize + 1 + messageLen = k - hsize - 1: 223 in the example.
            db = SBBufferUtils.newByteArray(hsize + psSize + 1 + messageLen);
            SBBufferUtils.sbMove(label_hash, 0, db, 0, hsize);
            SBBufferUtils.sbMove(ps, 0, db, hsize, psSize);
            // The 0x01 separator sits right after the zero padding.
            db[hsize + psSize] = 1; // 0x01
            SBBufferUtils.sbMove(message, messageOffset, db, hsize + psSize + 1, messageLen);
            
            // The seed has one digest length of random bytes.
            seed = SBBufferUtils.newByteArray(hsize);
            // randomly choose seed and mask it
            boolean zero_seed;
            // If the masked seed's first byte is zero, the DB masking is undone by XORing the same
            // mask again, and a new seed is drawn.
            do
            {
                // A fresh random seed on every pass.
                SBRandom.sbRndGenerate(seed, 0, hsize);
                
                // hash seed with MGF1
                byte[] dbMask = mgf1(seed, 0, hsize, em_size - hsize - 1, hashAlgorithm);
                
                // maskedDB = DB XOR MGF1(seed).
                for (int i = 0; i <= db.length - 1; i++) 
                {
                    db[i] = (byte) ((db[i] & 0xff) ^ (dbMask[i] & 0xff));
                }
                
                // Hash maskedDB with MGF1
                byte[] seedMask = mgf1(db, 0, db.length, hsize, hashAlgorithm);
                
                // maskedSeed = seed XOR MGF1(maskedDB).
                for (int i =0; i<= seed.length - 1; i++)
                {
                    seed[i] = (byte) ((seed[i] & 0xff) ^ (seedMask[i] & 0xff));
                }
                
                // The first byte of the masked seed is checked for zero.
                zero_seed = seed[0] == 0;
                
                // Reapplying dbMask restores the unmasked DB for the next attempt.
                if (zero_seed)
                {
                    for (int i = 0; i <= db.length - 1; i++) 
                    {
                        db[i] = (byte) ((db[i] & 0xff) ^ (dbMask[i] & 0xff));
                    }
                }
            } while( zero_seed );
            
            // EM = 00 || maskedSeed || maskedDB, em_size bytes in all.
            em = (byte[])ArrayHelper.resize(em, new byte[em_size], false, true);
            em[0] = 0x00;
            SBBufferUtils.sbMove(seed, 0, em, 1, hsize);
            SBBufferUtils.sbMove(db, 0, em, hsize + 1, db.length);

            // Perform encryption of EM with RSAEP
            
            result = performExponentiation(modulus, nmodulusOffset, nmodulusLen, 
                publicExponent, exponentOffset, exponentLen, em, 0, em.length, 
                encryptedData, encryptedDataOffset, encryptedDataLen, null);            
        }
        // The result is performExponentiation's result; encryptedDataLen carries its output length
        // or the size it needs.
        return result;
    }

    /**
     * Returns true unconditionally; intExternalGenerateJava relies on the platform
     * KeyPairGenerator.
     */
    public static final boolean externalGenerationSupported() {
        return true;
    }

	/**
	 * Recovers the data from a PKCS#1 v1.5 type 1 signature. It computes signature^e mod n, aligns
	 * the result, and returns the bytes after 01 FF..FF 00, or an empty array when the layout does
	 * not match.
	 */
	public static final byte[] extractSignedData(byte[] aModulus, byte[] aPublicExponent, byte[] aSignature)
	{
		byte[] result;
		TLInt[] signature = new TLInt[1];
		SBMath.lCreate(signature);
		TLInt intSignature = signature[0];
		TLInt[] publicExponent = new TLInt[1];
		SBMath.lCreate(publicExponent);
		TLInt intPublicExponent = publicExponent[0];
		TLInt[] modulus = new TLInt[1];
		SBMath.lCreate(modulus);
		TLInt intModulus = modulus[0];
		TLInt[] padded = new TLInt[1];
		SBMath.lCreate(padded);
		TLInt intPadded = padded[0];
		// The three inputs are converted at their full array lengths.
		TLInt[] tlint1 = {intSignature};
		SBMath.pointerToLInt(tlint1, aSignature, (aSignature != null) ? aSignature.length : 0);
		intSignature = tlint1[0];
		TLInt[] tlint2 = {intPublicExponent};
		SBMath.pointerToLInt(tlint2, aPublicExponent, (aPublicExponent != null) ? aPublicExponent.length : 0);
		intPublicExponent = tlint2[0];
		TLInt[] tlint3 = {intModulus};
		SBMath.pointerToLInt(tlint3, aModulus, (aModulus != null) ? aModulus.length : 0);
		intModulus = tlint3[0];

		int[] lSize = new int[1];

		TLInt[] tlint4 = {intPadded};
		// Public-key exponentiation, with no blinding.
		SBMath.lmModPower(intSignature, intPublicExponent, intModulus, tlint4, new TSBMathProgressFunc(), null, false);
		intPadded = tlint4[0];
		// Four bytes per digit for the byte form.
		int tmpSize = SBMath.lLength(intPadded);
		lSize[0] = (int)tmpSize << 2;
		int padSize;
		byte[] pad;

		byte[][] tlByte = new byte[1][];
		ArrayHelper.initialize(tlByte, 0);
		tlByte[0] = SBBufferUtils.newByteArray(lSize[0]);
		// lIntToPointer fills pad and reports the written length in lSize.
		SBMath.lIntToPointer(intPadded, tlByte, lSize);
		pad = tlByte[0];
		padSize = lSize[0];

		// The TLInts are released before the byte checks.
		SBMath.lDestroy(new TLInt[]{intSignature});
		SBMath.lDestroy(new TLInt[]{intPublicExponent});
		SBMath.lDestroy(new TLInt[]{intModulus});
		SBMath.lDestroy(new TLInt[]{intPadded});
		// Trims to the written length.
		pad = (byte[])ArrayHelper.resize(pad, new byte[padSize], false, true);
		int modulusLen = (aModulus != null) ? aModulus.length : 0;
		// Keeps only the last modulusLen bytes of a longer result.
		if (modulusLen < padSize)
		{

			SBBufferUtils.sbMove(pad, padSize - modulusLen, pad, 0, modulusLen);
			pad = (byte[])ArrayHelper.resize(pad, new byte[modulusLen], false, true);
		}

		// The default result is the empty array.
		result = (byte[])SBUtils.emptyArray();
		// modulusStart counts the modulus's leading zero bytes.
		int modulusStart = 0;
		while ((modulusStart < modulusLen) && ((aModulus[modulusStart] & 0xff) == 0))
			modulusStart++;
		// start skips leading zeros of the result, so the 01 may or may not have had a 00 before
		// it.
		int start = 0;
		if (pad != null)
		{
			while ((start < pad.length) && ((pad[start] & 0xff) == 0))
				start++;
		}
		// block type 1 padding: [00] 01 FF .. FF 00 data, spanning the whole modulus
		if ((pad != null) && (start < pad.length) && ((pad[start] & 0xff) == 1) && (pad.length - start == modulusLen - modulusStart - 1))
		{

			// Example: with a 256-byte modulus without leading zeros, a 255-byte result starting
			// with 01 gives start 0, and 255 - 0 equals 256 - 0 - 1, so the length test passes.
			int pos = start + 1;
			while ((pad.length > pos) && ((pad[pos] & 0xff) == 255))
				pos++;
			// At least eight 0xFF bytes must precede a zero byte; everything after that zero is
			// returned as a new array.
			if ((pos - start - 1 >= 8) && (pad.length > pos) && ((0xff & pad[pos + 0]) == 0))
				result = (byte[])SBBufferUtils.cloneArray(pad, pos + 1, pad.length - pos - 1);
		}
		return (byte[])result;
	}

	/**
	 * Returns ASN.1 INTEGER content for aInt read as unsigned. A copy is returned, with a zero
	 * byte in front when the top bit is set, and a single zero byte is returned for null or empty
	 * input. For example, 80 01 becomes 00 80 01.
	 */
	public static final byte[] formatIntegerValue(byte[] aInt)
	{
		byte[] result;
		byte[] buf = new byte[0];
		int intLen = 0;
		if (aInt != null)
			intLen = aInt.length;
		// Null and empty input both take the single-zero branch below.
		if (intLen != 0)
		{

			// A top byte below 128 is copied as it is.
			if ((aInt[0] & 0xff) < 128)
			{

				buf = (byte[])ArrayHelper.resize(buf, new byte[intLen], false, true);
				SBBufferUtils.sbMove(aInt, 0, buf, 0, intLen);
			}
			else
			{

				// One extra byte in front keeps the value non-negative.
				buf = (byte[])ArrayHelper.resize(buf, new byte[intLen + 1], false, true);
				SBBufferUtils.sbMove(aInt, 0, buf, 1, intLen);
				buf[0] = 0;
			}
			result = (byte[])buf;
		}
		else
		{

			// Zero is encoded as a single zero byte.
			result = (byte[])SBBufferUtils.getByteArrayFromByte((byte)0);
		}
		return (byte[])result;
	}

	/**
	 * Computes aE mod (aP - 1) into aDP[0] and aE mod (aQ - 1) into aDQ[0] with lModEx, each
	 * trimmed to the length lIntToPointerTrunc reports. The return value is true whenever no
	 * exception occurs.
	 */
	public static final boolean generateFactors(byte[] aP, byte[] aQ, byte[] aE, byte[][] aDP, byte[][] aDQ)
	{
		boolean result;
		TLInt[] p = new TLInt[1];
		SBMath.lCreate(p);
		TLInt intP = p[0];
		TLInt[] q = new TLInt[1];
		SBMath.lCreate(q);
		TLInt intQ = q[0];
		TLInt[] e = new TLInt[1];
		SBMath.lCreate(e);
		TLInt intE = e[0];
		TLInt[] dP = new TLInt[1];
		SBMath.lCreate(dP);
		TLInt intDP = dP[0];
		TLInt[] dQ = new TLInt[1];
		SBMath.lCreate(dQ);
		TLInt intDQ = dQ[0];
		TLInt[] intPh = new TLInt[1];
		SBMath.lCreate(intPh);
		TLInt intIntPh = intPh[0];
		TLInt[] intQh = new TLInt[1];
		SBMath.lCreate(intQh);
		TLInt intIntQh = intQh[0];
		try
		{
			// All three inputs are converted at their full array lengths.
			TLInt[] tlint5 = {intP};
			SBMath.pointerToLInt(tlint5, aP, (aP != null) ? aP.length : 0);
			intP = tlint5[0];
			TLInt[] tlint6 = {intQ};
			SBMath.pointerToLInt(tlint6, aQ, (aQ != null) ? aQ.length : 0);
			intQ = tlint6[0];
			TLInt[] tlint7 = {intE};
			SBMath.pointerToLInt(tlint7, aE, (aE != null) ? aE.length : 0);
			intE = tlint7[0];
			TLInt[] tlint8 = {intIntPh};
			// Subtracts the machine integer 1 to get p - 1; the next call does the same for q - 1.
			SBMath.lSub(intP, 1, tlint8);
			intIntPh = tlint8[0];
			TLInt[] tlint9 = {intIntQh};
			SBMath.lSub(intQ, 1, tlint9);
			intIntQh = tlint9[0];

			int[] lSize = new int[1];

			TLInt[] tlint10 = {intDP};
			// intDP = e mod (p - 1) and intDQ = e mod (q - 1).
			SBMath.lModEx(intE, intIntPh, tlint10);
			intDP = tlint10[0];
			TLInt[] tlint11 = {intDQ};
			SBMath.lModEx(intE, intIntQh, tlint11);
			intDQ = tlint11[0];
			// Byte capacities of four bytes per digit.
			int sizeDP = SBMath.lLength(intDP) << 2;
			int sizeDQ = SBMath.lLength(intDQ) << 2;

			// The caller's aDP[0] is resized to sizeDP before being written.
			byte[] tmp = aDP[0];

			byte[] tlByte = new byte[sizeDP];
			lSize[0] = sizeDP;
			// Both output slots get arrays of the digit-based size.
			aDP[0] = (byte[])ArrayHelper.resize(tmp, tlByte, false, true);
			aDQ[0] = (byte[])ArrayHelper.resize(aDQ[0], new byte[sizeDQ], false, true);

			byte[][] tlByteArr = new byte[1][];
			ArrayHelper.initialize(tlByteArr, 0);
			tlByteArr[0] = aDP[0];
			// lIntToPointerTrunc writes the value and reports its length in lSize.
			SBMath.lIntToPointerTrunc(intDP, tlByteArr, lSize);
			aDP[0] = tlByteArr[0];

			int lenDP = lSize[0];

			byte[][] tlByteArr1 = new byte[1][];
			ArrayHelper.initialize(tlByteArr1, 0);
			tlByteArr1[0] = aDQ[0];
			int[] tlInt = {sizeDQ};
			// Same for the second value, with its own length holder.
			SBMath.lIntToPointerTrunc(intDQ, tlByteArr1, tlInt);
			aDQ[0] = tlByteArr1[0];

			int lenDQ = tlInt[0];

			// Both arrays are trimmed to their reported lengths.
			aDP[0] = (byte[])ArrayHelper.resize(aDP[0], new byte[lenDP], false, true);
			aDQ[0] = (byte[])ArrayHelper.resize(aDQ[0], new byte[lenDQ], false, true);
		}
		finally
		{
			SBMath.lDestroy(new TLInt[]{intP});
			SBMath.lDestroy(new TLInt[]{intQ});
			SBMath.lDestroy(new TLInt[]{intE});
			SBMath.lDestroy(new TLInt[]{intDP});
			SBMath.lDestroy(new TLInt[]{intDQ});
			SBMath.lDestroy(new TLInt[]{intIntPh});
			SBMath.lDestroy(new TLInt[]{intIntQh});
		}
		// Set after the finally has destroyed every TLInt.
		result = true;
		return result;
	}

	/**
	 * Moves the eight caller slots into fresh holders, calls intExternalGenerateJava, and copies
	 * the eight resulting arrays back.
	 */
	public static final void intExternalGenerate(int aKeyLength, byte[][] aModulus, byte[][] aPublicExponent, byte[][] aPrivateExponent, byte[][] aPrime1, byte[][] aPrime2, byte[][] aExponent1, byte[][] aExponent2, byte[][] aCoefficient)
	{

		byte[][] tlByteArr = new byte[1][];
		ArrayHelper.initialize(tlByteArr, 0);
		tlByteArr[0] = aModulus[0];
		byte[][] tlByteArr1 = new byte[1][];
		ArrayHelper.initialize(tlByteArr1, 0);
		tlByteArr1[0] = aPublicExponent[0];
		byte[][] tlByteArr2 = new byte[1][];
		ArrayHelper.initialize(tlByteArr2, 0);
		tlByteArr2[0] = aPrivateExponent[0];
		byte[][] tlByteArr3 = new byte[1][];
		ArrayHelper.initialize(tlByteArr3, 0);
		tlByteArr3[0] = aPrime1[0];
		byte[][] tlByteArr4 = new byte[1][];
		ArrayHelper.initialize(tlByteArr4, 0);
		tlByteArr4[0] = aPrime2[0];
		byte[][] tlByteArr5 = new byte[1][];
		ArrayHelper.initialize(tlByteArr5, 0);
		tlByteArr5[0] = aExponent1[0];
		byte[][] tlByteArr6 = new byte[1][];
		ArrayHelper.initialize(tlByteArr6, 0);
		tlByteArr6[0] = aExponent2[0];
		byte[][] tlByteArr7 = new byte[1][];
		ArrayHelper.initialize(tlByteArr7, 0);
		tlByteArr7[0] = aCoefficient[0];
		// The callee replaces each holder's slot 0 with a new array.
		intExternalGenerateJava(aKeyLength, tlByteArr, tlByteArr1, tlByteArr2, tlByteArr3, tlByteArr4, tlByteArr5, tlByteArr6, tlByteArr7);
		aModulus[0] = tlByteArr[0];
		aPublicExponent[0] = tlByteArr1[0];
		aPrivateExponent[0] = tlByteArr2[0];
		aPrime1[0] = tlByteArr3[0];
		aPrime2[0] = tlByteArr4[0];
		aExponent1[0] = tlByteArr5[0];
		aExponent2[0] = tlByteArr6[0];
		aCoefficient[0] = tlByteArr7[0];
	}

	/**
	 * Generates an RSA key pair of aKeyLength bits with the platform KeyPairGenerator. Each CRT
	 * component is converted from BigInteger.toByteArray's big-endian two's-complement bytes
	 * through jByteArrayToByteArray and javaIntToSBBInt. Any failure, including a private key that
	 * is not an RSAPrivateCrtKey, is rethrown unchecked.
	 */
	public static final void intExternalGenerateJava(int aKeyLength, byte[][] aModulus, byte[][] aPublicExponent, byte[][] aPrivateExponent, byte[][] aPrime1, byte[][] aPrime2, byte[][] aExponent1, byte[][] aExponent2, byte[][] aCoefficient) {
		try {
			// getInstance throws if no RSA provider is available; the catch below rethrows that
			// unchecked.
			KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
			kpg.initialize(aKeyLength);
			KeyPair kp = kpg.genKeyPair();
			RSAPublicKey publicKey = (RSAPublicKey) kp.getPublic();
			RSAPrivateCrtKey privateKey = (RSAPrivateCrtKey) kp.getPrivate();
			// toByteArray may include a leading zero sign byte; javaIntToSBBInt receives the
			// converted array as it is.
			aModulus[0] = SBMath.javaIntToSBBInt(SBUtils.jByteArrayToByteArray(privateKey.getModulus().toByteArray()));
			aPublicExponent[0] = SBMath.javaIntToSBBInt(SBUtils.jByteArrayToByteArray(privateKey.getPublicExponent().toByteArray()));
			aPrivateExponent[0] = SBMath.javaIntToSBBInt(SBUtils.jByteArrayToByteArray(privateKey.getPrivateExponent().toByteArray()));
			aPrime1[0] = SBMath.javaIntToSBBInt(SBUtils.jByteArrayToByteArray(privateKey.getPrimeP().toByteArray()));
			aPrime2[0] = SBMath.javaIntToSBBInt(SBUtils.jByteArrayToByteArray(privateKey.getPrimeQ().toByteArray()));
			aExponent1[0] = SBMath.javaIntToSBBInt(SBUtils.jByteArrayToByteArray(privateKey.getPrimeExponentP().toByteArray()));
			aExponent2[0] = SBMath.javaIntToSBBInt(SBUtils.jByteArrayToByteArray(privateKey.getPrimeExponentQ().toByteArray()));
			aCoefficient[0] = SBMath.javaIntToSBBInt(SBUtils.jByteArrayToByteArray(privateKey.getCrtCoefficient().toByteArray()));
		} catch (Throwable e) {
			// rethrow$ throws before returning, so the cast is never evaluated and only satisfies
			// the compiler.
			throw ((RuntimeException) rethrow$(e));
		}
	}
    // Checks an encoded RSA private key for consistency.
    //
    // [In]  blob - encoded RSA private key
    // Returns
    //   True if both primes are prime, their product equals the modulus and
    //   the exponents are inverse modulo lcm(p-1, q-1) or modulo (p-1)(q-1).
    //   If the key holds no CRT parameters, True if a modulus is present.

    final public static boolean isValidKey(byte[] blob)
    {
        // Empty starting arrays; the first decode fills only the size slots.
        byte[] modulus = new byte[0];
        byte[] pubExp = new byte[0];
        byte[] prvExp = new byte[0];
        byte[] prime1 = new byte[0];
        byte[] prime2 = new byte[0];
        byte[] exp1 = new byte[0];
        byte[] exp2 = new byte[0];
        byte[] coeff = new byte[0];

        // QUERY COMPONENT SIZES
        byte[][] modulusRef = new byte[1][];
        // Holders with capacity 0 turn the nine-field decode into a size query.
        ArrayHelper.initArray(modulusRef, 0);
        modulusRef[0] = modulus;
        int[] modulusLenRef = new int[]{0};
        byte[][] pubExpRef = new byte[1][];
        ArrayHelper.initArray(pubExpRef, 0);
        pubExpRef[0] = pubExp;
        int[] pubExpLenRef = new int[]{0};
        byte[][] prvExpRef = new byte[1][];
        ArrayHelper.initArray(prvExpRef, 0);
        prvExpRef[0] = prvExp;
        int[] prvExpLenRef = new int[]{0};
        byte[][] prime1Ref = new byte[1][];
        ArrayHelper.initArray(prime1Ref, 0);
        prime1Ref[0] = prime1;
        int[] prime1LenRef = new int[]{0};
        byte[][] prime2Ref = new byte[1][];
        ArrayHelper.initArray(prime2Ref, 0);
        prime2Ref[0] = prime2;
        int[] prime2LenRef = new int[]{0};
        byte[][] exp1Ref = new byte[1][];
        ArrayHelper.initArray(exp1Ref, 0);
        exp1Ref[0] = exp1;
        int[] exp1LenRef = new int[]{0};
        byte[][] exp2Ref = new byte[1][];
        ArrayHelper.initArray(exp2Ref, 0);
        exp2Ref[0] = exp2;
        int[] exp2LenRef = new int[]{0};
        byte[][] coeffRef = new byte[1][];
        ArrayHelper.initArray(coeffRef, 0);
        coeffRef[0] = coeff;
        int[] coeffLenRef = new int[]{0};
        // A blob without nine fields leaves every size at zero and leads to the fallback branch
        // below.
        decodePrivateKey(blob, modulusRef, modulusLenRef, pubExpRef, pubExpLenRef, prvExpRef, prvExpLenRef, prime1Ref, prime1LenRef, prime2Ref, prime2LenRef, exp1Ref, exp1LenRef, exp2Ref, exp2LenRef, coeffRef, coeffLenRef);
        modulus = modulusRef[0];
        int modulusLen = modulusLenRef[0];
        pubExp = pubExpRef[0];
        int pubExpLen = pubExpLenRef[0];
        prvExp = prvExpRef[0];
        int prvExpLen = prvExpLenRef[0];
        // Only the lengths of the CRT fields are kept from this pass.
        int prime1Len = prime1LenRef[0];
        int prime2Len = prime2LenRef[0];
        int exp1Len = exp1LenRef[0];
        int exp2Len = exp2LenRef[0];
        int coeffLen = coeffLenRef[0];

        // The full check needs the modulus, both exponents and both primes; the CRT exponents and
        // coefficient may still be empty.
        if (modulusLen > 0 && pubExpLen > 0 && prvExpLen > 0 && prime1Len > 0 && prime2Len > 0)
        {
            // DECODE ALL COMPONENTS
            byte[] modulusBuf = SBBufferUtils.newByteArray(modulusLen);
            // Each buffer is allocated to its exact reported length.
            byte[] pubExpBuf = SBBufferUtils.newByteArray(pubExpLen);
            byte[] prvExpBuf = SBBufferUtils.newByteArray(prvExpLen);
            byte[] prime1Buf = SBBufferUtils.newByteArray(prime1Len);
            byte[] prime2Buf = SBBufferUtils.newByteArray(prime2Len);
            byte[] exp1Buf = SBBufferUtils.newByteArray(exp1Len);
            byte[] exp2Buf = SBBufferUtils.newByteArray(exp2Len);
            byte[] coeffBuf = SBBufferUtils.newByteArray(coeffLen);
            int[] coeffBufLenRef = {coeffLen};
            byte[][] modulusBufRef = new byte[1][];
            ArrayHelper.initArray(modulusBufRef, 0);
            modulusBufRef[0] = modulusBuf;
            int[] modulusBufLenRef = {modulusLen};
            byte[][] pubExpBufRef = new byte[1][];
            ArrayHelper.initArray(pubExpBufRef, 0);
            pubExpBufRef[0] = pubExpBuf;
            int[] pubExpBufLenRef = {pubExpLen};
            byte[][] prvExpBufRef = new byte[1][];
            ArrayHelper.initArray(prvExpBufRef, 0);
            prvExpBufRef[0] = prvExpBuf;
            int[] prvExpBufLenRef = {prvExpLen};
            byte[][] prime1BufRef = new byte[1][];
            ArrayHelper.initArray(prime1BufRef, 0);
            prime1BufRef[0] = prime1Buf;
            int[] prime1BufLenRef = {prime1Len};
            byte[][] prime2BufRef = new byte[1][];
            ArrayHelper.initArray(prime2BufRef, 0);
            prime2BufRef[0] = prime2Buf;
            int[] prime2BufLenRef = {prime2Len};
            byte[][] exp1BufRef = new byte[1][];
            ArrayHelper.initArray(exp1BufRef, 0);
            exp1BufRef[0] = exp1Buf;
            int[] exp1BufLenRef = {exp1Len};
            byte[][] exp2BufRef = new byte[1][];
            ArrayHelper.initArray(exp2BufRef, 0);
            exp2BufRef[0] = exp2Buf;
            int[] exp2BufLenRef = {exp2Len};
            byte[][] coeffBufRef = new byte[1][];
            ArrayHelper.initArray(coeffBufRef, 0);
            coeffBufRef[0] = coeffBuf;
            // The second pass copies all nine fields.
            boolean decoded = decodePrivateKey(blob, modulusBufRef, modulusBufLenRef, pubExpBufRef, pubExpBufLenRef, prvExpBufRef, prvExpBufLenRef, prime1BufRef, prime1BufLenRef,
                    prime2BufRef, prime2BufLenRef, exp1BufRef, exp1BufLenRef, exp2BufRef, exp2BufLenRef, coeffBufRef, coeffBufLenRef);
            modulusBuf = modulusBufRef[0];
            pubExpBuf = pubExpBufRef[0];
            prvExpBuf = prvExpBufRef[0];
            prime1Buf = prime1BufRef[0];
            prime2Buf = prime2BufRef[0];
            // A failed second decode falls through to return false.
            if (decoded)
            {
                TLInt[] dRef = new TLInt[1];
                SBMath.lCreate(dRef);
                TLInt d = dRef[0];
                TLInt[] eRef = new TLInt[1];
                SBMath.lCreate(eRef);
                TLInt e = eRef[0];
                TLInt[] pRef = new TLInt[1];
                SBMath.lCreate(pRef);
                TLInt p = pRef[0];
                TLInt[] qRef = new TLInt[1];
                SBMath.lCreate(qRef);
                TLInt q = qRef[0];
                TLInt[] nRef = new TLInt[1];
                SBMath.lCreate(nRef);
                TLInt n = nRef[0];
                TLInt[] productRef = new TLInt[1];
                SBMath.lCreate(productRef);
                TLInt product = productRef[0];
                TLInt[] gcdRef = new TLInt[1];
                SBMath.lCreate(gcdRef);
                TLInt gcd = gcdRef[0];
                try
                {
                    // LOAD AND CHECK PRIMES
                    TLInt[] pRef1 = {p};
                    // The primes come from the decoded prime1 and prime2 fields.
                    SBMath.pointerToLInt(pRef1, prime1Buf);
                    p = pRef1[0];
                    TLInt[] qRef1 = {q};
                    SBMath.pointerToLInt(qRef1, prime2Buf);
                    q = qRef1[0];
                    // Both primes must pass lIsPrime.
                    if (SBMath.lIsPrime(p, new TSBMathProgressFunc(), null, false)
                            && SBMath.lIsPrime(q, new TSBMathProgressFunc(), null, false))
                    {
                        // CHECK THAT N = P * Q
                        TLInt[] nRef1 = {n};
                        // The modulus field must equal p * q exactly.
                        SBMath.pointerToLInt(nRef1, modulusBuf);
                        n = nRef1[0];
                        TLInt[] productRef1 = {product};
                        SBMath.lMult(p, q, productRef1);
                        product = productRef1[0];
                        if (SBMath.lEqual(product, n))
                        {
                            TLInt[] dRef1 = {d};
                            SBMath.pointerToLInt(dRef1, prvExpBuf);
                            d = dRef1[0];
                            TLInt[] eRef1 = {e};
                            SBMath.pointerToLInt(eRef1, pubExpBuf);
                            e = eRef1[0];
                            TLInt[] pRef2 = {p};
                            // p and q are decremented in place to p - 1 and q - 1.
                            SBMath.lDec(pRef2);
                            p = pRef2[0];
                            TLInt[] qRef2 = {q};
                            SBMath.lDec(qRef2);
                            q = qRef2[0];
                            TLInt[] gcdRef1 = {gcd};
                            TLInt[] nRef2 = {n};
                            // gcd receives the gcd of p - 1 and q - 1; n, no longer needed,
                            // receives the second output.
                            SBMath.lgcd(p, q, gcdRef1, nRef2);
                            gcd = gcdRef1[0];
                            n = nRef2[0];
                            // product = (p-1)(q-1), p = lcm(p-1, q-1)
                            TLInt[] productRef2 = {product};
                            // product = (p - 1)(q - 1).
                            SBMath.lMult(p, q, productRef2);
                            product = productRef2[0];
                            TLInt[] pRef3 = {p};
                            TLInt[] qRef3 = {q};
                            // p receives the quotient of product by gcd, and q the remainder.
                            SBMath.lDivMod(product, gcd, pRef3, qRef3);
                            p = pRef3[0];
                            q = qRef3[0];
                            // n = d * e; checks d * e mod lcm - 1 and d * e mod (p-1)(q-1) - 1
                            TLInt[] nRef3 = {n};
                            // n = d * e.
                            SBMath.lMult(d, e, nRef3);
                            n = nRef3[0];
                            TLInt[] qRef4 = {q};
                            // q becomes (d * e mod lcm) - 1.
                            SBMath.lModEx(n, p, qRef4);
                            q = qRef4[0];
                            TLInt[] qRef5 = {q};
                            SBMath.lDec(qRef5);
                            q = qRef5[0];
                            TLInt[] pRef4 = {p};
                            // p becomes (d * e mod (p-1)(q-1)) - 1.
                            SBMath.lModEx(n, product, pRef4);
                            p = pRef4[0];
                            TLInt[] pRef5 = {p};
                            SBMath.lDec(pRef5);
                            p = pRef5[0];
                            // The key is valid when either value is zero. Example: p = 5, q = 11,
                            // e = 3, d = 7: d * e = 21, the lcm of 4 and 10 is 20, and 21 mod 20 =
                            // 1, so the lcm test passes even though 21 mod 40 is not 1.
                            if (!SBMath.lNull(p) && !SBMath.lNull(q))
                            {
                                return false;
                            }
                            return true;
                        }
                    }
                    // Failed primality or a modulus mismatch reaches here.
                    return false;
                }
                finally
                {
                    // The seven TLInts are destroyed on every return from the try.
                    SBMath.lDestroy(new TLInt[]{d});
                    SBMath.lDestroy(new TLInt[]{e});
                    SBMath.lDestroy(new TLInt[]{p});
                    SBMath.lDestroy(new TLInt[]{q});
                    SBMath.lDestroy(new TLInt[]{n});
                    SBMath.lDestroy(new TLInt[]{product});
                    SBMath.lDestroy(new TLInt[]{gcd});
                }
            }
        }
        else
        {
            // NO CRT PARAMETERS: ONLY CHECK FOR A MODULUS
            byte[][] modulusRef1 = new byte[1][];
            // The fallback path retries with the seven-argument decoder, which also accepts the
            // four-field form.
            ArrayHelper.initArray(modulusRef1, 0);
            modulusRef1[0] = modulus;
            int[] modulusLenRef1 = {modulusLen};
            byte[][] pubExpRef1 = new byte[1][];
            ArrayHelper.initArray(pubExpRef1, 0);
            pubExpRef1[0] = pubExp;
            int[] pubExpLenRef1 = {pubExpLen};
            byte[][] prvExpRef1 = new byte[1][];
            ArrayHelper.initArray(prvExpRef1, 0);
            prvExpRef1[0] = prvExp;
            // The seven-argument decoder runs with the current capacities, which are zero when the
            // nine-field parse failed, so it reports sizes only.
            decodePrivateKey(blob, modulusRef1, modulusLenRef1, pubExpRef1, pubExpLenRef1, prvExpRef1, new int[]{prvExpLen});
            // Reporting any modulus length counts as valid in this branch.
            if (modulusLenRef1[0] > 0)
            {
                return true;
            }
        }
        return false;
    }

    // Mask generation function MGF1.
    //
    // [In]  seed - seed buffer
    // [In]  seedLen - seed length, bytes
    // [In]  maskLen - requested mask length, bytes
    // [In]  hashAlgorithm - hash algorithm to use
    // Returns
    //   The mask, or an empty array if the algorithm is unknown or maskLen is 0.

    final public static byte[] mgf1(byte[] seed, int seedOffset, int seedLen, int maskLen, int hashAlgorithm)
    {
        // mask starts empty, and stays empty when the algorithm is unknown or maskLen is 0.
        byte[] mask = new byte[0];
        int digestSizeBits = TElHashFunction.getDigestSizeBits(TElHashFunction.class, hashAlgorithm, null);
        if (digestSizeBits != -1 && maskLen != 0)
        {
            // Digest size in bytes.
            int digestSize = digestSizeBits >>> 3;
            // input = seed || four-byte counter, with the counter written big-endian after the
            // seed.
            int inputLen = seedLen + 4;
            byte[] input = SBBufferUtils.newByteArray(inputLen);
            SBBufferUtils.sbMove(seed, seedOffset, input, 0, seedLen);
            TElHashFunction function = new TElHashFunction(hashAlgorithm, (TElCustomCryptoProvider) null);
            // The counter starts at 0 and increases by one per block.
            int counter = 0;
            // Whole digests are appended until the mask reaches maskLen. With maskLen 223 and a
            // 32-byte digest, 7 blocks give 224 bytes.
            while ((mask != null ? mask.length : 0) < maskLen)
            {
                // Hash(seed || counter)
                SBBufferUtils.writeDWordToByteArrayBE(counter, input, seedLen);
                // The hash object is reset before each block because the same instance is reused.
                function.reset();
                function.update(input, 0, inputLen);
                byte[] digest = function.finish();
                int length;
                if (mask != null)
                {
                    length = mask.length;
                }
                else
                {
                    length = 0;
                }
                // The mask grows by one digest and the new digest is copied to its end.
                mask = (byte[]) ArrayHelper.resize(mask, new byte[length + digestSize], false, true);
                SBBufferUtils.sbMove(digest, 0, mask, length, digestSize);
                counter++;
                byte[][] digestRef = new byte[1][];
                ArrayHelper.initArray(digestRef, 0);
                digestRef[0] = digest;
                // Each digest array is released after it is copied.
                SBUtils.releaseArray(digestRef);
            }
            // The hash object is freed once all blocks are done.
            SBUtils.freeAndNil(new Object[]{function});
            // The final resize cuts the mask to exactly maskLen: 224 to 223 in the example.
            return (byte[]) ArrayHelper.resize(mask, new byte[maskLen], false, true);
        }
        return mask;
    }

    // RSA signature primitive with blinding.
    //
    // [In]  hash - value to sign
    // [In]  modulus - RSA modulus
    // [In]  prvExp - RSA private exponent
    // [Out] signature - receives the signature at signatureOffset
    // [In/Out] signatureLen - buffer size; on return the signature length
    // Returns
    //   False if the buffer is too small or the value is not below the modulus.

    final public static boolean signRSASP1(byte[] hash, int hashLen, byte[] modulus, int modulusLen, byte[] pubExp, int pubExpLen, byte[] prvExp, int prvExpLen,
            byte[][] signature, int signatureOffset, int[] signatureLen, TElRSAAntiTimingParams antiTiming)
    {
        // The modulus TLInt is created first, since its bit length decides whether the rest runs.
        TLInt[] created = new TLInt[1];
        SBMath.lCreate(created);
        boolean result = false;
        TLInt[] nRef = {created[0]};
        SBMath.pointerToLInt(nRef, modulus, modulusLen);
        TLInt n = nRef[0];
        // modulusSize = ceil(bits / 8): 2047 bits give 256.
        int modulusSize = SBMath.lBitCount(n) + 7 >>> 3;
        // If the capacity is below modulusSize, that size is reported in the else branch and n is
        // destroyed there.
        if (signatureLen[0] >= modulusSize)
        {
            TLInt[] dRef = new TLInt[1];
            SBMath.lCreate(dRef);
            TLInt d = dRef[0];
            TLInt[] msgRef = new TLInt[1];
            SBMath.lCreate(msgRef);
            TLInt msg = msgRef[0];
            TLInt[] sigRef = new TLInt[1];
            SBMath.lCreate(sigRef);
            TLInt sig = sigRef[0];
            TLInt[] rRef = new TLInt[1];
            SBMath.lCreate(rRef);
            TLInt r = rRef[0];
            TLInt[] rinvRef = new TLInt[1];
            SBMath.lCreate(rinvRef);
            TLInt rinv = rinvRef[0];
            TLInt[] tmpRef = new TLInt[1];
            SBMath.lCreate(tmpRef);
            TLInt tmp = tmpRef[0];
            try
            {
                // The value to sign is converted from its first hashLen bytes.
                TLInt[] msgRef1 = {msg};
                SBMath.pointerToLInt(msgRef1, hash, hashLen);
                msg = msgRef1[0];
                // The value must be strictly below n; otherwise false is returned with
                // signatureLen unchanged.
                if (!SBMath.lGreater(n, msg))
                {
                    result = false;
                }
                else
                {
                    TLInt[] dRef1 = {d};
                    SBMath.pointerToLInt(dRef1, prvExp, prvExpLen);
                    d = dRef1[0];
                    // Without antiTiming, r and rinv keep their lCreate state.
                    if (antiTiming != null)
                    {
                        antiTiming.getNextBlindingPair(r, rinv);
                    }
                    // BLIND
                    TLInt[] tmpRef1 = {tmp};
                    // msg = (msg * r) mod n.
                    SBMath.lMult(msg, r, tmpRef1);
                    tmp = tmpRef1[0];
                    TLInt[] msgRef2 = {msg};
                    SBMath.lModEx(tmp, n, msgRef2);
                    msg = msgRef2[0];
                    // EXPONENTIATE
                    TLInt[] sigRef1 = {sig};
                    // sig = blinded value raised to the private exponent modulo n.
                    SBMath.lmModPower(msg, d, n, sigRef1, new TSBMathProgressFunc(), null, false);
                    sig = sigRef1[0];
                    // UNBLIND
                    TLInt[] tmpRef2 = {tmp};
                    // sig = (sig * rinv) mod n.
                    SBMath.lMult(sig, rinv, tmpRef2);
                    tmp = tmpRef2[0];
                    TLInt[] sigRef2 = {sig};
                    SBMath.lModEx(tmp, n, sigRef2);
                    sig = sigRef2[0];
                    // Four bytes per digit for the byte form of the signature.
                    byte[] buffer = SBBufferUtils.newByteArray(SBMath.lLength(sig) << 2);
                    int bufferLen = buffer != null ? buffer.length : 0;
                    byte[][] bufferRef = new byte[1][];
                    ArrayHelper.initArray(bufferRef, 0);
                    bufferRef[0] = buffer;
                    int[] bufferLenRef = {bufferLen};
                    SBMath.lIntToPointer(sig, bufferRef, bufferLenRef);
                    // Copies the last modulusSize bytes of what lIntToPointer wrote into
                    // signature[0] at signatureOffset. The reported length is always modulusSize.
                    SBBufferUtils.sbMove(bufferRef[0], bufferLenRef[0] - modulusSize, signature[0], signatureOffset, modulusSize);
                    signatureLen[0] = modulusSize;
                    result = true;
                }
            }
            finally
            {
                SBMath.lDestroy(new TLInt[]{n});
                SBMath.lDestroy(new TLInt[]{d});
                SBMath.lDestroy(new TLInt[]{msg});
                SBMath.lDestroy(new TLInt[]{sig});
                SBMath.lDestroy(new TLInt[]{r});
                SBMath.lDestroy(new TLInt[]{rinv});
                SBMath.lDestroy(new TLInt[]{tmp});
            }
        }
        else
        {
            // Reports the needed size, and destroys the only TLInt created on this path.
            signatureLen[0] = modulusSize;
            SBMath.lDestroy(new TLInt[]{n});
        }
        return result;
    }

    // Verifies an RSASSA-PSS signature over a hash value.
    //
    // [In]  hash - hash value
    // [In]  hashLen - hash value's length, bytes
    // [In]  hashAlgorithm - hash algorithm used for the hash and MGF1
    // [In]  saltLen - salt length, bytes
    // [In]  modulus, pubExp - RSA public key
    // [In]  signature - signature to verify
    // Returns
    //   True if the signature is valid.

    final public static boolean verifyPSS(byte[] hash, int hashOffset, int hashLen, int hashAlgorithm, int saltLen, byte[] modulus, int modulusOffset, int modulusLen,
            byte[] pubExp, int pubExpOffset, int pubExpLen, byte[] signature, int signatureOffset, int signatureLen)
    {
        // An unsupported hash algorithm returns false.
        boolean algorithmSupported = TElHashFunction.isAlgorithmSupported(TElHashFunction.class, hashAlgorithm, null);
        boolean result = false;
        if (algorithmSupported)
        {
            // Digest size in bytes.
            int digestSize = TElHashFunction.getDigestSizeBits(TElHashFunction.class, hashAlgorithm, null) >>> 3;
            // The supplied hash must be exactly one digest long.
            if (hashLen == digestSize)
            {
                TLInt[] created = new TLInt[1];
                SBMath.lCreate(created);
                TLInt[] nRef = {created[0]};
                // The modulus range is converted only to count its bits.
                SBMath.pointerToLInt(nRef, modulus, modulusLen);
                TLInt n = nRef[0];
                // modulusBits excludes leading zero bytes.
                int modulusBits = SBMath.lBitCount(n);
                SBMath.lDestroy(new TLInt[]{n});
                if (modulusBits != 0)
                {
                    // emBits = modulusBits - 1, matching the bit length signPSS passes to
                    // encodePSS.
                    int emBits = modulusBits - 1;
                    // The buffer for the recovered EM has the modulus range length.
                    byte[] encoded = SBBufferUtils.newByteArray(modulusLen);
                    byte[][] encodedRef = new byte[1][];
                    ArrayHelper.initArray(encodedRef, 0);
                    encodedRef[0] = encoded;
                    int[] encodedLenRef = {modulusLen};
                    // verifyRSAVP1 raises the signature to the public exponent, and emLen is the
                    // length it wrote.
                    boolean decrypted = verifyRSAVP1(signature, signatureOffset, signatureLen, modulus, modulusOffset, modulusLen, pubExp, pubExpOffset, pubExpLen, encodedRef, 0, encodedLenRef);
                    byte[] em = encodedRef[0];
                    int emLen = encodedLenRef[0];
                    // 0xBC is the PSS trailer field
                    if (decrypted && digestSize + saltLen + 2 <= emLen && (em[emLen - 1] & 0xff) == 0xBC)
                    {
                        // Example: emLen 256 and digestSize 32 give dbLimit 224 and dbLen 223. H
                        // occupies 223 to 254 and the trailer byte 255.
                        int dbLimit = emLen - digestSize;
                        int dbLen = dbLimit - 1;
                        byte[] db = SBBufferUtils.newByteArray(dbLen);
                        byte[] h = SBBufferUtils.newByteArray(digestSize);
                        SBBufferUtils.sbMove(em, 0, db, 0, dbLen);
                        SBBufferUtils.sbMove(em, dbLen, h, 0, digestSize);
                        // The DB mask is MGF1 of H.
                        byte[] dbMask = mgf1(h, 0, digestSize, dbLen, hashAlgorithm);
                        // zeroBits = 8*emLen - emBits: 2048 - 2047 = 1 for a 2048-bit modulus.
                        int zeroBits = (emLen << 3) - emBits;
                        // LEFTMOST BITS OF MASKED DB MUST BE ZERO
                        if (zeroBits >= 1)
                        {
                            // Checks the top zeroBits bits of the masked DB's first byte, starting
                            // with 0x80. Any set bit fails verification.
                            int bit = 0;
                            do
                            {
                                bit++;
                                if ((1 << 8 - bit & (db[0] & 0xff)) != 0)
                                {
                                    return result;
                                }
                            } while (zeroBits > bit);
                        }
                        // lastIndex is the final DB index, dbLen - 1.
                        int lastIndex = dbLimit - 2;
                        int padIndex = -1;
                        // UNMASK DB
                        if (lastIndex >= 0)
                        {
                            // The do-while unmasks bytes 0 through lastIndex.
                            int index = -1;
                            do
                            {
                                index++;
                                db[index] = (byte) ((dbMask[index] & 0xff ^ db[index] & 0xff) & 0xff);
                            } while (lastIndex > index);
                        }
                        // Clears the same top bits after unmasking.
                        if (zeroBits >= 1)
                        {
                            int bit = 0;
                            do
                            {
                                bit++;
                                db[0] = (byte) (~(1 << 8 - bit) & (db[0] & 0xff) & 0xff);
                            } while (zeroBits > bit);
                        }
                        // PADDING MUST BE ZEROES FOLLOWED BY 0x01
                        int saltLimit = dbLimit - saltLen;
                        // Example: dbLimit 224 and saltLen 32 give saltLimit 192. Zeros are
                        // required at indexes 0 to 189, the 0x01 at 190, and the salt at 191 to
                        // 222.
                        int padLastIndex = saltLimit - 3;
                        if (padLastIndex >= 0)
                        {
                            do
                            {
                                padIndex++;
                                if ((db[padIndex] & 0xff) != 0)
                                {
                                    return result;
                                }
                            } while (padLastIndex > padIndex);
                        }
                        // The separator must be 0x01 right after the zero padding.
                        if ((db[saltLimit - 2] & 0xff) == 1)
                        {
                            // M' = 8 zero bytes || hash || salt
                            byte[] salt = SBBufferUtils.newByteArray(saltLen);
                            // The salt starts after the eight zero bytes and the hash in M'.
                            int saltPos = digestSize + 8;
                            byte[] mPrime = SBBufferUtils.newByteArray(saltLen + saltPos);
                            SBBufferUtils.sbMove(db, saltLimit - 1, salt, 0, saltLen);
                            ArrayHelper.fill(mPrime, 8, (byte) 0);
                            // The hash is copied with digestSize bytes, which equals hashLen after
                            // the check above.
                            SBBufferUtils.sbMove(hash, hashOffset, mPrime, 8, digestSize);
                            if (saltLen > 0)
                            {
                                SBBufferUtils.sbMove(salt, 0, mPrime, saltPos, saltLen);
                            }
                            // H' = Hash(M'); the hash object is freed in a finally block.
                            TElHashFunction function = new TElHashFunction(hashAlgorithm, (TElCustomCryptoProvider) null);
                            int mPrimeLen = saltLen + 8 + digestSize;
                            byte[] hPrime;
                            try
                            {
                                function.update(mPrime, 0, mPrimeLen);
                                hPrime = function.finish();
                            }
                            finally
                            {
                                SBUtils.freeAndNil(new Object[]{function});
                            }
                            // The signature is valid only if H from EM equals H'.
                            if (SBBufferUtils.compareMem(h, 0, hPrime, 0, digestSize))
                            {
                                result = true;
                            }
                        }
                    }
                }
            }
        }
        return result;
    }

    // RSA verification primitive: raises the signature to the public exponent.
    //
    // [In]  signature - signature value
    // [In]  modulus - RSA modulus
    // [In]  pubExp - RSA public exponent
    // [Out] output - receives the result at outputOffset
    // [In/Out] outputLen - buffer size; on return the result length, or the required size
    // Returns
    //   False if the buffer is too small or the exponentiation failed.

    final public static boolean verifyRSAVP1(byte[] signature, int signatureOffset, int signatureLen, byte[] modulus, int modulusOffset, int modulusLen, byte[] pubExp, int pubExpOffset,
            int pubExpLen, byte[][] output, int outputOffset, int[] outputLen)
    {
        // result stays false if the capacity is too small.
        boolean result = false;
        int available = outputLen[0];
        // The capacity must reach the modulus range length, leading zeros included.
        if (available >= modulusLen)
        {
            byte[] buffer = output[0];
            int[] lenRef = new int[]{available};
            // No blinding is used (null parameters), and the caller's array is passed directly as
            // the output.
            result = performExponentiation(modulus, modulusOffset, modulusLen, pubExp, pubExpOffset, pubExpLen, signature, signatureOffset, signatureLen, buffer, outputOffset, lenRef, null);
            outputLen[0] = lenRef[0];
        }
        else
        {
            // Reports the modulus range length as the needed size.
            outputLen[0] = modulusLen;
        }
        return result;
    }

    /**
     * The unchecked cast to T lets any Throwable, checked exceptions included, leave a method
     * without a throws clause. The RuntimeException return type lets callers write throw
     * rethrow$(e) so the compiler sees that path end.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T
    {
        throw (T) thrown;
    }
}
