/*
 * Declares a subclass of EElDCServerError that adds no state: each constructor forwards its
 * arguments, unchanged and in order, to the EElDCServerError overload with the same signature,
 * which passes them on to EObnoRixError.
 */
package obnorix.DC;

public class EElDCCMSSignOperationHandlerError extends EElDCServerError {
    static {
        // Static initialisation only calls the empty helper below, so it has no effect of its own.
        fpc_init_typed_consts_helper();
    }

    /**
     * Implicitly calls the no-argument EElDCServerError constructor.
     */
    public EElDCCMSSignOperationHandlerError() {
    }

    /**
     * With a literal null as the second argument, this overload clashes with the (String,
     * Object[]) one, so such calls need a cast.
     */
    public EElDCCMSSignOperationHandlerError(String AMessage, Throwable AThrowable) {
        super(AMessage, AThrowable);
    }

    public EElDCCMSSignOperationHandlerError(Throwable AThrowable) {
        super(AThrowable);
    }

    public EElDCCMSSignOperationHandlerError(String Msg) {
        super(Msg);
    }

    public EElDCCMSSignOperationHandlerError(String Msg, Object[] Args) {
        super(Msg, Args);
    }

    /**
     * This overload and the five after it take both mc and ec before M, and all later ones take mc
     * without ec.
     */
    public EElDCCMSSignOperationHandlerError(int mc, int ec, String M) {
        super(mc, ec, M);
    }

    public EElDCCMSSignOperationHandlerError(int mc, int ec, String M, int a1) {
        super(mc, ec, M, a1);
    }

    public EElDCCMSSignOperationHandlerError(int mc, int ec, String M, String a1) {
        super(mc, ec, M, a1);
    }

    public EElDCCMSSignOperationHandlerError(int mc, int ec, String M, int a1, int a2) {
        super(mc, ec, M, a1, a2);
    }

    public EElDCCMSSignOperationHandlerError(int mc, int ec, String M, String a1, String a2) {
        super(mc, ec, M, a1, a2);
    }

    public EElDCCMSSignOperationHandlerError(int mc, int ec, String M, int a1, String a2) {
        super(mc, ec, M, a1, a2);
    }

    public EElDCCMSSignOperationHandlerError(int mc, String M) {
        super(mc, M);
    }

    /**
     * The only overload with a boolean extra value; an int literal in that position selects the
     * int a1 overload instead.
     */
    public EElDCCMSSignOperationHandlerError(int mc, String M, boolean a1) {
        super(mc, M, a1);
    }

    public EElDCCMSSignOperationHandlerError(int mc, String M, int a1) {
        super(mc, M, a1);
    }

    /**
     * Accepts Exception, not Throwable, as InnerE, so an Error cause must go through a Throwable
     * overload without mc.
     */
    public EElDCCMSSignOperationHandlerError(int mc, String M, Exception InnerE) {
        super(mc, M, InnerE);
    }

    public EElDCCMSSignOperationHandlerError(int mc, String M, String a1) {
        super(mc, M, a1);
    }

    public EElDCCMSSignOperationHandlerError(int mc, String M, String a1, String a2) {
        super(mc, M, a1, a2);
    }

    public EElDCCMSSignOperationHandlerError(int mc, String M, int a1, int a2) {
        super(mc, M, a1, a2);
    }

    public EElDCCMSSignOperationHandlerError(int mc, String M, String a1, int a2) {
        super(mc, M, a1, a2);
    }

    public EElDCCMSSignOperationHandlerError(int mc, String M, int a1, int a2, int a3) {
        super(mc, M, a1, a2, a3);
    }

    public EElDCCMSSignOperationHandlerError(int mc, String M, String a1, int a2, int a3) {
        super(mc, M, a1, a2, a3);
    }

    public EElDCCMSSignOperationHandlerError(int mc, String M, int a1, String a2) {
        super(mc, M, a1, a2);
    }

    public EElDCCMSSignOperationHandlerError(int mc, String M, int a1, int a2, int a3, int a4) {
        super(mc, M, a1, a2, a3, a4);
    }

    public static void fpc_init_typed_consts_helper() {
    }
}
