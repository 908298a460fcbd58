package obnorix.KMIP;

import support.ArrayHelper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.TByteArrayConst;

/**
 * KMIP tag constants, plus a helper that turns a spaced or punctuated tag name into a CamelCase
 * identifier.
 */
public final class SBKMIPEncodingCommon {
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
		NestedVars o = new NestedVars();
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
						// Positions passed to insertChar are one above the charAt index, so each
						// call targets the character just examined.
						tagName = ArrayHelper.insertChar(tagName, i + 1, dlim[0]);
					}
					else if (tagName.charAt(i) != (char)32) {
						// An underscore, 95, replaces a separator that does not begin a new word,
						// so the result stays a valid identifier. A space already present is left
						// alone.
						dlim[0] = (char)95;
						tagName = ArrayHelper.insertChar(tagName, i + 1, dlim[0]);
					}
				}
				i++;
			} while(!(len <= i));
		}
		if ((tagName.charAt(0) != (char)32) && (!charPresentInArray(o, tagName.charAt(0), lowerAlphabet)) && (!charPresentInArray(o, tagName.charAt(0), upperAlphabet)) && (!charPresentInArray(o, tagName.charAt(0), digits)) && (!charPresentInArray(o, tagName.charAt(0), underscore))) {
			tagName = ArrayHelper.insertChar(tagName, 1, (char)95);
		}
		if ((tagName.charAt(len - 1) != (char)32) && (!charPresentInArray(o, tagName.charAt(len - 1), lowerAlphabet)) && (!charPresentInArray(o, tagName.charAt(len - 1), upperAlphabet)) && (!charPresentInArray(o, tagName.charAt(len - 1), digits)) && (!charPresentInArray(o, tagName.charAt(len - 1), underscore))) {
			tagName = ArrayHelper.insertChar(tagName, len, (char)95);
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
		tagName = ArrayHelper.insertChar(tagName, 1, dlim[0]);
		// The loop starts at 1 because charAt(i - 1) must exist. A one-character name skips it.
		if (len >= 2) {
			i = 1;
			do {
				// Only a lowercase letter right after a space is raised. Digits after a space, and
				// letters after an underscore, keep their case, so "a_b" yields "A_b".
				if (tagName.charAt(i - 1) == (char)32) {
					if (charPresentInArray(o, tagName.charAt(i), lowerAlphabet)) {
						dlim[0] = (char)Character.toUpperCase(tagName.charAt(i));
						tagName = ArrayHelper.insertChar(tagName, i + 1, dlim[0]);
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
}
