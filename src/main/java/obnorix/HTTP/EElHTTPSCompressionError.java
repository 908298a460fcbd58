/*
 * Compression-specific member of the EElHTTPSError family that adds no fields or logic of its own.
 * Every constructor forwards its arguments unchanged to the EElHTTPSError constructor with the
 * same shape. The error code, subcode, message, format arguments and cause are therefore stored
 * and formatted entirely by the parent classes. Its distinct type lets a catch block single out
 * compression failures.
 */
package obnorix.HTTP;

/**
 * No serialVersionUID is declared, so serialization uses the computed default, which shifts if
 * non-private constructors are added or removed.
 */
@SuppressWarnings("serial")
public class EElHTTPSCompressionError extends EElHTTPSError {

	static {
		// Runs once when the JVM initializes the class, before any instance exists; the helper it
		// calls has an empty body.
		fpc_init_typed_consts_helper();
	}

	/**
	 * Argument order picks the overload: new EElHTTPSCompressionError(5, 7, "m") takes 5 as code
	 * and 7 as subcode, while (5, "m", 7) takes 7 as a message argument under code 5.
	 */
	public EElHTTPSCompressionError(int AErrorCode, int AErrorSubcode, String Message) {
		super(AErrorCode, AErrorSubcode, Message);
	}
	public EElHTTPSCompressionError(int AErrorCode, int AErrorSubcode, String Message, int arg0) {
		super(AErrorCode, AErrorSubcode, Message, arg0);
	}
	public EElHTTPSCompressionError(int AErrorCode, int AErrorSubcode, String Message, int arg0, int arg1) {
		super(AErrorCode, AErrorSubcode, Message, arg0, arg1);
	}
	public EElHTTPSCompressionError(int AErrorCode, int AErrorSubcode, String Message, int arg0, String arg1) {
		super(AErrorCode, AErrorSubcode, Message, arg0, arg1);
	}
	public EElHTTPSCompressionError(int AErrorCode, int AErrorSubcode, String Message, String arg0) {
		super(AErrorCode, AErrorSubcode, Message, arg0);
	}
	public EElHTTPSCompressionError(int AErrorCode, int AErrorSubcode, String Message, String arg0, String arg1) {
		super(AErrorCode, AErrorSubcode, Message, arg0, arg1);
	}
	public EElHTTPSCompressionError(int AErrorCode, String Message) {
		super(AErrorCode, Message);
	}
	public EElHTTPSCompressionError(int AErrorCode, String Message, int arg0) {
		super(AErrorCode, Message, arg0);
	}
	public EElHTTPSCompressionError(int AErrorCode, String Message, int arg0, int arg1) {
		super(AErrorCode, Message, arg0, arg1);
	}
	public EElHTTPSCompressionError(int AErrorCode, String Message, int arg0, int arg1, int arg2) {
		super(AErrorCode, Message, arg0, arg1, arg2);
	}
	public EElHTTPSCompressionError(int AErrorCode, String Message, int arg0, int arg1, int arg2, int arg3) {
		super(AErrorCode, Message, arg0, arg1, arg2, arg3);
	}
	public EElHTTPSCompressionError(int AErrorCode, String Message, int arg0, String arg1) {
		super(AErrorCode, Message, arg0, arg1);
	}
	/**
	 * Only this coded form limits the cause to Exception; the code-less (String, Throwable) form
	 * below accepts any Throwable.
	 */
	public EElHTTPSCompressionError(int AErrorCode, String Message, Exception e) {
		super(AErrorCode, Message, e);
	}
	public EElHTTPSCompressionError(int AErrorCode, String Message, String arg0) {
		super(AErrorCode, Message, arg0);
	}
	public EElHTTPSCompressionError(int AErrorCode, String Message, String arg0, int arg1) {
		super(AErrorCode, Message, arg0, arg1);
	}
	public EElHTTPSCompressionError(int AErrorCode, String Message, String arg0, int arg1, int arg2) {
		super(AErrorCode, Message, arg0, arg1, arg2);
	}
	public EElHTTPSCompressionError(int AErrorCode, String Message, String arg0, String arg1) {
		super(AErrorCode, Message, arg0, arg1);
	}
	public EElHTTPSCompressionError(int AErrorCode, String Message, boolean fatalError) {
		super(AErrorCode, Message, fatalError);
	}
	public EElHTTPSCompressionError(String Message) {
		super(Message);
	}
	public EElHTTPSCompressionError(String Message, Object[] args) {
		super(Message, args);
	}
	public EElHTTPSCompressionError(String Message, Throwable e) {
		super(Message, e);
	}
	public EElHTTPSCompressionError(Throwable e) {
		super(e);
	}
	public EElHTTPSCompressionError() {
		super();
	}

    public static void fpc_init_typed_consts_helper() {
    }

}
