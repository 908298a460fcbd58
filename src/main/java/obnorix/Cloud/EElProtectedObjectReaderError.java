/*
 * Marks failures raised while reading protected objects with a distinct exception type, so
 * handlers can catch them apart from other EObnoRixError kinds. All behavior lives in the
 * superclass. Every constructor passes its arguments through to the EObnoRixError constructor with
 * the identical parameter list. Loading the class only runs an empty static helper.
 */
package obnorix.Cloud;

import obnorix.Base.EObnoRixError;

/**
 * Error type for protected object reader failures. It derives straight from EObnoRixError
 * with no fields of its own.
 */
public class EElProtectedObjectReaderError extends EObnoRixError
{
	static {
		// Runs once at class load and calls a helper that does nothing.
		fpc_init_typed_consts_helper();
	}
	
    /**
     * This overload family takes the event ID before the message, with up to two trailing int or
     * String arguments.
     */
    public  EElProtectedObjectReaderError(int aCode, int aEventID, String aMessage)
    {
        super(aCode, aEventID, aMessage);
    }

    public  EElProtectedObjectReaderError(int aCode, int aEventID, String aMessage, int Arg1)
    {
        super(aCode, aEventID, aMessage, Arg1);
    }

    public  EElProtectedObjectReaderError(int aCode, int aEventID, String aMessage, int Arg1, int Arg2)
    {
        super(aCode, aEventID, aMessage, Arg1, Arg2);
    }

    public  EElProtectedObjectReaderError(int aCode, int aEventID, String aMessage, int Arg1, String Arg2)
    {
        super(aCode, aEventID, aMessage, Arg1, Arg2);
    }

    public  EElProtectedObjectReaderError(int aCode, int aEventID, String aMessage, String Arg1)
    {
        super(aCode, aEventID, aMessage, Arg1);
    }

    public  EElProtectedObjectReaderError(int aCode, int aEventID, String aMessage, String Arg1, String Arg2)
    {
        super(aCode, aEventID, aMessage, Arg1, Arg2);
    }

    /**
     * This family puts the message second and an optional event ID third. Swapped int arguments
     * still compile here, so match the order to the intended overload.
     */
    public  EElProtectedObjectReaderError(int aCode, String aMessage)
    {
        super(aCode, aMessage);
    }

    public  EElProtectedObjectReaderError(int aCode, String aMessage, int aEventID)
    {
        super(aCode, aMessage, aEventID);
    }

    public  EElProtectedObjectReaderError(int aCode, String aMessage, int aEventID, int Arg1)
    {
        super(aCode, aMessage, aEventID, Arg1);
    }

    public  EElProtectedObjectReaderError(int aCode, String aMessage, int aEventID, int Arg1, int Arg2)
    {
        super(aCode, aMessage, aEventID, Arg1, Arg2);
    }

    public  EElProtectedObjectReaderError(int aCode, String aMessage, int aEventID, int Arg1, int Arg2, int Arg3)
    {
        super(aCode, aMessage, aEventID, Arg1, Arg2, Arg3);
    }

    public  EElProtectedObjectReaderError(int aCode, String aMessage, int aEventID, String Arg1)
    {
        super(aCode, aMessage, aEventID, Arg1);
    }

    /**
     * The exception becomes the inner cause held by the superclass.
     */
    public  EElProtectedObjectReaderError(int aCode, String aMessage, Exception InnerException)
    {
        super(aCode, aMessage, InnerException);
    }

    public  EElProtectedObjectReaderError(int aCode, String aMessage, String Arg1)
    {
        super(aCode, aMessage, Arg1);
    }

    public  EElProtectedObjectReaderError(int aCode, String aMessage, String Arg1, int Arg2)
    {
        super(aCode, aMessage, Arg1, Arg2);
    }

    public  EElProtectedObjectReaderError(int aCode, String aMessage, String Arg1, int Arg2, int Arg3)
    {
        super(aCode, aMessage, Arg1, Arg2, Arg3);
    }

    public  EElProtectedObjectReaderError(int aCode, String aMessage, String Arg1, String Arg2)
    {
        super(aCode, aMessage, Arg1, Arg2);
    }

    /**
     * The flag is forwarded unchanged; its meaning is set by EObnoRixError.
     */
    public  EElProtectedObjectReaderError(int aCode, String aMessage, boolean isRuntimeException)
    {
        super(aCode, aMessage, isRuntimeException);
    }

    /**
     * The message-only and cause-based forms below carry no code or event ID of their own.
     */
    public  EElProtectedObjectReaderError(String aMessage)
    {
        super(aMessage);
    }

    public  EElProtectedObjectReaderError(String message, Throwable t)
    {
        super(message, t);
    }

    /**
     * No formatting occurs here; the text and array reach the superclass as given.
     */
    public  EElProtectedObjectReaderError(String msg, Object[] args)
    {
        super(msg, args);
    }

    public  EElProtectedObjectReaderError(Throwable t)
    {
        super(t);
    }

    public  EElProtectedObjectReaderError()
    {
        super();
    }

	/**
	 * Public empty hook called by the static block; code added here would run when the class is
	 * initialized.
	 */
	static public void fpc_init_typed_consts_helper() {
		// no-op
	}
}
