package obnorix.KMIP;
import obnorix.Base.ByteArrayConst;
import obnorix.Base.ByteArrayConstFactory;
import obnorix.Base.TByteArrayConst;

public final class SBKMIPEncodingCommon  {
public static TByteArrayConst SB_KMIP_TAG_ACTIVATION_DATE =
new TByteArrayConst();

public static TByteArrayConst SB_KMIP_TAG_APPLICATION_DATA =
new TByteArrayConst();

public static TByteArrayConst SB_KMIP_TAG_APPLICATION_NAMESPACE =
new TByteArrayConst();

public static TByteArrayConst SB_KMIP_TAG_APPLICATION_SPECIFIC_INFORMATION =
new TByteArrayConst();

public static TByteArrayConst SB_KMIP_TAG_ARCHIVE_DATE =
new TByteArrayConst();

public static TByteArrayConst SB_KMIP_TAG_ASYNCHRONOUS_CORRELATION_VALUE =
new TByteArrayConst();

public static TByteArrayConst SB_KMIP_TAG_ASYNCHRONOUS_INDICATOR =
new TByteArrayConst();

public static TByteArrayConst SB_KMIP_TAG_ATTRIBUTE =
new TByteArrayConst();

public static TByteArrayConst SB_KMIP_TAG_ATTRIBUTE_INDEX =
new TByteArrayConst();

public static TByteArrayConst SB_KMIP_TAG_ATTRIBUTE_NAME =
new TByteArrayConst();

public static TByteArrayConst SB_KMIP_TAG_ATTRIBUTE_VALUE =
new TByteArrayConst();

public static TByteArrayConst SB_KMIP_TAG_AUTHENTICATION =
new TByteArrayConst();

public static TByteArrayConst SB_KMIP_TAG_BATCH_COUNT =
new TByteArrayConst();

public static TByteArrayConst SB_KMIP_TAG_BATCH_ERROR_CONTINUATION_OPTION =
new TByteArrayConst();

public static TByteArrayConst SB_KMIP_TAG_BATCH_ITEM =
new TByteArrayConst();

public static TByteArrayConst SB_KMIP_TAG_BATCH_ORDER_OPTION =
new TByteArrayConst();

public static TByteArrayConst SB_KMIP_TAG_BLOCK_CIPHER_MODE =
new TByteArrayConst();

public static TByteArrayConst SB_KMIP_TAG_CANCELLATION_RESULT =
new TByteArrayConst();

public static TByteArrayConst SB_KMIP_TAG_CERTIFICATE =
new TByteArrayConst();

public static TByteArrayConst SB_KMIP_TAG_CERTIFICATE_IDENTIFIER =
new TByteArrayConst();

public static TByteArrayConst SB_KMIP_TAG_CERTIFICATE_ISSUER =
new TByteArrayConst();

public static TByteArrayConst SB_KMIP_TAG_CERTIFICATE_ISSUER_ALTERNATIVE_NAME =
new TByteArrayConst();

public static TByteArrayConst SB_KMIP_TAG_CERTIFICATE_ISSUER_DISTINGUISHED_NAME =
new TByteArrayConst();

public static TByteArrayConst SB_KMIP_TAG_CERTIFICATE_REQUEST =
new TByteArrayConst();

public static TByteArrayConst SB_KMIP_TAG_CERTIFICATE_REQUEST_TYPE =
new TByteArrayConst();

public static TByteArrayConst SB_KMIP_TAG_CERTIFICATE_SUBJECT =
new TByteArrayConst();

public static TByteArrayConst SB_KMIP_TAG_CERTIFICATE_SUBJECT_ALTERNATIVE_NAME =
new TByteArrayConst();

public static TByteArrayConst SB_KMIP_TAG_CERTIFICATE_SUBJECT_DISTINGUISHED_NAME =
new TByteArrayConst();

public static TByteArrayConst SB_KMIP_TAG_CERTIFICATE_TYPE =
new TByteArrayConst();

public static TByteArrayConst SB_KMIP_TAG_CERTIFICATE_VALUE =
new TByteArrayConst();

public static TByteArrayConst SB_KMIP_TAG_COMMON_TEMPLATE_ATTRIBUTE =
new TByteArrayConst();

public static TByteArrayConst SB_KMIP_TAG_COMPROMISE_DATE =
new TByteArrayConst();

public static TByteArrayConst SB_KMIP_TAG_COMPROMISE_OCCURRENCE_DATE =
new TByteArrayConst();

public static TByteArrayConst SB_KMIP_TAG_CONTACT_INFORMATION =
new TByteArrayConst();

public static TByteArrayConst SB_KMIP_TAG_CREDENTIAL =
new TByteArrayConst();

public static TByteArrayConst SB_KMIP_TAG_CREDENTIAL_TYPE =
new TByteArrayConst();

public static TByteArrayConst SB_KMIP_TAG_CREDENTIAL_VALUE =
new TByteArrayConst();

public static TByteArrayConst SB_KMIP_TAG_CRITICALITY_INDICATOR =
new TByteArrayConst();

public static TByteArrayConst SB_KMIP_TAG_CRT_COEFFICIENT =
new TByteArrayConst();

    public static final void internalInitialize() {
        // Chained tag setup: each call takes the previous constant, the tag to fill and the next tag bytes;
        // the final constant goes to SB_KMIP_TAG_CAPABILITY_INFORMATION.
        TByteArrayConst tbac = ByteArrayConst.copyAndCreateConst(ByteArrayConst.copyAndCreateConst(ByteArrayConst.copyAndCreateConst(ByteArrayConst.copyAndCreateConst(ByteArrayConst.copyAndCreateConst(ByteArrayConst.copyAndCreateConst(ByteArrayConst.copyAndCreateConst(ByteArrayConst.copyAndCreateConst(ByteArrayConst.copyAndCreateConst(ByteArrayConst.copyAndCreateConst(
                ByteArrayConst.copyAndCreateConst(ByteArrayConst.copyAndCreateConst(ByteArrayConst.copyAndCreateConst(ByteArrayConst.copyAndCreateConst(ByteArrayConst.copyAndCreateConst(ByteArrayConst.copyAndCreateConst(ByteArrayConst.copyAndCreateConst(ByteArrayConst.copyAndCreateConst(ByteArrayConst.copyAndCreateConst(ByteArrayConst.copyAndCreateConst(
                ByteArrayConst.copyAndCreateConst(ByteArrayConst.copyAndCreateConst(ByteArrayConst.copyAndCreateConst(ByteArrayConst.copyAndCreateConst(ByteArrayConst.copyAndCreateConst(ByteArrayConst.copyAndCreateConst(ByteArrayConst.copyAndCreateConst(ByteArrayConst.copyAndCreateConst(ByteArrayConst.copyAndCreateConst(ByteArrayConst.copyAndCreateConst(
                ByteArrayConst.copyAndCreateConst(ByteArrayConst.copyAndCreateConst(ByteArrayConst.copyAndCreateConst(ByteArrayConst.copyAndCreateConst(ByteArrayConst.copyAndCreateConst(ByteArrayConst.copyAndCreateConst(ByteArrayConst.copyAndCreateConst(ByteArrayConst.copyAndCreateConst(ByteArrayConst.copyAndCreateConst(ByteArrayConst.copyAndCreateConst(
                ByteArrayConst.copyAndCreateConst(ByteArrayConst.copyAndCreateConst(ByteArrayConst.copyAndCreateConst(ByteArrayConst.copyAndCreateConst(ByteArrayConst.copyAndCreateConst(ByteArrayConst.copyAndCreateConst(ByteArrayConst.copyAndCreateConst(ByteArrayConst.copyAndCreateConst(ByteArrayConst.copyAndCreateConst(ByteArrayConst.copyAndCreateConst(
                ByteArrayConst.copyAndCreateConst(ByteArrayConst.copyAndCreateConst(ByteArrayConst.copyAndCreateConst(ByteArrayConst.copyAndCreateConst(ByteArrayConst.copyAndCreateConst(ByteArrayConst.copyAndCreateConst(ByteArrayConst.copyAndCreateConst(ByteArrayConst.copyAndCreateConst(ByteArrayConst.copyAndCreateConst(ByteArrayConst.copyAndCreateConst(
                ByteArrayConst.copyAndCreateConst(ByteArrayConst.copyAndCreateConst(ByteArrayConst.copyAndCreateConst(ByteArrayConst.copyAndCreateConst(ByteArrayConst.copyAndCreateConst(ByteArrayConst.copyAndCreateConst(ByteArrayConst.copyAndCreateConst(ByteArrayConst.copyAndCreateConst(ByteArrayConst.copyAndCreateConst(ByteArrayConst.copyAndCreateConst(
                ByteArrayConst.copyAndCreateConst(ByteArrayConst.copyAndCreateConst(ByteArrayConst.copyAndCreateConst(ByteArrayConst.copyAndCreateConst(ByteArrayConst.copyAndCreateConst(ByteArrayConst.copyAndCreateConst(ByteArrayConst.copyAndCreateConst(ByteArrayConst.copyAndCreateConst(ByteArrayConst.copyAndCreateConst(ByteArrayConst.copyAndCreateConst(
                ByteArrayConst.copyAndCreateConst(ByteArrayConst.copyAndCreateConst(ByteArrayConst.copyAndCreateConst(ByteArrayConst.copyAndCreateConst(ByteArrayConst.copyAndCreateConst(ByteArrayConst.copyAndCreateConst(ByteArrayConst.copyAndCreateConst(ByteArrayConst.copyAndCreateConst(ByteArrayConst.copyAndCreateConst(ByteArrayConst.copyAndCreateConst(
                ByteArrayConst.copyAndCreateConst(ByteArrayConst.copyAndCreateConst(ByteArrayConst.copyAndCreateConst(ByteArrayConst.copyAndCreateConst(ByteArrayConst.copyAndCreateConst(ByteArrayConst.copyAndCreateConst(ByteArrayConst.copyAndCreateConst(ByteArrayConst.copyAndCreateConst(ByteArrayConst.copyAndCreateConst(ByteArrayConst.copyAndCreateConst(
                ByteArrayConst.copyAndCreateConst(ByteArrayConst.copyAndCreateConst(ByteArrayConst.copyAndCreateConst(ByteArrayConst.copyAndCreateConst(ByteArrayConst.copyAndCreateConst(ByteArrayConst.copyAndCreateConst(ByteArrayConst.copyAndCreateConst(ByteArrayConst.copyAndCreateConst(ByteArrayConst.copyAndCreateConst(ByteArrayConst.copyAndCreateConst(
                ByteArrayConst.copyAndCreateConst(ByteArrayConst.copyAndCreateConst(ByteArrayConst.copyAndCreateConst(ByteArrayConst.copyAndCreateConst(ByteArrayConst.copyAndCreateConst(ByteArrayConst.copyAndCreateConst(ByteArrayConst.copyAndCreateConst(ByteArrayConst.copyAndCreateConst(ByteArrayConst.copyAndCreateConst(ByteArrayConst.copyAndCreateConst(
                ByteArrayConst.copyAndCreateConst(ByteArrayConst.copyAndCreateConst(ByteArrayConst.copyAndCreateConst(ByteArrayConst.copyAndCreateConst(ByteArrayConst.copyAndCreateConst(ByteArrayConst.copyAndCreateConst(ByteArrayConst.copyAndCreateConst(ByteArrayConstFactory.createConst("B\0\u0001"),
                SB_KMIP_TAG_ACTIVATION_DATE, "B\0\u0001"), SB_KMIP_TAG_APPLICATION_DATA, "B\0\u0003"),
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
        ByteArrayConst.copyAndCreateConst(ByteArrayConst.copyAndCreateConst(ByteArrayConst.copyAndCreateConst(ByteArrayConst.copyAndCreateConst(ByteArrayConst.copyAndCreateConst(ByteArrayConst.copyAndCreateConst(ByteArrayConst.copyAndCreateConst(ByteArrayConst.copyAndCreateConst(ByteArrayConst.copyAndCreateConst(ByteArrayConst.copyAndCreateConst(
                ByteArrayConst.copyAndCreateConst(ByteArrayConst.copyAndCreateConst(ByteArrayConst.copyAndCreateConst(ByteArrayConst.copyAndCreateConst(ByteArrayConst.copyAndCreateConst(ByteArrayConst.copyAndCreateConst(ByteArrayConst.copyAndCreateConst(ByteArrayConst.copyAndCreateConst(ByteArrayConst.copyAndCreateConst(ByteArrayConst.copyAndCreateConst(
                ByteArrayConst.copyAndCreateConst(ByteArrayConst.copyAndCreateConst(ByteArrayConst.copyAndCreateConst(ByteArrayConst.copyAndCreateConst(ByteArrayConst.copyAndCreateConst(ByteArrayConst.copyAndCreateConst(ByteArrayConst.copyAndCreateConst(ByteArrayConst.copyAndCreateConst(ByteArrayConst.copyAndCreateConst(ByteArrayConst.copyAndCreateConst(
                ByteArrayConst.copyAndCreateConst(ByteArrayConst.copyAndCreateConst(ByteArrayConst.copyAndCreateConst(ByteArrayConst.copyAndCreateConst(ByteArrayConst.copyAndCreateConst(ByteArrayConst.copyAndCreateConst(ByteArrayConst.copyAndCreateConst(ByteArrayConst.copyAndCreateConst(ByteArrayConst.copyAndCreateConst(ByteArrayConst.copyAndCreateConst(
                ByteArrayConst.copyAndCreateConst(ByteArrayConst.copyAndCreateConst(ByteArrayConst.copyAndCreateConst(ByteArrayConst.copyAndCreateConst(ByteArrayConst.copyAndCreateConst(ByteArrayConst.copyAndCreateConst(ByteArrayConst.copyAndCreateConst(ByteArrayConst.copyAndCreateConst(ByteArrayConst.copyAndCreateConst(ByteArrayConst.copyAndCreateConst(
                ByteArrayConst.copyAndCreateConst(ByteArrayConst.copyAndCreateConst(ByteArrayConst.copyAndCreateConst(ByteArrayConst.copyAndCreateConst(ByteArrayConst.copyAndCreateConst(ByteArrayConst.copyAndCreateConst(ByteArrayConst.copyAndCreateConst(ByteArrayConst.copyAndCreateConst(ByteArrayConst.copyAndCreateConst(ByteArrayConst.copyAndCreateConst(
                ByteArrayConst.copyAndCreateConst(ByteArrayConst.copyAndCreateConst(ByteArrayConst.copyAndCreateConst(ByteArrayConst.copyAndCreateConst(ByteArrayConst.copyAndCreateConst(ByteArrayConst.copyAndCreateConst(ByteArrayConst.copyAndCreateConst(ByteArrayConst.copyAndCreateConst(ByteArrayConst.copyAndCreateConst(ByteArrayConst.copyAndCreateConst(
                ByteArrayConst.copyAndCreateConst(ByteArrayConst.copyAndCreateConst(ByteArrayConst.copyAndCreateConst(ByteArrayConst.copyAndCreateConst(ByteArrayConst.copyAndCreateConst(ByteArrayConst.copyAndCreateConst(ByteArrayConst.copyAndCreateConst(ByteArrayConst.copyAndCreateConst(ByteArrayConst.copyAndCreateConst(ByteArrayConst.copyAndCreateConst(
                ByteArrayConst.copyAndCreateConst(ByteArrayConst.copyAndCreateConst(ByteArrayConst.copyAndCreateConst(ByteArrayConst.copyAndCreateConst(ByteArrayConst.copyAndCreateConst(ByteArrayConst.copyAndCreateConst(ByteArrayConst.copyAndCreateConst(ByteArrayConst.copyAndCreateConst(ByteArrayConst.copyAndCreateConst(ByteArrayConst.copyAndCreateConst(
                ByteArrayConst.copyAndCreateConst(ByteArrayConst.copyAndCreateConst(ByteArrayConst.copyAndCreateConst(ByteArrayConst.copyAndCreateConst(ByteArrayConst.copyAndCreateConst(ByteArrayConst.copyAndCreateConst(ByteArrayConst.copyAndCreateConst(ByteArrayConst.copyAndCreateConst(ByteArrayConst.copyAndCreateConst(ByteArrayConst.copyAndCreateConst(
                ByteArrayConst.copyAndCreateConst(ByteArrayConst.copyAndCreateConst(ByteArrayConst.copyAndCreateConst(ByteArrayConst.copyAndCreateConst(ByteArrayConst.copyAndCreateConst(ByteArrayConst.copyAndCreateConst(ByteArrayConst.copyAndCreateConst(ByteArrayConst.copyAndCreateConst(ByteArrayConst.copyAndCreateConst(ByteArrayConst.copyAndCreateConst(
                ByteArrayConst.copyAndCreateConst(ByteArrayConst.copyAndCreateConst(ByteArrayConst.copyAndCreateConst(ByteArrayConst.copyAndCreateConst(ByteArrayConst.copyAndCreateConst(ByteArrayConst.copyAndCreateConst(ByteArrayConst.copyAndCreateConst(ByteArrayConst.copyAndCreateConst(ByteArrayConst.copyAndCreateConst(tbac,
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
    }
