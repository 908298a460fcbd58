/*
 * Narrower server error derived from EElSSLServerError, again with no state of its own. Each
 * constructor hands its arguments to the parent overload of the same shape, which hands them on to
 * EObnoRixError. A catch of EElSSLServerError therefore also receives these errors.
 */
package obnorix.SSL.Server;

public class EElSimpleSSLServerError extends EElSSLServerError {

    /**
     * The implicit super() reaches the parent's no-argument constructor, which leaves the base
     * defaults in place.
     */
    public EElSimpleSSLServerError() {
    }

    public EElSimpleSSLServerError(String message) {
        super(message);
    }

    /**
     * message and args travel unchanged to the parent's (String, Object[]) form.
     */
    public EElSimpleSSLServerError(String message, Object[] args) {
        super(message, args);
    }

    public EElSimpleSSLServerError(int errorCode, String message) {
        super(errorCode, message);
    }

    /**
     * Overloads with int, String or mixed tails mirror the parent one for one; for example (2,
     * "m", "a", 4) picks the (String, int) tail.
     */
    public EElSimpleSSLServerError(int errorCode, String message, int param) {
        super(errorCode, message, param);
    }

    public EElSimpleSSLServerError(int errorCode, String message, int param, int param2) {
        super(errorCode, message, param, param2);
    }

    public EElSimpleSSLServerError(int errorCode, String message, String alertDescription) {
        super(errorCode, message, alertDescription);
    }

    public EElSimpleSSLServerError(int errorCode, String message, String param, int param2) {
        super(errorCode, message, param, param2);
    }

    public EElSimpleSSLServerError(int errorCode, String message, String param, String param2) {
        super(errorCode, message, param, param2);
    }

    public EElSimpleSSLServerError(int errorCode, String message, String param, int param2, int param3) {
        super(errorCode, message, param, param2, param3);
    }

    public EElSimpleSSLServerError(int errorCode, String message, int param, String param2) {
        super(errorCode, message, param, param2);
    }

    public EElSimpleSSLServerError(int errorCode, String message, int param, int param2, int param3) {
        super(errorCode, message, param, param2, param3);
    }

    /**
     * Both cause forms hand the Throwable to the parent unchanged; the (int, String, Exception)
     * form below also needs the cause to be statically an Exception.
     */
    public EElSimpleSSLServerError(String message, Throwable cause) {
        super(message, cause);
    }

    public EElSimpleSSLServerError(Throwable cause) {
        super(cause);
    }

    /**
     * Two leading ints mean code and sub-code, so (2, 9, "m", "p") reaches the sub-code form with
     * one String rather than any param form.
     */
    public EElSimpleSSLServerError(int errorCode, int errorSubCode, String message) {
        super(errorCode, errorSubCode, message);
    }

    public EElSimpleSSLServerError(int errorCode, int errorSubCode, String message, int param) {
        super(errorCode, errorSubCode, message, param);
    }

    public EElSimpleSSLServerError(int errorCode, int errorSubCode, String message, int param, int param2) {
        super(errorCode, errorSubCode, message, param, param2);
    }

    public EElSimpleSSLServerError(int errorCode, int errorSubCode, String message, int param, String param2) {
        super(errorCode, errorSubCode, message, param, param2);
    }

    public EElSimpleSSLServerError(int errorCode, int errorSubCode, String message, String param, String param2) {
        super(errorCode, errorSubCode, message, param, param2);
    }

    public EElSimpleSSLServerError(int errorCode, int errorSubCode, String message, String param) {
        super(errorCode, errorSubCode, message, param);
    }

    public EElSimpleSSLServerError(int errorCode, String message, Exception cause) {
        super(errorCode, message, cause);
    }

    /**
     * A boolean tail routes to the parent's verificationError form.
     */
    public EElSimpleSSLServerError(int errorCode, String message, boolean verificationError) {
        super(errorCode, message, verificationError);
    }

    /**
     * Four trailing ints are passed through in the same order.
     */
    public EElSimpleSSLServerError(int errorCode, String message, int param, int param2, int param3, int param4) {
        super(errorCode, message, param, param2, param3, param4);
    }

    static {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper() {
    }

}
