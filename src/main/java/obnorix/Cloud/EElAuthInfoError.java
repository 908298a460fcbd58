/*
 * Adds a distinct type beneath EObnoRixError that catch clauses can target on its own, while
 * EObnoRixError handlers still catch it. When the class is initialized, a static block calls an
 * empty helper.
 */
package obnorix.Cloud;

import obnorix.Base.EObnoRixError;

/**
 * Every constructor hands its arguments to the same-shaped EObnoRixError constructor; the
 * class adds no behaviour.
 */
public class EElAuthInfoError extends EObnoRixError
{
    /**
     * Class initialization runs this exactly once, before the first instance is built; the called
     * helper is empty.
     */
    static
    {
        fpc_init_typed_consts_helper();
    }
    
    /**
     * The six forms starting here carry SubCode as a second int placed before the message text.
     */
    public EElAuthInfoError(int code, int SubCode, String MessageText)
    {
        super(code, SubCode, MessageText);
    }
    
    public EElAuthInfoError(int code, int SubCode, String MessageText, int Param1)
    {
        super(code, SubCode, MessageText, Param1);
    }
    
    public EElAuthInfoError(int code, int SubCode, String MessageText, int Param1, int Param2)
    {
        super(code, SubCode, MessageText, Param1, Param2);
    }
    
    public EElAuthInfoError(int code, int SubCode, String MessageText, int Param1, String Param2)
    {
        super(code, SubCode, MessageText, Param1, Param2);
    }
    
    public EElAuthInfoError(int code, int SubCode, String MessageText, String Param1)
    {
        super(code, SubCode, MessageText, Param1);
    }
    
    public EElAuthInfoError(int code, int SubCode, String MessageText, String Param1, String Param2)
    {
        super(code, SubCode, MessageText, Param1, Param2);
    }
    
    public EElAuthInfoError(int code, String MessageText)
    {
        super(code, MessageText);
    }
    
    public EElAuthInfoError(int code, String MessageText, int Param1)
    {
        super(code, MessageText, Param1);
    }
    
    public EElAuthInfoError(int code, String MessageText, int Param1, int Param2)
    {
        super(code, MessageText, Param1, Param2);
    }
    
    public EElAuthInfoError(int code, String MessageText, int Param1, int Param2, int Param3)
    {
        super(code, MessageText, Param1, Param2, Param3);
    }
    
    public EElAuthInfoError(int code, String MessageText, int Param1, int Param2, int Param3, int Param4)
    {
        super(code, MessageText, Param1, Param2, Param3, Param4);
    }
    
    public EElAuthInfoError(int code, String MessageText, int Param1, String Param2)
    {
        super(code, MessageText, Param1, Param2);
    }
    
    /**
     * Accepts only an Exception as the inner object; other Throwables must go through the
     * String,Throwable or Throwable forms.
     */
    public EElAuthInfoError(int code, String MessageText, Exception ExceptionObject)
    {
        super(code, MessageText, ExceptionObject);
    }
    
    /**
     * Every (int, String, String) call resolves to this overload, whatever the strings hold,
     * because no other constructor has that shape.
     */
    public EElAuthInfoError(int code, String PartnerName, String SecondPartnerName)
    {
        super(code, PartnerName, SecondPartnerName);
    }
    
    public EElAuthInfoError(int code, String MessageText, String Param1, int Param2)
    {
        super(code, MessageText, Param1, Param2);
    }
    
    public EElAuthInfoError(int code, String MessageText, String Param1, int Param2, int Param3)
    {
        super(code, MessageText, Param1, Param2, Param3);
    }
    
    public EElAuthInfoError(int code, String MessageText, String Param1, String Param2)
    {
        super(code, MessageText, Param1, Param2);
    }
    
    /**
     * Args is an ordinary array parameter, not varargs, so callers pass a built Object[].
     */
    public EElAuthInfoError(String MessageFormat, Object[] Args)
    {
        super(MessageFormat, Args);
    }
    
    /**
     * Without an explicit super call, Java inserts super(), so EObnoRixError must keep a
     * no-argument constructor for this to compile.
     */
    public EElAuthInfoError() { }
    
    public EElAuthInfoError(int code, String MessageText, boolean AdditionalInfo)
    {
        super(code, MessageText, AdditionalInfo);
    }
    
    /**
     * A bare null argument matches both this and the Throwable form, which makes the call
     * ambiguous at compile time.
     */
    public EElAuthInfoError(String Message)
    {
        super(Message);
    }
    
    public EElAuthInfoError(String Message, Throwable Cause)
    {
        super(Message, Cause);
    }
    
    public EElAuthInfoError(Throwable Cause)
    {
        super(Cause);
    }
    
    public static void fpc_init_typed_consts_helper()
    {
    }
    
}
