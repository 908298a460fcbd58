/*
 * Computes message digests, checksums and keyed MACs incrementally for one algorithm id chosen at
 * construction, keeping a context object for every supported hash family but driving only the one
 * the id selects. A constructor validates the id, decides whether the HMAC construction applies,
 * and calls initializeDigest, which resets the selected context and, when FUseHMAC is set, feeds
 * in the key-padded inner block. update and updateDigest then route each chunk of data to that
 * context by the same id. finalizeDigest (reached through finish) closes the context, runs the
 * outer HMAC hash where needed, and leaves the result in FDigest. reset reruns initializeDigest,
 * and clone builds a new instance and copies the running state of the contexts so the copy
 * continues from the same point. The switches over FAlgorithm in initializeDigest, updateDigest
 * and finalizeDigest must stay in step, because each one's default branch throws the
 * unsupported-algorithm error.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;

import java.io.IOException;
import java.io.InputStream;

public class TElBuiltInHashFunction extends DestructibleObject
{
	/**
	 * Running checksum for the two CRC ids; initializeDigest sets it to 0, updateDigest folds each
	 * chunk into it, and finalizeDigest writes it out low byte first.
	 */
	int FCRC32;
	/**
	 * Raw bytes gathered for the no-hash id and for the Poly1305 id; it grows by each chunk's
	 * length and is emptied by initializeDigest.
	 */
	byte[] FCtxNoHash;
	/**
	 * Result of the last finalizeDigest call; finish hands out a copy of it, never the array
	 * itself.
	 */
	byte[] FDigest;
	/**
	 * Pad block length for the HMAC ids, chosen in initializeDigest: 128 for the two ids driven
	 * through the SHA-512 context, 144, 136, 104 or 72 for the SHA-3 based ids, and 64 for every
	 * other id.
	 */
	int FHMACBlockSize;
	/**
	 * Output length in bytes used by the two variable-length SHAKE ids; initializeDigest sets it
	 * to 32 or 64, and setHashFunctionProp can change it afterwards.
	 */
	int FShakeOutputLength;
	TMD2Context FCtxMD2 = new TMD2Context();
	TMD5Context FCtxMD5 = new TMD5Context();
	TSHA1Context FCtxSHA1 = new TSHA1Context();
	TSHA256Context FCtxSHA256 = new TSHA256Context();
	TSHA512Context FCtxSHA512 = new TSHA512Context();
	TSHA3Context FCtxSHA3 = new TSHA3Context();
	TBlake2SContext FCtxBlake2S = new TBlake2SContext();
	TBlake2BContext FCtxBlake2B = new TBlake2BContext();
	TRMD160Context FCtxRMD160 = new TRMD160Context();
	TWhirlpoolContext FCtxWhirlpool = new TWhirlpoolContext();
	/**
	 * Algorithm id that selects the branch in every switch of this class; it is set only by the
	 * constructors and clone.
	 */
	int FAlgorithm;
	/**
	 * True for MAC ids that use the pad-block construction here, that is MAC ids other than the
	 * four UMAC ids.
	 */
	boolean FUseHMAC;
	/**
	 * Key object used for HMAC, UMAC, GOST MAC and Poly1305; it is held by reference, and
	 * initializeDigest may overwrite its value with the hashed key.
	 */
	TElCustomCryptoKey FKeyMaterial;
	/**
	 * Created lazily by initializeDigest: a TElGOSTMD for the GOST hash id and a TElGOST for the
	 * GOST MAC id, so its runtime type depends on FAlgorithm.
	 */
	TElGOSTBase FCtxGOST;

	/**
	 * Replaced with a new instance on each initializeDigest for the four UMAC ids, each built with
	 * a different tag length (4, 8, 12 or 16).
	 */
	TElUMAC FCtxUMAC;

	static
	{
		fpc_init_typed_consts_helper();
	}

	public TElBuiltInHashFunction()
	{
    }

	/**
	 * Looks up the digest size for an id; a negative size from SBUtils means the id is unknown and
	 * raises the unsupported-algorithm error instead of returning.
	 */
	public static int getDigestSizeBits(Class c, int algorithm)
	{
		int digestSizeBits = SBUtils.getDigestSizeBits(algorithm);
		if (digestSizeBits < 0)
			throw new EElHashFunctionUnsupportedError(88081, "Unsupported algorithm (%d)", algorithm);
		return digestSizeBits;
	}

	/**
	 * Returns false only for an id whose size is 0; an id with a negative size throws from
	 * getDigestSizeBits rather than yielding false.
	 */
	public static boolean isAlgorithmSupported(Class c, int algorithm)
	{
		return getDigestSizeBits(c, algorithm) > 0;
	}

	/**
	 * Hashes up to count bytes read from the stream in chunks of at most 32768 bytes; for example
	 * count 40000 reads 32768 and then 7232 bytes, and the loop ends early when the stream returns
	 * -1.
	 */
	public final void update(java.io.InputStream stream, long count) throws IOException
	{
		byte[] buf = (byte[]) ArrayHelper.resize(new byte[0], new byte[32768], false, true);
		// A count of 0 means no limit, so the stream is read until it reports end of data.
		if (count == 0)
			count = Long.MAX_VALUE;
		int readResult = 0;
		int bufSize = 0;
		// A read that returns 0 leaves count unchanged and the loop simply tries again.
		while ((count > 0) && (readResult != -1))
		{
			bufSize = (int) SBUtils.min(count, buf != null ? buf.length : 0);
			readResult = stream.read(buf, 0, bufSize);
			// Only the bytes actually read are hashed, so a short read near the end of the stream
			// never feeds stale buffer contents.
			if (readResult > 0)
			{
				updateDigest(SBUtils.jByteArrayToByteArray(buf), 0, readResult);
				count -= readResult;
			}
		}
	}

	/**
	 * Validates the id before storing anything, so an unsupported id leaves no half-built state;
	 * the last step, initializeDigest, makes the instance ready for update calls and may hash and
	 * replace the key value.
	 */
	public TElBuiltInHashFunction(int algorithm, TSBHardwareCryptoUsePolicy hwUsePolicy, TElCPParameters hwParams, TElCustomCryptoKey keyMaterial)
	{
		boolean isUMAC = false;
		boolean newUseHMAC = false;
		if (!isAlgorithmSupported(this.getClass(), algorithm))
			throw new EElHashFunctionUnsupportedError(88081, "Unsupported algorithm (%d)", algorithm);
		this.FAlgorithm = algorithm;
		// UMAC variants are keyed directly and skip the HMAC construction
		isUMAC = ((FAlgorithm == 29456) || (FAlgorithm == 29457) || (FAlgorithm == 29458) || (FAlgorithm == 29459));
		// Any other MAC id gets the pad-block (HMAC) treatment, which initializeDigest and
		// finalizeDigest both depend on through FUseHMAC.
		newUseHMAC = (SBConstants.isMACAlgorithm(FAlgorithm) && !isUMAC);
		FUseHMAC = newUseHMAC;
		this.FKeyMaterial = keyMaterial;
		FCtxGOST = null;
		FCtxUMAC = null;
		// Must run after FAlgorithm, FUseHMAC and FKeyMaterial are set, since it reads all three
		// to choose the context and build the inner pad.
		initializeDigest(hwParams);
	}

	/**
	 * Maps the OID to an id first; the lookup result 32767 is treated as no match and reported
	 * with the OID in text form.
	 */
	public static int getDigestSizeBits(Class c, byte[] algorithmOID)
	{
		int algorithmId = SBConstants.getHashAlgorithmByOID(algorithmOID);
		// Checking before the id-based overload lets the error message show the OID the caller
		// passed rather than an id.
		if (algorithmId == 32767)
			throw new EElHashFunctionUnsupportedError(88081, "Unsupported algorithm (%s)", SBStrUtils.oidToStr(algorithmOID));
		return getDigestSizeBits(c, algorithmId);
	}

	/**
	 * Unlike the OID overload of getDigestSizeBits, the lookup result is passed on without a
	 * no-match check, so the outcome depends on how the id-based check handles it.
	 */
	public static boolean isAlgorithmSupported(Class c, byte[] algorithmOID)
	{
		return isAlgorithmSupported(c, SBConstants.getHashAlgorithmByOID(algorithmOID));
	}

	public final void update(byte[] data, int offset, int len)
	{
		updateDigest(data, offset, len);
	}

	/**
	 * Same setup as the id-based constructor, except that the id comes from the OID lookup.
	 */
	public TElBuiltInHashFunction(byte[] algorithmOID, TSBHardwareCryptoUsePolicy hwUsePolicy, TElCPParameters hwParams, TElCustomCryptoKey keyMaterial)
	{
		super();
		boolean isUMAC = false;
		boolean newUseHMAC = false;
		int algorithmId = SBConstants.getHashAlgorithmByOID(algorithmOID);
		if (!isAlgorithmSupported(this.getClass(), algorithmId))
			throw new EElHashFunctionUnsupportedError(88081, "Unsupported algorithm (%d)", getAlgorithm());
		this.FAlgorithm = algorithmId;
		// UMAC variants are keyed directly and skip the HMAC construction
		isUMAC = ((FAlgorithm == 29456) || (FAlgorithm == 29457) || (FAlgorithm == 29458) || (FAlgorithm == 29459));
		newUseHMAC = (SBConstants.isMACAlgorithm(FAlgorithm) && !isUMAC);
		FUseHMAC = newUseHMAC;
		this.FKeyMaterial = keyMaterial;
		FCtxGOST = null;
		FCtxUMAC = null;
		initializeDigest(hwParams);
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	/**
	 * Frees the UMAC and GOST helper objects, releases the digest array and drops the key
	 * reference; the key object itself is left to its owner.
	 */
	@Override
	public void Destroy()
	{
		// freeAndNil works on a one-element array, so the nulled slot is read back into the field
		// afterwards.
		if (FCtxUMAC != null)
		{
			Object[] z = { FCtxUMAC };
			SBUtils.freeAndNil(z);
			FCtxUMAC = (TElUMAC) z[0];
		}
		if (FCtxGOST != null)
		{
			Object[] z = { FCtxGOST };
			SBUtils.freeAndNil(z);
			FCtxGOST = (TElGOSTBase) z[0];
		}
		// The digest array goes through the same one-element-array release pattern, and the field
		// then takes back whatever releaseArray left in the slot.
		byte[][] dtmp = new byte[1][];
		ArrayHelper.initEmpty(dtmp, 0);
		dtmp[0] = FDigest;
		SBUtils.releaseArray(dtmp);
		FDigest = dtmp[0];
		FKeyMaterial = null;
		super.Destroy();
	}

	/**
	 * Builds a copy that continues the running computation: the new instance starts fresh through
	 * the constructor, then the internal state of each built-in context is copied over it whatever
	 * the selected id.
	 */
	@Override
	public Object clone()
	{
		// Hardware use is disabled for the copy, and the same key object is passed on, so the
		// original and the copy share one key instance.
		TElBuiltInHashFunction result = new TElBuiltInHashFunction(FAlgorithm, TSBHardwareCryptoUsePolicy.hcupDisable, null, FKeyMaterial);
		result.FAlgorithm = FAlgorithm;
		result.FUseHMAC = FUseHMAC;
		result.FHMACBlockSize = FHMACBlockSize;
		result.FCRC32 = FCRC32;
		result.FCtxNoHash = FCtxNoHash != null ? SBBufferUtils.cloneArray(FCtxNoHash) : null;
		result.FShakeOutputLength = FShakeOutputLength;
		// Each context is first put into its initialized shape so that its buffers and arrays
		// exist before state is copied into them.
		SBMD.initializeMD2(result.FCtxMD2);
		SBMD.initializeMD5(result.FCtxMD5);
		SBSHA.initializeSHA1(result.FCtxSHA1);
		SBSHA2.initializeSHA224(result.FCtxSHA256);
		SBSHA2.initializeSHA256(result.FCtxSHA256);
		SBSHA2.initializeSHA512(result.FCtxSHA512);
		SBSHA2.initializeSHA384(result.FCtxSHA512);
		SBSHA3.initializeSHA3(result.FCtxSHA3, FCtxSHA3.HashLength);
		SBBLAKE2.initializeBlake2S(result.FCtxBlake2S, FCtxBlake2S.HashLength, SBUtils.emptyArray());
		SBBLAKE2.initializeBlake2B(result.FCtxBlake2B, FCtxBlake2B.HashLength, SBUtils.emptyArray());
		SBRIPEMD.initializeRMD160(result.FCtxRMD160);
		// MD2 state is copied as 16-byte buffer, checksum and state blocks, plus the size and
		// buffered-byte counters.
		result.FCtxMD2.Size = FCtxMD2.Size;
		SBBufferUtils.sbMove(FCtxMD2.Buffer, 0, result.FCtxMD2.Buffer, 0, 16);
		{
			result.FCtxMD2.BufSize = FCtxMD2.BufSize;
		}
		SBBufferUtils.sbMove(FCtxMD2.Checksum, 0, result.FCtxMD2.Checksum, 0, 16);
		SBBufferUtils.sbMove(FCtxMD2.State, 0, result.FCtxMD2.State, 0, 16);
		{
			result.FCtxMD5.Size = FCtxMD5.Size;
		}
		SBBufferUtils.sbMove(FCtxMD5.Buffer, 0, result.FCtxMD5.Buffer, 0, 64);
		{
			result.FCtxMD5.BufSize = FCtxMD5.BufSize;
			result.FCtxMD5.A = FCtxMD5.A;
			result.FCtxMD5.B = FCtxMD5.B;
			result.FCtxMD5.C = FCtxMD5.C;
			result.FCtxMD5.D = FCtxMD5.D;
		}
		{
			result.FCtxSHA1.Size = FCtxSHA1.Size;
		}
		SBBufferUtils.sbMove(FCtxSHA1.Buffer, 0, result.FCtxSHA1.Buffer, 0, 64);
		{
			result.FCtxSHA1.BufSize = FCtxSHA1.BufSize;
			result.FCtxSHA1.A = FCtxSHA1.A;
			result.FCtxSHA1.B = FCtxSHA1.B;
			result.FCtxSHA1.C = FCtxSHA1.C;
			result.FCtxSHA1.D = FCtxSHA1.D;
			result.FCtxSHA1.E = FCtxSHA1.E;
		}
		// Buffers are copied only when the source has one allocated; the running chaining values
		// and counters are copied in either case.
		if (FCtxRMD160.Buffer != null && FCtxRMD160.Buffer.length != 0) SBBufferUtils.sbMove(FCtxRMD160.Buffer, 0, result.FCtxRMD160.Buffer, 0, 64);
		{
			result.FCtxRMD160.BufSize = FCtxRMD160.BufSize;
			result.FCtxRMD160.MessageSizeLo = FCtxRMD160.MessageSizeLo;
			result.FCtxRMD160.MessageSizeHi = FCtxRMD160.MessageSizeHi;
			result.FCtxRMD160.h1 = FCtxRMD160.h1;
			result.FCtxRMD160.h2 = FCtxRMD160.h2;
			result.FCtxRMD160.h3 = FCtxRMD160.h3;
			result.FCtxRMD160.h4 = FCtxRMD160.h4;
			result.FCtxRMD160.h5 = FCtxRMD160.h5;
		}
		if (FCtxSHA256.Buffer != null && FCtxSHA256.Buffer.length != 0) SBBufferUtils.sbMove(FCtxSHA256.Buffer, 0, result.FCtxSHA256.Buffer, 0, 64);
		{
			result.FCtxSHA256.Size = FCtxSHA256.Size;
			result.FCtxSHA256.BufSize = FCtxSHA256.BufSize;
			result.FCtxSHA256.A = FCtxSHA256.A;
			result.FCtxSHA256.B = FCtxSHA256.B;
			result.FCtxSHA256.C = FCtxSHA256.C;
			result.FCtxSHA256.D = FCtxSHA256.D;
			result.FCtxSHA256.E = FCtxSHA256.E;
			result.FCtxSHA256.F = FCtxSHA256.F;
			result.FCtxSHA256.G = FCtxSHA256.G;
			result.FCtxSHA256.H = FCtxSHA256.H;
		}
		if (FCtxSHA512.Buffer != null && FCtxSHA512.Buffer.length != 0) SBBufferUtils.sbMove(FCtxSHA512.Buffer, 0, result.FCtxSHA512.Buffer, 0, 128);
		{
			result.FCtxSHA512.Size = FCtxSHA512.Size;
			result.FCtxSHA512.BufSize = FCtxSHA512.BufSize;
			result.FCtxSHA512.A = FCtxSHA512.A;
			result.FCtxSHA512.B = FCtxSHA512.B;
			result.FCtxSHA512.C = FCtxSHA512.C;
			result.FCtxSHA512.D = FCtxSHA512.D;
			result.FCtxSHA512.E = FCtxSHA512.E;
			result.FCtxSHA512.F = FCtxSHA512.F;
			result.FCtxSHA512.G = FCtxSHA512.G;
			result.FCtxSHA512.H = FCtxSHA512.H;
		}
		{
			// SHA-3 copies BlockLen buffered bytes and then the A to D arrays element by element
			// over the source lengths; the target arrays come from initializeSHA3 with the same
			// HashLength.
			if (FCtxSHA3.Buffer != null && FCtxSHA3.Buffer.length != 0) SBBufferUtils.sbMove(FCtxSHA3.Buffer, 0, result.FCtxSHA3.Buffer, 0, FCtxSHA3.BlockLen);
			result.FCtxSHA3.Size = FCtxSHA3.Size;
			result.FCtxSHA3.BufSize = FCtxSHA3.BufSize;
			{
				// Each loop copies indexes 0 through length-1 and does nothing when the source
				// array is null or empty, which gives stop = -1.
				int stop = (FCtxSHA3.A != null ? FCtxSHA3.A.length : 0) - 1;
				int i = 0;
				if (stop >= 0)
					do
					{
						result.FCtxSHA3.A[i] = FCtxSHA3.A[i];
						i++;
					}
					while (!(stop < i));
			}
			{
				int stop = (FCtxSHA3.B != null ? FCtxSHA3.B.length : 0) - 1;
				int i = 0;
				if (stop >= 0)
					do
					{
						result.FCtxSHA3.B[i] = FCtxSHA3.B[i];
						i++;
					}
					while (!(stop < i));
			}
			{
				int stop = (FCtxSHA3.C != null ? FCtxSHA3.C.length : 0) - 1;
				int i = 0;
				if (stop >= 0)
					do
					{
						result.FCtxSHA3.C[i] = FCtxSHA3.C[i];
						i++;
					}
					while (!(stop < i));
			}
			{
				int stop = (FCtxSHA3.D != null ? FCtxSHA3.D.length : 0) - 1;
				int i = 0;
				if (stop >= 0)
					do
					{
						result.FCtxSHA3.D[i] = FCtxSHA3.D[i];
						i++;
					}
					while (!(stop < i));
			}
		}
		{
			if (FCtxBlake2S.Buffer != null && FCtxBlake2S.Buffer.length != 0) SBBufferUtils.sbMove(FCtxBlake2S.Buffer, 0, result.FCtxBlake2S.Buffer, 0, FCtxBlake2S.BlockLen);
			{
				int stop = (FCtxBlake2S.H != null ? FCtxBlake2S.H.length : 0) - 1;
				int i = 0;
				if (stop >= 0)
					do
					{
						result.FCtxBlake2S.H[i] = FCtxBlake2S.H[i];
						i++;
					}
					while (!(stop < i));
			}
			{
				int stop = (FCtxBlake2S.T != null ? FCtxBlake2S.T.length : 0) - 1;
				int i = 0;
				if (stop >= 0)
					do
					{
						result.FCtxBlake2S.T[i] = FCtxBlake2S.T[i];
						i++;
					}
					while (!(stop < i));
			}
			{
				result.FCtxBlake2S.BufSize = FCtxBlake2S.BufSize;
				result.FCtxBlake2S.HashLength = FCtxBlake2S.HashLength;
			}
		}
		{
			if (FCtxBlake2B.Buffer != null && FCtxBlake2B.Buffer.length != 0) SBBufferUtils.sbMove(FCtxBlake2B.Buffer, 0, result.FCtxBlake2B.Buffer, 0, FCtxBlake2B.BlockLen);
			{
				int stop = (FCtxBlake2B.H != null ? FCtxBlake2B.H.length : 0) - 1;
				int i = 0;
				if (stop >= 0)
					do
					{
						result.FCtxBlake2B.H[i] = FCtxBlake2B.H[i];
						i++;
					}
					while (!(stop < i));
			}
			{
				int stop = (FCtxBlake2B.T != null ? FCtxBlake2B.T.length : 0) - 1;
				int i = 0;
				if (stop >= 0)
					do
					{
						result.FCtxBlake2B.T[i] = FCtxBlake2B.T[i];
						i++;
					}
					while (!(stop < i));
			}
			{
				result.FCtxBlake2B.BufSize = FCtxBlake2B.BufSize;
				result.FCtxBlake2B.HashLength = FCtxBlake2B.HashLength;
			}
		}
		// Whirlpool is reinitialized separately, and its counters, buffer and state are copied
		// only when the source buffer is allocated; BufferSize is copied in either case.
		SBWhirlpool.initializeWhirlpool(result.FCtxWhirlpool);
		if (FCtxWhirlpool.Buffer != null && FCtxWhirlpool.Buffer.length != 0)
		{
			SBBufferUtils.sbMove(FCtxWhirlpool.BitsHashed, 0, result.FCtxWhirlpool.BitsHashed, 0, FCtxWhirlpool.BitsHashed != null ? FCtxWhirlpool.BitsHashed.length : 0);
			SBBufferUtils.sbMove(FCtxWhirlpool.Buffer, 0, result.FCtxWhirlpool.Buffer, 0, FCtxWhirlpool.Buffer != null ? FCtxWhirlpool.Buffer.length : 0);
			// The state length is shifted left by 3, that is multiplied by 8, to give the byte
			// count passed to sbMove.
			SBBufferUtils.sbMove(FCtxWhirlpool.State, 0, result.FCtxWhirlpool.State, 0, (FCtxWhirlpool.State != null ? FCtxWhirlpool.State.length : 0) << 3);
		}
		{
			result.FCtxWhirlpool.BufferSize = FCtxWhirlpool.BufferSize;
		}
		// The constructor may already have created a UMAC object for the copy, so it is freed
		// before the original's UMAC is cloned into its place.
		if (FCtxUMAC != null)
		{
			if (result.FCtxUMAC != null)
			{
				Object[] z = { result.FCtxUMAC };
				SBUtils.freeAndNil(z);
				result.FCtxUMAC = (TElUMAC) z[0];
			}
			result.FCtxUMAC = (TElUMAC) FCtxUMAC.clone();
		}
		if (FCtxGOST != null)
		{
			if (result.FCtxGOST != null)
			{
				Object[] z = { result.FCtxGOST };
				SBUtils.freeAndNil(z);
				result.FCtxGOST = (TElGOSTBase) z[0];
			}
			// A new helper of the same subclass as the original is made, and clone(FCtxGOST) then
			// copies the original's state into it.
			result.FCtxGOST = !(FCtxGOST instanceof TElGOSTMD)? (TElGOSTBase) new TElGOST() : (TElGOSTBase) new TElGOSTMD();
			result.FCtxGOST.clone(FCtxGOST);
		}
		return result;
	}

	/**
	 * Closes the running computation and stores the result in FDigest; for the HMAC ids the
	 * context is reused for the outer hash, so the inner state is gone afterwards and a new
	 * message needs reset() first.
	 */
	public final void finalizeDigest()
	{
		TMessageDigest128 dg128 = new TMessageDigest128();
		TMessageDigest160 dg160 = new TMessageDigest160();
		TMessageDigest224 dg224 = new TMessageDigest224();
		TMessageDigest256 dg256 = new TMessageDigest256();
		TMessageDigest384 dg384 = new TMessageDigest384();
		TMessageDigest512 dg512 = new TMessageDigest512();
		TElGOST gostCtx;
		TElGOSTMD gostMDCtx;
		byte[] block;
		block = new byte[0];
		try
		{
			// The outer pad is built from the key value as it is now, which is the already hashed
			// key if initializeDigest shortened it.
			if (FUseHMAC)
			{
				// outer HMAC pad: key XOR 0x5C
				block = (byte[]) ArrayHelper.resize(block, new byte[FHMACBlockSize], false, true);
				ArrayHelper.fill(block, FHMACBlockSize, (byte) 0x5C);
				{
					// Key bytes past the pad length would not fit; initializeDigest only lets keys
					// longer than FHMACBlockSize through after hashing them down, so the key
					// length never exceeds the block length here.
					byte[] keyValue = FKeyMaterial.getValue();
					int stop = (keyValue != null ? keyValue.length : 0) - 1;
					int i = 0;
					if (stop >= 0)
						do
						{
							block[i] = (byte) (((int) 0xFF) & (((int) ((((int) (((int) block[i]) & 0xFF)) ^ (((int) (((int) FKeyMaterial.getValue()[i]) & 0xFF))))))));
							i++;
						}
						while (!(stop < i));
				}
			}
			// Each case finalizes the context that initializeDigest and updateDigest used for the
			// same id.
			switch (FAlgorithm)
			{
				case 28929:
				{
					SBSHA.finalizeSHA1(FCtxSHA1).fpcDeepCopy(dg160);
					FDigest = SBBufferUtils.digestToByteArray160(dg160);
					break;
				}
				case 28930:
				{
					SBMD.finalizeMD5(FCtxMD5).fpcDeepCopy(dg128);
					FDigest = SBBufferUtils.digestToByteArray128(dg128);
					break;
				}
				case 28931:
				{
					SBMD.finalizeMD2(FCtxMD2).fpcDeepCopy(dg128);
					FDigest = SBBufferUtils.digestToByteArray128(dg128);
					break;
				}
				case 28932:
				{
					SBSHA2.finalizeSHA256(FCtxSHA256).fpcDeepCopy(dg256);
					FDigest = SBBufferUtils.digestToByteArray256(dg256);
					break;
				}
				case 28933:
				{
					SBSHA2.finalizeSHA384(FCtxSHA512).fpcDeepCopy(dg384);
					FDigest = SBBufferUtils.digestToByteArray384(dg384);
					break;
				}
				case 28934:
				{
					SBSHA2.finalizeSHA512(FCtxSHA512).fpcDeepCopy(dg512);
					FDigest = SBBufferUtils.digestToByteArray512(dg512);
					break;
				}
				case 28935:
				{
					SBSHA2.finalizeSHA224(FCtxSHA256).fpcDeepCopy(dg224);
					FDigest = SBBufferUtils.digestToByteArray224(dg224);
					break;
				}
				case 28937:
				{
					SBRIPEMD.finalizeRMD160(FCtxRMD160).fpcDeepCopy(dg160);
					FDigest = SBBufferUtils.digestToByteArray160(dg160);
					break;
				}
				// CRC32 and CRC32C: little-endian checksum bytes
				case 28938:
				case 28959:
				{
					// Example: FCRC32 = 0x12345678 gives the bytes 0x78, 0x56, 0x34, 0x12.
					FDigest = (byte[]) ArrayHelper.resize(FDigest, new byte[4], false, true);
					FDigest[0] = (byte) FCRC32;
					FDigest[1] = (byte) (FCRC32 >>> 8);
					FDigest[2] = (byte) (FCRC32 >>> 16);
					FDigest[3] = (byte) (FCRC32 >>> 24);
					break;
				}
				// MD5 digest followed by SHA-1 digest
				case 28939:
				{
					// Both contexts were fed the same data by updateDigest, so the 16 MD5 bytes
					// come first and the 20 SHA-1 bytes follow, 36 bytes in all.
					SBMD.finalizeMD5(FCtxMD5).fpcDeepCopy(dg128);
					FDigest = SBBufferUtils.digestToByteArray128(dg128);
					SBSHA.finalizeSHA1(FCtxSHA1).fpcDeepCopy(dg160);
					FDigest = SBBufferUtils.sbConcatArrays(FDigest, SBBufferUtils.digestToByteArray160(dg160));
					break;
				}
				case 28940:
				{
					// The cast relies on initializeDigest having created a TElGOSTMD for this id.
					gostMDCtx = (TElGOSTMD) FCtxGOST;
					{
						byte[][] output = new byte[1][];
						ArrayHelper.initEmpty(output, 0);
						gostMDCtx.final__2(output);
						block = output[0];
					}
					FDigest = SBBufferUtils.cloneArray(block);
					break;
				}
				case 28941:
				{
					SBWhirlpool.finalizeWhirlpool(FCtxWhirlpool).fpcDeepCopy(dg512);
					FDigest = SBBufferUtils.digestToByteArray512(dg512);
					break;
				}
				case 28943:
				case 28944:
				case 28945:
				case 28946:
				{
					FDigest = SBSHA3.finalizeSHA3(FCtxSHA3);
					break;
				}
				case 28947:
				case 28948:
				case 28949:
				case 28950:
				{
					FDigest = SBBLAKE2.finalizeBlake2S(FCtxBlake2S);
					break;
				}
				case 28951:
				case 28952:
				case 28953:
				case 28954:
				{
					FDigest = SBBLAKE2.finalizeBlake2B(FCtxBlake2B);
					break;
				}
				case 28955:
				{
					FDigest = SBSHA3.finalizeSHAKE(FCtxSHA3, 32);
					break;
				}
				case 28956:
				{
					FDigest = SBSHA3.finalizeSHAKE(FCtxSHA3, 64);
					break;
				}
				case 28957:
				case 28958:
				{
					FDigest = SBSHA3.finalizeSHAKE(FCtxSHA3, FShakeOutputLength);
					break;
				}
				case 29182:
				{
					// FDigest shares the accumulation array here; finish returns a copy, so the
					// caller never holds that array.
					FDigest = FCtxNoHash;
					break;
				}
				// HMAC variants: outer hash over the pad block and the inner digest
				case 29441:
				{
					// Inner digest first, then a fresh context hashes the outer pad block followed
					// by that digest; the other HMAC cases below follow the same order.
					SBSHA.finalizeSHA1(FCtxSHA1).fpcDeepCopy(dg160);
					FDigest = SBBufferUtils.digestToByteArray160(dg160);
					SBSHA.initializeSHA1(FCtxSHA1);
					SBSHA.hashSHA1(FCtxSHA1, block, FHMACBlockSize);
					SBSHA.hashSHA1(FCtxSHA1, FDigest, FDigest != null ? FDigest.length : 0);
					SBSHA.finalizeSHA1(FCtxSHA1).fpcDeepCopy(dg160);
					FDigest = SBBufferUtils.digestToByteArray160(dg160);
					break;
				}
				case 29442:
				{
					SBSHA2.finalizeSHA224(FCtxSHA256).fpcDeepCopy(dg224);
					FDigest = SBBufferUtils.digestToByteArray224(dg224);
					SBSHA2.initializeSHA224(FCtxSHA256);
					SBSHA2.hashSHA224(FCtxSHA256, block, 0, FHMACBlockSize);
					SBSHA2.hashSHA224(FCtxSHA256, FDigest, 0, FDigest != null ? FDigest.length : 0);
					SBSHA2.finalizeSHA224(FCtxSHA256).fpcDeepCopy(dg224);
					FDigest = SBBufferUtils.digestToByteArray224(dg224);
					break;
				}
				case 29443:
				{
					SBSHA2.finalizeSHA256(FCtxSHA256).fpcDeepCopy(dg256);
					FDigest = SBBufferUtils.digestToByteArray256(dg256);
					SBSHA2.initializeSHA256(FCtxSHA256);
					SBSHA2.hashSHA256(FCtxSHA256, block, 0, FHMACBlockSize);
					SBSHA2.hashSHA256(FCtxSHA256, FDigest, 0, FDigest != null ? FDigest.length : 0);
					SBSHA2.finalizeSHA256(FCtxSHA256).fpcDeepCopy(dg256);
					FDigest = SBBufferUtils.digestToByteArray256(dg256);
					break;
				}
				case 29444:
				{
					SBSHA2.finalizeSHA384(FCtxSHA512).fpcDeepCopy(dg384);
					FDigest = SBBufferUtils.digestToByteArray384(dg384);
					SBSHA2.initializeSHA384(FCtxSHA512);
					SBSHA2.hashSHA384(FCtxSHA512, block, 0, FHMACBlockSize);
					SBSHA2.hashSHA384(FCtxSHA512, FDigest, 0, FDigest != null ? FDigest.length : 0);
					SBSHA2.finalizeSHA384(FCtxSHA512).fpcDeepCopy(dg384);
					FDigest = SBBufferUtils.digestToByteArray384(dg384);
					break;
				}
				case 29445:
				{
					SBSHA2.finalizeSHA512(FCtxSHA512).fpcDeepCopy(dg512);
					FDigest = SBBufferUtils.digestToByteArray512(dg512);
					SBSHA2.initializeSHA512(FCtxSHA512);
					SBSHA2.hashSHA512(FCtxSHA512, block, 0, FHMACBlockSize);
					SBSHA2.hashSHA512(FCtxSHA512, FDigest, 0, FDigest != null ? FDigest.length : 0);
					SBSHA2.finalizeSHA512(FCtxSHA512).fpcDeepCopy(dg512);
					FDigest = SBBufferUtils.digestToByteArray512(dg512);
					break;
				}
				case 29446:
				{
					SBMD.finalizeMD5(FCtxMD5).fpcDeepCopy(dg128);
					FDigest = SBBufferUtils.digestToByteArray128(dg128);
					SBMD.initializeMD5(FCtxMD5);
					SBMD.hashMD5(FCtxMD5, block, FHMACBlockSize);
					SBMD.hashMD5(FCtxMD5, FDigest, FDigest != null ? FDigest.length : 0);
					SBMD.finalizeMD5(FCtxMD5).fpcDeepCopy(dg128);
					FDigest = SBBufferUtils.digestToByteArray128(dg128);
					break;
				}
				case 29447:
				{
					SBRIPEMD.finalizeRMD160(FCtxRMD160).fpcDeepCopy(dg160);
					FDigest = SBBufferUtils.digestToByteArray160(dg160);
					SBRIPEMD.initializeRMD160(FCtxRMD160);
					SBRIPEMD.hashRMD160(FCtxRMD160, block, FHMACBlockSize);
					SBRIPEMD.hashRMD160(FCtxRMD160, FDigest, FDigest != null ? FDigest.length : 0);
					SBRIPEMD.finalizeRMD160(FCtxRMD160).fpcDeepCopy(dg160);
					FDigest = SBBufferUtils.digestToByteArray160(dg160);
					break;
				}
				case 29456:
				case 29457:
				case 29458:
				case 29459:
				{
					{
						byte[][] output = new byte[1][];
						ArrayHelper.initEmpty(output, 0);
						// The UMAC tag is finished with the key material's IV value.
						FCtxUMAC.final_(FKeyMaterial.getIV(), output);
						block = output[0];
					}
					FDigest = SBBufferUtils.cloneArray(block);
					break;
				}
				case 29460:
				{
					gostCtx = (TElGOST) FCtxGOST;
					// The GOST MAC is finished with this id's digest size in bits, which sets the
					// MAC length.
					int digestSizeBits = getDigestSizeBits(getClass(), FAlgorithm);
					{
						byte[][] output = new byte[1][];
						ArrayHelper.initEmpty(output, 0);
						gostCtx.mac_Finalize(digestSizeBits, output);
						block = output[0];
					}
					FDigest = SBBufferUtils.cloneArray(block);
					break;
				}
				// Poly1305: the tag is computed over all data given since the last reset
				case 29462:
				{
					// Poly1305 is computed in one pass over the whole FCtxNoHash buffer with the
					// key value, so the data must all be held until this point.
					FDigest = SBPoly1305.generatePoly1305(FKeyMaterial.getValue(), FCtxNoHash);
					break;
				}
				case 29463:
				{
					// The outer SHA-3 hash reuses the same context, reinitialized with the same
					// output length that initializeDigest used for this id.
					FDigest = SBSHA3.finalizeSHA3(FCtxSHA3);
					SBSHA3.initializeSHA3(FCtxSHA3, 28);
					SBSHA3.hashSHA3(FCtxSHA3, block, 0, FHMACBlockSize);
					SBSHA3.hashSHA3(FCtxSHA3, FDigest, 0, FDigest != null ? FDigest.length : 0);
					FDigest = SBSHA3.finalizeSHA3(FCtxSHA3);
					break;
				}
				case 29464:
				{
					FDigest = SBSHA3.finalizeSHA3(FCtxSHA3);
					SBSHA3.initializeSHA3(FCtxSHA3, 32);
					SBSHA3.hashSHA3(FCtxSHA3, block, 0, FHMACBlockSize);
					SBSHA3.hashSHA3(FCtxSHA3, FDigest, 0, FDigest != null ? FDigest.length : 0);
					FDigest = SBSHA3.finalizeSHA3(FCtxSHA3);
					break;
				}
				case 29465:
				{
					FDigest = SBSHA3.finalizeSHA3(FCtxSHA3);
					SBSHA3.initializeSHA3(FCtxSHA3, 48);
					SBSHA3.hashSHA3(FCtxSHA3, block, 0, FHMACBlockSize);
					SBSHA3.hashSHA3(FCtxSHA3, FDigest, 0, FDigest != null ? FDigest.length : 0);
					FDigest = SBSHA3.finalizeSHA3(FCtxSHA3);
					break;
				}
				case 29466:
				{
					FDigest = SBSHA3.finalizeSHA3(FCtxSHA3);
					SBSHA3.initializeSHA3(FCtxSHA3, 64);
					SBSHA3.hashSHA3(FCtxSHA3, block, 0, FHMACBlockSize);
					SBSHA3.hashSHA3(FCtxSHA3, FDigest, 0, FDigest != null ? FDigest.length : 0);
					FDigest = SBSHA3.finalizeSHA3(FCtxSHA3);
					break;
				}
				// For the Blake2 HMAC ids the outer hash is keyless (empty key), whereas
				// initializeDigest keyed the inner hash with the HMAC key.
				case 29467:
				{
					FDigest = SBBLAKE2.finalizeBlake2S(FCtxBlake2S);
					SBBLAKE2.initializeBlake2S(FCtxBlake2S, 16, SBUtils.emptyArray());
					SBBLAKE2.hashBlake2S(FCtxBlake2S, block, 0, FHMACBlockSize);
					SBBLAKE2.hashBlake2S(FCtxBlake2S, FDigest, 0, FDigest != null ? FDigest.length : 0);
					FDigest = SBBLAKE2.finalizeBlake2S(FCtxBlake2S);
					break;
				}
				case 29468:
				{
					FDigest = SBBLAKE2.finalizeBlake2S(FCtxBlake2S);
					SBBLAKE2.initializeBlake2S(FCtxBlake2S, 20, SBUtils.emptyArray());
					SBBLAKE2.hashBlake2S(FCtxBlake2S, block, 0, FHMACBlockSize);
					SBBLAKE2.hashBlake2S(FCtxBlake2S, FDigest, 0, FDigest != null ? FDigest.length : 0);
					FDigest = SBBLAKE2.finalizeBlake2S(FCtxBlake2S);
					break;
				}
				case 29469:
				{
					FDigest = SBBLAKE2.finalizeBlake2S(FCtxBlake2S);
					SBBLAKE2.initializeBlake2S(FCtxBlake2S, 28, SBUtils.emptyArray());
					SBBLAKE2.hashBlake2S(FCtxBlake2S, block, 0, FHMACBlockSize);
					SBBLAKE2.hashBlake2S(FCtxBlake2S, FDigest, 0, FDigest != null ? FDigest.length : 0);
					FDigest = SBBLAKE2.finalizeBlake2S(FCtxBlake2S);
					break;
				}
				case 29470:
				{
					FDigest = SBBLAKE2.finalizeBlake2S(FCtxBlake2S);
					SBBLAKE2.initializeBlake2S(FCtxBlake2S, 32, SBUtils.emptyArray());
					SBBLAKE2.hashBlake2S(FCtxBlake2S, block, 0, FHMACBlockSize);
					SBBLAKE2.hashBlake2S(FCtxBlake2S, FDigest, 0, FDigest != null ? FDigest.length : 0);
					FDigest = SBBLAKE2.finalizeBlake2S(FCtxBlake2S);
					break;
				}
				case 29471:
				{
					FDigest = SBBLAKE2.finalizeBlake2B(FCtxBlake2B);
					SBBLAKE2.initializeBlake2B(FCtxBlake2B, 20, SBUtils.emptyArray());
					SBBLAKE2.hashBlake2B(FCtxBlake2B, block, 0, FHMACBlockSize);
					SBBLAKE2.hashBlake2B(FCtxBlake2B, FDigest, 0, FDigest != null ? FDigest.length : 0);
					FDigest = SBBLAKE2.finalizeBlake2B(FCtxBlake2B);
					break;
				}
				case 29472:
				{
					FDigest = SBBLAKE2.finalizeBlake2B(FCtxBlake2B);
					SBBLAKE2.initializeBlake2B(FCtxBlake2B, 32, SBUtils.emptyArray());
					SBBLAKE2.hashBlake2B(FCtxBlake2B, block, 0, FHMACBlockSize);
					SBBLAKE2.hashBlake2B(FCtxBlake2B, FDigest, 0, FDigest != null ? FDigest.length : 0);
					FDigest = SBBLAKE2.finalizeBlake2B(FCtxBlake2B);
					break;
				}
				case 29473:
				{
					FDigest = SBBLAKE2.finalizeBlake2B(FCtxBlake2B);
					SBBLAKE2.initializeBlake2B(FCtxBlake2B, 48, SBUtils.emptyArray());
					SBBLAKE2.hashBlake2B(FCtxBlake2B, block, 0, FHMACBlockSize);
					SBBLAKE2.hashBlake2B(FCtxBlake2B, FDigest, 0, FDigest != null ? FDigest.length : 0);
					FDigest = SBBLAKE2.finalizeBlake2B(FCtxBlake2B);
					break;
				}
				case 29474:
				{
					FDigest = SBBLAKE2.finalizeBlake2B(FCtxBlake2B);
					SBBLAKE2.initializeBlake2B(FCtxBlake2B, 64, SBUtils.emptyArray());
					SBBLAKE2.hashBlake2B(FCtxBlake2B, block, 0, FHMACBlockSize);
					SBBLAKE2.hashBlake2B(FCtxBlake2B, FDigest, 0, FDigest != null ? FDigest.length : 0);
					FDigest = SBBLAKE2.finalizeBlake2B(FCtxBlake2B);
					break;
				}
				// Reached for ids that pass the support check but have no finalization branch
				// here.
				default:
				{
					throw new EElHashFunctionUnsupportedError(88081, "Unsupported algorithm (%d)", FAlgorithm);
				}
			}
		}
		finally
		{
			// The pad block is released even when a finalization step throws.
			byte[][] dtmp = new byte[1][];
			ArrayHelper.initEmpty(dtmp, 0);
			dtmp[0] = block;
			SBUtils.releaseArray(dtmp);
		}
	}

	/**
	 * Finalizes and returns a fresh copy of the digest, so later finalize or Destroy calls do not
	 * alter the array the caller holds.
	 */
	public final byte[] finish()
	{
		byte[] result = null;
		this.finalizeDigest();
		result = SBBufferUtils.cloneArray(FDigest);
		return result;
	}

	public int getAlgorithm()
	{
		int result = 0;
		result = FAlgorithm;
		return result;
	}

	/**
	 * Only the SHAKE output length property is answered; any other id, or a matching id with no
	 * value stored, falls back to defaultValue.
	 */
	public final byte[] getHashFunctionProp(byte[] id, byte[] defaultValue)
	{
		byte[] result = null;
		result = defaultValue;
		if (SBBufferUtils.compareContent(id, SBCryptoProv.SB_CTXPROP_SHAKE_OUTPUT_LENGTH))
			result = SBCryptoProvUtils.getBufferFromInteger(FShakeOutputLength);
		return result;
	}

	public TElCustomCryptoKey getKeyMaterial()
	{
		return FKeyMaterial;
	}

	/**
	 * Resets the selected context to the start of a message and, when FUseHMAC is set, absorbs the
	 * inner pad block so that updates continue the inner hash; hwParams is not read by this
	 * method.
	 */
	public final void initializeDigest(TElCPParameters hwParams)
	{
		TMessageDigest128 dg128 = new TMessageDigest128();
		TMessageDigest160 dg160 = new TMessageDigest160();
		TMessageDigest224 dg224 = new TMessageDigest224();
		TMessageDigest256 dg256 = new TMessageDigest256();
		TMessageDigest384 dg384 = new TMessageDigest384();
		TMessageDigest512 dg512 = new TMessageDigest512();
		byte[] block;
		byte[] HMACKey;
		block = new byte[0];
		HMACKey = new byte[0];
		try
		{
			// Without HMAC no key processing is done, and HMACKey stays empty; the Blake2 HMAC ids
			// below pass HMACKey as the Blake2 key, so they depend on this branch having run.
			if (!FUseHMAC)
				HMACKey = SBUtils.emptyArray();
			else
			{
				// Example: id 29443 takes the default of 64; with a 100-byte key the key is hashed
				// below to 32 bytes, while with id 29445 (128) the same key is used as is.
				switch (FAlgorithm)
				{
					case 29444:
					case 29445:
					{
						FHMACBlockSize = 128;
						break;
					}
					case 29463:
					{
						FHMACBlockSize = 144;
						break;
					}
					case 29464:
					{
						FHMACBlockSize = 136;
						break;
					}
					case 29465:
					{
						FHMACBlockSize = 104;
						break;
					}
					case 29466:
					{
						FHMACBlockSize = 72;
						break;
					}
					default:
					{
						FHMACBlockSize = 64;
						break;
					}
				}
				// HMAC needs a TElBuiltInMACKey; any other key class raises the invalid-key error
				// before any state changes.
				if (!(FKeyMaterial instanceof TElBuiltInMACKey))
					throw new EElHashFunctionError(88070, "Invalid key material");
				byte[] keyValue = FKeyMaterial.getValue();
				// keys longer than the block size are hashed first
				if ((keyValue != null ? keyValue.length : 0) > FHMACBlockSize)
				{
					// Only the ids listed in this switch can shorten a long key; for the Blake2
					// HMAC ids a key longer than 64 bytes reaches the default branch and raises
					// the unsupported error.
					HMACKey = SBBufferUtils.cloneArray(FKeyMaterial.getValue());
					switch (FAlgorithm)
					{
						case 29441:
						{
							SBSHA.hashSHA1(HMACKey, HMACKey != null ? HMACKey.length : 0).fpcDeepCopy(dg160);
							HMACKey = SBBufferUtils.digestToByteArray160(dg160);
							break;
						}
						case 29442:
						{
							SBSHA2.hashSHA224(HMACKey, 0, HMACKey != null ? HMACKey.length : 0).fpcDeepCopy(dg224);
							HMACKey = SBBufferUtils.digestToByteArray224(dg224);
							break;
						}
						case 29443:
						{
							SBSHA2.hashSHA256(HMACKey, 0, HMACKey != null ? HMACKey.length : 0).fpcDeepCopy(dg256);
							HMACKey = SBBufferUtils.digestToByteArray256(dg256);
							break;
						}
						case 29444:
						{
							SBSHA2.hashSHA384(HMACKey, 0, HMACKey != null ? HMACKey.length : 0).fpcDeepCopy(dg384);
							HMACKey = SBBufferUtils.digestToByteArray384(dg384);
							break;
						}
						case 29445:
						{
							SBSHA2.hashSHA512(HMACKey, 0, HMACKey != null ? HMACKey.length : 0).fpcDeepCopy(dg512);
							HMACKey = SBBufferUtils.digestToByteArray512(dg512);
							break;
						}
						case 29446:
						{
							SBMD.hashMD5(HMACKey, HMACKey != null ? HMACKey.length : 0).fpcDeepCopy(dg128);
							HMACKey = SBBufferUtils.digestToByteArray128(dg128);
							break;
						}
						case 29447:
						{
							SBRIPEMD.hashRMD160(HMACKey, HMACKey != null ? HMACKey.length : 0).fpcDeepCopy(dg160);
							HMACKey = SBBufferUtils.digestToByteArray160(dg160);
							break;
						}
						case 29463:
						{
							HMACKey = SBSHA3.hashSHA3(HMACKey, 0, HMACKey != null ? HMACKey.length : 0, 28);
							break;
						}
						case 29464:
						{
							HMACKey = SBSHA3.hashSHA3(HMACKey, 0, HMACKey != null ? HMACKey.length : 0, 32);
							break;
						}
						case 29465:
						{
							HMACKey = SBSHA3.hashSHA3(HMACKey, 0, HMACKey != null ? HMACKey.length : 0, 48);
							break;
						}
						case 29466:
						{
							HMACKey = SBSHA3.hashSHA3(HMACKey, 0, HMACKey != null ? HMACKey.length : 0, 64);
							break;
						}
						default:
						{
							throw new EElHashFunctionUnsupportedError(88081, "Unsupported algorithm (%d)", getAlgorithm());
						}
					}
					// The hashed key replaces the key object's value, so later resets and
					// finalizeDigest's outer pad work with the short key, and the long key is not
					// hashed again.
					FKeyMaterial.setValue(SBBufferUtils.cloneArray(HMACKey));
				}
				else
					HMACKey = SBBufferUtils.cloneArray(FKeyMaterial.getValue());

				// inner HMAC pad: key XOR 0x36
				block = (byte[]) ArrayHelper.resize(block, new byte[FHMACBlockSize], false, true);
				{
					ArrayHelper.fill(block, FHMACBlockSize, (byte) 0x36);
					{
						// Key bytes are XORed into the start of the 0x36-filled block; bytes past
						// the key length keep 0x36.
						int stop = (HMACKey != null ? HMACKey.length : 0) - 1;
						int i = 0;
						if (stop >= 0)
							do
							{
								block[i] = (byte) (((int) 0xFF) & (((int) ((((int) (((int) block[i]) & 0xFF)) ^ (((int) (((int) HMACKey[i]) & 0xFF))))))));
								i++;
							}
							while (!(stop < i));
					}
				}
			}
			// Plain ids just reset their context; HMAC ids also absorb the inner pad block so
			// updates continue the inner hash.
			switch (FAlgorithm)
			{
				case 28929:
				{
					SBSHA.initializeSHA1(FCtxSHA1);
					break;
				}
				case 28930:
				{
					SBMD.initializeMD5(FCtxMD5);
					break;
				}
				case 28931:
				{
					SBMD.initializeMD2(FCtxMD2);
					break;
				}
				case 28932:
				{
					SBSHA2.initializeSHA256(FCtxSHA256);
					break;
				}
				case 28933:
				{
					SBSHA2.initializeSHA384(FCtxSHA512);
					break;
				}
				case 28934:
				{
					SBSHA2.initializeSHA512(FCtxSHA512);
					break;
				}
				case 28935:
				{
					SBSHA2.initializeSHA224(FCtxSHA256);
					break;
				}
				case 28937:
				{
					SBRIPEMD.initializeRMD160(FCtxRMD160);
					break;
				}
				// Both CRC ids start from 0, and updateDigest passes the running value back to the
				// CRC routine on each call.
				case 28938:
				{
					FCRC32 = 0;
					break;
				}
				case 28939:
				{
					SBSHA.initializeSHA1(FCtxSHA1);
					SBMD.initializeMD5(FCtxMD5);
					break;
				}
				// The GOST hash object is created once and kept across resets; this branch does
				// not reinitialize it.
				case 28940:
				{
					if (FCtxGOST == null)
					{
						FCtxGOST = new TElGOSTMD();
					}
					break;
				}
				case 28941:
				{
					SBWhirlpool.initializeWhirlpool(FCtxWhirlpool);
					break;
				}
				case 28943:
				{
					SBSHA3.initializeSHA3(FCtxSHA3, 28);
					break;
				}
				case 28944:
				{
					SBSHA3.initializeSHA3(FCtxSHA3, 48);
					break;
				}
				case 28945:
				{
					SBSHA3.initializeSHA3(FCtxSHA3, 64);
					break;
				}
				case 28946:
				{
					SBSHA3.initializeSHA3(FCtxSHA3, 32);
					break;
				}
				case 28947:
				{
					SBBLAKE2.initializeBlake2S(FCtxBlake2S, 16, SBUtils.emptyArray());
					break;
				}
				case 28948:
				{
					SBBLAKE2.initializeBlake2S(FCtxBlake2S, 20, SBUtils.emptyArray());
					break;
				}
				case 28949:
				{
					SBBLAKE2.initializeBlake2S(FCtxBlake2S, 28, SBUtils.emptyArray());
					break;
				}
				case 28950:
				{
					SBBLAKE2.initializeBlake2S(FCtxBlake2S, 32, SBUtils.emptyArray());
					break;
				}
				case 28951:
				{
					SBBLAKE2.initializeBlake2B(FCtxBlake2B, 20, SBUtils.emptyArray());
					break;
				}
				case 28952:
				{
					SBBLAKE2.initializeBlake2B(FCtxBlake2B, 32, SBUtils.emptyArray());
					break;
				}
				case 28953:
				{
					SBBLAKE2.initializeBlake2B(FCtxBlake2B, 48, SBUtils.emptyArray());
					break;
				}
				case 28954:
				{
					SBBLAKE2.initializeBlake2B(FCtxBlake2B, 64, SBUtils.emptyArray());
					break;
				}
				case 28955:
				{
					SBSHA3.initializeSHA3(FCtxSHA3, 16);
					break;
				}
				case 28956:
				{
					SBSHA3.initializeSHA3(FCtxSHA3, 32);
					break;
				}
				// Setting the default output length here means a reset discards any value set
				// earlier through setHashFunctionProp, so the property must be set after each
				// reset.
				case 28957:
				{
					SBSHA3.initializeSHA3(FCtxSHA3, 16);
					FShakeOutputLength = 32;
					break;
				}
				case 28958:
				{
					SBSHA3.initializeSHA3(FCtxSHA3, 32);
					FShakeOutputLength = 64;
					break;
				}
				case 28959:
				{
					FCRC32 = 0;
					break;
				}
				// The no-hash id and Poly1305 drop the accumulated data.
				case 29182:
				case 29462:
				{
					FCtxNoHash = SBUtils.emptyArray();
					break;
				}
				case 29441:
				{
					SBSHA.initializeSHA1(FCtxSHA1);
					SBSHA.hashSHA1(FCtxSHA1, block, FHMACBlockSize);
					break;
				}
				case 29442:
				{
					SBSHA2.initializeSHA224(FCtxSHA256);
					SBSHA2.hashSHA224(FCtxSHA256, block, 0, FHMACBlockSize);
					break;
				}
				case 29443:
				{
					SBSHA2.initializeSHA256(FCtxSHA256);
					SBSHA2.hashSHA256(FCtxSHA256, block, 0, FHMACBlockSize);
					break;
				}
				case 29444:
				{
					SBSHA2.initializeSHA384(FCtxSHA512);
					SBSHA2.hashSHA384(FCtxSHA512, block, 0, FHMACBlockSize);
					break;
				}
				case 29445:
				{
					SBSHA2.initializeSHA512(FCtxSHA512);
					SBSHA2.hashSHA512(FCtxSHA512, block, 0, FHMACBlockSize);
					break;
				}
				case 29446:
				{
					SBMD.initializeMD5(FCtxMD5);
					SBMD.hashMD5(FCtxMD5, block, FHMACBlockSize);
					break;
				}
				case 29447:
				{
					SBRIPEMD.initializeRMD160(FCtxRMD160);
					SBRIPEMD.hashRMD160(FCtxRMD160, block, FHMACBlockSize);
					break;
				}
				// A new UMAC object is built on each reset, which discards any data given since
				// the last one.
				case 29456:
				{
					if (FCtxUMAC != null)
					{
						Object[] z = { FCtxUMAC };
						SBUtils.freeAndNil(z);
						FCtxUMAC = (TElUMAC) z[0];
					}
					FCtxUMAC = new TElUMAC(FKeyMaterial.getValue(), 4);
					break;
				}
				case 29457:
				{
					if (FCtxUMAC != null)
					{
						Object[] z = { FCtxUMAC };
						SBUtils.freeAndNil(z);
						FCtxUMAC = (TElUMAC) z[0];
					}
					FCtxUMAC = new TElUMAC(FKeyMaterial.getValue(), 8);
					break;
				}
				case 29458:
				{
					if (FCtxUMAC != null)
					{
						Object[] z = { FCtxUMAC };
						SBUtils.freeAndNil(z);
						FCtxUMAC = (TElUMAC) z[0];
					}
					FCtxUMAC = new TElUMAC(FKeyMaterial.getValue(), 12);
					break;
				}
				case 29459:
				{
					if (FCtxUMAC != null)
					{
						Object[] z = { FCtxUMAC };
						SBUtils.freeAndNil(z);
						FCtxUMAC = (TElUMAC) z[0];
					}
					FCtxUMAC = new TElUMAC(FKeyMaterial.getValue(), 16);
					break;
				}
				// The GOST MAC object is created once and rekeyed on every reset with the key
				// material's IV and value.
				case 29460:
				{
					if (FCtxGOST == null)
					{
						FCtxGOST = new TElGOST();
					}
					{
						((TElGOST) FCtxGOST).setIV(FKeyMaterial.getIV());
						((TElGOST) FCtxGOST).setKey(FKeyMaterial.getValue());
						FCtxGOST.reset();
					}
					break;
				}
				case 29463:
				{
					SBSHA3.initializeSHA3(FCtxSHA3, 28);
					SBSHA3.hashSHA3(FCtxSHA3, block, 0, FHMACBlockSize);
					break;
				}
				case 29464:
				{
					SBSHA3.initializeSHA3(FCtxSHA3, 32);
					SBSHA3.hashSHA3(FCtxSHA3, block, 0, FHMACBlockSize);
					break;
				}
				case 29465:
				{
					SBSHA3.initializeSHA3(FCtxSHA3, 48);
					SBSHA3.hashSHA3(FCtxSHA3, block, 0, FHMACBlockSize);
					break;
				}
				case 29466:
				{
					SBSHA3.initializeSHA3(FCtxSHA3, 64);
					SBSHA3.hashSHA3(FCtxSHA3, block, 0, FHMACBlockSize);
					break;
				}
				// Blake2 HMAC ids key the Blake2 context with HMACKey and also absorb the inner
				// pad block.
				case 29467:
				{
					SBBLAKE2.initializeBlake2S(FCtxBlake2S, 16, HMACKey);
					SBBLAKE2.hashBlake2S(FCtxBlake2S, block, 0, FHMACBlockSize);
					break;
				}
				case 29468:
				{
					SBBLAKE2.initializeBlake2S(FCtxBlake2S, 20, HMACKey);
					SBBLAKE2.hashBlake2S(FCtxBlake2S, block, 0, FHMACBlockSize);
					break;
				}
				case 29469:
				{
					SBBLAKE2.initializeBlake2S(FCtxBlake2S, 28, HMACKey);
					SBBLAKE2.hashBlake2S(FCtxBlake2S, block, 0, FHMACBlockSize);
					break;
				}
				case 29470:
				{
					SBBLAKE2.initializeBlake2S(FCtxBlake2S, 32, HMACKey);
					SBBLAKE2.hashBlake2S(FCtxBlake2S, block, 0, FHMACBlockSize);
					break;
				}
				case 29471:
				{
					SBBLAKE2.initializeBlake2B(FCtxBlake2B, 20, HMACKey);
					SBBLAKE2.hashBlake2B(FCtxBlake2B, block, 0, FHMACBlockSize);
					break;
				}
				case 29472:
				{
					SBBLAKE2.initializeBlake2B(FCtxBlake2B, 32, HMACKey);
					SBBLAKE2.hashBlake2B(FCtxBlake2B, block, 0, FHMACBlockSize);
					break;
				}
				case 29473:
				{
					SBBLAKE2.initializeBlake2B(FCtxBlake2B, 48, HMACKey);
					SBBLAKE2.hashBlake2B(FCtxBlake2B, block, 0, FHMACBlockSize);
					break;
				}
				case 29474:
				{
					SBBLAKE2.initializeBlake2B(FCtxBlake2B, 64, HMACKey);
					SBBLAKE2.hashBlake2B(FCtxBlake2B, block, 0, FHMACBlockSize);
					break;
				}
				default:
				{
					throw new EElHashFunctionUnsupportedError(88081, "Unsupported algorithm (%d)", getAlgorithm());
				}
			}
		}
		finally
		{
			// Both the pad block and the local key copy are released even when a step above
			// throws.
			byte[][] dtmp = new byte[1][];
			ArrayHelper.initEmpty(dtmp, 0);
			dtmp[0] = block;
			SBUtils.releaseArray(dtmp);
			byte[][] dtmp1 = new byte[1][];
			ArrayHelper.initEmpty(dtmp1, 0);
			dtmp1[0] = HMACKey;
			SBUtils.releaseArray(dtmp1);
		}
	}

	/**
	 * Restarts the computation with the current key material; for HMAC ids this rebuilds the inner
	 * pad.
	 */
	public final void reset()
	{
		this.initializeDigest(null);
	}

	/**
	 * The GOST parameter properties are honoured only for the GOST hash id, where either a named
	 * parameter set OID or a 128-byte substitution table reinitializes the hash; other values
	 * raise the invalid-property error.
	 */
	public final void setHashFunctionProp(byte[] id, byte[] value)
	{
		// Any other property id with the GOST hash id is ignored, and for other ids the GOST
		// properties are ignored without error.
		if (FAlgorithm == 28940)
			if (SBBufferUtils.compareContent(id, SBCryptoProv.SB_CTXPROP_GOSTR3411_1994_PARAMSET))
				if (SBBufferUtils.compareContent(value, SBConstants.SB_OID_GOST_R3411_1994_PARAM_CP_TEST))
					FCtxGOST.init(TElGOSTBase.makeSubstBlock(TElGOST.class, SBGOSTCommon.SB_GOSTR3411_94_TestParamSet));
				else if (SBBufferUtils.compareContent(value, SBConstants.SB_OID_GOST_R3411_1994_PARAM_CP))
					FCtxGOST.init(TElGOSTBase.makeSubstBlock(TElGOST.class, SBGOSTCommon.SB_GOSTR3411_94_CryptoProParamSet));
				else
					throw new EElHashFunctionError(88077, "Invalid property value");
			else if (SBBufferUtils.compareContent(id, SBCryptoProv.SB_CTXPROP_GOSTR3411_1994_PARAMETERS))
				if ((value == null) || (value.length != 128))
					throw new EElHashFunctionError(88077, "Invalid property value");
				else
					FCtxGOST.init(TElGOSTBase.makeSubstBlock(TElGOST.class, SBUtils.stringOfBytes(value)));
		// Accepted for any id, though only the two variable-length SHAKE ids read
		// FShakeOutputLength; reset puts it back to their default.
		if (SBBufferUtils.compareContent(id, SBCryptoProv.SB_CTXPROP_SHAKE_OUTPUT_LENGTH))
			FShakeOutputLength = SBCryptoProvUtils.getIntegerPropFromBuffer(value, 0);
	}

	public void setKeyMaterial(TElCustomCryptoKey value)
	{
		FKeyMaterial = value;
	}

	/**
	 * Routes one chunk to the context of the selected id; plain and HMAC ids share a branch
	 * because HMAC only changes what initializeDigest and finalizeDigest do.
	 */
	public final void updateDigest(byte[] data, int offset, int len)
	{
		byte[] block;
		block = new byte[0];
		try
		{
			switch (FAlgorithm)
			{
				case 28929:
				case 29441:
				{
					SBSHA.hashSHA1(FCtxSHA1, data, offset, len);
					break;
				}
				case 28930:
				case 29446:
				{
					// These routines take no offset, so the slice is copied into its own array
					// first and hashed from index 0.
					block = SBBufferUtils.cloneArray(data, offset, len);
					SBMD.hashMD5(FCtxMD5, block, len);
					break;
				}
				case 28931:
				{
					SBMD.hashMD2(FCtxMD2, data, offset, len);
					break;
				}
				case 28932:
				case 29443:
				{
					SBSHA2.hashSHA256(FCtxSHA256, data, offset, len);
					break;
				}
				case 28933:
				case 29444:
				{
					SBSHA2.hashSHA384(FCtxSHA512, data, offset, len);
					break;
				}
				case 28934:
				case 29445:
				{
					SBSHA2.hashSHA512(FCtxSHA512, data, offset, len);
					break;
				}
				case 28935:
				case 29442:
				{
					SBSHA2.hashSHA224(FCtxSHA256, data, offset, len);
					break;
				}
				case 28937:
				case 29447:
				{
					block = SBBufferUtils.cloneArray(data, offset, len);
					SBRIPEMD.hashRMD160(FCtxRMD160, block, len);
					break;
				}
				case 28938:
				{
					// The previous CRC value is passed in so that chunked input gives the same
					// result as a single call.
					FCRC32 = SBCRC.crc32(data, offset, len, FCRC32);
					break;
				}
				case 28939:
				{
					SBSHA.hashSHA1(FCtxSHA1, data, offset, len);
					block = SBBufferUtils.cloneArray(data, offset, len);
					SBMD.hashMD5(FCtxMD5, block, len);
					break;
				}
				case 28940:
				{
					((TElGOSTMD) FCtxGOST).update(data, offset, len);
					break;
				}
				case 28941:
				{
					SBWhirlpool.hashWhirlpool(FCtxWhirlpool, data, offset, len);
					break;
				}
				case 28943:
				case 28944:
				case 28945:
				case 28946:
				case 28955:
				case 28956:
				case 28957:
				case 28958:
				case 29463:
				case 29464:
				case 29465:
				case 29466:
				{
					SBSHA3.hashSHA3(FCtxSHA3, data, offset, len);
					break;
				}
				case 28947:
				case 28948:
				case 28949:
				case 28950:
				case 29467:
				case 29468:
				case 29469:
				case 29470:
				{
					SBBLAKE2.hashBlake2S(FCtxBlake2S, data, offset, len);
					break;
				}
				case 28951:
				case 28952:
				case 28953:
				case 28954:
				case 29471:
				case 29472:
				case 29473:
				case 29474:
				{
					SBBLAKE2.hashBlake2B(FCtxBlake2B, data, offset, len);
					break;
				}
				case 28959:
				{
					FCRC32 = SBCRC.crc32C(data, offset, len, FCRC32);
					break;
				}
				// no hashing, and Poly1305 (tagged over all of it in finalizeDigest): the data is
				// accumulated as is
				case 29182:
				case 29462:
				{
					// Example: a 10-byte buffer and a 5-byte chunk give a 15-byte buffer with the
					// chunk copied to index 10.
					int oldLength = FCtxNoHash != null ? FCtxNoHash.length : 0;
					FCtxNoHash = (byte[]) ArrayHelper.resize(FCtxNoHash, new byte[oldLength + len], false, true);
					SBBufferUtils.sbMove(data, offset, FCtxNoHash, oldLength, len);
					break;
				}
				case 29456:
				case 29457:
				case 29458:
				case 29459:
				{
					// Relies on initializeDigest having created FCtxUMAC for these ids.
					FCtxUMAC.update(data, offset, len);
					break;
				}
				case 29460:
				{
					((TElGOST) FCtxGOST).mac_Block(data, offset, len);
					break;
				}
				default:
				{
					throw new EElHashFunctionUnsupportedError(88081, "Unsupported algorithm (%d)", FAlgorithm);
				}
			}
		}
		finally
		{
			byte[][] dtmp = new byte[1][];
			ArrayHelper.initEmpty(dtmp, 0);
			dtmp[0] = block;
			SBUtils.releaseArray(dtmp);
		}
	}

}
