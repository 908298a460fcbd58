/*
 * Adds no fields or behaviour to ElMimeException. Each overload hands its arguments unchanged to
 * the ElMimeException constructor with the same parameter list, and from there they reach
 * EObnoRixError, so whatever that class does with codes, messages and causes applies here too.
 * Call sites pick an overload by the static types and order of their arguments. A static block
 * calls fpc_init_typed_consts_helper when the class is initialized.
 */
package obnorix.MIME;

/**
 * Extends ElMimeException, so a catch of ElMimeException or EObnoRixError also catches this
 * type; every constructor only forwards its arguments.
 */
public class ElMimePartHandlerException
        extends ElMimeException {

    public ElMimePartHandlerException(int nCode, int nSubCode, String sMessage) {
        super(nCode, nSubCode, sMessage);
    }

    public ElMimePartHandlerException(int nCode, String sMessage) {
        super(nCode, sMessage);
    }

    public ElMimePartHandlerException(int nCode, String sMessage, boolean bDummy) {
        super(nCode, sMessage, bDummy);
    }

    /**
     * Java supplies super() here, so ElMimeException's no-argument constructor runs and nothing
     * else.
     */
    public ElMimePartHandlerException() {

    }

    /**
     * Passing null as the second argument makes this overload and the (String, Object[]) overload
     * both applicable; cast the null to pick one.
     */
    public ElMimePartHandlerException(String message, Throwable cause) {
        super(message, cause);

    }

    public ElMimePartHandlerException(String code) {
        super(code);

    }

    public ElMimePartHandlerException(Throwable cause) {
        super(cause);

    }

    public ElMimePartHandlerException(int nCode, int nSubCode, String sMessage, int arg1) {
        super(nCode, nSubCode, sMessage, arg1);
    }

    public ElMimePartHandlerException(int nCode, int nSubCode, String sMessage, int arg1, int arg2) {
        super(nCode, nSubCode, sMessage, arg1, arg2);
    }

    public ElMimePartHandlerException(int nCode, int nSubCode, String sMessage, String arg1, String arg2) {
        super(nCode, nSubCode, sMessage, arg1, arg2);
    }

    public ElMimePartHandlerException(int nCode, int nSubCode, String sMessage, int arg1, String arg2) {
        super(nCode, nSubCode, sMessage, arg1, arg2);
    }

    public ElMimePartHandlerException(int nCode, int nSubCode, String sMessage, String arg1) {
        super(nCode, nSubCode, sMessage, arg1);
    }

    /**
     * As a resolution example, (2, "m", 5) comes here, (2, "m", "x") goes to the (int, String,
     * String) overload, and (2, 7, "m") goes to the (int, int, String) one.
     */
    public ElMimePartHandlerException(int nCode, String sMessage, int arg1) {
        super(nCode, sMessage, arg1);
    }

    public ElMimePartHandlerException(int nCode, String sMessage, String arg1, String arg2) {
        super(nCode, sMessage, arg1, arg2);
    }

    public ElMimePartHandlerException(int nCode, String sMessage, int arg1, String arg2) {
        super(nCode, sMessage, arg1, arg2);
    }

    public ElMimePartHandlerException(int nCode, String sMessage, String arg1) {
        super(nCode, sMessage, arg1);
    }

    public ElMimePartHandlerException(int nCode, String sMessage, int arg1, int arg2) {
        super(nCode, sMessage, arg1, arg2);
    }

    public ElMimePartHandlerException(int nCode, String sMessage, int arg1, int arg2, int arg3, int arg4) {
        super(nCode, sMessage, arg1, arg2, arg3, arg4);
    }

    public ElMimePartHandlerException(int nCode, String sMessage, int arg1, int arg2, int arg3) {
        super(nCode, sMessage, arg1, arg2, arg3);
    }

    public ElMimePartHandlerException(int nCode, String sMessage, String arg1, int arg2) {
        super(nCode, sMessage, arg1, arg2);
    }

    public ElMimePartHandlerException(int nCode, String sMessage, String arg1, int arg2, int arg3) {
        super(nCode, sMessage, arg1, arg2, arg3);
    }

    /**
     * With a literal null third argument, the (int, String, String) overload also applies, so the
     * call needs a cast.
     */
    public ElMimePartHandlerException(int nCode, String sMessage, Exception projectDoesNotSupport1009) {
        super(nCode, sMessage, projectDoesNotSupport1009);
    }

    public ElMimePartHandlerException(String resources, Object[] args) {
        super(resources, args);
    }

    static {
        // On first use, ElMimeException is initialized, with its own static block, before this
        // block runs; the helper called here is empty.
        fpc_init_typed_consts_helper();

    }

    public static void fpc_init_typed_consts_helper() {

    }
}
