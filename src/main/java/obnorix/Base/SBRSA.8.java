package obnorix.Base;

import support.ArrayHelper;
import app.crypto.support.DestructibleObject;

import app.signing.TaggedFields;

/**
 * Implements the RSA algorithm.
 * The RSA public-key cryptosystem.
 */

public final class SBRSA {
	static byte[] generateZeroTagContent;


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
			int privExpLen = numLen;
			int pubExpLen = 4;
			// Worst-case size of the encoded key: four number-length fields, the half-length
			// value, plus fixed overhead. A 2048-bit key gives 256*4 + 129 + 12 + 24 + 33 = 1222
			// bytes.
			int pKeyLen = (numLen * 4) + ((keySize >>> 4) + 1)  + 12 + 24 + 33;

			// If any of the buffers submitted by user isn't large enough
			if ( (numLen > modulusSize[0]) || (numLen > privateExponentSize[0]) || (pubExpLen > publicExponentSize[0]) || (pKeyLen > generatedKeyBufferSize[0]) )
			{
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
					// keySize >>> 6 gives 32 for a 2048-bit key. That is half of keySize counted
					// in the 4-byte units used with lLength below. Both primes share the same
					// copied progress callback.
					SBMath.lGenPrime(pp, (keySize >>> 6), true, progressCopy, destructible, true);
					SBMath.lGenPrime(qq, (keySize >>> 6), true, progressCopy, destructible, true);
				} 
				catch (Exception ee)
				{
					// A true result from the handler rethrows. Otherwise a failed prime generation
					// returns false, and the finally blocks still destroy every TLInt.
					if (SBBaseClasses.defaultExceptionHandler(ee, "")) // handler returns true
							throw ee;
					result = false;
					return result;
				}
				ref = new TLInt[]{pq};
				SBMath.lMult(pp, qq, ref);
				pq = ref[0];
				ref = new TLInt[]{p1};
				SBMath.lSub(pp, phi, ref);
				p1 = ref[0];
				ref = new TLInt[]{q1};
				SBMath.lSub(qq, phi, ref);
				q1 = ref[0];
				ref = new TLInt[]{phi};
				SBMath.lMult(p1, q1, ref);
				phi = ref[0];
				ref = new TLInt[]{e};
				SBMath.lInit(ref, "00010001");
				e = ref[0];
				ref = new TLInt[]{gcd};
				ref2 = new TLInt[]{d};
				// d is taken from the same lgcd call that also yields gcd of e and phi.
				SBMath.lgcd(e, phi, ref, ref2);
				gcd = ref[0];
				d = ref2[0];

				bytesRef = new byte[][]{modulusQ[0]};
				sizeRef = new int[]{modulusSize[0]};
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

				// Trims each output array to the size lIntToPointerTrunc reported, so callers get
				// exactly modulusSize, publicExponentSize and privateExponentSize bytes.
				modulusQ[0] = (byte[])ArrayHelper.resize(modulusQ[0], new byte[modulusSize[0]], false, true);
				publicExponentQ[0] = (byte[])ArrayHelper.resize(publicExponentQ[0], new byte[publicExponentSize[0]], false, true);
				privateExponentQ[0] = (byte[])ArrayHelper.resize(privateExponentQ[0], new byte[privateExponentSize[0]], false, true);

				tag = TElASN1ConstrainedTag.createInstance();
				try
				{
					// 48 is the ASN.1 SEQUENCE tag and 2 is INTEGER. The fields are added in
					// PKCS#1 private-key order: version, n, e, d, p, q, d mod (p-1), d mod (q-1),
					// and the coefficient.
					tag.setTagId((byte)48);

					TElASN1SimpleTag field1 = (TElASN1SimpleTag)tag.getField(tag.addField(false));
					field1.setTagId((byte)2);
					field1.setContent(generateZeroTagContent);

					TElASN1SimpleTag field2 = (TElASN1SimpleTag)tag.getField(tag.addField(false));
					field2.setTagId((byte)2);
					modulus = modulusQ[0];
					// ASN.1 INTEGERs are two's complement, so a first byte of 128 or more would
					// read as negative and needs a 0x00 prefix. This reads modulus[0], so the
					// modulus must be at least one byte long.
					if ((modulus[0] & 0xFF) < 128)
					{
						val = SBBufferUtils.newByteArray(modulus != null ? modulus.length : 0);
						SBBufferUtils.sbMove(modulus, 0, val, 0, modulus != null ? modulus.length : 0);
					}
					else
					{
						val = (byte[])ArrayHelper.resize(val, new byte[(modulus != null ? modulus.length : 0) + 1], false, true);
						val[0] = 0;
						SBBufferUtils.sbMove(modulus, 0, val, 1, modulus != null ? modulus.length : 0);
					}
					field2.setContent(SBBufferUtils.cloneArray(val));


					TElASN1SimpleTag field3 = (TElASN1SimpleTag)tag.getField(tag.addField(false));
					field3.setTagId((byte)2);
					publicExponent = publicExponentQ[0];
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
					bufSize = (int)(4 * SBMath.lLength(pp));
					buf = SBBufferUtils.newByteArray(bufSize);
					bufRef = new byte[][]{buf};
					SBMath.lIntToPointer(pp, bufRef, new int[]{bufSize});
					buf = bufRef[0];
					// Same sign rule for the untrimmed buffer. The bytes shift right by one and a
					// zero goes in front, e.g. 0x80 0x01 becomes 0x00 0x80 0x01.
					if ((buf[0] & 0xFF) >= 128)
					{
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

					// e is no longer needed as the public exponent, since it was already written
					// into field3. It is reused to hold d mod (p-1).
					ref = new TLInt[]{e};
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
					// e is reused again, here for d mod (q-1), after field7 took its content.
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
					// This has the same call shape as the one that produced d from e and phi. Here
					// the second output, held in e, is the coefficient for q and p.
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
					// The result of the whole call is whether the SEQUENCE fit into the caller's
					// buffer. generatedKeyBufferSize is in/out as for the other outputs, and the
					// buffer holds private key material.
					result = tag.saveToBuffer(bytesRef, sizeRef);
					generatedKeyBufferQ[0] = bytesRef[0];
					generatedKeyBufferSize[0] = sizeRef[0];
				}
				finally
				{
					// The tag is freed whether or not encoding succeeded.
					Object[] tagRef = {tag};
					SBUtils.freeAndNil(tagRef);
					tag = (TElASN1ConstrainedTag)tagRef[0];
				}
			}
			finally
			{
				// Each TLInt is created before this try, so all nine can be destroyed here on
				// every path, including the early return after a failed prime generation.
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
			// Every throwable, checked ones included, leaves through rethrow$.
			throw rethrow$(thrown);
		}
	}

	/**
	 * Encodes a SEQUENCE holding only a zero version, n, e and d, without the prime and CRT fields
	 * that generate writes. pKeyQ and pKeySize are in/out like the generate outputs.
	 */
	public static final boolean encodePrivateKey(byte[] n, byte[] e, byte[] d, byte[][] pKeyQ, int[] pKeySize)
	{
		TElASN1ConstrainedTag aTag = TElASN1ConstrainedTag.createInstance();
		TElASN1SimpleTag field1 = (TElASN1SimpleTag)TaggedFields.addTaggedField(aTag, (byte)48, false);
		field1.setTagId((byte)2);
		byte[] zeroArray = SBBufferUtils.getByteArrayFromByte((byte)(0));
		field1.setContent(zeroArray);
		SBUtils.releaseArray(new byte[][]{zeroArray});
		try
		{
			// creating modulus
			TElASN1SimpleTag modulus = (TElASN1SimpleTag)aTag.getField(aTag.addField(false));
			SBASN1Tree.asymWriteInteger(modulus, n);
			TElASN1SimpleTag publicExponent = (TElASN1SimpleTag)aTag.getField(aTag.addField(false));
			SBASN1Tree.asymWriteInteger(publicExponent, e);
			TElASN1SimpleTag privateExponent = (TElASN1SimpleTag)aTag.getField(aTag.addField(false));
			SBASN1Tree.asymWriteInteger(privateExponent, d);

			// The single-element holders let saveToBuffer replace the array and report its size,
			// and both are copied back to the caller.
			byte[][] keyRef = {pKeyQ[0]};
			int[] keySizeRef = {pKeySize[0]};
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


}
