/*
 * Configures an SFTP server on top of the inherited SSH server. The constructor turns shell and
 * command access off, turns SFTP on, and seeds the default owner names and a version value.
 * createSessionThread builds one SFTP session thread per call and gives it a reference back to
 * this server. The class performs no file operations itself. It holds settings (read-only flag,
 * base directory, filename charset, file system adapter, owner defaults) and several dozen
 * event-handler objects, all reachable through getters and setters. The shown code never reassigns
 * a handler field: setters copy the caller's object into the existing field, and getters copy the
 * field out into a fresh object.
 */
package obnorix.SFTPServer;

import obnorix.Base.TElCustomFileSystemAdapter;
import obnorix.Base.TNotifyEvent;
import obnorix.SFTPCommon.TElSFTPServerBeforeCopyRemoteFileEvent;
import obnorix.SFTPCommon.TElSFTPServerBeforeCreateDirectoryEvent;
import obnorix.SFTPCommon.TElSFTPServerBeforeOpenFileEvent;
import obnorix.SFTPCommon.TElSFTPServerBeforeRemoveEvent;
import obnorix.SFTPCommon.TElSFTPServerBeforeRenameFileEvent;
import obnorix.SFTPCommon.TElSFTPServerBeforeRequestAttributesEvent;
import obnorix.SFTPCommon.TElSFTPServerBeforeSetAttributesEvent;
import obnorix.SFTPCommon.TElSFTPServerBlockEvent;
import obnorix.SFTPCommon.TElSFTPServerCloseHandleResultEvent;
import obnorix.SFTPCommon.TElSFTPServerCopyRemoteDataEvent;
import obnorix.SFTPCommon.TElSFTPServerCopyRemoteFileEvent;
import obnorix.SFTPCommon.TElSFTPServerCopyRemoteFileResultEvent;
import obnorix.SFTPCommon.TElSFTPServerCreateDirectoryEvent;
import obnorix.SFTPCommon.TElSFTPServerCreateDirectoryResultEvent;
import obnorix.SFTPCommon.TElSFTPServerCreateHardLinkEvent;
import obnorix.SFTPCommon.TElSFTPServerCreateSymLinkEvent;
import obnorix.SFTPCommon.TElSFTPServerExtendedRequestEvent;
import obnorix.SFTPCommon.TElSFTPServerOpenFileResultEvent;
import obnorix.SFTPCommon.TElSFTPServerReadSymLinkEvent;
import obnorix.SFTPCommon.TElSFTPServerReceiveEvent;
import obnorix.SFTPCommon.TElSFTPServerRemoveEvent;
import obnorix.SFTPCommon.TElSFTPServerRemoveResultEvent;
import obnorix.SFTPCommon.TElSFTPServerRenameFileEvent;
import obnorix.SFTPCommon.TElSFTPServerRenameFileResultEvent;
import obnorix.SFTPCommon.TElSFTPServerRequestAbsolutePathEvent;
import obnorix.SFTPCommon.TElSFTPServerRequestAttributesEvent;
import obnorix.SFTPCommon.TElSFTPServerRequestAttributesResultEvent;
import obnorix.SFTPCommon.TElSFTPServerRequestAvailableSpaceEvent;
import obnorix.SFTPCommon.TElSFTPServerRequestFileHashByHandleEvent;
import obnorix.SFTPCommon.TElSFTPServerRequestFileHashEvent;
import obnorix.SFTPCommon.TElSFTPServerRequestHomeDirectoryEvent;
import obnorix.SFTPCommon.TElSFTPServerRequestStatVFSEvent;
import obnorix.SFTPCommon.TElSFTPServerReturnPathEvent;
import obnorix.SFTPCommon.TElSFTPServerSendEvent;
import obnorix.SFTPCommon.TElSFTPServerSendVendorIDEvent;
import obnorix.SFTPCommon.TElSFTPServerSetAttributes2Event;
import obnorix.SFTPCommon.TElSFTPServerSetAttributesEvent;
import obnorix.SFTPCommon.TElSFTPServerSetAttributesResultEvent;
import obnorix.SFTPCommon.TElSFTPServerTextSeekEvent;
import obnorix.SFTPCommon.TElSFTPServerUnblockEvent;
import obnorix.SFTPCommon.TElSFTPSimpleServerBeforeFindEvent;
import obnorix.SFTPCommon.TElSFTPSimpleServerCloseHandleEvent;
import obnorix.SFTPCommon.TElSFTPSimpleServerFindCloseEvent;
import obnorix.SFTPCommon.TElSFTPSimpleServerFindCloseResultEvent;
import obnorix.SFTPCommon.TElSFTPSimpleServerFindFirstEvent;
import obnorix.SFTPCommon.TElSFTPSimpleServerFindFirstResultEvent;
import obnorix.SFTPCommon.TElSFTPSimpleServerFindNextEvent;
import obnorix.SFTPCommon.TElSFTPSimpleServerFindNextResultEvent;
import obnorix.SFTPCommon.TElSFTPSimpleServerOpenFileEvent;
import obnorix.SFTPCommon.TElSFTPSimpleServerReadEvent;
import obnorix.SFTPCommon.TElSFTPSimpleServerReadResultEvent;
import obnorix.SFTPCommon.TElSFTPSimpleServerRequestAttributes2Event;
import obnorix.SFTPCommon.TElSFTPSimpleServerWriteEvent;
import obnorix.SFTPCommon.TElSFTPSimpleServerWriteResultEvent;
import obnorix.SFTPCommon.TElSftpServerVersionChangeEvent;
import obnorix.SFTPCommon.TSBSftpErrorEvent;
import obnorix.SSHServer.TElSimpleSSHServer;
import obnorix.SSHServer.TElSimpleSSHServerSessionThread;

/**
 * Extends the SSH server, so all inherited connection handling stays in place. It adds SFTP
 * settings and one handler object per SFTP event. The session-thread factory is the only inherited
 * method overridden here.
 */
public class TElSimpleSFTPServer extends TElSimpleSSHServer 
{
    /**
     * Set to true during construction through setAllowSftp, so it reads true on a new instance
     * until a caller changes it.
     */
    protected boolean FAllowSftp;
    /**
     * Stays null until setFileSystemAdapter is called, because neither the declaration nor the
     * constructor assigns it.
     */
    protected TElCustomFileSystemAdapter FFileSystemAdapter;
    /**
     * Null after construction, since only setFilenameCharset assigns it and no default is given.
     */
    protected String FFilenameCharset;
    /**
     * Starts as false, the Java default for an unassigned boolean field, and changes only through
     * setReadOnly.
     */
    protected boolean FReadOnly;
    /**
     * Null until setSFTPBaseDir is called; the path is stored exactly as given, with no
     * normalisation or check.
     */
    protected String FSFTPBaseDir;
    /**
     * Held as a 16-bit short; the constructor stores 0x7f (127), well inside the short range of
     * -32768 to 32767.
     */
    protected short FVersions;
    /**
     * Every handler field below is created at its declaration, so none is null after construction.
     * This matters because each setter uses the existing field object as the copy target and would
     * throw a NullPointerException if the field were null.
     */
    protected TElSFTPSimpleServerWriteEvent FOnSFTPWriteFile = new TElSFTPSimpleServerWriteEvent();
    protected TElSFTPSimpleServerWriteResultEvent FOnSFTPWriteFileResult = new TElSFTPSimpleServerWriteResultEvent();
    protected TElSFTPServerRequestFileHashEvent FOnSFTPRequestFileHash = new TElSFTPServerRequestFileHashEvent();
    protected TElSFTPServerBeforeRequestAttributesEvent FOnSFTPBeforeRequestAttributes = new TElSFTPServerBeforeRequestAttributesEvent();
    protected TElSFTPServerRequestAttributesEvent FOnSFTPRequestAttributes = new TElSFTPServerRequestAttributesEvent();
    protected TElSFTPServerRequestAttributesResultEvent FOnSFTPRequestAttributesResult = new TElSFTPServerRequestAttributesResultEvent();
    protected TElSFTPSimpleServerCloseHandleEvent FOnSFTPCloseHandle = new TElSFTPSimpleServerCloseHandleEvent();
    protected TElSFTPServerReceiveEvent FOnSFTPReceive = new TElSFTPServerReceiveEvent();
    protected TElSFTPServerBeforeSetAttributesEvent FOnSFTPBeforeSetAttributes = new TElSFTPServerBeforeSetAttributesEvent();
    protected TElSFTPServerSetAttributesEvent FOnSFTPSetAttributes = new TElSFTPServerSetAttributesEvent();
    protected TElSFTPServerSetAttributesResultEvent FOnSFTPSetAttributesResult = new TElSFTPServerSetAttributesResultEvent();
    protected TElSFTPServerCreateDirectoryEvent FOnSFTPCreateDirectory = new TElSFTPServerCreateDirectoryEvent();
    protected TElSFTPServerRequestAvailableSpaceEvent FOnSFTPRequestAvailableSpace = new TElSFTPServerRequestAvailableSpaceEvent();
    protected TElSFTPServerRequestFileHashByHandleEvent FOnSFTPRequestFileHashByHandle = new TElSFTPServerRequestFileHashByHandleEvent();
    protected TElSFTPServerTextSeekEvent FOnSFTPTextSeek = new TElSFTPServerTextSeekEvent();
    /**
     * Has the same type as FOnSFTPRequestTempFolder, but the two are separate objects; setting one
     * through its setter leaves the other unchanged.
     */
    protected TElSFTPServerReturnPathEvent FOnSFTPMakeTempFolder = new TElSFTPServerReturnPathEvent();
    protected TElSFTPSimpleServerOpenFileEvent FOnSFTPOpenFile = new TElSFTPSimpleServerOpenFileEvent();
    /**
     * Plain TNotifyEvent handler; FOnSFTPClose has the same type yet is a distinct object, so
     * assigning one does not affect the other.
     */
    protected TNotifyEvent FOnSFTPOpen = new TNotifyEvent();
    protected TElSFTPServerCopyRemoteDataEvent FOnSFTPCopyRemoteData = new TElSFTPServerCopyRemoteDataEvent();
    /**
     * Read and written only through getOnSFTPRequestTempFolder and setOnSFTPRequestTempFolder,
     * independently of the temp-folder field of the same type above.
     */
    protected TElSFTPServerReturnPathEvent FOnSFTPRequestTempFolder = new TElSFTPServerReturnPathEvent();
    protected TElSFTPServerCopyRemoteFileEvent FOnSFTPCopyRemoteFile = new TElSFTPServerCopyRemoteFileEvent();
    protected TElSftpServerVersionChangeEvent FOnSFTPVersionChange = new TElSftpServerVersionChangeEvent();
    protected TElSFTPServerExtendedRequestEvent FOnSFTPExtendedRequest = new TElSFTPServerExtendedRequestEvent();
    protected TElSFTPServerSendEvent FOnSFTPSend = new TElSFTPServerSendEvent();
    protected TElSFTPServerReadSymLinkEvent FOnSFTPReadSymLink = new TElSFTPServerReadSymLinkEvent();
    protected TElSFTPSimpleServerFindFirstEvent FOnSFTPFindFirst = new TElSFTPSimpleServerFindFirstEvent();
    protected TElSFTPSimpleServerFindFirstResultEvent FOnSFTPFindFirstResult = new TElSFTPSimpleServerFindFirstResultEvent();
    protected TSBSftpErrorEvent FOnSFTPError = new TSBSftpErrorEvent();
    protected TNotifyEvent FOnSFTPClose = new TNotifyEvent();
    protected TElSFTPServerRemoveEvent FOnSFTPRemove = new TElSFTPServerRemoveEvent();
    protected TElSFTPServerBlockEvent FOnSFTPBlock = new TElSFTPServerBlockEvent();
    protected TElSFTPServerSendVendorIDEvent FOnSFTPSendVendorID = new TElSFTPServerSendVendorIDEvent();
    protected TElSFTPServerUnblockEvent FOnSFTPUnblock = new TElSFTPServerUnblockEvent();
    protected TElSFTPServerRequestStatVFSEvent FOnSFTPRequestStatVFS = new TElSFTPServerRequestStatVFSEvent();
    protected TElSFTPSimpleServerBeforeFindEvent FOnSftpBeforeFind = new TElSFTPSimpleServerBeforeFindEvent();
    protected TElSFTPSimpleServerFindCloseEvent FOnSFTPFindClose = new TElSFTPSimpleServerFindCloseEvent();
    protected TElSFTPSimpleServerFindCloseResultEvent FOnSFTPFindCloseResult = new TElSFTPSimpleServerFindCloseResultEvent();
    protected TElSFTPServerCreateHardLinkEvent FOnSFTPCreateHardLink = new TElSFTPServerCreateHardLinkEvent();
    protected TElSFTPSimpleServerRequestAttributes2Event FOnSFTPRequestAttributes2 = new TElSFTPSimpleServerRequestAttributes2Event();
    protected TElSFTPServerRequestAbsolutePathEvent FOnSFTPRequestAbsolutePath = new TElSFTPServerRequestAbsolutePathEvent();
    protected TElSFTPSimpleServerReadEvent FOnSFTPReadFile = new TElSFTPSimpleServerReadEvent();
    protected TElSFTPSimpleServerReadResultEvent FOnSFTPReadFileResult = new TElSFTPSimpleServerReadResultEvent();
    protected TElSFTPSimpleServerFindNextEvent FOnSFTPFindNext = new TElSFTPSimpleServerFindNextEvent();
    protected TElSFTPSimpleServerFindNextResultEvent FOnSFTPFindNextResult = new TElSFTPSimpleServerFindNextResultEvent();
    protected TElSFTPServerRequestHomeDirectoryEvent FOnSFTPRequestHomeDirectory = new TElSFTPServerRequestHomeDirectoryEvent();
    protected TElSFTPServerSetAttributes2Event FOnSFTPSetAttributes2 = new TElSFTPServerSetAttributes2Event();
    protected TElSFTPServerCreateSymLinkEvent FOnSFTPCreateSymLink = new TElSFTPServerCreateSymLinkEvent();
    protected TElSFTPServerRenameFileEvent FOnSFTPRenameFile = new TElSFTPServerRenameFileEvent();
    protected TElSFTPServerBeforeCreateDirectoryEvent FOnSFTPBeforeCreateDirectory = new TElSFTPServerBeforeCreateDirectoryEvent();
    protected TElSFTPServerCreateDirectoryResultEvent FOnSFTPCreateDirectoryResult = new TElSFTPServerCreateDirectoryResultEvent();
    protected TElSFTPServerBeforeOpenFileEvent FOnSFTPBeforeOpenFile = new TElSFTPServerBeforeOpenFileEvent();
    protected TElSFTPServerOpenFileResultEvent FOnSFTPOpenFileResult = new TElSFTPServerOpenFileResultEvent();
    protected TElSFTPServerBeforeRemoveEvent FOnSFTPBeforeRemove = new TElSFTPServerBeforeRemoveEvent();
    protected TElSFTPServerRemoveResultEvent FOnSFTPRemoveResult = new TElSFTPServerRemoveResultEvent();
    protected TElSFTPServerBeforeRenameFileEvent FOnSFTPBeforeRenameFile = new TElSFTPServerBeforeRenameFileEvent();
    protected TElSFTPServerRenameFileResultEvent FOnSFTPRenameFileResult = new TElSFTPServerRenameFileResultEvent();
    protected TElSFTPServerBeforeCopyRemoteFileEvent FOnSFTPBeforeCopyRemoteFile = new TElSFTPServerBeforeCopyRemoteFileEvent();
    protected TElSFTPServerCopyRemoteFileResultEvent FOnSFTPCopyRemoteFileResult = new TElSFTPServerCopyRemoteFileResultEvent();
    protected TElSFTPServerCloseHandleResultEvent FOnSFTPCloseHandleResult = new TElSFTPServerCloseHandleResultEvent();
    /**
     * Its type is used without an import, so it belongs to this same package. Like the SFTP
     * handlers, it is created here and then only copied into and out of.
     */
    protected TSBSimpleSFTPServerGetServerObjectEvent FOnGetServerObject = new TSBSimpleSFTPServerGetServerObjectEvent();
    /**
     * The constructor sets it to "user"; setDefaultOwnerUsername later accepts any value,
     * including null, without checking.
     */
    protected String FDefaultOwnerUsername;
    /**
     * The constructor sets it to "group"; like the user-name default, it is replaced through its
     * setter without validation.
     */
    protected String FDefaultOwnerGroup;

    static {
        fpc_init_typed_consts_helper();
    }

    /**
     * Builds a server set up for SFTP only. Java requires super() to run first. The setter calls
     * come after it, so their values win over anything the base constructor may have set for
     * shell, command and SFTP access.
     */
    public TElSimpleSFTPServer()
    {
        super();
        // Both inherited flags are switched off, so a default-built instance has shell and command
        // access disabled. A caller can re-enable either one afterwards through the same inherited
        // setters.
        setAllowShell(false);
        setAllowCommand(false);
        // Goes through the public, non-final setter rather than the field, so a subclass that
        // overrides setAllowSftp also sees this initial value.
        setAllowSftp(true);
        // The owner defaults are written straight to their fields instead of through their
        // setters, so an overriding setter in a subclass is not called for these initial values.
        FDefaultOwnerUsername = "user";
        FDefaultOwnerGroup = "group"; 
        // The cast is required because 0x7f is an int literal, and Java does not narrow an int
        // argument to a short parameter on its own. 0x7f is 127, binary 1111111, with the low
        // seven bits set.
        setVersions((short)0x7f);
    }

    public static void fpc_init_typed_consts_helper() {}

    /**
     * Overrides the inherited factory so each new session runs as an SFTP session thread. The
     * declared return type is the base session-thread class; this compiles only because
     * TElSimpleSFTPServerSessionThread is a subclass of it.
     */
    @Override
    public TElSimpleSSHServerSessionThread createSessionThread()
    {
        TElSimpleSFTPServerSessionThread sessionThread = new TElSimpleSFTPServerSessionThread();
        // The back-reference is set before the thread is returned, so the caller never receives a
        // thread that lacks it. Each call builds a new thread, and every one of them is given this
        // same server object.
        sessionThread.setSFTPServer(this);
        return sessionThread;
    }

    /**
     * Reads true after construction because the constructor calls setAllowSftp(true); otherwise it
     * returns whatever the last setAllowSftp call stored.
     */
    public boolean getAllowSftp(){
        return FAllowSftp;
    }

    /**
     * Returns "group" unless setDefaultOwnerGroup has changed it; returns null if a caller stored
     * null.
     */
    public String getDefaultOwnerGroup(){
        return FDefaultOwnerGroup;
    }

    /**
     * Counterpart of getDefaultOwnerGroup for the user name, which is "user" by default.
     */
    public String getDefaultOwnerUsername(){
        return FDefaultOwnerUsername;
    }

    /**
     * Returns the stored adapter reference itself, not a copy, so caller and server share one
     * object. Returns null if no adapter was ever set.
     */
    public TElCustomFileSystemAdapter getFileSystemAdapter(){
        return FFileSystemAdapter;
    }

    /**
     * Returns null until setFilenameCharset has been called.
     */
    public String getFilenameCharset(){
        return FFilenameCharset;
    }

    /**
     * Creates a new, empty handler object and has the stored field copy itself into it. The caller
     * therefore gets a separate instance, never the field itself. To change the stored handler,
     * pass an object to setOnGetServerObject, which copies in the other direction. Every On...
     * getter below follows the same two-step pattern.
     */
    public TSBSimpleSFTPServerGetServerObjectEvent getOnGetServerObject(){
        TSBSimpleSFTPServerGetServerObjectEvent r = new TSBSimpleSFTPServerGetServerObjectEvent();
        FOnGetServerObject.fpcDeepCopy(r);
        return r;
    }

    /**
     * Because each call allocates, calling this getter twice returns two different objects;
     * comparing the results with == gives false even when the stored handler has not changed.
     */
    public TElSFTPServerBeforeCopyRemoteFileEvent getOnSFTPBeforeCopyRemoteFile(){
        TElSFTPServerBeforeCopyRemoteFileEvent r = new TElSFTPServerBeforeCopyRemoteFileEvent();
        FOnSFTPBeforeCopyRemoteFile.fpcDeepCopy(r);
        return r;
    }

    public TElSFTPServerBeforeCreateDirectoryEvent getOnSFTPBeforeCreateDirectory(){
        TElSFTPServerBeforeCreateDirectoryEvent r = new TElSFTPServerBeforeCreateDirectoryEvent();
        FOnSFTPBeforeCreateDirectory.fpcDeepCopy(r);
        return r;
    }

    public TElSFTPServerBeforeOpenFileEvent getOnSFTPBeforeOpenFile(){
        TElSFTPServerBeforeOpenFileEvent r = new TElSFTPServerBeforeOpenFileEvent();
        FOnSFTPBeforeOpenFile.fpcDeepCopy(r);
        return r;
    }

    public TElSFTPServerBeforeRemoveEvent getOnSFTPBeforeRemove(){
        TElSFTPServerBeforeRemoveEvent r = new TElSFTPServerBeforeRemoveEvent();
        FOnSFTPBeforeRemove.fpcDeepCopy(r);
        return r;
    }

    public TElSFTPServerBeforeRenameFileEvent getOnSFTPBeforeRenameFile(){
        TElSFTPServerBeforeRenameFileEvent r = new TElSFTPServerBeforeRenameFileEvent();
        FOnSFTPBeforeRenameFile.fpcDeepCopy(r);
        return r;
    }

    public TElSFTPServerBeforeRequestAttributesEvent getOnSFTPBeforeRequestAttributes(){
        TElSFTPServerBeforeRequestAttributesEvent r = new TElSFTPServerBeforeRequestAttributesEvent();
        FOnSFTPBeforeRequestAttributes.fpcDeepCopy(r);
        return r;
    }

    public TElSFTPServerBeforeSetAttributesEvent getOnSFTPBeforeSetAttributes(){
        TElSFTPServerBeforeSetAttributesEvent r = new TElSFTPServerBeforeSetAttributesEvent();
        FOnSFTPBeforeSetAttributes.fpcDeepCopy(r);
        return r;
    }

    /**
     * Same copy-out step as the other getters. The result is a new object, so any later call to
     * setOnSFTPBlock, which writes into the stored field, leaves this returned instance untouched.
     */
    public TElSFTPServerBlockEvent getOnSFTPBlock(){
        TElSFTPServerBlockEvent r = new TElSFTPServerBlockEvent();
        FOnSFTPBlock.fpcDeepCopy(r);
        return r;
    }

    /**
     * getOnSFTPOpen also returns a TNotifyEvent, drawn from a different field, so the return type
     * alone does not tell a caller which handler it holds.
     */
    public TNotifyEvent getOnSFTPClose(){
        TNotifyEvent r = new TNotifyEvent();
        FOnSFTPClose.fpcDeepCopy(r);
        return r;
    }

    public TElSFTPSimpleServerCloseHandleEvent getOnSFTPCloseHandle(){
        TElSFTPSimpleServerCloseHandleEvent r = new TElSFTPSimpleServerCloseHandleEvent();
        FOnSFTPCloseHandle.fpcDeepCopy(r);
        return r;
    }

    public TElSFTPServerCloseHandleResultEvent getOnSFTPCloseHandleResult(){
        TElSFTPServerCloseHandleResultEvent r = new TElSFTPServerCloseHandleResultEvent();
        FOnSFTPCloseHandleResult.fpcDeepCopy(r);
        return r;
    }

    public TElSFTPServerCopyRemoteDataEvent getOnSFTPCopyRemoteData(){
        TElSFTPServerCopyRemoteDataEvent r = new TElSFTPServerCopyRemoteDataEvent();
        FOnSFTPCopyRemoteData.fpcDeepCopy(r);
        return r;
    }

    public TElSFTPServerCopyRemoteFileEvent getOnSFTPCopyRemoteFile(){
        TElSFTPServerCopyRemoteFileEvent r = new TElSFTPServerCopyRemoteFileEvent();
        FOnSFTPCopyRemoteFile.fpcDeepCopy(r);
        return r;
    }

    public TElSFTPServerCopyRemoteFileResultEvent getOnSFTPCopyRemoteFileResult(){
        TElSFTPServerCopyRemoteFileResultEvent r = new TElSFTPServerCopyRemoteFileResultEvent();
        FOnSFTPCopyRemoteFileResult.fpcDeepCopy(r);
        return r;
    }

    public TElSFTPServerCreateDirectoryEvent getOnSFTPCreateDirectory(){
        TElSFTPServerCreateDirectoryEvent r = new TElSFTPServerCreateDirectoryEvent();
        FOnSFTPCreateDirectory.fpcDeepCopy(r);
        return r;
    }

    public TElSFTPServerCreateDirectoryResultEvent getOnSFTPCreateDirectoryResult(){
        TElSFTPServerCreateDirectoryResultEvent r = new TElSFTPServerCreateDirectoryResultEvent();
        FOnSFTPCreateDirectoryResult.fpcDeepCopy(r);
        return r;
    }

    public TElSFTPServerCreateHardLinkEvent getOnSFTPCreateHardLink(){
        TElSFTPServerCreateHardLinkEvent r = new TElSFTPServerCreateHardLinkEvent();
        FOnSFTPCreateHardLink.fpcDeepCopy(r);
        return r;
    }

    public TElSFTPServerCreateSymLinkEvent getOnSFTPCreateSymLink(){
        TElSFTPServerCreateSymLinkEvent r = new TElSFTPServerCreateSymLinkEvent();
        FOnSFTPCreateSymLink.fpcDeepCopy(r);
        return r;
    }

    /**
     * The copy is made at call time. A handler assigned later through setOnSFTPError goes into the
     * stored field, not into an object obtained earlier from this getter.
     */
    public TSBSftpErrorEvent getOnSFTPError(){
        TSBSftpErrorEvent r = new TSBSftpErrorEvent();
        FOnSFTPError.fpcDeepCopy(r);
        return r;
    }

    public TElSFTPServerExtendedRequestEvent getOnSFTPExtendedRequest(){
        TElSFTPServerExtendedRequestEvent r = new TElSFTPServerExtendedRequestEvent();
        FOnSFTPExtendedRequest.fpcDeepCopy(r);
        return r;
    }

    public TElSFTPSimpleServerFindCloseEvent getOnSFTPFindClose(){
        TElSFTPSimpleServerFindCloseEvent r = new TElSFTPSimpleServerFindCloseEvent();
        FOnSFTPFindClose.fpcDeepCopy(r);
        return r;
    }

    public TElSFTPSimpleServerFindCloseResultEvent getOnSFTPFindCloseResult(){
        TElSFTPSimpleServerFindCloseResultEvent r = new TElSFTPSimpleServerFindCloseResultEvent();
        FOnSFTPFindCloseResult.fpcDeepCopy(r);
        return r;
    }

    public TElSFTPSimpleServerFindFirstEvent getOnSFTPFindFirst(){
        TElSFTPSimpleServerFindFirstEvent r = new TElSFTPSimpleServerFindFirstEvent();
        FOnSFTPFindFirst.fpcDeepCopy(r);
        return r;
    }

    public TElSFTPSimpleServerFindFirstResultEvent getOnSFTPFindFirstResult(){
        TElSFTPSimpleServerFindFirstResultEvent r = new TElSFTPSimpleServerFindFirstResultEvent();
        FOnSFTPFindFirstResult.fpcDeepCopy(r);
        return r;
    }

    public TElSFTPSimpleServerFindNextEvent getOnSFTPFindNext(){
        TElSFTPSimpleServerFindNextEvent r = new TElSFTPSimpleServerFindNextEvent();
        FOnSFTPFindNext.fpcDeepCopy(r);
        return r;
    }

    public TElSFTPSimpleServerFindNextResultEvent getOnSFTPFindNextResult(){
        TElSFTPSimpleServerFindNextResultEvent r = new TElSFTPSimpleServerFindNextResultEvent();
        FOnSFTPFindNextResult.fpcDeepCopy(r);
        return r;
    }

    /**
     * Reads FOnSFTPMakeTempFolder. getOnSFTPRequestTempFolder returns the same type, but from a
     * different field.
     */
    public TElSFTPServerReturnPathEvent getOnSFTPMakeTempFolder(){
        TElSFTPServerReturnPathEvent r = new TElSFTPServerReturnPathEvent();
        FOnSFTPMakeTempFolder.fpcDeepCopy(r);
        return r;
    }

    public TNotifyEvent getOnSFTPOpen(){
        TNotifyEvent r = new TNotifyEvent();
        FOnSFTPOpen.fpcDeepCopy(r);
        return r;
    }

    public TElSFTPSimpleServerOpenFileEvent getOnSFTPOpenFile(){
        TElSFTPSimpleServerOpenFileEvent r = new TElSFTPSimpleServerOpenFileEvent();
        FOnSFTPOpenFile.fpcDeepCopy(r);
        return r;
    }

    public TElSFTPServerOpenFileResultEvent getOnSFTPOpenFileResult(){
        TElSFTPServerOpenFileResultEvent r = new TElSFTPServerOpenFileResultEvent();
        FOnSFTPOpenFileResult.fpcDeepCopy(r);
        return r;
    }

    public TElSFTPSimpleServerReadEvent getOnSFTPReadFile(){
        TElSFTPSimpleServerReadEvent r = new TElSFTPSimpleServerReadEvent();
        FOnSFTPReadFile.fpcDeepCopy(r);
        return r;
    }

    public TElSFTPSimpleServerReadResultEvent getOnSFTPReadFileResult(){
        TElSFTPSimpleServerReadResultEvent r = new TElSFTPSimpleServerReadResultEvent();
        FOnSFTPReadFileResult.fpcDeepCopy(r);
        return r;
    }

    public TElSFTPServerReadSymLinkEvent getOnSFTPReadSymLink(){
        TElSFTPServerReadSymLinkEvent r = new TElSFTPServerReadSymLinkEvent();
        FOnSFTPReadSymLink.fpcDeepCopy(r);
        return r;
    }

    public TElSFTPServerReceiveEvent getOnSFTPReceive(){
        TElSFTPServerReceiveEvent r = new TElSFTPServerReceiveEvent();
        FOnSFTPReceive.fpcDeepCopy(r);
        return r;
    }

    public TElSFTPServerRemoveEvent getOnSFTPRemove(){
        TElSFTPServerRemoveEvent r = new TElSFTPServerRemoveEvent();
        FOnSFTPRemove.fpcDeepCopy(r);
        return r;
    }

    public TElSFTPServerRemoveResultEvent getOnSFTPRemoveResult(){
        TElSFTPServerRemoveResultEvent r = new TElSFTPServerRemoveResultEvent();
        FOnSFTPRemoveResult.fpcDeepCopy(r);
        return r;
    }

    public TElSFTPServerRenameFileEvent getOnSFTPRenameFile(){
        TElSFTPServerRenameFileEvent r = new TElSFTPServerRenameFileEvent();
        FOnSFTPRenameFile.fpcDeepCopy(r);
        return r;
    }

    public TElSFTPServerRenameFileResultEvent getOnSFTPRenameFileResult(){
        TElSFTPServerRenameFileResultEvent r = new TElSFTPServerRenameFileResultEvent();
        FOnSFTPRenameFileResult.fpcDeepCopy(r);
        return r;
    }

    public TElSFTPServerRequestAbsolutePathEvent getOnSFTPRequestAbsolutePath(){
        TElSFTPServerRequestAbsolutePathEvent r = new TElSFTPServerRequestAbsolutePathEvent();
        FOnSFTPRequestAbsolutePath.fpcDeepCopy(r);
        return r;
    }

    /**
     * Reads FOnSFTPRequestAttributes. getOnSFTPRequestAttributes2 below reads a separate field of
     * a different handler type, so the two are configured independently.
     */
    public TElSFTPServerRequestAttributesEvent getOnSFTPRequestAttributes(){
        TElSFTPServerRequestAttributesEvent r = new TElSFTPServerRequestAttributesEvent();
        FOnSFTPRequestAttributes.fpcDeepCopy(r);
        return r;
    }

    public TElSFTPSimpleServerRequestAttributes2Event getOnSFTPRequestAttributes2(){
        TElSFTPSimpleServerRequestAttributes2Event r = new TElSFTPSimpleServerRequestAttributes2Event();
        FOnSFTPRequestAttributes2.fpcDeepCopy(r);
        return r;
    }

    public TElSFTPServerRequestAttributesResultEvent getOnSFTPRequestAttributesResult(){
        TElSFTPServerRequestAttributesResultEvent r = new TElSFTPServerRequestAttributesResultEvent();
        FOnSFTPRequestAttributesResult.fpcDeepCopy(r);
        return r;
    }

    public TElSFTPServerRequestAvailableSpaceEvent getOnSFTPRequestAvailableSpace(){
        TElSFTPServerRequestAvailableSpaceEvent r = new TElSFTPServerRequestAvailableSpaceEvent();
        FOnSFTPRequestAvailableSpace.fpcDeepCopy(r);
        return r;
    }

    public TElSFTPServerRequestFileHashEvent getOnSFTPRequestFileHash(){
        TElSFTPServerRequestFileHashEvent r = new TElSFTPServerRequestFileHashEvent();
        FOnSFTPRequestFileHash.fpcDeepCopy(r);
        return r;
    }

    public TElSFTPServerRequestFileHashByHandleEvent getOnSFTPRequestFileHashByHandle(){
        TElSFTPServerRequestFileHashByHandleEvent r = new TElSFTPServerRequestFileHashByHandleEvent();
        FOnSFTPRequestFileHashByHandle.fpcDeepCopy(r);
        return r;
    }

    public TElSFTPServerRequestHomeDirectoryEvent getOnSFTPRequestHomeDirectory(){
        TElSFTPServerRequestHomeDirectoryEvent r = new TElSFTPServerRequestHomeDirectoryEvent();
        FOnSFTPRequestHomeDirectory.fpcDeepCopy(r);
        return r;
    }

    public TElSFTPServerRequestStatVFSEvent getOnSFTPRequestStatVFS(){
        TElSFTPServerRequestStatVFSEvent r = new TElSFTPServerRequestStatVFSEvent();
        FOnSFTPRequestStatVFS.fpcDeepCopy(r);
        return r;
    }

    /**
     * Counterpart of getOnSFTPMakeTempFolder. It shares that getter's return type but copies from
     * FOnSFTPRequestTempFolder.
     */
    public TElSFTPServerReturnPathEvent getOnSFTPRequestTempFolder(){
        TElSFTPServerReturnPathEvent r = new TElSFTPServerReturnPathEvent();
        FOnSFTPRequestTempFolder.fpcDeepCopy(r);
        return r;
    }

    public TElSFTPServerSendEvent getOnSFTPSend(){
        TElSFTPServerSendEvent r = new TElSFTPServerSendEvent();
        FOnSFTPSend.fpcDeepCopy(r);
        return r;
    }

    public TElSFTPServerSendVendorIDEvent getOnSFTPSendVendorID(){
        TElSFTPServerSendVendorIDEvent r = new TElSFTPServerSendVendorIDEvent();
        FOnSFTPSendVendorID.fpcDeepCopy(r);
        return r;
    }

    public TElSFTPServerSetAttributesEvent getOnSFTPSetAttributes(){
        TElSFTPServerSetAttributesEvent r = new TElSFTPServerSetAttributesEvent();
        FOnSFTPSetAttributes.fpcDeepCopy(r);
        return r;
    }

    public TElSFTPServerSetAttributes2Event getOnSFTPSetAttributes2(){
        TElSFTPServerSetAttributes2Event r = new TElSFTPServerSetAttributes2Event();
        FOnSFTPSetAttributes2.fpcDeepCopy(r);
        return r;
    }

    public TElSFTPServerSetAttributesResultEvent getOnSFTPSetAttributesResult(){
        TElSFTPServerSetAttributesResultEvent r = new TElSFTPServerSetAttributesResultEvent();
        FOnSFTPSetAttributesResult.fpcDeepCopy(r);
        return r;
    }

    public TElSFTPServerTextSeekEvent getOnSFTPTextSeek(){
        TElSFTPServerTextSeekEvent r = new TElSFTPServerTextSeekEvent();
        FOnSFTPTextSeek.fpcDeepCopy(r);
        return r;
    }

    public TElSFTPServerUnblockEvent getOnSFTPUnblock(){
        TElSFTPServerUnblockEvent r = new TElSFTPServerUnblockEvent();
        FOnSFTPUnblock.fpcDeepCopy(r);
        return r;
    }

    public TElSftpServerVersionChangeEvent getOnSFTPVersionChange(){
        TElSftpServerVersionChangeEvent r = new TElSftpServerVersionChangeEvent();
        FOnSFTPVersionChange.fpcDeepCopy(r);
        return r;
    }

    /**
     * Copies out FOnSFTPWriteFile only; the write result handler has its own field and its own
     * getter just below.
     */
    public TElSFTPSimpleServerWriteEvent getOnSFTPWriteFile(){
        TElSFTPSimpleServerWriteEvent r = new TElSFTPSimpleServerWriteEvent();
        FOnSFTPWriteFile.fpcDeepCopy(r);
        return r;
    }

    public TElSFTPSimpleServerWriteResultEvent getOnSFTPWriteFileResult(){
        TElSFTPSimpleServerWriteResultEvent r = new TElSFTPSimpleServerWriteResultEvent();
        FOnSFTPWriteFileResult.fpcDeepCopy(r);
        return r;
    }

    /**
     * Returns a fresh copy of FOnSftpBeforeFind by the same copy-out step as the other handler
     * getters.
     */
    public TElSFTPSimpleServerBeforeFindEvent getOnSftpBeforeFind(){
        TElSFTPSimpleServerBeforeFindEvent r = new TElSFTPSimpleServerBeforeFindEvent();
        FOnSftpBeforeFind.fpcDeepCopy(r);
        return r;
    }

    /**
     * Returns false unless setReadOnly(true) has been called; nothing shown in this class reads
     * the flag itself.
     */
    public boolean getReadOnly(){
        return FReadOnly;
    }

    /**
     * Returns the string exactly as it was passed to setSFTPBaseDir, or null before that call.
     */
    public String getSFTPBaseDir(){
        return FSFTPBaseDir;
    }

    /**
     * Returns 127 after construction unless setVersions has replaced it.
     */
    public short getVersions(){
        return FVersions;
    }

    /**
     * Plain assignment with no side effect. It updates only this field and does not notify any
     * session thread that createSessionThread has already built.
     */
    public void setAllowSftp(boolean value){
        FAllowSftp = value;
    }

    /**
     * Accepts any string, null included, without validation.
     */
    public void setDefaultOwnerGroup(String value){
        FDefaultOwnerGroup = value;
    }

    public void setDefaultOwnerUsername(String value){
        FDefaultOwnerUsername = value;
    }

    /**
     * Declared final, so unlike the other setters a subclass cannot override it. It stores the
     * reference itself, not a copy, so later changes to the adapter object are shared with the
     * server.
     */
    public final void setFileSystemAdapter(TElCustomFileSystemAdapter value){
        FFileSystemAdapter = value;
    }

    /**
     * Does not check that the name is a known charset; an unknown or empty name is stored as
     * given.
     */
    public void setFilenameCharset(String value){
        FFilenameCharset = value;
    }

    /**
     * The argument copies itself into the existing field, so the field object keeps its identity
     * across calls. Passing null throws a NullPointerException, because the method is invoked on
     * value, so null cannot be used to clear a handler. Every On... setter below works the same
     * way.
     */
    public void setOnGetServerObject(TSBSimpleSFTPServerGetServerObjectEvent value){
        value.fpcDeepCopy(FOnGetServerObject);
    }

    /**
     * As with every handler setter, the copy goes from the argument into the field; the field is
     * never replaced by the caller's object.
     */
    public void setOnSFTPBeforeCopyRemoteFile(TElSFTPServerBeforeCopyRemoteFileEvent value){
        value.fpcDeepCopy(FOnSFTPBeforeCopyRemoteFile);
    }

    public void setOnSFTPBeforeCreateDirectory(TElSFTPServerBeforeCreateDirectoryEvent value){
        value.fpcDeepCopy(FOnSFTPBeforeCreateDirectory);
    }

    public void setOnSFTPBeforeOpenFile(TElSFTPServerBeforeOpenFileEvent value){
        value.fpcDeepCopy(FOnSFTPBeforeOpenFile);
    }

    public void setOnSFTPBeforeRemove(TElSFTPServerBeforeRemoveEvent value){
        value.fpcDeepCopy(FOnSFTPBeforeRemove);
    }

    public void setOnSFTPBeforeRenameFile(TElSFTPServerBeforeRenameFileEvent value){
        value.fpcDeepCopy(FOnSFTPBeforeRenameFile);
    }

    public void setOnSFTPBeforeRequestAttributes(TElSFTPServerBeforeRequestAttributesEvent value){
        value.fpcDeepCopy(FOnSFTPBeforeRequestAttributes);
    }

    public void setOnSFTPBeforeSetAttributes(TElSFTPServerBeforeSetAttributesEvent value){
        value.fpcDeepCopy(FOnSFTPBeforeSetAttributes);
    }

    public void setOnSFTPBlock(TElSFTPServerBlockEvent value){
        value.fpcDeepCopy(FOnSFTPBlock);
    }

    /**
     * Writes only into FOnSFTPClose; FOnSFTPOpen, which has the same type, is left untouched.
     */
    public void setOnSFTPClose(TNotifyEvent value){
        value.fpcDeepCopy(FOnSFTPClose);
    }

    public void setOnSFTPCloseHandle(TElSFTPSimpleServerCloseHandleEvent value){
        value.fpcDeepCopy(FOnSFTPCloseHandle);
    }

    public void setOnSFTPCloseHandleResult(TElSFTPServerCloseHandleResultEvent value){
        value.fpcDeepCopy(FOnSFTPCloseHandleResult);
    }

    public void setOnSFTPCopyRemoteData(TElSFTPServerCopyRemoteDataEvent value){
        value.fpcDeepCopy(FOnSFTPCopyRemoteData);
    }

    public void setOnSFTPCopyRemoteFile(TElSFTPServerCopyRemoteFileEvent value){
        value.fpcDeepCopy(FOnSFTPCopyRemoteFile);
    }

    public void setOnSFTPCopyRemoteFileResult(TElSFTPServerCopyRemoteFileResultEvent value){
        value.fpcDeepCopy(FOnSFTPCopyRemoteFileResult);
    }

    public void setOnSFTPCreateDirectory(TElSFTPServerCreateDirectoryEvent value){
        value.fpcDeepCopy(FOnSFTPCreateDirectory);
    }

    public void setOnSFTPCreateDirectoryResult(TElSFTPServerCreateDirectoryResultEvent value){
        value.fpcDeepCopy(FOnSFTPCreateDirectoryResult);
    }

    public void setOnSFTPCreateHardLink(TElSFTPServerCreateHardLinkEvent value){
        value.fpcDeepCopy(FOnSFTPCreateHardLink);
    }

    public void setOnSFTPCreateSymLink(TElSFTPServerCreateSymLinkEvent value){
        value.fpcDeepCopy(FOnSFTPCreateSymLink);
    }

    public void setOnSFTPError(TSBSftpErrorEvent value){
        value.fpcDeepCopy(FOnSFTPError);
    }

    public void setOnSFTPExtendedRequest(TElSFTPServerExtendedRequestEvent value){
        value.fpcDeepCopy(FOnSFTPExtendedRequest);
    }

    public void setOnSFTPFindClose(TElSFTPSimpleServerFindCloseEvent value){
        value.fpcDeepCopy(FOnSFTPFindClose);
    }

    public void setOnSFTPFindCloseResult(TElSFTPSimpleServerFindCloseResultEvent value){
        value.fpcDeepCopy(FOnSFTPFindCloseResult);
    }

    public void setOnSFTPFindFirst(TElSFTPSimpleServerFindFirstEvent value){
        value.fpcDeepCopy(FOnSFTPFindFirst);
    }

    public void setOnSFTPFindFirstResult(TElSFTPSimpleServerFindFirstResultEvent value){
        value.fpcDeepCopy(FOnSFTPFindFirstResult);
    }

    public void setOnSFTPFindNext(TElSFTPSimpleServerFindNextEvent value){
        value.fpcDeepCopy(FOnSFTPFindNext);
    }

    public void setOnSFTPFindNextResult(TElSFTPSimpleServerFindNextResultEvent value){
        value.fpcDeepCopy(FOnSFTPFindNextResult);
    }

    /**
     * Writes into FOnSFTPMakeTempFolder only, even though setOnSFTPRequestTempFolder accepts the
     * same argument type.
     */
    public void setOnSFTPMakeTempFolder(TElSFTPServerReturnPathEvent value){
        value.fpcDeepCopy(FOnSFTPMakeTempFolder);
    }

    /**
     * Counterpart of setOnSFTPClose; it writes only into FOnSFTPOpen.
     */
    public void setOnSFTPOpen(TNotifyEvent value){
        value.fpcDeepCopy(FOnSFTPOpen);
    }

    public void setOnSFTPOpenFile(TElSFTPSimpleServerOpenFileEvent value){
        value.fpcDeepCopy(FOnSFTPOpenFile);
    }

    public void setOnSFTPOpenFileResult(TElSFTPServerOpenFileResultEvent value){
        value.fpcDeepCopy(FOnSFTPOpenFileResult);
    }

    public void setOnSFTPReadFile(TElSFTPSimpleServerReadEvent value){
        value.fpcDeepCopy(FOnSFTPReadFile);
    }

    public void setOnSFTPReadFileResult(TElSFTPSimpleServerReadResultEvent value){
        value.fpcDeepCopy(FOnSFTPReadFileResult);
    }

    public void setOnSFTPReadSymLink(TElSFTPServerReadSymLinkEvent value){
        value.fpcDeepCopy(FOnSFTPReadSymLink);
    }

    public void setOnSFTPReceive(TElSFTPServerReceiveEvent value){
        value.fpcDeepCopy(FOnSFTPReceive);
    }

    public void setOnSFTPRemove(TElSFTPServerRemoveEvent value){
        value.fpcDeepCopy(FOnSFTPRemove);
    }

    public void setOnSFTPRemoveResult(TElSFTPServerRemoveResultEvent value){
        value.fpcDeepCopy(FOnSFTPRemoveResult);
    }

    public void setOnSFTPRenameFile(TElSFTPServerRenameFileEvent value){
        value.fpcDeepCopy(FOnSFTPRenameFile);
    }

    public void setOnSFTPRenameFileResult(TElSFTPServerRenameFileResultEvent value){
        value.fpcDeepCopy(FOnSFTPRenameFileResult);
    }

    public void setOnSFTPRequestAbsolutePath(TElSFTPServerRequestAbsolutePathEvent value){
        value.fpcDeepCopy(FOnSFTPRequestAbsolutePath);
    }

    public void setOnSFTPRequestAttributes(TElSFTPServerRequestAttributesEvent value){
        value.fpcDeepCopy(FOnSFTPRequestAttributes);
    }

    public void setOnSFTPRequestAttributes2(TElSFTPSimpleServerRequestAttributes2Event value){
        value.fpcDeepCopy(FOnSFTPRequestAttributes2);
    }

    public void setOnSFTPRequestAttributesResult(TElSFTPServerRequestAttributesResultEvent value){
        value.fpcDeepCopy(FOnSFTPRequestAttributesResult);
    }

    public void setOnSFTPRequestAvailableSpace(TElSFTPServerRequestAvailableSpaceEvent value){
        value.fpcDeepCopy(FOnSFTPRequestAvailableSpace);
    }

    public void setOnSFTPRequestFileHash(TElSFTPServerRequestFileHashEvent value){
        value.fpcDeepCopy(FOnSFTPRequestFileHash);
    }

    public void setOnSFTPRequestFileHashByHandle(TElSFTPServerRequestFileHashByHandleEvent value){
        value.fpcDeepCopy(FOnSFTPRequestFileHashByHandle);
    }

    public void setOnSFTPRequestHomeDirectory(TElSFTPServerRequestHomeDirectoryEvent value){
        value.fpcDeepCopy(FOnSFTPRequestHomeDirectory);
    }

    public void setOnSFTPRequestStatVFS(TElSFTPServerRequestStatVFSEvent value){
        value.fpcDeepCopy(FOnSFTPRequestStatVFS);
    }

    /**
     * Writes into FOnSFTPRequestTempFolder. Passing the same object to both temp-folder setters
     * gives each field its own copy.
     */
    public void setOnSFTPRequestTempFolder(TElSFTPServerReturnPathEvent value){
        value.fpcDeepCopy(FOnSFTPRequestTempFolder);
    }

    public void setOnSFTPSend(TElSFTPServerSendEvent value){
        value.fpcDeepCopy(FOnSFTPSend);
    }

    public void setOnSFTPSendVendorID(TElSFTPServerSendVendorIDEvent value){
        value.fpcDeepCopy(FOnSFTPSendVendorID);
    }

    public void setOnSFTPSetAttributes(TElSFTPServerSetAttributesEvent value){
        value.fpcDeepCopy(FOnSFTPSetAttributes);
    }

    public void setOnSFTPSetAttributes2(TElSFTPServerSetAttributes2Event value){
        value.fpcDeepCopy(FOnSFTPSetAttributes2);
    }

    public void setOnSFTPSetAttributesResult(TElSFTPServerSetAttributesResultEvent value){
        value.fpcDeepCopy(FOnSFTPSetAttributesResult);
    }

    public void setOnSFTPTextSeek(TElSFTPServerTextSeekEvent value){
        value.fpcDeepCopy(FOnSFTPTextSeek);
    }

    public void setOnSFTPUnblock(TElSFTPServerUnblockEvent value){
        value.fpcDeepCopy(FOnSFTPUnblock);
    }

    public void setOnSFTPVersionChange(TElSftpServerVersionChangeEvent value){
        value.fpcDeepCopy(FOnSFTPVersionChange);
    }

    public void setOnSFTPWriteFile(TElSFTPSimpleServerWriteEvent value){
        value.fpcDeepCopy(FOnSFTPWriteFile);
    }

    /**
     * Writes only the write result handler; setOnSFTPWriteFile above sets the separate
     * FOnSFTPWriteFile field.
     */
    public void setOnSFTPWriteFileResult(TElSFTPSimpleServerWriteResultEvent value){
        value.fpcDeepCopy(FOnSFTPWriteFileResult);
    }

    /**
     * Copies the argument into FOnSftpBeforeFind. Like the other handler setters, it throws if
     * value is null.
     */
    public void setOnSftpBeforeFind(TElSFTPSimpleServerBeforeFindEvent value){
        value.fpcDeepCopy(FOnSftpBeforeFind);
    }

    /**
     * Stores the flag without any check; nothing in this class reacts to the change.
     */
    public void setReadOnly(boolean value){
        FReadOnly = value;
    }

    /**
     * The path is stored as given; relative, empty or null values are all accepted.
     */
    public void setSFTPBaseDir(String value){
        FSFTPBaseDir = value;
    }

    /**
     * No range check: any short is stored, including negative values and values with bits above
     * the seven that the constructor sets.
     */
    public void setVersions(short value){
        FVersions = value;
    }

}
