/*
 * Shared helpers for JSON web signing and encryption. Name tables map algorithm, key type, curve,
 * compression and key-use strings to enum ordinals, and parallel tables give key types and bit
 * sizes; the static initializer fills them all. The parse methods scan these tables to turn header
 * strings into enum values, and jwSignAlgorithmToString does the reverse, so each table index must
 * equal the ordinal of the matching enum value. Base64url helpers convert through standard base64
 * in SBEncoding, and the JSON read/save helpers use them to store byte arrays and string lists.
 * jwEncrypt and jwDecrypt wrap TElJWEncryption for a password-based compact round trip.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;

public final class SBJWCrypto
{
	// resource strings
	static final String SInvalidCompactSigned = "Invalid compact encoded signed JSON";
	static final String SInvalidCompactEncrypted = "Invalid compact encoded encrypted JSON";
	static final String SJSONObjectExpected = "JSON object expected";
	static final String SUnknownCompression = "Unknown compression";
	static final String SUnknownEncAlgorithm = "Unknown encryption algorithm";
	static final String SUnknownSignAlgorithm = "Unknown signing algorithm";
	static final String SUnknownKeyAlgorithm = "Unknown key encrypt/agreement algorithm";
	static final String SRequiredValueNotFound = "Required value \"%s\" not found in JSON";
	static final String SRequiredArrayNotFound = "Required array \"%s\" not found in JSON";
	static final String SInvalidDecriptionInput = "Invalid decription input";
	static final String SUnsupportedKeyFormat = "Unsupported key format";
	static final String SInvalidKeyType = "Invalid key type";
	static final String SIncompleteKeyInformation = "Incomplete key information";
	static final String SUnsupportedKeyValue = "Key contains value \"%s\" which is not supported";
	static final String SInvalidCurve = "Invalid curve";
	static final String SInvalidKeySet = "Key set cannot contains few keys with same ID and type";
	static final String SKeyValueExpected = "Expected key with value \"%s\" set to \"%s\"";
	static final String SEmptyKeySet = "Cannot perform the operation with empty key set";
	static final String SEmptyPlaintext = "Cannot perform the operation on empty plaintext";
	static final String SHeaderMustNotExists = "Header \"%s\" must not exists";
	static final String SEmptyValueNotAllowed = "Value \"%s\" must not be empty";
	static final String SKeyAbsent = "Key must be provided";
	static final String SValueNotFoundInHeaders = "Required value \"%s\" not found in headers";
	static final String SInvalidHeaderParams = "Invalid header params";
	static final String SNoneSignAlgNotAllowed = "Signing algorithm \"none\" does not allowed";
	static final String SNoCertificateAvailable = "No certificate available";
	static final String SInvalidJWTFormat = "Invalid JWT format";
	static final String SInvalidKeyInformation = "Invalid key information";
	static final String SInvalidHeaderFormat = "Invalid JSON signing/encryption header format";
	static final String SInvalidEncodedHeader = "Invalid encoded JSON signing/encryption header";

	// Constants
	static String[] SKeyTypeValues = new String[4];
	static String[] SSignAlgorithmValues = new String[17];
	static String[] SKeyAlgorithmValues = new String[18];
	static String[] SEncAlgorithmValues = new String[6];
	static String[] SCompressionValues = new String[2];
	static String[] SECCurveValues = new String[7];
	static int[] ECCurveBits=new int[7];
	static String[] SKeyUseValues=new String[3];

	/**
	 * Key type each signing algorithm needs, at the same index as SSignAlgorithmValues; for
	 * example index 9 (ES512) holds jwkEllipticCurve, and SignAlgBits[9] is 521.
	 */
	static TSBJWKeyType[] SignAlgKeys = new TSBJWKeyType[17];
	static int[] SignAlgBits=new int[17];
	
	/**
	 * Same layout for key algorithms, aligned with SKeyAlgorithmValues; KeyAlgBits is 0 where the
	 * table sets no fixed size, such as dir and the ECDH-ES family.
	 */
	static TSBJWKeyType[] KeyAlgKeys = new TSBJWKeyType[18];
	static int[] KeyAlgBits=new int[18];
	
	/**
	 * Four tables aligned with SEncAlgorithmValues. EncIVSize is 16 for the three CBC entries and
	 * 12 for the three GCM entries. EncHashAlgID is 0 for the GCM entries, and EncAlgID repeats
	 * its value at indexes 0 and 3, 1 and 4, and 2 and 5.
	 */
	static int[] EncAlgBits = new int[6];
	static int[] EncAlgID = new int[6];
	static int[] EncHashAlgID = new int[6];
	static int[] EncIVSize = new int[6];
	

	/**
	 * Index 0 to 3 maps onto the four validation outcomes in the order set in the static
	 * initializer.
	 */
	static TSBJWValidationResult[] VerificationResults = new TSBJWValidationResult[4];
	static String SKeys;
   
	static
	{
		// Index 0 in most name tables is an empty string for the unknown or none value; the parse
		// loops start at 1 so an empty input never matches it.
		SKeyTypeValues[0] = "";
		SKeyTypeValues[1] = "EC";
		SKeyTypeValues[2] = "oct";
		SKeyTypeValues[3] = "RSA";

		SSignAlgorithmValues[0] = "";
		SSignAlgorithmValues[1] = "HS256";
		SSignAlgorithmValues[2] = "HS384";
		SSignAlgorithmValues[3] = "HS512";
		SSignAlgorithmValues[4] = "RS256";
		SSignAlgorithmValues[5] = "RS384";
		SSignAlgorithmValues[6] = "RS512";
		SSignAlgorithmValues[7] = "ES256";
		SSignAlgorithmValues[8] = "ES384";
		SSignAlgorithmValues[9] = "ES512";
		SSignAlgorithmValues[10] = "PS256";
		SSignAlgorithmValues[11] = "PS384";
		SSignAlgorithmValues[12] = "PS512";
		SSignAlgorithmValues[13] = "BP256R1";
		SSignAlgorithmValues[14] = "BP384R1";
		SSignAlgorithmValues[15] = "BP512R1";
		SSignAlgorithmValues[16] = "none";

		SKeyAlgorithmValues[0] = "";
		SKeyAlgorithmValues[1] = "dir";
		SKeyAlgorithmValues[2] = "RSA1_5";
		SKeyAlgorithmValues[3] = "RSA-OAEP";
		SKeyAlgorithmValues[4] = "RSA-OAEP-256";
		SKeyAlgorithmValues[5] = "A128KW";
		SKeyAlgorithmValues[6] = "A192KW";
		SKeyAlgorithmValues[7] = "A256KW";
		SKeyAlgorithmValues[8] = "ECDH-ES";
		SKeyAlgorithmValues[9] = "ECDH-ES+A128KW";
		SKeyAlgorithmValues[10] = "ECDH-ES+A192KW";
		SKeyAlgorithmValues[11] = "ECDH-ES+A256KW";
		SKeyAlgorithmValues[12] = "A128GCMKW";
		SKeyAlgorithmValues[13] = "A192GCMKW";
		SKeyAlgorithmValues[14] = "A256GCMKW";
		SKeyAlgorithmValues[15] = "PBES2-HS256+A128KW";
		SKeyAlgorithmValues[16] = "PBES2-HS384+A192KW";
		SKeyAlgorithmValues[17] = "PBES2-HS512+A256KW";	 

		// Unlike the other tables, this one has no empty slot: index 0 is a real algorithm, which
		// is why parseEncAlgorithm loops from 0 and throws instead of returning an unknown value.
		SEncAlgorithmValues[0] = "A128CBC-HS256";
		SEncAlgorithmValues[1] = "A192CBC-HS384";
		SEncAlgorithmValues[2] = "A256CBC-HS512";
		SEncAlgorithmValues[3] = "A128GCM";
		SEncAlgorithmValues[4] = "A192GCM";
		SEncAlgorithmValues[5] = "A256GCM";

		SCompressionValues[0] = "";
		SCompressionValues[1] = "DEF";

		SECCurveValues[0] = "";
		SECCurveValues[1] = "P-256";
		SECCurveValues[2] = "P-384";
		SECCurveValues[3] = "P-521";
		SECCurveValues[4] = "BP-256";
		SECCurveValues[5] = "BP-384";
		SECCurveValues[6] = "BP-512";
		// Replaces the array from the field initializer; the literal must keep seven entries so it
		// stays aligned with SECCurveValues (P-521 maps to 521).
		ECCurveBits = new int[] {0, 256, 384, 521, 256, 384, 512};
		
		SKeyUseValues[0] = "";
		SKeyUseValues[1] = "sig";
		SKeyUseValues[2] = "enc";

		SignAlgKeys[0] = TSBJWKeyType.jwkUnknown;
		SignAlgKeys[1] = TSBJWKeyType.jwkOctetSequence;
		SignAlgKeys[2] = TSBJWKeyType.jwkOctetSequence;
		SignAlgKeys[3] = TSBJWKeyType.jwkOctetSequence;
		SignAlgKeys[4] = TSBJWKeyType.jwkRSA;
		SignAlgKeys[5] = TSBJWKeyType.jwkRSA;
		SignAlgKeys[6] = TSBJWKeyType.jwkRSA;
		SignAlgKeys[7] = TSBJWKeyType.jwkEllipticCurve;
		SignAlgKeys[8] = TSBJWKeyType.jwkEllipticCurve;
		SignAlgKeys[9] = TSBJWKeyType.jwkEllipticCurve;
		SignAlgKeys[10] = TSBJWKeyType.jwkRSA;
		SignAlgKeys[11] = TSBJWKeyType.jwkRSA;
		SignAlgKeys[12] = TSBJWKeyType.jwkRSA;
		SignAlgKeys[13] = TSBJWKeyType.jwkEllipticCurve;
		SignAlgKeys[14] = TSBJWKeyType.jwkEllipticCurve;
		SignAlgKeys[15] = TSBJWKeyType.jwkEllipticCurve;
		SignAlgKeys[16] = TSBJWKeyType.jwkUnknown;
		// The literal must keep 17 entries in SSignAlgorithmValues order; RSA-based entries carry
		// 2048 and "none" carries 0.
		SignAlgBits = new int[] {0, 256, 384, 512, 2048, 2048, 2048, 256, 384, 521, 2048, 2048, 2048, 256, 384, 512, 0};

		KeyAlgKeys[0] = TSBJWKeyType.jwkUnknown;
		KeyAlgKeys[1] = TSBJWKeyType.jwkOctetSequence;
		KeyAlgKeys[2] = TSBJWKeyType.jwkRSA;
		KeyAlgKeys[3] = TSBJWKeyType.jwkRSA;
		KeyAlgKeys[4] = TSBJWKeyType.jwkRSA;
		KeyAlgKeys[5] = TSBJWKeyType.jwkOctetSequence;
		KeyAlgKeys[6] = TSBJWKeyType.jwkOctetSequence;
		KeyAlgKeys[7] = TSBJWKeyType.jwkOctetSequence;
		KeyAlgKeys[8] = TSBJWKeyType.jwkEllipticCurve;
		KeyAlgKeys[9] = TSBJWKeyType.jwkEllipticCurve;
		KeyAlgKeys[10] = TSBJWKeyType.jwkEllipticCurve;
		KeyAlgKeys[11] = TSBJWKeyType.jwkEllipticCurve;
		KeyAlgKeys[12] = TSBJWKeyType.jwkOctetSequence;
		KeyAlgKeys[13] = TSBJWKeyType.jwkOctetSequence;
		KeyAlgKeys[14] = TSBJWKeyType.jwkOctetSequence;
		KeyAlgKeys[15] = TSBJWKeyType.jwkOctetSequence;
		KeyAlgKeys[16] = TSBJWKeyType.jwkOctetSequence;
		KeyAlgKeys[17] = TSBJWKeyType.jwkOctetSequence;

		KeyAlgBits = new int[] {0, 0, 2048, 2048, 2048, 128, 192, 256, 0, 0, 0, 0, 128, 192, 256, 0, 0, 0};

		// The first three entries are the combined CBC-HMAC sizes, so A128CBC-HS256 is listed as
		// 256 while A128GCM is 128.
		EncAlgBits = new int[] {256, 384, 512, 128, 192, 256};
		EncAlgID = new int[] {28677, 28678, 28679, 28677, 28678, 28679};
		EncHashAlgID = new int[] {29443, 29444, 29445, 0, 0, 0};
		EncIVSize = new int[] {16, 16, 16, 12, 12, 12};

		SKeys = "keys";

		VerificationResults[0] = TSBJWValidationResult.jwvrSuccess;
		VerificationResults[1] = TSBJWValidationResult.jwvrInvalidSignature;
		VerificationResults[2] = TSBJWValidationResult.jwvrKeyNotFound;
		VerificationResults[3] = TSBJWValidationResult.jwvrFailure;
	}

	/**
	 * Turns base64url back to standard base64, decodes the bytes and reads them as UTF-8;
	 * base64UrlEncode is its inverse.
	 */
	public static final String base64UrlDecode(String Data)
	{
		String result = "";

		result = SBEncoding.base64UrlToBase64(Data);
		result = SBStrUtils.utf8ToStr(SBEncoding.base64DecodeArray(result));
		
		return result;
	}

	public static final byte[] base64UrlDecodeBytes(String Data)
	{
		byte[] result;

		result = SBEncoding.base64DecodeArray(SBEncoding.base64UrlToBase64(Data));
		
		return result;
	}

	public static final String base64UrlEncode(String Data)
	{
		return base64UrlEncodeBytes(SBStrUtils.strToUTF8(Data));
	}

	/**
	 * Encodes with standard base64 first and then rewrites the result into the base64url alphabet.
	 */
	public static final String base64UrlEncodeBytes(byte[] Data)
	{
		String result = SBEncoding.base64ToBase64Url(SBEncoding.base64EncodeArray(Data, false));

		return result;
	}

	/**
	 * Null and zero-length arrays are both rejected, and the message names valueName.
	 */
	public static final void checkJSONNotEmpty(byte[] Data, String valueName)
	{
		if (Data == null || ((Data) == null ? 0 : Data.length - 0) == 0)
		{
			throw new EElJWCryptoError(SBStrUtils.format(SEmptyValueNotAllowed, new Object[]{valueName}));
		}
	}

	/**
	 * Maps a certificate's key and hash algorithm codes to a JWS algorithm. Any combination not
	 * listed, including an unknown hash code, yields jwsalUnknown; usePSS is only consulted on the
	 * RSA branch. Example: keyAlgorithm 12, hashAlgorithm 28933 and usePSS true give jwsalPS384.
	 */
	public static final TSBJWSignAlgorithm chooseJWSignAlgorithmByCertificateAlgorithm(int keyAlgorithm, int hashAlgorithm, boolean usePSS) 
	{
		TSBJWSignAlgorithm result = TSBJWSignAlgorithm.jwsalUnknown;

		if (keyAlgorithm == 0 || keyAlgorithm == 11 || keyAlgorithm == 12)
		{
			// RSA-based key algorithms: RS* or PS* signatures
			if (!usePSS)
			{
				switch (hashAlgorithm)
				{
				case 28932:
					result = TSBJWSignAlgorithm.jwsalRS256;
					break;
				case 28933:
					result = TSBJWSignAlgorithm.jwsalRS384;
					break;
				case 28934:
					result = TSBJWSignAlgorithm.jwsalRS512;
					break;
				}
			}
			else
			{
				switch (hashAlgorithm)
				{
				case 28932:
					result = TSBJWSignAlgorithm.jwsalPS256;
					break;
				case 28933:
					result = TSBJWSignAlgorithm.jwsalPS384;
					break;
				case 28934:
					result = TSBJWSignAlgorithm.jwsalPS512;
					break;
				}
			}
		}
		else if (keyAlgorithm == 21)
		{
			// elliptic curve key algorithm: ES* signatures
			switch (hashAlgorithm)
			{
			case 28932:
				result = TSBJWSignAlgorithm.jwsalES256;
				break;
			case 28933:
				result = TSBJWSignAlgorithm.jwsalES384;
				break;
			case 28934:
				result = TSBJWSignAlgorithm.jwsalES512;
				break;
			}
		}
		
		return result;
	}

	/**
	 * Casting through long truncates toward zero (3.9 gives 3, -3.9 gives -3), and the narrowing
	 * to int then keeps only the low 32 bits, so 4294967301.0 becomes 5.
	 */
	public static final int doubleToInteger(double Value)
	{
		return (int) (long) Value;
	}

	/**
	 * A null entity also fails the instanceof test and throws. freeJSONEntity lets the caller hand
	 * over ownership so a rejected entity is freed before the exception; on success the same
	 * object is returned, cast and not freed.
	 */
	public static final TElJsonObject getJSONObject(TElJsonEntity jsonEntity, boolean freeJSONEntity)
	{
		TElJsonObject result = null;

		if (!(jsonEntity instanceof TElJsonObject))
		{
			if (freeJSONEntity)
				SBUtils.freeAndNil(new Object[]{jsonEntity});
			
			throw new EElJWCryptoError(SJSONObjectExpected);
		}
		else
			result = (TElJsonObject)jsonEntity;
		
		return result;
	}

	/**
	 * A missing value throws only when required is set; otherwise an empty array comes back.
	 * decodeURL converts base64url to standard base64 before decoding.
	 */
	public static final byte[] getJSONByteArray(TElJsonObject json, String valueName, boolean required, boolean decodeURL, boolean asInteger)
	{
		byte[] result = new byte[0];
		TElJsonValue value = null;
		String encoded = "";

		value = (TElJsonValue)json.getValueIfExists(valueName);

		if (value == null)
		{
			if (required)
				throw new EElJWCryptoError(SBStrUtils.format(SRequiredValueNotFound, new Object[]{valueName}));
		}
		else
		{
			encoded = value.getAsString();
			
			if (decodeURL)
				encoded = SBEncoding.base64UrlToBase64(encoded);
			result = SBEncoding.base64DecodeArray(encoded);
		}

		return result;
	}

	public static final byte[] getJSONByteArray(TElJsonObject json, String valueName, boolean required)
	{

		return getJSONByteArray(json, valueName, required, false, false);
	}

	public static final byte[] getJSONByteArrayUrl(TElJsonObject json, String valueName, boolean required)
	{

		return getJSONByteArray(json, valueName, required, true, false);
	}

	/**
	 * Reads with base64url decoding, like getJSONByteArrayUrl.
	 */
	public static final byte[] getJSONByteArrayUrlInt(TElJsonObject json, String valueName, boolean required)
	{

		return getJSONByteArray(json, valueName, required, true, true);
	}

	/**
	 * Unlike getJSONValueIfExists, a missing value always throws SRequiredValueNotFound.
	 */
	public static final String getJSONValue(TElJsonObject json, String valueName)
	{
		String result = "";
		TElJsonValue value = null;

		value = (TElJsonValue)json.getValueIfExists(valueName);
		if (value == null)
			throw new EElJWCryptoError(SBStrUtils.format(SRequiredValueNotFound, new Object[]{valueName}));
		else
			result = value.getAsString();

		return result;
	}

	public static final String getJSONValueIfExists(TElJsonObject json, String valueName, String defaultValue)
	{
		String result = "";
		TElJsonValue value = null;

		value = (TElJsonValue)json.getValueIfExists(valueName);
		if (value == null)
			result = defaultValue;
		else
			result = value.getAsString();

		return result;
	}

	/**
	 * Counts dot-separated tokens, including empty ones, so "a.b.c" gives 3 and "a..c" also gives
	 * 3. The tokenizer is freed in finally even if tokenizing throws.
	 */
	public static final int isCompactSerialized(String compactEncoded)
	{
		int result = 0;
		TElStringTokenizer tkz = new TElStringTokenizer();
		String token = "";
		boolean fetched = false;

		try 
		{
			result = 0;
			tkz.setDelimiters(".");
			tkz.setTrimSpaces(true);
			tkz.setReturnEmptyTokens(true);
			tkz.setSourceString(compactEncoded);

			do
			{
				// getNext returns the token through a one-element array, so the value is copied
				// back into token after each call.
				String [] tmp2 = new String[]{token};
				fetched = tkz.getNext(tmp2);
				token = tmp2[0];
				
				if (!fetched)
					break;
				
				result = result + 1;

		} while (true);

			return result;
		}
		finally
		{
			SBUtils.freeAndNil(new Object[]{tkz});
		}
	}

	/**
	 * Returns the decrypted plaintext as JSON, or null when tryDecrypt reports failure or any
	 * exception is thrown. The provider manager is set before the password key is created so the
	 * key uses it.
	 */
	public static final TElJsonObject jwDecrypt(String compact, String password, TElCustomCryptoProviderManager cryptoProviderManager)
	{
		TElJsonObject result = null;

		TElJWKey key = null;
		TElJWEncryption enc = new TElJWEncryption();

		try 
		{
			enc.setCryptoProviderManager(cryptoProviderManager);
			key = enc.createPasswordKey(password);

			try
			{
				if (enc.tryDecrypt(compact, key))
					result = enc.getPlaintextAsJSON();
		} catch (Throwable e) 
			{
				result = null;
			}

			// The password key is freed here on both the success and the caught-failure paths; enc
			// is freed in finally.
			SBUtils.freeAndNil(new Object[]{key});
			
			return result;
		}
		finally
		{
			SBUtils.freeAndNil(new Object[]{enc});
		}
	}

	/**
	 * Fixed to A128CBC-HS256 content encryption with a PBES2-HS256+A128KW password-derived key
	 * wrap, which jwDecrypt can reverse with the same password.
	 */
	public static final String jwEncrypt(String message, String password, TElCustomCryptoProviderManager cryptoProviderManager)
	{
		String result = "";		
		TElJWEncryption enc = new TElJWEncryption();

		try 
		{
			enc.setCryptoProviderManager(cryptoProviderManager);
			enc.setEncAlgorithm(TSBJWEncAlgorithm.jwealA128CBC_HS256);
			enc.setKeyAlgorithm(TSBJWKeyAlgorithm.jwkalPBES2_HS256_A128KW);
			enc.getProtectedHeader().setStringValue("cty", "jwk+json");
			enc.setPlaintextAsString(message);

			result = enc.encryptToCompact(password);

			return result;
		}
		finally
		{
			SBUtils.freeAndNil(new Object[]{enc});
		}
	}

	public static final String jwSignAlgorithmToString(TSBJWSignAlgorithm Value)
	{
		String result = "";

		// The bounds 0..16 match the 17 entries of SSignAlgorithmValues; out-of-range ordinals
		// give an empty string.
		if ((Value.fpcOrdinal() < 0) || (Value.fpcOrdinal() > 16))
			result = "";
		else
			result = SSignAlgorithmValues[Value.fpcOrdinal()];

		return result;
	}

	/**
	 * Starts at 1 so an empty string gives jwsalUnknown; "none" at index 16 parses to its own enum
	 * value, not to unknown.
	 */
	public static final TSBJWSignAlgorithm parseJWSignAlgorithm(String Value)
	{
		TSBJWSignAlgorithm result = TSBJWSignAlgorithm.jwsalUnknown;
		int i = 0;

		for (i = 1; i <= 16; i++)
		{
			if (SBStrUtils.stringEquals(Value, SSignAlgorithmValues[TSBJWSignAlgorithm.fpcValueOf(i).fpcOrdinal()], true))
			{
				result = TSBJWSignAlgorithm.fpcValueOf(i);
				break;
			}
		}

		return result;

	}

	public static final TSBJWKeyType parseKeyType(String Value)
	{
		TSBJWKeyType result = TSBJWKeyType.jwkUnknown;
		int i = 0;

		for (i = 1; i <= 3; i++)
		{
			if (SBStrUtils.stringEquals(Value, SKeyTypeValues[TSBJWKeyType.fpcValueOf(i).fpcOrdinal()], true))
			{
				result = TSBJWKeyType.fpcValueOf(i);
				break;
			}
		}

		return result;
	}

	/**
	 * The loop covers indexes 1 to 17, all the non-empty names in SKeyAlgorithmValues.
	 */
	public static final TSBJWKeyAlgorithm parseKeyAlgorithm(String Value)
	{
		TSBJWKeyAlgorithm result = TSBJWKeyAlgorithm.jwkalUnknown;
		int i = 0;

		for (i = 1; i <= 17; i++)
		{
			if (SBStrUtils.stringEquals(Value, SKeyAlgorithmValues[TSBJWKeyAlgorithm.fpcValueOf(i).fpcOrdinal()], true))
			{
				result = TSBJWKeyAlgorithm.fpcValueOf(i);
				break;
			}
		}

		return result;
	}

	/**
	 * All six entries are real names, so an unmatched value throws SUnknownEncAlgorithm; the
	 * initial result is never returned for unknown input.
	 */
	public static final TSBJWEncAlgorithm parseEncAlgorithm(String Value)
	{
		TSBJWEncAlgorithm result = TSBJWEncAlgorithm.jwealA128CBC_HS256;
		int i = 0;
		boolean found = false;

		found = false;
		for (i = 0; i < 6; i++)
		{
			if (SBStrUtils.stringEquals(Value, SEncAlgorithmValues[TSBJWEncAlgorithm.fpcValueOf(i).fpcOrdinal()], true))
			{
				found = true;
				result = TSBJWEncAlgorithm.fpcValueOf(i);
				break;
			}
		}

		if (!found)
			throw new EElJWCryptoError(SUnknownEncAlgorithm);

		return result;
	}

	/**
	 * "DEF" gives jwcDeflate and an empty value gives jwcNone; any other text throws
	 * SUnknownCompression.
	 */
	public static final TSBJWCompression parseCompression(String Value)
	{
		TSBJWCompression result = TSBJWCompression.jwcNone;

		if (SBStrUtils.stringEquals(Value, SCompressionValues[1], true))
		{
			result = TSBJWCompression.jwcDeflate;
		}
		else
			if (!SBStrUtils.stringIsEmpty(Value))
				throw new EElJWCryptoError(SUnknownCompression);

		return result;
	}

	/**
	 * Null or empty data writes nothing, so a later getJSONByteArray read of the same name throws
	 * if required and otherwise yields an empty array.
	 */
	public static final void saveByteArrayToJSON(TElJsonObject json, String valueName, byte[] data, boolean encodeURL)
	{
		String encoded = "";

		if (data != null && ((data) == null ? 0 : data.length - 0) > 0)
		{
			encoded = SBEncoding.base64EncodeArray(data, false);
			if (encodeURL)
				encoded = SBEncoding.base64ToBase64Url(encoded);
			
			json.setStringValue(valueName, encoded);
		}

	}

	public static final void saveByteArrayToJSON(TElJsonObject json, String valueName, byte[] data)
	{

		saveByteArrayToJSON(json, valueName, data, false);
	}

	public static final void saveByteArrayUrlToJSON(TElJsonObject json, String valueName, byte[] data)
	{

		saveByteArrayToJSON(json, valueName, data, true);
	}

	public static final void saveByteArrayUrlIntToJSON(TElJsonObject json, String valueName, byte[] data)
	{

		saveByteArrayToJSON(json, valueName, data, true);
	}

	/**
	 * Empty strings are skipped, so the name is simply absent from the JSON.
	 */
	public static final void saveStringToJSON(TElJsonObject json, String valueName, String data)
	{
		if (!SBStrUtils.stringIsEmpty(data))
			json.setStringValue(valueName, data);
	}

	/**
	 * The list is cleared first, so when an optional array is missing it ends up empty. decode
	 * converts each base64url element to standard base64 before decoding.
	 */
	public static final void parseJSONByteArrayList(TElJsonObject json, String valueName, TElByteArrayList list, boolean required, boolean decode)
	{
		TElJsonArray arr = null;
		int i = 0;
		String buf ="";
	
	
		list.clear();
		arr = json.getArrayIfExists(valueName);
		
		if (arr == null)
		{
			if (required)
				throw new EElJWCryptoError(SBStrUtils.format(SRequiredArrayNotFound, new Object[]{valueName}));
		}
		else
		{
			
			for (i = 0; i <= arr.getLength() - 1; i++)
			{
				buf = arr.getStringValue(i);
				if (decode)
					buf = SBEncoding.base64UrlToBase64(buf);
				list.add(SBEncoding.base64DecodeArray(buf));
		}
		}
	}

	/**
	 * The temporary array is freed in finally, so it is also released if encoding an element
	 * throws before setArray runs.
	 */
	public static final void saveByteArrayListToJSON(TElJsonObject json, String valueName, TElByteArrayList list, boolean encodeURL)
	{
		TElJsonArray arr = null;
		int i = 0;
	
		arr = new TElJsonArray();
		
		try {
		for (i = 0; i <= list.getCount() - 1; i++)
			if (!encodeURL)
				arr.append(SBEncoding.base64EncodeArray((list.getItem(i)), false));
			else
				arr.append(SBEncoding.base64ToBase64Url(SBEncoding.base64EncodeArray(list.getItem(i), false)));

		json.setArray(valueName, arr);
		} finally {
			SBUtils.freeAndNil(new Object[]{arr});
		}
	}
	
	/**
	 * Clears the list first and copies each element's string value in array order; a missing
	 * optional array leaves the list empty.
	 */
	public static final void parseJSONStringList(TElJsonObject json, String valueName, TElStringList list, boolean required)
	{
		
		TElJsonArray arr = null;
		int i = 0;
	
	
		list.clear();
	
		arr = json.getArrayIfExists(valueName);
		
		if (arr == null)
		{
			if (required)
				throw new EElJWCryptoError(SBStrUtils.format(SRequiredArrayNotFound, new Object[]{valueName}));
		}
		else
		{
			
			for (i = 0; i <= arr.getLength() - 1; i++)
			{
				list.add(arr.getStringValue(i));
			}
		}
	}
	
	/**
	 * Writes the list as a JSON string array in list order; the temporary array is freed in
	 * finally.
	 */
	public static final void saveStringListToJSON(TElJsonObject json, String valueName, TElStringList list)
	{
		TElJsonArray arr = null;
		int i = 0;
	
		arr = new TElJsonArray() ;
		try {
		
		for (i = 0; i <= list.getCount() - 1; i++)		
				arr.append(list.getString(i));
			
		
		json.setArray(valueName, arr);
		} finally{ 
			SBUtils.freeAndNil(new Object[]{arr});
		}
	}
		
}
