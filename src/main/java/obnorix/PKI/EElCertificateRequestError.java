/*
 * Provides the exception raised for certificate request failures; every constructor shape of
 * EObnoRixError is mirrored so throw sites can hand over codes, subcodes, data text and int or
 * String parameters unchanged.
 */
package obnorix.PKI;

import obnorix.Base.EObnoRixError;

/**
 * Error type for certificate request handling. A handler for EObnoRixError receives it as
 * well; the class adds no fields or behaviour beyond its type.
 */
public class EElCertificateRequestError extends EObnoRixError {

    public EElCertificateRequestError(final int ErrorCode, final String Message)
    {
        super(ErrorCode,Message);
    }

    /**
     * Overlaps with the Exception overload below when the last argument is an untyped null, which
     * javac rejects as ambiguous.
     */
    public EElCertificateRequestError(final int ErrorCode, final String Data, final String Message)
    {
        super(ErrorCode, Data,Message);
    }

    public EElCertificateRequestError(final int ErrorCode, final String Data, final Exception InnerExcept)
    {
        super(ErrorCode, Data,InnerExcept);
    }

    public EElCertificateRequestError(final int ErrorCode, final String Data, final String Message, final int Offset, final int Length)
    {
        super(ErrorCode, Data, Message , Offset, Length);
    }

    /**
     * Only overload taking a boolean, so any boolean third argument resolves here; its effect is
     * up to the superclass.
     */
    public EElCertificateRequestError(int ErrorCode, String Data, boolean isSimpleData)
    {
        super(ErrorCode, Data, isSimpleData);
    }

    public EElCertificateRequestError(int ErrorCode, int Subcode, String Message, int Param1)
    {
        super(ErrorCode, Subcode, Message, Param1);
    }

    /**
     * Two ints after Message resolve here; an int then a String goes to the next overload, and two
     * Strings to the one after it.
     */
    public EElCertificateRequestError(int ErrorCode, int Subcode, String Message, int Param1, int Param2)
    {
        super(ErrorCode, Subcode, Message, Param1, Param2);
    }

    public EElCertificateRequestError(int ErrorCode, int Subcode, String Message, int Param1, String Param2)
    {
        super(ErrorCode, Subcode, Message, Param1, Param2);
    }

    public EElCertificateRequestError(int ErrorCode, int Subcode, String Message, String Param1)
    {
        super(ErrorCode, Subcode, Message, Param1);
    }

    public EElCertificateRequestError(int ErrorCode, int Subcode, String Message, String Param1, String Param2)
    {
        super(ErrorCode, Subcode, Message, Param1, Param2);
    }

    public EElCertificateRequestError(int ErrorCode, int Subcode, String Message)
    {
        super(ErrorCode, Subcode, Message);
    }

    public EElCertificateRequestError(int ErrorCode, String Data, int Param1)
    {
        super(ErrorCode, Data, Param1);
    }

    public EElCertificateRequestError(int ErrorCode, String Data, int Param1, int Param2)
    {
        super(ErrorCode, Data, Param1, Param2);
    }

    /**
     * For example, (9, "d", 1, 2, 3) lands here; a fourth int moves the call to the next overload.
     */
    public EElCertificateRequestError(int ErrorCode, String Data, int Param1, int Param2, int Param3)
    {
        super(ErrorCode, Data, Param1, Param2, Param3);
    }

    public EElCertificateRequestError(int ErrorCode, String Data, int Param1, int Param2, int Param3, int Param4)
    {
        super(ErrorCode, Data, Param1, Param2, Param3, Param4);
    }

    public EElCertificateRequestError(int ErrorCode, String Data, int Param1, String Param2)
    {
        super(ErrorCode, Data, Param1, Param2);
    }

    public EElCertificateRequestError(int ErrorCode, String Data, String Param1, int Param2)
    {
        super(ErrorCode, Data, Param1, Param2);
    }

    public EElCertificateRequestError(int ErrorCode, String Data, String Param1, String Param2)
    {
        super(ErrorCode, Data, Param1, Param2);
    }

    public EElCertificateRequestError(String message)
    {
        super(message);
    }

    /**
     * A null second argument without a cast collides with the (String, Throwable) overload and
     * does not compile.
     */
    public EElCertificateRequestError(String message, Object[] args)
    {
        super(message, args);
    }

    public EElCertificateRequestError(String message, Throwable cause)
    {
        super(message, cause);
    }

    /**
     * Takes any Throwable, including an Error that the (int, String, Exception) overload cannot
     * accept.
     */
    public EElCertificateRequestError(Throwable Cause)
    {
        super(Cause);
    }

    /**
     * Nothing is passed on; the implicit super() call alone sets up the instance.
     */
    public EElCertificateRequestError()
    {
    }


    // initialization section
    public static void fpc_init_typed_consts_helper() {

    }

    static {
        // Executes when the JVM initializes the class, which happens once per class loader.
        fpc_init_typed_consts_helper();
    }
}
