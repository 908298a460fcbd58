/*
 * Error type for XPath failures that adds nothing of its own. Each constructor passes its
 * arguments in the same order to EElXMLError's matching constructor, which hands them on to
 * EObnoRixError, so a catch of EElXMLError or EObnoRixError also catches this type.
 */
package obnorix.XML;

/**
 * An XPath expression that does not parse or evaluate.
 */
public class EElXMLPathError extends EElXMLError
{
    
    /**
     * internalCode comes second here, as in (3, 9, "bad step"). The (int, String, int) overload
     * takes the same values with the message second, and the position of the string decides which
     * one is called.
     */
    public EElXMLPathError(int code, int internalCode, String message)
    {
        super(code, internalCode, message);
    }
    
    public EElXMLPathError(int code, int internalCode, String message, int socketCode)
    {
        super(code, internalCode, message, socketCode);
    }
    
    public EElXMLPathError(int code, int internalCode, String message, int socketCode, int middleware)
    {
        super(code, internalCode, message, socketCode, middleware);
    }
    
    public EElXMLPathError(int code, int internalCode, String message, int socketCode, String details)
    {
        super(code, internalCode, message, socketCode, details);
    }
    
    public EElXMLPathError(int code, int internalCode, String message, String details)
    {
        super(code, internalCode, message, details);
    }
    
    public EElXMLPathError(int code, int internalCode, String message, String details, String reserved)
    {
        super(code, internalCode, message, details, reserved);
    }
    
    public EElXMLPathError(int code, String message)
    {
        super(code, message);
    }
    
    public EElXMLPathError(int code, String message, int internalCode)
    {
        super(code, message, internalCode);
    }
    
    public EElXMLPathError(int code, String message, int internalCode, int socketCode)
    {
        super(code, message, internalCode, socketCode);
    }
    
    public EElXMLPathError(int code, String message, int internalCode, int socketCode, int middleware)
    {
        super(code, message, internalCode, socketCode, middleware);
    }
    
    public EElXMLPathError(int code, String message, int internalCode, int socketCode, int middleware, int middleware2)
    {
        super(code, message, internalCode, socketCode, middleware, middleware2);
    }
    
    public EElXMLPathError(int code, String message, int internalCode, String details)
    {
        super(code, message, internalCode, details);
    }
    
    /**
     * The cause must be an Exception, not any Throwable, so an Error cannot be passed beside a
     * code. A null third argument needs a cast to choose between this form and the details form.
     */
    public EElXMLPathError(int code, String message, Exception e)
    {
        super(code, message, e);
    }
    
    public EElXMLPathError(int code, String message, String details)
    {
        super(code, message, details);
    }
    
    public EElXMLPathError(int code, String message, String details, int socketCode)
    {
        super(code, message, details, socketCode);
    }
    
    public EElXMLPathError(int code, String message, String details, int socketCode, int middleware)
    {
        super(code, message, details, socketCode, middleware);
    }
    
    public EElXMLPathError(int code, String message, String details, String reserved)
    {
        super(code, message, details, reserved);
    }
    
    /**
     * A literal true or false selects this overload over the (int, String, String) and (int,
     * String, int) forms, and the flag is passed up unchanged.
     */
    public EElXMLPathError(int code, String message, boolean writeEventLog)
    {
        super(code, message, writeEventLog);
    }
    
    public EElXMLPathError(String message)
    {
        super(message);
    }
    
    public EElXMLPathError(String message, Throwable cause)
    {
        super(message, cause);
    }
    
    /**
     * Not varargs: callers pass a built Object[], and a String[] binds here too. A null second
     * argument needs a cast, since the Throwable form also fits.
     */
    public EElXMLPathError(String message, Object[] args)
    {
        super(message, args);
    }
    
    public EElXMLPathError(Throwable cause)
    {
        super(cause);
    }
    
    /**
     * No message, code or cause is set here; everything falls to the parent's no-argument
     * constructor.
     */
    public EElXMLPathError()
    {
        super();
    }
}
