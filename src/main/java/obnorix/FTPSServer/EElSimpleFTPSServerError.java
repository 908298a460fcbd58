/*
 * Declares a narrower error type under EElFTPSServerError. Each constructor passes its arguments
 * straight to the parent constructor of the same shape, which passes them on to EObnoRixError. No
 * state is added at either level, so a handler for either ancestor also catches this type.
 */
package obnorix.FTPSServer;

public class EElSimpleFTPSServerError extends EElFTPSServerError
{
	static
	{
		// Resolves to this class's own fpc_init_typed_consts_helper at 301, which hides the
		// parent's static method of the same name. The parent's static block has already run,
		// because Java initializes a superclass before its subclass.
		fpc_init_typed_consts_helper();
	}
	/**
	 * Compiles only while EElFTPSServerError keeps its no-argument constructor, which is called
	 * implicitly.
	 */
	public EElSimpleFTPSServerError()
	{}
	

	public EElSimpleFTPSServerError(int code, int lastError, String message)
	{
		super(code, lastError, message);
	}
	

	public EElSimpleFTPSServerError(int code, int lastError, String msgTemplate, int param0)
	{
		super(code, lastError, msgTemplate, param0);
	}
	

	public EElSimpleFTPSServerError(int code, int lastError, String msgTemplate, int param0, int param1)
	{
		super(code, lastError, msgTemplate, param0, param1);
	}
	

	public EElSimpleFTPSServerError(int code, int lastError, String msgTemplate, int param0, String param1)
	{
		super(code, lastError, msgTemplate, param0, param1);
	}
	

	public EElSimpleFTPSServerError(int code, int lastError, String msgTemplate, String param0, String param1)
	{
		super(code, lastError, msgTemplate, param0, param1);
	}
	

	public EElSimpleFTPSServerError(int code, int lastError, String msgTemplate, String param0)
	{
		super(code, lastError, msgTemplate, param0);
	}
	

	public EElSimpleFTPSServerError(int code, String message)
	{
		super(code, message);
	}
	

	public EElSimpleFTPSServerError(int code, String msgTemplate, int param0)
	{
		super(code, msgTemplate, param0);
	}
	

	public EElSimpleFTPSServerError(int code, String msgTemplate, int param0, int param1)
	{
		super(code, msgTemplate, param0, param1);
	}
	

	public EElSimpleFTPSServerError(int code, String msgTemplate, int param0, int param1, int param2)
	{
		super(code, msgTemplate, param0, param1, param2);
	}
	

	public EElSimpleFTPSServerError(int code, String msgTemplate, int param0, int param1, int param2, int param3)
	{
		super(code, msgTemplate, param0, param1, param2, param3);
	}
	

	public EElSimpleFTPSServerError(int code, String msgTemplate, int param0, String param1)
	{
		super(code, msgTemplate, param0, param1);
	}
	

	public EElSimpleFTPSServerError(int code, String msgTemplate, Exception param0)
	{
		super(code, msgTemplate, param0);
	}
	

	public EElSimpleFTPSServerError(int code, String msgTemplate, String param0)
	{
		super(code, msgTemplate, param0);
	}
	

	public EElSimpleFTPSServerError(int code, String msgTemplate, String param0, int param1)
	{
		super(code, msgTemplate, param0, param1);
	}
	

	public EElSimpleFTPSServerError(int code, String msgTemplate, String param0, int param1, int param2)
	{
		super(code, msgTemplate, param0, param1, param2);
	}
	

	public EElSimpleFTPSServerError(int code, String msgTemplate, String param0, String param1)
	{
		super(code, msgTemplate, param0, param1);
	}
	

	public EElSimpleFTPSServerError(int code, String msgTemplate, boolean param0)
	{
		super(code, msgTemplate, param0);
	}
	

	public EElSimpleFTPSServerError(String message)
	{
		super(message);
	}
	

	public EElSimpleFTPSServerError(String message, Throwable cause)
	{
		super(message, cause);
	}
	

	/**
	 * As in the parent, this binds for any reference-type array in the second position but not for
	 * a primitive array such as int[].
	 */
	public EElSimpleFTPSServerError(String msgTemplate, Object[] args)
	{
		super(msgTemplate, args);
	}
	

	public EElSimpleFTPSServerError(Throwable cause)
	{
		super(cause);
	}
	

	public static void fpc_init_typed_consts_helper()
	{}
}
