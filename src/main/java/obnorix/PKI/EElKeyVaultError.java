/*
 * Gives key vault code its own exception type directly under EObnoRixError, so the constructor
 * forms offered here track what that base type declares; a new base form needs a matching
 * constructor here before callers can use it.
 */
package obnorix.PKI;

import obnorix.Base.EObnoRixError;

/**
 * Key vault failure type, caught by EObnoRixError handlers. EElKeyVaultCryptoProviderError
 * is not a subtype, so a handler for this type does not catch it. Constructors forward their
 * arguments as-is and add no state.
 */
public class EElKeyVaultError extends EObnoRixError {

    public EElKeyVaultError(final int ErrorCode, final String Message)
    {
        super(ErrorCode,Message);
    }

    /**
     * Passing (code, data, null) is ambiguous with the Exception overload below and needs a cast
     * to String or Exception.
     */
    public EElKeyVaultError(final int ErrorCode, final String Data, final String Message)
    {
        super(ErrorCode, Data,Message);
    }

    public EElKeyVaultError(final int ErrorCode, final String Data, final Exception InnerExcept)
    {
        super(ErrorCode, Data,InnerExcept);
    }

    /**
     * The two trailing ints are what separate this from the four-argument (int, String, String,
     * int) overload.
     */
    public EElKeyVaultError(final int ErrorCode, final String Data, final String Message, final int Offset, final int Length)
    {
        super(ErrorCode, Data, Message , Offset, Length);
    }

    public EElKeyVaultError(int ErrorCode, String Data, boolean isSimpleData)
    {
        super(ErrorCode, Data, isSimpleData);
    }

    public EElKeyVaultError(int ErrorCode, int Subcode, String Message, int Param1)
    {
        super(ErrorCode, Subcode, Message, Param1);
    }

    /**
     * Subcode forms go up to two trailing parameters; (2, 8, "m", 1, 2) resolves here.
     */
    public EElKeyVaultError(int ErrorCode, int Subcode, String Message, int Param1, int Param2)
    {
        super(ErrorCode, Subcode, Message, Param1, Param2);
    }

    public EElKeyVaultError(int ErrorCode, int Subcode, String Message, int Param1, String Param2)
    {
        super(ErrorCode, Subcode, Message, Param1, Param2);
    }

    public EElKeyVaultError(int ErrorCode, int Subcode, String Message, String Param1)
    {
        super(ErrorCode, Subcode, Message, Param1);
    }

    public EElKeyVaultError(int ErrorCode, int Subcode, String Message, String Param1, String Param2)
    {
        super(ErrorCode, Subcode, Message, Param1, Param2);
    }

    public EElKeyVaultError(int ErrorCode, int Subcode, String Message)
    {
        super(ErrorCode, Subcode, Message);
    }

    public EElKeyVaultError(int ErrorCode, String Data, int Param1)
    {
        super(ErrorCode, Data, Param1);
    }

    public EElKeyVaultError(int ErrorCode, String Data, int Param1, int Param2)
    {
        super(ErrorCode, Data, Param1, Param2);
    }

    public EElKeyVaultError(int ErrorCode, String Data, int Param1, int Param2, int Param3)
    {
        super(ErrorCode, Data, Param1, Param2, Param3);
    }

    /**
     * Largest int form; a fifth int has no matching constructor and fails to compile.
     */
    public EElKeyVaultError(int ErrorCode, String Data, int Param1, int Param2, int Param3, int Param4)
    {
        super(ErrorCode, Data, Param1, Param2, Param3, Param4);
    }

    public EElKeyVaultError(int ErrorCode, String Data, int Param1, String Param2)
    {
        super(ErrorCode, Data, Param1, Param2);
    }

    public EElKeyVaultError(int ErrorCode, String Data, String Param1, int Param2)
    {
        super(ErrorCode, Data, Param1, Param2);
    }

    /**
     * With two Strings after Data, the call cannot be confused with the (int, int, String, String)
     * Subcode overload, since the second argument's type differs.
     */
    public EElKeyVaultError(int ErrorCode, String Data, String Param1, String Param2)
    {
        super(ErrorCode, Data, Param1, Param2);
    }

    public EElKeyVaultError(String message)
    {
        super(message);
    }

    /**
     * A null args value without a cast also fits the (String, Throwable) overload and will not
     * compile.
     */
    public EElKeyVaultError(String message, Object[] args)
    {
        super(message, args);
    }

    public EElKeyVaultError(String message, Throwable cause)
    {
        super(message, cause);
    }

    public EElKeyVaultError(Throwable Cause)
    {
        super(Cause);
    }

    /**
     * Builds the error through the implicit no-argument super() call with nothing forwarded.
     */
    public EElKeyVaultError()
    {
    }


    // initialization section
    public static void fpc_init_typed_consts_helper() {

    }

    static {
        // Executes once when the JVM initializes the class, before the first instance exists.
        fpc_init_typed_consts_helper();
    }
}
