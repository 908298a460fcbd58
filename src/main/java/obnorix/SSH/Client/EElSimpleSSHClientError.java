/*
 * Defines the simple SSH client error type as a subclass of EElSSHBaseClientError, so handlers for
 * EElSSHBaseClientError or EElSocketClientError catch it too. Each constructor hands its arguments
 * unchanged to the EElSSHBaseClientError constructor with the same signature, which passes them on
 * again to EElSocketClientError. It keeps no fields of its own, and its static initializer calls
 * fpc_init_typed_consts_helper once, when the class is initialized.
 */
package obnorix.SSH.Client;

public class EElSimpleSSHClientError extends EElSSHBaseClientError {
    static {
        fpc_init_typed_consts_helper();
    }
    
    public EElSimpleSSHClientError(String message) {
        super(message);
    }

    public EElSimpleSSHClientError(int major, String message) {
        super(major, message);
    }

    /**
     * Argument order selects the overload: here the message follows both codes, while (int,
     * String, int) places it between them, and mixing the two up compiles silently.
     */
    public EElSimpleSSHClientError(int major, int minor, String message) {
        super(major, minor, message);
    }

    public EElSimpleSSHClientError(int major, String message, int minor) {
        super(major, message, minor);
    }

    public EElSimpleSSHClientError(int major, String message, String vMethodName) {
        super(major, message, vMethodName);
    }

    public EElSimpleSSHClientError(int major, String message, boolean flag) {
        super(major, message, flag);
    }

    public EElSimpleSSHClientError(Throwable cause) {
        super(cause);
    }

    /**
     * A null literal second argument fails to compile, because this overload and (String,
     * Object[]) both match and neither parameter type is more specific.
     */
    public EElSimpleSSHClientError(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * With an int, a String and a null, this overload and the (int, String, String) one are
     * equally applicable, so the null needs a cast to Exception or String.
     */
    public EElSimpleSSHClientError(int major, String message, Exception vRethrownException) {
        super(major, message, vRethrownException);
    }

    public EElSimpleSSHClientError(String message, Object[] args) {
        super(message, args);
    }

    public EElSimpleSSHClientError(int major, String message, int minor, String vMethodName) {
        super(major, message, minor, vMethodName);
    }

    public EElSimpleSSHClientError(int major, int minor, String message, int vLevel) {
        super(major, minor, message, vLevel);
    }

    public EElSimpleSSHClientError(int major, int minor, String message, String vPropertyName) {
        super(major, minor, message, vPropertyName);
    }

    public EElSimpleSSHClientError(int major, int minor, String message, String vPropertyName, String vMethodName) {
        super(major, minor, message, vPropertyName, vMethodName);
    }
    
    public EElSimpleSSHClientError(int major, int minor, String message, int vLevel, int vCode) {
        super(major, minor, message, vLevel, vCode);
    }
    
    public EElSimpleSSHClientError(int major, int minor, String message, int vLevel, String vPropertyName) {
        super(major, minor, message, vLevel, vPropertyName);
    }
    
    public EElSimpleSSHClientError(int major, String message, int minor, int vMajor) {
        super(major, message, minor, vMajor);
    }
    
    public EElSimpleSSHClientError(int major, String message, String vPropertyName, int vCode) {
        super(major, message, vPropertyName, vCode);
    }
    
    public EElSimpleSSHClientError(int major, String message, String vPropertyName, String vMethodName) {
        super(major, message, vPropertyName, vMethodName);
    }
    
    public EElSimpleSSHClientError(int major, String message, int minor, int vMajor, int vMinor) {
        super(major, message, minor, vMajor, vMinor);
    }
    
    public EElSimpleSSHClientError(int major, String message, String vPropertyName, int vCode, int vSubCode) {
        super(major, message, vPropertyName, vCode, vSubCode);
    }
    
    public EElSimpleSSHClientError(int major, String message, int minor, int vMajor, int vMinor, int vSuperMinor) {
        super(major, message, minor, vMajor, vMinor, vSuperMinor);
    }


    
    public EElSimpleSSHClientError() {
        super();
    }

    public static void fpc_init_typed_consts_helper() {
    }
}
