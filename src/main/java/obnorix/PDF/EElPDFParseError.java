/*
 * Defines the parse-failure exception of the PDF component as a direct subclass of EElPDFError. It
 * keeps the parent's full set of constructors, and each one hands its arguments unchanged to the
 * EElPDFError overload of the same signature. The code, details, component and info values
 * therefore follow the same path as for any other EElPDFError, and a handler for EElPDFError also
 * catches this type.
 */
package obnorix.PDF;

/**
 Exception class used by the PDF component to report parsing issues.
 *
 */
public class EElPDFParseError extends EElPDFError {
    static {
        // Runs during class initialization, after EElPDFError's own static block, because Java
        // always initializes a superclass before its subclass.
        fpc_init_typed_consts_helper();
    }

    /**
     * Java does not inherit constructors, so every overload that callers use has to be redeclared
     * here. Dropping one turns each call with that argument list into a compile error.
     */
    public EElPDFParseError(int code, String detail) {
        super(code, detail);
    }

    public EElPDFParseError(String detail, Object[] params) {
        super(detail, params);
    }

    public EElPDFParseError(int code, int details, String detail) {
        super(code, details, detail);
    }

    public EElPDFParseError(int code, String detail, String info) {
        super(code, detail, info);
    }

    public EElPDFParseError(int code, int details, String detail, String info) {
        super(code, details, detail, info);
    }

    public EElPDFParseError(int code, String detail, boolean obsolete) {
        super(code, detail, obsolete);
    }

    public EElPDFParseError(int code, int details, String detail, int component) {
        super(code, details, detail, component);
    }

    /**
     * Differs from the (code, detail, arg1, arg2, arg3) overload only in how many trailing ints it
     * takes. The count of ints at the call site decides which parent constructor receives them.
     */
    public EElPDFParseError(int code, String detail, int component) {
        super(code, detail, component);
    }

    public EElPDFParseError(int code, String detail, String info, int component) {
        super(code, detail, info, component);
    }

    public EElPDFParseError(int code, int details, String detail, int component, String info) {
        super(code, details, detail, component, info);
    }

    public EElPDFParseError(int code, int details, String detail, int component, int subcomponent) {
        super(code, details, detail, component, subcomponent);
    }

    public EElPDFParseError(int code, String detail, int component, int subcomponent) {
        super(code, detail, component, subcomponent);
    }

    public EElPDFParseError(int code, String detail, String info, int component, int subcomponent) {
        super(code, detail, info, component, subcomponent);
    }

    public EElPDFParseError(int code, String detail, Exception inner) {
        super(code, detail, inner);
    }

    public EElPDFParseError(int code, int details, String detail, String info, String extraInfo) {
        super(code, details, detail, info, extraInfo);
    }

    public EElPDFParseError(int code, String detail, int arg1, int arg2, int arg3) {
        super(code, detail, arg1, arg2, arg3);
    }

    public EElPDFParseError(int code, String detail, int arg1, int arg2, int arg3, int arg4) {
        super(code, detail, arg1, arg2, arg3, arg4);
    }

    public EElPDFParseError(int code, String detail, int component, String info) {
        super(code, detail, component, info);
    }

    public EElPDFParseError(int code, String detail, String info, String extraInfo) {
        super(code, detail, info, extraInfo);
    }

    public EElPDFParseError(String detail) {
        super(detail);
    }

    public EElPDFParseError(String detail, Throwable cause) {
        super(detail, cause);
    }

    public EElPDFParseError(Throwable cause) {
        super(cause);
    }

    /**
     * Compiles only because EElPDFError declares a no-argument constructor, which this one calls
     * implicitly.
     */
    public EElPDFParseError() {}

    public static void fpc_init_typed_consts_helper() {}
}
