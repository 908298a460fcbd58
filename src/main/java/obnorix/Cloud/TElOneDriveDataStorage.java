/*
 * Connects the generic data-storage operations to OneDrive through the Microsoft Graph REST API.
 * Sign-in uses OAuth 2.0: startAuthorization either refreshes silently with a stored refresh token
 * or returns a URL for the user, and completeAuthorization exchanges the code the user gets back.
 * After sign-in the user, company and group drives are loaded into FDrives, and the inherited ds*
 * operations (acquire, list, read, write, copy, delete) become Graph requests. The perform*
 * helpers call checkTransport, which attaches the shared FHttpOutput reply buffer, and
 * checkAccessToken, which renews an expired token, before each request; all of them except
 * performDelete parse the buffered reply with parseServerResponse. Item URLs are built in two
 * layers, driveItemComposeUrl on top of driveComposeUrl, and transfer progress flows through proxy
 * streams that update the shared FProxy* fields.
 */
package obnorix.Cloud;

import app.crypto.support.DestructibleObject;

import java.util.Date;
import obnorix.Base.EElOAuth2ServerError;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBEncoding;
import obnorix.Base.SBJSON;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDumper;
import obnorix.Base.TElJsonArray;
import obnorix.Base.TElJsonEntity;
import obnorix.Base.TElJsonObject;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElOAuth2Client;
import obnorix.Base.TElOAuth2Request;
import obnorix.Base.TElStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBHTTPVersion;
import obnorix.Base.TSBOAuth2GrantType;
import obnorix.HTTP.Client.TElHTTPSClient;
import obnorix.HTTP.Client.TSBHTTPKeepAlivePolicy;
import app.crypto.support.ArrayHelper;
import app.crypto.support.StringArrays;

/**
 * OneDrive storage over Microsoft Graph. It builds the OAuth client and the Graph URLs and passes
 * copy and create requests to the inherited ds* operations.
 *
 * OneDrive drive and drive item operations: building drive and item URLs, reading drive
 * metadata, copying, creating and deleting items, with debug output along the way.
 *
 * OneDrive-backed data storage that sends drive-item calls as GET or PATCH requests and keeps
 * loaded drives in FDrives, keyed by drive ID.
 *
 * <p>Provides access to the user&apos;s OneDrive storage.</p>
 *
 * Data storage over the Microsoft Graph endpoints used below, covering user, company and group
 * drives.
 *
 * The component providing access to OneDrive.
 */
public class TElOneDriveDataStorage extends TElCustomDataStorage {
  /**
   * Drive used whenever an operation gets an empty drive ID. refreshDrives chooses it and
   * clearDrives resets it to null, so it always points into FDrives or is null.
   */
  protected TElOneDriveDrive FDefaultDrive;
  /**
   * Bytes moved so far in the current proxied transfer; the handleProxy* callbacks advance it.
   */
  protected long FProxyProcessed;
  /**
   * Expected size of the current proxied transfer. The value -1 tells handleProxyAfterWrite to
   * take the total from the HTTP response's content length on its first call.
   */
  protected long FProxyTotal;
  /**
   * Progress callback for the transfer in flight. createProxyStream and fullUpload copy the
   * caller's callback into this field, and the handleProxy* methods report through it, so each new
   * proxy replaces the previous proxy's callback.
   */
  protected TSBDataStorageProgressFunc FProxyProgressFunc = new TSBDataStorageProgressFunc();
  /**
   * An empty access token makes startAuthorization run the sign-in flow instead of returning at
   * once.
   */
  protected String FAccessToken = SBStrUtils.EmptyString;
  /**
   * The empty date means no known expiry, and checkAccessToken then skips renewal altogether.
   */
  protected Date FAccessTokenExpiresAt = SBDateUtils.emptyDateTime();
  /**
   * The default chunk is 3,276,800 bytes, ten times the 327,680-byte step that
   * setChunkedUploadChunkSize rounds to.
   */
  protected long FChunkedUploadChunkSize = 3276800L;
  /**
   * Streams of at most 4,194,304 bytes (4 MiB) go up in a single PUT, and larger ones through a
   * chunked upload session. setChunkedUploadThreshold never raises the value above this default.
   */
  protected long FChunkedUploadThreshold = 4194304L;
  protected String FClientId;
  /**
   * The chained assignment gives both FClientId and FClientSecret the empty string.
   */
  protected String FClientSecret = FClientId = SBStrUtils.EmptyString;
  /**
   * Loaded drives, keyed by drive ID with each TElOneDriveDrive stored as the entry's object.
   * refreshDrives swaps in a whole new list, and clearDrives frees the drive objects.
   */
  protected TElStringList FDrives = new TElStringList();
  /**
   * HTTP transport supplied through setHttpClient. It is never created here, and checkTransport
   * fails with 129039 while it is null.
   */
  protected TElHTTPSClient FHttpClient;
  /**
   * Reply buffer owned by this instance. checkTransport creates it on demand and attaches it as
   * the client's output stream, and parseServerResponse reads every JSON reply from it.
   */
  protected TElMemoryStream FHttpOutput;
  /**
   * Exists only during sign-in: startAuthorization creates it, and it is freed once tokens are
   * stored or a new sign-in starts. completeAuthorization refuses to run while it is null.
   */
  protected TElOAuth2Client FOAuth;
  /**
   * Selects read-only rather than read-write file scopes in createOAuthClient.
   */
  protected boolean FReadOnly;
  /**
   * An empty value makes createOAuthClient use the out-of-band redirect URN.
   */
  protected String FRedirectUrl;
  /**
   * Survives closeSession, so startAuthorization can try a silent refresh before falling back to
   * interactive sign-in.
   */
  protected String FRefreshToken;
  /**
   * How much of each drive source loadDrives fetches: ordinal 0 skips the source, 1 loads only the
   * owner's default drive, and any other value loads the owner's whole drive collection.
   */
  protected TSBOneDriveDrivesUsage FUseCompanyDrives;
  protected TSBOneDriveDrivesUsage FUseGroupsDrives;
  protected TSBOneDriveDrivesUsage FUseUserDrives;

  static {
    fpc_init_typed_consts_helper();
  }

  /**
   * Acquires an object on the default drive using its unique identifier.
   */
  public final TElOneDriveDataStorageObject acquireObject(String objectId) {
    // Without a default drive the drive ID stays empty, which driveComposeUrl turns into the
    // signed-in user's own drive (/me/drive).
    TElOneDriveDrive drive = FDefaultDrive;
    String driveId;
    if (drive != null) {
      driveId = drive.getID();
    }
    else {
      driveId = SBStrUtils.EmptyString;
    }
    // The params object exists only for this call and is freed in finally whether or not the
    // acquire throws.
    TElOneDriveOperationParams params = new TElOneDriveOperationParams(driveId, objectId);
    try {
      return (TElOneDriveDataStorageObject)(dsAcquireObject(params));
    }
    finally {
      SBUtils.freeAndNil(new Object[]{ params });
    }
  }

  /**
   * Sends a file through a OneDrive upload session, creating the session when the file has none or
   * continuing from offset when it has one. Each pass of the loop PUTs at most
   * FChunkedUploadChunkSize bytes with Content-Range offset..offset+length-1 out of total. Example
   * with total 8,000,000 and the default chunk of 3,276,800: the ranges are 0-3276799, then
   * 3276800-6553599, then 6553600-7999999 as the last chunk, after which the server's item JSON is
   * loaded into file.
   */
  public final void chunkedUpload(TElOneDriveFile file, TElStream stream, long offset, long total, TSBDataStorageProgressFunc progressFunc) {
    TSBDataStorageProgressFunc progressFuncCopy = ProgressFuncCopier.copyProgressFunc(progressFunc);
    TElDumper dumper = SBDumper.Dumper;
    // Diagnostic dump only. It runs when a dumper is installed with a non-zero level and does not
    // affect the upload; the same guard recurs throughout the class.
    if ((dumper != null) && (dumper.getLevel().fpcOrdinal() != 0)) {
      if (file != null) {
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "ChunkedUpload", "Obj DriveID: " + file.getDriveID());
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "ChunkedUpload", "Obj ID: " + file.getID());
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "ChunkedUpload", "Obj FUploadSessionUrl: " + file.FUploadSessionUrl);
      }
      if (stream != null) {
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "ChunkedUpload", "Data:");
        SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "ChunkedUpload", stream);
      }
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "ChunkedUpload", "Uploaded: " + SBStrUtils.intToStr(offset));
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "ChunkedUpload", "Total: " + SBStrUtils.intToStr(total));
    }
    // A saved session URL means resumeUpload has already chosen offset, so the source stream is
    // moved to that byte.
    if (!SBStrUtils.stringIsEmpty(file.FUploadSessionUrl)) {
      // an upload session already exists: continue from the given offset
      SBStreams.setStreamPosition(stream, offset);
    }
    else {
      // The ':/<name>:/createUploadSession' suffix addresses a child of the parent by name.
      // driveItemComposeUrl encodes it after the parent's item URL, and the reply carries the
      // session's uploadUrl.
      String operation = SBStrUtils.format(":/%s:/createUploadSession", new Object[]{ file.getName() });
      String url = driveItemComposeUrl(file.getDriveID(), file.getParentID(), operation);
      SBUtils.releaseString(new String[]{ operation });
      // No body is sent, so performPost adds Content-Length: 0; only status 200 is accepted. The
      // uploadUrl is stored on the file so that a later write can resume the same session.
      TElJsonObject object = performPost(url, null, 200, false);
      try {
        SBUtils.releaseString(new String[]{ url });
        file.FUploadSessionUrl = object.getStringValue("uploadUrl");
      }
      finally {
        SBUtils.freeAndNil(new Object[]{ object });
      }
    }
    // Seeding the shared counters here makes progress reports continue from the resume point
    // instead of restarting at zero.
    FProxyProcessed = offset;
    FProxyTotal = total;
    try {
      // the upload session URL is used without the OAuth2 credentials
      FHttpClient.setUseOAuth2(false);
      FHttpClient.getRequestParameters().setPassword(SBStrUtils.EmptyString);
      try {
        while (true) {
          long length;
          boolean lastChunk;
          int putResult;
          // length starts as what is left to send. If that fits in one chunk, this pass is the
          // last; otherwise length is clamped to the chunk size.
          length = total - offset;
          lastChunk = false;
          if (length <= FChunkedUploadChunkSize) {
            lastChunk = true;
          }
          else {
            length = FChunkedUploadChunkSize;
          }
          // checkTransport runs before every PUT so the reply buffer is emptied, and the final
          // parseServerResponse then sees only the last chunk's reply.
          checkTransport();
          FHttpClient.getRequestParameters().setContentRangeStart(offset);
          FHttpClient.getRequestParameters().setContentRangeEnd(offset + length - 1);
          FHttpClient.getRequestParameters().setContentRangeFullSize(total);
          // The proxy is built over the source stream with this chunk's offset and length as a
          // read proxy, so handleProxyAfterRead reports progress while the HTTP client consumes
          // the chunk.
          TElProxyStream proxy = createProxyStream(stream, offset, length, true, progressFuncCopy);
          try {
            putResult = FHttpClient.put(file.FUploadSessionUrl, proxy, false);
            // 202 acknowledges a middle chunk, and 200 or 201 come with the final one. Any other
            // status aborts with error 129075, carrying the status and the failing offset.
            if ((putResult != 202) && (putResult != 200) && (putResult != 201)) {
              throw new EElOneDriveDataStorageError(129075, putResult, "Failed to upload a chunk at offset %d", (int)offset);
            }
          }
          finally {
            SBUtils.freeAndNil(new Object[]{ proxy });
          }
          // Middle chunks advance offset by length and loop; only the last chunk reaches the reply
          // parsing below.
          if (!lastChunk) {
            offset = offset + length;
            continue;
          }
          // After the last chunk the reply must be item JSON, so parsing raises on an empty or
          // non-object body.
          TElJsonObject object = parseServerResponse(true);
          // The finished session URL goes through releaseString by reference, and the result is
          // stored back on the file before the item data is loaded.
          String[] sessionUrl = new String[]{ file.FUploadSessionUrl };
          SBUtils.releaseString(sessionUrl);
          file.FUploadSessionUrl = sessionUrl[0];
          file.load(object, true);
          break;
        }
      }
      finally {
        // Restores bearer-token authentication even when a chunk fails, so later Graph requests
        // carry the access token again.
        FHttpClient.getRequestParameters().setPassword(FAccessToken);
        FHttpClient.setUseOAuth2(true);
      }
    }
    catch (EElOneDriveDataStorageError err) {
      // 129042 is the error reportProgress raises when the progress callback sets Cancel. A
      // cancelled upload deletes its server session so it cannot be resumed. Every other error
      // leaves FUploadSessionUrl in place for resumeUpload, and the error is rethrown in both
      // cases.
      if (err.getErrorCode() == 129042) {
        // the upload session is dropped on the server and forgotten
        String sessionUrl = file.FUploadSessionUrl;
        file.FUploadSessionUrl = SBStrUtils.EmptyString;
        performDelete(sessionUrl, 204);
      }
      throw err;
    }
  }

  /**
   * Wraps stream in a TElProxyStream over offset and length and attaches the matching progress
   * hook. read=true (uploads, where the HTTP client reads from the proxy) uses
   * handleProxyAfterRead; read=false (downloads, where the client writes into it) uses
   * handleProxyAfterWrite. The callback is stored in the shared FProxyProgressFunc, and the caller
   * owns and frees the returned proxy.
   */
  public final TElProxyStream createProxyStream(TElStream stream, long offset, long length, boolean read, TSBDataStorageProgressFunc progressFunc) {
    TElProxyStream baseResult;
    TSBDataStorageProgressFunc progressFuncCopy = ProgressFuncCopier.copyProgressFunc(progressFunc);
    baseResult = new TElProxyStream(stream, offset, length, true);
    if (!read) {
      // The event names its handler by method name and by a (DestructibleObject, long) signature,
      // so renaming handleProxyAfterWrite or changing its parameters breaks this wiring at run
      // time. The same holds for handleProxyAfterRead.
      baseResult.setOnAfterWrite(new TSBProxyStreamReadWriteEvent(this, "handleProxyAfterWrite", new Class<?>[]{DestructibleObject.class, Long.TYPE}));
    }
    else {
      baseResult.setOnAfterRead(new TSBProxyStreamReadWriteEvent(this, "handleProxyAfterRead", new Class<?>[]{DestructibleObject.class, Long.TYPE}));
    }
    // fpcDeepCopy copies the caller's callback into FProxyProgressFunc, the field both handlers
    // read.
    progressFuncCopy.fpcDeepCopy(FProxyProgressFunc);
    return baseResult;
  }

  /**
   * Acquires an object and reports information about the result of the operation.
   */
  @Override
  public TElCustomDataStorageObject dsAcquireObject(DestructibleObject params) {
    TElOneDriveDataStorageObject result;
    String driveId;
    String objectId;
    String url;
    TElJsonObject object;
    // Null params address the root of the default drive: both IDs stay empty, and
    // driveItemComposeUrl builds the /root endpoint.
    if (params == null) {
      driveId = "";
      objectId = "";
    }
    else if (params instanceof TElOneDriveOperationParams) {
      driveId = ((TElOneDriveOperationParams)(params)).getDriveID();
      objectId = ((TElOneDriveOperationParams)(params)).getObjectID();
    }
    else {
      // Only TElOneDriveOperationParams are understood; any other params type fails with 129030.
      throw new EElOneDriveDataStorageError(129030, "Bad parameters");
    }
    TElOneDriveDrive drive = FDefaultDrive;
    // An empty drive ID falls back to the default drive when one is loaded. With no default drive,
    // the empty ID reaches driveComposeUrl and selects /me/drive.
    if (SBStrUtils.stringIsEmpty(driveId) && (drive != null)) {
      url = driveItemComposeUrl(drive.getID(), objectId, SBStrUtils.EmptyString);
    }
    else {
      url = driveItemComposeUrl(driveId, objectId, SBStrUtils.EmptyString);
    }
    dsStartOperation(TSBDataStorageOperation.dsoReadInfo);
    object = performGet(url, 200, false);
    try {
      dsFinishOperation(TSBDataStorageOperation.dsoReadInfo);
      SBUtils.releaseString(new String[]{ url });
      // createDataObject returns null for JSON that is neither a folder, a root nor a file, and
      // null is then returned without loading. The drive ID passed here is the requested one,
      // which stays empty when the default drive supplied the URL.
      result = createDataObject(driveId, object);
      if (result != null) {
        try {
          result.load(object, false);
        }
        catch (Throwable ex) {
          // A failed load frees the half-built object before rethrowing, so the caller never
          // receives it.
          SBUtils.freeAndNil(new Object[]{ result });
          throw ex;
        }
      }
    }
    finally {
      // The reply JSON is freed on every path, including when load throws.
      SBUtils.freeAndNil(new Object[]{ object });
    }
    return result;
  }

  /**
   * Deletes an object acquired with acquireObject.
   */
  @Override
  public void dsDeleteObject(TElCustomDataStorageObject[] obj, DestructibleObject params) {
    // A null slot returns without a request. A non-OneDrive object is rejected before anything is
    // sent.
    if (obj[0] != null) {
      if (!(obj[0] instanceof TElOneDriveDataStorageObject)) {
        throw new EElOneDriveDataStorageError(129030, "Bad parameters");
      }
    }
    else {
      return;
    }
    dsStartOperation(TSBDataStorageOperation.dsoDelete);
    // The item is deleted on the server first, with 204 required. Local state is only changed
    // after that succeeds.
    driveItemDelete(((TElOneDriveDataStorageObject)(obj[0])).getDriveID(), ((TElOneDriveDataStorageObject)(obj[0])).getID());
    dsFinishOperation(TSBDataStorageOperation.dsoDelete);
    // A deleted folder may be registered as a special folder of its drive. Removing it there keeps
    // the drive from referring to an object that the inherited delete may free.
    if (obj[0] instanceof TElOneDriveFolder) {
      TElOneDriveDrive drive = ((TElOneDriveFolder)(obj[0])).getDrive();
      if (drive != null) {
        drive.removeSpecialFolder((TElOneDriveFolder)(obj[0]));
      }
    }
    // The inherited delete takes the slot by reference; the one-element array carries back
    // whatever it stores there.
    TElCustomDataStorageObject[] inherited = new TElCustomDataStorageObject[]{ obj[0] };
    super.dsDeleteObject(inherited, params);
    obj[0] = inherited[0];
  }

  @Override
  public boolean dsGetSecMetadata(TElCustomDataStorageObject obj, DestructibleObject params, byte[][] secMetadata) {
    // Security metadata is not supported; this method and dsSetSecMetadata throw 129067 on every
    // call.
    throw new EElOneDriveDataStorageError(129067, "Unsupported operation");
  }

  @Override
  public void dsList(DestructibleObject params, TElDataStorageObjectList list) {
    String driveId;
    String filter;
    String objectId;
    // Null params list the root of the default drive with no filter.
    if (params == null) {
      driveId = "";
      filter = "";
      objectId = "";
    }
    else if (params instanceof TElOneDriveListParams) {
      driveId = ((TElOneDriveListParams)(params)).getDriveID();
      objectId = ((TElOneDriveListParams)(params)).getObjectID();
      filter = ((TElOneDriveListParams)(params)).getFilter();
    }
    else {
      throw new EElOneDriveDataStorageError(129030, "Bad parameters");
    }
    dsStartOperation(TSBDataStorageOperation.dsoList);
    String url;
    TElOneDriveDrive drive = FDefaultDrive;
    if (SBStrUtils.stringIsEmpty(driveId) && (drive != null)) {
      url = driveItemComposeUrl(drive.getID(), objectId, "/children");
    }
    else {
      url = driveItemComposeUrl(driveId, objectId, "/children");
    }
    // A filter becomes a URL-encoded OData $filter query parameter. listFolders passes 'folder ne
    // null' to keep only folders.
    if (!SBStrUtils.stringIsEmpty(filter)) {
      url = url + "?" + "$filter" + "=" + SBEncoding.urlEncode(filter);
    }
    // the listing is returned in pages linked by "@odata.nextLink"
    do {
      // Each page must answer 200 with a non-empty JSON body. Items from every page are appended
      // to the same list, and a failure part-way leaves the earlier pages' items in it.
      TElJsonObject object = performGet(url, 200, false);
      try {
        SBUtils.releaseString(new String[]{ url });
        loadItems(driveId, object, list);
        // The next link is a complete URL and is used as is for the following GET. A reply without
        // it yields the empty default and ends the loop.
        url = object.getStringValue("@odata.nextLink", SBStrUtils.EmptyString);
      }
      finally {
        SBUtils.freeAndNil(new Object[]{ object });
      }
    } while (!SBStrUtils.stringIsEmpty(url));
    dsFinishOperation(TSBDataStorageOperation.dsoList);
  }

  @Override
  public TElCustomDataStorageObject dsRawCopyObject(TElCustomDataStorageObject obj, DestructibleObject params, byte[] secMetadata, boolean includeMetadata, TSBDataStorageProgressFunc progressFunc) {
    progressFunc.fpcDeepCopy(new TSBDataStorageProgressFunc());
    if (!(obj instanceof TElOneDriveDataStorageObject)) {
      throw new EElOneDriveDataStorageError(129030, "Bad parameters");
    }
    // Null params are allowed and send empty target IDs with no new name; any other params type
    // fails with 129030.
    if ((params != null) && !(params instanceof TElOneDriveCopyParams)) {
      throw new EElOneDriveDataStorageError(129030, "Bad parameters");
    }
    dsStartOperation(TSBDataStorageOperation.dsoCopy);
    TElOneDriveDataStorageObject source = (TElOneDriveDataStorageObject)(obj);
    String driveId = source.getDriveID();
    String objectId = source.getID();
    TElOneDriveCopyParams copyParams = (TElOneDriveCopyParams)(params);
    if (copyParams != null) {
      // driveItemCopy expects 202 and allows an empty reply, so the reply carries no item to build
      // an object from, and null is returned.
      driveItemCopy(driveId, objectId, copyParams.getDriveID(), copyParams.getObjectID(), copyParams.getNewName());
    }
    else {
      driveItemCopy(driveId, objectId, SBStrUtils.EmptyString, SBStrUtils.EmptyString, SBStrUtils.EmptyString);
    }
    dsFinishOperation(TSBDataStorageOperation.dsoCopy);
    return null;
  }

  @Override
  public void dsRawWriteBlock(TElStream stream, long offset, long size, byte[] secMetadata, boolean lastBlock, long[] written, TElCustomDataStorageObject obj, DestructibleObject params, TSBDataStorageProgressFunc progressFunc) {
    progressFunc.fpcDeepCopy(new TSBDataStorageProgressFunc());
    // Block writes are not supported; whole objects go through dsRawWriteObject.
    throw new EElOneDriveDataStorageError(129067, "Unsupported operation");
  }

  @Override
  public void dsReleaseObject(TElCustomDataStorageObject[] obj, DestructibleObject params) {
    // retained folders are kept alive by their drive
    if (!(obj[0] instanceof TElOneDriveFolder) || !isRetainedFolder((TElOneDriveFolder)(obj[0]))) {
      // Retained folders skip the inherited release, so the caller's slot keeps its reference and
      // the drive keeps the object.
      TElCustomDataStorageObject[] inherited = new TElCustomDataStorageObject[]{ obj[0] };
      super.dsReleaseObject(inherited, params);
      obj[0] = inherited[0];
    }
  }

  @Override
  public void dsSetSecMetadata(byte[] secMetadata, TElCustomDataStorageObject obj, DestructibleObject params) {
    throw new EElOneDriveDataStorageError(129067, "Unsupported operation");
  }

  /**
   * Uploads the whole stream in one PUT to the existing file's /content endpoint and reloads the
   * file from the returned item JSON, with status 200 and a body required. Progress flows through
   * a read proxy over the entire stream, with FProxyTotal set to the stream size and
   * FProxyProcessed starting at 0.
   */
  public final void fullUpload(TElOneDriveFile file, TElStream stream, TSBDataStorageProgressFunc progressFunc) {
    TElProxyStream proxy;
    String url;
    TSBDataStorageProgressFunc progressFuncCopy = ProgressFuncCopier.copyProgressFunc(progressFunc);
    TElDumper dumper = SBDumper.Dumper;
    if ((dumper != null) && (dumper.getLevel().fpcOrdinal() != 0)) {
      if (file != null) {
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "FullUpload", "Result DriveID: " + file.getDriveID());
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "FullUpload", "Result ID: " + file.getID());
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "FullUpload", "Result Description: " + file.getDescription());
      }
      if (stream != null) {
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "FullUpload", "Data:");
        SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "FullUpload", stream);
      }
    }
    FProxyTotal = SBStreams.streamSize(stream);
    FProxyProcessed = 0;
    // The callback must be stored before the PUT starts because handleProxyAfterRead reads
    // FProxyProgressFunc on the first read.
    progressFuncCopy.fpcDeepCopy(FProxyProgressFunc);
    url = driveItemComposeUrl(file.getDriveID(), file.getID(), "/content");
    proxy = new TElProxyStream(stream);
    try {
      // This proxy covers the whole stream, unlike the per-chunk proxies from createProxyStream;
      // the hook is wired by method name, as there.
      proxy.setOnAfterRead(new TSBProxyStreamReadWriteEvent(this, "handleProxyAfterRead", new Class<?>[]{DestructibleObject.class, Long.TYPE}));
      TElJsonObject object = performPut(url, proxy, 200, false);
      try {
        file.load(object, true);
      }
      finally {
        SBUtils.freeAndNil(new Object[]{ object });
      }
    }
    finally {
      SBUtils.freeAndNil(new Object[]{ proxy });
      SBUtils.releaseString(new String[]{ url });
    }
  }

  /**
   * Reports before adding count, so each report shows the bytes finished before this read.
   * Example: with a total of 1000 and reads of 400 then 600, the reports are 0 and then 400, and
   * FProxyProcessed ends at 1000. Uploads report under the dsoWrite operation.
   */
  public final void handleProxyAfterRead(DestructibleObject sender, long count) {
    reportProgress(FProxyProgressFunc, TSBDataStorageOperation.dsoWrite, FProxyTotal, FProxyProcessed);
    FProxyProcessed = FProxyProcessed + count;
  }


	/**
	 * Downloads bytes of a file from its FDownloadUrl into Stream, optionally limited to a byte
	 * range, and stores the resulting size of Stream in Read[0]. An Offset below zero counts as
	 * zero and a Size of -1 means up to the end. With both negative no Range header is sent and
	 * the whole file comes back, which is how dsRawReadObject reads an object. A Size of 0 returns
	 * at once with Read[0] = 0.
	 */
	@Override
	public void dsRawReadBlock(long Offset, long Size, 
		TElStream Stream, long[] Read,
		TElCustomDataStorageObject Object, 
		DestructibleObject Params, TSBDataStorageProgressFunc Progress) {

		TSBDataStorageProgressFunc LocalProgress;
		int RequestRangeID;
		boolean ProxyNeeded;

		LocalProgress = ProgressFuncCopier.copyProgressFunc(Progress);

		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(),  "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "DSRawReadBlock",  "Offset: " + SBStrUtils.intToStr(Offset));
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(),  "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "DSRawReadBlock",  "Size: " + SBStrUtils.intToStr(Size));
				if (Stream != null) {
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, this.getInternalObjectID(),  "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "DSRawReadBlock", "Stream:");
					SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, this.getInternalObjectID(),  "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "DSRawReadBlock", Stream);
				}
		}

		// Read is reset before validation, so a rejected call still leaves 0 in the caller's slot.
		Read[0] = 0;
		if (!(Object instanceof TElOneDriveFile)) {
			throw new EElOneDriveDataStorageError(129030, "Bad parameters");
		}
		if (Size == 0) {
			return;
		}

		// The transport and token checks are made here because this GET bypasses performGet.
		checkTransport();
		checkAccessToken();

		String Url;
		Url = ((TElOneDriveFile) Object).FDownloadUrl;

		// A proxy is inserted only when the caller gave a progress callback; otherwise the body is
		// written straight into Stream.
		ProxyNeeded = ((LocalProgress.method.method != null));
		String ReqRangeHeader;
		if ((Offset >= 0) || (Size > 0)) // Offset < 0 makes Offset = 0
		{
			if (Offset < 0) {
				Offset = 0;
			}
			// Examples: Offset 100 and Size 50 give 'Range: bytes=100-149'; Offset -1 and Size 50
			// give 'bytes=0-49'; Offset 100 and Size -1 give the open range 'bytes=100-'.
			ReqRangeHeader = "Range: bytes=" + SBStrUtils.intToStr(Offset) + "-";
			if (Size > 0) {
				ReqRangeHeader = ReqRangeHeader + SBStrUtils.intToStr(Offset + Size - 1);
			}
			// The header's index is kept so the finally block removes exactly this header and
			// leaves the client's other custom headers in place.
			RequestRangeID = FHttpClient.getRequestParameters().getCustomHeaders().add(ReqRangeHeader);
		}
		else {
			RequestRangeID = -1;
		}
		if (!ProxyNeeded) {
			FHttpClient.setOutputStream(Stream);
		}
		else {
			// FProxyTotal takes Size. For a whole-file read Size is -1, which makes
			// handleProxyAfterWrite replace the total with the response content length on the
			// first write.
			FProxyTotal = Size;
			FProxyProcessed = 0;
			FHttpClient.setOutputStream(createProxyStream(Stream, 0, Size, false, LocalProgress));
		}
		if (ProxyNeeded) {
			dsStartOperation(TSBDataStorageOperation.dsoRead);
		}
		try {
			FHttpClient.get(Url);
			// 200 answers a request without a range and 206 is the partial-content answer to the
			// Range header. Anything else raises 129029 with the status and reason phrase.
			if ((FHttpClient.getServerStatusCode() != 200) && (FHttpClient.getServerStatusCode() != 206)) {
				throw new EElOneDriveDataStorageError(129029, FHttpClient.getServerStatusCode(),"HTTP request to OneDriver server failed. Status: %d. Message: %s.",
						FHttpClient.getServerStatusCode(), FHttpClient.getServerReasonPhrase());
			}

			// An empty body never fires the write hook, so one 0-of-0 report is sent to let the
			// caller see the read finish.
			if (ProxyNeeded && FHttpClient.getContentLength() == 0) {
				reportProgress(LocalProgress, TSBDataStorageOperation.dsoRead, 0, 0);
			}

			// Read[0] is the size of the whole target stream, so it equals the downloaded count
			// only when Stream started empty.
			Read[0] = SBStreams.streamSize(Stream);
			if (ProxyNeeded) {
				dsFinishOperation(TSBDataStorageOperation.dsoRead);
			}
		} finally {

			if (RequestRangeID >= 0) {
				FHttpClient.getRequestParameters().getCustomHeaders().removeAt(RequestRangeID);
			}

			// When a proxy was installed the client's output is not Stream, and the proxy is
			// detached and freed. In both branches the output is reset to null so the next
			// checkTransport re-attaches the internal buffer.
			if (FHttpClient.getOutputStream() != Stream) {
				TElStream t = FHttpClient.getOutputStream();
				FHttpClient.setOutputStream(null);

				Object[] OutputRef = {t};
				SBUtils.freeAndNil(OutputRef);
			}
			else {
				FHttpClient.setOutputStream(null);
			}
		}
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(),  "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "DSRawReadBlock", "Read: " + SBStrUtils.intToStr(Read[0]));
		}
	}

	/**
	 * Reads a whole object by calling dsRawReadBlock with Offset and Size both -1, so no Range
	 * header is sent; the read count is discarded.
	 */
	@Override
	public void dsRawReadObject(TElStream Stream,
		TElCustomDataStorageObject Object, DestructibleObject Params, TSBDataStorageProgressFunc Progress) {

		TSBDataStorageProgressFunc LocalProgress;

		LocalProgress = ProgressFuncCopier.copyProgressFunc(Progress);

		long ReadCount[] = {0};
		dsRawReadBlock(-1, -1, Stream, ReadCount, Object, Params, LocalProgress);
	}

	/**
	 * Writes Stream either to an existing file (Object set) or to a new file described by
	 * TElOneDriveCreateParams (Object null). For an existing file a saved upload session is
	 * resumed at the offset resumeUpload reports; otherwise streams up to FChunkedUploadThreshold
	 * bytes use one PUT and larger ones go in chunks. Example with the default threshold: FullSize
	 * 4,194,304 uses fullUpload and 4,194,305 uses chunkedUpload.
	 */
	@Override
	public void dsRawWriteObject(TElStream Stream,
		long Size, byte[] Metadata, TElCustomDataStorageObject Object,
		DestructibleObject Params, TSBDataStorageProgressFunc Progress) {

		TSBDataStorageProgressFunc LocalProgress;

		LocalProgress = ProgressFuncCopier.copyProgressFunc(Progress);
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			if (Stream != null) {
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, this.getInternalObjectID(),  "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "DSRawWriteObject", "Stream:");
				SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, this.getInternalObjectID(),  "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "DSRawWriteObject", Stream);
			}
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(),  "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "DSRawWriteObject",  "Count: " + SBStrUtils.intToStr(Size));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(),  "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "DSRawWriteObject", "Metadata:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(),  "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "DSRawWriteObject", Metadata, 0, Metadata != null ? Metadata.length : 0);
		}
		// Separate metadata is refused with 129030 whenever the array is non-empty; null and empty
		// arrays pass.
		if (Metadata != null && Metadata.length != 0) {
			throw new EElOneDriveDataStorageError(129030, "Bad parameters");
		}
		String UploadUrl;
		if (Object != null) {
			// For an existing object, a null stream returns without writing or starting an
			// operation.
			if (Stream == null) return;

			if (!(Object instanceof TElOneDriveFile)) {
				throw new EElOneDriveDataStorageError(129074, "Wrong object type");
			}

			long StartOffset, FullSize;
			TElOneDriveFile OneDriveFile = (TElOneDriveFile) Object;
			if (!SBStrUtils.stringIsEmpty(OneDriveFile.FUploadSessionUrl)) {
				// resumeUpload returns 0 when it cannot read the session or drops it, so the
				// upload then starts from the first byte.
				StartOffset = resumeUpload(OneDriveFile);
			}
			else {
				StartOffset = 0;
			}

			// Size caps the upload only when it is positive and smaller than the stream. Example:
			// Size 1000 with a 5000-byte stream uploads 1000 bytes, while Size 0 or -1 uploads all
			// 5000.
			FullSize = SBDataStorageUtils.tryGetStreamSize(Stream);
			if ((Size > 0) && (Size < FullSize)) {
				FullSize = Size;
			}

			dsStartOperation(TSBDataStorageOperation.dsoWrite);
			// A pending session forces the chunked path even for small files, so the upload
			// continues in the same session instead of starting over.
			if (SBStrUtils.stringIsEmpty(OneDriveFile.FUploadSessionUrl) && FChunkedUploadThreshold >= FullSize) {
				fullUpload(OneDriveFile, Stream, LocalProgress);
			}
			else {
				// Protected upload streams may only go through the single PUT; in chunked mode
				// they fail with 129026.
				if (Stream instanceof TElProtectedObjectUploadStream) {
					throw new EElOneDriveDataStorageError(129026, "Cannot write protected objects in chunked mode.");
				}
				chunkedUpload(OneDriveFile, Stream, StartOffset, FullSize, LocalProgress);
			}
			dsFinishOperation(TSBDataStorageOperation.dsoWrite);
		}
		else {
			// Creating a file needs TElOneDriveCreateParams; null or any other params type fails
			// with 129030.
			if ((Params == null) || !(Params instanceof TElOneDriveCreateParams)) {
				throw new EElOneDriveDataStorageError(129030, "Bad parameters");
			}
			TElOneDriveCreateParams ObjectParams = (TElOneDriveCreateParams) Params;
			// The ':/<name>:/content' suffix addresses a child of the given parent by name, so the
			// PUT writes the stream as that child's content.
			String Path = SBStrUtils.format(":/%s:/content", new Object[] {ObjectParams.getName()});
			UploadUrl = driveItemComposeUrl(ObjectParams.getDriveID(), ObjectParams.getObjectID(), Path);
			String[] PathRef = {Path};
			SBUtils.releaseString(PathRef);
			// expectedStatus 0 turns off performPut's own status check, so both 200 and 201 can be
			// accepted here. Any other status goes to raiseServerError, which always throws.
			TElJsonObject Response = performPut(UploadUrl, Stream, 0, false);
			try {
				if ((FHttpClient.getServerStatusCode() != 200) && (FHttpClient.getServerStatusCode() != 201)) {
					int StatusCode = FHttpClient.getServerStatusCode();
					TElJsonObject[] ResponseRef = new TElJsonObject[1];
					ResponseRef[0] = Response;
					raiseServerError(StatusCode, ResponseRef);
					Response = ResponseRef[0];
				}
				// When the caller asks for the created item, a TElOneDriveFile with an empty drive
				// ID is loaded from the reply and handed back through the params. If load throws,
				// the object is freed, no created object is set and the write still completes.
				if (((TElOneDriveCreateParams) Params).getObjectExpected()) {
					TElOneDriveFile NewObject = new TElOneDriveFile(this, "");
					try {
						NewObject.load(Response, false);
						((TElOneDriveCreateParams) Params).setCreatedObject(NewObject);
					} catch (Throwable E) {
						Object[] NewObjectRef = {NewObject};
						SBUtils.freeAndNil(NewObjectRef);
					}
				}
			} finally {

				// The reply JSON is freed on every path.
				Object[] ResponseHolder = {Response};
				SBUtils.freeAndNil(ResponseHolder);
			}
		}
	}

	/**
	 * Download progress hook: it adds Count after each write and then reports the running total as
	 * dsoRead. Example: a whole-file read sets FProxyTotal to -1; on a first write of 4096 bytes
	 * with a content length of 10,000 it reports 0 of 10,000, then 4096 of 10,000.
	 */
	public final void handleProxyAfterWrite(DestructibleObject Sender, long Count) {
		// The total size is unknown until the server reports the content length.
		if (FProxyTotal == -1) {
			FProxyTotal = FHttpClient.getContentLength();
			if (FProxyProcessed == 0) {
				reportProgress(FProxyProgressFunc, TSBDataStorageOperation.dsoRead, FProxyTotal, 0);
			}
		}
		FProxyProcessed += Count;
		reportProgress(FProxyProgressFunc, TSBDataStorageOperation.dsoRead, FProxyTotal, FProxyProcessed);
	}

	/**
	 * Invokes the callback only when it holds a method, with Cancel reset to false first. A
	 * callback that sets Cancel turns into error 129042, which chunkedUpload takes as a user
	 * cancel and answers by deleting its upload session.
	 */
	public final void reportProgress(TSBDataStorageProgressFunc Progress,
		TSBDataStorageOperation Operation, long Total, long Current) {

		TSBBoolean Cancel = new TSBBoolean();

		Progress = ProgressFuncCopier.copyProgressFunc(Progress);
		if (Progress.method.method != null) {
			TSBBoolean.assign(false).fpcDeepCopy(Cancel);
			Progress.invoke(Operation, Total, Current, null, Cancel);
			if (TSBBoolean.assign(Cancel)) {
				throw new EElOneDriveDataStorageError(129042, "Operation interrupted by user");
			}
		}
	}

	/**
	 * Acquires an item by explicit drive and item ID or path. An empty DriveID falls back to the
	 * default drive inside dsAcquireObject, and the params are freed on every path.
	 */
	public final TElOneDriveDataStorageObject acquireObject(
		String DriveID, String ObjectID)
	{
		TElOneDriveOperationParams OpParams;
		OpParams = new TElOneDriveOperationParams(DriveID, ObjectID);
		try
		{
			return (TElOneDriveDataStorageObject) dsAcquireObject(OpParams);
		} finally {

			Object[] OpParamsRef = {OpParams};
			SBUtils.freeAndNil(OpParamsRef);
		}
	}

	/**
	 * Starts or resumes sign-in. It returns an empty string when the session is usable, or the
	 * authorization URL the user must open otherwise. With an access token already set, nothing is
	 * sent and the empty string comes back. Otherwise the session is reset, a stored refresh token
	 * is tried first, and only when none exists, the server answers without finishing, or it is
	 * rejected with invalid_grant does a new authorization start; completeAuthorization must then
	 * be given the code.
	 */
	public final String startAuthorization() {

		String __result = "";
		TElOAuth2Request Req;

		// Any OAuth client left from an unfinished sign-in is freed before anything else, even
		// when the access token is already set.
		Object[] OAuthRef = {FOAuth};
		SBUtils.freeAndNil(OAuthRef);
		FOAuth = (TElOAuth2Client) OAuthRef[0];
		if (SBStrUtils.stringIsEmpty(FAccessToken)) {
			// closeSession frees the drives, closes the HTTP connection and frees the reply
			// buffer, but keeps FRefreshToken, which the refresh below depends on.
			closeSession();
			// checkTransport recreates and attaches the reply buffer that closeSession freed,
			// because the token reply is read from it.
			checkTransport();

			// Prepare HTTP transport.
			FHttpClient.setUseCompression(false);
			// Token requests must not carry the old bearer token, so OAuth2 mode stays off and the
			// password empty until new tokens arrive.
			FHttpClient.setUseOAuth2(false);
			FHttpClient.getRequestParameters().setPassword("");
			FHttpClient.setMaxRedirections(3);
			FHttpClient.setKeepAlivePolicy(TSBHTTPKeepAlivePolicy.kapPreferKeepAlive);
			FHttpClient.setHTTPVersion(TSBHTTPVersion.hvHTTP11);

			// Initialize OAuth client
			FOAuth = createOAuthClient();

			// Silent path: with a stored refresh token a refresh request is tried before any user
			// interaction.
			if (!SBStrUtils.stringIsEmpty(FRefreshToken)) {
				boolean LoggedIn = false;

				FOAuth.setRefreshToken(FRefreshToken);
				Req = FOAuth.refresh();

				// Send refresh request and process server response.
				try
				{
					// The refresh request's headers are installed only for this POST and cleared
					// in finally, so they never reach later Graph calls.
					FHttpClient.getRequestParameters().getCustomHeaders().assign(Req.getHeader());
					SBStreams.streamClear(FHttpOutput);
					try {
						FHttpClient.post(Req.getURL(), Req.getBody());
					} finally {
						FHttpClient.getRequestParameters().getCustomHeaders().clear();
					}
					// The reply is copied out and the buffer cleared before processing, so a later
					// parse cannot pick up the token response.
					byte[] ServerResponse = SBStreams.streamReadAll(FHttpOutput);

					SBStreams.streamClear(FHttpOutput);

					Object[] ReqRef = {Req};
					SBUtils.freeAndNil(ReqRef);
					Req = (TElOAuth2Request) ReqRef[0];
					try {
						// process returns null when the reply completed the exchange. A non-null
						// request means more steps are needed: LoggedIn stays false, the request
						// is freed in finally and the code falls through to a new authorization.
						Req = FOAuth.process(FHttpClient.getResponseHeaders(), ServerResponse);
						// No follow-up request means the refreshed tokens were accepted.
						if (Req == null)
						{
							FAccessToken = FOAuth.getAccessToken();
							FAccessTokenExpiresAt = FOAuth.getExpiresAt();
							// The server may leave out a new refresh token, and the stored one is
							// then kept.
							if (!SBStrUtils.stringIsEmpty(FOAuth.getRefreshToken())) {
								FRefreshToken = FOAuth.getRefreshToken();
							}

							FHttpClient.getRequestParameters().setPassword(FAccessToken);
							FHttpClient.setUseOAuth2(true);
							FHttpClient.getRequestParameters().getCustomHeaders().clear();

							Object[] ClientRef = {FOAuth};
							SBUtils.freeAndNil(ClientRef);
							FOAuth = (TElOAuth2Client) ClientRef[0];

							// Drives are loaded right after sign-in, so FDrives and FDefaultDrive
							// are ready when the empty string is returned.
							refreshDrives();
							LoggedIn = true;
						}
					} catch (EElOAuth2ServerError E) {
						// Only invalid_grant, the OAuth error for a refresh token that is no
						// longer accepted, is absorbed; every other OAuth error propagates.
						if (!E.getError().equals("invalid_grant")) {
							throw E; // Continue with code request if refresh token has expired.
						}
						// The rejected refresh token is released so it is not sent again.
						String[] RefreshTokenRef = {FRefreshToken};
						SBUtils.releaseString(RefreshTokenRef);
						FRefreshToken = RefreshTokenRef[0];
					}
				}
				finally
				{
					Object[] ReqRef = {Req};
					SBUtils.freeAndNil(ReqRef);
					Req = (TElOAuth2Request) ReqRef[0];
				}
				if (LoggedIn) {
					return __result;
				}
			}

			// start yields the request whose URL the user must visit. That URL becomes the return
			// value, and the request object is freed right away.
			Req = FOAuth.start();

			try {
				__result = Req.getURL();
			} finally {
				Object[] ReqRef = {Req};
				SBUtils.freeAndNil(ReqRef);
				Req = (TElOAuth2Request) ReqRef[0];
			}
		}
		return __result;
	}
    /**
     * Looks up a child of parentFolder by relative path. A name without a leading slash gets ':/'
     * and one with a slash gets ':', so 'a.txt' and '/a.txt' both become ':/a.txt'. With a parent
     * ID that is empty or '/', the URL ends in '/root:/a.txt'; otherwise the suffix is URL-encoded
     * after '/items/<id>'. Items that are neither folder nor file give null.
     */
    public final TElOneDriveDataStorageObject acquireObject(final TElOneDriveFolder parentFolder, final String name) {
        // Debug dump
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            if (parentFolder != null) {
                String[] driveIdLine = new String[1];
                ArrayHelper.initStrings(driveIdLine, 0);
                driveIdLine[0] = "";
                ArrayHelper.concat("Parent DriveID: ", parentFolder.getDriveID(), driveIdLine);
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "AcquireObject", driveIdLine[0]);
                String[] idLine = new String[1];
                ArrayHelper.initStrings(idLine, 0);
                idLine[0] = "";
                ArrayHelper.concat("Parent ID: ", parentFolder.getID(), idLine);
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "AcquireObject", idLine[0]);
            }
            String[] nameLine = new String[1];
            ArrayHelper.initStrings(nameLine, 0);
            nameLine[0] = "";
            ArrayHelper.concat("Name: ", name, nameLine);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "AcquireObject", nameLine[0]);
        }
        final String effectiveName;
        if (!SBStrUtils.stringStartsWith(name, "/")) {
            String[] nameParts = new String[1];
            ArrayHelper.initStrings(nameParts, 0);
            nameParts[0] = "";
            ArrayHelper.concat(":/", name, nameParts);
            effectiveName = nameParts[0];
        } else {
            String[] nameParts = new String[1];
            ArrayHelper.initStrings(nameParts, 0);
            nameParts[0] = "";
            ArrayHelper.concat(":", name, nameParts);
            effectiveName = nameParts[0];
        }
        // The parent's drive ID is used as given, so a parent with an empty drive ID resolves
        // against /me/drive.
        String requestUrl = driveItemComposeUrl(parentFolder.getDriveID(), parentFolder.getID(), effectiveName);
        String[] releasedName = new String[1];
        ArrayHelper.initStrings(releasedName, 0);
        releasedName[0] = effectiveName;
        SBUtils.releaseString(releasedName);
        TElJsonObject jsonObject;
        TElOneDriveDataStorageObject removed;
        dsStartOperation(TSBDataStorageOperation.dsoReadInfo);
        jsonObject = performGet(requestUrl, 200, false);
        try {
            dsFinishOperation(TSBDataStorageOperation.dsoReadInfo);
            String[] releasedUrl = new String[1];
            ArrayHelper.initStrings(releasedUrl, 0);
            releasedUrl[0] = requestUrl;
            SBUtils.releaseString(releasedUrl);
            // createDataObject picks the class from the item JSON; a failed load frees it before
            // rethrowing, and the JSON is freed in finally either way.
            removed = createDataObject(parentFolder.getDriveID(), jsonObject);
            try {
                if (removed != null) {
                    removed.load(jsonObject, false);
                }
            } catch (java.lang.Throwable t) {
                Object[] os = {removed};
                SBUtils.freeAndNil(os);
                removed = (TElOneDriveDataStorageObject) os[0];
                throw t;
            }
        } finally {
            Object[] os = {jsonObject};
            SBUtils.freeAndNil(os);
            jsonObject = (TElJsonObject) os[0];
        }
        return removed;
    }

    /**
     * Defaults: embedded metadata mode and overwrite on, read-write scopes, the user's drives at
     * default usage, and company and group drives off. No transport exists until setHttpClient is
     * called.
     */
    public TElOneDriveDataStorage() {
        this.FEmbeddedMetadataMode = true;
        this.FHttpClient = null;
        this.FHttpOutput = null;
        this.FOAuth = null;
        this.FOverwrite = true;
        this.FReadOnly = false;
        this.FRefreshToken = this.FRedirectUrl = SBStrUtils.EmptyString;
        this.FUseCompanyDrives = this.FUseGroupsDrives = TSBOneDriveDrivesUsage.oduNone;
        this.FUseUserDrives = TSBOneDriveDrivesUsage.oduDefault;
    }

    /**
     * Closes the session first, which frees the drives, the OAuth client and the reply buffer,
     * then frees whatever owned objects remain and releases the token and client credentials
     * before the inherited teardown.
     */
    @Override
    public void Destroy() {
        closeSession();
        // The supplied HTTP client is not freed; only its link to the internal buffer is dropped.
        if (this.FHttpClient != null) this.FHttpClient.setOutputStream(null);;
        Object[] outputHolder = {this.FHttpOutput};
        SBUtils.freeAndNil(outputHolder);
        this.FHttpOutput = (TElMemoryStream) outputHolder[0];
        Object[] oauthHolder = {this.FOAuth};
        SBUtils.freeAndNil(oauthHolder);
        this.FOAuth = (TElOAuth2Client) oauthHolder[0];
        Object[] drivesHolder = {this.FDrives};
        SBUtils.freeAndNil(drivesHolder);
        this.FDrives = (TElStringList) drivesHolder[0];
        String[] accessToken = new String[1];
        ArrayHelper.initStrings(accessToken, 0);
        accessToken[0] = this.FAccessToken;
        SBUtils.releaseString(accessToken);
        this.FAccessToken = accessToken[0];
        String[] clientId = new String[1];
        ArrayHelper.initStrings(clientId, 0);
        clientId[0] = this.FClientId;
        SBUtils.releaseString(clientId);
        this.FClientId = clientId[0];
        String[] clientSecret = new String[1];
        ArrayHelper.initStrings(clientSecret, 0);
        clientSecret[0] = this.FClientSecret;
        SBUtils.releaseString(clientSecret);
        this.FClientSecret = clientSecret[0];
        super.Destroy();
    }

    /**
     * Deletes the server-side upload session, with 204 expected, and then releases the file's
     * session URL. EElOneDriveServerError from the delete is swallowed, so the local URL is
     * dropped even when the server refused the delete; other errors propagate before the URL is
     * touched.
     */
    public final void cancelUpload(final TElOneDriveFile file) {
        // Debug dump
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && file != null) {
            String[] driveIdLine = new String[1];
            ArrayHelper.initStrings(driveIdLine, 0);
            driveIdLine[0] = "";
            ArrayHelper.concat("Obj DriveID: ", file.getDriveID(), driveIdLine);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "CancelUpload", driveIdLine[0]);
            String[] idLine = new String[1];
            ArrayHelper.initStrings(idLine, 0);
            idLine[0] = "";
            ArrayHelper.concat("Obj ID: ", file.getID(), idLine);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "CancelUpload", idLine[0]);
            String[] urlLine = new String[1];
            ArrayHelper.initStrings(urlLine, 0);
            urlLine[0] = "";
            ArrayHelper.concat("Obj FUploadSessionUrl: ", file.FUploadSessionUrl, urlLine);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "CancelUpload", urlLine[0]);
        }
        try {
            performDelete(file.FUploadSessionUrl, 204);
        } catch (EElOneDriveServerError e) {
            // no-op
        }
        String[] sessionUrl = new String[1];
        ArrayHelper.initStrings(sessionUrl, 0);
        sessionUrl[0] = file.FUploadSessionUrl;
        SBUtils.releaseString(sessionUrl);
        file.FUploadSessionUrl = sessionUrl[0];
    }

    /**
     * Renews the access token once its known expiry has passed. With no refresh token it fails
     * with 129085. Otherwise it empties the token and calls startAuthorization, which then takes
     * its refresh path; a non-empty return is an authorization URL, meaning the refresh failed,
     * and also gives 129085. Because renewal goes through startAuthorization, it also closes the
     * HTTP session and reloads the drive list.
     */
    public final void checkAccessToken() {
        if (!SBDateUtils.isEmptyDateTime(this.FAccessTokenExpiresAt)) {
            if (SBDateUtils.dateTimeAfter(SBDateUtils.dateTimeUtcNow(), this.FAccessTokenExpiresAt)) {
                if (SBStrUtils.stringIsEmpty(this.FRefreshToken)) {
                    throw new EElOneDriveDataStorageError(129085, "No refresh token available to renew the access token as it has expired at %s", SBDateUtils.dateTimeToString(this.FAccessTokenExpiresAt));
                }
                String[] accessToken = new String[1];
                ArrayHelper.initStrings(accessToken, 0);
                accessToken[0] = this.FAccessToken;
                SBUtils.releaseString(accessToken);
                this.FAccessToken = accessToken[0];
                final String err = startAuthorization();
                if (!SBStrUtils.stringIsEmpty(err)) {
                    throw new EElOneDriveDataStorageError(129085, "Failed to refresh the access token as it has expired at %s", SBDateUtils.dateTimeToString(this.FAccessTokenExpiresAt));
                }
                String[] releasedErr = new String[1];
                ArrayHelper.initStrings(releasedErr, 0);
                releasedErr[0] = err;
                SBUtils.releaseString(releasedErr);
            }
        }
    }

    public final void checkODataContext(final TElJsonObject value, final String expectedContext) {
        // Debug dump
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            if (value != null) {
                String[] dataLine = new String[1];
                ArrayHelper.initStrings(dataLine, 0);
                dataLine[0] = "";
                ArrayHelper.concat("Data: ", value.getText(), dataLine);
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "CheckODataContext", dataLine[0]);
            }
            String[] contextLine = new String[1];
            ArrayHelper.initStrings(contextLine, 0);
            contextLine[0] = "";
            ArrayHelper.concat("ExpectedContext: ", expectedContext, contextLine);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "CheckODataContext", contextLine[0]);
        }
        // value must not be null here; the dump above guards against null, but this lookup does
        // not.
        final String actualContext = value.getStringValue("@odata.context");
        if (!SBStrUtils.stringIsEmpty(actualContext) && !SBStrUtils.stringEquals(actualContext, expectedContext, true)) {
            throw new EElOneDriveDataStorageError(129069, "Invalid context specified for the object: %s (expected: %s)", actualContext, expectedContext);
        }
    }

    public final boolean checkODataType(final TElJsonObject value, final String expectedType) {
        boolean result;
        // Debug dump
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            if (value != null) {
                String[] dataLine = new String[1];
                ArrayHelper.initStrings(dataLine, 0);
                dataLine[0] = "";
                ArrayHelper.concat("Data: ", value.getText(), dataLine);
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "CheckODataType", dataLine[0]);
            }
            String[] typeLine = new String[1];
            ArrayHelper.initStrings(typeLine, 0);
            typeLine[0] = "";
            ArrayHelper.concat("ExpectedType: ", expectedType, typeLine);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "CheckODataType", typeLine[0]);
        }
        final String actualType = value.getStringValue("@odata.type");
        result = SBStrUtils.stringEquals(actualType, expectedType, true);
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            String[] resultLine = new String[1];
            ArrayHelper.initStrings(resultLine, 0);
            resultLine[0] = "";
            ArrayHelper.concat("Result: ", SBUtils.sbBoolToStr(result), resultLine);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "CheckODataType", resultLine[0]);
        }
        return result;
    }

    /**
     * Runs before every request. It fails with 129039 when no client is set. If the client already
     * writes into the internal buffer, the buffer is emptied so the next reply starts at byte
     * zero; if the client has no output stream, the buffer is created when needed and attached. An
     * output stream the caller installed, such as a download target, is left alone.
     */
    public final void checkTransport() {
        if (this.FHttpClient == null) {
            throw new EElOneDriveDataStorageError(129039, "The property TElOneDriveDataStorage.HTTPClient does not point to a transport component");
        }
        if (this.FHttpClient.getOutputStream() != null) {
            if (this.FHttpClient.getOutputStream() == this.FHttpOutput) {
                SBStreams.streamClear(this.FHttpOutput);
            }
        } else {
            if (this.FHttpOutput == null) this.FHttpOutput = new TElMemoryStream();;
            this.FHttpClient.setOutputStream(this.FHttpOutput);
        }
    }

    /**
     * Frees every loaded drive and empties FDrives. FDefaultDrive is cleared first because it
     * points into the list, and each slot is nulled before its drive is freed so the list never
     * holds a freed object.
     */
    public final void clearDrives() {
        this.FDefaultDrive = null;
        for (int i = 0, count = this.FDrives.getCount(); i < count; i++) {
            TElOneDriveDrive drive = (TElOneDriveDrive) this.FDrives.getObject(i);
            this.FDrives.setObject(i, null);
            Object[] os = {drive};
            SBUtils.freeAndNil(os);
        }
        this.FDrives.clear();
    }

    /**
     * Resets to a signed-out state: drives freed, connection closed, OAuth client and reply buffer
     * freed, access token and expiry cleared. The refresh token and client credentials stay for
     * the next sign-in.
     */
    public final void closeSession() {
        clearDrives();
        // The output stream is detached before closing so the client no longer refers to the
        // buffer freed just below.
        if (this.FHttpClient != null) {this.FHttpClient.setOutputStream(null);this.FHttpClient.close(false);};
        Object[] oauthHolder = {this.FOAuth};
        SBUtils.freeAndNil(oauthHolder);
        this.FOAuth = (TElOAuth2Client) oauthHolder[0];
        Object[] outputHolder = {this.FHttpOutput};
        SBUtils.freeAndNil(outputHolder);
        this.FHttpOutput = (TElMemoryStream) outputHolder[0];
        this.FAccessToken = SBStrUtils.EmptyString;
        this.FAccessTokenExpiresAt = SBDateUtils.emptyDateTime();
    }

    /**
     * Finishes sign-in with the authorization code from the URL that startAuthorization returned.
     * The code is wrapped in a synthetic 'GET /?code=... HTTP/1.1' request line, as if the
     * redirect had reached a local listener, so the OAuth client can turn it into a token request.
     * That request is posted and its reply processed. On success the tokens are stored, bearer
     * authentication is switched on, the OAuth client is freed and the drives are loaded.
     */
    public final void completeAuthorization(final String code) {
        try {
            byte[] authorizationCode;
            authorizationCode = new byte[0];

            // A pending sign-in is required: FOAuth exists only between startAuthorization's start
            // step and the end of this method.
            if (FOAuth == null) {
                throw new EElOneDriveDataStorageError(129056, "Authorization not started; call StartAuthorization() method first");
            }
            if (SBStrUtils.stringIsEmpty(code)) {
                throw new EElOneDriveDataStorageError(129058, "Authorization code could not be empty");
            }

            TElOAuth2Request requestOut = new TElOAuth2Request();
            TElOAuth2Request responseIn = null;

            try {
                TElStringList requestStrings = new TElStringList();
                try {
                    String[] requestLine = new String[1];
                    ArrayHelper.initStrings(requestLine, 0);
                    requestLine[0] = "";
                    String[] requestLineParts = new String[3];
                    ArrayHelper.initStrings(requestLineParts, 0);
                    requestLineParts[0] = "GET /?code=";
                    // The code is URL-encoded so characters such as spaces or '&' cannot break the
                    // synthetic request line.
                    requestLineParts[1] = SBEncoding.urlEncode(code);
                    requestLineParts[2] = " HTTP/1.1";
                    ArrayHelper.concatArray(requestLine, requestLineParts);
                    requestStrings.add(requestLine[0]);
                    Object[] initialRequest = {requestOut};
                    SBUtils.freeAndNil(initialRequest);
                    requestOut = (TElOAuth2Request) initialRequest[0];
                    // process reads the request line with an empty body and returns the token
                    // request to send.
                    requestOut = FOAuth.process(requestStrings, SBUtils.emptyArray());
                } finally {
                    Object[] stringsHolder = {requestStrings};
                    SBUtils.freeAndNil(stringsHolder);
                }

                // As in startAuthorization, the token request's headers apply to this POST only
                // and are cleared in finally.
                FHttpClient.getRequestParameters().getCustomHeaders().assign(requestOut.getHeader());
                SBStreams.streamClear(FHttpOutput);
                try {
                    FHttpClient.post(requestOut.getURL(), requestOut.getBody());
                } finally {
                    FHttpClient.getRequestParameters().getCustomHeaders().clear();
                }

                // The reply bytes are copied into an array sized to the buffer, reading from
                // position 0, and the buffer is then cleared.
                authorizationCode = (byte[]) ArrayHelper.setLength(authorizationCode, new byte[(int) SBStreams.streamSize(FHttpOutput)], false, true);
                if ((authorizationCode != null) && authorizationCode.length > 0) {
                    FHttpOutput.setPosition(0L);
                    byte[][] readBuffer = new byte[1][];
                    ArrayHelper.initByteArrays(readBuffer, 0);
                    readBuffer[0] = authorizationCode;
                    SBStreams.streamRead(FHttpOutput, readBuffer, 0, authorizationCode != null ? authorizationCode.length : 0);
                    authorizationCode = readBuffer[0];
                    SBStreams.streamClear(FHttpOutput);
                }

                Object[] sentRequest = {requestOut};
                SBUtils.freeAndNil(sentRequest);
                requestOut = (TElOAuth2Request) sentRequest[0];
                // A non-null follow-up request means the token reply did not complete the
                // exchange, which counts as failure (129052).
                responseIn = FOAuth.process(FHttpClient.getResponseHeaders(), authorizationCode);
                if (responseIn != null) {
                    throw new EElOneDriveDataStorageError(129052, "Authorization failed");
                }

                byte[][] releasedCode = new byte[1][];
                ArrayHelper.initByteArrays(releasedCode, 0);
                releasedCode[0] = authorizationCode;
                // The raw token reply is released once it has been processed.
                SBUtils.releaseArray(releasedCode);
            } finally {
                Object[] requestHolder = {requestOut};
                SBUtils.freeAndNil(requestHolder);
                Object[] responseHolder = {responseIn};
                SBUtils.freeAndNil(responseHolder);
            }

            FAccessToken = FOAuth.getAccessToken();
            FAccessTokenExpiresAt = FOAuth.getExpiresAt();
            // Unlike the refresh path in startAuthorization, the refresh token is always taken
            // from the OAuth client here, even when the reply contained none.
            FRefreshToken = FOAuth.getRefreshToken();

            FHttpClient.getRequestParameters().setPassword(FAccessToken);
            FHttpClient.setUseOAuth2(true);
            Object[] oauthHolder = {FOAuth};
            SBUtils.freeAndNil(oauthHolder);
            FOAuth = (TElOAuth2Client) oauthHolder[0];
            refreshDrives();
        } catch (Throwable thrown) {
            // rethrow$ lets any Throwable, checked ones included, leave this method unchanged
            // without a throws clause.
            throw rethrow$(thrown);
        }
    }

    /**
     * Copies obj into newParent, or with empty target IDs when newParent is null, optionally under
     * newName, through the inherited dsCopyObject with copy params that dsRawCopyObject reads. No
     * security handler is passed, and the params are freed afterwards.
     */
    public final void copyObject(TElOneDriveDataStorageObject obj, TElOneDriveFolder newParent, String newName) {
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
            String[] text;
            if (obj != null) {
                // each log line is built into text[0]
                text = new String[1];
                ArrayHelper.fillEmpty(text, 0);
                text[0] = "";
                ArrayHelper.concat("Obj DriveID: ", obj.getDriveID(), text);
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "CopyObject", text[0]);
                text = new String[1];
                ArrayHelper.fillEmpty(text, 0);
                text[0] = "";
                ArrayHelper.concat("Obj ID: ", obj.getID(), text);
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "CopyObject", text[0]);
                text = new String[1];
                ArrayHelper.fillEmpty(text, 0);
                text[0] = "";
                ArrayHelper.concat("Obj Description: ", obj.getDescription(), text);
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "CopyObject", text[0]);
            }

            if (newParent != null) {
                text = new String[1];
                ArrayHelper.fillEmpty(text, 0);
                text[0] = "";
                ArrayHelper.concat("Destination DriveID: ", newParent.getDriveID(), text);
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "CopyObject", text[0]);
                text = new String[1];
                ArrayHelper.fillEmpty(text, 0);
                text[0] = "";
                ArrayHelper.concat("Destination ID: ", newParent.getID(), text);
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "CopyObject", text[0]);
                text = new String[1];
                ArrayHelper.fillEmpty(text, 0);
                text[0] = "";
                ArrayHelper.concat("Destination Description: ", newParent.getDescription(), text);
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "CopyObject", text[0]);
            }

            text = new String[1];
            ArrayHelper.fillEmpty(text, 0);
            text[0] = "";
            ArrayHelper.concat("NewName: ", newName, text);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "CopyObject", text[0]);
        }


        // The copy params carry the target drive and folder IDs; dsRawCopyObject passes them to
        // driveItemCopy.
        TElOneDriveCopyParams cp;
        if (newParent != null) {
            cp = new TElOneDriveCopyParams(newParent.getDriveID(), newParent.getID(), newName);
        } else {
            String emptyID = SBStrUtils.EmptyString;
            cp = new TElOneDriveCopyParams(emptyID, emptyID, newName);
        }

        try {
            TElCustomDataStorageSecurityHandler[] handlers = new TElCustomDataStorageSecurityHandler[1];
            handlers[0] = null;
            dsCopyObject(obj, cp, handlers, null);
        } finally {
            SBUtils.freeAndNil(new Object[]{cp});
        }
    }

    /**
     * Creates, but does not load, the object matching the item JSON. Callers must call load and
     * free the object on failure. Null data gives null.
     */
    public final TElOneDriveDataStorageObject createDataObject(String driveID, TElJsonObject data) {
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
            String[] text = new String[1];
            ArrayHelper.fillEmpty(text, 0);
            text[0] = "";
            ArrayHelper.concat("DriveId: ", driveID, text);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "CreateDataObject", text[0]);
            if (data != null) {
                text = new String[1];
                ArrayHelper.fillEmpty(text, 0);
                text[0] = "";
                ArrayHelper.concat("Data: ", data.getText(), text);
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "CreateDataObject", text[0]);
            }

        }


        TElOneDriveDataStorageObject obj = null;
        if (data != null) {
            // A 'folder' or 'root' facet gives a folder; otherwise a 'file' facet gives a file;
            // JSON with none of these gives null and is skipped by callers.
            if ((data.getObjectIfExists("folder") != null) || (data.getObjectIfExists("root") != null)) {
                obj = new TElOneDriveFolder(this, driveID);
            } else {
                if (data.getObjectIfExists("file") != null) {
                    obj = new TElOneDriveFile(this, driveID);
                }

            }

            if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
                if (obj != null) {
                    String[] text = new String[1];
                    ArrayHelper.fillEmpty(text, 0);
                    text[0] = "";
                    ArrayHelper.concat("Result DriveID: ", obj.getDriveID(), text);
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "CreateDataObject", text[0]);
                    text = new String[1];
                    ArrayHelper.fillEmpty(text, 0);
                    text[0] = "";
                    ArrayHelper.concat("Result ID: ", obj.getID(), text);
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "CreateDataObject", text[0]);
                    text = new String[1];
                    ArrayHelper.fillEmpty(text, 0);
                    text[0] = "";
                    ArrayHelper.concat("Result Description: ", obj.getDescription(), text);
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "CreateDataObject", text[0]);
                }

            }

        }

        return obj;
    }

    /**
     * Builds the OAuth 2.0 authorization-code client for the login.microsoftonline.com common
     * endpoints from the stored client ID, secret and redirect URL. Scopes follow FReadOnly
     * (files.read.all or files.readwrite.all) and always include offline_access, which is needed
     * to obtain a refresh token.
     */
    public final TElOAuth2Client createOAuthClient() {
        TElOAuth2Client client = new TElOAuth2Client();
        client.setAuthURL("https://login.microsoftonline.com/common/oauth2/v2.0/authorize");
        client.setClientID(FClientId);
        client.setClientSecret(FClientSecret);
        client.setGrantType(TSBOAuth2GrantType.oauthAuthorizationCode);
        // Without a configured redirect URL the out-of-band URN is used, so the user copies the
        // code by hand into completeAuthorization.
        if (!SBStrUtils.stringIsEmpty(FRedirectUrl)) {
            client.setRedirectURL(FRedirectUrl);
        } else {
            client.setRedirectURL("urn:ietf:wg:oauth:2.0:oob");
        }

        // the out-of-band redirect is used without a client secret
        if (SBStrUtils.stringEquals(client.getRedirectURL(), "urn:ietf:wg:oauth:2.0:oob", true)) {
            client.setClientSecret(SBStrUtils.EmptyString);
        }


        // Group drives need directory.read.all because refreshDrives reads /me/memberOf to find
        // the user's groups.
        if (FUseGroupsDrives.fpcOrdinal() != 0) {
            client.setScope(!FReadOnly ? "files.readwrite.all offline_access directory.read.all" : "files.read.all offline_access directory.read.all");
        } else {
            client.setScope(!FReadOnly ? "files.readwrite.all offline_access" : "files.read.all offline_access");
        }

        client.setTokenURL("https://login.microsoftonline.com/common/oauth2/v2.0/token");
        client.setUseURLParams(false);
        return client;
    }

    /**
     * Creates an empty file named name under parent by writing an empty memory stream with create
     * params that ask for the created object, and returns the TElOneDriveFile handed back through
     * those params. With a null parent both IDs are empty, and the file lands in the root of
     * /me/drive. The result is null if the reply could not be loaded.
     */
    public final TElOneDriveFile createObject(TElOneDriveFolder parent, String name, TElCustomDataStorageSecurityHandler dataHandler) throws ClassNotFoundException {
        TElOneDriveFile Result = null;

        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
            String[] text;
            if (parent != null) {
                text = new String[1];
                ArrayHelper.fillEmpty(text, 0);
                text[0] = "";
                ArrayHelper.concat("Parent DriveID: ", parent.getDriveID(), text);
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "CreateObject", text[0]);
                text = new String[1];
                ArrayHelper.fillEmpty(text, 0);
                text[0] = "";
                ArrayHelper.concat("Parent ID: ", parent.getID(), text);
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "CreateObject", text[0]);
                text = new String[1];
                ArrayHelper.fillEmpty(text, 0);
                text[0] = "";
                ArrayHelper.concat("Parent Description: ", parent.getDescription(), text);
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "CreateObject", text[0]);
                text = new String[1];
                ArrayHelper.fillEmpty(text, 0);
                text[0] = "";
                ArrayHelper.concat("Parent ChildCount: ", SBStrUtils.intToStr(parent.getChildCount()), text);
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "CreateObject", text[0]);
                text = new String[1];
                ArrayHelper.fillEmpty(text, 0);
                text[0] = "";
                ArrayHelper.concat("Parent Root: ", SBUtils.sbBoolToStr(parent.getRoot()), text);
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "CreateObject", text[0]);
                text = new String[1];
                ArrayHelper.fillEmpty(text, 0);
                text[0] = "";
                ArrayHelper.concat("Parent Special: ", SBUtils.sbBoolToStr(parent.getSpecial()), text);
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "CreateObject", text[0]);
            }

            text = new String[1];
            ArrayHelper.fillEmpty(text, 0);
            text[0] = "";
            ArrayHelper.concat("Name: ", name, text);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "CreateObject", text[0]);
            if (dataHandler != null) {
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "CreateObject", "Handler OID:");
                byte[] oid = dataHandler.getOID();
                byte[] oidForLength = dataHandler.getOID();
                SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "CreateObject", oid, 0, (oidForLength != null) ? oidForLength.length : 0);
            }

        }


        // An empty name fails with 129030 before any request is sent.
        if (SBStrUtils.stringIsEmpty(name)) {
            throw new EElOneDriveDataStorageError(129030, "Bad parameters");
        }

        TElOneDriveCreateParams cp;
        if (parent != null) {
            cp = new TElOneDriveCreateParams(parent.getDriveID(), parent.getID(), name, true);
        } else {
            String emptyID = SBStrUtils.EmptyString;
            cp = new TElOneDriveCreateParams(emptyID, emptyID, name, true);
        }

        // The empty stream makes the new file zero bytes long. The stream and the params are freed
        // in finally even when the write fails.
        TElStream st = new TElMemoryStream();
        try {
            dsWriteObject(st, 0L, null, cp, dataHandler);
            Result = cp.getCreatedObject();
        } finally {
            SBUtils.freeAndNil(new Object[]{st});

            SBUtils.freeAndNil(new Object[]{cp});
        }

        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
            if (Result != null) {
                String[] text = new String[1];
                ArrayHelper.fillEmpty(text, 0);
                text[0] = "";
                ArrayHelper.concat("Result DriveID: ", Result.getDriveID(), text);
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "CreateObject", text[0]);
                text = new String[1];
                ArrayHelper.fillEmpty(text, 0);
                text[0] = "";
                ArrayHelper.concat("Result ID: ", Result.getID(), text);
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "CreateObject", text[0]);
                text = new String[1];
                ArrayHelper.fillEmpty(text, 0);
                text[0] = "";
                ArrayHelper.concat("Result Description: ", Result.getDescription(), text);
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "CreateObject", text[0]);
            }

        }

        return Result;
    }

    /**
     * Prefixes resourceID with the drive base URL: /drives/<driveID> for a given drive, or
     * /me/drive for an empty ID. Examples: ('d1', 'items/x') gives .../v1.0/drives/d1/items/x, and
     * ('', '/root') gives .../v1.0/me/drive/root.
     */
    public final String driveComposeUrl(String driveID, String resourceID) {
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
            String[] text = new String[1];
            ArrayHelper.fillEmpty(text, 0);
            text[0] = "";
            ArrayHelper.concat("DriveId: ", driveID, text);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "DriveComposeUrl", text[0]);
            text = new String[1];
            ArrayHelper.fillEmpty(text, 0);
            text[0] = "";
            ArrayHelper.concat("AdditionalPath: ", resourceID, text);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "DriveComposeUrl", text[0]);
        }


        String result;
        if (!SBStrUtils.stringIsEmpty(driveID)) {
            result = SBStrUtils.format("https://graph.microsoft.com/v1.0/drives/%s", new Object[]{driveID});
        } else {
            result = "https://graph.microsoft.com/v1.0/me/drive";
        }

        // A separating slash is added only when resourceID lacks one, so both forms give a single
        // slash.
        if (!SBStrUtils.stringIsEmpty(resourceID)) {
            if (!SBStrUtils.stringStartsWith(resourceID, "/")) {
                String[] tmp_r = new String[1];
                ArrayHelper.fillEmpty(tmp_r, 0);
                tmp_r[0] = result;
                String[] parts = new String[3];
                ArrayHelper.fillEmpty(parts, 0);
                parts[0] = result;
                parts[1] = "/";
                parts[2] = resourceID;
                ArrayHelper.concatArray(tmp_r, parts);
                result = tmp_r[0];
            } else {
                String[] tmp_r = new String[1];
                ArrayHelper.fillEmpty(tmp_r, 0);
                tmp_r[0] = result;
                ArrayHelper.concat(result, resourceID, tmp_r);
                result = tmp_r[0];
            }

        }

        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
            String[] text = new String[1];
            ArrayHelper.fillEmpty(text, 0);
            text[0] = "";
            ArrayHelper.concat("Result: ", result, text);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "DriveComposeUrl", text[0]);
        }

        return result;
    }

    /**
     * Returns the drive-collection URL for an owner: an empty owner gives /drives, 'me' in any
     * case gives /me/drives, and any other value is taken as a group ID and gives
     * /groups/<id>/drives. loadDrives passes 'me', an empty owner for company drives, or a group
     * ID.
     */
    public final String driveComposeUrlForAllDrives(String ownerID) {
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
            String[] text = new String[1];
            ArrayHelper.fillEmpty(text, 0);
            text[0] = "";
            ArrayHelper.concat("OwnerId: ", ownerID, text);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "DriveComposeUrlForAllDrives", text[0]);
        }


        String result;
        if (!SBStrUtils.stringIsEmpty(ownerID)) {
            if (!SBStrUtils.stringEquals(ownerID, "me", true)) {
                result = SBStrUtils.format("https://graph.microsoft.com/v1.0/groups/%s/drives", new Object[]{ownerID});
            } else {
                result = "https://graph.microsoft.com/v1.0/me/drives";
            }

        } else {
            result = "https://graph.microsoft.com/v1.0/drives";
        }

        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
            String[] text = new String[1];
            ArrayHelper.fillEmpty(text, 0);
            text[0] = "";
            ArrayHelper.concat("Result: ", result, text);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "DriveComposeUrlForAllDrives", text[0]);
        }

        return result;
    }

    /**
     * Same owner rules as driveComposeUrlForAllDrives, but for the single default drive: /drive,
     * /me/drive or /groups/<id>/drive.
     */
    public final String driveComposeUrlForDefaultDrive(String ownerId) {
        String result;
        TElDumper dumper = SBDumper.Dumper;
        if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) {
            TElDumper logDumper = SBDumper.Dumper;
            TSBDumperDetailLevel level = TSBDumperDetailLevel.ddlDebug;
            String logObjectId = getInternalObjectID();
            String[] message = new String[1];
            StringArrays.clearFrom(message, 0);
            message[0] = "";
            StringArrays.concat("OwnerId: ", ownerId, message);
            logDumper.writeString(level, logObjectId, "Cloud", "SBOneDriveDataStorage",
                    "TElOneDriveDataStorage", "DriveComposeUrlForDefaultDrive", message[0]);
        }

        // a non-empty owner other than "me" selects the drive of a group instead of the current user's drive
        if (!SBStrUtils.stringIsEmpty(ownerId)) {
            result = SBStrUtils.stringEquals(ownerId, "me", true) ? "https://graph.microsoft.com/v1.0/me/drive" : SBStrUtils.format("https://graph.microsoft.com/v1.0/groups/%s/drive", new Object[]{ownerId});
        } else {
            result = "https://graph.microsoft.com/v1.0/drive";
        }

        TElDumper resultDumper = SBDumper.Dumper;
        if (resultDumper != null && resultDumper.getLevel().fpcOrdinal() != 0) {
            TElDumper logDumper = SBDumper.Dumper;
            TSBDumperDetailLevel level = TSBDumperDetailLevel.ddlDebug;
            String logObjectId = getInternalObjectID();
            String[] message = new String[1];
            StringArrays.clearFrom(message, 0);
            message[0] = "";
            StringArrays.concat("Result: ", result, message);
            logDumper.writeString(level, logObjectId, "Cloud", "SBOneDriveDataStorage",
                    "TElOneDriveDataStorage", "DriveComposeUrlForDefaultDrive", message[0]);
        }

        return result;
    }

    /**
     * Fetches a drive's own metadata, with an empty ID meaning the user's drive. Status 200 and a
     * non-empty body are required, and the caller frees the returned JSON.
     */
    public final TElJsonObject driveGet(String driveId) {
        String requestUri;
        TElJsonObject result;
        TElDumper dumper = SBDumper.Dumper;
        if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) {
            TElDumper logDumper = SBDumper.Dumper;
            TSBDumperDetailLevel level = TSBDumperDetailLevel.ddlDebug;
            String logObjectId = getInternalObjectID();
            String[] message = new String[1];
            StringArrays.clearFrom(message, 0);
            message[0] = "";
            StringArrays.concat("DriveId: ", driveId, message);
            logDumper.writeString(level, logObjectId, "Cloud", "SBOneDriveDataStorage",
                    "TElOneDriveDataStorage", "DriveGet", message[0]);
        }

        // first, compose the request Uri
        requestUri = driveComposeUrl(driveId, SBStrUtils.EmptyString);
        // performing request
        result = performGet(requestUri, 200, false);
        String[] sd = new String[1];
        StringArrays.clearFrom(sd, 0);
        sd[0] = requestUri;
        SBUtils.releaseString(sd);

        TElDumper resultDumper = SBDumper.Dumper;
        if (resultDumper != null && resultDumper.getLevel().fpcOrdinal() != 0 && result != null) {
            TElDumper logDumper = SBDumper.Dumper;
            TSBDumperDetailLevel level = TSBDumperDetailLevel.ddlDebug;
            String logObjectId = getInternalObjectID();
            String[] message = new String[1];
            StringArrays.clearFrom(message, 0);
            message[0] = "";
            StringArrays.concat("Result: ", result.getText(), message);
            logDumper.writeString(level, logObjectId, "Cloud", "SBOneDriveDataStorage",
                    "TElOneDriveDataStorage", "DriveGet", message[0]);
        }

        return result;
    }

    /**
     * Gets the metadata of the root folder of the given drive.
     */
    public final TElJsonObject driveGetRoot(String driveId) {
        // '/root' already starts with a slash, so driveComposeUrl appends it directly; the caller
        // frees the returned JSON.
        String requestUri;
        TElJsonObject result;
        TElDumper dumper = SBDumper.Dumper;
        if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) {
            TElDumper logDumper = SBDumper.Dumper;
            TSBDumperDetailLevel level = TSBDumperDetailLevel.ddlDebug;
            String logObjectId = getInternalObjectID();
            String[] message = new String[1];
            StringArrays.clearFrom(message, 0);
            message[0] = "";
            StringArrays.concat("DriveId: ", driveId, message);
            logDumper.writeString(level, logObjectId, "Cloud", "SBOneDriveDataStorage",
                    "TElOneDriveDataStorage", "DriveGetRoot", message[0]);
        }

        // first, compose the request Uri
        requestUri = driveComposeUrl(driveId, "/root");
        // performing request
        result = performGet(requestUri, 200, false);
        String[] sd = new String[1];
        StringArrays.clearFrom(sd, 0);
        sd[0] = requestUri;
        SBUtils.releaseString(sd);

        TElDumper resultDumper = SBDumper.Dumper;
        if (resultDumper != null && resultDumper.getLevel().fpcOrdinal() != 0 && result != null) {
            TElDumper logDumper = SBDumper.Dumper;
            TSBDumperDetailLevel level = TSBDumperDetailLevel.ddlDebug;
            String logObjectId = getInternalObjectID();
            String[] message = new String[1];
            StringArrays.clearFrom(message, 0);
            message[0] = "";
            StringArrays.concat("Result: ", result.getText(), message);
            logDumper.writeString(level, logObjectId, "Cloud", "SBOneDriveDataStorage",
                    "TElOneDriveDataStorage", "DriveGetRoot", message[0]);
        }

        return result;
    }

    /**
     * Gets the metadata of a special folder of the given drive by its name.
     */
    public final TElJsonObject driveGetSpecial(String driveId, String specialName) {
        // specialName is inserted unencoded into '/special/<name>'; the caller frees the returned
        // JSON.
        String requestUri;
        TElJsonObject result;
        TElDumper dumper = SBDumper.Dumper;
        if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) {
            TElDumper logDumper = SBDumper.Dumper;
            TSBDumperDetailLevel level = TSBDumperDetailLevel.ddlDebug;
            String logObjectId = getInternalObjectID();
            String[] message = new String[1];
            StringArrays.clearFrom(message, 0);
            message[0] = "";
            StringArrays.concat("DriveId: ", driveId, message);
            logDumper.writeString(level, logObjectId, "Cloud", "SBOneDriveDataStorage",
                    "TElOneDriveDataStorage", "DriveGetSpecial", message[0]);
            TElDumper nameDumper = SBDumper.Dumper;
            String nameObjectId = getInternalObjectID();
            String[] nameMessage = new String[1];
            StringArrays.clearFrom(nameMessage, 0);
            nameMessage[0] = "";
            StringArrays.concat("SpecialName: ", specialName, nameMessage);
            nameDumper.writeString(level, nameObjectId, "Cloud", "SBOneDriveDataStorage",
                    "TElOneDriveDataStorage", "DriveGetSpecial", nameMessage[0]);
        }

        // first, compose the request Uri
        requestUri = driveComposeUrl(driveId, SBStrUtils.format("/special/%s", new Object[]{specialName}));
        // performing request
        result = performGet(requestUri, 200, false);
        String[] sd = new String[1];
        StringArrays.clearFrom(sd, 0);
        sd[0] = requestUri;
        SBUtils.releaseString(sd);

        TElDumper resultDumper = SBDumper.Dumper;
        if (resultDumper != null && resultDumper.getLevel().fpcOrdinal() != 0 && result != null) {
            TElDumper logDumper = SBDumper.Dumper;
            TSBDumperDetailLevel level = TSBDumperDetailLevel.ddlDebug;
            String logObjectId = getInternalObjectID();
            String[] message = new String[1];
            StringArrays.clearFrom(message, 0);
            message[0] = "";
            StringArrays.concat("Result: ", result.getText(), message);
            logDumper.writeString(level, logObjectId, "Cloud", "SBOneDriveDataStorage",
                    "TElOneDriveDataStorage", "DriveGetSpecial", message[0]);
        }

        return result;
    }

    /**
     * Builds a Graph item URL from one of three ways of naming an item. An empty or '/' objectId
     * gives '/root' plus additionalPath as given. An ID without a leading slash gives
     * '/items/<id>' plus the URL-encoded additionalPath. A slash-led path gives '/root:<path>',
     * then ':' and the encoded additionalPath. Examples: ('', '', '/children') gives
     * .../me/drive/root/children; ('d1', 'X1', '') gives .../drives/d1/items/X1; ('',
     * '/docs/a.txt', '') gives .../me/drive/root:/docs/a.txt.
     */
    public final String driveItemComposeUrl(String driveId, String objectId, String additionalPath) {
        String objectUrl, endPoint;
        TElDumper dumper = SBDumper.Dumper;
        if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) {
            TElDumper logDumper = SBDumper.Dumper;
            TSBDumperDetailLevel level = TSBDumperDetailLevel.ddlDebug;
            String logObjectId = getInternalObjectID();
            String[] message = new String[1];
            StringArrays.clearFrom(message, 0);
            message[0] = "";
            StringArrays.concat("DriveId: ", driveId, message);
            logDumper.writeString(level, logObjectId, "Cloud", "SBOneDriveDataStorage",
                    "TElOneDriveDataStorage", "DriveItemComposeUrl", message[0]);
            TElDumper objectDumper = SBDumper.Dumper;
            String objectLogId = getInternalObjectID();
            String[] objectMessage = new String[1];
            StringArrays.clearFrom(objectMessage, 0);
            objectMessage[0] = "";
            StringArrays.concat("ObjectId: ", objectId, objectMessage);
            objectDumper.writeString(level, objectLogId, "Cloud", "SBOneDriveDataStorage",
                    "TElOneDriveDataStorage", "DriveItemComposeUrl", objectMessage[0]);
            TElDumper pathDumper = SBDumper.Dumper;
            String pathLogId = getInternalObjectID();
            String[] pathMessage = new String[1];
            StringArrays.clearFrom(pathMessage, 0);
            pathMessage[0] = "";
            StringArrays.concat("AdditionalPath: ", additionalPath, pathMessage);
            pathDumper.writeString(level, pathLogId, "Cloud", "SBOneDriveDataStorage",
                    "TElOneDriveDataStorage", "DriveItemComposeUrl", pathMessage[0]);
        }

        // first, prepare the item endpoint by its ID...
        if (SBStrUtils.stringIsEmpty(objectId) || SBStrUtils.stringEquals(objectId, "/")) {
            String[] rootUrl = new String[1];
            StringArrays.clearFrom(rootUrl, 0);
            rootUrl[0] = "";
            StringArrays.concat("/root", additionalPath, rootUrl);
            objectUrl = rootUrl[0];
        } else if (!SBStrUtils.stringStartsWith(objectId, "/")) {
            objectUrl = SBStrUtils.format("/items/%s", new Object[]{objectId});
            if (!SBStrUtils.stringIsEmpty(additionalPath)) {
                // Unlike the root case, the extra path is URL-encoded before it is appended after
                // the item ID.
                endPoint = SBEncoding.urlEncode(additionalPath);

                String[] sd = new String[1];
                StringArrays.clearFrom(sd, 0);
                sd[0] = objectUrl;
                StringArrays.concat(objectUrl, endPoint, sd);
                objectUrl = sd[0];

                String[] sd1 = new String[1];
                StringArrays.clearFrom(sd1, 0);
                sd1[0] = endPoint;
                SBUtils.releaseString(sd1);
            }
        } else {
            // ... or by its path
            objectUrl = SBStrUtils.format("/root:%s", new Object[]{objectId});
            if (!SBStrUtils.stringIsEmpty(additionalPath)) {
                endPoint = SBEncoding.urlEncode(additionalPath);

                String[] sd2 = new String[1];
                StringArrays.clearFrom(sd2, 0);
                sd2[0] = objectUrl;
                String[] parts = new String[3];
                StringArrays.clearFrom(parts, 0);
                parts[0] = objectUrl;
                parts[1] = ":";
                parts[2] = endPoint;
                StringArrays.concatArray(sd2, parts);
                objectUrl = sd2[0];

                String[] sd3 = new String[1];
                StringArrays.clearFrom(sd3, 0);
                sd3[0] = endPoint;
                SBUtils.releaseString(sd3);
            }
        }

        // then create an endpoint for the given itemId
        String result = driveComposeUrl(driveId, objectUrl);

        String[] sd4 = new String[1];
        StringArrays.clearFrom(sd4, 0);
        sd4[0] = objectUrl;
        SBUtils.releaseString(sd4);

        TElDumper resultDumper = SBDumper.Dumper;
        if (resultDumper != null && resultDumper.getLevel().fpcOrdinal() != 0) {
            TElDumper logDumper = SBDumper.Dumper;
            TSBDumperDetailLevel level = TSBDumperDetailLevel.ddlDebug;
            String logObjectId = getInternalObjectID();
            String[] message = new String[1];
            StringArrays.clearFrom(message, 0);
            message[0] = "";
            StringArrays.concat("Result: ", result, message);
            logDumper.writeString(level, logObjectId, "Cloud", "SBOneDriveDataStorage",
                    "TElOneDriveDataStorage", "DriveItemComposeUrl", message[0]);
        }

        return result;
    }

    /**
     * Copies an item under a target folder with a POST to '<item>/copy'. The target goes into
     * parentReference, and a name is sent only when newName is non-empty. Status 202 is expected
     * and an empty reply is allowed; whatever reply arrives is freed unread, so no information
     * about the copy comes back to the caller.
     */
    public final void driveItemCopy(String driveId, String objectId, String targetDriveId, String targetFolderId, String newName) {
        String requestUri;
        TElJsonObject jsonObjectParentReference;

        TElDumper dumper = SBDumper.Dumper;
        if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) {
            TElDumper logDumper = SBDumper.Dumper;
            TSBDumperDetailLevel level = TSBDumperDetailLevel.ddlDebug;
            String logObjectId = getInternalObjectID();
            String[] message = new String[1];
            StringArrays.clearFrom(message, 0);
            message[0] = "";
            StringArrays.concat("DriveId: ", driveId, message);
            logDumper.writeString(level, logObjectId, "Cloud", "SBOneDriveDataStorage",
                    "TElOneDriveDataStorage", "DriveItemCopy", message[0]);
            TElDumper objectDumper = SBDumper.Dumper;
            String objectLogId = getInternalObjectID();
            String[] objectMessage = new String[1];
            StringArrays.clearFrom(objectMessage, 0);
            objectMessage[0] = "";
            StringArrays.concat("ObjectId: ", objectId, objectMessage);
            objectDumper.writeString(level, objectLogId, "Cloud", "SBOneDriveDataStorage",
                    "TElOneDriveDataStorage", "DriveItemCopy", objectMessage[0]);
            TElDumper targetDriveDumper = SBDumper.Dumper;
            String targetDriveLogId = getInternalObjectID();
            String[] targetDriveMessage = new String[1];
            StringArrays.clearFrom(targetDriveMessage, 0);
            targetDriveMessage[0] = "";
            StringArrays.concat("TargetDriveId: ", targetDriveId, targetDriveMessage);
            targetDriveDumper.writeString(level, targetDriveLogId, "Cloud", "SBOneDriveDataStorage",
                    "TElOneDriveDataStorage", "DriveItemCopy", targetDriveMessage[0]);
            TElDumper targetFolderDumper = SBDumper.Dumper;
            String targetFolderLogId = getInternalObjectID();
            String[] targetFolderMessage = new String[1];
            StringArrays.clearFrom(targetFolderMessage, 0);
            targetFolderMessage[0] = "";
            StringArrays.concat("TargetFolderId: ", targetFolderId, targetFolderMessage);
            targetFolderDumper.writeString(level, targetFolderLogId, "Cloud", "SBOneDriveDataStorage",
                    "TElOneDriveDataStorage", "DriveItemCopy", targetFolderMessage[0]);
            TElDumper nameDumper = SBDumper.Dumper;
            String nameLogId = getInternalObjectID();
            String[] nameMessage = new String[1];
            StringArrays.clearFrom(nameMessage, 0);
            nameMessage[0] = "";
            StringArrays.concat("NewName: ", newName, nameMessage);
            nameDumper.writeString(level, nameLogId, "Cloud", "SBOneDriveDataStorage",
                    "TElOneDriveDataStorage", "DriveItemCopy", nameMessage[0]);
        }

        // first, compose the request Uri
        requestUri = driveItemComposeUrl(driveId, objectId, "/copy");

        // now let's prepare the request body
        TElJsonObject jsonObjectResquest = new TElJsonObject();
        try {
            // newName
            if (!SBStrUtils.stringIsEmpty(newName)) {
                jsonObjectResquest.setStringValue("name", newName);
            }

            // parentReference
            jsonObjectParentReference = new TElJsonObject();
            jsonObjectResquest.setValue("parentReference", jsonObjectParentReference);

            // A slash-led target is a path and becomes e.g. '/drives/d2/root:/dest' or, without a
            // drive, '/drive/root:/dest'. Anything else, including an empty string, is sent as an
            // 'id', with 'driveId' only when one is given.
            if (!SBStrUtils.stringStartsWith(targetFolderId, "/")) {
                if (!SBStrUtils.stringIsEmpty(targetDriveId)) {
                    jsonObjectParentReference.setStringValue("driveId", targetDriveId);
                }
                jsonObjectParentReference.setStringValue("id", targetFolderId);
            } else {
                String parentPath;
                if (!SBStrUtils.stringIsEmpty(targetDriveId)) {
                    parentPath = SBStrUtils.format("/drives/%s/root:%s", new Object[]{targetDriveId, targetFolderId});
                } else {
                    parentPath = SBStrUtils.format("/drive/root:%s", new Object[]{targetFolderId});
                }
                jsonObjectParentReference.setStringValue("path", parentPath);
            }

            // let's perform the request - we don't need to deal with the response
            Object[] response = {performPost(requestUri, jsonObjectResquest, 202, true)};
            SBUtils.freeAndNil(response);
        } finally {
            Object[] t = {jsonObjectResquest};
            SBUtils.freeAndNil(t);
            String[] sd = new String[1];
            StringArrays.clearFrom(sd, 0);
            sd[0] = requestUri;
            SBUtils.releaseString(sd);
        }
    }

    /**
     * Creates a folder named name under folderId by POSTing to its /children. Status 201 is
     * required, and the new item's JSON is returned for the caller to free.
     */
    public final TElJsonObject driveItemCreate(String driveId, String folderId, String name, String description) {
        String requestUri;
        TElJsonObject jsonResponse;

        TElDumper dumper = SBDumper.Dumper;
        if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) {
            TElDumper logDumper = SBDumper.Dumper;
            TSBDumperDetailLevel level = TSBDumperDetailLevel.ddlDebug;
            String logObjectId = getInternalObjectID();
            String[] message = new String[1];
            StringArrays.clearFrom(message, 0);
            message[0] = "";
            StringArrays.concat("DriveId: ", driveId, message);
            logDumper.writeString(level, logObjectId, "Cloud", "SBOneDriveDataStorage",
                    "TElOneDriveDataStorage", "DriveItemCreate", message[0]);
            TElDumper folderDumper = SBDumper.Dumper;
            String folderLogId = getInternalObjectID();
            String[] folderMessage = new String[1];
            StringArrays.clearFrom(folderMessage, 0);
            folderMessage[0] = "";
            StringArrays.concat("FolderId: ", folderId, folderMessage);
            folderDumper.writeString(level, folderLogId, "Cloud", "SBOneDriveDataStorage",
                    "TElOneDriveDataStorage", "DriveItemCreate", folderMessage[0]);
            TElDumper nameDumper = SBDumper.Dumper;
            String nameLogId = getInternalObjectID();
            String[] nameMessage = new String[1];
            StringArrays.clearFrom(nameMessage, 0);
            nameMessage[0] = "";
            StringArrays.concat("Name: ", name, nameMessage);
            nameDumper.writeString(level, nameLogId, "Cloud", "SBOneDriveDataStorage",
                    "TElOneDriveDataStorage", "DriveItemCreate", nameMessage[0]);
            TElDumper descriptionDumper = SBDumper.Dumper;
            String descriptionLogId = getInternalObjectID();
            String[] descriptionMessage = new String[1];
            StringArrays.clearFrom(descriptionMessage, 0);
            descriptionMessage[0] = "";
            StringArrays.concat("Description: ", description, descriptionMessage);
            descriptionDumper.writeString(level, descriptionLogId, "Cloud", "SBOneDriveDataStorage",
                    "TElOneDriveDataStorage", "DriveItemCreate", descriptionMessage[0]);
        }

        // first, compose the request Uri
        requestUri = driveItemComposeUrl(driveId, folderId, "/children");

        // now let's prepare the request body
        TElJsonObject jsonObjectResquest = new TElJsonObject();
        try {
            jsonObjectResquest.setStringValue("name", name);
            if (!SBStrUtils.stringIsEmpty(description)) {
                jsonObjectResquest.setStringValue("description", description);
            }
            // The empty 'folder' object is what marks the new item as a folder rather than a file.
            jsonObjectResquest.setValue("folder", new TElJsonObject());

            jsonResponse = performPost(requestUri, jsonObjectResquest, 201, false);
        } finally {
            Object[] t = {jsonObjectResquest};
            SBUtils.freeAndNil(t);
        }

        TElDumper resultDumper = SBDumper.Dumper;
        if (resultDumper != null && resultDumper.getLevel().fpcOrdinal() != 0 && jsonResponse != null) {
            TElDumper logDumper = SBDumper.Dumper;
            TSBDumperDetailLevel level = TSBDumperDetailLevel.ddlDebug;
            String logObjectId = getInternalObjectID();
            String[] message = new String[1];
            StringArrays.clearFrom(message, 0);
            message[0] = "";
            StringArrays.concat("Result: ", jsonResponse.getText(), message);
            logDumper.writeString(level, logObjectId, "Cloud", "SBOneDriveDataStorage",
                    "TElOneDriveDataStorage", "DriveItemCreate", message[0]);
        }
        return jsonResponse;
    }

    /**
     * Deletes the item with a DELETE on its URL; any status other than 204 throws
     * EElOneDriveServerError, and the reply body is not read.
     */
    public final void driveItemDelete(String driveId, String objectId) {
        String requestUri;

        TElDumper dumper = SBDumper.Dumper;
        if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) {
            TElDumper logDumper = SBDumper.Dumper;
            TSBDumperDetailLevel level = TSBDumperDetailLevel.ddlDebug;
            String logObjectId = getInternalObjectID();
            String[] message = new String[1];
            StringArrays.clearFrom(message, 0);
            message[0] = "";
            StringArrays.concat("DriveId: ", driveId, message);
            logDumper.writeString(level, logObjectId, "Cloud", "SBOneDriveDataStorage",
                    "TElOneDriveDataStorage", "DriveItemDelete", message[0]);
            TElDumper objectDumper = SBDumper.Dumper;
            String objectLogId = getInternalObjectID();
            String[] objectMessage = new String[1];
            StringArrays.clearFrom(objectMessage, 0);
            objectMessage[0] = "";
            StringArrays.concat("ObjectId: ", objectId, objectMessage);
            objectDumper.writeString(level, objectLogId, "Cloud", "SBOneDriveDataStorage",
                    "TElOneDriveDataStorage", "DriveItemDelete", objectMessage[0]);
        }

        // first, compose the request Uri
        requestUri = driveItemComposeUrl(driveId, objectId, SBStrUtils.EmptyString);
        performDelete(requestUri, 204);
        String[] sd = new String[1];
        StringArrays.clearFrom(sd, 0);
        sd[0] = requestUri;
        SBUtils.releaseString(sd);
    }

  /**
   * Fetches one item's JSON by drive ID and item ID or path, requiring status 200 and a non-empty
   * body. refreshObject uses it, and the caller frees the result.
   */
  public final TElJsonObject driveItemGet(String DriveId, String ObjectId) {
    TElDumper dumper;
    String[] stemp;
    TElJsonObject result;
    String dpath;

    dumper = SBDumper.Dumper;
    if ((dumper != null) && (dumper.getLevel().fpcOrdinal() != 0)) {
      stemp = new String[1];
      ArrayHelper.initStringArray(stemp, 0);
      stemp[0] = "";
      ArrayHelper.concatInto("DriveId: ", DriveId, stemp);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "DriveItemGet", stemp[0]);
      stemp = new String[1];
      ArrayHelper.initStringArray(stemp, 0);
      stemp[0] = "";
      ArrayHelper.concatInto("ObjectId: ", ObjectId, stemp);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "DriveItemGet", stemp[0]);
    }
    // Build Items Path
    dpath = driveItemComposeUrl(DriveId, ObjectId, SBStrUtils.EmptyString);
    result = performGet(dpath, 200, false);
    {
      stemp = new String[1];
      ArrayHelper.initStringArray(stemp, 0);
      stemp[0] = dpath;
      SBUtils.releaseString(stemp);
    }
    dumper = SBDumper.Dumper;
    if (((dumper != null) && (dumper.getLevel().fpcOrdinal() != 0)) && (result != null)) {
      stemp = new String[1];
      ArrayHelper.initStringArray(stemp, 0);
      stemp[0] = "";
      ArrayHelper.concatInto("Result: ", result.getText(), stemp);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "DriveItemGet", stemp[0]);
    }

    return result;
  }

  /**
   * Moves and/or renames an item with a PATCH that always carries parentReference, built by the
   * same id-or-path rules as driveItemCopy, plus a name when NewName is non-empty. An empty
   * TargetFolderId sends an empty 'id'. Status 200 with the updated item JSON is required. The
   * body and URL are released in finally even when the request fails.
   */
  public final TElJsonObject driveItemMove(String DriveId, String ObjectId, String TargetDriveId, String TargetFolderId, String NewName) {
    TElDumper dumper;
    String[] stemp;
    TElJsonObject result;
    TElJsonObject Patch;
    TElJsonObject Reference;
    String dpath;
    Object[] objs;

    dumper = SBDumper.Dumper;
    if ((dumper != null) && (dumper.getLevel().fpcOrdinal() != 0)) {
      stemp = new String[1];
      ArrayHelper.initStringArray(stemp, 0);
      stemp[0] = "";
      ArrayHelper.concatInto("DriveId: ", DriveId, stemp);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "DriveItemMove", stemp[0]);
      stemp = new String[1];
      ArrayHelper.initStringArray(stemp, 0);
      stemp[0] = "";
      ArrayHelper.concatInto("ObjectId: ", ObjectId, stemp);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "DriveItemMove", stemp[0]);
      stemp = new String[1];
      ArrayHelper.initStringArray(stemp, 0);
      stemp[0] = "";
      ArrayHelper.concatInto("TargetDriveId: ", TargetDriveId, stemp);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "DriveItemMove", stemp[0]);
      stemp = new String[1];
      ArrayHelper.initStringArray(stemp, 0);
      stemp[0] = "";
      ArrayHelper.concatInto("TargetFolderId: ", TargetFolderId, stemp);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "DriveItemMove", stemp[0]);
      stemp = new String[1];
      ArrayHelper.initStringArray(stemp, 0);
      stemp[0] = "";
      ArrayHelper.concatInto("NewName: ", NewName, stemp);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "DriveItemMove", stemp[0]);
    }
    // Build Items Path
    dpath = driveItemComposeUrl(DriveId, ObjectId, SBStrUtils.EmptyString);
    Patch = new TElJsonObject();
    try {
      if (!SBStrUtils.stringIsEmpty(NewName)) {
        Patch.setStringValue("name", NewName);
      }
      // Build DriveItemReference
      Reference = new TElJsonObject();
      Patch.setValue("parentReference", Reference);
      // Support Root
      if (!SBStrUtils.stringStartsWith(TargetFolderId, "/"))
      {
        if (!SBStrUtils.stringIsEmpty(TargetDriveId)) {
          Reference.setStringValue("driveId", TargetDriveId);
        }
        Reference.setStringValue("id", TargetFolderId);
      } else {
        Reference.setStringValue("path", !SBStrUtils.stringIsEmpty(TargetDriveId) ? SBStrUtils.format("/drives/%s/root:%s", new Object[]{TargetDriveId, TargetFolderId}) : SBStrUtils.format("/drive/root:%s", new Object[]{TargetFolderId}));
      }
      // Patch to Item
      result = performPatch(dpath, Patch, 200, false);
    } finally 
    {
      objs = new Object[]{Patch};
      SBUtils.freeAndNil(objs);
      Patch = (TElJsonObject) objs[0];
      {
        stemp = new String[1];
        ArrayHelper.initStringArray(stemp, 0);
        stemp[0] = dpath;
        SBUtils.releaseString(stemp);
      }
    }
    dumper = SBDumper.Dumper;
    if (((dumper != null) && (dumper.getLevel().fpcOrdinal() != 0)) && (result != null)) {
      stemp = new String[1];
      ArrayHelper.initStringArray(stemp, 0);
      stemp[0] = "";
      ArrayHelper.concatInto("Result: ", result.getText(), stemp);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "DriveItemMove", stemp[0]);
    }

    return result;
  }

  /**
   * Sends the caller's Changes JSON as a PATCH to the item and returns the updated item JSON, with
   * 200 required. Changes is serialized but not freed here, so the caller still owns it.
   */
  public final TElJsonObject driveItemUpdate(String DriveId, String ObjectId, TElJsonObject Changes) {
    TElDumper dumper;
    String[] stemp;
    TElJsonObject result;
    String dpath;

    dumper = SBDumper.Dumper;
    if ((dumper != null) && (dumper.getLevel().fpcOrdinal() != 0)) {
      stemp = new String[1];
      ArrayHelper.initStringArray(stemp, 0);
      stemp[0] = "";
      ArrayHelper.concatInto("DriveId: ", DriveId, stemp);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "DriveItemUpdate", stemp[0]);
      stemp = new String[1];
      ArrayHelper.initStringArray(stemp, 0);
      stemp[0] = "";
      ArrayHelper.concatInto("ObjectId: ", ObjectId, stemp);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "DriveItemUpdate", stemp[0]);
      if (Changes != null) {
        stemp = new String[1];
        ArrayHelper.initStringArray(stemp, 0);
        stemp[0] = "";
        ArrayHelper.concatInto("Changes: ", Changes.getText(), stemp);
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "DriveItemUpdate", stemp[0]);
      }
    }
    dpath = driveItemComposeUrl(DriveId, ObjectId, SBStrUtils.EmptyString);
    result = performPatch(dpath, Changes, 200, false);
    {
      stemp = new String[1];
      ArrayHelper.initStringArray(stemp, 0);
      stemp[0] = dpath;
      SBUtils.releaseString(stemp);
    }
    dumper = SBDumper.Dumper;
    if (((dumper != null) && (dumper.getLevel().fpcOrdinal() != 0)) && (result != null)) {
      stemp = new String[1];
      ArrayHelper.initStringArray(stemp, 0);
      stemp[0] = "";
      ArrayHelper.concatInto("Result: ", result.getText(), stemp);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "DriveItemUpdate", stemp[0]);
    }

    return result;
  }
  
  @Override
  public boolean dsIsFeatureSupported(TSBDSDataStorageFeature AFeature) {
    int ordinal = AFeature.fpcOrdinal();
    // Features with ordinals 0..1 and 4..7 are supported
    return ((ordinal >= 0) && (ordinal <= 1)) || ((ordinal >= 4) && (ordinal <= 7));
  }

  /**
   * Looks a drive up in FDrives by ID. An empty or unknown ID gives null, and the drive found
   * stays owned by FDrives.
   */
  public final TElOneDriveDrive findDrive(String DriveId) {
    TElDumper dumper;
    String[] stemp;
    int index;
    TElOneDriveDrive result;

    dumper = SBDumper.Dumper;
    if ((dumper != null) && (dumper.getLevel().fpcOrdinal() != 0)) {
      stemp = new String[1];
      ArrayHelper.initStringArray(stemp, 0);
      stemp[0] = "";
      ArrayHelper.concatInto("DriveId: ", DriveId, stemp);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "FindDrive", stemp[0]);
    }

    result = null;
    if (!SBStrUtils.stringIsEmpty(DriveId)) {
      index = FDrives.indexOf(DriveId);
      if (index >= 0) {
        result = (TElOneDriveDrive) FDrives.getObject(index);
      }
    }

    dumper = SBDumper.Dumper;
    if (((dumper != null) && (dumper.getLevel().fpcOrdinal() != 0)) && (result != null)) {
      stemp = new String[1];
      ArrayHelper.initStringArray(stemp, 0);
      stemp[0] = "";
      ArrayHelper.concatInto("Result ID: ", result.getID(), stemp);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "FindDrive", stemp[0]);
      stemp = new String[1];
      ArrayHelper.initStringArray(stemp, 0);
      stemp[0] = "";
      ArrayHelper.concatInto("Result Name: ", result.getName(), stemp);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "FindDrive", stemp[0]);
      stemp = new String[1];
      ArrayHelper.initStringArray(stemp, 0);
      stemp[0] = "";
      ArrayHelper.concatInto("Result Description: ", result.getDescription(), stemp);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "FindDrive", stemp[0]);
      stemp = new String[1];
      ArrayHelper.initStringArray(stemp, 0);
      stemp[0] = "";
      ArrayHelper.concatInto("Result DriveType: ", SBStrUtils.intToStr(result.getDriveType().fpcOrdinal()), stemp);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "FindDrive", stemp[0]);
    }

    return result;
  }

  /**
   * Cleanup after a failed refreshDrives: each drive in Drives whose ID is not in FDrives is freed
   * and its slot nulled, while drives that FDrives also lists are left alone. A null or empty list
   * does nothing.
   */
  public final void freeNewDrives(TElStringList Drives) {
    int i;
    TElOneDriveDrive d;
    Object[] objs;

    if ((Drives == null) || (Drives.getCount() == 0)) return;
    for (int _to_i1 = Drives.getCount() - 1, _i1 = 0; _i1 <= _to_i1; _i1++) {
      i = _i1;
      d = (TElOneDriveDrive) Drives.getObject(i);
      if (FDrives.indexOf(d.getID()) < 0) {
        Drives.setObject(i, null);
        // Free drive
        objs = new Object[]{d};
        SBUtils.freeAndNil(objs);
        d = (TElOneDriveDrive) objs[0];
      }
    }
  }

  public String getAccessToken() {
    return FAccessToken;
  }

  public Date getAccessTokenExpiration() {
    return FAccessTokenExpiresAt;
  }

  public long getChunkedUploadChunkSize() {
    return FChunkedUploadChunkSize;
  }

  public long getChunkedUploadThreshold() {
    return FChunkedUploadThreshold;
  }

  public String getClientID() {
    return FClientId;
  }

  public String getClientSecret() {
    return FClientSecret;
  }

  public TElOneDriveDrive getDefaultDrive() {
    return FDefaultDrive;
  }

  /**
   * Indexes follow FDrives order, from 0 to getDriveCount() - 1.
   */
  public final TElOneDriveDrive getDrive(int Index) {
    return (TElOneDriveDrive) FDrives.getObject(Index);
  }

  public final int getDriveCount() {
    return FDrives.getCount();
  }

  public TElHTTPSClient getHTTPClient() {
    return FHttpClient;
  }

  public boolean getReadOnly() {
    return FReadOnly;
  }

  public String getRedirectURL() {
    return FRedirectUrl;
  }

  public String getRefreshToken() {
    return FRefreshToken;
  }

  public TSBOneDriveDrivesUsage getUseCompanyDrives() {
    return FUseCompanyDrives;
  }

  public TSBOneDriveDrivesUsage getUseGroupsDrives() {
    return FUseGroupsDrives;
  }

  public TSBOneDriveDrivesUsage getUseUserDrives() {
    return FUseUserDrives;
  }

  /**
   * Tells whether a folder must outlive a release because its drive keeps it. Only root folders
   * (FRoot set) are considered, and only while drives are loaded; for those the folder's drive
   * decides, and a folder without a drive is not retained.
   */
  public final boolean isRetainedFolder(TElOneDriveFolder AFolder) {
    TElDumper dumper;
    String[] stemp;
    boolean result;
    TElOneDriveDrive drive;

    dumper = SBDumper.Dumper;
    if ((dumper != null) && (dumper.getLevel().fpcOrdinal() != 0) && (AFolder != null)) {
      stemp = new String[1];
      ArrayHelper.initStringArray(stemp, 0);
      stemp[0] = "";
      ArrayHelper.concatInto("Folder DriveID: ", AFolder.getDriveID(), stemp);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "IsRetainedFolder", stemp[0]);
      stemp = new String[1];
      ArrayHelper.initStringArray(stemp, 0);
      stemp[0] = "";
      ArrayHelper.concatInto("Folder ID: ", AFolder.getID(), stemp);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "IsRetainedFolder", stemp[0]);
      stemp = new String[1];
      ArrayHelper.initStringArray(stemp, 0);
      stemp[0] = "";
      ArrayHelper.concatInto("Folder Description: ", AFolder.getDescription(), stemp);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "IsRetainedFolder", stemp[0]);
      stemp = new String[1];
      ArrayHelper.initStringArray(stemp, 0);
      stemp[0] = "";
      ArrayHelper.concatInto("Folder ChildCount: ", SBStrUtils.intToStr(AFolder.getChildCount()), stemp);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "IsRetainedFolder", stemp[0]);
      stemp = new String[1];
      ArrayHelper.initStringArray(stemp, 0);
      stemp[0] = "";
      ArrayHelper.concatInto("Folder Root: ", SBUtils.sbBoolToStr(AFolder.getRoot()), stemp);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "IsRetainedFolder", stemp[0]);
      stemp = new String[1];
      ArrayHelper.initStringArray(stemp, 0);
      stemp[0] = "";
      ArrayHelper.concatInto("Folder Special: ", SBUtils.sbBoolToStr(AFolder.getSpecial()), stemp);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "IsRetainedFolder", stemp[0]);
    }

    result = false;
    // Nothing to do
    if ((AFolder == null) || (!AFolder.FRoot) || (FDrives.getCount() == 0)) {
      return result;
    }

    // Check the Drive only
    drive = AFolder.getDrive();
    // A root folder with no drive attached counts as not retained, so dsReleaseObject releases it
    // normally.
    result = (drive == null) ? false : drive.isRetainedlFolder(AFolder);

    dumper = SBDumper.Dumper;
    if ((dumper != null) && (dumper.getLevel().fpcOrdinal() != 0)) {
      stemp = new String[1];
      ArrayHelper.initStringArray(stemp, 0);
      stemp[0] = "";
      ArrayHelper.concatInto("Result: ", SBUtils.sbBoolToStr(result), stemp);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "IsRetainedFolder", stemp[0]);
    }
    
    return result;
  }

    /**
     * Lists a folder's children of every kind through dsList with no filter, following all result
     * pages. With a null folder the inherited list fills List instead.
     */
    public final void listAll(TElOneDriveFolder Folder, TElDataStorageObjectList List) {
        TElDumper dumper = SBDumper.Dumper;
        if (dumper != null && dumper.getLevel().fpcOrdinal() != 0 && Folder != null) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "ListAll", "Folder DriveID: " + Folder.getDriveID());
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "ListAll", "Folder ID: " + Folder.getID());
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "ListAll", "Folder Description: " + Folder.getDescription());
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "ListAll", "Folder ChildCount: " + SBStrUtils.intToStr(Folder.getChildCount()));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "ListAll", "Folder Root: " + SBUtils.sbBoolToStr(Folder.getRoot()));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "ListAll", "Folder Special: " + SBUtils.sbBoolToStr(Folder.getSpecial()));
        }
        if (Folder != null) {
            TElOneDriveListParams Param = new TElOneDriveListParams(Folder.getDriveID(),
                    Folder.getID(), SBStrUtils.EmptyString);
            try {
                dsList(Param, List);
            } finally {
                Object[] os = {Param};
                SBUtils.freeAndNil(os);
                Param = (TElOneDriveListParams) os[0];
            }
        } else {
            // The inherited list runs only for a null folder.
            list(List);
        }
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && List != null) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "ListAll", "Objects:");
            for (int i = 0, stop = List.getCount() - 1; i <= stop; i++) {
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "ListAll", "Name: " + List.getObject(i).getName());
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "ListAll", "Secured: " + SBUtils.sbBoolToStr(List.getObject(i).getSecured()));
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "ListAll", "RawSize: " + SBStrUtils.intToStr(List.getObject(i).getRawSize()));
            }
        }
    }

    /**
     * Like listAll, but the 'folder ne null' filter asks the server for folder items only. A null
     * folder still falls back to the unfiltered inherited list.
     */
    public final void listFolders(TElOneDriveFolder Folder, TElDataStorageObjectList List) {
        TElDumper dumper = SBDumper.Dumper;
        if (dumper != null && dumper.getLevel().fpcOrdinal() != 0 && Folder != null) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "ListFolders", "Folder DriveID: " + Folder.getDriveID());
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "ListFolders", "Folder ID: " + Folder.getID());
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "ListFolders", "Folder Description: " + Folder.getDescription());
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "ListFolders", "Folder ChildCount: " + SBStrUtils.intToStr(Folder.getChildCount()));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "ListFolders", "Folder Root: " + SBUtils.sbBoolToStr(Folder.getRoot()));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "ListFolders", "Folder Special: " + SBUtils.sbBoolToStr(Folder.getSpecial()));
        }
        if (Folder != null) {
            TElOneDriveListParams Param = new TElOneDriveListParams(Folder.getDriveID(),
                    Folder.getID(), "folder ne null");
            try {
                dsList(Param, List);
            } finally {
                Object[] os = {Param};
                SBUtils.freeAndNil(os);
                Param = (TElOneDriveListParams) os[0];
            }
        } else {
            list(List);
        }
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && List != null) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "ListFolders", "Objects:");
            for (int i = 0, stop = List.getCount() - 1; i <= stop; i++) {
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "ListFolders", "Name: " + List.getObject(i).getName());
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "ListFolders", "Secured: " + SBUtils.sbBoolToStr(List.getObject(i).getSecured()));
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "ListFolders", "RawSize: " + SBStrUtils.intToStr(List.getObject(i).getRawSize()));
            }
        }
    }

    /**
     * Returns the TElOneDriveDrive for a drive's JSON, reloading the FDrives entry with the same
     * ID or creating a new drive, which is also added to FDrives. For an existing entry,
     * RemoveFromList nulls its FDrives slot so the old list no longer refers to the object once it
     * moves into the caller's new list.
     */
    public final TElOneDriveDrive loadDrive(TElJsonObject Object, boolean RemoveFromList) {
        TElOneDriveDrive result;

        int i;

        TElDumper dumper = SBDumper.Dumper;
        if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) {
            if (Object != null) {
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "LoadDrive", "Data: " + Object.getText());
            }
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "LoadDrive", "RemoveFromList: " + SBUtils.sbBoolToStr(RemoveFromList));
        }
        // The JSON must carry an 'id'; it is the key both for lookup and for insertion.
        i = FDrives.indexOf(Object.getStringValue("id"));
        if (i < 0) {
            result = new TElOneDriveDrive(this);
            try {
                result.load(Object, false);
                FDrives.addObject(result.getID(), result);
            } catch (Throwable result1) {
                Object[] os = {result};
                SBUtils.freeAndNil(os);
                result = (TElOneDriveDrive) os[0];
                throw result1;
            }
        } else {
            // An existing drive object is reused and reloaded, so references to it held elsewhere,
            // such as FDefaultDrive, stay valid.
            result = (TElOneDriveDrive) FDrives.getObject(i);
            result.load(Object, false);
            if (RemoveFromList) {
                FDrives.setObject(i, null);
            }
        }
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "LoadDrive", "Result ID: " + result.getID());
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "LoadDrive", "Result Name: " + result.getName());
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "LoadDrive", "Result Description: " + result.getDescription());
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "LoadDrive", "Result DriveType: " + SBStrUtils.intToStr(result.getDriveType().fpcOrdinal()));
        }
        return result;
    }

    /**
     * Loads the drives of one owner ('me', empty for the organization, or a group ID) into List
     * according to UseDrives. The first default-drive ID seen is written to NewDefaultDriveId[0].
     * The result is true when a loaded drive's type has ordinal 1, or when SkipPersonal is set and
     * the default drive is 'personal', in which case nothing is added. refreshDrives uses a true
     * result to skip the remaining drive sources.
     */
    public final boolean loadDrives(String OwnerId, TSBOneDriveDrivesUsage UseDrives, boolean SkipPersonal, TElStringList List, String[] NewDefaultDriveId) {
        boolean result;

        TElJsonObject data;
        String url;
        TElJsonArray JArray;
        TElOneDriveDrive Drive;

        TElDumper dumper = SBDumper.Dumper;
        result = false;
        if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "LoadDrives", "OwnerId: " + OwnerId);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "LoadDrives", "UseDrives: " + SBStrUtils.intToStr(UseDrives.fpcOrdinal()));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "LoadDrives", "SkipPersonal: " + SBUtils.sbBoolToStr(SkipPersonal));
        }
        // Ordinal 0 means the source is off: no request is sent and false is returned.
        if (UseDrives.fpcOrdinal() != 0) {
            url = driveComposeUrlForDefaultDrive(OwnerId);
            data = performGet(url, 200, false);
            try {
                SBUtils.releaseString(new String[]{url});
                checkODataContext(data, "https://graph.microsoft.com/v1.0/$metadata#drives/$entity");
                // With SkipPersonal the method stops at a personal default drive and returns true
                // without adding it; the finally block still frees data.
                if (SkipPersonal) {
                    result = SBStrUtils.stringEquals(data.getStringValue("driveType"), "personal");
                    if (result) {
                        return result;
                    }
                }
                // Only the first caller to see an empty slot fills it, so the user's default drive
                // wins over company and group defaults.
                if (SBStrUtils.stringIsEmpty(NewDefaultDriveId[0])) {
                    NewDefaultDriveId[0] = data.getStringValue("id");
                }
                // Ordinal 1: only the owner's default drive is added.
                if (UseDrives.fpcOrdinal() == 1) {
                    Drive = loadDrive(data, true);
                    List.addObject(Drive.getID(), Drive);
                    result = Drive.getDriveType().fpcOrdinal() == 1;
                } else {
                    // The default-drive reply is freed before data is reused for the collection
                    // request; finally frees whichever object data holds at that point.
                    Object[] os = {data};
                    SBUtils.freeAndNil(os);
                    data = (TElJsonObject) os[0];
                    url = driveComposeUrlForAllDrives(OwnerId);
                    data = performGet(url, 200, false);
                    SBUtils.releaseString(new String[]{url});
                    checkODataContext(data, "https://graph.microsoft.com/v1.0/$metadata#drives");
                    JArray = data.getArrayIfExists("value");
                    result = false;
                    if (JArray != null && JArray.getLength() != 0) {
                        for (int i = 0, stop = JArray.getLength() - 1; i <= stop; i++) {
                            TElJsonObject item = JArray.getObjectIfExists(i);
                            // Array entries that are not JSON objects are skipped.
                            if (item == null) {
                                continue;
                            }
                            Drive = loadDrive(item, true);
                            List.addObject(Drive.getID(), Drive);
                            // Once a drive with type ordinal 1 is found the flag stays true, but
                            // the remaining drives are still loaded.
                            if (!result) {
                                result = Drive.getDriveType().fpcOrdinal() == 1;
                            }
                        }
                    }
                }
            } finally {
                Object[] os = {data};
                SBUtils.freeAndNil(os);
                data = (TElJsonObject) os[0];
            }

            TElDumper dumper1 = SBDumper.Dumper;
            if (dumper1 != null && dumper1.getLevel().fpcOrdinal() != 0) {
                if (List != null) {
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "LoadDrives", "List:");
                    for (int j = 0, stop = List.getCount() - 1; j <= stop; j++) {
                        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "LoadDrives", List.getString(j));
                    }
                }
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "LoadDrives", "NewDefaultDriveId: " + NewDefaultDriveId[0]);
            }
        }
        return result;
    }

    /**
     * Turns each object in the page's 'value' array into a folder or file, loads it and adds it to
     * result. Entries that are not objects, or are neither folder, root nor file, are skipped, and
     * a page without 'value' adds nothing.
     */
    public final void loadItems(String driveId, TElJsonObject data, TElDataStorageObjectList result) {
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "LoadItems", "DriveId: " + driveId);
            if (data != null)
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "LoadItems", "Data: " + data.getText());
        }

        TElJsonArray v = data.getArrayIfExists("value");
        if (v != null) {
            for (int i = 0, stop = v.getLength() - 1; i <= stop; i++) {
                TElJsonObject obj = v.getObjectIfExists(i);
                if (obj == null)
                    continue;

                TElOneDriveDataStorageObject newObj = this.createDataObject(driveId, obj);
                if (newObj == null)
                    continue;

                try {
                    newObj.load(obj, false);
                } catch (Exception e) {
                    // defaultExceptionHandler decides whether a load error propagates. If it does
                    // not, the broken item is freed and skipped, so one bad entry does not stop
                    // the listing.
                    if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
                        throw e;

                    // freeAndNil takes its argument by reference
                    Object[] objRef = {newObj};
                    SBUtils.freeAndNil(objRef);
                    continue;
                }

                newObj.addToList(result);
            }

            if (SBDumper.Dumper != null && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) && result != null) {
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "LoadItems", "List:");
                for (int i = 0, stop = result.getCount() - 1; i <= stop; i++) {
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "LoadItems", result.getObject(i).getName());
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "LoadItems", SBUtils.sbBoolToStr(result.getObject(i).getSecured()));
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "LoadItems", SBStrUtils.intToStr(result.getObject(i).getRawSize()));
                }
            }
        }
    }

    /**
     * Parses the internal reply buffer as JSON and returns the object for the caller to free. An
     * empty buffer gives null, or 'Empty server response' when raiseOnError is set. Malformed JSON
     * gives null or error 129069, and a parsed value that is not a JSON object (for example a
     * top-level array) is freed and raises 129069 when raiseOnError is set.
     */
    public final TElJsonObject parseServerResponse(boolean raiseOnError) {
        TElJsonObject result = null;
        byte[] jsonData = new byte[0];
        TElJsonEntity entity = null;

        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "ParseServerResponse", "RaiseOnError: " + SBUtils.sbBoolToStr(raiseOnError));

        // The buffer is read in full; the raw bytes are released after parsing whether or not
        // parsing succeeds.
        if (SBStreams.streamSize(FHttpOutput) != 0) {
            try {
                jsonData = SBStreams.streamReadAll(FHttpOutput);
                entity = TElJsonEntity.read(jsonData);
                byte[][] dataRef = {jsonData};
                SBUtils.releaseArray(dataRef);
            } catch (Exception e) {
                byte[][] dataRef = {jsonData};
                SBUtils.releaseArray(dataRef);
                if (!raiseOnError)
                    return result;

                // defaultExceptionHandler may ask for the original exception to propagate;
                // otherwise its message is wrapped in error 129069.
                if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
                    throw e;

                String msg = "Invalid server response";
                msg += "\r\n";
                msg += e.getMessage();
                throw new EElOneDriveDataStorageError(129069, msg);
            }

            if ((entity == null) || (!(entity instanceof TElJsonObject))) {
                Object[] entityRef = {entity};
                SBUtils.freeAndNil(entityRef);
                entity = (TElJsonEntity) entityRef[0];
                if (raiseOnError)
                    throw new EElOneDriveDataStorageError(129069, "Invalid server response");
            }

            result = (TElJsonObject) entity;

            if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) && (result != null))
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "ParseServerResponse", "Result: " + result.getText());
        } else {
            if (raiseOnError)
                throw new EElOneDriveDataStorageError(129069, "Empty server response");
        }

        return result;
    }

    /**
     * Sends a DELETE after the usual transport and token checks. A status other than
     * expectedStatus raises EElOneDriveServerError with the status and reason phrase, and the
     * reply body is never parsed.
     */
    public final void performDelete(String url, int expectedStatus) {
        checkTransport();
        checkAccessToken();
        FHttpClient.delete(url);

        if (FHttpClient.getServerStatusCode() != expectedStatus)
            throw new EElOneDriveServerError(129038, FHttpClient.getServerStatusCode(), "HTTP request to OneDriver server failed. Status: %d. Message: %s.", FHttpClient.getServerStatusCode(), FHttpClient.getServerReasonPhrase());
    }

    /**
     * Sends a GET and returns the parsed JSON body, owned by the caller. expectedStatus 0 accepts
     * any status. On the expected status an empty body gives null only when allowEmptyResponse is
     * set. Any other status parses the body leniently and throws EElOneDriveServerError carrying
     * the status and that JSON; refreshDrives and resumeUpload catch it to react to the status.
     */
    public final TElJsonObject performGet(String url, int expectedStatus, boolean allowEmptyResponse) {
        TElJsonObject result = null;

        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "PerformGet", "Url: " + url);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "PerformGet", "ExpectedStatus: " + SBStrUtils.intToStr(expectedStatus));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "PerformGet", "AllowEmptyResponse: " + SBUtils.sbBoolToStr(allowEmptyResponse));
        }

        checkTransport();
        checkAccessToken();
        FHttpClient.get(url);

        if ((expectedStatus == 0) || (FHttpClient.getServerStatusCode() == expectedStatus)) {
            // The size is taken from the client's current output stream, which checkTransport has
            // just set to the internal buffer unless the caller installed another stream.
            if (SBStreams.streamSize(FHttpClient.getOutputStream()) != 0) {
                result = this.parseServerResponse(true);

                if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) && (result != null))
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "PerformGet", "Result: " + result.getText());
            } else {
                if (!allowEmptyResponse)
                    throw new EElOneDriveDataStorageError(129069, "Empty server response");
            }
            return result;
        }

        // Lenient parsing keeps the real status from being hidden by a parse error on a non-JSON
        // error page.
        try {
            result = this.parseServerResponse(false);
            throw new EElOneDriveServerError(129069, FHttpClient.getServerStatusCode(), result);
        } finally {
            Object[] resultRef = {result};
            SBUtils.freeAndNil(resultRef);
        }
    }

    /**
     * Serializes data into a JSON body, sends it with the PATCH method and returns the parsed
     * reply. The JSON content type applies to this request only and is reset in finally. The reply
     * is parsed without raising first, so a wrong status can report the server's own error block
     * through raiseServerError.
     */
    public final TElJsonObject performPatch(String url, TElJsonObject data, int expectedStatus, boolean allowEmptyResponse) {
        TElJsonObject result = null;

        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "PerformPatch", "Url: " + url);
            if (data != null)
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "PerformPatch", "Data: " + data.getText());
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "PerformPatch", "ExpectedStatus: " + SBStrUtils.intToStr(expectedStatus));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "PerformPatch", "AllowEmptyResponse: " + SBUtils.sbBoolToStr(allowEmptyResponse));
        }

        checkTransport();
        checkAccessToken();

        TElMemoryStream stream = new TElMemoryStream();
        try {
            data.write(stream);
            SBStreams.setStreamPosition(stream, 0);

            FHttpClient.getRequestParameters().setContentType(SBJSON.CJsonMimeType);
            FHttpClient.customRequest(url, "PATCH", stream, false);
        } finally {
            FHttpClient.getRequestParameters().setContentType(SBStrUtils.EmptyString);
            Object[] streamRef = {stream};
            SBUtils.freeAndNil(streamRef);
        }

        // Parsing comes before the status check, so raiseServerError gets the error JSON; with the
        // expected status, an empty body gives null and is then rejected unless allowed.
        result = this.parseServerResponse(false);
        if ((expectedStatus != 0) && (FHttpClient.getServerStatusCode() != expectedStatus)) {
            TElJsonObject[] resultRef = {result};
            this.raiseServerError(FHttpClient.getServerStatusCode(), resultRef);
            result = resultRef[0];
        }
        if ((result == null) && (!allowEmptyResponse))
            throw new EElOneDriveDataStorageError(129069, "Empty server response");

        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) && (result != null))
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "PerformPatch", "Result: " + result.getText());

        return result;
    }

    /**
     * Same flow as performPatch but with POST. Null data sends an empty body with Content-Length:
     * 0 and the JSON content type, which is how chunkedUpload's session request is sent.
     */
    public final TElJsonObject performPost(String url, TElJsonObject data, int expectedStatus, boolean allowEmptyResponse) {
        TElJsonObject result = null;

        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "PerformPost", "Url: " + url);
            if (data != null)
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "PerformPost", "Data: " + data.getText());
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "PerformPost", "ExpectedStatus: " + SBStrUtils.intToStr(expectedStatus));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "PerformPost", "AllowEmptyResponse: " + SBUtils.sbBoolToStr(allowEmptyResponse));
        }

        checkTransport();
        checkAccessToken();
        if (data != null) {
            TElMemoryStream stream = new TElMemoryStream();
            try {
                data.write(stream);
                SBStreams.setStreamPosition(stream, 0);

                FHttpClient.getRequestParameters().setContentType(SBJSON.CJsonMimeType);
                FHttpClient.post(url, stream, false);
            } finally {
                FHttpClient.getRequestParameters().setContentType(SBStrUtils.EmptyString);
                Object[] streamRef = {stream};
                SBUtils.freeAndNil(streamRef);
            }
        } else {
            // The length header goes into the custom headers because no body stream exists to give
            // the length.
            FHttpClient.getRequestParameters().getCustomHeaders().add("Content-Length: 0");
            FHttpClient.getRequestParameters().setContentType(SBJSON.CJsonMimeType);
            try {
                FHttpClient.post(url, "");
            } finally {
                FHttpClient.getRequestParameters().setContentType(SBStrUtils.EmptyString);
                // clear() removes every custom header, not only the Content-Length line added
                // above, so no custom header set before this call survives it.
                FHttpClient.getRequestParameters().getCustomHeaders().clear();
            }
        }

        result = this.parseServerResponse(false);
        if ((expectedStatus != 0) && (FHttpClient.getServerStatusCode() != expectedStatus)) {
            TElJsonObject[] resultRef = {result};
            this.raiseServerError(FHttpClient.getServerStatusCode(), resultRef);
            result = resultRef[0];
        }
        if ((result == null) && (!allowEmptyResponse))
            throw new EElOneDriveDataStorageError(129069, "Empty server response");

        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) && (result != null))
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "PerformPost", "Result: " + result.getText());

        return result;
    }

    /**
     * Sends rawInput as an application/octet-stream PUT and returns the parsed reply.
     * expectedStatus 0 skips the status check, which lets dsRawWriteObject accept both 200 and 201
     * itself. The content type is reset in finally.
     */
    public final TElJsonObject performPut(String url, TElStream rawInput, int expectedStatus, boolean allowEmptyResponse) {
        TElJsonObject result = null;
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "PerformPut", "" + "Url: " + url);
            if (rawInput != null) {
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, this.getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "PerformPut", "" + "Stream:");
                SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, this.getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "PerformPut", rawInput);
            }
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "PerformPut", "" + "ExpectedStatus: " + SBStrUtils.intToStr(expectedStatus));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "PerformPut", "" + "AllowEmptyResponse: " + SBUtils.sbBoolToStr(allowEmptyResponse));
        }
        
        this.checkTransport();
        this.checkAccessToken();
        this.FHttpClient.getRequestParameters().setContentType("application/octet-stream");
        
        try {
            this.FHttpClient.put(url, rawInput, false);
        }
        
        finally {
            this.FHttpClient.getRequestParameters().setContentType(SBStrUtils.EmptyString);
        }
        
        result = this.parseServerResponse(false);
        // A non-zero expected status is enforced after parsing, so raiseServerError receives the
        // server's error JSON.
        if (expectedStatus != 0) {
            if (this.FHttpClient.getServerStatusCode() != expectedStatus) {
                TElJsonObject[] resultRef = new TElJsonObject[]{result};
                this.raiseServerError(this.FHttpClient.getServerStatusCode(), resultRef);
                result = resultRef[0];
            }
        }
        
        if ((result == null) && !allowEmptyResponse) {
            throw new EElOneDriveDataStorageError(129069, "Empty server response");
        }
        
        if ((SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) && (result != null)) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "PerformPut", "" + "Result: " + result.getText());
        }
        
        return result;
    }

    /**
     * Always throws, and frees result[0] on the way out. A null reply, or one without an 'error'
     * object, gives 129069 'Invalid server response'; otherwise EElOneDriveServerError 129072
     * carries responseCode and the error block. The array parameter lets the caller's reference be
     * updated after the free.
     */
    public final void raiseServerError(int responseCode, TElJsonObject[] result) {
        TElJsonObject realResult = null;
        TElJsonObject errorBlock = null;
        TElJsonEntity je = null;
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "RaiseServerError", "" + "ResponseCode: " + SBStrUtils.intToStr(responseCode));
        }
        
        realResult = result[0];
        if (realResult == null) {
            throw new EElOneDriveDataStorageError(129069, "Invalid server response");
        }
        
        try {
            je = realResult.getValueIfExists("error");
            if ((je != null) && (je instanceof TElJsonObject)) {
                errorBlock = (TElJsonObject) (je);
            }
            else {
                errorBlock = null;
            }
            if (errorBlock == null) {
                throw new EElOneDriveDataStorageError(129069, "Invalid server response");
            }
            else {
                throw new EElOneDriveServerError(129072, responseCode, errorBlock);
            }
        }
        
        finally {
            Object[] os = {result[0]};
            SBUtils.freeAndNil(os);
            result[0] = (TElJsonObject) os[0];
        }
        
    }

    /**
     * Rebuilds the drive list in three tiers and stops at the first tier whose loadDrives returns
     * true: the signed-in user's drives, then the organization's drives with personal ones
     * skipped, then the drives of each group the user belongs to. Drives are collected into a
     * fresh list that replaces FDrives only after every request succeeded. On failure the new
     * drives that FDrives does not hold are freed and the error is rethrown.
     */
    public final void refreshDrives() {
        String[] defaultDrive = new String[]{SBStrUtils.EmptyString};
        TElStringList newDrives = new TElStringList();
        try {
            boolean haveUserDrives = false;
            if (this.FUseUserDrives.fpcOrdinal() != 0) {
                haveUserDrives = this.loadDrives("me", this.FUseUserDrives, false, newDrives, defaultDrive);
            }
            
            // Each tier's flag starts from the previous tier's result, so one true result skips
            // every later tier.
            boolean haveCompanyDrives = haveUserDrives;
            if (!haveCompanyDrives && (this.FUseCompanyDrives.fpcOrdinal() != 0)) {
                haveCompanyDrives = this.loadDrives(SBStrUtils.EmptyString, this.FUseCompanyDrives, true, newDrives, defaultDrive);
            }
            
            boolean haveGroupDrives = haveCompanyDrives;
            if (!haveGroupDrives && (this.FUseGroupsDrives.fpcOrdinal() != 0)) {
                TElJsonObject groupsData = null;
                String itemPath = null;
                itemPath = "https://graph.microsoft.com/v1.0/me/memberOf";
                try {
                    groupsData = this.performGet(itemPath, 200, false);
                }
                
                catch (final EElOneDriveServerError E) {
                    // A supplementary error code of 404 from /me/memberOf counts as having no
                    // groups; any other server error propagates.
                    if (E.getSupplErrorCode() != 404) {
                        throw E;
                    }
                    else {
                        groupsData = null;
                    }
                }
                
                if (groupsData != null) {
                    try {
                        this.checkODataContext(groupsData, "https://graph.microsoft.com/v1.0/$metadata#directoryObjects");
                        TElJsonArray groupArray = groupsData.getArrayIfExists("value");
                        if ((groupArray != null) && (groupArray.getLength() != 0)) {
                            int i = 0;
                            do {
                                TElJsonObject group = groupArray.getObjectIfExists(i);
                                // Only entries typed as groups are used; the user's other
                                // directory memberships are skipped, and the return value of
                                // loadDrives is ignored for groups.
                                if ((group != null) && (this.checkODataType(group, "#microsoft.graph.group"))) {
                                    String groupID = group.getStringValue("id", SBStrUtils.EmptyString);
                                    if (!SBStrUtils.stringIsEmpty(groupID)) {
                                        this.loadDrives(groupID, this.FUseGroupsDrives, true, newDrives, defaultDrive);
                                    }
                                    
                                }
                                
                                i++;
                            }
                            while (!(i >= groupArray.getLength()));
                        }
                        
                    }
                    
                    finally {
                        Object[] os = {groupsData};
                        SBUtils.freeAndNil(os);
                        groupsData = (TElJsonObject) os[0];
                    }
                    
                }
                
            }
            
        }
        
        catch (final Throwable E) {
            this.freeNewDrives(newDrives);
            Object[] os = {newDrives};
            SBUtils.freeAndNil(os);
            newDrives = (TElStringList) os[0];
            throw E;
        }
        
        // The old list is freed before the new one takes its place, and drives that loadDrive
        // moved out of it were nulled there first.
        Object[] os = {this.FDrives};
        SBUtils.freeAndNil(os);
        this.FDrives = (TElStringList) os[0];
        this.FDrives = newDrives;
        // The old default drive is kept when its ID is still listed. Otherwise the first default
        // ID reported during loading is used, and failing that the first drive. Example: if the
        // old default's ID is gone and user loading reported 'b', FDefaultDrive becomes drive 'b'
        // when present, or drive 0.
        if ((this.FDefaultDrive == null) || (this.findDrive(this.FDefaultDrive.getID()) == null)) {
            this.FDefaultDrive = this.findDrive(defaultDrive[0]);
            if ((this.FDefaultDrive == null) && (this.FDrives.getCount() != 0)) {
                this.FDefaultDrive = (TElOneDriveDrive) (this.FDrives.getObject(0));
            }
            
        }
        
    }

    /**
     * Reloads obj from the server by its drive and item ID. A null obj does nothing, and the
     * fetched JSON is freed afterwards even if load throws.
     */
    public final void refreshObject(TElOneDriveDataStorageObject obj) {
        TElJsonObject json = null;
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            if (obj == null) {
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "RefreshObject", "" + "Obj: NULL");
            }
            else {
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "RefreshObject", "" + "Obj ID: " + obj.getID());
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "RefreshObject", "" + "Obj DriveID: " + obj.getDriveID());
            }
            
        }
        
        if (obj == null) {
            return;
        }
        
        json = this.driveItemGet(obj.getDriveID(), obj.getID());
        try {
            obj.load(json, true);
        }
        
        finally {
            Object[] os = {json};
            SBUtils.freeAndNil(os);
            json = (TElJsonObject) os[0];
        }
        
    }

    /**
     * Asks the upload session which byte ranges it still expects and returns the offset to resume
     * from. A failed session query releases the session URL and gives 0, and an empty or missing
     * nextExpectedRanges also gives 0. Otherwise the smallest start that parses wins; if none
     * parses, the session is cancelled and 0 is returned. Example: ranges ['5242880-',
     * '7340032-7340999'] give 5242880.
     */
    public final long resumeUpload(TElOneDriveFile file) {
        long result = 0L;
        TElJsonObject status = null;
        int validStatus = 0;
        long supposedOffset = 0L;
        TElJsonArray rlist = null;
        String[] start = new String[1];
        String range_ = null;
        int i = 0;
        int p = 0;
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            if (file == null) {
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "ResumeUpload", "" + "Obj: NULL");
            }
            else {
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "ResumeUpload", "" + "Obj ID: " + file.getID());
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "ResumeUpload", "" + "Obj DriveID: " + file.getDriveID());
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "ResumeUpload", "" + "Obj FUploadSessionUrl: " + file.FUploadSessionUrl);
            }
            
        }
        
        try {
            status = this.performGet(file.FUploadSessionUrl, 200, false);
        }
        
        catch (final EElOneDriveServerError E) {
            String[] sessionUrl = new String[]{file.FUploadSessionUrl};
            SBUtils.releaseString(sessionUrl);
            file.FUploadSessionUrl = sessionUrl[0];
            // A server error on the session query does not propagate; the session is dropped, and
            // the caller uploads from the first byte.
            return 0L;
        }
        
        try {
            rlist = status.getArrayIfExists("nextExpectedRanges");
            if ((rlist == null) || (rlist.getLength() == 0)) {
                validStatus = 2;
                supposedOffset = 0L;
            }
            else {
                validStatus = 0;
                // Long.MAX_VALUE acts as 'nothing parsed yet', and any valid start replaces it.
                supposedOffset = Long.MAX_VALUE;
                i = 0;
                // resume from the lowest start offset among the expected "start-end" ranges
                do {
                    range_ = rlist.getStringValue(i, SBStrUtils.EmptyString);
                    if (!SBStrUtils.stringIsEmpty(range_)) {
                        p = SBStrUtils.stringIndexOf(range_, '-');
                        if (p >= 1) {
                            // The text before the dash is parsed as the start; entries whose start
                            // is not a valid 64-bit integer are ignored.
                            start[0] = SBStrUtils.stringSubstring(range_, 1, p - 1);
                            long[] outStart = new long[1];
                            boolean retval = SBStrUtils.tryStrToInt64(start[0], outStart);
                            long n = outStart[0];
                            if (retval) {
                                SBUtils.releaseString(start);
                                if (supposedOffset > n) {
                                    supposedOffset = n;
                                }
                                
                            }
                            
                        }
                        
                    }
                    
                    i++;
                }
                while (!(i >= rlist.getLength()));
            }
            
        }
        
        finally {
            Object[] os = {status};
            SBUtils.freeAndNil(os);
            status = (TElJsonObject) os[0];
        }
        
        // validStatus 0 with the offset still at Long.MAX_VALUE means ranges were listed but none
        // could be read, so the session is cancelled rather than guessed at.
        if ((validStatus == 0) && (supposedOffset == Long.MAX_VALUE)) {
            this.cancelUpload(file);
            result = 0L;
            if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "ResumeUpload", "" + "Result: " + SBStrUtils.intToStr(result));
            }
        }
        else {
            result = supposedOffset;
        }
        
        return result;
    }

    /**
     * Negative values are ignored. Other values are capped at 62,914,560 bytes and rounded down to
     * a multiple of 327,680, and 0 is raised to 327,680. Examples: 1,000,000 becomes 983,040 (3 ×
     * 327,680); 100,000 rounds to 0 and becomes 327,680; 100,000,000 becomes 62,914,560 (192 ×
     * 327,680).
     */
    public final void setChunkedUploadChunkSize(long value) {
        if (value >= 0) {
            if (value > 62914560) {
                value = 62914560;
            }
            
            long n = value % 327680;
            if (n != 0) {
                value = value - n;
            }
            
            this.FChunkedUploadChunkSize = value;
            if (this.FChunkedUploadChunkSize == 0) {
                this.FChunkedUploadChunkSize = 327680;
            }
            
        }
        
    }

    /**
     * Negative values are ignored and larger ones are capped at 4,194,304 bytes. A threshold of 0
     * sends every stream larger than zero bytes through the chunked upload path.
     */
    public final void setChunkedUploadThreshold(long value) {
        if (value >= 0) {
            if (value <= 4194304) {
                this.FChunkedUploadThreshold = value;
            }
            else {
                this.FChunkedUploadThreshold = 4194304;
            }
            
        }
        
    }

    public void setClientID(String value) {
        this.FClientId = value;
    }

    public void setClientSecret(String value) {
        this.FClientSecret = value;
    }

    /**
     * Swapping the transport detaches the internal buffer from the old client, only if it is still
     * that client's output, and frees the buffer; checkTransport creates a new one for the new
     * client. The old client itself is not freed.
     */
    public final void setHttpClient(TElHTTPSClient value) {
        if (this.FHttpClient != null) {
            if (this.FHttpClient.getOutputStream() == this.FHttpOutput) {
                this.FHttpClient.setOutputStream(null);
            }
            
            Object[] sbvar_FHttpOutput = {this.FHttpOutput};
            SBUtils.freeAndNil(sbvar_FHttpOutput);
            this.FHttpOutput = (TElMemoryStream) sbvar_FHttpOutput[0];
        }
        
        this.FHttpClient = value;
    }

    public void setReadOnly(boolean value) {
        this.FReadOnly = value;
    }

    public void setRedirectURL(String value) {
        this.FRedirectUrl = value;
    }

    public void setRefreshToken(String value) {
        this.FRefreshToken = value;
    }

    public void setUseCompanyDrives(TSBOneDriveDrivesUsage value) {
        this.FUseCompanyDrives = value;
    }

    public void setUseGroupsDrives(TSBOneDriveDrivesUsage value) {
        this.FUseGroupsDrives = value;
    }

    public void setUseUserDrives(TSBOneDriveDrivesUsage value) {
        this.FUseUserDrives = value;
    }

    /**
     * Generic cast trick: T is inferred as an unchecked exception type at the call site, so Java's
     * checked-exception rules let any Throwable be rethrown unchanged without being wrapped or
     * declared.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
