package obnorix.FTPSServer;

import app.crypto.support.ArrayHelper;
import app.crypto.support.EventSender;

import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElClientSocketBinding;
import obnorix.Base.TElCustomFileSystemAdapter;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElSocket;
import obnorix.Base.TElThread;
import obnorix.Base.TElVFSEntryInformation;
import obnorix.Base.TElVFSEntryInformationList;
import obnorix.Base.TNotifyEvent;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBInteger;
import obnorix.SSLCommon.TSBSSLRemoteDecryptEvent;
import obnorix.SSLCommon.TSBSSLRemoteSignEvent;

/**
 * Per-connection session thread. It holds the control socket, the data sockets, the directory
 * state, transfer progress and the event handlers that the handlers below call to let the
 * application take over.
 */
public class TElSimpleFTPSServerSessionThread extends TElThread 
{
    static 
    {
        fpc_init_typed_consts_helper();
    }

    protected boolean FAppend;
    protected TElVFSEntryInformationList FDirList;
    /**
     * Scratch entry used by handleFTPSServerFileInfoNeeded. It is freed there before that method
     * returns.
     */
    protected TElVFSEntryInformation FDirListEntry;
    protected int FDirListIndex;
    protected int FLastActivityTime;
    protected long FSessionId;
    protected TSBSimpleFTPSServerAuthAttemptEvent FOnAuthAttempt = new TSBSimpleFTPSServerAuthAttemptEvent();
    protected TSBFTPSServerBeforeSendReplyEvent FOnBeforeSendReply = new TSBFTPSServerBeforeSendReplyEvent();
    protected TSBFTPSServerCommandReceivedEvent FOnCommandReceived = new TSBFTPSServerCommandReceivedEvent();
    protected TSBFTPSServerCommandProcessedEvent FOnCommandProcessed = new TSBFTPSServerCommandProcessedEvent();
    protected TSBFTPSServerTransferProgressEvent FOnTransferProgress = new TSBFTPSServerTransferProgressEvent();
    protected TSBFTPSServerSiteCommandEvent FOnSiteCommand = new TSBFTPSServerSiteCommandEvent();
    protected TSBFTPSServerExceptionEvent FOnException = new TSBFTPSServerExceptionEvent();
    protected TNotifyEvent FOnClose = new TNotifyEvent();
    protected TSBFTPSServerFileAllocateEvent FOnFileAllocate = new TSBFTPSServerFileAllocateEvent();
    protected TSBFTPSServerBeforeMakeDirectoryEvent FOnBeforeMakeDirectory = new TSBFTPSServerBeforeMakeDirectoryEvent();
    protected TSBFTPSServerBeforeRemoveDirectoryEvent FOnBeforeRemoveDirectory = new TSBFTPSServerBeforeRemoveDirectoryEvent();
    protected TSBFTPSServerBeforeChangeDirectoryEvent FOnBeforeChangeDirectory = new TSBFTPSServerBeforeChangeDirectoryEvent();
    protected TSBFTPSServerBeforeFileListEvent FOnBeforeFileList = new TSBFTPSServerBeforeFileListEvent();
    protected TSBFTPSServerBeforeRequestFileInfoEvent FOnBeforeRequestFileInfo = new TSBFTPSServerBeforeRequestFileInfoEvent();
    protected TSBFTPSServerBeforeFileRetrieveEvent FOnBeforeFileRetrieve = new TSBFTPSServerBeforeFileRetrieveEvent();
    protected TSBFTPSServerBeforeFileStoreEvent FOnBeforeFileStore = new TSBFTPSServerBeforeFileStoreEvent();
    protected TSBFTPSServerBeforeRemoveFileEvent FOnBeforeRemoveFile = new TSBFTPSServerBeforeRemoveFileEvent();
    protected TSBFTPSServerBeforeFileRenameEvent FOnBeforeFileRename = new TSBFTPSServerBeforeFileRenameEvent();
    protected TSBFTPSServerMakeDirectoryEvent FOnMakeDirectory = new TSBFTPSServerMakeDirectoryEvent();
    protected TSBFTPSServerRemoveDirectoryEvent FOnRemoveDirectory = new TSBFTPSServerRemoveDirectoryEvent();
    protected TSBFTPSServerChangeDirectoryEvent FOnChangeDirectory = new TSBFTPSServerChangeDirectoryEvent();
    protected TSBFTPSServerFileListEvent FOnFileList = new TSBFTPSServerFileListEvent();
    protected TSBFTPSServerFileListItemEvent FOnFileListItem = new TSBFTPSServerFileListItemEvent();
    protected TSBFTPSServerFileListCloseEvent FOnFileListClose = new TSBFTPSServerFileListCloseEvent();
    protected TSBFTPSServerRequestFileInfoEvent FOnRequestFileInfo = new TSBFTPSServerRequestFileInfoEvent();
    protected TSBFTPSServerFileRetrieveEvent FOnFileRetrieve = new TSBFTPSServerFileRetrieveEvent();
    protected TSBFTPSServerFileStoreEvent FOnFileStore = new TSBFTPSServerFileStoreEvent();
    protected TSBFTPSServerReadFileEvent FOnReadFile = new TSBFTPSServerReadFileEvent();
    protected TSBFTPSServerWriteFileEvent FOnWriteFile = new TSBFTPSServerWriteFileEvent();
    protected TSBFTPSServerTransferCompletedEvent FOnTransferCompleted = new TSBFTPSServerTransferCompletedEvent();
    protected TSBFTPSServerTransferCompletedResultEvent FOnTransferCompletedResult = new TSBFTPSServerTransferCompletedResultEvent();
    protected TSBFTPSServerRemoveFileEvent FOnRemoveFile = new TSBFTPSServerRemoveFileEvent();
    protected TSBFTPSServerFileRenameEvent FOnFileRename = new TSBFTPSServerFileRenameEvent();
    protected TSBFTPSServerMakeDirectoryResultEvent FOnMakeDirectoryResult = new TSBFTPSServerMakeDirectoryResultEvent();
    protected TSBFTPSServerRemoveDirectoryResultEvent FOnRemoveDirectoryResult = new TSBFTPSServerRemoveDirectoryResultEvent();
    protected TSBFTPSServerChangeDirectoryResultEvent FOnChangeDirectoryResult = new TSBFTPSServerChangeDirectoryResultEvent();
    protected TSBFTPSServerRequestFileInfoResultEvent FOnRequestFileInfoResult = new TSBFTPSServerRequestFileInfoResultEvent();
    protected TSBFTPSServerFileRetrieveResultEvent FOnFileRetrieveResult = new TSBFTPSServerFileRetrieveResultEvent();
    protected TSBFTPSServerFileStoreResultEvent FOnFileStoreResult = new TSBFTPSServerFileStoreResultEvent();
    protected TSBFTPSServerRemoveFileResultEvent FOnRemoveFileResult = new TSBFTPSServerRemoveFileResultEvent();
    protected TSBFTPSServerFileRenameResultEvent FOnFileRenameResult = new TSBFTPSServerFileRenameResultEvent();
    protected TSBFTPSServerCertificateValidateEvent FOnCertificateValidate = new TSBFTPSServerCertificateValidateEvent();
    protected TSBSSLRemoteSignEvent FOnRemoteSign = new TSBSSLRemoteSignEvent();
    protected TSBSSLRemoteDecryptEvent FOnRemoteDecrypt = new TSBSSLRemoteDecryptEvent();
    protected TSBFTPSServerCommandUnhandledEvent FOnCommandUnhandled = new TSBFTPSServerCommandUnhandledEvent();
    protected TElSimpleFTPSServer FOwner;
    protected int FSessionTimeout;
    protected int FSocketTimeout;
    protected int FHandshakeTimeout;
    protected TElSocket FSocket;
    protected int FIncomingSpeedLimit;
    protected int FOutgoingSpeedLimit;
    protected int FDataPortRangeFrom;
    protected int FDataPortRangeTo;
    protected boolean FAutoAdjustPortAddress;
    protected boolean FAllowAnonymous;
    protected boolean FAnonymousLogin;
    protected String FDataAddress;
    protected String FListenAddress;
    protected String FPassiveModeAddress;
    protected int FDataPort;
    protected TElSocket FDataSocket;
    /**
     * Listening socket for passive data connections. Each extended passive request replaces it, so
     * a session has at most one.
     */
    protected TElSocket FDataListeningSocket;
    protected int FFileAction;
    protected int FCurrOpType;
    protected String FCurrOpFilename;
    protected EventSender FOpenedFile;
    protected String FRootDirectory;
    protected String FCurrentDirectory;
    protected long FRestartAt;
    protected int FListAction;
    protected boolean FListStarted;
    protected byte[] FCmdSpool;
    protected byte[] FDataSpool;
    protected int FDataSpoolLen;
    protected boolean FCloseDataConnection;
    protected TElCustomFileSystemAdapter FFileSystemAdapter;
    protected boolean FReleaseFileSystemAdapter;
    protected String FRemoteAddress;
    protected int FRemotePort;
    protected String FControlChannelLog;
    protected TElClientSocketBinding FLocalBinding;
    protected TElFTPSServer FFTPSServer;
    protected TElMemoryCertStorage FClientChain;
    protected boolean FCmdReceived;



    /**
     * Handles an extended passive (EPSV) request. Protocol "1" means IPv4 and "2" means IPv6. It
     * opens a new listening data socket and returns its port. On success it sets bSuccess to true.
     */
    public final void handleFTPSServerExtPassiveModeRequest(EventSender sender, String protocol, TSBInteger port, TSBBoolean bSuccess)
    {
        // Cleared first so every early exit, a mismatch or a failure, reports no success.
        TSBBoolean.assign(false).fpcDeepCopy(bSuccess);
        // The previous listener is released before the protocol check. A rejected request
        // therefore also leaves the session with no listening data socket.
        if (FDataListeningSocket != null)
        {
            Object[] holder = new Object[] { FDataListeningSocket };
            SBUtils.freeAndNil(holder);
            FDataListeningSocket = (TElSocket)holder[0];
        }
        // each log line is built into message[0]
        String[] message = new String[1];
        // Rejects "1" when the control socket uses IPv6 and "2" when it does not. Any other
        // protocol string passes, and the data socket then follows the control socket's family.
        if (((! protocol.equals("1") || (!FSocket.getUsingIPv6())) && (! protocol.equals("2") || FSocket.getUsingIPv6())))
        {
            FDataListeningSocket = new TElSocket();
            // Binds to the control socket's own address, so the data port opens on the interface
            // the client already reached.
            FDataListeningSocket.getListenBinding().setLocalIntfAddress(FSocket.getBoundAddress());
            // Port 0 fixes no port. The port actually taken is read back with getBoundPort after
            // listen succeeds.
            FDataListeningSocket.getListenBinding().setPort(0);
            FDataListeningSocket.getListenBinding().setPortRangeFrom(FDataPortRangeFrom);
            FDataListeningSocket.getListenBinding().setPortRangeTo(FDataPortRangeTo);
            FDataListeningSocket.setUseIPv6((protocol.equals("2") || FSocket.getUsingIPv6()));
            if (FDataListeningSocket.getUseIPv6())
            {
                // Dual-stack applies only to an IPv6 listener. It copies the owner's socket
                // settings.
                FDataListeningSocket.getListenBinding().setDualStack(FOwner.getSocketSettings().getDualStack());
            }

            // Diagnostics are written only when a dumper exists and its level is not zero.
            if (SBDumper.Dumper != null && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
            {
                ArrayHelper.clearElement(message, 0);
                message[0] = "";
                ArrayHelper.append(message, "Protocol: ", protocol);
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerExtPassiveModeRequest", message[0]);
                ArrayHelper.clearElement(message, 0);
                message[0] = "";
                ArrayHelper.append(message, "BoundAddress: ", FSocket.getBoundAddress());
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerExtPassiveModeRequest", message[0]);
                ArrayHelper.clearElement(message, 0);
                message[0] = "";
                ArrayHelper.append(message, "DataPort Range From: ", SBStrUtils.intToStr(FDataPortRangeFrom));
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerExtPassiveModeRequest", message[0]);
                ArrayHelper.clearElement(message, 0);
                message[0] = "";
                ArrayHelper.append(message, "DataPort Range To: ", SBStrUtils.intToStr(FDataPortRangeTo));
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerExtPassiveModeRequest", message[0]);
                ArrayHelper.clearElement(message, 0);
                message[0] = "";
                ArrayHelper.append(message, "UseIPv6: ", SBUtils.sbBoolToStr(FDataListeningSocket.getUseIPv6()));
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerExtPassiveModeRequest", message[0]);
            }

            try
            {
                if (FDataListeningSocket.bind() != 0)
                {
                    throw new EElSimpleFTPSServerError("Failed to bind server socket");
                }

                // Listen failures use the same message as bind failures, so the text does not tell
                // them apart.
                if (FDataListeningSocket.listen() != 0)
                {
                    throw new EElSimpleFTPSServerError("Failed to bind server socket");
                }

                // Port and success are written only after both bind and listen succeed. On any
                // failure, port keeps the caller's value.
                TSBInteger.assign(FDataListeningSocket.getBoundPort()).fpcDeepCopy(port);
                TSBBoolean.assign(true).fpcDeepCopy(bSuccess);

            }
            catch(java.lang.Exception e)
            {
                // When the default handler asks for it, the exception propagates. Otherwise the
                // whole session thread is terminated, and bSuccess stays false.
                if (SBBaseClasses.defaultExceptionHandler(e))
                    throw e;
                terminate();
                return;
            }

            if (SBDumper.Dumper != null && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
            {
                ArrayHelper.clearElement(message, 0);
                message[0] = "";
                ArrayHelper.append(message, "Port: ", SBStrUtils.intToStr(TSBInteger.assign(port)));
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerExtPassiveModeRequest", message[0]);
                ArrayHelper.clearElement(message, 0);
                message[0] = "";
                ArrayHelper.append(message, "Success: ", SBUtils.sbBoolToStr(TSBBoolean.assign(bSuccess)));
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerExtPassiveModeRequest", message[0]);
            }


        }

    }

    /**
     * Fills fileInfo for a path and reports the result through errorCode. ecAction picks the
     * source: 3 aborts with 104449, 2 hands the request to FOnRequestFileInfo, and anything else
     * reads the entry through the file system adapter.
     */
    public final void handleFTPSServerFileInfoNeeded(EventSender sender, String path, TElFTPSServerFileInfo fileInfo, TSBInteger errorCode)
    {
        TSBInteger ecAction = new TSBInteger();
        if (SBDumper.Dumper != null && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
        {
        String[] message = new String[1];
            ArrayHelper.clearElement(message, 0);
            message[0] = "";
            ArrayHelper.append(message, "Path: ", path);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerFileInfoNeeded", message[0]);
        }

        KMIPCertificateValueReader.setResult(104448, errorCode, 1, ecAction);
        if (FOnBeforeRequestFileInfo.method.method != null)
        {
            // The before-event may change ecAction. That value alone decides which branch runs
            // next.
            FOnBeforeRequestFileInfo.invoke(this, path, ecAction);
            if (ecAction.value == 3)
            {
                TSBInteger.assign(104449).fpcDeepCopy(errorCode);
                // An abort returns before the result event and the closing log, so neither sees a
                // vetoed request.
                return;
            }

        }

        if (ecAction.value != 2)
        {
            // The client path is resolved against the current directory first, then mapped to a
            // local path.
            String LocalPath = localPathForPath(appendToCurrentDirectory(path));
            FDirListEntry = new TElVFSEntryInformation();
            try
            {
                // errorCode is set to 0 only when the adapter returns 0. Otherwise this branch
                // leaves errorCode as it stood before.
                if (FFileSystemAdapter.getEntryInformation(LocalPath, FDirListEntry) == 0)
                {
                    convertFileAttributes(FDirListEntry, fileInfo);
                    TSBInteger.assign(0).fpcDeepCopy(errorCode);
                }

            }

            finally
            {
                // Freed in finally so the scratch entry never outlives this call, even when the
                // adapter or the conversion throws.
                Object[] holder = new Object[] { FDirListEntry };
                SBUtils.freeAndNil(holder);
                FDirListEntry = (TElVFSEntryInformation)holder[0];
            }

        }
        else
        {
            if (FOnRequestFileInfo.method.method != null)
            {
                FOnRequestFileInfo.invoke(this, path, fileInfo, errorCode);
            }
            else
            {
                // With ecAction 2 and no handler assigned, the request fails with 103474 instead
                // of falling back to the adapter.
                TSBInteger.assign(103474).fpcDeepCopy(errorCode);
            }

        }

        // Fires for every outcome that reaches this point, including errors, so the application
        // sees the final errorCode. It may still change fileInfo or errorCode.
        if (FOnRequestFileInfoResult.method.method != null)
        {
            FOnRequestFileInfoResult.invoke(this, path, fileInfo, errorCode);
        }

        // Logs the values as they stand after the result handler ran.
        if (SBDumper.Dumper != null && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
        {
        String[] message = new String[1];
            ArrayHelper.clearElement(message, 0);
            message[0] = "";
            ArrayHelper.append(message, "FileInfo Name: ", fileInfo.getName());
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerFileListItemRequest", message[0]);
            ArrayHelper.clearElement(message, 0);
            message[0] = "";
            ArrayHelper.append(message, "FileInfo Size: ", SBStrUtils.intToStr(fileInfo.getSize()));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerFileListItemRequest", message[0]);
            ArrayHelper.clearElement(message, 0);
            message[0] = "";
            ArrayHelper.append(message, "FileInfo UnixPermissions: ", SBStrUtils.intToStr(fileInfo.getUnixPermissions()));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerFileListItemRequest", message[0]);
            ArrayHelper.clearElement(message, 0);
            message[0] = "";
            ArrayHelper.append(message, "FileInfo FileType: ", SBStrUtils.intToStr(fileInfo.getFileType().fpcOrdinal()));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerFileListItemRequest", message[0]);
            ArrayHelper.clearElement(message, 0);
            message[0] = "";
            ArrayHelper.append(message, "FileInfo CreationDate: ", SBUtils.dateTimeToString(fileInfo.getCreationDate()));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerFileListItemRequest", message[0]);
            ArrayHelper.clearElement(message, 0);
            message[0] = "";
            ArrayHelper.append(message, "FileInfo ModificationDate: ", SBUtils.dateTimeToString(fileInfo.getModificationDate()));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerFileListItemRequest", message[0]);
            ArrayHelper.clearElement(message, 0);
            message[0] = "";
            ArrayHelper.append(message, "FileInfo Owner: ", fileInfo.getOwner());
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerFileListItemRequest", message[0]);
            ArrayHelper.clearElement(message, 0);
            message[0] = "";
            ArrayHelper.append(message, "FileInfo Group: ", fileInfo.getGroup());
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerFileListItemRequest", message[0]);
            ArrayHelper.clearElement(message, 0);
            message[0] = "";
            ArrayHelper.append(message, "ErrorCode: ", SBStrUtils.intToStr(errorCode.value));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerFileListItemRequest", message[0]);
        }

    }

    /**
     * Removes every entry whose file type ordinal is 2, in place.
     */
    public static final void suppressDirectories(SimpleFTPSServerNestedVars nestedVars, TElVFSEntryInformationList info)
    {
        // Walks from the last index down, so removing an item does not shift entries still to be
        // visited.
        int i = info.getCount() - 1;
        // The body runs before the bound is tested, so the list must hold at least one entry when
        // this is called.
        do
        {
            {
                if (info.getItem(i).getFileType().fpcOrdinal() == 2)
                    info.remove(i);
            }
        }while(!(--i < 0));

    }

	public TElSimpleFTPSServerSessionThread()
	{
		
	}
}
