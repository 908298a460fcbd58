package obnorix.Cloud;

import support.ArrayHelper;
import app.crypto.support.DestructibleObject;
import obnorix.Base.SBDumper;
import obnorix.Base.SBEncoding;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBString;
import obnorix.HTTP.Client.TElHTTPSClient;
import obnorix.HTTP.TSBHTTPHeadersEvent;

//
//Amazon AWS (Simple Storage Service) data storage class
//
public class TElAWSS3DataStorage extends TElCustomDataStorage {
  protected TElHTTPSClient FHTTPClient;
  /**
   * Bytes counted so far for the transfer in progress. Progress reports pair this with
   * FProxyTotal.
   */
  protected long FProxyProcessed;
  /**
   * Expected transfer size. The value -1 means not yet known.
   */
  protected long FProxyTotal;
  protected TSBDataStorageProgressFunc FProxyCurrProgressFunc = new TSBDataStorageProgressFunc();
  /**
   * The handler in place before this class's own handler. It is invoked after the headers are
   * logged or signed.
   */
  protected TSBHTTPHeadersEvent FOriginalPreparedHeaders = new TSBHTTPHeadersEvent();
  /**
   * Holds the response body that processObjectList parses.
   */
  protected TElMemoryStream FOutputStream;
  protected boolean FUseVersion4Signatures;

  @Override
  public void dsReleaseObject(TElCustomDataStorageObject[] obj, DestructibleObject sender){
    Object tempvar = obj[0];
    // Anything other than an S3 storage object, including null, is rejected with error 129030.
    TElAWSS3DataStorageObject Obj = (tempvar instanceof TElAWSS3DataStorageObject) ? (TElAWSS3DataStorageObject)tempvar : (TElAWSS3DataStorageObject) null;
    if (Obj == null){
      throw new EElAWSS3DataStorageError(129030, "Bad parameters");
    }
    // freeAndNil works on a one-element array. Copying its slot back into obj[0] clears the
    // caller's reference as well.
    Object[] objRef = {Obj};
    SBUtils.freeAndNil(objRef);
    obj[0] = (TElCustomDataStorageObject) objRef[0];
  }

  @Override
  public void dsSetSecMetadata(byte[] data, TElCustomDataStorageObject obj, DestructibleObject sender){
    // Security metadata cannot be set on this storage, so every call raises error 129026.
    throw new EElAWSS3DataStorageError(129026, "Unsupported operation");
  }

  public final String getBucketACL(String bucketName){
    return getBucketACL(bucketName, (TElStringList) null);
  }

  public final String getBucketLocation(String bucketName){
    return getBucketLocation(bucketName, null);
  }

  public final void getBucketNotificationConfiguration(String bucketName, TElStringList url, TElStringList eventType){
    getBucketNotificationConfiguration(bucketName, url, eventType, null);
  }

  public final String getBucketPaymentConfiguration(String bucketName){
    return getBucketPaymentConfiguration(bucketName, null);
  }

  public final String getBucketPolicy(String bucketName){
    return getBucketPolicy(bucketName, null);
  }

  public final TSBAWSS3BucketVersioning getBucketVersioning(String bucketName){
    TSBAWSS3BucketVersioning bvEnabled = TSBAWSS3BucketVersioning.bvEnabled;
    return getBucketVersioning(bucketName, null);
  }

  public final void getBucketWebSiteConfiguration(String bucketName, TSBString indexDocument, TSBString errorDocument){
    getBucketWebSiteConfiguration(bucketName, indexDocument, errorDocument, null);
  }

  public final String getLocalETag(String objectName){
    throw new EElAWSS3DataStorageError(129033, "Not implemented");
  }

  public final String getObjectACL(String bucketName, String objectKey){
    return getObjectACL(bucketName, objectKey, (TElStringList) null);
  }

  public final void getObjectTorrent(String bucketName, String objectKey, TElStream data){
    getObjectTorrent(bucketName, objectKey, null, data);
  }

  public final String getRemoteETag(String bucketName, String objectName){
    return getRemoteETag(bucketName, objectName, null);
  }

  public final void handleHTTPClientPrepareHeadersForV4Signing(DestructibleObject sender, TElStringList headers){
    // Header logging happens only when a dumper exists and its level is not zero.
    if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)){
      if (headers != null){
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "HandleHTTPClientPrepareHeadersForV4Signing", "Headers:");
        for (int i = 0, stop = headers.getCount() - 1; i <= stop; i++){
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "HandleHTTPClientPrepareHeadersForV4Signing", headers.getString(i));
        }
      }
    }
    // The signature is computed over the headers as they stand, before the Authorization line is
    // added, so that line is never part of its own input.
    String authStr = calculateAuthValueV4(headers);
    String[] valueAuthorization = new String[1];
    ArrayHelper.initStringArray(valueAuthorization, 0);
    valueAuthorization[0] = "";
    ArrayHelper.concatPair("Authorization: ", authStr, valueAuthorization);
    headers.add(valueAuthorization[0]);
    // The caller's own prepared-headers handler, if one was set, still runs after the signature is
    // added.
    if (FOriginalPreparedHeaders.method.target != null){
      FOriginalPreparedHeaders.invoke(sender, headers);
    }
  }

  /**
   * Logs the headers and forwards them to the original handler without adding any Authorization
   * line.
   */
  public final void handleHTTPClientPreparedHeadersDummy(DestructibleObject sender, TElStringList headers){
    if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)){
      if (headers != null){
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "HandleHTTPClientPreparedHeadersDummy", "Headers:");
        for (int i = 0, stop = headers.getCount() - 1; i <= stop; i++){
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "HandleHTTPClientPreparedHeadersDummy", headers.getString(i));
        }
      }
    }
    if (FOriginalPreparedHeaders.method.target != null){
      FOriginalPreparedHeaders.invoke(sender, headers);
    }
  }

  public final void handleProxyAfterRead(DestructibleObject sender, long bytesProcessed){
    // Progress is reported before this chunk is counted, so the reported value lags by one chunk.
    reportProgress(FProxyCurrProgressFunc, TSBDataStorageOperation.dsoWrite, FProxyTotal, FProxyProcessed);
    FProxyProcessed += bytesProcessed;
  }

  public final void handleProxyAfterWrite(DestructibleObject sender, long bytesProcessed){
    // A total of -1 means the size is not yet known. It is taken from the HTTP content length on
    // the first write.
    if (FProxyTotal == -1){
      FProxyTotal = FHTTPClient.getContentLength();
      // The zero-progress report is sent only if no bytes were counted before the total became
      // known.
      if (FProxyProcessed == 0){
        reportProgress(FProxyCurrProgressFunc, TSBDataStorageOperation.dsoRead, FProxyTotal, 0);
      }
    }
    FProxyProcessed += bytesProcessed;
    reportProgress(FProxyCurrProgressFunc, TSBDataStorageOperation.dsoRead, FProxyTotal, FProxyProcessed);
  }

  public final int internalList(String bucketName, TElDataStorageObjectList objects, TElStringList prefixes, TElStringList headers, String keyPrefix, String separator, int maxKeys, boolean listAll, boolean handleErrors, boolean listBuckets, TSBString marker){
    String queryParams = "";
    String queryPath = "";
    int result = 0;
    TSBString lastMarker = new TSBString();
    int objCount = 0;
    String searchMarker = "";
    boolean hasParams = false;
    if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)){
      String[] logLine = new String[1];
      ArrayHelper.initStringArray(logLine, 0);
      logLine[0] = "";
      ArrayHelper.concatPair("BucketName: ", bucketName, logLine);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "InternalList", logLine[0]);
      if (headers != null){
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "InternalList", "Headers:");
        for (int i = 0, stop = headers.getCount() - 1; i <= stop; i++){
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "InternalList", headers.getString(i));
        }
      }
      logLine = new String[1];
      ArrayHelper.initStringArray(logLine, 0);
      logLine[0] = "";
      ArrayHelper.concatPair("KeyPrefix: ", keyPrefix, logLine);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "InternalList", logLine[0]);
      logLine = new String[1];
      ArrayHelper.initStringArray(logLine, 0);
      logLine[0] = "";
      ArrayHelper.concatPair("Delimiter: ", separator, logLine);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "InternalList", logLine[0]);
      logLine = new String[1];
      ArrayHelper.initStringArray(logLine, 0);
      logLine[0] = "";
      ArrayHelper.concatPair("MaxKeys: ", SBStrUtils.intToStr(maxKeys), logLine);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "InternalList", logLine[0]);
      logLine = new String[1];
      ArrayHelper.initStringArray(logLine, 0);
      logLine[0] = "";
      ArrayHelper.concatPair("ListAll: ", SBUtils.sbBoolToStr(listAll), logLine);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "InternalList", logLine[0]);
    }
    // A full listing ignores the caller's marker and starts from the first key. Otherwise the
    // listing resumes after the given marker.
    if (listAll){
      searchMarker = "";
    }
    else {
      searchMarker = TSBString.assign(marker);
    }
    // Query parameters are built only if a prefix, a marker or a positive key limit is given. When
    // they are, prefix and delimiter are always sent, even if empty, so a marker alone still
    // yields "prefix=&delimiter=&marker=...".
    hasParams = (keyPrefix != null) && (keyPrefix.length() > 0) || (searchMarker != null) && (searchMarker.length() > 0) || maxKeys > 0;
    while (true) {
      queryParams = "";
      if (hasParams){
        queryParams = "";
        String[] paramsRef = new String[1];
        ArrayHelper.initStringArray(paramsRef, 0);
        paramsRef[0] = queryParams;
        String[] paramParts = new String[4];
        ArrayHelper.initStringArray(paramParts, 0);
        paramParts[0] = queryParams;
        paramParts[1] = "prefix=";
        paramParts[2] = SBEncoding.urlEncode(keyPrefix);
        paramParts[3] = "&";
        ArrayHelper.concatAll(paramsRef, paramParts);
        queryParams = paramsRef[0];
      }
      if (hasParams){
        String[] paramsRef = new String[1];
        ArrayHelper.initStringArray(paramsRef, 0);
        paramsRef[0] = queryParams;
        String[] paramParts = new String[4];
        ArrayHelper.initStringArray(paramParts, 0);
        paramParts[0] = queryParams;
        paramParts[1] = "delimiter=";
        paramParts[2] = SBEncoding.urlEncode(separator);
        paramParts[3] = "&";
        ArrayHelper.concatAll(paramsRef, paramParts);
        queryParams = paramsRef[0];
      }
      if ((searchMarker != null) && (searchMarker.length() > 0)){
        String[] paramsRef = new String[1];
        ArrayHelper.initStringArray(paramsRef, 0);
        paramsRef[0] = queryParams;
        String[] paramParts = new String[4];
        ArrayHelper.initStringArray(paramParts, 0);
        paramParts[0] = queryParams;
        paramParts[1] = "marker=";
        paramParts[2] = SBEncoding.urlEncode(searchMarker);
        paramParts[3] = "&";
        ArrayHelper.concatAll(paramsRef, paramParts);
        queryParams = paramsRef[0];
      }
      if (maxKeys > 0){
        String[] paramsRef = new String[1];
        ArrayHelper.initStringArray(paramsRef, 0);
        paramsRef[0] = queryParams;
        String[] paramParts = new String[4];
        ArrayHelper.initStringArray(paramParts, 0);
        paramParts[0] = queryParams;
        paramParts[1] = "max-keys=";
        paramParts[2] = SBStrUtils.intToStr(maxKeys);
        paramParts[3] = "&";
        ArrayHelper.concatAll(paramsRef, paramParts);
        queryParams = paramsRef[0];
      }
      if ((queryParams != null) && (queryParams.length() > 0)){
        // drop the trailing '&' and start the query with '?'
        String[] paramsRef = new String[1];
        ArrayHelper.initStringArray(paramsRef, 0);
        paramsRef[0] = queryParams;
        ArrayHelper.concatPair("?", SBStrUtils.stringSubstring(queryParams, 1, (queryParams == null ? 0 : queryParams.length()) - 1), paramsRef);
        queryParams = paramsRef[0];
      }
      queryPath = "";
      // A GET carries no body, so the request is prepared with the hash of empty data.
      prepareHTTPRequest("GET", bucketName, "/", "", "", "", getEmptyDataV4SigHash(), headers, this.FUseVersion4Signatures, null);
      if ((queryParams != null) && (queryParams.length() > 0)){
        String[] paramsRef = new String[1];
        ArrayHelper.initStringArray(paramsRef, 0);
        paramsRef[0] = queryParams;
        // The query is joined onto the bucket path. For example, "?prefix=a&max-keys=10" becomes
        // "/?prefix=a&max-keys=10" before composeResourceURL.
        ArrayHelper.concatPair("/", queryParams, paramsRef);
        queryParams = paramsRef[0];
      }
      String tempObj8 = getHTTPPrefix();
      // The finally block releases the URL and runs finalizeHTTPRequest even if the GET throws, so
      // each pass of the loop starts from a finished request.
      try {
        queryPath = composeResourceURL(tempObj8, bucketName, queryParams, "");
        result = FHTTPClient.get(queryPath);
      }
      finally {
        String[] pathRef = new String[1];
        ArrayHelper.initStringArray(pathRef, 0);
        pathRef[0] = queryPath;
        SBUtils.releaseString(pathRef);
        queryPath = pathRef[0];
        finalizeHTTPRequest();
      }
      // Without handleErrors a non-200 status is not raised here. It is returned to the caller,
      // and for object listings the response body still goes to processObjectList.
      if ((result != 200) && handleErrors){
        raiseServerError(result);
      }
      if (!listBuckets){
        String[] markerRef = new String[1];
        ArrayHelper.initStringArray(markerRef, 0);
        markerRef[0] = searchMarker;
        int[] countRef = {objCount};
        // The parser reads the body from FOutputStream. It returns the next marker and the running
        // object count through the one-element arrays, and the two lines after copy them back.
        processObjectList(bucketName, this.FOutputStream, objects, prefixes, markerRef, countRef);
        searchMarker = markerRef[0];
        objCount = countRef[0];
        // A full listing keeps requesting pages until the response yields an empty marker.
        if (listAll){
          if (!((searchMarker != null) && (searchMarker.length() != 0))){
            break;
          }
        }
        else {
          // A single page ends after one request. The next marker is copied into the caller's
          // marker so a later call can resume from it.
          TSBString.assign(searchMarker).fpcDeepCopy(marker);
          break;
        }
        if (maxKeys > 0){
          maxKeys -= maxKeys;
          if (!(maxKeys > 0)){
            break;
          }
        }
      }
      else {
        // A bucket listing is always one request and is not parsed here.
        break;
      }
    }
    if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)){
      if (objects != null){
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "InternalList", "Objects:");
        for (int i = 0, stop = objects.getCount() - 1; i <= stop; i++){
          Object tempvar = objects.getObject(i);
          TElCustomDataStorageObject tempObj = (tempvar instanceof TElCustomDataStorageObject) ? (TElCustomDataStorageObject)tempvar : (TElCustomDataStorageObject) null;
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "InternalList", tempObj.getName());
        }
      }
      if (prefixes != null){
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "InternalList", "Prefixes:");
        for (int i = 0, stop = prefixes.getCount() - 1; i <= stop; i++){
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "InternalList", prefixes.getString(i));
        }
      }
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "InternalList", StringConcatHelper.concat("Marker: ", marker, lastMarker, lastMarker));
    }
    return result;
  }

  public final boolean isRequesterPaysBucket(String bucketName){
    return isRequesterPaysBucket(bucketName, null);
  }

  public final void list(String bucketName, TElDataStorageObjectList objects){
    list(bucketName, objects, null);
  }

  public final void listBuckets(TElStringList bucketNames){
    listBuckets(bucketNames, null);
  }

  public final TElAWSS3DataStorageListState listInit(String bucketName){
    TElAWSS3DataStorageListState Result;
    // A new listing state starts with an empty prefix and an empty marker, so the first listNext
    // call reads from the first key.
    Result = new TElAWSS3DataStorageListState(bucketName, "", "", null, null);
    return Result;
  }

  public final void listNext(TElAWSS3DataStorageListState state, TElDataStorageObjectList objects){
    listNext(state, objects, -1);
  }

  public final boolean objectExists(String bucketName, String objectName){
    return objectExists(bucketName, objectName, null);
  }

}
