/*
 * Declares an exception that is an EElDataStorageError, so any handler written for that base type
 * also catches it. Each constructor passes its arguments unchanged to the EElDataStorageError
 * constructor with the same parameter list, and the class adds no fields or methods beyond an
 * empty static helper.
 */
package obnorix.Cloud;

public class EElAzureFileServiceDataStorageError extends EElDataStorageError {

	/**
	 * The empty body still invokes EElDataStorageError's no-argument constructor, so the new
	 * object holds whatever state that sets.
	 */
	public EElAzureFileServiceDataStorageError() { }

	/**
	 * ErrorInfo precedes Message in this family; the (ErrorCode, Message, ErrorInfo) overloads
	 * further down take the same values in a different order and reach different superclass
	 * constructors.
	 */
	public EElAzureFileServiceDataStorageError(int ErrorCode, int ErrorInfo, String Message) {
		super(ErrorCode, ErrorInfo, Message);
	}



	public EElAzureFileServiceDataStorageError(int ErrorCode, int ErrorInfo, String Message, int Result) {
		super(ErrorCode, ErrorInfo, Message, Result);
	}



	public EElAzureFileServiceDataStorageError(int ErrorCode, int ErrorInfo, String Message, int Result, int StatusCode) {
		super(ErrorCode, ErrorInfo, Message, Result, StatusCode);
	}



	public EElAzureFileServiceDataStorageError(int ErrorCode, int ErrorInfo, String Message, int Result, String ServerError) {
		super(ErrorCode, ErrorInfo, Message, Result, ServerError);
	}



	public EElAzureFileServiceDataStorageError(int ErrorCode, int ErrorInfo, String Message, String Category) {
		super(ErrorCode, ErrorInfo, Message, Category);
	}



	public EElAzureFileServiceDataStorageError(int ErrorCode, int ErrorInfo, String Message, String Category, String Details) {
		super(ErrorCode, ErrorInfo, Message, Category, Details);
	}



	/**
	 * Both values are forwarded as given, unlike EElAzureFileServiceServerError, whose (int,
	 * String) constructor treats the int as an HTTP status, substitutes the fixed code 129029 and
	 * formats the message itself.
	 */
	public EElAzureFileServiceDataStorageError(int ErrorCode, String Message) {
		super(ErrorCode, Message);
	}



	public EElAzureFileServiceDataStorageError(int ErrorCode, String Message, int ErrorInfo) {
		super(ErrorCode, Message, ErrorInfo);
	}



	public EElAzureFileServiceDataStorageError(int ErrorCode, String Message, int ErrorInfo, int Result) {
		super(ErrorCode, Message, ErrorInfo, Result);
	}



	public EElAzureFileServiceDataStorageError(int ErrorCode, String Message, int ErrorInfo, int Result, int StatusCode) {
		super(ErrorCode, Message, ErrorInfo, Result, StatusCode);
	}



	public EElAzureFileServiceDataStorageError(int ErrorCode, String Message, int ErrorInfo, int Result, int StatusCode, int SysErrCode) {
		super(ErrorCode, Message, ErrorInfo, Result, StatusCode, SysErrCode);
	}



	public EElAzureFileServiceDataStorageError(int ErrorCode, String Message, int ErrorInfo, String Category) {
		super(ErrorCode, Message, ErrorInfo, Category);
	}



	/**
	 * Passing a bare null as the third argument does not compile, since it matches both this
	 * Exception overload and the String Category one; cast it to pick one.
	 */
	public EElAzureFileServiceDataStorageError(int ErrorCode, String Message, Exception InnerException) {
		super(ErrorCode, Message, InnerException);
	}



	public EElAzureFileServiceDataStorageError(int ErrorCode, String Message, String Category) {
		super(ErrorCode, Message, Category);
	}



	public EElAzureFileServiceDataStorageError(int ErrorCode, String Message, String Category, int ErrorInfo) {
		super(ErrorCode, Message, Category, ErrorInfo);
	}



	public EElAzureFileServiceDataStorageError(int ErrorCode, String Message, String Category, int ErrorInfo, int Result) {
		super(ErrorCode, Message, Category, ErrorInfo, Result);
	}



	public EElAzureFileServiceDataStorageError(int ErrorCode, String Message, String Category, String Details) {
		super(ErrorCode, Message, Category, Details);
	}



	public EElAzureFileServiceDataStorageError(int ErrorCode, String Message, boolean ShowMessageBox) {
		super(ErrorCode, Message, ShowMessageBox);
	}



	public EElAzureFileServiceDataStorageError(String Message) {
		super(Message);
	}



	public EElAzureFileServiceDataStorageError(String Message, Throwable Cause) {
		super(Message, Cause);
	}



	/**
	 * A bare null second argument is ambiguous between this Object[] overload and the Throwable
	 * overload above.
	 */
	public EElAzureFileServiceDataStorageError(String Message, Object[] Args) {
		super(Message, Args);
	}



	public EElAzureFileServiceDataStorageError(Throwable Cause) {
		super(Cause);
	}


	static {
		// Runs once at class initialization and calls a helper whose body is empty, so nothing
		// else happens.
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper() {
	}

}
