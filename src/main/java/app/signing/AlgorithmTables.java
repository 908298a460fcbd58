/*
 * Holds static lookup tables that pair elliptic curve names with curve identifiers and signature
 * or key algorithm names with algorithm codes. Each pair is parallel: the number at index i
 * belongs to the name at index i of its partner, and both pairs have equal lengths (97 curves, 85
 * algorithms). Neither identifiers nor codes are unique, because some names are aliases for the
 * same entry.
 */
package app.signing;

/**
 * Abstract and without instance members, so everything is reached through the static arrays;
 * adding or removing a name means changing its partner array at the same index to keep the pairs
 * aligned.
 */
public abstract class AlgorithmTables {

	// Curve identifiers, parallel to curveNames
	public static final int[] curveIds = {25089, 25090, 25091, 25092, 25093, 25094, 25095, 25096, 25097, 25098, 25099, 25100, 25101, 25102, 25103, 25104, 25105, 25106, 25107, 25108, 25109, 25110, 25111, 25112, 25113, 25114, 25115, 25116, 25117, 25118, 25119, 25120, 25121, 25097, 25122, 25123, 25124, 25125, 25126, 25101, 25127, 25128, 25129, 25130, 25131, 25132, 25133, 25134, 25135, 25136, 25137, 25138, 25139, 25140, 25141, 25142, 25143, 25144, 25145, 25146, 25097, 25099, 25101, 25102, 25103, 25110, 25114, 25117, 25119, 25121, 25108, 25113, 25116, 25118, 25120, 25147, 25148, 25149, 25150, 25151, 25152, 25153, 25154, 25155, 25156, 25157, 25158, 25159, 25160, 25161, 25162, 25163, 25164, 25165, 25166, 25167, 25168};

	/**
	 * Aliases carry the identifier of their SEC name: PRIME192V1 and NISTP192 both hold 25097 like
	 * SECP192R1, PRIME256V1 and NISTP256 hold 25101 like SECP256R1, and NISTB163 holds 25110 like
	 * SECT163R2, so an identifier alone does not pick one name; the first 33 names run from 25089
	 * to 25121 in order.
	 */
	public static final String[] curveNames = {"SECP112R1", "SECP112R2", "SECP128R1", "SECP128R2", "SECP160K1",
		"SECP160R1", "SECP160R2", "SECP192K1", "SECP192R1", "SECP224K1",
		"SECP224R1", "SECP256K1", "SECP256R1", "SECP384R1", "SECP521R1",
		"SECT113R1", "SECT113R2", "SECT131R1", "SECT131R2", "SECT163K1",
		"SECT163R1", "SECT163R2", "SECT193R1", "SECT193R2", "SECT233K1",
		"SECT233R1", "SECT239K1", "SECT283K1", "SECT283R1", "SECT409K1",
		"SECT409R1", "SECT571K1", "SECT571R1", "PRIME192V1", "PRIME192V2",
		"PRIME192V3", "PRIME239V1", "PRIME239V2", "PRIME239V3", "PRIME256V1",
		"C2PNB163V1", "C2PNB163V2", "C2PNB163V3", "C2PNB176W1", "C2TNB191V1",
		"C2TNB191V2", "C2TNB191V3", "C2ONB191V4", "C2ONB191V5", "C2PNB208W1",
		"C2TNB239V1", "C2TNB239V2", "C2TNB239V3", "C2ONB239V4", "C2ONB239V5",
		"C2PNB272W1", "C2PNB304W1", "C2TNB359V1", "C2PNB368W1", "C2TNB431R1",
		"NISTP192", "NISTP224", "NISTP256", "NISTP384", "NISTP521",
		"NISTB163", "NISTB233", "NISTB283", "NISTB409", "NISTB571",
		"NISTK163", "NISTK233", "NISTK283", "NISTK409", "NISTK571",
		"GOSTCPTEST", "GOSTCPA", "GOSTCPB", "GOSTCPC", "GOSTCPXCHA",
		"GOSTCPXCHB", "BRAINPOOLP160R1", "BRAINPOOLP160T1", "BRAINPOOLP192R1", "BRAINPOOLP192T1",
		"BRAINPOOLP224R1", "BRAINPOOLP224T1", "BRAINPOOLP256R1", "BRAINPOOLP256T1", "BRAINPOOLP320R1",
		"BRAINPOOLP320T1", "BRAINPOOLP384R1", "BRAINPOOLP384T1", "BRAINPOOLP512R1", "BRAINPOOLP512T1",
		"CURVE25519", "CURVE448"
	};

	// Algorithm codes, parallel to signatureAlgorithmNames
	public static final int[] algorithmCodes = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31, 32, 33, 34, 35, 48, 49, 50, 51, 52, 53, 54, 55, 56, 57, 58, 59, 60, 61, 62, 63, 64, 65, 66, 67, 68, 69, 70, 71, 72, 73, 74, 75, 76, 77, 78, 79, 80, 81, 82, 83, 84, 85, 86, 87, 88, 89, 90, 91, 92, 93, 0, 18, 18
	};

	/**
	 * Codes run 0 to 35 and then 48 to 93, so 36 to 47 have no name; the last three names are
	 * short forms, with rsa sharing code 0 with rsaEncryption and both ecdsa and ec sharing code
	 * 18 with ecdsa-with-SHA256.
	 */
	public static final String[] signatureAlgorithmNames = {"rsaEncryption", "md2withRSAEncryption",
		"md5withRSAEncryption", "sha1withRSAEncryption", "id-dsa", "id-dsa-with-sha1", "dhpublicnumber",
		"sha224WithRSAEncryption", "sha256WithRSAEncryption", "sha384WithRSAEncryption",
		"sha512WithRSAEncryption", "id-RSASSA-PSS", "id-RSAES-OAEP", "ripemd160withRSA", "elGamal",
		"ecdsa-with-SHA1", "ecdsa-recommended", "ecdsa-with-SHA224", "ecdsa-with-SHA256",
		"ecdsa-with-SHA384", "ecdsa-with-SHA512", "id-ecPublicKey", "ecdsa-specified", "id-GostR3410-94",
		"id-GostR3410-2001", "id-GostR3411-94-with-GostR3410-94", "id-GostR3411-94-with-GostR3410-2001",
		"ecdsa-plain-SHA1", "ecdsa-plain-SHA224", "ecdsa-plain-SHA256", "ecdsa-plain-SHA384",
		"ecdsa-plain-SHA512", "ecdsa-plain-RIPEMD160", "whirlpoolWithRSAEncryption", "id-dsa-with-sha224",
		"id-dsa-with-sha256", "id-rsassa-pkcs1-v1_5-with-sha3-224", "id-rsassa-pkcs1-v1_5-with-sha3-256",
		"id-rsassa-pkcs1-v1_5-with-sha3-384", "id-rsassa-pkcs1-v1_5-with-sha3-512",
		"id-ecdsa-with-sha3-224", "id-ecdsa-with-sha3-256", "id-ecdsa-with-sha3-384",
		"id-ecdsa-with-sha3-512", "id-ecdsa-plain-with-sha3-224", "id-ecdsa-plain-with-sha3-256",
		"id-ecdsa-plain-with-sha3-384", "id-ecdsa-plain-with-sha3-512", "id-dsa-with-sha3-224",
		"id-dsa-with-sha3-256", "id-rsassa-pkcs1-v1_5-with-blake2s128", "id-rsassa-pkcs1-v1_5-with-blake2s160",
		"id-rsassa-pkcs1-v1_5-with-blake2s224", "id-rsassa-pkcs1-v1_5-with-blake2s256",
		"id-rsassa-pkcs1-v1_5-with-blake2b160", "id-rsassa-pkcs1-v1_5-with-blake2b256",
		"id-rsassa-pkcs1-v1_5-with-blake2b384", "id-rsassa-pkcs1-v1_5-with-blake2b512",
		"id-ecdsa-with-blake2s128", "id-ecdsa-with-blake2s160", "id-ecdsa-with-blake2s224",
		"id-ecdsa-with-blake2s256", "id-ecdsa-with-blake2b160", "id-ecdsa-with-blake2b256",
		"id-ecdsa-with-blake2b384", "id-ecdsa-with-blake2b512", "id-ecdsa-plain-with-blake2s128",
		"id-ecdsa-plain-with-blake2s160", "id-ecdsa-plain-with-blake2s224", "id-ecdsa-plain-with-blake2s256",
		"id-ecdsa-plain-with-blake2b160", "id-ecdsa-plain-with-blake2b256",
		"id-ecdsa-plain-with-blake2b384", "id-ecdsa-plain-with-blake2b512",
		"id-dsa-with-blake2s224", "id-dsa-with-blake2s256", "id-Ed25519", "id-Ed448", "id-Ed25519ph",
		"id-Ed448ph", "id-EdDSA", "id-EdDSA-sig", "rsa", "ecdsa", "ec"
	};

}
