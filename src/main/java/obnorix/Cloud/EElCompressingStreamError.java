/*
 * Lets compression failures be thrown and caught as a distinct subtype of EObnoRixError. Each
 * overload only reorders how codes, message, object, sender and cause reach the base class, and
 * the compiler picks the overload from the argument types. No fields exist here, so the instances
 * carry nothing beyond the base class. Class initialisation runs the static block once, and that
 * block just calls an empty helper.
 */
package obnorix.Cloud;

import obnorix.Base.EObnoRixError;

/**
 * Error type for the compressing stream. It declares no fields, and each constructor passes its
 * arguments straight to EObnoRixError, so catch sites recognise it by type alone.
 */
public class EElCompressingStreamError extends EObnoRixError
{
	
	
	/**
	 * With the secondary code ahead of the message, (2, 4, "m") resolves to this overload. The
	 * call (2, "m", 4) resolves to the (int, String, int) one.
	 */
	public EElCompressingStreamError(int ErrorCode, int ASupplErrorCode, String AErrorMessage)
	{
		super(ErrorCode, ASupplErrorCode, AErrorMessage);
	}
	
	
	public EElCompressingStreamError(int ErrorCode, int ASupplErrorCode, String AErrorMessage, int ASupplObject)
	{
		super(ErrorCode, ASupplErrorCode, AErrorMessage, ASupplObject);
	}
	
	
	public EElCompressingStreamError(int ErrorCode, int ASupplErrorCode, String AErrorMessage, int ASupplObject, int ASenderID)
	{
		super(ErrorCode, ASupplErrorCode, AErrorMessage, ASupplObject, ASenderID);
	}
	
	
	public EElCompressingStreamError(int ErrorCode, int ASupplErrorCode, String AErrorMessage, int ASupplObject, String ASenderGUID)
	{
		super(ErrorCode, ASupplErrorCode, AErrorMessage, ASupplObject, ASenderGUID);
	}
	
	
	public EElCompressingStreamError(int ErrorCode, int ASupplErrorCode, String AErrorMessage, String ASupplObject)
	{
		super(ErrorCode, ASupplErrorCode, AErrorMessage, ASupplObject);
	}
	
	
	public EElCompressingStreamError(int ErrorCode, int ASupplErrorCode, String AErrorMessage, String ASupplObject, String ASenderID)
	{
		super(ErrorCode, ASupplErrorCode, AErrorMessage, ASupplObject, ASenderID);
	}
	
	
	public EElCompressingStreamError(int ErrorCode, String AErrorMessage)
	{
		super(ErrorCode, AErrorMessage);
	}
	
	
	public EElCompressingStreamError(int ErrorCode, String AErrorMessage, int ASupplErrorCode)
	{
		super(ErrorCode, AErrorMessage, ASupplErrorCode);
	}
	
	
	public EElCompressingStreamError(int ErrorCode, String AErrorMessage, int ASupplErrorCode, int ASupplObject)
	{
		super(ErrorCode, AErrorMessage, ASupplErrorCode, ASupplObject);
	}
	
	
	public EElCompressingStreamError(int ErrorCode, String AErrorMessage, int ASupplErrorCode, int ASupplObject, int ASenderID)
	{
		super(ErrorCode, AErrorMessage, ASupplErrorCode, ASupplObject, ASenderID);
	}
	
	
	/**
	 * This is the only overload that accepts AExtraCode, and it needs all six arguments in exactly
	 * this order.
	 */
	public EElCompressingStreamError(int ErrorCode, String AErrorMessage, int ASupplErrorCode, int ASupplObject, int ASenderID, int AExtraCode)
	{
		super(ErrorCode, AErrorMessage, ASupplErrorCode, ASupplObject, ASenderID, AExtraCode);
	}
	
	
	public EElCompressingStreamError(int ErrorCode, String AErrorMessage, int ASupplObject, String ASenderID)
	{
		super(ErrorCode, AErrorMessage, ASupplObject, ASenderID);
	}
	
	
	/**
	 * If the cause argument is a bare null, (1, "m", null) cannot choose between this constructor
	 * and the (int, String, String) one, and so fails to compile.
	 */
	public EElCompressingStreamError(int ErrorCode, String AErrorMessage, Exception e)
	{
		super(ErrorCode, AErrorMessage, e);
	}
	
	
	public EElCompressingStreamError(int ErrorCode, String AErrorMessage, String ASupplObject)
	{
		super(ErrorCode, AErrorMessage, ASupplObject);
	}
	
	
	public EElCompressingStreamError(int ErrorCode, String AErrorMessage, String ASupplObject, int ASupplErrorCode)
	{
		super(ErrorCode, AErrorMessage, ASupplObject, ASupplErrorCode);
	}
	
	
	public EElCompressingStreamError(int ErrorCode, String AErrorMessage, String ASupplObject, int ASupplErrorCode, int ASenderID)
	{
		super(ErrorCode, AErrorMessage, ASupplObject, ASupplErrorCode, ASenderID);
	}
	
	
	public EElCompressingStreamError(int ErrorCode, String AErrorMessage, String ASupplObject, String ASupplErrorCode)
	{
		super(ErrorCode, AErrorMessage, ASupplObject, ASupplErrorCode);
	}
	
	
	/**
	 * Only a boolean third argument reaches this overload, because an int there never converts to
	 * boolean.
	 */
	public EElCompressingStreamError(int ErrorCode, String AErrorMessage, boolean ATerminated)
	{
		super(ErrorCode, AErrorMessage, ATerminated);
	}
	
	
	public EElCompressingStreamError(String AErrorMessage)
	{
		super(AErrorMessage);
	}
	
	
	/**
	 * The call ("m", null) is ambiguous with the (String, Object[]) overload, because Throwable
	 * and Object[] are unrelated types. Casting the null settles the choice.
	 */
	public EElCompressingStreamError(String AErrorMessage, Throwable throwable)
	{
		super(AErrorMessage, throwable);
	}
	
	
	public EElCompressingStreamError(String AErrorMessage, Object[] arguments)
	{
		super(AErrorMessage, arguments);
	}
	
	
	public EElCompressingStreamError(Throwable throwable)
	{
		super(throwable);
	}
	
	
	public EElCompressingStreamError()
	{
		super();
	}
	
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	/**
	 * Executes once, when the class is first initialised, and does nothing beyond invoking the
	 * empty helper above.
	 */
	static
	{
		fpc_init_typed_consts_helper();
	}
}
