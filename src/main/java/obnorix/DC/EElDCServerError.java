/*
 * Declares an error type with no fields whose constructor list is matched one for one by the two
 * subclasses in this package. Each subclass constructor calls the overload here with the same
 * parameters, so removing or changing one breaks compilation of both subclasses.
 */
package obnorix.DC;

import obnorix.Base.EObnoRixError;

/**
 * Superclass of EElDCCMSSignOperationHandlerError and EElDCPKCS7SignOperationHandlerError, so
 * catching it also catches both. The other DC error types extend EObnoRixError directly and
 * are not included.
 */
public class EElDCServerError extends EObnoRixError {
    static {
        // The helper is empty, so this static block adds nothing to class initialisation.
        fpc_init_typed_consts_helper();
    }

    /**
     * Constructors only forward to the EObnoRixError overload with matching arguments.
     */
    public EElDCServerError() {
    }

    public EElDCServerError(String AMessage, Throwable AThrowable) {
        super(AMessage, AThrowable);
    }

    /**
     * Calling with a lone null does not compile, because this overload and the String Msg one both
     * apply.
     */
    public EElDCServerError(Throwable AThrowable) {
        super(AThrowable);
    }

    public EElDCServerError(String Msg) {
        super(Msg);
    }

    public EElDCServerError(String Msg, Object[] Args) {
        super(Msg, Args);
    }

    /**
     * This overload and the next five take ec after mc, and later overloads take mc only, so an ec
     * value cannot be given alongside a boolean or an Exception.
     */
    public EElDCServerError(int mc, int ec, String M) {
        super(mc, ec, M);
    }

    public EElDCServerError(int mc, int ec, String M, int a1) {
        super(mc, ec, M, a1);
    }

    public EElDCServerError(int mc, int ec, String M, String a1) {
        super(mc, ec, M, a1);
    }

    public EElDCServerError(int mc, int ec, String M, int a1, int a2) {
        super(mc, ec, M, a1, a2);
    }

    public EElDCServerError(int mc, int ec, String M, String a1, String a2) {
        super(mc, ec, M, a1, a2);
    }

    public EElDCServerError(int mc, int ec, String M, int a1, String a2) {
        super(mc, ec, M, a1, a2);
    }

    public EElDCServerError(int mc, String M) {
        super(mc, M);
    }

    public EElDCServerError(int mc, String M, boolean a1) {
        super(mc, M, a1);
    }

    public EElDCServerError(int mc, String M, int a1) {
        super(mc, M, a1);
    }

    /**
     * Takes Exception rather than Throwable, and a literal null for InnerE clashes with the String
     * a1 overload at compile time.
     */
    public EElDCServerError(int mc, String M, Exception InnerE) {
        super(mc, M, InnerE);
    }

    public EElDCServerError(int mc, String M, String a1) {
        super(mc, M, a1);
    }

    public EElDCServerError(int mc, String M, String a1, String a2) {
        super(mc, M, a1, a2);
    }

    public EElDCServerError(int mc, String M, int a1, int a2) {
        super(mc, M, a1, a2);
    }

    public EElDCServerError(int mc, String M, String a1, int a2) {
        super(mc, M, a1, a2);
    }

    public EElDCServerError(int mc, String M, int a1, int a2, int a3) {
        super(mc, M, a1, a2, a3);
    }

    public EElDCServerError(int mc, String M, String a1, int a2, int a3) {
        super(mc, M, a1, a2, a3);
    }

    public EElDCServerError(int mc, String M, int a1, String a2) {
        super(mc, M, a1, a2);
    }

    public EElDCServerError(int mc, String M, int a1, int a2, int a3, int a4) {
        super(mc, M, a1, a2, a3, a4);
    }

    public static void fpc_init_typed_consts_helper() {
    }
}
