/*
 * Turns an error reply from the OneDrive server into an EObnoRixError by reading a code and a
 * description from the parsed JSON. The JSON constructor calls two static helpers. Each helper
 * first unwraps an optional top-level "error" object and then reads fields from it. The results
 * fill the message template and are also stored in FCode and FDescription, which getCode and
 * getDescription return. All other constructors forward straight to the superclass and leave both
 * fields null.
 */
package obnorix.Cloud;

import obnorix.Base.EObnoRixError;
import obnorix.Base.SBStrUtils;
import obnorix.Base.TElJsonObject;

public class EElOneDriveServerError extends EObnoRixError
{

    /**
     * Set only by the two JSON constructors; after any other constructor this field and
     * FDescription stay null.
     */
    protected String FCode;
    protected String FDescription;


    static {
		fpc_init_typed_consts_helper();
	}
	
    public  EElOneDriveServerError(int aCode, int aEventID, String aMessage)
    {
        super(aCode, aEventID, aMessage);
    }

    public  EElOneDriveServerError(int aCode, int aEventID, String aMessage, int Arg1)
    {
        super(aCode, aEventID, aMessage, Arg1);
    }

    public  EElOneDriveServerError(int aCode, int aEventID, String aMessage, int Arg1, int Arg2)
    {
        super(aCode, aEventID, aMessage, Arg1, Arg2);
    }

    public  EElOneDriveServerError(int aCode, int aEventID, String aMessage, int Arg1, String Arg2)
    {
        super(aCode, aEventID, aMessage, Arg1, Arg2);
    }

    public  EElOneDriveServerError(int aCode, int aEventID, String aMessage, String Arg1)
    {
        super(aCode, aEventID, aMessage, Arg1);
    }

    public  EElOneDriveServerError(int aCode, int aEventID, String aMessage, String Arg1, String Arg2)
    {
        super(aCode, aEventID, aMessage, Arg1, Arg2);
    }

    /**
     * Each helper runs twice, once for the superclass message and once for the field, because the
     * call to super must come first and no local can be filled before it. Both calls read the same
     * response object.
     */
    public EElOneDriveServerError(int aCode, int aEventID, TElJsonObject response)
    {
		// The template has two %s slots: the extracted code goes first and the description second.
		super(aCode, aEventID, "OneDrive server reports the following error.\r\nCode: %s\r\nDescription: %s", responseErrorCode(response), responseErrorDescription(response));
		FCode = responseErrorCode(response);
		FDescription = responseErrorDescription(response);
    }

    // Error code from the inner error if present, else from the (optionally wrapped) error object
    private static String responseErrorCode(TElJsonObject response)
    {
		// Returned unchanged only when response is null; a non-null response always goes through
		// the lookups below.
		String lErrCode = "<no code>";
		
		if (response != null) {
		  // Example: {"error":{"code":"A","innererror":{"code":""}}} unwraps to the inner object
		  // and finds innererror with an empty code, so the check below falls back to the outer
		  // "A". Without the wrapper, the top-level object is read directly.
		  TElJsonObject obj = response.getObjectIfExists("error");
		  if (obj != null)
			response = obj;
		  obj = response.getObjectIfExists("innererror");
		  if (obj != null)
			lErrCode = obj.getStringValue("code", SBStrUtils.EmptyString);
		  else
			lErrCode = SBStrUtils.EmptyString;
		  
		  // The second argument of getStringValue is the value used when the key is absent, so an
		  // object with no code at either level yields "<no code>".
		  if (SBStrUtils.stringIsEmpty(lErrCode))
			lErrCode = response.getStringValue("code", "<no code>");
		}
		return lErrCode;
    }

    /**
     * Unwraps the same way as the code lookup but skips the innererror step. The text comes from
     * "message" of the unwrapped object, or from the placeholder when the key is absent or
     * response is null.
     */
    private static String responseErrorDescription(TElJsonObject response)
    {
		String lErrDescr = "<no description>";
		
		if (response != null) {
		  TElJsonObject obj = response.getObjectIfExists("error");
		  if (obj != null)
			response = obj;
		  lErrDescr = response.getStringValue("message", "<no description>");
		}
		return lErrDescr;
    }

    public  EElOneDriveServerError(int aCode, String aMessage)
    {
        super(aCode, aMessage);
    }

    public  EElOneDriveServerError(int aCode, String aMessage, int aEventID)
    {
        super(aCode, aMessage, aEventID);
    }

    public  EElOneDriveServerError(int aCode, String aMessage, int aEventID, int Arg1)
    {
        super(aCode, aMessage, aEventID, Arg1);
    }

    public  EElOneDriveServerError(int aCode, String aMessage, int aEventID, int Arg1, int Arg2)
    {
        super(aCode, aMessage, aEventID, Arg1, Arg2);
    }

    public  EElOneDriveServerError(int aCode, String aMessage, int aEventID, int Arg1, int Arg2, int Arg3)
    {
        super(aCode, aMessage, aEventID, Arg1, Arg2, Arg3);
    }

    public  EElOneDriveServerError(int aCode, String aMessage, int aEventID, String Arg1)
    {
        super(aCode, aMessage, aEventID, Arg1);
    }

    public  EElOneDriveServerError(int aCode, String aMessage, Exception InnerException)
    {
        super(aCode, aMessage, InnerException);
    }

    public  EElOneDriveServerError(int aCode, String aMessage, String Arg1)
    {
        super(aCode, aMessage, Arg1);
    }

    public  EElOneDriveServerError(int aCode, String aMessage, String Arg1, int Arg2)
    {
        super(aCode, aMessage, Arg1, Arg2);
    }

    public  EElOneDriveServerError(int aCode, String aMessage, String Arg1, int Arg2, int Arg3)
    {
        super(aCode, aMessage, Arg1, Arg2, Arg3);
    }

    public  EElOneDriveServerError(int aCode, String aMessage, String Arg1, String Arg2)
    {
        super(aCode, aMessage, Arg1, Arg2);
    }

    public  EElOneDriveServerError(int aCode, String aMessage, boolean isRuntimeException)
    {
        super(aCode, aMessage, isRuntimeException);
    }

    /**
     * Shortcut to the JSON constructor with the event ID fixed at 0.
     */
    public  EElOneDriveServerError(int aCode, TElJsonObject response)
    {
        this(aCode, 0 , response);
    }

    public  EElOneDriveServerError(String aMessage)
    {
        super(aMessage);
    }

    public  EElOneDriveServerError(String message, Throwable t)
    {
        super(message, t);
    }

    public  EElOneDriveServerError(String msg, Object[] args)
    {
        super(msg, args);
    }

    public  EElOneDriveServerError(Throwable t)
    {
        super(t);
    }

    public  EElOneDriveServerError()
    {
        super();
    }

	static public void fpc_init_typed_consts_helper() {
		// no-op
	}

    /**
     * Both getters return null unless a JSON constructor built this error.
     */
    public String getCode() { return FCode; }
    public String getDescription() { return FDescription; }
}
