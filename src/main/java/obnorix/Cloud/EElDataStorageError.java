/*
 * Provides the general data storage failure type as a plain subtype of EObnoRixError. Constructors
 * vary only in argument order and types, and overload resolution at compile time decides which
 * base constructor receives the values. The class keeps no state of its own. A static block calls
 * an empty helper once when the class initialises, so loading has no further side effect.
 */
package obnorix.Cloud;

import obnorix.Base.EObnoRixError;

/**
 * General data storage error type. It adds no fields; each constructor forwards unchanged to
 * EObnoRixError, so catch sites distinguish it only by type.
 */
public class EElDataStorageError extends EObnoRixError
{
	
	
	/**
	 * Reached when the secondary code is written before the message, as in (5, 7, "m"). Writing
	 * (5, "m", 7) reaches the (int, String, int) overload instead.
	 */
	public EElDataStorageError(int ErrorCode, int ASupplErrorCode, String AErrorMessage)
	{
		super(ErrorCode, ASupplErrorCode, AErrorMessage);
	}
	
	
	public EElDataStorageError(int ErrorCode, int ASupplErrorCode, String AErrorMessage, int ASupplObject)
	{
		super(ErrorCode, ASupplErrorCode, AErrorMessage, ASupplObject);
	}
	
	
	public EElDataStorageError(int ErrorCode, int ASupplErrorCode, String AErrorMessage, int ASupplObject, int ASenderID)
	{
		super(ErrorCode, ASupplErrorCode, AErrorMessage, ASupplObject, ASenderID);
	}
	
	
	public EElDataStorageError(int ErrorCode, int ASupplErrorCode, String AErrorMessage, int ASupplObject, String ASenderGUID)
	{
		super(ErrorCode, ASupplErrorCode, AErrorMessage, ASupplObject, ASenderGUID);
	}
	
	
	public EElDataStorageError(int ErrorCode, int ASupplErrorCode, String AErrorMessage, String ASupplObject)
	{
		super(ErrorCode, ASupplErrorCode, AErrorMessage, ASupplObject);
	}
	
	
	public EElDataStorageError(int ErrorCode, int ASupplErrorCode, String AErrorMessage, String ASupplObject, String ASenderID)
	{
		super(ErrorCode, ASupplErrorCode, AErrorMessage, ASupplObject, ASenderID);
	}
	
	
	public EElDataStorageError(int ErrorCode, String AErrorMessage)
	{
		super(ErrorCode, AErrorMessage);
	}
	
	
	public EElDataStorageError(int ErrorCode, String AErrorMessage, int ASupplErrorCode)
	{
		super(ErrorCode, AErrorMessage, ASupplErrorCode);
	}
	
	
	public EElDataStorageError(int ErrorCode, String AErrorMessage, int ASupplErrorCode, int ASupplObject)
	{
		super(ErrorCode, AErrorMessage, ASupplErrorCode, ASupplObject);
	}
	
	
	public EElDataStorageError(int ErrorCode, String AErrorMessage, int ASupplErrorCode, int ASupplObject, int ASenderID)
	{
		super(ErrorCode, AErrorMessage, ASupplErrorCode, ASupplObject, ASenderID);
	}
	
	
	/**
	 * This is the only constructor that takes AExtraCode, and it is the only one with six
	 * parameters.
	 */
	public EElDataStorageError(int ErrorCode, String AErrorMessage, int ASupplErrorCode, int ASupplObject, int ASenderID, int AExtraCode)
	{
		super(ErrorCode, AErrorMessage, ASupplErrorCode, ASupplObject, ASenderID, AExtraCode);
	}
	
	
	public EElDataStorageError(int ErrorCode, String AErrorMessage, int ASupplObject, String ASenderID)
	{
		super(ErrorCode, AErrorMessage, ASupplObject, ASenderID);
	}
	
	
	/**
	 * A bare null cause, as in (1, "m", null), also fits the (int, String, String) overload and
	 * fails to compile unless it is cast.
	 */
	public EElDataStorageError(int ErrorCode, String AErrorMessage, Exception e)
	{
		super(ErrorCode, AErrorMessage, e);
	}
	
	
	public EElDataStorageError(int ErrorCode, String AErrorMessage, String ASupplObject)
	{
		super(ErrorCode, AErrorMessage, ASupplObject);
	}
	
	
	/**
	 * An int after the String object selects this overload. Putting a String there, as in (1, "m",
	 * "obj", "x"), selects the (int, String, String, String) one instead.
	 */
	public EElDataStorageError(int ErrorCode, String AErrorMessage, String ASupplObject, int ASupplErrorCode)
	{
		super(ErrorCode, AErrorMessage, ASupplObject, ASupplErrorCode);
	}
	
	
	public EElDataStorageError(int ErrorCode, String AErrorMessage, String ASupplObject, int ASupplErrorCode, int ASenderID)
	{
		super(ErrorCode, AErrorMessage, ASupplObject, ASupplErrorCode, ASenderID);
	}
	
	
	public EElDataStorageError(int ErrorCode, String AErrorMessage, String ASupplObject, String ASupplErrorCode)
	{
		super(ErrorCode, AErrorMessage, ASupplObject, ASupplErrorCode);
	}
	
	
	public EElDataStorageError(int ErrorCode, String AErrorMessage, boolean ATerminated)
	{
		super(ErrorCode, AErrorMessage, ATerminated);
	}
	
	
	public EElDataStorageError(String AErrorMessage)
	{
		super(AErrorMessage);
	}
	
	
	public EElDataStorageError(String AErrorMessage, Throwable throwable)
	{
		super(AErrorMessage, throwable);
	}
	
	
	public EElDataStorageError(String AErrorMessage, Object[] arguments)
	{
		super(AErrorMessage, arguments);
	}
	
	
	/**
	 * A single uncast null matches both this and the String overload, so the call is ambiguous and
	 * does not compile.
	 */
	public EElDataStorageError(Throwable throwable)
	{
		super(throwable);
	}
	
	
	public EElDataStorageError()
	{
		super();
	}
	
	
	/**
	 * Has an empty body, so its calls from the static block or elsewhere do nothing.
	 */
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	static
	{
		fpc_init_typed_consts_helper();
	}
}
