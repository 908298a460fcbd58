/*
 * An exception type for the KMIP crypto provider that adds no fields or behaviour of its own. Each
 * constructor passes its arguments unchanged to the EElCryptoProviderError constructor with the
 * same parameter list. Callers can raise it with an error code, an optional sub-code, a message
 * with int or String arguments, or a wrapped cause. A handler that catches EElCryptoProviderError
 * also catches this type.
 */
package obnorix.KMIPClient;

import obnorix.Base.EElCryptoProviderError;

public class EElKMIPCryptoProviderError extends EElCryptoProviderError
{

	/**
	 * Runs the helper below once, when the class is first loaded; the helper's body is empty, so
	 * the class load sets up nothing.
	 */
	static
	{
		fpc_init_typed_consts_helper();
	}

	public EElKMIPCryptoProviderError()
	{
		super();
	}

	/**
	 * The message arguments are handed over as an array, for callers whose argument count or types
	 * fit none of the fixed overloads.
	 */
	public EElKMIPCryptoProviderError(String message, Object[] messageArgs)
	{
		super(message, messageArgs);
	}

	/**
	 * Overloads with two leading ints carry both an error code and a sub-code, and the base class
	 * receives both.
	 */
	public EElKMIPCryptoProviderError(int errorCode, int subCode, String message)
	{
		super(errorCode, subCode, message);
	}

	public EElKMIPCryptoProviderError(int errorCode, int subCode, String message, int messageArg)
	{
		super(errorCode, subCode, message, messageArg);
	}

	public EElKMIPCryptoProviderError(int errorCode, int subCode, String message, int messageArg1, int messageArg2)
	{
		super(errorCode, subCode, message, messageArg1, messageArg2);
	}

	public EElKMIPCryptoProviderError(int errorCode, int subCode, String message, String messageArg)
	{
		super(errorCode, subCode, message, messageArg);
	}

	public EElKMIPCryptoProviderError(int errorCode, int subCode, String message, int messageArg1, String messageArg2)
	{
		super(errorCode, subCode, message, messageArg1, messageArg2);
	}

	public EElKMIPCryptoProviderError(int errorCode, int subCode, String message, String messageArg1, String messageArg2)
	{
		super(errorCode, subCode, message, messageArg1, messageArg2);
	}

	/**
	 * Overloads that start with a single int carry only an error code; TElKMIPCryptoContext raises
	 * errors such as 88066 and 88083 through these.
	 */
	public EElKMIPCryptoProviderError(int errorCode, String message)
	{
		super(errorCode, message);
	}

	public EElKMIPCryptoProviderError(int errorCode, String message, int messageArg)
	{
		super(errorCode, message, messageArg);
	}

	public EElKMIPCryptoProviderError(int errorCode, String message, int messageArg1, int messageArg2)
	{
		super(errorCode, message, messageArg1, messageArg2);
	}

	public EElKMIPCryptoProviderError(int errorCode, String message, int messageArg1, int messageArg2, int messageArg3)
	{
		super(errorCode, message, messageArg1, messageArg2, messageArg3);
	}

	public EElKMIPCryptoProviderError(int errorCode, String message, int messageArg1, int messageArg2, int messageArg3, int messageArg4)
	{
		super(errorCode, message, messageArg1, messageArg2, messageArg3, messageArg4);
	}

	public EElKMIPCryptoProviderError(int errorCode, String message, int messageArg1, String messageArg2)
	{
		super(errorCode, message, messageArg1, messageArg2);
	}

	public EElKMIPCryptoProviderError(int errorCode, String message, String messageArg)
	{
		super(errorCode, message, messageArg);
	}

	public EElKMIPCryptoProviderError(int errorCode, String message, String messageArg1, int messageArg2)
	{
		super(errorCode, message, messageArg1, messageArg2);
	}

	public EElKMIPCryptoProviderError(int errorCode, String message, String messageArg1, int messageArg2, int messageArg3)
	{
		super(errorCode, message, messageArg1, messageArg2, messageArg3);
	}

	public EElKMIPCryptoProviderError(int errorCode, String message, String messageArg1, String messageArg2)
	{
		super(errorCode, message, messageArg1, messageArg2);
	}

	/**
	 * Message-only form with no error code; TElKMIPCryptoContext uses it for its "Not a symmetric
	 * cipher context" checks in setContextProp, setMode and setPadding.
	 */
	public EElKMIPCryptoProviderError(String message)
	{
		super(message);
	}

	/**
	 * Takes an Exception, while the Throwable overloads further down accept any throwable; both
	 * forward the cause to the base class.
	 */
	public EElKMIPCryptoProviderError(int errorCode, String message, Exception cause)
	{
		super(errorCode, message, cause);
	}

	/**
	 * The boolean is forwarded as it is, and the base class decides what it means.
	 */
	public EElKMIPCryptoProviderError(int errorCode, String message, boolean unused)
	{
		super(errorCode, message, unused);
	}

	public EElKMIPCryptoProviderError(Throwable cause)
	{
		super(cause);
	}

	public EElKMIPCryptoProviderError(String message, Throwable cause)
	{
		super(message, cause);
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
}
