package obnorix.FTPS.Server;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElClientSocketBinding;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TNotifyEvent;
import obnorix.Base.TSBCertificateValidity;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBInteger;
import obnorix.SSL.TSBSSLRemoteDecryptEvent;
import obnorix.SSL.TSBSSLRemoteSignEvent;

/**
 * Session thread of the simple FTPS server.
 **/
public class TElSimpleFTPSServerSessionThread extends obnorix.Base.TElThread {

    protected TElFTPSServer FFTPSServer;

    protected long FSessionId;

    protected String FControlChannelLog;

    protected String FRemoteAddress;

    protected int FRemotePort;

    protected TElClientSocketBinding FLocalBinding;

    protected int FIncomingSpeedLimit;

    protected int FOutgoingSpeedLimit;

    protected int FHandshakeTimeout;

    protected int FSessionTimeout;

    protected int FSocketTimeout;

    protected int FLastActivityTime;

    protected byte[] FCmdSpool;

    protected byte[] FDataSpool;

    protected int FDataSpoolLen;

    /**
     * Value 2 means an aborted listing is closed through OnFileListClose instead of being freed
     * here.
     */
    protected int FListAction;

    protected boolean FListStarted;

    protected obnorix.Base.TElVFSEntryInformationList FDirList;

    protected int FDirListIndex;

    protected String FCurrentDirectory;

    protected String FRootDirectory;

    protected String FListenAddress;

    protected String FDataAddress;

    protected String FPassiveModeAddress;

    protected int FDataPort;

    protected obnorix.Base.TElSocket FSocket;

    protected obnorix.Base.TElSocket FDataSocket;

    protected obnorix.Base.TElSocket FDataListeningSocket;

    protected int FDataPortRangeFrom;

    protected int FDataPortRangeTo;

    /**
     * Entry being sent during a listing. When it is null, an abort frees FDirList instead.
     */
    protected obnorix.Base.TElVFSEntryInformation FDirListEntry;

    protected boolean FCloseDataConnection;

    /**
     * Offset for a resumed transfer. It is reset to 0 whenever a transfer is aborted.
     */
    protected long FRestartAt;

    protected int FCurrOpType;

    protected boolean FCmdReceived;

    protected boolean FAutoAdjustPortAddress;

    protected boolean FAllowAnonymous;

    protected boolean FAnonymousLogin;

    protected boolean FAppend;

    /**
     * Value 2 means the opened file is closed through OnTransferCompleted instead of the file
     * system adapter.
     */
    protected int FFileAction;

    protected String FCurrOpFilename;

    /**
     * Handle of the file being transferred, or null when none is open.
     */
    protected DestructibleObject FOpenedFile;

    /**
     * Holds only the certificate most recently passed to validation.
     */
    protected TElMemoryCertStorage FClientChain;

    protected TElSimpleFTPSServer FOwner;

    /**
     * Each event holder is created with the session, so the handler checks on method.method never
     * meet a null holder.
     */
    protected obnorix.FTPS.Server.TSBSimpleFTPSServerAuthAttemptEvent FOnAuthAttempt = new TSBSimpleFTPSServerAuthAttemptEvent();

    protected obnorix.FTPS.Server.TSBFTPSServerBeforeSendReplyEvent FOnBeforeSendReply = new TSBFTPSServerBeforeSendReplyEvent();

    protected obnorix.FTPS.Server.TSBFTPSServerCommandReceivedEvent FOnCommandReceived = new TSBFTPSServerCommandReceivedEvent();

    protected obnorix.FTPS.Server.TSBFTPSServerCommandProcessedEvent FOnCommandProcessed = new TSBFTPSServerCommandProcessedEvent();

    protected obnorix.FTPS.Server.TSBFTPSServerTransferProgressEvent FOnTransferProgress = new TSBFTPSServerTransferProgressEvent();

    protected obnorix.FTPS.Server.TSBFTPSServerSiteCommandEvent FOnSiteCommand = new TSBFTPSServerSiteCommandEvent();

    protected obnorix.FTPS.Server.TSBFTPSServerExceptionEvent FOnException = new TSBFTPSServerExceptionEvent();

    protected obnorix.Base.TNotifyEvent FOnClose = new TNotifyEvent();

    protected obnorix.FTPS.Server.TSBFTPSServerFileAllocateEvent FOnFileAllocate = new TSBFTPSServerFileAllocateEvent();

    protected obnorix.FTPS.Server.TSBFTPSServerBeforeMakeDirectoryEvent FOnBeforeMakeDirectory = new TSBFTPSServerBeforeMakeDirectoryEvent();

    protected obnorix.FTPS.Server.TSBFTPSServerBeforeRemoveDirectoryEvent FOnBeforeRemoveDirectory = new TSBFTPSServerBeforeRemoveDirectoryEvent();

    protected obnorix.FTPS.Server.TSBFTPSServerBeforeChangeDirectoryEvent FOnBeforeChangeDirectory = new TSBFTPSServerBeforeChangeDirectoryEvent();

    protected obnorix.FTPS.Server.TSBFTPSServerBeforeFileListEvent FOnBeforeFileList = new TSBFTPSServerBeforeFileListEvent();

    protected obnorix.FTPS.Server.TSBFTPSServerBeforeRequestFileInfoEvent FOnBeforeRequestFileInfo = new TSBFTPSServerBeforeRequestFileInfoEvent();

    protected obnorix.FTPS.Server.TSBFTPSServerBeforeFileRetrieveEvent FOnBeforeFileRetrieve = new TSBFTPSServerBeforeFileRetrieveEvent();

    protected obnorix.FTPS.Server.TSBFTPSServerBeforeFileStoreEvent FOnBeforeFileStore = new TSBFTPSServerBeforeFileStoreEvent();

    protected obnorix.FTPS.Server.TSBFTPSServerBeforeRemoveFileEvent FOnBeforeRemoveFile = new TSBFTPSServerBeforeRemoveFileEvent();

    protected obnorix.FTPS.Server.TSBFTPSServerBeforeFileRenameEvent FOnBeforeFileRename = new TSBFTPSServerBeforeFileRenameEvent();

    protected obnorix.FTPS.Server.TSBFTPSServerMakeDirectoryEvent FOnMakeDirectory = new TSBFTPSServerMakeDirectoryEvent();

    protected obnorix.FTPS.Server.TSBFTPSServerRemoveDirectoryEvent FOnRemoveDirectory = new TSBFTPSServerRemoveDirectoryEvent();

    protected obnorix.FTPS.Server.TSBFTPSServerChangeDirectoryEvent FOnChangeDirectory = new TSBFTPSServerChangeDirectoryEvent();

    protected obnorix.FTPS.Server.TSBFTPSServerFileListEvent FOnFileList = new TSBFTPSServerFileListEvent();

    protected obnorix.FTPS.Server.TSBFTPSServerFileListItemEvent FOnFileListItem = new TSBFTPSServerFileListItemEvent();

    protected obnorix.FTPS.Server.TSBFTPSServerFileListCloseEvent FOnFileListClose = new TSBFTPSServerFileListCloseEvent();

    protected obnorix.FTPS.Server.TSBFTPSServerRequestFileInfoEvent FOnRequestFileInfo = new TSBFTPSServerRequestFileInfoEvent();

    protected obnorix.FTPS.Server.TSBFTPSServerFileRetrieveEvent FOnFileRetrieve = new TSBFTPSServerFileRetrieveEvent();

    protected obnorix.FTPS.Server.TSBFTPSServerFileStoreEvent FOnFileStore = new TSBFTPSServerFileStoreEvent();

    protected obnorix.FTPS.Server.TSBFTPSServerReadFileEvent FOnReadFile = new TSBFTPSServerReadFileEvent();

    protected obnorix.FTPS.Server.TSBFTPSServerWriteFileEvent FOnWriteFile = new TSBFTPSServerWriteFileEvent();

    protected obnorix.FTPS.Server.TSBFTPSServerTransferCompletedEvent FOnTransferCompleted = new TSBFTPSServerTransferCompletedEvent();

    protected obnorix.FTPS.Server.TSBFTPSServerTransferCompletedResultEvent FOnTransferCompletedResult = new TSBFTPSServerTransferCompletedResultEvent();

    protected obnorix.FTPS.Server.TSBFTPSServerRemoveFileEvent FOnRemoveFile = new TSBFTPSServerRemoveFileEvent();

    protected obnorix.FTPS.Server.TSBFTPSServerFileRenameEvent FOnFileRename = new TSBFTPSServerFileRenameEvent();

    protected obnorix.FTPS.Server.TSBFTPSServerMakeDirectoryResultEvent FOnMakeDirectoryResult = new TSBFTPSServerMakeDirectoryResultEvent();

    protected obnorix.FTPS.Server.TSBFTPSServerRemoveDirectoryResultEvent FOnRemoveDirectoryResult = new TSBFTPSServerRemoveDirectoryResultEvent();

    protected obnorix.FTPS.Server.TSBFTPSServerChangeDirectoryResultEvent FOnChangeDirectoryResult = new TSBFTPSServerChangeDirectoryResultEvent();

    protected obnorix.FTPS.Server.TSBFTPSServerRequestFileInfoResultEvent FOnRequestFileInfoResult = new TSBFTPSServerRequestFileInfoResultEvent();

    protected obnorix.FTPS.Server.TSBFTPSServerFileRetrieveResultEvent FOnFileRetrieveResult = new TSBFTPSServerFileRetrieveResultEvent();

    protected obnorix.FTPS.Server.TSBFTPSServerFileStoreResultEvent FOnFileStoreResult = new TSBFTPSServerFileStoreResultEvent();

    protected obnorix.FTPS.Server.TSBFTPSServerRemoveFileResultEvent FOnRemoveFileResult = new TSBFTPSServerRemoveFileResultEvent();

    protected obnorix.FTPS.Server.TSBFTPSServerFileRenameResultEvent FOnFileRenameResult = new TSBFTPSServerFileRenameResultEvent();

    protected obnorix.FTPS.Server.TSBFTPSServerCertificateValidateEvent FOnCertificateValidate = new TSBFTPSServerCertificateValidateEvent();

    protected obnorix.FTPS.Server.TSBFTPSServerOpenPassiveLinkEvent FOnOpenPassiveLink = new TSBFTPSServerOpenPassiveLinkEvent();

    protected obnorix.FTPS.Server.TSBFTPSServerCommandUnhandledEvent FOnCommandUnhandled = new TSBFTPSServerCommandUnhandledEvent();

    protected obnorix.SSL.TSBSSLRemoteSignEvent FOnRemoteSign = new TSBSSLRemoteSignEvent();

    protected obnorix.SSL.TSBSSLRemoteDecryptEvent FOnRemoteDecrypt = new TSBSSLRemoteDecryptEvent();

    protected obnorix.Base.TElCustomFileSystemAdapter FFileSystemAdapter;

    protected boolean FReleaseFileSystemAdapter;

    public final static class VirtualClassMethodFactory  extends VirtualClassMethodInvoker {

        public VirtualClassMethodFactory() {
        }

        public VirtualClassMethodFactory(MethodRecord methodRecord) {
            super(methodRecord);
        }

        public VirtualClassMethodFactory(Object target, String methodName, Class[] methodParameterTypes) {
            super(target, methodName, methodParameterTypes);
        }

        /**
         * Forwards socket and server to the bound method and casts the result to the session type.
         */
        public final TElSimpleFTPSServerSessionThread invoke(obnorix.Base.TElSocket socket, TElSimpleFTPSServer ftpsServer) {
            return (TElSimpleFTPSServerSessionThread) invokeObjectFunc(new Object[]{socket, ftpsServer});
        }
    }

    static {
        fpc_init_typed_consts_helper();
    }

    public TElSimpleFTPSServerSessionThread() {
    }

    /**
     * Looks up create__fpcvirtualclassmethod__ by name on clazz, so a subclass that declares its
     * own version of that method is used to build the session.
     */
    public static TElSimpleFTPSServerSessionThread create(Class<? extends TElSimpleFTPSServerSessionThread> clazz, obnorix.Base.TElSocket socket, TElSimpleFTPSServer ftpsServer) {
        VirtualClassMethodFactory invoker = new VirtualClassMethodFactory();
        new VirtualClassMethodFactory(clazz, "create__fpcvirtualclassmethod__", new Class[]{java.lang.Class.class, obnorix.Base.TElSocket.class, TElSimpleFTPSServer.class}).fpcDeepCopy(invoker);
        return invoker.invoke(socket, ftpsServer);
    }

    /**
     * Self is not used. This version always builds the base class.
     */
    public static TElSimpleFTPSServerSessionThread create__fpcvirtualclassmethod__(Class<? extends TElSimpleFTPSServerSessionThread> Self, obnorix.Base.TElSocket socket, TElSimpleFTPSServer ftpsServer) throws ClassNotFoundException {
        return new TElSimpleFTPSServerSessionThread (socket, ftpsServer);
    }

    /**
     * Resolves path against FCurrentDirectory and returns a "/"-separated absolute path. Both "/"
     * and "\" count as separators.
     */
    public final String appendToCurrentDirectory(String path) {
        String Result;
        obnorix.Base.TElStringList Parts;
        String CurDirectory;
        int I;
        int J;

        // Messages are built only when a dumper exists and its level is not the first one.
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
            String[] message = new String[1];
            ArrayHelper.initialize(message, 0);
            message[0] = "";
            ArrayHelper.concat("Path: ", path, message);
            SBDumper.Dumper.writeString((TSBDumperDetailLevel.ddlDebug), "", "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "AppendToCurrentDirectory", message[0]);
        }
        // An empty path returns the current directory unchanged, without normalising it and
        // without the result log below.
        if (path == null || path.length() == 0) {
            Result = FCurrentDirectory;
        } else {

            
            Parts = new obnorix.Base.TElStringList();
            try {
                // A leading "/" or "\" makes the path absolute, so the current directory
                // contributes no parts.
                if ((path.charAt(((1) - 1)) == '/') || (path.charAt(((1) - 1)) == '\\')) {
                    /* we've got an absolute path, the current directory is not used */
                    CurDirectory = "";
                } else

                    CurDirectory = FCurrentDirectory;
                /* convert CurDirectory to the list of parts */
                I = 1;
                while ((CurDirectory == null ? 0 : CurDirectory.length()) >= I) {
                    if ((CurDirectory.charAt(((I) - 1)) == '/') || (CurDirectory.charAt(((I) - 1)) == '\\'))
                        I++;

                    J = I;
                    while ((CurDirectory.length() >= J) && !((CurDirectory.charAt(((J) - 1)) == '/') || (CurDirectory.charAt(((J) - 1)) == '\\'))) {
                        J++;

                    }
                    if (I < J)
                        Parts.add(SBStrUtils.stringSubstring(CurDirectory, I, J - I));

                    I = J;
                };
                /* convert path to the list of parts */
                I = 1;
                while (path.length() >= I) {
                    if ((path.charAt(((I) - 1)) == '/') || (path.charAt(((I) - 1)) == '\\'))
                        I++;

                    J = I;
                    while ((path.length() >= J) && !((path.charAt(((J) - 1)) == '/') || (path.charAt(((J) - 1)) == '\\'))) {
                        J++;

                    }
                    if (I < J)
                        Parts.add(SBStrUtils.stringSubstring(path, I, J - I));

                    I = J;
                };
                /* Append: ".." drops itself and the preceding part, "." is dropped */
                I = 0;
                while (Parts.getCount() > I) {
                    if (Parts.getString(I).equals("..")) {
                        // A ".." with nothing before it would climb above the root, so the result
                        // is the empty string, not "/". Callers can therefore tell an escape
                        // attempt from the root. The finally block still releases Parts, but the
                        // result is not logged.
                        if (I == 0) {
                            Result = "";
                            return Result;
                        } else {
                            Parts.removeAt(I);

                            I--;

                            Parts.removeAt(I);
                        }

                    } else if (Parts.getString(I).equals("."))
                        Parts.removeAt(I);
                    else {
                        I++;

                    }

                };
                /* Convert the list of parts back to the path */
                if (Parts.getCount() == 0)
                    Result = "/";
                else {
                    CurDirectory = "";
                    for (int index = 0; index <= (Parts.getCount()) - (1); index++) {
                        I = index;

                        // Parts are always rejoined with "/", so backslashes in the input never
                        // reach the result.
                        CurDirectory = CurDirectory + "/" + Parts.getString(I);
                    };
                    Result = CurDirectory;
                }
            } finally {
                Object[] freeList = new Object[]{Parts};
                obnorix.Base.SBUtils.freeAndNil(freeList);
                
                Parts = (obnorix.Base.TElStringList) (freeList[0]);
            }
            if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
                String[] message = new String[1];
                ArrayHelper.initialize(message, 0);
                message[0] = "";
                ArrayHelper.concat("Result: ", Result, message);
                SBDumper.Dumper.writeString((TSBDumperDetailLevel.ddlDebug), "", "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "AppendToCurrentDirectory", message[0]);
            }
        }
        return Result;
    }

    public final void handleFTPSServerAbortTransfer(DestructibleObject sender) {
        obnorix.Base.TSBInteger ErrorCode = new obnorix.Base.TSBInteger();

        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
            String[] message = new String[1];
            ArrayHelper.initialize(message, 0);
            message[0] = "";
            ArrayHelper.concat("ListStarted: ", SBUtils.sbBoolToStr(FListStarted), message);
            SBDumper.Dumper.writeString((TSBDumperDetailLevel.ddlDebug), "", "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerAbortTransfer", message[0]);
        }

        // An abort discards any resume offset, so the next transfer starts from offset zero.
        FRestartAt = 0;
        if (FOpenedFile != null) {
            TSBInteger.assign(0).fpcDeepCopy(ErrorCode);
            // For any file action but 2 the adapter closes the file itself. For action 2, closing
            // is left to the OnTransferCompleted handler.
            if (FFileAction != 2) {
                FFileSystemAdapter.fileClose(FOpenedFile);

                FOpenedFile = null;
            } else {
                // The reference is dropped before the handler runs, so a throw below does not
                // leave the session pointing at the file.
                FOpenedFile = null;
                if (!(FOnTransferCompleted.method.method == null))
                    FOnTransferCompleted.invoke(this, ErrorCode);
                else

                    TSBInteger.assign(103474).fpcDeepCopy(ErrorCode);

                // Throwing here also skips OnTransferCompletedResult and all of the listing
                // cleanup below.
                if (TSBInteger.not_equal(ErrorCode, 0))
                    throw new EElSimpleFTPSServerError(TSBInteger.assign(ErrorCode), "Close operation failed due to error %d", TSBInteger.assign(ErrorCode));
            }

            if (!(FOnTransferCompletedResult.method.method == null))
                FOnTransferCompletedResult.invoke(this);

        }
        if (FListStarted)
            if (FListAction != 2) {
                // Only one of the two is freed: the current entry if one exists, otherwise the
                // whole list.
                if (FDirListEntry == null) {
                    Object[] freeList = new Object[]{FDirList};
                    obnorix.Base.SBUtils.freeAndNil(freeList);
                    
                    FDirList = (obnorix.Base.TElVFSEntryInformationList) (freeList[0]);

                } else {
                    Object[] freeEntry = new Object[]{FDirListEntry};
                    obnorix.Base.SBUtils.freeAndNil(freeEntry);
                    
                    FDirListEntry = (obnorix.Base.TElVFSEntryInformation) (freeEntry[0]);

                }
                FListStarted = false;

                FDirListIndex = 0;
            } else {
                TSBInteger.assign(0).fpcDeepCopy(ErrorCode);

                // Cleared before the handler runs, so the listing counts as ended even if the
                // close then throws.
                FListStarted = false;

                // As with file transfers, a missing OnFileListClose handler turns into an error.
                if (!(FOnFileListClose.method.method == null))
                    FOnFileListClose.invoke(this, ErrorCode);
                else

                    TSBInteger.assign(103474).fpcDeepCopy(ErrorCode);

                if (TSBInteger.not_equal(ErrorCode, 0))
                    throw new EElSimpleFTPSServerError(TSBInteger.assign(ErrorCode), "Close operation failed due to error %d", TSBInteger.assign(ErrorCode));
            }

    }

    /**
     * The handler may change code and reply through their holders. The values logged afterwards
     * are the ones after the handler ran.
     */
    public final void handleFTPSServerBeforeSendReply(DestructibleObject sender, obnorix.Base.TSBInteger code, obnorix.Base.TSBString reply, String command) {
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
            String[] message = new String[1];
            ArrayHelper.initialize(message, 0);
            message[0] = "";
            ArrayHelper.concat("Command: ", command, message);
            SBDumper.Dumper.writeString((TSBDumperDetailLevel.ddlDebug), "", "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerBeforeSendReply", message[0]);
        }
        if (!(FOnBeforeSendReply.method.method == null))
            FOnBeforeSendReply.invoke(this, code, reply, command);

        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
            String[] codeMessage = new String[1];
            ArrayHelper.initialize(codeMessage, 0);
            codeMessage[0] = "";
            ArrayHelper.concat("Code: ", SBStrUtils.intToStr(code.value), codeMessage);
            SBDumper.Dumper.writeString((TSBDumperDetailLevel.ddlDebug), "", "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerBeforeSendReply", codeMessage[0]);
            String[] replyMessage = new String[1];
            ArrayHelper.initialize(replyMessage, 0);
            replyMessage[0] = "";
            ArrayHelper.concat("Reply: ", reply.value, replyMessage);
            SBDumper.Dumper.writeString((TSBDumperDetailLevel.ddlDebug), "", "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerBeforeSendReply", replyMessage[0]);
        }
    }

    public final void handleFTPSServerCertificateValidate(DestructibleObject sender, obnorix.Base.TElX509Certificate certificate, boolean NeedValidateExpired, obnorix.Base.TElX509CertificateValidateResult result) {
        // The result starts as invalid, so without an OnCertificateValidate handler every client
        // certificate is rejected.
        result.Validity = TSBCertificateValidity.cvInvalid;

        result.Reason = 0;

        // The chain is replaced, not extended, so it holds only the certificate from the latest
        // call.
        FClientChain.clear();

        FClientChain.add((certificate), false);

        if (!(FOnCertificateValidate.method.method == null))
            FOnCertificateValidate.invoke(this, certificate, NeedValidateExpired, result);

    }

}
