/*
 * Declares an exception type for the authenticated data write stream whose constructors only hand
 * their arguments to the EObnoRixError constructor of the same shape. Callers choose an overload
 * by the order and types of code, info, message, result, status, category, details, cause or
 * argument array. No state is kept here, so everything a handler reads comes from the superclass.
 */
package obnorix.Cloud;

import obnorix.Base.EObnoRixError;

/**
 * This class extends EObnoRixError directly, not EElDataStorageError. A handler that
 * catches only EElDataStorageError will not catch it. It adds no fields, and every constructor
 * passes its arguments to the superclass unchanged.
 */
public class EElAuthenticatedDataWriteStreamError extends EObnoRixError {

	/**
	 * The empty body still runs EObnoRixError's no-argument constructor, so the new object holds
	 * whatever that constructor sets up.
	 */
	public EElAuthenticatedDataWriteStreamError() { }

	/**
	 * ErrorInfo comes before Message here, while the (ErrorCode, Message, ErrorInfo) overload
	 * below takes the same values in the other order and reaches a different superclass
	 * constructor, so swapping argument positions changes which one runs.
	 */
	public EElAuthenticatedDataWriteStreamError(int ErrorCode, int ErrorInfo, String Message) {
		super(ErrorCode, ErrorInfo, Message);
	}



	public EElAuthenticatedDataWriteStreamError(int ErrorCode, int ErrorInfo, String Message, int Result) {
		super(ErrorCode, ErrorInfo, Message, Result);
	}



	public EElAuthenticatedDataWriteStreamError(int ErrorCode, int ErrorInfo, String Message, int Result, int StatusCode) {
		super(ErrorCode, ErrorInfo, Message, Result, StatusCode);
	}



	public EElAuthenticatedDataWriteStreamError(int ErrorCode, int ErrorInfo, String Message, int Result, String ServerError) {
		super(ErrorCode, ErrorInfo, Message, Result, ServerError);
	}



	public EElAuthenticatedDataWriteStreamError(int ErrorCode, int ErrorInfo, String Message, String Category) {
		super(ErrorCode, ErrorInfo, Message, Category);
	}



	public EElAuthenticatedDataWriteStreamError(int ErrorCode, int ErrorInfo, String Message, String Category, String Details) {
		super(ErrorCode, ErrorInfo, Message, Category, Details);
	}



	public EElAuthenticatedDataWriteStreamError(int ErrorCode, String Message) {
		super(ErrorCode, Message);
	}



	public EElAuthenticatedDataWriteStreamError(int ErrorCode, String Message, int ErrorInfo) {
		super(ErrorCode, Message, ErrorInfo);
	}



	public EElAuthenticatedDataWriteStreamError(int ErrorCode, String Message, int ErrorInfo, int Result) {
		super(ErrorCode, Message, ErrorInfo, Result);
	}



	public EElAuthenticatedDataWriteStreamError(int ErrorCode, String Message, int ErrorInfo, int Result, int StatusCode) {
		super(ErrorCode, Message, ErrorInfo, Result, StatusCode);
	}



	public EElAuthenticatedDataWriteStreamError(int ErrorCode, String Message, int ErrorInfo, int Result, int StatusCode, int SysErrCode) {
		super(ErrorCode, Message, ErrorInfo, Result, StatusCode, SysErrCode);
	}



	public EElAuthenticatedDataWriteStreamError(int ErrorCode, String Message, int ErrorInfo, String Category) {
		super(ErrorCode, Message, ErrorInfo, Category);
	}



	/**
	 * A call such as (5, "m", null) does not compile, because null fits both this Exception
	 * parameter and the String Category overload; a cast like (Exception) null selects this one.
	 */
	public EElAuthenticatedDataWriteStreamError(int ErrorCode, String Message, Exception InnerException) {
		super(ErrorCode, Message, InnerException);
	}



	public EElAuthenticatedDataWriteStreamError(int ErrorCode, String Message, String Category) {
		super(ErrorCode, Message, Category);
	}



	public EElAuthenticatedDataWriteStreamError(int ErrorCode, String Message, String Category, int ErrorInfo) {
		super(ErrorCode, Message, Category, ErrorInfo);
	}



	public EElAuthenticatedDataWriteStreamError(int ErrorCode, String Message, String Category, int ErrorInfo, int Result) {
		super(ErrorCode, Message, Category, ErrorInfo, Result);
	}



	public EElAuthenticatedDataWriteStreamError(int ErrorCode, String Message, String Category, String Details) {
		super(ErrorCode, Message, Category, Details);
	}



	public EElAuthenticatedDataWriteStreamError(int ErrorCode, String Message, boolean ShowMessageBox) {
		super(ErrorCode, Message, ShowMessageBox);
	}



	public EElAuthenticatedDataWriteStreamError(String Message) {
		super(Message);
	}



	public EElAuthenticatedDataWriteStreamError(String Message, Throwable Cause) {
		super(Message, Cause);
	}



	/**
	 * A call with only a message and a bare null second argument is ambiguous between this
	 * Object[] overload and the Throwable one above, so it needs a cast.
	 */
	public EElAuthenticatedDataWriteStreamError(String Message, Object[] Args) {
		super(Message, Args);
	}



	public EElAuthenticatedDataWriteStreamError(Throwable Cause) {
		super(Cause);
	}


	static {
		// Runs once when the class is initialized; the helper it calls has an empty body, so
		// loading the class does nothing further.
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper() {
	}

}
