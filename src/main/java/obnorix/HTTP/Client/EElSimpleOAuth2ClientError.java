/*
 * Declares an exception type that adds nothing to EObnoRixError but its own class. The constructor
 * overloads take an optional numeric code and sub-code, a message, a cause, an Object array, or up
 * to four trailing values of int, String or boolean type. Each one is matched to the EObnoRixError
 * constructor with the same signature. A static initializer runs once on class initialization.
 */
package obnorix.HTTP.Client;

/**
 * OAuth2 client error. It derives from EObnoRixError directly rather than from the HTTPS
 * error classes in this package, so handlers for those classes do not see it.
 */
public class EElSimpleOAuth2ClientError extends obnorix.Base.EObnoRixError
{
    static {
        // Calls the class's empty static helper once, at class initialization, before any instance
        // can be built.
        fpc_init_typed_consts_helper();
    }

    /**
     * All constructors forward to EObnoRixError without changing the arguments.
     */
    public EElSimpleOAuth2ClientError(String aMessage, Throwable cause)
    {
        super(aMessage, cause);
    }

    /**
     * With a plain null third argument this overload and the (int, String, Exception) one are
     * equally specific, so the call fails to compile until the null is cast.
     */
    public EElSimpleOAuth2ClientError(int code, String message, String printfParam0)
    {
        super(code, message, printfParam0);
    }

    public EElSimpleOAuth2ClientError(int code, String message, Exception cause)
    {
        super(code, message, cause);
    }

    /**
     * In overloads that take two ints before the message, the first is the code and the second the
     * sub-code; swapping them still compiles, so the order must be checked by eye.
     */
    public EElSimpleOAuth2ClientError(int code, int subCode, String message, int printfParam0, String printfParam1)
    {
        super(code, subCode, message, printfParam0, printfParam1);
    }

    public EElSimpleOAuth2ClientError(int code, String message, int printfParam0, int printfParam1)
    {
        super(code, message, printfParam0, printfParam1);
    }

    public EElSimpleOAuth2ClientError(int code, int subCode, String message, String printfParam0)
    {
        super(code, subCode, message, printfParam0);
    }

    public EElSimpleOAuth2ClientError(int code, int subCode, String message)
    {
        super(code, subCode, message);
    }

    public EElSimpleOAuth2ClientError(String aMessage)
    {
        super(aMessage);
    }

    /**
     * An untyped null for printfParams clashes with the (String, Throwable) overload; write
     * (Object[]) null to pick this one.
     */
    public EElSimpleOAuth2ClientError(String aMessage, Object[] printfParams)
    {
        super(aMessage, printfParams);
    }

    /**
     * new EElSimpleOAuth2ClientError(null) is ambiguous between this and the String constructor.
     */
    public EElSimpleOAuth2ClientError(Throwable cause)
    {
        super(cause);
    }

    public EElSimpleOAuth2ClientError(int code, String message, int printfParam0, String printfParam1)
    {
        super(code, message, printfParam0, printfParam1);
    }

    public EElSimpleOAuth2ClientError(int code, String message, String printfParam0, int printfParam1)
    {
        super(code, message, printfParam0, printfParam1);
    }

    public EElSimpleOAuth2ClientError(int code, int subCode, String message, int printfParam0, int printfParam1)
    {
        super(code, subCode, message, printfParam0, printfParam1);
    }

    public EElSimpleOAuth2ClientError(int code, String message, String printfParam0, String printfParam1)
    {
        super(code, message, printfParam0, printfParam1);
    }

    public EElSimpleOAuth2ClientError(int code, int subCode, String message, String printfParam0, String printfParam1)
    {
        super(code, subCode, message, printfParam0, printfParam1);
    }

    public EElSimpleOAuth2ClientError(int code, int subCode, String message, int printfParam0)
    {
        super(code, subCode, message, printfParam0);
    }

    public EElSimpleOAuth2ClientError(int code, String message, int printfParam0)
    {
        super(code, message, printfParam0);
    }

    /**
     * true or false as the third argument always reaches this overload, because no int, String or
     * Exception overload accepts a boolean.
     */
    public EElSimpleOAuth2ClientError(int code, String message, boolean printfParam0)
    {
        super(code, message, printfParam0);
    }

    public EElSimpleOAuth2ClientError(int code, String message)
    {
        super(code, message);
    }

    public EElSimpleOAuth2ClientError(int code, String message, String printfParam0, int printfParam1, int printfParam2)
    {
        super(code, message, printfParam0, printfParam1, printfParam2);
    }

    public EElSimpleOAuth2ClientError(int code, String message, int printfParam0, int printfParam1, int printfParam2)
    {
        super(code, message, printfParam0, printfParam1, printfParam2);
    }

    public EElSimpleOAuth2ClientError(int code, String message, int printfParam0, int printfParam1, int printfParam2, int printfParam3)
    {
        super(code, message, printfParam0, printfParam1, printfParam2, printfParam3);
    }

    /**
     * Leaves code, message and cause to EObnoRixError's defaults.
     */
    public EElSimpleOAuth2ClientError()
    {
        super();
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

}
