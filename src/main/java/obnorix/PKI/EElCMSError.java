/*
 * Declares the CMS exception type, kept apart from the other PKI error types so handlers can
 * separate CMS failures from them while still sharing EObnoRixError's construction paths.
 */
package obnorix.PKI;

import obnorix.Base.EObnoRixError;

/**
 * CMS failure type. Each constructor only calls super with the same arguments, so any new overload
 * compiles only if EObnoRixError has a matching constructor.
 */
public class EElCMSError extends EObnoRixError {

    public EElCMSError(final int ErrorCode, final String Message)
    {
        super(ErrorCode,Message);
    }

    public EElCMSError(final int ErrorCode, final String Data, final String Message)
    {
        super(ErrorCode, Data,Message);
    }

    /**
     * A caller holding a Throwable that is not an Exception cannot use this overload; (String,
     * Throwable) or (Throwable) take it.
     */
    public EElCMSError(final int ErrorCode, final String Data, final Exception InnerExcept)
    {
        super(ErrorCode, Data,InnerExcept);
    }

    /**
     * Five-argument form whose last two ints follow two Strings; (code, data, "m", 0, 4) matches
     * here, while (code, data, 0, 4, 8) goes to the three-int Data overload.
     */
    public EElCMSError(final int ErrorCode, final String Data, final String Message, final int Offset, final int Length)
    {
        super(ErrorCode, Data, Message , Offset, Length);
    }

    public EElCMSError(int ErrorCode, String Data, boolean isSimpleData)
    {
        super(ErrorCode, Data, isSimpleData);
    }

    public EElCMSError(int ErrorCode, int Subcode, String Message, int Param1)
    {
        super(ErrorCode, Subcode, Message, Param1);
    }

    public EElCMSError(int ErrorCode, int Subcode, String Message, int Param1, int Param2)
    {
        super(ErrorCode, Subcode, Message, Param1, Param2);
    }

    public EElCMSError(int ErrorCode, int Subcode, String Message, int Param1, String Param2)
    {
        super(ErrorCode, Subcode, Message, Param1, Param2);
    }

    public EElCMSError(int ErrorCode, int Subcode, String Message, String Param1)
    {
        super(ErrorCode, Subcode, Message, Param1);
    }

    public EElCMSError(int ErrorCode, int Subcode, String Message, String Param1, String Param2)
    {
        super(ErrorCode, Subcode, Message, Param1, Param2);
    }

    /**
     * Shortest Subcode form; adding an int or String after Message selects one of the longer
     * Subcode overloads above.
     */
    public EElCMSError(int ErrorCode, int Subcode, String Message)
    {
        super(ErrorCode, Subcode, Message);
    }

    public EElCMSError(int ErrorCode, String Data, int Param1)
    {
        super(ErrorCode, Data, Param1);
    }

    public EElCMSError(int ErrorCode, String Data, int Param1, int Param2)
    {
        super(ErrorCode, Data, Param1, Param2);
    }

    public EElCMSError(int ErrorCode, String Data, int Param1, int Param2, int Param3)
    {
        super(ErrorCode, Data, Param1, Param2, Param3);
    }

    public EElCMSError(int ErrorCode, String Data, int Param1, int Param2, int Param3, int Param4)
    {
        super(ErrorCode, Data, Param1, Param2, Param3, Param4);
    }

    /**
     * The int-then-String order here versus String-then-int in the next overload means swapping
     * the two arguments changes which constructor runs, not just their values.
     */
    public EElCMSError(int ErrorCode, String Data, int Param1, String Param2)
    {
        super(ErrorCode, Data, Param1, Param2);
    }

    public EElCMSError(int ErrorCode, String Data, String Param1, int Param2)
    {
        super(ErrorCode, Data, Param1, Param2);
    }

    public EElCMSError(int ErrorCode, String Data, String Param1, String Param2)
    {
        super(ErrorCode, Data, Param1, Param2);
    }

    /**
     * A bare null argument fits both this and the Throwable constructor, so such a call needs a
     * cast to compile.
     */
    public EElCMSError(String message)
    {
        super(message);
    }

    public EElCMSError(String message, Object[] args)
    {
        super(message, args);
    }

    public EElCMSError(String message, Throwable cause)
    {
        super(message, cause);
    }

    public EElCMSError(Throwable Cause)
    {
        super(Cause);
    }

    /**
     * Has no arguments to forward, so it depends on the implicit call to the superclass's
     * no-argument constructor.
     */
    public EElCMSError()
    {
    }


    // initialization section
    public static void fpc_init_typed_consts_helper() {

    }

    static {
        // Runs the static hook a single time during class initialization, before the first
        // constructor call completes.
        fpc_init_typed_consts_helper();
    }
}
