/*
 * Defines the SSH forwarding error type, which extends EObnoRixError directly and not
 * EElSSHBaseClientError or EElSocketClientError, so handlers written for those client error types
 * do not catch it. Every constructor forwards its arguments unchanged to the EObnoRixError
 * constructor with the same parameter list, and nothing else is added. The static initializer
 * calls fpc_init_typed_consts_helper once, when the class is initialized.
 */
package obnorix.SSH.Client;

import obnorix.Base.EObnoRixError;

public class EElSSHForwardingError extends EObnoRixError {
    static {
        fpc_init_typed_consts_helper();
    }
    
    public EElSSHForwardingError(String message) {
        super(message);
    }

    public EElSSHForwardingError(int major, String message) {
        super(major, message);
    }

    /**
     * The message sits after both codes here but between them in (int, String, int); because
     * overloads are chosen by argument types, swapped int arguments select the other constructor
     * without any compile error.
     */
    public EElSSHForwardingError(int major, int minor, String message) {
        super(major, minor, message);
    }

    public EElSSHForwardingError(int major, String message, int minor) {
        super(major, message, minor);
    }

    public EElSSHForwardingError(int major, String message, String vMethodName) {
        super(major, message, vMethodName);
    }

    public EElSSHForwardingError(int major, String message, boolean flag) {
        super(major, message, flag);
    }

    public EElSSHForwardingError(Throwable cause) {
        super(cause);
    }

    /**
     * Passing a null literal as the second argument is ambiguous between this overload and
     * (String, Object[]), since Throwable and Object[] are unrelated types, and the call does not
     * compile.
     */
    public EElSSHForwardingError(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * A null third argument after an int and a String is ambiguous in the same way between this
     * Exception overload and the String one; a cast on the null selects the intended constructor.
     */
    public EElSSHForwardingError(int major, String message, Exception vRethrownException) {
        super(major, message, vRethrownException);
    }

    public EElSSHForwardingError(String message, Object[] args) {
        super(message, args);
    }

    public EElSSHForwardingError(int major, String message, int minor, String vMethodName) {
        super(major, message, minor, vMethodName);
    }

    public EElSSHForwardingError(int major, int minor, String message, int vLevel) {
        super(major, minor, message, vLevel);
    }

    public EElSSHForwardingError(int major, int minor, String message, String vPropertyName) {
        super(major, minor, message, vPropertyName);
    }

    public EElSSHForwardingError(int major, int minor, String message, String vPropertyName, String vMethodName) {
        super(major, minor, message, vPropertyName, vMethodName);
    }
    
    public EElSSHForwardingError(int major, int minor, String message, int vLevel, int vCode) {
        super(major, minor, message, vLevel, vCode);
    }
    
    public EElSSHForwardingError(int major, int minor, String message, int vLevel, String vPropertyName) {
        super(major, minor, message, vLevel, vPropertyName);
    }
    
    public EElSSHForwardingError(int major, String message, int minor, int vMajor) {
        super(major, message, minor, vMajor);
    }
    
    public EElSSHForwardingError(int major, String message, String vPropertyName, int vCode) {
        super(major, message, vPropertyName, vCode);
    }
    
    public EElSSHForwardingError(int major, String message, String vPropertyName, String vMethodName) {
        super(major, message, vPropertyName, vMethodName);
    }
    
    public EElSSHForwardingError(int major, String message, int minor, int vMajor, int vMinor) {
        super(major, message, minor, vMajor, vMinor);
    }
    
    public EElSSHForwardingError(int major, String message, String vPropertyName, int vCode, int vSubCode) {
        super(major, message, vPropertyName, vCode, vSubCode);
    }
    
    public EElSSHForwardingError(int major, String message, int minor, int vMajor, int vMinor, int vSuperMinor) {
        super(major, message, minor, vMajor, vMinor, vSuperMinor);
    }


    
    public EElSSHForwardingError() {
        super();
    }

    public static void fpc_init_typed_consts_helper() {
    }
}
