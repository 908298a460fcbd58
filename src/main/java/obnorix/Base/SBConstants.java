/*
 * Keeps the library's shared constants and translates between DER object identifiers and the
 * numeric algorithm constants. Each identifier field is built while the class initializes, by oid,
 * from its dotted form into DER content octets without tag or length; byte strings of text formats
 * come from bytes. The Entry tables are searched linearly: find returns the constant of the first
 * row whose identifier matches, while row and oidOf return the first row of a constant, so row
 * order decides which identifier is written. The tables read the identifier fields during
 * initialization, which works only because those fields are declared above them.
 * normalizeAlgorithmConstant folds certificate algorithms into provider families, and the
 * signature, key and hash conversions at the end build on it.
 */
package obnorix.Base;

/**
 * The library's shared constants: object identifiers, the byte strings of text formats, time
 * units, and the lookups between object identifiers and the numeric algorithm constants.
 *
 * The algorithm numbers are the ones the code itself switches on: hashes 28929 up (28929 SHA-1,
 * 28930 MD5, 28932 SHA-256, ...), symmetric ciphers 28673 up, PKCS#12 PBE 29185 up, PBES2 29250,
 * PBKDF 29265/29266, MACs 29441 up, public-key algorithms 29697 up, AEAD ciphers 29953 up, and
 * the certificate (signature) algorithms 0 to 93 (0 RSA, 3 SHA-1 with RSA, 4 DSA, 15 ECDSA with
 * SHA-1, 21 EC, 88 Ed25519, ...). 32767 is the unknown algorithm. Identifiers that have no public
 * value are left empty and are never matched.
 */
public final class SBConstants {

	/**
	 * Returned by every lookup here that finds nothing, and stored as the hash of table rows that
	 * name no hash, such as plain RSA (0) or RSA-PSS (11).
	 */
	public static final int SB_ALGORITHM_UNKNOWN = 32767;

	/** Private (interim) SHA-3 identifiers are written instead of the NIST ones when set. */
	public static boolean G_UsePrivateSHA3OIDs = false;

	/**
	 * Ticks count 100-nanosecond units: 10,000 per millisecond, so TicksPerDay is 864,000,000,000,
	 * far inside the long range.
	 */
	public static final long TicksPerMS = 10000L;
	public static final long TicksPerSec = 1000L * TicksPerMS;
	public static final long TicksPerMinute = 60L * TicksPerSec;
	public static final long TicksPerHour = 60L * TicksPerMinute;
	public static final long TicksPerDay = 24L * TicksPerHour;

	/**
	 * Indexed 0 for false and 1 for true.
	 */
	public static final String[] BooleanStrings = {"False", "True"};
	/**
	 * Indexed by a 4-bit value from 0 to 15; 10 gives 'A'.
	 */
	public static final char[] HexChars = "0123456789ABCDEF".toCharArray();

	/**
	 * Each of these holds one byte per character, so CRLFByteArray is the two bytes 0D 0A.
	 */
	public static final TByteArrayConst CRByteArray = bytes("\r");
	public static final TByteArrayConst LFByteArray = bytes("\n");
	public static final TByteArrayConst CRLFByteArray = bytes("\r\n");
	public static final TByteArrayConst LFLFByteArray = bytes("\n\n");
	public static final TByteArrayConst CRLFCRLFByteArray = bytes("\r\n\r\n");
	public static final TByteArrayConst CRCRLFCRCRLFByteArray = bytes("\r\r\n\r\r\n");
	public static final TByteArrayConst SpaceByteArray = bytes(" ");
	public static final TByteArrayConst CommaByteArray = bytes(",");
	public static final TByteArrayConst ColonByteArray = bytes(":");
	public static final TByteArrayConst SlashByteArray = bytes("/");
	public static final TByteArrayConst EqualCharByteArray = bytes("=");
	public static final TByteArrayConst TwoDashesByteArray = bytes("--");
	public static final TByteArrayConst FiveDashesByteArray = bytes("-----");
	/**
	 * The PEM armour marker: BEGIN carries no line break, while the END marker below comes in two
	 * forms, led by LF or by CR.
	 */
	public static final TByteArrayConst BeginLineByteArray = bytes("-----BEGIN ");
	public static final TByteArrayConst LFEndLineByteArray = bytes("\n-----END ");
	public static final TByteArrayConst CREndLineByteArray = bytes("\r-----END ");

	public static final TByteArrayConst SB_CERT_OID_COMMON_NAME = oid("2.5.4.3");
	public static final TByteArrayConst SB_CERT_OID_SURNAME = oid("2.5.4.4");
	public static final TByteArrayConst SB_CERT_OID_SERIAL_NUMBER = oid("2.5.4.5");
	public static final TByteArrayConst SB_CERT_OID_COUNTRY = oid("2.5.4.6");
	public static final TByteArrayConst SB_CERT_OID_LOCALITY = oid("2.5.4.7");
	public static final TByteArrayConst SB_CERT_OID_STATE_OR_PROVINCE = oid("2.5.4.8");
	public static final TByteArrayConst SB_CERT_OID_STREET_ADDRESS = oid("2.5.4.9");
	public static final TByteArrayConst SB_CERT_OID_ORGANIZATION = oid("2.5.4.10");
	public static final TByteArrayConst SB_CERT_OID_ORGANIZATION_UNIT = oid("2.5.4.11");
	public static final TByteArrayConst SB_CERT_OID_TITLE = oid("2.5.4.12");
	public static final TByteArrayConst SB_CERT_OID_POSTAL_CODE = oid("2.5.4.17");
	public static final TByteArrayConst SB_CERT_OID_NAME = oid("2.5.4.41");
	public static final TByteArrayConst SB_CERT_OID_GIVEN_NAME = oid("2.5.4.42");
	public static final TByteArrayConst SB_CERT_OID_INITIALS = oid("2.5.4.43");
	/**
	 * Arcs of 128 or more take several bytes: 1.2.840 becomes 2A 86 48, since 840 = 6 × 128 + 72
	 * is written as 0x86 (6 with the continuation bit) and then 0x48.
	 */
	public static final TByteArrayConst SB_CERT_OID_EMAIL = oid("1.2.840.113549.1.9.1");
	/**
	 * A first arc of 0 still counts in the merge: 0.9 gives 0 × 40 + 9 = 09, and 2342 = 18 × 128 +
	 * 38 then gives 92 26.
	 */
	public static final TByteArrayConst SB_CERT_OID_DOMAIN_COMPONENT = oid("0.9.2342.19200300.100.1.25");
	public static final TByteArrayConst SB_CERT_OID_USER_ID = oid("0.9.2342.19200300.100.1.1");
	public static final TByteArrayConst SB_CERT_OID_PERMANENT_IDENTIFIER = oid("1.3.6.1.5.5.7.8.3");
	public static final TByteArrayConst SB_OID_RC4 = oid("1.2.840.113549.3.4");
	public static final TByteArrayConst SB_OID_RC2_CBC = oid("1.2.840.113549.3.2");
	public static final TByteArrayConst SB_OID_DES_EDE3_CBC = oid("1.2.840.113549.3.7");
	public static final TByteArrayConst SB_OID_DES_CBC = oid("1.3.14.3.2.7");
	public static final TByteArrayConst SB_OID_AES128_CBC = oid("2.16.840.1.101.3.4.1.2");
	public static final TByteArrayConst SB_OID_AES192_CBC = oid("2.16.840.1.101.3.4.1.22");
	public static final TByteArrayConst SB_OID_AES256_CBC = oid("2.16.840.1.101.3.4.1.42");
	public static final TByteArrayConst SB_OID_AES128_GCM = oid("2.16.840.1.101.3.4.1.6");
	public static final TByteArrayConst SB_OID_AES192_GCM = oid("2.16.840.1.101.3.4.1.26");
	public static final TByteArrayConst SB_OID_AES256_GCM = oid("2.16.840.1.101.3.4.1.46");
	public static final TByteArrayConst SB_OID_BLOWFISH_CBC = oid("1.3.6.1.4.1.3029.1.2");
	public static final TByteArrayConst SB_OID_CAST5_CBC = oid("1.2.840.113533.7.66.10");
	public static final TByteArrayConst SB_OID_CAMELLIA128_CBC = oid("1.2.392.200011.61.1.1.1.2");
	public static final TByteArrayConst SB_OID_CAMELLIA192_CBC = oid("1.2.392.200011.61.1.1.1.3");
	public static final TByteArrayConst SB_OID_CAMELLIA256_CBC = oid("1.2.392.200011.61.1.1.1.4");
	public static final TByteArrayConst SB_OID_SERPENT128_CBC = oid("1.3.6.1.4.1.11591.13.2.2");
	public static final TByteArrayConst SB_OID_SERPENT192_CBC = oid("1.3.6.1.4.1.11591.13.2.22");
	public static final TByteArrayConst SB_OID_SERPENT256_CBC = oid("1.3.6.1.4.1.11591.13.2.42");
	public static final TByteArrayConst SB_OID_SEED = oid("1.2.410.200004.1.4");
	public static final TByteArrayConst SB_OID_GOST_28147_1989 = oid("1.2.643.2.2.21");
	/**
	 * A null dotted form gives an empty identifier: find skips rows holding one and oidOf returns
	 * an empty array for them, so such constants are never matched or written.
	 */
	public static final TByteArrayConst SB_OID_RABBIT = oid(null);
	public static final TByteArrayConst SB_OID_TWOFISH128_ELDOS = oid(null);
	public static final TByteArrayConst SB_OID_TWOFISH192_ELDOS = oid(null);
	public static final TByteArrayConst SB_OID_TWOFISH256_ELDOS = oid(null);
	public static final TByteArrayConst SB_OID_CHACHA20_ELDOS = oid(null);
	public static final TByteArrayConst SB_OID_ELDOS_ALGS_NULL = oid(null);
	public static final TByteArrayConst SB_OID_MD2 = oid("1.2.840.113549.2.2");
	public static final TByteArrayConst SB_OID_MD5 = oid("1.2.840.113549.2.5");
	public static final TByteArrayConst SB_OID_SHA1 = oid("1.3.14.3.2.26");
	public static final TByteArrayConst SB_OID_SHA224 = oid("2.16.840.1.101.3.4.2.4");
	public static final TByteArrayConst SB_OID_SHA256 = oid("2.16.840.1.101.3.4.2.1");
	public static final TByteArrayConst SB_OID_SHA384 = oid("2.16.840.1.101.3.4.2.2");
	public static final TByteArrayConst SB_OID_SHA512 = oid("2.16.840.1.101.3.4.2.3");
	public static final TByteArrayConst SB_OID_SHA3_224 = oid("2.16.840.1.101.3.4.2.7");
	public static final TByteArrayConst SB_OID_SHA3_256 = oid("2.16.840.1.101.3.4.2.8");
	public static final TByteArrayConst SB_OID_SHA3_384 = oid("2.16.840.1.101.3.4.2.9");
	public static final TByteArrayConst SB_OID_SHA3_512 = oid("2.16.840.1.101.3.4.2.10");
	public static final TByteArrayConst SB_OID_RIPEMD160 = oid("1.3.36.3.2.1");
	public static final TByteArrayConst SB_OID_GOST_R3411_1994 = oid("1.2.643.2.2.9");
	/**
	 * Empty, so hash 28939 has a HASHES row but no identifier, and getOIDByHashAlgorithm and
	 * getOIDByAlgorithm return an empty array for it.
	 */
	public static final TByteArrayConst SB_OID_SSL3 = oid(null);
	public static final TByteArrayConst SB_OID_RSA_HMACSHA1 = oid("1.2.840.113549.2.7");
	public static final TByteArrayConst SB_OID_RSA_HMACSHA256 = oid("1.2.840.113549.2.9");
	public static final TByteArrayConst SB_OID_RSAENCRYPTION = oid("1.2.840.113549.1.1.1");
	public static final TByteArrayConst SB_OID_MD2_RSAENCRYPTION = oid("1.2.840.113549.1.1.2");
	public static final TByteArrayConst SB_OID_MD4_RSAENCRYPTION = oid("1.2.840.113549.1.1.3");
	public static final TByteArrayConst SB_OID_MD5_RSAENCRYPTION = oid("1.2.840.113549.1.1.4");
	public static final TByteArrayConst SB_OID_SHA1_RSAENCRYPTION = oid("1.2.840.113549.1.1.5");
	public static final TByteArrayConst SB_OID_RSAOAEP = oid("1.2.840.113549.1.1.7");
	public static final TByteArrayConst SB_OID_MGF1 = oid("1.2.840.113549.1.1.8");
	public static final TByteArrayConst SB_OID_OAEP_SRC_SPECIFIED = oid("1.2.840.113549.1.1.9");
	public static final TByteArrayConst SB_OID_RSAPSS = oid("1.2.840.113549.1.1.10");
	public static final TByteArrayConst SB_OID_SHA256_RSAENCRYPTION = oid("1.2.840.113549.1.1.11");
	public static final TByteArrayConst SB_OID_SHA384_RSAENCRYPTION = oid("1.2.840.113549.1.1.12");
	public static final TByteArrayConst SB_OID_SHA512_RSAENCRYPTION = oid("1.2.840.113549.1.1.13");
	public static final TByteArrayConst SB_OID_SHA224_RSAENCRYPTION = oid("1.2.840.113549.1.1.14");
	public static final TByteArrayConst SB_OID_SHA1_RSAENCRYPTION2 = oid("1.3.14.3.2.29");
	public static final TByteArrayConst SB_OID_SHA1_RSA = oid("1.3.14.3.2.15");
	public static final TByteArrayConst SB_OID_EA_RSA = oid("2.5.8.1.1");
	public static final TByteArrayConst SB_OID_RSASIGNATURE_RIPEMD160 = oid("1.3.36.3.3.1.2");
	public static final TByteArrayConst SB_OID_RSASIGNATURE_RIPEMD160_ISO9796 = oid("1.3.36.3.4.3.2.2");
	public static final TByteArrayConst SB_OID_SHA3_224_RSAENCRYPTION = oid("2.16.840.1.101.3.4.3.13");
	public static final TByteArrayConst SB_OID_SHA3_256_RSAENCRYPTION = oid("2.16.840.1.101.3.4.3.14");
	public static final TByteArrayConst SB_OID_SHA3_384_RSAENCRYPTION = oid("2.16.840.1.101.3.4.3.15");
	public static final TByteArrayConst SB_OID_SHA3_512_RSAENCRYPTION = oid("2.16.840.1.101.3.4.3.16");
	/**
	 * The _INT signature identifiers are all empty, so the G_UsePrivateSHA3OIDs branch of
	 * getOIDBySigAlgorithm skips their rows, and their algorithms fall back to oidOf and the first
	 * row of their constant.
	 */
	public static final TByteArrayConst SB_OID_SHA3_224_RSAENCRYPTION_INT = oid(null);
	public static final TByteArrayConst SB_OID_SHA3_256_RSAENCRYPTION_INT = oid(null);
	public static final TByteArrayConst SB_OID_SHA3_384_RSAENCRYPTION_INT = oid(null);
	public static final TByteArrayConst SB_OID_SHA3_512_RSAENCRYPTION_INT = oid(null);
	public static final TByteArrayConst SB_OID_BLAKE2S_128_RSAENCRYPTION_INT = oid(null);
	public static final TByteArrayConst SB_OID_BLAKE2S_160_RSAENCRYPTION_INT = oid(null);
	public static final TByteArrayConst SB_OID_BLAKE2S_224_RSAENCRYPTION_INT = oid(null);
	public static final TByteArrayConst SB_OID_BLAKE2S_256_RSAENCRYPTION_INT = oid(null);
	public static final TByteArrayConst SB_OID_BLAKE2B_160_RSAENCRYPTION_INT = oid(null);
	public static final TByteArrayConst SB_OID_BLAKE2B_256_RSAENCRYPTION_INT = oid(null);
	public static final TByteArrayConst SB_OID_BLAKE2B_384_RSAENCRYPTION_INT = oid(null);
	public static final TByteArrayConst SB_OID_BLAKE2B_512_RSAENCRYPTION_INT = oid(null);
	public static final TByteArrayConst SB_OID_DSA = oid("1.2.840.10040.4.1");
	public static final TByteArrayConst SB_OID_DSA_SHA1 = oid("1.2.840.10040.4.3");
	public static final TByteArrayConst SB_OID_DSA_ALT = oid("1.3.14.3.2.12");
	public static final TByteArrayConst SB_OID_DSA_SHA1_ALT = oid("1.3.14.3.2.27");
	public static final TByteArrayConst SB_OID_DSA_SHA224 = oid("2.16.840.1.101.3.4.3.1");
	public static final TByteArrayConst SB_OID_DSA_SHA256 = oid("2.16.840.1.101.3.4.3.2");
	public static final TByteArrayConst SB_OID_DSA_SHA3_224 = oid("2.16.840.1.101.3.4.3.5");
	public static final TByteArrayConst SB_OID_DSA_SHA3_256 = oid("2.16.840.1.101.3.4.3.6");
	public static final TByteArrayConst SB_OID_DSA_SHA3_384 = oid("2.16.840.1.101.3.4.3.7");
	public static final TByteArrayConst SB_OID_DSA_SHA3_512 = oid("2.16.840.1.101.3.4.3.8");
	public static final TByteArrayConst SB_OID_DSA_SHA3_224_INT = oid(null);
	public static final TByteArrayConst SB_OID_DSA_SHA3_256_INT = oid(null);
	public static final TByteArrayConst SB_OID_DSA_BLAKE2S_224_INT = oid(null);
	public static final TByteArrayConst SB_OID_DSA_BLAKE2S_256_INT = oid(null);
	public static final TByteArrayConst SB_OID_DH = oid("1.2.840.10046.2.1");
	public static final TByteArrayConst SB_OID_EC_KEY = oid("1.2.840.10045.2.1");
	public static final TByteArrayConst SB_OID_ECDSA_SHA1 = oid("1.2.840.10045.4.1");
	/**
	 * ECDSA_RECOMMENDED (16) and ECDSA_SPECIFIED (22) are SIGS rows as well; 22 carries SHA-1 as
	 * its hash, but getCertAlgorithmFromNormalizedAlgorithms never picks it.
	 */
	public static final TByteArrayConst SB_OID_ECDSA_RECOMMENDED = oid("1.2.840.10045.4.2");
	public static final TByteArrayConst SB_OID_ECDSA_SPECIFIED = oid("1.2.840.10045.4.3");
	public static final TByteArrayConst SB_OID_ECDSA_SHA224 = oid("1.2.840.10045.4.3.1");
	public static final TByteArrayConst SB_OID_ECDSA_SHA256 = oid("1.2.840.10045.4.3.2");
	public static final TByteArrayConst SB_OID_ECDSA_SHA384 = oid("1.2.840.10045.4.3.3");
	public static final TByteArrayConst SB_OID_ECDSA_SHA512 = oid("1.2.840.10045.4.3.4");
	public static final TByteArrayConst SB_OID_ECDSA_SHA3_224 = oid("2.16.840.1.101.3.4.3.9");
	public static final TByteArrayConst SB_OID_ECDSA_SHA3_256 = oid("2.16.840.1.101.3.4.3.10");
	public static final TByteArrayConst SB_OID_ECDSA_SHA3_384 = oid("2.16.840.1.101.3.4.3.11");
	public static final TByteArrayConst SB_OID_ECDSA_SHA3_512 = oid("2.16.840.1.101.3.4.3.12");
	public static final TByteArrayConst SB_OID_ECDSA_SHA3_224_INT = oid(null);
	public static final TByteArrayConst SB_OID_ECDSA_SHA3_256_INT = oid(null);
	public static final TByteArrayConst SB_OID_ECDSA_SHA3_384_INT = oid(null);
	public static final TByteArrayConst SB_OID_ECDSA_SHA3_512_INT = oid(null);
	public static final TByteArrayConst SB_OID_ECDSA_BLAKE2S_128_INT = oid(null);
	public static final TByteArrayConst SB_OID_ECDSA_BLAKE2S_160_INT = oid(null);
	public static final TByteArrayConst SB_OID_ECDSA_BLAKE2S_224_INT = oid(null);
	public static final TByteArrayConst SB_OID_ECDSA_BLAKE2S_256_INT = oid(null);
	public static final TByteArrayConst SB_OID_ECDSA_BLAKE2B_160_INT = oid(null);
	public static final TByteArrayConst SB_OID_ECDSA_BLAKE2B_256_INT = oid(null);
	public static final TByteArrayConst SB_OID_ECDSA_BLAKE2B_384_INT = oid(null);
	public static final TByteArrayConst SB_OID_ECDSA_BLAKE2B_512_INT = oid(null);
	public static final TByteArrayConst SB_OID_ECDSA_PLAIN_SHA1 = oid("0.4.0.127.0.7.1.1.4.1.1");
	public static final TByteArrayConst SB_OID_ECDSA_PLAIN_SHA224 = oid("0.4.0.127.0.7.1.1.4.1.2");
	public static final TByteArrayConst SB_OID_ECDSA_PLAIN_SHA256 = oid("0.4.0.127.0.7.1.1.4.1.3");
	public static final TByteArrayConst SB_OID_ECDSA_PLAIN_SHA384 = oid("0.4.0.127.0.7.1.1.4.1.4");
	public static final TByteArrayConst SB_OID_ECDSA_PLAIN_SHA512 = oid("0.4.0.127.0.7.1.1.4.1.5");
	public static final TByteArrayConst SB_OID_ECDSA_PLAIN_RIPEMD160 = oid("0.4.0.127.0.7.1.1.4.1.6");
	public static final TByteArrayConst SB_OID_ECDSA_PLAIN_SHA3_224 = oid("0.4.0.127.0.7.1.1.4.1.8");
	public static final TByteArrayConst SB_OID_ECDSA_PLAIN_SHA3_256 = oid("0.4.0.127.0.7.1.1.4.1.9");
	public static final TByteArrayConst SB_OID_ECDSA_PLAIN_SHA3_384 = oid("0.4.0.127.0.7.1.1.4.1.10");
	public static final TByteArrayConst SB_OID_ECDSA_PLAIN_SHA3_512 = oid("0.4.0.127.0.7.1.1.4.1.11");
	public static final TByteArrayConst SB_OID_ECDSA_PLAIN_SHA3_224_INT = oid(null);
	public static final TByteArrayConst SB_OID_ECDSA_PLAIN_SHA3_256_INT = oid(null);
	public static final TByteArrayConst SB_OID_ECDSA_PLAIN_SHA3_384_INT = oid(null);
	public static final TByteArrayConst SB_OID_ECDSA_PLAIN_SHA3_512_INT = oid(null);
	public static final TByteArrayConst SB_OID_ECDSA_PLAIN_BLAKE2S_128_INT = oid(null);
	public static final TByteArrayConst SB_OID_ECDSA_PLAIN_BLAKE2S_160_INT = oid(null);
	public static final TByteArrayConst SB_OID_ECDSA_PLAIN_BLAKE2S_224_INT = oid(null);
	public static final TByteArrayConst SB_OID_ECDSA_PLAIN_BLAKE2S_256_INT = oid(null);
	public static final TByteArrayConst SB_OID_ECDSA_PLAIN_BLAKE2B_160_INT = oid(null);
	public static final TByteArrayConst SB_OID_ECDSA_PLAIN_BLAKE2B_256_INT = oid(null);
	public static final TByteArrayConst SB_OID_ECDSA_PLAIN_BLAKE2B_384_INT = oid(null);
	public static final TByteArrayConst SB_OID_ECDSA_PLAIN_BLAKE2B_512_INT = oid(null);
	public static final TByteArrayConst SB_OID_FLD_TYPE_FP = oid("1.2.840.10045.1.1");
	public static final TByteArrayConst SB_OID_FLD_TYPE_F2M = oid("1.2.840.10045.1.2");
	public static final TByteArrayConst SB_OID_FLD_BASIS_N = oid("1.2.840.10045.1.2.3.1");
	public static final TByteArrayConst SB_OID_FLD_BASIS_T = oid("1.2.840.10045.1.2.3.2");
	public static final TByteArrayConst SB_OID_FLD_BASIS_P = oid("1.2.840.10045.1.2.3.3");
	public static final TByteArrayConst SB_OID_FLD_CUSTOM = oid(null);
	/**
	 * The named curves and field identifiers appear in none of the lookup tables below, so
	 * getAlgorithmByOID gives SB_ALGORITHM_UNKNOWN for them.
	 */
	public static final TByteArrayConst SB_OID_EC_SECP192R1 = oid("1.2.840.10045.3.1.1");
	public static final TByteArrayConst SB_OID_EC_SECP224R1 = oid("1.3.132.0.33");
	public static final TByteArrayConst SB_OID_EC_SECP256R1 = oid("1.2.840.10045.3.1.7");
	public static final TByteArrayConst SB_OID_EC_SECP384R1 = oid("1.3.132.0.34");
	public static final TByteArrayConst SB_OID_EC_SECP521R1 = oid("1.3.132.0.35");
	public static final TByteArrayConst SB_OID_EC_SECP256K1 = oid("1.3.132.0.10");
	public static final TByteArrayConst SB_OID_EC_BRAINPOOLP256R1 = oid("1.3.36.3.3.2.8.1.1.7");
	public static final TByteArrayConst SB_OID_EC_BRAINPOOLP512R1 = oid("1.3.36.3.3.2.8.1.1.13");
	public static final TByteArrayConst SB_OID_EC_CURVE25519 = oid("1.3.101.110");
	public static final TByteArrayConst SB_OID_EC_CURVE448 = oid("1.3.101.111");
	public static final TByteArrayConst SB_OID_EC_CURVE25519_PGP = oid("1.3.6.1.4.1.3029.1.5.1");
	/**
	 * The Ed25519 and Ed448 identifiers sit in both PK and SIGS under the same constants 88–91, so
	 * the two tables agree on them.
	 */
	public static final TByteArrayConst SB_OID_EDDSA_ED25519 = oid("1.3.101.112");
	public static final TByteArrayConst SB_OID_EDDSA_ED448 = oid("1.3.101.113");
	public static final TByteArrayConst SB_OID_EDDSA_ED25519_PH = oid("1.3.101.114");
	public static final TByteArrayConst SB_OID_EDDSA_ED448_PH = oid("1.3.101.115");
	public static final TByteArrayConst SB_OID_EDDSA_PUBLIC_KEY = oid(null);
	public static final TByteArrayConst SB_OID_EDDSA_SIGNATURE = oid(null);
	public static final TByteArrayConst SB_OID_GOST_R3410_1994 = oid("1.2.643.2.2.20");
	public static final TByteArrayConst SB_OID_GOST_R3410_2001 = oid("1.2.643.2.2.19");
	public static final TByteArrayConst SB_OID_GOST_R3411_1994_WITH_GOST_R3410_1994 = oid("1.2.643.2.2.4");
	public static final TByteArrayConst SB_OID_GOST_R3411_1994_WITH_GOST_R3410_2001 = oid("1.2.643.2.2.3");
	public static final TByteArrayConst SB_OID_GOST_28147_1989_PARAM_CP_TEST = oid("1.2.643.2.2.31.0");
	public static final TByteArrayConst SB_OID_GOST_28147_1989_PARAM_CP_A = oid("1.2.643.2.2.31.1");
	public static final TByteArrayConst SB_OID_GOST_28147_1989_PARAM_CP_B = oid("1.2.643.2.2.31.2");
	public static final TByteArrayConst SB_OID_GOST_28147_1989_PARAM_CP_C = oid("1.2.643.2.2.31.3");
	public static final TByteArrayConst SB_OID_GOST_28147_1989_PARAM_CP_D = oid("1.2.643.2.2.31.4");
	public static final TByteArrayConst SB_OID_GOST_R3411_1994_PARAM_CP_TEST = oid("1.2.643.2.2.30.0");
	public static final TByteArrayConst SB_OID_GOST_R3411_1994_PARAM_CP = oid("1.2.643.2.2.30.1");
	public static final TByteArrayConst SB_OID_GOST_R3410_1994_PARAM_CP_TEST = oid("1.2.643.2.2.32.0");
	public static final TByteArrayConst SB_OID_GOST_R3410_1994_PARAM_CP_A = oid("1.2.643.2.2.32.2");
	public static final TByteArrayConst SB_OID_GOST_R3410_1994_PARAM_CP_B = oid("1.2.643.2.2.32.3");
	public static final TByteArrayConst SB_OID_GOST_R3410_1994_PARAM_CP_C = oid("1.2.643.2.2.32.4");
	public static final TByteArrayConst SB_OID_GOST_R3410_1994_PARAM_CP_D = oid("1.2.643.2.2.32.5");
	public static final TByteArrayConst SB_OID_GOST_R3410_1994_PARAM_CP_XCHA = oid("1.2.643.2.2.33.1");
	public static final TByteArrayConst SB_OID_GOST_R3410_1994_PARAM_CP_XCHB = oid("1.2.643.2.2.33.2");
	public static final TByteArrayConst SB_OID_GOST_R3410_1994_PARAM_CP_XCHC = oid("1.2.643.2.2.33.3");
	public static final TByteArrayConst SB_OID_EC_GOST_CP_TEST = oid("1.2.643.2.2.35.0");
	public static final TByteArrayConst SB_OID_EC_GOST_CP_A = oid("1.2.643.2.2.35.1");
	public static final TByteArrayConst SB_OID_EC_GOST_CP_B = oid("1.2.643.2.2.35.2");
	public static final TByteArrayConst SB_OID_EC_GOST_CP_C = oid("1.2.643.2.2.35.3");
	public static final TByteArrayConst SB_OID_EC_GOST_CP_XCHA = oid("1.2.643.2.2.36.0");
	public static final TByteArrayConst SB_OID_EC_GOST_CP_XCHB = oid("1.2.643.2.2.36.1");
	/**
	 * SB_OID_PKCS7_DATA and SB_OID_DATA hold the same octets.
	 */
	public static final TByteArrayConst SB_OID_PKCS7_DATA = oid("1.2.840.113549.1.7.1");
	public static final TByteArrayConst SB_OID_DATA = oid("1.2.840.113549.1.7.1");
	public static final TByteArrayConst SB_OID_CONTENT_TYPE = oid("1.2.840.113549.1.9.3");
	public static final TByteArrayConst SB_OID_MESSAGE_DIGEST = oid("1.2.840.113549.1.9.4");
	public static final TByteArrayConst SB_OID_SIGNING_TIME = oid("1.2.840.113549.1.9.5");
	public static final TByteArrayConst SB_OID_COUNTER_SIGNATURE = oid("1.2.840.113549.1.9.6");
	public static final TByteArrayConst SB_OID_CERT_EXTENSIONS = oid("1.2.840.113549.1.9.14");
	public static final TByteArrayConst SB_OID_SMIME_CAPABILITIES = oid("1.2.840.113549.1.9.15");
	public static final TByteArrayConst SB_OID_FRIENDLY_NAME = oid("1.2.840.113549.1.9.20");
	public static final TByteArrayConst SB_OID_CERT_EXTENSIONS_MS = oid("1.3.6.1.4.1.311.2.1.14");
	public static final TByteArrayConst SB_OID_TSTINFO = oid("1.2.840.113549.1.9.16.1.4");
	public static final TByteArrayConst SB_OID_CONTENT_HINTS = oid("1.2.840.113549.1.9.16.2.4");
	public static final TByteArrayConst SB_OID_CONTENT_IDENTIFIER = oid("1.2.840.113549.1.9.16.2.7");
	public static final TByteArrayConst SB_OID_CONTENT_REFERENCE = oid("1.2.840.113549.1.9.16.2.10");
	public static final TByteArrayConst SB_OID_SIGNING_CERTIFICATE = oid("1.2.840.113549.1.9.16.2.12");
	public static final TByteArrayConst SB_OID_TIMESTAMP_TOKEN = oid("1.2.840.113549.1.9.16.2.14");
	public static final TByteArrayConst SB_OID_SIGNATURE_POLICY = oid("1.2.840.113549.1.9.16.2.15");
	public static final TByteArrayConst SB_OID_COMMITMENT_TYPE = oid("1.2.840.113549.1.9.16.2.16");
	public static final TByteArrayConst SB_OID_SIGNER_LOCATION = oid("1.2.840.113549.1.9.16.2.17");
	public static final TByteArrayConst SB_OID_SIGNER_ATTRIBUTES = oid("1.2.840.113549.1.9.16.2.18");
	public static final TByteArrayConst SB_OID_OTHER_SIGNING_CERTIFICATE = oid("1.2.840.113549.1.9.16.2.19");
	public static final TByteArrayConst SB_OID_CONTENT_TIMESTAMP = oid("1.2.840.113549.1.9.16.2.20");
	public static final TByteArrayConst SB_OID_CERTIFICATE_REFS = oid("1.2.840.113549.1.9.16.2.21");
	public static final TByteArrayConst SB_OID_REVOCATION_REFS = oid("1.2.840.113549.1.9.16.2.22");
	public static final TByteArrayConst SB_OID_CERTIFICATE_VALUES = oid("1.2.840.113549.1.9.16.2.23");
	public static final TByteArrayConst SB_OID_REVOCATION_VALUES = oid("1.2.840.113549.1.9.16.2.24");
	public static final TByteArrayConst SB_OID_ESCTIMESTAMP = oid("1.2.840.113549.1.9.16.2.25");
	public static final TByteArrayConst SB_OID_CERTCRLTIMESTAMP = oid("1.2.840.113549.1.9.16.2.26");
	public static final TByteArrayConst SB_OID_ARCHIVETIMESTAMP = oid("1.2.840.113549.1.9.16.2.27");
	public static final TByteArrayConst SB_OID_SIGNING_CERTIFICATEV2 = oid("1.2.840.113549.1.9.16.2.47");
	public static final TByteArrayConst SB_OID_ARCHIVETIMESTAMP2 = oid("1.2.840.113549.1.9.16.2.48");
	public static final TByteArrayConst SB_OID_MIME_TYPE = oid("0.4.0.1733.2.1");
	public static final TByteArrayConst SB_OID_ARCHIVETIMESTAMP3 = oid("0.4.0.1733.2.4");
	public static final TByteArrayConst SB_OID_ATSHASHINDEX = oid("0.4.0.1733.2.5");
	public static final TByteArrayConst SB_OID_SIGNER_ATTRIBUTESV2 = oid("0.4.0.19122.1.1");
	public static final TByteArrayConst SB_OID_SIGNATURE_POLICY_STORE = oid("0.4.0.19122.1.3");
	public static final TByteArrayConst SB_OID_ATSHASHINDEXV2 = oid("0.4.0.19122.1.4");
	public static final TByteArrayConst SB_OID_ATSHASHINDEXV3 = oid("0.4.0.19122.1.5");
	public static final TByteArrayConst SB_OID_PWRI_KEK = oid("1.2.840.113549.1.9.16.3.9");
	public static final TByteArrayConst SB_OID_PBKDF2 = oid("1.2.840.113549.1.5.12");
	public static final TByteArrayConst SB_OID_PKCS15 = oid("1.2.840.113549.1.15.3.1");
	public static final TByteArrayConst SB_OID_SERVER_AUTH = oid("1.3.6.1.5.5.7.3.1");
	public static final TByteArrayConst SB_OID_CLIENT_AUTH = oid("1.3.6.1.5.5.7.3.2");
	public static final TByteArrayConst SB_OID_CODE_SIGNING = oid("1.3.6.1.5.5.7.3.3");
	public static final TByteArrayConst SB_OID_EMAIL_PROT = oid("1.3.6.1.5.5.7.3.4");
	public static final TByteArrayConst SB_OID_TIME_STAMPING = oid("1.3.6.1.5.5.7.3.8");
	public static final TByteArrayConst SB_OID_OCSP_SIGNING = oid("1.3.6.1.5.5.7.3.9");
	public static final TByteArrayConst SB_OID_KEY_PURPOSE_CLIENT_AUTH = oid("1.3.6.1.5.2.3.4");
	public static final TByteArrayConst SB_OID_KEY_PURPOSE_KDC = oid("1.3.6.1.5.2.3.5");
	public static final TByteArrayConst SB_OID_SMART_CARD_LOGON = oid("1.3.6.1.4.1.311.20.2.2");
	public static final TByteArrayConst SB_OID_ACCESS_METHOD_OCSP = oid("1.3.6.1.5.5.7.48.1");
	public static final TByteArrayConst SB_OID_QT_CPS = oid("1.3.6.1.5.5.7.2.1");
	public static final TByteArrayConst SB_OID_QT_UNOTICE = oid("1.3.6.1.5.5.7.2.2");
	public static final TByteArrayConst SB_OID_IDENTITY = oid(null);
	public static final TByteArrayConst SB_OID_SPC_INDIVIDUAL_SP_KEY_PURPOSE = oid("1.3.6.1.4.1.311.2.1.21");
	public static final TByteArrayConst SB_OID_SPC_COMMERCIAL_SP_KEY_PURPOSE = oid("1.3.6.1.4.1.311.2.1.22");
	public static final TByteArrayConst SB_OID_SPC_NESTED_SIGNATURE = oid("1.3.6.1.4.1.311.2.4.1");
	public static final TByteArrayConst SB_OID_ROOT_LIST_SIGNER = oid("1.3.6.1.4.1.311.10.3.9");
	public static final TByteArrayConst SB_OID_CERT_KEY_IDENTIFIER_PROP_ID = oid("1.3.6.1.4.1.311.10.11.20");
	public static final TByteArrayConst SB_OID_CERT_SUBJECT_NAME_MD5_HASH_PROP_ID = oid("1.3.6.1.4.1.311.10.11.29");
	public static final TByteArrayConst SB_CMC_OID_PKI_DATA = oid("1.3.6.1.5.5.7.12.2");
	public static final TByteArrayConst SB_CMC_OID_PKI_RESPONSE = oid("1.3.6.1.5.5.7.12.3");
	public static final TByteArrayConst SB_CMC_OID_STATUS_INFO = oid("1.3.6.1.5.5.7.7.1");
	public static final TByteArrayConst SB_CMC_OID_IDENTIFICATION = oid("1.3.6.1.5.5.7.7.2");
	public static final TByteArrayConst SB_CMC_OID_IDENTITY_PROOF = oid("1.3.6.1.5.5.7.7.3");
	public static final TByteArrayConst SB_CMC_OID_DATA_RETURN = oid("1.3.6.1.5.5.7.7.4");
	public static final TByteArrayConst SB_CMC_OID_TRANSACTION_ID = oid("1.3.6.1.5.5.7.7.5");
	public static final TByteArrayConst SB_CMC_OID_SENDER_NONCE = oid("1.3.6.1.5.5.7.7.6");
	public static final TByteArrayConst SB_CMC_OID_RECIPIENT_NONCE = oid("1.3.6.1.5.5.7.7.7");
	public static final TByteArrayConst SB_CMC_OID_ADD_EXTENSIONS = oid("1.3.6.1.5.5.7.7.8");
	public static final TByteArrayConst SB_CMC_OID_ENCRYPTED_POP = oid("1.3.6.1.5.5.7.7.9");
	public static final TByteArrayConst SB_CMC_OID_DECRYPTED_POP = oid("1.3.6.1.5.5.7.7.10");
	public static final TByteArrayConst SB_CMC_OID_LRA_POP_WITNESS = oid("1.3.6.1.5.5.7.7.11");
	public static final TByteArrayConst SB_CMC_OID_GET_CERT = oid("1.3.6.1.5.5.7.7.15");
	public static final TByteArrayConst SB_CMC_OID_GET_CRL = oid("1.3.6.1.5.5.7.7.16");
	public static final TByteArrayConst SB_CMC_OID_REVOKE_REQUEST = oid("1.3.6.1.5.5.7.7.17");
	public static final TByteArrayConst SB_CMC_OID_REG_INFO = oid("1.3.6.1.5.5.7.7.18");
	public static final TByteArrayConst SB_CMC_OID_RESPONSE_INFO = oid("1.3.6.1.5.5.7.7.19");
	public static final TByteArrayConst SB_CMC_OID_QUERY_PENDING = oid("1.3.6.1.5.5.7.7.21");
	public static final TByteArrayConst SB_CMC_OID_POP_LINK_RANDOM = oid("1.3.6.1.5.5.7.7.22");
	public static final TByteArrayConst SB_CMC_OID_POP_LINK_WITNESS = oid("1.3.6.1.5.5.7.7.23");
	public static final TByteArrayConst SB_CMC_OID_CONFIRM_CERT_ACCEPTANCE = oid("1.3.6.1.5.5.7.7.24");
	public static final TByteArrayConst SB_CMC_OID_STATUS_INFO_V2 = oid("1.3.6.1.5.5.7.7.25");
	public static final TByteArrayConst SB_CMC_OID_TRUSTED_ANCHORS = oid("1.3.6.1.5.5.7.7.26");
	public static final TByteArrayConst SB_CMC_OID_AUTH_DATA = oid("1.3.6.1.5.5.7.7.27");
	public static final TByteArrayConst SB_CMC_OID_BATCH_REQUESTS = oid("1.3.6.1.5.5.7.7.28");
	public static final TByteArrayConst SB_CMC_OID_BATCH_RESPONSES = oid("1.3.6.1.5.5.7.7.29");
	public static final TByteArrayConst SB_CMC_OID_PUBLISH_CERT = oid("1.3.6.1.5.5.7.7.30");
	public static final TByteArrayConst SB_CMC_OID_MOD_CERT_TEMPLATE = oid("1.3.6.1.5.5.7.7.31");
	public static final TByteArrayConst SB_CMC_OID_CONTROL_PROCESSED = oid("1.3.6.1.5.5.7.7.32");
	public static final TByteArrayConst SB_CMC_OID_POP_LINK_WITNESS_V2 = oid("1.3.6.1.5.5.7.7.33");
	public static final TByteArrayConst SB_CMC_OID_IDENTITY_PROOF_V2 = oid("1.3.6.1.5.5.7.7.34");

	/**
	 * Keeps the low 8 bits of each character, which for the ASCII strings above is the character's
	 * own code.
	 */
	private static TByteArrayConst bytes(String s) {
		TByteArrayConst result = new TByteArrayConst();
		result.Data = new byte[s.length()];
		for (int i = 0; i < s.length(); i++) {
			result.Data[i] = (byte) s.charAt(i);
		}
		return result;
	}

	/** The DER content octets of a dotted object identifier; null gives an empty identifier. */
	private static TByteArrayConst oid(String dotted) {
		TByteArrayConst result = new TByteArrayConst();
		// Null yields an empty Data array rather than a null one, so code reading Data.length,
		// such as oidOf, needs no null check for these constants.
		if (dotted == null) {
			result.Data = new byte[0];
			return result;
		}
		// The dot is escaped because split takes a regular expression, where a bare dot would
		// match every character.
		String[] arcs = dotted.split("\\.");
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		// The loop starts at arc 1 because arcs 0 and 1 are written as one value, 40 × arc0 +
		// arc1; a string with a single arc writes nothing.
		for (int i = 1; i < arcs.length; i++) {
			long v = Long.parseLong(arcs[i]);
			if (i == 1) {
				v += 40L * Long.parseLong(arcs[0]);
			}
			int n = 0;
			// Ten 7-bit groups hold any 64-bit long, the largest value Long.parseLong can return.
			byte[] tmp = new byte[10];
			// Groups are collected lowest first and written back in reverse, so the output is
			// big-endian; the do-while writes one 00 byte for an arc of 0.
			do {
				tmp[n++] = (byte) (v & 0x7F);
				v >>>= 7;
			} while (v != 0);
			for (int j = n - 1; j >= 0; j--) {
				// Every group but the last one written gets the 0x80 continuation bit; each group
				// is at most 0x7F, so the OR only sets that bit.
				out.write(tmp[j] | (j > 0 ? 0x80 : 0));
			}
		}
		result.Data = out.toByteArray();
		return result;
	}

	/** One row of a lookup table: an algorithm constant, its identifier and, for signatures, its hash. */
	private static final class Entry {
		/**
		 * Several rows may share alg, as 0 does for rsaEncryption and EA-RSA and 3 for three SHA-1
		 * RSA identifiers; the first row of an alg is the one written.
		 */
		final int alg;
		final TByteArrayConst oid;
		/**
		 * The hash the algorithm uses, or SB_ALGORITHM_UNKNOWN when the row names none.
		 */
		final int hash;

		Entry(int alg, TByteArrayConst oid, int hash) {
			this.alg = alg;
			this.oid = oid;
			this.hash = hash;
		}
	}

	/**
	 * Builds a row for a table with no hash column; its hash is left unknown.
	 */
	private static Entry e(int alg, TByteArrayConst oid) {
		return new Entry(alg, oid, SB_ALGORITHM_UNKNOWN);
	}

	private static Entry s(int alg, TByteArrayConst oid, int hash) {
		return new Entry(alg, oid, hash);
	}

	/** Hash algorithms; the first row of an algorithm gives its identifier. */
	private static final Entry[] HASHES = {
		e(28929, SB_OID_SHA1), e(28930, SB_OID_MD5), e(28931, SB_OID_MD2), e(28932, SB_OID_SHA256),
		e(28933, SB_OID_SHA384), e(28934, SB_OID_SHA512), e(28935, SB_OID_SHA224),
		e(28937, SB_OID_RIPEMD160), e(28939, SB_OID_SSL3), e(28940, SB_OID_GOST_R3411_1994),
		e(28943, SB_OID_SHA3_224), e(28946, SB_OID_SHA3_256), e(28944, SB_OID_SHA3_384),
		e(28945, SB_OID_SHA3_512), e(28955, oid("2.16.840.1.101.3.4.2.11")),
		e(28956, oid("2.16.840.1.101.3.4.2.12")),
	};

	/** Symmetric ciphers, AEAD ciphers and PKCS#5/PKCS#12 password-based schemes. */
	private static final Entry[] CIPHERS = {
		e(28673, SB_OID_RC4), e(28674, SB_OID_DES_CBC), e(28675, SB_OID_DES_EDE3_CBC),
		e(28676, SB_OID_RC2_CBC), e(28677, SB_OID_AES128_CBC), e(28678, SB_OID_AES192_CBC),
		e(28679, SB_OID_AES256_CBC), e(28682, SB_OID_ELDOS_ALGS_NULL), e(28688, SB_OID_BLOWFISH_CBC),
		e(28691, SB_OID_CAST5_CBC), e(28694, SB_OID_TWOFISH128_ELDOS), e(28695, SB_OID_TWOFISH192_ELDOS),
		e(28696, SB_OID_TWOFISH256_ELDOS), e(28697, SB_OID_CAMELLIA128_CBC),
		e(28698, SB_OID_CAMELLIA192_CBC), e(28699, SB_OID_CAMELLIA256_CBC),
		e(28700, SB_OID_SERPENT128_CBC), e(28701, SB_OID_SERPENT192_CBC),
		e(28702, SB_OID_SERPENT256_CBC), e(28704, SB_OID_SEED), e(28705, SB_OID_RABBIT),
		e(28707, SB_OID_GOST_28147_1989), e(28708, SB_OID_CHACHA20_ELDOS),
		e(29953, oid("1.2.840.113549.1.9.16.3.18")), e(29954, SB_OID_AES128_GCM),
		e(29955, SB_OID_AES192_GCM), e(29956, SB_OID_AES256_GCM),
		e(29957, oid("2.16.840.1.101.3.4.1.7")), e(29958, oid("2.16.840.1.101.3.4.1.27")),
		e(29959, oid("2.16.840.1.101.3.4.1.47")),
	};

	/**
	 * Password-based schemes: the PKCS#12 rows 29185–29189, PBES2 as 29250, and the two
	 * key-derivation rows 29265 and 29266.
	 */
	private static final Entry[] PBES = {
		e(29185, oid("1.2.840.113549.1.12.1.1")), e(29186, oid("1.2.840.113549.1.12.1.2")),
		e(29187, oid("1.2.840.113549.1.12.1.3")), e(29188, oid("1.2.840.113549.1.12.1.5")),
		e(29189, oid("1.2.840.113549.1.12.1.6")), e(29250, oid("1.2.840.113549.1.5.13")),
		e(29265, oid("1.2.840.113549.1.5.3")), e(29266, SB_OID_PBKDF2),
	};

	/** MACs; the hash column is the hash the HMAC is built on. */
	private static final Entry[] MACS = {
		s(29441, SB_OID_RSA_HMACSHA1, 28929), s(29442, oid("1.2.840.113549.2.8"), 28935),
		s(29443, SB_OID_RSA_HMACSHA256, 28932), s(29444, oid("1.2.840.113549.2.10"), 28933),
		s(29445, oid("1.2.840.113549.2.11"), 28934), s(29446, oid("1.3.6.1.5.5.8.1.1"), 28930),
		s(29447, oid("1.3.6.1.5.5.8.1.4"), 28937), s(29463, oid("2.16.840.1.101.3.4.2.13"), 28943),
		s(29464, oid("2.16.840.1.101.3.4.2.14"), 28946), s(29465, oid("2.16.840.1.101.3.4.2.15"), 28944),
		s(29466, oid("2.16.840.1.101.3.4.2.16"), 28945), s(29467, null, 28947), s(29468, null, 28948),
		s(29469, null, 28949), s(29470, null, 28950), s(29471, null, 28951), s(29472, null, 28952),
		s(29473, null, 28953), s(29474, null, 28954),
	};

	/** Public-key algorithms of certificates (the key side). */
	private static final Entry[] PK = {
		e(0, SB_OID_RSAENCRYPTION), e(0, SB_OID_EA_RSA), e(4, SB_OID_DSA), e(4, SB_OID_DSA_ALT),
		e(6, SB_OID_DH), e(11, SB_OID_RSAPSS), e(12, SB_OID_RSAOAEP), e(21, SB_OID_EC_KEY),
		e(23, SB_OID_GOST_R3410_1994), e(24, SB_OID_GOST_R3410_2001), e(88, SB_OID_EDDSA_ED25519),
		e(89, SB_OID_EDDSA_ED448), e(90, SB_OID_EDDSA_ED25519_PH), e(91, SB_OID_EDDSA_ED448_PH),
		e(92, SB_OID_EDDSA_PUBLIC_KEY),
	};

	/** Signature algorithms of certificates with the hash each one signs. */
	private static final Entry[] SIGS = {
		s(0, SB_OID_RSAENCRYPTION, SB_ALGORITHM_UNKNOWN), s(1, SB_OID_MD2_RSAENCRYPTION, 28931), s(2, SB_OID_MD5_RSAENCRYPTION, 28930),
		s(3, SB_OID_SHA1_RSAENCRYPTION, 28929), s(3, SB_OID_SHA1_RSAENCRYPTION2, 28929),
		s(3, SB_OID_SHA1_RSA, 28929), s(7, SB_OID_SHA224_RSAENCRYPTION, 28935),
		s(8, SB_OID_SHA256_RSAENCRYPTION, 28932), s(9, SB_OID_SHA384_RSAENCRYPTION, 28933),
		s(10, SB_OID_SHA512_RSAENCRYPTION, 28934), s(11, SB_OID_RSAPSS, SB_ALGORITHM_UNKNOWN),
		s(13, SB_OID_RSASIGNATURE_RIPEMD160, 28937), s(13, SB_OID_RSASIGNATURE_RIPEMD160_ISO9796, 28937),
		s(48, SB_OID_SHA3_224_RSAENCRYPTION, 28943), s(49, SB_OID_SHA3_256_RSAENCRYPTION, 28946),
		s(50, SB_OID_SHA3_384_RSAENCRYPTION, 28944), s(51, SB_OID_SHA3_512_RSAENCRYPTION, 28945),
		s(48, SB_OID_SHA3_224_RSAENCRYPTION_INT, 28943), s(49, SB_OID_SHA3_256_RSAENCRYPTION_INT, 28946),
		s(50, SB_OID_SHA3_384_RSAENCRYPTION_INT, 28944), s(51, SB_OID_SHA3_512_RSAENCRYPTION_INT, 28945),
		s(62, SB_OID_BLAKE2S_128_RSAENCRYPTION_INT, 28947), s(63, SB_OID_BLAKE2S_160_RSAENCRYPTION_INT, 28948),
		s(64, SB_OID_BLAKE2S_224_RSAENCRYPTION_INT, 28949), s(65, SB_OID_BLAKE2S_256_RSAENCRYPTION_INT, 28950),
		s(66, SB_OID_BLAKE2B_160_RSAENCRYPTION_INT, 28951), s(67, SB_OID_BLAKE2B_256_RSAENCRYPTION_INT, 28952),
		s(68, SB_OID_BLAKE2B_384_RSAENCRYPTION_INT, 28953), s(69, SB_OID_BLAKE2B_512_RSAENCRYPTION_INT, 28954),
		s(5, SB_OID_DSA_SHA1, 28929), s(5, SB_OID_DSA_SHA1_ALT, 28929), s(34, SB_OID_DSA_SHA224, 28935),
		s(35, SB_OID_DSA_SHA256, 28932), s(60, SB_OID_DSA_SHA3_224, 28943), s(61, SB_OID_DSA_SHA3_256, 28946),
		s(60, SB_OID_DSA_SHA3_224_INT, 28943), s(61, SB_OID_DSA_SHA3_256_INT, 28946),
		s(86, SB_OID_DSA_BLAKE2S_224_INT, 28949), s(87, SB_OID_DSA_BLAKE2S_256_INT, 28950),
		s(15, SB_OID_ECDSA_SHA1, 28929), s(16, SB_OID_ECDSA_RECOMMENDED, SB_ALGORITHM_UNKNOWN),
		s(17, SB_OID_ECDSA_SHA224, 28935), s(18, SB_OID_ECDSA_SHA256, 28932),
		s(19, SB_OID_ECDSA_SHA384, 28933), s(20, SB_OID_ECDSA_SHA512, 28934),
		s(22, SB_OID_ECDSA_SPECIFIED, 28929), s(27, SB_OID_ECDSA_PLAIN_SHA1, 28929),
		s(28, SB_OID_ECDSA_PLAIN_SHA224, 28935), s(29, SB_OID_ECDSA_PLAIN_SHA256, 28932),
		s(30, SB_OID_ECDSA_PLAIN_SHA384, 28933), s(31, SB_OID_ECDSA_PLAIN_SHA512, 28934),
		s(52, SB_OID_ECDSA_SHA3_224, 28943), s(53, SB_OID_ECDSA_SHA3_256, 28946),
		s(54, SB_OID_ECDSA_SHA3_384, 28944), s(55, SB_OID_ECDSA_SHA3_512, 28945),
		s(52, SB_OID_ECDSA_SHA3_224_INT, 28943), s(53, SB_OID_ECDSA_SHA3_256_INT, 28946),
		s(54, SB_OID_ECDSA_SHA3_384_INT, 28944), s(55, SB_OID_ECDSA_SHA3_512_INT, 28945),
		s(70, SB_OID_ECDSA_BLAKE2S_128_INT, 28947), s(71, SB_OID_ECDSA_BLAKE2S_160_INT, 28948),
		s(72, SB_OID_ECDSA_BLAKE2S_224_INT, 28949), s(73, SB_OID_ECDSA_BLAKE2S_256_INT, 28950),
		s(74, SB_OID_ECDSA_BLAKE2B_160_INT, 28951), s(75, SB_OID_ECDSA_BLAKE2B_256_INT, 28952),
		s(76, SB_OID_ECDSA_BLAKE2B_384_INT, 28953), s(77, SB_OID_ECDSA_BLAKE2B_512_INT, 28954),
		s(14, null, SB_ALGORITHM_UNKNOWN),
		s(25, SB_OID_GOST_R3411_1994_WITH_GOST_R3410_1994, 28940),
		s(26, SB_OID_GOST_R3411_1994_WITH_GOST_R3410_2001, 28940),
		s(88, SB_OID_EDDSA_ED25519, 28934), s(89, SB_OID_EDDSA_ED448, 28956),
		s(90, SB_OID_EDDSA_ED25519_PH, 28934), s(91, SB_OID_EDDSA_ED448_PH, 28956),
		s(93, SB_OID_EDDSA_SIGNATURE, SB_ALGORITHM_UNKNOWN),
	};

	/** MGF1 (513, SHA-1 by default as in RFC 8017), then MGF1 over each of these hashes (514 up), as SBCryptoProvBuiltInPKI.isConsistentMGF pairs them. */
	private static final int MGF1 = 513;
	/**
	 * Position i pairs with constant MGF1 + 1 + i: SHA-1 at 0 is 514, SHA-256 at 2 is 516, and the
	 * last at 6 is 520.
	 */
	private static final int[] MGF1_HASHES = {28929, 28935, 28932, 28933, 28934, 28937, 28941};

	/**
	 * Treats a null constant as a null identifier, so find can skip such rows.
	 */
	private static byte[] data(TByteArrayConst c) {
		return c == null ? null : c.Data;
	}

	/**
	 * Linear search that returns the first matching row, so table order settles any identifier
	 * listed twice; a null or empty input never matches, and neither does a row whose identifier
	 * is empty.
	 */
	private static int find(Entry[] table, byte[] oid) {
		if (oid == null || oid.length == 0) {
			return SB_ALGORITHM_UNKNOWN;
		}
		for (Entry entry : table) {
			byte[] d = data(entry.oid);
			if (d != null && d.length != 0 && SBBufferUtils.compareContent(oid, d)) {
				return entry.alg;
			}
		}
		return SB_ALGORITHM_UNKNOWN;
	}

	/**
	 * First row of alg whose identifier constant is non-null. The MACS rows 29467–29474 and the
	 * SIGS row 14 are built with null and are never returned, while rows holding an empty
	 * identifier are.
	 */
	private static Entry row(Entry[] table, int alg) {
		for (Entry entry : table) {
			if (entry.alg == alg && entry.oid != null) {
				return entry;
			}
		}
		return null;
	}

	/**
	 * No row, or a row with an empty identifier, gives the empty array; otherwise a copy, so a
	 * caller writing into the result leaves the shared constant intact.
	 */
	private static byte[] oidOf(Entry[] table, int alg) {
		Entry entry = row(table, alg);
		return entry == null || entry.oid.Data.length == 0 ? SBUtils.emptyArray() : SBBufferUtils.cloneArray(entry.oid.Data);
	}

	/**
	 * Hash constants fill the open range between 28928 and 29184, so 28929 through 29183 count.
	 */
	public static boolean isHashAlgorithm(int alg) {
		return alg > 28928 && alg < 29184;
	}

	/**
	 * Block and stream ciphers are 28673–28927, plus the AEAD constants.
	 */
	public static boolean isSymmetricKeyAlgorithm(int alg) {
		return (alg > 28672 && alg < 28928) || isAEADAlgorithm(alg);
	}

	/**
	 * MACs are 29441–29695; the MACS rows use 29441 to 29474.
	 */
	public static boolean isMACAlgorithm(int alg) {
		return alg > 29440 && alg < 29696;
	}

	/**
	 * The crypto providers' public-key constants, 29697–29951; the certificate numbers 0–93 fall
	 * outside this range.
	 */
	public static boolean isPublicKeyAlgorithm(int alg) {
		return alg > 29696 && alg < 29952;
	}

	/**
	 * A closed range that matches the seven AEAD rows of CIPHERS.
	 */
	public static boolean isAEADAlgorithm(int alg) {
		return alg >= 29953 && alg <= 29959;
	}

	public static int getHashAlgorithmByOID(byte[] oid) {
		return find(HASHES, oid);
	}

	/**
	 * The first HASHES row of alg; an unknown constant and 28939 both give an empty array.
	 */
	public static byte[] getOIDByHashAlgorithm(int alg) {
		return oidOf(HASHES, alg);
	}

	/**
	 * rsaEncryption and 2.5.8.1.1 both map to 0, and the two DSA identifiers both map to 4.
	 */
	public static int getPKAlgorithmByOID(byte[] oid) {
		return find(PK, oid);
	}

	/**
	 * getOIDByPKAlgorithm(0) gives rsaEncryption, the first row of 0.
	 */
	public static byte[] getOIDByPKAlgorithm(int alg) {
		return oidOf(PK, alg);
	}

	/**
	 * rsaEncryption itself is also a SIGS row, mapped to 0.
	 */
	public static int getSigAlgorithmByOID(byte[] oid) {
		return find(SIGS, oid);
	}

	/** With G_UsePrivateSHA3OIDs set, the interim identifiers of the SHA-3 signatures are given. */
	public static byte[] getOIDBySigAlgorithm(int alg) {
		// With the flag set, the first row of alg whose identifier is non-empty and differs from
		// the first row's identifier is returned; when there is no such row, or the flag is clear,
		// oidOf gives the first row's identifier.
		if (G_UsePrivateSHA3OIDs) {
			for (Entry entry : SIGS) {
				if (entry.alg == alg && entry.oid != null && entry.oid.Data.length != 0
						&& entry.oid != row(SIGS, alg).oid) {
					return SBBufferUtils.cloneArray(entry.oid.Data);
				}
			}
		}
		return oidOf(SIGS, alg);
	}

	public static int getPBEAlgorithmByOID(byte[] oid) {
		return find(PBES, oid);
	}

	public static byte[] getOIDByPBEAlgorithm(int alg) {
		return oidOf(PBES, alg);
	}

	/**
	 * Any identifier the library knows: hashes, ciphers, password-based schemes, MACs, MGF1, then
	 * certificate public-key and signature algorithms. With useCryptoProvConstants the latter are
	 * given as the crypto providers' public-key constants (29697 up).
	 */
	public static int getAlgorithmByOID(byte[] oid, boolean useCryptoProvConstants) {
		// Tables are tried in order and the first hit wins; rsaEncryption, RSA-PSS and the EdDSA
		// identifiers sit in both PK and SIGS with equal numbers, so searching PK first changes no
		// result for them.
		int result = find(HASHES, oid);
		if (result == SB_ALGORITHM_UNKNOWN) {
			result = find(CIPHERS, oid);
		}
		if (result == SB_ALGORITHM_UNKNOWN) {
			result = find(PBES, oid);
		}
		if (result == SB_ALGORITHM_UNKNOWN) {
			result = find(MACS, oid);
		}
		// MGF1 lives in no table; a match gives plain MGF1, 513.
		if (result == SB_ALGORITHM_UNKNOWN && oid != null && oid.length != 0
				&& SBBufferUtils.compareContent(oid, SB_OID_MGF1.Data)) {
			result = MGF1;
		}
		if (result == SB_ALGORITHM_UNKNOWN) {
			result = find(PK, oid);
			if (result == SB_ALGORITHM_UNKNOWN) {
				result = find(SIGS, oid);
			}
			// Only certificate results are converted, since the hash, cipher, PBE, MAC and MGF1
			// constants are not certificate numbers: ecdsa-with-SHA256 gives 18, or 29702 with
			// useCryptoProvConstants.
			if (result != SB_ALGORITHM_UNKNOWN && useCryptoProvConstants) {
				result = normalizeAlgorithmConstant(result);
			}
		}
		return result;
	}

	public static byte[] getOIDByAlgorithm(int alg) {
		// All MGF1 constants, 513 and 514–520, share the single MGF1 identifier.
		if (alg >= MGF1 && alg <= MGF1 + MGF1_HASHES.length) {
			return SBBufferUtils.cloneArray(SB_OID_MGF1.Data);
		}
		// A constant that has a row but an empty identifier, such as 28939, returns empty here
		// rather than moving on to later tables.
		Entry[][] tables = {HASHES, CIPHERS, PBES, MACS};
		for (Entry[] table : tables) {
			if (row(table, alg) != null) {
				return oidOf(table, alg);
			}
		}
		// Certificate numbers go through PK, then SIGS, and last the provider constants, so 29701
		// gets the EC key identifier through getOIDByProviderPKAlgorithm.
		byte[] result = getOIDByPKAlgorithm(alg);
		if (result.length == 0) {
			result = getOIDBySigAlgorithm(alg);
		}
		return result.length == 0 ? getOIDByProviderPKAlgorithm(alg) : result;
	}

	/**
	 * Only hash constants have names; every other value, including 28939 and the hashes
	 * 28947–28956, gives an empty string.
	 */
	public static String getAlgorithmNameByAlgorithm(int alg) {
		switch (alg) {
			case 28929: return "SHA1";
			case 28930: return "MD5";
			case 28931: return "MD2";
			case 28932: return "SHA256";
			case 28933: return "SHA384";
			case 28934: return "SHA512";
			case 28935: return "SHA224";
			case 28937: return "RIPEMD160";
			case 28940: return "GOST R 34.11-94";
			case 28943: return "SHA3-224";
			case 28944: return "SHA3-384";
			case 28945: return "SHA3-512";
			case 28946: return "SHA3-256";
			default: return "";
		}
	}

	/**
	 * First SIGS row of sigAlg: 8 gives 28932, while 0 and 11 give SB_ALGORITHM_UNKNOWN because
	 * those rows name no hash; 14 also gives it, since its only row has a null identifier.
	 */
	public static int getHashAlgorithmBySigAlgorithm(int sigAlg) {
		Entry entry = row(SIGS, sigAlg);
		return entry == null ? SB_ALGORITHM_UNKNOWN : entry.hash;
	}

	/**
	 * First MACS row with that hash: 28932 gives 29443, and a hash outside the column, such as
	 * 28940, gives SB_ALGORITHM_UNKNOWN.
	 */
	public static int getHMACAlgorithmByHashAlgorithm(int hashAlg) {
		for (Entry entry : MACS) {
			if (entry.hash == hashAlg) {
				return entry.alg;
			}
		}
		return SB_ALGORITHM_UNKNOWN;
	}

	/**
	 * Looks up by MAC constant instead, so 29447 gives 28937.
	 */
	public static int getHashAlgorithmByHMACAlgorithm(int macAlg) {
		for (Entry entry : MACS) {
			if (entry.alg == macAlg) {
				return entry.hash;
			}
		}
		return SB_ALGORITHM_UNKNOWN;
	}

	/**
	 * The search starts at index 1, so SHA-1 and any unlisted hash give plain MGF1 (513); SHA-384
	 * at index 3 gives 513 + 1 + 3 = 517.
	 */
	public static int mgf1AlgorithmByHash(int hashAlg) {
		for (int i = 1; i < MGF1_HASHES.length; i++) {
			if (MGF1_HASHES[i] == hashAlg) {
				return MGF1 + 1 + i;
			}
		}
		return MGF1;
	}

	public static int hashAlgorithmByMGF1(int mgfAlg) {
		if (mgfAlg == MGF1 || mgfAlg == 0) { // 0: no MGF given, as for JWE RSA-OAEP
			return 28929;
		}
		// Constants 514–520 index MGF1_HASHES at mgfAlg − 514, so 517 gives 28933; anything else
		// gives SB_ALGORITHM_UNKNOWN.
		return mgfAlg > MGF1 && mgfAlg <= MGF1 + MGF1_HASHES.length ? MGF1_HASHES[mgfAlg - MGF1 - 1] : SB_ALGORITHM_UNKNOWN;
	}

	/**
	 * A certificate algorithm as the crypto providers' public-key constant: 29697 RSA, 29698 DSA,
	 * 29699 ElGamal, 29700 GOST 94, 29701 EC, 29702 ECDSA, 29703 DH, 29706 GOST 2001, 29707
	 * EdDSA. Other values come back as given.
	 */
	public static int normalizeAlgorithmConstant(int alg) {
		// Constants 29697 and up fall to the default and come back unchanged, so normalizing twice
		// gives the same result; 18 gives 29702 and 8 gives 29697.
		switch (alg) {
			// 33 joins the RSA family, although no table row uses it.
			case 0: case 1: case 2: case 3: case 7: case 8: case 9: case 10: case 11: case 12: case 13:
			case 33: case 48: case 49: case 50: case 51: case 62: case 63: case 64: case 65: case 66:
			case 67: case 68: case 69:
				return 29697;
			case 4: case 5: case 34: case 35: case 60: case 61: case 86: case 87:
				return 29698;
			// Row 14 in SIGS has a null identifier, so ElGamal exists here only as a family.
			case 14:
				return 29699;
			case 23: case 25:
				return 29700;
			case 21:
				return 29701;
			case 15: case 16: case 17: case 18: case 19: case 20: case 22: case 27: case 28: case 29:
			case 30: case 31: case 52: case 53: case 54: case 55: case 70: case 71: case 72: case 73:
			case 74: case 75: case 76: case 77:
				return 29702;
			case 6:
				return 29703;
			case 24: case 26:
				return 29706;
			// All EdDSA numbers 88–93 form the one family 29707, so
			// getCertAlgorithmFromNormalizedAlgorithms tells Ed25519 from Ed448 only by the hash:
			// 28934 picks 88 and 28956 picks 89.
			case 88: case 89: case 90: case 91: case 92: case 93:
				return 29707;
			default:
				return alg;
		}
	}

	/** The certificate signature algorithm of a public-key constant and a hash. */
	public static int getCertAlgorithmFromNormalizedAlgorithms(int pkAlg, int hashAlg) {
		// The key constant is normalized first, and EC (29701) is then folded into ECDSA (29702),
		// because every EC signature row in SIGS normalizes to 29702.
		int family = normalizeAlgorithmConstant(pkAlg);
		if (family == 29701) {
			family = 29702;
		}
		// SIGS order decides: the first row with the hash, a non-null identifier constant and the
		// same family wins, so the NIST SHA-3 rows beat their _INT twins, and rows 22, 13 and
		// 27–31 are never picked. (0, 28932) gives 8, (21, 28932) gives 18 and (4, 28929) gives 5.
		for (Entry entry : SIGS) {
			if (entry.hash == hashAlg && entry.oid != null && normalizeAlgorithmConstant(entry.alg) == family
					&& entry.alg != 22 && entry.alg != 13 && !(entry.alg >= 27 && entry.alg <= 31)) {
				return entry.alg;
			}
		}
		return SB_ALGORITHM_UNKNOWN;
	}

	/**
	 * baseAlg may be a certificate key or signature number or a provider constant; the second
	 * normalization inside is harmless because provider constants map to themselves.
	 */
	public static int getSigAlgorithmByHashAlgorithm(int baseAlg, int hashAlg) {
		return getCertAlgorithmFromNormalizedAlgorithms(normalizeAlgorithmConstant(baseAlg), hashAlg);
	}

	/** The key algorithm of a certificate signature algorithm (0 RSA, 4 DSA, 21 EC, ...). */
	public static int getKeyAlgorithmBySigAlgorithm(int sigAlg) {
		// Cases that the family alone would blur come first: RSA-PSS, OAEP and the EdDSA keys keep
		// their own numbers, prehash EdDSA 90 and 91 give 88 and 89, EdDSA signature 93 gives 92,
		// and GOST signatures 25 and 26 give keys 23 and 24.
		switch (sigAlg) {
			case 11: case 12:
				return sigAlg;
			case 88: case 89: case 92:
				return sigAlg;
			case 90:
				return 88;
			case 91:
				return 89;
			case 93:
				return 92;
			case 25:
				return 23;
			case 26:
				return 24;
		}
		// The rest go by family, which also accepts provider constants directly: 18 and 29702 both
		// give 21, and 8 and 29697 both give 0.
		switch (normalizeAlgorithmConstant(sigAlg)) {
			case 29697: return 0;
			case 29698: return 4;
			case 29699: return 14;
			case 29700: return 23;
			case 29701: case 29702: return 21;
			case 29703: return 6;
			case 29706: return 24;
			case 29707: return 92;
			default: return SB_ALGORITHM_UNKNOWN;
		}
	}

	/** The default signature algorithm made with a certificate key algorithm (SHA-256 where it applies). */
	public static int getSigAlgorithmByKeyAlgorithm(int keyAlg) {
		// RSA-PSS and the Ed25519 and Ed448 numbers serve as both key and signature, the generic
		// EdDSA key 92 signs as 93, and the GOST keys have fixed signatures.
		switch (keyAlg) {
			case 11: case 88: case 89: case 90: case 91:
				return keyAlg;
			case 92:
				return 93;
			case 23:
				return 25;
			case 24:
				return 26;
		}
		// Every other key takes its family's SHA-256 row: 0 gives 8, 4 gives 35 and 21 gives 18,
		// while a family with no such row, such as DH (6), gives SB_ALGORITHM_UNKNOWN.
		int result = getCertAlgorithmFromNormalizedAlgorithms(keyAlg, 28932);
		return result;
	}

	// --- KMIP/SAML part: the crypto providers' public-key constants (29697 RSA ... 29707 EdDSA) name
	// the key OIDs of their certificate algorithms, as a stored provider key records them.
	private static byte[] getOIDByProviderPKAlgorithm(int alg) {
		// 29701 normalizes to key 21 and so yields 1.2.840.10045.2.1. 29704 and 29705 have no key
		// number and give an empty array, as does 29707, whose key 92 has an empty identifier.
		return alg >= 29697 && alg <= 29707 ? getOIDByPKAlgorithm(getKeyAlgorithmBySigAlgorithm(alg)) : new byte[0];
	}
}
