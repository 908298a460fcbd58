/*
 * A subclass of EElXMLError with no state or behaviour of its own. Each constructor forwards its
 * arguments unchanged, and in the same order, to the EElXMLError constructor with the identical
 * parameter list, so building one is the same as building the base error.
 */
package obnorix.XML;

/**
 * DOM exception of its own kind, so that it can be caught apart from other EElXMLError cases.
 */
public class EXMLDOMInUseAttribute extends EElXMLError
{
    
    /**
     * The int after code is internalCode, placed before message. The overload with message second
     * and internalCode third is a different signature, so swapping the order at a call site
     * selects a different base constructor.
     */
    public EXMLDOMInUseAttribute(int code, int internalCode, String message)
    {
        super(code, internalCode, message);
    }
    
    public EXMLDOMInUseAttribute(int code, int internalCode, String message, int socketCode)
    {
        super(code, internalCode, message, socketCode);
    }
    
    public EXMLDOMInUseAttribute(int code, int internalCode, String message, int socketCode, int middleware)
    {
        super(code, internalCode, message, socketCode, middleware);
    }
    
    /**
     * The overloads with socketCode and the overloads with middleware differ only by whether the
     * fifth argument is an int or a String; Java's overload resolution chooses between them.
     */
    public EXMLDOMInUseAttribute(int code, int internalCode, String message, int socketCode, String details)
    {
        super(code, internalCode, message, socketCode, details);
    }
    
    public EXMLDOMInUseAttribute(int code, int internalCode, String message, String details)
    {
        super(code, internalCode, message, details);
    }
    
    public EXMLDOMInUseAttribute(int code, int internalCode, String message, String details, String reserved)
    {
        super(code, internalCode, message, details, reserved);
    }
    
    public EXMLDOMInUseAttribute(int code, String message)
    {
        super(code, message);
    }
    
    public EXMLDOMInUseAttribute(int code, String message, int internalCode)
    {
        super(code, message, internalCode);
    }
    
    public EXMLDOMInUseAttribute(int code, String message, int internalCode, int socketCode)
    {
        super(code, message, internalCode, socketCode);
    }
    
    public EXMLDOMInUseAttribute(int code, String message, int internalCode, int socketCode, int middleware)
    {
        super(code, message, internalCode, socketCode, middleware);
    }
    
    /**
     * This overload carries two middleware values after socketCode and passes both straight
     * through.
     */
    public EXMLDOMInUseAttribute(int code, String message, int internalCode, int socketCode, int middleware, int middleware2)
    {
        super(code, message, internalCode, socketCode, middleware, middleware2);
    }
    
    public EXMLDOMInUseAttribute(int code, String message, int internalCode, String details)
    {
        super(code, message, internalCode, details);
    }
    
    /**
     * This overload needs a code alongside the cause and accepts only an Exception. A bare
     * Throwable without a code goes through the single-cause or message-and-cause overloads below.
     */
    public EXMLDOMInUseAttribute(int code, String message, Exception e)
    {
        super(code, message, e);
    }
    
    public EXMLDOMInUseAttribute(int code, String message, String details)
    {
        super(code, message, details);
    }
    
    public EXMLDOMInUseAttribute(int code, String message, String details, int socketCode)
    {
        super(code, message, details, socketCode);
    }
    
    public EXMLDOMInUseAttribute(int code, String message, String details, int socketCode, int middleware)
    {
        super(code, message, details, socketCode, middleware);
    }
    
    public EXMLDOMInUseAttribute(int code, String message, String details, String reserved)
    {
        super(code, message, details, reserved);
    }
    
    public EXMLDOMInUseAttribute(int code, String message, boolean writeEventLog)
    {
        super(code, message, writeEventLog);
    }
    
    public EXMLDOMInUseAttribute(String message)
    {
        super(message);
    }
    
    public EXMLDOMInUseAttribute(String message, Throwable cause)
    {
        super(message, cause);
    }
    
    /**
     * The Object[] reaches the base constructor as a single array argument.
     */
    public EXMLDOMInUseAttribute(String message, Object[] args)
    {
        super(message, args);
    }
    
    public EXMLDOMInUseAttribute(Throwable cause)
    {
        super(cause);
    }
    
    public EXMLDOMInUseAttribute()
    {
        super();
    }
}
