/*
 * Holds constants for the simple FTPS server: message texts, transfer-result and
 * transfer-direction codes, and one mutable switch.
 */
package obnorix.FTPSServer;

public final class SBSimpleFTPSServer
{
	static final String SOperationNotSupported = "Operation is not supported";
	/**
	 * The %d placeholder expects one integer error code.
	 */
	static final String SReadFailed = "Read operation failed due to error %d";
	static final String SWriteFailed = "Write operation failed due to error %d";
	static final String SServerIsNotOpened = "Server is not opened";
	static final String SCloseFailed = "Close operation failed due to error %d";
	static final String SWrongConnectionId = "Wrong connection ID";
	static final String SDataChannelTransferError = "Data channel transfer error";
	static final String SControlChannelTransferError = "Control channel transfer error";
	static final String SUnassignedValidationHandler = "Certificate validation handler is not assigned. Please handle the OnCertificateValidate event and implement proper certificate validation code there.";
	static final String SFailedToBindServerSocket = "Failed to bind server socket";
	static final String SFailedToListenOnServerSocket = "Failed to listen on server socket";
	/**
	 * The fra codes run from 1 to 3 and none is zero. The fro codes start at froUnknown = 0, so a
	 * byte field left at its default equals froUnknown.
	 */
	public static final byte fraAbort = 3;
	public static final byte fraAuto = 1;
	public static final byte fraCustom = 2;
	public static final byte froDownload = 1;
	public static final byte froUnknown = 0;
	public static final byte froUpload = 2;
	/**
	 * Public, static and not final, so any code can change it and the change is seen JVM-wide; it
	 * starts as true.
	 */
	public static boolean G_FTPQuickListeningSocketDisposal = true;
}
