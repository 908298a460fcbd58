/*
 * Gives chunked decryption failures a catchable type of their own under EObnoRixError. Callers
 * choose a constructor by the types and order of their arguments, and Java settles that choice at
 * compile time. The class adds no instance or static state. Its static block runs once at class
 * initialisation and only calls the empty helper, so loading the class has no other effect.
 */
package obnorix.Cloud;

import obnorix.Base.EObnoRixError;

/**
 * Error type for the chunked decrypting stream. It adds no fields, and each constructor passes its
 * arguments unchanged to EObnoRixError, so handlers can tell it apart from sibling errors
 * only by type.
 */
public class EElChunkedDecryptingStreamError extends EObnoRixError
{
	
	
	/**
	 * The secondary code comes before the message here, so new EElChunkedDecryptingStreamError(5,
	 * 7, "m") binds to this constructor. With (5, "m", 7) the call goes to the overload that takes
	 * the message second.
	 */
	public EElChunkedDecryptingStreamError(int ErrorCode, int ASupplErrorCode, String AErrorMessage)
	{
		super(ErrorCode, ASupplErrorCode, AErrorMessage);
	}
	
	
	public EElChunkedDecryptingStreamError(int ErrorCode, int ASupplErrorCode, String AErrorMessage, int ASupplObject)
	{
		super(ErrorCode, ASupplErrorCode, AErrorMessage, ASupplObject);
	}
	
	
	public EElChunkedDecryptingStreamError(int ErrorCode, int ASupplErrorCode, String AErrorMessage, int ASupplObject, int ASenderID)
	{
		super(ErrorCode, ASupplErrorCode, AErrorMessage, ASupplObject, ASenderID);
	}
	
	
	public EElChunkedDecryptingStreamError(int ErrorCode, int ASupplErrorCode, String AErrorMessage, int ASupplObject, String ASenderGUID)
	{
		super(ErrorCode, ASupplErrorCode, AErrorMessage, ASupplObject, ASenderGUID);
	}
	
	
	public EElChunkedDecryptingStreamError(int ErrorCode, int ASupplErrorCode, String AErrorMessage, String ASupplObject)
	{
		super(ErrorCode, ASupplErrorCode, AErrorMessage, ASupplObject);
	}
	
	
	public EElChunkedDecryptingStreamError(int ErrorCode, int ASupplErrorCode, String AErrorMessage, String ASupplObject, String ASenderID)
	{
		super(ErrorCode, ASupplErrorCode, AErrorMessage, ASupplObject, ASenderID);
	}
	
	
	public EElChunkedDecryptingStreamError(int ErrorCode, String AErrorMessage)
	{
		super(ErrorCode, AErrorMessage);
	}
	
	
	/**
	 * Takes the same three values as the (int, int, String) overload but with the message second,
	 * so the 7 in (5, "m", 7) lands in ASupplErrorCode.
	 */
	public EElChunkedDecryptingStreamError(int ErrorCode, String AErrorMessage, int ASupplErrorCode)
	{
		super(ErrorCode, AErrorMessage, ASupplErrorCode);
	}
	
	
	public EElChunkedDecryptingStreamError(int ErrorCode, String AErrorMessage, int ASupplErrorCode, int ASupplObject)
	{
		super(ErrorCode, AErrorMessage, ASupplErrorCode, ASupplObject);
	}
	
	
	public EElChunkedDecryptingStreamError(int ErrorCode, String AErrorMessage, int ASupplErrorCode, int ASupplObject, int ASenderID)
	{
		super(ErrorCode, AErrorMessage, ASupplErrorCode, ASupplObject, ASenderID);
	}
	
	
	/**
	 * Only this overload takes AExtraCode, and it is the only one with six parameters.
	 */
	public EElChunkedDecryptingStreamError(int ErrorCode, String AErrorMessage, int ASupplErrorCode, int ASupplObject, int ASenderID, int AExtraCode)
	{
		super(ErrorCode, AErrorMessage, ASupplErrorCode, ASupplObject, ASenderID, AExtraCode);
	}
	
	
	public EElChunkedDecryptingStreamError(int ErrorCode, String AErrorMessage, int ASupplObject, String ASenderID)
	{
		super(ErrorCode, AErrorMessage, ASupplObject, ASenderID);
	}
	
	
	/**
	 * A call such as (1, "m", null) does not compile, because null fits both this Exception
	 * overload and the (int, String, String) one and neither is more specific. Cast the null to
	 * pick one.
	 */
	public EElChunkedDecryptingStreamError(int ErrorCode, String AErrorMessage, Exception e)
	{
		super(ErrorCode, AErrorMessage, e);
	}
	
	
	public EElChunkedDecryptingStreamError(int ErrorCode, String AErrorMessage, String ASupplObject)
	{
		super(ErrorCode, AErrorMessage, ASupplObject);
	}
	
	
	public EElChunkedDecryptingStreamError(int ErrorCode, String AErrorMessage, String ASupplObject, int ASupplErrorCode)
	{
		super(ErrorCode, AErrorMessage, ASupplObject, ASupplErrorCode);
	}
	
	
	public EElChunkedDecryptingStreamError(int ErrorCode, String AErrorMessage, String ASupplObject, int ASupplErrorCode, int ASenderID)
	{
		super(ErrorCode, AErrorMessage, ASupplObject, ASupplErrorCode, ASenderID);
	}
	
	
	public EElChunkedDecryptingStreamError(int ErrorCode, String AErrorMessage, String ASupplObject, String ASupplErrorCode)
	{
		super(ErrorCode, AErrorMessage, ASupplObject, ASupplErrorCode);
	}
	
	
	public EElChunkedDecryptingStreamError(int ErrorCode, String AErrorMessage, boolean ATerminated)
	{
		super(ErrorCode, AErrorMessage, ATerminated);
	}
	
	
	public EElChunkedDecryptingStreamError(String AErrorMessage)
	{
		super(AErrorMessage);
	}
	
	
	/**
	 * A bare null cause, as in ("m", null), is ambiguous with the Object[] overload and must be
	 * cast to Throwable or Object[].
	 */
	public EElChunkedDecryptingStreamError(String AErrorMessage, Throwable throwable)
	{
		super(AErrorMessage, throwable);
	}
	
	
	public EElChunkedDecryptingStreamError(String AErrorMessage, Object[] arguments)
	{
		super(AErrorMessage, arguments);
	}
	
	
	public EElChunkedDecryptingStreamError(Throwable throwable)
	{
		super(throwable);
	}
	
	
	public EElChunkedDecryptingStreamError()
	{
		super();
	}
	
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	/**
	 * Runs once, when the class is initialised before its first instance or static use, and only
	 * calls the helper, whose body is empty.
	 */
	static
	{
		fpc_init_typed_consts_helper();
	}
}
