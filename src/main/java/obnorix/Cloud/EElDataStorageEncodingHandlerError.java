/*
 * Marks failures of the data storage encoding handler with their own subtype of EObnoRixError. The
 * overloads differ only in which argument types come in which order, and the compiler binds each
 * call to one of them before anything reaches the base class. There is no local state, so
 * instances of this class and of the base class hold the same data. Loading the class runs the
 * static block once, which calls an empty helper.
 */
package obnorix.Cloud;

import obnorix.Base.EObnoRixError;

/**
 * Error type for the data storage encoding handler. It holds no state of its own; every
 * constructor forwards unchanged to EObnoRixError, so handlers tell it apart only by type.
 */
public class EElDataStorageEncodingHandlerError extends EObnoRixError
{
	
	
	/**
	 * The secondary code precedes the message in this signature. For example, (6, 8, "m") selects
	 * it, while (6, "m", 8) selects the overload with the message second.
	 */
	public EElDataStorageEncodingHandlerError(int ErrorCode, int ASupplErrorCode, String AErrorMessage)
	{
		super(ErrorCode, ASupplErrorCode, AErrorMessage);
	}
	
	
	public EElDataStorageEncodingHandlerError(int ErrorCode, int ASupplErrorCode, String AErrorMessage, int ASupplObject)
	{
		super(ErrorCode, ASupplErrorCode, AErrorMessage, ASupplObject);
	}
	
	
	public EElDataStorageEncodingHandlerError(int ErrorCode, int ASupplErrorCode, String AErrorMessage, int ASupplObject, int ASenderID)
	{
		super(ErrorCode, ASupplErrorCode, AErrorMessage, ASupplObject, ASenderID);
	}
	
	
	public EElDataStorageEncodingHandlerError(int ErrorCode, int ASupplErrorCode, String AErrorMessage, int ASupplObject, String ASenderGUID)
	{
		super(ErrorCode, ASupplErrorCode, AErrorMessage, ASupplObject, ASenderGUID);
	}
	
	
	public EElDataStorageEncodingHandlerError(int ErrorCode, int ASupplErrorCode, String AErrorMessage, String ASupplObject)
	{
		super(ErrorCode, ASupplErrorCode, AErrorMessage, ASupplObject);
	}
	
	
	public EElDataStorageEncodingHandlerError(int ErrorCode, int ASupplErrorCode, String AErrorMessage, String ASupplObject, String ASenderID)
	{
		super(ErrorCode, ASupplErrorCode, AErrorMessage, ASupplObject, ASenderID);
	}
	
	
	public EElDataStorageEncodingHandlerError(int ErrorCode, String AErrorMessage)
	{
		super(ErrorCode, AErrorMessage);
	}
	
	
	/**
	 * This is the message-second twin of the (int, int, String) constructor, so in (6, "m", 8) the
	 * value 8 becomes ASupplErrorCode.
	 */
	public EElDataStorageEncodingHandlerError(int ErrorCode, String AErrorMessage, int ASupplErrorCode)
	{
		super(ErrorCode, AErrorMessage, ASupplErrorCode);
	}
	
	
	public EElDataStorageEncodingHandlerError(int ErrorCode, String AErrorMessage, int ASupplErrorCode, int ASupplObject)
	{
		super(ErrorCode, AErrorMessage, ASupplErrorCode, ASupplObject);
	}
	
	
	public EElDataStorageEncodingHandlerError(int ErrorCode, String AErrorMessage, int ASupplErrorCode, int ASupplObject, int ASenderID)
	{
		super(ErrorCode, AErrorMessage, ASupplErrorCode, ASupplObject, ASenderID);
	}
	
	
	public EElDataStorageEncodingHandlerError(int ErrorCode, String AErrorMessage, int ASupplErrorCode, int ASupplObject, int ASenderID, int AExtraCode)
	{
		super(ErrorCode, AErrorMessage, ASupplErrorCode, ASupplObject, ASenderID, AExtraCode);
	}
	
	
	/**
	 * An int object followed by a String sender id reaches this constructor. Reversing those two,
	 * as in (1, "m", "obj", 2), reaches the (int, String, String, int) overload instead.
	 */
	public EElDataStorageEncodingHandlerError(int ErrorCode, String AErrorMessage, int ASupplObject, String ASenderID)
	{
		super(ErrorCode, AErrorMessage, ASupplObject, ASenderID);
	}
	
	
	/**
	 * A literal null third argument also fits the (int, String, String) overload, and neither is
	 * more specific, so the call needs a cast to compile.
	 */
	public EElDataStorageEncodingHandlerError(int ErrorCode, String AErrorMessage, Exception e)
	{
		super(ErrorCode, AErrorMessage, e);
	}
	
	
	public EElDataStorageEncodingHandlerError(int ErrorCode, String AErrorMessage, String ASupplObject)
	{
		super(ErrorCode, AErrorMessage, ASupplObject);
	}
	
	
	public EElDataStorageEncodingHandlerError(int ErrorCode, String AErrorMessage, String ASupplObject, int ASupplErrorCode)
	{
		super(ErrorCode, AErrorMessage, ASupplObject, ASupplErrorCode);
	}
	
	
	public EElDataStorageEncodingHandlerError(int ErrorCode, String AErrorMessage, String ASupplObject, int ASupplErrorCode, int ASenderID)
	{
		super(ErrorCode, AErrorMessage, ASupplObject, ASupplErrorCode, ASenderID);
	}
	
	
	/**
	 * Because the fourth argument is a String here, (1, "m", "obj", "x") binds to this overload.
	 */
	public EElDataStorageEncodingHandlerError(int ErrorCode, String AErrorMessage, String ASupplObject, String ASupplErrorCode)
	{
		super(ErrorCode, AErrorMessage, ASupplObject, ASupplErrorCode);
	}
	
	
	public EElDataStorageEncodingHandlerError(int ErrorCode, String AErrorMessage, boolean ATerminated)
	{
		super(ErrorCode, AErrorMessage, ATerminated);
	}
	
	
	public EElDataStorageEncodingHandlerError(String AErrorMessage)
	{
		super(AErrorMessage);
	}
	
	
	public EElDataStorageEncodingHandlerError(String AErrorMessage, Throwable throwable)
	{
		super(AErrorMessage, throwable);
	}
	
	
	/**
	 * The call ("m", null) is ambiguous with the (String, Throwable) constructor and must be cast
	 * to Object[] or Throwable.
	 */
	public EElDataStorageEncodingHandlerError(String AErrorMessage, Object[] arguments)
	{
		super(AErrorMessage, arguments);
	}
	
	
	public EElDataStorageEncodingHandlerError(Throwable throwable)
	{
		super(throwable);
	}
	
	
	public EElDataStorageEncodingHandlerError()
	{
		super();
	}
	
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	/**
	 * Runs a single time, when the class is initialised, and its only action is the call to the
	 * empty helper.
	 */
	static
	{
		fpc_init_typed_consts_helper();
	}
}
