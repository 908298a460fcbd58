/*
 * Defines the English error messages used by OTP code, the numeric identifiers for the base,
 * HMAC-based and time-based OTP algorithms, and a table of algorithm codes accepted for time-based
 * OTP. The table is filled from a packed constant when the class loads, and all other members are
 * compile-time constants.
 */
package obnorix.PKI;

import app.crypto.support.ArrayHelper;

public final class SBOTPCommon {

	/**
	 * These messages are plain text with no format placeholders.
	 */
	public static final String SB_OTP_EMPTY_USER_STORAGE = "User storage is empty";

	public static final String SB_OTP_NO_FIND_USER = "User is not found in storage";

	public static final String SB_OTP_INVALID_TYPE_CAST = "Invalid type cast";

	public static final String SB_OTP_INVALID_TIME_INTERVAL = "Time interval length must be more than 0";

	public static final String SB_OTP_NO_USER_STORAGE = "User storage is not set";

	public static final String SB_OTP_ERROR_DATA_TOO_LONG = "Hashed data is too long";

	public static final String SB_OTP_ERROR_NO_PASSWORD_LENGTH = "Password length is not set";

	public static final String SB_OTP_ERROR_DATA_EMPTY = "Hashed data is empty";

	public static final String SB_OTP_ERROR_KEY_EMPTY = "Key secret is not set";

	public static final String SB_OTP_ERROR_NOT_SUPPORTED_ALGORITHM = "Algorithm is not supported";

	public static final String SB_OTP_ERROR_COUNTER_INCORRECT = "Counter value is incorrect";

	/**
	 The authentication algorithm is base OTP implementation
	 **/
	public final static short SB_ALGORITHM_OTP_BASE = 0x7700;
	/**
	 The authentication algorithm is HMAC-based OTP (HOTP)
	 **/
	public final static short SB_ALGORITHM_OTP_HMAC_BASED = 0x7701;
	/**
	 The authentication algorithm is Time-based OTP  (TOTP)
	 **/
	public final static short SB_ALGORITHM_OTP_TIME_BASED = 0x7702;

	/**
	 * This field holds three entries, filled once by the static initializer below when the class
	 * loads.
	 */
	public static int[] SB_TOTP_SUPPORTED_ALGORITHMS;

	static {
		// values are unpacked from the packed constant string
		ArrayHelper.unpackInts("\0\u7301\0\u7303\0\u7305", SB_TOTP_SUPPORTED_ALGORITHMS = new int[3], 3);
	}

}
