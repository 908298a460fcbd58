/*
 * Defines an error type for the ASiC package as a subclass of EObnoRixError, so any catch of
 * EObnoRixError also catches it. Its overloads combine an error code, an optional subcode, a
 * message and integer or string arguments. Its static initializer only calls an empty helper.
 */
package obnorix.ASiC;

import obnorix.Base.EObnoRixError;

/**
 * Adds no state or behavior. Every constructor passes its arguments unchanged to the
 * EObnoRixError constructor with the same parameters.
 */
public class EElASiCError extends EObnoRixError {

	static {
	  // This runs once, when the class is first initialized. Because the helper body is empty, it
	  // adds no effect beyond the parent's own initialization.
	  fpc_init_typed_consts_helper();
	}
	
	/**
	 * It is empty and public, so calling it again from elsewhere changes nothing.
	 */
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	public EElASiCError() {
		super();
	}
	public EElASiCError(String s) {
		super(s);
	}
	public EElASiCError(String s, Throwable c) {
		super(s, c);
	}
	public EElASiCError(Throwable c) {
		super(c);
	}
	public EElASiCError(String s, Object[] Args) {
		super(s, Args);
	}

	public EElASiCError(int code, int subCode, String message) {
		super(code, subCode, message);
	}

	public EElASiCError(int code, int subCode, String message, int arg) {
		super(code, subCode, message, arg);
	}

	public EElASiCError(int code, int subCode, String message, int arg1, int arg2) {
		super(code, subCode, message, arg1, arg2);
	}

	public EElASiCError(int code, int subCode, String message, int arg, String strarg) {
		super(code, subCode, message, arg, strarg);
	}

	public EElASiCError(int code, int subCode, String message, String strarg) {
		super(code, subCode, message, strarg);
	}

	public EElASiCError(int code, int subCode, String message, String strarg1, String strarg2) {
		super(code, subCode, message, strarg1, strarg2);
	}

	public EElASiCError(int code, String message) {
		super(code, message);
	}

	public EElASiCError(int code, String message, int arg) {
		super(code, message, arg);
	}
	
	public EElASiCError(int code, String message, int arg1, int arg2) {
		super(code, message, arg1, arg2);
	}

	public EElASiCError(int code, String message, int arg1, int arg2, int arg3) {
		super(code, message, arg1, arg2, arg3);
	}

	public EElASiCError(int code, String message, int arg1, int arg2, int arg3, int arg4) {
		super(code, message, arg1, arg2, arg3, arg4);
	}

	public EElASiCError(int code, String message, int arg, String strarg) {
		super(code, message, arg, strarg);
	}

	/**
	 * This overload takes Exception, so an Error cannot be the cause here. The (String, Throwable)
	 * and (Throwable) overloads accept any Throwable but carry no code.
	 */
	public EElASiCError(int code, String message, Exception e) {
		super(code, message, e);
	}

	public EElASiCError(int code, String message, String strarg) {
		super(code, message, strarg);
	}

	public EElASiCError(int code, String message, String strarg1, int arg) {
		super(code, message, strarg1, arg);
	}

	public EElASiCError(int code, String message, String strarg1, int arg, int arg2) {
		super(code, message, strarg1, arg, arg2);
	}	
	
	public EElASiCError(int code, String message, String strarg1, String strarg2) {
		super(code, message, strarg1, strarg2);
	}

	/**
	 * This is the only overload with a boolean third parameter, so a call like new EElASiCError(1,
	 * "m", true) binds here and not to an int-argument overload.
	 */
	public EElASiCError(int code, String message, boolean isWarning) {
		super(code, message, isWarning);
	}
}
