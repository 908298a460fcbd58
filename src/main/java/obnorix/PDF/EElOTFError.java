/*
 * Exception type derived from EObnoRixError that declares no fields, so handlers can catch it
 * apart from other EObnoRixError subclasses while the base class builds the message. Each
 * constructor calls the base constructor that has the same parameter list.
 */
package obnorix.PDF;

import obnorix.Base.EObnoRixError;

/**
 * Adds no state; every constructor only forwards its arguments to EObnoRixError.
 */
public class EElOTFError extends EObnoRixError
{
    /**
     * A call such as new EElOTFError(5, null) compiles and lands here, because no other
     * two-argument overload takes an int first.
     */
    public EElOTFError(int code, String message)
    {
        super(code, message);
    }

    public EElOTFError(int code, int ad_base, String ad_const)
    {
        super(code, ad_base, ad_const);
    }

    public EElOTFError(int code, int ad_base, String ad_const, int arg0)
    {
        super(code, ad_base, ad_const, arg0);
    }

    public EElOTFError(int code, int ad_base, String ad_const, int arg0, int arg1)
    {
        super(code, ad_base, ad_const, arg0, arg1);
    }

    public EElOTFError(int code, int ad_base, String ad_const, int arg0, String arg1)
    {
        super(code, ad_base, ad_const, arg0, arg1);
    }

    public EElOTFError(int code, int ad_base, String ad_const, String arg0)
    {
        super(code, ad_base, ad_const, arg0);
    }

    public EElOTFError(int code, int ad_base, String ad_const, String arg0, String arg1)
    {
        super(code, ad_base, ad_const, arg0, arg1);
    }

    public EElOTFError(int code, String message, boolean aft_base)
    {
        super(code, message, aft_base);
    }

    public EElOTFError(int code, String message, int arg0)
    {
        super(code, message, arg0);
    }

    public EElOTFError(int code, String message, int arg0, int arg1)
    {
        super(code, message, arg0, arg1);
    }

    public EElOTFError(int code, String message, int arg0, int arg1, int arg2)
    {
        super(code, message, arg0, arg1, arg2);
    }

    public EElOTFError(int code, String message, int arg0, int arg1, int arg2, int arg3)
    {
        super(code, message, arg0, arg1, arg2, arg3);
    }

    public EElOTFError(int code, String message, int arg0, String arg1)
    {
        super(code, message, arg0, arg1);
    }

    /**
     * If the third argument is a literal null, this overload and the (int, String, String) one
     * both apply and neither is more specific, so the call fails to compile unless null is cast to
     * Exception or String.
     */
    public EElOTFError(int code, String message, Exception inner)
    {
        super(code, message, inner);
    }

    public EElOTFError(int code, String message, String arg0)
    {
        super(code, message, arg0);
    }

    public EElOTFError(int code, String message, String arg0, int arg1)
    {
        super(code, message, arg0, arg1);
    }

    public EElOTFError(int code, String message, String arg0, int arg1, int arg2)
    {
        super(code, message, arg0, arg1, arg2);
    }

    public EElOTFError(int code, String message, String arg0, String arg1)
    {
        super(code, message, arg0, arg1);
    }

    public EElOTFError(String message)
    {
        super(message);
    }

    /**
     * new EElOTFError("msg", null) is ambiguous between this overload and the Throwable one;
     * casting null to Object[] or Throwable picks one.
     */
    public EElOTFError(String message, Object[] args)
    {
        super(message, args);
    }

    public EElOTFError(String message, Throwable inner)
    {
        super(message, inner);
    }

    public EElOTFError(Throwable inner)
    {
        super(inner);
    }

    /**
     * Only the implicit call to EObnoRixError's no-argument constructor runs, so the instance
     * carries whatever that constructor sets.
     */
    public EElOTFError()
    {
    }

    /**
     * Runs once at class initialisation; the helper's body is empty, so nothing else happens on
     * load.
     */
    static
    {
        fpc_init_typed_consts_helper();
    }

    static public void fpc_init_typed_consts_helper()
    {
    }
}
