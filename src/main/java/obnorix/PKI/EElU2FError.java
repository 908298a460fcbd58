/*
 * Base exception for U2F failures. Its constructors mirror those of EObnoRixError one for one and
 * forward each argument unchanged, adding no fields, so callers choose an overload only by the
 * arguments they pass.
 */
package obnorix.PKI;

import obnorix.Base.EObnoRixError;

/**
 * Base of the U2F errors.
 */
public class EElU2FError extends EObnoRixError
{
    
    /**
     * With two leading ints, the first is the code; moving the message ahead of the second int, as
     * in (1, "m", 2), selects the (code, message, internalCode) overload instead.
     */
    public EElU2FError(int code, int internalCode, String message)
    {
        super(code, internalCode, message);
    }
    
    public EElU2FError(int code, int internalCode, String message, int socketCode)
    {
        super(code, internalCode, message, socketCode);
    }
    
    public EElU2FError(int code, int internalCode, String message, int socketCode, int middleware)
    {
        super(code, internalCode, message, socketCode, middleware);
    }
    
    /**
     * A String in fifth position selects this details form over the socketCode-and-middleware
     * form, which has the same first four parameter types.
     */
    public EElU2FError(int code, int internalCode, String message, int socketCode, String details)
    {
        super(code, internalCode, message, socketCode, details);
    }
    
    public EElU2FError(int code, int internalCode, String message, String details)
    {
        super(code, internalCode, message, details);
    }
    
    /**
     * details comes before reserved, and both are forwarded in that order.
     */
    public EElU2FError(int code, int internalCode, String message, String details, String reserved)
    {
        super(code, internalCode, message, details, reserved);
    }
    
    public EElU2FError(int code, String message)
    {
        super(code, message);
    }
    
    public EElU2FError(int code, String message, int internalCode)
    {
        super(code, message, internalCode);
    }
    
    public EElU2FError(int code, String message, int internalCode, int socketCode)
    {
        super(code, message, internalCode, socketCode);
    }
    
    public EElU2FError(int code, String message, int internalCode, int socketCode, int middleware)
    {
        super(code, message, internalCode, socketCode, middleware);
    }
    
    public EElU2FError(int code, String message, int internalCode, int socketCode, int middleware, int middleware2)
    {
        super(code, message, internalCode, socketCode, middleware, middleware2);
    }
    
    public EElU2FError(int code, String message, int internalCode, String details)
    {
        super(code, message, internalCode, details);
    }
    
    /**
     * A code can be paired only with an Exception; a Throwable cause that is not an Exception
     * needs one of the code-free constructors below.
     */
    public EElU2FError(int code, String message, Exception e)
    {
        super(code, message, e);
    }
    
    public EElU2FError(int code, String message, String details)
    {
        super(code, message, details);
    }
    
    public EElU2FError(int code, String message, String details, int socketCode)
    {
        super(code, message, details, socketCode);
    }
    
    public EElU2FError(int code, String message, String details, int socketCode, int middleware)
    {
        super(code, message, details, socketCode, middleware);
    }
    
    public EElU2FError(int code, String message, String details, String reserved)
    {
        super(code, message, details, reserved);
    }
    
    /**
     * The boolean argument keeps this constructor from colliding with the (code, message, details)
     * overload.
     */
    public EElU2FError(int code, String message, boolean writeEventLog)
    {
        super(code, message, writeEventLog);
    }
    
    public EElU2FError(String message)
    {
        super(message);
    }
    
    public EElU2FError(String message, Throwable cause)
    {
        super(message, cause);
    }
    
    /**
     * Not varargs: the caller supplies the Object[] array directly.
     */
    public EElU2FError(String message, Object[] args)
    {
        super(message, args);
    }
    
    public EElU2FError(Throwable cause)
    {
        super(cause);
    }
    
    /**
     * With no arguments, every value is whatever the no-argument EObnoRixError constructor sets.
     */
    public EElU2FError()
    {
        super();
    }
}
