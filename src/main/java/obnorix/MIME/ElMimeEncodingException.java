/*
 * Declares a subtype of ElStreamException, so a handler for ElStreamException or for EObnoRixError
 * also catches it. Each overload calls the ElStreamException constructor with the same parameter
 * list, which passes the arguments on to EObnoRixError. Adding a signature here therefore needs a
 * matching one in ElStreamException. No fields are added, and a static block invokes
 * fpc_init_typed_consts_helper when the class is initialized.
 */
package obnorix.MIME;

public class ElMimeEncodingException
        extends ElStreamException {

    public ElMimeEncodingException(int nCode, int nSubCode, String sMessage) {
        super(nCode, nSubCode, sMessage);
    }

    public ElMimeEncodingException(int nCode, String sMessage) {
        super(nCode, sMessage);
    }

    public ElMimeEncodingException(int nCode, String sMessage, boolean bDummy) {
        super(nCode, sMessage, bDummy);
    }

    /**
     * Leaves the body empty; the implicit super() call runs ElStreamException's no-argument
     * constructor.
     */
    public ElMimeEncodingException() {

    }

    /**
     * This overload is ambiguous with the (String, Object[]) overload when the second argument is
     * a bare null; a cast on the null selects one of them.
     */
    public ElMimeEncodingException(String message, Throwable cause) {
        super(message, cause);

    }

    public ElMimeEncodingException(String code) {
        super(code);

    }

    public ElMimeEncodingException(Throwable cause) {
        super(cause);

    }

    public ElMimeEncodingException(int nCode, int nSubCode, String sMessage, int arg1) {
        super(nCode, nSubCode, sMessage, arg1);
    }

    public ElMimeEncodingException(int nCode, int nSubCode, String sMessage, int arg1, int arg2) {
        super(nCode, nSubCode, sMessage, arg1, arg2);
    }

    public ElMimeEncodingException(int nCode, int nSubCode, String sMessage, String arg1, String arg2) {
        super(nCode, nSubCode, sMessage, arg1, arg2);
    }

    public ElMimeEncodingException(int nCode, int nSubCode, String sMessage, int arg1, String arg2) {
        super(nCode, nSubCode, sMessage, arg1, arg2);
    }

    public ElMimeEncodingException(int nCode, int nSubCode, String sMessage, String arg1) {
        super(nCode, nSubCode, sMessage, arg1);
    }

    public ElMimeEncodingException(int nCode, String sMessage, int arg1) {
        super(nCode, sMessage, arg1);
    }

    /**
     * Two Strings after the message select this overload, as in (3, "m", "a", "b"); (3, "m", "a",
     * 4) goes instead to the (int, String, String, int) form.
     */
    public ElMimeEncodingException(int nCode, String sMessage, String arg1, String arg2) {
        super(nCode, sMessage, arg1, arg2);
    }

    public ElMimeEncodingException(int nCode, String sMessage, int arg1, int arg2) {
        super(nCode, sMessage, arg1, arg2);
    }

    public ElMimeEncodingException(int nCode, String sMessage, String arg1, int arg2) {
        super(nCode, sMessage, arg1, arg2);
    }

    public ElMimeEncodingException(int nCode, String sMessage, String arg1, int arg2, int arg3) {
        super(nCode, sMessage, arg1, arg2, arg3);
    }

    public ElMimeEncodingException(int nCode, String sMessage, String arg1) {
        super(nCode, sMessage, arg1);
    }

    public ElMimeEncodingException(int nCode, String sMessage, int arg1, int arg2, int arg3) {
        super(nCode, sMessage, arg1, arg2, arg3);
    }

    public ElMimeEncodingException(int nCode, String sMessage, int arg1, String arg2) {
        super(nCode, sMessage, arg1, arg2);
    }

    public ElMimeEncodingException(int nCode, String sMessage, int arg1, int arg2, int arg3, int arg4) {
        super(nCode, sMessage, arg1, arg2, arg3, arg4);
    }

    /**
     * A null third argument also fits the (int, String, String) overload, so such a call must cast
     * the null to compile.
     */
    public ElMimeEncodingException(int nCode, String sMessage, Exception projectDoesNotSupport1009) {
        super(nCode, sMessage, projectDoesNotSupport1009);
    }

    public ElMimeEncodingException(String resources, Object[] args) {
        super(resources, args);
    }

    static {
        // Java initializes ElStreamException, including its own static block, before this one
        // runs; the helper called here does nothing.
        fpc_init_typed_consts_helper();

    }

    public static void fpc_init_typed_consts_helper() {

    }
}
