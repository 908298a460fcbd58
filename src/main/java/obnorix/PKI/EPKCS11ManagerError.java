/*
 * Declares an exception type for the PKCS#11 manager, placed under EElPKCS11Error so that handlers
 * of that type catch it. It keeps no state: each constructor hands its arguments, in the same
 * order, to the EElPKCS11Error constructor of the same signature.
 */
package obnorix.PKI;

/**
 * A failure of the PKCS#11 session manager.
 */
public class EPKCS11ManagerError extends EElPKCS11Error
{
    
    /**
     * The mirror form (code, message, internalCode) at 293 also exists, and the argument types
     * decide which one a call reaches. For example, (5, 7, "m") lands here and (5, "m", 7) there.
     */
    public EPKCS11ManagerError(int code, int internalCode, String message)
    {
        super(code, internalCode, message);
    }
    
    public EPKCS11ManagerError(int code, int internalCode, String message, int socketCode)
    {
        super(code, internalCode, message, socketCode);
    }
    
    public EPKCS11ManagerError(int code, int internalCode, String message, int socketCode, int middleware)
    {
        super(code, internalCode, message, socketCode, middleware);
    }
    
    /**
     * This form differs from the one at 268 only in its trailing argument, a String here and an
     * int there, so the type of that last value chooses the overload.
     */
    public EPKCS11ManagerError(int code, int internalCode, String message, int socketCode, String details)
    {
        super(code, internalCode, message, socketCode, details);
    }
    
    public EPKCS11ManagerError(int code, int internalCode, String message, String details)
    {
        super(code, internalCode, message, details);
    }
    
    public EPKCS11ManagerError(int code, int internalCode, String message, String details, String reserved)
    {
        super(code, internalCode, message, details, reserved);
    }
    
    public EPKCS11ManagerError(int code, String message)
    {
        super(code, message);
    }
    
    public EPKCS11ManagerError(int code, String message, int internalCode)
    {
        super(code, message, internalCode);
    }
    
    public EPKCS11ManagerError(int code, String message, int internalCode, int socketCode)
    {
        super(code, message, internalCode, socketCode);
    }
    
    public EPKCS11ManagerError(int code, String message, int internalCode, int socketCode, int middleware)
    {
        super(code, message, internalCode, socketCode, middleware);
    }
    
    public EPKCS11ManagerError(int code, String message, int internalCode, int socketCode, int middleware, int middleware2)
    {
        super(code, message, internalCode, socketCode, middleware, middleware2);
    }
    
    public EPKCS11ManagerError(int code, String message, int internalCode, String details)
    {
        super(code, message, internalCode, details);
    }
    
    /**
     * The exception is handed to EElPKCS11Error unchanged; whether it becomes the cause is decided
     * in that class.
     */
    public EPKCS11ManagerError(int code, String message, Exception e)
    {
        super(code, message, e);
    }
    
    public EPKCS11ManagerError(int code, String message, String details)
    {
        super(code, message, details);
    }
    
    public EPKCS11ManagerError(int code, String message, String details, int socketCode)
    {
        super(code, message, details, socketCode);
    }
    
    public EPKCS11ManagerError(int code, String message, String details, int socketCode, int middleware)
    {
        super(code, message, details, socketCode, middleware);
    }
    
    public EPKCS11ManagerError(int code, String message, String details, String reserved)
    {
        super(code, message, details, reserved);
    }
    
    /**
     * The flag only passes through; whatever it triggers happens in the superclass.
     */
    public EPKCS11ManagerError(int code, String message, boolean writeEventLog)
    {
        super(code, message, writeEventLog);
    }
    
    public EPKCS11ManagerError(String message)
    {
        super(message);
    }
    
    public EPKCS11ManagerError(String message, Throwable cause)
    {
        super(message, cause);
    }
    
    /**
     * Forwards the array with no null or length check of its own.
     */
    public EPKCS11ManagerError(String message, Object[] args)
    {
        super(message, args);
    }
    
    public EPKCS11ManagerError(Throwable cause)
    {
        super(cause);
    }
    
    /**
     * Code, message and other values all come from the superclass defaults.
     */
    public EPKCS11ManagerError()
    {
        super();
    }
}
