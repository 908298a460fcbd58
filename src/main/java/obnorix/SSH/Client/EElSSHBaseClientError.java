/*
 * Defines an SSH client error type under EElSocketClientError, so a handler that catches
 * EElSocketClientError also catches this type and its subclass EElSimpleSSHClientError. Each
 * constructor passes its arguments unchanged, in the same order, to the superclass constructor
 * with the matching signature, and the class adds no state or behaviour of its own. The static
 * initializer calls fpc_init_typed_consts_helper once, when the class is first initialized.
 */
package obnorix.SSH.Client;

import obnorix.SSL.Client.EElSocketClientError;

public class EElSSHBaseClientError extends EElSocketClientError {
    static {
        fpc_init_typed_consts_helper();
    }
    
    public EElSSHBaseClientError(String message) {
        super(message);
    }

    public EElSSHBaseClientError(int major, String message) {
        super(major, message);
    }

    /**
     * Overloads are picked by the static types of the arguments: (int, int, String) puts the
     * message after both codes and (int, String, int) puts it between them, so swapping the order
     * of int arguments picks another constructor and still compiles.
     */
    public EElSSHBaseClientError(int major, int minor, String message) {
        super(major, minor, message);
    }

    public EElSSHBaseClientError(int major, String message, int minor) {
        super(major, message, minor);
    }

    public EElSSHBaseClientError(int major, String message, String vMethodName) {
        super(major, message, vMethodName);
    }

    public EElSSHBaseClientError(int major, String message, boolean flag) {
        super(major, message, flag);
    }

    public EElSSHBaseClientError(Throwable cause) {
        super(cause);
    }

    /**
     * A null literal as the second argument does not compile here, because both this overload and
     * the (String, Object[]) one apply and neither Throwable nor Object[] is more specific than
     * the other.
     */
    public EElSSHBaseClientError(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * The same holds for a null third argument after an int and a String: the Exception and String
     * overloads both apply, so the null must be cast to choose one.
     */
    public EElSSHBaseClientError(int major, String message, Exception vRethrownException) {
        super(major, message, vRethrownException);
    }

    public EElSSHBaseClientError(String message, Object[] args) {
        super(message, args);
    }

    public EElSSHBaseClientError(int major, String message, int minor, String vMethodName) {
        super(major, message, minor, vMethodName);
    }

    public EElSSHBaseClientError(int major, int minor, String message, int vLevel) {
        super(major, minor, message, vLevel);
    }

    public EElSSHBaseClientError(int major, int minor, String message, String vPropertyName) {
        super(major, minor, message, vPropertyName);
    }

    public EElSSHBaseClientError(int major, int minor, String message, String vPropertyName, String vMethodName) {
        super(major, minor, message, vPropertyName, vMethodName);
    }
    
    public EElSSHBaseClientError(int major, int minor, String message, int vLevel, int vCode) {
        super(major, minor, message, vLevel, vCode);
    }
    
    public EElSSHBaseClientError(int major, int minor, String message, int vLevel, String vPropertyName) {
        super(major, minor, message, vLevel, vPropertyName);
    }
    
    public EElSSHBaseClientError(int major, String message, int minor, int vMajor) {
        super(major, message, minor, vMajor);
    }
    
    public EElSSHBaseClientError(int major, String message, String vPropertyName, int vCode) {
        super(major, message, vPropertyName, vCode);
    }
    
    public EElSSHBaseClientError(int major, String message, String vPropertyName, String vMethodName) {
        super(major, message, vPropertyName, vMethodName);
    }
    
    public EElSSHBaseClientError(int major, String message, int minor, int vMajor, int vMinor) {
        super(major, message, minor, vMajor, vMinor);
    }
    
    public EElSSHBaseClientError(int major, String message, String vPropertyName, int vCode, int vSubCode) {
        super(major, message, vPropertyName, vCode, vSubCode);
    }
    
    public EElSSHBaseClientError(int major, String message, int minor, int vMajor, int vMinor, int vSuperMinor) {
        super(major, message, minor, vMajor, vMinor, vSuperMinor);
    }

    
    public EElSSHBaseClientError() {
        super();
    }

    public static void fpc_init_typed_consts_helper() {
    }
}
