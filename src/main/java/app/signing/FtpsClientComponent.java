/*
 * Exposes an FTP/FTPS client as a component with checked operation methods, string-named
 * properties and event forwarding. The constructor builds listener lists and byte counters.
 * initClient then creates the TElSimpleFTPSClient and routes its events back into this object,
 * which passes them to eventSink when one was supplied. connect has to come first, because every
 * transfer, listing and file-command method checks getActive before doing any work. Transfers,
 * listings and existence or size queries share one pattern: prepareOperation, an intercept hook,
 * the client call with describeError text on failure, then clearCertStorages before any captured
 * throwable is rethrown. Fields such as transferMode, copyMode, restartOffset, remoteDirectory and
 * fileMask carry state between calls.
 */
package app.signing;

import java.io.InputStream;
import java.io.OutputStream;

import obnorix.Base.ArrayList;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStream;
import obnorix.Base.TElTempFileStream;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBCaseConversion;
import obnorix.Base.TSBCertificateValidateEvent;
import obnorix.Base.TSBErrorEvent;
import obnorix.Base.TSBFileCopyMode;
import obnorix.Base.TSBFileTransferMode;
import obnorix.Base.TSBProgressEvent;
import obnorix.Base.TSBString;
import obnorix.FTPS.Client.EElFTPSUnacceptedReplyError;
import obnorix.FTPS.Client.TElFTPFileInfo;
import obnorix.FTPS.Client.TElSimpleFTPSClient;
import obnorix.FTPS.Client.TSBFTPFileOperationEvent;
import obnorix.FTPS.Client.TSBFTPFileOperationResultEvent;
import obnorix.FTPS.Client.TSBFTPSDataChannelSetupEvent;
import obnorix.FTPS.Client.TSBFTPSFileNameChangeNeededEvent;
import obnorix.FTPS.Client.TSBFTPSRemoteSignEvent;
import obnorix.FTPS.Client.TSBFTPSTextDataAsStringEvent;
import obnorix.SSL.Client.TSBCertificateNeededExEvent;
import obnorix.SSL.Client.TSBCertificateStatusEvent;
import obnorix.SSL.Client.TSBClientKeyNeededEvent;
import obnorix.SSL.Client.TSBSSLCertValidatorFinishedEvent;
import obnorix.SSL.Client.TSBSSLCertValidatorPreparedEvent;
import obnorix.SSL.Client.TSBTLSEstablishedEvent;
import obnorix.SSL.Client.TSBTLSPrepareEvent;
import obnorix.SSL.Client.TSBTLSShutdownEvent;
import obnorix.SSL.TSBCiphersNegotiatedEvent;
import obnorix.SSL.TSBSSLMode;
import app.crypto.support.DestructibleObject;

/**
 * Implements four client event callback interfaces directly and overrides the TLS hooks it
 * inherits from TlsClientEventHandler, such as prepareSession, validateChain and endSession. The
 * inherited fields certCursor, validatedCertBuffer, sessionConfig, controlConnectionInfo and
 * keyContext hold the TLS and connection state used here.
 */
public final class FtpsClientComponent extends TlsClientEventHandler
        implements TSBErrorEvent.Callback,
                   TSBProgressEvent.Callback,
                   TSBFTPSDataChannelSetupEvent.Callback,
                   TSBFTPSFileNameChangeNeededEvent.Callback {

    // ============ declared fields ============
    public int errorOrigin;
    /**
     * Receives every forwarded event. It stays null when the constructor's first argument is not a
     * TransferEventListener. Each forwarding method checks for null, so in that case events are
     * dropped and boxed values keep their incoming state.
     */
    public TransferEventListener eventSink;
    /**
     * Set by tsbErrorEventCallback to 2 for a fatal error and 1 otherwise; errorOrigin beside it
     * gets 1 for a remote error and 0 for a local one. setProperty can also overwrite both.
     */
    public int errorSeverity;
    /**
     * Only downloadDirectory and uploadDirectory read this. The single-file methods pass
     * ftmOverwrite or ftmAppendToEnd themselves, so setTransferMode has no effect on them.
     */
    public TSBFileTransferMode transferMode;
    public TSBFileCopyMode copyMode;
    public boolean caseSensitive;
    public TSBCaseConversion caseConversion;
    /**
     * Offset handed to the next single-file transfer. initClient sets it to -1, and each
     * single-file transfer restores -1 only after the client call returns normally, so after a
     * failure the same offset is passed again on the next transfer.
     */
    public long restartOffset;
    /**
     * Directory part filled in by splitPath and passed as the first argument of downloadFiles or
     * uploadFiles. In uploadDirectory it holds the split local path, whatever its name says.
     */
    public String remoteDirectory;
    /**
     * Mask part from splitPath; it is "*" when the whole path was taken as the directory.
     */
    public String fileMask;
    public TElSimpleFTPSClient ftpClient;
    /**
     * When empty, uploadStream and downloadStream buffer through a TElMemoryStream; otherwise they
     * use a TElTempFileStream at this path.
     */
    public String tempPath;
    public boolean closeQuietly;
    public String controlChannelLog;
    /**
     * Outgoing control-channel text goes through this list. initClient wraps it as the client's
     * OnControlSendAsString event, so the list has to exist before initClient runs.
     */
    public final TextListenerList controlSendText;
    public final TextListenerList controlReceiveText;
    /**
     * Wrapped by initClient as the OnTextDataLineAsString event. The TextLineLogger added in the
     * constructor is its only listener at construction time.
     */
    public final TextListenerList textDataLines;
    /**
     * Becomes the client's OnFileOperation event in initClient, with the ValueHolder added in the
     * constructor as its handler.
     */
    public final FileOperationForwarder fileOperationHandler;
    public final FtpFileOperationListener fileOperationResultHandler;
    /**
     * Holds data-channel connection info. initClient resets it, and
     * tsbftpsDataChannelSetupEventCallback reloads it from the data TLS client each time a data
     * channel is set up.
     */
    public final ConnectionSettings connectionInfoHolder;
    /**
     * Non-null only while listDirectory is inside fireListEntry for one entry. A listener called
     * from there can reach the rest of that entry's details through this public field.
     */
    public SftpFileEntry currentEntry;

    /**
     * All fields are built before initClient is called last. initClient wraps the three text lists
     * and the two file-operation handlers into client events and calls reset on
     * connectionInfoHolder, so calling it earlier would pass null references to the client or fail
     * on the reset.
     */
    public FtpsClientComponent(Object componentServices, Object extra) throws ClassNotFoundException {
        super(componentServices, extra);
        if (componentServices instanceof TransferEventListener) {
            this.eventSink = (TransferEventListener) componentServices;
        }
        this.ftpClient = null;
        this.controlSendText = new TextListenerList();
        this.controlSendText.addListener(new ControlSendAdapter(this));
        this.controlReceiveText = new TextListenerList();
        this.controlReceiveText.addListener(new ControlLogger(this));
        this.textDataLines = new TextListenerList();
        this.textDataLines.addListener(new TextLineLogger(this));
        this.fileOperationHandler = new FileOperationForwarder();
        this.fileOperationHandler.addHandler(new ValueHolder(this));
        this.fileOperationResultHandler = new FtpFileOperationListener();
        this.fileOperationResultHandler.addHandler(new ListHolder(this));
        // The control-channel byte counters are registered on the inherited controlConnectionInfo.
        // The data-channel counters below go to connectionInfoHolder, which is loaded separately
        // whenever a data channel is set up.
        this.controlConnectionInfo.registerCounter(new FtpsBytesSentCounter(this));
        this.controlConnectionInfo.registerCounterB(new FtpsBytesReceivedCounter(this));
        this.connectionInfoHolder = new ConnectionSettings();
        this.connectionInfoHolder.addClientItem(new FtpsDataBytesSentCounter(this));
        this.connectionInfoHolder.addServerItem(new FtpsDataBytesReceivedCounter(this));
        initClient();
    }

    /**
     * Appends a short reason for a known FTP reply code, read with getSupplErrorCode from an
     * EElFTPSUnacceptedReplyError. For example, code 425 with "Failed to download the file" gives
     * "Failed to download the file: Server could not open data connection". Any other exception
     * type, or an unlisted code, returns the message unchanged. The exception itself is never
     * modified.
     */
    public static String describeError(Exception error, String message) {
        String detail = "";
        if (error instanceof EElFTPSUnacceptedReplyError) {
            int code = ((EElFTPSUnacceptedReplyError) error).getSupplErrorCode();
            switch (code) {
                case 500:
                case 501:
                    detail = "Bad command syntax";
                    break;
                case 421:
                    detail = "Service not available";
                    break;
                case 425:
                    detail = "Server could not open data connection";
                    break;
                case 426:
                    detail = "Transfer aborted";
                    break;
                case 530:
                    detail = "User not logged in";
                    break;
                case 532:
                    detail = "Need account for storing files";
                    break;
                case 450:
                case 550:
                    detail = "Action not taken due to file access error";
                    break;
                case 502:
                case 504:
                case 202:
                    detail = "Command not supported by the server";
                    break;
                default:
                    break;
            }
        }
        if (detail.length() > 0) {
            message = message + ": " + detail;
        }
        return message;
    }

    /**
     * Maps indexes 0 to 6 onto the library's transfer modes in the order listed, so 3 selects
     * ftmResume and 6 selects ftmRenameExistingTarget. Any other index goes to throwHexError with
     * code 0x100004. The chosen mode reaches only downloadDirectory and uploadDirectory.
     */
    public final void setTransferMode(int index) {
        TSBFileTransferMode mode = TSBFileTransferMode.ftmOverwrite;
        switch (index) {
            case 0: mode = TSBFileTransferMode.ftmOverwrite; break;
            case 1: mode = TSBFileTransferMode.ftmSkip; break;
            case 2: mode = TSBFileTransferMode.ftmAppendToEnd; break;
            case 3: mode = TSBFileTransferMode.ftmResume; break;
            case 4: mode = TSBFileTransferMode.ftmOverwriteIfDiffSize; break;
            case 5: mode = TSBFileTransferMode.ftmSaveWithNewName; break;
            case 6: mode = TSBFileTransferMode.ftmRenameExistingTarget; break;
            default: ValueUtils.throwHexError(0x100004, "Unsupported transfer mode");
        }
        this.transferMode = mode;
    }

    /**
     * Passes the state and key hint unchanged to fireTLSCertNeeded; nothing happens without a
     * sink.
     */
    @Override
    public final void saveSessionData(String state, String keyHint) {
        TransferEventListener sink = this.eventSink;
        if (sink != null) sink.fireTLSCertNeeded(state, keyHint);
    }

    @Override
    public final void endSession(String state) {
        TransferEventListener sink = this.eventSink;
        if (sink != null) sink.fireTLSShutdown(state);
    }

    /**
     * Blanks the client's account string, which is the same value the AccountInfo property reads
     * and writes.
     */
    public final void clearAccountInfo(String base) {
        this.ftpClient.setAccountInfo("");
    }

    /**
     * Downloads one remote file into a memory stream and returns its bytes through
     * CodeUtils.readAll. A failure from the intercept hook or the download goes to
     * CodeUtils.throwWithMessage along with a describeError text. Whatever escapes is captured and
     * rethrown only after clearCertStorages, so the certificate storages are cleared on every path
     * out of the method.
     */
    public final byte[] downloadToMemory(String path) {
        byte[] data;
        Throwable fail;
        if (SBStrUtils.stringIsEmpty(path)) {
            ValueUtils.throwHexError(0x100001, "The remote filename is empty");
        }
        if (!this.ftpClient.getActive()) {
            ValueUtils.throwHexError(0x100003, "The client is not connected");
        }
        prepareOperation();
        data = null;
        fail = null;
        try {
            TElMemoryStream stream = new TElMemoryStream();
            try {
                try {
                    fireIntercept(0, "FTPClient.BeforeDownloadFile.FTPClient", this.ftpClient);
                    // The mode here is always overwrite; restartOffset is the only per-call
                    // control, and the transferMode field is not consulted.
                    this.ftpClient.downloadStream(path, stream, TSBFileTransferMode.ftmOverwrite, this.restartOffset);
                    data = CodeUtils.readAll(stream);
                    this.restartOffset = -1;
                } catch (Exception ex) {
                    CodeUtils.throwWithMessage(ex, describeError(ex, "Failed to download the file"));
                }
            } catch (Throwable inner) {
                fail = inner;
            }
        } catch (Throwable constructionFailure) {
            fail = constructionFailure;
        }
        // Runs on both the success and failure paths. It pairs with the flushCertStorages call in
        // prepareOperation.
        clearCertStorages();
        if (fail != null) {
            throw undeclared(fail);
        }
        return data;
    }

    /**
     * Creates a fresh client on every call (from the constructor and from reset5) and makes this
     * object, or its listener lists, the handler of every client event. It then restores the
     * defaults: passive mode, encrypted data channel, overwrite transfers, plain copy,
     * case-insensitive matching without conversion, restartOffset -1, and empty directory, mask,
     * temp path and log. Settings stored only in an earlier client object do not carry over.
     */
    public final void initClient() throws ClassNotFoundException {
        TElSimpleFTPSClient client = new TElSimpleFTPSClient();
        this.ftpClient = client;
        client.setOnCertificateValidate(new TSBCertificateValidateEvent(this));
        client.setOnCertValidatorPrepared(new TSBSSLCertValidatorPreparedEvent(this));
        client.setOnCertValidatorFinished(new TSBSSLCertValidatorFinishedEvent(this));
        client.setOnKeyNeeded(new TSBClientKeyNeededEvent(this));
        client.setOnCertificateNeededEx(new TSBCertificateNeededExEvent(this));
        client.setOnTLSPrepare(new TSBTLSPrepareEvent(this));
        client.setOnTLSEstablished(new TSBTLSEstablishedEvent(this));
        client.setOnTLSShutdown(new TSBTLSShutdownEvent(this));
        client.setOnCiphersNegotiated(new TSBCiphersNegotiatedEvent(this));
        client.setOnCertificateStatus(new TSBCertificateStatusEvent(this));
        this.ftpClient.setOnSSLError(new TSBErrorEvent(this));
        this.ftpClient.setOnProgress(new TSBProgressEvent(this));
        this.ftpClient.setOnControlSendAsString(new TSBFTPSTextDataAsStringEvent(this.controlSendText));
        this.ftpClient.setOnControlReceiveAsString(new TSBFTPSTextDataAsStringEvent(this.controlReceiveText));
        this.ftpClient.setOnTextDataLineAsString(new TSBFTPSTextDataAsStringEvent(this.textDataLines));
        this.ftpClient.setOnFileOperation(new TSBFTPFileOperationEvent(this.fileOperationHandler));
        this.ftpClient.setOnFileOperationResult(new TSBFTPFileOperationResultEvent(this.fileOperationResultHandler));
        this.ftpClient.setOnFileNameChangeNeeded(new TSBFTPSFileNameChangeNeededEvent(this));
        this.ftpClient.setPassiveMode(true);
        this.ftpClient.setEncryptDataChannel(true);
        this.connectionInfoHolder.reset();
        this.transferMode = TSBFileTransferMode.ftmOverwrite;
        this.copyMode = TSBFileCopyMode.fcmCopy;
        this.caseSensitive = false;
        this.caseConversion = TSBCaseConversion.sccNone;
        this.restartOffset = -1;
        this.remoteDirectory = "";
        this.fileMask = "";
        this.tempPath = "";
        this.closeQuietly = false;
        this.controlChannelLog = "";
    }

    /**
     * Called before each transfer or query so the operation starts with certCursor 0 and an empty
     * validatedCertBuffer, followed by flushCertStorages. connect clears the buffer too but sets
     * certCursor to -1. renameFile, deleteFile, makeDirectory, deleteDirectory and sendCommand
     * skip both this and the matching clearCertStorages.
     */
    public final void prepareOperation() {
        this.certCursor = 0;
        LockableList buffer = this.validatedCertBuffer;
        buffer.reset();
        buffer.clearElements();
        flushCertStorages();
    }

    public final void clearUsername() {
        this.ftpClient.setUsername("");
    }

    /**
     * Returns the size the client reports for one remote file, using the same guard, intercept,
     * capture and cleanup steps as downloadToMemory.
     */
    public final long getFileSize(String fileName) {
        long result = 0;
        if (SBStrUtils.stringIsEmpty(fileName)) {
            ValueUtils.throwHexError(0x100001, "The remote filename is empty");
        }
        if (!this.ftpClient.getActive()) {
            ValueUtils.throwHexError(0x100003, "The client is not connected");
        }
        prepareOperation();
        Throwable fail = null;
        try {
            try {
                fireIntercept(0, "FTPClient.BeforeGetFileSize.FTPClient", this.ftpClient);
                result = this.ftpClient.getFileSize(fileName);
            } catch (Exception ex) {
                result = -1;
                CodeUtils.throwWithMessage(ex, describeError(ex, "Get file size operation failed"));
            }
        } catch (Throwable inner) {
            fail = inner;
        }
        clearCertStorages();
        if (fail != null) {
            throw undeclared(fail);
        }
        return result;
    }

    // ============ Event callbacks ============

    @Override
    public final void tsbErrorEventCallback(DestructibleObject Sender,
                                      int ErrorCode, boolean Fatal, boolean Remote) {
        // Records the fatal and remote flags as numbers, readable later through the ErrorSeverity
        // and ErrorOrigin properties, and then forwards only the error code with an empty message.
        // The flags are stored even when there is no sink.
        this.errorSeverity = Fatal ? 2 : 1;
        this.errorOrigin = Remote ? 1 : 0;
        TransferEventListener sink = this.eventSink;
        if (sink != null) sink.fireError(ErrorCode, "");
    }

    @Override
    public final void tsbProgressEventCallback(DestructibleObject Sender,
                                         long OpID, long Progress, TSBBoolean Cancel) {
        TransferEventListener sink = this.eventSink;
        if (sink != null) {
            // The client's boolean holder is copied into a one-element array so the sink can set
            // it, for example to true to cancel. The result is then copied back into Cancel.
            // Without a sink, Cancel keeps the value the client gave it.
            boolean[] cancelBox = new boolean[]{ Cancel.value };
            sink.fireProgress(OpID, Progress, cancelBox);
            Cancel.value = ValueUtils.unpackBoolRef(cancelBox);
        }
    }

    @Override
    public final void tsbftpsDataChannelSetupEventCallback(DestructibleObject Sender) {
        // The data channel's connection info is copied into connectionInfoHolder only when a
        // data-channel TLS client exists, which refreshes the data-channel counters registered on
        // it.
        if (this.ftpClient.getDataSSLClient() != null) {
            this.connectionInfoHolder.loadFromConnectionInfo(
                this.ftpClient.getDataSSLClient().getConnectionInfo());
        }
    }

    @Override
    public final void tsbftpsFileNameChangeNeededEventCallback(DestructibleObject Sender,
                                                         TSBString NewFileName, TSBBoolean Ignore) {
        TransferEventListener sink = this.eventSink;
        if (sink != null) {
            // Both holders are boxed into arrays so the sink may supply a new file name or set
            // Ignore, and the values read back replace the originals. Without a sink, both stay as
            // the client set them.
            String[] nameBox = new String[]{ NewFileName.value };
            boolean[] ignoreBox = new boolean[]{ Ignore.value };
            sink.fireFileNameChangeNeeded(nameBox, ignoreBox);
            NewFileName.value = ValueUtils.unpackStringRef(nameBox);
            Ignore.value = ValueUtils.unpackBoolRef(ignoreBox);
        }
    }

    /**
     * Lists the remote directory and returns the entry names joined by CRLF with no trailing
     * separator, so entries a, b and c give "a\r\nb\r\nc". When a sink is present, each entry is
     * also published through currentEntry and fireListEntry. A listener exception takes the same
     * error path as a listing failure and is rethrown after clearCertStorages.
     */
    public final String listDirectory(boolean recursive, boolean includeSubdirs) {
        String result = "";
        if (!this.ftpClient.getActive()) {
            ValueUtils.throwHexError(0x100003, "The client is not connected");
        }
        prepareOperation();
        TElFTPFileInfo info = null;
        ArrayList items = new ArrayList();
        Throwable fail = null;
        try {
                try {
                    fireIntercept(0, "FTPClient.BeforeListDirectory.FTPClient", this.ftpClient);
                    // Lists with an empty path and mask "*", with recursion and subdirectory
                    // inclusion taken from the two arguments; the entries land in items.
                    this.ftpClient.listDirectory("", items, "*", false, recursive, includeSubdirs);
                    int count = items.getCount();
                    for (int i = 0; i <= count - 1; i++) {
                        Object raw = items.getItem(i);
                        info = (raw instanceof TElFTPFileInfo) ? (TElFTPFileInfo) raw : null;
                        String name = info.getName();
                        if (result == null) { result = name; } else if (name != null) { result = result + name; }
                        // CRLF goes only between entries, so the last name has none.
                        // items.getCount() is read again on each pass.
                        if (i < items.getCount() - 1) {
                            result = (result == null) ? "\r\n" : result + "\r\n";
                        }
                        if (this.eventSink != null) {
                            this.currentEntry = new SftpFileEntry(info.getName(), info.getPath(), info.getSize(),
                                    info.getFileType(), info.getCreationDate(), info.getModificationDate(),
                                    info.getAccessDate(), info.getEntryFormat(), info.getRawData());
                            // currentEntry is cleared even when the listener throws, and only then
                            // is the listener's throwable rethrown.
                            Throwable emitFail = null;
                            try { this.eventSink.fireListEntry(this.currentEntry.name); } catch (Throwable t) { emitFail = t; }
                            this.currentEntry = null;
                            if (emitFail != null) throw undeclared(emitFail);
                        }
                    }
                } catch (Exception ex) {
                    CodeUtils.throwWithMessage(ex, describeError(ex, "List directory operation failed"));
                }
            } catch (Throwable inner) {
                fail = inner;
            }
        clearCertStorages();
        if (fail != null) {
            throw undeclared(fail);
        }
        return result;
    }

    /**
     * Downloads files matched by remotePath into localPath. An MLST probe first decides whether
     * remotePath is a directory, meaning file type 2; any probe failure is swallowed and leaves
     * isDir false. splitPath then fills remoteDirectory and fileMask using '/', and downloadFiles
     * runs with the stored transfer, copy and case settings.
     */
    public final void downloadDirectory(int errorHandling, String localPath, String remotePath, boolean recursive) {
        Throwable fail = null;
        boolean exists = false;
        boolean isDir = false;
        if (SBStrUtils.stringIsEmpty(localPath)) {
            ValueUtils.throwHexError(0x100001, "Local directory name is empty");
        }
        if (SBStrUtils.stringIsEmpty(remotePath)) {
            ValueUtils.throwHexError(0x100001, "The remote path is empty");
        }
        if (!this.ftpClient.getActive()) {
            ValueUtils.throwHexError(0x100003, "The client is not connected");
        }
        prepareOperation();
        try {
            TElFTPFileInfo info = new TElFTPFileInfo();
            try {
                // A false result or an exception here leaves isDir false, which sends splitPath to
                // its wildcard or whole-path branch.
                exists = this.ftpClient.mlst(remotePath, info);
                if (exists) isDir = info.getFileType() == 2;
            } catch (Throwable ignore) { /* ignore */ }
        } catch (Throwable e) {
            exists = false;
        }
        try {
                // The errorHandling index is converted by CodeUtils.toOperationHandling and set on
                // the client before the multi-file call.
                this.ftpClient.setOperationErrorHandling(CodeUtils.toOperationHandling(errorHandling));
                char slash = '/';
                splitPath(remotePath, slash, isDir);
                try {
                    fireIntercept(0, "FTPClient.BeforeDownloadFiles.FTPClient", this.ftpClient);
                    this.ftpClient.downloadFiles(this.remoteDirectory, this.fileMask, localPath, this.transferMode, this.copyMode, this.caseSensitive, this.caseConversion, recursive);
                } catch (Exception ex) {
                    CodeUtils.throwWithMessage(ex, describeError(ex, "Failed to download the files"));
                }
            } catch (Throwable inner) {
                fail = inner;
            }
        clearCertStorages();
        if (fail != null) {
            throw undeclared(fail);
        }
    }

    public final void enableAdjustPasvAddress(boolean Enabled) {
        this.ftpClient.setAdjustPasvAddress(true);
    }

    /**
     * Passes base and keyHint to fireTLSPSK when a sink exists.
     */
    @Override
    public final void applyClientKeyHint(String base, String keyHint) {
        TransferEventListener sink = this.eventSink;
        if (sink != null) sink.fireTLSPSK(base, keyHint);
    }

    /**
     * Downloads one remote file straight to localFile in overwrite mode. It passes restartOffset
     * and resets it to -1 only when the download returns normally.
     */
    public final void downloadFileLocal(String path, String localFile) {
        Throwable fail = null;
        if (SBStrUtils.stringIsEmpty(localFile)) {
            ValueUtils.throwHexError(0x100001, "Local filename is empty");
        }
        if (SBStrUtils.stringIsEmpty(path)) {
            ValueUtils.throwHexError(0x100001, "The remote filename is empty");
        }
        if (!this.ftpClient.getActive()) {
            ValueUtils.throwHexError(0x100003, "The client is not connected");
        }
        prepareOperation();
        try {
                try {
                    fireIntercept(0, "FTPClient.BeforeDownloadFile.FTPClient", this.ftpClient);
                    this.ftpClient.downloadFile(path, localFile, TSBFileTransferMode.ftmOverwrite, this.restartOffset);
                    this.restartOffset = -1;
                } catch (Exception ex) {
                    CodeUtils.throwWithMessage(ex, describeError(ex, "Failed to download the file"));
                }
            } catch (Throwable inner) {
                fail = inner;
            }
        clearCertStorages();
        if (fail != null) {
            throw undeclared(fail);
        }
    }

    /**
     * Returns the client's fileExists answer after the usual guard, intercept, capture and cleanup
     * steps.
     */
    public final boolean fileExists(String path) {
        boolean result = false;
        if (SBStrUtils.stringIsEmpty(path)) {
            ValueUtils.throwHexError(0x100001, "The remote filename is empty");
        }
        if (!this.ftpClient.getActive()) {
            ValueUtils.throwHexError(0x100003, "The client is not connected");
        }
        prepareOperation();
        Throwable fail = null;
        try {
                try {
                    fireIntercept(0, "FTPClient.BeforeFileExists.FTPClient", this.ftpClient);
                    result = this.ftpClient.fileExists(path);
                } catch (Exception ex) {
                    CodeUtils.throwWithMessage(ex, describeError(ex, "File exists operation failed"));
                }
            } catch (Throwable inner) {
                fail = inner;
            }
        clearCertStorages();
        if (fail != null) {
            throw undeclared(fail);
        }
        return result;
    }

    public final void enableModeZ(boolean Enabled) {
        this.ftpClient.setModeZ(Enabled);
    }

    /**
     * Renames on the server without prepareOperation or clearCertStorages. A failure goes straight
     * to throwWithMessage with a describeError text rather than being captured first.
     */
    public final void renameFile(String source, String destination) {
        if (SBStrUtils.stringIsEmpty(source)) {
            ValueUtils.throwHexError(0x100001, "The source filename is empty");
        }
        if (SBStrUtils.stringIsEmpty(destination)) {
            ValueUtils.throwHexError(0x100001, "The destination filename is not set");
        }
        if (!this.ftpClient.getActive()) {
            ValueUtils.throwHexError(0x100003, "The client is not connected");
        }
        try {
            fireIntercept(0, "FTPClient.BeforeRenameFile.FTPClient", this.ftpClient);
            this.ftpClient.rename(source, destination);
        } catch (Exception ex) {
            CodeUtils.throwWithMessage(ex, describeError(ex, "Rename operation failed"));
        }
    }

    /**
     * The empty-path check sits in the else branch. An empty path goes to throwHexError with
     * 0x100001; otherwise the connection is checked and removeDir runs, with the same direct
     * failure handling as renameFile.
     */
    public final void deleteDirectory(String path) {
        if (!SBStrUtils.stringIsEmpty(path)) {
            if (!this.ftpClient.getActive()) {
                ValueUtils.throwHexError(0x100003, "The client is not connected");
            }
            try {
                fireIntercept(0, "FTPClient.BeforeDeleteDir.FTPClient", this.ftpClient);
                this.ftpClient.removeDir(path);
            } catch (Exception ex) {
                CodeUtils.throwWithMessage(ex, describeError(ex, "Delete directory operation failed"));
            }
        } else {
            ValueUtils.throwHexError(0x100001, "The remote directory is empty");
        }
    }

    /**
     * Returns the client's directoryExists answer using the same guard, intercept, capture and
     * cleanup steps as fileExists.
     */
    public final boolean directoryExists(String path) {
        boolean result = false;
        if (SBStrUtils.stringIsEmpty(path)) {
            ValueUtils.throwHexError(0x100001, "The remote directory is empty");
        }
        if (!this.ftpClient.getActive()) {
            ValueUtils.throwHexError(0x100003, "The client is not connected");
        }
        prepareOperation();
        Throwable fail = null;
        try {
                try {
                    fireIntercept(0, "FTPClient.BeforeDirExists.FTPClient", this.ftpClient);
                    result = this.ftpClient.directoryExists(path);
                } catch (Exception ex) {
                    CodeUtils.throwWithMessage(ex, describeError(ex, "Directory exists operation failed"));
                }
            } catch (Throwable inner) {
                fail = inner;
            }
        clearCertStorages();
        if (fail != null) {
            throw undeclared(fail);
        }
        return result;
    }

    public final void enableDataChannelEncryption(boolean Enabled) {
        this.ftpClient.setEncryptDataChannel(true);
    }

    /**
     * Accepts only 0 and 1, each passed to the client as a short of the same value. Any other
     * index goes to throwHexError with 0x100004.
     */
    public final void setTransferType(int typeIndex) {
        if (typeIndex != 0) {
            if (typeIndex == 1) this.ftpClient.setTransferType((short) 1);
            else ValueUtils.throwHexError(0x100004, "Unsupported transfer type");
        } else {
            this.ftpClient.setTransferType((short) 0);
        }
    }

    /**
     * Resets the inherited state first, then replaces ftpClient with a fresh client through
     * initClient. Client-held settings such as buffer sizes, timeouts, options and AuthCmd
     * therefore return to the new client's defaults.
     */
    @Override
    public final void reset5() throws ClassNotFoundException {
        super.reset5();
        initClient();
    }

    /**
     * Uploads local files into remotePath. Unlike downloadDirectory, the split is applied to the
     * local path with a backslash separator, so remoteDirectory and fileMask hold the local
     * directory and mask given to uploadFiles. For example, C:\out\*.csv gives mask *.csv. isDir
     * is whatever SBUtils.fileExists returns for localPath.
     */
    public final void uploadDirectory(int errorHandling, String localPath, String remotePath, boolean recursive) {
        Throwable fail = null;
        if (SBStrUtils.stringIsEmpty(localPath)) {
            ValueUtils.throwHexError(0x100001, "Local path is empty");
        }
        if (SBStrUtils.stringIsEmpty(remotePath)) {
            ValueUtils.throwHexError(0x100001, "The remote directory is empty");
        }
        if (!this.ftpClient.getActive()) {
            ValueUtils.throwHexError(0x100003, "The client is not connected");
        }
        prepareOperation();
        try {
                boolean isDir = SBUtils.fileExists(localPath);
                char backslash = '\\';
                splitPath(localPath, backslash, isDir);
                this.ftpClient.setOperationErrorHandling(CodeUtils.toOperationHandling(errorHandling));
                try {
                    fireIntercept(0, "FTPClient.BeforeUploadFiles.FTPClient", this.ftpClient);
                    this.ftpClient.uploadFiles(this.remoteDirectory, this.fileMask, remotePath, this.transferMode, this.copyMode, this.caseSensitive, this.caseConversion, recursive);
                } catch (Exception ex) {
                    CodeUtils.throwWithMessage(ex, describeError(ex, "Failed to upload the files"));
                }
            } catch (Throwable inner) {
                fail = inner;
            }
        clearCertStorages();
        if (fail != null) {
            throw undeclared(fail);
        }
    }

    /**
     * Sets the offset for the next single-file upload or download. That transfer resets it to -1
     * when it succeeds, and directory transfers never read it.
     */
    public final void setResumeOffset(long offset) {
        this.restartOffset = offset;
    }

    /**
     * Uploads from stream after wrapping it in a memory or temp-file TElStream, chosen by
     * tempPath; append selects ftmAppendToEnd, otherwise ftmOverwrite. The wrapper is closed on
     * both paths before an upload failure is rethrown. A failure while building or closing the
     * wrapper is captured by the outer handler, so clearCertStorages still runs.
     */
    public final void uploadStream(InputStream stream, String remotePath, boolean append) {
        Throwable fail = null;
        if (stream == null) {
            ValueUtils.throwHexError(0x100001, "No local stream has been provided");
        }
        if (SBStrUtils.stringIsEmpty(remotePath)) {
            ValueUtils.throwHexError(0x100001, "The remote filename is empty");
        }
        if (!this.ftpClient.getActive()) {
            ValueUtils.throwHexError(0x100003, "The client is not connected");
        }
        prepareOperation();
        try {
                TElStream buffered = null;
                if (SBStrUtils.stringIsEmpty(this.tempPath)) {
                    buffered = new TElMemoryStream(stream);
                } else {
                    buffered = new TElTempFileStream(this.tempPath, stream);
                }
                Throwable err2 = null;
                try {
                    try {
                        fireIntercept(0, "FTPClient.BeforeUploadStream.FTPClient", this.ftpClient);
                        if (append) {
                            this.ftpClient.uploadStream(buffered, remotePath, TSBFileTransferMode.ftmAppendToEnd, this.restartOffset);
                        } else {
                            this.ftpClient.uploadStream(buffered, remotePath, TSBFileTransferMode.ftmOverwrite, this.restartOffset);
                        }
                        this.restartOffset = -1;
                    } catch (Exception ex) {
                        CodeUtils.throwWithMessage(ex, describeError(ex, "Failed to upload the file"));
                    }
                } catch (Throwable inner) {
                    err2 = inner;
                }
                buffered.close();
                if (err2 != null) {
                    throw undeclared(err2);
                }
            } catch (Throwable inner) {
                fail = inner;
            }
        clearCertStorages();
        if (fail != null) {
            throw undeclared(fail);
        }
    }

    /**
     * Does for downloads what uploadStream does for uploads. The client writes into a memory or
     * temp-file TElStream built around the caller's OutputStream, in overwrite mode with
     * restartOffset. The wrapper is closed on both paths before any failure is rethrown, and
     * clearCertStorages runs last.
     */
    public final void downloadStream(OutputStream stream, String remotePath) {
        Throwable fail = null;
        if (stream == null) {
            ValueUtils.throwHexError(0x100001, "No local stream has been provided");
        }
        if (SBStrUtils.stringIsEmpty(remotePath)) {
            ValueUtils.throwHexError(0x100001, "The remote filename is empty");
        }
        if (!this.ftpClient.getActive()) {
            ValueUtils.throwHexError(0x100003, "The client is not connected");
        }
        prepareOperation();
        try {
                TElStream buffered = null;
                if (SBStrUtils.stringIsEmpty(this.tempPath)) {
                    buffered = new TElMemoryStream(null, stream);
                } else {
                    buffered = new TElTempFileStream(this.tempPath, stream);
                }
                Throwable closeFail = null;
                try {
                    try {
                        fireIntercept(0, "FTPClient.BeforeDownloadFile.FTPClient", this.ftpClient);
                        this.ftpClient.downloadStream(remotePath, buffered, TSBFileTransferMode.ftmOverwrite, this.restartOffset);
                        this.restartOffset = -1;
                    } catch (Exception ex) {
                        CodeUtils.throwWithMessage(ex, describeError(ex, "Failed to download the file"));
                    }
                } catch (Throwable inner) {
                    closeFail = inner;
                }
                buffered.close();
                if (closeFail != null) {
                    throw undeclared(closeFail);
                }
            } catch (Throwable inner) {
                fail = inner;
            }
        clearCertStorages();
        if (fail != null) {
            throw undeclared(fail);
        }
    }

    public final void splitPath(String path, char separator, boolean isDirectory) {
        // A path flagged as a directory is split the same way as a wildcard path, so its last
        // component becomes the mask.
        if ((SBStrUtils.stringIndexOf(path, '*') >= 1) || (SBStrUtils.stringIndexOf(path, '?') >= 1) || isDirectory) {
            char sep = separator;
            int pos = SBStrUtils.stringLastIndexOf(path, sep);
            if (pos >= 1) {
                this.remoteDirectory = SBStrUtils.stringSubstring(path, 1, pos);
                path = SBStrUtils.stringSubstring(path, pos + 1);
            } else {
                this.remoteDirectory = "";
            }
        } else {
            this.remoteDirectory = path;
            path = "*";
        }
        this.fileMask = path;
    }

    /**
     * Opens and logs in the control connection. First it copies TLS, session-resumption, network
     * and proxy settings from the inherited configuration onto the client, sets up remote signing,
     * resets certificate state and picks plain, explicit or implicit TLS from
     * sessionConfig.protocolMode. A failure closes the client and is captured. The web tunnel
     * response and the control connection info are then recorded on both paths before the failure
     * is rethrown.
     */
    public final void connect(String address, int port) {
        Throwable fail = null;
        if (SBStrUtils.stringIsEmpty(address)) {
            ValueUtils.throwHexError(0x100001, "No address specified");
        }
        if (this.ftpClient.getActive()) {
            ValueUtils.throwHexError(0x100003, "The component is already connected");
        }
        TElSimpleFTPSClient client = this.ftpClient;
        ClientConfigurator.copyTlsSettings(client.getSSLClient(), this.sessionConfig);
        client.setUseSSLSessionResumption(this.sessionConfig.useSessionResumption);
        ClientConfigurator.configureNetworkService(client, this.dnsConfig, this.keyContext);
        client.getDataSocketBinding().setLocalIntfAddress(this.dnsConfig.localAddress);
        // Remote-sign mode 2 selects certificate index 0 and installs this object as the
        // OnRemoteSign handler. Any other mode sets index -1 and installs no handler.
        if (this.tlsSettings.remoteSignMode == 2) {
            client.getRemoteSigningParams().setCertificateIndex(0);
            client.setOnRemoteSign(new TSBFTPSRemoteSignEvent(this));
        } else {
            client.getRemoteSigningParams().setCertificateIndex(-1);
        }
        // Certificate state is reset before open. certCursor is -1 here, whereas prepareOperation
        // uses 0.
        this.certCursor = -1;
        LockableList ctx = this.validatedCertBuffer;
        ctx.clearElements();
        client.setClientCertStorage(this.clientCertStorage);
        flushCertStorages();
        int mode = this.sessionConfig.protocolMode;
        // Modes 0 and 1, and any unknown value, connect without TLS; 2 uses explicit TLS and 3
        // uses implicit TLS.
        if ((mode == 0) || (mode == 1)) {
            this.ftpClient.setUseSSL(false);
        } else if (mode == 2) {
            this.ftpClient.setUseSSL(true);
            this.ftpClient.setSSLMode(TSBSSLMode.smExplicit);
        } else if (mode == 3) {
            this.ftpClient.setUseSSL(true);
            this.ftpClient.setSSLMode(TSBSSLMode.smImplicit);
        } else {
            this.ftpClient.setUseSSL(false);
        }
        this.ftpClient.setAddress(address);
        int portToUse = port;
        // Port 0 picks a default: 990 for implicit TLS and 21 for plain or explicit TLS. For
        // example, mode 3 with port 0 connects to 990, and mode 2 with port 0 connects to 21.
        if (portToUse == 0) {
            if (this.ftpClient.getUseSSL() && (this.ftpClient.getSSLMode() == TSBSSLMode.smImplicit)) {
                portToUse = 990;
            } else {
                portToUse = 21;
            }
        }
        this.ftpClient.setPort(portToUse);
        this.controlChannelLog = "";
        try {
                try {
                    fireIntercept(0, "FTPClient.BeforeOpenConnection.FTPClient", this.ftpClient);
                    this.ftpClient.open();
                    // Connection info is reported right after open and before login, and once more
                    // after the try block.
                    this.controlConnectionInfo.reportConnection(this.ftpClient.getControlConnectionInfo());
                    this.ftpClient.login();
                    this.validatedCertBuffer.clearElements();
                } catch (Exception ex) {
                    // The message is built from the original exception before close(true) runs.
                    // Close errors are ignored so that the connection failure is the one reported.
                    String errorMsg = describeError(ex, "Connection failed");
                    try {
                        this.ftpClient.close(true);
                    } catch (Throwable ignore) { /* ignore */ }
                    CodeUtils.throwWithMessage(ex, errorMsg);
                }
            } catch (Throwable inner) {
                fail = inner;
            }
        ProxySettingsData info = this.keyContext;
        // When keyContext.flags is 3, the web tunnel response headers are stored in its algorithm
        // field and the body in its value field. This runs after success or failure alike.
        if (info.flags == 3) {
            info.algorithm = this.ftpClient.getWebTunnelResponseHeaders().getText();
            this.keyContext.value = this.ftpClient.getWebTunnelResponseBody();
        }
        this.controlConnectionInfo.reportConnection(this.ftpClient.getControlConnectionInfo());
        if (fail != null) {
            throw undeclared(fail);
        }
    }

    /**
     * Applies a named setting, matched case-insensitively, to this object or to the client;
     * unknown names go to the superclass. Integer settings are parsed as long and cast to int, so
     * a parsed value outside int range wraps, e.g. 4294967297 becomes 1. Parse failures go to
     * throwFormatted with the offending value.
     */
    @Override
    public final void setProperty(String name, String value) {
        if (ValueUtils.equalsIgnoreCaseNullable(name, "ErrorOrigin")) {
            long parsed = 0;
            try {
                parsed = ValueUtils.parseLongValue(value);
            } catch (Throwable ex) {
                ValueUtils.throwFormatted("Invalid Int32 value (%s)", new Object[]{value});
            }
            this.errorOrigin = (int) parsed;
        } else if (ValueUtils.equalsIgnoreCaseNullable(name, "ErrorSeverity")) {
            long parsed = 0;
            try {
                parsed = ValueUtils.parseLongValue(value);
            } catch (Throwable ex) {
                ValueUtils.throwFormatted("Invalid Int32 value (%s)", new Object[]{value});
            }
            this.errorSeverity = (int) parsed;
        } else if (ValueUtils.equalsIgnoreCaseNullable(name, "CopyMode")) {
            long parsed = 0;
            try {
                parsed = ValueUtils.parseLongValue(value);
            } catch (Throwable ex) {
                ValueUtils.throwFormatted("Invalid Int32 value (%s)", new Object[]{value});
            }
            // CopyMode values 0, 1 and 2 map to fcmCopy, fcmCopyAndDeleteImmediate and
            // fcmCopyAndDeleteOnCompletion, the reverse of the mapping in getProperty. Other
            // values go to throwHexError.
            int flag = (int) parsed;
            TSBFileCopyMode newMode = TSBFileCopyMode.fcmCopy;
            if (flag != 0) {
                if (flag == 1) newMode = TSBFileCopyMode.fcmCopyAndDeleteImmediate;
                else if (flag == 2) newMode = TSBFileCopyMode.fcmCopyAndDeleteOnCompletion;
                else ValueUtils.throwHexError(0x100004, "Unsupported copy mode");
            }
            this.copyMode = newMode;
        } else if (ValueUtils.equalsIgnoreCaseNullable(name, "CaseSensitive")) {
            this.caseSensitive = TypeConverter.parseBoolean(value);
        } else if (ValueUtils.equalsIgnoreCaseNullable(name, "CaseConversion")) {
            long parsed = 0;
            try {
                parsed = ValueUtils.parseLongValue(value);
            } catch (Throwable ex) {
                ValueUtils.throwFormatted("Invalid Int32 value (%s)", new Object[]{value});
            }
            // CaseConversion values 0, 1 and 2 map to sccNone, sccLower and sccUpper, matching
            // getProperty; other values go to throwHexError.
            int flag = (int) parsed;
            TSBCaseConversion conv = TSBCaseConversion.sccNone;
            if (flag != 0) {
                if (flag == 1) conv = TSBCaseConversion.sccLower;
                else if (flag == 2) conv = TSBCaseConversion.sccUpper;
                else ValueUtils.throwHexError(0x100004, "Unsupported case conversion");
            }
            this.caseConversion = conv;
        } else if (ValueUtils.equalsIgnoreCaseNullable(name, "LocalNewLineConvention")) {
            byte[] bytes = null;
            try {
                // The value is hex text decoded by fromHex, the same form that getProperty returns
                // through toHex.
                bytes = ValueUtils.fromHex(value);
            } catch (Throwable ex) {
                ValueUtils.throwFormatted("Invalid Byte Array value [%s]", new Object[]{value});
            }
            this.ftpClient.setLocalNewLineConvention(bytes);
        } else if (ValueUtils.equalsIgnoreCaseNullable(name, "AuthCmd")) {
            long parsed = 0;
            try {
                parsed = ValueUtils.parseLongValue(value);
            } catch (Throwable ex) {
                ValueUtils.throwFormatted("Invalid Int32 value (%s)", new Object[]{value});
            }
            int flag = (int) parsed;
            short newMode;
            // AuthCmd accepts 0 to 4 as the same short value. Anything else goes to throwHexError
            // and returns without changing the client.
            if (flag != 0) {
                if (flag == 1) newMode = 1;
                else if (flag == 2) newMode = 2;
                else if (flag == 3) newMode = 3;
                else if (flag == 4) newMode = 4;
                else { ValueUtils.throwHexError(0x100004, "Unsupported auth command"); return; }
            } else {
                newMode = 0;
            }
            this.ftpClient.setAuthCmd(newMode);
        } else if (ValueUtils.equalsIgnoreCaseNullable(name, "AccountInfo")) {
            this.ftpClient.setAccountInfo(value);
        } else if (ValueUtils.equalsIgnoreCaseNullable(name, "ModeZ")) {
            boolean flag = TypeConverter.parseBoolean(value);
            this.ftpClient.setModeZ(flag);
        } else if (ValueUtils.equalsIgnoreCaseNullable(name, "FTPBufferSize")) {
            long parsed = 0;
            try {
                parsed = ValueUtils.parseLongValue(value);
            } catch (Throwable ex) {
                ValueUtils.throwFormatted("Invalid Int32 value (%s)", new Object[]{value});
            }
            this.ftpClient.setFTPBufferSize((int) parsed);
        } else if (ValueUtils.equalsIgnoreCaseNullable(name, "FTPTextBufferSize")) {
            long parsed = 0;
            try {
                parsed = ValueUtils.parseLongValue(value);
            } catch (Throwable ex) {
                ValueUtils.throwFormatted("Invalid Int32 value (%s)", new Object[]{value});
            }
            this.ftpClient.setFTPTextBufferSize((int) parsed);
        } else if (ValueUtils.equalsIgnoreCaseNullable(name, "ListenTimeout")) {
            long parsed = 0;
            try {
                parsed = ValueUtils.parseLongValue(value);
            } catch (Throwable ex) {
                ValueUtils.throwFormatted("Invalid Int32 value (%s)", new Object[]{value});
            }
            this.ftpClient.setListenTimeout((int) parsed);
        } else if (ValueUtils.equalsIgnoreCaseNullable(name, "TransferTimeout")) {
            long parsed = 0;
            try {
                parsed = ValueUtils.parseLongValue(value);
            } catch (Throwable ex) {
                ValueUtils.throwFormatted("Invalid Int32 value (%s)", new Object[]{value});
            }
            this.ftpClient.setTransferTimeout((int) parsed);
        } else if (ValueUtils.equalsIgnoreCaseNullable(name, "TransferKeepAliveInterval")) {
            long parsed = 0;
            try {
                parsed = ValueUtils.parseLongValue(value);
            } catch (Throwable ex) {
                ValueUtils.throwFormatted("Invalid Int32 value (%s)", new Object[]{value});
            }
            this.ftpClient.setTransferKeepAliveInterval((int) parsed);
        } else if (ValueUtils.equalsIgnoreCaseNullable(name, "TLSLayerKeepAlives")) {
            // Only bit 32 of the client's options is switched and the other bits are kept, so
            // options 5 become 37 when enabled and stay 5 when disabled. false is the default
            // passed to parseBooleanOrDefault.
            int options = this.ftpClient.getOptions();
            if (TypeConverter.parseBooleanOrDefault(value, false)) {
                options = options | 32;
            } else {
                options = options & ((~32) & 0xFFFFFFFF);
            }
            this.ftpClient.setOptions(options);
        } else if (ValueUtils.equalsIgnoreCaseNullable(name, "ConcurrentConnections")) {
            long parsed = 0;
            try {
                parsed = ValueUtils.parseLongValue(value);
            } catch (Throwable ex) {
                ValueUtils.throwFormatted("Invalid Int32 value (%s)", new Object[]{value});
            }
            this.ftpClient.setConcurrentConnections((int) parsed);
        } else if (ValueUtils.equalsIgnoreCaseNullable(name, "MinSizeForConcurrentDownload")) {
            long parsed = 0;
            try {
                parsed = ValueUtils.parseLongValue(value);
            } catch (Throwable ex) {
                ValueUtils.throwFormatted("Invalid Int32 value (%s)", new Object[]{value});
            }
            this.ftpClient.setMinSizeForConcurrentDownload((int) parsed);
        } else if (ValueUtils.equalsIgnoreCaseNullable(name, "Options")) {
            long parsed = 0;
            try {
                parsed = ValueUtils.parseLongValue(value);
            } catch (Throwable ex) {
                ValueUtils.throwFormatted("Invalid Int32 value (%s)", new Object[]{value});
            }
            // Rebuilds the whole option word from bits 1, 2, 4, 8 and 16 only, so every other bit
            // is cleared, including bit 32 used by TLSLayerKeepAlives. For example, "45"
            // (32+8+4+1) sets 13. Setting Options after TLSLayerKeepAlives drops that keepalive
            // bit.
            int flag = (int) parsed;
            int options = 0;
            if ((flag & 1) != 0) options = options | 1;
            if ((flag & 2) != 0) options = options | 2;
            if ((flag & 4) != 0) options = options | 4;
            if ((flag & 8) != 0) options = options | 8;
            if ((flag & 16) != 0) options = options | 16;
            this.ftpClient.setOptions(options);
        } else if (ValueUtils.equalsIgnoreCaseNullable(name, "TempPath")) {
            // TempPath is stored as given and takes effect on the next uploadStream or
            // downloadStream.
            this.tempPath = value;
        } else if (ValueUtils.equalsIgnoreCaseNullable(name, "UseProxySettingsForDataChannel")) {
            boolean flag = TypeConverter.parseBoolean(value);
            this.ftpClient.setUseProxySettingsForDataChannel(flag);
        } else if (ValueUtils.equalsIgnoreCaseNullable(name, "CloseQuietly")) {
            this.closeQuietly = TypeConverter.parseBoolean(value);
        } else {
            super.setProperty(name, value);
        }
    }

    /**
     * Passes the handshake details on, with continueHandshake as the caller's array, so anything
     * the sink writes into it is visible to the caller. Without a sink the array keeps its
     * incoming contents.
     */
    @Override
    public final void handleSessionEstablished(String sessionName, String version,
                                            String cipher, byte[] clientHello,
                                            boolean[] continueHandshake) {
        TransferEventListener sink = this.eventSink;
        if (sink != null) sink.fireTLSEstablished(sessionName, version, cipher, clientHello, continueHandshake);
    }

    /**
     * Forwards a remote signing request with an empty first argument. outputBase64 is the caller's
     * array, so anything the sink stores in it reaches the caller.
     */
    @Override
    public final void handleRemoteSignResult(String sessionName, String hashAlg, String sigAlg,
                                          String[] outputBase64) {
        TransferEventListener sink = this.eventSink;
        if (sink != null) {
            sink.fireExternalSign("", sessionName, hashAlg, sigAlg, outputBase64);
        }
    }

    /**
     * Uploads one local file; append selects ftmAppendToEnd, otherwise ftmOverwrite. restartOffset
     * is passed and reset to -1 only on success.
     */
    public final void uploadFile(String localFile, String remotePath, boolean append) {
        Throwable fail = null;
        if (SBStrUtils.stringIsEmpty(localFile)) {
            ValueUtils.throwHexError(0x100001, "Local filename is empty");
        }
        if (SBStrUtils.stringIsEmpty(remotePath)) {
            ValueUtils.throwHexError(0x100001, "The remote filename is empty");
        }
        if (!this.ftpClient.getActive()) {
            ValueUtils.throwHexError(0x100003, "The client is not connected");
        }
        prepareOperation();
        try {
                try {
                    fireIntercept(0, "FTPClient.BeforeUploadFile.FTPClient", this.ftpClient);
                    if (append) {
                        this.ftpClient.uploadFile(localFile, remotePath, TSBFileTransferMode.ftmAppendToEnd, this.restartOffset);
                    } else {
                        this.ftpClient.uploadFile(localFile, remotePath, TSBFileTransferMode.ftmOverwrite, this.restartOffset);
                    }
                    this.restartOffset = -1;
                } catch (Exception ex) {
                    CodeUtils.throwWithMessage(ex, describeError(ex, "Failed to upload the file"));
                }
            } catch (Throwable inner) {
                fail = inner;
            }
        clearCertStorages();
        if (fail != null) {
            throw undeclared(fail);
        }
    }

    /**
     * The sink decides acceptance by writing into accepted. With no sink, the array is left
     * exactly as the caller filled it.
     */
    @Override
    public final void validateChain(String keyId, String certificateBase64, boolean[] accepted) {
        TransferEventListener sink = this.eventSink;
        if (sink != null) sink.fireTLSCertValidate(keyId, certificateBase64, accepted);
    }

    /**
     * proceed is passed through for the sink to change; without a sink it stays as given.
     */
    @Override
    public final void prepareSession(String sessionName, boolean[] proceed) {
        TransferEventListener sink = this.eventSink;
        if (sink != null) sink.fireTLSHandshake(sessionName, proceed);
    }

    public final void setPassiveMode(boolean Enabled) {
        this.ftpClient.setPassiveMode(Enabled);
    }

    /**
     * Returns a setting as text. Numeric values collect in result and are turned into decimal by
     * Long.toString at the end, boolean settings return "True" or "False" directly, and unknown
     * names go to the superclass.
     */
    @Override
    public final String getProperty(String name) {
        long result = 0;
        if (ValueUtils.equalsIgnoreCaseNullable(name, "ErrorOrigin")) {
            result = this.errorOrigin;
        } else if (ValueUtils.equalsIgnoreCaseNullable(name, "ErrorSeverity")) {
            result = this.errorSeverity;
        } else if (ValueUtils.equalsIgnoreCaseNullable(name, "CopyMode")) {
            // A null or unrecognized copy mode reads as "0".
            if (this.copyMode != null) {
                TSBFileCopyMode cm = this.copyMode;
                if (cm == TSBFileCopyMode.fcmCopy) result = 0;
                else if (cm == TSBFileCopyMode.fcmCopyAndDeleteImmediate) result = 1;
                else if (cm == TSBFileCopyMode.fcmCopyAndDeleteOnCompletion) result = 2;
                else result = 0;
            } else { result = 0; }
        } else if (ValueUtils.equalsIgnoreCaseNullable(name, "CaseSensitive")) {
            if (!this.caseSensitive) return "False"; else return "True";
        } else if (ValueUtils.equalsIgnoreCaseNullable(name, "CaseConversion")) {
            if (this.caseConversion != null) {
                TSBCaseConversion cc = this.caseConversion;
                if (cc == TSBCaseConversion.sccNone) result = 0;
                else if (cc == TSBCaseConversion.sccLower) result = 1;
                else if (cc == TSBCaseConversion.sccUpper) result = 2;
                else result = 0;
            } else { result = 0; }
        } else if (ValueUtils.equalsIgnoreCaseNullable(name, "ExtMLSTSupported")) {
            if (!this.ftpClient.getExtMLSTSupported()) return "False"; else return "True";
        } else if (ValueUtils.equalsIgnoreCaseNullable(name, "ExtMDTMSupported")) {
            if (!this.ftpClient.getExtMDTMSupported()) return "False"; else return "True";
        } else if (ValueUtils.equalsIgnoreCaseNullable(name, "ExtMFMTSupported")) {
            if (!this.ftpClient.getExtMFMTSupported()) return "False"; else return "True";
        } else if (ValueUtils.equalsIgnoreCaseNullable(name, "ExtSIZESupported")) {
            if (!this.ftpClient.getExtSIZESupported()) return "False"; else return "True";
        } else if (ValueUtils.equalsIgnoreCaseNullable(name, "ExtRESTSupported")) {
            if (!this.ftpClient.getExtRESTSupported()) return "False"; else return "True";
        } else if (ValueUtils.equalsIgnoreCaseNullable(name, "ExtXCRCSupported")) {
            if (!this.ftpClient.getExtXCRCSupported()) return "False"; else return "True";
        } else if (ValueUtils.equalsIgnoreCaseNullable(name, "ExtXMD5Supported")) {
            if (!this.ftpClient.getExtXMD5Supported()) return "False"; else return "True";
        } else if (ValueUtils.equalsIgnoreCaseNullable(name, "ExtXSHA1Supported")) {
            if (!this.ftpClient.getExtXSHA1Supported()) return "False"; else return "True";
        } else if (ValueUtils.equalsIgnoreCaseNullable(name, "ExtOPTSUTF8Supported")) {
            if (!this.ftpClient.getExtOPTSUTF8Supported()) return "False"; else return "True";
        } else if (ValueUtils.equalsIgnoreCaseNullable(name, "ExtHOSTSupported")) {
            if (!this.ftpClient.getExtHOSTSupported()) return "False"; else return "True";
        } else if (ValueUtils.equalsIgnoreCaseNullable(name, "LocalNewLineConvention")) {
            byte[] bytes = this.ftpClient.getLocalNewLineConvention();
            return ValueUtils.toHex(bytes, (bytes != null) ? bytes.length : 0);
        } else if (ValueUtils.equalsIgnoreCaseNullable(name, "AuthCmd")) {
            // AuthCmd codes 1 to 4 come back unchanged; 0 or any other value gives "0".
            short cmd = this.ftpClient.getAuthCmd();
            if (cmd != 0) {
                if (cmd == 1) result = 1;
                else if (cmd == 2) result = 2;
                else if (cmd == 3) result = 3;
                else if (cmd == 4) result = 4;
                else {
                    if (cmd == 0) result = 0;
                    else if (cmd == 1) result = 1;
                    else if (cmd == 2) result = 2;
                    else if (cmd == 3) result = 3;
                    else if (cmd == 4) result = 4;
                    else result = 0;
                }
            } else {
                result = 0;
            }
        } else if (ValueUtils.equalsIgnoreCaseNullable(name, "AccountInfo")) {
            return this.ftpClient.getAccountInfo();
        } else if (ValueUtils.equalsIgnoreCaseNullable(name, "ModeZ")) {
            if (!this.ftpClient.getModeZ()) return "False"; else return "True";
        } else if (ValueUtils.equalsIgnoreCaseNullable(name, "FTPBufferSize")) {
            result = this.ftpClient.getFTPBufferSize();
        } else if (ValueUtils.equalsIgnoreCaseNullable(name, "FTPTextBufferSize")) {
            result = this.ftpClient.getFTPTextBufferSize();
        } else if (ValueUtils.equalsIgnoreCaseNullable(name, "ListenTimeout")) {
            result = this.ftpClient.getListenTimeout();
        } else if (ValueUtils.equalsIgnoreCaseNullable(name, "TransferTimeout")) {
            result = this.ftpClient.getTransferTimeout();
        } else if (ValueUtils.equalsIgnoreCaseNullable(name, "TransferKeepAliveInterval")) {
            result = this.ftpClient.getTransferKeepAliveInterval();
        } else if (ValueUtils.equalsIgnoreCaseNullable(name, "TLSLayerKeepAlives")) {
            // Only bit 32 decides this answer. The Options property below returns the full word
            // with bit 32 included, e.g. "37" after Options=5 and then TLSLayerKeepAlives=True.
            long optBits = this.ftpClient.getOptions();
            if ((optBits & 32) != 32) return "False"; else return "True";
        } else if (ValueUtils.equalsIgnoreCaseNullable(name, "ConcurrentConnections")) {
            result = this.ftpClient.getConcurrentConnections();
        } else if (ValueUtils.equalsIgnoreCaseNullable(name, "MinSizeForConcurrentDownload")) {
            result = this.ftpClient.getMinSizeForConcurrentDownload();
        } else if (ValueUtils.equalsIgnoreCaseNullable(name, "Options")) {
            result = this.ftpClient.getOptions();
        } else if (ValueUtils.equalsIgnoreCaseNullable(name, "UseProxySettingsForDataChannel")) {
            if (!this.ftpClient.getUseProxySettingsForDataChannel()) return "False"; else return "True";
        } else if (ValueUtils.equalsIgnoreCaseNullable(name, "TempPath")) {
            return this.tempPath;
        } else if (ValueUtils.equalsIgnoreCaseNullable(name, "CloseQuietly")) {
            if (!this.closeQuietly) return "False"; else return "True";
        } else if (ValueUtils.equalsIgnoreCaseNullable(name, "EventOrigin")) {
            // Returns 0 when there is no client, 2 when the client reports that the current event
            // came from the data channel, and 1 otherwise.
            if (this.ftpClient == null) {
                result = 0;
            } else if (this.ftpClient.getEvtOriginatesFromDataChannel()) {
                result = 2;
            } else {
                result = 1;
            }
        } else if (ValueUtils.equalsIgnoreCaseNullable(name, "ControlChannelLog")) {
            return this.controlChannelLog;
        } else {
            return super.getProperty(name);
        }
        return Long.toString(result);
    }

    /**
     * Sends one string of the form hashAlg;status under the name TLSExtensions.CertificateStatus.
     * A null hashAlg leaves just ";" before the status, and a null status leaves the prefix alone,
     * so null and "good" give ";good".
     */
    @Override
    public final void setOcspStatus(String hashAlg, String status) {
        TransferEventListener sink = this.eventSink;
        if (sink != null) {
            String prefix = (hashAlg != null) ? hashAlg + ";" : ";";
            sink.fireNotification("TLSExtensions.CertificateStatus", (prefix != null) ? (status == null ? prefix : prefix + status) : null);
        }
    }

    public final void clearPassword(String base) {
        this.ftpClient.setPassword("");
    }

    /**
     * Deletes a remote file in the same direct way as renameFile, without the certificate buffer
     * reset or cleanup.
     */
    public final void deleteFile(String path) {
        if (SBStrUtils.stringIsEmpty(path)) {
            ValueUtils.throwHexError(0x100001, "The remote filename is empty");
        }
        if (!this.ftpClient.getActive()) {
            ValueUtils.throwHexError(0x100003, "The client is not connected");
        }
        try {
            fireIntercept(0, "FTPClient.BeforeDeleteFile.FTPClient", this.ftpClient);
            this.ftpClient.delete(path);
        } catch (Exception ex) {
            CodeUtils.throwWithMessage(ex, describeError(ex, "Delete file operation failed"));
        }
    }

    /**
     * Creates a remote directory, handling guards and failures in the same direct way as
     * renameFile.
     */
    public final void makeDirectory(String path) {
        if (SBStrUtils.stringIsEmpty(path)) {
            ValueUtils.throwHexError(0x100001, "The remote directory is empty");
        }
        if (!this.ftpClient.getActive()) {
            ValueUtils.throwHexError(0x100003, "The client is not connected");
        }
        try {
            fireIntercept(0, "FTPClient.BeforeMakeDir.FTPClient", this.ftpClient);
            this.ftpClient.makeDir(path);
        } catch (Exception ex) {
            CodeUtils.throwWithMessage(ex, describeError(ex, "Make directory operation failed"));
        }
    }

    /**
     * Sends a raw command and returns the int that sendCmd gives back, passing an empty short
     * array as its second argument.
     */
    public final int sendCommand(String command) {
        int result = 0;
        if (SBStrUtils.stringIsEmpty(command)) {
            ValueUtils.throwHexError(0x100001, "No command was supplied");
        }
        if (!this.ftpClient.getActive()) {
            ValueUtils.throwHexError(0x100003, "The client is not connected");
        }
        try {
            fireIntercept(0, "FTPClient.BeforeSendCommand.FTPClient", this.ftpClient);
            result = this.ftpClient.sendCmd(command, new short[0]);
        } catch (Exception ex) {
            CodeUtils.throwWithMessage(ex, describeError(ex, "Operation failed"));
        }
        return result;
    }

    // Rethrows any throwable without having to declare checked exceptions.
    @SuppressWarnings("unchecked")
    private static <X extends Throwable> RuntimeException undeclared(Throwable thrown) throws X {
        // The unchecked cast to X, which call sites infer as RuntimeException, lets any throwable,
        // checked or not, propagate unchanged. The return type is never produced, but it lets
        // callers write throw undeclared(...) so Java treats that branch as ending.
        throw (X) thrown;
    }

}
