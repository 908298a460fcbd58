/*
 * Provides static helpers for SSH key storage. They encode DSS and RSA private keys into blobs
 * through the key-material classes, and derive keys from passphrases using two-digest schemes
 * (SHA-1 and MD5 per their comments) or Argon2. They also compute HMAC tags, scan text buffers
 * line by line and write length-prefixed integers. Class loading fills the error description table
 * and then registers it with SBErrors for codes 3329 to 3339, so the table must be filled before
 * internalInitialize runs. The hash and key-material objects each method creates are freed in
 * finally blocks.
 */
package obnorix.SSH;

import app.crypto.support.AnsiString;
import app.crypto.support.ArrayHelper;

import obnorix.Base.SBArgon2;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBErrors;
import obnorix.Base.SBMath;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElDSAKeyMaterial;
import obnorix.Base.TElHMACKeyMaterial;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElRSAKeyMaterial;
import obnorix.Base.TLInt;
import obnorix.Base.TMessageDigest160;
import obnorix.Base.TMessageDigest256;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBInteger;

/**
 * Holds only static members, so every helper is called directly on the class.
 */
public final class SBSSHKeyStorage {

	/**
	 * Error codes run consecutively from 3329, and code 3329 + i is described by
	 * ErrorDescriptions[i]; for example 3337 maps to index 8, the wrong-password text.
	 */
	public static final int SB_ERROR_SSH_KEYS_INVALID_PUBLIC_KEY = 3329;
	public static final int SB_ERROR_SSH_KEYS_INVALID_PRIVATE_KEY = 3330;
	public static final int SB_ERROR_SSH_KEYS_FILE_READ_ERROR = 3331;
	public static final int SB_ERROR_SSH_KEYS_FILE_WRITE_ERROR = 3332;
	public static final int SB_ERROR_SSH_KEYS_UNSUPPORTED_ALGORITHM = 3333;
	public static final int SB_ERROR_SSH_KEYS_INTERNAL_ERROR = 3334;
	public static final int SB_ERROR_SSH_KEYS_BUFFER_TOO_SMALL = 3335;
	public static final int SB_ERROR_SSH_KEYS_NO_PRIVATE_KEY = 3336;
	public static final int SB_ERROR_SSH_KEYS_INVALID_PASSPHRASE = 3337;
	public static final int SB_ERROR_SSH_KEYS_UNSUPPORTED_PEM_ALGORITHM = 3338;
	public static final int SB_ERROR_SSH_KEYS_UNSUPPORTED_CURVE = 3339;

	/**
	 * FIRST and LAST bound the range handed to SBErrors.registerErrors: 3339 - 3329 + 1 = 11
	 * codes, matching the 11 descriptions.
	 */
	public static final int SB_SSHKEY_ERROR_FIRST = 3329;
	public static final int SB_SSHKEY_ERROR_LAST = 3339;
	public static final int ALGORITHM_RSA = 0;
	public static final int ALGORITHM_DSS = 1;
	public static final int ALGORITHM_ECDSA = 2;
	public static final int ALGORITHM_EDDSA = 3;
	public static final int ALGORITHM_NOT_SPECIFIED = 0xFFFF;

	/**
	 * Texts for the SSH key error codes, indexed by offset from SB_SSHKEY_ERROR_FIRST and sized to
	 * exactly 11 so getErrorDescriptions can copy them one to one.
	 */
	static AnsiString[] ErrorDescriptions = new AnsiString[11];
	static {
		ArrayHelper.initObjects((Object[]) ErrorDescriptions, 0);
	}

	public static int DefaultSSHKeyType = 2;
	public static int DefaultSSHKeyIterations = 20;
	public static int DefaultSSHMemoryCost = 8192;
	public static int DefaultSSHParallelism = 1;
	public static boolean G_DuplicatePublicKeyInOpenSSHEdDSA = true;

	static {
		// These entries must be assigned before internalInitialize is called below, because
		// registration reads this table through getErrorDescriptions.
		ErrorDescriptions[0] = AnsiString.fromString("Public key is invalid");
		ErrorDescriptions[1] = AnsiString.fromString("Private key is invalid");
		ErrorDescriptions[2] = AnsiString.fromString("Failed to read from file");
		ErrorDescriptions[3] = AnsiString.fromString("Failed to write to file");
		ErrorDescriptions[4] = AnsiString.fromString("Algorithm is unsupported");
		ErrorDescriptions[5] = AnsiString.fromString("Internal error");
		ErrorDescriptions[6] = AnsiString.fromString("Buffer is too small");
		ErrorDescriptions[7] = AnsiString.fromString("There is no private key");
		ErrorDescriptions[8] = AnsiString.fromString("Wrong password for private key");
		ErrorDescriptions[9] = AnsiString.fromString("PEM algorithm is unsupported");
		ErrorDescriptions[10] = AnsiString.fromString("Unsupported curve");
		internalInitialize();
	}

	private static final void SBSSHKEYSTORAGE_$$_finalize_implicit() {
	}

	/**
	 * Encodes DSS parameters and key values with two passes of encodePrivateKey. The first pass,
	 * with an empty output, reports the needed size in BlobLen; the second fills a buffer of that
	 * size. Null inputs are passed with length 0.
	 */
	public static final byte[] buildPKCSDSSBlob(byte[] P, byte[] Q, byte[] G,
			byte[] PublicValue, byte[] PrivateValue) {
		byte[] result = new byte[0];
		TElDSAKeyMaterial key = new TElDSAKeyMaterial();
		try {
			int PLen = (P != null) ? P.length : 0;
			int QLen = (Q != null) ? Q.length : 0;
			int GLen = (G != null) ? G.length : 0;
			int PublicValueLen = (PublicValue != null) ? PublicValue.length : 0;
			int PrivateValueLen = (PrivateValue != null) ? PrivateValue.length
					: 0;
			int[] BlobLen = new int[] { 0 };

			// The buffer travels in a one-element array so encodePrivateKey can replace it, and
			// the returned array is then trimmed to the length it reported.
			byte[][] BlobRef = new byte[][] { result };
			key.encodePrivateKey(P, 0, PLen, Q, 0, QLen, G, 0, GLen,
					PublicValue, 0, PublicValueLen, PrivateValue, 0,
					PrivateValueLen, BlobRef, 0, BlobLen);
			result = BlobRef[0];
			result = (byte[]) ArrayHelper.resizeArray(result,
					new byte[BlobLen[0]], false, true);

			// Lengths are recomputed and the call is repeated with the buffer now sized from the
			// first pass, so this pass writes the actual encoding.
			PLen = (P != null) ? P.length : 0;
			QLen = (Q != null) ? Q.length : 0;
			GLen = (G != null) ? G.length : 0;
			PublicValueLen = (PublicValue != null) ? PublicValue.length : 0;
			PrivateValueLen = (PrivateValue != null) ? PrivateValue.length : 0;

			BlobRef = new byte[][] { result };
			key.encodePrivateKey(P, 0, PLen, Q, 0, QLen, G, 0, GLen,
					PublicValue, 0, PublicValueLen, PrivateValue, 0,
					PrivateValueLen, BlobRef, 0, BlobLen);
			result = BlobRef[0];
			result = (byte[]) ArrayHelper.resizeArray(result,
					new byte[BlobLen[0]], false, true);
		} finally {
			// freeAndNil takes the object inside an array so it can release it and clear the slot;
			// the same pattern frees each helper object in this class.
			Object[] Objects = new Object[] { key };
			SBUtils.freeAndNil(Objects);
			key = (TElDSAKeyMaterial) Objects[0];
		}

		return result;
	}

	/**
	 * Builds an RSA private key blob and computes the CRT exponents itself: DMP1 = D mod (P - 1)
	 * and DMQ1 = D mod (Q - 1). With D = 23 and P = 7, DMP1 = 23 mod 6 = 5. When SwapPQ is set, P
	 * and Q are first reordered so IQMP is the inverse of Q modulo P.
	 */
	public static final byte[] buildPKCSRSABlob(byte[] N, byte[] E, byte[] D,
			byte[] P, byte[] Q, byte[] IQMP, boolean SwapPQ) {
		TSBInteger BlobLen = new TSBInteger();
		byte[] tempP = new byte[0];
		byte[] tempQ = new byte[0];
		TLInt[] TLIntRef;
		SBMath.lCreate(TLIntRef = new TLInt[1]);
		TLInt tlP = TLIntRef[0];
		SBMath.lCreate(TLIntRef = new TLInt[1]);
		TLInt tlQ = TLIntRef[0];
		SBMath.lCreate(TLIntRef = new TLInt[1]);
		TLInt tlD = TLIntRef[0];
		SBMath.lCreate(TLIntRef = new TLInt[1]);
		TLInt tlIqmp = TLIntRef[0];
		SBMath.lCreate(TLIntRef = new TLInt[1]);
		TLInt vnTmp = TLIntRef[0];

		try {
			SBMath.pointerToLInt(TLIntRef = new TLInt[] { tlP }, P);
			tlP = TLIntRef[0];
			SBMath.pointerToLInt(TLIntRef = new TLInt[] { tlQ }, Q);
			tlQ = TLIntRef[0];
			// Example with P = 7 and Q = 11: IQMP = 2 gives 22 mod 7 = 1, so the order stays,
			// while IQMP = 8 gives 88 mod 7 = 4, so P and Q are swapped. tlD serves only as
			// scratch here and is reloaded with D below.
			if (SwapPQ) {
				SBMath.pointerToLInt(TLIntRef = new TLInt[] { tlIqmp }, IQMP);
				tlIqmp = TLIntRef[0];
				SBMath.lMult(tlQ, tlIqmp, TLIntRef = new TLInt[] { vnTmp });
				vnTmp = TLIntRef[0];
				SBMath.lModEx(vnTmp, tlP, TLIntRef = new TLInt[] { tlD });
				tlD = TLIntRef[0];
				// P and Q are swapped unless Q * IQMP mod P equals 1
				if ((tlD.Length != 1) || (tlD.Digits[0] != 1)) {
					TLInt[] QRef = new TLInt[] { tlQ };
					SBMath.lSwap(TLIntRef = new TLInt[] { tlP }, QRef);
					tlP = TLIntRef[0];
					tlQ = QRef[0];
					// The byte arrays are swapped together with the big integers, so the P and Q
					// written to the blob match the exponents derived from them.
					byte[] swap = P;
					P = Q;
					Q = swap;
				}
			}
			// After decrementing, tlP and tlQ hold P - 1 and Q - 1, the moduli for the two CRT
			// exponents.
			SBMath.lDec(TLIntRef = new TLInt[] { tlP });
			tlP = TLIntRef[0];
			SBMath.lDec(TLIntRef = new TLInt[] { tlQ });
			tlQ = TLIntRef[0];

			SBMath.pointerToLInt(TLIntRef = new TLInt[] { tlD }, D);
			tlD = TLIntRef[0];
			SBMath.lModEx(tlD, tlP, TLIntRef = new TLInt[] { vnTmp });
			vnTmp = TLIntRef[0];
			// The output is sized at four bytes per digit (Length shifted left by two) before
			// lIntToPointer writes the value into it.
			tempP = (byte[]) ArrayHelper.resizeArray(tempP,
					new byte[(vnTmp.Length << 2)], false, true);
			byte[][] tempRef = new byte[][] { tempP };

			SBMath.lIntToPointer(vnTmp, tempRef, new int[] { vnTmp.Length << 2 });

			tempP = tempRef[0];

			SBMath.lModEx(tlD, tlQ, TLIntRef = new TLInt[] { vnTmp });
			vnTmp = TLIntRef[0];
			tempQ = (byte[]) ArrayHelper.resizeArray(tempQ,
					new byte[(vnTmp.Length << 2)], false, true);

			tempRef = new byte[][] { tempQ };

			SBMath.lIntToPointer(vnTmp, tempRef, new int[] { vnTmp.Length << 2 });
			tempQ = tempRef[0];
		} finally {
			SBMath.lDestroy(new TLInt[] { tlP });
			SBMath.lDestroy(new TLInt[] { tlQ });
			SBMath.lDestroy(new TLInt[] { tlD });
			SBMath.lDestroy(new TLInt[] { tlIqmp });
			SBMath.lDestroy(new TLInt[] { vnTmp });
		}

		// BlobLen starts at 0 so the first encodePrivateKey call, given an empty result, only
		// reports the size it needs.
		TSBInteger.assign(0).fpcDeepCopy(BlobLen);

		byte[] result = new byte[0];
		TElRSAKeyMaterial key = new TElRSAKeyMaterial();
		try {
			int NLen = (N != null) ? N.length : 0;
			int ELen = (E != null) ? E.length : 0;
			int DLen = (D != null) ? D.length : 0;
			int PLen = (P != null) ? P.length : 0;
			int QLen = (Q != null) ? Q.length : 0;
			int DMP1Len = (tempP != null) ? tempP.length : 0;
			int DMQ1Len = (tempQ != null) ? tempQ.length : 0;
			int IQMPLen = (IQMP != null) ? IQMP.length : 0;

			// On this first pass result is empty, so BlobLen receives the required length and
			// result is grown to it; the second call below then writes into that buffer.
			key.encodePrivateKey(N, 0, NLen, E, 0, ELen, D, 0, DLen, P, 0,
					PLen, Q, 0, QLen, tempP, 0, DMP1Len, tempQ, 0, DMQ1Len,
					IQMP, 0, IQMPLen, result, 0, BlobLen);

			result = (byte[]) ArrayHelper.resizeArray(result,
					new byte[TSBInteger.assign(BlobLen)], false, true);

			NLen = (N != null) ? N.length : 0;
			ELen = (E != null) ? E.length : 0;
			DLen = (D != null) ? D.length : 0;
			PLen = (P != null) ? P.length : 0;
			QLen = (Q != null) ? Q.length : 0;
			DMP1Len = (tempP != null) ? tempP.length : 0;
			DMQ1Len = (tempQ != null) ? tempQ.length : 0;
			IQMPLen = (IQMP != null) ? IQMP.length : 0;

			key.encodePrivateKey(N, 0, NLen, E, 0, ELen, D, 0, DLen, P, 0,
					PLen, Q, 0, QLen, tempP, 0, DMP1Len, tempQ, 0, DMQ1Len,
					IQMP, 0, IQMPLen, result, 0, BlobLen);

			result = (byte[]) ArrayHelper.resizeArray(result,
					new byte[TSBInteger.assign(BlobLen)], false, true);
		} finally {
			Object[] Objects = new Object[] { key };
			SBUtils.freeAndNil(Objects);
			key = (TElRSAKeyMaterial) Objects[0];
			SBUtils.releaseArray(new byte[][] { P });
			SBUtils.releaseArray(new byte[][] { Q });
		}

		return result;
	}

	/**
	 * Converts the AnsiString table into Java strings by growing an empty array to 11 slots and
	 * copying each entry by index, so position i still describes code 3329 + i.
	 */
	public static final String[] getErrorDescriptions() {

		String[] result = new String[] {};
		ArrayHelper.initStrings(result, 0);
		String[] resized = new String[11];
		ArrayHelper.initStrings(resized, 0);
		result = (String[]) ArrayHelper.resizeArray(result, resized, false,
				true);
		int last = ((result != null) ? result.length : 0) - 1;
		for (int i = 0; i <= last; i++) {
			result[i] = ArrayHelper.ansiToString(ErrorDescriptions[i]);
		}

		return result;
	}

	/**
	 * Counts the bytes of one line from Offset, stopping before the first CR (13) or LF (10) or
	 * when Size runs out, and sets HasColon if a ':' (58) comes before that point. For "Key:
	 * x\r\n" it returns 6 with HasColon true; with Size 0 it returns 0 and HasColon false. Offset
	 * and Size are local copies, so the caller advances its own position, for example with
	 * skipEOL.
	 */
	public static final int getLine(byte[] Buffer, int Offset, int Size,
			TSBBoolean HasColon) {
		int result;

		result = 0;
		TSBBoolean.assign(false).fpcDeepCopy(HasColon);
		while (Size > 0) {
			int b = Buffer[Offset] & 0xff;
			if ((b == 13) || (b == 10)) {
				break;
			} else if (b == 58) {
				TSBBoolean.assign(true).fpcDeepCopy(HasColon);
			}

			Offset++;
			Size--;
			result++;
		}

		return result;
	}

	/**
	 * Runs once from the static initializer, after the description table is filled.
	 */
	public static final void internalInitialize() {
		registerErrors();
	}

	/**
	 * Derives a 32-byte key from two digests of the passphrase, each prefixed by a 4-byte
	 * big-endian counter. The counter 0 digest gives bytes 0 to 19, and the first 12 bytes of the
	 * counter 1 digest fill bytes 20 to 31.
	 */
	public static final byte[] puTTYDeriveKey(String Passphrase) {
		byte[] hashOutput = new byte[0];
		byte[] passData = new byte[0];
		// SHA-1
		TElHashFunction Hash = new TElHashFunction(28929,
				(TElCustomCryptoProvider) null);
		byte[] result;
		try {
			passData = SBUtils.bytesOfString(Passphrase);

			hashOutput = (byte[]) ArrayHelper.resizeArray(hashOutput,
					new byte[4], false, true);

			SBBufferUtils.fillChar(hashOutput, 4, (byte) 0, 0);
			Hash.update(hashOutput, 0, 4);
			Hash.update(passData, 0, (passData != null) ? passData.length : 0);

			byte[] digest1 = Hash.finish();
			// Resetting keeps the first block out of the second digest, and only the last counter
			// byte changes, turning the prefix 00 00 00 00 into 00 00 00 01.
			Hash.reset();
			hashOutput[3] = 1;
			Hash.update(hashOutput, 0, 4);
			Hash.update(passData, 0, (passData != null) ? passData.length : 0);
			hashOutput = Hash.finish();

			// Growing digest1 to 32 keeps its 20 bytes; the 12 trailing bytes are then overwritten
			// with the start of the second digest.
			result = (byte[]) ArrayHelper.resizeArray(digest1, new byte[32],
					false, true);

			SBBufferUtils.sbMove(hashOutput, 0, result, 20, 12);
		} finally {
			Object[] Objects = new Object[] { Hash };
			SBUtils.freeAndNil(Objects);
			Hash = (TElHashFunction) Objects[0];
			SBUtils.releaseArrays(new byte[][] { hashOutput },
					new byte[][] { passData });
		}

		return result;
	}

	/**
	 * Passes the passphrase bytes, IV, KeySize and the memory, iteration and parallelism settings
	 * to SBArgon2.argon2Hash, returns its output and releases the passphrase copy.
	 */
	public static final byte[] puTTYDeriveKeyV3(String Passphrase,
			int MemoryCost, int PassIterNum, int Parallelism, int KeySize,
			byte[] IV) {
		byte[] password;

		password = SBUtils.bytesOfString(Passphrase);
		byte[] ret = SBArgon2.argon2Hash(PassIterNum, Parallelism, KeySize,
				password, IV, 80, MemoryCost, 19);

		SBUtils.releaseArray(new byte[][] { password });
		return ret;
	}

	/**
	 * Computes an HMAC by hand over Input. The key is the hash of PUTTYKEY_MAC_BEGIN followed by
	 * the password, padded into a 64-byte block. The inner hash takes the block XOR 0x36 and then
	 * Input; the outer hash takes the block XOR 0x5C and then the 20-byte inner digest.
	 */
	public static final TMessageDigest160 puTTYHMACSimple(String Password,
			byte[] Input) {
		TMessageDigest160 result = new TMessageDigest160();
		byte[] digest = new byte[0];
		byte[] hashOutput = new byte[0];
		byte[] opPad = new byte[0];
		byte[] passData = SBBufferUtils.sbConcatArrays(
				TByteArrayConst
						.assign_2(SBSSHConstants.PUTTYKEY_MAC_BEGIN),
				SBUtils.bytesOfString(Password));
		TElHashFunction hash = new TElHashFunction(28929,
				(TElCustomCryptoProvider) null);
		TElHashFunction outerHash = null;
		byte[] keyHash;
		try {
			// constructing the key
			hash.update(passData, 0, (passData != null) ? passData.length : 0);
			keyHash = hash.finish();
		} finally {
			Object[] Objects = new Object[] { hash };
			SBUtils.freeAndNil(Objects);
			hash = (TElHashFunction) Objects[0];
		}

		opPad = (byte[]) ArrayHelper.resizeArray(opPad, new byte[64], false,
				true);

		int KeyLen = (keyHash != null) ? keyHash.length : 0;
		int KeyEnd = KeyLen - 1;
		for (int i = 0; i <= KeyEnd; i++) {
			opPad[i] = (byte) (((keyHash[i] & 0xff) ^ 0x36) & 0xff);
		}

		// Bytes past the key are set to the pad value itself, which is what XOR with a zero-padded
		// key yields; with a 20-byte key, bytes 20 to 63 become 0x36.
		SBBufferUtils.fillChar(opPad, 64 - KeyLen, (byte) 0x36, KeyLen);
		hash = new TElHashFunction(28929, (TElCustomCryptoProvider) null);
		outerHash = new TElHashFunction(28929, (TElCustomCryptoProvider) null);
		try {
			hash.update(opPad, 0, 64);
			// The inner pad must reach hash before this loop overwrites opPad with the outer pad,
			// because one buffer holds both.
			for (int i = 0; i <= KeyEnd; i++) {
				opPad[i] = (byte) (((keyHash[i] & 0xff) ^ 0x5C) & 0xff);
			}

			SBBufferUtils.fillChar(opPad, 64 - KeyLen, (byte) 0x5C, KeyLen);
			outerHash.update(opPad, 0, 64);
			// The pad is zeroed as soon as both hashes have absorbed it, before Input is
			// processed.
			ArrayHelper.fillBytes(opPad, 64, (byte) 0);

			hash.update(Input, 0, (Input != null) ? Input.length : 0);
			digest = hash.finish();
			outerHash.update(digest, 0, 20);

			hashOutput = outerHash.finish();
			SBBufferUtils.binaryToDigest(hashOutput, result);
		} finally {
			Object[] Objects = new Object[] { hash };
			SBUtils.freeAndNil(Objects);
			hash = (TElHashFunction) Objects[0];
			Objects = new Object[] { outerHash };
			SBUtils.freeAndNil(Objects);
			outerHash = (TElHashFunction) Objects[0];
			SBUtils.releaseArray(new byte[][] { digest });
			SBUtils.releaseArray(new byte[][] { hashOutput });
			SBUtils.releaseArray(new byte[][] { opPad });
			SBUtils.releaseArray(new byte[][] { passData });
		}

		return result;
	}

	/**
	 * Loads Key into an HMAC key material, lets TElHashFunction.hash compute the tag over Input
	 * with algorithm 29443, and copies the bytes from offset 0 into a 256-bit digest.
	 */
	public static final TMessageDigest256 puTTYHMACSimpleV3(byte[] Key,
			byte[] Input) {
		TMessageDigest256 result = new TMessageDigest256();
		TElHMACKeyMaterial key = new TElHMACKeyMaterial(null);
		try {
			key.setKey(Key);
			SBBufferUtils.byteArrayToDigest256(TElHashFunction.hash(
					TElHashFunction.class, 29443,
					key, Input), 0, result);
		} finally {
			Object[] Objects = new Object[] { key };
			SBUtils.freeAndNil(Objects);
			key = (TElHMACKeyMaterial) Objects[0];
		}

		return result;
	}

	/**
	 * Registers the 11 descriptions for codes SB_SSHKEY_ERROR_FIRST to SB_SSHKEY_ERROR_LAST, then
	 * releases the temporary string list.
	 */
	public static final void registerErrors() {
		ArrayHelper.initStrings(new String[] {}, 0);
		String[] list = getErrorDescriptions();
		SBErrors.registerErrors(list,
				SB_SSHKEY_ERROR_FIRST, SB_SSHKEY_ERROR_LAST);
		SBUtils.releaseArray(new String[][] { list });
	}

	/**
	 * Moves offset forward and len down past a run of CR and LF bytes, writing through one-element
	 * arrays so the caller sees the new position. For "\r\n\r\nX", offset rises by 4 and stops at
	 * X. It stops at the first other byte or when len reaches 0.
	 */
	public static final void skipEOL(byte[] buffer, int[] offset,
			int[] len) {
		while (len[0] > 0) {
			int b = buffer[offset[0]] & 0xff;
			if ((b != 13) && (b != 10)) {
				break;
			}

			offset[0]++;
			len[0]--;
		}

	}

	/**
	 * Derives a 24-byte key. The first 16 bytes are the digest of the passphrase, and the last 8
	 * are the first 8 bytes of the digest of the passphrase followed by those 16 bytes.
	 */
	public static final byte[] sshcomDeriveKey(byte[] Passphrase) {
		byte[] md5digest = new byte[0];
		byte[] hash;
		// MD5
		TElHashFunction md5HashFunction = new TElHashFunction(28930,
				(TElCustomCryptoProvider) null);
		try {
			byte[] key;

			md5HashFunction.update(Passphrase, 0,
					(Passphrase != null) ? Passphrase.length : 0);
			// The first digest is widened to 24 bytes here; only its first 16 bytes are fed back
			// into the second hash, and bytes 16 to 23 are overwritten afterwards.
			key = (byte[]) ArrayHelper.resizeArray(md5HashFunction.finish(),
					new byte[24], false, true);

			// Resetting clears the state so the second digest covers only the passphrase plus the
			// first digest.
			md5HashFunction.reset();
			md5HashFunction.update(Passphrase, 0,
					(Passphrase != null) ? Passphrase.length : 0);
			md5HashFunction.update(key, 0, 16);
			md5digest = md5HashFunction.finish();

			hash = (byte[]) ArrayHelper.resizeArray(key, new byte[24], false,
					true);

			SBBufferUtils.sbMove(md5digest, 0, hash, 16, 8);
		} finally {
			Object[] Objects = new Object[] { md5HashFunction };
			SBUtils.freeAndNil(Objects);
			md5HashFunction = (TElHashFunction) Objects[0];

			SBUtils.releaseArray(new byte[][] { md5digest });
		}

		return hash;
	}

	/**
	 * Writes Data after a 4-byte big-endian length prefix, inserting a 0x00 byte when the first
	 * byte is 0x80 or above and ForceUnsigned is false. This keeps a signed big-endian reading
	 * positive. Data 80 01 gives 00 00 00 03 00 80 01; with ForceUnsigned it gives 00 00 00 02 80
	 * 01. Null or empty Data gets a zero length prefix.
	 */
	public static final byte[] writeInt(byte[] Data, boolean ForceUnsigned) {
		byte[] result = new byte[0];
		int dataLength = (Data != null) ? Data.length : 0;
		boolean prependZero = !ForceUnsigned && (Data != null)
				&& (Data.length > 0)
				&& ((Data[0] & 0xFF) >= 0x80);

		if (prependZero) {
			dataLength++;
		}

		result = (byte[]) ArrayHelper.resizeArray(result, new byte[4], false,
				true);

		// Length bytes are taken with unsigned shifts from most to least significant, so 3 becomes
		// 00 00 00 03.
		result[0] = (byte) ((dataLength >>> 24) & 0xFF);
		result[1] = (byte) ((dataLength >>> 16) & 0xFF);
		result[2] = (byte) ((dataLength >>> 8) & 0xFF);
		result[3] = (byte) (dataLength & 0xFF);

		if (!prependZero) {
			result = SBBufferUtils.sbConcatArrays(result, Data);
		} else {
			result = SBBufferUtils.sbConcatArrays(result,
					SBBufferUtils.getByteArrayFromByte((byte) 0), Data);
		}

		return result;
	}

}
