/*
 * Runs a WebDAV server on top of the SSL server base: it holds the server settings, a large set of
 * replaceable event handlers, the user list, and the file-system adapters, lock list and resource
 * storage that request handling works against. Each request is served by a
 * TElSimpleWebDAVServerThread, either created per connection through createSessionThread or built
 * on the spot by processGenericRequest for a single request carried in streams or a byte array.
 * Adapters and the lock list resolve to a caller-set object when one is set and otherwise to a
 * default the server creates and frees itself. The default document adapter sends file-tag reads,
 * writes and deletes into FResourceStorage through the doReadFileTag, doWriteFileTag and
 * doDeleteFileTag callbacks. While the server is active, a timer periodically flushes that
 * storage, and setActive refuses to start unless the document and metadata roots are both set and
 * differ.
 */
package obnorix.DAV.Server;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomFileSystemAdapter;
import obnorix.Base.TElDiskFileSystemAdapter;
import obnorix.Base.TElStream;
import obnorix.Base.TElTCPServerClientThread;
import obnorix.Base.TElTimer;
import obnorix.Base.TElVFSDeleteFileTagEvent;
import obnorix.Base.TElVFSReadFileTagEvent;
import obnorix.Base.TElVFSWriteFileTagEvent;
import obnorix.Base.TNotifyEvent;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;
import obnorix.DAV.EElWebDAVServerError;
import obnorix.DAV.SBWebDAVCommon;
import obnorix.HTTP.Server.EElSimpleHTTPSServerError;
import obnorix.HTTP.Server.TElHTTPSUsers;
import obnorix.HTTP.Server.TSBSimpleHTTPSServerAuthAttemptEvent;
import obnorix.SSL.Server.TElSimpleSSLServer;

/**
 * Server component whose state is shared by all of its session threads; every handler and setting
 * here is read from this one instance while requests run.
 */
public class TElSimpleWebDAVServer extends TElSimpleSSLServer
{
    /**
     * Each handler field starts as an empty event object and is never reassigned in this class:
     * the getters hand out copies and the setters copy into the existing object, so a session
     * thread holding this server always sees the latest assignment.
     */
    protected TSBSimpleHTTPSServerAuthAttemptEvent FOnAuthAttempt = new TSBSimpleHTTPSServerAuthAttemptEvent();
    protected TSBSimpleWebDAVQueryQuotaEvent FOnQueryQuota = new TSBSimpleWebDAVQueryQuotaEvent();
    protected TSBSimpleWebDAVBeforeRequestEvent FOnBeforeRequest = new TSBSimpleWebDAVBeforeRequestEvent();
    protected TSBSimpleWebDAVPreparedHeadersEvent FOnPreparedHeaders = new TSBSimpleWebDAVPreparedHeadersEvent();
    protected TSBWebDAVBeforeCustomRequestEvent FOnBeforeCustomRequest = new TSBWebDAVBeforeCustomRequestEvent();
    protected TSBWebDAVCustomRequestEvent FOnCustomRequest = new TSBWebDAVCustomRequestEvent();
    protected TSBWebDAVAfterCustomRequestEvent FOnAfterCustomRequest = new TSBWebDAVAfterCustomRequestEvent();
    protected TSBWebDAVBeforeLockResourceEvent FOnBeforeLockResource = new TSBWebDAVBeforeLockResourceEvent();
    protected TSBWebDAVLockResourceEvent FOnLockResource = new TSBWebDAVLockResourceEvent();
    protected TSBWebDAVAfterLockResourceEvent FOnAfterLockResource = new TSBWebDAVAfterLockResourceEvent();
    protected TSBWebDAVBeforeRefreshLockEvent FOnBeforeRefreshLock = new TSBWebDAVBeforeRefreshLockEvent();
    protected TSBWebDAVRefreshLockEvent FOnRefreshLock = new TSBWebDAVRefreshLockEvent();
    protected TSBWebDAVAfterRefreshLockEvent FOnAfterRefreshLock = new TSBWebDAVAfterRefreshLockEvent();
    protected TSBWebDAVBeforeUnlockResourceEvent FOnBeforeUnlockResource = new TSBWebDAVBeforeUnlockResourceEvent();
    protected TSBWebDAVUnlockResourceEvent FOnUnlockResource = new TSBWebDAVUnlockResourceEvent();
    protected TSBWebDAVAfterUnlockResourceEvent FOnAfterUnlockResource = new TSBWebDAVAfterUnlockResourceEvent();
    protected TSBWebDAVBeforeCreateCollectionEvent FOnBeforeCreateCollection = new TSBWebDAVBeforeCreateCollectionEvent();
    protected TSBWebDAVCreateCollectionEvent FOnCreateCollection = new TSBWebDAVCreateCollectionEvent();
    protected TSBWebDAVAfterCreateCollectionEvent FOnAfterCreateCollection = new TSBWebDAVAfterCreateCollectionEvent();
    protected TSBWebDAVBeforeCreateCalendarEvent FOnBeforeCreateCalendar = new TSBWebDAVBeforeCreateCalendarEvent();
    protected TSBWebDAVCreateCalendarEvent FOnCreateCalendar = new TSBWebDAVCreateCalendarEvent();
    protected TSBWebDAVAfterCreateCalendarEvent FOnAfterCreateCalendar = new TSBWebDAVAfterCreateCalendarEvent();
    protected TSBWebDAVBeforeRenameResourceEvent FOnBeforeRenameResource = new TSBWebDAVBeforeRenameResourceEvent();
    protected TSBWebDAVRenameResourceEvent FOnRenameResource = new TSBWebDAVRenameResourceEvent();
    protected TSBWebDAVAfterRenameResourceEvent FOnAfterRenameResource = new TSBWebDAVAfterRenameResourceEvent();
    protected TSBWebDAVBeforeCopyResourceEvent FOnBeforeCopyResource = new TSBWebDAVBeforeCopyResourceEvent();
    protected TSBWebDAVCopyResourceEvent FOnCopyResource = new TSBWebDAVCopyResourceEvent();
    protected TSBWebDAVAfterCopyResourceEvent FOnAfterCopyResource = new TSBWebDAVAfterCopyResourceEvent();
    protected TSBWebDAVBeforeRemoveResourceEvent FOnBeforeRemoveResource = new TSBWebDAVBeforeRemoveResourceEvent();
    protected TSBWebDAVRemoveResourceEvent FOnRemoveResource = new TSBWebDAVRemoveResourceEvent();
    protected TSBWebDAVAfterRemoveResourceEvent FOnAfterRemoveResource = new TSBWebDAVAfterRemoveResourceEvent();
    protected TSBWebDAVBeforeDownloadResourceEvent FOnBeforeDownloadResource = new TSBWebDAVBeforeDownloadResourceEvent();
    protected TSBWebDAVDownloadResourceEvent FOnDownloadResource = new TSBWebDAVDownloadResourceEvent();
    protected TSBWebDAVReadResourceEvent FOnReadResource = new TSBWebDAVReadResourceEvent();
    protected TSBWebDAVDownloadResourceCompletedEvent FOnDownloadResourceCompleted = new TSBWebDAVDownloadResourceCompletedEvent();
    protected TSBWebDAVAfterDownloadResourceEvent FOnAfterDownloadResource = new TSBWebDAVAfterDownloadResourceEvent();
    protected TSBWebDAVBeforeUploadResourceEvent FOnBeforeUploadResource = new TSBWebDAVBeforeUploadResourceEvent();
    protected TSBWebDAVUploadResourceEvent FOnUploadResource = new TSBWebDAVUploadResourceEvent();
    protected TSBWebDAVWriteResourceEvent FOnWriteResource = new TSBWebDAVWriteResourceEvent();
    protected TSBWebDAVUploadResourceCompletedEvent FOnUploadResourceCompleted = new TSBWebDAVUploadResourceCompletedEvent();
    protected TSBWebDAVAfterUploadResourceEvent FOnAfterUploadResource = new TSBWebDAVAfterUploadResourceEvent();
    protected TSBWebDAVListSubresourcesEvent FOnListSubresources = new TSBWebDAVListSubresourcesEvent();
    protected TSBWebDAVListPropertiesEvent FOnListProperties = new TSBWebDAVListPropertiesEvent();
    protected TSBWebDAVBeforeWritePropertiesEvent FOnBeforeWriteProperties = new TSBWebDAVBeforeWritePropertiesEvent();
    protected TSBWebDAVWritePropertyEvent FOnWriteProperty = new TSBWebDAVWritePropertyEvent();
    protected TSBWebDAVAfterWritePropertiesEvent FOnAfterWriteProperties = new TSBWebDAVAfterWritePropertiesEvent();
    protected TSBWebDAVBeforeReadPropertiesEvent FOnBeforeReadProperties = new TSBWebDAVBeforeReadPropertiesEvent();
    protected TSBWebDAVReadPropertyEvent FOnReadProperty = new TSBWebDAVReadPropertyEvent();
    protected TSBWebDAVAfterReadPropertiesEvent FOnAfterReadProperties = new TSBWebDAVAfterReadPropertiesEvent();
    protected TSBWebDAVRemovePropertyEvent FOnRemoveProperty = new TSBWebDAVRemovePropertyEvent();
    /**
     * Realm text; the constructor also passes it to FUsers, and setAuthRealm later changes only
     * this field.
     */
    protected String FAuthRealm;
    protected boolean FAuthBasic;
    protected boolean FAuthDigest;
    protected int FAuthDigestExpire;
    protected long FDefaultLockTimeout;
    protected boolean FAllowInfinity;
    protected boolean FPublishExclusiveLocks;
    protected boolean FPublishSharedLocks;
    protected boolean FDeleteWithProperties;
    /**
     * Caller-supplied document adapter; null means currentFSAdapter falls back to
     * FDefaultFSAdapter.
     */
    protected TElCustomFileSystemAdapter FFSAdapter;
    /**
     * Caller-supplied metadata adapter; null means currentMetaFSAdapter falls back to
     * FDefaultMetaFSAdapter.
     */
    protected TElCustomFileSystemAdapter FMetaFSAdapter;
    /**
     * Caller-supplied lock list; null means currentLockList falls back to FDefaultLockList.
     */
    protected TElWebDAVCustomLockList FLockList;
    protected TElWebDAVCustomLockList FDefaultLockList;
    protected TElHTTPSUsers FUsers;
    /**
     * Server-owned default adapters, created in the constructor and freed in Destroy; only the
     * document one has the file-tag callbacks wired to FResourceStorage.
     */
    protected TElDiskFileSystemAdapter FDefaultFSAdapter;
    protected TElCustomFileSystemAdapter FDefaultMetaFSAdapter;
    /**
     * Resource metadata store built in the constructor from the adapters current at that moment;
     * the tag callbacks and flushMetadata go through it, and Destroy sets it to null.
     */
    protected TElWebDAVCustomResourceStorage FResourceStorage;
    /**
     * Drives doFlushMetadata; setActive turns it on and off together with the server.
     */
    protected TElTimer FMetaFlushTimer;
    
    /**
     * File-tag delete callback for the default document adapter: it removes the tag from
     * FResourceStorage and always reports 0, even when no such tag was stored.
     */
    public final void doDeleteFileTag(DestructibleObject sender, String fileName, String tagName, TSBInteger result)
    {
        // The path is passed through SBWebDAVCommon.urlRemoveSlash here and in the read and write
        // callbacks, so all three use the same key form for a given file.
        FResourceStorage.delete(SBWebDAVCommon.urlRemoveSlash(fileName), tagName);
        // The status goes back through the caller's holder object, because Java cannot return an
        // extra int by reference; fpcDeepCopy fills that holder in place.
        TSBInteger.assign(0).fpcDeepCopy(result);
    }
    
    /**
     * Timer callback; it flushes only while the server is active, so a tick that arrives after
     * deactivation does nothing.
     */
    public final void doFlushMetadata(DestructibleObject sender)
    {
        if (getActive())
            flushMetadata();
    }
    
    /**
     * File-tag read callback: the storage fills value in place, and the status is 0 on success or
     * the fixed nonzero code shown when the storage reports false.
     */
    public final void doReadFileTag(DestructibleObject sender, String fileName, String tagName, TSBString value, TSBInteger result)
    {
        boolean readResult = FResourceStorage.read(SBWebDAVCommon.urlRemoveSlash(fileName), tagName, value);
        TSBInteger.assign(readResult ? 0 : 103454).fpcDeepCopy(result);
    }
    
    /**
     * File-tag write callback: it stores the value under the normalized path and tag name and
     * always reports 0.
     */
    public final void doWriteFileTag(DestructibleObject sender, String fileName, String tagName, String value, TSBInteger result)
    {
        FResourceStorage.write(SBWebDAVCommon.urlRemoveSlash(fileName), tagName, value);
        TSBInteger.assign(0).fpcDeepCopy(result);
    }
    
    /**
     * Serves a single request whose bytes come from inStream and whose reply goes to outStream,
     * without a socket: it builds a session thread, registers it so connection lookups can see it
     * while it runs, processes, then unregisters and frees it.
     */
    public final void processGenericRequest(long streamID, String streamIP, TElStream inStream, TElStream outStream)
    {
        TElSimpleWebDAVServerThread thread = new TElSimpleWebDAVServerThread();
        try {
            // The owner must be set before setup, since the thread's handling reads this server's
            // settings and handlers.
            thread.setOwner(this);
            thread.setup();
            // Keep-alive is turned off so the one-shot thread ends after this request instead of
            // waiting for another one on the same streams.
            thread.getDAVServer().FHTTPSServer.setAllowKeepAlive(false);
            // SSL is turned off because the streams carry plain HTTP bytes that the inner server
            // must not treat as a TLS handshake.
            thread.getDAVServer().FHTTPSServer.setSSLMode(false);
            // The write lock is held only around the two registry updates and released before
            // processing, so other connections are not blocked while this request runs.
            FConnectionsAccess.waitToWrite();
            try {
                FConnections.add(thread);
                // The map key is the decimal text of FCurrentConnectionId read at this moment; the
                // removal step below builds its key with the same expression.
                FConnectionsMap.add(SBStrUtils.intToStr(FCurrentConnectionId), thread);
            }
            finally
            {
                FConnectionsAccess.done();
            }
            // Delegates the actual request parsing and response writing to the thread's own stream
            // overload.
            thread.processGenericRequest(streamID, streamIP, inStream, outStream);
        }
        finally
        {
            FConnectionsAccess.waitToWrite();
            try {
                FConnections.remove(thread);
                FConnectionsMap.remove(SBStrUtils.intToStr(FCurrentConnectionId));
            }
            finally
            {
                FConnectionsAccess.done();
            }
            // freeAndNil takes a one-element array so it can free the object and clear the slot;
            // reading the slot back leaves the local reference null.
            Object[] threadRef = { thread };
            SBUtils.freeAndNil(threadRef);
            thread = (TElSimpleWebDAVServerThread)threadRef[0];
        }
    
    }
    
    /**
     * Byte-array form of the call above with the same register, process, unregister and free
     * lifecycle; it returns the response bytes the thread produced for contents.
     */
    public final byte[] processGenericRequest(long streamID, byte[] contents)
    {
        byte[] result;
        TElSimpleWebDAVServerThread thread = new TElSimpleWebDAVServerThread();
        try {
            thread.setOwner(this);
            thread.setup();
            thread.getDAVServer().FHTTPSServer.setAllowKeepAlive(false);
            thread.getDAVServer().FHTTPSServer.setSSLMode(false);
            FConnectionsAccess.waitToWrite();
            try {
                FConnections.add(thread);
                FConnectionsMap.add(SBStrUtils.intToStr(FCurrentConnectionId), thread);
            }
            finally
            {
                FConnectionsAccess.done();
            }
            // If processing throws, result is never assigned, and the exception propagates after
            // the finally block instead of reaching the return.
            result = thread.processGenericRequest(streamID, contents);
        }
        finally
        {
            FConnectionsAccess.waitToWrite();
            try {
                FConnections.remove(thread);
                FConnectionsMap.remove(SBStrUtils.intToStr(FCurrentConnectionId));
            }
            finally
            {
                FConnectionsAccess.done();
            }
            Object[] threadRef = { thread };
            SBUtils.freeAndNil(threadRef);
            thread = (TElSimpleWebDAVServerThread)threadRef[0];
        }
    
        return result;
    }
    
    /**
     * Sets the defaults: both authentication modes off, infinity depth off, exclusive and shared
     * locks published, in-memory default lock list, and two default disk adapters, with
     * FResourceStorage and the flush timer built on top of them.
     */
    public TElSimpleWebDAVServer()
    {
        FAuthRealm = "ObnoRix WebDAV Server";
        FAuthBasic = false;
        FAuthDigest = false;
        FAuthDigestExpire = 20;
        FDefaultLockTimeout = 4100000000L;
        FAllowInfinity = false;
        FPublishExclusiveLocks = true;
        FPublishSharedLocks = true;
        FDeleteWithProperties = false;
        // The default lock list is created unconditionally, so currentLockList never returns null
        // before Destroy.
        FDefaultLockList = new TElWebDAVMemoryLockList();
        // Users receive the realm value current at construction.
        FUsers = new TElHTTPSUsers(this);
        FUsers.setAuthRealm(FAuthRealm);
        FDefaultFSAdapter = new TElDiskFileSystemAdapter();
        FDefaultMetaFSAdapter = new TElDiskFileSystemAdapter();
        // The tag hooks are bound by method name and exact parameter types, so renaming
        // doWriteFileTag, doReadFileTag or doDeleteFileTag or changing their parameters has to be
        // mirrored in these three lines.
        FDefaultFSAdapter.setOnWriteFileTag(new TElVFSWriteFileTagEvent(this, "doWriteFileTag", new Class[] {DestructibleObject.class, String.class, String.class, String.class, TSBInteger.class}));
        FDefaultFSAdapter.setOnReadFileTag(new TElVFSReadFileTagEvent(this, "doReadFileTag", new Class[] {DestructibleObject.class, String.class, String.class, TSBString.class, TSBInteger.class}));
        FDefaultFSAdapter.setOnDeleteFileTag(new TElVFSDeleteFileTagEvent(this, "doDeleteFileTag", new Class[] {DestructibleObject.class, String.class, String.class, TSBInteger.class}));
        // This has to come after both default adapters exist: FFSAdapter and FMetaFSAdapter are
        // still null, so the storage receives the two default adapters.
        FResourceStorage = new TElWebDAVDiskResourceStorage(currentFSAdapter(), currentMetaFSAdapter());
        FMetaFlushTimer = new TElTimer();
        // With thread recreation enabled, the timer can be stopped and started again by repeated
        // setActive calls.
        FMetaFlushTimer.setRecreateThreads(true);
        // The flush interval starts at 600 * 1000 = 600000 in the timer's units; the timer is not
        // enabled until setActive(true).
        FMetaFlushTimer.setInterval(600 * 1000);
        FMetaFlushTimer.setOnTimer(new TNotifyEvent(this, "doFlushMetadata", new Class[] {DestructibleObject.class}));
    }
    
    static {
        // Runs the static helper declared at the end of the class when the class loads.
        fpc_init_typed_consts_helper();
    
    }
    
    /**
     * Tears down the objects this server created: the timer first, so no flush tick can run while
     * storage is being freed, then users, the default adapters, the default lock list and the
     * storage; adapters and lock lists set by callers are left to their owners.
     */
    @Override
    public void Destroy()
    {
        // Disabling before freeing stops a pending tick from calling doFlushMetadata on a
        // half-destroyed server.
        FMetaFlushTimer.setEnabled(false);
        Object[] timerRef = { FMetaFlushTimer };
        SBUtils.freeAndNil(timerRef);
        FMetaFlushTimer = (TElTimer)timerRef[0];
        Object[] usersRef = { FUsers };
        SBUtils.freeAndNil(usersRef);
        FUsers = (TElHTTPSUsers)usersRef[0];
        Object[] fsAdapterRef = { FDefaultFSAdapter };
        SBUtils.freeAndNil(fsAdapterRef);
        FDefaultFSAdapter = (TElDiskFileSystemAdapter)fsAdapterRef[0];
        Object[] metaFSAdapterRef = { FDefaultMetaFSAdapter };
        SBUtils.freeAndNil(metaFSAdapterRef);
        FDefaultMetaFSAdapter = (TElCustomFileSystemAdapter)metaFSAdapterRef[0];
        Object[] lockListRef = { FDefaultLockList };
        SBUtils.freeAndNil(lockListRef);
        FDefaultLockList = (TElWebDAVCustomLockList)lockListRef[0];
        Object[] storageRef = { FResourceStorage };
        SBUtils.freeAndNil(storageRef);
        FResourceStorage = (TElWebDAVCustomResourceStorage)storageRef[0];
        // The realm goes through a one-element array so releaseString can clear it, and the
        // cleared value is written back to the field.
        String[] realmRef = new String[1];
        ArrayHelper.initStrings(realmRef, 0);
        realmRef[0] = FAuthRealm;
        SBUtils.releaseString(realmRef);
        FAuthRealm = realmRef[0];
        // The base teardown runs last, after this class's own objects are gone.
        super.Destroy();
    }
    
    /**
     * Factory override so that every session the base server creates is a
     * TElSimpleWebDAVServerThread.
     */
    @Override
    public TElTCPServerClientThread createSessionThread()
    {
        return new TElSimpleWebDAVServerThread();
    }
    
    /**
     * The caller-set adapter takes priority; the default applies only while FFSAdapter is null.
     */
    public final TElCustomFileSystemAdapter currentFSAdapter()
    {
        return (FFSAdapter != null) ? FFSAdapter : FDefaultFSAdapter;
    }
    
    public final TElWebDAVCustomLockList currentLockList()
    {
        return (FLockList != null) ? FLockList : FDefaultLockList;
    }
    
    public final TElCustomFileSystemAdapter currentMetaFSAdapter()
    {
        return (FMetaFSAdapter != null) ? FMetaFSAdapter : FDefaultMetaFSAdapter;
    }
    
    /**
     * The null check covers calls after Destroy has cleared FResourceStorage.
     */
    public final void flushMetadata()
    {
        if (FResourceStorage != null)
            FResourceStorage.flush();
    }
    
    public boolean getAllowInfinity()
    {
        return FAllowInfinity;
    }
    
    public boolean getAuthBasic()
    {
        return FAuthBasic;
    }
    
    public boolean getAuthDigest()
    {
        return FAuthDigest;
    }
    
    public int getAuthDigestExpire()
    {
        return FAuthDigestExpire;
    }
    
    public String getAuthRealm()
    {
        return FAuthRealm;
    }
    
    public long getDefaultLockTimeout()
    {
        return FDefaultLockTimeout;
    }
    
    public boolean getDeleteWithProperties()
    {
        return FDeleteWithProperties;
    }
    
    /**
     * Reads the base path of whichever adapter is current, so the value changes when
     * setFileSystemAdapter swaps adapters.
     */
    public final String getDocumentRoot()
    {
        return currentFSAdapter().getBasePath();
    }
    
    /**
     * Returns only the caller-set adapter, which may be null; use currentFSAdapter for the adapter
     * actually in use.
     */
    public TElCustomFileSystemAdapter getFileSystemAdapter()
    {
        return FFSAdapter;
    }
    
    /**
     * Returns only the caller-set lock list, which may be null; currentLockList gives the one in
     * effect.
     */
    public TElWebDAVCustomLockList getLockList()
    {
        return FLockList;
    }
    
    public TElCustomFileSystemAdapter getMetaFileSystemAdapter()
    {
        return FMetaFSAdapter;
    }
    
    /**
     * The flush timeout is stored in the timer itself, not in a field of this class.
     */
    public final int getMetadataFlushTimeout()
    {
        return FMetaFlushTimer.getInterval();
    }
    
    public final String getMetadataRoot()
    {
        return currentMetaFSAdapter().getBasePath();
    }
    
    /**
     * Every getOn* method works the same way: it copies the stored handler into a new object, so
     * changing the returned copy has no effect until it is passed back through the matching
     * setter.
     */
    public TSBWebDAVAfterCopyResourceEvent getOnAfterCopyResource()
    {
        TSBWebDAVAfterCopyResourceEvent result = new TSBWebDAVAfterCopyResourceEvent();
        FOnAfterCopyResource.fpcDeepCopy(result);
        return result;
    }
    
    public TSBWebDAVAfterCreateCalendarEvent getOnAfterCreateCalendar()
    {
        TSBWebDAVAfterCreateCalendarEvent result = new TSBWebDAVAfterCreateCalendarEvent();
        FOnAfterCreateCalendar.fpcDeepCopy(result);
        return result;
    }
    
    public TSBWebDAVAfterCreateCollectionEvent getOnAfterCreateCollection()
    {
        TSBWebDAVAfterCreateCollectionEvent result = new TSBWebDAVAfterCreateCollectionEvent();
        FOnAfterCreateCollection.fpcDeepCopy(result);
        return result;
    }
    
    public TSBWebDAVAfterCustomRequestEvent getOnAfterCustomRequest()
    {
        TSBWebDAVAfterCustomRequestEvent result = new TSBWebDAVAfterCustomRequestEvent();
        FOnAfterCustomRequest.fpcDeepCopy(result);
        return result;
    }
    
    public TSBWebDAVAfterDownloadResourceEvent getOnAfterDownloadResource()
    {
        TSBWebDAVAfterDownloadResourceEvent result = new TSBWebDAVAfterDownloadResourceEvent();
        FOnAfterDownloadResource.fpcDeepCopy(result);
        return result;
    }
    
    public TSBWebDAVAfterLockResourceEvent getOnAfterLockResource()
    {
        TSBWebDAVAfterLockResourceEvent result = new TSBWebDAVAfterLockResourceEvent();
        FOnAfterLockResource.fpcDeepCopy(result);
        return result;
    }
    
    public TSBWebDAVAfterReadPropertiesEvent getOnAfterReadProperties()
    {
        TSBWebDAVAfterReadPropertiesEvent result = new TSBWebDAVAfterReadPropertiesEvent();
        FOnAfterReadProperties.fpcDeepCopy(result);
        return result;
    }
    
    public TSBWebDAVAfterRefreshLockEvent getOnAfterRefreshLock()
    {
        TSBWebDAVAfterRefreshLockEvent result = new TSBWebDAVAfterRefreshLockEvent();
        FOnAfterRefreshLock.fpcDeepCopy(result);
        return result;
    }
    
    public TSBWebDAVAfterRemoveResourceEvent getOnAfterRemoveResource()
    {
        TSBWebDAVAfterRemoveResourceEvent result = new TSBWebDAVAfterRemoveResourceEvent();
        FOnAfterRemoveResource.fpcDeepCopy(result);
        return result;
    }
    
    public TSBWebDAVAfterRenameResourceEvent getOnAfterRenameResource()
    {
        TSBWebDAVAfterRenameResourceEvent result = new TSBWebDAVAfterRenameResourceEvent();
        FOnAfterRenameResource.fpcDeepCopy(result);
        return result;
    }
    
    public TSBWebDAVAfterUnlockResourceEvent getOnAfterUnlockResource()
    {
        TSBWebDAVAfterUnlockResourceEvent result = new TSBWebDAVAfterUnlockResourceEvent();
        FOnAfterUnlockResource.fpcDeepCopy(result);
        return result;
    }
    
    public TSBWebDAVAfterUploadResourceEvent getOnAfterUploadResource()
    {
        TSBWebDAVAfterUploadResourceEvent result = new TSBWebDAVAfterUploadResourceEvent();
        FOnAfterUploadResource.fpcDeepCopy(result);
        return result;
    }
    
    public TSBWebDAVAfterWritePropertiesEvent getOnAfterWriteProperties()
    {
        TSBWebDAVAfterWritePropertiesEvent result = new TSBWebDAVAfterWritePropertiesEvent();
        FOnAfterWriteProperties.fpcDeepCopy(result);
        return result;
    }
    
    public TSBSimpleHTTPSServerAuthAttemptEvent getOnAuthAttempt()
    {
        TSBSimpleHTTPSServerAuthAttemptEvent result = new TSBSimpleHTTPSServerAuthAttemptEvent();
        FOnAuthAttempt.fpcDeepCopy(result);
        return result;
    }
    
    public TSBWebDAVBeforeCopyResourceEvent getOnBeforeCopyResource()
    {
        TSBWebDAVBeforeCopyResourceEvent result = new TSBWebDAVBeforeCopyResourceEvent();
        FOnBeforeCopyResource.fpcDeepCopy(result);
        return result;
    }
    
    public TSBWebDAVBeforeCreateCalendarEvent getOnBeforeCreateCalendar()
    {
        TSBWebDAVBeforeCreateCalendarEvent result = new TSBWebDAVBeforeCreateCalendarEvent();
        FOnBeforeCreateCalendar.fpcDeepCopy(result);
        return result;
    }
    
    public TSBWebDAVBeforeCreateCollectionEvent getOnBeforeCreateCollection()
    {
        TSBWebDAVBeforeCreateCollectionEvent result = new TSBWebDAVBeforeCreateCollectionEvent();
        FOnBeforeCreateCollection.fpcDeepCopy(result);
        return result;
    }
    
    public TSBWebDAVBeforeCustomRequestEvent getOnBeforeCustomRequest()
    {
        TSBWebDAVBeforeCustomRequestEvent result = new TSBWebDAVBeforeCustomRequestEvent();
        FOnBeforeCustomRequest.fpcDeepCopy(result);
        return result;
    }
    
    public TSBWebDAVBeforeDownloadResourceEvent getOnBeforeDownloadResource()
    {
        TSBWebDAVBeforeDownloadResourceEvent result = new TSBWebDAVBeforeDownloadResourceEvent();
        FOnBeforeDownloadResource.fpcDeepCopy(result);
        return result;
    }
    
    public TSBWebDAVBeforeLockResourceEvent getOnBeforeLockResource()
    {
        TSBWebDAVBeforeLockResourceEvent result = new TSBWebDAVBeforeLockResourceEvent();
        FOnBeforeLockResource.fpcDeepCopy(result);
        return result;
    }
    
    public TSBWebDAVBeforeReadPropertiesEvent getOnBeforeReadProperties()
    {
        TSBWebDAVBeforeReadPropertiesEvent result = new TSBWebDAVBeforeReadPropertiesEvent();
        FOnBeforeReadProperties.fpcDeepCopy(result);
        return result;
    }
    
    public TSBWebDAVBeforeRefreshLockEvent getOnBeforeRefreshLock()
    {
        TSBWebDAVBeforeRefreshLockEvent result = new TSBWebDAVBeforeRefreshLockEvent();
        FOnBeforeRefreshLock.fpcDeepCopy(result);
        return result;
    }
    
    public TSBWebDAVBeforeRemoveResourceEvent getOnBeforeRemoveResource()
    {
        TSBWebDAVBeforeRemoveResourceEvent result = new TSBWebDAVBeforeRemoveResourceEvent();
        FOnBeforeRemoveResource.fpcDeepCopy(result);
        return result;
    }
    
    public TSBWebDAVBeforeRenameResourceEvent getOnBeforeRenameResource()
    {
        TSBWebDAVBeforeRenameResourceEvent result = new TSBWebDAVBeforeRenameResourceEvent();
        FOnBeforeRenameResource.fpcDeepCopy(result);
        return result;
    }
    
    public TSBSimpleWebDAVBeforeRequestEvent getOnBeforeRequest()
    {
        TSBSimpleWebDAVBeforeRequestEvent result = new TSBSimpleWebDAVBeforeRequestEvent();
        FOnBeforeRequest.fpcDeepCopy(result);
        return result;
    }
    
    public TSBWebDAVBeforeUnlockResourceEvent getOnBeforeUnlockResource()
    {
        TSBWebDAVBeforeUnlockResourceEvent result = new TSBWebDAVBeforeUnlockResourceEvent();
        FOnBeforeUnlockResource.fpcDeepCopy(result);
        return result;
    }
    
    public TSBWebDAVBeforeUploadResourceEvent getOnBeforeUploadResource()
    {
        TSBWebDAVBeforeUploadResourceEvent result = new TSBWebDAVBeforeUploadResourceEvent();
        FOnBeforeUploadResource.fpcDeepCopy(result);
        return result;
    }
    
    public TSBWebDAVBeforeWritePropertiesEvent getOnBeforeWriteProperties()
    {
        TSBWebDAVBeforeWritePropertiesEvent result = new TSBWebDAVBeforeWritePropertiesEvent();
        FOnBeforeWriteProperties.fpcDeepCopy(result);
        return result;
    }
    
    public TSBWebDAVCopyResourceEvent getOnCopyResource()
    {
        TSBWebDAVCopyResourceEvent result = new TSBWebDAVCopyResourceEvent();
        FOnCopyResource.fpcDeepCopy(result);
        return result;
    }
    
    public TSBWebDAVCreateCalendarEvent getOnCreateCalendar()
    {
        TSBWebDAVCreateCalendarEvent result = new TSBWebDAVCreateCalendarEvent();
        FOnCreateCalendar.fpcDeepCopy(result);
        return result;
    }
    
    public TSBWebDAVCreateCollectionEvent getOnCreateCollection()
    {
        TSBWebDAVCreateCollectionEvent result = new TSBWebDAVCreateCollectionEvent();
        FOnCreateCollection.fpcDeepCopy(result);
        return result;
    }
    
    public TSBWebDAVCustomRequestEvent getOnCustomRequest()
    {
        TSBWebDAVCustomRequestEvent result = new TSBWebDAVCustomRequestEvent();
        FOnCustomRequest.fpcDeepCopy(result);
        return result;
    }
    
    public TSBWebDAVDownloadResourceEvent getOnDownloadResource()
    {
        TSBWebDAVDownloadResourceEvent result = new TSBWebDAVDownloadResourceEvent();
        FOnDownloadResource.fpcDeepCopy(result);
        return result;
    }
    
    public TSBWebDAVDownloadResourceCompletedEvent getOnDownloadResourceCompleted()
    {
        TSBWebDAVDownloadResourceCompletedEvent result = new TSBWebDAVDownloadResourceCompletedEvent();
        FOnDownloadResourceCompleted.fpcDeepCopy(result);
        return result;
    }
    
    public TSBWebDAVListPropertiesEvent getOnListProperties()
    {
        TSBWebDAVListPropertiesEvent result = new TSBWebDAVListPropertiesEvent();
        FOnListProperties.fpcDeepCopy(result);
        return result;
    }
    
    public TSBWebDAVListSubresourcesEvent getOnListSubresources()
    {
        TSBWebDAVListSubresourcesEvent result = new TSBWebDAVListSubresourcesEvent();
        FOnListSubresources.fpcDeepCopy(result);
        return result;
    }
    
    public TSBWebDAVLockResourceEvent getOnLockResource()
    {
        TSBWebDAVLockResourceEvent result = new TSBWebDAVLockResourceEvent();
        FOnLockResource.fpcDeepCopy(result);
        return result;
    }
    
    public TSBSimpleWebDAVPreparedHeadersEvent getOnPreparedHeaders()
    {
        TSBSimpleWebDAVPreparedHeadersEvent result = new TSBSimpleWebDAVPreparedHeadersEvent();
        FOnPreparedHeaders.fpcDeepCopy(result);
        return result;
    }
    
    public TSBSimpleWebDAVQueryQuotaEvent getOnQueryQuota()
    {
        TSBSimpleWebDAVQueryQuotaEvent result = new TSBSimpleWebDAVQueryQuotaEvent();
        FOnQueryQuota.fpcDeepCopy(result);
        return result;
    }
    
    public TSBWebDAVReadPropertyEvent getOnReadProperty()
    {
        TSBWebDAVReadPropertyEvent result = new TSBWebDAVReadPropertyEvent();
        FOnReadProperty.fpcDeepCopy(result);
        return result;
    }
    
    public TSBWebDAVReadResourceEvent getOnReadResource()
    {
        TSBWebDAVReadResourceEvent result = new TSBWebDAVReadResourceEvent();
        FOnReadResource.fpcDeepCopy(result);
        return result;
    }
    
    public TSBWebDAVRefreshLockEvent getOnRefreshLock()
    {
        TSBWebDAVRefreshLockEvent result = new TSBWebDAVRefreshLockEvent();
        FOnRefreshLock.fpcDeepCopy(result);
        return result;
    }
    
    public TSBWebDAVRemovePropertyEvent getOnRemoveProperty()
    {
        TSBWebDAVRemovePropertyEvent result = new TSBWebDAVRemovePropertyEvent();
        FOnRemoveProperty.fpcDeepCopy(result);
        return result;
    }
    
    public TSBWebDAVRemoveResourceEvent getOnRemoveResource()
    {
        TSBWebDAVRemoveResourceEvent result = new TSBWebDAVRemoveResourceEvent();
        FOnRemoveResource.fpcDeepCopy(result);
        return result;
    }
    
    public TSBWebDAVRenameResourceEvent getOnRenameResource()
    {
        TSBWebDAVRenameResourceEvent result = new TSBWebDAVRenameResourceEvent();
        FOnRenameResource.fpcDeepCopy(result);
        return result;
    }
    
    public TSBWebDAVUnlockResourceEvent getOnUnlockResource()
    {
        TSBWebDAVUnlockResourceEvent result = new TSBWebDAVUnlockResourceEvent();
        FOnUnlockResource.fpcDeepCopy(result);
        return result;
    }
    
    public TSBWebDAVUploadResourceEvent getOnUploadResource()
    {
        TSBWebDAVUploadResourceEvent result = new TSBWebDAVUploadResourceEvent();
        FOnUploadResource.fpcDeepCopy(result);
        return result;
    }
    
    public TSBWebDAVUploadResourceCompletedEvent getOnUploadResourceCompleted()
    {
        TSBWebDAVUploadResourceCompletedEvent result = new TSBWebDAVUploadResourceCompletedEvent();
        FOnUploadResourceCompleted.fpcDeepCopy(result);
        return result;
    }
    
    public TSBWebDAVWritePropertyEvent getOnWriteProperty()
    {
        TSBWebDAVWritePropertyEvent result = new TSBWebDAVWritePropertyEvent();
        FOnWriteProperty.fpcDeepCopy(result);
        return result;
    }
    
    public TSBWebDAVWriteResourceEvent getOnWriteResource()
    {
        TSBWebDAVWriteResourceEvent result = new TSBWebDAVWriteResourceEvent();
        FOnWriteResource.fpcDeepCopy(result);
        return result;
    }
    
    public boolean getPublishExclusiveLocks()
    {
        return FPublishExclusiveLocks;
    }
    
    public boolean getPublishSharedLocks()
    {
        return FPublishSharedLocks;
    }
    
    /**
     * Looks up a connection's thread under the read lock and returns one header from its response;
     * an unknown id throws EElSimpleHTTPSServerError.
     */
    public final String getResponseHeader(long connectionID, String headerName)
    {
        FConnectionsAccess.waitToRead();
        try {
            // The NoLock lookup is used because this method already holds the read lock; the long
            // id is narrowed to int for the lookup.
            TElSimpleWebDAVServerThread thread = (TElSimpleWebDAVServerThread)getClientThreadByIDNoLock((int)connectionID);
            if (thread == null)
                throw new EElSimpleHTTPSServerError("Wrong connection ID");
            return thread.getResponseHeader(headerName);
        }
        finally
        {
            FConnectionsAccess.done();
        }
    
    }
    
    public TElHTTPSUsers getUsers()
    {
        return FUsers;
    }
    
    /**
     * Activation first checks that both roots are non-empty and different. For example, document
     * root "/srv/dav" with metadata root "/srv/dav" throws, and so does an empty metadata root;
     * deactivation skips the check.
     */
    @Override
    public void setActive(boolean value)
    {
        if (value)
        {
            if (getDocumentRoot() == null || getDocumentRoot().length() == 0 || getMetadataRoot() == null || getMetadataRoot().length() == 0 || SBStrUtils.stringEquals(getDocumentRoot(), getMetadataRoot()))
                throw new EElWebDAVServerError("Both documents and metadata folders should be set and should not be equal");
        }
        // The timer follows the requested state before the base class starts or stops listening.
        FMetaFlushTimer.setEnabled(value);
        super.setActive(value);
    }
    
    public void setAllowInfinity(boolean value)
    {
        FAllowInfinity = value;
    }
    
    public void setAuthBasic(boolean value)
    {
        FAuthBasic = value;
    }
    
    public void setAuthDigest(boolean value)
    {
        FAuthDigest = value;
    }
    
    public void setAuthDigestExpire(int value)
    {
        FAuthDigestExpire = value;
    }
    
    /**
     * Only the field changes here; FUsers keeps the realm it was given in the constructor.
     */
    public void setAuthRealm(String value)
    {
        FAuthRealm = value;
    }
    
    public void setDefaultLockTimeout(long value)
    {
        FDefaultLockTimeout = value;
    }
    
    public void setDeleteWithProperties(boolean value)
    {
        FDeleteWithProperties = value;
    }
    
    /**
     * The path is stored on whichever adapter is current now, so set a custom adapter before
     * setting the root, or the root lands on the default adapter.
     */
    public final void setDocumentRoot(String value)
    {
        currentFSAdapter().setBasePath(value);
    }
    
    /**
     * Passing null reverts to the default adapter, and disk-backed storage is repointed to the
     * adapter now current, so metadata keeps following document access.
     */
    public final void setFileSystemAdapter(TElCustomFileSystemAdapter value)
    {
        FFSAdapter = value;
        if (FResourceStorage instanceof TElWebDAVDiskResourceStorage)
            ((TElWebDAVDiskResourceStorage)FResourceStorage).setFSAdapter(currentFSAdapter());
    }
    
    /**
     * A null value makes currentLockList fall back to the server's in-memory default.
     */
    public final void setLockList(TElWebDAVCustomLockList value)
    {
        FLockList = value;
    }
    
    /**
     * Same as setFileSystemAdapter, but for the metadata side of the disk storage; null reverts to
     * the default metadata adapter.
     */
    public final void setMetaFileSystemAdapter(TElCustomFileSystemAdapter value)
    {
        FMetaFSAdapter = value;
        if (FResourceStorage instanceof TElWebDAVDiskResourceStorage)
            ((TElWebDAVDiskResourceStorage)FResourceStorage).setMetaFSAdapter(currentMetaFSAdapter());
    }
    
    /**
     * The value goes straight to the timer and is in the same units as the constructor's 600 *
     * 1000 default.
     */
    public final void setMetadataFlushTimeout(int value)
    {
        FMetaFlushTimer.setInterval(value);
    }
    
    /**
     * Like setDocumentRoot, this sets the path on the metadata adapter current at call time.
     */
    public final void setMetadataRoot(String value)
    {
        currentMetaFSAdapter().setBasePath(value);
    }
    
    /**
     * Every setOn* method copies the given handler into the existing field object rather than
     * storing the reference, so value must not be null and later changes to value are not seen.
     */
    public void setOnAfterCopyResource(TSBWebDAVAfterCopyResourceEvent value)
    {
        value.fpcDeepCopy(FOnAfterCopyResource);
    }
    
    public void setOnAfterCreateCalendar(TSBWebDAVAfterCreateCalendarEvent value)
    {
        value.fpcDeepCopy(FOnAfterCreateCalendar);
    }
    
    public void setOnAfterCreateCollection(TSBWebDAVAfterCreateCollectionEvent value)
    {
        value.fpcDeepCopy(FOnAfterCreateCollection);
    }
    
    public void setOnAfterCustomRequest(TSBWebDAVAfterCustomRequestEvent value)
    {
        value.fpcDeepCopy(FOnAfterCustomRequest);
    }
    
    public void setOnAfterDownloadResource(TSBWebDAVAfterDownloadResourceEvent value)
    {
        value.fpcDeepCopy(FOnAfterDownloadResource);
    }
    
    public void setOnAfterLockResource(TSBWebDAVAfterLockResourceEvent value)
    {
        value.fpcDeepCopy(FOnAfterLockResource);
    }
    
    public void setOnAfterReadProperties(TSBWebDAVAfterReadPropertiesEvent value)
    {
        value.fpcDeepCopy(FOnAfterReadProperties);
    }
    
    public void setOnAfterRefreshLock(TSBWebDAVAfterRefreshLockEvent value)
    {
        value.fpcDeepCopy(FOnAfterRefreshLock);
    }
    
    public void setOnAfterRemoveResource(TSBWebDAVAfterRemoveResourceEvent value)
    {
        value.fpcDeepCopy(FOnAfterRemoveResource);
    }
    
    public void setOnAfterRenameResource(TSBWebDAVAfterRenameResourceEvent value)
    {
        value.fpcDeepCopy(FOnAfterRenameResource);
    }
    
    public void setOnAfterUnlockResource(TSBWebDAVAfterUnlockResourceEvent value)
    {
        value.fpcDeepCopy(FOnAfterUnlockResource);
    }
    
    public void setOnAfterUploadResource(TSBWebDAVAfterUploadResourceEvent value)
    {
        value.fpcDeepCopy(FOnAfterUploadResource);
    }
    
    public void setOnAfterWriteProperties(TSBWebDAVAfterWritePropertiesEvent value)
    {
        value.fpcDeepCopy(FOnAfterWriteProperties);
    }
    
    public void setOnAuthAttempt(TSBSimpleHTTPSServerAuthAttemptEvent value)
    {
        value.fpcDeepCopy(FOnAuthAttempt);
    }
    
    public void setOnBeforeCopyResource(TSBWebDAVBeforeCopyResourceEvent value)
    {
        value.fpcDeepCopy(FOnBeforeCopyResource);
    }
    
    public void setOnBeforeCreateCalendar(TSBWebDAVBeforeCreateCalendarEvent value)
    {
        value.fpcDeepCopy(FOnBeforeCreateCalendar);
    }
    
    public void setOnBeforeCreateCollection(TSBWebDAVBeforeCreateCollectionEvent value)
    {
        value.fpcDeepCopy(FOnBeforeCreateCollection);
    }
    
    public void setOnBeforeCustomRequest(TSBWebDAVBeforeCustomRequestEvent value)
    {
        value.fpcDeepCopy(FOnBeforeCustomRequest);
    }
    
    public void setOnBeforeDownloadResource(TSBWebDAVBeforeDownloadResourceEvent value)
    {
        value.fpcDeepCopy(FOnBeforeDownloadResource);
    }
    
    public void setOnBeforeLockResource(TSBWebDAVBeforeLockResourceEvent value)
    {
        value.fpcDeepCopy(FOnBeforeLockResource);
    }
    
    public void setOnBeforeReadProperties(TSBWebDAVBeforeReadPropertiesEvent value)
    {
        value.fpcDeepCopy(FOnBeforeReadProperties);
    }
    
    public void setOnBeforeRefreshLock(TSBWebDAVBeforeRefreshLockEvent value)
    {
        value.fpcDeepCopy(FOnBeforeRefreshLock);
    }
    
    public void setOnBeforeRemoveResource(TSBWebDAVBeforeRemoveResourceEvent value)
    {
        value.fpcDeepCopy(FOnBeforeRemoveResource);
    }
    
    public void setOnBeforeRenameResource(TSBWebDAVBeforeRenameResourceEvent value)
    {
        value.fpcDeepCopy(FOnBeforeRenameResource);
    }
    
    public void setOnBeforeRequest(TSBSimpleWebDAVBeforeRequestEvent value)
    {
        value.fpcDeepCopy(FOnBeforeRequest);
    }
    
    public void setOnBeforeUnlockResource(TSBWebDAVBeforeUnlockResourceEvent value)
    {
        value.fpcDeepCopy(FOnBeforeUnlockResource);
    }
    
    public void setOnBeforeUploadResource(TSBWebDAVBeforeUploadResourceEvent value)
    {
        value.fpcDeepCopy(FOnBeforeUploadResource);
    }
    
    public void setOnBeforeWriteProperties(TSBWebDAVBeforeWritePropertiesEvent value)
    {
        value.fpcDeepCopy(FOnBeforeWriteProperties);
    }
    
    public void setOnCopyResource(TSBWebDAVCopyResourceEvent value)
    {
        value.fpcDeepCopy(FOnCopyResource);
    }
    
    public void setOnCreateCalendar(TSBWebDAVCreateCalendarEvent value)
    {
        value.fpcDeepCopy(FOnCreateCalendar);
    }
    
    public void setOnCreateCollection(TSBWebDAVCreateCollectionEvent value)
    {
        value.fpcDeepCopy(FOnCreateCollection);
    }
    
    public void setOnCustomRequest(TSBWebDAVCustomRequestEvent value)
    {
        value.fpcDeepCopy(FOnCustomRequest);
    }
    
    public void setOnDownloadResource(TSBWebDAVDownloadResourceEvent value)
    {
        value.fpcDeepCopy(FOnDownloadResource);
    }
    
    public void setOnDownloadResourceCompleted(TSBWebDAVDownloadResourceCompletedEvent value)
    {
        value.fpcDeepCopy(FOnDownloadResourceCompleted);
    }
    
    public void setOnListProperties(TSBWebDAVListPropertiesEvent value)
    {
        value.fpcDeepCopy(FOnListProperties);
    }
    
    public void setOnListSubresources(TSBWebDAVListSubresourcesEvent value)
    {
        value.fpcDeepCopy(FOnListSubresources);
    }
    
    public void setOnLockResource(TSBWebDAVLockResourceEvent value)
    {
        value.fpcDeepCopy(FOnLockResource);
    }
    
    public void setOnPreparedHeaders(TSBSimpleWebDAVPreparedHeadersEvent value)
    {
        value.fpcDeepCopy(FOnPreparedHeaders);
    }
    
    public void setOnQueryQuota(TSBSimpleWebDAVQueryQuotaEvent value)
    {
        value.fpcDeepCopy(FOnQueryQuota);
    }
    
    public void setOnReadProperty(TSBWebDAVReadPropertyEvent value)
    {
        value.fpcDeepCopy(FOnReadProperty);
    }
    
    public void setOnReadResource(TSBWebDAVReadResourceEvent value)
    {
        value.fpcDeepCopy(FOnReadResource);
    }
    
    public void setOnRefreshLock(TSBWebDAVRefreshLockEvent value)
    {
        value.fpcDeepCopy(FOnRefreshLock);
    }
    
    public void setOnRemoveProperty(TSBWebDAVRemovePropertyEvent value)
    {
        value.fpcDeepCopy(FOnRemoveProperty);
    }
    
    public void setOnRemoveResource(TSBWebDAVRemoveResourceEvent value)
    {
        value.fpcDeepCopy(FOnRemoveResource);
    }
    
    public void setOnRenameResource(TSBWebDAVRenameResourceEvent value)
    {
        value.fpcDeepCopy(FOnRenameResource);
    }
    
    public void setOnUnlockResource(TSBWebDAVUnlockResourceEvent value)
    {
        value.fpcDeepCopy(FOnUnlockResource);
    }
    
    public void setOnUploadResource(TSBWebDAVUploadResourceEvent value)
    {
        value.fpcDeepCopy(FOnUploadResource);
    }
    
    public void setOnUploadResourceCompleted(TSBWebDAVUploadResourceCompletedEvent value)
    {
        value.fpcDeepCopy(FOnUploadResourceCompleted);
    }
    
    public void setOnWriteProperty(TSBWebDAVWritePropertyEvent value)
    {
        value.fpcDeepCopy(FOnWriteProperty);
    }
    
    public void setOnWriteResource(TSBWebDAVWriteResourceEvent value)
    {
        value.fpcDeepCopy(FOnWriteResource);
    }
    
    public void setPublishExclusiveLocks(boolean value)
    {
        FPublishExclusiveLocks = value;
    }
    
    public void setPublishSharedLocks(boolean value)
    {
        FPublishSharedLocks = value;
    }
    
    /**
     * Has an empty body; the static initializer above calls it once when the class loads.
     */
    public static void fpc_init_typed_consts_helper()
    {
    
    }
}
