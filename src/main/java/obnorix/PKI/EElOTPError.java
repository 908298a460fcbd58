/*
 * Exception for one-time password failures. Each constructor passes its arguments unchanged to the
 * EObnoRixError constructor with the same parameter list, so the class adds no fields or checks
 * and differs from its parent only by type.
 */
package obnorix.PKI;

import obnorix.Base.EObnoRixError;

/**
 * A one-time password that cannot be generated or checked.
 */
public class EElOTPError extends EObnoRixError
{
    
    /**
     * Here the internal code comes before the message, while the (code, message, internalCode)
     * overloads place it after; a call such as (5, 7, "text") resolves to this constructor.
     */
    public EElOTPError(int code, int internalCode, String message)
    {
        super(code, internalCode, message);
    }
    
    public EElOTPError(int code, int internalCode, String message, int socketCode)
    {
        super(code, internalCode, message, socketCode);
    }
    
    public EElOTPError(int code, int internalCode, String message, int socketCode, int middleware)
    {
        super(code, internalCode, message, socketCode, middleware);
    }
    
    /**
     * Differs from the overload ending in (int socketCode, int middleware) only in the type of the
     * last argument; a String selects this one as details.
     */
    public EElOTPError(int code, int internalCode, String message, int socketCode, String details)
    {
        super(code, internalCode, message, socketCode, details);
    }
    
    public EElOTPError(int code, int internalCode, String message, String details)
    {
        super(code, internalCode, message, details);
    }
    
    public EElOTPError(int code, int internalCode, String message, String details, String reserved)
    {
        super(code, internalCode, message, details, reserved);
    }
    
    public EElOTPError(int code, String message)
    {
        super(code, message);
    }
    
    /**
     * Takes the same three values as the first constructor in a different order; (5, "text", 7)
     * resolves here, so the order of the literals at the call site decides which parent
     * constructor runs.
     */
    public EElOTPError(int code, String message, int internalCode)
    {
        super(code, message, internalCode);
    }
    
    public EElOTPError(int code, String message, int internalCode, int socketCode)
    {
        super(code, message, internalCode, socketCode);
    }
    
    public EElOTPError(int code, String message, int internalCode, int socketCode, int middleware)
    {
        super(code, message, internalCode, socketCode, middleware);
    }
    
    public EElOTPError(int code, String message, int internalCode, int socketCode, int middleware, int middleware2)
    {
        super(code, message, internalCode, socketCode, middleware, middleware2);
    }
    
    public EElOTPError(int code, String message, int internalCode, String details)
    {
        super(code, message, internalCode, details);
    }
    
    /**
     * Takes an Exception, not a Throwable; a plain Throwable cause is accepted only without a
     * code, through the (message, cause) or (cause) forms.
     */
    public EElOTPError(int code, String message, Exception e)
    {
        super(code, message, e);
    }
    
    public EElOTPError(int code, String message, String details)
    {
        super(code, message, details);
    }
    
    public EElOTPError(int code, String message, String details, int socketCode)
    {
        super(code, message, details, socketCode);
    }
    
    public EElOTPError(int code, String message, String details, int socketCode, int middleware)
    {
        super(code, message, details, socketCode, middleware);
    }
    
    public EElOTPError(int code, String message, String details, String reserved)
    {
        super(code, message, details, reserved);
    }
    
    public EElOTPError(int code, String message, boolean writeEventLog)
    {
        super(code, message, writeEventLog);
    }
    
    public EElOTPError(String message)
    {
        super(message);
    }
    
    public EElOTPError(String message, Throwable cause)
    {
        super(message, cause);
    }
    
    /**
     * args is an ordinary array parameter rather than varargs, so callers build the Object[]
     * themselves.
     */
    public EElOTPError(String message, Object[] args)
    {
        super(message, args);
    }
    
    public EElOTPError(Throwable cause)
    {
        super(cause);
    }
    
    public EElOTPError()
    {
        super();
    }
}
