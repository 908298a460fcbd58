/*
 * Gives its failures a separate type beneath EElDataStorageError, so they can be caught on their
 * own or together with other storage errors. Each constructor forwards its arguments unchanged to
 * the EElDataStorageError constructor with the same parameter types. The parameter names here
 * (message, data, errorData) differ from those in the sibling classes, but only the types and
 * positions decide which parent constructor runs.
 */
package obnorix.Cloud;

public class EElGoogleDriveDataStorageError extends EElDataStorageError {

	public EElGoogleDriveDataStorageError(int errorCode, int internalCode,
			String errorMessage) {
		super(errorCode, internalCode, errorMessage);
	}
	public EElGoogleDriveDataStorageError(int errorCode, int internalCode,
			String errorMessage, String data) {
		super(errorCode, internalCode, errorMessage, data);
	}
	public EElGoogleDriveDataStorageError(int errorCode, int internalCode,
			String errorMessage, int errorData) {
		super(errorCode, internalCode, errorMessage, errorData);
	}
	public EElGoogleDriveDataStorageError(int errorCode, int internalCode,
			String errorMessage, String data1, String data2) {
		super(errorCode, internalCode, errorMessage, data1, data2);
	}
	public EElGoogleDriveDataStorageError(int errorCode, int internalCode,
			String errorMessage, int errorData, String data) {
		super(errorCode, internalCode, errorMessage, errorData, data);
	}
	public EElGoogleDriveDataStorageError(int errorCode, int internalCode,
			String errorMessage, int errorData1, int errorData2) {
		super(errorCode, internalCode, errorMessage, errorData1, errorData2);
	}
	/**
	 * From here on the second argument is the message; the overloads differ only in how many int
	 * and String data values follow and in what order, so (c, m, "s", 3) and (c, m, 3, "s") reach
	 * different parent constructors.
	 */
	public EElGoogleDriveDataStorageError(int errorCode, String message) {
		super(errorCode, message);
	}
	public EElGoogleDriveDataStorageError(int errorCode, String message,
			String data) {
		super(errorCode, message, data);
	}
	public EElGoogleDriveDataStorageError(int errorCode, String message,
			int errorData) {
		super(errorCode, message, errorData);
	}
	public EElGoogleDriveDataStorageError(int errorCode, String message,
			String data1, String data2) {
		super(errorCode, message, data1, data2);
	}
	public EElGoogleDriveDataStorageError(int errorCode, String message,
			String data, int errorData) {
		super(errorCode, message, data, errorData);
	}
	public EElGoogleDriveDataStorageError(int errorCode, String message,
			int errorData1, int errorData2) {
		super(errorCode, message, errorData1, errorData2);
	}
	public EElGoogleDriveDataStorageError(int errorCode, String message,
			int errorData1, int errorData2, int errorData3) {
		super(errorCode, message, errorData1, errorData2, errorData3);
	}
	/**
	 * Takes four int data values, the longest all-int list among these overloads.
	 */
	public EElGoogleDriveDataStorageError(int errorCode, String message,
			int errorData1, int errorData2, int errorData3, int errorData4) {
		super(errorCode, message, errorData1, errorData2, errorData3, errorData4);
	}
	public EElGoogleDriveDataStorageError(int errorCode, String message,
			String data, int errorData1, int errorData2) {
		super(errorCode, message, data, errorData1, errorData2);
	}
	public EElGoogleDriveDataStorageError(int errorCode, String message,
			int errorData, String data) {
		super(errorCode, message, errorData, data);
	}
	/**
	 * With a literal null third argument this boolean form is not a candidate, but the String data
	 * and Exception forms both are, so the call needs a cast.
	 */
	public EElGoogleDriveDataStorageError(int errorCode, String message,
			boolean createEvent) {
		super(errorCode, message, createEvent);
	}
	public EElGoogleDriveDataStorageError(int errorCode, String message,
			Exception inner) {
		super(errorCode, message, inner);
	}
	public EElGoogleDriveDataStorageError(String message) {
		super(message);
	}
	public EElGoogleDriveDataStorageError(String message, Throwable inner) {
		super(message, inner);
	}
	public EElGoogleDriveDataStorageError(String errorMessage,
			Object[] arguments) {
		super(errorMessage, arguments);
	}
	public EElGoogleDriveDataStorageError(Throwable inner) {
		super(inner);
	}
	public EElGoogleDriveDataStorageError() {
		super();
	}
	
	
	static {
		// Executed once when the class initializes; the helper it calls contains no statements.
		fpc_init_typed_consts_helper();
	}
	

	public static void fpc_init_typed_consts_helper() {

	}
	
}
