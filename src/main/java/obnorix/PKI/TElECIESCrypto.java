/*
 * Encrypts a message to the owner of FKeyMaterial with an elliptic-curve integrated scheme, and
 * decrypts such messages. The sender generates a one-off key pair on the same curve and multiplies
 * the recipient's public point by the one-off private scalar. A counter-mode hash KDF turns that
 * shared product into a CBC cipher key and an HMAC key. The output is the encoded one-off point (a
 * leading byte 4, then X, then Y), the ciphertext, and a tag computed over the ciphertext.
 * Decryption works piece by piece: decryptUpdate gathers the point bytes across calls and derives
 * the same keys once the point is complete, while innerDecryptUpdate always holds back the newest
 * FTagSize bytes, which finalizeDecryption then compares as the tag. Calls must run in order:
 * initializeEncryption or initializeDecryption, then any number of update calls, then one finalize
 * call, which releases the cipher and the MAC state; an empty output array or a zero outputSize
 * turns an update or finalize call into a size query.
 */
package obnorix.PKI;

import app.crypto.support.ArrayHelper;

import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;

import obnorix.Base.EElSymmetricCryptoError;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBECCommon;
import obnorix.Base.SBECMath;
import obnorix.Base.SBEncoding;
import obnorix.Base.SBMath;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCrypto;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElCustomCryptoProviderManager;
import obnorix.Base.TElECKeyMaterial;
import obnorix.Base.TElHMACKeyMaterial;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElStream;
import obnorix.Base.TElSymmetricCrypto;
import obnorix.Base.TElSymmetricCryptoFactory;
import obnorix.Base.TElSymmetricKeyAndBlockLengths;
import obnorix.Base.TElSymmetricKeyMaterial;
import obnorix.Base.TLInt;
import obnorix.Base.TSBBase64Context;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBEOLMarker;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBProgressEvent;
import obnorix.Base.TSBSymmetricCipherPadding;
import obnorix.Base.TSBSymmetricCryptoEncoding;
import obnorix.Base.TSBSymmetricCryptoMode;

/**
 * Instances carry one operation's state between calls (FPubKey, FMAC, FSymmetricCrypto,
 * FHashFunction and the two Base64 contexts), so an instance runs one encryption or decryption at
 * a time and must be initialized again before the next message.
 */
public class TElECIESCrypto extends TElCustomCrypto
{
	/**
	 * Slice length the buffer form of encrypt passes to encryptUpdate per loop pass, with a
	 * progress callback after each slice; for example, 150000 input bytes go as 65536, 65536 and
	 * 18928.
	 */
	static int CHUNK_SIZE = 65536;

	TElCustomCryptoProvider FCryptoProvider;
	TElCustomCryptoProviderManager FCryptoProviderManager;
	/**
	 * Algorithm ids checked by the constructors against the SBECIESCrypto tables: FEncAlgorithm
	 * selects the CBC cipher and its default key and block lengths, FHashAlgorithm drives the KDF,
	 * and FMACAlgorithm the keyed hash.
	 */
	int FEncAlgorithm;
	int FHashAlgorithm;
	int FMACAlgorithm;

	/**
	 * Length of the tag written after the ciphertext; the constructors set it to the MAC digest
	 * size in bytes, and decryption holds back exactly this many trailing bytes as the tag
	 * candidate.
	 */
	int FTagSize;
	/**
	 * Number of KDF output bytes taken as the HMAC key; the KDF is asked for this many bytes plus
	 * the cipher key length, and the two parts are split according to FKDFInterpretation.
	 */
	int FMACKeySize;
	TSBSymmetricCipherPadding FPadding;
	/**
	 * Selects which part of the shared point becomes the KDF secret; see the switch near the end
	 * of keyAgreement.
	 */
	TSBECIESKAType FKAType;
	TSBECIESKDFType FKDFType;

	/**
	 * Order of the two keys in the KDF output: ordinal 0 puts the cipher key first and the MAC key
	 * after it, any other ordinal the reverse; both sides must agree.
	 */
	TSBECIESKDFInterpretation FKDFInterpretation;
	/**
	 * Appended to the input of every KDF hash block, after the secret and the counter.
	 */
	byte[] FKDFOptionalInfo;
	/**
	 * Fed into the HMAC after all ciphertext, just before the tag is finished, on both the
	 * encrypting and the decrypting side.
	 */
	byte[] FMACOptionalInfo;
	/**
	 * When set and the curve cofactor is above 1, keyAgreement multiplies the private scalar by
	 * the cofactor before the point multiplication.
	 */
	boolean FUseCofactor;
	/**
	 * When set, keyAgreement prefixes the one-off point in FPubKey to the secret and finalizeMAC
	 * feeds an extra 8-byte buffer; both sides need the same setting to reach the same keys and
	 * tag.
	 */
	boolean FBCCompatible;
	/**
	 * For both encodings, ordinal 1 selects the Base64 branches in this class's update, finalize
	 * and sizing code.
	 */
	TSBSymmetricCryptoEncoding FInputEncoding;
	TSBSymmetricCryptoEncoding FOutputEncoding;
	TSBProgressEvent FOnProgress = new TSBProgressEvent();
	TElECKeyMaterial FKeyMaterial;
	TElSymmetricCrypto FSymmetricCrypto;
	/**
	 * During decryption, the trailing bytes seen so far that may be the tag; once any data has
	 * been passed on to the cipher it is exactly FTagSize bytes long.
	 */
	byte[] FMAC;
	/**
	 * The encoded one-off point. When encrypting, initializeEncryption sets it and the first
	 * data-carrying encryptUpdate empties it, so non-empty means not yet written; when decrypting,
	 * it grows across decryptUpdate calls until it reaches FPubKeySize.
	 */
	byte[] FPubKey;
	/**
	 * Encoded point length expected by decryption, twice the coordinate byte length plus 1, set by
	 * initializeDecryption.
	 */
	int FPubKeySize;
	/**
	 * HMAC key cut from the KDF output; it must be filled before initializeMAC runs.
	 */
	byte[] FMacKey;
	/**
	 * Caller-supplied IV; when empty, both initialize paths use a zero-filled IV of the block
	 * length, otherwise its length must equal the block length.
	 */
	byte[] FIV;
	/**
	 * Keyed hash fed with ciphertext during one operation; initializeMAC creates it and
	 * finalizeMAC finishes and releases it.
	 */
	TElHashFunction FHashFunction;
	/**
	 * Base64 decoding state kept across decryptUpdate and finalizeDecryption calls; it is reset in
	 * initializeDecryption only when the input encoding ordinal is 1.
	 */
	TSBBase64Context FInB64Ctx = new TSBBase64Context();
	/**
	 * Base64 encoding state kept across encryptUpdate and finalizeEncryption calls; it is reset at
	 * the end of initializeEncryption only when the output encoding ordinal is 1.
	 */
	TSBBase64Context FOutB64Ctx = new TSBBase64Context();

	public static boolean isEncAlgorithmSupported(Class t, int alg)
	{
		// Only the first four table entries, indices 0 to 3, are searched.
		for (int i = 0; i <= 3; i++)
			if (SBECIESCrypto.SB_ENC_ALGORITHMS[i] == alg)
				return true;
		return false;
	}

	public static boolean isHashAlgorithmSupported(Class t, int alg)
	{
		// Only the first five table entries, indices 0 to 4, are searched.
		for (int i = 0; i <= 4; i++)
			if (SBECIESCrypto.SB_HASH_ALGORITHMS[i] == alg)
				return true;
		return false;
	}

	public static boolean isMACAlgorithmSupported(Class t, int alg)
	{
		// Only the first six table entries, indices 0 to 5, are searched.
		for (int i = 0; i <= 5; i++)
			if (SBECIESCrypto.SB_MAC_ALGORITHMS[i] == alg)
				return true;
		return false;
	}

	/**
	 * Counter-mode hash KDF: it concatenates blocks H(secret || counter || FKDFOptionalInfo), with
	 * the counter written as 4 big-endian bytes, then cuts the result to keyLength bytes;
	 * encryption and decryption call it with the same secret and length so both get the same keys.
	 */
	public final byte[] deriveKeyKDF(byte[] secret, int keyLength)
	{
		try
		{
			byte[] hashInput = new byte[0];
			byte[] output = new byte[0];

			if (!isHashAlgorithmSupported(getClass(), FHashAlgorithm))
				throw new EElECIESCryptoError(SBStrUtils.format("Unsupported hash algorithm %d", new Object[] { SBStrUtils.intToStr(FHashAlgorithm) }));

			TElHashFunction hash = new TElHashFunction(FHashAlgorithm, (TElCustomCryptoProvider) null);
			try
			{
				try
				{
					// l is the index of the last block: (keyLength - 1) divided by the digest size
					// in bytes, rounded up from bits. For keyLength 64 and a 256-bit digest, l =
					// 63 / 32 = 1.
					int l = (keyLength - 1) / (((TElHashFunction.getDigestSizeBits(TElHashFunction.class, FHashAlgorithm, null) - 1) >>> 3) + 1);
					int istart = 0;

					// non-default KDF types count blocks from 1 and produce one block more
					if (getKDFType().fpcOrdinal() != 0)
					{
						// With l = 1, KDF type ordinal 0 hashes counters 0 and 1, and any other
						// type hashes counters 1 and 2; both produce two blocks, 64 bytes, for the
						// 64 asked.
						istart = 1;
						l = l + 1;
					}

					output = new byte[0];

					for (int i = istart; i <= l; i++)
					{
						hashInput = SBBufferUtils.sbConcatArrays(secret, SBBufferUtils.getByteArrayFromDWordBE(i), FKDFOptionalInfo);
						// A single hash object serves every block, so it is reset before each
						// counter value.
						hash.reset();
						hash.update(hashInput, 0, hashInput == null ? 0 : hashInput.length);
						output = SBBufferUtils.sbConcatArrays(output, hash.finish());
					}

					// Drops the surplus of the last block, e.g. 48 bytes asked of two 32-byte
					// blocks keeps the first 48 of 64.
					output = (byte[]) (ArrayHelper.setLength(output, new byte[keyLength], false, true));
					return SBBufferUtils.cloneArray(output);
				}
				finally
				{
					{
						// The hash object and the intermediate buffers are released on every exit
						// path, including when hashing fails.
						Object[] hashRef = { hash };
						SBUtils.freeAndNil(hashRef);
						hash = (TElHashFunction) (hashRef[0]);
					}
					{
						byte[][] hashInputRef = new byte[1][];
						ArrayHelper.initElement(hashInputRef, 0);
						hashInputRef[0] = hashInput;
						byte[][] outputRef = new byte[1][];
						ArrayHelper.initElement(outputRef, 0);
						outputRef[0] = output;
						SBUtils.releaseArrays(hashInputRef, outputRef);
					}
				}
			}
			catch (Exception e)
			{
				// When the default handler does not take the exception, it is rewrapped as
				// EElECIESCryptoError with the same message; otherwise the original propagates.
				if (!SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
					throw new EElECIESCryptoError(e.getMessage());
				throw e;
			}
		}
		catch (Throwable thrown)
		{
			// rethrow lets checked exceptions from the hash code leave this method without a
			// throws clause.
			throw rethrow(thrown);
		}
	}

	/**
	 * Multiplies the point (x2, y2) by the scalar D on FKeyMaterial's curve and turns the
	 * product's coordinates into the shared secret. Encryption passes the one-off private scalar
	 * and the recipient's public point; decryption passes the recipient's private scalar and the
	 * received point, so both sides reach the same product.
	 */
	public final byte[] keyAgreement(byte[] D, byte[] x2, byte[] y2)
	{
		try
		{
			byte[] qx = new byte[0];
			byte[] qy = new byte[0];
			byte[] secret = SBUtils.emptyArray();
			TLInt[] dNew = new TLInt[1];
			SBMath.lCreate(dNew);
			TLInt d = dNew[0];
			TLInt[] x1New = new TLInt[1];
			SBMath.lCreate(x1New);
			TLInt x1 = x1New[0];
			TLInt[] y1New = new TLInt[1];
			SBMath.lCreate(y1New);
			TLInt y1 = y1New[0];
			TLInt[] aNew = new TLInt[1];
			SBMath.lCreate(aNew);
			TLInt a = aNew[0];
			TLInt[] bNew = new TLInt[1];
			SBMath.lCreate(bNew);
			TLInt b = bNew[0];
			TLInt[] caNew = new TLInt[1];
			SBMath.lCreate(caNew);
			TLInt ca = caNew[0];
			TLInt[] hNew = new TLInt[1];
			SBMath.lCreate(hNew);
			TLInt h = hNew[0];
			TLInt[] cbNew = new TLInt[1];
			SBMath.lCreate(cbNew);
			TLInt cb = cbNew[0];
			TLInt[] chNew = new TLInt[1];
			SBMath.lCreate(chNew);
			TLInt ch = chNew[0];
			// Working copy of the curve parameters; FKeyMaterial itself is only read.
			TElECKeyMaterial oKeyMaterial = new TElECKeyMaterial();

			try
			{
				// For curve id 25088 the whole key material is copied; for any other id only the
				// id is set, and P, A, B and H are then read back from the working copy.
				if (FKeyMaterial.getCurve() == 25088)
					oKeyMaterial.assign(FKeyMaterial);
				else
					oKeyMaterial.setCurve(FKeyMaterial.getCurve());

				int l;
				// l becomes the coordinate byte length: (bits + 7) / 8 for field type 24577, and
				// (bits + 6) / 8 otherwise. A 256-bit P gives 32 for field type 24577; a 163-bit P
				// under the other rule gives (163 + 6) >>> 3 = 21.
				if (oKeyMaterial.getFieldType() != 24577)
					l = SBBufferUtils.bufferBitCount(oKeyMaterial.getP(), 0, oKeyMaterial.getP() == null ? 0 : oKeyMaterial.getP().length) + 6;
				else
					l = SBBufferUtils.bufferBitCount(oKeyMaterial.getP(), 0, oKeyMaterial.getP() == null ? 0 : oKeyMaterial.getP().length) + 7;

				l = l >>> 3;

				// The peer point is rejected before any multiplication if it does not satisfy the
				// curve equation; see isPointOnCurve.
				if (!isPointOnCurve(oKeyMaterial.getFieldType(), oKeyMaterial.getP(), oKeyMaterial.getA(), oKeyMaterial.getB(), x2, y2))
					throw new EElECIESCryptoError(88098, "Invalid public key");

				TLInt[] caOut = { ca };
				// ca holds P and is the modulus used to turn the scalar, both coordinates and the
				// curve constants into field elements.
				SBMath.pointerToLInt(caOut, oKeyMaterial.getP(), oKeyMaterial.getP() == null ? 0 : oKeyMaterial.getP().length);
				ca = caOut[0];
				TLInt[] dOut = { d };
				SBECCommon.bufferToFieldElement(D, dOut, ca);
				d = dOut[0];
				TLInt[] x1Out = { x1 };
				SBECCommon.bufferToFieldElement(x2, x1Out, ca);
				x1 = x1Out[0];
				TLInt[] y1Out = { y1 };
				SBECCommon.bufferToFieldElement(y2, y1Out, ca);
				y1 = y1Out[0];
				byte[] curveA = oKeyMaterial.getA();
				TLInt[] aOut = { a };
				SBECCommon.bufferToFieldElement(curveA, aOut, ca);
				a = aOut[0];
				byte[] curveB = oKeyMaterial.getB();
				TLInt[] bOut = { b };
				SBECCommon.bufferToFieldElement(curveB, bOut, ca);
				b = bOut[0];

				// h keeps a copy of the original scalar, and the loop adds it H - 1 times; with H
				// = 4 this gives d + d + d + d = 4d.
				if ((getUseCofactor()) && ((oKeyMaterial.getH() > 1)))
				{
					TLInt[] hOut = { h };
					SBMath.lCopy(hOut, d);
					h = hOut[0];
					// multiply the private value by the cofactor through repeated addition
					for (int i = 2, stop = oKeyMaterial.getH(); i <= stop; i++)
					{
						TLInt[] sumOut = { d };
						SBMath.lAdd(d, h, sumOut);
						d = sumOut[0];
					}
				}

				// Field type 24578 uses the ecpf2m multiplication and field type 24577 the ecpFp
				// one; any other field type leaves cb and ch as they were created.
				if (oKeyMaterial.getFieldType() != 24577)
				{
					if (oKeyMaterial.getFieldType() == 24578)
					{
						TLInt[] cbOut = { cb };
						TLInt[] chOut = { ch };
						SBECMath.ecpf2mPExpLDA(x1, y1, a, b, ca, d, cbOut, chOut, oKeyMaterial.getField());
						cb = cbOut[0];
						ch = chOut[0];
					}
				}
				else
				{
					TLInt[] cbOut = { cb };
					TLInt[] chOut = { ch };
					SBECMath.ecpFpExpJA(x1, y1, ca, a, d, cbOut, chOut, oKeyMaterial.getField());
					cb = cbOut[0];
					ch = chOut[0];
				}

				// Both coordinate buffers are sized to l bytes before conversion; both sides
				// derive l from the same P, so their secrets line up byte for byte.
				qx = (byte[]) (ArrayHelper.setLength(qx, new byte[l], false, true));
				{
					byte[][] qxOut = new byte[1][];
					ArrayHelper.initElement(qxOut, 0);
					qxOut[0] = qx;
					SBMath.lIntToPointerTrunc(cb, qxOut, new int[] { l });
					qx = qxOut[0];
				}
				qy = (byte[]) (ArrayHelper.setLength(qy, new byte[l], false, true));
				{
					byte[][] qyOut = new byte[1][];
					ArrayHelper.initElement(qyOut, 0);
					qyOut[0] = qy;
					SBMath.lIntToPointerTrunc(ch, qyOut, new int[] { l });
					qy = qyOut[0];
				}

				// Ordinal 0 uses X followed by Y, ordinal 1 uses X alone, ordinal 2 uses hash
				// algorithm 28929 over X and Y, and ordinal 3 uses the same hash over X alone.
				switch (FKAType.fpcOrdinal())
				{
					case 0 :
						secret = SBBufferUtils.sbConcatArrays(qx, qy);
						break;
					case 1 :
						secret = SBBufferUtils.cloneArray(qx);
						break;
					case 2 :
					{
						TElHashFunction hh = new TElHashFunction(28929, (TElCustomCryptoProvider) null);
						hh.reset();
						byte[] both = SBBufferUtils.sbConcatArrays(qx, qy);
						hh.update(both, 0, both == null ? 0 : both.length);
						secret = hh.finish();
					}
					break;
					case 3 :
					{
						TElHashFunction hh = new TElHashFunction(28929, (TElCustomCryptoProvider) null);
						hh.reset();
						hh.update(qx, 0, qx == null ? 0 : qx.length);
						secret = hh.finish();
					}
					break;
				}

				// FPubKey must already hold the one-off point here. initializeEncryption sets it
				// before calling this method, and decryptUpdate calls this method only once the
				// point is complete.
				if (FBCCompatible)
					secret = SBBufferUtils.sbConcatArrays(FPubKey, secret);

				return secret;
			}
			finally
			{
				{
					// The big-integer temporaries and coordinate buffers are destroyed on every
					// path; the returned secret is not, so each caller releases it after the KDF.
					Object[] keyMaterialRef = { oKeyMaterial };
					SBUtils.freeAndNil(keyMaterialRef);
					oKeyMaterial = (TElECKeyMaterial) (keyMaterialRef[0]);
				}
				SBMath.lDestroy(new TLInt[] { d });
				SBMath.lDestroy(new TLInt[] { h });
				SBMath.lDestroy(new TLInt[] { x1 });
				SBMath.lDestroy(new TLInt[] { y1 });
				SBMath.lDestroy(new TLInt[] { a });
				SBMath.lDestroy(new TLInt[] { b });
				SBMath.lDestroy(new TLInt[] { ca });
				SBMath.lDestroy(new TLInt[] { cb });
				SBMath.lDestroy(new TLInt[] { ch });

				{
					byte[][] qxRef = new byte[1][];
					ArrayHelper.initElement(qxRef, 0);
					qxRef[0] = qx;
					SBUtils.releaseArray(qxRef);
					byte[][] qyRef = new byte[1][];
					ArrayHelper.initElement(qyRef, 0);
					qyRef[0] = qy;
					SBUtils.releaseArray(qyRef);
				}
			}
		}
		catch (Throwable thrown)
		{
			throw rethrow(thrown);
		}
	}

	/**
	 * Feeds FMACOptionalInfo (and, in compatibility mode, an 8-byte buffer) into the HMAC,
	 * finishes it and releases it. This closes the MAC, so initializeMAC must run again before any
	 * further updateMAC.
	 */
	public final byte[] finalizeMAC()
	{
		byte[] output = new byte[0];
		byte[] buf = new byte[0];

		FHashFunction.update(FMACOptionalInfo, 0, FMACOptionalInfo == null ? 0 : FMACOptionalInfo.length);
		if (FBCCompatible)
		{
			buf = (byte[]) (ArrayHelper.setLength(buf, new byte[8], false, true));
			FHashFunction.update(buf, 0, buf == null ? 0 : buf.length);
		}
		// The digest is cloned before the hash object is released.
		output = SBBufferUtils.cloneArray(FHashFunction.finish());
		{
			Object[] hashRef = { FHashFunction };
			SBUtils.freeAndNil(hashRef);
			FHashFunction = (TElHashFunction) (hashRef[0]);
		}
		return output;
	}

	/**
	 * Flushes the cipher and checks the tag. It returns true only when the recomputed MAC equals
	 * the FTagSize bytes held in FMAC. A zero outputSize makes it a size query: the needed size is
	 * stored and false is returned, without a MAC check and without releasing the cipher.
	 */
	public final boolean finalizeDecryption(byte[][] output, int outputOffset, TSBInteger outputSize)
	{
		TSBInteger outputSize2 = new TSBInteger();

		byte[] MAC2 = new byte[0];
		byte[] tempbuf = new byte[0];
		byte[] tempOut = new byte[0];

		// Without Base64 input, only the cipher's final block is flushed, because
		// innerDecryptUpdate has already routed all ciphertext and held back the tag.
		if (FInputEncoding.fpcOrdinal() != 1)
		{
			if (TSBInteger.equal(outputSize, 0))
			{
				byte[][] outRef = new byte[1][];
				ArrayHelper.initElement(outRef, 0);
				outRef[0] = output[0];
				int finalSize = FSymmetricCrypto.finalizeDecryption(outRef, outputOffset, TSBInteger.assign(outputSize));
				output[0] = outRef[0];
				TSBInteger.assign(finalSize).fpcDeepCopy(outputSize);
				return false;
			}

			byte[][] outRef = new byte[1][];
			ArrayHelper.initElement(outRef, 0);
			outRef[0] = output[0];
			int finalSize = FSymmetricCrypto.finalizeDecryption(outRef, outputOffset, TSBInteger.assign(outputSize));
			output[0] = outRef[0];
			TSBInteger.assign(finalSize).fpcDeepCopy(outputSize);
		}
		else
		{
			byte[][] tempRef = new byte[1][];
			ArrayHelper.initElement(tempRef, 0);
			tempRef[0] = tempbuf;
			int[] tempSize = { 0 };
			// In the Base64 path, a first finalize call with size 0 gives l, the number of decoded
			// bytes still pending in the context.
			SBEncoding.b64FinalizeDecoding(FInB64Ctx, tempRef, 0, tempSize);
			tempbuf = tempRef[0];
			int l = tempSize[0];

			// Size query: the cipher's final-block size is added to what the pending decoded bytes
			// would decrypt to once the tag bytes are set aside.
			if (TSBInteger.equal(outputSize, 0))
			{
				TSBInteger.assign(0).fpcDeepCopy(outputSize2);
				tempOut = (byte[]) (ArrayHelper.setLength(tempOut, new byte[TSBInteger.assign(outputSize2)], false, true));

				if (l > 0)
				{
					byte[] decoded = (byte[]) (ArrayHelper.setLength(tempbuf, new byte[l], false, true));
					byte[] withMAC = SBBufferUtils.sbConcatArrays(FMAC, decoded);
					if ((withMAC == null ? 0 : withMAC.length) > FTagSize)
					{
						int dataSize = (withMAC == null ? 0 : withMAC.length) - FTagSize;
						byte[][] tempOutRef = new byte[1][];
						ArrayHelper.initElement(tempOutRef, 0);
						tempOutRef[0] = tempOut;
						TSBInteger.assign(FSymmetricCrypto.decryptUpdate(decoded, 0, dataSize, tempOutRef, 0, TSBInteger.assign(outputSize2))).fpcDeepCopy(outputSize2);
					}
				}

				byte[][] outRef = new byte[1][];
				ArrayHelper.initElement(outRef, 0);
				outRef[0] = output[0];
				int finalSize = FSymmetricCrypto.finalizeDecryption(outRef, outputOffset, TSBInteger.assign(outputSize));
				output[0] = outRef[0];
				TSBInteger.assign(finalSize).fpcDeepCopy(outputSize);
				TSBInteger.plus(outputSize, outputSize2).fpcDeepCopy(outputSize);
				return false;
			}

			// In a real run, the buffer is resized to l and the remainder is decoded; malformed
			// Base64 fails here.
			tempbuf = (byte[]) (ArrayHelper.setLength(tempbuf, new byte[l], false, true));
			{
				byte[][] decodeRef = new byte[1][];
				ArrayHelper.initElement(decodeRef, 0);
				decodeRef[0] = tempbuf;
				int[] decodeSize = { l };
				boolean decoded = SBEncoding.b64FinalizeDecoding(FInB64Ctx, decodeRef, 0, decodeSize);
				tempbuf = decodeRef[0];
				l = decodeSize[0];
				if (!decoded)
					throw new EElSymmetricCryptoError("Invalid Base64 encoding");
			}

			TSBInteger.assign(0).fpcDeepCopy(outputSize2);

			// The decoded remainder goes through innerDecryptUpdate, so tag bytes are still held
			// back and the MAC still sees every ciphertext byte.
			if (l > 0)
			{
				outputSize.fpcDeepCopy(outputSize2);
				byte[][] tempOutRef = new byte[1][];
				ArrayHelper.initElement(tempOutRef, 0);
				tempOutRef[0] = (byte[]) (ArrayHelper.setLength(tempOut, new byte[TSBInteger.assign(outputSize2)], false, true));
				innerDecryptUpdate(tempbuf, tempOutRef, 0, outputSize2);
				tempOut = tempOutRef[0];
			}

			// The cipher's final block is written after the innerDecryptUpdate output; e.g. 16
			// bytes from the remainder and 10 from finalization give outputSize 26, copied to
			// output[0] at outputOffset.
			int finalSize = TSBInteger.assign(outputSize);
			{
				byte[][] tempOutRef = new byte[1][];
				ArrayHelper.initElement(tempOutRef, 0);
				tempOutRef[0] = (byte[]) (ArrayHelper.setLength(tempOut, new byte[finalSize], false, true));
				int decryptedSize = FSymmetricCrypto.finalizeDecryption(tempOutRef, TSBInteger.assign(outputSize2), finalSize);
				tempOut = tempOutRef[0];
				TSBInteger.plus(outputSize2, decryptedSize).fpcDeepCopy(outputSize);
			}
			SBBufferUtils.sbMove(tempOut, 0, output[0], outputOffset, TSBInteger.assign(outputSize));
		}

		try
		{
			// The cipher is released in the finally block whether or not the tags match, so every
			// message needs a new initializeDecryption.
			MAC2 = finalizeMAC();
			// Compares FTagSize bytes; a held tag shorter than FTagSize does not match.
			return (FMAC != null) && (FMAC.length == FTagSize) && SBBufferUtils.compareMem(FMAC, 0, MAC2, 0, FTagSize);
		}
		finally
		{
			{
				Object[] cryptoRef = { FSymmetricCrypto };
				SBUtils.freeAndNil(cryptoRef);
				FSymmetricCrypto = (TElSymmetricCrypto) (cryptoRef[0]);
			}

			{
				byte[][] macRef = new byte[1][];
				ArrayHelper.initElement(macRef, 0);
				macRef[0] = MAC2;
				SBUtils.releaseArray(macRef);
			}
		}
	}

	/**
	 * Replaces any existing MAC state with an HMAC of FMACAlgorithm keyed by FMacKey, so it must
	 * run after the KDF output has been split into FMacKey.
	 */
	public final void initializeMAC()
	{
		if (FHashFunction != null)
		{
			Object[] hashRef = { FHashFunction };
			SBUtils.freeAndNil(hashRef);
			FHashFunction = (TElHashFunction) (hashRef[0]);
		}
		TElHMACKeyMaterial MACKeyMaterial = new TElHMACKeyMaterial(null);
		MACKeyMaterial.setKey(FMacKey);
		try
		{
			FHashFunction = new TElHashFunction(FMACAlgorithm, MACKeyMaterial, FCryptoProviderManager, null);
		}
		catch (Exception e)
		{
			if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
				throw rethrow(e);
		}
	}

	/**
	 * Only ciphertext is passed here, never plaintext or point bytes, so the tag covers exactly
	 * the bytes between the point and the tag.
	 */
	public final void updateMAC(byte[] buf, int bufOffset, int bufSize)
	{
		FHashFunction.update(buf, bufOffset, bufSize);
	}

	/**
	 * Prepares for decryptUpdate: it drops any previous cipher, empties the point and tag buffers,
	 * and computes FPubKey's target size. Keys cannot be derived yet because the one-off point
	 * arrives at the head of the ciphertext.
	 */
	public final void initializeDecryption()
	{
		if (FKeyMaterial == null)
			throw new EElECIESCryptoError("Key material is not set");

		if (FSymmetricCrypto != null)
		{
			Object[] cryptoRef = { FSymmetricCrypto };
			SBUtils.freeAndNil(cryptoRef);
			FSymmetricCrypto = (TElSymmetricCrypto) (cryptoRef[0]);
		}

		FPubKey = new byte[0];
		FMAC = new byte[0];

		// Example: a 256-bit P under field type 24577 gives (256 + 7) >>> 3 = 32 coordinate bytes,
		// so FPubKeySize = 2 × 32 + 1 = 65.
		int l;
		if (FKeyMaterial.getFieldType() != 24577)
			l = SBBufferUtils.bufferBitCount(FKeyMaterial.getP(), 0, FKeyMaterial.getP() == null ? 0 : FKeyMaterial.getP().length) + 6;
		else
			l = SBBufferUtils.bufferBitCount(FKeyMaterial.getP(), 0, FKeyMaterial.getP() == null ? 0 : FKeyMaterial.getP().length) + 7;

		// uncompressed point: 0x04 prefix followed by both coordinates
		FPubKeySize = ((l >>> 3 << 1) + 1);

		// The Base64 context is reset only for Base64 input; the binary path never uses it.
		if (FInputEncoding.fpcOrdinal() == 1)
			SBEncoding.b64InitializeDecoding(FInB64Ctx);
	}

	/**
	 * Accepts the ciphertext in pieces. With an empty output[0] or a zero outputSize it only
	 * estimates the output size. Otherwise it fills FPubKey with the first FPubKeySize bytes, sets
	 * up the cipher and MAC as soon as the point is complete, and hands every later byte to
	 * innerDecryptUpdate, which writes plaintext and sets outputSize.
	 */
	public final void decryptUpdate(byte[] buf, int bufOffset, int bufSize, byte[][] output, int outputOffset, TSBInteger outputSize)
	{
		try
		{
			byte[] inBuf = new byte[0];
			byte[] Z = new byte[0];
			byte[] t = new byte[0];
			byte[] K1 = new byte[0];
			byte[] IV = new byte[0];
			byte[] Z2X = new byte[0];
			byte[] Z2Y = new byte[0];
			byte[] buf1 = new byte[0];
			int expectedOutputSize;

			// Empty input writes nothing, changes no state and reports 0.
			if (bufSize == 0)
			{
				TSBInteger.assign(0).fpcDeepCopy(outputSize);
				return;
			}

			// Estimate: held tag bytes plus new bytes, minus any still-missing point bytes, minus
			// the tag. E.g. FPubKeySize 65, nothing received yet, bufSize 200, FTagSize 32: 0 +
			// (200 − 65) − 32 = 103.
			if ((FPubKey == null ? 0 : FPubKey.length) >= FPubKeySize)
				expectedOutputSize = (FMAC == null ? 0 : FMAC.length) + bufSize - FTagSize;
			else
				expectedOutputSize = (int) ((FMAC == null ? 0 : FMAC.length) + (bufSize - SBUtils.min((long) bufSize, (long) (FPubKeySize - (FPubKey == null ? 0 : FPubKey.length)))) - FTagSize);

			// Small inputs made up only of point or tag bytes give a negative estimate, which is
			// clamped to 0.
			if (expectedOutputSize < 0)
				expectedOutputSize = 0;

			if ((output[0] != null) && ((output[0].length != 0)) && !TSBInteger.equal(outputSize, 0))
			{
				int inSize;
				if (FInputEncoding.fpcOrdinal() != 1)
				{
					// Binary input is copied as it is; inSize counts the bytes that now hold
					// point, ciphertext or tag.
					inBuf = (byte[]) (ArrayHelper.setLength(inBuf, new byte[bufSize], false, true));
					SBBufferUtils.sbMove(buf, bufOffset, inBuf, 0, bufSize);
					inSize = bufSize;
				}
				else
				{
					{
						// the first call only reports the decoded size
						byte[][] decodedRef = new byte[1][];
						ArrayHelper.initElement(decodedRef, 0);
						decodedRef[0] = inBuf;
						int[] decodedSize = { 0 };
						SBEncoding.b64Decode(FInB64Ctx, buf, bufOffset, bufSize, decodedRef, 0, decodedSize);
						inSize = decodedSize[0];
						inBuf = (byte[]) (ArrayHelper.setLength(decodedRef[0], new byte[inSize], false, true));
					}

					// The second decoding pass fills a buffer of the size the first pass reported;
					// a false result means the Base64 input is malformed.
					if (inSize > 0)
					{
						byte[][] decodedRef = new byte[1][];
						ArrayHelper.initElement(decodedRef, 0);
						decodedRef[0] = inBuf;
						int[] decodedSize = { inSize };
						boolean decoded = SBEncoding.b64Decode(FInB64Ctx, buf, bufOffset, bufSize, decodedRef, 0, decodedSize);
						inBuf = decodedRef[0];
						inSize = decodedSize[0];
						if (!decoded)
							throw new EElSymmetricCryptoError("Invalid Base64 encoding");
					}
				}

				// The point was completed by an earlier call, so all decoded bytes here are
				// ciphertext or tag.
				if ((FPubKey == null ? 0 : FPubKey.length) >= FPubKeySize)
				{
					buf1 = (byte[]) (ArrayHelper.setLength(buf1, new byte[inSize], false, true));
					SBBufferUtils.sbMove(inBuf, 0, buf1, 0, inSize);
				}
				else
				{
					int pubKeyLength = FPubKey == null ? 0 : FPubKey.length;
					// take as much of the ephemeral public key as is still missing
					int pubKeyPart = (int) SBUtils.min((long) inSize, (long) (FPubKeySize - pubKeyLength));

					FPubKey = (byte[]) (ArrayHelper.setLength(FPubKey, new byte[pubKeyLength + pubKeyPart], false, true));
					SBBufferUtils.sbMove(inBuf, 0, FPubKey, pubKeyLength, pubKeyPart);

					if ((FPubKey == null ? 0 : FPubKey.length) == FPubKeySize)
					{
						// Only the encoded form with leading byte 4 is accepted; any other first
						// byte fails before key derivation.
						if (FPubKey[0] != 4)
							throw new EElECIESCryptoError(88098, "Invalid public key");

						TElSymmetricCryptoFactory SymCryptoFactory = new TElSymmetricCryptoFactory();
						TElSymmetricKeyMaterial SymCryptoKey = null;
						try
						{
							SymCryptoFactory.setCryptoProvider(FCryptoProvider);
							SymCryptoFactory.setCryptoProviderManager(FCryptoProviderManager);
							TElSymmetricKeyAndBlockLengths b = new TElSymmetricKeyAndBlockLengths();
							SymCryptoFactory.getDefaultKeyAndBlockLengths(FEncAlgorithm, b);

							int keyLength = b.KeyLen;
							int IVSize = b.BlockLen;
							// The IV rule mirrors initializeEncryption: an empty FIV means a
							// zero-filled IV of the block length, and a non-empty FIV must match
							// the block length exactly.
							if ((FIV != null) && ((FIV == null ? 0 : FIV.length) > 0))
							{
								if ((FIV == null ? 0 : FIV.length) != IVSize)
									throw new EElECIESCryptoError("Wrong IV length");
								IV = SBStrUtils.sbCopy(FIV);
							}
							else
							{
								IV = (byte[]) (ArrayHelper.setLength(IV, new byte[IVSize], false, true));
								for (int i = 0, stop = IVSize - 1; i <= stop; i++)
									IV[i] = 0;
							}

							// Each coordinate is (FPubKeySize − 1) / 2 bytes long; 65 gives 32,
							// with X at offset 1 and Y at offset 33.
							int ZLength = (FPubKeySize - 1) >>> 1;

							Z2X = (byte[]) (ArrayHelper.setLength(Z2X, new byte[ZLength], false, true));
							SBBufferUtils.sbMove(FPubKey, 1, Z2X, 0, ZLength);

							Z2Y = (byte[]) (ArrayHelper.setLength(Z2Y, new byte[ZLength], false, true));
							SBBufferUtils.sbMove(FPubKey, ZLength + 1, Z2Y, 0, ZLength);

							// The recipient's private scalar times the received point gives the
							// same product the sender got from its one-off scalar times the
							// recipient's public point.
							Z = keyAgreement(FKeyMaterial.getD(), Z2X, Z2Y);
							t = deriveKeyKDF(Z, FMACKeySize + keyLength);
							K1 = (byte[]) (ArrayHelper.setLength(K1, new byte[keyLength], false, true));
							FMacKey = (byte[]) (ArrayHelper.setLength(FMacKey, new byte[FMACKeySize], false, true));

							// With a 32-byte cipher key and FMACKeySize 32, ordinal 0 takes
							// t[0..31] as the cipher key and t[32..63] as the MAC key; any other
							// ordinal swaps the two ranges.
							if (FKDFInterpretation.fpcOrdinal() == 0)
							{
								SBBufferUtils.sbMove(t, 0, K1, 0, keyLength);
								SBBufferUtils.sbMove(t, keyLength, FMacKey, 0, FMACKeySize);
							}
							else
							{
								SBBufferUtils.sbMove(t, 0, FMacKey, 0, FMACKeySize);
								SBBufferUtils.sbMove(t, FMACKeySize, K1, 0, keyLength);
							}

							SymCryptoKey = new TElSymmetricKeyMaterial(FCryptoProviderManager, null);
							SymCryptoKey.setKey(K1);
							SymCryptoKey.setIV(IV);
							// CBC mode is fixed. FOutputEncoding is handed to the cipher, while
							// Base64 input has already been decoded above before the cipher sees
							// it.
							FSymmetricCrypto = SymCryptoFactory.createInstance(FEncAlgorithm, TSBSymmetricCryptoMode.cmCBC);
							FSymmetricCrypto.setPadding(FPadding);
							FSymmetricCrypto.setKeyMaterial(SymCryptoKey);
							FSymmetricCrypto.setOutputEncoding(FOutputEncoding);
							FSymmetricCrypto.initializeDecryption();

							// The MAC starts only here, after the point, so it never covers point
							// bytes.
							initializeMAC();
						}
						finally
						{
							{
								Object[] factoryRef = { SymCryptoFactory };
								SBUtils.freeAndNil(factoryRef);
								SymCryptoFactory = (TElSymmetricCryptoFactory) (factoryRef[0]);
							}
							{
								Object[] keyRef = { SymCryptoKey };
								SBUtils.freeAndNil(keyRef);
								SymCryptoKey = (TElSymmetricKeyMaterial) (keyRef[0]);
							}

							{
								byte[][] k1Ref = new byte[1][];
								ArrayHelper.initElement(k1Ref, 0);
								k1Ref[0] = K1;
								byte[][] ivRef = new byte[1][];
								ArrayHelper.initElement(ivRef, 0);
								ivRef[0] = IV;
								byte[][] zRef = new byte[1][];
								ArrayHelper.initElement(zRef, 0);
								zRef[0] = Z;
								byte[][] z2xRef = new byte[1][];
								ArrayHelper.initElement(z2xRef, 0);
								z2xRef[0] = Z2X;
								byte[][] z2yRef = new byte[1][];
								ArrayHelper.initElement(z2yRef, 0);
								z2yRef[0] = Z2Y;
								SBUtils.releaseArrays(k1Ref, ivRef, zRef, z2xRef, z2yRef);
							}
						}
					}

					// These are the bytes after the point in this chunk. When the point is still
					// incomplete this is 0; FMAC is then still empty, so innerDecryptUpdate only
					// stores an empty FMAC and reports 0 without using the cipher.
					int restSize = inSize - pubKeyPart;
					buf1 = (byte[]) (ArrayHelper.setLength(buf1, new byte[restSize], false, true));
					SBBufferUtils.sbMove(inBuf, pubKeyPart, buf1, 0, restSize);
				}

				try
				{
					byte[][] outRef = new byte[1][];
					ArrayHelper.initElement(outRef, 0);
					outRef[0] = output[0];
					innerDecryptUpdate(buf1, outRef, outputOffset, outputSize);
					output[0] = outRef[0];
				}
				finally
				{
					byte[][] buf1Ref = new byte[1][];
					ArrayHelper.initElement(buf1Ref, 0);
					buf1Ref[0] = buf1;
					byte[][] tRef = new byte[1][];
					ArrayHelper.initElement(tRef, 0);
					tRef[0] = t;
					SBUtils.releaseArrays(buf1Ref, tRef);
				}
				return;
			}

			// Size query before the cipher exists: the estimate is rounded down to whole blocks,
			// so 103 with a 16-byte block length becomes 96.
			if (FSymmetricCrypto == null)
			{
				TElSymmetricCryptoFactory SymCryptoFactory1 = new TElSymmetricCryptoFactory();

				try
				{
					SymCryptoFactory1.setCryptoProvider(FCryptoProvider);
					SymCryptoFactory1.setCryptoProviderManager(FCryptoProviderManager);
					TElSymmetricKeyAndBlockLengths b1 = new TElSymmetricKeyAndBlockLengths();
					SymCryptoFactory1.getDefaultKeyAndBlockLengths(FEncAlgorithm, b1);
					int IVSize = b1.BlockLen;
					expectedOutputSize = (expectedOutputSize / IVSize) * IVSize;
				}
				finally
				{
					{
						Object[] factoryRef = { SymCryptoFactory1 };
						SBUtils.freeAndNil(factoryRef);
						SymCryptoFactory1 = (TElSymmetricCryptoFactory) (factoryRef[0]);
					}
				}
			}
			else
			{
				// When a cipher exists, the Base64-adjusted estimate becomes the length of a
				// scratch buffer, and the cipher's own size query (output size 0) is asked for
				// that length.
				if (FInputEncoding.fpcOrdinal() == 1)
				{
					expectedOutputSize = expectedOutputSize + 3;
					expectedOutputSize = ((expectedOutputSize * 3) / 4);
				}

				buf1 = (byte[]) (ArrayHelper.setLength(buf1, new byte[expectedOutputSize], false, true));

				{
					byte[][] outRef = new byte[1][];
					ArrayHelper.initElement(outRef, 0);
					outRef[0] = output[0];
					expectedOutputSize = FSymmetricCrypto.decryptUpdate(buf1, 0, buf1 == null ? 0 : buf1.length, outRef, outputOffset, 0);
					output[0] = outRef[0];
				}
			}

			// Base64 output grows every started group of 3 bytes to 4 characters, so 96 becomes
			// 128.
			if (FOutputEncoding.fpcOrdinal() == 1)
				expectedOutputSize = (((expectedOutputSize + 2) / 3) * 4);

			// A reported 0 would make the caller's next call fail the query test at the top of
			// this method and become another size query, so at least 1 is reported.
			if (expectedOutputSize != 0)
				TSBInteger.assign(expectedOutputSize).fpcDeepCopy(outputSize);
			else
				TSBInteger.assign(1).fpcDeepCopy(outputSize);
		}
		catch (Throwable thrown)
		{
			throw rethrow(thrown);
		}
	}

	/**
	 * Passes ciphertext to the MAC and then to the cipher, always keeping the newest FTagSize
	 * bytes in FMAC, because the tag can only be recognised once the input ends.
	 */
	public final void innerDecryptUpdate(byte[] buf, byte[][] output, int outputOffset, TSBInteger outputSize)
	{
		byte[] inBuf = buf;
		byte[] MAC1 = new byte[0];

		try
		{
			// the last FTagSize bytes seen so far are held back as the MAC
			MAC1 = SBBufferUtils.sbConcatArrays(FMAC, buf);

			// With FTagSize 32, 32 held bytes and a 100-byte buf, MAC1 is 132 bytes long; the
			// first 100 (the 32 held bytes plus 68 new ones) are MACed and decrypted, and the last
			// 32 become FMAC.
			if ((MAC1 == null ? 0 : MAC1.length) > FTagSize)
			{
				int dataSize = (MAC1 == null ? 0 : MAC1.length) - FTagSize;

				inBuf = (byte[]) (ArrayHelper.setLength(buf, new byte[dataSize], false, true));
				SBBufferUtils.sbMove(MAC1, 0, inBuf, 0, dataSize);
				FMAC = (byte[]) (ArrayHelper.setLength(FMAC, new byte[FTagSize], false, true));
				SBBufferUtils.sbMove(MAC1, dataSize, FMAC, 0, FTagSize);

				// The MAC is fed before decryption and covers ciphertext, the same bytes the
				// sender fed.
				updateMAC(inBuf, 0, inBuf == null ? 0 : inBuf.length);

				{
					byte[][] outRef = new byte[1][];
					ArrayHelper.initElement(outRef, 0);
					outRef[0] = output[0];
					int decryptedSize = FSymmetricCrypto.decryptUpdate(inBuf, 0, inBuf == null ? 0 : inBuf.length, outRef, outputOffset, TSBInteger.assign(outputSize));
					output[0] = outRef[0];
					TSBInteger.assign(decryptedSize).fpcDeepCopy(outputSize);
				}
			}
			else
			{
				// When there are not enough bytes to go past one tag, everything is kept and
				// nothing is output; e.g. 20 held plus 10 new bytes stay in FMAC as 30 bytes.
				FMAC = SBBufferUtils.cloneArray(MAC1);
				TSBInteger.assign(0).fpcDeepCopy(outputSize);
			}
		}
		finally
		{
			{
				byte[][] inBufRef = new byte[1][];
				ArrayHelper.initElement(inBufRef, 0);
				inBufRef[0] = inBuf;
				byte[][] macRef = new byte[1][];
				ArrayHelper.initElement(macRef, 0);
				macRef[0] = MAC1;
				SBUtils.releaseArrays(inBufRef, macRef);
			}
		}
	}

	/**
	 * Predicts the total output of a one-shot encrypt or decrypt from the input length; the buffer
	 * methods use it as the size-query answer and as the minimum capacity they accept.
	 */
	public final int estimatedOutputSize(int insize, boolean forEncryption)
	{
		int l = 0;
		int blockSize = 0;
		int result = 0;
		int inSize1 = 0;

		inSize1 = insize;

		// Any non-zero input encoding ordinal scales the length to three quarters after adding 3,
		// so 400 Base64 characters give (403 × 3) / 4 = 302.
		if (FInputEncoding.fpcOrdinal() != 0)
		{
			inSize1 = inSize1 + 3;
			inSize1 = ((inSize1 * 3) / 4);
		}

		if (FKeyMaterial.getFieldType() != 24577)
			l = SBBufferUtils.bufferBitCount(FKeyMaterial.getP(), 0, FKeyMaterial.getP() == null ? 0 : FKeyMaterial.getP().length) + 6;
		else
			l = SBBufferUtils.bufferBitCount(FKeyMaterial.getP(), 0, FKeyMaterial.getP() == null ? 0 : FKeyMaterial.getP().length) + 7;

		// l becomes the encoded point length, twice the coordinate bytes plus 1, which is 65 for
		// 32-byte coordinates.
		l = (l >>> 3 << 1) + 1;

		TElSymmetricCryptoFactory SymCryptoFactory1 = new TElSymmetricCryptoFactory();
		try
		{
			SymCryptoFactory1.setCryptoProvider(FCryptoProvider);
			SymCryptoFactory1.setCryptoProviderManager(FCryptoProviderManager);
			TElSymmetricKeyAndBlockLengths b1 = new TElSymmetricKeyAndBlockLengths();
			SymCryptoFactory1.getDefaultKeyAndBlockLengths(FEncAlgorithm, b1);

			blockSize = b1.BlockLen;
		}
		finally
		{
			{
				Object[] factoryRef = { SymCryptoFactory1 };
				SBUtils.freeAndNil(factoryRef);
				SymCryptoFactory1 = (TElSymmetricCryptoFactory) (factoryRef[0]);
			}
		}

		// Decryption: input minus point minus tag; padding that may be stripped is not subtracted,
		// so the figure covers the plaintext plus any padding.
		if (!(forEncryption))
		{
			if ((getPadding().fpcOrdinal() != 1) && (getPadding().fpcOrdinal() != 2) && (getPadding().fpcOrdinal() != 0))
				throw new EElSymmetricCryptoError("Internal exception");
			result = ((inSize1 - l) - FTagSize);
		}
		else
		{
			// Encryption with padding ordinal 1 or 2 always adds 1 to blockSize bytes: 100 input
			// bytes, 16-byte blocks, a 65-byte point and a 32-byte tag give 65 + 32 + 100 + 16 − 4
			// = 209. Ordinal 0 adds no padding and gives 197.
			if ((getPadding().fpcOrdinal() != 1) && (getPadding().fpcOrdinal() != 2))
			{
				if (getPadding().fpcOrdinal() != 0)
					throw new EElSymmetricCryptoError("Internal exception");
				result = inSize1 + (l + FTagSize);
			}
			else
				result = l + FTagSize + inSize1 + blockSize - (inSize1 % blockSize);
		}

		// Base64 output length is 4 characters per started 3 bytes, so 209 becomes 280.
		if (FOutputEncoding.fpcOrdinal() == 1)
			result = (((result + 2) / 3) * 4);

		return result;
	}

	/**
	 * Sets up a complete encryption. It creates the one-off key pair and FPubKey, derives the
	 * cipher and MAC keys from agreement with FKeyMaterial's public point, and starts the CBC
	 * cipher and HMAC. No bytes are produced here: the first encryptUpdate with data emits the
	 * point, or finalizeEncryption does if none ran.
	 */
	public final void initializeEncryption()
	{
		try
		{
			byte[] K1 = new byte[0];
			byte[] IV = new byte[0];
			byte[] Z = new byte[0];
			byte[] t = new byte[0];
			byte[] X = new byte[0];
			byte[] Y = new byte[0];
			if (FKeyMaterial == null)
				throw new EElECIESCryptoError("Key material is not set");

			if (FSymmetricCrypto != null)
			{
				Object[] cryptoRef = { FSymmetricCrypto };
				SBUtils.freeAndNil(cryptoRef);
				FSymmetricCrypto = (TElSymmetricCrypto) (cryptoRef[0]);
			}
			TElECKeyMaterial TempKeyMaterial = new TElECKeyMaterial(FCryptoProvider);
			TElSymmetricCryptoFactory SymCryptoFactory = new TElSymmetricCryptoFactory();
			TElSymmetricKeyMaterial SymCryptoKey = null;

			try
			{
				SymCryptoFactory.setCryptoProvider(FCryptoProvider);
				SymCryptoFactory.setCryptoProviderManager(FCryptoProviderManager);
				TElSymmetricKeyAndBlockLengths b2 = new TElSymmetricKeyAndBlockLengths();
				SymCryptoFactory.getDefaultKeyAndBlockLengths(FEncAlgorithm, b2);

				int keyLength = b2.KeyLen;
				int IVSize = b2.BlockLen;

				// A caller IV must be exactly one block long; an empty FIV gives a zero-filled IV,
				// which the decrypting side reproduces in the same way.
				if ((FIV != null) && ((FIV == null ? 0 : FIV.length) > 0))
				{
					if ((FIV == null ? 0 : FIV.length) != IVSize)
						throw new EElECIESCryptoError("Wrong IV length");
					IV = SBStrUtils.sbCopy(FIV);
				}
				else
				{
					IV = (byte[]) (ArrayHelper.setLength(IV, new byte[IVSize], false, true));
					for (int i = 0, stop = IVSize - 1; i <= stop; i++)
						IV[i] = 0;
				}

				// The curve is set up the same way as in keyAgreement, so the one-off key lies on
				// the recipient's curve.
				if (FKeyMaterial.getCurve() != 25088)
					TempKeyMaterial.setCurve(FKeyMaterial.getCurve());
				else
					TempKeyMaterial.assign(FKeyMaterial);

				// ephemeral key pair on the recipient's curve
				TempKeyMaterial.generate();

				int l;

				if (TempKeyMaterial.getFieldType() != 24577)
					l = SBBufferUtils.bufferBitCount(TempKeyMaterial.getP(), 0, TempKeyMaterial.getP() == null ? 0 : TempKeyMaterial.getP().length) + 6;
				else
					l = SBBufferUtils.bufferBitCount(TempKeyMaterial.getP(), 0, TempKeyMaterial.getP() == null ? 0 : TempKeyMaterial.getP().length) + 7;

				l = l >>> 3;
				// A coordinate shorter than l, e.g. 31 bytes when l = 32, lands at offset 1 with
				// byte 0 zeroed, which keeps the encoded point at a fixed length.
				X = (byte[]) (ArrayHelper.setLength(X, new byte[l], false, true));
				// right-align the coordinate and zero the leading bytes
				SBBufferUtils.sbMove(TempKeyMaterial.getQX(), 0, X, l - (TempKeyMaterial.getQX() == null ? 0 : TempKeyMaterial.getQX().length), (TempKeyMaterial.getQX() == null ? 0 : TempKeyMaterial.getQX().length));
				for (int i = 0, stop = (l - (TempKeyMaterial.getQX() == null ? 0 : TempKeyMaterial.getQX().length)) - 1; i <= stop; i++)
					X[i] = 0;

				Y = (byte[]) (ArrayHelper.setLength(Y, new byte[l], false, true));

				SBBufferUtils.sbMove(TempKeyMaterial.getQY(), 0, Y, l - (TempKeyMaterial.getQY() == null ? 0 : TempKeyMaterial.getQY().length), (TempKeyMaterial.getQY() == null ? 0 : TempKeyMaterial.getQY().length));
				for (int i = 0, stop = (l - (TempKeyMaterial.getQY() == null ? 0 : TempKeyMaterial.getQY().length)) - 1; i <= stop; i++)
					Y[i] = 0;

				// FPubKey is set before keyAgreement because compatibility mode prefixes it to the
				// secret; its being non-empty also tells encryptUpdate that the point is still to
				// be written.
				FPubKey = SBBufferUtils.sbConcatArrays((byte) 4, X, Y);
				// The one-off private scalar times the recipient's public point.
				Z = keyAgreement(TempKeyMaterial.getD(), FKeyMaterial.getQX(), FKeyMaterial.getQY());
				t = deriveKeyKDF(Z, FMACKeySize + keyLength);

				K1 = (byte[]) (ArrayHelper.setLength(K1, new byte[keyLength], false, true));

				FMacKey = (byte[]) (ArrayHelper.setLength(FMacKey, new byte[FMACKeySize], false, true));
				if (FKDFInterpretation.fpcOrdinal() == 0)
				{
					SBBufferUtils.sbMove(t, 0, K1, 0, keyLength);
					SBBufferUtils.sbMove(t, keyLength, FMacKey, 0, FMACKeySize);
				}
				else
				{
					SBBufferUtils.sbMove(t, 0, FMacKey, 0, FMACKeySize);
					SBBufferUtils.sbMove(t, FMACKeySize, K1, 0, keyLength);
				}

				SymCryptoKey = new TElSymmetricKeyMaterial(FCryptoProviderManager, null);
				SymCryptoKey.setKey(K1);
				SymCryptoKey.setIV(IV);

				// The input encoding is passed to the cipher; the output encoding stays with this
				// class, which encodes the point, the ciphertext and the tag as one stream.
				FSymmetricCrypto = SymCryptoFactory.createInstance(FEncAlgorithm, TSBSymmetricCryptoMode.cmCBC);
				FSymmetricCrypto.setPadding(FPadding);
				FSymmetricCrypto.setKeyMaterial(SymCryptoKey);
				FSymmetricCrypto.setInputEncoding(FInputEncoding);
				FSymmetricCrypto.initializeEncryption();

				// The MAC is keyed only now, after the KDF split has filled FMacKey.
				initializeMAC();
			}
			finally
			{
				{
					Object[] factoryRef = { SymCryptoFactory };
					SBUtils.freeAndNil(factoryRef);
					SymCryptoFactory = (TElSymmetricCryptoFactory) (factoryRef[0]);
				}
				{
					Object[] keyRef = { SymCryptoKey };
					SBUtils.freeAndNil(keyRef);
					SymCryptoKey = (TElSymmetricKeyMaterial) (keyRef[0]);
				}
				{
					Object[] keyMaterialRef = { TempKeyMaterial };
					SBUtils.freeAndNil(keyMaterialRef);
					TempKeyMaterial = (TElECKeyMaterial) (keyMaterialRef[0]);
				}

				{
					byte[][] k1Ref = new byte[1][];
					ArrayHelper.initElement(k1Ref, 0);
					k1Ref[0] = K1;
					byte[][] ivRef = new byte[1][];
					ArrayHelper.initElement(ivRef, 0);
					ivRef[0] = IV;
					byte[][] zRef = new byte[1][];
					ArrayHelper.initElement(zRef, 0);
					zRef[0] = Z;
					byte[][] tRef = new byte[1][];
					ArrayHelper.initElement(tRef, 0);
					tRef[0] = t;
					byte[][] xRef = new byte[1][];
					ArrayHelper.initElement(xRef, 0);
					xRef[0] = X;
					byte[][] yRef = new byte[1][];
					ArrayHelper.initElement(yRef, 0);
					yRef[0] = Y;
					SBUtils.releaseArrays(k1Ref, ivRef, zRef, tRef, xRef, yRef);
				}
			}

			// The output Base64 context is reset with marker emNone for each message, so each
			// message is encoded from a fresh state.
			if (FOutputEncoding.fpcOrdinal() == 1)
				SBEncoding.b64InitializeEncoding(FOutB64Ctx, 0, TSBEOLMarker.emNone, false);
		}
		catch (Throwable thrown)
		{
			throw rethrow(thrown);
		}
	}

	/**
	 * Reports progress to FOnProgress when a handler is set, and returns false only when the
	 * handler sets the cancel flag; every caller turns false into an "interrupted" error.
	 */
	public final boolean doProgress(long total, long position)
	{
		TSBBoolean cancel = new TSBBoolean();
		TSBBoolean.assign(false).fpcDeepCopy(cancel);

		if (FOnProgress.method.method != null)
			FOnProgress.invoke(this, total, position, cancel);
		return TSBBoolean.not(cancel);
	}

	/**
	 * Sets nothing: algorithm ids stay 0, and the padding, encoding and KDF settings stay null,
	 * unlike in the other constructors.
	 */
	public TElECIESCrypto()
	{
	}

	/**
	 * Stores the provider, then throws on the first unsupported algorithm id, then applies the
	 * defaults shared with the manager-taking constructor; FCryptoProviderManager stays null in
	 * this form.
	 */
	public TElECIESCrypto(int encryptionAlgorithm, int hashAlgorithm, int hmacAlgorithm, TElCustomCryptoProvider cryptoProvider)
	{
		FCryptoProvider = cryptoProvider;

		if (!(isEncAlgorithmSupported(getClass(), encryptionAlgorithm)))
			throw new EElECIESCryptoError(SBStrUtils.format("Unsupported encryption algorithm %d", new Object[] { encryptionAlgorithm }));

		if (!(isHashAlgorithmSupported(getClass(), hashAlgorithm)))
			throw new EElECIESCryptoError(SBStrUtils.format("Unsupported hash algorithm %d", new Object[] { hashAlgorithm }));

		if (!(isMACAlgorithmSupported(getClass(), hmacAlgorithm)))
			throw new EElECIESCryptoError(SBStrUtils.format("Unsupported MAC algorithm %d", new Object[] { hmacAlgorithm }));

		FEncAlgorithm = encryptionAlgorithm;
		FHashAlgorithm = hashAlgorithm;
		FMACAlgorithm = hmacAlgorithm;
		// The MAC key length and the tag length both equal the MAC digest size in bytes, e.g. 32
		// for a 256-bit digest.
		FMACKeySize = ((TElHashFunction.getDigestSizeBits(TElHashFunction.class, hmacAlgorithm, null) >>> 3));
		FTagSize = FMACKeySize;
		FPadding = TSBSymmetricCipherPadding.cpPKCS5;
		FKAType = TSBECIESKAType.katCoordinate;
		FKDFType = TSBECIESKDFType.ktKDF1;
		FKDFInterpretation = TSBECIESKDFInterpretation.kiEncMac;
		FKDFOptionalInfo = SBUtils.emptyArray();
		FMACOptionalInfo = SBUtils.emptyArray();
		FUseCofactor = false;
		FBCCompatible = false;
		FInputEncoding = TSBSymmetricCryptoEncoding.skeBinary;
		FOutputEncoding = TSBSymmetricCryptoEncoding.skeBinary;
		FPubKey = SBUtils.emptyArray();
		FMacKey = SBUtils.emptyArray();
		FIV = SBUtils.emptyArray();
	}

	/**
	 * Releases the byte-array fields and stores back whatever releaseArrays leaves in each slot
	 * before the base class is torn down.
	 */
	@Override
	public void Destroy()
	{
		{
			byte[][] kdfInfoRef = new byte[1][];
			ArrayHelper.initElement(kdfInfoRef, 0);
			kdfInfoRef[0] = FKDFOptionalInfo;
			byte[][] macInfoRef = new byte[1][];
			ArrayHelper.initElement(macInfoRef, 0);
			macInfoRef[0] = FMACOptionalInfo;
			byte[][] pubKeyRef = new byte[1][];
			ArrayHelper.initElement(pubKeyRef, 0);
			pubKeyRef[0] = FPubKey;
			byte[][] macKeyRef = new byte[1][];
			ArrayHelper.initElement(macKeyRef, 0);
			macKeyRef[0] = FMacKey;
			byte[][] ivRef = new byte[1][];
			ArrayHelper.initElement(ivRef, 0);
			ivRef[0] = FIV;
			SBUtils.releaseArrays(kdfInfoRef, macInfoRef, pubKeyRef, macKeyRef, ivRef);
			FKDFOptionalInfo = kdfInfoRef[0];
			FMACOptionalInfo = macInfoRef[0];
			FPubKey = pubKeyRef[0];
			FMacKey = macKeyRef[0];
			FIV = ivRef[0];
		}
		super.Destroy();
	}

	/**
	 * Uses hash id 28929 and MAC id 29441 as defaults.
	 */
	public TElECIESCrypto(int encryptionAlgorithm, TElCustomCryptoProviderManager cryptoProviderManager, TElCustomCryptoProvider cryptoProvider)
	{
		this(encryptionAlgorithm, 28929, 29441, cryptoProviderManager, cryptoProvider);
	}

	/**
	 * Also uses encryption id 28675 as the default.
	 */
	public TElECIESCrypto(TElCustomCryptoProviderManager cryptoProviderManager, TElCustomCryptoProvider cryptoProvider)
	{
		this(28675, 28929, 29441, cryptoProviderManager, cryptoProvider);
	}

	public TElECIESCrypto(TElCustomCryptoProvider cryptoProvider)
	{
		this(28675, 28929, 29441, cryptoProvider);
	}

	public TElECIESCrypto(int encryptionAlgorithm, TElCustomCryptoProvider cryptoProvider)
	{
		this(encryptionAlgorithm, 28929, 29441, cryptoProvider);
	}

	public TElECIESCrypto(int encryptionAlgorithm, int hashAlgorithm, TElCustomCryptoProvider cryptoProvider)
	{
		this(encryptionAlgorithm, hashAlgorithm, 29441, cryptoProvider);
	}

	public TElECIESCrypto(int encryptionAlgorithm, int hashAlgorithm, TElCustomCryptoProviderManager cryptoProviderManager, TElCustomCryptoProvider cryptoProvider)
	{
		this(encryptionAlgorithm, hashAlgorithm, 29441, cryptoProviderManager, cryptoProvider);
	}

	/**
	 * Same checks and defaults as the provider-only form, and also keeps the provider manager,
	 * which the cipher factory, key material and MAC use.
	 */
	public TElECIESCrypto(int encryptionAlgorithm, int hashAlgorithm, int hmacAlgorithm, TElCustomCryptoProviderManager cryptoProviderManager, TElCustomCryptoProvider cryptoProvider)
	{
		FCryptoProvider = cryptoProvider;

		FCryptoProviderManager = cryptoProviderManager;

		if (!(isEncAlgorithmSupported(getClass(), encryptionAlgorithm)))
			throw new EElECIESCryptoError(SBStrUtils.format("Unsupported encryption algorithm %d", new Object[] { encryptionAlgorithm }));

		if (!(isHashAlgorithmSupported(getClass(), hashAlgorithm)))
			throw new EElECIESCryptoError(SBStrUtils.format("Unsupported hash algorithm %d", new Object[] { hashAlgorithm }));

		if (!(isMACAlgorithmSupported(getClass(), hmacAlgorithm)))
			throw new EElECIESCryptoError(SBStrUtils.format("Unsupported MAC algorithm %d", new Object[] { hmacAlgorithm }));

		FEncAlgorithm = encryptionAlgorithm;
		FHashAlgorithm = hashAlgorithm;
		FMACAlgorithm = hmacAlgorithm;
		FMACKeySize = TElHashFunction.getDigestSizeBits(TElHashFunction.class, hmacAlgorithm, null) >>> 3;
		FTagSize = FMACKeySize;
		FPadding = TSBSymmetricCipherPadding.cpPKCS5;
		FKAType = TSBECIESKAType.katCoordinate;
		FKDFType = TSBECIESKDFType.ktKDF1;
		FKDFInterpretation = TSBECIESKDFInterpretation.kiEncMac;
		FKDFOptionalInfo = SBUtils.emptyArray();
		FMACOptionalInfo = SBUtils.emptyArray();
		FUseCofactor = false;
		FBCCompatible = false;
		FInputEncoding = TSBSymmetricCryptoEncoding.skeBinary;
		FOutputEncoding = TSBSymmetricCryptoEncoding.skeBinary;
		FPubKey = SBUtils.emptyArray();
		FMacKey = SBUtils.emptyArray();
		FIV = SBUtils.emptyArray();
	}

	/**
	 * One-shot decryption into a caller buffer. A zero outputSize is a size query that returns
	 * true with the estimate; otherwise the buffer must hold at least that estimate. The result is
	 * the MAC verdict from finalizeDecryption.
	 */
	public final boolean decrypt(byte[] buf, int bufOffset, int bufSize, byte[][] output, int outputOffset, TSBInteger outputSize)
	{
		TSBInteger actualOutputSize = new TSBInteger();

		boolean result;
		int local_outputSize;

		local_outputSize = estimatedOutputSize(bufSize, false);

		if (TSBInteger.equal(outputSize, 0))
		{
			result = true;
			TSBInteger.assign(local_outputSize).fpcDeepCopy(outputSize);
			return result;
		}
		else
		{
			if (!(TSBInteger.lower(outputSize, local_outputSize)))
			{
				initializeDecryption();
				outputSize.fpcDeepCopy(actualOutputSize);

				{
					byte[][] outRef = new byte[1][];
					ArrayHelper.initElement(outRef, 0);
					outRef[0] = output[0];
					decryptUpdate(buf, bufOffset, bufSize, outRef, outputOffset, actualOutputSize);
					output[0] = outRef[0];
				}

				// outputSize now holds the space left after the update output, so
				// finalizeDecryption writes behind that output; e.g. capacity 300 with 96 bytes
				// written gives finalize 204 bytes from offset + 96.
				outputSize.value -= actualOutputSize.value;

				{
					byte[][] outRef = new byte[1][];
					ArrayHelper.initElement(outRef, 0);
					outRef[0] = output[0];
					result = finalizeDecryption(outRef, TSBInteger.assign(TSBInteger.plus(outputOffset, actualOutputSize)), outputSize);
					output[0] = outRef[0];
				}

				// The total reported is the finalize bytes plus the update bytes.
				outputSize.value += actualOutputSize.value;
				return result;
			}
			else
				throw new EElSymmetricCryptoError("Output buffer too small");
		}
	}

	/**
	 * One-shot encryption: it checks capacity against estimatedOutputSize, then runs
	 * initializeEncryption, one encryptUpdate per slice and finalizeEncryption, and sets
	 * outputSize to the total bytes written.
	 */
	public final void encrypt(byte[] buf, int bufOffset, int bufSize, byte[][] output, int outputOffset, TSBInteger outputSize)
	{
		TSBInteger actualOutputSize = new TSBInteger();

		if (FKeyMaterial == null)
			throw new EElECIESCryptoError("Key material is not set");

		int local_outputSize;

		local_outputSize = estimatedOutputSize(bufSize, true);

		if (TSBInteger.equal(outputSize, 0))
		{
			TSBInteger.assign(local_outputSize).fpcDeepCopy(outputSize);
			return;
		}
		else
		{
			if (!(TSBInteger.lower(outputSize, local_outputSize)))
			{
				initializeEncryption();

				// Tag space is set aside so the slices cannot use it, and is given back before
				// finalizeEncryption, which needs it.
				TSBInteger.minus(outputSize, FTagSize).fpcDeepCopy(outputSize);

				int remainingsize = bufSize;
				int outPos = outputOffset;
				int bufPos = bufOffset;

				while (remainingsize > 0)
				{
					int chunksize = (int) SBUtils.min((long) CHUNK_SIZE, (long) remainingsize);
					// Each encryptUpdate call gets all the remaining capacity and reports what it
					// wrote; the first call also writes FPubKey.
					outputSize.fpcDeepCopy(actualOutputSize);
					{
						byte[][] outRef = new byte[1][];
						ArrayHelper.initElement(outRef, 0);
						outRef[0] = output[0];
						encryptUpdate(buf, bufPos, chunksize, outRef, outPos, actualOutputSize);
						output[0] = outRef[0];
					}
					bufPos = bufPos + chunksize;
					outPos = outPos + actualOutputSize.value;
					remainingsize = remainingsize - chunksize;
					outputSize.value -= actualOutputSize.value;

					if (!(doProgress(bufSize, bufSize - remainingsize)))
						throw new EElSymmetricCryptoError("Operation interrupted by user");
				}

				TSBInteger.plus(outputSize, FTagSize).fpcDeepCopy(outputSize);

				{
					byte[][] outRef = new byte[1][];
					ArrayHelper.initElement(outRef, 0);
					outRef[0] = output[0];
					finalizeEncryption(outRef, outPos, outputSize);
					output[0] = outRef[0];
				}

				// The total is measured from the start offset: the slices end at outPos, and
				// finalizeEncryption adds outputSize more.
				TSBInteger.assign((outPos + outputSize.value) - outputOffset).fpcDeepCopy(outputSize);
			}
			else
				throw new EElSymmetricCryptoError("Output buffer too small");
		}
	}

	/**
	 * Stream decryption in reads of up to 16384 bytes. A count of 0 reads until the stream ends,
	 * bounded by Integer.MAX_VALUE bytes. Plaintext is written as it is decrypted, and the MAC
	 * verdict is known only from the return value.
	 */
	public final boolean decrypt(InputStream input, OutputStream output, int count)
	{
		try
		{
			TSBInteger actualOutputSize = new TSBInteger();

			boolean result;
			long bytesRemaining;
			byte[] buf = new byte[0];
			byte[] output1 = new byte[0];

			if (count != 0)
				bytesRemaining = count;
			else
				bytesRemaining = 2147483647L;

			buf = (byte[]) (ArrayHelper.setLength(buf, new byte[16384], false, true));

			initializeDecryption();

			if (!(doProgress(bytesRemaining, 0L)))
				throw new EElSymmetricCryptoError("Operation interrupted by user");

			int outputLen = 0;
			long Pos = 0;

			while (bytesRemaining > 0)
			{
				int bytesRead = input.read(buf, 0, ((int) (SBUtils.min(16384L, bytesRemaining))));
				if (bytesRead <= 0)
					break;

				bytesRemaining = bytesRemaining - bytesRead;
				// Capacity for each read: the point length plus the read size, scaled for Base64;
				// with a 65-byte point and binary encodings that is 16449 bytes.
				outputLen = (FPubKey == null ? 0 : FPubKey.length) + 16384;
				if (FInputEncoding.fpcOrdinal() == 1)
				{
					outputLen = (outputLen + 3);
					outputLen = ((outputLen * 3) / 4);
				}

				if (FOutputEncoding.fpcOrdinal() == 1)
					outputLen = (((outputLen + 2) / 3) * 4);

				TSBInteger.assign(outputLen).fpcDeepCopy(actualOutputSize);

				{
					byte[] sized = (byte[]) (ArrayHelper.setLength(output1, new byte[TSBInteger.assign(actualOutputSize)], false, true));
					byte[][] outRef = new byte[1][];
					ArrayHelper.initElement(outRef, 0);
					outRef[0] = sized;
					decryptUpdate(buf, 0, bytesRead, outRef, 0, actualOutputSize);
					output1 = outRef[0];
				}

				output.write(SBUtils.byteArrayToJByteArray(output1), 0, actualOutputSize.value);
				Pos = Pos + bytesRead;

				if (!(doProgress(bytesRemaining + Pos, Pos)))
					throw new EElSymmetricCryptoError("Operation interrupted by user");
			}
			// The final flush reuses the capacity computed for the last read.
			TSBInteger.assign(outputLen).fpcDeepCopy(actualOutputSize);

			{
				byte[] sized = (byte[]) (ArrayHelper.setLength(output1, new byte[TSBInteger.assign(actualOutputSize)], false, true));
				byte[][] outRef = new byte[1][];
				ArrayHelper.initElement(outRef, 0);
				outRef[0] = sized;
				result = finalizeDecryption(outRef, 0, actualOutputSize);
				output1 = outRef[0];
			}

			if (TSBInteger.greater(actualOutputSize, 0))
				output.write(SBUtils.byteArrayToJByteArray(output1), 0, actualOutputSize.value);

			if (!(doProgress(Pos, Pos)))
				throw new EElSymmetricCryptoError("Operation interrupted by user");

			return result;
		}
		catch (Throwable thrown)
		{
			throw rethrow(thrown);
		}
	}

	/**
	 * Same loop as stream decryption but with encryptUpdate; the first write also carries the
	 * encoded point, and the last carries the final block and the tag.
	 */
	public final void encrypt(InputStream input, OutputStream output)
	{
		try
		{
			TSBInteger actualOutputSize = new TSBInteger();

			long bytesRemaining;
			byte[] buf = new byte[0];
			byte[] output1 = new byte[0];

			buf = (byte[]) (ArrayHelper.setLength(buf, new byte[16384], false, true));
			initializeEncryption();

			// read until the end of the stream
			bytesRemaining = 2147483647L;
			if (!(doProgress(2147483647L, 0L)))
				throw new EElSymmetricCryptoError("Operation interrupted by user");

			int outputLen = 0;
			long Pos = 0;

			while (bytesRemaining > 0)
			{
				int bytesRead = input.read(buf, 0, ((int) (SBUtils.min(16384L, bytesRemaining))));
				if (bytesRead <= 0)
					break;

				bytesRemaining = bytesRemaining - bytesRead;

				// FPubKey is non-empty only before the first write, so later reads reserve just
				// 16384 bytes.
				outputLen = (FPubKey == null ? 0 : FPubKey.length) + 16384;
				if (FInputEncoding.fpcOrdinal() == 1)
				{
					outputLen = (outputLen + 3);
					outputLen = ((outputLen * 3) / 4);
				}

				if (FOutputEncoding.fpcOrdinal() == 1)
					outputLen = (((outputLen + 2) / 3) * 4);

				TSBInteger.assign(outputLen).fpcDeepCopy(actualOutputSize);

				{
					byte[] sized = (byte[]) (ArrayHelper.setLength(output1, new byte[TSBInteger.assign(actualOutputSize)], false, true));
					byte[][] outRef = new byte[1][];
					ArrayHelper.initElement(outRef, 0);
					outRef[0] = sized;
					encryptUpdate(buf, 0, bytesRead, outRef, 0, actualOutputSize);
					output1 = outRef[0];
				}

				output.write(SBUtils.byteArrayToJByteArray(output1), 0, actualOutputSize.value);
				Pos = Pos + bytesRead;

				if (!(doProgress(bytesRemaining + Pos, Pos)))
					throw new EElSymmetricCryptoError("Operation interrupted by user");
			}
			TSBInteger.assign(outputLen).fpcDeepCopy(actualOutputSize);

			{
				byte[] sized = (byte[]) (ArrayHelper.setLength(output1, new byte[TSBInteger.assign(actualOutputSize)], false, true));
				byte[][] outRef = new byte[1][];
				ArrayHelper.initElement(outRef, 0);
				outRef[0] = sized;
				finalizeEncryption(outRef, 0, actualOutputSize);
				output1 = outRef[0];
			}

			if (TSBInteger.greater(actualOutputSize, 0))
				output.write(SBUtils.byteArrayToJByteArray(output1), 0, actualOutputSize.value);

			if (!(doProgress(Pos, Pos)))
				throw new EElSymmetricCryptoError("Operation interrupted by user");
		}
		catch (Throwable thrown)
		{
			throw rethrow(thrown);
		}
	}

	/**
	 * Same as the InputStream form, but bounded by the stream's remaining bytes, with a non-zero
	 * count capping that further.
	 */
	public final boolean decrypt(TElStream input, TElStream output, int count)
	{
		TSBInteger actualOutputSize = new TSBInteger();

		boolean result;
		long bytesRemaining;
		byte[] buf = new byte[0];
		byte[] output1 = new byte[0];

		if (count != 0)
			bytesRemaining = SBUtils.min(count, SBStreams.streamBytesRemaining(input));
		else
			bytesRemaining = SBStreams.streamBytesRemaining(input);

		buf = (byte[]) (ArrayHelper.setLength(buf, new byte[16384], false, true));

		initializeDecryption();

		if (!(doProgress(bytesRemaining, 0L)))
			throw new EElSymmetricCryptoError("Operation interrupted by user");

		int outputLen = 0;
		long Pos = 0;

		while (bytesRemaining > 0)
		{
			int bytesRead = input.read(buf, 0, ((int) (SBUtils.min(16384L, bytesRemaining))));

			bytesRemaining = bytesRemaining - bytesRead;
			outputLen = (FPubKey == null ? 0 : FPubKey.length) + 16384;
			if (FInputEncoding.fpcOrdinal() == 1)
			{
				outputLen = (outputLen + 3);
				outputLen = ((outputLen * 3) / 4);
			}

			if (FOutputEncoding.fpcOrdinal() == 1)
				outputLen = (((outputLen + 2) / 3) * 4);

			TSBInteger.assign(outputLen).fpcDeepCopy(actualOutputSize);

			{
				byte[] sized = (byte[]) (ArrayHelper.setLength(output1, new byte[TSBInteger.assign(actualOutputSize)], false, true));
				byte[][] outRef = new byte[1][];
				ArrayHelper.initElement(outRef, 0);
				outRef[0] = sized;
				decryptUpdate(buf, 0, bytesRead, outRef, 0, actualOutputSize);
				output1 = outRef[0];
			}

			output.write(output1, 0, actualOutputSize.value);
			Pos = Pos + bytesRead;

			if (!(doProgress(bytesRemaining + Pos, Pos)))
				throw new EElSymmetricCryptoError("Operation interrupted by user");
		}
		TSBInteger.assign(outputLen).fpcDeepCopy(actualOutputSize);

		{
			byte[] sized = (byte[]) (ArrayHelper.setLength(output1, new byte[TSBInteger.assign(actualOutputSize)], false, true));
			byte[][] outRef = new byte[1][];
			ArrayHelper.initElement(outRef, 0);
			outRef[0] = sized;
			result = finalizeDecryption(outRef, 0, actualOutputSize);
			output1 = outRef[0];
		}

		if (TSBInteger.greater(actualOutputSize, 0))
			output.write(output1, 0, actualOutputSize.value);

		if (!(doProgress(Pos, Pos)))
			throw new EElSymmetricCryptoError("Operation interrupted by user");

		return result;
	}

	/**
	 * Same as the InputStream form of encrypt, bounded by the input stream's remaining bytes.
	 */
	public final void encrypt(TElStream input, TElStream output)
	{
		TSBInteger actualOutputSize = new TSBInteger();

		long bytesRemaining;
		byte[] buf = new byte[0];
		byte[] output1 = new byte[0];
		long Pos = 0;
		int outputLen = 0;
		bytesRemaining = SBStreams.streamBytesRemaining(input);

		buf = (byte[]) (ArrayHelper.setLength(buf, new byte[16384], false, true));
		initializeEncryption();

		if (!(doProgress(bytesRemaining, 0L)))
			throw new EElSymmetricCryptoError("Operation interrupted by user");

		while (bytesRemaining > 0)
		{
			int bytesRead = input.read(buf, 0, ((int) (SBUtils.min(16384L, bytesRemaining))));

			bytesRemaining = bytesRemaining - bytesRead;

			outputLen = (FPubKey == null ? 0 : FPubKey.length) + 16384;
			if (FInputEncoding.fpcOrdinal() == 1)
			{
				outputLen = (outputLen + 3);
				outputLen = ((outputLen * 3) / 4);
			}

			if (FOutputEncoding.fpcOrdinal() == 1)
				outputLen = (((outputLen + 2) / 3) * 4);

			TSBInteger.assign(outputLen).fpcDeepCopy(actualOutputSize);

			{
				byte[] sized = (byte[]) (ArrayHelper.setLength(output1, new byte[TSBInteger.assign(actualOutputSize)], false, true));
				byte[][] outRef = new byte[1][];
				ArrayHelper.initElement(outRef, 0);
				outRef[0] = sized;
				encryptUpdate(buf, 0, bytesRead, outRef, 0, actualOutputSize);
				output1 = outRef[0];
			}

			output.write(output1, 0, actualOutputSize.value);
			Pos = Pos + bytesRead;

			if (!(doProgress(bytesRemaining + Pos, Pos)))
				throw new EElSymmetricCryptoError("Operation interrupted by user");
		}
		TSBInteger.assign(outputLen).fpcDeepCopy(actualOutputSize);

		{
			byte[] sized = (byte[]) (ArrayHelper.setLength(output1, new byte[TSBInteger.assign(actualOutputSize)], false, true));
			byte[][] outRef = new byte[1][];
			ArrayHelper.initElement(outRef, 0);
			outRef[0] = sized;
			finalizeEncryption(outRef, 0, actualOutputSize);
			output1 = outRef[0];
		}

		if (TSBInteger.greater(actualOutputSize, 0))
			output.write(output1, 0, actualOutputSize.value);

		if (!(doProgress(Pos, Pos)))
			throw new EElSymmetricCryptoError("Operation interrupted by user");
	}

	/**
	 * Convenience form: it uses a buffer of outputsize bytes, throws "Wrong MAC value" instead of
	 * returning false, and trims the result to the bytes written. A zero outputsize reaches the
	 * size-query branch, which returns false, so callers pass a real capacity.
	 */
	public final byte[] finalizeDecryption(int outputsize)
	{
		TSBInteger retSize = new TSBInteger();

		byte[] output = new byte[0];
		byte[] retval;

		output = (byte[]) (ArrayHelper.setLength(output, new byte[outputsize], false, true));
		TSBInteger.assign(outputsize).fpcDeepCopy(retSize);

		{
			byte[][] outRef = new byte[1][];
			ArrayHelper.initElement(outRef, 0);
			outRef[0] = output;
			boolean result = finalizeDecryption(outRef, 0, retSize);
			output = outRef[0];
			if (!result)
				throw new EElSymmetricCryptoError("Wrong MAC value");
		}

		retval = (byte[]) (ArrayHelper.setLength(output, new byte[retSize.value], false, true));
		return retval;
	}

	/**
	 * Allocates outputSize bytes, runs the buffer form of decryptUpdate, and trims the result to
	 * the size it reports.
	 */
	public final byte[] decryptUpdate(byte[] input, int inputOffset, int inputSize, int outputSize)
	{
		TSBInteger retSize = new TSBInteger();

		byte[] output1 = new byte[0];

		output1 = (byte[]) (ArrayHelper.setLength(output1, new byte[outputSize], false, true));
		TSBInteger.assign(outputSize).fpcDeepCopy(retSize);

		{
			byte[][] outRef = new byte[1][];
			ArrayHelper.initElement(outRef, 0);
			outRef[0] = output1;
			decryptUpdate(input, inputOffset, inputSize, outRef, 0, retSize);
			output1 = outRef[0];
		}

		output1 = (byte[]) (ArrayHelper.setLength(output1, new byte[retSize.value], false, true));

		return output1;
	}

	/**
	 * Allocates outputSize bytes, runs the buffer form of finalizeEncryption, and trims the result
	 * to the size it reports.
	 */
	public final byte[] finalizeEncryption(int outputSize)
	{
		TSBInteger retSize = new TSBInteger();

		byte[] output = new byte[0];

		byte[] retval;

		output = (byte[]) (ArrayHelper.setLength(output, new byte[outputSize], false, true));
		TSBInteger.assign(outputSize).fpcDeepCopy(retSize);

		{
			byte[][] outRef = new byte[1][];
			ArrayHelper.initElement(outRef, 0);
			outRef[0] = output;
			finalizeEncryption(outRef, 0, retSize);
			output = outRef[0];
		}

		retval = (byte[]) (ArrayHelper.setLength(output, new byte[retSize.value], false, true));

		return retval;
	}

	/**
	 * Allocates outputSize bytes, runs the buffer form of encryptUpdate, and trims the result to
	 * the size it reports.
	 */
	public final byte[] encryptUpdate(byte[] input, int inputOffset, int inputSize, int outputSize)
	{
		TSBInteger retSize = new TSBInteger();

		byte[] output1 = new byte[0];
		byte[] retval;

		output1 = (byte[]) (ArrayHelper.setLength(output1, new byte[outputSize], false, true));
		TSBInteger.assign(outputSize).fpcDeepCopy(retSize);

		{
			byte[][] outRef = new byte[1][];
			ArrayHelper.initElement(outRef, 0);
			outRef[0] = output1;
			encryptUpdate(input, inputOffset, inputSize, outRef, 0, retSize);
			output1 = outRef[0];
		}

		retval = (byte[]) (ArrayHelper.setLength(output1, new byte[retSize.value], false, true));

		return retval;
	}

	/**
	 * Encrypts one piece. An empty output or a zero outputSize is a size query. Otherwise the
	 * plaintext goes through the cipher, the ciphertext into the MAC, and the bytes into
	 * output[0], preceded by the point on the first piece and Base64-encoded when the output
	 * encoding ordinal is 1; outputSize is set to the bytes written.
	 */
	public final void encryptUpdate(byte[] buf, int bufOffset, int bufSize, byte[][] output, int outputOffset, TSBInteger outputSize)
	{
		byte[] encodeBuf = new byte[0];
		byte[] encryptBuf = new byte[0];

		if (bufSize == 0)
		{
			TSBInteger.assign(0).fpcDeepCopy(outputSize);
			return;
		}

		if ((output[0] != null) && (output[0].length != 0) && !TSBInteger.equal(outputSize, 0))
		{
			// The capacity left for ciphertext is outputSize minus the point length, e.g. 200 − 65
			// = 135 bytes.
			if ((FPubKey != null) && (FPubKey.length > 0))
			{
				// the first chunk is preceded by the ephemeral public key
				int encryptSize = TSBInteger.assign(TSBInteger.minus(outputSize, FPubKey == null ? 0 : FPubKey.length));
				byte[] encrypted;
				{
					byte[][] encryptRef = new byte[1][];
					ArrayHelper.initElement(encryptRef, 0);
					encryptRef[0] = (byte[]) (ArrayHelper.setLength(encryptBuf, new byte[encryptSize], false, true));
					int encryptedSize = FSymmetricCrypto.encryptUpdate(buf, bufOffset, bufSize, encryptRef, 0, encryptSize);
					encrypted = (byte[]) (ArrayHelper.setLength(encryptRef[0], new byte[encryptedSize], false, true));
				}
				// The point is kept out of the MAC; only the ciphertext is fed.
				updateMAC(encrypted, 0, encrypted == null ? 0 : encrypted.length);
				byte[] withKey = SBBufferUtils.sbConcatArrays(FPubKey, encrypted);
				byte[] encoded;
				if (FOutputEncoding.fpcOrdinal() != 1)
					encoded = SBBufferUtils.cloneArray(withKey);
				else
				{
					byte[][] encodeRef = new byte[1][];
					ArrayHelper.initElement(encodeRef, 0);
					encodeRef[0] = (byte[]) (ArrayHelper.setLength(encodeBuf, new byte[TSBInteger.assign(outputSize)], false, true));
					int[] encodedSize = { outputSize.value };
					SBEncoding.b64Encode(FOutB64Ctx, withKey, 0, withKey == null ? 0 : withKey.length, encodeRef, 0, encodedSize);
					outputSize.value = encodedSize[0];
					encoded = (byte[]) (ArrayHelper.setLength(encodeRef[0], new byte[TSBInteger.assign(outputSize)], false, true));
				}
				TSBInteger.assign(encoded == null ? 0 : encoded.length).fpcDeepCopy(outputSize);
				SBBufferUtils.sbMove(encoded, 0, output[0], outputOffset, TSBInteger.assign(outputSize));
				// Emptying FPubKey marks the point as written, so later pieces and
				// finalizeEncryption do not repeat it.
				FPubKey = new byte[0];
				{
					byte[][] encryptedRef = new byte[1][];
					ArrayHelper.initElement(encryptedRef, 0);
					encryptedRef[0] = encrypted;
					byte[][] encodedRef = new byte[1][];
					ArrayHelper.initElement(encodedRef, 0);
					encodedRef[0] = encoded;
					SBUtils.releaseArrays(encryptedRef, encodedRef);
				}
				return;
			}

			// Binary output after the first piece: ciphertext goes straight into output[0], and
			// the MAC reads it back from there.
			if (FOutputEncoding.fpcOrdinal() != 1)
			{
				byte[][] outRef = new byte[1][];
				ArrayHelper.initElement(outRef, 0);
				outRef[0] = output[0];
				int encryptedSize = FSymmetricCrypto.encryptUpdate(buf, bufOffset, bufSize, outRef, outputOffset, TSBInteger.assign(outputSize));
				output[0] = outRef[0];
				TSBInteger.assign(encryptedSize).fpcDeepCopy(outputSize);
				updateMAC(output[0], outputOffset, TSBInteger.assign(outputSize));
				return;
			}

			// Base64 output after the first piece: the ciphertext is built in a scratch buffer,
			// MACed, and then encoded into output[0] at outputOffset.
			int encryptSize = TSBInteger.assign(outputSize);
			byte[] encrypted;
			{
				byte[][] encryptRef = new byte[1][];
				ArrayHelper.initElement(encryptRef, 0);
				encryptRef[0] = (byte[]) (ArrayHelper.setLength(encryptBuf, new byte[encryptSize], false, true));
				int encryptedSize = FSymmetricCrypto.encryptUpdate(buf, bufOffset, bufSize, encryptRef, 0, encryptSize);
				encrypted = (byte[]) (ArrayHelper.setLength(encryptRef[0], new byte[encryptedSize], false, true));
			}
			updateMAC(encrypted, 0, encrypted == null ? 0 : encrypted.length);
			{
				byte[][] outRef = new byte[1][];
				ArrayHelper.initElement(outRef, 0);
				outRef[0] = output[0];
				int[] encodedSize = { outputSize.value };
				SBEncoding.b64Encode(FOutB64Ctx, encrypted, 0, encrypted == null ? 0 : encrypted.length, outRef, outputOffset, encodedSize);
				output[0] = outRef[0];
				outputSize.value = encodedSize[0];
			}
			return;
		}

		// Size query: the cipher's own estimate (output size 0) plus any unwritten point, scaled
		// for Base64 and reported as at least 1.
		int estimated;
		{
			byte[][] outRef = new byte[1][];
			ArrayHelper.initElement(outRef, 0);
			outRef[0] = output[0];
			estimated = FSymmetricCrypto.encryptUpdate(buf, bufOffset, bufSize, outRef, outputOffset, 0);
			output[0] = outRef[0];
		}
		estimated = estimated + (FPubKey == null ? 0 : FPubKey.length);

		if (estimated != 0)
		{
			if (FOutputEncoding.fpcOrdinal() == 1)
				estimated = (((estimated + 2) / 3) * 4);
			TSBInteger.assign(estimated).fpcDeepCopy(outputSize);
		}
		else
			TSBInteger.assign(1).fpcDeepCopy(outputSize);
	}

	/**
	 * Emits what is still unwritten: the point if no data piece carried it, the cipher's final
	 * block, and the tag. A non-zero outputSize writes these bytes; a zero outputSize returns the
	 * needed size instead. Afterwards the cipher is released, so each message needs a new
	 * initializeEncryption.
	 */
	public void finalizeEncryption(byte[][] output, int outputOffset, TSBInteger outputSize)
	{
		byte[] inbuf = new byte[0];
		byte[] mac = new byte[0];
		byte[] retval = new byte[0];

		if (!(TSBInteger.equal(outputSize, 0)))
		{
			int localOutputSize;
			// Tag space comes off the top, and a capacity below FTagSize fails with "Buffer too
			// small"; e.g. outputSize 48 with a 32-byte tag leaves 16 bytes for the final block.
			localOutputSize = TSBInteger.assign(TSBInteger.minus(outputSize, FTagSize));

			if (localOutputSize < 0)
				throw new EElECIESCryptoError(88080, "Buffer too small");

			inbuf = (byte[]) (ArrayHelper.setLength(inbuf, new byte[localOutputSize], false, true));

			byte[] outbuf;
			{
				byte[][] inbufRef = new byte[1][];
				ArrayHelper.initElement(inbufRef, 0);
				inbufRef[0] = inbuf;
				int finalSize = FSymmetricCrypto.finalizeEncryption(inbufRef, 0, localOutputSize);
				outbuf = (byte[]) (ArrayHelper.setLength(inbufRef[0], new byte[finalSize], false, true));
			}

			try
			{
				// The final ciphertext block is MACed before the tag is computed, so the tag
				// covers all ciphertext.
				updateMAC(outbuf, 0, outbuf == null ? 0 : outbuf.length);

				mac = finalizeMAC();
				// FPubKey is empty here unless no data piece was written, so the message is
				// usually just the final block followed by the tag.
				byte[] message = SBBufferUtils.sbConcatArrays(FPubKey, outbuf, mac);

				if (FOutputEncoding.fpcOrdinal() != 1)
					retval = SBBufferUtils.cloneArray(message);
				else
				{
					retval = (byte[]) (ArrayHelper.setLength(retval, new byte[TSBInteger.assign(outputSize)], false, true));

					int outLen = TSBInteger.assign(outputSize);
					{
						byte[][] retvalRef = new byte[1][];
						ArrayHelper.initElement(retvalRef, 0);
						retvalRef[0] = retval;
						int[] encodedSize = { outLen };
						SBEncoding.b64Encode(FOutB64Ctx, message, 0, message == null ? 0 : message.length, retvalRef, 0, encodedSize);
						retval = retvalRef[0];
						outLen = encodedSize[0];
					}

					// outputSize shrinks to the space left after the encoded bytes so the
					// encoder's closing characters fit behind them; the two lengths are added back
					// afterwards.
					TSBInteger.minus(outputSize, outLen).fpcDeepCopy(outputSize);

					{
						byte[][] retvalRef = new byte[1][];
						ArrayHelper.initElement(retvalRef, 0);
						retvalRef[0] = retval;
						int[] finalSize = { outputSize.value };
						SBEncoding.b64FinalizeEncoding(FOutB64Ctx, retvalRef, outLen, finalSize);
						retval = retvalRef[0];
						outputSize.value = finalSize[0];
					}

					TSBInteger.plus(outputSize, outLen).fpcDeepCopy(outputSize);

					retval = (byte[]) (ArrayHelper.setLength(retval, new byte[TSBInteger.assign(outputSize)], false, true));
				}

				TSBInteger.assign(retval == null ? 0 : retval.length).fpcDeepCopy(outputSize);
				SBBufferUtils.sbMove(retval, 0, output[0], outputOffset, TSBInteger.assign(outputSize));
			}
			finally
			{
				{
					Object[] cryptoRef = { FSymmetricCrypto };
					SBUtils.freeAndNil(cryptoRef);
					FSymmetricCrypto = (TElSymmetricCrypto) (cryptoRef[0]);
				}

				{
					byte[][] outbufRef = new byte[1][];
					ArrayHelper.initElement(outbufRef, 0);
					outbufRef[0] = outbuf;
					byte[][] macRef = new byte[1][];
					ArrayHelper.initElement(macRef, 0);
					macRef[0] = mac;
					byte[][] retvalRef = new byte[1][];
					ArrayHelper.initElement(retvalRef, 0);
					retvalRef[0] = retval;
					SBUtils.releaseArrays(outbufRef, macRef, retvalRef);
				}
			}
		}
		else
		{
			{
				// Size query: the cipher's final size plus the point length plus the tag. For
				// Base64 this becomes 4 characters per started 3 bytes, plus 4 spare characters
				// and the EOL length when a trailing EOL is on; e.g. 16 + 0 + 32 = 48 gives 64 + 4
				// = 68.
				byte[][] inbufRef = new byte[1][];
				ArrayHelper.initElement(inbufRef, 0);
				inbufRef[0] = inbuf;
				TSBInteger.assign(FSymmetricCrypto.finalizeEncryption(inbufRef, 0, TSBInteger.assign(outputSize))).fpcDeepCopy(outputSize);
			}

			TSBInteger.plus(TSBInteger.plus(outputSize, FPubKey == null ? 0 : FPubKey.length), FTagSize).fpcDeepCopy(outputSize);

			if (FOutputEncoding.fpcOrdinal() == 1)
			{
				TSBInteger.assign((((outputSize.value + 2) / 3) * 4) + 4).fpcDeepCopy(outputSize);

				if (FOutB64Ctx.TrailingEol)
					TSBInteger.plus(outputSize, FOutB64Ctx.EOLSize).fpcDeepCopy(outputSize);
			}
		}
	}

	public boolean getBouncyCastleCompatible()
	{
		return FBCCompatible;
	}

	public TElCustomCryptoProvider getCryptoProvider()
	{
		return FCryptoProvider;
	}

	public TElCustomCryptoProviderManager getCryptoProviderManager()
	{
		return FCryptoProviderManager;
	}

	public int getEncryptionAlgorithm()
	{
		return FEncAlgorithm;
	}

	public int getHashAlgorithm()
	{
		return FHashAlgorithm;
	}

	public byte[] getIV()
	{
		return FIV;
	}

	public TSBSymmetricCryptoEncoding getInputEncoding()
	{
		return FInputEncoding;
	}

	public TSBECIESKDFInterpretation getKDFInterpretation()
	{
		return FKDFInterpretation;
	}

	public byte[] getKDFOptionalInfo()
	{
		return FKDFOptionalInfo;
	}

	public TSBECIESKDFType getKDFType()
	{
		return FKDFType;
	}

	public TSBECIESKAType getKeyAgreementType()
	{
		return FKAType;
	}

	public TElECKeyMaterial getKeyMaterial()
	{
		return FKeyMaterial;
	}

	public int getMACAlgorithm()
	{
		return FMACAlgorithm;
	}

	public int getMACKeySize()
	{
		return FMACKeySize;
	}

	public byte[] getMACOptionalInfo()
	{
		return FMACOptionalInfo;
	}

	public TSBProgressEvent getOnProgress()
	{
		TSBProgressEvent _prop = new TSBProgressEvent();
		FOnProgress.fpcDeepCopy(_prop);
		return _prop;
	}

	public TSBSymmetricCryptoEncoding getOutputEncoding()
	{
		return FOutputEncoding;
	}

	public TSBSymmetricCipherPadding getPadding()
	{
		return FPadding;
	}

	public int getTagSize()
	{
		return FTagSize;
	}

	public boolean getUseCofactor()
	{
		return FUseCofactor;
	}

	public void setBouncyCastleCompatible(boolean value)
	{
		FBCCompatible = value;
	}

	public void setCryptoProvider(TElCustomCryptoProvider value)
	{
		FCryptoProvider = value;
	}

	public void setCryptoProviderManager(TElCustomCryptoProviderManager value)
	{
		FCryptoProviderManager = value;
	}

	public final void setIV(byte[] value)
	{
		// An empty value selects the zero-filled IV in both initialize paths; a non-empty value
		// must equal the cipher block length or initialization fails.
		FIV = SBBufferUtils.cloneArray(value);
	}

	public void setInputEncoding(TSBSymmetricCryptoEncoding value)
	{
		FInputEncoding = value;
	}

	public void setKDFInterpretation(TSBECIESKDFInterpretation value)
	{
		FKDFInterpretation = value;
	}

	public final void setKDFOptionalInfo(byte[] value)
	{
		FKDFOptionalInfo = SBBufferUtils.cloneArray(value);
	}

	public void setKDFType(TSBECIESKDFType value)
	{
		FKDFType = value;
	}

	public void setKeyAgreementType(TSBECIESKAType value)
	{
		FKAType = value;
	}

	public final void setKeyMaterial(TElECKeyMaterial value)
	{
		// Stored by reference. Encryption needs its public point, decryption its private scalar D,
		// and both need its curve.
		FKeyMaterial = value;
	}

	public void setMACKeySize(int value)
	{
		// Changes only the HMAC key length cut from the KDF output; the tag size stays as the
		// constructor set it.
		FMACKeySize = value;
	}

	public final void setMACOptionalInfo(byte[] value)
	{
		FMACOptionalInfo = SBBufferUtils.cloneArray(value);
	}

	public void setOnProgress(TSBProgressEvent value)
	{
		value.fpcDeepCopy(FOnProgress);
	}

	public void setOutputEncoding(TSBSymmetricCryptoEncoding value)
	{
		FOutputEncoding = value;
	}

	public void setPadding(TSBSymmetricCipherPadding value)
	{
		FPadding = value;
	}

	public void setUseCofactor(boolean value)
	{
		FUseCofactor = value;
	}

	static {
		{
             // The helper it calls is empty, so class initialization does nothing further.
             fpc_init_typed_consts_helper();
        }
    } ;

	public static  void fpc_init_typed_consts_helper() {
	}

	/**
	 * Reads the bytes as a non-negative big-endian number. Null counts as zero, so a missing
	 * parameter fails the range checks in isPointOnCurve rather than throwing.
	 */
	private static BigInteger toUnsigned(byte[] v)
	{
		return new BigInteger(1, v == null ? new byte[0] : v);
	}

	/**
	 * Reduces a bit polynomial modulo f by XORing shifted copies of f until the degree is below m.
	 * E.g. with f = 1011 (binary, m = 3) and v = 10000: v ^ (f << 1) = 00110, so x⁴ reduces to x²
	 * + x.
	 */
	private static BigInteger gf2Reduce(BigInteger v, BigInteger f)
	{
		int m = f.bitLength() - 1;
		while (v.bitLength() > m)
			v = v.xor(f.shiftLeft(v.bitLength() - 1 - m));
		return v;
	}

	/**
	 * Multiplies two bit polynomials modulo f by shift-and-XOR, from y's top bit down, reducing
	 * whenever bit m is set. x must already be reduced. E.g. with f = 1011, x = 110 and y = 10: r
	 * becomes 110, then 1100 ^ 1011 = 0111, i.e. x² + x + 1.
	 */
	private static BigInteger gf2Mul(BigInteger x, BigInteger y, BigInteger f)
	{
		int m = f.bitLength() - 1;
		BigInteger r = BigInteger.ZERO;
		for (int i = y.bitLength() - 1; i >= 0; i--)
		{
			r = r.shiftLeft(1);
			if (r.testBit(m))
				r = r.xor(f);
			if (y.testBit(i))
				r = r.xor(x);
		}
		return r;
	}

	// checks that (x, y) satisfies the curve equation over the given field
	private static boolean isPointOnCurve(int fieldType, byte[] p, byte[] a, byte[] b, byte[] x, byte[] y)
	{
		// Both sides of the curve equation are computed here with BigInteger, separately from the
		// routines keyAgreement uses for the multiplication.
		BigInteger bp = toUnsigned(p);
		BigInteger ba = toUnsigned(a);
		BigInteger bb = toUnsigned(b);
		BigInteger bx = toUnsigned(x);
		BigInteger by = toUnsigned(y);

		// Field type 24577: the coordinates must lie in [0, p) and satisfy y² ≡ x³ + a·x + b (mod
		// p). E.g. p = 17, a = 2, b = 2, point (5, 1): 1 ≡ 125 + 10 + 2 = 137 ≡ 1.
		if (fieldType == 24577)
		{
			if (bp.signum() <= 0 || bx.compareTo(bp) >= 0 || by.compareTo(bp) >= 0)
				return false;
			BigInteger lhs = by.multiply(by).mod(bp);
			BigInteger rhs = bx.multiply(bx).add(ba).multiply(bx).add(bb).mod(bp);
			return lhs.equals(rhs);
		}

		// Field type 24578: p is read as a polynomial of degree m, the coordinates must fit in m
		// bits, and y² + x·y = x³ + a·x² + b must hold, with addition as XOR.
		if (fieldType == 24578)
		{
			int m = bp.bitLength() - 1;
			if (m <= 0 || bx.bitLength() > m || by.bitLength() > m)
				return false;
			ba = gf2Reduce(ba, bp);
			bb = gf2Reduce(bb, bp);
			BigInteger lhs = gf2Mul(by, by, bp).xor(gf2Mul(bx, by, bp));
			BigInteger xx = gf2Mul(bx, bx, bp);
			BigInteger rhs = gf2Mul(xx, bx, bp).xor(gf2Mul(ba, xx, bp)).xor(bb);
			return lhs.equals(rhs);
		}

		// Any other field type is accepted without a check.
		return true;
	}

	// throws any throwable without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
	{
		// The cast to T is unchecked and erased, so no check happens at run time and any
		// throwable, checked or not, leaves unchanged. The RuntimeException return type lets
		// callers write "throw rethrow(e)", so the compiler treats that branch as ending.
		throw (T) thrown;
	}

}
