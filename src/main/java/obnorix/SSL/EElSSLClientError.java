/*
 * Defines a client-side SSL exception that adds no fields or behavior to EElSSLError. Each
 * constructor passes its arguments unchanged to the EElSSLError constructor with the same
 * parameter list. A catch block can therefore single out this type from its sibling error types,
 * while every field and method it has comes from the superclass chain.
 */
package obnorix.SSL;

public class EElSSLClientError extends EElSSLError
{
    
    /**
     * In overloads whose second parameter is an int, that int is the internal code and the message
     * follows it. Where the second parameter is a String, the message comes first and any internal
     * code comes after it. Java picks among these by the static argument types, so swapping an int
     * and a String selects a different overload.
     */
    public EElSSLClientError(int code, int internalCode, String message)
    {
        super(code, internalCode, message);
    }
    
    public EElSSLClientError(int code, int internalCode, String message, int socketCode)
    {
        super(code, internalCode, message, socketCode);
    }
    
    public EElSSLClientError(int code, int internalCode, String message, int socketCode, int middleware)
    {
        super(code, internalCode, message, socketCode, middleware);
    }
    
    public EElSSLClientError(int code, int internalCode, String message, int socketCode, String details)
    {
        super(code, internalCode, message, socketCode, details);
    }
    
    public EElSSLClientError(int code, int internalCode, String message, String details)
    {
        super(code, internalCode, message, details);
    }
    
    public EElSSLClientError(int code, int internalCode, String message, String details, String reserved)
    {
        super(code, internalCode, message, details, reserved);
    }
    
    public EElSSLClientError(int code, String message)
    {
        super(code, message);
    }
    
    public EElSSLClientError(int code, String message, int internalCode)
    {
        super(code, message, internalCode);
    }
    
    public EElSSLClientError(int code, String message, int internalCode, int socketCode)
    {
        super(code, message, internalCode, socketCode);
    }
    
    public EElSSLClientError(int code, String message, int internalCode, int socketCode, int middleware)
    {
        super(code, message, internalCode, socketCode, middleware);
    }
    
    public EElSSLClientError(int code, String message, int internalCode, int socketCode, int middleware, int middleware2)
    {
        super(code, message, internalCode, socketCode, middleware, middleware2);
    }
    
    public EElSSLClientError(int code, String message, int internalCode, String details)
    {
        super(code, message, internalCode, details);
    }
    
    /**
     * This form narrows the cause to Exception, while the (String, Throwable) and (Throwable)
     * forms below accept any Throwable.
     */
    public EElSSLClientError(int code, String message, Exception e)
    {
        super(code, message, e);
    }
    
    public EElSSLClientError(int code, String message, String details)
    {
        super(code, message, details);
    }
    
    public EElSSLClientError(int code, String message, String details, int socketCode)
    {
        super(code, message, details, socketCode);
    }
    
    public EElSSLClientError(int code, String message, String details, int socketCode, int middleware)
    {
        super(code, message, details, socketCode, middleware);
    }
    
    public EElSSLClientError(int code, String message, String details, String reserved)
    {
        super(code, message, details, reserved);
    }
    
    /**
     * The boolean is forwarded as writeEventLog, and the superclass decides what it controls.
     */
    public EElSSLClientError(int code, String message, boolean writeEventLog)
    {
        super(code, message, writeEventLog);
    }
    
    public EElSSLClientError(String message)
    {
        super(message);
    }
    
    public EElSSLClientError(String message, Throwable cause)
    {
        super(message, cause);
    }
    
    public EElSSLClientError(String message, Object[] args)
    {
        super(message, args);
    }
    
    public EElSSLClientError(Throwable cause)
    {
        super(cause);
    }
    
    public EElSSLClientError()
    {
        super();
    }
    
    /**
     * Runs once, when the class is first initialized, and the helper it calls has an empty body.
     */
    static
    {
        fpc_init_typed_consts_helper();
    }
    
    public static void fpc_init_typed_consts_helper()
    {
    }
    
}
