/*
 * Declares a U2F protocol-violation exception that holds no fields and overrides nothing. Every
 * constructor forwards its arguments in their given order to the matching EElU2FError constructor.
 * A handler for EElU2FError or any of its ancestors catches it too.
 */
package obnorix.PKI;

/**
 * A U2F message that breaks the protocol.
 */
public class EElU2FProtocolError extends EElU2FError
{
    
    /**
     * Two three-argument forms exist, (code, internalCode, message) here and (code, message,
     * internalCode) at 169. Overload resolution picks one by the position of the String, so the
     * two ints cannot be swapped by mistake.
     */
    public EElU2FProtocolError(int code, int internalCode, String message)
    {
        super(code, internalCode, message);
    }
    
    public EElU2FProtocolError(int code, int internalCode, String message, int socketCode)
    {
        super(code, internalCode, message, socketCode);
    }
    
    public EElU2FProtocolError(int code, int internalCode, String message, int socketCode, int middleware)
    {
        super(code, internalCode, message, socketCode, middleware);
    }
    
    /**
     * This form and the one at 144 match on their first four arguments and differ only in the
     * last: a String here, an int there.
     */
    public EElU2FProtocolError(int code, int internalCode, String message, int socketCode, String details)
    {
        super(code, internalCode, message, socketCode, details);
    }
    
    public EElU2FProtocolError(int code, int internalCode, String message, String details)
    {
        super(code, internalCode, message, details);
    }
    
    public EElU2FProtocolError(int code, int internalCode, String message, String details, String reserved)
    {
        super(code, internalCode, message, details, reserved);
    }
    
    public EElU2FProtocolError(int code, String message)
    {
        super(code, message);
    }
    
    public EElU2FProtocolError(int code, String message, int internalCode)
    {
        super(code, message, internalCode);
    }
    
    public EElU2FProtocolError(int code, String message, int internalCode, int socketCode)
    {
        super(code, message, internalCode, socketCode);
    }
    
    public EElU2FProtocolError(int code, String message, int internalCode, int socketCode, int middleware)
    {
        super(code, message, internalCode, socketCode, middleware);
    }
    
    public EElU2FProtocolError(int code, String message, int internalCode, int socketCode, int middleware, int middleware2)
    {
        super(code, message, internalCode, socketCode, middleware, middleware2);
    }
    
    public EElU2FProtocolError(int code, String message, int internalCode, String details)
    {
        super(code, message, internalCode, details);
    }
    
    /**
     * The wrapped exception is passed to the superclass unchanged; how it is stored is decided
     * there.
     */
    public EElU2FProtocolError(int code, String message, Exception e)
    {
        super(code, message, e);
    }
    
    public EElU2FProtocolError(int code, String message, String details)
    {
        super(code, message, details);
    }
    
    public EElU2FProtocolError(int code, String message, String details, int socketCode)
    {
        super(code, message, details, socketCode);
    }
    
    public EElU2FProtocolError(int code, String message, String details, int socketCode, int middleware)
    {
        super(code, message, details, socketCode, middleware);
    }
    
    public EElU2FProtocolError(int code, String message, String details, String reserved)
    {
        super(code, message, details, reserved);
    }
    
    /**
     * The boolean is forwarded as given, and the superclass alone acts on it.
     */
    public EElU2FProtocolError(int code, String message, boolean writeEventLog)
    {
        super(code, message, writeEventLog);
    }
    
    public EElU2FProtocolError(String message)
    {
        super(message);
    }
    
    public EElU2FProtocolError(String message, Throwable cause)
    {
        super(message, cause);
    }
    
    /**
     * The arguments array goes to the superclass without a null or length check here.
     */
    public EElU2FProtocolError(String message, Object[] args)
    {
        super(message, args);
    }
    
    public EElU2FProtocolError(Throwable cause)
    {
        super(cause);
    }
    
    /**
     * All values come from the superclass defaults.
     */
    public EElU2FProtocolError()
    {
        super();
    }
}
