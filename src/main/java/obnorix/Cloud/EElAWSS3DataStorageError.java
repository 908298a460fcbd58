/*
 * Declares an exception type directly under EObnoRixError, so a catch clause can single it out
 * while a catch of EObnoRixError still receives it. Initializing the class runs a static block
 * that calls a helper with an empty body.
 */
package obnorix.Cloud;

import obnorix.Base.EObnoRixError;

/**
 * Each constructor passes its arguments unchanged to the matching EObnoRixError constructor
 * and adds no state.
 */
public class EElAWSS3DataStorageError extends EObnoRixError
{
    /**
     * Runs once when the JVM initializes the class, before the first constructor call; the helper
     * it calls has an empty body, so nothing changes.
     */
    static
    {
        fpc_init_typed_consts_helper();
    }
    
    /**
     * SubCode forms take a second int between code and message; without a SubCode, the
     * int-then-message forms further down apply.
     */
    public EElAWSS3DataStorageError(int code, int SubCode, String MessageText)
    {
        super(code, SubCode, MessageText);
    }
    
    public EElAWSS3DataStorageError(int code, int SubCode, String MessageText, int Param1)
    {
        super(code, SubCode, MessageText, Param1);
    }
    
    public EElAWSS3DataStorageError(int code, int SubCode, String MessageText, int Param1, int Param2)
    {
        super(code, SubCode, MessageText, Param1, Param2);
    }
    
    public EElAWSS3DataStorageError(int code, int SubCode, String MessageText, int Param1, String Param2)
    {
        super(code, SubCode, MessageText, Param1, Param2);
    }
    
    public EElAWSS3DataStorageError(int code, int SubCode, String MessageText, String Param1)
    {
        super(code, SubCode, MessageText, Param1);
    }
    
    public EElAWSS3DataStorageError(int code, int SubCode, String MessageText, String Param1, String Param2)
    {
        super(code, SubCode, MessageText, Param1, Param2);
    }
    
    public EElAWSS3DataStorageError(int code, String MessageText)
    {
        super(code, MessageText);
    }
    
    public EElAWSS3DataStorageError(int code, String MessageText, int Param1)
    {
        super(code, MessageText, Param1);
    }
    
    public EElAWSS3DataStorageError(int code, String MessageText, int Param1, int Param2)
    {
        super(code, MessageText, Param1, Param2);
    }
    
    public EElAWSS3DataStorageError(int code, String MessageText, int Param1, int Param2, int Param3)
    {
        super(code, MessageText, Param1, Param2, Param3);
    }
    
    public EElAWSS3DataStorageError(int code, String MessageText, int Param1, int Param2, int Param3, int Param4)
    {
        super(code, MessageText, Param1, Param2, Param3, Param4);
    }
    
    public EElAWSS3DataStorageError(int code, String MessageText, int Param1, String Param2)
    {
        super(code, MessageText, Param1, Param2);
    }
    
    /**
     * The parameter is an Exception, not a Throwable, so passing an Error or other non-Exception
     * Throwable here will not compile.
     */
    public EElAWSS3DataStorageError(int code, String MessageText, Exception ExceptionObject)
    {
        super(code, MessageText, ExceptionObject);
    }
    
    /**
     * This is the only (int, String, String) overload, so Java resolves every such call here,
     * including a message text with one string parameter; the base decides how the two strings are
     * read.
     */
    public EElAWSS3DataStorageError(int code, String PartnerName, String SecondPartnerName)
    {
        super(code, PartnerName, SecondPartnerName);
    }
    
    public EElAWSS3DataStorageError(int code, String MessageText, String Param1, int Param2)
    {
        super(code, MessageText, Param1, Param2);
    }
    
    public EElAWSS3DataStorageError(int code, String MessageText, String Param1, int Param2, int Param3)
    {
        super(code, MessageText, Param1, Param2, Param3);
    }
    
    public EElAWSS3DataStorageError(int code, String MessageText, String Param1, String Param2)
    {
        super(code, MessageText, Param1, Param2);
    }
    
    /**
     * Args is a plain array, not varargs, so callers must build the Object[] themselves.
     */
    public EElAWSS3DataStorageError(String MessageFormat, Object[] Args)
    {
        super(MessageFormat, Args);
    }
    
    /**
     * With no explicit super call, this relies on EObnoRixError having a no-argument
     * constructor.
     */
    public EElAWSS3DataStorageError() { }
    
    public EElAWSS3DataStorageError(int code, String MessageText, boolean AdditionalInfo)
    {
        super(code, MessageText, AdditionalInfo);
    }
    
    /**
     * A call with a bare null argument is ambiguous between this and the Throwable overload and
     * fails to compile; casting the null picks one.
     */
    public EElAWSS3DataStorageError(String Message)
    {
        super(Message);
    }
    
    public EElAWSS3DataStorageError(String Message, Throwable Cause)
    {
        super(Message, Cause);
    }
    
    public EElAWSS3DataStorageError(Throwable Cause)
    {
        super(Cause);
    }
    
    /**
     * Empty body, so the static block's call to it has no effect.
     */
    public static void fpc_init_typed_consts_helper()
    {
    }
    
}
