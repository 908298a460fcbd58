/*
 * Declares an FTPS error subtype that EElFTPSError handlers also catch. Code can pick out
 * unaccepted replies with a narrower catch, which Java requires to be placed before the broader
 * EElFTPSError catch. It adds no fields, and every constructor forwards its arguments unchanged to
 * the EElFTPSError constructor of the same shape.
 */
package obnorix.FTPS.Client;

/**
 * <p>Exception class raised when the FTP(S) server responds with an unaccepted control reply.</p>
 */
public class EElFTPSUnacceptedReplyError extends EElFTPSError {

	static {
		// Invokes the empty helper below when the class loads. EElFTPSError's own static block
		// runs first, because Java initializes a superclass before its subclass.
		fpc_init_typed_consts_helper();
	}

	/**
	 * Code and subCode come before the message here. The (int, String, int) overloads further down
	 * take the same kinds of values in another order and reach different base constructors.
	 */
	public EElFTPSUnacceptedReplyError(int code, int subCode, String message) {
		super(code, subCode, message);
	}

	public EElFTPSUnacceptedReplyError(int code, int subCode, String message, int param1) {
		super(code, subCode, message, param1);
	}

	public EElFTPSUnacceptedReplyError(int code, int subCode, String message, int param1, int param2) {
		super(code, subCode, message, param1, param2);
	}

	public EElFTPSUnacceptedReplyError(int code, int subCode, String message, int param1, String param2) {
		super(code, subCode, message, param1, param2);
	}

	public EElFTPSUnacceptedReplyError(int code, int subCode, String message, String param1) {
		super(code, subCode, message, param1);
	}

	public EElFTPSUnacceptedReplyError(int code, int subCode, String message, String param1, String param2) {
		super(code, subCode, message, param1, param2);
	}

	public EElFTPSUnacceptedReplyError(int code, String message) {
		super(code, message);
	}

	public EElFTPSUnacceptedReplyError(int code, String message, int subCode) {
		super(code, message, subCode);
	}

	public EElFTPSUnacceptedReplyError(int code, String message, int subCode, int param1) {
		super(code, message, subCode, param1);
	}

	public EElFTPSUnacceptedReplyError(int code, String message, int subCode, int param1, int param2) {
		super(code, message, subCode, param1, param2);
	}

	public EElFTPSUnacceptedReplyError(int code, String message, int subCode, int param1, int param2, int param3) {
		super(code, message, subCode, param1, param2, param3);
	}

	public EElFTPSUnacceptedReplyError(int code, String message, int subCode, String param1) {
		super(code, message, subCode, param1);
	}

	/**
	 * Only an Exception cause may be paired with a code; Throwable causes go through the forms
	 * that take no code.
	 */
	public EElFTPSUnacceptedReplyError(int code, String message, Exception baseException) {
		super(code, message, baseException);
	}

	public EElFTPSUnacceptedReplyError(int code, String message, String param1) {
		super(code, message, param1);
	}

	public EElFTPSUnacceptedReplyError(int code, String message, String param1, int subCode) {
		super(code, message, param1, subCode);
	}

	public EElFTPSUnacceptedReplyError(int code, String message, String param1, int subCode, int param2) {
		super(code, message, param1, subCode, param2);
	}

	public EElFTPSUnacceptedReplyError(int code, String message, String param1, String param2) {
		super(code, message, param1, param2);
	}

	/**
	 * A separate boolean overload, so a recoverable flag cannot bind to an int subCode form.
	 */
	public EElFTPSUnacceptedReplyError(int code, String message, boolean recoverable) {
		super(code, message, recoverable);
	}

	public EElFTPSUnacceptedReplyError(String message) {
		super(message);
	}

	public EElFTPSUnacceptedReplyError(String message, Object[] args) {
		super(message, args);
	}

	public EElFTPSUnacceptedReplyError(String message, Throwable th) {
		super(message, th);
	}

	public EElFTPSUnacceptedReplyError(Throwable th) {
		super(th);
	}

	/**
	 * Implicitly calls EElFTPSError's no-argument constructor.
	 */
	public EElFTPSUnacceptedReplyError() {
	}

	public static void fpc_init_typed_consts_helper() {
	}
}
