/*
 * Defines the error type raised by the FTPS server code. It is a thin subclass in which each
 * constructor calls an EObnoRixError constructor of the same shape. The static initializer calls
 * fpc_init_typed_consts_helper when the class is first initialized, and that method has an empty
 * body.
 */
package obnorix.FTPSServer;

import obnorix.Base.EObnoRixError;

/**
 * Error type for the FTPS server package. Every constructor hands its arguments unchanged to the
 * matching EObnoRixError constructor and adds no state, so a catch of EObnoRixError
 * also catches this type.
 */
public class EElFTPSServerError extends EObnoRixError
{
	static
	{
		fpc_init_typed_consts_helper();
	}
	/**
	 * Relies on the implicit super() call, so EObnoRixError must keep an accessible no-argument
	 * constructor or this stops compiling.
	 */
	public EElFTPSServerError()
	{}
	

	/**
	 * Overloads are picked at compile time from the static argument types. (int, int, String)
	 * binds here, while (int, String, String) binds to the template form at 99, so a caller who
	 * leaves out lastError gets a different constructor rather than a compile error.
	 */
	public EElFTPSServerError(int code, int lastError, String message)
	{
		super(code, lastError, message);
	}
	

	public EElFTPSServerError(int code, int lastError, String msgTemplate, int param0)
	{
		super(code, lastError, msgTemplate, param0);
	}
	

	public EElFTPSServerError(int code, int lastError, String msgTemplate, int param0, int param1)
	{
		super(code, lastError, msgTemplate, param0, param1);
	}
	

	public EElFTPSServerError(int code, int lastError, String msgTemplate, int param0, String param1)
	{
		super(code, lastError, msgTemplate, param0, param1);
	}
	

	public EElFTPSServerError(int code, int lastError, String msgTemplate, String param0, String param1)
	{
		super(code, lastError, msgTemplate, param0, param1);
	}
	

	public EElFTPSServerError(int code, int lastError, String msgTemplate, String param0)
	{
		super(code, lastError, msgTemplate, param0);
	}
	

	public EElFTPSServerError(int code, String message)
	{
		super(code, message);
	}
	

	public EElFTPSServerError(int code, String msgTemplate, int param0)
	{
		super(code, msgTemplate, param0);
	}
	

	public EElFTPSServerError(int code, String msgTemplate, int param0, int param1)
	{
		super(code, msgTemplate, param0, param1);
	}
	

	public EElFTPSServerError(int code, String msgTemplate, int param0, int param1, int param2)
	{
		super(code, msgTemplate, param0, param1, param2);
	}
	

	public EElFTPSServerError(int code, String msgTemplate, int param0, int param1, int param2, int param3)
	{
		super(code, msgTemplate, param0, param1, param2, param3);
	}
	

	public EElFTPSServerError(int code, String msgTemplate, int param0, String param1)
	{
		super(code, msgTemplate, param0, param1);
	}
	

	/**
	 * Takes Exception, not Throwable, so a Throwable that is not an Exception does not fit this
	 * overload.
	 */
	public EElFTPSServerError(int code, String msgTemplate, Exception param0)
	{
		super(code, msgTemplate, param0);
	}
	

	public EElFTPSServerError(int code, String msgTemplate, String param0)
	{
		super(code, msgTemplate, param0);
	}
	

	public EElFTPSServerError(int code, String msgTemplate, String param0, int param1)
	{
		super(code, msgTemplate, param0, param1);
	}
	

	public EElFTPSServerError(int code, String msgTemplate, String param0, int param1, int param2)
	{
		super(code, msgTemplate, param0, param1, param2);
	}
	

	public EElFTPSServerError(int code, String msgTemplate, String param0, String param1)
	{
		super(code, msgTemplate, param0, param1);
	}
	

	public EElFTPSServerError(int code, String msgTemplate, boolean param0)
	{
		super(code, msgTemplate, param0);
	}
	

	public EElFTPSServerError(String message)
	{
		super(message);
	}
	

	public EElFTPSServerError(String message, Throwable cause)
	{
		super(message, cause);
	}
	

	/**
	 * Binds when the second argument's static type is Object[] or any reference-type array such as
	 * String[]; a primitive array like int[] does not fit, and (String, Throwable) at 135 takes a
	 * single cause instead.
	 */
	public EElFTPSServerError(String msgTemplate, Object[] args)
	{
		super(msgTemplate, args);
	}
	

	public EElFTPSServerError(Throwable cause)
	{
		super(cause);
	}
	

	public static void fpc_init_typed_consts_helper()
	{}
}
