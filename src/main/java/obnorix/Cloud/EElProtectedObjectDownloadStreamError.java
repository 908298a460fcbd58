/*
 * Gives download stream failures for protected objects an exception type of their own. They can be
 * caught apart from other EObnoRixError kinds or together with them. Each constructor forwards its
 * arguments unchanged to the superclass constructor of the same shape, so message text, codes,
 * event IDs and causes are all handled there. The static block only calls an empty helper when the
 * class loads.
 */
package obnorix.Cloud;

import obnorix.Base.EObnoRixError;

/**
 * Error type for download stream failures. It derives straight from EObnoRixError and adds
 * no fields or behavior.
 */
public class EElProtectedObjectDownloadStreamError extends EObnoRixError
{
	static {
		// Calls the empty helper once, when the class is first initialized.
		fpc_init_typed_consts_helper();
	}
	
    /**
     * Takes the code, the event ID, the message and then up to two int or String arguments. This
     * order selects the superclass overloads that expect the event ID second.
     */
    public  EElProtectedObjectDownloadStreamError(int aCode, int aEventID, String aMessage)
    {
        super(aCode, aEventID, aMessage);
    }

    public  EElProtectedObjectDownloadStreamError(int aCode, int aEventID, String aMessage, int Arg1)
    {
        super(aCode, aEventID, aMessage, Arg1);
    }

    public  EElProtectedObjectDownloadStreamError(int aCode, int aEventID, String aMessage, int Arg1, int Arg2)
    {
        super(aCode, aEventID, aMessage, Arg1, Arg2);
    }

    public  EElProtectedObjectDownloadStreamError(int aCode, int aEventID, String aMessage, int Arg1, String Arg2)
    {
        super(aCode, aEventID, aMessage, Arg1, Arg2);
    }

    public  EElProtectedObjectDownloadStreamError(int aCode, int aEventID, String aMessage, String Arg1)
    {
        super(aCode, aEventID, aMessage, Arg1);
    }

    public  EElProtectedObjectDownloadStreamError(int aCode, int aEventID, String aMessage, String Arg1, String Arg2)
    {
        super(aCode, aEventID, aMessage, Arg1, Arg2);
    }

    /**
     * From here the message comes second and the event ID, if any, third. Confusing the two orders
     * still compiles when the ints land in other slots, so check argument order at call sites.
     */
    public  EElProtectedObjectDownloadStreamError(int aCode, String aMessage)
    {
        super(aCode, aMessage);
    }

    public  EElProtectedObjectDownloadStreamError(int aCode, String aMessage, int aEventID)
    {
        super(aCode, aMessage, aEventID);
    }

    public  EElProtectedObjectDownloadStreamError(int aCode, String aMessage, int aEventID, int Arg1)
    {
        super(aCode, aMessage, aEventID, Arg1);
    }

    public  EElProtectedObjectDownloadStreamError(int aCode, String aMessage, int aEventID, int Arg1, int Arg2)
    {
        super(aCode, aMessage, aEventID, Arg1, Arg2);
    }

    public  EElProtectedObjectDownloadStreamError(int aCode, String aMessage, int aEventID, int Arg1, int Arg2, int Arg3)
    {
        super(aCode, aMessage, aEventID, Arg1, Arg2, Arg3);
    }

    public  EElProtectedObjectDownloadStreamError(int aCode, String aMessage, int aEventID, String Arg1)
    {
        super(aCode, aMessage, aEventID, Arg1);
    }

    /**
     * Records an Exception as the cause; the Throwable forms further down accept any Throwable,
     * not only Exception.
     */
    public  EElProtectedObjectDownloadStreamError(int aCode, String aMessage, Exception InnerException)
    {
        super(aCode, aMessage, InnerException);
    }

    public  EElProtectedObjectDownloadStreamError(int aCode, String aMessage, String Arg1)
    {
        super(aCode, aMessage, Arg1);
    }

    public  EElProtectedObjectDownloadStreamError(int aCode, String aMessage, String Arg1, int Arg2)
    {
        super(aCode, aMessage, Arg1, Arg2);
    }

    public  EElProtectedObjectDownloadStreamError(int aCode, String aMessage, String Arg1, int Arg2, int Arg3)
    {
        super(aCode, aMessage, Arg1, Arg2, Arg3);
    }

    public  EElProtectedObjectDownloadStreamError(int aCode, String aMessage, String Arg1, String Arg2)
    {
        super(aCode, aMessage, Arg1, Arg2);
    }

    /**
     * The flag is forwarded as is; how it is used is up to EObnoRixError.
     */
    public  EElProtectedObjectDownloadStreamError(int aCode, String aMessage, boolean isRuntimeException)
    {
        super(aCode, aMessage, isRuntimeException);
    }

    public  EElProtectedObjectDownloadStreamError(String aMessage)
    {
        super(aMessage);
    }

    public  EElProtectedObjectDownloadStreamError(String message, Throwable t)
    {
        super(message, t);
    }

    /**
     * The message and the argument array go to the superclass untouched.
     */
    public  EElProtectedObjectDownloadStreamError(String msg, Object[] args)
    {
        super(msg, args);
    }

    public  EElProtectedObjectDownloadStreamError(Throwable t)
    {
        super(t);
    }

    public  EElProtectedObjectDownloadStreamError()
    {
        super();
    }

	/**
	 * Empty; any statement placed here would run during class initialization through the static
	 * block.
	 */
	static public void fpc_init_typed_consts_helper() {
		// no-op
	}
}
