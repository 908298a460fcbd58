/*
 * Exception used for SOAP client parameter values that cannot be read as their declared type: the
 * Boolean parameter getter throws it with SSOAPInvalidBooleanValue, and the Base64 getter throws
 * it with SSOAPParamNotABase64 plus the offending text. All but one constructor pass their
 * arguments unchanged to the EElXMLSOAPError constructor of the same shape, so code, subcode,
 * message and detail are stored in that base class. The (int, String, Object[]) overload is the
 * one that differs, because it builds the final message itself before delegating.
 */
package obnorix.SOAP.Client;

import obnorix.Base.SBStrUtils;

import obnorix.SOAP.EElXMLSOAPError;

public class EElXMLSOAPParameterError extends EElXMLSOAPError
{
    static 
    {
        fpc_init_typed_consts_helper();
    }


    /**
     * Overloads that start with two ints treat the second one as a subcode, and pass any trailing
     * int or String arguments on in order without checks.
     */
    public EElXMLSOAPParameterError(int code, int subCode, String detail)
    {
        super(code, subCode, detail);
    }


    public EElXMLSOAPParameterError(int code, int subCode, String detail, int param2)
    {
        super(code, subCode, detail, param2);
    }


    public EElXMLSOAPParameterError(int code, int subCode, String detail, int param2, int param3)
    {
        super(code, subCode, detail, param2, param3);
    }


    public EElXMLSOAPParameterError(int code, int subCode, String detail, int param2, String param3)
    {
        super(code, subCode, detail, param2, param3);
    }


    public EElXMLSOAPParameterError(int code, int subCode, String detail, String param2)
    {
        super(code, subCode, detail, param2);
    }


    public EElXMLSOAPParameterError(int code, int subCode, String detail, String param2, String param3)
    {
        super(code, subCode, detail, param2, param3);
    }


    /**
     * The Base64 getter uses this (int, String, String) shape, passing the undecodable text as the
     * detail argument.
     */
    public EElXMLSOAPParameterError(int code, String message, String detail)
    {
        super(code, message, detail);
    }


    public EElXMLSOAPParameterError(int code, String message, int subCode)
    {
        super(code, message, subCode);
    }


    public EElXMLSOAPParameterError(int code, String message, int subCode, int param3)
    {
        super(code, message, subCode, param3);
    }


    public EElXMLSOAPParameterError(int code, String message, int subCode, int param3, int param4)
    {
        super(code, message, subCode, param3, param4);
    }


    public EElXMLSOAPParameterError(int code, String message, int subCode, int param3, int param4, int param5)
    {
        super(code, message, subCode, param3, param4, param5);
    }


    public EElXMLSOAPParameterError(int code, String message, int subCode, String param3)
    {
        super(code, message, subCode, param3);
    }


    /**
     * The cause is forwarded along with the code and message.
     */
    public EElXMLSOAPParameterError(int code, String message, Exception e)
    {
        super(code, message, e);
    }


    /**
     * The Boolean getter uses this two-argument form, supplying only a code and a fixed message.
     */
    public EElXMLSOAPParameterError(int code, String message)
    {
        super(code, message);
    }


    public EElXMLSOAPParameterError(int code, String message, String detail, int param3)
    {
        super(code, message, detail, param3);
    }


    public EElXMLSOAPParameterError(int code, String message, String detail, int param3, int param4)
    {
        super(code, message, detail, param3, param4);
    }


    public EElXMLSOAPParameterError(int code, String message, String detail, String param3)
    {
        super(code, message, detail, param3);
    }


    public EElXMLSOAPParameterError(int code, String message, boolean passSubcode)
    {
        super(code, message, passSubcode);
    }


    public EElXMLSOAPParameterError(String message)
    {
        super(message);
    }


    public EElXMLSOAPParameterError(String message, Throwable throwable)
    {
        super(message, throwable);
    }


    /**
     * message is a format pattern for SBStrUtils.format, filled from args.
     */
    public EElXMLSOAPParameterError(int code, String message, Object[] args)
    {
        // This is the only overload that formats here, so the base class receives a finished
        // string and never sees args.
        super(code, SBStrUtils.format(message, args));
    }

    /**
     * Unlike the int-coded overload above, this one passes the pattern and args to the base class
     * unformatted.
     */
    public EElXMLSOAPParameterError(String message, Object[] args)
    {
        super(message, args);
    }


    public EElXMLSOAPParameterError(Throwable throwable)
    {
        super(throwable);
    }


    public EElXMLSOAPParameterError()
    {
        super();
    }


    public static void fpc_init_typed_consts_helper()
    {
    }


}
