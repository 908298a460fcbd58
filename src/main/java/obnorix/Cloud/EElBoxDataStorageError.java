/*
 * Declares an exception that extends EElDataStorageError, so handlers for that base catch it too.
 * Every constructor passes its arguments unchanged to the EElDataStorageError constructor with the
 * same parameter list, and the class keeps no fields of its own.
 */
package obnorix.Cloud;

public class EElBoxDataStorageError extends EElDataStorageError {

	/**
	 * The empty body still invokes EElDataStorageError's no-argument constructor.
	 */
	public EElBoxDataStorageError() { }

	/**
	 * ErrorInfo sits before Message in this family, and the (ErrorCode, Message, ErrorInfo)
	 * overloads further down take the same values in another order and reach different superclass
	 * constructors.
	 */
	public EElBoxDataStorageError(int ErrorCode, int ErrorInfo, String Message) {
		super(ErrorCode, ErrorInfo, Message);
	}



	public EElBoxDataStorageError(int ErrorCode, int ErrorInfo, String Message, int Result) {
		super(ErrorCode, ErrorInfo, Message, Result);
	}



	public EElBoxDataStorageError(int ErrorCode, int ErrorInfo, String Message, int Result, int StatusCode) {
		super(ErrorCode, ErrorInfo, Message, Result, StatusCode);
	}



	public EElBoxDataStorageError(int ErrorCode, int ErrorInfo, String Message, int Result, String ServerError) {
		super(ErrorCode, ErrorInfo, Message, Result, ServerError);
	}



	public EElBoxDataStorageError(int ErrorCode, int ErrorInfo, String Message, String Category) {
		super(ErrorCode, ErrorInfo, Message, Category);
	}



	public EElBoxDataStorageError(int ErrorCode, int ErrorInfo, String Message, String Category, String Details) {
		super(ErrorCode, ErrorInfo, Message, Category, Details);
	}



	public EElBoxDataStorageError(int ErrorCode, String Message) {
		super(ErrorCode, Message);
	}



	public EElBoxDataStorageError(int ErrorCode, String Message, int ErrorInfo) {
		super(ErrorCode, Message, ErrorInfo);
	}



	public EElBoxDataStorageError(int ErrorCode, String Message, int ErrorInfo, int Result) {
		super(ErrorCode, Message, ErrorInfo, Result);
	}



	public EElBoxDataStorageError(int ErrorCode, String Message, int ErrorInfo, int Result, int StatusCode) {
		super(ErrorCode, Message, ErrorInfo, Result, StatusCode);
	}



	public EElBoxDataStorageError(int ErrorCode, String Message, int ErrorInfo, int Result, int StatusCode, int SysErrCode) {
		super(ErrorCode, Message, ErrorInfo, Result, StatusCode, SysErrCode);
	}



	public EElBoxDataStorageError(int ErrorCode, String Message, int ErrorInfo, String Category) {
		super(ErrorCode, Message, ErrorInfo, Category);
	}



	/**
	 * Calling with a bare null third argument does not compile, because null matches both this
	 * Exception overload and the String Category overload; a cast resolves it.
	 */
	public EElBoxDataStorageError(int ErrorCode, String Message, Exception InnerException) {
		super(ErrorCode, Message, InnerException);
	}



	public EElBoxDataStorageError(int ErrorCode, String Message, String Category) {
		super(ErrorCode, Message, Category);
	}



	public EElBoxDataStorageError(int ErrorCode, String Message, String Category, int ErrorInfo) {
		super(ErrorCode, Message, Category, ErrorInfo);
	}



	public EElBoxDataStorageError(int ErrorCode, String Message, String Category, int ErrorInfo, int Result) {
		super(ErrorCode, Message, Category, ErrorInfo, Result);
	}



	public EElBoxDataStorageError(int ErrorCode, String Message, String Category, String Details) {
		super(ErrorCode, Message, Category, Details);
	}



	public EElBoxDataStorageError(int ErrorCode, String Message, boolean ShowMessageBox) {
		super(ErrorCode, Message, ShowMessageBox);
	}



	public EElBoxDataStorageError(String Message) {
		super(Message);
	}



	public EElBoxDataStorageError(String Message, Throwable Cause) {
		super(Message, Cause);
	}



	/**
	 * A bare null second argument is ambiguous between this Object[] overload and the Throwable
	 * overload above.
	 */
	public EElBoxDataStorageError(String Message, Object[] Args) {
		super(Message, Args);
	}



	public EElBoxDataStorageError(Throwable Cause) {
		super(Cause);
	}


	static {
		// Executes once at class initialization; the helper has an empty body, so loading the
		// class does nothing more.
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper() {
	}

}
