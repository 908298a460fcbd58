/*
 * Supplies the exception type for CAdES signature processing, with one constructor for each
 * argument layout EObnoRixError accepts, so a throw site can report codes, subcodes, data and
 * numeric or text parameters in whichever form it has.
 */
package obnorix.PKI;

import obnorix.Base.EObnoRixError;

/**
 * Raised for CAdES signature processing failures and catchable as EObnoRixError. It holds
 * no fields of its own; every constructor forwards its arguments in the same order to the
 * superclass.
 */
public class EElCAdESSignatureProcessorError extends EObnoRixError {

    public EElCAdESSignatureProcessorError(final int ErrorCode, final String Message)
    {
        super(ErrorCode,Message);
    }

    /**
     * A null third argument with no cast matches this and the (int, String, Exception) overload
     * alike, which is a compile-time ambiguity.
     */
    public EElCAdESSignatureProcessorError(final int ErrorCode, final String Data, final String Message)
    {
        super(ErrorCode, Data,Message);
    }

    public EElCAdESSignatureProcessorError(final int ErrorCode, final String Data, final Exception InnerExcept)
    {
        super(ErrorCode, Data,InnerExcept);
    }

    public EElCAdESSignatureProcessorError(final int ErrorCode, final String Data, final String Message, final int Offset, final int Length)
    {
        super(ErrorCode, Data, Message , Offset, Length);
    }

    /**
     * Differs from the three-argument Data overloads only by the boolean, so a call with true or
     * false lands here rather than on the String or int forms.
     */
    public EElCAdESSignatureProcessorError(int ErrorCode, String Data, boolean isSimpleData)
    {
        super(ErrorCode, Data, isSimpleData);
    }

    /**
     * Because the second parameter here is int, a call like (3, 4, "m", 1) resolves to this
     * overload; the Data overloads below need a String in that position.
     */
    public EElCAdESSignatureProcessorError(int ErrorCode, int Subcode, String Message, int Param1)
    {
        super(ErrorCode, Subcode, Message, Param1);
    }

    public EElCAdESSignatureProcessorError(int ErrorCode, int Subcode, String Message, int Param1, int Param2)
    {
        super(ErrorCode, Subcode, Message, Param1, Param2);
    }

    public EElCAdESSignatureProcessorError(int ErrorCode, int Subcode, String Message, int Param1, String Param2)
    {
        super(ErrorCode, Subcode, Message, Param1, Param2);
    }

    public EElCAdESSignatureProcessorError(int ErrorCode, int Subcode, String Message, String Param1)
    {
        super(ErrorCode, Subcode, Message, Param1);
    }

    public EElCAdESSignatureProcessorError(int ErrorCode, int Subcode, String Message, String Param1, String Param2)
    {
        super(ErrorCode, Subcode, Message, Param1, Param2);
    }

    public EElCAdESSignatureProcessorError(int ErrorCode, int Subcode, String Message)
    {
        super(ErrorCode, Subcode, Message);
    }

    public EElCAdESSignatureProcessorError(int ErrorCode, String Data, int Param1)
    {
        super(ErrorCode, Data, Param1);
    }

    public EElCAdESSignatureProcessorError(int ErrorCode, String Data, int Param1, int Param2)
    {
        super(ErrorCode, Data, Param1, Param2);
    }

    public EElCAdESSignatureProcessorError(int ErrorCode, String Data, int Param1, int Param2, int Param3)
    {
        super(ErrorCode, Data, Param1, Param2, Param3);
    }

    /**
     * Longest int-parameter form, with four ints after Data; a call with fewer ints picks the
     * matching shorter overload above.
     */
    public EElCAdESSignatureProcessorError(int ErrorCode, String Data, int Param1, int Param2, int Param3, int Param4)
    {
        super(ErrorCode, Data, Param1, Param2, Param3, Param4);
    }

    public EElCAdESSignatureProcessorError(int ErrorCode, String Data, int Param1, String Param2)
    {
        super(ErrorCode, Data, Param1, Param2);
    }

    public EElCAdESSignatureProcessorError(int ErrorCode, String Data, String Param1, int Param2)
    {
        super(ErrorCode, Data, Param1, Param2);
    }

    public EElCAdESSignatureProcessorError(int ErrorCode, String Data, String Param1, String Param2)
    {
        super(ErrorCode, Data, Param1, Param2);
    }

    public EElCAdESSignatureProcessorError(String message)
    {
        super(message);
    }

    /**
     * Passing null as the second argument is ambiguous between this and the (String, Throwable)
     * overload, since Object[] and Throwable are unrelated types.
     */
    public EElCAdESSignatureProcessorError(String message, Object[] args)
    {
        super(message, args);
    }

    public EElCAdESSignatureProcessorError(String message, Throwable cause)
    {
        super(message, cause);
    }

    public EElCAdESSignatureProcessorError(Throwable Cause)
    {
        super(Cause);
    }

    public EElCAdESSignatureProcessorError()
    {
    }


    // initialization section
    public static void fpc_init_typed_consts_helper() {

    }

    static {
        // Executes once at class initialization, so anything added to fpc_init_typed_consts_helper
        // runs before the first instance is built.
        fpc_init_typed_consts_helper();
    }
}
