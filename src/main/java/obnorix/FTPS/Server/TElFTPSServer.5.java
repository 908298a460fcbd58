package obnorix.FTPS.Server;

import app.crypto.support.DestructibleObject;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElPublicKeyCrypto;
import obnorix.Base.TElPublicKeyMaterial;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TElX509CertificateValidateResult;
import obnorix.Base.TNotifyEvent;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBBoolean;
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
import obnorix.SSL.Server.TSBAuthenticationLevel;
import obnorix.SSL.TElSSLConnectionInfo;
import obnorix.SSL.TSBSSLPredefinedConfiguration;
import obnorix.SSL.TSBSSLRemoteDecryptEvent;
import obnorix.SSL.TSBSSLRemoteSignEvent;

/**
 * FTPS server logic over caller-supplied transport. A template SSL server holds the TLS settings,
 * and separate sessions are created from it for the command channel and for each encrypted data
 * transfer.
 */
public class TElFTPSServer extends TSBBaseObject
{
	protected boolean FAuthenticated;
	protected boolean FReplySent;
	protected boolean FTransferFinished;
	protected TNotifyEvent FOnAbortTransfer = new TNotifyEvent();
	protected TNotifyEvent FOnClose = new TNotifyEvent();
	protected TSBFTPSServerBeforeSendReplyEvent FOnBeforeSendReply = new TSBFTPSServerBeforeSendReplyEvent();
	protected TSBFTPSServerDirectoryRequestEvent FOnChangeDirectoryRequest = new TSBFTPSServerDirectoryRequestEvent();
	protected TSBFTPSServerDataConnectionNeededEvent FOnDataConnectionNeeded = new TSBFTPSServerDataConnectionNeededEvent();
	protected TSBFTPSServerDataConnectionCloseEvent FOnDataConnectionClose = new TSBFTPSServerDataConnectionCloseEvent();
	protected TSBFTPSServerFileInfoNeededEvent FOnFileInfoNeeded = new TSBFTPSServerFileInfoNeededEvent();
	protected TSBFTPSServerEstablishSecureConnectionEvent FOnEstablishSecureConnection = new TSBFTPSServerEstablishSecureConnectionEvent();
	protected TSBFTPSServerCertificateValidateEvent FOnCertificateValidate = new TSBFTPSServerCertificateValidateEvent();
	protected TSBSSLRemoteSignEvent FOnRemoteSign = new TSBSSLRemoteSignEvent();
	protected boolean FActive = false;
	protected boolean FExtPassiveOnly = false;
	protected int FDataInSSLSpoolLen;
	protected int FDataOutSSLSpoolLen;
	protected String FLastCommand;
	protected String FLastTransferCommand;
	protected boolean FASCIIMode;
	protected boolean FDownloadInProgress;
	protected boolean FUploadInProgress;
	protected boolean FImplicitSSL;
	protected boolean FControlChannelEncrypted;
	protected boolean FClearingControlChannel;
	protected boolean FDataChannelEncrypted;
	protected boolean FEncryptDataChannel;
	protected TSBFTPSInternalConnectionStatus FDataChannelStatus;
	protected TElSSLServer FCmdSSLServer;
	protected TElSSLServer FDataSSLServer;
	protected boolean FUseUTF8;
	protected TElFTPSServerMessageTable FMessageTable;
	protected TElSSLServer FTplServer;

	public final void checkDataConnection()
	{
		TSBBoolean connected = new TSBBoolean();

		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "CheckDataConnection", "DataChannelStatus: " + (SBStrUtils.intToStr(FDataChannelStatus.fpcOrdinal())));
		}
			
		TSBBoolean.assign(false).fpcDeepCopy(connected);
		// Ordinal 1 asks the handler for a data connection first; the connected flag it sets is
		// not read here.
		if (FDataChannelStatus.fpcOrdinal() == 1)
			doDataConnectionNeeded(connected);

		// the status is read again: the handler above may have connected the channel
		if (FDataChannelStatus.fpcOrdinal() == 2)
		{
			receiveData();
			// Each dataAvailable call must consume spooled input, or this loop never ends.
			while (FDataInSSLSpoolLen > 0)
				FDataSSLServer.dataAvailable();
			sendData();
		}
	}


	public final void clearCommandSSLSession()
	{
		// The flag is set before closing, so it is already true while the command session shuts
		// down.
		FClearingControlChannel = true;
		FCmdSSLServer.close(false);
	}

	public final void close()
	{
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "Close", "Closing connection");
		if (!FActive)
			throw new EElFTPSServerError("Server is not opened");
		// The transfer is aborted before the SSL sessions are freed, because dataConnectionClosed
		// still uses FDataSSLServer when the channel is encrypted.
		if (getTransferInProgress())
		{
			abortTransfer();
			dataConnectionClosed(true);
		}
		
		FActive = false;
		FAuthenticated = false;
		if (FCmdSSLServer != null)
		{
			// freeAndNil works on an array slot so it can replace the reference. The field is read
			// back from the slot afterwards.
			Object[] cmdServerHolder = new Object[1];
			cmdServerHolder[0] = FCmdSSLServer;
			SBUtils.freeAndNil(cmdServerHolder);
			FCmdSSLServer = (TElSSLServer)(cmdServerHolder[0]);
		}
		if (FDataSSLServer != null)
		{
			Object[] dataServerHolder = new Object[1];
			dataServerHolder[0] = FDataSSLServer;
			SBUtils.freeAndNil(dataServerHolder);
			FDataSSLServer = (TElSSLServer)(dataServerHolder[0]);
		}
		// OnClose runs last, so the handler sees an inactive, unauthenticated server with both
		// sessions gone.
		if (FOnClose.method.code != null)
			FOnClose.invoke(this);
	}


	public final void closeDataConnection()
	{
		// A channel at ordinal 0 stays as it is. Any other state is marked disconnected. No SSL
		// session is released here.
		if (FDataChannelStatus.fpcOrdinal() != 0)
			FDataChannelStatus = TSBFTPSInternalConnectionStatus.fcisDisconnected;
		FTransferFinished = true;
	}


	public final void configureTLS(TSBSSLPredefinedConfiguration configuration)
	{
		// Settings go to the template, and each later session copies it through
		// assignFromTemplate.
		FTplServer.configure(configuration);
	}

	public final byte[] convertStringFromLocal(String str)
	{
		// Both directions use the same FUseUTF8 switch, so bytes written with
		// convertStringFromLocal read back unchanged through convertStringToLocal.
		if (!FUseUTF8)
			return SBStrUtils.strToDefEncoding(str);
		else
			return SBStrUtils.strToUTF8(str);
	}

	public final String convertStringToLocal(byte[] str)
	{
		if (!FUseUTF8)
			return SBStrUtils.defEncodingToStr(str);
		else
			return SBStrUtils.utf8ToStr(str);
	}

	public final void dataAvailable()
	{
		// Calls before the server is opened, or after close, are rejected.
		if (!FActive)
			throw new EElFTPSServerError("Server is not opened");
		// Order matters: the command is read and processed, and its reply is sent, before any
		// pending transfer moves data.
		readCommandData();
		processCommandData();
		sendReplyData();
		if (FUploadInProgress || FDownloadInProgress)
			performTransfer();
	}


	public final void dataConnectionClosed(boolean immediate)
	{
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "DataConnectionClosed", "encrypted = " + (SBStrUtils.intToStr(FDataChannelEncrypted ? 1 : 0)));
		// A plain channel only needs its status reset. An encrypted one must also shut down and
		// free its SSL session.
		if (!FDataChannelEncrypted)
		{
			FDataChannelStatus = TSBFTPSInternalConnectionStatus.fcisNotConnected;
			if (FOnDataConnectionClose.method.code != null)
				FOnDataConnectionClose.invoke(this);
		}				
		else
		{
			// An immediate close passes false, so no graceful shutdown is attempted. The session
			// is then freed, and the close handler runs only after the status has been reset.
			FDataSSLServer.close(!immediate);
			FDataChannelEncrypted = false;
			FDataChannelStatus = TSBFTPSInternalConnectionStatus.fcisNotConnected;
			Object[] dataServerHolder = new Object[1];
			dataServerHolder[0] = FDataSSLServer;
			SBUtils.freeAndNil(dataServerHolder);
			FDataSSLServer = (TElSSLServer)(dataServerHolder[0]);
			if (FOnDataConnectionClose.method.code != null)
				FOnDataConnectionClose.invoke(this);
		}
	}


	public final void doDataConnectionNeeded(TSBBoolean should_wait_connect)
	{
		TSBFTPSInternalConnectionStatus old_status;
		TSBFTPSConnectionStatus new_status;

		old_status = FDataChannelStatus;
		TSBBoolean.assign(false).fpcDeepCopy(should_wait_connect);
		new_status = TSBFTPSConnectionStatus.fcsDisconnected;
		if (FOnDataConnectionNeeded.method.code != null)
			new_status = FOnDataConnectionNeeded.invoke(this);
		else
		{
			// With no handler there is no way to get a data connection, so 451 is sent and the
			// status and should_wait_connect stay unchanged.
			sendCommandReply(FLastCommand, "", 451);
			return;
		}
		
		// Handler result mapping: 0 becomes not connected, 1 becomes pending, and anything else
		// becomes connected.
		switch (new_status.fpcOrdinal())
		{
			case 0 : 
				FDataChannelStatus = TSBFTPSInternalConnectionStatus.fcisNotConnected;
				break;

			case 1 : 
				FDataChannelStatus = TSBFTPSInternalConnectionStatus.fcisPending;
				break;

			default: 
				FDataChannelStatus = TSBFTPSInternalConnectionStatus.fcisConnected;
		}

		if (FDataChannelStatus.fpcOrdinal() != 0)
		{
			TSBBoolean.assign(true).fpcDeepCopy(should_wait_connect);
			if (FDataChannelStatus.fpcOrdinal() != 3)
			{
				// The preliminary reply (150 or 125) is sent only when the call starts from
				// ordinal 0. FReplySent is then cleared so the final reply for the command still
				// goes out.
				if (old_status.fpcOrdinal() == 0)
				{
					sendCommandReply(FLastCommand, "", 150);
					FReplySent = false;
				}
				
			}
			else
			{
				if (old_status.fpcOrdinal() == 0)
				{
					sendCommandReply(FLastCommand, "", 125);
					FReplySent = false;
				}
				
				// The command that started this transfer is remembered. Later replies and
				// getLastTransferCommand refer to it even after other commands arrive.
				FLastTransferCommand = FLastCommand;
				if (FEncryptDataChannel)
				{
					// A fresh data session is built from the template on each transfer. It uses
					// the same callbacks as the command session, except for certificate
					// validation, which goes to the data-channel handler.
					FDataSSLServer = new TElSSLServer();
					FDataSSLServer.assignFromTemplate(FTplServer);
					FDataSSLServer.setOnReceive(new TSBReceiveEvent(this,  "handleSSLServerReceive", new Class[] {DestructibleObject.class, byte[].class, int.class, TSBInteger.class}));
					FDataSSLServer.setOnSend(new TSBSendEvent(this,  "handleSSLServerSend", new Class[] {DestructibleObject.class, byte[].class}));
					FDataSSLServer.setOnData(new TSBDataEvent(this,  "handleSSLServerData", new Class[] {DestructibleObject.class, byte[].class}));
					FDataSSLServer.setOnOpenConnection(new TSBOpenConnectionEvent(this,  "handleSSLServerOpenConnection", new Class[] {DestructibleObject.class}));
					FDataSSLServer.setOnCloseConnection(new TSBCloseConnectionEvent(this,  "handleSSLServerCloseConnection", new Class[] {DestructibleObject.class, TSBCloseReason.class}));
					FDataSSLServer.setOnCertificateValidate(new TSBCertificateValidateEvent(this,  "handleDataSSLServerCertificateValidate", new Class[] {DestructibleObject.class, TElX509Certificate.class, TElX509CertificateValidateResult.class}));
					// Remote signing is wired only when both a certificate index (0 or more) and
					// an OnRemoteSign handler are present. Otherwise the session keeps its own key
					// handling.
					if ((getRemoteSigningParams().getCertificateIndex() >= 0) && (FOnRemoteSign.method.code != null))
					{
						FDataSSLServer.setOnRemoteSign(new TSBSSLRemoteSignEvent(this,  "handleSSLServerRemoteSign", new Class[] {DestructibleObject.class, TElPublicKeyMaterial.class, TElPublicKeyCrypto.class, byte[].class}));
						FDataSSLServer.setOnRemoteDecrypt(new TSBSSLRemoteDecryptEvent(this,  "handleSSLServerRemoteDecrypt", new Class[] {DestructibleObject.class, TElPublicKeyMaterial.class, TElPublicKeyCrypto.class, byte[].class}));
					}
						
					// The handler runs before open(), so it can still adjust this session.
					if (FOnEstablishSecureConnection.method.code != null)
						FOnEstablishSecureConnection.invoke(this, FDataSSLServer);
					FDataSSLServer.open();
					// The spool counters are reset after open() so the new session starts with
					// empty buffers. checkDataConnection's loop relies on them.
					FDataInSSLSpoolLen = 0;
					FDataOutSSLSpoolLen = 0;
					FDataChannelStatus = TSBFTPSInternalConnectionStatus.fcisEstablishingSSL;
					FDataChannelEncrypted = true;
				}
				
			}
			
		}
		else if (old_status.fpcOrdinal() != 3)
		{
			sendCommandReply(FLastCommand, "", 425);
		}
		else
		{
			sendCommandReply(FLastCommand, "", 226);
		}
		
	}


	public final void doFileInfoNeeded(String name, TElFTPSServerFileInfo fileInfo, TSBInteger allow_mask)
	{
		// default set of allowed operations, the handler may narrow it
		TSBInteger.assign(104448).fpcDeepCopy(allow_mask);
		if (FOnFileInfoNeeded.method.code != null)
			FOnFileInfoNeeded.invoke(this, name, fileInfo, allow_mask);
	}


	public final void establishCommandSSLSession()
	{
		FCmdSSLServer = new TElSSLServer();
		FCmdSSLServer.assignFromTemplate(FTplServer);
		FCmdSSLServer.setOnReceive(new TSBReceiveEvent(this,  "handleSSLServerReceive", new Class[] {DestructibleObject.class, byte[].class, int.class, TSBInteger.class}));
		FCmdSSLServer.setOnSend(new TSBSendEvent(this,  "handleSSLServerSend", new Class[] {DestructibleObject.class, byte[].class}));
		FCmdSSLServer.setOnData(new TSBDataEvent(this,  "handleSSLServerData", new Class[] {DestructibleObject.class, byte[].class}));
		FCmdSSLServer.setOnOpenConnection(new TSBOpenConnectionEvent(this,  "handleSSLServerOpenConnection", new Class[] {DestructibleObject.class}));
		FCmdSSLServer.setOnCloseConnection(new TSBCloseConnectionEvent(this,  "handleSSLServerCloseConnection", new Class[] {DestructibleObject.class, TSBCloseReason.class}));
		FCmdSSLServer.setOnCertificateValidate(new TSBCertificateValidateEvent(this,  "handleSSLServerCertificateValidate", new Class[] {DestructibleObject.class, TElX509Certificate.class, TElX509CertificateValidateResult.class}));
		if ((getRemoteSigningParams().getCertificateIndex() >= 0) && (FOnRemoteSign.method.code != null))
		{
			FCmdSSLServer.setOnRemoteSign(new TSBSSLRemoteSignEvent(this,  "handleSSLServerRemoteSign", new Class[] {DestructibleObject.class, TElPublicKeyMaterial.class, TElPublicKeyCrypto.class, byte[].class}));
			FCmdSSLServer.setOnRemoteDecrypt(new TSBSSLRemoteDecryptEvent(this,  "handleSSLServerRemoteDecrypt", new Class[] {DestructibleObject.class, TElPublicKeyMaterial.class, TElPublicKeyCrypto.class, byte[].class}));
		}
			
		if (FOnEstablishSecureConnection.method.code != null)
			FOnEstablishSecureConnection.invoke(this, FCmdSSLServer);
		// The control channel counts as encrypted once open() returns, even before the handshake
		// completes.
		FCmdSSLServer.open();
		FControlChannelEncrypted = true;
	}


	public boolean getActive()
	{
		return  FActive;
	}

	public boolean getControlChannelEncrypted()
	{
		return  FControlChannelEncrypted;
	}

	public final short getControlChannelSSLCipherSuite()
	{
		// Without a command session, fixed defaults are returned instead of touching a null
		// server.
		if (FCmdSSLServer == null)
			return (short)0;
		else
			return  FCmdSSLServer.getCipherSuite();
	}

	public final short getControlChannelSSLCompressionAlgorithm()
	{
		if (FCmdSSLServer == null)
			return (short)0;
		else
			return  FCmdSSLServer.getCompressionAlgorithm();
	}

	public final TElSSLConnectionInfo getControlChannelSSLConnectionInfo()
	{
		if (FCmdSSLServer == null)
			return null;
		else
			return  FCmdSSLServer.getConnectionInfo();
	}

	public final short getControlChannelSSLVersion()
	{
		// The value returned without a session differs from the 0 used by the other getters.
		if (FCmdSSLServer == null)
			return (short)1;
		else
			return  FCmdSSLServer.getCurrentVersion();
	}

	public boolean getDataChannelEncrypted()
	{
		return  FDataChannelEncrypted;
	}

	public final short getDataChannelSSLCipherSuite()
	{
		if (FDataSSLServer == null)
			return (short)0;
		else
			return  FDataSSLServer.getCipherSuite();
	}

	public final short getDataChannelSSLCompressionAlgorithm()
	{
		if (FDataSSLServer == null)
			return (short)0;
		else
			return  FDataSSLServer.getCompressionAlgorithm();
	}

	public final TElSSLConnectionInfo getDataChannelSSLConnectionInfo()
	{
		if (FDataSSLServer == null)
			return null;
		else
			return  FDataSSLServer.getConnectionInfo();
	}

	public final short getDataChannelSSLVersion()
	{
		if (FDataSSLServer == null)
			return (short)1;
		else
			return  FDataSSLServer.getCurrentVersion();
	}

	public String getLastCommand()
	{
		return  FLastCommand;
	}

	public String getLastTransferCommand()
	{
		return  FLastTransferCommand;
	}

	public TElFTPSServerMessageTable getMessageTable()
	{
		return  FMessageTable;
	}

	public final TSBAuthenticationLevel getAuthenticationLevel()
	{
		return  FTplServer.getAuthenticationLevel();
	}

	public final boolean getClientAuthentication()
	{
		return  FTplServer.getClientAuthentication();
	}

	public final TElCustomCertStorage getClientCertStorage()
	{
		return  FTplServer.getClientCertStorage();
	}

	public final boolean getForceCertificateChain()
	{
		return  FTplServer.getForceCertificateChain();
	}

	public final TElCustomCertStorage getCertStorage()
	{
		return  FTplServer.getCertStorage();
	}

	public final boolean getCipherSuite(short index)
	{
		return  FTplServer.getCipherSuite(index);
	}

	public final int getCipherSuitePriority(short index)
	{
		return  FTplServer.getCipherSuitePriority(index);
	}

	public final boolean getCompressionAlgorithm(short index)
	{
		return  FTplServer.getCompressionAlgorithm(index);
	}

	public boolean getExtPassiveOnly()
	{
		return  FExtPassiveOnly;
	}

	public boolean getImplicitSSL()
	{
		return  FImplicitSSL;
	}

	public boolean getASCIIMode()
	{
		return  FASCIIMode;
	}

	public boolean getAuthenticated()
	{
		return  FAuthenticated;
	}

	public TNotifyEvent getOnAbortTransfer()
	{
		// A copy of the handler is returned, so changing it does not alter the stored event.
		TNotifyEvent r = new TNotifyEvent();
		FOnAbortTransfer.fpcDeepCopy(r);
		return r;
	}

	public TNotifyEvent getOnClose()
	{
		TNotifyEvent r = new TNotifyEvent();
		FOnClose.fpcDeepCopy(r);
		return r;
	}

	public TSBFTPSServerCertificateValidateEvent getOnCertificateValidate()
	{
		TSBFTPSServerCertificateValidateEvent r = new TSBFTPSServerCertificateValidateEvent();
		FOnCertificateValidate.fpcDeepCopy(r);
		return r;
	}

	public TSBFTPSServerBeforeSendReplyEvent getOnBeforeSendReply()
	{
		TSBFTPSServerBeforeSendReplyEvent r = new TSBFTPSServerBeforeSendReplyEvent();
		FOnBeforeSendReply.fpcDeepCopy(r);
		return r;
	}

	public TSBFTPSServerDirectoryRequestEvent getOnChangeDirectoryRequest()
	{
		TSBFTPSServerDirectoryRequestEvent r = new TSBFTPSServerDirectoryRequestEvent();
		FOnChangeDirectoryRequest.fpcDeepCopy(r);
		return r;
	}

}
