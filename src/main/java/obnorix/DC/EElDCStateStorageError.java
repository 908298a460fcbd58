/*
 * Declares an error type made only of constructors, each handing its arguments in the same order
 * to the matching EObnoRixError overload, plus an empty static helper run at class initialisation.
 */
package obnorix.DC;

import obnorix.Base.EObnoRixError;

/**
 * A direct subclass of EObnoRixError, outside the EElDCServerError branch, so catching
 * EElDCServerError does not catch it.
 */
public class EElDCStateStorageError extends EObnoRixError {
    static {
        fpc_init_typed_consts_helper();
    }

    /**
     * Sets nothing itself, and the implicit super() call does all the work.
     */
    public EElDCStateStorageError() {
    }

    public EElDCStateStorageError(String AMessage, Throwable AThrowable) {
        super(AMessage, AThrowable);
    }

    /**
     * With only a null argument, the call is ambiguous between this and the String overload, so
     * the argument must be cast.
     */
    public EElDCStateStorageError(Throwable AThrowable) {
        super(AThrowable);
    }

    public EElDCStateStorageError(String Msg) {
        super(Msg);
    }

    /**
     * Args goes on as the same array reference.
     */
    public EElDCStateStorageError(String Msg, Object[] Args) {
        super(Msg, Args);
    }

    /**
     * mc and ec are both required by this overload and the next five.
     */
    public EElDCStateStorageError(int mc, int ec, String M) {
        super(mc, ec, M);
    }

    public EElDCStateStorageError(int mc, int ec, String M, int a1) {
        super(mc, ec, M, a1);
    }

    public EElDCStateStorageError(int mc, int ec, String M, String a1) {
        super(mc, ec, M, a1);
    }

    public EElDCStateStorageError(int mc, int ec, String M, int a1, int a2) {
        super(mc, ec, M, a1, a2);
    }

    public EElDCStateStorageError(int mc, int ec, String M, String a1, String a2) {
        super(mc, ec, M, a1, a2);
    }

    public EElDCStateStorageError(int mc, int ec, String M, int a1, String a2) {
        super(mc, ec, M, a1, a2);
    }

    public EElDCStateStorageError(int mc, String M) {
        super(mc, M);
    }

    /**
     * The sole boolean overload; passing an int literal as the third argument selects the (int,
     * String, int) one instead.
     */
    public EElDCStateStorageError(int mc, String M, boolean a1) {
        super(mc, M, a1);
    }

    public EElDCStateStorageError(int mc, String M, int a1) {
        super(mc, M, a1);
    }

    /**
     * InnerE must be an Exception, and a literal null here is ambiguous with the (int, String,
     * String) overload.
     */
    public EElDCStateStorageError(int mc, String M, Exception InnerE) {
        super(mc, M, InnerE);
    }

    public EElDCStateStorageError(int mc, String M, String a1) {
        super(mc, M, a1);
    }

    public EElDCStateStorageError(int mc, String M, String a1, String a2) {
        super(mc, M, a1, a2);
    }

    public EElDCStateStorageError(int mc, String M, int a1, int a2) {
        super(mc, M, a1, a2);
    }

    public EElDCStateStorageError(int mc, String M, String a1, int a2) {
        super(mc, M, a1, a2);
    }

    public EElDCStateStorageError(int mc, String M, int a1, int a2, int a3) {
        super(mc, M, a1, a2, a3);
    }

    public EElDCStateStorageError(int mc, String M, String a1, int a2, int a3) {
        super(mc, M, a1, a2, a3);
    }

    public EElDCStateStorageError(int mc, String M, int a1, String a2) {
        super(mc, M, a1, a2);
    }

    public EElDCStateStorageError(int mc, String M, int a1, int a2, int a3, int a4) {
        super(mc, M, a1, a2, a3, a4);
    }

    /**
     * Declared public static with an empty body, so calling it again has no effect.
     */
    public static void fpc_init_typed_consts_helper() {
    }
}
