package obnorix.KMIPCommon;

import runtime.ArrayHelper;

import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElDumper;
import obnorix.Base.TSBDumperDetailLevel;

/**
 * Static helpers for turning KMIP enumeration values into display text, keyed by the tag that
 * carries them.
 */
public final class SBKMIPEncodingCommon {
	/**
	 * Tag keys are matched by byte content in getEnumAsText, so each constant must hold a distinct
	 * byte sequence, or the first branch that matches shadows the later ones.
	 */
	public static TByteArrayConst SB_KMIP_TAG_BATCH_ERROR_CONTINUATION_OPTION = new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_BLOCK_CIPHER_MODE = new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_CANCELLATION_RESULT = new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_CERTIFICATE_REQUEST_TYPE = new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_CERTIFICATE_TYPE = new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_CREDENTIAL_TYPE = new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_CRYPTOGRAPHIC_ALGORITHM = new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_DERIVATION_METHOD = new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_HASHING_ALGORITHM = new TByteArrayConst();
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

}
