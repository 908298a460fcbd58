package obnorix.SSH;

/**
 * Extends java.lang.Exception directly, not EObnoRixError, so it is a checked exception
 * that base-type handlers never catch.
 */
public class EElTerminalException extends java.lang.Exception {
	static { fpc_init_typed_consts_helper(); }

	/**
	 * Has no body; the static block calls it once at class initialization.
	 */
	public static void fpc_init_typed_consts_helper() {	}

	/**
	 * Default constructor
	 */
	public  EElTerminalException() { super(); }

	/**
	 * Constructor from a message
	 */
	public  EElTerminalException(String message) { super(message); }

	/**
	 * Constructor from a message and a cause
	 */
	public  EElTerminalException(String message, Throwable t) { super(message, t); }

	/**
	 * Constructor from a Throwable
	 */
	public  EElTerminalException(Throwable t) { super(t); }

}
