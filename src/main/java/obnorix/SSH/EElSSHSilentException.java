package obnorix.SSH;

/**
 * Every constructor passes its arguments unchanged to EObnoRixError, so codes, indexes,
 * prefixes and detail values are interpreted there, not here. Because it extends that base, a
 * handler catching EObnoRixError also receives this exception; catch this type first when
 * it must be told apart from the other SSH errors.
 */
public class EElSSHSilentException extends obnorix.Base.EObnoRixError {
	static { fpc_init_typed_consts_helper(); }

	/**
	 * Has no body. The static block calls it once, when the JVM initializes the class and before
	 * any constructor runs. Code added here therefore runs on first use of the type, not on each
	 * throw, and an exception thrown here would surface as ExceptionInInitializerError.
	 */
	public static void fpc_init_typed_consts_helper() {	}

	/**
	 * Default constructor
	 */
	public  EElSSHSilentException() { super(); }

	/**
	 * Constructor from a message
	 */
	public  EElSSHSilentException(String message) { super(message); }

	/**
	 * Constructor from a message and a cause
	 */
	public  EElSSHSilentException(String message, Throwable t) { super(message, t); }

	/**
	 * Constructor from a message and parameters
	 */
	public  EElSSHSilentException(String message, Object[] params) { super(message, params); }

	/**
	 * Constructor from a Throwable
	 */
	public  EElSSHSilentException(Throwable t) { super(t); }

	/**
	 * Constructor from an error info
	 */
	public  EElSSHSilentException(int code, int index, String message) { super(code, index, message); }

	/**
	 * Constructor from an error info
	 */
	public  EElSSHSilentException(int code, int index, String message, String objectID, String detail) { super(code, index, message, objectID, detail); }

	/**
	 * Constructor from an error info
	 */
	public  EElSSHSilentException(int code, int index, String message, String detail) { super(code, index, message, detail); }

	/**
	 * Constructor from an error info
	 */
	public  EElSSHSilentException(int code, int index, String message, int detailInt, String detailStr) { super(code, index, message, detailInt, detailStr); }

	/**
	 * Constructor from an error info
	 */
	public  EElSSHSilentException(int code, int index, String message, int detailInt) { super(code, index, message, detailInt); }

	/**
	 * Constructor from an error info
	 */
	public  EElSSHSilentException(int code, int index, String message, int detailInt, int detailInt2) { super(code, index, message, detailInt, detailInt2); }

	/**
	 * Constructor from an error info
	 */
	public  EElSSHSilentException(int code, String message) { super(code, message); }

	/**
	 * Constructor from an error info
	 */
	public  EElSSHSilentException(int code, String prefix, int detailInt) { super(code, prefix, detailInt); }

	/**
	 * Constructor from an error info
	 */
	public  EElSSHSilentException(int code, String prefix, String detail) { super(code, prefix, detail); }

	/**
	 * Constructor from an error info
	 */
	public  EElSSHSilentException(int code, String prefix, String detailStr, String detailStr2) { super(code, prefix, detailStr, detailStr2); }

	/**
	 * Constructor from an error info
	 */
	public  EElSSHSilentException(int code, String prefix, int detailInt, String detailStr) { super(code, prefix, detailInt, detailStr); }

	/**
	 * Constructor from an error info
	 */
	public  EElSSHSilentException(int code, String prefix, Exception e) { super(code, prefix, e); }

	/**
	 * Constructor from an error info
	 */
	public  EElSSHSilentException(int code, String prefix, int detailInt, int detailInt2) { super(code, prefix, detailInt, detailInt2); }

	/**
	 * Constructor from an error info
	 */
	public  EElSSHSilentException(int code, String prefix, int detailInt, int detailInt2, int detailInt3) { super(code, prefix, detailInt, detailInt2, detailInt3); }

	/**
	 * Constructor from an error info
	 */
	public  EElSSHSilentException(int code, String prefix, int detailInt, int detailInt2, int detailInt3, int detailInt4) { super(code, prefix, detailInt, detailInt2, detailInt3, detailInt4); }

	/**
	 * Constructor from an error info
	 */
	public  EElSSHSilentException(int code, String prefix, String detailStr, int detailInt) { super(code, prefix, detailStr, detailInt); }

	/**
	 * Constructor from an error info
	 */
	public  EElSSHSilentException(int code, String prefix, String detailStr, int detailInt, int detailInt2) { super(code, prefix, detailStr, detailInt, detailInt2); }

	/**
	 * Constructor from an error info
	 */
	public  EElSSHSilentException(int code, String prefix, boolean localize) { super(code, prefix, localize); }

}
