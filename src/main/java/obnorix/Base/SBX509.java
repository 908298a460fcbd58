/*
 * Collects the X.509 constants (format codes, error codes, validation flags and messages) and
 * static helpers. The helpers load a certificate from bytes and compare big-endian integers that
 * may differ by a leading zero byte. They also reconcile serial numbers of certificates flagged as
 * negative and turn a subset of error codes into EElX509Error exceptions. A last group works on
 * PVK private-key data: it serializes the header, derives a 16-byte key from salt and password,
 * and tests a key by RC4-decrypting four bytes. The mutable NegativeSerialWorkaround flag is read
 * by both serial-number helpers, so changing it changes how both of them behave.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;

public final class SBX509 {
  public SBX509() {
  }

  /**
   * The BT_ values are distinct single bits (1, 2, 4, 8, 16, 32), so several can be OR-ed into one
   * byte.
   */
  public static final byte BT_APPLE = (byte)32;
  public static final byte BT_FILE = (byte)16;
  public static final byte BT_OUTLOOK = (byte)8;
  public static final byte BT_PKCS11 = (byte)2;
  public static final byte BT_WAB = (byte)4;
  public static final byte BT_WINDOWS = (byte)1;

  public static final String DSA_STR = "DSA";
  /**
   * Every SB_X509_ERROR code below is this base plus a small offset, e.g.
   * SB_X509_ERROR_INVALID_PVK_FILE is 0x5001.
   */
  public static final short ERROR_FACILITY_X509 = (short)0x5000;
  /**
   * Public and mutable. When it is false, getOriginalSerialNumber and serialNumberCorresponds
   * treat negative-serial certificates like any other.
   */
  public static boolean NegativeSerialWorkaround = true;
    public static final String RSA_STR = "RSA";
    static final String SAlgorithmUnsupportedByCryptoProvider = "Algorithm unsupported by the underlying cryptographic provider";
  static final short SB_CERT_BUFFER_SIZE = (short)4096;
  static final short SB_MAX_CERT_LENGTH = (short)-32768;
  public static final int SB_X509_ERROR_BLOB_SIZE_TOO_SMALL = 0x5000 + 12;
  public static final int SB_X509_ERROR_BUFFER_TOO_SMALL = 0x5000 + 7;
  public static final int SB_X509_ERROR_CANT_SET_FRIENDLY_NAME = 0x5000 + 17;
  public static final int SB_X509_ERROR_CERTIFICATE_TOO_LONG = 0x5000 + 14;
  public static final int SB_X509_ERROR_EMPTY_ISSUER = 0x5000 + 10;
  public static final int SB_X509_ERROR_EMPTY_SUBJECT = 0x5000 + 11;
  public static final int SB_X509_ERROR_FAILED_TO_CLONE_CONTEXT = 0x5000 + 19;
  public static final int SB_X509_ERROR_INTERNAL_ERROR = 0x5000 + 6;
  public static final int SB_X509_ERROR_INVALID_KEY_MATERIAL = 0x5000 + 15;
  public static final int SB_X509_ERROR_INVALID_PASSWORD = 0x5000 + 2;
  public static final int SB_X509_ERROR_INVALID_PRIVATE_KEY = 0x5000 + 5;
  public static final int SB_X509_ERROR_INVALID_PUBKEY_PARAMS = 0x5000 + 16;
  public static final int SB_X509_ERROR_INVALID_PVK_FILE = 0x5000 + 1;
  public static final int SB_X509_ERROR_INVALID_TBS_CERTIFICATE = 0x5000 + 13;
  public static final int SB_X509_ERROR_NO_CERTIFICATE = 0x5000 + 8;
  public static final int SB_X509_ERROR_NO_PRIVATE_KEY = 0x5000 + 3;
  public static final int SB_X509_ERROR_PRIVATE_KEY_NONEXTRACTABLE = 0x5000 + 20;
  public static final int SB_X509_ERROR_UNRECOGNIZED_FORMAT = 0x5000 + 9;
  public static final int SB_X509_ERROR_UNSUPPORTED_ALGORITHM = 0x5000 + 4;
  public static final int SB_X509_ERROR_UNSUPPORTED_KEY_TYPE = 0x5000 + 18;

  static final String SCertAlgorithmMismatch = "Certificate algorithm mismatch";
  static final String SCertIsNotBeingGenerated = "Certificate is not being generated (use BeginGenerate() method)";
  static final String SCertificateTooLong = "Certificate is too long";
  static final String SFailedToSetFriendlyName = "Failed to set certificate friendly name";
  static final String SInternalError = "Internal Error. Please contact ObnoRix support for details.";
  static final String SInvalidAlgorithmIdentifier = "Invalid algorithm identifier";
  static final String SInvalidCertificate = "No X.509 certificate data found";
  static final String SInvalidPKCS15ASN1Data = "Invalid PKCS#15 ASN.1 data";
  static final String SInvalidParameter = "Invalid parameter";
  static final String SInvalidPassword = "Invalid password";
  static final String SInvalidPointer = "Invalid pointer";
  static final String SInvalidPrivateKey = "No private key found";
  static final String SInvalidPublicKey = "Invalid public key";
  static final String SInvalidPublicKeyAlgorithm = "Invalid public key algorithm";
  static final String SInvalidPublicKeyPar = "Invalid or unsupported public key in certificate <%s>";
  static final String SInvalidPublicKeyParInnEx = "Invalid or unsupported public key in certificate <%s> (inner exception: %s)";
  static final String SInvalidRequestSignature = "Invalid request signature";
  public static final String SInvalidSignatureAlgorithm = "Invalid signature algorithm";
  static final String SInvalidtbsCert = "Invalid certificate data";
  static final String SKeyTypeNotSupported = "Key type is not supported [%s]";
  static final String SNoCertificateFound = "No certificate found";
  public static final String SPrivateKeyNotExtractable = "Private key not extractable";
  public static final String SPrivateKeyNotFound = "Private key not found";
  static final String SPublicKeyTooLong = "Public key is too long";
  static final String SUnknownAlgorithm = "Unknown algorithm";

  /**
   * Six 4-byte little-endian fields, as written by pvkHeaderToByteArray.
   */
  public static final int SizeOf_TPVKHeader = 24;
  public static final short cfDER = (short)1;
  public static final short cfPEM = (short)2;
  public static final short cfPFX = (short)3;
  public static final short cfSPC = (short)4;
  public static final short cfUnknown = (short)0;
  public static final short kffDER = (short)1;
  public static final short kffNET = (short)5;
  public static final short kffPEM = (short)2;
  public static final short kffPFX = (short)3;
  public static final short kffPKCS8 = (short)6;
  public static final short kffPVK = (short)4;
  public static final short kffUnknown = (short)0;

  static final String sIncorrectPassphrase = "Incorrect password";
  static final String sInvalidPVKFormat = "Invalid file format (possibly not a PVK?)";
  static final String sNotEnoughBufferSpace = "Not enough buffer space";

  /**
   * Each flag is a distinct power of two, so one result can carry several of them, e.g. vrRevoked
   * | vrExpired = 10.
   */
  public static final int vrBadData = 1;
  public static final int vrBlocked = 2048;
  public static final int vrCAUnauthorized = 64;
  public static final int vrCRLNotVerified = 128;
  public static final int vrChainLoop = 8192;
  public static final int vrExpired = 8;
  public static final int vrFailure = 4096;
  public static final int vrIdentityMismatch = 512;
  public static final int vrInvalidSignature = 16;
  public static final int vrNoKeyUsage = 1024;
  public static final int vrNotYetValid = 4;
  public static final int vrOCSPNotVerified = 256;
  public static final int vrRevoked = 2;
  public static final int vrUnknownCA = 32;
  public static final int vrUnused1 = 32768;
  public static final int vrUnused2 = 65536;
  public static final int vrUnused3 = 131072;
  public static final int vrUnused4 = 262144;
  public static final int vrUserEnforced = 524288;
  public static final int vrWeakAlgorithm = 16384;
  
	/**
	 * Failures from loadFromBuffer propagate to the caller; no partially loaded certificate is
	 * returned.
	 */
	public static final TElX509Certificate certificateFromBuffer(final byte[] certBuffer) {
		TElX509Certificate Cert = new TElX509Certificate(null);
		Cert.loadFromBuffer(certBuffer);
		return Cert;
	}

	/** Compares byte arrays, handling the leading zero in an unsigned integer. */
	public static final boolean compareInt32Mem(final byte[] p1, final byte[] p2) {
		// A null array counts as length 0.
		final int l1 = p1 != null ? p1.length : 0;
		final int l2 = p2 != null ? p2.length : 0;

		// Only lengths equal or one apart can match. Example: p1 = {80 01} and p2 = {00 80 01}
		// gives l2 = l1 + 1 with p2[0] == 0, so p1 from 0 is compared with p2 from 1, which gives
		// true.
		if ((l1 == l2) || (l2 == l1 + 1) || (l2 == l1 - 1)) {  // parameters might be of different sizes
			if (l2 != l1) {
				// parameters are of different sizes, maybe one of them has a leading zero
				if (l1 + 1 == l2) {
					if (p2[0] == 0)
						return SBBufferUtils.compareMem(p1, 0,  p2, 1);
				} else if (l1 - 1 == l2) {
					if (p1[0] == 0)
						return SBBufferUtils.compareMem(p1, 1,  p2, 0);
				}	
				// The longer array's first byte is not zero, so the values differ.
				return false;
			} else {
				// parameters are of the same size
				return SBBufferUtils.compareMem(p1, 0,  p2, 0);
			}
		}

		return false;	
	}
	
	 /** Restores the original certificate serial number. */
 	public static final byte[] getOriginalSerialNumber(final TElX509Certificate certificate) {
		byte[] value = SBBufferUtils.cloneArray(certificate.getSerialNumber());
		// A flagged serial is stored with an extra leading byte, which serialNumberCorresponds
		// compares as zero. Starting at offset 1 drops that byte, e.g. {00 FF 10} becomes {FF 10}.
		if ((certificate.getNegativeSerial()) && (NegativeSerialWorkaround)) {
			value = SBBufferUtils.cloneArray(value, 1);
		}
		return value;
	}
	
	/**
	 * True only for the five codes 88 to 92; every other value gives false.
	 */
	public static final boolean isEDDSAPublicKeyAlgorithm(final int AAlgorithm) {
		return ((AAlgorithm == 92) || (AAlgorithm == 88) || (AAlgorithm == 89) ||
			(AAlgorithm == 90) || (AAlgorithm == 91));
	}

	public static final byte[] pvkHeaderToByteArray(final TPVKHeader value) {
		byte[] result = (byte[]) ArrayHelper.resizeArray(new byte[0], new byte[SizeOf_TPVKHeader], false, true);
		// Field order and offsets are fixed: magic at 0 through keylen at 20, each written
		// little-endian, so a magic of 0x01020304 becomes the bytes 04 03 02 01.
		SBBufferUtils.writeDWordToByteArrayLE(value.magic, result, 0);
		SBBufferUtils.writeDWordToByteArrayLE(value.reserved, result, 4);
		SBBufferUtils.writeDWordToByteArrayLE(value.keytype, result, 8);
		SBBufferUtils.writeDWordToByteArrayLE(value.encrypted, result, 12);
		SBBufferUtils.writeDWordToByteArrayLE(value.saltlen, result, 16);
		SBBufferUtils.writeDWordToByteArrayLE(value.keylen, result, 20);
		return result;
	}

	public static final void raiseX509Error(final int Code) {
		// Codes below 0x5001, including 0 and negative values, return without throwing.
		if ((int)Code < (int)SB_X509_ERROR_INVALID_PVK_FILE)
			return;
		String Message = "";
		switch (Code) {
			case SB_X509_ERROR_INVALID_PVK_FILE:
			  Message = sInvalidPVKFormat;
				break;
			case SB_X509_ERROR_INVALID_PASSWORD:
			  Message = sIncorrectPassphrase;
				break;
			case SB_X509_ERROR_NO_PRIVATE_KEY:
			  Message = SPrivateKeyNotFound;
				break;
			case SB_X509_ERROR_UNSUPPORTED_ALGORITHM:
			  Message = SUnknownAlgorithm;
				break;
			case SB_X509_ERROR_INVALID_PRIVATE_KEY:
			  Message = SInvalidPrivateKey;
				break;
			case SB_X509_ERROR_INTERNAL_ERROR:
			  Message = SInternalError;
				break;
			case SB_X509_ERROR_BUFFER_TOO_SMALL:
			  Message = sNotEnoughBufferSpace;
				break;
			// Codes in the X.509 range that have no message here, such as
			// SB_X509_ERROR_NO_CERTIFICATE, also return silently.
			default:
			  // other codes are not raised
				return;
		}
	throw new EElX509Error(Code, Message, (int)Code);
	}

  public static final boolean serialNumberCorresponds(final TElX509Certificate certificate, final byte[] serialNumber) {
		// For a flagged certificate with the workaround on, a zero byte is prepended to the given
		// serial before comparing, so a given {FF} matches a stored {00 FF}.
		boolean result = !(certificate.getNegativeSerial()) || !NegativeSerialWorkaround ?
			SBBufferUtils.compareContent(certificate.getSerialNumber(), serialNumber) :
			SBBufferUtils.compareContent(certificate.getSerialNumber(), SBBufferUtils.sbConcatArrays((byte)0, serialNumber));
		return result;
	}
	
	/** Checks the key by decrypting the first 4 bytes and comparing them with the key blob magic;
	 * on success the decrypted bytes are copied into buf. */
	public static final boolean pvk_CheckKey(final byte[] key, byte[] tempbuf, int tempbufofs, byte[][] buf, int bufofs,
			TRC4Context encctx) {
		// Both the RC4 initialization and the decryption change encctx, so afterwards the caller's
		// context holds the state after four bytes.
		SBRC4.initialize(encctx, key);
		final byte[] tmpbuf = (byte[]) ArrayHelper.resizeArray(new byte[0], new byte[4], false, true);
		// Decryption runs on a 4-byte copy, so tempbuf keeps its encrypted bytes.
		SBBufferUtils.sbMove(tempbuf, tempbufofs, tmpbuf, 0, 4);
		byte[][] lp1 = new byte[1][]; 
		ArrayHelper.initByteArrays(lp1,0);
		lp1[0] = tmpbuf; 
		// The output comes back through the lp1 holder and is read from lp1[0] afterwards.
		SBRC4.decrypt(encctx, tmpbuf,  lp1,  4);
		final byte[] ltmpbuf = lp1[0];
		// The decrypted first four bytes must equal this fixed magic value; any other value means
		// the key is wrong.
		final boolean result = (SBUtils.getInt32(ltmpbuf, 0) == 0x32415352);
		// On a mismatch, buf is left untouched.
		if (result)
			SBBufferUtils.sbMove(ltmpbuf, 0, buf[0], bufofs,  4);
		return result;
	}
	
	/** Derives the encryption key. */
	public static final byte[] pvk_DeriveKey(final byte[] password, final byte[] salt, final boolean strongEncryption) {
		final TMessageDigest160 digest = new TMessageDigest160();
		
		
		// The salt comes before the password in the hashed input; swapping them gives a different
		// key.
		SBSHA.hashSHA1(SBBufferUtils.sbConcatArrays(salt, password)).fpcDeepCopy(digest);
		
		final byte[] result = (byte[]) ArrayHelper.resizeArray(new byte[0], new byte[16], false, true);
		final byte[] tmpData = SBBufferUtils.digestToByteArray160(digest);
		// Strong mode keeps the first 16 bytes of the 20-byte SHA-1 digest.
		if (strongEncryption)
		  SBBufferUtils.sbMove(tmpData, 0, result, 0, (result != null) ? result.length : 0);
		else {
		  // Weak mode keeps digest bytes 0 to 4 and zeroes bytes 5 to 15, so only 5 of the 16 key
		  // bytes depend on the password.
		  SBBufferUtils.sbMove(tmpData, 0, result, 0, 5); 
		  SBBufferUtils.zeroBytes(result, 5, 11);
		}
		return result;
	}

}
