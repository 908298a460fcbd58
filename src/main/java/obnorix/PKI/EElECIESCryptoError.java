/*
 * Holds the exception type that the ECIES crypto code can throw, letting handlers distinguish its
 * failures while passing the same error codes, subcodes, data strings and parameters that
 * EObnoRixError takes.
 */
package obnorix.PKI;

import obnorix.Base.EObnoRixError;

/**
 * Failure type for the ECIES crypto code, caught by any EObnoRixError handler. Each
 * constructor only forwards to the superclass constructor with the same parameter list.
 */
public class EElECIESCryptoError extends EObnoRixError {

    public EElECIESCryptoError(final int ErrorCode, final String Message)
    {
        super(ErrorCode,Message);
    }

    /**
     * Calling with (code, data, null) matches this and the Exception overload equally and is a
     * compile error unless the null is cast.
     */
    public EElECIESCryptoError(final int ErrorCode, final String Data, final String Message)
    {
        super(ErrorCode, Data,Message);
    }

    public EElECIESCryptoError(final int ErrorCode, final String Data, final Exception InnerExcept)
    {
        super(ErrorCode, Data,InnerExcept);
    }

    /**
     * Two Strings then two ints: (1, "d", "m", 0, 16) resolves here rather than to any Data
     * overload with int parameters.
     */
    public EElECIESCryptoError(final int ErrorCode, final String Data, final String Message, final int Offset, final int Length)
    {
        super(ErrorCode, Data, Message , Offset, Length);
    }

    public EElECIESCryptoError(int ErrorCode, String Data, boolean isSimpleData)
    {
        super(ErrorCode, Data, isSimpleData);
    }

    public EElECIESCryptoError(int ErrorCode, int Subcode, String Message, int Param1)
    {
        super(ErrorCode, Subcode, Message, Param1);
    }

    public EElECIESCryptoError(int ErrorCode, int Subcode, String Message, int Param1, int Param2)
    {
        super(ErrorCode, Subcode, Message, Param1, Param2);
    }

    /**
     * An int then a String after Message: (1, 2, "m", 5, "p") resolves here, while (1, 2, "m",
     * "a", "b") goes to the two-String form below.
     */
    public EElECIESCryptoError(int ErrorCode, int Subcode, String Message, int Param1, String Param2)
    {
        super(ErrorCode, Subcode, Message, Param1, Param2);
    }

    public EElECIESCryptoError(int ErrorCode, int Subcode, String Message, String Param1)
    {
        super(ErrorCode, Subcode, Message, Param1);
    }

    public EElECIESCryptoError(int ErrorCode, int Subcode, String Message, String Param1, String Param2)
    {
        super(ErrorCode, Subcode, Message, Param1, Param2);
    }

    public EElECIESCryptoError(int ErrorCode, int Subcode, String Message)
    {
        super(ErrorCode, Subcode, Message);
    }

    /**
     * First of the Data overloads with int parameters; one to four ints after Data each have their
     * own constructor, up to the four-int one.
     */
    public EElECIESCryptoError(int ErrorCode, String Data, int Param1)
    {
        super(ErrorCode, Data, Param1);
    }

    public EElECIESCryptoError(int ErrorCode, String Data, int Param1, int Param2)
    {
        super(ErrorCode, Data, Param1, Param2);
    }

    public EElECIESCryptoError(int ErrorCode, String Data, int Param1, int Param2, int Param3)
    {
        super(ErrorCode, Data, Param1, Param2, Param3);
    }

    public EElECIESCryptoError(int ErrorCode, String Data, int Param1, int Param2, int Param3, int Param4)
    {
        super(ErrorCode, Data, Param1, Param2, Param3, Param4);
    }

    public EElECIESCryptoError(int ErrorCode, String Data, int Param1, String Param2)
    {
        super(ErrorCode, Data, Param1, Param2);
    }

    /**
     * Swapping the String and int of the previous overload picks this one; the two are told apart
     * only by parameter order.
     */
    public EElECIESCryptoError(int ErrorCode, String Data, String Param1, int Param2)
    {
        super(ErrorCode, Data, Param1, Param2);
    }

    public EElECIESCryptoError(int ErrorCode, String Data, String Param1, String Param2)
    {
        super(ErrorCode, Data, Param1, Param2);
    }

    public EElECIESCryptoError(String message)
    {
        super(message);
    }

    public EElECIESCryptoError(String message, Object[] args)
    {
        super(message, args);
    }

    public EElECIESCryptoError(String message, Throwable cause)
    {
        super(message, cause);
    }

    /**
     * Only single-argument cause form; a literal null here conflicts with the String constructor
     * above.
     */
    public EElECIESCryptoError(Throwable Cause)
    {
        super(Cause);
    }

    public EElECIESCryptoError()
    {
    }


    // initialization section
    public static void fpc_init_typed_consts_helper() {

    }

    static {
        // Triggered once by class initialization.
        fpc_init_typed_consts_helper();
    }
}
