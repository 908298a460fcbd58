package obnorix.FTPSServer;

import runtime.ArrayHelper;
import runtime.EventSender;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElDumper;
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
import obnorix.SSLCommon.TElSSLConnectionInfo;
import obnorix.SSLCommon.TSBSSLPredefinedConfiguration;
import obnorix.SSLCommon.TSBSSLRemoteDecryptEvent;
import obnorix.SSLCommon.TSBSSLRemoteSignEvent;
import obnorix.SSLServer.TElSSLServer;
import obnorix.SSLServer.TSBAuthenticationLevel;

/**
 <summary>
   The TElFTPSServer class implements a secure FTP server.
 </summary>
*/
public class TElFTPSServer extends TSBBaseObject
{
    protected boolean FAuthenticated;

    /**
     * Cleared after the 150 and 125 preliminary replies so the final reply for the same command is
     * still sent.
     */
    protected boolean FReplySent;

    protected boolean FTransferFinished;

    protected TSBReceiveEvent FOnCmdReceive = new TSBReceiveEvent();

    protected TSBSendEvent FOnCmdSend = new TSBSendEvent();

    protected TSBReceiveEvent FOnDataReceive = new TSBReceiveEvent();

    protected TSBSendEvent FOnDataSend = new TSBSendEvent();

    protected TNotifyEvent FOnAbortTransfer = new TNotifyEvent();

    protected TNotifyEvent FOnClose = new TNotifyEvent();

    protected TSBFTPSServerCommandReceivedEvent FOnCommandReceived = new TSBFTPSServerCommandReceivedEvent();

    protected TSBFTPSServerCommandUnhandledEvent FOnCommandUnhandled = new TSBFTPSServerCommandUnhandledEvent();

    protected TSBFTPSServerCommandProcessedEvent FOnCommandProcessed = new TSBFTPSServerCommandProcessedEvent();

    protected TSBFTPSServerBeforeSendReplyEvent FOnBeforeSendReply = new TSBFTPSServerBeforeSendReplyEvent();

    protected TSBFTPSServerDirectoryRequestEvent FOnChangeDirectoryRequest = new TSBFTPSServerDirectoryRequestEvent();

    protected TSBFTPSServerDataPortChangeEvent FOnDataPortChange = new TSBFTPSServerDataPortChangeEvent();

    protected TSBFTPSServerDataConnectionNeededEvent FOnDataConnectionNeeded = new TSBFTPSServerDataConnectionNeededEvent();

    protected TSBFTPSServerDataConnectionCloseEvent FOnDataConnectionClose = new TSBFTPSServerDataConnectionCloseEvent();

    protected TSBFTPSServerFileInfoNeededEvent FOnFileInfoNeeded = new TSBFTPSServerFileInfoNeededEvent();

    protected TSBFTPSServerEstablishSecureConnectionEvent FOnEstablishSecureConnection = new TSBFTPSServerEstablishSecureConnectionEvent();

    protected TSBFTPSServerCertificateValidateEvent FOnCertificateValidate = new TSBFTPSServerCertificateValidateEvent();

    protected TSBSSLRemoteSignEvent FOnRemoteSign = new TSBSSLRemoteSignEvent();

    protected boolean FActive = false;

    protected boolean FExtPassiveOnly = false;

    /**
     * Buffered data lengths for the data channel TLS session. Both are reset to 0 whenever that
     * session opens.
     */
    protected int FDataInSSLSpoolLen;

    protected int FDataOutSSLSpoolLen;

    protected String FLastCommand;

    protected String FLastTransferCommand;

    protected boolean FASCIIMode;

    protected boolean FDownloadInProgress;

    protected boolean FUploadInProgress;

    protected boolean FImplicitSSL;

    protected boolean FControlChannelEncrypted;

    protected boolean FDataChannelEncrypted;

    protected boolean FEncryptDataChannel;

    /**
     * Moves through fcisNotConnected, fcisPending, fcisConnected, fcisEstablishingSSL and
     * fcisDisconnected.
     */
    protected TSBFTPSInternalConnectionStatus FDataChannelStatus;

    protected TElSSLServer FCmdSSLServer;

    protected TElSSLServer FDataSSLServer;

    protected boolean FUseUTF8;

    protected TElFTPSServerMessageTable FMessageTable;

    /**
     * Template session. Its settings are applied to each new control and data session through
     * assignFromTemplate.
     */
    protected TElSSLServer FTplServer;

    /**
     <summary>
       Closes the connection.
     </summary>
    */
    public final void close()
    {
        TElDumper dumper = SBDumper.Dumper;
        if (dumper != null && dumper.getLevel().fpcOrdinal() != 0)
        {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "Close", "Closing connection");
        }

        // close() is valid only while active. A second call throws instead of doing nothing.
        if (FActive)
        {
            // Any running transfer is aborted, and its data connection closed, before the TLS
            // sessions are freed. dataConnectionClosed still uses FDataSSLServer on its encrypted
            // path.
            if (getTransferInProgress())
            {
                abortTransfer();
                dataConnectionClosed(true);
            }

            FActive = false;
            FAuthenticated = false;
            if (FCmdSSLServer != null)
            {
                // freeAndNil takes a one-element array so it can replace the reference. The field
                // is then re-read from the array.
                Object[] holder = {FCmdSSLServer};
                SBUtils.freeAndNil(holder);
                FCmdSSLServer = (TElSSLServer) holder[0];
            }
            if (FDataSSLServer != null)
            {
                Object[] holder = {FDataSSLServer};
                SBUtils.freeAndNil(holder);
                FDataSSLServer = (TElSSLServer) holder[0];
            }
            // a non-null target means a handler is assigned
            if (FOnClose.method.target != null) {
                // OnClose fires only after the active and authenticated flags are cleared and both
                // sessions are released.
                FOnClose.invoke(this);
            }
        }
        else
        {
            throw new EElFTPSServerError("Server is not opened");
        }
    }

    /**
     <summary>
       Closes the data connection.
     </summary>
    */
    public final void closeDataConnection()
    {
        // A channel that was never connected stays fcisNotConnected. Only an opened or pending one
        // moves to fcisDisconnected.
        if (FDataChannelStatus != TSBFTPSInternalConnectionStatus.fcisNotConnected)
            FDataChannelStatus = TSBFTPSInternalConnectionStatus.fcisDisconnected;

        // Marks the transfer finished even when no data channel existed.
        FTransferFinished = true;
    }

    public final void configureTLS(TSBSSLPredefinedConfiguration configuration)
    {
        FTplServer.configure(configuration);
    }

    /**
     * FUseUTF8 chooses between UTF-8 and the default encoding. convertStringToLocal must use the
     * same setting, or text will not round-trip.
     */
    public final byte[] convertStringFromLocal(String s)
    {
        if (!FUseUTF8)
            return SBStrUtils.strToDefEncoding(s);
        else
            return SBStrUtils.strToUTF8(s);
    }

    public final String convertStringToLocal(byte[] b)
    {
        if (!FUseUTF8)
            return SBStrUtils.defEncodingToStr(b);
        else
            return SBStrUtils.utf8ToStr(b);
    }

    /**
     * One step of the control connection: read incoming data, parse commands, send queued replies,
     * then move transfer data. Replies go out before transfer data in each step.
     */
    public final void dataAvailable()
    {
        if (!FActive)
        {
            throw new EElFTPSServerError("Server is not opened");
        }

        readCommandData();
        processCommandData();
        sendReplyData();

        if (FUploadInProgress || FDownloadInProgress)
            performTransfer();
    }

    public final void dataConnectionClosed(boolean encrypted)
    {
        TElDumper dumper = SBDumper.Dumper;
        if (dumper != null && dumper.getLevel().fpcOrdinal() != 0)
        {
            String[] message = new String[1];
            ArrayHelper.clearElement(message, 0);
            message[0] = "";
            ArrayHelper.concatTo(message, "encrypted = ", SBStrUtils.intToStr(FDataChannelEncrypted ? 1 : 0));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "DataConnectionClosed", message[0]);
        }

        // Plain channel: only the state is reset. The encrypted branch requires FDataSSLServer to
        // be non-null while FDataChannelEncrypted is true.
        if (!FDataChannelEncrypted)
        {
            FDataChannelStatus = TSBFTPSInternalConnectionStatus.fcisNotConnected;
            if (FOnDataConnectionClose.method.target != null) {
                FOnDataConnectionClose.invoke(this);
            }
        }
        else
        {
            // The session is closed before the flags are reset and before it is freed.
            FDataSSLServer.close(!encrypted);
            FDataChannelEncrypted = false;
            FDataChannelStatus = TSBFTPSInternalConnectionStatus.fcisNotConnected;

            Object[] holder = {FDataSSLServer};
            SBUtils.freeAndNil(holder);
            FDataSSLServer = (TElSSLServer) holder[0];
            // OnDataConnectionClose fires on both branches, after the status has returned to
            // fcisNotConnected.
            if (FOnDataConnectionClose.method.target != null) {
                FOnDataConnectionClose.invoke(this);
            }
        }
    }

    /**
     * Asks the OnDataConnectionNeeded handler for the data channel state and sends the matching
     * FTP reply. useExisting ends true only when the handler reports a pending or connected
     * channel. A connected channel with FEncryptDataChannel set gets a new TLS session built from
     * FTplServer.
     */
    public final void doDataConnectionNeeded(TSBBoolean useExisting)
    {
        try
        {
            TSBFTPSInternalConnectionStatus oldStatus = TSBFTPSInternalConnectionStatus.fcisNotConnected;
            TSBFTPSConnectionStatus status = TSBFTPSConnectionStatus.fcsDisconnected;

            int reply = 0;
            String replyText = "";

            // Cleared first so that the no-handler path and the not-connected path both report
            // false.
            TSBBoolean.assign(false).fpcDeepCopy(useExisting);
            if (FOnDataConnectionNeeded.method.target == null)
            {
                replyText = "";
                // With no handler, no data connection can be obtained, so the command fails with
                // 451, the FTP local-error reply.
                reply = 451;
                sendCommandReply(FLastCommand, replyText, reply);
            }
            else
            {
                oldStatus = FDataChannelStatus;
                status = FOnDataConnectionNeeded.invoke(this);
                // The handler's status is mapped by ordinal: 0 becomes fcisNotConnected, 1 becomes
                // fcisPending, and any other value becomes fcisConnected.
                if (status.fpcOrdinal() == 0)
                    FDataChannelStatus = TSBFTPSInternalConnectionStatus.fcisNotConnected;
                else if (status.fpcOrdinal() == 1)
                    FDataChannelStatus = TSBFTPSInternalConnectionStatus.fcisPending;
                else
                    FDataChannelStatus = TSBFTPSInternalConnectionStatus.fcisConnected;

                if (FDataChannelStatus != TSBFTPSInternalConnectionStatus.fcisNotConnected)
                {
                    TSBBoolean.assign(true).fpcDeepCopy(useExisting);

                    if (FDataChannelStatus != TSBFTPSInternalConnectionStatus.fcisConnected)
                    {
                        // 150 is the preliminary reply saying a data connection is about to be
                        // opened. It is sent only on the first call, while the channel was still
                        // unconnected, so repeated calls for a pending channel do not repeat it.
                        if (oldStatus == TSBFTPSInternalConnectionStatus.fcisNotConnected)
                        {
                            reply = 150;
                            replyText = "";
                            sendCommandReply(FLastCommand, replyText, reply);
                            // Cleared after the preliminary reply so the command's final reply is
                            // still sent later.
                            FReplySent = false;
                        }
                    }
                    else
                    {
                        // 125 means the data connection is already open and the transfer is
                        // starting. It is sent only when the channel moves straight from
                        // unconnected to connected.
                        if (oldStatus == TSBFTPSInternalConnectionStatus.fcisNotConnected)
                        {
                            reply = 125;
                            replyText = "";
                            sendCommandReply(FLastCommand, replyText, reply);
                            // Cleared for the same reason as after 150: the final reply is still
                            // owed.
                            FReplySent = false;
                        }

                        // Recorded before the unencrypted early return, so both plain and
                        // encrypted transfers set it.
                        FLastTransferCommand = FLastCommand;

                        if (!FEncryptDataChannel)
                            return;

                        // The data session takes its settings from FTplServer. The control session
                        // does the same, so both channels share one configuration.
                        FDataSSLServer = new TElSSLServer();
                        FDataSSLServer.assignFromTemplate(FTplServer);
                        FDataSSLServer.setOnReceive(new TSBReceiveEvent(this, "handleSSLServerReceive", new Class[]{EventSender.class, byte[].class, int.class, TSBInteger.class}));
                        FDataSSLServer.setOnSend(new TSBSendEvent(this, "handleSSLServerSend", new Class[]{EventSender.class, byte[].class}));
                        FDataSSLServer.setOnData(new TSBDataEvent(this, "handleSSLServerData", new Class[]{EventSender.class, byte[].class}));
                        FDataSSLServer.setOnOpenConnection(new TSBOpenConnectionEvent(this, "handleSSLServerOpenConnection", new Class[]{EventSender.class}));
                        FDataSSLServer.setOnCloseConnection(new TSBCloseConnectionEvent(this, "handleSSLServerCloseConnection", new Class[]{EventSender.class, TSBCloseReason.class}));
                        // This validator name differs from the control channel's, while the other
                        // handlers are shared by both sessions and must tell them apart by sender.
                        FDataSSLServer.setOnCertificateValidate(new TSBCertificateValidateEvent(this, "handleDataSSLServerCertificateValidate", new Class[]{EventSender.class, TElX509Certificate.class, TElX509CertificateValidateResult.class}));

                        // Remote signing and decryption are wired only when a certificate index is
                        // set (>= 0) and an OnRemoteSign handler is assigned.
                        if ((getRemoteSigningParams().getCertificateIndex() >= 0) && (FOnRemoteSign.method.target != null))
                        {
                            FDataSSLServer.setOnRemoteSign(new TSBSSLRemoteSignEvent(this, "handleSSLServerRemoteSign", new Class[]{EventSender.class, TElPublicKeyMaterial.class, TElPublicKeyCrypto.class, byte[].class}));
                            FDataSSLServer.setOnRemoteDecrypt(new TSBSSLRemoteDecryptEvent(this, "handleSSLServerRemoteDecrypt", new Class[]{EventSender.class, TElPublicKeyMaterial.class, TElPublicKeyCrypto.class, byte[].class}));
                        }

                        // Runs before open() so the handler can still adjust the session.
                        if (FOnEstablishSecureConnection.method.target != null) {
                            FOnEstablishSecureConnection.invoke(this, FDataSSLServer);
                        }

                        FDataSSLServer.open();
                        // Spool lengths are reset so that counts left over from an earlier data
                        // session do not carry into this one.
                        FDataInSSLSpoolLen = 0;
                        FDataOutSSLSpoolLen = 0;
                        // The channel counts as connected only after the TLS handshake, so it is
                        // marked as establishing here.
                        FDataChannelStatus = TSBFTPSInternalConnectionStatus.fcisEstablishingSSL;
                        FDataChannelEncrypted = true;
                    }
                }
                else
                {
                    // The handler reported no connection. If a channel had been connected, the
                    // transfer is closed with 226; otherwise opening failed with 425.
                    if (oldStatus == TSBFTPSInternalConnectionStatus.fcisConnected)
                    {
                        reply = 226;
                        replyText = "";
                    }
                    else
                    {
                        reply = 425;
                        replyText = "";
                    }

                    sendCommandReply(FLastCommand, replyText, reply);
                }
            }
        }
        catch (Throwable thrown)
        {
            throw rethrow(thrown);
        }
    }

    /**
     * error is preset to 0x19800 before the handler runs. Without an OnFileInfoNeeded handler, the
     * caller receives that value unchanged.
     */
    public final void doFileInfoNeeded(String fileName, TElFTPSServerFileInfo info, TSBInteger error)
    {
        TSBInteger.assign(0x19800).fpcDeepCopy(error);
        if (FOnFileInfoNeeded.method.target != null) {
            FOnFileInfoNeeded.invoke(this, fileName, info, error);
        }
    }

    /**
     * Builds the control channel TLS session from FTplServer and opens it.
     * OnEstablishSecureConnection runs before open() so it can adjust the session.
     */
    public final void establishCommandSSLSession()
    {
        try
        {
            FCmdSSLServer = new TElSSLServer();
            FCmdSSLServer.assignFromTemplate(FTplServer);
            FCmdSSLServer.setOnReceive(new TSBReceiveEvent(this, "handleSSLServerReceive", new Class[]{EventSender.class, byte[].class, int.class, TSBInteger.class}));
            FCmdSSLServer.setOnSend(new TSBSendEvent(this, "handleSSLServerSend", new Class[]{EventSender.class, byte[].class}));
            FCmdSSLServer.setOnData(new TSBDataEvent(this, "handleSSLServerData", new Class[]{EventSender.class, byte[].class}));
            FCmdSSLServer.setOnOpenConnection(new TSBOpenConnectionEvent(this, "handleSSLServerOpenConnection", new Class[]{EventSender.class}));
            FCmdSSLServer.setOnCloseConnection(new TSBCloseConnectionEvent(this, "handleSSLServerCloseConnection", new Class[]{EventSender.class, TSBCloseReason.class}));
            FCmdSSLServer.setOnCertificateValidate(new TSBCertificateValidateEvent(this, "handleSSLServerCertificateValidate", new Class[]{EventSender.class, TElX509Certificate.class, TElX509CertificateValidateResult.class}));

            if ((getRemoteSigningParams().getCertificateIndex() >= 0) && (FOnRemoteSign.method.target != null))
            {
                FCmdSSLServer.setOnRemoteSign(new TSBSSLRemoteSignEvent(this, "handleSSLServerRemoteSign", new Class[]{EventSender.class, TElPublicKeyMaterial.class, TElPublicKeyCrypto.class, byte[].class}));
                FCmdSSLServer.setOnRemoteDecrypt(new TSBSSLRemoteDecryptEvent(this, "handleSSLServerRemoteDecrypt", new Class[]{EventSender.class, TElPublicKeyMaterial.class, TElPublicKeyCrypto.class, byte[].class}));
            }

            if (FOnEstablishSecureConnection.method.target != null) {
                FOnEstablishSecureConnection.invoke(this, FCmdSSLServer);
            }
            FCmdSSLServer.open();
            // Set only after open() returns. If open() throws, the flag stays false.
            FControlChannelEncrypted = true;
        }
        catch (Throwable thrown)
        {
            throw rethrow(thrown);
        }
    }

    public boolean getASCIIMode()
    {
        return FASCIIMode;
    }

    public boolean getActive()
    {
        return FActive;
    }

    public boolean getAuthenticated()
    {
        return FAuthenticated;
    }

    /**
     * This and the other template getters read FTplServer, from which every new control and data
     * session is built.
     */
    public final TSBAuthenticationLevel getAuthenticationLevel()
    {
        TSBAuthenticationLevel localVar = TSBAuthenticationLevel.alRequestCert;

        localVar = FTplServer.getAuthenticationLevel();
        return localVar;
    }

    public final TElCustomCertStorage getCertStorage()
    {
        TElCustomCertStorage localVar = null;

        localVar = FTplServer.getCertStorage();
        return localVar;
    }

    public final boolean getCipherSuite(short index)
    {
        boolean localVar = false;

        localVar = FTplServer.getCipherSuite(index);
        return localVar;
    }

    public final int getCipherSuitePriority(short index)
    {
        int localVar = 0;

        localVar = FTplServer.getCipherSuitePriority(index);
        return localVar;
    }

    public final boolean getClientAuthentication()
    {
        boolean localVar = false;

        localVar = FTplServer.getClientAuthentication();
        return localVar;
    }

    public final TElCustomCertStorage getClientCertStorage()
    {
        TElCustomCertStorage localVar = null;

        localVar = FTplServer.getClientCertStorage();
        return localVar;
    }

    public final boolean getCompressionAlgorithm(short index)
    {
        boolean localVar = false;

        localVar = FTplServer.getCompressionAlgorithm(index);
        return localVar;
    }

    public boolean getControlChannelEncrypted()
    {
        return FControlChannelEncrypted;
    }

    public final short getControlChannelSSLCipherSuite()
    {
        short localVar = 0;
        // Returns 0 when no control session exists.
        localVar = 0x0;
        if (FCmdSSLServer != null)
            localVar = FCmdSSLServer.getCipherSuite();

        return localVar;
    }

    public final short getControlChannelSSLCompressionAlgorithm()
    {
        short localVar = 0;
        localVar = 0x0;
        if (FCmdSSLServer != null)
            localVar = FCmdSSLServer.getCompressionAlgorithm();

        return localVar;
    }

    public final TElSSLConnectionInfo getControlChannelSSLConnectionInfo()
    {
        TElSSLConnectionInfo localVar = null;
        localVar = null;
        if (FCmdSSLServer != null)
            localVar = FCmdSSLServer.getConnectionInfo();

        return localVar;
    }

    public final short getControlChannelSSLVersion()
    {
        short localVar = 0;
        // Returns 0x1 when no control session exists, unlike the cipher-suite and compression
        // getters, which return 0.
        localVar = 0x1;
        if (FCmdSSLServer != null)
            localVar = FCmdSSLServer.getCurrentVersion();

        return localVar;
    }

    public boolean getDataChannelEncrypted()
    {
        return FDataChannelEncrypted;
    }

    public final short getDataChannelSSLCipherSuite()
    {
        short localVar = 0;
        localVar = 0x0;
        if (FDataSSLServer != null)
            localVar = FDataSSLServer.getCipherSuite();

        return localVar;
    }

    public final short getDataChannelSSLCompressionAlgorithm()
    {
        short localVar = 0;
        localVar = 0x0;
        if (FDataSSLServer != null)
            localVar = FDataSSLServer.getCompressionAlgorithm();

        return localVar;
    }

    public final TElSSLConnectionInfo getDataChannelSSLConnectionInfo()
    {
        TElSSLConnectionInfo localVar = null;

        localVar = null;
        if (FDataSSLServer != null)
            localVar = FDataSSLServer.getConnectionInfo();

        return localVar;
    }

    public final short getDataChannelSSLVersion()
    {
        short localVar = 0;
        // As with the control channel, 0x1 is returned when no data session exists.
        localVar = 0x1;
        if (FDataSSLServer != null)
            localVar = FDataSSLServer.getCurrentVersion();

        return localVar;
    }

    public boolean getExtPassiveOnly()
    {
        return FExtPassiveOnly;
    }

    public final boolean getForceCertificateChain()
    {
        boolean localVar = false;

        localVar = FTplServer.getForceCertificateChain();
        return localVar;
    }

    public boolean getImplicitSSL()
    {
        return FImplicitSSL;
    }

    public String getLastCommand()
    {
        return FLastCommand;
    }

    public String getLastTransferCommand()
    {
        return FLastTransferCommand;
    }

    public TElFTPSServerMessageTable getMessageTable()
    {
        return FMessageTable;
    }

    /**
     * The event getters fill and return a new event object through fpcDeepCopy rather than
     * returning the field itself.
     */
    public TNotifyEvent getOnAbortTransfer()
    {
        TNotifyEvent localVar = new TNotifyEvent();

        FOnAbortTransfer.fpcDeepCopy(localVar);
        return localVar;
    }

    public TSBFTPSServerBeforeSendReplyEvent getOnBeforeSendReply()
    {
        TSBFTPSServerBeforeSendReplyEvent localVar = new TSBFTPSServerBeforeSendReplyEvent();

        FOnBeforeSendReply.fpcDeepCopy(localVar);
        return localVar;
    }

    public TSBFTPSServerCertificateValidateEvent getOnCertificateValidate()
    {
        TSBFTPSServerCertificateValidateEvent localVar = new TSBFTPSServerCertificateValidateEvent();

        FOnCertificateValidate.fpcDeepCopy(localVar);
        return localVar;
    }

    public TSBFTPSServerDirectoryRequestEvent getOnChangeDirectoryRequest()
    {
        TSBFTPSServerDirectoryRequestEvent localVar = new TSBFTPSServerDirectoryRequestEvent();

        FOnChangeDirectoryRequest.fpcDeepCopy(localVar);
        return localVar;
    }

    public TNotifyEvent getOnClose()
    {
        TNotifyEvent localVar = new TNotifyEvent();

        FOnClose.fpcDeepCopy(localVar);
        return localVar;
    }

    public TSBReceiveEvent getOnCmdReceive()
    {
        TSBReceiveEvent localVar = new TSBReceiveEvent();

        FOnCmdReceive.fpcDeepCopy(localVar);
        return localVar;
    }

    public TSBSendEvent getOnCmdSend()
    {
        TSBSendEvent localVar = new TSBSendEvent();

        FOnCmdSend.fpcDeepCopy(localVar);
        return localVar;
    }

    public TSBFTPSServerCommandProcessedEvent getOnCommandProcessed()
    {
        TSBFTPSServerCommandProcessedEvent localVar = new TSBFTPSServerCommandProcessedEvent();

        FOnCommandProcessed.fpcDeepCopy(localVar);
        return localVar;
    }

    public TSBFTPSServerCommandReceivedEvent getOnCommandReceived()
    {
        TSBFTPSServerCommandReceivedEvent localVar = new TSBFTPSServerCommandReceivedEvent();

        FOnCommandReceived.fpcDeepCopy(localVar);
        return localVar;
    }

    public TSBFTPSServerCommandUnhandledEvent getOnCommandUnhandled()
    {
        TSBFTPSServerCommandUnhandledEvent localVar = new TSBFTPSServerCommandUnhandledEvent();

        FOnCommandUnhandled.fpcDeepCopy(localVar);
        return localVar;
    }

    public TSBFTPSServerDataConnectionCloseEvent getOnDataConnectionClose()
    {
        TSBFTPSServerDataConnectionCloseEvent localVar = new TSBFTPSServerDataConnectionCloseEvent();

        FOnDataConnectionClose.fpcDeepCopy(localVar);
        return localVar;
    }

    public TSBFTPSServerDataConnectionNeededEvent getOnDataConnectionNeeded()
    {
        TSBFTPSServerDataConnectionNeededEvent localVar = new TSBFTPSServerDataConnectionNeededEvent();

        FOnDataConnectionNeeded.fpcDeepCopy(localVar);
        return localVar;
    }

    public TSBFTPSServerDataPortChangeEvent getOnDataPortChange()
    {
        TSBFTPSServerDataPortChangeEvent localVar = new TSBFTPSServerDataPortChangeEvent();

        FOnDataPortChange.fpcDeepCopy(localVar);
        return localVar;
    }

    public TSBReceiveEvent getOnDataReceive()
    {
        TSBReceiveEvent localVar = new TSBReceiveEvent();

        FOnDataReceive.fpcDeepCopy(localVar);
        return localVar;
    }

    public TSBSendEvent getOnDataSend()
    {
        TSBSendEvent localVar = new TSBSendEvent();

        FOnDataSend.fpcDeepCopy(localVar);
        return localVar;
    }

    public TSBFTPSServerEstablishSecureConnectionEvent getOnEstablishSecureConnection()
    {
        TSBFTPSServerEstablishSecureConnectionEvent localVar = new TSBFTPSServerEstablishSecureConnectionEvent();

        FOnEstablishSecureConnection.fpcDeepCopy(localVar);
        return localVar;
    }

}
