package obnorix.KMIP;

import support.ArrayHelper;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.TByteArrayConst;

/**
 * Shared helpers for KMIP encodings. The tag constants identify enumeration-typed tags, and
 * getEnumValue matches them with compareContent, which compares byte content rather than
 * references.
 */
public final class SBKMIPEncodingCommon {
    
    public static TByteArrayConst SB_KMIP_TAG_BATCH_ERROR_CONTINUATION_OPTION = new TByteArrayConst();
    public static TByteArrayConst SB_KMIP_TAG_BLOCK_CIPHER_MODE = new TByteArrayConst();
    public static TByteArrayConst SB_KMIP_TAG_CANCELLATION_RESULT = new TByteArrayConst();
    public static TByteArrayConst SB_KMIP_TAG_CERTIFICATE_REQUEST_TYPE = new TByteArrayConst();
    public static TByteArrayConst SB_KMIP_TAG_CERTIFICATE_TYPE = new TByteArrayConst();
    public static TByteArrayConst SB_KMIP_TAG_CREDENTIAL_TYPE = new TByteArrayConst();
    public static TByteArrayConst SB_KMIP_TAG_CRYPTOGRAPHIC_ALGORITHM = new TByteArrayConst();
    public static TByteArrayConst SB_KMIP_TAG_DERIVATION_METHOD = new TByteArrayConst();
    public static TByteArrayConst SB_KMIP_TAG_HASH_ALGORITHM = new TByteArrayConst();
    public static TByteArrayConst SB_KMIP_TAG_KEY_COMPRESSION_TYPE = new TByteArrayConst();
    public static TByteArrayConst SB_KMIP_TAG_KEY_FORMAT_TYPE = new TByteArrayConst();
    public static TByteArrayConst SB_KMIP_TAG_LINK_TYPE = new TByteArrayConst();
    public static TByteArrayConst SB_KMIP_TAG_NAME_TYPE = new TByteArrayConst();
    public static TByteArrayConst SB_KMIP_TAG_OBJECT_TYPE = new TByteArrayConst();
    public static TByteArrayConst SB_KMIP_TAG_OPERATION = new TByteArrayConst();
    public static TByteArrayConst SB_KMIP_TAG_PADDING_METHOD = new TByteArrayConst();
    public static TByteArrayConst SB_KMIP_TAG_PUT_FUNCTION = new TByteArrayConst();
    public static TByteArrayConst SB_KMIP_TAG_QUERY_FUNCTION = new TByteArrayConst();
    public static TByteArrayConst SB_KMIP_TAG_RECOMMENDED_CURVE = new TByteArrayConst();
    public static TByteArrayConst SB_KMIP_TAG_RESULT_REASON = new TByteArrayConst();
    public static TByteArrayConst SB_KMIP_TAG_RESULT_STATUS = new TByteArrayConst();
    public static TByteArrayConst SB_KMIP_TAG_REVOCATION_REASON_CODE = new TByteArrayConst();
    public static TByteArrayConst SB_KMIP_TAG_KEY_ROLE_TYPE = new TByteArrayConst();
    public static TByteArrayConst SB_KMIP_TAG_SECRET_DATA_TYPE = new TByteArrayConst();
    public static TByteArrayConst SB_KMIP_TAG_SPLIT_KEY_METHOD = new TByteArrayConst();
    public static TByteArrayConst SB_KMIP_TAG_STATE = new TByteArrayConst();
    public static TByteArrayConst SB_KMIP_TAG_USAGE_LIMITS_UNIT = new TByteArrayConst();
    public static TByteArrayConst SB_KMIP_TAG_VALIDITY_INDICATOR = new TByteArrayConst();
    public static TByteArrayConst SB_KMIP_TAG_WRAPPING_METHOD = new TByteArrayConst();
    public static TByteArrayConst SB_KMIP_TAG_ENCODING_OPTION = new TByteArrayConst();
    public static TByteArrayConst SB_KMIP_TAG_OBJECT_GROUP_MEMBER = new TByteArrayConst();
    public static TByteArrayConst SB_KMIP_TAG_DIGITAL_SIGNATURE_ALGORITHM = new TByteArrayConst();
    public static TByteArrayConst SB_KMIP_TAG_KEY_VALUE_LOCATION_TYPE = new TByteArrayConst();
    public static TByteArrayConst SB_KMIP_TAG_ALTERNATIVE_NAME_TYPE = new TByteArrayConst();
    public static TByteArrayConst SB_KMIP_TAG_ATTESTATION_TYPE = new TByteArrayConst();
    public static TByteArrayConst SB_KMIP_TAG_RNG_ALGORITHM = new TByteArrayConst();
    public static TByteArrayConst SB_KMIP_TAG_DRBG_ALGORITHM = new TByteArrayConst();
    public static TByteArrayConst SB_KMIP_TAG_FIPS186_VARIATION = new TByteArrayConst();
    public static TByteArrayConst SB_KMIP_TAG_VALIDATION_AUTHORITY_TYPE = new TByteArrayConst();
    public static TByteArrayConst SB_KMIP_TAG_VALIDATION_TYPE = new TByteArrayConst();
    public static TByteArrayConst SB_KMIP_TAG_PROFILE_NAME = new TByteArrayConst();
    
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
}
