package obnorix.KMIP;

// KMIP tag name constants.
public final class SBKMIPEncodingCommon {

	/**
	 * Every field here is public static final and initialised with a literal, so each is a
	 * compile-time constant. javac copies the value into every class that reads it. Editing a
	 * value here does not change callers that are already compiled; they must be rebuilt too. The
	 * class holds no state, and the implicit constructor lets it be instantiated, but an instance
	 * carries nothing.
	 */
	public static final String SB_KMIP_TAGNAME_ACTIVATION_DATE = "Activation Date";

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

	/**
	 * Several names are prefixes of others, such as "Attribute" and "Attribute Index". A
	 * startsWith or contains check would match more than one constant; only a whole-string equals
	 * picks exactly one.
	 */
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

	public static final String SB_KMIP_TAGNAME_CERTIFICATE_ISSUER_DISTINGUISHED_NAME = "Certificate Issuer Distinguished Name";

	public static final String SB_KMIP_TAGNAME_CERTIFICATE_LENGTH = "Certificate Length";

	public static final String SB_KMIP_TAGNAME_CERTIFICATE_REQUEST = "Certificate Request";

	public static final String SB_KMIP_TAGNAME_CERTIFICATE_REQUEST_TYPE = "Certificate Request Type";

	public static final String SB_KMIP_TAGNAME_CERTIFICATE_SERIAL_NUMBER = "Certificate Serial Number";

	public static final String SB_KMIP_TAGNAME_CERTIFICATE_SUBJECT = "Certificate Subject";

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
	 * Java String comparison with equals is case-sensitive. "CRT" must stay upper-case, and "crt
	 * Coefficient" would not match.
	 */
	public static final String SB_KMIP_TAGNAME_CRT_COEFFICIENT = "CRT Coefficient";

	public static final String SB_KMIP_TAGNAME_CRYPTOGRAPHIC_ALGORITHM = "Cryptographic Algorithm";

	public static final String SB_KMIP_TAGNAME_CRYPTOGRAPHIC_DOMAIN_PARAMETERS = "Cryptographic Domain Parameters";

	public static final String SB_KMIP_TAGNAME_CRYPTOGRAPHIC_LENGTH = "Cryptographic Length";

	public static final String SB_KMIP_TAGNAME_CRYPTOGRAPHIC_PARAMETERS = "Cryptographic Parameters";

	public static final String SB_KMIP_TAGNAME_CRYPTOGRAPHIC_USAGE_MASK = "Cryptographic Usage Mask";

	public static final String SB_KMIP_TAGNAME_CUSTOM_ATTRIBUTE = "Custom Attribute";

	/**
	 * This and the other single-letter constants are bytes, not Strings like the rest of the
	 * class. They cannot be passed where a String name is expected, and String.equals against a
	 * boxed Byte always returns false. 0x44 is the ASCII code of the letter in the name, 'D', or
	 * 68 when widened to int. It fits in a signed byte, so the cast keeps the value.
	 */
	public static final byte SB_KMIP_TAGNAME_D = (byte) 0x44;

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

	/**
	 * The acronym stays upper-case, as with "CRT Coefficient". Exact case is required for equals
	 * to match.
	 */
	public static final String SB_KMIP_TAGNAME_DRBG_ALGORITHM = "DRBG Algorithm";

	public static final String SB_KMIP_TAGNAME_ENCODING_OPTION = "Encoding Option";

	public static final String SB_KMIP_TAGNAME_ENCRYPTION_KEY_INFORMATION = "Encryption Key Information";

	public static final String SB_KMIP_TAGNAME_EXTENSION_INFORMATION = "Extension Information";

	public static final String SB_KMIP_TAGNAME_EXTENSION_NAME = "Extension Name";

	public static final String SB_KMIP_TAGNAME_EXTENSION_TAG = "Extension Tag";

	public static final String SB_KMIP_TAGNAME_EXTENSION_TYPE = "Extension Type";

	public static final String SB_KMIP_TAGNAME_FINAL_INDICATOR = "Final Indicator";

	/**
	 * Letters and digits run together with no space. "FIPS 186 Variation" would not match under
	 * equals.
	 */
	public static final String SB_KMIP_TAGNAME_FIPS186_VARIATION = "FIPS186 Variation";

	public static final String SB_KMIP_TAGNAME_FIXED_FIELD_LENGTH = "Fixed Field Length";

	public static final String SB_KMIP_TAGNAME_FRESH = "Fresh";

	/**
	 * Byte, not String, like SB_KMIP_TAGNAME_D. 0x47 is ASCII 'G', 71 as an int.
	 */
	public static final byte SB_KMIP_TAGNAME_G = (byte) 0x47;

	/**
	 * The identifier says HASH, but the text is "Hashing Algorithm". Anything that compares or
	 * prints the name sees only the text, so any change must keep that exact wording.
	 */
	public static final String SB_KMIP_TAGNAME_HASH_ALGORITHM = "Hashing Algorithm";

	public static final String SB_KMIP_TAGNAME_INITIALIZATION_VECTOR = "Initialization Vector";

	public static final String SB_KMIP_TAGNAME_INITIAL_COUNTER_VALUE = "Initial Counter Value";

	public static final String SB_KMIP_TAGNAME_INITIAL_DATE = "Initial Date";

	public static final String SB_KMIP_TAGNAME_INIT_INDICATOR = "Init Indicator";

	public static final String SB_KMIP_TAGNAME_INVOCATION_FIELD_LENGTH = "Invocation Field Length";

	public static final String SB_KMIP_TAGNAME_ISSUER = "Issuer";

	public static final String SB_KMIP_TAGNAME_ISSUER_ALTERNATIVE_NAME = "Issuer Alternative Name";

	public static final String SB_KMIP_TAGNAME_ISSUER_DISTINGUISHED_NAME = "Issuer Distinguished Name";

	public static final String SB_KMIP_TAGNAME_ITERATION_COUNT = "Iteration Count";

	/**
	 * The slashes are part of the name. Code that splits on '/' or rebuilds the name from "IV",
	 * "Counter" and "Nonce" would not produce this value.
	 */
	public static final String SB_KMIP_TAGNAME_IVCOUNTERNONCE = "IV/Counter/Nonce";

	public static final String SB_KMIP_TAGNAME_IV_LENGTH = "IV Length";

	/**
	 * Byte, not String. 0x4A is ASCII 'J', 74 as an int.
	 */
	public static final byte SB_KMIP_TAGNAME_J = (byte) 0x4A;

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
	 * As with the IV name, the slash belongs to the text "MAC/Signature". The identifier drops it,
	 * so the constant name cannot be used to rebuild the text.
	 */
	public static final String SB_KMIP_TAGNAME_MACSIGNATURE = "MAC/Signature";

	public static final String SB_KMIP_TAGNAME_MACSIGNATURE_KEY_INFORMATION = "MAC/Signature Key Information";

	public static final String SB_KMIP_TAGNAME_MAC_DATA = "MAC Data";

	public static final String SB_KMIP_TAGNAME_MAXIMUM_ITEMS = "Maximum Items";

	public static final String SB_KMIP_TAGNAME_MAXIMUM_RESPONSE_SIZE = "Maximum Response Size";

	public static final String SB_KMIP_TAGNAME_MEDIA_IDENTIFIER = "Media Identifier";

	public static final String SB_KMIP_TAGNAME_MESSAGE_EXTENSION = "Message Extension";

	public static final String SB_KMIP_TAGNAME_MODULUS = "Modulus";

	/**
	 * "Name", "Name Type" and "Name Value" share a prefix, as do the "Alternative Name" constants.
	 * Only whole-string equality separates them.
	 */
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
	 * Byte, not String. 0x50 is ASCII 'P', 80 as an int.
	 */
	public static final byte SB_KMIP_TAGNAME_P = (byte) 0x50;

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

	public static final String SB_KMIP_TAGNAME_PRIVATE_KEY_UNIQUE_IDENTIFIER = "Private Key Unique Identifier";

	public static final String SB_KMIP_TAGNAME_PROCESS_START_DATE = "Process Start Date";

	public static final String SB_KMIP_TAGNAME_PROFILE_INFORMATION = "Profile Information";

	public static final String SB_KMIP_TAGNAME_PROFILE_NAME = "Profile Name";

	public static final String SB_KMIP_TAGNAME_PROTECT_STOP_DATE = "Protect Stop Date";

	public static final String SB_KMIP_TAGNAME_PROTOCOL_VERSION = "Protocol Version";

	public static final String SB_KMIP_TAGNAME_PROTOCOL_VERSION_MAJOR = "Protocol Version Major";

	public static final String SB_KMIP_TAGNAME_PROTOCOL_VERSION_MINOR = "Protocol Version Minor";

	public static final String SB_KMIP_TAGNAME_PUBLIC_EXPONENT = "Public Exponent";

	public static final String SB_KMIP_TAGNAME_PUBLIC_KEY = "Public Key";

	public static final String SB_KMIP_TAGNAME_PUBLIC_KEY_TEMPLATE_ATTRIBUTE = "Public Key Template Attribute";

	public static final String SB_KMIP_TAGNAME_PUBLIC_KEY_UNIQUE_IDENTIFIER = "Public Key Unique Identifier";

	public static final String SB_KMIP_TAGNAME_PUT_FUNCTION = "Put Function";

	/**
	 * Byte, not String. 0x51 is ASCII 'Q', 81 as an int. Keep it apart from
	 * SB_KMIP_TAGNAME_QLENGTH and SB_KMIP_TAGNAME_Q_STRING, which are Strings whose text begins
	 * with Q.
	 */
	public static final byte SB_KMIP_TAGNAME_Q = (byte) 0x51;

	/**
	 * "Qlength" is a single word with a lower-case l. Exact matching treats "QLength" or "Q
	 * Length" as different names.
	 */
	public static final String SB_KMIP_TAGNAME_QLENGTH = "Qlength";

	public static final String SB_KMIP_TAGNAME_QUERY_FUNCTION = "Query Function";

	/**
	 * Unlike "Qlength", this name has a space after Q. The two constants must not be merged or
	 * normalised to one spelling.
	 */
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

	/**
	 * Same upper-case acronym rule as "DRBG Algorithm". "RNG Mode" and "RNG Parameters" below
	 * follow the same spelling.
	 */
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
} // class SBKMIPEncodingCommon
