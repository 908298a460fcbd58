/*
 * Sits between EObnoRixError and ElMimePartHandlerException in the hierarchy. Each
 * ElMimePartHandlerException constructor calls the overload here with the identical parameter
 * list, so removing or changing a signature in this class stops that subclass from compiling.
 * Overload choice is made from argument types and order at the call site. The class holds no state
 * of its own.
 */
package obnorix.MIME;

import obnorix.Base.EObnoRixError;

/**
 * Base of ElMimePartHandlerException, so catching this type also catches part-handler errors;
 * constructors only forward arguments to EObnoRixError.
 */
public class ElMimeException
        extends EObnoRixError {

    public ElMimeException(int nCode, int nSubCode, String sMessage) {
        super(nCode, nSubCode, sMessage);
    }

    public ElMimeException(int nCode, String sMessage) {
        super(nCode, sMessage);
    }

    public ElMimeException(int nCode, String sMessage, boolean bDummy) {
        super(nCode, sMessage, bDummy);
    }

    /**
     * No code runs here beyond the implicit super() to EObnoRixError's no-argument constructor.
     */
    public ElMimeException() {

    }

    /**
     * A bare null second argument also matches the (String, Object[]) overload, so such a call is
     * ambiguous and needs a cast.
     */
    public ElMimeException(String message, Throwable cause) {
        super(message, cause);

    }

    public ElMimeException(String code) {
        super(code);

    }

    public ElMimeException(Throwable cause) {
        super(cause);

    }

    public ElMimeException(int nCode, int nSubCode, String sMessage, int arg1) {
        super(nCode, nSubCode, sMessage, arg1);
    }

    public ElMimeException(int nCode, int nSubCode, String sMessage, int arg1, int arg2) {
        super(nCode, nSubCode, sMessage, arg1, arg2);
    }

    public ElMimeException(int nCode, int nSubCode, String sMessage, String arg1, String arg2) {
        super(nCode, nSubCode, sMessage, arg1, arg2);
    }

    public ElMimeException(int nCode, int nSubCode, String sMessage, int arg1, String arg2) {
        super(nCode, nSubCode, sMessage, arg1, arg2);
    }

    public ElMimeException(int nCode, int nSubCode, String sMessage, String arg1) {
        super(nCode, nSubCode, sMessage, arg1);
    }

    /**
     * ElMimePartHandlerException's (int, String, String, int, int) constructor depends on this
     * exact signature; (9, "m", "a", 1, 2) resolves here rather than to the all-int five-argument
     * form.
     */
    public ElMimeException(int nCode, String sMessage, String arg1, int arg2, int arg3) {
        super(nCode, sMessage, arg1, arg2, arg3);
    }

    public ElMimeException(int nCode, String sMessage, int arg1, String arg2) {
        super(nCode, sMessage, arg1, arg2);
    }

    public ElMimeException(int nCode, String sMessage, int arg1, int arg2) {
        super(nCode, sMessage, arg1, arg2);
    }

    public ElMimeException(int nCode, String sMessage, String arg1, int arg2) {
        super(nCode, sMessage, arg1, arg2);
    }

    public ElMimeException(int nCode, String sMessage, int arg1, int arg2, int arg3) {
        super(nCode, sMessage, arg1, arg2, arg3);
    }

    public ElMimeException(int nCode, String sMessage, String arg1) {
        super(nCode, sMessage, arg1);
    }

    public ElMimeException(int nCode, String sMessage, int arg1) {
        super(nCode, sMessage, arg1);
    }

    public ElMimeException(int nCode, String sMessage, String arg1, String arg2) {
        super(nCode, sMessage, arg1, arg2);
    }

    public ElMimeException(int nCode, String sMessage, int arg1, int arg2, int arg3, int arg4) {
        super(nCode, sMessage, arg1, arg2, arg3, arg4);
    }

    /**
     * This overload competes with the (int, String, String) overload for a null third argument,
     * which then has to be cast.
     */
    public ElMimeException(int nCode, String sMessage, Exception projectDoesNotSupport1009) {
        super(nCode, sMessage, projectDoesNotSupport1009);
    }

    public ElMimeException(String resources, Object[] args) {
        super(resources, args);
    }

    static {
        // When ElMimePartHandlerException is first used, this block runs before the subclass's
        // own, because a superclass is initialized first; the helper has no statements.
        fpc_init_typed_consts_helper();

    }

    public static void fpc_init_typed_consts_helper() {

    }
}
