package obnorix.FTPS.Server;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;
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
import obnorix.SSL.TSBSSLRemoteDecryptEvent;
import obnorix.SSL.TSBSSLRemoteSignEvent;

/**
 * Per-connection thread for TElSimpleFTPSServer. It answers TElFTPSServer callbacks either through
 * its own file system adapter or by passing them to user events.
 */
public class TElSimpleFTPSServerSessionThread extends TElThread 
{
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
    protected int FFileAction;
    protected DestructibleObject FOpenedFile;
    protected String FRootDirectory;
    protected String FCurrentDirectory;
    /**
     * Byte offset from REST. Most other commands reset it to 0.
     */
    protected long FRestartAt;
    protected int FDataSpoolLen;
    protected TElCustomFileSystemAdapter FFileSystemAdapter;
    /**
     * True only when this session made its own adapter clone at login.
     */
    protected boolean FReleaseFileSystemAdapter;
    protected TElFTPSServer FFTPSServer;
    
    public final void handleFTPSServerPasswordAuth(
        DestructibleObject sender, 
        String username, 
        String password, 
        TSBBoolean allow) throws CloneNotSupportedException
    {
        TSBString basePath = new TSBString();
        
        if ((SBDumper.Dumper != null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
        {
            // The one-element array serves as the output parameter of ArrayHelper.concat.
            String[] loginMessage = new String[1];
            ArrayHelper.initialize(loginMessage, 0);
            loginMessage[0] = "";
            ArrayHelper.concat("Login: ", username, loginMessage);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer", 
                    "SBSimpleFTPSServer", "TElSimpleFTPSServer", 
                    "HandleFTPSServerPasswordAuth", 
                    loginMessage[0]);
            
            String[] passwordMessage = new String[1];
            ArrayHelper.initialize(passwordMessage, 0);
            passwordMessage[0] = "";
            // Only asterisks of the password's length are logged, never the password. A null
            // password logs an empty string.
            ArrayHelper.concat("Password: ", SBUtils.stringOfChar('*', (password == null) ? 0 : password.length()), passwordMessage);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer", 
                    "SBSimpleFTPSServer", "TElSimpleFTPSServer", 
                    "HandleFTPSServerPasswordAuth", 
                    passwordMessage[0]);
        }
            
        TSBString.assign(FRootDirectory).fpcDeepCopy(basePath);

        if (getAllowAnonymous() && SBStrUtils.compareStr(SBStrUtils.lowerCase(username), "anonymous") == 0)
        {
            // allow is preset to true, so the handler's job for anonymous logins is to veto.
            // FAnonymousLogin is set only if allow is still true afterwards.
            TSBBoolean.assign(true).fpcDeepCopy(allow);
            if (FOnAuthAttempt.method.handler != null)
                FOnAuthAttempt.invoke(this, username, password, allow, basePath);

            if (TSBBoolean.assign(allow))
                FAnonymousLogin = true;
        }
        else
        {
            FOwner.getUsers().lock();
            try
            {
                // Starts as a denial, so if no entry matches, the login is refused unless the
                // handler allows it.
                TSBBoolean.assign(false).fpcDeepCopy(allow);
                int i = FOwner.getUsers().getCount() - 1;
                if (i >= 0)
                {
                    int index = -1;
                    // This scans entries 0..Count-1 under the users lock. The first name match
                    // with a valid password wins. With unique usernames, the first name match ends
                    // the search even if its password fails. Otherwise later entries with the same
                    // name are tried too.
                    do
                    {
                        index++;
                        if (SBStrUtils.stringEquals(FOwner.getUsers().getFTPSUsers(index).getName(), username, true))
                        {
                            if (!SBStrUtils.stringIsEmpty(FOwner.getUsers().getFTPSUsers(index).getBasePath()))
                                TSBString.assign(FOwner.getUsers().getFTPSUsers(index).getBasePath()).fpcDeepCopy(basePath);
                            
                            // Speed limits and base path are taken from every entry whose name
                            // matches, before its password is checked. A limit of 0 leaves the
                            // current setting unchanged.
                            if (FOwner.getUsers().getFTPSUsers(index).getIncomingSpeedLimit() != 0)
                                setIncomingSpeedLimit(FOwner.getUsers().getFTPSUsers(index).getIncomingSpeedLimit());
                            
                            if (FOwner.getUsers().getFTPSUsers(index).getOutgoingSpeedLimit() != 0)
                                setOutgoingSpeedLimit(FOwner.getUsers().getFTPSUsers(index).getOutgoingSpeedLimit());
                            
                            if (FOwner.getUsers().getFTPSUsers(index).isValidPassword(password))
                            {
                                TSBBoolean.assign(true).fpcDeepCopy(allow);
                                break;
                            }
                            else if (FOwner.getUsers().getUniqueUsernames())
                                break;
                        }
                    }
                    while (!(i <= index));
                }
            }
            finally
            {
                FOwner.getUsers().unlock();
            }

            // The handler runs after the user-list result, so it can overrule allow in either
            // direction and replace basePath. It is called whether or not a matching user was
            // found.
            if (FOnAuthAttempt.method.handler != null)
                FOnAuthAttempt.invoke(this, username, password, allow, basePath);
            
            FAnonymousLogin = false;
        }
        
        // A non-empty basePath, whether from the user entry or the handler, replaces the session
        // root. An empty one keeps the root copied in at the start.
        if (((basePath.value != null) && (basePath.value.length() > 0)))
            setRootDirectory(TSBString.assign(basePath));
        
        // The adapter is cloned only after a successful login and only once per session. It must
        // come after setRootDirectory above, so that its base path is the root that was just
        // chosen.
        if (TSBBoolean.and(allow, FFileSystemAdapter == null))
        {
            FFileSystemAdapter = (TElCustomFileSystemAdapter) FOwner.currentFSAdapter().clone();
            FFileSystemAdapter.setBasePath(FRootDirectory);
            FReleaseFileSystemAdapter = true;
        }
        
        if ((SBDumper.Dumper != null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
        {
            String[] allowMessage = new String[1];
            ArrayHelper.initialize(allowMessage, 0);
            allowMessage[0] = "";
            ArrayHelper.concat("Allow: ", SBUtils.sbBoolToStr(TSBBoolean.assign(allow)), allowMessage);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer", 
                    "SBSimpleFTPSServer", "TElSimpleFTPSServer", 
                    "HandleFTPSServerPasswordAuth", 
                    allowMessage[0]);
        }
    }
    
    public final byte[] handleFTPSServerRemoteDecrypt(
        DestructibleObject sender, 
        TElPublicKeyMaterial key, 
        TElPublicKeyCrypto crypter, 
        byte[] data)
    {
        // With no handler, the result is an empty array, not null.
        byte[] result = new byte[0];
        if (FOnRemoteDecrypt.method.handler != null)
            result = FOnRemoteDecrypt.invoke(this, key, crypter, data);
        
        return result;
    }
    
    public final byte[] handleFTPSServerRemoteSign(
        DestructibleObject sender, 
        TElPublicKeyMaterial key, 
        TElPublicKeyCrypto crypter, 
        byte[] data)
    {
        // With no handler, the result is an empty array, not null.
        byte[] result = new byte[0];
        if (FOnRemoteSign.method.handler != null)
            result = FOnRemoteSign.invoke(this, key, crypter, data);
        
        return result;
    }
    
    public final void handleFTPSServerRemoveDirectoryRequest(
        DestructibleObject sender, 
        TSBString path, 
        TSBInteger errorCode)
    {
        TSBInteger beforeResult = new TSBInteger();
        
        if ((SBDumper.Dumper != null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
        {
            String[] directoryMessage = new String[1];
            ArrayHelper.initialize(directoryMessage, 0);
            directoryMessage[0] = "";
            ArrayHelper.concat("Directory: ", path.value, directoryMessage);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer", 
                    "SBSimpleFTPSServer", "TElSimpleFTPSServer", 
                    "HandleFTPSServerRemoveDirectoryRequest", 
                    directoryMessage[0]);
        }
            
        TSBInteger.assign(1).fpcDeepCopy(beforeResult);
        if (FOnBeforeRemoveDirectory.method.handler != null)
        {
            FOnBeforeRemoveDirectory.invoke(this, TSBString.assign(path), beforeResult);
            // The handler returns 1 by default. 3 stops the request with 104449 and skips the
            // result event. 2 hands the removal to FOnRemoveDirectory.
            if (TSBInteger.equal(beforeResult, 3))
            {
                TSBInteger.assign(104449).fpcDeepCopy(errorCode);
                return;
            }
        }
        
        // Every command handled here except REST clears FRestartAt. A restart offset therefore
        // holds only until the next command.
        FRestartAt = 0;
        // When checkReadOnly returns true, nothing is removed and errorCode keeps the value that
        // call gave it. The result event still fires.
        if (!checkReadOnly(errorCode))
        {
            TSBInteger.assign(0).fpcDeepCopy(errorCode);
            if (!TSBInteger.equal(beforeResult, 2))
            {
                String fullPath = appendToCurrentDirectory(TSBString.assign(path));
                if (((fullPath != null) && (fullPath.length() > 0)))
                {
                    String localPath = localPathForPath(fullPath);
                    if (((localPath != null) && (localPath.length() > 0)) && FFileSystemAdapter.directoryExists(localPath))
                    {
                        TSBInteger.assign(FFileSystemAdapter.directoryRemove(localPath)).fpcDeepCopy(errorCode);
                    }
                }
            }
            else if (FOnRemoveDirectory.method.handler != null)
                FOnRemoveDirectory.invoke(this, path, errorCode);
            else
                TSBInteger.assign(103474).fpcDeepCopy(errorCode);
        }

        if (FOnRemoveDirectoryResult.method.handler != null)
            FOnRemoveDirectoryResult.invoke(this, TSBString.assign(path), errorCode);

        if ((SBDumper.Dumper != null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
        {
            String[] directoryMessage = new String[1];
            ArrayHelper.initialize(directoryMessage, 0);
            directoryMessage[0] = "";
            ArrayHelper.concat("Directory: ", path.value, directoryMessage);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer", 
                    "SBSimpleFTPSServer", "TElSimpleFTPSServer", 
                    "HandleFTPSServerRemoveDirectoryRequest", 
                    directoryMessage[0]);
            String[] errorMessage = new String[1];
            ArrayHelper.initialize(errorMessage, 0);
            errorMessage[0] = "";
            ArrayHelper.concat("ErrorCode: ", SBStrUtils.intToStr(errorCode.value), errorMessage);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer", 
                    "SBSimpleFTPSServer", "TElSimpleFTPSServer", 
                    "HandleFTPSServerRemoveDirectoryRequest", 
                    errorMessage[0]);
        }
    }
    
    public final void handleFTPSServerRestartTransferRequest(
        DestructibleObject sender, 
        long newOffset, 
        TSBBoolean accepted)
    {
        // Any offset is accepted and stored unchecked. It is used by the next transfer unless
        // another command clears it first.
        FRestartAt = newOffset;
        TSBBoolean.assign(true).fpcDeepCopy(accepted);
    }
    
    public final void handleFTPSServerSiteCommand(
        DestructibleObject sender, 
        String parameters, 
        TSBInteger errorCode, 
        TSBString response)
    {
        if ((SBDumper.Dumper != null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
        {
            String[] parametersMessage = new String[1];
            ArrayHelper.initialize(parametersMessage, 0);
            parametersMessage[0] = "";
            ArrayHelper.concat("Parameters: ", parameters, parametersMessage);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer", 
                    "SBSimpleFTPSServer", "TElSimpleFTPSServer", 
                    "HandleFTPSServerSiteCommand", 
                    parametersMessage[0]);
        }
            
        FRestartAt = 0;
        if (FOnSiteCommand.method.handler != null)
            FOnSiteCommand.invoke(this, parameters, errorCode, response);
        
        if ((SBDumper.Dumper != null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
        {
            String[] errorMessage = new String[1];
            ArrayHelper.initialize(errorMessage, 0);
            errorMessage[0] = "";
            ArrayHelper.concat("ErrorCode: ", SBStrUtils.intToStr(errorCode.value), errorMessage);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer", 
                    "SBSimpleFTPSServer", "TElSimpleFTPSServer", 
                    "HandleFTPSServerSiteCommand", 
                    errorMessage[0]);
            String[] responseMessage = new String[1];
            ArrayHelper.initialize(responseMessage, 0);
            responseMessage[0] = "";
            ArrayHelper.concat("Response: ", response.value, responseMessage);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer", 
                    "SBSimpleFTPSServer", "TElSimpleFTPSServer", 
                    "HandleFTPSServerSiteCommand", 
                    responseMessage[0]);
        }
    }
    
    public final void handleFTPSServerStatusRequest(DestructibleObject sender, TSBString status)
    {
        FRestartAt = 0;
        // The status reply is always "OK".
        TSBString.assign("OK").fpcDeepCopy(status);
    }
    
    public final void handleFTPSServerTransferCompleted(DestructibleObject sender)
    {
        TSBInteger errorCode = new TSBInteger();
        
        if (FOpenedFile != null)
        {
            if (FFileAction != 2)
            {
                FFileSystemAdapter.fileClose(FOpenedFile);
                FOpenedFile = null;
            }
            else
            {
                // FOpenedFile is cleared before the handler runs, so the session holds no open
                // file even if the exception below is thrown.
                FOpenedFile = null;
                TSBInteger.assign(0).fpcDeepCopy(errorCode);
                if (FOnTransferCompleted.method.handler != null)
                    FOnTransferCompleted.invoke(this, errorCode);
                else
                    TSBInteger.assign(103474).fpcDeepCopy(errorCode);
                
                // A non-zero code throws, which skips FOnTransferCompletedResult. That result
                // event fires only after a clean close.
                if (TSBInteger.not_equal(errorCode, 0))
                    throw new EElSimpleFTPSServerError(TSBInteger.assign(errorCode), "Close operation failed due to error %d", 
                            TSBInteger.assign(errorCode));
            }
            
            if (FOnTransferCompletedResult.method.handler != null)
                FOnTransferCompletedResult.invoke(this);
        }
    }
    
    public final void handleFTPSServerTransferDataAvailable(
        DestructibleObject sender, 
        byte[] written)
    {
        TSBInteger errorCode = new TSBInteger();
        // If no file is open, the incoming data is dropped and no error is raised.
        if (FOpenedFile != null)
        {
            if ((SBDumper.Dumper != null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
            {
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer", 
                        "SBSimpleFTPSServer", "TElSimpleFTPSServer", 
                        "HandleFTPSServerTransferDataAvailable", "Buffer:");
                SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer", 
                        "SBSimpleFTPSServer", "TElSimpleFTPSServer", 
                        "HandleFTPSServerTransferDataAvailable", written, 0, 
                        (null == written) ? 0 : written.length);
            }

            // Any non-zero code from the adapter or the handler throws and aborts the upload.
            TSBInteger.assign(0).fpcDeepCopy(errorCode);
            if (FFileAction != 2)
            {
                FFileSystemAdapter.fileWrite(
                    FOpenedFile, 
                    written, 
                    0, 
                    (null == written) ? 0 : written.length, 
                    errorCode);
                
                if (TSBInteger.not_equal(errorCode, 0))
                    throw new EElSimpleFTPSServerError(TSBInteger.assign(errorCode), "Write operation failed due to error %d", 
                            TSBInteger.assign(errorCode));
            }
            else
            {
                if (FOnWriteFile.method.handler != null)
                    FOnWriteFile.invoke(this, written, errorCode);
                else
                    TSBInteger.assign(103474).fpcDeepCopy(errorCode);
                
                if (TSBInteger.not_equal(errorCode, 0))
                    throw new EElSimpleFTPSServerError(TSBInteger.assign(errorCode), "Write operation failed due to error %d", 
                            TSBInteger.assign(errorCode));
            }
        }
    }
    
    public final void handleFTPSServerTransferDataNeeded(
        DestructibleObject sender, 
        byte[] buffer, 
        int maxSize, 
        TSBInteger written)
    {
        TSBInteger errorCode = new TSBInteger();
        
        if (FOpenedFile != null)
        {
            TSBInteger.assign(0).fpcDeepCopy(errorCode);
            // When FFileAction is 2, file data goes through the FOnReadFile, FOnWriteFile and
            // FOnTransferCompleted events instead of the file system adapter. In that mode a
            // missing handler gives error 103474.
            if (FFileAction != 2)
            {
                // Once FDataSpoolLen reaches 262144, no data is read and written is 0. The file
                // position does not move, so the same bytes are read on a later call.
                if (FDataSpoolLen >= 262144)
                {
                    TSBInteger.assign(0).fpcDeepCopy(written);
                }
                else
                {
                    TSBInteger.assign(
                        FFileSystemAdapter.fileRead(
                            FOpenedFile,
                            buffer,
                            0,
                            maxSize,
                            errorCode)).fpcDeepCopy(written);
                    if (TSBInteger.not_equal(errorCode, 0))
                        throw new EElSimpleFTPSServerError(TSBInteger.assign(errorCode), "Read operation failed due to error %d", 
                                    TSBInteger.assign(errorCode));

                    // Reaching end of file here is what signals the end of the download. Reading
                    // to position equal to size ends it in the same call that returns the last
                    // bytes.
                    if (FFileSystemAdapter.fileGetSize(FOpenedFile) == FFileSystemAdapter.fileGetPosition(FOpenedFile))
                        FFTPSServer.transferDataFinished();
                }
            }
            else
            {
                if (FOnReadFile.method.handler != null)
                    FOnReadFile.invoke(this, buffer, maxSize, written, errorCode);
                else
                    TSBInteger.assign(103474).fpcDeepCopy(errorCode);
                
                if (TSBInteger.not_equal(errorCode, 0))
                    throw new EElSimpleFTPSServerError(TSBInteger.assign(errorCode), "Read operation failed due to error %d", 
                            TSBInteger.assign(errorCode));
                
                // In event mode the handler ends the download by returning 0 bytes. A handler that
                // never does so keeps the transfer open.
                if (TSBInteger.equal(written, 0))
                    FFTPSServer.transferDataFinished();
            }
        }
        else
            TSBInteger.assign(0).fpcDeepCopy(written);
        
        if ((SBDumper.Dumper != null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
        {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer", 
                    "SBSimpleFTPSServer", "TElSimpleFTPSServer", 
                    "HandleFTPSServerTransferDataNeeded", "Buffer:");
            SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer", 
                    "SBSimpleFTPSServer", "TElSimpleFTPSServer", 
                    "HandleFTPSServerTransferDataNeeded", buffer, 0, maxSize);
            String[] maxSizeMessage = new String[1];
            ArrayHelper.initialize(maxSizeMessage, 0);
            maxSizeMessage[0] = "";
            ArrayHelper.concat("MaxSize: ", SBStrUtils.intToStr(maxSize), maxSizeMessage);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer", 
                    "SBSimpleFTPSServer", "TElSimpleFTPSServer", 
                    "HandleFTPSServerTransferDataNeeded", 
                    maxSizeMessage[0]);
            String[] writtenMessage = new String[1];
            ArrayHelper.initialize(writtenMessage, 0);
            writtenMessage[0] = "";
            ArrayHelper.concat("Written: ", SBStrUtils.intToStr(written.value), writtenMessage);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer", 
                    "SBSimpleFTPSServer", "TElSimpleFTPSServer", 
                    "HandleFTPSServerTransferDataNeeded", 
                    writtenMessage[0]);
        }
    }
    
    public final void handleFTPSServerTransferProgress(
            DestructibleObject sender, 
            long progress, 
            long maxProgress, 
            TSBBoolean canContinue)
    {
        if (FOnTransferProgress.method.handler != null)
            FOnTransferProgress.invoke(this, progress, maxProgress, canContinue);
    }
    
    public final void handleFTPSServerUsernameReceived(
        DestructibleObject sender, 
        String username, 
        TSBBoolean allow, 
        TSBBoolean valid)
    {
        // The name is compared case-insensitively, so "Anonymous" counts as anonymous. All other
        // names are allowed here and checked at the password stage. valid is always true.
        if (SBStrUtils.compareStr(SBStrUtils.lowerCase(username), "anonymous") == 0)
            TSBBoolean.assign(getAllowAnonymous()).fpcDeepCopy(allow);
        else
            TSBBoolean.assign(true).fpcDeepCopy(allow);
        TSBBoolean.assign(true).fpcDeepCopy(valid);
    }
    
    public final void handleFTPSServerWorkingDirectoryRequest(
        DestructibleObject sender, 
        TSBString path, 
        TSBInteger errorCode)
    {
        FRestartAt = 0;
        // Returns the current directory as stored, with errorCode 0.
        TSBString.assign(FCurrentDirectory).fpcDeepCopy(path);
        TSBInteger.assign(0).fpcDeepCopy(errorCode);
    }

}
