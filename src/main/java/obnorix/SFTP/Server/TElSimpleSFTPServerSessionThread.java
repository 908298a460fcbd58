/*
 * Connects an SFTP subsystem running inside an SSH session to a file system adapter and to the
 * event handlers of the owning TElSimpleSFTPServer. When a client asks for "sftp",
 * getInternalSubsystem creates the SFTP handler and binds each of its events to a doSftp* method
 * here by method name and parameter types. Most of those methods share one pattern: a Before event
 * may set the mode to 3 to abort or to 2 to pass the work to the matching server event, the lazily
 * built adapter from getFSAdapter does it otherwise, and a Result event then sees the outcome.
 * Opened files and searches are wrapped in TElSFTPOperationState objects, which come back as the
 * handles of later read, write, close, hash and find calls. Adapter results are mapped to SFTP
 * status codes, and adapter entries are shaped into SFTP attributes and ls-style long names.
 */
package obnorix.SFTP.Server;

import app.crypto.support.AnsiString;
import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import java.util.Date;

import obnorix.Base.SBDateUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBRandom;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElCustomFileSystemAdapter;
import obnorix.Base.TElDiskFileSystemAdapter;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElStringList;
import obnorix.Base.TElVFSEntryInformation;
import obnorix.Base.TElVFSEntryInformationList;
import obnorix.Base.TElVFSOutputFileHandle;
import obnorix.Base.TNotifyEvent;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBFileSeekOrigin;
import obnorix.Base.TSBFileShareMode;
import obnorix.Base.TSBFileType;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBObject;
import obnorix.Base.TSBString;
import obnorix.FTPS.Server.ResultCopier;
import obnorix.SFTP.TElSFTPServerCloseHandleEvent;
import obnorix.SFTP.TElSFTPServerCopyRemoteFileEvent;
import obnorix.SFTP.TElSFTPServerCreateDirectoryEvent;
import obnorix.SFTP.TElSFTPServerCreateHardLinkEvent;
import obnorix.SFTP.TElSFTPServerCreateSymLinkEvent;
import obnorix.SFTP.TElSFTPServerFindCloseEvent;
import obnorix.SFTP.TElSFTPServerFindFirstEvent;
import obnorix.SFTP.TElSFTPServerFindNextEvent;
import obnorix.SFTP.TElSFTPServerOpenFileEvent;
import obnorix.SFTP.TElSFTPServerReadEvent;
import obnorix.SFTP.TElSFTPServerReadSymLinkEvent;
import obnorix.SFTP.TElSFTPServerRemoveEvent;
import obnorix.SFTP.TElSFTPServerRenameFileEvent;
import obnorix.SFTP.TElSFTPServerRequestAbsolutePathEvent;
import obnorix.SFTP.TElSFTPServerRequestAttributes2Event;
import obnorix.SFTP.TElSFTPServerRequestAttributesEvent;
import obnorix.SFTP.TElSFTPServerRequestAvailableSpaceEvent;
import obnorix.SFTP.TElSFTPServerRequestFileHashByHandleEvent;
import obnorix.SFTP.TElSFTPServerRequestFileHashEvent;
import obnorix.SFTP.TElSFTPServerRequestHomeDirectoryEvent;
import obnorix.SFTP.TElSFTPServerRequestStatVFSEvent;
import obnorix.SFTP.TElSFTPServerReturnPathEvent;
import obnorix.SFTP.TElSFTPServerSendVendorIDEvent;
import obnorix.SFTP.TElSFTPServerSetAttributes2Event;
import obnorix.SFTP.TElSFTPServerSetAttributesEvent;
import obnorix.SFTP.TElSFTPServerWriteEvent;
import obnorix.SFTP.TElSftpCheckFileExtension;
import obnorix.SFTP.TElSftpCheckFileReply;
import obnorix.SFTP.TElSftpFileAttributes;
import obnorix.SFTP.TElSftpFileInfo;
import obnorix.SFTP.TElSftpSpaceAvailableReply;
import obnorix.SFTP.TElSftpStatVFSReply;
import obnorix.SFTP.TElSftpVendorIDExtension;
import obnorix.SFTP.TSBSftpErrorEvent;
import obnorix.SFTP.TSBSftpFileType;
import obnorix.SFTP.TSBSftpRealpathControl;
import obnorix.SSH.Server.TElSSHSubsystemThread;
import obnorix.SSH.Server.TElSimpleSSHServerSessionThread;
import obnorix.SSH.TElSSHTunnelConnection;
import obnorix.SSH.TElSSHUser;

public class TElSimpleSFTPServerSessionThread extends TElSimpleSSHServerSessionThread {
    /**
     * Built on first use by getFSAdapter and rooted at the user's or the server's base path; every
     * adapter-backed operation in this thread goes through it, and cleanup frees it and clears the
     * field.
     */
    protected TElCustomFileSystemAdapter FFSAdapter;
    /**
     * Owning server that supplies the read-only flag, base directory, default owner and group
     * names, subsystem settings and every event this thread forwards to; almost every method
     * dereferences it, so it must be set before any SFTP request arrives.
     */
    protected TElSimpleSFTPServer FSFTPServer;
    /**
     * Read and written only through its getter and setter; the no-argument constructor sets it to
     * "default", while the flag constructor leaves it as it is.
     */
    protected String FRemainingAuthTypes;
    /**
     * Passes the SFTP handler's error on to the server's error event with this session thread as
     * sender in place of the handler object; with no event assigned the error is dropped.
     */
    public final void doSftpError(DestructibleObject sender, int errorCode, String errorText) {
        if (FSFTPServer.getOnSFTPError().method.method != null)
            FSFTPServer.getOnSFTPError().invoke(this, errorCode, errorText);
    }

    /**
     * Reports that the SFTP subsystem opened, with this thread as sender, only when the server has
     * the event assigned.
     */
    public final void doSftpOpen(DestructibleObject sender) {
        if (FSFTPServer.getOnSFTPOpen().method.method != null)
            FSFTPServer.getOnSFTPOpen().invoke(this);
    }

    /**
     * Reports that the SFTP subsystem closed, with this thread as sender, only when the server has
     * the event assigned.
     */
    public final void doSftpClose(DestructibleObject sender) {
        if (FSFTPServer.getOnSFTPClose().method.method != null)
            FSFTPServer.getOnSFTPClose().invoke(this);
    }

    /**
     * Handles an open request. A new TElSFTPOperationState with a random handle, the mode, the
     * access flags and the path is written into userData before the open is tried, so the SFTP
     * handler holds it as the file handle even when the open fails or is refused. The Before event
     * can set Mode to 3, which ends with status 4 and skips every later event, or to 2, which
     * routes the open to OnSFTPOpenFile. OnSFTPOpenFileResult runs in every case other than the
     * abort.
     */
    public final void doSftpOpenFile(DestructibleObject sender, String path, int accessMode, int shareMode, int createFlags, TElSftpFileAttributes attributes,
                                        TSBObject userData, TSBInteger errorCode, TSBString errorText) throws CloneNotSupportedException {
        TSBInteger Mode = new TSBInteger();
        TSBObject UserData = new TSBObject();
        TSBString Handle = new TSBString();
        // Mode 1 is the default route, meaning the adapter does the work unless a Before event
        // changes it.
        TSBInteger.assign(1).fpcDeepCopy(Mode);
        TSBObject.assign((Object) null).fpcDeepCopy(UserData);
        if (FSFTPServer.getOnSFTPBeforeOpenFile().method.method != null) {
            FSFTPServer.getOnSFTPBeforeOpenFile().invoke(this, path, accessMode, shareMode, createFlags, attributes, UserData, Mode);
            if (TSBInteger.equal(Mode, 3)) {
                ResultCopier.copyResults(4, errorCode, "Operation aborted by user", errorText);
                return;
            }
        }
        TElSFTPOperationState State;
        State = new TElSFTPOperationState();
        // Ten random characters serve as the handle string reported to events unless
        // OnSFTPOpenFile replaces them.
        State.setHandle(SBRandom.sbRndString(10));
        // The stored action later decides in read, write, close, attribute and hash calls whether
        // the adapter or the server events serve this handle, so the whole life of the file
        // follows the route chosen here.
        State.setAction(TSBInteger.assign(Mode));
        State.setModes(accessMode);
        State.setPath(path);
        TSBObject.assign((Object) State).fpcDeepCopy(userData);
        // read-only check applies only when the open mode asks for write access
        if (((convertSftpMode(accessMode) & 0x1E) == 0) || (!checkReadOnly(errorCode, errorText))) {
            if (!TSBInteger.equal(Mode, 2)) {
                TElVFSOutputFileHandle f;
                f = new TElVFSOutputFileHandle();
                // The adapter fills f with its own file object, which becomes the State's user
                // data for later seeks, reads, writes and the close; errorCode receives the
                // adapter result mapped by convertSftpError.
                TSBInteger.assign(convertSftpError(getFSAdapter().fileOpen(path, convertSftpMode(accessMode), convertSftpAccess(shareMode), f))).fpcDeepCopy(errorCode);
                State.setUserData(f.Handle);
            } else
                if (FSFTPServer.getOnSFTPOpenFile().method.method == null) {
                    ResultCopier.copyResults(8, errorCode, "Unsupported operation", errorText);
                } else {
                    // The handler gets the random handle and a fresh UserData holder and may
                    // replace either; the State then adopts whatever the handler left, so a
                    // handler that sets nothing leaves the State with a null user data.
                    TSBString.assign(State.getHandle()).fpcDeepCopy(Handle);
                    FSFTPServer.getOnSFTPOpenFile().invoke(this, path, accessMode, shareMode, createFlags, attributes, UserData, errorCode, errorText, Handle);
                    State.setUserData((DestructibleObject) UserData.value);
                    State.setHandle(TSBString.assign(Handle));
                }
        }
        // The Result event sees the final handle string and the State's user data together with
        // the status, whether the open succeeded, failed or was refused as read-only.
        if (FSFTPServer.getOnSFTPOpenFileResult().method.method != null) {
            FSFTPServer.getOnSFTPOpenFileResult().invoke(this, path, State.getHandle(), accessMode, shareMode, createFlags, attributes, TSBObject.assign(State.getUserData()), errorCode, errorText);
        }
    }

    /**
     * Creates a directory using the same Before, mode and Result pattern as doSftpOpenFile. The
     * read-only check comes before both routes, so a read-only server rejects the request with
     * status 12 even when a handler would have taken it, and the Result event still fires.
     */
    public final void doSftpCreateDirectory(DestructibleObject sender, String path, TElSftpFileAttributes attributes,
        TSBInteger errorCode, TSBString errorText) throws CloneNotSupportedException {
        TSBInteger Mode = new TSBInteger();
        TSBInteger.assign(1).fpcDeepCopy(Mode);
        if (FSFTPServer.getOnSFTPBeforeCreateDirectory().method.method != null) {
            FSFTPServer.getOnSFTPBeforeCreateDirectory().invoke(this, path, attributes, Mode);
            if (TSBInteger.equal(Mode, 3)) {
                ResultCopier.copyResults(4, errorCode, "Operation aborted by user", errorText);
                return;
            }
        }
        if (!checkReadOnly(errorCode, errorText)) {
            if (!TSBInteger.equal(Mode, 2)) {
                // Only the path reaches the adapter; the requested attributes are seen solely by
                // the handler and the Before and Result events.
                TSBInteger.assign(convertSftpError(getFSAdapter().directoryMake(path))).fpcDeepCopy(errorCode);
            } else if (FSFTPServer.getOnSFTPCreateDirectory().method.method == null) {
                ResultCopier.copyResults(8, errorCode, "Unsupported operation", errorText);
            } else {
                FSFTPServer.getOnSFTPCreateDirectory().invoke(this, path, attributes, errorCode, errorText);
            }
        }
        if (FSFTPServer.getOnSFTPCreateDirectoryResult().method.method != null) {
            FSFTPServer.getOnSFTPCreateDirectoryResult().invoke(this, path, attributes, errorCode, errorText);
        }
    }

    /**
     * Closes a handle that doSftpOpenFile created or a raw object the SFTP handler passes in. For
     * a State, an action of 2 sends the close to OnSFTPCloseHandle with the handle string and user
     * data, and any other action lets the adapter close the State's user data with status 0. For
     * any other object the adapter closes it directly unless OnSFTPCloseHandle is assigned, which
     * then receives an empty handle string.
     */
    public final void doSftpCloseHandle(DestructibleObject sender, DestructibleObject handle, TSBInteger errorCode, TSBString errorText) throws CloneNotSupportedException {
        if (handle instanceof TElSFTPOperationState) {
            int Mode;
            // Access flags are read before the close so the Result event can report the mode the
            // file was opened with.
            Mode = ((TElSFTPOperationState) handle).getModes();
            if (((TElSFTPOperationState) handle).getAction() == 2) {
                if (FSFTPServer.getOnSFTPCloseHandle().method.method == null) {
                    ResultCopier.copyResults(8, errorCode, "Unsupported operation", errorText);
                } else {
                    FSFTPServer.getOnSFTPCloseHandle().invoke(this, ((TElSFTPOperationState) ((TElSFTPOperationState) handle)).getHandle(), (DestructibleObject) ((TElSFTPOperationState) handle).getUserData(), errorCode, errorText);
                }
            } else {
                // The adapter's close result is not checked; the status is set to success
                // regardless.
                getFSAdapter().fileClose(((TElSFTPOperationState) handle).getUserData());
                TSBInteger.assign(0).fpcDeepCopy(errorCode);
            }
            if (FSFTPServer.getOnSFTPCloseHandleResult().method.method != null) {
                // The Result event receives the State itself as the handle object, alongside its
                // handle string and saved access flags.
                FSFTPServer.getOnSFTPCloseHandleResult().invoke(this, ((TElSFTPOperationState) ((TElSFTPOperationState) handle)).getHandle(), Mode, handle, errorCode, errorText);
            }
        } else {
            if (FSFTPServer.getOnSFTPCloseHandle().method.method == null) {
                getFSAdapter().fileClose(handle);
                TSBInteger.assign(0).fpcDeepCopy(errorCode);
            } else
                FSFTPServer.getOnSFTPCloseHandle().invoke(this, "", handle, errorCode, errorText);
            // Raw handles report an empty handle string and access flags of 0 to the Result event.
            if (FSFTPServer.getOnSFTPCloseHandleResult().method.method != null)
                FSFTPServer.getOnSFTPCloseHandleResult().invoke(this, "", 0, handle, errorCode, errorText);
        }
    }

    /**
     * Removes a file or a directory with the Before, mode and Result pattern. The read-only check
     * runs first on both routes and answers status 12 when the server is read-only.
     */
    public final void doSftpRemove(DestructibleObject sender, String path, TSBInteger errorCode, TSBString errorText) throws CloneNotSupportedException {
        TSBInteger Mode = new TSBInteger();
        TSBInteger.assign(1).fpcDeepCopy(Mode);
        if (FSFTPServer.getOnSFTPBeforeRemove().method.method != null) {
            FSFTPServer.getOnSFTPBeforeRemove().invoke(this, path, Mode);
            if (TSBInteger.equal(Mode, 3)) {
                ResultCopier.copyResults(4, errorCode, "Operation aborted by user", errorText);
                return;
            }
        }
        if (!checkReadOnly(errorCode, errorText)) {
            if (!TSBInteger.equal(Mode, 2)) {
                // The adapter route tries the path as a file first and only then as a directory; a
                // path that is neither gets status 2 with "File not found" and no delete call.
                if (!getFSAdapter().fileExists(path)) {
                    if (!getFSAdapter().directoryExists(path)) {
                        ResultCopier.copyResults(2, errorCode, "File not found", errorText);
                    } else {
                        TSBInteger.assign(convertSftpError(getFSAdapter().directoryRemove(path))).fpcDeepCopy(errorCode);
                    }
                } else {
                    TSBInteger.assign(convertSftpError(getFSAdapter().fileDelete(path))).fpcDeepCopy(errorCode);
                }
            } else if (FSFTPServer.getOnSFTPRemove().method.method == null) {
                ResultCopier.copyResults(8, errorCode, "Unsupported operation", errorText);
            } else {
                FSFTPServer.getOnSFTPRemove().invoke(this, path, errorCode, errorText);
            }
        }
        if (FSFTPServer.getOnSFTPRemoveResult().method.method != null) {
            FSFTPServer.getOnSFTPRemoveResult().invoke(this, path, errorCode, errorText);
        }
    }

    /**
     * Renames or moves an entry with the Before, mode and Result pattern; the read-only check
     * blocks both routes. The flags argument reaches only the events, since the adapter route
     * calls fileMove with the two paths alone.
     */
    public final void doSftpRenameFile(DestructibleObject sender, String oldPath, String newPath, int flags, TSBInteger errorCode, TSBString errorText) throws CloneNotSupportedException {
        TSBInteger Mode = new TSBInteger();
        TSBInteger.assign(1).fpcDeepCopy(Mode);
        if (FSFTPServer.getOnSFTPBeforeRenameFile().method.method != null) {
            FSFTPServer.getOnSFTPBeforeRenameFile().invoke(this, oldPath, newPath, flags, Mode);
            if (TSBInteger.equal(Mode, 3)) {
                ResultCopier.copyResults(4, errorCode, "Operation aborted by user", errorText);
                return;
            }
        }
        if (!checkReadOnly(errorCode, errorText)) {
            if (!TSBInteger.equal(Mode, 2)) {
                TSBInteger.assign(convertSftpError(getFSAdapter().fileMove(oldPath, newPath))).fpcDeepCopy(errorCode);
            } else
                if (FSFTPServer.getOnSFTPRenameFile().method.method == null)
                    ResultCopier.copyResults(8, errorCode, "Unsupported operation", errorText);
                else
                    FSFTPServer.getOnSFTPRenameFile().invoke(this, oldPath, newPath, flags, errorCode, errorText);
        }
        if (FSFTPServer.getOnSFTPRenameFileResult().method.method != null)
            FSFTPServer.getOnSFTPRenameFileResult().invoke(this, oldPath, newPath, flags, errorCode, errorText);
    }

    /**
     * Returns this session's adapter, building it once: a clone of the server's adapter when one
     * is configured, a new disk adapter otherwise. The users list is locked while it is scanned
     * for the entry matching the SSH login name and unlocked in finally even if the scan throws.
     * Later calls return the same instance until cleanup frees it.
     */
    public final TElCustomFileSystemAdapter getFSAdapter() throws CloneNotSupportedException {
        String tmps;
        TElSSHUser user;
        if (FFSAdapter == null) {
            if (FSFTPServer.getFileSystemAdapter() == null)
                FFSAdapter = new TElDiskFileSystemAdapter();
            else
                FFSAdapter = (TElCustomFileSystemAdapter) FSFTPServer.getFileSystemAdapter().clone();
            FOwner.getUsers().lock();
            try {
                user = null;
                // The first TElSSHUser whose name matches the SSH server's user name wins; list
                // entries of other user types are skipped.
                for (int i = 0; i <= FOwner.getUsers().getCount() - 1; i++) {
                    if ((FOwner.getUsers().getUsers(i) instanceof TElSSHUser)) {
                        if (SBStrUtils.stringEquals(FOwner.getUsers().getUsers(i).getName(), FSSHServer.getUserName(), true)) {
                            user = (TElSSHUser) FOwner.getUsers().getUsers(i);
                            break;
                        }
                    }
                }
                // a per-user base path takes precedence over the server-wide one
                if ((user == null) || (SBStrUtils.stringIsEmpty(user.getBasePath())))
                    tmps = FSFTPServer.getSFTPBaseDir();
                else tmps = user.getBasePath();
                FFSAdapter.setBasePath(tmps);
            } finally {
                FOwner.getUsers().unlock();
            }
        }
        return FFSAdapter;
    }

    /**
     * Asks the server's OnGetServerObject handler for an SFTP server object through a one-element
     * array that the handler fills. Returns null when there is no server, no handler, or the
     * handler leaves the slot empty; getInternalSubsystem builds the SFTP handler around a
     * non-null result instead of letting it make its own.
     */
    public TElSFTPServer requestServerObject() {
        TElSFTPServer result = null;
        if ((FSFTPServer != null) && (FSFTPServer.FOnGetServerObject.method.method != null)) {
            TElSFTPServer[] servers = { null };
            FSFTPServer.FOnGetServerObject.invoke(FSFTPServer, servers);
            result = servers[0];
        }
        return result;
    }
    /**
     * Answers a realpath request. A successful result holding the normalized control path is set
     * up first, so without a handler the client gets that path; a handler sees these preset values
     * and may change any of them, including composePath and the status.
     */
    public final void doSftpRequestAbsolutePath(DestructibleObject sender, String controlPath, TSBString fullPath,
        TSBSftpRealpathControl controlBlock, TElStringList composePath, TSBInteger errorCode, TSBString errorText) {
        TSBInteger.assign(0).fpcDeepCopy(errorCode);
        TSBString.assign("").fpcDeepCopy(errorText);
        TSBString.assign(SBStrUtils.sftpNormalizePath(controlPath)).fpcDeepCopy(fullPath);
        if (FSFTPServer.getOnSFTPRequestAbsolutePath().method.method != null)
            FSFTPServer.getOnSFTPRequestAbsolutePath().invoke(this, controlPath, fullPath, controlBlock, composePath, errorCode, errorText);
    }

    /**
     * Looks up attributes by path with the Before, mode and Result pattern. On the adapter route
     * fillSftpFileAttribs runs only when the lookup returned status 0, so after a failure the
     * attributes object stays as the caller passed it. followSymlinks reaches only the events; the
     * adapter lookup does not get it.
     */
    public final void doSftpRequestAttributes(DestructibleObject sender, String path, boolean followSymlinks, TElSftpFileAttributes attributes,
        TSBInteger errorCode, TSBString errorText) throws CloneNotSupportedException {
        TElVFSEntryInformation Entry;
        TSBInteger Mode = new TSBInteger();
        TSBInteger.assign(1).fpcDeepCopy(Mode);
        if (FSFTPServer.getOnSFTPBeforeRequestAttributes().method.method != null) {
            FSFTPServer.getOnSFTPBeforeRequestAttributes().invoke(this, path, followSymlinks, Mode);
            if (TSBInteger.equal(Mode, 3)) {
                ResultCopier.copyResults(4, errorCode, "Operation aborted by user", errorText);
                return;
            }
        }
        if (!TSBInteger.equal(Mode, 2)) {
            Entry = new TElVFSEntryInformation();
            try {
                TSBInteger.assign(convertSftpError(getFSAdapter().getEntryInformation(path, Entry))).fpcDeepCopy(errorCode);
                if (TSBInteger.equal(errorCode, 0)) {
                    fillSftpFileAttribs(Entry, attributes);
                }
            } finally {
                // freeAndNil takes a one-element array so it can free the entry and clear the
                // slot; being in finally, this also runs when the lookup throws.
                TElVFSEntryInformation entryRef[] = { Entry };
                SBUtils.freeAndNil(entryRef);
                Entry = entryRef[0];
            }
        } else if (FSFTPServer.getOnSFTPRequestAttributes().method.method == null) {
            ResultCopier.copyResults(8, errorCode, "Unsupported operation", errorText);
        } else {
            FSFTPServer.getOnSFTPRequestAttributes().invoke(this, path, followSymlinks, attributes, errorCode, errorText);
        }
        if (FSFTPServer.getOnSFTPRequestAttributesResult().method.method != null) {
            FSFTPServer.getOnSFTPRequestAttributesResult().invoke(this, path, followSymlinks, attributes, errorCode, errorText);
        }
    }

    /**
     * Looks up attributes by handle. Only a TElSFTPOperationState carries a path, so the adapter
     * route works only for those and answers status 8 for raw handles. The Before and Result
     * events receive followSymlinks as false and, for raw handles, an empty path. On the mode 2
     * route a raw handle reaches OnSFTPRequestAttributes2 with an empty handle string, and a State
     * with its handle string and user data.
     */
    public final void doSftpRequestAttributes2(DestructibleObject sender, DestructibleObject handle, TElSftpFileAttributes attributes,
        TSBInteger errorCode, TSBString errorText) throws CloneNotSupportedException {
        TSBInteger Mode = new TSBInteger();
        TSBInteger.assign(1).fpcDeepCopy(Mode);
        String Path = "";
        boolean FSOHandle = !(handle instanceof TElSFTPOperationState);

        if (!FSOHandle)
            Path = ((TElSFTPOperationState) handle).getPath();
        if (FSFTPServer.getOnSFTPBeforeRequestAttributes().method.method != null) {
            FSFTPServer.getOnSFTPBeforeRequestAttributes().invoke(this, Path, false, Mode);
            if (TSBInteger.equal(Mode, 3)) {
                ResultCopier.copyResults(4, errorCode, "Operation aborted by user", errorText);
                return;
            }
        }
        // The route depends on the local Mode from the Before event, not on the State's stored
        // action, so even a State opened through a handler is looked up by its stored path here.
        if (!TSBInteger.equal(Mode, 2)) {
            if (!SBStrUtils.stringIsEmpty(Path)) {
                TElVFSEntryInformation Entry;
                Entry = new TElVFSEntryInformation();
                try {
                    TSBInteger.assign(convertSftpError(getFSAdapter().getEntryInformation(Path, Entry))).fpcDeepCopy(errorCode);
                    if (TSBInteger.equal(errorCode, 0)) {
                        fillSftpFileAttribs(Entry, attributes);
                    }
                } finally {
                    TElVFSEntryInformation entryRef[] = { Entry };
                    SBUtils.freeAndNil(entryRef);
                    Entry = entryRef[0];
                }
            } else
                ResultCopier.copyResults(8, errorCode, "Unsupported", errorText);
        } else {
            if (FSOHandle) {
                if (FSFTPServer.getOnSFTPRequestAttributes2().method.method != null)
                    FSFTPServer.getOnSFTPRequestAttributes2().invoke(this, "", handle, attributes, errorCode, errorText);
                else
                    ResultCopier.copyResults(8, errorCode, "Unsupported", errorText);
            } else if (FSFTPServer.getOnSFTPRequestAttributes2().method.method == null) {
                ResultCopier.copyResults(8, errorCode, "Unsupported operation", errorText);
            } else {
                FSFTPServer.getOnSFTPRequestAttributes2().invoke(this, ((TElSFTPOperationState) handle).getHandle(), ((TElSFTPOperationState) handle).getUserData(), attributes, errorCode, errorText);
            }
        }
        if (FSFTPServer.getOnSFTPRequestAttributesResult().method.method != null) {
            FSFTPServer.getOnSFTPRequestAttributesResult().invoke(this, Path, false, attributes, errorCode, errorText);
        }
    }

    /**
     * Reads up to length bytes at offset into buffer from bufferOffset onward. Raw handles use the
     * adapter unless OnSFTPReadFile is assigned; a State with action 2 needs that event or gets
     * status 8, and any other State is read through the adapter using its user data. The adapter
     * route seeks before every read, so requests may arrive at any offset and in any order.
     */
    public final void doSftpReadFile(DestructibleObject sender, DestructibleObject handle, long offset, byte[] buffer,
        int bufferOffset, int length, TSBInteger bytesRead, TSBInteger errorCode, TSBString errorText) throws CloneNotSupportedException {
        TSBInteger Fault = new TSBInteger();
        if (!(handle instanceof TElSFTPOperationState)) {
            if (FSFTPServer.getOnSFTPReadFile().method.method == null) {
                getFSAdapter().fileSeek(handle, offset, TSBFileSeekOrigin.sfsoBegin);
                TSBInteger.assign(getFSAdapter().fileRead(handle, buffer, bufferOffset, length, Fault)).fpcDeepCopy(bytesRead);
                if (!TSBInteger.not_equal(Fault, 0)) {
                    // A fault-free read of zero bytes gives status 1, the SFTP end-of-file code,
                    // and a positive count gives 0. Example: asking for 4096 bytes at an offset
                    // equal to the file size returns 0 bytes and errorCode 1.
                    TSBInteger.assign((!TSBInteger.greater(bytesRead, 0)) ? 1 : 0).fpcDeepCopy(errorCode);
                } else {
                    // A fault reported by the adapter gives status 4 whatever count it returned.
                    ResultCopier.copyResults(4, errorCode, "Write operation failed", errorText);
                }
            } else {
                FSFTPServer.getOnSFTPReadFile().invoke(this, "", handle, offset, buffer, bufferOffset, length, bytesRead, errorCode, errorText);
            }
            if (FSFTPServer.getOnSFTPReadFileResult().method.method != null)
                FSFTPServer.getOnSFTPReadFileResult().invoke(this, "", handle, offset, buffer, bufferOffset, length, bytesRead.value, errorCode, errorText);
        } else {
            if (((TElSFTPOperationState) handle).getAction() == 2) {
                if (FSFTPServer.getOnSFTPReadFile().method.method == null)
                    ResultCopier.copyResults(8, errorCode, "Unsupported operation", errorText);
                else
                    FSFTPServer.getOnSFTPReadFile().invoke(this, ((TElSFTPOperationState) ((TElSFTPOperationState) handle)).getHandle(), (DestructibleObject) ((TElSFTPOperationState) handle).getUserData(), offset, buffer, bufferOffset, length, bytesRead, errorCode, errorText);
            } else {
                // Same seek-then-read sequence as for raw handles, but on the adapter object that
                // doSftpOpenFile stored in the State.
                getFSAdapter().fileSeek(((TElSFTPOperationState) handle).getUserData(), offset, TSBFileSeekOrigin.sfsoBegin);
                TSBInteger.assign(getFSAdapter().fileRead(((TElSFTPOperationState) handle).getUserData(), buffer, bufferOffset, length, Fault)).fpcDeepCopy(bytesRead);
                if (!TSBInteger.not_equal(Fault, 0)) {
                    TSBInteger.assign((!TSBInteger.greater(bytesRead, 0)) ? 1 : 0).fpcDeepCopy(errorCode);
                } else {
                    ResultCopier.copyResults(4, errorCode, "Write operation failed", errorText);
                }
            }
            if (FSFTPServer.getOnSFTPReadFileResult().method.method != null)
                FSFTPServer.getOnSFTPReadFileResult().invoke(this, ((TElSFTPOperationState) ((TElSFTPOperationState) handle)).getHandle(), (DestructibleObject) ((TElSFTPOperationState) handle).getUserData(), offset, buffer, bufferOffset, length, bytesRead.value, errorCode, errorText);
        }
    }

    /**
     * Writes length bytes from buffer at offset. The read-only check comes first, and when it
     * rejects no write and no Result event happens. Raw and State handles split between adapter
     * and events as in doSftpReadFile. A write counts as successful only when the adapter reports
     * no fault and wrote exactly length bytes; example: length 100 with 60 bytes written gives
     * status 4.
     */
    public final void doSftpWriteFile(DestructibleObject sender, DestructibleObject handle, long offset, byte[] buffer, int bufferOffset, int length, TSBInteger errorCode, TSBString errorText) throws CloneNotSupportedException {
        TSBInteger Fault = new TSBInteger();
        int bwr = 0;
        if (!checkReadOnly(errorCode, errorText)) {
            if (!(handle instanceof TElSFTPOperationState)) {
                if (FSFTPServer.getOnSFTPWriteFile().method.method == null) {
                    // A zero-length write skips the adapter; bwr stays 0, equals length, and the
                    // request succeeds without touching the file.
                    if (length > 0) {
                        getFSAdapter().fileSeek(handle, offset, TSBFileSeekOrigin.sfsoBegin);
                        bwr = getFSAdapter().fileWrite(handle, buffer, bufferOffset, length, Fault);
                    }
                    if ((!TSBInteger.equal(Fault, 0)) || (length != bwr)) {
                        ResultCopier.copyResults(4, errorCode, "Write operation failed", errorText);
                    } else {
                        TSBInteger.assign(0).fpcDeepCopy(errorCode);
                    }
                } else {
                    FSFTPServer.getOnSFTPWriteFile().invoke(this, "", handle, offset, buffer, bufferOffset, length, errorCode, errorText);
                }
                if (FSFTPServer.getOnSFTPWriteFileResult().method.method != null) {
                    FSFTPServer.getOnSFTPWriteFileResult().invoke(this, "", handle, offset, buffer, bufferOffset, length, errorCode, errorText);
                }
            } else {
                // Same zero-length shortcut and exact-count rule as for raw handles, applied to
                // the adapter object held in the State.
                if (((TElSFTPOperationState) handle).getAction() != 2) {
                    if (length <= 0)
                        bwr = 0;
                    else {
                        getFSAdapter().fileSeek(((TElSFTPOperationState) handle).getUserData(), offset, TSBFileSeekOrigin.sfsoBegin);
                        bwr = getFSAdapter().fileWrite(((TElSFTPOperationState) handle).getUserData(), buffer, bufferOffset, length, Fault);
                    }
                    if ((!TSBInteger.equal(Fault, 0)) || (length != bwr))
                        ResultCopier.copyResults(4, errorCode, "Write operation failed", errorText);
                    else
                        TSBInteger.assign(0).fpcDeepCopy(errorCode);
                } else if (FSFTPServer.getOnSFTPWriteFile().method.method == null) {
                    ResultCopier.copyResults(8, errorCode, "Unsupported operation", errorText);
                } else {
                    FSFTPServer.getOnSFTPWriteFile().invoke(this, ((TElSFTPOperationState) ((TElSFTPOperationState) handle)).getHandle(), (DestructibleObject) ((TElSFTPOperationState) handle).getUserData(), offset, buffer, bufferOffset, length, errorCode, errorText);
                }
                if (FSFTPServer.getOnSFTPWriteFileResult().method.method != null)
                    FSFTPServer.getOnSFTPWriteFileResult().invoke(this, ((TElSFTPOperationState) ((TElSFTPOperationState) handle)).getHandle(), (DestructibleObject) ((TElSFTPOperationState) handle).getUserData(), offset, buffer, bufferOffset, length, errorCode, errorText);
            }
        }
    }

    /**
     * Starts a directory listing. As with opening a file, a State with a random handle and the
     * mode goes into userData before the work and becomes the searchHandle of the later
     * doSftpFindNext and doSftpFindClose calls. The adapter lists the directory with pattern
     * "*.*", "." and ".." are appended after the real entries, the first list item fills fileInfo
     * and the cursor starts at 1. Example: a directory holding a and b gives the list a, b, ., ..
     * and returns a now.
     */
    public final void doSftpFindFirst(DestructibleObject sender, String path, TSBObject userData, TElSftpFileInfo fileInfo, TSBInteger errorCode, TSBString errorText) throws CloneNotSupportedException {
        TSBInteger Mode = new TSBInteger();
        TElVFSEntryInformationList InfoCollection;
        TSBObject UserData = new TSBObject();
        TElSFTPOperationState State;
        TSBString Handle = new TSBString();

        TSBInteger.assign(1).fpcDeepCopy(Mode);
        TSBObject.assign((Object) null).fpcDeepCopy(UserData);

        if (FSFTPServer.getOnSftpBeforeFind().method.method != null) {
            FSFTPServer.getOnSftpBeforeFind().invoke(this, path, UserData, Mode);
            if (TSBInteger.equal(Mode, 3)) {
                ResultCopier.copyResults(4, errorCode, "Operation aborted by user", errorText);
                return;
            }
        }
        State = new TElSFTPOperationState();
        State.setHandle(SBRandom.sbRndString(10));
        State.setAction(TSBInteger.assign(Mode));
        TSBObject.assign((Object) State).fpcDeepCopy(userData);
        if (!TSBInteger.equal(Mode, 2)) {
            InfoCollection = new TElVFSEntryInformationList();
            // The search record is attached only when the listing succeeds; otherwise the State
            // gets none.
            TSBInteger.assign(convertSftpError(getFSAdapter().enumDirectoryEntries(path, "*.*", false, InfoCollection))).fpcDeepCopy(errorCode);
            if (TSBInteger.equal(errorCode, 0)) {
                // An empty directory yields a list of just the two artificial entries, so "."
                // comes back first.
                addArtificialDirectoryEntry(InfoCollection, path, ".");
                addArtificialDirectoryEntry(InfoCollection, path, "..");
                fillSftpFileInfo(InfoCollection.getItem(0), fileInfo);
                // the list stays with the search record and is walked by doSftpFindNext
                State.setUserData(new TElSimpleSSHsftpSearchRec());
                ((TElSimpleSSHsftpSearchRec)State.getUserData()).setInfoList(InfoCollection);
                ((TElSimpleSSHsftpSearchRec)State.getUserData()).setCurrent(1);
            }
        } else
            if (FSFTPServer.getOnSFTPFindFirst().method.method == null)
                ResultCopier.copyResults(8, errorCode, "Unsupported operation", errorText);
            else {
                // The handler gets the random handle and a fresh UserData holder; the State then
                // adopts whatever handle and user data the handler left, which later find calls
                // pass back to the handler.
                TSBString.assign(State.getHandle()).fpcDeepCopy(Handle);
                FSFTPServer.getOnSFTPFindFirst().invoke(this, path, UserData, fileInfo, errorCode, errorText, Handle);
                State.setUserData((DestructibleObject) UserData.value);
                State.setHandle(TSBString.assign(Handle));
            }
        if (FSFTPServer.getOnSFTPFindFirstResult().method.method != null)
            FSFTPServer.getOnSFTPFindFirstResult().invoke(this, path, State.getHandle(), (DestructibleObject) State.getUserData(), errorCode, errorText);
    }

    /**
     * Continues a listing begun by doSftpFindFirst; searchHandle is cast to TElSFTPOperationState
     * without a check, so it must be one. On the adapter route a State without a search record
     * gives status 4. The cursor indexes the stored list: below the count the entry is returned
     * and the cursor advanced, and at the end status 1 is returned. Continuing the example a, b,
     * ., .., the next calls return b, ., .. and then status 1.
     */
    public final void doSftpFindNext(DestructibleObject sender, DestructibleObject searchHandle, TElSftpFileInfo fileInfo, TSBInteger errorCode, TSBString errorText) {
        if (((TElSFTPOperationState) searchHandle).getAction() != 2) {
            if (((TElSFTPOperationState) searchHandle).getUserData() == null) {
                TSBInteger.assign(4).fpcDeepCopy(errorCode);
            } else if (((TElSimpleSSHsftpSearchRec)((TElSFTPOperationState) searchHandle).getUserData()).getCurrent() < (((TElSimpleSSHsftpSearchRec)((TElSFTPOperationState) searchHandle).getUserData())).getInfoList().getCount()) {
                fillSftpFileInfo(((TElSimpleSSHsftpSearchRec)((TElSFTPOperationState) searchHandle).getUserData()).getInfoList().getItem(((TElSimpleSSHsftpSearchRec)((TElSFTPOperationState) searchHandle).getUserData()).getCurrent()), fileInfo);
                ((TElSimpleSSHsftpSearchRec)((TElSFTPOperationState) searchHandle).getUserData()).setCurrent(((TElSimpleSSHsftpSearchRec)((TElSFTPOperationState) searchHandle).getUserData()).getCurrent() + 1);
            } else {
                TSBInteger.assign(1).fpcDeepCopy(errorCode);
            }
        } else if (FSFTPServer.getOnSFTPFindNext().method.method == null) {
            ResultCopier.copyResults(8, errorCode, "Unsupported operation", errorText);
        } else {
            FSFTPServer.getOnSFTPFindNext().invoke(this, ((TElSFTPOperationState) searchHandle).getHandle(), (DestructibleObject) ((TElSFTPOperationState)searchHandle).getUserData(), fileInfo, errorCode, errorText);
        }
        if (FSFTPServer.getOnSFTPFindNextResult().method.method != null)
            FSFTPServer.getOnSFTPFindNextResult().invoke(this, ((TElSFTPOperationState) searchHandle).getHandle(), (DestructibleObject) ((TElSFTPOperationState) searchHandle).getUserData(), errorCode, errorText);
    }

    /**
     * Ends a listing. The adapter route frees the search record and reports status 0; the mode 2
     * route needs OnSFTPFindClose or gets status 8. The Result event fires while the State is
     * still alive, and then the State is freed, so the handle must not be used after this call.
     */
    public final void doSftpFindClose(DestructibleObject sender, DestructibleObject searchHandle, TSBInteger errorCode, TSBString errorText) {
        TElSFTPOperationState State;
        State = (TElSFTPOperationState) searchHandle;
        if (State.getAction() != 2) {
            if (State.getUserData() != null)
                ((TElSimpleSSHsftpSearchRec)State.getUserData()).Free();
            TSBInteger.assign(0).fpcDeepCopy(errorCode);
        } else
            if (FSFTPServer.getOnSFTPFindClose().method.method == null)
                ResultCopier.copyResults(8, errorCode, "Unsupported operation", errorText);
            else
                FSFTPServer.getOnSFTPFindClose().invoke(this, State.getHandle(), (DestructibleObject) State.getUserData(), errorCode, errorText);
        if (FSFTPServer.getOnSFTPFindCloseResult().method.method != null)
            FSFTPServer.getOnSFTPFindCloseResult().invoke(this, State.getHandle(), errorCode, errorText);
        State.Free();
    }

    /**
     * Sets attributes by path with the Before, mode and Result pattern, behind the read-only
     * check. The adapter route applies only times: bits 0x40, 0x80 and 0x100 of the included
     * attributes select access, modification and creation time, which add flags 8, 2 and 4 for
     * setEntryInformation. Other attributes are ignored, and a request carrying none of the three
     * time bits gets status 8. Example: included attributes 0xC0 set access and modification time
     * and pass flags 10.
     */
    public final void doSftpSetAttributes(DestructibleObject sender, String path, TElSftpFileAttributes attributes, TSBInteger errorCode, TSBString errorText) throws CloneNotSupportedException {
        TSBInteger Mode = new TSBInteger();
        TElVFSEntryInformation Entry;
        int Flags;
        TSBInteger.assign(1).fpcDeepCopy(Mode);
        if (FSFTPServer.getOnSFTPBeforeSetAttributes().method.method != null) {
            FSFTPServer.getOnSFTPBeforeSetAttributes().invoke(this, path, attributes, Mode);
            if (TSBInteger.equal(Mode, 3)) {
                ResultCopier.copyResults(4, errorCode, "Operation aborted by user", errorText);
                return;
            }
        }
        if (!checkReadOnly(errorCode, errorText)) {
            if (!TSBInteger.equal(Mode, 2)) {
                Entry = new TElVFSEntryInformation();
                try {
                    Flags = 0;
                    if ((attributes.getIncludedAttributes() & 0x40) == 0x40) {
                        Entry.setDateAccessed(attributes.getATime());
                        Flags |= 8;
                    }
                    if ((attributes.getIncludedAttributes() & 0x80) == 0x80) {
                        Entry.setDateModified(attributes.getMTime());
                        Flags |= 2;
                    }
                    if ((attributes.getIncludedAttributes() & 0x100) == 0x100) {
                        Entry.setDateCreated(attributes.getCTime());
                        Flags |= 4;
                    }
                    if (Flags == 0) {
                        TSBInteger.assign(8).fpcDeepCopy(errorCode);
                        TSBString.assign("Unsupported").fpcDeepCopy(errorText);
                    } else {
                        TSBInteger.assign(convertSftpError(getFSAdapter().setEntryInformation(path, Entry, Flags))).fpcDeepCopy(errorCode);
                    }
                } finally {
                    TElVFSEntryInformation entryRef[] = { Entry };
                    SBUtils.freeAndNil(entryRef);
                    Entry = entryRef[0];
                }
            } else if (FSFTPServer.getOnSFTPSetAttributes().method.method == null) {
                ResultCopier.copyResults(8, errorCode, "Unsupported operation", errorText);
            } else {
                FSFTPServer.getOnSFTPSetAttributes().invoke(this, path, attributes, errorCode, errorText);
            }
        }
        if (FSFTPServer.getOnSFTPSetAttributesResult().method.method != null)
            FSFTPServer.getOnSFTPSetAttributesResult().invoke(this, path, attributes, errorCode, errorText);
    }

    /**
     * Sets attributes by handle, served only by OnSFTPSetAttributes2: raw handles go to it as they
     * are, and States with action 2 go with their user data. Every other case, including a State
     * opened through the adapter, ends with status 8 "Unsupported". The read-only check runs
     * first, and no Before or Result events exist for this request.
     */
    public final void doSftpSetAttributes2(DestructibleObject sender, DestructibleObject handle, TElSftpFileAttributes attributes, TSBInteger errorCode, TSBString errorText) {
        if (!checkReadOnly(errorCode, errorText)) {
            if (!(handle instanceof TElSFTPOperationState)) {
                if (FSFTPServer.getOnSFTPSetAttributes2().method.method != null) {
                    FSFTPServer.getOnSFTPSetAttributes2().invoke(this, handle, attributes, errorCode, errorText);
                    return;
                }
            } else {
                if (((TElSFTPOperationState) handle).getAction() == 2) {
                    if (FSFTPServer.getOnSFTPSetAttributes2().method.method == null) {
                        ResultCopier.copyResults(8, errorCode, "Unsupported operation", errorText);
                    } else {
                        FSFTPServer.getOnSFTPSetAttributes2().invoke(this, ((TElSFTPOperationState) handle).getUserData(), attributes, errorCode, errorText);
                    }
                    return;
                }
            }
            ResultCopier.copyResults(8, errorCode, "Unsupported", errorText);
        }
    }

    /**
     * Text-mode seek has no adapter route: without OnSFTPTextSeek the answer is status 8.
     */
    public final void doSftpTextSeek(DestructibleObject sender, DestructibleObject handle, long offset, TSBInteger errorCode, TSBString errorText) {
        if (FSFTPServer.getOnSFTPTextSeek().method.method == null) {
            ResultCopier.copyResults(8, errorCode, "Unsupported", errorText);
        } else {
            FSFTPServer.getOnSFTPTextSeek().invoke(this, handle, offset, errorCode, errorText);
        }
    }

    /**
     * File system statistics come only from OnSFTPRequestStatVFS; without it the answer is status
     * 8 and reply is left as passed.
     */
    public final void doSftpRequestStatVFS(DestructibleObject sender, String path, TElSftpStatVFSReply reply, TSBInteger errorCode, TSBString errorText) {
        if (FSFTPServer.getOnSFTPRequestStatVFS().method.method == null) {
            ResultCopier.copyResults(8, errorCode, "Unsupported", errorText);
        } else {
            FSFTPServer.getOnSFTPRequestStatVFS().invoke(this, path, reply, errorCode, errorText);
        }
    }

    /**
     * Hard links need OnSFTPCreateHardLink after the read-only check; the adapter is never asked,
     * so without the event the answer is status 8.
     */
    public final void doSftpCreateHardLink(DestructibleObject sender, String existingFile, String newFile, TSBInteger errorCode, TSBString errorText) {
        if (!checkReadOnly(errorCode, errorText)) {
            if (FSFTPServer.getOnSFTPCreateHardLink().method.method == null) {
                ResultCopier.copyResults(8, errorCode, "Unsupported", errorText);
            } else {
                FSFTPServer.getOnSFTPCreateHardLink().invoke(this, existingFile, newFile, errorCode, errorText);
            }
        }
    }

    /**
     * Without a handler every user gets a successful answer with the home directory "./"; with
     * one, the handler sets all three outputs.
     */
    public final void doSftpRequestHomeDirectory(DestructibleObject sender, String user, TSBString homeDirectory, TSBInteger errorCode, TSBString errorText) {
        if (FSFTPServer.getOnSFTPRequestHomeDirectory().method.method == null) {
            TSBInteger.assign(0).fpcDeepCopy(errorCode);
            TSBString.assign("").fpcDeepCopy(errorText);
            TSBString.assign("./").fpcDeepCopy(homeDirectory);
        } else {
            FSFTPServer.getOnSFTPRequestHomeDirectory().invoke(this, user, homeDirectory, errorCode, errorText);
        }
    }

    /**
     * Symbolic links need OnSFTPCreateSymLink after the read-only check; without it the answer is
     * status 8.
     */
    public final void doSftpCreateSymLink(DestructibleObject sender, String link, String target, TSBInteger errorCode, TSBString errorText) {
        if (!checkReadOnly(errorCode, errorText)) {
            if (FSFTPServer.getOnSFTPCreateSymLink().method.method == null) {
                ResultCopier.copyResults(8, errorCode, "Unsupported", errorText);
            } else {
                FSFTPServer.getOnSFTPCreateSymLink().invoke(this, link, target, errorCode, errorText);
            }
        }
    }

    /**
     * Reading a link target is served only by OnSFTPReadSymLink; without it the answer is status
     * 8.
     */
    public final void doSftpReadSymLink(DestructibleObject sender, String link, TElSftpFileInfo fileInfo, TSBInteger errorCode, TSBString errorText) {
        if (FSFTPServer.getOnSFTPReadSymLink().method.method == null) {
            ResultCopier.copyResults(8, errorCode, "Unsupported", errorText);
        } else {
            FSFTPServer.getOnSFTPReadSymLink().invoke(this, link, fileInfo, errorCode, errorText);
        }
    }

    /**
     * Reports the vendor-ID extension as unsupported unless a handler decides otherwise.
     */
    public final void doSftpSendVendorID(DestructibleObject sender, TElSftpVendorIDExtension vendorIDExtension, TSBBoolean supported) {
        if (FSFTPServer.getOnSFTPSendVendorID().method.method == null) {
            TSBBoolean.assign(false).fpcDeepCopy(supported);
        } else {
            FSFTPServer.getOnSFTPSendVendorID().invoke(this, vendorIDExtension, supported);
        }
    }

    /**
     * The temporary folder path comes only from OnSFTPRequestTempFolder; without it the answer is
     * status 8.
     */
    public final void doSftpRequestTempFolder(DestructibleObject sender, TSBString path, TSBInteger errorCode, TSBString errorText) {
        if (FSFTPServer.getOnSFTPRequestTempFolder().method.method == null) {
            ResultCopier.copyResults(8, errorCode, "Unsupported", errorText);
        } else {
            FSFTPServer.getOnSFTPRequestTempFolder().invoke(this, path, errorCode, errorText);
        }
    }

    /**
     * Creating a temporary folder needs OnSFTPMakeTempFolder after the read-only check; without it
     * the answer is status 8.
     */
    public final void doSftpMakeTempFolder(DestructibleObject sender, TSBString path, TSBInteger errorCode, TSBString errorText) {
        if (!checkReadOnly(errorCode, errorText)) {
            if (FSFTPServer.getOnSFTPMakeTempFolder().method.method == null) {
                ResultCopier.copyResults(8, errorCode, "Unsupported", errorText);
            } else {
                FSFTPServer.getOnSFTPMakeTempFolder().invoke(this, path, errorCode, errorText);
            }
        }
    }

    /**
     * Hashes a file by name. Without a handler it opens the file through the adapter with access
     * value 1, the value convertSftpMode yields when only bit 0x01 is set, and share mode
     * ssmDenyWrite, then hashes it with calculateFileHash and closes it in finally. A failed open
     * returns the converted adapter code at once with nothing to close, and a failed hash gives
     * status 4.
     */
    public final void doSftpRequestFileHash(DestructibleObject sender, TElSftpCheckFileExtension extension, TElSftpCheckFileReply reply, TSBInteger errorCode, TSBString errorText) throws CloneNotSupportedException {
        TElVFSOutputFileHandle Handle;
        DestructibleObject localHandle;
        if (FSFTPServer.getOnSFTPRequestFileHash().method.method == null) {
            TSBInteger.assign(0).fpcDeepCopy(errorCode);
            Handle = new TElVFSOutputFileHandle();
            int OpenResult = getFSAdapter().fileOpen(extension.getName(), 1, TSBFileShareMode.ssmDenyWrite, Handle);
            if (OpenResult != 0) {
                TSBInteger.assign(convertSftpError(OpenResult)).fpcDeepCopy(errorCode);
                return;
            }
            localHandle = null;
            try {
                localHandle = Handle.Handle;
                if (!calculateFileHash(localHandle, extension, reply)) {
                    TSBInteger.assign(4).fpcDeepCopy(errorCode);
                    TSBString.assign("Operation failed").fpcDeepCopy(errorText);
                }
            } finally {
                getFSAdapter().fileClose(localHandle);
            }
        } else {
            FSFTPServer.getOnSFTPRequestFileHash().invoke(this, extension, reply, errorCode, errorText);
        }
    }

    /**
     * Hashes part of an already open file as a check-file request asks and fills reply with one
     * hash per block. It seeks to the start offset, takes dataLength bytes, or everything from
     * there to the end when dataLength is 0, and fails if fewer bytes remain. Each block is read
     * in chunks of at most 16384 bytes into one buffer, and when a block is complete its hash is
     * added to reply and the hash function is reset. Returns false for an unknown algorithm, too
     * few bytes or a read fault.
     */
    public final boolean calculateFileHash(DestructibleObject fileId, TElSftpCheckFileExtension extension, TElSftpCheckFileReply reply) throws CloneNotSupportedException {
        TElHashFunction HashFunc;
        boolean result;
        int HashAlgorithm;
        HashFunc = null;
        TSBInteger Fault = new TSBInteger();
        result = false;
        String Algorithm = extension.getHashAlgorithms();
        // only the first algorithm of the comma separated list is used
        if (SBStrUtils.sbPos(AnsiString.fromLiteral(","), ArrayHelper.toChars(Algorithm)) >= 1)
            Algorithm = SBStrUtils.stringSubstring(Algorithm, 1, SBStrUtils.sbPos(AnsiString.fromLiteral(","), ArrayHelper.toChars(Algorithm)) - 1);
        // Java's string switch is case-sensitive, so only these lowercase names are accepted; any
        // other name returns false before the file is touched.
        switch (Algorithm) {
            case "md5": {
                HashAlgorithm = 28930;
                break;
            }
            case "sha1": {
                HashAlgorithm = 28929;
                break;
            }
            case "sha224": {
                HashAlgorithm = 28935;
                break;
            }
            case "sha256": {
                HashAlgorithm = 28932;
                break;
            }
            case "sha384": {
                HashAlgorithm = 28933;
                break;
            }
            case "sha512": {
                HashAlgorithm = 28934;
                break;
            }
            default: return result;
        }
        try {
            HashFunc = new TElHashFunction(HashAlgorithm, (TElCustomCryptoProvider) null);
            getFSAdapter().fileSeek(fileId, extension.getStartOffset(), TSBFileSeekOrigin.sfsoBegin);
            long SeqSize;
            long FilePos = getFSAdapter().fileGetPosition(fileId);
            long BytesAvailable = getFSAdapter().fileGetSize(fileId) - FilePos;
            if (extension.getDataLength() == 0) {
                SeqSize = BytesAvailable;
            } else {
                SeqSize = extension.getDataLength();
            }
            // Example: start offset 1000 in a 5000-byte file leaves 4000 bytes; a dataLength of
            // 4500 fails here, while a dataLength of 0 hashes all 4000.
            if (BytesAvailable >= SeqSize) {
                // The block size is read as an unsigned 32-bit value; 0 means one block covering
                // the whole sequence.
                long PartSize = extension.getBlockSize() & 0xFFFFFFFFL;
                if (PartSize == 0) {
                    PartSize = SeqSize;
                }
                // Ceiling division: 100000 bytes in blocks of 40000 gives 3 blocks of 40000, 40000
                // and 20000. For an empty sequence the block size stays 0, no block is hashed, and
                // the method still returns true with an empty hash list.
                int iCount = PartSize == 0 ? 0 : (int) ((SeqSize + PartSize - 1) / PartSize);
                reply.setHashAlgorithm(HashAlgorithm);
                reply.getHashes().clear();
                // One 16384-byte buffer is reused for every chunk, matching the largest read size
                // below.
                byte[] Buff = (byte[]) ArrayHelper.resizeArray(new byte[0], new byte[16384], false, true);
                for (int j = 1 - 1; j <= iCount - 1; j++) {
                    long SubSeq = 0;
                    // Every block is full-sized except the last, which shrinks to what is left of
                    // the sequence.
                    if (SeqSize >= PartSize) {
                        SubSeq = PartSize;
                    } else {
                        SubSeq = SeqSize;
                    }
                    while (SubSeq > 0) {
                        int iToRead = 0;
                        if ((1024 * 16) <= SubSeq) {
                            iToRead = (1024 * 16);
                        } else {
                            iToRead = (int) SubSeq;
                        }
                        int BytesRead = getFSAdapter().fileRead(fileId, Buff, 0, iToRead, Fault);
                        if (TSBInteger.not_equal(Fault, 0)) {
                            return false;
                        }
                        SubSeq -= BytesRead;
                        SeqSize -= BytesRead;
                        BytesAvailable -= BytesRead;
                        HashFunc.update(Buff, 0, BytesRead);
                        // Only a finished block produces a hash, so a 40000-byte block read as
                        // 16384, 16384 and 7232 bytes still yields a single entry.
                        if (SubSeq == 0) {
                            reply.getHashes().add(HashFunc.finish());
                            HashFunc.reset();
                        }
                    }
                }
                result = true;
            } else {
                result = false;
            }
        } finally {
            // Being in finally, this frees the hash function on every exit, including the early
            // return after a read fault.
            TElHashFunction hashRef[] = { HashFunc };
            SBUtils.freeAndNil(hashRef);
            HashFunc = hashRef[0];
        }
        return result;
    }

    /**
     * Hashes a file by handle. Raw handles go to OnSFTPRequestFileHashByHandle when it is assigned
     * and are hashed directly otherwise; States opened through the adapter are hashed through
     * their user data; States with action 2 need the handler or get status 8. Status 0 is preset
     * before direct hashing, and if calculateFileHash fails the flow falls through to status 4
     * "Operation failed".
     */
    public final void doSftpRequestFileHashByHandle(DestructibleObject sender, DestructibleObject handle, TElSftpCheckFileExtension extension, TElSftpCheckFileReply reply, TSBInteger errorCode, TSBString errorText) throws CloneNotSupportedException {
        if (!(handle instanceof TElSFTPOperationState)) {
            if (FSFTPServer.getOnSFTPRequestFileHashByHandle().method.method != null) {
                FSFTPServer.getOnSFTPRequestFileHashByHandle().invoke(this, handle, extension, reply, errorCode, errorText);
                return;
            } else {
                TSBInteger.assign(0).fpcDeepCopy(errorCode);
                if (calculateFileHash(handle, extension, reply))
                    return;
            }
        } else if (((TElSFTPOperationState) handle).getAction() != 2) {
            TSBInteger.assign(0).fpcDeepCopy(errorCode);
            if (calculateFileHash(((TElSFTPOperationState) handle).getUserData(), extension, reply))
                return;
        } else {
            if (FSFTPServer.getOnSFTPRequestFileHashByHandle().method.method != null) {
                FSFTPServer.getOnSFTPRequestFileHashByHandle().invoke(this, ((TElSFTPOperationState) handle).getUserData(), extension, reply, errorCode, errorText);
            } else {
                ResultCopier.copyResults(8, errorCode, "Unsupported operation", errorText);
            }
            return;
        }
        ResultCopier.copyResults(4, errorCode, "Operation failed", errorText);
    }

    /**
     * Free space information comes only from OnSFTPRequestAvailableSpace; without it the answer is
     * status 8 and reply is left as passed.
     */
    public final void doSftpServerRequestAvailableSpace(DestructibleObject sender, String path, TElSftpSpaceAvailableReply reply, TSBInteger errorCode, TSBString errorText) {
        if (FSFTPServer.getOnSFTPRequestAvailableSpace().method.method == null) {
            ResultCopier.copyResults(8, errorCode, "Unsupported", errorText);
        } else {
            FSFTPServer.getOnSFTPRequestAvailableSpace().invoke(this, path, reply, errorCode, errorText);
        }
    }

    /**
     * Copies a file on the server side. The adapter route has no copy operation, so the default
     * mode answers status 8 "Unsupported"; only mode 2 with OnSFTPCopyRemoteFile copies anything.
     * The Before event can still abort with status 4, the read-only check guards both routes, and
     * the Result event follows either one.
     */
    public final void doSftpCopyRemoteFile(DestructibleObject sender, String sourceName, String targetName, boolean overwrite, TSBInteger errorCode, TSBString errorText) {
        TSBInteger Mode = new TSBInteger();
        TSBInteger.assign(1).fpcDeepCopy(Mode);
        if (FSFTPServer.getOnSFTPBeforeCopyRemoteFile().method.method != null) {
            FSFTPServer.getOnSFTPBeforeCopyRemoteFile().invoke(this, sourceName, targetName, overwrite, Mode);
            if (TSBInteger.equal(Mode, 3)) {
                ResultCopier.copyResults(4, errorCode, "Operation aborted by user", errorText);
                return;
            }
        }
        if (!checkReadOnly(errorCode, errorText)) {
            if (!TSBInteger.equal(Mode, 2)) {
                ResultCopier.copyResults(8, errorCode, "Unsupported", errorText);
            } else if (FSFTPServer.getOnSFTPCopyRemoteFile().method.method == null) {
                ResultCopier.copyResults(8, errorCode, "Unsupported operation", errorText);
            } else {
                FSFTPServer.getOnSFTPCopyRemoteFile().invoke(this, sourceName, targetName, overwrite, errorCode, errorText);
            }
        }
        if (FSFTPServer.getOnSFTPCopyRemoteFileResult().method.method != null) {
            FSFTPServer.getOnSFTPCopyRemoteFileResult().invoke(this, sourceName, targetName, overwrite, errorCode, errorText);
        }
    }

    /**
     * Copying data between two open handles is served only by OnSFTPCopyRemoteData after the
     * read-only check; without it the answer is status 8.
     */
    public final void doSftpCopyRemoteData(DestructibleObject sender, DestructibleObject sourceHandle, long sourceOffset, DestructibleObject destinationHandle,
        long destinationOffset, long length, TSBInteger errorCode, TSBString errorText) {
        if (!checkReadOnly(errorCode, errorText)) {
            if (FSFTPServer.getOnSFTPCopyRemoteData().method.method == null) {
                ResultCopier.copyResults(8, errorCode, "Unsupported", errorText);
            } else {
                FSFTPServer.getOnSFTPCopyRemoteData().invoke(sender, sourceHandle, sourceOffset, destinationHandle, destinationOffset, length, errorCode, errorText);
            }
        }
    }

    /**
     * Returns true, after setting status 12 and "Permission denied", when the server is read-only,
     * and leaves both outputs untouched when it is not. Callers run the modifying step only on
     * false, so they can rely on those outputs being set whenever it returns true.
     */
    public final boolean checkReadOnly(TSBInteger errorCode, TSBString errorText) {
        boolean result;
        if (FSFTPServer.getReadOnly()) {
            ResultCopier.copyResults(12, errorCode, "Permission denied", errorText);
            result = true;
        } else {
            result = false;
        }
        return result;
    }

    /**
     * The base SSH setup runs first; "sftp" is then added to the allowed subsystems only when the
     * server permits SFTP.
     */
    @Override
    public void setupServer() {
        super.setupServer();
        if (FSFTPServer.getAllowSftp()) {
            FSSHServer.getAllowedSubsystems().add("sftp");
        }
    }

    /**
     * Only bit 0x01 of the value counts: clear gives ssmDenyWrite and set gives ssmExclusive.
     * Example: 0 gives ssmDenyWrite and 3 gives ssmExclusive.
     */
    public final TSBFileShareMode convertSftpAccess(int mode) {
        TSBFileShareMode result;
        result = TSBFileShareMode.ssmExclusive;
        if ((mode & 0x01) == 0)
            result = TSBFileShareMode.ssmDenyWrite;
        else
            result = TSBFileShareMode.ssmExclusive;
        return result;
    }

    // maps file system adapter error codes to SFTP status codes
    public final int convertSftpError(int inErrorCode) {
        int result;
        result = 4;
        // Negative codes and any code missing from the list below give status 4, the SFTP generic
        // failure; 0 stays 0, so success always maps to success.
        if (inErrorCode < 0)
            result = 4;
        else  {
            switch (inErrorCode) {
                case 0: {
                    result = 0;
                    break;
                }
                case 103426: {
                    result = 2;
                    break;
                }
                case 103427: {
                    result = 10;
                    break;
                }
                case 103429: {
                    result = 3;
                    break;
                }
                case 103443: {
                    result = 12;
                    break;
                }
                case 103447: {
                    result = 28;
                    break;
                }
                case 103474: {
                    result = 8;
                    break;
                }
                case 103504: {
                    result = 11;
                    break;
                }
                case 103511: {
                    result = 23;
                    break;
                }
                case 104536: {
                    result = 13;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Translates SFTP open flags bit by bit into the adapter's mode value: 0x01 to 0x01, 0x02 to
     * 0x02, 0x04 to 0x08, 0x08 to 0x04, 0x10 to 0x10 and 0x80 to 0x14, and every other bit is
     * dropped. Example: 0x0A, which holds 0x02 and 0x08, gives 0x06, and 0x81 gives 0x15.
     */
    public final int convertSftpMode(int mode) {
        int result;
        result = 0;
        if ((mode & 0x01) == 0)
            result = 0;
        else
            result = 1;
        if ((mode & 0x02) != 0)
            result = result | 0x02;
        if ((mode & 0x04) != 0)
            result = result | 0x08;
        if ((mode & 0x08) != 0)
            result = result | 0x04;
        if ((mode & 0x10) != 0)
            result = result | 0x10;
        if ((mode & 0x80) != 0)
            result = result | 0x14;
        return result;
    }

    /**
     * For "sftp" in any letter case, builds a subsystem thread around an SFTP handler, using the
     * object from requestServerObject when one is supplied and calling setServerOwned(true) on it;
     * other subsystem names go to the base class. Every handler event is bound by method name and
     * exact parameter class list to a doSftp* method here, so renaming one of those methods or
     * changing its parameters breaks the binding. The handler's versions and filename charset are
     * copied from the server settings.
     */
    @Override
    public TElSSHSubsystemThread getInternalSubsystem(TElSSHTunnelConnection connection, String subsystem) throws ClassNotFoundException {
        TElSSHSubsystemThread Handler;
        TElSFTPServer Server;

        if (ArrayHelper.compareStrings(SBStrUtils.lowerCase(subsystem), "sftp") == 0) {
            Server = requestServerObject();
            if (Server == null) {
                Handler = new TElSSHSubsystemThread(new TElSFTPSSHSubsystemHandler(connection, true), connection, true);
            } else {
                TElSFTPSSHSubsystemHandler ServerHandler = new TElSFTPSSHSubsystemHandler(connection, true, Server);
                ServerHandler.setServerOwned(true);
                Handler = new TElSSHSubsystemThread(ServerHandler, connection, true);
            }
            // Class.forName("[B") is the class of byte[], matching the buffer parameter of
            // doSftpReadFile and doSftpWriteFile in the bindings below.
            try {
                ((TElSFTPSSHSubsystemHandler)Handler.getHandler()).getServer().setOnOpen(new TNotifyEvent(this, "doSftpOpen", new Class[]{DestructibleObject.class}));
                ((TElSFTPSSHSubsystemHandler)Handler.getHandler()).getServer().setOnClose(new TNotifyEvent(this, "doSftpClose", new Class[]{DestructibleObject.class}));
                ((TElSFTPSSHSubsystemHandler)Handler.getHandler()).getServer().setOnCloseHandle(new TElSFTPServerCloseHandleEvent(this, "doSftpCloseHandle", new Class[]{DestructibleObject.class, DestructibleObject.class, TSBInteger.class, TSBString.class}));
                ((TElSFTPSSHSubsystemHandler)Handler.getHandler()).getServer().setOnCreateDirectory(new TElSFTPServerCreateDirectoryEvent(this, "doSftpCreateDirectory", new Class[]{DestructibleObject.class, String.class, TElSftpFileAttributes.class, TSBInteger.class, TSBString.class}));
                ((TElSFTPSSHSubsystemHandler)Handler.getHandler()).getServer().setOnFindClose(new TElSFTPServerFindCloseEvent(this, "doSftpFindClose", new Class[]{DestructibleObject.class, DestructibleObject.class, TSBInteger.class, TSBString.class}));
                ((TElSFTPSSHSubsystemHandler)Handler.getHandler()).getServer().setOnFindFirst(new TElSFTPServerFindFirstEvent(this, "doSftpFindFirst", new Class[]{DestructibleObject.class, String.class, TSBObject.class, TElSftpFileInfo.class, TSBInteger.class, TSBString.class}));
                ((TElSFTPSSHSubsystemHandler)Handler.getHandler()).getServer().setOnFindNext(new TElSFTPServerFindNextEvent(this, "doSftpFindNext", new Class[]{DestructibleObject.class, DestructibleObject.class, TElSftpFileInfo.class, TSBInteger.class, TSBString.class}));
                ((TElSFTPSSHSubsystemHandler)Handler.getHandler()).getServer().setOnOpenFile(new TElSFTPServerOpenFileEvent(this, "doSftpOpenFile", new Class[]{DestructibleObject.class, String.class, int.class, int.class, int.class, TElSftpFileAttributes.class, TSBObject.class, TSBInteger.class, TSBString.class}));
                ((TElSFTPSSHSubsystemHandler)Handler.getHandler()).getServer().setOnReadFile(new TElSFTPServerReadEvent(this, "doSftpReadFile", new Class[]{DestructibleObject.class, DestructibleObject.class, long.class, Class.forName("[B"), int.class, int.class, TSBInteger.class, TSBInteger.class, TSBString.class}));
                ((TElSFTPSSHSubsystemHandler)Handler.getHandler()).getServer().setOnRemove(new TElSFTPServerRemoveEvent(this, "doSftpRemove", new Class[]{DestructibleObject.class, String.class, TSBInteger.class, TSBString.class}));
                ((TElSFTPSSHSubsystemHandler)Handler.getHandler()).getServer().setOnRenameFile(new TElSFTPServerRenameFileEvent(this, "doSftpRenameFile", new Class[]{DestructibleObject.class, String.class, String.class, int.class, TSBInteger.class, TSBString.class}));
                ((TElSFTPSSHSubsystemHandler)Handler.getHandler()).getServer().setOnRequestAbsolutePath(new TElSFTPServerRequestAbsolutePathEvent(this, "doSftpRequestAbsolutePath", new Class[]{DestructibleObject.class, String.class, TSBString.class, TSBSftpRealpathControl.class, TElStringList.class, TSBInteger.class, TSBString.class}));
                ((TElSFTPSSHSubsystemHandler)Handler.getHandler()).getServer().setOnRequestAttributes(new TElSFTPServerRequestAttributesEvent(this, "doSftpRequestAttributes", new Class[]{DestructibleObject.class, String.class, boolean.class, TElSftpFileAttributes.class, TSBInteger.class, TSBString.class}));
                ((TElSFTPSSHSubsystemHandler)Handler.getHandler()).getServer().setOnRequestAttributes2(new TElSFTPServerRequestAttributes2Event(this, "doSftpRequestAttributes2", new Class[]{DestructibleObject.class, DestructibleObject.class, TElSftpFileAttributes.class, TSBInteger.class, TSBString.class}));
                ((TElSFTPSSHSubsystemHandler)Handler.getHandler()).getServer().setOnSetAttributes(new TElSFTPServerSetAttributesEvent(this, "doSftpSetAttributes", new Class[]{DestructibleObject.class, String.class, TElSftpFileAttributes.class, TSBInteger.class, TSBString.class}));
                ((TElSFTPSSHSubsystemHandler)Handler.getHandler()).getServer().setOnWriteFile(new TElSFTPServerWriteEvent(this, "doSftpWriteFile", new Class[]{DestructibleObject.class, DestructibleObject.class, long.class, Class.forName("[B"), int.class, int.class, TSBInteger.class, TSBString.class}));
                ((TElSFTPSSHSubsystemHandler)Handler.getHandler()).getServer().setOnRequestFileHash(new TElSFTPServerRequestFileHashEvent(this, "doSftpRequestFileHash", new Class[]{DestructibleObject.class, TElSftpCheckFileExtension.class, TElSftpCheckFileReply.class, TSBInteger.class, TSBString.class}));
                ((TElSFTPSSHSubsystemHandler)Handler.getHandler()).getServer().setOnRequestFileHashByHandle(new TElSFTPServerRequestFileHashByHandleEvent(this, "doSftpRequestFileHashByHandle", new Class[]{DestructibleObject.class, DestructibleObject.class, TElSftpCheckFileExtension.class, TElSftpCheckFileReply.class, TSBInteger.class, TSBString.class}));
                ((TElSFTPSSHSubsystemHandler)Handler.getHandler()).getServer().setOnError(new TSBSftpErrorEvent(this, "doSftpError", new Class[]{DestructibleObject.class, int.class, String.class}));
                ((TElSFTPSSHSubsystemHandler)Handler.getHandler()).getServer().setOnRequestAvailableSpace(new TElSFTPServerRequestAvailableSpaceEvent(this, "doSftpServerRequestAvailableSpace", new Class[]{DestructibleObject.class, String.class, TElSftpSpaceAvailableReply.class, TSBInteger.class, TSBString.class}));
                ((TElSFTPSSHSubsystemHandler)Handler.getHandler()).getServer().setOnMakeTempFolder(new TElSFTPServerReturnPathEvent(this, "doSftpMakeTempFolder", new Class[]{DestructibleObject.class, TSBString.class, TSBInteger.class, TSBString.class}));
                ((TElSFTPSSHSubsystemHandler)Handler.getHandler()).getServer().setOnRequestTempFolder(new TElSFTPServerReturnPathEvent(this, "doSftpRequestTempFolder", new Class[]{DestructibleObject.class, TSBString.class, TSBInteger.class, TSBString.class}));
                ((TElSFTPSSHSubsystemHandler)Handler.getHandler()).getServer().setOnCopyRemoteFile(new TElSFTPServerCopyRemoteFileEvent(this, "doSftpCopyRemoteFile", new Class[]{DestructibleObject.class, String.class, String.class, boolean.class, TSBInteger.class, TSBString.class}));
                ((TElSFTPSSHSubsystemHandler)Handler.getHandler()).getServer().setOnReadSymLink(new TElSFTPServerReadSymLinkEvent(this, "doSftpReadSymLink", new Class[]{DestructibleObject.class, String.class, TElSftpFileInfo.class, TSBInteger.class, TSBString.class}));
                ((TElSFTPSSHSubsystemHandler)Handler.getHandler()).getServer().setOnSendVendorID(new TElSFTPServerSendVendorIDEvent(this, "doSftpSendVendorID", new Class[]{DestructibleObject.class, TElSftpVendorIDExtension.class, TSBBoolean.class}));
                ((TElSFTPSSHSubsystemHandler)Handler.getHandler()).getServer().setOnRequestStatVFS(new TElSFTPServerRequestStatVFSEvent(this, "doSftpRequestStatVFS", new Class[]{DestructibleObject.class, String.class, TElSftpStatVFSReply.class, TSBInteger.class, TSBString.class}));
                ((TElSFTPSSHSubsystemHandler)Handler.getHandler()).getServer().setOnCreateHardLink(new TElSFTPServerCreateHardLinkEvent(this, "doSftpCreateHardLink", new Class[]{DestructibleObject.class, String.class, String.class, TSBInteger.class, TSBString.class}));
                ((TElSFTPSSHSubsystemHandler)Handler.getHandler()).getServer().setOnRequestHomeDirectory(new TElSFTPServerRequestHomeDirectoryEvent(this, "doSftpRequestHomeDirectory", new Class[]{DestructibleObject.class, String.class, TSBString.class, TSBInteger.class, TSBString.class}));
                ((TElSFTPSSHSubsystemHandler)Handler.getHandler()).getServer().setOnSetAttributes2(new TElSFTPServerSetAttributes2Event(this, "doSftpSetAttributes2", new Class[]{DestructibleObject.class, DestructibleObject.class, TElSftpFileAttributes.class, TSBInteger.class, TSBString.class}));
                ((TElSFTPSSHSubsystemHandler)Handler.getHandler()).getServer().setOnCreateSymLink(new TElSFTPServerCreateSymLinkEvent(this, "doSftpCreateSymLink", new Class[]{DestructibleObject.class, String.class, String.class, TSBInteger.class, TSBString.class}));
                ((TElSFTPSSHSubsystemHandler)Handler.getHandler()).getServer().setVersions(FSFTPServer.getVersions());
                ((TElSFTPSSHSubsystemHandler)Handler.getHandler()).getServer().setFilenameCharset(FSFTPServer.getFilenameCharset());
            } catch (Throwable e) {
                // If any binding or setting throws, the subsystem thread built above is freed and
                // cleared before the error is rethrown to the caller.
                Object[] handlerRef = { Handler };
                SBUtils.freeAndNil(handlerRef);
                Handler = (TElSSHSubsystemThread) handlerRef[0];
                throw e;
            }
            // Data window management is taken from the server's setting only on the SFTP path;
            // other subsystems keep whatever the base class does.
            connection.setExternalDataWindowMgmt(FSFTPServer.FAsyncDataWindowManagement);
        } else
            Handler = super.getInternalSubsystem(connection, subsystem);
        return Handler;
    }

    /**
     * Rebuilds attributes from an adapter entry. Read bits are set for every entry, write bits
     * only for ordinal 1 entries, which map to files, on a server that is not read-only, and no
     * execute bits. Size doubles as allocation size, UID and GID are 0, and owner and group are
     * the server defaults whatever the entry's own owner is. The included-attributes mask is set
     * to one fixed value at the end.
     */
    public final void fillSftpFileAttribs(TElVFSEntryInformation fileEntry, TElSftpFileAttributes attributes) {
        attributes.setDirectory(false);
        attributes.clearACEs();
        attributes.setSize(fileEntry.getSize());
        attributes.setAllocationSize(fileEntry.getSize());
        attributes.setUserRead(true);
        attributes.setGroupRead(true);
        attributes.setOtherRead(true);
        switch (fileEntry.getFileType().fpcOrdinal()) {
            case 0: {
                attributes.setFileType(TSBSftpFileType.ftUnknown);
                break;
            }
            case 1: {
                attributes.setFileType(TSBSftpFileType.ftFile);
                break;
            }
            case 2: {
                attributes.setDirectory(true);
                attributes.setFileType(TSBSftpFileType.ftDirectory);
                // Octal 040000 is the Unix mode's directory type bit.
                attributes.setPermissions(040000);
                break;
            }
            case 3: {
                attributes.setFileType(TSBSftpFileType.ftSymblink);
                break;
            }
            default: {
                attributes.setFileType(TSBSftpFileType.ftUnknown);
            }
        }
        // Ordinal 1 is the case mapped to ftFile above, so directories, links and unknown entries
        // never get write bits.
        if ((!FSFTPServer.getReadOnly()) && (fileEntry.getFileType().fpcOrdinal() == 1)) {
            attributes.setUserWrite(true);
            attributes.setGroupWrite(true);
            attributes.setOtherWrite(true);
        }
        attributes.setMTime(fileEntry.getDateModified());
        attributes.setCTime(fileEntry.getDateCreated());
        attributes.setATime(fileEntry.getDateAccessed());
        attributes.setUntranslatedName(fileEntry.getName());
        attributes.setUID(0);
        attributes.setGID(0);
        attributes.setOwner(SBUtils.bytesOfString(FSFTPServer.FDefaultOwnerUsername));
        attributes.setGroup(SBUtils.bytesOfString(FSFTPServer.FDefaultOwnerGroup));
        attributes.setIncludedAttributes(262655);
    }

    /**
     * Fills the name, the ls-style long name and the attributes for one listing entry;
     * doSftpFindFirst and doSftpFindNext call it for each entry they return.
     */
    public final void fillSftpFileInfo(TElVFSEntryInformation fileEntry, TElSftpFileInfo fileInfo) {
        fileInfo.setName(fileEntry.getName());
        fileInfo.setLongName(fillSftpFileLongName(fileEntry));
        fillSftpFileAttribs(fileEntry, fileInfo.getAttributes());
    }

    // formats a date the way "ls -l" does: time for recent entries, year otherwise
    public static final String craftUnixDate(SBSimpleSFTPServerVars vars, Date time) {
        String result;
        try {
            // Day is padded with a space to two characters, and hour and minute with zeros, so day
            // 5 at 9:07 reads " 5 09:07" after the month name and a space.
            short[] Year = new short[1], Month = new short[1], Day = new short[1], Hour = new short[1], Minute = new short[1];
            SBDateUtils.decodeDateTime(time, Year, Month, Day, Hour, Minute, new short[1], new short[1]);
            result = "";
            result = result + monthNames[(Month[0] & 0xFFFF) - 1] + " " + SBStrUtils.stringPadLeft(SBStrUtils.intToStr(Day[0] & 0xFFFF), ' ', 2) + " ";
            // Recent means later than 180 days (6 times 30) before the current UTC time and
            // earlier than one day after it; anything else shows the year, padded on the right to
            // five characters.
            if (SBDateUtils.dateTimeAfter(time, SBDateUtils.dateTimeAddDays(SBDateUtils.utcNow(), -(6 * 30))) && SBDateUtils.dateTimeBefore(time, SBDateUtils.dateTimeAddDays(SBDateUtils.utcNow(), 1)))
                result = result + SBStrUtils.stringPadLeft(SBStrUtils.intToStr(Hour[0] & 0xFFFF), '0', 2) + ":" + SBStrUtils.stringPadLeft(SBStrUtils.intToStr(Minute[0] & 0xFFFF), '0', 2);
            else
                result = result + SBStrUtils.stringPadRight(SBStrUtils.intToStr(Year[0] & 0xFFFF), ' ', 5);
        } catch (Exception e) {
            // Any exception while decoding or formatting yields this fixed text and, if a dumper
            // is active, a debug log entry.
            result = "Jan  1  1970";
            if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
                SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, "", "SFTPServer", "SBSimpleSFTPServer", "TElSimpleSFTPServerSessionThread", "FillSftpFileLongName", e);
        }
        return result;
    }

    /**
     * Builds an ls -l style line: type letter, three identical permission triplets, link count 1,
     * the owner cut to 8 characters, the server's default group, the size right-aligned in 8
     * columns, the date from craftUnixDate and the name. For a writable file the line begins
     * "-rw-rw-rw-   1 " followed by the padded owner.
     */
    public final String fillSftpFileLongName(TElVFSEntryInformation fileEntry) {
        String rdOnlyPerm, wrPerm, execPerm;
        SBSimpleSFTPServerVars vars = new SBSimpleSFTPServerVars();
        String longName = "";
        String result;
        // Only the ordinal 2 entry type shows "d"; files, links and unknown types all show "-".
        if (fileEntry.getFileType().fpcOrdinal() != 2)
            longName = longName + "-";
        else
            longName = longName + "d";
        // Bit 1 of the entry's attributes or a read-only server drops w from all three triplets,
        // giving "-r--r--r--".
        if (((fileEntry.getAttributes() & 1) == 1) || FSFTPServer.getReadOnly()) {
            rdOnlyPerm = "r" + "-";
            wrPerm = "r" + "-";
            execPerm = "r" + "-";
        } else {
            rdOnlyPerm = "r" + "w";
            wrPerm = "r" + "w";
            execPerm = "r" + "w";
        }
        execPerm = execPerm + "-";
        wrPerm = wrPerm + "-";
        rdOnlyPerm = rdOnlyPerm + "-";
        longName = longName + rdOnlyPerm + wrPerm + execPerm + " ";
        longName = longName + "  1 ";
        String Owner = fileEntry.getOwnerName();
        // An entry without an owner name shows the server's default owner instead.
        if (Owner == null || Owner.length() == 0)
            Owner = FSFTPServer.FDefaultOwnerUsername;
        longName = longName + SBStrUtils.stringPadRight(SBStrUtils.stringSubstring(Owner, 1, 8), ' ', 8) + " ";
        // The group column always uses the server default and, unlike the owner, is not truncated
        // to 8 characters.
        Owner = FSFTPServer.FDefaultOwnerGroup;
        longName = longName + SBStrUtils.stringPadRight(Owner, ' ', 8) + " ";
        longName = longName + SBStrUtils.stringPadLeft(SBStrUtils.intToStr(fileEntry.getSize()), ' ', 8) + " ";
        longName = longName + craftUnixDate(vars, fileEntry.getDateModified()) + " ";
        longName = longName + fileEntry.getName();
        result = longName;
        return result;
    }

    /**
     * Appends a synthetic directory entry of size 0 named elementName. For "." it copies
     * attributes and dates from directoryPath itself, for ".." from directoryPath joined with
     * "..", and for any other name from an empty lookup object. The lookup's result code is not
     * checked, exceptions are logged and swallowed, and the entry is added afterwards either way.
     */
    public final void addArtificialDirectoryEntry(TElVFSEntryInformationList entryList, String directoryPath, String elementName) {

        TElVFSEntryInformation El;
        String archiveChar;
        TElVFSEntryInformation systemChar;
        El = new TElVFSEntryInformation();
        El.setFileType(TSBFileType.sftDirectory);
        El.setName(elementName);
        El.setFullName(elementName);
        El.setSize(0);
        try {
            // Example: "/data" becomes "/data/.." and "/data/" becomes "/data/..", so no separator
            // is doubled.
            if ((SBStrUtils.stringEndsWith(directoryPath, "/")) || (SBStrUtils.stringEndsWith(directoryPath, "\\")))
                archiveChar = "";
            else archiveChar = "/";
            systemChar = new TElVFSEntryInformation();
            try {
                if (!elementName.equals(".")) {
                    if (elementName.equals("..")) {
                        directoryPath = directoryPath + archiveChar + "..";
                        getFSAdapter().getEntryInformation(directoryPath, systemChar);
                    }
                } else {
                    getFSAdapter().getEntryInformation(directoryPath, systemChar);
                }
                El.setAttributes(systemChar.getAttributes());
                El.setDateAccessed(systemChar.getDateAccessed());
                El.setDateCreated(systemChar.getDateCreated());
                El.setDateModified(systemChar.getDateModified());
            } finally {
                TElVFSEntryInformation entryRef[] = { systemChar };
                SBUtils.freeAndNil(entryRef);
                systemChar = entryRef[0];
            }
        } catch (Exception e) {

            if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
                SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, "", "SFTPServer", "SBSimpleSFTPServer", "TElSimpleSFTPServerSessionThread", "FillSftpFileLongName", e);
        }
        entryList.add(El);
    }

    /**
     * Only this constructor sets FRemainingAuthTypes; the server link must still be set through
     * setSFTPServer before requests arrive.
     */
    public TElSimpleSFTPServerSessionThread() {
        FRemainingAuthTypes = "default";
    }

    /**
     * Passes the ownership flag to the SSH session base class and leaves FRemainingAuthTypes
     * unset.
     */
    public TElSimpleSFTPServerSessionThread(boolean serverOwner) {
        super(serverOwner);
    }

    @Override
    public void Destroy() {
        super.Destroy();
    }

    /**
     * Frees the session's adapter and clears the field, so a later getFSAdapter call would build a
     * new one, then runs the base cleanup.
     */
    @Override
    public void cleanup() {

        Object[] adapterRef;
        adapterRef = new Object[] { FFSAdapter };
        SBUtils.freeAndNil(adapterRef);
        FFSAdapter = (TElCustomFileSystemAdapter) adapterRef[0];
        super.cleanup();
    }

    public String getRemainingAuthTypes() {
        return FRemainingAuthTypes;
    }

    public void setRemainingAuthTypes(String value) {
        FRemainingAuthTypes = value;
    }

    public TElSimpleSFTPServer getSFTPServer() {
        return FSFTPServer;
    }

    public void setSFTPServer(TElSimpleSFTPServer value) {
        FSFTPServer = value;
    }


    /**
     * Three-letter month names indexed by month minus 1 in craftUnixDate; filled by the static
     * initializer.
     */
    static String[] monthNames;

    /**
     * Creates an instance through a VirtualClassMethodInvoker given class c, the method name
     * create__fpcvirtualclassmethod__ and its parameter list; the local invoker is filled from a
     * freshly built one by fpcDeepCopy before invoke runs.
     */
    public static TElSimpleSFTPServerSessionThread create(Class c) {
        CreateInvoker invoker = new CreateInvoker();
        (new CreateInvoker(c, "create__fpcvirtualclassmethod__", new Class[]{Class.class})).fpcDeepCopy(invoker);
        return invoker.invoke();
    }

    /**
     * Invocation target named in create(Class) for this class; returns an instance made by the
     * no-argument constructor.
     */
    public static TElSimpleSFTPServerSessionThread create__fpcvirtualclassmethod__(Class c) {
        return new TElSimpleSFTPServerSessionThread();
    }

    /**
     * Same invoker route as create(Class), with the ownership flag passed as the call argument.
     */
    public static TElSimpleSFTPServerSessionThread create(Class c, boolean serverOwner) {
        CreateWithFlagInvoker invoker = new CreateWithFlagInvoker();
        (new CreateWithFlagInvoker(c, "create__fpcvirtualclassmethod__", new Class[]{Class.class, boolean.class})).fpcDeepCopy(invoker);
        return invoker.invoke(serverOwner);
    }

    /**
     * Invocation target named in create(Class, boolean); passes the flag to the flag constructor.
     */
    public static TElSimpleSFTPServerSessionThread create__fpcvirtualclassmethod__(Class c, boolean serverOwner) {
        return new TElSimpleSFTPServerSessionThread(serverOwner);
    }

    /**
     * Invoker for the no-argument creation route; invoke casts the result to this session thread
     * type.
     */
    public static final class CreateInvoker extends VirtualClassMethodInvoker {
        public CreateInvoker(Object obj, String method, Class[] formals) {
            super(obj, method, formals);
        }

        public CreateInvoker(MethodRecord method) {
            super(method);
        }

        public CreateInvoker() {
            super();
        }

        public final TElSimpleSFTPServerSessionThread invoke() {
            return (TElSimpleSFTPServerSessionThread) invokeObjectFunc(new Object[]{});
        }
    }

    /**
     * Invoker for the flag creation route; invoke passes the flag in an argument array and casts
     * the result to this session thread type.
     */
    public static final class CreateWithFlagInvoker extends VirtualClassMethodInvoker {
        public CreateWithFlagInvoker(Object obj, String method, Class[] formals) {
            super(obj, method, formals);
        }

        public CreateWithFlagInvoker(MethodRecord method) {
            super(method);
        }

        public CreateWithFlagInvoker() {
            super();
        }

        public final TElSimpleSFTPServerSessionThread invoke(boolean serverOwner) {
            return (TElSimpleSFTPServerSessionThread) invokeObjectFunc(new Object[]{serverOwner});
        }
    }

    static {
        // The array is first filled with empty values and then every slot is set in month order,
        // January at index 0.
        monthNames = new String[12];
        ArrayHelper.fillEmpty(monthNames, 0);
        monthNames[0] = "Jan";
        monthNames[1] = "Feb";
        monthNames[2] = "Mar";
        monthNames[3] = "Apr";
        monthNames[4] = "May";
        monthNames[5] = "Jun";
        monthNames[6] = "Jul";
        monthNames[7] = "Aug";
        monthNames[8] = "Sep";
        monthNames[9] = "Oct";
        monthNames[10] = "Nov";
        monthNames[11] = "Dec";
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper() {

    }
}
