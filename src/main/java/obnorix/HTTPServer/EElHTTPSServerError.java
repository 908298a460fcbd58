/*
 * Gives HTTPS server failures their own exception type, adding no fields or behaviour of its own.
 * Message text, error codes, bit sizes and causes are all stored and formatted by EObnoRixError,
 * so the meaning of each argument is set there. A static initializer runs once, when the class is
 * loaded.
 */
package obnorix.HTTPServer;

import obnorix.Base.EObnoRixError;

/**
 * Error type for HTTPS server failures. As a subclass of EObnoRixError it is caught by
 * handlers for that base type. Every constructor passes its arguments unchanged to the matching
 * superclass constructor.
 */
public class EElHTTPSServerError extends EObnoRixError
{
	/**
	 * Runs once, the first time the class is initialized. It does this before any constructor can
	 * run.
	 */
	static
	{
		// The helper's body is empty, so this call performs no set-up at present.
		fpc_init_typed_consts_helper();
	}
	
	/**
	 * Leaves the message and code at whatever defaults EObnoRixError uses.
	 */
	public EElHTTPSServerError() { super(); }
	
	public EElHTTPSServerError(String msg) { super(msg); }
	
	public EElHTTPSServerError(String msg, Object[] args) { super(msg, args); }
	
	public EElHTTPSServerError(int err, String msg) { super(err, msg); }
	
	public EElHTTPSServerError(int err, String msg, int minBitSize) { super(err, msg, minBitSize); }
	
	public EElHTTPSServerError(int err, String msg, int minBitSize, int maxBitSize) { super(err, msg, minBitSize, maxBitSize); }
	
	public EElHTTPSServerError(int err, String msg, int minBitSize, int maxBitSize, int reqVersion) { super(err, msg, minBitSize, maxBitSize, reqVersion); }
	
	public EElHTTPSServerError(int err, String msg, int minBitSize, int maxBitSize, int reqVersion, int stkTrace) { super(err, msg, minBitSize, maxBitSize, reqVersion, stkTrace); }
	
	public EElHTTPSServerError(int err, int code, String msg, int param, String context) { super(err, code, msg, param, context); }
	
	public EElHTTPSServerError(int err, String msg, int minBitSize, String stkTrace) { super(err, msg, minBitSize, stkTrace); }
	
	public EElHTTPSServerError(int err, String msg, String param) { super(err, msg, param); }
	
	public EElHTTPSServerError(int err, String msg, String param, int minBitSize) { super(err, msg, param, minBitSize); }
	
	public EElHTTPSServerError(int err, String msg, String param, int minBitSize, int maxBitSize) { super(err, msg, param, minBitSize, maxBitSize); }
	
	public EElHTTPSServerError(int err, int code, String msg) { super(err, code, msg); }
	
	public EElHTTPSServerError(int err, int code, String msg, int param) { super(err, code, msg, param); }
	
	public EElHTTPSServerError(int err, int code, String msg, int param, int extra) { super(err, code, msg, param, extra); }
	
	public EElHTTPSServerError(int err, int code, String msg, String param) { super(err, code, msg, param); }
	
	public EElHTTPSServerError(int err, String msg, String context, String hint) { super(err, msg, context, hint); }
	
	/**
	 * Takes an Exception, not any Throwable. To wrap an Error or another Throwable, use one of the
	 * two constructors that take a Throwable.
	 */
	public EElHTTPSServerError(int err, String msg, Exception inner) { super(err, msg, inner); }
	
	public EElHTTPSServerError(int err, int code, String msg, String context, String hint) { super(err, code, msg, context, hint); }
	
	public EElHTTPSServerError(int err, String msg, boolean param) { super(err, msg, param); }
	
	/**
	 * Builds the error from another Throwable and adds no message of its own.
	 */
	public EElHTTPSServerError(Throwable other) { super(other); }
	
	public EElHTTPSServerError(String msg, Throwable other) { super(msg, other); }
	
	/**
	 * Empty and public. It is called only from the static initializer here.
	 */
	public static void fpc_init_typed_consts_helper() {}
}
