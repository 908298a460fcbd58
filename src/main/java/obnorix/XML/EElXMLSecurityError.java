/*
 * Shared parent for the XML signature and transform errors. EElXMLTransformError extends it, while
 * EElXMLEncryptionError extends EElXMLError directly, so a catch of this type does not catch
 * encryption errors. Each constructor passes its arguments unchanged and in order to EElXMLError's
 * matching one.
 */
package obnorix.XML;

/**
 * Base of the XML signature and encryption errors.
 */
public class EElXMLSecurityError extends EElXMLError
{
    
    /**
     * The six constructors with internalCode second mirror those with the message second. A call
     * such as (4, 2, "msg") resolves here, while (4, "msg", 2) resolves to the (int, String, int)
     * form.
     */
    public EElXMLSecurityError(int code, int internalCode, String message)
    {
        super(code, internalCode, message);
    }
    
    public EElXMLSecurityError(int code, int internalCode, String message, int socketCode)
    {
        super(code, internalCode, message, socketCode);
    }
    
    public EElXMLSecurityError(int code, int internalCode, String message, int socketCode, int middleware)
    {
        super(code, internalCode, message, socketCode, middleware);
    }
    
    /**
     * Here the details string follows socketCode, while in the (int, int, String, String) overload
     * it follows the message, so the argument types alone tell the two apart.
     */
    public EElXMLSecurityError(int code, int internalCode, String message, int socketCode, String details)
    {
        super(code, internalCode, message, socketCode, details);
    }
    
    public EElXMLSecurityError(int code, int internalCode, String message, String details)
    {
        super(code, internalCode, message, details);
    }
    
    public EElXMLSecurityError(int code, int internalCode, String message, String details, String reserved)
    {
        super(code, internalCode, message, details, reserved);
    }
    
    public EElXMLSecurityError(int code, String message)
    {
        super(code, message);
    }
    
    public EElXMLSecurityError(int code, String message, int internalCode)
    {
        super(code, message, internalCode);
    }
    
    public EElXMLSecurityError(int code, String message, int internalCode, int socketCode)
    {
        super(code, message, internalCode, socketCode);
    }
    
    public EElXMLSecurityError(int code, String message, int internalCode, int socketCode, int middleware)
    {
        super(code, message, internalCode, socketCode, middleware);
    }
    
    /**
     * The longest int-only form takes the message, then internalCode, socketCode and two
     * middleware values, and passes them all up in that order.
     */
    public EElXMLSecurityError(int code, String message, int internalCode, int socketCode, int middleware, int middleware2)
    {
        super(code, message, internalCode, socketCode, middleware, middleware2);
    }
    
    public EElXMLSecurityError(int code, String message, int internalCode, String details)
    {
        super(code, message, internalCode, details);
    }
    
    /**
     * Only an Exception fits as the cause beside a code. A null third argument is ambiguous with
     * the details form and must be cast.
     */
    public EElXMLSecurityError(int code, String message, Exception e)
    {
        super(code, message, e);
    }
    
    public EElXMLSecurityError(int code, String message, String details)
    {
        super(code, message, details);
    }
    
    public EElXMLSecurityError(int code, String message, String details, int socketCode)
    {
        super(code, message, details, socketCode);
    }
    
    public EElXMLSecurityError(int code, String message, String details, int socketCode, int middleware)
    {
        super(code, message, details, socketCode, middleware);
    }
    
    public EElXMLSecurityError(int code, String message, String details, String reserved)
    {
        super(code, message, details, reserved);
    }
    
    public EElXMLSecurityError(int code, String message, boolean writeEventLog)
    {
        super(code, message, writeEventLog);
    }
    
    public EElXMLSecurityError(String message)
    {
        super(message);
    }
    
    public EElXMLSecurityError(String message, Throwable cause)
    {
        super(message, cause);
    }
    
    public EElXMLSecurityError(String message, Object[] args)
    {
        super(message, args);
    }
    
    /**
     * Cause only, with no code or message set here.
     */
    public EElXMLSecurityError(Throwable cause)
    {
        super(cause);
    }
    
    public EElXMLSecurityError()
    {
        super();
    }
}
