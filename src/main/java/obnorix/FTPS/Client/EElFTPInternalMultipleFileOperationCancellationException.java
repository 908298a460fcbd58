/*
 * Defines an exception type that adds no state of its own. Its static initializer runs an empty
 * helper, and each constructor forwards straight to the EObnoRixError constructor of the same
 * shape, so the base class builds the whole error.
 */
package obnorix.FTPS.Client;

import obnorix.Base.EObnoRixError;

/**
 * <p>Exception raised internally by TElSimpleFTPSClient to cancel a multiple file operation.</p>
 */
public class EElFTPInternalMultipleFileOperationCancellationException extends EObnoRixError {

	static {
		// Runs when the class is first loaded; the helper below has an empty body, so nothing
		// happens beyond the call itself.
		fpc_init_typed_consts_helper();
	}

	/**
	 * This extends EObnoRixError, not EElFTPSError, so a handler that catches only
	 * EElFTPSError does not receive it.
	 */
	public EElFTPInternalMultipleFileOperationCancellationException(int code, int subCode, String message) {
		super(code, subCode, message);
	}

	/**
	 * Every constructor passes its arguments to EObnoRixError unchanged, so the base class
	 * decides what code, subCode and the params mean.
	 */
	public EElFTPInternalMultipleFileOperationCancellationException(int code, int subCode, String message, int param1) {
		super(code, subCode, message, param1);
	}

	public EElFTPInternalMultipleFileOperationCancellationException(int code, int subCode, String message, int param1, int param2) {
		super(code, subCode, message, param1, param2);
	}

	public EElFTPInternalMultipleFileOperationCancellationException(int code, int subCode, String message, int param1, String param2) {
		super(code, subCode, message, param1, param2);
	}

	public EElFTPInternalMultipleFileOperationCancellationException(int code, int subCode, String message, String param1) {
		super(code, subCode, message, param1);
	}

	public EElFTPInternalMultipleFileOperationCancellationException(int code, int subCode, String message, String param1, String param2) {
		super(code, subCode, message, param1, param2);
	}

	/**
	 * The overloads take their integers in two orders, (code, subCode, message, ...) and (code,
	 * message, subCode, ...). Java picks one by the argument types at compile time, so swapping a
	 * subCode and a message changes which base constructor runs.
	 */
	public EElFTPInternalMultipleFileOperationCancellationException(int code, String message) {
		super(code, message);
	}

	public EElFTPInternalMultipleFileOperationCancellationException(int code, String message, int subCode) {
		super(code, message, subCode);
	}

	public EElFTPInternalMultipleFileOperationCancellationException(int code, String message, int subCode, int param1) {
		super(code, message, subCode, param1);
	}

	public EElFTPInternalMultipleFileOperationCancellationException(int code, String message, int subCode, int param1, int param2) {
		super(code, message, subCode, param1, param2);
	}

	public EElFTPInternalMultipleFileOperationCancellationException(int code, String message, int subCode, int param1, int param2, int param3) {
		super(code, message, subCode, param1, param2, param3);
	}

	public EElFTPInternalMultipleFileOperationCancellationException(int code, String message, int subCode, String param1) {
		super(code, message, subCode, param1);
	}

	/**
	 * Only a cause typed Exception can be paired with a code. A cause typed Throwable must use the
	 * (String, Throwable) or (Throwable) forms, which carry no code.
	 */
	public EElFTPInternalMultipleFileOperationCancellationException(int code, String message, Exception baseException) {
		super(code, message, baseException);
	}

	public EElFTPInternalMultipleFileOperationCancellationException(int code, String message, String param1) {
		super(code, message, param1);
	}

	public EElFTPInternalMultipleFileOperationCancellationException(int code, String message, String param1, int subCode) {
		super(code, message, param1, subCode);
	}

	public EElFTPInternalMultipleFileOperationCancellationException(int code, String message, String param1, int subCode, int param2) {
		super(code, message, param1, subCode, param2);
	}

	public EElFTPInternalMultipleFileOperationCancellationException(int code, String message, String param1, String param2) {
		super(code, message, param1, param2);
	}

	public EElFTPInternalMultipleFileOperationCancellationException(int code, String message, boolean recoverable) {
		super(code, message, recoverable);
	}

	public EElFTPInternalMultipleFileOperationCancellationException(String message) {
		super(message);
	}

	/**
	 * The args array reaches the base class as given; no copy or check is made here.
	 */
	public EElFTPInternalMultipleFileOperationCancellationException(String message, Object[] args) {
		super(message, args);
	}

	public EElFTPInternalMultipleFileOperationCancellationException(String message, Throwable th) {
		super(message, th);
	}

	public EElFTPInternalMultipleFileOperationCancellationException(Throwable th) {
		super(th);
	}

	/**
	 * Calls EObnoRixError's no-argument constructor implicitly; no code or message is supplied.
	 */
	public EElFTPInternalMultipleFileOperationCancellationException() {
	}

	/**
	 * Public and static, so other code may call it too; with an empty body the call never changes
	 * any state.
	 */
	public static void fpc_init_typed_consts_helper() {
	}
}
