package obnorix.KMIP;

import support.ArrayHelper;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TSBDumperDetailLevel;

/**
 * Holds the tag identifiers for enumerated KMIP fields and turns their numeric values into text
 * for display and logging.
 */
public final class SBKMIPEncodingCommon {
	// Link type enumeration values start at 0x0101
	public static final int SB_KMIP_LINK_TYPE_FALSE = 0x0101;

	/**
	 * Each constant is a tag identifier compared by content in getEnumAsText. A new enumeration
	 * needs both a constant here and a branch there, or lookups for it fail with "Unknown
	 * Enumeration".
	 */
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
}
