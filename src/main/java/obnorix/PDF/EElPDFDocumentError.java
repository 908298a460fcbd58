/*
 * Exception subclass of EElPDFError that declares no fields and overrides nothing; each
 * constructor passes its arguments unchanged to the EElPDFError constructor with the same
 * parameter list. A catch clause for EElPDFError, or for any type above it, also catches this
 * class, so a handler meant only for this type has to come before those broader clauses.
 */
package obnorix.PDF;

public class EElPDFDocumentError extends obnorix.PDF.EElPDFError
{
    /**
     * new EElPDFDocumentError(7, null) resolves here, since this is the only two-argument overload
     * that takes an int first.
     */
    public EElPDFDocumentError(int code, String message)
    {
        super(code, message);
    }

    public EElPDFDocumentError(int code, int ad_base, String ad_const)
    {
        super(code, ad_base, ad_const);
    }

    public EElPDFDocumentError(int code, int ad_base, String ad_const, int arg0)
    {
        super(code, ad_base, ad_const, arg0);
    }

    public EElPDFDocumentError(int code, int ad_base, String ad_const, int arg0, int arg1)
    {
        super(code, ad_base, ad_const, arg0, arg1);
    }

    public EElPDFDocumentError(int code, int ad_base, String ad_const, int arg0, String arg1)
    {
        super(code, ad_base, ad_const, arg0, arg1);
    }

    public EElPDFDocumentError(int code, int ad_base, String ad_const, String arg0)
    {
        super(code, ad_base, ad_const, arg0);
    }

    public EElPDFDocumentError(int code, int ad_base, String ad_const, String arg0, String arg1)
    {
        super(code, ad_base, ad_const, arg0, arg1);
    }

    public EElPDFDocumentError(int code, String message, boolean aft_base)
    {
        super(code, message, aft_base);
    }

    public EElPDFDocumentError(int code, String message, int arg0)
    {
        super(code, message, arg0);
    }

    public EElPDFDocumentError(int code, String message, int arg0, int arg1)
    {
        super(code, message, arg0, arg1);
    }

    public EElPDFDocumentError(int code, String message, int arg0, int arg1, int arg2)
    {
        super(code, message, arg0, arg1, arg2);
    }

    public EElPDFDocumentError(int code, String message, int arg0, int arg1, int arg2, int arg3)
    {
        super(code, message, arg0, arg1, arg2, arg3);
    }

    public EElPDFDocumentError(int code, String message, int arg0, String arg1)
    {
        super(code, message, arg0, arg1);
    }

    /**
     * A literal null as the third argument matches both this overload and the (int, String,
     * String) one and fails to compile unless it is cast.
     */
    public EElPDFDocumentError(int code, String message, Exception inner)
    {
        super(code, message, inner);
    }

    public EElPDFDocumentError(int code, String message, String arg0)
    {
        super(code, message, arg0);
    }

    public EElPDFDocumentError(int code, String message, String arg0, int arg1)
    {
        super(code, message, arg0, arg1);
    }

    public EElPDFDocumentError(int code, String message, String arg0, int arg1, int arg2)
    {
        super(code, message, arg0, arg1, arg2);
    }

    public EElPDFDocumentError(int code, String message, String arg0, String arg1)
    {
        super(code, message, arg0, arg1);
    }

    public EElPDFDocumentError(String message)
    {
        super(message);
    }

    /**
     * A literal null as the second argument is ambiguous between this overload and the Throwable
     * one; a cast picks one.
     */
    public EElPDFDocumentError(String message, Object[] args)
    {
        super(message, args);
    }

    public EElPDFDocumentError(String message, Throwable inner)
    {
        super(message, inner);
    }

    public EElPDFDocumentError(Throwable inner)
    {
        super(inner);
    }

    /**
     * Relies on the implicit call to EElPDFError's no-argument constructor.
     */
    public EElPDFDocumentError()
    {
    }

    /**
     * The helper called here has an empty body, so class loading adds no work.
     */
    static
    {
        fpc_init_typed_consts_helper();
    }

    static public void fpc_init_typed_consts_helper()
    {
    }
}
