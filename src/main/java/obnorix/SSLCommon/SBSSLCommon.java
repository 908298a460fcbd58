/*
 * Holds shared constants and lookup tables for the SSL/TLS code, and converts between alert
 * descriptions, one-byte alert values, numeric error codes, digest ids and curve ids. A static
 * initializer builds four parallel 242-entry tables that give, for one cipher suite index, its
 * encryption, key exchange, digest and signature algorithm. It then loads the FFDHE and key-share
 * group arrays and finally calls internalInitialize to fill the SingleKeys arrays. The converters
 * are plain switch lookups with a fallback value for anything unlisted, so paired converters only
 * invert each other on the values they list. readLengthPrefixedArray parses one big-endian
 * length-prefixed field from a byte buffer, and sslEnvironment lazily creates one shared
 * TElSSLEnvironment under the global lock.
 */
package obnorix.SSLCommon;

import java.util.Date;

import app.crypto.support.TextTransform;
import app.crypto.support.ArrayHelper;

import obnorix.Base.SBUtils;

/**
 * Every member is static and there is no instance state, so everything here is shared by all
 * callers and threads once the class is loaded.
 */
public final class SBSSLCommon {
	
	/**
	 * A value of 64 fits in a signed byte, so unlike ssloIntolerateHigherProtocolVersions it keeps
	 * its value when widened to int.
	 */
	public static final byte DTLS_WINDOW_SIZE = (byte)64;
	
	/**
	 * The single shared environment, null until the first sslEnvironment call creates it; it is
	 * package-private, so code in this package that reads the field directly sees null before that
	 * first call.
	 */
	static TElSSLEnvironment G_SSLEnvironment;
	
	/**
	 * Must equal the length of SB_KSP_SUPPORTED_GROUPS, which the static block allocates with 10
	 * entries and loads with a count of 10.
	 */
	static final byte SB_KSP_SUPPORTED_GROUP_COUNT = (byte)10;
	
	/**
	 * Must equal the length of each SB_TLS13_FFDHE_ array, all four of which the static block
	 * allocates with 5 entries.
	 */
	public static final byte SB_TLS13_FFDHE_GROUP_COUNT = (byte)5;
	
	/**
	 * The major/minor pairs follow the TLS record version encoding: major 3 is shared by every TLS
	 * version here and only the minor byte, 1 to 4, tells them apart; SB_VER_TLS1_MAJOR repeats
	 * the same major value.
	 */
	public static final byte SB_VER_TLS10_MAJOR = (byte)3;
	
	public static final byte SB_VER_TLS10_MINOR = (byte)1;
	
	public static final byte SB_VER_TLS11_MAJOR = (byte)3;
	
	public static final byte SB_VER_TLS11_MINOR = (byte)2;
	
	public static final byte SB_VER_TLS12_MAJOR = (byte)3;
	
	public static final byte SB_VER_TLS12_MINOR = (byte)3;
	
	public static final byte SB_VER_TLS13_MAJOR = (byte)3;
	
	public static final byte SB_VER_TLS13_MINOR = (byte)4;
	
	public static final byte SB_VER_TLS1_MAJOR = (byte)3;
	
	/**
	 * The S-prefixed strings are error message texts; the ones containing %d are format templates
	 * that need one integer argument.
	 */
	public static final String SInconsistentKeyShareExtensionConfiguration = "Inconsistent key share extension configuration";
	
	public static final String SIndexOutOfBounds = "Index out of bounds";
	
	public static final String SInternalError = "Internal error";
	
	/**
	 * Formatting with 250 gives "Invalid cipher suite index [250]"; valid indices for the cipher
	 * suite tables below run from 0 to 241.
	 */
	public static final String SInvalidCipherSuiteIndex = "Invalid cipher suite index [%d]";
	
	public static final String SInvalidCompressionAlgorithmIndex = "Invalid compression algorithm index [%d]";
	
	public static final String SInvalidDatagramSize = "Invalid datagram size";
	
	public static final String SInvalidHeartbeatMode = "Invalid heartbeat mode value";
	
	public static final String SInvalidObjectType = "Invalid object type";

	/**
	 * Held as a short because 17408 does not fit in a byte but is below the short maximum of
	 * 32767.
	 */
	public static final short SSLBufferSize = 17408;

	public static final String SRemoteDecryptionFailed = "Remote decryption failed";
	
	public static final String SRemoteSigningFailed = "Remote signing failed";
	
	public static final String SUnsupportedPSKHashAlgorithm = "Unsupported PSK hash algorithm";
	
	/**
	 * The message text states the rule for the remote signing certificate index: only -1 or 0 is
	 * accepted.
	 */
	public static final String SUnsupportedRSPCertIndex = "Certificate index in remote signing params can only be set to -1 (remote signing off) or 0 (remote signing on)";
	
	/**
	 * The sslo constants are distinct single bits (1, 2, 4 and so on up to 512), so options
	 * combine with bitwise OR into one mask and are tested with AND; the two above 128 are shorts
	 * because they do not fit in a byte.
	 */
	public static final byte ssloAcceptTrustedSRPPrimesOnly = (byte)32;
	
	public static final byte ssloAutoAddServerNameExtension = (byte)16;
	
	public static final byte ssloDisableKexLengthAlignment = (byte)4;
	
	public static final byte ssloDisableSignatureAlgorithmsExtension = (byte)64;
	
	public static final byte ssloExpectShutdownMessage = (byte)1;
	
	public static final byte ssloForceUseOfClientCertHashAlg = (byte)8;
	
	/**
	 * (byte)128 is stored as -128, so widening it to int gives 0xFFFFFF80 unless it is masked with
	 * 0xFF; unmasked, ORing it into an int mask would also set the bits of
	 * ssloStickToPrefCertHashAlg and ssloNoImplicitTLS12Fallback.
	 */
	public static final byte ssloIntolerateHigherProtocolVersions = (byte)128;
	
	public static final short ssloNoImplicitTLS12Fallback = 512;
	
	public static final byte ssloOpenSSLDTLSWorkaround = (byte)2;

	public static final short ssloStickToPrefCertHashAlg = 256;
	
	/**
	 * The SSL_IT codes 0 to 3 are distinct single-byte type codes; they are package-private, so
	 * only this package uses them.
	 */
	static final byte SSL_IT_CERTHASH = (byte)3;
	
	static final byte SSL_IT_KEYHASH = (byte)1;
	
	static final byte SSL_IT_PREAGREED = (byte)0;
	
	static final byte SSL_IT_RDN = (byte)2;
	
	/**
	 * As the names give, the SSL_MFL codes run 1 to 4 for sizes 512, 1024, 2048 and 4096, so code
	 * 1 is the smallest size and each step up doubles it.
	 */
	static final byte SSL_MFL_1024 = (byte)2;
	
	static final byte SSL_MFL_2048 = (byte)3;
	
	static final byte SSL_MFL_4096 = (byte)4;
	
	static final byte SSL_MFL_512 = (byte)1;
	
	/**
	 * The name type codes are raw byte values, with hostname at 0 and username at 6; the gap
	 * between them is part of the values.
	 */
	static final byte SSL_NAMETYPE_HOSTNAME = (byte)0;
	
	static final byte SSL_NAMETYPE_USERNAME = (byte)6;
	
	/**
	 * Nine byte arrays that internalInitialize fills and internalFinalize resets to empty arrays;
	 * for i from 1 to 8, slot i is built from a string of i+1 letters.
	 */
	public static byte[][] SingleKeys;

	/**
	 * Three-entry counterpart of SingleKeys; its slots are built from the same expressions as
	 * SingleKeys slots 0 to 2.
	 */
	public static byte[][] SingleKeys3;

	/**
	 * The four SSLCipherSuite tables are parallel: the same index in each describes one cipher
	 * suite, and all four have 242 entries, so an index outside 0 to 241 makes the lookup throw
	 * ArrayIndexOutOfBoundsException.
	 */
	public static TSBEncryptAlgorithm[] SSLCipherSuiteEncryptionAlgorithms;

	public static TSBKeyExchangeAlgorithm[] SSLCipherSuiteKeyExchangeAlgorithms;

	public static TSBDigestAlgorithm[] SSLCipherSuiteDigestAlgorithms;

	public static TSBSignatureAlgorithm[] SSLCipherSuiteSignatureAlgorithms;

	/**
	 * The four FFDHE arrays are parallel by group position 0 to 4, matching
	 * SB_TLS13_FFDHE_GROUP_COUNT.
	 */
	public static int[] SB_TLS13_FFDHE_GROUP_BITS;

	public static int[] SB_TLS13_FFDHE_GROUP_CONSTS;

	public static String[] SB_TLS13_FFDHE_PRIMES;

	public static byte[] SB_TLS13_FFDHE_GENERATORS;

	/**
	 * Holds SB_KSP_SUPPORTED_GROUP_COUNT group ids once the static block has loaded it.
	 */
	static int[] SB_KSP_SUPPORTED_GROUPS;

	static {
		// initByteArrays prepares the newly allocated array; internalInitialize overwrites each
		// slot at the end of this block.
		SingleKeys = new byte[9][];
		ArrayHelper.initByteArrays(SingleKeys, 0);
		SingleKeys3 = new byte[3][];
		ArrayHelper.initByteArrays(SingleKeys3, 0);
		// Each table is first filled with a default value, so no slot reads as null; the explicit
		// assignments below then write every index from 0 to 241 in each of the four tables.
		SSLCipherSuiteEncryptionAlgorithms = new TSBEncryptAlgorithm[242];
		ArrayHelper.fill(SSLCipherSuiteEncryptionAlgorithms, 0, TSBEncryptAlgorithm.eaNULL);
		SSLCipherSuiteKeyExchangeAlgorithms = new TSBKeyExchangeAlgorithm[242];
		ArrayHelper.fill(SSLCipherSuiteKeyExchangeAlgorithms, 0, TSBKeyExchangeAlgorithm.kaNULL);
		SSLCipherSuiteDigestAlgorithms = new TSBDigestAlgorithm[242];
		ArrayHelper.fill(SSLCipherSuiteDigestAlgorithms, 0, TSBDigestAlgorithm.daNULL);
		SSLCipherSuiteSignatureAlgorithms = new TSBSignatureAlgorithm[242];
		// The signature default is saAnonymous, but the assignments below set entries 0 to 2 and
		// 237 to 241 to saNull and the anonymous and PSK entries to saAnonymous, so readers of
		// this table meet two different "no signature" values.
		ArrayHelper.fill(SSLCipherSuiteSignatureAlgorithms, 0, TSBSignatureAlgorithm.saAnonymous);
		// These lengths must match the counts later passed to loadInts and loadBytes: 5 for the
		// FFDHE arrays and 10 for the group list.
		SB_TLS13_FFDHE_GROUP_BITS = new int[5];
		SB_TLS13_FFDHE_GROUP_CONSTS = new int[5];
		SB_TLS13_FFDHE_PRIMES = new String[5];
		ArrayHelper.initStrings(SB_TLS13_FFDHE_PRIMES, 0);
		SB_TLS13_FFDHE_GENERATORS = new byte[5];
		SB_KSP_SUPPORTED_GROUPS = new int[10];
		// Entries 0 to 2 carry no cipher (eaNULL) and differ only in key exchange and digest; for
		// example, index 1 is kaRSA with daMD5 and index 2 is kaRSA with daSHA.
		SSLCipherSuiteEncryptionAlgorithms[0] = TSBEncryptAlgorithm.eaNULL;
		SSLCipherSuiteEncryptionAlgorithms[1] = TSBEncryptAlgorithm.eaNULL;
		SSLCipherSuiteEncryptionAlgorithms[2] = TSBEncryptAlgorithm.eaNULL;
		// Entries 3 to 13 all use kaRSA with saRSA while the cipher changes; for the older ciphers
		// the digest table alternates daMD5 and daSHA, so index 3 is RC4 with MD5 and index 4 is
		// RC4 with SHA.
		SSLCipherSuiteEncryptionAlgorithms[3] = TSBEncryptAlgorithm.eaRC4;
		SSLCipherSuiteEncryptionAlgorithms[4] = TSBEncryptAlgorithm.eaRC4;
		SSLCipherSuiteEncryptionAlgorithms[5] = TSBEncryptAlgorithm.eaRC2;
		SSLCipherSuiteEncryptionAlgorithms[6] = TSBEncryptAlgorithm.eaIDEA;
		SSLCipherSuiteEncryptionAlgorithms[7] = TSBEncryptAlgorithm.eaIDEA;
		SSLCipherSuiteEncryptionAlgorithms[8] = TSBEncryptAlgorithm.eaDES;
		SSLCipherSuiteEncryptionAlgorithms[9] = TSBEncryptAlgorithm.eaDES;
		SSLCipherSuiteEncryptionAlgorithms[10] = TSBEncryptAlgorithm.ea3DES;
		SSLCipherSuiteEncryptionAlgorithms[11] = TSBEncryptAlgorithm.ea3DES;
		SSLCipherSuiteEncryptionAlgorithms[12] = TSBEncryptAlgorithm.eaAES128;
		SSLCipherSuiteEncryptionAlgorithms[13] = TSBEncryptAlgorithm.eaAES256;
		// Entries 14 to 29 form four blocks with the same cipher order DES, 3DES, AES128, AES256;
		// the blocks at 14 and 18 use kaDH and those at 22 and 26 use kaDHE, and the signature
		// alternates saDSA and saRSA from block to block.
		SSLCipherSuiteEncryptionAlgorithms[14] = TSBEncryptAlgorithm.eaDES;
		SSLCipherSuiteEncryptionAlgorithms[15] = TSBEncryptAlgorithm.ea3DES;
		SSLCipherSuiteEncryptionAlgorithms[16] = TSBEncryptAlgorithm.eaAES128;
		SSLCipherSuiteEncryptionAlgorithms[17] = TSBEncryptAlgorithm.eaAES256;
		SSLCipherSuiteEncryptionAlgorithms[18] = TSBEncryptAlgorithm.eaDES;
		SSLCipherSuiteEncryptionAlgorithms[19] = TSBEncryptAlgorithm.ea3DES;
		SSLCipherSuiteEncryptionAlgorithms[20] = TSBEncryptAlgorithm.eaAES128;
		SSLCipherSuiteEncryptionAlgorithms[21] = TSBEncryptAlgorithm.eaAES256;
		SSLCipherSuiteEncryptionAlgorithms[22] = TSBEncryptAlgorithm.eaDES;
		SSLCipherSuiteEncryptionAlgorithms[23] = TSBEncryptAlgorithm.ea3DES;
		SSLCipherSuiteEncryptionAlgorithms[24] = TSBEncryptAlgorithm.eaAES128;
		SSLCipherSuiteEncryptionAlgorithms[25] = TSBEncryptAlgorithm.eaAES256;
		SSLCipherSuiteEncryptionAlgorithms[26] = TSBEncryptAlgorithm.eaDES;
		SSLCipherSuiteEncryptionAlgorithms[27] = TSBEncryptAlgorithm.ea3DES;
		SSLCipherSuiteEncryptionAlgorithms[28] = TSBEncryptAlgorithm.eaAES128;
		SSLCipherSuiteEncryptionAlgorithms[29] = TSBEncryptAlgorithm.eaAES256;
		// Entries 30 to 34 pair kaDHanon with saAnonymous, starting with RC4 and MD5 at 30 and
		// then DES, 3DES, AES128 and AES256 with SHA.
		SSLCipherSuiteEncryptionAlgorithms[30] = TSBEncryptAlgorithm.eaRC4;
		SSLCipherSuiteEncryptionAlgorithms[31] = TSBEncryptAlgorithm.eaDES;
		SSLCipherSuiteEncryptionAlgorithms[32] = TSBEncryptAlgorithm.ea3DES;
		SSLCipherSuiteEncryptionAlgorithms[33] = TSBEncryptAlgorithm.eaAES128;
		SSLCipherSuiteEncryptionAlgorithms[34] = TSBEncryptAlgorithm.eaAES256;
		// Entries 35 to 43 hold RC2, RC4 and single-DES variants across kaRSA, kaDH, kaDHE and
		// kaDHanon; indices 35, 36 and 42 take daMD5 and the rest take daSHA.
		SSLCipherSuiteEncryptionAlgorithms[35] = TSBEncryptAlgorithm.eaRC2;
		SSLCipherSuiteEncryptionAlgorithms[36] = TSBEncryptAlgorithm.eaRC4;
		SSLCipherSuiteEncryptionAlgorithms[37] = TSBEncryptAlgorithm.eaDES;
		SSLCipherSuiteEncryptionAlgorithms[38] = TSBEncryptAlgorithm.eaDES;
		SSLCipherSuiteEncryptionAlgorithms[39] = TSBEncryptAlgorithm.eaDES;
		SSLCipherSuiteEncryptionAlgorithms[40] = TSBEncryptAlgorithm.eaDES;
		SSLCipherSuiteEncryptionAlgorithms[41] = TSBEncryptAlgorithm.eaDES;
		SSLCipherSuiteEncryptionAlgorithms[42] = TSBEncryptAlgorithm.eaRC4;
		SSLCipherSuiteEncryptionAlgorithms[43] = TSBEncryptAlgorithm.eaDES;
		// Entries 44 to 55 are six Camellia128 entries then six Camellia256 entries; each run of
		// six uses kaRSA, kaDH, kaDH, kaDHE, kaDHE, kaDHanon with daSHA, and signatures saRSA,
		// saDSA, saRSA, saDSA, saRSA, saAnonymous.
		SSLCipherSuiteEncryptionAlgorithms[44] = TSBEncryptAlgorithm.eaCamellia128;
		SSLCipherSuiteEncryptionAlgorithms[45] = TSBEncryptAlgorithm.eaCamellia128;
		SSLCipherSuiteEncryptionAlgorithms[46] = TSBEncryptAlgorithm.eaCamellia128;
		SSLCipherSuiteEncryptionAlgorithms[47] = TSBEncryptAlgorithm.eaCamellia128;
		SSLCipherSuiteEncryptionAlgorithms[48] = TSBEncryptAlgorithm.eaCamellia128;
		SSLCipherSuiteEncryptionAlgorithms[49] = TSBEncryptAlgorithm.eaCamellia128;
		SSLCipherSuiteEncryptionAlgorithms[50] = TSBEncryptAlgorithm.eaCamellia256;
		SSLCipherSuiteEncryptionAlgorithms[51] = TSBEncryptAlgorithm.eaCamellia256;
		SSLCipherSuiteEncryptionAlgorithms[52] = TSBEncryptAlgorithm.eaCamellia256;
		SSLCipherSuiteEncryptionAlgorithms[53] = TSBEncryptAlgorithm.eaCamellia256;
		SSLCipherSuiteEncryptionAlgorithms[54] = TSBEncryptAlgorithm.eaCamellia256;
		SSLCipherSuiteEncryptionAlgorithms[55] = TSBEncryptAlgorithm.eaCamellia256;
		// Entries 56 to 67 repeat RC4, 3DES, AES128, AES256 for kaPSK (56 to 59), kaDHEPSK (60 to
		// 63) and kaRSAPSK (64 to 67), all with daSHA and saAnonymous.
		SSLCipherSuiteEncryptionAlgorithms[56] = TSBEncryptAlgorithm.eaRC4;
		SSLCipherSuiteEncryptionAlgorithms[57] = TSBEncryptAlgorithm.ea3DES;
		SSLCipherSuiteEncryptionAlgorithms[58] = TSBEncryptAlgorithm.eaAES128;
		SSLCipherSuiteEncryptionAlgorithms[59] = TSBEncryptAlgorithm.eaAES256;
		SSLCipherSuiteEncryptionAlgorithms[60] = TSBEncryptAlgorithm.eaRC4;
		SSLCipherSuiteEncryptionAlgorithms[61] = TSBEncryptAlgorithm.ea3DES;
		SSLCipherSuiteEncryptionAlgorithms[62] = TSBEncryptAlgorithm.eaAES128;
		SSLCipherSuiteEncryptionAlgorithms[63] = TSBEncryptAlgorithm.eaAES256;
		SSLCipherSuiteEncryptionAlgorithms[64] = TSBEncryptAlgorithm.eaRC4;
		SSLCipherSuiteEncryptionAlgorithms[65] = TSBEncryptAlgorithm.ea3DES;
		SSLCipherSuiteEncryptionAlgorithms[66] = TSBEncryptAlgorithm.eaAES128;
		SSLCipherSuiteEncryptionAlgorithms[67] = TSBEncryptAlgorithm.eaAES256;
		// Entries 68 to 73 use eaSeed with the same key exchange and signature pattern as the
		// Camellia entries at 44 to 49.
		SSLCipherSuiteEncryptionAlgorithms[68] = TSBEncryptAlgorithm.eaSeed;
		SSLCipherSuiteEncryptionAlgorithms[69] = TSBEncryptAlgorithm.eaSeed;
		SSLCipherSuiteEncryptionAlgorithms[70] = TSBEncryptAlgorithm.eaSeed;
		SSLCipherSuiteEncryptionAlgorithms[71] = TSBEncryptAlgorithm.eaSeed;
		SSLCipherSuiteEncryptionAlgorithms[72] = TSBEncryptAlgorithm.eaSeed;
		SSLCipherSuiteEncryptionAlgorithms[73] = TSBEncryptAlgorithm.eaSeed;
		// Entries 74 to 82 all use kaSRP: three ciphers (3DES, AES128, AES256), each with
		// signatures saAnonymous, saRSA and saDSA in that order.
		SSLCipherSuiteEncryptionAlgorithms[74] = TSBEncryptAlgorithm.ea3DES;
		SSLCipherSuiteEncryptionAlgorithms[75] = TSBEncryptAlgorithm.ea3DES;
		SSLCipherSuiteEncryptionAlgorithms[76] = TSBEncryptAlgorithm.ea3DES;
		SSLCipherSuiteEncryptionAlgorithms[77] = TSBEncryptAlgorithm.eaAES128;
		SSLCipherSuiteEncryptionAlgorithms[78] = TSBEncryptAlgorithm.eaAES128;
		SSLCipherSuiteEncryptionAlgorithms[79] = TSBEncryptAlgorithm.eaAES128;
		SSLCipherSuiteEncryptionAlgorithms[80] = TSBEncryptAlgorithm.eaAES256;
		SSLCipherSuiteEncryptionAlgorithms[81] = TSBEncryptAlgorithm.eaAES256;
		SSLCipherSuiteEncryptionAlgorithms[82] = TSBEncryptAlgorithm.eaAES256;
		// Entries 83 to 107 are five groups of the ciphers NULL, RC4, 3DES, AES128, AES256, one
		// group each for kaECDH_ECDSA, kaECDHE_ECDSA, kaECDH_RSA, kaECDHE_RSA and kaECDH_anon, all
		// with daSHA; for example, index 100 reads ea3DES, kaECDHE_RSA, daSHA, saRSA.
		SSLCipherSuiteEncryptionAlgorithms[83] = TSBEncryptAlgorithm.eaNULL;
		SSLCipherSuiteEncryptionAlgorithms[84] = TSBEncryptAlgorithm.eaRC4;
		SSLCipherSuiteEncryptionAlgorithms[85] = TSBEncryptAlgorithm.ea3DES;
		SSLCipherSuiteEncryptionAlgorithms[86] = TSBEncryptAlgorithm.eaAES128;
		SSLCipherSuiteEncryptionAlgorithms[87] = TSBEncryptAlgorithm.eaAES256;
		SSLCipherSuiteEncryptionAlgorithms[88] = TSBEncryptAlgorithm.eaNULL;
		SSLCipherSuiteEncryptionAlgorithms[89] = TSBEncryptAlgorithm.eaRC4;
		SSLCipherSuiteEncryptionAlgorithms[90] = TSBEncryptAlgorithm.ea3DES;
		SSLCipherSuiteEncryptionAlgorithms[91] = TSBEncryptAlgorithm.eaAES128;
		SSLCipherSuiteEncryptionAlgorithms[92] = TSBEncryptAlgorithm.eaAES256;
		SSLCipherSuiteEncryptionAlgorithms[93] = TSBEncryptAlgorithm.eaNULL;
		SSLCipherSuiteEncryptionAlgorithms[94] = TSBEncryptAlgorithm.eaRC4;
		SSLCipherSuiteEncryptionAlgorithms[95] = TSBEncryptAlgorithm.ea3DES;
		SSLCipherSuiteEncryptionAlgorithms[96] = TSBEncryptAlgorithm.eaAES128;
		SSLCipherSuiteEncryptionAlgorithms[97] = TSBEncryptAlgorithm.eaAES256;
		SSLCipherSuiteEncryptionAlgorithms[98] = TSBEncryptAlgorithm.eaNULL;
		SSLCipherSuiteEncryptionAlgorithms[99] = TSBEncryptAlgorithm.eaRC4;
		SSLCipherSuiteEncryptionAlgorithms[100] = TSBEncryptAlgorithm.ea3DES;
		SSLCipherSuiteEncryptionAlgorithms[101] = TSBEncryptAlgorithm.eaAES128;
		SSLCipherSuiteEncryptionAlgorithms[102] = TSBEncryptAlgorithm.eaAES256;
		SSLCipherSuiteEncryptionAlgorithms[103] = TSBEncryptAlgorithm.eaNULL;
		SSLCipherSuiteEncryptionAlgorithms[104] = TSBEncryptAlgorithm.eaRC4;
		SSLCipherSuiteEncryptionAlgorithms[105] = TSBEncryptAlgorithm.ea3DES;
		SSLCipherSuiteEncryptionAlgorithms[106] = TSBEncryptAlgorithm.eaAES128;
		SSLCipherSuiteEncryptionAlgorithms[107] = TSBEncryptAlgorithm.eaAES256;
		// From index 108 the digest table switches to daSHA256 and later daSHA384; entries 108 to
		// 120 are eaNULL, AES128 or AES256 over kaRSA, kaDH, kaDHE and kaDHanon.
		SSLCipherSuiteEncryptionAlgorithms[108] = TSBEncryptAlgorithm.eaNULL;
		SSLCipherSuiteEncryptionAlgorithms[109] = TSBEncryptAlgorithm.eaAES128;
		SSLCipherSuiteEncryptionAlgorithms[110] = TSBEncryptAlgorithm.eaAES256;
		SSLCipherSuiteEncryptionAlgorithms[111] = TSBEncryptAlgorithm.eaAES128;
		SSLCipherSuiteEncryptionAlgorithms[112] = TSBEncryptAlgorithm.eaAES256;
		SSLCipherSuiteEncryptionAlgorithms[113] = TSBEncryptAlgorithm.eaAES128;
		SSLCipherSuiteEncryptionAlgorithms[114] = TSBEncryptAlgorithm.eaAES128;
		SSLCipherSuiteEncryptionAlgorithms[115] = TSBEncryptAlgorithm.eaAES256;
		SSLCipherSuiteEncryptionAlgorithms[116] = TSBEncryptAlgorithm.eaAES256;
		SSLCipherSuiteEncryptionAlgorithms[117] = TSBEncryptAlgorithm.eaAES256;
		SSLCipherSuiteEncryptionAlgorithms[118] = TSBEncryptAlgorithm.eaAES256;
		SSLCipherSuiteEncryptionAlgorithms[119] = TSBEncryptAlgorithm.eaAES128;
		SSLCipherSuiteEncryptionAlgorithms[120] = TSBEncryptAlgorithm.eaAES256;
		// Entries 121 to 132 alternate eaAES128GCM and eaAES256GCM, and the digest table pairs
		// them with daSHA256 and daSHA384 in step; for example, index 122 is eaAES256GCM, kaRSA,
		// daSHA384, saRSA.
		SSLCipherSuiteEncryptionAlgorithms[121] = TSBEncryptAlgorithm.eaAES128GCM;
		SSLCipherSuiteEncryptionAlgorithms[122] = TSBEncryptAlgorithm.eaAES256GCM;
		SSLCipherSuiteEncryptionAlgorithms[123] = TSBEncryptAlgorithm.eaAES128GCM;
		SSLCipherSuiteEncryptionAlgorithms[124] = TSBEncryptAlgorithm.eaAES256GCM;
		SSLCipherSuiteEncryptionAlgorithms[125] = TSBEncryptAlgorithm.eaAES128GCM;
		SSLCipherSuiteEncryptionAlgorithms[126] = TSBEncryptAlgorithm.eaAES256GCM;
		SSLCipherSuiteEncryptionAlgorithms[127] = TSBEncryptAlgorithm.eaAES128GCM;
		SSLCipherSuiteEncryptionAlgorithms[128] = TSBEncryptAlgorithm.eaAES256GCM;
		SSLCipherSuiteEncryptionAlgorithms[129] = TSBEncryptAlgorithm.eaAES128GCM;
		SSLCipherSuiteEncryptionAlgorithms[130] = TSBEncryptAlgorithm.eaAES256GCM;
		SSLCipherSuiteEncryptionAlgorithms[131] = TSBEncryptAlgorithm.eaAES128GCM;
		SSLCipherSuiteEncryptionAlgorithms[132] = TSBEncryptAlgorithm.eaAES256GCM;
		// Entries 133 to 148 cover the elliptic-curve exchanges: 133 to 140 with AES128/AES256 and
		// 141 to 148 with the GCM ciphers, two entries each in the order kaECDHE_ECDSA,
		// kaECDH_ECDSA, kaECDHE_RSA, kaECDH_RSA, with digests alternating SHA256 and SHA384.
		SSLCipherSuiteEncryptionAlgorithms[133] = TSBEncryptAlgorithm.eaAES128;
		SSLCipherSuiteEncryptionAlgorithms[134] = TSBEncryptAlgorithm.eaAES256;
		SSLCipherSuiteEncryptionAlgorithms[135] = TSBEncryptAlgorithm.eaAES128;
		SSLCipherSuiteEncryptionAlgorithms[136] = TSBEncryptAlgorithm.eaAES256;
		SSLCipherSuiteEncryptionAlgorithms[137] = TSBEncryptAlgorithm.eaAES128;
		SSLCipherSuiteEncryptionAlgorithms[138] = TSBEncryptAlgorithm.eaAES256;
		SSLCipherSuiteEncryptionAlgorithms[139] = TSBEncryptAlgorithm.eaAES128;
		SSLCipherSuiteEncryptionAlgorithms[140] = TSBEncryptAlgorithm.eaAES256;
		SSLCipherSuiteEncryptionAlgorithms[141] = TSBEncryptAlgorithm.eaAES128GCM;
		SSLCipherSuiteEncryptionAlgorithms[142] = TSBEncryptAlgorithm.eaAES256GCM;
		SSLCipherSuiteEncryptionAlgorithms[143] = TSBEncryptAlgorithm.eaAES128GCM;
		SSLCipherSuiteEncryptionAlgorithms[144] = TSBEncryptAlgorithm.eaAES256GCM;
		SSLCipherSuiteEncryptionAlgorithms[145] = TSBEncryptAlgorithm.eaAES128GCM;
		SSLCipherSuiteEncryptionAlgorithms[146] = TSBEncryptAlgorithm.eaAES256GCM;
		SSLCipherSuiteEncryptionAlgorithms[147] = TSBEncryptAlgorithm.eaAES128GCM;
		SSLCipherSuiteEncryptionAlgorithms[148] = TSBEncryptAlgorithm.eaAES256GCM;
		// Entries 149 to 154 give the GCM ciphers to kaPSK, kaDHEPSK and kaRSAPSK, two each, all
		// with saAnonymous.
		SSLCipherSuiteEncryptionAlgorithms[149] = TSBEncryptAlgorithm.eaAES128GCM;
		SSLCipherSuiteEncryptionAlgorithms[150] = TSBEncryptAlgorithm.eaAES256GCM;
		SSLCipherSuiteEncryptionAlgorithms[151] = TSBEncryptAlgorithm.eaAES128GCM;
		SSLCipherSuiteEncryptionAlgorithms[152] = TSBEncryptAlgorithm.eaAES256GCM;
		SSLCipherSuiteEncryptionAlgorithms[153] = TSBEncryptAlgorithm.eaAES128GCM;
		SSLCipherSuiteEncryptionAlgorithms[154] = TSBEncryptAlgorithm.eaAES256GCM;
		// Entries 155 to 166 cycle AES128, AES256, NULL, NULL over kaPSK, kaDHEPSK and kaRSAPSK;
		// the digest alternates SHA256 and SHA384, so each eaNULL pair differs only in its digest.
		SSLCipherSuiteEncryptionAlgorithms[155] = TSBEncryptAlgorithm.eaAES128;
		SSLCipherSuiteEncryptionAlgorithms[156] = TSBEncryptAlgorithm.eaAES256;
		SSLCipherSuiteEncryptionAlgorithms[157] = TSBEncryptAlgorithm.eaNULL;
		SSLCipherSuiteEncryptionAlgorithms[158] = TSBEncryptAlgorithm.eaNULL;
		SSLCipherSuiteEncryptionAlgorithms[159] = TSBEncryptAlgorithm.eaAES128;
		SSLCipherSuiteEncryptionAlgorithms[160] = TSBEncryptAlgorithm.eaAES256;
		SSLCipherSuiteEncryptionAlgorithms[161] = TSBEncryptAlgorithm.eaNULL;
		SSLCipherSuiteEncryptionAlgorithms[162] = TSBEncryptAlgorithm.eaNULL;
		SSLCipherSuiteEncryptionAlgorithms[163] = TSBEncryptAlgorithm.eaAES128;
		SSLCipherSuiteEncryptionAlgorithms[164] = TSBEncryptAlgorithm.eaAES256;
		SSLCipherSuiteEncryptionAlgorithms[165] = TSBEncryptAlgorithm.eaNULL;
		SSLCipherSuiteEncryptionAlgorithms[166] = TSBEncryptAlgorithm.eaNULL;
		// Entries 167 to 178 repeat the Camellia layout of 44 to 55 in key exchange and signature,
		// but every digest is daSHA256.
		SSLCipherSuiteEncryptionAlgorithms[167] = TSBEncryptAlgorithm.eaCamellia128;
		SSLCipherSuiteEncryptionAlgorithms[168] = TSBEncryptAlgorithm.eaCamellia128;
		SSLCipherSuiteEncryptionAlgorithms[169] = TSBEncryptAlgorithm.eaCamellia128;
		SSLCipherSuiteEncryptionAlgorithms[170] = TSBEncryptAlgorithm.eaCamellia128;
		SSLCipherSuiteEncryptionAlgorithms[171] = TSBEncryptAlgorithm.eaCamellia128;
		SSLCipherSuiteEncryptionAlgorithms[172] = TSBEncryptAlgorithm.eaCamellia128;
		SSLCipherSuiteEncryptionAlgorithms[173] = TSBEncryptAlgorithm.eaCamellia256;
		SSLCipherSuiteEncryptionAlgorithms[174] = TSBEncryptAlgorithm.eaCamellia256;
		SSLCipherSuiteEncryptionAlgorithms[175] = TSBEncryptAlgorithm.eaCamellia256;
		SSLCipherSuiteEncryptionAlgorithms[176] = TSBEncryptAlgorithm.eaCamellia256;
		SSLCipherSuiteEncryptionAlgorithms[177] = TSBEncryptAlgorithm.eaCamellia256;
		SSLCipherSuiteEncryptionAlgorithms[178] = TSBEncryptAlgorithm.eaCamellia256;
		// Entries 179 to 186 put Camellia over the four elliptic-curve exchanges, two per
		// exchange, with daSHA256 for the 128-bit entry and daSHA384 for the 256-bit one.
		SSLCipherSuiteEncryptionAlgorithms[179] = TSBEncryptAlgorithm.eaCamellia128;
		SSLCipherSuiteEncryptionAlgorithms[180] = TSBEncryptAlgorithm.eaCamellia256;
		SSLCipherSuiteEncryptionAlgorithms[181] = TSBEncryptAlgorithm.eaCamellia128;
		// Index 183 is written before 182; each line writes a distinct index, so the order has no
		// effect on the resulting table.
		SSLCipherSuiteEncryptionAlgorithms[183] = TSBEncryptAlgorithm.eaCamellia128;
		SSLCipherSuiteEncryptionAlgorithms[182] = TSBEncryptAlgorithm.eaCamellia256;
		SSLCipherSuiteEncryptionAlgorithms[184] = TSBEncryptAlgorithm.eaCamellia256;
		SSLCipherSuiteEncryptionAlgorithms[185] = TSBEncryptAlgorithm.eaCamellia128;
		SSLCipherSuiteEncryptionAlgorithms[186] = TSBEncryptAlgorithm.eaCamellia256;
		// Entries 187 to 212 alternate Camellia128GCM and Camellia256GCM, with daSHA256 and
		// daSHA384 in step, across RSA, DHE, DH, anonymous DH, elliptic-curve and PSK key
		// exchanges.
		SSLCipherSuiteEncryptionAlgorithms[187] = TSBEncryptAlgorithm.eaCamellia128GCM;
		SSLCipherSuiteEncryptionAlgorithms[188] = TSBEncryptAlgorithm.eaCamellia256GCM;
		SSLCipherSuiteEncryptionAlgorithms[189] = TSBEncryptAlgorithm.eaCamellia128GCM;
		SSLCipherSuiteEncryptionAlgorithms[190] = TSBEncryptAlgorithm.eaCamellia256GCM;
		SSLCipherSuiteEncryptionAlgorithms[191] = TSBEncryptAlgorithm.eaCamellia128GCM;
		SSLCipherSuiteEncryptionAlgorithms[192] = TSBEncryptAlgorithm.eaCamellia256GCM;
		SSLCipherSuiteEncryptionAlgorithms[193] = TSBEncryptAlgorithm.eaCamellia128GCM;
		SSLCipherSuiteEncryptionAlgorithms[194] = TSBEncryptAlgorithm.eaCamellia256GCM;
		SSLCipherSuiteEncryptionAlgorithms[195] = TSBEncryptAlgorithm.eaCamellia128GCM;
		SSLCipherSuiteEncryptionAlgorithms[196] = TSBEncryptAlgorithm.eaCamellia256GCM;
		SSLCipherSuiteEncryptionAlgorithms[197] = TSBEncryptAlgorithm.eaCamellia128GCM;
		SSLCipherSuiteEncryptionAlgorithms[198] = TSBEncryptAlgorithm.eaCamellia256GCM;
		SSLCipherSuiteEncryptionAlgorithms[199] = TSBEncryptAlgorithm.eaCamellia128GCM;
		SSLCipherSuiteEncryptionAlgorithms[200] = TSBEncryptAlgorithm.eaCamellia256GCM;
		SSLCipherSuiteEncryptionAlgorithms[201] = TSBEncryptAlgorithm.eaCamellia128GCM;
		SSLCipherSuiteEncryptionAlgorithms[202] = TSBEncryptAlgorithm.eaCamellia256GCM;
		SSLCipherSuiteEncryptionAlgorithms[203] = TSBEncryptAlgorithm.eaCamellia128GCM;
		SSLCipherSuiteEncryptionAlgorithms[204] = TSBEncryptAlgorithm.eaCamellia256GCM;
		SSLCipherSuiteEncryptionAlgorithms[205] = TSBEncryptAlgorithm.eaCamellia128GCM;
		SSLCipherSuiteEncryptionAlgorithms[206] = TSBEncryptAlgorithm.eaCamellia256GCM;
		SSLCipherSuiteEncryptionAlgorithms[207] = TSBEncryptAlgorithm.eaCamellia128GCM;
		SSLCipherSuiteEncryptionAlgorithms[208] = TSBEncryptAlgorithm.eaCamellia256GCM;
		SSLCipherSuiteEncryptionAlgorithms[209] = TSBEncryptAlgorithm.eaCamellia128GCM;
		SSLCipherSuiteEncryptionAlgorithms[210] = TSBEncryptAlgorithm.eaCamellia256GCM;
		SSLCipherSuiteEncryptionAlgorithms[211] = TSBEncryptAlgorithm.eaCamellia128GCM;
		SSLCipherSuiteEncryptionAlgorithms[212] = TSBEncryptAlgorithm.eaCamellia256GCM;
		// Entries 213 to 220 are Camellia128/Camellia256 pairs over kaPSK, kaDHEPSK, kaRSAPSK and
		// kaECDHE_PSK, all with saAnonymous.
		SSLCipherSuiteEncryptionAlgorithms[213] = TSBEncryptAlgorithm.eaCamellia128;
		SSLCipherSuiteEncryptionAlgorithms[214] = TSBEncryptAlgorithm.eaCamellia256;
		SSLCipherSuiteEncryptionAlgorithms[215] = TSBEncryptAlgorithm.eaCamellia128;
		SSLCipherSuiteEncryptionAlgorithms[216] = TSBEncryptAlgorithm.eaCamellia256;
		SSLCipherSuiteEncryptionAlgorithms[217] = TSBEncryptAlgorithm.eaCamellia128;
		SSLCipherSuiteEncryptionAlgorithms[218] = TSBEncryptAlgorithm.eaCamellia256;
		SSLCipherSuiteEncryptionAlgorithms[219] = TSBEncryptAlgorithm.eaCamellia128;
		SSLCipherSuiteEncryptionAlgorithms[220] = TSBEncryptAlgorithm.eaCamellia256;
		// Entries 221 to 229 all use kaECDHE_PSK with saAnonymous: 221 to 224 take daSHA with RC4,
		// 3DES, AES128 and AES256; 225 and 226 are AES with SHA256 and SHA384; 227 to 229 are
		// eaNULL with SHA, SHA256 and SHA384.
		SSLCipherSuiteEncryptionAlgorithms[221] = TSBEncryptAlgorithm.eaRC4;
		SSLCipherSuiteEncryptionAlgorithms[222] = TSBEncryptAlgorithm.ea3DES;
		SSLCipherSuiteEncryptionAlgorithms[223] = TSBEncryptAlgorithm.eaAES128;
		SSLCipherSuiteEncryptionAlgorithms[224] = TSBEncryptAlgorithm.eaAES256;
		SSLCipherSuiteEncryptionAlgorithms[225] = TSBEncryptAlgorithm.eaAES128;
		SSLCipherSuiteEncryptionAlgorithms[226] = TSBEncryptAlgorithm.eaAES256;
		SSLCipherSuiteEncryptionAlgorithms[227] = TSBEncryptAlgorithm.eaNULL;
		SSLCipherSuiteEncryptionAlgorithms[228] = TSBEncryptAlgorithm.eaNULL;
		SSLCipherSuiteEncryptionAlgorithms[229] = TSBEncryptAlgorithm.eaNULL;
		SSLCipherSuiteEncryptionAlgorithms[230] = TSBEncryptAlgorithm.eaChaCha20Poly1305;
		// Entries 231 to 236 give eaChaCha20Poly1305 with daSHA256 to kaECDHE_ECDSA, kaDHE, kaPSK,
		// kaECDHE_PSK, kaDHEPSK and kaRSAPSK, in that order.
		SSLCipherSuiteEncryptionAlgorithms[231] = TSBEncryptAlgorithm.eaChaCha20Poly1305;
		SSLCipherSuiteEncryptionAlgorithms[232] = TSBEncryptAlgorithm.eaChaCha20Poly1305;
		SSLCipherSuiteEncryptionAlgorithms[233] = TSBEncryptAlgorithm.eaChaCha20Poly1305;
		SSLCipherSuiteEncryptionAlgorithms[234] = TSBEncryptAlgorithm.eaChaCha20Poly1305;
		SSLCipherSuiteEncryptionAlgorithms[235] = TSBEncryptAlgorithm.eaChaCha20Poly1305;
		SSLCipherSuiteEncryptionAlgorithms[236] = TSBEncryptAlgorithm.eaChaCha20Poly1305;
		// Entries 237 to 241 pair an AEAD cipher and a digest with kaNULL and saNull, so a lookup
		// at these indices yields no key exchange or signature algorithm; of these five, only 238
		// uses daSHA384.
		SSLCipherSuiteEncryptionAlgorithms[237] = TSBEncryptAlgorithm.eaAES128GCM;
		SSLCipherSuiteEncryptionAlgorithms[238] = TSBEncryptAlgorithm.eaAES256GCM;
		SSLCipherSuiteEncryptionAlgorithms[239] = TSBEncryptAlgorithm.eaChaCha20Poly1305;
		SSLCipherSuiteEncryptionAlgorithms[240] = TSBEncryptAlgorithm.eaAES128CCM;
		SSLCipherSuiteEncryptionAlgorithms[241] = TSBEncryptAlgorithm.eaAES128CCM8;
		// The key exchange table uses the same indices as the encryption table; index 0 is its
		// only kaNULL entry before 237.
		SSLCipherSuiteKeyExchangeAlgorithms[0] = TSBKeyExchangeAlgorithm.kaNULL;
		SSLCipherSuiteKeyExchangeAlgorithms[1] = TSBKeyExchangeAlgorithm.kaRSA;
		SSLCipherSuiteKeyExchangeAlgorithms[2] = TSBKeyExchangeAlgorithm.kaRSA;
		SSLCipherSuiteKeyExchangeAlgorithms[3] = TSBKeyExchangeAlgorithm.kaRSA;
		SSLCipherSuiteKeyExchangeAlgorithms[4] = TSBKeyExchangeAlgorithm.kaRSA;
		SSLCipherSuiteKeyExchangeAlgorithms[5] = TSBKeyExchangeAlgorithm.kaRSA;
		SSLCipherSuiteKeyExchangeAlgorithms[6] = TSBKeyExchangeAlgorithm.kaRSA;
		SSLCipherSuiteKeyExchangeAlgorithms[7] = TSBKeyExchangeAlgorithm.kaRSA;
		SSLCipherSuiteKeyExchangeAlgorithms[8] = TSBKeyExchangeAlgorithm.kaRSA;
		SSLCipherSuiteKeyExchangeAlgorithms[9] = TSBKeyExchangeAlgorithm.kaRSA;
		SSLCipherSuiteKeyExchangeAlgorithms[10] = TSBKeyExchangeAlgorithm.kaRSA;
		SSLCipherSuiteKeyExchangeAlgorithms[11] = TSBKeyExchangeAlgorithm.kaRSA;
		SSLCipherSuiteKeyExchangeAlgorithms[12] = TSBKeyExchangeAlgorithm.kaRSA;
		SSLCipherSuiteKeyExchangeAlgorithms[13] = TSBKeyExchangeAlgorithm.kaRSA;
		SSLCipherSuiteKeyExchangeAlgorithms[14] = TSBKeyExchangeAlgorithm.kaDH;
		SSLCipherSuiteKeyExchangeAlgorithms[15] = TSBKeyExchangeAlgorithm.kaDH;
		SSLCipherSuiteKeyExchangeAlgorithms[16] = TSBKeyExchangeAlgorithm.kaDH;
		SSLCipherSuiteKeyExchangeAlgorithms[17] = TSBKeyExchangeAlgorithm.kaDH;
		SSLCipherSuiteKeyExchangeAlgorithms[18] = TSBKeyExchangeAlgorithm.kaDH;
		SSLCipherSuiteKeyExchangeAlgorithms[19] = TSBKeyExchangeAlgorithm.kaDH;
		SSLCipherSuiteKeyExchangeAlgorithms[20] = TSBKeyExchangeAlgorithm.kaDH;
		SSLCipherSuiteKeyExchangeAlgorithms[21] = TSBKeyExchangeAlgorithm.kaDH;
		SSLCipherSuiteKeyExchangeAlgorithms[22] = TSBKeyExchangeAlgorithm.kaDHE;
		SSLCipherSuiteKeyExchangeAlgorithms[23] = TSBKeyExchangeAlgorithm.kaDHE;
		SSLCipherSuiteKeyExchangeAlgorithms[24] = TSBKeyExchangeAlgorithm.kaDHE;
		SSLCipherSuiteKeyExchangeAlgorithms[25] = TSBKeyExchangeAlgorithm.kaDHE;
		SSLCipherSuiteKeyExchangeAlgorithms[26] = TSBKeyExchangeAlgorithm.kaDHE;
		SSLCipherSuiteKeyExchangeAlgorithms[27] = TSBKeyExchangeAlgorithm.kaDHE;
		SSLCipherSuiteKeyExchangeAlgorithms[28] = TSBKeyExchangeAlgorithm.kaDHE;
		SSLCipherSuiteKeyExchangeAlgorithms[29] = TSBKeyExchangeAlgorithm.kaDHE;
		// Entries 30 to 34 are the first kaDHanon run; kaDHanon appears again at 42, 43, 49, 55,
		// 73, 119, 120, 131, 132, 172, 178, 197 and 198, and the signature table gives saAnonymous
		// at each of them.
		SSLCipherSuiteKeyExchangeAlgorithms[30] = TSBKeyExchangeAlgorithm.kaDHanon;
		SSLCipherSuiteKeyExchangeAlgorithms[31] = TSBKeyExchangeAlgorithm.kaDHanon;
		SSLCipherSuiteKeyExchangeAlgorithms[32] = TSBKeyExchangeAlgorithm.kaDHanon;
		SSLCipherSuiteKeyExchangeAlgorithms[33] = TSBKeyExchangeAlgorithm.kaDHanon;
		SSLCipherSuiteKeyExchangeAlgorithms[34] = TSBKeyExchangeAlgorithm.kaDHanon;
		SSLCipherSuiteKeyExchangeAlgorithms[35] = TSBKeyExchangeAlgorithm.kaRSA;
		SSLCipherSuiteKeyExchangeAlgorithms[36] = TSBKeyExchangeAlgorithm.kaRSA;
		SSLCipherSuiteKeyExchangeAlgorithms[37] = TSBKeyExchangeAlgorithm.kaRSA;
		SSLCipherSuiteKeyExchangeAlgorithms[38] = TSBKeyExchangeAlgorithm.kaDH;
		SSLCipherSuiteKeyExchangeAlgorithms[39] = TSBKeyExchangeAlgorithm.kaDH;
		SSLCipherSuiteKeyExchangeAlgorithms[40] = TSBKeyExchangeAlgorithm.kaDHE;
		SSLCipherSuiteKeyExchangeAlgorithms[41] = TSBKeyExchangeAlgorithm.kaDHE;
		SSLCipherSuiteKeyExchangeAlgorithms[42] = TSBKeyExchangeAlgorithm.kaDHanon;
		SSLCipherSuiteKeyExchangeAlgorithms[43] = TSBKeyExchangeAlgorithm.kaDHanon;
		SSLCipherSuiteKeyExchangeAlgorithms[44] = TSBKeyExchangeAlgorithm.kaRSA;
		SSLCipherSuiteKeyExchangeAlgorithms[45] = TSBKeyExchangeAlgorithm.kaDH;
		SSLCipherSuiteKeyExchangeAlgorithms[46] = TSBKeyExchangeAlgorithm.kaDH;
		SSLCipherSuiteKeyExchangeAlgorithms[47] = TSBKeyExchangeAlgorithm.kaDHE;
		SSLCipherSuiteKeyExchangeAlgorithms[48] = TSBKeyExchangeAlgorithm.kaDHE;
		SSLCipherSuiteKeyExchangeAlgorithms[49] = TSBKeyExchangeAlgorithm.kaDHanon;
		SSLCipherSuiteKeyExchangeAlgorithms[50] = TSBKeyExchangeAlgorithm.kaRSA;
		SSLCipherSuiteKeyExchangeAlgorithms[51] = TSBKeyExchangeAlgorithm.kaDH;
		SSLCipherSuiteKeyExchangeAlgorithms[52] = TSBKeyExchangeAlgorithm.kaDH;
		SSLCipherSuiteKeyExchangeAlgorithms[53] = TSBKeyExchangeAlgorithm.kaDHE;
		SSLCipherSuiteKeyExchangeAlgorithms[54] = TSBKeyExchangeAlgorithm.kaDHE;
		SSLCipherSuiteKeyExchangeAlgorithms[55] = TSBKeyExchangeAlgorithm.kaDHanon;
		// The PSK families are laid out as PSK, DHEPSK, RSAPSK runs, as here at 56 to 67, and the
		// same order appears at 149, 155, 207 and 213.
		SSLCipherSuiteKeyExchangeAlgorithms[56] = TSBKeyExchangeAlgorithm.kaPSK;
		SSLCipherSuiteKeyExchangeAlgorithms[57] = TSBKeyExchangeAlgorithm.kaPSK;
		SSLCipherSuiteKeyExchangeAlgorithms[58] = TSBKeyExchangeAlgorithm.kaPSK;
		SSLCipherSuiteKeyExchangeAlgorithms[59] = TSBKeyExchangeAlgorithm.kaPSK;
		SSLCipherSuiteKeyExchangeAlgorithms[60] = TSBKeyExchangeAlgorithm.kaDHEPSK;
		SSLCipherSuiteKeyExchangeAlgorithms[61] = TSBKeyExchangeAlgorithm.kaDHEPSK;
		SSLCipherSuiteKeyExchangeAlgorithms[62] = TSBKeyExchangeAlgorithm.kaDHEPSK;
		SSLCipherSuiteKeyExchangeAlgorithms[63] = TSBKeyExchangeAlgorithm.kaDHEPSK;
		SSLCipherSuiteKeyExchangeAlgorithms[64] = TSBKeyExchangeAlgorithm.kaRSAPSK;
		SSLCipherSuiteKeyExchangeAlgorithms[65] = TSBKeyExchangeAlgorithm.kaRSAPSK;
		SSLCipherSuiteKeyExchangeAlgorithms[66] = TSBKeyExchangeAlgorithm.kaRSAPSK;
		SSLCipherSuiteKeyExchangeAlgorithms[67] = TSBKeyExchangeAlgorithm.kaRSAPSK;
		SSLCipherSuiteKeyExchangeAlgorithms[68] = TSBKeyExchangeAlgorithm.kaRSA;
		SSLCipherSuiteKeyExchangeAlgorithms[69] = TSBKeyExchangeAlgorithm.kaDH;
		SSLCipherSuiteKeyExchangeAlgorithms[70] = TSBKeyExchangeAlgorithm.kaDH;
		SSLCipherSuiteKeyExchangeAlgorithms[71] = TSBKeyExchangeAlgorithm.kaDHE;
		SSLCipherSuiteKeyExchangeAlgorithms[72] = TSBKeyExchangeAlgorithm.kaDHE;
		SSLCipherSuiteKeyExchangeAlgorithms[73] = TSBKeyExchangeAlgorithm.kaDHanon;
		// kaSRP appears only at indices 74 to 82.
		SSLCipherSuiteKeyExchangeAlgorithms[74] = TSBKeyExchangeAlgorithm.kaSRP;
		SSLCipherSuiteKeyExchangeAlgorithms[75] = TSBKeyExchangeAlgorithm.kaSRP;
		SSLCipherSuiteKeyExchangeAlgorithms[76] = TSBKeyExchangeAlgorithm.kaSRP;
		SSLCipherSuiteKeyExchangeAlgorithms[77] = TSBKeyExchangeAlgorithm.kaSRP;
		SSLCipherSuiteKeyExchangeAlgorithms[78] = TSBKeyExchangeAlgorithm.kaSRP;
		SSLCipherSuiteKeyExchangeAlgorithms[79] = TSBKeyExchangeAlgorithm.kaSRP;
		SSLCipherSuiteKeyExchangeAlgorithms[80] = TSBKeyExchangeAlgorithm.kaSRP;
		SSLCipherSuiteKeyExchangeAlgorithms[81] = TSBKeyExchangeAlgorithm.kaSRP;
		SSLCipherSuiteKeyExchangeAlgorithms[82] = TSBKeyExchangeAlgorithm.kaSRP;
		// The elliptic-curve exchanges start at 83; kaECDHE_PSK appears only at 219 to 230 and at
		// 234.
		SSLCipherSuiteKeyExchangeAlgorithms[83] = TSBKeyExchangeAlgorithm.kaECDH_ECDSA;
		SSLCipherSuiteKeyExchangeAlgorithms[84] = TSBKeyExchangeAlgorithm.kaECDH_ECDSA;
		SSLCipherSuiteKeyExchangeAlgorithms[85] = TSBKeyExchangeAlgorithm.kaECDH_ECDSA;
		SSLCipherSuiteKeyExchangeAlgorithms[86] = TSBKeyExchangeAlgorithm.kaECDH_ECDSA;
		SSLCipherSuiteKeyExchangeAlgorithms[87] = TSBKeyExchangeAlgorithm.kaECDH_ECDSA;
		SSLCipherSuiteKeyExchangeAlgorithms[88] = TSBKeyExchangeAlgorithm.kaECDHE_ECDSA;
		SSLCipherSuiteKeyExchangeAlgorithms[89] = TSBKeyExchangeAlgorithm.kaECDHE_ECDSA;
		SSLCipherSuiteKeyExchangeAlgorithms[90] = TSBKeyExchangeAlgorithm.kaECDHE_ECDSA;
		SSLCipherSuiteKeyExchangeAlgorithms[91] = TSBKeyExchangeAlgorithm.kaECDHE_ECDSA;
		SSLCipherSuiteKeyExchangeAlgorithms[92] = TSBKeyExchangeAlgorithm.kaECDHE_ECDSA;
		SSLCipherSuiteKeyExchangeAlgorithms[93] = TSBKeyExchangeAlgorithm.kaECDH_RSA;
		SSLCipherSuiteKeyExchangeAlgorithms[94] = TSBKeyExchangeAlgorithm.kaECDH_RSA;
		SSLCipherSuiteKeyExchangeAlgorithms[95] = TSBKeyExchangeAlgorithm.kaECDH_RSA;
		SSLCipherSuiteKeyExchangeAlgorithms[96] = TSBKeyExchangeAlgorithm.kaECDH_RSA;
		SSLCipherSuiteKeyExchangeAlgorithms[97] = TSBKeyExchangeAlgorithm.kaECDH_RSA;
		SSLCipherSuiteKeyExchangeAlgorithms[98] = TSBKeyExchangeAlgorithm.kaECDHE_RSA;
		SSLCipherSuiteKeyExchangeAlgorithms[99] = TSBKeyExchangeAlgorithm.kaECDHE_RSA;
		SSLCipherSuiteKeyExchangeAlgorithms[100] = TSBKeyExchangeAlgorithm.kaECDHE_RSA;
		SSLCipherSuiteKeyExchangeAlgorithms[101] = TSBKeyExchangeAlgorithm.kaECDHE_RSA;
		SSLCipherSuiteKeyExchangeAlgorithms[102] = TSBKeyExchangeAlgorithm.kaECDHE_RSA;
		SSLCipherSuiteKeyExchangeAlgorithms[103] = TSBKeyExchangeAlgorithm.kaECDH_anon;
		SSLCipherSuiteKeyExchangeAlgorithms[104] = TSBKeyExchangeAlgorithm.kaECDH_anon;
		SSLCipherSuiteKeyExchangeAlgorithms[105] = TSBKeyExchangeAlgorithm.kaECDH_anon;
		SSLCipherSuiteKeyExchangeAlgorithms[106] = TSBKeyExchangeAlgorithm.kaECDH_anon;
		SSLCipherSuiteKeyExchangeAlgorithms[107] = TSBKeyExchangeAlgorithm.kaECDH_anon;
		SSLCipherSuiteKeyExchangeAlgorithms[108] = TSBKeyExchangeAlgorithm.kaRSA;
		SSLCipherSuiteKeyExchangeAlgorithms[109] = TSBKeyExchangeAlgorithm.kaRSA;
		SSLCipherSuiteKeyExchangeAlgorithms[110] = TSBKeyExchangeAlgorithm.kaRSA;
		SSLCipherSuiteKeyExchangeAlgorithms[111] = TSBKeyExchangeAlgorithm.kaDH;
		SSLCipherSuiteKeyExchangeAlgorithms[112] = TSBKeyExchangeAlgorithm.kaDH;
		SSLCipherSuiteKeyExchangeAlgorithms[113] = TSBKeyExchangeAlgorithm.kaDHE;
		SSLCipherSuiteKeyExchangeAlgorithms[114] = TSBKeyExchangeAlgorithm.kaDHE;
		SSLCipherSuiteKeyExchangeAlgorithms[115] = TSBKeyExchangeAlgorithm.kaDH;
		SSLCipherSuiteKeyExchangeAlgorithms[116] = TSBKeyExchangeAlgorithm.kaDH;
		SSLCipherSuiteKeyExchangeAlgorithms[117] = TSBKeyExchangeAlgorithm.kaDHE;
		SSLCipherSuiteKeyExchangeAlgorithms[118] = TSBKeyExchangeAlgorithm.kaDHE;
		SSLCipherSuiteKeyExchangeAlgorithms[119] = TSBKeyExchangeAlgorithm.kaDHanon;
		SSLCipherSuiteKeyExchangeAlgorithms[120] = TSBKeyExchangeAlgorithm.kaDHanon;
		SSLCipherSuiteKeyExchangeAlgorithms[121] = TSBKeyExchangeAlgorithm.kaRSA;
		SSLCipherSuiteKeyExchangeAlgorithms[122] = TSBKeyExchangeAlgorithm.kaRSA;
		SSLCipherSuiteKeyExchangeAlgorithms[123] = TSBKeyExchangeAlgorithm.kaDHE;
		SSLCipherSuiteKeyExchangeAlgorithms[124] = TSBKeyExchangeAlgorithm.kaDHE;
		SSLCipherSuiteKeyExchangeAlgorithms[125] = TSBKeyExchangeAlgorithm.kaDH;
		SSLCipherSuiteKeyExchangeAlgorithms[126] = TSBKeyExchangeAlgorithm.kaDH;
		SSLCipherSuiteKeyExchangeAlgorithms[127] = TSBKeyExchangeAlgorithm.kaDHE;
		SSLCipherSuiteKeyExchangeAlgorithms[128] = TSBKeyExchangeAlgorithm.kaDHE;
		SSLCipherSuiteKeyExchangeAlgorithms[129] = TSBKeyExchangeAlgorithm.kaDH;
		SSLCipherSuiteKeyExchangeAlgorithms[130] = TSBKeyExchangeAlgorithm.kaDH;
		SSLCipherSuiteKeyExchangeAlgorithms[131] = TSBKeyExchangeAlgorithm.kaDHanon;
		SSLCipherSuiteKeyExchangeAlgorithms[132] = TSBKeyExchangeAlgorithm.kaDHanon;
		SSLCipherSuiteKeyExchangeAlgorithms[133] = TSBKeyExchangeAlgorithm.kaECDHE_ECDSA;
		SSLCipherSuiteKeyExchangeAlgorithms[134] = TSBKeyExchangeAlgorithm.kaECDHE_ECDSA;
		SSLCipherSuiteKeyExchangeAlgorithms[135] = TSBKeyExchangeAlgorithm.kaECDH_ECDSA;
		SSLCipherSuiteKeyExchangeAlgorithms[136] = TSBKeyExchangeAlgorithm.kaECDH_ECDSA;
		SSLCipherSuiteKeyExchangeAlgorithms[137] = TSBKeyExchangeAlgorithm.kaECDHE_RSA;
		SSLCipherSuiteKeyExchangeAlgorithms[138] = TSBKeyExchangeAlgorithm.kaECDHE_RSA;
		SSLCipherSuiteKeyExchangeAlgorithms[139] = TSBKeyExchangeAlgorithm.kaECDH_RSA;
		SSLCipherSuiteKeyExchangeAlgorithms[140] = TSBKeyExchangeAlgorithm.kaECDH_RSA;
		SSLCipherSuiteKeyExchangeAlgorithms[141] = TSBKeyExchangeAlgorithm.kaECDHE_ECDSA;
		SSLCipherSuiteKeyExchangeAlgorithms[142] = TSBKeyExchangeAlgorithm.kaECDHE_ECDSA;
		SSLCipherSuiteKeyExchangeAlgorithms[143] = TSBKeyExchangeAlgorithm.kaECDH_ECDSA;
		SSLCipherSuiteKeyExchangeAlgorithms[144] = TSBKeyExchangeAlgorithm.kaECDH_ECDSA;
		SSLCipherSuiteKeyExchangeAlgorithms[145] = TSBKeyExchangeAlgorithm.kaECDHE_RSA;
		SSLCipherSuiteKeyExchangeAlgorithms[146] = TSBKeyExchangeAlgorithm.kaECDHE_RSA;
		SSLCipherSuiteKeyExchangeAlgorithms[147] = TSBKeyExchangeAlgorithm.kaECDH_RSA;
		SSLCipherSuiteKeyExchangeAlgorithms[148] = TSBKeyExchangeAlgorithm.kaECDH_RSA;
		SSLCipherSuiteKeyExchangeAlgorithms[149] = TSBKeyExchangeAlgorithm.kaPSK;
		SSLCipherSuiteKeyExchangeAlgorithms[150] = TSBKeyExchangeAlgorithm.kaPSK;
		SSLCipherSuiteKeyExchangeAlgorithms[151] = TSBKeyExchangeAlgorithm.kaDHEPSK;
		SSLCipherSuiteKeyExchangeAlgorithms[152] = TSBKeyExchangeAlgorithm.kaDHEPSK;
		SSLCipherSuiteKeyExchangeAlgorithms[153] = TSBKeyExchangeAlgorithm.kaRSAPSK;
		SSLCipherSuiteKeyExchangeAlgorithms[154] = TSBKeyExchangeAlgorithm.kaRSAPSK;
		SSLCipherSuiteKeyExchangeAlgorithms[155] = TSBKeyExchangeAlgorithm.kaPSK;
		SSLCipherSuiteKeyExchangeAlgorithms[156] = TSBKeyExchangeAlgorithm.kaPSK;
		SSLCipherSuiteKeyExchangeAlgorithms[157] = TSBKeyExchangeAlgorithm.kaPSK;
		SSLCipherSuiteKeyExchangeAlgorithms[158] = TSBKeyExchangeAlgorithm.kaPSK;
		SSLCipherSuiteKeyExchangeAlgorithms[159] = TSBKeyExchangeAlgorithm.kaDHEPSK;
		SSLCipherSuiteKeyExchangeAlgorithms[160] = TSBKeyExchangeAlgorithm.kaDHEPSK;
		SSLCipherSuiteKeyExchangeAlgorithms[161] = TSBKeyExchangeAlgorithm.kaDHEPSK;
		SSLCipherSuiteKeyExchangeAlgorithms[162] = TSBKeyExchangeAlgorithm.kaDHEPSK;
		SSLCipherSuiteKeyExchangeAlgorithms[163] = TSBKeyExchangeAlgorithm.kaRSAPSK;
		SSLCipherSuiteKeyExchangeAlgorithms[164] = TSBKeyExchangeAlgorithm.kaRSAPSK;
		SSLCipherSuiteKeyExchangeAlgorithms[165] = TSBKeyExchangeAlgorithm.kaRSAPSK;
		SSLCipherSuiteKeyExchangeAlgorithms[166] = TSBKeyExchangeAlgorithm.kaRSAPSK;
		SSLCipherSuiteKeyExchangeAlgorithms[167] = TSBKeyExchangeAlgorithm.kaRSA;
		SSLCipherSuiteKeyExchangeAlgorithms[168] = TSBKeyExchangeAlgorithm.kaDH;
		SSLCipherSuiteKeyExchangeAlgorithms[169] = TSBKeyExchangeAlgorithm.kaDH;
		SSLCipherSuiteKeyExchangeAlgorithms[170] = TSBKeyExchangeAlgorithm.kaDHE;
		SSLCipherSuiteKeyExchangeAlgorithms[171] = TSBKeyExchangeAlgorithm.kaDHE;
		SSLCipherSuiteKeyExchangeAlgorithms[172] = TSBKeyExchangeAlgorithm.kaDHanon;
		SSLCipherSuiteKeyExchangeAlgorithms[173] = TSBKeyExchangeAlgorithm.kaRSA;
		SSLCipherSuiteKeyExchangeAlgorithms[174] = TSBKeyExchangeAlgorithm.kaDH;
		SSLCipherSuiteKeyExchangeAlgorithms[175] = TSBKeyExchangeAlgorithm.kaDH;
		SSLCipherSuiteKeyExchangeAlgorithms[176] = TSBKeyExchangeAlgorithm.kaDHE;
		SSLCipherSuiteKeyExchangeAlgorithms[177] = TSBKeyExchangeAlgorithm.kaDHE;
		SSLCipherSuiteKeyExchangeAlgorithms[178] = TSBKeyExchangeAlgorithm.kaDHanon;
		SSLCipherSuiteKeyExchangeAlgorithms[179] = TSBKeyExchangeAlgorithm.kaECDHE_ECDSA;
		SSLCipherSuiteKeyExchangeAlgorithms[180] = TSBKeyExchangeAlgorithm.kaECDHE_ECDSA;
		SSLCipherSuiteKeyExchangeAlgorithms[181] = TSBKeyExchangeAlgorithm.kaECDH_ECDSA;
		SSLCipherSuiteKeyExchangeAlgorithms[182] = TSBKeyExchangeAlgorithm.kaECDH_ECDSA;
		SSLCipherSuiteKeyExchangeAlgorithms[183] = TSBKeyExchangeAlgorithm.kaECDHE_RSA;
		SSLCipherSuiteKeyExchangeAlgorithms[184] = TSBKeyExchangeAlgorithm.kaECDHE_RSA;
		SSLCipherSuiteKeyExchangeAlgorithms[185] = TSBKeyExchangeAlgorithm.kaECDH_RSA;
		SSLCipherSuiteKeyExchangeAlgorithms[186] = TSBKeyExchangeAlgorithm.kaECDH_RSA;
		SSLCipherSuiteKeyExchangeAlgorithms[187] = TSBKeyExchangeAlgorithm.kaRSA;
		SSLCipherSuiteKeyExchangeAlgorithms[188] = TSBKeyExchangeAlgorithm.kaRSA;
		SSLCipherSuiteKeyExchangeAlgorithms[189] = TSBKeyExchangeAlgorithm.kaDHE;
		SSLCipherSuiteKeyExchangeAlgorithms[190] = TSBKeyExchangeAlgorithm.kaDHE;
		SSLCipherSuiteKeyExchangeAlgorithms[191] = TSBKeyExchangeAlgorithm.kaDH;
		SSLCipherSuiteKeyExchangeAlgorithms[192] = TSBKeyExchangeAlgorithm.kaDH;
		SSLCipherSuiteKeyExchangeAlgorithms[193] = TSBKeyExchangeAlgorithm.kaDHE;
		SSLCipherSuiteKeyExchangeAlgorithms[194] = TSBKeyExchangeAlgorithm.kaDHE;
		SSLCipherSuiteKeyExchangeAlgorithms[195] = TSBKeyExchangeAlgorithm.kaDH;
		SSLCipherSuiteKeyExchangeAlgorithms[196] = TSBKeyExchangeAlgorithm.kaDH;
		SSLCipherSuiteKeyExchangeAlgorithms[197] = TSBKeyExchangeAlgorithm.kaDHanon;
		SSLCipherSuiteKeyExchangeAlgorithms[198] = TSBKeyExchangeAlgorithm.kaDHanon;
		SSLCipherSuiteKeyExchangeAlgorithms[199] = TSBKeyExchangeAlgorithm.kaECDHE_ECDSA;
		SSLCipherSuiteKeyExchangeAlgorithms[200] = TSBKeyExchangeAlgorithm.kaECDHE_ECDSA;
		SSLCipherSuiteKeyExchangeAlgorithms[201] = TSBKeyExchangeAlgorithm.kaECDH_ECDSA;
		SSLCipherSuiteKeyExchangeAlgorithms[202] = TSBKeyExchangeAlgorithm.kaECDH_ECDSA;
		SSLCipherSuiteKeyExchangeAlgorithms[203] = TSBKeyExchangeAlgorithm.kaECDHE_RSA;
		SSLCipherSuiteKeyExchangeAlgorithms[204] = TSBKeyExchangeAlgorithm.kaECDHE_RSA;
		SSLCipherSuiteKeyExchangeAlgorithms[205] = TSBKeyExchangeAlgorithm.kaECDH_RSA;
		SSLCipherSuiteKeyExchangeAlgorithms[206] = TSBKeyExchangeAlgorithm.kaECDH_RSA;
		SSLCipherSuiteKeyExchangeAlgorithms[207] = TSBKeyExchangeAlgorithm.kaPSK;
		SSLCipherSuiteKeyExchangeAlgorithms[208] = TSBKeyExchangeAlgorithm.kaPSK;
		SSLCipherSuiteKeyExchangeAlgorithms[209] = TSBKeyExchangeAlgorithm.kaDHEPSK;
		SSLCipherSuiteKeyExchangeAlgorithms[210] = TSBKeyExchangeAlgorithm.kaDHEPSK;
		SSLCipherSuiteKeyExchangeAlgorithms[211] = TSBKeyExchangeAlgorithm.kaRSAPSK;
		SSLCipherSuiteKeyExchangeAlgorithms[212] = TSBKeyExchangeAlgorithm.kaRSAPSK;
		SSLCipherSuiteKeyExchangeAlgorithms[213] = TSBKeyExchangeAlgorithm.kaPSK;
		SSLCipherSuiteKeyExchangeAlgorithms[214] = TSBKeyExchangeAlgorithm.kaPSK;
		SSLCipherSuiteKeyExchangeAlgorithms[215] = TSBKeyExchangeAlgorithm.kaDHEPSK;
		SSLCipherSuiteKeyExchangeAlgorithms[216] = TSBKeyExchangeAlgorithm.kaDHEPSK;
		SSLCipherSuiteKeyExchangeAlgorithms[217] = TSBKeyExchangeAlgorithm.kaRSAPSK;
		SSLCipherSuiteKeyExchangeAlgorithms[218] = TSBKeyExchangeAlgorithm.kaRSAPSK;
		SSLCipherSuiteKeyExchangeAlgorithms[219] = TSBKeyExchangeAlgorithm.kaECDHE_PSK;
		SSLCipherSuiteKeyExchangeAlgorithms[220] = TSBKeyExchangeAlgorithm.kaECDHE_PSK;
		SSLCipherSuiteKeyExchangeAlgorithms[221] = TSBKeyExchangeAlgorithm.kaECDHE_PSK;
		SSLCipherSuiteKeyExchangeAlgorithms[222] = TSBKeyExchangeAlgorithm.kaECDHE_PSK;
		SSLCipherSuiteKeyExchangeAlgorithms[223] = TSBKeyExchangeAlgorithm.kaECDHE_PSK;
		SSLCipherSuiteKeyExchangeAlgorithms[224] = TSBKeyExchangeAlgorithm.kaECDHE_PSK;
		SSLCipherSuiteKeyExchangeAlgorithms[225] = TSBKeyExchangeAlgorithm.kaECDHE_PSK;
		SSLCipherSuiteKeyExchangeAlgorithms[226] = TSBKeyExchangeAlgorithm.kaECDHE_PSK;
		SSLCipherSuiteKeyExchangeAlgorithms[227] = TSBKeyExchangeAlgorithm.kaECDHE_PSK;
		SSLCipherSuiteKeyExchangeAlgorithms[228] = TSBKeyExchangeAlgorithm.kaECDHE_PSK;
		SSLCipherSuiteKeyExchangeAlgorithms[229] = TSBKeyExchangeAlgorithm.kaECDHE_PSK;
		SSLCipherSuiteKeyExchangeAlgorithms[230] = TSBKeyExchangeAlgorithm.kaECDHE_PSK;
		SSLCipherSuiteKeyExchangeAlgorithms[231] = TSBKeyExchangeAlgorithm.kaECDHE_ECDSA;
		SSLCipherSuiteKeyExchangeAlgorithms[232] = TSBKeyExchangeAlgorithm.kaDHE;
		SSLCipherSuiteKeyExchangeAlgorithms[233] = TSBKeyExchangeAlgorithm.kaPSK;
		SSLCipherSuiteKeyExchangeAlgorithms[234] = TSBKeyExchangeAlgorithm.kaECDHE_PSK;
		SSLCipherSuiteKeyExchangeAlgorithms[235] = TSBKeyExchangeAlgorithm.kaDHEPSK;
		SSLCipherSuiteKeyExchangeAlgorithms[236] = TSBKeyExchangeAlgorithm.kaRSAPSK;
		// kaNULL closes the table at 237 to 241, matching the saNull entries in the signature
		// table.
		SSLCipherSuiteKeyExchangeAlgorithms[237] = TSBKeyExchangeAlgorithm.kaNULL;
		SSLCipherSuiteKeyExchangeAlgorithms[238] = TSBKeyExchangeAlgorithm.kaNULL;
		SSLCipherSuiteKeyExchangeAlgorithms[239] = TSBKeyExchangeAlgorithm.kaNULL;
		SSLCipherSuiteKeyExchangeAlgorithms[240] = TSBKeyExchangeAlgorithm.kaNULL;
		SSLCipherSuiteKeyExchangeAlgorithms[241] = TSBKeyExchangeAlgorithm.kaNULL;
		// In the digest table, indices below 108 hold only daNULL (index 0), daMD5 (indices 1, 3,
		// 5, 6, 8, 10, 30, 35, 36 and 42) and daSHA; from 108 on, only daSHA256 and daSHA384
		// appear, except daSHA at 221 to 224 and 227.
		SSLCipherSuiteDigestAlgorithms[0] = TSBDigestAlgorithm.daNULL;
		SSLCipherSuiteDigestAlgorithms[1] = TSBDigestAlgorithm.daMD5;
		SSLCipherSuiteDigestAlgorithms[2] = TSBDigestAlgorithm.daSHA;
		SSLCipherSuiteDigestAlgorithms[3] = TSBDigestAlgorithm.daMD5;
		SSLCipherSuiteDigestAlgorithms[4] = TSBDigestAlgorithm.daSHA;
		SSLCipherSuiteDigestAlgorithms[5] = TSBDigestAlgorithm.daMD5;
		SSLCipherSuiteDigestAlgorithms[6] = TSBDigestAlgorithm.daMD5;
		SSLCipherSuiteDigestAlgorithms[7] = TSBDigestAlgorithm.daSHA;
		SSLCipherSuiteDigestAlgorithms[8] = TSBDigestAlgorithm.daMD5;
		SSLCipherSuiteDigestAlgorithms[9] = TSBDigestAlgorithm.daSHA;
		SSLCipherSuiteDigestAlgorithms[10] = TSBDigestAlgorithm.daMD5;
		SSLCipherSuiteDigestAlgorithms[11] = TSBDigestAlgorithm.daSHA;
		SSLCipherSuiteDigestAlgorithms[12] = TSBDigestAlgorithm.daSHA;
		SSLCipherSuiteDigestAlgorithms[13] = TSBDigestAlgorithm.daSHA;
		SSLCipherSuiteDigestAlgorithms[14] = TSBDigestAlgorithm.daSHA;
		SSLCipherSuiteDigestAlgorithms[15] = TSBDigestAlgorithm.daSHA;
		SSLCipherSuiteDigestAlgorithms[16] = TSBDigestAlgorithm.daSHA;
		SSLCipherSuiteDigestAlgorithms[17] = TSBDigestAlgorithm.daSHA;
		SSLCipherSuiteDigestAlgorithms[18] = TSBDigestAlgorithm.daSHA;
		SSLCipherSuiteDigestAlgorithms[19] = TSBDigestAlgorithm.daSHA;
		SSLCipherSuiteDigestAlgorithms[20] = TSBDigestAlgorithm.daSHA;
		SSLCipherSuiteDigestAlgorithms[21] = TSBDigestAlgorithm.daSHA;
		SSLCipherSuiteDigestAlgorithms[22] = TSBDigestAlgorithm.daSHA;
		SSLCipherSuiteDigestAlgorithms[23] = TSBDigestAlgorithm.daSHA;
		SSLCipherSuiteDigestAlgorithms[24] = TSBDigestAlgorithm.daSHA;
		SSLCipherSuiteDigestAlgorithms[25] = TSBDigestAlgorithm.daSHA;
		SSLCipherSuiteDigestAlgorithms[26] = TSBDigestAlgorithm.daSHA;
		SSLCipherSuiteDigestAlgorithms[27] = TSBDigestAlgorithm.daSHA;
		SSLCipherSuiteDigestAlgorithms[28] = TSBDigestAlgorithm.daSHA;
		SSLCipherSuiteDigestAlgorithms[29] = TSBDigestAlgorithm.daSHA;
		SSLCipherSuiteDigestAlgorithms[30] = TSBDigestAlgorithm.daMD5;
		SSLCipherSuiteDigestAlgorithms[31] = TSBDigestAlgorithm.daSHA;
		SSLCipherSuiteDigestAlgorithms[32] = TSBDigestAlgorithm.daSHA;
		SSLCipherSuiteDigestAlgorithms[33] = TSBDigestAlgorithm.daSHA;
		SSLCipherSuiteDigestAlgorithms[34] = TSBDigestAlgorithm.daSHA;
		SSLCipherSuiteDigestAlgorithms[35] = TSBDigestAlgorithm.daMD5;
		SSLCipherSuiteDigestAlgorithms[36] = TSBDigestAlgorithm.daMD5;
		SSLCipherSuiteDigestAlgorithms[37] = TSBDigestAlgorithm.daSHA;
		SSLCipherSuiteDigestAlgorithms[38] = TSBDigestAlgorithm.daSHA;
		SSLCipherSuiteDigestAlgorithms[39] = TSBDigestAlgorithm.daSHA;
		SSLCipherSuiteDigestAlgorithms[40] = TSBDigestAlgorithm.daSHA;
		SSLCipherSuiteDigestAlgorithms[41] = TSBDigestAlgorithm.daSHA;
		SSLCipherSuiteDigestAlgorithms[42] = TSBDigestAlgorithm.daMD5;
		SSLCipherSuiteDigestAlgorithms[43] = TSBDigestAlgorithm.daSHA;
		SSLCipherSuiteDigestAlgorithms[44] = TSBDigestAlgorithm.daSHA;
		SSLCipherSuiteDigestAlgorithms[45] = TSBDigestAlgorithm.daSHA;
		SSLCipherSuiteDigestAlgorithms[46] = TSBDigestAlgorithm.daSHA;
		SSLCipherSuiteDigestAlgorithms[47] = TSBDigestAlgorithm.daSHA;
		SSLCipherSuiteDigestAlgorithms[48] = TSBDigestAlgorithm.daSHA;
		SSLCipherSuiteDigestAlgorithms[49] = TSBDigestAlgorithm.daSHA;
		SSLCipherSuiteDigestAlgorithms[50] = TSBDigestAlgorithm.daSHA;
		SSLCipherSuiteDigestAlgorithms[51] = TSBDigestAlgorithm.daSHA;
		SSLCipherSuiteDigestAlgorithms[52] = TSBDigestAlgorithm.daSHA;
		SSLCipherSuiteDigestAlgorithms[53] = TSBDigestAlgorithm.daSHA;
		SSLCipherSuiteDigestAlgorithms[54] = TSBDigestAlgorithm.daSHA;
		SSLCipherSuiteDigestAlgorithms[55] = TSBDigestAlgorithm.daSHA;
		SSLCipherSuiteDigestAlgorithms[56] = TSBDigestAlgorithm.daSHA;
		SSLCipherSuiteDigestAlgorithms[57] = TSBDigestAlgorithm.daSHA;
		SSLCipherSuiteDigestAlgorithms[58] = TSBDigestAlgorithm.daSHA;
		SSLCipherSuiteDigestAlgorithms[59] = TSBDigestAlgorithm.daSHA;
		SSLCipherSuiteDigestAlgorithms[60] = TSBDigestAlgorithm.daSHA;
		SSLCipherSuiteDigestAlgorithms[61] = TSBDigestAlgorithm.daSHA;
		SSLCipherSuiteDigestAlgorithms[62] = TSBDigestAlgorithm.daSHA;
		SSLCipherSuiteDigestAlgorithms[63] = TSBDigestAlgorithm.daSHA;
		SSLCipherSuiteDigestAlgorithms[64] = TSBDigestAlgorithm.daSHA;
		SSLCipherSuiteDigestAlgorithms[65] = TSBDigestAlgorithm.daSHA;
		SSLCipherSuiteDigestAlgorithms[66] = TSBDigestAlgorithm.daSHA;
		SSLCipherSuiteDigestAlgorithms[67] = TSBDigestAlgorithm.daSHA;
		SSLCipherSuiteDigestAlgorithms[68] = TSBDigestAlgorithm.daSHA;
		SSLCipherSuiteDigestAlgorithms[69] = TSBDigestAlgorithm.daSHA;
		SSLCipherSuiteDigestAlgorithms[70] = TSBDigestAlgorithm.daSHA;
		SSLCipherSuiteDigestAlgorithms[71] = TSBDigestAlgorithm.daSHA;
		SSLCipherSuiteDigestAlgorithms[72] = TSBDigestAlgorithm.daSHA;
		SSLCipherSuiteDigestAlgorithms[73] = TSBDigestAlgorithm.daSHA;
		SSLCipherSuiteDigestAlgorithms[74] = TSBDigestAlgorithm.daSHA;
		SSLCipherSuiteDigestAlgorithms[75] = TSBDigestAlgorithm.daSHA;
		SSLCipherSuiteDigestAlgorithms[76] = TSBDigestAlgorithm.daSHA;
		SSLCipherSuiteDigestAlgorithms[77] = TSBDigestAlgorithm.daSHA;
		SSLCipherSuiteDigestAlgorithms[78] = TSBDigestAlgorithm.daSHA;
		SSLCipherSuiteDigestAlgorithms[79] = TSBDigestAlgorithm.daSHA;
		SSLCipherSuiteDigestAlgorithms[80] = TSBDigestAlgorithm.daSHA;
		SSLCipherSuiteDigestAlgorithms[81] = TSBDigestAlgorithm.daSHA;
		SSLCipherSuiteDigestAlgorithms[82] = TSBDigestAlgorithm.daSHA;
		SSLCipherSuiteDigestAlgorithms[83] = TSBDigestAlgorithm.daSHA;
		SSLCipherSuiteDigestAlgorithms[84] = TSBDigestAlgorithm.daSHA;
		SSLCipherSuiteDigestAlgorithms[85] = TSBDigestAlgorithm.daSHA;
		SSLCipherSuiteDigestAlgorithms[86] = TSBDigestAlgorithm.daSHA;
		SSLCipherSuiteDigestAlgorithms[87] = TSBDigestAlgorithm.daSHA;
		SSLCipherSuiteDigestAlgorithms[88] = TSBDigestAlgorithm.daSHA;
		SSLCipherSuiteDigestAlgorithms[89] = TSBDigestAlgorithm.daSHA;
		SSLCipherSuiteDigestAlgorithms[90] = TSBDigestAlgorithm.daSHA;
		SSLCipherSuiteDigestAlgorithms[91] = TSBDigestAlgorithm.daSHA;
		SSLCipherSuiteDigestAlgorithms[92] = TSBDigestAlgorithm.daSHA;
		SSLCipherSuiteDigestAlgorithms[93] = TSBDigestAlgorithm.daSHA;
		SSLCipherSuiteDigestAlgorithms[94] = TSBDigestAlgorithm.daSHA;
		SSLCipherSuiteDigestAlgorithms[95] = TSBDigestAlgorithm.daSHA;
		SSLCipherSuiteDigestAlgorithms[96] = TSBDigestAlgorithm.daSHA;
		SSLCipherSuiteDigestAlgorithms[97] = TSBDigestAlgorithm.daSHA;
		SSLCipherSuiteDigestAlgorithms[98] = TSBDigestAlgorithm.daSHA;
		SSLCipherSuiteDigestAlgorithms[99] = TSBDigestAlgorithm.daSHA;
		SSLCipherSuiteDigestAlgorithms[100] = TSBDigestAlgorithm.daSHA;
		SSLCipherSuiteDigestAlgorithms[101] = TSBDigestAlgorithm.daSHA;
		SSLCipherSuiteDigestAlgorithms[102] = TSBDigestAlgorithm.daSHA;
		SSLCipherSuiteDigestAlgorithms[103] = TSBDigestAlgorithm.daSHA;
		SSLCipherSuiteDigestAlgorithms[104] = TSBDigestAlgorithm.daSHA;
		SSLCipherSuiteDigestAlgorithms[105] = TSBDigestAlgorithm.daSHA;
		SSLCipherSuiteDigestAlgorithms[106] = TSBDigestAlgorithm.daSHA;
		SSLCipherSuiteDigestAlgorithms[107] = TSBDigestAlgorithm.daSHA;
		SSLCipherSuiteDigestAlgorithms[108] = TSBDigestAlgorithm.daSHA256;
		SSLCipherSuiteDigestAlgorithms[109] = TSBDigestAlgorithm.daSHA256;
		SSLCipherSuiteDigestAlgorithms[110] = TSBDigestAlgorithm.daSHA256;
		SSLCipherSuiteDigestAlgorithms[111] = TSBDigestAlgorithm.daSHA256;
		SSLCipherSuiteDigestAlgorithms[112] = TSBDigestAlgorithm.daSHA256;
		SSLCipherSuiteDigestAlgorithms[113] = TSBDigestAlgorithm.daSHA256;
		SSLCipherSuiteDigestAlgorithms[114] = TSBDigestAlgorithm.daSHA256;
		SSLCipherSuiteDigestAlgorithms[115] = TSBDigestAlgorithm.daSHA256;
		SSLCipherSuiteDigestAlgorithms[116] = TSBDigestAlgorithm.daSHA256;
		SSLCipherSuiteDigestAlgorithms[117] = TSBDigestAlgorithm.daSHA256;
		SSLCipherSuiteDigestAlgorithms[118] = TSBDigestAlgorithm.daSHA256;
		SSLCipherSuiteDigestAlgorithms[119] = TSBDigestAlgorithm.daSHA256;
		SSLCipherSuiteDigestAlgorithms[120] = TSBDigestAlgorithm.daSHA256;
		SSLCipherSuiteDigestAlgorithms[121] = TSBDigestAlgorithm.daSHA256;
		// From 121 to 166, every daSHA384 entry sits at an even index and every odd index takes
		// daSHA256; the even index holds the 256-bit cipher, or the second eaNULL of a pair, in
		// the encryption table.
		SSLCipherSuiteDigestAlgorithms[122] = TSBDigestAlgorithm.daSHA384;
		SSLCipherSuiteDigestAlgorithms[123] = TSBDigestAlgorithm.daSHA256;
		SSLCipherSuiteDigestAlgorithms[124] = TSBDigestAlgorithm.daSHA384;
		SSLCipherSuiteDigestAlgorithms[125] = TSBDigestAlgorithm.daSHA256;
		SSLCipherSuiteDigestAlgorithms[126] = TSBDigestAlgorithm.daSHA384;
		SSLCipherSuiteDigestAlgorithms[127] = TSBDigestAlgorithm.daSHA256;
		SSLCipherSuiteDigestAlgorithms[128] = TSBDigestAlgorithm.daSHA384;
		SSLCipherSuiteDigestAlgorithms[129] = TSBDigestAlgorithm.daSHA256;
		SSLCipherSuiteDigestAlgorithms[130] = TSBDigestAlgorithm.daSHA384;
		SSLCipherSuiteDigestAlgorithms[131] = TSBDigestAlgorithm.daSHA256;
		SSLCipherSuiteDigestAlgorithms[132] = TSBDigestAlgorithm.daSHA384;
		SSLCipherSuiteDigestAlgorithms[133] = TSBDigestAlgorithm.daSHA256;
		SSLCipherSuiteDigestAlgorithms[134] = TSBDigestAlgorithm.daSHA384;
		SSLCipherSuiteDigestAlgorithms[135] = TSBDigestAlgorithm.daSHA256;
		SSLCipherSuiteDigestAlgorithms[136] = TSBDigestAlgorithm.daSHA384;
		SSLCipherSuiteDigestAlgorithms[137] = TSBDigestAlgorithm.daSHA256;
		SSLCipherSuiteDigestAlgorithms[138] = TSBDigestAlgorithm.daSHA384;
		SSLCipherSuiteDigestAlgorithms[139] = TSBDigestAlgorithm.daSHA256;
		SSLCipherSuiteDigestAlgorithms[140] = TSBDigestAlgorithm.daSHA384;
		SSLCipherSuiteDigestAlgorithms[141] = TSBDigestAlgorithm.daSHA256;
		SSLCipherSuiteDigestAlgorithms[142] = TSBDigestAlgorithm.daSHA384;
		SSLCipherSuiteDigestAlgorithms[143] = TSBDigestAlgorithm.daSHA256;
		SSLCipherSuiteDigestAlgorithms[144] = TSBDigestAlgorithm.daSHA384;
		SSLCipherSuiteDigestAlgorithms[145] = TSBDigestAlgorithm.daSHA256;
		SSLCipherSuiteDigestAlgorithms[146] = TSBDigestAlgorithm.daSHA384;
		SSLCipherSuiteDigestAlgorithms[147] = TSBDigestAlgorithm.daSHA256;
		SSLCipherSuiteDigestAlgorithms[148] = TSBDigestAlgorithm.daSHA384;
		SSLCipherSuiteDigestAlgorithms[149] = TSBDigestAlgorithm.daSHA256;
		SSLCipherSuiteDigestAlgorithms[150] = TSBDigestAlgorithm.daSHA384;
		SSLCipherSuiteDigestAlgorithms[151] = TSBDigestAlgorithm.daSHA256;
		SSLCipherSuiteDigestAlgorithms[152] = TSBDigestAlgorithm.daSHA384;
		SSLCipherSuiteDigestAlgorithms[153] = TSBDigestAlgorithm.daSHA256;
		SSLCipherSuiteDigestAlgorithms[154] = TSBDigestAlgorithm.daSHA384;
		SSLCipherSuiteDigestAlgorithms[155] = TSBDigestAlgorithm.daSHA256;
		SSLCipherSuiteDigestAlgorithms[156] = TSBDigestAlgorithm.daSHA384;
		SSLCipherSuiteDigestAlgorithms[157] = TSBDigestAlgorithm.daSHA256;
		SSLCipherSuiteDigestAlgorithms[158] = TSBDigestAlgorithm.daSHA384;
		SSLCipherSuiteDigestAlgorithms[159] = TSBDigestAlgorithm.daSHA256;
		SSLCipherSuiteDigestAlgorithms[160] = TSBDigestAlgorithm.daSHA384;
		SSLCipherSuiteDigestAlgorithms[161] = TSBDigestAlgorithm.daSHA256;
		SSLCipherSuiteDigestAlgorithms[162] = TSBDigestAlgorithm.daSHA384;
		SSLCipherSuiteDigestAlgorithms[163] = TSBDigestAlgorithm.daSHA256;
		SSLCipherSuiteDigestAlgorithms[164] = TSBDigestAlgorithm.daSHA384;
		SSLCipherSuiteDigestAlgorithms[165] = TSBDigestAlgorithm.daSHA256;
		SSLCipherSuiteDigestAlgorithms[166] = TSBDigestAlgorithm.daSHA384;
		SSLCipherSuiteDigestAlgorithms[167] = TSBDigestAlgorithm.daSHA256;
		SSLCipherSuiteDigestAlgorithms[168] = TSBDigestAlgorithm.daSHA256;
		SSLCipherSuiteDigestAlgorithms[169] = TSBDigestAlgorithm.daSHA256;
		SSLCipherSuiteDigestAlgorithms[170] = TSBDigestAlgorithm.daSHA256;
		SSLCipherSuiteDigestAlgorithms[171] = TSBDigestAlgorithm.daSHA256;
		SSLCipherSuiteDigestAlgorithms[172] = TSBDigestAlgorithm.daSHA256;
		SSLCipherSuiteDigestAlgorithms[173] = TSBDigestAlgorithm.daSHA256;
		SSLCipherSuiteDigestAlgorithms[174] = TSBDigestAlgorithm.daSHA256;
		SSLCipherSuiteDigestAlgorithms[175] = TSBDigestAlgorithm.daSHA256;
		SSLCipherSuiteDigestAlgorithms[176] = TSBDigestAlgorithm.daSHA256;
		SSLCipherSuiteDigestAlgorithms[177] = TSBDigestAlgorithm.daSHA256;
		SSLCipherSuiteDigestAlgorithms[178] = TSBDigestAlgorithm.daSHA256;
		SSLCipherSuiteDigestAlgorithms[179] = TSBDigestAlgorithm.daSHA256;
		SSLCipherSuiteDigestAlgorithms[180] = TSBDigestAlgorithm.daSHA384;
		SSLCipherSuiteDigestAlgorithms[181] = TSBDigestAlgorithm.daSHA256;
		SSLCipherSuiteDigestAlgorithms[182] = TSBDigestAlgorithm.daSHA384;
		SSLCipherSuiteDigestAlgorithms[183] = TSBDigestAlgorithm.daSHA256;
		SSLCipherSuiteDigestAlgorithms[184] = TSBDigestAlgorithm.daSHA384;
		SSLCipherSuiteDigestAlgorithms[185] = TSBDigestAlgorithm.daSHA256;
		SSLCipherSuiteDigestAlgorithms[186] = TSBDigestAlgorithm.daSHA384;
		SSLCipherSuiteDigestAlgorithms[187] = TSBDigestAlgorithm.daSHA256;
		SSLCipherSuiteDigestAlgorithms[188] = TSBDigestAlgorithm.daSHA384;
		SSLCipherSuiteDigestAlgorithms[189] = TSBDigestAlgorithm.daSHA256;
		SSLCipherSuiteDigestAlgorithms[190] = TSBDigestAlgorithm.daSHA384;
		SSLCipherSuiteDigestAlgorithms[191] = TSBDigestAlgorithm.daSHA256;
		SSLCipherSuiteDigestAlgorithms[192] = TSBDigestAlgorithm.daSHA384;
		SSLCipherSuiteDigestAlgorithms[193] = TSBDigestAlgorithm.daSHA256;
		SSLCipherSuiteDigestAlgorithms[194] = TSBDigestAlgorithm.daSHA384;
		SSLCipherSuiteDigestAlgorithms[195] = TSBDigestAlgorithm.daSHA256;
		SSLCipherSuiteDigestAlgorithms[196] = TSBDigestAlgorithm.daSHA384;
		SSLCipherSuiteDigestAlgorithms[197] = TSBDigestAlgorithm.daSHA256;
		SSLCipherSuiteDigestAlgorithms[198] = TSBDigestAlgorithm.daSHA384;
		SSLCipherSuiteDigestAlgorithms[199] = TSBDigestAlgorithm.daSHA256;
		SSLCipherSuiteDigestAlgorithms[200] = TSBDigestAlgorithm.daSHA384;
		SSLCipherSuiteDigestAlgorithms[201] = TSBDigestAlgorithm.daSHA256;
		SSLCipherSuiteDigestAlgorithms[202] = TSBDigestAlgorithm.daSHA384;
		SSLCipherSuiteDigestAlgorithms[203] = TSBDigestAlgorithm.daSHA256;
		SSLCipherSuiteDigestAlgorithms[204] = TSBDigestAlgorithm.daSHA384;
		SSLCipherSuiteDigestAlgorithms[205] = TSBDigestAlgorithm.daSHA256;
		SSLCipherSuiteDigestAlgorithms[206] = TSBDigestAlgorithm.daSHA384;
		SSLCipherSuiteDigestAlgorithms[207] = TSBDigestAlgorithm.daSHA256;
		SSLCipherSuiteDigestAlgorithms[208] = TSBDigestAlgorithm.daSHA384;
		SSLCipherSuiteDigestAlgorithms[209] = TSBDigestAlgorithm.daSHA256;
		SSLCipherSuiteDigestAlgorithms[210] = TSBDigestAlgorithm.daSHA384;
		SSLCipherSuiteDigestAlgorithms[211] = TSBDigestAlgorithm.daSHA256;
		SSLCipherSuiteDigestAlgorithms[212] = TSBDigestAlgorithm.daSHA384;
		SSLCipherSuiteDigestAlgorithms[213] = TSBDigestAlgorithm.daSHA256;
		SSLCipherSuiteDigestAlgorithms[214] = TSBDigestAlgorithm.daSHA384;
		SSLCipherSuiteDigestAlgorithms[215] = TSBDigestAlgorithm.daSHA256;
		SSLCipherSuiteDigestAlgorithms[216] = TSBDigestAlgorithm.daSHA384;
		SSLCipherSuiteDigestAlgorithms[217] = TSBDigestAlgorithm.daSHA256;
		SSLCipherSuiteDigestAlgorithms[218] = TSBDigestAlgorithm.daSHA384;
		SSLCipherSuiteDigestAlgorithms[219] = TSBDigestAlgorithm.daSHA256;
		SSLCipherSuiteDigestAlgorithms[220] = TSBDigestAlgorithm.daSHA384;
		// Indices 221 to 224 return to daSHA for the ciphers RC4 through AES256; apart from 227,
		// these are the only daSHA entries after 107.
		SSLCipherSuiteDigestAlgorithms[221] = TSBDigestAlgorithm.daSHA;
		SSLCipherSuiteDigestAlgorithms[222] = TSBDigestAlgorithm.daSHA;
		SSLCipherSuiteDigestAlgorithms[223] = TSBDigestAlgorithm.daSHA;
		SSLCipherSuiteDigestAlgorithms[224] = TSBDigestAlgorithm.daSHA;
		SSLCipherSuiteDigestAlgorithms[225] = TSBDigestAlgorithm.daSHA256;
		SSLCipherSuiteDigestAlgorithms[226] = TSBDigestAlgorithm.daSHA384;
		SSLCipherSuiteDigestAlgorithms[227] = TSBDigestAlgorithm.daSHA;
		SSLCipherSuiteDigestAlgorithms[228] = TSBDigestAlgorithm.daSHA256;
		SSLCipherSuiteDigestAlgorithms[229] = TSBDigestAlgorithm.daSHA384;
		SSLCipherSuiteDigestAlgorithms[230] = TSBDigestAlgorithm.daSHA256;
		SSLCipherSuiteDigestAlgorithms[231] = TSBDigestAlgorithm.daSHA256;
		SSLCipherSuiteDigestAlgorithms[232] = TSBDigestAlgorithm.daSHA256;
		SSLCipherSuiteDigestAlgorithms[233] = TSBDigestAlgorithm.daSHA256;
		SSLCipherSuiteDigestAlgorithms[234] = TSBDigestAlgorithm.daSHA256;
		SSLCipherSuiteDigestAlgorithms[235] = TSBDigestAlgorithm.daSHA256;
		SSLCipherSuiteDigestAlgorithms[236] = TSBDigestAlgorithm.daSHA256;
		SSLCipherSuiteDigestAlgorithms[237] = TSBDigestAlgorithm.daSHA256;
		SSLCipherSuiteDigestAlgorithms[238] = TSBDigestAlgorithm.daSHA384;
		SSLCipherSuiteDigestAlgorithms[239] = TSBDigestAlgorithm.daSHA256;
		SSLCipherSuiteDigestAlgorithms[240] = TSBDigestAlgorithm.daSHA256;
		SSLCipherSuiteDigestAlgorithms[241] = TSBDigestAlgorithm.daSHA256;
		// saNull appears only at 0 to 2 and 237 to 241. saECDSA appears only at indices whose key
		// exchange is kaECDH_ECDSA or kaECDHE_ECDSA. Every PSK entry and the SRP entries 74, 77
		// and 80 are saAnonymous.
		SSLCipherSuiteSignatureAlgorithms[0] = TSBSignatureAlgorithm.saNull;
		SSLCipherSuiteSignatureAlgorithms[1] = TSBSignatureAlgorithm.saNull;
		SSLCipherSuiteSignatureAlgorithms[2] = TSBSignatureAlgorithm.saNull;
		SSLCipherSuiteSignatureAlgorithms[3] = TSBSignatureAlgorithm.saRSA;
		SSLCipherSuiteSignatureAlgorithms[4] = TSBSignatureAlgorithm.saRSA;
		SSLCipherSuiteSignatureAlgorithms[5] = TSBSignatureAlgorithm.saRSA;
		SSLCipherSuiteSignatureAlgorithms[6] = TSBSignatureAlgorithm.saRSA;
		SSLCipherSuiteSignatureAlgorithms[7] = TSBSignatureAlgorithm.saRSA;
		SSLCipherSuiteSignatureAlgorithms[8] = TSBSignatureAlgorithm.saRSA;
		SSLCipherSuiteSignatureAlgorithms[9] = TSBSignatureAlgorithm.saRSA;
		SSLCipherSuiteSignatureAlgorithms[10] = TSBSignatureAlgorithm.saRSA;
		SSLCipherSuiteSignatureAlgorithms[11] = TSBSignatureAlgorithm.saRSA;
		SSLCipherSuiteSignatureAlgorithms[12] = TSBSignatureAlgorithm.saRSA;
		SSLCipherSuiteSignatureAlgorithms[13] = TSBSignatureAlgorithm.saRSA;
		SSLCipherSuiteSignatureAlgorithms[14] = TSBSignatureAlgorithm.saDSA;
		SSLCipherSuiteSignatureAlgorithms[15] = TSBSignatureAlgorithm.saDSA;
		SSLCipherSuiteSignatureAlgorithms[16] = TSBSignatureAlgorithm.saDSA;
		SSLCipherSuiteSignatureAlgorithms[17] = TSBSignatureAlgorithm.saDSA;
		SSLCipherSuiteSignatureAlgorithms[18] = TSBSignatureAlgorithm.saRSA;
		SSLCipherSuiteSignatureAlgorithms[19] = TSBSignatureAlgorithm.saRSA;
		SSLCipherSuiteSignatureAlgorithms[20] = TSBSignatureAlgorithm.saRSA;
		SSLCipherSuiteSignatureAlgorithms[21] = TSBSignatureAlgorithm.saRSA;
		SSLCipherSuiteSignatureAlgorithms[22] = TSBSignatureAlgorithm.saDSA;
		SSLCipherSuiteSignatureAlgorithms[23] = TSBSignatureAlgorithm.saDSA;
		SSLCipherSuiteSignatureAlgorithms[24] = TSBSignatureAlgorithm.saDSA;
		SSLCipherSuiteSignatureAlgorithms[25] = TSBSignatureAlgorithm.saDSA;
		SSLCipherSuiteSignatureAlgorithms[26] = TSBSignatureAlgorithm.saRSA;
		SSLCipherSuiteSignatureAlgorithms[27] = TSBSignatureAlgorithm.saRSA;
		SSLCipherSuiteSignatureAlgorithms[28] = TSBSignatureAlgorithm.saRSA;
		SSLCipherSuiteSignatureAlgorithms[29] = TSBSignatureAlgorithm.saRSA;
		SSLCipherSuiteSignatureAlgorithms[30] = TSBSignatureAlgorithm.saAnonymous;
		SSLCipherSuiteSignatureAlgorithms[31] = TSBSignatureAlgorithm.saAnonymous;
		SSLCipherSuiteSignatureAlgorithms[32] = TSBSignatureAlgorithm.saAnonymous;
		SSLCipherSuiteSignatureAlgorithms[33] = TSBSignatureAlgorithm.saAnonymous;
		SSLCipherSuiteSignatureAlgorithms[34] = TSBSignatureAlgorithm.saAnonymous;
		SSLCipherSuiteSignatureAlgorithms[35] = TSBSignatureAlgorithm.saRSA;
		SSLCipherSuiteSignatureAlgorithms[36] = TSBSignatureAlgorithm.saRSA;
		SSLCipherSuiteSignatureAlgorithms[37] = TSBSignatureAlgorithm.saRSA;
		SSLCipherSuiteSignatureAlgorithms[38] = TSBSignatureAlgorithm.saDSA;
		SSLCipherSuiteSignatureAlgorithms[39] = TSBSignatureAlgorithm.saRSA;
		SSLCipherSuiteSignatureAlgorithms[40] = TSBSignatureAlgorithm.saDSA;
		SSLCipherSuiteSignatureAlgorithms[41] = TSBSignatureAlgorithm.saRSA;
		SSLCipherSuiteSignatureAlgorithms[42] = TSBSignatureAlgorithm.saAnonymous;
		SSLCipherSuiteSignatureAlgorithms[43] = TSBSignatureAlgorithm.saAnonymous;
		SSLCipherSuiteSignatureAlgorithms[44] = TSBSignatureAlgorithm.saRSA;
		SSLCipherSuiteSignatureAlgorithms[45] = TSBSignatureAlgorithm.saDSA;
		SSLCipherSuiteSignatureAlgorithms[46] = TSBSignatureAlgorithm.saRSA;
		SSLCipherSuiteSignatureAlgorithms[47] = TSBSignatureAlgorithm.saDSA;
		SSLCipherSuiteSignatureAlgorithms[48] = TSBSignatureAlgorithm.saRSA;
		SSLCipherSuiteSignatureAlgorithms[49] = TSBSignatureAlgorithm.saAnonymous;
		SSLCipherSuiteSignatureAlgorithms[50] = TSBSignatureAlgorithm.saRSA;
		SSLCipherSuiteSignatureAlgorithms[51] = TSBSignatureAlgorithm.saDSA;
		SSLCipherSuiteSignatureAlgorithms[52] = TSBSignatureAlgorithm.saRSA;
		SSLCipherSuiteSignatureAlgorithms[53] = TSBSignatureAlgorithm.saDSA;
		SSLCipherSuiteSignatureAlgorithms[54] = TSBSignatureAlgorithm.saRSA;
		SSLCipherSuiteSignatureAlgorithms[55] = TSBSignatureAlgorithm.saAnonymous;
		SSLCipherSuiteSignatureAlgorithms[56] = TSBSignatureAlgorithm.saAnonymous;
		SSLCipherSuiteSignatureAlgorithms[57] = TSBSignatureAlgorithm.saAnonymous;
		SSLCipherSuiteSignatureAlgorithms[58] = TSBSignatureAlgorithm.saAnonymous;
		SSLCipherSuiteSignatureAlgorithms[59] = TSBSignatureAlgorithm.saAnonymous;
		SSLCipherSuiteSignatureAlgorithms[60] = TSBSignatureAlgorithm.saAnonymous;
		SSLCipherSuiteSignatureAlgorithms[61] = TSBSignatureAlgorithm.saAnonymous;
		SSLCipherSuiteSignatureAlgorithms[62] = TSBSignatureAlgorithm.saAnonymous;
		SSLCipherSuiteSignatureAlgorithms[63] = TSBSignatureAlgorithm.saAnonymous;
		SSLCipherSuiteSignatureAlgorithms[64] = TSBSignatureAlgorithm.saAnonymous;
		SSLCipherSuiteSignatureAlgorithms[65] = TSBSignatureAlgorithm.saAnonymous;
		SSLCipherSuiteSignatureAlgorithms[66] = TSBSignatureAlgorithm.saAnonymous;
		SSLCipherSuiteSignatureAlgorithms[67] = TSBSignatureAlgorithm.saAnonymous;
		SSLCipherSuiteSignatureAlgorithms[68] = TSBSignatureAlgorithm.saRSA;
		SSLCipherSuiteSignatureAlgorithms[69] = TSBSignatureAlgorithm.saDSA;
		SSLCipherSuiteSignatureAlgorithms[70] = TSBSignatureAlgorithm.saRSA;
		SSLCipherSuiteSignatureAlgorithms[71] = TSBSignatureAlgorithm.saDSA;
		SSLCipherSuiteSignatureAlgorithms[72] = TSBSignatureAlgorithm.saRSA;
		SSLCipherSuiteSignatureAlgorithms[73] = TSBSignatureAlgorithm.saAnonymous;
		SSLCipherSuiteSignatureAlgorithms[74] = TSBSignatureAlgorithm.saAnonymous;
		SSLCipherSuiteSignatureAlgorithms[75] = TSBSignatureAlgorithm.saRSA;
		SSLCipherSuiteSignatureAlgorithms[76] = TSBSignatureAlgorithm.saDSA;
		SSLCipherSuiteSignatureAlgorithms[77] = TSBSignatureAlgorithm.saAnonymous;
		SSLCipherSuiteSignatureAlgorithms[78] = TSBSignatureAlgorithm.saRSA;
		SSLCipherSuiteSignatureAlgorithms[79] = TSBSignatureAlgorithm.saDSA;
		SSLCipherSuiteSignatureAlgorithms[80] = TSBSignatureAlgorithm.saAnonymous;
		SSLCipherSuiteSignatureAlgorithms[81] = TSBSignatureAlgorithm.saRSA;
		SSLCipherSuiteSignatureAlgorithms[82] = TSBSignatureAlgorithm.saDSA;
		// saECDSA first appears at 83, where the key exchange table starts its kaECDH_ECDSA run.
		SSLCipherSuiteSignatureAlgorithms[83] = TSBSignatureAlgorithm.saECDSA;
		SSLCipherSuiteSignatureAlgorithms[84] = TSBSignatureAlgorithm.saECDSA;
		SSLCipherSuiteSignatureAlgorithms[85] = TSBSignatureAlgorithm.saECDSA;
		SSLCipherSuiteSignatureAlgorithms[86] = TSBSignatureAlgorithm.saECDSA;
		SSLCipherSuiteSignatureAlgorithms[87] = TSBSignatureAlgorithm.saECDSA;
		SSLCipherSuiteSignatureAlgorithms[88] = TSBSignatureAlgorithm.saECDSA;
		SSLCipherSuiteSignatureAlgorithms[89] = TSBSignatureAlgorithm.saECDSA;
		SSLCipherSuiteSignatureAlgorithms[90] = TSBSignatureAlgorithm.saECDSA;
		SSLCipherSuiteSignatureAlgorithms[91] = TSBSignatureAlgorithm.saECDSA;
		SSLCipherSuiteSignatureAlgorithms[92] = TSBSignatureAlgorithm.saECDSA;
		SSLCipherSuiteSignatureAlgorithms[93] = TSBSignatureAlgorithm.saRSA;
		SSLCipherSuiteSignatureAlgorithms[94] = TSBSignatureAlgorithm.saRSA;
		SSLCipherSuiteSignatureAlgorithms[95] = TSBSignatureAlgorithm.saRSA;
		SSLCipherSuiteSignatureAlgorithms[96] = TSBSignatureAlgorithm.saRSA;
		SSLCipherSuiteSignatureAlgorithms[97] = TSBSignatureAlgorithm.saRSA;
		SSLCipherSuiteSignatureAlgorithms[98] = TSBSignatureAlgorithm.saRSA;
		SSLCipherSuiteSignatureAlgorithms[99] = TSBSignatureAlgorithm.saRSA;
		SSLCipherSuiteSignatureAlgorithms[100] = TSBSignatureAlgorithm.saRSA;
		SSLCipherSuiteSignatureAlgorithms[101] = TSBSignatureAlgorithm.saRSA;
		SSLCipherSuiteSignatureAlgorithms[102] = TSBSignatureAlgorithm.saRSA;
		SSLCipherSuiteSignatureAlgorithms[103] = TSBSignatureAlgorithm.saAnonymous;
		SSLCipherSuiteSignatureAlgorithms[104] = TSBSignatureAlgorithm.saAnonymous;
		SSLCipherSuiteSignatureAlgorithms[105] = TSBSignatureAlgorithm.saAnonymous;
		SSLCipherSuiteSignatureAlgorithms[106] = TSBSignatureAlgorithm.saAnonymous;
		SSLCipherSuiteSignatureAlgorithms[107] = TSBSignatureAlgorithm.saAnonymous;
		SSLCipherSuiteSignatureAlgorithms[108] = TSBSignatureAlgorithm.saRSA;
		SSLCipherSuiteSignatureAlgorithms[109] = TSBSignatureAlgorithm.saRSA;
		SSLCipherSuiteSignatureAlgorithms[110] = TSBSignatureAlgorithm.saRSA;
		SSLCipherSuiteSignatureAlgorithms[111] = TSBSignatureAlgorithm.saDSA;
		SSLCipherSuiteSignatureAlgorithms[112] = TSBSignatureAlgorithm.saRSA;
		SSLCipherSuiteSignatureAlgorithms[113] = TSBSignatureAlgorithm.saDSA;
		SSLCipherSuiteSignatureAlgorithms[114] = TSBSignatureAlgorithm.saRSA;
		SSLCipherSuiteSignatureAlgorithms[115] = TSBSignatureAlgorithm.saDSA;
		SSLCipherSuiteSignatureAlgorithms[116] = TSBSignatureAlgorithm.saRSA;
		SSLCipherSuiteSignatureAlgorithms[117] = TSBSignatureAlgorithm.saDSA;
		SSLCipherSuiteSignatureAlgorithms[118] = TSBSignatureAlgorithm.saRSA;
		SSLCipherSuiteSignatureAlgorithms[119] = TSBSignatureAlgorithm.saAnonymous;
		SSLCipherSuiteSignatureAlgorithms[120] = TSBSignatureAlgorithm.saAnonymous;
		SSLCipherSuiteSignatureAlgorithms[121] = TSBSignatureAlgorithm.saRSA;
		SSLCipherSuiteSignatureAlgorithms[122] = TSBSignatureAlgorithm.saRSA;
		SSLCipherSuiteSignatureAlgorithms[123] = TSBSignatureAlgorithm.saRSA;
		SSLCipherSuiteSignatureAlgorithms[124] = TSBSignatureAlgorithm.saRSA;
		SSLCipherSuiteSignatureAlgorithms[125] = TSBSignatureAlgorithm.saRSA;
		SSLCipherSuiteSignatureAlgorithms[126] = TSBSignatureAlgorithm.saRSA;
		SSLCipherSuiteSignatureAlgorithms[127] = TSBSignatureAlgorithm.saDSA;
		SSLCipherSuiteSignatureAlgorithms[128] = TSBSignatureAlgorithm.saDSA;
		SSLCipherSuiteSignatureAlgorithms[129] = TSBSignatureAlgorithm.saDSA;
		SSLCipherSuiteSignatureAlgorithms[130] = TSBSignatureAlgorithm.saDSA;
		SSLCipherSuiteSignatureAlgorithms[131] = TSBSignatureAlgorithm.saAnonymous;
		SSLCipherSuiteSignatureAlgorithms[132] = TSBSignatureAlgorithm.saAnonymous;
		SSLCipherSuiteSignatureAlgorithms[133] = TSBSignatureAlgorithm.saECDSA;
		SSLCipherSuiteSignatureAlgorithms[134] = TSBSignatureAlgorithm.saECDSA;
		SSLCipherSuiteSignatureAlgorithms[135] = TSBSignatureAlgorithm.saECDSA;
		SSLCipherSuiteSignatureAlgorithms[136] = TSBSignatureAlgorithm.saECDSA;
		SSLCipherSuiteSignatureAlgorithms[137] = TSBSignatureAlgorithm.saRSA;
		SSLCipherSuiteSignatureAlgorithms[138] = TSBSignatureAlgorithm.saRSA;
		SSLCipherSuiteSignatureAlgorithms[139] = TSBSignatureAlgorithm.saRSA;
		SSLCipherSuiteSignatureAlgorithms[140] = TSBSignatureAlgorithm.saRSA;
		SSLCipherSuiteSignatureAlgorithms[141] = TSBSignatureAlgorithm.saECDSA;
		SSLCipherSuiteSignatureAlgorithms[142] = TSBSignatureAlgorithm.saECDSA;
		SSLCipherSuiteSignatureAlgorithms[143] = TSBSignatureAlgorithm.saECDSA;
		SSLCipherSuiteSignatureAlgorithms[144] = TSBSignatureAlgorithm.saECDSA;
		SSLCipherSuiteSignatureAlgorithms[145] = TSBSignatureAlgorithm.saRSA;
		SSLCipherSuiteSignatureAlgorithms[146] = TSBSignatureAlgorithm.saRSA;
		SSLCipherSuiteSignatureAlgorithms[147] = TSBSignatureAlgorithm.saRSA;
		SSLCipherSuiteSignatureAlgorithms[148] = TSBSignatureAlgorithm.saRSA;
		SSLCipherSuiteSignatureAlgorithms[149] = TSBSignatureAlgorithm.saAnonymous;
		SSLCipherSuiteSignatureAlgorithms[150] = TSBSignatureAlgorithm.saAnonymous;
		SSLCipherSuiteSignatureAlgorithms[151] = TSBSignatureAlgorithm.saAnonymous;
		SSLCipherSuiteSignatureAlgorithms[152] = TSBSignatureAlgorithm.saAnonymous;
		SSLCipherSuiteSignatureAlgorithms[153] = TSBSignatureAlgorithm.saAnonymous;
		SSLCipherSuiteSignatureAlgorithms[154] = TSBSignatureAlgorithm.saAnonymous;
		SSLCipherSuiteSignatureAlgorithms[155] = TSBSignatureAlgorithm.saAnonymous;
		SSLCipherSuiteSignatureAlgorithms[156] = TSBSignatureAlgorithm.saAnonymous;
		SSLCipherSuiteSignatureAlgorithms[157] = TSBSignatureAlgorithm.saAnonymous;
		SSLCipherSuiteSignatureAlgorithms[158] = TSBSignatureAlgorithm.saAnonymous;
		SSLCipherSuiteSignatureAlgorithms[159] = TSBSignatureAlgorithm.saAnonymous;
		SSLCipherSuiteSignatureAlgorithms[160] = TSBSignatureAlgorithm.saAnonymous;
		SSLCipherSuiteSignatureAlgorithms[161] = TSBSignatureAlgorithm.saAnonymous;
		SSLCipherSuiteSignatureAlgorithms[162] = TSBSignatureAlgorithm.saAnonymous;
		SSLCipherSuiteSignatureAlgorithms[163] = TSBSignatureAlgorithm.saAnonymous;
		SSLCipherSuiteSignatureAlgorithms[164] = TSBSignatureAlgorithm.saAnonymous;
		SSLCipherSuiteSignatureAlgorithms[165] = TSBSignatureAlgorithm.saAnonymous;
		SSLCipherSuiteSignatureAlgorithms[166] = TSBSignatureAlgorithm.saAnonymous;
		SSLCipherSuiteSignatureAlgorithms[167] = TSBSignatureAlgorithm.saRSA;
		SSLCipherSuiteSignatureAlgorithms[168] = TSBSignatureAlgorithm.saDSA;
		SSLCipherSuiteSignatureAlgorithms[169] = TSBSignatureAlgorithm.saRSA;
		SSLCipherSuiteSignatureAlgorithms[170] = TSBSignatureAlgorithm.saDSA;
		SSLCipherSuiteSignatureAlgorithms[171] = TSBSignatureAlgorithm.saRSA;
		SSLCipherSuiteSignatureAlgorithms[172] = TSBSignatureAlgorithm.saAnonymous;
		SSLCipherSuiteSignatureAlgorithms[173] = TSBSignatureAlgorithm.saRSA;
		SSLCipherSuiteSignatureAlgorithms[174] = TSBSignatureAlgorithm.saDSA;
		SSLCipherSuiteSignatureAlgorithms[175] = TSBSignatureAlgorithm.saRSA;
		SSLCipherSuiteSignatureAlgorithms[176] = TSBSignatureAlgorithm.saDSA;
		SSLCipherSuiteSignatureAlgorithms[177] = TSBSignatureAlgorithm.saRSA;
		SSLCipherSuiteSignatureAlgorithms[178] = TSBSignatureAlgorithm.saAnonymous;
		SSLCipherSuiteSignatureAlgorithms[179] = TSBSignatureAlgorithm.saECDSA;
		SSLCipherSuiteSignatureAlgorithms[180] = TSBSignatureAlgorithm.saECDSA;
		SSLCipherSuiteSignatureAlgorithms[181] = TSBSignatureAlgorithm.saECDSA;
		SSLCipherSuiteSignatureAlgorithms[182] = TSBSignatureAlgorithm.saECDSA;
		SSLCipherSuiteSignatureAlgorithms[183] = TSBSignatureAlgorithm.saRSA;
		SSLCipherSuiteSignatureAlgorithms[184] = TSBSignatureAlgorithm.saRSA;
		SSLCipherSuiteSignatureAlgorithms[185] = TSBSignatureAlgorithm.saRSA;
		SSLCipherSuiteSignatureAlgorithms[186] = TSBSignatureAlgorithm.saRSA;
		SSLCipherSuiteSignatureAlgorithms[187] = TSBSignatureAlgorithm.saRSA;
		SSLCipherSuiteSignatureAlgorithms[188] = TSBSignatureAlgorithm.saRSA;
		SSLCipherSuiteSignatureAlgorithms[189] = TSBSignatureAlgorithm.saRSA;
		SSLCipherSuiteSignatureAlgorithms[190] = TSBSignatureAlgorithm.saRSA;
		SSLCipherSuiteSignatureAlgorithms[191] = TSBSignatureAlgorithm.saRSA;
		SSLCipherSuiteSignatureAlgorithms[192] = TSBSignatureAlgorithm.saRSA;
		SSLCipherSuiteSignatureAlgorithms[193] = TSBSignatureAlgorithm.saDSA;
		SSLCipherSuiteSignatureAlgorithms[194] = TSBSignatureAlgorithm.saDSA;
		SSLCipherSuiteSignatureAlgorithms[195] = TSBSignatureAlgorithm.saDSA;
		SSLCipherSuiteSignatureAlgorithms[196] = TSBSignatureAlgorithm.saDSA;
		SSLCipherSuiteSignatureAlgorithms[197] = TSBSignatureAlgorithm.saAnonymous;
		SSLCipherSuiteSignatureAlgorithms[198] = TSBSignatureAlgorithm.saAnonymous;
		SSLCipherSuiteSignatureAlgorithms[199] = TSBSignatureAlgorithm.saECDSA;
		SSLCipherSuiteSignatureAlgorithms[200] = TSBSignatureAlgorithm.saECDSA;
		SSLCipherSuiteSignatureAlgorithms[201] = TSBSignatureAlgorithm.saECDSA;
		SSLCipherSuiteSignatureAlgorithms[202] = TSBSignatureAlgorithm.saECDSA;
		SSLCipherSuiteSignatureAlgorithms[203] = TSBSignatureAlgorithm.saRSA;
		SSLCipherSuiteSignatureAlgorithms[204] = TSBSignatureAlgorithm.saRSA;
		SSLCipherSuiteSignatureAlgorithms[205] = TSBSignatureAlgorithm.saRSA;
		SSLCipherSuiteSignatureAlgorithms[206] = TSBSignatureAlgorithm.saRSA;
		SSLCipherSuiteSignatureAlgorithms[207] = TSBSignatureAlgorithm.saAnonymous;
		SSLCipherSuiteSignatureAlgorithms[208] = TSBSignatureAlgorithm.saAnonymous;
		SSLCipherSuiteSignatureAlgorithms[209] = TSBSignatureAlgorithm.saAnonymous;
		SSLCipherSuiteSignatureAlgorithms[210] = TSBSignatureAlgorithm.saAnonymous;
		SSLCipherSuiteSignatureAlgorithms[211] = TSBSignatureAlgorithm.saAnonymous;
		SSLCipherSuiteSignatureAlgorithms[212] = TSBSignatureAlgorithm.saAnonymous;
		SSLCipherSuiteSignatureAlgorithms[213] = TSBSignatureAlgorithm.saAnonymous;
		SSLCipherSuiteSignatureAlgorithms[214] = TSBSignatureAlgorithm.saAnonymous;
		SSLCipherSuiteSignatureAlgorithms[215] = TSBSignatureAlgorithm.saAnonymous;
		SSLCipherSuiteSignatureAlgorithms[216] = TSBSignatureAlgorithm.saAnonymous;
		SSLCipherSuiteSignatureAlgorithms[217] = TSBSignatureAlgorithm.saAnonymous;
		SSLCipherSuiteSignatureAlgorithms[218] = TSBSignatureAlgorithm.saAnonymous;
		SSLCipherSuiteSignatureAlgorithms[219] = TSBSignatureAlgorithm.saAnonymous;
		SSLCipherSuiteSignatureAlgorithms[220] = TSBSignatureAlgorithm.saAnonymous;
		SSLCipherSuiteSignatureAlgorithms[221] = TSBSignatureAlgorithm.saAnonymous;
		SSLCipherSuiteSignatureAlgorithms[222] = TSBSignatureAlgorithm.saAnonymous;
		SSLCipherSuiteSignatureAlgorithms[223] = TSBSignatureAlgorithm.saAnonymous;
		SSLCipherSuiteSignatureAlgorithms[224] = TSBSignatureAlgorithm.saAnonymous;
		SSLCipherSuiteSignatureAlgorithms[225] = TSBSignatureAlgorithm.saAnonymous;
		SSLCipherSuiteSignatureAlgorithms[226] = TSBSignatureAlgorithm.saAnonymous;
		SSLCipherSuiteSignatureAlgorithms[227] = TSBSignatureAlgorithm.saAnonymous;
		SSLCipherSuiteSignatureAlgorithms[228] = TSBSignatureAlgorithm.saAnonymous;
		SSLCipherSuiteSignatureAlgorithms[229] = TSBSignatureAlgorithm.saAnonymous;
		SSLCipherSuiteSignatureAlgorithms[230] = TSBSignatureAlgorithm.saRSA;
		SSLCipherSuiteSignatureAlgorithms[231] = TSBSignatureAlgorithm.saECDSA;
		SSLCipherSuiteSignatureAlgorithms[232] = TSBSignatureAlgorithm.saRSA;
		SSLCipherSuiteSignatureAlgorithms[233] = TSBSignatureAlgorithm.saAnonymous;
		SSLCipherSuiteSignatureAlgorithms[234] = TSBSignatureAlgorithm.saAnonymous;
		SSLCipherSuiteSignatureAlgorithms[235] = TSBSignatureAlgorithm.saAnonymous;
		SSLCipherSuiteSignatureAlgorithms[236] = TSBSignatureAlgorithm.saAnonymous;
		SSLCipherSuiteSignatureAlgorithms[237] = TSBSignatureAlgorithm.saNull;
		SSLCipherSuiteSignatureAlgorithms[238] = TSBSignatureAlgorithm.saNull;
		SSLCipherSuiteSignatureAlgorithms[239] = TSBSignatureAlgorithm.saNull;
		SSLCipherSuiteSignatureAlgorithms[240] = TSBSignatureAlgorithm.saNull;
		SSLCipherSuiteSignatureAlgorithms[241] = TSBSignatureAlgorithm.saNull;
		// loadInts receives the element count and the destination array; the counts 5 and 10 used
		// here match the array lengths allocated above, while SB_TLS13_FFDHE_PRIMES is written
		// directly by index.
		ArrayHelper.loadInts(5, "", SB_TLS13_FFDHE_GROUP_BITS);
		ArrayHelper.loadInts(5, "", SB_TLS13_FFDHE_GROUP_CONSTS);
		SB_TLS13_FFDHE_PRIMES[0] = "";
		SB_TLS13_FFDHE_PRIMES[1] = "";
		SB_TLS13_FFDHE_PRIMES[2] = "";
		SB_TLS13_FFDHE_PRIMES[3] = "";
		SB_TLS13_FFDHE_PRIMES[4] = "";
		// loadBytes follows the same count-then-destination pattern for the five generator bytes.
		ArrayHelper.loadBytes(5, "", SB_TLS13_FFDHE_GENERATORS);
		// The count 10 must equal SB_KSP_SUPPORTED_GROUP_COUNT and the length of the array
		// allocated above.
		ArrayHelper.loadInts(10, "", SB_KSP_SUPPORTED_GROUPS);
		// Called last, so SingleKeys and SingleKeys3, allocated at the top of this block, already
		// exist when their slots are written.
		internalInitialize();
	}
	
	private static final void finalizeImplicit() {
	}
	
	/**
	 * Maps an alert's ordinal to a numeric error code: ordinal 0 gives 75800, ordinals 1 to 23
	 * give 75776 plus the ordinal (7 gives 75783), ordinals 24 to 31 give 75778 plus the ordinal
	 * (24 gives 75802), and any other ordinal gives the default.
	 */
	public static final int convertAlertDescriptionToErrorCode(TSBAlertDescription alert) {
		// Keyed on fpcOrdinal, so the codes depend on the numbering that method returns;
		// renumbering the alert constants shifts every result here and in
		// convertAlertDescriptionToSSLError.
		switch (alert.fpcOrdinal()) {
		case 0:
			return 75800;
		case 1:
			return 75777;
		case 2:
			return 75778;
		case 3:
			return 75779;
		case 4:
			return 75780;
		case 5:
			return 75781;
		case 6:
			return 75782;
		case 7:
			return 75783;
		case 8:
			return 75784;
		case 9:
			return 75785;
		case 10:
			return 75786;
		case 11:
			return 75787;
		case 12:
			return 75788;
		case 13:
			return 75789;
		case 14:
			return 75790;
		case 15:
			return 75791;
		case 16:
			return 75792;
		case 17:
			return 75793;
		case 18:
			return 75794;
		case 19:
			return 75795;
		case 20:
			return 75796;
		case 21:
			return 75797;
		case 22:
			return 75798;
		case 23:
			return 75799;
		// The codes skip 75801: ordinal 23 ends at 75799, ordinal 0 takes 75800, and ordinal 24
		// starts at 75802.
		case 24:
			return 75802;
		case 25:
			return 75803;
		case 26:
			return 75804;
		case 27:
			return 75805;
		case 28:
			return 75806;
		case 29:
			return 75807;
		case 30:
			return 75808;
		case 31:
			return 75809;
		// Unlisted ordinals get 75801, the one code in the range 75777 to 75809 that no case
		// returns.
		default:
			return 75801;
		}
	}

	/**
	 * Maps an alert ordinal to its one-byte alert value; convertSSLError maps those values back to
	 * named alerts, so ordinal 6 gives 40, which convertSSLError turns into adHandshakeFailure.
	 */
	public static final int convertAlertDescriptionToSSLError(TSBAlertDescription alert) {
		switch (alert.fpcOrdinal()) {
		case 0:
			return 0;
		case 1:
			return 10;
		case 2:
			return 20;
		case 3:
			return 21;
		case 4:
			return 22;
		case 5:
			return 30;
		case 6:
			return 40;
		case 7:
			return 41;
		case 8:
			return 42;
		case 9:
			return 43;
		case 10:
			return 44;
		case 11:
			return 45;
		case 12:
			return 46;
		case 13:
			return 47;
		case 14:
			return 48;
		case 15:
			return 49;
		case 16:
			return 50;
		case 17:
			return 51;
		case 18:
			return 60;
		case 19:
			return 70;
		case 20:
			return 71;
		// Ordinals 21 and 25 have no case and fall to the default 80, the value that
		// convertSSLError reads back as adInternalError.
		case 22:
			return 90;
		case 23:
			return 100;
		case 24:
			return 110;
		case 26:
			return 86;
		case 27:
			return 115;
		case 28:
			return 111;
		case 29:
			return 112;
		case 30:
			return 113;
		case 31:
			return 114;
		default:
			return 80;
		}
	}

	/**
	 * Converts a digest algorithm to a storage id by ordinal: ordinals 1 to 5 give 28930, 28929,
	 * 28932, 28933 and 28934 respectively, and any other ordinal, including 0, gives 32767.
	 */
	public static final int convertSSLDigestAlgorithm(TSBDigestAlgorithm algorithm) {
		switch (algorithm.fpcOrdinal()) {
		case 1:
			return 28930;
		case 2:
			return 28929;
		case 3:
			return 28932;
		case 4:
			return 28933;
		case 5:
			return 28934;
		// convertSSLDigestAlgorithmBack has no case for 32767, so an unsupported digest comes back
		// as daNULL after a round trip through both methods.
		default:
			return 32767;
		}
	}

	/**
	 * Reverses convertSSLDigestAlgorithm for the five listed ids, so 28933 gives daSHA384; 28931
	 * and every other value return daNULL.
	 */
	public static final TSBDigestAlgorithm convertSSLDigestAlgorithmBack(int storageFormat) {
		switch (storageFormat) {
		case 28929:
			return TSBDigestAlgorithm.daSHA;
		case 28930:
			return TSBDigestAlgorithm.daMD5;
		case 28932:
			return TSBDigestAlgorithm.daSHA256;
		case 28933:
			return TSBDigestAlgorithm.daSHA384;
		case 28934:
			return TSBDigestAlgorithm.daSHA512;
		default:
			return TSBDigestAlgorithm.daNULL;
		}
	}

	/**
	 * Turns a received one-byte alert value into a named alert description; unlisted values become
	 * adInternalError, the same result as value 80.
	 */
	public static final TSBAlertDescription convertSSLError(byte errorCode) {
		// The initial adCloseNotify is always replaced, because every path through the switch,
		// including the default, assigns result.
		TSBAlertDescription result = TSBAlertDescription.adCloseNotify;
		// Masking with 0xFF reads the byte as 0 to 255, so (byte)200 is matched as 200, which has
		// no case and falls to the default, rather than as -56.
		switch (errorCode & 0xFF) {
		case 0: result = TSBAlertDescription.adCloseNotify; break;
		case 10: result = TSBAlertDescription.adUnexpectedMessage; break;
		case 20: result = TSBAlertDescription.adBadRecordMac; break;
		case 21: result = TSBAlertDescription.adDecryptionFailed; break;
		case 22: result = TSBAlertDescription.adRecordOverflow; break;
		case 30: result = TSBAlertDescription.adDecompressionFailure; break;
		case 40: result = TSBAlertDescription.adHandshakeFailure; break;
		case 41: result = TSBAlertDescription.adNoCertificate; break;
		case 42: result = TSBAlertDescription.adBadCertificate; break;
		case 43: result = TSBAlertDescription.adUnsupportedCertificate; break;
		case 44: result = TSBAlertDescription.adCertificateRevoked; break;
		case 45: result = TSBAlertDescription.adCertificateExpired; break;
		case 46: result = TSBAlertDescription.adCertificateUnknown; break;
		case 47: result = TSBAlertDescription.adIllegalParameter; break;
		case 48: result = TSBAlertDescription.adUnknownCa; break;
		case 49: result = TSBAlertDescription.adAccessDenied; break;
		case 50: result = TSBAlertDescription.adDecodeError; break;
		case 51: result = TSBAlertDescription.adDecryptError; break;
		case 60: result = TSBAlertDescription.adExportRestriction; break;
		case 70: result = TSBAlertDescription.adProtocolVersion; break;
		case 80: result = TSBAlertDescription.adInternalError; break;
		case 71: result = TSBAlertDescription.adInsufficientSecurity; break;
		case 86: result = TSBAlertDescription.adInappropriateFallback; break;
		case 90: result = TSBAlertDescription.adUserCanceled; break;
		case 100: result = TSBAlertDescription.adNoRenegotiation; break;
		case 110: result = TSBAlertDescription.adUnsupportedExtension; break;
		case 111: result = TSBAlertDescription.adCertificateUnobtainable; break;
		case 112: result = TSBAlertDescription.adUnrecognizedName; break;
		case 113: result = TSBAlertDescription.adBadCertificateStatusResponse; break;
		case 114: result = TSBAlertDescription.adBadCertificateHashValue; break;
		case 115: result = TSBAlertDescription.adUnknownPSKIdentity; break;
		default: result = TSBAlertDescription.adInternalError; break;
		}
		return result;
	}

	/**
	 * Picks one alert for a certificate validity reason mask by priority. Flag 2 gives
	 * adCertificateRevoked and wins over flags 4 and 8 (adCertificateExpired), which win over flag
	 * 16, then flags 32 and 64 (adUnknownCa); any other nonzero mask, such as 1 or 128, gives
	 * adCertificateUnknown. For example, 6 has flags 2 and 4 set and yields adCertificateRevoked.
	 */
	public static final TSBAlertDescription getAlertDescriptionFromValidityReason(int validityReason) {
		// A reason without any flags set also yields adBadCertificate
		TSBAlertDescription result = TSBAlertDescription.adBadCertificate;
		if ((validityReason & 2) == 2) {
			result = TSBAlertDescription.adCertificateRevoked;
		} else if ((validityReason & 4) == 4 ||
					(validityReason & 8) == 8) {
			result = TSBAlertDescription.adCertificateExpired;
		} else if ((validityReason & 16) == 16) {
			// Flag 16 yields the same alert as the initial value, but taking this branch skips the
			// later checks, so 16 | 32 gives adBadCertificate, not adUnknownCa.
			result = TSBAlertDescription.adBadCertificate;
		} else {
			if ((validityReason & 32) == 32 ||
					(validityReason & 64) == 64) {
				result = TSBAlertDescription.adUnknownCa;
			} else if ((validityReason & 128) == 128 ||
					(validityReason & 256) == 256 ||
					validityReason != 0) {
				// Reached for any nonzero mask that matched none of the earlier flags, so 1 or 512
				// alone also lands here.
				result = TSBAlertDescription.adCertificateUnknown;
			}
		}
		return result;
	}

	/**
	 * Maps a TLS curve id from 1 to 30 to an internal curve constant: ids 1 to 14 give 25107 plus
	 * the id, ids 15 to 25 give 25078 plus the id, and ids 26 to 30 give scattered values.
	 */
	public static final int getCurveByTlsCurve(int tlsCurve) {
		// 25088 is kept for any id outside the switch, such as 0 or 31; getTlsCurveByCurve has no
		// case for 25088 and turns it into 1.
		int result = 25088;
		switch (tlsCurve) {
		case 1:
			result = 25108;
			break;
		case 2:
			result = 25109;
			break;
		case 3:
			result = 25110;
			break;
		case 4:
			result = 25111;
			break;
		case 5:
			result = 25112;
			break;
		case 6:
			result = 25113;
			break;
		case 7:
			result = 25114;
			break;
		case 8:
			result = 25115;
			break;
		case 9:
			result = 25116;
			break;
		case 10:
			result = 25117;
			break;
		case 11:
			result = 25118;
			break;
		case 12:
			result = 25119;
			break;
		case 13:
			result = 25120;
			break;
		case 14:
			result = 25121;
			break;
		// Ids 15 to 25 map below the range used by ids 1 to 14, to 25093 through 25103, so the
		// internal constants are not in the same order as the TLS ids.
		case 15:
			result = 25093;
			break;
		case 16:
			result = 25094;
			break;
		case 17:
			result = 25095;
			break;
		case 18:
			result = 25096;
			break;
		case 19:
			result = 25097;
			break;
		case 20:
			result = 25098;
			break;
		case 21:
			result = 25099;
			break;
		case 22:
			result = 25100;
			break;
		case 23:
			result = 25101;
			break;
		case 24:
			result = 25102;
			break;
		case 25:
			result = 25103;
			break;
		// The last five ids map to 25159, 25163, 25165, 25167 and 25168; getTlsCurveByCurve lists
		// the same five pairs, so a change here must be made there too for the two to stay
		// inverse.
		case 26:
			result = 25159;
			break;
		case 27:
			result = 25163;
			break;
		case 28:
			result = 25165;
			break;
		case 29:
			result = 25167;
			break;
		case 30:
			result = 25168;
			break;
		}
		return result;
	}

	// Maps a TLS named group id to its key size in bits, 0 if unknown
	public static final int getKeyExchangeNamedGroupBits(int keyExchangeNamedGroup) {
		// Several ids share a size: 22, 23 and 26 all give 256, and 24 and 27 give 384. Ids 256 to
		// 260 give 2048 to 8192 bits, and any other id, such as 31 or 261, leaves 0.
		int result = 0;
		switch (keyExchangeNamedGroup) {
		case 1:
		case 2:
		case 3:
			result = 163;
			break;
		case 4:
		case 5:
			result = 193;
			break;
		case 6:
		case 7:
			result = 233;
			break;
		case 8:
			result = 239;
			break;
		case 9:
		case 10:
			result = 283;
			break;
		case 11:
		case 12:
			result = 409;
			break;
		case 13:
		case 14:
			result = 571;
			break;
		case 15:
		case 16:
		case 17:
			result = 160;
			break;
		case 18:
		case 19:
			result = 192;
			break;
		case 20:
		case 21:
			result = 224;
			break;
		case 22:
		case 23:
		case 26:
			result = 256;
			break;
		case 24:
		case 27:
			result = 384;
			break;
		case 25:
			result = 521;
			break;
		case 28:
			result = 512;
			break;
		case 29:
			result = 128;
			break;
		case 30:
			result = 448;
			break;
		case 256:
			result = 2048;
			break;
		case 257:
			result = 3072;
			break;
		case 258:
			result = 4096;
			break;
		case 259:
			result = 6144;
			break;
		case 260:
			result = 8192;
			break;
		}
		
		return result;
	}

	/**
	 * Returns the whole seconds elapsed since the Unix epoch. SBUtils.dateTimeToOADate turns each
	 * date into a day count held as a double; the method subtracts the two counts and multiplies
	 * by 86400 seconds per day, then truncates and casts to int, which holds counts up to
	 * 2147483647.
	 */
	public static final int getSecondsCount() {
		// The Date(int, int, int) constructor takes a year offset and a zero-based month, so (70,
		// 0, 1) is the Unix epoch at local midnight, and the count is relative to the local time
		// zone.
		Date startingDate = new Date(70, 0, 1);

		double dateSerialNum = SBUtils.dateTimeToOADate(startingDate);
		double currentSerialNum = SBUtils.dateTimeToOADate(new Date());

		// A difference of 1.5 days becomes 129600 seconds; truncate drops any fractional second.
		int result = (int)ArrayHelper.truncate((currentSerialNum - dateSerialNum) * 86400.0);
		return result;
	}

	// Unknown curves and curve 25108 both map to 1
	public static final int getTlsCurveByCurve(int curve) {
		int result = 1;
		// Reverses getCurveByTlsCurve for the 29 curve constants listed (25093 to 25103, 25109 to
		// 25121 and five scattered values), so 25101 gives 23 and getCurveByTlsCurve(23) gives
		// 25101 back.
		switch (curve) {
		case 25093:
			result = 15;
			break;
		case 25094:
			result = 16;
			break;
		case 25095:
			result = 17;
			break;
		case 25096:
			result = 18;
			break;
		case 25097:
			result = 19;
			break;
		case 25098:
			result = 20;
			break;
		case 25099:
			result = 21;
			break;
		case 25100:
			result = 22;
			break;
		case 25101:
			result = 23;
			break;
		case 25102:
			result = 24;
			break;
		case 25103:
			result = 25;
			break;
		case 25109:
			result = 2;
			break;
		case 25110:
			result = 3;
			break;
		case 25111:
			result = 4;
			break;
		case 25112:
			result = 5;
			break;
		case 25113:
			result = 6;
			break;
		case 25114:
			result = 7;
			break;
		case 25115:
			result = 8;
			break;
		case 25116:
			result = 9;
			break;
		case 25117:
			result = 10;
			break;
		case 25118:
			result = 11;
			break;
		case 25119:
			result = 12;
			break;
		case 25120:
			result = 13;
			break;
		case 25121:
			result = 14;
			break;
		case 25159:
			result = 26;
			break;
		case 25163:
			result = 27;
			break;
		case 25165:
			result = 28;
			break;
		case 25167:
			result = 29;
			break;
		case 25168:
			result = 30;
			break;
		}
		
		return result;
	}

	/**
	 * Replaces each slot of SingleKeys and SingleKeys3 with a new empty array rather than null, so
	 * a read after finalization sees length 0 instead of throwing NullPointerException;
	 * internalInitialize can fill the slots again afterwards.
	 */
	public static final void internalFinalize() {
		SingleKeys[0] = new byte[0];
		SingleKeys[1] = new byte[0];
		SingleKeys[2] = new byte[0];
		SingleKeys[3] = new byte[0];
		SingleKeys[4] = new byte[0];
		SingleKeys[5] = new byte[0];
		SingleKeys[6] = new byte[0];
		SingleKeys[7] = new byte[0];
		SingleKeys[8] = new byte[0];
		SingleKeys3[0] = new byte[0];
		SingleKeys3[1] = new byte[0];
		SingleKeys3[2] = new byte[0];
	}

	/**
	 * Fills SingleKeys slots 1 to 8 from the letters B to I, repeated so that slot i comes from a
	 * string of i+1 letters, and SingleKeys3 slots 1 and 2 the same way; it writes into arrays
	 * that the static block allocates, so it must not run before those allocations.
	 */
	public static final void internalInitialize() {
		// In both arrays, slot 0 alone is built through TextTransform.decode instead of a letter
		// literal.
		SingleKeys[0] = SBUtils.bytesOfString(TextTransform.decode(""));
		SingleKeys[1] = SBUtils.bytesOfString("BB");
		SingleKeys[2] = SBUtils.bytesOfString("CCC");
		SingleKeys[3] = SBUtils.bytesOfString("DDDD");
		SingleKeys[4] = SBUtils.bytesOfString("EEEEE");
		SingleKeys[5] = SBUtils.bytesOfString("FFFFFF");
		SingleKeys[6] = SBUtils.bytesOfString("GGGGGGG");
		SingleKeys[7] = SBUtils.bytesOfString("HHHHHHHH");
		SingleKeys[8] = SBUtils.bytesOfString("IIIIIIIII");
		SingleKeys3[0] = SBUtils.bytesOfString(TextTransform.decode(""));
		SingleKeys3[1] = SBUtils.bytesOfString("BB");
		SingleKeys3[2] = SBUtils.bytesOfString("CCC");
	}

	/**
	 * Returns true for ten of the codes from convertAlertDescriptionToErrorCode: 75783 to 75788
	 * and 75790 (ordinals 7 to 12 and 14), plus 75806, 75808 and 75809 (ordinals 28, 30 and 31).
	 * Through convertAlertDescriptionToSSLError and convertSSLError, these ordinals correspond to
	 * adNoCertificate, adBadCertificate, adUnsupportedCertificate, adCertificateRevoked,
	 * adCertificateExpired, adCertificateUnknown, adUnknownCa, adCertificateUnobtainable,
	 * adBadCertificateStatusResponse and adBadCertificateHashValue.
	 */
	public static final boolean isCertificateValidationError(int errorCode) {
		return (errorCode == 75783 ||
				errorCode == 75784 ||
				errorCode == 75785 ||
				errorCode == 75786 ||
				errorCode == 75787 ||
				errorCode == 75788 ||
				errorCode == 75790 ||
				errorCode == 75806 ||
				errorCode == 75808 ||
				errorCode == 75809);
	}

	/**
	 * Reads one field made of a big-endian length prefix of prefixLength bytes (1 to 3) followed
	 * by that many value bytes, starting at input[offset] with length bytes available. It returns
	 * a copy of the value and stores prefix size plus value size in consumed[0]. For example, with
	 * prefixLength 2 and bytes 01 02, the value length is 258, so length must be at least 260 and
	 * consumed[0] becomes 260.
	 */
	public static final byte[] readLengthPrefixedArray(byte[] input, int offset, int length, int prefixLength, int[] consumed) {
		int valueLen = 0;
		// Each branch first checks that the prefix itself fits within length before reading it;
		// the checks use length, not input.length, so the caller must pass a length that stays
		// inside the array.
		switch (prefixLength) {
		case 1:
			if (length < 1)
				throw new EElSSLError("Bad Int32 value");
			valueLen = ((int)input[offset]) & 0xFF;
			break;
		case 2:
			if (length < 2)
				throw new EElSSLError("Bad Int32 value");
			// Builds the length big-endian, with the first byte high, so 0x01 0x02 gives 0x0102 =
			// 258; the & 0xFF stops negative Java bytes from sign-extending into the result.
			valueLen = (((int)input[offset + 1]) & 0xFF) | ((((int)input[offset]) & 0xFF) << 8);
			break;
		case 3:
			if (length < 3)
				throw new EElSSLError("Bad Int32 value");
			// In the three-byte form, bytes 0x00 0x01 0x00 give 256.
			valueLen = (((int)input[offset + 2]) & 0xFF) | ((((int)input[offset + 1]) & 0xFF) << 8) | ((((int)input[offset]) & 0xFF) << 16);
			break;
		// Prefix sizes other than 1, 2 or 3, including 0 and 4, throw before any byte is read.
		default:
			throw new EElSSLError("Value out of supported bounds");
		}

		// Rejects a value that would run past the available bytes; with a prefix of at most 3
		// bytes the value length is below 16777216, so the sum cannot overflow an int.
		if (valueLen + prefixLength > length)
			throw new EElSSLError("Bad Int32 value");

		// A zero length prefix passes the check and asks cloneArray for zero bytes.
		byte[] value = SBUtils.cloneArray(input, offset + prefixLength, valueLen);
		// consumed must have at least one element; it is written only on success, so after an
		// exception it keeps its previous value.
		consumed[0] = prefixLength + valueLen;
		return value;
	}

	/**
	 * Returns the single shared TElSSLEnvironment and creates it on first use with double-checked
	 * locking. The outer test skips the lock once the object exists, and the inner test under the
	 * global lock stops two threads that both saw null from creating two environments.
	 */
	public static final TElSSLEnvironment sslEnvironment() {
		if (G_SSLEnvironment == null) {
			SBUtils.acquireGlobalLock();
			try {
				if (G_SSLEnvironment == null) {
					G_SSLEnvironment = new TElSSLEnvironment();
					// Registration happens inside the lock, right after construction, so it runs
					// once for the environment created here.
					SBUtils.registerGlobalObject(G_SSLEnvironment);
				}
			} finally {
				SBUtils.releaseGlobalLock();
			}
		}
		// Nothing in this class resets the field to null, so after creation every call returns the
		// same object.
		return G_SSLEnvironment;
	}
}
