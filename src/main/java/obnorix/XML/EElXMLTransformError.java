/*
 * Error type for transform failures, three levels under EObnoRixError. Each constructor passes its
 * arguments in order to EElXMLSecurityError's matching constructor, which hands them to
 * EElXMLError and on to EObnoRixError. A catch of EElXMLSecurityError or EElXMLError therefore
 * also catches this type.
 */
package obnorix.XML;

/**
 * A reference transform that fails or is not supported.
 */
public class EElXMLTransformError extends EElXMLSecurityError
{
    
    /**
     * internalCode comes second here. The (int, String, int) form takes the same values with the
     * message second, so (6, 1, "msg") resolves here and (6, "msg", 1) resolves there.
     */
    public EElXMLTransformError(int code, int internalCode, String message)
    {
        super(code, internalCode, message);
    }
    
    public EElXMLTransformError(int code, int internalCode, String message, int socketCode)
    {
        super(code, internalCode, message, socketCode);
    }
    
    public EElXMLTransformError(int code, int internalCode, String message, int socketCode, int middleware)
    {
        super(code, internalCode, message, socketCode, middleware);
    }
    
    /**
     * The details string follows socketCode here but follows the message in the (int, int, String,
     * String) overload; the types of the call's arguments choose which one runs.
     */
    public EElXMLTransformError(int code, int internalCode, String message, int socketCode, String details)
    {
        super(code, internalCode, message, socketCode, details);
    }
    
    public EElXMLTransformError(int code, int internalCode, String message, String details)
    {
        super(code, internalCode, message, details);
    }
    
    public EElXMLTransformError(int code, int internalCode, String message, String details, String reserved)
    {
        super(code, internalCode, message, details, reserved);
    }
    
    public EElXMLTransformError(int code, String message)
    {
        super(code, message);
    }
    
    public EElXMLTransformError(int code, String message, int internalCode)
    {
        super(code, message, internalCode);
    }
    
    public EElXMLTransformError(int code, String message, int internalCode, int socketCode)
    {
        super(code, message, internalCode, socketCode);
    }
    
    public EElXMLTransformError(int code, String message, int internalCode, int socketCode, int middleware)
    {
        super(code, message, internalCode, socketCode, middleware);
    }
    
    public EElXMLTransformError(int code, String message, int internalCode, int socketCode, int middleware, int middleware2)
    {
        super(code, message, internalCode, socketCode, middleware, middleware2);
    }
    
    public EElXMLTransformError(int code, String message, int internalCode, String details)
    {
        super(code, message, internalCode, details);
    }
    
    /**
     * Only an Exception fits as the cause with a code, so passing an Error needs the (String,
     * Throwable) form. A null cause must be cast to pick between this overload and the details
     * overload.
     */
    public EElXMLTransformError(int code, String message, Exception e)
    {
        super(code, message, e);
    }
    
    public EElXMLTransformError(int code, String message, String details)
    {
        super(code, message, details);
    }
    
    public EElXMLTransformError(int code, String message, String details, int socketCode)
    {
        super(code, message, details, socketCode);
    }
    
    public EElXMLTransformError(int code, String message, String details, int socketCode, int middleware)
    {
        super(code, message, details, socketCode, middleware);
    }
    
    public EElXMLTransformError(int code, String message, String details, String reserved)
    {
        super(code, message, details, reserved);
    }
    
    /**
     * A boolean third argument selects this form, and the flag is handed up unchanged.
     */
    public EElXMLTransformError(int code, String message, boolean writeEventLog)
    {
        super(code, message, writeEventLog);
    }
    
    public EElXMLTransformError(String message)
    {
        super(message);
    }
    
    public EElXMLTransformError(String message, Throwable cause)
    {
        super(message, cause);
    }
    
    /**
     * Not varargs, so callers build the Object[] themselves, and a String[] binds here as well. A
     * bare null second argument is ambiguous with the Throwable form.
     */
    public EElXMLTransformError(String message, Object[] args)
    {
        super(message, args);
    }
    
    public EElXMLTransformError(Throwable cause)
    {
        super(cause);
    }
    
    public EElXMLTransformError()
    {
        super();
    }
}
