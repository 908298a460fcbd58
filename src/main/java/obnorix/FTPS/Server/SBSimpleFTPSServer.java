/*
 * Holds constants for the simple FTPS server: three transfer-direction codes, a public mutable
 * static flag and the message texts for errors. Some texts repeat strings defined in SBFTPSServer,
 * but these are separate fields.
 */
package obnorix.FTPS.Server;

public final class SBSimpleFTPSServer
{
	public static final byte froUnknown = 0;
	/**
	 * 1 & 0x0FF evaluates to 1.
	 */
	public static final byte froDownload = 1 & 0x0FF;
	public static final byte froUpload = 2;
	/**
	 * Public, static and writable, so one assignment changes the value seen by every reader in the
	 * JVM; it starts true.
	 */
	public static boolean G_FTPQuickListeningSocketDisposal = true;
	
	static final String SServerIsNotOpened = "Server is not opened";
	static final String SUnassignedValidationHandler = "Certificate validation handler is not assigned. Please handle the OnCertificateValidate event and implement proper certificate validation code there.";
	static final String SFailedToBindServerSocket = "Failed to bind server socket";
	static final String SFailedToListenOnServerSocket = "Failed to listen on server socket";
	static final String SControlChannelTransferError = "Control channel transfer error";
	static final String SDataChannelTransferError = "Data channel transfer error";
	/**
	 * The %d placeholder expects one integer error code when the text is formatted; the two
	 * messages after this one follow the same pattern.
	 */
	static final String SReadFailed = "Read operation failed due to error %d";
	static final String SWriteFailed = "Write operation failed due to error %d";
	static final String SCloseFailed = "Close operation failed due to error %d";
	static final String SWrongConnectionId = "Wrong connection ID";
	static final String SOperationNotSupported = "Operation is not supported";




	public SBSimpleFTPSServer()
	{
		super();
	}




}
