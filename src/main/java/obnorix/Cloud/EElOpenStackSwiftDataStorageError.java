/*
 * Provides the OpenStack Swift-specific data storage error as a subclass of EElDataStorageError.
 * Code that catches the base type also receives it, while Swift failures can still be caught on
 * their own. It keeps no state. Each constructor passes its parameters straight to the
 * EElDataStorageError constructor with the matching signature, so codes, event IDs, messages and
 * causes are all stored by the superclass.
 */
package obnorix.Cloud;

public class EElOpenStackSwiftDataStorageError extends EElDataStorageError
{
	static {
		// Runs once at class initialization and calls an empty helper, so it has no effect beyond
		// that call.
		fpc_init_typed_consts_helper();
	}
	
    /**
     * The forms with the event ID second map to superclass overloads that expect (code, eventID,
     * message, ...). Passing the ints in the wrong slots still compiles but stores different
     * values.
     */
    public  EElOpenStackSwiftDataStorageError(int aCode, int aEventID, String aMessage)
    {
        super(aCode, aEventID, aMessage);
    }

    public  EElOpenStackSwiftDataStorageError(int aCode, int aEventID, String aMessage, int Arg1)
    {
        super(aCode, aEventID, aMessage, Arg1);
    }

    public  EElOpenStackSwiftDataStorageError(int aCode, int aEventID, String aMessage, int Arg1, int Arg2)
    {
        super(aCode, aEventID, aMessage, Arg1, Arg2);
    }

    public  EElOpenStackSwiftDataStorageError(int aCode, int aEventID, String aMessage, int Arg1, String Arg2)
    {
        super(aCode, aEventID, aMessage, Arg1, Arg2);
    }

    public  EElOpenStackSwiftDataStorageError(int aCode, int aEventID, String aMessage, String Arg1)
    {
        super(aCode, aEventID, aMessage, Arg1);
    }

    public  EElOpenStackSwiftDataStorageError(int aCode, int aEventID, String aMessage, String Arg1, String Arg2)
    {
        super(aCode, aEventID, aMessage, Arg1, Arg2);
    }

    /**
     * From here the message comes second and an optional event ID third; this is a separate
     * overload family from the one above.
     */
    public  EElOpenStackSwiftDataStorageError(int aCode, String aMessage)
    {
        super(aCode, aMessage);
    }

    public  EElOpenStackSwiftDataStorageError(int aCode, String aMessage, int aEventID)
    {
        super(aCode, aMessage, aEventID);
    }

    public  EElOpenStackSwiftDataStorageError(int aCode, String aMessage, int aEventID, int Arg1)
    {
        super(aCode, aMessage, aEventID, Arg1);
    }

    public  EElOpenStackSwiftDataStorageError(int aCode, String aMessage, int aEventID, int Arg1, int Arg2)
    {
        super(aCode, aMessage, aEventID, Arg1, Arg2);
    }

    public  EElOpenStackSwiftDataStorageError(int aCode, String aMessage, int aEventID, int Arg1, int Arg2, int Arg3)
    {
        super(aCode, aMessage, aEventID, Arg1, Arg2, Arg3);
    }

    public  EElOpenStackSwiftDataStorageError(int aCode, String aMessage, int aEventID, String Arg1)
    {
        super(aCode, aMessage, aEventID, Arg1);
    }

    /**
     * The exception passed in becomes the inner cause recorded by the superclass.
     */
    public  EElOpenStackSwiftDataStorageError(int aCode, String aMessage, Exception InnerException)
    {
        super(aCode, aMessage, InnerException);
    }

    public  EElOpenStackSwiftDataStorageError(int aCode, String aMessage, String Arg1)
    {
        super(aCode, aMessage, Arg1);
    }

    public  EElOpenStackSwiftDataStorageError(int aCode, String aMessage, String Arg1, int Arg2)
    {
        super(aCode, aMessage, Arg1, Arg2);
    }

    public  EElOpenStackSwiftDataStorageError(int aCode, String aMessage, String Arg1, int Arg2, int Arg3)
    {
        super(aCode, aMessage, Arg1, Arg2, Arg3);
    }

    public  EElOpenStackSwiftDataStorageError(int aCode, String aMessage, String Arg1, String Arg2)
    {
        super(aCode, aMessage, Arg1, Arg2);
    }

    /**
     * The flag reaches the superclass unchanged; its effect is defined there.
     */
    public  EElOpenStackSwiftDataStorageError(int aCode, String aMessage, boolean isRuntimeException)
    {
        super(aCode, aMessage, isRuntimeException);
    }

    public  EElOpenStackSwiftDataStorageError(String aMessage)
    {
        super(aMessage);
    }

    public  EElOpenStackSwiftDataStorageError(String message, Throwable t)
    {
        super(message, t);
    }

    /**
     * No formatting is done here; the message and array are forwarded as given.
     */
    public  EElOpenStackSwiftDataStorageError(String msg, Object[] args)
    {
        super(msg, args);
    }

    public  EElOpenStackSwiftDataStorageError(Throwable t)
    {
        super(t);
    }

    public  EElOpenStackSwiftDataStorageError()
    {
        super();
    }

	/**
	 * Empty static hook for the static block above; statements added here would run when the class
	 * loads.
	 */
	static public void fpc_init_typed_consts_helper() {
		// no-op
	}
}
