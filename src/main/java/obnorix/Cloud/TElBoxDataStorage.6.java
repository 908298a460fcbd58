package obnorix.Cloud;

import support.ArrayHelper;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElJsonObject;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElOAuth2Client;
import obnorix.Base.TElStream;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.HTTP.Client.TElHTTPSClient;

public class TElBoxDataStorage extends TElCustomDataStorage
{
  protected String FAccessToken = SBStrUtils.EmptyString;
  protected String FClientID;
  protected String FClientSecret;
  protected TElHTTPSClient FHttpClient;
  protected TElMemoryStream FHttpOutput;
  protected TElOAuth2Client FOAuth;
  protected String FRedirectURL;
  protected String FRefreshToken;
  protected boolean FUseETags;
  protected TElBoxGroups FGroups;
  protected TElBoxUsers FUsers;

  /**
   * Clears the out-parameter first so that a caller who catches an exception thrown further down
   * sees a null response.
   */
  public final int performPut(String url, String etag, TElStream data, String dataMimeType, boolean allowEmptyResponse, TElJsonObject[] response)
  {
    int result;
    response[0] = null;
    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
    {
      // each dump line is built as prefix + value in a one-element string holder
      String[] line = new String[1];
      ArrayHelper.initStrings(line, 0);
      line[0] = "";
      ArrayHelper.concat("Url: ", url, line);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "PerformPut", line[0]);
      line = new String[1];
      ArrayHelper.initStrings(line, 0);
      line[0] = "";
      ArrayHelper.concat("ETag: ", etag, line);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "PerformPut", line[0]);
      if (data != null)
      {
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "PerformPut", "Data:");
        SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "PerformPut",
          data);
      }
      line = new String[1];
      ArrayHelper.initStrings(line, 0);
      line[0] = "";
      ArrayHelper.concat("DataMimeType: ", dataMimeType, line);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "PerformPut", line[0]);
      line = new String[1];
      ArrayHelper.initStrings(line, 0);
      line[0] = "";
      ArrayHelper.concat("AllowEmptyResponse: ", SBUtils.sbBoolToStr(allowEmptyResponse), line);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "PerformPut", line[0]);
    }
    checkTransport();
    response[0] = null;
    // The output stream is emptied before the request, so the size check after it sees only what
    // this request added, never a body left from an earlier call.
    SBStreams.streamClear(FHttpOutput);
    // A null or empty MIME type falls back to "application/octet-stream", so the request always
    // carries a content type.
    if (!SBStrUtils.stringIsEmpty(dataMimeType))
      FHttpClient.getRequestParameters().setContentType(dataMimeType);
    else
      FHttpClient.getRequestParameters().setContentType("application/octet-stream");
    // If-Match is sent only while ETags are enabled, and the etag is passed as given, without
    // checking it.
    if (FUseETags)
      FHttpClient.getRequestParameters().setIfMatch(etag);
    try
    {
      result = FHttpClient.put(url, data, false);
    }
    finally
    {
      FHttpClient.getRequestParameters().setContentType(SBStrUtils.EmptyString);
      FHttpClient.getRequestParameters().setIfMatch(SBStrUtils.EmptyString);
    }
    // A non-empty body is always parsed. An empty body is accepted only when allowEmptyResponse is
    // true; otherwise it raises error 129069, after the request has already been sent.
    if (SBStreams.streamSize(FHttpOutput) != 0L)
    {
      response[0] = parseServerResponse();
      if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
      {
        String[] line;
        // parseServerResponse may return null, so the response text is logged only when it is
        // present. The result line is logged only when a body was received.
        if (response[0] != null)
        {
          line = new String[1];
          ArrayHelper.initStrings(line, 0);
          line[0] = "";
          ArrayHelper.concat("Response: ", response[0].getText(), line);
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "PerformPut", line[0]);
        }
        line = new String[1];
        ArrayHelper.initStrings(line, 0);
        line[0] = "";
        ArrayHelper.concat("Result: ", SBStrUtils.intToStr(result), line);
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "PerformPut", line[0]);
      }
    }
    else
      if (!allowEmptyResponse)
        throw new EElBoxDataStorageError(129069, "Empty server response received");
    // Returns the value from put unchanged, whether or not a body was parsed.
    return result;
  }

  public final void restoreObject(TElBoxDataStorageObject obj, TElBoxFolder parentFolder, String wsRef)
  {
    String parentId;
    // A null parent folder becomes an empty parent ID rather than an error.
    if (parentFolder != null)
      parentId = parentFolder.getID();
    else
      parentId = SBStrUtils.EmptyString;
    // Only TElBoxFolder instances take the folder path; any other object, including other
    // subclasses, is restored as a file.
    if (!(obj instanceof TElBoxFolder))
      fileRestore(obj.getID(), parentId, wsRef, obj);
    else
      folderRestore(obj.getID(), parentId, wsRef, obj);
  }

  public final TElJsonObject fileUpdate(String destFolderID, String sourceFileID, String fileContentVersionID, TElStream newData, String contentMimeType, TElBoxFile resultFile)
  {
    // Passes SBDateUtils.emptyDateTime() for the date argument of the fuller overload.
    return fileUpdate(destFolderID, sourceFileID, fileContentVersionID, SBDateUtils.emptyDateTime(), newData, contentMimeType, resultFile);
  }

  /**
   * Same flow as performPut, but it posts an empty string body and sets no content type. Only
   * If-Match needs resetting afterwards.
   */
  public final int performPost(String url, String etag, boolean allowEmptyResponse, TElJsonObject[] response)
  {
    int result;
    response[0] = null;
    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
    {
      String[] line = new String[1];
      ArrayHelper.initStrings(line, 0);
      line[0] = "";
      ArrayHelper.concat("Url: ", url, line);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "PerformPost", line[0]);
      line = new String[1];
      ArrayHelper.initStrings(line, 0);
      line[0] = "";
      ArrayHelper.concat("ETag: ", etag, line);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "PerformPost", line[0]);
      line = new String[1];
      ArrayHelper.initStrings(line, 0);
      line[0] = "";
      ArrayHelper.concat("AllowEmptyResponse: ", SBUtils.sbBoolToStr(allowEmptyResponse), line);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "PerformPost", line[0]);
    }
    checkTransport();
    response[0] = null;
    SBStreams.streamClear(FHttpOutput);
    if (FUseETags)
      FHttpClient.getRequestParameters().setIfMatch(etag);
    try
    {
      // The request body is always the empty string; the URL alone carries the operation.
      result = FHttpClient.post(url, "");
    }
    finally
    {
      FHttpClient.getRequestParameters().setIfMatch(SBStrUtils.EmptyString);
    }
    if (SBStreams.streamSize(FHttpOutput) != 0L)
    {
      response[0] = parseServerResponse();
      if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
      {
        String[] line;
        if (response[0] != null)
        {
          line = new String[1];
          ArrayHelper.initStrings(line, 0);
          line[0] = "";
          ArrayHelper.concat("Response: ", response[0].getText(), line);
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "PerformPost", line[0]);
        }
        line = new String[1];
        ArrayHelper.initStrings(line, 0);
        line[0] = "";
        ArrayHelper.concat("Result: ", SBStrUtils.intToStr(result), line);
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "PerformPost", line[0]);
      }
    }
    else
      if (!allowEmptyResponse)
        throw new EElBoxDataStorageError(129069, "Empty server response received");
    return result;
  }

  public TElBoxDataStorage()
  {
    FClientID = SBStrUtils.EmptyString;
    FClientSecret = SBStrUtils.EmptyString;
    // Embedded metadata, overwrite and ETag checks are all on by default. The HTTP client and
    // output stream stay null until they are assigned.
    FEmbeddedMetadataMode = true;
    FHttpClient = null;
    FHttpOutput = null;
    FOAuth = null;
    FOverwrite = true;
    FRedirectURL = SBStrUtils.EmptyString;
    FRefreshToken = SBStrUtils.EmptyString;
    FUseETags = true;

    // Groups and users receive this storage as their owner and are freed in Destroy.
    FGroups = new TElBoxGroups(this);
    FUsers = new TElBoxUsers(this);
  }

  @Override
  public void Destroy()
  {
    // Detaching the HTTP client comes first, before the output stream and OAuth client it may use
    // are freed.
    setHttpClient(null);
    Object[] __temp_obj;
    // Each object field goes through a one-element holder so that freeAndNil can write the cleared
    // reference back into the field.
    __temp_obj = new Object[] {FHttpOutput};
    SBUtils.freeAndNil(__temp_obj);
    FHttpOutput = (TElMemoryStream)__temp_obj[0];
    __temp_obj = new Object[] {FOAuth};
    SBUtils.freeAndNil(__temp_obj);
    FOAuth = (TElOAuth2Client)__temp_obj[0];
    __temp_obj = new Object[] {FGroups};
    SBUtils.freeAndNil(__temp_obj);
    FGroups = (TElBoxGroups)__temp_obj[0];
    __temp_obj = new Object[] {FUsers};
    SBUtils.freeAndNil(__temp_obj);
    FUsers = (TElBoxUsers)__temp_obj[0];
    String[] PartName = new String[1];
    ArrayHelper.initStrings(PartName, 0);
    // Each credential string is passed to releaseString through a holder, and the field takes back
    // whatever value the holder then contains.
    PartName[0] = FAccessToken;
    SBUtils.releaseString(PartName);
    FAccessToken = PartName[0];
    PartName = new String[1];
    ArrayHelper.initStrings(PartName, 0);
    PartName[0] = FClientID;
    SBUtils.releaseString(PartName);
    FClientID = PartName[0];
    PartName = new String[1];
    ArrayHelper.initStrings(PartName, 0);
    PartName[0] = FClientSecret;
    SBUtils.releaseString(PartName);
    FClientSecret = PartName[0];
    PartName = new String[1];
    ArrayHelper.initStrings(PartName, 0);
    PartName[0] = FRedirectURL;
    SBUtils.releaseString(PartName);
    FRedirectURL = PartName[0];
    PartName = new String[1];
    ArrayHelper.initStrings(PartName, 0);
    PartName[0] = FRefreshToken;
    SBUtils.releaseString(PartName);
    FRefreshToken = PartName[0];
    // The base class is destroyed last, after every field this class owns has been released.
    super.Destroy();
  }

  public final TElBoxFile acquireFile(String id)
  {
    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
    {
      String[] line = new String[1];
      ArrayHelper.initStrings(line, 0);
      line[0] = "";
      ArrayHelper.concat("ID: ", id, line);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "AcquireFile", line[0]);
    }
    TElBoxFile result;
    TElBoxAcquireParams AcqParams;
    // The field list is sent as one comma-separated string. The first boolean is false here and
    // true in acquireFolder, the only difference between the two calls besides the fields.
    AcqParams = new TElBoxAcquireParams(id, SBStrUtils.EmptyString, "sequence_id,etag,sha1,name,description,size,created_at,modified_at,trashed_at,purged_at,content_created_at,content_modified_at,created_by,modified_by,owned_by,shared_link,parent,path_collection,item_status,version_number,comment_count", false, false);
    try
    {
      // The cast fails with ClassCastException if dsAcquireObject returns a non-null object that
      // is not a TElBoxFile. A null result passes through and is logged as "Result: NULL".
      result = (TElBoxFile)dsAcquireObject(AcqParams);
    }
    finally
    {
      // The acquire parameters are freed even when dsAcquireObject throws.
      Object[] __temp_obj = {AcqParams};
      SBUtils.freeAndNil(__temp_obj);
      AcqParams = (TElBoxAcquireParams)__temp_obj[0];
    }
    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
    {
      if (result == null)
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "AcquireFile", "Result: NULL");
      else
      {
        String[] line = new String[1];
        ArrayHelper.initStrings(line, 0);
        line[0] = "";
        ArrayHelper.concat("Result ID: ", result.getID(), line);
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "AcquireFile", line[0]);
        line = new String[1];
        ArrayHelper.initStrings(line, 0);
        line[0] = "";
        ArrayHelper.concat("Result ETag: ", result.getETag(), line);
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "AcquireFile", line[0]);
        line = new String[1];
        ArrayHelper.initStrings(line, 0);
        line[0] = "";
        ArrayHelper.concat("Result Description: ", result.getDescription(), line);
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "AcquireFile", line[0]);
      }
    }
    return result;
  }

  public final TElBoxFolder acquireFolder(String id)
  {
    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
    {
      String[] line = new String[1];
      ArrayHelper.initStrings(line, 0);
      line[0] = "";
      ArrayHelper.concat("ID: ", id, line);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "AcquireFolder", line[0]);
    }
    TElBoxFolder result;
    TElBoxAcquireParams AcqParams;
    // The folder field list differs from the file list: it adds folder_upload_email, sync_state
    // and has_collaborations, and leaves out sha1, version_number and comment_count.
    AcqParams = new TElBoxAcquireParams(id, SBStrUtils.EmptyString, "sequence_id,etag,name,created_at,modified_at,description,size,created_by,modified_by,trashed_at,purged_at,content_created_at,content_modified_at,owned_by,shared_link,folder_upload_email,parent,path_collection,item_status,sync_state,has_collaborations", true, false);
    try
    {
      // The cast fails with ClassCastException if a non-null result is not a TElBoxFolder. A null
      // result is returned unchanged.
      result = (TElBoxFolder)dsAcquireObject(AcqParams);
    }
    finally
    {
      Object[] __temp_obj = {AcqParams};
      SBUtils.freeAndNil(__temp_obj);
      AcqParams = (TElBoxAcquireParams)__temp_obj[0];
    }
    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
    {
      if (result == null)
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "AcquireFolder", "Result: NULL");
      else
      {
        String[] line = new String[1];
        ArrayHelper.initStrings(line, 0);
        line[0] = "";
        ArrayHelper.concat("Result ID: ", result.getID(), line);
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "AcquireFolder", line[0]);
        line = new String[1];
        ArrayHelper.initStrings(line, 0);
        line[0] = "";
        ArrayHelper.concat("Result ETag: ", result.getETag(), line);
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "AcquireFolder", line[0]);
        line = new String[1];
        ArrayHelper.initStrings(line, 0);
        line[0] = "";
        ArrayHelper.concat("Result Description: ", result.getDescription(), line);
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "AcquireFolder", line[0]);
      }
    }
    return result;
  }

  public static void fpc_init_typed_consts_helper()
  {
  }

}
