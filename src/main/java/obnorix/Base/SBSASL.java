/*
 * Holds the SASL mechanism names, error codes and messages, and the helpers that the mechanism
 * clients use. The factory methods match a requested mechanism name against the supported ones and
 * return a fresh client, or null when nothing matches. digestMD5Parse turns a DIGEST-MD5 challenge
 * into a list of "name=value" entries. The scram* methods form the SCRAM arithmetic chain: scramHi
 * salts and iterates HMAC through scramCalculateHMAC and scramXor, and scramCalculateClientProof
 * XORs key and signature into a base64 proof. The static initializer fills ErrorDescriptions and
 * then registers those texts with SBErrors, so that table must be filled first.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;
import app.crypto.support.AnsiString;

public final class SBSASL 
{
	public static final String SB_SASL_MECHANISM_PLAIN = "PLAIN";
	public static final String SB_SASL_MECHANISM_LOGIN = "LOGIN";
	public static final String SB_SASL_MECHANISM_GSSAPI = "GSSAPI";
	public static final String SB_SASL_MECHANISM_NTLM = "NTLM";
	public static final String SB_SASL_MECHANISM_EXTERNAL = "EXTERNAL";
	public static final String SB_SASL_MECHANISM_CRAM_MD5 = "CRAM-MD5";
	public static final String SB_SASL_MECHANISM_ANONYMOUS = "ANONYMOUS";
	public static final String SB_SASL_MECHANISM_DIGEST_MD5 = "DIGEST-MD5";
	public static final String SB_SASL_MECHANISM_XOAUTH2 = "XOAUTH2";
	public static final String SB_SASL_MECHANISM_SCRAM_SHA1 = "SCRAM-SHA-1";
	public static final String SB_SASL_MECHANISM_SCRAM_SHA256 = "SCRAM-SHA-256";
	/**
	 * Codes run from -17839 up to -17828, which is 12 codes; a code's description sits in
	 * ErrorDescriptions at index code - SB_SASL_ERROR_FIRST.
	 */
	public static final short SB_SASL_ERROR_FIRST = -17839;
	public static final short SB_SASL_CRAM_ERROR_EMPTY_CHALLENGE = -17839;
	public static final short SB_SASL_CRAM_ERROR_INVALID_CHALLENGE = -17838;
	public static final short SB_SASL_DIGEST_ERROR_INVALID_CHALLENGE = -17837;
	public static final short SB_SASL_DIGEST_ERROR_INVALID_REALM = -17836;
	public static final short SB_SASL_DIGEST_ERROR_PARAMETER_NOT_SPECIFIED = -17835;
	public static final short SB_SASL_XOAUTH2_ERROR_AUTHENTICATION_FAILED = -17833;
	public static final short SB_SASL_XOAUTH2_ERROR_UNKNOWN_RESPONSE = -17834;
	public static final short SB_SASL_SCRAM_ERROR_INVALID_SERVER_SIGNATURE = -17831;
	public static final short SB_SASL_SCARM_ERROR_INVALID_SERVER_PARAMETER = -17832;
	public static final short SB_SASL_ERROR_INVALID_MECHANISM = -17830;
	public static final short SB_SASL_ERROR_INVALID_PRIORITY = -17829;
	public static final short SB_SASL_ERROR_INVALID_CUSTOM_REQUEST = -17828;
	public static final short SB_SASL_ERROR_LAST = -17828;
	/**
	 * One below SB_SASL_ERROR_FIRST.
	 */
	public static final short SB_SASL_ERROR_BASE = -17840;
	/**
	 * Message templates; those with %s or %d take the offending name or status as a format
	 * argument, as in the EElSASLError throws in scramSplitServerMessage.
	 */
	static final String SEmptyChallenge = "Server challenge cannot be empty";
	static final String SInvalidChallenge = "Server challenge is invalid";
	static final String SInvalidMechanism = "Mechanism \"%s\" is not supported";
	static final String SRepeatedQuotation = "Repeated quotations not allowed";
	static final String SDigestMD5RealmError = "Server not contain user specified realm";
	static final String SDigestMD5InvalidServerParameter = "Invalid server parameter: %s";
	static final String SDigestMD5NoRequiredParameter = "Required parameter not specified: %s";
	static final String SDuplicateName = "Duplicate name: %s";
	static final String SXOAuth2AuthenticationFailed = "Authentication failed with status %d";
	static final String SXOAuth2UnknownResponse = "Failed to parse server response";
	static final String SScramInvalidServerSignature = "Received server signature does not match the calculated one";
	static final String SInvalidPriority = "Mechanism priority must be greater than 0";
	static final String SEmptyCustomRequestCommand = "Custom request command cannot be empty";
	static final String SEmptyValueName = "Value name cannot be empty";
	
	/**
	 * DIGEST-MD5 directive and value names.
	 */
	final static String SB_SASL_DIGEST_MD5_USERNAME = "username";
	final static String SB_SASL_DIGEST_MD5_NONCE = "nonce";
	final static String SB_SASL_DIGEST_MD5_DIGEST_URI = "digest-uri";
	final static String SB_SASL_DIGEST_MD5_RESPONSE = "response";
	final static String SB_SASL_DIGEST_MD5_CNONCE = "cnonce";
	final static String SB_SASL_DIGEST_MD5_NC = "nc";
	final static String SB_SASL_DIGEST_MD5_AUTHZID = "authzid";
	final static String SB_SASL_DIGEST_MD5_HOST = "host";
	final static String SB_SASL_DIGEST_MD5_SERV_TYPE = "serv-type";
	final static String SB_SASL_DIGEST_MD5_QOP = "qop";
	final static String SB_SASL_DIGEST_MD5_QOP_AUTH = "auth";
	final static String SB_SASL_DIGEST_MD5_QOP_AUTH_INT = "auth-int";
	final static String SB_SASL_DIGEST_MD5_QOP_AUTH_CONF = "auth-conf";
	final static String SB_SASL_DIGEST_MD5_STALE = "stale";
	final static String SB_SASL_DIGEST_MD5_REALM = "realm";
	final static String SB_SASL_DIGEST_MD5_PASSWORD = "password";
	final static String SB_SASL_DIGEST_MD5_RESPONSE_AUTH = "rspauth";
	final static String SB_SASL_DIGEST_MD5_AUTH_PARAM = "auth-param";
	final static String SB_SASL_DIGEST_MD5_SERV_NAME = "serv-name";
	final static String SB_SASL_DIGEST_MD5_CIPHER_DES = "des";
	final static String SB_SASL_DIGEST_MD5_CIPHER_3DES = "3des";
	final static String SB_SASL_DIGEST_MD5_CIPHER_RC4 = "rc4";
	final static String SB_SASL_DIGEST_MD5_CIPHER_RC4_40 = "rc4-40";
	final static String SB_SASL_DIGEST_MD5_CIPHER_RC4_56 = "rc4-56";
	final static String SB_SASL_DIGEST_MD5_MAXBUF = "maxbuf";
	final static String SB_SASL_DIGEST_MD5_CHARSET = "charset";
	final static String SB_SASL_DIGEST_MD5_CHARSET_UTF8 = "utf-8";
	final static String SB_SASL_DIGEST_MD5_ALGORITHM = "algorithm";
	final static String SB_SASL_DIGEST_MD5_ALGORITHM_MD5_SESS = "md5-sess";
	/**
	 * Twelve descriptions indexed by code - SB_SASL_ERROR_FIRST; getErrorDescriptions reads it, so
	 * it must be filled before registerErrors runs.
	 */
	static AnsiString[] ErrorDescriptions;
	
	static
	{
		AnsiString[] descriptions = new AnsiString[12];
		ArrayHelper.initObjectArray(descriptions, 0);
		ErrorDescriptions = descriptions;
		ErrorDescriptions[0] = AnsiString.fromString("Empty CRAM-MD5 challenge");
		ErrorDescriptions[1] = AnsiString.fromString("Invalid CRAM-MD5 challenge");
		ErrorDescriptions[2] = AnsiString.fromString("Invalid Digest-MD5 challenge");
		ErrorDescriptions[3] = null;
		ErrorDescriptions[4] = AnsiString.fromString("Required Digest-MD5 parameter not specified");
		ErrorDescriptions[5] = AnsiString.fromString("Unknown OAuth 2.0 response");
		ErrorDescriptions[6] = AnsiString.fromString("Authentication with OAuth 2.0 failed");
		ErrorDescriptions[7] = AnsiString.fromString("Invalid SCRAM parameter received from server");
		ErrorDescriptions[8] = AnsiString.fromString("Received server signature does not match the calculated one");
		ErrorDescriptions[9] = AnsiString.fromString("Unsupported SASL mechanism");
		ErrorDescriptions[10] = AnsiString.fromString("Mechanism priority must be greater than 0");
		ErrorDescriptions[11] = AnsiString.fromString("Custom request command cannot be empty");
		// Runs last because registerErrors reads the array filled above.
		internalInitialize();
	}
	
	/**
	 * Tries each name in array order and returns the first client the single-name overload
	 * creates. A null or empty array, or one with no supported name, gives null.
	 */
	public static final TElSASLClient createSASLClient(String[] mechanisms)
	{
		int mechCount = (mechanisms != null) ? mechanisms.length : 0;
		int i = -1;
		if (mechCount - 1 >= 0)
			do
			{
				i++;
				TElSASLClient result = createSASLClient(mechanisms[i]);
				if (result != null)
					return result;
			}
			while (!(i >= mechCount - 1));
		return null;
	}
	
	/**
	 * Names are compared without regard to case, except that XOAUTH2 goes through stringEquals
	 * with a true flag. Names with constants but no branch here (GSSAPI, NTLM, EXTERNAL,
	 * ANONYMOUS), and empty names, give null.
	 */
	public static final TElSASLClient createSASLClient(String mechanism)
	{
		if (!SBStrUtils.stringIsEmpty(mechanism))
		{
			if (SBStrUtils.stringEqualsIgnoreCase(mechanism, SB_SASL_MECHANISM_PLAIN))
				return new TElSASLPlainClient();
			else if (SBStrUtils.stringEqualsIgnoreCase(mechanism, SB_SASL_MECHANISM_LOGIN))
				return new TElSASLLoginClient();
			else if (SBStrUtils.stringEqualsIgnoreCase(mechanism, SB_SASL_MECHANISM_CRAM_MD5))
				return new TElSASLCRAMMD5Client();
			else if (SBStrUtils.stringEqualsIgnoreCase(mechanism, SB_SASL_MECHANISM_DIGEST_MD5))
				return new TElSASLDigestMD5Client();
			else if (SBStrUtils.stringEquals(mechanism, SB_SASL_MECHANISM_XOAUTH2, true))
				return new TElSASLXOAuth2Client();
			else if (SBStrUtils.stringEqualsIgnoreCase(mechanism, SB_SASL_MECHANISM_SCRAM_SHA1))
				return new TElSASLScramSHA1Client();
			else if (SBStrUtils.stringEqualsIgnoreCase(mechanism, SB_SASL_MECHANISM_SCRAM_SHA256))
				return new TElSASLScramSHA256Client();
			else
				return null;
		}
		else
			return null;
	}
	
	private static final void SBSASL_$$_finalize_implicit()
	{
	}
	
	/**
	 * Splits a challenge on commas, with double quote set as the tokenizer's opening and closing
	 * quote and empty tokens skipped. Each token is split into name and value, both are trimmed
	 * and unquoted, and the pair is added as "name=value". For example, the token realm="x"
	 * becomes realm=x. Tokens that stringSplitPV cannot split are dropped. The caller owns the
	 * returned list.
	 */
	public static final TElStringList digestMD5Parse(String s)
	{
		TElStringList l = new TElStringList();
		TElStringTokenizer st = new TElStringTokenizer();
		try
		{
			st.setReturnEmptyTokens(false);
			st.setDelimiters(",");
			st.setOpeningQuote((char) 34);
			st.setClosingQuote((char) 34);
			st.setSourceString(s);
			String[] value = new String[1];
			ArrayHelper.initStringArray(value, 0);
			value[0] = SBStrUtils.EmptyString;
			// value is a one-slot out parameter that getNext fills with the next token.
			while (st.getNext(value))
			{
				String[] name = new String[1];
				ArrayHelper.initStringArray(name, 0);
				String[] val = new String[1];
				ArrayHelper.initStringArray(val, 0);
				boolean svResult = SBStrUtils.stringSplitPV(value[0], name, val);
				String n = name[0];
				String v = val[0];
				if (svResult)
				{
					n = SBStrUtils.stringTrim(n);
					v = SBStrUtils.stringTrim(v);
					int vl = (v != null) ? v.length() : 0;
					// Values shorter than two characters cannot carry a pair of quotes, so they
					// are kept as they are.
					if (vl >= 2)
					{
						// A value of exactly two quote characters becomes an empty string.
						if (!SBStrUtils.stringEquals(v, "\"\""))
						{
							// strip the surrounding quotes
							if ((v.charAt(0) == (char) 34) && (v.charAt(vl - 1) == (char) 34))
								v = SBStrUtils.stringSubstring(v, 2, vl - 2);
						}
						else
							v = SBStrUtils.EmptyString;
					}
					String[] newp = new String[1];
					ArrayHelper.initStringArray(newp, 0);
					newp[0] = "";
					String[] pieces = new String[3];
					ArrayHelper.initStringArray(pieces, 0);
					pieces[0] = n;
					pieces[1] = "=";
					pieces[2] = v;
					// concatStrings writes the joined pieces into newp[0].
					ArrayHelper.concatStrings(newp, pieces);
					l.add(newp[0]);
				}
			}
		}
		finally
		{
			// freeAndNil takes the tokenizer through a one-slot array, and the slot is written
			// back to the local; this runs even when parsing throws.
			Object[] stTemp3 = new Object[] {st};
			SBUtils.freeAndNil(stTemp3);
			st = (TElStringTokenizer)stTemp3[0];
		}
		return l;
	}
	
	/**
	 * Builds an array of SB_SASL_ERROR_LAST - SB_SASL_ERROR_FIRST + 1 = -17828 - (-17839) + 1 = 12
	 * strings. It converts each ErrorDescriptions entry at the same index, so ErrorDescriptions
	 * needs at least that many slots.
	 */
	public static final String[] getErrorDescriptions()
	{
		String[] empty = new String[0];
		ArrayHelper.initStringArray(empty, 0);
		String[] tmpArr = new String[(int)(SB_SASL_ERROR_LAST - SB_SASL_ERROR_FIRST + 1)];
		ArrayHelper.initStringArray(tmpArr, 0);
		String[] result = (String[])ArrayHelper.resizeArray(empty, tmpArr, false, true);
		int length = result != null ? result.length : 0;
		int i = -1;
		if (length - 1 >= 0)
			do
			{
				i++;
				result[i] = ArrayHelper.ansiToString(ErrorDescriptions[i]);
			}
			while (!(i >= length - 1));
		return result;
	}
	
	public static final void internalInitialize()
	{
		SBSASL.registerErrors();
	}
	
	/**
	 * Registers the 12 descriptions under codes 47697 to 47708 (12 codes), one per index. A code
	 * such as 47704 therefore maps to index 7, the invalid SCRAM parameter text.
	 */
	public static final void registerErrors()
	{
		ArrayHelper.initStringArray(new String[0], 0);
		String[] s = SBSASL.getErrorDescriptions();
		SBErrors.registerErrors(s, 47697, 47708);
		String[][] toRelease = new String[1][];
		ArrayHelper.initNestedArray(toRelease, 0);
		toRelease[0] = s;
		// The description array is released once SBErrors.registerErrors has returned.
		SBUtils.releaseArray(toRelease);
	}
	
	/**
	 * XORs clientKey with clientSignature byte by byte and base64-encodes the result. For example,
	 * bytes 0x0F and 0xF0 give 0xFF. The length comes from clientKey, so clientSignature must be
	 * at least as long; a null clientKey gives an empty proof.
	 */
	public static final String scramCalculateClientProof(byte[] clientKey, byte[] clientSignature)
	{
		int len = (clientKey != null) ? clientKey.length : 0;
		byte[] result = SBBufferUtils.newByteArray(len);
		int i = -1;
		if (len - 1 >= 0)
			do
			{
				i++;
				// Masking with 255 keeps the XOR on the unsigned byte value before it is narrowed
				// back to byte.
				result[i] = (byte)((clientKey[i] & 255) ^ (clientSignature[i] & 255));
			}
			while (!(i >= len - 1));
		String encoded = SBEncoding.base64EncodeArray(result, false);
		byte[][] toRelease = new byte[1][];
		ArrayHelper.initNestedArray(toRelease, 0);
		toRelease[0] = result;
		SBUtils.releaseArray(toRelease);
		return encoded;
	}
	
	/**
	 * Encodes message as UTF-8, computes the HMAC through the byte overload, and releases the
	 * temporary bytes.
	 */
	public static final byte[] scramCalculateHMAC(int hashAlgorithm, String message, byte[] saltedPassword)
	{
		byte[] msg = SBStrUtils.strToUTF8(message);
		byte[] result = SBSASL.scramCalculateHMAC(hashAlgorithm, msg, saltedPassword);
		byte[][] toRelease = new byte[1][];
		ArrayHelper.initNestedArray(toRelease, 0);
		toRelease[0] = msg;
		SBUtils.releaseArray(toRelease);
		return result;
	}
	
	/**
	 * saltedPassword is the HMAC key and message the data. The hash object is freed before the key
	 * material, the reverse of creation order, and both are freed even if hashing throws.
	 */
	public static final byte[] scramCalculateHMAC(int hashAlgorithm, byte[] message, byte[] saltedPassword)
	{
		byte[] result;
		TElHMACKeyMaterial km = new TElHMACKeyMaterial(null);
		try
		{
			km.setKey(saltedPassword);
			TElHashFunction hash = new TElHashFunction(hashAlgorithm, km);
			try
			{
				hash.update(message);
				result = hash.finish();
			}
			finally
			{
				Object[] hashTemp3 = new Object[] {hash};
				SBUtils.freeAndNil(hashTemp3);
				hash = (TElHashFunction)hashTemp3[0];
			}
		}
		finally
		{
			Object[] kmTemp5 = new Object[] {km};
			SBUtils.freeAndNil(kmTemp5);
			km = (TElHMACKeyMaterial)kmTemp5[0];
		}
		return result;
	}
	
	/**
	 * Plain, unkeyed digest of data, for which the crypto provider is passed as null.
	 */
	public static final byte[] scramCalculateHash(int hashAlgorithm, byte[] data)
	{
		TElHashFunction hash = new TElHashFunction(hashAlgorithm, (TElCustomCryptoProvider)null);
		try
		{
			hash.update(data);
			return hash.finish();
		}
		finally
		{
			Object[] hashTemp18 = new Object[] {hash};
			SBUtils.freeAndNil(hashTemp18);
			hash = (TElHashFunction)hashTemp18[0];
		}
	}
	
	/**
	 * Computes the SCRAM Hi function: U1 = HMAC(data, salt || 00 00 00 01), each later Ui =
	 * HMAC(data, Ui-1), and the result is the XOR of all Ui. For example, with iterationCount 3 it
	 * returns U1 ^ U2 ^ U3. An iterationCount of 1 returns U1 itself. A count below 1 skips the
	 * loop and returns a copy of U1.
	 */
	public static final byte[] scramHi(int hashAlgorithm, byte[] data, String base64Salt, int iterationCount)
	{
		byte[] salt = SBEncoding.base64DecodeArray(base64Salt);
		int saltLen = (salt != null) ? salt.length : 0;
		// salt followed by the big-endian block index 1
		byte[] startKey = SBBufferUtils.newByteArray(saltLen + 4);
		// Zeroing the buffer leaves room for the four counter bytes, which writeDWordToByteArrayBE
		// then fills. A 16-byte salt gives a 20-byte buffer ending in 00 00 00 01.
		SBBufferUtils.zeroBytes(startKey);
		SBBufferUtils.sbMove(salt, 0, startKey, 0, saltLen);
		SBBufferUtils.writeDWordToByteArrayBE(1, startKey, saltLen);
		byte[][] saltRelease = new byte[1][];
		ArrayHelper.initNestedArray(saltRelease, 0);
		saltRelease[0] = salt;
		SBUtils.releaseArray(saltRelease);
		// startKey is the HMAC message and data is the key.
		byte[] u = SBSASL.scramCalculateHMAC(hashAlgorithm, startKey, data);
		byte[][] startKeyRelease = new byte[1][];
		ArrayHelper.initNestedArray(startKeyRelease, 0);
		startKeyRelease[0] = startKey;
		SBUtils.releaseArray(startKeyRelease);
		if (iterationCount != 1)
		{
			// result starts as a copy of U1, so later XORs do not touch u. u is replaced and
			// released on every round.
			byte[] result = SBBufferUtils.cloneArray(u);
			int i = 2;
			while (iterationCount >= i)
			{
				byte[] newKey = SBSASL.scramCalculateHMAC(hashAlgorithm, u, data);
				byte[][] uRelease = new byte[1][];
				ArrayHelper.initNestedArray(uRelease, 0);
				uRelease[0] = u;
				SBUtils.releaseArray(uRelease);
				u = newKey;
				SBSASL.scramXor(result, u);
				i++;
			}
			return result;
		}
		else
			return u;
	}
	
	/**
	 * Normalization here is only UTF-8 encoding of s.
	 */
	public static final byte[] scramNormalize(String s)
	{
		return SBStrUtils.strToUTF8(s);
	}
	
	/**
	 * Parses a comma-separated SCRAM server message into three out parameters, each reset first:
	 * the r value into props[0], the s value into proofProperty[0], and the i value into iter[0].
	 * For example, "r=abc,s=QSXC,i=4096" gives abc, QSXC and 4096. Names are compared without
	 * case, unknown names are ignored, and a repeated name overwrites the earlier value. An absent
	 * key leaves null or 0 with no error.
	 */
	public static final void scramSplitServerMessage(String serverMsg, String[] props, String[] proofProperty, int[] iter)
	{
		props[0] = null;
		proofProperty[0] = null;
		ArrayHelper.initStringArray(new String[0], 0);
		iter[0] = 0;
		String[] parts = SBStrUtils.stringSplit(serverMsg, (char) 44);
		int partsCount = (parts != null) ? parts.length : 0;
		int i = -1;
		if (partsCount - 1 >= 0)
			do
			{
				i++;
				String part = SBStrUtils.stringTrim(parts[i]);
				String[] name = new String[1];
				ArrayHelper.initStringArray(name, 0);
				String[] value = new String[1];
				ArrayHelper.initStringArray(value, 0);
				SBStrUtils.stringSplitPV(part, name, value);
				String partName = name[0];
				String partValue = value[0];
				String[] partRelease = new String[1];
				ArrayHelper.initStringArray(partRelease, 0);
				partRelease[0] = part;
				SBUtils.releaseString(partRelease);
				partName = SBStrUtils.stringTrim(partName);
				partValue = SBStrUtils.stringTrim(partValue);
				if (SBStrUtils.stringEqualsIgnoreCase(partName, "r"))
				{
					// An empty r or s value throws code 47704, with the template filled with the
					// parameter name.
					if (!SBStrUtils.stringIsEmpty(partValue))
						props[0] = partValue;
					else
						throw new EElSASLError(47704, SDigestMD5InvalidServerParameter, "r");
				}
				else
					if (SBStrUtils.stringEqualsIgnoreCase(partName, "s"))
					{
						if (!SBStrUtils.stringIsEmpty(partValue))
							proofProperty[0] = partValue;
						else
							throw new EElSASLError(47704, SDigestMD5InvalidServerParameter, "s");
					}
					else
						if (SBStrUtils.stringEqualsIgnoreCase(partName, "i"))
						{
							// A non-numeric i value parses to 0 and so throws like an explicit
							// zero.
							iter[0] = SBStrUtils.strToIntDef(partValue, 0);
							if (iter[0] == 0)
								throw new EElSASLError(47704, SDigestMD5InvalidServerParameter, "i");
						}
			}
			while (!(i >= partsCount - 1));
		String[][] partsRelease = new String[1][];
		ArrayHelper.initNestedArray(partsRelease, 0);
		partsRelease[0] = parts;
		SBUtils.releaseArray(partsRelease);
	}
	
	/**
	 * XORs up into hi in place over hi's length; up must be at least as long, and a null hi does
	 * nothing.
	 */
	public static final void scramXor(byte[] hi, byte[] up)
	{
		int l = (hi != null) ? hi.length : 0;
		int i = -1;
		if (l - 1 >= 0)
			do
			{
				i++;
				hi[i] = (byte)((hi[i] & 255) ^ (up[i] & 255));
			}
			while (!(i >= l - 1));
	}
	
}
