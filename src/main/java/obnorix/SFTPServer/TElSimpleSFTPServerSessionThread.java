/*
 * Handles one SSH session of a simple SFTP server, answering SFTP requests either through a
 * per-session file system adapter or through the event handlers set on the owning
 * TElSimpleSFTPServer. When the client opens the "sftp" subsystem, getInternalSubsystem builds an
 * SFTP server object and binds its events by method name to the doSftp* methods here. Most request
 * methods follow one pattern: an optional Before event picks an action (3 aborts, 2 hands the work
 * to the user's event, anything else uses the adapter), checkReadOnly guards changes, and an
 * optional Result event sees the outcome. Open and find requests hand back a TElSFTPOperationState
 * as the handle, which later read, write, close and find calls unwrap to reach the adapter handle
 * or the user data. The adapter is created lazily on first use, rooted at the user's base path,
 * and freed in cleanup.
 */
package obnorix.SFTPServer;

import java.util.Date;

import app.crypto.support.ArrayHelper;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;
import app.crypto.support.MethodPointer;
import app.crypto.support.TextTransform;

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
import obnorix.FTPSServer.PathResolver;
import obnorix.SFTPCommon.TElSFTPServerCloseHandleEvent;
import obnorix.SFTPCommon.TElSFTPServerCopyRemoteFileEvent;
import obnorix.SFTPCommon.TElSFTPServerCreateDirectoryEvent;
import obnorix.SFTPCommon.TElSFTPServerCreateHardLinkEvent;
import obnorix.SFTPCommon.TElSFTPServerCreateSymLinkEvent;
import obnorix.SFTPCommon.TElSFTPServerFindCloseEvent;
import obnorix.SFTPCommon.TElSFTPServerFindFirstEvent;
import obnorix.SFTPCommon.TElSFTPServerFindNextEvent;
import obnorix.SFTPCommon.TElSFTPServerOpenFileEvent;
import obnorix.SFTPCommon.TElSFTPServerReadEvent;
import obnorix.SFTPCommon.TElSFTPServerReadSymLinkEvent;
import obnorix.SFTPCommon.TElSFTPServerRemoveEvent;
import obnorix.SFTPCommon.TElSFTPServerRenameFileEvent;
import obnorix.SFTPCommon.TElSFTPServerRequestAbsolutePathEvent;
import obnorix.SFTPCommon.TElSFTPServerRequestAttributes2Event;
import obnorix.SFTPCommon.TElSFTPServerRequestAttributesEvent;
import obnorix.SFTPCommon.TElSFTPServerRequestAvailableSpaceEvent;
import obnorix.SFTPCommon.TElSFTPServerRequestFileHashByHandleEvent;
import obnorix.SFTPCommon.TElSFTPServerRequestFileHashEvent;
import obnorix.SFTPCommon.TElSFTPServerRequestHomeDirectoryEvent;
import obnorix.SFTPCommon.TElSFTPServerRequestStatVFSEvent;
import obnorix.SFTPCommon.TElSFTPServerReturnPathEvent;
import obnorix.SFTPCommon.TElSFTPServerSendVendorIDEvent;
import obnorix.SFTPCommon.TElSFTPServerSetAttributes2Event;
import obnorix.SFTPCommon.TElSFTPServerSetAttributesEvent;
import obnorix.SFTPCommon.TElSFTPServerWriteEvent;
import obnorix.SFTPCommon.TElSftpCheckFileExtension;
import obnorix.SFTPCommon.TElSftpCheckFileReply;
import obnorix.SFTPCommon.TElSftpFileAttributes;
import obnorix.SFTPCommon.TElSftpFileInfo;
import obnorix.SFTPCommon.TElSftpSpaceAvailableReply;
import obnorix.SFTPCommon.TElSftpStatVFSReply;
import obnorix.SFTPCommon.TElSftpVendorIDExtension;
import obnorix.SFTPCommon.TSBSftpErrorEvent;
import obnorix.SFTPCommon.TSBSftpFileType;
import obnorix.SFTPCommon.TSBSftpRealpathControl;
import obnorix.SSHCommon.TElSSHTunnelConnection;
import obnorix.SSHCommon.TElSSHUser;
import obnorix.SSHServer.TElSSHSubsystemThread;
import obnorix.SSHServer.TElSimpleSSHServerSessionThread;

public class TElSimpleSFTPServerSessionThread extends TElSimpleSSHServerSessionThread
{

    /**
     * The no-argument constructor sets FRemainingAuthTypes to "default"; the CreateSuspended
     * constructor below does not set it.
     */
    public TElSimpleSFTPServerSessionThread()
    {
        FRemainingAuthTypes = "default";
    }

    public TElSimpleSFTPServerSessionThread(boolean CreateSuspended)
    {
        super(CreateSuspended);
    }

    /**
     * Looks up a static create__fpcvirtualclassmethod__(Class) on the class passed as _self, by
     * name and parameter types, and invokes it, so the class passed in decides which factory runs.
     * With this class the result is a plain new instance.
     */
    public static TElSimpleSFTPServerSessionThread create(Class _self)
    {
        CreateNoArg pointer = new CreateNoArg();
        new CreateNoArg(_self, "create__fpcvirtualclassmethod__", new Class[] {
            Class.class
        }).fpcDeepCopy(pointer);
        return pointer.invoke();
    }

    /**
     * Same lookup as the no-argument create, but for the (Class, boolean) factory, passing
     * CreateSuspended through to it.
     */
    public static TElSimpleSFTPServerSessionThread create(Class _self, boolean CreateSuspended)
    {
        CreateWithFlag pointer = new CreateWithFlag();
        new CreateWithFlag(_self, "create__fpcvirtualclassmethod__", new Class[] {
            Class.class, boolean.class
        }).fpcDeepCopy(pointer);
        return pointer.invoke(CreateSuspended);
    }

    /**
     * Target of create(Class); the Self argument is not read, so this factory always builds this
     * exact class.
     */
    public static TElSimpleSFTPServerSessionThread create__fpcvirtualclassmethod__(Class Self)
    {
        return new TElSimpleSFTPServerSessionThread();
    }

    public static TElSimpleSFTPServerSessionThread create__fpcvirtualclassmethod__(Class Self, boolean CreateSuspended)
    {
        return new TElSimpleSFTPServerSessionThread(CreateSuspended);
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

    @Override
    public void Destroy()
    {
        super.Destroy();
    }

    /**
     * freeAndNil receives the adapter inside a one-element array and the field is read back from
     * it, so FFSAdapter picks up the nil left there and a later getFSAdapter call would build a
     * fresh adapter. The adapter is released before super.cleanup runs.
     */
    @Override
    public void cleanup()
    {
        Object tempObject[] = {
            FFSAdapter
        };
        SBUtils.freeAndNil(tempObject);
        FFSAdapter = (TElCustomFileSystemAdapter)tempObject[0];
        super.cleanup();
    }

    /**
     * Only bit 0 of the access flags is tested: set gives exclusive sharing, clear gives
     * deny-write. For example flags 0x03 give ssmExclusive and flags 0x02 give ssmDenyWrite. The
     * initial ssmExclusive is always overwritten.
     */
    public final TSBFileShareMode convertSftpAccess(int AccessFlags)
    {
        TSBFileShareMode Result = TSBFileShareMode.ssmExclusive;
        if((AccessFlags & 1) == 0)
            Result = TSBFileShareMode.ssmDenyWrite;
        else
            Result = TSBFileShareMode.ssmExclusive;
        return Result;
    }

    /**
     * Maps adapter path error codes to the status values returned to the client. Negative codes
     * and codes not listed fall back to 4; 0 stays 0 and is the success value callers test for.
     * For example 103429 becomes 3 and 104536 becomes 13, while 103428 is not listed and becomes
     * 4.
     */
    public final int convertSftpError(int PathError)
    {
        int Result = 4;
        if(PathError < 0)
            return Result;
        switch(PathError)
        {
        case 0:
            Result = 0;
            break;

        case 103426:
            Result = 2;
            break;

        case 103427:
            Result = 10;
            break;

        case 103429:
            Result = 3;
            break;

        case 103443:
            Result = 12;
            break;

        case 103447:
            Result = 28;
            break;

        case 103474:
            Result = 8;
            break;

        case 103511:
            Result = 23;
            break;

        case 104536:
            Result = 13;
            break;
        }
        return Result;
    }

    /**
     * Rebuilds the client's open mode as the adapter's mode: bits 0x01, 0x02 and 0x10 keep their
     * place, 0x04 and 0x08 swap places, and 0x80 adds both 0x04 and 0x10. Any other bit is
     * dropped. Example: mode 0x05 gives 1 | 8 = 9, and mode 0x82 gives 2 | 4 | 0x10 = 0x16.
     */
    public final int convertSftpMode(int mode)
    {
        int Result = (mode & 1) != 0 ? 1 : 0;
        if((mode & 2) != 0)
            Result |= 2;
        if((mode & 4) != 0)
            Result |= 8;
        if((mode & 8) != 0)
            Result |= 4;
        if((mode & 0x10) != 0)
            Result |= 0x10;
        if((mode & 0x80) != 0)
            Result = Result | 4 | 0x10;
        return Result;
    }

    /**
     * Returns true when the configured server is read-only, and then fills Error with 12 and
     * "Permission denied", so callers can just return or skip the change. On a writable server it
     * returns false and leaves Error and ErrorMessage untouched. FSFTPServer must already be set.
     */
    public final boolean checkReadOnly(TSBInteger Error, TSBString ErrorMessage)
    {
        boolean Result;
        if(!FSFTPServer.getReadOnly())
        {
            Result = false;
        } else
        {
            PathResolver.setError(12, Error, "Permission denied", ErrorMessage);
            Result = true;
        }
        return Result;
    }

    /**
     * Forwards the server's close notification to OnSFTPClose with this session thread as sender;
     * nothing happens when no handler is assigned.
     */
    public final void doSftpClose(EventSender OwnerHandle)
    {
        if(FSFTPServer.getOnSFTPClose().method.method != null)
            FSFTPServer.getOnSFTPClose().invoke(this);
    }

    /**
     * Two handle forms reach this method: a bare adapter handle, and a TElSFTPOperationState made
     * by doSftpOpenFile or doSftpFindFirst. For a bare handle the user's close event, if assigned,
     * replaces the adapter close, and the Result event gets an empty handle id and mode 0. For an
     * operation, action 2 goes to the close event with the handle id and user data, or yields 104
     * without one; other actions close the stored adapter handle. The operation object itself is
     * not freed here.
     */
    public final void doSftpCloseHandle(EventSender OwnerHandle, EventSender HandleObject, TSBInteger Error, TSBString ErrorMessage)
        throws CloneNotSupportedException
    {
        if(!(HandleObject instanceof TElSFTPOperationState))
        {
            if(FSFTPServer.getOnSFTPCloseHandle().method.method == null)
            {
                getFSAdapter().fileClose(HandleObject);
                TSBInteger.assign(0).fpcDeepCopy(Error);
            } else
            {
                FSFTPServer.getOnSFTPCloseHandle().invoke(this, "", HandleObject, Error, ErrorMessage);
            }
            if(FSFTPServer.getOnSFTPCloseHandleResult().method.method != null)
                FSFTPServer.getOnSFTPCloseHandleResult().invoke(this, "", 0, HandleObject, Error, ErrorMessage);
        } else
        {
            // Modes holds the Access value recorded by doSftpOpenFile and is only passed on to the
            // Result event.
            TElSFTPOperationState operation = (TElSFTPOperationState)HandleObject;
            int modeInt = operation.getModes();
            if(operation.getAction() != 2)
            {
                getFSAdapter().fileClose(operation.getUserData());
                TSBInteger.assign(0).fpcDeepCopy(Error);
            } else
            if(FSFTPServer.getOnSFTPCloseHandle().method.method == null)
                PathResolver.setError(104, Error, "Unsupported operation", ErrorMessage);
            else
                FSFTPServer.getOnSFTPCloseHandle().invoke(this, operation.getHandle(), operation.getUserData(), Error, ErrorMessage);
            if(FSFTPServer.getOnSFTPCloseHandleResult().method.method != null)
                FSFTPServer.getOnSFTPCloseHandleResult().invoke(this, operation.getHandle(), modeInt, HandleObject, Error, ErrorMessage);
        }
    }

    /**
     * There is no adapter fallback: on a writable server the copy happens only in
     * OnSFTPCopyRemoteData, otherwise the answer is 8 "Unsupported". That handler receives
     * OwnerHandle as sender, whereas the other handlers in this class receive this thread.
     */
    public final void doSftpCopyRemoteData(EventSender OwnerHandle, EventSender SourceHandle, long SourceOffset, EventSender DestinationHandle, long DestinationOffset, long DataSize, TSBInteger Error, TSBString ErrorMessage)
    {
        if(checkReadOnly(Error, ErrorMessage))
            return;
        if(FSFTPServer.getOnSFTPCopyRemoteData().method.method == null)
            PathResolver.setError(8, Error, "Unsupported", ErrorMessage);
        else
            FSFTPServer.getOnSFTPCopyRemoteData().invoke(OwnerHandle, SourceHandle, SourceOffset, DestinationHandle, DestinationOffset, DataSize, Error, ErrorMessage);
    }

    /**
     * The Before event may change Action: 3 aborts with 106 and skips the Result event, and 2
     * delegates to OnSFTPCopyRemoteFile. Any other action, including the default 1, is answered
     * with 8, because the adapter is not asked to copy. The read-only check runs after the Before
     * event, so that event still sees copies that will be refused, and the Result event runs
     * whether or not the copy was refused.
     */
    public final void doSftpCopyRemoteFile(EventSender OwnerHandle, String SourceName, String DestinationName, boolean Overwrite, TSBInteger Error, TSBString ErrorMessage)
    {
        TSBInteger Action = new TSBInteger();
        TSBInteger.assign(1).fpcDeepCopy(Action);
        if(FSFTPServer.getOnSFTPBeforeCopyRemoteFile().method.method != null)
        {
            FSFTPServer.getOnSFTPBeforeCopyRemoteFile().invoke(this, SourceName, DestinationName, Overwrite, Action);
            if(TSBInteger.equal(Action, 3))
            {
                PathResolver.setError(106, Error, "Operation aborted by user", ErrorMessage);
                return;
            }
        }
        if(!checkReadOnly(Error, ErrorMessage))
        {
            if(!TSBInteger.equal(Action, 2))
                PathResolver.setError(8, Error, "Unsupported", ErrorMessage);
            else
            if(FSFTPServer.getOnSFTPCopyRemoteFile().method.method == null)
                PathResolver.setError(104, Error, "Unsupported operation", ErrorMessage);
            else
                FSFTPServer.getOnSFTPCopyRemoteFile().invoke(this, SourceName, DestinationName, Overwrite, Error, ErrorMessage);
        }
        if(FSFTPServer.getOnSFTPCopyRemoteFileResult().method.method != null)
            FSFTPServer.getOnSFTPCopyRemoteFileResult().invoke(this, SourceName, DestinationName, Overwrite, Error, ErrorMessage);
    }

    /**
     * The adapter path calls directoryMake and converts its code; DirectoryAttributes reach only
     * the user events, not the adapter. Action 3 from the Before event aborts with 106 and skips
     * the Result event, while a read-only refusal with 12 still reaches the Result event.
     */
    public final void doSftpCreateDirectory(EventSender OwnerHandle, String DirectoryName, TElSftpFileAttributes DirectoryAttributes, TSBInteger Error, TSBString ErrorMessage)
        throws CloneNotSupportedException
    {
        TSBInteger Action = new TSBInteger();
        TSBInteger.assign(1).fpcDeepCopy(Action);
        if(FSFTPServer.getOnSFTPBeforeCreateDirectory().method.method != null)
        {
            FSFTPServer.getOnSFTPBeforeCreateDirectory().invoke(this, DirectoryName, DirectoryAttributes, Action);
            if(TSBInteger.equal(Action, 3))
            {
                PathResolver.setError(106, Error, "Operation aborted by user", ErrorMessage);
                return;
            }
        }
        if(!checkReadOnly(Error, ErrorMessage))
        {
            if(!TSBInteger.equal(Action, 2))
            {
                TSBInteger.assign(convertSftpError(getFSAdapter().directoryMake(DirectoryName))).fpcDeepCopy(Error);
            } else
            if(FSFTPServer.getOnSFTPCreateDirectory().method.method == null)
            {
                PathResolver.setError(104, Error, "Unsupported operation", ErrorMessage);
            } else
            {
                FSFTPServer.getOnSFTPCreateDirectory().invoke(this, DirectoryName, DirectoryAttributes, Error, ErrorMessage);
            }
        }
        if(FSFTPServer.getOnSFTPCreateDirectoryResult().method.method != null)
            FSFTPServer.getOnSFTPCreateDirectoryResult().invoke(this, DirectoryName, DirectoryAttributes, Error, ErrorMessage);
    }

    /**
     * Hard links have no adapter fallback: on a writable server they exist only through
     * OnSFTPCreateHardLink, otherwise the answer is 8. Read-only servers answer 12 first.
     */
    public final void doSftpCreateHardLink(EventSender OwnerHandle, String LinkName, String FileName, TSBInteger Error, TSBString ErrorMessage)
    {
        if(checkReadOnly(Error, ErrorMessage))
            return;
        if(FSFTPServer.getOnSFTPCreateHardLink().method.method == null)
            PathResolver.setError(8, Error, "Unsupported", ErrorMessage);
        else
            FSFTPServer.getOnSFTPCreateHardLink().invoke(this, LinkName, FileName, Error, ErrorMessage);
    }

    /**
     * Same shape as doSftpCreateHardLink, passing the link name and its target to
     * OnSFTPCreateSymLink.
     */
    public final void doSftpCreateSymLink(EventSender OwnerHandle, String SymLinkName, String TargetPath, TSBInteger Error, TSBString ErrorMessage)
    {
        if(checkReadOnly(Error, ErrorMessage))
            return;
        if(FSFTPServer.getOnSFTPCreateSymLink().method.method == null)
            PathResolver.setError(8, Error, "Unsupported", ErrorMessage);
        else
            FSFTPServer.getOnSFTPCreateSymLink().invoke(this, SymLinkName, TargetPath, Error, ErrorMessage);
    }

    /**
     * Forwards protocol errors to OnSFTPError with this thread as sender; without a handler the
     * error goes no further from here.
     */
    public final void doSftpError(EventSender OwnerHandle, int ErrorCode, String ErrorMessage)
    {
        if(FSFTPServer.getOnSFTPError().method.method != null)
            FSFTPServer.getOnSFTPError().invoke(this, ErrorCode, ErrorMessage);
    }

    /**
     * HandleObject must be the operation made by doSftpFindFirst; an object of another type makes
     * the cast throw. For searches not delegated to events the search record is freed and Error
     * set to 0; for action 2 the FindClose event gets the handle id and user data, or the answer
     * is 104. The Result event runs before the final Free so it can still read the handle id;
     * after this call the operation must not be used again.
     */
    public final void doSftpFindClose(EventSender OwnerHandle, EventSender HandleObject, TSBInteger Error, TSBString ErrorMessage)
    {
        TElSFTPOperationState operation = (TElSFTPOperationState)HandleObject;
        if(operation.getAction() != 2)
        {
            if(operation.getUserData() != null)
                ((TElSimpleSSHsftpSearchRec)operation.getUserData()).Free();
            TSBInteger.assign(0).fpcDeepCopy(Error);
        } else
        if(FSFTPServer.getOnSFTPFindClose().method.method == null)
            PathResolver.setError(104, Error, "Unsupported operation", ErrorMessage);
        else
            FSFTPServer.getOnSFTPFindClose().invoke(this, operation.getHandle(), operation.getUserData(), Error, ErrorMessage);
        if(FSFTPServer.getOnSFTPFindCloseResult().method.method != null)
            FSFTPServer.getOnSFTPFindCloseResult().invoke(this, operation.getHandle(), Error, ErrorMessage);
        operation.Free();
    }

    /**
     * The Before event may supply userData and an action; 3 aborts with 106 before any operation
     * exists, so HandleObject is left as it was. Otherwise a new operation with a random
     * 10-character handle id is stored in HandleObject before listing starts, so the caller gets a
     * handle even when the listing fails.
     */
    public final void doSftpFindFirst(EventSender OwnerHandle, String MaskName, TSBObject HandleObject, TElSftpFileInfo FileInfo, TSBInteger Error, TSBString ErrorMessage)
        throws CloneNotSupportedException
    {
        TSBInteger action = new TSBInteger();
        TSBObject userData = new TSBObject();
        TSBString handleId = new TSBString();
        TSBInteger.assign(1).fpcDeepCopy(action);
        TSBObject.assign((Object)null).fpcDeepCopy(userData);
        if(FSFTPServer.getOnSftpBeforeFind().method.method != null)
        {
            FSFTPServer.getOnSftpBeforeFind().invoke(this, MaskName, userData, action);
            if(TSBInteger.equal(action, 3))
            {
                PathResolver.setError(106, Error, "Operation aborted by user", ErrorMessage);
                return;
            }
        }
        TElSFTPOperationState operation = new TElSFTPOperationState();
        operation.setHandle(SBRandom.sbRndString(10));
        operation.setAction(TSBInteger.assign(action));
        TSBObject.assign((Object)operation).fpcDeepCopy(HandleObject);
        // The adapter lists the MaskName directory with pattern "*.*". On success "." and ".." are
        // appended after the real entries, so entries a and b give the order a, b, ".", "..". On a
        // listing error no search record is stored, and a later doSftpFindNext answers 4.
        if(!TSBInteger.equal(action, 2))
        {
            TElVFSEntryInformationList found = new TElVFSEntryInformationList();
            TSBInteger.assign(convertSftpError(getFSAdapter().enumDirectoryEntries(MaskName, "*.*", false, found))).fpcDeepCopy(Error);
            if(TSBInteger.equal(Error, 0))
            {
                addArtificialDirectoryEntry(found, MaskName, ".");
                addArtificialDirectoryEntry(found, MaskName, "..");
                // After a successful listing the list holds at least the two added entries, so
                // item 0 always exists; it is returned here and Current starts at 1 so
                // doSftpFindNext goes on with the second item.
                fillSftpFileInfo(found.getItem(0), FileInfo);
                operation.setUserData(new TElSimpleSSHsftpSearchRec());
                ((TElSimpleSSHsftpSearchRec)operation.getUserData()).setInfoList(found);
                ((TElSimpleSSHsftpSearchRec)operation.getUserData()).setCurrent(1);
            }
        } else
        if(FSFTPServer.getOnSFTPFindFirst().method.method == null)
        {
            PathResolver.setError(104, Error, "Unsupported operation", ErrorMessage);
        } else
        {
            // The random handle id is offered to the FindFirst event, which may replace it; the
            // operation then adopts whatever id and user data the event leaves.
            TSBString.assign(operation.getHandle()).fpcDeepCopy(handleId);
            FSFTPServer.getOnSFTPFindFirst().invoke(this, MaskName, userData, FileInfo, Error, ErrorMessage, handleId);
            operation.setUserData((EventSender)userData.value);
            operation.setHandle(TSBString.assign(handleId));
        }
        if(FSFTPServer.getOnSFTPFindFirstResult().method.method != null)
            FSFTPServer.getOnSFTPFindFirstResult().invoke(this, MaskName, operation.getHandle(), operation.getUserData(), Error, ErrorMessage);
    }

    /**
     * For adapter searches the stored record hands out one entry per call and advances Current;
     * once Current reaches the list count, Error is set to 1 and FileInfo is not touched. A search
     * whose FindFirst failed has no record and gets 4. The cast assumes the handle came from
     * doSftpFindFirst.
     */
    public final void doSftpFindNext(EventSender OwnerHandle, EventSender HandleObject, TElSftpFileInfo FileInfo, TSBInteger Error, TSBString ErrorMessage)
    {
        TElSFTPOperationState operation = (TElSFTPOperationState)HandleObject;
        if(operation.getAction() != 2)
        {
            if(operation.getUserData() == null)
            {
                TSBInteger.assign(4).fpcDeepCopy(Error);
            } else
            {
                TElSimpleSSHsftpSearchRec curSearchRec = (TElSimpleSSHsftpSearchRec)operation.getUserData();
                if(curSearchRec.getCurrent() < curSearchRec.getInfoList().getCount())
                {
                    fillSftpFileInfo(curSearchRec.getInfoList().getItem(curSearchRec.getCurrent()), FileInfo);
                    curSearchRec.setCurrent(curSearchRec.getCurrent() + 1);
                } else
                {
                    TSBInteger.assign(1).fpcDeepCopy(Error);
                }
            }
        } else
        if(FSFTPServer.getOnSFTPFindNext().method.method == null)
            PathResolver.setError(104, Error, "Unsupported operation", ErrorMessage);
        else
            FSFTPServer.getOnSFTPFindNext().invoke(this, operation.getHandle(), operation.getUserData(), FileInfo, Error, ErrorMessage);
        if(FSFTPServer.getOnSFTPFindNextResult().method.method != null)
            FSFTPServer.getOnSFTPFindNextResult().invoke(this, operation.getHandle(), operation.getUserData(), Error, ErrorMessage);
    }

    /**
     * Temp folders exist only through OnSFTPMakeTempFolder: a read-only server answers 12, and a
     * writable one without a handler answers 8.
     */
    public final void doSftpMakeTempFolder(EventSender OwnerHandle, TSBString FolderName, TSBInteger Error, TSBString ErrorMessage)
    {
        if(checkReadOnly(Error, ErrorMessage))
            return;
        if(FSFTPServer.getOnSFTPMakeTempFolder().method.method == null)
            PathResolver.setError(8, Error, "Unsupported", ErrorMessage);
        else
            FSFTPServer.getOnSFTPMakeTempFolder().invoke(this, FolderName, Error, ErrorMessage);
    }

    /**
     * Forwards the subsystem open notification to OnSFTPOpen with this thread as sender.
     */
    public final void doSftpOpen(EventSender OwnerHandle)
    {
        if(FSFTPServer.getOnSFTPOpen().method.method != null)
            FSFTPServer.getOnSFTPOpen().invoke(this);
    }

    /**
     * The operation records the access mode and the path, so later requests such as
     * doSftpRequestAttributes2 can find the file by name. It is stored in HandleObject before the
     * read-only check, so HandleObject is filled even when the open is refused, and its user data
     * is then never set.
     */
    public final void doSftpOpenFile(EventSender OwnerHandle, String FileName, int Access, int fxp_Flags, int Flags, TElSftpFileAttributes Attributes, TSBObject HandleObject, TSBInteger Error, TSBString ErrorMessage)
        throws CloneNotSupportedException
    {
        TSBInteger action = new TSBInteger();
        TSBObject userData = new TSBObject();
        TSBString handleId = new TSBString();
        TSBInteger.assign(1).fpcDeepCopy(action);
        TSBObject.assign((Object)null).fpcDeepCopy(userData);
        if(FSFTPServer.getOnSFTPBeforeOpenFile().method.method != null)
        {
            FSFTPServer.getOnSFTPBeforeOpenFile().invoke(this, FileName, Access, fxp_Flags, Flags, Attributes, userData, action);
            if(TSBInteger.equal(action, 3))
            {
                PathResolver.setError(106, Error, "Operation aborted by user", ErrorMessage);
                return;
            }
        }
        TElSFTPOperationState operation = new TElSFTPOperationState();
        operation.setHandle(SBRandom.sbRndString(10));
        operation.setAction(TSBInteger.assign(action));
        operation.setModes(Access);
        operation.setPath(FileName);
        TSBObject.assign((Object)operation).fpcDeepCopy(HandleObject);
        // Access is converted once and used both for the read-only test and as the adapter's open
        // mode. Example: Access 1 becomes mode 1, whose 0x1e bits are clear, so the open goes
        // ahead even on a read-only server; Access 0x80 becomes 0x14 and is refused with 12 there.
        int mode = convertSftpMode(Access);
        // modes that modify the file are refused on a read-only server
        if((mode & 0x1e) == 0 || !checkReadOnly(Error, ErrorMessage))
        {
            if(!TSBInteger.equal(action, 2))
            {
                // The adapter fills fileHandle.Handle, and it becomes the operation's user data
                // even when the open failed; later reads, writes and closes pass it back to the
                // adapter. fxp_Flags, not Access, selects the share mode through
                // convertSftpAccess.
                TElVFSOutputFileHandle fileHandle = new TElVFSOutputFileHandle();
                TSBInteger.assign(convertSftpError(getFSAdapter().fileOpen(FileName, mode, convertSftpAccess(fxp_Flags), fileHandle))).fpcDeepCopy(Error);
                operation.setUserData(fileHandle.Handle);
            } else
            if(FSFTPServer.getOnSFTPOpenFile().method.method == null)
            {
                PathResolver.setError(104, Error, "Unsupported operation", ErrorMessage);
            } else
            {
                // Same handle id exchange as in doSftpFindFirst: the event may replace the random
                // id, and the userData it leaves becomes the operation's user data.
                TSBString.assign(operation.getHandle()).fpcDeepCopy(handleId);
                FSFTPServer.getOnSFTPOpenFile().invoke(this, FileName, Access, fxp_Flags, Flags, Attributes, userData, Error, ErrorMessage, handleId);
                operation.setUserData((EventSender)userData.value);
                operation.setHandle(TSBString.assign(handleId));
            }
        }
        // The Result event runs after read-only refusals and unsupported delegations too, not only
        // after a real open, but not after a Before-event abort.
        if(FSFTPServer.getOnSFTPOpenFileResult().method.method != null)
            FSFTPServer.getOnSFTPOpenFileResult().invoke(this, FileName, operation.getHandle(), Access, fxp_Flags, Flags, Attributes, TSBObject.assign(operation.getUserData()), Error, ErrorMessage);
    }

    /**
     * Each read seeks to DataOffset first, so every request is positioned on its own rather than
     * after the previous read. On the adapter path an adapter error gives 4; otherwise Error is 0
     * when at least one byte was read and 1 when none were, so a read yielding 0 bytes without an
     * adapter error sets 1. The bare-handle branch passes an empty handle id to the events.
     */
    public final void doSftpReadFile(EventSender OwnerHandle, EventSender HandleObject, long DataOffset, byte Data[], int Pos, int Size, TSBInteger BytesRead, TSBInteger Error, TSBString ErrorMessage)
        throws CloneNotSupportedException
    {
        TSBInteger bytes = new TSBInteger();
        if(!(HandleObject instanceof TElSFTPOperationState))
        {
            if(FSFTPServer.getOnSFTPReadFile().method.method == null)
            {
                getFSAdapter().fileSeek(HandleObject, DataOffset, TSBFileSeekOrigin.sfsoBegin);
                TSBInteger.assign(getFSAdapter().fileRead(HandleObject, Data, Pos, Size, bytes)).fpcDeepCopy(BytesRead);
                if(!TSBInteger.not_equal(bytes, 0))
                    (TSBInteger.greater(BytesRead, 0) ? TSBInteger.assign(0) : TSBInteger.assign(1)).fpcDeepCopy(Error);
                else
                    PathResolver.setError(4, Error, "Write operation failed", ErrorMessage);
            } else
            {
                FSFTPServer.getOnSFTPReadFile().invoke(this, "", HandleObject, DataOffset, Data, Pos, Size, BytesRead, Error, ErrorMessage);
            }
            if(FSFTPServer.getOnSFTPReadFileResult().method.method != null)
                FSFTPServer.getOnSFTPReadFileResult().invoke(this, "", HandleObject, DataOffset, Data, Pos, Size, BytesRead.value, Error, ErrorMessage);
        } else
        {
            // For an operation, action 2 sends the handle id and user data to OnSFTPReadFile or
            // answers 104; other actions read through the adapter handle stored as user data.
            TElSFTPOperationState operation = (TElSFTPOperationState)HandleObject;
            if(operation.getAction() != 2)
            {
                getFSAdapter().fileSeek(operation.getUserData(), DataOffset, TSBFileSeekOrigin.sfsoBegin);
                TSBInteger.assign(getFSAdapter().fileRead(operation.getUserData(), Data, Pos, Size, bytes)).fpcDeepCopy(BytesRead);
                if(!TSBInteger.not_equal(bytes, 0))
                    (TSBInteger.greater(BytesRead, 0) ? TSBInteger.assign(0) : TSBInteger.assign(1)).fpcDeepCopy(Error);
                else
                    PathResolver.setError(4, Error, "Write operation failed", ErrorMessage);
            } else
            if(FSFTPServer.getOnSFTPReadFile().method.method == null)
                PathResolver.setError(104, Error, "Unsupported operation", ErrorMessage);
            else
                FSFTPServer.getOnSFTPReadFile().invoke(this, operation.getHandle(), operation.getUserData(), DataOffset, Data, Pos, Size, BytesRead, Error, ErrorMessage);
            if(FSFTPServer.getOnSFTPReadFileResult().method.method != null)
                FSFTPServer.getOnSFTPReadFileResult().invoke(this, operation.getHandle(), operation.getUserData(), DataOffset, Data, Pos, Size, BytesRead.value, Error, ErrorMessage);
        }
    }

    /**
     * Reading symlinks has no adapter fallback; without OnSFTPReadSymLink the answer is 8. No
     * read-only check is made here.
     */
    public final void doSftpReadSymLink(EventSender OwnerHandle, String SymLinkName, TElSftpFileInfo FileInfo, TSBInteger Error, TSBString ErrorMessage)
    {
        if(FSFTPServer.getOnSFTPReadSymLink().method.method == null)
            PathResolver.setError(8, Error, "Unsupported", ErrorMessage);
        else
            FSFTPServer.getOnSFTPReadSymLink().invoke(this, SymLinkName, FileInfo, Error, ErrorMessage);
    }

    /**
     * On the adapter path the name is tried as a file first, then as a directory; a name that is
     * neither gives 2 "File not found". Example: "logs" being a directory fails fileExists, passes
     * directoryExists and is removed with directoryRemove, whose code is converted. The Result
     * event runs after read-only refusals too, but not after a Before-event abort.
     */
    public final void doSftpRemove(EventSender OwnerHandle, String FileName, TSBInteger Error, TSBString ErrorMessage)
        throws CloneNotSupportedException
    {
        TSBInteger action = new TSBInteger();
        TSBInteger.assign(1).fpcDeepCopy(action);
        if(FSFTPServer.getOnSFTPBeforeRemove().method.method != null)
        {
            FSFTPServer.getOnSFTPBeforeRemove().invoke(this, FileName, action);
            if(TSBInteger.equal(action, 3))
            {
                PathResolver.setError(106, Error, "Operation aborted by user", ErrorMessage);
                return;
            }
        }
        if(!checkReadOnly(Error, ErrorMessage))
        {
            if(!TSBInteger.equal(action, 2))
            {
                int PathError;
                if(!getFSAdapter().fileExists(FileName))
                {
                    if(getFSAdapter().directoryExists(FileName))
                    {
                        PathError = getFSAdapter().directoryRemove(FileName);
                        TSBInteger.assign(convertSftpError(PathError)).fpcDeepCopy(Error);
                    } else
                    {
                        PathResolver.setError(2, Error, "File not found", ErrorMessage);
                    }
                } else
                {
                    PathError = getFSAdapter().fileDelete(FileName);
                    TSBInteger.assign(convertSftpError(PathError)).fpcDeepCopy(Error);
                }
            } else
            if(FSFTPServer.getOnSFTPRemove().method.method == null)
                PathResolver.setError(104, Error, "Unsupported operation", ErrorMessage);
            else
                FSFTPServer.getOnSFTPRemove().invoke(this, FileName, Error, ErrorMessage);
        }
        if(FSFTPServer.getOnSFTPRemoveResult().method.method != null)
            FSFTPServer.getOnSFTPRemoveResult().invoke(this, FileName, Error, ErrorMessage);
    }

    /**
     * The adapter path moves the entry with fileMove and converts its code; Flags is not passed to
     * the adapter and only reaches the events. Action 3 aborts with 106 before the read-only check
     * and skips the Result event.
     */
    public final void doSftpRenameFile(EventSender OwnerHandle, String OldPathName, String NewPathName, int Flags, TSBInteger Error, TSBString ErrorMessage)
        throws CloneNotSupportedException
    {
        TSBInteger action = new TSBInteger();
        TSBInteger.assign(1).fpcDeepCopy(action);
        if(FSFTPServer.getOnSFTPBeforeRenameFile().method.method != null)
        {
            FSFTPServer.getOnSFTPBeforeRenameFile().invoke(this, OldPathName, NewPathName, Flags, action);
            if(TSBInteger.equal(action, 3))
            {
                PathResolver.setError(106, Error, "Operation aborted by user", ErrorMessage);
                return;
            }
        }
        if(!checkReadOnly(Error, ErrorMessage))
        {
            if(!TSBInteger.equal(action, 2))
            {
                TSBInteger.assign(convertSftpError(getFSAdapter().fileMove(OldPathName, NewPathName))).fpcDeepCopy(Error);
            } else
            if(FSFTPServer.getOnSFTPRenameFile().method.method == null)
            {
                PathResolver.setError(104, Error, "Unsupported operation", ErrorMessage);
            } else
            {
                FSFTPServer.getOnSFTPRenameFile().invoke(this, OldPathName, NewPathName, Flags, Error, ErrorMessage);
            }
        }
        if(FSFTPServer.getOnSFTPRenameFileResult().method.method != null)
            FSFTPServer.getOnSFTPRenameFileResult().invoke(this, OldPathName, NewPathName, Flags, Error, ErrorMessage);
    }

    /**
     * Error is reset to 0 with an empty message first, so a handler that leaves them alone reports
     * success. Without a handler the path is only normalized by sftpNormalizePath, and Control and
     * ComposePath are not read.
     */
    public final void doSftpRequestAbsolutePath(EventSender OwnerHandle, String Path, TSBString ResolvedPath, TSBSftpRealpathControl Control, TElStringList ComposePath, TSBInteger Error, TSBString ErrorMessage)
    {
        PathResolver.setError(0, Error, "", ErrorMessage);
        if(FSFTPServer.getOnSFTPRequestAbsolutePath().method.method == null)
            TSBString.assign(SBStrUtils.sftpNormalizePath(Path)).fpcDeepCopy(ResolvedPath);
        else
            FSFTPServer.getOnSFTPRequestAbsolutePath().invoke(this, Path, ResolvedPath, Control, ComposePath, Error, ErrorMessage);
    }

    /**
     * The adapter path reads the entry for FileName into a temporary object, copies it into
     * Attributes only when the converted code is 0, and frees the temporary object in finally even
     * if the adapter throws. FollowLinks reaches only the events.
     */
    public final void doSftpRequestAttributes(EventSender OwnerHandle, String FileName, boolean FollowLinks, TElSftpFileAttributes Attributes, TSBInteger Error, TSBString ErrorMessage)
        throws CloneNotSupportedException
    {
        TSBInteger action = new TSBInteger();
        TSBInteger.assign(1).fpcDeepCopy(action);
        if(FSFTPServer.getOnSFTPBeforeRequestAttributes().method.method != null)
        {
            FSFTPServer.getOnSFTPBeforeRequestAttributes().invoke(this, FileName, FollowLinks, action);
            if(TSBInteger.equal(action, 3))
            {
                PathResolver.setError(106, Error, "Operation aborted by user", ErrorMessage);
                return;
            }
        }
        if(!TSBInteger.equal(action, 2))
        {
            TElVFSEntryInformation fileInfo = new TElVFSEntryInformation();
            try
            {
                TSBInteger.assign(convertSftpError(getFSAdapter().getEntryInformation(FileName, fileInfo))).fpcDeepCopy(Error);
                if(TSBInteger.equal(Error, 0))
                    fillSftpFileAttribs(fileInfo, Attributes);
            }
            finally
            {
                Object tempObject[] = {
                    fileInfo
                };
                SBUtils.freeAndNil(tempObject);
                fileInfo = (TElVFSEntryInformation)tempObject[0];
            }
        } else
        if(FSFTPServer.getOnSFTPRequestAttributes().method.method == null)
        {
            PathResolver.setError(104, Error, "Unsupported operation", ErrorMessage);
        } else
        {
            FSFTPServer.getOnSFTPRequestAttributes().invoke(this, FileName, FollowLinks, Attributes, Error, ErrorMessage);
        }
        if(FSFTPServer.getOnSFTPRequestAttributesResult().method.method != null)
            FSFTPServer.getOnSFTPRequestAttributesResult().invoke(this, FileName, FollowLinks, Attributes, Error, ErrorMessage);
    }

    /**
     * The name comes from the operation's recorded path, or is empty for a bare handle; the Before
     * and Result events get it with FollowLinks false. On the adapter path an empty name cannot be
     * looked up and yields 8. For action 2, a bare handle goes to OnSFTPRequestAttributes2 with an
     * empty handle id, or yields 8 without a handler, while an operation passes its handle id and
     * user data, or yields 104.
     */
    public final void doSftpRequestAttributes2(EventSender OwnerHandle, EventSender HandleObject, TElSftpFileAttributes Attributes, TSBInteger Error, TSBString ErrorMessage)
        throws CloneNotSupportedException
    {
        TSBInteger action = new TSBInteger();
        TSBInteger.assign(1).fpcDeepCopy(action);
        String fileName = !(HandleObject instanceof TElSFTPOperationState) ? "" : ((TElSFTPOperationState)HandleObject).getPath();
        if(FSFTPServer.getOnSFTPBeforeRequestAttributes().method.method != null)
        {
            FSFTPServer.getOnSFTPBeforeRequestAttributes().invoke(this, fileName, false, action);
            if(TSBInteger.equal(action, 3))
            {
                PathResolver.setError(106, Error, "Operation aborted by user", ErrorMessage);
                return;
            }
        }
        if(!TSBInteger.equal(action, 2))
        {
            if(!SBStrUtils.stringIsEmpty(fileName))
            {
                TElVFSEntryInformation fileInfo = new TElVFSEntryInformation();
                try
                {
                    TSBInteger.assign(convertSftpError(getFSAdapter().getEntryInformation(fileName, fileInfo))).fpcDeepCopy(Error);
                    if(TSBInteger.equal(Error, 0))
                        fillSftpFileAttribs(fileInfo, Attributes);
                }
                finally
                {
                    Object tempObject[] = {
                        fileInfo
                    };
                    SBUtils.freeAndNil(tempObject);
                    fileInfo = (TElVFSEntryInformation)tempObject[0];
                }
            } else
            {
                PathResolver.setError(8, Error, "Unsupported", ErrorMessage);
            }
        } else
        if(!(HandleObject instanceof TElSFTPOperationState))
        {
            if(FSFTPServer.getOnSFTPRequestAttributes2().method.method != null)
            {
                FSFTPServer.getOnSFTPRequestAttributes2().invoke(this, "", HandleObject, Attributes, Error, ErrorMessage);
            } else
            {
                PathResolver.setError(8, Error, "Unsupported", ErrorMessage);
            }
        } else
        {
            if(FSFTPServer.getOnSFTPRequestAttributes2().method.method == null)
            {
                PathResolver.setError(104, Error, "Unsupported operation", ErrorMessage);
            } else
            {
                FSFTPServer.getOnSFTPRequestAttributes2().invoke(this, ((TElSFTPOperationState)HandleObject).getHandle(), ((TElSFTPOperationState)HandleObject).getUserData(), Attributes, Error, ErrorMessage);
            }
        }
        if(FSFTPServer.getOnSFTPRequestAttributesResult().method.method != null)
            FSFTPServer.getOnSFTPRequestAttributesResult().invoke(this, fileName, false, Attributes, Error, ErrorMessage);
    }

    /**
     * Without a handler the file is opened by name with adapter mode 1 and deny-write sharing,
     * hashed by calculateFileHash and closed in finally, so the adapter handle is released even if
     * hashing throws. An open failure returns its converted code and skips hashing; a failed hash
     * gives 4 with "Operation failed".
     */
    public final void doSftpRequestFileHash(EventSender OwnerHandle, TElSftpCheckFileExtension Request, TElSftpCheckFileReply Reply, TSBInteger Error, TSBString ErrorMessage)
        throws CloneNotSupportedException
    {
        if(FSFTPServer.getOnSFTPRequestFileHash().method.method == null)
        {
            TSBInteger.assign(0).fpcDeepCopy(Error);
            TElVFSOutputFileHandle out = new TElVFSOutputFileHandle();
            int openResult = getFSAdapter().fileOpen(Request.getName(), 1, TSBFileShareMode.ssmDenyWrite, out);
            if(openResult != 0)
            {
                TSBInteger.assign(convertSftpError(openResult)).fpcDeepCopy(Error);
                return;
            }
            EventSender tempHandle = null;
            try
            {
                tempHandle = out.Handle;
                if(!calculateFileHash(tempHandle, Request, Reply))
                {
                    TSBInteger.assign(4).fpcDeepCopy(Error);
                    TSBString.assign("Operation failed").fpcDeepCopy(ErrorMessage);
                }
            }
            finally
            {
                getFSAdapter().fileClose(tempHandle);
            }
        } else
        {
            FSFTPServer.getOnSFTPRequestFileHash().invoke(this, Request, Reply, Error, ErrorMessage);
        }
    }

    /**
     * A bare handle goes to the handler when one is assigned, and is otherwise hashed directly. An
     * operation with action 2 goes only to the handler, which receives its user data, or fails
     * with 104; other operations hash the adapter handle stored as user data. A hash that fails
     * falls through to the final 4 "Operation failed", while a successful one leaves Error at 0.
     */
    public final void doSftpRequestFileHashByHandle(EventSender OwnerHandle, EventSender HandleObject, TElSftpCheckFileExtension Request, TElSftpCheckFileReply Reply, TSBInteger Error, TSBString ErrorMessage)
        throws CloneNotSupportedException
    {
        if(!(HandleObject instanceof TElSFTPOperationState))
        {
            if(FSFTPServer.getOnSFTPRequestFileHashByHandle().method.method != null)
            {
                FSFTPServer.getOnSFTPRequestFileHashByHandle().invoke(this, HandleObject, Request, Reply, Error, ErrorMessage);
                return;
            }
            TSBInteger.assign(0).fpcDeepCopy(Error);
            if(calculateFileHash(HandleObject, Request, Reply))
                return;
        } else
        {
            TElSFTPOperationState Operation = (TElSFTPOperationState)HandleObject;
            if(Operation.getAction() == 2)
            {
                if(FSFTPServer.getOnSFTPRequestFileHashByHandle().method.method == null)
                    PathResolver.setError(104, Error, "Unsupported operation", ErrorMessage);
                else
                    FSFTPServer.getOnSFTPRequestFileHashByHandle().invoke(this, Operation.getUserData(), Request, Reply, Error, ErrorMessage);
                return;
            }
            TSBInteger.assign(0).fpcDeepCopy(Error);
            if(calculateFileHash(Operation.getUserData(), Request, Reply))
                return;
        }
        PathResolver.setError(4, Error, "Operation failed", ErrorMessage);
    }

    /**
     * Without a handler every user gets "./" as home directory with Error 0 and an empty message;
     * UserName is not read.
     */
    public final void doSftpRequestHomeDirectory(EventSender OwnerHandle, String UserName, TSBString HomeDirectory, TSBInteger Error, TSBString ErrorMessage)
    {
        if(FSFTPServer.getOnSFTPRequestHomeDirectory().method.method == null)
        {
            TSBInteger.assign(0).fpcDeepCopy(Error);
            TSBString.assign("").fpcDeepCopy(ErrorMessage);
            TSBString.assign("./").fpcDeepCopy(HomeDirectory);
        } else
        {
            FSFTPServer.getOnSFTPRequestHomeDirectory().invoke(this, UserName, HomeDirectory, Error, ErrorMessage);
        }
    }

    /**
     * StatVFS here, and the temp folder lookup and available-space requests below, have no adapter
     * fallback: each answers 8 "Unsupported" unless its handler is assigned, and none is checked
     * against read-only mode.
     */
    public final void doSftpRequestStatVFS(EventSender OwnerHandle, String Path, TElSftpStatVFSReply Reply, TSBInteger Error, TSBString ErrorMessage)
    {
        if(FSFTPServer.getOnSFTPRequestStatVFS().method.method == null)
            PathResolver.setError(8, Error, "Unsupported", ErrorMessage);
        else
            FSFTPServer.getOnSFTPRequestStatVFS().invoke(this, Path, Reply, Error, ErrorMessage);
    }

    public final void doSftpRequestTempFolder(EventSender OwnerHandle, TSBString FolderName, TSBInteger Error, TSBString ErrorMessage)
    {
        if(FSFTPServer.getOnSFTPRequestTempFolder().method.method == null)
            PathResolver.setError(8, Error, "Unsupported", ErrorMessage);
        else
            FSFTPServer.getOnSFTPRequestTempFolder().invoke(this, FolderName, Error, ErrorMessage);
    }

    /**
     * Without a handler Advertise is set false; with one, the handler may fill VendorIDExtension
     * and set Advertise itself.
     */
    public final void doSftpSendVendorID(EventSender OwnerHandle, TElSftpVendorIDExtension VendorIDExtension, TSBBoolean Advertise)
    {
        if(FSFTPServer.getOnSFTPSendVendorID().method.method == null)
            TSBBoolean.assign(false).fpcDeepCopy(Advertise);
        else
            FSFTPServer.getOnSFTPSendVendorID().invoke(this, VendorIDExtension, Advertise);
    }

    public final void doSftpServerRequestAvailableSpace(EventSender OwnerHandle, String Path, TElSftpSpaceAvailableReply Reply, TSBInteger Error, TSBString ErrorMessage)
    {
        if(FSFTPServer.getOnSFTPRequestAvailableSpace().method.method == null)
            PathResolver.setError(8, Error, "Unsupported", ErrorMessage);
        else
            FSFTPServer.getOnSFTPRequestAvailableSpace().invoke(this, Path, Reply, Error, ErrorMessage);
    }

    /**
     * The adapter path only changes timestamps. Each included-attributes bit picks a time and an
     * adapter flag: 0x40 access time with flag 8, 0x80 modification time with flag 2, 0x100
     * creation time with flag 4. Example: included 0xC0 gives flags 8 | 2 = 10 and copies ATime
     * and MTime. A request with none of the three bits answers 8 without calling the adapter.
     */
    public final void doSftpSetAttributes(EventSender OwnerHandle, String FileName, TElSftpFileAttributes Attributes, TSBInteger Error, TSBString ErrorMessage)
        throws CloneNotSupportedException
    {
        TSBInteger action = new TSBInteger();
        TSBInteger.assign(1).fpcDeepCopy(action);
        if(FSFTPServer.getOnSFTPBeforeSetAttributes().method.method != null)
        {
            FSFTPServer.getOnSFTPBeforeSetAttributes().invoke(this, FileName, Attributes, action);
            if(TSBInteger.equal(action, 3))
            {
                PathResolver.setError(106, Error, "Operation aborted by user", ErrorMessage);
                return;
            }
        }
        if(!checkReadOnly(Error, ErrorMessage))
        {
            if(!TSBInteger.equal(action, 2))
            {
                int Flags = 0;
                TElVFSEntryInformation fileInfo = new TElVFSEntryInformation();
                try
                {
                    if((Attributes.getIncludedAttributes() & 0x40) == 64)
                    {
                        // Flags is still 0 at this point, so plain assignment gives the same value
                        // as OR.
                        Flags = 8;
                        fileInfo.setDateAccessed(Attributes.getATime());
                    }
                    if((Attributes.getIncludedAttributes() & 0x80) == 128)
                    {
                        Flags |= 2;
                        fileInfo.setDateModified(Attributes.getMTime());
                    }
                    if((Attributes.getIncludedAttributes() & 0x100) == 256)
                    {
                        Flags |= 4;
                        fileInfo.setDateCreated(Attributes.getCTime());
                    }
                    if(Flags == 0)
                    {
                        TSBInteger.assign(8).fpcDeepCopy(Error);
                        TSBString.assign("Unsupported").fpcDeepCopy(ErrorMessage);
                    } else
                    {
                        TSBInteger.assign(convertSftpError(getFSAdapter().setEntryInformation(FileName, fileInfo, Flags))).fpcDeepCopy(Error);
                    }
                }
                finally
                {
                    Object tempObject[] = {
                        fileInfo
                    };
                    SBUtils.freeAndNil(tempObject);
                    fileInfo = (TElVFSEntryInformation)tempObject[0];
                }
            } else
            if(FSFTPServer.getOnSFTPSetAttributes().method.method == null)
                PathResolver.setError(104, Error, "Unsupported operation", ErrorMessage);
            else
                FSFTPServer.getOnSFTPSetAttributes().invoke(this, FileName, Attributes, Error, ErrorMessage);
        }
        if(FSFTPServer.getOnSFTPSetAttributesResult().method.method != null)
            FSFTPServer.getOnSFTPSetAttributesResult().invoke(this, FileName, Attributes, Error, ErrorMessage);
    }

    /**
     * Read-only servers refuse first with 12. Attributes set by handle are handled only by
     * OnSFTPSetAttributes2: a bare handle is passed as is, and an operation with action 2 passes
     * its user data, or gets 104 without a handler. A bare handle without a handler, and an
     * operation with any other action, end with 8.
     */
    public final void doSftpSetAttributes2(EventSender OwnerHandle, EventSender HandleObject, TElSftpFileAttributes Attributes, TSBInteger Error, TSBString ErrorMessage)
    {
        if(checkReadOnly(Error, ErrorMessage))
            return;
        if(!(HandleObject instanceof TElSFTPOperationState))
        {
            if(FSFTPServer.getOnSFTPSetAttributes2().method.method != null)
            {
                FSFTPServer.getOnSFTPSetAttributes2().invoke(this, HandleObject, Attributes, Error, ErrorMessage);
                return;
            }
        } else
        {
            TElSFTPOperationState Operation = (TElSFTPOperationState)HandleObject;
            if(Operation.getAction() == 2)
            {
                if(FSFTPServer.getOnSFTPSetAttributes2().method.method == null)
                    PathResolver.setError(104, Error, "Unsupported operation", ErrorMessage);
                else
                    FSFTPServer.getOnSFTPSetAttributes2().invoke(this, Operation.getUserData(), Attributes, Error, ErrorMessage);
                return;
            }
        }
        PathResolver.setError(8, Error, "Unsupported", ErrorMessage);
    }

    /**
     * Text seeking exists only through OnSFTPTextSeek, which gets the handle and LineNumber
     * unchanged; otherwise the answer is 8.
     */
    public final void doSftpTextSeek(EventSender OwnerHandle, EventSender HandleObject, long LineNumber, TSBInteger Error, TSBString ErrorMessage)
    {
        if(FSFTPServer.getOnSFTPTextSeek().method.method == null)
            PathResolver.setError(8, Error, "Unsupported", ErrorMessage);
        else
            FSFTPServer.getOnSFTPTextSeek().invoke(this, HandleObject, LineNumber, Error, ErrorMessage);
    }

    /**
     * Read-only servers answer 12 before any Result event runs. Each write seeks to DataOffset
     * first. On the adapter path success needs both a zero adapter error and fileWrite reporting
     * exactly Size bytes; for example Size 4096 with 4000 written gives 4. With Size 0 neither
     * seek nor write runs, and temp stays 0 so the length test passes.
     */
    public final void doSftpWriteFile(EventSender OwnerHandle, EventSender HandleObject, long DataOffset, byte Data[], int Pos, int Size, TSBInteger Error, TSBString ErrorMessage)
        throws CloneNotSupportedException
    {
        if(checkReadOnly(Error, ErrorMessage))
            return;
        TSBInteger bytes = new TSBInteger();
        if(!(HandleObject instanceof TElSFTPOperationState))
        {
            if(FSFTPServer.getOnSFTPWriteFile().method.method == null)
            {
                int temp = 0;
                if(Size > 0)
                {
                    getFSAdapter().fileSeek(HandleObject, DataOffset, TSBFileSeekOrigin.sfsoBegin);
                    temp = getFSAdapter().fileWrite(HandleObject, Data, Pos, Size, bytes);
                }
                if(!TSBInteger.equal(bytes, 0) || Size != temp)
                    PathResolver.setError(4, Error, "Write operation failed", ErrorMessage);
                else
                    TSBInteger.assign(0).fpcDeepCopy(Error);
            } else
            {
                FSFTPServer.getOnSFTPWriteFile().invoke(this, "", HandleObject, DataOffset, Data, Pos, Size, Error, ErrorMessage);
            }
            if(FSFTPServer.getOnSFTPWriteFileResult().method.method != null)
                FSFTPServer.getOnSFTPWriteFileResult().invoke(this, "", HandleObject, DataOffset, Data, Pos, Size, Error, ErrorMessage);
        } else
        {
            TElSFTPOperationState operation = (TElSFTPOperationState)HandleObject;
            if(operation.getAction() != 2)
            {
                int temp = 0;
                if(Size > 0)
                {
                    getFSAdapter().fileSeek(operation.getUserData(), DataOffset, TSBFileSeekOrigin.sfsoBegin);
                    temp = getFSAdapter().fileWrite(operation.getUserData(), Data, Pos, Size, bytes);
                }
                if(!TSBInteger.equal(bytes, 0) || Size != temp)
                    PathResolver.setError(4, Error, "Write operation failed", ErrorMessage);
                else
                    TSBInteger.assign(0).fpcDeepCopy(Error);
            } else
            if(FSFTPServer.getOnSFTPWriteFile().method.method == null)
                PathResolver.setError(104, Error, "Unsupported operation", ErrorMessage);
            else
                FSFTPServer.getOnSFTPWriteFile().invoke(this, operation.getHandle(), operation.getUserData(), DataOffset, Data, Pos, Size, Error, ErrorMessage);
            if(FSFTPServer.getOnSFTPWriteFileResult().method.method != null)
                FSFTPServer.getOnSFTPWriteFileResult().invoke(this, operation.getHandle(), operation.getUserData(), DataOffset, Data, Pos, Size, Error, ErrorMessage);
        }
    }

    /**
     * Appends a zero-size directory entry named entryName, with name and full name both set to it.
     * Its attributes and three dates are copied from the listed path for "." or from that path
     * joined with ".." for "..". Adapter return codes are not checked, so the values are copied
     * from pathInfo whatever the lookup returned; an exception is logged at debug level and the
     * entry is still appended.
     */
    public final void addArtificialDirectoryEntry(TElVFSEntryInformationList entries, String path, String entryName)
    {
        TElVFSEntryInformation fileInfo = new TElVFSEntryInformation();
        fileInfo.setFileType(TSBFileType.sftDirectory);
        fileInfo.setName(entryName);
        fileInfo.setFullName(entryName);
        fileInfo.setSize(0L);
        try
        {
            boolean endslash = false;
            // A trailing slash or backslash avoids a doubled separator: both "dir/" and "dir" lead
            // to "dir/..".
            if(SBStrUtils.stringEndsWith(path, "/") || SBStrUtils.stringEndsWith(path, "\\"))
                endslash = true;
            TElVFSEntryInformation pathInfo = new TElVFSEntryInformation();
            try
            {
                if(entryName.equals("."))
                {
                    getFSAdapter().getEntryInformation(path, pathInfo);
                } else
                if(entryName.equals(".."))
                {
                    TElCustomFileSystemAdapter _tempObject = getFSAdapter();
                    String tempStrings[] = new String[1];
                    ArrayHelper.initialize(tempStrings, 0);
                    tempStrings[0] = "";
                    String t1Strings[] = new String[3];
                    ArrayHelper.initialize(t1Strings, 0);
                    t1Strings[0] = path;
                    t1Strings[1] = endslash ? "" : "/";
                    t1Strings[2] = "..";
                    ArrayHelper.concat(tempStrings, t1Strings);
                    String _path = tempStrings[0];
                    _tempObject.getEntryInformation(_path, pathInfo);
                }
                fileInfo.setAttributes(pathInfo.getAttributes());
                fileInfo.setDateAccessed(pathInfo.getDateAccessed());
                fileInfo.setDateCreated(pathInfo.getDateCreated());
                fileInfo.setDateModified(pathInfo.getDateModified());
            }
            finally
            {
                Object tempObject[] = {
                    pathInfo
                };
                SBUtils.freeAndNil(tempObject);
                pathInfo = (TElVFSEntryInformation)tempObject[0];
            }
        } catch(Exception e)
        {
            if(SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
                SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, "SFTPServer", "SBSimpleSFTPServer", "TElSimpleSFTPServerSessionThread", "FillSftpFileLongName", e);
        }
        entries.add(fileInfo);
    }

    /**
     * Picks the hash, works out the byte range and block size, then hashes each block on its own
     * and appends one digest per block to Reply. Returns false for an unknown algorithm, a range
     * longer than what remains of the file, or an adapter read error; a read error can leave Reply
     * with some digests already added. The hash function is freed in finally on every path that
     * creates it.
     */
    public final boolean calculateFileHash(EventSender HandleObject, TElSftpCheckFileExtension Request, TElSftpCheckFileReply Reply)
        throws CloneNotSupportedException
    {
        TSBInteger Result = new TSBInteger();
        boolean Response = false;
        byte Data[] = new byte[0];
        long TotalBytes = 0L;
        long Chunks = 0L;
        String Algorithm = Request.getHashAlgorithms();
        // only the first algorithm of a comma-separated list is used
        if(SBStrUtils.sbPos(TextTransform.transform(","), ArrayHelper.normalize(Algorithm)) >= 1)
            Algorithm = SBStrUtils.stringSubstring(Algorithm, 1, SBStrUtils.sbPos(TextTransform.transform(","), ArrayHelper.normalize(Algorithm)) - 1);
        int hashAlgorithm;
        // Names are compared exactly, so "SHA1" in upper case does not match; md5 goes through
        // ArrayHelper.compareStrings. Any other name, including an empty one, returns false before
        // the file is touched. Example: "sha256,md5" has already been cut to "sha256" above.
        if(Algorithm.equals("sha1"))
            hashAlgorithm = 28929;
        else
        if(ArrayHelper.compareStrings(Algorithm, "md5") == 0)
            hashAlgorithm = 28930;
        else
        if(Algorithm.equals("sha256"))
            hashAlgorithm = 28932;
        else
        if(Algorithm.equals("sha384"))
            hashAlgorithm = 28933;
        else
        if(Algorithm.equals("sha512"))
            hashAlgorithm = 28934;
        else
        if(Algorithm.equals("sha224"))
            hashAlgorithm = 28935;
        else
            return Response;
        TElHashFunction hFunction = new TElHashFunction(hashAlgorithm, (TElCustomCryptoProvider)null);
        try
        {
            // The position is read back after the seek, so the range starts where the adapter
            // actually landed, and TotalBytes is what remains from there to the end. A DataLength
            // of 0 means the rest of the file; a request longer than what remains fails.
            getFSAdapter().fileSeek(HandleObject, Request.getStartOffset(), TSBFileSeekOrigin.sfsoBegin);
            long fileStartPos = getFSAdapter().fileGetPosition(HandleObject);
            long fileSize = getFSAdapter().fileGetSize(HandleObject);
            TotalBytes = fileSize - fileStartPos;
            long dataLength = Request.getDataLength();
            if(dataLength == 0L)
                dataLength = TotalBytes;
            if(TotalBytes < dataLength)
                return false;
            // BlockSize is read as an unsigned 32-bit value, and 0 means one block covering the
            // whole range. Chunks is the ceiling of dataLength over blockSize: 10000 bytes in
            // 4096-byte blocks give (10000 + 4095) / 4096 = 3 chunks of 4096, 4096 and 1808 bytes.
            // If the range is empty too, Chunks is 0 and the call succeeds with no digests.
            long blockSize = Request.getBlockSize() & 0xffffffffL;
            if(blockSize == 0L)
                blockSize = dataLength;
            Chunks = blockSize == 0L ? 0L : (dataLength + blockSize - 1L) / blockSize;
            Reply.setHashAlgorithm(hashAlgorithm);
            Reply.getHashes().clear();
            // One 0x4000-byte (16384) buffer is reused for all reads; a block larger than that is
            // read in several passes that feed the same digest.
            byte Buf[] = (byte[])ArrayHelper.resizeArray(Data, new byte[0x4000], false, true);
            for(int i = 0; i < (int)Chunks; i++)
            {
                long bytesToRead;
                // Each chunk is blockSize bytes, or whatever remains of the requested range if that
                // is smaller.
                if(dataLength >= blockSize)
                    bytesToRead = blockSize;
                else
                    bytesToRead = dataLength;
                long currentBytes = 0L;
                while(bytesToRead > currentBytes)
                {
                    int sizeToRead;
                    if(0x4000 <= (bytesToRead - currentBytes))
                        sizeToRead = 0x4000;
                    else
                        sizeToRead = (int)(bytesToRead - currentBytes);
                    // An adapter error stops the whole hash with false. The counters drop by the
                    // bytes actually read, so a short read just takes another pass through the
                    // loop.
                    int read = getFSAdapter().fileRead(HandleObject, Buf, 0, sizeToRead, Result);
                    if(TSBInteger.not_equal(Result, 0))
                        return false;
                    currentBytes += read;
                    TotalBytes -= read;
                    dataLength -= read;
                    hFunction.update(Buf, 0, read);
                    // The digest is finished and reset as soon as the block is complete, so each
                    // block gets its own digest rather than a running one.
                    if(bytesToRead <= currentBytes)
                    {
                        Reply.getHashes().add(hFunction.finish());
                        hFunction.reset();
                    }
                }
            }
            return true;
        }
        finally
        {
            Object tempObject1[] = {
                hFunction
            };
            SBUtils.freeAndNil(tempObject1);
            hFunction = (TElHashFunction)tempObject1[0];
        }
    }

    /**
     * Builds SFTP attributes from an adapter entry with fixed ownership: UID and GID 0 and the
     * server's default owner and group names. Read access is granted to user, group and other for
     * every entry; write access only for plain files on a writable server. Allocation size equals
     * the size, ACEs are cleared, and the included-attributes mask is set to a fixed value.
     */
    public final void fillSftpFileAttribs(TElVFSEntryInformation FileInfo, TElSftpFileAttributes Attributes)
    {
        Attributes.setDirectory(false);
        Attributes.clearACEs();
        Attributes.setSize(FileInfo.getSize());
        Attributes.setAllocationSize(FileInfo.getSize());
        Attributes.setUserRead(true);
        Attributes.setGroupRead(true);
        Attributes.setOtherRead(true);
        // Type ordinals 1, 2 and 3 map to file, directory and symlink, and anything else is
        // reported as unknown; only directories get the directory flag and a permissions value.
        switch(FileInfo.getFileType().fpcOrdinal())
        {
        case 1:
            Attributes.setFileType(TSBSftpFileType.ftFile);
            break;

        case 2:
            Attributes.setDirectory(true);
            Attributes.setFileType(TSBSftpFileType.ftDirectory);
            Attributes.setPermissions(16384);
            break;

        case 3:
            Attributes.setFileType(TSBSftpFileType.ftSymblink);
            break;

        default:
            Attributes.setFileType(TSBSftpFileType.ftUnknown);
            break;
        }
        if(!FSFTPServer.getReadOnly() && FileInfo.getFileType().fpcOrdinal() == 1)
        {
            Attributes.setUserWrite(true);
            Attributes.setGroupWrite(true);
            Attributes.setOtherWrite(true);
        }
        Attributes.setMTime(FileInfo.getDateModified());
        Attributes.setCTime(FileInfo.getDateCreated());
        Attributes.setATime(FileInfo.getDateAccessed());
        Attributes.setUntranslatedName(FileInfo.getName());
        Attributes.setUID(0);
        Attributes.setGID(0);
        Attributes.setOwner(SBUtils.bytesOfString(FSFTPServer.FDefaultOwnerUsername));
        Attributes.setGroup(SBUtils.bytesOfString(FSFTPServer.FDefaultOwnerGroup));
        Attributes.setIncludedAttributes(262655);
    }

    /**
     * Fills the short name, the ls-style long name and the attributes of one listing entry from
     * the same adapter entry.
     */
    public final void fillSftpFileInfo(TElVFSEntryInformation FileInfo, TElSftpFileInfo SftpFileInfo)
    {
        SftpFileInfo.setName(FileInfo.getName());
        SftpFileInfo.setLongName(fillSftpFileLongName(FileInfo));
        fillSftpFileAttribs(FileInfo, SftpFileInfo.getAttributes());
    }

    /**
     * Assembles an ls-style line from these fields in order: type, rights for user, group and
     * other, a link count of 1, owner, group, size, date and name. The type is "d" only for
     * directories, so symlinks show "-" too. Write rights appear only when attribute bit 0 of the
     * entry is clear and the server is writable; otherwise each group shows read only.
     */
    public final String fillSftpFileLongName(TElVFSEntryInformation FileInfo)
    {
        SimpleSftpServerNestedVars vars = new SimpleSftpServerNestedVars();
        String type = FileInfo.getFileType().fpcOrdinal() != 2 ? "-" : "d";
        String userRights;
        String groupRights;
        String otherRights;
        if((FileInfo.getAttributes() & 1) != 1 && !FSFTPServer.getReadOnly())
        {
            String tempStrings[] = new String[1];
            ArrayHelper.initialize(tempStrings, 0);
            tempStrings[0] = "r";
            ArrayHelper.replace(tempStrings, "r", "w");
            userRights = tempStrings[0];
            String t1Strings[] = new String[1];
            ArrayHelper.initialize(t1Strings, 0);
            t1Strings[0] = "r";
            ArrayHelper.replace(t1Strings, "r", "w");
            groupRights = t1Strings[0];
            String t2Strings[] = new String[1];
            ArrayHelper.initialize(t2Strings, 0);
            t2Strings[0] = "r";
            ArrayHelper.replace(t2Strings, "r", "w");
            otherRights = t2Strings[0];
        } else
        {
            String tempStrings[] = new String[1];
            ArrayHelper.initialize(tempStrings, 0);
            tempStrings[0] = "r";
            ArrayHelper.replace(tempStrings, "r", "-");
            userRights = tempStrings[0];
            String t1Strings[] = new String[1];
            ArrayHelper.initialize(t1Strings, 0);
            t1Strings[0] = "r";
            ArrayHelper.replace(t1Strings, "r", "-");
            groupRights = t1Strings[0];
            String t2Strings[] = new String[1];
            ArrayHelper.initialize(t2Strings, 0);
            t2Strings[0] = "r";
            ArrayHelper.replace(t2Strings, "r", "-");
            otherRights = t2Strings[0];
        }
        // the execute bit is never shown
        String t3Strings[] = new String[1];
        ArrayHelper.initialize(t3Strings, 0);
        t3Strings[0] = userRights;
        ArrayHelper.replace(t3Strings, userRights, "-");
        userRights = t3Strings[0];
        String t4Strings[] = new String[1];
        ArrayHelper.initialize(t4Strings, 0);
        t4Strings[0] = groupRights;
        ArrayHelper.replace(t4Strings, groupRights, "-");
        groupRights = t4Strings[0];
        String t5Strings[] = new String[1];
        ArrayHelper.initialize(t5Strings, 0);
        t5Strings[0] = otherRights;
        ArrayHelper.replace(t5Strings, otherRights, "-");
        otherRights = t5Strings[0];
        String t6Strings[] = new String[1];
        ArrayHelper.initialize(t6Strings, 0);
        t6Strings[0] = type;
        String t7Strings[] = new String[5];
        ArrayHelper.initialize(t7Strings, 0);
        t7Strings[0] = type;
        t7Strings[1] = userRights;
        t7Strings[2] = groupRights;
        t7Strings[3] = otherRights;
        t7Strings[4] = " ";
        ArrayHelper.concat(t6Strings, t7Strings);
        String sname = t6Strings[0];
        String t8Strings[] = new String[1];
        ArrayHelper.initialize(t8Strings, 0);
        t8Strings[0] = sname;
        ArrayHelper.replace(t8Strings, sname, "  1 ");
        sname = t8Strings[0];
        // A missing or empty owner name falls back to the server's default owner. The owner is cut
        // to its first 8 characters and padded to 8, while the group is only padded, so a longer
        // group name widens the line. Example: owner "administrator" shows as "administ".
        String ownerName = FileInfo.getOwnerName();
        if(ownerName == null || ownerName.length() == 0)
            ownerName = FSFTPServer.FDefaultOwnerUsername;
        String t9Strings[] = new String[1];
        ArrayHelper.initialize(t9Strings, 0);
        t9Strings[0] = sname;
        String t10Strings[] = new String[3];
        ArrayHelper.initialize(t10Strings, 0);
        t10Strings[0] = sname;
        t10Strings[1] = SBStrUtils.stringPadRight(SBStrUtils.stringSubstring(ownerName, 1, 8), ' ', 8);
        t10Strings[2] = " ";
        ArrayHelper.concat(t9Strings, t10Strings);
        sname = t9Strings[0];
        String t11Strings[] = new String[1];
        ArrayHelper.initialize(t11Strings, 0);
        t11Strings[0] = sname;
        String t12Strings[] = new String[3];
        ArrayHelper.initialize(t12Strings, 0);
        t12Strings[0] = sname;
        t12Strings[1] = SBStrUtils.stringPadRight(FSFTPServer.FDefaultOwnerGroup, ' ', 8);
        t12Strings[2] = " ";
        ArrayHelper.concat(t11Strings, t12Strings);
        sname = t11Strings[0];
        // The size is right-aligned in 8 columns; a longer number is not cut and pushes the
        // following fields right.
        String sizeText = SBStrUtils.intToStr(FileInfo.getSize());
        String t13Strings[] = new String[1];
        ArrayHelper.initialize(t13Strings, 0);
        t13Strings[0] = sname;
        String t14Strings[] = new String[3];
        ArrayHelper.initialize(t14Strings, 0);
        t14Strings[0] = sname;
        t14Strings[1] = SBStrUtils.stringPadLeft(sizeText, ' ', 8);
        t14Strings[2] = " ";
        ArrayHelper.concat(t13Strings, t14Strings);
        sname = t13Strings[0];
        String t15Strings[] = new String[1];
        ArrayHelper.initialize(t15Strings, 0);
        t15Strings[0] = sname;
        String t16Strings[] = new String[3];
        ArrayHelper.initialize(t16Strings, 0);
        t16Strings[0] = sname;
        t16Strings[1] = craftUnixDate(vars, FileInfo.getDateModified());
        t16Strings[2] = " ";
        ArrayHelper.concat(t15Strings, t16Strings);
        sname = t15Strings[0];
        String t17Strings[] = new String[1];
        ArrayHelper.initialize(t17Strings, 0);
        t17Strings[0] = sname;
        ArrayHelper.replace(t17Strings, sname, FileInfo.getName());
        return t17Strings[0];
    }

    /**
     * Created on first use and then kept for the session: a clone of the server's configured
     * adapter, or a new disk adapter when none is configured. The base path is the SSH user's own
     * base path when that user is found and has one, else the server's SFTP base directory. The
     * users list is locked only for this lookup and unlocked in finally. Callers get the same
     * instance until cleanup frees it.
     */
    public final TElCustomFileSystemAdapter getFSAdapter()
        throws CloneNotSupportedException
    {
        if(FFSAdapter == null)
        {
            FFSAdapter = FSFTPServer.getFileSystemAdapter() == null ? ((TElCustomFileSystemAdapter) (new TElDiskFileSystemAdapter())) : ((TElCustomFileSystemAdapter)FSFTPServer.getFileSystemAdapter().clone());
            FOwner.getUsers().lock();
            try
            {
                TElSSHUser sshUser = FOwner.getUsers().findSSHUser(FSSHServer.getUserName());
                if(sshUser == null || SBStrUtils.stringIsEmpty(sshUser.getBasePath()))
                    FFSAdapter.setBasePath(FSFTPServer.getSFTPBaseDir());
                else
                    FFSAdapter.setBasePath(sshUser.getBasePath());
            }
            finally
            {
                FOwner.getUsers().unlock();
            }
        }
        return FFSAdapter;
    }

    @Override
    public TElSSHSubsystemThread getInternalSubsystem(TElSSHTunnelConnection Channel, String Name)
        throws ClassNotFoundException
    {
        TElSFTPServer server = null;
        TElSFTPSSHSubsystemHandler handler = null;
        TElSSHSubsystemThread result = null;
        // Only the subsystem name "sftp", in any letter case, is handled here; other names go to
        // the superclass. When OnGetServerObject supplies a server object, the handler is built
        // around it and marked as owning it; otherwise the handler is built without one.
        if(ArrayHelper.compareStrings(SBStrUtils.lowerCase(Name), "sftp") == 0)
        {
            server = requestServerObject();
            if(server == null)
                result = new TElSSHSubsystemThread(new TElSFTPSSHSubsystemHandler(Channel, true), Channel, true);
            else
            {
                handler = new TElSFTPSSHSubsystemHandler(Channel, true, server);
                handler.setServerOwned(true);
                result = new TElSSHSubsystemThread(handler, Channel, true);
            }
            // Each event is bound by method name and parameter types, so every Class array must
            // match the signature of the named doSftp* method, with "[B" naming byte[]. The
            // versions and filename charset are copied from the configured component. If any step
            // throws, the half-built subsystem thread is freed and the error rethrown, so the
            // caller never receives it.
            try
            {
                ((TElSFTPSSHSubsystemHandler)result.getHandler()).getServer().setOnOpen(new TNotifyEvent(this, "doSftpOpen", new Class[] {
                    EventSender.class
                }));
                ((TElSFTPSSHSubsystemHandler)result.getHandler()).getServer().setOnClose(new TNotifyEvent(this, "doSftpClose", new Class[] {
                    EventSender.class
                }));
                ((TElSFTPSSHSubsystemHandler)result.getHandler()).getServer().setOnCloseHandle(new TElSFTPServerCloseHandleEvent(this, "doSftpCloseHandle", new Class[] {
                    EventSender.class, EventSender.class, TSBInteger.class, TSBString.class
                }));
                ((TElSFTPSSHSubsystemHandler)result.getHandler()).getServer().setOnCreateDirectory(new TElSFTPServerCreateDirectoryEvent(this, "doSftpCreateDirectory", new Class[] {
                    EventSender.class, String.class, TElSftpFileAttributes.class, TSBInteger.class, TSBString.class
                }));
                ((TElSFTPSSHSubsystemHandler)result.getHandler()).getServer().setOnFindClose(new TElSFTPServerFindCloseEvent(this, "doSftpFindClose", new Class[] {
                    EventSender.class, EventSender.class, TSBInteger.class, TSBString.class
                }));
                ((TElSFTPSSHSubsystemHandler)result.getHandler()).getServer().setOnFindFirst(new TElSFTPServerFindFirstEvent(this, "doSftpFindFirst", new Class[] {
                    EventSender.class, String.class, TSBObject.class, TElSftpFileInfo.class, TSBInteger.class, TSBString.class
                }));
                ((TElSFTPSSHSubsystemHandler)result.getHandler()).getServer().setOnFindNext(new TElSFTPServerFindNextEvent(this, "doSftpFindNext", new Class[] {
                    EventSender.class, EventSender.class, TElSftpFileInfo.class, TSBInteger.class, TSBString.class
                }));
                ((TElSFTPSSHSubsystemHandler)result.getHandler()).getServer().setOnOpenFile(new TElSFTPServerOpenFileEvent(this, "doSftpOpenFile", new Class[] {
                    EventSender.class, String.class, int.class, int.class, int.class, TElSftpFileAttributes.class, TSBObject.class, TSBInteger.class, TSBString.class
                }));
                ((TElSFTPSSHSubsystemHandler)result.getHandler()).getServer().setOnReadFile(new TElSFTPServerReadEvent(this, "doSftpReadFile", new Class[] {
                    EventSender.class, EventSender.class, long.class, Class.forName("[B"), int.class, int.class, TSBInteger.class, TSBInteger.class, TSBString.class
                }));
                ((TElSFTPSSHSubsystemHandler)result.getHandler()).getServer().setOnRemove(new TElSFTPServerRemoveEvent(this, "doSftpRemove", new Class[] {
                    EventSender.class, String.class, TSBInteger.class, TSBString.class
                }));
                ((TElSFTPSSHSubsystemHandler)result.getHandler()).getServer().setOnRenameFile(new TElSFTPServerRenameFileEvent(this, "doSftpRenameFile", new Class[] {
                    EventSender.class, String.class, String.class, int.class, TSBInteger.class, TSBString.class
                }));
                ((TElSFTPSSHSubsystemHandler)result.getHandler()).getServer().setOnRequestAbsolutePath(new TElSFTPServerRequestAbsolutePathEvent(this, "doSftpRequestAbsolutePath", new Class[] {
                    EventSender.class, String.class, TSBString.class, TSBSftpRealpathControl.class, TElStringList.class, TSBInteger.class, TSBString.class
                }));
                ((TElSFTPSSHSubsystemHandler)result.getHandler()).getServer().setOnRequestAttributes(new TElSFTPServerRequestAttributesEvent(this, "doSftpRequestAttributes", new Class[] {
                    EventSender.class, String.class, boolean.class, TElSftpFileAttributes.class, TSBInteger.class, TSBString.class
                }));
                ((TElSFTPSSHSubsystemHandler)result.getHandler()).getServer().setOnRequestAttributes2(new TElSFTPServerRequestAttributes2Event(this, "doSftpRequestAttributes2", new Class[] {
                    EventSender.class, EventSender.class, TElSftpFileAttributes.class, TSBInteger.class, TSBString.class
                }));
                ((TElSFTPSSHSubsystemHandler)result.getHandler()).getServer().setOnSetAttributes(new TElSFTPServerSetAttributesEvent(this, "doSftpSetAttributes", new Class[] {
                    EventSender.class, String.class, TElSftpFileAttributes.class, TSBInteger.class, TSBString.class
                }));
                ((TElSFTPSSHSubsystemHandler)result.getHandler()).getServer().setOnWriteFile(new TElSFTPServerWriteEvent(this, "doSftpWriteFile", new Class[] {
                    EventSender.class, EventSender.class, long.class, Class.forName("[B"), int.class, int.class, TSBInteger.class, TSBString.class
                }));
                ((TElSFTPSSHSubsystemHandler)result.getHandler()).getServer().setOnRequestFileHash(new TElSFTPServerRequestFileHashEvent(this, "doSftpRequestFileHash", new Class[] {
                    EventSender.class, TElSftpCheckFileExtension.class, TElSftpCheckFileReply.class, TSBInteger.class, TSBString.class
                }));
                ((TElSFTPSSHSubsystemHandler)result.getHandler()).getServer().setOnRequestFileHashByHandle(new TElSFTPServerRequestFileHashByHandleEvent(this, "doSftpRequestFileHashByHandle", new Class[] {
                    EventSender.class, EventSender.class, TElSftpCheckFileExtension.class, TElSftpCheckFileReply.class, TSBInteger.class, TSBString.class
                }));
                ((TElSFTPSSHSubsystemHandler)result.getHandler()).getServer().setOnError(new TSBSftpErrorEvent(this, "doSftpError", new Class[] {
                    EventSender.class, int.class, String.class
                }));
                ((TElSFTPSSHSubsystemHandler)result.getHandler()).getServer().setOnRequestAvailableSpace(new TElSFTPServerRequestAvailableSpaceEvent(this, "doSftpServerRequestAvailableSpace", new Class[] {
                    EventSender.class, String.class, TElSftpSpaceAvailableReply.class, TSBInteger.class, TSBString.class
                }));
                ((TElSFTPSSHSubsystemHandler)result.getHandler()).getServer().setOnMakeTempFolder(new TElSFTPServerReturnPathEvent(this, "doSftpMakeTempFolder", new Class[] {
                    EventSender.class, TSBString.class, TSBInteger.class, TSBString.class
                }));
                ((TElSFTPSSHSubsystemHandler)result.getHandler()).getServer().setOnRequestTempFolder(new TElSFTPServerReturnPathEvent(this, "doSftpRequestTempFolder", new Class[] {
                    EventSender.class, TSBString.class, TSBInteger.class, TSBString.class
                }));
                ((TElSFTPSSHSubsystemHandler)result.getHandler()).getServer().setOnCopyRemoteFile(new TElSFTPServerCopyRemoteFileEvent(this, "doSftpCopyRemoteFile", new Class[] {
                    EventSender.class, String.class, String.class, boolean.class, TSBInteger.class, TSBString.class
                }));
                ((TElSFTPSSHSubsystemHandler)result.getHandler()).getServer().setOnReadSymLink(new TElSFTPServerReadSymLinkEvent(this, "doSftpReadSymLink", new Class[] {
                    EventSender.class, String.class, TElSftpFileInfo.class, TSBInteger.class, TSBString.class
                }));
                ((TElSFTPSSHSubsystemHandler)result.getHandler()).getServer().setOnSendVendorID(new TElSFTPServerSendVendorIDEvent(this, "doSftpSendVendorID", new Class[] {
                    EventSender.class, TElSftpVendorIDExtension.class, TSBBoolean.class
                }));
                ((TElSFTPSSHSubsystemHandler)result.getHandler()).getServer().setOnRequestStatVFS(new TElSFTPServerRequestStatVFSEvent(this, "doSftpRequestStatVFS", new Class[] {
                    EventSender.class, String.class, TElSftpStatVFSReply.class, TSBInteger.class, TSBString.class
                }));
                ((TElSFTPSSHSubsystemHandler)result.getHandler()).getServer().setOnCreateHardLink(new TElSFTPServerCreateHardLinkEvent(this, "doSftpCreateHardLink", new Class[] {
                    EventSender.class, String.class, String.class, TSBInteger.class, TSBString.class
                }));
                ((TElSFTPSSHSubsystemHandler)result.getHandler()).getServer().setOnRequestHomeDirectory(new TElSFTPServerRequestHomeDirectoryEvent(this, "doSftpRequestHomeDirectory", new Class[] {
                    EventSender.class, String.class, TSBString.class, TSBInteger.class, TSBString.class
                }));
                ((TElSFTPSSHSubsystemHandler)result.getHandler()).getServer().setOnSetAttributes2(new TElSFTPServerSetAttributes2Event(this, "doSftpSetAttributes2", new Class[] {
                    EventSender.class, EventSender.class, TElSftpFileAttributes.class, TSBInteger.class, TSBString.class
                }));
                ((TElSFTPSSHSubsystemHandler)result.getHandler()).getServer().setOnCreateSymLink(new TElSFTPServerCreateSymLinkEvent(this, "doSftpCreateSymLink", new Class[] {
                    EventSender.class, String.class, String.class, TSBInteger.class, TSBString.class
                }));
                ((TElSFTPSSHSubsystemHandler)result.getHandler()).getServer().setVersions(FSFTPServer.getVersions());
                ((TElSFTPSSHSubsystemHandler)result.getHandler()).getServer().setFilenameCharset(FSFTPServer.getFilenameCharset());
            }
            catch(Throwable e)
            {
                Object tempObject[] = {
                    result
                };
                SBUtils.freeAndNil(tempObject);
                result = (TElSSHSubsystemThread)tempObject[0];
                throw e;
            }
        } else
        {
            result = super.getInternalSubsystem(Channel, Name);
        }
        return result;
    }

    public String getRemainingAuthTypes()
    {
        return FRemainingAuthTypes;
    }

    public TElSimpleSFTPServer getSFTPServer()
    {
        return FSFTPServer;
    }

    /**
     * Asks OnGetServerObject for a server object through a one-element array the handler fills;
     * returns null when no SFTP component is set, no handler is assigned, or the handler leaves
     * the slot empty.
     */
    public TElSFTPServer requestServerObject()
    {
        TElSFTPServer result = null;
        if(FSFTPServer != null)
        {
            TSBSimpleSFTPServerGetServerObjectEvent event = FSFTPServer.FOnGetServerObject;
            if(event.method.method != null)
            {
                TElSFTPServer tempServer[] = {
                    null
                };
                event.invoke(FSFTPServer, tempServer);
                result = tempServer[0];
            }
        }
        return result;
    }

    public void setRemainingAuthTypes(String Value)
    {
        FRemainingAuthTypes = Value;
    }

    public void setSFTPServer(TElSimpleSFTPServer Value)
    {
        FSFTPServer = Value;
    }

    /**
     * Runs the superclass setup first, then adds "sftp" to the SSH server's allowed subsystems
     * when the component allows SFTP; FSFTPServer must be set before this call.
     */
    @Override
    public void setupServer()
    {
        super.setupServer();
        if(FSFTPServer.getAllowSftp())
            FSSHServer.getAllowedSubsystems().add("sftp");
    }

    /**
     * Formats a file date the way ls does: month abbreviation and a space-padded two-character
     * day, followed by the time of day when the date lies within the last 180 days and less than
     * one day ahead of now, or otherwise by the year padded to 5 characters. Any exception while
     * decoding or formatting yields a fixed fallback text instead.
     */
    public static final String craftUnixDate(SimpleSftpServerNestedVars vars, Date FileDate)
    {
        String result;
        try
        {
            short year[] = {
                0
            };
            short monthOfYear[] = {
                0
            };
            short dayOfMonth[] = {
                0
            };
            short hourOfDay[] = {
                0
            };
            short minuteOfHour[] = {
                0
            };
            short secondOfMinute[] = {
                0
            };
            short millisecondOfSecond[] = {
                0
            };
            SBStrUtils.decodeDateTime(FileDate, year, monthOfYear, dayOfMonth, hourOfDay, minuteOfHour, secondOfMinute, millisecondOfSecond);
            String tempStrings[] = new String[1];
            ArrayHelper.initialize(tempStrings, 0);
            tempStrings[0] = "";
            String t1Strings[] = new String[4];
            ArrayHelper.initialize(t1Strings, 0);
            // The short fields are masked with 0xffff to read them as unsigned; month 1 indexes
            // monthNames[0], so a month of 0 throws and lands in the catch.
            t1Strings[0] = monthNames[(monthOfYear[0] & 0xffff & 0xffff) - 1];
            t1Strings[1] = " ";
            t1Strings[2] = SBStrUtils.stringPadLeft(SBStrUtils.intToStr(dayOfMonth[0] & 0xffff & 0xffff), ' ', 2);
            t1Strings[3] = " ";
            ArrayHelper.concat(tempStrings, t1Strings);
            result = tempStrings[0];
            // recent dates show the time of day, older or future ones the year
            if(SBUtils.dateTimeAfter(FileDate, SBUtils.dateTimeAddDays(SBUtils.utcNow(), -180)) && SBUtils.dateTimeBefore(FileDate, SBUtils.dateTimeAddDays(SBUtils.utcNow(), 1)))
            {
                String t2Strings[] = new String[1];
                ArrayHelper.initialize(t2Strings, 0);
                t2Strings[0] = result;
                String t3Strings[] = new String[4];
                ArrayHelper.initialize(t3Strings, 0);
                t3Strings[0] = result;
                // Hour and minute are zero-padded to two digits, whereas the day above is
                // space-padded.
                t3Strings[1] = SBStrUtils.stringPadLeft(SBStrUtils.intToStr(hourOfDay[0] & 0xffff & 0xffff), '0', 2);
                t3Strings[2] = ":";
                t3Strings[3] = SBStrUtils.stringPadLeft(SBStrUtils.intToStr(minuteOfHour[0] & 0xffff & 0xffff), '0', 2);
                ArrayHelper.concat(t2Strings, t3Strings);
                result = t2Strings[0];
            } else
            {
                String t2Strings[] = new String[1];
                ArrayHelper.initialize(t2Strings, 0);
                t2Strings[0] = result;
                ArrayHelper.replace(t2Strings, result, SBStrUtils.stringPadRight(SBStrUtils.intToStr(year[0] & 0xffff & 0xffff), ' ', 5));
                result = t2Strings[0];
            }
        }
        catch(Exception e)
        {
            if(SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
                SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, "SFTPServer", "SBSimpleSFTPServer", "TElSimpleSFTPServerSessionThread", "FillSftpFileLongName", e);
            result = "Jan  1  1970";
        }
        return result;
    }

    /**
     * Three-letter month abbreviations indexed by month minus 1, filled in the static initializer
     * below.
     */
    static String monthNames[];
    /**
     * Built lazily by getFSAdapter, owned by this session and freed in cleanup.
     */
    protected TElCustomFileSystemAdapter FFSAdapter;
    /**
     * The configuring component; most methods read its events and settings without a null check,
     * so it must be set through setSFTPServer before the session handles requests.
     */
    protected TElSimpleSFTPServer FSFTPServer;
    /**
     * Set to "default" by the no-argument constructor and otherwise only through
     * setRemainingAuthTypes in this class.
     */
    protected String FRemainingAuthTypes;

    static 
    {
        String _monthNames[] = new String[12];
        ArrayHelper.initialize(_monthNames, 0);
        monthNames = _monthNames;
        _monthNames[0] = "Jan";
        _monthNames[1] = "Feb";
        _monthNames[2] = "Mar";
        _monthNames[3] = "Apr";
        _monthNames[4] = "May";
        _monthNames[5] = "Jun";
        _monthNames[6] = "Jul";
        _monthNames[7] = "Aug";
        _monthNames[8] = "Sep";
        _monthNames[9] = "Oct";
        _monthNames[10] = "Nov";
        _monthNames[11] = "Dec";
        fpc_init_typed_consts_helper();
    }

    /**
     * Typed method pointer used by create(Class): invoke calls the bound zero-argument factory and
     * casts its result to this class.
     */
    public static final class CreateNoArg extends MethodPointer
    {

        public final TElSimpleSFTPServerSessionThread invoke()
        {
            return (TElSimpleSFTPServerSessionThread)invokeObjectFunc(new Object[0]);
        }

        public CreateNoArg()
        {
        }

        public CreateNoArg(Object instance, String name, Class params[])
        {
            super(instance, name, params);
        }

        public CreateNoArg(ClassTypeDescriptor ety)
        {
            super(ety);
        }
    }


    /**
     * Same as CreateNoArg for the factory that takes CreateSuspended, boxing the flag into the
     * argument array.
     */
    public static final class CreateWithFlag extends MethodPointer
    {

        public final TElSimpleSFTPServerSessionThread invoke(boolean CreateSuspended)
        {
            return (TElSimpleSFTPServerSessionThread)invokeObjectFunc(new Object[] {
                CreateSuspended
            });
        }

        public CreateWithFlag()
        {
        }

        public CreateWithFlag(Object instance, String name, Class params[])
        {
            super(instance, name, params);
        }

        public CreateWithFlag(ClassTypeDescriptor ety)
        {
            super(ety);
        }
    }

}
