/*
 * Gives chunked encryption failures their own type under EObnoRixError, so catch blocks can
 * separate them from sibling stream errors. Which constructor runs depends only on the static
 * types and order of the arguments, and the compiler resolves it. There are no fields to share or
 * keep consistent. The static block runs once at class initialisation and calls an empty helper,
 * so nothing else happens on load.
 */
package obnorix.Cloud;

import obnorix.Base.EObnoRixError;

/**
 * Error type for the chunked encrypting stream. It carries no state of its own, and every
 * constructor forwards unchanged to EObnoRixError, so only the type distinguishes it when
 * caught.
 */
public class EElChunkedEncryptingStreamError extends EObnoRixError
{
	
	
	/**
	 * Put the secondary code before the message to reach this overload. For example, (3, 9, "m")
	 * comes here, while (3, "m", 9) goes to the (int, String, int) constructor.
	 */
	public EElChunkedEncryptingStreamError(int ErrorCode, int ASupplErrorCode, String AErrorMessage)
	{
		super(ErrorCode, ASupplErrorCode, AErrorMessage);
	}
	
	
	public EElChunkedEncryptingStreamError(int ErrorCode, int ASupplErrorCode, String AErrorMessage, int ASupplObject)
	{
		super(ErrorCode, ASupplErrorCode, AErrorMessage, ASupplObject);
	}
	
	
	public EElChunkedEncryptingStreamError(int ErrorCode, int ASupplErrorCode, String AErrorMessage, int ASupplObject, int ASenderID)
	{
		super(ErrorCode, ASupplErrorCode, AErrorMessage, ASupplObject, ASenderID);
	}
	
	
	public EElChunkedEncryptingStreamError(int ErrorCode, int ASupplErrorCode, String AErrorMessage, int ASupplObject, String ASenderGUID)
	{
		super(ErrorCode, ASupplErrorCode, AErrorMessage, ASupplObject, ASenderGUID);
	}
	
	
	public EElChunkedEncryptingStreamError(int ErrorCode, int ASupplErrorCode, String AErrorMessage, String ASupplObject)
	{
		super(ErrorCode, ASupplErrorCode, AErrorMessage, ASupplObject);
	}
	
	
	public EElChunkedEncryptingStreamError(int ErrorCode, int ASupplErrorCode, String AErrorMessage, String ASupplObject, String ASenderID)
	{
		super(ErrorCode, ASupplErrorCode, AErrorMessage, ASupplObject, ASenderID);
	}
	
	
	public EElChunkedEncryptingStreamError(int ErrorCode, String AErrorMessage)
	{
		super(ErrorCode, AErrorMessage);
	}
	
	
	public EElChunkedEncryptingStreamError(int ErrorCode, String AErrorMessage, int ASupplErrorCode)
	{
		super(ErrorCode, AErrorMessage, ASupplErrorCode);
	}
	
	
	public EElChunkedEncryptingStreamError(int ErrorCode, String AErrorMessage, int ASupplErrorCode, int ASupplObject)
	{
		super(ErrorCode, AErrorMessage, ASupplErrorCode, ASupplObject);
	}
	
	
	public EElChunkedEncryptingStreamError(int ErrorCode, String AErrorMessage, int ASupplErrorCode, int ASupplObject, int ASenderID)
	{
		super(ErrorCode, AErrorMessage, ASupplErrorCode, ASupplObject, ASenderID);
	}
	
	
	public EElChunkedEncryptingStreamError(int ErrorCode, String AErrorMessage, int ASupplErrorCode, int ASupplObject, int ASenderID, int AExtraCode)
	{
		super(ErrorCode, AErrorMessage, ASupplErrorCode, ASupplObject, ASenderID, AExtraCode);
	}
	
	
	/**
	 * The third argument is ASupplObject as an int and the fourth is a String sender id. This
	 * mirrors the (int, String, String, int) overload, so swapping the last two arguments changes
	 * which base constructor runs.
	 */
	public EElChunkedEncryptingStreamError(int ErrorCode, String AErrorMessage, int ASupplObject, String ASenderID)
	{
		super(ErrorCode, AErrorMessage, ASupplObject, ASenderID);
	}
	
	
	/**
	 * Passing a literal null as the third argument is ambiguous with the (int, String, String)
	 * overload and fails to compile without a cast.
	 */
	public EElChunkedEncryptingStreamError(int ErrorCode, String AErrorMessage, Exception e)
	{
		super(ErrorCode, AErrorMessage, e);
	}
	
	
	public EElChunkedEncryptingStreamError(int ErrorCode, String AErrorMessage, String ASupplObject)
	{
		super(ErrorCode, AErrorMessage, ASupplObject);
	}
	
	
	public EElChunkedEncryptingStreamError(int ErrorCode, String AErrorMessage, String ASupplObject, int ASupplErrorCode)
	{
		super(ErrorCode, AErrorMessage, ASupplObject, ASupplErrorCode);
	}
	
	
	public EElChunkedEncryptingStreamError(int ErrorCode, String AErrorMessage, String ASupplObject, int ASupplErrorCode, int ASenderID)
	{
		super(ErrorCode, AErrorMessage, ASupplObject, ASupplErrorCode, ASenderID);
	}
	
	
	/**
	 * The final argument is a String here, so (1, "m", "obj", "x") binds to this constructor and
	 * not to the (int, String, String, int) one.
	 */
	public EElChunkedEncryptingStreamError(int ErrorCode, String AErrorMessage, String ASupplObject, String ASupplErrorCode)
	{
		super(ErrorCode, AErrorMessage, ASupplObject, ASupplErrorCode);
	}
	
	
	/**
	 * An int in the third position cannot convert to boolean, so only a true or false argument
	 * selects this overload.
	 */
	public EElChunkedEncryptingStreamError(int ErrorCode, String AErrorMessage, boolean ATerminated)
	{
		super(ErrorCode, AErrorMessage, ATerminated);
	}
	
	
	public EElChunkedEncryptingStreamError(String AErrorMessage)
	{
		super(AErrorMessage);
	}
	
	
	public EElChunkedEncryptingStreamError(String AErrorMessage, Throwable throwable)
	{
		super(AErrorMessage, throwable);
	}
	
	
	public EElChunkedEncryptingStreamError(String AErrorMessage, Object[] arguments)
	{
		super(AErrorMessage, arguments);
	}
	
	
	/**
	 * A single bare null argument is ambiguous between this and the String-only overload, so
	 * callers must cast it.
	 */
	public EElChunkedEncryptingStreamError(Throwable throwable)
	{
		super(throwable);
	}
	
	
	public EElChunkedEncryptingStreamError()
	{
		super();
	}
	
	
	/**
	 * Has an empty body, so calling it from the static block or from anywhere else changes
	 * nothing.
	 */
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	static
	{
		fpc_init_typed_consts_helper();
	}
}
