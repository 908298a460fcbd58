/*
 * Configures an SSH server for SFTP-only use and holds the settings and handler objects that SFTP
 * sessions work from. The constructor switches shell and command access off and SFTP on, and sets
 * default owner names and a version value. createSessionThread then builds session threads, and
 * each one is handed a reference back to this server. Each handler lives in a field that is
 * created when the object is built. Setters pass that field to the caller's object through
 * fpcDeepCopy, and getters pass a newly allocated object to the field's fpcDeepCopy, so a getter
 * never returns the field itself. Plain settings such as the base directory, charset and read-only
 * flag are stored and returned as given.
 */
package obnorix.SFTP.Server;

import obnorix.Base.TElCustomFileSystemAdapter;
import obnorix.Base.TNotifyEvent;
import obnorix.SFTP.TElSFTPServerBeforeCopyRemoteFileEvent;
import obnorix.SFTP.TElSFTPServerBeforeCreateDirectoryEvent;
import obnorix.SFTP.TElSFTPServerBeforeOpenFileEvent;
import obnorix.SFTP.TElSFTPServerBeforeRemoveEvent;
import obnorix.SFTP.TElSFTPServerBeforeRenameFileEvent;
import obnorix.SFTP.TElSFTPServerBeforeRequestAttributesEvent;
import obnorix.SFTP.TElSFTPServerBeforeSetAttributesEvent;
import obnorix.SFTP.TElSFTPServerBlockEvent;
import obnorix.SFTP.TElSFTPServerCloseHandleResultEvent;
import obnorix.SFTP.TElSFTPServerCopyRemoteDataEvent;
import obnorix.SFTP.TElSFTPServerCopyRemoteFileEvent;
import obnorix.SFTP.TElSFTPServerCopyRemoteFileResultEvent;
import obnorix.SFTP.TElSFTPServerCreateDirectoryEvent;
import obnorix.SFTP.TElSFTPServerCreateDirectoryResultEvent;
import obnorix.SFTP.TElSFTPServerCreateHardLinkEvent;
import obnorix.SFTP.TElSFTPServerCreateSymLinkEvent;
import obnorix.SFTP.TElSFTPServerExtendedRequestEvent;
import obnorix.SFTP.TElSFTPServerOpenFileResultEvent;
import obnorix.SFTP.TElSFTPServerReadSymLinkEvent;
import obnorix.SFTP.TElSFTPServerReceiveEvent;
import obnorix.SFTP.TElSFTPServerRemoveEvent;
import obnorix.SFTP.TElSFTPServerRemoveResultEvent;
import obnorix.SFTP.TElSFTPServerRenameFileEvent;
import obnorix.SFTP.TElSFTPServerRenameFileResultEvent;
import obnorix.SFTP.TElSFTPServerRequestAbsolutePathEvent;
import obnorix.SFTP.TElSFTPServerRequestAttributesEvent;
import obnorix.SFTP.TElSFTPServerRequestAttributesResultEvent;
import obnorix.SFTP.TElSFTPServerRequestAvailableSpaceEvent;
import obnorix.SFTP.TElSFTPServerRequestFileHashByHandleEvent;
import obnorix.SFTP.TElSFTPServerRequestFileHashEvent;
import obnorix.SFTP.TElSFTPServerRequestHomeDirectoryEvent;
import obnorix.SFTP.TElSFTPServerRequestStatVFSEvent;
import obnorix.SFTP.TElSFTPServerReturnPathEvent;
import obnorix.SFTP.TElSFTPServerSendEvent;
import obnorix.SFTP.TElSFTPServerSendVendorIDEvent;
import obnorix.SFTP.TElSFTPServerSetAttributes2Event;
import obnorix.SFTP.TElSFTPServerSetAttributesEvent;
import obnorix.SFTP.TElSFTPServerSetAttributesResultEvent;
import obnorix.SFTP.TElSFTPServerTextSeekEvent;
import obnorix.SFTP.TElSFTPServerUnblockEvent;
import obnorix.SFTP.TElSFTPSimpleServerBeforeFindEvent;
import obnorix.SFTP.TElSFTPSimpleServerCloseHandleEvent;
import obnorix.SFTP.TElSFTPSimpleServerFindCloseEvent;
import obnorix.SFTP.TElSFTPSimpleServerFindCloseResultEvent;
import obnorix.SFTP.TElSFTPSimpleServerFindFirstEvent;
import obnorix.SFTP.TElSFTPSimpleServerFindFirstResultEvent;
import obnorix.SFTP.TElSFTPSimpleServerFindNextEvent;
import obnorix.SFTP.TElSFTPSimpleServerFindNextResultEvent;
import obnorix.SFTP.TElSFTPSimpleServerOpenFileEvent;
import obnorix.SFTP.TElSFTPSimpleServerReadEvent;
import obnorix.SFTP.TElSFTPSimpleServerReadResultEvent;
import obnorix.SFTP.TElSFTPSimpleServerRequestAttributes2Event;
import obnorix.SFTP.TElSFTPSimpleServerWriteEvent;
import obnorix.SFTP.TElSFTPSimpleServerWriteResultEvent;
import obnorix.SFTP.TElSftpServerVersionChangeEvent;
import obnorix.SFTP.TSBSftpErrorEvent;
import obnorix.SSH.Server.TElSimpleSSHServer;
import obnorix.SSH.Server.TElSimpleSSHServerSessionThread;

/**
 * Only the session thread factory is overridden here. Everything else this class adds to the SSH
 * server is stored state and the accessors for it.
 */
public class TElSimpleSFTPServer extends TElSimpleSSHServer {
    /**
     * The constructor sets this to true through setAllowSftp. Because the field is protected, it
     * can change through that setter or through a direct write by a subclass.
     */
    protected boolean FAllowSftp;
    /**
     * Held by reference: setFileSystemAdapter assigns the caller's object and getFileSystemAdapter
     * returns that same object, unlike the handler accessors. The constructor never assigns it, so
     * it is null until set.
     */
    protected TElCustomFileSystemAdapter FFileSystemAdapter;
    /**
     * The constructor does not assign this, so it is null until setFilenameCharset is called. The
     * setter stores any string, null included, unchanged.
     */
    protected String FFilenameCharset;
    /**
     * The constructor leaves this alone, so it starts false by the Java default. It changes only
     * through setReadOnly or a subclass write.
     */
    protected boolean FReadOnly;
    /**
     * Null after construction. setSFTPBaseDir stores the string exactly as passed, and this class
     * does no path handling on it.
     */
    protected String FSFTPBaseDir;
    /**
     * Typed short, so any value passed to setVersions is kept as a 16-bit signed number. The
     * constructor stores 0x7f here through setVersions.
     */
    protected short FVersions;
    /**
     * Each handler field from here down is created by its initializer before the constructor body
     * runs, so none of them is null for code in this class. No setter ever reassigns these fields;
     * each one hands the existing object to the caller's fpcDeepCopy. Subclasses that read the
     * protected fields directly therefore keep seeing the same instances.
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
     * Shares its type with FOnSFTPRequestTempFolder but is a separate object. Passing one handler
     * to both setters calls its fpcDeepCopy twice, with a different target each time.
     */
    protected TElSFTPServerReturnPathEvent FOnSFTPMakeTempFolder = new TElSFTPServerReturnPathEvent();
    protected TElSFTPSimpleServerOpenFileEvent FOnSFTPOpenFile = new TElSFTPSimpleServerOpenFileEvent();
    /**
     * Same type as FOnSFTPClose. The two fields are independent objects, each reached only through
     * its own getter and setter pair.
     */
    protected TNotifyEvent FOnSFTPOpen = new TNotifyEvent();
    protected TElSFTPServerCopyRemoteDataEvent FOnSFTPCopyRemoteData = new TElSFTPServerCopyRemoteDataEvent();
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
     * This type is used without an import, so it resolves to a class in this same package. It is
     * the only handler here whose accessors do not carry the SFTP prefix.
     */
    protected TSBSimpleSFTPServerGetServerObjectEvent FOnGetServerObject = new TSBSimpleSFTPServerGetServerObjectEvent();
    /**
     * The constructor gives this the value user. A later setDefaultOwnerUsername replaces it with
     * any string, null included.
     */
    protected String FDefaultOwnerUsername;
    /**
     * The constructor gives this the value group. Only setDefaultOwnerGroup or a subclass write
     * replaces it.
     */
    protected String FDefaultOwnerGroup;
    /**
     * The constructor writes false explicitly. That matches the Java default for an unassigned
     * boolean, so the starting value is false either way.
     */
    protected boolean FAsyncDataWindowManagement;

    /**
     * Overrides the superclass factory so that each new session gets a
     * TElSimpleSFTPServerSessionThread. The declared return type stays the base session thread
     * type, so callers of the superclass signature are unaffected.
     */
    @Override
    public TElSimpleSSHServerSessionThread createSessionThread() {
        TElSimpleSFTPServerSessionThread result = null;
        // A new thread object is built on every call. Nothing is pooled or cached here, so two
        // calls never return the same instance.
        result = new TElSimpleSFTPServerSessionThread();
        ((TElSimpleSFTPServerSessionThread) result).setSFTPServer(this);
        return result;
    }

    /**
     * Passes the stored field to value.fpcDeepCopy, so the caller's object is the receiver and the
     * field is the argument; the field reference itself is never reassigned. A null value throws
     * NullPointerException at the call, before anything reaches the field.
     */
    public void setOnSFTPBeforeCopyRemoteFile(TElSFTPServerBeforeCopyRemoteFileEvent value) {
        value.fpcDeepCopy(FOnSFTPBeforeCopyRemoteFile);
    }

    /**
     * Returns the flag as last stored. It is true after construction unless setAllowSftp(false)
     * was called.
     */
    public boolean getAllowSftp() {
        return FAllowSftp;
    }

    /**
     * Returns false after construction unless setAsyncDataWindowManagement(true) was called.
     */
    public boolean getAsyncDataWindowManagement() {
        return FAsyncDataWindowManagement;
    }

    /**
     * Returns group after construction unless changed, and returns null if null was set.
     */
    public String getDefaultOwnerGroup() {
        return FDefaultOwnerGroup;
    }

    /**
     * Returns user after construction unless changed, and returns null if null was set.
     */
    public String getDefaultOwnerUsername() {
        return FDefaultOwnerUsername;
    }

    /**
     * Returns the very object last passed to setFileSystemAdapter, unlike the handler getters,
     * which return new objects. Returns null if no adapter was set.
     */
    public TElCustomFileSystemAdapter getFileSystemAdapter() {
        return FFileSystemAdapter;
    }

    /**
     * Returns null until setFilenameCharset is called, because no default is assigned.
     */
    public String getFilenameCharset() {
        return FFilenameCharset;
    }

    /**
     * Each call allocates a new event object and lets the stored FOnGetServerObject fill it via
     * fpcDeepCopy. The result is therefore never the stored field, and two calls return two
     * distinct objects, so comparing them with == is false.
     */
    public TSBSimpleSFTPServerGetServerObjectEvent getOnGetServerObject() {
        TSBSimpleSFTPServerGetServerObjectEvent v = new TSBSimpleSFTPServerGetServerObjectEvent();
        FOnGetServerObject.fpcDeepCopy(v);
        return v;
    }

    /**
     * Follows the same copy-out pattern as getOnGetServerObject. Its setter,
     * setOnSFTPBeforeCopyRemoteFile, sits above the getters rather than with the other setters.
     */
    public TElSFTPServerBeforeCopyRemoteFileEvent getOnSFTPBeforeCopyRemoteFile() {
        TElSFTPServerBeforeCopyRemoteFileEvent v = new TElSFTPServerBeforeCopyRemoteFileEvent();
        FOnSFTPBeforeCopyRemoteFile.fpcDeepCopy(v);
        return v;
    }

    /**
     * Reads FOnSFTPBeforeCreateDirectory only. FOnSFTPCreateDirectory and
     * FOnSFTPCreateDirectoryResult are separate fields with their own getters.
     */
    public TElSFTPServerBeforeCreateDirectoryEvent getOnSFTPBeforeCreateDirectory() {
        TElSFTPServerBeforeCreateDirectoryEvent v = new TElSFTPServerBeforeCreateDirectoryEvent();
        FOnSFTPBeforeCreateDirectory.fpcDeepCopy(v);
        return v;
    }

    /**
     * Copies out FOnSFTPBeforeOpenFile. FOnSFTPOpenFile has a different type,
     * TElSFTPSimpleServerOpenFileEvent, so these two getters cannot be swapped at a call site.
     */
    public TElSFTPServerBeforeOpenFileEvent getOnSFTPBeforeOpenFile() {
        TElSFTPServerBeforeOpenFileEvent v = new TElSFTPServerBeforeOpenFileEvent();
        FOnSFTPBeforeOpenFile.fpcDeepCopy(v);
        return v;
    }

    /**
     * The object returned here is separate from the field. To change the stored handler, pass an
     * object to setOnSFTPBeforeRemove.
     */
    public TElSFTPServerBeforeRemoveEvent getOnSFTPBeforeRemove() {
        TElSFTPServerBeforeRemoveEvent v = new TElSFTPServerBeforeRemoveEvent();
        FOnSFTPBeforeRemove.fpcDeepCopy(v);
        return v;
    }

    /**
     * Rename handling is split over three fields, FOnSFTPBeforeRenameFile, FOnSFTPRenameFile and
     * FOnSFTPRenameFileResult, each with its own getter and setter. This getter reads the first.
     */
    public TElSFTPServerBeforeRenameFileEvent getOnSFTPBeforeRenameFile() {
        TElSFTPServerBeforeRenameFileEvent v = new TElSFTPServerBeforeRenameFileEvent();
        FOnSFTPBeforeRenameFile.fpcDeepCopy(v);
        return v;
    }

    /**
     * Attribute requests have four handler fields: FOnSFTPBeforeRequestAttributes,
     * FOnSFTPRequestAttributes, FOnSFTPRequestAttributes2 and FOnSFTPRequestAttributesResult. This
     * getter reads the first.
     */
    public TElSFTPServerBeforeRequestAttributesEvent getOnSFTPBeforeRequestAttributes() {
        TElSFTPServerBeforeRequestAttributesEvent v = new TElSFTPServerBeforeRequestAttributesEvent();
        FOnSFTPBeforeRequestAttributes.fpcDeepCopy(v);
        return v;
    }

    /**
     * Set-attribute handling likewise uses four fields: FOnSFTPBeforeSetAttributes,
     * FOnSFTPSetAttributes, FOnSFTPSetAttributes2 and FOnSFTPSetAttributesResult.
     */
    public TElSFTPServerBeforeSetAttributesEvent getOnSFTPBeforeSetAttributes() {
        TElSFTPServerBeforeSetAttributesEvent v = new TElSFTPServerBeforeSetAttributesEvent();
        FOnSFTPBeforeSetAttributes.fpcDeepCopy(v);
        return v;
    }

    /**
     * Returns a new TElSFTPServerBlockEvent. Its counterpart, FOnSFTPUnblock, has its own type and
     * its own accessors.
     */
    public TElSFTPServerBlockEvent getOnSFTPBlock() {
        TElSFTPServerBlockEvent v = new TElSFTPServerBlockEvent();
        FOnSFTPBlock.fpcDeepCopy(v);
        return v;
    }

    /**
     * TNotifyEvent is also the type of FOnSFTPOpen, so the result of this getter also type-checks
     * in setOnSFTPOpen. Passing it there hands it to the open field, not the close field.
     */
    public TNotifyEvent getOnSFTPClose() {
        TNotifyEvent v = new TNotifyEvent();
        FOnSFTPClose.fpcDeepCopy(v);
        return v;
    }

    /**
     * The close-handle handler uses a TElSFTPSimpleServer type, while its result handler, read by
     * getOnSFTPCloseHandleResult, uses a TElSFTPServer type. Both follow the same copy-out
     * pattern.
     */
    public TElSFTPSimpleServerCloseHandleEvent getOnSFTPCloseHandle() {
        TElSFTPSimpleServerCloseHandleEvent v = new TElSFTPSimpleServerCloseHandleEvent();
        FOnSFTPCloseHandle.fpcDeepCopy(v);
        return v;
    }

    public TElSFTPServerCloseHandleResultEvent getOnSFTPCloseHandleResult() {
        TElSFTPServerCloseHandleResultEvent v = new TElSFTPServerCloseHandleResultEvent();
        FOnSFTPCloseHandleResult.fpcDeepCopy(v);
        return v;
    }

    /**
     * Reads FOnSFTPCopyRemoteData. The file-level copy handlers are the separate fields
     * FOnSFTPBeforeCopyRemoteFile, FOnSFTPCopyRemoteFile and FOnSFTPCopyRemoteFileResult.
     */
    public TElSFTPServerCopyRemoteDataEvent getOnSFTPCopyRemoteData() {
        TElSFTPServerCopyRemoteDataEvent v = new TElSFTPServerCopyRemoteDataEvent();
        FOnSFTPCopyRemoteData.fpcDeepCopy(v);
        return v;
    }

    public TElSFTPServerCopyRemoteFileEvent getOnSFTPCopyRemoteFile() {
        TElSFTPServerCopyRemoteFileEvent v = new TElSFTPServerCopyRemoteFileEvent();
        FOnSFTPCopyRemoteFile.fpcDeepCopy(v);
        return v;
    }

    public TElSFTPServerCopyRemoteFileResultEvent getOnSFTPCopyRemoteFileResult() {
        TElSFTPServerCopyRemoteFileResultEvent v = new TElSFTPServerCopyRemoteFileResultEvent();
        FOnSFTPCopyRemoteFileResult.fpcDeepCopy(v);
        return v;
    }

    public TElSFTPServerCreateDirectoryEvent getOnSFTPCreateDirectory() {
        TElSFTPServerCreateDirectoryEvent v = new TElSFTPServerCreateDirectoryEvent();
        FOnSFTPCreateDirectory.fpcDeepCopy(v);
        return v;
    }

    public TElSFTPServerCreateDirectoryResultEvent getOnSFTPCreateDirectoryResult() {
        TElSFTPServerCreateDirectoryResultEvent v = new TElSFTPServerCreateDirectoryResultEvent();
        FOnSFTPCreateDirectoryResult.fpcDeepCopy(v);
        return v;
    }

    /**
     * Hard links and symbolic links have separate fields and separate event types, so setting one
     * never touches the other.
     */
    public TElSFTPServerCreateHardLinkEvent getOnSFTPCreateHardLink() {
        TElSFTPServerCreateHardLinkEvent v = new TElSFTPServerCreateHardLinkEvent();
        FOnSFTPCreateHardLink.fpcDeepCopy(v);
        return v;
    }

    public TElSFTPServerCreateSymLinkEvent getOnSFTPCreateSymLink() {
        TElSFTPServerCreateSymLinkEvent v = new TElSFTPServerCreateSymLinkEvent();
        FOnSFTPCreateSymLink.fpcDeepCopy(v);
        return v;
    }

    /**
     * Apart from the server-object event, TSBSftpErrorEvent is the only handler type here with a
     * TSB prefix, so a search for TElSFTP type names misses both of them.
     */
    public TSBSftpErrorEvent getOnSFTPError() {
        TSBSftpErrorEvent v = new TSBSftpErrorEvent();
        FOnSFTPError.fpcDeepCopy(v);
        return v;
    }

    /**
     * Each call allocates again, so a caller reading this repeatedly gets a new
     * TElSFTPServerExtendedRequestEvent every time.
     */
    public TElSFTPServerExtendedRequestEvent getOnSFTPExtendedRequest() {
        TElSFTPServerExtendedRequestEvent v = new TElSFTPServerExtendedRequestEvent();
        FOnSFTPExtendedRequest.fpcDeepCopy(v);
        return v;
    }

    /**
     * The listing-related fields are FOnSftpBeforeFind, FOnSFTPFindFirst, FOnSFTPFindNext and
     * FOnSFTPFindClose. All but the first have a matching Result field. This getter reads
     * FOnSFTPFindClose.
     */
    public TElSFTPSimpleServerFindCloseEvent getOnSFTPFindClose() {
        TElSFTPSimpleServerFindCloseEvent v = new TElSFTPSimpleServerFindCloseEvent();
        FOnSFTPFindClose.fpcDeepCopy(v);
        return v;
    }

    public TElSFTPSimpleServerFindCloseResultEvent getOnSFTPFindCloseResult() {
        TElSFTPSimpleServerFindCloseResultEvent v = new TElSFTPSimpleServerFindCloseResultEvent();
        FOnSFTPFindCloseResult.fpcDeepCopy(v);
        return v;
    }

    public TElSFTPSimpleServerFindFirstEvent getOnSFTPFindFirst() {
        TElSFTPSimpleServerFindFirstEvent v = new TElSFTPSimpleServerFindFirstEvent();
        FOnSFTPFindFirst.fpcDeepCopy(v);
        return v;
    }

    public TElSFTPSimpleServerFindFirstResultEvent getOnSFTPFindFirstResult() {
        TElSFTPSimpleServerFindFirstResultEvent v = new TElSFTPSimpleServerFindFirstResultEvent();
        FOnSFTPFindFirstResult.fpcDeepCopy(v);
        return v;
    }

    public TElSFTPSimpleServerFindNextEvent getOnSFTPFindNext() {
        TElSFTPSimpleServerFindNextEvent v = new TElSFTPSimpleServerFindNextEvent();
        FOnSFTPFindNext.fpcDeepCopy(v);
        return v;
    }

    public TElSFTPSimpleServerFindNextResultEvent getOnSFTPFindNextResult() {
        TElSFTPSimpleServerFindNextResultEvent v = new TElSFTPSimpleServerFindNextResultEvent();
        FOnSFTPFindNextResult.fpcDeepCopy(v);
        return v;
    }

    /**
     * The MakeTempFolder and RequestTempFolder fields share TElSFTPServerReturnPathEvent, so the
     * object returned here can be passed to either setter. The setter chosen decides which field
     * is handed to its fpcDeepCopy.
     */
    public TElSFTPServerReturnPathEvent getOnSFTPMakeTempFolder() {
        TElSFTPServerReturnPathEvent v = new TElSFTPServerReturnPathEvent();
        FOnSFTPMakeTempFolder.fpcDeepCopy(v);
        return v;
    }

    /**
     * Shares its type with getOnSFTPClose but reads the separate FOnSFTPOpen field.
     */
    public TNotifyEvent getOnSFTPOpen() {
        TNotifyEvent v = new TNotifyEvent();
        FOnSFTPOpen.fpcDeepCopy(v);
        return v;
    }

    public TElSFTPSimpleServerOpenFileEvent getOnSFTPOpenFile() {
        TElSFTPSimpleServerOpenFileEvent v = new TElSFTPSimpleServerOpenFileEvent();
        FOnSFTPOpenFile.fpcDeepCopy(v);
        return v;
    }

    public TElSFTPServerOpenFileResultEvent getOnSFTPOpenFileResult() {
        TElSFTPServerOpenFileResultEvent v = new TElSFTPServerOpenFileResultEvent();
        FOnSFTPOpenFileResult.fpcDeepCopy(v);
        return v;
    }

    /**
     * The read and write handlers each have a matching result handler, FOnSFTPReadFileResult and
     * FOnSFTPWriteFileResult, and all four use TElSFTPSimpleServer types.
     */
    public TElSFTPSimpleServerReadEvent getOnSFTPReadFile() {
        TElSFTPSimpleServerReadEvent v = new TElSFTPSimpleServerReadEvent();
        FOnSFTPReadFile.fpcDeepCopy(v);
        return v;
    }

    public TElSFTPSimpleServerReadResultEvent getOnSFTPReadFileResult() {
        TElSFTPSimpleServerReadResultEvent v = new TElSFTPSimpleServerReadResultEvent();
        FOnSFTPReadFileResult.fpcDeepCopy(v);
        return v;
    }

    public TElSFTPServerReadSymLinkEvent getOnSFTPReadSymLink() {
        TElSFTPServerReadSymLinkEvent v = new TElSFTPServerReadSymLinkEvent();
        FOnSFTPReadSymLink.fpcDeepCopy(v);
        return v;
    }

    public TElSFTPServerReceiveEvent getOnSFTPReceive() {
        TElSFTPServerReceiveEvent v = new TElSFTPServerReceiveEvent();
        FOnSFTPReceive.fpcDeepCopy(v);
        return v;
    }

    public TElSFTPServerRemoveEvent getOnSFTPRemove() {
        TElSFTPServerRemoveEvent v = new TElSFTPServerRemoveEvent();
        FOnSFTPRemove.fpcDeepCopy(v);
        return v;
    }

    public TElSFTPServerRemoveResultEvent getOnSFTPRemoveResult() {
        TElSFTPServerRemoveResultEvent v = new TElSFTPServerRemoveResultEvent();
        FOnSFTPRemoveResult.fpcDeepCopy(v);
        return v;
    }

    public TElSFTPServerRenameFileEvent getOnSFTPRenameFile() {
        TElSFTPServerRenameFileEvent v = new TElSFTPServerRenameFileEvent();
        FOnSFTPRenameFile.fpcDeepCopy(v);
        return v;
    }

    public TElSFTPServerRenameFileResultEvent getOnSFTPRenameFileResult() {
        TElSFTPServerRenameFileResultEvent v = new TElSFTPServerRenameFileResultEvent();
        FOnSFTPRenameFileResult.fpcDeepCopy(v);
        return v;
    }

    public TElSFTPServerRequestAbsolutePathEvent getOnSFTPRequestAbsolutePath() {
        TElSFTPServerRequestAbsolutePathEvent v = new TElSFTPServerRequestAbsolutePathEvent();
        FOnSFTPRequestAbsolutePath.fpcDeepCopy(v);
        return v;
    }

    public TElSFTPServerRequestAttributesEvent getOnSFTPRequestAttributes() {
        TElSFTPServerRequestAttributesEvent v = new TElSFTPServerRequestAttributesEvent();
        FOnSFTPRequestAttributes.fpcDeepCopy(v);
        return v;
    }

    /**
     * Reads FOnSFTPRequestAttributes2, which differs from FOnSFTPRequestAttributes in both field
     * and type.
     */
    public TElSFTPSimpleServerRequestAttributes2Event getOnSFTPRequestAttributes2() {
        TElSFTPSimpleServerRequestAttributes2Event v = new TElSFTPSimpleServerRequestAttributes2Event();
        FOnSFTPRequestAttributes2.fpcDeepCopy(v);
        return v;
    }

    public TElSFTPServerRequestAttributesResultEvent getOnSFTPRequestAttributesResult() {
        TElSFTPServerRequestAttributesResultEvent v = new TElSFTPServerRequestAttributesResultEvent();
        FOnSFTPRequestAttributesResult.fpcDeepCopy(v);
        return v;
    }

    public TElSFTPServerRequestAvailableSpaceEvent getOnSFTPRequestAvailableSpace() {
        TElSFTPServerRequestAvailableSpaceEvent v = new TElSFTPServerRequestAvailableSpaceEvent();
        FOnSFTPRequestAvailableSpace.fpcDeepCopy(v);
        return v;
    }

    public TElSFTPServerRequestFileHashEvent getOnSFTPRequestFileHash() {
        TElSFTPServerRequestFileHashEvent v = new TElSFTPServerRequestFileHashEvent();
        FOnSFTPRequestFileHash.fpcDeepCopy(v);
        return v;
    }

    public TElSFTPServerRequestFileHashByHandleEvent getOnSFTPRequestFileHashByHandle() {
        TElSFTPServerRequestFileHashByHandleEvent v = new TElSFTPServerRequestFileHashByHandleEvent();
        FOnSFTPRequestFileHashByHandle.fpcDeepCopy(v);
        return v;
    }

    public TElSFTPServerRequestHomeDirectoryEvent getOnSFTPRequestHomeDirectory() {
        TElSFTPServerRequestHomeDirectoryEvent v = new TElSFTPServerRequestHomeDirectoryEvent();
        FOnSFTPRequestHomeDirectory.fpcDeepCopy(v);
        return v;
    }

    public TElSFTPServerRequestStatVFSEvent getOnSFTPRequestStatVFS() {
        TElSFTPServerRequestStatVFSEvent v = new TElSFTPServerRequestStatVFSEvent();
        FOnSFTPRequestStatVFS.fpcDeepCopy(v);
        return v;
    }

    public TElSFTPServerReturnPathEvent getOnSFTPRequestTempFolder() {
        TElSFTPServerReturnPathEvent v = new TElSFTPServerReturnPathEvent();
        FOnSFTPRequestTempFolder.fpcDeepCopy(v);
        return v;
    }

    public TElSFTPServerSendEvent getOnSFTPSend() {
        TElSFTPServerSendEvent v = new TElSFTPServerSendEvent();
        FOnSFTPSend.fpcDeepCopy(v);
        return v;
    }

    public TElSFTPServerSendVendorIDEvent getOnSFTPSendVendorID() {
        TElSFTPServerSendVendorIDEvent v = new TElSFTPServerSendVendorIDEvent();
        FOnSFTPSendVendorID.fpcDeepCopy(v);
        return v;
    }

    public TElSFTPServerSetAttributesEvent getOnSFTPSetAttributes() {
        TElSFTPServerSetAttributesEvent v = new TElSFTPServerSetAttributesEvent();
        FOnSFTPSetAttributes.fpcDeepCopy(v);
        return v;
    }

    /**
     * FOnSFTPSetAttributes2 uses a TElSFTPServer type, while FOnSFTPRequestAttributes2 uses a
     * TElSFTPSimpleServer type, so the two getters with the 2 suffix are not interchangeable.
     */
    public TElSFTPServerSetAttributes2Event getOnSFTPSetAttributes2() {
        TElSFTPServerSetAttributes2Event v = new TElSFTPServerSetAttributes2Event();
        FOnSFTPSetAttributes2.fpcDeepCopy(v);
        return v;
    }

    public TElSFTPServerSetAttributesResultEvent getOnSFTPSetAttributesResult() {
        TElSFTPServerSetAttributesResultEvent v = new TElSFTPServerSetAttributesResultEvent();
        FOnSFTPSetAttributesResult.fpcDeepCopy(v);
        return v;
    }

    public TElSFTPServerTextSeekEvent getOnSFTPTextSeek() {
        TElSFTPServerTextSeekEvent v = new TElSFTPServerTextSeekEvent();
        FOnSFTPTextSeek.fpcDeepCopy(v);
        return v;
    }

    public TElSFTPServerUnblockEvent getOnSFTPUnblock() {
        TElSFTPServerUnblockEvent v = new TElSFTPServerUnblockEvent();
        FOnSFTPUnblock.fpcDeepCopy(v);
        return v;
    }

    /**
     * The type name TElSftpServerVersionChangeEvent uses the casing Sftp, unlike most handler
     * types here.
     */
    public TElSftpServerVersionChangeEvent getOnSFTPVersionChange() {
        TElSftpServerVersionChangeEvent v = new TElSftpServerVersionChangeEvent();
        FOnSFTPVersionChange.fpcDeepCopy(v);
        return v;
    }

    public TElSFTPSimpleServerWriteEvent getOnSFTPWriteFile() {
        TElSFTPSimpleServerWriteEvent v = new TElSFTPSimpleServerWriteEvent();
        FOnSFTPWriteFile.fpcDeepCopy(v);
        return v;
    }

    public TElSFTPSimpleServerWriteResultEvent getOnSFTPWriteFileResult() {
        TElSFTPSimpleServerWriteResultEvent v = new TElSFTPSimpleServerWriteResultEvent();
        FOnSFTPWriteFileResult.fpcDeepCopy(v);
        return v;
    }

    /**
     * The accessor and its field use the casing Sftp, not SFTP, so a search for OnSFTPBeforeFind
     * will not find them.
     */
    public TElSFTPSimpleServerBeforeFindEvent getOnSftpBeforeFind() {
        TElSFTPSimpleServerBeforeFindEvent v = new TElSFTPSimpleServerBeforeFindEvent();
        FOnSftpBeforeFind.fpcDeepCopy(v);
        return v;
    }

    /**
     * Returns false unless setReadOnly(true) was called, because the constructor does not touch
     * the flag.
     */
    public boolean getReadOnly() {
        return FReadOnly;
    }

    /**
     * Returns null unless setSFTPBaseDir was called.
     */
    public String getSFTPBaseDir() {
        return FSFTPBaseDir;
    }

    /**
     * Returns the stored short, which is 0x7f after construction unless it was changed.
     */
    public short getVersions() {
        return FVersions;
    }

    /**
     * super() runs first, as Java requires, so the setter calls below decide the final starting
     * values of shell, command and SFTP access.
     */
    public TElSimpleSFTPServer() {
        super();
        // Shell and command access are turned off through inherited setters, so a fresh instance
        // enables SFTP alone of the three.
        setAllowShell(false);
        setAllowCommand(false);
        // Goes through setAllowSftp rather than writing the field, so a subclass override of that
        // setter also runs here, before the subclass constructor body has executed.
        setAllowSftp(true);
        // The owner defaults are written straight to the fields, not through the setters, so
        // subclass overrides of those setters do not see these initial values.
        FDefaultOwnerUsername = "user";
        FDefaultOwnerGroup = "group";
        // The cast is required because 0x7f is an int literal and the setter takes a short. As
        // with setAllowSftp, an override of setVersions runs during construction.
        setVersions((short) 0x7f);
        FAsyncDataWindowManagement = false;
    }

    /**
     * Only assigns the field and notifies nobody.
     */
    public void setAllowSftp(boolean value) {
        FAllowSftp = value;
    }

    public void setAsyncDataWindowManagement(boolean value) {
        FAsyncDataWindowManagement = value;
    }

    public void setDefaultOwnerGroup(String value) {
        FDefaultOwnerGroup = value;
    }

    public void setDefaultOwnerUsername(String value) {
        FDefaultOwnerUsername = value;
    }

    /**
     * Declared final, so subclasses cannot intercept adapter changes through an override. The
     * reference is stored as given, and null is accepted.
     */
    public final void setFileSystemAdapter(TElCustomFileSystemAdapter value) {
        FFileSystemAdapter = value;
    }

    public void setFilenameCharset(String value) {
        FFilenameCharset = value;
    }

    /**
     * Hands FOnGetServerObject to value.fpcDeepCopy, so the caller's object is the receiver and
     * the stored field the argument, the reverse of the getter. A null value throws
     * NullPointerException.
     */
    public void setOnGetServerObject(TSBSimpleSFTPServerGetServerObjectEvent value) {
        value.fpcDeepCopy(FOnGetServerObject);
    }

    public void setOnSFTPBeforeCreateDirectory(TElSFTPServerBeforeCreateDirectoryEvent value) {
        value.fpcDeepCopy(FOnSFTPBeforeCreateDirectory);
    }

    public void setOnSFTPBeforeOpenFile(TElSFTPServerBeforeOpenFileEvent value) {
        value.fpcDeepCopy(FOnSFTPBeforeOpenFile);
    }

    public void setOnSFTPBeforeRemove(TElSFTPServerBeforeRemoveEvent value) {
        value.fpcDeepCopy(FOnSFTPBeforeRemove);
    }

    public void setOnSFTPBeforeRenameFile(TElSFTPServerBeforeRenameFileEvent value) {
        value.fpcDeepCopy(FOnSFTPBeforeRenameFile);
    }

    public void setOnSFTPBeforeRequestAttributes(TElSFTPServerBeforeRequestAttributesEvent value) {
        value.fpcDeepCopy(FOnSFTPBeforeRequestAttributes);
    }

    public void setOnSFTPBeforeSetAttributes(TElSFTPServerBeforeSetAttributesEvent value) {
        value.fpcDeepCopy(FOnSFTPBeforeSetAttributes);
    }

    public void setOnSFTPBlock(TElSFTPServerBlockEvent value) {
        value.fpcDeepCopy(FOnSFTPBlock);
    }

    /**
     * Targets FOnSFTPClose only, even though setOnSFTPOpen takes the same TNotifyEvent type.
     */
    public void setOnSFTPClose(TNotifyEvent value) {
        value.fpcDeepCopy(FOnSFTPClose);
    }

    public void setOnSFTPCloseHandle(TElSFTPSimpleServerCloseHandleEvent value) {
        value.fpcDeepCopy(FOnSFTPCloseHandle);
    }

    public void setOnSFTPCloseHandleResult(TElSFTPServerCloseHandleResultEvent value) {
        value.fpcDeepCopy(FOnSFTPCloseHandleResult);
    }

    public void setOnSFTPCopyRemoteData(TElSFTPServerCopyRemoteDataEvent value) {
        value.fpcDeepCopy(FOnSFTPCopyRemoteData);
    }

    public void setOnSFTPCopyRemoteFile(TElSFTPServerCopyRemoteFileEvent value) {
        value.fpcDeepCopy(FOnSFTPCopyRemoteFile);
    }

    public void setOnSFTPCopyRemoteFileResult(TElSFTPServerCopyRemoteFileResultEvent value) {
        value.fpcDeepCopy(FOnSFTPCopyRemoteFileResult);
    }

    public void setOnSFTPCreateDirectory(TElSFTPServerCreateDirectoryEvent value) {
        value.fpcDeepCopy(FOnSFTPCreateDirectory);
    }

    public void setOnSFTPCreateDirectoryResult(TElSFTPServerCreateDirectoryResultEvent value) {
        value.fpcDeepCopy(FOnSFTPCreateDirectoryResult);
    }

    public void setOnSFTPCreateHardLink(TElSFTPServerCreateHardLinkEvent value) {
        value.fpcDeepCopy(FOnSFTPCreateHardLink);
    }

    public void setOnSFTPCreateSymLink(TElSFTPServerCreateSymLinkEvent value) {
        value.fpcDeepCopy(FOnSFTPCreateSymLink);
    }

    public void setOnSFTPError(TSBSftpErrorEvent value) {
        value.fpcDeepCopy(FOnSFTPError);
    }

    public void setOnSFTPExtendedRequest(TElSFTPServerExtendedRequestEvent value) {
        value.fpcDeepCopy(FOnSFTPExtendedRequest);
    }

    public void setOnSFTPFindClose(TElSFTPSimpleServerFindCloseEvent value) {
        value.fpcDeepCopy(FOnSFTPFindClose);
    }

    public void setOnSFTPFindCloseResult(TElSFTPSimpleServerFindCloseResultEvent value) {
        value.fpcDeepCopy(FOnSFTPFindCloseResult);
    }

    public void setOnSFTPFindFirst(TElSFTPSimpleServerFindFirstEvent value) {
        value.fpcDeepCopy(FOnSFTPFindFirst);
    }

    public void setOnSFTPFindFirstResult(TElSFTPSimpleServerFindFirstResultEvent value) {
        value.fpcDeepCopy(FOnSFTPFindFirstResult);
    }

    public void setOnSFTPFindNext(TElSFTPSimpleServerFindNextEvent value) {
        value.fpcDeepCopy(FOnSFTPFindNext);
    }

    public void setOnSFTPFindNextResult(TElSFTPSimpleServerFindNextResultEvent value) {
        value.fpcDeepCopy(FOnSFTPFindNextResult);
    }

    /**
     * Targets FOnSFTPMakeTempFolder only, even though setOnSFTPRequestTempFolder accepts the same
     * type.
     */
    public void setOnSFTPMakeTempFolder(TElSFTPServerReturnPathEvent value) {
        value.fpcDeepCopy(FOnSFTPMakeTempFolder);
    }

    public void setOnSFTPOpen(TNotifyEvent value) {
        value.fpcDeepCopy(FOnSFTPOpen);
    }

    public void setOnSFTPOpenFile(TElSFTPSimpleServerOpenFileEvent value) {
        value.fpcDeepCopy(FOnSFTPOpenFile);
    }

    public void setOnSFTPOpenFileResult(TElSFTPServerOpenFileResultEvent value) {
        value.fpcDeepCopy(FOnSFTPOpenFileResult);
    }

    public void setOnSFTPReadFile(TElSFTPSimpleServerReadEvent value) {
        value.fpcDeepCopy(FOnSFTPReadFile);
    }

    public void setOnSFTPReadFileResult(TElSFTPSimpleServerReadResultEvent value) {
        value.fpcDeepCopy(FOnSFTPReadFileResult);
    }

    public void setOnSFTPReadSymLink(TElSFTPServerReadSymLinkEvent value) {
        value.fpcDeepCopy(FOnSFTPReadSymLink);
    }

    public void setOnSFTPReceive(TElSFTPServerReceiveEvent value) {
        value.fpcDeepCopy(FOnSFTPReceive);
    }

    public void setOnSFTPRemove(TElSFTPServerRemoveEvent value) {
        value.fpcDeepCopy(FOnSFTPRemove);
    }

    public void setOnSFTPRemoveResult(TElSFTPServerRemoveResultEvent value) {
        value.fpcDeepCopy(FOnSFTPRemoveResult);
    }

    public void setOnSFTPRenameFile(TElSFTPServerRenameFileEvent value) {
        value.fpcDeepCopy(FOnSFTPRenameFile);
    }

    public void setOnSFTPRenameFileResult(TElSFTPServerRenameFileResultEvent value) {
        value.fpcDeepCopy(FOnSFTPRenameFileResult);
    }

    public void setOnSFTPRequestAbsolutePath(TElSFTPServerRequestAbsolutePathEvent value) {
        value.fpcDeepCopy(FOnSFTPRequestAbsolutePath);
    }

    public void setOnSFTPRequestAttributes(TElSFTPServerRequestAttributesEvent value) {
        value.fpcDeepCopy(FOnSFTPRequestAttributes);
    }

    /**
     * Targets FOnSFTPRequestAttributes2, which is separate from the field set by
     * setOnSFTPRequestAttributes.
     */
    public void setOnSFTPRequestAttributes2(TElSFTPSimpleServerRequestAttributes2Event value) {
        value.fpcDeepCopy(FOnSFTPRequestAttributes2);
    }

    public void setOnSFTPRequestAttributesResult(TElSFTPServerRequestAttributesResultEvent value) {
        value.fpcDeepCopy(FOnSFTPRequestAttributesResult);
    }

    public void setOnSFTPRequestAvailableSpace(TElSFTPServerRequestAvailableSpaceEvent value) {
        value.fpcDeepCopy(FOnSFTPRequestAvailableSpace);
    }

    public void setOnSFTPRequestFileHash(TElSFTPServerRequestFileHashEvent value) {
        value.fpcDeepCopy(FOnSFTPRequestFileHash);
    }

    public void setOnSFTPRequestFileHashByHandle(TElSFTPServerRequestFileHashByHandleEvent value) {
        value.fpcDeepCopy(FOnSFTPRequestFileHashByHandle);
    }

    public void setOnSFTPRequestHomeDirectory(TElSFTPServerRequestHomeDirectoryEvent value) {
        value.fpcDeepCopy(FOnSFTPRequestHomeDirectory);
    }

    public void setOnSFTPRequestStatVFS(TElSFTPServerRequestStatVFSEvent value) {
        value.fpcDeepCopy(FOnSFTPRequestStatVFS);
    }

    /**
     * Targets FOnSFTPRequestTempFolder only, even though its parameter type matches
     * setOnSFTPMakeTempFolder.
     */
    public void setOnSFTPRequestTempFolder(TElSFTPServerReturnPathEvent value) {
        value.fpcDeepCopy(FOnSFTPRequestTempFolder);
    }

    public void setOnSFTPSend(TElSFTPServerSendEvent value) {
        value.fpcDeepCopy(FOnSFTPSend);
    }

    public void setOnSFTPSendVendorID(TElSFTPServerSendVendorIDEvent value) {
        value.fpcDeepCopy(FOnSFTPSendVendorID);
    }

    public void setOnSFTPSetAttributes(TElSFTPServerSetAttributesEvent value) {
        value.fpcDeepCopy(FOnSFTPSetAttributes);
    }

    public void setOnSFTPSetAttributes2(TElSFTPServerSetAttributes2Event value) {
        value.fpcDeepCopy(FOnSFTPSetAttributes2);
    }

    public void setOnSFTPSetAttributesResult(TElSFTPServerSetAttributesResultEvent value) {
        value.fpcDeepCopy(FOnSFTPSetAttributesResult);
    }

    public void setOnSFTPTextSeek(TElSFTPServerTextSeekEvent value) {
        value.fpcDeepCopy(FOnSFTPTextSeek);
    }

    public void setOnSFTPUnblock(TElSFTPServerUnblockEvent value) {
        value.fpcDeepCopy(FOnSFTPUnblock);
    }

    public void setOnSFTPVersionChange(TElSftpServerVersionChangeEvent value) {
        value.fpcDeepCopy(FOnSFTPVersionChange);
    }

    public void setOnSFTPWriteFile(TElSFTPSimpleServerWriteEvent value) {
        value.fpcDeepCopy(FOnSFTPWriteFile);
    }

    public void setOnSFTPWriteFileResult(TElSFTPSimpleServerWriteResultEvent value) {
        value.fpcDeepCopy(FOnSFTPWriteFileResult);
    }

    /**
     * Keeps the Sftp casing of its getter and field.
     */
    public void setOnSftpBeforeFind(TElSFTPSimpleServerBeforeFindEvent value) {
        value.fpcDeepCopy(FOnSftpBeforeFind);
    }

    /**
     * Only assigns. The constructor never calls this, so the flag starts false.
     */
    public void setReadOnly(boolean value) {
        FReadOnly = value;
    }

    /**
     * Stores the string as given; the constructor sets no default.
     */
    public void setSFTPBaseDir(String value) {
        FSFTPBaseDir = value;
    }

    /**
     * The constructor also calls this with 0x7f, so an override here runs during construction.
     */
    public void setVersions(short value) {
        FVersions = value;
    }

    static {
        // Runs once, when the JVM initializes the class and before any instance exists. The helper
        // it calls has an empty body.
        fpc_init_typed_consts_helper();
    }

    /**
     * Public and static with an empty body, so calling it again has no effect.
     */
    public static void fpc_init_typed_consts_helper() {
    }
}
