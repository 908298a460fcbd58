package obnorix.KMIPCommon;
import obnorix.Base.SBStrUtils;
import obnorix.Base.TByteArrayConst;

/**
 * Holds the KMIP tag constants as public static TByteArrayConst fields, plus a name-to-value
 * lookup for the Storage Status Mask. The class is final and has only static members, so nothing
 * here depends on an instance. The fields are not final, so any code can replace one.
 * internalFinalize then acts on whatever object each field refers to when it runs.
 */
public final class SBKMIPEncodingCommon
{

  /**
   * Each tag field gets a new TByteArrayConst from the no-argument constructor when the class is
   * loaded, so none of them is null before internalFinalize runs. A tag added here should also get
   * a matching line in internalFinalize, or that tag keeps its value after finalization.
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

}
