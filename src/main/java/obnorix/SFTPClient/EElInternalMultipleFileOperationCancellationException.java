/*
 * Defines an exception type that adds no state or behaviour to EElSocketClientError. Each
 * constructor passes its arguments unchanged to the superclass constructor with the same parameter
 * list, so the tag, code, message, dimension and value arguments are stored and formatted however
 * that base class does it. Having its own type lets a catch clause single out the cancellation of
 * a multi-element operation from other socket-client errors.
 */
package obnorix.SFTPClient;

import obnorix.SSLClient.EElSocketClientError;

/**
 *  <p>This is an internal exception class. It is used internally to force multiple-element operation cancellation for the top-most component.</p>
 *
 */
public class EElInternalMultipleFileOperationCancellationException extends EElSocketClientError
{

	/**
	 * The no-argument form leaves message, tag and code to the superclass defaults.
	 */
	public EElInternalMultipleFileOperationCancellationException()
	{
		super();
	}

	public EElInternalMultipleFileOperationCancellationException(int tag, int code, String message)
	{
		super(tag, code, message);
	}

	public EElInternalMultipleFileOperationCancellationException(int tag, int code, String message, int ArrayDim1Len)
	{
		super(tag, code, message, ArrayDim1Len);
	}

	public EElInternalMultipleFileOperationCancellationException(int tag, int code, String message, int ArrayDim1Len, int ArrayDim2Len)
	{
		super(tag, code, message, ArrayDim1Len, ArrayDim2Len);
	}

	public EElInternalMultipleFileOperationCancellationException(int tag, int code, String message, int ArrayDim1Len, String ValueStr)
	{
		super(tag, code, message, ArrayDim1Len, ValueStr);
	}

	public EElInternalMultipleFileOperationCancellationException(int tag, int code, String message, String ValueStr)
	{
		super(tag, code, message, ValueStr);
	}

	public EElInternalMultipleFileOperationCancellationException(int tag, int code, String message, String ValueStr, String RemovalStr)
	{
		super(tag, code, message, ValueStr, RemovalStr);
	}

	/**
	 * Overloads without the code argument pass only tag and message onward, so any default code is
	 * chosen by the superclass.
	 */
	public EElInternalMultipleFileOperationCancellationException(int tag, String message)
	{
		super(tag, message);
	}

	public EElInternalMultipleFileOperationCancellationException(int tag, String message, int ArrayDim1Len)
	{
		super(tag, message, ArrayDim1Len);
	}

	public EElInternalMultipleFileOperationCancellationException(int tag, String message, int ArrayDim1Len, int ArrayDim2Len)
	{
		super(tag, message, ArrayDim1Len, ArrayDim2Len);
	}

	public EElInternalMultipleFileOperationCancellationException(int tag, String message, int ArrayDim1Len, int ArrayDim2Len, int ArrayDim3Len)
	{
		super(tag, message, ArrayDim1Len, ArrayDim2Len, ArrayDim3Len);
	}

	public EElInternalMultipleFileOperationCancellationException(int tag, String message, int ArrayDim1Len, int ArrayDim2Len, int ArrayDim3Len, int ArrayDim4Len)
	{
		super(tag, message, ArrayDim1Len, ArrayDim2Len, ArrayDim3Len, ArrayDim4Len);
	}

	public EElInternalMultipleFileOperationCancellationException(int tag, String message, int ArrayDim1Len, String ValueStr)
	{
		super(tag, message, ArrayDim1Len, ValueStr);
	}

	/**
	 * E is typed as a plain Exception, so only exceptions, not errors, fit this overload; the
	 * Throwable constructors below accept either.
	 */
	public EElInternalMultipleFileOperationCancellationException(int tag, String message, Exception E)
	{
		super(tag, message, E);
	}

	public EElInternalMultipleFileOperationCancellationException(int tag, String message, String ValueStr)
	{
		super(tag, message, ValueStr);
	}

	public EElInternalMultipleFileOperationCancellationException(int tag, String message, String ValueStr, int ArrayDim1Len)
	{
		super(tag, message, ValueStr, ArrayDim1Len);
	}

	public EElInternalMultipleFileOperationCancellationException(int tag, String message, String ValueStr, int ArrayDim1Len, int ArrayDim2Len)
	{
		super(tag, message, ValueStr, ArrayDim1Len, ArrayDim2Len);
	}

	public EElInternalMultipleFileOperationCancellationException(int tag, String message, String ValueStr, String RemovalStr)
	{
		super(tag, message, ValueStr, RemovalStr);
	}

	/**
	 * The stderror flag is forwarded as is; its effect is defined by the superclass.
	 */
	public EElInternalMultipleFileOperationCancellationException(int tag, String message, boolean stderror)
	{
		super(tag, message, stderror);
	}

	public EElInternalMultipleFileOperationCancellationException(Throwable cause)
	{
		super(cause);
	}

	public EElInternalMultipleFileOperationCancellationException(String message)
	{
		super(message);
	}

	public EElInternalMultipleFileOperationCancellationException(String message, Throwable cause)
	{
		super(message, cause);
	}

	/**
	 * The pattern and args are handed over unformatted, so a mismatch between placeholders and
	 * arguments shows up in the superclass, not here.
	 */
	public EElInternalMultipleFileOperationCancellationException(String pattern, Object[] args)
	{
		super(pattern, args);
	}

	/**
	 * Running the empty helper at class load has no effect beyond the call itself; it is public,
	 * so other code can also invoke it.
	 */
	static
	{
		fpc_init_typed_consts_helper();
	}
	public static void fpc_init_typed_consts_helper()
	{
	}

}
