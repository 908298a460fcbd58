/*
 * Declares an exception class for protected object upload stream failures, derived from
 * EObnoRixError. Its constructor overloads match the base class signatures. A caller can raise it
 * with an error code and text plus any mix of tag-and-length (as int or String), a sub-error code,
 * extra codes, extra info strings, a boolean or a cause. A static initializer calls an empty
 * helper once when the class is initialised, so loading it has no other effect.
 */
package obnorix.Cloud;

import obnorix.Base.EObnoRixError;

/**
 * Error type for protected object upload streams. Every constructor passes its arguments unchanged
 * to EObnoRixError and adds no state.
 */
public class EElProtectedObjectUploadStreamError extends EObnoRixError {

	static {
		// Runs when the JVM initialises the class; the helper body is empty, so nothing is set up
		// here.
		fpc_init_typed_consts_helper();
	}

	/**
	 * In the overloads up to the one with two info strings, TagAndLength comes before ErrorText.
	 * From the (int, String) overload on, ErrorText comes second, and Java picks the overload by
	 * argument types and order.
	 */
	public EElProtectedObjectUploadStreamError(int ErrorCode, int TagAndLength, String ErrorText) {
		super(ErrorCode, TagAndLength, ErrorText);
	}

	public EElProtectedObjectUploadStreamError(int ErrorCode, int TagAndLength, String ErrorText, int SubErrorCode) {
		super(ErrorCode, TagAndLength, ErrorText, SubErrorCode);
	}

	public EElProtectedObjectUploadStreamError(int ErrorCode, int TagAndLength, String ErrorText, int SubErrorCode, int AdditionalCode) {
		super(ErrorCode, TagAndLength, ErrorText, SubErrorCode, AdditionalCode);
	}

	public EElProtectedObjectUploadStreamError(int ErrorCode, int TagAndLength, String ErrorText, int SubErrorCode, String AdditionalInfo) {
		super(ErrorCode, TagAndLength, ErrorText, SubErrorCode, AdditionalInfo);
	}

	public EElProtectedObjectUploadStreamError(int ErrorCode, int TagAndLength, String ErrorText, String AdditionalInfo) {
		super(ErrorCode, TagAndLength, ErrorText, AdditionalInfo);
	}

	public EElProtectedObjectUploadStreamError(int ErrorCode, int TagAndLength, String ErrorText, String AdditionalInfo, String AdditionalInfo2) {
		super(ErrorCode, TagAndLength, ErrorText, AdditionalInfo, AdditionalInfo2);
	}

	public EElProtectedObjectUploadStreamError(int ErrorCode, String ErrorText) {
		super(ErrorCode, ErrorText);
	}

	/**
	 * Differs from the String TagAndLength overload further down only in the type of the third
	 * argument, so an int or a String there selects different base constructors.
	 */
	public EElProtectedObjectUploadStreamError(int ErrorCode, String ErrorText, int TagAndLength) {
		super(ErrorCode, ErrorText, TagAndLength);
	}

	public EElProtectedObjectUploadStreamError(int ErrorCode, String ErrorText, int TagAndLength, int SubErrorCode) {
		super(ErrorCode, ErrorText, TagAndLength, SubErrorCode);
	}

	public EElProtectedObjectUploadStreamError(int ErrorCode, String ErrorText, int TagAndLength, int SubErrorCode, int AdditionalCode) {
		super(ErrorCode, ErrorText, TagAndLength, SubErrorCode, AdditionalCode);
	}

	public EElProtectedObjectUploadStreamError(int ErrorCode, String ErrorText, int TagAndLength, int SubErrorCode, int AdditionalCode, int AdditionalCode2) {
		super(ErrorCode, ErrorText, TagAndLength, SubErrorCode, AdditionalCode, AdditionalCode2);
	}

	public EElProtectedObjectUploadStreamError(int ErrorCode, String ErrorText, int TagAndLength, String AdditionalInfo) {
		super(ErrorCode, ErrorText, TagAndLength, AdditionalInfo);
	}

	/**
	 * The Exception is handed to the base overload under the name AdditionalInfo, not through the
	 * String-and-Throwable form below.
	 */
	public EElProtectedObjectUploadStreamError(int ErrorCode, String ErrorText, Exception AdditionalInfo) {
		super(ErrorCode, ErrorText, AdditionalInfo);
	}

	public EElProtectedObjectUploadStreamError(int ErrorCode, String ErrorText, String TagAndLength) {
		super(ErrorCode, ErrorText, TagAndLength);
	}

	public EElProtectedObjectUploadStreamError(int ErrorCode, String ErrorText, String TagAndLength, int SubErrorCode) {
		super(ErrorCode, ErrorText, TagAndLength, SubErrorCode);
	}

	public EElProtectedObjectUploadStreamError(int ErrorCode, String ErrorText, String TagAndLength, int SubErrorCode, int AdditionalCode) {
		super(ErrorCode, ErrorText, TagAndLength, SubErrorCode, AdditionalCode);
	}

	public EElProtectedObjectUploadStreamError(int ErrorCode, String ErrorText, String TagAndLength, String AdditionalInfo) {
		super(ErrorCode, ErrorText, TagAndLength, AdditionalInfo);
	}

	public EElProtectedObjectUploadStreamError(int ErrorCode, String ErrorText, boolean AdditionalInfo) {
		super(ErrorCode, ErrorText, AdditionalInfo);
	}

	public EElProtectedObjectUploadStreamError(String arg0) {
		super(arg0);
	}

	public EElProtectedObjectUploadStreamError(String arg0, Throwable arg1) {
		super(arg0, arg1);
	}

	/**
	 * The Object array goes to the base class untouched; its handling is decided there.
	 */
	public EElProtectedObjectUploadStreamError(String arg0, Object[] arg1) {
		super(arg0, arg1);
	}

	public EElProtectedObjectUploadStreamError(Throwable arg0) {
		super(arg0);
	}

	/**
	 * Leaves every value to the base class defaults.
	 */
	public EElProtectedObjectUploadStreamError() {
		super();
	}

	public static void fpc_init_typed_consts_helper() {
	}
}
