/*
 * Content-specific subclass of EElHTTPSError that carries no extra state. Each constructor hands
 * its arguments directly to the EElHTTPSError constructor with the same parameter list, leaving
 * code, subcode, message formatting and cause handling to the parent chain. Because it is a
 * subclass, a catch for it must come before any catch for EElHTTPSError in the same try, or the
 * compiler rejects it as unreachable.
 */
package obnorix.HTTP;

/**
 * Suppresses the warning about a missing serialVersionUID; the JVM-computed default applies
 * instead.
 */
@SuppressWarnings("serial")
public class EElHTTPSContentError extends EElHTTPSError {

	static {
		// Executes during class initialization, once per class loader; the called helper does
		// nothing.
		fpc_init_typed_consts_helper();
	}

	public EElHTTPSContentError(int AErrorCode, int AErrorSubcode, String Message) {
		super(AErrorCode, AErrorSubcode, Message);
	}
	public EElHTTPSContentError(int AErrorCode, int AErrorSubcode, String Message, int arg0) {
		super(AErrorCode, AErrorSubcode, Message, arg0);
	}
	public EElHTTPSContentError(int AErrorCode, int AErrorSubcode, String Message, int arg0, int arg1) {
		super(AErrorCode, AErrorSubcode, Message, arg0, arg1);
	}
	public EElHTTPSContentError(int AErrorCode, int AErrorSubcode, String Message, int arg0, String arg1) {
		super(AErrorCode, AErrorSubcode, Message, arg0, arg1);
	}
	public EElHTTPSContentError(int AErrorCode, int AErrorSubcode, String Message, String arg0) {
		super(AErrorCode, AErrorSubcode, Message, arg0);
	}
	public EElHTTPSContentError(int AErrorCode, int AErrorSubcode, String Message, String arg0, String arg1) {
		super(AErrorCode, AErrorSubcode, Message, arg0, arg1);
	}
	public EElHTTPSContentError(int AErrorCode, String Message) {
		super(AErrorCode, Message);
	}
	public EElHTTPSContentError(int AErrorCode, String Message, int arg0) {
		super(AErrorCode, Message, arg0);
	}
	public EElHTTPSContentError(int AErrorCode, String Message, int arg0, int arg1) {
		super(AErrorCode, Message, arg0, arg1);
	}
	public EElHTTPSContentError(int AErrorCode, String Message, int arg0, int arg1, int arg2) {
		super(AErrorCode, Message, arg0, arg1, arg2);
	}
	public EElHTTPSContentError(int AErrorCode, String Message, int arg0, int arg1, int arg2, int arg3) {
		super(AErrorCode, Message, arg0, arg1, arg2, arg3);
	}
	public EElHTTPSContentError(int AErrorCode, String Message, int arg0, String arg1) {
		super(AErrorCode, Message, arg0, arg1);
	}
	public EElHTTPSContentError(int AErrorCode, String Message, Exception e) {
		super(AErrorCode, Message, e);
	}
	/**
	 * A bare null as the third argument does not compile, because it fits both this String
	 * overload and the Exception overload above; cast it, e.g. (String) null.
	 */
	public EElHTTPSContentError(int AErrorCode, String Message, String arg0) {
		super(AErrorCode, Message, arg0);
	}
	public EElHTTPSContentError(int AErrorCode, String Message, String arg0, int arg1) {
		super(AErrorCode, Message, arg0, arg1);
	}
	public EElHTTPSContentError(int AErrorCode, String Message, String arg0, int arg1, int arg2) {
		super(AErrorCode, Message, arg0, arg1, arg2);
	}
	public EElHTTPSContentError(int AErrorCode, String Message, String arg0, String arg1) {
		super(AErrorCode, Message, arg0, arg1);
	}
	/**
	 * The boolean is handed to the parent as its fatalError argument without being read here.
	 */
	public EElHTTPSContentError(int AErrorCode, String Message, boolean fatalError) {
		super(AErrorCode, Message, fatalError);
	}
	public EElHTTPSContentError(String Message) {
		super(Message);
	}
	public EElHTTPSContentError(String Message, Object[] args) {
		super(Message, args);
	}
	public EElHTTPSContentError(String Message, Throwable e) {
		super(Message, e);
	}
	public EElHTTPSContentError(Throwable e) {
		super(e);
	}
	public EElHTTPSContentError() {
		super();
	}

    public static void fpc_init_typed_consts_helper() {
    }

}
