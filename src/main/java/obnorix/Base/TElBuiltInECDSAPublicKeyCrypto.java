/*
 * Implements ECDSA signing and verification: callers create an instance from no argument, an
 * algorithm constant or an OID, attach EC key material, then call signInit, signUpdate and
 * signFinal, or verifyInit, verifyUpdate and verifyFinal. Input either goes through a hash
 * function picked by getUsedHashFunction or, when FInputIsHash is set, is gathered raw in FSpool
 * and used as the digest. Signatures are either encoded from r and s by SBDSA or, in plain mode,
 * built as zero-padded r followed by s. The nested creator classes route the static create
 * overloads to the matching create__fpcvirtualclassmethod__ factory.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public class TElBuiltInECDSAPublicKeyCrypto extends TElBuiltInPublicKeyCrypto {
	/**
	 * Created by signInit or verifyInit when the input is not a ready hash, consumed and freed by
	 * the final step, and also freed by reset and Destroy.
	 */
	protected TElBuiltInHashFunction FHashFunction;
	/**
	 * Copy of the signature handed to verifyInit, parsed later by verifyFinal.
	 */
	protected byte[] FSignature;
	/**
	 * Gathers all update input when FInputIsHash is set; the final step uses it unchanged as the
	 * digest.
	 */
	protected byte[] FSpool;
	/**
	 * reset sets 32767, which getUsedHashFunction reads as "not set" and then derives the hash
	 * from FOID; any other value is used as is.
	 */
	protected int FHashAlgorithm;
	/**
	 * Chooses the raw concatenated r and s format instead of the SBDSA encoding, both when signing
	 * and when verifying.
	 */
	protected boolean FPlainECDSA;
	protected byte[] FOID;

	/**
	 * Passes cls, the factory name and its parameter types to DefaultCreator, whose invoke returns
	 * the new object.
	 */
	public static TElBuiltInECDSAPublicKeyCrypto create(Class cls) {
		return (new TElBuiltInECDSAPublicKeyCrypto.DefaultCreator(cls, "create__fpcvirtualclassmethod__", new Class<?>[] { Class.class })).invoke();
	}

	public static TElBuiltInECDSAPublicKeyCrypto create__fpcvirtualclassmethod__(final Class routineClass) {
		return new TElBuiltInECDSAPublicKeyCrypto();
	}

	/**
	 * Delegates to the base-class check; the int form of this class's own test accepts a single
	 * value.
	 */
	public static boolean isAlgorithmSupported(Class cls, int AAlgorithm) {
		return TElBuiltInPublicKeyCrypto.isAlgorithmSupported(cls, AAlgorithm);
	}

	public TElBuiltInECDSAPublicKeyCrypto() {
		super();
		// reset leaves FHashAlgorithm at 32767, so the assignment after it fixes the hash and
		// skips the OID lookup in getUsedHashFunction.
		this.reset();
		this.FHashAlgorithm = 28929;
	}

	public TElBuiltInECDSAPublicKeyCrypto(int AAlgorithm) {
		super();
		this.reset();
		this.FHashAlgorithm = 28929;
		this.FPlainECDSA = false;
		// AAlgorithm is only checked here and is not stored in any field.
		if (!isAlgorithmSupported(this.getClass(), AAlgorithm)) {
			throw new EElBuiltInCryptoProviderError(88081, "Unsupported algorithm (%d)", AAlgorithm);
		}
	}

	public static TElBuiltInECDSAPublicKeyCrypto create(Class cls, int AAlgorithm) {
		return (new TElBuiltInECDSAPublicKeyCrypto.IntCreator(cls, "create__fpcvirtualclassmethod__", new Class<?>[] { Class.class,
				Integer.TYPE })).invoke(AAlgorithm);
	}

	public static TElBuiltInECDSAPublicKeyCrypto create__fpcvirtualclassmethod__(final Class routineClass, int AAlgorithm) {
		return new TElBuiltInECDSAPublicKeyCrypto(AAlgorithm);
	}

	public static boolean isAlgorithmSupported(Class cls, byte[] AOID) {
		return TElBuiltInPublicKeyCrypto.isAlgorithmSupported(cls, AOID);
	}

	/**
	 * Matches AOID by content against the twelve listed OIDs, six encoded variants and six plain
	 * ones; anything else is unsupported.
	 */
	public static boolean isAlgorithmSupported__fpcvirtualclassmethod__(final Class routineClass, byte[] AOID) {
		return (SBBufferUtils.compareContent(AOID, SBConstants.SB_OID_ECDSA_SHA1) || SBBufferUtils.compareContent(AOID, SBConstants.SB_OID_ECDSA_SHA224) || SBBufferUtils.compareContent(AOID, SBConstants.SB_OID_ECDSA_SHA256) || SBBufferUtils
				.compareContent(AOID, SBConstants.SB_OID_ECDSA_SHA384) || SBBufferUtils.compareContent(AOID, SBConstants.SB_OID_ECDSA_SHA512) || SBBufferUtils
				.compareContent(AOID, SBConstants.SB_OID_ECDSA_RECOMMENDED) || SBBufferUtils.compareContent(AOID, SBConstants.SB_OID_ECDSA_PLAIN_SHA1) || SBBufferUtils
				.compareContent(AOID, SBConstants.SB_OID_ECDSA_PLAIN_SHA224) || SBBufferUtils.compareContent(AOID, SBConstants.SB_OID_ECDSA_PLAIN_SHA256) || SBBufferUtils
				.compareContent(AOID, SBConstants.SB_OID_ECDSA_PLAIN_SHA384) || SBBufferUtils.compareContent(AOID, SBConstants.SB_OID_ECDSA_PLAIN_SHA512) || SBBufferUtils
				.compareContent(AOID, SBConstants.SB_OID_ECDSA_PLAIN_RIPEMD160));
	}

	public TElBuiltInECDSAPublicKeyCrypto(byte[] AOID) {
		super();
		this.reset();
		// The OID is cloned and stored before the check, and FHashAlgorithm stays 32767 after
		// reset, so the hash is later derived from this OID.
		this.FOID = SBBufferUtils.cloneArray(AOID);
		// A plain OID does not set FPlainECDSA here; the output format still follows
		// setPlainECDSA.
		this.FPlainECDSA = false;
		if (!isAlgorithmSupported(this.getClass(), AOID)) {
			throw new EElBuiltInCryptoProviderError(88081, "Unsupported algorithm (%s)", SBStrUtils.oidToStr(AOID));
		}
	}

	public static TElBuiltInECDSAPublicKeyCrypto create(Class cls, byte[] AOID) {
		return (new TElBuiltInECDSAPublicKeyCrypto.ByteArrayCreator(cls, "create__fpcvirtualclassmethod__", new Class<?>[] { Class.class,
				byte[].class })).invoke(AOID);
	}

	public static TElBuiltInECDSAPublicKeyCrypto create__fpcvirtualclassmethod__(final Class routineClass, byte[] AOID) {
		return new TElBuiltInECDSAPublicKeyCrypto(AOID);
	}

	/**
	 * Empty; only called by the static initializer at the end of the class.
	 */
	public static void fpc_init_typed_consts_helper() {
	}

	public static String getDescription(Class cls) {
		return TElBuiltInPublicKeyCrypto.getDescription(cls);
	}

	public static String getDescription__fpcvirtualclassmethod__(final Class routineClass) {
		return "Implements ECDSA signing functionality";
	}

	public static String getName(Class cls) {
		return TElBuiltInPublicKeyCrypto.getName(cls);
	}

	public static String getName__fpcvirtualclassmethod__(final Class routineClass) {
		return "ECDSA";
	}

	/**
	 * Accepts only the single value 29702; the int constructor throws for every other value.
	 */
	public static boolean isAlgorithmSupported__fpcvirtualclassmethod__(final Class routineClass, int AAlgorithm) {
		return (AAlgorithm == 29702);
	}

	@Override
	public void Destroy() {
		// The holder array lets freeAndNil clear the reference, and the result is written back to
		// the field before the base class is destroyed.
		TElBuiltInHashFunction function = this.FHashFunction;
		if (function != null) {
			Object[] efFHashFunction = new Object[] { function };
			SBUtils.freeAndNil(efFHashFunction);
			this.FHashFunction = (TElBuiltInHashFunction) efFHashFunction[0];
		}
		super.Destroy();
	}

	/**
	 * Splits an encoded signature into r and s using a size-query protocol. ARSourceSize[0] and
	 * ASSourceSize[0] give the caller's capacities, bytes are copied only when both are large
	 * enough, and both sizes are always overwritten with the real lengths. A first call with
	 * capacities of 0 therefore only reports the sizes, which is how verifyFinal uses it.
	 */
	public final void decodeSignature(byte[] ASource, int ASourceOffset, int ASourceSize, byte[][] ARSource, int ARSourceOffset, int[] ARSourceSize, byte[][] ASSource,
			int ASSourceOffset, int[] ASSourceSize) {
		byte[] tmpRS, tmpR, tmpS;
		tmpRS = new byte[0];
		tmpR = new byte[0];
		tmpS = new byte[0];
		try {
			tmpRS = SBBufferUtils.cloneArray(ASource, ASourceOffset, ASourceSize);
			// Scratch buffers are sized to the caller's capacities so SBDSA.decodeSignature writes
			// into local arrays and not into the caller's arrays.
			tmpR = (byte[]) ArrayHelper.reuse(tmpR, new byte[ARSourceSize[0]], false, true);
			tmpS = (byte[]) ArrayHelper.reuse(tmpS, new byte[ASSourceSize[0]], false, true);
			int[] ARSourceSizeCopy = new int[] { ARSourceSize[0] };
			int[] ASSourceSizeCopy = new int[] { ASSourceSize[0] };
			byte[][] tmpRRef = new byte[][] { tmpR };
			byte[][] tmpSRef = new byte[][] { tmpS };
			SBDSA.decodeSignature(tmpRS, tmpRRef, ARSourceSizeCopy, tmpSRef, ASSourceSizeCopy);
			tmpR = tmpRRef[0];
			int decodeTemp0 = ARSourceSizeCopy[0];
			tmpS = tmpSRef[0];
			int efASSourceSize = ASSourceSizeCopy[0];
			// Both parts must fit. If either capacity is too small nothing is copied, and the
			// caller detects this from the updated sizes.
			if ((ARSourceSize[0] >= decodeTemp0) && (ASSourceSize[0] >= efASSourceSize)) {
				SBBufferUtils.sbMove(tmpR, 0, ARSource[0], ARSourceOffset, decodeTemp0);
				SBBufferUtils.sbMove(tmpS, 0, ASSource[0], ASSourceOffset, efASSourceSize);
			}
			ARSourceSize[0] = decodeTemp0;
			ASSourceSize[0] = efASSourceSize;
		}
		finally {
			SBUtils.releaseArray(new byte[][] { tmpR });
			SBUtils.releaseArray(new byte[][] { tmpS });
			SBUtils.releaseArray(new byte[][] { tmpRS });
		}
	}

	/**
	 * Works like decodeSignature in reverse: it encodes r and s into ADestination[0] at the
	 * offset, copies only when ADestinationSize[0] is large enough, and always reports the encoded
	 * length, so a call with size 0 only queries it.
	 */
	public final void encodeSignature(byte[] ARSource, int ARSourceOffset, int ARSourceSize, byte[] ASSource, int ASSourceOffset, int ASSourceSize, byte[][] ADestination,
			int ADestinationOffset, int[] ADestinationSize) {
		byte[] tmpR, tmpS, tmpRS;
		tmpR = new byte[0];
		tmpS = new byte[0];
		tmpRS = new byte[0];
		try {
			tmpR = SBBufferUtils.cloneArray(ARSource, ARSourceOffset, ARSourceSize);
			tmpS = SBBufferUtils.cloneArray(ASSource, ASSourceOffset, ASSourceSize);
			tmpRS = (byte[]) ArrayHelper.reuse(tmpRS, new byte[ADestinationSize[0]], false, true);
			int[] ADestinationSizeCopy = new int[] { ADestinationSize[0] };
			byte[][] tmpRSRef = new byte[][] { tmpRS };
			SBDSA.encodeSignature(tmpR, tmpS, tmpRSRef, ADestinationSizeCopy);
			tmpRS = tmpRSRef[0];
			int efADestinationSize = ADestinationSizeCopy[0];
			if (ADestinationSize[0] >= efADestinationSize) {
				SBBufferUtils.sbMove(tmpRS, 0, ADestination[0], ADestinationOffset, efADestinationSize);
			}
			ADestinationSize[0] = efADestinationSize;
		}
		finally {
			SBUtils.releaseArray(new byte[][] { tmpR });
			SBUtils.releaseArray(new byte[][] { tmpS });
			SBUtils.releaseArray(new byte[][] { tmpRS });
		}
	}

	/**
	 * The size estimate depends on the operation ordinal: below 2 (unsigned) throws, 4 gives 0, 2
	 * also requires secret key material, and the others return 16 plus twice the integer read from
	 * the EC_N property.
	 */
	@Override
	public long estimateOutputSize(byte[] AInput, long AInputOffset, long AInputSize, TSBBuiltInPublicKeyOperation AOperation) {
		long result = 0;
		// operations with an (unsigned) ordinal below 2 are not supported
		if (Integer.compareUnsigned(AOperation.fpcOrdinal(), 2) < 0) {
			throw new EElBuiltInCryptoProviderError(88067, "Unsupported operation");
		}
		if (AOperation.fpcOrdinal() != 4) {
			if ((AOperation.fpcOrdinal() == 2) && !this.FKeyMaterial.getIsSecret()) {
				throw new EElBuiltInCryptoProviderError(88070, "Bad key material");
			}
			// Example: an EC_N property value of 32 gives 16 + 64 = 80. A value of 0 or less is
			// returned unchanged.
			result = SBCryptoProvUtils.getIntegerPropFromBuffer(this.FKeyMaterial.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_N), null), 0);
			if (result > 0) {
				result = 16 + (result << 1);
			}
		}
		return result;
	}

	public int getHashAlgorithm() {
		int result;
		result = this.FHashAlgorithm;
		return result;
	}

	public boolean getPlainECDSA() {
		return this.FPlainECDSA;
	}

	@Override
	public boolean getSupportsEncryption() {
		return false;
	}

	@Override
	public boolean getSupportsSigning() {
		return true;
	}

	/**
	 * Returns FHashAlgorithm unless it is still 32767. In that case it maps FOID to a hash
	 * constant, and for the RECOMMENDED OID it picks by key size. If nothing matches, the result
	 * stays 32767.
	 */
	public final int getUsedHashFunction() {
		int result;
		result = this.FHashAlgorithm;
		if (result == 32767) {
			if (SBBufferUtils.compareContent(this.FOID, SBConstants.SB_OID_ECDSA_SHA1) || SBBufferUtils.compareContent(this.FOID, SBConstants.SB_OID_ECDSA_SHA1)) {
				result = 28929;
			}
			else if (SBBufferUtils.compareContent(this.FOID, SBConstants.SB_OID_ECDSA_SHA224)) {
				result = 28935;
			}
			else if (SBBufferUtils.compareContent(this.FOID, SBConstants.SB_OID_ECDSA_SHA256)) {
				result = 28932;
			}
			else if (SBBufferUtils.compareContent(this.FOID, SBConstants.SB_OID_ECDSA_SHA384)) {
				result = 28933;
			}
			else if (SBBufferUtils.compareContent(this.FOID, SBConstants.SB_OID_ECDSA_SHA512)) {
				result = 28934;
			}
			else if (SBBufferUtils.compareContent(this.FOID, SBConstants.SB_OID_ECDSA_RECOMMENDED)) {
				// Without key material the key size is unknown, so the RECOMMENDED OID leaves the
				// hash unset.
				if (this.FKeyMaterial == null) {
					result = 32767;
				}
				else {
					int keyBits;
					// The key must be a TElBuiltInECCryptoKey. Example: a 256-bit key fails the
					// 160 and 224 tests and lands on the <=256 branch; keys over 512 bits give
					// 32767.
					keyBits = ((TElBuiltInECCryptoKey) this.FKeyMaterial).getBits();
					if (keyBits <= 160) {
						result = 28929;
					}
					else if (keyBits <= 224) {
						result = 28935;
					}
					else if (keyBits <= 256) {
						result = 28932;
					}
					else if (keyBits <= 384) {
						result = 28933;
					}
					else if (keyBits <= 512) {
						result = 28934;
					}
					else {
						result = 32767;
					}
				}
			}
			else if (SBBufferUtils.compareContent(this.FOID, SBConstants.SB_OID_ECDSA_PLAIN_SHA1)) {
				result = 28929;
			}
			else if (SBBufferUtils.compareContent(this.FOID, SBConstants.SB_OID_ECDSA_PLAIN_SHA224)) {
				result = 28935;
			}
			else if (SBBufferUtils.compareContent(this.FOID, SBConstants.SB_OID_ECDSA_PLAIN_SHA256)) {
				result = 28932;
			}
			else if (SBBufferUtils.compareContent(this.FOID, SBConstants.SB_OID_ECDSA_PLAIN_SHA384)) {
				result = 28933;
			}
			else if (SBBufferUtils.compareContent(this.FOID, SBConstants.SB_OID_ECDSA_PLAIN_SHA512)) {
				result = 28934;
			}
			else if (SBBufferUtils.compareContent(this.FOID, SBConstants.SB_OID_ECDSA_PLAIN_RIPEMD160)) {
				result = 28937;
			}
			else {
				result = 32767;
			}
		}
		return result;
	}

	@Override
	public void reset() {
		super.reset();
		this.FHashAlgorithm = 32767;
		this.FOID = SBUtils.emptyArray();
		this.FInputIsHash = false;
		TElBuiltInHashFunction function = this.FHashFunction;
		if (function != null) {
			Object[] efFHashFunction = new Object[] { function };
			SBUtils.freeAndNil(efFHashFunction);
			this.FHashFunction = (TElBuiltInHashFunction) efFHashFunction[0];
		}
	}

	/**
	 * Setting 32767 turns the OID-based lookup in getUsedHashFunction back on; any other value is
	 * used directly. It must be set before signInit or verifyInit to affect the hash they create.
	 */
	public void setHashAlgorithm(int AAlgorithm) {
		this.FHashAlgorithm = AAlgorithm;
	}

	@Override
	public void setKeyMaterial(TElCustomCryptoKey AKeyMaterial) {
		// Only the three listed key algorithm constants are accepted; any other key throws without
		// changing FKeyMaterial.
		if ((AKeyMaterial.getAlgorithm() == 29701) || (AKeyMaterial.getAlgorithm() == 29702)
				|| (AKeyMaterial.getAlgorithm() == 29705)) {
			this.FKeyMaterial = AKeyMaterial;
		}
		else {
			throw new EElBuiltInCryptoProviderError(88070, "Bad key material");
		}
	}

	public void setPlainECDSA(boolean AValue) {
		this.FPlainECDSA = AValue;
	}

	/**
	 * Finishes the digest, signs it with the key's curve parameters, formats r and s, and stores
	 * the result through writeToOutput. FFinished keeps a repeated call from signing again, so
	 * later calls only copy out the stored result.
	 */
	@Override
	public void signFinal(byte[][] AOutput, int AOutputOffset, int[] AOutputSize) {
		byte[] tmpOutput, dgst, n, d, a, b, p, x, y, r, s;
		boolean success;
		tmpOutput = new byte[0];
		dgst = new byte[0];
		n = new byte[0];
		d = new byte[0];
		a = new byte[0];
		b = new byte[0];
		p = new byte[0];
		x = new byte[0];
		y = new byte[0];
		r = new byte[0];
		s = new byte[0];
		try {
			if (!this.FFinished) {
				if (!this.FInputIsHash) {
					// The hash function cannot be reused after finish, so it is freed here and a
					// new signInit is needed for another signature.
					dgst = this.FHashFunction.finish();
					Object[] efFHashFunction = new Object[] { this.FHashFunction };
					SBUtils.freeAndNil(efFHashFunction);
					this.FHashFunction = (TElBuiltInHashFunction) efFHashFunction[0];
				}
				else {
					// In hash-input mode all bytes spooled by signUpdate are taken as the digest
					// as is, with no hashing.
					dgst = (byte[]) ArrayHelper.reuse(dgst, new byte[(this.FSpool != null ? this.FSpool.length : 0)], false, true);
					SBBufferUtils.sbMove(this.FSpool, 0, dgst, 0, (dgst != null ? dgst.length : 0));
				}
				n = this.FKeyMaterial.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_N), null);
				p = this.FKeyMaterial.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_P), null);
				d = this.FKeyMaterial.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_D), null);
				a = this.FKeyMaterial.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_A), null);
				b = this.FKeyMaterial.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_B), null);
				x = this.FKeyMaterial.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_X), null);
				y = this.FKeyMaterial.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_Y), null);
				int f = SBCryptoProvUtils.getIntegerPropFromBuffer(this.FKeyMaterial.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_FIELD_INT), null), 0);
				int fi = SBCryptoProvUtils.getIntegerPropFromBuffer(this.FKeyMaterial.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_FIELD_TYPE_INT), null), 0);
				boolean isPlain = this.FPlainECDSA;
				// Every curve and key value the signer needs must be present and non-empty. One
				// missing property is enough to reject the key before SBECDSA is called.
				if ((n == null || n.length == 0) || (d == null || d.length == 0) || (a == null || a.length == 0) || (b == null || b.length == 0) || (x == null || x.length == 0)
						|| (y == null || y.length == 0) || (p == null || p.length == 0)) {
					throw new EElBuiltInCryptoProviderError(88070, "Bad key material");
				}
				int[] rSize = new int[] { 0 };
				int[] sSize = new int[] { 0 };
				byte[][] tempSig = new byte[][] { r };
				byte[][] tempSig2 = new byte[][] { s };
				// first call only queries the required sizes of r and s
				SBECDSA.signEx(dgst, d, a, b, x, y, n, p, fi, f, (isPlain ? 1 : 0), tempSig, rSize, tempSig2, sSize);
				r = tempSig[0];
				s = tempSig2[0];
				// A zero size from the query means the signer cannot produce that part, so the
				// method fails before allocating anything.
				if ((rSize[0] == 0) || (sSize[0] == 0)) {
					throw new EElBuiltInCryptoProviderError("Signing failed");
				}
				// The buffers are sized from the queried lengths, and the second signEx call fills
				// them and may update rSize and sSize.
				r = (byte[]) ArrayHelper.reuse(r, new byte[rSize[0]], false, true);
				s = (byte[]) ArrayHelper.reuse(s, new byte[sSize[0]], false, true);
				tempSig[0] = r;
				tempSig2[0] = s;
				success = SBECDSA.signEx(dgst, d, a, b, x, y, n, p, fi, f, (isPlain ? 1 : 0), tempSig, rSize, tempSig2, sSize);
				r = tempSig[0];
				s = tempSig2[0];
				if (!success) {
					throw new EElBuiltInCryptoProviderError("Signing failed");
				}
				int outputSize;
				// The encoded form uses the same two-step pattern: the first encodeSignature call
				// reports tmpSize, then the buffer is allocated and the second call fills it.
				if (!this.FPlainECDSA) {
					int[] tmpSize = new int[] { 0 };
					byte[][] tmp2 = new byte[][] { tmpOutput };
					encodeSignature(r, 0, rSize[0], s, 0, sSize[0], tmp2, 0, tmpSize);
					tmpOutput = tmp2[0];
					tmpOutput = (byte[]) ArrayHelper.reuse(tmpOutput, new byte[tmpSize[0]], false, true);
					tmp2[0] = tmpOutput;
					encodeSignature(r, 0, rSize[0], s, 0, sSize[0], tmp2, 0, tmpSize);
					tmpOutput = tmp2[0];
					outputSize = tmpSize[0];
				}
				else {
					int blockSize;
					if (n == null) {
						blockSize = 0;
					}
					else {
						blockSize = n.length;
					}
					r = (byte[]) ArrayHelper.reuse(r, new byte[rSize[0]], false, true);
					s = (byte[]) ArrayHelper.reuse(s, new byte[sSize[0]], false, true);
					// In plain form r and s are left-padded with zeros to the byte length of n.
					// Example: with a 32-byte n and a 31-byte r, one zero byte is prepended, and
					// two 32-byte halves give a 64-byte output.
					if (blockSize > rSize[0]) {
						r = SBBufferUtils.prefixByteArray(r, blockSize - rSize[0], (byte) 0);
						rSize[0] = (r == null ? 0 : r.length);
					}
					if (blockSize > sSize[0]) {
						s = SBBufferUtils.prefixByteArray(s, blockSize - sSize[0], (byte) 0);
						sSize[0] = (s == null ? 0 : s.length);
					}
					outputSize = rSize[0] + sSize[0];
					tmpOutput = (byte[]) ArrayHelper.reuse(tmpOutput, new byte[outputSize], false, true);
					SBBufferUtils.sbMove(r, 0, tmpOutput, 0, rSize[0]);
					SBBufferUtils.sbMove(s, 0, tmpOutput, rSize[0], sSize[0]);
				}
				// An empty signature is treated as failure, so nothing is written and FFinished
				// stays false.
				if (outputSize == 0) {
					throw new EElBuiltInCryptoProviderError("Signing failed");
				}
				writeToOutput(tmpOutput, 0, outputSize);
				this.FFinished = true;
			}
			// Stream output skips this step. Otherwise an empty AOutput[0] only receives the
			// needed size in AOutputSize[0], a non-empty buffer smaller than FOutput throws, and a
			// large enough one receives the bytes at AOutputOffset.
			if (!this.FOutputIsStream) {
				if ((AOutput[0] != null && AOutput[0].length != 0) && ((this.FOutput != null ? this.FOutput.length : 0) > AOutputSize[0])) {
					throw new EElBuiltInCryptoProviderError(88080, "Buffer too small");
				}
				if (AOutput[0] != null && AOutput[0].length != 0) {
					AOutputSize[0] = (this.FOutput != null ? this.FOutput.length : 0);
					SBBufferUtils.sbMove(this.FOutput, 0, AOutput[0], AOutputOffset, AOutputSize[0]);
				}
				else {
					AOutputSize[0] = (this.FOutput != null ? this.FOutput.length : 0);
				}
			}
		}
		finally {
			SBUtils.releaseArray(new byte[][] { r });
			SBUtils.releaseArray(new byte[][] { s });
			SBUtils.releaseArray(new byte[][] { tmpOutput });
			SBUtils.releaseArray(new byte[][] { n });
			SBUtils.releaseArray(new byte[][] { d });
			SBUtils.releaseArray(new byte[][] { a });
			SBUtils.releaseArray(new byte[][] { b });
			SBUtils.releaseArray(new byte[][] { p });
			SBUtils.releaseArray(new byte[][] { x });
			SBUtils.releaseArray(new byte[][] { y });
		}
	}

	@Override
	public void signInit(boolean ADetached) {
		// Signing needs secret key material; a missing or public-only key is rejected before any
		// state changes.
		if ((this.FKeyMaterial == null) || !this.FKeyMaterial.getIsSecret()) {
			throw new EElBuiltInCryptoProviderError(88070, "Bad key material");
		}
		// The spool is emptied for each signing run, so input from an earlier run is not carried
		// over.
		this.FSpool = new byte[0];
		if (!this.FInputIsHash) {
			// The hash is chosen here, so setHashAlgorithm, the OID and the key must all be
			// settled before signInit.
			this.FHashFunction = new TElBuiltInHashFunction(this.getUsedHashFunction(), this.FHardwareCryptoUsePolicy, null, null);
		}
	}

	@Override
	public void signUpdate(byte[] AInput, int AInputOffset, int AInputSize) {
		if (!this.FInputIsHash) {
			// Without hash-input mode the data is streamed into the hash; otherwise it is appended
			// to FSpool, which grows by AInputSize on each call.
			this.FHashFunction.update(AInput, AInputOffset, AInputSize);
		}
		else {
			int spoolLength = (this.FSpool != null ? this.FSpool.length : 0);
			this.FSpool = (byte[]) ArrayHelper.reuse(this.FSpool, new byte[spoolLength + AInputSize], false, true);
			SBBufferUtils.sbMove(AInput, AInputOffset, this.FSpool, spoolLength, AInputSize);
		}
	}

	/**
	 * Returns 0 when the signature stored by verifyInit matches the digest of the fed input and 1
	 * otherwise. A missing, badly encoded or wrongly sized signature gives 1 without calling the
	 * verifier.
	 */
	@Override
	public int verifyFinal() {
		byte[] dgst, n, qx, qy, a, b, p, x, y, r, s;
		boolean success;
		int result = 0;
		dgst = new byte[0];
		n = new byte[0];
		qx = new byte[0];
		qy = new byte[0];
		a = new byte[0];
		b = new byte[0];
		p = new byte[0];
		x = new byte[0];
		y = new byte[0];
		r = new byte[0];
		s = new byte[0];
		// The key check happens before the try block, so no buffers need releasing when it throws.
		if (!this.FKeyMaterial.getIsPublic()) {
			throw new EElBuiltInCryptoProviderError(88070, "Bad key material");
		}
		try {
			if (!this.FInputIsHash) {
				dgst = this.FHashFunction.finish();
				Object[] efFHashFunction = new Object[] { this.FHashFunction };
				SBUtils.freeAndNil(efFHashFunction);
				this.FHashFunction = (TElBuiltInHashFunction) efFHashFunction[0];
			}
			else {
				dgst = (byte[]) ArrayHelper.reuse(dgst, new byte[(this.FSpool != null ? this.FSpool.length : 0)], false, true);
				SBBufferUtils.sbMove(this.FSpool, 0, dgst, 0, (this.FSpool != null ? this.FSpool.length : 0));
				// Unlike the signing path, the spool is emptied after its bytes are taken as the
				// digest.
				this.FSpool = new byte[0];
			}
			int[] rSize = new int[] { 0 };
			int[] sSize = new int[] { 0 };
			byte[][] tempSig = new byte[][] { r };
			byte[][] tempSig2 = new byte[][] { s };
			if (this.FSignature != null && this.FSignature.length > 0) {
				if (!this.FPlainECDSA) {
					// First decode pass with zero capacities only learns the r and s lengths. The
					// second pass, with buffers of those lengths, copies the values.
					decodeSignature(this.FSignature, 0, (this.FSignature != null ? this.FSignature.length : 0), tempSig, 0, rSize, tempSig2, 0, sSize);
					r = tempSig[0];
					s = tempSig2[0];
					if ((rSize[0] <= 0) || (sSize[0] <= 0)) {
						success = false;
					}
					else {
						r = (byte[]) ArrayHelper.reuse(r, new byte[rSize[0]], false, true);
						s = (byte[]) ArrayHelper.reuse(s, new byte[sSize[0]], false, true);
						tempSig[0] = r;
						tempSig2[0] = s;
						decodeSignature(this.FSignature, 0, (this.FSignature != null ? this.FSignature.length : 0), tempSig, 0, rSize, tempSig2, 0, sSize);
						r = tempSig[0];
						s = tempSig2[0];
						if ((rSize[0] <= 0) || (sSize[0] <= 0)) {
							success = false;
						}
						else {
							r = (byte[]) ArrayHelper.reuse(r, new byte[rSize[0]], false, true);
							s = (byte[]) ArrayHelper.reuse(s, new byte[sSize[0]], false, true);
							success = true;
						}
					}
				}
				else {
					// Plain signatures are split in half; with an odd length the extra byte goes
					// to s. Example: 65 bytes give a 32-byte r and a 33-byte s.
					int hashBits = (this.FSignature != null ? this.FSignature.length : 0) >>> 1;
					int hashTail = (this.FSignature != null ? this.FSignature.length : 0) - hashBits;
					r = (byte[]) ArrayHelper.reuse(r, new byte[hashBits], false, true);
					s = (byte[]) ArrayHelper.reuse(s, new byte[hashTail], false, true);
					SBBufferUtils.sbMove(this.FSignature, 0, r, 0, hashBits);
					SBBufferUtils.sbMove(this.FSignature, hashBits, s, 0, hashTail);
					success = true;
				}
			}
			else {
				success = false;
			}
			if (success) {
				n = this.FKeyMaterial.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_N), null);
				p = this.FKeyMaterial.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_P), null);
				a = this.FKeyMaterial.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_A), null);
				b = this.FKeyMaterial.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_B), null);
				x = this.FKeyMaterial.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_X), null);
				y = this.FKeyMaterial.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_Y), null);
				qx = this.FKeyMaterial.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_QX), null);
				qy = this.FKeyMaterial.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_QY), null);
				int f = SBCryptoProvUtils.getIntegerPropFromBuffer(this.FKeyMaterial.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_FIELD_INT), null), 0);
				int fi = SBCryptoProvUtils.getIntegerPropFromBuffer(this.FKeyMaterial.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_FIELD_TYPE_INT), null), 0);
				boolean isPlain = this.FPlainECDSA;
				// Verification also needs the public point qx and qy, besides the curve values
				// used for signing; any missing one throws instead of returning 1.
				if ((qx == null || qx.length == 0) || (qy == null || qy.length == 0) || (n == null || n.length == 0) || (a == null || a.length == 0) || (b == null || b.length == 0)
						|| (x == null || x.length == 0) || (y == null || y.length == 0) || (p == null || p.length == 0)) {
					throw new EElBuiltInCryptoProviderError(88070, "Bad key material");
				}
				success = SBECDSA.verifyEx(dgst, qx, qy, r, s, a, b, x, y, n, p, fi, f, (isPlain ? 1 : 0));
			}
			// The failed-verification value is 1, and success is 0.
			result = (success ? 0 : 1);
		}
		finally {
			SBUtils.releaseArray(new byte[][] { r });
			SBUtils.releaseArray(new byte[][] { s });
			SBUtils.releaseArray(new byte[][] { dgst });
			SBUtils.releaseArray(new byte[][] { n });
			SBUtils.releaseArray(new byte[][] { qx });
			SBUtils.releaseArray(new byte[][] { qy });
			SBUtils.releaseArray(new byte[][] { a });
			SBUtils.releaseArray(new byte[][] { b });
			SBUtils.releaseArray(new byte[][] { p });
			SBUtils.releaseArray(new byte[][] { x });
			SBUtils.releaseArray(new byte[][] { y });
		}
		return result;
	}

	@Override
	public void verifyInit(boolean ADetached, byte[] ASignature, int ASignatureOffset, int ASignatureSize) {
		byte[] tmpSignature;
		tmpSignature = new byte[0];
		if ((this.FKeyMaterial == null) || !this.FKeyMaterial.getIsPublic()) {
			throw new EElBuiltInCryptoProviderError(88070, "Bad key material");
		}
		try {
			this.FSpool = new byte[0];
			tmpSignature = (byte[]) ArrayHelper.reuse(tmpSignature, new byte[ASignatureSize], false, true);
			SBBufferUtils.sbMove(ASignature, ASignatureOffset, tmpSignature, 0, ASignatureSize);
			this.FSignature = (byte[]) ArrayHelper.reuse(this.FSignature, new byte[ASignatureSize], false, true);
			SBBufferUtils.sbMove(tmpSignature, 0, this.FSignature, 0, ASignatureSize);
			if (!this.FInputIsHash) {
				this.FHashFunction = new TElBuiltInHashFunction(this.getUsedHashFunction(), this.FHardwareCryptoUsePolicy, null, null);
			}
		}
		finally {
			SBUtils.releaseArray(new byte[][] { tmpSignature });
		}
	}

	@Override
	public void verifyUpdate(byte[] AInput, int AInputOffset, int AInputSize) {
		// Same accumulation as signUpdate: hash the data, or append it to FSpool in hash-input
		// mode.
		if (!this.FInputIsHash) {
			this.FHashFunction.update(AInput, AInputOffset, AInputSize);
		}
		else {
			int spoolLength = (this.FSpool != null ? this.FSpool.length : 0);
			this.FSpool = (byte[]) ArrayHelper.reuse(this.FSpool, new byte[spoolLength + AInputSize], false, true);
			SBBufferUtils.sbMove(AInput, AInputOffset, this.FSpool, spoolLength, AInputSize);
		}
	}

	@Override
	public void writeToOutput(byte[] AValue, int AValueOffset, int AValueSize) {
		// Only forwards to the base class implementation.
		super.writeToOutput(AValue, AValueOffset, AValueSize);
	}

	static {
		TElBuiltInECDSAPublicKeyCrypto.fpc_init_typed_consts_helper();
	}

	/**
	 * Invoker used by create(Class, byte[]); invoke passes the OID as the single argument and
	 * casts the result.
	 */
	public static final class ByteArrayCreator extends VirtualClassMethodInvoker {
		public ByteArrayCreator(MethodRecord record) {
			super(record);
		}

		public ByteArrayCreator(Object instance, String methodName, Class<?>[] argTypes) {
			super(instance, methodName, argTypes);
		}

		public ByteArrayCreator() {
		}

		public final TElBuiltInECDSAPublicKeyCrypto invoke(byte[] AOID) {
			return (TElBuiltInECDSAPublicKeyCrypto) invokeObjectFunc(new Object[] { AOID });
		}
	}

	/**
	 * Invoker used by create(Class); invoke passes no arguments and casts the result.
	 */
	public static final class DefaultCreator extends VirtualClassMethodInvoker {
		public DefaultCreator(MethodRecord record) {
			super(record);
		}

		public DefaultCreator(Object instance, String methodName, Class<?>[] argTypes) {
			super(instance, methodName, argTypes);
		}

		public DefaultCreator() {
		}

		public final TElBuiltInECDSAPublicKeyCrypto invoke() {
			return (TElBuiltInECDSAPublicKeyCrypto) invokeObjectFunc(new Object[] {  });
		}
	}

	/**
	 * Invoker used by create(Class, int); invoke boxes the algorithm value before the call.
	 */
	public static final class IntCreator extends VirtualClassMethodInvoker {
		public IntCreator(MethodRecord record) {
			super(record);
		}

		public IntCreator(Object instance, String methodName, Class<?>[] argTypes) {
			super(instance, methodName, argTypes);
		}

		public IntCreator() {
		}

		public final TElBuiltInECDSAPublicKeyCrypto invoke(int AAlgorithm) {
			return (TElBuiltInECDSAPublicKeyCrypto) invokeObjectFunc(new Object[] { Integer.valueOf(AAlgorithm) });
		}
	}
}
