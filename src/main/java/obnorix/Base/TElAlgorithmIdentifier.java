/*
 * Models an ASN.1 AlgorithmIdentifier, a SEQUENCE holding an OBJECT IDENTIFIER and optional
 * parameters, and converts it to and from DER-style byte buffers. Static factories pick a concrete
 * identifier type from the OID, then fill it either through setAlgorithmOID or loadFromTag.
 * Loading runs loadFromTag, then checkAlgorithmOID, then setAlgorithmOID, then loadParameters;
 * saving runs saveToTag, which calls saveParameters. FAlgorithmOID and FAlgorithm are the shared
 * state and change together only in setAlgorithmOID and assign. In this class checkAlgorithmOID
 * accepts no OID, so setting or loading an OID on a plain instance never takes effect.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;

/**
 * Base identifier type; the factories below never instantiate it directly, only the
 * algorithm-specific types chosen by OID.
 */
public class TElAlgorithmIdentifier extends DestructibleObject {
	/**
	 * Raw OID content bytes without tag or length; empty until setAlgorithmOID accepts a value.
	 */
	byte[] FAlgorithmOID = SBUtils.emptyArray();
	/**
	 * Numeric algorithm code matching FAlgorithmOID; 32767 is the value setAlgorithmOID treats as
	 * no public-key match, and getSignatureHashAlgorithm returns it too.
	 */
	int FAlgorithm = 32767;

	/**
	 * Encodes the whole SEQUENCE into buffer[0] and reports the byte count in size[0]; both are
	 * in/out slots passed straight through to the tag's own saveToBuffer, so its sizing rules
	 * apply unchanged.
	 */
	public boolean saveToBuffer(byte[][] buffer, int[] size) {
		boolean result;
		TElASN1ConstrainedTag tag;
		tag = TElASN1ConstrainedTag.createInstance();
		try {
			// saveToTag clears the tag first, so a fresh tag per call leaves no fields from an
			// earlier encoding.
			saveToTag(tag);
			{
				// The caller's slots are copied into local one-element arrays and copied back
				// after the call, so the caller sees whatever buffer and size the tag wrote.
				byte[][] ref_called_var_buffer = new byte[1][];
                ArrayHelper.ensureSlot(ref_called_var_buffer, 0);
				ref_called_var_buffer[0] = buffer[0];
				int[] ref_called_var_size = new int[1];
				ref_called_var_size[0] = size[0];
				result = tag.saveToBuffer(ref_called_var_buffer, ref_called_var_size);
				buffer[0] = ref_called_var_buffer[0];
				size[0] = ref_called_var_size[0];
			}
		} finally {
			// The tag is released in finally so it is freed even when saveToTag or encoding
			// throws.
			Object[] ref_called_var_tag = new Object[1];
			ref_called_var_tag[0] = tag;
			SBUtils.freeAndNil(ref_called_var_tag);
			tag = (TElASN1ConstrainedTag)ref_called_var_tag[0];
		}
		return result;
	}

	/**
	 * Convenience form that returns the encoding as a new array sized to the encoded length, using
	 * two passes of the slot-based saveToBuffer.
	 */
	public final byte[] saveToBuffer() {
		byte[] result;
		{
			byte[] ref_called_var_buffer;
			ref_called_var_buffer = SBUtils.emptyArray();
			byte[][] ref_called_var_buffer1 = new byte[1][];
            ArrayHelper.ensureSlot(ref_called_var_buffer1, 0);
			ref_called_var_buffer1[0] = ref_called_var_buffer;
			// len starts at 0, which is what makes the first pass a size query rather than a
			// write.
			int[] len = new int[1];
			// the first call only reports the required size
			saveToBuffer(ref_called_var_buffer1, len);
			ref_called_var_buffer = ref_called_var_buffer1[0];
			// Allocate exactly the reported size, e.g. 15 bytes, then carry any bytes from the
			// first pass into it before the real write.
			result = new byte[len[0]];
			ref_called_var_buffer = (byte[])ArrayHelper.copyInto(ref_called_var_buffer, result, false, true);
			ref_called_var_buffer1[0] = ref_called_var_buffer;
			// Second pass writes into the buffer of the reported size; len is updated with the
			// count actually written.
			saveToBuffer(ref_called_var_buffer1, len);
			ref_called_var_buffer = ref_called_var_buffer1[0];
			// Resizing again to the length from the second pass makes the returned array's length
			// equal the written byte count.
			result = new byte[len[0]];
			ref_called_var_buffer = (byte[])ArrayHelper.copyInto(ref_called_var_buffer, result, false, true);
			ref_called_var_buffer1[0] = ref_called_var_buffer;
			result = ref_called_var_buffer1[0];
		}
		return result;
	}

	/**
	 * Builds an identifier from a numeric algorithm code by mapping it to an OID and delegating to
	 * createByAlgorithmOID.
	 */
	public static TElAlgorithmIdentifier createByAlgorithm(Class aClass, int algorithm) {
		TElAlgorithmIdentifier result;
		byte[] FAlgorithmOID;
		// Public-key table is tried first; the signature table is used only when that lookup
		// yields null or an empty array.
		FAlgorithmOID = SBConstants.getOIDByPKAlgorithm(algorithm);
		if (FAlgorithmOID == null || FAlgorithmOID.length == 0) {
			FAlgorithmOID = SBConstants.getOIDBySigAlgorithm(algorithm);
		}
		result = TElAlgorithmIdentifier.createByAlgorithmOID(aClass, FAlgorithmOID);
		return result;
	}

	/**
	 * Chooses the concrete identifier type by comparing the OID content against fixed groups of
	 * constants, then stores the OID on it; no parameters are read.
	 */
	public static TElAlgorithmIdentifier createByAlgorithmOID(Class aClass, byte[] FAlgorithmOID) {
		TElAlgorithmIdentifier result;
		// These OID groups are kept separately from those in createFromTag and differ slightly:
		// here the ECDSA plain-signature OIDs are matched and SB_OID_MD5 is not, so a new
		// algorithm must be added to both lists.
		if (SBBufferUtils.compareContent(FAlgorithmOID, SBConstants.SB_OID_RSAENCRYPTION) || SBBufferUtils.compareContent(FAlgorithmOID, SBConstants.SB_OID_RSASIGNATURE_RIPEMD160) || SBBufferUtils.compareContent(FAlgorithmOID, SBConstants.SB_OID_MD2_RSAENCRYPTION) || SBBufferUtils.compareContent(FAlgorithmOID, SBConstants.SB_OID_MD5_RSAENCRYPTION) || SBBufferUtils.compareContent(FAlgorithmOID, SBConstants.SB_OID_SHA1_RSAENCRYPTION) || SBBufferUtils.compareContent(FAlgorithmOID, SBConstants.SB_OID_SHA1_RSAENCRYPTION2) || SBBufferUtils.compareContent(FAlgorithmOID, SBConstants.SB_OID_SHA1_RSA) || SBBufferUtils.compareContent(FAlgorithmOID, SBConstants.SB_OID_SHA224_RSAENCRYPTION) || SBBufferUtils.compareContent(FAlgorithmOID, SBConstants.SB_OID_SHA256_RSAENCRYPTION) || SBBufferUtils.compareContent(FAlgorithmOID, SBConstants.SB_OID_SHA384_RSAENCRYPTION) || SBBufferUtils.compareContent(FAlgorithmOID, SBConstants.SB_OID_SHA512_RSAENCRYPTION) || SBBufferUtils.compareContent(FAlgorithmOID, SBConstants.SB_OID_SHA3_224_RSAENCRYPTION_INT) || SBBufferUtils.compareContent(FAlgorithmOID, SBConstants.SB_OID_SHA3_256_RSAENCRYPTION_INT) || SBBufferUtils.compareContent(FAlgorithmOID, SBConstants.SB_OID_SHA3_384_RSAENCRYPTION_INT) || SBBufferUtils.compareContent(FAlgorithmOID, SBConstants.SB_OID_SHA3_512_RSAENCRYPTION_INT) || SBBufferUtils.compareContent(FAlgorithmOID, SBConstants.SB_OID_SHA3_224_RSAENCRYPTION) || SBBufferUtils.compareContent(FAlgorithmOID, SBConstants.SB_OID_SHA3_256_RSAENCRYPTION) || SBBufferUtils.compareContent(FAlgorithmOID, SBConstants.SB_OID_SHA3_384_RSAENCRYPTION) || SBBufferUtils.compareContent(FAlgorithmOID, SBConstants.SB_OID_SHA3_512_RSAENCRYPTION) || SBBufferUtils.compareContent(FAlgorithmOID, SBConstants.SB_OID_BLAKE2S_128_RSAENCRYPTION_INT) || SBBufferUtils.compareContent(FAlgorithmOID, SBConstants.SB_OID_BLAKE2S_160_RSAENCRYPTION_INT) || SBBufferUtils.compareContent(FAlgorithmOID, SBConstants.SB_OID_BLAKE2S_224_RSAENCRYPTION_INT) || SBBufferUtils.compareContent(FAlgorithmOID, SBConstants.SB_OID_BLAKE2S_256_RSAENCRYPTION_INT) || SBBufferUtils.compareContent(FAlgorithmOID, SBConstants.SB_OID_BLAKE2B_160_RSAENCRYPTION_INT) || SBBufferUtils.compareContent(FAlgorithmOID, SBConstants.SB_OID_BLAKE2B_256_RSAENCRYPTION_INT) || SBBufferUtils.compareContent(FAlgorithmOID, SBConstants.SB_OID_BLAKE2B_384_RSAENCRYPTION_INT) || SBBufferUtils.compareContent(FAlgorithmOID, SBConstants.SB_OID_BLAKE2B_512_RSAENCRYPTION_INT) || SBBufferUtils.compareContent(FAlgorithmOID, SBConstants.SB_OID_EA_RSA)) {
			result = new TElRSAAlgorithmIdentifier();
		} else if (SBBufferUtils.compareContent(FAlgorithmOID, SBConstants.SB_OID_RSAPSS)) {
			result = new TElRSAPSSAlgorithmIdentifier();
		} else if (SBBufferUtils.compareContent(FAlgorithmOID, SBConstants.SB_OID_RSAOAEP)) {
			result = new TElRSAOAEPAlgorithmIdentifier();
		} else if (SBBufferUtils.compareContent(FAlgorithmOID, SBConstants.SB_OID_DSA) || SBBufferUtils.compareContent(FAlgorithmOID, SBConstants.SB_OID_DSA_SHA1) || SBBufferUtils.compareContent(FAlgorithmOID, SBConstants.SB_OID_DSA_ALT) || SBBufferUtils.compareContent(FAlgorithmOID, SBConstants.SB_OID_DSA_SHA1_ALT) || SBBufferUtils.compareContent(FAlgorithmOID, SBConstants.SB_OID_DSA_SHA224) || SBBufferUtils.compareContent(FAlgorithmOID, SBConstants.SB_OID_DSA_SHA256) || SBBufferUtils.compareContent(FAlgorithmOID, SBConstants.SB_OID_DSA_SHA3_224_INT) || SBBufferUtils.compareContent(FAlgorithmOID, SBConstants.SB_OID_DSA_SHA3_256_INT) || SBBufferUtils.compareContent(FAlgorithmOID, SBConstants.SB_OID_DSA_SHA3_224) || SBBufferUtils.compareContent(FAlgorithmOID, SBConstants.SB_OID_DSA_SHA3_256) || SBBufferUtils.compareContent(FAlgorithmOID, SBConstants.SB_OID_DSA_SHA3_384) || SBBufferUtils.compareContent(FAlgorithmOID, SBConstants.SB_OID_DSA_SHA3_512) || SBBufferUtils.compareContent(FAlgorithmOID, SBConstants.SB_OID_DSA_BLAKE2S_224_INT) || SBBufferUtils.compareContent(FAlgorithmOID, SBConstants.SB_OID_DSA_BLAKE2S_256_INT)) {
			result = new TElDSAAlgorithmIdentifier();
		} else if (SBBufferUtils.compareContent(FAlgorithmOID, SBConstants.SB_OID_DH)) {
			result = new TElDHAlgorithmIdentifier();
		} else if (SBBufferUtils.compareContent(FAlgorithmOID, SBConstants.SB_OID_EC_KEY)) {
			result = new TElECAlgorithmIdentifier();
		} else if (SBBufferUtils.compareContent(FAlgorithmOID, SBConstants.SB_OID_ECDSA_SHA1) || SBBufferUtils.compareContent(FAlgorithmOID, SBConstants.SB_OID_ECDSA_RECOMMENDED) || SBBufferUtils.compareContent(FAlgorithmOID, SBConstants.SB_OID_ECDSA_SHA224) || SBBufferUtils.compareContent(FAlgorithmOID, SBConstants.SB_OID_ECDSA_SHA256) || SBBufferUtils.compareContent(FAlgorithmOID, SBConstants.SB_OID_ECDSA_SHA384) || SBBufferUtils.compareContent(FAlgorithmOID, SBConstants.SB_OID_ECDSA_SHA512) || SBBufferUtils.compareContent(FAlgorithmOID, SBConstants.SB_OID_ECDSA_SHA3_224_INT) || SBBufferUtils.compareContent(FAlgorithmOID, SBConstants.SB_OID_ECDSA_SHA3_256_INT) || SBBufferUtils.compareContent(FAlgorithmOID, SBConstants.SB_OID_ECDSA_SHA3_384_INT) || SBBufferUtils.compareContent(FAlgorithmOID, SBConstants.SB_OID_ECDSA_SHA3_512_INT) || SBBufferUtils.compareContent(FAlgorithmOID, SBConstants.SB_OID_ECDSA_BLAKE2S_128_INT) || SBBufferUtils.compareContent(FAlgorithmOID, SBConstants.SB_OID_ECDSA_BLAKE2S_160_INT) || SBBufferUtils.compareContent(FAlgorithmOID, SBConstants.SB_OID_ECDSA_BLAKE2S_224_INT) || SBBufferUtils.compareContent(FAlgorithmOID, SBConstants.SB_OID_ECDSA_BLAKE2S_256_INT) || SBBufferUtils.compareContent(FAlgorithmOID, SBConstants.SB_OID_ECDSA_BLAKE2B_160_INT) || SBBufferUtils.compareContent(FAlgorithmOID, SBConstants.SB_OID_ECDSA_BLAKE2B_256_INT) || SBBufferUtils.compareContent(FAlgorithmOID, SBConstants.SB_OID_ECDSA_BLAKE2B_384_INT) || SBBufferUtils.compareContent(FAlgorithmOID, SBConstants.SB_OID_ECDSA_BLAKE2B_512_INT) || SBBufferUtils.compareContent(FAlgorithmOID, SBConstants.SB_OID_ECDSA_SPECIFIED) || SBBufferUtils.compareContent(FAlgorithmOID, SBConstants.SB_OID_ECDSA_PLAIN_SHA1) || SBBufferUtils.compareContent(FAlgorithmOID, SBConstants.SB_OID_ECDSA_PLAIN_SHA224) || SBBufferUtils.compareContent(FAlgorithmOID, SBConstants.SB_OID_ECDSA_PLAIN_SHA256) || SBBufferUtils.compareContent(FAlgorithmOID, SBConstants.SB_OID_ECDSA_PLAIN_SHA384) || SBBufferUtils.compareContent(FAlgorithmOID, SBConstants.SB_OID_ECDSA_PLAIN_SHA512)) {
			result = new TElECDSAAlgorithmIdentifier();
		} else if (SBBufferUtils.compareContent(FAlgorithmOID, SBConstants.SB_OID_EDDSA_PUBLIC_KEY) || SBBufferUtils.compareContent(FAlgorithmOID, SBConstants.SB_OID_EDDSA_SIGNATURE) || SBBufferUtils.compareContent(FAlgorithmOID, SBConstants.SB_OID_EDDSA_ED25519) || SBBufferUtils.compareContent(FAlgorithmOID, SBConstants.SB_OID_EDDSA_ED448) || SBBufferUtils.compareContent(FAlgorithmOID, SBConstants.SB_OID_EDDSA_ED25519_PH) || SBBufferUtils.compareContent(FAlgorithmOID, SBConstants.SB_OID_EDDSA_ED448_PH)) {
			result = new TElEdDSAAlgorithmIdentifier();
		} else if (SBBufferUtils.compareContent(FAlgorithmOID, SBConstants.SB_OID_GOST_R3410_1994) || SBBufferUtils.compareContent(FAlgorithmOID, SBConstants.SB_OID_GOST_R3410_2001)) {
			result = new TElGOST3410AlgorithmIdentifier();
		} else if (SBBufferUtils.compareContent(FAlgorithmOID, SBConstants.SB_OID_GOST_R3411_1994_WITH_GOST_R3410_1994) || SBBufferUtils.compareContent(FAlgorithmOID, SBConstants.SB_OID_GOST_R3411_1994_WITH_GOST_R3410_2001)) {
			result = new TElGOST3411WithGOST3410AlgorithmIdentifier();
		} else {
			// An OID in none of the groups, including an empty one from a failed lookup, ends
			// here.
			throw new EElAlgorithmIdentifierError("Unknown algorithm identifier");
		}
		// setAlgorithmOID consults the new object's checkAlgorithmOID, so the stored OID and
		// FAlgorithm depend on that type accepting it.
		result.setAlgorithmOID(FAlgorithmOID);
		return result;
	}

	/**
	 * Parses the bytes at offset for size bytes and returns a typed identifier built from the
	 * single top-level element.
	 */
	public static TElAlgorithmIdentifier createFromBuffer(Class aClass, byte[] buffer, int offset, int size) {
		TElAlgorithmIdentifier result;
		TElASN1ConstrainedTag tag;
		tag = TElASN1ConstrainedTag.createInstance();
		try {
			// A false return from parsing means the bytes are not well-formed, and it is reported
			// with the same error as a bad structure.
			if (!tag.loadFromBuffer(buffer, offset, size)) {
				throw new EElAlgorithmIdentifierError("Invalid algorithm identifier");
			}
			// The outer tag must hold exactly one element and it must be constructed, i.e. the
			// AlgorithmIdentifier SEQUENCE; trailing elements are rejected.
			if (tag.getCount() != 1 || !tag.getField(0).getIsConstrained()) {
				throw new EElAlgorithmIdentifierError("Invalid algorithm identifier");
			}
			// The cast relies on the constructed check just above.
			result = TElAlgorithmIdentifier.createFromTag(aClass, (TElASN1ConstrainedTag)tag.getField(0));
		} finally {
			Object[] ref_called_var_tag = new Object[1];
			ref_called_var_tag[0] = tag;
			SBUtils.freeAndNil(ref_called_var_tag);
			tag = (TElASN1ConstrainedTag)ref_called_var_tag[0];
		}
		return result;
	}

	/**
	 * Validates the SEQUENCE shape, selects the identifier type from its OID, and lets that object
	 * load the OID and parameters from the same tag.
	 */
	public static TElAlgorithmIdentifier createFromTag(Class aClass, TElASN1ConstrainedTag tag) {
		TElAlgorithmIdentifier result;
		byte[] oid;
		// An AlgorithmIdentifier has one or two elements and the first must carry universal tag 6,
		// OBJECT IDENTIFIER; a count of 0 or 3 fails here.
		if (tag.getCount() < 1 || tag.getCount() > 2 || !tag.getField(0).checkType((byte)6, false)) {
			throw new EElAlgorithmIdentifierError("Invalid algorithm identifier");
		}
		// The cast is valid because the check above confirmed field 0 is a primitive OID element.
		oid = ((TElASN1SimpleTag)tag.getField(0)).getContent();
		// Unlike createByAlgorithmOID, this RSA group also accepts SB_OID_MD5, and the ECDSA group
		// below omits the plain-signature OIDs.
		if (SBBufferUtils.compareContent(oid, SBConstants.SB_OID_RSAENCRYPTION) || SBBufferUtils.compareContent(oid, SBConstants.SB_OID_RSASIGNATURE_RIPEMD160) || SBBufferUtils.compareContent(oid, SBConstants.SB_OID_MD2_RSAENCRYPTION) || SBBufferUtils.compareContent(oid, SBConstants.SB_OID_MD5_RSAENCRYPTION) || SBBufferUtils.compareContent(oid, SBConstants.SB_OID_SHA1_RSAENCRYPTION) || SBBufferUtils.compareContent(oid, SBConstants.SB_OID_SHA1_RSAENCRYPTION2) || SBBufferUtils.compareContent(oid, SBConstants.SB_OID_SHA1_RSA) || SBBufferUtils.compareContent(oid, SBConstants.SB_OID_SHA224_RSAENCRYPTION) || SBBufferUtils.compareContent(oid, SBConstants.SB_OID_SHA256_RSAENCRYPTION) || SBBufferUtils.compareContent(oid, SBConstants.SB_OID_SHA384_RSAENCRYPTION) || SBBufferUtils.compareContent(oid, SBConstants.SB_OID_SHA512_RSAENCRYPTION) || SBBufferUtils.compareContent(oid, SBConstants.SB_OID_SHA3_224_RSAENCRYPTION_INT) || SBBufferUtils.compareContent(oid, SBConstants.SB_OID_SHA3_256_RSAENCRYPTION_INT) || SBBufferUtils.compareContent(oid, SBConstants.SB_OID_SHA3_384_RSAENCRYPTION_INT) || SBBufferUtils.compareContent(oid, SBConstants.SB_OID_SHA3_512_RSAENCRYPTION_INT) || SBBufferUtils.compareContent(oid, SBConstants.SB_OID_SHA3_224_RSAENCRYPTION) || SBBufferUtils.compareContent(oid, SBConstants.SB_OID_SHA3_256_RSAENCRYPTION) || SBBufferUtils.compareContent(oid, SBConstants.SB_OID_SHA3_384_RSAENCRYPTION) || SBBufferUtils.compareContent(oid, SBConstants.SB_OID_SHA3_512_RSAENCRYPTION) || SBBufferUtils.compareContent(oid, SBConstants.SB_OID_BLAKE2S_128_RSAENCRYPTION_INT) || SBBufferUtils.compareContent(oid, SBConstants.SB_OID_BLAKE2S_160_RSAENCRYPTION_INT) || SBBufferUtils.compareContent(oid, SBConstants.SB_OID_BLAKE2S_224_RSAENCRYPTION_INT) || SBBufferUtils.compareContent(oid, SBConstants.SB_OID_BLAKE2S_256_RSAENCRYPTION_INT) || SBBufferUtils.compareContent(oid, SBConstants.SB_OID_BLAKE2B_160_RSAENCRYPTION_INT) || SBBufferUtils.compareContent(oid, SBConstants.SB_OID_BLAKE2B_256_RSAENCRYPTION_INT) || SBBufferUtils.compareContent(oid, SBConstants.SB_OID_BLAKE2B_384_RSAENCRYPTION_INT) || SBBufferUtils.compareContent(oid, SBConstants.SB_OID_BLAKE2B_512_RSAENCRYPTION_INT) || SBBufferUtils.compareContent(oid, SBConstants.SB_OID_EA_RSA) || SBBufferUtils.compareContent(oid, SBConstants.SB_OID_MD5)) {
			result = new TElRSAAlgorithmIdentifier();
		} else if (SBBufferUtils.compareContent(oid, SBConstants.SB_OID_RSAPSS)) {
			result = new TElRSAPSSAlgorithmIdentifier();
		} else if (SBBufferUtils.compareContent(oid, SBConstants.SB_OID_RSAOAEP)) {
			result = new TElRSAOAEPAlgorithmIdentifier();
		} else if (SBBufferUtils.compareContent(oid, SBConstants.SB_OID_DSA) || SBBufferUtils.compareContent(oid, SBConstants.SB_OID_DSA_SHA1) || SBBufferUtils.compareContent(oid, SBConstants.SB_OID_DSA_ALT) || SBBufferUtils.compareContent(oid, SBConstants.SB_OID_DSA_SHA1_ALT) || SBBufferUtils.compareContent(oid, SBConstants.SB_OID_DSA_SHA224) || SBBufferUtils.compareContent(oid, SBConstants.SB_OID_DSA_SHA256) || SBBufferUtils.compareContent(oid, SBConstants.SB_OID_DSA_SHA3_224_INT) || SBBufferUtils.compareContent(oid, SBConstants.SB_OID_DSA_SHA3_256_INT) || SBBufferUtils.compareContent(oid, SBConstants.SB_OID_DSA_SHA3_224) || SBBufferUtils.compareContent(oid, SBConstants.SB_OID_DSA_SHA3_256) || SBBufferUtils.compareContent(oid, SBConstants.SB_OID_DSA_SHA3_384) || SBBufferUtils.compareContent(oid, SBConstants.SB_OID_DSA_SHA3_512) || SBBufferUtils.compareContent(oid, SBConstants.SB_OID_DSA_BLAKE2S_224_INT) || SBBufferUtils.compareContent(oid, SBConstants.SB_OID_DSA_BLAKE2S_256_INT)) {
			result = new TElDSAAlgorithmIdentifier();
		} else if (SBBufferUtils.compareContent(oid, SBConstants.SB_OID_DH)) {
			result = new TElDHAlgorithmIdentifier();
		} else if (SBBufferUtils.compareContent(oid, SBConstants.SB_OID_EC_KEY)) {
			result = new TElECAlgorithmIdentifier();
		} else if (SBBufferUtils.compareContent(oid, SBConstants.SB_OID_ECDSA_SHA1) || SBBufferUtils.compareContent(oid, SBConstants.SB_OID_ECDSA_RECOMMENDED) || SBBufferUtils.compareContent(oid, SBConstants.SB_OID_ECDSA_SHA224) || SBBufferUtils.compareContent(oid, SBConstants.SB_OID_ECDSA_SHA256) || SBBufferUtils.compareContent(oid, SBConstants.SB_OID_ECDSA_SHA384) || SBBufferUtils.compareContent(oid, SBConstants.SB_OID_ECDSA_SHA512) || SBBufferUtils.compareContent(oid, SBConstants.SB_OID_ECDSA_SHA3_224_INT) || SBBufferUtils.compareContent(oid, SBConstants.SB_OID_ECDSA_SHA3_256_INT) || SBBufferUtils.compareContent(oid, SBConstants.SB_OID_ECDSA_SHA3_384_INT) || SBBufferUtils.compareContent(oid, SBConstants.SB_OID_ECDSA_SHA3_512_INT) || SBBufferUtils.compareContent(oid, SBConstants.SB_OID_ECDSA_BLAKE2S_128_INT) || SBBufferUtils.compareContent(oid, SBConstants.SB_OID_ECDSA_BLAKE2S_160_INT) || SBBufferUtils.compareContent(oid, SBConstants.SB_OID_ECDSA_BLAKE2S_224_INT) || SBBufferUtils.compareContent(oid, SBConstants.SB_OID_ECDSA_BLAKE2S_256_INT) || SBBufferUtils.compareContent(oid, SBConstants.SB_OID_ECDSA_BLAKE2B_160_INT) || SBBufferUtils.compareContent(oid, SBConstants.SB_OID_ECDSA_BLAKE2B_256_INT) || SBBufferUtils.compareContent(oid, SBConstants.SB_OID_ECDSA_BLAKE2B_384_INT) || SBBufferUtils.compareContent(oid, SBConstants.SB_OID_ECDSA_BLAKE2B_512_INT) || SBBufferUtils.compareContent(oid, SBConstants.SB_OID_ECDSA_SPECIFIED)) {
			result = new TElECDSAAlgorithmIdentifier();
		} else if (SBBufferUtils.compareContent(oid, SBConstants.SB_OID_EDDSA_PUBLIC_KEY) || SBBufferUtils.compareContent(oid, SBConstants.SB_OID_EDDSA_SIGNATURE)) {
			result = new TElEdDSAAlgorithmIdentifier();
		} else if (SBBufferUtils.compareContent(oid, SBConstants.SB_OID_EDDSA_ED25519) || SBBufferUtils.compareContent(oid, SBConstants.SB_OID_EDDSA_ED448) || SBBufferUtils.compareContent(oid, SBConstants.SB_OID_EDDSA_ED25519_PH) || SBBufferUtils.compareContent(oid, SBConstants.SB_OID_EDDSA_ED448_PH)) {
			result = new TElEdDSAAlgorithmIdentifier();
		} else if (SBBufferUtils.compareContent(oid, SBConstants.SB_OID_GOST_R3410_1994) || SBBufferUtils.compareContent(oid, SBConstants.SB_OID_GOST_R3410_2001)) {
			result = new TElGOST3410AlgorithmIdentifier();
		} else if (SBBufferUtils.compareContent(oid, SBConstants.SB_OID_GOST_R3411_1994_WITH_GOST_R3410_1994) || SBBufferUtils.compareContent(oid, SBConstants.SB_OID_GOST_R3411_1994_WITH_GOST_R3410_2001)) {
			result = new TElGOST3411WithGOST3410AlgorithmIdentifier();
		} else {
			throw new EElAlgorithmIdentifierError("Unknown algorithm identifier");
		}
		// loadFromTag re-checks the shape, asks the new object's checkAlgorithmOID, and reads
		// parameters, so a selected type can still reject the tag here.
		result.loadFromTag(tag);
		return result;
	}

	/**
	 * Copies the OID and algorithm code from another identifier; type-specific state is not
	 * touched by this method.
	 */
	public void assign(TElAlgorithmIdentifier value) {
		// instanceof is false for null, so a null value is reported as an invalid identifier
		// rather than a null-pointer failure.
		if (!(value instanceof TElAlgorithmIdentifier)) {
			throw new EElAlgorithmIdentifierError("Invalid algorithm identifier");
		}
		// The OID array is cloned so later changes to value's array do not affect this object.
		FAlgorithmOID = SBBufferUtils.cloneArray(value.FAlgorithmOID);
		FAlgorithm = value.FAlgorithm;
	}

	/**
	 * Decides whether an OID may be stored; in this class it accepts none, so setAlgorithmOID is a
	 * no-op and loadFromTag always throws for plain instances.
	 */
	public boolean checkAlgorithmOID(byte[] value) {
		boolean result;
		result = false;
		return result;
	}

	/**
	 * Rebuilds an object of the type matching the current OID and copies fields into it; an empty
	 * OID, as on a fresh instance, makes createByAlgorithmOID throw.
	 */
	@Override
	public Object clone() {
		Object result;
		TElAlgorithmIdentifier temp;
		// createByAlgorithmOID already calls setAlgorithmOID; assign then copies FAlgorithm and
		// the OID directly, even if the new type's check rejected them.
		temp = TElAlgorithmIdentifier.createByAlgorithmOID(TElAlgorithmIdentifier.class, FAlgorithmOID);
		temp.assign(this);
		result = temp;
		return result;
	}

	/**
	 * Compares two identifiers by their full encodings, OID and parameters included; as an
	 * overload it is not called by code that uses equals(Object).
	 */
	public boolean equals(TElAlgorithmIdentifier value) {
		boolean result;
		// Start as empty arrays so the first encoding passes below only measure the required
		// sizes.
		byte[] b1 = new byte[0];
		byte[] b2 = new byte[0];
		int i1;
		int i2;
		i1 = 0;
		i2 = 0;
		{
			byte[][] ref_called_var_b1 = new byte[1][];
            ArrayHelper.ensureSlot(ref_called_var_b1, 0);
			ref_called_var_b1[0] = b1;
			int[] len = new int[1];
			// First pass for each side, with len at 0, yields the encoded length in i1 and i2.
			saveToBuffer(ref_called_var_b1, len);
			b1 = ref_called_var_b1[0];
			i1 = len[0];
		}
		{
			byte[][] ref_called_var_b2 = new byte[1][];
            ArrayHelper.ensureSlot(ref_called_var_b2, 0);
			ref_called_var_b2[0] = b2;
			int[] len = new int[1];
			value.saveToBuffer(ref_called_var_b2, len);
			b2 = ref_called_var_b2[0];
			i2 = len[0];
		}
		// Buffers are sized to the measured lengths before the writing passes.
		b1 = (byte[])ArrayHelper.copyInto(b1, new byte[i1], false, true);
		b2 = (byte[])ArrayHelper.copyInto(b2, new byte[i2], false, true);
		{
			byte[][] ref_called_var_b1 = new byte[1][];
            ArrayHelper.ensureSlot(ref_called_var_b1, 0);
			ref_called_var_b1[0] = b1;
			int[] len = new int[1];
			len[0] = i1;
			// Second pass writes this object's encoding into b1, and the next block does the same
			// for value into b2.
			saveToBuffer(ref_called_var_b1, len);
			b1 = ref_called_var_b1[0];
			i1 = len[0];
		}
		{
			byte[][] ref_called_var_b2 = new byte[1][];
            ArrayHelper.ensureSlot(ref_called_var_b2, 0);
			ref_called_var_b2[0] = b2;
			int[] len = new int[1];
			len[0] = i2;
			value.saveToBuffer(ref_called_var_b2, len);
			b2 = ref_called_var_b2[0];
			i2 = len[0];
		}
		b1 = (byte[])ArrayHelper.copyInto(b1, new byte[i1], false, true);
		b2 = (byte[])ArrayHelper.copyInto(b2, new byte[i2], false, true);
		// Encodings of different length can never match, so the byte comparison is skipped.
		if (i1 != i2) {
			result = false;
			return result;
		}
		// Two identifiers that both encode to zero bytes compare as unequal because of the i1 > 0
		// test.
		result = i1 > 0 && SBBufferUtils.compareMem(b1, 0, b2, 0, i1);
		{
			byte[][] ref_called_var_b = new byte[1][];
            ArrayHelper.ensureSlot(ref_called_var_b, 0);
			ref_called_var_b[0] = b1;
			byte[][] b2Stub = new byte[1][];
			ArrayHelper.ensureSlot(b2Stub, 0);
			b2Stub[0] = b2;
			// Both work buffers are handed to releaseArrays through one-element holders, which
			// receive whatever it leaves back.
			SBUtils.releaseArrays(ref_called_var_b, b2Stub);
			b1 = ref_called_var_b[0];
			b2 = b2Stub[0];
		}
		return result;
	}

	public int getAlgorithm() {
		int result;
		result = FAlgorithm;
		return result;
	}

	/**
	 * Returns the stored array itself, not a copy, so writing into it changes this object's OID.
	 */
	public byte[] getAlgorithmOID() {
		byte[] result;
		result = FAlgorithmOID;
		return result;
	}

	/**
	 * Base answers for the four capability queries are all false.
	 */
	public boolean getIsEncryptionAlgorithm() {
		boolean result;
		result = false;
		return result;
	}

	public boolean getIsHashAlgorithm() {
		boolean result;
		result = false;
		return result;
	}

	public boolean getIsPublicKeyAlgorithm() {
		boolean result;
		result = false;
		return result;
	}

	public boolean getIsSignatureAlgorithm() {
		boolean result;
		result = false;
		return result;
	}

	/**
	 * Returns the same 32767 value that FAlgorithm starts with.
	 */
	public int getSignatureHashAlgorithm() {
		int result;
		result = 32767;
		return result;
	}

	/**
	 * Maps a numeric code to an OID and asks checkAlgorithmOID about it; in this class the answer
	 * is always false.
	 */
	public boolean isAlgorithmSupported(int algorithm) {
		boolean result;
		byte[] oid = new byte[0];
		// This lookup uses getOIDByAlgorithm, whereas setAlgorithm and createByAlgorithm start
		// from getOIDByPKAlgorithm; the signature table is the fallback in each case.
		oid = SBConstants.getOIDByAlgorithm(algorithm);
		if (oid == null || oid.length == 0) {
			oid = SBConstants.getOIDBySigAlgorithm(algorithm);
		}
		result = checkAlgorithmOID(oid);
		return result;
	}

	/**
	 * Parses a complete buffer and loads this existing object from its first element, keeping its
	 * current type.
	 */
	public void loadFromBuffer(byte[] buffer) {
		TElASN1ConstrainedTag tag;
		tag = TElASN1ConstrainedTag.createInstance();
		try {
			if (!tag.loadFromBuffer(buffer)) {
				throw new EElAlgorithmIdentifierError("Invalid algorithm identifier");
			}
			// Unlike createFromBuffer, extra top-level elements after the first are tolerated
			// here; only the first must be constructed.
			if (tag.getCount() < 1 || !tag.getField(0).getIsConstrained()) {
				throw new EElAlgorithmIdentifierError("Invalid algorithm identifier");
			}
			loadFromTag((TElASN1ConstrainedTag)tag.getField(0));
		} finally {
			Object[] ref_called_var_tag = new Object[1];
			ref_called_var_tag[0] = tag;
			SBUtils.freeAndNil(ref_called_var_tag);
			tag = (TElASN1ConstrainedTag)ref_called_var_tag[0];
		}
	}

	/**
	 * Fills this object from a parsed SEQUENCE: check the shape, accept the OID, store it, then
	 * read parameters, in that order.
	 */
	public void loadFromTag(TElASN1ConstrainedTag tag) {
		if (tag.getCount() < 1 || tag.getCount() > 2 || !tag.getField(0).checkType((byte)6, false)) {
			throw new EElAlgorithmIdentifierError("Invalid algorithm identifier");
		}
		// Rejecting before setAlgorithmOID matters because setAlgorithmOID ignores unaccepted OIDs
		// silently instead of failing.
		if (!checkAlgorithmOID(((TElASN1SimpleTag)tag.getField(0)).getContent())) {
			throw new EElAlgorithmIdentifierError("Unknown algorithm identifier");
		}
		setAlgorithmOID(((TElASN1SimpleTag)tag.getField(0)).getContent());
		// Parameters are read only after the OID is stored, so an overriding loadParameters can
		// depend on the algorithm already being set.
		loadParameters(tag);
	}

	/**
	 * Base rule for parameters: there must be a second element and it must be ASN.1 NULL, tag 5.
	 */
	public void loadParameters(TElASN1ConstrainedTag tag) {
		// A one-element SEQUENCE, which createFromTag and loadFromTag allow, fails here because
		// the count must be exactly 2.
		if (tag.getCount() != 2 || !tag.getField(1).checkType((byte)5, false)) {
			throw new EElAlgorithmIdentifierError("Invalid algorithm identifier parameters");
		}
	}

	/**
	 * Appends the parameters as field 1; saveToTag must have created field 0 first, since this
	 * writes to index 1.
	 */
	public void saveParameters(TElASN1ConstrainedTag tag) {
		// The new field is primitive, then tagged 5 so it encodes as ASN.1 NULL.
		tag.addField(false);
		tag.getField(1).setTagId((byte)5);
	}

	/**
	 * Rebuilds the tag from scratch as SEQUENCE { OID, parameters } from the current fields.
	 */
	public void saveToTag(TElASN1ConstrainedTag tag) {
		// Clearing first lets one tag be reused; without it fields would accumulate and
		// saveParameters could address the wrong index.
		tag.clear();
		// 48 is 0x30, the universal SEQUENCE tag with the constructed bit set.
		tag.setTagId((byte)48);
		tag.addField(false);
		tag.getField(0).setTagId((byte)6);
		((TElASN1SimpleTag)tag.getField(0)).setContent(FAlgorithmOID);
		// Parameters are written last so they land at index 1, after the OID at index 0.
		saveParameters(tag);
	}

	/**
	 * Same code-to-OID mapping as createByAlgorithm, but applied to this object; a code with no
	 * OID in either table yields null or empty.
	 */
	public void setAlgorithm(int value) {
		byte[] oid = null;
		oid = SBConstants.getOIDByPKAlgorithm(value);
		if (oid == null || oid.length == 0) {
			oid = SBConstants.getOIDBySigAlgorithm(value);
		}
		setAlgorithmOID(oid);
	}

	/**
	 * Stores the OID and its derived algorithm code only when checkAlgorithmOID accepts it; a
	 * rejected value leaves both fields as they were, without error.
	 */
	public void setAlgorithmOID(byte[] value) {
		if (checkAlgorithmOID(value)) {
			int alg = SBConstants.getPKAlgorithmByOID(value);
			// When the public-key table has no match it returns 32767, and the signature table is
			// then tried.
			if (alg == 32767) {
				alg = SBConstants.getSigAlgorithmByOID(value);
			}
			// Cloned so the caller's array can change afterwards without altering this object.
			FAlgorithmOID = SBBufferUtils.cloneArray(value);
			FAlgorithm = alg;
		}
	}

	/**
	 * Returns the encoded parameters element alone, or an empty array when saveToTag produced only
	 * the OID.
	 */
	public byte[] writeParameters() {
		byte[] result;
		TElASN1ConstrainedTag tag;
		byte[] s = new byte[0];
		tag = TElASN1ConstrainedTag.createInstance();
		try {
			saveToTag(tag);
			// A count other than 1 means saveParameters added field 1; in this class it always
			// does, so the NULL element is returned.
			if (tag.getCount() != 1) {
				{
					byte[][] ref_called_var_s = new byte[1][];
                    ArrayHelper.ensureSlot(ref_called_var_s, 0);
					ref_called_var_s[0] = s;
					int[] len = new int[1];
					// First pass measures field 1; s is still empty here, so only the length is
					// reported into len.
					tag.getField(1).saveToBuffer(ref_called_var_s, len);
					s = ref_called_var_s[0];
					// Buffer sized to the measured length before the writing pass.
					s = (byte[])ArrayHelper.copyInto(s, new byte[len[0]], false, true);
					ref_called_var_s[0] = s;
					// Second pass writes the parameters into s, which is returned as is.
					tag.getField(1).saveToBuffer(ref_called_var_s, len);
					s = ref_called_var_s[0];
					result = s;
				}
			} else {
				// Empty result is how callers can tell that no parameters were encoded.
				result = SBUtils.emptyArray();
			}
		} finally {
			Object[] ref_called_var_tag = new Object[1];
			ref_called_var_tag[0] = tag;
			SBUtils.freeAndNil(ref_called_var_tag);
			tag = (TElASN1ConstrainedTag)ref_called_var_tag[0];
		}
		return result;
	}

	static {
		// The helper called here has an empty body, so loading this class runs no further setup.
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper()  {

	}
}
