/*
 * Subclass of EElPKCS11Error, so handlers for that type also catch it. Each constructor hands its
 * arguments unchanged to the parent constructor with the same signature, which forwards them to
 * EObnoRixError in turn, and no fields or logic are added.
 */
package obnorix.PKI;

/**
 * A PKCS#11 module that cannot be loaded or initialized.
 */
public class EElPKCS11ModuleError extends EElPKCS11Error
{
    
    /**
     * The internal code comes second here but third in the (code, message, internalCode) forms;
     * (2, 9, "msg") selects this constructor, and (2, "msg", 9) selects the other.
     */
    public EElPKCS11ModuleError(int code, int internalCode, String message)
    {
        super(code, internalCode, message);
    }
    
    public EElPKCS11ModuleError(int code, int internalCode, String message, int socketCode)
    {
        super(code, internalCode, message, socketCode);
    }
    
    public EElPKCS11ModuleError(int code, int internalCode, String message, int socketCode, int middleware)
    {
        super(code, internalCode, message, socketCode, middleware);
    }
    
    /**
     * Whether the fourth argument is an int socket code or a String details text decides between
     * this overload and the one before it.
     */
    public EElPKCS11ModuleError(int code, int internalCode, String message, int socketCode, String details)
    {
        super(code, internalCode, message, socketCode, details);
    }
    
    public EElPKCS11ModuleError(int code, int internalCode, String message, String details)
    {
        super(code, internalCode, message, details);
    }
    
    /**
     * Two trailing Strings, details and then reserved, both forwarded as given.
     */
    public EElPKCS11ModuleError(int code, int internalCode, String message, String details, String reserved)
    {
        super(code, internalCode, message, details, reserved);
    }
    
    public EElPKCS11ModuleError(int code, String message)
    {
        super(code, message);
    }
    
    public EElPKCS11ModuleError(int code, String message, int internalCode)
    {
        super(code, message, internalCode);
    }
    
    public EElPKCS11ModuleError(int code, String message, int internalCode, int socketCode)
    {
        super(code, message, internalCode, socketCode);
    }
    
    public EElPKCS11ModuleError(int code, String message, int internalCode, int socketCode, int middleware)
    {
        super(code, message, internalCode, socketCode, middleware);
    }
    
    public EElPKCS11ModuleError(int code, String message, int internalCode, int socketCode, int middleware, int middleware2)
    {
        super(code, message, internalCode, socketCode, middleware, middleware2);
    }
    
    public EElPKCS11ModuleError(int code, String message, int internalCode, String details)
    {
        super(code, message, internalCode, details);
    }
    
    /**
     * The cause must be an Exception when a code is supplied; other Throwables go through the
     * (message, cause) or (cause) constructors, which take no code.
     */
    public EElPKCS11ModuleError(int code, String message, Exception e)
    {
        super(code, message, e);
    }
    
    public EElPKCS11ModuleError(int code, String message, String details)
    {
        super(code, message, details);
    }
    
    public EElPKCS11ModuleError(int code, String message, String details, int socketCode)
    {
        super(code, message, details, socketCode);
    }
    
    public EElPKCS11ModuleError(int code, String message, String details, int socketCode, int middleware)
    {
        super(code, message, details, socketCode, middleware);
    }
    
    public EElPKCS11ModuleError(int code, String message, String details, String reserved)
    {
        super(code, message, details, reserved);
    }
    
    /**
     * The boolean flag separates this overload from the (code, message, details) overload and is
     * passed on untouched.
     */
    public EElPKCS11ModuleError(int code, String message, boolean writeEventLog)
    {
        super(code, message, writeEventLog);
    }
    
    public EElPKCS11ModuleError(String message)
    {
        super(message);
    }
    
    public EElPKCS11ModuleError(String message, Throwable cause)
    {
        super(message, cause);
    }
    
    /**
     * args is a plain array parameter, so callers pass an Object[] they build themselves.
     */
    public EElPKCS11ModuleError(String message, Object[] args)
    {
        super(message, args);
    }
    
    public EElPKCS11ModuleError(Throwable cause)
    {
        super(cause);
    }
    
    /**
     * Passes no values, so the message and codes come from the no-argument parent constructor.
     */
    public EElPKCS11ModuleError()
    {
        super();
    }
}
