/*
 * Represents an HTTP error response from a Dropbox call, keeping the HTTP status and reason text
 * and, when available, values lifted from the server's JSON error body. Three constructors build
 * it from a response: each fixes the error code at 129029, passes the HTTP status as the internal
 * code, and has SBDropboxDataStorage produce the message from the plain status, an added summary
 * text, or the JSON body. They then fill the five protected fields read through the getters. The
 * other constructors only forward to EObnoRixError and leave those fields at their defaults, so
 * the Strings are null and the status is 0.
 */
package obnorix.Cloud;

import obnorix.Base.EObnoRixError;
import obnorix.Base.SBStrUtils;
import obnorix.Base.TElJsonEntity;
import obnorix.Base.TElJsonObject;

public class EElDropboxServerError extends EObnoRixError {

	public EElDropboxServerError(int errorCode, int internalCode,
			String errorMessage) {
		super(errorCode, internalCode, errorMessage);
	}
	public EElDropboxServerError(int errorCode, int internalCode,
			String errorMessage, int intData) {
		super(errorCode, internalCode, errorMessage, intData);
	}
	public EElDropboxServerError(int errorCode, int internalCode,
			String errorMessage, int intData1, int intData2) {
		super(errorCode, internalCode, errorMessage, intData1, intData2);
	}
	public EElDropboxServerError(int errorCode, int internalCode,
			String errorMessage, int intData, String stringData) {
		super(errorCode, internalCode, errorMessage, intData, stringData);
	}
	public EElDropboxServerError(int errorCode, int internalCode,
			String errorMessage, String stringData1) {
		super(errorCode, internalCode, errorMessage, stringData1);
	}
	public EElDropboxServerError(int errorCode, int internalCode,
			String errorMessage, String stringData1, String stringData2) {
		super(errorCode, internalCode, errorMessage, stringData1, stringData2);
	}
	/**
	 * Note the signature: (404, "Not Found") here means HTTP status and reason, not error code and
	 * message as in the sibling classes, so it yields error code 129029 with internal code 404.
	 */
	public EElDropboxServerError(int httpStatus, String httpMessage) {
		super(129029, httpStatus, SBDropboxDataStorage.formatWithHttp(httpStatus, httpMessage));
		FHttpStatus = httpStatus;
		FHttpMessage = httpMessage;
		
		// No server body is given here, so all three server fields take SBStrUtils.EmptyString
		// instead of staying at their default.
		FServerCode = SBStrUtils.EmptyString;
		FServerSummary = SBStrUtils.EmptyString;
		FServerMessage = SBStrUtils.EmptyString;
	}
	public EElDropboxServerError(int errorCode, String externalMessage,
			int internalCode) {
		super(errorCode, externalMessage, internalCode);
	}
	public EElDropboxServerError(int errorCode, String externalMessage,
			int internalCode, int intData) {
		super(errorCode, externalMessage, internalCode, intData);
	}
	public EElDropboxServerError(int errorCode, String externalMessage,
			int internalCode, int intData1, int intData2) {
		super(errorCode, externalMessage, internalCode, intData1, intData2);
	}
	public EElDropboxServerError(int errorCode, String externalMessage,
			int internalCode, int intData1, int intData2, int intData3) {
		super(errorCode, externalMessage, internalCode, intData1, intData2,
				intData3);
	}
	public EElDropboxServerError(int errorCode, String externalMessage,
			int internalCode, String stringData) {
		super(errorCode, externalMessage, internalCode, stringData);
	}
	public EElDropboxServerError(int errorCode, String externalMessage,
			Exception inner) {
		super(errorCode, externalMessage, inner);
	}
	/**
	 * A literal null third argument fits this, the TElJsonEntity overload and the Exception
	 * overload, so it needs a cast to compile.
	 */
	public EElDropboxServerError(int httpStatus, String httpMessage,
			String errorSummary) {
		super(129029, httpStatus, SBDropboxDataStorage.formatWithText(httpStatus, httpMessage, errorSummary));
		FHttpStatus = httpStatus;
		FHttpMessage = httpMessage;
		FServerCode = SBStrUtils.EmptyString;
		FServerSummary = SBStrUtils.EmptyString;
		// The summary text goes into the server message field; the server summary field keeps the
		// empty value set just above.
		FServerMessage = errorSummary;
	}
	public EElDropboxServerError(int errorCode, String externalMessage,
			String internalMessage, int intData) {
		super(errorCode, externalMessage, internalMessage, intData);
	}
	public EElDropboxServerError(int errorCode, String externalMessage,
			String internalMessage, int intData1, int intData2) {
		super(errorCode, externalMessage, internalMessage, intData1, intData2);
	}
	public EElDropboxServerError(int errorCode, String externalMessage,
			String internalMessage, String stringData) {
		super(errorCode, externalMessage, internalMessage, stringData);
	}
	public EElDropboxServerError(int errorCode, String externalMessage,
			boolean issueEvent) {
		super(errorCode, externalMessage, issueEvent);
	}
	public EElDropboxServerError(int httpStatus, String httpMessage,
			TElJsonEntity json) {
		super(129029, httpStatus, SBDropboxDataStorage.formatWithJson(httpStatus, httpMessage, json));
		FHttpStatus = httpStatus;
		FHttpMessage = httpMessage;
		FServerCode = SBStrUtils.EmptyString;
		FServerSummary = SBStrUtils.EmptyString;
		FServerMessage = SBStrUtils.EmptyString;
		
		// instanceof is false for null and for JSON that is not an object, so in those cases all
		// three server fields keep the empty values set above.
		if (json instanceof TElJsonObject)
		{
			TElJsonObject jo = (TElJsonObject) json;
			
			FServerSummary = jo.getStringValue("error_summary", SBStrUtils.EmptyString);
			FServerMessage = jo.getStringValue("user_message", SBStrUtils.EmptyString);
			
			// The code comes only from the nested error object's .tag; when there is no error
			// object, the code stays at the empty value set above.
			TElJsonObject joError = jo.getObjectIfExists("error");
			if (joError != null) {
				FServerCode = joError.getStringValue(".tag");
			}
		}
	}

	public EElDropboxServerError(String externalMessage) {
		super(externalMessage);
	}
	public EElDropboxServerError(String externalMessage, Throwable inner) {
		super(externalMessage, inner);
	}
	public EElDropboxServerError(String source, Object[] params) {
		super(source, params);
	}
	public EElDropboxServerError(Throwable inner) {
		super(inner);
	}
	public EElDropboxServerError() {
		super();
	}
	
	
	static {
		fpc_init_typed_consts_helper();
	}
	

	public static void fpc_init_typed_consts_helper() {

	}
	
	
	/**
	 * Written only by the three HTTP constructors; the getters below return them unchanged.
	 */
	protected String FHttpMessage;
	protected int FHttpStatus;
	protected String FServerCode;
	protected String FServerMessage;
	protected String FServerSummary;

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
	
	public String getServerSummary() {
		return FServerSummary;
	}

	
}
