/*
 * Defines the exception for failures in public key security handlers, placed between
 * EElPDFSecurityHandlerError and the PKCS7-mode subclass. Its constructors forward each argument
 * list unchanged to the EElPDFSecurityHandlerError constructor with the same signature.
 * EElPDFPublicKeySecurityHandlerPKCS7Error calls these constructors in turn, so the overloads
 * declared here are the only ones that subclass can reach.
 */
package obnorix.PDF;

/**
 Exception class used by the PDF component to report problems associated with public key security handlers.
 *
 */
public class EElPDFPublicKeySecurityHandlerError extends EElPDFSecurityHandlerError {
    static {
        // Runs after the static blocks of EElPDFError and EElPDFSecurityHandlerError and before
        // the PKCS7 subclass's block, following Java's superclass-first initialization order.
        fpc_init_typed_consts_helper();
    }

    /**
     * The PKCS7 subclass resolves its super calls against this list. Removing an overload, or
     * changing its parameter order or types, breaks that subclass as well.
     */
    public EElPDFPublicKeySecurityHandlerError(int code, String detail) {
        super(code, detail);
    }

    public EElPDFPublicKeySecurityHandlerError(String detail, Object[] params) {
        super(detail, params);
    }

    public EElPDFPublicKeySecurityHandlerError(int code, int details, String detail) {
        super(code, details, detail);
    }

    public EElPDFPublicKeySecurityHandlerError(int code, String detail, String info) {
        super(code, detail, info);
    }

    public EElPDFPublicKeySecurityHandlerError(int code, int details, String detail, String info) {
        super(code, details, detail, info);
    }

    public EElPDFPublicKeySecurityHandlerError(int code, String detail, boolean obsolete) {
        super(code, detail, obsolete);
    }

    public EElPDFPublicKeySecurityHandlerError(int code, int details, String detail, int component) {
        super(code, details, detail, component);
    }

    public EElPDFPublicKeySecurityHandlerError(int code, String detail, int component) {
        super(code, detail, component);
    }

    public EElPDFPublicKeySecurityHandlerError(int code, String detail, String info, int component) {
        super(code, detail, info, component);
    }

    /**
     * Called by the PKCS7 subclass's (detail, details, info) constructor, with a fixed code, the
     * details value in both int slots, and the info string built by buildErrorDetail.
     */
    public EElPDFPublicKeySecurityHandlerError(int code, int details, String detail, int component, String info) {
        super(code, details, detail, component, info);
    }

    public EElPDFPublicKeySecurityHandlerError(int code, int details, String detail, int component, int subcomponent) {
        super(code, details, detail, component, subcomponent);
    }

    public EElPDFPublicKeySecurityHandlerError(int code, String detail, int component, int subcomponent) {
        super(code, detail, component, subcomponent);
    }

    public EElPDFPublicKeySecurityHandlerError(int code, String detail, String info, int component, int subcomponent) {
        super(code, detail, info, component, subcomponent);
    }

    public EElPDFPublicKeySecurityHandlerError(int code, String detail, Exception inner) {
        super(code, detail, inner);
    }

    /**
     * Shares its first three parameter types with the overload above. A String rather than an int
     * in the fourth position selects this one, with its two String fields.
     */
    public EElPDFPublicKeySecurityHandlerError(int code, int details, String detail, String info, String extraInfo) {
        super(code, details, detail, info, extraInfo);
    }

    public EElPDFPublicKeySecurityHandlerError(int code, String detail, int arg1, int arg2, int arg3) {
        super(code, detail, arg1, arg2, arg3);
    }

    public EElPDFPublicKeySecurityHandlerError(int code, String detail, int arg1, int arg2, int arg3, int arg4) {
        super(code, detail, arg1, arg2, arg3, arg4);
    }

    public EElPDFPublicKeySecurityHandlerError(int code, String detail, int component, String info) {
        super(code, detail, component, info);
    }

    public EElPDFPublicKeySecurityHandlerError(int code, String detail, String info, String extraInfo) {
        super(code, detail, info, extraInfo);
    }

    public EElPDFPublicKeySecurityHandlerError(String detail) {
        super(detail);
    }

    public EElPDFPublicKeySecurityHandlerError(String detail, Throwable cause) {
        super(detail, cause);
    }

    public EElPDFPublicKeySecurityHandlerError(Throwable cause) {
        super(cause);
    }

    /**
     * The PKCS7 subclass's no-argument constructor calls this one implicitly, so both need
     * EElPDFSecurityHandlerError's no-argument constructor.
     */
    public EElPDFPublicKeySecurityHandlerError() {}

    public static void fpc_init_typed_consts_helper() {}
}
