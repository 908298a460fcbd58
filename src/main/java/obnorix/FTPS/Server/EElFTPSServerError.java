/*
 * Holds the error type that FTPS server code throws, with one constructor for each argument shape
 * EObnoRixError accepts. Each constructor forwards its arguments unchanged and in the same order,
 * so the fields stored and the message built are decided by the superclass. A static initializer
 * runs once when the class loads and calls the class's own static helper. EElSimpleFTPSServerError
 * extends this class, so a catch clause for this type also catches those errors.
 */
package obnorix.FTPS.Server;

import obnorix.Base.EObnoRixError;

/**
 * Error type for the FTPS server. Every constructor passes its arguments unchanged to
 * EObnoRixError, so overloads differ only in which superclass constructor the argument
 * types select.
 */
public class EElFTPSServerError extends EObnoRixError
{

	/**
	 * Runs once when the class is first initialized; the helper it calls has an empty body here,
	 * so the block has no effect.
	 */
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	public EElFTPSServerError(int errorCode, String errorMessage)
	{
		super(errorCode, errorMessage);
	}

	public EElFTPSServerError(int errorCode, String errorMessage, int errorSubCode)
	{
		super(errorCode, errorMessage, errorSubCode);
	}

	public EElFTPSServerError(int errorCode, String errorMessage, int errorSubCode, int secondErrorCode)
	{
		super(errorCode, errorMessage, errorSubCode, secondErrorCode);
	}

	/**
	 * A bare null third argument does not compile, because both this overload and the Exception
	 * overload below accept it; cast the null to pick one.
	 */
	public EElFTPSServerError(int errorCode, String errorMessage, String errorString)
	{
		super(errorCode, errorMessage, errorString);
	}

	public EElFTPSServerError(int errorCode, String errorMessage, String errorString, int secondErrorSubCode)
	{
		super(errorCode, errorMessage, errorString, secondErrorSubCode);
	}

	public EElFTPSServerError(int errorCode, String errorMessage, String errorString, int secondErrorSubCode, int thirdErrorSubCode)
	{
		super(errorCode, errorMessage, errorString, secondErrorSubCode, thirdErrorSubCode);
	}

	public EElFTPSServerError(int errorCode, String errorMessage, String errorString, String secondErrorString)
	{
		super(errorCode, errorMessage, errorString, secondErrorString);
	}

	public EElFTPSServerError(int errorCode, String errorMessage, int errorSubCode, int secondErrorCode, int secondErrorSubCode)
	{
		super(errorCode, errorMessage, errorSubCode, secondErrorCode, secondErrorSubCode);
	}

	/**
	 * The int/String order tells this overload apart from the (int, int, String, String) overload
	 * further down, so keep argument order exact when calling.
	 */
	public EElFTPSServerError(int errorCode, String errorMessage, int errorSubCode, String errorString)
	{
		super(errorCode, errorMessage, errorSubCode, errorString);
	}

	/**
	 * Overload resolution picks this over the String overload only when the static type of the
	 * third argument is an Exception.
	 */
	public EElFTPSServerError(int errorCode, String errorMessage, Exception innerException)
	{
		super(errorCode, errorMessage, innerException);
	}
	
	public EElFTPSServerError(int errorCode, String errorMessage, boolean dup)
	{
		super(errorCode, errorMessage, dup);
	}
	
	/**
	 * A second int before the message selects this family of overloads instead of the (int,
	 * String, ...) family above.
	 */
	public EElFTPSServerError(int errorCode, int errorCodeEx, String errorMessage)
	{
		super(errorCode, errorCodeEx, errorMessage);
	}
	
	public EElFTPSServerError(int errorCode, int errorCodeEx, String errorMessage, int errorCodeExEx)
	{
		super(errorCode, errorCodeEx, errorMessage, errorCodeExEx);
	}

	public EElFTPSServerError(int errorCode, int errorCodeEx, String errorMessage, int errorCodeExEx, int errorSubCode)
	{
		super(errorCode, errorCodeEx, errorMessage, errorCodeExEx, errorSubCode);
	}

	public EElFTPSServerError(int errorCode, int errorCodeEx, String errorMessage, int errorCodeExEx, String errorPropName)
	{
		super(errorCode, errorCodeEx, errorMessage, errorCodeExEx, errorPropName);
	}
	
	public EElFTPSServerError(int errorCode, int errorCodeEx, String errorMessage, String errorPropName)
	{
		super(errorCode, errorCodeEx, errorMessage, errorPropName);
	}

	public EElFTPSServerError(int errorCode, int errorCodeEx, String errorMessage, String errorPropName, String errorString)
	{
		super(errorCode, errorCodeEx, errorMessage, errorPropName, errorString);
	}

	public EElFTPSServerError(int errorCode, String errorMessage, int errorSubCode, int secondErrorCode, int secondErrorSubCode, int thirdErrorSubCode)
	{
		super(errorCode, errorMessage, errorSubCode, secondErrorCode, secondErrorSubCode, thirdErrorSubCode);
	}

	/**
	 * A bare null argument does not compile here either, since both the String and Throwable
	 * overloads match.
	 */
	public EElFTPSServerError(String exceptionMsg)
	{
		super(exceptionMsg);
	}
	
	public EElFTPSServerError(Throwable exceptionMsg)
	{
		super(exceptionMsg);
	}
	
	public EElFTPSServerError(String exceptionMsg, Throwable exceptionThrowable)
	{
		super(exceptionMsg, exceptionThrowable);
	}
	
	/**
	 * The Object[] is handed to the superclass unchanged; how it is combined with the message is
	 * decided there.
	 */
	public EElFTPSServerError(String exceptionMsg, Object[] exceptionArgs)
	{
		super(exceptionMsg, exceptionArgs);
	}
	
	public EElFTPSServerError()
	{
		super();
	}
	
	/**
	 * Static, so EElSimpleFTPSServerError's method of the same name hides this one rather than
	 * overriding it.
	 */
	public static void fpc_init_typed_consts_helper()
	{
	}
}
