/*
 * Declares an error type with no fields or logic of its own: each constructor hands its arguments,
 * unchanged and in order, to the EObnoRixError constructor with the same parameter list.
 */
package obnorix.DC;

import obnorix.Base.EObnoRixError;

/**
 * Extends EObnoRixError directly, not EElDCServerError, so a handler catching
 * EElDCServerError does not catch this error.
 */
public class EElAuthenticatorError extends EObnoRixError {
    static {
        // Runs once at class initialisation, and since the helper's body is empty, nothing else
        // happens here.
        fpc_init_typed_consts_helper();
    }

    /**
     * Relies on the implicit no-argument EObnoRixError constructor, so no message or cause is
     * passed.
     */
    public EElAuthenticatorError() {
    }

    public EElAuthenticatorError(String AMessage, Throwable AThrowable) {
        super(AMessage, AThrowable);
    }

    /**
     * Passing a bare null does not compile, because both this overload and the String one accept
     * it; cast the null to Throwable or String.
     */
    public EElAuthenticatorError(Throwable AThrowable) {
        super(AThrowable);
    }

    public EElAuthenticatorError(String Msg) {
        super(Msg);
    }

    public EElAuthenticatorError(String Msg, Object[] Args) {
        super(Msg, Args);
    }

    /**
     * From here to the (int, int, String, int, String) overload, mc and ec both precede M, and the
     * overloads below take mc alone.
     */
    public EElAuthenticatorError(int mc, int ec, String M) {
        super(mc, ec, M);
    }

    public EElAuthenticatorError(int mc, int ec, String M, int a1) {
        super(mc, ec, M, a1);
    }

    public EElAuthenticatorError(int mc, int ec, String M, String a1) {
        super(mc, ec, M, a1);
    }

    public EElAuthenticatorError(int mc, int ec, String M, int a1, int a2) {
        super(mc, ec, M, a1, a2);
    }

    public EElAuthenticatorError(int mc, int ec, String M, String a1, String a2) {
        super(mc, ec, M, a1, a2);
    }

    public EElAuthenticatorError(int mc, int ec, String M, int a1, String a2) {
        super(mc, ec, M, a1, a2);
    }

    public EElAuthenticatorError(int mc, String M) {
        super(mc, M);
    }

    public EElAuthenticatorError(int mc, String M, boolean a1) {
        super(mc, M, a1);
    }

    public EElAuthenticatorError(int mc, String M, int a1) {
        super(mc, M, a1);
    }

    /**
     * InnerE is declared Exception, so an Error cannot go through this overload, and a null third
     * argument is ambiguous with the String a1 overload and needs a cast.
     */
    public EElAuthenticatorError(int mc, String M, Exception InnerE) {
        super(mc, M, InnerE);
    }

    public EElAuthenticatorError(int mc, String M, String a1) {
        super(mc, M, a1);
    }

    public EElAuthenticatorError(int mc, String M, String a1, String a2) {
        super(mc, M, a1, a2);
    }

    public EElAuthenticatorError(int mc, String M, int a1, int a2) {
        super(mc, M, a1, a2);
    }

    public EElAuthenticatorError(int mc, String M, String a1, int a2) {
        super(mc, M, a1, a2);
    }

    public EElAuthenticatorError(int mc, String M, int a1, int a2, int a3) {
        super(mc, M, a1, a2, a3);
    }

    public EElAuthenticatorError(int mc, String M, String a1, int a2, int a3) {
        super(mc, M, a1, a2, a3);
    }

    public EElAuthenticatorError(int mc, String M, int a1, String a2) {
        super(mc, M, a1, a2);
    }

    public EElAuthenticatorError(int mc, String M, int a1, int a2, int a3, int a4) {
        super(mc, M, a1, a2, a3, a4);
    }

    public static void fpc_init_typed_consts_helper() {
    }
}
