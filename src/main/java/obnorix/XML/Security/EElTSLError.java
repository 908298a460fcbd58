/*
 * Defines the exception type for TSL failures as a subclass of EObnoRixError that adds no fields
 * or behavior. Its static initializer calls the class's empty constant-initialization helper once,
 * when the class loads.
 */
package obnorix.XML.Security;

import obnorix.Base.EObnoRixError;

/**
 * Error type for TSL code. Every constructor passes its arguments unchanged to
 * EObnoRixError, so messages, codes and causes behave exactly as in the base class.
 */
public class EElTSLError extends EObnoRixError
{
    static
    {
        fpc_init_typed_consts_helper();
    }


    /**
     * The overloads fall into three groups: error class and text with optional arguments, error
     * class with a numeric code, and plain message or cause forms.
     */
    public EElTSLError(int errorClass, String errorText)
    {
        super(errorClass, errorText);
    }

    /**
     * From here through the two-int form, every overload takes errorCode as the int right after
     * the error class.
     */
    public EElTSLError(int errorClass, int errorCode, String errorText)
    {
        super(errorClass, errorCode, errorText);
    }

    public EElTSLError(int errorClass, int errorCode, String errorText, String arg1)
    {
        super(errorClass, errorCode, errorText, arg1);
    }

    public EElTSLError(int errorClass, int errorCode, String errorText, String arg1, String arg2)
    {
        super(errorClass, errorCode, errorText, arg1, arg2);
    }

    public EElTSLError(int errorClass, int errorCode, String errorText, int arg1)
    {
        super(errorClass, errorCode, errorText, arg1);
    }

    public EElTSLError(int errorClass, int errorCode, String errorText, int arg1, String arg2)
    {
        super(errorClass, errorCode, errorText, arg1, arg2);
    }

    public EElTSLError(int errorClass, int errorCode, String errorText, int arg1, int arg2)
    {
        super(errorClass, errorCode, errorText, arg1, arg2);
    }

    /**
     * From here on errorCode is omitted, so an int after the text is an argument rather than a
     * code. The argument types at the call site alone pick the overload.
     */
    public EElTSLError(int errorClass, String errorText, int arg1)
    {
        super(errorClass, errorText, arg1);
    }

    public EElTSLError(int errorClass, String errorText, int arg1, int arg2)
    {
        super(errorClass, errorText, arg1, arg2);
    }

    public EElTSLError(int errorClass, String errorText, int arg1, int arg2, int arg3)
    {
        super(errorClass, errorText, arg1, arg2, arg3);
    }

    public EElTSLError(int errorClass, String errorText, int arg1, String arg2)
    {
        super(errorClass, errorText, arg1, arg2);
    }

    /**
     * Keeps a caught Exception as the cause, alongside the error class and text.
     */
    public EElTSLError(int errorClass, String errorText, Exception cause)
    {
        super(errorClass, errorText, cause);
    }

    public EElTSLError(int errorClass, String errorText, String arg1)
    {
        super(errorClass, errorText, arg1);
    }

    public EElTSLError(int errorClass, String errorText, String arg1, int arg2)
    {
        super(errorClass, errorText, arg1, arg2);
    }

    public EElTSLError(int errorClass, String errorText, String arg1, int arg2, int arg3)
    {
        super(errorClass, errorText, arg1, arg2, arg3);
    }

    public EElTSLError(int errorClass, String errorText, String arg1, String arg2)
    {
        super(errorClass, errorText, arg1, arg2);
    }

    public EElTSLError(int errorClass, String errorText, int arg1, int arg2, int arg3, int arg4)
    {
        super(errorClass, errorText, arg1, arg2, arg3, arg4);
    }

    public EElTSLError(int errorClass, String errorText, boolean flag)
    {
        super(errorClass, errorText, flag);
    }

    /**
     * Takes a string and an Object array of arguments, with no error class.
     */
    public EElTSLError(String s, Object[] args)
    {
        super(s, args);
    }

    /**
     * This form and the next two carry no error class at all.
     */
    public EElTSLError(String msg, Throwable cause)
    {
        super(msg, cause);
    }

    public EElTSLError(Throwable cause)
    {
        super(cause);
    }

    public EElTSLError(String message)
    {
        super(message);
    }

    /**
     * Relies on the base class's own no-argument constructor.
     */
    public EElTSLError()
    {
    }

    /**
     * Empty, but it is called from the static initializer, so any code added here runs once at
     * class load.
     */
    public static void fpc_init_typed_consts_helper()
    {
    }

}
