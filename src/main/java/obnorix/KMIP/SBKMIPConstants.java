/*
 * The class holds only constant string tables and no methods, so each array's order is itself the
 * mapping to enumeration values. Inserting, removing or reordering an entry silently changes the
 * value of every later name. Several strings recur across tables ("URI", "X.509", "PGP",
 * "Encrypt", "Hash", "Unspecified"), sometimes with different values, so a name resolves to a
 * value only within the table of its own enumeration.
 */
package obnorix.KMIP;

/**
 * Display names of the KMIP 1.3 enumerations, as the KMIP specification writes them. Entry i
 * names value i + 1 (Result Status: value i; Link Type: value 0x0101 + i). SBKMIPEncodingCommon
 * turns values into names and back through these tables.
 */
public final class SBKMIPConstants {

	/**
	 * Three entries for values 1 to 3; "Attestation" at index 2 is value 3.
	 */
	public static final String[] SB_KMIP_CREDENTIAL_TYPE_STRS = {
		"Username and Password", "Device", "Attestation"
	};

	/**
	 * Four EC point forms for values 1 to 4; the uncompressed form is index 0, value 1.
	 */
	public static final String[] SB_KMIP_KEY_COMPRESSION_TYPE_STRS = {
		"EC Public Key Type Uncompressed", "EC Public Key Type X9.62 Compressed Prime",
		"EC Public Key Type X9.62 Compressed Char2", "EC Public Key Type X9.62 Hybrid"
	};

	/**
	 * 21 entries, so "Transparent EC Public Key" at index 20 stands for value 21; "X.509" here is
	 * value 5, while the certificate type table gives it value 1.
	 */
	public static final String[] SB_KMIP_KEY_FORMAT_TYPE_STRS = {
		"Raw", "Opaque", "PKCS#1", "PKCS#8", "X.509", "ECPrivateKey", "Transparent Symmetric Key",
		"Transparent DSA Private Key", "Transparent DSA Public Key", "Transparent RSA Private Key",
		"Transparent RSA Public Key", "Transparent DH Private Key", "Transparent DH Public Key",
		"Transparent ECDSA Private Key", "Transparent ECDSA Public Key", "Transparent ECDH Private Key",
		"Transparent ECDH Public Key", "Transparent ECMQV Private Key", "Transparent ECMQV Public Key",
		"Transparent EC Private Key", "Transparent EC Public Key"
	};

	/**
	 * Five methods for values 1 to 5; this "Encrypt" is separate from the operation table's
	 * "Encrypt", which is value 31 there.
	 */
	public static final String[] SB_KMIP_WRAPPING_METHOD_STRS = {
		"Encrypt", "MAC/sign", "Encrypt then MAC/sign", "MAC/sign then encrypt", "TR-31"
	};

	/**
	 * 68 curve names, indexes 0 to 67 for values 1 to 68; the order is not sorted by family or
	 * size, e.g. SECP112R1 at index 15 (value 16) directly follows B-571.
	 */
	public static final String[] SB_KMIP_RECOMMENDED_CURVE_STRS = {
		"P-192", "K-163", "B-163", "P-224", "K-233", "B-233", "P-256", "K-283", "B-283", "P-384", "K-409", "B-409",
		"P-521", "K-571", "B-571", "SECP112R1", "SECP112R2", "SECP128R1", "SECP128R2", "SECP160K1", "SECP160R1",
		"SECP160R2", "SECP192K1", "SECP224K1", "SECP256K1", "SECT113R1", "SECT113R2", "SECT131R1", "SECT131R2",
		"SECT163R1", "SECT193R1", "SECT193R2", "SECT239K1", "ANSIX9P192V2", "ANSIX9P192V3", "ANSIX9P239V1",
		"ANSIX9P239V2", "ANSIX9P239V3", "ANSIX9C2PNB163V1", "ANSIX9C2PNB163V2", "ANSIX9C2PNB163V3",
		"ANSIX9C2PNB176V1", "ANSIX9C2TNB191V1", "ANSIX9C2TNB191V2", "ANSIX9C2TNB191V3", "ANSIX9C2PNB208W1",
		"ANSIX9C2TNB239V1", "ANSIX9C2TNB239V2", "ANSIX9C2TNB239V3", "ANSIX9C2PNB272W1", "ANSIX9C2PNB304W1",
		"ANSIX9C2TNB359V1", "ANSIX9C2PNB368W1", "ANSIX9C2TNB431R1", "BRAINPOOLP160R1", "BRAINPOOLP160T1",
		"BRAINPOOLP192R1", "BRAINPOOLP192T1", "BRAINPOOLP224R1", "BRAINPOOLP224T1", "BRAINPOOLP256R1",
		"BRAINPOOLP256T1", "BRAINPOOLP320R1", "BRAINPOOLP320T1", "BRAINPOOLP384R1", "BRAINPOOLP384T1",
		"BRAINPOOLP512R1", "BRAINPOOLP512T1"
	};

	/**
	 * Two entries; "PGP" is value 2 here but value 4 in the certificate request type table.
	 */
	public static final String[] SB_KMIP_CERTIFICATE_TYPE_STRS = {
		"X.509", "PGP"
	};

	/**
	 * 16 algorithms for values 1 to 16; RSASSA-PSS at index 7 is value 8, between the PKCS#1 v1.5
	 * group and the DSA group.
	 */
	public static final String[] SB_KMIP_DIGITAL_SIGNATURE_ALGORITHM_STRS = {
		"MD2 with RSA Encryption (PKCS#1 v1.5)", "MD5 with RSA Encryption (PKCS#1 v1.5)",
		"SHA-1 with RSA Encryption (PKCS#1 v1.5)", "SHA-224 with RSA Encryption (PKCS#1 v1.5)",
		"SHA-256 with RSA Encryption (PKCS#1 v1.5)", "SHA-384 with RSA Encryption (PKCS#1 v1.5)",
		"SHA-512 with RSA Encryption (PKCS#1 v1.5)", "RSASSA-PSS (PKCS#1 v2.1)", "DSA with SHA-1",
		"DSA with SHA224", "DSA with SHA256", "ECDSA with SHA-1", "ECDSA with SHA224", "ECDSA with SHA256",
		"ECDSA with SHA384", "ECDSA with SHA512"
	};

	/**
	 * Four methods for values 1 to 4; the GF (2^8) variant comes last, after the prime-field one,
	 * so the order is not by field size.
	 */
	public static final String[] SB_KMIP_SPLIT_KEY_METHOD_STRS = {
		"XOR", "Polynomial Sharing GF (2^16)", "Polynomial Sharing Prime Field", "Polynomial Sharing GF (2^8)"
	};

	/**
	 * Two entries for values 1 and 2.
	 */
	public static final String[] SB_KMIP_SECRET_DATA_TYPE_STRS = {
		"Password", "Seed"
	};

	/**
	 * Same two strings as the key value location table and the first two of the alternative name
	 * table, with values 1 and 2 in each.
	 */
	public static final String[] SB_KMIP_NAME_TYPE_STRS = {
		"Uninterpreted Text String", "URI"
	};

	/**
	 * Nine object types; "Certificate" at index 0 is value 1 and "PGP Key" at index 8 is value 9.
	 */
	public static final String[] SB_KMIP_OBJECT_TYPE_STRS = {
		"Certificate", "Symmetric Key", "Public Key", "Private Key", "Split Key", "Template", "Secret Data",
		"Opaque Object", "PGP Key"
	};

	/**
	 * 27 names for values 1 to 27; "One Time Pad" at index 26 is value 27, and "HMAC-MD5" follows
	 * "HMAC-SHA512" rather than sitting with the other HMAC digests by size.
	 */
	public static final String[] SB_KMIP_CRYPTOGRAPHIC_ALGORITHM_STRS = {
		"DES", "3DES", "AES", "RSA", "DSA", "ECDSA", "HMAC-SHA1", "HMAC-SHA224", "HMAC-SHA256", "HMAC-SHA384",
		"HMAC-SHA512", "HMAC-MD5", "DH", "ECDH", "ECMQV", "Blowfish", "Camellia", "CAST5", "IDEA", "MARS", "RC2",
		"RC4", "RC5", "SKIPJACK", "Twofish", "EC", "One Time Pad"
	};

	/**
	 * 17 modes for values 1 to 17; the key-wrap modes start at "AESKeyWrapPadding", index 11,
	 * value 12.
	 */
	public static final String[] SB_KMIP_BLOCK_CIPHER_MODE_STRS = {
		"CBC", "ECB", "PCBC", "CFB", "OFB", "CTR", "CMAC", "CCM", "GCM", "CBC-MAC", "XTS", "AESKeyWrapPadding",
		"NISTKeyWrap", "X9.102 AESKW", "X9.102 TDKW", "X9.102 AKW1", "X9.102 AKW2"
	};

	/**
	 * Ten methods; "None" is a real value here, index 0 giving value 1, not the absence of a
	 * padding method.
	 */
	public static final String[] SB_KMIP_PADDING_METHOD_STRS = {
		"None", "OAEP", "PKCS5", "SSL3", "Zeros", "ANSI X9.23", "ISO 10126", "PKCS1 v1.5", "X9.31", "PSS"
	};

	/**
	 * 13 hash names for values 1 to 13; the truncated SHA-512 variants come last at indexes 11 and
	 * 12.
	 */
	public static final String[] SB_KMIP_HASH_ALGORITHM_STRS = {
		"MD2", "MD4", "MD5", "SHA-1", "SHA-224", "SHA-256", "SHA-384", "SHA-512", "RIPEMD-160", "Tiger",
		"Whirlpool", "SHA-512/224", "SHA-512/256"
	};

	/**
	 * 21 key roles for values 1 to 21; "KEK" at index 10 is value 11.
	 */
	public static final String[] SB_KMIP_KEY_ROLE_TYPE_STRS = {
		"BDK", "CVK", "DEK", "MKAC", "MKSMC", "MKSMI", "MKDAC", "MKDN", "MKCP", "MKOTH", "KEK", "MAC16609",
		"MAC97971", "MAC97972", "MAC97973", "MAC97974", "MAC97975", "ZPK", "PVKIBM", "PVKPVV", "PVKOTH"
	};

	/**
	 * Six lifecycle states for values 1 to 6; "Destroyed Compromised" at index 5 is value 6.
	 */
	public static final String[] SB_KMIP_STATE_STRS = {
		"Pre-Active", "Active", "Deactivated", "Compromised", "Destroyed", "Destroyed Compromised"
	};

	/**
	 * Seven reasons for values 1 to 7; "Unspecified" at index 0 is value 1.
	 */
	public static final String[] SB_KMIP_REVOCATION_REASON_CODE_STRS = {
		"Unspecified", "Key Compromise", "CA Compromise", "Affiliation Changed", "Superseded",
		"Cessation of Operation", "Privilege Withdrawn"
	};

	/**
	 * 11 link types counted from the 0x0101 base: value 0x0105 gives index 4, "Derived Key Link",
	 * and "Next Link" at index 10 is 0x010B.
	 */
	public static final String[] SB_KMIP_LINK_TYPE_STRS = {
		"Certificate Link", "Public Key Link", "Private Key Link", "Derivation Base Object Link",
		"Derived Key Link", "Replacement Object Link", "Replaced Object Link", "Parent Link", "Child Link",
		"Previous Link", "Next Link"
	};

	/**
	 * Seven methods for values 1 to 7; "HASH" and "HMAC" are upper case here, unlike the same
	 * words in the DRBG and operation tables.
	 */
	public static final String[] SB_KMIP_DERIVATION_METHOD_STRS = {
		"PBKDF2", "HASH", "HMAC", "ENCRYPT", "NIST800-108-C", "NIST800-108-F", "NIST800-108-DPI"
	};

	/**
	 * Four request types for values 1 to 4; "PGP" is value 4 here but value 2 in the certificate
	 * type table.
	 */
	public static final String[] SB_KMIP_CERTIFICATE_REQUEST_TYPE_STRS = {
		"CRMF", "PKCS#10", "PEM", "PGP"
	};

	/**
	 * Three indicators for values 1 to 3.
	 */
	public static final String[] SB_KMIP_VALIDITY_INDICATOR_STRS = {
		"Valid", "Invalid", "Unknown"
	};

	/**
	 * 12 query functions for values 1 to 12; "Query Client Registration Methods" at index 11 is
	 * value 12.
	 */
	public static final String[] SB_KMIP_QUERY_FUNCTION_STRS = {
		"Query Operations", "Query Objects", "Query Server Information", "Query Application Namespaces",
		"Query Extension List", "Query Extension Map", "Query Attestation Types", "Query RNGs",
		"Query Validations", "Query Profiles", "Query Capabilities", "Query Client Registration Methods"
	};

	/**
	 * Five results for values 1 to 5.
	 */
	public static final String[] SB_KMIP_CANCELLATION_RESULT_STRS = {
		"Canceled", "Unable to Cancel", "Completed", "Failed", "Unavailable"
	};

	/**
	 * Two functions for values 1 and 2.
	 */
	public static final String[] SB_KMIP_PUT_FUNCTION_STRS = {
		"New", "Replace"
	};

	/**
	 * 41 operations for values 1 to 41; "Encrypt" at index 30 is value 31 and "Join Split Key" at
	 * index 40 is value 41.
	 */
	public static final String[] SB_KMIP_OPERATION_STRS = {
		"Create", "Create Key Pair", "Register", "Re-key", "Derive Key", "Certify", "Re-certify", "Locate",
		"Check", "Get", "Get Attributes", "Get Attribute List", "Add Attribute", "Modify Attribute",
		"Delete Attribute", "Obtain Lease", "Get Usage Allocation", "Activate", "Revoke", "Destroy", "Archive",
		"Recover", "Validate", "Query", "Cancel", "Poll", "Notify", "Put", "Re-key Key Pair", "Discover Versions",
		"Encrypt", "Decrypt", "Sign", "Signature Verify", "MAC", "MAC Verify", "RNG Retrieve", "RNG Seed", "Hash",
		"Create Split Key", "Join Split Key"
	};

	/**
	 * Counted from zero, unlike the tables around it: "Success" at index 0 is value 0 and
	 * "Operation Undone" at index 3 is value 3.
	 */
	public static final String[] SB_KMIP_RESULT_STATUS_STRS = {
		"Success", "Operation Failed", "Operation Pending", "Operation Undone"
	};

	/**
	 * 21 reasons for values 1 to 21; "Attestation Failed" at index 20 is value 21, and "Object
	 * archived" keeps its lower-case "a" exactly as written.
	 */
	public static final String[] SB_KMIP_RESULT_REASON_STRS = {
		"Item Not Found", "Response Too Large", "Authentication Not Successful", "Invalid Message",
		"Operation Not Supported", "Missing Data", "Invalid Field", "Feature Not Supported",
		"Operation Canceled By Requester", "Cryptographic Failure", "Illegal Operation", "Permission Denied",
		"Object archived", "Index Out of Bounds", "Application Namespace Not Supported",
		"Key Format Type Not Supported", "Key Compression Type Not Supported", "Encoding Option Error",
		"Key Value Not Present", "Attestation Required", "Attestation Failed"
	};

	/**
	 * Three options for values 1 to 3.
	 */
	public static final String[] SB_KMIP_BATCH_ERROR_CONTINUATION_OPTION_STRS = {
		"Continue", "Stop", "Undo"
	};

	/**
	 * Two units for values 1 and 2.
	 */
	public static final String[] SB_KMIP_USAGE_LIMITS_UNIT_STRS = {
		"Byte", "Object"
	};

	/**
	 * Two options; "No Encoding" at index 0 is value 1.
	 */
	public static final String[] SB_KMIP_ENCODING_OPTION_STRS = {
		"No Encoding", "TTLV Encoding"
	};

	/**
	 * Two entries for values 1 and 2.
	 */
	public static final String[] SB_KMIP_OBJECT_GROUP_MEMBER_STRS = {
		"Group Member Fresh", "Group Member Default"
	};

	/**
	 * Seven name types for values 1 to 7; the first two repeat the name type table's strings with
	 * the same values.
	 */
	public static final String[] SB_KMIP_ALTERNATIVE_NAME_TYPE_STRS = {
		"Uninterpreted Text String", "URI", "Object Serial Number", "Email Address", "DNS Name",
		"X.500 Distinguished Name", "IP Address"
	};

	/**
	 * Two location types using the name type table's strings and values.
	 */
	public static final String[] SB_KMIP_KEY_VALUE_LOCATION_TYPE_STRS = {
		"Uninterpreted Text String", "URI"
	};

	/**
	 * Three attestation types for values 1 to 3.
	 */
	public static final String[] SB_KMIP_ATTESTATION_TYPE_STRS = {
		"TPM Quote", "TCG Integrity Report", "SAML Assertion"
	};

	/**
	 * Six algorithms; "Unspecified" is itself value 1 at index 0, as in each table below that
	 * starts with it.
	 */
	public static final String[] SB_KMIP_RNG_ALGORITHM_STRS = {
		"Unspecified", "FIPS 186-2", "DRBG", "NRBG", "ANSI X9.31", "ANSI X9.62"
	};

	/**
	 * Five algorithms for values 1 to 5; "Hash" and "HMAC" are mixed case here, unlike the
	 * derivation method table.
	 */
	public static final String[] SB_KMIP_DRBG_ALGORITHM_STRS = {
		"Unspecified", "Dual-EC", "Hash", "HMAC", "CTR"
	};

	/**
	 * Seven variations for values 1 to 7.
	 */
	public static final String[] SB_KMIP_FIPS186_VARIATION_STRS = {
		"Unspecified", "GP x-Original", "GP x-Change Notice", "x-Original", "x-Change Notice", "k-Original",
		"k-Change Notice"
	};

	/**
	 * Three authority types for values 1 to 3.
	 */
	public static final String[] SB_KMIP_VALIDATION_AUTHORITY_TYPE_STRS = {
		"Unspecified", "NIST CMVP", "Common Criteria"
	};

	/**
	 * Five validation types for values 1 to 5.
	 */
	public static final String[] SB_KMIP_VALIDATION_TYPE_STRS = {
		"Unspecified", "Hardware", "Software", "Firmware", "Hybrid"
	};

	/**
	 * The v1.2 baseline and complete profiles come first, then groups listing v1.0 to v1.2, then
	 * every v1.3 name at the end, so the order is not by version and inserting a name mid-table
	 * shifts every later value.
	 */
	public static final String[] SB_KMIP_PROFILE_NAME_STRS = {
		"Baseline Server Basic KMIP v1.2", "Baseline Server TLS v1.2 KMIP v1.2", "Baseline Client Basic KMIP v1.2",
		"Baseline Client TLS v1.2 KMIP v1.2", "Complete Server Basic KMIP v1.2",
		"Complete Server TLS v1.2 KMIP v1.2", "Tape Library Client KMIP v1.0", "Tape Library Client KMIP v1.1",
		"Tape Library Client KMIP v1.2", "Tape Library Server KMIP v1.0", "Tape Library Server KMIP v1.1",
		"Tape Library Server KMIP v1.2", "Symmetric Key Lifecycle Client KMIP v1.0",
		"Symmetric Key Lifecycle Client KMIP v1.1", "Symmetric Key Lifecycle Client KMIP v1.2",
		"Symmetric Key Lifecycle Server KMIP v1.0", "Symmetric Key Lifecycle Server KMIP v1.1",
		"Symmetric Key Lifecycle Server KMIP v1.2", "Asymmetric Key Lifecycle Client KMIP v1.0",
		"Asymmetric Key Lifecycle Client KMIP v1.1", "Asymmetric Key Lifecycle Client KMIP v1.2",
		"Asymmetric Key Lifecycle Server KMIP v1.0", "Asymmetric Key Lifecycle Server KMIP v1.1",
		"Asymmetric Key Lifecycle Server KMIP v1.2", "Basic Cryptographic Client KMIP v1.2",
		"Basic Cryptographic Server KMIP v1.2", "Advanced Cryptographic Client KMIP v1.2",
		"Advanced Cryptographic Server KMIP v1.2", "RNG Cryptographic Client KMIP v1.2",
		"RNG Cryptographic Server KMIP v1.2", "Basic Symmetric Key Foundry Client KMIP v1.0",
		"Intermediate Symmetric Key Foundry Client KMIP v1.0", "Advanced Symmetric Key Foundry Client KMIP v1.0",
		"Basic Symmetric Key Foundry Client KMIP v1.1", "Intermediate Symmetric Key Foundry Client KMIP v1.1",
		"Advanced Symmetric Key Foundry Client KMIP v1.1", "Basic Symmetric Key Foundry Client KMIP v1.2",
		"Intermediate Symmetric Key Foundry Client KMIP v1.2", "Advanced Symmetric Key Foundry Client KMIP v1.2",
		"Symmetric Key Foundry Server KMIP v1.0", "Symmetric Key Foundry Server KMIP v1.1",
		"Symmetric Key Foundry Server KMIP v1.2", "Opaque Managed Object Store Client KMIP v1.0",
		"Opaque Managed Object Store Client KMIP v1.1", "Opaque Managed Object Store Client KMIP v1.2",
		"Opaque Managed Object Store Server KMIP v1.0", "Opaque Managed Object Store Server KMIP v1.1",
		"Opaque Managed Object Store Server KMIP v1.2", "Suite B minLOS_128 Client KMIP v1.0",
		"Suite B minLOS_128 Client KMIP v1.1", "Suite B minLOS_128 Client KMIP v1.2",
		"Suite B minLOS_128 Server KMIP v1.0", "Suite B minLOS_128 Server KMIP v1.1",
		"Suite B minLOS_128 Server KMIP v1.2", "Suite B minLOS_192 Client KMIP v1.0",
		"Suite B minLOS_192 Client KMIP v1.1", "Suite B minLOS_192 Client KMIP v1.2",
		"Suite B minLOS_192 Server KMIP v1.0", "Suite B minLOS_192 Server KMIP v1.1",
		"Suite B minLOS_192 Server KMIP v1.2", "Storage Array with Self Encrypting Drive Client KMIP v1.0",
		"Storage Array with Self Encrypting Drive Client KMIP v1.1",
		"Storage Array with Self Encrypting Drive Client KMIP v1.2",
		"Storage Array with Self Encrypting Drive Server KMIP v1.0",
		"Storage Array with Self Encrypting Drive Server KMIP v1.1",
		"Storage Array with Self Encrypting Drive Server KMIP v1.2", "HTTPS Client KMIP v1.0",
		"HTTPS Client KMIP v1.1", "HTTPS Client KMIP v1.2", "HTTPS Server KMIP v1.0", "HTTPS Server KMIP v1.1",
		"HTTPS Server KMIP v1.2", "JSON Client KMIP v1.0", "JSON Client KMIP v1.1", "JSON Client KMIP v1.2",
		"JSON Server KMIP v1.0", "JSON Server KMIP v1.1", "JSON Server KMIP v1.2", "XML Client KMIP v1.0",
		"XML Client KMIP v1.1", "XML Client KMIP v1.2", "XML Server KMIP v1.0", "XML Server KMIP v1.1",
		"XML Server KMIP v1.2", "Baseline Server Basic KMIP v1.3", "Baseline Server TLS v1.2 KMIP v1.3",
		"Baseline Client Basic KMIP v1.3", "Baseline Client TLS v1.2 KMIP v1.3", "Complete Server Basic KMIP v1.3",
		"Complete Server TLS v1.2 KMIP v1.3", "Tape Library Client KMIP v1.3", "Tape Library Server KMIP v1.3",
		"Symmetric Key Lifecycle Client KMIP v1.3", "Symmetric Key Lifecycle Server KMIP v1.3",
		"Asymmetric Key Lifecycle Client KMIP v1.3", "Asymmetric Key Lifecycle Server KMIP v1.3",
		"Basic Cryptographic Client KMIP v1.3", "Basic Cryptographic Server KMIP v1.3",
		"Advanced Cryptographic Client KMIP v1.3", "Advanced Cryptographic Server KMIP v1.3",
		"RNG Cryptographic Client KMIP v1.3", "RNG Cryptographic Server KMIP v1.3",
		"Basic Symmetric Key Foundry Client KMIP v1.3", "Intermediate Symmetric Key Foundry Client KMIP v1.3",
		"Advanced Symmetric Key Foundry Client KMIP v1.3", "Symmetric Key Foundry Server KMIP v1.3",
		"Opaque Managed Object Store Client KMIP v1.3", "Opaque Managed Object Store Server KMIP v1.3",
		"Suite B minLOS_128 Client KMIP v1.3", "Suite B minLOS_128 Server KMIP v1.3",
		"Suite B minLOS_192 Client KMIP v1.3", "Suite B minLOS_192 Server KMIP v1.3",
		"Storage Array with Self Encrypting Drive Client KMIP v1.3",
		"Storage Array with Self Encrypting Drive Server KMIP v1.3", "HTTPS Client KMIP v1.3",
		"HTTPS Server KMIP v1.3", "JSON Client KMIP v1.3", "JSON Server KMIP v1.3", "XML Client KMIP v1.3",
		"XML Server KMIP v1.3"
	};

	/**
	 * Three unwrap modes for values 1 to 3.
	 */
	public static final String[] SB_KMIP_UNWRAP_MODE_STRS = {
		"Unspecified", "Processed", "Not Processed"
	};

	/**
	 * Seven actions for values 1 to 7; "Deleted" and "Shredded" at indexes 5 and 6 are values 6
	 * and 7.
	 */
	public static final String[] SB_KMIP_DESTROY_ACTION_STRS = {
		"Unspecified", "Key Material Deleted", "Key Material Shredded", "Meta Data Deleted", "Meta Data Shredded",
		"Deleted", "Shredded"
	};

	/**
	 * Three shredding algorithms for values 1 to 3.
	 */
	public static final String[] SB_KMIP_SHREDDING_ALGORITHM_STRS = {
		"Unspecified", "Cryptographic", "Unsupported"
	};

	/**
	 * Three modes for values 1 to 3.
	 */
	public static final String[] SB_KMIP_RNG_MODE_STRS = {
		"Unspecified", "Shared Instantiation", "Non-Shared Instantiation"
	};

	/**
	 * Five methods for values 1 to 5; "Client Registered" at index 4 is value 5.
	 */
	public static final String[] SB_KMIP_CLIENT_REGISTRATION_METHOD_STRS = {
		"Unspecified", "Server Pre-Generated", "Server On-Demand", "Client Generated", "Client Registered"
	};
}
