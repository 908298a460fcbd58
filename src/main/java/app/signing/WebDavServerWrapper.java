/*
 * Connects an embedded WebDAV/HTTPS server component to a WebDavEventListener. createServer builds
 * the server, and registerServerEvents attaches a wrapper for each event it handles, each pointing
 * back at a callback on this object. Each callback copies the server's by-reference arguments into
 * one-element arrays, fires the matching listener method, and writes the possibly changed values
 * back into the server's holder objects. Result codes follow three patterns: before-events pass
 * them through raw, after-events let a per-connection user status override the listener, and
 * operation events convert through CodeUtils. File bytes move between server and listener through
 * the shared ResponseCache, keyed by connection id.
 */
package app.signing;

import java.io.InputStream;
import java.io.OutputStream;

import app.signing.SystemTypes.DestructibleObject;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TElTCPServerClientThread;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBLong;
import obnorix.Base.TSBString;
import obnorix.DAV.Server.TElSimpleWebDAVServer;
import obnorix.DAV.Server.TElSimpleWebDAVServerThread;
import obnorix.DAV.Server.TSBSimpleWebDAVBeforeRequestEvent;
import obnorix.DAV.Server.TSBSimpleWebDAVPreparedHeadersEvent;
import obnorix.DAV.Server.TSBSimpleWebDAVQueryQuotaEvent;
import obnorix.DAV.Server.TSBWebDAVAfterCopyResourceEvent;
import obnorix.DAV.Server.TSBWebDAVAfterCreateCalendarEvent;
import obnorix.DAV.Server.TSBWebDAVAfterCreateCollectionEvent;
import obnorix.DAV.Server.TSBWebDAVAfterCustomRequestEvent;
import obnorix.DAV.Server.TSBWebDAVAfterLockResourceEvent;
import obnorix.DAV.Server.TSBWebDAVAfterReadPropertiesEvent;
import obnorix.DAV.Server.TSBWebDAVAfterRefreshLockEvent;
import obnorix.DAV.Server.TSBWebDAVAfterRemoveResourceEvent;
import obnorix.DAV.Server.TSBWebDAVAfterRenameResourceEvent;
import obnorix.DAV.Server.TSBWebDAVAfterUnlockResourceEvent;
import obnorix.DAV.Server.TSBWebDAVAfterWritePropertiesEvent;
import obnorix.DAV.Server.TSBWebDAVBeforeCopyResourceEvent;
import obnorix.DAV.Server.TSBWebDAVBeforeCreateCalendarEvent;
import obnorix.DAV.Server.TSBWebDAVBeforeCreateCollectionEvent;
import obnorix.DAV.Server.TSBWebDAVBeforeCustomRequestEvent;
import obnorix.DAV.Server.TSBWebDAVBeforeDownloadResourceEvent;
import obnorix.DAV.Server.TSBWebDAVBeforeLockResourceEvent;
import obnorix.DAV.Server.TSBWebDAVBeforeReadPropertiesEvent;
import obnorix.DAV.Server.TSBWebDAVBeforeRefreshLockEvent;
import obnorix.DAV.Server.TSBWebDAVBeforeRemoveResourceEvent;
import obnorix.DAV.Server.TSBWebDAVBeforeRenameResourceEvent;
import obnorix.DAV.Server.TSBWebDAVBeforeUnlockResourceEvent;
import obnorix.DAV.Server.TSBWebDAVBeforeUploadResourceEvent;
import obnorix.DAV.Server.TSBWebDAVBeforeWritePropertiesEvent;
import obnorix.DAV.Server.TSBWebDAVCopyResourceEvent;
import obnorix.DAV.Server.TSBWebDAVCreateCalendarEvent;
import obnorix.DAV.Server.TSBWebDAVCreateCollectionEvent;
import obnorix.DAV.Server.TSBWebDAVCustomRequestEvent;
import obnorix.DAV.Server.TSBWebDAVDownloadResourceCompletedEvent;
import obnorix.DAV.Server.TSBWebDAVDownloadResourceEvent;
import obnorix.DAV.Server.TSBWebDAVListPropertiesEvent;
import obnorix.DAV.Server.TSBWebDAVListSubresourcesEvent;
import obnorix.DAV.Server.TSBWebDAVLockResourceEvent;
import obnorix.DAV.Server.TSBWebDAVReadPropertyEvent;
import obnorix.DAV.Server.TSBWebDAVReadResourceEvent;
import obnorix.DAV.Server.TSBWebDAVRefreshLockEvent;
import obnorix.DAV.Server.TSBWebDAVRemovePropertyEvent;
import obnorix.DAV.Server.TSBWebDAVRemoveResourceEvent;
import obnorix.DAV.Server.TSBWebDAVRenameResourceEvent;
import obnorix.DAV.Server.TSBWebDAVUnlockResourceEvent;
import obnorix.DAV.Server.TSBWebDAVUploadResourceCompletedEvent;
import obnorix.DAV.Server.TSBWebDAVUploadResourceEvent;
import obnorix.DAV.Server.TSBWebDAVWritePropertyEvent;
import obnorix.DAV.Server.TSBWebDAVWriteResourceEvent;
import obnorix.DAV.TSBWebDAVDepth;
import obnorix.DAV.TSBWebDAVLockScope;
import obnorix.HTTP.Server.TElHTTPServerRequestParams;
import obnorix.HTTP.Server.TSBSimpleHTTPSServerAuthAttemptEvent;
import obnorix.HTTP.TSBHTTPMethod;
import obnorix.SSL.Server.TElSimpleSSLServer;

/**
 * Implements one Callback interface per server event, so this single instance can be handed to
 * every event wrapper in registerServerEvents. The listener and lineDelimiter fields it uses are
 * not declared here, so they are inherited.
 */
public final class WebDavServerWrapper extends TlsServerWrapper implements TSBSimpleWebDAVBeforeRequestEvent.Callback, TSBSimpleWebDAVPreparedHeadersEvent.Callback, TSBSimpleWebDAVQueryQuotaEvent.Callback, TSBWebDAVAfterCopyResourceEvent.Callback, TSBWebDAVAfterCreateCalendarEvent.Callback, TSBWebDAVAfterCreateCollectionEvent.Callback, TSBWebDAVAfterCustomRequestEvent.Callback, TSBWebDAVAfterLockResourceEvent.Callback, TSBWebDAVAfterReadPropertiesEvent.Callback, TSBWebDAVAfterRefreshLockEvent.Callback, TSBWebDAVAfterRemoveResourceEvent.Callback, TSBWebDAVAfterRenameResourceEvent.Callback, TSBWebDAVAfterUnlockResourceEvent.Callback, TSBWebDAVAfterWritePropertiesEvent.Callback, TSBWebDAVBeforeCopyResourceEvent.Callback, TSBWebDAVBeforeCreateCalendarEvent.Callback, TSBWebDAVBeforeCreateCollectionEvent.Callback, TSBWebDAVBeforeCustomRequestEvent.Callback, TSBWebDAVBeforeDownloadResourceEvent.Callback, TSBWebDAVBeforeLockResourceEvent.Callback, TSBWebDAVBeforeReadPropertiesEvent.Callback, TSBWebDAVBeforeRefreshLockEvent.Callback, TSBWebDAVBeforeRemoveResourceEvent.Callback, TSBWebDAVBeforeRenameResourceEvent.Callback, TSBWebDAVBeforeUnlockResourceEvent.Callback, TSBWebDAVBeforeUploadResourceEvent.Callback, TSBWebDAVBeforeWritePropertiesEvent.Callback, TSBWebDAVCopyResourceEvent.Callback, TSBWebDAVCreateCalendarEvent.Callback, TSBWebDAVCreateCollectionEvent.Callback, TSBWebDAVCustomRequestEvent.Callback, TSBWebDAVDownloadResourceCompletedEvent.Callback, TSBWebDAVDownloadResourceEvent.Callback, TSBWebDAVListPropertiesEvent.Callback, TSBWebDAVListSubresourcesEvent.Callback, TSBWebDAVLockResourceEvent.Callback, TSBWebDAVReadPropertyEvent.Callback, TSBWebDAVReadResourceEvent.Callback, TSBWebDAVRefreshLockEvent.Callback, TSBWebDAVRemovePropertyEvent.Callback, TSBWebDAVRemoveResourceEvent.Callback, TSBWebDAVRenameResourceEvent.Callback, TSBWebDAVUnlockResourceEvent.Callback, TSBWebDAVUploadResourceCompletedEvent.Callback, TSBWebDAVUploadResourceEvent.Callback, TSBWebDAVWritePropertyEvent.Callback, TSBWebDAVWriteResourceEvent.Callback, TSBSimpleHTTPSServerAuthAttemptEvent.Callback {
  // Configured user accounts. startServer copies each one into the server's own user list, and
  // registerServerEvents resets their state through AuthHelper.
  public final UserCollection users;
  // Assigned only by createServer. Every configure method, startServer, stop and
  // registerServerEvents dereference it, so createServer must have run before any of them.
  public TElSimpleWebDAVServer server4;
  
  // Starts out as the same object as users, not a separate collection, so changes made through
  // either field are seen by both until one is reassigned.
  public UserCollection activeUsers;
  
  // List of ResultHolder records guarded by its own read/write lock. registerServerEvents empties
  // it, and updateEntrySettings reuses or appends records, both under the write lock.
  public final SharedStateHolder entries;
  
  // Per-connection byte slots, keyed by connection id and an empty name. They carry file data from
  // the write callback to the listener, and from the listener back to the read callback.
  public final ResponseCache buffers;
  
  // Read only by updateEntrySettings, where whether it is null decides if a reused record keeps or
  // gets a DavEntry.
  public DavEntry settings;
  
  // The collections are created before registerServerEvents runs, because that method clears them
  // and then attaches the event wrappers to server4.
  public WebDavServerWrapper(Object server, Object strings) {
    super(server, strings);
    this.users = new UserCollection();
    this.activeUsers = this.users;
    this.entries = new SharedStateHolder();
    this.buffers = new ResponseCache();
    registerServerEvents();
  }
  
  // Runs one already-received HTTP request through the server without a socket: the header text
  // and body stream go in, and the response is written to responseData. The id must not belong to
  // a live client thread, and the headers must be non-empty. Either failure raises an error before
  // any stream is wrapped.
  public final void processRequest(long connectionID, String requestHeaders, InputStream requestData, OutputStream responseData) {
    // The cast keeps only the low 32 bits of the id. A thread found under that id means the
    // connection is already open, which is rejected below.
    TElTCPServerClientThread thread = this.server4.getClientThreadByID((int)connectionID);
    if (thread != null)
      Value.throwHexError(1048577, "Connection with the specified ID already exists"); 
    if (Value.isNullOrEmpty(requestHeaders))
      Value.throwHexError(1048577, "No request headers provided"); 
    // The caller's streams are wrapped in the server's memory stream type so it can read the body
    // and write the response. The finally closes both wrappers even when processing throws.
    TElStream request = new TElMemoryStream(requestData);
    TElStream response = new TElMemoryStream(null, responseData);
    try {
      this.server4.processGenericRequest(connectionID, requestHeaders, request, response);
    } finally {
      request.close();
      response.close();
    } 
  }
  
  @Override
  public final void stop() {
    // The intercept hook runs first, then pending metadata is flushed, so it is written out before
    // the base class stops the server.
    fireIntercept(0, "CWebDAVServer.BeforeStopServer.WebDAVServer", this.server);
    this.server4.flushMetadata();
    super.stop();
  }
  
  @Override
  public final TElSimpleSSLServer createServer() {
    // Deleting a resource through this server also deletes its stored properties.
    this.server4 = new TElSimpleWebDAVServer();
    this.server4.setDeleteWithProperties(true);
    return this.server4;
  }
  
  public final void configureFlushTimeout(int fVal) {
    this.server4.setMetadataFlushTimeout(600000);
  }
  
  public final void configureAuthRealm(String fVal) {
    this.server4.setAuthRealm("ObnoRix");
  }
  
  public final void configureAuthMethods(int fVal) {
    // fVal is a bit set: bit 0 turns Basic on and bit 1 turns Digest on. For example, 3 enables
    // both, 2 enables Digest only, and 0 disables both. Higher bits are ignored.
    this.server4.setAuthBasic(((fVal & 0x1) == 1));
    this.server4.setAuthDigest(((fVal & 0x2) == 2));
  }
  
  public final void registerServerEvents() {
    // Clears per-user auth state, the shared entries and the byte buffers before attaching
    // callbacks, so after construction or a reset these lists start empty.
    AuthHelper.clearState(this.users);
    // The write lock is held for the whole clear so no reader sees a half-emptied list. done() in
    // the finally releases it even if clearing throws.
    this.entries.lock.waitToWrite();
    try {
      for (int i = 0, j = this.entries.items.getCount(); i < j; i++) {
        // Records that hold a result have their entryType cleared before the whole list is
        // emptied.
        if (((ResultHolder)this.entries.items.get(i)).result != null)
          ((ListEntry)this.entries.items.get(i)).entryType = null; 
      } 
      this.entries.items.clear();
    } finally {
      this.entries.lock.done();
    } 
    this.buffers.clearAll();
    // Multi-item strings returned by the listener, such as property names and subresource lists,
    // are split on CRLF.
    this.lineDelimiter = "\r\n";
    // Each event gets a new wrapper around this object, so the matching callback method below
    // receives it. Calling this again installs fresh wrappers on the same server.
    this.server4.setOnQueryQuota(new TSBSimpleWebDAVQueryQuotaEvent(this));
    this.server4.setOnAuthAttempt(new TSBSimpleHTTPSServerAuthAttemptEvent(this));
    this.server4.setOnBeforeRequest(new TSBSimpleWebDAVBeforeRequestEvent(this));
    this.server4.setOnPreparedHeaders(new TSBSimpleWebDAVPreparedHeadersEvent(this));
    this.server4.setOnBeforeCustomRequest(new TSBWebDAVBeforeCustomRequestEvent(this));
    this.server4.setOnCustomRequest(new TSBWebDAVCustomRequestEvent(this));
    this.server4.setOnAfterCustomRequest(new TSBWebDAVAfterCustomRequestEvent(this));
    this.server4.setOnBeforeLockResource(new TSBWebDAVBeforeLockResourceEvent(this));
    this.server4.setOnLockResource(new TSBWebDAVLockResourceEvent(this));
    this.server4.setOnAfterLockResource(new TSBWebDAVAfterLockResourceEvent(this));
    this.server4.setOnBeforeRefreshLock(new TSBWebDAVBeforeRefreshLockEvent(this));
    this.server4.setOnRefreshLock(new TSBWebDAVRefreshLockEvent(this));
    this.server4.setOnAfterRefreshLock(new TSBWebDAVAfterRefreshLockEvent(this));
    this.server4.setOnBeforeUnlockResource(new TSBWebDAVBeforeUnlockResourceEvent(this));
    this.server4.setOnUnlockResource(new TSBWebDAVUnlockResourceEvent(this));
    this.server4.setOnAfterUnlockResource(new TSBWebDAVAfterUnlockResourceEvent(this));
    this.server4.setOnBeforeCreateCollection(new TSBWebDAVBeforeCreateCollectionEvent(this));
    this.server4.setOnCreateCollection(new TSBWebDAVCreateCollectionEvent(this));
    this.server4.setOnAfterCreateCollection(new TSBWebDAVAfterCreateCollectionEvent(this));
    this.server4.setOnBeforeCreateCalendar(new TSBWebDAVBeforeCreateCalendarEvent(this));
    this.server4.setOnCreateCalendar(new TSBWebDAVCreateCalendarEvent(this));
    this.server4.setOnAfterCreateCalendar(new TSBWebDAVAfterCreateCalendarEvent(this));
    this.server4.setOnBeforeRenameResource(new TSBWebDAVBeforeRenameResourceEvent(this));
    this.server4.setOnRenameResource(new TSBWebDAVRenameResourceEvent(this));
    this.server4.setOnAfterRenameResource(new TSBWebDAVAfterRenameResourceEvent(this));
    this.server4.setOnBeforeCopyResource(new TSBWebDAVBeforeCopyResourceEvent(this));
    this.server4.setOnCopyResource(new TSBWebDAVCopyResourceEvent(this));
    this.server4.setOnAfterCopyResource(new TSBWebDAVAfterCopyResourceEvent(this));
    this.server4.setOnBeforeRemoveResource(new TSBWebDAVBeforeRemoveResourceEvent(this));
    this.server4.setOnRemoveResource(new TSBWebDAVRemoveResourceEvent(this));
    this.server4.setOnAfterRemoveResource(new TSBWebDAVAfterRemoveResourceEvent(this));
    this.server4.setOnBeforeDownloadResource(new TSBWebDAVBeforeDownloadResourceEvent(this));
    this.server4.setOnDownloadResource(new TSBWebDAVDownloadResourceEvent(this));
    this.server4.setOnReadResource(new TSBWebDAVReadResourceEvent(this));
    this.server4.setOnDownloadResourceCompleted(new TSBWebDAVDownloadResourceCompletedEvent(this));
    this.server4.setOnBeforeUploadResource(new TSBWebDAVBeforeUploadResourceEvent(this));
    this.server4.setOnUploadResource(new TSBWebDAVUploadResourceEvent(this));
    this.server4.setOnWriteResource(new TSBWebDAVWriteResourceEvent(this));
    this.server4.setOnUploadResourceCompleted(new TSBWebDAVUploadResourceCompletedEvent(this));
    this.server4.setOnListSubresources(new TSBWebDAVListSubresourcesEvent(this));
    this.server4.setOnListProperties(new TSBWebDAVListPropertiesEvent(this));
    this.server4.setOnBeforeWriteProperties(new TSBWebDAVBeforeWritePropertiesEvent(this));
    this.server4.setOnWriteProperty(new TSBWebDAVWritePropertyEvent(this));
    this.server4.setOnAfterWriteProperties(new TSBWebDAVAfterWritePropertiesEvent(this));
    this.server4.setOnBeforeReadProperties(new TSBWebDAVBeforeReadPropertiesEvent(this));
    this.server4.setOnReadProperty(new TSBWebDAVReadPropertyEvent(this));
    this.server4.setOnAfterReadProperties(new TSBWebDAVAfterReadPropertiesEvent(this));
    this.server4.setOnRemoveProperty(new TSBWebDAVRemovePropertyEvent(this));
  }
  
  @Override
  public final void startServer() {
    // Rebuilds the server's user list on every start. The uniqueness flag is applied first, then
    // the list is cleared and each configured user's base record is added in index order.
    this.server4.getUsers().setUniqueUsernames(this.users.uniqueNames);
    this.server4.getUsers().clear();
    for (int i = 0, j = this.users.items.size(); i < j; i++)
      this.server4.getUsers().addUniversalUser(this.users.getUser(i).base); 
    // The intercept fires after the users are loaded and before the base class starts listening.
    fireIntercept(0, "CWebDAVServer.BeforeStartServer.WebDAVServer", this.server);
    super.startServer();
  }
  
  public final void configureMetadataRoot(String fVal) {
    // Passed straight to the server; this method does no checking.
    this.server4.setMetadataRoot(fVal);
  }
  
  public final void configureDocumentRoot(String fVal) {
    this.server4.setDocumentRoot(fVal);
  }
  
  @Override
  public final void reset() throws ClassNotFoundException {
    // The base reset runs first. registerServerEvents then clears local state and reattaches the
    // callbacks to whatever server4 refers to at that point.
    super.reset();
    registerServerEvents();
  }
  
  @Override
  public final void setListener(Object listener) {
    // A listener of any other type is ignored and the current one is kept, so the casts in the
    // callbacks see a WebDavEventListener when they go through this method.
    if (listener instanceof WebDavEventListener)
      this.listener = (WebDavEventListener)listener; 
  }
  
  @Override
  public final void setProperty(String path, String value) {
    // The second part of the path, when present, is the connection id
    String[] items = Value.splitBracketPair(path);
    // Anything that does not split into exactly two parts is ignored completely and never reaches
    // the base class.
    if (items.length != 2)
      return; 
    // -1 stands for no connection given.
    long connection = -1L;
    String name;
    if (items[1] != null && items[1].length() > 0) {
      name = items[0];
      // strToInt64Def returns -1 when the text is not a valid number, so such a path only matches
      // a thread whose id is -1.
      connection = SBStrUtils.strToInt64Def(items[1], -1L);
    } else {
      name = items[0];
    } 
    // HTTPStatusCode is handled here by storing the number on the client thread whose connection
    // id matches. The after-event callbacks then report that number instead of the listener's
    // result. Every other name goes to the base class.
    if (Value.equalsIgnoreCaseNullable(name, "HTTPStatusCode")) {
      int n = 0;
      try {
        // A value that fails to parse leaves n at 0, which getUserStatus treats as no override, so
        // a bad value clears any override for that thread.
        n = (int)Value.parseLongValue(value);
      } catch (Throwable throwable) {}
      // Stops at the first thread with a matching id. If no thread matches, nothing is set.
      for (int i = 0, j = this.server4.getThreadCount(); i < j; i++) {
        TElTCPServerClientThread clientThread = this.server4.getClientThread(i);
        TElSimpleWebDAVServerThread td = (clientThread instanceof TElSimpleWebDAVServerThread) ? (TElSimpleWebDAVServerThread)clientThread : null;
        if (td.getConnectionId() == connection) {
          td.setUserStatusCode(n);
          break;
        } 
      } 
    } else {
      super.setProperty(path, value);
    } 
  }
  
  @Override
  public final String getProperty(String path) {
    // Adds nothing; every read is answered by the base class.
    return super.getProperty(path);
  }
  
  // Reuses the first ResultHolder flagged complete, or appends a new one, and leaves it flagged
  // not complete. A reused record drops its DavEntry when settings is null and gets a new one when
  // settings is set and it has none. An appended record always starts with a DavEntry.
  public final void updateEntrySettings(long connectionID) {
    this.entries.lock.waitToWrite();
    try {
      ResultHolder entry = null;
      for (int i = 0, j = this.entries.items.getCount(); i < j; i++) {
        // Linear scan under the write lock. The first complete record wins, and any later complete
        // records are left as they are.
        if (((ResultHolder)this.entries.items.get(i)).complete) {
          entry = (ResultHolder)this.entries.items.get(i);
          break;
        } 
      } 
      if (entry != null) {
        entry.complete = false;
        if (this.settings == null) {
          if (entry.result != null)
            entry.result = null; 
        } else {
          if (entry.result == null)
            entry.result = new DavEntry(); 
        } 
      } else {
        entry = new ResultHolder();
        entry.complete = false;
        entry.result = new DavEntry();
        this.entries.items.add_2(entry);
      } 
    } finally {
      this.entries.lock.done();
    } 
  }
  
  // Sets the thread's override back to 0 so an HTTPStatusCode stored during an earlier event
  // cannot leak into the next after-event. Senders that are not WebDAV server threads are left
  // untouched.
  public static void resetUserStatus(DestructibleObject connection) {
    if (connection instanceof TElSimpleWebDAVServerThread)
      ((TElSimpleWebDAVServerThread)connection).setUserStatusCode(0); 
  }
  
  // Returns 0, meaning no override, both for a thread with nothing set and for any sender that is
  // not a WebDAV server thread.
  public static int getUserStatus(DestructibleObject connection) {
    return (connection instanceof TElSimpleWebDAVServerThread) ? ((TElSimpleWebDAVServerThread)connection).getUserStatusCode() : 0;
  }
  
  @Override
  public final void tsbSimpleHTTPSServerAuthAttemptEventCallback(DestructibleObject sender, long connectionID, String method, String uri, String authMethod, String user, String password, TSBBoolean accept) {
    // accept travels in a one-element array so the listener can change it by reference. It is
    // written back even with no listener, and then keeps its original value.
    boolean[] _accept = { accept.value };
    if (this.listener != null)
      ((WebDavEventListener)((this.listener instanceof WebDavEventListener) ? this.listener : null)).fireAuthAttempt(connectionID, method, uri, authMethod, user, password, _accept); 
    accept.value = Value.unpackBoolRef(_accept);
  }
  
  @Override
  public final void tsbSimpleWebDAVBeforeRequestEventCallback(DestructibleObject sender, long connectionID, TElHTTPServerRequestParams requestParams, TSBBoolean accept, TSBInteger statusCode, TSBString statusMessage) {
    // Translates the method enum into its HTTP verb for the listener. A custom method passes its
    // own verb text, and a null or unlisted method passes null.
    if (this.listener != null) {
      boolean[] _accept = { accept.value };
      String requestMethodName = null;
      TSBHTTPMethod requestMethod = requestParams.getMethod();
      if (requestMethod != null) {
        if (requestMethod == TSBHTTPMethod.hmGet) {
          requestMethodName = "GET";
        } else if (requestMethod == TSBHTTPMethod.hmPost) {
          requestMethodName = "POST";
        } else if (requestMethod == TSBHTTPMethod.hmHead) {
          requestMethodName = "HEAD";
        } else if (requestMethod == TSBHTTPMethod.hmOptions) {
          requestMethodName = "OPTIONS";
        } else if (requestMethod == TSBHTTPMethod.hmDelete) {
          requestMethodName = "DELETE";
        } else if (requestMethod == TSBHTTPMethod.hmTrace) {
          requestMethodName = "TRACE";
        } else if (requestMethod == TSBHTTPMethod.hmPut) {
          requestMethodName = "PUT";
        } else if (requestMethod == TSBHTTPMethod.hmConnect) {
          requestMethodName = "CONNECT";
        } else if (requestMethod == TSBHTTPMethod.hmCustom) {
          requestMethodName = requestParams.getCustomMethod();
        } 
      } 
      ((WebDavEventListener)((this.listener instanceof WebDavEventListener) ? this.listener : null)).fireBeforeRequest(connectionID, requestMethodName, requestParams.getURL(), _accept);
      // If the listener rejects the request, the status becomes 405 Method Not Allowed. An
      // accepted request keeps whatever status and message the server already had.
      accept.value = Value.unpackBoolRef(_accept);
      if (!accept.value) {
        statusCode.value = 405;
        statusMessage.value = "Method Not Allowed";
      } 
    } 
  }
  
  @Override
  public final void tsbSimpleWebDAVPreparedHeadersEventCallback(DestructibleObject sender, long connectionID, TElStringList headers) {
    // Only the connection id reaches the listener; the prepared header list is not handed over.
    if (this.listener != null) {
      ((WebDavEventListener)((this.listener instanceof WebDavEventListener) ? this.listener : null)).fireHeadersPrepared(connectionID);
    } 
  }
  
  @Override
  public final void tsbSimpleWebDAVQueryQuotaEventCallback(DestructibleObject sender, long connectionID, String userName, TSBLong bytesUsed, TSBLong bytesAvailable) {
    // Both quota figures go out with the server's current values and come back as the listener
    // left them. With no listener, the server's values stand.
    if (this.listener != null) {
      long[] _bytesUsed = { bytesUsed.value };
      long[] _bytesAvailable = { bytesAvailable.value };
      ((WebDavEventListener)((this.listener instanceof WebDavEventListener) ? this.listener : null)).fireQueryQuota(connectionID, userName, _bytesUsed, _bytesAvailable);
      bytesUsed.value = Value.unpackLongRef(_bytesUsed);
      bytesAvailable.value = Value.unpackLongRef(_bytesAvailable);
    } 
  }
  
  @Override
  public final void tsbWebDAVAfterCopyResourceEventCallback(DestructibleObject sender, String path, String newPath, TSBInteger resultCode) {
    if (this.listener != null) {
      // The override is cleared before firing, so only an HTTPStatusCode set through setProperty
      // during this listener call can win. For example, if the listener sets 423 for this
      // connection, resultCode becomes 423 whatever _resultCode holds. If it sets nothing, the
      // result is normalizeStatus of the listener's code and the original code.
      resetUserStatus(sender);
      // The listener sees the server's code after CodeUtils.isValidCode, not the raw value. The
      // original raw value is still used as the second argument when normalizing the result.
      int[] _resultCode = { CodeUtils.isValidCode(resultCode.value) };
      ((WebDavEventListener)((this.listener instanceof WebDavEventListener) ? this.listener : null)).fireAfterCopyObject(connectionIdOf(sender), path, newPath, _resultCode);
      // A status code set by the user takes precedence over the listener's result
      int userStatus = getUserStatus(sender);
      resultCode.value = (userStatus == 0) ? CodeUtils.normalizeStatus(Value.unpackIntRef(_resultCode), resultCode.value) : userStatus;
    } 
  }
  
  @Override
  public final void tsbWebDAVAfterCreateCalendarEventCallback(DestructibleObject sender, String path, TSBInteger resultCode) {
    if (this.listener != null) {
      // Same sequence as the copy after-event: clear the override, fire, then prefer the user
      // status over the normalized listener code.
      resetUserStatus(sender);
      int[] _resultCode = { CodeUtils.isValidCode(resultCode.value) };
      ((WebDavEventListener)((this.listener instanceof WebDavEventListener) ? this.listener : null)).fireAfterCreateCalendar(connectionIdOf(sender), path, _resultCode);
      int userStatus = getUserStatus(sender);
      resultCode.value = (userStatus == 0) ? CodeUtils.normalizeStatus(Value.unpackIntRef(_resultCode), resultCode.value) : userStatus;
    } 
  }
  
  @Override
  public final void tsbWebDAVAfterCreateCollectionEventCallback(DestructibleObject sender, String path, TSBInteger resultCode) {
    if (this.listener != null) {
      resetUserStatus(sender);
      int[] _resultCode = { CodeUtils.isValidCode(resultCode.value) };
      ((WebDavEventListener)((this.listener instanceof WebDavEventListener) ? this.listener : null)).fireAfterCreateCollection(connectionIdOf(sender), path, _resultCode);
      int userStatus = getUserStatus(sender);
      resultCode.value = (userStatus == 0) ? CodeUtils.normalizeStatus(Value.unpackIntRef(_resultCode), resultCode.value) : userStatus;
    } 
  }
  
  @Override
  public final void tsbWebDAVAfterCustomRequestEventCallback(DestructibleObject sender, String path, String data, TSBInteger resultCode) {
    if (this.listener != null) {
      // The request body text reaches the listener as data, alongside the path.
      resetUserStatus(sender);
      int[] _resultCode = { CodeUtils.isValidCode(resultCode.value) };
      ((WebDavEventListener)((this.listener instanceof WebDavEventListener) ? this.listener : null)).fireAfterCustomRequest(connectionIdOf(sender), path, data, _resultCode);
      int userStatus = getUserStatus(sender);
      resultCode.value = (userStatus == 0) ? CodeUtils.normalizeStatus(Value.unpackIntRef(_resultCode), resultCode.value) : userStatus;
    } 
  }
  
  @Override
  public final void tsbWebDAVAfterLockResourceEventCallback(DestructibleObject sender, String path, TSBInteger resultCode) {
    if (this.listener != null) {
      // Lock completion follows the after-event pattern, so a status set via setProperty during
      // the call replaces the lock result.
      resetUserStatus(sender);
      int[] _resultCode = { CodeUtils.isValidCode(resultCode.value) };
      ((WebDavEventListener)((this.listener instanceof WebDavEventListener) ? this.listener : null)).fireAfterLockObject(connectionIdOf(sender), path, _resultCode);
      int userStatus = getUserStatus(sender);
      resultCode.value = (userStatus == 0) ? CodeUtils.normalizeStatus(Value.unpackIntRef(_resultCode), resultCode.value) : userStatus;
    } 
  }
  
  @Override
  public final void tsbWebDAVAfterReadPropertiesEventCallback(DestructibleObject sender, String path, TSBInteger resultCode) {
    if (this.listener != null) {
      // Read-properties completion is reported to the listener as an after-browse event.
      resetUserStatus(sender);
      int[] _resultCode = { CodeUtils.isValidCode(resultCode.value) };
      ((WebDavEventListener)((this.listener instanceof WebDavEventListener) ? this.listener : null)).fireAfterBrowse(connectionIdOf(sender), path, _resultCode);
      int userStatus = getUserStatus(sender);
      resultCode.value = (userStatus == 0) ? CodeUtils.normalizeStatus(Value.unpackIntRef(_resultCode), resultCode.value) : userStatus;
    } 
  }
  
  @Override
  public final void tsbWebDAVAfterRefreshLockEventCallback(DestructibleObject sender, String path, TSBInteger resultCode) {
    if (this.listener != null) {
      resetUserStatus(sender);
      int[] _resultCode = { CodeUtils.isValidCode(resultCode.value) };
      ((WebDavEventListener)((this.listener instanceof WebDavEventListener) ? this.listener : null)).fireAfterRefreshLock(connectionIdOf(sender), path, _resultCode);
      int userStatus = getUserStatus(sender);
      resultCode.value = (userStatus == 0) ? CodeUtils.normalizeStatus(Value.unpackIntRef(_resultCode), resultCode.value) : userStatus;
    } 
  }
  
  @Override
  public final void tsbWebDAVAfterRemoveResourceEventCallback(DestructibleObject sender, String path, TSBInteger resultCode) {
    if (this.listener != null) {
      // Removal completion follows the after-event pattern; a non-zero user status replaces
      // whatever the server or listener produced.
      resetUserStatus(sender);
      int[] _resultCode = { CodeUtils.isValidCode(resultCode.value) };
      ((WebDavEventListener)((this.listener instanceof WebDavEventListener) ? this.listener : null)).fireAfterRemoveObject(connectionIdOf(sender), path, _resultCode);
      int userStatus = getUserStatus(sender);
      resultCode.value = (userStatus == 0) ? CodeUtils.normalizeStatus(Value.unpackIntRef(_resultCode), resultCode.value) : userStatus;
    } 
  }
  
  @Override
  public final void tsbWebDAVAfterRenameResourceEventCallback(DestructibleObject sender, String path, String newPath, TSBInteger resultCode) {
    if (this.listener != null) {
      // Rename completion passes both the old path and the new path.
      resetUserStatus(sender);
      int[] _resultCode = { CodeUtils.isValidCode(resultCode.value) };
      ((WebDavEventListener)((this.listener instanceof WebDavEventListener) ? this.listener : null)).fireAfterRenameObject(connectionIdOf(sender), path, newPath, _resultCode);
      int userStatus = getUserStatus(sender);
      resultCode.value = (userStatus == 0) ? CodeUtils.normalizeStatus(Value.unpackIntRef(_resultCode), resultCode.value) : userStatus;
    } 
  }
  
  @Override
  public final void tsbWebDAVAfterUnlockResourceEventCallback(DestructibleObject sender, String path, TSBInteger resultCode) {
    if (this.listener != null) {
      resetUserStatus(sender);
      int[] _resultCode = { CodeUtils.isValidCode(resultCode.value) };
      ((WebDavEventListener)((this.listener instanceof WebDavEventListener) ? this.listener : null)).fireAfterUnlockObject(connectionIdOf(sender), path, _resultCode);
      int userStatus = getUserStatus(sender);
      resultCode.value = (userStatus == 0) ? CodeUtils.normalizeStatus(Value.unpackIntRef(_resultCode), resultCode.value) : userStatus;
    } 
  }
  
  @Override
  public final void tsbWebDAVAfterWritePropertiesEventCallback(DestructibleObject sender, String path, TSBInteger resultCode) {
    if (this.listener != null) {
      // Write-properties completion is reported to the listener as an after-set-attributes event.
      resetUserStatus(sender);
      int[] _resultCode = { CodeUtils.isValidCode(resultCode.value) };
      ((WebDavEventListener)((this.listener instanceof WebDavEventListener) ? this.listener : null)).fireAfterSetAttributes(connectionIdOf(sender), path, _resultCode);
      int userStatus = getUserStatus(sender);
      resultCode.value = (userStatus == 0) ? CodeUtils.normalizeStatus(Value.unpackIntRef(_resultCode), resultCode.value) : userStatus;
    } 
  }
  
  @Override
  public final void tsbWebDAVBeforeCopyResourceEventCallback(DestructibleObject sender, String path, String newPath, TSBInteger resultCode) {
    if (this.listener != null) {
      // Before-events pass the raw code both ways, with no CodeUtils conversion and no user status
      // override, so the server gets back exactly what the listener left in the array.
      int[] _resultCode = { resultCode.value };
      ((WebDavEventListener)((this.listener instanceof WebDavEventListener) ? this.listener : null)).fireBeforeCopyObject(connectionIdOf(sender), path, newPath, _resultCode);
      resultCode.value = Value.unpackIntRef(_resultCode);
    } 
  }
  
  @Override
  public final void tsbWebDAVBeforeCreateCalendarEventCallback(DestructibleObject sender, String path, TSBInteger resultCode) {
    if (this.listener != null) {
      int[] _resultCode = { resultCode.value };
      ((WebDavEventListener)((this.listener instanceof WebDavEventListener) ? this.listener : null)).fireBeforeCreateCalendar(connectionIdOf(sender), path, _resultCode);
      resultCode.value = Value.unpackIntRef(_resultCode);
    } 
  }
  
  @Override
  public final void tsbWebDAVBeforeCreateCollectionEventCallback(DestructibleObject sender, String path, TSBInteger resultCode) {
    if (this.listener != null) {
      int[] _resultCode = { resultCode.value };
      ((WebDavEventListener)((this.listener instanceof WebDavEventListener) ? this.listener : null)).fireBeforeCreateCollection(connectionIdOf(sender), path, _resultCode);
      resultCode.value = Value.unpackIntRef(_resultCode);
    } 
  }
  
  @Override
  public final void tsbWebDAVBeforeCustomRequestEventCallback(DestructibleObject sender, String path, String data, TSBInteger resultCode) {
    if (this.listener != null) {
      int[] _resultCode = { resultCode.value };
      ((WebDavEventListener)((this.listener instanceof WebDavEventListener) ? this.listener : null)).fireBeforeCustomRequest(connectionIdOf(sender), path, data, _resultCode);
      resultCode.value = Value.unpackIntRef(_resultCode);
    } 
  }
  
  @Override
  public final void tsbWebDAVBeforeDownloadResourceEventCallback(DestructibleObject sender, TSBString path, TSBInteger resultCode) {
    if (this.listener != null) {
      // Only the path text is passed. path.value is never written back, so the listener cannot
      // redirect the download.
      int[] _resultCode = { resultCode.value };
      ((WebDavEventListener)((this.listener instanceof WebDavEventListener) ? this.listener : null)).fireBeforeDownloadObject(connectionIdOf(sender), path.value, _resultCode);
      resultCode.value = Value.unpackIntRef(_resultCode);
    } 
  }
  
  @Override
  public final void tsbWebDAVBeforeLockResourceEventCallback(DestructibleObject sender, String path, TSBInteger resultCode) {
    if (this.listener != null) {
      int[] _resultCode = { resultCode.value };
      ((WebDavEventListener)((this.listener instanceof WebDavEventListener) ? this.listener : null)).fireBeforeLockObject(connectionIdOf(sender), path, _resultCode);
      resultCode.value = Value.unpackIntRef(_resultCode);
    } 
  }
  
  @Override
  public final void tsbWebDAVBeforeReadPropertiesEventCallback(DestructibleObject sender, String path, TSBInteger resultCode) {
    if (this.listener != null) {
      // The read-properties before-event reaches the listener as a before-browse event.
      int[] _resultCode = { resultCode.value };
      ((WebDavEventListener)((this.listener instanceof WebDavEventListener) ? this.listener : null)).fireBeforeBrowse(connectionIdOf(sender), path, _resultCode);
      resultCode.value = Value.unpackIntRef(_resultCode);
    } 
  }
  
  @Override
  public final void tsbWebDAVBeforeRefreshLockEventCallback(DestructibleObject sender, String path, TSBInteger resultCode) {
    if (this.listener != null) {
      int[] _resultCode = { resultCode.value };
      ((WebDavEventListener)((this.listener instanceof WebDavEventListener) ? this.listener : null)).fireBeforeRefreshLock(connectionIdOf(sender), path, _resultCode);
      resultCode.value = Value.unpackIntRef(_resultCode);
    } 
  }
  
  @Override
  public final void tsbWebDAVBeforeRemoveResourceEventCallback(DestructibleObject sender, String path, TSBInteger resultCode) {
    if (this.listener != null) {
      int[] _resultCode = { resultCode.value };
      ((WebDavEventListener)((this.listener instanceof WebDavEventListener) ? this.listener : null)).fireBeforeRemoveObject(connectionIdOf(sender), path, _resultCode);
      resultCode.value = Value.unpackIntRef(_resultCode);
    } 
  }
  
  @Override
  public final void tsbWebDAVBeforeRenameResourceEventCallback(DestructibleObject sender, String path, String newPath, TSBInteger resultCode) {
    if (this.listener != null) {
      int[] _resultCode = { resultCode.value };
      ((WebDavEventListener)((this.listener instanceof WebDavEventListener) ? this.listener : null)).fireBeforeRenameObject(connectionIdOf(sender), path, newPath, _resultCode);
      resultCode.value = Value.unpackIntRef(_resultCode);
    } 
  }
  
  @Override
  public final void tsbWebDAVBeforeUnlockResourceEventCallback(DestructibleObject sender, String path, TSBInteger resultCode) {
    if (this.listener != null) {
      int[] _resultCode = { resultCode.value };
      ((WebDavEventListener)((this.listener instanceof WebDavEventListener) ? this.listener : null)).fireBeforeUnlockObject(connectionIdOf(sender), path, _resultCode);
      resultCode.value = Value.unpackIntRef(_resultCode);
    } 
  }
  
  @Override
  public final void tsbWebDAVBeforeUploadResourceEventCallback(DestructibleObject sender, TSBString path, TSBInteger resultCode) {
    if (this.listener != null) {
      // As with downloads, only the path text goes out and the holder's path is not changed.
      int[] _resultCode = { resultCode.value };
      ((WebDavEventListener)((this.listener instanceof WebDavEventListener) ? this.listener : null)).fireBeforeUploadObject(connectionIdOf(sender), path.value, _resultCode);
      resultCode.value = Value.unpackIntRef(_resultCode);
    } 
  }
  
  @Override
  public final void tsbWebDAVBeforeWritePropertiesEventCallback(DestructibleObject sender, String path, TSBInteger resultCode) {
    if (this.listener != null) {
      // The write-properties before-event reaches the listener as a before-set-attributes event.
      int[] _resultCode = { resultCode.value };
      ((WebDavEventListener)((this.listener instanceof WebDavEventListener) ? this.listener : null)).fireBeforeSetAttributes(connectionIdOf(sender), path, _resultCode);
      resultCode.value = Value.unpackIntRef(_resultCode);
    } 
  }
  
  @Override
  public final void tsbWebDAVCopyResourceEventCallback(DestructibleObject sender, String path, String newPath, boolean overwrite, TSBWebDAVDepth depth, TSBInteger resultCode) {
    if (this.listener != null) {
      // Operation events convert the server code into the listener's status kind with toStatusKind
      // and back with fromStatusKind. Depth becomes 0 for zero, 1 for one and 2 for infinity; a
      // null or other depth becomes 0.
      int[] _resultCode = { CodeUtils.toStatusKind(resultCode.value) };
      ((WebDavEventListener)((this.listener instanceof WebDavEventListener) ? this.listener : null)).fireCopyObject(connectionIdOf(sender), path, newPath, overwrite, (depth == null || depth == TSBWebDAVDepth.wddZero) ? 0 : ((depth == TSBWebDAVDepth.wddOne) ? 1 : ((depth == TSBWebDAVDepth.wddInfinity) ? 2 : 0)), _resultCode);
      resultCode.value = CodeUtils.fromStatusKind(Value.unpackIntRef(_resultCode));
    } 
  }
  
  @Override
  public final void tsbWebDAVCreateCalendarEventCallback(DestructibleObject sender, String path, TSBInteger resultCode) {
    if (this.listener != null) {
      // Same status-kind conversion as the copy event, with only the path passed.
      int[] _resultCode = { CodeUtils.toStatusKind(resultCode.value) };
      ((WebDavEventListener)((this.listener instanceof WebDavEventListener) ? this.listener : null)).fireCreateCalendar(connectionIdOf(sender), path, _resultCode);
      resultCode.value = CodeUtils.fromStatusKind(Value.unpackIntRef(_resultCode));
    } 
  }
  
  @Override
  public final void tsbWebDAVCreateCollectionEventCallback(DestructibleObject sender, String path, TSBInteger resultCode) {
    if (this.listener != null) {
      int[] _resultCode = { CodeUtils.toStatusKind(resultCode.value) };
      ((WebDavEventListener)((this.listener instanceof WebDavEventListener) ? this.listener : null)).fireCreateCollection(connectionIdOf(sender), path, _resultCode);
      resultCode.value = CodeUtils.fromStatusKind(Value.unpackIntRef(_resultCode));
    } 
  }
  
  @Override
  public final void tsbWebDAVCustomRequestEventCallback(DestructibleObject sender, String path, String data, TSBInteger resultCode) {
    if (this.listener != null) {
      // The custom request's body text is passed as data, and the code is converted both ways.
      int[] _resultCode = { CodeUtils.toStatusKind(resultCode.value) };
      ((WebDavEventListener)((this.listener instanceof WebDavEventListener) ? this.listener : null)).fireCustomRequest(connectionIdOf(sender), path, data, _resultCode);
      resultCode.value = CodeUtils.fromStatusKind(Value.unpackIntRef(_resultCode));
    } 
  }
  
  @Override
  public final void tsbWebDAVDownloadResourceCompletedEventCallback(DestructibleObject sender, String path, TSBInteger resultCode) {
    if (this.listener != null) {
      // Completion events convert the code the same way as operation events.
      int[] _resultCode = { CodeUtils.toStatusKind(resultCode.value) };
      ((WebDavEventListener)((this.listener instanceof WebDavEventListener) ? this.listener : null)).fireDownloadObjectCompleted(connectionIdOf(sender), path, _resultCode);
      resultCode.value = CodeUtils.fromStatusKind(Value.unpackIntRef(_resultCode));
    } 
  }
  
  @Override
  public final void tsbWebDAVDownloadResourceEventCallback(DestructibleObject sender, String path, long from, TSBInteger resultCode) {
    if (this.listener != null) {
      // from is passed through unchanged alongside the path. The listener supplies the bytes later
      // through the read callback.
      int[] _resultCode = { CodeUtils.toStatusKind(resultCode.value) };
      ((WebDavEventListener)((this.listener instanceof WebDavEventListener) ? this.listener : null)).fireDownloadObject(connectionIdOf(sender), path, from, _resultCode);
      resultCode.value = CodeUtils.fromStatusKind(Value.unpackIntRef(_resultCode));
    } 
  }
  
  @Override
  public final void tsbWebDAVListPropertiesEventCallback(DestructibleObject sender, String path, TElStringList attributes) {
    if (this.listener != null) {
      // The listener returns every property name in one string, which is split on lineDelimiter.
      // Each resulting item is appended to the server's list, and a null split result adds
      // nothing.
      String[] _attributes = { "" };
      ((WebDavEventListener)((this.listener instanceof WebDavEventListener) ? this.listener : null)).fireListAttributes(connectionIdOf(sender), path, _attributes);
      String[] items = Value.splitEachItems(Value.unpackStringRef(_attributes), this.lineDelimiter);
      for (int i = 0, j = (items != null) ? items.length : 0; i < j; i++)
        attributes.add(items[i]); 
    } 
  }
  
  @Override
  public final void tsbWebDAVListSubresourcesEventCallback(DestructibleObject sender, String path, boolean recursive, TElStringList resources, TSBInteger resultCode) {
    if (this.listener != null) {
      // Subresource names come back as one delimited string, and the result code as a status kind.
      int[] _resultCode = { CodeUtils.toStatusKind(resultCode.value) };
      String[] _resources = { "" };
      ((WebDavEventListener)((this.listener instanceof WebDavEventListener) ? this.listener : null)).fireListSubObjects(connectionIdOf(sender), path, recursive, _resources, _resultCode);
      // Names are added only when the listener's status kind is 1. For any other kind the list is
      // left unchanged, but the code is still converted back.
      if (Value.unpackIntRef(_resultCode) == 1) {
        String[] items = Value.splitEachItems(Value.unpackStringRef(_resources), this.lineDelimiter);
        for (int i = 0, j = (items != null) ? items.length : 0; i < j; i++)
          resources.add(items[i]); 
      } 
      resultCode.value = CodeUtils.fromStatusKind(Value.unpackIntRef(_resultCode));
    } 
  }
  
  @Override
  public final void tsbWebDAVLockResourceEventCallback(DestructibleObject sender, String path, String owner, TSBWebDAVLockScope scope, TSBWebDAVDepth depth, long timeout, TSBString lockToken) {
    if (this.listener != null) {
      // Exclusive scope is passed as true and any other scope as false. Depth uses the same 0/1/2
      // mapping as the copy event, and the token the listener returns replaces the server's token.
      String[] _lockToken = { lockToken.value };
      ((WebDavEventListener)((this.listener instanceof WebDavEventListener) ? this.listener : null)).fireLockObject(connectionIdOf(sender), path, owner, scope == TSBWebDAVLockScope.wlsExclusive, (depth == null || depth == TSBWebDAVDepth.wddZero) ? 0 : ((depth == TSBWebDAVDepth.wddOne) ? 1 : ((depth == TSBWebDAVDepth.wddInfinity) ? 2 : 0)), timeout, _lockToken);
      lockToken.value = Value.unpackStringRef(_lockToken);
    } 
  }
  
  @Override
  public final void tsbWebDAVReadPropertyEventCallback(DestructibleObject sender, String path, String ns, String name, TSBString value, TSBInteger resultCode) {
    if (this.listener != null) {
      // The value starts empty rather than with any server value, so the listener supplies it.
      // Whatever string comes back is written to the holder.
      String[] _value = { "" };
      int[] _resultCode = { CodeUtils.toStatusKind(resultCode.value) };
      ((WebDavEventListener)((this.listener instanceof WebDavEventListener) ? this.listener : null)).fireReadAttribute(connectionIdOf(sender), path, ns, name, _value, _resultCode);
      value.value = Value.unpackStringRef(_value);
      resultCode.value = CodeUtils.fromStatusKind(Value.unpackIntRef(_resultCode));
    } 
  }
  
  @Override
  public final void tsbWebDAVReadResourceEventCallback(DestructibleObject sender, byte[] buffer, int available, TSBInteger read, TSBInteger resultCode) {
    if (this.listener != null) {
      // The listener is told how many bytes the server can take and leaves the data in this
      // connection's buffer slot. That data is copied to the start of buffer, and its length is
      // reported as read.
      int[] _resultCode = { CodeUtils.toStatusKind(resultCode.value) };
      try {
        ((WebDavEventListener)((this.listener instanceof WebDavEventListener) ? this.listener : null)).fireReadObject(connectionIdOf(sender), available, _resultCode);
        byte[] cache = this.buffers.load(connectionIdOf(sender), "");
        // A missing slot gives a read count of 0 and copies nothing.
        read.value = (cache != null) ? cache.length : 0;
        SBBufferUtils.sbMove(cache, 0, buffer, 0, (cache == null) ? 0 : (cache.length - 0));
        resultCode.value = CodeUtils.fromStatusKind(Value.unpackIntRef(_resultCode));
      } finally {
        // The slot is released in the finally, so data from a throwing listener call is not left
        // behind for the next read on this connection.
        this.buffers.release(connectionIdOf(sender), "");
      } 
    } 
  }
  
  @Override
  public final void tsbWebDAVRefreshLockEventCallback(DestructibleObject sender, String path, String lockToken, long timeout, TSBBoolean modified) {
    if (this.listener != null) {
      // modified goes out with the server's value and comes back as the listener set it.
      boolean[] _modified = { modified.value };
      ((WebDavEventListener)((this.listener instanceof WebDavEventListener) ? this.listener : null)).fireRefreshLock(connectionIdOf(sender), path, lockToken, timeout, _modified);
      modified.value = Value.unpackBoolRef(_modified);
    } 
  }
  
  @Override
  public final void tsbWebDAVRemovePropertyEventCallback(DestructibleObject sender, String path, String ns, String name, TSBInteger resultCode) {
    if (this.listener != null) {
      // Property removal reaches the listener as clearing an attribute, with namespace and name
      // passed separately.
      int[] _resultCode = { CodeUtils.toStatusKind(resultCode.value) };
      ((WebDavEventListener)((this.listener instanceof WebDavEventListener) ? this.listener : null)).fireClearAttribute(connectionIdOf(sender), path, ns, name, _resultCode);
      resultCode.value = CodeUtils.fromStatusKind(Value.unpackIntRef(_resultCode));
    } 
  }
  
  @Override
  public final void tsbWebDAVRemoveResourceEventCallback(DestructibleObject sender, String path, TSBInteger resultCode) {
    if (this.listener != null) {
      // Same status-kind conversion as the other operation events.
      int[] _resultCode = { CodeUtils.toStatusKind(resultCode.value) };
      ((WebDavEventListener)((this.listener instanceof WebDavEventListener) ? this.listener : null)).fireRemoveObject(connectionIdOf(sender), path, _resultCode);
      resultCode.value = CodeUtils.fromStatusKind(Value.unpackIntRef(_resultCode));
    } 
  }
  
  @Override
  public final void tsbWebDAVRenameResourceEventCallback(DestructibleObject sender, String path, String newPath, boolean overwrite, TSBInteger resultCode) {
    if (this.listener != null) {
      // overwrite is passed as given, together with both paths.
      int[] _resultCode = { CodeUtils.toStatusKind(resultCode.value) };
      ((WebDavEventListener)((this.listener instanceof WebDavEventListener) ? this.listener : null)).fireRenameObject(connectionIdOf(sender), path, newPath, overwrite, _resultCode);
      resultCode.value = CodeUtils.fromStatusKind(Value.unpackIntRef(_resultCode));
    } 
  }
  
  @Override
  public final void tsbWebDAVUnlockResourceEventCallback(DestructibleObject sender, String path, String lockToken, TSBBoolean owned) {
    if (this.listener != null) {
      // owned goes out with the server's value and comes back as the listener left it.
      boolean[] _owned = { owned.value };
      ((WebDavEventListener)((this.listener instanceof WebDavEventListener) ? this.listener : null)).fireUnlockObject(connectionIdOf(sender), path, lockToken, _owned);
      owned.value = Value.unpackBoolRef(_owned);
    } 
  }
  
  @Override
  public final void tsbWebDAVUploadResourceCompletedEventCallback(DestructibleObject sender, String path, TSBInteger resultCode) {
    if (this.listener != null) {
      int[] _resultCode = { CodeUtils.toStatusKind(resultCode.value) };
      ((WebDavEventListener)((this.listener instanceof WebDavEventListener) ? this.listener : null)).fireUploadObjectCompleted(connectionIdOf(sender), path, _resultCode);
      resultCode.value = CodeUtils.fromStatusKind(Value.unpackIntRef(_resultCode));
    } 
  }
  
  @Override
  public final void tsbWebDAVUploadResourceEventCallback(DestructibleObject sender, String path, long size, int resumeMode, TSBInteger resultCode) {
    if (this.listener != null) {
      // Only resumeMode 2 is reported to the listener as a resume (true); every other mode is
      // reported as false.
      int[] _resultCode = { CodeUtils.toStatusKind(resultCode.value) };
      ((WebDavEventListener)((this.listener instanceof WebDavEventListener) ? this.listener : null)).fireUploadObject(connectionIdOf(sender), path, size, (resumeMode == 2), _resultCode);
      resultCode.value = CodeUtils.fromStatusKind(Value.unpackIntRef(_resultCode));
    } 
  }
  
  @Override
  public final void tsbWebDAVWritePropertyEventCallback(DestructibleObject sender, String path, String ns, String name, String value, TSBInteger resultCode) {
    if (this.listener != null) {
      // The property's namespace, name and new value go to the listener as a set-attribute event.
      int[] _resultCode = { CodeUtils.toStatusKind(resultCode.value) };
      ((WebDavEventListener)((this.listener instanceof WebDavEventListener) ? this.listener : null)).fireSetAttribute(connectionIdOf(sender), path, ns, name, value, _resultCode);
      resultCode.value = CodeUtils.fromStatusKind(Value.unpackIntRef(_resultCode));
    } 
  }
  
  @Override
  public final void tsbWebDAVWriteResourceEventCallback(DestructibleObject sender, byte[] buffer, TSBInteger resultCode) {
    if (this.listener != null) {
      int[] _resultCode = { CodeUtils.toStatusKind(resultCode.value) };
      // The incoming bytes are stored in the connection's slot before firing, so the listener can
      // fetch them during fireWriteObject. A null buffer is stored as a zero-length range.
      int len = (buffer != null) ? buffer.length : 0;
      this.buffers.storeRange(connectionIdOf(sender), "", buffer, 0, len);
      try {
        ((WebDavEventListener)((this.listener instanceof WebDavEventListener) ? this.listener : null)).fireWriteObject(connectionIdOf(sender), _resultCode);
      } finally {
        // The slot is released even if the listener throws. The result code is converted back only
        // after a normal return.
        this.buffers.release(connectionIdOf(sender), "");
      } 
      resultCode.value = CodeUtils.fromStatusKind(Value.unpackIntRef(_resultCode));
    } 
  }
}
