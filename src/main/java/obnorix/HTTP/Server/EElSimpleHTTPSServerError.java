/*
 * Exception type for the simple HTTPS server that extends EElSimpleSSLServerError, so any catch
 * block for that SSL server error also catches this one. Its constructors add nothing: each
 * forwards its arguments unchanged to the superclass constructor with the same parameter list.
 * Because several overloads share types in different orders, the argument order decides which one
 * runs; for example (7, 1, "m") selects (Number, Facility, Message) and (7, "m", 1) selects
 * (Number, Message, int2param).
 */
package obnorix.HTTP.Server;

import obnorix.SSL.Server.EElSimpleSSLServerError;

/**
 *  Simple HTTPS server error exception
 */
public class EElSimpleHTTPSServerError extends EElSimpleSSLServerError {


	static {
		// Executes once at class initialization; the helper it calls has an empty body, so nothing
		// observable happens here.
		fpc_init_typed_consts_helper();
	}

	public EElSimpleHTTPSServerError(String Message) {
		super(Message);
	}

	public EElSimpleHTTPSServerError(int Number, String Message) {
		super(Number, Message);
	}

	/**
	 * Passing a literal null as the second argument is ambiguous with the Object[] overload, and
	 * the compiler rejects the call unless the null is cast.
	 */
	public EElSimpleHTTPSServerError(String Message, Throwable ex) {
		super(Message, ex);
	}


	public EElSimpleHTTPSServerError(String Message, Object[] Arguments) {
		super(Message, Arguments);
	}


	public EElSimpleHTTPSServerError(int Number, String Message, int int2param) {
		super(Number, Message, int2param);
	}

	/**
	 * A bare null argument fits both this overload and the String one, so it needs a cast to
	 * compile.
	 */
	public EElSimpleHTTPSServerError(Throwable ex) {
		super(ex);
	}

	public EElSimpleHTTPSServerError() {
		super();
	}

	public EElSimpleHTTPSServerError(int Number, int Facility, String Message) {
		super(Number, Facility, Message);
	}

	public EElSimpleHTTPSServerError(int Number, int Facility, String Message, int int2param) {
		super(Number, Facility, Message, int2param);
	}

	public EElSimpleHTTPSServerError(int Number, String Message, int int2param, int int3param) {
		super(Number, Message, int2param, int3param);
	}

	public EElSimpleHTTPSServerError(int Number, int Facility, String Message, int int2param, int int3param) {
		super(Number, Facility, Message, int2param, int3param);
	}

	public EElSimpleHTTPSServerError(int Number, String Message, int int2param, int int3param, int int4param) {
		super(Number, Message, int2param, int3param, int4param);
	}

	public EElSimpleHTTPSServerError(int Number, String Message, int int2param, int int3param, int int4param, int int5param) {
		super(Number, Message, int2param, int3param, int4param, int5param);
	}

	public EElSimpleHTTPSServerError(int Number, String Message, String stringparam) {
		super(Number, Message, stringparam);
	}

	public EElSimpleHTTPSServerError(int Number, int Facility, String Message, String stringparam) {
		super(Number, Facility, Message, stringparam);
	}

	public EElSimpleHTTPSServerError(int Number, String Message, int int2param, String stringparam) {
		super(Number, Message, int2param, stringparam);
	}

	public EElSimpleHTTPSServerError(int Number, int Facility, String Message, int int2param, String stringparam) {
		super(Number, Facility, Message, int2param, stringparam);
	}

	public EElSimpleHTTPSServerError(int Number, String Message, String stringparam, int int2param) {
		super(Number, Message, stringparam, int2param);
	}

	public EElSimpleHTTPSServerError(int Number, String Message, String stringparam, int int2param, int int3param) {
		super(Number, Message, stringparam, int2param, int3param);
	}

	/**
	 * Takes two Strings after Message; a call with one String followed by an int goes to the
	 * (Number, Message, String, int) overload instead.
	 */
	public EElSimpleHTTPSServerError(int Number, String Message, String stringparamName, String stringparamValue) {
		super(Number, Message, stringparamName, stringparamValue);
	}

	public EElSimpleHTTPSServerError(int Number, int Facility, String Message, String stringparamName, String stringparamValue) {
		super(Number, Facility, Message, stringparamName, stringparamValue);
	}

	public EElSimpleHTTPSServerError(int Number, String Message, boolean boolparam) {
		super(Number, Message, boolparam);
	}

	public EElSimpleHTTPSServerError(int Number, String Message, Exception ex) {
		super(Number, Message, ex);
	}

	public static void fpc_init_typed_consts_helper() {
	}

}
