/*
 * Declares a narrower client error for a shut-down connection, one level below
 * EElHTTPSClientError, so code can catch it alone or through either of its supertypes
 * EElHTTPSClientError and EElHTTPSError. Every constructor passes its arguments unchanged and in
 * order to the EElHTTPSClientError constructor of the same shape, which forwards them on to
 * EElHTTPSError; no state or logic is added here.
 */
package obnorix.HTTP.Client;

public class EElHTTPSConnectionShutdownError extends obnorix.HTTP.Client.EElHTTPSClientError
{
    static {
        // Runs once at class initialization and calls this class's own static helper, which hides
        // the parent's helper of the same name and does nothing.
        fpc_init_typed_consts_helper();
    }

    public EElHTTPSConnectionShutdownError(String aMessage, Throwable cause)
    {
        super(aMessage, cause);
    }

    /**
     * A bare null third argument matches both this overload and the (int, String, Exception) one
     * and will not compile; cast it, as in (String) null.
     */
    public EElHTTPSConnectionShutdownError(int code, String message, String printfParam0)
    {
        super(code, message, printfParam0);
    }

    public EElHTTPSConnectionShutdownError(int code, String message, Exception cause)
    {
        super(code, message, cause);
    }

    public EElHTTPSConnectionShutdownError(int code, String message, int printfParam0, int printfParam1)
    {
        super(code, message, printfParam0, printfParam1);
    }

    public EElHTTPSConnectionShutdownError(int code, int subCode, String message, String printfParam0)
    {
        super(code, subCode, message, printfParam0);
    }

    public EElHTTPSConnectionShutdownError(String aMessage)
    {
        super(aMessage);
    }

    /**
     * Passing null for printfParams without a cast is ambiguous against the (String, Throwable)
     * overload.
     */
    public EElHTTPSConnectionShutdownError(String aMessage, Object[] printfParams)
    {
        super(aMessage, printfParams);
    }

    public EElHTTPSConnectionShutdownError(Throwable cause)
    {
        super(cause);
    }

    public EElHTTPSConnectionShutdownError(int code, int subCode, String message, String printfParam0, String printfParam1)
    {
        super(code, subCode, message, printfParam0, printfParam1);
    }

    public EElHTTPSConnectionShutdownError(int code, int subCode, String message, int printfParam0, String printfParam1)
    {
        super(code, subCode, message, printfParam0, printfParam1);
    }

    public EElHTTPSConnectionShutdownError(int code, int subCode, String message)
    {
        super(code, subCode, message);
    }

    public EElHTTPSConnectionShutdownError(int code, String message, int printfParam0, String printfParam1)
    {
        super(code, message, printfParam0, printfParam1);
    }

    public EElHTTPSConnectionShutdownError(int code, String message, String printfParam0, int printfParam1)
    {
        super(code, message, printfParam0, printfParam1);
    }

    public EElHTTPSConnectionShutdownError(int code, int subCode, String message, int printfParam0, int printfParam1)
    {
        super(code, subCode, message, printfParam0, printfParam1);
    }

    public EElHTTPSConnectionShutdownError(int code, String message, String printfParam0, String printfParam1)
    {
        super(code, message, printfParam0, printfParam1);
    }

    public EElHTTPSConnectionShutdownError(int code, int subCode, String message, int printfParam0)
    {
        super(code, subCode, message, printfParam0);
    }

    /**
     * Overloads with int trailing arguments are chosen over String ones by static type: (7, "m",
     * 3) lands here, while (7, "m", "3") goes to the String overload.
     */
    public EElHTTPSConnectionShutdownError(int code, String message, int printfParam0)
    {
        super(code, message, printfParam0);
    }

    public EElHTTPSConnectionShutdownError(int code, String message, boolean printfParam0)
    {
        super(code, message, printfParam0);
    }

    public EElHTTPSConnectionShutdownError(int code, String message, String printfParam0, int printfParam1, int printfParam2)
    {
        super(code, message, printfParam0, printfParam1, printfParam2);
    }

    public EElHTTPSConnectionShutdownError(int code, String message)
    {
        super(code, message);
    }

    public EElHTTPSConnectionShutdownError(int code, String message, int printfParam0, int printfParam1, int printfParam2)
    {
        super(code, message, printfParam0, printfParam1, printfParam2);
    }

    public EElHTTPSConnectionShutdownError(int code, String message, int printfParam0, int printfParam1, int printfParam2, int printfParam3)
    {
        super(code, message, printfParam0, printfParam1, printfParam2, printfParam3);
    }

    /**
     * The no-argument form passes nothing through; any code, message or cause is whatever the
     * superclass chain sets by default.
     */
    public EElHTTPSConnectionShutdownError()
    {
        super();
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

}
