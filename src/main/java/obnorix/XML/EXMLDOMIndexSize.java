/*
 * Extends EElXMLError without adding fields or overriding methods. Every constructor delegates
 * directly to the EElXMLError constructor whose parameters match its own, passing the arguments
 * through in the received order.
 */
package obnorix.XML;

/**
 * DOM exception of its own kind, so that it can be caught apart from other EElXMLError cases.
 */
public class EXMLDOMIndexSize extends EElXMLError
{
    
    /**
     * internalCode precedes message here. The overload that takes message before internalCode
     * resolves to another base constructor, so callers must keep the order they intend.
     */
    public EXMLDOMIndexSize(int code, int internalCode, String message)
    {
        super(code, internalCode, message);
    }
    
    public EXMLDOMIndexSize(int code, int internalCode, String message, int socketCode)
    {
        super(code, internalCode, message, socketCode);
    }
    
    public EXMLDOMIndexSize(int code, int internalCode, String message, int socketCode, int middleware)
    {
        super(code, internalCode, message, socketCode, middleware);
    }
    
    /**
     * This overload and the one with an int middleware share the first four parameters; the type
     * of the fifth argument, String or int, decides which base constructor is used.
     */
    public EXMLDOMIndexSize(int code, int internalCode, String message, int socketCode, String details)
    {
        super(code, internalCode, message, socketCode, details);
    }
    
    public EXMLDOMIndexSize(int code, int internalCode, String message, String details)
    {
        super(code, internalCode, message, details);
    }
    
    public EXMLDOMIndexSize(int code, int internalCode, String message, String details, String reserved)
    {
        super(code, internalCode, message, details, reserved);
    }
    
    public EXMLDOMIndexSize(int code, String message)
    {
        super(code, message);
    }
    
    public EXMLDOMIndexSize(int code, String message, int internalCode)
    {
        super(code, message, internalCode);
    }
    
    public EXMLDOMIndexSize(int code, String message, int internalCode, int socketCode)
    {
        super(code, message, internalCode, socketCode);
    }
    
    public EXMLDOMIndexSize(int code, String message, int internalCode, int socketCode, int middleware)
    {
        super(code, message, internalCode, socketCode, middleware);
    }
    
    /**
     * This overload adds a second middleware int and forwards it with the first.
     */
    public EXMLDOMIndexSize(int code, String message, int internalCode, int socketCode, int middleware, int middleware2)
    {
        super(code, message, internalCode, socketCode, middleware, middleware2);
    }
    
    public EXMLDOMIndexSize(int code, String message, int internalCode, String details)
    {
        super(code, message, internalCode, details);
    }
    
    /**
     * This overload pairs a code with an Exception. The later cause-only and message-with-cause
     * overloads accept any Throwable but take no code.
     */
    public EXMLDOMIndexSize(int code, String message, Exception e)
    {
        super(code, message, e);
    }
    
    public EXMLDOMIndexSize(int code, String message, String details)
    {
        super(code, message, details);
    }
    
    public EXMLDOMIndexSize(int code, String message, String details, int socketCode)
    {
        super(code, message, details, socketCode);
    }
    
    public EXMLDOMIndexSize(int code, String message, String details, int socketCode, int middleware)
    {
        super(code, message, details, socketCode, middleware);
    }
    
    public EXMLDOMIndexSize(int code, String message, String details, String reserved)
    {
        super(code, message, details, reserved);
    }
    
    public EXMLDOMIndexSize(int code, String message, boolean writeEventLog)
    {
        super(code, message, writeEventLog);
    }
    
    public EXMLDOMIndexSize(String message)
    {
        super(message);
    }
    
    public EXMLDOMIndexSize(String message, Throwable cause)
    {
        super(message, cause);
    }
    
    /**
     * args passes on as one Object[] rather than as individual values.
     */
    public EXMLDOMIndexSize(String message, Object[] args)
    {
        super(message, args);
    }
    
    public EXMLDOMIndexSize(Throwable cause)
    {
        super(cause);
    }
    
    public EXMLDOMIndexSize()
    {
        super();
    }
}
