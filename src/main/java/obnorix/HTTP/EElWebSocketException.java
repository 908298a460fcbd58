/*
 * Error type for WebSocket failures, with nothing besides constructors and one empty static
 * method. Its constructor set matches EObnoRixError's: coded messages with a subcode or up to four
 * extra int or String values, a coded message with a cause or fatal flag, and uncoded message,
 * format-array and cause forms. Because it lies outside the HTTPS error branch, code that handles
 * both must catch it separately or catch EObnoRixError.
 */
package obnorix.HTTP;

import obnorix.Base.EObnoRixError;

/**
 * WebSocket errors. It extends EObnoRixError directly, not EElHTTPSError, so handlers
 * written for HTTPS errors do not catch it.
 */
@SuppressWarnings("serial")
public class EElWebSocketException extends EObnoRixError {

	static {
		// Class initialization calls the helper once, before the first constructor runs; its body
		// is empty.
		fpc_init_typed_consts_helper();
	}

	/**
	 * Every constructor forwards its arguments unchanged to EObnoRixError and stores
	 * nothing of its own.
	 */
	public EElWebSocketException(int AErrorCode, int AErrorSubcode, String Message) {
		// Example of argument order: (10, 2, "closed") means code 10 and subcode 2, while (10,
		// "closed", 2) instead sends 2 as a message argument.
		super(AErrorCode, AErrorSubcode, Message);
	}
	public EElWebSocketException(int AErrorCode, int AErrorSubcode, String Message, int arg0) {
		super(AErrorCode, AErrorSubcode, Message, arg0);
	}
	public EElWebSocketException(int AErrorCode, int AErrorSubcode, String Message, int arg0, int arg1) {
		super(AErrorCode, AErrorSubcode, Message, arg0, arg1);
	}
	public EElWebSocketException(int AErrorCode, int AErrorSubcode, String Message, int arg0, String arg1) {
		super(AErrorCode, AErrorSubcode, Message, arg0, arg1);
	}
	public EElWebSocketException(int AErrorCode, int AErrorSubcode, String Message, String arg0) {
		super(AErrorCode, AErrorSubcode, Message, arg0);
	}
	public EElWebSocketException(int AErrorCode, int AErrorSubcode, String Message, String arg0, String arg1) {
		super(AErrorCode, AErrorSubcode, Message, arg0, arg1);
	}
	public EElWebSocketException(int AErrorCode, String Message) {
		super(AErrorCode, Message);
	}
	public EElWebSocketException(int AErrorCode, String Message, int arg0) {
		super(AErrorCode, Message, arg0);
	}
	public EElWebSocketException(int AErrorCode, String Message, int arg0, int arg1) {
		super(AErrorCode, Message, arg0, arg1);
	}
	public EElWebSocketException(int AErrorCode, String Message, int arg0, int arg1, int arg2) {
		super(AErrorCode, Message, arg0, arg1, arg2);
	}
	public EElWebSocketException(int AErrorCode, String Message, int arg0, int arg1, int arg2, int arg3) {
		super(AErrorCode, Message, arg0, arg1, arg2, arg3);
	}
	public EElWebSocketException(int AErrorCode, String Message, int arg0, String arg1) {
		super(AErrorCode, Message, arg0, arg1);
	}
	/**
	 * Only Exception is accepted as the cause in coded form; an Error needs the uncoded (String,
	 * Throwable) constructor further down.
	 */
	public EElWebSocketException(int AErrorCode, String Message, Exception e) {
		super(AErrorCode, Message, e);
	}
	public EElWebSocketException(int AErrorCode, String Message, String arg0) {
		super(AErrorCode, Message, arg0);
	}
	public EElWebSocketException(int AErrorCode, String Message, String arg0, int arg1) {
		super(AErrorCode, Message, arg0, arg1);
	}
	public EElWebSocketException(int AErrorCode, String Message, String arg0, int arg1, int arg2) {
		super(AErrorCode, Message, arg0, arg1, arg2);
	}
	public EElWebSocketException(int AErrorCode, String Message, String arg0, String arg1) {
		super(AErrorCode, Message, arg0, arg1);
	}
	/**
	 * fatalError goes to the parent as given; nothing here reads it.
	 */
	public EElWebSocketException(int AErrorCode, String Message, boolean fatalError) {
		super(AErrorCode, Message, fatalError);
	}
	public EElWebSocketException(String Message) {
		super(Message);
	}
	public EElWebSocketException(String Message, Object[] args) {
		super(Message, args);
	}
	public EElWebSocketException(String Message, Throwable e) {
		super(Message, e);
	}
	public EElWebSocketException(Throwable e) {
		super(e);
	}
	public EElWebSocketException() {
		super();
	}

    /**
     * Public, so callers may also invoke it directly, which likewise does nothing.
     */
    public static void fpc_init_typed_consts_helper() {
    }

}
