package obnorix.KMIPCommon;
import obnorix.Base.TByteArrayConst;

/**
 * KMIP tag constants, both as string forms and as byte-array constants.
 */
final public class SBKMIPEncodingCommon {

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

}
