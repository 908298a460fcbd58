package obnorix.KMIPCommon;
import obnorix.Base.TByteArrayConst;
import app.crypto.support.ArrayHelper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.a_2;
import obnorix.Base.b_2;
import obnorix.Base.SBDumper;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDumper;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TElStringList;
import obnorix.Base.TElStringTokenizer;

/**
 * KMIP tag constants, both as string forms and as byte-array constants.
 *
 * Holds the KMIP tag constants as public static fields, plus a converter that turns spaced names
 * into CamelCase identifiers.
 *
 *  KMIP message encoding common methods and constants.
 *
 * Static helpers for turning KMIP enumeration values into display text, keyed by the tag that
 * carries them.
 *
 * Tag constants for enumeration-typed KMIP fields, and the conversion of enumeration text to its
 * number. getEnumValue matches these tags by byte content through compareContent, not by
 * reference.
 *
 * Holds the KMIP tag constants as public static TByteArrayConst fields, plus a name-to-value
 * lookup for the Storage Status Mask. The class is final and has only static members, so nothing
 * here depends on an instance. The fields are not final, so any code can replace one.
 * internalFinalize then acts on whatever object each field refers to when it runs.
 *
 * Static helpers for KMIP tags and item types: turning tag bytes into display names, and
 * converting between type codes and type names. Every member shown here is static.
 *
 * Holds the tag constants for this encoding and the lookup that turns a tag's display name into
 * its tag bytes. The constants are what the lookup hands back, so their contents decide both the
 * result and whether a name counts as found.
 *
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


  public static final String SB_KMIP_TAGNAME_SUBJECT_DISTINGUISHED_NAME = "Subject Distinguished Name";
  public static final String SB_KMIP_TAGNAME_SYMMETRIC_KEY = "Symmetric Key";
  public static final String SB_KMIP_TAGNAME_TAG_LENGTH = "Tag Length";
  public static final String SB_KMIP_TAGNAME_TEMPLATE = "Template";
  public static final String SB_KMIP_TAGNAME_TEMPLATE_ATTRIBUTE = "Template Attribute";
  public static final String SB_KMIP_TAGNAME_TIME_STAMP = "Time Stamp";
  public static final String SB_KMIP_TAGNAME_UNIQUE_BATCH_ITEM_ID = "Unique Batch Item ID";
  public static final String SB_KMIP_TAGNAME_UNIQUE_IDENTIFIER = "Unique Identifier";
  public static final String SB_KMIP_TAGNAME_UNWRAP_MODE = "Unwrap Mode";
  public static final String SB_KMIP_TAGNAME_USAGE_LIMITS = "Usage Limits";
  public static final String SB_KMIP_TAGNAME_USAGE_LIMITS_COUNT = "Usage Limits Count";
  public static final String SB_KMIP_TAGNAME_USAGE_LIMITS_TOTAL = "Usage Limits Total";
  public static final String SB_KMIP_TAGNAME_USAGE_LIMITS_UNIT = "Usage Limits Unit";
  public static final String SB_KMIP_TAGNAME_USERNAME = "Username";
  public static final String SB_KMIP_TAGNAME_VALIDATION_AUTHORITY_COUNTRY = "Validation Authority Country";
  public static final String SB_KMIP_TAGNAME_VALIDATION_AUTHORITY_TYPE = "Validation Authority Type";
  public static final String SB_KMIP_TAGNAME_VALIDATION_AUTHORITY_URI = "Validation Authority URI";
  public static final String SB_KMIP_TAGNAME_VALIDATION_CERTIFICATE_IDENTIFIER = "Validation Certificate Identifier";
  public static final String SB_KMIP_TAGNAME_VALIDATION_CERTIFICATE_URI = "Validation Certificate URI";
  public static final String SB_KMIP_TAGNAME_VALIDATION_INFORMATION = "Validation Information";
  public static final String SB_KMIP_TAGNAME_VALIDATION_LEVEL = "Validation Level";
  public static final String SB_KMIP_TAGNAME_VALIDATION_PROFILE = "Validation Profile";
  public static final String SB_KMIP_TAGNAME_VALIDATION_TYPE = "Validation Type";
  public static final String SB_KMIP_TAGNAME_VALIDATION_VENDOR_URI = "Validation Vendor URI";
  public static final String SB_KMIP_TAGNAME_VALIDATION_VERSION_MAJOR = "Validation Version Major";
  public static final String SB_KMIP_TAGNAME_VALIDATION_VERSION_MINOR = "Validation Version Minor";
  public static final String SB_KMIP_TAGNAME_VALIDITY_DATE = "Validity Date";
  public static final String SB_KMIP_TAGNAME_VALIDITY_INDICATOR = "Validity Indicator";
  public static final String SB_KMIP_TAGNAME_VENDOR_EXTENSION = "Vendor Extension";
  public static final String SB_KMIP_TAGNAME_VENDOR_IDENTIFICATION = "Vendor Identification";
  public static final String SB_KMIP_TAGNAME_WRAPPING_METHOD = "Wrapping Method";
  public static final byte SB_KMIP_TAGNAME_X = (byte)0x58;
  public static final String SB_KMIP_TAGNAME_X509_CERTIFICATE_IDENTIFIER = "X.509 Certificate Identifier";
  public static final String SB_KMIP_TAGNAME_X509_CERTIFICATE_ISSUER = "X.509 Certificate Issuer";
  public static final String SB_KMIP_TAGNAME_X509_CERTIFICATE_SUBJECT = "X.509 Certificate Subject";
  public static final byte SB_KMIP_TAGNAME_Y = (byte)0x59;

  // Encoded KMIP tags as three characters: 0x42, 0x00 and the low byte of the tag.
  public static final String SB_KMIP_TAG_ACTIVATION_DATE_STR = "B\0\u0001";
  public static final String SB_KMIP_TAG_ALTERNATIVE_NAME_STR = "B\0\u00bf";
  public static final String SB_KMIP_TAG_ALTERNATIVE_NAME_TYPE_STR = "B\0\u00c1";
  public static final String SB_KMIP_TAG_ALTERNATIVE_NAME_VALUE_STR = "B\0\u00c0";
  public static final String SB_KMIP_TAG_APPLICATION_DATA_STR = "B\0\u0002";
  public static final String SB_KMIP_TAG_APPLICATION_NAMESPACE_STR = "B\0\u0003";
  public static final String SB_KMIP_TAG_APPLICATION_SPECIFIC_INFORMATION_STR = "B\0\u0004";
  public static final String SB_KMIP_TAG_ARCHIVE_DATE_STR = "B\0\u0005";
  public static final String SB_KMIP_TAG_ASYNCHRONOUS_CAPABILITY_STR = "B\0\u00f0";
  public static final String SB_KMIP_TAG_ASYNCHRONOUS_CORRELATION_VALUE_STR = "B\0\u0006";
  public static final String SB_KMIP_TAG_ASYNCHRONOUS_INDICATOR_STR = "B\0\u0007";
  public static final String SB_KMIP_TAG_ATTESTATION_ASSERTION_STR = "B\0\u00cc";
  public static final String SB_KMIP_TAG_ATTESTATION_CAPABILITY_STR = "B\0\u00f1";
  public static final String SB_KMIP_TAG_ATTESTATION_CAPABLE_INDICATOR_STR = "B\0\u00d3";
  public static final String SB_KMIP_TAG_ATTESTATION_MEASUREMENT_STR = "B\0\u00cb";
  public static final String SB_KMIP_TAG_ATTESTATION_TYPE_STR = "B\0\u00c7";
  public static final String SB_KMIP_TAG_ATTRIBUTE_INDEX_STR = "B\0\t";
  public static final String SB_KMIP_TAG_ATTRIBUTE_NAME_STR = "B\0\n";
  public static final String SB_KMIP_TAG_ATTRIBUTE_STR = "B\0\b";
  public static final String SB_KMIP_TAG_ATTRIBUTE_VALUE_STR = "B\0\u000b";
  public static final String SB_KMIP_TAG_AUTHENTICATION_STR = "B\0\f";
  public static final String SB_KMIP_TAG_BATCH_COUNT_STR = "B\0\r";
  public static final String SB_KMIP_TAG_BATCH_ERROR_CONTINUATION_OPTION_STR = "B\0\u000e";
  public static final String SB_KMIP_TAG_BATCH_ITEM_STR = "B\0\u000f";
  public static final String SB_KMIP_TAG_BATCH_ORDER_OPTION_STR = "B\0\u0010";
  public static final String SB_KMIP_TAG_BLOCK_CIPHER_MODE_STR = "B\0\u0011";
  public static final String SB_KMIP_TAG_CANCELLATION_RESULT_STR = "B\0\u0012";
  public static final String SB_KMIP_TAG_CAPABILITY_INFORMATION_STR = "B\0\u00f7";
  public static final String SB_KMIP_TAG_CERTIFICATE_IDENTIFIER_STR = "B\0\u0014";
  public static final String SB_KMIP_TAG_CERTIFICATE_ISSUER_ALTERNATIVE_NAME_STR = "B\0\u0016";
  public static final String SB_KMIP_TAG_CERTIFICATE_ISSUER_DISTINGUISHED_NAME_STR = "B\0\u0017";
  public static final String SB_KMIP_TAG_CERTIFICATE_ISSUER_STR = "B\0\u0015";
  public static final String SB_KMIP_TAG_CERTIFICATE_LENGTH_STR = "B\0\u00ad";
  public static final String SB_KMIP_TAG_CERTIFICATE_REQUEST_STR = "B\0\u0018";
  public static final String SB_KMIP_TAG_CERTIFICATE_REQUEST_TYPE_STR = "B\0\u0019";
  public static final String SB_KMIP_TAG_CERTIFICATE_SERIAL_NUMBER_STR = "B\0\u00af";
  public static final String SB_KMIP_TAG_CERTIFICATE_STR = "B\0\u0013";
  public static final String SB_KMIP_TAG_CERTIFICATE_SUBJECT_ALTERNATIVE_NAME_STR = "B\0\u001b";
  public static final String SB_KMIP_TAG_CERTIFICATE_SUBJECT_DISTINGUISHED_NAME_STR = "B\0\u001c";
  public static final String SB_KMIP_TAG_CERTIFICATE_SUBJECT_STR = "B\0\u001a";
  public static final String SB_KMIP_TAG_CERTIFICATE_TYPE_STR = "B\0\u001d";
  public static final String SB_KMIP_TAG_CERTIFICATE_VALUE_STR = "B\0\u001e";
  public static final String SB_KMIP_TAG_CLIENT_REGISTRATION_METHOD_STR = "B\0\u00f6";
  public static final String SB_KMIP_TAG_COMMON_TEMPLATE_ATTRIBUTE_STR = "B\0\u001f";
  public static final String SB_KMIP_TAG_COMPROMISE_DATE_STR = "B\0 ";
  public static final String SB_KMIP_TAG_COMPROMISE_OCCURRENCE_DATE_STR = "B\0!";
  public static final String SB_KMIP_TAG_CONTACT_INFORMATION_STR = "B\0\"";
  public static final String SB_KMIP_TAG_CORRELATION_VALUE_STR = "B\0\u00d6";
  public static final String SB_KMIP_TAG_COUNTER_LENGTH_STR = "B\0\u00d0";
  public static final String SB_KMIP_TAG_CREDENTIAL_STR = "B\0#";
  public static final String SB_KMIP_TAG_CREDENTIAL_TYPE_STR = "B\0$";
  public static final String SB_KMIP_TAG_CREDENTIAL_VALUE_STR = "B\0%";
  public static final String SB_KMIP_TAG_CRITICALITY_INDICATOR_STR = "B\0&";
  public static final String SB_KMIP_TAG_CRT_COEFFICIENT_STR = "B\0'";
  public static final String SB_KMIP_TAG_CRYPTOGRAPHIC_ALGORITHM_STR = "B\0(";
  public static final String SB_KMIP_TAG_CRYPTOGRAPHIC_DOMAIN_PARAMETERS_STR = "B\0)";
  public static final String SB_KMIP_TAG_CRYPTOGRAPHIC_LENGTH_STR = "B\0*";
  public static final String SB_KMIP_TAG_CRYPTOGRAPHIC_PARAMETERS_STR = "B\0+";
  public static final String SB_KMIP_TAG_CRYPTOGRAPHIC_USAGE_MASK_STR = "B\0,";
  public static final String SB_KMIP_TAG_CUSTOM_ATTRIBUTE_STR = "B\0-";
  public static final String SB_KMIP_TAG_DATA_LENGTH_STR = "B\0\u00c4";
  public static final String SB_KMIP_TAG_DATA_STR = "B\0\u00c2";
  public static final String SB_KMIP_TAG_DEACTIVATION_DATE_STR = "B\0/";
  public static final String SB_KMIP_TAG_DERIVATION_DATA_STR = "B\u00000";
  public static final String SB_KMIP_TAG_DERIVATION_METHOD_STR = "B\u00001";
  public static final String SB_KMIP_TAG_DERIVATION_PARAMETERS_STR = "B\u00002";
  public static final String SB_KMIP_TAG_DESTROY_ACTION_STR = "B\0\u00f3";
  public static final String SB_KMIP_TAG_DESTROY_DATE_STR = "B\u00003";
  public static final String SB_KMIP_TAG_DEVICE_IDENTIFIER_STR = "B\0\u00a2";
  public static final String SB_KMIP_TAG_DEVICE_SERIAL_NUMBER_STR = "B\0\u00b0";
  public static final String SB_KMIP_TAG_DIGEST_STR = "B\u00004";
  public static final String SB_KMIP_TAG_DIGEST_VALUE_STR = "B\u00005";
  public static final String SB_KMIP_TAG_DIGITAL_SIGNATURE_ALGORITHM_STR = "B\0\u00ae";
  public static final String SB_KMIP_TAG_DRBG_ALGORITHM_STR = "B\0\u00db";
  public static final String SB_KMIP_TAG_D_STR = "B\0.";
  public static final String SB_KMIP_TAG_ENCODING_OPTION_STR = "B\0\u00a3";
  public static final String SB_KMIP_TAG_ENCRYPTION_KEY_INFORMATION_STR = "B\u00006";
  public static final String SB_KMIP_TAG_EXTENSION_INFORMATION_STR = "B\0\u00a4";
  public static final String SB_KMIP_TAG_EXTENSION_NAME_STR = "B\0\u00a5";
  public static final String SB_KMIP_TAG_EXTENSION_TAG_STR = "B\0\u00a6";
  public static final String SB_KMIP_TAG_EXTENSION_TYPE_STR = "B\0\u00a7";
  public static final String SB_KMIP_TAG_FINAL_INDICATOR_STR = "B\0\u00d8";
  public static final String SB_KMIP_TAG_FIPS186_VARIATION_STR = "B\0\u00dc";
  public static final String SB_KMIP_TAG_FIXED_FIELD_LENGTH_STR = "B\0\u00cf";
  public static final String SB_KMIP_TAG_FRESH_STR = "B\0\u00a8";
  public static final String SB_KMIP_TAG_G_STR = "B\u00007";
  public static final String SB_KMIP_TAG_HASHING_ALGORITHM_STR = "B\08";
  public static final String SB_KMIP_TAG_INITIALIZATION_VECTOR_STR = "B\0:";
  public static final String SB_KMIP_TAG_INITIAL_COUNTER_VALUE_STR = "B\0\u00d1";
  public static final String SB_KMIP_TAG_INITIAL_DATE_STR = "B\09";
  public static final String SB_KMIP_TAG_INIT_INDICATOR_STR = "B\0\u00d7";
  public static final String SB_KMIP_TAG_INVOCATION_FIELD_LENGTH_STR = "B\0\u00d2";
  public static final String SB_KMIP_TAG_ISSUER_ALTERNATIVE_NAME_STR = "B\0\u00b1";
  public static final String SB_KMIP_TAG_ISSUER_DISTINGUISHED_NAME_STR = "B\0\u00b2";
  public static final String SB_KMIP_TAG_ISSUER_STR = "B\0;";
  public static final String SB_KMIP_TAG_ITERATION_COUNT_STR = "B\0<";
  public static final String SB_KMIP_TAG_IVCOUNTERNONCE_STR = "B\0=";
  public static final String SB_KMIP_TAG_IV_LENGTH_STR = "B\0\u00cd";
  public static final String SB_KMIP_TAG_J_STR = "B\0>";
  public static final String SB_KMIP_TAG_KEY_BLOCK_STR = "B\0@";
  public static final String SB_KMIP_TAG_KEY_COMPRESSION_TYPE_STR = "B\0A";
  public static final String SB_KMIP_TAG_KEY_FORMAT_TYPE_STR = "B\0B";
  public static final String SB_KMIP_TAG_KEY_MATERIAL_STR = "B\0C";
  public static final String SB_KMIP_TAG_KEY_PART_IDENTIFIER_STR = "B\0D";
  public static final String SB_KMIP_TAG_KEY_ROLE_TYPE_STR = "B\0\u0083";
  public static final String SB_KMIP_TAG_KEY_STR = "B\0?";
  public static final String SB_KMIP_TAG_KEY_VALUE_LOCATION_STR = "B\0\u00b8";
  public static final String SB_KMIP_TAG_KEY_VALUE_LOCATION_TYPE_STR = "B\0\u00ba";
  public static final String SB_KMIP_TAG_KEY_VALUE_LOCATION_VALUE_STR = "B\0\u00b9";
  public static final String SB_KMIP_TAG_KEY_VALUE_PRESENT_STR = "B\0\u00bb";
  public static final String SB_KMIP_TAG_KEY_VALUE_STR = "B\0E";
  public static final String SB_KMIP_TAG_KEY_WRAPPING_DATA_STR = "B\0F";
  public static final String SB_KMIP_TAG_KEY_WRAPPING_SPECIFICATION_STR = "B\0G";
  public static final String SB_KMIP_TAG_LAST_CHANGE_DATE_STR = "B\0H";
  public static final String SB_KMIP_TAG_LEASE_TIME_STR = "B\0I";
  public static final String SB_KMIP_TAG_LINKED_OBJECT_IDENTIFIER_STR = "B\0L";
  public static final String SB_KMIP_TAG_LINK_STR = "B\0J";
  public static final String SB_KMIP_TAG_LINK_TYPE_STR = "B\0K";
  public static final String SB_KMIP_TAG_LOCATED_ITEMS_STR = "B\0\u00d5";
  public static final String SB_KMIP_TAG_MACHINE_IDENTIFIER_STR = "B\0\u00a9";
  public static final String SB_KMIP_TAG_MACSIGNATURE_KEY_INFORMATION_STR = "B\0N";
  public static final String SB_KMIP_TAG_MACSIGNATURE_STR = "B\0M";
  public static final String SB_KMIP_TAG_MAC_DATA_STR = "B\0\u00c6";
  public static final String SB_KMIP_TAG_MAXIMUM_ITEMS_STR = "B\0O";
  public static final String SB_KMIP_TAG_MAXIMUM_RESPONSE_SIZE_STR = "B\0P";
  public static final String SB_KMIP_TAG_MEDIA_IDENTIFIER_STR = "B\0\u00aa";
  public static final String SB_KMIP_TAG_MESSAGE_EXTENSION_STR = "B\0Q";
  public static final String SB_KMIP_TAG_MODULUS_STR = "B\0R";
  public static final String SB_KMIP_TAG_NAME_STR = "B\0S";
  public static final String SB_KMIP_TAG_NAME_TYPE_STR = "B\0T";
  public static final String SB_KMIP_TAG_NAME_VALUE_STR = "B\0U";
  public static final String SB_KMIP_TAG_NETWORK_IDENTIFIER_STR = "B\0\u00ab";
  public static final String SB_KMIP_TAG_NONCE_ID_STR = "B\0\u00c9";
  public static final String SB_KMIP_TAG_NONCE_STR = "B\0\u00c8";
  public static final String SB_KMIP_TAG_NONCE_VALUE_STR = "B\0\u00ca";
  public static final String SB_KMIP_TAG_OBJECT_GROUP_MEMBER_STR = "B\0\u00ac";
  public static final String SB_KMIP_TAG_OBJECT_GROUP_STR = "B\0V";
  public static final String SB_KMIP_TAG_OBJECT_TYPE_STR = "B\0W";
  public static final String SB_KMIP_TAG_OFFSET_ITEMS_STR = "B\0\u00d4";
  public static final String SB_KMIP_TAG_OFFSET_STR = "B\0X";
  public static final String SB_KMIP_TAG_OPAQUE_DATA_TYPE_STR = "B\0Y";
  public static final String SB_KMIP_TAG_OPAQUE_DATA_VALUE_STR = "B\0Z";
  public static final String SB_KMIP_TAG_OPAQUE_OBJECT_STR = "B\0[";
  public static final String SB_KMIP_TAG_OPERATION_POLICY_NAME_STR = "B\0]";
  public static final String SB_KMIP_TAG_OPERATION_STR = "B\0\\";
  public static final String SB_KMIP_TAG_ORIGINAL_CREATION_DATE_STR = "B\0\u00bc";
  public static final String SB_KMIP_TAG_PADDING_METHOD_STR = "B\0_";
  public static final String SB_KMIP_TAG_PASSWORD_STR = "B\0\u00a1";
  public static final String SB_KMIP_TAG_PGP_KEY_STR = "B\0\u00bd";
  public static final String SB_KMIP_TAG_PGP_KEY_VERSION_STR = "B\0\u00be";
  public static final String SB_KMIP_TAG_PREDICTION_RESISTANCE_STR = "B\0\u00dd";
  public static final String SB_KMIP_TAG_PRIME_EXPONENT_P_STR = "B\0`";
  public static final String SB_KMIP_TAG_PRIME_EXPONENT_Q_STR = "B\0a";
  public static final String SB_KMIP_TAG_PRIME_FIELD_SIZE_STR = "B\0b";
  public static final String SB_KMIP_TAG_PRIVATE_EXPONENT_STR = "B\0c";
  public static final String SB_KMIP_TAG_PRIVATE_KEY_STR = "B\0d";
  public static final String SB_KMIP_TAG_PRIVATE_KEY_TEMPLATE_ATTRIBUTE_STR = "B\0e";
  public static final String SB_KMIP_TAG_PRIVATE_KEY_UNIQUE_IDENTIFIER_STR = "B\0f";
  public static final String SB_KMIP_TAG_PROCESS_START_DATE_STR = "B\0g";
  public static final String SB_KMIP_TAG_PROFILE_INFORMATION_STR = "B\0\u00eb";
  public static final String SB_KMIP_TAG_PROFILE_NAME_STR = "B\0\u00ec";
  public static final String SB_KMIP_TAG_PROTECT_STOP_DATE_STR = "B\0h";
  public static final String SB_KMIP_TAG_PROTOCOL_VERSION_MAJOR_STR = "B\0j";
  public static final String SB_KMIP_TAG_PROTOCOL_VERSION_MINOR_STR = "B\0k";
  public static final String SB_KMIP_TAG_PROTOCOL_VERSION_STR = "B\0i";
  public static final String SB_KMIP_TAG_PUBLIC_EXPONENT_STR = "B\0l";
  public static final String SB_KMIP_TAG_PUBLIC_KEY_STR = "B\0m";
  public static final String SB_KMIP_TAG_PUBLIC_KEY_TEMPLATE_ATTRIBUTE_STR = "B\0n";
  public static final String SB_KMIP_TAG_PUBLIC_KEY_UNIQUE_IDENTIFIER_STR = "B\0o";
  public static final String SB_KMIP_TAG_PUT_FUNCTION_STR = "B\0p";
  public static final String SB_KMIP_TAG_P_STR = "B\0^";
  public static final String SB_KMIP_TAG_QLENGTH_STR = "B\0s";
  public static final String SB_KMIP_TAG_QUERY_FUNCTION_STR = "B\0t";
  public static final String SB_KMIP_TAG_Q_STR = "B\0q";
  public static final String SB_KMIP_TAG_Q_STRING_STR = "B\0r";

	/**
	 * Each _STR value is exactly three chars: 'B', then '\0', then one char that differs per tag.
	 * Code that compares or converts these strings can rely on that fixed length and shared
	 * two-char prefix.
	 */
	public static final String SB_KMIP_TAG_RANDOM_IV_STR = "B\0\u00c5";
	public static final String SB_KMIP_TAG_RANDOM_NUMBER_GENERATOR_STR = "B\0\u00de";
	public static final String SB_KMIP_TAG_RECOMMENDED_CURVE_STR = "B\0u";
	public static final String SB_KMIP_TAG_REPLACED_UNIQUE_IDENTIFIER_STR = "B\0v";
	public static final String SB_KMIP_TAG_REQUEST_HEADER_STR = "B\0w";
	public static final String SB_KMIP_TAG_REQUEST_MESSAGE_STR = "B\0x";
	public static final String SB_KMIP_TAG_REQUEST_PAYLOAD_STR = "B\0y";
	public static final String SB_KMIP_TAG_RESPONSE_HEADER_STR = "B\0z";
	public static final String SB_KMIP_TAG_RESPONSE_MESSAGE_STR = "B\0{";
	public static final String SB_KMIP_TAG_RESPONSE_PAYLOAD_STR = "B\0|";
	public static final String SB_KMIP_TAG_RESULT_MESSAGE_STR = "B\0}";
	public static final String SB_KMIP_TAG_RESULT_REASON_STR = "B\0~";
	public static final String SB_KMIP_TAG_RESULT_STATUS_STR = "B\0\u007F";
	public static final String SB_KMIP_TAG_REVOCATION_MESSAGE_STR = "B\0\u0080";
	/**
	 * The fields are in name order, not value order: REASON_CODE's third char is above REASON's,
	 * yet it comes first. Declaration order has no effect on values, so nothing may assume this
	 * list is sorted by value.
	 */
	public static final String SB_KMIP_TAG_REVOCATION_REASON_CODE_STR = "B\0\u0082";
	public static final String SB_KMIP_TAG_REVOCATION_REASON_STR = "B\0\u0081";
	public static final String SB_KMIP_TAG_RNG_ALGORITHM_STR = "B\0\u00da";
	public static final String SB_KMIP_TAG_RNG_MODE_STR = "B\0\u00f5";
	public static final String SB_KMIP_TAG_RNG_PARAMETERS_STR = "B\0\u00d9";
	public static final String SB_KMIP_TAG_SALT_STR = "B\0\u0084";
	public static final String SB_KMIP_TAG_SECRET_DATA_STR = "B\0\u0085";
	public static final String SB_KMIP_TAG_SECRET_DATA_TYPE_STR = "B\0\u0086";
	public static final String SB_KMIP_TAG_SERIAL_NUMBER_STR = "B\0\u0087";
	public static final String SB_KMIP_TAG_SERVER_INFORMATION_STR = "B\0\u0088";
	/**
	 * SERVER_PORT and SERVER_URI also appear in name order, with SERVER_PORT's third char the
	 * higher of the two. New entries can go anywhere without shifting other values.
	 */
	public static final String SB_KMIP_TAG_SERVER_PORT_STR = "B\0\u00ee";
	public static final String SB_KMIP_TAG_SERVER_URI_STR = "B\0\u00ed";
	public static final String SB_KMIP_TAG_SHREDDING_ALGORITHM_STR = "B\0\u00f4";
	public static final String SB_KMIP_TAG_SIGNATURE_DATA_STR = "B\0\u00c3";
	public static final String SB_KMIP_TAG_SPLIT_KEY_METHOD_STR = "B\0\u008A";
	public static final String SB_KMIP_TAG_SPLIT_KEY_PARTS_STR = "B\0\u008B";
	public static final String SB_KMIP_TAG_SPLIT_KEY_STR = "B\0\u0089";
	public static final String SB_KMIP_TAG_SPLIT_KEY_THRESHOLD_STR = "B\0\u008C";
	public static final String SB_KMIP_TAG_STATE_STR = "B\0\u008D";
	public static final String SB_KMIP_TAG_STORAGE_STATUS_MASK_STR = "B\0\u008E";
	public static final String SB_KMIP_TAG_STREAMING_CAPABILITY_STR = "B\0\u00ef";
	public static final String SB_KMIP_TAG_SUBJECT_ALTERNATIVE_NAME_STR = "B\0\u00b3";
	public static final String SB_KMIP_TAG_SUBJECT_DISTINGUISHED_NAME_STR = "B\0\u00b4";
	public static final String SB_KMIP_TAG_SYMMETRIC_KEY_STR = "B\0\u008F";
	public static final String SB_KMIP_TAG_TAG_LENGTH_STR = "B\0\u00ce";
	public static final String SB_KMIP_TAG_TEMPLATE_ATTRIBUTE_STR = "B\0\u0091";
	public static final String SB_KMIP_TAG_TEMPLATE_STR = "B\0\u0090";
	public static final String SB_KMIP_TAG_TIME_STAMP_STR = "B\0\u0092";
	public static final String SB_KMIP_TAG_UNIQUE_BATCH_ITEM_ID_STR = "B\0\u0093";
	public static final String SB_KMIP_TAG_UNIQUE_IDENTIFIER_STR = "B\0\u0094";
	public static final String SB_KMIP_TAG_UNWRAP_MODE_STR = "B\0\u00f2";
	public static final String SB_KMIP_TAG_USAGE_LIMITS_COUNT_STR = "B\0\u0096";
	public static final String SB_KMIP_TAG_USAGE_LIMITS_STR = "B\0\u0095";
	public static final String SB_KMIP_TAG_USAGE_LIMITS_TOTAL_STR = "B\0\u0097";
	public static final String SB_KMIP_TAG_USAGE_LIMITS_UNIT_STR = "B\0\u0098";
	public static final String SB_KMIP_TAG_USERNAME_STR = "B\0\u0099";
	public static final String SB_KMIP_TAG_VALIDATION_AUTHORITY_COUNTRY_STR = "B\0\u00e1";
	public static final String SB_KMIP_TAG_VALIDATION_AUTHORITY_TYPE_STR = "B\0\u00e0";
	public static final String SB_KMIP_TAG_VALIDATION_AUTHORITY_URI_STR = "B\0\u00e2";
	public static final String SB_KMIP_TAG_VALIDATION_CERTIFICATE_IDENTIFIER_STR = "B\0\u00e7";
	public static final String SB_KMIP_TAG_VALIDATION_CERTIFICATE_URI_STR = "B\0\u00e8";
	public static final String SB_KMIP_TAG_VALIDATION_INFORMATION_STR = "B\0\u00df";
	public static final String SB_KMIP_TAG_VALIDATION_LEVEL_STR = "B\0\u00e6";
	public static final String SB_KMIP_TAG_VALIDATION_PROFILE_STR = "B\0\u00ea";
	public static final String SB_KMIP_TAG_VALIDATION_TYPE_STR = "B\0\u00e5";
	public static final String SB_KMIP_TAG_VALIDATION_VENDOR_URI_STR = "B\0\u00e9";
	public static final String SB_KMIP_TAG_VALIDATION_VERSION_MAJOR_STR = "B\0\u00e3";
	public static final String SB_KMIP_TAG_VALIDATION_VERSION_MINOR_STR = "B\0\u00e4";
	public static final String SB_KMIP_TAG_VALIDITY_DATE_STR = "B\0\u009A";
	public static final String SB_KMIP_TAG_VALIDITY_INDICATOR_STR = "B\0\u009B";
	public static final String SB_KMIP_TAG_VENDOR_EXTENSION_STR = "B\0\u009C";
	public static final String SB_KMIP_TAG_VENDOR_IDENTIFICATION_STR = "B\0\u009D";
	public static final String SB_KMIP_TAG_WRAPPING_METHOD_STR = "B\0\u009E";
	public static final String SB_KMIP_TAG_X509_CERTIFICATE_IDENTIFIER_STR = "B\0\u00b5";
	public static final String SB_KMIP_TAG_X509_CERTIFICATE_ISSUER_STR = "B\0\u00b6";
	public static final String SB_KMIP_TAG_X509_CERTIFICATE_SUBJECT_STR = "B\0\u00b7";
	/**
	 * Single-letter names such as X and Y stand as given. Only the third char tells them apart
	 * from the other tags.
	 */
	public static final String SB_KMIP_TAG_X_STR = "B\0\u009F";
	public static final String SB_KMIP_TAG_Y_STR = "B\0\u00A0";
	  /**
   * Each constant below is returned by tagValueByName when its name matches. The lookup treats a
   * zero-length result as "not found", so a constant whose bytes are empty at lookup time cannot
   * be told apart from a miss.
   */
    /**
     * These tag constants are public, static and not final, so any code can replace one.
     * tagNameByValue reads the fields on every call, so a replaced constant changes what the
     * lookup returns from then on.
     */

  /**
   * Each tag field gets a new TByteArrayConst from the no-argument constructor when the class is
   * loaded, so none of them is null before internalFinalize runs. A tag added here should also get
   * a matching line in internalFinalize, or that tag keeps its value after finalization.
   */
	/**
	 * These fields are neither final nor compile-time constants, so callers read them at run time.
	 * Each starts as whatever the no-arg TByteArrayConst constructor produces. Assigning a new
	 * object to one of these fields changes the tag for every later reader in the process, because
	 * the field is shared and static.
	 */
	public static TByteArrayConst SB_KMIP_TAG_ACTIVATION_DATE = new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_APPLICATION_DATA = new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_APPLICATION_NAMESPACE = new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_APPLICATION_SPECIFIC_INFORMATION = new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_ARCHIVE_DATE = new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_ASYNCHRONOUS_CORRELATION_VALUE = new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_ASYNCHRONOUS_INDICATOR = new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_ATTRIBUTE = new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_ATTRIBUTE_INDEX = new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_ATTRIBUTE_NAME = new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_ATTRIBUTE_VALUE = new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_AUTHENTICATION = new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_BATCH_COUNT = new TByteArrayConst();
	/**
	 * Tag keys are matched by byte content in getEnumAsText, so each constant must hold a distinct
	 * byte sequence, or the first branch that matches shadows the later ones.
	 */
	public static TByteArrayConst SB_KMIP_TAG_BATCH_ERROR_CONTINUATION_OPTION = new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_BATCH_ITEM = new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_BATCH_ORDER_OPTION = new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_BLOCK_CIPHER_MODE = new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_CANCELLATION_RESULT = new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_CERTIFICATE = new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_CERTIFICATE_IDENTIFIER = new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_CERTIFICATE_ISSUER = new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_CERTIFICATE_ISSUER_ALTERNATIVE_NAME = new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_CERTIFICATE_ISSUER_DISTINGUISHED_NAME = new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_CERTIFICATE_REQUEST = new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_CERTIFICATE_REQUEST_TYPE = new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_CERTIFICATE_SUBJECT = new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_CERTIFICATE_SUBJECT_ALTERNATIVE_NAME = new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_CERTIFICATE_SUBJECT_DISTINGUISHED_NAME = new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_CERTIFICATE_TYPE = new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_CERTIFICATE_VALUE = new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_COMMON_TEMPLATE_ATTRIBUTE = new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_COMPROMISE_DATE = new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_COMPROMISE_OCCURRENCE_DATE = new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_CONTACT_INFORMATION = new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_CREDENTIAL = new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_CREDENTIAL_TYPE = new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_CREDENTIAL_VALUE = new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_CRITICALITY_INDICATOR = new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_CRT_COEFFICIENT = new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_CRYPTOGRAPHIC_ALGORITHM = new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_CRYPTOGRAPHIC_DOMAIN_PARAMETERS = new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_CRYPTOGRAPHIC_LENGTH = new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_CRYPTOGRAPHIC_PARAMETERS = new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_CRYPTOGRAPHIC_USAGE_MASK = new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_CUSTOM_ATTRIBUTE = new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_D = new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_DEACTIVATION_DATE = new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_DERIVATION_DATA = new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_DERIVATION_METHOD = new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_DERIVATION_PARAMETERS = new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_DESTROY_DATE = new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_DIGEST = new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_DIGEST_VALUE = new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_ENCRYPTION_KEY_INFORMATION = new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_G = new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_HASHING_ALGORITHM = new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_INITIAL_DATE = new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_INITIALIZATION_VECTOR = new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_ISSUER = new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_ITERATION_COUNT = new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_IVCOUNTERNONCE = new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_J = new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_KEY = new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_KEY_BLOCK = new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_KEY_COMPRESSION_TYPE = new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_KEY_FORMAT_TYPE = new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_KEY_MATERIAL = new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_KEY_PART_IDENTIFIER = new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_KEY_VALUE = new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_KEY_WRAPPING_DATA = new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_KEY_WRAPPING_SPECIFICATION = new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_LAST_CHANGE_DATE = new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_LEASE_TIME = new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_LINK = new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_LINK_TYPE = new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_LINKED_OBJECT_IDENTIFIER = new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_MACSIGNATURE = new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_MACSIGNATURE_KEY_INFORMATION = new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_MAXIMUM_ITEMS = new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_MAXIMUM_RESPONSE_SIZE = new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_MESSAGE_EXTENSION = new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_MODULUS = new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_NAME = new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_NAME_TYPE = new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_NAME_VALUE = new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_OBJECT_GROUP = new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_OBJECT_TYPE = new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_OFFSET = new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_OPAQUE_DATA_TYPE = new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_OPAQUE_DATA_VALUE = new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_OPAQUE_OBJECT = new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_OPERATION = new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_OPERATION_POLICY_NAME = new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_P = new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_PADDING_METHOD = new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_PRIME_EXPONENT_P = new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_PRIME_EXPONENT_Q = new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_PRIME_FIELD_SIZE = new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_PRIVATE_EXPONENT = new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_PRIVATE_KEY = new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_PRIVATE_KEY_TEMPLATE_ATTRIBUTE = new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_PRIVATE_KEY_UNIQUE_IDENTIFIER = new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_PROCESS_START_DATE = new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_PROTECT_STOP_DATE = new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_PROTOCOL_VERSION = new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_PROTOCOL_VERSION_MAJOR = new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_PROTOCOL_VERSION_MINOR = new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_PUBLIC_EXPONENT = new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_PUBLIC_KEY = new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_PUBLIC_KEY_TEMPLATE_ATTRIBUTE = new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_PUBLIC_KEY_UNIQUE_IDENTIFIER = new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_PUT_FUNCTION = new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_Q = new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_Q_STRING = new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_QLENGTH = new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_QUERY_FUNCTION = new TByteArrayConst();
	/**
	 * From RECOMMENDED_CURVE through RESPONSE_PAYLOAD, a tag is declared both as a _STR string and
	 * as a byte-array field of the same base name. The two forms of one name must denote the same
	 * tag. Otherwise code that mixes the string and byte-array forms will read and write different
	 * tags.
	 */
	public static TByteArrayConst SB_KMIP_TAG_RECOMMENDED_CURVE = new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_REPLACED_UNIQUE_IDENTIFIER = new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_REQUEST_HEADER = new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_REQUEST_MESSAGE = new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_REQUEST_PAYLOAD = new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_RESPONSE_HEADER = new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_RESPONSE_MESSAGE = new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_RESPONSE_PAYLOAD = new TByteArrayConst();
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
  static char[] lowerAlphabet;
  static char[] upperAlphabet;
  static char[] digits;
  static char[] underscore;
  static {
    // Builds the character classes camelCase treats as word characters: ASCII 'a'-'z' (97-122),
    // 'A'-'Z' (65-90), '0'-'9' (48-57) and '_' (95).
    char[] buf;
    buf = new char[26];
    buf[0] = (char)97;
    buf[1] = (char)98;
    buf[2] = (char)99;
    buf[3] = (char)100;
    buf[4] = (char)101;
    buf[5] = (char)102;
    buf[6] = (char)103;
    buf[7] = (char)104;
    buf[8] = (char)105;
    buf[9] = (char)106;
    buf[10] = (char)107;
    buf[11] = (char)108;
    buf[12] = (char)109;
    buf[13] = (char)110;
    buf[14] = (char)111;
    buf[15] = (char)112;
    buf[16] = (char)113;
    buf[17] = (char)114;
    buf[18] = (char)115;
    buf[19] = (char)116;
    buf[20] = (char)117;
    buf[21] = (char)118;
    buf[22] = (char)119;
    buf[23] = (char)120;
    buf[24] = (char)121;
    buf[25] = (char)122;
    lowerAlphabet = buf;
    buf = new char[26];
    buf[0] = (char)65;
    buf[1] = (char)66;
    buf[2] = (char)67;
    buf[3] = (char)68;
    buf[4] = (char)69;
    buf[5] = (char)70;
    buf[6] = (char)71;
    buf[7] = (char)72;
    buf[8] = (char)73;
    buf[9] = (char)74;
    buf[10] = (char)75;
    buf[11] = (char)76;
    buf[12] = (char)77;
    buf[13] = (char)78;
    buf[14] = (char)79;
    buf[15] = (char)80;
    buf[16] = (char)81;
    buf[17] = (char)82;
    buf[18] = (char)83;
    buf[19] = (char)84;
    buf[20] = (char)85;
    buf[21] = (char)86;
    buf[22] = (char)87;
    buf[23] = (char)88;
    buf[24] = (char)89;
    buf[25] = (char)90;
    upperAlphabet = buf;
    buf = new char[10];
    buf[0] = (char)48;
    buf[1] = (char)49;
    buf[2] = (char)50;
    buf[3] = (char)51;
    buf[4] = (char)52;
    buf[5] = (char)53;
    buf[6] = (char)54;
    buf[7] = (char)55;
    buf[8] = (char)56;
    buf[9] = (char)57;
    digits = buf;
    buf = new char[1];
    buf[0] = (char)95;
    underscore = buf;
    // Runs only after all four tables have been assigned.
    internalInitialize();
  }
  // Turns a spaced name into CamelCase; other punctuation becomes '_' or a word break.
  public static final String camelCase(String s) {
    String result;
    int count;
    int removeFrom;
    int from;
    int spaceIndex;
    CamelCaseState st = new CamelCaseState();
    int len = 0;
    // A null input is treated like an empty one and yields "".
    if (s != null) {
      len = s.length();
    }
    result = "";
    if (len == 0) {
      return result;
    }
    // Parentheses become spaces so they act as word breaks. Each replacement swaps one character
    // for one, so the string keeps length len, which the index loop below relies on.
    result = SBStrUtils.stringReplace(SBStrUtils.stringReplace(s, "(", " "), ")", " ");
    // i counts from 1, so charAt(i - 1) reads the same position that replaceChar is given as i.
    int i = 1;
    if (i <= len) {
      do {
        // Only ASCII letters, digits and '_' are word characters, so any other character is
        // rewritten here, including non-ASCII letters.
        if (!charPresentInArray(st, result.charAt((i - 1)), lowerAlphabet) && !charPresentInArray(st, result.charAt((i - 1)), upperAlphabet) && !charPresentInArray(st, result.charAt((i - 1)), digits) && !charPresentInArray(st, result.charAt((i - 1)), underscore)) {
          // A separator becomes a word break only when a letter and then a lowercase letter follow
          // it. For example, "foo-bar" becomes "FooBar", while "a-b" gives "A_b" and "x-YZ" gives
          // "X_YZ".
          if (((i + 2) <= len) && (charPresentInArray(st, result.charAt(((i + 1) - 1)), lowerAlphabet) || charPresentInArray(st, result.charAt(((i + 1) - 1)), upperAlphabet)) && charPresentInArray(st, result.charAt(((i + 2) - 1)), lowerAlphabet)) {
            result = ArrayHelper.replaceChar(result, i, ' ');
          }
          else if (result.charAt((i - 1)) != ' ') {
            result = ArrayHelper.replaceChar(result, i, '_');
          }
        }
        i++;
      } while (len >= i);
    }
    if ((result.charAt((1 - 1)) != ' ') && !charPresentInArray(st, result.charAt((1 - 1)), lowerAlphabet) && !charPresentInArray(st, result.charAt((1 - 1)), upperAlphabet) && !charPresentInArray(st, result.charAt((1 - 1)), digits) && !charPresentInArray(st, result.charAt((1 - 1)), underscore)) {
      result = ArrayHelper.replaceChar(result, 1, '_');
    }
    if ((result.charAt((len - 1)) != ' ') && !charPresentInArray(st, result.charAt((len - 1)), lowerAlphabet) && !charPresentInArray(st, result.charAt((len - 1)), upperAlphabet) && !charPresentInArray(st, result.charAt((len - 1)), digits) && !charPresentInArray(st, result.charAt((len - 1)), underscore)) {
      result = (ArrayHelper.replaceChar(result, len, '_'));
    }
    // Trimming drops breaks that landed at either end, e.g. "(Optional)" becomes " Optional " and
    // then "Optional".
    result = (SBStrUtils.stringTrim(result));
    // A leading number is moved behind the first word
    if (charPresentInArray(st, result.charAt((1 - 1)), digits) && (len >= 2)) {
      i = 2;
      do {
        if (charPresentInArray(st, result.charAt((i - 1)), lowerAlphabet) || charPresentInArray(st, result.charAt((i - 1)), upperAlphabet)) {
          from = 1;
          count = i - 1;
          removeFrom = 1;
          String prefix = (SBStrUtils.stringSubstring(result, from, count));
          String rest = (SBStrUtils.stringRemove(result, removeFrom, (i - 1)));
          // When rest has a space beyond its start, the prefix is inserted at that space, which
          // puts the number after the first word of rest.
          if (SBStrUtils.stringIndexOf(rest, ' ') <= 1) {
            String[] side = new String[1];
            ArrayHelper.fillEmpty(side, 0);
            side[0] = rest;
            ArrayHelper.replaceInArray(side, rest, prefix);
            result = side[0];
          }
          else {
            spaceIndex = SBStrUtils.stringIndexOf(rest, ' ');
            result = SBStrUtils.stringInsert(rest, spaceIndex, prefix);
          }
          // Only the first leading run is moved, and the scan stops at the first letter.
          break;
        }
        i++;
      } while (len >= i);
    }
    result = SBStrUtils.stringTrim(result);
    // Only the first character is upper-cased, so a leading digit or '_' stays unchanged.
    result = ArrayHelper.replaceChar(result, 1, Character.toUpperCase(result.charAt((1 - 1))));
    if (len >= 2) {
      i = 2;
      do {
        // Only lowercase letters right after a space are raised. Letters after '_' keep their
        // case, and capitals already in the input are kept, e.g. "RSA key" becomes "RSAKey".
        if ((result.charAt(((i - 1) - 1)) == ' ') && charPresentInArray(st, result.charAt((i - 1)), lowerAlphabet)) {
          result = ArrayHelper.replaceChar(result, i, Character.toUpperCase(result.charAt((i - 1))));
        }
        i++;
      } while (len >= i);
    }
    // Spaces are removed last because they mark which letters get capitalised; removing them
    // earlier would lose the word boundaries.
    result = SBStrUtils.stringReplace(result, " ", "");
    return result;
  }

  // Fills the KMIP tag constants with their encoded tag bytes.
  public static final void internalInitialize() {
    TByteArrayConst tagTable = b_2.a(b_2.a(b_2.a(b_2.a(b_2.a(b_2.a(b_2.a(b_2.a(b_2.a(b_2.a(
        b_2.a(b_2.a(b_2.a(b_2.a(b_2.a(b_2.a(b_2.a(b_2.a(b_2.a(b_2.a(
        b_2.a(b_2.a(b_2.a(b_2.a(b_2.a(b_2.a(b_2.a(b_2.a(b_2.a(b_2.a(
        b_2.a(b_2.a(b_2.a(b_2.a(b_2.a(b_2.a(b_2.a(b_2.a(b_2.a(b_2.a(
        b_2.a(b_2.a(b_2.a(b_2.a(b_2.a(b_2.a(b_2.a(b_2.a(b_2.a(b_2.a(
        b_2.a(b_2.a(b_2.a(b_2.a(b_2.a(b_2.a(b_2.a(b_2.a(b_2.a(b_2.a(
        b_2.a(b_2.a(b_2.a(b_2.a(b_2.a(b_2.a(b_2.a(b_2.a(b_2.a(b_2.a(
        b_2.a(b_2.a(b_2.a(b_2.a(b_2.a(b_2.a(b_2.a(b_2.a(b_2.a(b_2.a(
        b_2.a(b_2.a(b_2.a(b_2.a(b_2.a(b_2.a(b_2.a(b_2.a(b_2.a(b_2.a(
        b_2.a(b_2.a(b_2.a(b_2.a(b_2.a(b_2.a(b_2.a(b_2.a(b_2.a(b_2.a(
        b_2.a(b_2.a(b_2.a(b_2.a(b_2.a(b_2.a(b_2.a(b_2.a(b_2.a(b_2.a(
        b_2.a(b_2.a(b_2.a(b_2.a(b_2.a(b_2.a(b_2.a(b_2.a(b_2.a(b_2.a(
        b_2.a(b_2.a(b_2.a(b_2.a(b_2.a(b_2.a(b_2.a(a_2.a("B\0\u0001"),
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
        SB_KMIP_TAG_ENCRYPTION_KEY_INFORMATION, "B\u00007"), SB_KMIP_TAG_G, "B\08"),
        SB_KMIP_TAG_HASHING_ALGORITHM, "B\09"), SB_KMIP_TAG_INITIAL_DATE, "B\0:"),
        SB_KMIP_TAG_INITIALIZATION_VECTOR, "B\0;"), SB_KMIP_TAG_ISSUER, "B\0<"), SB_KMIP_TAG_ITERATION_COUNT,
        "B\0="), SB_KMIP_TAG_IVCOUNTERNONCE, "B\0>"), SB_KMIP_TAG_J, "B\0?"), SB_KMIP_TAG_KEY, "B\0@"),
        SB_KMIP_TAG_KEY_BLOCK, "B\0A"), SB_KMIP_TAG_KEY_COMPRESSION_TYPE, "B\0B"), SB_KMIP_TAG_KEY_FORMAT_TYPE,
        "B\0C"), SB_KMIP_TAG_KEY_MATERIAL, "B\0D"), SB_KMIP_TAG_KEY_PART_IDENTIFIER, "B\0E"),
        SB_KMIP_TAG_KEY_VALUE, "B\0F"), SB_KMIP_TAG_KEY_WRAPPING_DATA, "B\0G"),
        SB_KMIP_TAG_KEY_WRAPPING_SPECIFICATION, "B\0H"), SB_KMIP_TAG_LAST_CHANGE_DATE, "B\0I"),
        SB_KMIP_TAG_LEASE_TIME, "B\0J"), SB_KMIP_TAG_LINK, "B\0K"), SB_KMIP_TAG_LINK_TYPE, "B\0L"),
        SB_KMIP_TAG_LINKED_OBJECT_IDENTIFIER, "B\0M"), SB_KMIP_TAG_MACSIGNATURE, "B\0N"),
        SB_KMIP_TAG_MACSIGNATURE_KEY_INFORMATION, "B\0O"), SB_KMIP_TAG_MAXIMUM_ITEMS, "B\0P"),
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
    b_2.a(b_2.a(b_2.a(b_2.a(b_2.a(b_2.a(b_2.a(b_2.a(b_2.a(b_2.a(
        b_2.a(b_2.a(b_2.a(b_2.a(b_2.a(b_2.a(b_2.a(b_2.a(b_2.a(b_2.a(
        b_2.a(b_2.a(b_2.a(b_2.a(b_2.a(b_2.a(b_2.a(b_2.a(b_2.a(b_2.a(
        b_2.a(b_2.a(b_2.a(b_2.a(b_2.a(b_2.a(b_2.a(b_2.a(b_2.a(b_2.a(
        b_2.a(b_2.a(b_2.a(b_2.a(b_2.a(b_2.a(b_2.a(b_2.a(b_2.a(b_2.a(
        b_2.a(b_2.a(b_2.a(b_2.a(b_2.a(b_2.a(b_2.a(b_2.a(b_2.a(b_2.a(
        b_2.a(b_2.a(b_2.a(b_2.a(b_2.a(b_2.a(b_2.a(b_2.a(b_2.a(b_2.a(
        b_2.a(b_2.a(b_2.a(b_2.a(b_2.a(b_2.a(b_2.a(b_2.a(b_2.a(b_2.a(
        b_2.a(b_2.a(b_2.a(b_2.a(b_2.a(b_2.a(b_2.a(b_2.a(b_2.a(b_2.a(
        b_2.a(b_2.a(b_2.a(b_2.a(b_2.a(b_2.a(b_2.a(b_2.a(b_2.a(b_2.a(
        b_2.a(b_2.a(b_2.a(b_2.a(b_2.a(b_2.a(b_2.a(b_2.a(b_2.a(b_2.a(
        b_2.a(b_2.a(b_2.a(b_2.a(b_2.a(b_2.a(b_2.a(b_2.a(b_2.a(tagTable,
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
  public final static boolean charPresentInArray(NestedVars vars, char c, char[] chars) {
    boolean result;
    result = false;
    
    // A null array gives stop = -1, so the loop never runs and the result is false. The first
    // match returns at once.
    final int stop = ((chars == null) ? 0 : chars.length) - 1;
    for(int i=0; i<=stop; i++) {
      if ((chars[i] == c)) {
        result = true;
        return result;
      }
    }
    
    return result;
  }
  private static final void finalizeImplicit() {
  }
  
  
  public final static String camelCaseIfNeed(String name, boolean needCamelCase) {
    String result;
    // When needCamelCase is false the name is returned unchanged.
    result = (needCamelCase) ? camelCase(name) : name;
    return result;
  }
  
  
  // Maps a usage name to its Cryptographic Usage Mask bit; 0 when the name is not known.
  public final static int cryptographicUsageMaskValue(String usageMask) {
    int result;
    if (SBStrUtils.stringEquals(usageMask, camelCase("Sign"))) {
      result = 0x00000001;
    }
    else {
              // Every candidate name goes through camelCase before comparing, so usageMask must
              // already be in the camel-cased form, not the spaced name. Each hit is a distinct
              // single bit, from 0x00000001 up to 0x00080000, so results for several names can be
              // OR'ed into one mask.
              if (SBStrUtils.stringEquals(usageMask, camelCase("Verify"))) 
              result = 0x00000002;      else        if (SBStrUtils.stringEquals(usageMask, camelCase("Encrypt"))) 
                result = 0x00000004;        else          if (SBStrUtils.stringEquals(usageMask, camelCase("Decrypt"))) 
                  result = 0x00000008;          else            if (SBStrUtils.stringEquals(usageMask, camelCase("Wrap Key"))) 
                    result = 0x00000010;            else              if (SBStrUtils.stringEquals(usageMask, camelCase("Unwrap Key"))) 
                      result = 0x00000020;              else                if (SBStrUtils.stringEquals(usageMask, camelCase("Export"))) 
                        result = 0x00000040;                else                  if (SBStrUtils.stringEquals(usageMask, camelCase("MAC Generate"))) 
                          result = 0x00000080;                  else                    if (SBStrUtils.stringEquals(usageMask, camelCase("MAC Verify"))) 
                            result = 0x00000100;                    else                      if (SBStrUtils.stringEquals(usageMask, camelCase("Derive Key"))) 
                              result = 0x00000200;                      else                        if (SBStrUtils.stringEquals(usageMask, camelCase("Content Commitment (Non Repudiation)"))) 
                                result = 0x00000400;                        else                          if (SBStrUtils.stringEquals(usageMask, camelCase("Key Agreement"))) 
                                  result = 0x00000800;                          else                            if (SBStrUtils.stringEquals(usageMask, camelCase("Certificate Sign"))) 
                                    result = 0x00001000;                            else                              if (SBStrUtils.stringEquals(usageMask, camelCase("CRL Sign"))) 
                                      result = 0x00002000;                              else                                if (SBStrUtils.stringEquals(usageMask, camelCase("Generate Cryptogram"))) 
                                        result = 0x00004000;                                else                                  if (SBStrUtils.stringEquals(usageMask, camelCase("Validate Cryptogram"))) 
                                          result = 0x00008000;                                  else                                    if (SBStrUtils.stringEquals(usageMask, camelCase("Translate Encrypt"))) 
                                            result = 0x00010000;                                    else                                      if (SBStrUtils.stringEquals(usageMask, camelCase("Translate Decrypt"))) 
                                                result = 0x00020000;                                      else                                        if (SBStrUtils.stringEquals(usageMask, camelCase("Translate Wrap"))) 
                                                  result = 0x00040000;                                        else                                          if (SBStrUtils.stringEquals(usageMask, camelCase("Translate Unwrap"))) 
                                                    result = 0x00080000;                                          else 
                                                      result = 0x00000000;
    }
    return result;
  }
  
  
  public final static void dumperKMIPNode(TSBDumperDetailLevel dumperLevel, String sTab, String sLabel, String sLBracket, String sRBracket, TElKMIPNode node) {
    TElDumper dumper = SBDumper.Dumper;
    // Nothing is written unless a global dumper exists and its level ordinal is nonzero, so the
    // whole tree walk is skipped when dumping is off.
    if ((dumper != null) && (dumper.getLevel().fpcOrdinal() != 0)) {
      if (node == null) {
        // A null node is reported as text instead of failing, which also covers null children
        // reached through recursion.
        SBDumper.Dumper.writeString(dumperLevel, sTab, sLabel, sLBracket, sRBracket, "Node: NULL");
      }
      else {
        SBDumper.Dumper.writeString(dumperLevel, sTab, sLabel, sLBracket, sRBracket, "Tag Name:");
        byte[] tagName = node.getTagName();
        // A null tag name is written as a zero-length binary block rather than skipped.
        SBDumper.Dumper.writeBinary(dumperLevel, sTab, sLabel, sLBracket, sRBracket, node.getTagName(), 0, (tagName == null) ? 0 : tagName.length);
        {
          String[] tagTypeText = new String[1];
          ArrayHelper.reset(tagTypeText, 0);
          tagTypeText[0] = "";
          ArrayHelper.concat(tagTypeText, "Tag Type: ", SBStrUtils.intToStr(node.getTagType()));
          SBDumper.Dumper.writeString(dumperLevel, sTab, sLabel, sLBracket, sRBracket, tagTypeText[0]);
        }
        // Tag type 0x09 values are formatted through getValueAsDateTime; every other type uses
        // getValueAsString.
        if (node.getTagType() != 0x09) {
          String[] valueText = new String[1];
          ArrayHelper.reset(valueText, 0);
          valueText[0] = "";
          ArrayHelper.concat(valueText, "Value: ", node.getValueAsString());
          SBDumper.Dumper.writeString(dumperLevel, sTab, sLabel, sLBracket, sRBracket, valueText[0]);
        }
        else {
          String[] valueText = new String[1];
          ArrayHelper.reset(valueText, 0);
          valueText[0] = "";
          ArrayHelper.concat(valueText, "Value: ", SBUtils.dateTimeToString(node.getValueAsDateTime()));
          SBDumper.Dumper.writeString(dumperLevel, sTab, sLabel, sLBracket, sRBracket, valueText[0]);
        }
        
        int tagType = node.getTagType();
        // Only tag types 0x02 and 0x05 also carry an enumeration tag name worth dumping.
        if ((tagType == 0x02) || (tagType == 0x05)) {
          SBDumper.Dumper.writeString(dumperLevel, sTab, sLabel, sLBracket, sRBracket, "Enumeration Tag Name:");
          byte[] enumTagName = node.getEnumTagName();
          SBDumper.Dumper.writeBinary(dumperLevel, sTab, sLabel, sLBracket, sRBracket, node.getEnumTagName(), 0, (enumTagName == null) ? 0 : enumTagName.length);
        }
        
        if (node.getChildNodesCount() > 0) {
          SBDumper.Dumper.writeString(dumperLevel, sTab, sLabel, sLBracket, sRBracket, "ChildNodes:");
          {
            final int stop = node.getChildNodesCount() - 1;
            for(int i=0; i<=stop; i++) {
              // Children are dumped recursively with the same tab and brackets, so nesting depth
              // is not visible in the output, and recursion depth equals the tree depth.
              dumperKMIPNode(dumperLevel, sTab, sLabel, sLBracket, sRBracket, node.getChildNode(i));
            }
          }
        }
        
      }
      
    }
    
  }

	/**
	 * Returns the display text for an enumeration value under the given tag. It throws
	 * EElKMIPError with "Unknown Enumeration" when the tag has no table, and with "Unknown
	 * Enumeration Value" for any other failure, including a value outside its table.
	 */
	public static final String getEnumAsText(byte[] tag, int value) {
		String s;
		// Every lookup failure is funnelled into the catch below, so no index or array exception
		// escapes as itself.
		try {
			// Branches are tested in order and the first content match wins. A new tag needs its
			// own branch and a table with the same base offset as its values.
			if (SBUtils.compareContent(tag, TByteArrayConst.assign(SB_KMIP_TAG_CREDENTIAL_TYPE))) {
				// Most tables are 1-based: value 1 reads index 0 and value 5 reads index 4. Value
				// 0 or any value past the table length becomes "Unknown Enumeration Value".
				s = SBKMIPConstants.SB_KMIP_CREDENTIAL_TYPE_STRS[value - 1];
			} else if (SBUtils.compareContent(tag, TByteArrayConst.assign(SB_KMIP_TAG_KEY_COMPRESSION_TYPE))) {
				s = SBKMIPConstants.SB_KMIP_KEY_COMPRESSION_TYPE_STRS[value - 1];
			} else if (SBUtils.compareContent(tag, TByteArrayConst.assign(SB_KMIP_TAG_KEY_FORMAT_TYPE))) {
				s = SBKMIPConstants.SB_KMIP_KEY_FORMAT_TYPE_STRS[value - 1];
			} else if (SBUtils.compareContent(tag, TByteArrayConst.assign(SB_KMIP_TAG_WRAPPING_METHOD))) {
				s = SBKMIPConstants.SB_KMIP_WRAPPING_METHOD_STRS[value - 1];
			} else if (SBUtils.compareContent(tag, TByteArrayConst.assign(SB_KMIP_TAG_RECOMMENDED_CURVE))) {
				s = SBKMIPConstants.SB_KMIP_RECOMMENDED_CURVE_STRS[value - 1];
			} else if (SBUtils.compareContent(tag, TByteArrayConst.assign(SB_KMIP_TAG_CERTIFICATE_TYPE))) {
				s = SBKMIPConstants.SB_KMIP_CERTIFICATE_TYPE_STRS[value - 1];
			} else if (SBUtils.compareContent(tag, TByteArrayConst.assign(SB_KMIP_TAG_DIGITAL_SIGNATURE_ALGORITHM))) {
				s = SBKMIPConstants.SB_KMIP_DIGITAL_SIGNATURE_ALGORITHM_STRS[value - 1];
			} else if (SBUtils.compareContent(tag, TByteArrayConst.assign(SB_KMIP_TAG_SPLIT_KEY_METHOD))) {
				s = SBKMIPConstants.SB_KMIP_SPLIT_KEY_METHOD_STRS[value - 1];
			} else if (SBUtils.compareContent(tag, TByteArrayConst.assign(SB_KMIP_TAG_SECRET_DATA_TYPE))) {
				s = SBKMIPConstants.SB_KMIP_SECRET_DATA_TYPE_STRS[value - 1];
			} else if (SBUtils.compareContent(tag, TByteArrayConst.assign(SB_KMIP_TAG_NAME_TYPE))) {
				s = SBKMIPConstants.SB_KMIP_NAME_TYPE_STRS[value - 1];
			} else if (SBUtils.compareContent(tag, TByteArrayConst.assign(SB_KMIP_TAG_OBJECT_TYPE))) {
				s = SBKMIPConstants.SB_KMIP_OBJECT_TYPE_STRS[value - 1];
			} else if (SBUtils.compareContent(tag, TByteArrayConst.assign(SB_KMIP_TAG_CRYPTOGRAPHIC_ALGORITHM))) {
				s = SBKMIPConstants.SB_KMIP_CRYPTOGRAPHIC_ALGORITHM_STRS[value - 1];
			} else if (SBUtils.compareContent(tag, TByteArrayConst.assign(SB_KMIP_TAG_BLOCK_CIPHER_MODE))) {
				s = SBKMIPConstants.SB_KMIP_BLOCK_CIPHER_MODE_STRS[value - 1];
			} else if (SBUtils.compareContent(tag, TByteArrayConst.assign(SB_KMIP_TAG_PADDING_METHOD))) {
				s = SBKMIPConstants.SB_KMIP_PADDING_METHOD_STRS[value - 1];
			} else if (SBUtils.compareContent(tag, TByteArrayConst.assign(SB_KMIP_TAG_HASHING_ALGORITHM))) {
				s = SBKMIPConstants.SB_KMIP_HASHING_ALGORITHM_STRS[value - 1];
			} else if (SBUtils.compareContent(tag, TByteArrayConst.assign(SB_KMIP_TAG_KEY_ROLE_TYPE))) {
				s = SBKMIPConstants.SB_KMIP_KEY_ROLE_TYPE_STRS[value - 1];
			} else if (SBUtils.compareContent(tag, TByteArrayConst.assign(SB_KMIP_TAG_STATE))) {
				s = SBKMIPConstants.SB_KMIP_STATE_STRS[value - 1];
			} else if (SBUtils.compareContent(tag, TByteArrayConst.assign(SB_KMIP_TAG_REVOCATION_REASON_CODE))) {
				s = SBKMIPConstants.SB_KMIP_REVOCATION_REASON_CODE_STRS[value - 1];
			} else if (SBUtils.compareContent(tag, TByteArrayConst.assign(SB_KMIP_TAG_LINK_TYPE))) {
				// Link type values start at 0x101
				s = SBKMIPConstants.SB_KMIP_LINK_TYPE_STRS[value - 0x101];
			} else if (SBUtils.compareContent(tag, TByteArrayConst.assign(SB_KMIP_TAG_DERIVATION_METHOD))) {
				s = SBKMIPConstants.SB_KMIP_DERIVATION_METHOD_STRS[value - 1];
			} else if (SBUtils.compareContent(tag, TByteArrayConst.assign(SB_KMIP_TAG_CERTIFICATE_REQUEST_TYPE))) {
				s = SBKMIPConstants.SB_KMIP_CERTIFICATE_REQUEST_TYPE_STRS[value - 1];
			} else if (SBUtils.compareContent(tag, TByteArrayConst.assign(SB_KMIP_TAG_VALIDITY_INDICATOR))) {
				s = SBKMIPConstants.SB_KMIP_VALIDITY_INDICATOR_STRS[value - 1];
			} else if (SBUtils.compareContent(tag, TByteArrayConst.assign(SB_KMIP_TAG_QUERY_FUNCTION))) {
				s = SBKMIPConstants.SB_KMIP_QUERY_FUNCTION_STRS[value - 1];
			} else if (SBUtils.compareContent(tag, TByteArrayConst.assign(SB_KMIP_TAG_CANCELLATION_RESULT))) {
				s = SBKMIPConstants.SB_KMIP_CANCELLATION_RESULT_STRS[value - 1];
			} else if (SBUtils.compareContent(tag, TByteArrayConst.assign(SB_KMIP_TAG_PUT_FUNCTION))) {
				s = SBKMIPConstants.SB_KMIP_PUT_FUNCTION_STRS[value - 1];
			} else if (SBUtils.compareContent(tag, TByteArrayConst.assign(SB_KMIP_TAG_OPERATION))) {
				s = SBKMIPConstants.SB_KMIP_OPERATION_STRS[value - 1];
			} else if (SBUtils.compareContent(tag, TByteArrayConst.assign(SB_KMIP_TAG_RESULT_STATUS))) {
				// Result status values start at 0
				s = SBKMIPConstants.SB_KMIP_RESULT_STATUS_STRS[value];
			} else if (SBUtils.compareContent(tag, TByteArrayConst.assign(SB_KMIP_TAG_RESULT_REASON))) {
				// 256 is answered with fixed text before indexing, so it never reads index 255.
				// All other reasons use the usual 1-based lookup, where reason 1 reads index 0.
				s = value != 256 ? SBKMIPConstants.SB_KMIP_RESULT_REASON_STRS[value - 1] : "General Failure";
			} else if (SBUtils.compareContent(tag, TByteArrayConst.assign(SB_KMIP_TAG_BATCH_ERROR_CONTINUATION_OPTION))) {
				s = SBKMIPConstants.SB_KMIP_BATCH_ERROR_CONTINUATION_OPTION_STRS[value - 1];
			} else if (SBUtils.compareContent(tag, TByteArrayConst.assign(SB_KMIP_TAG_USAGE_LIMITS_UNIT))) {
				s = SBKMIPConstants.SB_KMIP_USAGE_LIMITS_UNIT_STRS[value - 1];
			} else if (SBUtils.compareContent(tag, TByteArrayConst.assign(SB_KMIP_TAG_ENCODING_OPTION))) {
				s = SBKMIPConstants.SB_KMIP_ENCODING_OPTION_STRS[value - 1];
			} else if (SBUtils.compareContent(tag, TByteArrayConst.assign(SB_KMIP_TAG_OBJECT_GROUP_MEMBER))) {
				s = SBKMIPConstants.SB_KMIP_OBJECT_GROUP_MEMBER_STRS[value - 1];
			} else if (SBUtils.compareContent(tag, TByteArrayConst.assign(SB_KMIP_TAG_ALTERNATIVE_NAME_TYPE))) {
				s = SBKMIPConstants.SB_KMIP_ALTERNATIVE_NAME_TYPE_STRS[value - 1];
			} else if (SBUtils.compareContent(tag, TByteArrayConst.assign(SB_KMIP_TAG_KEY_VALUE_LOCATION_TYPE))) {
				s = SBKMIPConstants.SB_KMIP_KEY_VALUE_LOCATION_TYPE_STRS[value - 1];
			} else if (SBUtils.compareContent(tag, TByteArrayConst.assign(SB_KMIP_TAG_ATTESTATION_TYPE))) {
				s = SBKMIPConstants.SB_KMIP_ATTESTATION_TYPE_STRS[value - 1];
			} else if (SBUtils.compareContent(tag, TByteArrayConst.assign(SB_KMIP_TAG_RNG_ALGORITHM))) {
				s = SBKMIPConstants.SB_KMIP_RNG_ALGORITHM_STRS[value - 1];
			} else if (SBUtils.compareContent(tag, TByteArrayConst.assign(SB_KMIP_TAG_DRBG_ALGORITHM))) {
				s = SBKMIPConstants.SB_KMIP_DRBG_ALGORITHM_STRS[value - 1];
			} else if (SBUtils.compareContent(tag, TByteArrayConst.assign(SB_KMIP_TAG_FIPS186_VARIATION))) {
				s = SBKMIPConstants.SB_KMIP_FIPS186_VARIATION_STRS[value - 1];
			} else if (SBUtils.compareContent(tag, TByteArrayConst.assign(SB_KMIP_TAG_VALIDATION_AUTHORITY_TYPE))) {
				s = SBKMIPConstants.SB_KMIP_VALIDATION_AUTHORITY_TYPE_STRS[value - 1];
			} else if (SBUtils.compareContent(tag, TByteArrayConst.assign(SB_KMIP_TAG_VALIDATION_TYPE))) {
				s = SBKMIPConstants.SB_KMIP_VALIDATION_TYPE_STRS[value - 1];
			} else if (SBUtils.compareContent(tag, TByteArrayConst.assign(SB_KMIP_TAG_PROFILE_NAME))) {
				s = SBKMIPConstants.SB_KMIP_PROFILE_NAME_STRS[value - 1];
			} else if (SBUtils.compareContent(tag, TByteArrayConst.assign(SB_KMIP_TAG_UNWRAP_MODE))) {
				s = SBKMIPConstants.SB_KMIP_UNWRAP_MODE_STRS[value - 1];
			} else if (SBUtils.compareContent(tag, TByteArrayConst.assign(SB_KMIP_TAG_DESTROY_ACTION))) {
				s = SBKMIPConstants.SB_KMIP_DESTROY_ACTION_STRS[value - 1];
			} else if (SBUtils.compareContent(tag, TByteArrayConst.assign(SB_KMIP_TAG_SHREDDING_ALGORITHM))) {
				s = SBKMIPConstants.SB_KMIP_SHREDDING_ALGORITHM_STRS[value - 1];
			} else if (SBUtils.compareContent(tag, TByteArrayConst.assign(SB_KMIP_TAG_RNG_MODE))) {
				s = SBKMIPConstants.SB_KMIP_RNG_MODE_STRS[value - 1];
			} else if (SBUtils.compareContent(tag, TByteArrayConst.assign(SB_KMIP_TAG_CLIENT_REGISTRATION_METHOD))) {
				s = SBKMIPConstants.SB_KMIP_CLIENT_REGISTRATION_METHOD_STRS[value - 1];
			} else {
				// This message text is what the catch tests to tell an unknown tag from a bad
				// value. Changing it here without changing the comparison below would report every
				// unknown tag as a bad value.
				throw new EElKMIPError("Unknown Enumeration");
			}
		} catch (Exception e) {
			// Logging happens only when a dumper is installed and its level is not the first
			// ordinal. The same exception is rethrown whether or not anything is logged.
			TElDumper dumper = SBDumper.Dumper;
			if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) {
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlError, "KMIPCommon", "SBKMIPEncodingCommon", "", "GetEnumAsText", e.getMessage());
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlError, "KMIPCommon", "SBKMIPEncodingCommon", "", "GetEnumAsText","EnumName:");
				// The tag bytes are dumped with a zero length when tag is null, so this logging
				// step does not itself fail on a null tag.
				SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlError, "KMIPCommon", "SBKMIPEncodingCommon", "", "GetEnumAsText", tag, 0, tag != null ? tag.length : 0);
				// One-element holder so appendText can write the built text back into sDebug[0].
				String[] sDebug = new String[1];
				ArrayHelper.initStrings(sDebug, 0);
				sDebug[0] = "";
				ArrayHelper.appendText(sDebug, "Value: ", SBStrUtils.intToStr(value));
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlError, "KMIPCommon", "SBKMIPEncodingCommon", "", "GetEnumAsText", sDebug[0]);
			}
			
			// Only the exception thrown for an unmatched tag keeps its message. Any other failure
			// is reported as a bad value, including a failed array lookup or a failed tag
			// comparison.
			if (!SBStrUtils.stringEquals(e.getMessage(), "Unknown Enumeration")) {
				throw new EElKMIPError("Unknown Enumeration Value");
			}
			// A new exception is thrown instead of rethrowing e, so callers see only these two
			// messages and never the original exception type.
			throw new EElKMIPError("Unknown Enumeration");
		}
		// The table text is passed through camelCase before it is returned. The fixed "General
		// Failure" text for reason 256 goes through the same step.
		return camelCase(s);
	}
	

    /**
     * Converts enumStr to the enumeration number for the tag in a_SB_KMIP_constBytes. "0x" hex is
     * tried first, then decimal if allowNumeric, then a name lookup. An unknown name gives -1 when
     * ignoreUnknown is set and throws EElKMIPError otherwise. An unknown tag and a hex string that
     * is not four bytes always throw.
     */
    public static final int getEnumValue(byte[] a_SB_KMIP_constBytes, String enumStr, boolean allowNumeric, boolean ignoreUnknown)
    {
        // An empty buffer, used only for the sizing call below.
        byte[] idba = new byte[0];
        byte[] inta;

        // -1 marks "no value found" for every path below.
        int n = -1;
        // The hex form is tested before allowNumeric and before the tag is looked at. It is
        // therefore accepted for every tag, with or without allowNumeric, and its value is never
        // checked against a name table. The prefix test and stringRemove both use position 1 and
        // must be changed together, or characters of the prefix are left in the digits.
        if (SBStrUtils.stringIndexOf(enumStr, "0x") == 1)
        {
            // hexadecimal form: exactly four big-endian bytes
            String tmp = SBStrUtils.stringRemove(enumStr, 1, 2);

            int[] usedLen = new int[1];
            usedLen[0] = 0; // set buffer capacity
            // The first call gets an empty buffer and zero capacity only so that usedLen reports
            // the length to allocate. The second call fills a buffer of that length.
            SBUtils.stringToBinary(tmp, idba, usedLen);
            inta = (byte[]) ArrayHelper.a(idba, new byte[usedLen[0]], false, true);
            usedLen[0] = inta.length; // set buffer capacity
            SBUtils.stringToBinary(tmp, inta, usedLen);
            byte[] intBytes = (byte[]) ArrayHelper.a(inta, new byte[usedLen[0]], false, true);
            // Exactly four decoded bytes are required, so leading zeros must be written out:
            // "0x00000101" gives 257 while "0x101" throws.
            if (intBytes.length != 4)
                throw new EElKMIPError("Invalid integer value");
            // Byte 0 lands in the top eight bits, so the four bytes read big-endian whatever the
            // order of the OR terms. For example, bytes 00 00 01 0A give 0x0000010A = 266. The &
            // 0xFF stops Java's signed bytes from sign-extending, which would otherwise set every
            // higher bit for a byte of 0x80 or more. A first byte of 0x80 or more still gives a
            // negative int, and it is returned with no table check.
            return (int)(((intBytes[1] & 0xFF & 0xFF) << 16) |
                     ((intBytes[0] & 0xFF & 0xFF) << 24) |
                     ((intBytes[2] & 0xFF & 0xFF) << 8) |
                     (intBytes[3] & 0xFF & 0xFF));
        }

        // plain numeric form, where allowed
        if (allowNumeric)
            n = SBStrUtils.strToIntDef(enumStr, -1);

        // -1 is both the default given to strToIntDef and the not-found marker. The name lookup
        // therefore runs when allowNumeric is false, when the text yields the default, and also
        // for the numeric text "-1". Any other parsed number is returned as is, without checking
        // it against the tag's table.
        if (n == -1)
        {
            // acquire a well-known enum value
            if (SBUtils.compareContent(a_SB_KMIP_constBytes, TByteArrayConst.assign(SB_KMIP_TAG_CREDENTIAL_TYPE)))
            {
                int i = -1;
                // The do-while visits indices 0 through 2 here, that is, the bound plus one
                // entries. It stops at the first match, so a name listed twice resolves to its
                // first index. Each bound must stay equal to its table's last index; a larger one
                // throws ArrayIndexOutOfBoundsException before any "Unknown Enumeration Value" is
                // raised.
                do
                {
                    i++;
                    // enumStr must equal the table name after camelCase conversion; the raw table
                    // spelling is never compared.
                    if (SBStrUtils.stringEquals(enumStr, camelCase(SBKMIPConstants.SB_KMIP_CREDENTIAL_TYPE_STRS[i])))
                    {
                        // These enumerations start at 1, so index 0 maps to value 1; the third
                        // credential type name gives 3.
                        n = i + 1;
                        break;
                    }
                } while (i < 3 - 1);
            }
            else if (SBUtils.compareContent(a_SB_KMIP_constBytes, TByteArrayConst.assign(SB_KMIP_TAG_KEY_COMPRESSION_TYPE)))
            {
                int i = -1;
                do
                {
                    i++;
                    if (SBStrUtils.stringEquals(enumStr, camelCase(SBKMIPConstants.SB_KMIP_KEY_COMPRESSION_TYPE_STRS[i])))
                    {
                        n = i + 1;
                        break;
                    }
                } while (i < 4 - 1);
            }
            else if (SBUtils.compareContent(a_SB_KMIP_constBytes, TByteArrayConst.assign(SB_KMIP_TAG_KEY_FORMAT_TYPE)))
            {
                int i = -1;
                do
                {
                    i++;
                    if (SBStrUtils.stringEquals(enumStr, camelCase(SBKMIPConstants.SB_KMIP_KEY_FORMAT_TYPE_STRS[i])))
                    {
                        n = i + 1;
                        break;
                    }
                } while (i < 21 - 1);
            }
            else if (SBUtils.compareContent(a_SB_KMIP_constBytes, TByteArrayConst.assign(SB_KMIP_TAG_WRAPPING_METHOD)))
            {
                int i = -1;
                do
                {
                    i++;
                    if (SBStrUtils.stringEquals(enumStr, camelCase(SBKMIPConstants.SB_KMIP_WRAPPING_METHOD_STRS[i])))
                    {
                        n = i + 1;
                        break;
                    }
                } while (i < 5 - 1);
            }
            else if (SBUtils.compareContent(a_SB_KMIP_constBytes, TByteArrayConst.assign(SB_KMIP_TAG_RECOMMENDED_CURVE)))
            {
                // The loop visits 68 curve names, giving values 1 through 68.
                int i = -1;
                do
                {
                    i++;
                    if (SBStrUtils.stringEquals(enumStr, camelCase(SBKMIPConstants.SB_KMIP_RECOMMENDED_CURVE_STRS[i])))
                    {
                        n = i + 1;
                        break;
                    }
                } while (i < 68 - 1);
            }
            else if (SBUtils.compareContent(a_SB_KMIP_constBytes, TByteArrayConst.assign(SB_KMIP_TAG_CERTIFICATE_TYPE)))
            {
                int i = -1;
                do
                {
                    i++;
                    if (SBStrUtils.stringEquals(enumStr, camelCase(SBKMIPConstants.SB_KMIP_CERTIFICATE_TYPE_STRS[i])))
                    {
                        n = i + 1;
                        break;
                    }
                } while (i < 2 - 1);
            }
            else if (SBUtils.compareContent(a_SB_KMIP_constBytes, TByteArrayConst.assign(SB_KMIP_TAG_DIGITAL_SIGNATURE_ALGORITHM)))
            {
                int i = -1;
                do
                {
                    i++;
                    if (SBStrUtils.stringEquals(enumStr, camelCase(SBKMIPConstants.SB_KMIP_DIGITAL_SIGNATURE_ALGORITHM_STRS[i])))
                    {
                        n = i + 1;
                        break;
                    }
                } while (i < 16 - 1);
            }
            else if (SBUtils.compareContent(a_SB_KMIP_constBytes, TByteArrayConst.assign(SB_KMIP_TAG_SPLIT_KEY_METHOD)))
            {
                int i = -1;
                do
                {
                    i++;
                    if (SBStrUtils.stringEquals(enumStr, camelCase(SBKMIPConstants.SB_KMIP_SPLIT_KEY_METHOD_STRS[i])))
                    {
                        n = i + 1;
                        break;
                    }
                } while (i < 4 - 1);
            }
            else if (SBUtils.compareContent(a_SB_KMIP_constBytes, TByteArrayConst.assign(SB_KMIP_TAG_SECRET_DATA_TYPE)))
            {
                int i = -1;
                do
                {
                    i++;
                    if (SBStrUtils.stringEquals(enumStr, camelCase(SBKMIPConstants.SB_KMIP_SECRET_DATA_TYPE_STRS[i])))
                    {
                        n = i + 1;
                        break;
                    }
                } while (i < 2 - 1);
            }
            else if (SBUtils.compareContent(a_SB_KMIP_constBytes, TByteArrayConst.assign(SB_KMIP_TAG_NAME_TYPE)))
            {
                int i = -1;
                do
                {
                    i++;
                    if (SBStrUtils.stringEquals(enumStr, camelCase(SBKMIPConstants.SB_KMIP_NAME_TYPE_STRS[i])))
                    {
                        n = i + 1;
                        break;
                    }
                } while (i < 2 - 1);
            }
            else if (SBUtils.compareContent(a_SB_KMIP_constBytes, TByteArrayConst.assign(SB_KMIP_TAG_OBJECT_TYPE)))
            {
                int i = -1;
                do
                {
                    i++;
                    if (SBStrUtils.stringEquals(enumStr, camelCase(SBKMIPConstants.SB_KMIP_OBJECT_TYPE_STRS[i])))
                    {
                        n = i + 1;
                        break;
                    }
                } while (i < 9 - 1);
            }
            else if (SBUtils.compareContent(a_SB_KMIP_constBytes, TByteArrayConst.assign(SB_KMIP_TAG_CRYPTOGRAPHIC_ALGORITHM)))
            {
                int i = -1;
                do
                {
                    i++;
                    if (SBStrUtils.stringEquals(enumStr, camelCase(SBKMIPConstants.SB_KMIP_CRYPTOGRAPHIC_ALGORITHM_STRS[i])))
                    {
                        n = i + 1;
                        break;
                    }
                } while (i < 27 - 1);
            }
            else if (SBUtils.compareContent(a_SB_KMIP_constBytes, TByteArrayConst.assign(SB_KMIP_TAG_BLOCK_CIPHER_MODE)))
            {
                int i = -1;
                do
                {
                    i++;
                    if (SBStrUtils.stringEquals(enumStr, camelCase(SBKMIPConstants.SB_KMIP_BLOCK_CIPHER_MODE_STRS[i])))
                    {
                        n = i + 1;
                        break;
                    }
                } while (i < 17 - 1);
            }
            else if (SBUtils.compareContent(a_SB_KMIP_constBytes, TByteArrayConst.assign(SB_KMIP_TAG_PADDING_METHOD)))
            {
                int i = -1;
                do
                {
                    i++;
                    if (SBStrUtils.stringEquals(enumStr, camelCase(SBKMIPConstants.SB_KMIP_PADDING_METHOD_STRS[i])))
                    {
                        n = i + 1;
                        break;
                    }
                } while (i < 10 - 1);
            }
            else if (SBUtils.compareContent(a_SB_KMIP_constBytes, TByteArrayConst.assign(SB_KMIP_TAG_HASHING_ALGORITHM)))
            {
                int i = -1;
                do
                {
                    i++;
                    if (SBStrUtils.stringEquals(enumStr, camelCase(SBKMIPConstants.SB_KMIP_HASHING_ALGORITHM_STRS[i])))
                    {
                        n = i + 1;
                        break;
                    }
                } while (i < 13 - 1);
            }
            else if (SBUtils.compareContent(a_SB_KMIP_constBytes, TByteArrayConst.assign(SB_KMIP_TAG_KEY_ROLE_TYPE)))
            {
                int i = -1;
                do
                {
                    i++;
                    if (SBStrUtils.stringEquals(enumStr, camelCase(SBKMIPConstants.SB_KMIP_KEY_ROLE_TYPE_STRS[i])))
                    {
                        n = i + 1;
                        break;
                    }
                } while (i < 21 - 1);
            }
            else if (SBUtils.compareContent(a_SB_KMIP_constBytes, TByteArrayConst.assign(SB_KMIP_TAG_STATE)))
            {
                int i = -1;
                do
                {
                    i++;
                    if (SBStrUtils.stringEquals(enumStr, camelCase(SBKMIPConstants.SB_KMIP_STATE_STRS[i])))
                    {
                        n = i + 1;
                        break;
                    }
                } while (i < 6 - 1);
            }
            else if (SBUtils.compareContent(a_SB_KMIP_constBytes, TByteArrayConst.assign(SB_KMIP_TAG_REVOCATION_REASON_CODE)))
            {
                int i = -1;
                do
                {
                    i++;
                    if (SBStrUtils.stringEquals(enumStr, camelCase(SBKMIPConstants.SB_KMIP_REVOCATION_REASON_CODE_STRS[i])))
                    {
                        n = i + 1;
                        break;
                    }
                } while (i < 7 - 1);
            }
            else if (SBUtils.compareContent(a_SB_KMIP_constBytes, TByteArrayConst.assign(SB_KMIP_TAG_LINK_TYPE)))
            {
                // link types are numbered from 257
                int i = 256;
                do
                {
                    i++;
                    // For link types, i runs from 257 to 267, and i - 1 - 256 maps 257 to index 0
                    // and 267 to index 10. The loop therefore reads eleven names, and the table
                    // must hold at least that many.
                    if (SBStrUtils.stringEquals(enumStr, camelCase(SBKMIPConstants.SB_KMIP_LINK_TYPE_STRS[i - 1 - 256])))
                    {
                        // Here i already is the wire value, so no +1 is added as in the other
                        // branches.
                        n = i;
                        break;
                    }
                } while (i < 267);
            }
            else if (SBUtils.compareContent(a_SB_KMIP_constBytes, TByteArrayConst.assign(SB_KMIP_TAG_DERIVATION_METHOD)))
            {
                int i = -1;
                // From here on the bound is written as the last index rather than as length minus
                // one: i < 6 visits indices 0 through 6, giving values 1 through 7.
                do
                {
                    i++;
                    if (SBStrUtils.stringEquals(enumStr, camelCase(SBKMIPConstants.SB_KMIP_DERIVATION_METHOD_STRS[i])))
                    {
                        n = i + 1;
                        break;
                    }
                } while (i < 6);
            }
            else if (SBUtils.compareContent(a_SB_KMIP_constBytes, TByteArrayConst.assign(SB_KMIP_TAG_CERTIFICATE_REQUEST_TYPE)))
            {
                int i = -1;
                do
                {
                    i++;
                    if (SBStrUtils.stringEquals(enumStr, camelCase(SBKMIPConstants.SB_KMIP_CERTIFICATE_REQUEST_TYPE_STRS[i])))
                    {
                        n = i + 1;
                        break;
                    }
                } while (i < 3);
            }
            else if (SBUtils.compareContent(a_SB_KMIP_constBytes, TByteArrayConst.assign(SB_KMIP_TAG_VALIDITY_INDICATOR)))
            {
                int i = -1;
                do
                {
                    i++;
                    if (SBStrUtils.stringEquals(enumStr, camelCase(SBKMIPConstants.SB_KMIP_VALIDITY_INDICATOR_STRS[i])))
                    {
                        n = i + 1;
                        break;
                    }
                } while (i < 2);
            }
            else if (SBUtils.compareContent(a_SB_KMIP_constBytes, TByteArrayConst.assign(SB_KMIP_TAG_QUERY_FUNCTION)))
            {
                int i = -1;
                do
                {
                    i++;
                    if (SBStrUtils.stringEquals(enumStr, camelCase(SBKMIPConstants.SB_KMIP_QUERY_FUNCTION_STRS[i])))
                    {
                        n = i + 1;
                        break;
                    }
                } while (i < 11);
            }
            else if (SBUtils.compareContent(a_SB_KMIP_constBytes, TByteArrayConst.assign(SB_KMIP_TAG_CANCELLATION_RESULT)))
            {
                int i = -1;
                do
                {
                    i++;
                    if (SBStrUtils.stringEquals(enumStr, camelCase(SBKMIPConstants.SB_KMIP_CANCELLATION_RESULT_STRS[i])))
                    {
                        n = i + 1;
                        break;
                    }
                } while (i < 4);
            }
            else if (SBUtils.compareContent(a_SB_KMIP_constBytes, TByteArrayConst.assign(SB_KMIP_TAG_PUT_FUNCTION)))
            {
                int i = -1;
                do
                {
                    i++;
                    if (SBStrUtils.stringEquals(enumStr, camelCase(SBKMIPConstants.SB_KMIP_PUT_FUNCTION_STRS[i])))
                    {
                        n = i + 1;
                        break;
                    }
                } while (i < 1);
            }
            else if (SBUtils.compareContent(a_SB_KMIP_constBytes, TByteArrayConst.assign(SB_KMIP_TAG_OPERATION)))
            {
                // The bound 40 visits 41 operation names, giving values 1 through 41.
                int i = -1;
                do
                {
                    i++;
                    if (SBStrUtils.stringEquals(enumStr, camelCase(SBKMIPConstants.SB_KMIP_OPERATION_STRS[i])))
                    {
                        n = i + 1;
                        break;
                    }
                } while (i < 40);
            }
            else if (SBUtils.compareContent(a_SB_KMIP_constBytes, TByteArrayConst.assign(SB_KMIP_TAG_RESULT_STATUS)))
            {
                // result status values start at zero
                int i = -1;
                do
                {
                    i++;
                    if (SBStrUtils.stringEquals(enumStr, camelCase(SBKMIPConstants.SB_KMIP_RESULT_STATUS_STRS[i])))
                    {
                        // Index and value coincide here, 0 through 3 for the four names the loop
                        // visits.
                        n = i;
                        break;
                    }
                } while (i < 3);
            }
            else if (SBUtils.compareContent(a_SB_KMIP_constBytes, TByteArrayConst.assign(SB_KMIP_TAG_RESULT_REASON)))
            {
                // General Failure is tested before the table because its value 256 lies outside
                // the 1-based run the table covers. It is compared in camelCase form like the
                // table names, so callers spell it the same way.
                if (SBStrUtils.stringEquals(enumStr, camelCase("General Failure")))
                {
                    n = 256;
                }
                else
                {
                    int i = -1;
                    do
                    {
                        i++;
                        if (SBStrUtils.stringEquals(enumStr, camelCase(SBKMIPConstants.SB_KMIP_RESULT_REASON_STRS[i])))
                        {
                            // The bound 20 visits indices 0 through 20, giving values 1 through
                            // 21.
                            n = i + 1;
                            break;
                        }
                    } while (i < 20);
                }
            }
            else if (SBUtils.compareContent(a_SB_KMIP_constBytes, TByteArrayConst.assign(SB_KMIP_TAG_BATCH_ERROR_CONTINUATION_OPTION)))
            {
                int i = -1;
                do
                {
                    i++;
                    if (SBStrUtils.stringEquals(enumStr, camelCase(SBKMIPConstants.SB_KMIP_BATCH_ERROR_CONTINUATION_OPTION_STRS[i])))
                    {
                        n = i + 1;
                        break;
                    }
                } while (i < 2);
            }
            else if (SBUtils.compareContent(a_SB_KMIP_constBytes, TByteArrayConst.assign(SB_KMIP_TAG_USAGE_LIMITS_UNIT)))
            {
                int i = -1;
                do
                {
                    i++;
                    if (SBStrUtils.stringEquals(enumStr, camelCase(SBKMIPConstants.SB_KMIP_USAGE_LIMITS_UNIT_STRS[i])))
                    {
                        n = i + 1;
                        break;
                    }
                } while (i < 1);
            }
            else if (SBUtils.compareContent(a_SB_KMIP_constBytes, TByteArrayConst.assign(SB_KMIP_TAG_ENCODING_OPTION)))
            {
                int i = -1;
                do
                {
                    i++;
                    if (SBStrUtils.stringEquals(enumStr, camelCase(SBKMIPConstants.SB_KMIP_ENCODING_OPTION_STRS[i])))
                    {
                        n = i + 1;
                        break;
                    }
                } while (i < 1);
            }
            else if (SBUtils.compareContent(a_SB_KMIP_constBytes, TByteArrayConst.assign(SB_KMIP_TAG_OBJECT_GROUP_MEMBER)))
            {
                int i = -1;
                do
                {
                    i++;
                    if (SBStrUtils.stringEquals(enumStr, camelCase(SBKMIPConstants.SB_KMIP_OBJECT_GROUP_MEMBER_STRS[i])))
                    {
                        n = i + 1;
                        break;
                    }
                } while (i < 1);
            }
            else if (SBUtils.compareContent(a_SB_KMIP_constBytes, TByteArrayConst.assign(SB_KMIP_TAG_ALTERNATIVE_NAME_TYPE)))
            {
                int i = -1;
                do
                {
                    i++;
                    if (SBStrUtils.stringEquals(enumStr, camelCase(SBKMIPConstants.SB_KMIP_ALTERNATIVE_NAME_TYPE_STRS[i])))
                    {
                        n = i + 1;
                        break;
                    }
                } while (i < 6);
            }
            else if (SBUtils.compareContent(a_SB_KMIP_constBytes, TByteArrayConst.assign(SB_KMIP_TAG_KEY_VALUE_LOCATION_TYPE)))
            {
                int i = -1;
                do
                {
                    i++;
                    if (SBStrUtils.stringEquals(enumStr, camelCase(SBKMIPConstants.SB_KMIP_KEY_VALUE_LOCATION_TYPE_STRS[i])))
                    {
                        n = i + 1;
                        break;
                    }
                } while (i < 1);
            }
            else if (SBUtils.compareContent(a_SB_KMIP_constBytes, TByteArrayConst.assign(SB_KMIP_TAG_ATTESTATION_TYPE)))
            {
                int i = -1;
                do
                {
                    i++;
                    if (SBStrUtils.stringEquals(enumStr, camelCase(SBKMIPConstants.SB_KMIP_ATTESTATION_TYPE_STRS[i])))
                    {
                        n = i + 1;
                        break;
                    }
                } while (i < 2);
            }
            else if (SBUtils.compareContent(a_SB_KMIP_constBytes, TByteArrayConst.assign(SB_KMIP_TAG_RNG_ALGORITHM)))
            {
                int i = -1;
                do
                {
                    i++;
                    if (SBStrUtils.stringEquals(enumStr, camelCase(SBKMIPConstants.SB_KMIP_RNG_ALGORITHM_STRS[i])))
                    {
                        n = i + 1;
                        break;
                    }
                } while (i < 5);
            }
            else if (SBUtils.compareContent(a_SB_KMIP_constBytes, TByteArrayConst.assign(SB_KMIP_TAG_DRBG_ALGORITHM)))
            {
                int i = -1;
                do
                {
                    i++;
                    if (SBStrUtils.stringEquals(enumStr, camelCase(SBKMIPConstants.SB_KMIP_DRBG_ALGORITHM_STRS[i])))
                    {
                        n = i + 1;
                        break;
                    }
                } while (i < 4);
            }
            else if (SBUtils.compareContent(a_SB_KMIP_constBytes, TByteArrayConst.assign(SB_KMIP_TAG_FIPS186_VARIATION)))
            {
                int i = -1;
                do
                {
                    i++;
                    if (SBStrUtils.stringEquals(enumStr, camelCase(SBKMIPConstants.SB_KMIP_FIPS186_VARIATION_STRS[i])))
                    {
                        n = i + 1;
                        break;
                    }
                } while (i < 6);
            }
            else if (SBUtils.compareContent(a_SB_KMIP_constBytes, TByteArrayConst.assign(SB_KMIP_TAG_VALIDATION_AUTHORITY_TYPE)))
            {
                int i = -1;
                do
                {
                    i++;
                    if (SBStrUtils.stringEquals(enumStr, camelCase(SBKMIPConstants.SB_KMIP_VALIDATION_AUTHORITY_TYPE_STRS[i])))
                    {
                        n = i + 1;
                        break;
                    }
                } while (i < 2);
            }
            else if (SBUtils.compareContent(a_SB_KMIP_constBytes, TByteArrayConst.assign(SB_KMIP_TAG_VALIDATION_TYPE)))
            {
                int i = -1;
                do
                {
                    i++;
                    if (SBStrUtils.stringEquals(enumStr, camelCase(SBKMIPConstants.SB_KMIP_VALIDATION_TYPE_STRS[i])))
                    {
                        n = i + 1;
                        break;
                    }
                } while (i < 4);
            }
            else if (SBUtils.compareContent(a_SB_KMIP_constBytes, TByteArrayConst.assign(SB_KMIP_TAG_PROFILE_NAME)))
            {
                // The bound 119 visits 120 profile names, giving values 1 through 120.
                int i = -1;
                do
                {
                    i++;
                    if (SBStrUtils.stringEquals(enumStr, camelCase(SBKMIPConstants.SB_KMIP_PROFILE_NAME_STRS[i])))
                    {
                        n = i + 1;
                        break;
                    }
                } while (i < 119);
            }
            else if (SBUtils.compareContent(a_SB_KMIP_constBytes, TByteArrayConst.assign(SB_KMIP_TAG_UNWRAP_MODE)))
            {
                int i = -1;
                do
                {
                    i++;
                    if (SBStrUtils.stringEquals(enumStr, camelCase(SBKMIPConstants.SB_KMIP_UNWRAP_MODE_STRS[i])))
                    {
                        n = i + 1;
                        break;
                    }
                } while (i < 2);
            }
            else if (SBUtils.compareContent(a_SB_KMIP_constBytes, TByteArrayConst.assign(SB_KMIP_TAG_DESTROY_ACTION)))
            {
                int i = -1;
                do
                {
                    i++;
                    if (SBStrUtils.stringEquals(enumStr, camelCase(SBKMIPConstants.SB_KMIP_DESTROY_ACTION_STRS[i])))
                    {
                        n = i + 1;
                        break;
                    }
                } while (i < 6);
            }
            else if (SBUtils.compareContent(a_SB_KMIP_constBytes, TByteArrayConst.assign(SB_KMIP_TAG_SHREDDING_ALGORITHM)))
            {
                int i = -1;
                do
                {
                    i++;
                    if (SBStrUtils.stringEquals(enumStr, camelCase(SBKMIPConstants.SB_KMIP_SHREDDING_ALGORITHM_STRS[i])))
                    {
                        n = i + 1;
                        break;
                    }
                } while (i < 2);
            }
            else if (SBUtils.compareContent(a_SB_KMIP_constBytes, TByteArrayConst.assign(SB_KMIP_TAG_RNG_MODE)))
            {
                int i = -1;
                do
                {
                    i++;
                    if (SBStrUtils.stringEquals(enumStr, camelCase(SBKMIPConstants.SB_KMIP_RNG_MODE_STRS[i])))
                    {
                        n = i + 1;
                        break;
                    }
                } while (i < 2);
            }
            else if (SBUtils.compareContent(a_SB_KMIP_constBytes, TByteArrayConst.assign(SB_KMIP_TAG_CLIENT_REGISTRATION_METHOD)))
            {
                int i = -1;
                do
                {
                    i++;
                    if (SBStrUtils.stringEquals(enumStr, camelCase(SBKMIPConstants.SB_KMIP_CLIENT_REGISTRATION_METHOD_STRS[i])))
                    {
                        n = i + 1;
                        break;
                    }

                } while (i < 4);
            }
            else
                throw new EElKMIPError("Unknown Enumeration");

            // Only the name lookup reaches this check. Hex returns earlier, and a parsed decimal
            // other than -1 skips the whole block.
            if ((n == -1) && (!ignoreUnknown))
                throw new EElKMIPError("Unknown Enumeration Value");
        }

        // A -1 here can only come from an unknown name with ignoreUnknown set, so callers using
        // that flag must test for it.
        return n;
    }

	/**
	 * Renders a bit mask as names joined by divider. Only value > 0 is decoded, so 0 or any
	 * negative value returns "" without checking type. Names are appended in the order of the
	 * tests below, not in bit order: 0x3 gives "Verify" before "Sign".
	 */
	public static final String getMaskAsText(byte[] type, int value, String divider) {
        String result = "";
        // The unknown-type error is raised only from inside this branch, so an unknown type with
        // value 0 still returns "".
        if (value > 0) {
            if (SBUtils.compareContent(type, TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_CRYPTOGRAPHIC_USAGE_MASK))) {
                if ((value & 0x2) != 0) {
                    result = result + camelCase("Verify") + (divider == null ? "" : divider);
                }
                // Sign (0x1) is tested after Verify (0x2), and Encrypt (0x4) after Decrypt (0x8).
                // Reordering these tests changes the produced text.
                if ((value & 0x1) != 0) {
                    result = result + camelCase("Sign") + (divider == null ? "" : divider);
                }
                if ((value & 0x8) != 0) {
                    result = result + camelCase("Decrypt") + (divider == null ? "" : divider);
                }
                if ((value & 0x4) != 0) {
                    result = result + camelCase("Encrypt") + (divider == null ? "" : divider);
                }
                if ((value & 0x10) != 0) {
                    result = result + camelCase("Wrap Key") + (divider == null ? "" : divider);
                }
                if ((value & 0x20) != 0) {
                    result = result + camelCase("Unwrap Key") + (divider == null ? "" : divider);
                }
                if ((value & 0x40) != 0) {
                    result = result + camelCase("Export") + (divider == null ? "" : divider);
                }
                if ((value & 0x80) != 0) {
                    result = result + camelCase("MAC Generate") + (divider == null ? "" : divider);
                }
                if ((value & 0x100) != 0) {
                    result = result + camelCase("MAC Verify") + (divider == null ? "" : divider);
                }
                if ((value & 0x200) != 0) {
                    result = result + camelCase("Derive Key") + (divider == null ? "" : divider);
                }
                if ((value & 0x400) != 0) {
                    result = result + camelCase("Content Commitment (Non Repudiation)") + (divider == null ? "" : divider);
                }
                if ((value & 0x800) != 0) {
                    result = result + camelCase("Key Agreement") + (divider == null ? "" : divider);
                }
                if ((value & 0x1000) != 0) {
                    result = result + camelCase("Certificate Sign") + (divider == null ? "" : divider);
                }
                if ((value & 0x2000) != 0) {
                    result = result + camelCase("CRL Sign") + (divider == null ? "" : divider);
                }
                if ((value & 0x4000) != 0) {
                    result = result + camelCase("Generate Cryptogram") + (divider == null ? "" : divider);
                }
                if ((value & 0x8000) != 0) {
                    result = result + camelCase("Validate Cryptogram") + (divider == null ? "" : divider);
                }
                if ((value & 0x10000) != 0) {
                    result = result + camelCase("Translate Encrypt") + (divider == null ? "" : divider);
                }
                if ((value & 0x20000) != 0) {
                    result = result + camelCase("Translate Decrypt") + (divider == null ? "" : divider);
                }
                if ((value & 0x40000) != 0) {
                    result = result + camelCase("Translate Wrap") + (divider == null ? "" : divider);
                }
                if ((value & 0x80000) != 0) {
                    result = result + camelCase("Translate Unwrap") + (divider == null ? "" : divider);
                }
            } else {
                // Storage status knows only bits 0x1 and 0x2. Other set bits add nothing to the
                // text.
                if (SBUtils.compareContent(type, TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_STORAGE_STATUS_MASK))) {
                    if ((value & 0x1) != 0) {
                        result = result + camelCase("On-line storage") + (divider == null ? "" : divider);
                    }
                    if ((value & 0x2) != 0) {
                        result = result + camelCase("Archival storage") + (divider == null ? "" : divider);
                    }
                } else {
                    throw new EElKMIPError("Unknown Enumeration");
                }
            }
            // strip the trailing divider (1-based start index)
            result = SBStrUtils.stringRemove(result, (result == null ? 0 : result.length()) - ((divider == null ? 0 : divider.length()) - 1));
        }
        return result;
    }

	/**
	 * Parses separ-delimited tokens and ORs their values, so repeated or overlapping names give
	 * the same result as a single one. Empty tokens are skipped, so an empty value string returns
	 * 0.
	 */
	public static final int getMaskValue(byte[] type, String value, String separ) {
        int result = 0;
        int val = 0;
        byte[] bval = new byte[0];
        TElStringTokenizer tok = new TElStringTokenizer();
        TElStringList tokl = null;
        try {
            tok.setReturnEmptyTokens(false);
            tok.setDelimiters(separ);
            tok.setSourceString(value);
            tokl = tok.getAll();
            val = 0;
            for (int index = 0; index <= tokl.getCount() - 1; index++) {
                // The index is 1-based, so the hex path is taken only when the token starts with
                // "0x".
                if (SBStrUtils.stringIndexOf(tokl.getString(index), "0x") == 1) {
                    String str = SBStrUtils.stringRemove(tokl.getString(index), 1, 2);
                    // first call queries the required size, second one converts
                    int[] bvalSize = {0};
                    SBUtils.stringToBinary(str, bval, bvalSize);
                    bval = (byte[])ArrayHelper.copyArray(bval, new byte[bvalSize[0]], false, true);
                    SBUtils.stringToBinary(str, bval, bvalSize);
                    bval = (byte[])ArrayHelper.copyArray(bval, new byte[bvalSize[0]], false, true);
                    // The hex text must decode to exactly four bytes, which means eight hex
                    // digits. "0x1" is rejected, while "0x00000005" is accepted.
                    if (bvalSize[0] == 4) {
                        // The bytes are read big-endian: 00 00 01 02 gives 0x102, which is 258.
                        val = ((((bval[0] & 0xFF) & 255) << 24) | (((bval[1] & 0xFF) & 255) << 16) | (((bval[2] & 0xFF) & 255) << 8) | ((bval[3] & 0xFF) & 255));
                    } else {
                        throw new EElKMIPError("Invalid integer value");
                    }
                } else {
                    // Named tokens need a known type. A string made only of hex tokens never
                    // reaches the unknown-type error.
                    if (SBUtils.compareContent(type, TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_CRYPTOGRAPHIC_USAGE_MASK))) {
                        val = cryptographicUsageMaskValue(tokl.getString(index));
                    } else {
                        if (SBUtils.compareContent(type, TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_STORAGE_STATUS_MASK))) {
                            val = storageStatusMaskValue(tokl.getString(index));
                        } else {
                            throw new EElKMIPError("Unknown Enumeration");
                        }
                    }
                }
                result = result | val;
            }
        } finally {
            Object[] tempObject = {tok};
			SBUtils.freeAndNil(tempObject);
			tok = (TElStringTokenizer)tempObject[0];
            Object[] tempList = {tokl};
            SBUtils.freeAndNil(tempList);
            tokl = (TElStringList)tempList[0];
        }
        return result;
    }

  // Resets every tag constant to an empty value.
  public final static void internalFinalize()
  {
    // Each line builds a new value from a null array and passes the field to fpcDeepCopy. No line
    // assigns to the field, so the field keeps referring to the same object it held before the
    // call. Each line touches one field and reads no other tag, so the lines can be reordered,
    // added or removed without affecting each other. A field that is null at this point is passed
    // as null to fpcDeepCopy; this method makes no check for that.
    TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_ACTIVATION_DATE);
    TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_APPLICATION_DATA);
    TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_APPLICATION_NAMESPACE);
    TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_APPLICATION_SPECIFIC_INFORMATION);
    TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_ARCHIVE_DATE);
    TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_ASYNCHRONOUS_CORRELATION_VALUE);
    TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_ASYNCHRONOUS_INDICATOR);
    TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_ATTRIBUTE);
    TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_ATTRIBUTE_INDEX);
    TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_ATTRIBUTE_NAME);
    TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_ATTRIBUTE_VALUE);
    TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_AUTHENTICATION);
    TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_BATCH_COUNT);
    TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_BATCH_ERROR_CONTINUATION_OPTION);
    TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_BATCH_ITEM);
    TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_BATCH_ORDER_OPTION);
    TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_BLOCK_CIPHER_MODE);
    TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_CANCELLATION_RESULT);
    TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_CERTIFICATE);
    TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_CERTIFICATE_IDENTIFIER);
    TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_CERTIFICATE_ISSUER);
    TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_CERTIFICATE_ISSUER_ALTERNATIVE_NAME);
    TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_CERTIFICATE_ISSUER_DISTINGUISHED_NAME);
    TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_CERTIFICATE_REQUEST);
    TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_CERTIFICATE_REQUEST_TYPE);
    TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_CERTIFICATE_SUBJECT);
    TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_CERTIFICATE_SUBJECT_ALTERNATIVE_NAME);
    TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_CERTIFICATE_SUBJECT_DISTINGUISHED_NAME);
    TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_CERTIFICATE_TYPE);
    TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_CERTIFICATE_VALUE);
    TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_COMMON_TEMPLATE_ATTRIBUTE);
    TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_COMPROMISE_DATE);
    TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_COMPROMISE_OCCURRENCE_DATE);
    TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_CONTACT_INFORMATION);
    TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_CREDENTIAL);
    TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_CREDENTIAL_TYPE);
    TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_CREDENTIAL_VALUE);
    TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_CRITICALITY_INDICATOR);
    TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_CRT_COEFFICIENT);
    TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_CRYPTOGRAPHIC_ALGORITHM);
    TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_CRYPTOGRAPHIC_DOMAIN_PARAMETERS);
    TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_CRYPTOGRAPHIC_LENGTH);
    TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_CRYPTOGRAPHIC_PARAMETERS);
    TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_CRYPTOGRAPHIC_USAGE_MASK);
    TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_CUSTOM_ATTRIBUTE);
    TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_D);
    TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_DEACTIVATION_DATE);
    TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_DERIVATION_DATA);
    TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_DERIVATION_METHOD);
    TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_DERIVATION_PARAMETERS);
    TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_DESTROY_DATE);
    TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_DIGEST);
    TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_DIGEST_VALUE);
    TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_ENCRYPTION_KEY_INFORMATION);
    TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_G);
    TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_HASHING_ALGORITHM);
    TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_INITIAL_DATE);
    TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_INITIALIZATION_VECTOR);
    TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_ISSUER);
    TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_ITERATION_COUNT);
    TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_IVCOUNTERNONCE);
    TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_J);
    TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_KEY);
    TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_KEY_BLOCK);
    TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_KEY_COMPRESSION_TYPE);
    TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_KEY_FORMAT_TYPE);
    TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_KEY_MATERIAL);
    TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_KEY_PART_IDENTIFIER);
    TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_KEY_VALUE);
    TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_KEY_WRAPPING_DATA);
    TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_KEY_WRAPPING_SPECIFICATION);
    TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_LAST_CHANGE_DATE);
    TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_LEASE_TIME);
    TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_LINK);
    TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_LINK_TYPE);
    TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_LINKED_OBJECT_IDENTIFIER);
    TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_MACSIGNATURE);
    TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_MACSIGNATURE_KEY_INFORMATION);
    TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_MAXIMUM_ITEMS);
    TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_MAXIMUM_RESPONSE_SIZE);
    TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_MESSAGE_EXTENSION);
    TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_MODULUS);
    TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_NAME);
    TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_NAME_TYPE);
    TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_NAME_VALUE);
    TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_OBJECT_GROUP);
    TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_OBJECT_TYPE);
    TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_OFFSET);
    TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_OPAQUE_DATA_TYPE);
    TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_OPAQUE_DATA_VALUE);
    TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_OPAQUE_OBJECT);
    TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_OPERATION);
    TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_OPERATION_POLICY_NAME);
    TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_P);
    TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_PADDING_METHOD);
    TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_PRIME_EXPONENT_P);
    TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_PRIME_EXPONENT_Q);
    TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_PRIME_FIELD_SIZE);
    TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_PRIVATE_EXPONENT);
    TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_PRIVATE_KEY);
    TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_PRIVATE_KEY_TEMPLATE_ATTRIBUTE);
    TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_PRIVATE_KEY_UNIQUE_IDENTIFIER);
    TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_PROCESS_START_DATE);
    TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_PROTECT_STOP_DATE);
    TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_PROTOCOL_VERSION);
    TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_PROTOCOL_VERSION_MAJOR);
    TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_PROTOCOL_VERSION_MINOR);
    TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_PUBLIC_EXPONENT);
    TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_PUBLIC_KEY);
    TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_PUBLIC_KEY_TEMPLATE_ATTRIBUTE);
    TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_PUBLIC_KEY_UNIQUE_IDENTIFIER);
    TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_PUT_FUNCTION);
    TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_Q);
    TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_Q_STRING);
    TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_QLENGTH);
    TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_QUERY_FUNCTION);
    TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_RECOMMENDED_CURVE);
    TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_REPLACED_UNIQUE_IDENTIFIER);
    TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_REQUEST_HEADER);
    TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_REQUEST_MESSAGE);
    TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_REQUEST_PAYLOAD);
    TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_RESPONSE_HEADER);
    TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_RESPONSE_MESSAGE);
    TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_RESPONSE_PAYLOAD);
    TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_RESULT_MESSAGE);
    TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_RESULT_REASON);
    TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_RESULT_STATUS);
    TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_REVOCATION_MESSAGE);
    TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_REVOCATION_REASON);
    TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_REVOCATION_REASON_CODE);
    TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_KEY_ROLE_TYPE);
    TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_SALT);
    TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_SECRET_DATA);
    TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_SECRET_DATA_TYPE);
    TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_SERIAL_NUMBER);
    TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_SERVER_INFORMATION);
    TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_SPLIT_KEY);
    TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_SPLIT_KEY_METHOD);
    TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_SPLIT_KEY_PARTS);
    TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_SPLIT_KEY_THRESHOLD);
    TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_STATE);
    TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_STORAGE_STATUS_MASK);
    TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_SYMMETRIC_KEY);
    TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_TEMPLATE);
    TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_TEMPLATE_ATTRIBUTE);
    TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_TIME_STAMP);
    TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_UNIQUE_BATCH_ITEM_ID);
    TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_UNIQUE_IDENTIFIER);
    TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_USAGE_LIMITS);
    TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_USAGE_LIMITS_COUNT);
    TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_USAGE_LIMITS_TOTAL);
    TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_USAGE_LIMITS_UNIT);
    TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_USERNAME);
    TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_VALIDITY_DATE);
    TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_VALIDITY_INDICATOR);
    TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_VENDOR_EXTENSION);
    TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_VENDOR_IDENTIFICATION);
    TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_WRAPPING_METHOD);
    TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_X);
    TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_Y);
    TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_PASSWORD);
    TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_DEVICE_IDENTIFIER);
    TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_ENCODING_OPTION);
    TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_EXTENSION_INFORMATION);
    TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_EXTENSION_NAME);
    TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_EXTENSION_TAG);
    TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_EXTENSION_TYPE);
    TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_FRESH);
    TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_MACHINE_IDENTIFIER);
    TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_MEDIA_IDENTIFIER);
    TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_NETWORK_IDENTIFIER);
    TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_OBJECT_GROUP_MEMBER);
    TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_CERTIFICATE_LENGTH);
    TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_DIGITAL_SIGNATURE_ALGORITHM);
    TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_CERTIFICATE_SERIAL_NUMBER);
    TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_DEVICE_SERIAL_NUMBER);
    TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_ISSUER_ALTERNATIVE_NAME);
    TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_ISSUER_DISTINGUISHED_NAME);
    TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_SUBJECT_ALTERNATIVE_NAME);
    TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_SUBJECT_DISTINGUISHED_NAME);
    TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_X509_CERTIFICATE_IDENTIFIER);
    TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_X509_CERTIFICATE_ISSUER);
    TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_X509_CERTIFICATE_SUBJECT);
    TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_KEY_VALUE_LOCATION);
    TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_KEY_VALUE_LOCATION_VALUE);
    TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_KEY_VALUE_LOCATION_TYPE);
    TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_KEY_VALUE_PRESENT);
    TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_ORIGINAL_CREATION_DATE);
    TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_PGP_KEY);
    TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_PGP_KEY_VERSION);
    TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_ALTERNATIVE_NAME);
    TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_ALTERNATIVE_NAME_VALUE);
    TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_ALTERNATIVE_NAME_TYPE);
    TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_DATA);
    TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_SIGNATURE_DATA);
    TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_DATA_LENGTH);
    TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_RANDOM_IV);
    TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_MAC_DATA);
    TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_ATTESTATION_TYPE);
    TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_NONCE);
    TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_NONCE_ID);
    TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_NONCE_VALUE);
    TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_ATTESTATION_MEASUREMENT);
    TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_ATTESTATION_ASSERTION);
    TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_IV_LENGTH);
    TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_TAG_LENGTH);
    TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_FIXED_FIELD_LENGTH);
    TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_COUNTER_LENGTH);
    TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_INITIAL_COUNTER_VALUE);
    TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_INVOCATION_FIELD_LENGTH);
    TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_ATTESTATION_CAPABLE_INDICATOR);
    TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_OFFSET_ITEMS);
    TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_LOCATED_ITEMS);
    TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_CORRELATION_VALUE);
    TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_INIT_INDICATOR);
    TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_FINAL_INDICATOR);
    TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_RNG_PARAMETERS);
    TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_RNG_ALGORITHM);
    TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_DRBG_ALGORITHM);
    TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_FIPS186_VARIATION);
    TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_PREDICTION_RESISTANCE);
    TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_RANDOM_NUMBER_GENERATOR);
    TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_VALIDATION_INFORMATION);
    TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_VALIDATION_AUTHORITY_TYPE);
    TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_VALIDATION_AUTHORITY_COUNTRY);
    TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_VALIDATION_AUTHORITY_URI);
    TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_VALIDATION_VERSION_MAJOR);
    TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_VALIDATION_VERSION_MINOR);
    TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_VALIDATION_TYPE);
    TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_VALIDATION_LEVEL);
    TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_VALIDATION_CERTIFICATE_IDENTIFIER);
    TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_VALIDATION_CERTIFICATE_URI);
    TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_VALIDATION_VENDOR_URI);
    TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_VALIDATION_PROFILE);
    TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_PROFILE_INFORMATION);
    TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_PROFILE_NAME);
    TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_SERVER_URI);
    TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_SERVER_PORT);
    TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_STREAMING_CAPABILITY);
    TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_ASYNCHRONOUS_CAPABILITY);
    TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_ATTESTATION_CAPABILITY);
    TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_UNWRAP_MODE);
    TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_DESTROY_ACTION);
    TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_SHREDDING_ALGORITHM);
    TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_RNG_MODE);
    TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_CLIENT_REGISTRATION_METHOD);
    TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_CAPABILITY_INFORMATION);
  }

  /**
   * Maps one Storage Status Mask name to its integer bit value. Example: the name built from
   * "On-line storage" gives 1 (bit 0), and the name built from "Archival storage" gives 2 (bit 1).
   * Only a single name is accepted per call, so this never returns a combined mask such as 3. A
   * caller that needs both bits has to call twice and OR the results.
   */
  public final static int storageStatusMaskValue(String s)
  {
    // The starting value 0 is never returned. Every path below either sets 1 or 2 or throws.
    int result = 0;
    // The input is compared with camelCase applied to the label, not with the label text itself. A
    // caller must pass the same form that camelCase produces for these labels. A string that
    // differs only in that form does not match and reaches the throw below.
    if (SBStrUtils.stringEquals(s, camelCase("On-line storage")))
    {
      result = 1;
    }
    else
    {
      // This is checked only after the first label fails to match. If both labels ever produced
      // the same string, the input would map to 1 and never to 2.
      if (SBStrUtils.stringEquals(s, camelCase("Archival storage")))
      {
        result = 2;
      }
      else
      {
        // Any input that matches neither label ends here with EElKMIPError rather than a default
        // value. That means an unrecognised mask name cannot silently become 0 or be ignored, and
        // callers that read mask names from a message must expect this exception.
        throw new EElKMIPError("Unknown Storage Status Mask");
      }
    }
    // The result is always 1 or 2 here, since every other path has thrown above.
    return result;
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
        if (!SBUtils.compareContent(tagBytes, TByteArrayConst.assign(SB_KMIP_TAG_ACTIVATION_DATE))) {
            if (!SBUtils.compareContent(tagBytes, TByteArrayConst.assign(SB_KMIP_TAG_APPLICATION_DATA))) {
                if (!SBUtils.compareContent(tagBytes, TByteArrayConst.assign(SB_KMIP_TAG_APPLICATION_NAMESPACE))) {
                    if (!SBUtils.compareContent(tagBytes,
                            TByteArrayConst.assign(SB_KMIP_TAG_APPLICATION_SPECIFIC_INFORMATION))) {
                        if (!SBUtils.compareContent(tagBytes, TByteArrayConst.assign(SB_KMIP_TAG_ARCHIVE_DATE))) {
                            if (!SBUtils.compareContent(tagBytes,
                                    TByteArrayConst.assign(SB_KMIP_TAG_ASYNCHRONOUS_CORRELATION_VALUE))) {
                                if (!SBUtils.compareContent(tagBytes,
                                        TByteArrayConst.assign(SB_KMIP_TAG_ASYNCHRONOUS_INDICATOR))) {
                                    if (!SBUtils.compareContent(tagBytes, TByteArrayConst.assign(SB_KMIP_TAG_ATTRIBUTE))) {
                                        if (!SBUtils.compareContent(tagBytes,
                                                TByteArrayConst.assign(SB_KMIP_TAG_ATTRIBUTE_INDEX))) {
                                            if (!SBUtils.compareContent(tagBytes,
                                                    TByteArrayConst.assign(SB_KMIP_TAG_ATTRIBUTE_NAME))) {
                                                if (!SBUtils.compareContent(tagBytes,
                                                        TByteArrayConst.assign(SB_KMIP_TAG_ATTRIBUTE_VALUE))) {
                                                    if (!SBUtils.compareContent(tagBytes,
                                                            TByteArrayConst.assign(SB_KMIP_TAG_AUTHENTICATION))) {
                                                        if (!SBUtils.compareContent(tagBytes,
                                                                TByteArrayConst.assign(SB_KMIP_TAG_BATCH_COUNT))) {
                                                            if (!SBUtils.compareContent(tagBytes,
                                                                    TByteArrayConst.assign(SB_KMIP_TAG_BATCH_ERROR_CONTINUATION_OPTION))) {
                                                                if (!SBUtils.compareContent(tagBytes,
                                                                        TByteArrayConst.assign(SB_KMIP_TAG_BATCH_ITEM))) {
                                                                    if (!SBUtils.compareContent(tagBytes,
                                                                            TByteArrayConst.assign(SB_KMIP_TAG_BATCH_ORDER_OPTION))) {
                                                                        if (!SBUtils.compareContent(tagBytes,
                                                                                TByteArrayConst.assign(SB_KMIP_TAG_BLOCK_CIPHER_MODE))) {
                                                                            if (!SBUtils.compareContent(tagBytes,
                                                                                    TByteArrayConst.assign(SB_KMIP_TAG_CANCELLATION_RESULT))) {
                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                        TByteArrayConst.assign(SB_KMIP_TAG_CERTIFICATE))) {
                                                                                    if (!SBUtils.compareContent(tagBytes,
                                                                                            TByteArrayConst.assign(SB_KMIP_TAG_CERTIFICATE_IDENTIFIER))) {
                                                                                        if (!SBUtils.compareContent(tagBytes,
                                                                                                TByteArrayConst.assign(SB_KMIP_TAG_CERTIFICATE_ISSUER))) {
                                                                                            if (!SBUtils.compareContent(tagBytes,
                                                                                                    TByteArrayConst.assign(SB_KMIP_TAG_CERTIFICATE_ISSUER_ALTERNATIVE_NAME))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign(SB_KMIP_TAG_CERTIFICATE_ISSUER_DISTINGUISHED_NAME))) {
                                                                                                // From here down the indentation stops growing, but
                                                                                                // each test is still nested inside the one above.
                                                                                                // Pair each test with its else by counting closing
                                                                                                // braces, not by column.
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign(SB_KMIP_TAG_CERTIFICATE_REQUEST))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign(SB_KMIP_TAG_CERTIFICATE_REQUEST_TYPE))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign(SB_KMIP_TAG_CERTIFICATE_SUBJECT))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign(SB_KMIP_TAG_CERTIFICATE_SUBJECT_ALTERNATIVE_NAME))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign(SB_KMIP_TAG_CERTIFICATE_SUBJECT_DISTINGUISHED_NAME))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign(SB_KMIP_TAG_CERTIFICATE_TYPE))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign(SB_KMIP_TAG_CERTIFICATE_VALUE))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign(SB_KMIP_TAG_COMMON_TEMPLATE_ATTRIBUTE))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign(SB_KMIP_TAG_COMPROMISE_DATE))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign(SB_KMIP_TAG_COMPROMISE_OCCURRENCE_DATE))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign(SB_KMIP_TAG_CONTACT_INFORMATION))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign(SB_KMIP_TAG_CREDENTIAL))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign(SB_KMIP_TAG_CREDENTIAL_TYPE))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign(SB_KMIP_TAG_CREDENTIAL_VALUE))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign(SB_KMIP_TAG_CRITICALITY_INDICATOR))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign(SB_KMIP_TAG_CRT_COEFFICIENT))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign(SB_KMIP_TAG_CRYPTOGRAPHIC_ALGORITHM))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign(SB_KMIP_TAG_CRYPTOGRAPHIC_DOMAIN_PARAMETERS))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign(SB_KMIP_TAG_CRYPTOGRAPHIC_LENGTH))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign(SB_KMIP_TAG_CRYPTOGRAPHIC_PARAMETERS))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign(SB_KMIP_TAG_CRYPTOGRAPHIC_USAGE_MASK))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign(SB_KMIP_TAG_CUSTOM_ATTRIBUTE))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign(SB_KMIP_TAG_D))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign(SB_KMIP_TAG_DEACTIVATION_DATE))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign(SB_KMIP_TAG_DERIVATION_DATA))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign(SB_KMIP_TAG_DERIVATION_METHOD))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign(SB_KMIP_TAG_DERIVATION_PARAMETERS))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign(SB_KMIP_TAG_DESTROY_DATE))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign(SB_KMIP_TAG_DIGEST))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign(SB_KMIP_TAG_DIGEST_VALUE))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign(SB_KMIP_TAG_ENCRYPTION_KEY_INFORMATION))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign(SB_KMIP_TAG_G))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign(SB_KMIP_TAG_HASHING_ALGORITHM))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign(SB_KMIP_TAG_INITIAL_DATE))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign(SB_KMIP_TAG_INITIALIZATION_VECTOR))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign(SB_KMIP_TAG_ISSUER))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign(SB_KMIP_TAG_ITERATION_COUNT))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign(SB_KMIP_TAG_IVCOUNTERNONCE))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign(SB_KMIP_TAG_J))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign(SB_KMIP_TAG_KEY))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign(SB_KMIP_TAG_KEY_BLOCK))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign(SB_KMIP_TAG_KEY_COMPRESSION_TYPE))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign(SB_KMIP_TAG_KEY_FORMAT_TYPE))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign(SB_KMIP_TAG_KEY_MATERIAL))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign(SB_KMIP_TAG_KEY_PART_IDENTIFIER))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign(SB_KMIP_TAG_KEY_VALUE))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign(SB_KMIP_TAG_KEY_WRAPPING_DATA))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign(SB_KMIP_TAG_KEY_WRAPPING_SPECIFICATION))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign(SB_KMIP_TAG_LAST_CHANGE_DATE))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign(SB_KMIP_TAG_LEASE_TIME))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign(SB_KMIP_TAG_LINK))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign(SB_KMIP_TAG_LINK_TYPE))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign(SB_KMIP_TAG_LINKED_OBJECT_IDENTIFIER))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign(SB_KMIP_TAG_MACSIGNATURE))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign(SB_KMIP_TAG_MACSIGNATURE_KEY_INFORMATION))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign(SB_KMIP_TAG_MAXIMUM_ITEMS))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign(SB_KMIP_TAG_MAXIMUM_RESPONSE_SIZE))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign(SB_KMIP_TAG_MESSAGE_EXTENSION))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign(SB_KMIP_TAG_MODULUS))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign(SB_KMIP_TAG_NAME))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign(SB_KMIP_TAG_NAME_TYPE))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign(SB_KMIP_TAG_NAME_VALUE))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign(SB_KMIP_TAG_OBJECT_GROUP))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign(SB_KMIP_TAG_OBJECT_TYPE))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign(SB_KMIP_TAG_OFFSET))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign(SB_KMIP_TAG_OPAQUE_DATA_TYPE))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign(SB_KMIP_TAG_OPAQUE_DATA_VALUE))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign(SB_KMIP_TAG_OPAQUE_OBJECT))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign(SB_KMIP_TAG_OPERATION))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign(SB_KMIP_TAG_OPERATION_POLICY_NAME))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign(SB_KMIP_TAG_P))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign(SB_KMIP_TAG_PADDING_METHOD))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign(SB_KMIP_TAG_PRIME_EXPONENT_P))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign(SB_KMIP_TAG_PRIME_EXPONENT_Q))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign(SB_KMIP_TAG_PRIME_FIELD_SIZE))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign(SB_KMIP_TAG_PRIVATE_EXPONENT))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign(SB_KMIP_TAG_PRIVATE_KEY))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign(SB_KMIP_TAG_PRIVATE_KEY_TEMPLATE_ATTRIBUTE))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign(SB_KMIP_TAG_PRIVATE_KEY_UNIQUE_IDENTIFIER))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign(SB_KMIP_TAG_PROCESS_START_DATE))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign(SB_KMIP_TAG_PROTECT_STOP_DATE))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign(SB_KMIP_TAG_PROTOCOL_VERSION))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign(SB_KMIP_TAG_PROTOCOL_VERSION_MAJOR))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign(SB_KMIP_TAG_PROTOCOL_VERSION_MINOR))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign(SB_KMIP_TAG_PUBLIC_EXPONENT))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign(SB_KMIP_TAG_PUBLIC_KEY))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign(SB_KMIP_TAG_PUBLIC_KEY_TEMPLATE_ATTRIBUTE))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign(SB_KMIP_TAG_PUBLIC_KEY_UNIQUE_IDENTIFIER))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign(SB_KMIP_TAG_PUT_FUNCTION))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign(SB_KMIP_TAG_Q))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign(SB_KMIP_TAG_Q_STRING))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign(SB_KMIP_TAG_QLENGTH))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign(SB_KMIP_TAG_QUERY_FUNCTION))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign(SB_KMIP_TAG_RECOMMENDED_CURVE))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign(SB_KMIP_TAG_REPLACED_UNIQUE_IDENTIFIER))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign(SB_KMIP_TAG_REQUEST_HEADER))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign(SB_KMIP_TAG_REQUEST_MESSAGE))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign(SB_KMIP_TAG_REQUEST_PAYLOAD))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign(SB_KMIP_TAG_RESPONSE_HEADER))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign(SB_KMIP_TAG_RESPONSE_MESSAGE))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign(SB_KMIP_TAG_RESPONSE_PAYLOAD))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign(SB_KMIP_TAG_RESULT_MESSAGE))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign(SB_KMIP_TAG_RESULT_REASON))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign(SB_KMIP_TAG_RESULT_STATUS))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign(SB_KMIP_TAG_REVOCATION_MESSAGE))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign(SB_KMIP_TAG_REVOCATION_REASON))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign(SB_KMIP_TAG_REVOCATION_REASON_CODE))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign(SB_KMIP_TAG_KEY_ROLE_TYPE))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign(SB_KMIP_TAG_SALT))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign(SB_KMIP_TAG_SECRET_DATA))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign(SB_KMIP_TAG_SECRET_DATA_TYPE))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign(SB_KMIP_TAG_SERIAL_NUMBER))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign(SB_KMIP_TAG_SERVER_INFORMATION))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign(SB_KMIP_TAG_SPLIT_KEY))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign(SB_KMIP_TAG_SPLIT_KEY_METHOD))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign(SB_KMIP_TAG_SPLIT_KEY_PARTS))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign(SB_KMIP_TAG_SPLIT_KEY_THRESHOLD))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign(SB_KMIP_TAG_STATE))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign(SB_KMIP_TAG_STORAGE_STATUS_MASK))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign(SB_KMIP_TAG_SYMMETRIC_KEY))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign(SB_KMIP_TAG_TEMPLATE))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign(SB_KMIP_TAG_TEMPLATE_ATTRIBUTE))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign(SB_KMIP_TAG_TIME_STAMP))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign(SB_KMIP_TAG_UNIQUE_BATCH_ITEM_ID))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign(SB_KMIP_TAG_UNIQUE_IDENTIFIER))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign(SB_KMIP_TAG_USAGE_LIMITS))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign(SB_KMIP_TAG_USAGE_LIMITS_COUNT))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign(SB_KMIP_TAG_USAGE_LIMITS_TOTAL))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign(SB_KMIP_TAG_USAGE_LIMITS_UNIT))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign(SB_KMIP_TAG_USERNAME))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign(SB_KMIP_TAG_VALIDITY_DATE))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign(SB_KMIP_TAG_VALIDITY_INDICATOR))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign(SB_KMIP_TAG_VENDOR_EXTENSION))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign(SB_KMIP_TAG_VENDOR_IDENTIFICATION))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign(SB_KMIP_TAG_WRAPPING_METHOD))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign(SB_KMIP_TAG_X))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign(SB_KMIP_TAG_Y))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign(SB_KMIP_TAG_PASSWORD))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign(SB_KMIP_TAG_DEVICE_IDENTIFIER))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign(SB_KMIP_TAG_ENCODING_OPTION))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign(SB_KMIP_TAG_EXTENSION_INFORMATION))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign(SB_KMIP_TAG_EXTENSION_NAME))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign(SB_KMIP_TAG_EXTENSION_TAG))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign(SB_KMIP_TAG_EXTENSION_TYPE))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign(SB_KMIP_TAG_FRESH))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign(SB_KMIP_TAG_MACHINE_IDENTIFIER))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign(SB_KMIP_TAG_MEDIA_IDENTIFIER))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign(SB_KMIP_TAG_NETWORK_IDENTIFIER))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign(SB_KMIP_TAG_OBJECT_GROUP_MEMBER))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign(SB_KMIP_TAG_CERTIFICATE_LENGTH))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign(SB_KMIP_TAG_DIGITAL_SIGNATURE_ALGORITHM))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign(SB_KMIP_TAG_CERTIFICATE_SERIAL_NUMBER))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign(SB_KMIP_TAG_DEVICE_SERIAL_NUMBER))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign(SB_KMIP_TAG_ISSUER_ALTERNATIVE_NAME))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign(SB_KMIP_TAG_ISSUER_DISTINGUISHED_NAME))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign(SB_KMIP_TAG_SUBJECT_ALTERNATIVE_NAME))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign(SB_KMIP_TAG_SUBJECT_DISTINGUISHED_NAME))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign(SB_KMIP_TAG_X509_CERTIFICATE_IDENTIFIER))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign(SB_KMIP_TAG_X509_CERTIFICATE_ISSUER))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign(SB_KMIP_TAG_X509_CERTIFICATE_SUBJECT))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign(SB_KMIP_TAG_KEY_VALUE_LOCATION))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign(SB_KMIP_TAG_KEY_VALUE_LOCATION_VALUE))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign(SB_KMIP_TAG_KEY_VALUE_LOCATION_TYPE))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign(SB_KMIP_TAG_KEY_VALUE_PRESENT))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign(SB_KMIP_TAG_ORIGINAL_CREATION_DATE))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign(SB_KMIP_TAG_PGP_KEY))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign(SB_KMIP_TAG_PGP_KEY_VERSION))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign(SB_KMIP_TAG_ALTERNATIVE_NAME))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign(SB_KMIP_TAG_ALTERNATIVE_NAME_VALUE))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign(SB_KMIP_TAG_ALTERNATIVE_NAME_TYPE))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign(SB_KMIP_TAG_DATA))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign(SB_KMIP_TAG_SIGNATURE_DATA))) {
                                                                                                // This is the innermost test of the first chain. If
                                                                                                // it fails, the result becomes the empty string,
                                                                                                // which is the signal that sends the lookup on to
                                                                                                // the second chain.
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign(SB_KMIP_TAG_DATA_LENGTH))) {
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
            if (!SBUtils.compareContent(tagBytes, TByteArrayConst.assign(SB_KMIP_TAG_RANDOM_IV))) {
                if (!SBUtils.compareContent(tagBytes, TByteArrayConst.assign(SB_KMIP_TAG_MAC_DATA))) {
                    if (!SBUtils.compareContent(tagBytes, TByteArrayConst.assign(SB_KMIP_TAG_ATTESTATION_TYPE))) {
                        if (!SBUtils.compareContent(tagBytes, TByteArrayConst.assign(SB_KMIP_TAG_NONCE))) {
                            if (!SBUtils.compareContent(tagBytes, TByteArrayConst.assign(SB_KMIP_TAG_NONCE_ID))) {
                                if (!SBUtils.compareContent(tagBytes, TByteArrayConst.assign(SB_KMIP_TAG_NONCE_VALUE))) {
                                    if (!SBUtils.compareContent(tagBytes,
                                            TByteArrayConst.assign(SB_KMIP_TAG_ATTESTATION_MEASUREMENT))) {
                                        if (!SBUtils.compareContent(tagBytes,
                                                TByteArrayConst.assign(SB_KMIP_TAG_ATTESTATION_ASSERTION))) {
                                            if (!SBUtils.compareContent(tagBytes,
                                                    TByteArrayConst.assign(SB_KMIP_TAG_IV_LENGTH))) {
                                                if (!SBUtils.compareContent(tagBytes,
                                                        TByteArrayConst.assign(SB_KMIP_TAG_TAG_LENGTH))) {
                                                    if (!SBUtils.compareContent(tagBytes,
                                                            TByteArrayConst.assign(SB_KMIP_TAG_FIXED_FIELD_LENGTH))) {
                                                        if (!SBUtils.compareContent(tagBytes,
                                                                TByteArrayConst.assign(SB_KMIP_TAG_COUNTER_LENGTH))) {
                                                            if (!SBUtils.compareContent(tagBytes,
                                                                    TByteArrayConst.assign(SB_KMIP_TAG_INITIAL_COUNTER_VALUE))) {
                                                                if (!SBUtils.compareContent(tagBytes,
                                                                        TByteArrayConst.assign(SB_KMIP_TAG_INVOCATION_FIELD_LENGTH))) {
                                                                    if (!SBUtils.compareContent(tagBytes,
                                                                            TByteArrayConst.assign(SB_KMIP_TAG_ATTESTATION_CAPABLE_INDICATOR))) {
                                                                        if (!SBUtils.compareContent(tagBytes,
                                                                                TByteArrayConst.assign(SB_KMIP_TAG_OFFSET_ITEMS))) {
                                                                            if (!SBUtils.compareContent(tagBytes,
                                                                                    TByteArrayConst.assign(SB_KMIP_TAG_LOCATED_ITEMS))) {
                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                        TByteArrayConst.assign(SB_KMIP_TAG_CORRELATION_VALUE))) {
                                                                                    if (!SBUtils.compareContent(tagBytes,
                                                                                            TByteArrayConst.assign(SB_KMIP_TAG_INIT_INDICATOR))) {
                                                                                        if (!SBUtils.compareContent(tagBytes,
                                                                                                TByteArrayConst.assign(SB_KMIP_TAG_FINAL_INDICATOR))) {
                                                                                            if (!SBUtils.compareContent(tagBytes,
                                                                                                    TByteArrayConst.assign(SB_KMIP_TAG_RNG_PARAMETERS))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign(SB_KMIP_TAG_RNG_ALGORITHM))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign(SB_KMIP_TAG_DRBG_ALGORITHM))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign(SB_KMIP_TAG_FIPS186_VARIATION))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign(SB_KMIP_TAG_PREDICTION_RESISTANCE))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign(SB_KMIP_TAG_RANDOM_NUMBER_GENERATOR))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign(SB_KMIP_TAG_VALIDATION_INFORMATION))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign(SB_KMIP_TAG_VALIDATION_AUTHORITY_TYPE))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign(SB_KMIP_TAG_VALIDATION_AUTHORITY_COUNTRY))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign(SB_KMIP_TAG_VALIDATION_AUTHORITY_URI))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign(SB_KMIP_TAG_VALIDATION_VERSION_MAJOR))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign(SB_KMIP_TAG_VALIDATION_VERSION_MINOR))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign(SB_KMIP_TAG_VALIDATION_TYPE))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign(SB_KMIP_TAG_VALIDATION_LEVEL))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign(SB_KMIP_TAG_VALIDATION_CERTIFICATE_IDENTIFIER))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign(SB_KMIP_TAG_VALIDATION_CERTIFICATE_URI))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign(SB_KMIP_TAG_VALIDATION_VENDOR_URI))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign(SB_KMIP_TAG_VALIDATION_PROFILE))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign(SB_KMIP_TAG_PROFILE_INFORMATION))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign(SB_KMIP_TAG_PROFILE_NAME))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign(SB_KMIP_TAG_SERVER_URI))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign(SB_KMIP_TAG_SERVER_PORT))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign(SB_KMIP_TAG_STREAMING_CAPABILITY))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign(SB_KMIP_TAG_ASYNCHRONOUS_CAPABILITY))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign(SB_KMIP_TAG_ATTESTATION_CAPABILITY))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign(SB_KMIP_TAG_UNWRAP_MODE))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign(SB_KMIP_TAG_DESTROY_ACTION))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign(SB_KMIP_TAG_SHREDDING_ALGORITHM))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign(SB_KMIP_TAG_RNG_MODE))) {
                                                                                                if (!SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign(SB_KMIP_TAG_CLIENT_REGISTRATION_METHOD))) {
                                                                                                // Unlike every other level, this innermost test is
                                                                                                // positive and has no else. On a miss, result keeps
                                                                                                // the empty string assigned in the first chain,
                                                                                                // which is what the method returns for an unknown
                                                                                                // tag.
                                                                                                if (SBUtils.compareContent(tagBytes,
                                                                                                        TByteArrayConst.assign(SB_KMIP_TAG_CAPABILITY_INFORMATION))) {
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

  /**
   * Maps a display name to its tag bytes by walking two if/else chains in turn. Matching is
   * whole-string equality, so names that share a prefix, such as "Attribute" and "Attribute
   * Index", never shadow each other. Order inside a chain only matters for an exact duplicate,
   * where the earlier entry wins. Every branch recomputes its converted literal, so an unknown
   * name costs one conversion and one comparison per entry in both chains.
   */
  public static final byte[] tagValueByName(String TagName,
      boolean SupportsCamelCase) {
    // Starting empty is what lets the check after the first chain read a zero length as "no entry
    // there matched".
    byte[] tagValueByName = SBUtils.emptyArray();

    // Only the literal goes through camelCaseIfNeed; TagName is compared exactly as given. The
    // caller must therefore already pass the name in the form that SupportsCamelCase selects. The
    // one flag applies to every entry, so a single call cannot accept both spellings of a name.
    if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Activation Date", SupportsCamelCase))) {
      // Entries are tested from the top, and the first exact match ends the chain. Moving an entry
      // changes nothing unless the same literal appears twice.
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_ACTIVATION_DATE);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Application Data", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_APPLICATION_DATA);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Application Namespace", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst
          .assign_2(SB_KMIP_TAG_APPLICATION_NAMESPACE);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Application Specific Information", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst
          .assign_2(SB_KMIP_TAG_APPLICATION_SPECIFIC_INFORMATION);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Archive Date", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_ARCHIVE_DATE);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Asynchronous Correlation Value", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst
          .assign_2(SB_KMIP_TAG_ASYNCHRONOUS_CORRELATION_VALUE);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Asynchronous Indicator", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst
          .assign_2(SB_KMIP_TAG_ASYNCHRONOUS_INDICATOR);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Attribute", SupportsCamelCase))) {
      // "Attribute" is also the start of "Attribute Index", "Attribute Name" and "Attribute Value"
      // below. Exact equality keeps them apart, which is why the shorter name can safely come
      // first.
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_ATTRIBUTE);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Attribute Index", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_ATTRIBUTE_INDEX);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Attribute Name", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_ATTRIBUTE_NAME);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Attribute Value", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_ATTRIBUTE_VALUE);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Authentication", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_AUTHENTICATION);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Batch Count", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_BATCH_COUNT);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Batch Error Continuation Option", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst
          .assign_2(SB_KMIP_TAG_BATCH_ERROR_CONTINUATION_OPTION);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Batch Item", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_BATCH_ITEM);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Batch Order Option", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_BATCH_ORDER_OPTION);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Block Cipher Mode", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_BLOCK_CIPHER_MODE);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Cancellation Result", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst
          .assign_2(SB_KMIP_TAG_CANCELLATION_RESULT);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Certificate", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_CERTIFICATE);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Certificate Identifier", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst
          .assign_2(SB_KMIP_TAG_CERTIFICATE_IDENTIFIER);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Certificate Issuer", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_CERTIFICATE_ISSUER);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Certificate Issuer Alternative Name", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst
          .assign_2(SB_KMIP_TAG_CERTIFICATE_ISSUER_ALTERNATIVE_NAME);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Certificate Issuer Distinguished Name", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst
          .assign_2(SB_KMIP_TAG_CERTIFICATE_ISSUER_DISTINGUISHED_NAME);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Certificate Request", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_CERTIFICATE_REQUEST);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Certificate Request Type", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_CERTIFICATE_REQUEST_TYPE);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Certificate Subject", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_CERTIFICATE_SUBJECT);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Certificate Subject Alternative Name", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst
          .assign_2(SB_KMIP_TAG_CERTIFICATE_SUBJECT_ALTERNATIVE_NAME);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Certificate Subject Distinguished Name", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst
          .assign_2(SB_KMIP_TAG_CERTIFICATE_SUBJECT_DISTINGUISHED_NAME);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Certificate Type", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_CERTIFICATE_TYPE);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Certificate Value", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_CERTIFICATE_VALUE);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Common Template Attribute", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst
          .assign_2(SB_KMIP_TAG_COMMON_TEMPLATE_ATTRIBUTE);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Compromise Date", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_COMPROMISE_DATE);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Compromise Occurrence Date", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst
          .assign_2(SB_KMIP_TAG_COMPROMISE_OCCURRENCE_DATE);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Contact Information", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst
          .assign_2(SB_KMIP_TAG_CONTACT_INFORMATION);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Credential", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_CREDENTIAL);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Credential Type", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_CREDENTIAL_TYPE);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Credential Value", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_CREDENTIAL_VALUE);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Criticality Indicator", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst
          .assign_2(SB_KMIP_TAG_CRITICALITY_INDICATOR);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("CRT Coefficient", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_CRT_COEFFICIENT);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Cryptographic Algorithm", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst
          .assign_2(SB_KMIP_TAG_CRYPTOGRAPHIC_ALGORITHM);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Cryptographic Domain Parameters", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst
          .assign_2(SB_KMIP_TAG_CRYPTOGRAPHIC_DOMAIN_PARAMETERS);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Cryptographic Length", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst
          .assign_2(SB_KMIP_TAG_CRYPTOGRAPHIC_LENGTH);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Cryptographic Parameters", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst
          .assign_2(SB_KMIP_TAG_CRYPTOGRAPHIC_PARAMETERS);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Cryptographic Usage Mask", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst
          .assign_2(SB_KMIP_TAG_CRYPTOGRAPHIC_USAGE_MASK);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Custom Attribute", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_CUSTOM_ATTRIBUTE);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("D", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_D);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Deactivation Date", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_DEACTIVATION_DATE);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Derivation Data", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_DERIVATION_DATA);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Derivation Method", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_DERIVATION_METHOD);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Derivation Parameters", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst
          .assign_2(SB_KMIP_TAG_DERIVATION_PARAMETERS);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Destroy Date", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_DESTROY_DATE);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Digest", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_DIGEST);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Digest Value", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_DIGEST_VALUE);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Encryption Key Information", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst
          .assign_2(SB_KMIP_TAG_ENCRYPTION_KEY_INFORMATION);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("G", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_G);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Hashing Algorithm", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_HASHING_ALGORITHM);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Initial Date", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_INITIAL_DATE);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Initialization Vector", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst
          .assign_2(SB_KMIP_TAG_INITIALIZATION_VECTOR);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Issuer", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_ISSUER);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Iteration Count", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_ITERATION_COUNT);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("IV/Counter/Nonce", SupportsCamelCase))) {
      // The literal keeps its slashes while the constant's name drops them. The accepted spelling
      // is whatever camelCaseIfNeed makes of "IV/Counter/Nonce", not the constant's name.
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_IVCOUNTERNONCE);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("J", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_J);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Key", SupportsCamelCase))) {
      // "Key" comes before "Key Block", "Key Value" and the other "Key ..." names. Only exact
      // equality stops those longer names from landing on this tag.
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_KEY);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Key Block", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_KEY_BLOCK);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Key Compression Type", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_KEY_COMPRESSION_TYPE);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Key Format Type", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_KEY_FORMAT_TYPE);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Key Material", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_KEY_MATERIAL);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Key Part Identifier", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_KEY_PART_IDENTIFIER);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Key Value", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_KEY_VALUE);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Key Wrapping Data", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_KEY_WRAPPING_DATA);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Key Wrapping Specification", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst
          .assign_2(SB_KMIP_TAG_KEY_WRAPPING_SPECIFICATION);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Last Change Date", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_LAST_CHANGE_DATE);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Lease Time", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_LEASE_TIME);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Link", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_LINK);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Link Type", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_LINK_TYPE);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Linked Object Identifier", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst
          .assign_2(SB_KMIP_TAG_LINKED_OBJECT_IDENTIFIER);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("MAC/Signature", SupportsCamelCase))) {
      // "MAC/Signature" is tested before "MAC/Signature Key Information". A prefix test here would
      // route the longer name to the shorter tag; exact equality does not.
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_MACSIGNATURE);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("MAC/Signature Key Information", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst
          .assign_2(SB_KMIP_TAG_MACSIGNATURE_KEY_INFORMATION);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Maximum Items", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_MAXIMUM_ITEMS);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Maximum Response Size", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst
          .assign_2(SB_KMIP_TAG_MAXIMUM_RESPONSE_SIZE);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Message Extension", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_MESSAGE_EXTENSION);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Modulus", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_MODULUS);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Name", SupportsCamelCase))) {
      // "Name" is tested before "Name Type" and "Name Value". With exact matching, each of the
      // three gets its own tag regardless of order.
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_NAME);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Name Type", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_NAME_TYPE);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Name Value", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_NAME_VALUE);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Object Group", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_OBJECT_GROUP);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Object Type", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_OBJECT_TYPE);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Offset", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_OFFSET);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Opaque Data Type", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_OPAQUE_DATA_TYPE);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Opaque Data Value", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_OPAQUE_DATA_VALUE);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Opaque Object", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_OPAQUE_OBJECT);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Operation", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_OPERATION);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Operation Policy Name", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_OPERATION_POLICY_NAME);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("P", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_P);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Padding Method", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_PADDING_METHOD);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Prime Exponent P", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_PRIME_EXPONENT_P);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Prime Exponent Q", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_PRIME_EXPONENT_Q);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Prime Field Size", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_PRIME_FIELD_SIZE);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Private Exponent", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_PRIVATE_EXPONENT);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Private Key", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_PRIVATE_KEY);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Private Key Template Attribute", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst
          .assign_2(SB_KMIP_TAG_PRIVATE_KEY_TEMPLATE_ATTRIBUTE);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Private Key Unique Identifier", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst
          .assign_2(SB_KMIP_TAG_PRIVATE_KEY_UNIQUE_IDENTIFIER);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Process Start Date", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_PROCESS_START_DATE);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Protect Stop Date", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_PROTECT_STOP_DATE);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Protocol Version", SupportsCamelCase))) {
      // "Protocol Version" precedes its Major and Minor forms. This is correct only while matching
      // stays exact; a startsWith test would send both longer names to this tag.
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_PROTOCOL_VERSION);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Protocol Version Major", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst
          .assign_2(SB_KMIP_TAG_PROTOCOL_VERSION_MAJOR);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Protocol Version Minor", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst
          .assign_2(SB_KMIP_TAG_PROTOCOL_VERSION_MINOR);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Public Exponent", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_PUBLIC_EXPONENT);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Public Key", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_PUBLIC_KEY);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Public Key Template Attribute", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst
          .assign_2(SB_KMIP_TAG_PUBLIC_KEY_TEMPLATE_ATTRIBUTE);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Public Key Unique Identifier", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst
          .assign_2(SB_KMIP_TAG_PUBLIC_KEY_UNIQUE_IDENTIFIER);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Put Function", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_PUT_FUNCTION);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Q", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_Q);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Q String", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_Q_STRING);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Qlength", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_QLENGTH);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Query Function", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_QUERY_FUNCTION);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Recommended Curve", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_RECOMMENDED_CURVE);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Replaced Unique Identifier", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst
          .assign_2(SB_KMIP_TAG_REPLACED_UNIQUE_IDENTIFIER);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Request Header", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_REQUEST_HEADER);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Request Message", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_REQUEST_MESSAGE);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Request Payload", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_REQUEST_PAYLOAD);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Response Header", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_RESPONSE_HEADER);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Response Message", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_RESPONSE_MESSAGE);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Response Payload", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_RESPONSE_PAYLOAD);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Result Message", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_RESULT_MESSAGE);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Result Reason", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_RESULT_REASON);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Result Status", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_RESULT_STATUS);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Revocation Message", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_REVOCATION_MESSAGE);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Revocation Reason", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_REVOCATION_REASON);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Revocation Reason Code", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst
          .assign_2(SB_KMIP_TAG_REVOCATION_REASON_CODE);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Key Role Type", SupportsCamelCase))) {
      // This entry sits out of alphabetical order. Because order only matters for exact
      // duplicates, its position has no effect on results.
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_KEY_ROLE_TYPE);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Salt", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_SALT);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Secret Data", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_SECRET_DATA);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Secret Data Type", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_SECRET_DATA_TYPE);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Serial Number", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_SERIAL_NUMBER);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Server Information", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_SERVER_INFORMATION);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Split Key", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_SPLIT_KEY);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Split Key Method", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_SPLIT_KEY_METHOD);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Split Key Parts", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_SPLIT_KEY_PARTS);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Split Key Threshold", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst
          .assign_2(SB_KMIP_TAG_SPLIT_KEY_THRESHOLD);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("State", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_STATE);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Storage Status Mask", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_STORAGE_STATUS_MASK);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Symmetric Key", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_SYMMETRIC_KEY);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Template", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_TEMPLATE);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Template Attribute", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_TEMPLATE_ATTRIBUTE);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Time Stamp", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_TIME_STAMP);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Unique Batch Item ID", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_UNIQUE_BATCH_ITEM_ID);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Unique Identifier", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_UNIQUE_IDENTIFIER);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Usage Limits", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_USAGE_LIMITS);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Usage Limits Count", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_USAGE_LIMITS_COUNT);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Usage Limits Total", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_USAGE_LIMITS_TOTAL);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Usage Limits Unit", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_USAGE_LIMITS_UNIT);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Username", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_USERNAME);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Validity Date", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_VALIDITY_DATE);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Validity Indicator", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_VALIDITY_INDICATOR);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Vendor Extension", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_VENDOR_EXTENSION);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Vendor Identification", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst
          .assign_2(SB_KMIP_TAG_VENDOR_IDENTIFICATION);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Wrapping Method", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_WRAPPING_METHOD);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("X", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_X);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Y", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_Y);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Password", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_PASSWORD);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Device Identifier", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_DEVICE_IDENTIFIER);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Encoding Option", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_ENCODING_OPTION);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Extension Information", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst
          .assign_2(SB_KMIP_TAG_EXTENSION_INFORMATION);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Extension Name", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_EXTENSION_NAME);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Extension Tag", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_EXTENSION_TAG);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Extension Type", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_EXTENSION_TYPE);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Fresh", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_FRESH);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Machine Identifier", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_MACHINE_IDENTIFIER);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Media Identifier", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_MEDIA_IDENTIFIER);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Network Identifier", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_NETWORK_IDENTIFIER);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Object Group Member", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst
          .assign_2(SB_KMIP_TAG_OBJECT_GROUP_MEMBER);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Certificate Length", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_CERTIFICATE_LENGTH);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Digital Signature Algorithm", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst
          .assign_2(SB_KMIP_TAG_DIGITAL_SIGNATURE_ALGORITHM);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Certificate Serial Number", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst
          .assign_2(SB_KMIP_TAG_CERTIFICATE_SERIAL_NUMBER);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Device Serial Number", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst
          .assign_2(SB_KMIP_TAG_DEVICE_SERIAL_NUMBER);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Issuer Alternative Name", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst
          .assign_2(SB_KMIP_TAG_ISSUER_ALTERNATIVE_NAME);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Issuer Distinguished Name", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst
          .assign_2(SB_KMIP_TAG_ISSUER_DISTINGUISHED_NAME);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Subject Alternative Name", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst
          .assign_2(SB_KMIP_TAG_SUBJECT_ALTERNATIVE_NAME);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Subject Distinguished Name", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst
          .assign_2(SB_KMIP_TAG_SUBJECT_DISTINGUISHED_NAME);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("X.509 Certificate Identifier", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst
          .assign_2(SB_KMIP_TAG_X509_CERTIFICATE_IDENTIFIER);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("X.509 Certificate Issuer", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_X509_CERTIFICATE_ISSUER);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("X.509 Certificate Subject", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst
          .assign_2(SB_KMIP_TAG_X509_CERTIFICATE_SUBJECT);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Key Value Location", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_KEY_VALUE_LOCATION);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Key Value Location Value", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst
          .assign_2(SB_KMIP_TAG_KEY_VALUE_LOCATION_VALUE);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Key Value Location Type", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst
          .assign_2(SB_KMIP_TAG_KEY_VALUE_LOCATION_TYPE);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Key Value Present", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_KEY_VALUE_PRESENT);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Original Creation Date", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst
          .assign_2(SB_KMIP_TAG_ORIGINAL_CREATION_DATE);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("PGP Key", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_PGP_KEY);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("PGP Key Version", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_PGP_KEY_VERSION);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Alternative Name", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_ALTERNATIVE_NAME);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Alternative Name Value", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst
          .assign_2(SB_KMIP_TAG_ALTERNATIVE_NAME_VALUE);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Alternative Name Type", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst
          .assign_2(SB_KMIP_TAG_ALTERNATIVE_NAME_TYPE);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Data", SupportsCamelCase))) {
      // "Data" closes the first chain. "Data Length", "Signature Data" and "MAC Data" are in the
      // second chain, which is only searched when nothing here matched. So a name in that chain
      // always pays for a full pass over this one first.
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_DATA);
    }

    // Names not matched above are looked up in the second table; an unknown name throws.
    if (((tagValueByName != null ? tagValueByName.length : 0)) == 0) {
      // A name listed in both chains is reachable here only if its first-chain constant is empty;
      // otherwise this copy is never used. A new name can go in either chain, but it must appear
      // exactly once to get a predictable tag.
      if (SBStrUtils.stringEquals(TagName,
          camelCaseIfNeed("Signature Data", SupportsCamelCase))) {
        tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_SIGNATURE_DATA);
      } else if (SBStrUtils.stringEquals(TagName,
          camelCaseIfNeed("Data Length", SupportsCamelCase))) {
        tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_DATA_LENGTH);
      } else if (SBStrUtils.stringEquals(TagName,
          camelCaseIfNeed("Random IV", SupportsCamelCase))) {
        tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_RANDOM_IV);
      } else if (SBStrUtils.stringEquals(TagName,
          camelCaseIfNeed("MAC Data", SupportsCamelCase))) {
        tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_MAC_DATA);
      } else if (SBStrUtils.stringEquals(TagName,
          camelCaseIfNeed("Attestation Type", SupportsCamelCase))) {
        tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_ATTESTATION_TYPE);
      } else if (SBStrUtils.stringEquals(TagName,
          camelCaseIfNeed("Nonce", SupportsCamelCase))) {
        // "Nonce" is tested before "Nonce ID" and "Nonce Value". Exact equality still gives each
        // of the three its own tag.
        tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_NONCE);
      } else if (SBStrUtils.stringEquals(TagName,
          camelCaseIfNeed("Nonce ID", SupportsCamelCase))) {
        tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_NONCE_ID);
      } else if (SBStrUtils.stringEquals(TagName,
          camelCaseIfNeed("Nonce Value", SupportsCamelCase))) {
        tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_NONCE_VALUE);
      } else if (SBStrUtils.stringEquals(TagName,
          camelCaseIfNeed("Attestation Measurement", SupportsCamelCase))) {
        tagValueByName = TByteArrayConst
            .assign_2(SB_KMIP_TAG_ATTESTATION_MEASUREMENT);
      } else if (SBStrUtils.stringEquals(TagName,
          camelCaseIfNeed("Attestation Assertion", SupportsCamelCase))) {
        tagValueByName = TByteArrayConst
            .assign_2(SB_KMIP_TAG_ATTESTATION_ASSERTION);
      } else if (SBStrUtils.stringEquals(TagName,
          camelCaseIfNeed("IV Length", SupportsCamelCase))) {
        tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_IV_LENGTH);
      } else if (SBStrUtils.stringEquals(TagName,
          camelCaseIfNeed("Tag Length", SupportsCamelCase))) {
        tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_TAG_LENGTH);
      } else if (SBStrUtils.stringEquals(TagName,
          camelCaseIfNeed("Fixed Field Length", SupportsCamelCase))) {
        tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_FIXED_FIELD_LENGTH);
      } else if (SBStrUtils.stringEquals(TagName,
          camelCaseIfNeed("Counter Length", SupportsCamelCase))) {
        tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_COUNTER_LENGTH);
      } else if (SBStrUtils.stringEquals(TagName,
          camelCaseIfNeed("Initial Counter Value", SupportsCamelCase))) {
        tagValueByName = TByteArrayConst
            .assign_2(SB_KMIP_TAG_INITIAL_COUNTER_VALUE);
      } else if (SBStrUtils.stringEquals(TagName,
          camelCaseIfNeed("Invocation Field Length", SupportsCamelCase))) {
        tagValueByName = TByteArrayConst
            .assign_2(SB_KMIP_TAG_INVOCATION_FIELD_LENGTH);
      } else if (SBStrUtils.stringEquals(TagName,
          camelCaseIfNeed("Attestation Capable Indicator", SupportsCamelCase))) {
        tagValueByName = TByteArrayConst
            .assign_2(SB_KMIP_TAG_ATTESTATION_CAPABLE_INDICATOR);
      } else if (SBStrUtils.stringEquals(TagName,
          camelCaseIfNeed("Offset Items", SupportsCamelCase))) {
        tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_OFFSET_ITEMS);
      } else if (SBStrUtils.stringEquals(TagName,
          camelCaseIfNeed("Located Items", SupportsCamelCase))) {
        tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_LOCATED_ITEMS);
      } else if (SBStrUtils.stringEquals(TagName,
          camelCaseIfNeed("Correlation Value", SupportsCamelCase))) {
        tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_CORRELATION_VALUE);
      } else if (SBStrUtils.stringEquals(TagName,
          camelCaseIfNeed("Init Indicator", SupportsCamelCase))) {
        tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_INIT_INDICATOR);
      } else if (SBStrUtils.stringEquals(TagName,
          camelCaseIfNeed("Final Indicator", SupportsCamelCase))) {
        tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_FINAL_INDICATOR);
      } else if (SBStrUtils.stringEquals(TagName,
          camelCaseIfNeed("RNG Parameters", SupportsCamelCase))) {
        // "RNG Parameters", "RNG Algorithm" and "RNG Mode" differ only after the shared word.
        // Matching the whole string is what keeps them distinct.
        tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_RNG_PARAMETERS);
      } else if (SBStrUtils.stringEquals(TagName,
          camelCaseIfNeed("RNG Algorithm", SupportsCamelCase))) {
        tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_RNG_ALGORITHM);
      } else if (SBStrUtils.stringEquals(TagName,
          camelCaseIfNeed("DRBG Algorithm", SupportsCamelCase))) {
        tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_DRBG_ALGORITHM);
      } else if (SBStrUtils.stringEquals(TagName,
          camelCaseIfNeed("FIPS186 Variation", SupportsCamelCase))) {
        tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_FIPS186_VARIATION);
      } else if (SBStrUtils.stringEquals(TagName,
          camelCaseIfNeed("Prediction Resistance", SupportsCamelCase))) {
        tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_PREDICTION_RESISTANCE);
      } else if (SBStrUtils.stringEquals(TagName,
          camelCaseIfNeed("Random Number Generator", SupportsCamelCase))) {
        tagValueByName = TByteArrayConst
            .assign_2(SB_KMIP_TAG_RANDOM_NUMBER_GENERATOR);
      } else if (SBStrUtils.stringEquals(TagName,
          camelCaseIfNeed("Validation Information", SupportsCamelCase))) {
        tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_VALIDATION_INFORMATION);
      } else if (SBStrUtils.stringEquals(TagName,
          camelCaseIfNeed("Validation Authority Type", SupportsCamelCase))) {
        tagValueByName = TByteArrayConst
            .assign_2(SB_KMIP_TAG_VALIDATION_AUTHORITY_TYPE);
      } else if (SBStrUtils.stringEquals(TagName,
          camelCaseIfNeed("Validation Authority Country", SupportsCamelCase))) {
        // The three "Validation Authority ..." names share a two-word start and differ only in the
        // last word. They stay distinct because the whole converted literal must equal TagName.
        tagValueByName = TByteArrayConst
            .assign_2(SB_KMIP_TAG_VALIDATION_AUTHORITY_COUNTRY);
      } else if (SBStrUtils.stringEquals(TagName,
          camelCaseIfNeed("Validation Authority URI", SupportsCamelCase))) {
        tagValueByName = TByteArrayConst
            .assign_2(SB_KMIP_TAG_VALIDATION_AUTHORITY_URI);
      } else if (SBStrUtils.stringEquals(TagName,
          camelCaseIfNeed("Validation Version Major", SupportsCamelCase))) {
        tagValueByName = TByteArrayConst
            .assign_2(SB_KMIP_TAG_VALIDATION_VERSION_MAJOR);
      } else if (SBStrUtils.stringEquals(TagName,
          camelCaseIfNeed("Validation Version Minor", SupportsCamelCase))) {
        tagValueByName = TByteArrayConst
            .assign_2(SB_KMIP_TAG_VALIDATION_VERSION_MINOR);
      } else if (SBStrUtils.stringEquals(TagName,
          camelCaseIfNeed("Validation Type", SupportsCamelCase))) {
        tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_VALIDATION_TYPE);
      } else if (SBStrUtils.stringEquals(TagName,
          camelCaseIfNeed("Validation Level", SupportsCamelCase))) {
        tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_VALIDATION_LEVEL);
      } else if (SBStrUtils.stringEquals(TagName,
          camelCaseIfNeed("Validation Certificate Identifier", SupportsCamelCase))) {
        tagValueByName = TByteArrayConst
            .assign_2(SB_KMIP_TAG_VALIDATION_CERTIFICATE_IDENTIFIER);
      } else if (SBStrUtils.stringEquals(TagName,
          camelCaseIfNeed("Validation Certificate URI", SupportsCamelCase))) {
        tagValueByName = TByteArrayConst
            .assign_2(SB_KMIP_TAG_VALIDATION_CERTIFICATE_URI);
      } else if (SBStrUtils.stringEquals(TagName,
          camelCaseIfNeed("Validation Vendor URI", SupportsCamelCase))) {
        tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_VALIDATION_VENDOR_URI);
      } else if (SBStrUtils.stringEquals(TagName,
          camelCaseIfNeed("Validation Profile", SupportsCamelCase))) {
        tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_VALIDATION_PROFILE);
      } else if (SBStrUtils.stringEquals(TagName,
          camelCaseIfNeed("Profile Information", SupportsCamelCase))) {
        tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_PROFILE_INFORMATION);
      } else if (SBStrUtils.stringEquals(TagName,
          camelCaseIfNeed("Profile Name", SupportsCamelCase))) {
        tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_PROFILE_NAME);
      } else if (SBStrUtils.stringEquals(TagName,
          camelCaseIfNeed("Server URI", SupportsCamelCase))) {
        tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_SERVER_URI);
      } else if (SBStrUtils.stringEquals(TagName,
          camelCaseIfNeed("Server Port", SupportsCamelCase))) {
        tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_SERVER_PORT);
      } else if (SBStrUtils.stringEquals(TagName,
          camelCaseIfNeed("Streaming Capability", SupportsCamelCase))) {
        tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_STREAMING_CAPABILITY);
      } else if (SBStrUtils.stringEquals(TagName,
          camelCaseIfNeed("Asynchronous Capability", SupportsCamelCase))) {
        tagValueByName = TByteArrayConst
            .assign_2(SB_KMIP_TAG_ASYNCHRONOUS_CAPABILITY);
      } else if (SBStrUtils.stringEquals(TagName,
          camelCaseIfNeed("Attestation Capability", SupportsCamelCase))) {
        tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_ATTESTATION_CAPABILITY);
      } else if (SBStrUtils.stringEquals(TagName,
          camelCaseIfNeed("Unwrap Mode", SupportsCamelCase))) {
        tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_UNWRAP_MODE);
      } else if (SBStrUtils.stringEquals(TagName,
          camelCaseIfNeed("Destroy Action", SupportsCamelCase))) {
        tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_DESTROY_ACTION);
      } else if (SBStrUtils.stringEquals(TagName,
          camelCaseIfNeed("Shredding Algorithm", SupportsCamelCase))) {
        tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_SHREDDING_ALGORITHM);
      } else if (SBStrUtils.stringEquals(TagName,
          camelCaseIfNeed("RNG Mode", SupportsCamelCase))) {
        tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_RNG_MODE);
      } else if (SBStrUtils.stringEquals(TagName,
          camelCaseIfNeed("Client Registration Method", SupportsCamelCase))) {
        tagValueByName = TByteArrayConst
            .assign_2(SB_KMIP_TAG_CLIENT_REGISTRATION_METHOD);
      } else if (SBStrUtils.stringEquals(TagName,
          camelCaseIfNeed("Capability Information", SupportsCamelCase))) {
        tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_CAPABILITY_INFORMATION);
      } else {
        // An unknown name never comes back as an empty array; this exception is the only not-found
        // signal. The message does not carry the rejected name, so a caller that needs it for
        // diagnostics must add it. Reaching this line means all 53 entries of this chain were also
        // compared and failed.
        throw new EElKMIPError("Unknown Tag Name");
      }
    }

    // By this point the value is the matched constant's assign_2 result. It is non-empty unless
    // the matched constant itself was empty, which can only happen for a second-chain entry.
    return tagValueByName;
  }
}
