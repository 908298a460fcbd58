/*
 * Supplies a separate exception type under EObnoRixError, so handlers for EObnoRixError catch it
 * and a narrower handler can catch only these. Its constructors come in families keyed by the
 * second parameter: an int internal code, a String external message, or none, with optional int,
 * String, Exception or boolean extras after it. Java picks the overload from the static argument
 * types, so the order of the arguments decides which parent constructor receives them.
 */
package obnorix.Cloud;

import obnorix.Base.EObnoRixError;

/**
 * Adds no state of its own. Each constructor passes its arguments unchanged to the
 * EObnoRixError constructor with the same signature, so storage and formatting are decided
 * there.
 */
public class EElKeyProtectionHandlerError extends EObnoRixError {

	/**
	 * With a code first, (c, 4, "m") resolves here, but (c, "m", 4) resolves to the
	 * external-message-then-internal-code form further down.
	 */
	public EElKeyProtectionHandlerError(int errorCode, int internalCode,
			String errorMessage) {
		super(errorCode, internalCode, errorMessage);
	}

	public EElKeyProtectionHandlerError(int errorCode, int internalCode,
			String errorMessage, int intData) {
		super(errorCode, internalCode, errorMessage, intData);
	}

	public EElKeyProtectionHandlerError(int errorCode, int internalCode,
			String errorMessage, int intData1, int intData2) {
		super(errorCode, internalCode, errorMessage, intData1, intData2);
	}

	public EElKeyProtectionHandlerError(int errorCode, int internalCode,
			String errorMessage, int intData, String stringData) {
		super(errorCode, internalCode, errorMessage, intData, stringData);
	}

	public EElKeyProtectionHandlerError(int errorCode, int internalCode,
			String errorMessage, String stringData1) {
		super(errorCode, internalCode, errorMessage, stringData1);
	}

	public EElKeyProtectionHandlerError(int errorCode, int internalCode,
			String errorMessage, String stringData1, String stringData2) {
		super(errorCode, internalCode, errorMessage, stringData1, stringData2);
	}

	public EElKeyProtectionHandlerError(int errorCode, String externalMessage) {
		super(errorCode, externalMessage);
	}

	public EElKeyProtectionHandlerError(int errorCode, String externalMessage,
			int internalCode) {
		super(errorCode, externalMessage, internalCode);
	}

	public EElKeyProtectionHandlerError(int errorCode, String externalMessage,
			int internalCode, int intData) {
		super(errorCode, externalMessage, internalCode, intData);
	}

	public EElKeyProtectionHandlerError(int errorCode, String externalMessage,
			int internalCode, int intData1, int intData2) {
		super(errorCode, externalMessage, internalCode, intData1, intData2);
	}

	public EElKeyProtectionHandlerError(int errorCode, String externalMessage,
			int internalCode, int intData1, int intData2, int intData3) {
		super(errorCode, externalMessage, internalCode, intData1, intData2,
				intData3);
	}

	public EElKeyProtectionHandlerError(int errorCode, String externalMessage,
			int internalCode, String stringData) {
		super(errorCode, externalMessage, internalCode, stringData);
	}

	/**
	 * An uncast null as the cause also matches the String internalMessage overload, so the
	 * compiler rejects it; cast it to Exception.
	 */
	public EElKeyProtectionHandlerError(int errorCode, String externalMessage,
			Exception inner) {
		super(errorCode, externalMessage, inner);
	}

	public EElKeyProtectionHandlerError(int errorCode, String externalMessage,
			String internalMessage) {
		super(errorCode, externalMessage, internalMessage);
	}

	public EElKeyProtectionHandlerError(int errorCode, String externalMessage,
			String internalMessage, int intData) {
		super(errorCode, externalMessage, internalMessage, intData);
	}

	public EElKeyProtectionHandlerError(int errorCode, String externalMessage,
			String internalMessage, int intData1, int intData2) {
		super(errorCode, externalMessage, internalMessage, intData1, intData2);
	}

	public EElKeyProtectionHandlerError(int errorCode, String externalMessage,
			String internalMessage, String stringData) {
		super(errorCode, externalMessage, internalMessage, stringData);
	}

	/**
	 * The boolean is forwarded as is; a primitive boolean cannot be null, so this overload never
	 * competes for a null third argument.
	 */
	public EElKeyProtectionHandlerError(int errorCode, String externalMessage,
			boolean createEvent) {
		super(errorCode, externalMessage, createEvent);
	}

	public EElKeyProtectionHandlerError(String externalMessage) {
		super(externalMessage);
	}

	public EElKeyProtectionHandlerError(String externalMessage, Throwable inner) {
		super(externalMessage, inner);
	}

	/**
	 * Any reference array, for instance a String[], is accepted as arguments because Java arrays
	 * are covariant.
	 */
	public EElKeyProtectionHandlerError(String errorMessage,
			Object[] arguments) {
		super(errorMessage, arguments);
	}

	public EElKeyProtectionHandlerError(Throwable inner) {
		super(inner);
	}

	public EElKeyProtectionHandlerError() {
		super();
	}

	static {
		// Called once on class initialization, ahead of any constructor; the helper's body is
		// empty, so no static state is prepared.
		fpc_init_typed_consts_helper();
	}

	/**
	 * Public, so it can also be called directly, with the same lack of effect.
	 */
	public static void fpc_init_typed_consts_helper() {

	}

}
