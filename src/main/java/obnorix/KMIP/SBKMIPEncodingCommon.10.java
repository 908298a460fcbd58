package obnorix.KMIP;

import obnorix.Base.SBStrUtils;
import obnorix.Base.TByteArrayConst;

/**
 * Holds the KMIP tag constants as shared static TByteArrayConst objects, plus a lookup from
 * storage status names to mask bits. The class is final and has only static members.
 */
public final class SBKMIPEncodingCommon
{

    /**
     * Every tag field is public, static and not final, and each starts as its own TByteArrayConst
     * from the no-argument constructor, so no two fields share one object. internalFinalize works
     * on whatever object a field holds when it runs. If a field is reassigned elsewhere, the later
     * object is the one it touches, not the one created here.
     */
    public static TByteArrayConst SB_KMIP_TAG_ACTIVATION_DATE                        = new TByteArrayConst();
    public static TByteArrayConst SB_KMIP_TAG_APPLICATION_DATA                       = new TByteArrayConst();
    public static TByteArrayConst SB_KMIP_TAG_APPLICATION_NAMESPACE                  = new TByteArrayConst();
    public static TByteArrayConst SB_KMIP_TAG_APPLICATION_SPECIFIC_INFORMATION       = new TByteArrayConst();
    public static TByteArrayConst SB_KMIP_TAG_ARCHIVE_DATE                           = new TByteArrayConst();
    public static TByteArrayConst SB_KMIP_TAG_ASYNCHRONOUS_CORRELATION_VALUE         = new TByteArrayConst();
    public static TByteArrayConst SB_KMIP_TAG_ASYNCHRONOUS_INDICATOR                 = new TByteArrayConst();
    public static TByteArrayConst SB_KMIP_TAG_ATTRIBUTE                              = new TByteArrayConst();
    public static TByteArrayConst SB_KMIP_TAG_ATTRIBUTE_INDEX                        = new TByteArrayConst();
    public static TByteArrayConst SB_KMIP_TAG_ATTRIBUTE_NAME                         = new TByteArrayConst();
    public static TByteArrayConst SB_KMIP_TAG_ATTRIBUTE_VALUE                        = new TByteArrayConst();
    public static TByteArrayConst SB_KMIP_TAG_AUTHENTICATION                         = new TByteArrayConst();
    public static TByteArrayConst SB_KMIP_TAG_BATCH_COUNT                            = new TByteArrayConst();
    public static TByteArrayConst SB_KMIP_TAG_BATCH_ERROR_CONTINUATION_OPTION        = new TByteArrayConst();
    public static TByteArrayConst SB_KMIP_TAG_BATCH_ITEM                             = new TByteArrayConst();
    public static TByteArrayConst SB_KMIP_TAG_BATCH_ORDER_OPTION                     = new TByteArrayConst();
    public static TByteArrayConst SB_KMIP_TAG_BLOCK_CIPHER_MODE                      = new TByteArrayConst();
    public static TByteArrayConst SB_KMIP_TAG_CANCELLATION_RESULT                    = new TByteArrayConst();
    public static TByteArrayConst SB_KMIP_TAG_CERTIFICATE                            = new TByteArrayConst();
    public static TByteArrayConst SB_KMIP_TAG_CERTIFICATE_IDENTIFIER                 = new TByteArrayConst();
    public static TByteArrayConst SB_KMIP_TAG_CERTIFICATE_ISSUER                     = new TByteArrayConst();
    public static TByteArrayConst SB_KMIP_TAG_CERTIFICATE_ISSUER_ALTERNATIVE_NAME    = new TByteArrayConst();
    public static TByteArrayConst SB_KMIP_TAG_CERTIFICATE_ISSUER_DISTINGUISHED_NAME  = new TByteArrayConst();
    public static TByteArrayConst SB_KMIP_TAG_CERTIFICATE_REQUEST                    = new TByteArrayConst();
    public static TByteArrayConst SB_KMIP_TAG_CERTIFICATE_REQUEST_TYPE               = new TByteArrayConst();
    public static TByteArrayConst SB_KMIP_TAG_CERTIFICATE_SUBJECT                    = new TByteArrayConst();
    public static TByteArrayConst SB_KMIP_TAG_CERTIFICATE_SUBJECT_ALTERNATIVE_NAME   = new TByteArrayConst();
    public static TByteArrayConst SB_KMIP_TAG_CERTIFICATE_SUBJECT_DISTINGUISHED_NAME = new TByteArrayConst();
    public static TByteArrayConst SB_KMIP_TAG_CERTIFICATE_TYPE                       = new TByteArrayConst();
    public static TByteArrayConst SB_KMIP_TAG_CERTIFICATE_VALUE                      = new TByteArrayConst();
    public static TByteArrayConst SB_KMIP_TAG_COMMON_TEMPLATE_ATTRIBUTE              = new TByteArrayConst();
    public static TByteArrayConst SB_KMIP_TAG_COMPROMISE_DATE                        = new TByteArrayConst();
    public static TByteArrayConst SB_KMIP_TAG_COMPROMISE_OCCURRENCE_DATE             = new TByteArrayConst();
    public static TByteArrayConst SB_KMIP_TAG_CONTACT_INFORMATION                    = new TByteArrayConst();
    public static TByteArrayConst SB_KMIP_TAG_CREDENTIAL                             = new TByteArrayConst();
    public static TByteArrayConst SB_KMIP_TAG_CREDENTIAL_TYPE                        = new TByteArrayConst();
    public static TByteArrayConst SB_KMIP_TAG_CREDENTIAL_VALUE                       = new TByteArrayConst();
    public static TByteArrayConst SB_KMIP_TAG_CRITICALITY_INDICATOR                  = new TByteArrayConst();
    public static TByteArrayConst SB_KMIP_TAG_CRT_COEFFICIENT                        = new TByteArrayConst();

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
}
