/*
 * Defines the exception for failures in the PDF password security handler. It sits under
 * EElPDFSecurityHandlerError, so handlers for security handler errors, or for any EElPDFError,
 * catch it. Every constructor relays its arguments to the matching EElPDFSecurityHandlerError
 * overload, which relays them to EElPDFError and then to EObnoRixError. The class adds no state,
 * so everything it carries comes from that chain.
 */
package obnorix.PDF;

/**
 Exception class used by the PDF component to report problems associated with the PDF password security handler.
 *
 */
public class EElPDFPasswordSecurityHandlerError extends EElPDFSecurityHandlerError {
    static {
        // Class initialization runs the static blocks of EElPDFError, then
        // EElPDFSecurityHandlerError, then this class, each once.
        fpc_init_typed_consts_helper();
    }

    /**
     * The super call binds to EElPDFSecurityHandlerError, not to EElPDFError. If a constructor is
     * removed there, the matching one here breaks even though EElPDFError still declares it.
     */
    public EElPDFPasswordSecurityHandlerError(int code, String detail) {
        super(code, detail);
    }

    public EElPDFPasswordSecurityHandlerError(String detail, Object[] params) {
        super(detail, params);
    }

    public EElPDFPasswordSecurityHandlerError(int code, int details, String detail) {
        super(code, details, detail);
    }

    public EElPDFPasswordSecurityHandlerError(int code, String detail, String info) {
        super(code, detail, info);
    }

    public EElPDFPasswordSecurityHandlerError(int code, int details, String detail, String info) {
        super(code, details, detail, info);
    }

    public EElPDFPasswordSecurityHandlerError(int code, String detail, boolean obsolete) {
        super(code, detail, obsolete);
    }

    public EElPDFPasswordSecurityHandlerError(int code, int details, String detail, int component) {
        super(code, details, detail, component);
    }

    public EElPDFPasswordSecurityHandlerError(int code, String detail, int component) {
        super(code, detail, component);
    }

    /**
     * Same types as the (code, detail, component, info) overload, in a different order. Swapping
     * the int and the String at a call site selects the other constructor.
     */
    public EElPDFPasswordSecurityHandlerError(int code, String detail, String info, int component) {
        super(code, detail, info, component);
    }

    public EElPDFPasswordSecurityHandlerError(int code, int details, String detail, int component, String info) {
        super(code, details, detail, component, info);
    }

    public EElPDFPasswordSecurityHandlerError(int code, int details, String detail, int component, int subcomponent) {
        super(code, details, detail, component, subcomponent);
    }

    public EElPDFPasswordSecurityHandlerError(int code, String detail, int component, int subcomponent) {
        super(code, detail, component, subcomponent);
    }

    public EElPDFPasswordSecurityHandlerError(int code, String detail, String info, int component, int subcomponent) {
        super(code, detail, info, component, subcomponent);
    }

    /**
     * Accepts only an Exception as the inner cause. An Error or other Throwable has to use the
     * (detail, cause) overload, which takes no code.
     */
    public EElPDFPasswordSecurityHandlerError(int code, String detail, Exception inner) {
        super(code, detail, inner);
    }

    public EElPDFPasswordSecurityHandlerError(int code, int details, String detail, String info, String extraInfo) {
        super(code, details, detail, info, extraInfo);
    }

    public EElPDFPasswordSecurityHandlerError(int code, String detail, int arg1, int arg2, int arg3) {
        super(code, detail, arg1, arg2, arg3);
    }

    public EElPDFPasswordSecurityHandlerError(int code, String detail, int arg1, int arg2, int arg3, int arg4) {
        super(code, detail, arg1, arg2, arg3, arg4);
    }

    public EElPDFPasswordSecurityHandlerError(int code, String detail, int component, String info) {
        super(code, detail, component, info);
    }

    public EElPDFPasswordSecurityHandlerError(int code, String detail, String info, String extraInfo) {
        super(code, detail, info, extraInfo);
    }

    public EElPDFPasswordSecurityHandlerError(String detail) {
        super(detail);
    }

    public EElPDFPasswordSecurityHandlerError(String detail, Throwable cause) {
        super(detail, cause);
    }

    public EElPDFPasswordSecurityHandlerError(Throwable cause) {
        super(cause);
    }

    /**
     * Needs EElPDFSecurityHandlerError's no-argument constructor, which is called implicitly.
     */
    public EElPDFPasswordSecurityHandlerError() {}

    public static void fpc_init_typed_consts_helper() {}
}
