/*
 * Records an Azure file service failure together with its HTTP status and text and, when an error
 * body is given, the server's own code and message. Two constructors fill these four fields: the
 * (status, message) one formats the text from the HTTP values alone, and the stream one also
 * parses an XML body for Code and Message under an Error root. The four getters return what those
 * constructors stored. Every other constructor only forwards to EObnoRixError and leaves the
 * fields at Java defaults, 0 and null.
 */
package obnorix.Cloud;

import obnorix.Base.EObnoRixError;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStream;
import obnorix.XML.TElXMLDOMDocument;

public class EElAzureFileServiceServerError extends EObnoRixError {
	
	/**
	 * Set only by the (HttpStatus, HttpMessage) and stream constructors; under any other
	 * constructor it stays 0.
	 */
	protected int FHttpStatus;
	protected String FHttpMessage;
	/**
	 * Empty string unless the stream constructor finds an Error root with a Code node; null under
	 * constructors that never assign it.
	 */
	protected String FServerCode;
	protected String FServerMessage;

	public EElAzureFileServiceServerError() { }

	public EElAzureFileServiceServerError(int ErrorCode, int ErrorInfo, String Message) {
		super(ErrorCode, ErrorInfo, Message);
	}



	public EElAzureFileServiceServerError(int ErrorCode, int ErrorInfo, String Message, int Result) {
		super(ErrorCode, ErrorInfo, Message, Result);
	}



	public EElAzureFileServiceServerError(int ErrorCode, int ErrorInfo, String Message, int Result, int StatusCode) {
		super(ErrorCode, ErrorInfo, Message, Result, StatusCode);
	}



	public EElAzureFileServiceServerError(int ErrorCode, int ErrorInfo, String Message, int Result, String ServerError) {
		super(ErrorCode, ErrorInfo, Message, Result, ServerError);
	}



	public EElAzureFileServiceServerError(int ErrorCode, int ErrorInfo, String Message, String Category) {
		super(ErrorCode, ErrorInfo, Message, Category);
	}



	public EElAzureFileServiceServerError(int ErrorCode, int ErrorInfo, String Message, String Category, String Details) {
		super(ErrorCode, ErrorInfo, Message, Category, Details);
	}



	/**
	 * This constructor occupies the (int, String) signature, so there is no plain (ErrorCode,
	 * Message) pass-through. For example, new EElAzureFileServiceServerError(404, "Not Found")
	 * passes 129029 as the code, 404 in the info slot and the formatWithHttp text as the message,
	 * with both server fields empty.
	 */
	public EElAzureFileServiceServerError(int HttpStatus, String HttpMessage) {
		super(129029, HttpStatus, SBAzureFileServiceDataStorage.formatWithHttp(HttpStatus, HttpMessage));
		this.FHttpStatus = HttpStatus;
		this.FHttpMessage = HttpMessage;
		this.FServerCode = SBStrUtils.EmptyString;
		this.FServerMessage = SBStrUtils.EmptyString;
	}



	public EElAzureFileServiceServerError(int ErrorCode, String Message, int ErrorInfo) {
		super(ErrorCode, Message, ErrorInfo);
	}



	public EElAzureFileServiceServerError(int ErrorCode, String Message, int ErrorInfo, int Result) {
		super(ErrorCode, Message, ErrorInfo, Result);
	}



	public EElAzureFileServiceServerError(int ErrorCode, String Message, int ErrorInfo, int Result, int StatusCode) {
		super(ErrorCode, Message, ErrorInfo, Result, StatusCode);
	}



	public EElAzureFileServiceServerError(int ErrorCode, String Message, int ErrorInfo, int Result, int StatusCode, int SysErrCode) {
		super(ErrorCode, Message, ErrorInfo, Result, StatusCode, SysErrCode);
	}



	public EElAzureFileServiceServerError(int ErrorCode, String Message, int ErrorInfo, String Category) {
		super(ErrorCode, Message, ErrorInfo, Category);
	}



	public EElAzureFileServiceServerError(int ErrorCode, String Message, Exception InnerException) {
		super(ErrorCode, Message, InnerException);
	}



	public EElAzureFileServiceServerError(int ErrorCode, String Message, String Category) {
		super(ErrorCode, Message, Category);
	}



	public EElAzureFileServiceServerError(int ErrorCode, String Message, String Category, int ErrorInfo) {
		super(ErrorCode, Message, Category, ErrorInfo);
	}



	public EElAzureFileServiceServerError(int ErrorCode, String Message, String Category, int ErrorInfo, int Result) {
		super(ErrorCode, Message, Category, ErrorInfo, Result);
	}



	public EElAzureFileServiceServerError(int ErrorCode, String Message, String Category, String Details) {
		super(ErrorCode, Message, Category, Details);
	}



	/**
	 * The superclass message is chosen before the body runs: a non-null stream goes to
	 * formatWithJson, while a null stream falls back to formatWithHttp exactly as the two-argument
	 * constructor does.
	 */
	public EElAzureFileServiceServerError(int ErrorCode, String Message, TElStream ErrorStream) {
		super(129029, ErrorCode, ((ErrorStream != null) ? SBAzureFileServiceDataStorage.formatWithJson(ErrorCode, Message, ErrorStream) : SBAzureFileServiceDataStorage.formatWithHttp(ErrorCode, Message)));
		this.FHttpStatus = ErrorCode;
		this.FHttpMessage = Message;
		this.FServerCode = SBStrUtils.EmptyString;
		this.FServerMessage = SBStrUtils.EmptyString;
		if (ErrorStream != null) {
			// Rewinding to 0 makes parsing start at the beginning, whatever position the caller or
			// the formatWithJson call in the super call left the stream at.
			SBStreams.setStreamPosition(ErrorStream, 0L);
			TElXMLDOMDocument XmlDoc = new TElXMLDOMDocument();
			// Any Throwable from loading or node lookup is swallowed, so a malformed body still
			// yields this exception. If Code was read before a later failure, FServerCode keeps it
			// while FServerMessage stays empty.
			try {
				XmlDoc.loadFromStream(ErrorStream, false, (short) 4, "utf-8", false);
				// Only a root whose local name compares equal to "Error" fills the server fields;
				// any other root leaves them as empty strings.
				if (SBStrUtils.compareStr(XmlDoc.getDocumentElement().getLocalName(), "Error") == 0 ) {
					this.FServerCode = SBAzureFileServiceDataStorage.getNodeText(XmlDoc.getDocumentElement().findNode("Code"));
					this.FServerMessage = SBAzureFileServiceDataStorage.getNodeText(XmlDoc.getDocumentElement().findNode("Message"));
				}

			} catch (Throwable ignored) { }
			// This sits after the try, so the document is freed on both the success and the
			// swallowed-failure paths. freeAndNil receives the reference through a one-element
			// array, and whatever it leaves in slot 0 is copied back.
			Object[] tempVar = new Object[] { XmlDoc };
			SBUtils.freeAndNil(tempVar);
			XmlDoc = (TElXMLDOMDocument) tempVar[0];
		}
	}

	public EElAzureFileServiceServerError(int ErrorCode, String Message, boolean ShowMessageBox) {
		super(ErrorCode, Message, ShowMessageBox);
	}



	public EElAzureFileServiceServerError(String Message) {
		super(Message);
	}



	public EElAzureFileServiceServerError(String Message, Throwable Cause) {
		super(Message, Cause);
	}



	public EElAzureFileServiceServerError(String Message, Object[] Args) {
		super(Message, Args);
	}



	public EElAzureFileServiceServerError(Throwable Cause) {
		super(Cause);
	}


	static {
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper() {
	}

	/**
	 * All four getters return null or 0 when the object came from a constructor other than the two
	 * that assign the fields.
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
