/*
 * Server-side SSL error type layered on EObnoRixError. It adds no fields or behaviour: each
 * constructor passes its arguments straight to the base constructor, where codes, messages,
 * parameters and causes are handled, and callers can catch server failures by this type.
 */
package obnorix.SSL.Server;

import obnorix.Base.EObnoRixError;

/**
 * Every constructor forwards its arguments unchanged to the EObnoRixError constructor of
 * the same shape, and the class adds no state. Overloads differ only by parameter types. For
 * example, (code, message, "x") selects the alertDescription form, while (code, message, 5)
 * selects the int param form.
 */
public class EElSSLServerError extends EObnoRixError {

    /**
     * The implicit super() runs the base no-argument constructor, so code and message are whatever
     * EObnoRixError sets by default.
     */
    public EElSSLServerError() {
    }

    public EElSSLServerError(String message) {
        super(message);
    }

    public EElSSLServerError(String message, Object[] args) {
        super(message, args);
    }

    public EElSSLServerError(int errorCode, String message) {
        super(errorCode, message);
    }

    public EElSSLServerError(int errorCode, String message, int param) {
        super(errorCode, message, param);
    }

    public EElSSLServerError(int errorCode, String message, int param, int param2) {
        super(errorCode, message, param, param2);
    }

    public EElSSLServerError(int errorCode, String message, String alertDescription) {
        super(errorCode, message, alertDescription);
    }

    public EElSSLServerError(int errorCode, String message, String param, int param2) {
        super(errorCode, message, param, param2);
    }

    public EElSSLServerError(int errorCode, String message, String param, String param2) {
        super(errorCode, message, param, param2);
    }

    public EElSSLServerError(int errorCode, String message, String param, int param2, int param3) {
        super(errorCode, message, param, param2, param3);
    }

    public EElSSLServerError(int errorCode, String message, int param, String param2) {
        super(errorCode, message, param, param2);
    }

    public EElSSLServerError(int errorCode, String message, int param, int param2, int param3) {
        super(errorCode, message, param, param2, param3);
    }

    /**
     * A cause typed only as Throwable can go here or to the single-argument form, neither of which
     * takes an error code.
     */
    public EElSSLServerError(String message, Throwable cause) {
        super(message, cause);
    }

    public EElSSLServerError(Throwable cause) {
        super(cause);
    }

    /**
     * With two leading ints the second is a sub-code, and position picks the overload: (5, 7, "m")
     * lands here, while (5, "m", 7) lands in the int-param form.
     */
    public EElSSLServerError(int errorCode, int errorSubCode, String message) {
        super(errorCode, errorSubCode, message);
    }

    public EElSSLServerError(int errorCode, int errorSubCode, String message, int param) {
        super(errorCode, errorSubCode, message, param);
    }

    public EElSSLServerError(int errorCode, int errorSubCode, String message, int param, int param2) {
        super(errorCode, errorSubCode, message, param, param2);
    }

    public EElSSLServerError(int errorCode, int errorSubCode, String message, int param, String param2) {
        super(errorCode, errorSubCode, message, param, param2);
    }

    public EElSSLServerError(int errorCode, int errorSubCode, String message, String param, String param2) {
        super(errorCode, errorSubCode, message, param, param2);
    }

    public EElSSLServerError(int errorCode, int errorSubCode, String message, String param) {
        super(errorCode, errorSubCode, message, param);
    }

    /**
     * Chosen only when the third argument's static type is Exception or a subclass; a plain
     * Throwable does not match this overload and no (int, String, Throwable) form exists.
     */
    public EElSSLServerError(int errorCode, String message, Exception cause) {
        super(errorCode, message, cause);
    }

    /**
     * A boolean third argument selects this form over the String and int ones, as in (3, "m",
     * true).
     */
    public EElSSLServerError(int errorCode, String message, boolean verificationError) {
        super(errorCode, message, verificationError);
    }

    /**
     * The widest numeric form, which passes four int parameters after the code and message.
     */
    public EElSSLServerError(int errorCode, String message, int param, int param2, int param3, int param4) {
        super(errorCode, message, param, param2, param3, param4);
    }

    static {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper() {
    }

}
