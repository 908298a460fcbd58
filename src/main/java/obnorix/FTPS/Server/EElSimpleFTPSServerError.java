/*
 * Holds a subclass of EElFTPSServerError for the simple server whose 23 constructors mirror the
 * parent's one for one, in the same parameter types and order. Each forwards its arguments
 * unchanged, so behaviour is fixed entirely by the parent chain. Loading this class initializes
 * EElFTPSServerError first, so the parent's static block runs before this one.
 */
package obnorix.FTPS.Server;

/**
 * Code can catch this narrower type on its own, while handlers for EElFTPSServerError still
 * receive it.
 */
public class EElSimpleFTPSServerError extends EElFTPSServerError
{
	/**
	 * Calls this class's own hiding helper, not the parent's; the parent's static block has
	 * already run by the time this one executes.
	 */
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	public EElSimpleFTPSServerError(int errorCode, String errorMessage)
	{
		super(errorCode, errorMessage);
	}

	public EElSimpleFTPSServerError(int errorCode, String errorMessage, int errorSubCode)
	{
		super(errorCode, errorMessage, errorSubCode);
	}

	public EElSimpleFTPSServerError(int errorCode, String errorMessage, int errorSubCode, int secondErrorCode)
	{
		super(errorCode, errorMessage, errorSubCode, secondErrorCode);
	}

	public EElSimpleFTPSServerError(int errorCode, String errorMessage, String errorString)
	{
		super(errorCode, errorMessage, errorString);
	}

	public EElSimpleFTPSServerError(int errorCode, String errorMessage, String errorString, int secondErrorSubCode)
	{
		super(errorCode, errorMessage, errorString, secondErrorSubCode);
	}

	public EElSimpleFTPSServerError(int errorCode, String errorMessage, String errorString, int secondErrorSubCode, int thirdErrorSubCode)
	{
		super(errorCode, errorMessage, errorString, secondErrorSubCode, thirdErrorSubCode);
	}

	public EElSimpleFTPSServerError(int errorCode, String errorMessage, String errorString, String secondErrorString)
	{
		super(errorCode, errorMessage, errorString, secondErrorString);
	}

	public EElSimpleFTPSServerError(int errorCode, String errorMessage, int errorSubCode, int secondErrorCode, int secondErrorSubCode)
	{
		super(errorCode, errorMessage, errorSubCode, secondErrorCode, secondErrorSubCode);
	}

	public EElSimpleFTPSServerError(int errorCode, String errorMessage, int errorSubCode, String errorString)
	{
		super(errorCode, errorMessage, errorSubCode, errorString);
	}

	/**
	 * As in the parent, the third argument's static type (Exception or String) selects between
	 * this overload and the String one.
	 */
	public EElSimpleFTPSServerError(int errorCode, String errorMessage, Exception innerException)
	{
		super(errorCode, errorMessage, innerException);
	}
	
	public EElSimpleFTPSServerError(int errorCode, String errorMessage, boolean dup)
	{
		super(errorCode, errorMessage, dup);
	}
	
	/**
	 * Matches the parent's (int, int, String) overload, so both classes accept the same call
	 * shapes.
	 */
	public EElSimpleFTPSServerError(int errorCode, int errorCodeEx, String errorMessage)
	{
		super(errorCode, errorCodeEx, errorMessage);
	}
	
	public EElSimpleFTPSServerError(int errorCode, int errorCodeEx, String errorMessage, int errorCodeExEx)
	{
		super(errorCode, errorCodeEx, errorMessage, errorCodeExEx);
	}

	public EElSimpleFTPSServerError(int errorCode, int errorCodeEx, String errorMessage, int errorCodeExEx, int errorSubCode)
	{
		super(errorCode, errorCodeEx, errorMessage, errorCodeExEx, errorSubCode);
	}

	public EElSimpleFTPSServerError(int errorCode, int errorCodeEx, String errorMessage, int errorCodeExEx, String errorPropName)
	{
		super(errorCode, errorCodeEx, errorMessage, errorCodeExEx, errorPropName);
	}
	
	public EElSimpleFTPSServerError(int errorCode, int errorCodeEx, String errorMessage, String errorPropName)
	{
		super(errorCode, errorCodeEx, errorMessage, errorPropName);
	}

	public EElSimpleFTPSServerError(int errorCode, int errorCodeEx, String errorMessage, String errorPropName, String errorString)
	{
		super(errorCode, errorCodeEx, errorMessage, errorPropName, errorString);
	}

	public EElSimpleFTPSServerError(int errorCode, String errorMessage, int errorSubCode, int secondErrorCode, int secondErrorSubCode, int thirdErrorSubCode)
	{
		super(errorCode, errorMessage, errorSubCode, secondErrorCode, secondErrorSubCode, thirdErrorSubCode);
	}

	/**
	 * A bare null argument is ambiguous between this and the Throwable overload and will not
	 * compile.
	 */
	public EElSimpleFTPSServerError(String exceptionMsg)
	{
		super(exceptionMsg);
	}
	
	public EElSimpleFTPSServerError(Throwable exceptionMsg)
	{
		super(exceptionMsg);
	}
	
	public EElSimpleFTPSServerError(String exceptionMsg, Throwable exceptionThrowable)
	{
		super(exceptionMsg, exceptionThrowable);
	}
	
	public EElSimpleFTPSServerError(String exceptionMsg, Object[] exceptionArgs)
	{
		super(exceptionMsg, exceptionArgs);
	}
	
	public EElSimpleFTPSServerError()
	{
		super();
	}
	
	/**
	 * Hides EElFTPSServerError's helper of the same name, and its body is empty.
	 */
	public static void fpc_init_typed_consts_helper()
	{
	}
}
