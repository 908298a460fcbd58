/*
 * Defines the PKCS7-mode exception of the public key security handler, the one class in this group
 * that keeps extra state. Its main constructor takes a detail text, a details number and a raw
 * info string. It runs the info through buildErrorDetail, passes the result with a fixed code to
 * EElPDFPublicKeySecurityHandlerError, and then stores the raw info in FErrorInfo for
 * getErrorInfo. The other constructors mirror the parent's and never assign FErrorInfo.
 */
package obnorix.PDF;

import app.crypto.support.ArrayHelper;

/**
 Exception class used by the PDF component to report problems associated with the public key security handler, PKCS7 mode.
 *
 */
public class EElPDFPublicKeySecurityHandlerPKCS7Error extends EElPDFPublicKeySecurityHandlerError {
    /**
     * Holds the info as given to the constructor, before buildErrorDetail alters it. Only the
     * (detail, details, info) constructor assigns it, so an instance built through any other
     * constructor returns null from getErrorInfo.
     */
    protected String FErrorInfo;

    static {
        fpc_init_typed_consts_helper();
    }

    /**
     * Unlike every other constructor, this one takes detail first and has no code parameter. Its
     * super call matches the (code, details, detail, component, info) overload, so the code is
     * always 721200 and the details value fills both the details and component slots.
     */
    public EElPDFPublicKeySecurityHandlerPKCS7Error(String detail, int details, String info) {
        super(721200, details, detail, details, buildErrorDetail(info));
        // Assigned only after super, because Java requires the super call to come first. The
        // static buildErrorDetail can run inside that call because it uses no instance state.
        FErrorInfo = info;
    }

    // Prefixes a non-empty error info with ": "; null or empty info is passed through unchanged.
    private static String buildErrorDetail(String ei) {
        String v;
        // Null is checked first, so the short-circuiting || never calls length() on null. Because
        // length() is never negative, <= 0 means exactly the empty string. Example: null or ""
        // comes back as the same reference.
        if ((ei == null) || (ei.length() <= 0) ) {
            v = ei;
        }
        else {
            // Works in a one-element array seeded with ei after ArrayHelper.fill runs, so fill
            // cannot overwrite the seed. The return value is whatever ArrayHelper.prependTo leaves
            // in that slot, which is ei itself if prependTo does not write to it.
            String[] vls = new String[1];
            ArrayHelper.fill(vls, 0);
            vls[0] = ei;
            ArrayHelper.prependTo(": ", ei, vls);
            v = vls[0];
        }
        return v;
    }

    /**
     * Returns the raw info, not the value buildErrorDetail gave the parent. Example: for info
     * null, both the parent argument and this result are null.
     */
    public String getErrorInfo() {
        return FErrorInfo;
    }

    public EElPDFPublicKeySecurityHandlerPKCS7Error(int code, String detail) {
        super(code, detail);
    }

    public EElPDFPublicKeySecurityHandlerPKCS7Error(String detail, Object[] params) {
        super(detail, params);
    }

    public EElPDFPublicKeySecurityHandlerPKCS7Error(int code, int details, String detail) {
        super(code, details, detail);
    }

    /**
     * Unlike the (detail, details, info) constructor, this passes info to the parent without
     * buildErrorDetail and leaves FErrorInfo unset.
     */
    public EElPDFPublicKeySecurityHandlerPKCS7Error(int code, String detail, String info) {
        super(code, detail, info);
    }

    public EElPDFPublicKeySecurityHandlerPKCS7Error(int code, int details, String detail, String info) {
        super(code, details, detail, info);
    }

    public EElPDFPublicKeySecurityHandlerPKCS7Error(int code, String detail, boolean obsolete) {
        super(code, detail, obsolete);
    }

    public EElPDFPublicKeySecurityHandlerPKCS7Error(int code, int details, String detail, int component) {
        super(code, details, detail, component);
    }

    public EElPDFPublicKeySecurityHandlerPKCS7Error(int code, String detail, int component) {
        super(code, detail, component);
    }

    public EElPDFPublicKeySecurityHandlerPKCS7Error(int code, String detail, String info, int component) {
        super(code, detail, info, component);
    }

    public EElPDFPublicKeySecurityHandlerPKCS7Error(int code, int details, String detail, int component, String info) {
        super(code, details, detail, component, info);
    }

    public EElPDFPublicKeySecurityHandlerPKCS7Error(int code, int details, String detail, int component, int subcomponent) {
        super(code, details, detail, component, subcomponent);
    }

    public EElPDFPublicKeySecurityHandlerPKCS7Error(int code, String detail, int component, int subcomponent) {
        super(code, detail, component, subcomponent);
    }

    public EElPDFPublicKeySecurityHandlerPKCS7Error(int code, String detail, String info, int component, int subcomponent) {
        super(code, detail, info, component, subcomponent);
    }

    public EElPDFPublicKeySecurityHandlerPKCS7Error(int code, String detail, Exception inner) {
        super(code, detail, inner);
    }

    public EElPDFPublicKeySecurityHandlerPKCS7Error(int code, int details, String detail, String info, String extraInfo) {
        super(code, details, detail, info, extraInfo);
    }

    public EElPDFPublicKeySecurityHandlerPKCS7Error(int code, String detail, int arg1, int arg2, int arg3) {
        super(code, detail, arg1, arg2, arg3);
    }

    public EElPDFPublicKeySecurityHandlerPKCS7Error(int code, String detail, int arg1, int arg2, int arg3, int arg4) {
        super(code, detail, arg1, arg2, arg3, arg4);
    }

    public EElPDFPublicKeySecurityHandlerPKCS7Error(int code, String detail, int component, String info) {
        super(code, detail, component, info);
    }

    public EElPDFPublicKeySecurityHandlerPKCS7Error(int code, String detail, String info, String extraInfo) {
        super(code, detail, info, extraInfo);
    }

    public EElPDFPublicKeySecurityHandlerPKCS7Error(String detail) {
        super(detail);
    }

    public EElPDFPublicKeySecurityHandlerPKCS7Error(String detail, Throwable cause) {
        super(detail, cause);
    }

    public EElPDFPublicKeySecurityHandlerPKCS7Error(Throwable cause) {
        super(cause);
    }

    /**
     * Needs EElPDFPublicKeySecurityHandlerError's no-argument constructor, which is called
     * implicitly.
     */
    public EElPDFPublicKeySecurityHandlerPKCS7Error() {}

    public static void fpc_init_typed_consts_helper() {}
}
