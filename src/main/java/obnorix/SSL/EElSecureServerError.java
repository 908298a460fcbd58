/*
 * Declares a secure-server SSL exception that extends EElSSLError and contributes no fields or
 * methods of its own. Each constructor forwards its arguments, in the same order, to the
 * EElSSLError constructor with that parameter list. Its type alone separates it in a catch clause
 * from the client, server and secure-client siblings that share the base.
 */
package obnorix.SSL;

public class EElSecureServerError extends EElSSLError
{
    
    /**
     * For overloads with an int second parameter, that int is the internal code and the message is
     * third. For those with a String second parameter, the message is second and any internal code
     * is third. Java chooses by static types, so an int and a String given in the other order pick
     * another overload.
     */
    public EElSecureServerError(int code, int internalCode, String message)
    {
        super(code, internalCode, message);
    }
    
    public EElSecureServerError(int code, int internalCode, String message, int socketCode)
    {
        super(code, internalCode, message, socketCode);
    }
    
    public EElSecureServerError(int code, int internalCode, String message, int socketCode, int middleware)
    {
        super(code, internalCode, message, socketCode, middleware);
    }
    
    public EElSecureServerError(int code, int internalCode, String message, int socketCode, String details)
    {
        super(code, internalCode, message, socketCode, details);
    }
    
    public EElSecureServerError(int code, int internalCode, String message, String details)
    {
        super(code, internalCode, message, details);
    }
    
    public EElSecureServerError(int code, int internalCode, String message, String details, String reserved)
    {
        super(code, internalCode, message, details, reserved);
    }
    
    public EElSecureServerError(int code, String message)
    {
        super(code, message);
    }
    
    public EElSecureServerError(int code, String message, int internalCode)
    {
        super(code, message, internalCode);
    }
    
    public EElSecureServerError(int code, String message, int internalCode, int socketCode)
    {
        super(code, message, internalCode, socketCode);
    }
    
    public EElSecureServerError(int code, String message, int internalCode, int socketCode, int middleware)
    {
        super(code, message, internalCode, socketCode, middleware);
    }
    
    public EElSecureServerError(int code, String message, int internalCode, int socketCode, int middleware, int middleware2)
    {
        super(code, message, internalCode, socketCode, middleware, middleware2);
    }
    
    public EElSecureServerError(int code, String message, int internalCode, String details)
    {
        super(code, message, internalCode, details);
    }
    
    /**
     * Here the cause is typed as Exception, unlike the (String, Throwable) and (Throwable)
     * overloads, which take any Throwable.
     */
    public EElSecureServerError(int code, String message, Exception e)
    {
        super(code, message, e);
    }
    
    public EElSecureServerError(int code, String message, String details)
    {
        super(code, message, details);
    }
    
    public EElSecureServerError(int code, String message, String details, int socketCode)
    {
        super(code, message, details, socketCode);
    }
    
    public EElSecureServerError(int code, String message, String details, int socketCode, int middleware)
    {
        super(code, message, details, socketCode, middleware);
    }
    
    public EElSecureServerError(int code, String message, String details, String reserved)
    {
        super(code, message, details, reserved);
    }
    
    /**
     * The flag is forwarded as writeEventLog, and its meaning lives in the superclass.
     */
    public EElSecureServerError(int code, String message, boolean writeEventLog)
    {
        super(code, message, writeEventLog);
    }
    
    public EElSecureServerError(String message)
    {
        super(message);
    }
    
    public EElSecureServerError(String message, Throwable cause)
    {
        super(message, cause);
    }
    
    public EElSecureServerError(String message, Object[] args)
    {
        super(message, args);
    }
    
    public EElSecureServerError(Throwable cause)
    {
        super(cause);
    }
    
    public EElSecureServerError()
    {
        super();
    }
    
    /**
     * Runs once, at class initialization, and calls an empty helper.
     */
    static
    {
        fpc_init_typed_consts_helper();
    }
    
    public static void fpc_init_typed_consts_helper()
    {
    }
    
}
