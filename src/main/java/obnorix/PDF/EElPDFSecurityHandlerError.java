/*
 * Gathers the security handler failures of the PDF component under one exception type, between
 * EElPDFError and the password and public key handler errors. Each constructor forwards its
 * arguments to the EElPDFError constructor with the identical signature. Both subclasses call
 * these constructors, so this list is the base the whole security handler branch builds on.
 * Catching this type covers the password, public key and PKCS7 variants.
 */
package obnorix.PDF;

/**
 Exception class used by the PDF component to report problems associated with security handlers.
 *
 */
public class EElPDFSecurityHandlerError extends EElPDFError {
    static {
        // Runs once at class initialization, after EElPDFError's static block and before the
        // static blocks of its subclasses.
        fpc_init_typed_consts_helper();
    }

    /**
     * EElPDFPasswordSecurityHandlerError and EElPDFPublicKeySecurityHandlerError call each
     * overload here by exact signature. Changing a parameter's type or order here needs the same
     * change in both.
     */
    public EElPDFSecurityHandlerError(int code, String detail) {
        super(code, detail);
    }

    public EElPDFSecurityHandlerError(String detail, Object[] params) {
        super(detail, params);
    }

    public EElPDFSecurityHandlerError(int code, int details, String detail) {
        super(code, details, detail);
    }

    public EElPDFSecurityHandlerError(int code, String detail, String info) {
        super(code, detail, info);
    }

    public EElPDFSecurityHandlerError(int code, int details, String detail, String info) {
        super(code, details, detail, info);
    }

    /**
     * The boolean third argument separates this from the (code, detail, component) and (code,
     * detail, info) overloads. Passing an int or a String in that position selects one of those
     * instead.
     */
    public EElPDFSecurityHandlerError(int code, String detail, boolean obsolete) {
        super(code, detail, obsolete);
    }

    public EElPDFSecurityHandlerError(int code, int details, String detail, int component) {
        super(code, details, detail, component);
    }

    public EElPDFSecurityHandlerError(int code, String detail, int component) {
        super(code, detail, component);
    }

    public EElPDFSecurityHandlerError(int code, String detail, String info, int component) {
        super(code, detail, info, component);
    }

    public EElPDFSecurityHandlerError(int code, int details, String detail, int component, String info) {
        super(code, details, detail, component, info);
    }

    public EElPDFSecurityHandlerError(int code, int details, String detail, int component, int subcomponent) {
        super(code, details, detail, component, subcomponent);
    }

    public EElPDFSecurityHandlerError(int code, String detail, int component, int subcomponent) {
        super(code, detail, component, subcomponent);
    }

    public EElPDFSecurityHandlerError(int code, String detail, String info, int component, int subcomponent) {
        super(code, detail, info, component, subcomponent);
    }

    /**
     * Only an Exception fits here. A bare null third argument is ambiguous with the (code, detail,
     * info) overload and needs a cast.
     */
    public EElPDFSecurityHandlerError(int code, String detail, Exception inner) {
        super(code, detail, inner);
    }

    public EElPDFSecurityHandlerError(int code, int details, String detail, String info, String extraInfo) {
        super(code, details, detail, info, extraInfo);
    }

    public EElPDFSecurityHandlerError(int code, String detail, int arg1, int arg2, int arg3) {
        super(code, detail, arg1, arg2, arg3);
    }

    public EElPDFSecurityHandlerError(int code, String detail, int arg1, int arg2, int arg3, int arg4) {
        super(code, detail, arg1, arg2, arg3, arg4);
    }

    public EElPDFSecurityHandlerError(int code, String detail, int component, String info) {
        super(code, detail, component, info);
    }

    public EElPDFSecurityHandlerError(int code, String detail, String info, String extraInfo) {
        super(code, detail, info, extraInfo);
    }

    public EElPDFSecurityHandlerError(String detail) {
        super(detail);
    }

    /**
     * This and the (cause) overload are the only ones that accept any Throwable, and neither takes
     * a code.
     */
    public EElPDFSecurityHandlerError(String detail, Throwable cause) {
        super(detail, cause);
    }

    public EElPDFSecurityHandlerError(Throwable cause) {
        super(cause);
    }

    /**
     * Both security handler subclasses reach EElPDFError's no-argument constructor through this
     * one.
     */
    public EElPDFSecurityHandlerError() {}

    public static void fpc_init_typed_consts_helper() {}
}
