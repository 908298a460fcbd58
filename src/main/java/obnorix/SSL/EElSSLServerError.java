/*
 * Defines a server-side SSL exception with no state or behavior beyond EElSSLError. Every
 * constructor hands its arguments, in the same order, to the EElSSLError constructor of identical
 * shape. Its only contribution is the type itself, which lets a catch clause separate it from the
 * client and secure variants that share the same base.
 */
package obnorix.SSL;

public class EElSSLServerError extends EElSSLError
{
    
    /**
     * When the second parameter is an int it is the internal code and the message is third. When
     * it is a String it is the message, and an internal code, if any, comes third. The compiler
     * resolves the overload from these static types, so swapped arguments of different types reach
     * a different constructor.
     */
    public EElSSLServerError(int code, int internalCode, String message)
    {
        super(code, internalCode, message);
    }
    
    public EElSSLServerError(int code, int internalCode, String message, int socketCode)
    {
        super(code, internalCode, message, socketCode);
    }
    
    public EElSSLServerError(int code, int internalCode, String message, int socketCode, int middleware)
    {
        super(code, internalCode, message, socketCode, middleware);
    }
    
    public EElSSLServerError(int code, int internalCode, String message, int socketCode, String details)
    {
        super(code, internalCode, message, socketCode, details);
    }
    
    public EElSSLServerError(int code, int internalCode, String message, String details)
    {
        super(code, internalCode, message, details);
    }
    
    public EElSSLServerError(int code, int internalCode, String message, String details, String reserved)
    {
        super(code, internalCode, message, details, reserved);
    }
    
    public EElSSLServerError(int code, String message)
    {
        super(code, message);
    }
    
    public EElSSLServerError(int code, String message, int internalCode)
    {
        super(code, message, internalCode);
    }
    
    public EElSSLServerError(int code, String message, int internalCode, int socketCode)
    {
        super(code, message, internalCode, socketCode);
    }
    
    public EElSSLServerError(int code, String message, int internalCode, int socketCode, int middleware)
    {
        super(code, message, internalCode, socketCode, middleware);
    }
    
    public EElSSLServerError(int code, String message, int internalCode, int socketCode, int middleware, int middleware2)
    {
        super(code, message, internalCode, socketCode, middleware, middleware2);
    }
    
    public EElSSLServerError(int code, String message, int internalCode, String details)
    {
        super(code, message, internalCode, details);
    }
    
    /**
     * Takes an Exception as cause; the (String, Throwable) and (Throwable) overloads further down
     * accept any Throwable.
     */
    public EElSSLServerError(int code, String message, Exception e)
    {
        super(code, message, e);
    }
    
    public EElSSLServerError(int code, String message, String details)
    {
        super(code, message, details);
    }
    
    public EElSSLServerError(int code, String message, String details, int socketCode)
    {
        super(code, message, details, socketCode);
    }
    
    public EElSSLServerError(int code, String message, String details, int socketCode, int middleware)
    {
        super(code, message, details, socketCode, middleware);
    }
    
    public EElSSLServerError(int code, String message, String details, String reserved)
    {
        super(code, message, details, reserved);
    }
    
    /**
     * writeEventLog is passed through untouched, and its effect is defined in the superclass.
     */
    public EElSSLServerError(int code, String message, boolean writeEventLog)
    {
        super(code, message, writeEventLog);
    }
    
    public EElSSLServerError(String message)
    {
        super(message);
    }
    
    public EElSSLServerError(String message, Throwable cause)
    {
        super(message, cause);
    }
    
    public EElSSLServerError(String message, Object[] args)
    {
        super(message, args);
    }
    
    public EElSSLServerError(Throwable cause)
    {
        super(cause);
    }
    
    public EElSSLServerError()
    {
        super();
    }
    
    /**
     * Runs once, on class initialization, and calls a helper whose body is empty.
     */
    static
    {
        fpc_init_typed_consts_helper();
    }
    
    public static void fpc_init_typed_consts_helper()
    {
    }
    
}
