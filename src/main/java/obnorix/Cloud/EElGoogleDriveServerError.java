/*
 * Turns a Google Drive API error object into an exception that carries a code, a description and a
 * domain. The JSON constructors hand the object to describeServerError, which picks a message
 * format and the three values. The private array constructor then passes the format, with code and
 * description, to EObnoRixError and keeps all three values in fields. The remaining constructors
 * only forward to EObnoRixError and leave those fields null.
 */
package obnorix.Cloud;

import obnorix.Base.EObnoRixError;
import obnorix.Base.SBStrUtils;
import obnorix.Base.TElJsonArray;
import obnorix.Base.TElJsonEntity;
import obnorix.Base.TElJsonObject;

public class EElGoogleDriveServerError extends EObnoRixError {

	public EElGoogleDriveServerError(int errorCode, int internalCode,
			String errorMessage) {
		super(errorCode, internalCode, errorMessage);
	}

	public EElGoogleDriveServerError(int errorCode, int internalCode,
			String errorMessage, int errorData) {
		super(errorCode, internalCode, errorMessage, errorData);
	}

	public EElGoogleDriveServerError(int errorCode, int internalCode,
			String errorMessage, int errorData1, int errorData2) {
		super(errorCode, internalCode, errorMessage, errorData1, errorData2);
	}

	public EElGoogleDriveServerError(int errorCode, int internalCode,
			String errorMessage, int errorData, String data) {
		super(errorCode, internalCode, errorMessage, errorData, data);
	}

	public EElGoogleDriveServerError(int errorCode, int internalCode,
			String errorMessage, String data) {
		super(errorCode, internalCode, errorMessage, data);
	}

	public EElGoogleDriveServerError(int errorCode, int internalCode,
			String errorMessage, String data1, String data2) {
		super(errorCode, internalCode, errorMessage, data1, data2);
	}

	/**
	 * The array is built by a static helper because Java allows no statements before this(...), so
	 * every value has to come from a single expression.
	 */
	public EElGoogleDriveServerError(int googleDriveCode, int googleDriveSubcode,
			TElJsonObject serverError) {
		this(googleDriveCode, googleDriveSubcode, describeServerError(serverError));
	}
	
	private EElGoogleDriveServerError(int googleDriveCode, int googleDriveSubcode,
			   String[] errorData) {
		// The format holds two %s slots, and code then description fill the data positions in that
		// order; the domain is stored in a field but not sent to the parent.
		super(googleDriveCode, googleDriveSubcode, errorData[0], errorData[1], errorData[2]);
		
		FCode = errorData[1];
		FDescription = errorData[2];
		FDomain = errorData[3];
	}
	
	// Returns the message format, code, description and domain of the server error.
	private static String[] describeServerError(TElJsonObject serverError) {
		// These defaults stand when serverError is null or lacks the fields; the domain starts
		// empty.
		String internalMessage = "Google Drive server reports the following error.\r\nCode: %s\r\nDescription: %s";
		String code = "<no code>";
		String desc = "<no description>";
		String domain = SBStrUtils.EmptyString;
		
		if (serverError != null) {
			code = serverError.getStringValue("code", "<no code>");
			desc = serverError.getStringValue("message", "<no description>");
			
			// Only an errors value that is a JSON array changes the result; any other type, or no
			// such value, keeps the top-level code and message.
			TElJsonEntity errorNode = serverError.getValueIfExists("errors");
			if(null != errorNode && errorNode instanceof TElJsonArray) {
				TElJsonArray errorList = (TElJsonArray)errorNode;
				// Example: errors holding one object whose reason is r1, message m1 and domain d1
				// yields code r1, description m1 and domain d1; an empty array, or an item with an
				// empty reason, keeps the top-level values.
				if(errorList.getLength() <= 1) {
					TElJsonEntity item = errorList.getLength() == 1 ? errorList.getItem(0) : null;
					if(item instanceof TElJsonObject) {
						TElJsonObject errorItem = (TElJsonObject)item;
						String reason = errorItem.getStringValue("reason", SBStrUtils.EmptyString);
						if(!SBStrUtils.stringIsEmpty(reason)) {
							code = reason;
							desc = errorItem.getStringValue("message", "<no description>");
							domain = errorItem.getStringValue("domain", SBStrUtils.EmptyString);
						}
					}
				} else {
					// With two or more entries only the header text changes; code and description
					// stay those of the top-level object.
					internalMessage = "Google Drive server reports multiple errors. The summary is below.\r\nCode: %s\r\nDescription: %s";
				}
			}
		}
		
		// The index order is fixed as 0 format, 1 code, 2 description, 3 domain, which is how the
		// private constructor reads them.
		return new String[] { internalMessage, code, desc, domain };
	}

	public EElGoogleDriveServerError(int errorCode, String message) {
		super(errorCode, message);
	}

	public EElGoogleDriveServerError(int errorCode, String message,
			String data) {
		super(errorCode, message, data);
	}

	public EElGoogleDriveServerError(int errorCode, String message,
			int errorData) {
		super(errorCode, message, errorData);
	}

	public EElGoogleDriveServerError(int errorCode, String message,
			String data1, String data2) {
		super(errorCode, message, data1, data2);
	}

	public EElGoogleDriveServerError(int errorCode, String message,
			String data, int errorData) {
		super(errorCode, message, data, errorData);
	}

	public EElGoogleDriveServerError(int errorCode, String message,
			int errorData1, int errorData2) {
		super(errorCode, message, errorData1, errorData2);
	}

	public EElGoogleDriveServerError(int errorCode, String message,
			int errorData1, int errorData2, int errorData3) {
		super(errorCode, message, errorData1, errorData2, errorData3);
	}

	public EElGoogleDriveServerError(int errorCode, String message,
			int errorData1, int errorData2, int errorData3, int errorData4) {
		super(errorCode, message, errorData1, errorData2, errorData3, errorData4);
	}

	public EElGoogleDriveServerError(int errorCode, String message,
			String data, int errorData1, int errorData2) {
		super(errorCode, message, data, errorData1, errorData2);
	}

	public EElGoogleDriveServerError(int errorCode, String message,
			int errorData, String data) {
		super(errorCode, message, errorData, data);
	}

	public EElGoogleDriveServerError(int errorCode, String message,
			boolean createEvent) {
		super(errorCode, message, createEvent);
	}

	public EElGoogleDriveServerError(int errorCode, String message,
			Exception inner) {
		super(errorCode, message, inner);
	}

	public EElGoogleDriveServerError(String message) {
		super(message);
	}

	public EElGoogleDriveServerError(String message, Throwable inner) {
		super(message, inner);
	}

	public EElGoogleDriveServerError(String errorMessage, Object[] arguments) {
		super(errorMessage, arguments);
	}

	public EElGoogleDriveServerError(Throwable inner) {
		super(inner);
	}

	public EElGoogleDriveServerError() {
		super();
	}

	/**
	 * Uses 0 as the subcode, which becomes the internal code passed to the parent.
	 */
	public EElGoogleDriveServerError(int errorCode, TElJsonObject serverError) {
		this(errorCode, 0, serverError); 
	}

	static {
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper() {

	}
	
	/**
	 * Set only along the JSON-based path; the other constructors leave them null.
	 */
	protected String FCode;
	protected String FDescription;
	protected String FDomain;
	
	public String getCode() {
		return FCode;
	}
	
	public String getDescription() {
		return FDescription;
	}
	
}
