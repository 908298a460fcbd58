/*
 * Defines the exception type for SFTP errors as a thin layer over EObnoRixError, and it adds no
 * fields of its own. The constructors fall into four groups: message or cause only; class plus
 * message plus one extra value; class plus numeric code plus message, with parameters; and class
 * plus message plus an int or String code, with parameters.
 */
package obnorix.SFTP;

import obnorix.Base.EObnoRixError;

/**
 * Every constructor only forwards to the matching EObnoRixError constructor; the overloads
 * differ by the order of int and String arguments, so argument types pick the base call.
 */
public  class EElSFTPError extends EObnoRixError
{



	/**
	 * A bare null argument, as in new EElSFTPError(null), does not compile because it fits the
	 * String, Throwable and Object[] forms equally, so cast it to pick one.
	 */
	public EElSFTPError(String msg)
	{
		super(msg);
	}
	
	
    public EElSFTPError(String text, Throwable e) {
		super(text, e);
    }

    public EElSFTPError(String text, Object[] vars) {
		super(text, vars);
    }

    public  EElSFTPError(Throwable e) {
		super(e);
    }


    public EElSFTPError(int errorClass, String errorMessage) {
	  super(errorClass, errorMessage);
	}

    // The byte argument is ignored
    public EElSFTPError(int errorClass, String errorMessage, byte unused) {
	  super(errorClass, errorMessage);
	}

    public EElSFTPError(int errorClass, String errorMessage, boolean freeMessage)
    { 
    	super(errorClass,  errorMessage, freeMessage);
    }

    /**
     * An int literal as the third argument, as in new EElSFTPError(2, "msg", 7), matches this
     * overload exactly, so the byte form is reached only with a byte-typed value such as (byte) 7.
     */
    public EElSFTPError(int errorClass, String errorMessage, int errorCode)
    { 
    	super(errorClass, errorMessage, errorCode);
    }

    public EElSFTPError(int errorClass, String errorMessage, Exception e)
    { 
    	super(errorClass, errorMessage, e);
    }

    /**
     * new EElSFTPError(1, "m", null) is ambiguous between this form and the Exception form, so a
     * null third argument needs a cast.
     */
    public EElSFTPError(int errorClass, String errorMessage, String param)
    { 
    	super(errorClass, errorMessage, param);
    }





    /**
     * Here the numeric code comes before the message: new EElSFTPError(1, 5, "m") lands on this
     * form, while new EElSFTPError(1, "m", 5) lands on the class-message-code form.
     */
    public EElSFTPError(int errorClass, int errorCode, String lpErrorMessage) 
    { super(errorClass, errorCode, lpErrorMessage); }

    public EElSFTPError(int errorClass, int errorCode, String lpErrorMessage, int param) 
    { super(errorClass, errorCode, lpErrorMessage, param); }

    public EElSFTPError(int errorClass, int errorCode, String lpErrorMessage, String param) 
    { super(errorClass, errorCode, lpErrorMessage, param); }

    public EElSFTPError(int errorClass, int errorCode, String lpErrorMessage, String param1, String param2) 
    { super(errorClass, errorCode, lpErrorMessage, param1, param2); }


    public EElSFTPError(int errorClass, int errorCode, String lpErrorMessage, int param1, int param2) 
    { super(errorClass, errorCode, lpErrorMessage, param1, param2); }

    public EElSFTPError(int errorClass, int errorCode, String lpErrorMessage, int param1, String param2) 
    { super(errorClass, errorCode, lpErrorMessage, param1, param2); }



    public EElSFTPError(int errorClass, String errorMessage, int errorCode, int param) 
    { super(errorClass, errorMessage, errorCode, param); }

    public EElSFTPError(int errorClass, String errorMessage, int errorCode, int param1, int param2) 
    { super(errorClass, errorMessage, errorCode, param1, param2); }

    public EElSFTPError(int errorClass, String errorMessage, int errorCode, int param1, int param2, int param3) 
    { super(errorClass, errorMessage, errorCode, param1, param2, param3); }

    public EElSFTPError(int errorClass, String errorMessage, int errorCode, String param) 
    { super(errorClass, errorMessage, errorCode, param); }

    /**
     * These three take the code as a String, so new EElSFTPError(1, "m", "c", 4) reaches this form
     * rather than the int-code form above.
     */
    public EElSFTPError(int errorClass, String errorMessage, String errorCode, int param) 
    { super(errorClass, errorMessage, errorCode, param); }

    public EElSFTPError(int errorClass, String errorMessage, String errorCode, int param1, int param2) 
    { super(errorClass, errorMessage, errorCode, param1, param2); }

    public EElSFTPError(int errorClass, String errorMessage, String errorCode, String param) 
    { super(errorClass, errorMessage, errorCode, param); }


	  public EElSFTPError()
	  {
		  super();
	  }
	

	static
	{
	  fpc_init_typed_consts_helper();
	}


	public static  void fpc_init_typed_consts_helper()
	{
	}


}
