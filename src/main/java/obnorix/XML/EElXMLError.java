/*
 * Error type for the XML code that adds no fields or behaviour of its own. Each of its
 * twenty-three constructors passes its arguments, in the same order, to the EObnoRixError
 * constructor of the same shape, so the meaning of a code, detail or flag is settled there.
 * EElXMLPathError and EElXMLSecurityError repeat the same set.
 */
package obnorix.XML;

import obnorix.Base.EObnoRixError;

/**
 * Base of the XML errors: parsing, DOM and XPath failures. Constructors forward unchanged to
 * EObnoRixError.
 */
public class EElXMLError extends EObnoRixError
{
    
    /**
     * Code and internalCode come first here, while the (int, String, int) overload puts the
     * message second. The order of a call's arguments alone picks which one runs: (5, 7, "x")
     * lands here, and (5, "x", 7) lands there.
     */
    public EElXMLError(int code, int internalCode, String message)
    {
        super(code, internalCode, message);
    }
    
    public EElXMLError(int code, int internalCode, String message, int socketCode)
    {
        super(code, internalCode, message, socketCode);
    }
    
    public EElXMLError(int code, int internalCode, String message, int socketCode, int middleware)
    {
        super(code, internalCode, message, socketCode, middleware);
    }
    
    public EElXMLError(int code, int internalCode, String message, int socketCode, String details)
    {
        super(code, internalCode, message, socketCode, details);
    }
    
    public EElXMLError(int code, int internalCode, String message, String details)
    {
        super(code, internalCode, message, details);
    }
    
    public EElXMLError(int code, int internalCode, String message, String details, String reserved)
    {
        super(code, internalCode, message, details, reserved);
    }
    
    public EElXMLError(int code, String message)
    {
        super(code, message);
    }
    
    public EElXMLError(int code, String message, int internalCode)
    {
        super(code, message, internalCode);
    }
    
    public EElXMLError(int code, String message, int internalCode, int socketCode)
    {
        super(code, message, internalCode, socketCode);
    }
    
    public EElXMLError(int code, String message, int internalCode, int socketCode, int middleware)
    {
        super(code, message, internalCode, socketCode, middleware);
    }
    
    public EElXMLError(int code, String message, int internalCode, int socketCode, int middleware, int middleware2)
    {
        super(code, message, internalCode, socketCode, middleware, middleware2);
    }
    
    public EElXMLError(int code, String message, int internalCode, String details)
    {
        super(code, message, internalCode, details);
    }
    
    /**
     * Only an Exception fits as the cause beside a code, so an Error must use the
     * message-and-cause form, which takes no code. A null third argument is ambiguous with the
     * (int, String, String) overload and needs a cast.
     */
    public EElXMLError(int code, String message, Exception e)
    {
        super(code, message, e);
    }
    
    public EElXMLError(int code, String message, String details)
    {
        super(code, message, details);
    }
    
    public EElXMLError(int code, String message, String details, int socketCode)
    {
        super(code, message, details, socketCode);
    }
    
    public EElXMLError(int code, String message, String details, int socketCode, int middleware)
    {
        super(code, message, details, socketCode, middleware);
    }
    
    public EElXMLError(int code, String message, String details, String reserved)
    {
        super(code, message, details, reserved);
    }
    
    public EElXMLError(int code, String message, boolean writeEventLog)
    {
        super(code, message, writeEventLog);
    }
    
    public EElXMLError(String message)
    {
        super(message);
    }
    
    public EElXMLError(String message, Throwable cause)
    {
        super(message, cause);
    }
    
    /**
     * Not varargs, so callers build the Object[] themselves, and a String[] also binds here. A
     * bare null second argument matches both this form and the Throwable form, and does not
     * compile without a cast.
     */
    public EElXMLError(String message, Object[] args)
    {
        super(message, args);
    }
    
    public EElXMLError(Throwable cause)
    {
        super(cause);
    }
    
    public EElXMLError()
    {
        super();
    }
}
