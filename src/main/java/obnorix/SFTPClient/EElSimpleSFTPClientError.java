/*
 * Supplies the exception type for errors raised by the simple SFTP client, as a subclass of
 * EElSocketClientError with no fields or logic of its own. Each constructor is a one-line super
 * call with an identical parameter list, so message formatting and the storing of tag and code
 * live entirely in the base class. A catch on EElSocketClientError also receives these errors,
 * while a catch on this type sees only these and any subclasses.
 */
package obnorix.SFTPClient;

import obnorix.SSLClient.EElSocketClientError;

/**
 *  <p>This exception is used to represent errors raised by the simple SFTP client.</p>
 *
 */
public class EElSimpleSFTPClientError extends EElSocketClientError
{

	public EElSimpleSFTPClientError()
	{
		super();
	}

	/**
	 * Tag and code are forwarded without validation, so any integer is accepted here.
	 */
	public EElSimpleSFTPClientError(int tag, int code, String message)
	{
		super(tag, code, message);
	}

	public EElSimpleSFTPClientError(int tag, int code, String message, int ArrayDim1Len)
	{
		super(tag, code, message, ArrayDim1Len);
	}

	public EElSimpleSFTPClientError(int tag, int code, String message, int ArrayDim1Len, int ArrayDim2Len)
	{
		super(tag, code, message, ArrayDim1Len, ArrayDim2Len);
	}

	public EElSimpleSFTPClientError(int tag, int code, String message, int ArrayDim1Len, String ValueStr)
	{
		super(tag, code, message, ArrayDim1Len, ValueStr);
	}

	public EElSimpleSFTPClientError(int tag, int code, String message, String ValueStr)
	{
		super(tag, code, message, ValueStr);
	}

	public EElSimpleSFTPClientError(int tag, int code, String message, String ValueStr, String RemovalStr)
	{
		super(tag, code, message, ValueStr, RemovalStr);
	}

	public EElSimpleSFTPClientError(int tag, String message)
	{
		super(tag, message);
	}

	public EElSimpleSFTPClientError(int tag, String message, int ArrayDim1Len)
	{
		super(tag, message, ArrayDim1Len);
	}

	public EElSimpleSFTPClientError(int tag, String message, int ArrayDim1Len, int ArrayDim2Len)
	{
		super(tag, message, ArrayDim1Len, ArrayDim2Len);
	}

	public EElSimpleSFTPClientError(int tag, String message, int ArrayDim1Len, int ArrayDim2Len, int ArrayDim3Len)
	{
		super(tag, message, ArrayDim1Len, ArrayDim2Len, ArrayDim3Len);
	}

	public EElSimpleSFTPClientError(int tag, String message, int ArrayDim1Len, int ArrayDim2Len, int ArrayDim3Len, int ArrayDim4Len)
	{
		super(tag, message, ArrayDim1Len, ArrayDim2Len, ArrayDim3Len, ArrayDim4Len);
	}

	public EElSimpleSFTPClientError(int tag, String message, int ArrayDim1Len, String ValueStr)
	{
		super(tag, message, ArrayDim1Len, ValueStr);
	}

	public EElSimpleSFTPClientError(int tag, String message, Exception E)
	{
		super(tag, message, E);
	}

	public EElSimpleSFTPClientError(int tag, String message, String ValueStr)
	{
		super(tag, message, ValueStr);
	}

	public EElSimpleSFTPClientError(int tag, String message, String ValueStr, int ArrayDim1Len)
	{
		super(tag, message, ValueStr, ArrayDim1Len);
	}

	public EElSimpleSFTPClientError(int tag, String message, String ValueStr, int ArrayDim1Len, int ArrayDim2Len)
	{
		super(tag, message, ValueStr, ArrayDim1Len, ArrayDim2Len);
	}

	/**
	 * RemovalStr is a second string forwarded after ValueStr; both have type String, so the
	 * compiler cannot catch the two being swapped at a call site.
	 */
	public EElSimpleSFTPClientError(int tag, String message, String ValueStr, String RemovalStr)
	{
		super(tag, message, ValueStr, RemovalStr);
	}

	public EElSimpleSFTPClientError(int tag, String message, boolean stderror)
	{
		super(tag, message, stderror);
	}

	/**
	 * A cause-only error gets its message from the superclass constructor, not from this class.
	 */
	public EElSimpleSFTPClientError(Throwable cause)
	{
		super(cause);
	}

	public EElSimpleSFTPClientError(String message)
	{
		super(message);
	}

	public EElSimpleSFTPClientError(String message, Throwable cause)
	{
		super(message, cause);
	}

	public EElSimpleSFTPClientError(String pattern, Object[] args)
	{
		super(pattern, args);
	}

	/**
	 * Class loading runs this block, which calls a helper with an empty body.
	 */
	static
	{
		fpc_init_typed_consts_helper();
	}
	public static void fpc_init_typed_consts_helper()
	{
	}

}
