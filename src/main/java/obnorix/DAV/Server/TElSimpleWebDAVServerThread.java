/*
 * A per-connection server thread that puts a WebDAV server transport behind the owning simple
 * WebDAV server. setup copies the owner's TLS, HTTP authentication and WebDAV settings onto that
 * transport and binds each transport event to a do* method here. Most of those methods forward the
 * call, with this thread as sender, to the owner's matching handler when one is assigned. The
 * authentication methods check names against the owner's user list under its lock and remember the
 * accepted username, which later goes to the quota handler. With no socket, receive and send run
 * against in-memory request bytes, an optional input stream and an output stream, so
 * processGenericRequest can run a request by resuming the thread and waiting for it to end.
 */
package obnorix.DAV.Server;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TElTransportControlBase;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TElX509CertificateValidateResult;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBCertificateValidateEvent;
import obnorix.Base.TSBCloseConnectionEvent;
import obnorix.Base.TSBCloseReason;
import obnorix.Base.TSBErrorEvent;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBLong;
import obnorix.Base.TSBOpenConnectionEvent;
import obnorix.Base.TSBReceiveEvent;
import obnorix.Base.TSBSendEvent;
import obnorix.Base.TSBString;
import obnorix.DAV.TSBWebDAVDepth;
import obnorix.DAV.TSBWebDAVLockScope;
import obnorix.HTTP.Server.TElHTTPSUser;
import obnorix.HTTP.Server.TElHTTPServerRequestParams;
import obnorix.HTTP.Server.TSBGetUserDigestAuthInfoEvent;
import obnorix.HTTP.Server.TSBVerifyUserAuthInfoEvent;
import obnorix.HTTP.TElHTTPUtils;
import obnorix.HTTP.TSBHTTPAuthMechanism;
import obnorix.HTTP.TSBHTTPHeadersEvent;
import obnorix.SSL.Server.TElSSLServer;
import obnorix.SSL.Server.TElSimpleSSLServerThread;
import obnorix.SSL.Server.TSBCertificateURLsEvent;
import obnorix.SSL.Server.TSBServerKeyNeededEvent;
import obnorix.SSL.Server.TSBServerSrpDbNeededEvent;
import obnorix.SSL.TElClientCertURLsSSLExtension;
import obnorix.SSL.TSBCiphersNegotiatedEvent;
import obnorix.SSL.TSBExtensionsPreparedEvent;
import obnorix.SSL.TSBExtensionsReceivedEvent;
import obnorix.SSL.TSBRenegotiationStartEvent;
import obnorix.SSL.TSBSSLExtensionDisposition;

/**
 * Extends the SSL server thread. createTransport swaps in a WebDAV server, and doSrvReceive,
 * doSrvSend and canReceive take a socketless path whenever FSocket is null.
 */
public class TElSimpleWebDAVServerThread extends TElSimpleSSLServerThread 
{
  /// <summary>
  /// The username authenticated on this connection.
  /// </summary>
  protected String FUsername;

  /// <summary>
  /// User-defined status code.
  /// </summary>
  int FUserStatusCode;

  /// <summary>
  /// Response headers.
  /// </summary>
  TElStringList FResponseHeaders;

  /// <summary>
  /// Input. Set during a "generic" request.
  /// </summary>
  byte[] FGenericInput;
  /// <summary>
  /// Input index. Set during a "generic" request.
  /// </summary>
  int FGenericInputIndex;
  /// <summary>
  /// Headers state. Set during a "generic" request.
  /// </summary>
  int FGenericOutputHeaderSkipped;
  /// <summary>
  /// If this flag is set, input/output streams will be used.
  /// </summary>
  boolean FGenericStreamMode;
  /// <summary>
  /// Request input stream.
  /// </summary>
  TElStream FGenericInputStream;
  /// <summary>
  /// Generic output stream.
  /// </summary>
  TElStream FGenericOutput;

  /**
   * Created by createTransport and used by setup, getDAVServer and getSSLServer. It stays null
   * until createTransport has run, and setup dereferences it without a check.
   */
  TElWebDAVServer FServer;

  /**
   * fpc_init_typed_consts_helper has an empty body, so this static block does no work when the
   * class loads.
   */
  static
  {
    fpc_init_typed_consts_helper();
  }

  /**
   * FGenericInput stays null and FGenericInputIndex stays at zero by Java default, so canReceive
   * reports nothing to read until a generic request sets them.
   */
  public TElSimpleWebDAVServerThread()
  {
    this.FUsername = SBStrUtils.EmptyString;
    this.FUserStatusCode = 0;
    this.FResponseHeaders = null;
    this.FGenericInputStream = null;
    this.FGenericOutput = null;
  }

  /**
   * Calls the owner's OnAfterCopyResource handler only when its method is assigned, otherwise it
   * does nothing. The first parameter is ignored and this thread is passed as sender. The status
   * holder goes through unchanged, so the handler can overwrite the code the transport reads back.
   */
  public final void doAfterCopyResource(DestructibleObject __dummyObject, 
    String APath, String ANewPath, TSBInteger var_AStatusCode)
  {
    if (getOwner_3().getOnAfterCopyResource().method.method != null)
      getOwner_3().getOnAfterCopyResource().invoke(this, APath, ANewPath, var_AStatusCode);
  }

  /**
   * Follows the same pattern as doAfterCopyResource: the owner's handler runs only if assigned,
   * and the status holder is shared with it.
   */
  public final void doAfterCreateCalendar(DestructibleObject __dummyObject, 
    String APath, TSBInteger var_AStatusCode)
  {
    if (getOwner_3().getOnAfterCreateCalendar().method.method != null)
      getOwner_3().getOnAfterCreateCalendar().invoke(this, APath, var_AStatusCode);
  }

  public final void doAfterCreateCollection(DestructibleObject __dummyObject, 
    String APath, TSBInteger var_AStatusCode)
  {
    if (getOwner_3().getOnAfterCreateCollection().method.method != null)
      getOwner_3().getOnAfterCreateCollection().invoke(this, APath, var_AStatusCode);
  }

  /**
   * The method name string lets one handler serve any HTTP verb that the transport routes here as
   * a custom request.
   */
  public final void doAfterCustomRequest(DestructibleObject __dummyObject, 
    String APath, String AMethod, TSBInteger var_AStatusCode)
  {
    if (getOwner_3().getOnAfterCustomRequest().method.method != null)
      getOwner_3().getOnAfterCustomRequest().invoke(this, APath, AMethod, var_AStatusCode);
  }

  /**
   * The download and upload after-events get only the path and the status holder. Offsets and data
   * are handled by the separate read and write events.
   */
  public final void doAfterDownloadResource(DestructibleObject __dummyObject, 
    String APath, TSBInteger var_AStatusCode)
  {
    if (getOwner_3().getOnAfterDownloadResource().method.method != null)
      getOwner_3().getOnAfterDownloadResource().invoke(this, APath, var_AStatusCode);
  }

  /**
   * The lock family has three stages: before, the lock itself in doLockResource, and this
   * after-event. Each stage reaches the owner only through its own handler.
   */
  public final void doAfterLockResource(DestructibleObject __dummyObject, 
    String APath, TSBInteger var_AStatusCode)
  {
    if (getOwner_3().getOnAfterLockResource().method.method != null)
      getOwner_3().getOnAfterLockResource().invoke(this, APath, var_AStatusCode);
  }

  public final void doAfterReadProperties(DestructibleObject __dummyObject, 
    String APath, TSBInteger var_AStatusCode)
  {
    if (getOwner_3().getOnAfterReadProperties().method.method != null)
      getOwner_3().getOnAfterReadProperties().invoke(this, APath, var_AStatusCode);
  }

  /**
   * Runs after doRefreshLock. As in the other after-events, the handler may still change the
   * status code through the holder.
   */
  public final void doAfterRefreshLock(DestructibleObject __dummyObject, 
    String APath, TSBInteger var_AStatusCode)
  {
    if (getOwner_3().getOnAfterRefreshLock().method.method != null)
      getOwner_3().getOnAfterRefreshLock().invoke(this, APath, var_AStatusCode);
  }

  /**
   * Paired with doBeforeRemoveResource and doRemoveResource. The forwarding rule is the same, so
   * an unassigned handler leaves the status holder as the transport set it.
   */
  public final void doAfterRemoveResource(DestructibleObject __dummyObject, 
    String APath, TSBInteger var_AStatusCode)
  {
    if (getOwner_3().getOnAfterRemoveResource().method.method != null)
      getOwner_3().getOnAfterRemoveResource().invoke(this, APath, var_AStatusCode);
  }

  /**
   * Both the source and the target path are passed on, so the handler can tell which side of the
   * rename it is dealing with.
   */
  public final void doAfterRenameResource(DestructibleObject __dummyObject, 
    String APath, String ANewPath, TSBInteger var_AStatusCode)
  {
    if (getOwner_3().getOnAfterRenameResource().method.method != null)
      getOwner_3().getOnAfterRenameResource().invoke(this, APath, ANewPath, var_AStatusCode);
  }

  public final void doAfterUnlockResource(DestructibleObject __dummyObject, 
    String APath, TSBInteger var_AStatusCode)
  {
    if (getOwner_3().getOnAfterUnlockResource().method.method != null)
      getOwner_3().getOnAfterUnlockResource().invoke(this, APath, var_AStatusCode);
  }

  /**
   * Runs once the upload sequence for a path is finished, after doUploadResourceCompleted.
   */
  public final void doAfterUploadResource(DestructibleObject __dummyObject, 
    String APath, TSBInteger var_AStatusCode)
  {
    if (getOwner_3().getOnAfterUploadResource().method.method != null)
      getOwner_3().getOnAfterUploadResource().invoke(this, APath, var_AStatusCode);
  }

  public final void doAfterWriteProperties(DestructibleObject __dummyObject, 
    String APath, TSBInteger var_AStatusCode)
  {
    if (getOwner_3().getOnAfterWriteProperties().method.method != null)
      getOwner_3().getOnAfterWriteProperties().invoke(this, APath, var_AStatusCode);
  }

  /**
   * The copy before-event gets both paths and the status holder, so a handler can refuse the copy
   * by setting a status code.
   */
  public final void doBeforeCopyResource(DestructibleObject __dummyObject, 
    String APath, String ANewPath, TSBInteger var_AStatusCode)
  {
    if (getOwner_3().getOnBeforeCopyResource().method.method != null)
      getOwner_3().getOnBeforeCopyResource().invoke(this, APath, ANewPath, var_AStatusCode);
  }

  public final void doBeforeCreateCalendar(DestructibleObject __dummyObject, 
    String APath, TSBInteger var_AStatusCode)
  {
    if (getOwner_3().getOnBeforeCreateCalendar().method.method != null)
      getOwner_3().getOnBeforeCreateCalendar().invoke(this, APath, var_AStatusCode);
  }

  public final void doBeforeCreateCollection(DestructibleObject __dummyObject, 
    String APath, TSBInteger var_AStatusCode)
  {
    if (getOwner_3().getOnBeforeCreateCollection().method.method != null)
      getOwner_3().getOnBeforeCreateCollection().invoke(this, APath, var_AStatusCode);
  }

  public final void doBeforeCustomRequest(DestructibleObject __dummyObject, 
    String APath, String AMethod, TSBInteger var_AStatusCode)
  {
    if (getOwner_3().getOnBeforeCustomRequest().method.method != null)
      getOwner_3().getOnBeforeCustomRequest().invoke(this, APath, AMethod, var_AStatusCode);
  }

  /**
   * The path arrives as a TSBString holder rather than a String, so the owner's handler can
   * replace the path that the rest of the download sequence uses.
   */
  public final void doBeforeDownloadResource(DestructibleObject __dummyObject, 
    TSBString var_APath, TSBInteger var_AStatusCode)
  {
    if (getOwner_3().getOnBeforeDownloadResource().method.method != null)
      getOwner_3().getOnBeforeDownloadResource().invoke(this, var_APath, var_AStatusCode);
  }

  /**
   * Lets the owner's handler answer through the status holder before doLockResource is reached.
   */
  public final void doBeforeLockResource(DestructibleObject __dummyObject, 
    String APath, TSBInteger var_AStatusCode)
  {
    if (getOwner_3().getOnBeforeLockResource().method.method != null)
      getOwner_3().getOnBeforeLockResource().invoke(this, APath, var_AStatusCode);
  }

  /**
   * Runs before the doReadProperty calls made for the path.
   */
  public final void doBeforeReadProperties(DestructibleObject __dummyObject, 
    String APath, TSBInteger var_AStatusCode)
  {
    if (getOwner_3().getOnBeforeReadProperties().method.method != null)
      getOwner_3().getOnBeforeReadProperties().invoke(this, APath, var_AStatusCode);
  }

  public final void doBeforeRefreshLock(DestructibleObject __dummyObject, 
    String APath, TSBInteger var_AStatusCode)
  {
    if (getOwner_3().getOnBeforeRefreshLock().method.method != null)
      getOwner_3().getOnBeforeRefreshLock().invoke(this, APath, var_AStatusCode);
  }

  /**
   * Paired with doRemoveResource, and shares the same status holder pattern.
   */
  public final void doBeforeRemoveResource(DestructibleObject __dummyObject, 
    String APath, TSBInteger var_AStatusCode)
  {
    if (getOwner_3().getOnBeforeRemoveResource().method.method != null)
      getOwner_3().getOnBeforeRemoveResource().invoke(this, APath, var_AStatusCode);
  }

  public final void doBeforeRenameResource(DestructibleObject __dummyObject, 
    String APath, String ANewPath, TSBInteger var_AStatusCode)
  {
    if (getOwner_3().getOnBeforeRenameResource().method.method != null)
      getOwner_3().getOnBeforeRenameResource().invoke(this, APath, ANewPath, var_AStatusCode);
  }

  /**
   * Unlike the per-resource events, this one also passes the connection id and the full request
   * parameters. The allow flag, status code and error text holders can all be changed by the
   * handler.
   */
  public final void doBeforeRequest(DestructibleObject __dummyObject, 
    TElHTTPServerRequestParams AParams, TSBBoolean var_AAllowRequest, TSBInteger var_AStatusCode, TSBString var_AErrorText)
  {
    if (getOwner_3().getOnBeforeRequest().method.method != null)
      getOwner_3().getOnBeforeRequest().invoke(this, getConnectionId(), AParams, var_AAllowRequest, var_AStatusCode, var_AErrorText);
  }

  /**
   * Runs before doUnlockResource for the path.
   */
  public final void doBeforeUnlockResource(DestructibleObject __dummyObject, 
    String APath, TSBInteger var_AStatusCode)
  {
    if (getOwner_3().getOnBeforeUnlockResource().method.method != null)
      getOwner_3().getOnBeforeUnlockResource().invoke(this, APath, var_AStatusCode);
  }

  /**
   * As with downloads, the path is a TSBString holder, so the handler can redirect the upload
   * target.
   */
  public final void doBeforeUploadResource(DestructibleObject __dummyObject, 
    TSBString var_APath, TSBInteger var_AStatusCode)
  {
    if (getOwner_3().getOnBeforeUploadResource().method.method != null)
      getOwner_3().getOnBeforeUploadResource().invoke(this, var_APath, var_AStatusCode);
  }

  /**
   * Runs before the doWriteProperty calls made for the path.
   */
  public final void doBeforeWriteProperties(DestructibleObject __dummyObject, 
    String APath, TSBInteger var_AStatusCode)
  {
    if (getOwner_3().getOnBeforeWriteProperties().method.method != null)
      getOwner_3().getOnBeforeWriteProperties().invoke(this, APath, var_AStatusCode);
  }

  /**
   * Forwards the overwrite flag and the copy depth unchanged. The handler reports the outcome
   * through the status holder.
   */
  public final void doCopyResource(DestructibleObject __dummyObject, 
    String APath, String ANewPath, boolean AOverwrite, TSBWebDAVDepth ADepth, TSBInteger var_AStatusCode)
  {
    if (getOwner_3().getOnCopyResource().method.method != null)
      getOwner_3().getOnCopyResource().invoke(this, APath, ANewPath, AOverwrite, ADepth, var_AStatusCode);
  }

  /**
   * Calendar creation has its own three-stage events, separate from collection creation.
   */
  public final void doCreateCalendar(DestructibleObject __dummyObject, 
    String APath, TSBInteger var_AStatusCode)
  {
    if (getOwner_3().getOnCreateCalendar().method.method != null)
      getOwner_3().getOnCreateCalendar().invoke(this, APath, var_AStatusCode);
  }

  /**
   * Forwards collection creation for the path. The handler reports the outcome through the status
   * holder.
   */
  public final void doCreateCollection(DestructibleObject __dummyObject, 
    String APath, TSBInteger var_AStatusCode)
  {
    if (getOwner_3().getOnCreateCollection().method.method != null)
      getOwner_3().getOnCreateCollection().invoke(this, APath, var_AStatusCode);
  }

  /**
   * Carries the method name as a plain String next to the path.
   */
  public final void doCustomRequest(DestructibleObject __dummyObject, 
    String APath, String AMethod, TSBInteger var_AStatusCode)
  {
    if (getOwner_3().getOnCustomRequest().method.method != null)
      getOwner_3().getOnCustomRequest().invoke(this, APath, AMethod, var_AStatusCode);
  }

  /**
   * Starts a download at the given offset. The bytes themselves are then supplied by
   * doReadResource.
   */
  public final void doDownloadResource(DestructibleObject __dummyObject, 
    String APath, long var_AOffset, TSBInteger var_AStatusCode)
  {
    if (getOwner_3().getOnDownloadResource().method.method != null)
      getOwner_3().getOnDownloadResource().invoke(this, APath, var_AOffset, var_AStatusCode);
  }

  /**
   * Runs after the doReadResource calls for the path, and before doAfterDownloadResource.
   */
  public final void doDownloadResourceCompleted(DestructibleObject __dummyObject, 
    String APath, TSBInteger var_AStatusCode)
  {
    if (getOwner_3().getOnDownloadResourceCompleted().method.method != null)
      getOwner_3().getOnDownloadResourceCompleted().invoke(this, APath, var_AStatusCode);
  }

  /**
   * Supplies the stored digest hash for a user. If ADenyLogin is set, it refuses at once without
   * looking at the user list or calling OnAuthAttempt. Otherwise it looks up the first user with
   * that name and lets OnAuthAttempt adjust the allow flag. It copies the stored hash out, and
   * records the username, only when the flag is still true and a user was found. Otherwise the
   * hash holder is set to an empty string.
   */
  public final void doGetDigestAuthInfo(DestructibleObject __dummyObject, 
    TElHTTPServerRequestParams AParams, String AUsername, boolean ADenyLogin, TSBString var_APasswordHA1, TSBBoolean var_AAllowLogin)
  {
    boolean userFound;
    TElHTTPSUser user;

    userFound = false;

    if (ADenyLogin)
    {
      TSBBoolean.assign(false).fpcDeepCopy(var_AAllowLogin);
      return;
    }

    // The user list is locked for the whole scan, and the finally block unlocks it even if a
    // lookup throws. Concurrent connections share this list.
    getOwner_3().getUsers().lock();
    try
    {
      user = null;
      
      // The loop stops at the first name match, so a later entry with the same name is never used
      // here.
      for (int i = 0, loopMax = getOwner_3().getUsers().getCount() - 1; i <= loopMax; i++)
      {
        if (SBStrUtils.stringEquals(getOwner_3().getUsers().getHTTPSUsers(i).getName(), AUsername, true))
        {
          userFound = true;
          user = getOwner_3().getUsers().getHTTPSUsers(i);
          break;
        }
      }
    }
    finally
    {
      getOwner_3().getUsers().unlock();
    }

    // The allow flag defaults to whether the name exists, and OnAuthAttempt can then override it.
    TSBBoolean.assign(userFound).fpcDeepCopy(var_AAllowLogin);
    // The handler gets the hash as a plain String, not a holder, so it can change the allow
    // decision but not the hash itself.
    if (getOwner_3().getOnAuthAttempt().method.method != null)
      getOwner_3().getOnAuthAttempt().invoke(this, getConnectionId(), AParams.getMethodStr(), AParams.getURL(), AParams.getAuthMethod(), AUsername, TSBString.assign(var_APasswordHA1), var_AAllowLogin);

    // Both conditions must hold. Example: the handler sets allow to true for an unknown name.
    // userFound is false and user is null, so the hash holder is cleared and FUsername is not
    // changed.
    if (!TSBBoolean.and(var_AAllowLogin, userFound))
      TSBString.assign("").fpcDeepCopy(var_APasswordHA1);
    else
    {
      TSBString.assign(user.getPasswordHA1()).fpcDeepCopy(var_APasswordHA1);
      // The username is recorded here and later passed to OnQueryQuota by doQueryQuota.
      FUsername = AUsername;
    }
  }

  /**
   * The owner's handler fills the supplied list with the property names for the path.
   */
  public final void doListProperties(DestructibleObject __dummyObject, 
    String APath, TElStringList var_APropertyList)
  {
    if (getOwner_3().getOnListProperties().method.method != null)
      getOwner_3().getOnListProperties().invoke(this, APath, var_APropertyList);
  }

  /**
   * The recursive flag is passed through. The handler fills the list and sets the status code.
   */
  public final void doListSubresources(DestructibleObject __dummyObject, 
    String APath, boolean ARecursive, TElStringList var_AList, TSBInteger var_AStatusCode)
  {
    if (getOwner_3().getOnListSubresources().method.method != null)
      getOwner_3().getOnListSubresources().invoke(this, APath, ARecursive, var_AList, var_AStatusCode);
  }

  /**
   * The handler receives the owner string, scope, depth and timeout, and returns the lock token
   * through the TSBString holder.
   */
  public final void doLockResource(DestructibleObject __dummyObject, 
    String APath, String AOwner, TSBWebDAVLockScope AScope, TSBWebDAVDepth ADepth, long var_ATimeout, TSBString var_ALockToken)
  {
    if (getOwner_3().getOnLockResource().method.method != null)
      getOwner_3().getOnLockResource().invoke(this, APath, AOwner, AScope, ADepth, var_ATimeout, var_ALockToken);
  }

  /**
   * Exposes the outgoing headers through FResponseHeaders only while OnPreparedHeaders runs.
   * getResponseHeader therefore returns data only when called from inside that handler.
   */
  public final void doPreparedHeaders(DestructibleObject __dummyObject, 
    TElStringList AHeaders)
  {
    FResponseHeaders = AHeaders;
    try
    {
      if (getOwner_3().getOnPreparedHeaders().method.method != null)
        getOwner_3().getOnPreparedHeaders().invoke(this, getConnectionId(), AHeaders);
    }
    finally
    {
      // The finally block clears the reference even when the handler throws, so the list is never
      // reachable after this call returns.
      FResponseHeaders = null;
    }
  }

  /**
   * Available is preset to Long.MAX_VALUE and used to 0 before the handler runs. With no handler
   * assigned, the quota is reported as unlimited and empty.
   */
  public final void doQueryQuota(DestructibleObject __dummyObject, 
    TSBLong var_AAvailable, TSBLong var_AUsed)
  {
    TSBLong.assign(Long.MAX_VALUE).fpcDeepCopy(var_AAvailable);
    TSBLong.assign(0L).fpcDeepCopy(var_AUsed);
    // FUsername is empty until doGetDigestAuthInfo or doVerifyUserAuthInfo accepts a login on this
    // connection.
    if (getOwner_3().getOnQueryQuota().method.method != null)
      getOwner_3().getOnQueryQuota().invoke(this, getConnectionId(), FUsername, var_AAvailable, var_AUsed);
  }

  /**
   * The handler returns the value for the property name and namespace through the TSBString
   * holder, and the outcome through the status holder.
   */
  public final void doReadProperty(DestructibleObject __dummyObject, 
    String APath, String APropertyName, String ANamespace, TSBString var_AValue, TSBInteger var_AStatusCode)
  {
    if (getOwner_3().getOnReadProperty().method.method != null)
      getOwner_3().getOnReadProperty().invoke(this, APath, APropertyName, ANamespace, var_AValue, var_AStatusCode);
  }

  /**
   * The handler copies up to AMaxLen bytes into AData and reports the count and total length
   * through the two integer holders.
   */
  public final void doReadResource(DestructibleObject __dummyObject, 
    byte[] AData, int AMaxLen, TSBInteger var_ABytesRead, TSBInteger var_ADataLen)
  {
    if (getOwner_3().getOnReadResource().method.method != null)
      getOwner_3().getOnReadResource().invoke(this, AData, AMaxLen, var_ABytesRead, var_ADataLen);
  }

  /**
   * The handler reports whether the lock token was refreshed through the boolean holder.
   */
  public final void doRefreshLock(DestructibleObject __dummyObject, 
    String APath, String ALockToken, long var_ATimeout, TSBBoolean var_ARefreshed)
  {
    if (getOwner_3().getOnRefreshLock().method.method != null)
      getOwner_3().getOnRefreshLock().invoke(this, APath, ALockToken, var_ATimeout, var_ARefreshed);
  }

  /**
   * Removes one property, identified by name and namespace, and reports the outcome through the
   * status holder.
   */
  public final void doRemoveProperty(DestructibleObject __dummyObject, 
    String APath, String APropertyName, String ANamespace, TSBInteger var_AStatusCode)
  {
    if (getOwner_3().getOnRemoveProperty().method.method != null)
      getOwner_3().getOnRemoveProperty().invoke(this, APath, APropertyName, ANamespace, var_AStatusCode);
  }

  /**
   * Forwards the removal of the path to the owner's handler.
   */
  public final void doRemoveResource(DestructibleObject __dummyObject, 
    String APath, TSBInteger var_AStatusCode)
  {
    if (getOwner_3().getOnRemoveResource().method.method != null)
      getOwner_3().getOnRemoveResource().invoke(this, APath, var_AStatusCode);
  }

  /**
   * The overwrite flag tells the handler whether an existing target may be replaced.
   */
  public final void doRenameResource(DestructibleObject __dummyObject, 
    String APath, String ANewPath, boolean AOverwrite, TSBInteger var_AStatusCode)
  {
    if (getOwner_3().getOnRenameResource().method.method != null)
      getOwner_3().getOnRenameResource().invoke(this, APath, ANewPath, AOverwrite, var_AStatusCode);
  }

  /**
   * Replaces socket reading when FSocket is null. Bytes left in FGenericInput are served first,
   * and the input stream only after they run out. Example: for a 100-byte request with maxCount
   * 64, the first call copies 64 bytes and the second copies 36. The third call finds rs at 0 and
   * moves on to the stream.
   */
  @Override
  public void doSrvReceive(DestructibleObject sender,
    byte[] data,
    int maxCount,
    TSBInteger count)
  {
    long rs, limit;
    if (FSocket == null)
    {
      // The count is reset first, so an early return with no data reports zero bytes.
      count.value = 0;
      limit = (FGenericInput == null) ? 0 : FGenericInput.length;
      rs = limit - FGenericInputIndex;
      if (rs > 0)
      {
        if (rs > maxCount)
          rs = maxCount;
        SBBufferUtils.sbMove(FGenericInput, FGenericInputIndex, data, 0, (int)rs);
        count.value = (int)rs;
        FGenericInputIndex += rs;
        // Returning here means a single call never mixes request bytes with stream data.
        return;
      }
      if (FGenericInputStream != null)
      {
        // What remains is the stream size minus its current position, capped at maxCount. At end
        // of stream the count stays zero.
        rs = SBStreams.streamPosition(FGenericInputStream);
        limit = SBStreams.streamSize(FGenericInputStream);
        limit -= rs;      
        if (limit == 0)
          return;
        if (limit > maxCount)
          limit = maxCount;
        // the stream reads through a one-element holder that wraps the target buffer
        byte[][] dataRef = new byte[1][];
        ArrayHelper.initArray(dataRef, 0);
        dataRef[0] = data;
        SBStreams.streamRead(FGenericInputStream, dataRef, 0, (int)limit);
        count.value = (int)limit;
      }
    }
    else
      super.doSrvReceive(sender, data, maxCount, count);
  }

  /**
   * Replaces socket writing when FSocket is null. In stream mode the bytes are dropped until the
   * header terminator has passed. FGenericOutputHeaderSkipped keeps that scan state across calls,
   * so a terminator split over two sends is still found.
   */
  @Override
  public void doSrvSend(DestructibleObject sender, byte[] buffer)
  {
    int i;
    if (FSocket == null)
    {
      // Byte-array requests set FGenericStreamMode to false, so the whole response, headers
      // included, reaches the memory stream. Once the state is 4, every later buffer is written in
      // full.
      if (!FGenericStreamMode || (FGenericOutputHeaderSkipped == 4))
        SBStreams.streamWrite(FGenericOutput, buffer);
      else
      {
        // A null buffer counts as empty. The loop does not run, the state stays below 4 and the
        // method returns without writing.
        i = (buffer != null) ? buffer.length : 0;
        int s = 0;
        // skip the response headers up to and including the first empty line (CR LF CR LF)
        while (s < i)
        {
          int PByte = buffer[s] & 0xFF;
          // The states mean: 0 none seen, 1 after CR, 2 after CR LF, 3 after CR LF CR, 4 headers
          // done. Example: for a buffer ending in "OK\r\n\r\nabc", state 4 is reached at the
          // second LF, with s pointing at 'a'.
          switch (FGenericOutputHeaderSkipped)
          {
            case 0:
              if (PByte == 13)
                FGenericOutputHeaderSkipped = 1;
              break;
            case 1:
              if (PByte == 10)
                FGenericOutputHeaderSkipped = 2;
              else if (PByte != 13)
                FGenericOutputHeaderSkipped = 0;
              break;
            case 2:
              if (PByte == 13)
                FGenericOutputHeaderSkipped = 3;
              else
                FGenericOutputHeaderSkipped = 0;
              break;
            // A CR here goes back to state 1, so in CR LF CR CR LF the last CR LF pair starts a
            // fresh match.
            case 3:
              if (PByte == 13)
                FGenericOutputHeaderSkipped = 1;
              else if (PByte == 10)
                FGenericOutputHeaderSkipped = 4;
              else
                FGenericOutputHeaderSkipped = 0;
              break;
          }
          s++;
          if (FGenericOutputHeaderSkipped == 4)
          {
            break;
          }
        }
        // If the terminator has not yet been seen, the whole buffer belongs to the headers and is
        // discarded.
        if (FGenericOutputHeaderSkipped != 4)
          return;
        // Writes only the body bytes after the terminator. In the example above, i minus s is 3,
        // which covers "abc".
        if (i != s)
          SBStreams.streamWrite(FGenericOutput, buffer, s, i - s);
      }
    }
    else
      super.doSrvSend(sender, buffer);
  }

  /**
   * The handler reports whether the token was released through the boolean holder.
   */
  public final void doUnlockResource(DestructibleObject __dummyObject, 
    String APath, String ALockToken, TSBBoolean var_AUnlocked)
  {
    if (getOwner_3().getOnUnlockResource().method.method != null)
      getOwner_3().getOnUnlockResource().invoke(this, APath, ALockToken, var_AUnlocked);
  }

  /**
   * Passes the byte offset and the file size of the upload. The data itself arrives later through
   * doWriteResource.
   */
  public final void doUploadResource(DestructibleObject __dummyObject, 
    String APath, long AOffset, int AFileSize, TSBInteger var_AStatusCode)
  {
    if (getOwner_3().getOnUploadResource().method.method != null)
      getOwner_3().getOnUploadResource().invoke(this, APath, AOffset, AFileSize, var_AStatusCode);
  }

  /**
   * Runs after the doWriteResource calls, and before doAfterUploadResource.
   */
  public final void doUploadResourceCompleted(DestructibleObject __dummyObject, 
    String APath, TSBInteger var_AStatusCode)
  {
    if (getOwner_3().getOnUploadResourceCompleted().method.method != null)
      getOwner_3().getOnUploadResourceCompleted().invoke(this, APath, var_AStatusCode);
  }

  /**
   * Checks the username and password with isValidPassword, then lets OnAuthAttempt override the
   * result. Unlike the digest path, the recorded name comes from the holder whenever the final
   * flag is true. A handler can therefore accept a name that is not in the user list, and
   * FUsername becomes that name.
   */
  public final void doVerifyUserAuthInfo(DestructibleObject __dummyObject, 
    TElHTTPServerRequestParams AParams, TSBHTTPAuthMechanism AAuthMechanism, TSBString var_AUsername, TSBString var_APassword, TSBBoolean var_AAllowLogin)
  {
    boolean result = isValidPassword(TSBString.assign(var_AUsername), TSBString.assign(var_APassword));
    TSBBoolean.assign(result).fpcDeepCopy(var_AAllowLogin);
    if (getOwner_3().getOnAuthAttempt().method.method != null)
      getOwner_3().getOnAuthAttempt().invoke(this, getConnectionId(), AParams.getMethodStr(), AParams.getURL(), AParams.getAuthMethod(), TSBString.assign(var_AUsername), TSBString.assign(var_APassword), var_AAllowLogin);
    if (TSBBoolean.assign(var_AAllowLogin))
      FUsername = TSBString.assign(var_AUsername);
  }

  /**
   * The handler stores the value for the property name and namespace, and reports the outcome
   * through the status holder.
   */
  public final void doWriteProperty(DestructibleObject __dummyObject, 
    String APath, String APropertyName, String ANamespace, String AValue, TSBInteger var_AStatusCode)
  {
    if (getOwner_3().getOnWriteProperty().method.method != null)
      getOwner_3().getOnWriteProperty().invoke(this, APath, APropertyName, ANamespace, AValue, var_AStatusCode);
  }

  /**
   * Each chunk of upload data is passed as a byte array together with the status holder.
   */
  public final void doWriteResource(DestructibleObject __dummyObject, 
    byte[] AData, TSBInteger var_AStatusCode)
  {
    if (getOwner_3().getOnWriteResource().method.method != null)
      getOwner_3().getOnWriteResource().invoke(this, AData, var_AStatusCode);
  }

  /**
   * Runs one request on this thread with no socket. The header text is fed first as bytes, then
   * the input stream as the body. The response body goes to output with its headers stripped. All
   * fields must be set before resume, because the thread reads them once it runs. waitFor blocks
   * the caller until the thread finishes. The output stream is not freed here.
   */
  public final void processGenericRequest(long timeout, String request, TElStream input,
    TElStream output)  
  {
    FGenericStreamMode = true;
    FGenericOutputHeaderSkipped = 0;
    FGenericInput = SBUtils.bytesOfString(request);
    FGenericInputIndex = 0;
    FGenericInputStream = input;
    FGenericOutput = output;
    resume();
    waitFor();
  }

  /**
   * Only the username is set explicitly. The generic-request fields keep their Java defaults until
   * a processGenericRequest call fills them.
   */
  public TElSimpleWebDAVServerThread(boolean createSuspended) {
    super(createSuspended);
    this.FUsername = SBStrUtils.EmptyString;
  }

  /**
   * Runs a complete raw request supplied as bytes and returns the whole raw response, headers
   * included, read from a memory stream created for this call. If the thread has terminated, an
   * empty array is returned instead.
   */
  public final byte[] processGenericRequest(long timeout, byte[] request)  
  {
    byte[] result;

    FGenericStreamMode = false;
    FGenericOutputHeaderSkipped = 0;
    FGenericInput = request;
    FGenericInputIndex = 0;
    FGenericInputStream = null;
    FGenericOutput = new TElMemoryStream();
    
    try
    {
      resume();
      waitFor();
      // getTerminated is checked after waitFor, and a terminated thread yields an empty result
      // rather than partial output.
      if (!getTerminated())
        result = SBStreams.streamReadAll(FGenericOutput);
      else
        result = SBUtils.emptyArray();
      
      return result;
    }
    finally
    {
      { Object[] attachedTempObjects = {FGenericOutput};SBUtils.freeAndNil(attachedTempObjects); TElStream t = (TElStream)attachedTempObjects[0]; FGenericOutput = t;}
    }
  }

  /*<TMETHOD>
  <NAME>create</NAME>
  <RETURN>TElSimpleWebDAVServerThread</RETURN>
  <PARAMS>
    <PARAM MODE="IN">
      <NAME>createSuspended</NAME>
      <TYPE>Boolean</TYPE>
    </PARAM>
  </PARAMS>
  <SUMMARY>
  <P>Tries to create an instance of the specified thread class.</P>
  </SUMMARY>
  <DESCRIPTION>
  
  <P>Call this method to create a TElSimpleWebDAVServerThread.</P>
  </DESCRIPTION>
  <KEYWORDS>
  </KEYWORDS>
  </TMETHOD>*/
  public static final class __fpc_virtualclassmethod_pv_t2118 extends VirtualClassMethodInvoker 
  {
    /**
     * Wraps an existing method record.
     */
    public __fpc_virtualclassmethod_pv_t2118(MethodRecord m) {
      super(m);
    }

    /**
     * Binds to the named method with the given parameter types on the target.
     */
    public __fpc_virtualclassmethod_pv_t2118(Object _target, String _methodName, Class[] _argTypes) {
      super(_target, _methodName, _argTypes);
    }

    public __fpc_virtualclassmethod_pv_t2118() {
    }

    /**
     * Boxes createSuspended as the single argument and casts the result back to this class.
     */
    public final TElSimpleWebDAVServerThread invoke(boolean createSuspended)  
    {
      return (TElSimpleWebDAVServerThread)invokeObjectFunc(new Object[] {createSuspended});
    }
  }

  /**
   * Builds an invoker bound to the static method create__fpcvirtualclassmethod__ with parameter
   * types (Class, boolean) on _cls, copies it into a fresh invoker, and calls it with
   * createSuspended.
   */
  public static TElSimpleWebDAVServerThread create(Class _cls, boolean createSuspended)  
  {
    __fpc_virtualclassmethod_pv_t2118 invoker = new __fpc_virtualclassmethod_pv_t2118();
    new __fpc_virtualclassmethod_pv_t2118(_cls, "create__fpcvirtualclassmethod__", new Class[] {Class.class, boolean.class}).fpcDeepCopy(invoker);
    return (TElSimpleWebDAVServerThread)invoker.invoke(createSuspended);
  }

  /**
   * Always builds a plain TElSimpleWebDAVServerThread. _cls is not consulted here.
   */
  public static TElSimpleWebDAVServerThread create__fpcvirtualclassmethod__(Class _cls, boolean createSuspended)  
  {
    return new TElSimpleWebDAVServerThread(createSuspended);
  }

  public static void fpc_init_typed_consts_helper()
  {
  }

  /**
   * Adds no cleanup of its own beyond the base class.
   */
  @Override
  public void Destroy()
  {
    super.Destroy();
  }

  /**
   * With no socket, the result is true while request bytes remain. The input stream is consulted
   * only in stream mode, and only once those bytes are used up. A byte-array request that has been
   * fully read therefore reports false.
   */
  @Override
  public boolean canReceive()
  {
    boolean result;

    if (FSocket == null)
    {
      result = (FGenericInput != null ? FGenericInput.length : 0) > FGenericInputIndex;
      if (!(result) && FGenericStreamMode)
      {
        if (FGenericInputStream != null)
        {
          result = SBStreams.streamSize(FGenericInputStream) > SBStreams.streamPosition(FGenericInputStream);
        }
        else
        {
          result = false;
        }
      }
    }
    else
    {
      result = super.canReceive();
    }
    return result;
  }

  /**
   * Delegates straight to the base class.
   */
  @Override
  public void cleanup()
  {
    super.cleanup();
  }

  /**
   * Keeps the new transport in FServer, because setup, getDAVServer and getSSLServer all reach it
   * through that field.
   */
  @Override
  public TElTransportControlBase createTransport()
  {
    FServer = new TElWebDAVServer();
    return FServer;
  }

  public TElWebDAVServer getDAVServer()
  {
    return FServer;
  }

  /**
   * Reads the content of the current output stream. processGenericRequest(long, byte[]) resets
   * that field in its finally block, so a call after that method returns does not see its memory
   * stream.
   */
  public final byte[] getGenericOutput()
  {
    byte[] result;

    if (FGenericOutput != null)
    {
      result = SBStreams.streamReadAll(FGenericOutput);
    }
    else
    {
      result = SBUtils.emptyArray();
    }
    return result;
  }

  /**
   * Casts FOwner, so an owner of any other class gives a ClassCastException.
   */
  public final TElSimpleWebDAVServer getOwner_3()
  {
    return ((TElSimpleWebDAVServer)(FOwner));
  }

  /**
   * An empty name returns the whole header block as text, and a non-empty name returns that
   * header's value. Outside doPreparedHeaders, FResponseHeaders is null and the result is an empty
   * string.
   */
  public final String getResponseHeader(String name)
  {
     String result;

    if (FResponseHeaders != null)
    {
      if (!(SBStrUtils.stringIsEmpty(name)))
      {
        result = TElHTTPUtils.getHeaderByName(FResponseHeaders, name);
      }
      else
      {
        result = FResponseHeaders.getText();
      }
    }
    else
    {
      result = SBStrUtils.EmptyString;
    }
    return result;
  }

  /**
   * Returns null until createTransport has assigned FServer.
   */
  @Override
  public TElSSLServer getSSLServer()
  {
    return (FServer == null)?null: FServer.FHTTPSServer.getSSLServer();
  }

  /**
   * Plain accessor. This class only stores the value through setUserStatusCode and never reads it
   * itself.
   */
  public int getUserStatusCode()
  {
    return FUserStatusCode;
  }

  /**
   * Empty until a login on this connection is accepted.
   */
  public String getUsername()
  {
    return FUsername;
  }

  /**
   * Scans every user whose name matches and returns true on the first password match. If a
   * password fails and getUniqueUsernames is true, the scan stops. Otherwise later entries with
   * the same name are tried. Example: with two "alice" entries and uniqueness off, a password
   * matching only the second entry still succeeds.
   */
  public final boolean isValidPassword(String ALogin, String APassword)
  {
    getOwner_3().getUsers().lock();
    try
    {
      boolean result = false;
      for (int i = 0, loopMax = getOwner_3().getUsers().getCount() - 1; i <= loopMax; i++)
      {
        if (SBStrUtils.stringEquals(getOwner_3().getUsers().getHTTPSUsers(i).getName(), ALogin, true))
        {
          if (getOwner_3().getUsers().getHTTPSUsers(i).isValidPassword(APassword))
          {
            result = true;
            // Returning from inside try still runs the finally block, so the user list is unlocked
            // on every path.
            return result;
          }
          if (getOwner_3().getUsers().getUniqueUsernames())
          {
            break;
          }
        }
      }
      return false;
    }
    finally
    {
      getOwner_3().getUsers().unlock();
    }
  }

  /**
   * Stores the value only. Nothing in this class acts on it.
   */
  public void setUserStatusCode(int AValue)
  {
    FUserStatusCode = AValue;
  }

  /**
   * Must run after createTransport, because it uses FServer without a check. It copies the owner's
   * settings onto the SSL control and the WebDAV server, then binds each event to a do* method of
   * this thread by name and parameter types.
   */
  @Override
  public void setup()
  {
    try
    {
      // The inner control of FServer's control is cast to TElSSLServer to set the TLS options
      // below.
      TElSSLServer ctl = (TElSSLServer)(FServer.getControl().getControl());
      ctl.setClientAuthentication(getOwner_3().getClientAuthentication());
      ctl.setAuthenticationLevel(getOwner_3().getAuthenticationLevel());
      ctl.setForceCertificateChain(getOwner_3().getForceCertificateChain());
      ctl.setIgnoreServerNameExtension(getOwner_3().getIgnoreServerNameExtension());
      ctl.setAllowPSKOnly(getOwner_3().getAllowPSKOnly());
      ctl.setForceFullAuthWithPSK(getOwner_3().getForceFullAuthWithPSK());
      ctl.setSessionTicketLifetime(getOwner_3().getSessionTicketLifetime());

      ctl.setKeyStorage(getOwner_3().getKeyStorage());
      ctl.setSessionPool(getOwner_3().getSessionPool());
      ctl.setOnlyWithExtendedMasterSecret(getOwner_3().getOnlyWithExtendedMasterSecret());
      ctl.configure(getOwner_3().getConfiguration());

      ctl.getExtensions().assign(getOwner_3().getExtensions());

      // Copies every cipher suite index from 0 to 241 from the owner, so the owner's choices are
      // applied index by index.
      for (int i = 0; i <= 241; i++)
      {
        ctl.setCipherSuite((short)(short)i, getOwner_3().getCipherSuite((short)i));
      }

      // Curve indexes run from 1 to 30 here, while point format indexes below start at 0.
      for (int i = 1; i <= 30; i++)
      {
        ctl.setECCurves(i, getOwner_3().getECCurves(i));
      }

      for (int i = 0; i <= 2; i++)
      {
        ctl.setECPoints(i, getOwner_3().getECPoints(i));
      }

      ctl.setECCurveType(getOwner_3().getECCurveType());

      // Certificate storages, versions, authentication and lock settings go to the WebDAV server
      // and its control, not to the SSL control.
      FServer.setSSLMode(getOwner_3().getUseTLS());
      FServer.setCertStorage(getOwner_3().getCertStorage());
      FServer.setClientCertStorage(getOwner_3().getClientCertStorage());
      FServer.setSSLVersions(getOwner_3().getVersions());

      FServer.getControl().setSSLOptions(getOwner_3().getOptions());
      FServer.getControl().setRenegotiationAttackPreventionMode(getOwner_3().getRenegotiationAttackPreventionMode());

      FServer.getControl().setAuthBasic(getOwner_3().getAuthBasic());
      FServer.getControl().setAuthDigest(getOwner_3().getAuthDigest());
      FServer.getControl().setAuthRealm(getOwner_3().getAuthRealm());
      FServer.getControl().setAuthDigestExpire(getOwner_3().getAuthDigestExpire());

      FServer.setDefaultLockTimeout(getOwner_3().getDefaultLockTimeout());
      FServer.setAllowInfinity(getOwner_3().getAllowInfinity());
      FServer.setPublishExclusiveLocks(getOwner_3().getPublishExclusiveLocks());
      FServer.setPublishSharedLocks(getOwner_3().getPublishSharedLocks());
      FServer.setDeleteWithProperties(getOwner_3().getDeleteWithProperties());
      // The file-system adapter and lock list come from the owner's current* methods rather than
      // from plain property getters.
      FServer.setFileSystemAdapter(getOwner_3().currentFSAdapter());
      FServer.setGlobalLockList(getOwner_3().currentLockList());
      FServer.getControl().setSRPCredentialStore(getOwner_3().getSRPCredentialStore());

      // Handlers are bound by method name and a Class list, with Class.forName("[B") naming
      // byte[]. These strings and types must stay in step with each do* method's signature.
      FServer.getControl().setOnGetSrpDb(new TSBServerSrpDbNeededEvent(this, "doGetSrpDb", new Class[]{DestructibleObject.class, String.class,
        Class.forName("[B"), Class.forName("[B"), Class.forName("[B"), Class.forName("[B")}));
      FServer.setOnSend(new TSBSendEvent(this, "doSrvSend", new Class[]{DestructibleObject.class, Class.forName("[B") }));
      FServer.setOnReceive(new TSBReceiveEvent(this, "doSrvReceive", new Class[]{DestructibleObject.class, Class.forName("[B"), Integer.TYPE, TSBInteger.class }));
      FServer.setOnOpenConnection(new TSBOpenConnectionEvent(this, "doSrvOpen", new Class[]{DestructibleObject.class }));
      FServer.setOnCloseConnection(new TSBCloseConnectionEvent(this, "doSrvClose", new Class[]{DestructibleObject.class, TSBCloseReason.class }));
      FServer.setOnSSLError(new TSBErrorEvent(this, "doSSLError", new Class[]{DestructibleObject.class, Integer.TYPE, Boolean.TYPE, Boolean.TYPE }));
      FServer.setOnCertificateValidate(new TSBCertificateValidateEvent(this, "doCertificateValidate", new Class[]{DestructibleObject.class, TElX509Certificate.class, TElX509CertificateValidateResult.class }));
      FServer.setOnCiphersNegotiated(new TSBCiphersNegotiatedEvent(this, "doCiphersNegotiated", new Class[]{DestructibleObject.class }));
      FServer.setOnExtensionsReceived(new TSBExtensionsReceivedEvent(this, "doExtensionsReceived", new Class[]{DestructibleObject.class, TSBSSLExtensionDisposition.class }));
      FServer.setOnExtensionsPrepared(new TSBExtensionsPreparedEvent(this, "doExtensionsPrepared", new Class[]{DestructibleObject.class, TSBSSLExtensionDisposition.class }));
      FServer.setOnKeyNeeded(new TSBServerKeyNeededEvent(this, "doKeyNeeded", new Class[]{DestructibleObject.class, Class.forName("[B"), TSBInteger.class }));
      FServer.setOnRenegotiationStart(new TSBRenegotiationStartEvent(this, "doRenegotiationStart", new Class[]{DestructibleObject.class, Boolean.TYPE, TSBBoolean.class }));
      FServer.setOnCertificateURLs(new TSBCertificateURLsEvent(this, "doCertificateURLs", new Class[]{DestructibleObject.class, TElClientCertURLsSSLExtension.class, TElMemoryCertStorage.class }));
      FServer.setOnGetUserDigestAuthInfo(new TSBGetUserDigestAuthInfoEvent(this, "doGetDigestAuthInfo", new Class[]{DestructibleObject.class, TElHTTPServerRequestParams.class, String.class, Boolean.TYPE, TSBString.class, TSBBoolean.class }));
      FServer.setOnVerifyUserAuthInfo(new TSBVerifyUserAuthInfoEvent(this, "doVerifyUserAuthInfo", new Class[]{DestructibleObject.class, TElHTTPServerRequestParams.class, TSBHTTPAuthMechanism.class, TSBString.class, TSBString.class, TSBBoolean.class }));
      FServer.setOnQueryQuota(new TSBWebDAVQueryQuotaEvent(this, "doQueryQuota", new Class[]{DestructibleObject.class, TSBLong.class, TSBLong.class }));

      FServer.setOnBeforeRequest(new TSBWebDAVBeforeRequestEvent(this, "doBeforeRequest", new Class[]{DestructibleObject.class, TElHTTPServerRequestParams.class, TSBBoolean.class, TSBInteger.class, TSBString.class}));

      // The prepared-headers event is set on the inner HTTPS server, not on FServer.
      FServer.FHTTPSServer.setOnPreparedHeaders(new TSBHTTPHeadersEvent(this, "doPreparedHeaders", new Class[]{DestructibleObject.class, TElStringList.class}));
      FServer.setOnBeforeCustomRequest(new TSBWebDAVBeforeCustomRequestEvent(this, "doBeforeCustomRequest", new Class[]{DestructibleObject.class, String.class, String.class, TSBInteger.class}));
      FServer.setOnCustomRequest(new TSBWebDAVCustomRequestEvent(this, "doCustomRequest", new Class[]{DestructibleObject.class, String.class, String.class, TSBInteger.class}));
      FServer.setOnAfterCustomRequest(new TSBWebDAVAfterCustomRequestEvent(this, "doAfterCustomRequest", new Class[]{DestructibleObject.class, String.class, String.class, TSBInteger.class}));

      FServer.setOnBeforeLockResource(new TSBWebDAVBeforeLockResourceEvent(this, "doBeforeLockResource", new Class[]{DestructibleObject.class, String.class, TSBInteger.class}));
      FServer.setOnLockResource(new TSBWebDAVLockResourceEvent(this, "doLockResource", new Class[]{DestructibleObject.class, String.class, String.class, TSBWebDAVLockScope.class, TSBWebDAVDepth.class, Long.TYPE, TSBString.class}));
      FServer.setOnAfterLockResource(new TSBWebDAVAfterLockResourceEvent(this, "doAfterLockResource", new Class[]{DestructibleObject.class, String.class, TSBInteger.class}));
      FServer.setOnBeforeRefreshLock(new TSBWebDAVBeforeRefreshLockEvent(this, "doBeforeRefreshLock", new Class[]{DestructibleObject.class, String.class, TSBInteger.class}));
      FServer.setOnRefreshLock(new TSBWebDAVRefreshLockEvent(this, "doRefreshLock", new Class[]{DestructibleObject.class, String.class, String.class, Long.TYPE, TSBBoolean.class}));
      FServer.setOnAfterRefreshLock(new TSBWebDAVAfterRefreshLockEvent(this, "doAfterRefreshLock", new Class[]{DestructibleObject.class, String.class, TSBInteger.class}));
      FServer.setOnBeforeUnlockResource(new TSBWebDAVBeforeUnlockResourceEvent(this, "doBeforeUnlockResource", new Class[]{DestructibleObject.class, String.class, TSBInteger.class}));
      FServer.setOnUnlockResource(new TSBWebDAVUnlockResourceEvent(this, "doUnlockResource", new Class[]{DestructibleObject.class, String.class, String.class, TSBBoolean.class}));
      FServer.setOnAfterUnlockResource(new TSBWebDAVAfterUnlockResourceEvent(this, "doAfterUnlockResource", new Class[]{DestructibleObject.class, String.class, TSBInteger.class}));

      FServer.setOnBeforeCreateCollection(new TSBWebDAVBeforeCreateCollectionEvent(this, "doBeforeCreateCollection", new Class[]{DestructibleObject.class, String.class, TSBInteger.class}));
      FServer.setOnCreateCollection(new TSBWebDAVCreateCollectionEvent(this, "doCreateCollection", new Class[]{DestructibleObject.class, String.class, TSBInteger.class}));
      FServer.setOnAfterCreateCollection(new TSBWebDAVAfterCreateCollectionEvent(this, "doAfterCreateCollection", new Class[]{DestructibleObject.class, String.class, TSBInteger.class}));

      FServer.setOnBeforeCreateCalendar(new TSBWebDAVBeforeCreateCalendarEvent(this, "doBeforeCreateCalendar", new Class[]{DestructibleObject.class, String.class, TSBInteger.class}));
      FServer.setOnCreateCalendar(new TSBWebDAVCreateCalendarEvent(this, "doCreateCalendar", new Class[]{DestructibleObject.class, String.class, TSBInteger.class}));
      FServer.setOnAfterCreateCalendar(new TSBWebDAVAfterCreateCalendarEvent(this, "doAfterCreateCalendar", new Class[]{DestructibleObject.class, String.class, TSBInteger.class}));

      FServer.setOnBeforeRenameResource(new TSBWebDAVBeforeRenameResourceEvent(this, "doBeforeRenameResource", new Class[]{DestructibleObject.class, String.class, String.class, TSBInteger.class}));
      FServer.setOnRenameResource(new TSBWebDAVRenameResourceEvent(this, "doRenameResource", new Class[]{DestructibleObject.class, String.class, String.class, Boolean.TYPE, TSBInteger.class}));
      FServer.setOnAfterRenameResource(new TSBWebDAVAfterRenameResourceEvent(this, "doAfterRenameResource", new Class[]{DestructibleObject.class, String.class, String.class, TSBInteger.class}));

      FServer.setOnBeforeCopyResource(new TSBWebDAVBeforeCopyResourceEvent(this, "doBeforeCopyResource", new Class[]{DestructibleObject.class, String.class, String.class, TSBInteger.class}));
      FServer.setOnCopyResource(new TSBWebDAVCopyResourceEvent(this, "doCopyResource", new Class[]{DestructibleObject.class, String.class, String.class, Boolean.TYPE, TSBWebDAVDepth.class, TSBInteger.class}));
      FServer.setOnAfterCopyResource(new TSBWebDAVAfterCopyResourceEvent(this, "doAfterCopyResource", new Class[]{DestructibleObject.class, String.class, String.class, TSBInteger.class}));

      FServer.setOnBeforeRemoveResource(new TSBWebDAVBeforeRemoveResourceEvent(this, "doBeforeRemoveResource", new Class[]{DestructibleObject.class, String.class, TSBInteger.class}));
      FServer.setOnRemoveResource(new TSBWebDAVRemoveResourceEvent(this, "doRemoveResource", new Class[]{DestructibleObject.class, String.class, TSBInteger.class}));
      FServer.setOnAfterRemoveResource(new TSBWebDAVAfterRemoveResourceEvent(this, "doAfterRemoveResource", new Class[]{DestructibleObject.class, String.class, TSBInteger.class}));

      FServer.setOnBeforeDownloadResource(new TSBWebDAVBeforeDownloadResourceEvent(this, "doBeforeDownloadResource", new Class[]{DestructibleObject.class, TSBString.class, TSBInteger.class}));
      FServer.setOnDownloadResource(new TSBWebDAVDownloadResourceEvent(this, "doDownloadResource", new Class[]{DestructibleObject.class, String.class, Long.TYPE, TSBInteger.class}));
      FServer.setOnReadResource(new TSBWebDAVReadResourceEvent(this, "doReadResource", new Class[]{DestructibleObject.class, Class.forName("[B"), Integer.TYPE, TSBInteger.class, TSBInteger.class}));
      FServer.setOnDownloadResourceCompleted(new TSBWebDAVDownloadResourceCompletedEvent(this, "doDownloadResourceCompleted", new Class[]{DestructibleObject.class, String.class, TSBInteger.class}));
      FServer.setOnAfterDownloadResource(new TSBWebDAVAfterDownloadResourceEvent(this, "doAfterDownloadResource", new Class[]{DestructibleObject.class, String.class, TSBInteger.class}));

      FServer.setOnBeforeUploadResource(new TSBWebDAVBeforeUploadResourceEvent(this, "doBeforeUploadResource", new Class[]{DestructibleObject.class, TSBString.class, TSBInteger.class}));
      FServer.setOnUploadResource(new TSBWebDAVUploadResourceEvent(this, "doUploadResource", new Class[]{DestructibleObject.class, String.class, Long.TYPE, Integer.TYPE, TSBInteger.class}));
      FServer.setOnWriteResource(new TSBWebDAVWriteResourceEvent(this, "doWriteResource", new Class[]{DestructibleObject.class, Class.forName("[B"), TSBInteger.class}));
      FServer.setOnUploadResourceCompleted(new TSBWebDAVUploadResourceCompletedEvent(this, "doUploadResourceCompleted", new Class[]{DestructibleObject.class, String.class, TSBInteger.class}));
      FServer.setOnAfterUploadResource(new TSBWebDAVAfterUploadResourceEvent(this, "doAfterUploadResource", new Class[]{DestructibleObject.class, String.class, TSBInteger.class}));

      FServer.setOnListSubresources(new TSBWebDAVListSubresourcesEvent(this, "doListSubresources", new Class[]{DestructibleObject.class, String.class, Boolean.TYPE, TElStringList.class, TSBInteger.class}));
      FServer.setOnListProperties(new TSBWebDAVListPropertiesEvent(this, "doListProperties", new Class[]{DestructibleObject.class, String.class, TElStringList.class}));

      FServer.setOnBeforeWriteProperties(new TSBWebDAVBeforeWritePropertiesEvent(this, "doBeforeWriteProperties", new Class[]{DestructibleObject.class, String.class, TSBInteger.class}));
      FServer.setOnWriteProperty(new TSBWebDAVWritePropertyEvent(this, "doWriteProperty", new Class[]{DestructibleObject.class, String.class, String.class, String.class, String.class, TSBInteger.class}));
      FServer.setOnAfterWriteProperties(new TSBWebDAVAfterWritePropertiesEvent(this, "doAfterWriteProperties", new Class[]{DestructibleObject.class, String.class, TSBInteger.class}));

      FServer.setOnBeforeReadProperties(new TSBWebDAVBeforeReadPropertiesEvent(this, "doBeforeReadProperties", new Class[]{DestructibleObject.class, String.class, TSBInteger.class}));
      FServer.setOnReadProperty(new TSBWebDAVReadPropertyEvent(this, "doReadProperty", new Class[]{DestructibleObject.class, String.class, String.class, String.class, TSBString.class, TSBInteger.class}));
      FServer.setOnAfterReadProperties(new TSBWebDAVAfterReadPropertiesEvent(this, "doAfterReadProperties", new Class[]{DestructibleObject.class, String.class, TSBInteger.class}));
      // doRemoveProperty is bound without before or after stages, unlike reads and writes of
      // properties.
      FServer.setOnRemoveProperty(new TSBWebDAVRemovePropertyEvent(this, "doRemoveProperty", new Class[]{DestructibleObject.class, String.class, String.class, String.class, TSBInteger.class}));
    }
    catch (Throwable thrown)
    {
      // Class.forName can throw the checked ClassNotFoundException, and rethrow passes it on
      // unchanged without wrapping.
      throw rethrow(thrown);
    }
  }

  // Rethrows any throwable, checked ones included, without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
  {
    // The cast to T is unchecked and erased at runtime, so the original throwable propagates with
    // its own type. The method never returns normally. The RuntimeException return type only lets
    // callers write throw rethrow(...).
    throw (T) thrown;
  }


}
