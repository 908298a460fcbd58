/*
 * Defines the exception for signature problems in the PDF component as a direct subclass of
 * EElPDFError. It has no fields or methods of its own. Each constructor forwards its arguments
 * unchanged to the EElPDFError overload of the same signature, so code, details, component and
 * info reach EObnoRixError in the same way as for the other PDF errors, and an EElPDFError handler
 * catches this type too.
 */
package obnorix.PDF;

/**
 Exception class used by the PDF component to report problems associated with signatures.
 *
 */
public class EElPDFSignatureError extends EElPDFError {
    static {
        // Runs after EElPDFError's static block, since a superclass is always initialized first,
        // and calls this class's own static method, not the parent's.
        fpc_init_typed_consts_helper();
    }

    /**
     * Constructors are not inherited in Java, so each parent overload that callers need is
     * redeclared here. Removing one makes every call with that argument list fail to compile.
     */
    public EElPDFSignatureError(int code, String detail) {
        super(code, detail);
    }

    public EElPDFSignatureError(String detail, Object[] params) {
        super(detail, params);
    }

    public EElPDFSignatureError(int code, int details, String detail) {
        super(code, details, detail);
    }

    public EElPDFSignatureError(int code, String detail, String info) {
        super(code, detail, info);
    }

    public EElPDFSignatureError(int code, int details, String detail, String info) {
        super(code, details, detail, info);
    }

    public EElPDFSignatureError(int code, String detail, boolean obsolete) {
        super(code, detail, obsolete);
    }

    public EElPDFSignatureError(int code, int details, String detail, int component) {
        super(code, details, detail, component);
    }

    public EElPDFSignatureError(int code, String detail, int component) {
        super(code, detail, component);
    }

    public EElPDFSignatureError(int code, String detail, String info, int component) {
        super(code, detail, info, component);
    }

    public EElPDFSignatureError(int code, int details, String detail, int component, String info) {
        super(code, details, detail, component, info);
    }

    public EElPDFSignatureError(int code, int details, String detail, int component, int subcomponent) {
        super(code, details, detail, component, subcomponent);
    }

    public EElPDFSignatureError(int code, String detail, int component, int subcomponent) {
        super(code, detail, component, subcomponent);
    }

    public EElPDFSignatureError(int code, String detail, String info, int component, int subcomponent) {
        super(code, detail, info, component, subcomponent);
    }

    /**
     * Declared with Exception, not Throwable. A bare null inner argument is ambiguous with the
     * (code, detail, info) overload.
     */
    public EElPDFSignatureError(int code, String detail, Exception inner) {
        super(code, detail, inner);
    }

    public EElPDFSignatureError(int code, int details, String detail, String info, String extraInfo) {
        super(code, details, detail, info, extraInfo);
    }

    public EElPDFSignatureError(int code, String detail, int arg1, int arg2, int arg3) {
        super(code, detail, arg1, arg2, arg3);
    }

    public EElPDFSignatureError(int code, String detail, int arg1, int arg2, int arg3, int arg4) {
        super(code, detail, arg1, arg2, arg3, arg4);
    }

    public EElPDFSignatureError(int code, String detail, int component, String info) {
        super(code, detail, component, info);
    }

    public EElPDFSignatureError(int code, String detail, String info, String extraInfo) {
        super(code, detail, info, extraInfo);
    }

    public EElPDFSignatureError(String detail) {
        super(detail);
    }

    public EElPDFSignatureError(String detail, Throwable cause) {
        super(detail, cause);
    }

    public EElPDFSignatureError(Throwable cause) {
        super(cause);
    }

    /**
     * Requires EElPDFError's no-argument constructor, which is called implicitly.
     */
    public EElPDFSignatureError() {}

    public static void fpc_init_typed_consts_helper() {}
}
