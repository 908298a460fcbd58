/*
 * Declares a separate PDF component exception type that extends EElPDFError directly and adds no
 * fields or methods. Nothing in its own code changes how it is reported. Each constructor passes
 * its arguments unchanged to the EElPDFError constructor of the same signature. Any handling that
 * sets it apart from other EElPDFError instances can therefore only come from code that checks for
 * this type.
 */
package obnorix.PDF;

/**
 Silent exception class used by the PDF component.
 *
 */
public class EElPDFSilentError extends EElPDFError {
    static {
        // Runs once, after EElPDFError's static initialization, and binds to the static method of
        // this class.
        fpc_init_typed_consts_helper();
    }

    /**
     * Each overload here must match an EElPDFError constructor exactly, because Java does not
     * inherit constructors.
     */
    public EElPDFSilentError(int code, String detail) {
        super(code, detail);
    }

    public EElPDFSilentError(String detail, Object[] params) {
        super(detail, params);
    }

    public EElPDFSilentError(int code, int details, String detail) {
        super(code, details, detail);
    }

    public EElPDFSilentError(int code, String detail, String info) {
        super(code, detail, info);
    }

    public EElPDFSilentError(int code, int details, String detail, String info) {
        super(code, details, detail, info);
    }

    public EElPDFSilentError(int code, String detail, boolean obsolete) {
        super(code, detail, obsolete);
    }

    public EElPDFSilentError(int code, int details, String detail, int component) {
        super(code, details, detail, component);
    }

    public EElPDFSilentError(int code, String detail, int component) {
        super(code, detail, component);
    }

    public EElPDFSilentError(int code, String detail, String info, int component) {
        super(code, detail, info, component);
    }

    public EElPDFSilentError(int code, int details, String detail, int component, String info) {
        super(code, details, detail, component, info);
    }

    public EElPDFSilentError(int code, int details, String detail, int component, int subcomponent) {
        super(code, details, detail, component, subcomponent);
    }

    public EElPDFSilentError(int code, String detail, int component, int subcomponent) {
        super(code, detail, component, subcomponent);
    }

    public EElPDFSilentError(int code, String detail, String info, int component, int subcomponent) {
        super(code, detail, info, component, subcomponent);
    }

    /**
     * Takes only an Exception as the inner cause. Any other Throwable has to go through the
     * (detail, cause) overload, which carries no code.
     */
    public EElPDFSilentError(int code, String detail, Exception inner) {
        super(code, detail, inner);
    }

    public EElPDFSilentError(int code, int details, String detail, String info, String extraInfo) {
        super(code, details, detail, info, extraInfo);
    }

    public EElPDFSilentError(int code, String detail, int arg1, int arg2, int arg3) {
        super(code, detail, arg1, arg2, arg3);
    }

    public EElPDFSilentError(int code, String detail, int arg1, int arg2, int arg3, int arg4) {
        super(code, detail, arg1, arg2, arg3, arg4);
    }

    public EElPDFSilentError(int code, String detail, int component, String info) {
        super(code, detail, component, info);
    }

    public EElPDFSilentError(int code, String detail, String info, String extraInfo) {
        super(code, detail, info, extraInfo);
    }

    public EElPDFSilentError(String detail) {
        super(detail);
    }

    public EElPDFSilentError(String detail, Throwable cause) {
        super(detail, cause);
    }

    public EElPDFSilentError(Throwable cause) {
        super(cause);
    }

    /**
     * Calls EElPDFError's no-argument constructor implicitly, so it depends on that constructor
     * existing.
     */
    public EElPDFSilentError() {}

    public static void fpc_init_typed_consts_helper() {}
}
