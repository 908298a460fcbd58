/*
 * Exception type for the HTTPS server that adds no state or behavior of its own. Every constructor
 * passes its arguments unchanged to the EObnoRixError constructor with the same parameter list, so
 * message text, numbering and cause handling are whatever that base class does. Several overloads
 * share types in different orders, and the order picks the target: new EElHTTPSServerError(5, 2,
 * "x") reaches the (Number, Facility, Message) form, while new EElHTTPSServerError(5, "x", 2)
 * reaches (Number, Message, int2param).
 */
package obnorix.HTTP.Server;

import obnorix.Base.EObnoRixError;

/**
 *  HTTPS Server exception
 */
public class EElHTTPSServerError extends EObnoRixError {


	static {
		// Runs once when the class is initialized; the called helper has an empty body, so this
		// block has no effect beyond making that call.
		fpc_init_typed_consts_helper();
	}

	public EElHTTPSServerError(String Message) {
		super(Message);
	}

	public EElHTTPSServerError(int Number, String Message) {
		super(Number, Message);
	}

	/**
	 * A literal null as the second argument matches both this overload and the Object[] one, so
	 * the compiler rejects such a call unless the null is cast to one of the two types.
	 */
	public EElHTTPSServerError(String Message, Throwable ex) {
		super(Message, ex);
	}


	public EElHTTPSServerError(String Message, Object[] Arguments) {
		super(Message, Arguments);
	}


	public EElHTTPSServerError(int Number, String Message, int int2param) {
		super(Number, Message, int2param);
	}

	/**
	 * A bare null argument matches both this overload and the String one, so the call does not
	 * compile without a cast.
	 */
	public EElHTTPSServerError(Throwable ex) {
		super(ex);
	}

	public EElHTTPSServerError() {
		super();
	}

	public EElHTTPSServerError(int Number, int Facility, String Message) {
		super(Number, Facility, Message);
	}

	public EElHTTPSServerError(int Number, int Facility, String Message, int int2param) {
		super(Number, Facility, Message, int2param);
	}

	public EElHTTPSServerError(int Number, String Message, int int2param, int int3param) {
		super(Number, Message, int2param, int3param);
	}

	public EElHTTPSServerError(int Number, int Facility, String Message, int int2param, int int3param) {
		super(Number, Facility, Message, int2param, int3param);
	}

	public EElHTTPSServerError(int Number, String Message, int int2param, int int3param, int int4param) {
		super(Number, Message, int2param, int3param, int4param);
	}

	public EElHTTPSServerError(int Number, String Message, int int2param, int int3param, int int4param, int int5param) {
		super(Number, Message, int2param, int3param, int4param, int5param);
	}

	public EElHTTPSServerError(int Number, String Message, String stringparam) {
		super(Number, Message, stringparam);
	}

	public EElHTTPSServerError(int Number, int Facility, String Message, String stringparam) {
		super(Number, Facility, Message, stringparam);
	}

	public EElHTTPSServerError(int Number, String Message, int int2param, String stringparam) {
		super(Number, Message, int2param, stringparam);
	}

	public EElHTTPSServerError(int Number, int Facility, String Message, int int2param, String stringparam) {
		super(Number, Facility, Message, int2param, stringparam);
	}

	/**
	 * Takes the same types as the (int, String, int, String) overload but in the other order, so
	 * swapping the last two arguments selects that overload instead.
	 */
	public EElHTTPSServerError(int Number, String Message, String stringparam, int int2param) {
		super(Number, Message, stringparam, int2param);
	}

	public EElHTTPSServerError(int Number, String Message, String stringparam, int int2param, int int3param) {
		super(Number, Message, stringparam, int2param, int3param);
	}

	public EElHTTPSServerError(int Number, String Message, String stringparamName, String stringparamValue) {
		super(Number, Message, stringparamName, stringparamValue);
	}

	public EElHTTPSServerError(int Number, int Facility, String Message, String stringparamName, String stringparamValue) {
		super(Number, Facility, Message, stringparamName, stringparamValue);
	}

	public EElHTTPSServerError(int Number, String Message, boolean boolparam) {
		super(Number, Message, boolparam);
	}

	public EElHTTPSServerError(int Number, String Message, Exception ex) {
		super(Number, Message, ex);
	}

	public static void fpc_init_typed_consts_helper() {
	}

}
