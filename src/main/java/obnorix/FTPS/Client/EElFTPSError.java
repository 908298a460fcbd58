/*
 * Declares the FTPS error base that EElFTPSUnacceptedReplyError extends, so one catch of this type
 * covers both. The internal cancellation exception derives from EObnoRixError directly and falls
 * outside it.
 */
package obnorix.FTPS.Client;

import obnorix.Base.EObnoRixError;

/**
 * <p>Base class for SimpleFTPS-specific errors.</p>
 */
public class EElFTPSError extends EObnoRixError {

	static {
		// Class loading calls fpc_init_typed_consts_helper, which does nothing because its body is
		// empty.
		fpc_init_typed_consts_helper();
	}

	/**
	 * This class adds no fields, and every constructor passes its arguments unchanged to
	 * EObnoRixError, so it serves as a common type for handlers to catch.
	 */
	public EElFTPSError(int code, int subCode, String message) {
		super(code, subCode, message);
	}

	public EElFTPSError(int code, int subCode, String message, int param1) {
		super(code, subCode, message, param1);
	}

	public EElFTPSError(int code, int subCode, String message, int param1, int param2) {
		super(code, subCode, message, param1, param2);
	}

	public EElFTPSError(int code, int subCode, String message, int param1, String param2) {
		super(code, subCode, message, param1, param2);
	}

	public EElFTPSError(int code, int subCode, String message, String param1) {
		super(code, subCode, message, param1);
	}

	public EElFTPSError(int code, int subCode, String message, String param1, String param2) {
		super(code, subCode, message, param1, param2);
	}

	/**
	 * Two-argument form taking a code and a message. No subCode or params are passed, so the base
	 * class chooses their values.
	 */
	public EElFTPSError(int code, String message) {
		super(code, message);
	}

	public EElFTPSError(int code, String message, int subCode) {
		super(code, message, subCode);
	}

	public EElFTPSError(int code, String message, int subCode, int param1) {
		super(code, message, subCode, param1);
	}

	public EElFTPSError(int code, String message, int subCode, int param1, int param2) {
		super(code, message, subCode, param1, param2);
	}

	/**
	 * The widest numeric form takes three int params after subCode; all six values go to the base
	 * in the same order.
	 */
	public EElFTPSError(int code, String message, int subCode, int param1, int param2, int param3) {
		super(code, message, subCode, param1, param2, param3);
	}

	public EElFTPSError(int code, String message, int subCode, String param1) {
		super(code, message, subCode, param1);
	}

	/**
	 * A cause typed Exception binds here together with a code. A Throwable cause needs the
	 * (String, Throwable) or (Throwable) forms, which take no code.
	 */
	public EElFTPSError(int code, String message, Exception baseException) {
		super(code, message, baseException);
	}

	public EElFTPSError(int code, String message, String param1) {
		super(code, message, param1);
	}

	public EElFTPSError(int code, String message, String param1, int subCode) {
		super(code, message, param1, subCode);
	}

	public EElFTPSError(int code, String message, String param1, int subCode, int param2) {
		super(code, message, param1, subCode, param2);
	}

	public EElFTPSError(int code, String message, String param1, String param2) {
		super(code, message, param1, param2);
	}

	public EElFTPSError(int code, String message, boolean recoverable) {
		super(code, message, recoverable);
	}

	/**
	 * Message-only form. For a message plus arguments, use the (String, Object[]) overload, which
	 * hands the array to the base unchanged.
	 */
	public EElFTPSError(String message) {
		super(message);
	}

	public EElFTPSError(String message, Object[] args) {
		super(message, args);
	}

	public EElFTPSError(String message, Throwable th) {
		super(message, th);
	}

	public EElFTPSError(Throwable th) {
		super(th);
	}

	/**
	 * Runs EObnoRixError's no-argument constructor implicitly.
	 */
	public EElFTPSError() {
	}

	public static void fpc_init_typed_consts_helper() {
	}
}
