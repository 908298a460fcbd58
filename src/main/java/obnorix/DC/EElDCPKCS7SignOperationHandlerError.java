/*
 * Defines an EElDCServerError subclass with no fields or behaviour of its own. Each constructor
 * that takes arguments calls the EElDCServerError constructor with the matching parameter list and
 * passes the values through untouched.
 */
package obnorix.DC;

public class EElDCPKCS7SignOperationHandlerError extends EElDCServerError {
    static {
        // Class initialisation calls fpc_init_typed_consts_helper, whose body is empty.
        fpc_init_typed_consts_helper();
    }

    public EElDCPKCS7SignOperationHandlerError() {
    }

    public EElDCPKCS7SignOperationHandlerError(String AMessage, Throwable AThrowable) {
        super(AMessage, AThrowable);
    }

    /**
     * A call passing only null fails to compile, because this overload and the String Msg one both
     * match.
     */
    public EElDCPKCS7SignOperationHandlerError(Throwable AThrowable) {
        super(AThrowable);
    }

    public EElDCPKCS7SignOperationHandlerError(String Msg) {
        super(Msg);
    }

    /**
     * The same Args array reference goes to the superclass, and no copy is made here.
     */
    public EElDCPKCS7SignOperationHandlerError(String Msg, Object[] Args) {
        super(Msg, Args);
    }

    /**
     * mc and ec both precede M in this overload and the next five, and from the (int, String)
     * overload on, ec is absent.
     */
    public EElDCPKCS7SignOperationHandlerError(int mc, int ec, String M) {
        super(mc, ec, M);
    }

    public EElDCPKCS7SignOperationHandlerError(int mc, int ec, String M, int a1) {
        super(mc, ec, M, a1);
    }

    public EElDCPKCS7SignOperationHandlerError(int mc, int ec, String M, String a1) {
        super(mc, ec, M, a1);
    }

    public EElDCPKCS7SignOperationHandlerError(int mc, int ec, String M, int a1, int a2) {
        super(mc, ec, M, a1, a2);
    }

    public EElDCPKCS7SignOperationHandlerError(int mc, int ec, String M, String a1, String a2) {
        super(mc, ec, M, a1, a2);
    }

    public EElDCPKCS7SignOperationHandlerError(int mc, int ec, String M, int a1, String a2) {
        super(mc, ec, M, a1, a2);
    }

    public EElDCPKCS7SignOperationHandlerError(int mc, String M) {
        super(mc, M);
    }

    public EElDCPKCS7SignOperationHandlerError(int mc, String M, boolean a1) {
        super(mc, M, a1);
    }

    public EElDCPKCS7SignOperationHandlerError(int mc, String M, int a1) {
        super(mc, M, a1);
    }

    /**
     * InnerE is typed Exception, and a bare null third argument is ambiguous with the String a1
     * overload, so it must be cast.
     */
    public EElDCPKCS7SignOperationHandlerError(int mc, String M, Exception InnerE) {
        super(mc, M, InnerE);
    }

    public EElDCPKCS7SignOperationHandlerError(int mc, String M, String a1) {
        super(mc, M, a1);
    }

    public EElDCPKCS7SignOperationHandlerError(int mc, String M, String a1, String a2) {
        super(mc, M, a1, a2);
    }

    public EElDCPKCS7SignOperationHandlerError(int mc, String M, int a1, int a2) {
        super(mc, M, a1, a2);
    }

    public EElDCPKCS7SignOperationHandlerError(int mc, String M, String a1, int a2) {
        super(mc, M, a1, a2);
    }

    public EElDCPKCS7SignOperationHandlerError(int mc, String M, int a1, int a2, int a3) {
        super(mc, M, a1, a2, a3);
    }

    public EElDCPKCS7SignOperationHandlerError(int mc, String M, String a1, int a2, int a3) {
        super(mc, M, a1, a2, a3);
    }

    public EElDCPKCS7SignOperationHandlerError(int mc, String M, int a1, String a2) {
        super(mc, M, a1, a2);
    }

    /**
     * Takes the most values of any overload, four ints after M, and no overload takes four
     * Strings.
     */
    public EElDCPKCS7SignOperationHandlerError(int mc, String M, int a1, int a2, int a3, int a4) {
        super(mc, M, a1, a2, a3, a4);
    }

    /**
     * Public and static but empty, so extra calls do nothing.
     */
    public static void fpc_init_typed_consts_helper() {
    }
}
