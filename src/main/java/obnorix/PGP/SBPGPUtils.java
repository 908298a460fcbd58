/*
 * Static helpers for an OpenPGP implementation. They frame and parse wire-level pieces:
 * multi-precision integers, new-format length fields, packet header sizes, CRC-24, single Base64
 * groups and PKCS #1 v1.5 blocks with DigestInfo prefixes. They also translate OpenPGP algorithm
 * and curve ids to and from the library's own constants and sizes, and they build symmetric
 * ciphers, HKDF output and seeded random generators. The static initializer builds the DigestInfo
 * prefixes and the CRC table that addPKCS1Prefix and crc24 read. For text, detectMessageEncoding
 * picks an encoding code, unicodeMessageToUtf8 converts data in that code to UTF-8 piece by piece,
 * and isCleartextMessage uses that conversion to look for the cleartext marker. Many methods use
 * one-element arrays as in/out parameters: they read a capacity or input size and write back a
 * count.
 */
package obnorix.PGP;

import app.crypto.support.AnsiString;
import app.crypto.support.ArrayHelper;

import java.util.Date;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBConstants;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBHashFunction;
import obnorix.Base.SBMath;
import obnorix.Base.SBRandom;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElRandom;
import obnorix.Base.TElSymmetricCrypto;
import obnorix.Base.TElSymmetricCryptoFactory;
import obnorix.Base.TElSymmetricKeyMaterial;
import obnorix.Base.TLInt;
import obnorix.Base.TPlConverter;
import obnorix.Base.TSBSymmetricCipherPadding;
import obnorix.Base.TSBSymmetricCryptoMode;

public final class SBPGPUtils
{
	/**
	 * Target charset for encodePassword. Because the field is public, static and not final,
	 * changing it affects every later password encoding in the process.
	 */
	public static String OpenPGPPasswordCharset = "utf-8";
	
	/**
	 * The file access flags use distinct bits (1, 2 and 4), so they can be OR-ed together; for
	 * example, create plus write is 0x05.
	 */
	public static final byte SB_PGP_FILE_CREATE =  (byte)0x01;
	public static final byte SB_PGP_FILE_READ = (byte)0x02;
	public static final byte SB_PGP_FILE_WRITE = (byte)0x04;
	
	/**
	 * DER DigestInfo headers filled by the static initializer. Each array is exactly the OID
	 * length plus 10 bytes, which is all that digestInfoPrefix writes. addPKCS1Prefix then copies
	 * a fixed byte count out of the array.
	 */
	static byte[] PKCS1Prefix_MD5;
	static byte[] PKCS1Prefix_RIPEMD160;
	static byte[] PKCS1Prefix_SHA1;
	static byte[] PKCS1Prefix_SHA256;
	static byte[] PKCS1Prefix_SHA384;
	static byte[] PKCS1Prefix_SHA512;
	static byte[] PKCS1Prefix_SHA224;
	static byte[] PKCS1Prefix_SHA3_256;
	static byte[] PKCS1Prefix_SHA3_384;
	static byte[] PKCS1Prefix_SHA3_512;
	static byte[] UTF8Bytes;
	/**
	 * CRC-24 lookup table indexed by the top byte of the running CRC. It is filled once in the
	 * static initializer and read by crc24.
	 */
	static int[] CRCXorTable;
	static long G_TickCounter;
	/**
	 * Seconds per day: convertDaysToSeconds uses it as a multiplier and convertSecondsToDays as a
	 * divisor.
	 */
	static int SECS_PER_DAY_TO_SECONDS;
	static int SECS_PER_DAY_TO_DAYS;
	static int MAX_TICK_COUNT;

	/**
	 * Allocates and fills the shared lookup data once, before any method of the class can read it.
	 */
	static
	{
		// The arrays are allocated before digestInfoPrefix fills them. Each size must equal the
		// OID length plus 10 bytes of DER framing, because a smaller array would make the copies
		// inside digestInfoPrefix throw.
		byte[] md5Prefix = PKCS1Prefix_MD5 = new byte[18];
		PKCS1Prefix_RIPEMD160 = new byte[15];
		PKCS1Prefix_SHA1 = new byte[15];
		PKCS1Prefix_SHA256 = new byte[19];
		PKCS1Prefix_SHA384 = new byte[19];
		PKCS1Prefix_SHA512 = new byte[19];
		PKCS1Prefix_SHA224 = new byte[19];
		PKCS1Prefix_SHA3_256 = new byte[19];
		PKCS1Prefix_SHA3_384 = new byte[19];
		PKCS1Prefix_SHA3_512 = new byte[19];
		UTF8Bytes = new byte[256];
		CRCXorTable = new int[256];
		// For example, the 19-byte SHA-256 slot implies a 9-byte OID: 6 header bytes, then the
		// OID, then 4 trailer bytes, so 6 + 9 + 4 = 19.
		digestInfoPrefix(SBConstants.SB_OID_MD5, 16, md5Prefix);
		digestInfoPrefix(SBConstants.SB_OID_RIPEMD160, 20, PKCS1Prefix_RIPEMD160);
		digestInfoPrefix(SBConstants.SB_OID_SHA1, 20, PKCS1Prefix_SHA1);
		digestInfoPrefix(SBConstants.SB_OID_SHA256, 32, PKCS1Prefix_SHA256);
		digestInfoPrefix(SBConstants.SB_OID_SHA384, 48, PKCS1Prefix_SHA384);
		digestInfoPrefix(SBConstants.SB_OID_SHA512, 64, PKCS1Prefix_SHA512);
		digestInfoPrefix(SBConstants.SB_OID_SHA224, 28, PKCS1Prefix_SHA224);
		digestInfoPrefix(SBConstants.SB_OID_SHA3_256, 32, PKCS1Prefix_SHA3_256);
		digestInfoPrefix(SBConstants.SB_OID_SHA3_384, 48, PKCS1Prefix_SHA3_384);
		digestInfoPrefix(SBConstants.SB_OID_SHA3_512, 64, PKCS1Prefix_SHA3_512);
		ArrayHelper.initBytes(256,
				"",
				UTF8Bytes);
		G_TickCounter = 0L;
		// CRC-24 of RFC 4880 section 6.1: one entry per high byte, generator 0x864CFB.
		for (int i = 0; i < 256; i++)
		{
			int c = i << 16;
			for (int bit = 0; bit < 8; bit++)
				c = ((c & 0x800000) != 0) ? (c << 1) ^ 0x864CFB : c << 1;
			// Shifting left can carry bits past bit 23, so each entry is masked back to 24 bits
			// before it is stored.
			CRCXorTable[i] = c & 0xFFFFFF;
		}
		SECS_PER_DAY_TO_SECONDS = 86400;
		SECS_PER_DAY_TO_DAYS = 86400;
		MAX_TICK_COUNT = 16;
	}

	/**
	 * Fills prefix with the DER DigestInfo header of PKCS #1 v1.5 signatures: the hash algorithm's
	 * identifier (OID, NULL parameters) followed by the OCTET STRING header of a hashSize digest.
	 */
	static final void digestInfoPrefix(TByteArrayConst oid, int hashSize, byte[] prefix)
	{
		// Copies the OID constant into a plain array; its length n drives every length byte
		// written below.
		byte[] o = TByteArrayConst.assign_2(oid);
		int n = o.length;
		// The outer SEQUENCE length counts the inner SEQUENCE (n + 6 bytes), the OCTET STRING
		// header (2) and the digest, giving n + 8 + hashSize. The inner SEQUENCE holds the OID
		// element (n + 2) and the NULL (2), giving n + 4. For SHA-256 with n = 9 the header is
		// 0x30 0x31 0x30 0x0D 0x06 0x09. Every length uses the single-byte short form, which holds
		// only while it stays under 128; the largest here, 9 + 8 + 64 = 81, does.
		byte[] head = new byte[] { 0x30, (byte)(n + 8 + hashSize), 0x30, (byte)(n + 4), 0x06, (byte)n };
		System.arraycopy(head, 0, prefix, 0, 6);
		System.arraycopy(o, 0, prefix, 6, n);
		// Writes the NULL parameters (0x05 0x00), then the OCTET STRING tag and the digest length.
		// The digest itself is appended later by addPKCS1Prefix.
		byte[] tail = new byte[] { 0x05, 0x00, 0x04, (byte)hashSize };
		System.arraycopy(tail, 0, prefix, 6 + n, 4);
	}

	/**
	 * Builds a new TElRandom and seeds it once from a 128-byte buffer filled with the tick count
	 * and the current time. The buffer starts zeroed.
	 */
	public static final TElRandom createAndInitRandom()
	{
		byte[] arr = (byte[]) ArrayHelper.resizeArray(new byte[0], new byte[128], false, true);

		TElRandom elRandom = new TElRandom();
		int tickCount = (int)SBDateUtils.getTickCount();
		long dt = SBDateUtils.now().getTime();
		int j = -1;
		int i = -1;

		// Writes the 32-bit tick count little-endian into 16 consecutive 4-byte slots, covering
		// bytes 0 to 63.
		do
		{
			i++;
			int offset = i << 2;
			arr[offset] = (byte)(tickCount & 0xFF);
			arr[offset + 1] = (byte)(tickCount >>> 8 & 0xFF);
			arr[offset + 2] = (byte)(tickCount >>> 16 & 0xFF);
			arr[offset + 3] = (byte)(tickCount >>> 24 & 0xFF);
		} while (i < 15);

		// Writes eight 8-byte records derived from the current time, starting at offset 63.
		do
		{
			j++;
			int dttime = (int)(dt * 10000L / 10000L);
			double dtValue = dt;
			int dtdate = (int)(long)((dtValue - (0.0 > dtValue ? Math.ceil(dtValue) : Math.floor(dtValue))) * 86400.0);
			int offset = j << 3;

			arr[offset + 63] = (byte)(dttime & 0xFF);
			arr[offset + 64] = (byte)(dttime >>> 8 & 0xFF);
			arr[offset + 65] = (byte)(dttime >>> 16 & 0xFF);
			arr[offset + 66] = (byte)(dttime >>> 24 & 0xFF);
			arr[offset + 67] = (byte)(dtdate & 0xFF);
			arr[offset + 68] = (byte)(dtdate >>> 8 & 0xFF);
			arr[offset + 69] = (byte)(dtdate >>> 16 & 0xFF);
			arr[offset + 70] = (byte)(dtdate >>> 24 & 0xFF);
		} while (j < 7);

		// randomize takes the whole 128-byte buffer as seed material.
		elRandom.randomize(arr);
		return elRandom;
	}

	/**
	 * Packs x into bytes and delegates to the byte-array overload. There, x only sets the block
	 * length and prefix is the payload placed at the end of the block.
	 */
	public static final byte[] formatPKCS1(TLInt x, byte[] prefix, byte blockType)
	{
		byte[] emptyBuf = new byte[0];
		int[] packedSize = new int[1];

		// The scratch buffer gets four bytes per unit of x.Length. lIntToPointer reads that
		// capacity from packedSize and writes back the byte count it produced.
		int packedLInt_maxSize = x.Length << 2;

		byte[] packedLInt = new byte[packedLInt_maxSize];
		packedSize[0] = packedLInt_maxSize;

		byte[] buffer = (byte[]) ArrayHelper.resizeArray(emptyBuf, packedLInt, false, true);

		byte[][] bufferRef = new byte[1][];
		ArrayHelper.clearByteArrays(bufferRef, 0);
		bufferRef[0] = buffer;

		SBMath.lIntToPointer(x, bufferRef, packedSize);
		// The buffer is trimmed to the produced count before delegating. blockType is masked to
		// 0..255 and passed on; only 1 and 2 are accepted downstream.
		return formatPKCS1((byte[]) ArrayHelper.resizeArray(bufferRef[0], new byte[packedSize[0]], false, true), prefix, (byte)(blockType & 0xFF));
	}

	public static final void fromBase64(byte char1, byte char2, byte char3, byte char4, byte[][] b, int[] bLen)
	{
		bLen[0] = 0;
		throw new EElPGPNotImplementedException("Not implemented");
	}

	/**
	 * HKDF in two steps: extract a pseudorandom key from ikm using the salt, then expand it with
	 * info into size bytes.
	 */
	public static final byte[] hkdf(int hashAlgorithm, byte[] ikm, byte[] info, byte[] salt, int size)
	{
		byte[] emptySalt = new byte[0];
		byte[] prk;

		// A null or empty salt is replaced by a zero-filled salt as long as the digest, since the
		// digest size in bits is shifted right by 3 to get bytes; a 256-bit hash gives 32 zero
		// bytes.
		if (salt != null && salt.length != 0)
			prk = SBHashFunction.hkdfExtract(hashAlgorithm, salt, ikm);
		else
		{
			byte[] zeroSalt = (byte[]) ArrayHelper.resizeArray(emptySalt,
					new byte[TElHashFunction.getDigestSizeBits(TElHashFunction.class, hashAlgorithm, null) >>> 3], false, true);

			SBBufferUtils.fillChar(zeroSalt, 0, (byte)((zeroSalt != null ? zeroSalt.length : 0) & 0xFF), 0);
			prk = SBHashFunction.hkdfExtract(hashAlgorithm, zeroSalt, ikm);
		}

		return SBHashFunction.hkdfExpand(hashAlgorithm, prk, info, size);
	}

	/**
	 * This set differs from algorithmCanSign, which accepts only 1, 3, 17 and 20, so the two
	 * methods disagree for ids 19, 22, 27 and 28.
	 */
	public static final boolean isPublicKeySigningAlgorithm(int algoId)
	{
		// RFC 9580 9.1: RSA (1, 3), DSA, ElGamal encrypt-or-sign, ECDSA, EdDSA legacy, Ed25519, Ed448
		return algoId == 1 || algoId == 3 || algoId == 17 || algoId == 19 || algoId == 20
				|| algoId == 22 || algoId == 27 || algoId == 28;
	}

	/**
	 * Maps a compression name to its id using case-sensitive String.equals. "ZIP" gives 1, and a
	 * name matching none of the compared strings gives 0, the id that comprAlg2Str reports as
	 * "Uncompressed". A null name throws NullPointerException from equals.
	 */
	public static final int str2ComprAlg(String s)
	{
		int guard = ArrayHelper.switchState;
		return !s.equals("ZIP") ? !s.equals("") ? !s.equals("") ? 0 : 3 : 2 : 1;
	}

	/**
	 * Inverse of hashAlg2Str for the names it produces: for example "SHA256" gives 8 and
	 * "SHA3-512" gives 14. The comparison is case-sensitive, so "sha256" gives -1, as does any
	 * unmatched name. A null name throws NullPointerException.
	 */
	public static final int str2HashAlg(String s)
	{
		int guard = ArrayHelper.switchState;
		return !s.equals("")
				? !s.equals("SHA1")
				? !s.equals("RIPEMD160")
				? !s.equals("SHA224")
				? !s.equals("SHA256")
				? !s.equals("SHA384")
				? !s.equals("SHA512")
				? !s.equals("SHA3-256") ? !s.equals("SHA3-384") ? !s.equals("SHA3-512") ? -1 : 14 : 13 : 12 : 10 : 9 : 8
				: 11 : 3 : 2 : 1;
	}

	/**
	 * Creates a cipher for an OpenPGP symmetric algorithm id and mode, loads the key and the IV or
	 * nonce, and stores the cipher in symCrypto[0]. The caller owns the result and releases it
	 * with symmetricFinalize. The factory is needed only to create the instance, and the finally
	 * block frees it on every path.
	 */
	public static final void symmetricInitialize(int algorithm, 
	int mode, TElSymmetricCrypto[] symCrypto, byte[] skey, byte[] siv)
	{
		// Cleared first, so a failure during id translation or instance creation leaves the holder
		// null rather than holding an earlier object.
		symCrypto[0] = null;
		TElSymmetricCryptoFactory symCryptoFactory = new TElSymmetricCryptoFactory();

		try 
		{
			// Both translate calls throw for unsupported ids before any cipher exists. Modes 0, 2
			// and 3 become CFB8, OCB and GCM.
			TElSymmetricCrypto crypto = symCryptoFactory.createInstance(translateSKAlgorithmFromPGP(algorithm), translateSKModeFromPGP(mode));
			symCrypto[0] = crypto;

			if (crypto == null)
				throw new EElPGPUnsupportedAlgorithmException(SBStrUtils.format("Unsupported stream cipher algorithm : %d",
					new Object[]{Integer.valueOf(algorithm)}));

			crypto.setPadding(TSBSymmetricCipherPadding.cpNone);
			symCrypto[0].setKeyMaterial(new TElSymmetricKeyMaterial(null));
			
			try
			{
				symCrypto[0].getKeyMaterial().setKey(skey);
				// Mode 0 installs siv as the IV inside the key material; every other accepted mode
				// sets it as the nonce on the cipher itself.
				if (mode != 0)
					symCrypto[0].setNonce(siv);
				else
					symCrypto[0].getKeyMaterial().setIV(siv);
			}
			catch (Exception e)
			{
				// Both branches rethrow. When defaultExceptionHandler returns true, the exception
				// goes out at once. Otherwise the key material and the cipher are freed first, and
				// the holder receives what freeAndNil leaves.
				if (SBBaseClasses.defaultExceptionHandler(e, ""))
					throw e;

				symCrypto[0].getKeyMaterial().Free();
				Object[] cryptoRef = {symCrypto[0]};
				SBUtils.freeAndNil(cryptoRef);
				symCrypto[0] = (TElSymmetricCrypto)cryptoRef[0];
				throw e;
			}
		}
		finally
		{
			Object[] factoryRef = {symCryptoFactory};
			SBUtils.freeAndNil(factoryRef);
			symCryptoFactory = (TElSymmetricCryptoFactory)factoryRef[0];
		}
	}

	/**
	 * Packs x into bytes the same way formatPKCS1 does, strips the padding with the byte-array
	 * overload and returns the payload.
	 */
	public static final byte[] unformatPKCS1(TLInt x, byte[] prefix)
	{
		byte[] emptyBuf = new byte[0];
		int[] packedSize = new int[1];

		int packedLInt_maxSize = x.Length << 2;

		byte[] packedLInt = new byte[packedLInt_maxSize];
		packedSize[0] = packedLInt_maxSize;

		byte[] buffer = (byte[]) ArrayHelper.resizeArray(emptyBuf, packedLInt, false, true);

		byte[][] bufferRef = new byte[1][];
		ArrayHelper.clearByteArrays(bufferRef, 0);
		bufferRef[0] = buffer;

		SBMath.lIntToPointer(x, bufferRef, packedSize);
		byte[] x_arrcopy = (byte[]) ArrayHelper.resizeArray(bufferRef[0], new byte[packedSize[0]], false, true);

		// prefix is an in/out holder. Only prefix[0] is passed down, and on success it receives
		// the block type found (1 or 2), so prefix needs at least one element.
		byte[] prefixRef = {(byte)(prefix[0] & 0xFF)};
		byte[] result = unformatPKCS1(x_arrcopy, prefixRef);
		prefix[0] = (byte)(prefixRef[0] & 0xFF);
		return result;
	}

	/**
	 * Builds a PKCS #1 v1.5 block as long as x without its leading zero bytes: 0x00, the block
	 * type, padding, 0x00, then prefix at the end. The bytes of x are never copied; only its
	 * trimmed length sets the block size, and prefix is the payload.
	 */
	public static final byte[] formatPKCS1(byte[] x, byte[] prefix, byte blockTypeValue)
	{
		int blockType = blockTypeValue & 0xFF;
		byte[] padding = new byte[0];
		int xLen;
		int xStart;

		if (x != null)
		{
			xLen = x.length;
			xStart = 0;
		}
		else
		{
			xLen = 0;
			xStart = 0;
		}

		// Leading zero bytes are not counted, so a 129-byte x that starts with 0x00 yields a
		// 128-byte block. A null x leaves xLen at 0, which the size check below rejects.
		while ((x != null ? x.length : 0) > xStart && (x[xStart] & 0xFF) == 0)
		{
			xStart++;
			xLen--;
		}

		int prLen;
		if (prefix != null)
			prLen = prefix.length;
		else
			prLen = 0;
		// 11 is the minimum overhead: two header bytes, at least eight padding bytes and the zero
		// separator. A 128-byte block therefore holds at most 117 payload bytes.
		prLen += 11;

		if (prLen > xLen)
			throw new EElPGPException("Data size is to large");

		byte[] result = (byte[]) ArrayHelper.resizeArray(padding, new byte[xLen], false, true);
		int pdNum;
		if (prefix != null)
			pdNum = prefix.length;
		else
			pdNum = 0;
		// pdStart is where the payload begins, and the separator zero sits just before it. With a
		// 128-byte block and a 51-byte payload, pdStart is 77 and the separator is at 76.
		int pdStart = xLen - pdNum;

		SBBufferUtils.sbMove(prefix, 0, result, pdStart, pdNum);

		result[pdStart - 1] = 0;
		result[0] = 0;

		if (blockType != 1)
		{
			if (blockType != 2)
			{
				String message = SBStrUtils.format("Unknown block type: [%d]", new Object[]{Integer.valueOf(blockType)});
				throw new EElPGPException(message);
			}
			// Block type 2 fills indices 2 through pdStart - 2 with random bytes, redrawing any
			// zero so that a decoder searching for the first zero after the header lands on the
			// separator. In the example above, that is 74 bytes at indices 2 to 75.
			int pdLen = pdStart - 2;
			if (pdLen >= 2)
			{
				int index = 1;
				do
				{
					index++;
					// padding bytes of block type 2 must be non-zero
					while (((result[index] = (byte)(SBRandom.sbRndGenerate(0) & 0xFF)) & 0xFF) == 0) {}
				} while (pdLen > index);
			}
		}
		else
		{
			// Block type 1 writes 0xFF padding bytes starting at index 2.
			pdStart -= 3;
			if (pdStart >= 2)
			{
				int index = 1;
				do
				{
					index++;
					result[index] = -1;
				} while (pdStart > index);
			}
		}

		// The block type is written last. Index 1 lies outside both padding loops, so nothing else
		// is overwritten.
		result[1] = (byte)blockType;
		return result;
	}

	/**
	 * Decodes the four Base64 characters at inBuffer[start] through inBuffer[start + 3] into
	 * outBuffer[0].
	 */
	public static final void fromBase64(byte[] inBuffer, int start, byte[][] outBuffer)
	{
		byte[] chars = (byte[]) ArrayHelper.resizeArray(new byte[0], new byte[4], false, true);
		byte[] current = outBuffer[0];

		// outBuffer[0] is grown to at least 3 bytes, because the quartet decoder may write indices
		// 0 to 2.
		if (current == null || current.length < 3)
			outBuffer[0] = (byte[]) ArrayHelper.resizeArray(current, new byte[3], false, true);

		chars[0] = (byte)(inBuffer[start] & 0xFF);
		chars[1] = (byte)(inBuffer[start + 1] & 0xFF);
		chars[2] = (byte)(inBuffer[start + 2] & 0xFF);
		chars[3] = (byte)(inBuffer[start + 3] & 0xFF);

		byte[][] outRef = new byte[1][];
		ArrayHelper.clearByteArrays(outRef, 0);
		outRef[0] = outBuffer[0];
		int[] outSize = new int[1];
		fromBase64(chars, outRef, outSize);
		// Trims the output to the 1 to 3 bytes actually decoded, or to 0 bytes when fewer than two
		// data characters were present.
		outBuffer[0] = (byte[]) ArrayHelper.resizeArray(outBuffer[0] = outRef[0], new byte[outSize[0]], false, true);
	}

	/**
	 * Convenience form that always uses the fixed hash algorithm identifier 29443.
	 */
	public static final byte[] hkdf(byte[] ikm, byte[] info, byte[] salt, int size)
	{
		return hkdf(29443, ikm, info, salt, size);
	}

	/**
	 * Mode-0 form of symmetricInitialize: the CFB8 path, where siv is installed as the IV.
	 */
	public static final void symmetricInitialize(int algorithm,
	TElSymmetricCrypto[] symCrypto, byte[] skey, byte[] siv)
	{
		symCrypto[0] = null;
		TElSymmetricCrypto[] cryptoRef = new TElSymmetricCrypto[1];
		symmetricInitialize(algorithm, 0, cryptoRef, skey, siv);
		symCrypto[0] = cryptoRef[0];
	}

	/**
	 * Strips PKCS #1 v1.5 padding and returns the bytes after the zero separator; label[0]
	 * receives the block type byte.
	 */
	public static final byte[] unformatPKCS1(byte[] x, byte[] label)
	{
		byte[] emptyBuf = new byte[0];
		int xStart;

		// Leading zero bytes are skipped, so the input may or may not start with the 0x00 header
		// byte. An all-zero, empty or null input is rejected as invalid padding.
		for (xStart = 0; (x != null ? x.length : 0) > xStart && (x[xStart] & 0xFF) == 0; xStart++) {}

		if ((x != null ? x.length : 0) <= xStart)
			throw new EElPGPException("Invalid PKCS1 padding");

		byte blockType = label[0] = (byte)(x[xStart] & 0xFF);
		xStart++;
		int tmp1_select = blockType & 0xFF;
		byte[] result;

		if (tmp1_select != 1)
		{
			// An unknown block type raises EElPGPDecryptionFailedException, whereas malformed
			// padding raises EElPGPException.
			if (tmp1_select != 2)
			{
				String message = SBStrUtils.format("Unknown block type: [%d]", new Object[]{Integer.valueOf(label[0] & 0xFF)});
				throw new EElPGPDecryptionFailedException(message);
			}

			// Type 2: the random padding runs up to the first zero byte. For example, 00 02 A1 B2
			// 00 DE AD returns DE AD with label[0] = 2. If no zero byte follows, the block is
			// rejected.
			for (; x.length > xStart && (x[xStart] & 0xFF) != 0; xStart++) {}

			if (x.length <= xStart)
				throw new EElPGPException("Invalid PKCS1 padding");

			int dataStart = xStart + 1;
			result = (byte[]) ArrayHelper.resizeArray(emptyBuf, new byte[x.length - dataStart], false, true);
			SBBufferUtils.sbMove(x, dataStart, result, 0, result != null ? result.length : 0);
			return result;
		}

		// Type 1: the padding must be a run of 0xFF bytes ended by a zero. Any other byte after
		// the run is rejected.
		for (; x.length > xStart && (x[xStart] & 0xFF) == 0xFF; xStart++) {}

		if (x.length <= xStart || (x[xStart] & 0xFF) != 0)
			throw new EElPGPException("Invalid PKCS1 padding");

		int dataStart = xStart + 1;
		result = (byte[]) ArrayHelper.resizeArray(emptyBuf, new byte[x.length - dataStart], false, true);
		SBBufferUtils.sbMove(x, dataStart, result, 0, result != null ? result.length : 0);
		return result;
	}

	/**
	 * Decodes one Base64 quartet into up to three bytes at outBuffer[0][0..2] and writes the count
	 * to outSize[0]. When all four characters are data, outBuffer[0] must already hold at least 3
	 * bytes.
	 */
	public static final void fromBase64(byte[] inBuffer, byte[][] outBuffer, int[] outSize)
	{
		int[] mappedChars = new int[4];

		outSize[0] = 0;

		int mapIndex = -1;
		int charsRead = 0;
		int countIndex = -1;
		// Counts the characters that are not '=' (0x3D). Only that many characters, taken from the
		// front, are mapped below.
		do
		{
			countIndex++;
			if ((inBuffer[countIndex] & 0xFF) != 0x3D)
				charsRead++;
		} while (countIndex < 3);

		int lastIndex = charsRead - 1;
		if (lastIndex >= 0)
		{
			// Maps A-Z to 0-25, a-z to 26-51 (97 - 71 = 26), digits to 52-61 (48 + 4 = 52), '+' to
			// 62 and '/' to 63. Any other byte leaves its slot at 0.
			do
			{
				mapIndex++;
				int ch = inBuffer[mapIndex] & 0xFF;
				if (ch < 0x41 || ch > 0x5A)
				{
					if (ch < 0x61 || ch > 0x7A)
					{
						if (ch < 0x30 || ch > 0x39)
						{
							if (ch != 0x2B)
							{
								if (ch == 0x2F)
									mappedChars[mapIndex] = 63;
							}
							else
								mappedChars[mapIndex] = 62;
						}
						else
						{
							ch += 4;
							mappedChars[mapIndex] = ch;
						}
					}
					else
					{
						ch -= 71;
						mappedChars[mapIndex] = ch;
					}
				}
				else
				{
					ch -= 65;
					mappedChars[mapIndex] = ch;
				}
			} while (lastIndex > mapIndex);
		}

		// Output bytes are assembled from last to first, and the written count accumulates: four
		// data characters give 3 bytes, three give 2, two give 1 and fewer give 0. For "TWE=" (19,
		// 22, 4), byte 0 is 19 << 2 | 1 = 77 and byte 1 is 6 << 4 | 1 = 97, so the output is "Ma"
		// with size 2.
		int written;
		if (charsRead != 4)
			written = 0;
		else
		{
			int value = ((mappedChars[2] & 3) << 6 | mappedChars[3]) & 0xFF;
			outBuffer[0][2] = (byte)value;
			written = 1;
		}

		if (charsRead >= 3)
		{
			int value = ((mappedChars[2] & 0x3C) >>> 2 | (mappedChars[1] & 0xF) << 4) & 0xFF;
			outBuffer[0][1] = (byte)value;
			written++;
		}

		if (charsRead >= 2)
		{
			int low = (mappedChars[1] & 0x30) >>> 4;
			int value = (mappedChars[0] << 2 | low) & 0xFF;
			outBuffer[0][0] = (byte)value;
			written++;
		}
		outSize[0] = written;
	}

	private static final void finalizeImplicit()
	{
	}

	/**
	 * Returns the DER DigestInfo prefix for hashAlgorithm followed by hash. For example, a 32-byte
	 * hash with id 8 gives 19 + 32 = 51 bytes. Ids without a prefix throw
	 * EElPGPUnsupportedAlgorithmException.
	 */
	public static final byte[] addPKCS1Prefix(byte[] hash, int hashAlgorithm)
	{
		byte[] emptyBuf = new byte[0];
		byte[] hashAlgIdentifier;

		switch (hashAlgorithm)
		{
			case 1:
				hashAlgIdentifier = (byte[]) ArrayHelper.resizeArray(emptyBuf, new byte[18], false, true);
				SBBufferUtils.sbMove(PKCS1Prefix_MD5, 0, hashAlgIdentifier, 0, 18);
				break;
			case 2:
				hashAlgIdentifier = (byte[]) ArrayHelper.resizeArray(emptyBuf, new byte[15], false, true);
				SBBufferUtils.sbMove(PKCS1Prefix_SHA1, 0, hashAlgIdentifier, 0, 15);
				break;
			case 3:
				hashAlgIdentifier = (byte[]) ArrayHelper.resizeArray(emptyBuf, new byte[15], false, true);
				SBBufferUtils.sbMove(PKCS1Prefix_RIPEMD160, 0, hashAlgIdentifier, 0, 15);
				break;
			case 8:
				hashAlgIdentifier = (byte[]) ArrayHelper.resizeArray(emptyBuf, new byte[19], false, true);
				SBBufferUtils.sbMove(PKCS1Prefix_SHA256, 0, hashAlgIdentifier, 0, 19);
				break;
			case 9:
				hashAlgIdentifier = (byte[]) ArrayHelper.resizeArray(emptyBuf, new byte[19], false, true);
				SBBufferUtils.sbMove(PKCS1Prefix_SHA384, 0, hashAlgIdentifier, 0, 19);
				break;
			case 10:
				hashAlgIdentifier = (byte[]) ArrayHelper.resizeArray(emptyBuf, new byte[19], false, true);
				SBBufferUtils.sbMove(PKCS1Prefix_SHA512, 0, hashAlgIdentifier, 0, 19);
				break;
			case 11:
				hashAlgIdentifier = (byte[]) ArrayHelper.resizeArray(emptyBuf, new byte[19], false, true);
				SBBufferUtils.sbMove(PKCS1Prefix_SHA224, 0, hashAlgIdentifier, 0, 19);
				break;
			case 12:
				hashAlgIdentifier = (byte[]) ArrayHelper.resizeArray(emptyBuf, new byte[19], false, true);
				SBBufferUtils.sbMove(PKCS1Prefix_SHA3_256, 0, hashAlgIdentifier, 0, 19);
				break;
			case 13:
				hashAlgIdentifier = (byte[]) ArrayHelper.resizeArray(emptyBuf, new byte[19], false, true);
				SBBufferUtils.sbMove(PKCS1Prefix_SHA3_384, 0, hashAlgIdentifier, 0, 19);
				break;
			case 14:
				hashAlgIdentifier = (byte[]) ArrayHelper.resizeArray(emptyBuf, new byte[19], false, true);
				SBBufferUtils.sbMove(PKCS1Prefix_SHA3_512, 0, hashAlgIdentifier, 0, 19);
				break;
			default:
				throw new EElPGPUnsupportedAlgorithmException("Unsupported hash algorithm");
		}

		int pdNum;
		if (hashAlgIdentifier != null)
			pdNum = hashAlgIdentifier.length;
		else
			pdNum = 0;

		// The resize keeps the prefix bytes at the front of the larger array, and the hash is then
		// copied in directly after them at offset pdNum.
		byte[] prefixedData = (byte[]) ArrayHelper.resizeArray(hashAlgIdentifier, new byte[(hash != null ? hash.length : 0) + pdNum], false, true);
		SBBufferUtils.sbMove(hash, 0, prefixedData, pdNum, hash != null ? hash.length : 0);
		return prefixedData;
	}

	/**
	 * For AEAD ids 1 to 3 the block size is 16 bytes; 0 means no AEAD and returns 0, and any other
	 * id throws.
	 */
	public static final int aeadGetBlockSize(int algorithm)
	{
		if (algorithm == 0)
			return 0;
		if (algorithm >= 1 && algorithm <= 3)
			return 16;

		String message = SBStrUtils.format("Unsupported AEAD cipher algorithm : %d", new Object[]{Integer.valueOf(algorithm)});
		throw new EElPGPUnsupportedAlgorithmException(message);
	}

	/**
	 * The nonce length differs per AEAD id, unlike the block and tag sizes: 16, 15 and 12 bytes
	 * for ids 1, 2 and 3.
	 */
	public static final int aeadGetNonceSize(int algorithm)
	{
		switch (algorithm)
		{
			case 0:
				return 0;
			case 1:
				return 16;
			case 2:
				return 15;
			case 3:
				return 12;
		}

		String message = SBStrUtils.format("Unsupported AEAD cipher algorithm : %d", new Object[]{Integer.valueOf(algorithm)});
		throw new EElPGPUnsupportedAlgorithmException(message);
	}

	public static final int aeadGetTagSize(int algorithm)
	{
		if (algorithm == 0)
			return 0;
		if (algorithm >= 1 && algorithm <= 3)
			return 16;

		String message = SBStrUtils.format("Unsupported AEAD cipher algorithm : %d", new Object[]{Integer.valueOf(algorithm)});
		throw new EElPGPUnsupportedAlgorithmException(message);
	}

	/**
	 * A narrower encryption set than isPublicKeyEncryptionAlgorithm, which also accepts 18, 25 and
	 * 26.
	 */
	public static final boolean algorithmCanEncrypt(int algorithm)
	{
		return algorithm == 1 || algorithm == 2 || algorithm == 16 || algorithm == 20;
	}

	public static final boolean algorithmCanSign(int algorithm)
	{
		return algorithm == 1 || algorithm == 3 || algorithm == 17 || algorithm == 20;
	}

	/**
	 * Number of MPI fields in the public key material for each public-key id. The listed ids from
	 * 18 to 28 count as one field, and unknown ids give 0.
	 */
	public static final int algorithmMPIntsPublic(int algorithm)
	{
		switch (algorithm)
		{
			case 1:
			case 2:
			case 3:
				return 2;
			case 16:
			case 20:
				return 3;
			case 17:
				return 4;
			case 18:
			case 19:
			case 22:
			case 25:
			case 26:
			case 27:
			case 28:
				return 1;
			default:
				return 0;
		}
	}

	/**
	 * Number of secret-key MPI fields: four for ids 1 to 3, one for every other listed id, and 0
	 * for unknown ids.
	 */
	public static final int algorithmMPIntsSecret(int algorithm)
	{
		switch (algorithm)
		{
			case 1:
			case 2:
			case 3:
				return 4;
			case 16:
			case 17:
			case 18:
			case 19:
			case 20:
			case 22:
			case 25:
			case 26:
			case 27:
			case 28:
				return 1;
			default:
				return 0;
		}
	}

	/**
	 * Maps a 6-bit value to its Base64 character: 0-25 to 'A'-'Z', 26-51 to 'a'-'z' (+71), 52-61
	 * to '0'-'9' (-4), 62 to '+', and any value from 63 up to '/'. For example, 19 gives 'T'.
	 */
	public static final byte base64Digit(int index)
	{
		int ret;

		if (index >= 26)
		{
			if (index >= 52)
			{
				if (index >= 62)
					ret = index != 62 ? 0x2F : 0x2B;
				else
					ret = index - 4 & 0xFF;
			}
			else
				ret = index + 71 & 0xFF;
		}
		else
			ret = index + 65 & 0xFF;
		return (byte)ret;
	}

	/**
	 * Curve size in bits for each curve id. For ids 1 to 3 it matches pgpCurveByBits (256, 384 and
	 * 521); unknown ids throw.
	 */
	public static final int bitsInPGPCurve(int curveType)
	{
		switch (curveType)
		{
			case 1:
			case 4:
			case 5:
			case 6:
			case 9:
				return 256;
			case 2:
				return 384;
			case 3:
				return 521;
			case 7:
				return 512;
			case 8:
				return 456;
			case 10:
				return 448;
			default:
				throw new EElPGPException("Unsupported elliptic curve");
		}
	}

	/**
	 * Code unit width for the encoding codes used by detectMessageEncoding and
	 * unicodeMessageToUtf8: code 2 is single-byte, 3 and 4 are 16-bit, and 5 and 6 are 32-bit. Any
	 * other code gives 0, which unicodeMessageToUtf8 treats as unsupported.
	 */
	public static final int bytesInEncoding(int encoding)
	{
		int ret = 0;

		switch (encoding)
		{
			case 2:
				ret = 1;
				break;
			case 3:
			case 4:
				ret = 2;
				break;
			case 5:
			case 6:
				ret = 4;
				break;
		}
		return ret;
	}

	/**
	 * Sum of all bytes modulo 65536, returned as a signed short. For example, bytes FF FF give
	 * 0x01FE, and a null array gives 0.
	 */
	public static final short calculateChecksum(byte[] source)
	{
		int ret = 0;
		int len = source != null ? source.length : 0;

		for (int i = 0; i < len; i++)
			ret = ret + (source[i] & 0xFF) & 0xFFFF;
		return (short)ret;
	}

	/**
	 * Equal only when the lengths match and every byte matches; two null or empty arrays compare
	 * equal.
	 */
	public static final boolean compareKeyFP(byte[] keyFP1, byte[] keyFP2)
	{
		int len2 = keyFP2 != null ? keyFP2.length : 0;
		if ((keyFP1 != null ? keyFP1.length : 0) != len2)
			return false;

		int len1 = keyFP1 != null ? keyFP1.length : 0;
		for (int i = 0; i < len1; i++)
		{
			if ((keyFP2[i] & 0xFF) != (keyFP1[i] & 0xFF))
				return false;
		}
		return true;
	}

	/**
	 * Compares exactly the first 8 bytes, so both arrays must hold at least 8 bytes or an
	 * ArrayIndexOutOfBoundsException follows. Longer arrays that differ only after byte 8 compare
	 * equal.
	 */
	public static final boolean compareKeyID(byte[] keyID1, byte[] keyID2)
	{
		for (int i = 0; i < 8; i++)
		{
			if ((keyID2[i] & 0xFF) != (keyID1[i] & 0xFF))
				return false;
		}
		return true;
	}

	/**
	 * Accepts 8-byte and 4-byte IDs in any pairing. Any other length, or a null array, returns
	 * false.
	 */
	public static final boolean compareKeyIDArrays(byte[] id1, byte[] id2)
	{
		int count = 8;
		int id2StartIndex;
		int id1StartIndex;

		if (id1 != null && id1.length == 8 && id2 != null && id2.length == 8)
		{
			id2StartIndex = 0;
			id1StartIndex = 0;
		}
		else
		{
			// The id2 start offset of 4 stays in effect for the case where id1 is the 4-byte ID
			// and id2 the 8-byte one.
			id2StartIndex = 4;
			if (id1 != null && id1.length == 4 && id2 != null && id2.length == 4)
			{
				id1StartIndex = 0;
				count = 4;
				id2StartIndex = 0;
			}
			else
			{
				if ((id1 == null || id1.length != 4 || id2 == null || id2.length != 8)
						&& (id1 == null || id1.length != 8 || id2 == null || id2.length != 4))
					return false;

				// a short (4-byte) key ID matches the low half of a long one
				if (id1 != null && id1.length == 4)
				{
					id1StartIndex = 0;
					count = 4;
				}
				else
				{
					// Here id1 is the 8-byte ID, so its offset moves to 4 and id2 starts at 0.
					count = 4;
					id1StartIndex = 4;
					id2StartIndex = 0;
				}
			}
		}

		while (count > 0)
		{
			if ((id2[id2StartIndex] & 0xFF) != (id1[id1StartIndex] & 0xFF))
				return false;
			id1StartIndex++;
			id2StartIndex++;
			count--;
		}
		return true;
	}

	public static final String comprAlg2Str(int algo)
	{
		switch (algo)
		{
			case 0:
				return "Uncompressed";
			case 1:
				return "ZIP";
			case 2:
				return "";
			case 3:
				return "";
			default:
				return "Unknown";
		}
	}

	/**
	 * No overflow check: above 24855 days the int product exceeds 2^31 - 1 and wraps.
	 */
	public static final int convertDaysToSeconds(int days)
	{
		return days * SECS_PER_DAY_TO_SECONDS;
	}

	/**
	 * Rounds to the nearest day with Math.round, so 129600 seconds (1.5 days) becomes 2 and 43199
	 * seconds becomes 0.
	 */
	public static final int convertSecondsToDays(int seconds)
	{
		return (int)Math.round((double)seconds / SECS_PER_DAY_TO_DAYS);
	}

	/**
	 * Updates crc over len bytes of buf starting at start and returns it as 24 bits. The caller
	 * supplies the starting value and can chain calls over consecutive pieces of data.
	 */
	public static final int crc24(byte[] buf, int start, int len, int crc)
	{
		for (int i = 0; i < len; i++)
		{
			// XORs the byte into bits 16 to 23. The top byte then leaves the 24-bit window through
			// the shift and mask, and its table entry is folded back in.
			int value = crc ^ (buf[start] & 0xFF) << 16;
			crc = (value << 8 ^ CRCXorTable[value >>> 16]) & 0xFFFFFF;
			start++;
		}
		return 0xFFFFFF & crc;
	}

	/**
	 * Prepends 0x40 to the raw point; extractPoint recognises this byte and strips it.
	 */
	public static final byte[] createPoint(byte[] ecPoint)
	{
		return SBBufferUtils.sbConcatArrays((byte)0x40, ecPoint);
	}

	/**
	 * Whole seconds since the epoch, truncated. Values past 2^31 - 1 wrap to negative ints, which
	 * timestampToDateTime reads back as unsigned.
	 */
	public static final int dateTimeToTimestamp(Date dt)
	{
		return (int)(dt.getTime() / 1000L);
	}

	/**
	 * Guesses the encoding code of text from its first 8 bytes and writes the byte-order mark
	 * length to bomLen[0]; fewer than 8 bytes give 100. Returns 2 for plain ASCII or a UTF-8 mark,
	 * 3 and 4 for big- and little-endian 16-bit text, 5 and 6 for big- and little-endian 32-bit
	 * text, and 1 when no pattern fits. Only bytes dataStart to dataStart + 7 are read.
	 */
	public static final int detectMessageEncoding(byte[] data, int dataStart, int dataLen, int[] bomLen)
	{
		bomLen[0] = 0;
		int ret;

		if (dataLen >= 8)
		{
			ret = 1;
			int lePos = -1;
			boolean isAscii = true;
			int pos = -1;
			do
			{
				pos++;
				int ch;
				// Plain ASCII means all 8 bytes are nonzero and below 0x80. Requiring nonzero
				// bytes keeps 16-bit and 32-bit text of ASCII characters from being taken as
				// ASCII.
				isAscii = isAscii && (ch = data[dataStart + pos] & 0xFF) < 0x80 && ch != 0;
			} while (pos < 7);

			int detected = 2;
			checks:
			{
				if (isAscii)
				{
					bomLen[0] = 0;
					break checks;
				}

				// UTF-8 BOM
				if ((data[dataStart] & 0xFF) == 0xEF && (data[dataStart + 1] & 0xFF) == 0xBB && (data[dataStart + 2] & 0xFF) == 0xBF)
				{
					// The UTF-8 mark counts only if the five bytes after it are below 0x80;
					// otherwise the remaining checks still run.
					boolean ok = true;
					int p = 2;
					do
					{
						p++;
						ok = ok && (data[dataStart + p] & 0xFF) < 0x80;
					} while (p < 7);
					if (ok)
					{
						bomLen[0] = 3;
						break checks;
					}
				}

				// UTF-16 big-endian BOM
				if ((data[dataStart] & 0xFF) == 0xFE && (data[dataStart + 1] & 0xFF) == 0xFF)
				{
					// After FE FF, the pairs at offsets 2, 4 and 6 must each be a zero byte
					// followed by a byte below 0x80, which is how ASCII looks in big-endian 16-bit
					// units.
					boolean ok = true;
					int p = 0;
					do
					{
						p++;
						int at = (p << 1) + dataStart;
						ok = ok && (data[at] & 0xFF) == 0 && (data[at + 1] & 0xFF) < 0x80;
					} while (p < 3);
					if (ok)
					{
						bomLen[0] = 2;
						return 3;
					}
				}

				// UTF-16 little-endian BOM
				if ((data[dataStart] & 0xFF) == 0xFF && (data[dataStart + 1] & 0xFF) == 0xFE)
				{
					// Same test as above with the byte order swapped: after FF FE, each pair must
					// be a byte below 0x80 followed by a zero byte.
					boolean ok = true;
					int p = 0;
					do
					{
						p++;
						int at = (p << 1) + dataStart;
						ok = ok && (data[at] & 0xFF) < 0x80 && (data[at + 1] & 0xFF) == 0;
					} while (p < 3);
					if (ok)
					{
						bomLen[0] = 2;
						return 4;
					}
				}

				int first = data[dataStart] & 0xFF;
				// Code 5 needs the mark 00 00 FE FF followed by 00 00 00 and a byte below 0x80. In
				// that case the else branch sets bomLen[0] to 4 and ret becomes 5.
				detected = 5;
				if (first != 0 || (data[dataStart + 1] & 0xFF) != 0 || (data[dataStart + 2] & 0xFF) != 0xFE || (data[dataStart + 3] & 0xFF) != 0xFF
						|| (data[dataStart + 4] & 0xFF) != 0 || (data[dataStart + 5] & 0xFF) != 0 || (data[dataStart + 6] & 0xFF) != 0
						|| (data[dataStart + 7] & 0xFF) >= 0x80)
				{
					// The mark FF FE 00 00 followed by one 32-bit unit below 0x80 returns 6 with a
					// 4-byte mark.
					if (first == 0xFF && (data[dataStart + 1] & 0xFF) == 0xFE && (data[dataStart + 2] & 0xFF) == 0 && (data[dataStart + 3] & 0xFF) == 0
							&& (data[dataStart + 4] & 0xFF) < 0x80 && (data[dataStart + 5] & 0xFF) == 0 && (data[dataStart + 6] & 0xFF) == 0
							&& (data[dataStart + 7] & 0xFF) == 0)
					{
						bomLen[0] = 4;
						return 6;
					}

					// Without a mark, the code tries two 32-bit ASCII units in big-endian and then
					// little-endian order, and then four 16-bit units in the same order. A
					// big-endian 32-bit match falls through to ret = 5.
					bomLen[0] = 0;
					if (first != 0 || (data[dataStart + 1] & 0xFF) != 0 || (data[dataStart + 2] & 0xFF) != 0 || (data[dataStart + 3] & 0xFF) >= 0x80
							|| (data[dataStart + 4] & 0xFF) != 0 || (data[dataStart + 5] & 0xFF) != 0 || (data[dataStart + 6] & 0xFF) != 0
							|| (data[dataStart + 7] & 0xFF) >= 0x80)
					{
						if (first >= 0x80 || (data[dataStart + 1] & 0xFF) != 0 || (data[dataStart + 2] & 0xFF) != 0
								|| (data[dataStart + 3] & 0xFF) != 0 || (data[dataStart + 4] & 0xFF) >= 0x80 || (data[dataStart + 5] & 0xFF) != 0
								|| (data[dataStart + 6] & 0xFF) != 0 || (data[dataStart + 7] & 0xFF) != 0)
						{
							boolean isBE = true;
							int p = -1;
							do
							{
								p++;
								int at = (p << 1) + dataStart;
								isBE = isBE && (data[at] & 0xFF) == 0 && (data[at + 1] & 0xFF) < 0x80;
							} while (p < 3);

							if (!isBE)
							{
								boolean isLE = true;
								do
								{
									lePos++;
									int at = (lePos << 1) + dataStart;
									isLE = isLE && (data[at] & 0xFF) < 0x80 && (data[at + 1] & 0xFF) == 0;
								} while (lePos < 3);

								if (!isLE)
									return ret;
								return 4;
							}
							return 3;
						}
						return 6;
					}
				}
				else
					bomLen[0] = 4;
			}
			// Reached for ASCII or a UTF-8 mark (2) and for 32-bit big-endian text (5).
			ret = detected;
		}
		else
			ret = 100;
		return ret;
	}

	/**
	 * Converts password to bytes in OpenPGPPasswordCharset by feeding its UTF-16LE bytes to a
	 * TPlConverter whose source charset is "unicode". A null or empty password gives
	 * SBUtils.emptyArray().
	 */
	public static final byte[] encodePassword(String password)
	{
		byte[] password_utf8;

		if (password == null || password.length() == 0)
			password_utf8 = SBUtils.emptyArray();
		else
		{
			TPlConverter conv = new TPlConverter();

			try
			{
				conv.setSrcCharsetName("unicode");
				conv.setDstCharsetName(OpenPGPPasswordCharset);
				// The intermediate strings are released only after the converted bytes have been
				// copied out of them.
				AnsiString passwLE = SBUtils.ansiStringOfBytes(SBUtils.getBytesUTF16LEStr(password));

				AnsiString[] convertedRef = new AnsiString[1];
				ArrayHelper.clearObjects((Object[]) convertedRef, 0);
				conv.convert(passwLE, convertedRef, (short)0);

				AnsiString passwCharsetEnc = convertedRef[0];
				password_utf8 = SBUtils.bytesOfAnsiString(passwCharsetEnc);

				AnsiString[] encodedRef = new AnsiString[1];
				ArrayHelper.clearObjects((Object[]) encodedRef, 0);
				encodedRef[0] = passwCharsetEnc;
				SBUtils.releaseString(encodedRef);

				AnsiString[] sourceRef = new AnsiString[1];
				ArrayHelper.clearObjects((Object[]) sourceRef, 0);
				sourceRef[0] = passwLE;
				SBUtils.releaseString(sourceRef);
			}
			finally
			{
				// The converter is freed here even when the conversion throws.
				Object[] convRef = {conv};
				SBUtils.freeAndNil(convRef);
				conv = (TPlConverter)convRef[0];
			}
		}

		return password_utf8;
	}

	/**
	 * Strips the MPI framing from an encoded point. For example, header 01 08 (264 bits, so 33
	 * value bytes) on a 35-byte buffer with 0x40 at index 2 yields the 32 bytes from index 3
	 * onward, with 0x03 prepended when addPrefix is set.
	 */
	public static final byte[] extractPoint(byte[] ehPoint, boolean addPrefix)
	{
		byte[] emptyBuf = new byte[0];
		int mpiStart = mpIntSize(ehPoint, 0, ehPoint != null ? ehPoint.length : 0);
		byte[] dest;

		// The 0x40 path needs the MPI to span the whole buffer, be longer than 3 bytes and start
		// with 0x40. Any other buffer only loses its 2-byte length header, and addPrefix is
		// ignored. mpIntSize throws when the buffer is shorter than its header claims.
		if (mpiStart <= 3 || (ehPoint != null ? ehPoint.length : 0) != mpiStart || (ehPoint[2] & 0xFF) != 0x40)
		{
			int mpiLen = mpIntSize(ehPoint, 0, ehPoint != null ? ehPoint.length : 0) - 2;
			dest = (byte[]) ArrayHelper.resizeArray(emptyBuf, new byte[mpiLen], false, true);
			SBBufferUtils.sbMove(ehPoint, 2, dest, 0, mpiLen);
		}
		else
		{
			int mpiLen = mpIntSize(ehPoint, 0, ehPoint.length) - 3;
			dest = (byte[]) ArrayHelper.resizeArray(emptyBuf, new byte[mpiLen], false, true);
			SBBufferUtils.sbMove(ehPoint, 3, dest, 0, mpiLen);
			if (addPrefix)
				dest = SBBufferUtils.sbConcatArrays((byte)0x03, dest);
		}
		return dest;
	}

	/**
	 * Scans the 4 entries of the parallel name and id tables in SBPGPConstants with
	 * SBStrUtils.compareText, returning -1 when none matches.
	 */
	public static final int getAEADAlgorithmByName(String s) 
	{
		for (int i = 0; i < 4; i++)
		{
			if (SBStrUtils.compareText(SBPGPConstants.AEADAlgorithmNames[i], s) == 0)
				return SBPGPConstants.AEADAlgorithms[i];
		}
		return -1;
	}

	/**
	 * Reverse lookup over the same 4 entries; an id that is not listed gives "Unknown".
	 */
	public static final String getAEADAlgorithmName(int algo) 
	{
		for (int i = 0; i < 4; i++)
		{
			if (SBPGPConstants.AEADAlgorithms[i] == algo)
				return SBPGPConstants.AEADAlgorithmNames[i];
		}
		return "Unknown";
	}

	/**
	 * Rounds through whole seconds first, so 1.5 days comes back as 2.
	 */
	public static final int getExpirationTimeInDays(Date dtCreated, Date dtExpires) 
	{
		return convertSecondsToDays(getExpirationTimeInSeconds(dtCreated, dtExpires));
	}

	/**
	 * Converts both dates to OLE Automation day numbers and turns the difference into whole
	 * seconds. For example, dates 1.5 days apart give 129600, and a dtExpires earlier than
	 * dtCreated gives a negative value.
	 */
	public static final int getExpirationTimeInSeconds(Date dtCreated, Date dtExpires) 
	{
		double v1 = SBDateUtils.dateTimeToOADate(dtCreated);
		return (int)Math.round((SBDateUtils.dateTimeToOADate(dtExpires) - v1) * 24.0 * 60.0 * 60.0);
	}

	/**
	 * Returns how many bytes the packet tag and length field occupy, judged from the tag byte and,
	 * for new-format packets, the first length byte. It throws when a byte it must read is outside
	 * dataLen.
	 */
	public static final int getPGPPacketHeaderSize(byte[] data, int dataOffset, int dataLen)
	{
		if (dataLen < 1)
			throw new EElPGPInvalidDataException("Invalid parameter");

		short headerByte = (short)(data[dataOffset] & 0xFF);

		// bit 6 clear: old-format packet, length type in the low two bits
		if ((short)(headerByte & 0x40) == 0)
		{
			// Old-format length types 0, 1 and 2 put 1, 2 and 4 length bytes after the tag; type 3
			// has no length field, so the header is just the tag byte.
			switch ((short)(headerByte & 0x3))
			{
				case 0:
					return 2;
				case 1:
					return 3;
				case 2:
					return 5;
				case 3:
					return 1;
			}
		}
		else
		{
			if (dataLen < 2)
				throw new EElPGPInvalidDataException("Invalid parameter");

			// New-format first length byte: below 192 it is a one-byte length; 192 to 223 starts a
			// two-byte length; 224 to 254 is a one-byte partial body length; 255 is followed by
			// four length bytes, so 1 + 1 + 4 = 6.
			int firstLength = data[dataOffset + 1] & 0xFF;

			if (firstLength < 0xC0)
				return 2;
			if (firstLength <= 0xDF)
				return 3;
			if (firstLength < 0xFF)
				return 2;
			if (firstLength == 0xFF)
				return 6;
		}
		return 0;
	}

	public static final int getSaltLength(int hashAlgorithm) 
	{
		switch (hashAlgorithm)
		{
			case 8:
			case 11:
			case 12:
				return 16;
			case 9:
			case 13:
				return 24;
			case 10:
			case 14:
				return 32;
			default:
				return 0;
		}
	}

	/**
	 * Maps an extension ordinal to its signature subpacket type byte. Ordinal 0, and any ordinal
	 * above 27, give 0. Ordinal 24 maps to 100, outside the otherwise ascending sequence.
	 */
	public static final byte getSigSubpktTypeByExtension(TSBPGPSignatureExtension ext) 
	{
		int ret;

		switch (ext.fpcOrdinal())
		{
			case 1: ret = 2; break;
			case 2: ret = 3; break;
			case 3: ret = 4; break;
			case 4: ret = 5; break;
			case 5: ret = 6; break;
			case 6: ret = 7; break;
			case 7: ret = 9; break;
			case 8: ret = 11; break;
			case 9: ret = 12; break;
			case 10: ret = 16; break;
			case 11: ret = 20; break;
			case 12: ret = 21; break;
			case 13: ret = 22; break;
			case 14: ret = 23; break;
			case 15: ret = 24; break;
			case 16: ret = 25; break;
			case 17: ret = 26; break;
			case 18: ret = 27; break;
			case 19: ret = 28; break;
			case 20: ret = 29; break;
			case 21: ret = 30; break;
			case 22: ret = 31; break;
			case 23: ret = 32; break;
			case 24: ret = 100; break;
			case 25: ret = 33; break;
			case 26: ret = 35; break;
			case 27: ret = 39; break;
			default: ret = 0; break;
		}
		return (byte)ret;
	}

	/**
	 * Looks up the 9 entries of SBPGPConstants.SKAlgorithmNames with compareText and returns the
	 * id at the same index, or -1 when none matches.
	 */
	public static final int getSymmetricKeyAlgorithmByName(String s)
	{
		for (int i = 0; i < 9; i++)
		{
			if (SBStrUtils.compareText(SBPGPConstants.SKAlgorithmNames[i], s) == 0)
				return SBPGPConstants.SKAlgorithms[i];
		}
		return -1;
	}

	public static final String getSymmetricKeyAlgorithmName(int algo)
	{
		for (int i = 0; i < 9; i++)
		{
			if (SBPGPConstants.SKAlgorithms[i] == algo)
				return SBPGPConstants.SKAlgorithmNames[i];
		}
		return "Unknown";
	}

	public static final String hashAlg2Str(int algo)
	{
		switch (algo)
		{
			case 1:
				return "";
			case 2:
				return "SHA1";
			case 3:
				return "RIPEMD160";
			case 8:
				return "SHA256";
			case 9:
				return "SHA384";
			case 10:
				return "SHA512";
			case 11:
				return "SHA224";
			case 12:
				return "SHA3-256";
			case 13:
				return "SHA3-384";
			case 14:
				return "SHA3-512";
			default:
				return "";
		}
	}

	/**
	 * Hash id paired with each curve id. Unlisted ids, including unknown ones, fall back to 8.
	 */
	public static final int hashAlgorithmByPGPCurve(int curveType)
	{
		switch (curveType)
		{
			case 2:
				return 9;
			case 3:
			case 4:
			case 5:
			case 7:
				return 10;
			case 8:
				return 12;
			default:
				return 8;
		}
	}

	/**
	 * Reports whether data in the given encoding begins, after any CR and LF bytes, with
	 * SBPGPConstants.CLEARTEXT_ID. It returns 1 if so, 0 if the first other byte is not '-' or the
	 * marker differs, and -1 if the data runs out first. Input is converted to UTF-8 in chunks of
	 * up to 1024 source bytes and appended to cleartextMessage. scanIdx persists across chunks, so
	 * a marker split by a chunk boundary is checked again once more data arrives.
	 */
	public static final int isCleartextMessage(int encoding, byte[] data, int dataOffset, int dataLen)
	{
		int ret = 0;
		byte[] cleartextMessage = new byte[0];
		SBUtils.emptyArray();
		int readIdx = 0;
		int cmLen = 0;
		int scanIdx = 0;

		while (dataLen > readIdx)
		{
			int read;
			if (readIdx + 1024 <= dataLen)
				read = 1024;
			else
				read = dataLen - readIdx;

			if (read <= 0)
				break;

			int chunkStart = dataOffset + readIdx;
			int[] chunkSize = new int[1];
			int[] estimateSrcSize = {read};
			int[] estimateDestSize = {0};
			// first pass only estimates the UTF-8 size of the chunk
			unicodeMessageToUtf8(encoding, data, chunkStart, estimateSrcSize, cleartextMessage, cmLen, estimateDestSize);
			// chunkSize starts at read, because the estimating call leaves estimateSrcSize
			// unchanged.
			chunkSize[0] = estimateSrcSize[0];
			int estimated = estimateDestSize[0];

			byte[] buffer = (byte[]) ArrayHelper.resizeArray(cleartextMessage, new byte[cmLen + estimated], false, true);
			int[] convertedSize = {estimated};
			// The real conversion may consume fewer than read bytes: the read / 2 + 8 estimate can
			// be too small for 3-byte UTF-8 sequences, or a surrogate pair can be split. readIdx
			// advances only by what was consumed.
			unicodeMessageToUtf8(encoding, data, chunkStart, chunkSize, buffer, cmLen, convertedSize);
			int consumed = chunkSize[0];
			cmLen += convertedSize[0];
			readIdx += consumed;
			// Trims the buffer to the bytes actually produced, so cmLen always equals its length.
			cleartextMessage = (byte[]) ArrayHelper.resizeArray(buffer, new byte[cmLen], false, true);

			for (; cmLen > scanIdx; scanIdx++)
			{
				int ch = cleartextMessage[scanIdx] & 0xFF;
				if (ch != 0xA && ch != 0xD)
				{
					if (ch != 0x2D)
						return ret;

					byte[] seq = TByteArrayConst.assign_2(SBPGPConstants.CLEARTEXT_ID);
					// If fewer bytes than the marker length are available, scanning stops and
					// resumes at the same '-' once the next chunk is appended.
					if ((seq != null ? seq.length : 0) + scanIdx > cmLen)
						break;

					return SBBufferUtils.compareMem(cleartextMessage, scanIdx, seq, 0, seq != null ? seq.length : 0) ? 1 : 0;
				}
			}
		}
		return -1;
	}

	/**
	 * Accepts ids 1 to 3 and 8 to 14, the same set that addPKCS1Prefix and
	 * translateMDAlgorithmFromPGP handle.
	 */
	public static final boolean isCorrectHashAlgorithm(int hashAlgorithm)
	{
		return (hashAlgorithm >= 1 && hashAlgorithm <= 3) || (hashAlgorithm >= 8 && hashAlgorithm <= 14);
	}

	/**
	 * Accepts 0 to 4 and 7 to 13, exactly the ids that skGetBlockSize handles without throwing.
	 */
	public static final boolean isCorrectSymmetricAlgorithm(int symmetricAlgorithm)
	{
		return (symmetricAlgorithm >= 0 && symmetricAlgorithm <= 4) || (symmetricAlgorithm >= 7 && symmetricAlgorithm <= 13);
	}

	public static final boolean isEOL(byte toCheck)
	{
		int ch = toCheck & 0xFF;
		return ch == 0xA || ch == 0xD;
	}

	/**
	 * Email characters here are '-', '.', digits, '@' (0x40), A-Z and a-z; underscore and '+' are
	 * not included.
	 */
	public static final boolean isEmailChar(byte toCheck)
	{
		int ch = toCheck & 0xFF;
		return (ch >= 0x2D && ch <= 0x2E)
				|| (ch >= 0x30 && ch <= 0x39)
				|| (ch >= 0x40 && ch <= 0x5A)
				|| (ch >= 0x61 && ch <= 0x7A);
	}

	/**
	 * A wider encryption set than algorithmCanEncrypt: it also includes 18, 25 and 26.
	 */
	public static final boolean isPublicKeyEncryptionAlgorithm(int algoId)
	{
		return algoId == 1 || algoId == 2 || algoId == 16 || algoId == 18 || algoId == 20
				|| algoId == 25 || algoId == 26;
	}

	public static final boolean isWhitespace(byte toCheck)
	{
		int ch = toCheck & 0xFF;
		return ch == 0x9 || ch == 0x20;
	}

	/**
	 * Converts the fingerprint with binaryToString and passes the result to beautifyBinaryString
	 * with ':' as the separator.
	 */
	public static final String keyFP2Str(byte[] keyFP)
	{
		return SBBufferUtils.beautifyBinaryString(SBBufferUtils.binaryToString(keyFP), ':');
	}

	/**
	 * Copies 8 bytes of keyId into a new 8-byte array.
	 */
	public static final byte[] keyID2Array(byte[] keyId)
	{
		byte[] keyIdOut = (byte[]) ArrayHelper.resizeArray(new byte[0], new byte[8], false, true);
		SBBufferUtils.sbMove(keyId, 0, keyIdOut, 0, keyIdOut != null ? keyIdOut.length : 0);
		return keyIdOut;
	}

	/**
	 * Formats the key ID with two intToHex digits per byte: all 8 bytes when skipDashMark is
	 * false, and only the last 4 when it is true. For example, bytes 01 to 08 give
	 * 0102030405060708 or 05060708.
	 */
	public static final String keyID2Str(byte[] keyId, boolean skipDashMark)
	{
		// index starts at 3 so that the shared loop below covers bytes 4 to 7.
		int index = 3;
		String result = "";

		if (!skipDashMark)
		{
			int i = -1;
			do
			{
				i++;
				String[] resultRef = new String[1];
				ArrayHelper.clearStrings(resultRef, 0);
				resultRef[0] = result;
				ArrayHelper.appendString(result, SBUtils.intToHex(keyId[i] & 0xFF, 2), resultRef);
				result = resultRef[0];
			} while (i < 3);
		}

		do
		{
			index++;
			String[] resultRef = new String[1];
			ArrayHelper.clearStrings(resultRef, 0);
			resultRef[0] = result;
			ArrayHelper.appendString(result, SBUtils.intToHex(keyId[index] & 0xFF, 2), resultRef);
			result = resultRef[0];
		} while (index < 7);

		return result;
	}

	public static final long max64(long a, long b)
	{
		return b >= a ? b : a;
	}

	public static final long min64(long a, long b)
	{
		return b <= a ? b : a;
	}

	/**
	 * Counts the significant bits of the value after a 2-byte MPI header, skipping leading zero
	 * bytes. For example, 00 00 01 FF gives 1 bit for 0x01 plus 8 for the byte after it, so 9.
	 * Buffers of 2 bytes or fewer, and all-zero values, give 0.
	 */
	public static final int mpIntBitCount(byte[] buf)
	{
		int ret = 0;
		int bufLen = buf != null ? buf.length : 0;
		int bufDataOffset = 2;
		int bufSize = bufLen - 2;

		while (true)
		{
			int value = bufSize > 0 ? buf[bufDataOffset] & 0xFF : 0;
			if (value != 0 || bufSize <= 0)
			{
				if (bufSize > 0)
				{
					while (value > 0)
					{
						value = value >>> 1 & 0xFF;
						ret++;
					}
					// The extra decrement leaves only the bytes after the first nonzero byte to be
					// counted as full 8-bit bytes.
					bufSize--;
					return ret + (bufSize << 3);
				}
				return ret;
			}
			bufDataOffset++;
			bufSize--;
		}
	}

	/**
	 * Total encoded length of the MPI at offset: the 2-byte big-endian bit count rounded up to
	 * bytes, plus 2. For example, 01 00 (256 bits) gives 34. It throws when fewer than 2 bytes are
	 * available or the encoded value is longer than len.
	 */
	public static final int mpIntSize(byte[] buf, int offset, int len)
	{
		if (len < 2)
			throw new EElPGPInvalidDataException("Invalid multi-precision integer");

		int low = buf[offset + 1] & 0xFF;
		int bufDataSize = (((buf[offset] & 0xFF) << 8 | low) + 7 >>> 3) + 2;

		if (bufDataSize > len)
			throw new EElPGPInvalidPacketException("Invalid PGP packet");
		return bufDataSize;
	}

	/**
	 * Size-query pattern: on entry, outputLen[0] is the caller's capacity. If the capacity is
	 * below four bytes per unit of the value's Length, nothing is written and outputLen[0] is set
	 * to that requirement, so the caller can allocate and call again. Otherwise lIntToPointer
	 * writes into output[0], and outputLen[0] takes the length it reports.
	 */
	public static final void mpIntToByteArray(byte[] buf, byte[][] output, int[] outputLen)
	{
		TLInt value = new TLInt();
		int bufLen = buf != null ? buf.length : 0;
		TLInt[] valueRef = {value};
		readMPInt(buf, 0, bufLen, valueRef);
		TLInt i = valueRef[0];

		int requiredLen = i.Length << 2;

		if (requiredLen <= outputLen[0])
		{
			byte[][] outputRef = new byte[1][];
			ArrayHelper.clearByteArrays(outputRef, 0);
			outputRef[0] = output[0];

			int[] lenRef = {outputLen[0]};
			SBMath.lIntToPointer(i, outputRef, lenRef);
			output[0] = outputRef[0];
			outputLen[0] = lenRef[0];
		}
		else
			outputLen[0] = requiredLen;
	}

	/**
	 * Returns the OID bytes for curve ids 1 to 8 and an empty array for any other id. Ids 9 and
	 * 10, which bitsInPGPCurve accepts, have no OID here.
	 */
	public static final byte[] oidByPGPCurve(int curveType)
	{
		TByteArrayConst oid;

		switch (curveType)
		{
			case 1:
				oid = SBConstants.SB_OID_EC_SECP256R1;
				break;
			case 2:
				oid = SBConstants.SB_OID_EC_SECP384R1;
				break;
			case 3:
				oid = SBConstants.SB_OID_EC_SECP521R1;
				break;
			case 4:
				oid = SBConstants.SB_OID_EC_CURVE25519;
				break;
			case 5:
				oid = SBConstants.SB_OID_EC_CURVE25519_PGP;
				break;
			case 6:
				oid = SBConstants.SB_OID_EC_BRAINPOOLP256R1;
				break;
			case 7:
				oid = SBConstants.SB_OID_EC_BRAINPOOLP512R1;
				break;
			case 8:
				oid = SBConstants.SB_OID_EC_CURVE448;
				break;
			default:
				return SBUtils.emptyArray();
		}
		return TByteArrayConst.assign_2(oid);
	}

	/**
	 * Removes null items in place and keeps the order of the rest. The index does not advance
	 * after a removal, so the item that moves into that slot is examined next.
	 */
	public static final void packList(ArrayList list)
	{
		int index = 0;

		while (list.getCount() > index)
		{
			if (list.getItem(index) != null)
			{
				index++;
				continue;
			}

			list.removeAt(index);
		}
	}

	/**
	 * Picks the smallest of curve ids 1, 2 and 3 whose size covers bits. For example, 300 gives 2,
	 * and anything above 384 gives 3.
	 */
	public static final int pgpCurveByBits(int bits)
	{
		return bits > 256 ? bits > 384 ? 3 : 2 : 1;
	}

	/**
	 * Inverse of oidByPGPCurve for ids 1 to 8; an OID that matches none of them gives 0.
	 */
	public static final int pgpCurveByOID(byte[] oid)
	{
		return !SBBufferUtils.compareContent(oid, SBConstants.SB_OID_EC_SECP256R1)
				? !SBBufferUtils.compareContent(oid, SBConstants.SB_OID_EC_SECP384R1)
				? !SBBufferUtils.compareContent(oid, SBConstants.SB_OID_EC_SECP521R1)
				? !SBBufferUtils.compareContent(oid, SBConstants.SB_OID_EC_CURVE25519)
				? !SBBufferUtils.compareContent(oid, SBConstants.SB_OID_EC_CURVE448)
				? !SBBufferUtils.compareContent(oid, SBConstants.SB_OID_EC_CURVE25519_PGP)
				? !SBBufferUtils.compareContent(oid, SBConstants.SB_OID_EC_BRAINPOOLP256R1)
				? !SBBufferUtils.compareContent(oid, SBConstants.SB_OID_EC_BRAINPOOLP512R1) ? 0 : 7 : 6 : 5 : 8 : 4 : 3
				: 2 : 1;
	}

	public static final String pkAlg2Str(int algo)
	{
		switch (algo)
		{
			case 1:
				return "RSA";
			case 2:
				return "RSA (encrypt-only)";
			case 3:
				return "RSA (sign-only)";
			case 16:
				return "Elgamal (encrypt-only)";
			case 17:
				return "DSA";
			case 18:
				return "";
			case 19:
				return "";
			case 20:
				return "Elgamal";
			case 22:
				return "EDDSA";
			case 25:
				return "";
			case 26:
				return "";
			case 27:
				return "";
			case 28:
				return "";
			default:
				return "Unknown";
		}
	}

	/**
	 * Reads the MPI at bufStart into z[0] and returns how many bytes it occupied (the value bytes
	 * plus 2), so the caller can step to the next field. For example, header 00 09 reads 2 value
	 * bytes and returns 4.
	 */
	public static final int readMPInt(byte[] buf, int bufStart, int bufLen, TLInt[] z)
	{
		byte[] emptyBuf = new byte[0];

		if (bufLen < 2)
			throw new EElPGPInvalidDataException("Invalid multi-precision integer");

		int dataSize = (buf[bufStart + 1] & 0xFF | (buf[bufStart] & 0xFF) << 8) + 7 >>> 3;
		int dataStart = bufStart + 2;

		// Throws when the value the header announces does not fit in the bytes that remain after
		// the header.
		if (dataSize > bufLen - 2)
			throw new EElPGPInvalidDataException("Invalid multi-precision integer");

		byte[] dataBuf = (byte[]) ArrayHelper.resizeArray(emptyBuf, new byte[dataSize], false, true);
		SBBufferUtils.sbMove(buf, dataStart, dataBuf, 0, dataSize);

		TLInt[] valueRef = {z[0]};
		SBMath.pointerToLInt(valueRef, dataBuf);
		z[0] = valueRef[0];
		return dataSize + 2;
	}

	/**
	 * Estimates how many bytes size bytes of UTF-8 text take in the given encoding, by walking the
	 * lead bytes. For 16-bit codes 3 and 4 each character counts 2 bytes, except sequences whose
	 * lead byte is 0xF0 or above, which count 4 as a surrogate pair. For 32-bit codes 5 and 6
	 * every character counts 4. Code 2 and unknown codes return size unchanged. For example, "é"
	 * (C3 A9) takes 2 bytes in code 3 and 4 in code 5.
	 */
	public static final int sizeOfMessageInEncoding(int encoding, byte[] message, int start, int size)
	{
		if (encoding != 2)
		{
			if (encoding == 3 || encoding == 4)
			{
				int end = start + size;
				size = 0;
				while (end > start)
				{
					int ch = message[start] & 0xFF;
					if (ch >= 0x80)
					{
						if (ch >= 0xE0)
						{
							if (ch >= 0xF0)
							{
								size += 4;
								start += 4;
								continue;
							}
							size += 2;
							start += 3;
							continue;
						}
						size += 2;
						start += 2;
						continue;
					}
					size += 2;
					start++;
				}
				return size;
			}
			if (encoding == 5 || encoding == 6)
			{
				int end = start + size;
				size = 0;
				while (end > start)
				{
					int ch = message[start] & 0xFF;
					if (ch >= 0x80)
					{
						size += 4;
						if (ch >= 0xE0)
						{
							if (ch >= 0xF0)
							{
								start += 4;
								continue;
							}
							start += 3;
							continue;
						}
						start += 2;
						continue;
					}
					size += 4;
					start++;
				}
				return size;
			}
		}
		return size;
	}

	/**
	 * Ids 1 to 4 use 8-byte blocks and ids 7 to 13 use 16-byte blocks; 0 returns 0 and any other
	 * id throws.
	 */
	public static final int skGetBlockSize(int algorithm)
	{
		if (algorithm == 0)
			return 0;
		if (algorithm >= 1 && algorithm <= 4)
			return 8;
		if (algorithm >= 7 && algorithm <= 13)
			return 16;

		String message = SBStrUtils.format("Unsupported stream cipher algorithm : %d", new Object[]{Integer.valueOf(algorithm)});
		throw new EElPGPUnsupportedAlgorithmException(message);
	}

	/**
	 * Key length in bytes for each symmetric id: 0 for id 0, and an exception for ids not listed,
	 * which include 5 and 6.
	 */
	public static final int skGetKeySize(int algorithm)
	{
		switch (algorithm)
		{
			case 0:
				return 0;
			case 1:
			case 3:
			case 4:
			case 7:
			case 11:
				return 16;
			case 2:
			case 8:
			case 12:
				return 24;
			case 9:
			case 10:
			case 13:
				return 32;
		}

		String message = SBStrUtils.format("Unsupported stream cipher algorithm : %d", new Object[]{Integer.valueOf(algorithm)});
		throw new EElPGPUnsupportedAlgorithmException(message);
	}

	/**
	 * Symmetric id paired with each curve id. Unlisted ids, including unknown ones, fall back to
	 * 7.
	 */
	public static final int symmetricAlgorithmByPGPCurve(int curveType)
	{
		switch (curveType)
		{
			case 2:
				return 8;
			case 3:
			case 4:
			case 5:
			case 7:
			case 8:
				return 9;
			default:
				return 7;
		}
	}

	/**
	 * Releases what symmetricInitialize created: first the key material, then the cipher, storing
	 * back whatever freeAndNil leaves. A null holder entry is ignored.
	 */
	public static final void symmetricFinalize(TElSymmetricCrypto[] symCrypto)
	{
		TElSymmetricCrypto crypto = symCrypto[0];
		if (crypto != null)
		{
			if (crypto.getKeyMaterial() != null)
				symCrypto[0].getKeyMaterial().Free();

			Object[] cryptoRef = {symCrypto[0]};
			SBUtils.freeAndNil(cryptoRef);
			symCrypto[0] = (TElSymmetricCrypto)cryptoRef[0];
		}
	}

	public static final void tickCounter()
	{
		G_TickCounter += 1L;
	}

	public static final Date timestampToDateTime(int timestamp)
	{
		// the timestamp is an unsigned 32-bit value
		return new Date((timestamp & 0xFFFFFFFFL) * 1000L);
	}

	/**
	 * Encodes the single byte at start as two Base64 digits followed by two '=' pads in
	 * outBuffer[0], which is resized to 4 bytes. For example, 'M' (0x4D) gives 19 and 16, so
	 * "TQ==".
	 */
	public static final void toBase64_1(byte[] inBuffer, int start, byte[][] outBuffer)
	{
		byte[] work = new byte[3];
		outBuffer[0] = (byte[]) ArrayHelper.resizeArray(outBuffer[0], new byte[4], false, true);
		work[0] = (byte)((inBuffer[start] & 0xFC) >>> 2 & 0xFF);
		work[1] = (byte)((short)((short)(inBuffer[start] & 0xFF) & 0x3) << 4 & 0xFF);

		int i = -1;
		byte[] out;
		do
		{
			i++;
			int digit = base64Digit(work[i] & 0xFF) & 0xFF;
			out = outBuffer[0];
			out[i] = (byte)digit;
		} while (i < 1);

		out[2] = 0x3D;
		out[3] = 0x3D;
	}

	/**
	 * Encodes two bytes as three digits and one '='. The middle digit combines the low 2 bits of
	 * the first byte with the high 4 bits of the second. For example, "Ma" gives 19, 22 and 4, so
	 * "TWE=".
	 */
	public static final void toBase64_2(byte[] inBuffer, int start, byte[][] outBuffer)
	{
		byte[] work = new byte[3];
		outBuffer[0] = (byte[]) ArrayHelper.resizeArray(outBuffer[0], new byte[4], false, true);
		work[0] = (byte)((inBuffer[start] & 0xFC) >>> 2 & 0xFF);
		byte second = work[1] = (byte)((short)((short)(inBuffer[start] & 0xFF) & 0x3) << 4 & 0xFF);

		int next = start + 1;
		work[1] = (byte)((second & 0xFF | (inBuffer[next] & 0xF0) >>> 4) & 0xFF);
		work[2] = (byte)((short)((short)(inBuffer[next] & 0xFF) & 0xF) << 2 & 0xFF);

		int i = -1;
		byte[] out;
		do
		{
			i++;
			int digit = base64Digit(work[i] & 0xFF) & 0xFF;
			out = outBuffer[0];
			out[i] = (byte)digit;
		} while (i < 2);

		out[3] = 0x3D;
	}

	/**
	 * Encodes three bytes as four digits with no padding; (x & 0xF0) >>> 6 yields the top 2 bits
	 * of the third byte. For example, "Man" gives 19, 22, 5 and 46, so "TWFu".
	 */
	public static final void toBase64_3(byte[] inBuffer, int start, byte[][] outBuffer)
	{
		byte[] work = new byte[4];

		outBuffer[0] = (byte[]) ArrayHelper.resizeArray(outBuffer[0], new byte[4], false, true);
		work[0] = (byte)((inBuffer[start] & 0xFC) >>> 2 & 0xFF);
		byte second = work[1] = (byte)((short)((short)(inBuffer[start] & 0xFF) & 0x3) << 4 & 0xFF);

		int next = start + 1;
		work[1] = (byte)(((inBuffer[next] & 0xF0) >>> 4 | second & 0xFF) & 0xFF);

		byte third = work[2] = (byte)((short)((short)(inBuffer[next] & 0xFF) & 0xF) << 2 & 0xFF);

		int last = start + 2;
		work[2] = (byte)((third & 0xFF | (inBuffer[last] & 0xF0) >>> 6) & 0xFF);
		work[3] = (byte)((short)((short)(inBuffer[last] & 0xFF) & 0x3F) & 0xFF);

		int i = -1;
		do
		{
			i++;
			int digit = base64Digit(work[i] & 0xFF) & 0xFF;
			outBuffer[0][i] = (byte)digit;
		} while (i < 3);
	}

	/**
	 * Maps OpenPGP hash ids to library hash constants. translateMDAlgorithmToPGP is its exact
	 * inverse, and both throw for unknown ids.
	 */
	public static final int translateMDAlgorithmFromPGP(int algo)
	{
		switch (algo)
		{
			case 1: return 28930;
			case 2: return 28929;
			case 3: return 28937;
			case 8: return 28932;
			case 9: return 28933;
			case 10: return 28934;
			case 11: return 28935;
			case 12: return 28946;
			case 13: return 28944;
			case 14: return 28945;
			default:
				throw new EElPGPUnsupportedAlgorithmException("Unsupported hash algorithm");
		}
	}

	/**
	 * Only ids 2 and 8 to 14 have a counterpart here; ids 1 and 3, which are valid elsewhere,
	 * throw.
	 */
	public static final int translateMDAlgorithmToECDSA(int algo)
	{
		switch (algo)
		{
			case 2: return 15;
			case 8: return 18;
			case 9: return 19;
			case 10: return 20;
			case 11: return 17;
			case 12: return 53;
			case 13: return 54;
			case 14: return 55;
			default:
				throw new EElPGPUnsupportedAlgorithmException("Unsupported hash algorithm");
		}
	}

	public static final int translateMDAlgorithmToPGP(int algo)
	{
		switch (algo)
		{
			case 28929: return 2;
			case 28930: return 1;
			case 28932: return 8;
			case 28933: return 9;
			case 28934: return 10;
			case 28935: return 11;
			case 28937: return 3;
			case 28944: return 13;
			case 28945: return 14;
			case 28946: return 12;
			default:
				throw new EElPGPUnsupportedAlgorithmException("Unsupported hash algorithm");
		}
	}

	/**
	 * Several OpenPGP ids share one library constant (1, 2 and 3 all give 29697), so this mapping
	 * cannot be reversed. Unknown ids give 32767 instead of throwing.
	 */
	public static final int translatePKAlgorithmFromPGP(int algo)
	{
		switch (algo)
		{
			case 1:
			case 2:
			case 3:
				return 29697;
			case 16:
			case 20:
				return 29699;
			case 17:
				return 29698;
			case 18:
				return 29705;
			case 19:
				return 29702;
			case 25:
			case 26:
			case 27:
			case 28:
				return 29707;
			default:
				return 32767;
		}
	}

	/**
	 * Exact inverse of translateSKAlgorithmToPGP over ids 0 to 4 and 7 to 13; any other id throws.
	 */
	public static final int translateSKAlgorithmFromPGP(int algo)
	{
		switch (algo)
		{
			case 0: return 28682;
			case 1: return 28692;
			case 2: return 28675;
			case 3: return 28691;
			case 4: return 28688;
			case 7: return 28677;
			case 8: return 28678;
			case 9: return 28679;
			case 10: return 28696;
			case 11: return 28697;
			case 12: return 28698;
			case 13: return 28699;
			default:
				throw new EElPGPUnsupportedAlgorithmException("Unsupported symmetric algorithm");
		}
	}

	public static final int translateSKAlgorithmToPGP(int algo)
	{
		switch (algo)
		{
			case 28675: return 2;
			case 28677: return 7;
			case 28678: return 8;
			case 28679: return 9;
			case 28682: return 0;
			case 28688: return 4;
			case 28691: return 3;
			case 28692: return 1;
			case 28696: return 10;
			case 28697: return 11;
			case 28698: return 12;
			case 28699: return 13;
			default:
				throw new EElPGPUnsupportedAlgorithmException("Unsupported symmetric algorithm");
		}
	}

	/**
	 * Only modes 0, 2 and 3 are supported; mode 1 and all others throw, so the initial cmDefault
	 * value is never returned.
	 */
	public static final TSBSymmetricCryptoMode translateSKModeFromPGP(int mode)
	{ 
		TSBSymmetricCryptoMode ret = TSBSymmetricCryptoMode.cmDefault;

		switch (mode)
		{
			case 0:
				ret = TSBSymmetricCryptoMode.cmCFB8;
				return ret;
			case 2:
				ret = TSBSymmetricCryptoMode.cmOCB;
				return ret;
			case 3:
				ret = TSBSymmetricCryptoMode.cmGCM;
				return ret;
		}
		throw new EElPGPUnsupportedAlgorithmException("Unsupported symmetric mode");
	}

	/**
	 * Converts 8-, 16- or 32-bit text in the given encoding code to UTF-8. On entry srcSize[0] and
	 * destSize[0] hold the available input and output; on return they hold the consumed and
	 * produced counts. When there is no output buffer or no capacity, the method only writes an
	 * estimate to destSize[0] and leaves srcSize[0] untouched. Conversion stops early when the
	 * next character would not fit, or when a surrogate's pair lies beyond the input, leaving the
	 * rest for the next call.
	 */
	public static final void unicodeMessageToUtf8(int encoding, byte[] src, int srcStart, int[] srcSize, 
	byte[] dest, int destStart, int[] destSize)
	{
		int wcCharSize = bytesInEncoding(encoding);

		// An unknown encoding produces nothing and leaves srcSize[0] as given.
		if (wcCharSize == 0)
		{
			destSize[0] = 0;
			return;
		}

		int dstSize = destSize[0];
		if (dstSize == 0 || dest == null || dest.length == 0)
		{
			// no output buffer: return an estimate of the needed size
			destSize[0] = srcSize[0] / wcCharSize + 8;
			return;
		}

		// Code 2 is copied byte for byte, up to the smaller of the two sizes.
		if (encoding == 2)
		{
			int count = (int)SBUtils.min((long)srcSize[0], (long)dstSize);
			SBBufferUtils.sbMove(src, srcStart, dest, destStart, count);
			srcSize[0] = count;
			destSize[0] = count;
			return;
		}

		int srcEnd = srcSize[0] + srcStart;
		int destEnd = dstSize + destStart;
		int srcPos = srcStart;
		int destPos = destStart;

		// Loops while at least one full code unit remains in the input.
		while (srcEnd - wcCharSize >= srcPos)
		{
			int wc;
			long pair;

			if (encoding != 3)
			{
				if (encoding != 4)
				{
					int high;
					byte low;
					// Codes 5 and 6 read one 32-bit unit: code 6 is little-endian and code 5
					// big-endian. Any other code stops the loop.
					if (encoding != 5)
					{
						if (encoding != 6)
							break;

						high = (src[srcPos + 2] & 0xFF) << 16 | (src[srcPos + 3] & 0xFF) << 24
								| (src[srcPos + 1] & 0xFF) << 8;
						low = src[srcPos];
					}
					else
					{
						high = (src[srcPos + 1] & 0xFF) << 16 | (src[srcPos] & 0xFF) << 24 | (src[srcPos + 2] & 0xFF) << 8;
						low = src[srcPos + 3];
					}
					wc = high | low & 0xFF;
					srcPos += 4;
				}
				else
				{
					// Code 4 reads little-endian 16-bit units. A unit in the surrogate range takes
					// the following unit as its pair.
					wc = (src[srcPos + 1] & 0xFF) << 8 | src[srcPos] & 0xFF;
					// surrogate range 0xD800..0xDFFF
					if (wc >= 0xD800 && wc < 0xE000)
					{
						// A surrogate whose pair lies beyond srcEnd ends the call without being
						// consumed, so the next call starts at that surrogate.
						if (srcEnd - 4 < srcPos)
							break;

						pair = ((wc & 0xFFFFFFFFL) - 0xD800L << 10 | (((src[srcPos + 3] & 0xFF) << 8
								| src[srcPos + 2] & 0xFF) & 0xFFFFFFFFL) - 0xDC00L & 0x3FFL) + 0x10000L;
						wc = (int)pair;
						srcPos += 4;
					}
					else
						srcPos += 2;
				}
			}
			else
			{
				// Code 3 reads big-endian 16-bit units. For example, D83D DE00 combine to ((0x3D
				// << 10) | 0x200) + 0x10000 = 0x1F600.
				wc = src[srcPos + 1] & 0xFF | (src[srcPos] & 0xFF) << 8;
				// surrogate range 0xD800..0xDFFF
				if (wc >= 0xD800 && wc < 0xE000)
				{
					if (srcEnd - 4 < srcPos)
						break;

					pair = ((wc & 0xFFFFFFFFL) - 0xD800L << 10 | (((src[srcPos + 2] & 0xFF) << 8 | src[srcPos + 3] & 0xFF)
							& 0xFFFFFFFFL) - 0xDC00L & 0x3FFL) + 0x10000L;
					wc = (int)pair;
					srcPos += 4;
				}
				else
					srcPos += 2;
			}

			// unsigned comparisons against 0x80, 0x800, 0x10000 and 0x200000
			int key = wc ^ 0x80000000;
			if (key >= -2147483520)
			{
				if (key >= -2147481600)
				{
					if (key >= -2147418112)
					{
						if (key >= -2145386496)
						{
							// Values of 0x200000 and above do not fit the 4-byte form and are
							// written as '?'.
							if (destEnd <= destPos)
								break;
							dest[destPos] = 0x3F;
							destPos++;
							continue;
						}
						// Each branch checks that the whole sequence fits before writing any byte,
						// so the output never ends in a partial character.
						if (destPos + 3 >= destEnd)
							break;
						dest[destPos] = (byte)((wc >>> 18 | 0xF0) & 0xFF);
						dest[destPos + 1] = (byte)((wc >>> 12 & 0x3F | 0x80) & 0xFF);
						dest[destPos + 2] = (byte)((wc >>> 6 & 0x3F | 0x80) & 0xFF);
						dest[destPos + 3] = (byte)((wc & 0x3F | 0x80) & 0xFF);
						destPos += 4;
					}
					else
					{
						int lastPos = destPos + 2;
						if (lastPos >= destEnd)
							break;
						dest[destPos] = (byte)((wc >>> 12 | 0xE0) & 0xFF);
						dest[destPos + 1] = (byte)((0x3F & wc >>> 6 | 0x80) & 0xFF);
						dest[lastPos] = (byte)((wc & 0x3F | 0x80) & 0xFF);
						destPos += 3;
					}
				}
				else
				{
					int lastPos = destPos + 1;
					if (lastPos >= destEnd)
						break;
					// Two-byte form: for example, U+00E9 gives 0xC3 0xA9.
					dest[destPos] = (byte)((wc >>> 6 | 0xC0) & 0xFF);
					dest[lastPos] = (byte)((wc & 0x3F | 0x80) & 0xFF);
					destPos += 2;
				}
			}
			else
			{
				if (destEnd <= destPos)
					break;
				dest[destPos] = (byte)(wc & 0xFF);
				destPos++;
			}
		}

		// Reports consumed source bytes and produced UTF-8 bytes; callers add these counts to
		// their own positions.
		srcSize[0] = srcPos - srcStart;
		destSize[0] = destPos - destStart;
	}

	public static final boolean userIDCorrespondsToEmail(String userID, String email)
	{
		String userID_lower = SBStrUtils.stringToLower(userID);
		String email_lower = SBStrUtils.stringToLower(email);
		int idx = SBStrUtils.stringIndexOf(userID_lower, email_lower);
		boolean ret = false;

		// The code treats idx as a 1-based position, with values below 1 meaning not found.
		// charAt(idx - 2) is the character just before the match, and charAt(idx + length - 1) is
		// the one just after it. Each must fail isEmailChar; the one after is tested only when the
		// length test in that condition does not already hold.
		if (idx >= 1)
		{
			boolean startOk = idx <= 1 || !isEmailChar((byte)(userID_lower.charAt(idx - 2) & 0xFF));
			int userLen = userID_lower == null ? 0 : userID_lower.length();
			if ((email_lower == null ? 0 : email_lower.length()) + idx >= userLen
					|| !isEmailChar((byte)(userID_lower.charAt(idx + (email_lower == null ? 0 : email_lower.length()) - 1) & 0xFF)))
				ret = startOk;
		}
		return ret;
	}

	public static final Date utcTime()
	{
		return SBDateUtils.utcNow();
	}

	/**
	 * Encodes z as an MPI: a 2-byte big-endian bit count followed by the minimal value bytes. For
	 * example, 0x1FF gives 00 09 01 FF.
	 */
	public static final byte[] writeMPInt(TLInt z)
	{
		byte[] emptyResult = new byte[0];
		byte[] emptyBuf = new byte[0];

		int bitCount = SBMath.lBitCount(z);
		int valueByteSize = bitCount + 7 >>> 3;
		int sizeOfInt = valueByteSize + 2;
		byte[] result = (byte[]) ArrayHelper.resizeArray(emptyResult, new byte[sizeOfInt], false, true);

		int[] bufLen = new int[1];
		int maxSize = z.Length << 2;
		byte[] packed = new byte[maxSize];
		bufLen[0] = maxSize;
		byte[] tmpBuf = (byte[]) ArrayHelper.resizeArray(emptyBuf, packed, false, true);

		byte[][] tmpBufRef = new byte[1][];
		ArrayHelper.clearByteArrays(tmpBufRef, 0);
		tmpBufRef[0] = tmpBuf;

		SBMath.lIntToPointer(z, tmpBufRef, bufLen);
		// The value is packed into a buffer of four bytes per unit of z.Length, and its last
		// valueByteSize bytes are copied, since bufLen[0] - sizeOfInt + 2 equals bufLen[0] -
		// valueByteSize.
		SBBufferUtils.sbMove(tmpBufRef[0], bufLen[0] - sizeOfInt + 2, result, 2, valueByteSize);

		result[0] = (byte)(bitCount >>> 8 & 0xFF);
		result[1] = (byte)(bitCount & 0xFF);
		return result;
	}

	/**
	 * Builds an MPI from raw bytes: leading zero bytes are dropped, the rest are copied after a
	 * 2-byte header, and the header is then filled from mpIntBitCount of that same buffer. For
	 * example, 00 01 FF gives 00 09 01 FF. A null, empty or all-zero input gives 00 00.
	 */
	public static final byte[] writeMPInt2(byte[] b)
	{
		byte[] emptyBuf = new byte[0];
		byte[] result;

		if (b != null && b.length != 0)
		{
			int len;
			if (b != null)
				len = b.length;
			else
				len = 0;

			int startIndex;
			for (startIndex = 0; startIndex < len && (b[startIndex] & 0xFF) == 0; startIndex++) {}

			result = (byte[]) ArrayHelper.resizeArray(emptyBuf, new byte[len + 2 - startIndex], false, true);
			SBBufferUtils.sbMove(b, startIndex, result, 2, len - startIndex);

			int bitCount = mpIntBitCount(result);
			result[0] = (byte)(bitCount >>> 8 & 0xFF);
			result[1] = (byte)(bitCount & 0xFF);
			return result;
		}

		result = (byte[]) ArrayHelper.resizeArray(emptyBuf, new byte[2], false, true);
		result[0] = 0;
		result[1] = 0;
		return result;
	}

	/**
	 * Encodes sz as an OpenPGP new-format length: one byte below 192, two bytes from 192 to 8383,
	 * and otherwise 0xFF plus 4 big-endian bytes. On entry bufLen[0] is the capacity; on return it
	 * is always the encoded length. Bytes are written only when the capacity suffices and buf[0]
	 * is not empty, so a call with capacity 0 acts as a size query.
	 */
	public static final void writeSizeInt(int sz, byte[][] buf, int[] bufLen)
	{
		int sizeLen = 5;
		byte[] sizeBuf = new byte[5];

		// unsigned comparisons against 192 and 8384
		int key = 0x80000000 ^ sz;
		if (key >= -2147483456)
		{
			if (key >= -2147475264)
			{
				// A negative sz counts as a large unsigned value and lands in this 5-byte form.
				sizeBuf[0] = -1;
				sizeBuf[1] = (byte)(sz >>> 24 & 0xFF);
				sizeBuf[2] = (byte)(sz >>> 16 & 0xFF);
				sizeBuf[3] = (byte)(sz >>> 8 & 0xFF);
				sizeBuf[4] = (byte)(sz & 0xFF);
			}
			else
			{
				// The two-byte form stores sz - 192 as 13 bits with 0xC0 set in the top bits. For
				// example, 1000 gives 808, written as 0xC3 0x28; a reader turns that back into
				// (0xC3 - 192) * 256 + 0x28 + 192 = 1000.
				sizeBuf[0] = (byte)(((int)((sz & 0xFFFFFFFFL) - 192L >>> 8) & 0xFF | 0xC0) & 0xFF);
				sizeBuf[1] = (byte)(sz - 192 & 0xFF);
				sizeLen = 2;
			}
		}
		else
		{
			sizeBuf[0] = (byte)(sz & 0xFF);
			sizeLen = 1;
		}

		// The size checks decide whether anything is copied into buf[0], but the encoded length is
		// reported either way.
		if (bufLen[0] >= sizeLen)
		{
			byte[] target = buf[0];
			if (target != null && target.length != 0)
				SBBufferUtils.sbMove(sizeBuf, 0, target, 0, sizeLen);
		}
		bufLen[0] = sizeLen;
	}
}
