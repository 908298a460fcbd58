package obnorix.Cloud;

import app.crypto.support.DestructibleObject;

import java.util.Date;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBEncoding;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDumper;
import obnorix.Base.TElJsonObject;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElOAuth2Client;
import obnorix.Base.TElStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.HTTP.Client.TElHTTPSClient;

/**
 * The component providing access to OneDrive.
 */
public class TElOneDriveDataStorage extends TElCustomDataStorage {
  protected TElOneDriveDrive FDefaultDrive;
  protected long FProxyProcessed;
  protected long FProxyTotal;
  protected TSBDataStorageProgressFunc FProxyProgressFunc = new TSBDataStorageProgressFunc();
  protected String FAccessToken = SBStrUtils.EmptyString;
  protected Date FAccessTokenExpiresAt = SBDateUtils.emptyDateTime();
  /**
   * 3,276,800 bytes is 3200 KiB, a multiple of 320 KiB. The threshold below is 4 MiB (4,194,304
   * bytes).
   */
  protected long FChunkedUploadChunkSize = 3276800L;
  protected long FChunkedUploadThreshold = 4194304L;
  protected String FClientId;
  /**
   * The chained assignment sets both the client id and the secret to the empty string.
   */
  protected String FClientSecret = FClientId = SBStrUtils.EmptyString;
  protected TElStringList FDrives = new TElStringList();
  protected TElHTTPSClient FHttpClient;
  protected TElMemoryStream FHttpOutput;
  protected TElOAuth2Client FOAuth;
  protected boolean FReadOnly;
  protected String FRedirectUrl;
  protected String FRefreshToken;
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
    // Without a default drive the drive id stays empty.
    TElOneDriveDrive drive = FDefaultDrive;
    String driveId;
    if (drive != null) {
      driveId = drive.getID();
    }
    else {
      driveId = SBStrUtils.EmptyString;
    }
    TElOneDriveOperationParams params = new TElOneDriveOperationParams(driveId, objectId);
    try {
      return (TElOneDriveDataStorageObject)(dsAcquireObject(params));
    }
    finally {
      // The params object is freed even if the acquire throws.
      SBUtils.freeAndNil(new Object[]{ params });
    }
  }

  public final void chunkedUpload(TElOneDriveFile file, TElStream stream, long offset, long total, TSBDataStorageProgressFunc progressFunc) {
    TSBDataStorageProgressFunc progressFuncCopy = ProgressFuncCopier.copyProgressFunc(progressFunc);
    TElDumper dumper = SBDumper.Dumper;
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
    if (!SBStrUtils.stringIsEmpty(file.FUploadSessionUrl)) {
      // an upload session already exists: continue from the given offset
      SBStreams.setStreamPosition(stream, offset);
    }
    else {
      String operation = SBStrUtils.format(":/%s:/createUploadSession", new Object[]{ file.getName() });
      String url = driveItemComposeUrl(file.getDriveID(), file.getParentID(), operation);
      SBUtils.releaseString(new String[]{ operation });
      TElJsonObject object = performPost(url, null, 200, false);
      try {
        SBUtils.releaseString(new String[]{ url });
        file.FUploadSessionUrl = object.getStringValue("uploadUrl");
      }
      finally {
        SBUtils.freeAndNil(new Object[]{ object });
      }
    }
    // Progress for a resumed upload starts at the offset, not at zero.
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
          // Splits the remaining bytes into FChunkedUploadChunkSize pieces. Example: total
          // 10,000,000 from offset 0 gives three ranges of 3,276,800 bytes (0-3276799,
          // 3276800-6553599, 6553600-9830399) and a last chunk of 169,600 bytes (9830400-9999999).
          length = total - offset;
          lastChunk = false;
          if (length <= FChunkedUploadChunkSize) {
            lastChunk = true;
          }
          else {
            length = FChunkedUploadChunkSize;
          }
          checkTransport();
          FHttpClient.getRequestParameters().setContentRangeStart(offset);
          // The Content-Range end is inclusive, hence the minus one; without it each range would
          // claim one byte more than the proxy sends.
          FHttpClient.getRequestParameters().setContentRangeEnd(offset + length - 1);
          FHttpClient.getRequestParameters().setContentRangeFullSize(total);
          TElProxyStream proxy = createProxyStream(stream, offset, length, true, progressFuncCopy);
          try {
            putResult = FHttpClient.put(file.FUploadSessionUrl, proxy, false);
            // Any of 200, 201 or 202 counts as success for every chunk; any other status aborts
            // the whole upload.
            if ((putResult != 202) && (putResult != 200) && (putResult != 201)) {
              throw new EElOneDriveDataStorageError(129075, putResult, "Failed to upload a chunk at offset %d", (int)offset);
            }
          }
          finally {
            SBUtils.freeAndNil(new Object[]{ proxy });
          }
          if (!lastChunk) {
            offset = offset + length;
            continue;
          }
          // Only the response to the last chunk is parsed and loaded into the file; earlier
          // responses are not read.
          TElJsonObject object = parseServerResponse(true);
          // The session URL is passed through releaseString and stored back only after the final
          // chunk succeeded.
          String[] sessionUrl = new String[]{ file.FUploadSessionUrl };
          SBUtils.releaseString(sessionUrl);
          file.FUploadSessionUrl = sessionUrl[0];
          file.load(object, true);
          break;
        }
      }
      finally {
        // Runs even when a chunk fails, so later requests on the shared client again carry the
        // access token and OAuth2.
        FHttpClient.getRequestParameters().setPassword(FAccessToken);
        FHttpClient.setUseOAuth2(true);
      }
    }
    catch (EElOneDriveDataStorageError err) {
      // Only error 129042 drops the session. The URL is cleared on the file before the DELETE, so
      // a later call starts a new session even if the DELETE itself throws. Other errors keep the
      // URL, so a retry resumes the same session from its offset. The original error is always
      // rethrown.
      if (err.getErrorCode() == 129042) {
        // the upload session is dropped on the server and forgotten
        String sessionUrl = file.FUploadSessionUrl;
        file.FUploadSessionUrl = SBStrUtils.EmptyString;
        performDelete(sessionUrl, 204);
      }
      throw err;
    }
  }

  public final TElProxyStream createProxyStream(TElStream stream, long offset, long length, boolean read, TSBDataStorageProgressFunc progressFunc) {
    TElProxyStream baseResult;
    TSBDataStorageProgressFunc progressFuncCopy = ProgressFuncCopier.copyProgressFunc(progressFunc);
    baseResult = new TElProxyStream(stream, offset, length, true);
    // A reading proxy (uploads) reports after reads, a writing proxy after writes.
    if (!read) {
      baseResult.setOnAfterWrite(new TSBProxyStreamReadWriteEvent(this, "handleProxyAfterWrite", new Class<?>[]{DestructibleObject.class, Long.TYPE}));
    }
    else {
      baseResult.setOnAfterRead(new TSBProxyStreamReadWriteEvent(this, "handleProxyAfterRead", new Class<?>[]{DestructibleObject.class, Long.TYPE}));
    }
    // The callback goes into a single instance field shared with FProxyProcessed and FProxyTotal,
    // so only one proxied transfer per storage can report progress at a time.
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
    if (params == null) {
      driveId = "";
      objectId = "";
    }
    else if (params instanceof TElOneDriveOperationParams) {
      driveId = ((TElOneDriveOperationParams)(params)).getDriveID();
      objectId = ((TElOneDriveOperationParams)(params)).getObjectID();
    }
    else {
      throw new EElOneDriveDataStorageError(129030, "Bad parameters");
    }
    TElOneDriveDrive drive = FDefaultDrive;
    // An empty drive id falls back to the default drive for the URL, but createDataObject still
    // gets the id as passed, which may be empty.
    if (SBStrUtils.stringIsEmpty(driveId) && (drive != null)) {
      url = driveItemComposeUrl(drive.getID(), objectId, SBStrUtils.EmptyString);
    }
    else {
      url = driveItemComposeUrl(driveId, objectId, SBStrUtils.EmptyString);
    }
    dsStartOperation(TSBDataStorageOperation.dsoReadInfo);
    object = performGet(url, 200, false);
    try {
      // Reached only if the GET succeeded; a failed GET leaves the operation started.
      dsFinishOperation(TSBDataStorageOperation.dsoReadInfo);
      SBUtils.releaseString(new String[]{ url });
      result = createDataObject(driveId, object);
      if (result != null) {
        try {
          // If loading fails, the new object is freed before the error propagates; the JSON object
          // is freed in every case.
          result.load(object, false);
        }
        catch (Throwable ex) {
          SBUtils.freeAndNil(new Object[]{ result });
          throw ex;
        }
      }
    }
    finally {
      SBUtils.freeAndNil(new Object[]{ object });
    }
    return result;
  }

  /**
   * Deletes an object acquired with acquireObject.
   */
  @Override
  public void dsDeleteObject(TElCustomDataStorageObject[] obj, DestructibleObject params) {
    // A null object is a no-op; an object of another class throws 129030.
    if (obj[0] != null) {
      if (!(obj[0] instanceof TElOneDriveDataStorageObject)) {
        throw new EElOneDriveDataStorageError(129030, "Bad parameters");
      }
    }
    else {
      return;
    }
    dsStartOperation(TSBDataStorageOperation.dsoDelete);
    driveItemDelete(((TElOneDriveDataStorageObject)(obj[0])).getDriveID(), ((TElOneDriveDataStorageObject)(obj[0])).getID());
    dsFinishOperation(TSBDataStorageOperation.dsoDelete);
    // A deleted folder is also dropped from its drive's special folders, after the server delete
    // succeeded.
    if (obj[0] instanceof TElOneDriveFolder) {
      TElOneDriveDrive drive = ((TElOneDriveFolder)(obj[0])).getDrive();
      if (drive != null) {
        drive.removeSpecialFolder((TElOneDriveFolder)(obj[0]));
      }
    }
    TElCustomDataStorageObject[] inherited = new TElCustomDataStorageObject[]{ obj[0] };
    super.dsDeleteObject(inherited, params);
    // The base class may replace or clear the reference, so it is copied back.
    obj[0] = inherited[0];
  }

  @Override
  public boolean dsGetSecMetadata(TElCustomDataStorageObject obj, DestructibleObject params, byte[][] secMetadata) {
    throw new EElOneDriveDataStorageError(129067, "Unsupported operation");
  }

  @Override
  public void dsList(DestructibleObject params, TElDataStorageObjectList list) {
    String driveId;
    String filter;
    String objectId;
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
    // The filter is URL-encoded and sent as the $filter query parameter.
    if (!SBStrUtils.stringIsEmpty(filter)) {
      url = url + "?" + "$filter" + "=" + SBEncoding.urlEncode(filter);
    }
    // the listing is returned in pages linked by "@odata.nextLink"
    do {
      TElJsonObject object = performGet(url, 200, false);
      try {
        SBUtils.releaseString(new String[]{ url });
        loadItems(driveId, object, list);
        // A missing next link yields an empty string, which ends the loop.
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
    // The caller's progress callback is reset before any check runs.
    progressFunc.fpcDeepCopy(new TSBDataStorageProgressFunc());
    if (!(obj instanceof TElOneDriveDataStorageObject)) {
      throw new EElOneDriveDataStorageError(129030, "Bad parameters");
    }
    if ((params != null) && !(params instanceof TElOneDriveCopyParams)) {
      throw new EElOneDriveDataStorageError(129030, "Bad parameters");
    }
    dsStartOperation(TSBDataStorageOperation.dsoCopy);
    TElOneDriveDataStorageObject source = (TElOneDriveDataStorageObject)(obj);
    String driveId = source.getDriveID();
    String objectId = source.getID();
    TElOneDriveCopyParams copyParams = (TElOneDriveCopyParams)(params);
    driveItemCopy(driveId, objectId, copyParams.getDriveID(), copyParams.getObjectID(), copyParams.getNewName());
    dsFinishOperation(TSBDataStorageOperation.dsoCopy);
    // Always returns null; the copy is not loaded as a storage object.
    return null;
  }

  @Override
  public void dsRawWriteBlock(TElStream stream, long offset, long size, byte[] secMetadata, boolean lastBlock, long[] written, TElCustomDataStorageObject obj, DestructibleObject params, TSBDataStorageProgressFunc progressFunc) {
    // The callback is reset even though the operation always throws.
    progressFunc.fpcDeepCopy(new TSBDataStorageProgressFunc());
    throw new EElOneDriveDataStorageError(129067, "Unsupported operation");
  }

  @Override
  public void dsReleaseObject(TElCustomDataStorageObject[] obj, DestructibleObject params) {
    // retained folders are kept alive by their drive
    if (!(obj[0] instanceof TElOneDriveFolder) || !isRetainedFolder((TElOneDriveFolder)(obj[0]))) {
      TElCustomDataStorageObject[] inherited = new TElCustomDataStorageObject[]{ obj[0] };
      super.dsReleaseObject(inherited, params);
      obj[0] = inherited[0];
    }
  }

  @Override
  public void dsSetSecMetadata(byte[] secMetadata, TElCustomDataStorageObject obj, DestructibleObject params) {
    throw new EElOneDriveDataStorageError(129067, "Unsupported operation");
  }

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
    // The whole stream goes in one PUT to "/content"; progress runs from 0 up to the stream size.
    FProxyTotal = SBStreams.streamSize(stream);
    FProxyProcessed = 0;
    progressFuncCopy.fpcDeepCopy(FProxyProgressFunc);
    url = driveItemComposeUrl(file.getDriveID(), file.getID(), "/content");
    proxy = new TElProxyStream(stream);
    try {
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
   * Progress is reported before the count is added, so each report lags one read behind. Example:
   * with 0 processed and a 4096-byte read, 0 is reported and the counter becomes 4096. The
   * operation is always reported as dsoWrite.
   */
  public final void handleProxyAfterRead(DestructibleObject sender, long count) {
    reportProgress(FProxyProgressFunc, TSBDataStorageOperation.dsoWrite, FProxyTotal, FProxyProcessed);
    FProxyProcessed = FProxyProcessed + count;
  }

}
