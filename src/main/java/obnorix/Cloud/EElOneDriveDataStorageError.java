/*
 * Defines the OneDrive-specific data storage error as a subclass of EElDataStorageError, so
 * callers can catch OneDrive storage failures apart from other storage failures or together with
 * them under the base type. It holds no fields or logic of its own. Every constructor passes its
 * arguments unchanged to the superclass constructor with the same parameter list. Which overload
 * runs depends only on the argument types, for example whether the event ID comes before or after
 * the message.
 */
package obnorix.Cloud;

public class EElOneDriveDataStorageError extends obnorix.Cloud.EElDataStorageError
{
	static {
		// Runs once when the class is first initialized; the helper it calls is empty, so loading
		// this class has no other effect.
		fpc_init_typed_consts_helper();
	}
	
    /**
     * The overloads that put the event ID before the message differ from the later ones only in
     * argument order. Swapping the int and String positions at a call site still compiles, but it
     * selects a different superclass constructor.
     */
    public  EElOneDriveDataStorageError(int aCode, int aEventID, String aMessage)
    {
        super(aCode, aEventID, aMessage);
    }

    public  EElOneDriveDataStorageError(int aCode, int aEventID, String aMessage, int Arg1)
    {
        super(aCode, aEventID, aMessage, Arg1);
    }

    public  EElOneDriveDataStorageError(int aCode, int aEventID, String aMessage, int Arg1, int Arg2)
    {
        super(aCode, aEventID, aMessage, Arg1, Arg2);
    }

    public  EElOneDriveDataStorageError(int aCode, int aEventID, String aMessage, int Arg1, String Arg2)
    {
        super(aCode, aEventID, aMessage, Arg1, Arg2);
    }

    public  EElOneDriveDataStorageError(int aCode, int aEventID, String aMessage, String Arg1)
    {
        super(aCode, aEventID, aMessage, Arg1);
    }

    public  EElOneDriveDataStorageError(int aCode, int aEventID, String aMessage, String Arg1, String Arg2)
    {
        super(aCode, aEventID, aMessage, Arg1, Arg2);
    }

    public  EElOneDriveDataStorageError(int aCode, String aMessage)
    {
        super(aCode, aMessage);
    }

    public  EElOneDriveDataStorageError(int aCode, String aMessage, int aEventID)
    {
        super(aCode, aMessage, aEventID);
    }

    public  EElOneDriveDataStorageError(int aCode, String aMessage, int aEventID, int Arg1)
    {
        super(aCode, aMessage, aEventID, Arg1);
    }

    public  EElOneDriveDataStorageError(int aCode, String aMessage, int aEventID, int Arg1, int Arg2)
    {
        super(aCode, aMessage, aEventID, Arg1, Arg2);
    }

    public  EElOneDriveDataStorageError(int aCode, String aMessage, int aEventID, int Arg1, int Arg2, int Arg3)
    {
        super(aCode, aMessage, aEventID, Arg1, Arg2, Arg3);
    }

    public  EElOneDriveDataStorageError(int aCode, String aMessage, int aEventID, String Arg1)
    {
        super(aCode, aMessage, aEventID, Arg1);
    }

    /**
     * Hands the given exception to the superclass as the inner cause, for wrapping a lower-level
     * failure in this type.
     */
    public  EElOneDriveDataStorageError(int aCode, String aMessage, Exception InnerException)
    {
        super(aCode, aMessage, InnerException);
    }

    public  EElOneDriveDataStorageError(int aCode, String aMessage, String Arg1)
    {
        super(aCode, aMessage, Arg1);
    }

    public  EElOneDriveDataStorageError(int aCode, String aMessage, String Arg1, int Arg2)
    {
        super(aCode, aMessage, Arg1, Arg2);
    }

    public  EElOneDriveDataStorageError(int aCode, String aMessage, String Arg1, int Arg2, int Arg3)
    {
        super(aCode, aMessage, Arg1, Arg2, Arg3);
    }

    public  EElOneDriveDataStorageError(int aCode, String aMessage, String Arg1, String Arg2)
    {
        super(aCode, aMessage, Arg1, Arg2);
    }

    /**
     * The boolean is forwarded untouched; what it controls is decided by EElDataStorageError, not
     * here.
     */
    public  EElOneDriveDataStorageError(int aCode, String aMessage, boolean isRuntimeException)
    {
        super(aCode, aMessage, isRuntimeException);
    }

    public  EElOneDriveDataStorageError(String aMessage)
    {
        super(aMessage);
    }

    public  EElOneDriveDataStorageError(String message, Throwable t)
    {
        super(message, t);
    }

    /**
     * The message and the argument array go to the superclass as they are; this class does no
     * formatting of its own.
     */
    public  EElOneDriveDataStorageError(String msg, Object[] args)
    {
        super(msg, args);
    }

    public  EElOneDriveDataStorageError(Throwable t)
    {
        super(t);
    }

    public  EElOneDriveDataStorageError()
    {
        super();
    }

	/**
	 * Public static empty hook that the static block calls; any statement added here would run
	 * during class initialization.
	 */
	static public void fpc_init_typed_consts_helper() {
		// no-op
	}
}
