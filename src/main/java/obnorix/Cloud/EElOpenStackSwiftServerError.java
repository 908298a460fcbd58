/*
 * Carries an HTTP failure from an OpenStack Swift server, together with any code and message found
 * in the JSON body. Two constructors build it from a response: one from the status and reason
 * text, and one that also takes the parsed body. Both fix the error code at 129029, pass the HTTP
 * status in the event ID position and let helpers in SBOpenStackSwiftDataStorage build the message
 * text. The getters then expose the stored parts, while the remaining constructors forward to
 * EObnoRixError and leave these fields at their defaults.
 */
package obnorix.Cloud;

import obnorix.Base.EObnoRixError;
import obnorix.Base.SBStrUtils;
import obnorix.Base.TElJsonEntity;
import obnorix.Base.TElJsonObject;

public class EElOpenStackSwiftServerError extends EObnoRixError
{
    /**
     * Status and reason text are set only by the two HTTP constructors; otherwise they are 0 and
     * null.
     */
    protected int FHttpStatus;
    protected String FHttpMessage;
    /**
     * After either HTTP constructor these two are empty strings, never null, when the body
     * supplies nothing.
     */
    protected String FServerCode;
    protected String FServerMessage;

	static {
		fpc_init_typed_consts_helper();
	}
	
	public EElOpenStackSwiftServerError(int aCode, int aEventID, String aMessage)
    {
        super(aCode, aEventID, aMessage);
    }

    public EElOpenStackSwiftServerError(int aCode, int aEventID, String aMessage, int Arg1)
    {
        super(aCode, aEventID, aMessage, Arg1);
    }

    public EElOpenStackSwiftServerError(int aCode, int aEventID, String aMessage, int Arg1, int Arg2)
    {
        super(aCode, aEventID, aMessage, Arg1, Arg2);
    }

    public EElOpenStackSwiftServerError(int aCode, int aEventID, String aMessage, int Arg1, String Arg2)
    {
        super(aCode, aEventID, aMessage, Arg1, Arg2);
    }

    public EElOpenStackSwiftServerError(int aCode, int aEventID, String aMessage, String Arg1)
    {
        super(aCode, aEventID, aMessage, Arg1);
    }

    public EElOpenStackSwiftServerError(int aCode, int aEventID, String aMessage, String Arg1, String Arg2)
    {
        super(aCode, aEventID, aMessage, Arg1, Arg2);
    }

    public EElOpenStackSwiftServerError(int httpStatus, String httpMessage)
    {
        // The status is used twice: in the superclass event ID slot and inside the text produced
        // by formatWithHttp.
        super(129029,httpStatus,SBOpenStackSwiftDataStorage.formatWithHttp(httpStatus, httpMessage));
        FHttpStatus = httpStatus;
        FHttpMessage = httpMessage;
        // The chained assignment sets both server fields to the empty string in one step.
        FServerMessage = FServerCode = SBStrUtils.EmptyString;
    }

    public EElOpenStackSwiftServerError(int aCode, String aMessage, int aEventID)
    {
        super(aCode, aMessage, aEventID);
    }

    public EElOpenStackSwiftServerError(int aCode, String aMessage, int aEventID, int Arg1)
    {
        super(aCode, aMessage, aEventID, Arg1);
    }

    public EElOpenStackSwiftServerError(int aCode, String aMessage, int aEventID, int Arg1, int Arg2)
    {
        super(aCode, aMessage, aEventID, Arg1, Arg2);
    }

    public EElOpenStackSwiftServerError(int aCode, String aMessage, int aEventID, int Arg1, int Arg2, int Arg3)
    {
        super(aCode, aMessage, aEventID, Arg1, Arg2, Arg3);
    }

    public EElOpenStackSwiftServerError(int aCode, String aMessage, int aEventID, String Arg1)
    {
        super(aCode, aMessage, aEventID, Arg1);
    }

    public EElOpenStackSwiftServerError(int aCode, String aMessage, Exception InnerException)
    {
        super(aCode, aMessage, InnerException);
    }

    public EElOpenStackSwiftServerError(int aCode, String aMessage, String Arg1)
    {
        super(aCode, aMessage, Arg1);
    }

    public EElOpenStackSwiftServerError(int aCode, String aMessage, String Arg1, int Arg2)
    {
        super(aCode, aMessage, Arg1, Arg2);
    }

    public EElOpenStackSwiftServerError(int aCode, String aMessage, String Arg1, int Arg2, int Arg3)
    {
        super(aCode, aMessage, Arg1, Arg2, Arg3);
    }

    public EElOpenStackSwiftServerError(int aCode, String aMessage, String Arg1, String Arg2)
    {
        super(aCode, aMessage, Arg1, Arg2);
    }

    public EElOpenStackSwiftServerError(int aCode, String aMessage, boolean isRuntimeException)
    {
        super(aCode, aMessage, isRuntimeException);
    }

    public EElOpenStackSwiftServerError(String aMessage)
    {
        super(aMessage);
    }

    public EElOpenStackSwiftServerError(int httpStatus, String httpMessage, TElJsonEntity content)
    {
        // Same code and event ID as the two-argument form; the body is also passed to
        // formatWithJson for the message.
        super(129029,httpStatus,SBOpenStackSwiftDataStorage.formatWithJson(httpStatus, httpMessage, content));
        FHttpStatus = httpStatus;
        FHttpMessage = httpMessage;
        // The defaults are set first, so a null body, a body that is not a TElJsonObject or one
        // without an "error" object leaves both fields empty; instanceof is false for null.
        FServerMessage = FServerCode = SBStrUtils.EmptyString;
        if (content instanceof TElJsonObject) {
          TElJsonObject obj = ((TElJsonObject)content).getObjectIfExists("error");
          if (obj != null) {
            // Example: the body {"error":{"code":"X"}} gives FServerCode "X", and FServerMessage
            // stays empty through the default because "message" is absent.
            FServerCode = obj.getStringValue("code", SBStrUtils.EmptyString);
            FServerMessage = obj.getStringValue("message", SBStrUtils.EmptyString);
          }
        }
    }

    public EElOpenStackSwiftServerError(String message, Throwable t)
    {
        super(message,  t);
    }

    public EElOpenStackSwiftServerError(String msg, Object[] args)
    {
        super(msg, args);
    }

    public EElOpenStackSwiftServerError(Throwable t)
    {
        super(t);
    }

    public EElOpenStackSwiftServerError()
    {
        super();
    }

	static public void fpc_init_typed_consts_helper() {
		// no-op
	}
	
    /**
     * Return the fields as stored; after non-HTTP constructors the status is 0 and the strings are
     * null.
     */
    public String getHttpMessage() { return FHttpMessage; }
    public int getHttpStatus() { return FHttpStatus; }
    public String getServerCode() { return FServerCode; }
    public String getServerMessage() { return FServerMessage; }
}
