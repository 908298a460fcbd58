package obnorix.KMIPCommon;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;

/**
 * Static helpers for KMIP tags and item types: turning tag bytes into display names, and
 * converting between type codes and type names. Every member shown here is static.
 */
public final class SBKMIPEncodingCommon {
    /**
     * These tag constants are public, static and not final, so any code can replace one.
     * tagNameByValue reads the fields on every call, so a replaced constant changes what the
     * lookup returns from then on.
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
                                                                                                result = "Compromise  Date";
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
}
