/*
 * Defines an EObnoRixError subtype that a handler can catch on its own, apart from sibling
 * subtypes such as EElMIMEError. Its constructor overloads mirror argument shapes that
 * EObnoRixError accepts. Java picks among them by the static types and order of the arguments at
 * each call site. A static initializer invokes fpc_init_typed_consts_helper once, when the class
 * is first initialized.
 */
package obnorix.MIME;

import obnorix.Base.EObnoRixError;

/**
 * Every constructor only passes its arguments on to EObnoRixError; this class adds no state
 * and no checks of its own.
 */
public class EElDomainKeysError
        extends EObnoRixError {

    public EElDomainKeysError(int nCode, int nSubCode, String sMessage) {
        super(nCode, nSubCode, sMessage);
    }

    public EElDomainKeysError(int nCode, String sMessage) {
        super(nCode, sMessage);
    }

    public EElDomainKeysError(int nCode, String sMessage, boolean bDummy) {
        super(nCode, sMessage, bDummy);
    }

    /**
     * Takes no arguments: Java inserts an implicit call to the no-argument EObnoRixError
     * constructor, so no code, message or cause is passed on.
     */
    public EElDomainKeysError() {

    }

    /**
     * new EElDomainKeysError("x", null) does not compile, because null fits both this Throwable
     * parameter and the Object[] of the (String, Object[]) overload; cast the null to choose one.
     */
    public EElDomainKeysError(String message, Throwable cause) {
        super(message, cause);

    }

    public EElDomainKeysError(String code) {
        super(code);

    }

    public EElDomainKeysError(Throwable cause) {
        super(cause);

    }

    public EElDomainKeysError(int nCode, int nSubCode, String sMessage, int arg1) {
        super(nCode, nSubCode, sMessage, arg1);
    }

    public EElDomainKeysError(int nCode, int nSubCode, String sMessage, int arg1, int arg2) {
        super(nCode, nSubCode, sMessage, arg1, arg2);
    }

    public EElDomainKeysError(int nCode, int nSubCode, String sMessage, String arg1, String arg2) {
        super(nCode, nSubCode, sMessage, arg1, arg2);
    }

    public EElDomainKeysError(int nCode, int nSubCode, String sMessage, int arg1, String arg2) {
        super(nCode, nSubCode, sMessage, arg1, arg2);
    }

    public EElDomainKeysError(int nCode, int nSubCode, String sMessage, String arg1) {
        super(nCode, nSubCode, sMessage, arg1);
    }

    /**
     * Overloads differ only in parameter types and order: (5, "m", 7) resolves here, (5, "m", "a")
     * goes to the (int, String, String) form, and (5, "m", 7, "a") goes to (int, String, int,
     * String).
     */
    public EElDomainKeysError(int nCode, String sMessage, int arg1) {
        super(nCode, sMessage, arg1);
    }

    public EElDomainKeysError(int nCode, String sMessage, int arg1, int arg2) {
        super(nCode, sMessage, arg1, arg2);
    }

    public EElDomainKeysError(int nCode, String sMessage, String arg1, int arg2) {
        super(nCode, sMessage, arg1, arg2);
    }

    public EElDomainKeysError(int nCode, String sMessage, String arg1, int arg2, int arg3) {
        super(nCode, sMessage, arg1, arg2, arg3);
    }

    public EElDomainKeysError(int nCode, String sMessage, String arg1, String arg2) {
        super(nCode, sMessage, arg1, arg2);
    }

    public EElDomainKeysError(int nCode, String sMessage, int arg1, int arg2, int arg3) {
        super(nCode, sMessage, arg1, arg2, arg3);
    }

    public EElDomainKeysError(int nCode, String sMessage, int arg1, String arg2) {
        super(nCode, sMessage, arg1, arg2);
    }

    public EElDomainKeysError(int nCode, String sMessage, String arg1) {
        super(nCode, sMessage, arg1);
    }

    public EElDomainKeysError(int nCode, String sMessage, int arg1, int arg2, int arg3, int arg4) {
        super(nCode, sMessage, arg1, arg2, arg3, arg4);
    }

    /**
     * A literal null as the third argument fits both this Exception parameter and the String of
     * the (int, String, String) overload, so such a call is ambiguous unless the null is cast.
     */
    public EElDomainKeysError(int nCode, String sMessage, Exception projectDoesNotSupport1009) {
        super(nCode, sMessage, projectDoesNotSupport1009);
    }

    public EElDomainKeysError(String resources, Object[] args) {
        super(resources, args);
    }

    static {
        // Runs once, when the class is initialized and before any instance exists; since
        // fpc_init_typed_consts_helper has no statements, it leaves no state behind.
        fpc_init_typed_consts_helper();

    }

    public static void fpc_init_typed_consts_helper() {

    }
}
