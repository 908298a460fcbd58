/*
 * Declares the exception for the key vault crypto provider under EElCryptoProviderError, so
 * handlers for that more general type also catch it. Each constructor passes its arguments
 * unchanged to the superclass constructor with the same parameter list and adds no fields.
 */
package obnorix.PKI;

import obnorix.Base.EElCryptoProviderError;

/**
 * Handlers written for EElKeyVaultError do not catch this type, as it sits in a separate branch; a
 * caller wanting both must catch each type.
 */
public class EElKeyVaultCryptoProviderError extends EElCryptoProviderError {

    public EElKeyVaultCryptoProviderError(final int ErrorCode, final String Message)
    {
        super(ErrorCode,Message);
    }

    public EElKeyVaultCryptoProviderError(final int ErrorCode, final String Data, final String Message)
    {
        super(ErrorCode, Data,Message);
    }

    /**
     * An Error or other Throwable that is not an Exception does not fit this parameter; use the
     * (String, Throwable) or (Throwable) overload.
     */
    public EElKeyVaultCryptoProviderError(final int ErrorCode, final String Data, final Exception InnerExcept)
    {
        super(ErrorCode, Data,InnerExcept);
    }

    public EElKeyVaultCryptoProviderError(final int ErrorCode, final String Data, final String Message, final int Offset, final int Length)
    {
        super(ErrorCode, Data, Message , Offset, Length);
    }

    /**
     * The boolean is the only thing setting this apart from the (int, String, String) and (int,
     * String, int) overloads.
     */
    public EElKeyVaultCryptoProviderError(int ErrorCode, String Data, boolean isSimpleData)
    {
        super(ErrorCode, Data, isSimpleData);
    }

    public EElKeyVaultCryptoProviderError(int ErrorCode, int Subcode, String Message, int Param1)
    {
        super(ErrorCode, Subcode, Message, Param1);
    }

    /**
     * Example: (4, 1, "m", 2, 3) resolves here, (4, 1, "m", 2, "x") to the next overload, and (4,
     * 1, "m", 2) to the one above.
     */
    public EElKeyVaultCryptoProviderError(int ErrorCode, int Subcode, String Message, int Param1, int Param2)
    {
        super(ErrorCode, Subcode, Message, Param1, Param2);
    }

    public EElKeyVaultCryptoProviderError(int ErrorCode, int Subcode, String Message, int Param1, String Param2)
    {
        super(ErrorCode, Subcode, Message, Param1, Param2);
    }

    public EElKeyVaultCryptoProviderError(int ErrorCode, int Subcode, String Message, String Param1)
    {
        super(ErrorCode, Subcode, Message, Param1);
    }

    public EElKeyVaultCryptoProviderError(int ErrorCode, int Subcode, String Message, String Param1, String Param2)
    {
        super(ErrorCode, Subcode, Message, Param1, Param2);
    }

    public EElKeyVaultCryptoProviderError(int ErrorCode, int Subcode, String Message)
    {
        super(ErrorCode, Subcode, Message);
    }

    public EElKeyVaultCryptoProviderError(int ErrorCode, String Data, int Param1)
    {
        super(ErrorCode, Data, Param1);
    }

    public EElKeyVaultCryptoProviderError(int ErrorCode, String Data, int Param1, int Param2)
    {
        super(ErrorCode, Data, Param1, Param2);
    }

    public EElKeyVaultCryptoProviderError(int ErrorCode, String Data, int Param1, int Param2, int Param3)
    {
        super(ErrorCode, Data, Param1, Param2, Param3);
    }

    public EElKeyVaultCryptoProviderError(int ErrorCode, String Data, int Param1, int Param2, int Param3, int Param4)
    {
        super(ErrorCode, Data, Param1, Param2, Param3, Param4);
    }

    public EElKeyVaultCryptoProviderError(int ErrorCode, String Data, int Param1, String Param2)
    {
        super(ErrorCode, Data, Param1, Param2);
    }

    public EElKeyVaultCryptoProviderError(int ErrorCode, String Data, String Param1, int Param2)
    {
        super(ErrorCode, Data, Param1, Param2);
    }

    /**
     * (c, "d", null, null) resolves here, because the mixed String and int overloads cannot take
     * null for an int.
     */
    public EElKeyVaultCryptoProviderError(int ErrorCode, String Data, String Param1, String Param2)
    {
        super(ErrorCode, Data, Param1, Param2);
    }

    public EElKeyVaultCryptoProviderError(String message)
    {
        super(message);
    }

    public EElKeyVaultCryptoProviderError(String message, Object[] args)
    {
        super(message, args);
    }

    public EElKeyVaultCryptoProviderError(String message, Throwable cause)
    {
        super(message, cause);
    }

    /**
     * A single untyped null is ambiguous between this and the String constructor.
     */
    public EElKeyVaultCryptoProviderError(Throwable Cause)
    {
        super(Cause);
    }

    public EElKeyVaultCryptoProviderError()
    {
    }


    // initialization section
    public static void fpc_init_typed_consts_helper() {

    }

    static {
        // Runs once at class initialization.
        fpc_init_typed_consts_helper();
    }
}
