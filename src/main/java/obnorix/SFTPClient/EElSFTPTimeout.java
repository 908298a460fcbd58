/*
 * Provides a distinct exception type for client-side SFTP timeouts, such as a server response not
 * arriving in time. It keeps no fields of its own, and every constructor passes its arguments
 * straight to the matching EElSocketClientError constructor. Catching it separately from its base
 * lets callers treat a timeout differently from other socket-client failures.
 */
package obnorix.SFTPClient;

import obnorix.SSLClient.EElSocketClientError;

/**
 *  <p>This exception is raised on client-side timeouts (for instance, if no response from the server arrived within a given timeframe).</p>
 *
 */
public class EElSFTPTimeout extends EElSocketClientError
{

	public EElSFTPTimeout()
	{
		super();
	}

	/**
	 * The tag and code integers are stored by the superclass; this class neither checks nor
	 * interprets them.
	 */
	public EElSFTPTimeout(int tag, int code, String message)
	{
		super(tag, code, message);
	}

	public EElSFTPTimeout(int tag, int code, String message, int ArrayDim1Len)
	{
		super(tag, code, message, ArrayDim1Len);
	}

	public EElSFTPTimeout(int tag, int code, String message, int ArrayDim1Len, int ArrayDim2Len)
	{
		super(tag, code, message, ArrayDim1Len, ArrayDim2Len);
	}

	public EElSFTPTimeout(int tag, int code, String message, int ArrayDim1Len, String ValueStr)
	{
		super(tag, code, message, ArrayDim1Len, ValueStr);
	}

	public EElSFTPTimeout(int tag, int code, String message, String ValueStr)
	{
		super(tag, code, message, ValueStr);
	}

	public EElSFTPTimeout(int tag, int code, String message, String ValueStr, String RemovalStr)
	{
		super(tag, code, message, ValueStr, RemovalStr);
	}

	public EElSFTPTimeout(int tag, String message)
	{
		super(tag, message);
	}

	/**
	 * The ArrayDim overloads differ only in how many integer arguments follow the message; the
	 * count and order must match a superclass constructor exactly, because each one is a direct
	 * super call.
	 */
	public EElSFTPTimeout(int tag, String message, int ArrayDim1Len)
	{
		super(tag, message, ArrayDim1Len);
	}

	public EElSFTPTimeout(int tag, String message, int ArrayDim1Len, int ArrayDim2Len)
	{
		super(tag, message, ArrayDim1Len, ArrayDim2Len);
	}

	public EElSFTPTimeout(int tag, String message, int ArrayDim1Len, int ArrayDim2Len, int ArrayDim3Len)
	{
		super(tag, message, ArrayDim1Len, ArrayDim2Len, ArrayDim3Len);
	}

	public EElSFTPTimeout(int tag, String message, int ArrayDim1Len, int ArrayDim2Len, int ArrayDim3Len, int ArrayDim4Len)
	{
		super(tag, message, ArrayDim1Len, ArrayDim2Len, ArrayDim3Len, ArrayDim4Len);
	}

	public EElSFTPTimeout(int tag, String message, int ArrayDim1Len, String ValueStr)
	{
		super(tag, message, ArrayDim1Len, ValueStr);
	}

	/**
	 * Use this or the Throwable overloads when the timeout is detected while handling another
	 * exception, so that exception travels with it.
	 */
	public EElSFTPTimeout(int tag, String message, Exception E)
	{
		super(tag, message, E);
	}

	public EElSFTPTimeout(int tag, String message, String ValueStr)
	{
		super(tag, message, ValueStr);
	}

	public EElSFTPTimeout(int tag, String message, String ValueStr, int ArrayDim1Len)
	{
		super(tag, message, ValueStr, ArrayDim1Len);
	}

	public EElSFTPTimeout(int tag, String message, String ValueStr, int ArrayDim1Len, int ArrayDim2Len)
	{
		super(tag, message, ValueStr, ArrayDim1Len, ArrayDim2Len);
	}

	public EElSFTPTimeout(int tag, String message, String ValueStr, String RemovalStr)
	{
		super(tag, message, ValueStr, RemovalStr);
	}

	public EElSFTPTimeout(int tag, String message, boolean stderror)
	{
		super(tag, message, stderror);
	}

	public EElSFTPTimeout(Throwable cause)
	{
		super(cause);
	}

	public EElSFTPTimeout(String message)
	{
		super(message);
	}

	public EElSFTPTimeout(String message, Throwable cause)
	{
		super(message, cause);
	}

	/**
	 * Formatting of pattern with args is left to the superclass; nothing is substituted here.
	 */
	public EElSFTPTimeout(String pattern, Object[] args)
	{
		super(pattern, args);
	}

	static
	{
		fpc_init_typed_consts_helper();
	}
	public static void fpc_init_typed_consts_helper()
	{
	}

}
