package obnorix.FTPS.Server;

import support.ArrayHelper;
import app.crypto.support.DestructibleObject;
import obnorix.Base.EElLicenseError;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBDumper;
import obnorix.Base.SBRandom;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElPublicKeyCrypto;
import obnorix.Base.TElPublicKeyMaterial;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TElX509CertificateValidateResult;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBCertificateValidateEvent;
import obnorix.Base.TSBCloseConnectionEvent;
import obnorix.Base.TSBCloseReason;
import obnorix.Base.TSBDataEvent;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBOpenConnectionEvent;
import obnorix.Base.TSBReceiveEvent;
import obnorix.Base.TSBSendEvent;
import obnorix.SSL.Server.TElSSLServer;
import obnorix.SSL.TSBSSLRemoteDecryptEvent;
import obnorix.SSL.TSBSSLRemoteSignEvent;

// This file shows part of the class TElFTPSServer. This part covers building the
// directory listing line for a file, opening the server, and driving the data transfer.
// Members used here and declared in other parts:
//   public final void sendReply(int i, String s, String s1, boolean z)
//   public final void abortTransfer()
//   public final void checkDataConnection()
//   public final void dataConnectionClosed(boolean z)
//   public final TElRemoteSigningParams getRemoteSigningParams()
//   public final void receiveData()
//   public final void sendCommandReply(String s, String s1, int i)
//   public final void sendData()
//   public final void transferCompleted()
//   public final void transferDataAvailable()
//   public final void transferDataNeeded()
//   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
public class TElFTPSServer extends TSBBaseObject
{
	static String SB_EVAL_CONTENT_TPL;

	protected boolean FCurrentASCIIMode;

	protected boolean FListCompleted;

	protected boolean FListInProgress;

	protected byte [] FReplySSLSpool;

	protected boolean FReplySent;
	protected boolean FTransferAborted;
	protected boolean FTransferDataFinished;
	protected boolean FTransferFinished;
	protected long FTransferProgress;
	protected long FTransferSize;
	protected boolean FTransferSizeKnown;
    protected TSBReceiveEvent FOnCmdReceive = new TSBReceiveEvent();
    protected TSBSendEvent FOnCmdSend = new TSBSendEvent();
    protected TSBReceiveEvent FOnDataReceive = new TSBReceiveEvent();
    protected TSBSendEvent FOnDataSend = new TSBSendEvent();
    protected TSBReceiveEvent FOnTransferDataNeeded = new TSBReceiveEvent();
    protected TSBSendEvent FOnTransferDataAvailable = new TSBSendEvent();
    protected TSBFTPSServerEstablishSecureConnectionEvent FOnEstablishSecureConnection = new TSBFTPSServerEstablishSecureConnectionEvent();
    protected TSBSSLRemoteSignEvent FOnRemoteSign = new TSBSSLRemoteSignEvent();
    protected boolean FActive = false;
    protected boolean FPassiveMode = false;
    protected boolean FExtPassiveOnly = false;
    protected byte [] FCommandSpool = new byte [0];
    protected byte [] FReplySpool = new byte [0];
    protected int FDataInSpoolLen;
    protected int FDataOutSpoolLen;
    protected int FDataInSSLSpoolLen;
    protected int FDataOutSSLSpoolLen;
    protected int FTransferSpoolLen;
    protected String FLastCommand;
    protected boolean FASCIIMode;
    protected boolean FDownloadInProgress;
    protected boolean FUploadInProgress;
    protected boolean FWasRNFR;
    protected boolean FImplicitSSL;
    protected int FSecurityOptions;
    protected boolean FControlChannelEncrypted;
    protected boolean FClearingControlChannel;
    protected boolean FDataChannelEncrypted;
    protected boolean FEncryptDataChannel;
    protected boolean FControlChannelClosed;
    protected TSBFTPSInternalConnectionStatus FDataChannelStatus;
    protected TElSSLServer FCmdSSLServer;
    protected TElSSLServer FDataSSLServer;
    protected TElFTPSServerMessageTable FMessageTable;
    protected TElSSLServer FTplServer;

	public final String mListLineForFile(TElFTPSServerFileInfo fileInfo)
	{
		String result;
		String factsStr;
		factsStr = "";
		
		// Facts are always emitted in the fixed order type, size, modify, create, UNIX.mode, each
		// as "name=value;", and each one is gated by its own attributeIncluded bit (4, 1, 8, 16,
		// 32).
		if (fileInfo.attributeIncluded(4))
		{
			// Only file type ordinals 0, 1 and 2 produce a type fact; any other ordinal leaves
			// factsStr empty at this point.
			if (fileInfo.getFileType().fpcOrdinal() == 1)
			{
				String[] typeFact = new String[1];
				ArrayHelper.fillEmpty(typeFact, 0);
				typeFact[0] = "";
				// Type is always the first fact, so it replaces factsStr instead of appending to
				// it.
				ArrayHelper.concat("", "type=dir;", typeFact);
				factsStr = typeFact[0];
			}
			else if (fileInfo.getFileType().fpcOrdinal() == 0)
			{
				String[] typeFact = new String[1];
				ArrayHelper.fillEmpty(typeFact, 0);
				typeFact[0] = "";
				ArrayHelper.concat("", "type=file;", typeFact);
				factsStr = typeFact[0];
			}
			else if (fileInfo.getFileType().fpcOrdinal() == 2)
			{
				String[] typeFact = new String[1];
				ArrayHelper.fillEmpty(typeFact, 0);
				typeFact[0] = "";
				ArrayHelper.concat("", "type=cdir;", typeFact);
				factsStr = typeFact[0];
			}
		}
		
		// directories carry no size fact
		if (fileInfo.attributeIncluded(1) && fileInfo.getFileType().fpcOrdinal() != 1)
		{
			String[] sizeFact = new String[1];
			ArrayHelper.fillEmpty(sizeFact, 0);
			sizeFact[0] = factsStr;
			String[] sizeParts = new String[4];
			ArrayHelper.fillEmpty(sizeParts, 0);
			sizeParts[0] = factsStr;
			sizeParts[1] = "size=";
			sizeParts[2] = SBStrUtils.intToStr(fileInfo.getSize());
			sizeParts[3] = ";";
			ArrayHelper.concatAll(sizeFact, sizeParts);
			factsStr = sizeFact[0];
		}
		
		if (fileInfo.attributeIncluded(8))
		{
			String[] modifyFact = new String[1];
			ArrayHelper.fillEmpty(modifyFact, 0);
			modifyFact[0] = factsStr;
			String[] modifyParts = new String[4];
			ArrayHelper.fillEmpty(modifyParts, 0);
			modifyParts[0] = factsStr;
			modifyParts[1] = "modify=";
			modifyParts[2] = SBFTPSCommon.dateTimeToFTPTimeVal(fileInfo.getModificationDate());
			modifyParts[3] = ";";
			ArrayHelper.concatAll(modifyFact, modifyParts);
			factsStr = modifyFact[0];
		}
		
		if (fileInfo.attributeIncluded(16))
		{
			String[] createFact = new String[1];
			ArrayHelper.fillEmpty(createFact, 0);
			createFact[0] = factsStr;
			String[] createParts = new String[4];
			ArrayHelper.fillEmpty(createParts, 0);
			createParts[0] = factsStr;
			createParts[1] = "create=";
			createParts[2] = SBFTPSCommon.dateTimeToFTPTimeVal(fileInfo.getCreationDate());
			createParts[3] = ";";
			ArrayHelper.concatAll(createFact, createParts);
			factsStr = createFact[0];
		}
		
		if (fileInfo.attributeIncluded(32))
		{
			String[] modeFact = new String[1];
			ArrayHelper.fillEmpty(modeFact, 0);
			modeFact[0] = factsStr;
			String[] modeParts = new String[4];
			ArrayHelper.fillEmpty(modeParts, 0);
			modeParts[0] = factsStr;
			modeParts[1] = "UNIX.mode=";
			modeParts[2] = SBFTPSCommon.unixPermissionsToStringOct(fileInfo.getUnixPermissions());
			modeParts[3] = ";";
			ArrayHelper.concatAll(modeFact, modeParts);
			factsStr = modeFact[0];
		}
		
		// Example: a type-0 entry named "a.txt" of size 10, with only bits 4 and 1 set, gives
		// "type=file;size=10; a.txt\r\n". With no bits set, the line is " a.txt\r\n", so the
		// leading space is always present.
		String[] line = new String[1];
		ArrayHelper.fillEmpty(line, 0);
		line[0] = factsStr;
		String[] lineParts = new String[4];
		ArrayHelper.fillEmpty(lineParts, 0);
		lineParts[0] = factsStr;
		lineParts[1] = " ";
		lineParts[2] = fileInfo.getName();
		lineParts[3] = "\r\n";
		ArrayHelper.concatAll(line, lineParts);
		result = line[0];
		return result;
	}

	public final void open()
	{
		try
		{
			SBUtils.checkLicenseKey();
			if (SBUtils.swSLicenseKeySet() && !SBUtils.swSPackageIncluded(10))
				throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");
			if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "Open", "Opening connection");
			// All six transfer and channel handlers must be assigned before opening. These checks
			// come before the FActive check, so a missing handler is reported even on an already
			// open server.
			if (FOnCmdReceive.method.handler == null || FOnCmdSend.method.handler == null)
				throw new EElFTPSServerError("Receive or send handler not set");
			if (FOnDataReceive.method.handler == null || FOnDataSend.method.handler == null)
				throw new EElFTPSServerError("Receive or send handler not set");
			if (FOnTransferDataNeeded.method.handler == null || FOnTransferDataAvailable.method.handler == null)
				throw new EElFTPSServerError("Receive or send handler not set");
			if (FMessageTable == null)
				throw new EElFTPSServerError("No message table assigned");
			if (FActive)
				throw new EElFTPSServerError("Server is already open");
			// The random generator is seeded before any SSL server is created in this method.
			SBRandom.sbRndSeed(SBUtils.emptyArray());
			// Per-session state is reset here. Transfer counters and flags are reset separately by
			// prepareTransfer.
			FControlChannelEncrypted = false;
			FClearingControlChannel = false;
			FDataChannelEncrypted = false;
			FEncryptDataChannel = false;
			FControlChannelClosed = false;
			FDataChannelStatus = TSBFTPSInternalConnectionStatus.fcisNotConnected;
			FPassiveMode = false;
			FExtPassiveOnly = false;
			FCommandSpool = new byte [0];
			FReplySpool = new byte [0];
			FReplySSLSpool = new byte [0];
			FDataInSpoolLen = 0;
			FDataOutSpoolLen = 0;
			FReplySent = false;
			FWasRNFR = false;
			// From here on the server counts as open, and a second open() is rejected by the check
			// above.
			FActive = true;
			if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
			{
				String[] implicitMsg = new String[1];
				ArrayHelper.fillEmpty(implicitMsg, 0);
				implicitMsg[0] = "";
				ArrayHelper.concat("ImplicitSSL: ", SBUtils.sbBoolToStr(FImplicitSSL), implicitMsg);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "Open", implicitMsg[0]);
				String[] encryptionMsg = new String[1];
				ArrayHelper.fillEmpty(encryptionMsg, 0);
				encryptionMsg[0] = "";
				ArrayHelper.concat("Encryption in SecurityOptions: ", SBUtils.sbBoolToStr((FSecurityOptions & 2) != 0), encryptionMsg);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "Open", encryptionMsg[0]);
			}
			// Implicit SSL takes effect only when bit 2 of FSecurityOptions is also set; otherwise
			// the control channel stays unencrypted even with FImplicitSSL true.
			if (FImplicitSSL)
			{
				if ((FSecurityOptions & 2) != 0)
				{
					{
						FCmdSSLServer = new TElSSLServer();
						FCmdSSLServer.assignFromTemplate(FTplServer);
						FCmdSSLServer.setOnReceive(new TSBReceiveEvent(this, "handleSSLServerReceive", new Class [] { DestructibleObject.class, Class.forName("[B") , Integer.TYPE, TSBInteger.class}));
						FCmdSSLServer.setOnSend(new TSBSendEvent(this, "handleSSLServerSend", new Class [] { DestructibleObject.class, Class.forName("[B") }));
						FCmdSSLServer.setOnData(new TSBDataEvent(this, "handleSSLServerData", new Class [] { DestructibleObject.class, Class.forName("[B") }));
						FCmdSSLServer.setOnOpenConnection(new TSBOpenConnectionEvent(this, "handleSSLServerOpenConnection", new Class [] { DestructibleObject.class }));
						FCmdSSLServer.setOnCloseConnection(new TSBCloseConnectionEvent(this, "handleSSLServerCloseConnection", new Class [] { DestructibleObject.class, TSBCloseReason.class}));
						FCmdSSLServer.setOnCertificateValidate(new TSBCertificateValidateEvent(this, "handleSSLServerCertificateValidate", new Class [] { DestructibleObject.class, TElX509Certificate.class, TElX509CertificateValidateResult.class}));
						// The remote sign and decrypt callbacks are installed together, and only
						// when a certificate index is set and a remote-sign handler exists.
						if (getRemoteSigningParams().getCertificateIndex() >= 0 && FOnRemoteSign.method.handler != null)
						{
							FCmdSSLServer.setOnRemoteSign(new TSBSSLRemoteSignEvent(this, "handleSSLServerRemoteSign", new Class [] { DestructibleObject.class, TElPublicKeyMaterial.class, TElPublicKeyCrypto.class, Class.forName("[B") }));
							FCmdSSLServer.setOnRemoteDecrypt(new TSBSSLRemoteDecryptEvent(this, "handleSSLServerRemoteDecrypt", new Class [] { DestructibleObject.class, TElPublicKeyMaterial.class, TElPublicKeyCrypto.class, Class.forName("[B") }));
						}
						// The handler receives the SSL server before open() is called on it, so
						// any changes it makes apply to this connection.
						if (FOnEstablishSecureConnection.method.handler != null)
							FOnEstablishSecureConnection.invoke(this, FCmdSSLServer);
						FCmdSSLServer.open();
					}
					// This is set only after FCmdSSLServer.open() returns, so an exception during
					// SSL setup leaves it false.
					FControlChannelEncrypted = true;
				}
			}
			// Unless the low 32 bits of getTimeLen() equal 1, the greeting is overwritten in
			// FMessageTable itself. Any greeting assigned before open() is then lost for later
			// sessions too.
			if ((1 - (SBUtils.getTimeLen() & 0xFFFFFFFFL)) != 0)
				FMessageTable.setGreeting(String.format(SB_EVAL_CONTENT_TPL, Integer.valueOf(SBUtils.getRemainingDays())));
			if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "Open", "Calling SendReply");
			// The 220 greeting is the last step, sent after the control channel state has been
			// settled.
			sendReply(220, FMessageTable.getGreeting(), "", false);
		}
		catch (Throwable thrown)
		{
			throw rethrow(thrown);
		}
	}

	public final void performTransfer()
	{
		// Debug strings are built only when a dumper is installed at a nonzero level.
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			String[] statusMsg = new String[1];
			ArrayHelper.fillEmpty(statusMsg, 0);
			statusMsg[0] = "";
			ArrayHelper.concat("DataChannelStatus: ", SBStrUtils.intToStr(FDataChannelStatus.fpcOrdinal()), statusMsg);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "PerformTransfer", statusMsg[0]);
		}
		try 
		{
			// Statuses 0 to 2 mean the data connection is not ready yet. Each call advances it
			// once and returns until status 3 is reached, so the caller must keep calling
			// performTransfer.
			if (FDataChannelStatus.fpcOrdinal() == 0 || FDataChannelStatus.fpcOrdinal() == 1 || FDataChannelStatus.fpcOrdinal() == 2)
			{
				checkDataConnection();
				if (FDataChannelStatus.fpcOrdinal() != 3)
					return;
			}
			if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
			{
				String[] finishedMsg = new String[1];
				ArrayHelper.fillEmpty(finishedMsg, 0);
				finishedMsg[0] = "";
				ArrayHelper.concat("TransferFinished: ", SBUtils.sbBoolToStr(FTransferFinished), finishedMsg);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "PerformTransfer", finishedMsg[0]);
				String[] downloadMsg = new String[1];
				ArrayHelper.fillEmpty(downloadMsg, 0);
				downloadMsg[0] = "";
				ArrayHelper.concat("DownloadInProgress: ", SBUtils.sbBoolToStr(FDownloadInProgress), downloadMsg);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "PerformTransfer", downloadMsg[0]);
				String[] dataFinishedMsg = new String[1];
				ArrayHelper.fillEmpty(dataFinishedMsg, 0);
				dataFinishedMsg[0] = "";
				ArrayHelper.concat("TransferDataFinished: ", SBUtils.sbBoolToStr(FTransferDataFinished), dataFinishedMsg);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "PerformTransfer", dataFinishedMsg[0]);
				String[] uploadMsg = new String[1];
				ArrayHelper.fillEmpty(uploadMsg, 0);
				uploadMsg[0] = "";
				ArrayHelper.concat("UploadInProgress: ", SBUtils.sbBoolToStr(FUploadInProgress), uploadMsg);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "PerformTransfer", uploadMsg[0]);
			}
			if (FTransferFinished)
			{
			}
			else
				if (FDownloadInProgress)
				{
					// Data is requested from the application only until it signals the end with
					// FTransferDataFinished.
					if (!FTransferDataFinished)
						transferDataNeeded();
					if (FDataChannelEncrypted)
					{
						// This loop ends only when dataAvailable consumes FDataInSSLSpoolLen.
						// Incoming SSL bytes are processed before sending, and receiveData
						// afterwards picks up whatever the peer answers.
						while (FDataInSSLSpoolLen > 0)
							FDataSSLServer.dataAvailable();
						sendData();
						receiveData();
					}
					else
						sendData();
					// Completion also requires the outgoing spool to be empty, so buffered bytes
					// are flushed first.
					if (FTransferDataFinished && FDataOutSpoolLen == 0)
					{
						FTransferFinished = true;
						if (!FDataChannelEncrypted)
						{
							FDataChannelStatus = TSBFTPSInternalConnectionStatus.fcisDisconnected;
						}
						else
						{
							// On an encrypted channel, completion goes through an SSL shutdown
							// (status 4), handled further down in this same call.
							FDataSSLServer.close(false);
							FDataChannelStatus = TSBFTPSInternalConnectionStatus.fcisShuttingDownSSL;
						}
					}
				}
				else
					if (FUploadInProgress)
					{
						// For uploads the order is reversed: read first, then process the SSL
						// spool, then send any SSL output it produced.
						if (FDataChannelEncrypted)
						{
							receiveData();
							while (FDataInSSLSpoolLen > 0)
								FDataSSLServer.dataAvailable();
							sendData();
						}
						else
							receiveData();
						if (!FTransferDataFinished)
							transferDataAvailable();
						if (FTransferDataFinished)
							FTransferFinished = true;
					}
			if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
			{
				String[] statusMsg = new String[1];
				ArrayHelper.fillEmpty(statusMsg, 0);
				statusMsg[0] = "";
				ArrayHelper.concat("DataChannelStatus: ", SBStrUtils.intToStr(FDataChannelStatus.fpcOrdinal()), statusMsg);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "PerformTransfer", statusMsg[0]);
				String[] abortedMsg = new String[1];
				ArrayHelper.fillEmpty(abortedMsg, 0);
				abortedMsg[0] = "";
				ArrayHelper.concat("TransferAborted: ", SBUtils.sbBoolToStr(FTransferAborted), abortedMsg);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "PerformTransfer", abortedMsg[0]);
				String[] finishedMsg = new String[1];
				ArrayHelper.fillEmpty(finishedMsg, 0);
				finishedMsg[0] = "";
				ArrayHelper.concat("TransferFinished: ", SBUtils.sbBoolToStr(FTransferFinished), finishedMsg);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "PerformTransfer", finishedMsg[0]);
			}
			// status 4: the data channel's SSL session is shutting down
			if (FDataChannelStatus.fpcOrdinal() == 4)
			{
				receiveData();
				if (FDataSSLServer.getActive())
					FDataSSLServer.dataAvailable();
				sendData();
				// This returns until the SSL session has closed and its output spool is empty, so
				// the close is fully sent before the transfer is reported complete.
				if (FDataSSLServer.getActive() || FDataOutSSLSpoolLen != 0)
					return;
				transferCompleted();
				dataConnectionClosed(true);
			}
			else
				if (FTransferAborted)
				{
					// An abort answers the last command with 426 after the data connection is
					// closed.
					abortTransfer();
					dataConnectionClosed(true);
					sendCommandReply(FLastCommand, "", 426);
				}
				else
					if (FTransferFinished && FDataChannelStatus.fpcOrdinal() == 5)
					{
						transferCompleted();
						dataConnectionClosed(true);
					}
		}
		catch (Exception e)
		{
			// When defaultExceptionHandler returns true the exception propagates. Otherwise the
			// failure is treated like an abort and the client gets a 426 reply.
			if (SBBaseClasses.defaultExceptionHandler(e, this.getInternalObjectID()))
				throw e;
			else
			{
				abortTransfer();
				dataConnectionClosed(true);
				sendCommandReply(FLastCommand, "", 426);
			}
		}
	}

	/**
	 * Called before each transfer. It zeroes every spool length and progress counter and clears
	 * all transfer flags, but leaves FDataChannelStatus as it is.
	 */
	public void prepareTransfer()
	{
		FTransferSpoolLen = 0;
		FDataInSpoolLen = 0;
		FDataInSSLSpoolLen = 0;
		FDataOutSpoolLen = 0;
		FDataOutSSLSpoolLen = 0;
		FDownloadInProgress = false;
		FUploadInProgress = false;
		FListInProgress = false;
		FListCompleted = false;
		FTransferAborted = false;
		FTransferFinished = false;
		FTransferDataFinished = false;
		FTransferSizeKnown = false;
		FTransferSize = 0;
		FTransferProgress = 0;
		// The mode is copied at transfer start, so later changes to FASCIIMode leave this copy
		// unchanged.
		FCurrentASCIIMode = FASCIIMode;
	}


}
