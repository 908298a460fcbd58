package obnorix.FTPSServer;
import runtime.EventSender;
import runtime.ArrayHelper;

import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomFileSystemAdapter;
import obnorix.Base.TElDumper;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElSocket;
import obnorix.Base.TElThread;
import obnorix.Base.TElVFSOutputFileHandle;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBFileSeekOrigin;
import obnorix.Base.TSBFileShareMode;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;

public class TElSimpleFTPSServerSessionThread extends TElThread {
    protected int FDataPortRangeFrom;
    protected int FDataPortRangeTo;
    protected TElSocket FDataListeningSocket;
    protected String FListenAddress;
    protected String FPassiveModeAddress;
    protected int FFileAction;
    protected int FCurrOpType;
    protected String FCurrOpFilename;
    protected long FRestartAt;
    protected EventSender FOpenedFile;
    protected TElCustomFileSystemAdapter FFileSystemAdapter;
    protected TElSimpleFTPSServer FOwner;
    protected TElMemoryCertStorage FClientChain;
    protected TSBFTPSServerFileRetrieveEvent FOnFileRetrieve = new TSBFTPSServerFileRetrieveEvent();
    protected TSBFTPSServerFileStoreEvent FOnFileStore = new TSBFTPSServerFileStoreEvent();
    protected TSBFTPSServerMakeDirectoryEvent FOnMakeDirectory = new TSBFTPSServerMakeDirectoryEvent();
    protected TSBFTPSServerFileRetrieveResultEvent FOnFileRetrieveResult = new TSBFTPSServerFileRetrieveResultEvent();
    protected TSBFTPSServerFileStoreResultEvent FOnFileStoreResult = new TSBFTPSServerFileStoreResultEvent();
    protected TSBFTPSServerMakeDirectoryResultEvent FOnMakeDirectoryResult = new TSBFTPSServerMakeDirectoryResultEvent();
    protected TSBFTPSServerBeforeMakeDirectoryEvent FOnBeforeMakeDirectory = new TSBFTPSServerBeforeMakeDirectoryEvent();
    protected TSBFTPSServerBeforeFileRetrieveEvent FOnBeforeFileRetrieve = new TSBFTPSServerBeforeFileRetrieveEvent();
    protected TSBFTPSServerBeforeFileStoreEvent FOnBeforeFileStore = new TSBFTPSServerBeforeFileStoreEvent();
    protected boolean FAppend;

    /**
     * <p>
     * Handles FileRetrieve request from client.
     * </p>
     *
     * @param Path Path of the file to be transferred.
     * @param ErrorCode Error code.
     */
    public final void handleFTPSServerFileRetrieveRequest(EventSender Sender, final String Path, TSBInteger ErrorCode) {
        TSBInteger action = new TSBInteger();
        String s, curdir;
        TElDumper dmp = SBDumper.Dumper;

        if ((dmp != null) && (dmp.getLevel().fpcOrdinal() != 0)) {
            String[] msg = new String[1];
            ArrayHelper.initElement(msg, 0);
            msg[0] = "";
            ArrayHelper.concat(msg, "Path: ", Path);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer",
                    "HandleFTPSServerFileRetrieveRequest", msg[0]);
        }

        action.value = 1;

        if (FOnBeforeFileRetrieve.method.target != null) {
            FOnBeforeFileRetrieve.invoke(this, Path, FRestartAt, action);

            // An action of 3 from the before-handler rejects the request with 0x19801 and returns
            // at once, so neither the result event nor the closing debug dump fires.
            if (action.value == 3) {
                ErrorCode.value = 0x19801;
                return;
            }
        }

        // Preset so that an empty local path skips the open and still reports 0x19800 to the
        // result event.
        ErrorCode.value = 0x19800;
        FFileAction = TSBInteger.assign(action);
        // FCurrOpType is 1 for retrieve and 2 for store. It is set together with FFileAction and
        // FCurrOpFilename before the file is opened.
        FCurrOpType = 1;
        FCurrOpFilename = Path;

        // An action of 2 hands the transfer to the FOnFileRetrieve event instead of the file
        // system adapter. Any other action opens the local file.
        if (action.value != 2) {
            s = appendToCurrentDirectory(Path);
            curdir = localPathForPath(s);

            if (((curdir) != null ? curdir.length() : 0) > 0) {
                try {
                    TElVFSOutputFileHandle handle = new TElVFSOutputFileHandle();
                    ErrorCode.value = FFileSystemAdapter.fileOpen(curdir, 1, TSBFileShareMode.ssmDenyWrite, handle);

                    if (ErrorCode.value == 0) {
                        FOpenedFile = handle.Handle;

                        // The offset is applied only when positive and smaller than the file size.
                        // Otherwise reading starts at the beginning.
                        if (FRestartAt > 0)
                            if (FFileSystemAdapter.fileGetSize(FOpenedFile) > FRestartAt)
                                FFileSystemAdapter.fileSeek(FOpenedFile, FRestartAt, TSBFileSeekOrigin.sfsoBegin);

                        // The restart offset is used for one transfer only. After a failed open it
                        // is kept and applies to the next request.
                        FRestartAt = 0;
                    }
                }
                catch (Exception ex) {
                    // Rethrows only when the default handler asks for it. Otherwise the exception
                    // is swallowed and ErrorCode keeps its last value.
                    if (SBBaseClasses.defaultExceptionHandler(ex))
                        throw ex;
                }
            }
        }
        else if (FOnFileRetrieve.method.target == null) {
            ErrorCode.value = 0x19432;
        }
        else {
            FOnFileRetrieve.invoke(this, Path, FRestartAt, ErrorCode);

            if (ErrorCode.value == 0) {
                // A fresh EventSender marks that a file is open even though the data comes through
                // the event rather than the adapter.
                FOpenedFile = new EventSender();
                FRestartAt = 0;
            }
        }

        if (FOnFileRetrieveResult.method.target != null)
            FOnFileRetrieveResult.invoke(this, Path, ErrorCode);

        // The dumper is read again because it may have changed during the event calls.
        dmp = SBDumper.Dumper;
        if ((dmp != null) && (dmp.getLevel().fpcOrdinal() != 0)) {
            String[] msg = new String[1];
            ArrayHelper.initElement(msg, 0);
            msg[0] = "";
            ArrayHelper.concat(msg, "ErrorCode: ", SBStrUtils.intToStr(ErrorCode.value));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer",
                    "HandleFTPSServerFileRetrieveRequest", msg[0]);
        }
    }

    /**
     * <p>
     * Handles FileStore request from client.
     * </p>
     *
     * @param Path Path of the file to be transferred.
     * @param ErrorCode Error code.
     */
    public final void handleFTPSServerFileStoreRequest(EventSender Sender, final String Path, TSBInteger ErrorCode) {
        TSBInteger action = new TSBInteger();
        String s, localfname;
        int openmode;
        TElDumper dmp = SBDumper.Dumper;

        if ((dmp != null) && (dmp.getLevel().fpcOrdinal() != 0)) {
            String[] msg = new String[1];
            ArrayHelper.initElement(msg, 0);
            msg[0] = "";
            ArrayHelper.concat(msg, "Path: ", Path);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer",
                    "HandleFTPSServerFileStoreRequest", msg[0]);
        }

        action.value = 1;

        if (FOnBeforeFileStore.method.target != null) {
            FOnBeforeFileStore.invoke(this, Path, FRestartAt, FAppend, action);

            if (action.value == 3) {
                ErrorCode.value = 0x19801;
                return;
            }
        }

        // When checkReadOnly returns true, the whole store is skipped, but the result event below
        // still fires with whatever ErrorCode then holds.
        if (!checkReadOnly(ErrorCode)) {
            ErrorCode.value = 0x19800;
            FFileAction = TSBInteger.assign(action);
            FCurrOpType = 2;
            FCurrOpFilename = Path;

            if (action.value != 2) {
                s = appendToCurrentDirectory(Path);
                localfname = localPathForPath(s);

                if (((localfname) != null ? localfname.length() : 0) > 0) {
                    try {
                        TElVFSOutputFileHandle handle = new TElVFSOutputFileHandle();

                        // A new file is opened with mode 4. An existing file gets 0x0012 only for
                        // a plain overwrite (no append, no restart offset) and 0x0002 otherwise;
                        // the two modes differ only in the 0x0010 bit.
                        if (!FFileSystemAdapter.fileExists(localfname))
                            ErrorCode.value = FFileSystemAdapter.fileOpen(localfname, 4, TSBFileShareMode.ssmExclusive, handle);
                        else {
                            if (!FAppend && (FRestartAt == 0)) openmode = 0x0012;
                            else openmode = 0x0002;

                            ErrorCode.value = FFileSystemAdapter.fileOpen(localfname, openmode, TSBFileShareMode.ssmExclusive, handle);
                        }

                        // Unlike retrieve, the handle is stored even when the open failed, so
                        // FOpenedFile can hold whatever handle.Handle holds after a failed open.
                        FOpenedFile = handle.Handle;

                        if (ErrorCode.value == 0) {
                            // Seeks to the restart offset only when the file is longer than it,
                            // otherwise to the end. Size 1000 with offset 400 starts at 400; size
                            // 300 with offset 400 starts at 300.
                            if (FFileSystemAdapter.fileGetSize(FOpenedFile) > FRestartAt)
                                FFileSystemAdapter.fileSeek(FOpenedFile, FRestartAt, TSBFileSeekOrigin.sfsoBegin);
                            else
                                FFileSystemAdapter.fileSeek(FOpenedFile, 0, TSBFileSeekOrigin.sfsoEnd);

                            FRestartAt = 0;
                        }
                    }
                    catch (Exception ex) {
                        if (SBBaseClasses.defaultExceptionHandler(ex))
                            throw ex;

                        // A swallowed exception always reports 0x19800, whatever code the adapter
                        // call had set.
                        ErrorCode.value = 0x19800;
                    }
                }
            }
            else if (FOnFileStore.method.target == null)
                ErrorCode.value = 0x19432;
            else {
                FOnFileStore.invoke(this, Path, FRestartAt, FAppend, ErrorCode);

                if (ErrorCode.value == 0) {
                    FOpenedFile = new EventSender();
                    FRestartAt = 0;
                }
            }
        }

        if (FOnFileStoreResult.method.target != null)
            FOnFileStoreResult.invoke(this, Path, ErrorCode);

        dmp = SBDumper.Dumper;
        if ((dmp != null) && (dmp.getLevel().fpcOrdinal() != 0)) {
            String[] msg = new String[1];
            ArrayHelper.initElement(msg, 0);
            msg[0] = "";
            ArrayHelper.concat(msg, "ErrorCode: ", SBStrUtils.intToStr(ErrorCode.value));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer",
                    "HandleFTPSServerFileStoreRequest", msg[0]);
        }
    }

    /**
     * <p>
     * Handles MakeDirectory request from client.
     * </p>
     *
     * @param Directory Directory path.
     * @param ErrorCode Error code.
     */
    public final void handleFTPSServerMakeDirectoryRequest(EventSender Sender, TSBString Directory, TSBInteger ErrorCode) {
        TSBInteger action = new TSBInteger();
        String s;
        TElDumper dmp = SBDumper.Dumper;

        if ((dmp != null) && (dmp.getLevel().fpcOrdinal() != 0)) {
            String[] msg = new String[1];
            ArrayHelper.initElement(msg, 0);
            msg[0] = "";
            ArrayHelper.concat(msg, "Directory: ", Directory.value);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer",
                    "HandleFTPSServerMakeDirectoryRequest", msg[0]);
        }

        action.value = 1;

        if (FOnBeforeMakeDirectory.method.target != null) {
            FOnBeforeMakeDirectory.invoke(this, TSBString.assign(Directory), action);

            if (action.value == 3) {
                ErrorCode.value = 0x19801;
                return;
            }
        }

        // Cleared before the read-only check, so a pending restart offset never carries over past
        // a directory request, even a refused one.
        FRestartAt = 0;

        if (!checkReadOnly(ErrorCode)) {
            // Preset to success, so an empty resolved path or local path leaves 0 without creating
            // anything.
            ErrorCode.value = 0;

            if (action.value != 2) {
                s = appendToCurrentDirectory(TSBString.assign(Directory));

                if ((s != null ? s.length() : 0) > 0) {
                    // Directory is overwritten with the full virtual path, so the result event and
                    // the closing dump see the resolved path, not the client's argument.
                    Directory.value = s;
                    s = localPathForPath(Directory.value);

                    if ((s != null ? s.length() : 0) > 0) {
                        ErrorCode.value = FFileSystemAdapter.directoryMake(s);
                    }
                }
            }
            else if (FOnMakeDirectory.method.target == null)
                ErrorCode.value = 0x19432;
            else {
                FOnMakeDirectory.invoke(this, Directory, ErrorCode);
            }
        }

        if (FOnMakeDirectoryResult.method.target != null)
            FOnMakeDirectoryResult.invoke(this, TSBString.assign(Directory), ErrorCode);

        dmp = SBDumper.Dumper;
        if ((dmp != null) && (dmp.getLevel().fpcOrdinal() != 0)) {
            String[] msg = new String[1];
            ArrayHelper.initElement(msg, 0);
            msg[0] = "";
            ArrayHelper.concat(msg, "Directory: ", Directory.value);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer",
                    "HandleFTPSServerMakeDirectoryRequest", msg[0]);
            String[] msg1 = new String[1];
            ArrayHelper.initElement(msg1, 0);
            msg1[0] = "";
            ArrayHelper.concat(msg1, "ErrorCode: ", SBStrUtils.intToStr(ErrorCode.value));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer",
                    "HandleFTPSServerMakeDirectoryRequest", msg1[0]);
        }
    }

    /**
     * <p>
     * Resets the restart offset and clears the client certificate chain.
     * </p>
     */
    public final void handleFTPSServerOpen(EventSender Sender) {
        // A new control connection starts with no restart offset and an empty client chain.
        FRestartAt = 0;
        FClientChain.clear();
    }

    /**
     * <p>
     * Handles PassiveMode request from client.
     * </p>
     *
     * @param Address Where to put server address for client connection (if success).
     * @param Port Where to put server port for client connection (if success).
     * @param Success Where to put result (is server started or not).
     */
    public final void handleFTPSServerPassiveModeRequest(EventSender Sender, TSBString Address, TSBInteger Port, TSBBoolean Success) {
        TElDumper dmp;

        Success.value = false;
        // Only one passive listener exists per session. A new passive request always frees the
        // previous socket first.
        if (FDataListeningSocket != null) {
            Object[] tmp = new Object[1];
            tmp[0] = FDataListeningSocket;
            SBUtils.freeAndNil(tmp);
            FDataListeningSocket = (TElSocket)tmp[0];
        }

        FDataListeningSocket = new TElSocket();
        FDataListeningSocket.getListenBinding().setLocalIntfAddress(FListenAddress);
        // Port 0 together with the range leaves the choice of port within
        // FDataPortRangeFrom..FDataPortRangeTo to the socket. The port actually used is read back
        // after listen.
        FDataListeningSocket.getListenBinding().setPort(0);
        FDataListeningSocket.getListenBinding().setPortRangeFrom(FDataPortRangeFrom);
        FDataListeningSocket.getListenBinding().setPortRangeTo(FDataPortRangeTo);
        // The data listener is always IPv4-only on its own flag. Dual-stack behaviour is still
        // copied from the owner's socket settings.
        FDataListeningSocket.setUseIPv6(false);
        FDataListeningSocket.getListenBinding().setDualStack(FOwner.FSocketSettings.getDualStack());

        dmp = SBDumper.Dumper;
        if ((dmp != null) && (dmp.getLevel().fpcOrdinal() != 0)) {
            String[] msg = new String[1];
            ArrayHelper.initElement(msg, 0);
            msg[0] = "";
            ArrayHelper.concat(msg, "ListenAddress: ", FListenAddress);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer",
                    "HandleFTPSServerPassiveModeRequest", msg[0]);
            String[] msg1 = new String[1];
            ArrayHelper.initElement(msg1, 0);
            msg1[0] = "";
            ArrayHelper.concat(msg1, "DataPort Range From: ", SBStrUtils.intToStr(FDataPortRangeFrom));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer",
                    "HandleFTPSServerPassiveModeRequest", msg1[0]);
            String[] msg2 = new String[1];
            ArrayHelper.initElement(msg2, 0);
            msg2[0] = "";
            ArrayHelper.concat(msg2, "DataPort Range To: ", SBStrUtils.intToStr(FDataPortRangeTo));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer",
                    "HandleFTPSServerPassiveModeRequest", msg2[0]);
        }

        try {
            if (FDataListeningSocket.bind() != 0)
                throw new EElSimpleFTPSServerError("Failed to bind server socket");

            // A listen failure raises the same message as a bind failure.
            if (FDataListeningSocket.listen() != 0)
                throw new EElSimpleFTPSServerError("Failed to bind server socket");

            Port.value = FDataListeningSocket.getBoundPort();

            if (((FPassiveModeAddress) != null ? FPassiveModeAddress.length() : 0) <= 0) {
                if (ArrayHelper.compare(FDataListeningSocket.getBoundAddress(), "0.0.0.0") != 0)
                    Address.value = FDataListeningSocket.getBoundAddress();
                else Address.value = "127.0.0.1";
            }
            else Address.value = FPassiveModeAddress;

            Success.value = true;
        }
        catch (Exception ex) {
            if (SBBaseClasses.defaultExceptionHandler(ex))
                throw ex;

            // On a bind or listen failure the whole session thread is terminated. Success stays
            // false and the closing dump is skipped.
            terminate();
            return;
        }

        dmp = SBDumper.Dumper;
        if ((dmp != null) && (dmp.getLevel().fpcOrdinal() != 0)) {
            String[] msg = new String[1];
            ArrayHelper.initElement(msg, 0);
            msg[0] = "";
            ArrayHelper.concat(msg, "Address: ", Address.value);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer",
                    "HandleFTPSServerPassiveModeRequest", msg[0]);
            String[] msg1 = new String[1];
            ArrayHelper.initElement(msg1, 0);
            msg1[0] = "";
            ArrayHelper.concat(msg1, "Port: ", SBStrUtils.intToStr(Port.value));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer",
                    "HandleFTPSServerPassiveModeRequest", msg1[0]);
            String[] msg2 = new String[1];
            ArrayHelper.initElement(msg2, 0);
            msg2[0] = "";
            ArrayHelper.concat(msg2, "Success: ", SBUtils.sbBoolToStr(TSBBoolean.assign(Success)));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer",
                    "HandleFTPSServerPassiveModeRequest", msg2[0]);
        }
    }
}
