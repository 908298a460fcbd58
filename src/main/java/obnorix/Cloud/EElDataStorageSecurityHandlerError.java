/*
 * Gives failures of the data storage security handler a separate subtype of EObnoRixError for
 * catch blocks to match. The compiler picks among the overloads from the argument types and order,
 * and each one hands the values on to the matching base constructor. The class holds no fields, so
 * there is nothing to keep in step across calls. The static block runs once at class
 * initialisation and only calls an empty helper.
 */
package obnorix.Cloud;

import obnorix.Base.EObnoRixError;

/**
 * Error type for the data storage security handler. It declares no state; every constructor passes
 * its arguments unchanged to EObnoRixError, so only the type tells it apart from sibling
 * errors.
 */
public class EElDataStorageSecurityHandlerError extends EObnoRixError
{
	
	
	/**
	 * To reach this overload, the secondary code must come before the message. For example, (4, 6,
	 * "m") binds here, while (4, "m", 6) binds to the (int, String, int) overload.
	 */
	public EElDataStorageSecurityHandlerError(int ErrorCode, int ASupplErrorCode, String AErrorMessage)
	{
		super(ErrorCode, ASupplErrorCode, AErrorMessage);
	}
	
	
	public EElDataStorageSecurityHandlerError(int ErrorCode, int ASupplErrorCode, String AErrorMessage, int ASupplObject)
	{
		super(ErrorCode, ASupplErrorCode, AErrorMessage, ASupplObject);
	}
	
	
	public EElDataStorageSecurityHandlerError(int ErrorCode, int ASupplErrorCode, String AErrorMessage, int ASupplObject, int ASenderID)
	{
		super(ErrorCode, ASupplErrorCode, AErrorMessage, ASupplObject, ASenderID);
	}
	
	
	public EElDataStorageSecurityHandlerError(int ErrorCode, int ASupplErrorCode, String AErrorMessage, int ASupplObject, String ASenderGUID)
	{
		super(ErrorCode, ASupplErrorCode, AErrorMessage, ASupplObject, ASenderGUID);
	}
	
	
	public EElDataStorageSecurityHandlerError(int ErrorCode, int ASupplErrorCode, String AErrorMessage, String ASupplObject)
	{
		super(ErrorCode, ASupplErrorCode, AErrorMessage, ASupplObject);
	}
	
	
	public EElDataStorageSecurityHandlerError(int ErrorCode, int ASupplErrorCode, String AErrorMessage, String ASupplObject, String ASenderID)
	{
		super(ErrorCode, ASupplErrorCode, AErrorMessage, ASupplObject, ASenderID);
	}
	
	
	public EElDataStorageSecurityHandlerError(int ErrorCode, String AErrorMessage)
	{
		super(ErrorCode, AErrorMessage);
	}
	
	
	public EElDataStorageSecurityHandlerError(int ErrorCode, String AErrorMessage, int ASupplErrorCode)
	{
		super(ErrorCode, AErrorMessage, ASupplErrorCode);
	}
	
	
	public EElDataStorageSecurityHandlerError(int ErrorCode, String AErrorMessage, int ASupplErrorCode, int ASupplObject)
	{
		super(ErrorCode, AErrorMessage, ASupplErrorCode, ASupplObject);
	}
	
	
	public EElDataStorageSecurityHandlerError(int ErrorCode, String AErrorMessage, int ASupplErrorCode, int ASupplObject, int ASenderID)
	{
		super(ErrorCode, AErrorMessage, ASupplErrorCode, ASupplObject, ASenderID);
	}
	
	
	/**
	 * This is the only overload with AExtraCode, and it accepts exactly six arguments in this
	 * order.
	 */
	public EElDataStorageSecurityHandlerError(int ErrorCode, String AErrorMessage, int ASupplErrorCode, int ASupplObject, int ASenderID, int AExtraCode)
	{
		super(ErrorCode, AErrorMessage, ASupplErrorCode, ASupplObject, ASenderID, AExtraCode);
	}
	
	
	/**
	 * Takes an int object and a String sender id, the reverse of the (int, String, String, int)
	 * overload, so swapping the last two arguments changes the target.
	 */
	public EElDataStorageSecurityHandlerError(int ErrorCode, String AErrorMessage, int ASupplObject, String ASenderID)
	{
		super(ErrorCode, AErrorMessage, ASupplObject, ASenderID);
	}
	
	
	/**
	 * A literal null in third position matches both this and the (int, String, String)
	 * constructor, and the call fails to compile without a cast.
	 */
	public EElDataStorageSecurityHandlerError(int ErrorCode, String AErrorMessage, Exception e)
	{
		super(ErrorCode, AErrorMessage, e);
	}
	
	
	public EElDataStorageSecurityHandlerError(int ErrorCode, String AErrorMessage, String ASupplObject)
	{
		super(ErrorCode, AErrorMessage, ASupplObject);
	}
	
	
	public EElDataStorageSecurityHandlerError(int ErrorCode, String AErrorMessage, String ASupplObject, int ASupplErrorCode)
	{
		super(ErrorCode, AErrorMessage, ASupplObject, ASupplErrorCode);
	}
	
	
	public EElDataStorageSecurityHandlerError(int ErrorCode, String AErrorMessage, String ASupplObject, int ASupplErrorCode, int ASenderID)
	{
		super(ErrorCode, AErrorMessage, ASupplObject, ASupplErrorCode, ASenderID);
	}
	
	
	public EElDataStorageSecurityHandlerError(int ErrorCode, String AErrorMessage, String ASupplObject, String ASupplErrorCode)
	{
		super(ErrorCode, AErrorMessage, ASupplObject, ASupplErrorCode);
	}
	
	
	/**
	 * Only a true or false third argument selects this constructor, since an int cannot convert to
	 * boolean.
	 */
	public EElDataStorageSecurityHandlerError(int ErrorCode, String AErrorMessage, boolean ATerminated)
	{
		super(ErrorCode, AErrorMessage, ATerminated);
	}
	
	
	public EElDataStorageSecurityHandlerError(String AErrorMessage)
	{
		super(AErrorMessage);
	}
	
	
	/**
	 * The call ("m", null) is ambiguous against the (String, Object[]) overload and must be cast.
	 */
	public EElDataStorageSecurityHandlerError(String AErrorMessage, Throwable throwable)
	{
		super(AErrorMessage, throwable);
	}
	
	
	public EElDataStorageSecurityHandlerError(String AErrorMessage, Object[] arguments)
	{
		super(AErrorMessage, arguments);
	}
	
	
	public EElDataStorageSecurityHandlerError(Throwable throwable)
	{
		super(throwable);
	}
	
	
	public EElDataStorageSecurityHandlerError()
	{
		super();
	}
	
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	/**
	 * Runs once when the class is initialised and does nothing except call the empty helper
	 * declared above it.
	 */
	static
	{
		fpc_init_typed_consts_helper();
	}
}
