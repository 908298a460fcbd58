/*
 * Exception type for the SAML identity provider package, built on EElSAMLError. Each constructor
 * passes its arguments unchanged to the matching superclass constructor and adds no state or
 * logic. The overloads differ only in which mix of numeric code, category, message, internal or
 * external error details, temporary flag or cause they accept. Loading the class runs the static
 * block, which calls the helper at the bottom of the file.
 */
package obnorix.SAML.IDP;

import obnorix.SAML.EElSAMLError;

public class EElSAMLIDPError extends EElSAMLError {

    static {
        // Runs once, when the class is loaded; the helper it calls has an empty body, so loading
        // has no other effect.
        fpc_init_typed_consts_helper();
    }


    /**
     * The overloads from here to the one taking only a code and a message all lead with an int
     * code, and the first six add an int category after it.
     */
    public EElSAMLIDPError(int code, int category, String message, int internalErrorCode, int internalErrorData) { super(code, category, message, internalErrorCode, internalErrorData); }
    public EElSAMLIDPError(int code, int category, String message, int internalErrorCode, String internalErrorData) { super(code, category, message, internalErrorCode, internalErrorData); }
    public EElSAMLIDPError(int code, int category, String message, int internalErrorCode) { super(code, category, message, internalErrorCode); }
    public EElSAMLIDPError(int code, int category, String message, String externalErrorCode, String externalErrorAux) { super(code, category, message, externalErrorCode, externalErrorAux); }
    public EElSAMLIDPError(int code, int category, String message, String externalErrorCode) { super(code, category, message, externalErrorCode); }
    public EElSAMLIDPError(int code, int category, String message)
        { super(code, category, message); }
    /**
     * The boolean is forwarded as the superclass's temporary flag; this class stores nothing of
     * its own.
     */
    public EElSAMLIDPError(int code, String message, boolean temporary) { super(code, message, temporary); }
    /**
     * Only this overload accepts an Exception as the cause; the one taking a message and a
     * Throwable further down takes any Throwable.
     */
    public EElSAMLIDPError(int code, String message, Exception innerException) { super(code, message, innerException); }
    public EElSAMLIDPError(int code, String message, int internalErrorCode, int internalErrorData, int internalErrorInfo0, int internalErrorInfo1) { super(code, message, internalErrorCode, internalErrorData, internalErrorInfo0, internalErrorInfo1); }
    public EElSAMLIDPError(int code, String message, int internalErrorCode, int internalErrorData, int internalErrorInfo0) { super(code, message, internalErrorCode, internalErrorData, internalErrorInfo0); }
    public EElSAMLIDPError(int code, String message, int internalErrorCode, int internalErrorData) { super(code, message, internalErrorCode, internalErrorData); }
    public EElSAMLIDPError(int code, String message, int internalErrorCode, String internalErrorData) { super(code, message, internalErrorCode, internalErrorData); }
    public EElSAMLIDPError(int code, String message, int internalErrorCode) { super(code, message, internalErrorCode); }
    public EElSAMLIDPError(int code, String message, String externalErrorCode, int externalErrorAux, int externalErrorDetails) { super(code, message, externalErrorCode, externalErrorAux, externalErrorDetails); }
    public EElSAMLIDPError(int code, String message, String externalErrorCode, int externalErrorAux) { super(code, message, externalErrorCode, externalErrorAux); }
    public EElSAMLIDPError(int code, String message, String externalErrorCode, String externalErrorAux) { super(code, message, externalErrorCode, externalErrorAux); }
    public EElSAMLIDPError(int code, String message, String externalErrorCode) { super(code, message, externalErrorCode); }
    public EElSAMLIDPError(int code, String message) { super(code, message); }

    /**
     * These overloads take no numeric code; the message and the params array, cause or both are
     * handed straight to the superclass.
     */
    public EElSAMLIDPError(String message, Object[] params) { super(message, params); }
    public EElSAMLIDPError(String message, Throwable throwable) { super(message, throwable); }
    public EElSAMLIDPError(String message) { super(message); }
    public EElSAMLIDPError(Throwable throwable) { super(throwable); }
    public EElSAMLIDPError() { super(); }

    /**
     * Kept public and static so the static block can call it; its body is empty.
     */
    public static void fpc_init_typed_consts_helper() {
    }
}
