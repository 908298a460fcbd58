/*
 * Provides an exception type of its own under EObnoRixError, letting a catch clause pick it out by
 * class while broader EObnoRixError handlers still catch it. A static initializer runs when the
 * class is initialized and calls a helper that does nothing.
 */
package obnorix.Cloud;

import obnorix.Base.EObnoRixError;

/**
 * Each constructor passes its arguments to the matching EObnoRixError constructor
 * unchanged; no fields are added, so instances differ from the base only by type.
 */
public class EElAuthenticatedDataReadStreamError extends EObnoRixError
{
    /**
     * Runs once, at class initialization, and finishes before any constructor executes.
     */
    static
    {
        fpc_init_typed_consts_helper();
    }
    
    /**
     * SubCode forms: a second int sits between code and message, and up to two further int or
     * string parameters may follow.
     */
    public EElAuthenticatedDataReadStreamError(int code, int SubCode, String MessageText)
    {
        super(code, SubCode, MessageText);
    }
    
    public EElAuthenticatedDataReadStreamError(int code, int SubCode, String MessageText, int Param1)
    {
        super(code, SubCode, MessageText, Param1);
    }
    
    public EElAuthenticatedDataReadStreamError(int code, int SubCode, String MessageText, int Param1, int Param2)
    {
        super(code, SubCode, MessageText, Param1, Param2);
    }
    
    public EElAuthenticatedDataReadStreamError(int code, int SubCode, String MessageText, int Param1, String Param2)
    {
        super(code, SubCode, MessageText, Param1, Param2);
    }
    
    public EElAuthenticatedDataReadStreamError(int code, int SubCode, String MessageText, String Param1)
    {
        super(code, SubCode, MessageText, Param1);
    }
    
    public EElAuthenticatedDataReadStreamError(int code, int SubCode, String MessageText, String Param1, String Param2)
    {
        super(code, SubCode, MessageText, Param1, Param2);
    }
    
    /**
     * Forms without SubCode: the message follows code directly, with up to four further parameters
     * after it.
     */
    public EElAuthenticatedDataReadStreamError(int code, String MessageText)
    {
        super(code, MessageText);
    }
    
    public EElAuthenticatedDataReadStreamError(int code, String MessageText, int Param1)
    {
        super(code, MessageText, Param1);
    }
    
    public EElAuthenticatedDataReadStreamError(int code, String MessageText, int Param1, int Param2)
    {
        super(code, MessageText, Param1, Param2);
    }
    
    public EElAuthenticatedDataReadStreamError(int code, String MessageText, int Param1, int Param2, int Param3)
    {
        super(code, MessageText, Param1, Param2, Param3);
    }
    
    public EElAuthenticatedDataReadStreamError(int code, String MessageText, int Param1, int Param2, int Param3, int Param4)
    {
        super(code, MessageText, Param1, Param2, Param3, Param4);
    }
    
    public EElAuthenticatedDataReadStreamError(int code, String MessageText, int Param1, String Param2)
    {
        super(code, MessageText, Param1, Param2);
    }
    
    /**
     * The cause must be an Exception; an Error or other Throwable needs the String,Throwable or
     * Throwable constructor, which take no code.
     */
    public EElAuthenticatedDataReadStreamError(int code, String MessageText, Exception ExceptionObject)
    {
        super(code, MessageText, ExceptionObject);
    }
    
    /**
     * Reached by every (int, String, String) call, as no other overload shares that shape; how the
     * two strings are used is up to the base.
     */
    public EElAuthenticatedDataReadStreamError(int code, String PartnerName, String SecondPartnerName)
    {
        super(code, PartnerName, SecondPartnerName);
    }
    
    public EElAuthenticatedDataReadStreamError(int code, String MessageText, String Param1, int Param2)
    {
        super(code, MessageText, Param1, Param2);
    }
    
    public EElAuthenticatedDataReadStreamError(int code, String MessageText, String Param1, int Param2, int Param3)
    {
        super(code, MessageText, Param1, Param2, Param3);
    }
    
    public EElAuthenticatedDataReadStreamError(int code, String MessageText, String Param1, String Param2)
    {
        super(code, MessageText, Param1, Param2);
    }
    
    /**
     * Not varargs, so the caller supplies an explicit Object[]; a bare null as the second argument
     * is ambiguous with the String,Throwable form.
     */
    public EElAuthenticatedDataReadStreamError(String MessageFormat, Object[] Args)
    {
        super(MessageFormat, Args);
    }
    
    /**
     * The implicit super() call depends on EObnoRixError keeping a no-argument constructor.
     */
    public EElAuthenticatedDataReadStreamError() { }
    
    public EElAuthenticatedDataReadStreamError(int code, String MessageText, boolean AdditionalInfo)
    {
        super(code, MessageText, AdditionalInfo);
    }
    
    /**
     * Passing a bare null here clashes with the Throwable overload and fails to compile unless
     * cast.
     */
    public EElAuthenticatedDataReadStreamError(String Message)
    {
        super(Message);
    }
    
    public EElAuthenticatedDataReadStreamError(String Message, Throwable Cause)
    {
        super(Message, Cause);
    }
    
    public EElAuthenticatedDataReadStreamError(Throwable Cause)
    {
        super(Cause);
    }
    
    /**
     * Empty, so the static block's call to it changes nothing.
     */
    public static void fpc_init_typed_consts_helper()
    {
    }
    
}
