/*
 * Records a BackBlaze server failure with its HTTP status and text and, when the error body is a
 * JSON object, the server's "code" and "message" values. Two constructors fill these four fields:
 * one from HTTP values only, the other also from a parsed JSON entity. The four getters read the
 * fields back. All other constructors only forward to EObnoRixError and leave the fields at 0 or
 * null.
 */
package obnorix.Cloud;

import obnorix.Base.EObnoRixError;
import obnorix.Base.SBStrUtils;
import obnorix.Base.TElJsonEntity;
import obnorix.Base.TElJsonObject;

public class EElBackBlazeServerError extends EObnoRixError {
	
	/**
	 * Assigned only by the (HttpStatus, HttpMessage) and JSON constructors, and 0 after any other
	 * constructor.
	 */
	protected int FHttpStatus;
	protected String FHttpMessage;
	/**
	 * Empty string unless the JSON constructor gets an object; null under constructors that never
	 * assign it.
	 */
	protected String FServerCode;
	protected String FServerMessage;

	public EElBackBlazeServerError() { }

	public EElBackBlazeServerError(int ErrorCode, int ErrorInfo, String Message) {
		super(ErrorCode, ErrorInfo, Message);
	}



	public EElBackBlazeServerError(int ErrorCode, int ErrorInfo, String Message, int Result) {
		super(ErrorCode, ErrorInfo, Message, Result);
	}



	public EElBackBlazeServerError(int ErrorCode, int ErrorInfo, String Message, int Result, int StatusCode) {
		super(ErrorCode, ErrorInfo, Message, Result, StatusCode);
	}



	public EElBackBlazeServerError(int ErrorCode, int ErrorInfo, String Message, int Result, String ServerError) {
		super(ErrorCode, ErrorInfo, Message, Result, ServerError);
	}



	public EElBackBlazeServerError(int ErrorCode, int ErrorInfo, String Message, String Category) {
		super(ErrorCode, ErrorInfo, Message, Category);
	}



	public EElBackBlazeServerError(int ErrorCode, int ErrorInfo, String Message, String Category, String Details) {
		super(ErrorCode, ErrorInfo, Message, Category, Details);
	}



	/**
	 * This takes the (int, String) signature, so no plain (ErrorCode, Message) forwarder exists.
	 * For example, new EElBackBlazeServerError(401, "Unauthorized") passes 129029 as the code, 401
	 * in the info slot and the formatWithHttp text as the message.
	 */
	public EElBackBlazeServerError(int HttpStatus, String HttpMessage) {
		super(129029, HttpStatus, SBBackBlazeDataStorage.formatWithHttp(HttpStatus, HttpMessage));
		this.FHttpStatus = HttpStatus;
		this.FHttpMessage = HttpMessage;
		this.FServerCode = SBStrUtils.EmptyString;
		this.FServerMessage = SBStrUtils.EmptyString;
	}



	public EElBackBlazeServerError(int ErrorCode, String Message, int ErrorInfo) {
		super(ErrorCode, Message, ErrorInfo);
	}



	public EElBackBlazeServerError(int ErrorCode, String Message, int ErrorInfo, int Result) {
		super(ErrorCode, Message, ErrorInfo, Result);
	}



	public EElBackBlazeServerError(int ErrorCode, String Message, int ErrorInfo, int Result, int StatusCode) {
		super(ErrorCode, Message, ErrorInfo, Result, StatusCode);
	}



	public EElBackBlazeServerError(int ErrorCode, String Message, int ErrorInfo, int Result, int StatusCode, int SysErrCode) {
		super(ErrorCode, Message, ErrorInfo, Result, StatusCode, SysErrCode);
	}



	public EElBackBlazeServerError(int ErrorCode, String Message, int ErrorInfo, String Category) {
		super(ErrorCode, Message, ErrorInfo, Category);
	}



	public EElBackBlazeServerError(int ErrorCode, String Message, Exception InnerException) {
		super(ErrorCode, Message, InnerException);
	}



	public EElBackBlazeServerError(int ErrorCode, String Message, String Category) {
		super(ErrorCode, Message, Category);
	}



	public EElBackBlazeServerError(int ErrorCode, String Message, String Category, int ErrorInfo) {
		super(ErrorCode, Message, Category, ErrorInfo);
	}



	public EElBackBlazeServerError(int ErrorCode, String Message, String Category, int ErrorInfo, int Result) {
		super(ErrorCode, Message, Category, ErrorInfo, Result);
	}



	public EElBackBlazeServerError(int ErrorCode, String Message, String Category, String Details) {
		super(ErrorCode, Message, Category, Details);
	}



	/**
	 * ErrorJson goes to formatWithJson in the super call even when it is null, since there is no
	 * null branch here as there is in the Azure stream constructor.
	 */
	public EElBackBlazeServerError(int ErrorCode, String Message, TElJsonEntity ErrorJson) {
		super(129029, ErrorCode, SBBackBlazeDataStorage.formatWithJson(ErrorCode, Message, ErrorJson));
		this.FHttpStatus = ErrorCode;
		this.FHttpMessage = Message;
		this.FServerCode = SBStrUtils.EmptyString;
		this.FServerMessage = SBStrUtils.EmptyString;

		// instanceof is false for null and for any entity that is not a TElJsonObject, so in those
		// cases both server fields stay as empty strings.
		if (ErrorJson instanceof TElJsonObject) {
			TElJsonObject ErrorJsonObject = (TElJsonObject)ErrorJson;

			// Each key is read with EmptyString as the fallback argument. There is no try block
			// here, so an exception from getStringValue leaves the constructor instead of being
			// swallowed.
			this.FServerCode = ErrorJsonObject.getStringValue("code", SBStrUtils.EmptyString);
			this.FServerMessage = ErrorJsonObject.getStringValue("message", SBStrUtils.EmptyString);
		}
	}

	public EElBackBlazeServerError(int ErrorCode, String Message, boolean ShowMessageBox) {
		super(ErrorCode, Message, ShowMessageBox);
	}



	public EElBackBlazeServerError(String Message) {
		super(Message);
	}



	public EElBackBlazeServerError(String Message, Throwable Cause) {
		super(Message, Cause);
	}



	public EElBackBlazeServerError(String Message, Object[] Args) {
		super(Message, Args);
	}



	public EElBackBlazeServerError(Throwable Cause) {
		super(Cause);
	}


	static {
		// Executes once at class initialization; the helper it calls has an empty body.
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper() {
	}

	/**
	 * These getters return null or 0 for objects built by constructors other than the two that
	 * assign the fields.
	 */
	public String getHttpMessage() {
		return FHttpMessage;
	}

	public int getHttpStatus() {
		return FHttpStatus;
	}

	public String getServerCode() {
		return FServerCode;
	}

	public String getServerMessage() {
		return FServerMessage;
	}

}
