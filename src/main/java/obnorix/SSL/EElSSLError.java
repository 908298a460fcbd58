/*
 * Gives the SSL package one shared exception supertype, so a single catch of this type covers each
 * subclass that extends it. Its constructors take error codes and a message, with optional socket,
 * middleware and detail values, or a cause. They use the same argument orders as the four
 * subclasses, so a subclass constructor can pass its arguments straight through. A static
 * initializer calls an empty helper once, when the class is initialized.
 */
package obnorix.SSL;

import obnorix.Base.EObnoRixError;

/**
 * Base of the SSL error types in this package. Each constructor only forwards to the
 * EObnoRixError constructor with matching parameters and adds no state.
 */
public class EElSSLError extends EObnoRixError
{
    
    /**
     * Forms starting (code, internalCode, message) and forms starting (code, message,
     * internalCode) both exist. The type of the second argument, int or String, decides which one
     * the compiler binds, so a call with the values in the wrong order still compiles if the types
     * line up.
     */
    public EElSSLError(int code, int internalCode, String message)
    {
        super(code, internalCode, message);
    }
    
    public EElSSLError(int code, int internalCode, String message, int socketCode)
    {
        super(code, internalCode, message, socketCode);
    }
    
    public EElSSLError(int code, int internalCode, String message, int socketCode, int middleware)
    {
        super(code, internalCode, message, socketCode, middleware);
    }
    
    public EElSSLError(int code, int internalCode, String message, int socketCode, String details)
    {
        super(code, internalCode, message, socketCode, details);
    }
    
    public EElSSLError(int code, int internalCode, String message, String details)
    {
        super(code, internalCode, message, details);
    }
    
    public EElSSLError(int code, int internalCode, String message, String details, String reserved)
    {
        super(code, internalCode, message, details, reserved);
    }
    
    public EElSSLError(int code, String message)
    {
        super(code, message);
    }
    
    public EElSSLError(int code, String message, int internalCode)
    {
        super(code, message, internalCode);
    }
    
    public EElSSLError(int code, String message, int internalCode, int socketCode)
    {
        super(code, message, internalCode, socketCode);
    }
    
    public EElSSLError(int code, String message, int internalCode, int socketCode, int middleware)
    {
        super(code, message, internalCode, socketCode, middleware);
    }
    
    public EElSSLError(int code, String message, int internalCode, int socketCode, int middleware, int middleware2)
    {
        super(code, message, internalCode, socketCode, middleware, middleware2);
    }
    
    public EElSSLError(int code, String message, int internalCode, String details)
    {
        super(code, message, internalCode, details);
    }
    
    /**
     * Only this form narrows the cause to Exception; the (String, Throwable) and (Throwable) forms
     * take any Throwable.
     */
    public EElSSLError(int code, String message, Exception e)
    {
        super(code, message, e);
    }
    
    public EElSSLError(int code, String message, String details)
    {
        super(code, message, details);
    }
    
    public EElSSLError(int code, String message, String details, int socketCode)
    {
        super(code, message, details, socketCode);
    }
    
    public EElSSLError(int code, String message, String details, int socketCode, int middleware)
    {
        super(code, message, details, socketCode, middleware);
    }
    
    public EElSSLError(int code, String message, String details, String reserved)
    {
        super(code, message, details, reserved);
    }
    
    public EElSSLError(int code, String message, boolean writeEventLog)
    {
        super(code, message, writeEventLog);
    }
    
    public EElSSLError(String message)
    {
        super(message);
    }
    
    public EElSSLError(String message, Throwable cause)
    {
        super(message, cause);
    }
    
    /**
     * The Object array goes to EObnoRixError unchanged, and how its elements are combined with the
     * message is settled there.
     */
    public EElSSLError(String message, Object[] args)
    {
        super(message, args);
    }
    
    public EElSSLError(Throwable cause)
    {
        super(cause);
    }
    
    public EElSSLError()
    {
        super();
    }
    
    /**
     * The static block runs when the class initializes, which happens before any instance of this
     * class or a subclass is built.
     */
    static
    {
        fpc_init_typed_consts_helper();
    }
    
    public static void fpc_init_typed_consts_helper()
    {
    }
    
}
