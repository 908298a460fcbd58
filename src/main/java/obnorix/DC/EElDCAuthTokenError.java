/*
 * Defines an error type that is only a set of constructors: each one forwards its parameters, in
 * the same order and unmodified, to the EObnoRixError overload of identical signature, and the
 * class adds no state.
 */
package obnorix.DC;

import obnorix.Base.EObnoRixError;

/**
 * Extends EObnoRixError directly, not EElDCServerError, so catching EElDCServerError lets
 * this error pass.
 */
public class EElDCAuthTokenError extends EObnoRixError {
    static {
        // The helper called here is empty, so this static block does no work beyond invoking it.
        fpc_init_typed_consts_helper();
    }

    public EElDCAuthTokenError() {
    }

    public EElDCAuthTokenError(String AMessage, Throwable AThrowable) {
        super(AMessage, AThrowable);
    }

    /**
     * new EElDCAuthTokenError(null) is a compile error, since it matches both this overload and
     * the String Msg one.
     */
    public EElDCAuthTokenError(Throwable AThrowable) {
        super(AThrowable);
    }

    public EElDCAuthTokenError(String Msg) {
        super(Msg);
    }

    /**
     * Args is passed on as the same array reference, not a copy.
     */
    public EElDCAuthTokenError(String Msg, Object[] Args) {
        super(Msg, Args);
    }

    /**
     * The six overloads starting here take mc and ec before M, while those from the (int, String)
     * one onward take only mc.
     */
    public EElDCAuthTokenError(int mc, int ec, String M) {
        super(mc, ec, M);
    }

    public EElDCAuthTokenError(int mc, int ec, String M, int a1) {
        super(mc, ec, M, a1);
    }

    public EElDCAuthTokenError(int mc, int ec, String M, String a1) {
        super(mc, ec, M, a1);
    }

    public EElDCAuthTokenError(int mc, int ec, String M, int a1, int a2) {
        super(mc, ec, M, a1, a2);
    }

    public EElDCAuthTokenError(int mc, int ec, String M, String a1, String a2) {
        super(mc, ec, M, a1, a2);
    }

    public EElDCAuthTokenError(int mc, int ec, String M, int a1, String a2) {
        super(mc, ec, M, a1, a2);
    }

    public EElDCAuthTokenError(int mc, String M) {
        super(mc, M);
    }

    public EElDCAuthTokenError(int mc, String M, boolean a1) {
        super(mc, M, a1);
    }

    public EElDCAuthTokenError(int mc, String M, int a1) {
        super(mc, M, a1);
    }

    /**
     * Takes Exception rather than Throwable, and a literal null as the third argument is ambiguous
     * against the String a1 overload.
     */
    public EElDCAuthTokenError(int mc, String M, Exception InnerE) {
        super(mc, M, InnerE);
    }

    public EElDCAuthTokenError(int mc, String M, String a1) {
        super(mc, M, a1);
    }

    public EElDCAuthTokenError(int mc, String M, String a1, String a2) {
        super(mc, M, a1, a2);
    }

    public EElDCAuthTokenError(int mc, String M, int a1, int a2) {
        super(mc, M, a1, a2);
    }

    public EElDCAuthTokenError(int mc, String M, String a1, int a2) {
        super(mc, M, a1, a2);
    }

    public EElDCAuthTokenError(int mc, String M, int a1, int a2, int a3) {
        super(mc, M, a1, a2, a3);
    }

    public EElDCAuthTokenError(int mc, String M, String a1, int a2, int a3) {
        super(mc, M, a1, a2, a3);
    }

    public EElDCAuthTokenError(int mc, String M, int a1, String a2) {
        super(mc, M, a1, a2);
    }

    public EElDCAuthTokenError(int mc, String M, int a1, int a2, int a3, int a4) {
        super(mc, M, a1, a2, a3, a4);
    }

    public static void fpc_init_typed_consts_helper() {
    }
}
