/*
 * Defines an error type that adds nothing to EObnoRixError beyond constructors, each of which
 * forwards its parameter list unchanged to the superclass overload of the same shape.
 */
package obnorix.DC;

import obnorix.Base.EObnoRixError;

/**
 * Extends EObnoRixError directly rather than EElDCServerError, so an EElDCServerError
 * handler will not catch it.
 */
public class EElDCSigningError extends EObnoRixError {
    static {
        // Only invokes the empty helper declared at the bottom, so class initialisation does no
        // extra work here.
        fpc_init_typed_consts_helper();
    }

    /**
     * There is no explicit super call, so the no-argument EObnoRixError constructor runs.
     */
    public EElDCSigningError() {
    }

    /**
     * A call like new EElDCSigningError(msg, null) is ambiguous between this and the Object[]
     * overload and will not compile without a cast.
     */
    public EElDCSigningError(String AMessage, Throwable AThrowable) {
        super(AMessage, AThrowable);
    }

    public EElDCSigningError(Throwable AThrowable) {
        super(AThrowable);
    }

    public EElDCSigningError(String Msg) {
        super(Msg);
    }

    public EElDCSigningError(String Msg, Object[] Args) {
        super(Msg, Args);
    }

    /**
     * Overloads from here through the (int, int, String, int, String) one carry both mc and ec,
     * and the rest carry mc alone.
     */
    public EElDCSigningError(int mc, int ec, String M) {
        super(mc, ec, M);
    }

    public EElDCSigningError(int mc, int ec, String M, int a1) {
        super(mc, ec, M, a1);
    }

    public EElDCSigningError(int mc, int ec, String M, String a1) {
        super(mc, ec, M, a1);
    }

    public EElDCSigningError(int mc, int ec, String M, int a1, int a2) {
        super(mc, ec, M, a1, a2);
    }

    public EElDCSigningError(int mc, int ec, String M, String a1, String a2) {
        super(mc, ec, M, a1, a2);
    }

    public EElDCSigningError(int mc, int ec, String M, int a1, String a2) {
        super(mc, ec, M, a1, a2);
    }

    public EElDCSigningError(int mc, String M) {
        super(mc, M);
    }

    public EElDCSigningError(int mc, String M, boolean a1) {
        super(mc, M, a1);
    }

    public EElDCSigningError(int mc, String M, int a1) {
        super(mc, M, a1);
    }

    /**
     * Takes an Exception, so an Error cause needs the (String, Throwable) or (Throwable) overload.
     */
    public EElDCSigningError(int mc, String M, Exception InnerE) {
        super(mc, M, InnerE);
    }

    public EElDCSigningError(int mc, String M, String a1) {
        super(mc, M, a1);
    }

    public EElDCSigningError(int mc, String M, String a1, String a2) {
        super(mc, M, a1, a2);
    }

    public EElDCSigningError(int mc, String M, int a1, int a2) {
        super(mc, M, a1, a2);
    }

    public EElDCSigningError(int mc, String M, String a1, int a2) {
        super(mc, M, a1, a2);
    }

    public EElDCSigningError(int mc, String M, int a1, int a2, int a3) {
        super(mc, M, a1, a2, a3);
    }

    public EElDCSigningError(int mc, String M, String a1, int a2, int a3) {
        super(mc, M, a1, a2, a3);
    }

    public EElDCSigningError(int mc, String M, int a1, String a2) {
        super(mc, M, a1, a2);
    }

    /**
     * Four int values after M is the longest list offered.
     */
    public EElDCSigningError(int mc, String M, int a1, int a2, int a3, int a4) {
        super(mc, M, a1, a2, a3, a4);
    }

    public static void fpc_init_typed_consts_helper() {
    }
}
