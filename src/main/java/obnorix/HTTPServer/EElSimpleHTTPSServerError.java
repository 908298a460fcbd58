/*
 * Gives the simple HTTPS server its own exception type, derived from the simple SSL server error
 * rather than from EElHTTPSServerError. It declares no fields or logic. Each constructor passes
 * its arguments, in the same order, to the EElSimpleSSLServerError constructor with the same
 * signature, so how codes, messages and causes are kept is decided there.
 */
package obnorix.HTTPServer;

import obnorix.SSLServer.EElSimpleSSLServerError;

/**
 * Handlers that catch EElSimpleSSLServerError, or any of its ancestors, also catch this type.
 */
public class EElSimpleHTTPSServerError extends EElSimpleSSLServerError
{
	/**
	 * Runs once, when the class is initialized, before any constructor.
	 */
	static
	{
		// The helper is empty, so class loading does no extra work here.
		fpc_init_typed_consts_helper();
	}
	
	public EElSimpleHTTPSServerError() { super(); }
	
	public EElSimpleHTTPSServerError(String msg) { super(msg); }
	
	public EElSimpleHTTPSServerError(String msg, Object[] args) { super(msg, args); }
	
	public EElSimpleHTTPSServerError(int err, String msg) { super(err, msg); }
	
	public EElSimpleHTTPSServerError(int err, String msg, int minBitSize) { super(err, msg, minBitSize); }
	
	public EElSimpleHTTPSServerError(int err, String msg, int minBitSize, int maxBitSize) { super(err, msg, minBitSize, maxBitSize); }
	
	public EElSimpleHTTPSServerError(int err, String msg, int minBitSize, int maxBitSize, int reqVersion) { super(err, msg, minBitSize, maxBitSize, reqVersion); }
	
	public EElSimpleHTTPSServerError(int err, String msg, int minBitSize, int maxBitSize, int reqVersion, int stkTrace) { super(err, msg, minBitSize, maxBitSize, reqVersion, stkTrace); }
	
	public EElSimpleHTTPSServerError(int err, int code, String msg, int param, String context) { super(err, code, msg, param, context); }
	
	public EElSimpleHTTPSServerError(int err, String msg, int minBitSize, String stkTrace) { super(err, msg, minBitSize, stkTrace); }
	
	public EElSimpleHTTPSServerError(int err, String msg, String param) { super(err, msg, param); }
	
	public EElSimpleHTTPSServerError(int err, String msg, String param, int minBitSize) { super(err, msg, param, minBitSize); }
	
	public EElSimpleHTTPSServerError(int err, String msg, String param, int minBitSize, int maxBitSize) { super(err, msg, param, minBitSize, maxBitSize); }
	
	public EElSimpleHTTPSServerError(int err, int code, String msg) { super(err, code, msg); }
	
	public EElSimpleHTTPSServerError(int err, int code, String msg, int param) { super(err, code, msg, param); }
	
	public EElSimpleHTTPSServerError(int err, int code, String msg, int param, int extra) { super(err, code, msg, param, extra); }
	
	public EElSimpleHTTPSServerError(int err, int code, String msg, String param) { super(err, code, msg, param); }
	
	public EElSimpleHTTPSServerError(int err, String msg, String context, String hint) { super(err, msg, context, hint); }
	
	/**
	 * Accepts only an Exception as the inner error. A general Throwable goes through the two
	 * constructors below.
	 */
	public EElSimpleHTTPSServerError(int err, String msg, Exception inner) { super(err, msg, inner); }
	
	public EElSimpleHTTPSServerError(int err, int code, String msg, String context, String hint) { super(err, code, msg, context, hint); }
	
	public EElSimpleHTTPSServerError(int err, String msg, boolean param) { super(err, msg, param); }
	
	public EElSimpleHTTPSServerError(Throwable other) { super(other); }
	
	/**
	 * Pairs a message of this error's own with another Throwable.
	 */
	public EElSimpleHTTPSServerError(String msg, Throwable other) { super(msg, other); }
	
	/**
	 * Public and empty. Its only caller here is the static initializer.
	 */
	public static void fpc_init_typed_consts_helper() {}
}
