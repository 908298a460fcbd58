/*
 * Gives Authenticode code an exception type of its own, so a handler can single out its failures
 * while the error code, data, subcode and parameter values still reach the shared EObnoRixError
 * constructors.
 */
package obnorix.PKI;

import obnorix.Base.EObnoRixError;

/**
 * Failure type for the Authenticode code; a handler for EObnoRixError also catches it. Each
 * constructor passes its arguments unchanged to the matching superclass constructor and adds no
 * state.
 */
public class EElAuthenticodeError extends EObnoRixError {

    public EElAuthenticodeError(final int ErrorCode, final String Message)
    {
        super(ErrorCode,Message);
    }

    /**
     * If the third argument is a literal null, both this overload and the (int, String, Exception)
     * one apply and the call fails to compile; cast the null to pick one.
     */
    public EElAuthenticodeError(final int ErrorCode, final String Data, final String Message)
    {
        super(ErrorCode, Data,Message);
    }

    /**
     * Only an Exception fits here; wrapping an Error or other non-Exception Throwable needs the
     * (String, Throwable) or (Throwable) constructor.
     */
    public EElAuthenticodeError(final int ErrorCode, final String Data, final Exception InnerExcept)
    {
        super(ErrorCode, Data,InnerExcept);
    }

    public EElAuthenticodeError(final int ErrorCode, final String Data, final String Message, final int Offset, final int Length)
    {
        super(ErrorCode, Data, Message , Offset, Length);
    }

    public EElAuthenticodeError(int ErrorCode, String Data, boolean isSimpleData)
    {
        super(ErrorCode, Data, isSimpleData);
    }

    /**
     * The second argument's static type chooses the family: an int sends the call to the Subcode
     * overloads starting here, a String to the Data overloads below.
     */
    public EElAuthenticodeError(int ErrorCode, int Subcode, String Message, int Param1)
    {
        super(ErrorCode, Subcode, Message, Param1);
    }

    public EElAuthenticodeError(int ErrorCode, int Subcode, String Message, int Param1, int Param2)
    {
        super(ErrorCode, Subcode, Message, Param1, Param2);
    }

    public EElAuthenticodeError(int ErrorCode, int Subcode, String Message, int Param1, String Param2)
    {
        super(ErrorCode, Subcode, Message, Param1, Param2);
    }

    public EElAuthenticodeError(int ErrorCode, int Subcode, String Message, String Param1)
    {
        super(ErrorCode, Subcode, Message, Param1);
    }

    public EElAuthenticodeError(int ErrorCode, int Subcode, String Message, String Param1, String Param2)
    {
        super(ErrorCode, Subcode, Message, Param1, Param2);
    }

    public EElAuthenticodeError(int ErrorCode, int Subcode, String Message)
    {
        super(ErrorCode, Subcode, Message);
    }

    public EElAuthenticodeError(int ErrorCode, String Data, int Param1)
    {
        super(ErrorCode, Data, Param1);
    }

    public EElAuthenticodeError(int ErrorCode, String Data, int Param1, int Param2)
    {
        super(ErrorCode, Data, Param1, Param2);
    }

    public EElAuthenticodeError(int ErrorCode, String Data, int Param1, int Param2, int Param3)
    {
        super(ErrorCode, Data, Param1, Param2, Param3);
    }

    public EElAuthenticodeError(int ErrorCode, String Data, int Param1, int Param2, int Param3, int Param4)
    {
        super(ErrorCode, Data, Param1, Param2, Param3, Param4);
    }

    public EElAuthenticodeError(int ErrorCode, String Data, int Param1, String Param2)
    {
        super(ErrorCode, Data, Param1, Param2);
    }

    /**
     * For example, (7, "x", "a", 2) resolves here, while (7, "x", 2, "a") resolves to the (int,
     * String, int, String) overload above; the position of the String decides.
     */
    public EElAuthenticodeError(int ErrorCode, String Data, String Param1, int Param2)
    {
        super(ErrorCode, Data, Param1, Param2);
    }

    public EElAuthenticodeError(int ErrorCode, String Data, String Param1, String Param2)
    {
        super(ErrorCode, Data, Param1, Param2);
    }

    public EElAuthenticodeError(String message)
    {
        super(message);
    }

    public EElAuthenticodeError(String message, Object[] args)
    {
        super(message, args);
    }

    public EElAuthenticodeError(String message, Throwable cause)
    {
        super(message, cause);
    }

    public EElAuthenticodeError(Throwable Cause)
    {
        super(Cause);
    }

    /**
     * Relies on the superclass having an accessible no-argument constructor, which Java calls
     * implicitly here.
     */
    public EElAuthenticodeError()
    {
    }


    // initialization section
    public static void fpc_init_typed_consts_helper() {

    }

    static {
        // Runs once, when the JVM first initializes this class, before any instance is created.
        fpc_init_typed_consts_helper();
    }
}
