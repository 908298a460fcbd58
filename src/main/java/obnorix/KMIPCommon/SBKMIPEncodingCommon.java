package obnorix.KMIPCommon;

/**
 * Holds only compile-time constants, so javac copies each value into every class that reads it.
 * After changing a value, recompile the callers too, or they keep the old text. The class is
 * final, so nothing can extend it.
 */
public final class SBKMIPEncodingCommon {





	// KMIP TAG Name Strings

	public static final String SB_KMIP_TAGNAME_ACTIVATION_DATE = "Activation Date";
	/**
	 * Values keep the exact wording, spaces and case of each tag name, so matching against them
	 * must be exact. These compile-time constant Strings are interned, but a name parsed at
	 * runtime is a separate object. Compare with equals, not ==, or a matching name reads as
	 * different.
	 */
	public static final String SB_KMIP_TAGNAME_ALTERNATIVE_NAME = "Alternative Name";
	public static final String SB_KMIP_TAGNAME_ALTERNATIVE_NAME_TYPE = "Alternative Name Type";
	public static final String SB_KMIP_TAGNAME_ALTERNATIVE_NAME_VALUE = "Alternative Name Value";
	public static final String SB_KMIP_TAGNAME_APPLICATION_DATA = "Application Data";
	public static final String SB_KMIP_TAGNAME_APPLICATION_NAMESPACE = "Application Namespace";
	public static final String SB_KMIP_TAGNAME_APPLICATION_SPECIFIC_INFORMATION = "Application Specific Information";
	public static final String SB_KMIP_TAGNAME_ARCHIVE_DATE = "Archive Date";
	public static final String SB_KMIP_TAGNAME_ASYNCHRONOUS_CAPABILITY = "Asynchronous Capability";
	public static final String SB_KMIP_TAGNAME_ASYNCHRONOUS_CORRELATION_VALUE = "Asynchronous Correlation Value";
	public static final String SB_KMIP_TAGNAME_ASYNCHRONOUS_INDICATOR = "Asynchronous Indicator";
	public static final String SB_KMIP_TAGNAME_ATTESTATION_ASSERTION = "Attestation Assertion";
	public static final String SB_KMIP_TAGNAME_ATTESTATION_CAPABILITY = "Attestation Capability";
	public static final String SB_KMIP_TAGNAME_ATTESTATION_CAPABLE_INDICATOR = "Attestation Capable Indicator";
	public static final String SB_KMIP_TAGNAME_ATTESTATION_MEASUREMENT = "Attestation Measurement";
	public static final String SB_KMIP_TAGNAME_ATTESTATION_TYPE = "Attestation Type";
	public static final String SB_KMIP_TAGNAME_ATTRIBUTE = "Attribute";
	public static final String SB_KMIP_TAGNAME_ATTRIBUTE_INDEX = "Attribute Index";
	public static final String SB_KMIP_TAGNAME_ATTRIBUTE_NAME = "Attribute Name";
	public static final String SB_KMIP_TAGNAME_ATTRIBUTE_VALUE = "Attribute Value";
	public static final String SB_KMIP_TAGNAME_AUTHENTICATION = "Authentication";
	public static final String SB_KMIP_TAGNAME_BATCH_COUNT = "Batch Count";
	public static final String SB_KMIP_TAGNAME_BATCH_ERROR_CONTINUATION_OPTION = "Batch Error Continuation Option";
	public static final String SB_KMIP_TAGNAME_BATCH_ITEM = "Batch Item";
	public static final String SB_KMIP_TAGNAME_BATCH_ORDER_OPTION = "Batch Order Option";
	public static final String SB_KMIP_TAGNAME_BLOCK_CIPHER_MODE = "Block Cipher Mode";
	public static final String SB_KMIP_TAGNAME_CANCELLATION_RESULT = "Cancellation Result";
	public static final String SB_KMIP_TAGNAME_CAPABILITY_INFORMATION = "Capability Information";
	public static final String SB_KMIP_TAGNAME_CERTIFICATE = "Certificate";
	public static final String SB_KMIP_TAGNAME_CERTIFICATE_IDENTIFIER = "Certificate Identifier";
	public static final String SB_KMIP_TAGNAME_CERTIFICATE_ISSUER = "Certificate Issuer";
	public static final String SB_KMIP_TAGNAME_CERTIFICATE_ISSUER_ALTERNATIVE_NAME = "Certificate Issuer Alternative Name";
	/**
	 * Shares the "Issuer Distinguished Name" ending with
	 * SB_KMIP_TAGNAME_ISSUER_DISTINGUISHED_NAME. Keep lookups on the full value.
	 */
	public static final String SB_KMIP_TAGNAME_CERTIFICATE_ISSUER_DISTINGUISHED_NAME = "Certificate Issuer Distinguished Name";
	public static final String SB_KMIP_TAGNAME_CERTIFICATE_LENGTH = "Certificate Length";
	public static final String SB_KMIP_TAGNAME_CERTIFICATE_REQUEST = "Certificate Request";
	public static final String SB_KMIP_TAGNAME_CERTIFICATE_REQUEST_TYPE = "Certificate Request Type";
	public static final String SB_KMIP_TAGNAME_CERTIFICATE_SERIAL_NUMBER = "Certificate Serial Number";
	public static final String SB_KMIP_TAGNAME_CERTIFICATE_SUBJECT = "Certificate Subject";
	/**
	 * This value ends with the full value of SB_KMIP_TAGNAME_SUBJECT_ALTERNATIVE_NAME. Only a
	 * whole-string comparison tells the two apart.
	 */
	public static final String SB_KMIP_TAGNAME_CERTIFICATE_SUBJECT_ALTERNATIVE_NAME = "Certificate Subject Alternative Name";
	public static final String SB_KMIP_TAGNAME_CERTIFICATE_SUBJECT_DISTINGUISHED_NAME = "Certificate Subject Distinguished Name";
	public static final String SB_KMIP_TAGNAME_CERTIFICATE_TYPE = "Certificate Type";
	public static final String SB_KMIP_TAGNAME_CERTIFICATE_VALUE = "Certificate Value";
	public static final String SB_KMIP_TAGNAME_CLIENT_REGISTRATION_METHOD = "Client Registration Method";
	public static final String SB_KMIP_TAGNAME_COMMON_TEMPLATE_ATTRIBUTE = "Common Template Attribute";
	public static final String SB_KMIP_TAGNAME_COMPROMISE_DATE = "Compromise  Date";
	public static final String SB_KMIP_TAGNAME_COMPROMISE_OCCURRENCE_DATE = "Compromise Occurrence Date";
	public static final String SB_KMIP_TAGNAME_CONTACT_INFORMATION = "Contact Information";
	public static final String SB_KMIP_TAGNAME_CORRELATION_VALUE = "Correlation Value";
	public static final String SB_KMIP_TAGNAME_COUNTER_LENGTH = "Counter Length";
	public static final String SB_KMIP_TAGNAME_CREDENTIAL = "Credential";
	public static final String SB_KMIP_TAGNAME_CREDENTIAL_TYPE = "Credential Type";
	public static final String SB_KMIP_TAGNAME_CREDENTIAL_VALUE = "Credential Value";
	public static final String SB_KMIP_TAGNAME_CRITICALITY_INDICATOR = "Criticality Indicator";
	/**
	 * Acronyms such as CRT, DRBG, PGP, RNG and URI stay in all capitals in the values. Other words
	 * are capitalized only in their first letter.
	 */
	public static final String SB_KMIP_TAGNAME_CRT_COEFFICIENT = "CRT Coefficient";
	public static final String SB_KMIP_TAGNAME_CRYPTOGRAPHIC_ALGORITHM = "Cryptographic Algorithm";
	public static final String SB_KMIP_TAGNAME_CRYPTOGRAPHIC_DOMAIN_PARAMETERS = "Cryptographic Domain Parameters";
	public static final String SB_KMIP_TAGNAME_CRYPTOGRAPHIC_LENGTH = "Cryptographic Length";
	public static final String SB_KMIP_TAGNAME_CRYPTOGRAPHIC_PARAMETERS = "Cryptographic Parameters";
	public static final String SB_KMIP_TAGNAME_CRYPTOGRAPHIC_USAGE_MASK = "Cryptographic Usage Mask";
	public static final String SB_KMIP_TAGNAME_CUSTOM_ATTRIBUTE = "Custom Attribute";
	/**
	 * Unlike its neighbours, this is a byte, not a String. The char literal 'D' is cast to its
	 * ASCII code, 68, which fits in a byte without loss. Concatenation yields digits, so "" +
	 * SB_KMIP_TAGNAME_D is "68", not "D". Cast back with (char) before building text from it.
	 */
	public static final byte SB_KMIP_TAGNAME_D = (byte) 'D';
	public static final String SB_KMIP_TAGNAME_DATA = "Data";
	public static final String SB_KMIP_TAGNAME_DATA_LENGTH = "Data Length";
	public static final String SB_KMIP_TAGNAME_DEACTIVATION_DATE = "Deactivation Date";
	public static final String SB_KMIP_TAGNAME_DERIVATION_DATA = "Derivation Data";
	public static final String SB_KMIP_TAGNAME_DERIVATION_METHOD = "Derivation Method";
	public static final String SB_KMIP_TAGNAME_DERIVATION_PARAMETERS = "Derivation Parameters";
	public static final String SB_KMIP_TAGNAME_DESTROY_ACTION = "Destroy Action";
	public static final String SB_KMIP_TAGNAME_DESTROY_DATE = "Destroy Date";
	public static final String SB_KMIP_TAGNAME_DEVICE_IDENTIFIER = "Device Identifier";
	public static final String SB_KMIP_TAGNAME_DEVICE_SERIAL_NUMBER = "Device Serial Number";
	public static final String SB_KMIP_TAGNAME_DIGEST = "Digest";
	public static final String SB_KMIP_TAGNAME_DIGEST_VALUE = "Digest Value";
	public static final String SB_KMIP_TAGNAME_DIGITAL_SIGNATURE_ALGORITHM = "Digital Signature Algorithm";
	public static final String SB_KMIP_TAGNAME_DRBG_ALGORITHM = "DRBG Algorithm";
	public static final String SB_KMIP_TAGNAME_ENCODING_OPTION = "Encoding Option";
	public static final String SB_KMIP_TAGNAME_ENCRYPTION_KEY_INFORMATION = "Encryption Key Information";
	public static final String SB_KMIP_TAGNAME_EXTENSION_INFORMATION = "Extension Information";
	public static final String SB_KMIP_TAGNAME_EXTENSION_NAME = "Extension Name";
	public static final String SB_KMIP_TAGNAME_EXTENSION_TAG = "Extension Tag";
	public static final String SB_KMIP_TAGNAME_EXTENSION_TYPE = "Extension Type";
	public static final String SB_KMIP_TAGNAME_FINAL_INDICATOR = "Final Indicator";
	public static final String SB_KMIP_TAGNAME_FIPS186_VARIATION = "FIPS186 Variation";
	public static final String SB_KMIP_TAGNAME_FIXED_FIELD_LENGTH = "Fixed Field Length";
	public static final String SB_KMIP_TAGNAME_FRESH = "Fresh";
	/**
	 * Also a byte: 'G' becomes 71. It cannot be passed where the String constants are expected.
	 */
	public static final byte SB_KMIP_TAGNAME_G = (byte) 'G';
	public static final String SB_KMIP_TAGNAME_HASHING_ALGORITHM = "Hashing Algorithm";
	/**
	 * The list follows the identifiers in ASCII order, where '_' (95) sorts after every capital
	 * letter (65 to 90). That is why INITIALIZATION_VECTOR precedes INITIAL_COUNTER_VALUE, and
	 * IVCOUNTERNONCE precedes IV_LENGTH. Placing new entries by the same rule keeps the list
	 * searchable by eye.
	 */
	public static final String SB_KMIP_TAGNAME_INITIALIZATION_VECTOR = "Initialization Vector";
	public static final String SB_KMIP_TAGNAME_INITIAL_COUNTER_VALUE = "Initial Counter Value";
	public static final String SB_KMIP_TAGNAME_INITIAL_DATE = "Initial Date";
	public static final String SB_KMIP_TAGNAME_INIT_INDICATOR = "Init Indicator";
	public static final String SB_KMIP_TAGNAME_INVOCATION_FIELD_LENGTH = "Invocation Field Length";
	/**
	 * The values here differ from the CERTIFICATE_ISSUER names above only by the leading word. A
	 * suffix check such as endsWith("Issuer Alternative Name") accepts both, so match whole
	 * values.
	 */
	public static final String SB_KMIP_TAGNAME_ISSUER = "Issuer";
	public static final String SB_KMIP_TAGNAME_ISSUER_ALTERNATIVE_NAME = "Issuer Alternative Name";
	public static final String SB_KMIP_TAGNAME_ISSUER_DISTINGUISHED_NAME = "Issuer Distinguished Name";
	public static final String SB_KMIP_TAGNAME_ITERATION_COUNT = "Iteration Count";
	/**
	 * The value keeps the slashes that the identifier drops. A value therefore cannot be rebuilt
	 * from its identifier by turning underscores into spaces.
	 */
	public static final String SB_KMIP_TAGNAME_IVCOUNTERNONCE = "IV/Counter/Nonce";
	public static final String SB_KMIP_TAGNAME_IV_LENGTH = "IV Length";
	/**
	 * Byte value 74 from 'J'. Handle it the same way as SB_KMIP_TAGNAME_D.
	 */
	public static final byte SB_KMIP_TAGNAME_J = (byte) 'J';
	public static final String SB_KMIP_TAGNAME_KEY = "Key";
	public static final String SB_KMIP_TAGNAME_KEY_BLOCK = "Key Block";
	public static final String SB_KMIP_TAGNAME_KEY_COMPRESSION_TYPE = "Key Compression Type";
	public static final String SB_KMIP_TAGNAME_KEY_FORMAT_TYPE = "Key Format Type";
	public static final String SB_KMIP_TAGNAME_KEY_MATERIAL = "Key Material";
	public static final String SB_KMIP_TAGNAME_KEY_PART_IDENTIFIER = "Key Part Identifier";
	public static final String SB_KMIP_TAGNAME_KEY_ROLE_TYPE = "Key Role Type";
	public static final String SB_KMIP_TAGNAME_KEY_VALUE = "Key Value";
	public static final String SB_KMIP_TAGNAME_KEY_VALUE_LOCATION = "Key Value Location";
	public static final String SB_KMIP_TAGNAME_KEY_VALUE_LOCATION_TYPE = "Key Value Location Type";
	public static final String SB_KMIP_TAGNAME_KEY_VALUE_LOCATION_VALUE = "Key Value Location Value";
	public static final String SB_KMIP_TAGNAME_KEY_VALUE_PRESENT = "Key Value Present";
	public static final String SB_KMIP_TAGNAME_KEY_WRAPPING_DATA = "Key Wrapping Data";
	public static final String SB_KMIP_TAGNAME_KEY_WRAPPING_SPECIFICATION = "Key Wrapping Specification";
	public static final String SB_KMIP_TAGNAME_LAST_CHANGE_DATE = "Last Change Date";
	public static final String SB_KMIP_TAGNAME_LEASE_TIME = "Lease Time";
	public static final String SB_KMIP_TAGNAME_LINK = "Link";
	public static final String SB_KMIP_TAGNAME_LINKED_OBJECT_IDENTIFIER = "Linked Object Identifier";
	public static final String SB_KMIP_TAGNAME_LINK_TYPE = "Link Type";
	public static final String SB_KMIP_TAGNAME_LOCATED_ITEMS = "Located Items";
	public static final String SB_KMIP_TAGNAME_MACHINE_IDENTIFIER = "Machine Identifier";
	/**
	 * As with SB_KMIP_TAGNAME_IVCOUNTERNONCE, the "/" in the value has no counterpart in the
	 * identifier.
	 */
	public static final String SB_KMIP_TAGNAME_MACSIGNATURE = "MAC/Signature";
	/**
	 * The identifier's only underscore between the first two words sits after MACSIGNATURE, while
	 * the value has a slash there and spaces elsewhere.
	 */
	public static final String SB_KMIP_TAGNAME_MACSIGNATURE_KEY_INFORMATION = "MAC/Signature Key Information";
	public static final String SB_KMIP_TAGNAME_MAC_DATA = "MAC Data";
	public static final String SB_KMIP_TAGNAME_MAXIMUM_ITEMS = "Maximum Items";
	public static final String SB_KMIP_TAGNAME_MAXIMUM_RESPONSE_SIZE = "Maximum Response Size";
	public static final String SB_KMIP_TAGNAME_MEDIA_IDENTIFIER = "Media Identifier";
	public static final String SB_KMIP_TAGNAME_MESSAGE_EXTENSION = "Message Extension";
	public static final String SB_KMIP_TAGNAME_MODULUS = "Modulus";
	public static final String SB_KMIP_TAGNAME_NAME = "Name";
	public static final String SB_KMIP_TAGNAME_NAME_TYPE = "Name Type";
	public static final String SB_KMIP_TAGNAME_NAME_VALUE = "Name Value";
	public static final String SB_KMIP_TAGNAME_NETWORK_IDENTIFIER = "Network Identifier";
	public static final String SB_KMIP_TAGNAME_NONCE = "Nonce";
	public static final String SB_KMIP_TAGNAME_NONCE_ID = "Nonce ID";
	public static final String SB_KMIP_TAGNAME_NONCE_VALUE = "Nonce Value";
	public static final String SB_KMIP_TAGNAME_OBJECT_GROUP = "Object Group";
	public static final String SB_KMIP_TAGNAME_OBJECT_GROUP_MEMBER = "Object Group Member";
	public static final String SB_KMIP_TAGNAME_OBJECT_TYPE = "Object Type";
	public static final String SB_KMIP_TAGNAME_OFFSET = "Offset";
	public static final String SB_KMIP_TAGNAME_OFFSET_ITEMS = "Offset Items";
	public static final String SB_KMIP_TAGNAME_OPAQUE_DATA_TYPE = "Opaque Data Type";
	public static final String SB_KMIP_TAGNAME_OPAQUE_DATA_VALUE = "Opaque Data Value";
	public static final String SB_KMIP_TAGNAME_OPAQUE_OBJECT = "Opaque Object";
	public static final String SB_KMIP_TAGNAME_OPERATION = "Operation";
	public static final String SB_KMIP_TAGNAME_OPERATION_POLICY_NAME = "Operation Policy Name";
	public static final String SB_KMIP_TAGNAME_ORIGINAL_CREATION_DATE = "Original Creation Date";
	/**
	 * Byte value 80 from 'P'. It sits by identifier order among the P strings, not grouped with
	 * the other byte constants.
	 */
	public static final byte SB_KMIP_TAGNAME_P = (byte) 'P';
	public static final String SB_KMIP_TAGNAME_PADDING_METHOD = "Padding Method";
	public static final String SB_KMIP_TAGNAME_PASSWORD = "Password";
	public static final String SB_KMIP_TAGNAME_PGP_KEY = "PGP Key";
	public static final String SB_KMIP_TAGNAME_PGP_KEY_VERSION = "PGP Key Version";
	public static final String SB_KMIP_TAGNAME_PREDICTION_RESISTANCE = "Prediction Resistance";
	public static final String SB_KMIP_TAGNAME_PRIME_EXPONENT_P = "Prime Exponent P";
	public static final String SB_KMIP_TAGNAME_PRIME_EXPONENT_Q = "Prime Exponent Q";
	public static final String SB_KMIP_TAGNAME_PRIME_FIELD_SIZE = "Prime Field Size";
	public static final String SB_KMIP_TAGNAME_PRIVATE_EXPONENT = "Private Exponent";
	public static final String SB_KMIP_TAGNAME_PRIVATE_KEY = "Private Key";
	public static final String SB_KMIP_TAGNAME_PRIVATE_KEY_TEMPLATE_ATTRIBUTE = "Private Key Template Attribute";
	/**
	 * The Private and Public Unique Identifier values differ only in their first word. Any
	 * matching that skips the start of the string treats them as one.
	 */
	public static final String SB_KMIP_TAGNAME_PRIVATE_KEY_UNIQUE_IDENTIFIER = "Private Key Unique Identifier";
	public static final String SB_KMIP_TAGNAME_PROCESS_START_DATE = "Process Start Date";
	public static final String SB_KMIP_TAGNAME_PROFILE_INFORMATION = "Profile Information";
	public static final String SB_KMIP_TAGNAME_PROFILE_NAME = "Profile Name";
	public static final String SB_KMIP_TAGNAME_PROTECT_STOP_DATE = "Protect Stop Date";
	public static final String SB_KMIP_TAGNAME_PROTOCOL_VERSION = "Protocol Version";
	/**
	 * "Protocol Version" is a prefix of both this value and the Minor one, so startsWith("Protocol
	 * Version") matches all three entries.
	 */
	public static final String SB_KMIP_TAGNAME_PROTOCOL_VERSION_MAJOR = "Protocol Version Major";
	public static final String SB_KMIP_TAGNAME_PROTOCOL_VERSION_MINOR = "Protocol Version Minor";
	public static final String SB_KMIP_TAGNAME_PUBLIC_EXPONENT = "Public Exponent";
	public static final String SB_KMIP_TAGNAME_PUBLIC_KEY = "Public Key";
	public static final String SB_KMIP_TAGNAME_PUBLIC_KEY_TEMPLATE_ATTRIBUTE = "Public Key Template Attribute";
	public static final String SB_KMIP_TAGNAME_PUBLIC_KEY_UNIQUE_IDENTIFIER = "Public Key Unique Identifier";
	public static final String SB_KMIP_TAGNAME_PUT_FUNCTION = "Put Function";
	/**
	 * Byte value 81 from 'Q'. SB_KMIP_TAGNAME_QLENGTH and SB_KMIP_TAGNAME_Q_STRING right after it
	 * are Strings; the shared Q prefix does not give them the same type.
	 */
	public static final byte SB_KMIP_TAGNAME_Q = (byte) 'Q';
	/**
	 * The value is one word with a lower-case l, "Qlength", not "Q Length". Exact-match lookups
	 * depend on that spelling.
	 */
	public static final String SB_KMIP_TAGNAME_QLENGTH = "Qlength";
	public static final String SB_KMIP_TAGNAME_QUERY_FUNCTION = "Query Function";
	public static final String SB_KMIP_TAGNAME_Q_STRING = "Q String";
	public static final String SB_KMIP_TAGNAME_RANDOM_IV = "Random IV";
	public static final String SB_KMIP_TAGNAME_RANDOM_NUMBER_GENERATOR = "Random Number Generator";
	public static final String SB_KMIP_TAGNAME_RECOMMENDED_CURVE = "Recommended Curve";
	public static final String SB_KMIP_TAGNAME_REPLACED_UNIQUE_IDENTIFIER = "Replaced Unique Identifier";
	public static final String SB_KMIP_TAGNAME_REQUEST_HEADER = "Request Header";
	public static final String SB_KMIP_TAGNAME_REQUEST_MESSAGE = "Request Message";
	public static final String SB_KMIP_TAGNAME_REQUEST_PAYLOAD = "Request Payload";
	public static final String SB_KMIP_TAGNAME_RESPONSE_HEADER = "Response Header";
	public static final String SB_KMIP_TAGNAME_RESPONSE_MESSAGE = "Response Message";
	public static final String SB_KMIP_TAGNAME_RESPONSE_PAYLOAD = "Response Payload";
	public static final String SB_KMIP_TAGNAME_RESULT_MESSAGE = "Result Message";
	public static final String SB_KMIP_TAGNAME_RESULT_REASON = "Result Reason";
	public static final String SB_KMIP_TAGNAME_RESULT_STATUS = "Result Status";
	public static final String SB_KMIP_TAGNAME_REVOCATION_MESSAGE = "Revocation Message";
	public static final String SB_KMIP_TAGNAME_REVOCATION_REASON = "Revocation Reason";
	public static final String SB_KMIP_TAGNAME_REVOCATION_REASON_CODE = "Revocation Reason Code";
	public static final String SB_KMIP_TAGNAME_RNG_ALGORITHM = "RNG Algorithm";
	public static final String SB_KMIP_TAGNAME_RNG_MODE = "RNG Mode";
	public static final String SB_KMIP_TAGNAME_RNG_PARAMETERS = "RNG Parameters";
	public static final String SB_KMIP_TAGNAME_SALT = "Salt";
	public static final String SB_KMIP_TAGNAME_SECRET_DATA = "Secret Data";
	public static final String SB_KMIP_TAGNAME_SECRET_DATA_TYPE = "Secret Data Type";
	public static final String SB_KMIP_TAGNAME_SERIAL_NUMBER = "Serial Number";
	public static final String SB_KMIP_TAGNAME_SERVER_INFORMATION = "Server Information";
	public static final String SB_KMIP_TAGNAME_SERVER_PORT = "Server Port";
	public static final String SB_KMIP_TAGNAME_SERVER_URI = "Server URI";
	public static final String SB_KMIP_TAGNAME_SHREDDING_ALGORITHM = "Shredding Algorithm";
	public static final String SB_KMIP_TAGNAME_SIGNATURE_DATA = "Signature Data";
	public static final String SB_KMIP_TAGNAME_SPLIT_KEY = "Split Key";
	public static final String SB_KMIP_TAGNAME_SPLIT_KEY_METHOD = "Split Key Method";
	public static final String SB_KMIP_TAGNAME_SPLIT_KEY_PARTS = "Split Key Parts";
	public static final String SB_KMIP_TAGNAME_SPLIT_KEY_THRESHOLD = "Split Key Threshold";
	public static final String SB_KMIP_TAGNAME_STATE = "State";
	public static final String SB_KMIP_TAGNAME_STORAGE_STATUS_MASK = "Storage Status Mask";
	public static final String SB_KMIP_TAGNAME_STREAMING_CAPABILITY = "Streaming Capability";
	public static final String SB_KMIP_TAGNAME_SUBJECT_ALTERNATIVE_NAME = "Subject Alternative Name";

}
