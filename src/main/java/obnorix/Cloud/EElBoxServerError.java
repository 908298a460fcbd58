package obnorix.Cloud;

import app.crypto.support.ArrayHelper;

import obnorix.Base.EObnoRixError;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.TElDumper;
import obnorix.Base.TElJsonObject;
import obnorix.Base.TSBDumperDetailLevel;

/**
 * Class representing server's exceptions.
 */
public class EElBoxServerError extends EObnoRixError
{
	/**
	 * Holds the "code" value of an error response. This field and the four below are set only by
	 * the constructor that takes a TElJsonObject; every other constructor leaves the strings null
	 * and the status 0.
	 */
	protected String FCode;
	protected String FDescription;
	protected String FHelpURL;
	protected String FRequestID;
	protected int FStatus;
	
	static
	{
		// Runs the class's typed-constant hook once, when the class loads. The hook below has an
		// empty body, so this currently has no effect.
		fpc_init_typed_consts_helper();
	}
	
	/**
	 * Dumps the error codes, builds the exception message from the server
	 * response and dumps that message as well.
	 */
	private static String describe(int ErrorCode, int ASupplErrorCode, TElJsonObject response)
	{
		// describe is static because the message must exist before this(...) hands it to the base
		// constructor, and no instance method may run that early. Logging happens only when a
		// dumper is installed and its level ordinal is not 0.
		TElDumper dumper = SBDumper.Dumper;
		if (dumper != null && dumper.getLevel().fpcOrdinal() != 0)
		{
			TSBDumperDetailLevel level = TSBDumperDetailLevel.ddlDebug;
			// The one-element array is the output slot: concat writes the joined text into index
			// 0. For example, "AErrorCode: " and "42" give "AErrorCode: 42".
			String[] codeLine = new String[1];
			ArrayHelper.initStrings(codeLine, 0);
			codeLine[0] = "";
			ArrayHelper.concat("AErrorCode: ", SBStrUtils.intToStr(ErrorCode), codeLine);
			SBDumper.Dumper.writeString(level, "", "Cloud", "SBBoxDataStorage", "EElBoxServerError", "Create", codeLine[0]);
			String[] supplCodeLine = new String[1];
			ArrayHelper.initStrings(supplCodeLine, 0);
			supplCodeLine[0] = "";
			ArrayHelper.concat("ASupplErrorCode: ", SBStrUtils.intToStr(ASupplErrorCode), supplCodeLine);
			SBDumper.Dumper.writeString(level, "", "Cloud", "SBBoxDataStorage", "EElBoxServerError", "Create", supplCodeLine[0]);
		}
		String message;
		// A null response gives "Empty server response received". A response whose "type" is not
		// "error" gives "Invalid server response received". Only an error response produces the
		// formatted text.
		if (response != null)
		{
			String type = response.getStringValue("type");
			if (SBStrUtils.stringEquals(type, "error", true))
			{
				// Missing keys fall back to placeholders, so the message always has both lines.
				// For example, code "not_found" and message "Item missing" give "Box server
				// reports the following error.", then "Code: not_found", then "Description: Item
				// missing", joined by CRLF.
				String code = response.getStringValue("code", "<no code>");
				String description = response.getStringValue("message", "<no description>");
				message = SBStrUtils.format("Box server reports the following error.\r\n" +
					"Code: %s\r\n" +
					"Description: %s", new Object[]{code, description});
			}
			else
				message = "Invalid server response received";
		}
		else
			message = "Empty server response received";
		// The dumper is read again here instead of reusing the first check, so the final message
		// is logged if a dumper is present at this point.
		TElDumper errorDumper = SBDumper.Dumper;
		if (errorDumper != null && errorDumper.getLevel().fpcOrdinal() != 0)
		{
			String[] errorLine = new String[1];
			ArrayHelper.initStrings(errorLine, 0);
			errorLine[0] = "";
			ArrayHelper.concat("Error: ", message, errorLine);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "Cloud", "SBBoxDataStorage", "EElBoxServerError", "Create", errorLine[0]);
		}
		return message;
	}

	/**
	 * Base constructor for EElBoxServerError
	 * @param ErrorCode The error code.
	 * @param ASupplErrorCode The secondary error code.
	 * @param AErrorMessage The error message.
	 */
	public EElBoxServerError(int ErrorCode, int ASupplErrorCode, String AErrorMessage)
	{
		super(ErrorCode, ASupplErrorCode, AErrorMessage);
	}
	
	/**
	 * Base constructor for EElBoxServerError
	 * @param ErrorCode The error code.
	 * @param ASupplErrorCode The secondary error code.
	 * @param AErrorMessage The error message.
	 * @param ASupplObject The suppl object.
	 */
	public EElBoxServerError(int ErrorCode, int ASupplErrorCode, String AErrorMessage, int ASupplObject)
	{
		super(ErrorCode, ASupplErrorCode, AErrorMessage, ASupplObject);
	}
	
	/**
	 * Base constructor for EElBoxServerError
	 * @param ErrorCode The error code.
	 * @param ASupplErrorCode The secondary error code.
	 * @param AErrorMessage The error message.
	 * @param ASupplObject The suppl object.
	 * @param ASenderID The sender id.
	 */
	public EElBoxServerError(int ErrorCode, int ASupplErrorCode, String AErrorMessage, int ASupplObject, int ASenderID)
	{
		super(ErrorCode, ASupplErrorCode, AErrorMessage, ASupplObject, ASenderID);
	}
	
	/**
	 * Base constructor for EElBoxServerError
	 * @param ErrorCode The error code.
	 * @param ASupplErrorCode The secondary error code.
	 * @param AErrorMessage The error message.
	 * @param ASupplObject The suppl object.
	 * @param ASenderGUID The sender GUID.
	 */
	public EElBoxServerError(int ErrorCode, int ASupplErrorCode, String AErrorMessage, int ASupplObject, String ASenderGUID)
	{
		super(ErrorCode, ASupplErrorCode, AErrorMessage, ASupplObject, ASenderGUID);
	}
	
	/**
	 * Base constructor for EElBoxServerError
	 * @param ErrorCode The error code.
	 * @param ASupplErrorCode The secondary error code.
	 * @param AErrorMessage The error message.
	 * @param ASupplObject The suppl object.
	 */
	public EElBoxServerError(int ErrorCode, int ASupplErrorCode, String AErrorMessage, String ASupplObject)
	{
		super(ErrorCode, ASupplErrorCode, AErrorMessage, ASupplObject);
	}
	
	/**
	 * Base constructor for EElBoxServerError
	 * @param ErrorCode The error code.
	 * @param ASupplErrorCode The secondary error code.
	 * @param AErrorMessage The error message.
	 * @param ASupplObject The suppl object.
	 * @param ASenderID The sender id.
	 */
	public EElBoxServerError(int ErrorCode, int ASupplErrorCode, String AErrorMessage, String ASupplObject, String ASenderID)
	{
		super(ErrorCode, ASupplErrorCode, AErrorMessage, ASupplObject, ASenderID);
	}
	
	/**
	 * Base constructor for EElBoxServerError
	 * @param ErrorCode The error code.
	 * @param ASupplErrorCode The secondary error code.
	 * @param response The server response.
	 */
	public EElBoxServerError(int ErrorCode, int ASupplErrorCode, TElJsonObject response)
	{
		// describe runs inside this(...) and cannot see the fields, so it reads the same keys from
		// the response separately.
		this(ErrorCode, ASupplErrorCode, EElBoxServerError.describe(ErrorCode, ASupplErrorCode, response));
		String code;
		String description;
		String helpURL;
		String requestID;
		int status;
		// This test must match the one in describe. If the two diverge, the message and the stored
		// fields describe different cases. For a null or non-error response, every string field
		// becomes empty and the status becomes 0.
		if ((response == null) || (!SBStrUtils.stringEquals(response.getStringValue("type"), "error", true)))
		{
			code = SBStrUtils.EmptyString;
			description = SBStrUtils.EmptyString;
			helpURL = SBStrUtils.EmptyString;
			requestID = SBStrUtils.EmptyString;
			status = 0;
		}
		else
		{
			// The cast to int keeps only the low 32 bits if the stored number is wider. A missing
			// "status" gives 0, the same value a non-error response gets.
			status = (int)response.getIntegerValue("status", 0);
			// These defaults match the ones in describe, so getCode and getDescription agree with
			// the message text.
			code = response.getStringValue("code", "<no code>");
			description = response.getStringValue("message", "<no description>");
			// help_url and request_id have no placeholder, so a missing key gives an empty string.
			helpURL = response.getStringValue("help_url", SBStrUtils.EmptyString);
			requestID = response.getStringValue("request_id", SBStrUtils.EmptyString);
		}
		
		this.FCode = code;
		this.FDescription = description;
		this.FHelpURL = helpURL;
		this.FRequestID = requestID;
		this.FStatus = status;
	}
	
	/**
	 * Base constructor for EElBoxServerError
	 * @param ErrorCode The error code.
	 * @param AErrorMessage The error message.
	 */
	public EElBoxServerError(int ErrorCode, String AErrorMessage)
	{
		super(ErrorCode, AErrorMessage);
	}
	
	/**
	 * Base constructor for EElBoxServerError
	 * @param ErrorCode The error code.
	 * @param AErrorMessage The error message.
	 * @param ASupplErrorCode The secondary error code.
	 */
	public EElBoxServerError(int ErrorCode, String AErrorMessage, int ASupplErrorCode)
	{
		super(ErrorCode, AErrorMessage, ASupplErrorCode);
	}
	
	/**
	 * Base constructor for EElBoxServerError
	 * @param ErrorCode The error code.
	 * @param AErrorMessage The error message.
	 * @param ASupplErrorCode The secondary error code.
	 * @param ASupplObject The suppl object.
	 */
	public EElBoxServerError(int ErrorCode, String AErrorMessage, int ASupplErrorCode, int ASupplObject)
	{
		super(ErrorCode, AErrorMessage, ASupplErrorCode, ASupplObject);
	}
	
	/**
	 * Base constructor for EElBoxServerError
	 * @param ErrorCode The error code.
	 * @param AErrorMessage The error message.
	 * @param ASupplErrorCode The secondary error code.
	 * @param ASupplObject The suppl object.
	 * @param ASenderID The sender id.
	 */
	public EElBoxServerError(int ErrorCode, String AErrorMessage, int ASupplErrorCode, int ASupplObject, int ASenderID)
	{
		super(ErrorCode, AErrorMessage, ASupplErrorCode, ASupplObject, ASenderID);
	}
	
	/**
	 * Base constructor for EElBoxServerError
	 * @param ErrorCode The error code.
	 * @param AErrorMessage The error message.
	 * @param ASupplErrorCode The secondary error code.
	 * @param ASupplObject The suppl object.
	 * @param ASenderID The sender id.
	 * @param AExtraCode The additional code.
	 */
	public EElBoxServerError(int ErrorCode, String AErrorMessage, int ASupplErrorCode, int ASupplObject, int ASenderID, int AExtraCode)
	{
		super(ErrorCode, AErrorMessage, ASupplErrorCode, ASupplObject, ASenderID, AExtraCode);
	}
	
	/**
	 * Base constructor for EElBoxServerError
	 * @param ErrorCode The error code.
	 * @param AErrorMessage The error message.
	 * @param ASupplObject The suppl object.
	 * @param ASenderID The sender id.
	 */
	public EElBoxServerError(int ErrorCode, String AErrorMessage, int ASupplObject, String ASenderID)
	{
		super(ErrorCode, AErrorMessage, ASupplObject, ASenderID);
	}
	
	/**
	 * Base constructor for EElBoxServerError
	 * @param ErrorCode The error code.
	 * @param AErrorMessage The error message.
	 * @param e The cause.
	 */
	public EElBoxServerError(int ErrorCode, String AErrorMessage, Exception e)
	{
		super(ErrorCode, AErrorMessage, e);
	}
	
	/**
	 * Base constructor for EElBoxServerError
	 * @param ErrorCode The error code.
	 * @param AErrorMessage The error message.
	 * @param ASupplObject The suppl object.
	 */
	public EElBoxServerError(int ErrorCode, String AErrorMessage, String ASupplObject)
	{
		super(ErrorCode, AErrorMessage, ASupplObject);
	}
	
	/**
	 * Base constructor for EElBoxServerError
	 * @param ErrorCode The error code.
	 * @param AErrorMessage The error message.
	 * @param ASupplObject The suppl object.
	 * @param ASupplErrorCode The secondary error code.
	 */
	public EElBoxServerError(int ErrorCode, String AErrorMessage, String ASupplObject, int ASupplErrorCode)
	{
		super(ErrorCode, AErrorMessage, ASupplObject, ASupplErrorCode);
	}
	
	/**
	 * Base constructor for EElBoxServerError
	 * @param ErrorCode The error code.
	 * @param AErrorMessage The error message.
	 * @param ASupplObject The suppl object.
	 * @param ASupplErrorCode The secondary error code.
	 * @param ASenderID The sender id.
	 */
	public EElBoxServerError(int ErrorCode, String AErrorMessage, String ASupplObject, int ASupplErrorCode, int ASenderID)
	{
		super(ErrorCode, AErrorMessage, ASupplObject, ASupplErrorCode, ASenderID);
	}
	
	/**
	 * Base constructor for EElBoxServerError
	 * @param ErrorCode The error code.
	 * @param AErrorMessage The error message.
	 * @param ASupplObject The suppl object.
	 * @param ASupplErrorCode The secondary error code.
	 */
	public EElBoxServerError(int ErrorCode, String AErrorMessage, String ASupplObject, String ASupplErrorCode)
	{
		super(ErrorCode, AErrorMessage, ASupplObject, ASupplErrorCode);
	}
	
	/**
	 * Base constructor for EElBoxServerError
	 * @param ErrorCode The error code.
	 * @param AErrorMessage The error message.
	 * @param ATerminated The terminated flag.
	 */
	public EElBoxServerError(int ErrorCode, String AErrorMessage, boolean ATerminated)
	{
		super(ErrorCode, AErrorMessage, ATerminated);
	}
	
	/**
	 * Base constructor for EElBoxServerError
	 * @param ErrorCode The error code.
	 * @param response The server response.
	 */
	public EElBoxServerError(int ErrorCode, TElJsonObject response)
	{
		// The supplementary code is fixed at 0. A bare null as the second argument is ambiguous
		// with the (int, String) constructor and does not compile.
		this(ErrorCode, 0, response);
	}
	
	/**
	 * Base constructor for EElBoxServerError
	 * @param AErrorMessage The error message.
	 */
	public EElBoxServerError(String AErrorMessage)
	{
		super(AErrorMessage);
	}
	
	/**
	 * Base constructor for EElBoxServerError
	 * @param AErrorMessage The error message.
	 * @param throwable The cause.
	 */
	public EElBoxServerError(String AErrorMessage, Throwable throwable)
	{
		super(AErrorMessage, throwable);
	}
	
	/**
	 * Base constructor for EElBoxServerError
	 * @param AErrorMessage The error message.
	 * @param arguments The message arguments.
	 */
	public EElBoxServerError(String AErrorMessage, Object[] arguments)
	{
		super(AErrorMessage, arguments);
	}
	
	/**
	 * Base constructor for EElBoxServerError
	 * @param throwable The cause.
	 */
	public EElBoxServerError(Throwable throwable)
	{
		super(throwable);
	}
	
	/**
	 * Base constructor for EElBoxServerError
	 */
	public EElBoxServerError()
	{
		super();
	}
	
	/**
	 * The hook is public and static so the static block can call it at class load.
	 */
	public static void fpc_init_typed_consts_helper()
	{
	}

	/**
	 * Error code.
	 * @return The code.
	 */
	public String getCode() { return FCode; }
	
	/**
	 * The error description.
	 * @return The description;
	 */
	public String getDescription() { return FDescription; }
	
	/**
	 * The help URL.
	 * @return The URL.
	 */
	public String getHelpURL() { return FHelpURL; }
	
	/**
	 * Returns the request ID for which the error has occurred.
	 * @return The request ID.
	 */
	public String getRequestID() { return FRequestID; }
	
	/**
	 * The HTTP server status code.
	 * @return The status.
	 */
	public int getStatus() { return FStatus; }
}
