/*
 * Defines the JAdES exception type as a subclass of EElJWCryptoError, so a handler for that type
 * also receives JAdES failures; every constructor forwards its arguments in order and adds no
 * state.
 */
package obnorix.PKI;

import obnorix.Base.EElJWCryptoError;

/**
 * The suppression key is not one of javac's lint names, so it only affects tools that recognize it
 * and does not change the compiled class.
 */
@SuppressWarnings("EmptyMethod")
public class EElJAdESError extends EElJWCryptoError {

    public EElJAdESError(final int ErrorCode, final String Message)
    {
        super(ErrorCode,Message);
    }

    public EElJAdESError(final int ErrorCode, final String Data, final String Message)
    {
        super(ErrorCode, Data,Message);
    }

    /**
     * Takes only an Exception cause; a non-Exception Throwable must use the (String, Throwable) or
     * (Throwable) overload.
     */
    public EElJAdESError(final int ErrorCode, final String Data, final Exception InnerExcept)
    {
        super(ErrorCode, Data,InnerExcept);
    }

    public EElJAdESError(final int ErrorCode, final String Data, final String Message, final int Offset, final int Length)
    {
        super(ErrorCode, Data, Message , Offset, Length);
    }

    public EElJAdESError(int ErrorCode, String Data, boolean isSimpleData)
    {
        super(ErrorCode, Data, isSimpleData);
    }

    /**
     * Compiles only because EElJWCryptoError declares a matching (int, int, String, int)
     * constructor; the same holds for every forwarding constructor here.
     */
    public EElJAdESError(int ErrorCode, int Subcode, String Message, int Param1)
    {
        super(ErrorCode, Subcode, Message, Param1);
    }

    public EElJAdESError(int ErrorCode, int Subcode, String Message, int Param1, int Param2)
    {
        super(ErrorCode, Subcode, Message, Param1, Param2);
    }

    public EElJAdESError(int ErrorCode, int Subcode, String Message, int Param1, String Param2)
    {
        super(ErrorCode, Subcode, Message, Param1, Param2);
    }

    public EElJAdESError(int ErrorCode, int Subcode, String Message, String Param1)
    {
        super(ErrorCode, Subcode, Message, Param1);
    }

    public EElJAdESError(int ErrorCode, int Subcode, String Message, String Param1, String Param2)
    {
        super(ErrorCode, Subcode, Message, Param1, Param2);
    }

    public EElJAdESError(int ErrorCode, int Subcode, String Message)
    {
        super(ErrorCode, Subcode, Message);
    }

    public EElJAdESError(int ErrorCode, String Data, int Param1)
    {
        super(ErrorCode, Data, Param1);
    }

    public EElJAdESError(int ErrorCode, String Data, int Param1, int Param2)
    {
        super(ErrorCode, Data, Param1, Param2);
    }

    public EElJAdESError(int ErrorCode, String Data, int Param1, int Param2, int Param3)
    {
        super(ErrorCode, Data, Param1, Param2, Param3);
    }

    public EElJAdESError(int ErrorCode, String Data, int Param1, int Param2, int Param3, int Param4)
    {
        super(ErrorCode, Data, Param1, Param2, Param3, Param4);
    }

    public EElJAdESError(int ErrorCode, String Data, int Param1, String Param2)
    {
        super(ErrorCode, Data, Param1, Param2);
    }

    /**
     * With two Strings and an int, (code, "d", "p", 3) picks this overload while (code, "d", 3,
     * "p") picks the one above.
     */
    public EElJAdESError(int ErrorCode, String Data, String Param1, int Param2)
    {
        super(ErrorCode, Data, Param1, Param2);
    }

    public EElJAdESError(int ErrorCode, String Data, String Param1, String Param2)
    {
        super(ErrorCode, Data, Param1, Param2);
    }

    public EElJAdESError(String message)
    {
        super(message);
    }

    public EElJAdESError(String message, Object[] args)
    {
        super(message, args);
    }

    /**
     * A literal null second argument also fits the (String, Object[]) overload and will not
     * compile without a cast.
     */
    public EElJAdESError(String message, Throwable cause)
    {
        super(message, cause);
    }

    public EElJAdESError(Throwable Cause)
    {
        super(Cause);
    }

    /**
     * Relies on an accessible no-argument constructor in EElJWCryptoError through the implicit
     * super() call.
     */
    public EElJAdESError()
    {
    }


    // initialization section
    public static void fpc_init_typed_consts_helper() {

    }

    static {
        // Executed once when the class is initialized.
        fpc_init_typed_consts_helper();
    }
}
