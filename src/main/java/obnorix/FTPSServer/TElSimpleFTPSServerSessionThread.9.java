package obnorix.FTPSServer;
import runtime.ArrayHelper;
import runtime.EventSender;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomFileSystemAdapter;
import obnorix.Base.TElPublicKeyCrypto;
import obnorix.Base.TElPublicKeyMaterial;
import obnorix.Base.TElThread;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;
import obnorix.SSLCommon.TSBSSLRemoteDecryptEvent;
import obnorix.SSLCommon.TSBSSLRemoteSignEvent;

/**
 * Session thread of a simple FTPS server. It answers the callbacks of its TElFTPSServer either
 * through a cloned file system adapter or, when FFileAction is 2, by forwarding file operations to
 * the On* events.
 */
public class TElSimpleFTPSServerSessionThread extends TElThread {
    protected TSBSimpleFTPSServerAuthAttemptEvent FOnAuthAttempt = new TSBSimpleFTPSServerAuthAttemptEvent();
    protected TSBFTPSServerTransferProgressEvent FOnTransferProgress = new TSBFTPSServerTransferProgressEvent();
    protected TSBFTPSServerSiteCommandEvent FOnSiteCommand = new TSBFTPSServerSiteCommandEvent();
    protected TSBFTPSServerBeforeRemoveDirectoryEvent FOnBeforeRemoveDirectory = new TSBFTPSServerBeforeRemoveDirectoryEvent();
    protected TSBFTPSServerRemoveDirectoryEvent FOnRemoveDirectory = new TSBFTPSServerRemoveDirectoryEvent();
    protected TSBFTPSServerReadFileEvent FOnReadFile = new TSBFTPSServerReadFileEvent();
    protected TSBFTPSServerWriteFileEvent FOnWriteFile = new TSBFTPSServerWriteFileEvent();
    protected TSBFTPSServerTransferCompletedEvent FOnTransferCompleted = new TSBFTPSServerTransferCompletedEvent();
    protected TSBFTPSServerTransferCompletedResultEvent FOnTransferCompletedResult = new TSBFTPSServerTransferCompletedResultEvent();
    protected TSBFTPSServerRemoveDirectoryResultEvent FOnRemoveDirectoryResult = new TSBFTPSServerRemoveDirectoryResultEvent();
    protected TSBSSLRemoteSignEvent FOnRemoteSign = new TSBSSLRemoteSignEvent();
    protected TSBSSLRemoteDecryptEvent FOnRemoteDecrypt = new TSBSSLRemoteDecryptEvent();
    protected TElSimpleFTPSServer FOwner;
    protected boolean FAnonymousLogin;
    /**
     * When this is 2, reads, writes and closes go to OnReadFile, OnWriteFile and
     * OnTransferCompleted instead of the adapter. Any other value uses FFileSystemAdapter
     * directly.
     */
    protected int FFileAction;
    protected EventSender FOpenedFile;
    protected String FRootDirectory;
    protected String FCurrentDirectory;
    /**
     * Offset stored by a restart request. Remove-directory, SITE, status and working-directory
     * requests reset it to 0.
     */
    protected long FRestartAt;
    /**
     * While this is at or above 262144, handleFTPSServerTransferDataNeeded reads nothing and
     * reports 0 bytes.
     */
    protected int FDataSpoolLen;
    protected TElCustomFileSystemAdapter FFileSystemAdapter;
    /**
     * Set when this thread cloned the adapter itself during password authentication.
     */
    protected boolean FReleaseFileSystemAdapter;
    protected TElFTPSServer FFTPSServer;

    /**
     * Logs the password only as asterisks of the same length, so "secret" is logged as "******".
     */
    public final void handleFTPSServerPasswordAuth(EventSender sender, String username, String password, TSBBoolean allowed) throws CloneNotSupportedException {
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            String[] line = new String[1];
            ArrayHelper.initString(line, 0);
            line[0] = "";
            ArrayHelper.concat(line, "Login: ", username);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerPasswordAuth", line[0]);
            String[] line2 = new String[1];
            ArrayHelper.initString(line2, 0);
            line2[0] = "";
            ArrayHelper.concat(line2, "Password: ", SBUtils.stringOfChar('*', password == null ? 0 : password.length()));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerPasswordAuth", line2[0]);
        }
        // The name is lowercased first, so "Anonymous" and "ANONYMOUS" also take the anonymous
        // path.
        if (this.getAllowAnonymous() && SBUtils.compareStr(SBStrUtils.lowerCase(username), "anonymous") == 0) {
            // Anonymous logins start out allowed so that OnAuthAttempt can veto them.
            // FAnonymousLogin is set only if the handler left the value true.
            TSBBoolean.assign(true).fpcDeepCopy(allowed);
            if (this.FOnAuthAttempt.method.handler != null) {
                this.FOnAuthAttempt.invoke(this, username, password, allowed);
            }
            if (TSBBoolean.assign(allowed)) {
                this.FAnonymousLogin = true;
            }
        } else {
            // The user list stays locked only for the lookup. OnAuthAttempt runs after unlock and
            // may still override the decision.
            this.FOwner.getUsers().lock();
            try {
                TElFTPSUser user = this.FOwner.getUsers().findFTPSUser(username);
                if (user == null) {
                    TSBBoolean.assign(false).fpcDeepCopy(allowed);
                } else {
                    TSBBoolean.assign(user.isValidPassword(password)).fpcDeepCopy(allowed);
                    // Base path and speed limits are copied from the user record whether or not
                    // the password matched. A zero limit leaves the current limit as it is.
                    if (!SBStrUtils.stringIsEmpty(user.getBasePath())) {
                        this.setRootDirectory(user.getBasePath());
                    }
                    if (user.getIncomingSpeedLimit() != 0) {
                        this.setIncomingSpeedLimit(user.getIncomingSpeedLimit());
                    }
                    if (user.getOutgoingSpeedLimit() != 0) {
                        this.setOutgoingSpeedLimit(user.getOutgoingSpeedLimit());
                    }
                }
            }
            finally {
                this.FOwner.getUsers().unlock();
            }
            if (this.FOnAuthAttempt.method.handler != null) {
                this.FOnAuthAttempt.invoke(this, username, password, allowed);
            }
            this.FAnonymousLogin = false;
        }
        // The adapter is cloned only once, on the first allowed login. It takes FRootDirectory as
        // its base, so a user base path set above must come before this step.
        if (TSBBoolean.and(allowed, this.FFileSystemAdapter == null)) {
            this.FFileSystemAdapter = (TElCustomFileSystemAdapter)this.FOwner.currentFSAdapter().clone();
            this.FFileSystemAdapter.setBasePath(this.FRootDirectory);
            this.FReleaseFileSystemAdapter = true;
        }
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            String[] line = new String[1];
            ArrayHelper.initString(line, 0);
            line[0] = "";
            ArrayHelper.concat(line, "Allow: ", SBUtils.sbBoolToStr(TSBBoolean.assign(allowed)));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerPasswordAuth", line[0]);
        }
    }

    /**
     * Returns an empty array when no OnRemoteDecrypt handler is assigned.
     */
    public final byte[] handleFTPSServerRemoteDecrypt(EventSender sender, TElPublicKeyMaterial keyMaterial, TElPublicKeyCrypto crypto, byte[] data) {
        byte[] decrypted = new byte[0];
        if (this.FOnRemoteDecrypt.method.handler != null) {
            decrypted = this.FOnRemoteDecrypt.invoke(this, keyMaterial, crypto, data);
        }
        return decrypted;
    }

    /**
     * Returns an empty array when no OnRemoteSign handler is assigned.
     */
    public final byte[] handleFTPSServerRemoteSign(EventSender sender, TElPublicKeyMaterial keyMaterial, TElPublicKeyCrypto crypto, byte[] data) {
        byte[] signature = new byte[0];
        if (this.FOnRemoteSign.method.handler != null) {
            signature = this.FOnRemoteSign.invoke(this, keyMaterial, crypto, data);
        }
        return signature;
    }

    public final void handleFTPSServerRemoveDirectoryRequest(EventSender sender, TSBString directory, TSBInteger errorCode) {
        TSBInteger cont = new TSBInteger();
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            String[] line = new String[1];
            ArrayHelper.initString(line, 0);
            line[0] = "";
            ArrayHelper.concat(line, "Directory: ", directory.value);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerRemoveDirectoryRequest", line[0]);
        }
        // OnBeforeRemoveDirectory may change this. 3 aborts with error 104449 and skips
        // OnRemoveDirectoryResult, and 2 hands removal to OnRemoveDirectory. Any other value
        // removes through the adapter.
        TSBInteger.assign(1).fpcDeepCopy(cont);
        if (this.FOnBeforeRemoveDirectory.method.handler != null) {
            this.FOnBeforeRemoveDirectory.invoke(this, TSBString.assign(directory), cont);
            if (TSBInteger.equal(cont, 3)) {
                TSBInteger.assign(104449).fpcDeepCopy(errorCode);
                return;
            }
        }
        this.FRestartAt = 0L;
        // When checkReadOnly returns true, errorCode keeps whatever value that call left in it.
        if (!this.checkReadOnly(errorCode)) {
            TSBInteger.assign(0).fpcDeepCopy(errorCode);
            if (TSBInteger.equal(cont, 2)) {
                if (this.FOnRemoveDirectory.method.handler != null) {
                    this.FOnRemoveDirectory.invoke(this, directory, errorCode);
                } else {
                    // Removal was handed to the event but nobody handles it, so error 103474 is
                    // reported.
                    TSBInteger.assign(103474).fpcDeepCopy(errorCode);
                }
            } else {
                String path = this.appendToCurrentDirectory(TSBString.assign(directory));
                // If the path resolves to empty or the directory does not exist, errorCode stays
                // 0.
                if ((path == null ? 0 : path.length()) > 0) {
                    path = this.localPathForPath(path);
                    if ((path == null ? 0 : path.length()) > 0 && this.FFileSystemAdapter.directoryExists(path)) {
                        TSBInteger.assign(this.FFileSystemAdapter.directoryRemove(path)).fpcDeepCopy(errorCode);
                    }
                }
            }
        }
        if (this.FOnRemoveDirectoryResult.method.handler != null) {
            this.FOnRemoveDirectoryResult.invoke(this, TSBString.assign(directory), errorCode);
        }
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            String[] line = new String[1];
            ArrayHelper.initString(line, 0);
            line[0] = "";
            ArrayHelper.concat(line, "Directory: ", directory.value);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerRemoveDirectoryRequest", line[0]);
            String[] line2 = new String[1];
            ArrayHelper.initString(line2, 0);
            line2[0] = "";
            ArrayHelper.concat(line2, "ErrorCode: ", SBStrUtils.intToStr(errorCode.value));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerRemoveDirectoryRequest", line2[0]);
        }
    }

    /**
     * Every restart offset is accepted. It is only stored here and is not checked against any file
     * size.
     */
    public final void handleFTPSServerRestartTransferRequest(EventSender sender, long startFrom, TSBBoolean allowed) {
        this.FRestartAt = startFrom;
        TSBBoolean.assign(true).fpcDeepCopy(allowed);
    }

    public final void handleFTPSServerSiteCommand(EventSender sender, String command, TSBInteger errorCode, TSBString response) {
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            String[] line = new String[1];
            ArrayHelper.initString(line, 0);
            line[0] = "";
            ArrayHelper.concat(line, "Parameters: ", command);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerSiteCommand", line[0]);
        }
        this.FRestartAt = 0L;
        if (this.FOnSiteCommand.method.handler != null) {
            this.FOnSiteCommand.invoke(this, command, errorCode, response);
        }
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            String[] line = new String[1];
            ArrayHelper.initString(line, 0);
            line[0] = "";
            ArrayHelper.concat(line, "ErrorCode: ", SBStrUtils.intToStr(errorCode.value));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerSiteCommand", line[0]);
            String[] line2 = new String[1];
            ArrayHelper.initString(line2, 0);
            line2[0] = "";
            ArrayHelper.concat(line2, "Response: ", response.value);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerSiteCommand", line2[0]);
        }
    }

    /**
     * Status requests always answer "OK".
     */
    public final void handleFTPSServerStatusRequest(EventSender sender, TSBString statusString) {
        this.FRestartAt = 0L;
        TSBString.assign("OK").fpcDeepCopy(statusString);
    }

    public final void handleFTPSServerTransferCompleted(EventSender sender) {
        TSBInteger errorCode = new TSBInteger();
        // Does nothing, and does not fire OnTransferCompletedResult, when no file is open.
        if (this.FOpenedFile != null) {
            if (this.FFileAction != 2) {
                this.FFileSystemAdapter.fileClose(this.FOpenedFile);
                this.FOpenedFile = null;
            } else {
                // The handle is cleared before the event runs, so the file counts as closed even
                // if the handler reports an error and the exception below is thrown.
                this.FOpenedFile = null;
                TSBInteger.assign(0).fpcDeepCopy(errorCode);
                if (this.FOnTransferCompleted.method.handler != null) {
                    this.FOnTransferCompleted.invoke(this, errorCode);
                } else {
                    TSBInteger.assign(103474).fpcDeepCopy(errorCode);
                }
                if (TSBInteger.not_equal(errorCode, 0)) {
                    throw new EElSimpleFTPSServerError(TSBInteger.assign(errorCode), "Close operation failed due to error %d", TSBInteger.assign(errorCode));
                }
            }
            // This is reached only when closing did not throw.
            if (this.FOnTransferCompletedResult.method.handler != null) {
                this.FOnTransferCompletedResult.invoke(this);
            }
        }
    }

    public final void handleFTPSServerTransferDataAvailable(EventSender sender, byte[] buffer) {
        TSBInteger errorCode = new TSBInteger();
        // Incoming data is dropped when no file is open.
        if (this.FOpenedFile != null) {
            if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerTransferDataAvailable", "Buffer:");
                SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerTransferDataAvailable", buffer, 0, buffer == null ? 0 : buffer.length);
            }
            TSBInteger.assign(0).fpcDeepCopy(errorCode);
            if (this.FFileAction != 2) {
                this.FFileSystemAdapter.fileWrite(this.FOpenedFile, buffer, 0, buffer == null ? 0 : buffer.length, errorCode);
                if (TSBInteger.not_equal(errorCode, 0)) {
                    throw new EElSimpleFTPSServerError(TSBInteger.assign(errorCode), "Write operation failed due to error %d", TSBInteger.assign(errorCode));
                }
            } else {
                if (this.FOnWriteFile.method.handler != null) {
                    this.FOnWriteFile.invoke(this, buffer, errorCode);
                } else {
                    // Event-driven writes with no OnWriteFile handler fail with error 103474
                    // instead of discarding data silently.
                    TSBInteger.assign(103474).fpcDeepCopy(errorCode);
                }
                if (TSBInteger.not_equal(errorCode, 0)) {
                    throw new EElSimpleFTPSServerError(TSBInteger.assign(errorCode), "Write operation failed due to error %d", TSBInteger.assign(errorCode));
                }
            }
        }
    }

    public final void handleFTPSServerTransferDataNeeded(EventSender sender, byte[] buffer, int maxSize, TSBInteger bytesWritten) {
        TSBInteger errorCode = new TSBInteger();
        if (this.FOpenedFile != null) {
            TSBInteger.assign(0).fpcDeepCopy(errorCode);
            if (this.FFileAction != 2) {
                // 262144 bytes is 256 KiB. At or above it, 0 bytes are returned and no read is
                // made, which defers sending without ending the transfer.
                if (this.FDataSpoolLen >= 262144) {
                    TSBInteger.assign(0).fpcDeepCopy(bytesWritten);
                } else {
                    TSBInteger.assign(this.FFileSystemAdapter.fileRead(this.FOpenedFile, buffer, 0, maxSize, errorCode)).fpcDeepCopy(bytesWritten);
                    if (TSBInteger.not_equal(errorCode, 0)) {
                        throw new EElSimpleFTPSServerError(TSBInteger.assign(errorCode), "Read operation failed due to error %d", TSBInteger.assign(errorCode));
                    }
                    // The adapter path ends the transfer once the read position reaches the file
                    // size. A read that exactly fills the file therefore finishes in the same
                    // call.
                    if (this.FFileSystemAdapter.fileGetSize(this.FOpenedFile) == this.FFileSystemAdapter.fileGetPosition(this.FOpenedFile)) {
                        this.FFTPSServer.transferDataFinished();
                    }
                }
            } else {
                if (this.FOnReadFile.method.handler != null) {
                    this.FOnReadFile.invoke(this, buffer, maxSize, bytesWritten, errorCode);
                } else {
                    TSBInteger.assign(103474).fpcDeepCopy(errorCode);
                }
                if (TSBInteger.not_equal(errorCode, 0)) {
                    throw new EElSimpleFTPSServerError(TSBInteger.assign(errorCode), "Read operation failed due to error %d", TSBInteger.assign(errorCode));
                }
                // On the event path, a handler that returns 0 bytes marks the end of the data.
                if (TSBInteger.equal(bytesWritten, 0)) {
                    this.FFTPSServer.transferDataFinished();
                }
            }
        } else {
            // With no open file, 0 bytes are reported but transferDataFinished is not called.
            TSBInteger.assign(0).fpcDeepCopy(bytesWritten);
        }
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerTransferDataNeeded", "Buffer:");
            SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerTransferDataNeeded", buffer, 0, maxSize);
            String[] line = new String[1];
            ArrayHelper.initString(line, 0);
            line[0] = "";
            ArrayHelper.concat(line, "MaxSize: ", SBStrUtils.intToStr(maxSize));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerTransferDataNeeded", line[0]);
            String[] line2 = new String[1];
            ArrayHelper.initString(line2, 0);
            line2[0] = "";
            ArrayHelper.concat(line2, "Written: ", SBStrUtils.intToStr(bytesWritten.value));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerTransferDataNeeded", line2[0]);
        }
    }

    public final void handleFTPSServerTransferProgress(EventSender sender, long bytesTransferred, long bytesTotal, TSBBoolean cancel) {
        if (this.FOnTransferProgress.method.handler != null) {
            this.FOnTransferProgress.invoke(this, bytesTransferred, bytesTotal, cancel);
        }
    }

    public final void handleFTPSServerUsernameReceived(EventSender sender, String username, TSBBoolean passwordRequired, TSBBoolean allowed) {
        // Username checks never reject here; acceptance is decided later in
        // handleFTPSServerPasswordAuth. For "anonymous", passwordRequired follows
        // getAllowAnonymous.
        if (SBUtils.compareStr(SBStrUtils.lowerCase(username), "anonymous") == 0) {
            TSBBoolean.assign(this.getAllowAnonymous()).fpcDeepCopy(passwordRequired);
        } else {
            TSBBoolean.assign(true).fpcDeepCopy(passwordRequired);
        }
        TSBBoolean.assign(true).fpcDeepCopy(allowed);
    }

    public final void handleFTPSServerWorkingDirectoryRequest(EventSender sender, TSBString directory, TSBInteger errorCode) {
        this.FRestartAt = 0L;
        // Reports the virtual current directory, not the local path.
        TSBString.assign(this.FCurrentDirectory).fpcDeepCopy(directory);
        TSBInteger.assign(0).fpcDeepCopy(errorCode);
    }

    /**
     * Resolves a client path against the current directory and converts it to the adapter's
     * separators. For example, "/pub/a" with separator '\' becomes "\pub\a".
     */
    public final String localPathForPath(String virtualPath) {
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            String[] line = new String[1];
            ArrayHelper.initString(line, 0);
            line[0] = "";
            ArrayHelper.concat(line, "Path: ", virtualPath);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "LocalPathForPath", line[0]);
        }
        // An empty result from appendToCurrentDirectory is returned unchanged.
        virtualPath = this.appendToCurrentDirectory(virtualPath);
        if ((virtualPath == null ? 0 : virtualPath.length()) > 0) {
            int sz = virtualPath == null ? 0 : virtualPath.length();
            if (sz >= 1) {
                int i = 0;
                // replace every '/' (1-based position i) with the adapter's path separator
                do {
                    ++i;
                    if (virtualPath.charAt(i - 1) != '/') continue;
                    // setChar takes a 1-based index, which is why i is incremented before charAt(i
                    // - 1).
                    virtualPath = ArrayHelper.setChar(virtualPath, i, this.FFileSystemAdapter.getPathSeparator());
                } while (sz > i);
            }
        }
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            String[] line = new String[1];
            ArrayHelper.initString(line, 0);
            line[0] = "";
            ArrayHelper.concat(line, "Result: ", virtualPath);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "LocalPathForPath", line[0]);
        }
        return virtualPath;
    }
}
