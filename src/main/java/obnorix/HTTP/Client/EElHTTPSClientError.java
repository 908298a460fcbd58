/*
 * Declares an exception type for HTTPS client failures that sits below EElHTTPSError, so a handler
 * for EElHTTPSClientError also receives subclasses such as EElHTTPSConnectionShutdownError while
 * other EElHTTPSError kinds pass by. Each constructor hands its arguments, in the same order, to
 * the EElHTTPSError constructor with the matching parameter list; the class adds no fields and no
 * behaviour of its own. A static initializer runs once when the class is first initialized.
 */
package obnorix.HTTP.Client;

public class EElHTTPSClientError extends obnorix.HTTP.EElHTTPSError
{
    static {
        // Runs when the class is initialized; the helper it calls has an empty body, so nothing
        // else happens at that point.
        fpc_init_typed_consts_helper();
    }

    public EElHTTPSClientError(String aMessage, Throwable cause)
    {
        super(aMessage, cause);
    }

    /**
     * The (int, String, String) and (int, String, Exception) overloads compete for a bare null
     * third argument: new EElHTTPSClientError(1, "m", null) does not compile, so cast the null to
     * pick one.
     */
    public EElHTTPSClientError(int code, String message, String printfParam0)
    {
        super(code, message, printfParam0);
    }

    public EElHTTPSClientError(int code, String message, Exception cause)
    {
        super(code, message, cause);
    }

    public EElHTTPSClientError(int code, String message, int printfParam0, int printfParam1)
    {
        super(code, message, printfParam0, printfParam1);
    }

    public EElHTTPSClientError(int code, int subCode, String message, String printfParam0)
    {
        super(code, subCode, message, printfParam0);
    }

    public EElHTTPSClientError(String aMessage)
    {
        super(aMessage);
    }

    /**
     * A literal null as the second argument is likewise ambiguous between this overload and the
     * (String, Throwable) one.
     */
    public EElHTTPSClientError(String aMessage, Object[] printfParams)
    {
        super(aMessage, printfParams);
    }

    /**
     * With a single null argument this and the String overload clash, so new
     * EElHTTPSClientError(null) needs a cast.
     */
    public EElHTTPSClientError(Throwable cause)
    {
        super(cause);
    }

    public EElHTTPSClientError(int code, int subCode, String message, String printfParam0, String printfParam1)
    {
        super(code, subCode, message, printfParam0, printfParam1);
    }

    public EElHTTPSClientError(int code, int subCode, String message, int printfParam0, String printfParam1)
    {
        super(code, subCode, message, printfParam0, printfParam1);
    }

    public EElHTTPSClientError(int code, int subCode, String message)
    {
        super(code, subCode, message);
    }

    public EElHTTPSClientError(int code, String message, int printfParam0, String printfParam1)
    {
        super(code, message, printfParam0, printfParam1);
    }

    public EElHTTPSClientError(int code, String message, String printfParam0, int printfParam1)
    {
        super(code, message, printfParam0, printfParam1);
    }

    public EElHTTPSClientError(int code, int subCode, String message, int printfParam0, int printfParam1)
    {
        super(code, subCode, message, printfParam0, printfParam1);
    }

    public EElHTTPSClientError(int code, String message, String printfParam0, String printfParam1)
    {
        super(code, message, printfParam0, printfParam1);
    }

    public EElHTTPSClientError(int code, int subCode, String message, int printfParam0)
    {
        super(code, subCode, message, printfParam0);
    }

    public EElHTTPSClientError(int code, String message, int printfParam0)
    {
        super(code, message, printfParam0);
    }

    /**
     * A boolean third argument selects this overload rather than an int one, since Java never
     * converts boolean to int.
     */
    public EElHTTPSClientError(int code, String message, boolean printfParam0)
    {
        super(code, message, printfParam0);
    }

    public EElHTTPSClientError(int code, String message, String printfParam0, int printfParam1, int printfParam2)
    {
        super(code, message, printfParam0, printfParam1, printfParam2);
    }

    public EElHTTPSClientError(int code, String message)
    {
        super(code, message);
    }

    public EElHTTPSClientError(int code, String message, int printfParam0, int printfParam1, int printfParam2)
    {
        super(code, message, printfParam0, printfParam1, printfParam2);
    }

    public EElHTTPSClientError(int code, String message, int printfParam0, int printfParam1, int printfParam2, int printfParam3)
    {
        super(code, message, printfParam0, printfParam1, printfParam2, printfParam3);
    }

    public EElHTTPSClientError()
    {
        super();
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

}
