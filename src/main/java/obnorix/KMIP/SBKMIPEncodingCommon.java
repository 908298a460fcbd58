package obnorix.KMIP;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.SBStrUtils;
import app.crypto.support.ArrayHelper;
import obnorix.Base.ByteArrayConstCopier;
import obnorix.Base.ByteArrayConstFactory;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.TElDumper;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStringList;
import obnorix.Base.TElStringTokenizer;

/**
 * KMIP tag constants, in string form and as byte array constants.
 *
 * KMIP tag constants, plus a helper that turns a spaced or punctuated tag name into a CamelCase
 * identifier.
 *
 * KMIP encoding helpers: character lookup, optional camel-casing, cryptographic usage
 * mask values, dumping of KMIP node trees, and mapping of attribute codes to tag names.
 *
 * Holds the tag identifiers for enumerated KMIP fields and turns their numeric values into text
 * for display and logging.
 *
 * Shared helpers for KMIP encodings. The tag constants identify enumeration-typed tags, and
 * getEnumValue matches them with compareContent, which compares byte content rather than
 * references.
 *
 * Holds the KMIP tag constants as shared static TByteArrayConst objects, plus a lookup from
 * storage status names to mask bits. The class is final and has only static members.
 *
 * Holds the tag constants and the lookup from a tag's name to its byte value. The class is final,
 * and every member in it is static, so it is used without an instance.
 *
 * KMIP tag name constants.
 */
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

	public static final String SB_KMIP_TAGNAME_COMPROMISE_DATE = "Compromise Date";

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
	// KMIP Tag Names of protocol's objects;
	public static final String SB_KMIP_TAGNAME_SUBJECT_DISTINGUISHED_NAME   = "Subject Distinguished Name";
	public static final String SB_KMIP_TAGNAME_SYMMETRIC_KEY   = "Symmetric Key";
	public static final String SB_KMIP_TAGNAME_TAG_LENGTH   = "Tag Length";
	public static final String SB_KMIP_TAGNAME_TEMPLATE   = "Template";
	public static final String SB_KMIP_TAGNAME_TEMPLATE_ATTRIBUTE   = "Template Attribute";
	public static final String SB_KMIP_TAGNAME_TIME_STAMP   = "Time Stamp";
	public static final String SB_KMIP_TAGNAME_UNIQUE_BATCH_ITEM_ID   = "Unique Batch Item ID";
	public static final String SB_KMIP_TAGNAME_UNIQUE_IDENTIFIER   = "Unique Identifier";
	public static final String SB_KMIP_TAGNAME_UNWRAP_MODE   = "Unwrap Mode";
	public static final String SB_KMIP_TAGNAME_USAGE_LIMITS   = "Usage Limits";
	public static final String SB_KMIP_TAGNAME_USAGE_LIMITS_COUNT   = "Usage Limits Count";
	public static final String SB_KMIP_TAGNAME_USAGE_LIMITS_TOTAL   = "Usage Limits Total";
	public static final String SB_KMIP_TAGNAME_USAGE_LIMITS_UNIT   = "Usage Limits Unit";
	public static final String SB_KMIP_TAGNAME_USERNAME   = "Username";
	public static final String SB_KMIP_TAGNAME_VALIDATION_AUTHORITY_COUNTRY   = "Validation Authority Country";
	public static final String SB_KMIP_TAGNAME_VALIDATION_AUTHORITY_TYPE   = "Validation Authority Type";
	public static final String SB_KMIP_TAGNAME_VALIDATION_AUTHORITY_URI   = "Validation Authority URI";
	public static final String SB_KMIP_TAGNAME_VALIDATION_CERTIFICATE_IDENTIFIER   = "Validation Certificate Identifier";
	public static final String SB_KMIP_TAGNAME_VALIDATION_CERTIFICATE_URI   = "Validation Certificate URI";
	public static final String SB_KMIP_TAGNAME_VALIDATION_INFORMATION   = "Validation Information";
	public static final String SB_KMIP_TAGNAME_VALIDATION_LEVEL   = "Validation Level";
	public static final String SB_KMIP_TAGNAME_VALIDATION_PROFILE   = "Validation Profile";
	public static final String SB_KMIP_TAGNAME_VALIDATION_TYPE   = "Validation Type";
	public static final String SB_KMIP_TAGNAME_VALIDATION_VENDOR_URI   = "Validation Vendor URI";
	public static final String SB_KMIP_TAGNAME_VALIDATION_VERSION_MAJOR   = "Validation Version Major";
	public static final String SB_KMIP_TAGNAME_VALIDATION_VERSION_MINOR   = "Validation Version Minor";
	public static final String SB_KMIP_TAGNAME_VALIDITY_DATE   = "Validity Date";
	public static final String SB_KMIP_TAGNAME_VALIDITY_INDICATOR   = "Validity Indicator";
	public static final String SB_KMIP_TAGNAME_VENDOR_EXTENSION   = "Vendor Extension";
	public static final String SB_KMIP_TAGNAME_VENDOR_IDENTIFICATION   = "Vendor Identification";
	public static final String SB_KMIP_TAGNAME_WRAPPING_METHOD   = "Wrapping Method";
	public static final byte SB_KMIP_TAGNAME_X   = 0x58;
	public static final String SB_KMIP_TAGNAME_X509_CERTIFICATE_IDENTIFIER   = "X.509 Certificate Identifier";
	public static final String SB_KMIP_TAGNAME_X509_CERTIFICATE_ISSUER   = "X.509 Certificate Issuer";
	public static final String SB_KMIP_TAGNAME_X509_CERTIFICATE_SUBJECT   = "X.509 Certificate Subject";
	public static final byte SB_KMIP_TAGNAME_Y   = 0x59;

	// KMIP Tags for serialization;
	public static final String SB_KMIP_TAG_ACTIVATION_DATE_STR   = "\u0042\u0000\u0001";
	public static final String SB_KMIP_TAG_ALTERNATIVE_NAME_STR   = "\u0042\u0000\u00bf";
	public static final String SB_KMIP_TAG_ALTERNATIVE_NAME_TYPE_STR   = "\u0042\u0000\u00c1";
	public static final String SB_KMIP_TAG_ALTERNATIVE_NAME_VALUE_STR   = "\u0042\u0000\u00c0";
	public static final String SB_KMIP_TAG_APPLICATION_DATA_STR   = "\u0042\u0000\u0002";
	public static final String SB_KMIP_TAG_APPLICATION_NAMESPACE_STR   = "\u0042\u0000\u0003";
	public static final String SB_KMIP_TAG_APPLICATION_SPECIFIC_INFORMATION_STR   = "\u0042\u0000\u0004";
	public static final String SB_KMIP_TAG_ARCHIVE_DATE_STR   = "\u0042\u0000\u0005";
	public static final String SB_KMIP_TAG_ASYNCHRONOUS_CAPABILITY_STR   = "\u0042\u0000\u00f0";
	public static final String SB_KMIP_TAG_ASYNCHRONOUS_CORRELATION_VALUE_STR   = "\u0042\u0000\u0006";
	public static final String SB_KMIP_TAG_ASYNCHRONOUS_INDICATOR_STR   = "\u0042\u0000\u0007";
	public static final String SB_KMIP_TAG_ATTESTATION_ASSERTION_STR   = "\u0042\u0000\u00cc";
	public static final String SB_KMIP_TAG_ATTESTATION_CAPABILITY_STR   = "\u0042\u0000\u00f1";
	public static final String SB_KMIP_TAG_ATTESTATION_CAPABLE_INDICATOR_STR   = "\u0042\u0000\u00d3";
	public static final String SB_KMIP_TAG_ATTESTATION_MEASUREMENT_STR   = "\u0042\u0000\u00cb";
	public static final String SB_KMIP_TAG_ATTESTATION_TYPE_STR   = "\u0042\u0000\u00c7";
	public static final String SB_KMIP_TAG_ATTRIBUTE_INDEX_STR   = "\u0042\u0000\u0009";
	public static final String SB_KMIP_TAG_ATTRIBUTE_NAME_STR   = "\u0042\u0000\n";
	public static final String SB_KMIP_TAG_ATTRIBUTE_STR   = "\u0042\u0000\u0008";
	public static final String SB_KMIP_TAG_ATTRIBUTE_VALUE_STR   = "\u0042\u0000\u000b";
	public static final String SB_KMIP_TAG_AUTHENTICATION_STR   = "\u0042\u0000\f";
	public static final String SB_KMIP_TAG_BATCH_COUNT_STR   = "\u0042\u0000\r";
	public static final String SB_KMIP_TAG_BATCH_ERROR_CONTINUATION_OPTION_STR   = "\u0042\u0000\u000e";
	public static final String SB_KMIP_TAG_BATCH_ITEM_STR   = "\u0042\u0000\u000f";
	public static final String SB_KMIP_TAG_BATCH_ORDER_OPTION_STR   = "\u0042\u0000\u0010";
	public static final String SB_KMIP_TAG_BLOCK_CIPHER_MODE_STR   = "\u0042\u0000\u0011";
	public static final String SB_KMIP_TAG_CANCELLATION_RESULT_STR   = "\u0042\u0000\u0012";
	public static final String SB_KMIP_TAG_CAPABILITY_INFORMATION_STR   = "\u0042\u0000\u00f7";
	public static final String SB_KMIP_TAG_CERTIFICATE_IDENTIFIER_STR   = "\u0042\u0000\u0014";
	public static final String SB_KMIP_TAG_CERTIFICATE_ISSUER_ALTERNATIVE_NAME_STR   = "\u0042\u0000\u0016";
	public static final String SB_KMIP_TAG_CERTIFICATE_ISSUER_DISTINGUISHED_NAME_STR   = "\u0042\u0000\u0017";
	public static final String SB_KMIP_TAG_CERTIFICATE_ISSUER_STR   = "\u0042\u0000\u0015";
	public static final String SB_KMIP_TAG_CERTIFICATE_LENGTH_STR   = "\u0042\u0000\u00ad";
	public static final String SB_KMIP_TAG_CERTIFICATE_REQUEST_STR   = "\u0042\u0000\u0018";
	public static final String SB_KMIP_TAG_CERTIFICATE_REQUEST_TYPE_STR   = "\u0042\u0000\u0019";
	public static final String SB_KMIP_TAG_CERTIFICATE_SERIAL_NUMBER_STR   = "\u0042\u0000\u00af";
	public static final String SB_KMIP_TAG_CERTIFICATE_STR   = "\u0042\u0000\u0013";
	public static final String SB_KMIP_TAG_CERTIFICATE_SUBJECT_ALTERNATIVE_NAME_STR   = "\u0042\u0000\u001b";
	public static final String SB_KMIP_TAG_CERTIFICATE_SUBJECT_DISTINGUISHED_NAME_STR   = "\u0042\u0000\u001c";
	public static final String SB_KMIP_TAG_CERTIFICATE_SUBJECT_STR   = "\u0042\u0000\u001a";
	public static final String SB_KMIP_TAG_CERTIFICATE_TYPE_STR   = "\u0042\u0000\u001d";
	public static final String SB_KMIP_TAG_CERTIFICATE_VALUE_STR   = "\u0042\u0000\u001e";
	public static final String SB_KMIP_TAG_CLIENT_REGISTRATION_METHOD_STR   = "\u0042\u0000\u00f6";
	public static final String SB_KMIP_TAG_COMMON_TEMPLATE_ATTRIBUTE_STR   = "\u0042\u0000\u001f";
	public static final String SB_KMIP_TAG_COMPROMISE_DATE_STR   = "\u0042\u0000 ";
	public static final String SB_KMIP_TAG_COMPROMISE_OCCURRENCE_DATE_STR   = "\u0042\u0000!";
	public static final String SB_KMIP_TAG_CONTACT_INFORMATION_STR   = "\u0042\u0000\"";
	public static final String SB_KMIP_TAG_CORRELATION_VALUE_STR   = "\u0042\u0000\u00d6";
	public static final String SB_KMIP_TAG_COUNTER_LENGTH_STR   = "\u0042\u0000\u00d0";
	public static final String SB_KMIP_TAG_CREDENTIAL_STR   = "\u0042\u0000#";
	public static final String SB_KMIP_TAG_CREDENTIAL_TYPE_STR   = "\u0042\u0000$";
	public static final String SB_KMIP_TAG_CREDENTIAL_VALUE_STR   = "\u0042\u0000%";
	public static final String SB_KMIP_TAG_CRITICALITY_INDICATOR_STR   = "\u0042\u0000&";
	public static final String SB_KMIP_TAG_CRT_COEFFICIENT_STR   = "\u0042\u0000'";
	public static final String SB_KMIP_TAG_CRYPTOGRAPHIC_ALGORITHM_STR   = "\u0042\u0000(";
	public static final String SB_KMIP_TAG_CRYPTOGRAPHIC_DOMAIN_PARAMETERS_STR   = "\u0042\u0000)";
	public static final String SB_KMIP_TAG_CRYPTOGRAPHIC_LENGTH_STR   = "\u0042\u0000*";
	public static final String SB_KMIP_TAG_CRYPTOGRAPHIC_PARAMETERS_STR   = "\u0042\u0000+";
	public static final String SB_KMIP_TAG_CRYPTOGRAPHIC_USAGE_MASK_STR   = "\u0042\u0000,";
	public static final String SB_KMIP_TAG_CUSTOM_ATTRIBUTE_STR   = "\u0042\u0000-";
	public static final String SB_KMIP_TAG_DATA_LENGTH_STR   = "\u0042\u0000\u00c4";
	public static final String SB_KMIP_TAG_DATA_STR   = "\u0042\u0000\u00c2";
	public static final String SB_KMIP_TAG_DEACTIVATION_DATE_STR   = "\u0042\u0000/";
	public static final String SB_KMIP_TAG_DERIVATION_DATA_STR   = "\u0042\u00000";
	public static final String SB_KMIP_TAG_DERIVATION_METHOD_STR   = "\u0042\u00001";
	public static final String SB_KMIP_TAG_DERIVATION_PARAMETERS_STR   = "\u0042\u00002";
	public static final String SB_KMIP_TAG_DESTROY_ACTION_STR   = "\u0042\u0000\u00f3";
	public static final String SB_KMIP_TAG_DESTROY_DATE_STR   = "\u0042\u00003";
	public static final String SB_KMIP_TAG_DEVICE_IDENTIFIER_STR   = "\u0042\u0000\u00a2";
	public static final String SB_KMIP_TAG_DEVICE_SERIAL_NUMBER_STR   = "\u0042\u0000\u00b0";
	public static final String SB_KMIP_TAG_DIGEST_STR   = "\u0042\u00004";
	public static final String SB_KMIP_TAG_DIGEST_VALUE_STR   = "\u0042\u00005";
	public static final String SB_KMIP_TAG_DIGITAL_SIGNATURE_ALGORITHM_STR   = "\u0042\u0000\u00ae";
	public static final String SB_KMIP_TAG_DRBG_ALGORITHM_STR   = "\u0042\u0000\u00db";
	public static final String SB_KMIP_TAG_D_STR   = "\u0042\u0000.";
	public static final String SB_KMIP_TAG_ENCODING_OPTION_STR   = "\u0042\u0000\u00a3";
	public static final String SB_KMIP_TAG_ENCRYPTION_KEY_INFORMATION_STR   = "\u0042\u00006";
	public static final String SB_KMIP_TAG_EXTENSION_INFORMATION_STR   = "\u0042\u0000\u00a4";
	public static final String SB_KMIP_TAG_EXTENSION_NAME_STR   = "\u0042\u0000\u00a5";
	public static final String SB_KMIP_TAG_EXTENSION_TAG_STR   = "\u0042\u0000\u00a6";
	public static final String SB_KMIP_TAG_EXTENSION_TYPE_STR   = "\u0042\u0000\u00a7";
	public static final String SB_KMIP_TAG_FINAL_INDICATOR_STR   = "\u0042\u0000\u00d8";
	public static final String SB_KMIP_TAG_FIPS186_VARIATION_STR   = "\u0042\u0000\u00dc";
	public static final String SB_KMIP_TAG_FIXED_FIELD_LENGTH_STR   = "\u0042\u0000\u00cf";
	public static final String SB_KMIP_TAG_FRESH_STR   = "\u0042\u0000\u00a8";
	public static final String SB_KMIP_TAG_G_STR   = "\u0042\u00007";
	public static final String SB_KMIP_TAG_HASH_ALGORITHM_STR   = "\u0042\u00008";
	public static final String SB_KMIP_TAG_INITIALIZATION_VECTOR_STR   = "\u0042\u0000:";
	public static final String SB_KMIP_TAG_INITIAL_COUNTER_VALUE_STR   = "\u0042\u0000\u00d1";
	public static final String SB_KMIP_TAG_INITIAL_DATE_STR   = "\u0042\u00009";
	public static final String SB_KMIP_TAG_INIT_INDICATOR_STR   = "\u0042\u0000\u00d7";
	public static final String SB_KMIP_TAG_INVOCATION_FIELD_LENGTH_STR   = "\u0042\u0000\u00d2";
	public static final String SB_KMIP_TAG_ISSUER_ALTERNATIVE_NAME_STR   = "\u0042\u0000\u00b1";
	public static final String SB_KMIP_TAG_ISSUER_DISTINGUISHED_NAME_STR   = "\u0042\u0000\u00b2";
	public static final String SB_KMIP_TAG_ISSUER_STR   = "\u0042\u0000;";
	public static final String SB_KMIP_TAG_ITERATION_COUNT_STR   = "\u0042\u0000<";
	public static final String SB_KMIP_TAG_IVCOUNTERNONCE_STR   = "\u0042\u0000=";
	public static final String SB_KMIP_TAG_IV_LENGTH_STR   = "\u0042\u0000\u00cd";
	public static final String SB_KMIP_TAG_J_STR   = "\u0042\u0000>";
	public static final String SB_KMIP_TAG_KEY_BLOCK_STR   = "\u0042\u0000@";
	public static final String SB_KMIP_TAG_KEY_COMPRESSION_TYPE_STR   = "\u0042\u0000A";
	public static final String SB_KMIP_TAG_KEY_FORMAT_TYPE_STR   = "\u0042\u0000B";
	public static final String SB_KMIP_TAG_KEY_MATERIAL_STR   = "\u0042\u0000C";
	public static final String SB_KMIP_TAG_KEY_PART_IDENTIFIER_STR   = "\u0042\u0000D";
	public static final String SB_KMIP_TAG_KEY_ROLE_TYPE_STR   = "\u0042\u0000\u0083";
	public static final String SB_KMIP_TAG_KEY_STR   = "\u0042\u0000?";
	public static final String SB_KMIP_TAG_KEY_VALUE_LOCATION_STR   = "\u0042\u0000\u00b8";
	public static final String SB_KMIP_TAG_KEY_VALUE_LOCATION_TYPE_STR   = "\u0042\u0000\u00ba";
	public static final String SB_KMIP_TAG_KEY_VALUE_LOCATION_VALUE_STR   = "\u0042\u0000\u00b9";
	public static final String SB_KMIP_TAG_KEY_VALUE_PRESENT_STR   = "\u0042\u0000\u00bb";
	public static final String SB_KMIP_TAG_KEY_VALUE_STR   = "\u0042\u0000E";
	public static final String SB_KMIP_TAG_KEY_WRAPPING_DATA_STR   = "\u0042\u0000F";
	public static final String SB_KMIP_TAG_KEY_WRAPPING_SPECIFICATION_STR   = "\u0042\u0000G";
	public static final String SB_KMIP_TAG_LAST_CHANGE_DATE_STR   = "\u0042\u0000H";
	public static final String SB_KMIP_TAG_LEASE_TIME_STR   = "\u0042\u0000I";
	public static final String SB_KMIP_TAG_LINKED_OBJECT_IDENTIFIER_STR   = "\u0042\u0000L";
	public static final String SB_KMIP_TAG_LINK_STR   = "\u0042\u0000J";
	public static final String SB_KMIP_TAG_LINK_TYPE_STR   = "\u0042\u0000K";
	public static final String SB_KMIP_TAG_LOCATED_ITEMS_STR   = "\u0042\u0000\u00d5";
	public static final String SB_KMIP_TAG_MACHINE_IDENTIFIER_STR   = "\u0042\u0000\u00a9";
	public static final String SB_KMIP_TAG_MACSIGNATURE_KEY_INFORMATION_STR   = "\u0042\u0000N";
	public static final String SB_KMIP_TAG_MACSIGNATURE_STR   = "\u0042\u0000M";
	public static final String SB_KMIP_TAG_MAC_DATA_STR   = "\u0042\u0000\u00c6";
	public static final String SB_KMIP_TAG_MAXIMUM_ITEMS_STR   = "\u0042\u0000O";
	public static final String SB_KMIP_TAG_MAXIMUM_RESPONSE_SIZE_STR   = "\u0042\u0000P";
	public static final String SB_KMIP_TAG_MEDIA_IDENTIFIER_STR   = "\u0042\u0000\u00aa";
	public static final String SB_KMIP_TAG_MESSAGE_EXTENSION_STR   = "\u0042\u0000Q";
	public static final String SB_KMIP_TAG_MODULUS_STR   = "\u0042\u0000R";
	public static final String SB_KMIP_TAG_NAME_STR   = "\u0042\u0000S";
	public static final String SB_KMIP_TAG_NAME_TYPE_STR   = "\u0042\u0000T";
	public static final String SB_KMIP_TAG_NAME_VALUE_STR   = "\u0042\u0000U";
	public static final String SB_KMIP_TAG_NETWORK_IDENTIFIER_STR   = "\u0042\u0000\u00ab";
	public static final String SB_KMIP_TAG_NONCE_ID_STR   = "\u0042\u0000\u00c9";
	public static final String SB_KMIP_TAG_NONCE_STR   = "\u0042\u0000\u00c8";
	public static final String SB_KMIP_TAG_NONCE_VALUE_STR   = "\u0042\u0000\u00ca";
	public static final String SB_KMIP_TAG_OBJECT_GROUP_MEMBER_STR   = "\u0042\u0000\u00ac";
	public static final String SB_KMIP_TAG_OBJECT_GROUP_STR   = "\u0042\u0000V";
	public static final String SB_KMIP_TAG_OBJECT_TYPE_STR   = "\u0042\u0000W";
	public static final String SB_KMIP_TAG_OFFSET_ITEMS_STR   = "\u0042\u0000\u00d4";
	public static final String SB_KMIP_TAG_OFFSET_STR   = "\u0042\u0000X";
	public static final String SB_KMIP_TAG_OPAQUE_DATA_TYPE_STR   = "\u0042\u0000Y";
	public static final String SB_KMIP_TAG_OPAQUE_DATA_VALUE_STR   = "\u0042\u0000Z";
	public static final String SB_KMIP_TAG_OPAQUE_OBJECT_STR   = "\u0042\u0000[";
	public static final String SB_KMIP_TAG_OPERATION_POLICY_NAME_STR   = "\u0042\u0000]";
	public static final String SB_KMIP_TAG_OPERATION_STR   = "\u0042\u0000\\";
	public static final String SB_KMIP_TAG_ORIGINAL_CREATION_DATE_STR   = "\u0042\u0000\u00bc";
	public static final String SB_KMIP_TAG_PADDING_METHOD_STR   = "\u0042\u0000_";
	public static final String SB_KMIP_TAG_PASSWORD_STR   = "\u0042\u0000\u00a1";
	public static final String SB_KMIP_TAG_PGP_KEY_STR   = "\u0042\u0000\u00bd";
	public static final String SB_KMIP_TAG_PGP_KEY_VERSION_STR   = "\u0042\u0000\u00be";
	public static final String SB_KMIP_TAG_PREDICTION_RESISTANCE_STR   = "\u0042\u0000\u00dd";
	public static final String SB_KMIP_TAG_PRIME_EXPONENT_P_STR   = "\u0042\u0000`";
	public static final String SB_KMIP_TAG_PRIME_EXPONENT_Q_STR   = "\u0042\u0000a";
	public static final String SB_KMIP_TAG_PRIME_FIELD_SIZE_STR   = "\u0042\u0000b";
	public static final String SB_KMIP_TAG_PRIVATE_EXPONENT_STR   = "\u0042\u0000c";
	public static final String SB_KMIP_TAG_PRIVATE_KEY_STR   = "\u0042\u0000d";
	public static final String SB_KMIP_TAG_PRIVATE_KEY_TEMPLATE_ATTRIBUTE_STR   = "\u0042\u0000e";
	public static final String SB_KMIP_TAG_PRIVATE_KEY_UNIQUE_IDENTIFIER_STR   = "\u0042\u0000f";
	public static final String SB_KMIP_TAG_PROCESS_START_DATE_STR   = "\u0042\u0000g";
	public static final String SB_KMIP_TAG_PROFILE_INFORMATION_STR   = "\u0042\u0000\u00eb";
	public static final String SB_KMIP_TAG_PROFILE_NAME_STR   = "\u0042\u0000\u00ec";
	public static final String SB_KMIP_TAG_PROTECT_STOP_DATE_STR   = "\u0042\u0000h";
	public static final String SB_KMIP_TAG_PROTOCOL_VERSION_MAJOR_STR   = "\u0042\u0000j";
	public static final String SB_KMIP_TAG_PROTOCOL_VERSION_MINOR_STR   = "\u0042\u0000k";
	public static final String SB_KMIP_TAG_PROTOCOL_VERSION_STR   = "\u0042\u0000i";
	public static final String SB_KMIP_TAG_PUBLIC_EXPONENT_STR   = "\u0042\u0000l";
	public static final String SB_KMIP_TAG_PUBLIC_KEY_STR   = "\u0042\u0000m";
	public static final String SB_KMIP_TAG_PUBLIC_KEY_TEMPLATE_ATTRIBUTE_STR   = "\u0042\u0000n";
	public static final String SB_KMIP_TAG_PUBLIC_KEY_UNIQUE_IDENTIFIER_STR   = "\u0042\u0000o";
	public static final String SB_KMIP_TAG_PUT_FUNCTION_STR   = "\u0042\u0000p";
	public static final String SB_KMIP_TAG_P_STR   = "\u0042\u0000^";
	public static final String SB_KMIP_TAG_QLENGTH_STR   = "\u0042\u0000s";
	public static final String SB_KMIP_TAG_QUERY_FUNCTION_STR   = "\u0042\u0000t";
	public static final String SB_KMIP_TAG_Q_STR   = "\u0042\u0000q";
	public static final String SB_KMIP_TAG_Q_STRING_STR   = "\u0042\u0000r";
    public static final String
    SB_KMIP_TAG_RANDOM_IV_STR                                   = "\u0042\u0000\u00C5",
    SB_KMIP_TAG_RANDOM_NUMBER_GENERATOR_STR                     = "\u0042\u0000\u00DE",
    SB_KMIP_TAG_RECOMMENDED_CURVE_STR                           = "\u0042\u0000\u0075",
    SB_KMIP_TAG_REPLACED_UNIQUE_IDENTIFIER_STR                  = "\u0042\u0000\u0076",
    SB_KMIP_TAG_REQUEST_HEADER_STR                              = "\u0042\u0000\u0077",
    SB_KMIP_TAG_REQUEST_MESSAGE_STR                             = "\u0042\u0000\u0078",
    SB_KMIP_TAG_REQUEST_PAYLOAD_STR                             = "\u0042\u0000\u0079",
    SB_KMIP_TAG_RESPONSE_HEADER_STR                             = "\u0042\u0000\u007A",
    SB_KMIP_TAG_RESPONSE_MESSAGE_STR                            = "\u0042\u0000\u007B",
    SB_KMIP_TAG_RESPONSE_PAYLOAD_STR                            = "\u0042\u0000\u007C",
    SB_KMIP_TAG_RESULT_MESSAGE_STR                              = "\u0042\u0000\u007D",
    SB_KMIP_TAG_RESULT_REASON_STR                               = "\u0042\u0000\u007E",
    SB_KMIP_TAG_RESULT_STATUS_STR                               = "\u0042\u0000\u007F",
    SB_KMIP_TAG_REVOCATION_MESSAGE_STR                          = "\u0042\u0000\u0080",
    SB_KMIP_TAG_REVOCATION_REASON_CODE_STR                      = "\u0042\u0000\u0082",
    SB_KMIP_TAG_REVOCATION_REASON_STR                           = "\u0042\u0000\u0081",
    SB_KMIP_TAG_RNG_ALGORITHM_STR                               = "\u0042\u0000\u00DA",
    SB_KMIP_TAG_RNG_MODE_STR                                    = "\u0042\u0000\u00F5",
    SB_KMIP_TAG_RNG_PARAMETERS_STR                              = "\u0042\u0000\u00D9",
    SB_KMIP_TAG_SALT_STR                                        = "\u0042\u0000\u0084",
    SB_KMIP_TAG_SECRET_DATA_STR                                 = "\u0042\u0000\u0085",
    SB_KMIP_TAG_SECRET_DATA_TYPE_STR                            = "\u0042\u0000\u0086",
    SB_KMIP_TAG_SERIAL_NUMBER_STR                               = "\u0042\u0000\u0087",
    SB_KMIP_TAG_SERVER_INFORMATION_STR                          = "\u0042\u0000\u0088",
    SB_KMIP_TAG_SERVER_PORT_STR                                 = "\u0042\u0000\u00EE",
    SB_KMIP_TAG_SERVER_URI_STR                                  = "\u0042\u0000\u00ED",
    SB_KMIP_TAG_SHREDDING_ALGORITHM_STR                         = "\u0042\u0000\u00F4",
    SB_KMIP_TAG_SIGNATURE_DATA_STR                              = "\u0042\u0000\u00C3",
    SB_KMIP_TAG_SPLIT_KEY_METHOD_STR                            = "\u0042\u0000\u008A",
    SB_KMIP_TAG_SPLIT_KEY_PARTS_STR                             = "\u0042\u0000\u008B",
    SB_KMIP_TAG_SPLIT_KEY_STR                                   = "\u0042\u0000\u0089",
    SB_KMIP_TAG_SPLIT_KEY_THRESHOLD_STR                         = "\u0042\u0000\u008C",
    SB_KMIP_TAG_STATE_STR                                       = "\u0042\u0000\u008D",
    SB_KMIP_TAG_STORAGE_STATUS_MASK_STR                         = "\u0042\u0000\u008E",
    SB_KMIP_TAG_STREAMING_CAPABILITY_STR                        = "\u0042\u0000\u00EF",
    SB_KMIP_TAG_SUBJECT_ALTERNATIVE_NAME_STR                    = "\u0042\u0000\u00B3",
    SB_KMIP_TAG_SUBJECT_DISTINGUISHED_NAME_STR                  = "\u0042\u0000\u00B4",
    SB_KMIP_TAG_SYMMETRIC_KEY_STR                               = "\u0042\u0000\u008F",
    SB_KMIP_TAG_TAG_LENGTH_STR                                  = "\u0042\u0000\u00CE",
    SB_KMIP_TAG_TEMPLATE_ATTRIBUTE_STR                          = "\u0042\u0000\u0091",
    SB_KMIP_TAG_TEMPLATE_STR                                    = "\u0042\u0000\u0090",
    SB_KMIP_TAG_TIME_STAMP_STR                                  = "\u0042\u0000\u0092",
    SB_KMIP_TAG_UNIQUE_BATCH_ITEM_ID_STR                        = "\u0042\u0000\u0093",
    SB_KMIP_TAG_UNIQUE_IDENTIFIER_STR                           = "\u0042\u0000\u0094",
    SB_KMIP_TAG_UNWRAP_MODE_STR                                 = "\u0042\u0000\u00F2",
    SB_KMIP_TAG_USAGE_LIMITS_COUNT_STR                          = "\u0042\u0000\u0096",
    SB_KMIP_TAG_USAGE_LIMITS_STR                                = "\u0042\u0000\u0095",
    SB_KMIP_TAG_USAGE_LIMITS_TOTAL_STR                          = "\u0042\u0000\u0097",
    SB_KMIP_TAG_USAGE_LIMITS_UNIT_STR                           = "\u0042\u0000\u0098",
    SB_KMIP_TAG_USERNAME_STR                                    = "\u0042\u0000\u0099",
    SB_KMIP_TAG_VALIDATION_AUTHORITY_COUNTRY_STR                = "\u0042\u0000\u00E1",
    SB_KMIP_TAG_VALIDATION_AUTHORITY_TYPE_STR                   = "\u0042\u0000\u00E0",
    SB_KMIP_TAG_VALIDATION_AUTHORITY_URI_STR                    = "\u0042\u0000\u00E2",
    SB_KMIP_TAG_VALIDATION_CERTIFICATE_IDENTIFIER_STR           = "\u0042\u0000\u00E7",
    SB_KMIP_TAG_VALIDATION_CERTIFICATE_URI_STR                  = "\u0042\u0000\u00E8",
    SB_KMIP_TAG_VALIDATION_INFORMATION_STR                      = "\u0042\u0000\u00DF",
    SB_KMIP_TAG_VALIDATION_LEVEL_STR                            = "\u0042\u0000\u00E6",
    SB_KMIP_TAG_VALIDATION_PROFILE_STR                          = "\u0042\u0000\u00EA",
    SB_KMIP_TAG_VALIDATION_TYPE_STR                             = "\u0042\u0000\u00E5",
    SB_KMIP_TAG_VALIDATION_VENDOR_URI_STR                       = "\u0042\u0000\u00E9",
    SB_KMIP_TAG_VALIDATION_VERSION_MAJOR_STR                    = "\u0042\u0000\u00E3",
    SB_KMIP_TAG_VALIDATION_VERSION_MINOR_STR                    = "\u0042\u0000\u00E4",
    SB_KMIP_TAG_VALIDITY_DATE_STR                               = "\u0042\u0000\u009A",
    SB_KMIP_TAG_VALIDITY_INDICATOR_STR                          = "\u0042\u0000\u009B",
    SB_KMIP_TAG_VENDOR_EXTENSION_STR                            = "\u0042\u0000\u009C",
    SB_KMIP_TAG_VENDOR_IDENTIFICATION_STR                       = "\u0042\u0000\u009D",
    SB_KMIP_TAG_WRAPPING_METHOD_STR                             = "\u0042\u0000\u009E",
    SB_KMIP_TAG_X509_CERTIFICATE_IDENTIFIER_STR                 = "\u0042\u0000\u00B5",
    SB_KMIP_TAG_X509_CERTIFICATE_ISSUER_STR                     = "\u0042\u0000\u00B6",
    SB_KMIP_TAG_X509_CERTIFICATE_SUBJECT_STR                    = "\u0042\u0000\u00B7",
    SB_KMIP_TAG_X_STR                                           = "\u0042\u0000\u009F",
    SB_KMIP_TAG_Y_STR                                           = "\u0042\u0000\u00A0";

	/**
	 * Each constant is a tag identifier compared by content in getEnumAsText. A new enumeration
	 * needs both a constant here and a branch there, or lookups for it fail with "Unknown
	 * Enumeration".
	 */
    /**
     * Every tag field is public, static and not final, and each starts as its own TByteArrayConst
     * from the no-argument constructor, so no two fields share one object. internalFinalize works
     * on whatever object a field holds when it runs. If a field is reassigned elsewhere, the later
     * object is the one it touches, not the one created here.
     */
  /**
   * These fields are public, static and not final, so any code can replace one. tagValueByName
   * reads the field on every call, so a replacement changes the bytes returned for that name from
   * then on. Each field starts as a TByteArrayConst built with the no-argument constructor.
   */
    public static TByteArrayConst
    SB_KMIP_TAG_ACTIVATION_DATE                                 = new TByteArrayConst(),
    SB_KMIP_TAG_APPLICATION_DATA                                = new TByteArrayConst(),
    SB_KMIP_TAG_APPLICATION_NAMESPACE                           = new TByteArrayConst(),
    SB_KMIP_TAG_APPLICATION_SPECIFIC_INFORMATION                = new TByteArrayConst(),
    SB_KMIP_TAG_ARCHIVE_DATE                                    = new TByteArrayConst(),
    SB_KMIP_TAG_ASYNCHRONOUS_CORRELATION_VALUE                  = new TByteArrayConst(),
    SB_KMIP_TAG_ASYNCHRONOUS_INDICATOR                          = new TByteArrayConst(),
    SB_KMIP_TAG_ATTRIBUTE                                       = new TByteArrayConst(),
    SB_KMIP_TAG_ATTRIBUTE_INDEX                                 = new TByteArrayConst(),
    SB_KMIP_TAG_ATTRIBUTE_NAME                                  = new TByteArrayConst(),
    SB_KMIP_TAG_ATTRIBUTE_VALUE                                 = new TByteArrayConst(),
    SB_KMIP_TAG_AUTHENTICATION                                  = new TByteArrayConst(),
    SB_KMIP_TAG_BATCH_COUNT                                     = new TByteArrayConst(),
    SB_KMIP_TAG_BATCH_ERROR_CONTINUATION_OPTION                 = new TByteArrayConst(),
    SB_KMIP_TAG_BATCH_ITEM                                      = new TByteArrayConst(),
    SB_KMIP_TAG_BATCH_ORDER_OPTION                              = new TByteArrayConst(),
    SB_KMIP_TAG_BLOCK_CIPHER_MODE                               = new TByteArrayConst(),
    SB_KMIP_TAG_CANCELLATION_RESULT                             = new TByteArrayConst(),
    SB_KMIP_TAG_CERTIFICATE                                     = new TByteArrayConst(),
    SB_KMIP_TAG_CERTIFICATE_IDENTIFIER                          = new TByteArrayConst(),
    SB_KMIP_TAG_CERTIFICATE_ISSUER                              = new TByteArrayConst(),
    SB_KMIP_TAG_CERTIFICATE_ISSUER_ALTERNATIVE_NAME             = new TByteArrayConst(),
    SB_KMIP_TAG_CERTIFICATE_ISSUER_DISTINGUISHED_NAME           = new TByteArrayConst(),
    SB_KMIP_TAG_CERTIFICATE_REQUEST                             = new TByteArrayConst(),
    SB_KMIP_TAG_CERTIFICATE_REQUEST_TYPE                        = new TByteArrayConst(),
    SB_KMIP_TAG_CERTIFICATE_SUBJECT                             = new TByteArrayConst(),
    SB_KMIP_TAG_CERTIFICATE_SUBJECT_ALTERNATIVE_NAME            = new TByteArrayConst(),
    SB_KMIP_TAG_CERTIFICATE_SUBJECT_DISTINGUISHED_NAME          = new TByteArrayConst(),
    SB_KMIP_TAG_CERTIFICATE_TYPE                                = new TByteArrayConst(),
    SB_KMIP_TAG_CERTIFICATE_VALUE                               = new TByteArrayConst(),
    SB_KMIP_TAG_COMMON_TEMPLATE_ATTRIBUTE                       = new TByteArrayConst(),
    SB_KMIP_TAG_COMPROMISE_DATE                                 = new TByteArrayConst(),
    SB_KMIP_TAG_COMPROMISE_OCCURRENCE_DATE                      = new TByteArrayConst(),
    SB_KMIP_TAG_CONTACT_INFORMATION                             = new TByteArrayConst(),
    SB_KMIP_TAG_CREDENTIAL                                      = new TByteArrayConst(),
    SB_KMIP_TAG_CREDENTIAL_TYPE                                 = new TByteArrayConst(),
    SB_KMIP_TAG_CREDENTIAL_VALUE                                = new TByteArrayConst(),
    SB_KMIP_TAG_CRITICALITY_INDICATOR                           = new TByteArrayConst(),
    SB_KMIP_TAG_CRT_COEFFICIENT                                 = new TByteArrayConst(),
    SB_KMIP_TAG_CRYPTOGRAPHIC_ALGORITHM                         = new TByteArrayConst(),
    SB_KMIP_TAG_CRYPTOGRAPHIC_DOMAIN_PARAMETERS                 = new TByteArrayConst(),
    SB_KMIP_TAG_CRYPTOGRAPHIC_LENGTH                            = new TByteArrayConst(),
    SB_KMIP_TAG_CRYPTOGRAPHIC_PARAMETERS                        = new TByteArrayConst(),
    SB_KMIP_TAG_CRYPTOGRAPHIC_USAGE_MASK                        = new TByteArrayConst(),
    SB_KMIP_TAG_CUSTOM_ATTRIBUTE                                = new TByteArrayConst(),
    SB_KMIP_TAG_D                                               = new TByteArrayConst(),
    SB_KMIP_TAG_DEACTIVATION_DATE                               = new TByteArrayConst(),
    SB_KMIP_TAG_DERIVATION_DATA                                 = new TByteArrayConst(),
    SB_KMIP_TAG_DERIVATION_METHOD                               = new TByteArrayConst(),
    SB_KMIP_TAG_DERIVATION_PARAMETERS                           = new TByteArrayConst(),
    SB_KMIP_TAG_DESTROY_DATE                                    = new TByteArrayConst(),
    SB_KMIP_TAG_DIGEST                                          = new TByteArrayConst(),
    SB_KMIP_TAG_DIGEST_VALUE                                    = new TByteArrayConst(),
    SB_KMIP_TAG_ENCRYPTION_KEY_INFORMATION                      = new TByteArrayConst(),
    SB_KMIP_TAG_G                                               = new TByteArrayConst(),
    SB_KMIP_TAG_HASH_ALGORITHM                                  = new TByteArrayConst(),
    SB_KMIP_TAG_INITIAL_DATE                                    = new TByteArrayConst(),
    SB_KMIP_TAG_INITIALIZATION_VECTOR                           = new TByteArrayConst(),
    SB_KMIP_TAG_ISSUER                                          = new TByteArrayConst(),
    SB_KMIP_TAG_ITERATION_COUNT                                 = new TByteArrayConst(),
    SB_KMIP_TAG_IVCOUNTERNONCE                                  = new TByteArrayConst(),
    SB_KMIP_TAG_J                                               = new TByteArrayConst(),
    SB_KMIP_TAG_KEY                                             = new TByteArrayConst(),
    SB_KMIP_TAG_KEY_BLOCK                                       = new TByteArrayConst(),
    SB_KMIP_TAG_KEY_COMPRESSION_TYPE                            = new TByteArrayConst(),
    SB_KMIP_TAG_KEY_FORMAT_TYPE                                 = new TByteArrayConst(),
    SB_KMIP_TAG_KEY_MATERIAL                                    = new TByteArrayConst(),
    SB_KMIP_TAG_KEY_PART_IDENTIFIER                             = new TByteArrayConst(),
    SB_KMIP_TAG_KEY_VALUE                                       = new TByteArrayConst(),
    SB_KMIP_TAG_KEY_WRAPPING_DATA                               = new TByteArrayConst(),
    SB_KMIP_TAG_KEY_WRAPPING_SPECIFICATION                      = new TByteArrayConst(),
    SB_KMIP_TAG_LAST_CHANGE_DATE                                = new TByteArrayConst(),
    SB_KMIP_TAG_LEASE_TIME                                      = new TByteArrayConst(),
    SB_KMIP_TAG_LINK                                            = new TByteArrayConst(),
    SB_KMIP_TAG_LINK_TYPE                                       = new TByteArrayConst(),
    SB_KMIP_TAG_LINKED_OBJECT_IDENTIFIER                        = new TByteArrayConst(),
    SB_KMIP_TAG_MACSIGNATURE                                    = new TByteArrayConst(),
    SB_KMIP_TAG_MACSIGNATURE_KEY_INFORMATION                    = new TByteArrayConst(),
    SB_KMIP_TAG_MAXIMUM_ITEMS                                   = new TByteArrayConst(),
    SB_KMIP_TAG_MAXIMUM_RESPONSE_SIZE                           = new TByteArrayConst(),
    SB_KMIP_TAG_MESSAGE_EXTENSION                               = new TByteArrayConst(),
    SB_KMIP_TAG_MODULUS                                         = new TByteArrayConst(),
    SB_KMIP_TAG_NAME                                            = new TByteArrayConst(),
    SB_KMIP_TAG_NAME_TYPE                                       = new TByteArrayConst(),
    SB_KMIP_TAG_NAME_VALUE                                      = new TByteArrayConst(),
    SB_KMIP_TAG_OBJECT_GROUP                                    = new TByteArrayConst(),
    SB_KMIP_TAG_OBJECT_TYPE                                     = new TByteArrayConst(),
    SB_KMIP_TAG_OFFSET                                          = new TByteArrayConst(),
    SB_KMIP_TAG_OPAQUE_DATA_TYPE                                = new TByteArrayConst(),
    SB_KMIP_TAG_OPAQUE_DATA_VALUE                               = new TByteArrayConst(),
    SB_KMIP_TAG_OPAQUE_OBJECT                                   = new TByteArrayConst(),
    SB_KMIP_TAG_OPERATION                                       = new TByteArrayConst(),
    SB_KMIP_TAG_OPERATION_POLICY_NAME                           = new TByteArrayConst(),
    SB_KMIP_TAG_P                                               = new TByteArrayConst(),
    SB_KMIP_TAG_PADDING_METHOD                                  = new TByteArrayConst(),
    SB_KMIP_TAG_PRIME_EXPONENT_P                                = new TByteArrayConst(),
    SB_KMIP_TAG_PRIME_EXPONENT_Q                                = new TByteArrayConst(),
    SB_KMIP_TAG_PRIME_FIELD_SIZE                                = new TByteArrayConst(),
    SB_KMIP_TAG_PRIVATE_EXPONENT                                = new TByteArrayConst(),
    SB_KMIP_TAG_PRIVATE_KEY                                     = new TByteArrayConst(),
    SB_KMIP_TAG_PRIVATE_KEY_TEMPLATE_ATTRIBUTE                  = new TByteArrayConst(),
    SB_KMIP_TAG_PRIVATE_KEY_UNIQUE_IDENTIFIER                   = new TByteArrayConst(),
    SB_KMIP_TAG_PROCESS_START_DATE                              = new TByteArrayConst(),
    SB_KMIP_TAG_PROTECT_STOP_DATE                               = new TByteArrayConst(),
    SB_KMIP_TAG_PROTOCOL_VERSION                                = new TByteArrayConst(),
    SB_KMIP_TAG_PROTOCOL_VERSION_MAJOR                          = new TByteArrayConst(),
    SB_KMIP_TAG_PROTOCOL_VERSION_MINOR                          = new TByteArrayConst(),
    SB_KMIP_TAG_PUBLIC_EXPONENT                                 = new TByteArrayConst(),
    SB_KMIP_TAG_PUBLIC_KEY                                      = new TByteArrayConst(),
    SB_KMIP_TAG_PUBLIC_KEY_TEMPLATE_ATTRIBUTE                   = new TByteArrayConst(),
    SB_KMIP_TAG_PUBLIC_KEY_UNIQUE_IDENTIFIER                    = new TByteArrayConst(),
    SB_KMIP_TAG_PUT_FUNCTION                                    = new TByteArrayConst(),
    SB_KMIP_TAG_Q                                               = new TByteArrayConst(),
    SB_KMIP_TAG_Q_STRING                                        = new TByteArrayConst(),
    SB_KMIP_TAG_QLENGTH                                         = new TByteArrayConst(),
    SB_KMIP_TAG_QUERY_FUNCTION                                  = new TByteArrayConst(),
    SB_KMIP_TAG_RECOMMENDED_CURVE                               = new TByteArrayConst(),
    SB_KMIP_TAG_REPLACED_UNIQUE_IDENTIFIER                      = new TByteArrayConst(),
    SB_KMIP_TAG_REQUEST_HEADER                                  = new TByteArrayConst(),
    SB_KMIP_TAG_REQUEST_MESSAGE                                 = new TByteArrayConst(),
    SB_KMIP_TAG_REQUEST_PAYLOAD                                 = new TByteArrayConst(),
    SB_KMIP_TAG_RESPONSE_HEADER                                 = new TByteArrayConst(),
    SB_KMIP_TAG_RESPONSE_MESSAGE                                = new TByteArrayConst(),
    SB_KMIP_TAG_RESPONSE_PAYLOAD                                = new TByteArrayConst();
	/**
	 * Each tag constant starts as an empty TByteArrayConst here. The static initializer ends by
	 * calling internalInitialize.
	 */
	public static TByteArrayConst SB_KMIP_TAG_RESULT_MESSAGE = new TByteArrayConst();

	public static TByteArrayConst SB_KMIP_TAG_RESULT_REASON = new TByteArrayConst();

	public static TByteArrayConst SB_KMIP_TAG_RESULT_STATUS = new TByteArrayConst();

	public static TByteArrayConst SB_KMIP_TAG_REVOCATION_MESSAGE = new TByteArrayConst();

	public static TByteArrayConst SB_KMIP_TAG_REVOCATION_REASON = new TByteArrayConst();

	public static TByteArrayConst SB_KMIP_TAG_REVOCATION_REASON_CODE = new TByteArrayConst();

	public static TByteArrayConst SB_KMIP_TAG_KEY_ROLE_TYPE = new TByteArrayConst();

	public static TByteArrayConst SB_KMIP_TAG_SALT = new TByteArrayConst();

	public static TByteArrayConst SB_KMIP_TAG_SECRET_DATA = new TByteArrayConst();

	public static TByteArrayConst SB_KMIP_TAG_SECRET_DATA_TYPE = new TByteArrayConst();

	public static TByteArrayConst SB_KMIP_TAG_SERIAL_NUMBER = new TByteArrayConst();

	public static TByteArrayConst SB_KMIP_TAG_SERVER_INFORMATION = new TByteArrayConst();

	public static TByteArrayConst SB_KMIP_TAG_SPLIT_KEY = new TByteArrayConst();

	public static TByteArrayConst SB_KMIP_TAG_SPLIT_KEY_METHOD = new TByteArrayConst();

	public static TByteArrayConst SB_KMIP_TAG_SPLIT_KEY_PARTS = new TByteArrayConst();

	public static TByteArrayConst SB_KMIP_TAG_SPLIT_KEY_THRESHOLD = new TByteArrayConst();

	public static TByteArrayConst SB_KMIP_TAG_STATE = new TByteArrayConst();

	public static TByteArrayConst SB_KMIP_TAG_STORAGE_STATUS_MASK = new TByteArrayConst();

	public static TByteArrayConst SB_KMIP_TAG_SYMMETRIC_KEY = new TByteArrayConst();

	public static TByteArrayConst SB_KMIP_TAG_TEMPLATE = new TByteArrayConst();

	public static TByteArrayConst SB_KMIP_TAG_TEMPLATE_ATTRIBUTE = new TByteArrayConst();

	public static TByteArrayConst SB_KMIP_TAG_TIME_STAMP = new TByteArrayConst();

	public static TByteArrayConst SB_KMIP_TAG_UNIQUE_BATCH_ITEM_ID = new TByteArrayConst();

	public static TByteArrayConst SB_KMIP_TAG_UNIQUE_IDENTIFIER = new TByteArrayConst();

	public static TByteArrayConst SB_KMIP_TAG_USAGE_LIMITS = new TByteArrayConst();

	public static TByteArrayConst SB_KMIP_TAG_USAGE_LIMITS_COUNT = new TByteArrayConst();

	public static TByteArrayConst SB_KMIP_TAG_USAGE_LIMITS_TOTAL = new TByteArrayConst();

	public static TByteArrayConst SB_KMIP_TAG_USAGE_LIMITS_UNIT = new TByteArrayConst();

	public static TByteArrayConst SB_KMIP_TAG_USERNAME = new TByteArrayConst();

	public static TByteArrayConst SB_KMIP_TAG_VALIDITY_DATE = new TByteArrayConst();

	public static TByteArrayConst SB_KMIP_TAG_VALIDITY_INDICATOR = new TByteArrayConst();

	public static TByteArrayConst SB_KMIP_TAG_VENDOR_EXTENSION = new TByteArrayConst();

	public static TByteArrayConst SB_KMIP_TAG_VENDOR_IDENTIFICATION = new TByteArrayConst();

	public static TByteArrayConst SB_KMIP_TAG_WRAPPING_METHOD = new TByteArrayConst();

	public static TByteArrayConst SB_KMIP_TAG_X = new TByteArrayConst();

	public static TByteArrayConst SB_KMIP_TAG_Y = new TByteArrayConst();

	public static TByteArrayConst SB_KMIP_TAG_PASSWORD = new TByteArrayConst();

	public static TByteArrayConst SB_KMIP_TAG_DEVICE_IDENTIFIER = new TByteArrayConst();

	public static TByteArrayConst SB_KMIP_TAG_ENCODING_OPTION = new TByteArrayConst();

	public static TByteArrayConst SB_KMIP_TAG_EXTENSION_INFORMATION = new TByteArrayConst();

	public static TByteArrayConst SB_KMIP_TAG_EXTENSION_NAME = new TByteArrayConst();

	public static TByteArrayConst SB_KMIP_TAG_EXTENSION_TAG = new TByteArrayConst();

	public static TByteArrayConst SB_KMIP_TAG_EXTENSION_TYPE = new TByteArrayConst();

	public static TByteArrayConst SB_KMIP_TAG_FRESH = new TByteArrayConst();

	public static TByteArrayConst SB_KMIP_TAG_MACHINE_IDENTIFIER = new TByteArrayConst();

	public static TByteArrayConst SB_KMIP_TAG_MEDIA_IDENTIFIER = new TByteArrayConst();

	public static TByteArrayConst SB_KMIP_TAG_NETWORK_IDENTIFIER = new TByteArrayConst();

	public static TByteArrayConst SB_KMIP_TAG_OBJECT_GROUP_MEMBER = new TByteArrayConst();

	public static TByteArrayConst SB_KMIP_TAG_CERTIFICATE_LENGTH = new TByteArrayConst();

	public static TByteArrayConst SB_KMIP_TAG_DIGITAL_SIGNATURE_ALGORITHM = new TByteArrayConst();

	public static TByteArrayConst SB_KMIP_TAG_CERTIFICATE_SERIAL_NUMBER = new TByteArrayConst();

	public static TByteArrayConst SB_KMIP_TAG_DEVICE_SERIAL_NUMBER = new TByteArrayConst();

	public static TByteArrayConst SB_KMIP_TAG_ISSUER_ALTERNATIVE_NAME = new TByteArrayConst();

	public static TByteArrayConst SB_KMIP_TAG_ISSUER_DISTINGUISHED_NAME = new TByteArrayConst();

	public static TByteArrayConst SB_KMIP_TAG_SUBJECT_ALTERNATIVE_NAME = new TByteArrayConst();

	public static TByteArrayConst SB_KMIP_TAG_SUBJECT_DISTINGUISHED_NAME = new TByteArrayConst();

	public static TByteArrayConst SB_KMIP_TAG_X509_CERTIFICATE_IDENTIFIER = new TByteArrayConst();

	public static TByteArrayConst SB_KMIP_TAG_X509_CERTIFICATE_ISSUER = new TByteArrayConst();

	public static TByteArrayConst SB_KMIP_TAG_X509_CERTIFICATE_SUBJECT = new TByteArrayConst();

	public static TByteArrayConst SB_KMIP_TAG_KEY_VALUE_LOCATION = new TByteArrayConst();

	public static TByteArrayConst SB_KMIP_TAG_KEY_VALUE_LOCATION_VALUE = new TByteArrayConst();

	public static TByteArrayConst SB_KMIP_TAG_KEY_VALUE_LOCATION_TYPE = new TByteArrayConst();

	public static TByteArrayConst SB_KMIP_TAG_KEY_VALUE_PRESENT = new TByteArrayConst();

	public static TByteArrayConst SB_KMIP_TAG_ORIGINAL_CREATION_DATE = new TByteArrayConst();

	public static TByteArrayConst SB_KMIP_TAG_PGP_KEY = new TByteArrayConst();

	public static TByteArrayConst SB_KMIP_TAG_PGP_KEY_VERSION = new TByteArrayConst();

	public static TByteArrayConst SB_KMIP_TAG_ALTERNATIVE_NAME = new TByteArrayConst();

	public static TByteArrayConst SB_KMIP_TAG_ALTERNATIVE_NAME_VALUE = new TByteArrayConst();

	public static TByteArrayConst SB_KMIP_TAG_ALTERNATIVE_NAME_TYPE = new TByteArrayConst();

	public static TByteArrayConst SB_KMIP_TAG_DATA = new TByteArrayConst();

	public static TByteArrayConst SB_KMIP_TAG_SIGNATURE_DATA = new TByteArrayConst();

	public static TByteArrayConst SB_KMIP_TAG_DATA_LENGTH = new TByteArrayConst();

	public static TByteArrayConst SB_KMIP_TAG_RANDOM_IV = new TByteArrayConst();

	public static TByteArrayConst SB_KMIP_TAG_MAC_DATA = new TByteArrayConst();

	public static TByteArrayConst SB_KMIP_TAG_ATTESTATION_TYPE = new TByteArrayConst();

	public static TByteArrayConst SB_KMIP_TAG_NONCE = new TByteArrayConst();

	public static TByteArrayConst SB_KMIP_TAG_NONCE_ID = new TByteArrayConst();

	public static TByteArrayConst SB_KMIP_TAG_NONCE_VALUE = new TByteArrayConst();

	public static TByteArrayConst SB_KMIP_TAG_ATTESTATION_MEASUREMENT = new TByteArrayConst();

	public static TByteArrayConst SB_KMIP_TAG_ATTESTATION_ASSERTION = new TByteArrayConst();

	public static TByteArrayConst SB_KMIP_TAG_IV_LENGTH = new TByteArrayConst();

	public static TByteArrayConst SB_KMIP_TAG_TAG_LENGTH = new TByteArrayConst();

	public static TByteArrayConst SB_KMIP_TAG_FIXED_FIELD_LENGTH = new TByteArrayConst();

	public static TByteArrayConst SB_KMIP_TAG_COUNTER_LENGTH = new TByteArrayConst();

	public static TByteArrayConst SB_KMIP_TAG_INITIAL_COUNTER_VALUE = new TByteArrayConst();

	public static TByteArrayConst SB_KMIP_TAG_INVOCATION_FIELD_LENGTH = new TByteArrayConst();

	public static TByteArrayConst SB_KMIP_TAG_ATTESTATION_CAPABLE_INDICATOR = new TByteArrayConst();

	public static TByteArrayConst SB_KMIP_TAG_OFFSET_ITEMS = new TByteArrayConst();

	public static TByteArrayConst SB_KMIP_TAG_LOCATED_ITEMS = new TByteArrayConst();

	public static TByteArrayConst SB_KMIP_TAG_CORRELATION_VALUE = new TByteArrayConst();

	public static TByteArrayConst SB_KMIP_TAG_INIT_INDICATOR = new TByteArrayConst();

	public static TByteArrayConst SB_KMIP_TAG_FINAL_INDICATOR = new TByteArrayConst();

	public static TByteArrayConst SB_KMIP_TAG_RNG_PARAMETERS = new TByteArrayConst();

	public static TByteArrayConst SB_KMIP_TAG_RNG_ALGORITHM = new TByteArrayConst();

	public static TByteArrayConst SB_KMIP_TAG_DRBG_ALGORITHM = new TByteArrayConst();

	public static TByteArrayConst SB_KMIP_TAG_FIPS186_VARIATION = new TByteArrayConst();

	public static TByteArrayConst SB_KMIP_TAG_PREDICTION_RESISTANCE = new TByteArrayConst();

	public static TByteArrayConst SB_KMIP_TAG_RANDOM_NUMBER_GENERATOR = new TByteArrayConst();

	public static TByteArrayConst SB_KMIP_TAG_VALIDATION_INFORMATION = new TByteArrayConst();

	public static TByteArrayConst SB_KMIP_TAG_VALIDATION_AUTHORITY_TYPE = new TByteArrayConst();

	public static TByteArrayConst SB_KMIP_TAG_VALIDATION_AUTHORITY_COUNTRY = new TByteArrayConst();

	public static TByteArrayConst SB_KMIP_TAG_VALIDATION_AUTHORITY_URI = new TByteArrayConst();

	public static TByteArrayConst SB_KMIP_TAG_VALIDATION_VERSION_MAJOR = new TByteArrayConst();

	public static TByteArrayConst SB_KMIP_TAG_VALIDATION_VERSION_MINOR = new TByteArrayConst();

	public static TByteArrayConst SB_KMIP_TAG_VALIDATION_TYPE = new TByteArrayConst();

	public static TByteArrayConst SB_KMIP_TAG_VALIDATION_LEVEL = new TByteArrayConst();

	public static TByteArrayConst SB_KMIP_TAG_VALIDATION_CERTIFICATE_IDENTIFIER = new TByteArrayConst();

	public static TByteArrayConst SB_KMIP_TAG_VALIDATION_CERTIFICATE_URI = new TByteArrayConst();

	public static TByteArrayConst SB_KMIP_TAG_VALIDATION_VENDOR_URI = new TByteArrayConst();

	public static TByteArrayConst SB_KMIP_TAG_VALIDATION_PROFILE = new TByteArrayConst();

	public static TByteArrayConst SB_KMIP_TAG_PROFILE_INFORMATION = new TByteArrayConst();

	public static TByteArrayConst SB_KMIP_TAG_PROFILE_NAME = new TByteArrayConst();

	public static TByteArrayConst SB_KMIP_TAG_SERVER_URI = new TByteArrayConst();

	public static TByteArrayConst SB_KMIP_TAG_SERVER_PORT = new TByteArrayConst();

	public static TByteArrayConst SB_KMIP_TAG_STREAMING_CAPABILITY = new TByteArrayConst();

	public static TByteArrayConst SB_KMIP_TAG_ASYNCHRONOUS_CAPABILITY = new TByteArrayConst();

	public static TByteArrayConst SB_KMIP_TAG_ATTESTATION_CAPABILITY = new TByteArrayConst();

	public static TByteArrayConst SB_KMIP_TAG_UNWRAP_MODE = new TByteArrayConst();

	public static TByteArrayConst SB_KMIP_TAG_DESTROY_ACTION = new TByteArrayConst();

	public static TByteArrayConst SB_KMIP_TAG_SHREDDING_ALGORITHM = new TByteArrayConst();

	public static TByteArrayConst SB_KMIP_TAG_RNG_MODE = new TByteArrayConst();

	public static TByteArrayConst SB_KMIP_TAG_CLIENT_REGISTRATION_METHOD = new TByteArrayConst();

	public static TByteArrayConst SB_KMIP_TAG_CAPABILITY_INFORMATION = new TByteArrayConst();

	/**
	 * Character classes that charPresentInArray tests against. Only ASCII letters, digits and
	 * underscore count as identifier characters, so any other character, including accented
	 * letters, is treated as a separator.
	 */
	static char[] lowerAlphabet;

	static char[] upperAlphabet;

	static char[] digits;

	static char[] underscore;

	static {
		lowerAlphabet = new char[26];
		upperAlphabet = new char[26];
		digits = new char[10];
		underscore = new char[1];
		lowerAlphabet[0] = (char)'a';
		lowerAlphabet[1] = (char)'b';
		lowerAlphabet[2] = (char)'c';
		lowerAlphabet[3] = (char)'d';
		lowerAlphabet[4] = (char)'e';
		lowerAlphabet[5] = (char)'f';
		lowerAlphabet[6] = (char)'g';
		lowerAlphabet[7] = (char)'h';
		lowerAlphabet[8] = (char)'i';
		lowerAlphabet[9] = (char)'j';
		lowerAlphabet[10] = (char)'k';
		lowerAlphabet[11] = (char)'l';
		lowerAlphabet[12] = (char)'m';
		lowerAlphabet[13] = (char)'n';
		lowerAlphabet[14] = (char)'o';
		lowerAlphabet[15] = (char)'p';
		lowerAlphabet[16] = (char)'q';
		lowerAlphabet[17] = (char)'r';
		lowerAlphabet[18] = (char)'s';
		lowerAlphabet[19] = (char)'t';
		lowerAlphabet[20] = (char)'u';
		lowerAlphabet[21] = (char)'v';
		lowerAlphabet[22] = (char)'w';
		lowerAlphabet[23] = (char)'x';
		lowerAlphabet[24] = (char)'y';
		lowerAlphabet[25] = (char)'z';
		upperAlphabet[0] = (char)'A';
		upperAlphabet[1] = (char)'B';
		upperAlphabet[2] = (char)'C';
		upperAlphabet[3] = (char)'D';
		upperAlphabet[4] = (char)'E';
		upperAlphabet[5] = (char)'F';
		upperAlphabet[6] = (char)'G';
		upperAlphabet[7] = (char)'H';
		upperAlphabet[8] = (char)'I';
		upperAlphabet[9] = (char)'J';
		upperAlphabet[10] = (char)'K';
		upperAlphabet[11] = (char)'L';
		upperAlphabet[12] = (char)'M';
		upperAlphabet[13] = (char)'N';
		upperAlphabet[14] = (char)'O';
		upperAlphabet[15] = (char)'P';
		upperAlphabet[16] = (char)'Q';
		upperAlphabet[17] = (char)'R';
		upperAlphabet[18] = (char)'S';
		upperAlphabet[19] = (char)'T';
		upperAlphabet[20] = (char)'U';
		upperAlphabet[21] = (char)'V';
		upperAlphabet[22] = (char)'W';
		upperAlphabet[23] = (char)'X';
		upperAlphabet[24] = (char)'Y';
		upperAlphabet[25] = (char)'Z';
		digits[0] = (char)'0';
		digits[1] = (char)'1';
		digits[2] = (char)'2';
		digits[3] = (char)'3';
		digits[4] = (char)'4';
		digits[5] = (char)'5';
		digits[6] = (char)'6';
		digits[7] = (char)'7';
		digits[8] = (char)'8';
		digits[9] = (char)'9';
		underscore[0] = (char)'_';
		// This runs after the character tables are filled, so anything reached from here that
		// tests characters sees complete arrays.
		internalInitialize();
	}

	/**
	 * Example: "Key Value Location Type" becomes "KeyValueLocationType". Underscores stay in the
	 * result, and only spaces are removed.
	 */
	public static final String camelCase(String tagName) {
		SBKMIPEncodingCommonNestedVars o = new SBKMIPEncodingCommonNestedVars();
		String result = "";
		char[] dlim = new char[1];
		int len, i, pos;
		// A null or empty name returns an empty string before any charAt call, so every later
		// charAt(0) sees at least one character.
		len = ((tagName == null) ? 0 : tagName.length());
		if (len == 0) {
			return result;
		}
		// Parentheses turn into spaces, so a bracketed word becomes a separate word and later gets
		// a capital. Each replacement swaps one character for one, so len from the raw input still
		// matches.
		tagName = SBStrUtils.stringReplace(SBStrUtils.stringReplace(tagName, "(", " "), ")", " ");
		if (len >= 1) // for
		{
			i = 0;
			do {
				if ((!charPresentInArray(o, tagName.charAt(i), lowerAlphabet)) &&
						(!charPresentInArray(o, tagName.charAt(i), upperAlphabet)) &&
						(!charPresentInArray(o, tagName.charAt(i), digits)) &&
						(!charPresentInArray(o, tagName.charAt(i), underscore))) {
					// A non-identifier character becomes a word break only when a letter and then
					// a lowercase letter follow it. The i + 3 <= len test keeps charAt(i + 2) in
					// range. Otherwise the character is marked with an underscore. For example,
					// "Key-Value" becomes "Key Value", but "A/B" (len 3, i = 1, 4 > 3) becomes
					// "A_B".
					if (i + 3 <= len && (charPresentInArray(o, tagName.charAt(i + 1), lowerAlphabet) || charPresentInArray(o, tagName.charAt(i + 1), upperAlphabet)) && charPresentInArray(o, tagName.charAt(i + 2), lowerAlphabet)) {
						// A space, 32, marks a word boundary. It is later removed, and the letter
						// after it is capitalised.
						dlim[0] = (char)32;
						// Positions passed to withCharAt are one above the charAt index, so each
						// call targets the character just examined.
						tagName = ArrayHelper.withCharAt(tagName, i + 1, dlim[0]);
					}
					else if (tagName.charAt(i) != (char)32) {
						// An underscore, 95, replaces a separator that does not begin a new word,
						// so the result stays a valid identifier. A space already present is left
						// alone.
						dlim[0] = (char)95;
						tagName = ArrayHelper.withCharAt(tagName, i + 1, dlim[0]);
					}
				}
				i++;
			} while(!(len <= i));
		}
		if ((tagName.charAt(0) != (char)32) && (!charPresentInArray(o, tagName.charAt(0), lowerAlphabet)) && (!charPresentInArray(o, tagName.charAt(0), upperAlphabet)) && (!charPresentInArray(o, tagName.charAt(0), digits)) && (!charPresentInArray(o, tagName.charAt(0), underscore))) {
			tagName = ArrayHelper.withCharAt(tagName, 1, (char)95);
		}
		if ((tagName.charAt(len - 1) != (char)32) && (!charPresentInArray(o, tagName.charAt(len - 1), lowerAlphabet)) && (!charPresentInArray(o, tagName.charAt(len - 1), upperAlphabet)) && (!charPresentInArray(o, tagName.charAt(len - 1), digits)) && (!charPresentInArray(o, tagName.charAt(len - 1), underscore))) {
			tagName = ArrayHelper.withCharAt(tagName, len, (char)95);
		}
		// Trimming removes the spaces left by leading or trailing parentheses, so charAt(0) below
		// is a real character.
		tagName = SBStrUtils.stringTrim(tagName);
		// A leading numeric prefix is moved behind the first word
		if ((charPresentInArray(o, tagName.charAt(0), digits)) && (len >= 2)) {
			// The scan starts at 1 because charAt(0) is already known to be a digit.
			i = 1;
			do {
				if ((charPresentInArray(o, tagName.charAt(i), lowerAlphabet)) || (charPresentInArray(o, tagName.charAt(i), upperAlphabet))) {
					String remStr = SBStrUtils.stringSubstring(tagName, 1, i);
					String remStr2 = SBStrUtils.stringRemove(tagName, 1, i);
					// A small pos means the remainder has no word break after its start. In that
					// case the two parts are joined through assignParts instead of being inserted
					// at a space.
					pos = SBStrUtils.stringIndexOf(remStr2, (char)32);
					if (pos <= 1) {
						String[] refHolder = new String[1];
						ArrayHelper.initElement(refHolder, 0);
						refHolder[0] = remStr2;
						ArrayHelper.assignParts(remStr2, remStr, refHolder);
						tagName = refHolder[0];
					}
					else {
						tagName = SBStrUtils.stringInsert(remStr2, SBStrUtils.stringIndexOf(remStr2, (char)32), remStr);
					}
					// Only the first letter ends the prefix scan. Letters later in the name never
					// move digits.
					break;
				}
				i++;
			} while(!(len <= i));
		}
		tagName = SBStrUtils.stringTrim(tagName);
		// The first character is always capitalised, even when no space precedes it.
		dlim[0] = (char)Character.toUpperCase(tagName.charAt(0));
		tagName = ArrayHelper.withCharAt(tagName, 1, dlim[0]);
		// The loop starts at 1 because charAt(i - 1) must exist. A one-character name skips it.
		if (len >= 2) {
			i = 1;
			do {
				// Only a lowercase letter right after a space is raised. Digits after a space, and
				// letters after an underscore, keep their case, so "a_b" yields "A_b".
				if (tagName.charAt(i - 1) == (char)32) {
					if (charPresentInArray(o, tagName.charAt(i), lowerAlphabet)) {
						dlim[0] = (char)Character.toUpperCase(tagName.charAt(i));
						tagName = ArrayHelper.withCharAt(tagName, i + 1, dlim[0]);
					}
				}
				i++;
			} while(!(len <= i));
		}
		// Spaces are dropped only after capitalisation. Removing them earlier would erase the word
		// boundaries the loop above relies on.
		tagName = SBStrUtils.stringReplace(tagName, " ", "");
		return tagName;
	}

    public static final void internalInitialize() {
        // Chained tag setup: each call takes the previous constant, the tag to fill and the next tag bytes;
        // the final constant goes to SB_KMIP_TAG_CAPABILITY_INFORMATION.
        TByteArrayConst tbac = ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(
                ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(
                ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(
                ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(
                ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(
                ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(
                ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(
                ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(
                ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(
                ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(
                ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(
                ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(
                ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstFactory.createConst("B\0\u0001"),
                SB_KMIP_TAG_ACTIVATION_DATE, "B\0\u0002"), SB_KMIP_TAG_APPLICATION_DATA, "B\0\u0003"),
                SB_KMIP_TAG_APPLICATION_NAMESPACE, "B\0\u0004"), SB_KMIP_TAG_APPLICATION_SPECIFIC_INFORMATION,
                "B\0\u0005"), SB_KMIP_TAG_ARCHIVE_DATE, "B\0\u0006"), SB_KMIP_TAG_ASYNCHRONOUS_CORRELATION_VALUE,
                "B\0\u0007"), SB_KMIP_TAG_ASYNCHRONOUS_INDICATOR, "B\0\b"), SB_KMIP_TAG_ATTRIBUTE, "B\0\t"),
                SB_KMIP_TAG_ATTRIBUTE_INDEX, "B\0\n"), SB_KMIP_TAG_ATTRIBUTE_NAME, "B\0\u000b"),
                SB_KMIP_TAG_ATTRIBUTE_VALUE, "B\0\f"), SB_KMIP_TAG_AUTHENTICATION, "B\0\r"), SB_KMIP_TAG_BATCH_COUNT,
                "B\0\u000e"), SB_KMIP_TAG_BATCH_ERROR_CONTINUATION_OPTION, "B\0\u000f"), SB_KMIP_TAG_BATCH_ITEM,
                "B\0\u0010"), SB_KMIP_TAG_BATCH_ORDER_OPTION, "B\0\u0011"), SB_KMIP_TAG_BLOCK_CIPHER_MODE, "B\0\u0012"),
                SB_KMIP_TAG_CANCELLATION_RESULT, "B\0\u0013"), SB_KMIP_TAG_CERTIFICATE, "B\0\u0014"),
                SB_KMIP_TAG_CERTIFICATE_IDENTIFIER, "B\0\u0015"), SB_KMIP_TAG_CERTIFICATE_ISSUER, "B\0\u0016"),
                SB_KMIP_TAG_CERTIFICATE_ISSUER_ALTERNATIVE_NAME, "B\0\u0017"),
                SB_KMIP_TAG_CERTIFICATE_ISSUER_DISTINGUISHED_NAME, "B\0\u0018"), SB_KMIP_TAG_CERTIFICATE_REQUEST,
                "B\0\u0019"), SB_KMIP_TAG_CERTIFICATE_REQUEST_TYPE, "B\0\u001a"), SB_KMIP_TAG_CERTIFICATE_SUBJECT,
                "B\0\u001b"), SB_KMIP_TAG_CERTIFICATE_SUBJECT_ALTERNATIVE_NAME, "B\0\u001c"),
                SB_KMIP_TAG_CERTIFICATE_SUBJECT_DISTINGUISHED_NAME, "B\0\u001d"), SB_KMIP_TAG_CERTIFICATE_TYPE,
                "B\0\u001e"), SB_KMIP_TAG_CERTIFICATE_VALUE, "B\0\u001f"), SB_KMIP_TAG_COMMON_TEMPLATE_ATTRIBUTE,
                "B\0 "), SB_KMIP_TAG_COMPROMISE_DATE, "B\0!"), SB_KMIP_TAG_COMPROMISE_OCCURRENCE_DATE, "B\0\""),
                SB_KMIP_TAG_CONTACT_INFORMATION, "B\0#"), SB_KMIP_TAG_CREDENTIAL, "B\0$"), SB_KMIP_TAG_CREDENTIAL_TYPE,
                "B\0%"), SB_KMIP_TAG_CREDENTIAL_VALUE, "B\0&"), SB_KMIP_TAG_CRITICALITY_INDICATOR, "B\0'"),
                SB_KMIP_TAG_CRT_COEFFICIENT, "B\0("), SB_KMIP_TAG_CRYPTOGRAPHIC_ALGORITHM, "B\0)"),
                SB_KMIP_TAG_CRYPTOGRAPHIC_DOMAIN_PARAMETERS, "B\0*"), SB_KMIP_TAG_CRYPTOGRAPHIC_LENGTH, "B\0+"),
                SB_KMIP_TAG_CRYPTOGRAPHIC_PARAMETERS, "B\0,"), SB_KMIP_TAG_CRYPTOGRAPHIC_USAGE_MASK, "B\0-"),
                SB_KMIP_TAG_CUSTOM_ATTRIBUTE, "B\0."), SB_KMIP_TAG_D, "B\0/"), SB_KMIP_TAG_DEACTIVATION_DATE,
                "B\u00000"), SB_KMIP_TAG_DERIVATION_DATA, "B\u00001"), SB_KMIP_TAG_DERIVATION_METHOD, "B\u00002"),
                SB_KMIP_TAG_DERIVATION_PARAMETERS, "B\u00003"), SB_KMIP_TAG_DESTROY_DATE, "B\u00004"),
                SB_KMIP_TAG_DIGEST, "B\u00005"), SB_KMIP_TAG_DIGEST_VALUE, "B\u00006"),
                SB_KMIP_TAG_ENCRYPTION_KEY_INFORMATION, "B\u00007"), SB_KMIP_TAG_G, "B\08"), SB_KMIP_TAG_HASH_ALGORITHM,
                "B\09"), SB_KMIP_TAG_INITIAL_DATE, "B\0:"), SB_KMIP_TAG_INITIALIZATION_VECTOR, "B\0;"),
                SB_KMIP_TAG_ISSUER, "B\0<"), SB_KMIP_TAG_ITERATION_COUNT, "B\0="), SB_KMIP_TAG_IVCOUNTERNONCE, "B\0>"),
                SB_KMIP_TAG_J, "B\0?"), SB_KMIP_TAG_KEY, "B\0@"), SB_KMIP_TAG_KEY_BLOCK, "B\0A"),
                SB_KMIP_TAG_KEY_COMPRESSION_TYPE, "B\0B"), SB_KMIP_TAG_KEY_FORMAT_TYPE, "B\0C"),
                SB_KMIP_TAG_KEY_MATERIAL, "B\0D"), SB_KMIP_TAG_KEY_PART_IDENTIFIER, "B\0E"), SB_KMIP_TAG_KEY_VALUE,
                "B\0F"), SB_KMIP_TAG_KEY_WRAPPING_DATA, "B\0G"), SB_KMIP_TAG_KEY_WRAPPING_SPECIFICATION, "B\0H"),
                SB_KMIP_TAG_LAST_CHANGE_DATE, "B\0I"), SB_KMIP_TAG_LEASE_TIME, "B\0J"), SB_KMIP_TAG_LINK, "B\0K"),
                SB_KMIP_TAG_LINK_TYPE, "B\0L"), SB_KMIP_TAG_LINKED_OBJECT_IDENTIFIER, "B\0M"), SB_KMIP_TAG_MACSIGNATURE,
                "B\0N"), SB_KMIP_TAG_MACSIGNATURE_KEY_INFORMATION, "B\0O"), SB_KMIP_TAG_MAXIMUM_ITEMS, "B\0P"),
                SB_KMIP_TAG_MAXIMUM_RESPONSE_SIZE, "B\0Q"), SB_KMIP_TAG_MESSAGE_EXTENSION, "B\0R"), SB_KMIP_TAG_MODULUS,
                "B\0S"), SB_KMIP_TAG_NAME, "B\0T"), SB_KMIP_TAG_NAME_TYPE, "B\0U"), SB_KMIP_TAG_NAME_VALUE, "B\0V"),
                SB_KMIP_TAG_OBJECT_GROUP, "B\0W"), SB_KMIP_TAG_OBJECT_TYPE, "B\0X"), SB_KMIP_TAG_OFFSET, "B\0Y"),
                SB_KMIP_TAG_OPAQUE_DATA_TYPE, "B\0Z"), SB_KMIP_TAG_OPAQUE_DATA_VALUE, "B\0["),
                SB_KMIP_TAG_OPAQUE_OBJECT, "B\0\\"), SB_KMIP_TAG_OPERATION, "B\0]"), SB_KMIP_TAG_OPERATION_POLICY_NAME,
                "B\0^"), SB_KMIP_TAG_P, "B\0_"), SB_KMIP_TAG_PADDING_METHOD, "B\0`"), SB_KMIP_TAG_PRIME_EXPONENT_P,
                "B\0a"), SB_KMIP_TAG_PRIME_EXPONENT_Q, "B\0b"), SB_KMIP_TAG_PRIME_FIELD_SIZE, "B\0c"),
                SB_KMIP_TAG_PRIVATE_EXPONENT, "B\0d"), SB_KMIP_TAG_PRIVATE_KEY, "B\0e"),
                SB_KMIP_TAG_PRIVATE_KEY_TEMPLATE_ATTRIBUTE, "B\0f"), SB_KMIP_TAG_PRIVATE_KEY_UNIQUE_IDENTIFIER, "B\0g"),
                SB_KMIP_TAG_PROCESS_START_DATE, "B\0h"), SB_KMIP_TAG_PROTECT_STOP_DATE, "B\0i"),
                SB_KMIP_TAG_PROTOCOL_VERSION, "B\0j"), SB_KMIP_TAG_PROTOCOL_VERSION_MAJOR, "B\0k"),
                SB_KMIP_TAG_PROTOCOL_VERSION_MINOR, "B\0l"), SB_KMIP_TAG_PUBLIC_EXPONENT, "B\0m"),
                SB_KMIP_TAG_PUBLIC_KEY, "B\0n"), SB_KMIP_TAG_PUBLIC_KEY_TEMPLATE_ATTRIBUTE, "B\0o"),
                SB_KMIP_TAG_PUBLIC_KEY_UNIQUE_IDENTIFIER, "B\0p"), SB_KMIP_TAG_PUT_FUNCTION, "B\0q"), SB_KMIP_TAG_Q,
                "B\0r"), SB_KMIP_TAG_Q_STRING, "B\0s"), SB_KMIP_TAG_QLENGTH, "B\0t"), SB_KMIP_TAG_QUERY_FUNCTION,
                "B\0u"), SB_KMIP_TAG_RECOMMENDED_CURVE, "B\0v"), SB_KMIP_TAG_REPLACED_UNIQUE_IDENTIFIER, "B\0w"),
                SB_KMIP_TAG_REQUEST_HEADER, "B\0x"), SB_KMIP_TAG_REQUEST_MESSAGE, "B\0y"), SB_KMIP_TAG_REQUEST_PAYLOAD,
                "B\0z"), SB_KMIP_TAG_RESPONSE_HEADER, "B\0{"), SB_KMIP_TAG_RESPONSE_MESSAGE, "B\0|"),
                SB_KMIP_TAG_RESPONSE_PAYLOAD, "B\0}"), SB_KMIP_TAG_RESULT_MESSAGE, "B\0~"), SB_KMIP_TAG_RESULT_REASON,
                "B\0\u007f"), SB_KMIP_TAG_RESULT_STATUS, "B\0\u0080");
        ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(
                ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(
                ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(
                ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(
                ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(
                ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(
                ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(
                ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(
                ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(
                ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(
                ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(
                ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(tbac,
                SB_KMIP_TAG_REVOCATION_MESSAGE, "B\0\u0081"), SB_KMIP_TAG_REVOCATION_REASON, "B\0\u0082"),
                SB_KMIP_TAG_REVOCATION_REASON_CODE, "B\0\u0083"), SB_KMIP_TAG_KEY_ROLE_TYPE, "B\0\u0084"),
                SB_KMIP_TAG_SALT, "B\0\u0085"), SB_KMIP_TAG_SECRET_DATA, "B\0\u0086"), SB_KMIP_TAG_SECRET_DATA_TYPE,
                "B\0\u0087"), SB_KMIP_TAG_SERIAL_NUMBER, "B\0\u0088"), SB_KMIP_TAG_SERVER_INFORMATION, "B\0\u0089"),
                SB_KMIP_TAG_SPLIT_KEY, "B\0\u008a"), SB_KMIP_TAG_SPLIT_KEY_METHOD, "B\0\u008b"),
                SB_KMIP_TAG_SPLIT_KEY_PARTS, "B\0\u008c"), SB_KMIP_TAG_SPLIT_KEY_THRESHOLD, "B\0\u008d"),
                SB_KMIP_TAG_STATE, "B\0\u008e"), SB_KMIP_TAG_STORAGE_STATUS_MASK, "B\0\u008f"),
                SB_KMIP_TAG_SYMMETRIC_KEY, "B\0\u0090"), SB_KMIP_TAG_TEMPLATE, "B\0\u0091"),
                SB_KMIP_TAG_TEMPLATE_ATTRIBUTE, "B\0\u0092"), SB_KMIP_TAG_TIME_STAMP, "B\0\u0093"),
                SB_KMIP_TAG_UNIQUE_BATCH_ITEM_ID, "B\0\u0094"), SB_KMIP_TAG_UNIQUE_IDENTIFIER, "B\0\u0095"),
                SB_KMIP_TAG_USAGE_LIMITS, "B\0\u0096"), SB_KMIP_TAG_USAGE_LIMITS_COUNT, "B\0\u0097"),
                SB_KMIP_TAG_USAGE_LIMITS_TOTAL, "B\0\u0098"), SB_KMIP_TAG_USAGE_LIMITS_UNIT, "B\0\u0099"),
                SB_KMIP_TAG_USERNAME, "B\0\u009a"), SB_KMIP_TAG_VALIDITY_DATE, "B\0\u009b"),
                SB_KMIP_TAG_VALIDITY_INDICATOR, "B\0\u009c"), SB_KMIP_TAG_VENDOR_EXTENSION, "B\0\u009d"),
                SB_KMIP_TAG_VENDOR_IDENTIFICATION, "B\0\u009e"), SB_KMIP_TAG_WRAPPING_METHOD, "B\0\u009f"),
                SB_KMIP_TAG_X, "B\0\u00a0"), SB_KMIP_TAG_Y, "B\0\u00a1"), SB_KMIP_TAG_PASSWORD, "B\0\u00a2"),
                SB_KMIP_TAG_DEVICE_IDENTIFIER, "B\0\u00a3"), SB_KMIP_TAG_ENCODING_OPTION, "B\0\u00a4"),
                SB_KMIP_TAG_EXTENSION_INFORMATION, "B\0\u00a5"), SB_KMIP_TAG_EXTENSION_NAME, "B\0\u00a6"),
                SB_KMIP_TAG_EXTENSION_TAG, "B\0\u00a7"), SB_KMIP_TAG_EXTENSION_TYPE, "B\0\u00a8"), SB_KMIP_TAG_FRESH,
                "B\0\u00a9"), SB_KMIP_TAG_MACHINE_IDENTIFIER, "B\0\u00aa"), SB_KMIP_TAG_MEDIA_IDENTIFIER, "B\0\u00ab"),
                SB_KMIP_TAG_NETWORK_IDENTIFIER, "B\0\u00ac"), SB_KMIP_TAG_OBJECT_GROUP_MEMBER, "B\0\u00ad"),
                SB_KMIP_TAG_CERTIFICATE_LENGTH, "B\0\u00ae"), SB_KMIP_TAG_DIGITAL_SIGNATURE_ALGORITHM, "B\0\u00af"),
                SB_KMIP_TAG_CERTIFICATE_SERIAL_NUMBER, "B\0\u00b0"), SB_KMIP_TAG_DEVICE_SERIAL_NUMBER, "B\0\u00b1"),
                SB_KMIP_TAG_ISSUER_ALTERNATIVE_NAME, "B\0\u00b2"), SB_KMIP_TAG_ISSUER_DISTINGUISHED_NAME, "B\0\u00b3"),
                SB_KMIP_TAG_SUBJECT_ALTERNATIVE_NAME, "B\0\u00b4"), SB_KMIP_TAG_SUBJECT_DISTINGUISHED_NAME, "B\0\u00b5"),
                SB_KMIP_TAG_X509_CERTIFICATE_IDENTIFIER, "B\0\u00b6"), SB_KMIP_TAG_X509_CERTIFICATE_ISSUER, "B\0\u00b7"),
                SB_KMIP_TAG_X509_CERTIFICATE_SUBJECT, "B\0\u00b8"), SB_KMIP_TAG_KEY_VALUE_LOCATION, "B\0\u00b9"),
                SB_KMIP_TAG_KEY_VALUE_LOCATION_VALUE, "B\0\u00ba"), SB_KMIP_TAG_KEY_VALUE_LOCATION_TYPE, "B\0\u00bb"),
                SB_KMIP_TAG_KEY_VALUE_PRESENT, "B\0\u00bc"), SB_KMIP_TAG_ORIGINAL_CREATION_DATE, "B\0\u00bd"),
                SB_KMIP_TAG_PGP_KEY, "B\0\u00be"), SB_KMIP_TAG_PGP_KEY_VERSION, "B\0\u00bf"),
                SB_KMIP_TAG_ALTERNATIVE_NAME, "B\0\u00c0"), SB_KMIP_TAG_ALTERNATIVE_NAME_VALUE, "B\0\u00c1"),
                SB_KMIP_TAG_ALTERNATIVE_NAME_TYPE, "B\0\u00c2"), SB_KMIP_TAG_DATA, "B\0\u00c3"),
                SB_KMIP_TAG_SIGNATURE_DATA, "B\0\u00c4"), SB_KMIP_TAG_DATA_LENGTH, "B\0\u00c5"), SB_KMIP_TAG_RANDOM_IV,
                "B\0\u00c6"), SB_KMIP_TAG_MAC_DATA, "B\0\u00c7"), SB_KMIP_TAG_ATTESTATION_TYPE, "B\0\u00c8"),
                SB_KMIP_TAG_NONCE, "B\0\u00c9"), SB_KMIP_TAG_NONCE_ID, "B\0\u00ca"), SB_KMIP_TAG_NONCE_VALUE,
                "B\0\u00cb"), SB_KMIP_TAG_ATTESTATION_MEASUREMENT, "B\0\u00cc"), SB_KMIP_TAG_ATTESTATION_ASSERTION,
                "B\0\u00cd"), SB_KMIP_TAG_IV_LENGTH, "B\0\u00ce"), SB_KMIP_TAG_TAG_LENGTH, "B\0\u00cf"),
                SB_KMIP_TAG_FIXED_FIELD_LENGTH, "B\0\u00d0"), SB_KMIP_TAG_COUNTER_LENGTH, "B\0\u00d1"),
                SB_KMIP_TAG_INITIAL_COUNTER_VALUE, "B\0\u00d2"), SB_KMIP_TAG_INVOCATION_FIELD_LENGTH, "B\0\u00d3"),
                SB_KMIP_TAG_ATTESTATION_CAPABLE_INDICATOR, "B\0\u00d4"), SB_KMIP_TAG_OFFSET_ITEMS, "B\0\u00d5"),
                SB_KMIP_TAG_LOCATED_ITEMS, "B\0\u00d6"), SB_KMIP_TAG_CORRELATION_VALUE, "B\0\u00d7"),
                SB_KMIP_TAG_INIT_INDICATOR, "B\0\u00d8"), SB_KMIP_TAG_FINAL_INDICATOR, "B\0\u00d9"),
                SB_KMIP_TAG_RNG_PARAMETERS, "B\0\u00da"), SB_KMIP_TAG_RNG_ALGORITHM, "B\0\u00db"),
                SB_KMIP_TAG_DRBG_ALGORITHM, "B\0\u00dc"), SB_KMIP_TAG_FIPS186_VARIATION, "B\0\u00dd"),
                SB_KMIP_TAG_PREDICTION_RESISTANCE, "B\0\u00de"), SB_KMIP_TAG_RANDOM_NUMBER_GENERATOR, "B\0\u00df"),
                SB_KMIP_TAG_VALIDATION_INFORMATION, "B\0\u00e0"), SB_KMIP_TAG_VALIDATION_AUTHORITY_TYPE, "B\0\u00e1"),
                SB_KMIP_TAG_VALIDATION_AUTHORITY_COUNTRY, "B\0\u00e2"), SB_KMIP_TAG_VALIDATION_AUTHORITY_URI,
                "B\0\u00e3"), SB_KMIP_TAG_VALIDATION_VERSION_MAJOR, "B\0\u00e4"), SB_KMIP_TAG_VALIDATION_VERSION_MINOR,
                "B\0\u00e5"), SB_KMIP_TAG_VALIDATION_TYPE, "B\0\u00e6"), SB_KMIP_TAG_VALIDATION_LEVEL, "B\0\u00e7"),
                SB_KMIP_TAG_VALIDATION_CERTIFICATE_IDENTIFIER, "B\0\u00e8"), SB_KMIP_TAG_VALIDATION_CERTIFICATE_URI,
                "B\0\u00e9"), SB_KMIP_TAG_VALIDATION_VENDOR_URI, "B\0\u00ea"), SB_KMIP_TAG_VALIDATION_PROFILE,
                "B\0\u00eb"), SB_KMIP_TAG_PROFILE_INFORMATION, "B\0\u00ec"), SB_KMIP_TAG_PROFILE_NAME, "B\0\u00ed"),
                SB_KMIP_TAG_SERVER_URI, "B\0\u00ee"), SB_KMIP_TAG_SERVER_PORT, "B\0\u00ef"),
                SB_KMIP_TAG_STREAMING_CAPABILITY, "B\0\u00f0"), SB_KMIP_TAG_ASYNCHRONOUS_CAPABILITY, "B\0\u00f1"),
                SB_KMIP_TAG_ATTESTATION_CAPABILITY, "B\0\u00f2"), SB_KMIP_TAG_UNWRAP_MODE, "B\0\u00f3"),
                SB_KMIP_TAG_DESTROY_ACTION, "B\0\u00f4"), SB_KMIP_TAG_SHREDDING_ALGORITHM, "B\0\u00f5"),
                SB_KMIP_TAG_RNG_MODE, "B\0\u00f6"), SB_KMIP_TAG_CLIENT_REGISTRATION_METHOD, "B\0\u00f7")
                .fpcDeepCopy(SB_KMIP_TAG_CAPABILITY_INFORMATION);
    }

	// Returns true if the character occurs in the array; a null or empty array yields false.
	public static final boolean charPresentInArray(
                SBKMIPEncodingCommonNestedVars nestedVars, char c, char[] array) 
	{
		boolean result = false;
		
			// Using -1 for a null array makes the do-while below skip a null array without a
			// separate branch.
			final int last = ((array != null ? (array.length) : 0) - 1);
			int i = -1;
			if(last >= 0)
			{
				do
				{
					i++;
					// The scan stops at the first match, so duplicates in the array do not change
					// the result.
					if (array[i] == c)
					{
						result = true;
						break;
					}
				}
				while(last > i);
			}
		
		return result;
	}

	/**
	 * When camel-casing is off, s is returned unchanged, including null.
	 */
	public static final String camelCaseIfNeed(String s, boolean useCamelCase) 
	{
		String result = "";
		if (useCamelCase)
		{
			result = camelCase(s);
		}
		else
		{
			result = s;
		}
		return result;
	}

	public static final int cryptographicUsageMaskValue(String s) 
	{
		int result = 0;
		// Each test compares against the camelCase form of the name, so the input must use that
		// form whatever the caller's casing setting. Each name maps to one bit, from 1 (bit 0) for
		// Sign to 524288 (bit 19) for Translate Unwrap. For example, "Encrypt" gives 4 = 1 << 2.
		if (SBStrUtils.stringEquals(s, camelCase("Sign")))
		{
			result = 1;
		}
		else if (SBStrUtils.stringEquals(s, camelCase("Verify")))
		{
			result = 2;
		}
		else if (SBStrUtils.stringEquals(s, camelCase("Encrypt")))
		{
			result = 4;
		}
		else if (SBStrUtils.stringEquals(s, camelCase("Decrypt")))
		{
			result = 8;
		}
		else if (SBStrUtils.stringEquals(s, camelCase("Wrap Key")))
		{
			result = 16;
		}
		else if (SBStrUtils.stringEquals(s, camelCase("Unwrap Key")))
		{
			result = 32;
		}
		else if (SBStrUtils.stringEquals(s, camelCase("Export")))
		{
			result = 64;
		}
		else if (SBStrUtils.stringEquals(s, camelCase("MAC Generate")))
		{
			result = 128;
		}
		else if (SBStrUtils.stringEquals(s, camelCase("MAC Verify")))
		{
			result = 256;
		}
		else if (SBStrUtils.stringEquals(s, camelCase("Derive Key")))
		{
			result = 512;
		}
		else if (SBStrUtils.stringEquals(s, camelCase("Content Commitment (Non Repudiation)")))
		{
			result = 1024;
		}
		else if (SBStrUtils.stringEquals(s, camelCase("Key Agreement")))
		{
			result = 2048;
		}
		else if (SBStrUtils.stringEquals(s, camelCase("Certificate Sign")))
		{
			result = 4096;
		}
		else if (SBStrUtils.stringEquals(s, camelCase("CRL Sign")))
		{
			result = 8192;
		}
		else if (SBStrUtils.stringEquals(s, camelCase("Generate Cryptogram")))
		{
			result = 16384;
		}
		else if (SBStrUtils.stringEquals(s, camelCase("Validate Cryptogram")))
		{
			result = 32768;
		}
		else if (SBStrUtils.stringEquals(s, camelCase("Translate Encrypt")))
		{
			result = 65536;
		}
		else if (SBStrUtils.stringEquals(s, camelCase("Translate Decrypt")))
		{
			result = 131072;
		}
		else if (SBStrUtils.stringEquals(s, camelCase("Translate Wrap")))
		{
			result = 262144;
		}
		else if (SBStrUtils.stringEquals(s, camelCase("Translate Unwrap")))
		{
			result = 524288;
		}
		// A name that matches nothing, including null, yields 0. Only one bit is returned per
		// call, so a caller combining usages must OR the results.
		return result;
	}

	private static final void finalizeImplicit() 
	{
	}

	/**
	 * Dumps the node's tag name, tag type and value, then its children depth-first. A parent is
	 * always written before its children, and children are written in index order.
	 */
	public static final void dumperKMIPNode(
		TSBDumperDetailLevel ddl, String file_name, String section_name, String unit_name, String function_name, String aux_info, TElKMIPNode node)
	{
		TElDumper dumper = SBDumper.Dumper;
		// Returns before any formatting when there is no dumper or its level ordinal is 0, so
		// nodes are not converted to strings for nothing.
		if(dumper == null || dumper.getLevel().fpcOrdinal() == 0)
			return;
		
		if(node == null)
		{
			SBDumper.Dumper.writeString(ddl, file_name, section_name, unit_name, function_name, aux_info, "Node: NULL");
			return;
		}
		
		SBDumper.Dumper.writeString(ddl, file_name, section_name, unit_name, function_name, aux_info, "Tag Name:");
		// A null tag name is written as a zero-length binary block rather than being skipped.
		SBDumper.Dumper.writeBinary(ddl, file_name, section_name, unit_name, function_name, aux_info, node.getTagName(), 0, node.getTagName() != null ? node.getTagName().length : 0);
		
		SBDumper.Dumper.writeString(ddl, file_name, section_name, unit_name, function_name, aux_info, "Tag Type: " + SBStrUtils.intToStr(node.getTagType()));
		
		// tag type 9 holds a date-time value
		if(node.getTagType() != 9)
			SBDumper.Dumper.writeString(ddl, file_name, section_name, unit_name, function_name, aux_info, "Value: " + node.getValueAsString());
		else
			SBDumper.Dumper.writeString(ddl, file_name, section_name, unit_name, function_name, aux_info, "Value: " + SBDateUtils.dateTimeToString(node.getValueAsDateTime()));
		
		int tagType = node.getTagType();
		// Tag types 2 and 5 also carry an enumeration tag name, which is dumped after the value.
		if(tagType == 2 || tagType == 5)
		{
			SBDumper.Dumper.writeString(ddl, file_name, section_name, unit_name, function_name, aux_info, "Enumeration Tag Name:");
			SBDumper.Dumper.writeBinary(ddl, file_name, section_name, unit_name, function_name, aux_info, node.getEnumTagName(), 0, node.getEnumTagName() != null ? node.getEnumTagName().length : 0);
		}
		
		if(node.getChildNodesCount() > 0)
		{
			SBDumper.Dumper.writeString(ddl, file_name, section_name, unit_name, function_name, aux_info, "ChildNodes:");
			int lastIndex = node.getChildNodesCount() - 1;
		int i = -1;
			// This check repeats the count test above, so the do-while body always runs at least
			// once here.
			if(lastIndex >= 0)
			{
				do
				{
					i++;
					// Recursion depth equals the depth of the node tree.
					dumperKMIPNode(ddl, file_name, section_name, unit_name, function_name, aux_info, node.getChildNode(i));
				}
				while(lastIndex > i);
			}
		}
	}

	public static final String getAttributeTagName(int attribute) 
	{
		String result = "";
		
		// Codes zero and below return the empty string at once. Every code from 1 to 43 has a
		// name, and any larger code also returns the empty string.
		if(attribute <= 0)
			return result;
		
		// Each test checks the previous difference against 1, so "minusK == 1" holds exactly when
		// attribute equals K + 1. For example, 19 gives minus18 == 1 and returns "Cryptographic
		// Usage Mask".
		int minus1 = attribute - 1;
		if(attribute == 1)
		{
			result = "Unique Identifier";
			
			return result;
		}
		
		int minus2 = attribute - 2;
		if(minus1 == 1)
		{
			result = "Name";
			
			return result;
		}
		
		int minus3 = attribute - 3;
		if(minus2 == 1)
		{
			result = "Object Type";
			
			return result;
		}
		
		int minus4 = attribute - 4;
		if(minus3 == 1)
		{
			result = "Cryptographic Algorithm";
			
			return result;
		}
		
		int minus5 = attribute - 5;
		if(minus4 == 1)
		{
			result = "Cryptographic Length";
			
			return result;
		}
		
		int minus6 = attribute - 6;
		if(minus5 == 1)
		{
			result = "Cryptographic Parameters";
			
			return result;
		}
		
		int minus7 = attribute - 7;
		if(minus6 == 1)
		{
			result = "Cryptographic Domain Parameters";
			
			return result;
		}
		
		int minus8 = attribute - 8;
		if(minus7 == 1)
		{
			result = "Certificate Type";
			
			return result;
		}
		
		int minus9 = attribute - 9;
		if(minus8 == 1)
		{
			result = "Certificate Length";
			
			return result;
		}
		
		int minus10 = attribute - 10;
		if(minus9 == 1)
		{
			result = "X.509 Certificate Identifier";
			
			return result;
		}
		
		int minus11 = attribute - 11;
		if(minus10 == 1)
		{
			result = "X.509 Certificate Subject";
			
			return result;
		}
		
		int minus12 = attribute - 12;
		if(minus11 == 1)
		{
			result = "X.509 Certificate Issuer";
			
			return result;
		}
		
		int minus13 = attribute - 13;
		if(minus12 == 1)
		{
			result = "Certificate Identifier";
			
			return result;
		}
		
		int minus14 = attribute - 14;
		if(minus13 == 1)
		{
			result = "Certificate Subject";
			
			return result;
		}
		
		int minus15 = attribute - 15;
		if(minus14 == 1)
		{
			result = "Certificate Issuer";
			
			return result;
		}
		
		int minus16 = attribute - 16;
		if(minus15 == 1)
		{
			result = "Digital Signature Algorithm";
			
			return result;
		}
		
		int minus17 = attribute - 17;
		if(minus16 == 1)
		{
			result = "Digest";
			
			return result;
		}
		
		int minus18 = attribute - 18;
		if(minus17 == 1)
		{
			result = "Operation Policy Name";
			
			return result;
		}
		
		int minus19 = attribute - 19;
		if(minus18 == 1)
		{
			result = "Cryptographic Usage Mask";
			
			return result;
		}
		
		int minus20 = attribute - 20;
		if(minus19 == 1)
		{
			result = "Lease Time";
			
			return result;
		}
		
		int minus21 = attribute - 21;
		if(minus20 == 1)
		{
			result = "Usage Limits";
			
			return result;
		}
		
		int minus22 = attribute - 22;
		if(minus21 == 1)
		{
			result = "State";
			
			return result;
		}
		
		int minus23 = attribute - 23;
		if(minus22 == 1)
		{
			result = "Initial Date";
			
			return result;
		}
		
		int minus24 = attribute - 24;
		if(minus23 == 1)
		{
			result = "Activation Date";
			
			return result;
		}
		
		int minus25 = attribute - 25;
		if(minus24 == 1)
		{
			result = "Process Start Date";
			
			return result;
		}
		
		int minus26 = attribute - 26;
		if(minus25 == 1)
		{
			result = "Protect Stop Date";
			
			return result;
		}
		
		int minus27 = attribute - 27;
		if(minus26 == 1)
		{
			result = "Deactivation Date";
			
			return result;
		}
		
		int minus28 = attribute - 28;
		if(minus27 == 1)
		{
			result = "Destroy Date";
			
			return result;
		}
		
		int minus29 = attribute - 29;
		if(minus28 == 1)
		{
			result = "Compromise Occurrence Date";
			
			return result;
		}
		
		int minus30 = attribute - 30;
		if(minus29 == 1)
		{
			result = "Compromise Date";
			
			return result;
		}
		
		int minus31 = attribute - 31;
		if(minus30 == 1)
		{
			result = "Revocation Reason";
			
			return result;
		}
		
		int minus32 = attribute - 32;
		if(minus31 == 1)
		{
			result = "Archive Date";
			
			return result;
		}
		
		int minus33 = attribute - 33;
		if(minus32 == 1)
		{
			result = "Object Group";
			
			return result;
		}
		
		int minus34 = attribute - 34;
		if(minus33 == 1)
		{
			result = "Fresh";
			
			return result;
		}
		
		int minus35 = attribute - 35;
		if(minus34 == 1)
		{
			result = "Link";
			
			return result;
		}
		
		int minus36 = attribute - 36;
		if(minus35 == 1)
		{
			result = "Application Specific Information";
			
			return result;
		}
		
		int minus37 = attribute - 37;
		if(minus36 == 1)
		{
			result = "Contact Information";
			
			return result;
		}
		
		int minus38 = attribute - 38;
		if(minus37 == 1)
		{
			result = "Last Change Date";
			
			return result;
		}
		
		int minus39 = attribute - 39;
		if(minus38 == 1)
		{
			result = "Alternative Name";
			
			return result;
		}
		
		int minus40 = attribute - 40;
		if(minus39 == 1)
		{
			result = "Key Value Present";
			
			return result;
		}
		
		int minus41 = attribute - 41;
		if(minus40 == 1)
		{
			result = "Key Value Location";
			
			return result;
		}
		
		int minus42 = attribute - 42;
		if(minus41 == 1)
		{
			result = "Original Creation Date";
			
			return result;
		}
		
		// The last named code: minus42 == 1 means attribute 43.
		if(minus42 == 1)
		{
			result = "Random Number Generator";
			
			return result;
		}

		return result;
	}
	// Link type enumeration values start at 0x0101
	public static final int SB_KMIP_LINK_TYPE_FALSE = 0x0101;
	
	/**
	 * Maps a tag identifier and a numeric enumeration value to display text. Most tables are
	 * 1-based, so value 0 or a negative value gives index -1 or lower. An unrecognised tag throws
	 * "Unknown Enumeration". A value outside its table throws "Unknown Enumeration Value". The
	 * failure is logged first when a dumper is active.
	 */
	public static final String getEnumAsText(byte[] enumName, int value) {
		String result;
		
		try {
			// The tag is matched by comparing byte content, checked in this order. If two tags
			// ever had equal content, the first branch listed wins.
			if(SBBufferUtils.compareContent(enumName, SB_KMIP_TAG_CREDENTIAL_TYPE)) {
				result = SBKMIPConstants.SB_KMIP_CREDENTIAL_TYPE_STRS[value - 1];
			} else if(SBBufferUtils.compareContent(enumName, SB_KMIP_TAG_KEY_COMPRESSION_TYPE)) {
				result = SBKMIPConstants.SB_KMIP_KEY_COMPRESSION_TYPE_STRS[value - 1];
			} else if(SBBufferUtils.compareContent(enumName, SB_KMIP_TAG_KEY_FORMAT_TYPE)) {
				result = SBKMIPConstants.SB_KMIP_KEY_FORMAT_TYPE_STRS[value - 1];
			} else if(SBBufferUtils.compareContent(enumName, SB_KMIP_TAG_WRAPPING_METHOD)) {
				result = SBKMIPConstants.SB_KMIP_WRAPPING_METHOD_STRS[value - 1];
			} else if(SBBufferUtils.compareContent(enumName, SB_KMIP_TAG_RECOMMENDED_CURVE)) {
				result = SBKMIPConstants.SB_KMIP_RECOMMENDED_CURVE_STRS[value - 1];
			} else if(SBBufferUtils.compareContent(enumName, SB_KMIP_TAG_CERTIFICATE_TYPE)) {
				result = SBKMIPConstants.SB_KMIP_CERTIFICATE_TYPE_STRS[value - 1];
			} else if(SBBufferUtils.compareContent(enumName, SB_KMIP_TAG_DIGITAL_SIGNATURE_ALGORITHM)) {
				result = SBKMIPConstants.SB_KMIP_DIGITAL_SIGNATURE_ALGORITHM_STRS[value - 1];
			} else if(SBBufferUtils.compareContent(enumName, SB_KMIP_TAG_SPLIT_KEY_METHOD)) {
				result = SBKMIPConstants.SB_KMIP_SPLIT_KEY_METHOD_STRS[value - 1];
			} else if(SBBufferUtils.compareContent(enumName, SB_KMIP_TAG_SECRET_DATA_TYPE)) {
				result = SBKMIPConstants.SB_KMIP_SECRET_DATA_TYPE_STRS[value - 1];
			} else if(SBBufferUtils.compareContent(enumName, SB_KMIP_TAG_NAME_TYPE)) {
				result = SBKMIPConstants.SB_KMIP_NAME_TYPE_STRS[value - 1];
			} else if(SBBufferUtils.compareContent(enumName, SB_KMIP_TAG_OBJECT_TYPE)) {
				result = SBKMIPConstants.SB_KMIP_OBJECT_TYPE_STRS[value - 1];
			} else if(SBBufferUtils.compareContent(enumName, SB_KMIP_TAG_CRYPTOGRAPHIC_ALGORITHM)) {
				result = SBKMIPConstants.SB_KMIP_CRYPTOGRAPHIC_ALGORITHM_STRS[value - 1];
			} else if(SBBufferUtils.compareContent(enumName, SB_KMIP_TAG_BLOCK_CIPHER_MODE)) {
				result = SBKMIPConstants.SB_KMIP_BLOCK_CIPHER_MODE_STRS[value - 1];
			} else if(SBBufferUtils.compareContent(enumName, SB_KMIP_TAG_PADDING_METHOD)) {
				result = SBKMIPConstants.SB_KMIP_PADDING_METHOD_STRS[value - 1];
			} else if(SBBufferUtils.compareContent(enumName, SB_KMIP_TAG_HASH_ALGORITHM)) {
				result = SBKMIPConstants.SB_KMIP_HASH_ALGORITHM_STRS[value - 1];
			} else if(SBBufferUtils.compareContent(enumName, SB_KMIP_TAG_KEY_ROLE_TYPE)) {
				result = SBKMIPConstants.SB_KMIP_KEY_ROLE_TYPE_STRS[value - 1];
			} else if(SBBufferUtils.compareContent(enumName, SB_KMIP_TAG_STATE)) {
				result = SBKMIPConstants.SB_KMIP_STATE_STRS[value - 1];
			} else if(SBBufferUtils.compareContent(enumName, SB_KMIP_TAG_REVOCATION_REASON_CODE)) {
				result = SBKMIPConstants.SB_KMIP_REVOCATION_REASON_CODE_STRS[value - 1];
			} else if(SBBufferUtils.compareContent(enumName, SB_KMIP_TAG_LINK_TYPE)) {
				// Link type values start at 0x0101, not 1, so the offset is subtracted. For
				// example, 0x0103 reads index 2, and any value below 0x0101 gives a negative index
				// and is reported as an unknown value.
				result = SBKMIPConstants.SB_KMIP_LINK_TYPE_STRS[value - SB_KMIP_LINK_TYPE_FALSE];
			} else if(SBBufferUtils.compareContent(enumName, SB_KMIP_TAG_DERIVATION_METHOD)) {
				result = SBKMIPConstants.SB_KMIP_DERIVATION_METHOD_STRS[value - 1];
			} else if(SBBufferUtils.compareContent(enumName, SB_KMIP_TAG_CERTIFICATE_REQUEST_TYPE)) {
				result = SBKMIPConstants.SB_KMIP_CERTIFICATE_REQUEST_TYPE_STRS[value - 1];
			} else if(SBBufferUtils.compareContent(enumName, SB_KMIP_TAG_VALIDITY_INDICATOR)) {
				result = SBKMIPConstants.SB_KMIP_VALIDITY_INDICATOR_STRS[value - 1];
			} else if(SBBufferUtils.compareContent(enumName, SB_KMIP_TAG_QUERY_FUNCTION)) {
				result = SBKMIPConstants.SB_KMIP_QUERY_FUNCTION_STRS[value - 1];
			} else if(SBBufferUtils.compareContent(enumName, SB_KMIP_TAG_CANCELLATION_RESULT)) {
				result = SBKMIPConstants.SB_KMIP_CANCELLATION_RESULT_STRS[value - 1];
			} else if(SBBufferUtils.compareContent(enumName, SB_KMIP_TAG_PUT_FUNCTION)) {
				result = SBKMIPConstants.SB_KMIP_PUT_FUNCTION_STRS[value - 1];
			} else if(SBBufferUtils.compareContent(enumName, SB_KMIP_TAG_OPERATION)) {
				result = SBKMIPConstants.SB_KMIP_OPERATION_STRS[value - 1];
			} else if(SBBufferUtils.compareContent(enumName, SB_KMIP_TAG_RESULT_STATUS)) {
				// Result status is the only zero-based table here, so value 0 reads index 0 and
				// nothing is subtracted.
				result = SBKMIPConstants.SB_KMIP_RESULT_STATUS_STRS[value];
			} else if(SBBufferUtils.compareContent(enumName, SB_KMIP_TAG_RESULT_REASON)) {
				// 0x100 is answered with fixed text instead of indexing the table. Every other
				// reason code is 1-based, so value 1 reads index 0.
				result = value != 0x100 ? SBKMIPConstants.SB_KMIP_RESULT_REASON_STRS[value - 1] : "General Failure";
			} else if(SBBufferUtils.compareContent(enumName, SB_KMIP_TAG_BATCH_ERROR_CONTINUATION_OPTION)) {
				result = SBKMIPConstants.SB_KMIP_BATCH_ERROR_CONTINUATION_OPTION_STRS[value - 1];
			} else if(SBBufferUtils.compareContent(enumName, SB_KMIP_TAG_USAGE_LIMITS_UNIT)) {
				result = SBKMIPConstants.SB_KMIP_USAGE_LIMITS_UNIT_STRS[value - 1];
			} else if(SBBufferUtils.compareContent(enumName, SB_KMIP_TAG_ENCODING_OPTION)) {
				result = SBKMIPConstants.SB_KMIP_ENCODING_OPTION_STRS[value - 1];
			} else if(SBBufferUtils.compareContent(enumName, SB_KMIP_TAG_OBJECT_GROUP_MEMBER)) {
				result = SBKMIPConstants.SB_KMIP_OBJECT_GROUP_MEMBER_STRS[value - 1];
			} else if(SBBufferUtils.compareContent(enumName, SB_KMIP_TAG_ALTERNATIVE_NAME_TYPE)) {
				result = SBKMIPConstants.SB_KMIP_ALTERNATIVE_NAME_TYPE_STRS[value - 1];
			} else if(SBBufferUtils.compareContent(enumName, SB_KMIP_TAG_KEY_VALUE_LOCATION_TYPE)) {
				result = SBKMIPConstants.SB_KMIP_KEY_VALUE_LOCATION_TYPE_STRS[value - 1];
			} else if(SBBufferUtils.compareContent(enumName, SB_KMIP_TAG_ATTESTATION_TYPE)) {
				result = SBKMIPConstants.SB_KMIP_ATTESTATION_TYPE_STRS[value - 1];
			} else if(SBBufferUtils.compareContent(enumName, SB_KMIP_TAG_RNG_ALGORITHM)) {
				result = SBKMIPConstants.SB_KMIP_RNG_ALGORITHM_STRS[value - 1];
			} else if(SBBufferUtils.compareContent(enumName, SB_KMIP_TAG_DRBG_ALGORITHM)) {
				result = SBKMIPConstants.SB_KMIP_DRBG_ALGORITHM_STRS[value - 1];
			} else if(SBBufferUtils.compareContent(enumName, SB_KMIP_TAG_FIPS186_VARIATION)) {
				result = SBKMIPConstants.SB_KMIP_FIPS186_VARIATION_STRS[value - 1];
			} else if(SBBufferUtils.compareContent(enumName, SB_KMIP_TAG_VALIDATION_AUTHORITY_TYPE)) {
				result = SBKMIPConstants.SB_KMIP_VALIDATION_AUTHORITY_TYPE_STRS[value - 1];
			} else if(SBBufferUtils.compareContent(enumName, SB_KMIP_TAG_VALIDATION_TYPE)) {
				result = SBKMIPConstants.SB_KMIP_VALIDATION_TYPE_STRS[value - 1];
			} else if(SBBufferUtils.compareContent(enumName, SB_KMIP_TAG_PROFILE_NAME)) {
				result = SBKMIPConstants.SB_KMIP_PROFILE_NAME_STRS[value - 1];
			} else if(SBBufferUtils.compareContent(enumName, SB_KMIP_TAG_UNWRAP_MODE)) {
				result = SBKMIPConstants.SB_KMIP_UNWRAP_MODE_STRS[value - 1];
			} else if(SBBufferUtils.compareContent(enumName, SB_KMIP_TAG_DESTROY_ACTION)) {
				result = SBKMIPConstants.SB_KMIP_DESTROY_ACTION_STRS[value - 1];
			} else if(SBBufferUtils.compareContent(enumName, SB_KMIP_TAG_SHREDDING_ALGORITHM)) {
				result = SBKMIPConstants.SB_KMIP_SHREDDING_ALGORITHM_STRS[value - 1];
			} else if(SBBufferUtils.compareContent(enumName, SB_KMIP_TAG_RNG_MODE)) {
				result = SBKMIPConstants.SB_KMIP_RNG_MODE_STRS[value - 1];
			} else if(SBBufferUtils.compareContent(enumName, SB_KMIP_TAG_CLIENT_REGISTRATION_METHOD)) {
				result = SBKMIPConstants.SB_KMIP_CLIENT_REGISTRATION_METHOD_STRS[value - 1];
			} else {
				throw new EElKMIPError("Unknown Enumeration");
			}
		} catch (Exception e) {
			// Logging runs only when a dumper is installed and its level is not the first ordinal.
			// It records the error text, the tag bytes and the value, then the matching exception
			// is still thrown.
			if((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlError, "", "KMIPCommon", "SBKMIPEncodingCommon", "", "GetEnumAsText", e.getMessage());
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlError, "", "KMIPCommon", "SBKMIPEncodingCommon", "", "GetEnumAsText", "EnumName:");
				// A null tag is logged with length 0 rather than read.
				SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlError, "", "KMIPCommon", "SBKMIPEncodingCommon", "", "GetEnumAsText", enumName, 0, enumName != null ? enumName.length : 0);
				// The text is built through a one-element array that concat fills as its output
				// slot. The slot is set to an empty string first so it never holds null.
				String[] message = new String[1];
				ArrayHelper.initArray(message, 0);
				message[0] = "";
				ArrayHelper.concat("Value: ", SBStrUtils.intToStr(value), message);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlError, "", "KMIPCommon", "SBKMIPEncodingCommon", "", "GetEnumAsText", message[0]);
			}
			// The message text alone separates the two failures, so changing the text thrown for
			// an unknown tag turns that case into "Unknown Enumeration Value". Any other
			// exception, such as an index outside a table, is reported as a bad value, and the
			// original exception is not kept as the cause.
			if(!SBStrUtils.stringEquals(e.getMessage(), "Unknown Enumeration")) {
				throw new EElKMIPError("Unknown Enumeration Value");
			} else {
				throw new EElKMIPError("Unknown Enumeration");
			}
		}
		// Every result, the fixed "General Failure" text included, passes through camelCase, so
		// the returned text may differ from the table entry.
		return camelCase(result);
	}
    
    /**
     * Converts the text form of an enumeration value into its integer code for the enumeration
     * identified by the tag bytes in value. Text beginning with "0x" is decoded as a 4-byte
     * big-endian integer; positions here are 1-based, matching stringRemove(valueString, 1, 2).
     * Other text is parsed as a decimal number when parseInt is set, and is looked up by name when
     * parsing is off or fails. The hex path never checks the tag or acceptUnknown. A parsed
     * decimal number is returned as is, with no check against the tag, even for a tag that has no
     * name table. EElKMIPError is thrown for an unlisted tag, and for an unmatched name unless
     * acceptUnknown is set, in which case -1 is returned.
     */
    public static final int getEnumValue (byte[] value, String valueString, boolean parseInt, boolean acceptUnknown) {
        int result = 0;
        String remainigStr = "";
        byte[] binaryEnum = new byte[0];
        int i = 0;
        int len = 0;
        
        //try to get regular enum values
        if (SBStrUtils.stringIndexOf(valueString, "0x") != 1) {
            if (!parseInt) {
                // With parsing off, even decimal digits such as "3" are treated as a name.
                result = - 1;
            } else {
                // strToIntDef falls back to -1, so non-numeric text goes on to the name lookup. A
                // literal "-1" also parses to -1 and is then treated as a name, so it can never
                // come back as a number.
                result = SBStrUtils.strToIntDef(valueString, -1);
            }
            
            // -1 is the not-found marker shared by every branch below, and a loop leaves it
            // untouched when no name matches. Each loop bound must equal the length of its name
            // table. A larger bound reads past the array whenever the name is absent, and a
            // smaller one makes the trailing names unmatchable. The code is the table index plus
            // one, e.g. the third entry of SB_KMIP_CREDENTIAL_TYPE_STRS gives 3.
            if (result == -1) {
                // try string representations; most enumerations are numbered from 1
                if (SBBufferUtils.compareContent(value, SB_KMIP_TAG_CREDENTIAL_TYPE)) {
                    for (i = 0; i < 3; i++) {
                        // The input is compared with the camelCase form of each table entry, not
                        // with the entry text itself, so names must be supplied in that form. The
                        // same holds for every lookup below.
                        if (SBStrUtils.stringEquals(valueString, camelCase(SBKMIPConstants.SB_KMIP_CREDENTIAL_TYPE_STRS[i]))) {
                            result = i + 1;
                            break;
                        }
                    }
                } else if (SBBufferUtils.compareContent(value, SB_KMIP_TAG_KEY_COMPRESSION_TYPE)) {
                    for (i = 0; i < 4; i++) {
                        if (SBStrUtils.stringEquals(valueString, camelCase(SBKMIPConstants.SB_KMIP_KEY_COMPRESSION_TYPE_STRS[i]))) {
                            result = i + 1;
                            break;
                        }
                    }
                } else if (SBBufferUtils.compareContent(value, SB_KMIP_TAG_KEY_FORMAT_TYPE)) {
                    for (i = 0; i < 21; i++) {
                        if (SBStrUtils.stringEquals(valueString, camelCase(SBKMIPConstants.SB_KMIP_KEY_FORMAT_TYPE_STRS[i]))) {
                            result = i + 1;
                            break;
                        }
                    }
                } else if (SBBufferUtils.compareContent(value, SB_KMIP_TAG_WRAPPING_METHOD)) {
                    for (i = 0; i < 5; i++) {
                        if (SBStrUtils.stringEquals(valueString, camelCase(SBKMIPConstants.SB_KMIP_WRAPPING_METHOD_STRS[i]))) {
                            result = i + 1;
                            break;
                        }
                    }

                } else if (SBBufferUtils.compareContent(value, SB_KMIP_TAG_RECOMMENDED_CURVE)) {
                    for (i = 0; i < 68; i++) {
                        if (SBStrUtils.stringEquals(valueString, camelCase(SBKMIPConstants.SB_KMIP_RECOMMENDED_CURVE_STRS[i]))) {
                            result = i + 1;
                            break;
                        }
                    }
                } else if (SBBufferUtils.compareContent(value, SB_KMIP_TAG_CERTIFICATE_TYPE)) {
                    for (i = 0; i < 2; i++) {
                        if (SBStrUtils.stringEquals(valueString, camelCase(SBKMIPConstants.SB_KMIP_CERTIFICATE_TYPE_STRS[i]))) {
                            result = i + 1;
                            break;
                        }
                    }
                } else if (SBBufferUtils.compareContent(value, SB_KMIP_TAG_DIGITAL_SIGNATURE_ALGORITHM)) {
                    for (i = 0; i < 16; i++) {
                        if (SBStrUtils.stringEquals(valueString, camelCase(SBKMIPConstants.SB_KMIP_DIGITAL_SIGNATURE_ALGORITHM_STRS[i]))) {
                            result = i + 1;
                            break;
                        }
                    }
                } else if (SBBufferUtils.compareContent(value, SB_KMIP_TAG_SPLIT_KEY_METHOD)) {
                    for (i = 0; i < 4; i++) {
                        if (SBStrUtils.stringEquals(valueString, camelCase(SBKMIPConstants.SB_KMIP_SPLIT_KEY_METHOD_STRS[i]))) {
                            result = i + 1;
                            break;
                        }
                    }
                } else if (SBBufferUtils.compareContent(value, SB_KMIP_TAG_SECRET_DATA_TYPE)) {
                    for (i = 0; i < 2; i++) {
                        if (SBStrUtils.stringEquals(valueString, camelCase(SBKMIPConstants.SB_KMIP_SECRET_DATA_TYPE_STRS[i]))) {
                            result = i + 1;
                            break;
                        }
                    }
                } else if (SBBufferUtils.compareContent(value, SB_KMIP_TAG_NAME_TYPE)) {
                    for (i = 0; i < 2; i++) {
                        if (SBStrUtils.stringEquals(valueString, camelCase(SBKMIPConstants.SB_KMIP_NAME_TYPE_STRS[i]))) {
                            result = i + 1;
                            break;
                        }
                    }
                } else if (SBBufferUtils.compareContent(value, SB_KMIP_TAG_OBJECT_TYPE)) {
                    for (i = 0; i < 9; i++) {
                        if (SBStrUtils.stringEquals(valueString, camelCase(SBKMIPConstants.SB_KMIP_OBJECT_TYPE_STRS[i]))) {
                            result = i + 1;
                            break;
                        }
                    }
                } else if (SBBufferUtils.compareContent(value, SB_KMIP_TAG_CRYPTOGRAPHIC_ALGORITHM)) {
                    for (i = 0; i < 27; i++) {
                        if (SBStrUtils.stringEquals(valueString, camelCase(SBKMIPConstants.SB_KMIP_CRYPTOGRAPHIC_ALGORITHM_STRS[i]))) {
                            result = i + 1;
                            break;
                        }
                    }
                } else if (SBBufferUtils.compareContent(value, SB_KMIP_TAG_BLOCK_CIPHER_MODE)) {
                    for (i = 0; i < 17; i++) {
                        if (SBStrUtils.stringEquals(valueString, camelCase(SBKMIPConstants.SB_KMIP_BLOCK_CIPHER_MODE_STRS[i]))) {
                            result = i + 1;
                            break;
                        }
                    }
                } else if (SBBufferUtils.compareContent(value, SB_KMIP_TAG_PADDING_METHOD)) {
                    for (i = 0; i < 10; i++) {
                        if (SBStrUtils.stringEquals(valueString, camelCase(SBKMIPConstants.SB_KMIP_PADDING_METHOD_STRS[i]))) {
                            result = i + 1;
                            break;
                        }
                    }
                } else if (SBBufferUtils.compareContent(value, SB_KMIP_TAG_HASH_ALGORITHM)) {
                    for (i = 0; i < 13; i++) {
                        if (SBStrUtils.stringEquals(valueString, camelCase(SBKMIPConstants.SB_KMIP_HASH_ALGORITHM_STRS[i]))) {
                            result = i + 1;
                            break;
                        }
                    }
                } else if (SBBufferUtils.compareContent(value, SB_KMIP_TAG_KEY_ROLE_TYPE)) {
                    for (i = 0; i < 21; i++) {
                        if (SBStrUtils.stringEquals(valueString, camelCase(SBKMIPConstants.SB_KMIP_KEY_ROLE_TYPE_STRS[i]))) {
                            result = i + 1;
                            break;
                        }
                    }
                } else if (SBBufferUtils.compareContent(value, SB_KMIP_TAG_STATE)) {
                    for (i = 0; i < 6; i++) {
                        if (SBStrUtils.stringEquals(valueString, camelCase(SBKMIPConstants.SB_KMIP_STATE_STRS[i]))) {
                            result = i + 1;
                            break;
                        }
                    }
                } else if (SBBufferUtils.compareContent(value, SB_KMIP_TAG_REVOCATION_REASON_CODE)) {
                    for (i = 0; i < 7; i++) {
                        if (SBStrUtils.stringEquals(valueString, camelCase(SBKMIPConstants.SB_KMIP_REVOCATION_REASON_CODE_STRS[i]))) {
                            result = i + 1;
                            break;
                        }
                    }
                } else if (SBBufferUtils.compareContent(value, SB_KMIP_TAG_LINK_TYPE)) {
                    // link types are numbered from 257
                    for (i = 256, len = 267; i < len; i++) {
                        // i runs from 256 to 266, so the table index i - 256 covers 11 entries and
                        // the code is i + 1. The first link name gives 257 and the last gives 267.
                        if (SBStrUtils.stringEquals(valueString, camelCase(SBKMIPConstants.SB_KMIP_LINK_TYPE_STRS[i - 256]))) {
                            result = i + 1;
                            break;
                        }
                    }
                } else if (SBBufferUtils.compareContent(value, SB_KMIP_TAG_DERIVATION_METHOD)) {
                    for (i = 0; i < 7; i++) {
                        if (SBStrUtils.stringEquals(valueString, camelCase(SBKMIPConstants.SB_KMIP_DERIVATION_METHOD_STRS[i]))) {
                            result = i + 1;
                            break;
                        }
                    }
                } else if (SBBufferUtils.compareContent(value, SB_KMIP_TAG_CERTIFICATE_REQUEST_TYPE)) {
                    for (i = 0; i < 4; i++) {
                        if (SBStrUtils.stringEquals(valueString, camelCase(SBKMIPConstants.SB_KMIP_CERTIFICATE_REQUEST_TYPE_STRS[i]))) {
                            result = i + 1;
                            break;
                        }
                    }
                } else if (SBBufferUtils.compareContent(value, SB_KMIP_TAG_VALIDITY_INDICATOR)) {
                    for (i = 0; i < 3; i++) {
                        if (SBStrUtils.stringEquals(valueString, camelCase(SBKMIPConstants.SB_KMIP_VALIDITY_INDICATOR_STRS[i]))) {
                            result = i + 1;
                            break;
                        }
                    }
                } else if (SBBufferUtils.compareContent(value, SB_KMIP_TAG_QUERY_FUNCTION)) {
                    for (i = 0; i < 12; i++) {
                        if (SBStrUtils.stringEquals(valueString, camelCase(SBKMIPConstants.SB_KMIP_QUERY_FUNCTION_STRS[i]))) {
                            result = i + 1;
                            break;
                        }
                    }
                } else if (SBBufferUtils.compareContent(value, SB_KMIP_TAG_CANCELLATION_RESULT)) {
                    for (i = 0; i < 5; i++) {
                        if (SBStrUtils.stringEquals(valueString, camelCase(SBKMIPConstants.SB_KMIP_CANCELLATION_RESULT_STRS[i]))) {
                            result = i + 1;
                            break;
                        }
                    }
                } else if (SBBufferUtils.compareContent(value, SB_KMIP_TAG_PUT_FUNCTION)) {
                    for (i = 0; i < 2; i++) {
                        if (SBStrUtils.stringEquals(valueString, camelCase(SBKMIPConstants.SB_KMIP_PUT_FUNCTION_STRS[i]))) {
                            result = i + 1;
                            break;
                        }
                    }
                } else if (SBBufferUtils.compareContent(value, SB_KMIP_TAG_OPERATION)) {
                    for (i = 0; i < 41; i++) {
                        if (SBStrUtils.stringEquals(valueString, camelCase(SBKMIPConstants.SB_KMIP_OPERATION_STRS[i]))) {
                            result = i + 1;
                            break;
                        }
                    }
                } else if (SBBufferUtils.compareContent(value, SB_KMIP_TAG_RESULT_STATUS)) {
                    // result status is numbered from 0
                    for (i = 0; i < 4; i++) {
                        if (SBStrUtils.stringEquals(valueString, camelCase(SBKMIPConstants.SB_KMIP_RESULT_STATUS_STRS[i]))) {
                            // There is no + 1 here, so the first result status name maps to 0.
                            // This is why -1 rather than 0 serves as the not-found marker.
                            result = i;
                            break;
                        }
                    }
                } else if (SBBufferUtils.compareContent(value, SB_KMIP_TAG_RESULT_REASON)) {
                    // "General Failure" is checked before the table and maps to 256, outside the 1
                    // to 21 range the table loop produces.
                    if (SBStrUtils.stringEquals(valueString, camelCase("General Failure"))) {
                        result = 256;
                    } else {
                        for (i = 0; i < 21; i++) {
                            if (SBStrUtils.stringEquals(valueString, camelCase(SBKMIPConstants.SB_KMIP_RESULT_REASON_STRS[i]))) {
                                result = i + 1;
                                break;
                            }
                        }
                    }
                } else if (SBBufferUtils.compareContent(value, SB_KMIP_TAG_BATCH_ERROR_CONTINUATION_OPTION)) {
                    for (i = 0; i < 3; i++) {
                        if (SBStrUtils.stringEquals(valueString, camelCase(SBKMIPConstants.SB_KMIP_BATCH_ERROR_CONTINUATION_OPTION_STRS[i]))) {
                            result = i + 1;
                            break;
                        }
                    }
                } else if (SBBufferUtils.compareContent(value, SB_KMIP_TAG_USAGE_LIMITS_UNIT)) {
                    for (i = 0; i < 2; i++) {
                        if (SBStrUtils.stringEquals(valueString, camelCase(SBKMIPConstants.SB_KMIP_USAGE_LIMITS_UNIT_STRS[i]))) {
                            result = i + 1;
                            break;
                        }
                    }
                } else if (SBBufferUtils.compareContent(value, SB_KMIP_TAG_ENCODING_OPTION)) {
                    for (i = 0; i < 2; i++) {
                        if (SBStrUtils.stringEquals(valueString, camelCase(SBKMIPConstants.SB_KMIP_ENCODING_OPTION_STRS[i]))) {
                            result = i + 1;
                            break;
                        }
                    }
                } else if (SBBufferUtils.compareContent(value, SB_KMIP_TAG_OBJECT_GROUP_MEMBER)) {
                    for (i = 0; i < 2; i++) {
                        if (SBStrUtils.stringEquals(valueString, camelCase(SBKMIPConstants.SB_KMIP_OBJECT_GROUP_MEMBER_STRS[i]))) {
                            result = i + 1;
                            break;
                        }
                    }
                } else if (SBBufferUtils.compareContent(value, SB_KMIP_TAG_ALTERNATIVE_NAME_TYPE)) {
                    for (i = 0; i < 7; i++) {
                        if (SBStrUtils.stringEquals(valueString, camelCase(SBKMIPConstants.SB_KMIP_ALTERNATIVE_NAME_TYPE_STRS[i]))) {
                            result = i + 1;
                            break;
                        }
                    }
                } else if (SBBufferUtils.compareContent(value, SB_KMIP_TAG_KEY_VALUE_LOCATION_TYPE)) {
                    for (i = 0; i < 2; i++) {
                        if (SBStrUtils.stringEquals(valueString, camelCase(SBKMIPConstants.SB_KMIP_KEY_VALUE_LOCATION_TYPE_STRS[i]))) {
                            result = i + 1;
                            break;
                        }
                    }
                } else if (SBBufferUtils.compareContent(value, SB_KMIP_TAG_ATTESTATION_TYPE)) {
                    for (i = 0; i < 3; i++) {
                        if (SBStrUtils.stringEquals(valueString, camelCase(SBKMIPConstants.SB_KMIP_ATTESTATION_TYPE_STRS[i]))) {
                            result = i + 1;
                            break;
                        }
                    }
                } else if (SBBufferUtils.compareContent(value, SB_KMIP_TAG_RNG_ALGORITHM)) {
                    for (i = 0; i < 6; i++) {
                        if (SBStrUtils.stringEquals(valueString, camelCase(SBKMIPConstants.SB_KMIP_RNG_ALGORITHM_STRS[i]))) {
                            result = i + 1;
                            break;
                        }
                    }
                } else if (SBBufferUtils.compareContent(value, SB_KMIP_TAG_DRBG_ALGORITHM)) {
                    for (i = 0; i < 5; i++) {
                        if (SBStrUtils.stringEquals(valueString, camelCase(SBKMIPConstants.SB_KMIP_DRBG_ALGORITHM_STRS[i]))) {
                            result = i + 1;
                            break;
                        }
                    }
                } else if (SBBufferUtils.compareContent(value, SB_KMIP_TAG_FIPS186_VARIATION)) {
                    for (i = 0; i < 7; i++) {
                        if (SBStrUtils.stringEquals(valueString, camelCase(SBKMIPConstants.SB_KMIP_FIPS186_VARIATION_STRS[i]))) {
                            result = i + 1;
                            break;
                        }
                    }
                } else if (SBBufferUtils.compareContent(value, SB_KMIP_TAG_VALIDATION_AUTHORITY_TYPE)) {
                    for (i = 0; i < 3; i++) {
                        if (SBStrUtils.stringEquals(valueString, camelCase(SBKMIPConstants.SB_KMIP_VALIDATION_AUTHORITY_TYPE_STRS[i]))) {
                            result = i + 1;
                            break;
                        }
                    }
                } else if (SBBufferUtils.compareContent(value, SB_KMIP_TAG_VALIDATION_TYPE)) {
                    for (i = 0; i < 5; i++) {
                        if (SBStrUtils.stringEquals(valueString, camelCase(SBKMIPConstants.SB_KMIP_VALIDATION_TYPE_STRS[i]))) {
                            result = i + 1;
                            break;
                        }
                    }
                } else if (SBBufferUtils.compareContent(value, SB_KMIP_TAG_PROFILE_NAME)) {
                    for (i = 0; i < 120; i++) {
                        if (SBStrUtils.stringEquals(valueString, camelCase(SBKMIPConstants.SB_KMIP_PROFILE_NAME_STRS[i]))) {
                            result = i + 1;
                            break;
                        }
                    }
                } else if (SBBufferUtils.compareContent(value, SB_KMIP_TAG_UNWRAP_MODE)) {
                    for (i = 0; i < 3; i++) {
                        if (SBStrUtils.stringEquals(valueString, camelCase(SBKMIPConstants.SB_KMIP_UNWRAP_MODE_STRS[i]))) {
                            result = i + 1;
                            break;
                        }
                    }
                } else if (SBBufferUtils.compareContent(value, SB_KMIP_TAG_DESTROY_ACTION)) {
                    for (i = 0; i < 7; i++) {
                        if (SBStrUtils.stringEquals(valueString, camelCase(SBKMIPConstants.SB_KMIP_DESTROY_ACTION_STRS[i]))) {
                            result = i + 1;
                            break;
                        }
                    }
                } else if (SBBufferUtils.compareContent(value, SB_KMIP_TAG_SHREDDING_ALGORITHM)) {
                    for (i = 0; i < 3; i++) {
                        if (SBStrUtils.stringEquals(valueString, camelCase(SBKMIPConstants.SB_KMIP_SHREDDING_ALGORITHM_STRS[i]))) {
                            result = i + 1;
                            break;
                        }
                    }
                } else if (SBBufferUtils.compareContent(value, SB_KMIP_TAG_RNG_MODE)) {
                    for (i = 0; i < 3; i++) {
                        if (SBStrUtils.stringEquals(valueString, camelCase(SBKMIPConstants.SB_KMIP_RNG_MODE_STRS[i]))) {
                            result = i + 1;
                            break;
                        }
                    }
                } else if (SBBufferUtils.compareContent(value, SB_KMIP_TAG_CLIENT_REGISTRATION_METHOD)) {
                    for (i = 0; i < 5; i++) {
                        if (SBStrUtils.stringEquals(valueString, camelCase(SBKMIPConstants.SB_KMIP_CLIENT_REGISTRATION_METHOD_STRS[i]))) {
                            result = i + 1;
                            break;
                        }
                    }
                } else {
                    // An unlisted tag throws even when acceptUnknown is set, because acceptUnknown
                    // only covers an unmatched name for a listed tag.
                    throw new EElKMIPError("Unknown Enumeration");
                }
            
                
                // Reached only when the text was not taken as a number. With acceptUnknown set,
                // the -1 marker is returned to the caller unchanged.
                if ((result == -1) && (!acceptUnknown)) {
                    throw new EElKMIPError("Unknown Enumeration Value");
                }
            }
        } else {
            // hex integer values must decode to exactly 4 bytes (big-endian)
            remainigStr = SBStrUtils.stringRemove(valueString, 1, 2);
                
            // This is a two-pass decode. The first stringToBinary call gets the empty binaryEnum
            // and is used only for the length it leaves in bc. The buffer is then sized to that
            // length and filled by the second call, which leaves the count of bytes written in bd.
            int[] bd = new int[1];
            int[] bc = {0};
            SBBufferUtils.stringToBinary(remainigStr, binaryEnum, bc);
            bd[0] = bc[0];
            binaryEnum = (byte[]) ArrayHelper.copyArray(binaryEnum, new byte[bd[0]], false, true);
            SBBufferUtils.stringToBinary(remainigStr, binaryEnum, bd);
            // Trims to the count left by the second call, so the length check sees the decoded
            // size rather than the allocated one.
            binaryEnum = (byte[]) ArrayHelper.copyArray(binaryEnum, new byte[bd[0]], false, true);
            // Any other decoded length, shorter or longer, is rejected rather than padded or
            // truncated.
            if (bd[0] != 4) {
                    throw new EElKMIPError("Invalid integer value");
            }
            
            // Byte 0 is the most significant, so bytes 00 00 01 01 give 257. The & 0xFF masks stop
            // Java's sign extension of bytes; without them a byte such as 0x80 would set every
            // higher bit of the result. A first byte of 0x80 or more yields a negative int, e.g.
            // 80 00 00 00 gives Integer.MIN_VALUE, and no range check follows.
            result = 
                  ((binaryEnum[1] & 0xFF) << 16) | ((binaryEnum[0] & 0xFF) << 24)
                  | ((binaryEnum[2] & 0xFF) << 8) | (binaryEnum[3] & 0xFF);
        }
        return result;
    }

	
	/**
	 * Renders a mask as names joined by separator, each followed by separator until the trailing
	 * one is cut. A value of zero or below returns "" without checking the tag, so a negative int
	 * keeps none of its lower bits. An unknown tag throws only when value is positive.
	 */
	public static final String getMaskAsText(byte[] tag, int value, String separator)
	{
		String result;
		result = "";
		boolean b;
		if (value > 0)
		{
			b = SBBufferUtils.compareContent(tag, SB_KMIP_TAG_CRYPTOGRAPHIC_USAGE_MASK);
			if (b)
			{
				// Output order is not bit order: Verify (0x2) comes before Sign (0x1) and Decrypt
				// (0x8) before Encrypt (0x4), then ascending bits. For example, 0x3 with ", "
				// yields the Verify name, ", ", then the Sign name.
				if ((value & 0x0002) != 0)
				{
					// This first flag starts from "" rather than result, which is still "" at this
					// point. Moving another check above it would discard that earlier text.
					String[] target = new String[1];
					ArrayHelper.initializeStrings(target, 0);
					target[0] = "";
					String[] parts = new String[3];
					ArrayHelper.initializeStrings(parts, 0);
					parts[0] = "";
					parts[1] = camelCase("Verify");
					parts[2] = separator;
					ArrayHelper.concatMulti(target, parts);
					result = target[0];
				}
												
				if ((value & 0x0001) != 0)
				{
					String[] target = new String[1];
					ArrayHelper.initializeStrings(target, 0);
					target[0] = result;
					String[] parts = new String[3];
					ArrayHelper.initializeStrings(parts, 0);
					parts[0] = result;
					parts[1] = camelCase("Sign");
					parts[2] = separator;
					ArrayHelper.concatMulti(target, parts);
					result = target[0];
				}
												
				if ((value & 0x0008) != 0)
				{
					String[] target = new String[1];
					ArrayHelper.initializeStrings(target, 0);
					target[0] = result;
					String[] parts = new String[3];
					ArrayHelper.initializeStrings(parts, 0);
					parts[0] = result;
					parts[1] = camelCase("Decrypt");
					parts[2] = separator;
					ArrayHelper.concatMulti(target, parts);
					result = target[0];
				}
												
				if ((value & 0x0004) != 0)
				{
					String[] target = new String[1];
					ArrayHelper.initializeStrings(target, 0);
					target[0] = result;
					String[] parts = new String[3];
					ArrayHelper.initializeStrings(parts, 0);
					parts[0] = result;
					parts[1] = camelCase("Encrypt");
					parts[2] = separator;
					ArrayHelper.concatMulti(target, parts);
					result = target[0];
				}
												
				if ((value & 0x0010) != 0)
				{
					String[] target = new String[1];
					ArrayHelper.initializeStrings(target, 0);
					target[0] = result;
					String[] parts = new String[3];
					ArrayHelper.initializeStrings(parts, 0);
					parts[0] = result;
					parts[1] = camelCase("Wrap Key");
					parts[2] = separator;
					ArrayHelper.concatMulti(target, parts);
					result = target[0];
				}
												
				if ((value & 0x0020) != 0)
				{
					String[] target = new String[1];
					ArrayHelper.initializeStrings(target, 0);
					target[0] = result;
					String[] parts = new String[3];
					ArrayHelper.initializeStrings(parts, 0);
					parts[0] = result;
					parts[1] = camelCase("Unwrap Key");
					parts[2] = separator;
					ArrayHelper.concatMulti(target, parts);
					result = target[0];
				}
												
				if ((value & 0x0040) != 0)
				{
					String[] target = new String[1];
					ArrayHelper.initializeStrings(target, 0);
					target[0] = result;
					String[] parts = new String[3];
					ArrayHelper.initializeStrings(parts, 0);
					parts[0] = result;
					parts[1] = camelCase("Export");
					parts[2] = separator;
					ArrayHelper.concatMulti(target, parts);
					result = target[0];
				}
												
				if ((value & 0x0080) != 0)
				{
					String[] target = new String[1];
					ArrayHelper.initializeStrings(target, 0);
					target[0] = result;
					String[] parts = new String[3];
					ArrayHelper.initializeStrings(parts, 0);
					parts[0] = result;
					parts[1] = camelCase("MAC Generate");
					parts[2] = separator;
					ArrayHelper.concatMulti(target, parts);
					result = target[0];
				}
												
				if ((value & 0x0100) != 0)
				{
					String[] target = new String[1];
					ArrayHelper.initializeStrings(target, 0);
					target[0] = result;
					String[] parts = new String[3];
					ArrayHelper.initializeStrings(parts, 0);
					parts[0] = result;
					parts[1] = camelCase("MAC Verify");
					parts[2] = separator;
					ArrayHelper.concatMulti(target, parts);
					result = target[0];
				}
												
				if ((value & 0x0200) != 0)
				{
					String[] target = new String[1];
					ArrayHelper.initializeStrings(target, 0);
					target[0] = result;
					String[] parts = new String[3];
					ArrayHelper.initializeStrings(parts, 0);
					parts[0] = result;
					parts[1] = camelCase("Derive Key");
					parts[2] = separator;
					ArrayHelper.concatMulti(target, parts);
					result = target[0];
				}
												
				if ((value & 0x0400) != 0)
				{
					String[] target = new String[1];
					ArrayHelper.initializeStrings(target, 0);
					target[0] = result;
					String[] parts = new String[3];
					ArrayHelper.initializeStrings(parts, 0);
					parts[0] = result;
					parts[1] = camelCase("Content Commitment (Non Repudiation)");
					parts[2] = separator;
					ArrayHelper.concatMulti(target, parts);
					result = target[0];
				}
												
				if ((value & 0x0800) != 0)
				{
					String[] target = new String[1];
					ArrayHelper.initializeStrings(target, 0);
					target[0] = result;
					String[] parts = new String[3];
					ArrayHelper.initializeStrings(parts, 0);
					parts[0] = result;
					parts[1] = camelCase("Key Agreement");
					parts[2] = separator;
					ArrayHelper.concatMulti(target, parts);
					result = target[0];
				}
												
				if ((value & 0x1000) != 0)
				{
					String[] target = new String[1];
					ArrayHelper.initializeStrings(target, 0);
					target[0] = result;
					String[] parts = new String[3];
					ArrayHelper.initializeStrings(parts, 0);
					parts[0] = result;
					parts[1] = camelCase("Certificate Sign");
					parts[2] = separator;
					ArrayHelper.concatMulti(target, parts);
					result = target[0];
				}
												
				if ((value & 0x2000) != 0)
				{
					String[] target = new String[1];
					ArrayHelper.initializeStrings(target, 0);
					target[0] = result;
					String[] parts = new String[3];
					ArrayHelper.initializeStrings(parts, 0);
					parts[0] = result;
					parts[1] = camelCase("CRL Sign");
					parts[2] = separator;
					ArrayHelper.concatMulti(target, parts);
					result = target[0];
				}
												
				if ((value & 0x4000) != 0)
				{
					String[] target = new String[1];
					ArrayHelper.initializeStrings(target, 0);
					target[0] = result;
					String[] parts = new String[3];
					ArrayHelper.initializeStrings(parts, 0);
					parts[0] = result;
					parts[1] = camelCase("Generate Cryptogram");
					parts[2] = separator;
					ArrayHelper.concatMulti(target, parts);
					result = target[0];
				}
												
				if ((value & 0x8000) != 0)
				{
					String[] target = new String[1];
					ArrayHelper.initializeStrings(target, 0);
					target[0] = result;
					String[] parts = new String[3];
					ArrayHelper.initializeStrings(parts, 0);
					parts[0] = result;
					parts[1] = camelCase("Validate Cryptogram");
					parts[2] = separator;
					ArrayHelper.concatMulti(target, parts);
					result = target[0];
				}
												
				if ((value & 0x10000) != 0)
				{
					String[] target = new String[1];
					ArrayHelper.initializeStrings(target, 0);
					target[0] = result;
					String[] parts = new String[3];
					ArrayHelper.initializeStrings(parts, 0);
					parts[0] = result;
					parts[1] = camelCase("Translate Encrypt");
					parts[2] = separator;
					ArrayHelper.concatMulti(target, parts);
					result = target[0];
				}
												
				if ((value & 0x20000) != 0)
				{
					String[] target = new String[1];
					ArrayHelper.initializeStrings(target, 0);
					target[0] = result;
					String[] parts = new String[3];
					ArrayHelper.initializeStrings(parts, 0);
					parts[0] = result;
					parts[1] = camelCase("Translate Decrypt");
					parts[2] = separator;
					ArrayHelper.concatMulti(target, parts);
					result = target[0];
				}
												
				if ((value & 0x40000) != 0)
				{
					String[] target = new String[1];
					ArrayHelper.initializeStrings(target, 0);
					target[0] = result;
					String[] parts = new String[3];
					ArrayHelper.initializeStrings(parts, 0);
					parts[0] = result;
					parts[1] = camelCase("Translate Wrap");
					parts[2] = separator;
					ArrayHelper.concatMulti(target, parts);
					result = target[0];
				}
												
				// 0x80000 is the highest bit checked. Higher bits are dropped silently, so text
				// from this method cannot carry them back through getMaskValue.
				if ((value & 0x80000) != 0)
				{
					String[] target = new String[1];
					ArrayHelper.initializeStrings(target, 0);
					target[0] = result;
					String[] parts = new String[3];
					ArrayHelper.initializeStrings(parts, 0);
					parts[0] = result;
					parts[1] = camelCase("Translate Unwrap");
					parts[2] = separator;
					ArrayHelper.concatMulti(target, parts);
					result = target[0];
				}
												
				// drop the trailing separator
				result = SBStrUtils.stringRemove(result, (result == null ? 0 : result.length()) - ((separator == null ? 0 : separator.length()) - 1));
			}
			else
			{
				b = SBBufferUtils.compareContent(tag, SB_KMIP_TAG_STORAGE_STATUS_MASK);
				if (b)
				{
					// Only bits 0x1 and 0x2 count for storage status. Any other bits add no text.
					if ((value & 0x0001) != 0)
					{
						String[] target = new String[1];
						ArrayHelper.initializeStrings(target, 0);
						target[0] = "";
						String[] parts = new String[3];
						ArrayHelper.initializeStrings(parts, 0);
						parts[0] = "";
						parts[1] = camelCase("On-line storage");
						parts[2] = separator;
						ArrayHelper.concatMulti(target, parts);
						result = target[0];
					}
					
					if ((value & 0x0002) != 0)
					{
						String[] target = new String[1];
						ArrayHelper.initializeStrings(target, 0);
						target[0] = result;
						String[] parts = new String[3];
						ArrayHelper.initializeStrings(parts, 0);
						parts[0] = result;
						parts[1] = camelCase("Archival storage");
						parts[2] = separator;
						ArrayHelper.concatMulti(target, parts);
						result = target[0];
					}
					
					// drop the trailing separator
					result = SBStrUtils.stringRemove(result, (result == null ? 0 : result.length()) - ((separator == null ? 0 : separator.length()) - 1));
				}
				else
				{
					throw new EElKMIPError("Unknown Enumeration");
				}
			}
			
		}
		
		return result;
	}

	
	/**
	 * Parses delimiter-separated names or hex literals and ORs them into one mask. Empty input, or
	 * input holding only delimiters, gives 0.
	 */
	public static final int getMaskValue(byte[] tag, String value, String delimiters)
	{
		int result;
		TElStringList list = null;
		TElStringTokenizer tokenizer = new TElStringTokenizer();
		byte[] arr = new byte[0];
		
		result = 0;
		
		try
		{
			// Empty tokens are skipped, so doubled or trailing delimiters such as "Sign,,Encrypt,"
			// are accepted.
			tokenizer.setReturnEmptyTokens(false);
			tokenizer.setDelimiters(delimiters);
			tokenizer.setSourceString(value);
			list = tokenizer.getAll();
			int cnt = list.getCount() - 1;
			int i;
			if (cnt >= 0)
			{
				i = -1;
				do {
					i++;
					value = list.getString(i);
					// Tokens beginning with the 0x prefix go to the hex branch. Every other token
					// goes to the name lookup for the tag.
					if (SBStrUtils.stringIndexOf(value, "0x") != 1)
					{
						int maskValue;
						// The tag is checked per named token only. With an unknown tag, input made
						// only of hex tokens does not throw.
						if (SBBufferUtils.compareContent(tag, SB_KMIP_TAG_CRYPTOGRAPHIC_USAGE_MASK))
						{
							maskValue = cryptographicUsageMaskValue(value);
						}
						else
						{
							if (SBBufferUtils.compareContent(tag, SB_KMIP_TAG_STORAGE_STATUS_MASK))
							{
								maskValue = storageStatusMaskValue(value);
							}
							else
							{
								throw new EElKMIPError("Unknown Enumeration");
							}
						}
						// Bits are ORed, so repeated names are harmless, and names and hex can
						// mix. For example, Sign plus 0x00000004 gives 0x5.
						result |= maskValue;
					}
					else
					{
						// hex literal: must decode to exactly four bytes, big-endian
						java.lang.String stmp = SBStrUtils.stringRemove(value, 1, 2);
						int[] szArr = new int[1];
						int[] szHex = {0};
						// The first pass decodes into the still-empty arr with a size of 0, which
						// fills in only the byte count needed.
						SBBufferUtils.stringToBinary(stmp, arr, szHex);
						int needed = szHex[0];
						szArr[0] = needed;
						// The second pass decodes into a buffer of that size. arr is reused across
						// tokens and resized each time.
						arr = (byte[])ArrayHelper.resizeArray(arr, new byte[needed], false, true);
						SBBufferUtils.stringToBinary(stmp, arr, szArr);
						int size = szArr[0];
						arr = (byte[])ArrayHelper.resizeArray(arr, new byte[size], false, true);
						// Exactly four bytes are required, so a short form like 0x0C throws
						// instead of being widened.
						if (size == 4)
						{
							// Bytes are combined big-endian, with arr[0] as the high byte. For
							// example, 0x0000000C gives 12 and 0x00010000 gives 65536.
							result |= ((int)(arr[1] & 0xFF) << 16) | ((int)(arr[0] & 0xFF) << 24) | ((int)(arr[2] & 0xFF) << 8) | ((int)(arr[3] & 0xFF));
						}
						else
						{
							throw new EElKMIPError("Invalid integer value");
						}
					}
					
				}
				 while (!(cnt <= i));
			}
		}
		finally
		{
			// Runs on every exit, including the throws for an unknown tag or a bad hex length, so
			// the tokenizer and list are always released.
			Object[] tokenizerRef = {tokenizer};
			SBUtils.freeAndNil(tokenizerRef);
			tokenizer = (TElStringTokenizer)tokenizerRef[0];
			Object[] listRef = {list};
			SBUtils.freeAndNil(listRef);
			list = (TElStringList)listRef[0];
		}
		return result;
	}

    /**
     * Puts every tag field through the same null-array assignment. Each field object is handed to
     * fpcDeepCopy instead of a new object being stored in the field. Within this method no field
     * is ever reassigned, so code that kept a reference to a tag still holds the same object
     * afterwards. Any use of a tag after this call works with whatever state fpcDeepCopy left in
     * that object.
     */
    public static final void internalFinalize()
    {
        // Each line touches only its own field, so the order of the lines carries no meaning and
        // they can be rearranged freely. A tag field added to the class needs a line of its own
        // here, since nothing else in this method reaches it.
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_KMIP_TAG_ACTIVATION_DATE);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_KMIP_TAG_APPLICATION_DATA);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_KMIP_TAG_APPLICATION_NAMESPACE);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_KMIP_TAG_APPLICATION_SPECIFIC_INFORMATION);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_KMIP_TAG_ARCHIVE_DATE);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_KMIP_TAG_ASYNCHRONOUS_CORRELATION_VALUE);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_KMIP_TAG_ASYNCHRONOUS_INDICATOR);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_KMIP_TAG_ATTRIBUTE);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_KMIP_TAG_ATTRIBUTE_INDEX);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_KMIP_TAG_ATTRIBUTE_NAME);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_KMIP_TAG_ATTRIBUTE_VALUE);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_KMIP_TAG_AUTHENTICATION);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_KMIP_TAG_BATCH_COUNT);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_KMIP_TAG_BATCH_ERROR_CONTINUATION_OPTION);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_KMIP_TAG_BATCH_ITEM);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_KMIP_TAG_BATCH_ORDER_OPTION);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_KMIP_TAG_BLOCK_CIPHER_MODE);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_KMIP_TAG_CANCELLATION_RESULT);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_KMIP_TAG_CERTIFICATE);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_KMIP_TAG_CERTIFICATE_IDENTIFIER);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_KMIP_TAG_CERTIFICATE_ISSUER);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_KMIP_TAG_CERTIFICATE_ISSUER_ALTERNATIVE_NAME);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_KMIP_TAG_CERTIFICATE_ISSUER_DISTINGUISHED_NAME);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_KMIP_TAG_CERTIFICATE_REQUEST);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_KMIP_TAG_CERTIFICATE_REQUEST_TYPE);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_KMIP_TAG_CERTIFICATE_SUBJECT);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_KMIP_TAG_CERTIFICATE_SUBJECT_ALTERNATIVE_NAME);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_KMIP_TAG_CERTIFICATE_SUBJECT_DISTINGUISHED_NAME);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_KMIP_TAG_CERTIFICATE_TYPE);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_KMIP_TAG_CERTIFICATE_VALUE);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_KMIP_TAG_COMMON_TEMPLATE_ATTRIBUTE);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_KMIP_TAG_COMPROMISE_DATE);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_KMIP_TAG_COMPROMISE_OCCURRENCE_DATE);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_KMIP_TAG_CONTACT_INFORMATION);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_KMIP_TAG_CREDENTIAL);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_KMIP_TAG_CREDENTIAL_TYPE);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_KMIP_TAG_CREDENTIAL_VALUE);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_KMIP_TAG_CRITICALITY_INDICATOR);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_KMIP_TAG_CRT_COEFFICIENT);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_KMIP_TAG_CRYPTOGRAPHIC_ALGORITHM);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_KMIP_TAG_CRYPTOGRAPHIC_DOMAIN_PARAMETERS);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_KMIP_TAG_CRYPTOGRAPHIC_LENGTH);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_KMIP_TAG_CRYPTOGRAPHIC_PARAMETERS);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_KMIP_TAG_CRYPTOGRAPHIC_USAGE_MASK);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_KMIP_TAG_CUSTOM_ATTRIBUTE);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_KMIP_TAG_D);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_KMIP_TAG_DEACTIVATION_DATE);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_KMIP_TAG_DERIVATION_DATA);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_KMIP_TAG_DERIVATION_METHOD);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_KMIP_TAG_DERIVATION_PARAMETERS);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_KMIP_TAG_DESTROY_DATE);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_KMIP_TAG_DIGEST);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_KMIP_TAG_DIGEST_VALUE);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_KMIP_TAG_ENCRYPTION_KEY_INFORMATION);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_KMIP_TAG_G);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_KMIP_TAG_HASH_ALGORITHM);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_KMIP_TAG_INITIAL_DATE);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_KMIP_TAG_INITIALIZATION_VECTOR);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_KMIP_TAG_ISSUER);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_KMIP_TAG_ITERATION_COUNT);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_KMIP_TAG_IVCOUNTERNONCE);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_KMIP_TAG_J);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_KMIP_TAG_KEY);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_KMIP_TAG_KEY_BLOCK);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_KMIP_TAG_KEY_COMPRESSION_TYPE);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_KMIP_TAG_KEY_FORMAT_TYPE);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_KMIP_TAG_KEY_MATERIAL);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_KMIP_TAG_KEY_PART_IDENTIFIER);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_KMIP_TAG_KEY_VALUE);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_KMIP_TAG_KEY_WRAPPING_DATA);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_KMIP_TAG_KEY_WRAPPING_SPECIFICATION);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_KMIP_TAG_LAST_CHANGE_DATE);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_KMIP_TAG_LEASE_TIME);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_KMIP_TAG_LINK);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_KMIP_TAG_LINK_TYPE);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_KMIP_TAG_LINKED_OBJECT_IDENTIFIER);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_KMIP_TAG_MACSIGNATURE);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_KMIP_TAG_MACSIGNATURE_KEY_INFORMATION);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_KMIP_TAG_MAXIMUM_ITEMS);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_KMIP_TAG_MAXIMUM_RESPONSE_SIZE);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_KMIP_TAG_MESSAGE_EXTENSION);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_KMIP_TAG_MODULUS);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_KMIP_TAG_NAME);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_KMIP_TAG_NAME_TYPE);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_KMIP_TAG_NAME_VALUE);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_KMIP_TAG_OBJECT_GROUP);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_KMIP_TAG_OBJECT_TYPE);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_KMIP_TAG_OFFSET);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_KMIP_TAG_OPAQUE_DATA_TYPE);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_KMIP_TAG_OPAQUE_DATA_VALUE);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_KMIP_TAG_OPAQUE_OBJECT);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_KMIP_TAG_OPERATION);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_KMIP_TAG_OPERATION_POLICY_NAME);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_KMIP_TAG_P);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_KMIP_TAG_PADDING_METHOD);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_KMIP_TAG_PRIME_EXPONENT_P);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_KMIP_TAG_PRIME_EXPONENT_Q);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_KMIP_TAG_PRIME_FIELD_SIZE);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_KMIP_TAG_PRIVATE_EXPONENT);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_KMIP_TAG_PRIVATE_KEY);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_KMIP_TAG_PRIVATE_KEY_TEMPLATE_ATTRIBUTE);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_KMIP_TAG_PRIVATE_KEY_UNIQUE_IDENTIFIER);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_KMIP_TAG_PROCESS_START_DATE);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_KMIP_TAG_PROTECT_STOP_DATE);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_KMIP_TAG_PROTOCOL_VERSION);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_KMIP_TAG_PROTOCOL_VERSION_MAJOR);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_KMIP_TAG_PROTOCOL_VERSION_MINOR);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_KMIP_TAG_PUBLIC_EXPONENT);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_KMIP_TAG_PUBLIC_KEY);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_KMIP_TAG_PUBLIC_KEY_TEMPLATE_ATTRIBUTE);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_KMIP_TAG_PUBLIC_KEY_UNIQUE_IDENTIFIER);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_KMIP_TAG_PUT_FUNCTION);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_KMIP_TAG_Q);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_KMIP_TAG_Q_STRING);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_KMIP_TAG_QLENGTH);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_KMIP_TAG_QUERY_FUNCTION);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_KMIP_TAG_RECOMMENDED_CURVE);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_KMIP_TAG_REPLACED_UNIQUE_IDENTIFIER);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_KMIP_TAG_REQUEST_HEADER);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_KMIP_TAG_REQUEST_MESSAGE);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_KMIP_TAG_REQUEST_PAYLOAD);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_KMIP_TAG_RESPONSE_HEADER);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_KMIP_TAG_RESPONSE_MESSAGE);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_KMIP_TAG_RESPONSE_PAYLOAD);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_KMIP_TAG_RESULT_MESSAGE);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_KMIP_TAG_RESULT_REASON);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_KMIP_TAG_RESULT_STATUS);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_KMIP_TAG_REVOCATION_MESSAGE);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_KMIP_TAG_REVOCATION_REASON);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_KMIP_TAG_REVOCATION_REASON_CODE);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_KMIP_TAG_KEY_ROLE_TYPE);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_KMIP_TAG_SALT);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_KMIP_TAG_SECRET_DATA);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_KMIP_TAG_SECRET_DATA_TYPE);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_KMIP_TAG_SERIAL_NUMBER);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_KMIP_TAG_SERVER_INFORMATION);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_KMIP_TAG_SPLIT_KEY);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_KMIP_TAG_SPLIT_KEY_METHOD);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_KMIP_TAG_SPLIT_KEY_PARTS);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_KMIP_TAG_SPLIT_KEY_THRESHOLD);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_KMIP_TAG_STATE);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_KMIP_TAG_STORAGE_STATUS_MASK);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_KMIP_TAG_SYMMETRIC_KEY);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_KMIP_TAG_TEMPLATE);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_KMIP_TAG_TEMPLATE_ATTRIBUTE);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_KMIP_TAG_TIME_STAMP);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_KMIP_TAG_UNIQUE_BATCH_ITEM_ID);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_KMIP_TAG_UNIQUE_IDENTIFIER);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_KMIP_TAG_USAGE_LIMITS);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_KMIP_TAG_USAGE_LIMITS_COUNT);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_KMIP_TAG_USAGE_LIMITS_TOTAL);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_KMIP_TAG_USAGE_LIMITS_UNIT);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_KMIP_TAG_USERNAME);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_KMIP_TAG_VALIDITY_DATE);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_KMIP_TAG_VALIDITY_INDICATOR);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_KMIP_TAG_VENDOR_EXTENSION);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_KMIP_TAG_VENDOR_IDENTIFICATION);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_KMIP_TAG_WRAPPING_METHOD);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_KMIP_TAG_X);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_KMIP_TAG_Y);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_KMIP_TAG_PASSWORD);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_KMIP_TAG_DEVICE_IDENTIFIER);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_KMIP_TAG_ENCODING_OPTION);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_KMIP_TAG_EXTENSION_INFORMATION);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_KMIP_TAG_EXTENSION_NAME);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_KMIP_TAG_EXTENSION_TAG);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_KMIP_TAG_EXTENSION_TYPE);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_KMIP_TAG_FRESH);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_KMIP_TAG_MACHINE_IDENTIFIER);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_KMIP_TAG_MEDIA_IDENTIFIER);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_KMIP_TAG_NETWORK_IDENTIFIER);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_KMIP_TAG_OBJECT_GROUP_MEMBER);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_KMIP_TAG_CERTIFICATE_LENGTH);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_KMIP_TAG_DIGITAL_SIGNATURE_ALGORITHM);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_KMIP_TAG_CERTIFICATE_SERIAL_NUMBER);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_KMIP_TAG_DEVICE_SERIAL_NUMBER);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_KMIP_TAG_ISSUER_ALTERNATIVE_NAME);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_KMIP_TAG_ISSUER_DISTINGUISHED_NAME);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_KMIP_TAG_SUBJECT_ALTERNATIVE_NAME);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_KMIP_TAG_SUBJECT_DISTINGUISHED_NAME);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_KMIP_TAG_X509_CERTIFICATE_IDENTIFIER);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_KMIP_TAG_X509_CERTIFICATE_ISSUER);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_KMIP_TAG_X509_CERTIFICATE_SUBJECT);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_KMIP_TAG_KEY_VALUE_LOCATION);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_KMIP_TAG_KEY_VALUE_LOCATION_VALUE);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_KMIP_TAG_KEY_VALUE_LOCATION_TYPE);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_KMIP_TAG_KEY_VALUE_PRESENT);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_KMIP_TAG_ORIGINAL_CREATION_DATE);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_KMIP_TAG_PGP_KEY);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_KMIP_TAG_PGP_KEY_VERSION);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_KMIP_TAG_ALTERNATIVE_NAME);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_KMIP_TAG_ALTERNATIVE_NAME_VALUE);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_KMIP_TAG_ALTERNATIVE_NAME_TYPE);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_KMIP_TAG_DATA);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_KMIP_TAG_SIGNATURE_DATA);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_KMIP_TAG_DATA_LENGTH);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_KMIP_TAG_RANDOM_IV);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_KMIP_TAG_MAC_DATA);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_KMIP_TAG_ATTESTATION_TYPE);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_KMIP_TAG_NONCE);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_KMIP_TAG_NONCE_ID);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_KMIP_TAG_NONCE_VALUE);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_KMIP_TAG_ATTESTATION_MEASUREMENT);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_KMIP_TAG_ATTESTATION_ASSERTION);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_KMIP_TAG_IV_LENGTH);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_KMIP_TAG_TAG_LENGTH);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_KMIP_TAG_FIXED_FIELD_LENGTH);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_KMIP_TAG_COUNTER_LENGTH);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_KMIP_TAG_INITIAL_COUNTER_VALUE);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_KMIP_TAG_INVOCATION_FIELD_LENGTH);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_KMIP_TAG_ATTESTATION_CAPABLE_INDICATOR);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_KMIP_TAG_OFFSET_ITEMS);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_KMIP_TAG_LOCATED_ITEMS);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_KMIP_TAG_CORRELATION_VALUE);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_KMIP_TAG_INIT_INDICATOR);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_KMIP_TAG_FINAL_INDICATOR);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_KMIP_TAG_RNG_PARAMETERS);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_KMIP_TAG_RNG_ALGORITHM);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_KMIP_TAG_DRBG_ALGORITHM);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_KMIP_TAG_FIPS186_VARIATION);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_KMIP_TAG_PREDICTION_RESISTANCE);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_KMIP_TAG_RANDOM_NUMBER_GENERATOR);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_KMIP_TAG_VALIDATION_INFORMATION);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_KMIP_TAG_VALIDATION_AUTHORITY_TYPE);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_KMIP_TAG_VALIDATION_AUTHORITY_COUNTRY);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_KMIP_TAG_VALIDATION_AUTHORITY_URI);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_KMIP_TAG_VALIDATION_VERSION_MAJOR);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_KMIP_TAG_VALIDATION_VERSION_MINOR);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_KMIP_TAG_VALIDATION_TYPE);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_KMIP_TAG_VALIDATION_LEVEL);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_KMIP_TAG_VALIDATION_CERTIFICATE_IDENTIFIER);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_KMIP_TAG_VALIDATION_CERTIFICATE_URI);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_KMIP_TAG_VALIDATION_VENDOR_URI);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_KMIP_TAG_VALIDATION_PROFILE);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_KMIP_TAG_PROFILE_INFORMATION);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_KMIP_TAG_PROFILE_NAME);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_KMIP_TAG_SERVER_URI);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_KMIP_TAG_SERVER_PORT);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_KMIP_TAG_STREAMING_CAPABILITY);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_KMIP_TAG_ASYNCHRONOUS_CAPABILITY);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_KMIP_TAG_ATTESTATION_CAPABILITY);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_KMIP_TAG_UNWRAP_MODE);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_KMIP_TAG_DESTROY_ACTION);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_KMIP_TAG_SHREDDING_ALGORITHM);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_KMIP_TAG_RNG_MODE);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_KMIP_TAG_CLIENT_REGISTRATION_METHOD);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_KMIP_TAG_CAPABILITY_INFORMATION);
    }

    // Maps a storage status name to its mask bit.
    public static final int storageStatusMaskValue( String value ) {
        // The starting 0 is never returned. Every branch below either sets a mask bit or throws.
        int result = 0;;
        // Input is compared with camelCase of the phrase, not with the phrase itself. A caller has
        // to pass the same form that camelCase yields. Any string that stringEquals does not match
        // to that form falls through to the exception.
        if ( SBStrUtils.stringEquals(value, camelCase("On-line storage")) )
            result = 0x00000001 ;
        else if ( SBStrUtils.stringEquals(value, camelCase("Archival storage")))
            result = 0x00000002;
        else
            throw new EElKMIPError("Unknown Storage Status Mask" );
        return result ;
    }

  /**
   * Returns the tag bytes for a tag name. Each candidate is written in spaced form, passed through
   * camelCaseIfNeed with the caller's flag, and compared with SBStrUtils.stringEquals. When
   * camelCase is set, the caller must pass the converted form rather than the spaced one. The
   * search is a linear scan over 247 names in two chains of 194 and 53. The last name of the
   * second chain is reached only after 246 failed comparisons, each with its own camelCaseIfNeed
   * call. A name in neither chain never produces a return value; it raises EElKMIPError.
   */
  public static final byte[] tagValueByName(String name, boolean camelCase) {
    // Starts as an empty array so that a name missing from the first chain reaches the fallback
    // check with a zero-length result rather than null.
    byte[] bytes = SBUtils.emptyArray();
    // The labeled block lets an unmatched name skip the assign_2 call with break lookup. That
    // leaves bytes as the empty array it started with, and that empty result, not a separate flag,
    // is what sends the lookup on to the second chain.
    lookup: {
      // tag is left unassigned on purpose. Every branch below either assigns it or leaves the
      // block with break lookup, so Java's definite-assignment check accepts the read at the
      // assign_2 call. A new branch that does neither will not compile.
      TByteArrayConst tag;
      // The first matching branch wins, so a name listed a second time further down, in either
      // chain, would never be reached and its tag would never be returned. The spaced strings are
      // the form callers depend on in both modes, so editing one changes what every caller must
      // pass for that tag.
      if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Activation Date", camelCase)))
        tag = SB_KMIP_TAG_ACTIVATION_DATE;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Application Data", camelCase)))
        tag = SB_KMIP_TAG_APPLICATION_DATA;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Application Namespace", camelCase)))
        tag = SB_KMIP_TAG_APPLICATION_NAMESPACE;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Application Specific Information", camelCase)))
        tag = SB_KMIP_TAG_APPLICATION_SPECIFIC_INFORMATION;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Archive Date", camelCase)))
        tag = SB_KMIP_TAG_ARCHIVE_DATE;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Asynchronous Correlation Value", camelCase)))
        tag = SB_KMIP_TAG_ASYNCHRONOUS_CORRELATION_VALUE;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Asynchronous Indicator", camelCase)))
        tag = SB_KMIP_TAG_ASYNCHRONOUS_INDICATOR;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Attribute", camelCase)))
        tag = SB_KMIP_TAG_ATTRIBUTE;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Attribute Index", camelCase)))
        tag = SB_KMIP_TAG_ATTRIBUTE_INDEX;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Attribute Name", camelCase)))
        tag = SB_KMIP_TAG_ATTRIBUTE_NAME;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Attribute Value", camelCase)))
        tag = SB_KMIP_TAG_ATTRIBUTE_VALUE;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Authentication", camelCase)))
        tag = SB_KMIP_TAG_AUTHENTICATION;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Batch Count", camelCase)))
        tag = SB_KMIP_TAG_BATCH_COUNT;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Batch Error Continuation Option", camelCase)))
        tag = SB_KMIP_TAG_BATCH_ERROR_CONTINUATION_OPTION;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Batch Item", camelCase)))
        tag = SB_KMIP_TAG_BATCH_ITEM;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Batch Order Option", camelCase)))
        tag = SB_KMIP_TAG_BATCH_ORDER_OPTION;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Block Cipher Mode", camelCase)))
        tag = SB_KMIP_TAG_BLOCK_CIPHER_MODE;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Cancellation Result", camelCase)))
        tag = SB_KMIP_TAG_CANCELLATION_RESULT;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Certificate", camelCase)))
        tag = SB_KMIP_TAG_CERTIFICATE;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Certificate Identifier", camelCase)))
        tag = SB_KMIP_TAG_CERTIFICATE_IDENTIFIER;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Certificate Issuer", camelCase)))
        tag = SB_KMIP_TAG_CERTIFICATE_ISSUER;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Certificate Issuer Alternative Name", camelCase)))
        tag = SB_KMIP_TAG_CERTIFICATE_ISSUER_ALTERNATIVE_NAME;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Certificate Issuer Distinguished Name", camelCase)))
        tag = SB_KMIP_TAG_CERTIFICATE_ISSUER_DISTINGUISHED_NAME;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Certificate Request", camelCase)))
        tag = SB_KMIP_TAG_CERTIFICATE_REQUEST;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Certificate Request Type", camelCase)))
        tag = SB_KMIP_TAG_CERTIFICATE_REQUEST_TYPE;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Certificate Subject", camelCase)))
        tag = SB_KMIP_TAG_CERTIFICATE_SUBJECT;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Certificate Subject Alternative Name", camelCase)))
        tag = SB_KMIP_TAG_CERTIFICATE_SUBJECT_ALTERNATIVE_NAME;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Certificate Subject Distinguished Name", camelCase)))
        tag = SB_KMIP_TAG_CERTIFICATE_SUBJECT_DISTINGUISHED_NAME;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Certificate Type", camelCase)))
        tag = SB_KMIP_TAG_CERTIFICATE_TYPE;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Certificate Value", camelCase)))
        tag = SB_KMIP_TAG_CERTIFICATE_VALUE;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Common Template Attribute", camelCase)))
        tag = SB_KMIP_TAG_COMMON_TEMPLATE_ATTRIBUTE;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Compromise Date", camelCase)))
        tag = SB_KMIP_TAG_COMPROMISE_DATE;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Compromise Occurrence Date", camelCase)))
        tag = SB_KMIP_TAG_COMPROMISE_OCCURRENCE_DATE;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Contact Information", camelCase)))
        tag = SB_KMIP_TAG_CONTACT_INFORMATION;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Credential", camelCase)))
        tag = SB_KMIP_TAG_CREDENTIAL;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Credential Type", camelCase)))
        tag = SB_KMIP_TAG_CREDENTIAL_TYPE;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Credential Value", camelCase)))
        tag = SB_KMIP_TAG_CREDENTIAL_VALUE;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Criticality Indicator", camelCase)))
        tag = SB_KMIP_TAG_CRITICALITY_INDICATOR;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("CRT Coefficient", camelCase)))
        tag = SB_KMIP_TAG_CRT_COEFFICIENT;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Cryptographic Algorithm", camelCase)))
        tag = SB_KMIP_TAG_CRYPTOGRAPHIC_ALGORITHM;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Cryptographic Domain Parameters", camelCase)))
        tag = SB_KMIP_TAG_CRYPTOGRAPHIC_DOMAIN_PARAMETERS;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Cryptographic Length", camelCase)))
        tag = SB_KMIP_TAG_CRYPTOGRAPHIC_LENGTH;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Cryptographic Parameters", camelCase)))
        tag = SB_KMIP_TAG_CRYPTOGRAPHIC_PARAMETERS;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Cryptographic Usage Mask", camelCase)))
        tag = SB_KMIP_TAG_CRYPTOGRAPHIC_USAGE_MASK;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Custom Attribute", camelCase)))
        tag = SB_KMIP_TAG_CUSTOM_ATTRIBUTE;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("D", camelCase)))
        tag = SB_KMIP_TAG_D;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Deactivation Date", camelCase)))
        tag = SB_KMIP_TAG_DEACTIVATION_DATE;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Derivation Data", camelCase)))
        tag = SB_KMIP_TAG_DERIVATION_DATA;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Derivation Method", camelCase)))
        tag = SB_KMIP_TAG_DERIVATION_METHOD;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Derivation Parameters", camelCase)))
        tag = SB_KMIP_TAG_DERIVATION_PARAMETERS;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Destroy Date", camelCase)))
        tag = SB_KMIP_TAG_DESTROY_DATE;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Digest", camelCase)))
        tag = SB_KMIP_TAG_DIGEST;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Digest Value", camelCase)))
        tag = SB_KMIP_TAG_DIGEST_VALUE;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Encryption Key Information", camelCase)))
        tag = SB_KMIP_TAG_ENCRYPTION_KEY_INFORMATION;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("G", camelCase)))
        tag = SB_KMIP_TAG_G;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Hashing Algorithm", camelCase)))
        tag = SB_KMIP_TAG_HASH_ALGORITHM;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Initial Date", camelCase)))
        tag = SB_KMIP_TAG_INITIAL_DATE;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Initialization Vector", camelCase)))
        tag = SB_KMIP_TAG_INITIALIZATION_VECTOR;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Issuer", camelCase)))
        tag = SB_KMIP_TAG_ISSUER;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Iteration Count", camelCase)))
        tag = SB_KMIP_TAG_ITERATION_COUNT;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("IV/Counter/Nonce", camelCase)))
        tag = SB_KMIP_TAG_IVCOUNTERNONCE;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("J", camelCase)))
        tag = SB_KMIP_TAG_J;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Key", camelCase)))
        tag = SB_KMIP_TAG_KEY;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Key Block", camelCase)))
        tag = SB_KMIP_TAG_KEY_BLOCK;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Key Compression Type", camelCase)))
        tag = SB_KMIP_TAG_KEY_COMPRESSION_TYPE;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Key Format Type", camelCase)))
        tag = SB_KMIP_TAG_KEY_FORMAT_TYPE;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Key Material", camelCase)))
        tag = SB_KMIP_TAG_KEY_MATERIAL;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Key Part Identifier", camelCase)))
        tag = SB_KMIP_TAG_KEY_PART_IDENTIFIER;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Key Value", camelCase)))
        tag = SB_KMIP_TAG_KEY_VALUE;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Key Wrapping Data", camelCase)))
        tag = SB_KMIP_TAG_KEY_WRAPPING_DATA;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Key Wrapping Specification", camelCase)))
        tag = SB_KMIP_TAG_KEY_WRAPPING_SPECIFICATION;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Last Change Date", camelCase)))
        tag = SB_KMIP_TAG_LAST_CHANGE_DATE;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Lease Time", camelCase)))
        tag = SB_KMIP_TAG_LEASE_TIME;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Link", camelCase)))
        tag = SB_KMIP_TAG_LINK;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Link Type", camelCase)))
        tag = SB_KMIP_TAG_LINK_TYPE;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Linked Object Identifier", camelCase)))
        tag = SB_KMIP_TAG_LINKED_OBJECT_IDENTIFIER;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("MAC/Signature", camelCase)))
        tag = SB_KMIP_TAG_MACSIGNATURE;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("MAC/Signature Key Information", camelCase)))
        tag = SB_KMIP_TAG_MACSIGNATURE_KEY_INFORMATION;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Maximum Items", camelCase)))
        tag = SB_KMIP_TAG_MAXIMUM_ITEMS;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Maximum Response Size", camelCase)))
        tag = SB_KMIP_TAG_MAXIMUM_RESPONSE_SIZE;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Message Extension", camelCase)))
        tag = SB_KMIP_TAG_MESSAGE_EXTENSION;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Modulus", camelCase)))
        tag = SB_KMIP_TAG_MODULUS;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Name", camelCase)))
        tag = SB_KMIP_TAG_NAME;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Name Type", camelCase)))
        tag = SB_KMIP_TAG_NAME_TYPE;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Name Value", camelCase)))
        tag = SB_KMIP_TAG_NAME_VALUE;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Object Group", camelCase)))
        tag = SB_KMIP_TAG_OBJECT_GROUP;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Object Type", camelCase)))
        tag = SB_KMIP_TAG_OBJECT_TYPE;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Offset", camelCase)))
        tag = SB_KMIP_TAG_OFFSET;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Opaque Data Type", camelCase)))
        tag = SB_KMIP_TAG_OPAQUE_DATA_TYPE;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Opaque Data Value", camelCase)))
        tag = SB_KMIP_TAG_OPAQUE_DATA_VALUE;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Opaque Object", camelCase)))
        tag = SB_KMIP_TAG_OPAQUE_OBJECT;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Operation", camelCase)))
        tag = SB_KMIP_TAG_OPERATION;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Operation Policy Name", camelCase)))
        tag = SB_KMIP_TAG_OPERATION_POLICY_NAME;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("P", camelCase)))
        tag = SB_KMIP_TAG_P;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Padding Method", camelCase)))
        tag = SB_KMIP_TAG_PADDING_METHOD;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Prime Exponent P", camelCase)))
        tag = SB_KMIP_TAG_PRIME_EXPONENT_P;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Prime Exponent Q", camelCase)))
        tag = SB_KMIP_TAG_PRIME_EXPONENT_Q;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Prime Field Size", camelCase)))
        tag = SB_KMIP_TAG_PRIME_FIELD_SIZE;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Private Exponent", camelCase)))
        tag = SB_KMIP_TAG_PRIVATE_EXPONENT;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Private Key", camelCase)))
        tag = SB_KMIP_TAG_PRIVATE_KEY;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Private Key Template Attribute", camelCase)))
        tag = SB_KMIP_TAG_PRIVATE_KEY_TEMPLATE_ATTRIBUTE;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Private Key Unique Identifier", camelCase)))
        tag = SB_KMIP_TAG_PRIVATE_KEY_UNIQUE_IDENTIFIER;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Process Start Date", camelCase)))
        tag = SB_KMIP_TAG_PROCESS_START_DATE;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Protect Stop Date", camelCase)))
        tag = SB_KMIP_TAG_PROTECT_STOP_DATE;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Protocol Version", camelCase)))
        tag = SB_KMIP_TAG_PROTOCOL_VERSION;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Protocol Version Major", camelCase)))
        tag = SB_KMIP_TAG_PROTOCOL_VERSION_MAJOR;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Protocol Version Minor", camelCase)))
        tag = SB_KMIP_TAG_PROTOCOL_VERSION_MINOR;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Public Exponent", camelCase)))
        tag = SB_KMIP_TAG_PUBLIC_EXPONENT;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Public Key", camelCase)))
        tag = SB_KMIP_TAG_PUBLIC_KEY;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Public Key Template Attribute", camelCase)))
        tag = SB_KMIP_TAG_PUBLIC_KEY_TEMPLATE_ATTRIBUTE;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Public Key Unique Identifier", camelCase)))
        tag = SB_KMIP_TAG_PUBLIC_KEY_UNIQUE_IDENTIFIER;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Put Function", camelCase)))
        tag = SB_KMIP_TAG_PUT_FUNCTION;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Q", camelCase)))
        tag = SB_KMIP_TAG_Q;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Q String", camelCase)))
        tag = SB_KMIP_TAG_Q_STRING;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Qlength", camelCase)))
        tag = SB_KMIP_TAG_QLENGTH;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Query Function", camelCase)))
        tag = SB_KMIP_TAG_QUERY_FUNCTION;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Recommended Curve", camelCase)))
        tag = SB_KMIP_TAG_RECOMMENDED_CURVE;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Replaced Unique Identifier", camelCase)))
        tag = SB_KMIP_TAG_REPLACED_UNIQUE_IDENTIFIER;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Request Header", camelCase)))
        tag = SB_KMIP_TAG_REQUEST_HEADER;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Request Message", camelCase)))
        tag = SB_KMIP_TAG_REQUEST_MESSAGE;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Request Payload", camelCase)))
        tag = SB_KMIP_TAG_REQUEST_PAYLOAD;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Response Header", camelCase)))
        tag = SB_KMIP_TAG_RESPONSE_HEADER;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Response Message", camelCase)))
        tag = SB_KMIP_TAG_RESPONSE_MESSAGE;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Response Payload", camelCase)))
        tag = SB_KMIP_TAG_RESPONSE_PAYLOAD;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Result Message", camelCase)))
        tag = SB_KMIP_TAG_RESULT_MESSAGE;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Result Reason", camelCase)))
        tag = SB_KMIP_TAG_RESULT_REASON;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Result Status", camelCase)))
        tag = SB_KMIP_TAG_RESULT_STATUS;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Revocation Message", camelCase)))
        tag = SB_KMIP_TAG_REVOCATION_MESSAGE;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Revocation Reason", camelCase)))
        tag = SB_KMIP_TAG_REVOCATION_REASON;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Revocation Reason Code", camelCase)))
        tag = SB_KMIP_TAG_REVOCATION_REASON_CODE;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Key Role Type", camelCase)))
        tag = SB_KMIP_TAG_KEY_ROLE_TYPE;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Salt", camelCase)))
        tag = SB_KMIP_TAG_SALT;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Secret Data", camelCase)))
        tag = SB_KMIP_TAG_SECRET_DATA;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Secret Data Type", camelCase)))
        tag = SB_KMIP_TAG_SECRET_DATA_TYPE;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Serial Number", camelCase)))
        tag = SB_KMIP_TAG_SERIAL_NUMBER;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Server Information", camelCase)))
        tag = SB_KMIP_TAG_SERVER_INFORMATION;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Split Key", camelCase)))
        tag = SB_KMIP_TAG_SPLIT_KEY;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Split Key Method", camelCase)))
        tag = SB_KMIP_TAG_SPLIT_KEY_METHOD;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Split Key Parts", camelCase)))
        tag = SB_KMIP_TAG_SPLIT_KEY_PARTS;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Split Key Threshold", camelCase)))
        tag = SB_KMIP_TAG_SPLIT_KEY_THRESHOLD;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("State", camelCase)))
        tag = SB_KMIP_TAG_STATE;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Storage Status Mask", camelCase)))
        tag = SB_KMIP_TAG_STORAGE_STATUS_MASK;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Symmetric Key", camelCase)))
        tag = SB_KMIP_TAG_SYMMETRIC_KEY;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Template", camelCase)))
        tag = SB_KMIP_TAG_TEMPLATE;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Template Attribute", camelCase)))
        tag = SB_KMIP_TAG_TEMPLATE_ATTRIBUTE;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Time Stamp", camelCase)))
        tag = SB_KMIP_TAG_TIME_STAMP;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Unique Batch Item ID", camelCase)))
        tag = SB_KMIP_TAG_UNIQUE_BATCH_ITEM_ID;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Unique Identifier", camelCase)))
        tag = SB_KMIP_TAG_UNIQUE_IDENTIFIER;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Usage Limits", camelCase)))
        tag = SB_KMIP_TAG_USAGE_LIMITS;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Usage Limits Count", camelCase)))
        tag = SB_KMIP_TAG_USAGE_LIMITS_COUNT;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Usage Limits Total", camelCase)))
        tag = SB_KMIP_TAG_USAGE_LIMITS_TOTAL;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Usage Limits Unit", camelCase)))
        tag = SB_KMIP_TAG_USAGE_LIMITS_UNIT;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Username", camelCase)))
        tag = SB_KMIP_TAG_USERNAME;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Validity Date", camelCase)))
        tag = SB_KMIP_TAG_VALIDITY_DATE;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Validity Indicator", camelCase)))
        tag = SB_KMIP_TAG_VALIDITY_INDICATOR;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Vendor Extension", camelCase)))
        tag = SB_KMIP_TAG_VENDOR_EXTENSION;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Vendor Identification", camelCase)))
        tag = SB_KMIP_TAG_VENDOR_IDENTIFICATION;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Wrapping Method", camelCase)))
        tag = SB_KMIP_TAG_WRAPPING_METHOD;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("X", camelCase)))
        tag = SB_KMIP_TAG_X;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Y", camelCase)))
        tag = SB_KMIP_TAG_Y;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Password", camelCase)))
        tag = SB_KMIP_TAG_PASSWORD;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Device Identifier", camelCase)))
        tag = SB_KMIP_TAG_DEVICE_IDENTIFIER;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Encoding Option", camelCase)))
        tag = SB_KMIP_TAG_ENCODING_OPTION;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Extension Information", camelCase)))
        tag = SB_KMIP_TAG_EXTENSION_INFORMATION;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Extension Name", camelCase)))
        tag = SB_KMIP_TAG_EXTENSION_NAME;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Extension Tag", camelCase)))
        tag = SB_KMIP_TAG_EXTENSION_TAG;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Extension Type", camelCase)))
        tag = SB_KMIP_TAG_EXTENSION_TYPE;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Fresh", camelCase)))
        tag = SB_KMIP_TAG_FRESH;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Machine Identifier", camelCase)))
        tag = SB_KMIP_TAG_MACHINE_IDENTIFIER;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Media Identifier", camelCase)))
        tag = SB_KMIP_TAG_MEDIA_IDENTIFIER;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Network Identifier", camelCase)))
        tag = SB_KMIP_TAG_NETWORK_IDENTIFIER;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Object Group Member", camelCase)))
        tag = SB_KMIP_TAG_OBJECT_GROUP_MEMBER;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Certificate Length", camelCase)))
        tag = SB_KMIP_TAG_CERTIFICATE_LENGTH;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Digital Signature Algorithm", camelCase)))
        tag = SB_KMIP_TAG_DIGITAL_SIGNATURE_ALGORITHM;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Certificate Serial Number", camelCase)))
        tag = SB_KMIP_TAG_CERTIFICATE_SERIAL_NUMBER;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Device Serial Number", camelCase)))
        tag = SB_KMIP_TAG_DEVICE_SERIAL_NUMBER;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Issuer Alternative Name", camelCase)))
        tag = SB_KMIP_TAG_ISSUER_ALTERNATIVE_NAME;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Issuer Distinguished Name", camelCase)))
        tag = SB_KMIP_TAG_ISSUER_DISTINGUISHED_NAME;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Subject Alternative Name", camelCase)))
        tag = SB_KMIP_TAG_SUBJECT_ALTERNATIVE_NAME;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Subject Distinguished Name", camelCase)))
        tag = SB_KMIP_TAG_SUBJECT_DISTINGUISHED_NAME;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("X.509 Certificate Identifier", camelCase)))
        tag = SB_KMIP_TAG_X509_CERTIFICATE_IDENTIFIER;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("X.509 Certificate Issuer", camelCase)))
        tag = SB_KMIP_TAG_X509_CERTIFICATE_ISSUER;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("X.509 Certificate Subject", camelCase)))
        tag = SB_KMIP_TAG_X509_CERTIFICATE_SUBJECT;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Key Value Location", camelCase)))
        tag = SB_KMIP_TAG_KEY_VALUE_LOCATION;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Key Value Location Value", camelCase)))
        tag = SB_KMIP_TAG_KEY_VALUE_LOCATION_VALUE;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Key Value Location Type", camelCase)))
        tag = SB_KMIP_TAG_KEY_VALUE_LOCATION_TYPE;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Key Value Present", camelCase)))
        tag = SB_KMIP_TAG_KEY_VALUE_PRESENT;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Original Creation Date", camelCase)))
        tag = SB_KMIP_TAG_ORIGINAL_CREATION_DATE;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("PGP Key", camelCase)))
        tag = SB_KMIP_TAG_PGP_KEY;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("PGP Key Version", camelCase)))
        tag = SB_KMIP_TAG_PGP_KEY_VERSION;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Alternative Name", camelCase)))
        tag = SB_KMIP_TAG_ALTERNATIVE_NAME;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Alternative Name Value", camelCase)))
        tag = SB_KMIP_TAG_ALTERNATIVE_NAME_VALUE;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Alternative Name Type", camelCase)))
        tag = SB_KMIP_TAG_ALTERNATIVE_NAME_TYPE;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Data", camelCase)))
        tag = SB_KMIP_TAG_DATA;
      else
        break lookup;

      // Reached only through a matching branch of the first chain. assign_2 turns the matched
      // constant into the array handed back, and that array is what the fallback check inspects
      // next.
      bytes = TByteArrayConst.assign_2(tag);
    }

    // The fallback is keyed on the bytes, not on whether a name matched. A name found in the first
    // chain whose tag constant yields null or an empty array from assign_2 also lands here. No
    // name appears in both chains, so such a name then ends at the "Unknown Tag Name" error.
    if (bytes == null || bytes.length == 0) { // not found above: try the remaining tag names
      // Same definite-assignment pattern as the first chain, except the final else throws, so tag
      // is always set when the assign_2 call below runs. New names belong before that final else;
      // a name added to neither chain keeps raising the error.
      TByteArrayConst tag;
      // Uses the same camelCase flag as the first chain, so a name must be given in the same form
      // here as it would be for a first-chain tag.
      if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Signature Data", camelCase)))
        tag = SB_KMIP_TAG_SIGNATURE_DATA;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Data Length", camelCase)))
        tag = SB_KMIP_TAG_DATA_LENGTH;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Random IV", camelCase)))
        tag = SB_KMIP_TAG_RANDOM_IV;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("MAC Data", camelCase)))
        tag = SB_KMIP_TAG_MAC_DATA;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Attestation Type", camelCase)))
        tag = SB_KMIP_TAG_ATTESTATION_TYPE;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Nonce", camelCase)))
        tag = SB_KMIP_TAG_NONCE;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Nonce ID", camelCase)))
        tag = SB_KMIP_TAG_NONCE_ID;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Nonce Value", camelCase)))
        tag = SB_KMIP_TAG_NONCE_VALUE;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Attestation Measurement", camelCase)))
        tag = SB_KMIP_TAG_ATTESTATION_MEASUREMENT;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Attestation Assertion", camelCase)))
        tag = SB_KMIP_TAG_ATTESTATION_ASSERTION;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("IV Length", camelCase)))
        tag = SB_KMIP_TAG_IV_LENGTH;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Tag Length", camelCase)))
        tag = SB_KMIP_TAG_TAG_LENGTH;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Fixed Field Length", camelCase)))
        tag = SB_KMIP_TAG_FIXED_FIELD_LENGTH;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Counter Length", camelCase)))
        tag = SB_KMIP_TAG_COUNTER_LENGTH;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Initial Counter Value", camelCase)))
        tag = SB_KMIP_TAG_INITIAL_COUNTER_VALUE;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Invocation Field Length", camelCase)))
        tag = SB_KMIP_TAG_INVOCATION_FIELD_LENGTH;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Attestation Capable Indicator", camelCase)))
        tag = SB_KMIP_TAG_ATTESTATION_CAPABLE_INDICATOR;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Offset Items", camelCase)))
        tag = SB_KMIP_TAG_OFFSET_ITEMS;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Located Items", camelCase)))
        tag = SB_KMIP_TAG_LOCATED_ITEMS;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Correlation Value", camelCase)))
        tag = SB_KMIP_TAG_CORRELATION_VALUE;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Init Indicator", camelCase)))
        tag = SB_KMIP_TAG_INIT_INDICATOR;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Final Indicator", camelCase)))
        tag = SB_KMIP_TAG_FINAL_INDICATOR;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("RNG Parameters", camelCase)))
        tag = SB_KMIP_TAG_RNG_PARAMETERS;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("RNG Algorithm", camelCase)))
        tag = SB_KMIP_TAG_RNG_ALGORITHM;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("DRBG Algorithm", camelCase)))
        tag = SB_KMIP_TAG_DRBG_ALGORITHM;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("FIPS186 Variation", camelCase)))
        tag = SB_KMIP_TAG_FIPS186_VARIATION;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Prediction Resistance", camelCase)))
        tag = SB_KMIP_TAG_PREDICTION_RESISTANCE;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Random Number Generator", camelCase)))
        tag = SB_KMIP_TAG_RANDOM_NUMBER_GENERATOR;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Validation Information", camelCase)))
        tag = SB_KMIP_TAG_VALIDATION_INFORMATION;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Validation Authority Type", camelCase)))
        tag = SB_KMIP_TAG_VALIDATION_AUTHORITY_TYPE;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Validation Authority Country", camelCase)))
        tag = SB_KMIP_TAG_VALIDATION_AUTHORITY_COUNTRY;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Validation Authority URI", camelCase)))
        tag = SB_KMIP_TAG_VALIDATION_AUTHORITY_URI;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Validation Version Major", camelCase)))
        tag = SB_KMIP_TAG_VALIDATION_VERSION_MAJOR;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Validation Version Minor", camelCase)))
        tag = SB_KMIP_TAG_VALIDATION_VERSION_MINOR;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Validation Type", camelCase)))
        tag = SB_KMIP_TAG_VALIDATION_TYPE;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Validation Level", camelCase)))
        tag = SB_KMIP_TAG_VALIDATION_LEVEL;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Validation Certificate Identifier", camelCase)))
        tag = SB_KMIP_TAG_VALIDATION_CERTIFICATE_IDENTIFIER;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Validation Certificate URI", camelCase)))
        tag = SB_KMIP_TAG_VALIDATION_CERTIFICATE_URI;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Validation Vendor URI", camelCase)))
        tag = SB_KMIP_TAG_VALIDATION_VENDOR_URI;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Validation Profile", camelCase)))
        tag = SB_KMIP_TAG_VALIDATION_PROFILE;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Profile Information", camelCase)))
        tag = SB_KMIP_TAG_PROFILE_INFORMATION;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Profile Name", camelCase)))
        tag = SB_KMIP_TAG_PROFILE_NAME;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Server URI", camelCase)))
        tag = SB_KMIP_TAG_SERVER_URI;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Server Port", camelCase)))
        tag = SB_KMIP_TAG_SERVER_PORT;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Streaming Capability", camelCase)))
        tag = SB_KMIP_TAG_STREAMING_CAPABILITY;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Asynchronous Capability", camelCase)))
        tag = SB_KMIP_TAG_ASYNCHRONOUS_CAPABILITY;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Attestation Capability", camelCase)))
        tag = SB_KMIP_TAG_ATTESTATION_CAPABILITY;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Unwrap Mode", camelCase)))
        tag = SB_KMIP_TAG_UNWRAP_MODE;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Destroy Action", camelCase)))
        tag = SB_KMIP_TAG_DESTROY_ACTION;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Shredding Algorithm", camelCase)))
        tag = SB_KMIP_TAG_SHREDDING_ALGORITHM;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("RNG Mode", camelCase)))
        tag = SB_KMIP_TAG_RNG_MODE;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Client Registration Method", camelCase)))
        tag = SB_KMIP_TAG_CLIENT_REGISTRATION_METHOD;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Capability Information", camelCase)))
        tag = SB_KMIP_TAG_CAPABILITY_INFORMATION;
      else
        throw new EElKMIPError("Unknown Tag Name");

      // Runs only after a match in this chain. Unlike the first chain's result, this one is not
      // checked again, so whatever assign_2 yields here is returned as it is, even when it is
      // empty.
      bytes = TByteArrayConst.assign_2(tag);
    }

    // Holds either the first chain's bytes or the second chain's. A name found in neither has
    // already thrown before this point.
    return bytes;
  }

    /**
     * Returns the display name for a tag given as raw bytes, or an empty string if the bytes match
     * none of the constants tested. The tests run in order and the first match wins, so if two
     * constants hold the same bytes, the one tested earlier decides the name. A miss runs every
     * comparison in both chains, and each comparison calls TByteArrayConst.assign again, so the
     * cost grows with a tag's position in the chain.
     */
    public static final String tagNameByValue(byte[] tagBytes) {
        String result;
        // Each level tests one constant with a negated comparison. The name for that constant sits
        // in the else at the mirror position near the bottom of the chain. To add a tag, add one
        // test here and one matching else, keeping the nesting balanced. For example, the last
        // test (Data Length) pairs with the first else, and the test above it (Signature Data)
        // pairs with the second else.
        if (!SBUtils.compareContent(tagBytes, TByteArrayConst.assign_2(SB_KMIP_TAG_ACTIVATION_DATE))) {
            if (!SBUtils.compareContent(tagBytes, TByteArrayConst.assign_2(SB_KMIP_TAG_APPLICATION_DATA))) {
                if (!SBUtils.compareContent(tagBytes, TByteArrayConst.assign_2(SB_KMIP_TAG_APPLICATION_NAMESPACE))) {
                    if (!SBUtils.compareContent(tagBytes,
                            TByteArrayConst.assign_2(SB_KMIP_TAG_APPLICATION_SPECIFIC_INFORMATION))) {
                        if (!SBUtils.compareContent(tagBytes, TByteArrayConst.assign_2(SB_KMIP_TAG_ARCHIVE_DATE))) {
                            if (!SBUtils.compareContent(tagBytes,
                                    TByteArrayConst.assign_2(SB_KMIP_TAG_ASYNCHRONOUS_CORRELATION_VALUE))) {
                                if (!SBUtils.compareContent(tagBytes,
                                        TByteArrayConst.assign_2(SB_KMIP_TAG_ASYNCHRONOUS_INDICATOR))) {
                                    if (!SBUtils.compareContent(tagBytes, TByteArrayConst.assign_2(SB_KMIP_TAG_ATTRIBUTE))) {
                                        if (!SBUtils.compareContent(tagBytes,
                                                TByteArrayConst.assign_2(SB_KMIP_TAG_ATTRIBUTE_INDEX))) {
                                            if (!SBUtils.compareContent(tagBytes,
                                                    TByteArrayConst.assign_2(SB_KMIP_TAG_ATTRIBUTE_NAME))) {
                                                if (!SBUtils.compareContent(tagBytes,
                                                        TByteArrayConst.assign_2(SB_KMIP_TAG_ATTRIBUTE_VALUE))) {
                                                    if (!SBUtils.compareContent(tagBytes,
                                                            TByteArrayConst.assign_2(SB_KMIP_TAG_AUTHENTICATION))) {
                                                        if (!SBUtils.compareContent(tagBytes,
                                                                TByteArrayConst.assign_2(SB_KMIP_TAG_BATCH_COUNT))) {
                                                            if (!SBUtils.compareContent(tagBytes,
                                                                    TByteArrayConst.assign_2(SB_KMIP_TAG_BATCH_ERROR_CONTINUATION_OPTION))) {
                                                                if (!SBUtils.compareContent(tagBytes,
                                                                        TByteArrayConst.assign_2(SB_KMIP_TAG_BATCH_ITEM))) {
                                                                    if (!SBUtils.compareContent(tagBytes,
                                                                            TByteArrayConst.assign_2(SB_KMIP_TAG_BATCH_ORDER_OPTION))) {
                                                                        if (!SBUtils.compareContent(tagBytes,
                                                                                TByteArrayConst.assign_2(SB_KMIP_TAG_BLOCK_CIPHER_MODE))) {
                                                                            if (!SBUtils.compareContent(tagBytes,
                                                                                    TByteArrayConst.assign_2(SB_KMIP_TAG_CANCELLATION_RESULT))) {
                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                        TByteArrayConst.assign_2(SB_KMIP_TAG_CERTIFICATE))) {
                                                                                    if (!SBUtils.compareContent(tagBytes,
                                                                                            TByteArrayConst.assign_2(SB_KMIP_TAG_CERTIFICATE_IDENTIFIER))) {
                                                                                        if (!SBUtils.compareContent(tagBytes,
                                                                                                TByteArrayConst.assign_2(SB_KMIP_TAG_CERTIFICATE_ISSUER))) {
                                                                                            if (!SBUtils.compareContent(tagBytes,
                                                                                                    TByteArrayConst.assign_2(SB_KMIP_TAG_CERTIFICATE_ISSUER_ALTERNATIVE_NAME))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign_2(SB_KMIP_TAG_CERTIFICATE_ISSUER_DISTINGUISHED_NAME))) {
                                                                                                // From here down the indentation stops growing, but
                                                                                                // each test is still nested inside the one above.
                                                                                                // Pair each test with its else by counting closing
                                                                                                // braces, not by column.
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign_2(SB_KMIP_TAG_CERTIFICATE_REQUEST))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign_2(SB_KMIP_TAG_CERTIFICATE_REQUEST_TYPE))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign_2(SB_KMIP_TAG_CERTIFICATE_SUBJECT))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign_2(SB_KMIP_TAG_CERTIFICATE_SUBJECT_ALTERNATIVE_NAME))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign_2(SB_KMIP_TAG_CERTIFICATE_SUBJECT_DISTINGUISHED_NAME))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign_2(SB_KMIP_TAG_CERTIFICATE_TYPE))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign_2(SB_KMIP_TAG_CERTIFICATE_VALUE))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign_2(SB_KMIP_TAG_COMMON_TEMPLATE_ATTRIBUTE))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign_2(SB_KMIP_TAG_COMPROMISE_DATE))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign_2(SB_KMIP_TAG_COMPROMISE_OCCURRENCE_DATE))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign_2(SB_KMIP_TAG_CONTACT_INFORMATION))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign_2(SB_KMIP_TAG_CREDENTIAL))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign_2(SB_KMIP_TAG_CREDENTIAL_TYPE))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign_2(SB_KMIP_TAG_CREDENTIAL_VALUE))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign_2(SB_KMIP_TAG_CRITICALITY_INDICATOR))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign_2(SB_KMIP_TAG_CRT_COEFFICIENT))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign_2(SB_KMIP_TAG_CRYPTOGRAPHIC_ALGORITHM))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign_2(SB_KMIP_TAG_CRYPTOGRAPHIC_DOMAIN_PARAMETERS))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign_2(SB_KMIP_TAG_CRYPTOGRAPHIC_LENGTH))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign_2(SB_KMIP_TAG_CRYPTOGRAPHIC_PARAMETERS))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign_2(SB_KMIP_TAG_CRYPTOGRAPHIC_USAGE_MASK))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign_2(SB_KMIP_TAG_CUSTOM_ATTRIBUTE))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign_2(SB_KMIP_TAG_D))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign_2(SB_KMIP_TAG_DEACTIVATION_DATE))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign_2(SB_KMIP_TAG_DERIVATION_DATA))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign_2(SB_KMIP_TAG_DERIVATION_METHOD))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign_2(SB_KMIP_TAG_DERIVATION_PARAMETERS))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign_2(SB_KMIP_TAG_DESTROY_DATE))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign_2(SB_KMIP_TAG_DIGEST))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign_2(SB_KMIP_TAG_DIGEST_VALUE))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign_2(SB_KMIP_TAG_ENCRYPTION_KEY_INFORMATION))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign_2(SB_KMIP_TAG_G))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign_2(SB_KMIP_TAG_HASH_ALGORITHM))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign_2(SB_KMIP_TAG_INITIAL_DATE))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign_2(SB_KMIP_TAG_INITIALIZATION_VECTOR))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign_2(SB_KMIP_TAG_ISSUER))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign_2(SB_KMIP_TAG_ITERATION_COUNT))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign_2(SB_KMIP_TAG_IVCOUNTERNONCE))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign_2(SB_KMIP_TAG_J))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign_2(SB_KMIP_TAG_KEY))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign_2(SB_KMIP_TAG_KEY_BLOCK))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign_2(SB_KMIP_TAG_KEY_COMPRESSION_TYPE))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign_2(SB_KMIP_TAG_KEY_FORMAT_TYPE))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign_2(SB_KMIP_TAG_KEY_MATERIAL))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign_2(SB_KMIP_TAG_KEY_PART_IDENTIFIER))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign_2(SB_KMIP_TAG_KEY_VALUE))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign_2(SB_KMIP_TAG_KEY_WRAPPING_DATA))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign_2(SB_KMIP_TAG_KEY_WRAPPING_SPECIFICATION))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign_2(SB_KMIP_TAG_LAST_CHANGE_DATE))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign_2(SB_KMIP_TAG_LEASE_TIME))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign_2(SB_KMIP_TAG_LINK))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign_2(SB_KMIP_TAG_LINK_TYPE))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign_2(SB_KMIP_TAG_LINKED_OBJECT_IDENTIFIER))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign_2(SB_KMIP_TAG_MACSIGNATURE))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign_2(SB_KMIP_TAG_MACSIGNATURE_KEY_INFORMATION))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign_2(SB_KMIP_TAG_MAXIMUM_ITEMS))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign_2(SB_KMIP_TAG_MAXIMUM_RESPONSE_SIZE))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign_2(SB_KMIP_TAG_MESSAGE_EXTENSION))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign_2(SB_KMIP_TAG_MODULUS))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign_2(SB_KMIP_TAG_NAME))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign_2(SB_KMIP_TAG_NAME_TYPE))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign_2(SB_KMIP_TAG_NAME_VALUE))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign_2(SB_KMIP_TAG_OBJECT_GROUP))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign_2(SB_KMIP_TAG_OBJECT_TYPE))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign_2(SB_KMIP_TAG_OFFSET))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign_2(SB_KMIP_TAG_OPAQUE_DATA_TYPE))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign_2(SB_KMIP_TAG_OPAQUE_DATA_VALUE))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign_2(SB_KMIP_TAG_OPAQUE_OBJECT))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign_2(SB_KMIP_TAG_OPERATION))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign_2(SB_KMIP_TAG_OPERATION_POLICY_NAME))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign_2(SB_KMIP_TAG_P))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign_2(SB_KMIP_TAG_PADDING_METHOD))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign_2(SB_KMIP_TAG_PRIME_EXPONENT_P))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign_2(SB_KMIP_TAG_PRIME_EXPONENT_Q))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign_2(SB_KMIP_TAG_PRIME_FIELD_SIZE))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign_2(SB_KMIP_TAG_PRIVATE_EXPONENT))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign_2(SB_KMIP_TAG_PRIVATE_KEY))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign_2(SB_KMIP_TAG_PRIVATE_KEY_TEMPLATE_ATTRIBUTE))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign_2(SB_KMIP_TAG_PRIVATE_KEY_UNIQUE_IDENTIFIER))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign_2(SB_KMIP_TAG_PROCESS_START_DATE))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign_2(SB_KMIP_TAG_PROTECT_STOP_DATE))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign_2(SB_KMIP_TAG_PROTOCOL_VERSION))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign_2(SB_KMIP_TAG_PROTOCOL_VERSION_MAJOR))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign_2(SB_KMIP_TAG_PROTOCOL_VERSION_MINOR))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign_2(SB_KMIP_TAG_PUBLIC_EXPONENT))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign_2(SB_KMIP_TAG_PUBLIC_KEY))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign_2(SB_KMIP_TAG_PUBLIC_KEY_TEMPLATE_ATTRIBUTE))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign_2(SB_KMIP_TAG_PUBLIC_KEY_UNIQUE_IDENTIFIER))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign_2(SB_KMIP_TAG_PUT_FUNCTION))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign_2(SB_KMIP_TAG_Q))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign_2(SB_KMIP_TAG_Q_STRING))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign_2(SB_KMIP_TAG_QLENGTH))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign_2(SB_KMIP_TAG_QUERY_FUNCTION))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign_2(SB_KMIP_TAG_RECOMMENDED_CURVE))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign_2(SB_KMIP_TAG_REPLACED_UNIQUE_IDENTIFIER))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign_2(SB_KMIP_TAG_REQUEST_HEADER))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign_2(SB_KMIP_TAG_REQUEST_MESSAGE))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign_2(SB_KMIP_TAG_REQUEST_PAYLOAD))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign_2(SB_KMIP_TAG_RESPONSE_HEADER))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign_2(SB_KMIP_TAG_RESPONSE_MESSAGE))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign_2(SB_KMIP_TAG_RESPONSE_PAYLOAD))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign_2(SB_KMIP_TAG_RESULT_MESSAGE))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign_2(SB_KMIP_TAG_RESULT_REASON))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign_2(SB_KMIP_TAG_RESULT_STATUS))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign_2(SB_KMIP_TAG_REVOCATION_MESSAGE))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign_2(SB_KMIP_TAG_REVOCATION_REASON))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign_2(SB_KMIP_TAG_REVOCATION_REASON_CODE))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign_2(SB_KMIP_TAG_KEY_ROLE_TYPE))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign_2(SB_KMIP_TAG_SALT))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign_2(SB_KMIP_TAG_SECRET_DATA))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign_2(SB_KMIP_TAG_SECRET_DATA_TYPE))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign_2(SB_KMIP_TAG_SERIAL_NUMBER))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign_2(SB_KMIP_TAG_SERVER_INFORMATION))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign_2(SB_KMIP_TAG_SPLIT_KEY))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign_2(SB_KMIP_TAG_SPLIT_KEY_METHOD))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign_2(SB_KMIP_TAG_SPLIT_KEY_PARTS))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign_2(SB_KMIP_TAG_SPLIT_KEY_THRESHOLD))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign_2(SB_KMIP_TAG_STATE))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign_2(SB_KMIP_TAG_STORAGE_STATUS_MASK))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign_2(SB_KMIP_TAG_SYMMETRIC_KEY))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign_2(SB_KMIP_TAG_TEMPLATE))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign_2(SB_KMIP_TAG_TEMPLATE_ATTRIBUTE))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign_2(SB_KMIP_TAG_TIME_STAMP))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign_2(SB_KMIP_TAG_UNIQUE_BATCH_ITEM_ID))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign_2(SB_KMIP_TAG_UNIQUE_IDENTIFIER))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign_2(SB_KMIP_TAG_USAGE_LIMITS))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign_2(SB_KMIP_TAG_USAGE_LIMITS_COUNT))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign_2(SB_KMIP_TAG_USAGE_LIMITS_TOTAL))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign_2(SB_KMIP_TAG_USAGE_LIMITS_UNIT))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign_2(SB_KMIP_TAG_USERNAME))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign_2(SB_KMIP_TAG_VALIDITY_DATE))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign_2(SB_KMIP_TAG_VALIDITY_INDICATOR))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign_2(SB_KMIP_TAG_VENDOR_EXTENSION))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign_2(SB_KMIP_TAG_VENDOR_IDENTIFICATION))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign_2(SB_KMIP_TAG_WRAPPING_METHOD))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign_2(SB_KMIP_TAG_X))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign_2(SB_KMIP_TAG_Y))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign_2(SB_KMIP_TAG_PASSWORD))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign_2(SB_KMIP_TAG_DEVICE_IDENTIFIER))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign_2(SB_KMIP_TAG_ENCODING_OPTION))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign_2(SB_KMIP_TAG_EXTENSION_INFORMATION))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign_2(SB_KMIP_TAG_EXTENSION_NAME))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign_2(SB_KMIP_TAG_EXTENSION_TAG))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign_2(SB_KMIP_TAG_EXTENSION_TYPE))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign_2(SB_KMIP_TAG_FRESH))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign_2(SB_KMIP_TAG_MACHINE_IDENTIFIER))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign_2(SB_KMIP_TAG_MEDIA_IDENTIFIER))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign_2(SB_KMIP_TAG_NETWORK_IDENTIFIER))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign_2(SB_KMIP_TAG_OBJECT_GROUP_MEMBER))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign_2(SB_KMIP_TAG_CERTIFICATE_LENGTH))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign_2(SB_KMIP_TAG_DIGITAL_SIGNATURE_ALGORITHM))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign_2(SB_KMIP_TAG_CERTIFICATE_SERIAL_NUMBER))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign_2(SB_KMIP_TAG_DEVICE_SERIAL_NUMBER))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign_2(SB_KMIP_TAG_ISSUER_ALTERNATIVE_NAME))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign_2(SB_KMIP_TAG_ISSUER_DISTINGUISHED_NAME))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign_2(SB_KMIP_TAG_SUBJECT_ALTERNATIVE_NAME))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign_2(SB_KMIP_TAG_SUBJECT_DISTINGUISHED_NAME))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign_2(SB_KMIP_TAG_X509_CERTIFICATE_IDENTIFIER))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign_2(SB_KMIP_TAG_X509_CERTIFICATE_ISSUER))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign_2(SB_KMIP_TAG_X509_CERTIFICATE_SUBJECT))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign_2(SB_KMIP_TAG_KEY_VALUE_LOCATION))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign_2(SB_KMIP_TAG_KEY_VALUE_LOCATION_VALUE))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign_2(SB_KMIP_TAG_KEY_VALUE_LOCATION_TYPE))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign_2(SB_KMIP_TAG_KEY_VALUE_PRESENT))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign_2(SB_KMIP_TAG_ORIGINAL_CREATION_DATE))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign_2(SB_KMIP_TAG_PGP_KEY))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign_2(SB_KMIP_TAG_PGP_KEY_VERSION))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign_2(SB_KMIP_TAG_ALTERNATIVE_NAME))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign_2(SB_KMIP_TAG_ALTERNATIVE_NAME_VALUE))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign_2(SB_KMIP_TAG_ALTERNATIVE_NAME_TYPE))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign_2(SB_KMIP_TAG_DATA))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign_2(SB_KMIP_TAG_SIGNATURE_DATA))) {
                                                                                                // This is the innermost test of the first chain. If
                                                                                                // it fails, the result becomes the empty string,
                                                                                                // which is the signal that sends the lookup on to
                                                                                                // the second chain.
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign_2(SB_KMIP_TAG_DATA_LENGTH))) {
                                                                                                // An empty result here means no constant above
                                                                                                // matched. Every name assigned in this chain is
                                                                                                // non-empty, so any match in this chain skips the
                                                                                                // second chain entirely.
                                                                                                result = "";
                                                                                                } else {
                                                                                                // The elses from here down appear in reverse order
                                                                                                // of the tests above: the first else answers the
                                                                                                // last test, the second else the second-to-last
                                                                                                // test, and so on up to Activation Date at the
                                                                                                // bottom.
                                                                                                result = "Data Length";
                                                                                                }
                                                                                                } else {
                                                                                                result = "Signature Data";
                                                                                                }
                                                                                                } else {
                                                                                                result = "Data";
                                                                                                }
                                                                                                } else {
                                                                                                result = "Alternative Name Type";
                                                                                                }
                                                                                                } else {
                                                                                                result = "Alternative Name Value";
                                                                                                }
                                                                                                } else {
                                                                                                result = "Alternative Name";
                                                                                                }
                                                                                                } else {
                                                                                                result = "PGP Key Version";
                                                                                                }
                                                                                                } else {
                                                                                                result = "PGP Key";
                                                                                                }
                                                                                                } else {
                                                                                                result = "Original Creation Date";
                                                                                                }
                                                                                                } else {
                                                                                                result = "Key Value Present";
                                                                                                }
                                                                                                } else {
                                                                                                result = "Key Value Location Type";
                                                                                                }
                                                                                                } else {
                                                                                                result = "Key Value Location Value";
                                                                                                }
                                                                                                } else {
                                                                                                result = "Key Value Location";
                                                                                                }
                                                                                                } else {
                                                                                                result = "X.509 Certificate Subject";
                                                                                                }
                                                                                                } else {
                                                                                                result = "X.509 Certificate Issuer";
                                                                                                }
                                                                                                } else {
                                                                                                result = "X.509 Certificate Identifier";
                                                                                                }
                                                                                                } else {
                                                                                                result = "Subject Distinguished Name";
                                                                                                }
                                                                                                } else {
                                                                                                result = "Subject Alternative Name";
                                                                                                }
                                                                                                } else {
                                                                                                result = "Issuer Distinguished Name";
                                                                                                }
                                                                                                } else {
                                                                                                result = "Issuer Alternative Name";
                                                                                                }
                                                                                                } else {
                                                                                                result = "Device Serial Number";
                                                                                                }
                                                                                                } else {
                                                                                                result = "Certificate Serial Number";
                                                                                                }
                                                                                                } else {
                                                                                                result = "Digital Signature Algorithm";
                                                                                                }
                                                                                                } else {
                                                                                                result = "Certificate Length";
                                                                                                }
                                                                                                } else {
                                                                                                result = "Object Group Member";
                                                                                                }
                                                                                                } else {
                                                                                                result = "Network Identifier";
                                                                                                }
                                                                                                } else {
                                                                                                result = "Media Identifier";
                                                                                                }
                                                                                                } else {
                                                                                                result = "Machine Identifier";
                                                                                                }
                                                                                                } else {
                                                                                                result = "Fresh";
                                                                                                }
                                                                                                } else {
                                                                                                result = "Extension Type";
                                                                                                }
                                                                                                } else {
                                                                                                result = "Extension Tag";
                                                                                                }
                                                                                                } else {
                                                                                                result = "Extension Name";
                                                                                                }
                                                                                                } else {
                                                                                                result = "Extension Information";
                                                                                                }
                                                                                                } else {
                                                                                                result = "Encoding Option";
                                                                                                }
                                                                                                } else {
                                                                                                result = "Device Identifier";
                                                                                                }
                                                                                                } else {
                                                                                                result = "Password";
                                                                                                }
                                                                                                } else {
                                                                                                result = "Y";
                                                                                                }
                                                                                                } else {
                                                                                                result = "X";
                                                                                                }
                                                                                                } else {
                                                                                                result = "Wrapping Method";
                                                                                                }
                                                                                                } else {
                                                                                                result = "Vendor Identification";
                                                                                                }
                                                                                                } else {
                                                                                                result = "Vendor Extension";
                                                                                                }
                                                                                                } else {
                                                                                                result = "Validity Indicator";
                                                                                                }
                                                                                                } else {
                                                                                                result = "Validity Date";
                                                                                                }
                                                                                                } else {
                                                                                                result = "Username";
                                                                                                }
                                                                                                } else {
                                                                                                result = "Usage Limits Unit";
                                                                                                }
                                                                                                } else {
                                                                                                result = "Usage Limits Total";
                                                                                                }
                                                                                                } else {
                                                                                                result = "Usage Limits Count";
                                                                                                }
                                                                                                } else {
                                                                                                result = "Usage Limits";
                                                                                                }
                                                                                                } else {
                                                                                                result = "Unique Identifier";
                                                                                                }
                                                                                                } else {
                                                                                                result = "Unique Batch Item ID";
                                                                                                }
                                                                                                } else {
                                                                                                result = "Time Stamp";
                                                                                                }
                                                                                                } else {
                                                                                                result = "Template Attribute";
                                                                                                }
                                                                                                } else {
                                                                                                result = "Template";
                                                                                                }
                                                                                                } else {
                                                                                                result = "Symmetric Key";
                                                                                                }
                                                                                                } else {
                                                                                                result = "Storage Status Mask";
                                                                                                }
                                                                                                } else {
                                                                                                result = "State";
                                                                                                }
                                                                                                } else {
                                                                                                result = "Split Key Threshold";
                                                                                                }
                                                                                                } else {
                                                                                                result = "Split Key Parts";
                                                                                                }
                                                                                                } else {
                                                                                                result = "Split Key Method";
                                                                                                }
                                                                                                } else {
                                                                                                result = "Split Key";
                                                                                                }
                                                                                                } else {
                                                                                                result = "Server Information";
                                                                                                }
                                                                                                } else {
                                                                                                result = "Serial Number";
                                                                                                }
                                                                                                } else {
                                                                                                result = "Secret Data Type";
                                                                                                }
                                                                                                } else {
                                                                                                result = "Secret Data";
                                                                                                }
                                                                                                } else {
                                                                                                result = "Salt";
                                                                                                }
                                                                                                } else {
                                                                                                result = "Key Role Type";
                                                                                                }
                                                                                                } else {
                                                                                                result = "Revocation Reason Code";
                                                                                                }
                                                                                                } else {
                                                                                                result = "Revocation Reason";
                                                                                                }
                                                                                                } else {
                                                                                                result = "Revocation Message";
                                                                                                }
                                                                                                } else {
                                                                                                result = "Result Status";
                                                                                                }
                                                                                                } else {
                                                                                                result = "Result Reason";
                                                                                                }
                                                                                                } else {
                                                                                                result = "Result Message";
                                                                                                }
                                                                                                } else {
                                                                                                result = "Response Payload";
                                                                                                }
                                                                                                } else {
                                                                                                result = "Response Message";
                                                                                                }
                                                                                                } else {
                                                                                                result = "Response Header";
                                                                                                }
                                                                                                } else {
                                                                                                result = "Request Payload";
                                                                                                }
                                                                                                } else {
                                                                                                result = "Request Message";
                                                                                                }
                                                                                                } else {
                                                                                                result = "Request Header";
                                                                                                }
                                                                                                } else {
                                                                                                result = "Replaced Unique Identifier";
                                                                                                }
                                                                                                } else {
                                                                                                result = "Recommended Curve";
                                                                                                }
                                                                                                } else {
                                                                                                result = "Query Function";
                                                                                                }
                                                                                                } else {
                                                                                                result = "Qlength";
                                                                                                }
                                                                                                } else {
                                                                                                result = "Q String";
                                                                                                }
                                                                                                } else {
                                                                                                result = "Q";
                                                                                                }
                                                                                                } else {
                                                                                                result = "Put Function";
                                                                                                }
                                                                                                } else {
                                                                                                result = "Public Key Unique Identifier";
                                                                                                }
                                                                                                } else {
                                                                                                result = "Public Key Template Attribute";
                                                                                                }
                                                                                                } else {
                                                                                                result = "Public Key";
                                                                                                }
                                                                                                } else {
                                                                                                result = "Public Exponent";
                                                                                                }
                                                                                                } else {
                                                                                                result = "Protocol Version Minor";
                                                                                                }
                                                                                                } else {
                                                                                                result = "Protocol Version Major";
                                                                                                }
                                                                                                } else {
                                                                                                result = "Protocol Version";
                                                                                                }
                                                                                                } else {
                                                                                                result = "Protect Stop Date";
                                                                                                }
                                                                                                } else {
                                                                                                result = "Process Start Date";
                                                                                                }
                                                                                                } else {
                                                                                                result = "Private Key Unique Identifier";
                                                                                                }
                                                                                                } else {
                                                                                                result = "Private Key Template Attribute";
                                                                                                }
                                                                                                } else {
                                                                                                result = "Private Key";
                                                                                                }
                                                                                                } else {
                                                                                                result = "Private Exponent";
                                                                                                }
                                                                                                } else {
                                                                                                result = "Prime Field Size";
                                                                                                }
                                                                                                } else {
                                                                                                result = "Prime Exponent Q";
                                                                                                }
                                                                                                } else {
                                                                                                result = "Prime Exponent P";
                                                                                                }
                                                                                                } else {
                                                                                                result = "Padding Method";
                                                                                                }
                                                                                                } else {
                                                                                                result = "P";
                                                                                                }
                                                                                                } else {
                                                                                                result = "Operation Policy Name";
                                                                                                }
                                                                                                } else {
                                                                                                result = "Operation";
                                                                                                }
                                                                                                } else {
                                                                                                result = "Opaque Object";
                                                                                                }
                                                                                                } else {
                                                                                                result = "Opaque Data Value";
                                                                                                }
                                                                                                } else {
                                                                                                result = "Opaque Data Type";
                                                                                                }
                                                                                                } else {
                                                                                                result = "Offset";
                                                                                                }
                                                                                                } else {
                                                                                                result = "Object Type";
                                                                                                }
                                                                                                } else {
                                                                                                result = "Object Group";
                                                                                                }
                                                                                                } else {
                                                                                                result = "Name Value";
                                                                                                }
                                                                                                } else {
                                                                                                result = "Name Type";
                                                                                                }
                                                                                                } else {
                                                                                                result = "Name";
                                                                                                }
                                                                                                } else {
                                                                                                result = "Modulus";
                                                                                                }
                                                                                                } else {
                                                                                                result = "Message Extension";
                                                                                                }
                                                                                                } else {
                                                                                                result = "Maximum Response Size";
                                                                                                }
                                                                                                } else {
                                                                                                result = "Maximum Items";
                                                                                                }
                                                                                                } else {
                                                                                                result = "MAC/Signature Key Information";
                                                                                                }
                                                                                                } else {
                                                                                                result = "MAC/Signature";
                                                                                                }
                                                                                                } else {
                                                                                                result = "Linked Object Identifier";
                                                                                                }
                                                                                                } else {
                                                                                                result = "Link Type";
                                                                                                }
                                                                                                } else {
                                                                                                result = "Link";
                                                                                                }
                                                                                                } else {
                                                                                                result = "Lease Time";
                                                                                                }
                                                                                                } else {
                                                                                                result = "Last Change Date";
                                                                                                }
                                                                                                } else {
                                                                                                result = "Key Wrapping Specification";
                                                                                                }
                                                                                                } else {
                                                                                                result = "Key Wrapping Data";
                                                                                                }
                                                                                                } else {
                                                                                                result = "Key Value";
                                                                                                }
                                                                                                } else {
                                                                                                result = "Key Part Identifier";
                                                                                                }
                                                                                                } else {
                                                                                                result = "Key Material";
                                                                                                }
                                                                                                } else {
                                                                                                result = "Key Format Type";
                                                                                                }
                                                                                                } else {
                                                                                                result = "Key Compression Type";
                                                                                                }
                                                                                                } else {
                                                                                                result = "Key Block";
                                                                                                }
                                                                                                } else {
                                                                                                result = "Key";
                                                                                                }
                                                                                                } else {
                                                                                                result = "J";
                                                                                                }
                                                                                                } else {
                                                                                                result = "IV/Counter/Nonce";
                                                                                                }
                                                                                                } else {
                                                                                                result = "Iteration Count";
                                                                                                }
                                                                                                } else {
                                                                                                result = "Issuer";
                                                                                                }
                                                                                                } else {
                                                                                                result = "Initialization Vector";
                                                                                                }
                                                                                                } else {
                                                                                                result = "Initial Date";
                                                                                                }
                                                                                                } else {
                                                                                                result = "Hashing Algorithm";
                                                                                                }
                                                                                                } else {
                                                                                                result = "G";
                                                                                                }
                                                                                                } else {
                                                                                                result = "Encryption Key Information";
                                                                                                }
                                                                                                } else {
                                                                                                result = "Digest Value";
                                                                                                }
                                                                                                } else {
                                                                                                result = "Digest";
                                                                                                }
                                                                                                } else {
                                                                                                result = "Destroy Date";
                                                                                                }
                                                                                                } else {
                                                                                                result = "Derivation Parameters";
                                                                                                }
                                                                                                } else {
                                                                                                result = "Derivation Method";
                                                                                                }
                                                                                                } else {
                                                                                                result = "Derivation Data";
                                                                                                }
                                                                                                } else {
                                                                                                result = "Deactivation Date";
                                                                                                }
                                                                                                } else {
                                                                                                result = "D";
                                                                                                }
                                                                                                } else {
                                                                                                result = "Custom Attribute";
                                                                                                }
                                                                                                } else {
                                                                                                result = "Cryptographic Usage Mask";
                                                                                                }
                                                                                                } else {
                                                                                                result = "Cryptographic Parameters";
                                                                                                }
                                                                                                } else {
                                                                                                result = "Cryptographic Length";
                                                                                                }
                                                                                                } else {
                                                                                                result = "Cryptographic Domain Parameters";
                                                                                                }
                                                                                                } else {
                                                                                                result = "Cryptographic Algorithm";
                                                                                                }
                                                                                                } else {
                                                                                                result = "CRT Coefficient";
                                                                                                }
                                                                                                } else {
                                                                                                result = "Criticality Indicator";
                                                                                                }
                                                                                                } else {
                                                                                                result = "Credential Value";
                                                                                                }
                                                                                                } else {
                                                                                                result = "Credential Type";
                                                                                                }
                                                                                                } else {
                                                                                                result = "Credential";
                                                                                                }
                                                                                                } else {
                                                                                                result = "Contact Information";
                                                                                                }
                                                                                                } else {
                                                                                                result = "Compromise Occurrence Date";
                                                                                                }
                                                                                                } else {
                                                                                                result = "Compromise Date";
                                                                                                }
                                                                                                } else {
                                                                                                result = "Common Template Attribute";
                                                                                                }
                                                                                                } else {
                                                                                                result = "Certificate Value";
                                                                                                }
                                                                                                } else {
                                                                                                result = "Certificate Type";
                                                                                                }
                                                                                                } else {
                                                                                                result = "Certificate Subject Distinguished Name";
                                                                                                }
                                                                                                } else {
                                                                                                result = "Certificate Subject Alternative Name";
                                                                                                }
                                                                                                } else {
                                                                                                result = "Certificate Subject";
                                                                                                }
                                                                                                } else {
                                                                                                result = "Certificate Request Type";
                                                                                                }
                                                                                                } else {
                                                                                                result = "Certificate Request";
                                                                                                }
                                                                                                } else {
                                                                                                result = "Certificate Issuer Distinguished Name";
                                                                                                }
                                                                                            } else {
                                                                                                result = "Certificate Issuer Alternative Name";
                                                                                            }
                                                                                        } else {
                                                                                            result = "Certificate Issuer";
                                                                                        }
                                                                                    } else {
                                                                                        result = "Certificate Identifier";
                                                                                    }
                                                                                } else {
                                                                                    result = "Certificate";
                                                                                }
                                                                            } else {
                                                                                result = "Cancellation Result";
                                                                            }
                                                                        } else {
                                                                            result = "Block Cipher Mode";
                                                                        }
                                                                    } else {
                                                                        result = "Batch Order Option";
                                                                    }
                                                                } else {
                                                                    result = "Batch Item";
                                                                }
                                                            } else {
                                                                result = "Batch Error Continuation Option";
                                                            }
                                                        } else {
                                                            result = "Batch Count";
                                                        }
                                                    } else {
                                                        result = "Authentication";
                                                    }
                                                } else {
                                                    result = "Attribute Value";
                                                }
                                            } else {
                                                result = "Attribute Name";
                                            }
                                        } else {
                                            result = "Attribute Index";
                                        }
                                    } else {
                                        result = "Attribute";
                                    }
                                } else {
                                    result = "Asynchronous Indicator";
                                }
                            } else {
                                result = "Asynchronous Correlation Value";
                            }
                        } else {
                            result = "Archive Date";
                        }
                    } else {
                        result = "Application Specific Information";
                    }
                } else {
                    result = "Application Namespace";
                }
            } else {
                result = "Application Data";
            }
        } else {
            // This is the outermost else, reached only when the tag matches the first constant
            // tested.
            result = "Activation Date";
        }
        // Not matched above: try the remaining tags; stays empty if none matches
        if (SBStrUtils.stringIsEmpty(result)) {
            // The second chain uses the same negated-test pattern and the same mirrored elses. A
            // tag matched in both chains always gets its name from the first chain, because this
            // chain only runs while the result is still empty.
            if (!SBUtils.compareContent(tagBytes, TByteArrayConst.assign_2(SB_KMIP_TAG_RANDOM_IV))) {
                if (!SBUtils.compareContent(tagBytes, TByteArrayConst.assign_2(SB_KMIP_TAG_MAC_DATA))) {
                    if (!SBUtils.compareContent(tagBytes, TByteArrayConst.assign_2(SB_KMIP_TAG_ATTESTATION_TYPE))) {
                        if (!SBUtils.compareContent(tagBytes, TByteArrayConst.assign_2(SB_KMIP_TAG_NONCE))) {
                            if (!SBUtils.compareContent(tagBytes, TByteArrayConst.assign_2(SB_KMIP_TAG_NONCE_ID))) {
                                if (!SBUtils.compareContent(tagBytes, TByteArrayConst.assign_2(SB_KMIP_TAG_NONCE_VALUE))) {
                                    if (!SBUtils.compareContent(tagBytes,
                                            TByteArrayConst.assign_2(SB_KMIP_TAG_ATTESTATION_MEASUREMENT))) {
                                        if (!SBUtils.compareContent(tagBytes,
                                                TByteArrayConst.assign_2(SB_KMIP_TAG_ATTESTATION_ASSERTION))) {
                                            if (!SBUtils.compareContent(tagBytes,
                                                    TByteArrayConst.assign_2(SB_KMIP_TAG_IV_LENGTH))) {
                                                if (!SBUtils.compareContent(tagBytes,
                                                        TByteArrayConst.assign_2(SB_KMIP_TAG_TAG_LENGTH))) {
                                                    if (!SBUtils.compareContent(tagBytes,
                                                            TByteArrayConst.assign_2(SB_KMIP_TAG_FIXED_FIELD_LENGTH))) {
                                                        if (!SBUtils.compareContent(tagBytes,
                                                                TByteArrayConst.assign_2(SB_KMIP_TAG_COUNTER_LENGTH))) {
                                                            if (!SBUtils.compareContent(tagBytes,
                                                                    TByteArrayConst.assign_2(SB_KMIP_TAG_INITIAL_COUNTER_VALUE))) {
                                                                if (!SBUtils.compareContent(tagBytes,
                                                                        TByteArrayConst.assign_2(SB_KMIP_TAG_INVOCATION_FIELD_LENGTH))) {
                                                                    if (!SBUtils.compareContent(tagBytes,
                                                                            TByteArrayConst.assign_2(SB_KMIP_TAG_ATTESTATION_CAPABLE_INDICATOR))) {
                                                                        if (!SBUtils.compareContent(tagBytes,
                                                                                TByteArrayConst.assign_2(SB_KMIP_TAG_OFFSET_ITEMS))) {
                                                                            if (!SBUtils.compareContent(tagBytes,
                                                                                    TByteArrayConst.assign_2(SB_KMIP_TAG_LOCATED_ITEMS))) {
                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                        TByteArrayConst.assign_2(SB_KMIP_TAG_CORRELATION_VALUE))) {
                                                                                    if (!SBUtils.compareContent(tagBytes,
                                                                                            TByteArrayConst.assign_2(SB_KMIP_TAG_INIT_INDICATOR))) {
                                                                                        if (!SBUtils.compareContent(tagBytes,
                                                                                                TByteArrayConst.assign_2(SB_KMIP_TAG_FINAL_INDICATOR))) {
                                                                                            if (!SBUtils.compareContent(tagBytes,
                                                                                                    TByteArrayConst.assign_2(SB_KMIP_TAG_RNG_PARAMETERS))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign_2(SB_KMIP_TAG_RNG_ALGORITHM))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign_2(SB_KMIP_TAG_DRBG_ALGORITHM))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign_2(SB_KMIP_TAG_FIPS186_VARIATION))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign_2(SB_KMIP_TAG_PREDICTION_RESISTANCE))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign_2(SB_KMIP_TAG_RANDOM_NUMBER_GENERATOR))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign_2(SB_KMIP_TAG_VALIDATION_INFORMATION))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign_2(SB_KMIP_TAG_VALIDATION_AUTHORITY_TYPE))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign_2(SB_KMIP_TAG_VALIDATION_AUTHORITY_COUNTRY))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign_2(SB_KMIP_TAG_VALIDATION_AUTHORITY_URI))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign_2(SB_KMIP_TAG_VALIDATION_VERSION_MAJOR))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign_2(SB_KMIP_TAG_VALIDATION_VERSION_MINOR))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign_2(SB_KMIP_TAG_VALIDATION_TYPE))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign_2(SB_KMIP_TAG_VALIDATION_LEVEL))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign_2(SB_KMIP_TAG_VALIDATION_CERTIFICATE_IDENTIFIER))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign_2(SB_KMIP_TAG_VALIDATION_CERTIFICATE_URI))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign_2(SB_KMIP_TAG_VALIDATION_VENDOR_URI))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign_2(SB_KMIP_TAG_VALIDATION_PROFILE))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign_2(SB_KMIP_TAG_PROFILE_INFORMATION))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign_2(SB_KMIP_TAG_PROFILE_NAME))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign_2(SB_KMIP_TAG_SERVER_URI))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign_2(SB_KMIP_TAG_SERVER_PORT))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign_2(SB_KMIP_TAG_STREAMING_CAPABILITY))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign_2(SB_KMIP_TAG_ASYNCHRONOUS_CAPABILITY))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign_2(SB_KMIP_TAG_ATTESTATION_CAPABILITY))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign_2(SB_KMIP_TAG_UNWRAP_MODE))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign_2(SB_KMIP_TAG_DESTROY_ACTION))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign_2(SB_KMIP_TAG_SHREDDING_ALGORITHM))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign_2(SB_KMIP_TAG_RNG_MODE))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign_2(SB_KMIP_TAG_CLIENT_REGISTRATION_METHOD))) {
                                                                                                // Unlike every other level, this innermost test is
                                                                                                // positive and has no else. On a miss, result keeps
                                                                                                // the empty string assigned in the first chain,
                                                                                                // which is what the method returns for an unknown
                                                                                                // tag.
                                                                                                if (SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign_2(SB_KMIP_TAG_CAPABILITY_INFORMATION))) {
                                                                                                result = "Capability Information";
                                                                                                }
                                                                                                } else {
                                                                                                result = "Client Registration Method";
                                                                                                }
                                                                                                } else {
                                                                                                result = "RNG Mode";
                                                                                                }
                                                                                                } else {
                                                                                                result = "Shredding Algorithm";
                                                                                                }
                                                                                                } else {
                                                                                                result = "Destroy Action";
                                                                                                }
                                                                                                } else {
                                                                                                result = "Unwrap Mode";
                                                                                                }
                                                                                                } else {
                                                                                                result = "Attestation Capability";
                                                                                                }
                                                                                                } else {
                                                                                                result = "Asynchronous Capability";
                                                                                                }
                                                                                                } else {
                                                                                                result = "Streaming Capability";
                                                                                                }
                                                                                                } else {
                                                                                                result = "Server Port";
                                                                                                }
                                                                                                } else {
                                                                                                result = "Server URI";
                                                                                                }
                                                                                                } else {
                                                                                                result = "Profile Name";
                                                                                                }
                                                                                                } else {
                                                                                                result = "Profile Information";
                                                                                                }
                                                                                                } else {
                                                                                                result = "Validation Profile";
                                                                                                }
                                                                                                } else {
                                                                                                result = "Validation Vendor URI";
                                                                                                }
                                                                                                } else {
                                                                                                result = "Validation Certificate URI";
                                                                                                }
                                                                                                } else {
                                                                                                result = "Validation Certificate Identifier";
                                                                                                }
                                                                                                } else {
                                                                                                result = "Validation Level";
                                                                                                }
                                                                                                } else {
                                                                                                result = "Validation Type";
                                                                                                }
                                                                                                } else {
                                                                                                result = "Validation Version Minor";
                                                                                                }
                                                                                                } else {
                                                                                                result = "Validation Version Major";
                                                                                                }
                                                                                                } else {
                                                                                                result = "Validation Authority URI";
                                                                                                }
                                                                                                } else {
                                                                                                result = "Validation Authority Country";
                                                                                                }
                                                                                                } else {
                                                                                                result = "Validation Authority Type";
                                                                                                }
                                                                                                } else {
                                                                                                result = "Validation Information";
                                                                                                }
                                                                                                } else {
                                                                                                result = "Random Number Generator";
                                                                                                }
                                                                                                } else {
                                                                                                result = "Prediction Resistance";
                                                                                                }
                                                                                                } else {
                                                                                                result = "FIPS186 Variation";
                                                                                                }
                                                                                                } else {
                                                                                                result = "DRBG Algorithm";
                                                                                                }
                                                                                                } else {
                                                                                                result = "RNG Algorithm";
                                                                                                }
                                                                                            } else {
                                                                                                result = "RNG Parameters";
                                                                                            }
                                                                                        } else {
                                                                                            result = "Final Indicator";
                                                                                        }
                                                                                    } else {
                                                                                        result = "Init Indicator";
                                                                                    }
                                                                                } else {
                                                                                    result = "Correlation Value";
                                                                                }
                                                                            } else {
                                                                                result = "Located Items";
                                                                            }
                                                                        } else {
                                                                            result = "Offset Items";
                                                                        }
                                                                    } else {
                                                                        result = "Attestation Capable Indicator";
                                                                    }
                                                                } else {
                                                                    result = "Invocation Field Length";
                                                                }
                                                            } else {
                                                                result = "Initial Counter Value";
                                                            }
                                                        } else {
                                                            result = "Counter Length";
                                                        }
                                                    } else {
                                                        result = "Fixed Field Length";
                                                    }
                                                } else {
                                                    result = "Tag Length";
                                                }
                                            } else {
                                                result = "IV Length";
                                            }
                                        } else {
                                            result = "Attestation Assertion";
                                        }
                                    } else {
                                        result = "Attestation Measurement";
                                    }
                                } else {
                                    result = "Nonce Value";
                                }
                            } else {
                                result = "Nonce ID";
                            }
                        } else {
                            result = "Nonce";
                        }
                    } else {
                        result = "Attestation Type";
                    }
                } else {
                    result = "MAC Data";
                }
            } else {
                result = "Random IV";
            }
        }
        // The result is never null on return. Every path through the first chain assigns a string,
        // and the second chain either leaves the empty string in place or replaces it with a name.
        return result;
    }

    /**
     * Maps an item type code to its name: 1 Structure, 2 Integer, 3 LongInteger, 4 BigInteger, 5
     * Enumeration, 6 Boolean, 7 TextString, 8 ByteString, 9 DateTime, 10 Interval. Any other code,
     * including zero and negative values, gives an empty string. This is the inverse of
     * tagTypeValue for codes 1 to 10.
     */
    public static final String tagTypeName(int typeCode) {
        // This guard keeps the nine decrements below from reaching Integer.MIN_VALUE. The smallest
        // value they can produce is typeCode - 9, which is at least -8, so nothing wraps around.
        if (typeCode >= 1) {
            // Each step subtracts one more and tests the previous difference against 1, so the Nth
            // test matches typeCode N. For example, typeCode 4 gives code1 3, code2 2 and code3 1,
            // so the fourth test returns "BigInteger".
            int code1 = typeCode - 1;
            if (typeCode == 1) {
                return "Structure";
            }
            int code2 = code1 - 1;
            if (code1 == 1) {
                return "Integer";
            }
            int code3 = code2 - 1;
            if (code2 == 1) {
                return "LongInteger";
            }
            int code4 = code3 - 1;
            if (code3 == 1) {
                return "BigInteger";
            }
            int code5 = code4 - 1;
            if (code4 == 1) {
                return "Enumeration";
            }
            int code6 = code5 - 1;
            if (code5 == 1) {
                return "Boolean";
            }
            int code7 = code6 - 1;
            if (code6 == 1) {
                return "TextString";
            }
            int code8 = code7 - 1;
            if (code7 == 1) {
                return "ByteString";
            }
            int code9 = code8 - 1;
            if (code8 == 1) {
                return "DateTime";
            }
            // code9 is typeCode - 9, so this matches typeCode 10. Anything above 10 fails every
            // test and falls through to the empty string.
            if (code9 == 1) {
                return "Interval";
            }
        }
        // An unknown code returns an empty string here, not an exception. tagTypeValue throws only
        // for unknown non-empty names.
        return "";
    }

    /**
     * Maps a type name to its code, using the same numbering as tagTypeName: Structure 1 through
     * Interval 10. Names must match the listed spellings as compared by SBStrUtils.stringEquals.
     * Any other non-empty name throws EElKMIPError.
     */
    public static final int tagTypeValue(String name) {
        int typeValue;
        // A null or empty name takes the else branch at the bottom and returns 1, the same as
        // "Structure". As a result, passing an out-of-range code through tagTypeName and then back
        // here gives 1 rather than an error.
        if ((name == null ? 0 : name.length()) != 0 && !SBStrUtils.stringEquals(name, "Structure")) {
            if (!SBStrUtils.stringEquals(name, "Integer")) {
                if (!SBStrUtils.stringEquals(name, "LongInteger")) {
                    if (!SBStrUtils.stringEquals(name, "BigInteger")) {
                        if (!SBStrUtils.stringEquals(name, "Enumeration")) {
                            if (!SBStrUtils.stringEquals(name, "Boolean")) {
                                if (!SBStrUtils.stringEquals(name, "TextString")) {
                                    if (!SBStrUtils.stringEquals(name, "ByteString")) {
                                        if (!SBStrUtils.stringEquals(name, "DateTime")) {
                                            if (!SBStrUtils.stringEquals(name, "Interval")) {
                                                // Only a non-empty name that matches none of the ten
                                                // listed spellings reaches this throw.
                                                throw new EElKMIPError("Unknown Tag Type");
                                            }
                                            // "Interval" is the last name tested, so its code 10
                                            // is assigned just after the throw, on the path where
                                            // the final test succeeded.
                                            typeValue = 10;
                                        } else {
                                            typeValue = 9;
                                        }
                                    } else {
                                        typeValue = 8;
                                    }
                                } else {
                                    typeValue = 7;
                                }
                            } else {
                                typeValue = 6;
                            }
                        } else {
                            typeValue = 5;
                        }
                    } else {
                        typeValue = 4;
                    }
                } else {
                    typeValue = 3;
                }
            } else {
                typeValue = 2;
            }
        } else {
            // This branch is reached by "Structure" and also by a null or empty name, because the
            // length test short-circuits the comparison.
            typeValue = 1;
        }
        // On return, typeValue is always between 1 and 10. Every path either assigns one of those
        // values or throws.
        return typeValue;
    }
} // class SBKMIPEncodingCommon
