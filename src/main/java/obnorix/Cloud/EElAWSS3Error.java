/*
 * Declares a separate exception type under EObnoRixError, so handlers can catch it by name while
 * general EObnoRixError handlers still receive it. Its static initializer calls a helper whose
 * body is empty.
 */
package obnorix.Cloud;

import obnorix.Base.EObnoRixError;

/**
 * Subclass of EObnoRixError whose constructors all forward straight to the base, with no
 * extra fields.
 */
public class EElAWSS3Error extends EObnoRixError
{
    /**
     * Executes a single time, on class initialization, ahead of any constructor.
     */
    static
    {
        fpc_init_typed_consts_helper();
    }
    
    public EElAWSS3Error(int code, int SubCode, String MessageText)
    {
        super(code, SubCode, MessageText);
    }
    
    public EElAWSS3Error(int code, int SubCode, String MessageText, int Param1)
    {
        super(code, SubCode, MessageText, Param1);
    }
    
    public EElAWSS3Error(int code, int SubCode, String MessageText, int Param1, int Param2)
    {
        super(code, SubCode, MessageText, Param1, Param2);
    }
    
    public EElAWSS3Error(int code, int SubCode, String MessageText, int Param1, String Param2)
    {
        super(code, SubCode, MessageText, Param1, Param2);
    }
    
    public EElAWSS3Error(int code, int SubCode, String MessageText, String Param1)
    {
        super(code, SubCode, MessageText, Param1);
    }
    
    public EElAWSS3Error(int code, int SubCode, String MessageText, String Param1, String Param2)
    {
        super(code, SubCode, MessageText, Param1, Param2);
    }
    
    /**
     * The two-argument int-and-message form; the overloads after it add int, string, exception or
     * boolean parameters after the message.
     */
    public EElAWSS3Error(int code, String MessageText)
    {
        super(code, MessageText);
    }
    
    public EElAWSS3Error(int code, String MessageText, int Param1)
    {
        super(code, MessageText, Param1);
    }
    
    public EElAWSS3Error(int code, String MessageText, int Param1, int Param2)
    {
        super(code, MessageText, Param1, Param2);
    }
    
    public EElAWSS3Error(int code, String MessageText, int Param1, int Param2, int Param3)
    {
        super(code, MessageText, Param1, Param2, Param3);
    }
    
    public EElAWSS3Error(int code, String MessageText, int Param1, int Param2, int Param3, int Param4)
    {
        super(code, MessageText, Param1, Param2, Param3, Param4);
    }
    
    public EElAWSS3Error(int code, String MessageText, int Param1, String Param2)
    {
        super(code, MessageText, Param1, Param2);
    }
    
    /**
     * Because the parameter type is Exception, passing a java.lang.Error here does not compile;
     * only the String,Throwable and Throwable forms accept any Throwable.
     */
    public EElAWSS3Error(int code, String MessageText, Exception ExceptionObject)
    {
        super(code, MessageText, ExceptionObject);
    }
    
    /**
     * Every call shaped (int, String, String) binds here, since no other overload has that shape;
     * the base constructor decides what the two strings mean.
     */
    public EElAWSS3Error(int code, String PartnerName, String SecondPartnerName)
    {
        super(code, PartnerName, SecondPartnerName);
    }
    
    public EElAWSS3Error(int code, String MessageText, String Param1, int Param2)
    {
        super(code, MessageText, Param1, Param2);
    }
    
    public EElAWSS3Error(int code, String MessageText, String Param1, int Param2, int Param3)
    {
        super(code, MessageText, Param1, Param2, Param3);
    }
    
    public EElAWSS3Error(int code, String MessageText, String Param1, String Param2)
    {
        super(code, MessageText, Param1, Param2);
    }
    
    /**
     * Object[] rather than varargs, so callers pass an explicit array; a bare null second argument
     * is ambiguous with the String,Throwable form and will not compile.
     */
    public EElAWSS3Error(String MessageFormat, Object[] Args)
    {
        super(MessageFormat, Args);
    }
    
    /**
     * The implicit super() needs a no-argument constructor in EObnoRixError.
     */
    public EElAWSS3Error() { }
    
    public EElAWSS3Error(int code, String MessageText, boolean AdditionalInfo)
    {
        super(code, MessageText, AdditionalInfo);
    }
    
    /**
     * new EElAWSS3Error(null) will not compile, since String and Throwable both accept null; a
     * cast resolves it.
     */
    public EElAWSS3Error(String Message)
    {
        super(Message);
    }
    
    public EElAWSS3Error(String Message, Throwable Cause)
    {
        super(Message, Cause);
    }
    
    public EElAWSS3Error(Throwable Cause)
    {
        super(Cause);
    }
    
    /**
     * Has no body, so calling it, as the static block does, has no effect.
     */
    public static void fpc_init_typed_consts_helper()
    {
    }
    
}
