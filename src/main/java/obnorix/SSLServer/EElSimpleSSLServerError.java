/*
 * Narrows the server error type one level further, so its instances are also EElSSLServerError and
 * EObnoRixError and are caught by handlers for either. Each constructor hands its arguments to the
 * matching EElSSLServerError constructor, which passes them to EObnoRixError, with no change on
 * the way.
 */
package obnorix.SSLServer;

public class EElSimpleSSLServerError extends EElSSLServerError 
{
	
	/**
	 * Implicitly calls the parent's no-argument constructor.
	 */
	public EElSimpleSSLServerError()
	{
	}
	
	public EElSimpleSSLServerError(int aNumber, int aErrorClass, String aErrorCode)
	{
		super(aNumber, aErrorClass, aErrorCode);
	}
	
	public EElSimpleSSLServerError(int aNumber, int aErrorClass, String aErrorCode, int aAlertLevel)
	{
		super(aNumber, aErrorClass, aErrorCode, aAlertLevel);
	}
	
	/**
	 * aAlertLevel and RemoteAlertLevel are both int, so swapping them compiles without a warning;
	 * argument order is the only guard.
	 */
	public EElSimpleSSLServerError(int aNumber, int aErrorClass, String aErrorCode, int aAlertLevel, int RemoteAlertLevel)
	{
		super(aNumber, aErrorClass, aErrorCode, aAlertLevel, RemoteAlertLevel);
	}
	
	public EElSimpleSSLServerError(int aNumber, int aErrorClass, String aErrorCode, int aAlertLevel, String aAlertDescription)
	{
		super(aNumber, aErrorClass, aErrorCode, aAlertLevel, aAlertDescription);
	}
	
	public EElSimpleSSLServerError(int aNumber, int aErrorClass, String aErrorCode, String aAlertLevel)
	{
		super(aNumber, aErrorClass, aErrorCode, aAlertLevel);
	}
	
	public EElSimpleSSLServerError(int aNumber, int aErrorClass, String aErrorCode, String aAlertLevel, String aAlertDescription)
	{
		super(aNumber, aErrorClass, aErrorCode, aAlertLevel, aAlertDescription);
	}
	
	public EElSimpleSSLServerError(int aNumber, String aErrorCode)
	{
		super(aNumber, aErrorCode);
	}
	
	public EElSimpleSSLServerError(int aNumber, String aErrorCode, int aAlertLevel)
	{
		super(aNumber, aErrorCode, aAlertLevel);
	}
	
	public EElSimpleSSLServerError(int aNumber, String aErrorCode, int aAlertLevel, int RemoteAlertLevel)
	{
		super(aNumber, aErrorCode, aAlertLevel, RemoteAlertLevel);
	}
	
	/**
	 * The position of the String decides the overload, so (int, String, int, int, int) lands here
	 * and not with the aErrorClass forms.
	 */
	public EElSimpleSSLServerError(int aNumber, String aErrorCode, int aAlertLevel, int aRemoteAlertLevel, int RemoteAlertDescription)
	{
		super(aNumber, aErrorCode, aAlertLevel, aRemoteAlertLevel, RemoteAlertDescription);
	}
	
	public EElSimpleSSLServerError(int aNumber, String aErrorCode, int aAlertLevel, int aRemoteAlertLevel, int aRemoteAlertDescription, int ExceptionSide)
	{
		super(aNumber, aErrorCode, aAlertLevel, aRemoteAlertLevel, aRemoteAlertDescription, ExceptionSide);
	}
	
	public EElSimpleSSLServerError(int aNumber, String aErrorCode, int aAlertLevel, String aAlertDescription)
	{
		super(aNumber, aErrorCode, aAlertLevel, aAlertDescription);
	}
	
	/**
	 * A Throwable that is not an Exception does not match here; use the cause-only constructor for
	 * it.
	 */
	public EElSimpleSSLServerError(int aNumber, String aErrorCode, Exception InnerException)
	{
		super(aNumber, aErrorCode, InnerException);
	}
	
	public EElSimpleSSLServerError(int aNumber, String aErrorCode, String aAlertLevel)
	{
		super(aNumber, aErrorCode, aAlertLevel);
	}
	
	public EElSimpleSSLServerError(int aNumber, String aErrorCode, String aAlertLevel, int RemoteAlertLevel)
	{
		super(aNumber, aErrorCode, aAlertLevel, RemoteAlertLevel);
	}
	
	public EElSimpleSSLServerError(int aNumber, String aErrorCode, String aAlertLevel, int aRemoteAlertLevel, int RemoteAlertDescription)
	{
		super(aNumber, aErrorCode, aAlertLevel, aRemoteAlertLevel, RemoteAlertDescription);
	}
	
	public EElSimpleSSLServerError(int aNumber, String aErrorCode, String aAlertLevel, String RemoteAlertLevel)
	{
		super(aNumber, aErrorCode, aAlertLevel, RemoteAlertLevel);
	}
	
	/**
	 * ShouldLog is forwarded as given; this class adds no logging of its own.
	 */
	public EElSimpleSSLServerError(int aNumber, String aErrorCode, boolean ShouldLog)
	{
		super(aNumber, aErrorCode, ShouldLog);
	}
	
	public EElSimpleSSLServerError(String message)
	{
		super(message);
	}
	
	public EElSimpleSSLServerError(String message, Throwable cause)
	{
		super(message, cause);
	}
	
	/**
	 * A null second argument is ambiguous between this and (String, Throwable), so cast it to pick
	 * one.
	 */
	public EElSimpleSSLServerError(String message, Object[] args)
	{
		super(message, args);
	}
	
	public EElSimpleSSLServerError(Throwable cause)
	{
		super(cause);
	}
	
	static
	{
		// Executes at class initialization and calls a helper whose body is empty.
		fpc_init_typed_consts_helper();
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
}
