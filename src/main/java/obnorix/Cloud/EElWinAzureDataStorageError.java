/*
 * Defines the exception class raised for Azure data storage errors as a subclass of EObnoRixError.
 * The overload set matches the base class one for one. Callers can combine an error code and
 * message with tag-and-length as int or String, sub and additional codes, one or two extra
 * strings, a boolean, an Exception or a Throwable cause. Class loading triggers only a call to an
 * empty static helper.
 */
package obnorix.Cloud;

import obnorix.Base.EObnoRixError;

/**
 * Error type for the Azure data storage code. Each constructor forwards its arguments to
 * EObnoRixError and stores nothing of its own.
 */
public class EElWinAzureDataStorageError extends EObnoRixError {

	static {
		// Invoked once on class initialisation; because the helper does nothing, this block
		// changes no state.
		fpc_init_typed_consts_helper();
	}

	/**
	 * Argument order matters: here the int TagAndLength precedes ErrorText, whereas the (int,
	 * String, int) form below takes it after the text.
	 */
	public EElWinAzureDataStorageError(int ErrorCode, int TagAndLength, String ErrorText) {
		super(ErrorCode, TagAndLength, ErrorText);
	}

	public EElWinAzureDataStorageError(int ErrorCode, int TagAndLength, String ErrorText, int SubErrorCode) {
		super(ErrorCode, TagAndLength, ErrorText, SubErrorCode);
	}

	public EElWinAzureDataStorageError(int ErrorCode, int TagAndLength, String ErrorText, int SubErrorCode, int AdditionalCode) {
		super(ErrorCode, TagAndLength, ErrorText, SubErrorCode, AdditionalCode);
	}

	public EElWinAzureDataStorageError(int ErrorCode, int TagAndLength, String ErrorText, int SubErrorCode, String AdditionalInfo) {
		super(ErrorCode, TagAndLength, ErrorText, SubErrorCode, AdditionalInfo);
	}

	public EElWinAzureDataStorageError(int ErrorCode, int TagAndLength, String ErrorText, String AdditionalInfo) {
		super(ErrorCode, TagAndLength, ErrorText, AdditionalInfo);
	}

	public EElWinAzureDataStorageError(int ErrorCode, int TagAndLength, String ErrorText, String AdditionalInfo, String AdditionalInfo2) {
		super(ErrorCode, TagAndLength, ErrorText, AdditionalInfo, AdditionalInfo2);
	}

	public EElWinAzureDataStorageError(int ErrorCode, String ErrorText) {
		super(ErrorCode, ErrorText);
	}

	public EElWinAzureDataStorageError(int ErrorCode, String ErrorText, int TagAndLength) {
		super(ErrorCode, ErrorText, TagAndLength);
	}

	public EElWinAzureDataStorageError(int ErrorCode, String ErrorText, int TagAndLength, int SubErrorCode) {
		super(ErrorCode, ErrorText, TagAndLength, SubErrorCode);
	}

	public EElWinAzureDataStorageError(int ErrorCode, String ErrorText, int TagAndLength, int SubErrorCode, int AdditionalCode) {
		super(ErrorCode, ErrorText, TagAndLength, SubErrorCode, AdditionalCode);
	}

	public EElWinAzureDataStorageError(int ErrorCode, String ErrorText, int TagAndLength, int SubErrorCode, int AdditionalCode, int AdditionalCode2) {
		super(ErrorCode, ErrorText, TagAndLength, SubErrorCode, AdditionalCode, AdditionalCode2);
	}

	public EElWinAzureDataStorageError(int ErrorCode, String ErrorText, int TagAndLength, String AdditionalInfo) {
		super(ErrorCode, ErrorText, TagAndLength, AdditionalInfo);
	}

	/**
	 * Chosen when the third argument is statically an Exception; a plain Throwable needs the
	 * (String, Throwable) form instead, which carries no error code.
	 */
	public EElWinAzureDataStorageError(int ErrorCode, String ErrorText, Exception AdditionalInfo) {
		super(ErrorCode, ErrorText, AdditionalInfo);
	}

	/**
	 * Takes TagAndLength as a String, so a String third argument lands here rather than on the
	 * Exception or boolean overloads.
	 */
	public EElWinAzureDataStorageError(int ErrorCode, String ErrorText, String TagAndLength) {
		super(ErrorCode, ErrorText, TagAndLength);
	}

	public EElWinAzureDataStorageError(int ErrorCode, String ErrorText, String TagAndLength, int SubErrorCode) {
		super(ErrorCode, ErrorText, TagAndLength, SubErrorCode);
	}

	public EElWinAzureDataStorageError(int ErrorCode, String ErrorText, String TagAndLength, int SubErrorCode, int AdditionalCode) {
		super(ErrorCode, ErrorText, TagAndLength, SubErrorCode, AdditionalCode);
	}

	public EElWinAzureDataStorageError(int ErrorCode, String ErrorText, String TagAndLength, String AdditionalInfo) {
		super(ErrorCode, ErrorText, TagAndLength, AdditionalInfo);
	}

	public EElWinAzureDataStorageError(int ErrorCode, String ErrorText, boolean AdditionalInfo) {
		super(ErrorCode, ErrorText, AdditionalInfo);
	}

	public EElWinAzureDataStorageError(String arg0) {
		super(arg0);
	}

	/**
	 * Has no error code; the message and cause go straight to the base class.
	 */
	public EElWinAzureDataStorageError(String arg0, Throwable arg1) {
		super(arg0, arg1);
	}

	public EElWinAzureDataStorageError(String arg0, Object[] arg1) {
		super(arg0, arg1);
	}

	public EElWinAzureDataStorageError(Throwable arg0) {
		super(arg0);
	}

	public EElWinAzureDataStorageError() {
		super();
	}

	/**
	 * Empty body; its only shown caller is the static block above.
	 */
	public static void fpc_init_typed_consts_helper() {
	}
}
