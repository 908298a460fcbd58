/*
 * Gives server errors their own exception type under EObnoRixError, so a catch clause can target
 * them apart from other errors. A static initializer calls an empty helper once, when the class is
 * initialized.
 */
package obnorix.SSLServer;

import obnorix.Base.EObnoRixError;

/**
 * Server-side error type. Every constructor only forwards to EObnoRixError, so the overload
 * set mirrors the base class one for one.
 */
public class EElSSLServerError extends EObnoRixError 
{
	
	/**
	 * Calls the base no-argument constructor implicitly.
	 */
	public EElSSLServerError()
	{
	}
	
	public EElSSLServerError(int aNumber, int aErrorClass, String aErrorCode)
	{
		super(aNumber, aErrorClass, aErrorCode);
	}
	
	public EElSSLServerError(int aNumber, int aErrorClass, String aErrorCode, int aAlertLevel)
	{
		super(aNumber, aErrorClass, aErrorCode, aAlertLevel);
	}
	
	public EElSSLServerError(int aNumber, int aErrorClass, String aErrorCode, int aAlertLevel, int RemoteAlertLevel)
	{
		super(aNumber, aErrorClass, aErrorCode, aAlertLevel, RemoteAlertLevel);
	}
	
	public EElSSLServerError(int aNumber, int aErrorClass, String aErrorCode, int aAlertLevel, String aAlertDescription)
	{
		super(aNumber, aErrorClass, aErrorCode, aAlertLevel, aAlertDescription);
	}
	
	/**
	 * Same shape as the int alert level form above, but Java picks between the two by the static
	 * type of the fourth argument.
	 */
	public EElSSLServerError(int aNumber, int aErrorClass, String aErrorCode, String aAlertLevel)
	{
		super(aNumber, aErrorClass, aErrorCode, aAlertLevel);
	}
	
	public EElSSLServerError(int aNumber, int aErrorClass, String aErrorCode, String aAlertLevel, String aAlertDescription)
	{
		super(aNumber, aErrorClass, aErrorCode, aAlertLevel, aAlertDescription);
	}
	
	public EElSSLServerError(int aNumber, String aErrorCode)
	{
		super(aNumber, aErrorCode);
	}
	
	public EElSSLServerError(int aNumber, String aErrorCode, int aAlertLevel)
	{
		super(aNumber, aErrorCode, aAlertLevel);
	}
	
	public EElSSLServerError(int aNumber, String aErrorCode, int aAlertLevel, int RemoteAlertLevel)
	{
		super(aNumber, aErrorCode, aAlertLevel, RemoteAlertLevel);
	}
	
	public EElSSLServerError(int aNumber, String aErrorCode, int aAlertLevel, int aRemoteAlertLevel, int RemoteAlertDescription)
	{
		super(aNumber, aErrorCode, aAlertLevel, aRemoteAlertLevel, RemoteAlertDescription);
	}
	
	public EElSSLServerError(int aNumber, String aErrorCode, int aAlertLevel, int aRemoteAlertLevel, int aRemoteAlertDescription, int ExceptionSide)
	{
		super(aNumber, aErrorCode, aAlertLevel, aRemoteAlertLevel, aRemoteAlertDescription, ExceptionSide);
	}
	
	public EElSSLServerError(int aNumber, String aErrorCode, int aAlertLevel, String aAlertDescription)
	{
		super(aNumber, aErrorCode, aAlertLevel, aAlertDescription);
	}
	
	/**
	 * Takes Exception, not Throwable, so an Error cannot be passed here as the inner exception;
	 * the Throwable-only form below accepts either.
	 */
	public EElSSLServerError(int aNumber, String aErrorCode, Exception InnerException)
	{
		super(aNumber, aErrorCode, InnerException);
	}
	
	public EElSSLServerError(int aNumber, String aErrorCode, String aAlertLevel)
	{
		super(aNumber, aErrorCode, aAlertLevel);
	}
	
	public EElSSLServerError(int aNumber, String aErrorCode, String aAlertLevel, int RemoteAlertLevel)
	{
		super(aNumber, aErrorCode, aAlertLevel, RemoteAlertLevel);
	}
	
	public EElSSLServerError(int aNumber, String aErrorCode, String aAlertLevel, int aRemoteAlertLevel, int RemoteAlertDescription)
	{
		super(aNumber, aErrorCode, aAlertLevel, aRemoteAlertLevel, RemoteAlertDescription);
	}
	
	public EElSSLServerError(int aNumber, String aErrorCode, String aAlertLevel, String RemoteAlertLevel)
	{
		super(aNumber, aErrorCode, aAlertLevel, RemoteAlertLevel);
	}
	
	/**
	 * A boolean third argument selects this overload, since no other one takes (int, String,
	 * boolean).
	 */
	public EElSSLServerError(int aNumber, String aErrorCode, boolean ShouldLog)
	{
		super(aNumber, aErrorCode, ShouldLog);
	}
	
	public EElSSLServerError(String message)
	{
		super(message);
	}
	
	public EElSSLServerError(String message, Throwable cause)
	{
		super(message, cause);
	}
	
	/**
	 * Together with (String, Throwable) above, a call such as new EElSSLServerError("x", null) is
	 * ambiguous and will not compile; cast the null to pick one.
	 */
	public EElSSLServerError(String message, Object[] args)
	{
		super(message, args);
	}
	
	/**
	 * A bare null argument matches both this and the String constructor, so it also needs a cast.
	 */
	public EElSSLServerError(Throwable cause)
	{
		super(cause);
	}
	
	static
	{
		// Runs once at class initialization; the helper it calls has an empty body.
		fpc_init_typed_consts_helper();
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
}
