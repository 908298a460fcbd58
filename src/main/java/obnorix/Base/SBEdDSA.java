/*
 * Implements Edwards-curve signatures in three families: Ed25519 (plain, with context, and
 * prehashed), Ed448 (plain and prehashed), and a Goldilocks scheme with its own 144-byte secret
 * key layout. The Ed25519 and Ed448 signers hash the private key into a clamped scalar plus a
 * nonce prefix, hash that prefix with the message into a nonce r, and write R = r*B. They then
 * hash R, the public key and the message into a challenge k and write the scalar half of the
 * signature. The verifiers recompute the challenge and test a point equation through SBEdMath: bad
 * buffer lengths throw EElBasicCryptoError, while a signature or key that fails to decode or
 * range-check yields false. The static seed fields are domain prefixes shared by every context,
 * prehash, Ed448 and Goldilocks call; the static initializer fills them through internalInitialize
 * and internalFinalize clears them.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;

public final class SBEdDSA {
	/**
	 * Domain prefixes hashed ahead of any context and message; each holds the text of the matching
	 * *_STR constant below once internalInitialize has run.
	 */
	static TByteArrayConst SB_ED25519_CTX_SEED;
	static TByteArrayConst SB_ED25519_PH_SEED;
	static TByteArrayConst SB_ED448_SEED;
	static TByteArrayConst SB_ED448_PH_SEED;
	static TByteArrayConst SB_GOLDILOCKS_DERIVEPK_SEED;
	static TByteArrayConst SB_GOLDILOCKS_SIGNONCE_SEED;

	/**
	 * Sizes in bytes. Ed448 signatures are 114 = 57 for R plus 57 for S, and the signers always
	 * leave the last byte 0.
	 */
	public static final byte SB_ED25519_RAW_KEY_LENGTH = 32;
	public static final byte SB_ED25519_SIGNATURE_LENGTH = 64;
	public static final byte SB_ED448_RAW_KEY_LENGTH = 57;
	public static final byte SB_ED448_SIGNATURE_LENGTH = 114;
	/**
	 * Goldilocks public keys and R values are 56-byte field elements. The 144-byte private key is
	 * 56 bytes of scalar, then 56 bytes of public key, then the 32-byte seed, as
	 * goldilocks_DerivePrivateKey lays it out; a signature is R (56) followed by the scalar (56).
	 */
	public static final byte SB_GOLDILOCKS_RAW_KEY_LENGTH = 56;
	public static final byte SB_GOLDILOCKS_PUBLIC_KEY_LENGTH = 56;
	public static final int SB_GOLDILOCKS_PRIVATE_KEY_LENGTH = 112 + 32;
	public static final byte SB_GOLDILOCKS_SIGNATURE_LENGTH = 56 + 56;
	/**
	 * The ctx and ph texts are identical except for the final byte, 0x00 for the context variant
	 * and 0x01 for the prehash variant, so the same bytes signed in one mode hash differently in
	 * the other.
	 */
	static final String SB_ED25519_CTX_SEED_STR = "SigEd25519 no Ed25519 collisions" + (char) 0x00;
	static final String SB_ED25519_PH_SEED_STR = "SigEd25519 no Ed25519 collisions" + (char) 0x01;
	static final String SB_ED448_SEED_STR = "SigEd448" + (char) 0x00;
	static final String SB_ED448_PH_SEED_STR = "SigEd448" + (char) 0x01;
	static final String SB_GOLDILOCKS_DERIVEPK_SEED_STR = "derivepk";
	static final String SB_GOLDILOCKS_SIGNONCE_SEED_STR = "signonce";
	/**
	 * Messages carried by EElBasicCryptoError; every length check throws one of these before any
	 * hashing starts.
	 */
	static final String SEDDSABadContextParamLength = "Bad context parameter length";
	static final String SEDDSABadKeyParamLength = "Bad key parameter length";
	static final String SEDDSABadMessageHashLength = "Bad message hash length";
	static final String SEDDSABadPublicKeyParamLength = "Bad public key parameter length";
	static final String SEDDSABadSecretKeyParamLength = "Bad secret key parameter length";
	static final String SEDDSABadSignatureParamLength = "Bad signature parameter length";
	static final String SEDDSAInvalidSecretKey = "Invalid secret key";

	static 
	{
		// The fields must exist before internalInitialize runs, because it deep-copies values into
		// these objects rather than assigning new ones.
		SB_ED25519_CTX_SEED = new TByteArrayConst();
		SB_ED25519_PH_SEED = new TByteArrayConst();
		SB_ED448_SEED = new TByteArrayConst();
		SB_ED448_PH_SEED = new TByteArrayConst();
		SB_GOLDILOCKS_DERIVEPK_SEED = new TByteArrayConst();
		SB_GOLDILOCKS_SIGNONCE_SEED = new TByteArrayConst();
		internalInitialize();
	}
	
	public static final void internalInitialize()
	{
		// Each nesting level hands the constant built one level deeper to the field named at that
		// level, then builds the next string. The innermost ctx text ends in SB_ED25519_CTX_SEED,
		// and the last string, "signonce", reaches SB_GOLDILOCKS_SIGNONCE_SEED through
		// fpcDeepCopy. Reordering the strings or fields would shift every prefix into the wrong
		// field.
		ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstFactory.createConst("SigEd25519 no Ed25519 collisions" + (char) 0x00), SB_ED25519_CTX_SEED, "SigEd25519 no Ed25519 collisions" + (char) 0x01), SB_ED25519_PH_SEED, "SigEd448" + (char) 0x00), SB_ED448_SEED, "SigEd448" + (char) 0x01), SB_ED448_PH_SEED, "derivepk"), SB_GOLDILOCKS_DERIVEPK_SEED, "signonce").fpcDeepCopy(SB_GOLDILOCKS_SIGNONCE_SEED);
	}

	private static final void SBEDDSA_$$_finalize_implicit() {}

	/**
	 * Hashes the 32-byte private key, clamps the first 32 digest bytes into a scalar and writes
	 * the encoding of scalar*B into publicKey. Both arrays must be exactly 32 bytes.
	 */
	public static final void ed25519_DerivePublicFromPrivateKey(byte[] privateKey, byte[] publicKey)
	{
		TSBGroupElement25519_P3 q = new TSBGroupElement25519_P3();
        if (((privateKey == null) || (privateKey.length != 32)) || ((publicKey == null) || (publicKey.length != 32)))
		{
			throw new EElBasicCryptoError(SBEdDSA.SEDDSABadKeyParamLength);
		}
		TElHashFunction h = new TElHashFunction(28934, (TElCustomCryptoProvider) null);
		try
		{
			h.update(privateKey);
			byte[] a = h.finish();
			// Clamping: byte 0 loses its three low bits, so the scalar is a multiple of 8, and
			// byte 31 keeps only bits 0..5 and gets bit 6 set; e.g. a[0]=0xFF becomes 0xF8 and
			// a[31]=0xFF becomes 0x7F.
			a[0] = ((byte) ((short) (((short) (a[0] & (byte) 0xff)) & 0xf8)));
			a[31] = ((byte) ((short) ((byte) (((short) (((short) (a[31] & (byte) 0xff)) & 0x3f)) | ((short) 0x40))) & (byte) 0xff));
			// Only the clamped scalar is used here; the sign methods additionally read digest
			// bytes 32..63 as the nonce prefix.
			SBEdMath.ge25519_ScalarMultFixedBase(q, a);
			SBEdMath.ge25519_P3_ToBytes(publicKey, q);
		}
		finally
		{
			{
				// Releases h through a one-slot holder and reads the slot back. Because this sits
				// in finally, it runs whether the body returns normally or throws.
				Object[] tempObjectArray = new Object[] {h};
				SBUtils.freeAndNil(tempObjectArray);
				h = (TElHashFunction) tempObjectArray[0];
			}
		}
	}
	
	/**
	 * Fills privateKey with 32 random bytes, then derives the matching public key into publicKey;
	 * the derive call repeats the same length check.
	 */
	public static final void ed25519_GenerateKeys(byte[] publicKey, byte[] privateKey)
	{
        if (((privateKey == null) || (privateKey.length != 32)) || ((publicKey == null) || (publicKey.length != 32)))
		{
			throw new EElBasicCryptoError(SBEdDSA.SEDDSABadKeyParamLength);
		}
		SBRandom.sbRndGenerate(privateKey, 0, 32);
		SBEdDSA.ed25519_DerivePublicFromPrivateKey(privateKey, publicKey);
	}
	
	/**
	 * Deterministic signing: the nonce depends only on the private key and the message, so the
	 * same inputs always give the same signature. The signature array must hold at least 64 bytes;
	 * R goes to bytes 0..31 and S to 32..63.
	 */
	public static final void ed25519_Sign(byte[] message, int messageOffset, int messageLength, byte[] publicKey, byte[] privateKey, byte[] signature)
	{
		TSBGroupElement25519_P3 q = new TSBGroupElement25519_P3();
		
		if (((privateKey == null) || (privateKey.length != 32)) || ((publicKey == null) || (publicKey.length != 32)))
		{
			throw new EElBasicCryptoError(SBEdDSA.SEDDSABadKeyParamLength);
		}
		if ((signature == null) || (signature.length < 64))
		{
			throw new EElBasicCryptoError(SBEdDSA.SEDDSABadSignatureParamLength);
		}
		TElHashFunction h = new TElHashFunction(28934, (TElCustomCryptoProvider) null);
		try
		{
			h.update(privateKey);
			byte[] a = h.finish();
			
			a[0] = ((byte) ((short) (((short) (a[0] & (byte) 0xff)) & 0xf8)));
			a[31] = ((byte) ((short) ((byte) (((short) (((short) (a[31] & (byte) 0xff)) & 0x3f)) | ((short) 0x40))) & (byte) 0xff));
			// Starts a fresh hash, so the nonce digest does not continue from the private-key
			// input.
			h.reset();
			// The upper 32 bytes of the key digest form the secret nonce prefix, tying r to both
			// the key and the message.
			h.update(a, 32, 32);
			h.update(message, messageOffset, messageLength);
			byte[] r = h.finish();
			// The 64-byte digest is reduced in place before it serves as a scalar for the
			// fixed-base multiplication and for the final MulAdd.
			SBEdMath.sc25519_Reduce(r);
			SBEdMath.ge25519_ScalarMultFixedBase(q, r);
			// R is written into signature[0..31] now because the challenge hash below reads it
			// from there; moving this after the hash would change k.
			SBEdMath.ge25519_P3_ToBytes(signature, q);
			h.reset();
			h.update(signature, 0, 32);
			h.update(publicKey, 0, 32);
			h.update(message, messageOffset, messageLength);
			byte[] k = h.finish();
			SBEdMath.sc25519_Reduce(k);
			// Writes S, combining k, the clamped scalar a and the nonce r, into signature[32..63].
			SBEdMath.sc25519_MulAdd(signature, 32, k, a, r);
		}
		finally
		{
			{
				Object[] tempObjectArray = new Object[] {h};
				SBUtils.freeAndNil(tempObjectArray);
				h = (TElHashFunction) tempObjectArray[0];
			}
		}
	}

	/**
	 * Requires exactly 32 key bytes and exactly 64 signature bytes, or it throws. Returns false
	 * without throwing when S is out of range or the public key fails to decode, and true only
	 * when the recomputed R matches signature[0..31].
	 */
	public static final boolean ed25519_Verify(byte[] message, int messageOffset, int messageLength, byte[] publicKey, byte[] signature)
	{
		boolean Result = false;
		TSBGroupElement25519_P3 A = new TSBGroupElement25519_P3();
		TSBGroupElement25519_P2 R = new TSBGroupElement25519_P2();
		byte[] rcheckBuffer = new byte[0];
		byte[] rvalueBuffer = new byte[0];
		
		if ((publicKey == null) || (publicKey.length != 32))
		{
			throw new EElBasicCryptoError(SBEdDSA.SEDDSABadPublicKeyParamLength);
		}
		if ((signature == null) || (signature.length != 64))
		{
			throw new EElBasicCryptoError(SBEdDSA.SEDDSABadSignatureParamLength);
		}
		TElHashFunction h = new TElHashFunction(28934, (TElCustomCryptoProvider) null);
		try
		{
			// The top three bits of byte 63 must be clear, so S < 2^253; e.g. 0x1F passes and 0x20
			// fails. The && short-circuits, so the key is decoded only for an in-range S.
			if (((signature[63] & 0xe0) == 0) && SBEdMath.ge25519_FromBytes_Negative_Vartime(A, publicKey))
			{
				// S is copied into its own 32-byte array because the double scalar multiplication
				// takes a whole array, not an offset into the signature.
				byte[] rcheck = (byte[]) ArrayHelper.getOrCreate(rcheckBuffer, new byte[32], false, true);
				SBBufferUtils.sbMove(signature, 32, rcheck, 0, 32);
				h.update(signature, 0, 32);
				h.update(publicKey, 0, 32);
				h.update(message, messageOffset, messageLength);
				byte[] k = h.finish();

				SBEdMath.sc25519_Reduce(k);
				// Computes a point from k, the decoded key A and S; its 32-byte encoding must
				// equal the R stored in the signature for the result to be true.
				SBEdMath.ge25519_Double_ScalarMult_Vartime(R, k, A, rcheck);
				byte[] rvalue = (byte[]) ArrayHelper.getOrCreate(rvalueBuffer, new byte[32], false, true);
				SBEdMath.ge25519_ToBytes(rvalue, R);
				Result = SBBufferUtils.compareMem(rvalue, 0, signature, 0, 32);
			}
			else
			{
				Result = false;
			}
		}
		finally
		{
			{
				Object[] tempObjectArray = new Object[] {h};
				SBUtils.freeAndNil(tempObjectArray);
				h = (TElHashFunction) tempObjectArray[0];
			}
		}
		return Result;
	}
	
	/**
	 * Same flow as ed25519_Sign, but both hashes start with the ctx prefix, a one-byte context
	 * length and the context. The context must be 1 to 255 bytes, so null or empty is rejected
	 * here, whereas the ph variant accepts it.
	 */
	public static final void ed25519ctx_Sign(byte[] message, int messageOffset, int messageLength, byte[] context, byte[] publicKey, byte[] privateKey, byte[] signature)
	{
		TSBGroupElement25519_P3 q = new TSBGroupElement25519_P3();
		byte cl;
		
		if (((privateKey == null) || (privateKey.length != 32)) || ((publicKey == null) || (publicKey.length != 32)))
		{
			throw new EElBasicCryptoError(SBEdDSA.SEDDSABadKeyParamLength);
		}
		if ((context == null) || (context.length == 0) || ((context != null) && (context.length > 255)))
		{
			throw new EElBasicCryptoError(SBEdDSA.SEDDSABadContextParamLength);
		}
		if ((signature == null) || (signature.length < 64))
		{
			throw new EElBasicCryptoError(SBEdDSA.SEDDSABadSignatureParamLength);
		}
		TElHashFunction h = new TElHashFunction(28934, (TElCustomCryptoProvider) null);
		try
		{
			h.update(privateKey);
			byte[] a = h.finish();
			
			a[0] = ((byte) ((short) (((short) (a[0] & (byte) 0xff)) & 0xf8)));
			a[31] = ((byte) ((short) ((byte) (((short) (((short) (a[31] & (byte) 0xff)) & 0x3f)) | ((short) 0x40))) & (byte) 0xff));
			h.reset();
			h.update(TByteArrayConst.assign_2(SB_ED25519_CTX_SEED));
			// One-byte context length; the 255 cap checked above means the mask loses nothing,
			// e.g. a 10-byte context gives 0x0A.
			cl = (byte) (0xff & ((context != null) ? context.length : 0));
			byte[] clBuffer = SBBufferUtils.getByteArrayFromByte(cl);
			h.update(clBuffer);
			h.update(context);
			h.update(a, 32, 32);
			h.update(message, messageOffset, messageLength);
			byte[] r = h.finish();
			SBEdMath.sc25519_Reduce(r);
			SBEdMath.ge25519_ScalarMultFixedBase(q, r);
			SBEdMath.ge25519_P3_ToBytes(signature, q);
			h.reset();
			// The challenge repeats the prefix, length byte and context in the same order as the
			// nonce hash; ed25519ctx_Verify must feed them identically.
			h.update(TByteArrayConst.assign_2(SB_ED25519_CTX_SEED));
			h.update(clBuffer);
			h.update(context);
			h.update(signature, 0, 32);
			h.update(publicKey, 0, 32);
			h.update(message, messageOffset, messageLength);
			byte[] k = h.finish();
			
			SBEdMath.sc25519_Reduce(k);
			SBEdMath.sc25519_MulAdd(signature, 32, k, a, r);
		}
		finally
		{
			{
				Object[] tempObjectArray = new Object[] {h};
				SBUtils.freeAndNil(tempObjectArray);
				h = (TElHashFunction) tempObjectArray[0];
			}
		}
	}
	
	/**
	 * Mirrors ed25519_Verify with the ctx prefix, length byte and context placed before R, the
	 * public key and the message. The context is held to 1..255 bytes just as in ed25519ctx_Sign.
	 */
	public static final boolean ed25519ctx_Verify(byte[] message, int messageOffset, int messageLength, byte[] context, byte[] publicKey, byte[] signature)
	{
		boolean Result = false;
		TSBGroupElement25519_P3 A = new TSBGroupElement25519_P3();
		TSBGroupElement25519_P2 R = new TSBGroupElement25519_P2();
		byte[] rcheckBuffer = new byte[0];
		byte[] rvalueBuffer = new byte[0];
		byte cl;
		
		if ((publicKey == null) || (publicKey.length != 32))
		{
			throw new EElBasicCryptoError(SBEdDSA.SEDDSABadPublicKeyParamLength);
		}
		if ((signature == null) || (signature.length != 64))
		{
			throw new EElBasicCryptoError(SBEdDSA.SEDDSABadSignatureParamLength);
		}
		if ((context == null) || (context.length == 0) || ((context != null) && (context.length > 255)))
		{
			throw new EElBasicCryptoError(SBEdDSA.SEDDSABadContextParamLength);
		}
		TElHashFunction h = new TElHashFunction(28934, (TElCustomCryptoProvider) null);
		try
		{
			if (((signature[63] & 0xe0) == 0) && SBEdMath.ge25519_FromBytes_Negative_Vartime(A, publicKey))
			{
				byte[] rcheck = (byte[]) ArrayHelper.getOrCreate(rcheckBuffer, new byte[32], false, true);
				SBBufferUtils.sbMove(signature, 32, rcheck, 0, 32);
				h.update(TByteArrayConst.assign_2(SB_ED25519_CTX_SEED));
				cl = (byte) (0xff & ((context != null) ? context.length : 0));
				h.update(SBBufferUtils.getByteArrayFromByte(cl));
				h.update(context);
				h.update(signature, 0, 32);
				h.update(publicKey, 0, 32);
				h.update(message, messageOffset, messageLength);
				byte[] k = h.finish();
				SBEdMath.sc25519_Reduce(k);
				SBEdMath.ge25519_Double_ScalarMult_Vartime(R, k, A, rcheck);
				byte[] rvalue = (byte[]) ArrayHelper.getOrCreate(rvalueBuffer, new byte[32], false, true);
				SBEdMath.ge25519_ToBytes(rvalue, R);
				Result = SBBufferUtils.compareMem(rvalue, 0, signature, 0, 32);
			}
			else
			{
				Result = false;
			}
		}
		finally
		{
			{
				Object[] tempObjectArray = new Object[] {h};
				SBUtils.freeAndNil(tempObjectArray);
				h = (TElHashFunction) tempObjectArray[0];
			}
		}
		return Result;
	}
	
	/**
	 * Signs a 64-byte digest instead of the raw message. With messageHashOnly false, the method
	 * hashes the message itself; with true, the 64 bytes at messageOffset are taken as the digest,
	 * and any other messageLength throws. The context may be null or up to 255 bytes, giving a
	 * length byte from 0 to 255.
	 */
	public static final void ed25519ph_Sign(byte[] message, int messageOffset, int messageLength, boolean messageHashOnly, byte[] context, byte[] publicKey, byte[] privateKey, byte[] signature)
	{
		TSBGroupElement25519_P3 q = new TSBGroupElement25519_P3();
		byte[] msBuffer = new byte[0];
		byte bl;
		
		if (((privateKey == null) || (privateKey.length != 32)) || ((publicKey == null) || (publicKey.length != 32)))
		{
			throw new EElBasicCryptoError(SBEdDSA.SEDDSABadKeyParamLength);
		}
		if ((context != null) && (context.length > 255))
		{
			throw new EElBasicCryptoError(SBEdDSA.SEDDSABadContextParamLength);
		}
		if ((signature == null) || (signature.length < 64))
		{
			throw new EElBasicCryptoError(SBEdDSA.SEDDSABadSignatureParamLength);
		}
		TElHashFunction h = new TElHashFunction(28934, (TElCustomCryptoProvider) null);
		try
		{
			byte[] ms;
			if (!messageHashOnly)
			{
				h.update(message, messageOffset, messageLength);
				ms = h.finish();
				// Reset so the private-key hash that follows starts fresh; without it the message
				// would be mixed into the secret scalar.
				h.reset();
			}
			else
			{
				if (messageLength != 64)
				{
					throw new EElBasicCryptoError(SEDDSABadMessageHashLength);
				}
				// Copies the caller's digest into its own 64-byte array so both later hashes can
				// take it whole.
				ms = (byte[]) ArrayHelper.getOrCreate(msBuffer, new byte[messageLength], false, true);
				SBBufferUtils.sbMove(message, messageOffset, ms, 0, messageLength);
			}
			h.update(privateKey);
			byte[] a = h.finish();
			a[0] = ((byte) ((short) (((short) (a[0] & (byte) 0xff)) & 0xf8)));
			a[31] = ((byte) ((short) ((byte) (((short) (((short) (a[31] & (byte) 0xff)) & 0x3f)) | ((short) 0x40))) & (byte) 0xff));
			h.reset();
			// Both hashes use the ph prefix, ending in 0x01, which keeps these signatures distinct
			// from ed25519ctx ones over the same bytes.
			h.update(TByteArrayConst.assign_2(SB_ED25519_PH_SEED));
			bl = (byte) (0xff & ((context != null) ? context.length : 0));
			byte[] blBuffer = SBBufferUtils.getByteArrayFromByte(bl);
			h.update(blBuffer);
			h.update(context);
			h.update(a, 32, 32);
			h.update(ms);
			byte[] r = h.finish();
			SBEdMath.sc25519_Reduce(r);
			SBEdMath.ge25519_ScalarMultFixedBase(q, r);
			SBEdMath.ge25519_P3_ToBytes(signature, q);
			h.reset();
			h.update(TByteArrayConst.assign_2(SB_ED25519_PH_SEED));
			h.update(blBuffer);
			h.update(context);
			h.update(signature, 0, 32);
			h.update(publicKey, 0, 32);
			h.update(ms);
			byte[] k = h.finish();
			SBEdMath.sc25519_Reduce(k);
			SBEdMath.sc25519_MulAdd(signature, 32, k, a, r);
		}
		finally
		{
			{
				Object[] tempObjectArray = new Object[] {h};
				SBUtils.freeAndNil(tempObjectArray);
				h = (TElHashFunction) tempObjectArray[0];
			}
		}
	}
	
	/**
	 * The digest is built only after the S range check and the key decode pass. A wrong
	 * messageLength with messageHash true therefore throws only on that path; otherwise the method
	 * returns false first.
	 */
	public static final boolean ed25519ph_Verify(byte[] message, int messageOffset, int messageLength, boolean messageHash, byte[] context, byte[] publicKey, byte[] signature)
	{
		boolean Result = false;
		TSBGroupElement25519_P3 A = new TSBGroupElement25519_P3();
		TSBGroupElement25519_P2 R = new TSBGroupElement25519_P2();
		byte[] rcheckBuffer = new byte[0];
		byte[] rvalueBuffer = new byte[0];
		byte[] msBuffer = new byte[0];
		byte bl;
		
		if ((publicKey == null) || (publicKey.length != 32))
		{
			throw new EElBasicCryptoError(SBEdDSA.SEDDSABadPublicKeyParamLength);
		}
		if ((signature == null) || (signature.length != 64))
		{
			throw new EElBasicCryptoError(SBEdDSA.SEDDSABadSignatureParamLength);
		}
		if ((context != null) && (context.length > 255))
		{
			throw new EElBasicCryptoError(SBEdDSA.SEDDSABadContextParamLength);
		}
		TElHashFunction h = new TElHashFunction(28934, (TElCustomCryptoProvider) null);
		try
		{
			if (((signature[63] & 0xe0) == 0) && SBEdMath.ge25519_FromBytes_Negative_Vartime(A, publicKey))
			{
				byte[] ms;
				if (!messageHash)
				{
					h.update(message, messageOffset, messageLength);
					ms = h.finish();
					h.reset();
				}
				else
				{
					if (messageLength != 64)
					{
						throw new EElBasicCryptoError(SEDDSABadMessageHashLength);
					}
					ms = (byte[]) ArrayHelper.getOrCreate(msBuffer, new byte[messageLength], false, true);
					SBBufferUtils.sbMove(message, messageOffset, ms, 0, messageLength);
				}
				byte[] rcheck = (byte[]) ArrayHelper.getOrCreate(rcheckBuffer, new byte[32], false, true);
				SBBufferUtils.sbMove(signature, 32, rcheck, 0, 32);
				h.update(TByteArrayConst.assign_2(SB_ED25519_PH_SEED));
				bl = (byte) (0xff & ((context != null) ? context.length : 0));
				h.update(SBBufferUtils.getByteArrayFromByte(bl));
				h.update(context);
				h.update(signature, 0, 32);
				h.update(publicKey, 0, 32);
				h.update(ms);
				byte[] k = h.finish();
				SBEdMath.sc25519_Reduce(k);
				SBEdMath.ge25519_Double_ScalarMult_Vartime(R, k, A, rcheck);
				byte[] rvalue = (byte[]) ArrayHelper.getOrCreate(rvalueBuffer, new byte[32], false, true);
				SBEdMath.ge25519_ToBytes(rvalue, R);
				Result = SBBufferUtils.compareMem(rvalue, 0, signature, 0, 32);
			}
			else
			{
				Result = false;
			}
		}
		finally
		{
			{
				Object[] tempObjectArray = new Object[] {h};
				SBUtils.freeAndNil(tempObjectArray);
				h = (TElHashFunction) tempObjectArray[0];
			}
		}
		return Result;
	}

	/**
	 * Expands the 57-byte private key to 114 bytes through SBSHA3 and clamps the low half into a
	 * scalar held as 14 ints (448 bits). It then writes the encoding of scalar*B, taken from the
	 * fixed-base table, into the 57-byte publicKey.
	 */
	public static final void ed448_DerivePublicFromPrivateKey(byte[] privateKey, byte[] publicKey)
	{
		TSBGroupElement448_Extensible Q = new TSBGroupElement448_Extensible();
		int[] wBuffer = new int[0];
		
		
        if (((privateKey == null) || (privateKey.length != 57)) || ((publicKey == null) || (publicKey.length != 57)))
		{
			throw new EElBasicCryptoError(SBEdDSA.SEDDSABadKeyParamLength);
		}
		TSHA3Context h = new TSHA3Context();
		SBSHA3.initializeSHA3(h, 32);
		SBSHA3.hashSHA3(h, privateKey, 0, 57);
		byte[] a = SBSHA3.finalizeSHAKE(h, 114);
		
		// Clearing the two low bits makes the scalar a multiple of 4, and setting bit 7 of byte 55
		// sets bit 447; e.g. a[0]=0xFF becomes 0xFC and a[55]=0x12 becomes 0x92.
		a[0] = ((byte) ((short) (((short) (a[0] & (byte) 0xff)) & 0xfc)));
		a[55] = ((byte) ((short) (((short) (a[55] & (byte) 0xff)) | ((short) 0x80)) & (byte) 0xff));
		int[] w = (int[]) ArrayHelper.getOrCreate(wBuffer, new int[14], false, true);
		// The one-slot holder lets sc448_BarrettDeserialize hand back a different array, so the
		// result is read back from slot 0 rather than from w.
		int[][] tempVar = new int[1][];
		ArrayHelper.allocateHolder(tempVar, 0);
		tempVar[0] = w;
		SBEdMath.sc448_BarrettDeserialize(tempVar, a);
		w = tempVar[0];
		SBEdMath.ge448_ScalarMultFixedBase(Q, w, TElFixedBaseTable448.getInstance());
		SBEdMath.ge448_Extensible_ToBytes(publicKey, Q);
	}
	
	/**
	 * Fills privateKey with 57 random bytes and derives publicKey from it; both must be exactly 57
	 * bytes.
	 */
	public static final void ed448_GenerateKeys(byte[] publicKey, byte[] privateKey)
	{
        if (((privateKey == null) || (privateKey.length != 57)) || ((publicKey == null) || (publicKey.length != 57)))
		{
			throw new EElBasicCryptoError(SBEdDSA.SEDDSABadKeyParamLength);
		}
		SBRandom.sbRndGenerate(privateKey, 0, 57);
		SBEdDSA.ed448_DerivePublicFromPrivateKey(privateKey, publicKey);
	}
	
	/**
	 * Deterministic like the Ed25519 signers. The signature must be exactly 114 bytes: R at 0..56,
	 * S at 57..112, and byte 113 forced to 0, which ed448_Verify requires. The context may be null
	 * or up to 255 bytes.
	 */
	public static final void ed448_Sign(byte[] message, int messageOffset, int messageLength, byte[] context, byte[] publicKey, byte[] privateKey, byte[] signature)
	{
		TSBGroupElement448_Extensible Q = new TSBGroupElement448_Extensible();
		int[] bufLo = new int[0];
		int[] bufHi = new int[0];
		int[] bufR = new int[0];
		byte[] sBuffer = new byte[0];
		
        if (((privateKey == null) || (privateKey.length != 57)) || ((publicKey == null) || (publicKey.length != 57)))
		{
			throw new EElBasicCryptoError(SBEdDSA.SEDDSABadKeyParamLength);
		}
		if ((context != null) && (context.length > 255))
		{
			throw new EElBasicCryptoError(SBEdDSA.SEDDSABadContextParamLength);
		}
		if ((signature == null) || (signature.length != 114))
		{
			throw new EElBasicCryptoError(SBEdDSA.SEDDSABadSignatureParamLength);
		}
		TSHA3Context h = new TSHA3Context();
		SBSHA3.initializeSHA3(h, 32);
		SBSHA3.hashSHA3(h, privateKey, 0, 57);
		byte[] a = SBSHA3.finalizeSHAKE(h, 114);
		int[] tempArray;
		int[] tempArray2;
		int[] tempArray3;
		
		a[0] = ((byte) ((short) (((short) (a[0] & (byte) 0xff)) & 0xfc)));
		a[55] = ((byte) ((short) (((short) (a[55] & (byte) 0xff)) | ((short) 0x80)) & (byte) 0xff));
		int[] lo = (int[]) ArrayHelper.getOrCreate(bufLo, new int[14], false, true);
		int[][] tempVar = new int[1][];
		ArrayHelper.allocateHolder(tempVar, 0);
		tempVar[0] = lo;
		SBEdMath.sc448_BarrettDeserialize(tempVar, a);
		lo = tempVar[0];
		// The same SHA3 context is reinitialized before each new hash; the key expansion a was
		// already taken out by finalizeSHAKE.
		SBSHA3.initializeSHA3(h, 32);
		SBSHA3.hashSHA3(h, TByteArrayConst.assign_2(SB_ED448_SEED), 0, SB_ED448_SEED.length());
		byte bl;
		bl = (byte) (0xff & ((context != null) ? context.length : 0));
		byte[] blBuffer = SBBufferUtils.getByteArrayFromByte(bl);
		SBSHA3.hashSHA3(h, blBuffer, 0, (blBuffer != null) ? blBuffer.length : 0);
		SBSHA3.hashSHA3(h, context, 0, (context != null) ? context.length : 0);
		// Bytes 57..113 of the expanded key are the nonce prefix.
		SBSHA3.hashSHA3(h, a, 57, 57);
		SBSHA3.hashSHA3(h, message, messageOffset, messageLength);
		byte[] r = SBSHA3.finalizeSHAKE(h, 114);
		int[] hi = (int[]) ArrayHelper.getOrCreate(bufHi, new int[14], false, true);
		int[][] tempVar2 = new int[1][];
		ArrayHelper.allocateHolder(tempVar2, 0);
		tempVar2[0] = hi;
		// The whole 114-byte output is reduced into a scalar, whereas the key scalar was clamped
		// and passed through sc448_BarrettDeserialize.
		SBEdMath.sc448_BarrettDeserializeAndReduce(tempVar2, r, (r != null) ? r.length : 0);
		hi = tempVar2[0];
		SBEdMath.ge448_ScalarMultFixedBase(Q, hi, TElFixedBaseTable448.getInstance());
		SBEdMath.ge448_Extensible_ToBytes(signature, Q);
		SBSHA3.initializeSHA3(h, 32);
		SBSHA3.hashSHA3(h, TByteArrayConst.assign_2(SB_ED448_SEED), 0, SB_ED448_SEED.length());
		SBSHA3.hashSHA3(h, blBuffer, 0, (blBuffer != null) ? blBuffer.length : 0);
		SBSHA3.hashSHA3(h, context, 0, (context != null) ? context.length : 0);
		// R and the public key each enter the challenge as their full 57-byte encodings.
		SBSHA3.hashSHA3(h, signature, 0, 57);
		SBSHA3.hashSHA3(h, publicKey, 0, 57);
		SBSHA3.hashSHA3(h, message, messageOffset, messageLength);
		byte[] k = SBSHA3.finalizeSHAKE(h, 114);
		int[] k1 = (int[]) ArrayHelper.getOrCreate(bufR, new int[14], false, true);
		int[][] tempVar4 = new int[1][];
		ArrayHelper.allocateHolder(tempVar4, 0);
		tempVar4[0] = k1;
		SBEdMath.sc448_BarrettDeserializeAndReduce(tempVar4, k, (k != null) ? k.length : 0);
		k1 = tempVar4[0];
		tempArray2 = k1;
		tempArray3 = lo;
		// s = r + k * a
		int[][] tempVar5 = new int[1][];
		ArrayHelper.allocateHolder(tempVar5, 0);
		tempVar5[0] = hi;
		SBEdMath.sc448_BarrettMulOrMac(tempVar5, 14, tempArray2, 14, tempArray3, 14, -1);
		tempArray = tempVar5[0];
		// S is serialized to 56 bytes and placed at 57..112; byte 113 is then cleared, so the
		// 57-byte S field ends in a zero byte.
		byte[] sBuffer1 = (byte[]) ArrayHelper.getOrCreate(sBuffer, new byte[56], false, true);
		byte[][] tempVar6 = new byte[1][];
		ArrayHelper.allocateHolder(tempVar6, 0);
		tempVar6[0] = sBuffer1;
		SBEdMath.sc448_BarrettSerialize(tempVar6, tempArray, 56);
		SBBufferUtils.sbMove(tempVar6[0], 0, signature, 57, 56);
		signature[113] = 0;
	}

	/**
	 * Rejects with false when byte 113 is nonzero, when the public key or R fails to decode, or
	 * when sc448_BarrettDeserialize returns 0 for S. Lengths other than 57 and 114, or a context
	 * over 255 bytes, throw instead.
	 */
	public static final boolean ed448_Verify(byte[] message, int messageOffset, int messageLength, byte[] context, byte[] publicKey, byte[] signature)
	{
		boolean Result = false;
		TSBGroupElement448_TwistedExtensible A = new TSBGroupElement448_TwistedExtensible();
		TSBGroupElement448_TwistedExtensible B = new TSBGroupElement448_TwistedExtensible();
		TSBGroupElement448_TwistedExtensible C = new TSBGroupElement448_TwistedExtensible();
		TSBGroupElement448_TwistedProjectiveNiels K = new TSBGroupElement448_TwistedProjectiveNiels();
		TSBGroupElement448_Extensible Q0 = new TSBGroupElement448_Extensible();
		TSBGroupElement448_Extensible Q1 = new TSBGroupElement448_Extensible();
		int[] wBuffer1 = new int[0];
		int[] wBuffer2 = new int[0];
		int[] wBuffer3 = new int[0];
		byte[] sBytesBuffer = new byte[0];
		
		if ((publicKey == null) || (publicKey.length != 57))
		{
			throw new EElBasicCryptoError(SBEdDSA.SEDDSABadPublicKeyParamLength);
		}
		if ((signature == null) || (signature.length != 114))
		{
			throw new EElBasicCryptoError(SBEdDSA.SEDDSABadSignatureParamLength);
		}
		if ((context != null) && (context.length > 255))
		{
			throw new EElBasicCryptoError(SBEdDSA.SEDDSABadContextParamLength);
		}
		// R is decoded straight from the signature's first bytes, and only after the public key
		// decodes, because of the && order.
		if (((signature[113] & 0xff) == 0) && (SBEdMath.ge448_Extensible_FromBytes(Q0, publicKey)) && (SBEdMath.ge448_Extensible_FromBytes(Q1, signature)))
		{
			// S is copied to a 57-byte array at offset 0 so the deserializer sees it on its own.
			byte[] sIsReducedBuffer = (byte[]) ArrayHelper.getOrCreate(sBytesBuffer, new byte[57], false, true);
			SBBufferUtils.sbMove(signature, 57, sIsReducedBuffer, 0, 57);
			int[] s = (int[]) ArrayHelper.getOrCreate(wBuffer3, new int[14], false, true);
			int[] t1;
			
			byte[] s1 = sIsReducedBuffer;
			int[][] tempVar2 = new int[1][];
			ArrayHelper.allocateHolder(tempVar2, 0);
			tempVar2[0] = s;
			int sIsReduced = SBEdMath.sc448_BarrettDeserialize(tempVar2, s1);
			s = tempVar2[0];
			if (sIsReduced != 0)
			{
				TSHA3Context h = new TSHA3Context();
				SBSHA3.initializeSHA3(h, 32);
				SBSHA3.hashSHA3(h, TByteArrayConst.assign_2(SB_ED448_SEED), 0, SB_ED448_SEED.length());
				byte bl;
				bl = (byte) (0xff & ((context != null) ? context.length : 0));
				byte[] blBuffer = SBBufferUtils.getByteArrayFromByte(bl);
				SBSHA3.hashSHA3(h, blBuffer, 0, (blBuffer != null) ? blBuffer.length : 0);
				SBSHA3.hashSHA3(h, context, 0, (context != null) ? context.length : 0);
				SBSHA3.hashSHA3(h, signature, 0, 57);
				SBSHA3.hashSHA3(h, publicKey, 0, 57);
				SBSHA3.hashSHA3(h, message, messageOffset, messageLength);
				byte[] k = SBSHA3.finalizeSHAKE(h, 114);
				
				int[] int32Buffer3;
				int32Buffer3 = (int[]) ArrayHelper.getOrCreate(wBuffer1, new int[14], false, true);
				int[][] tempVar3 = new int[1][];
				ArrayHelper.allocateHolder(tempVar3, 0);
				tempVar3[0] = int32Buffer3;
				SBEdMath.sc448_BarrettDeserializeAndReduce(tempVar3, k, (k != null) ? k.length : 0);
				int32Buffer3 = tempVar3[0];
				t1 = int32Buffer3;
				int[] int32Buffer1;
				int32Buffer1 = (int[]) ArrayHelper.getOrCreate(wBuffer2, new int[14], false, true);
				int[][] tempVar4 = new int[1][];
				ArrayHelper.allocateHolder(tempVar4, 0);
				tempVar4[0] = int32Buffer1;
				SBEdMath.sc448_BarrettDeserialize(tempVar4, signature);
				int32Buffer1 = tempVar4[0];

				// checks [4]([s]B) == [4](R + [k]A)
				SBEdMath.ge448_ScalarMultTwistedFixedBase(C, s, 448, TElFixedBaseTable448.getInstance());
				// The public key and R are both moved onto the twisted form, where C was computed.
				// After K is added, A holds [k]A + R on that form.
				SBEdMath.ge448_TwistEven(A, Q0);
				SBEdMath.ge448_ScalarMultTwisted(A, t1);
				SBEdMath.ge448_TwistEven(B, Q1);
				SBEdMath.ge448_TwistedExtensibleToTwistedPNiels(K, B);
				SBEdMath.ge448_AddTwistedPNielsToTwistedExtensible(A, K);

				// Both sides receive the same doubling, so the equality compares them after
				// identical scaling.
				SBEdMath.ge448_DoubleTwistedExtensible(C);
				SBEdMath.ge448_DoubleTwistedExtensible(A);
				Result = (SBEdMath.ge448_EqualTwistedExtensible(A, C));
				return Result;
			}
			else
			{
				return false;
			}
		}
		else
		{
			return false;
		}
	}
	
	/**
	 * The message digest is a 64-byte SBSHA3 output, or the caller's 64 bytes when messageHash is
	 * true (any other length throws). From there it matches ed448_Sign, with the ph prefix in
	 * place of the plain one and the digest in place of the message.
	 */
	public static final void ed448ph_Sign(byte[] message, int messageOffset, int messageLength, boolean messageHash, byte[] context, byte[] publicKey, byte[] privateKey, byte[] signature)
	{
		TSBGroupElement448_Extensible Q = new TSBGroupElement448_Extensible();
		byte[] rBuffer = new byte[0];
		int[] int32Buffer1 = new int[0];
		int[] int32Buffer2 = new int[0];
		int[] int32Buffer3 = new int[0];
		byte[] sBuffer = new byte[0];
		byte[] ms;
		byte bl;
		
		if (((privateKey == null) || (privateKey.length != 57)) || ((publicKey == null) || (publicKey.length != 57)))
		{
			throw new EElBasicCryptoError(SBEdDSA.SEDDSABadKeyParamLength);
		}
		if ((context != null) && (context.length > 255))
		{
			throw new EElBasicCryptoError(SBEdDSA.SEDDSABadContextParamLength);
		}
		if ((signature == null) || (signature.length != 114))
		{
			throw new EElBasicCryptoError(SBEdDSA.SEDDSABadSignatureParamLength);
		}
		TSHA3Context h = new TSHA3Context();
		if (!messageHash)
		{
			// The context is initialized here only for the digest, and again before the key
			// expansion, so the digest never mixes into the secret scalar.
			SBSHA3.initializeSHA3(h, 32);
			SBSHA3.hashSHA3(h, message, messageOffset, messageLength);
			ms = SBSHA3.finalizeSHAKE(h, 64);
		}
		else
		{
			if (messageLength != 64)
			{
				throw new EElBasicCryptoError(SEDDSABadMessageHashLength);
			}
			ms = (byte[]) ArrayHelper.getOrCreate(rBuffer, new byte[messageLength], false, true);
			SBBufferUtils.sbMove(message, messageOffset, ms, 0, messageLength);
		}
		SBSHA3.initializeSHA3(h, 32);
		SBSHA3.hashSHA3(h, privateKey, 0, 57);
		byte[] a = SBSHA3.finalizeSHAKE(h, 114);

		a[0] = ((byte) ((short) ((byte) (((short) (((short) (a[0] & (byte) 0xff)) & 0xfc)) & (byte) 0xff)) & 0xff));
		a[55] = ((byte) ((short) (((short) (a[55] & (byte) 0xff)) | ((short) 0x80)) & (byte) 0xff));
		int[] lo = (int[]) ArrayHelper.getOrCreate(int32Buffer1, new int[14], false, true);
		int[][] tempVar = new int[1][];
		ArrayHelper.allocateHolder(tempVar, 0);
		tempVar[0] = lo;
		SBEdMath.sc448_BarrettDeserialize(tempVar, a);
		lo = tempVar[0];

		SBSHA3.initializeSHA3(h, 32);
		SBSHA3.hashSHA3(h, TByteArrayConst.assign_2(SB_ED448_PH_SEED), 0, SB_ED448_PH_SEED.length());
		bl = (byte) (0xff & ((context != null) ? context.length : 0));
		byte[] blBuffer = SBBufferUtils.getByteArrayFromByte(bl);
		SBSHA3.hashSHA3(h, blBuffer, 0, (blBuffer != null) ? blBuffer.length : 0);
		SBSHA3.hashSHA3(h, context, 0, (context != null) ? context.length : 0);
		SBSHA3.hashSHA3(h, a, 57, 57);
		SBSHA3.hashSHA3(h, ms, 0, (ms != null) ? ms.length : 0);
		byte[] r = SBSHA3.finalizeSHAKE(h, 114);
		int[] hi = (int[]) ArrayHelper.getOrCreate(int32Buffer2, new int[14], false, true);
		int[][] tempVar2 = new int[1][];
		ArrayHelper.allocateHolder(tempVar2, 0);
		tempVar2[0] = hi;
		SBEdMath.sc448_BarrettDeserializeAndReduce(tempVar2, r, (r != null) ? r.length : 0);
		hi = tempVar2[0];
		SBEdMath.ge448_ScalarMultFixedBase(Q, hi, TElFixedBaseTable448.getInstance());
		SBEdMath.ge448_Extensible_ToBytes(signature, Q);
		SBSHA3.initializeSHA3(h, 32);
		SBSHA3.hashSHA3(h, TByteArrayConst.assign_2(SB_ED448_PH_SEED), 0, SB_ED448_PH_SEED.length());
		SBSHA3.hashSHA3(h, blBuffer, 0, (blBuffer != null) ? blBuffer.length : 0);
		SBSHA3.hashSHA3(h, context, 0, (context != null) ? context.length : 0);
		SBSHA3.hashSHA3(h, signature, 0, 57);
		SBSHA3.hashSHA3(h, publicKey, 0, 57);
		SBSHA3.hashSHA3(h, ms, 0, (ms != null) ? ms.length : 0);
		byte[] k = SBSHA3.finalizeSHAKE(h, 114);
		int[] k1 = (int[]) ArrayHelper.getOrCreate(int32Buffer3, new int[14], false, true);
		int[][] tempVar4 = new int[1][];
		ArrayHelper.allocateHolder(tempVar4, 0);
		tempVar4[0] = k1;
		SBEdMath.sc448_BarrettDeserializeAndReduce(tempVar4, k, (k != null) ? k.length : 0);
		k1 = tempVar4[0];

		int[] t2 = k1;
		int[] t3 = lo;
		// s = r + k * a
		int[][] tempVar5 = new int[1][];
		ArrayHelper.allocateHolder(tempVar5, 0);
		tempVar5[0] = hi;
		SBEdMath.sc448_BarrettMulOrMac(tempVar5, 14, t2, 14, t3, 14, -1);
		int[] tempArray = tempVar5[0];
		byte[] sBuffer1 = (byte[]) ArrayHelper.getOrCreate(sBuffer, new byte[56], false, true);
		byte[][] tempVar6 = new byte[1][];
		ArrayHelper.allocateHolder(tempVar6, 0);
		tempVar6[0] = sBuffer1;
		SBEdMath.sc448_BarrettSerialize(tempVar6, tempArray, 56);
		SBBufferUtils.sbMove(tempVar6[0], 0, signature, 57, 56);
		signature[113] = 0;
	}
	
	/**
	 * Unlike ed448_Verify, a failed S check falls through to the final return with Result still
	 * false. The message digest is built only after the byte-113 check, both decodes and the S
	 * check pass.
	 */
	public static final boolean ed448ph_Verify(byte[] message, int messageOffset, int messageLength, boolean messageHash, byte[] context, byte[] publicKey, byte[] signature)
	{
		boolean Result = false;
		TSBGroupElement448_TwistedExtensible A = new TSBGroupElement448_TwistedExtensible();
		TSBGroupElement448_TwistedExtensible B = new TSBGroupElement448_TwistedExtensible();
		TSBGroupElement448_TwistedExtensible C = new TSBGroupElement448_TwistedExtensible();
		TSBGroupElement448_TwistedProjectiveNiels K = new TSBGroupElement448_TwistedProjectiveNiels();
		TSBGroupElement448_Extensible Q0 = new TSBGroupElement448_Extensible();
		TSBGroupElement448_Extensible Q1 = new TSBGroupElement448_Extensible();
		int[] wBuffer1 = new int[0];
		int[] wBuffer2 = new int[0];
		int[] wBuffer3 = new int[0];
		byte[] rBuffer = new byte[0];
		byte[] msBuffer = new byte[0];
		byte[] ms;
		byte bl;
		
		
		if ((publicKey == null) || (publicKey.length != 57))
		{
			throw new EElBasicCryptoError(SBEdDSA.SEDDSABadPublicKeyParamLength);
		}
		if ((signature == null) || (signature.length != 114))
		{
			throw new EElBasicCryptoError(SBEdDSA.SEDDSABadSignatureParamLength);
		}
		if ((context != null) && (context.length > 255))
		{
			throw new EElBasicCryptoError(SBEdDSA.SEDDSABadContextParamLength);
		}
		if (((signature[113] & 0xff) == 0) && (SBEdMath.ge448_Extensible_FromBytes(Q0, publicKey)) && (SBEdMath.ge448_Extensible_FromBytes(Q1, signature)))
		{
			byte[] sIsReducedBuffer = (byte[]) ArrayHelper.getOrCreate(rBuffer, new byte[57], false, true);
			SBBufferUtils.sbMove(signature, 57, sIsReducedBuffer, 0, 57);
			int[] s = (int[]) ArrayHelper.getOrCreate(wBuffer3, new int[14], false, true);
			byte[] s1 = sIsReducedBuffer;
			int[][] tempVar2 = new int[1][];
			ArrayHelper.allocateHolder(tempVar2, 0);
			tempVar2[0] = s;
			int sIsReduced = SBEdMath.sc448_BarrettDeserialize(tempVar2, s1);
			s = tempVar2[0];
			if (sIsReduced != 0)
			{
				TSHA3Context h = new TSHA3Context();
				if (!messageHash)
				{
					SBSHA3.initializeSHA3(h, 32);
					SBSHA3.hashSHA3(h, message, messageOffset, messageLength);
					ms = SBSHA3.finalizeSHAKE(h, 64);
				}
				else
				{
					if (messageLength != 64)
					{
						throw new EElBasicCryptoError(SEDDSABadMessageHashLength);
					}
					ms = (byte[]) ArrayHelper.getOrCreate(msBuffer, new byte[messageLength], false, true);
					SBBufferUtils.sbMove(message, messageOffset, ms, 0, messageLength);
				}
				byte[] k;
				SBSHA3.initializeSHA3(h, 32);
				SBSHA3.hashSHA3(h, TByteArrayConst.assign_2(SB_ED448_PH_SEED), 0, SB_ED448_PH_SEED.length());
				bl = (byte) (0xff & ((context != null) ? context.length : 0));
				byte[] blBuffer = SBBufferUtils.getByteArrayFromByte(bl);
				SBSHA3.hashSHA3(h, blBuffer, 0, (blBuffer != null) ? blBuffer.length : 0);
				SBSHA3.hashSHA3(h, context, 0, (context != null) ? context.length : 0);
				SBSHA3.hashSHA3(h, signature, 0, 57);
				SBSHA3.hashSHA3(h, publicKey, 0, 57);
				SBSHA3.hashSHA3(h, ms, 0, (ms != null) ? ms.length : 0);
				k = SBSHA3.finalizeSHAKE(h, 114);
				int[] int32Buffer3;
				int32Buffer3 = (int[]) ArrayHelper.getOrCreate(wBuffer1, new int[14], false, true);
				int[][] tempVar3 = new int[1][];
				ArrayHelper.allocateHolder(tempVar3, 0);
				tempVar3[0] = int32Buffer3;
				SBEdMath.sc448_BarrettDeserializeAndReduce(tempVar3, k, (k != null) ? k.length : 0);
				int32Buffer3 = tempVar3[0];
				int[] int32Buffer1;
				int32Buffer1 = (int[]) ArrayHelper.getOrCreate(wBuffer2, new int[14], false, true);
				int[][] t2 = new int[1][];
				ArrayHelper.allocateHolder(t2, 0);
				t2[0] = int32Buffer1;
				SBEdMath.sc448_BarrettDeserialize(t2, signature);
				int32Buffer1 = t2[0];

				// checks [4]([s]B) == [4](R + [k]A)
				SBEdMath.ge448_ScalarMultTwistedFixedBase(C, s, 448, TElFixedBaseTable448.getInstance());
				SBEdMath.ge448_TwistEven(A, Q0);
				SBEdMath.ge448_ScalarMultTwisted(A, int32Buffer3);
				SBEdMath.ge448_TwistEven(B, Q1);
				SBEdMath.ge448_TwistedExtensibleToTwistedPNiels(K, B);
				SBEdMath.ge448_AddTwistedPNielsToTwistedExtensible(A, K);
				SBEdMath.ge448_DoubleTwistedExtensible(C);
				SBEdMath.ge448_DoubleTwistedExtensible(A);
				Result = SBEdMath.ge448_EqualTwistedExtensible(A, C);
				return Result;
			}
		}
		return Result;
	}

	/**
	 * Builds the 144-byte secret key from a 32-byte seed. The seed goes to 112..143, the reduced
	 * hash of the derivepk prefix plus seed goes as a 56-byte scalar to 0..55, and the encoded
	 * public point goes to 56..111.
	 */
	public static final void goldilocks_DerivePrivateKey(byte[] secretKeySeed, byte[] secretKey)
	{
		TSBGroupElement448_TwistedExtensible Q = new TSBGroupElement448_TwistedExtensible();
		int[] pBuffer = new int[16];
		int[] int32Buffer1 = new int[0];
		byte[] sBuffer = new byte[0];
		
		
		if (((secretKeySeed == null) || (secretKeySeed.length != 32)) || ((secretKey == null) || (secretKey.length != 112 + 32)))
		{
			throw new EElBasicCryptoError(SBEdDSA.SEDDSABadKeyParamLength);
		}
		int[] p;
		p = pBuffer;
		// goldilocks_Sign reads the seed back from offset 112 when it builds its nonce hash.
		SBBufferUtils.sbMove(secretKeySeed, 0, secretKey, 112, 32);
		TElHashFunction h = new TElHashFunction(28934, (TElCustomCryptoProvider) null);
		try
		{
			h.update(TByteArrayConst.assign_2(SB_GOLDILOCKS_DERIVEPK_SEED));
			h.update(secretKeySeed);
			byte[] x;
			x = h.finish();
			int[] a = (int[]) ArrayHelper.getOrCreate(int32Buffer1, new int[14], false, true);
			int[][] a2 = new int[1][];
			ArrayHelper.allocateHolder(a2, 0);
			a2[0] = a;
			SBEdMath.sc448_BarrettDeserializeAndReduce(a2, x, (x != null) ? x.length : 0);
			a = a2[0];
			byte[] sBuffer1 = secretKey;
			byte[][] a3 = new byte[1][];
			ArrayHelper.allocateHolder(a3, 0);
			a3[0] = sBuffer1;
			// Serializes into secretKey itself, since sBuffer1 refers to it, filling bytes 0..55.
			SBEdMath.sc448_BarrettSerialize(a3, a, 56);
			sBuffer1 = a3[0];
			SBEdMath.ge448_ScalarMultTwistedFixedBase(Q, a, 448, TElFixedBaseTable448.getGoldilocksInstance());
			// The point is untwisted, doubled and serialized into the 16-word field element p,
			// which fe448_ToBytes then turns into 56 bytes.
			SBEdMath.ge448_UntwistAndDoubleAndSerialize(p, Q);
			byte[] pBuffer1 = (byte[]) ArrayHelper.getOrCreate(sBuffer, new byte[56], false, true);
			SBEdMath.fe448_ToBytes(pBuffer1, p);
			SBBufferUtils.sbMove(pBuffer1, 0, sBuffer1, 56, 56);
		}
		finally
		{
			{
				Object[] tempObjectArray = new Object[] {h};
				SBUtils.freeAndNil(tempObjectArray);
				h = (TElHashFunction) tempObjectArray[0];
			}
		}
	}
	
	/**
	 * Copies bytes 56..111 of the secret key without recomputing anything, so the result relies on
	 * the layout written by goldilocks_DerivePrivateKey.
	 */
	public static final void goldilocks_GetPublicKeyFromPrivateKey(byte[] secretKey, byte[] publicKey)
	{
		if ((secretKey == null) || (secretKey.length != 112 + 32))
		{
			throw new EElBasicCryptoError(SBEdDSA.SEDDSABadSecretKeyParamLength);
		}
		if ((publicKey == null) || (publicKey.length != 56))
		{
			throw new EElBasicCryptoError(SBEdDSA.SEDDSABadPublicKeyParamLength);
		}
		SBBufferUtils.sbMove(secretKey, 56, publicKey, 0, 56);
	}    

	/**
	 * Signs with a 144-byte secret key into at least 112 signature bytes: R at 0..55 and the
	 * scalar at 56..111. A secret scalar for which sc448_BarrettDeserialize returns 0 raises the
	 * Invalid secret key error; h is freed in every case.
	 */
	public static final void goldilocks_Sign(byte[] message, int messageOffset, int messageLength, byte[] secretKey, byte[] signature)
	{
		TSBGroupElement448_TwistedExtensible Q = new TSBGroupElement448_TwistedExtensible();
		int[] p = new int[16];
		int[] int32Buffer1 = new int[0];
		int[] int32Buffer2 = new int[0];
		int[] int32Buffer3 = new int[0];
		byte[] r1Buffer = new byte[0];
		
			
		if ((secretKey == null) || (secretKey.length != 112 + 32))
		{
			throw new EElBasicCryptoError(SBEdDSA.SEDDSABadSecretKeyParamLength);
		}
		if ((signature == null) || (signature.length < 112))
		{
			throw new EElBasicCryptoError(SBEdDSA.SEDDSABadSignatureParamLength);
		}
		TElHashFunction h = new TElHashFunction(28934, (TElCustomCryptoProvider) null);
		try
		{
			int[] seed = (int[]) ArrayHelper.getOrCreate(int32Buffer1, new int[14], false, true);
			int[] k = (int[]) ArrayHelper.getOrCreate(int32Buffer2, new int[14], false, true);
			int[] s = (int[]) ArrayHelper.getOrCreate(int32Buffer3, new int[14], false, true);
			int[][] tempVar2 = new int[1][];
			ArrayHelper.allocateHolder(tempVar2, 0);
			tempVar2[0] = seed;
			// The leading bytes of secretKey are read as the scalar seed; the returned flag
			// decides between signing and the error in the else branch.
			int seedIsReduced = SBEdMath.sc448_BarrettDeserialize(tempVar2, secretKey);
			seed = tempVar2[0];

			if (seedIsReduced != 0)
			{
				// The nonce hash is prefix, seed, message, seed, so the nonce is fixed for a given
				// key and message.
				h.update(TByteArrayConst.assign_2(SB_GOLDILOCKS_SIGNONCE_SEED));
				h.update(secretKey, 112, 32);
				h.update(message, messageOffset, messageLength);
				h.update(secretKey, 112, 32);
				byte[] r1 = h.finish();
				int[][] tempVar3 = new int[1][];
				ArrayHelper.allocateHolder(tempVar3, 0);
				tempVar3[0] = k;
				SBEdMath.sc448_BarrettDeserializeAndReduce(tempVar3, r1, (r1 != null) ? r1.length : 0);
				k = tempVar3[0];

				SBEdMath.ge448_ScalarMultTwistedFixedBase(Q, k, 448, TElFixedBaseTable448.getGoldilocksInstance());
				// Q is doubled once here, and ge448_UntwistAndDoubleAndSerialize doubles again
				// while producing the field element for R.
				SBEdMath.ge448_DoubleTwistedExtensible(Q);
				SBEdMath.ge448_UntwistAndDoubleAndSerialize(p, Q);
				byte[] r1Buffer1 = (byte[]) ArrayHelper.getOrCreate(r1Buffer, new byte[56], false, true);
				SBEdMath.fe448_ToBytes(r1Buffer1, p);
				byte[] sr1 = r1Buffer1;
				// The challenge hashes the public-key bytes 56..111, the encoded R and the
				// message, with no prefix; goldilocks_Verify hashes the same three inputs in the
				// same order.
				h.reset();
				h.update(secretKey, 56, 56);
				h.update(sr1);
				h.update(message, messageOffset, messageLength);
				byte[] e = h.finish();
				int[][] tempVar4 = new int[1][];
				ArrayHelper.allocateHolder(tempVar4, 0);
				tempVar4[0] = s;
				SBEdMath.sc448_BarrettDeserializeAndReduce(tempVar4, e, (e != null) ? e.length : 0);
				s = tempVar4[0];

				int[] e1 = s;
				int[][] tempVar5 = new int[1][];
				ArrayHelper.allocateHolder(tempVar5, 0);
				tempVar5[0] = e1;
				// Negates e so the multiply-accumulate below produces the k - e * seed noted next.
				SBEdMath.sc448_BarrettNegate(tempVar5, 14);
				e1 = tempVar5[0];

				// k - e * seed
				int[] e2 = k;
				int[][] tempVar6 = new int[1][];
				ArrayHelper.allocateHolder(tempVar6, 0);
				tempVar6[0] = e2;
				SBEdMath.sc448_BarrettMulOrMac(tempVar6, 14, e1, 14, seed, 14, -1);
				e2 = tempVar6[0];

				int[][] tempVar7 = new int[1][];
				ArrayHelper.allocateHolder(tempVar7, 0);
				tempVar7[0] = e2;
				// The length returned here tells sc448_BarrettReduce how much of e2 to reduce back
				// to a scalar.
				int AddLen = SBEdMath.sc448_AddNrExtPacked(tempVar7, e2, 14, e2, 0, 14, -1);
				e2 = tempVar7[0];

				int[][] tempVar9 = new int[1][];
				ArrayHelper.allocateHolder(tempVar9, 0);
				tempVar9[0] = e2;
				SBEdMath.sc448_BarrettReduce(tempVar9, 14, AddLen);
				e2 = tempVar9[0];

				// R must be copied out of sr1 first: sr1 is then reused as the serialization
				// buffer, and the scalar would overwrite R.
				SBBufferUtils.sbMove(sr1, 0, signature, 0, 56);
				byte[][] tempVar10 = new byte[1][];
				ArrayHelper.allocateHolder(tempVar10, 0);
				tempVar10[0] = sr1;
				SBEdMath.sc448_BarrettSerialize(tempVar10, e2, 56);
				byte[] sBuffer1 = tempVar10[0];

				SBBufferUtils.sbMove(sBuffer1, 0, signature, 56, 56);
			}
			else
			{
				throw new EElBasicCryptoError(SEDDSAInvalidSecretKey);
			}
		}
		finally
		{
			{
				Object[] tempObjectArray = new Object[] {h};
				SBUtils.freeAndNil(tempObjectArray);
				h = (TElHashFunction) tempObjectArray[0];
			}
		}
	}
	
	/**
	 * Returns true only when the public key decodes as a field element and the scalar half passes
	 * sc448_BarrettDeserialize. R must also decode, the key must deserialize into a twisted point,
	 * and the recomputed point must equal R. Any other outcome returns false; only wrong lengths
	 * throw.
	 */
	public static final boolean goldilocks_Verify(byte[] message, int messageOffset, int messageLength, byte[] publicKey, byte[] signature)
	{
		boolean Result = false;
		int[] int32Buffer1 = new int[16];
		int[] rp = new int[16];
		TSBGroupElement448_TwistedExtensible q = new TSBGroupElement448_TwistedExtensible();
		int[] int32Buffer2 = new int[0];
		int[] int32Buffer3 = new int[0];
		byte[] bytesBuffer = new byte[0];
		


		if ((publicKey == null) || (publicKey.length != 56))
		{
			throw new EElBasicCryptoError(SBEdDSA.SEDDSABadPublicKeyParamLength);
		}
		if ((signature == null) || (signature.length < 112))
		{
			throw new EElBasicCryptoError(SBEdDSA.SEDDSABadSignatureParamLength);
		}
		TElHashFunction h = new TElHashFunction(28934, (TElCustomCryptoProvider) null);
		try
		{
			int[] pp;
			pp = int32Buffer1;
			if (SBEdMath.fe448_FromBytes(pp, publicKey))
			{
				int[] s = (int[]) ArrayHelper.getOrCreate(int32Buffer2, new int[14], false, true);
				int[] e = (int[]) ArrayHelper.getOrCreate(int32Buffer3, new int[14], false, true);
				byte[] sBytes = (byte[]) ArrayHelper.getOrCreate(bytesBuffer, new byte[56], false, true);
				SBBufferUtils.sbMove(signature, 56, sBytes, 0, 56);
				int[][] tempVar2 = new int[1][];
				ArrayHelper.allocateHolder(tempVar2, 0);
				tempVar2[0] = s;
				int seedIsReduced = SBEdMath.sc448_BarrettDeserialize(tempVar2, sBytes);
				s = tempVar2[0];

				if (seedIsReduced != 0)
				{
					// The hash order must match goldilocks_Sign: public key, then R, then message.
					h.update(publicKey);
					h.update(signature, 0, 56);
					h.update(message, messageOffset, messageLength);
					byte[] m = h.finish();
					int[][] tempVar3 = new int[1][];
					ArrayHelper.allocateHolder(tempVar3, 0);
					tempVar3[0] = e;
					SBEdMath.sc448_BarrettDeserializeAndReduce(tempVar3, m, (m != null) ? m.length : 0);
					e = tempVar3[0];

					if (SBEdMath.fe448_FromBytes(rp, signature))
					{
						if ((SBEdMath.ge448_DeserializeAndTwistApprox(q, pp)) != 0)
						{
							// Combines e times the key point with s times the Goldilocks fixed
							// base, each scalar taken as 446 bits, leaving the sum in q.
							SBEdMath.ge448_LinearComboVarFixedVartime(q, e, 446, s, 446, TElFixedBaseTable448.getGoldilocksInstance());
							// Reuses pp, no longer needed once q is built, to hold the serialized
							// result for comparison with rp.
							SBEdMath.ge448_UntwistAndDoubleAndSerialize(pp, q);
							if ((SBEdMath.fe448_Equal(rp, pp)) != 0)
							{
								Result = true;
							}
						}
					}
				}
			}
			// Returning inside try still runs the finally block that frees h.
			return Result;
		}
		finally
		{
			{
				Object[] tempObjectArray = new Object[] {h};
				SBUtils.freeAndNil(tempObjectArray);
				h = (TElHashFunction) tempObjectArray[0];
			}
		}
	}

	/**
	 * Overwrites each of the six seed fields with a constant built from null. After this, the
	 * context, prehash, Ed448 and Goldilocks methods hash whatever those fields hold until
	 * internalInitialize runs again.
	 */
	public static final void internalFinalize()
	{
		TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_ED25519_CTX_SEED);
		TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_ED25519_PH_SEED);
		TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_ED448_SEED);
		TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_ED448_PH_SEED);
		TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_GOLDILOCKS_DERIVEPK_SEED);
		TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_GOLDILOCKS_SIGNONCE_SEED);
	}
}
