/*
 * Sets up the base exception type of the PDF component, below EObnoRixError, from which the parse,
 * signature, silent and security handler errors descend directly or through
 * EElPDFSecurityHandlerError. The class adds no fields or behaviour, so a handler that catches it
 * also catches every subclass.
 */
package obnorix.PDF;

import obnorix.Base.EObnoRixError;

/**
 Exception class for the PDF component.
 *
 */
public class EElPDFError extends EObnoRixError {
    static {
        // Runs once, when the class is first initialized; Java initializes EObnoRixError first, so
        // any static setup of the parent is complete before this call.
        fpc_init_typed_consts_helper();
    }

    /**
     * Every constructor only forwards to EObnoRixError, which decides how code, details,
     * component and info are stored. Each argument list must keep the same order as the parent's.
     */
    public EElPDFError(int code, String detail) {
        super(code, detail);
    }

    public EElPDFError(String detail, Object[] params) {
        super(detail, params);
    }

    public EElPDFError(int code, int details, String detail) {
        super(code, details, detail);
    }

    public EElPDFError(int code, String detail, String info) {
        super(code, detail, info);
    }

    public EElPDFError(int code, int details, String detail, String info) {
        super(code, details, detail, info);
    }

    public EElPDFError(int code, String detail, boolean obsolete) {
        super(code, detail, obsolete);
    }

    public EElPDFError(int code, int details, String detail, int component) {
        super(code, details, detail, component);
    }

    public EElPDFError(int code, String detail, int component) {
        super(code, detail, component);
    }

    public EElPDFError(int code, String detail, String info, int component) {
        super(code, detail, info, component);
    }

    public EElPDFError(int code, int details, String detail, int component, String info) {
        super(code, details, detail, component, info);
    }

    public EElPDFError(int code, int details, String detail, int component, int subcomponent) {
        super(code, details, detail, component, subcomponent);
    }

    public EElPDFError(int code, String detail, int component, int subcomponent) {
        super(code, detail, component, subcomponent);
    }

    public EElPDFError(int code, String detail, String info, int component, int subcomponent) {
        super(code, detail, info, component, subcomponent);
    }

    /**
     * Takes the inner cause as Exception. A bare null third argument matches both this and the
     * (code, detail, info) overload, so it will not compile without a cast that picks one.
     */
    public EElPDFError(int code, String detail, Exception inner) {
        super(code, detail, inner);
    }

    public EElPDFError(int code, int details, String detail, String info, String extraInfo) {
        super(code, details, detail, info, extraInfo);
    }

    public EElPDFError(int code, String detail, int arg1, int arg2, int arg3) {
        super(code, detail, arg1, arg2, arg3);
    }

    public EElPDFError(int code, String detail, int arg1, int arg2, int arg3, int arg4) {
        super(code, detail, arg1, arg2, arg3, arg4);
    }

    /**
     * Same types as the (code, detail, info, component) overload, in swapped order; the position
     * of the String and int decides which parent constructor runs.
     */
    public EElPDFError(int code, String detail, int component, String info) {
        super(code, detail, component, info);
    }

    public EElPDFError(int code, String detail, String info, String extraInfo) {
        super(code, detail, info, extraInfo);
    }

    public EElPDFError(String detail) {
        super(detail);
    }

    /**
     * A bare null second argument matches both this and the (detail, params) overload, so it needs
     * a cast to Throwable or Object[].
     */
    public EElPDFError(String detail, Throwable cause) {
        super(detail, cause);
    }

    public EElPDFError(Throwable cause) {
        super(cause);
    }

    /**
     * Relies on EObnoRixError having a no-argument constructor. Every subclass's
     * no-argument constructor depends on this one in turn.
     */
    public EElPDFError() {}

    /**
     * Static, so each subclass's method of the same name hides this one rather than overriding it,
     * and the unqualified call in each class's static block binds to that class's own version.
     */
    public static void fpc_init_typed_consts_helper() {}

}
