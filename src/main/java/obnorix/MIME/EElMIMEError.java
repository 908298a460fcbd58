/*
 * Gives EObnoRixError a subtype that can be caught separately from the other EObnoRixError
 * subclasses in this package. Which overload runs is fixed at compile time from the argument
 * types, so a caller must match one parameter list exactly or through a standard conversion. The
 * class keeps no fields of its own. Class initialization calls fpc_init_typed_consts_helper
 * through a static block.
 */
package obnorix.MIME;

import obnorix.Base.EObnoRixError;

/**
 * Every constructor only forwards its arguments to EObnoRixError; no state or validation is
 * added here.
 */
public class EElMIMEError
        extends EObnoRixError {

    /**
     * With two leading ints, (1, 2, "m") lands here, whereas (1, "m") picks the (int, String)
     * overload below; the number of ints before the message decides which superclass form receives
     * the values.
     */
    public EElMIMEError(int nCode, int nSubCode, String sMessage) {
        super(nCode, nSubCode, sMessage);
    }

    public EElMIMEError(int nCode, String sMessage) {
        super(nCode, sMessage);
    }

    public EElMIMEError(int nCode, String sMessage, boolean bDummy) {
        super(nCode, sMessage, bDummy);
    }

    /**
     * Relies on the implicit super() call, so the EObnoRixError no-argument constructor does all
     * the setup.
     */
    public EElMIMEError() {

    }

    /**
     * Passing null as the cause makes this overload and the (String, Object[]) one equally
     * applicable, so the call is rejected as ambiguous; write (Throwable) null or (Object[]) null
     * instead.
     */
    public EElMIMEError(String message, Throwable cause) {
        super(message, cause);

    }

    public EElMIMEError(String code) {
        super(code);

    }

    public EElMIMEError(Throwable cause) {
        super(cause);

    }

    public EElMIMEError(int nCode, int nSubCode, String sMessage, int arg1) {
        super(nCode, nSubCode, sMessage, arg1);
    }

    public EElMIMEError(int nCode, int nSubCode, String sMessage, int arg1, int arg2) {
        super(nCode, nSubCode, sMessage, arg1, arg2);
    }

    public EElMIMEError(int nCode, int nSubCode, String sMessage, String arg1, String arg2) {
        super(nCode, nSubCode, sMessage, arg1, arg2);
    }

    public EElMIMEError(int nCode, int nSubCode, String sMessage, int arg1, String arg2) {
        super(nCode, nSubCode, sMessage, arg1, arg2);
    }

    public EElMIMEError(int nCode, int nSubCode, String sMessage, String arg1) {
        super(nCode, nSubCode, sMessage, arg1);
    }

    public EElMIMEError(int nCode, String sMessage, int arg1) {
        super(nCode, sMessage, arg1);
    }

    public EElMIMEError(int nCode, String sMessage, int arg1, int arg2) {
        super(nCode, sMessage, arg1, arg2);
    }

    /**
     * This (int, String, String, int) form and the (int, String, int, String) form below take the
     * same kinds of values in swapped order, so (4, "m", "a", 2) and (4, "m", 2, "a") reach
     * different superclass constructors.
     */
    public EElMIMEError(int nCode, String sMessage, String arg1, int arg2) {
        super(nCode, sMessage, arg1, arg2);
    }

    public EElMIMEError(int nCode, String sMessage, String arg1, int arg2, int arg3) {
        super(nCode, sMessage, arg1, arg2, arg3);
    }

    public EElMIMEError(int nCode, String sMessage, String arg1, String arg2) {
        super(nCode, sMessage, arg1, arg2);
    }

    public EElMIMEError(int nCode, String sMessage, int arg1, int arg2, int arg3) {
        super(nCode, sMessage, arg1, arg2, arg3);
    }

    public EElMIMEError(int nCode, String sMessage, int arg1, String arg2) {
        super(nCode, sMessage, arg1, arg2);
    }

    public EElMIMEError(int nCode, String sMessage, String arg1) {
        super(nCode, sMessage, arg1);
    }

    public EElMIMEError(int nCode, String sMessage, int arg1, int arg2, int arg3, int arg4) {
        super(nCode, sMessage, arg1, arg2, arg3, arg4);
    }

    public EElMIMEError(int nCode, String sMessage, Exception projectDoesNotSupport1009) {
        super(nCode, sMessage, projectDoesNotSupport1009);
    }

    public EElMIMEError(String resources, Object[] args) {
        super(resources, args);
    }

    static {
        // Executed a single time during class initialization; the called helper is empty, so
        // nothing is set up here.
        fpc_init_typed_consts_helper();

    }

    public static void fpc_init_typed_consts_helper() {

    }
}
