/*
 * Provides DSA signing and verification as a streaming operation on top of
 * TElBuiltInPublicKeyCrypto, and can also convert signatures between (r, s) parts and their
 * encoded form. A caller runs signInit or verifyInit, then any number of update calls, then
 * signFinal or verifyFinal. Unless FInputIsHash is set, the init call creates FHashFunction, the
 * update calls feed it, and the final call finishes and frees it; otherwise the input bytes
 * collect in FSpool and are used as the hash directly. verifyInit keeps its own copy of the
 * signature in FSignature for verifyFinal. The static create methods reach the matching
 * create__fpcvirtualclassmethod__ through an invoker object bound to the class that is passed in.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public class TElBuiltInDSAPublicKeyCrypto extends TElBuiltInPublicKeyCrypto
{
	/**
	 * Created by signInit or verifyInit only when FInputIsHash is false, and freed and set to null
	 * by Destroy or by the final call that consumes it.
	 */
	protected TElBuiltInHashFunction FHashFunction;
	/**
	 * Copy of the encoded signature taken by verifyInit; verifyFinal returns 1 at once when it is
	 * null or empty.
	 */
	protected byte[] FSignature;
	/**
	 * Holds raw input while FInputIsHash is true; the init calls reset it to an empty array and
	 * the update calls append to it.
	 */
	protected byte[] FSpool;
	/**
	 * Object identifier chosen by the constructor; the int and byte[] constructors throw when it
	 * cannot be resolved or is not accepted.
	 */
	protected byte[] FOID;

	/**
	 * Runs the helper once at class load; in this class the helper body is empty.
	 */
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	public TElBuiltInDSAPublicKeyCrypto()
	{
		// The no-argument constructor does no support check and always uses the plain DSA
		// identifier.
		FOID = TByteArrayConst.assign_2(SBConstants.SB_OID_DSA);
	}
	

	public static TElBuiltInDSAPublicKeyCrypto create(Class type)
	{
		// An empty invoker receives, via fpcDeepCopy, a copy of one bound to the given class and
		// to the one-argument create__fpcvirtualclassmethod__; invoke then builds the instance.
		CreateNoArgInvoker invoker = new CreateNoArgInvoker();
			(new CreateNoArgInvoker(type, "create__fpcvirtualclassmethod__", new Class[] {java.lang.Class.class})).fpcDeepCopy(invoker);
		return invoker.invoke();
	}

	public static TElBuiltInDSAPublicKeyCrypto create__fpcvirtualclassmethod__(Class type)
	{
		return new TElBuiltInDSAPublicKeyCrypto();
	}

	/**
	 * Forwards to the base class, passing the class it was given.
	 */
	public static boolean isAlgorithmSupported(Class type, int Algorithm)
	{
		return TElBuiltInPublicKeyCrypto.isAlgorithmSupported(type, Algorithm);
	}
	
	public TElBuiltInDSAPublicKeyCrypto(int Algorithm)
	{		
		// Starts empty so that an unsupported Algorithm, or one with no known identifier, ends in
		// the exception below.
		FOID = SBUtils.emptyArray();
		if (isAlgorithmSupported(getClass(), Algorithm))
		{
			// The public-key-algorithm table is tried first; the signature-algorithm table is the
			// fallback when that yields null or an empty array.
			FOID = SBConstants.getOIDByPKAlgorithm(Algorithm);
			if (FOID == null || FOID.length == 0)
				FOID = SBConstants.getOIDBySigAlgorithm(Algorithm);
		}

		// An identifier still equal to the empty array means neither lookup succeeded, and the
		// constructor fails with code 88081.
		if (SBBufferUtils.compareContent(FOID, SBUtils.emptyArray()))
			throw new EElBuiltInCryptoProviderError(88081, "Unsupported algorithm (%d)", Algorithm);
	}
	
	/**
	 * Works like the no-argument create, but binds the (Class, int) overload and passes Algorithm
	 * through.
	 */
	public static TElBuiltInDSAPublicKeyCrypto create(Class type, int Algorithm)
	{
		CreateIntInvoker invoker = new CreateIntInvoker();
			(new CreateIntInvoker(type, "create__fpcvirtualclassmethod__", new Class[] {java.lang.Class.class, int.class})).fpcDeepCopy(invoker);
		return invoker.invoke(Algorithm);
	}

	public static TElBuiltInDSAPublicKeyCrypto create__fpcvirtualclassmethod__(Class type, int Algorithm)
	{
		return new TElBuiltInDSAPublicKeyCrypto(Algorithm);
	}

	public static boolean isAlgorithmSupported(Class type, byte[] OID)
	{
		return TElBuiltInPublicKeyCrypto.isAlgorithmSupported(type, OID);
	}
	
	public TElBuiltInDSAPublicKeyCrypto(byte[] OID)
	{
		// FOID is assigned before the check, so it holds the caller's array even if the
		// constructor then throws.
		FOID = OID;
		if (!isAlgorithmSupported(getClass(), OID))
			throw new EElBuiltInCryptoProviderError(88081, "Unsupported algorithm (%s)", SBStrUtils.oidToStr(OID));
	}
	

	/**
	 * Works like the no-argument create, but binds the (Class, byte[]) overload and passes OID
	 * through.
	 */
	public static TElBuiltInDSAPublicKeyCrypto create(Class type, byte[] OID)
	{
		CreateByteArrayInvoker invoker = new CreateByteArrayInvoker();
			(new CreateByteArrayInvoker(type, "create__fpcvirtualclassmethod__", new Class[] {java.lang.Class.class, byte[].class})).fpcDeepCopy(invoker);
		return invoker.invoke(OID);
	}

	public static TElBuiltInDSAPublicKeyCrypto create__fpcvirtualclassmethod__(Class type, byte[] OID)
	{
		return new TElBuiltInDSAPublicKeyCrypto(OID);
	}



	public static void fpc_init_typed_consts_helper()
	{
	}

	/**
	 * Forwards to the base class; the class-specific text is in
	 * getDescription__fpcvirtualclassmethod__.
	 */
	public static String getDescription(Class type)
	{
		return TElBuiltInPublicKeyCrypto.getDescription(type);
	}

	public static String getDescription__fpcvirtualclassmethod__(Class type)
	{
		return "Implements DSA signing functionality";
	}

	/**
	 * Forwards to the base class; the class-specific name is in getName__fpcvirtualclassmethod__.
	 */
	public static String getName(Class type)
	{
		return TElBuiltInPublicKeyCrypto.getName(type);
	}

	public static String getName__fpcvirtualclassmethod__(Class type)
	{
		return "DSA";
	}

	public static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class type, int Algorithm)
	{
		// XOR with 0x80000000 on both sides does not change an equality test, so only Algorithm
		// values 4 and 5 are accepted.
		return (0x80000000 ^ Algorithm) == (0x80000000 ^ 4) || (0x80000000 ^ Algorithm) == (0x80000000 ^ 5);
	}
	
	public static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class type, byte[] OID)
	{
		// Only the two DSA identifiers are accepted, compared by content rather than by reference.
		return SBBufferUtils.compareContent(OID, SBConstants.SB_OID_DSA) || SBBufferUtils.compareContent(OID, SBConstants.SB_OID_DSA_SHA1);
	}


	public void Destroy()
	{		
		// freeAndNil takes a one-element array so that it can clear the reference; the result is
		// written back, which leaves the field as freeAndNil left it.
		if (FHashFunction != null)
		{
			Object[] copy0 = new Object[1];
			copy0[0] = FHashFunction;
			SBUtils.freeAndNil(copy0);
			FHashFunction = (TElBuiltInHashFunction) copy0[0];
		}
		super.Destroy();
	}

	/**
	 * rSize and sSize are in/out: on entry they give the room in r and s, and on exit they hold
	 * the sizes the decoder reported.
	 */
	public final void decodeSignature(byte[] signature, int offset, int size, byte[][] r, int r_pos, int[] rSize, byte[][] s, int s_pos, int[] sSize)
	{
		byte[] sig = new byte[0];
		byte[] tmpR = new byte[0];
		byte[] tmpS;
		tmpS = new byte[0];	
		try
		{
			// Decodes a private copy of the requested slice, so the caller's array is not handed
			// to the decoder.
			sig = SBBufferUtils.cloneArray(signature, offset, size);
			int nrSize = rSize[0];
			// Temporary buffers are sized to the caller's stated capacities before the decoder may
			// resize them.
			tmpR = (byte[]) ArrayHelper.resizeArray(tmpR, new byte[nrSize], false, true);
			int nsSize = sSize[0];
			tmpS = (byte[]) ArrayHelper.resizeArray(tmpS, new byte[nsSize], false, true);
			byte[][] r_ref = new byte[1][];
			ArrayHelper.initElements(r_ref, 0);
			r_ref[0] = tmpR;
			byte[][] s_ref = new byte[1][];
			ArrayHelper.initElements(s_ref, 0);
			s_ref[0] = tmpS;
			int[] rSize_ref = new int[1];
			rSize_ref[0] = nrSize;
			int[] sSize_ref = new int[1];
			sSize_ref[0] = nsSize;
			SBDSA.decodeSignature(sig, r_ref, rSize_ref, s_ref, sSize_ref);
			tmpR = r_ref[0];
			nrSize = rSize_ref[0];
			tmpS = s_ref[0];
			nsSize = sSize_ref[0];
			// Bytes are copied out only when both capacities fit, so a call with too little room,
			// for example zero, just reports the needed sizes, which the caller can use to retry.
			if (rSize[0] >= nrSize && sSize[0] >= nsSize)
			{
				SBBufferUtils.sbMove(tmpR, 0, r[0], r_pos, nrSize);
				SBBufferUtils.sbMove(tmpS, 0, s[0], s_pos, nsSize);
			}
			rSize[0] = nrSize;
			sSize[0] = nsSize;
		}
		finally
		{
			// Runs even when decoding throws, releasing the temporary parts and the cloned input.
			byte[][] r_ref = new byte[1][];
			ArrayHelper.initElements(r_ref, 0);
			r_ref[0] = tmpR;
			SBUtils.releaseArray(r_ref);
			byte[][] s_ref = new byte[1][];
			ArrayHelper.initElements(s_ref, 0);
			s_ref[0] = tmpS;
			SBUtils.releaseArray(s_ref);
			byte[][] sig_ref = new byte[1][];
			ArrayHelper.initElements(sig_ref, 0);
			sig_ref[0] = sig;
			SBUtils.releaseArray(sig_ref);
		}
	}

	/**
	 * outSize is in/out in the same way as in decodeSignature: the encoded bytes are copied only
	 * if the stated room suffices, and the needed size is always written back.
	 */
	public final void encodeSignature(byte[] r, int r_pos, int rSize, byte[] s, int s_pos, int sSize, byte[][] out, int out_pos, int[] outSize)
	{
		byte[] tmpR = new byte[0];
		byte[] tmpS = new byte[0];
		byte[] sig = new byte[0];
		try
		{
			// r and s are cloned from their offsets so that the encoder sees arrays that start at
			// zero.
			tmpR = SBBufferUtils.cloneArray(r, r_pos, rSize);
			tmpS = SBBufferUtils.cloneArray(s, s_pos, sSize);
			int usSize = outSize[0];
			sig = (byte[]) ArrayHelper.resizeArray(sig, new byte[usSize], false, true);
			int[] usSize_ref = new int[1];
			usSize_ref[0] = usSize;
			byte[][] sig_ref = new byte[1][];
			ArrayHelper.initElements(sig_ref, 0);
			sig_ref[0] = sig;
			SBDSA.encodeSignature(tmpR, tmpS, sig_ref, usSize_ref);
			sig = sig_ref[0];
			usSize = usSize_ref[0];
			if (outSize[0] >= usSize)
				SBBufferUtils.sbMove(sig, 0, out[0], out_pos, usSize);
			outSize[0] = usSize;
		}
		finally
		{
			byte[][] r_ref = new byte[1][];
			ArrayHelper.initElements(r_ref, 0);
			r_ref[0] = tmpR;
			SBUtils.releaseArray(r_ref);
			byte[][] s_ref = new byte[1][];
			ArrayHelper.initElements(s_ref, 0);
			s_ref[0] = tmpS;
			SBUtils.releaseArray(s_ref);
			byte[][] sig_ref = new byte[1][];
			ArrayHelper.initElements(sig_ref, 0);
			sig_ref[0] = sig;
			SBUtils.releaseArray(sig_ref);
		}
	}

	public long estimateOutputSize(byte[] input, long offset, long inputSize, TSBBuiltInPublicKeyOperation operation)
	{
		// Adding 0x80000000 to both sides turns this into an unsigned comparison, so ordinals 0
		// and 1, and also ordinal 4, are rejected.
		if ((0x80000000 ^ operation.fpcOrdinal()) < (0x80000000 ^ 2) || operation.fpcOrdinal() == 4)
			throw new EElBuiltInCryptoProviderError(88067, "Unsupported operation");
		// Ordinal 2 needs secret key material; other accepted ordinals do not check it.
		if (operation.fpcOrdinal() == 2 && !this.FKeyMaterial.getIsSecret())
			throw new EElBuiltInCryptoProviderError(88070, "Bad key material");
		long r = 0;

		// Reads the key's Q bit length, passing 160 as the default value.
		int qBits = SBCryptoProvUtils.getIntegerPropFromBuffer(this.FKeyMaterial.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_DSA_QBITS), null), 160 );
		// Two integers of qBits/8 bytes each; for 160 bits this gives 20 * 2 = 40 bytes.
		r = (qBits >>> 3) << 1; 
		
		// Adds a fixed 16 bytes of room for encoding, so 160-bit Q gives an estimate of 56.
		r += (2 << 3); 

		return r;
	}

	public boolean getSupportsEncryption()
	{
		return false;
	}

	public boolean getSupportsSigning()
	{
		return true;
	}

	/**
	 * Returns 32767 when there is no key material; otherwise the hash is looked up from the key's
	 * hash-algorithm property, with 28929 used when that lookup returns 32767.
	 */
	public final int getUsedHashFunction()
	{
		int r = 32767;

		if (this.FKeyMaterial != null)
		{
			r = SBConstants.getHashAlgorithmByOID(this.FKeyMaterial.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_HASH_ALGORITHM), SBUtils.emptyArray()));
			if (r == 32767)
				r = 28929;
		}

		return r;
	}

	public void reset()
	{
		super.reset();
		// Clears the hash-input mode after the base reset, so the next operation hashes its input
		// again unless the flag is set once more.
		this.FInputIsHash = false;
	}

	public void setKeyMaterial(TElCustomCryptoKey Value)
	{
		// Accepts only keys whose algorithm code is 29698; anything else fails with 88070 and the
		// current key is kept.
		if (Value.getAlgorithm() != 29698)
			throw new EElBuiltInCryptoProviderError(88070, "Bad key material");
		FKeyMaterial = Value;
	}

	public void signFinal(byte[][] signature, int signature_offset, int[] maxSignatureSize)
	{
		byte[] hash=new byte[0];
		byte[] r=new byte[0];
		byte[] s=new byte[0];
		byte[] newSig=new byte[0]; 
		int newSigSize; 
		byte[] p=new byte[0];
		byte[] q=new byte[0];
		byte[] g=new byte[0];
		byte[] x=new byte[0];

		try
		{
			// FFinished makes signing happen once per operation; a repeated call skips straight to
			// copying the stored output.
			if (!FFinished)
			{
				if (!FInputIsHash)
				{
					// The hash function is consumed here and freed right away, so signFinal cannot
					// sign a second time without a new signInit.
					hash = FHashFunction.finish();
					Object[] copy0 = new Object[1];
					copy0[0] = FHashFunction;
					SBUtils.freeAndNil(copy0);
					FHashFunction = (TElBuiltInHashFunction) copy0[0];
				}
				else
				{
					// In hash-input mode the spooled bytes are copied whole and used as the
					// digest.
					int nhashSize = (FSpool != null?FSpool.length:0);
					hash = (byte[]) ArrayHelper.resizeArray(hash, new byte[nhashSize], false, true);
					SBBufferUtils.sbMove(FSpool, 0, hash, 0, (hash != null?hash.length:0));
				}


				// A DSA key that carries a computation token is finished through the global async
				// calculator instead of computing r and s here.
				if ((FKeyMaterial instanceof TElBuiltInDSACryptoKey) && 
					(((TElBuiltInDSACryptoKey)FKeyMaterial).FToken != null))
				{
					// the key holds a pending computation token - finish signing on the global asynchronous calculator
					TLInt DSA_R;
					TLInt DSA_S;
					TLInt DSA_Xkey;

					// The three big integers are created before the inner try so that its finally
					// can destroy all of them.
					try
					{
						{
							TLInt[] refParam0 = new TLInt[1];
							SBMath.lCreate(refParam0);
							DSA_R = refParam0[0];
						}
						{
							TLInt[] refParam0 = new TLInt[1];
							SBMath.lCreate(refParam0);
							DSA_S = refParam0[0];
						}
						{
							TLInt[] refParam0 = new TLInt[1];
							SBMath.lCreate(refParam0);
							DSA_Xkey = refParam0[0];
						}

						try
						{
							// Only the private value x is read in this path; the token supplies
							// what endDSASigning needs from earlier work.
							x = this.FKeyMaterial.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_DSA_X), null);
													
							{
								TLInt[] refParam0 = new TLInt[1];
								refParam0[0] = DSA_Xkey;
								SBMath.pointerToLInt(refParam0, x, 0, (x != null?x.length:0));
								DSA_Xkey = refParam0[0];
							}

							SBPKIAsync.getGlobalAsyncCalculator().endDSASigning(((TElBuiltInDSACryptoKey)FKeyMaterial).FToken, DSA_Xkey, hash, 0, 
								(hash != null?hash.length:0), DSA_R, DSA_S);

							// Byte sizes are Length times four, so an integer with Length 5 yields
							// 20-byte buffers for r or s.
							int nrSize = DSA_R.Length << 2;
							int nsSize = DSA_S.Length << 2;

							r = (byte[]) ArrayHelper.resizeArray(r, new byte[nrSize], false, true);
							s = (byte[]) ArrayHelper.resizeArray(s, new byte[nsSize], false, true);

							{
								byte[][] refParam0 = new byte[1][];
								ArrayHelper.initElements(refParam0, 0);
								refParam0[0] = r;
								SBMath.lIntToPointer(DSA_R, refParam0, 0, new int[] {nrSize});
								r = refParam0[0];
							}
							{
								byte[][] refParam0 = new byte[1][];
								ArrayHelper.initElements(refParam0, 0);
								refParam0[0] = s;
								SBMath.lIntToPointer(DSA_S, refParam0, 0, new int[] {nsSize});
								s = refParam0[0];
							}
						}
						finally
						{
							{
								TLInt[] refParam0 = new TLInt[1];
								refParam0[0] = DSA_R;
								SBMath.lDestroy(refParam0);
							}
							{
								TLInt[] refParam0 = new TLInt[1];
								refParam0[0] = DSA_S;
								SBMath.lDestroy(refParam0);
							}
							{
								TLInt[] refParam0 = new TLInt[1];
								refParam0[0] = DSA_Xkey;
								SBMath.lDestroy(refParam0);
							}
						}
					}
					finally
					{
						// The token is freed, and the key's field updated, only when the key says
						// it owns the release, and this runs even if signing threw.
						if (((TElBuiltInDSACryptoKey)FKeyMaterial).FReleaseToken)
						{
							Object[] copy2 = new Object[1];
							copy2[0] = ((TElBuiltInDSACryptoKey)FKeyMaterial).FToken;
							SBUtils.freeAndNil(copy2);
							((TElBuiltInDSACryptoKey)FKeyMaterial).FToken = (TElPublicKeyComputationToken) copy2[0];
						}
					}
				}
				else
				{
					// no pending token - sign directly with the key parameters

					p = this.FKeyMaterial.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_DSA_P), null);
					q = this.FKeyMaterial.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_DSA_Q), null);
					g = this.FKeyMaterial.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_DSA_G), null);					
					x = this.FKeyMaterial.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_DSA_X), null);
				
					// Missing properties count as length zero rather than failing here.
					int hashSize = (hash != null?hash.length:0);
					int pSize = (p != null?p.length:0);
					int qSize = (q != null?q.length:0);
					int gSize = (g != null?g.length:0);
					int xSize = (x != null?x.length:0);

					int nrSize = 0;
					int nsSize = 0;
					// first call only reports the required sizes of r and s
					{
						byte[][] refParam0 = new byte[1][];
						ArrayHelper.initElements(refParam0, 0);
						refParam0[0] = r;
						int[] refParam1 = new int[1];
						refParam1[0] = 0;
						byte[][] refParam2 = new byte[1][];
						ArrayHelper.initElements(refParam2, 0);
						refParam2[0] = s;
						int[] refParam3 = new int[1];
						refParam3[0] = 0;
						SBDSA.signEx(hash, hashSize, p, pSize, q, qSize, g, gSize, x, xSize, refParam0, refParam1, refParam2, refParam3);
						r = refParam0[0];
						nrSize = refParam1[0];
						s = refParam2[0];
						nsSize = refParam3[0];
					}
				
					// Buffers are resized to the sizes the sizing call reported, then passed to
					// the second signEx call that fills them.
					r = (byte[]) ArrayHelper.resizeArray(r, new byte[nrSize], false, true);
					s = (byte[]) ArrayHelper.resizeArray(s, new byte[nsSize], false, true);

					
					{
						byte[][] refParam0 = new byte[1][];
						ArrayHelper.initElements(refParam0, 0);
						refParam0[0] = r;
						int[] refParam1 = new int[1];
						refParam1[0] = nrSize;
						byte[][] refParam2 = new byte[1][];
						ArrayHelper.initElements(refParam2, 0);
						refParam2[0] = s;
						int[] refParam3 = new int[1];
						refParam3[0] = nsSize;
						boolean tmpCallRes = SBDSA.signEx(hash, hashSize, p, pSize, q, qSize, g, gSize, x, xSize, refParam0, refParam1, refParam2, refParam3);
						r = refParam0[0];
						s = refParam2[0];
						// Only the second signEx result is checked; a false result becomes an
						// exception, and the finally still releases every buffer.
						if (!tmpCallRes)
							throw new EElBuiltInCryptoProviderError("Signing failed");
					}
				}

				{
					byte[][] refParam0 = new byte[1][];
					ArrayHelper.initElements(refParam0, 0);
					refParam0[0] = newSig;
					int[] refParam1 = new int[1];
					refParam1[0] = 0;
					// Same two-step pattern as signEx: a zero-size call reports the encoded
					// length, the buffer is resized, then the second call writes the bytes.
					SBDSA.encodeSignature(r, s, refParam0, refParam1);
					newSig = refParam0[0];
					newSigSize = refParam1[0];
					newSig = (byte[]) ArrayHelper.resizeArray(newSig, new byte[newSigSize], false, true);
				}

				{
				
					byte[][] refParam0 = new byte[1][];
					ArrayHelper.initElements(refParam0, 0);
					refParam0[0] = newSig;
					int[] refParam1 = new int[1];
					refParam1[0] = newSigSize;
					boolean tmpCallRes = SBDSA.encodeSignature(r, s, refParam0, refParam1);
					newSig = refParam0[0];
					newSigSize = refParam1[0];
					if (!tmpCallRes)
						throw new EElBuiltInCryptoProviderError("Signing failed");
				}

				// The encoded signature goes through writeToOutput, which fills FOutput or the
				// stream, before FFinished is set.
				writeToOutput(newSig, 0, newSigSize);
				FFinished = true;
			}

			// In stream mode the signature has already been written, so nothing is copied here.
			if (!FOutputIsStream)
			{
				// A null or empty target only reports the required size, which the caller can use
				// to allocate and call again.
				if (signature[0] == null || (signature[0].length == 0))
					maxSignatureSize[0] = (FOutput != null?FOutput.length:0);
				else
				{
					// Fails with 88080 when the stated room is smaller than the signature; the
					// room must be at least the full output length.
					if ((FOutput != null?FOutput.length:0) > maxSignatureSize[0])
						throw new EElBuiltInCryptoProviderError(88080, "Buffer too small");
					maxSignatureSize[0] = (FOutput != null?FOutput.length:0);
					SBBufferUtils.sbMove(FOutput, 0, signature[0], signature_offset, (FOutput != null?FOutput.length:0));
				}
			}
		}
		finally
		{
			{
				// Releases every temporary, including the copies of the key parameters, whether
				// signing succeeded or threw.
				byte[][] refParam0 = new byte[1][];
				ArrayHelper.initElements(refParam0, 0);
				refParam0[0] = hash;
				SBUtils.releaseArray(refParam0);
			}
			{
				byte[][] refParam0 = new byte[1][];
				ArrayHelper.initElements(refParam0, 0);
				refParam0[0] = r;
				SBUtils.releaseArray(refParam0);
			}
			{
				byte[][] refParam0 = new byte[1][];
				ArrayHelper.initElements(refParam0, 0);
				refParam0[0] = s;
				SBUtils.releaseArray(refParam0);
			}
			{
				byte[][] refParam0 = new byte[1][];
				ArrayHelper.initElements(refParam0, 0);
				refParam0[0] = newSig;
				SBUtils.releaseArray(refParam0);
			}
			{
				byte[][] refParam0 = new byte[1][];
				ArrayHelper.initElements(refParam0, 0);
				refParam0[0] = p;
				SBUtils.releaseArray(refParam0);
			}
			{
				byte[][] refParam0 = new byte[1][];
				ArrayHelper.initElements(refParam0, 0);
				refParam0[0] = q;
				SBUtils.releaseArray(refParam0);
			}
			{
				byte[][] refParam0 = new byte[1][];
				ArrayHelper.initElements(refParam0, 0);
				refParam0[0] = g;
				SBUtils.releaseArray(refParam0);
			}
			
			{
				byte[][] refParam0 = new byte[1][];
				ArrayHelper.initElements(refParam0, 0);
				refParam0[0] = x;
				SBUtils.releaseArray(refParam0);
			}
			
		}
	}

	public void signInit(boolean EncodeBER)
	{
		// Signing requires secret key material; the check runs before any state is reset.
		if (!FKeyMaterial.getIsSecret())
			throw new EElBuiltInCryptoProviderError(88070, "Bad key material");
		// Clears leftover spooled input from a previous operation.
		FSpool = new byte[0];
		if (!FInputIsHash)
			FHashFunction = new TElBuiltInHashFunction(getUsedHashFunction(), FHardwareCryptoUsePolicy, null, null);
	}

	public void signUpdate(byte[] buffer, int buffer_offset, int dataSize)
	{
		if (!FInputIsHash)
			FHashFunction.update(buffer, buffer_offset, dataSize);
		else
		{
			int spoolSize = (FSpool != null?FSpool.length:0);
			// Grows the spool by dataSize and appends at the old end; a 20-byte spool plus 12
			// bytes gives 32 bytes, with the new data at offset 20.
			FSpool = (byte[]) ArrayHelper.resizeArray(FSpool, new byte[spoolSize + dataSize], false, true);
			SBBufferUtils.sbMove(buffer, buffer_offset, FSpool, spoolSize, dataSize);
		}
	}

	/**
	 * Returns 0 when the signature is valid and 1 for every kind of failure, including an empty
	 * signature or one that does not decode.
	 */
	public int verifyFinal()
	{
		int r = 0;
		byte[] hash=new byte[0];
		byte[] r1=new byte[0]; 
		byte[] s1=new byte[0]; 
		byte[] p=new byte[0];
		byte[] q=new byte[0];
		byte[] g=new byte[0];
		byte[] y=new byte[0];
		// Checked before the try, so a key without public material throws instead of returning 1.
		if (!FKeyMaterial.getIsPublic())
			throw new EElBuiltInCryptoProviderError(88070, "Bad key material");

		try
		{
			if (!FInputIsHash)
			{
				hash = FHashFunction.finish();
				Object[] copy0 = new Object[1];
				copy0[0] = FHashFunction;
				SBUtils.freeAndNil(copy0);
				FHashFunction = (TElBuiltInHashFunction) copy0[0];
			}
			else
			{
				hash = (byte[]) ArrayHelper.resizeArray(hash, new byte[(FSpool != null?FSpool.length:0)], false, true);
				SBBufferUtils.sbMove(FSpool, 0, hash, 0, (FSpool != null?FSpool.length:0));
				// Emptying the spool here keeps the consumed input from carrying over into the
				// next verification.
				FSpool = new byte[0];
			}

			if (FSignature != null && FSignature.length > 0)
			{
				int rSize = 0;
				int sSize = 0;
				{
					byte[][] refParam0 = new byte[1][];
					ArrayHelper.initElements(refParam0, 0);
					refParam0[0] = r1;
					int[] refParam1 = new int[1];
					refParam1[0] = 0;
					byte[][] refParam2 = new byte[1][];
					ArrayHelper.initElements(refParam2, 0);
					refParam2[0] = s1;
					int[] refParam3 = new int[1];
					refParam3[0] = 0;
					// The first decode passes sizes of zero only to learn how large r and s are.
					SBDSA.decodeSignature(FSignature, refParam0, refParam1, refParam2, refParam3);
					r1 = refParam0[0];
					rSize = refParam1[0];
					s1 = refParam2[0];
					sSize = refParam3[0];
				}

				// A zero size from that first decode counts as a malformed signature.
				if (rSize > 0 && sSize > 0)
				{
					r1 = (byte[]) ArrayHelper.resizeArray(r1, new byte[rSize], false, true);
					s1 = (byte[]) ArrayHelper.resizeArray(s1, new byte[sSize], false, true);
					{
						byte[][] refParam0 = new byte[1][];
						ArrayHelper.initElements(refParam0, 0);
						refParam0[0] = r1;
						int[] refParam1 = new int[1];
						refParam1[0] = rSize;
						byte[][] refParam2 = new byte[1][];
						ArrayHelper.initElements(refParam2, 0);
						refParam2[0] = s1;
						int[] refParam3 = new int[1];
						refParam3[0] = sSize;
						boolean tmpCallRes = SBDSA.decodeSignature(FSignature, refParam0, refParam1, refParam2, refParam3);
						r1 = refParam0[0];
						rSize = refParam1[0];
						s1 = refParam2[0];
						sSize = refParam3[0];
						// A failed second decode returns 1 at once; the finally block still
						// releases the buffers.
						if (!tmpCallRes)
							return 1;
					}

					// Trims r and s to the sizes from the second decode, in case they are smaller
					// than the first estimate.
					r1 = (byte[]) ArrayHelper.resizeArray(r1, new byte[rSize], false, true);
					s1 = (byte[]) ArrayHelper.resizeArray(s1, new byte[sSize], false, true);
				
					p = FKeyMaterial.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_DSA_P), null);
					q = FKeyMaterial.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_DSA_Q), null);
					g = FKeyMaterial.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_DSA_G), null);
					y = FKeyMaterial.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_DSA_Y), null);

					// Inverted so that a valid signature maps to 0 and an invalid one to 1.
					boolean targetBool = !SBDSA.validateSignature(hash, p, q, g, y, r1, s1);
					r = (targetBool ? 1 : 0) ;
				}
				else
					r = 1;
			}
			else
				r = 1;
		}
		finally
		{
			{
				byte[][] refParam0 = new byte[1][];
				ArrayHelper.initElements(refParam0, 0);
				refParam0[0] = r1;
				SBUtils.releaseArray(refParam0);
			}
			{
				byte[][] refParam0 = new byte[1][];
				ArrayHelper.initElements(refParam0, 0);
				refParam0[0] = s1;
				SBUtils.releaseArray(refParam0);
			}
			{
				byte[][] refParam0 = new byte[1][];
				ArrayHelper.initElements(refParam0, 0);
				refParam0[0] = hash;
				SBUtils.releaseArray(refParam0);
			}
			{
				byte[][] refParam0 = new byte[1][];
				ArrayHelper.initElements(refParam0, 0);
				refParam0[0] = p;
				SBUtils.releaseArray(refParam0);
			}
			{
				byte[][] refParam0 = new byte[1][];
				ArrayHelper.initElements(refParam0, 0);
				refParam0[0] = q;
				SBUtils.releaseArray(refParam0);
			}
			{
				byte[][] refParam0 = new byte[1][];
				ArrayHelper.initElements(refParam0, 0);
				refParam0[0] = g;
				SBUtils.releaseArray(refParam0);
			}
			{
				byte[][] refParam0 = new byte[1][];
				ArrayHelper.initElements(refParam0, 0);
				refParam0[0] = y;
				SBUtils.releaseArray(refParam0);
			}
		}
		return r;
	}

	/**
	 * Copies the signature through newSig into FSignature, so later changes to the caller's array
	 * do not affect verifyFinal.
	 */
	public void verifyInit(boolean DecodeBER, byte[] sig, int sig_offset, int sigSize)
	{
		byte[] newSig=new byte[0];
		if (!FKeyMaterial.getIsPublic())
			throw new EElBuiltInCryptoProviderError(88070, "Bad key material");

		try
		{
			// Resets the spool before this operation collects any input.
			FSpool = new byte[0];
			
			newSig = (byte[]) ArrayHelper.resizeArray(newSig, new byte[sigSize], false, true);
			SBBufferUtils.sbMove(sig, sig_offset, newSig, 0, sigSize);

			FSignature = (byte[]) ArrayHelper.resizeArray(FSignature, new byte[sigSize], false, true);
			SBBufferUtils.sbMove(newSig, 0, FSignature, 0, sigSize);

			// A new hash function is created only when the input is not already a hash; the
			// algorithm comes from getUsedHashFunction.
			if (!FInputIsHash)
				FHashFunction = new TElBuiltInHashFunction(getUsedHashFunction(), FHardwareCryptoUsePolicy, null, null);
		}
		finally
		{
			{
				byte[][] refParam0 = new byte[1][];
				ArrayHelper.initElements(refParam0, 0);
				refParam0[0] = newSig;
				SBUtils.releaseArray(refParam0);
			}
		}
	}

	public void verifyUpdate(byte[] buffer, int buffer_offset, int dataSize)
	{
		// Mirrors signUpdate: the data goes either into the hash function or onto the end of the
		// spool.
		if (!FInputIsHash)
		{
			FHashFunction.update(buffer, buffer_offset, dataSize);
		}
		else
		{
			int spoolSize = (FSpool != null?FSpool.length:0);
			FSpool = (byte[]) ArrayHelper.resizeArray(FSpool, new byte[spoolSize + dataSize], false, true);
			SBBufferUtils.sbMove(buffer, buffer_offset, FSpool, spoolSize, dataSize);
		}
	}

	/**
	 * Passes straight to the base class; signFinal writes its encoded signature through here.
	 */
	public void writeToOutput(byte[] buffer, int buffer_offset, int dataSize)
	{
		super.writeToOutput(buffer, buffer_offset, dataSize);
	}

	/**
	 * Typed wrapper used by create(Class, byte[]): it passes OID in a one-element argument array
	 * and casts the result.
	 */
	public static final class CreateByteArrayInvoker extends VirtualClassMethodInvoker
	{
	    public CreateByteArrayInvoker(MethodRecord method) {
	        super(method);
		}
	
		public CreateByteArrayInvoker(Object instance, String methodName, Class[] argTypes)
		{
			super(instance, methodName, argTypes);
		}
	
	    public CreateByteArrayInvoker() {
	    }
		
		public final TElBuiltInDSAPublicKeyCrypto invoke(byte[] OID)
		{
			return (TElBuiltInDSAPublicKeyCrypto) invokeObjectFunc(new Object[] {OID});
		}
	}
	
	/**
	 * Typed wrapper used by create(Class, int); Algorithm is boxed into the argument array before
	 * the call.
	 */
	public static final class CreateIntInvoker extends VirtualClassMethodInvoker
	{
	    public CreateIntInvoker(MethodRecord method) {
	        super(method);
		}
	
		public CreateIntInvoker(Object instance, String methodName, Class[] argTypes)
		{
			super(instance, methodName, argTypes);
		}
	
	    public CreateIntInvoker() {
	    }
		
		public final TElBuiltInDSAPublicKeyCrypto invoke(int Algorithm)
		{
			return (TElBuiltInDSAPublicKeyCrypto) invokeObjectFunc(new Object[] {Algorithm});
		}
	}
	
	/**
	 * Typed wrapper used by create(Class); it calls the bound method with an empty argument array.
	 */
	public static final class CreateNoArgInvoker extends VirtualClassMethodInvoker
	{
	    public CreateNoArgInvoker(MethodRecord method) {
	        super(method);
		}
	
		public CreateNoArgInvoker(Object instance, String methodName, Class[] argTypes)
		{
			super(instance, methodName, argTypes);
		}
	
	    public CreateNoArgInvoker() {
	    }
		
		public final TElBuiltInDSAPublicKeyCrypto invoke()
		{
			return (TElBuiltInDSAPublicKeyCrypto) invokeObjectFunc(new Object[] {});
		}
	}
	

}
