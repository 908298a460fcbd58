/*
 * Gives the BackBlaze storage layer an error type whose constructors only pass each argument list
 * to the EElDataStorageError constructor of the same shape, adding no behaviour of their own.
 */
package obnorix.Cloud;

/**
 * A subclass of EElDataStorageError, so a catch for that base also takes it. It has no HTTP or
 * server fields of its own, unlike EElBackBlazeServerError, which extends EObnoRixError.
 */
public class EElBackBlazeDataStorageError extends EElDataStorageError {

	/**
	 * The empty body still calls EElDataStorageError's no-argument constructor, so all state comes
	 * from that constructor.
	 */
	public EElBackBlazeDataStorageError() { }

	/**
	 * Here ErrorInfo comes before Message; the (ErrorCode, Message, ErrorInfo) overload below
	 * takes the same values in another order and reaches a different superclass constructor.
	 */
	public EElBackBlazeDataStorageError(int ErrorCode, int ErrorInfo, String Message) {
		super(ErrorCode, ErrorInfo, Message);
	}



	public EElBackBlazeDataStorageError(int ErrorCode, int ErrorInfo, String Message, int Result) {
		super(ErrorCode, ErrorInfo, Message, Result);
	}



	public EElBackBlazeDataStorageError(int ErrorCode, int ErrorInfo, String Message, int Result, int StatusCode) {
		super(ErrorCode, ErrorInfo, Message, Result, StatusCode);
	}



	public EElBackBlazeDataStorageError(int ErrorCode, int ErrorInfo, String Message, int Result, String ServerError) {
		super(ErrorCode, ErrorInfo, Message, Result, ServerError);
	}



	public EElBackBlazeDataStorageError(int ErrorCode, int ErrorInfo, String Message, String Category) {
		super(ErrorCode, ErrorInfo, Message, Category);
	}



	public EElBackBlazeDataStorageError(int ErrorCode, int ErrorInfo, String Message, String Category, String Details) {
		super(ErrorCode, ErrorInfo, Message, Category, Details);
	}



	/**
	 * Both arguments go through unchanged, whereas EElBackBlazeServerError's (int, String)
	 * constructor reads the int as an HTTP status and passes the fixed 129029 as the code, so the
	 * two types given the same pair produce different codes.
	 */
	public EElBackBlazeDataStorageError(int ErrorCode, String Message) {
		super(ErrorCode, Message);
	}



	public EElBackBlazeDataStorageError(int ErrorCode, String Message, int ErrorInfo) {
		super(ErrorCode, Message, ErrorInfo);
	}



	public EElBackBlazeDataStorageError(int ErrorCode, String Message, int ErrorInfo, int Result) {
		super(ErrorCode, Message, ErrorInfo, Result);
	}



	public EElBackBlazeDataStorageError(int ErrorCode, String Message, int ErrorInfo, int Result, int StatusCode) {
		super(ErrorCode, Message, ErrorInfo, Result, StatusCode);
	}



	public EElBackBlazeDataStorageError(int ErrorCode, String Message, int ErrorInfo, int Result, int StatusCode, int SysErrCode) {
		super(ErrorCode, Message, ErrorInfo, Result, StatusCode, SysErrCode);
	}



	public EElBackBlazeDataStorageError(int ErrorCode, String Message, int ErrorInfo, String Category) {
		super(ErrorCode, Message, ErrorInfo, Category);
	}



	/**
	 * A bare null third argument fits both this Exception overload and the String Category one, so
	 * such a call does not compile without a cast.
	 */
	public EElBackBlazeDataStorageError(int ErrorCode, String Message, Exception InnerException) {
		super(ErrorCode, Message, InnerException);
	}



	public EElBackBlazeDataStorageError(int ErrorCode, String Message, String Category) {
		super(ErrorCode, Message, Category);
	}



	public EElBackBlazeDataStorageError(int ErrorCode, String Message, String Category, int ErrorInfo) {
		super(ErrorCode, Message, Category, ErrorInfo);
	}



	public EElBackBlazeDataStorageError(int ErrorCode, String Message, String Category, int ErrorInfo, int Result) {
		super(ErrorCode, Message, Category, ErrorInfo, Result);
	}



	public EElBackBlazeDataStorageError(int ErrorCode, String Message, String Category, String Details) {
		super(ErrorCode, Message, Category, Details);
	}



	public EElBackBlazeDataStorageError(int ErrorCode, String Message, boolean ShowMessageBox) {
		super(ErrorCode, Message, ShowMessageBox);
	}



	public EElBackBlazeDataStorageError(String Message) {
		super(Message);
	}



	public EElBackBlazeDataStorageError(String Message, Throwable Cause) {
		super(Message, Cause);
	}



	/**
	 * A bare null second argument is ambiguous between this Object[] overload and the Throwable
	 * overload above.
	 */
	public EElBackBlazeDataStorageError(String Message, Object[] Args) {
		super(Message, Args);
	}



	public EElBackBlazeDataStorageError(Throwable Cause) {
		super(Cause);
	}


	static {
		// Executes once when the class initializes; the called helper is empty, so there is no
		// further effect.
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper() {
	}

}
