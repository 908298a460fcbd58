/*
 * Base type for HTTPS error reporting that defines no fields or methods beyond its constructors
 * and one empty static method. The overloads match those of EObnoRixError one for one. Callers
 * choose a coded form (error code, optional subcode, message and up to four extra int or String
 * values), a coded form with a cause or fatal flag, or an uncoded form taking a message, format
 * array or cause.
 */
package obnorix.HTTP;

import obnorix.Base.EObnoRixError;

/**
 * Root of the HTTPS error family: EElHTTPSCompressionError and EElHTTPSContentError extend it, so
 * catching this type catches both. Handlers for EObnoRixError catch all three.
 */
@SuppressWarnings("serial")
public class EElHTTPSError extends EObnoRixError {

	static {
		// Triggered once at class initialization; because a subclass initializes its superclass
		// first, this runs before the subclasses' own static blocks.
		fpc_init_typed_consts_helper();
	}

	/**
	 * All constructors pass their arguments to EObnoRixError unchanged and add no state.
	 */
	public EElHTTPSError(int AErrorCode, int AErrorSubcode, String Message) {
		// With two ints before the message, the second int is the subcode: (3, 1, "x") sets code 3
		// and subcode 1, unlike (3, "x", 1), which passes 1 as a message argument.
		super(AErrorCode, AErrorSubcode, Message);
	}
	public EElHTTPSError(int AErrorCode, int AErrorSubcode, String Message, int arg0) {
		super(AErrorCode, AErrorSubcode, Message, arg0);
	}
	public EElHTTPSError(int AErrorCode, int AErrorSubcode, String Message, int arg0, int arg1) {
		super(AErrorCode, AErrorSubcode, Message, arg0, arg1);
	}
	public EElHTTPSError(int AErrorCode, int AErrorSubcode, String Message, int arg0, String arg1) {
		super(AErrorCode, AErrorSubcode, Message, arg0, arg1);
	}
	public EElHTTPSError(int AErrorCode, int AErrorSubcode, String Message, String arg0) {
		super(AErrorCode, AErrorSubcode, Message, arg0);
	}
	public EElHTTPSError(int AErrorCode, int AErrorSubcode, String Message, String arg0, String arg1) {
		super(AErrorCode, AErrorSubcode, Message, arg0, arg1);
	}
	public EElHTTPSError(int AErrorCode, String Message) {
		super(AErrorCode, Message);
	}
	public EElHTTPSError(int AErrorCode, String Message, int arg0) {
		super(AErrorCode, Message, arg0);
	}
	public EElHTTPSError(int AErrorCode, String Message, int arg0, int arg1) {
		super(AErrorCode, Message, arg0, arg1);
	}
	public EElHTTPSError(int AErrorCode, String Message, int arg0, int arg1, int arg2) {
		super(AErrorCode, Message, arg0, arg1, arg2);
	}
	public EElHTTPSError(int AErrorCode, String Message, int arg0, int arg1, int arg2, int arg3) {
		super(AErrorCode, Message, arg0, arg1, arg2, arg3);
	}
	public EElHTTPSError(int AErrorCode, String Message, int arg0, String arg1) {
		super(AErrorCode, Message, arg0, arg1);
	}
	/**
	 * A bare null here clashes with the String overload below, so new EElHTTPSError(2, "m", null)
	 * fails to compile without a cast.
	 */
	public EElHTTPSError(int AErrorCode, String Message, Exception e) {
		super(AErrorCode, Message, e);
	}
	public EElHTTPSError(int AErrorCode, String Message, String arg0) {
		super(AErrorCode, Message, arg0);
	}
	public EElHTTPSError(int AErrorCode, String Message, String arg0, int arg1) {
		super(AErrorCode, Message, arg0, arg1);
	}
	public EElHTTPSError(int AErrorCode, String Message, String arg0, int arg1, int arg2) {
		super(AErrorCode, Message, arg0, arg1, arg2);
	}
	public EElHTTPSError(int AErrorCode, String Message, String arg0, String arg1) {
		super(AErrorCode, Message, arg0, arg1);
	}
	public EElHTTPSError(int AErrorCode, String Message, boolean fatalError) {
		super(AErrorCode, Message, fatalError);
	}
	public EElHTTPSError(String Message) {
		super(Message);
	}
	/**
	 * The array is passed as a single Object[] reference, not spread across the int or String
	 * overloads.
	 */
	public EElHTTPSError(String Message, Object[] args) {
		super(Message, args);
	}
	public EElHTTPSError(String Message, Throwable e) {
		super(Message, e);
	}
	public EElHTTPSError(Throwable e) {
		super(e);
	}
	public EElHTTPSError() {
		super();
	}

    public static void fpc_init_typed_consts_helper() {
    }

}
