/*
 * Builds the attribute content that PKCS#7/S-MIME signatures carry. The static initializer first
 * creates seven empty OID holders and then has internalInitialize fill them. formatContentType
 * hand-encodes the object identifier of SBConstants.SB_OID_PKCS7_DATA. formatSMIMECapabilities
 * builds an ASN.1 tag tree of algorithm entries, some of which use those holders, and serializes
 * it in two passes. addAttribute appends one oid/value pair to an attribute set, and
 * internalFinalize deep-copies a constant built from null over every holder.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;
import app.crypto.support.AnsiString;

public final class SBSMIMESignatures {

	public final static int SB_MESSAGE_ERROR_INVALID_MESSAGE_DIGEST = 8272;
	public final static int SB_MESSAGE_WARNING_OMITTED_MESSAGE_DIGEST = 8273;

	/**
	 * These holders start empty and only receive their bytes in internalInitialize;
	 * formatSMIMECapabilities reads OID_DES_EDE3_CBC, OID_RC2_CBC and OID_DES_CBC from them.
	 */
	static TByteArrayConst OID_DES_EDE3_CBC;
	static TByteArrayConst OID_RC2_CBC;
	static TByteArrayConst OID_CONTENT_TYPE;
	static TByteArrayConst OID_SIGNING_TIME;
	static TByteArrayConst OID_MESSAGE_DIGEST;
	static TByteArrayConst OID_SMIME_CAPABILITIES;
	static TByteArrayConst OID_DES_CBC;
	
	static {
		OID_DES_EDE3_CBC = new TByteArrayConst();
		OID_RC2_CBC = new TByteArrayConst();
		OID_CONTENT_TYPE = new TByteArrayConst();
		OID_SIGNING_TIME = new TByteArrayConst();
		OID_MESSAGE_DIGEST = new TByteArrayConst();
		OID_SMIME_CAPABILITIES = new TByteArrayConst();
		OID_DES_CBC = new TByteArrayConst();
		// This call must stay after all seven constructions, because internalInitialize
		// deep-copies into the holders and would otherwise reach null fields.
		internalInitialize();
	}
	
	/**
	 * Grows the count by one and writes into the new last slot, so each call appends: with a count
	 * of 2 the pair lands at index 2 and the count becomes 3, and the value is added to that
	 * slot's value list.
	 */
	public static final void addAttribute(TElPKCS7Attributes attrs, byte[] oid, byte[] value) {
		int idx = 0;
		idx = attrs.getCount();
		attrs.setCount(idx + 1);
		attrs.setAttribute(idx, oid);
		attrs.getValue(idx).add(value);
	}

	/**
	 * Produces a tag-length-value by hand: tag byte 6 (OBJECT IDENTIFIER), one length byte masked
	 * to 0..255, then the OID bytes; a single length byte is a valid DER short form only while the
	 * OID is shorter than 128 bytes.
	 */
	public static final byte[] formatContentType() {
		byte[] result = null;
		byte[] tagByte = SBBufferUtils.getByteArrayFromByte((byte) 6);
		byte[] lenByte = SBBufferUtils.getByteArrayFromByte((byte)(SBUtils.constLength(SBConstants.SB_OID_PKCS7_DATA) & 255));
		result = SBBufferUtils.sbConcatArrays(tagByte, lenByte, TByteArrayConst.assign_2(SBConstants.SB_OID_PKCS7_DATA));
		// The temporary tag and length arrays are passed to releaseArray through one-slot holders,
		// once concatenation into result is done.
		byte[][] tagRef = new byte[1][];
		ArrayHelper.initSlots(tagRef, 0);
		tagRef[0] = tagByte;
		SBUtils.releaseArray(tagRef);
		byte[][] lenRef = new byte[1][];
		ArrayHelper.initSlots(lenRef, 0);
		lenRef[0] = lenByte;
		SBUtils.releaseArray(lenRef);
		return result;
	}

	/**
	 * Each capability is a SEQUENCE (tag 48) holding an OID (tag 6); only the two RC2 entries also
	 * hold an INTEGER (tag 2). The entries are encoded in the order they are added.
	 */
	public static final byte[] formatSMIMECapabilities() {
		byte[] result = null;
		TElASN1ConstrainedTag algorithms = null;
		TElASN1ConstrainedTag algorithm = null;
		TElASN1SimpleTag oid = null;
		TElASN1SimpleTag rc2iv = null;
		algorithms = TElASN1ConstrainedTag.createInstance();
		try { 
			algorithms.setTagId((byte) 48);
			// addField(true) adds a constructed child and addField(false) a simple one; the
			// returned index goes straight to getField, so each cast must match the flag passed.
			algorithm = (TElASN1ConstrainedTag) algorithms.getField(algorithms.addField((boolean) true));
			algorithm.setTagId((byte) 48);
			oid = (TElASN1SimpleTag) algorithm.getField(algorithm.addField((boolean) false));
			oid.setTagId((byte) 6);
			oid.setContent(TByteArrayConst.assign_2(OID_DES_EDE3_CBC));
			algorithm = (TElASN1ConstrainedTag) algorithms.getField(algorithms.addField((boolean) true));
			algorithm.setTagId((byte) 48);
			oid = (TElASN1SimpleTag) algorithm.getField(algorithm.addField((boolean) false));
			oid.setTagId((byte) 6);
			oid.setContent(TByteArrayConst.assign_2(OID_RC2_CBC));
			rc2iv = (TElASN1SimpleTag) algorithm.getField(algorithm.addField((boolean) false));
			rc2iv.setTagId((byte) 2);
			rc2iv.setContent(SBUtils.bytesOfString(AnsiString.decode("\000\200"))); // RC2 with 128 key bits
			algorithm = (TElASN1ConstrainedTag) algorithms.getField(algorithms.addField((boolean) true));
			algorithm.setTagId((byte) 48);
			oid = (TElASN1SimpleTag) algorithm.getField(algorithm.addField((boolean) false));
			oid.setTagId((byte) 6);
			oid.setContent(TByteArrayConst.assign_2(SBConstants.SB_OID_AES128_CBC));
			algorithm = (TElASN1ConstrainedTag) algorithms.getField(algorithms.addField((boolean) true));
			algorithm.setTagId((byte) 48);
			oid = (TElASN1SimpleTag) algorithm.getField(algorithm.addField((boolean) false));
			oid.setTagId((byte) 6);
			oid.setContent(TByteArrayConst.assign_2(SBConstants.SB_OID_AES192_CBC));
			algorithm = (TElASN1ConstrainedTag) algorithms.getField(algorithms.addField((boolean) true));
			algorithm.setTagId((byte) 48);
			oid = (TElASN1SimpleTag) algorithm.getField(algorithm.addField((boolean) false));
			oid.setTagId((byte) 6);
			oid.setContent(TByteArrayConst.assign_2(SBConstants.SB_OID_AES256_CBC));
			algorithm = (TElASN1ConstrainedTag) algorithms.getField(algorithms.addField((boolean) true));
			algorithm.setTagId((byte) 48);
			oid = (TElASN1SimpleTag) algorithm.getField(algorithm.addField((boolean) false));
			oid.setTagId((byte) 6);
			oid.setContent(TByteArrayConst.assign_2(OID_RC2_CBC));
			rc2iv = (TElASN1SimpleTag) algorithm.getField(algorithm.addField((boolean) false));
			rc2iv.setTagId((byte) 2);
			// This second RC2 entry carries a one-byte INTEGER parameter, unlike the two-byte one
			// in the first RC2 entry.
			rc2iv.setContent(SBBufferUtils.getByteArrayFromByte((byte)64));
			algorithm = (TElASN1ConstrainedTag) algorithms.getField(algorithms.addField((boolean) true));
			algorithm.setTagId((byte) 48);
			oid = (TElASN1SimpleTag) algorithm.getField(algorithm.addField((boolean) false));
			oid.setTagId((byte) 6);
			oid.setContent(TByteArrayConst.assign_2(OID_DES_CBC));
			algorithm = (TElASN1ConstrainedTag) algorithms.getField(algorithms.addField((boolean) true));
			algorithm.setTagId((byte) 48);
			oid = (TElASN1SimpleTag) algorithm.getField(algorithm.addField((boolean) false));
			oid.setTagId((byte) 6);
			oid.setContent(TByteArrayConst.assign_2(SBConstants.SB_OID_SHA1_RSA));
			algorithm = (TElASN1ConstrainedTag) algorithms.getField(algorithms.addField((boolean) true));
			algorithm.setTagId((byte) 48);
			oid = (TElASN1SimpleTag) algorithm.getField(algorithm.addField((boolean) false));
			oid.setTagId((byte) 6);
			oid.setContent(TByteArrayConst.assign_2(SBConstants.SB_OID_AES128_GCM));
			algorithm = (TElASN1ConstrainedTag) algorithms.getField(algorithms.addField((boolean) true));
			algorithm.setTagId((byte) 48);
			oid = (TElASN1SimpleTag) algorithm.getField(algorithm.addField((boolean) false));
			oid.setTagId((byte) 6);
			oid.setContent(TByteArrayConst.assign_2(SBConstants.SB_OID_AES192_GCM));
			algorithm = (TElASN1ConstrainedTag) algorithms.getField(algorithms.addField((boolean) true));
			algorithm.setTagId((byte) 48);
			oid = (TElASN1SimpleTag) algorithm.getField(algorithm.addField((boolean) false));
			oid.setTagId((byte) 6);
			oid.setContent(TByteArrayConst.assign_2(SBConstants.SB_OID_AES256_GCM));
			byte[] buf = SBUtils.emptyArray();
			// first pass only queries the required size
			byte[][] bufRef = new byte[1][];
			ArrayHelper.initSlots(bufRef, 0);
			bufRef[0] = buf;
			int[] size = new int[1];
			int[] firstSize = {0};
			// saveToBuffer takes the array through bufRef and reports a size through the int
			// array, so firstSize comes back holding the length to allocate.
			algorithms.saveToBuffer(bufRef, firstSize);
			size[0] = firstSize[0];
			// The array is grown to the reported length and put in a fresh holder, so the second
			// saveToBuffer call has room for the whole encoding.
			buf = (byte [])ArrayHelper.resize(bufRef[0], new byte[firstSize[0]], (boolean) false, (boolean) true);
			bufRef = new byte[1][];
			ArrayHelper.initSlots(bufRef, 0);
			bufRef[0] = buf;
			algorithms.saveToBuffer(bufRef, size);
			// The result is cut to the size the second pass reports rather than the first, so any
			// difference between the passes leaves no stray bytes.
			result = (byte [])ArrayHelper.resize(bufRef[0], new byte[size[0]], (boolean) false, (boolean) true);
		} finally
		{
			// freeAndNil receives the tag through a one-element array and may clear that slot;
			// reading it back keeps the local in step. Being in finally, the tree is released even
			// when building or encoding throws.
			Object[] tagRef = {algorithms};
			SBUtils.freeAndNil(tagRef);
			algorithms = (TElASN1ConstrainedTag) tagRef[0];
		}
		return result;
	}

	public static final void internalFinalize() {
		// Each holder receives a deep copy of a constant built from null, overwriting the OID
		// bytes set by internalInitialize.
		TByteArrayConst.assign((byte[]) null).fpcDeepCopy(OID_DES_EDE3_CBC);
		TByteArrayConst.assign((byte[]) null).fpcDeepCopy(OID_RC2_CBC);
		TByteArrayConst.assign((byte[]) null).fpcDeepCopy(OID_CONTENT_TYPE);
		TByteArrayConst.assign((byte[]) null).fpcDeepCopy(OID_SIGNING_TIME);
		TByteArrayConst.assign((byte[]) null).fpcDeepCopy(OID_MESSAGE_DIGEST);
		TByteArrayConst.assign((byte[]) null).fpcDeepCopy(OID_SMIME_CAPABILITIES);
		TByteArrayConst.assign((byte[]) null).fpcDeepCopy(OID_DES_CBC);
	}

	public static final void internalInitialize() {
		// The nested calls run innermost first. Each call pairs the constant from its inner
		// expression with the holder written beside it and the byte string that follows. The first
		// string therefore ends up with OID_DES_EDE3_CBC, and the last string reaches OID_DES_CBC
		// through the outer fpcDeepCopy.
		ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(
				ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(SBUtils.createByteArrayConst(AnsiString.decode("\052\206\110\206\367\015\003\007")), OID_DES_EDE3_CBC,
				"\052\206\110\206\367\015\003\002"), OID_RC2_CBC, "\052\206\110\206\367\015\001\011\003"),
				OID_CONTENT_TYPE, "\052\206\110\206\367\015\001\011\005"), OID_SIGNING_TIME,
				"\052\206\110\206\367\015\001\011\004"), OID_MESSAGE_DIGEST, "\052\206\110\206\367\015\001\011\017"),
				OID_SMIME_CAPABILITIES, "\053\016\003\002\007").fpcDeepCopy(OID_DES_CBC);
	}
	private static final void	finalizeImplicit() {
	}
}
