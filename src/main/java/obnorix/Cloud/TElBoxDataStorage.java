/*
 * Maps the generic data storage operations (acquire, list, raw read, raw write, copy, delete,
 * release) onto Box REST calls, and adds helpers for comments, collaborations, groups,
 * memberships, users and e-mail aliases. Nearly every call builds its URL with a compose helper,
 * then sends it through performGet, performPost, performPut or performDelete. These clear the
 * shared FHttpOutput buffer, set or clear the ETag headers, send the request and turn the
 * collected body into JSON with parseServerResponse. The caller accepts one or two success
 * statuses and hands any other status to raiseServerError, which throws on every path. Sign-in is
 * startAuthorization, then completeAuthorization with the returned code when a URL came back; the
 * access token becomes the HTTP client's OAuth2 password. Transfer progress is kept in counters on
 * the instance, which the proxy stream callbacks update, so one transfer is tracked at a time.
 */
package obnorix.Cloud;

import app.crypto.support.DestructibleObject;
import app.crypto.support.ArrayHelper;
import app.crypto.support.StringHelper;
import app.crypto.support.TElDelegate;

import java.util.Date;
import obnorix.Base.EElOAuth2ServerError;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBJSON;
import obnorix.Base.SBEncoding;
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

/**
 * Box-backed data storage. Only whole-object copy, whole-file write and release are implemented
 * here; block writes and security metadata always raise errors.
 *
 * Data storage that talks to the server through an HTTPS client, sending form uploads and parsing
 * JSON replies. FHttpOutput holds the body of the latest response.
 *
 * Storage backend that signs in through an OAuth2 authorization-code flow and exchanges JSON with
 * the service over FHttpClient. Once a token is obtained, requests carry it through the client's
 * OAuth2 password.
 *
 * Data storage backed by the Box cloud service.
 *
 * Contains Box cloud storage interface implementation.
 *
 * <p>A class to communicate with the Box cloud storage service.</p>
 *
 * Data storage backed by the Box cloud storage API.
 *
 * Box implementation of the data storage with membership and copy operations. Every method follows
 * one pattern: trace the inputs, compose the URL, send the request, check one expected status
 * code, release the URL and trace the result.
 *
 * Data storage for the Box service. Each object call builds a file or folder URL, issues one HTTP
 * request, and accepts exactly one success status. Any other status is passed to raiseServerError.
 *
 * Storage backed by the Box REST API. It keeps the OAuth client settings, the HTTPS client and the
 * memory stream that receives response bodies.
 */
public class TElBoxDataStorage extends TElCustomDataStorage 
{
  /**
   * Groups helper, created in the constructor with this storage as its owner, returned by
   * getGroups and freed in Destroy.
   */
  protected TElBoxGroups FGroups;
  /**
   * Bytes counted so far for the current proxied transfer. createProxyStream resets it to 0 and
   * each after-read or after-write callback adds the size it receives.
   */
  protected long FProxyProcessed;
  /**
   * Users helper, created in the constructor with this storage as its owner, returned by getUsers
   * and freed in Destroy.
   */
  protected TElBoxUsers FUsers;
  /**
   * Progress handler for the current transfer. createProxyStream copies the caller's handler into
   * it, and both proxy callbacks pass it to reportProgress.
   */
  protected TSBDataStorageProgressFunc FProxyProgressFunc = new TSBDataStorageProgressFunc();
  /**
   * Expected byte count of the current transfer as given to createProxyStream. The value -1 means
   * unknown; handleProxyAfterWrite then replaces it with the response Content-Length on the first
   * callback.
   */
  protected long FProxyTotal;
  /**
   * Redirect address handed to the OAuth client. startAuthorization raises 129030 when it is empty
   * and an authorization URL has to be built.
   */
  protected String FRedirectURL;
  /**
   * Current OAuth2 access token; the empty string means not signed in. startAuthorization runs its
   * sign-in steps only while this is empty. closeSession empties it again, and a stored token is
   * set as the HTTP client's password with OAuth2 enabled.
   */
  protected String FAccessToken = SBStrUtils.EmptyString;
  /**
   * Expiry time of the access token, taken from the OAuth client together with the token. It stays
   * the empty date until a token arrives, and closeSession resets it to the empty date.
   */
  protected Date FAccessTokenExpiresAt = SBDateUtils.emptyDateTime();
  /**
   * Not owned by the storage: setHttpClient only swaps the reference and Destroy sets it to null
   * without freeing it. checkTransport raises 129039 while this is null, so no request can be sent
   * before a client is assigned.
   */
  protected TElHTTPSClient FHttpClient; // HTTP/S client
  /**
   * Buffer that receives every JSON response body. checkTransport creates it on first use and
   * attaches it as the client's output stream. Each request helper clears it before sending, and
   * parseServerResponse empties it after reading. setHttpClient, closeSession and Destroy free it.
   */
  protected TElMemoryStream FHttpOutput;
  /**
   * OAuth client that lives only during sign-in. startAuthorization creates it,
   * completeAuthorization requires it to be non-null, and both free it once tokens are stored.
   */
  protected TElOAuth2Client FOAuth;
  /**
   * Refresh token. startAuthorization tries it before asking for a browser step, and drops it when
   * the server answers invalid_grant. It is replaced when a token reply carries a new one.
   */
  protected String FRefreshToken;
  /**
   * Client identifier copied into a new OAuth client on each startAuthorization call; Destroy
   * releases it.
   */
  protected String FClientID;
  /**
   * Client secret copied into a new OAuth client on each startAuthorization call; Destroy releases
   * it.
   */
  protected String FClientSecret;
  /**
   * When true (the constructor default), the object's ETag is sent as If-Match on POST, PUT and
   * DELETE requests and on raw content reads. The If-None-Match header that performGet sends does
   * not depend on this flag.
   */
  protected boolean FUseETags;

  /**
   * Lists collaborations with a GET on the bare collaborations URL, with no id and with the
   * requested fields. A reply with a status other than 200 goes to raiseServerError, so a returned
   * object is always a 200 reply. The object is returned unfreed, and releasing it is the caller's
   * task.
   */
  public final TElJsonObject collaborationList(String FieldList) {
    TElJsonObject result;
    String Link;

    {
      TElDumper dumper;
      // Trace output runs only when a global dumper exists and its level ordinal is non-zero. The
      // same guard precedes every trace block in this class and leaves request behaviour
      // unchanged.
      if ((null != SBDumper.Dumper) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
        dumper = SBDumper.Dumper;
        dumper.writeString(TSBDumperDetailLevel.ddlDebug, 
                            getInternalObjectID(),
                            "Cloud", 
                            "SBBoxDataStorage", 
                            "TElBoxDataStorage", 
                            "CollaborationList", 
                            "Fields: " +FieldList);
      }
    }

    // An empty collaboration id gives the collection URL, which ends in "?" or in "fields=<encoded
    // list>&".
    Link = collaborationComposeUrl(SBStrUtils.EmptyString, FieldList);

    TElJsonObject[] resultRef = new TElJsonObject[1];
    int Status = performGet(Link, SBStrUtils.EmptyString, false, resultRef);
    result = resultRef[0];
    // raiseServerError throws on every path, so execution continues past this block only for a 200
    // reply.
    if (Status != 200) {
      TElJsonObject[] errorRef = {result};
      raiseServerError(Status, errorRef);
      result = errorRef[0];
    }

    // The temporary URL is released through a one-element holder, the pattern used for every URL
    // string in this class.
    String[] linkRef = {Link};
    SBUtils.releaseString(linkRef);

    {
      TElDumper dumper;
      if ((null != SBDumper.Dumper) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0    && (null != result)) {
        dumper = SBDumper.Dumper;
        dumper.writeString(TSBDumperDetailLevel.ddlDebug, 
                            getInternalObjectID(),
                            "Cloud", 
                            "SBBoxDataStorage", 
                            "TElBoxDataStorage", 
                            "CollaborationList", 
                            "Result: " +result.getText());
      }
    }

    return result;
  }


  /**
   * The single argument becomes the first parameter of the two-argument overload, which uses it as
   * the file id of a GET on that file's comments; the field list sent is empty.
   */
  public final TElJsonObject commentList(String FieldList)  {    return commentList(FieldList, SBStrUtils.EmptyString);
  }


  /**
   * Copies with the name unchanged: an empty new name is passed to the three-argument overload,
   * and objectCopy then leaves "name" out of the request body.
   */
  public final TElBoxDataStorageObject copyObject(TElBoxDataStorageObject SrcObject, TElBoxFolder Folder)  {    return copyObject(SrcObject, Folder, SBStrUtils.EmptyString);
  }

  /**
   * Wraps a stream so that each transfer step feeds progress. With IsDownload false the
   * after-write event is hooked, as dsRawReadBlock uses while the response is written into the
   * caller's stream. With IsDownload true the after-read event is hooked, as dsRawWriteObject uses
   * while the request body is read from the caller's stream. The counters and handler live on the
   * storage, so a new proxy replaces the tracking of any earlier one.
   */
  public final TElProxyStream createProxyStream(TElStream WrapStream, long         Size, boolean IsDownload, TSBDataStorageProgressFunc ProgressFunc) {
    TSBDataStorageProgressFunc Delegate;

    Delegate = ProgressFuncCopier.copyProgressFunc(ProgressFunc);

    TElProxyStream result = new TElProxyStream(WrapStream);

    if (!IsDownload) {
      // The handler is named by a string with its parameter types. Renaming handleProxyAfterWrite
      // or changing its parameters would leave this binding out of step with the method.
      result.setOnAfterWrite(new TSBProxyStreamReadWriteEvent(this, "handleProxyAfterWrite", new Class[] {DestructibleObject.class, long.class}));
    } else {
      // The same by-name binding applies to handleProxyAfterRead and its (DestructibleObject,
      // long) parameters.
      result.setOnAfterRead(new TSBProxyStreamReadWriteEvent(this, "handleProxyAfterRead", new Class[] {DestructibleObject.class, long.class}));
    }
    // Counters restart for this transfer. A Size of -1, as dsRawReadObject passes, marks the total
    // as unknown until the first after-write callback.
    FProxyProcessed = 0;
    FProxyTotal = Size;
    // Copies the prepared handler into FProxyProgressFunc, the field the proxy callbacks read when
    // they report.
    Delegate.fpcDeepCopy(FProxyProgressFunc);
    return result;
  }

  /**
   * Fetches the metadata of one file or folder and returns it as a new data object built from the
   * JSON reply. With no parameters it reads the root folder, id "0", with the full folder field
   * list and the trash flag off. Parameters of any type other than TElBoxAcquireParams raise
   * 129030. The JSON reply is freed before returning, and the object is freed again if loading
   * fails.
   */
  @Override
  public TElCustomDataStorageObject dsAcquireObject(DestructibleObject OperationParams) {
    TElBoxDataStorageObject result;

    String ID;
    String ETag;
    String Fields;
    boolean Folder;
    boolean Trashed;

    TElJsonObject JsonObject;

    if (OperationParams != null) {
      if (!(OperationParams instanceof TElBoxAcquireParams)) {
        throw new EElBoxDataStorageError(129030, "Invalid operation parameter(s)");
      }

      ID = ((TElBoxAcquireParams)OperationParams).getID();
      ETag = ((TElBoxAcquireParams)OperationParams).getETag();
      Fields = ((TElBoxAcquireParams)OperationParams).getFields();
      Folder = ((TElBoxAcquireParams)OperationParams).getFolder();
      Trashed = ((TElBoxAcquireParams)OperationParams).getTrashed();
      // For folders an empty id stands for the root, "0". An empty file id is passed on unchanged.
      if (Folder &&  SBStrUtils.stringIsEmpty(ID)) {
        ID = "0";
      }
    } else {
      ID = "0";
      ETag = SBStrUtils.EmptyString;
      // Default field list used when the root folder is read without parameters.
      Fields = "sequence_id,etag,name,created_at,modified_at,description,size,"    
+ "created_by,modified_by,trashed_at,purged_at,content_created_at,content_modified_at,"    
+ "owned_by,shared_link,folder_upload_email,parent,path_collection,item_status,"    
+ "sync_state,has_collaborations";
      Folder = true;
      Trashed = false;
    }

    {
      TElDumper dumper;
      if ((null != SBDumper.Dumper) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
        dumper = SBDumper.Dumper;
        dumper.writeString(TSBDumperDetailLevel.ddlDebug, 
                            getInternalObjectID(),
                            "Cloud", 
                            "SBBoxDataStorage", 
                            "TElBoxDataStorage", 
                            "DSAcquireObject", 
                            "ID: " +ID);
        dumper = SBDumper.Dumper;
        dumper.writeString(TSBDumperDetailLevel.ddlDebug, 
                            getInternalObjectID(),
                            "Cloud", 
                            "SBBoxDataStorage", 
                            "TElBoxDataStorage", 
                            "DSAcquireObject", 
                            "ETag: " +ETag);
        dumper = SBDumper.Dumper;
        dumper.writeString(TSBDumperDetailLevel.ddlDebug, 
                            getInternalObjectID(),
                            "Cloud", 
                            "SBBoxDataStorage", 
                            "TElBoxDataStorage", 
                            "DSAcquireObject", 
                            "Fields: " +Fields);
        dumper = SBDumper.Dumper;
        dumper.writeString(TSBDumperDetailLevel.ddlDebug, 
                            getInternalObjectID(),
                            "Cloud", 
                            "SBBoxDataStorage", 
                            "TElBoxDataStorage", 
                            "DSAcquireObject", 
                            "Folder: " +SBUtils.sbBoolToStr(Folder));
        dumper = SBDumper.Dumper;
        dumper.writeString(TSBDumperDetailLevel.ddlDebug, 
                            getInternalObjectID(),
                            "Cloud", 
                            "SBBoxDataStorage", 
                            "TElBoxDataStorage", 
                            "DSAcquireObject", 
                            "Trashed: " +SBUtils.sbBoolToStr(Trashed));
      }
    }

    dsStartOperation(TSBDataStorageOperation.dsoReadInfo);
    if (!Folder) {
      // The Trashed flag makes objectGet add the /trash path. No target object is passed, so the
      // raw JSON reply comes back for loading below.
      JsonObject = fileGet(ID, ETag, Fields, Trashed, null);
    } else {
      JsonObject = folderGet(ID, ETag, Fields, Trashed, null);
    }
    try {
      // createDataObject picks the class from the reply's "type" member. Any type other than
      // "file" or "folder" gives null, which is reported as an invalid server response.
      result = createDataObject(JsonObject);

      if (result == null) {
        throw new EElBoxDataStorageError(129069, "Invalid server response received");
      }
      try {
        // If loading fails, the new object is freed before the error is rethrown, so no
        // half-filled object reaches the caller.
        result.load(JsonObject, false);
      } catch (Throwable E) {
        Object[] resultRef = {result};
        SBUtils.freeAndNil(resultRef);
        result = (TElBoxDataStorageObject)(resultRef[0]);
        throw E;
      }
    } finally {
      // The JSON reply is freed on success and on failure alike.
      Object[] jsonRef = {JsonObject};
      SBUtils.freeAndNil(jsonRef);
      JsonObject = (TElJsonObject)(jsonRef[0]);
    }
    // Reached only when everything above succeeded; an exception skips the finish call.
    dsFinishOperation(TSBDataStorageOperation.dsoReadInfo);

    {
      TElDumper dumper;
      if ((null != SBDumper.Dumper) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0    && (null != result)) {
        dumper = SBDumper.Dumper;
        dumper.writeString(TSBDumperDetailLevel.ddlDebug, 
                            getInternalObjectID(),
                            "Cloud", 
                            "SBBoxDataStorage", 
                            "TElBoxDataStorage", 
                            "DSAcquireObject", 
                            "Result Name: " +result.getName());
        dumper = SBDumper.Dumper;
        dumper.writeString(TSBDumperDetailLevel.ddlDebug, 
                            getInternalObjectID(),
                            "Cloud", 
                            "SBBoxDataStorage", 
                            "TElBoxDataStorage", 
                            "DSAcquireObject", 
                            "Result Secured: " +SBUtils.sbBoolToStr(result.getSecured()));
        dumper = SBDumper.Dumper;
        dumper.writeString(TSBDumperDetailLevel.ddlDebug, 
                            getInternalObjectID(),
                            "Cloud", 
                            "SBBoxDataStorage", 
                            "TElBoxDataStorage", 
                            "DSAcquireObject", 
                            "Result RawSize: " +SBStrUtils.intToStr(result.getRawSize()));
      }
    }

    return result;
  } /* dsAcquireObject() */


  /**
   * Deletes a file or folder on the server, then lets the base class deal with the local object
   * through the same one-element holder. The caller's slot ends holding whatever the base method
   * leaves there. A null slot returns at once without any request.
   */
  @Override
  public void dsDeleteObject(TElCustomDataStorageObject[] DataStorageObject, DestructibleObject OperationParams)  {
    if (null == DataStorageObject[0]) {
      return ;
    }

    if (!(DataStorageObject[0] instanceof TElBoxDataStorageObject)) {
      throw new EElBoxDataStorageError(129030, "Invalid operation parameter(s)");
    }

    boolean Recursive;
    if (OperationParams != null) {
      // Any non-null OperationParams must be delete params holding the recursive flag. Any other
      // type fails the cast.
      Recursive = ((TElBoxDeleteParams)OperationParams).getRecursive();
    } else {
      Recursive = false;
    }

    TSBDataStorageOperation OperType = TSBDataStorageOperation.dsoDelete;

    // Folders go to folderDelete with the recursive flag; every other Box object is cast to a file
    // for fileDelete. Both pass the object's ETag, which becomes If-Match when ETags are enabled.
    dsStartOperation(OperType);
    if (!(DataStorageObject[0] instanceof TElBoxFolder)) {
      fileDelete(((TElBoxFile)DataStorageObject[0]).getID(), ((TElBoxFile)DataStorageObject[0]).getETag());
    } else {
      folderDelete(((TElBoxFolder)DataStorageObject[0]).getID(), ((TElBoxFolder)DataStorageObject[0]).getETag(), Recursive);
    }
    dsFinishOperation(OperType);

    TElCustomDataStorageObject[] objectRef = {DataStorageObject[0]};
    // The base class runs only after the server delete succeeded; a failed delete throws before
    // this point.
    super.dsDeleteObject(objectRef, OperationParams);
    DataStorageObject[0] = objectRef[0];
  } /* dsDeleteObject() */


  /**
   * Reading security metadata always fails here with 129067.
   */
  @Override
  public boolean dsGetSecMetadata(TElCustomDataStorageObject DataStorageObject, DestructibleObject OperationParams, byte[][] Metadata)  {    throw new EElBoxDataStorageError(129067, "This operation must not be executed");
  }


  /**
   * Fills Objects with the items of one folder, requesting page after page until the wanted number
   * of entries has been counted or an empty page arrives. Without parameters it lists the root
   * folder with the default field list and no offset or limit. Each entry with a file or folder
   * type becomes a loaded data object added to the list.
   */
  @Override
  public void dsList(DestructibleObject OperationParams, TElDataStorageObjectList Objects)  {
    try {
      String ID;
      String Fields;
      int Offset;
      int Limit;
      int Total;
      int i;
      TElJsonObject JsonObject;
      TElJsonArray Entries;
      int EntryIndex;
      TElJsonObject LocalObject;
      TElBoxDataStorageObject DataObject;

      if (OperationParams != null) {
        if (!(OperationParams instanceof TElBoxListParams)) {
          throw new EElBoxDataStorageError(129030, "Invalid operation parameter(s)");
        }

        // The id may be a folder id or "trash", which listTrashed passes to read the trash through
        // the same code.
        ID = ((TElBoxListParams)OperationParams).getID();
        Fields = ((TElBoxListParams)OperationParams).getFields();
        Offset = ((TElBoxListParams)OperationParams).getOffset();
        Limit = ((TElBoxListParams)OperationParams).getLimit();
      } else {
        ID = "0";
        // Default field list, requesting every attribute the file and folder loaders read.
        Fields = "sequence_id,etag,sha1,name,description,size,created_at,modified_at,"
+ 

       "trashed_at,purged_at,content_created_at,content_modified_at,created_by,modified_by,"
+ "owned_by,shared_link,parent,item_status,folder_upload_email,"
+ "version_number,comment_count,sync_state,has_collaborations";
        // Offset 0 starts at the first item. Limit 0 sends no limit parameter, and the entry count
        // then comes from the server's total_count.
        Offset = 0;
        Limit = 0;
      }

      {
        TElDumper dumper;
        if ((null != SBDumper.Dumper) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
          dumper = SBDumper.Dumper;
          dumper.writeString(TSBDumperDetailLevel.ddlDebug, 
                              getInternalObjectID(),
                              "Cloud", 
                              "SBBoxDataStorage", 
                              "TElBoxDataStorage", 
                              "DSList", 
                              "Id: " +ID);
          dumper = SBDumper.Dumper;
          dumper.writeString(TSBDumperDetailLevel.ddlDebug, 
                              getInternalObjectID(),
                              "Cloud", 
                              "SBBoxDataStorage", 
                              "TElBoxDataStorage", 
                              "DSList", 
                              "Fields: " +Fields);
          dumper = SBDumper.Dumper;
          dumper.writeString(TSBDumperDetailLevel.ddlDebug, 
                              getInternalObjectID(),
                              "Cloud", 
                              "SBBoxDataStorage", 
                              "TElBoxDataStorage", 
                              "DSList", 
                              "Offset: " +SBStrUtils.intToStr(Offset));
          dumper = SBDumper.Dumper;
          dumper.writeString(TSBDumperDetailLevel.ddlDebug, 
                              getInternalObjectID(),
                              "Cloud", 
                              "SBBoxDataStorage", 
                              "TElBoxDataStorage", 
                              "DSList", 
                              "Limit: " +SBStrUtils.intToStr(Limit));
        }
      }

      dsStartOperation(TSBDataStorageOperation.dsoList);
      // Total is the number of entries to collect: the caller's limit when set, otherwise
      // total_count taken from the first reply. i counts the entries taken from non-null array
      // slots.
      Total = Limit;
      i = 0;
      // Example with no limit: total_count is 250 and the server returns pages of 100, 100 and 50
      // entries. Requests go out at offsets 0, 100 and 200, i reaches 250 and the loop ends. With
      // Limit 50, Total starts at 50, so a full first page of 50 ends the loop after one request.
      do {
        // Each page is a fresh JSON object, freed in the finally block below, so only the data
        // objects outlive the loop.
        JsonObject = folderList(ID, Fields, Offset, Limit);
        try {
          // the total count is only taken from the server when no limit was given
          if (Total == 0) {
            Total = (int)JsonObject.getIntegerValue("total_count");
          }

          Entries = JsonObject.getArrayIfExists("entries");
          // A reply without an "entries" array is treated as invalid and stops the listing with
          // 129069.
          if (Entries == null) {
            throw new EElBoxDataStorageError(129069, "Invalid server response received");
          }
          // an empty page means there is nothing more to list
          if (Entries.getLength() == 0) {
            break;
          }
          // Walks the page in order, so items are added to Objects in the order the server sent
          // them.
          for (EntryIndex = 0; EntryIndex <= Entries.getLength() - 1; EntryIndex++) {
            LocalObject = Entries.getObjectIfExists(EntryIndex);

            // A slot that is not an object is skipped by continue, which also skips the i
            // increment, so it does not count toward Total.
            if (null == LocalObject) {
              continue;
            }

            // An entry typed as neither file nor folder yields no object and adds nothing to the
            // list, but it still counts toward i below.
            DataObject = createDataObject(LocalObject);
            if (DataObject != null) {
              try {
                DataObject.load(LocalObject, false);
                // The object joins the list only after a successful load, so the list never holds
                // a half-filled entry.
                DataObject.addToList(Objects);

                {
                  TElDumper dumper;
                  if ((null != SBDumper.Dumper) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
                    dumper = SBDumper.Dumper;
                    dumper.writeString(TSBDumperDetailLevel.ddlDebug, 
                                        getInternalObjectID(),
                                        "Cloud", 
                                        "SBBoxDataStorage", 
                                        "TElBoxDataStorage", 
                                        "DSList", 
                                        "Added object: ");
                    dumper = SBDumper.Dumper;
                    dumper.writeString(TSBDumperDetailLevel.ddlDebug, 
                                        getInternalObjectID(),
                                        "Cloud", 
                                        "SBBoxDataStorage", 
                                        "TElBoxDataStorage", 
                                        "DSList", 
                                        "ID: " +DataObject.getID());
                    dumper = SBDumper.Dumper;
                    dumper.writeString(TSBDumperDetailLevel.ddlDebug, 
                                        getInternalObjectID(),
                                        "Cloud", 
                                        "SBBoxDataStorage", 
                                        "TElBoxDataStorage", 
                                        "DSList", 
                                        "Description: " +DataObject.getDescription());
                    dumper = SBDumper.Dumper;
                    dumper.writeString(TSBDumperDetailLevel.ddlDebug, 
                                        getInternalObjectID(),
                                        "Cloud", 
                                        "SBBoxDataStorage", 
                                        "TElBoxDataStorage", 
                                        "DSList", 
                                        "ParentID: " +DataObject.getParentID());
                  }
                }

              } catch (Exception E) {
                // defaultExceptionHandler decides whether the load error propagates. When it
                // returns false, the entry's object is freed and listing continues with the next
                // entry.
                if (SBBaseClasses.defaultExceptionHandler(E, getInternalObjectID())) {
                  throw E;
                }
                Object[] dataObjectRef = {DataObject};
                SBUtils.freeAndNil(dataObjectRef);
                DataObject = (TElBoxDataStorageObject)(dataObjectRef[0]);
              }
            }
            // Counts every non-null entry, whether or not it became a list item.
            i = ((int)(i+1));
          }
          // With a limit the offset moves by the page size requested; without one it moves by the
          // number of entries received. Example: a limit of 20 moves from offset 0 to 20 even when
          // fewer entries came back.
          if (Limit != 0) {
            Offset += Limit;
          } else {
            Offset += Entries.getLength();
          }
        } finally {
          Object[] jsonObjectRef = {JsonObject};
          SBUtils.freeAndNil(jsonObjectRef);
          JsonObject = (TElJsonObject)(jsonObjectRef[0]);
        }
      } while (!(Total == i));
      // Reached only after a normal end; an exception skips the finish call.
      dsFinishOperation(TSBDataStorageOperation.dsoList);
    } catch (Throwable undeclared$) {
      // rethrow$ passes the caught throwable on unchanged, checked exceptions included, without a
      // throws clause on this method.
      throw rethrow$(undeclared$);
    }
  } /* dsList() */

  static {
    // Runs the class's typed-constant setup once at class load; that helper has an empty body.
    fpc_init_typed_consts_helper();
  }

    /**
     * Copies a file or folder on the server and returns a new, loaded data object for the copy.
     * TElBoxCopyParams supplies the destination folder id, new name and field list. Without
     * options the destination id and name are empty and the field list is chosen by object kind. A
     * null object, an object of another backend or options of another type raise 129030. The hash
     * and the security flag are not used.
     */
    @Override
    public TElCustomDataStorageObject dsRawCopyObject(TElCustomDataStorageObject DataObject, DestructibleObject Options, byte[] Hash, boolean Secured, TSBDataStorageProgressFunc ProgressFunc)
    {
        TElBoxDataStorageObject fResult = null;
        String destId, newName, fields;
        TElBoxCopyParams copyParams;
        boolean isFolder;
        TElJsonObject objectData;

        ProgressFunc.fpcDeepCopy(new TSBDataStorageProgressFunc());

        if ((DataObject == null) || (!(DataObject instanceof TElBoxDataStorageObject)))
            throw new EElBoxDataStorageError(129030, "Invalid operation parameter(s)");

        // Folders are detected by class; all other Box objects are copied as files.
        isFolder = DataObject instanceof TElBoxFolder;
        destId = "";
        newName = "";

        if (Options != null)
        {
            if (!(Options instanceof TElBoxCopyParams))
                throw new EElBoxDataStorageError(129030, "Invalid operation parameter(s)");

            copyParams = (TElBoxCopyParams) Options;
            // Values from the copy params go into the request unchanged, including empty ones.
            destId = copyParams.getDestID();
            newName = copyParams.getNewName();
            fields = copyParams.getFields();
        }
        else if (!isFolder)
            fields = "sequence_id,etag,sha1,name,description,size,created_at,modified_at,trashed_at," +
                "purged_at,content_created_at,content_modified_at,created_by,modified_by," +
                "owned_by,shared_link,parent,path_collection,item_status,version_number,comment_count";
        else
            fields = "sequence_id,etag,name,created_at,modified_at,description,size,created_by,modified_by," +
                "trashed_at,purged_at,content_created_at,content_modified_at,owned_by,shared_link," +
                "folder_upload_email,parent,path_collection,item_status,sync_state,has_collaborations";

        // Trace output records the destination, new name and fields before the request is sent.
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
        {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "DSRawCopyObject", "DestId: " + destId);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "DSRawCopyObject", "NewName: " + newName);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "DSRawCopyObject", "Fields: " + fields);
        }
        dsStartOperation(TSBDataStorageOperation.dsoCopy);
        // fileCopy and folderCopy take the same argument order: id, ETag, destination, new name,
        // fields. Both reach objectCopy, which sends the second argument as If-Match, the third as
        // the parent id and the fourth as the name.
        if (!isFolder)
            objectData = fileCopy(((TElBoxDataStorageObject) DataObject).getID(), ((TElBoxDataStorageObject) DataObject).getETag(), destId, newName, fields);
        else
            objectData = folderCopy(((TElBoxDataStorageObject) DataObject).getID(), ((TElBoxDataStorageObject) DataObject).getETag(), destId, newName, fields);
        try
        {
            // The copy reply describes the new object; createDataObject picks its class from the
            // reply's "type" member.
            fResult = createDataObject(objectData);
            try
            {
                fResult.load(objectData, false);
            }
            catch (Throwable e)
            {
                // A failed load frees the new object before the error propagates.
                Object[] os = {fResult};
                SBUtils.freeAndNil(os);
                throw e;
            }
        }
        finally
        {
            // The JSON reply is freed whether loading succeeded or not.
            Object[] os = {objectData};
            SBUtils.freeAndNil(os);
            objectData = (TElJsonObject) os[0];
        }

        // Reached only after a successful copy and load.
        dsFinishOperation(TSBDataStorageOperation.dsoCopy);

        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) && (fResult != null))
        {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "DSAcquireObject", "Result Name: " + fResult.getName());
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "DSAcquireObject", "Result Secured: " + SBUtils.sbBoolToStr(fResult.getSecured()));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "DSAcquireObject", "Result RawSize: " + SBStrUtils.intToStr(fResult.getRawSize()));
        }

        return fResult;
    }

    /**
     * Writing a block at an offset is not offered by this backend: every call raises 129026
     * (unsupported operation).
     */
    @Override
    public void dsRawWriteBlock(TElStream Stream, long BlockStart, long BlockLength, byte[] Hash, boolean Secured, long[] Prefixer, TElCustomDataStorageObject ParentDataObject, DestructibleObject Options, TSBDataStorageProgressFunc ProgressFunc)
    {
        ProgressFunc.fpcDeepCopy(new TSBDataStorageProgressFunc());

        throw new EElBoxDataStorageError(129026, "Unsupported operation");
    }

    /**
     * Uploads a whole stream either as new content for an existing file or as a new file. The
     * option type selects the target, and after that createID alone decides which request goes
     * out: a non-empty id means an update, an empty id means an insert. The stream is wrapped in a
     * proxy for progress reporting and freed whatever the outcome.
     */
    @Override
    public void dsRawWriteObject(TElStream InputStream, long Count, byte[] Hash, TElCustomDataStorageObject DataObject, DestructibleObject Options, TSBDataStorageProgressFunc ProgressFunc)
    {
        TSBDataStorageProgressFunc progressFunc;
        String createName, createID, createETag, createParentID;
        Date createCreatedAt, createModifiedAt;
        TElBoxWriteParams writeParams;
        long actualCount, startingPos, streamSize;
        TElBoxCreateParams createParams;
        TElJsonObject uploadInfo;
        TElProxyStream proxyStream;
        TElJsonObject objectData;
        TElBoxDataStorageObject fResult;

        progressFunc = ProgressFuncCopier.copyProgressFunc(ProgressFunc);

        // A content hash cannot be supplied: any non-empty Hash raises 129030.
        if (!((Hash == null) || (Hash.length == 0)))
            throw new EElBoxDataStorageError(129030, "Invalid operation parameter(s)");

        createID = "";
        createETag = "";
        createParentID = "";
        createCreatedAt = SBDateUtils.emptyDateTime();
        createModifiedAt = SBDateUtils.emptyDateTime();
        createName = "";
        writeParams = null;

        // Three kinds of options are accepted: none, TElBoxCreateParams and TElBoxWriteParams.
        // With write params the id and ETag come from the params, and an empty id there falls
        // through to an insert with an empty parent id. Any other options type raises 129030.
        if (Options == null)
        {
            // no options: overwrite the contents of the given file
            if ((DataObject == null) || (!(DataObject instanceof TElBoxFile)))
                throw new EElBoxDataStorageError(129030, "Invalid operation parameter(s)");

            createID = ((TElBoxFile) DataObject).getID();
            createName = ((TElBoxFile) DataObject).getName();
            createETag = ((TElBoxFile) DataObject).getETag();
        }
        else if (Options instanceof TElBoxCreateParams)
        {
            // create a new file with the given name in the given folder
            createParams = (TElBoxCreateParams) Options;
            createParentID = createParams.getParentID();
            createName = createParams.getName();
            createCreatedAt = createParams.getCreatedAt();
            createModifiedAt = createParams.getModifiedAt();
        }
        else if (Options instanceof TElBoxWriteParams)
        {
            // Write params carry no creation date, so createCreatedAt stays empty and only the
            // modification date can be sent.
            writeParams = (TElBoxWriteParams) Options;
            createName = writeParams.getName();
            createETag = writeParams.getETag();
            createID = writeParams.getID();
            createModifiedAt = writeParams.getModifiedAt();
        }
        else
            throw new EElBoxDataStorageError(129030, "Invalid operation parameter(s)");

        // At trace level the whole input stream is dumped in binary before the request. The field
        // values below are logged at debug level.
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
        {
            if (InputStream != null)
            {
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "DSRawWriteObject", "Stream:");
                SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "DSRawWriteObject", InputStream);
            }

            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "DSRawWriteObject", "Count: " + SBStrUtils.intToStr(Count));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "DSRawWriteObject", "ID: " + createID);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "DSRawWriteObject", "FileName: " + createName);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "DSRawWriteObject", "ETag: " + createETag);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "DSRawWriteObject", "ParentID: " + createParentID);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "DSRawWriteObject", "CreatedAt: " + SBDateUtils.dateTimeToString(createCreatedAt));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "DSRawWriteObject", "ModifiedAt: " + SBDateUtils.dateTimeToString(createModifiedAt));
        }
        dsStartOperation(TSBDataStorageOperation.dsoWrite);

        // determine how much to read from the InputStream
        startingPos = SBStreams.streamPosition(InputStream);
        streamSize = SBDataStorageUtils.tryGetStreamSize(InputStream);
        // Bytes to send are those left after the current position, capped by Count when Count is
        // positive. Example: a 1000-byte stream at position 200 gives 800; with Count 300 the
        // total becomes 300. A Count of 0, or one larger than what is left, keeps the remainder.
        actualCount = streamSize - startingPos;
        if ((Count > 0) && (Count < actualCount))
            actualCount = Count;

        // IsDownload is true because the request body is read from InputStream, which triggers the
        // after-read hook. actualCount becomes the progress total.
        proxyStream = createProxyStream(InputStream, actualCount, true, progressFunc);
        try
        {
            if (!SBStrUtils.stringIsEmpty(createID))
            {
                // Update path: fileUpdate posts the new content to the file's upload URL. It then
                // reloads DataObject, cast to TElBoxFile, from the reply's first entry and frees
                // the reply.
                fileUpdate(createID, createETag, createName, createModifiedAt, proxyStream,
                    "sequence_id,etag,sha1,name,description,size,created_at,modified_at,trashed_at," +
                    "purged_at,content_created_at,content_modified_at,created_by,modified_by," +
                    "owned_by,shared_link,parent,path_collection,item_status,version_number,comment_count",
                    ((TElBoxFile) DataObject));
            }
            else
            {
                // Insert path: the reply is a list that should hold just the new file.
                uploadInfo = fileInsert(createParentID, createName, createCreatedAt, createModifiedAt, proxyStream,
                    "sequence_id,etag,sha1,name,description,size,created_at,modified_at,trashed_at," +
                    "purged_at,content_created_at,content_modified_at,created_by,modified_by," +
                    "owned_by,shared_link,parent,path_collection,item_status,version_number,comment_count");

                try
                {
                    // Exactly one entry must be reported (total_count 1), with an "entries" array
                    // whose first element is an object; anything else raises 129069.
                    if (uploadInfo.getIntegerValue("total_count", 0L) != 1L)
                        throw new EElBoxDataStorageError(129069, "Invalid server response received");

                    if (uploadInfo.getArrayIfExists("entries") == null)
                        throw new EElBoxDataStorageError(129069, "Invalid server response received");

                    objectData = uploadInfo.getArrayIfExists("entries").getObjectIfExists(0);
                    if (objectData == null)
                        throw new EElBoxDataStorageError(129069, "Invalid server response received");

                    // The new file's data object is built from entries[0].
                    fResult = createDataObject(objectData);
                    try
                    {
                        fResult.load(objectData, false);
                        // Only create params receive the new object, through their FResult field.
                        if (Options instanceof TElBoxCreateParams)
                            ((TElBoxCreateParams) Options).FResult = fResult;
                    }
                    catch (Throwable e)
                    {
                        // If loading fails, the new object is freed before the error propagates.
                        Object[] os = {fResult};
                        SBUtils.freeAndNil(os);
                        throw e;
                    }
                }
                finally
                {
                    // The upload reply is freed on success and on failure.
                    Object[] os = {uploadInfo};
                    SBUtils.freeAndNil(os);
                    uploadInfo = (TElJsonObject) os[0];
                }
            }
        }
        finally
        {
            // The proxy wraps, but does not replace, the caller's stream; it is freed even when
            // the upload fails.
            Object[] os = {proxyStream};
            SBUtils.freeAndNil(os);
            proxyStream = (TElProxyStream) os[0];
        }

        // Reached only after a successful upload.
        dsFinishOperation(TSBDataStorageOperation.dsoWrite);
    }

    /**
     * Frees a Box data object and clears the caller's slot. A null slot or an object of another
     * backend raises 129030 rather than being ignored.
     */
    @Override
    public void dsReleaseObject(TElCustomDataStorageObject[] DataObjectRef, DestructibleObject Options)
    {
        TElCustomDataStorageObject dataObject;

        dataObject = DataObjectRef[0];
        if ((dataObject == null) || (!(dataObject instanceof TElBoxDataStorageObject)))
            throw new EElBoxDataStorageError(129030, "Invalid operation parameter(s)");

        Object[] os = {dataObject};
        SBUtils.freeAndNil(os);
        DataObjectRef[0] = (TElCustomDataStorageObject) os[0];
    }

    /**
     * Storing security metadata always fails here with 129067.
     */
    @Override
    public void dsSetSecMetadata(byte[] Hash, TElCustomDataStorageObject DataObject, DestructibleObject Options)
    {
        throw new EElBoxDataStorageError(129067, "This operation must not be executed");
    }
    
    /**
     * Sends a web form, optionally with a data stream, and parses the JSON reply. The third
     * argument is logged as FileName and given to postWebForm in two argument positions;
     * fileInsert and fileUpdate pass the file name there. An empty reply is always an error here,
     * unlike the other perform helpers. The HTTP status is returned and judging it is left to the
     * caller.
     */
    public final int performPost(String url, String eTag, String contentType, TElStringList formData, TElStream data, TElJsonObject[] resultData) 
    {
        resultData[0] = null;
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) 
        {
            String[] msgUrl = new String[1];
            ArrayHelper.initStrings(msgUrl, 0);
            msgUrl[0] = "";
            ArrayHelper.concat("Url: ", url, msgUrl);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "PerformPost", msgUrl[0]);
            String[] msgETag = new String[1];
            ArrayHelper.initStrings(msgETag, 0);
            msgETag[0] = "";
            ArrayHelper.concat("ETag: ", eTag, msgETag);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "PerformPost", msgETag[0]);
            String[] msgFileName = new String[1];
            ArrayHelper.initStrings(msgFileName, 0);
            msgFileName[0] = "";
            ArrayHelper.concat("FileName: ", contentType, msgFileName);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "PerformPost", msgFileName[0]);
            if (formData != null) 
            {
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "PerformPost", "Form:");
                // The do-while visits indices 0 to last. The last >= 0 test keeps an empty form
                // list from reading index 0.
                int last = formData.getCount() - 1;
                if (last >= 0) 
                {
                    int index = -1;
                    do 
                    {
                        index++;
                        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "PerformPost", formData.getString(index));
                    } while (last > index);
                }
            }
            // At trace level the data stream is dumped in binary as well.
            if (data != null) 
            {
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, this.getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "PerformPost", "Data:");
                SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, this.getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "PerformPost", data);
            }
        }
        // checkTransport makes sure a client is set and that FHttpOutput collects the reply.
        checkTransport();
        resultData[0] = null;
        // The buffer is cleared so that its size afterwards reflects only this reply.
        SBStreams.streamClear(FHttpOutput);
        // If-Match is set only when ETags are enabled, and the finally block clears it. The client
        // is shared, so a left-over header would ride along on the next request.
        if (FUseETags) FHttpClient.getRequestParameters().setIfMatch(eTag);
        int result = 0;
        try 
        {
            result = FHttpClient.postWebForm(url, formData, contentType, contentType, data, SBStrUtils.EmptyString, false);
        }
        finally 
        {
            FHttpClient.getRequestParameters().setIfMatch(SBStrUtils.EmptyString);
        }
        // Any reply other than one with a body, including an error status without one, ends here
        // with 129069.
        if (SBStreams.streamSize(FHttpOutput) == 0) 
        {
            throw new EElBoxDataStorageError(129069, "Empty server response received");
        }
        // The parsed reply is handed back even for error statuses, so callers can pass it to
        // raiseServerError.
        resultData[0] = parseServerResponse();
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) 
        {
            if (resultData[0] != null) 
            {
                String[] msgResponse = new String[1];
                ArrayHelper.initStrings(msgResponse, 0);
                msgResponse[0] = "";
                ArrayHelper.concat("Response: ", resultData[0].getText(), msgResponse);
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "PerformPost", msgResponse[0]);
            }
            String[] msgResult = new String[1];
            ArrayHelper.initStrings(msgResult, 0);
            msgResult[0] = "";
            ArrayHelper.concat("Result: ", SBStrUtils.intToStr(result), msgResult);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "PerformPost", msgResult[0]);
        }
        return result;
    }
    
    /**
     * Uploads a new file into parentId by posting a form with parent_id, filename and optional
     * content dates to the upload host. Any status other than 201 goes to raiseServerError. The
     * reply, a list holding the new file, is returned unfreed. The form list and URL are released
     * whatever the outcome.
     */
    public final TElJsonObject fileInsert(String parentId, String name, java.util.Date contentCreatedAt, java.util.Date contentModifiedAt, TElStream data, String fields) 
    {
        TElJsonObject result = null;
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) 
        {
            String[] msgParentId = new String[1];
            ArrayHelper.initStrings(msgParentId, 0);
            msgParentId[0] = "";
            ArrayHelper.concat("ParentId: ", parentId, msgParentId);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "FileInsert", msgParentId[0]);
            String[] msgName = new String[1];
            ArrayHelper.initStrings(msgName, 0);
            msgName[0] = "";
            ArrayHelper.concat("Name: ", name, msgName);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "FileInsert", msgName[0]);
            String[] msgCreated = new String[1];
            ArrayHelper.initStrings(msgCreated, 0);
            msgCreated[0] = "";
            ArrayHelper.concat("ContentCreatedAt: ", SBDateUtils.dateTimeToString(contentCreatedAt), msgCreated);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "FileInsert", msgCreated[0]);
            String[] msgModified = new String[1];
            ArrayHelper.initStrings(msgModified, 0);
            msgModified[0] = "";
            ArrayHelper.concat("ContentModifiedAt: ", SBDateUtils.dateTimeToString(contentModifiedAt), msgModified);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "FileInsert", msgModified[0]);
            if (data != null) 
            {
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, this.getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "FileInsert", "Data:");
                SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, this.getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "FileInsert", data);
            }
            String[] msgFields = new String[1];
            ArrayHelper.initStrings(msgFields, 0);
            msgFields[0] = "";
            ArrayHelper.concat("Fields: ", fields, msgFields);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "FileInsert", msgFields[0]);
        }
        // isUpload true selects the upload host. With no file id the path is the files collection
        // followed by /content.
        String url = fileComposeUrl(SBStrUtils.EmptyString, "/content", fields, true);
        TElStringList formData = new TElStringList();
        // A null data stream is replaced by an empty memory stream, which the finally block frees.
        // A caller's stream is never freed here.
        TElStream dataCopy = (data == null) ? (new TElMemoryStream()) : data;
        try 
        {
            String[] itemParent = new String[1];
            ArrayHelper.initStrings(itemParent, 0);
            itemParent[0] = "";
            // parent_id and filename are always sent, even when empty.
            ArrayHelper.concat("parent_id=", parentId, itemParent);
            formData.add(itemParent[0]);
            String[] itemName = new String[1];
            ArrayHelper.initStrings(itemName, 0);
            itemName[0] = "";
            ArrayHelper.concat("filename=", name, itemName);
            formData.add(itemName[0]);
            // Each date is sent only when it is not the empty date, formatted by
            // dateTimeToISO8601Time.
            if (!SBDateUtils.isEmptyDateTime(contentCreatedAt)) 
            {
                String[] itemCreated = new String[1];
                ArrayHelper.initStrings(itemCreated, 0);
                itemCreated[0] = "";
                ArrayHelper.concat("content_created_at=", SBDateUtils.dateTimeToISO8601Time(contentCreatedAt, false), itemCreated);
                formData.add(itemCreated[0]);
            }
            if (!SBDateUtils.isEmptyDateTime(contentModifiedAt)) 
            {
                String[] itemModified = new String[1];
                ArrayHelper.initStrings(itemModified, 0);
                itemModified[0] = "";
                ArrayHelper.concat("content_modified_at=", SBDateUtils.dateTimeToISO8601Time(contentModifiedAt, false), itemModified);
                formData.add(itemModified[0]);
            }
            // A new file has no ETag yet. When ETags are enabled, performPost sets If-Match to
            // this empty string.
            String eTag = SBStrUtils.EmptyString;
            TElJsonObject[] resultData_step1 = new TElJsonObject[1];
            // The file name travels as the third argument of performPost, where it serves as
            // postWebForm's file-name and content arguments.
            int httpResult = performPost(url, eTag, name, formData, dataCopy, resultData_step1);
            result = resultData_step1[0];
            // Upload success is 201 Created; anything else throws through raiseServerError.
            if (httpResult != 201) 
            {
                TElJsonObject[] resultData_step2 = new TElJsonObject[1];
                resultData_step2[0] = result;
                raiseServerError(httpResult, resultData_step2);
                result = resultData_step2[0];
            }
        }
        finally 
        {
            TElStringList[] tempFormData = new TElStringList[1];
            tempFormData[0] = formData;
            SBUtils.freeAndNil(tempFormData);
            formData = tempFormData[0];
            String[] temp_url = new String[1];
            temp_url[0] =  url;
            SBUtils.releaseString(temp_url);
            url =  temp_url[0];
            if (data == null) 
            {
                TElStream[] tempDataCopy = new TElStream[1];
                tempDataCopy[0] = dataCopy;
                SBUtils.freeAndNil(tempDataCopy);
                dataCopy = tempDataCopy[0];
            }
        }
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) 
        {
            if (result != null) 
            {
                String[] msgResult = new String[1];
                ArrayHelper.initStrings(msgResult, 0);
                msgResult[0] = "";
                ArrayHelper.concat("Result: ", result.getText(), msgResult);
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "FileInsert", msgResult[0]);
            }
        }
        return result;
    }
    
    /**
     * Called after each read from an upload proxy. Progress is reported before size is added, so
     * each report shows what was sent before this chunk. The report is tagged as a write. Example:
     * chunks of 100 and then 50 bytes give reports at 0 and at 100, and FProxyProcessed ends at
     * 150.
     */
    public final void handleProxyAfterRead(DestructibleObject sender, long size) 
    {
        reportProgress(FProxyProgressFunc, TSBDataStorageOperation.dsoWrite, FProxyTotal, FProxyProcessed);
        FProxyProcessed += size;
    }
    
    /**
     * Called after each write into a download proxy. While the total is unknown (-1), the response
     * Content-Length becomes the total, and a starting report at zero is sent if nothing has been
     * counted yet. The chunk is then added and reported, tagged as a read. Example:
     * dsRawReadObject passes -1; with a Content-Length of 500 and chunks of 200 and 300, reports
     * go out at 0, 200 and 500.
     */
    public final void handleProxyAfterWrite(DestructibleObject sender, long size) 
    {
        if (FProxyTotal == -1) 
        {
            FProxyTotal = FHttpClient.getContentLength();
            if (FProxyProcessed == 0) 
            {
                reportProgress(FProxyProgressFunc, TSBDataStorageOperation.dsoRead, FProxyTotal, FProxyProcessed);
            }
        }
        FProxyProcessed += size;
        reportProgress(FProxyProgressFunc, TSBDataStorageOperation.dsoRead, FProxyTotal, FProxyProcessed);
    }
    
    /**
     * Replaces a file's content by posting a form with the filename and an optional modification
     * date to the file's upload URL. The ETag becomes If-Match when ETags are enabled, and success
     * is 201. Without minimalFileInfo the reply is returned for the caller to free. With
     * minimalFileInfo the reply must list exactly one entry; that entry is loaded into the object,
     * the reply is freed and null is returned.
     */
    public final TElJsonObject fileUpdate(String fileId, String eTag, String name, java.util.Date contentModifiedAt, TElStream data, String fields, TElBoxFile minimalFileInfo) 
    {
        TElJsonObject result = null;
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) 
        {
            String[] msgFileId = new String[1];
            ArrayHelper.initStrings(msgFileId, 0);
            msgFileId[0] = "";
            ArrayHelper.concat("FileId: ", fileId, msgFileId);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "FileUpdate", msgFileId[0]);
            String[] msgETag = new String[1];
            ArrayHelper.initStrings(msgETag, 0);
            msgETag[0] = "";
            ArrayHelper.concat("ETag: ", eTag, msgETag);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "FileUpdate", msgETag[0]);
            String[] msgName = new String[1];
            ArrayHelper.initStrings(msgName, 0);
            msgName[0] = "";
            ArrayHelper.concat("Name: ", name, msgName);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "FileUpdate", msgName[0]);
            String[] msgModified = new String[1];
            ArrayHelper.initStrings(msgModified, 0);
            msgModified[0] = "";
            ArrayHelper.concat("ContentModifiedAt: ", SBDateUtils.dateTimeToString(contentModifiedAt), msgModified);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "FileUpdate", msgModified[0]);
            if (data != null) 
            {
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, this.getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "FileUpdate", "Data:");
                SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, this.getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "FileUpdate", data);
            }
            String[] msgFields = new String[1];
            ArrayHelper.initStrings(msgFields, 0);
            msgFields[0] = "";
            ArrayHelper.concat("Fields: ", fields, msgFields);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "FileUpdate", msgFields[0]);
            if (minimalFileInfo == null) 
            {
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "FileUpdate", "Obj : NULL");
            }
            else 
            {
                String[] msgObjId = new String[1];
                ArrayHelper.initStrings(msgObjId, 0);
                msgObjId[0] = "";
                ArrayHelper.concat("Obj ID: ", minimalFileInfo.getID(), msgObjId);
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "FileUpdate", msgObjId[0]);
                String[] msgObjName = new String[1];
                ArrayHelper.initStrings(msgObjName, 0);
                msgObjName[0] = "";
                ArrayHelper.concat("Obj Name: ", minimalFileInfo.getName(), msgObjName);
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "FileUpdate", msgObjName[0]);
                String[] msgObjDescription = new String[1];
                ArrayHelper.initStrings(msgObjDescription, 0);
                msgObjDescription[0] = "";
                ArrayHelper.concat("Obj Description: ", minimalFileInfo.getDescription(), msgObjDescription);
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "FileUpdate", msgObjDescription[0]);
                String[] msgObjParent = new String[1];
                ArrayHelper.initStrings(msgObjParent, 0);
                msgObjParent[0] = "";
                ArrayHelper.concat("Obj ParentID: ", minimalFileInfo.getParentID(), msgObjParent);
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "FileUpdate", msgObjParent[0]);
            }
        }
        // The upload host with the file id and /content forms the target URL.
        String url = fileComposeUrl(fileId, "/content", fields, true);
        TElStringList formData = new TElStringList();
        try 
        {
            String[] itemName = new String[1];
            ArrayHelper.initStrings(itemName, 0);
            itemName[0] = "";
            ArrayHelper.concat("filename=", name, itemName);
            formData.add(itemName[0]);
            // The modification date is sent only when it is not the empty date; no creation date
            // is sent for an update.
            if (!SBDateUtils.isEmptyDateTime(contentModifiedAt)) 
            {
                String[] itemModified = new String[1];
                ArrayHelper.initStrings(itemModified, 0);
                itemModified[0] = "";
                ArrayHelper.concat("content_modified_at=", SBDateUtils.dateTimeToISO8601Time(contentModifiedAt, false), itemModified);
                formData.add(itemModified[0]);
            }
            TElJsonObject[] resultData = new TElJsonObject[1];
            // The eTag argument becomes If-Match, and the name serves again as the form's
            // file-name argument.
            int httpResult = performPost(url, eTag, name, formData, data, resultData);
            result = resultData[0];
            // Success is 201 Created; anything else throws through raiseServerError.
            if (httpResult != 201) 
            {
                TElJsonObject[] resultData__step1 = new TElJsonObject[1];
                resultData__step1[0] = result;
                raiseServerError(httpResult, resultData__step1);
                result = resultData__step1[0];
            }
        }
        finally 
        {
            TElStringList[] tempFormData = new TElStringList[1];
            tempFormData[0] = formData;
            SBUtils.freeAndNil(tempFormData);
            formData = tempFormData[0];
            String[] temp_url = new String[1];
            temp_url[0] =  url;
            SBUtils.releaseString(temp_url);
            url =  temp_url[0];
        }
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) 
        {
            if (result != null) 
            {
                String[] msgResult = new String[1];
                ArrayHelper.initStrings(msgResult, 0);
                msgResult[0] = "";
                ArrayHelper.concat("Result: ", result.getText(), msgResult);
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "FileUpdate", msgResult[0]);
            }
        }
        // The same shape checks as an insert apply: total_count must be 1 and entries[0] must be
        // an object, otherwise 129069 is raised.
        if (minimalFileInfo != null) 
        {
            TElJsonObject[] resultData__step3 = new TElJsonObject[1];
            resultData__step3[0] = result;
            try 
            {
                if (resultData__step3[0].getIntegerValue("total_count", 0L) != 1L) 
                {
                    throw new EElBoxDataStorageError(129069, "Invalid server response received");
                }
                if (resultData__step3[0].getArrayIfExists("entries") == null) 
                {
                    throw new EElBoxDataStorageError(129069, "Invalid server response received");
                }
                TElJsonObject o = resultData__step3[0].getArrayIfExists("entries").getObjectIfExists(0);
                if (o == null) 
                {
                    throw new EElBoxDataStorageError(129069, "Invalid server response received");
                }
                // Load with true as its second flag. The reply is freed in the finally block, even
                // if a check or the load fails.
                minimalFileInfo.load(o, true);
            }
            finally 
            {
                TElJsonObject[] tempDataCopy = new TElJsonObject[1];
                tempDataCopy[0] = resultData__step3[0];
                SBUtils.freeAndNil(tempDataCopy);
                resultData__step3[0] = tempDataCopy[0];
            }
            // The response object has been released after loading the file info
            result = resultData__step3[0];
        }
        return result;
    }
	
	//---------------------------------------------------------------------------
	// PerformPut
	//---------------------------------------------------------------------------
	public final int performPut(String Url, String ETag, TElJsonObject RequestBody, boolean AllowEmptyReply, TElJsonObject[] RJson)
	{
		// Serialises RequestBody into a memory stream and sends it through the stream overload of
		// performPut with the JSON MIME type. That overload sets the headers, sends the request
		// and parses the reply, and its status is returned unchanged. The temporary stream is
		// freed whatever the outcome.
		int Result = 0;
		RJson[0] = null;
	
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
		{
			String[] Msg = new String[1];
			ArrayHelper.clearStringSlot(Msg, 0);
			Msg[0] = "";
			ArrayHelper.concatTo("Url: ", Url, Msg);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "PerformPut", Msg[0]);
			Msg = new String[1];
			ArrayHelper.clearStringSlot(Msg, 0);
			Msg[0] = "";
			ArrayHelper.concatTo("ETag: ", ETag, Msg);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "PerformPut", Msg[0]);
			// The body text is logged only when a body is present; the request below still needs
			// one.
			if (RequestBody != null)
			{
				Msg = new String[1];
				ArrayHelper.clearStringSlot(Msg, 0);
				Msg[0] = "";
				ArrayHelper.concatTo("Info: ", RequestBody.getText(), Msg);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "PerformPut", Msg[0]);
			}
	
			Msg = new String[1];
			ArrayHelper.clearStringSlot(Msg, 0);
			Msg[0] = "";
			ArrayHelper.concatTo("AllowEmptyResponse: ", SBUtils.sbBoolToStr(AllowEmptyReply), Msg);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "PerformPut", Msg[0]);
		}
	
		TElMemoryStream RequestBodyStream = new TElMemoryStream();
		try  
		{
			RequestBody.write(RequestBodyStream);
			// The stream is rewound after writing; without this the PUT would start at the end and
			// send an empty body.
			SBStreams.setStreamPosition(RequestBodyStream, 0L);
	        TElJsonObject[] RJson1 = new TElJsonObject[1];
	        Result = performPut(Url, ETag, RequestBodyStream, SBJSON.CJsonMimeType, AllowEmptyReply, RJson1);
	        RJson[0] = RJson1[0];
		}
		finally
		{
			// The serialised body is freed even when the request throws.
			Object[] StreamRef = {RequestBodyStream};
			SBUtils.freeAndNil(StreamRef);
			RequestBodyStream = (TElMemoryStream)StreamRef[0];
		}
		
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
		{
			String[] Msg;
			if (RJson[0] != null)
			{
				Msg = new String[1];
				ArrayHelper.clearStringSlot(Msg, 0);
				Msg[0] = "";
				ArrayHelper.concatTo("Response: ", RJson[0].getText(), Msg);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "PerformPut", Msg[0]);
			}
	
			Msg = new String[1];
			ArrayHelper.clearStringSlot(Msg, 0);
			Msg[0] = "";
			ArrayHelper.concatTo("Result: ", SBStrUtils.intToStr(Result), Msg);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "PerformPut", Msg[0]);
		}
	
		return Result;
	}
	
	//---------------------------------------------------------------------------
	//
	// Public methods
	//
	//---------------------------------------------------------------------------

	// Reports the progress of the data storage operation to the upper level;
	// the handler may abort the operation.
	public final void reportProgress(TSBDataStorageProgressFunc ProgressFunc, TSBDataStorageOperation Operation, long ProcessedSize, long TotalSize)
	{
		TSBBoolean Abort = new TSBBoolean();
		
		// The handler goes through ProgressFuncCopier before use, the same step createProxyStream
		// and the raw read and write paths take.
		TSBDataStorageProgressFunc PF = ProgressFuncCopier.copyProgressFunc(ProgressFunc);
		
		// With no handler method set, nothing is reported and the operation cannot be aborted from
		// here.
		if (PF.method.method != null)
        {
            // Abort starts false and the handler may set it. An abort raises 129042, which ends
            // the running transfer inside whichever proxy callback reported.
            TSBBoolean.assign(false).fpcDeepCopy(Abort);
            PF.invoke(Operation, ProcessedSize, TotalSize, null, Abort);
            if (TSBBoolean.assign(Abort))
                throw new EElBoxDataStorageError(129042, "Operation interrupted by user");
        }
	}
	
	/**
	 * Restores to the original place: with no parent folder and an empty name, objectRestore sends
	 * an empty POST with no body.
	 */
	public final void restoreObject(TElBoxDataStorageObject TargetObject)
	{
		restoreObject(TargetObject, null, SBStrUtils.EmptyString);
	}
	
	/**
	 * Starts or renews sign-in and returns what the caller must do next. An empty string means a
	 * usable token is in place, either already held or just obtained with the refresh token.
	 * Otherwise the returned URL is the authorization page, and the code it yields must go to
	 * completeAuthorization. Any previous OAuth client is freed first, so each call starts a fresh
	 * flow.
	 */
	public final String startAuthorization()
	{
		try
		{
			String Result = SBStrUtils.EmptyString;
			byte[] RespBody;
			RespBody = new byte[0];
		
			if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "StartAuthorization", "Starting authorization");
		
			Result = SBStrUtils.EmptyString;
			Object[] OAuthRef = {FOAuth};
			SBUtils.freeAndNil(OAuthRef);
			FOAuth = (TElOAuth2Client)OAuthRef[0];
		
			// While an access token is held nothing else happens and the empty string comes back;
			// closeSession empties the token to force a new sign-in.
			if (SBStrUtils.stringIsEmpty(FAccessToken))
			{
				// closeSession frees FHttpOutput and detaches it from the client, so
				// checkTransport must run next to attach a fresh buffer before any request.
				closeSession();
				checkTransport();
		
				// OAuth2 is switched off and the password cleared, so the token request does not
				// carry the previous access token.
				FHttpClient.setUseOAuth2(false);
				FHttpClient.getRequestParameters().setPassword(SBStrUtils.EmptyString);
		
				// Connection settings used for the token exchange and kept for the requests that
				// follow.
				FHttpClient.setMaxRedirections(3);
				FHttpClient.setKeepAlivePolicy(TSBHTTPKeepAlivePolicy.kapPreferKeepAlive);
				FHttpClient.setHTTPVersion(TSBHTTPVersion.hvHTTP11);
		
				// A new OAuth client gets the stored client id, secret and redirect URL, with the
				// authorization-code grant and the service's authorize and token endpoints.
				FOAuth = new TElOAuth2Client();
				FOAuth.setAuthURL("https://www.box.com/api/oauth2/authorize");
				FOAuth.setClientID(FClientID);
				FOAuth.setClientSecret(FClientSecret);
				FOAuth.setGrantType(TSBOAuth2GrantType.oauthAuthorizationCode);
				FOAuth.setRedirectURL(FRedirectURL);
				FOAuth.setTokenURL("https://www.box.com/api/oauth2/token");
				FOAuth.setUseURLParams(false);
		
				// With a stored refresh token, a refresh is tried first, which can sign in without
				// the browser step.
				if (!SBStrUtils.stringIsEmpty(FRefreshToken))
				{
					FOAuth.setRefreshToken(FRefreshToken);
					boolean Authorized = false;
		
					TElOAuth2Request Req = FOAuth.refresh();
					try  
					{
						// Headers produced by the OAuth client are applied to this one POST and
						// cleared straight after it, so they do not reach later requests.
						FHttpClient.getRequestParameters().getCustomHeaders().assign(Req.getHeader());
						SBStreams.streamClear(FHttpOutput);
						try  
                        {
						  FHttpClient.post(Req.getURL(), Req.getBody());
                        }
                        finally 
                        {
						  FHttpClient.getRequestParameters().getCustomHeaders().clear();
                        }
						// The whole reply is copied out of FHttpOutput into RespBody, sized from
						// the stream, and the buffer is then cleared. An empty reply leaves
						// RespBody empty.
						RespBody = (byte[])ArrayHelper.resizeArray(RespBody, new byte[(int)SBStreams.streamSize(FHttpOutput)], false, true);
						if ((RespBody != null) && (RespBody.length > 0))
						{
							FHttpOutput.setPosition(0L);
                            byte[][] RespBody1 = new byte[1][];
                            ArrayHelper.clearBytesSlot(RespBody1, 0);
                            RespBody1[0] = RespBody;
                            SBStreams.streamRead(FHttpOutput, RespBody1, 0, (RespBody != null) ? RespBody.length : 0);
                            RespBody = RespBody1[0];
							SBStreams.streamClear(FHttpOutput);
						}
						
						try
						{
							// The refresh request is freed before process() builds any follow-up
							// request from the reply.
							Object[] ReqRef = {Req};
							SBUtils.freeAndNil(ReqRef);
							Req = (TElOAuth2Request)ReqRef[0];
							Req = FOAuth.process(FHttpClient.getResponseHeaders(), RespBody);
							// no follow-up request means the tokens have been received
							if (Req == null)
							{
								// The tokens now come from the OAuth client. The refresh token is
								// replaced only when the reply carried a new one. The access token
								// then becomes the client's OAuth2 password, and the OAuth client
								// is freed because the flow is finished.
								FAccessToken = FOAuth.getAccessToken();
								FAccessTokenExpiresAt = FOAuth.getExpiresAt();
								if (!SBStrUtils.stringIsEmpty(FOAuth.getRefreshToken()))
									FRefreshToken = FOAuth.getRefreshToken();
								FHttpClient.getRequestParameters().setPassword(FAccessToken);
								FHttpClient.setUseOAuth2(true);
								FHttpClient.getRequestParameters().getCustomHeaders().clear();
								Object[] ClientRef = {FOAuth};
								SBUtils.freeAndNil(ClientRef);
								FOAuth = (TElOAuth2Client)ClientRef[0];
								Authorized = true;
							}
						}
						catch (EElOAuth2ServerError ES2)
						{
							// invalid_grant means the refresh token was refused. It is released
							// and the code goes on to the full authorization flow below. Any other
							// OAuth error propagates.
							if (ES2.getError().equals("invalid_grant"))
							{
								String[] TokenRef = new String[1];
								ArrayHelper.clearStringSlot(TokenRef, 0);
								TokenRef[0] = FRefreshToken;
								SBUtils.releaseString(TokenRef);
								FRefreshToken = TokenRef[0];
							}
							else
								throw ES2;
						}
					}
					finally
					{
						// The request object, the refresh request or a follow-up, is freed on
						// every path.
						Object[] ReqRef = {Req};
						SBUtils.freeAndNil(ReqRef);
						Req = (TElOAuth2Request)ReqRef[0];
					}
		
					// A successful refresh returns the empty string here and never builds an
					// authorization URL.
					if (Authorized)
						return Result;
				}
		
				// The browser flow needs a redirect URL; an empty one raises 129030 before any URL
				// is built.
				if (SBStrUtils.stringIsEmpty(FRedirectURL))
					throw new EElBoxDataStorageError(129030, "Redirect URL must not be empty");
		
				// start() builds the first request of the flow; only its URL is kept, as the page
				// the caller must open.
				TElOAuth2Request Req = FOAuth.start();
				try  
				{
					Result = Req.getURL();
				}
				finally
				{
					Object[] ReqRef = {Req};
					SBUtils.freeAndNil(ReqRef);
					Req = (TElOAuth2Request)ReqRef[0];
				}
		
				if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
				{
					String[] Msg = new String[1];
					ArrayHelper.clearStringSlot(Msg, 0);
					Msg[0] = "";
					ArrayHelper.concatTo("Result: ", Result, Msg);
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "StartAuthorization", Msg[0]);
				}
			}
		
			return Result;
		}
		catch (Throwable Thrown)
		{
			// rethrow$ passes any throwable on unchanged, checked OAuth errors included.
			throw rethrow$(Thrown);
		}
	}
	
	//---------------------------------------------------------------------------
	// CollaborationList
	//---------------------------------------------------------------------------
	public final TElJsonObject collaborationList(String FolderId, String FieldsList)
	{
		// Lists the collaborations on one folder with a GET on that folder's /collaborations path,
		// accepting only 200. The reply is returned unfreed for the caller to release.
		TElJsonObject Result = null;
		TElJsonObject Reply = null;
	
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
		{
			String[] Msg = new String[1];
			ArrayHelper.clearStringSlot(Msg, 0);
			Msg[0] = "";
			ArrayHelper.concatTo("FolderId: ", FolderId, Msg);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "CollaborationList", Msg[0]);
			Msg = new String[1];
			ArrayHelper.clearStringSlot(Msg, 0);
			Msg[0] = "";
			ArrayHelper.concatTo("Fields: ", FieldsList, Msg);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "CollaborationList", Msg[0]);
		}
	
		Result = null;
	
		// The folder id and "/collaborations" are joined into the folder URL; an empty id would
		// drop the id segment.
		String RequestUrl = folderComposeUrl(FolderId, "/collaborations", FieldsList);
		int ResCode = 0;
        TElJsonObject[] Reply1 = new TElJsonObject[1];
        ResCode = performGet(RequestUrl, SBStrUtils.EmptyString, false, Reply1);
        Reply = Reply1[0];
		if (ResCode != 200)
        {
            TElJsonObject[] Reply2 = new TElJsonObject[1];
            Reply2[0] = Reply;
            raiseServerError(ResCode, Reply2);
            Reply = Reply2[0];
        }
	
		String[] UrlRef = new String[1];
		ArrayHelper.clearStringSlot(UrlRef, 0);
		UrlRef[0] = RequestUrl;
		SBUtils.releaseString(UrlRef);
		Result = Reply;
	
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) && (Result != null))
		{
			String[] Msg = new String[1];
			ArrayHelper.clearStringSlot(Msg, 0);
			Msg[0] = "";
			ArrayHelper.concatTo("Result: ", Result.getText(), Msg);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "CollaborationList", Msg[0]);
		}
	
		return Result;
	}
	
	//---------------------------------------------------------------------------
	// CommentList
	//---------------------------------------------------------------------------
	public final TElJsonObject commentList(String FileId, String FieldsList)
	{
		// Lists the comments on one file with a GET on that file's /comments path on the API host,
		// accepting only 200. The reply is returned unfreed.
		TElJsonObject Result = null;
		TElJsonObject Reply = null;
	
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
		{
			String[] Msg = new String[1];
			ArrayHelper.clearStringSlot(Msg, 0);
			Msg[0] = "";
			ArrayHelper.concatTo("FileId: ", FileId, Msg);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "CommentList", Msg[0]);
			Msg = new String[1];
			ArrayHelper.clearStringSlot(Msg, 0);
			Msg[0] = "";
			ArrayHelper.concatTo("Fields: ", FieldsList, Msg);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "CommentList", Msg[0]);
		}
	
		Result = null;
	
		// isUpload false selects the API host rather than the upload host.
		String RequestUrl = fileComposeUrl(FileId, "/comments", FieldsList, false);
		int ResCode = 0;
        TElJsonObject[] Reply1 = new TElJsonObject[1];
        ResCode = performGet(RequestUrl, SBStrUtils.EmptyString, false, Reply1);
        Reply = Reply1[0];
		if (ResCode != 200)
        {
            TElJsonObject[] Reply2 = new TElJsonObject[1];
            Reply2[0] = Reply;
            raiseServerError(ResCode, Reply2);
            Reply = Reply2[0];
        }
	
		String[] UrlRef = new String[1];
		ArrayHelper.clearStringSlot(UrlRef, 0);
		UrlRef[0] = RequestUrl;
		SBUtils.releaseString(UrlRef);
		Result = Reply;
	
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) && (Result != null))
		{
			String[] Msg = new String[1];
			ArrayHelper.clearStringSlot(Msg, 0);
			Msg[0] = "";
			ArrayHelper.concatTo("Result: ", Result.getText(), Msg);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "CommentList", Msg[0]);
		}
	
		return Result;
	}
	
	/**
	 * Copies tSObj into the folder tDestObj under name; an empty name keeps the source name. Copy
	 * params are built from the destination id, the name and a field list chosen by object kind.
	 * The base dsCopyObject then runs with no security handler, and the params are freed whatever
	 * happens. A null source or destination raises 129030 before anything is sent.
	 */
	public final TElBoxDataStorageObject copyObject(TElBoxDataStorageObject tSObj, TElBoxFolder tDestObj, String name)
	{
		TElBoxDataStorageObject Result;
		TElBoxCopyParams CopyParams;
		if ((tSObj == null) || (tDestObj == null))
		{
			throw new EElBoxDataStorageError(129030, "Invalid operation parameter(s)");
		}
		TElDumper dumper = SBDumper.Dumper;
		if (dumper != null && dumper.getLevel().fpcOrdinal() != 0)
		{
			String[] message = new String[1];
			StringHelper.fill(message, 0);
			message[0] = "";
			StringHelper.concat("Obj ID: ", tSObj.getID(), message);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "CopyObject", message[0]);
			message = new String[1];
			StringHelper.fill(message, 0);
			message[0] = "";
			StringHelper.concat("Obj Description: ", tSObj.getDescription(), message);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "CopyObject", message[0]);
			message = new String[1];
			StringHelper.fill(message, 0);
			message[0] = "";
			StringHelper.concat("Obj ParentID: ", tSObj.getParentID(), message);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "CopyObject", message[0]);
			message = new String[1];
			StringHelper.fill(message, 0);
			message[0] = "";
			StringHelper.concat("Destination ID: ", tDestObj.getID(), message);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "CopyObject", message[0]);
			message = new String[1];
			StringHelper.fill(message, 0);
			message[0] = "";
			StringHelper.concat("Destination Description: ", tDestObj.getDescription(), message);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "CopyObject", message[0]);
			message = new String[1];
			StringHelper.fill(message, 0);
			message[0] = "";
			StringHelper.concat("NewName: ", name, message);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "CopyObject", message[0]);
		}
		// Files get the file field list, which includes sha1 and version_number; folders get the
		// folder list with folder_upload_email and has_collaborations.
		if (!(tSObj instanceof TElBoxFolder))
		{
			CopyParams = new TElBoxCopyParams(tDestObj.getID(), name, "sequence_id,etag,sha1,name,description,size,created_at,modified_at,trashed_at,purged_at,content_created_at,content_modified_at,created_by,modified_by,owned_by,shared_link,parent,path_collection,item_status,version_number,comment_count");
		}
		else
		{
			CopyParams = new TElBoxCopyParams(tDestObj.getID(), name, "sequence_id,etag,name,created_at,modified_at,description,size,created_by,modified_by,trashed_at,purged_at,content_created_at,content_modified_at,owned_by,shared_link,folder_upload_email,parent,path_collection,item_status,sync_state,has_collaborations");
		}
		try
		{
			// The result is cast to a Box object; the single null entry stands for "no security
			// handler".
			Result = (TElBoxDataStorageObject)dsCopyObject(tSObj, CopyParams, new TElCustomDataStorageSecurityHandler[] { null }, null);
		}
		finally
		{
			SBUtils.freeAndNil(new Object[] { CopyParams });
		}
		dumper = SBDumper.Dumper;
		if (dumper != null && dumper.getLevel().fpcOrdinal() != 0)
		{
			if (Result == null)
			{
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "CopyObject", "Result: NULL");
			}
			else
			{
				String[] message = new String[1];
				StringHelper.fill(message, 0);
				message[0] = "";
				StringHelper.concat("Result ID: ", Result.getID(), message);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "CopyObject", message[0]);
				message = new String[1];
				StringHelper.fill(message, 0);
				message[0] = "";
				StringHelper.concat("Result Description: ", Result.getDescription(), message);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "CopyObject", message[0]);
				message = new String[1];
				StringHelper.fill(message, 0);
				message[0] = "";
				StringHelper.concat("Result ParentID: ", Result.getParentID(), message);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "CopyObject", message[0]);
			}
		}
		return Result;
	}
	
	/**
	 * Downloads file content, or a byte range of it, straight into stream through a progress
	 * proxy. Folders and objects of other backends are rejected. Status 200 or 206 counts as
	 * success and sets bytesRead[0] to how far the stream advanced. Status 202 raises 129083 with
	 * the server's Retry-After value. Any other status raises 129029 with the status and reason
	 * phrase.
	 */
	@Override
	public void dsRawReadBlock(long offset, long size, TElStream stream, long[] bytesRead, TElCustomDataStorageObject objectValue, DestructibleObject OpenHandle, TSBDataStorageProgressFunc progressFunc)
	{
		String sri = "";
		String rps;
		int headerIndex;
		TElProxyStream proxy;
		progressFunc = ProgressFuncCopier.copyProgressFunc(progressFunc);
		if ((objectValue == null) || (!(objectValue instanceof TElBoxDataStorageObject)))
		{
			throw new EElBoxDataStorageError(129030, "Invalid operation parameter(s)");
		}
		if (objectValue instanceof TElBoxFolder)
		{
			throw new EElBoxDataStorageError(129074, "Cannot read from a folder object");
		}
		TElDumper dumper = SBDumper.Dumper;
		if (dumper != null && dumper.getLevel().fpcOrdinal() != 0)
		{
			String[] message = new String[1];
			StringHelper.fill(message, 0);
			message[0] = "";
			StringHelper.concat("Offset: ", SBStrUtils.intToStr(offset), message);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "DSRawReadBlock", message[0]);
			message = new String[1];
			StringHelper.fill(message, 0);
			message[0] = "";
			StringHelper.concat("Size: ", SBStrUtils.intToStr(size), message);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "DSRawReadBlock", message[0]);
			if (stream != null)
			{
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "DSRawReadBlock", "Stream:");
				SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "DSRawReadBlock", stream);
			}
			message = new String[1];
			StringHelper.fill(message, 0);
			message[0] = "";
			StringHelper.concat("Obj ETag: ", ((TElBoxDataStorageObject)objectValue).getETag(), message);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "DSRawReadBlock", message[0]);
			message = new String[1];
			StringHelper.fill(message, 0);
			message[0] = "";
			StringHelper.concat("Obj ID: ", ((TElBoxDataStorageObject)objectValue).getID(), message);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "DSRawReadBlock", message[0]);
		}
		// checkTransport runs before the output stream is swapped, so FHttpOutput exists and can
		// be restored in the finally block.
		checkTransport();
		dsStartOperation(TSBDataStorageOperation.dsoRead);
		// The starting position is remembered so that bytesRead can be worked out as the stream's
		// advance.
		long streamStartPtr = SBStreams.streamPosition(stream);
		headerIndex = -1;
		// IsDownload false hooks the after-write event, and size becomes the progress total; -1
		// leaves the total to the response Content-Length.
		proxy = createProxyStream(stream, size, false, progressFunc);
		int result;
		try
		{
			// The body bypasses FHttpOutput and is written through the proxy into the caller's
			// stream.
			FHttpClient.setOutputStream(proxy);
			if (FUseETags)
			{
				// Raw reads send the ETag as If-Match, not If-None-Match, so the read is tied to
				// the version the object was loaded with.
				FHttpClient.getRequestParameters().setIfMatch(((TElBoxFile)objectValue).getETag());
			}
			// A Range header is added when an offset or a size is given; a negative offset becomes
			// 0. Examples: offset 100 and size 50 give "bytes=100-149"; offset -1 and size 50 give
			// "bytes=0-49"; offset 10 and size 0 give the open range "bytes=10-". With offset -1
			// and size -1 there is no header and the whole file is read.
			if ((offset >= 0) || (size > 0))
			{
				if (offset < 0)
				{
					offset = 0;
				}
				rps = "Range: bytes=" + SBStrUtils.intToStr(offset) + "-";
				if (size > 0)
				{
					rps = rps + SBStrUtils.intToStr(offset + size - 1);
				}
				// The header's index is kept so that exactly this entry is removed afterwards.
				headerIndex = FHttpClient.getRequestParameters().getCustomHeaders().add(rps);
			}
			// The content URL is on the API host with no fields, so it ends in "/content?".
			sri = fileComposeUrl(((TElBoxFile)objectValue).getID(), "/content", SBStrUtils.EmptyString, false);
			result = FHttpClient.get(sri);
		}
		finally
		{
			// The client is shared, so everything set above is undone here even on failure:
			// If-Match is cleared, the connection closed, FHttpOutput restored as the output, the
			// proxy freed and the Range header removed.
			String[] released = new String[1];
			StringHelper.fill(released, 0);
			released[0] = sri;
			SBUtils.releaseString(released);
			sri = released[0];
			FHttpClient.getRequestParameters().setIfMatch(SBStrUtils.EmptyString);
			FHttpClient.close(true);
			FHttpClient.setOutputStream(FHttpOutput);
			SBUtils.freeAndNil(new Object[] { proxy });
			proxy = null;
			if (headerIndex >= 0)
			{
				FHttpClient.getRequestParameters().getCustomHeaders().removeAt(headerIndex);
			}
		}
		// 202 Accepted means the content cannot be served yet, so the wait time from the reply
		// headers goes into the error message.
		if (result == 202)
		{
			// The server tells when the content will be ready in its Retry-After header
			for (int i = 0; i <= FHttpClient.getResponseHeaders().getCount() - 1; i++)
			{
				// Header lines have the form "Name: value". The text after the 12-character
				// "Retry-After:" prefix is trimmed and used; without such a header the message
				// gets the released URL string.
				if (SBStrUtils.stringStartsWith(FHttpClient.getResponseHeaders().getString(i), "Retry-After:", true))
				{
					sri = SBStrUtils.stringTrim(SBStrUtils.stringSubstring(FHttpClient.getResponseHeaders().getString(i), 12));
					break;
				}
			}
			throw new EElBoxDataStorageError(129083, "File content is not ready yet. Please try again in %s seconds", sri);
		}
		else if ((result == 200) || (result == 206))
		{
			// Example: the stream stood at 40 before the request and at 140 after, so bytesRead[0]
			// is 100. The finish call runs only on this success path.
			bytesRead[0] = SBStreams.streamPosition(stream) - streamStartPtr;
			dsFinishOperation(TSBDataStorageOperation.dsoRead);
		}
		else
		{
			throw new EElBoxDataStorageError(129029, result, "HTTP request to Box server failed. Status: %d. Message: %s.", result, FHttpClient.getServerReasonPhrase());
		}
		dumper = SBDumper.Dumper;
		if (dumper != null && dumper.getLevel().fpcOrdinal() != 0)
		{
			String[] message = new String[1];
			StringHelper.fill(message, 0);
			message[0] = "";
			StringHelper.concat("Read: ", SBStrUtils.intToStr(bytesRead[0]), message);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "DSRawReadBlock", message[0]);
		}
	}
	
	/**
	 * Reads a whole file into stream. Offset and size of -1 mean no Range header and an unknown
	 * progress total, which handleProxyAfterWrite then takes from Content-Length. The byte count
	 * is collected in a local holder and not returned.
	 */
	@Override
	public void dsRawReadObject(TElStream stream, TElCustomDataStorageObject objectValue, DestructibleObject OpenHandle, TSBDataStorageProgressFunc progressFunc)
	{
		progressFunc = ProgressFuncCopier.copyProgressFunc(progressFunc);
		long[] emptyLong = new long[] { 0 };
		dsRawReadBlock(-1, -1, stream, emptyLong, objectValue, OpenHandle, progressFunc);
	}
	
	/**
	 * Passes its arguments on by position to the six-argument overload: the first as the parent
	 * id, the second as the file name, the third as the data and the fourth as the field list,
	 * with both dates empty.
	 */
	public final TElJsonObject fileInsert(String OriginalFilename, String folderID, TElStream Content, String description)
	{
		return fileInsert(OriginalFilename, folderID, SBDateUtils.emptyDateTime(), SBDateUtils.emptyDateTime(), Content, description);
	}
	
	/**
	 * Passes its arguments on by position to objectUpdate as a file update: the second argument
	 * becomes the ETag, the third the field list, and info the JSON body sent with PUT.
	 */
	public final TElJsonObject fileUpdate(String ID, String description, String originalFilename, TElJsonObject info, TElBoxDataStorageObject obj)
	{
		return objectUpdate(ID, description, originalFilename, false, info, obj);
	}
	
	/**
	 * Posts a JSON body and parses any reply. A null body is handed to the overload that posts
	 * with no body. An empty reply is accepted only when allowEmptyResponse is true, and
	 * outputInfo[0] then stays null. The HTTP status is returned unchecked.
	 */
	public final int performPost(String urlExt, String eTag, TElJsonObject info, boolean allowEmptyResponse, /* out */ TElJsonObject[] outputInfo)
	{
		outputInfo[0] = null;
		TElDumper dumper = SBDumper.Dumper;
		if (dumper != null && dumper.getLevel().fpcOrdinal() != 0)
		{
			String[] message = new String[1];
			StringHelper.fill(message, 0);
			message[0] = "";
			StringHelper.concat("Url: ", urlExt, message);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "PerformPost", message[0]);
			message = new String[1];
			StringHelper.fill(message, 0);
			message[0] = "";
			StringHelper.concat("ETag: ", eTag, message);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "PerformPost", message[0]);
			if (info != null)
			{
				message = new String[1];
				StringHelper.fill(message, 0);
				message[0] = "";
				StringHelper.concat("Info: ", info.getText(), message);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "PerformPost", message[0]);
			}
			message = new String[1];
			StringHelper.fill(message, 0);
			message[0] = "";
			StringHelper.concat("AllowEmptyResponse: ", SBUtils.sbBoolToStr(allowEmptyResponse), message);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "PerformPost", message[0]);
		}
		if (info != null)
		{
			checkTransport();
			outputInfo[0] = null;
			int result;
			SBStreams.streamClear(FHttpOutput);
			TElMemoryStream dataStream = new TElMemoryStream();
			try
			{
				// The body is serialised and rewound so the POST sends the whole document.
				info.write(dataStream);
				SBStreams.setStreamPosition(dataStream, 0);
				// The content type is set for this request only and cleared in the finally block
				// together with If-Match.
				FHttpClient.getRequestParameters().setContentType(SBJSON.CJsonMimeType);
				if (FUseETags)
				{
					FHttpClient.getRequestParameters().setIfMatch(eTag);
				}
				result = FHttpClient.post(urlExt, dataStream, false);
			}
			finally
			{
				FHttpClient.getRequestParameters().setContentType(SBStrUtils.EmptyString);
				FHttpClient.getRequestParameters().setIfMatch(SBStrUtils.EmptyString);
				SBUtils.freeAndNil(new Object[] { dataStream });
				dataStream = null;
			}
			// A non-empty body is parsed even for error statuses, so callers can pass it to
			// raiseServerError.
			if (SBStreams.streamSize(FHttpOutput) != 0)
			{
				outputInfo[0] = parseServerResponse();
				dumper = SBDumper.Dumper;
				if (dumper != null && dumper.getLevel().fpcOrdinal() != 0)
				{
					if (outputInfo[0] != null)
					{
						String[] message = new String[1];
						StringHelper.fill(message, 0);
						message[0] = "";
						StringHelper.concat("Response: ", outputInfo[0].getText(), message);
						SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "PerformPost", message[0]);
					}
					String[] message = new String[1];
					StringHelper.fill(message, 0);
					message[0] = "";
					StringHelper.concat("Result: ", SBStrUtils.intToStr(result), message);
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "PerformPost", message[0]);
				}
			}
			else if (!allowEmptyResponse)
			{
				throw new EElBoxDataStorageError(129069, "Empty server response received");
			}
			return result;
		}
		else
		{
			TElJsonObject[] response = new TElJsonObject[1];
			int result = performPost(urlExt, eTag, allowEmptyResponse, response);
			outputInfo[0] = response[0];
			return result;
		}
	}

  /**
   * Sends data with PUT and parses any reply. An empty MIME type falls back to
   * application/octet-stream. An empty reply is accepted only when allowEmptyResponse is true. The
   * content type and If-Match are cleared after the request so they do not reach later calls on
   * the shared client.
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
    SBStreams.streamClear(FHttpOutput);
    // groupUpdate, membershipUpdate and userUpdate pass "application/json"; the JSON overload
    // above passes the library's JSON MIME constant.
    if (!SBStrUtils.stringIsEmpty(dataMimeType))
      FHttpClient.getRequestParameters().setContentType(dataMimeType);
    else
      FHttpClient.getRequestParameters().setContentType("application/octet-stream");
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
    // A non-empty body is parsed whatever the status; an empty one is fatal unless allowed.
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
    return result;
  }

  /**
   * Restores a trashed file or folder. The parent folder's id and wsRef go to fileRestore or
   * folderRestore in second and third position, and reach objectRestore as the new parent id and
   * the new name. A null parent folder gives an empty parent id, which leaves the parent out of
   * the request body.
   */
  public final void restoreObject(TElBoxDataStorageObject obj, TElBoxFolder parentFolder, String wsRef)
  {
    String parentId;
    if (parentFolder != null)
      parentId = parentFolder.getID();
    else
      parentId = SBStrUtils.EmptyString;
    if (!(obj instanceof TElBoxFolder))
      fileRestore(obj.getID(), parentId, wsRef, obj);
    else
      folderRestore(obj.getID(), parentId, wsRef, obj);
  }

  /**
   * Passes its arguments on by position to the seven-argument fileUpdate, with an empty
   * modification date: the first becomes the file id, the second the ETag, the third the name, the
   * fifth the field list and the sixth the object to reload.
   */
  public final TElJsonObject fileUpdate(String destFolderID, String sourceFileID, String fileContentVersionID, TElStream newData, String contentMimeType, TElBoxFile resultFile)
  {
    return fileUpdate(destFolderID, sourceFileID, fileContentVersionID, SBDateUtils.emptyDateTime(), newData, contentMimeType, resultFile);
  }

  /**
   * Posts with an empty body, as objectRestore does through the JSON overload when it has nothing
   * to change. An empty reply is accepted only when allowEmptyResponse is true. The If-Match
   * header is cleared after the request.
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
      // An empty string is posted as the body; the reply, if any, goes to FHttpOutput as usual.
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

  /**
   * Starts with no HTTP client, buffer or OAuth client; checkTransport and startAuthorization
   * create what is needed later. Credentials and the redirect URL start empty.
   */
  public TElBoxDataStorage()
  {
    FClientID = SBStrUtils.EmptyString;
    FClientSecret = SBStrUtils.EmptyString;
    // FEmbeddedMetadataMode and FOverwrite are inherited settings; both are switched on for this
    // backend.
    FEmbeddedMetadataMode = true;
    FHttpClient = null;
    FHttpOutput = null;
    FOAuth = null;
    FOverwrite = true;
    FRedirectURL = SBStrUtils.EmptyString;
    FRefreshToken = SBStrUtils.EmptyString;
    // ETags are sent as If-Match unless setUseETags(false) is called.
    FUseETags = true;

    // The groups and users helpers get this storage as their owner; Destroy frees them.
    FGroups = new TElBoxGroups(this);
    FUsers = new TElBoxUsers(this);
  }

  /**
   * Order matters here. setHttpClient(null) runs first, detaching FHttpOutput from the client
   * before freeing it, so the client is not left writing into a freed stream; the client itself is
   * not freed. The OAuth client, helpers and secret strings are released next, and the base
   * destructor runs last.
   */
  @Override
  public void Destroy()
  {
    setHttpClient(null);
    Object[] __temp_obj;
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
    // Tokens, client credentials and the redirect URL are each released through a one-element
    // holder and the field set to the result.
    String[] PartName = new String[1];
    ArrayHelper.initStrings(PartName, 0);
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
    super.Destroy();
  }

  /**
   * Reads a live, not trashed, file by id with the full file field list through dsAcquireObject;
   * the params are freed in the finally block. The id must name a file, since the result is cast
   * to TElBoxFile.
   */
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
    // Constructor order: id, empty ETag, fields, folder flag false, trash flag false.
    AcqParams = new TElBoxAcquireParams(id, SBStrUtils.EmptyString, "sequence_id,etag,sha1,name,description,size,created_at,modified_at,trashed_at,purged_at,content_created_at,content_modified_at,created_by,modified_by,owned_by,shared_link,parent,path_collection,item_status,version_number,comment_count", false, false);
    try
    {
      result = (TElBoxFile)dsAcquireObject(AcqParams);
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

  /**
   * Reads a live folder by id with the full folder field list. The folder flag makes
   * dsAcquireObject turn an empty id into the root, "0".
   */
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
    // Constructor order: id, empty ETag, fields, folder flag true, trash flag false.
    AcqParams = new TElBoxAcquireParams(id, SBStrUtils.EmptyString, "sequence_id,etag,name,created_at,modified_at,description,size,created_by,modified_by,trashed_at,purged_at,content_created_at,content_modified_at,owned_by,shared_link,folder_upload_email,parent,path_collection,item_status,sync_state,has_collaborations", true, false);
    try
    {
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
	
	
	//	Retrieves a trashed file by its file ID.
	//	Params: FileId - File ID.
	//	Returns:        The file instance, or null.
	public final TElBoxFile acquireTrashedFile(String FileId)
	{
		// Same field list as acquireFile; the trash flag set in the params below makes objectGet
		// add the /trash path.
		final String cAcquireFields = "sequence_id,etag,sha1,name,description,size,created_at,modified_at,trashed_at,purged_at,content_created_at,content_modified_at,created_by,modified_by,owned_by,shared_link,parent,path_collection,item_status,version_number,comment_count";
		
		TElBoxFile Result = null;
		TElBoxAcquireParams Params = null;
		TElDumper dumper = SBDumper.Dumper;
		if ((dumper != null) && (dumper.getLevel().fpcOrdinal() != 0))
			dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "AcquireTrashedFile", "ID: "+ (FileId));
		
		// Folder flag false, trash flag true: a GET on the file's /trash path.
		Params = new TElBoxAcquireParams(FileId, SBStrUtils.EmptyString, cAcquireFields, false, true);
		try
		{
			Result = (TElBoxFile) (dsAcquireObject(Params));
		}
		finally
		{
			Object[] aux = new Object[1];
			aux[0] = Params;
			SBUtils.freeAndNil(aux);
			Params = (TElBoxAcquireParams)aux[0];
		}

		dumper = SBDumper.Dumper;
		if ((dumper != null) && (dumper.getLevel().fpcOrdinal() != 0))
		{
			if (Result ==	null)
				dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "AcquireTrashedFile", "Result: NULL");
			else
			{
				dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "AcquireTrashedFile", "Result ID: "+ (Result.getID()));
				dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "AcquireTrashedFile", "Result ETag: "+ (Result.getETag()));
				dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "AcquireTrashedFile", "Result Description: "+ (Result.getDescription()));
			}
		}
		
		return Result;
	}

	//	Retrieves a trashed folder by its folder ID.
	//	Returns:        The folder instance, or null.
	public final TElBoxFolder acquireTrashedFolder(String FolderId)
	{
		// Same field list as acquireFolder; with the trash flag set, objectGet reads the folder's
		// /trash path.
		final String cAcquireFields = "sequence_id,etag,name,created_at,modified_at,description,size,created_by,modified_by,trashed_at,purged_at,content_created_at,content_modified_at,owned_by,shared_link,folder_upload_email,parent,path_collection,item_status,sync_state,has_collaborations";

		TElBoxFolder Result = null;
		TElBoxAcquireParams Params = null;

		TElDumper dumper = SBDumper.Dumper;
		if ((dumper != null) && (dumper.getLevel().fpcOrdinal() != 0))
			dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "AcquireTrashedFolder", "ID: "+ (FolderId));

		// Folder flag true and trash flag true; an empty id becomes the root "0" before /trash is
		// added.
		Params = new TElBoxAcquireParams(FolderId, SBStrUtils.EmptyString, cAcquireFields, true, true);
		try
		{
			Result = (TElBoxFolder) (dsAcquireObject(Params));
		}
		finally
		{
			Object[] aux = new Object[1];
			aux[0] = Params;
			SBUtils.freeAndNil(aux);
			Params = (TElBoxAcquireParams)aux[0];
		}
		dumper = SBDumper.Dumper;
		if (dumper != null && dumper.getLevel().fpcOrdinal() != 0)
		{
			if (Result ==	null)
				dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "AcquireTrashedFolder", "Result: NULL");
			else
			{
				dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "AcquireTrashedFolder", "Result ID: "+ (Result.getID()));
				dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "AcquireTrashedFolder", "Result ETag: "+ (Result.getETag()));
				dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "AcquireTrashedFolder", "Result Description: "+ (Result.getDescription()));
			}
		}

		return Result;
	}

	/**
	 * Runs at the start of every request helper. It raises 129039 when no client is assigned. When
	 * the client has no output stream, FHttpOutput is attached, created on first use; an output
	 * stream that is already set, such as the proxy during raw reads, is left in place.
	 */
	public final void checkTransport()
	{
		if (FHttpClient ==	null)
			throw new EElBoxDataStorageError(129039, "The property TElBoxDataStorage.HTTPClient does not point to a transport component");
	
		if (FHttpClient.getOutputStream() ==	null)
		{
			if (FHttpOutput ==	null)
				FHttpOutput = new TElMemoryStream();
			FHttpClient.setOutputStream(FHttpOutput);
		}
	}

	/**
	 * Ends the signed-in state. The client's output is detached and its connection closed, the
	 * OAuth client and response buffer are freed, and the access token and its expiry are cleared.
	 * The refresh token stays, so a later startAuthorization can renew without a browser step.
	 */
	public final void closeSession()
	{
		TElDumper dumper = SBDumper.Dumper;
		if ((dumper != null) && (dumper.getLevel().fpcOrdinal() != 0))
			dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "CloseSession", "Closing session");

		if (FHttpClient !=	null)
		{
			FHttpClient.setOutputStream(null);
			FHttpClient.close(false);
		}
		Object[] aux = new Object[1];
		aux[0] = FOAuth;
		SBUtils.freeAndNil(aux);
		FOAuth = (TElOAuth2Client)aux[0];
		Object[] aux1 = new Object[1];
		aux1[0] = FHttpOutput;
		SBUtils.freeAndNil(aux1);
		FHttpOutput = (TElMemoryStream)aux1[0];
		FAccessToken = SBStrUtils.EmptyString;
		FAccessTokenExpiresAt = SBDateUtils.emptyDateTime();
	}

	/**
	 * Builds a collaborations URL. An id adds "/id", and "?" always follows, so callers can append
	 * query parameters. Example: id "42" with fields "role" gives ".../collaborations/42?fields="
	 * plus the encoded list and "&"; no id and no fields give ".../collaborations?".
	 */
	public final String collaborationComposeUrl(String CollaborationId, String Fields)
	{
		StringBuilder S = null;

		TElDumper dumper = SBDumper.Dumper;
		if ((dumper != null) && (dumper.getLevel().fpcOrdinal() != 0))
		{
			dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "CollaborationComposeUrl", "CollaborationId: "+ (CollaborationId));
			dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "CollaborationComposeUrl", "Fields: "+ (Fields));
		}

		S = new StringBuilder("https://api.box.com/2.0/collaborations");
		if (!SBStrUtils.stringIsEmpty(CollaborationId))
		{
			S.append('/');
			S.append(CollaborationId);
		}
		// The query part is always opened; each parameter is followed by '&'
		S.append('?');
		if (!SBStrUtils.stringIsEmpty(Fields))
		{
			S.append("fields=");
			// The field list is URL-encoded as one value.
			S.append(SBEncoding.urlEncode(Fields));
			S.append('&');
		}
		Object[] aux = new Object[1];
		aux[0] = S;
		// The text is taken before the builder goes through freeAndNil.
		String result = S.toString();
		SBUtils.freeAndNil(aux);
		S = (StringBuilder)aux[0];
		
		dumper = SBDumper.Dumper;
		if ((dumper != null) && (dumper.getLevel().fpcOrdinal() != 0))
			dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "CollaborationComposeUrl", "Result: "+ (result));

		return result;
	}

	//	Creates a new collaboration.
	//	Params:
	//	Props - An instance of the JSON object that contains properties for the new collaboration.
	//	Notify        - Determines if the specified collaborators will get notified of their invitations.
	//	Fields        - A comma-separated list of attributes to include in the response.
	//	Returns:        The collaboration object as returned by the server.
	//	Any answer other than 201 is passed to raiseServerError.
	public final TElJsonObject collaborationCreate(TElJsonObject Props, boolean Notify, String Fields)
	{
		TElJsonObject Result = null;
		String Url = SBStrUtils.EmptyString;
		StringBuilder S = null;
		String Content = SBStrUtils.EmptyString;

		TElDumper dumper = SBDumper.Dumper;
		if ((dumper != null) && (dumper.getLevel().fpcOrdinal() != 0))
		{
			if (Props != null)
				dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "CollaborationCreate", "Props: "+ (Props.getText()));
			dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "CollaborationCreate", "Notify: "+ (SBUtils.sbBoolToStr(Notify)));
			dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "CollaborationCreate", "Fields: "+ (Fields));
		}

		// The compose helper leaves the URL ending in "?" or "&", so "notify=" can be appended
		// directly. Example: fields "id" and Notify true give "...collaborations?fields=" plus the
		// encoded list, then "&notify=true".
		Url = collaborationComposeUrl(SBStrUtils.EmptyString, Fields);
		S = new StringBuilder(Url);
		S.append("notify=");
		if (!Notify)
			S.append("false");
		else
			S.append("true");
		Object[] aux = new Object[1];
		aux[0] = S;
		String result = S.toString();
		SBUtils.freeAndNil(aux);
		S = (StringBuilder)aux[0];
		
		Url = result; 
		// The empty Content string is passed where performPost expects an ETag, so If-Match is
		// empty when ETags are enabled.
		Content = SBStrUtils.EmptyString;
		TElJsonObject[] aux1 = new TElJsonObject[1];
		// Props is posted as the JSON body; a null Props turns into an empty POST through the JSON
		// overload.
		int res = performPost(Url, Content, Props, false, aux1);
		Result = aux1[0];
		if (res !=	201)
		{
			TElJsonObject[] aux2 = new TElJsonObject[1];
			aux2[0] = Result;
			raiseServerError(res, aux2);
			Result = aux2[0];
		}

		String[] aux3 = new String[1];
		aux3[0] = Url;
		SBUtils.releaseString(aux3);
		
		dumper = SBDumper.Dumper;
		if ((dumper != null) && (dumper.getLevel().fpcOrdinal() != 0))
			if (Result !=	null)
				dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "CollaborationCreate", "Result: "+ (Result.getText()));

		return Result;
	}

	//	This method deletes a single collaboration.
	//	Params:
	//	CollaborationId - The identifier of the collaboration that will be deleted.
	//	ETag            - ETag of the destination collaboration.
	//	Any answer other than 204 is passed to raiseServerError.
	public final void collaborationDelete(String CollaborationId, String ETag)
	{
		// Deletes one collaboration with DELETE. An empty reply is allowed because a successful
		// delete returns 204 No Content. The ETag becomes If-Match when enabled, and any reply
		// body is freed before returning.
		String Url = SBStrUtils.EmptyString;
		TElJsonObject Answer = null;

		TElDumper dumper = SBDumper.Dumper;
		if ((dumper != null) && (dumper.getLevel().fpcOrdinal() != 0))
		{
			dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "CollaborationDelete", "CollaborationId: "+ (CollaborationId));
			dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "CollaborationDelete", "ETag: "+ (ETag));
		}

		Url = collaborationComposeUrl(CollaborationId, SBStrUtils.EmptyString);
		TElJsonObject[] aux1 = new TElJsonObject[1];
		int res = performDelete(Url, ETag, true, aux1);
		Answer = aux1[0];
		if (res !=	204)
		{
			TElJsonObject[] aux2 = new TElJsonObject[1];
			aux2[0] = Answer;
			raiseServerError(res, aux2);
			Answer = aux2[0];
		}
		String[] aux3 = new String[1];
		aux3[0] = Url;
		SBUtils.releaseString(aux3);
		Object[] aux = new Object[1];
		aux[0] = Answer;
		SBUtils.freeAndNil(aux);
		Answer = (TElJsonObject)aux[0];
	}

	//	Retrieves a collaboration as a JSON object.
	//	Params:
	//	CollaborationId - The identifier of the collaboration that you want data about.
	//	ETag            - Etag of the requested collaboration.
	//	Fields        - A comma separated list of fields to return in the response.
	//	Obj             - Optional collaboration to be loaded from the answer.
	//	Returns:        The JSON object when Obj is null; when Obj is given, the answer is freed after loading and null is returned.
	//	Any answer other than 200 is passed to raiseServerError.
	public final TElJsonObject collaborationGet(String CollaborationId, String ETag, String Fields, TElBoxCollaboration Obj)
	{
		TElJsonObject Result = null;
		String Url = SBStrUtils.EmptyString;

		TElDumper dumper = SBDumper.Dumper;
		if ((dumper != null) && (dumper.getLevel().fpcOrdinal() != 0))
		{
			dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "CollaborationGet", "CollaborationId: "+ (CollaborationId));
			dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "CollaborationGet", "ETag: "+ (ETag));
			dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "CollaborationGet", "Fields: "+ (Fields));
			if (Obj ==	null)
				dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "CollaborationGet", "Obj: NULL");
			else
			{
				dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "CollaborationGet", "Obj ID: "+ (Obj.getID()));
			}
		}

		// GET on the collaboration URL with the requested fields. The ETag goes to performGet as
		// If-None-Match, so with a non-empty ETag a 304 reply leaves the result null.
		Url = collaborationComposeUrl(CollaborationId, Fields);
		String content = SBStrUtils.EmptyString;
		TElJsonObject[] aux1 = new TElJsonObject[1];
		int res = performGet(Url, content, false, aux1);
		Result = aux1[0];
		if (res !=	200)
		{
			TElJsonObject[] aux2 = new TElJsonObject[1];
			aux2[0] = Result;
			raiseServerError(res, aux2);
			Result = aux2[0];
		}
		String[] aux3 = new String[1];
		aux3[0] = Url;
		SBUtils.releaseString(aux3);
		// With Obj given, the reply is loaded into it and freed in the finally block, so null is
		// returned.
		if (Obj !=	null)
		{
			try 
			{
				Obj.load(Result, true);
			}
			finally 
			{
				Object[] aux = new Object[1];
				aux[0] = Result;
				SBUtils.freeAndNil(aux);
				Result = (TElJsonObject)aux[0];
			}
		}

		dumper = SBDumper.Dumper;
		if ((dumper != null) && (dumper.getLevel().fpcOrdinal() != 0))
			if (Result !=	null)
				dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "CollaborationGet", "Result: "+ (Result.getText()));

		return Result;
	}

    /**
     * Updates an information about a collaboration.
     *
     * @param aCollaborationID ID of the collaboration
     * @param aETag ETag of the collaboration
     * @param aFields Comma separated fields to return if the update succeeds
     * @param aData Object with the attributes to update on the collaboration
     * @param aResult Collaboration specific data
     * @return JSON object
     */
    public final TElJsonObject collaborationUpdate(String aCollaborationID, String aETag, String aFields, TElJsonObject aData, TElBoxCollaboration aResult) {
        String url;

        {
            // Starts empty so that the variable holds a defined value before the URL is composed
            // below.
            url = "";
        }
        if (SBDumper.Dumper != null) {
            if (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
                {
                    {
                        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "CollaborationUpdate", "CollaborationId: " + aCollaborationID);
                        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "CollaborationUpdate", "ETag: " + aETag);
                        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "CollaborationUpdate", "Fields: " + aFields);
                        if (aData != null) {
                            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "CollaborationUpdate", "Changes: " + aData.getText());
                        }
                        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "CollaborationUpdate", (aResult == null) ? "Obj: NULL" : ("Obj ID: " + aResult.getID()));
                    }
                }
            }
        }

        int sc = 0;
        // PUT of aData as JSON to the collaboration URL; aETag becomes If-Match when enabled and
        // only 200 is accepted.
        url = collaborationComposeUrl(aCollaborationID, aFields);
        TElJsonObject[] localScopeVar0_result = new TElJsonObject[1];
        sc = performPut(url, aETag, aData, false, localScopeVar0_result);
        TElJsonObject result = localScopeVar0_result[0];
        if (sc != 200)
        {
            TElJsonObject[] localScopeVar0_result0 = new TElJsonObject[1];
            localScopeVar0_result0[0] = result;
            raiseServerError(sc, localScopeVar0_result0);
            result = localScopeVar0_result0[0];
        }

        SBUtils.releaseString(new String[] { url });

        // With aResult given, the reply is loaded into it with the second flag true and freed in
        // the finally block, so null is returned; the catch only rethrows.
        if (aResult != null) {
            try {
            	try {
            		aResult.load(result, true);
            	} finally {
            		Object[] localScopeVar0_result1 = new Object[1];
                    localScopeVar0_result1[0] = result;
                    SBUtils.freeAndNil(localScopeVar0_result1);
                    result = (TElJsonObject) localScopeVar0_result1[0];
            	}
            } catch (Throwable exception) {
                throw exception;
            }
        }

        if (SBDumper.Dumper != null) {
            if (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
                if (result != null) {
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "CollaborationUpdate", "Result: " + result.getText());
                }
            }
        }

        return result;
    }

    /**
     * Adds a comment onto a file or comment item.
     *
     * @param aOwnerID ID of the item to comment
     * @param aComment Message to add as a comment
     * @param aIsReply Whether the call is replying to another comment
     * @return JSON object
     */
    public final TElJsonObject commentAdd(String aOwnerID, String aComment, boolean aIsReply) {
        String url;

        {
            url = "";
        }
        if (SBDumper.Dumper != null) {
            if (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
                {
                    {
                        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "CommentAdd", "OwnerId: " + aOwnerID);
                        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "CommentAdd", "Message: " + aComment);
                        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "CommentAdd", "Reply: " + SBUtils.sbBoolToStr(aIsReply));
                    }
                }
            }
        }

        // The response field list is fixed here instead of being taken from the caller.
        url = commentComposeUrl(SBStrUtils.EmptyString,
                "type,id,is_reply_comment,message,created_by,created_at,modified_at,tagged_message");

        // Request body: {"item": {"id": owner, "type": "file" or "comment"}, "message": text}.
        // aIsReply picks "comment", making the new comment a reply to the comment with that id.
        TElJsonObject params = new TElJsonObject();
        try {
            TElJsonObject item;

            item = new TElJsonObject();
            params.setValue("item", item);
            item.setStringValue("id", aOwnerID);
            item.setStringValue("type", !aIsReply ? "file" : "comment");
            params.setStringValue("message", aComment);

            String etag = SBStrUtils.EmptyString;
            TElJsonObject[] localScopeVar0_result = new TElJsonObject[1];
            // An empty ETag is passed and 201 Created is the only success status.
            int sc = performPost(url, etag, params, false, localScopeVar0_result);
            TElJsonObject result = localScopeVar0_result[0];
            if (sc != 201)
            {
                TElJsonObject[] localScopeVar0_result0 = new TElJsonObject[1];
                localScopeVar0_result0[0] = result;
                raiseServerError(sc, localScopeVar0_result0);
                result = localScopeVar0_result0[0];
            }

            if (SBDumper.Dumper != null) {
                if (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
                    if (result != null) {
                        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "CommentAdd", "Result: " + result.getText());
                    }
                }
            }

            // The return happens before the finally block, which still frees the request body and
            // releases the URL.
            return result;

        } finally {
            SBUtils.freeAndNil(new Object[] { params });
            SBUtils.releaseString(new String[] { url });
        }
    }

    /**
     * Composes a comment URL with the specified fields.
     *
     * @param aCommentID ID of the comment
     * @param aFields Comma separated fields
     * @return String
     */
    public final String commentComposeUrl(String aCommentID, String aFields) {
        if (SBDumper.Dumper != null) {
            if (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
                {
                    {
                        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "CommentComposeUrl", "CommentId: " + aCommentID);
                        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "CommentComposeUrl", "Fields: " + aFields);
                    }
                }
            }
        }

        // Builds a comments URL the same way as the other compose helpers. Example: id "9" with no
        // fields gives ".../comments/9?"; no id gives ".../comments?".
        StringBuilder res = new StringBuilder();
        String url;

        res.append("https://api.box.com/2.0/comments");

        if (!SBStrUtils.stringIsEmpty(aCommentID)) {
            res.append('/');
            res.append(aCommentID);
        }

        res.append('?');

        if (!SBStrUtils.stringIsEmpty(aFields)) {
            res.append("fields=");
            res.append(SBEncoding.urlEncode(aFields));
            res.append('&');
        }

        url = res.toString();
        SBUtils.freeAndNil(new Object[] { res });

        if (SBDumper.Dumper != null) {
            if (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "CommentComposeUrl", "Result: " + url);
            }
        }

        return url;
    }

    /**
     * Deletes a comment.
     *
     * @param aCommentID ID of the comment
     * @param aETag ETag of the comment
     */
    public final void commentDelete(String aCommentID, String aETag) {
        String url;

        {
            url = "";
        }
        if (SBDumper.Dumper != null) {
            if (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
                {
                    {
                        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "CommentDelete", "CommentId: " + aCommentID);
                        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "CommentDelete", "ETag: " + aETag);
                    }
                }
            }
        }

        // DELETE on the comment URL. An empty reply is allowed because a successful delete returns
        // 204, and any body is freed at the end.
        url = commentComposeUrl(aCommentID, SBStrUtils.EmptyString);
        TElJsonObject[] localScopeVar0_result = new TElJsonObject[1];
        int sc = performDelete(url, aETag, true, localScopeVar0_result);
        TElJsonObject result = localScopeVar0_result[0];
        if (sc != 204)
        {
            TElJsonObject[] localScopeVar0_result0 = new TElJsonObject[1];
            localScopeVar0_result0[0] = result;
            raiseServerError(sc, localScopeVar0_result0);
            result = localScopeVar0_result0[0];
        }

        SBUtils.releaseString(new String[] { url });

        Object[] localScopeVar0_result1 = new Object[1];
        localScopeVar0_result1[0] = result;
        SBUtils.freeAndNil(localScopeVar0_result1);
        result = (TElJsonObject) localScopeVar0_result1[0];
    }

    /**
     * Retrieves information about a comment.
     *
     * @param aCommentID ID of the comment
     * @param aETag ETag of the comment
     * @param aFields Comma separated fields
     * @param aResult Comment specific data
     * @return JSON object
     */
    public final TElJsonObject commentGet(String aCommentID, String aETag, String aFields, TElBoxComment aResult) {
        String url;

        {
            url = "";
        }
        if (SBDumper.Dumper != null) {
            if (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
                {
                    {
                        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "CommentGet", "CommentId: " + aCommentID);
                        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "CommentGet", "ETag: " + aETag);
                        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "CommentGet", "Fields: " + aFields);
                        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "CommentGet", (aResult == null) ? "Obj: NULL" : ("Obj ID: " + aResult.getID()));
                    }
                }
            }
        }

        int sc = 0;
        // GET with an empty ETag, so no If-None-Match is sent and aETag plays no part in the
        // request.
        url = commentComposeUrl(aCommentID, aFields);
        String etag = SBStrUtils.EmptyString;
        TElJsonObject[] localScopeVar0_result = new TElJsonObject[1];
        sc = performGet(url, etag, false, localScopeVar0_result);
        TElJsonObject result = localScopeVar0_result[0];
        if (sc != 200)
        {
            TElJsonObject[] localScopeVar0_result0 = new TElJsonObject[1];
            localScopeVar0_result0[0] = result;
            raiseServerError(sc, localScopeVar0_result0);
            result = localScopeVar0_result0[0];
        }

        SBUtils.releaseString(new String[] { url });

        // With aResult given, the reply is loaded into it and freed, and null is returned.
        if (aResult != null) {
            try {
            	try {
            		aResult.load(result, true);
            	} finally {
            		Object[] localScopeVar0_result1 = new Object[1];
                    localScopeVar0_result1[0] = result;
                    SBUtils.freeAndNil(localScopeVar0_result1);
                    result = (TElJsonObject) localScopeVar0_result1[0];
            	}
            } catch (Throwable exception) {
                throw exception;
            }
        }

        if (SBDumper.Dumper != null) {
            if (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
                if (result != null) {
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "CommentGet", "Result: " + result.getText());
                }
            }
        }

        return result;
    }

    /**
     * Updates a comment message.
     *
     * @param aCommentID ID of the comment
     * @param aETag ETag of the comment
     * @param aFields Comma separated fields to return if the update succeeds
     * @param aMessage New message for the comment
     * @param aResult Comment specific data
     * @return JSON object
     */
    public final TElJsonObject commentUpdate(String aCommentID, String aETag, String aFields, String aMessage, TElBoxComment aResult) {
        String url;

        {
            url = "";
        }
        if (SBDumper.Dumper != null) {
            if (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
                {
                    {
                        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "CommentUpdate", "CommendId: " + aCommentID);
                        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "CommentUpdate", "ETag: " + aETag);
                        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "CommentUpdate", "Fields: " + aFields);
                        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "CommentUpdate", "Text: " + aMessage);
                        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "CommentUpdate", (aResult == null) ? "Obj: NULL" : ("Obj ID: " + aResult.getID()));
                    }
                }
            }
        }

        // PUT {"message": aMessage} to the comment URL with aETag as If-Match when enabled; only
        // 200 is accepted.
        url = commentComposeUrl(aCommentID, aFields);

        TElJsonObject params = new TElJsonObject();
        try {
            params.setStringValue("message", aMessage);

            TElJsonObject[] localScopeVar0_result = new TElJsonObject[1];
            int sc = performPut(url, aETag, params, false, localScopeVar0_result);
            TElJsonObject result = localScopeVar0_result[0];
            if (sc != 200)
            {
                TElJsonObject[] localScopeVar0_result0 = new TElJsonObject[1];
                localScopeVar0_result0[0] = result;
                raiseServerError(sc, localScopeVar0_result0);
                result = localScopeVar0_result0[0];
            }
            // With aResult given, the reply is loaded and freed before the return, so null comes
            // back; the request body and URL are released in the outer finally.
            if (aResult != null) {
                try {
                	try {
                		aResult.load(result, true);
                	} finally {
                		Object[] localScopeVar0_result1 = new Object[1];
                        localScopeVar0_result1[0] = result;
                        SBUtils.freeAndNil(localScopeVar0_result1);
                        result = (TElJsonObject) localScopeVar0_result1[0];
                	}
                } catch (Throwable exception) {
                    throw exception;
                }
            }

            if (SBDumper.Dumper != null) {
                if (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
                    if (result != null) {
                        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "CommentUpdate", "Result: " + result.getText());
                    }
                }
            }

            return result;

        } finally {
            SBUtils.freeAndNil(new Object[] { params });
            SBUtils.releaseString(new String[] { url });
        }
    }

    // Authorization
    public final void completeAuthorization(String authorizationCode) {
        try {
            byte[] result = new byte[0];
            TElDumper dumper = SBDumper.Dumper;
            if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) {
                // the code is a credential, so only a marker goes to the log
                String[] text = new String[1];
                ArrayHelper.initStrings(text, 0);
                text[0] = "";
                ArrayHelper.concat("AuthorizationCode: ", "(hidden)", text);
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "CompleteAuthorization", text[0]);
            }
            // Requires the OAuth client left by startAuthorization. If startAuthorization was
            // skipped, or already finished through a refresh, the call fails here.
            if (FOAuth ==  null) {
                throw new EElBoxDataStorageError(0x1F820, "Authorization not started; call StartAuthorization() method first");
            }
            // An empty authorization code is refused before any request is made.
            if (SBStrUtils.stringIsEmpty(authorizationCode)) {
                throw new EElBoxDataStorageError(0x1F822, "Authorization code must not be empty");
            }

            checkTransport();

            // A placeholder request object is created and freed at once, and replaced by the one
            // process() builds.
            TElOAuth2Request lvOAuthResponse = new TElOAuth2Request();
            try {
                TElStringList lvHeader = new TElStringList();
                try {
                    String[] line = new String[1];
                    ArrayHelper.initStrings(line, 0);
                    line[0] = "";
                    String[] parts = new String[3];
                    ArrayHelper.initStrings(parts, 0);
                    // The code is wrapped in a request line of the form "GET /?code=<encoded code>
                    // HTTP/1.1". process() receives it as if it were the redirect arriving at the
                    // redirect URL, and builds the token request from it.
                    parts[0] = "GET /?code=";
                    parts[1] = SBEncoding.urlEncode(authorizationCode);
                    parts[2] = " HTTP/1.1";
                    ArrayHelper.concatAll(line, parts);
                    lvHeader.add(line[0]);
                    Object[] request = {lvOAuthResponse};
                    SBUtils.freeAndNil(request);
                    lvOAuthResponse = (TElOAuth2Request) request[0];
                    lvOAuthResponse =
                            FOAuth.process(lvHeader, SBUtils.emptyArray());
                } finally {
                    Object[] header = {lvHeader};
                    // The header list is freed once process() has read it, whether process
                    // succeeded or not.
                    SBUtils.freeAndNil(header);
                }

                // The OAuth headers apply to this one token POST and are cleared right after it.
                FHttpClient.getRequestParameters().getCustomHeaders().assign(lvOAuthResponse.getHeader());
                SBStreams.streamClear(FHttpOutput);
                try {
                    FHttpClient.post(lvOAuthResponse.getURL(), lvOAuthResponse.getBody());
                } finally {
                    FHttpClient.getRequestParameters().getCustomHeaders().clear();
                }

                // The reply is copied out of FHttpOutput into a byte array sized from the stream,
                // and the buffer is then cleared.
                byte[] lvResponse = (byte[]) ArrayHelper.resize(result, new byte[(int) SBStreams.streamSize(FHttpOutput)], false, true);
                if ((lvResponse !=  null) && (lvResponse.length > 0)) {
                    FHttpOutput.setPosition(0);
                    byte[][] copy = new byte[1][];
                    ArrayHelper.initByteArrays(copy, 0);
                    copy[0] = lvResponse;
                    SBStreams.streamRead(FHttpOutput, copy, 0, lvResponse.length);
                    lvResponse = copy[0];
                    SBStreams.streamClear(FHttpOutput);
                }

                // verifying response
                Object[] request = {lvOAuthResponse};
                SBUtils.freeAndNil(request);
                lvOAuthResponse = (TElOAuth2Request) request[0];
                // process() reads the token reply. A null return means the tokens were accepted;
                // any follow-up request means the exchange did not finish, and 129052 signals the
                // failure.
                lvOAuthResponse =  FOAuth.process(FHttpClient.getResponseHeaders(), lvResponse);
                if (lvOAuthResponse !=  null) {
                    throw new EElBoxDataStorageError(0x1F81C, "Authorization failed");
                } else {
                    byte[][] data = new byte[1][];
                    ArrayHelper.initByteArrays(data, 0);
                    data[0] = lvResponse;
                    // The raw token reply is released once processed.
                    SBUtils.releaseArray(data);
                }

            } finally {
                Object[] response = {lvOAuthResponse};
                SBUtils.freeAndNil(response);
            }

            // Setting authorization information
            FAccessToken = FOAuth.getAccessToken();
            FAccessTokenExpiresAt = FOAuth.getExpiresAt();
            // The refresh token is taken from the OAuth client as it stands, empty or not.
            FRefreshToken = FOAuth.getRefreshToken();

            // preparing for the further work
            FHttpClient.getRequestParameters().setPassword(FAccessToken);
            // From here on every request carries the access token as its OAuth2 credential; the
            // OAuth client is freed because the flow is complete.
            FHttpClient.setUseOAuth2(true);
            Object[] client = {FOAuth};
            SBUtils.freeAndNil(client);
            FOAuth = (TElOAuth2Client) client[0];
        } catch (Throwable e) {
            throw rethrow$(e);
        }
    }


    // Creates a data object from JSONObject
    public final TElBoxDataStorageObject createDataObject(TElJsonObject data) {
        TElBoxDataStorageObject result;
        TElDumper dumper = SBDumper.Dumper;
        if (dumper != null && dumper.getLevel().fpcOrdinal() != 0 && data != null) {
            String[] text = new String[1];
            ArrayHelper.initStrings(text, 0);
            text[0] = "";
            ArrayHelper.concat("Data: ", data.getText(), text);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "CreateDataObject", text[0]);
        }
        result = null;
        // The "type" member decides the class: "folder" gives TElBoxFolder, "file" gives
        // TElBoxFile, and anything else, a missing member included, gives null. The new object is
        // not loaded here; callers call load with the same JSON.
        String type = data.getStringValue("type", SBStrUtils.EmptyString);
        if (SBStrUtils.stringEquals(type, "folder")) {
            result = new TElBoxFolder(this);
        } else if (SBStrUtils.stringEquals(type, "file")) {
            result = new TElBoxFile(this);
        }
        dumper = SBDumper.Dumper;
        if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) {
            if (result ==  null) {
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "CreateDataObject", "Result: NULL");
            } else {
                String[] idText = new String[1];
                ArrayHelper.initStrings(idText, 0);
                idText[0] = "";
                ArrayHelper.concat("Result ID: ", result.getID(), idText);
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "CreateDataObject", idText[0]);
                String[] descriptionText = new String[1];
                ArrayHelper.initStrings(descriptionText, 0);
                descriptionText[0] = "";
                ArrayHelper.concat("Result Description: ", result.getDescription(), descriptionText);
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "CreateDataObject", descriptionText[0]);
                String[] parentText = new String[1];
                ArrayHelper.initStrings(parentText, 0);
                parentText[0] = "";
                ArrayHelper.concat("Result ParentID: ", result.getParentID(), parentText);
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "CreateDataObject", parentText[0]);
            }
        }
        return result;
    }


    // Returns true if a specific feature is supported by data storage backend.
    @Override
    public boolean dsIsFeatureSupported(TSBDSDataStorageFeature feature) {
        // Feature ordinals 0, 1, 4, 5, 6 and 7 report true; every other ordinal reports false.
        switch(feature.fpcOrdinal()) {
        case 0:
        case 1:
        case 4:
        case 5:
        case 6:
        case 7:
            return true;
            default:
                break;
        }
        return false;
    }

    // Composes a file URL
    public final String fileComposeUrl(String fileId, String additionalPath, String fields, boolean isUpload) {
        String url = null;
        TElDumper dumper = SBDumper.Dumper;
        if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) {
            String[] idText = new String[1];
            ArrayHelper.initStrings(idText, 0);
            idText[0] = "";
            ArrayHelper.concat("FileId: ", fileId, idText);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "FileComposeUrl", idText[0]);
            String[] pathText = new String[1];
            ArrayHelper.initStrings(pathText, 0);
            pathText[0] = "";
            ArrayHelper.concat("AdditionalPath: ", additionalPath, pathText);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "FileComposeUrl", pathText[0]);
            String[] fieldsText = new String[1];
            ArrayHelper.initStrings(fieldsText, 0);
            fieldsText[0] = "";
            ArrayHelper.concat("Fields: ", fields, fieldsText);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "FileComposeUrl", fieldsText[0]);
            String[] uploadText = new String[1];
            ArrayHelper.initStrings(uploadText, 0);
            uploadText[0] = "";
            ArrayHelper.concat("isUpload: ", SBUtils.sbBoolToStr(isUpload), uploadText);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "FileComposeUrl", uploadText[0]);
        }
        // Uploads go to the upload host and everything else to the API host. An id adds "/id",
        // additionalPath is appended as given, and "?" always follows. Example: id "5", path
        // "/content" and no fields give ".../files/5/content?"; with fields "name" the end is
        // "?fields=" plus the encoded list and "&".
        StringBuilder builder = 
                isUpload ? new StringBuilder("https://upload.box.com/api/2.0/files") : new StringBuilder("https://api.box.com/2.0/files");
        if (!SBStrUtils.stringIsEmpty(fileId)) {
            builder.append((char)('/'));
            builder.append(fileId);
        }
        if (!SBStrUtils.stringIsEmpty(additionalPath)) {
            builder.append(additionalPath);
        }

        builder.append((char)('?'));
        if (!SBStrUtils.stringIsEmpty(fields)) {
            builder.append("fields=");
            builder.append(SBEncoding.urlEncode(fields));
            builder.append((char)('&'));
        }
        url = builder.toString();
        Object[] os = {builder};
        SBUtils.freeAndNil(os);

        dumper = SBDumper.Dumper;
        if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) {
            String[] text = new String[1];
            ArrayHelper.initStrings(text, 0);
            text[0] = "";
            ArrayHelper.concat("Result: ", url, text);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "FileComposeUrl", text[0]);
        }
        return url;
    }

    // Copies a file from one folder to another
    public final TElJsonObject fileCopy(String fileId, String newName, String destinationFolderId, String fields, String etag) {
        // Passes its arguments on to objectCopy in the same order. The second argument becomes
        // If-Match, the third the parent folder id, the fourth the new name and the fifth the
        // field list; dsRawCopyObject fills them in that sense.
        return objectCopy(fileId, newName, destinationFolderId, fields, etag, false);
    }

    // Deletes a file
    public final void fileDelete(String fileId, String etag) {
        TElDumper dumper = SBDumper.Dumper;
        if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) {
            String[] idText = new String[1];
            ArrayHelper.initStrings(idText, 0);
            idText[0] = "";
            ArrayHelper.concat("FileId: ", fileId, idText);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "FileDelete", idText[0]);
            String[] etagText = new String[1];
            ArrayHelper.initStrings(etagText, 0);
            etagText[0] = "";
            ArrayHelper.concat("ETag: ", etag, etagText);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "FileDelete", etagText[0]);
        }
        // An empty id raises 129030 with no request made; a DELETE on the bare files collection is
        // never sent.
        if (SBStrUtils.stringIsEmpty(fileId)) {
            throw new EElBoxDataStorageError(0x1F806, "Invalid operation parameter(s)");
        } else {
            String url = fileComposeUrl(fileId, SBStrUtils.EmptyString, SBStrUtils.EmptyString, false);
            TElJsonObject[] lvResult = new TElJsonObject[1];
            // An empty reply is allowed because 204 No Content is the success status.
            int lvResultCode = performDelete(url, etag, true, lvResult);
            String[] urlText = new String[1];
            ArrayHelper.initStrings(urlText, 0);
            urlText[0] = url;
            SBUtils.releaseString(urlText);
            if (lvResultCode != 204) {
                raiseServerError(lvResultCode, lvResult);
            }
            // The holder array is passed straight to freeAndNil, freeing any reply body on the
            // success path.
            SBUtils.freeAndNil(lvResult);
            return;
        }
    }

    // Gets a file info.
    public final TElJsonObject fileGet(String fileId, String etag, String fields, boolean contents, TElBoxDataStorageObject output) {
        // Forwards to objectGet as a file read. The fourth argument reaches objectGet as the trash
        // flag, and a non-null output object receives the reply, with null returned.
        return objectGet(fileId, etag, fields, false, contents, output);
    }

    // Purges a file
    public final void filePurge(String fileId, String etag) {
        // Permanently deletes a trashed file through objectPurge, a DELETE on the file's /trash
        // path.
        objectPurge(fileId, etag, false);
    }

    // Restores a file
    public final TElJsonObject fileRestore(String fileId, String newName, String fields, TElBoxDataStorageObject output) {
        // Forwards to objectRestore as a file. The second argument arrives as the new parent id,
        // the third as the new name, and output, if given, is loaded from the reply.
        return objectRestore(fileId, newName, fields, false, output);
    }

    // Deletes a file version
    public final void fileVersionDelete(String fileId, String versionId, String etag) {
        // Deletes one version of a file with a DELETE on "/versions/<versionId>" under the file
        // URL. Example: file "5" and version "8" give ".../files/5/versions/8?". Success is 204,
        // and any reply body is freed.
        String url;
        TElDumper dumper = SBDumper.Dumper;
        if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) {
            String[] idText = new String[1];
            ArrayHelper.initStrings(idText, 0);
            idText[0] = "";
            ArrayHelper.concat("FileId: ", fileId, idText);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "FileVersionDelete", idText[0]);
            String[] versionText = new String[1];
            ArrayHelper.initStrings(versionText, 0);
            versionText[0] = "";
            ArrayHelper.concat("VersionId: ", versionId, versionText);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "FileVersionDelete", versionText[0]);
            String[] etagText = new String[1];
            ArrayHelper.initStrings(etagText, 0);
            etagText[0] = "";
            ArrayHelper.concat("ETag: ", etag, etagText);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "FileVersionDelete", etagText[0]);
        }
        String[] pathText = new String[1];
        ArrayHelper.initStrings(pathText, 0);
        pathText[0] = "";
        ArrayHelper.concat("/versions/", versionId, pathText);
        String path = pathText[0];
        // The path string is released right after the URL is built; only the URL is needed from
        // here on.
        url = fileComposeUrl(fileId, path, SBStrUtils.EmptyString, false);
        String[] pathRelease = new String[1];
        ArrayHelper.initStrings(pathRelease, 0);
        pathRelease[0] = path;
        SBUtils.releaseString(pathRelease);
        TElJsonObject[] lvResult = new TElJsonObject[1];
        int lvResultCode = performDelete(url, etag, true, lvResult);
        String[] urlText = new String[1];
        ArrayHelper.initStrings(urlText, 0);
        urlText[0] = url;
        SBUtils.releaseString(urlText);
        if (lvResultCode != 204) {
            raiseServerError(lvResultCode, lvResult);
        }
        SBUtils.freeAndNil(lvResult);
        
    }

    // Gets the file versions.
    public final TElJsonObject fileVersionList(String fileId) {
        // Lists a file's versions with a GET on its /versions path, with no fields and no ETag. A
        // reply with a status other than 200 throws, and the 200 reply is returned unfreed.
        TElJsonObject result = null;
        TElDumper dumper = SBDumper.Dumper;
        if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) {
            String[] idText = new String[1];
            ArrayHelper.initStrings(idText, 0);
            idText[0] = "";
            ArrayHelper.concat("FileId: ", fileId, idText);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "FileVersionList", idText[0]);
        }
        String lvUrl = fileComposeUrl(fileId, "/versions", SBStrUtils.EmptyString, false);
        String headers = SBStrUtils.EmptyString;
        TElJsonObject[] lvResult = new TElJsonObject[1];
        int retval = performGet(lvUrl, headers, false, lvResult);
        if (retval == 200) {
            result = lvResult[0];
        } else {
            raiseServerError(retval, lvResult);
            result = lvResult[0];
        }
        String[] urlText = new String[1];
        ArrayHelper.initStrings(urlText, 0);
        urlText[0] = lvUrl;
        SBUtils.releaseString(urlText);
        dumper = SBDumper.Dumper;
        if (dumper != null && dumper.getLevel().fpcOrdinal() != 0 && result !=  null) {
            String[] text = new String[1];
            ArrayHelper.initStrings(text, 0);
            text[0] = "";
            ArrayHelper.concat("Result: ", result.getText(), text);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "FileVersionList", text[0]);
        }
        return result;
    }

    /**
     * Makes an earlier version current by posting {"type": "file_version", "id": versionId} to the
     * file's /versions/current path. Only 201 is accepted, and the reply is returned unfreed.
     */
    public final TElJsonObject fileVersionPromote(String fileId, String versionId) {
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            String objectId = getInternalObjectID();
            String[] message = new String[1];
            StringHelper.initArray(message, 0);
            message[0] = "";
            StringHelper.concatTo("FileId: ", fileId, message);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, objectId, "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "FileVersionPromote", message[0]);
            objectId = getInternalObjectID();
            message = new String[1];
            StringHelper.initArray(message, 0);
            message[0] = "";
            StringHelper.concatTo("VersionId: ", versionId, message);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, objectId, "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "FileVersionPromote", message[0]);
        }

        // The URL is built first; the literal path placed in a holder below is then released.
        String url = fileComposeUrl(fileId, "/versions/current", SBStrUtils.EmptyString, false);
        String[] pathRef = new String[1];
        StringHelper.initArray(pathRef, 0);
        pathRef[0] = "/versions/current";
        SBUtils.releaseString(pathRef);

        TElJsonObject result = null;

        int statusCode;
        String eTag = SBStrUtils.EmptyString;

        // The request body is freed and the URL released in the finally block, even when the post
        // throws.
        TElJsonObject request = new TElJsonObject();
        try {
            request.setStringValue("type", "file_version");
            request.setStringValue("id", versionId);

            TElJsonObject[] resultRef = new TElJsonObject[1];
            statusCode = performPost(url, eTag, request, false, resultRef);
            result = resultRef[0];
            if (statusCode != 201) {
                TElJsonObject[] resultRef2 = new TElJsonObject[1];
                resultRef2[0] = result;
                raiseServerError(statusCode, resultRef2);
                result = resultRef2[0];
            }
        } finally {
            Object[] reqRef = new Object[1];
            reqRef[0] = request;
            SBUtils.freeAndNil(reqRef);
            request = (TElJsonObject) reqRef[0];
            String[] urlRef = new String[1];
            StringHelper.initArray(urlRef, 0);
            urlRef[0] = url;
            SBUtils.releaseString(urlRef);
        }

        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && result != null) {
            String objectId = getInternalObjectID();
            String[] message = new String[1];
            StringHelper.initArray(message, 0);
            message[0] = "";
            StringHelper.concatTo("Result: ", result.getText(), message);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, objectId, "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "FileVersionPromote", message[0]);
        }

        return result;
    }

    /**
     * Builds a folders URL: an id adds "/id", additionalPath is appended, and "?" always follows,
     * optionally with "fields=<encoded>&". Example: id "0" and path "/items" give
     * ".../folders/0/items?".
     */
    public final String folderComposeUrl(String folderId, String additionalPath, String fields) {
        String result;

        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            String objectId = getInternalObjectID();
            String[] message = new String[1];
            StringHelper.initArray(message, 0);
            message[0] = "";
            StringHelper.concatTo("FolderId: ", folderId, message);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, objectId, "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "FolderComposeUrl", message[0]);
            objectId = getInternalObjectID();
            message = new String[1];
            StringHelper.initArray(message, 0);
            message[0] = "";
            StringHelper.concatTo("AdditionalPath: ", additionalPath, message);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, objectId, "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "FolderComposeUrl", message[0]);
            objectId = getInternalObjectID();
            message = new String[1];
            StringHelper.initArray(message, 0);
            message[0] = "";
            StringHelper.concatTo("Fields: ", fields, message);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, objectId, "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "FolderComposeUrl", message[0]);
        }

        StringBuilder urlBuilder = new StringBuilder("https://api.box.com/2.0/folders");
        if (!SBStrUtils.stringIsEmpty(folderId)) {
            urlBuilder.append('/');
            urlBuilder.append(folderId);
        }
        if (!SBStrUtils.stringIsEmpty(additionalPath)) {
            urlBuilder.append(additionalPath);
        }
        urlBuilder.append('?');
        if (!SBStrUtils.stringIsEmpty(fields)) {
            urlBuilder.append("fields=");
            urlBuilder.append(SBEncoding.urlEncode(fields));
            urlBuilder.append('&');
        }
        result = urlBuilder.toString();
        Object[] sbRef = new Object[1];
        sbRef[0] = urlBuilder;
        SBUtils.freeAndNil(sbRef);
        urlBuilder = (StringBuilder) sbRef[0];

        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            String objectId = getInternalObjectID();
            String[] message = new String[1];
            StringHelper.initArray(message, 0);
            message[0] = "";
            StringHelper.concatTo("Result: ", result, message);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, objectId, "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "FolderComposeUrl", message[0]);
        }

        return result;
    }

    public final TElJsonObject folderCopy(String folderId, String eTag, String newParentId, String newName, String fields) {
        // Forwards to objectCopy in the same order: id, ETag sent as If-Match, new parent id, new
        // name, fields.
        return objectCopy(folderId, eTag, newParentId, newName, fields, true);
    }

    /**
     * Creates a folder by posting {"name": name, "parent": {"id": parentId}} to the folders
     * collection. Only 201 is accepted, and the reply is returned unfreed.
     */
    public final TElJsonObject folderCreate(String parentId, String name) {
        TElJsonObject result = null;

        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            String objectId = getInternalObjectID();
            String[] message = new String[1];
            StringHelper.initArray(message, 0);
            message[0] = "";
            StringHelper.concatTo("ParentId: ", parentId, message);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, objectId, "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "FolderCreate", message[0]);
            objectId = getInternalObjectID();
            message = new String[1];
            StringHelper.initArray(message, 0);
            message[0] = "";
            StringHelper.concatTo("Name: ", name, message);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, objectId, "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "FolderCreate", message[0]);
        }

        int statusCode;
        TElJsonObject request = new TElJsonObject();
        try {
            request.setStringValue("name", name);

            TElJsonObject parent = new TElJsonObject();
            parent.setStringValue("id", parentId);
            request.setValue("parent", parent);

            String fields = SBStrUtils.EmptyString;
            // All three arguments are the empty string, so the URL is the folders collection
            // followed by "?".
            String url = folderComposeUrl(fields, fields, fields);
            String eTag = SBStrUtils.EmptyString;

            TElJsonObject[] resultRef = new TElJsonObject[1];
            statusCode = performPost(url, eTag, request, false, resultRef);
            result = resultRef[0];

            if (statusCode != 201) {
                TElJsonObject[] resultRef2 = new TElJsonObject[1];
                resultRef2[0] = result;
                raiseServerError(statusCode, resultRef2);
                result = resultRef2[0];
            }
            String[] urlRef = new String[1];
            StringHelper.initArray(urlRef, 0);
            urlRef[0] = url;
            SBUtils.releaseString(urlRef);
        } finally {
            // The request body, including the nested parent object set on it, is freed even if the
            // post throws.
            Object[] reqRef = new Object[1];
            reqRef[0] = request;
            SBUtils.freeAndNil(reqRef);
            request = (TElJsonObject) reqRef[0];
        }

        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && result != null) {
            String objectId = getInternalObjectID();
            String[] message = new String[1];
            StringHelper.initArray(message, 0);
            message[0] = "";
            StringHelper.concatTo("Result: ", result.getText(), message);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, objectId, "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "FolderCreate", message[0]);
        }

        return result;
    }

    /**
     * Deletes a folder with a DELETE on its URL. An empty reply is allowed because success is 204,
     * and any reply body is freed.
     */
    public final void folderDelete(String folderId, String eTag, boolean recursive) {
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            String objectId = getInternalObjectID();
            String[] message = new String[1];
            StringHelper.initArray(message, 0);
            message[0] = "";
            StringHelper.concatTo("FolderId: ", folderId, message);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, objectId, "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "FolderDelete", message[0]);
            objectId = getInternalObjectID();
            message = new String[1];
            StringHelper.initArray(message, 0);
            message[0] = "";
            StringHelper.concatTo("ETag: ", eTag, message);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, objectId, "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "FolderDelete", message[0]);
            objectId = getInternalObjectID();
            message = new String[1];
            StringHelper.initArray(message, 0);
            message[0] = "";
            StringHelper.concatTo("Recursive: ", SBUtils.sbBoolToStr(recursive), message);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, objectId, "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "FolderDelete", message[0]);
        }

        String fields = SBStrUtils.EmptyString;
        String url = folderComposeUrl(folderId, fields, fields);
        // The URL already ends in "?", so the flag is appended directly. Example: folder "12"
        // gives ".../folders/12?recursive=true".
        if (recursive) {
            String[] urlRef = new String[1];
            StringHelper.initArray(urlRef, 0);
            urlRef[0] = url;
            String[] parts = new String[4];
            StringHelper.initArray(parts, 0);
            parts[0] = url;
            parts[1] = "recursive";
            parts[2] = "=";
            parts[3] = "true";
            StringHelper.concatArrayTo(urlRef, parts);
            url = urlRef[0];
        }

        int statusCode;
        TElJsonObject[] resultRef = new TElJsonObject[1];
        statusCode = performDelete(url, eTag, true, resultRef);
        TElJsonObject result = resultRef[0];

        String[] urlRef = new String[1];
        StringHelper.initArray(urlRef, 0);
        urlRef[0] = url;
        SBUtils.releaseString(urlRef);

        if (statusCode != 204) {
            TElJsonObject[] resultRef2 = new TElJsonObject[1];
            resultRef2[0] = result;
            raiseServerError(statusCode, resultRef2);
            result = resultRef2[0];
        }
        Object[] resultRef3 = new Object[1];
        resultRef3[0] = result;
        SBUtils.freeAndNil(resultRef3);
        result = (TElJsonObject) resultRef3[0];
    }

    public final TElJsonObject folderGet(String folderId, String eTag, String fields, boolean useETag, TElBoxDataStorageObject metadata) {
        // Forwards to objectGet as a folder read; the fourth argument arrives there as the trash
        // flag.
        return objectGet(folderId, eTag, fields, true, useETag, metadata);
    }

    /**
     * Fetches one page of a folder's items with a GET on its /items path. The offset and limit are
     * added only when non-zero, and the 200 reply is returned unfreed. dsList calls this once per
     * page.
     */
    public final TElJsonObject folderList(String folderId, String fields, int offset, int limit) {
        TElJsonObject result = null;

        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            String objectId = getInternalObjectID();
            String[] message = new String[1];
            StringHelper.initArray(message, 0);
            message[0] = "";
            StringHelper.concatTo("FolderId: ", folderId, message);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, objectId, "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "FolderList", message[0]);
            objectId = getInternalObjectID();
            message = new String[1];
            StringHelper.initArray(message, 0);
            message[0] = "";
            StringHelper.concatTo("Fields: ", fields, message);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, objectId, "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "FolderList", message[0]);
            objectId = getInternalObjectID();
            message = new String[1];
            StringHelper.initArray(message, 0);
            message[0] = "";
            StringHelper.concatTo("Offset: ", SBStrUtils.intToStr(offset), message);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, objectId, "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "FolderList", message[0]);
            objectId = getInternalObjectID();
            message = new String[1];
            StringHelper.initArray(message, 0);
            message[0] = "";
            StringHelper.concatTo("Limit: ", SBStrUtils.intToStr(limit), message);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, objectId, "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "FolderList", message[0]);
        }

        String url = folderComposeUrl(folderId, "/items", fields);

        // The composed URL ends in "?" or "&", so the parameters can be appended. Example: offset
        // 100 and limit 50 give "...items?offset=100&limit=50"; offset 0 and limit 0 leave the URL
        // as composed. Nothing is appended after limit.
        StringBuilder sb = new StringBuilder(url);
        if (offset != 0) {
            sb.append("offset=");
            sb.append(Integer.valueOf(offset).toString());
            sb.append('&');
        }
        if (limit != 0) {
            sb.append("limit=");
            sb.append(Integer.valueOf(limit).toString());
        }
        url = sb.toString();
        Object[] sbRef = new Object[1];
        sbRef[0] = sb;
        SBUtils.freeAndNil(sbRef);
        sb = (StringBuilder) sbRef[0];

        String eTag = SBStrUtils.EmptyString;
        int statusCode;
        TElJsonObject[] resultRef = new TElJsonObject[1];
        statusCode = performGet(url, eTag, false, resultRef);
        result = resultRef[0];

        if (statusCode != 200) {
            TElJsonObject[] resultRef2 = new TElJsonObject[1];
            resultRef2[0] = result;
            raiseServerError(statusCode, resultRef2);
            result = resultRef2[0];
        }

        String[] urlRef = new String[1];
        StringHelper.initArray(urlRef, 0);
        urlRef[0] = url;
        SBUtils.releaseString(urlRef);

        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && result != null) {
            String objectId = getInternalObjectID();
            String[] message = new String[1];
            StringHelper.initArray(message, 0);
            message[0] = "";
            StringHelper.concatTo("Result: ", result.getText(), message);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, objectId, "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "FolderList", message[0]);
        }

        return result;
    }

    public final void folderPurge(String folderId, String eTag) {
        // Permanently deletes a trashed folder through objectPurge.
        objectPurge(folderId, eTag, true);
    }

    public final TElJsonObject folderRestore(String folderId, String newName, String newParentId, TElBoxDataStorageObject metadata) {
        // Forwards to objectRestore as a folder. The second argument arrives as the new parent id
        // and the third as the new name.
        return objectRestore(folderId, newName, newParentId, true, metadata);
    }

    public final TElJsonObject folderUpdate(String folderId, String eTag, String fields, TElJsonObject request, TElBoxDataStorageObject metadata) {
        // Forwards to objectUpdate as a folder: a PUT of request to the folder URL with eTag as
        // If-Match. Only 200 is accepted, and metadata, if given, is loaded from the reply.
        return objectUpdate(folderId, eTag, fields, true, request, metadata);
    }

    public String getAccessToken() {
        // Empty until sign-in completes, and emptied again by closeSession.
        return FAccessToken;
    }

    public Date getAccessTokenExpiration() {
        return FAccessTokenExpiresAt;
    }

    /**
     * Reads the signed-in user's record with userGet on the id "me", using an empty field list,
     * and loads it into a new user object. The JSON reply is freed on both paths; the user object
     * is freed only when loading fails.
     */
    public final TElBoxUser getAccountInfo() {
        String fields = SBStrUtils.EmptyString;
        TElBoxUser result = null;

        TElJsonObject metadata = userGet("me", fields, null);
        if (metadata != null) {
            result = new TElBoxUser(this);
            try {
                result.load(metadata, false);
                Object[] metadataRef = new Object[1];
                metadataRef[0] = metadata;
                SBUtils.freeAndNil(metadataRef);
                metadata = (TElJsonObject) metadataRef[0];
            } catch (Throwable ex) {
                Object[] userRef = new Object[1];
                userRef[0] = result;
                SBUtils.freeAndNil(userRef);
                Object[] metadataRef = new Object[1];
                metadataRef[0] = metadata;
                SBUtils.freeAndNil(metadataRef);
                throw ex;
            }
        }

        return result;
    }

    public String getClientID() {
        return FClientID;
    }

    public String getClientSecret() {
        return FClientSecret;
    }

    public TElBoxGroups getGroups() {
        return FGroups;
    }

    public TElHTTPSClient getHTTPClient() {
        return FHttpClient;
    }

    public String getRedirectURL() {
        return FRedirectURL;
    }

    public String getRefreshToken() {
        return FRefreshToken;
    }

    public boolean getUseETags() {
        return FUseETags;
    }

    public TElBoxUsers getUsers() {
        return FUsers;
    }

  /**
   * Builds a groups URL: an id adds "/id", additionalPath is appended, and "?" always follows,
   * optionally with "fields=<encoded>&". Example: group "3" with path "/memberships" gives
   * ".../groups/3/memberships?".
   */
  public final String groupComposeUrl(String groupId, String additionalPath, String fields) {
    StringBuilder builder = new StringBuilder();
    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
      // log messages are built in a one-element array by the string helper
      String[] message = new String[1];
      ArrayHelper.initElement(message, 0);
      message[0] = "";
      ArrayHelper.concat("GroupId: ", groupId, message);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "GroupComposeUrl", message[0]);
      message = new String[1];
      ArrayHelper.initElement(message, 0);
      message[0] = "";
      ArrayHelper.concat("AdditionalPath: ", additionalPath, message);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "GroupComposeUrl", message[0]);
      message = new String[1];
      ArrayHelper.initElement(message, 0);
      message[0] = "";
      ArrayHelper.concat("Fields: ", fields, message);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "GroupComposeUrl", message[0]);
    }

    builder.append("https://api.box.com/2.0/groups");
    if (!SBStrUtils.stringIsEmpty(groupId)) {
      builder.append('/');
      builder.append(groupId);
    }
    if (!SBStrUtils.stringIsEmpty(additionalPath)) {
      builder.append(additionalPath);
    }
    builder.append('?');
    if (!SBStrUtils.stringIsEmpty(fields)) {
      builder.append("fields=");
      builder.append(SBEncoding.urlEncode(fields));
      builder.append('&');
    }

    String res = builder.toString();
    Object[] builderRef = {builder};
    SBUtils.freeAndNil(builderRef);
    builder = (StringBuilder) builderRef[0];
    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
      String[] message = new String[1];
      ArrayHelper.initElement(message, 0);
      message[0] = "";
      ArrayHelper.concat("Result: ", res, message);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "GroupComposeUrl", message[0]);
    }

    return res;
  }

  /**
   * Creates a group by posting props as JSON to the groups collection. Only 201 is accepted, and
   * the reply is returned unfreed.
   */
  public final TElJsonObject groupCreate(TElJsonObject props, String fields) {
    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
      if (props != null) {
        String[] message = new String[1];
        ArrayHelper.initElement(message, 0);
        message[0] = "";
        ArrayHelper.concat("Props: ", props.getText(), message);
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "GroupCreate", message[0]);
      }
      String[] message = new String[1];
      ArrayHelper.initElement(message, 0);
      message[0] = "";
      ArrayHelper.concat("Fields: ", fields, message);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "GroupCreate", message[0]);
    }

    String url = groupComposeUrl(SBStrUtils.EmptyString, SBStrUtils.EmptyString, fields);
    
    String content = SBStrUtils.EmptyString;
    int resultCode = 0;
    TElJsonObject resultObj = null;
    
    TElJsonObject[] args = new TElJsonObject[1];
    resultCode = performPost(url, content, props, false, args);
    resultObj = args[0];
    
    if (resultCode != 201) {
      args = new TElJsonObject[1];
      args[0] = resultObj;
      raiseServerError(resultCode, args);
      resultObj = args[0];
    }
    String[] urlRef = new String[1];
    ArrayHelper.initElement(urlRef, 0);
    urlRef[0] = url;
    SBUtils.releaseString(urlRef);

    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && resultObj != null) {
      String[] message = new String[1];
      ArrayHelper.initElement(message, 0);
      message[0] = "";
      ArrayHelper.concat("Result: ", resultObj.getText(), message);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "GroupCreate", message[0]);
    }

    return resultObj;
  }

  /**
   * Deletes a group with DELETE. An empty reply is allowed because success is 204.
   */
  public final void groupDelete(String groupId) {
    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
      String[] message = new String[1];
      ArrayHelper.initElement(message, 0);
      message[0] = "";
      ArrayHelper.concat("GroupId: ", groupId, message);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "GroupDelete", message[0]);
    }

    String url = groupComposeUrl(groupId, SBStrUtils.EmptyString, SBStrUtils.EmptyString);
    String content = SBStrUtils.EmptyString;
    int resultCode = 0;
    TElJsonObject resultObj = null;
    
    TElJsonObject[] args = new TElJsonObject[1];
    resultCode = performDelete(url, content, true, args);
    resultObj = args[0];
    
    if (resultCode != 204) {
      args = new TElJsonObject[1];
      args[0] = resultObj;
      raiseServerError(resultCode, args);
    }
    String[] urlRef = new String[1];
    ArrayHelper.initElement(urlRef, 0);
    urlRef[0] = url;
    SBUtils.releaseString(urlRef);
  }

  /**
   * Reads one group. With obj given, the reply is loaded into it and freed, and null is returned.
   */
  public final TElJsonObject groupGet(String groupId, String fields, TElBoxGroup obj) {
    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
      String[] message = new String[1];
      ArrayHelper.initElement(message, 0);
      message[0] = "";
      ArrayHelper.concat("GroupId: ", groupId, message);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "GroupGet", message[0]);
      message = new String[1];
      ArrayHelper.initElement(message, 0);
      message[0] = "";
      ArrayHelper.concat("Fields: ", fields, message);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "GroupGet", message[0]);
      if (obj == null) {
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "GroupGet", "Obj: NULL");
      }
    }

    String url = groupComposeUrl(groupId, SBStrUtils.EmptyString, fields);
    String content = SBStrUtils.EmptyString;
    int resultCode = 0;
    TElJsonObject resultObj = null;
    
    TElJsonObject[] args = new TElJsonObject[1];
    // The empty content string goes in as the ETag, so no If-None-Match header is sent.
    resultCode = performGet(url, content, false, args);
    resultObj = args[0];
    
    if (resultCode != 200) {
      args = new TElJsonObject[1];
      args[0] = resultObj;
      raiseServerError(resultCode, args);
      resultObj = args[0];
    }
    String[] urlRef = new String[1];
    ArrayHelper.initElement(urlRef, 0);
    urlRef[0] = url;
    SBUtils.releaseString(urlRef);

    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && resultObj != null) {
      String[] message = new String[1];
      ArrayHelper.initElement(message, 0);
      message[0] = "";
      ArrayHelper.concat("Result: ", resultObj.getText(), message);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "GroupGet", message[0]);
    }

    if (obj != null) {
      try {
        obj.load(resultObj, true);
      } finally {
        Object[] resultRef = {resultObj};
        SBUtils.freeAndNil(resultRef);
        resultObj = (TElJsonObject) resultRef[0];
      }
    }

    return resultObj;
  }

  /**
   * Lists groups with a GET on the groups collection and the requested fields; only 200 is
   * accepted.
   */
  public final TElJsonObject groupList(String fields) {
    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
      String[] message = new String[1];
      ArrayHelper.initElement(message, 0);
      message[0] = "";
      ArrayHelper.concat("Fields: ", fields, message);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "GroupList", message[0]);
    }

    String url = groupComposeUrl(SBStrUtils.EmptyString, SBStrUtils.EmptyString, fields);
    String content = SBStrUtils.EmptyString;
    int resultCode = 0;
    TElJsonObject resultObj = null;
    
    TElJsonObject[] args = new TElJsonObject[1];
    resultCode = performGet(url, content, false, args);
    resultObj = args[0];
    
    if (resultCode != 200) {
      args = new TElJsonObject[1];
      args[0] = resultObj;
      raiseServerError(resultCode, args);
      resultObj = args[0];
    }
    String[] urlRef = new String[1];
    ArrayHelper.initElement(urlRef, 0);
    urlRef[0] = url;
    SBUtils.releaseString(urlRef);

    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && resultObj != null) {
      String[] message = new String[1];
      ArrayHelper.initElement(message, 0);
      message[0] = "";
      ArrayHelper.concat("Result: ", resultObj.getText(), message);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "GroupList", message[0]);
    }

    return resultObj;
  }

  /**
   * Updates a group by PUT of the serialised changes with the "application/json" type. Only 200 is
   * accepted, and obj, if given, is loaded from the reply, which is then freed.
   */
  public final TElJsonObject groupUpdate(String groupId, TElJsonObject changes, TElBoxGroup obj) {
    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
      String[] message = new String[1];
      ArrayHelper.initElement(message, 0);
      message[0] = "";
      ArrayHelper.concat("GroupId: ", groupId, message);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "GroupUpdate", message[0]);
      if (changes != null) {
        message = new String[1];
        ArrayHelper.initElement(message, 0);
        message[0] = "";
        ArrayHelper.concat("Changes: ", changes.getText(), message);
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "GroupUpdate", message[0]);
      }
      if (obj == null) {
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "GroupUpdate", "Obj: NULL");
      }
    }

    String url = groupComposeUrl(groupId, SBStrUtils.EmptyString, SBStrUtils.EmptyString);
    String content = SBStrUtils.EmptyString;
    int resultCode = 0;
    TElJsonObject resultObj = null;
    
    TElMemoryStream stream = new TElMemoryStream();
    try {
      try {
        // changes is written into the stream and rewound so the PUT carries the whole document.
        changes.write(stream);
        SBStreams.setStreamPosition(stream, 0L);
        TElJsonObject[] args = new TElJsonObject[1];
        resultCode = performPut(url, content, stream, "application/json", false, args);
        resultObj = args[0];
        if (resultCode != 200) {
          args = new TElJsonObject[1];
          args[0] = resultObj;
          raiseServerError(resultCode, args);
          resultObj = args[0];
        }
      } finally {
        Object[] streamRef = {stream};
        SBUtils.freeAndNil(streamRef);
        stream = (TElMemoryStream) streamRef[0];
      }
    } finally {
      String[] urlRef = new String[1];
      ArrayHelper.initElement(urlRef, 0);
      urlRef[0] = url;
      SBUtils.releaseString(urlRef);
    }

    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && resultObj != null) {
      String[] message = new String[1];
      ArrayHelper.initElement(message, 0);
      message[0] = "";
      ArrayHelper.concat("Result: ", resultObj.getText(), message);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "GroupUpdate", message[0]);
    }

    if (obj != null) {
      try {
        obj.load(resultObj, true);
      } finally {
        Object[] resultRef = {resultObj};
        SBUtils.freeAndNil(resultRef);
        resultObj = (TElJsonObject) resultRef[0];
      }
    }

    return resultObj;
  }

  /**
   * Lists the trash by passing the folder id "trash" to dsList, with a field list, offset 0 and
   * limit 0. The request then goes to the folder URL for "trash" with /items appended. The params
   * are freed afterwards.
   */
  public final void listTrashed(TElDataStorageObjectList list) {
    TElBoxListParams p = new TElBoxListParams("trash", "sequence_id,etag,sha1,name,description,size,created_at,modified_at,trashed_at,purged_at,content_created_at,content_modified_at,created_by,modified_by,owned_by,shared_link,parent,item_status,folder_upload_email,version_number,comment_count,sync_state,has_collaborations", 0, 0);
    try {
      dsList(p, list);
    } finally {
      Object[] paramsRef = {p};
      SBUtils.freeAndNil(paramsRef);
      p = (TElBoxListParams) paramsRef[0];
    }
  }

  /**
   * Builds a group-memberships URL: an id adds "/id" and "?" always follows, optionally with
   * "fields=<encoded>&".
   */
  public final String membershipComposeUrl(String membershipId, String fields) {
    StringBuilder builder = new StringBuilder();
    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
      String[] message = new String[1];
      ArrayHelper.initElement(message, 0);
      message[0] = "";
      ArrayHelper.concat("MembershipId: ", membershipId, message);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "MembershipComposeUrl", message[0]);
      message = new String[1];
      ArrayHelper.initElement(message, 0);
      message[0] = "";
      ArrayHelper.concat("Fields: ", fields, message);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "MembershipComposeUrl", message[0]);
    }

    builder.append("https://api.box.com/2.0/group_memberships");
    if (!SBStrUtils.stringIsEmpty(membershipId)) {
      builder.append('/');
      builder.append(membershipId);
    }
    builder.append('?');
    if (!SBStrUtils.stringIsEmpty(fields)) {
      builder.append("fields=");
      builder.append(SBEncoding.urlEncode(fields));
      builder.append('&');
    }
    String res = builder.toString();
    Object[] builderRef = {builder};
    SBUtils.freeAndNil(builderRef);
    builder = (StringBuilder) builderRef[0];
    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
      String[] message = new String[1];
      ArrayHelper.initElement(message, 0);
      message[0] = "";
      ArrayHelper.concat("Result: ", res, message);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "MembershipComposeUrl", message[0]);
    }

    return res;
  }
	/**
	 * Creates a group membership by posting Props as JSON. Only 201 is accepted, and the reply is
	 * returned unfreed.
	 */
	public final TElJsonObject membershipCreate(TElJsonObject Props, String AddedFields)
	{
	  TElJsonObject ResultObject;
	  String ResultJson;
	  TElDumper dumper = SBDumper.Dumper;
	  if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) {
	         if (Props != null) {
	        	 TElDumper propsDumper = SBDumper.Dumper;
	        	 TSBDumperDetailLevel propsLevel = TSBDumperDetailLevel.ddlDebug;
	        	 String propsObjectId = this.getInternalObjectID();
	        	 String[] propsMessage = new String[1];
	             ArrayHelper.initialize(propsMessage, 0);
	        	 propsMessage[0] = "";
	        	 ArrayHelper.concat("Props: ", Props.getText(), propsMessage);
	        	 propsDumper.writeString(propsLevel, propsObjectId, "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "MembershipCreate", propsMessage[0]);
	         }
	         TElDumper fieldsDumper = SBDumper.Dumper;
	         TSBDumperDetailLevel fieldsLevel = TSBDumperDetailLevel.ddlDebug;
	         String fieldsObjectId = this.getInternalObjectID();
	         String[] fieldsMessage = new String[1];
	         ArrayHelper.initialize(fieldsMessage, 0);
	         fieldsMessage[0] = "";
	         ArrayHelper.concat("Fields: ", AddedFields, fieldsMessage);
	         fieldsDumper.writeString(fieldsLevel, fieldsObjectId, "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "MembershipCreate", fieldsMessage[0]);
	       }

	  String Url = this.membershipComposeUrl(SBStrUtils.EmptyString, AddedFields);
	  // This empty string is passed where performPost expects an ETag.
	  ResultJson = SBStrUtils.EmptyString;
	  TElJsonObject[] ResultHolder = new TElJsonObject[1];
	  int ResultCode = this.performPost(Url, ResultJson, Props, false, ResultHolder);
	  ResultObject = ResultHolder[0];
	  if (ResultCode != 201)
	  {
	    TElJsonObject[] ErrorHolder = {ResultObject};
	    this.raiseServerError(ResultCode, ErrorHolder);
	    ResultObject = ErrorHolder[0];
	  }

	  String[] UrlHolder = new String[1];
	  ArrayHelper.initialize(UrlHolder, 0);
	  UrlHolder[0] = Url;
	  SBUtils.releaseString(UrlHolder);
	  dumper = SBDumper.Dumper;
	  if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) {
	         if (ResultObject != null) {
	           TElDumper resultDumper = SBDumper.Dumper;
	           TSBDumperDetailLevel resultLevel = TSBDumperDetailLevel.ddlDebug;
	           String resultObjectId = this.getInternalObjectID();
	           String[] resultMessage = new String[1];
	           ArrayHelper.initialize(resultMessage, 0);
	           resultMessage[0] = "";
	           ArrayHelper.concat("Result: ", ResultObject.getText(), resultMessage);
	           resultDumper.writeString(resultLevel, resultObjectId, "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "MembershipCreate", resultMessage[0]);
	         }

	       }

	  return ResultObject;
	}

	/**
	 * Deletes a membership with DELETE. An empty reply is allowed because success is 204.
	 */
	public final void  membershipDelete(String MembershipId)
	{
	  int ResultCode;
	  String ResultJson;
	  TElDumper dumper = SBDumper.Dumper;
	    if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) {
	           TElDumper idDumper = SBDumper.Dumper;
	           TSBDumperDetailLevel idLevel = TSBDumperDetailLevel.ddlDebug;
	           String idObjectId = this.getInternalObjectID();
	           String[] idMessage = new String[1];
	           ArrayHelper.initialize(idMessage, 0);
	           idMessage[0] = "";
	           ArrayHelper.concat("MembershipId: ", MembershipId, idMessage);
	           idDumper.writeString(idLevel, idObjectId, "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "MembershipDelete", idMessage[0]);
	         }

	  String Url = this.membershipComposeUrl(MembershipId, SBStrUtils.EmptyString);
	  ResultJson = SBStrUtils.EmptyString;
	  TElJsonObject[] ResultHolder = new TElJsonObject[1];
	  ResultCode = this.performDelete(Url, ResultJson, true, ResultHolder);
	  TElJsonObject ResultObject = ResultHolder[0];
	  if (ResultCode != 204)
	    this.raiseServerError(ResultCode, new TElJsonObject[]{ResultObject});

	  String[] UrlHolder = new String[1];
	  ArrayHelper.initialize(UrlHolder, 0);
	  UrlHolder[0] = Url;
	  SBUtils.releaseString(UrlHolder);
	}

	/**
	 * Reads one membership with a GET, without If-None-Match; only 200 is accepted.
	 */
	public final TElJsonObject  membershipGet(String MembershipId, String AddedFields)
	{
	  TElJsonObject ResultObject;
	  String ResultJson;
	  TElDumper dumper = SBDumper.Dumper;
	    if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) {
	           TElDumper idDumper = SBDumper.Dumper;
	           TSBDumperDetailLevel level = TSBDumperDetailLevel.ddlDebug;
	           String objectId = this.getInternalObjectID();
	           String[] message = new String[1];
	           ArrayHelper.initialize(message, 0);
	           message[0] = "";
	           ArrayHelper.concat("MembershipId: ", MembershipId, message);
	           idDumper.writeString(level, objectId, "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "MembershipGet", message[0]);
	           TElDumper fieldsDumper = SBDumper.Dumper;
	           objectId = this.getInternalObjectID();
	           message = new String[1];
	           ArrayHelper.initialize(message, 0);
	           message[0] = "";
	           ArrayHelper.concat("Fields: ", AddedFields, message);
	           fieldsDumper.writeString(level, objectId, "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "MembershipGet", message[0]);
	         }

	  String Url = this.membershipComposeUrl(MembershipId, AddedFields);
	  ResultJson = SBStrUtils.EmptyString;
	  TElJsonObject[] ResultHolder = new TElJsonObject[1];
	  int ResultCode = this.performGet(Url, ResultJson, false, ResultHolder);
	  ResultObject = ResultHolder[0];
	  if (ResultCode != 200)
	  {
	    TElJsonObject[] ErrorHolder = {ResultObject};
	    this.raiseServerError(ResultCode, ErrorHolder);
	    ResultObject = ErrorHolder[0];
	  }

	  String[] UrlHolder = new String[1];
	  ArrayHelper.initialize(UrlHolder, 0);
	  UrlHolder[0] = Url;
	  SBUtils.releaseString(UrlHolder);
	  dumper = SBDumper.Dumper;
	  if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) {
	         if (ResultObject != null) {
	           TElDumper resultDumper = SBDumper.Dumper;
	           TSBDumperDetailLevel resultLevel = TSBDumperDetailLevel.ddlDebug;
	           String resultObjectId = this.getInternalObjectID();
	           String[] resultMessage = new String[1];
	           ArrayHelper.initialize(resultMessage, 0);
	           resultMessage[0] = "";
	           ArrayHelper.concat("Result: ", ResultObject.getText(), resultMessage);
	           resultDumper.writeString(resultLevel, resultObjectId, "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "MembershipGet", resultMessage[0]);
	         }

	       }

	  return ResultObject;
	}

	/**
	 * Lists a group's memberships through the group URL with the /memberships path.
	 */
	public final TElJsonObject  membershipListByGroup(String GroupId, String AddedFields)
	{
		TElJsonObject ResultObject;
		String ResultJson;
		TElDumper dumper = SBDumper.Dumper;
		if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) {
			TElDumper groupDumper = SBDumper.Dumper;
			TSBDumperDetailLevel level = TSBDumperDetailLevel.ddlDebug;
			String objectId = this.getInternalObjectID();
			String[] message = new String[1];
			ArrayHelper.initialize(message, 0);
			message[0] = "";
			ArrayHelper.concat("GroupId: ", GroupId, message);
			groupDumper.writeString(level, objectId, "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "MembershipListByGroup", message[0]);
			TElDumper fieldsDumper = SBDumper.Dumper;
			objectId = this.getInternalObjectID();
			message = new String[1];
			ArrayHelper.initialize(message, 0);
			message[0] = "";
			ArrayHelper.concat("Fields: ", AddedFields, message);
			fieldsDumper.writeString(level, objectId, "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "MembershipListByGroup", message[0]);
		}

		String Url = this.groupComposeUrl(GroupId, "/memberships", AddedFields);
		ResultJson = SBStrUtils.EmptyString;
		TElJsonObject[] ResultHolder = new TElJsonObject[1];
		int ResultCode = this.performGet(Url, ResultJson, false, ResultHolder);
		ResultObject = ResultHolder[0];
		if (ResultCode != 200) {
			TElJsonObject[] ErrorHolder = {ResultObject};
			this.raiseServerError(ResultCode, ErrorHolder);
			ResultObject = ErrorHolder[0];
		}

		String[] UrlHolder = new String[1];
		ArrayHelper.initialize(UrlHolder, 0);
		UrlHolder[0] = Url;
		SBUtils.releaseString(UrlHolder);
		dumper = SBDumper.Dumper;
		if (dumper != null && dumper.getLevel().fpcOrdinal() !=0) {
			if (ResultObject != null) {
				TElDumper resultDumper = SBDumper.Dumper;
				TSBDumperDetailLevel resultLevel = TSBDumperDetailLevel.ddlDebug;
				String resultObjectId = this.getInternalObjectID();
				String[] resultMessage = new String[1];
				ArrayHelper.initialize(resultMessage, 0);
				resultMessage[0] = "";
				ArrayHelper.concat("Result: ", ResultObject.getText(), resultMessage);
				resultDumper.writeString(resultLevel, resultObjectId, "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "MembershipListByGroup", resultMessage[0]);
			}
		}

		return ResultObject;
	}

	/**
	 * Lists a user's memberships through the user URL with the /memberships path.
	 */
	public final TElJsonObject membershipListByUser(String UserId, String AddedFields)
	{
		TElJsonObject ResultObject;
		String ResultJson;
		TElDumper dumper = SBDumper.Dumper;
		if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) {
			TElDumper userDumper = SBDumper.Dumper;
			TSBDumperDetailLevel level = TSBDumperDetailLevel.ddlDebug;
			String objectId = this.getInternalObjectID();
			String[] message = new String[1];
			ArrayHelper.initialize(message, 0);
			message[0] = "";
			ArrayHelper.concat("UserId: ", UserId, message);
			userDumper.writeString(level, objectId, "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "MembershipListByUser", message[0]);
			TElDumper fieldsDumper = SBDumper.Dumper;
			objectId = this.getInternalObjectID();
			message = new String[1];
			ArrayHelper.initialize(message, 0);
			message[0] = "";
			ArrayHelper.concat("Fields: ", AddedFields, message);
			fieldsDumper.writeString(level, objectId, "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "MembershipListByUser", message[0]);
		}

		String Url = this.userComposeUrl(UserId, "/memberships", AddedFields);
		ResultJson = SBStrUtils.EmptyString;
		TElJsonObject[] ResultHolder = new TElJsonObject[1];
		int ResultCode = this.performGet(Url, ResultJson, false, ResultHolder);
		ResultObject = ResultHolder[0];
		if (ResultCode != 200) {
			TElJsonObject[] ErrorHolder = {ResultObject};
			this.raiseServerError(ResultCode, ErrorHolder);
			ResultObject = ErrorHolder[0];
		}

		String[] UrlHolder = new String[1];
		ArrayHelper.initialize(UrlHolder, 0);
		UrlHolder[0] = Url;
		SBUtils.releaseString(UrlHolder);
		dumper = SBDumper.Dumper;
		if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) {
			if (ResultObject != null) {
				TElDumper resultDumper = SBDumper.Dumper;
				TSBDumperDetailLevel resultLevel = TSBDumperDetailLevel.ddlDebug;
				String resultObjectId = this.getInternalObjectID();
				String[] resultMessage = new String[1];
				ArrayHelper.initialize(resultMessage, 0);
				resultMessage[0] = "";
				ArrayHelper.concat("Result: ", ResultObject.getText(), resultMessage);
				resultDumper.writeString(resultLevel, resultObjectId, "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "MembershipListByUser", resultMessage[0]);
			}
		}

		return ResultObject;
	}

	/**
	 * Updates a membership by PUT of the serialised changes as JSON. Only 200 is accepted, and the
	 * reply is returned unfreed.
	 */
	public final TElJsonObject membershipUpdate(String MembershipId, TElJsonObject Changes)
	{
	  TElMemoryStream Body;
	  String Url;
	  TElJsonObject ResultJson1;
	  TElDumper dumper = SBDumper.Dumper;
	    if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) {
	           TElDumper idDumper = SBDumper.Dumper;
	           TSBDumperDetailLevel level = TSBDumperDetailLevel.ddlDebug;
	           String objectId = this.getInternalObjectID();
	           String[] message = new String[1];
	           ArrayHelper.initialize(message, 0);
	           message[0] = "";
	           ArrayHelper.concat("MembershipId: ", MembershipId, message);
	           idDumper.writeString(level, objectId, "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "MembershipUpdate", message[0]);
	           if (Changes != null) {
	        	   TElDumper changesDumper = SBDumper.Dumper;
	        	   String changesObjectId = this.getInternalObjectID();
	               String[] changesMessage = new String[1];
	               ArrayHelper.initialize(changesMessage, 0);
	               changesMessage[0] = "";
	               ArrayHelper.concat("Changes: ", Changes.getText(), changesMessage);
	        	   changesDumper.writeString(level, changesObjectId, "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "MembershipUpdate", changesMessage[0]);
	           }
	         }

	      Url = this.membershipComposeUrl(MembershipId, SBStrUtils.EmptyString);
	      Body = new TElMemoryStream();

	    try {
	      // Serialised and rewound before sending; the body stream and URL are freed in the
	      // finally block even when the request throws.
	      Changes.write(Body);
	      SBStreams.setStreamPosition(Body, 0L);
	      String ResultJson = SBStrUtils.EmptyString;
	      TElJsonObject[] ResultHolder = new TElJsonObject[1];
	      int ResultCode = this.performPut(Url, ResultJson, Body, "application/json", false, ResultHolder);
	      ResultJson1 = ResultHolder[0];
	      if (ResultCode != 200) {
	        TElJsonObject[] ErrorHolder = {ResultJson1};
	        this.raiseServerError(ResultCode, ErrorHolder);
	        ResultJson1 = ErrorHolder[0];
	      }
	    } finally {
	    	Object[] BodyHolder = {Body};
	    	SBUtils.freeAndNil(BodyHolder);
	    	Body = (TElMemoryStream) BodyHolder[0];
	    	String[] UrlHolder = new String[1];
	    	ArrayHelper.initialize(UrlHolder, 0);
	    	UrlHolder[0] = Url;
	    	SBUtils.releaseString(UrlHolder);
	    }

	    dumper = SBDumper.Dumper;
	    if (dumper != null && dumper.getLevel().fpcOrdinal() != 0 && ResultJson1 != null) {
	         TElDumper resultDumper = SBDumper.Dumper;
	         TSBDumperDetailLevel resultLevel = TSBDumperDetailLevel.ddlDebug;
	         String resultObjectId = this.getInternalObjectID();
	         String[] resultMessage = new String[1];
	         ArrayHelper.initialize(resultMessage, 0);
	         resultMessage[0] = "";
	         ArrayHelper.concat("Result: ", ResultJson1.getText(), resultMessage);
	         resultDumper.writeString(resultLevel, resultObjectId, "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "MembershipUpdate", resultMessage[0]);
	    }

	  return ResultJson1;
	}

	/**
	 * Copies a file or folder by posting to its /copy path. The body is {"parent": {"id":
	 * NewParentId}} plus "name" when a new name is given, and TagValue goes as If-Match when
	 * enabled. Only 201 is accepted. The request body and URL are released whatever happens, and
	 * the reply is returned unfreed.
	 */
	public final TElJsonObject  objectCopy(String ObjectId, String TagValue, String NewParentId, String NewName, String AddedFields, boolean ObjectIsFolder)
	{
		TElJsonObject body;
		TElJsonObject ResultObject;
		TElDumper dumper = SBDumper.Dumper;
		if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) {
			TElDumper argDumper = SBDumper.Dumper;
			TSBDumperDetailLevel level = TSBDumperDetailLevel.ddlDebug;
			String objectId = this.getInternalObjectID();
			String[] message = new String[1];
			ArrayHelper.initialize(message, 0);
			message[0] = "";
			ArrayHelper.concat("ObjectId: ", ObjectId, message);
			argDumper.writeString(level, objectId, "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "ObjectCopy", message[0]);
			argDumper = SBDumper.Dumper;
			objectId = this.getInternalObjectID();
			message = new String[1];
			ArrayHelper.initialize(message, 0);
			message[0] = "";
			ArrayHelper.concat("ETag: ", TagValue, message);
			argDumper.writeString(level, objectId, "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "ObjectCopy", message[0]);
			argDumper = SBDumper.Dumper;
			objectId = this.getInternalObjectID();
			message = new String[1];
			ArrayHelper.initialize(message, 0);
			message[0] = "";
			ArrayHelper.concat("NewParentId: ", NewParentId, message);
			argDumper.writeString(level, objectId, "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "ObjectCopy", message[0]);
			argDumper = SBDumper.Dumper;
			objectId = this.getInternalObjectID();
			message = new String[1];
			ArrayHelper.initialize(message, 0);
			message[0] = "";
			ArrayHelper.concat("NewName: ", NewName, message);
			argDumper.writeString(level, objectId, "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "ObjectCopy", message[0]);
			argDumper = SBDumper.Dumper;
			objectId = this.getInternalObjectID();
			message = new String[1];
			ArrayHelper.initialize(message, 0);
			message[0] = "";
			ArrayHelper.concat("Fields: ", AddedFields, message);
			argDumper.writeString(level, objectId, "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "ObjectCopy", message[0]);
			argDumper = SBDumper.Dumper;
			objectId = this.getInternalObjectID();
			message = new String[1];
			ArrayHelper.initialize(message, 0);
			message[0] = "";
			ArrayHelper.concat("ObjectIsFolder: ", SBUtils.sbBoolToStr(ObjectIsFolder), message);
			argDumper.writeString(level, objectId, "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "ObjectCopy", message[0]);
		}

		// Files use the API host, not the upload host. The requested fields go on the copy URL so
		// the reply describes the new object.
		String Url = !ObjectIsFolder ? this.fileComposeUrl(ObjectId, "/copy", AddedFields, false) : this.folderComposeUrl(ObjectId, "/copy", AddedFields);
		body = new TElJsonObject();

		try {
			// The nested parent object is created first and then filled through getValue, so the
			// body keeps the one instance it stores.
			body.setValue("parent", new TElJsonObject());
			((TElJsonObject) body.getValue("parent")).setStringValue("id", NewParentId);
			// An empty new name leaves "name" out of the body.
			if (!SBStrUtils.stringIsEmpty(NewName))
				body.setStringValue("name", NewName);
			TElJsonObject[] ResultHolder = new TElJsonObject[1];
			int ResultCode = this.performPost(Url, TagValue, body, false, ResultHolder);
			ResultObject = ResultHolder[0];
			if (ResultCode != 201) {
				TElJsonObject[] ErrorHolder = {ResultObject};
				this.raiseServerError(ResultCode, ErrorHolder);
				ResultObject = ErrorHolder[0];
			}

		} finally {
			String[] UrlHolder = new String[1];
			ArrayHelper.initialize(UrlHolder, 0);
			UrlHolder[0] = Url;
			SBUtils.releaseString(UrlHolder);
			Object[] BodyHolder = {body};
			SBUtils.freeAndNil(BodyHolder);
			body = (TElJsonObject) BodyHolder[0];
		}

		dumper = SBDumper.Dumper;
		if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) {
			if (ResultObject != null) {
				dumper = SBDumper.Dumper;
				TSBDumperDetailLevel resultLevel = TSBDumperDetailLevel.ddlDebug;
				String resultObjectId = this.getInternalObjectID();
				String[] resultMessage = new String[1];
                ArrayHelper.initialize(resultMessage, 0);
                resultMessage[0] = "";
                ArrayHelper.concat("Result: ", ResultObject.getText(), resultMessage);
                dumper.writeString(resultLevel, resultObjectId, "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "ObjectCopy", resultMessage[0]);
			}
		}
		return ResultObject;
	}
	
	/**
	 * Reads a file or folder with a GET; with trashed set, the /trash path is added to its URL. A
	 * non-empty ETag is sent as If-None-Match. Without obj the reply is returned for the caller to
	 * free. With obj the reply is loaded into it, with the second flag true only when a field list
	 * was requested.
	 */
	public final TElJsonObject objectGet(String objectId, String etag, String fields, boolean isFolder, boolean trashed, TElBoxDataStorageObject obj) 
	{
	    TElDumper dumper = SBDumper.Dumper;
	    if (dumper != null && dumper.getLevel().fpcOrdinal() != 0)
	    {
	        TElDumper dumper3 = SBDumper.Dumper;
	        String logSession = getInternalObjectID();
	        String[] tempRef_Msg = new String[1];
	        ArrayHelper.prepareStringSlot(tempRef_Msg, 0);
	        tempRef_Msg[0] = "";
	        ArrayHelper.concatInto("ObjectId: ", objectId, tempRef_Msg);
	        dumper3.writeString(TSBDumperDetailLevel.ddlDebug, logSession, "Cloud", "SBBoxDataStorage", "TElBoxDataStorage",
				"ObjectGet", tempRef_Msg[0]);
	        TElDumper dumper5 = SBDumper.Dumper;
	        String logSession2 = getInternalObjectID();
	        String[] tempRef_Msg2 = new String[1];
	        ArrayHelper.prepareStringSlot(tempRef_Msg2, 0);
	        tempRef_Msg2[0] = "";
	        ArrayHelper.concatInto("ETag: ", etag, tempRef_Msg2);
	        dumper5.writeString(TSBDumperDetailLevel.ddlDebug, logSession2, "Cloud", "SBBoxDataStorage", "TElBoxDataStorage",
				"ObjectGet", tempRef_Msg2[0]);
	        TElDumper dumper7 = SBDumper.Dumper;
	        String logSession3 = getInternalObjectID();
	        String[] tempRef_Msg3 = new String[1];
	        ArrayHelper.prepareStringSlot(tempRef_Msg3, 0);
	        tempRef_Msg3[0] = "";
	        ArrayHelper.concatInto("Fields: ", fields, tempRef_Msg3);
	        dumper7.writeString(TSBDumperDetailLevel.ddlDebug, logSession3, "Cloud", "SBBoxDataStorage", "TElBoxDataStorage",
				"ObjectGet", tempRef_Msg3[0]);
	        TElDumper dumper9 = SBDumper.Dumper;
	        String logSession4 = getInternalObjectID();
	        String[] tempRef_Msg4 = new String[1];
	        ArrayHelper.prepareStringSlot(tempRef_Msg4, 0);
	        tempRef_Msg4[0] = "";
	        ArrayHelper.concatInto("ObjectIsFolder: ", SBUtils.sbBoolToStr(isFolder), tempRef_Msg4);
	        dumper9.writeString(TSBDumperDetailLevel.ddlDebug, logSession4, "Cloud", "SBBoxDataStorage", "TElBoxDataStorage",
				"ObjectGet", tempRef_Msg4[0]);
	        TElDumper dumper11 = SBDumper.Dumper;
	        String logSession5 = getInternalObjectID();
	        String[] tempRef_Msg5 = new String[1];
	        ArrayHelper.prepareStringSlot(tempRef_Msg5, 0);
	        tempRef_Msg5[0] = "";
	        ArrayHelper.concatInto("Trashed: ", SBUtils.sbBoolToStr(trashed), tempRef_Msg5);
	        dumper11.writeString(TSBDumperDetailLevel.ddlDebug, logSession5, "Cloud", "SBBoxDataStorage", "TElBoxDataStorage",
				"ObjectGet", tempRef_Msg5[0]);
	        if (obj == null)
	        {
	            TElDumper dumper13 = SBDumper.Dumper;
	            String logSession6 = getInternalObjectID();
	            dumper13.writeString(TSBDumperDetailLevel.ddlDebug, logSession6, "Cloud", "SBBoxDataStorage", "TElBoxDataStorage",
				"ObjectGet", "Obj: NULL");
	        }
	    }
	    String localUrl;
	    // The /trash path is added to the file or folder URL for trashed reads.
	    if (!trashed) localUrl = SBStrUtils.EmptyString;
		else
			localUrl = "/trash";
	    if (!isFolder) 
		{
	        localUrl = fileComposeUrl(objectId, localUrl, fields, false);
		}
	    else
		{
	        localUrl = folderComposeUrl(objectId, localUrl, fields);
		}
	    TElJsonObject[] tempRef_Result = new TElJsonObject[1];
	    // performGet sends the ETag as If-None-Match when it is not empty.
	    int errorCode = performGet(localUrl, etag, false, tempRef_Result);
	    TElJsonObject result = tempRef_Result[0];
	    if (errorCode != 200) 
		{
	        TElJsonObject[] tempRef_Result2 = new TElJsonObject[1];
	        tempRef_Result2[0] = result;
	        raiseServerError(errorCode, tempRef_Result2);
	        result = tempRef_Result2[0];
		}
	    TElDumper dumper15 = SBDumper.Dumper;
	    if (dumper15 != null && dumper15.getLevel().fpcOrdinal() != 0)
	    {
	        if (result != null)
	        {
	            TElDumper dumper17 = SBDumper.Dumper;
	            String logSession7 = getInternalObjectID();
	            String[] tempRef_Msg6 = new String[1];
	            ArrayHelper.prepareStringSlot(tempRef_Msg6, 0);
	            tempRef_Msg6[0] = "";
	            ArrayHelper.concatInto("Result: ", result.getText(), tempRef_Msg6);
	            dumper17.writeString(TSBDumperDetailLevel.ddlDebug, logSession7, "Cloud", "SBBoxDataStorage", 
				"TElBoxDataStorage", "ObjectGet", tempRef_Msg6[0]);
	        }
	    }
	    // Once loaded into obj, the response object is released and null is returned
	    if (obj != null) 
		{
	        try 
			{
	            obj.load(result, !SBStrUtils.stringIsEmpty(fields));
	        }
	        finally 
			{
	            Object[] tempRef_result = new Object[1];
	            tempRef_result[0] = result;
	            SBUtils.freeAndNil(tempRef_result);
	            result = (TElJsonObject) tempRef_result[0];
	        }
		}
	    return result;
	}
	
	/**
	 * Permanently removes a trashed file or folder with a DELETE on its /trash path. An empty
	 * reply is allowed because success is 204, and any reply body is freed.
	 */
	public final void objectPurge(String objectId, String etag, boolean isFolder)
	{
	    TElDumper dumper = SBDumper.Dumper;
	    if (dumper != null && dumper.getLevel().fpcOrdinal() != 0)
	    {
	        TElDumper dumper3 = SBDumper.Dumper;
	        String logSession = getInternalObjectID();
	        String[] tempRef_Msg = new String[1];
	        ArrayHelper.prepareStringSlot(tempRef_Msg, 0);
	        tempRef_Msg[0] = "";
	        ArrayHelper.concatInto("ObjectId: ", objectId, tempRef_Msg);
	        dumper3.writeString(TSBDumperDetailLevel.ddlDebug, logSession, "Cloud", "SBBoxDataStorage", "TElBoxDataStorage",
				"ObjectPurge", tempRef_Msg[0]);
	        TElDumper dumper5 = SBDumper.Dumper;
	        String logSession2 = getInternalObjectID();
	        String[] tempRef_Msg2 = new String[1];
	        ArrayHelper.prepareStringSlot(tempRef_Msg2, 0);
	        tempRef_Msg2[0] = "";
	        ArrayHelper.concatInto("ETag: ", etag, tempRef_Msg2);
	        dumper5.writeString(TSBDumperDetailLevel.ddlDebug, logSession2, "Cloud", "SBBoxDataStorage", "TElBoxDataStorage",
				"ObjectPurge", tempRef_Msg2[0]);
	        TElDumper dumper7 = SBDumper.Dumper;
	        String logSession3 = getInternalObjectID();
	        String[] tempRef_Msg3 = new String[1];
	        ArrayHelper.prepareStringSlot(tempRef_Msg3, 0);
	        tempRef_Msg3[0] = "";
	        ArrayHelper.concatInto("ObjectIsFolder: ", SBUtils.sbBoolToStr(isFolder), tempRef_Msg3);
	        dumper7.writeString(TSBDumperDetailLevel.ddlDebug, logSession3, "Cloud", "SBBoxDataStorage", "TElBoxDataStorage",
				"ObjectPurge", tempRef_Msg3[0]);
	    }
	    String localUrl = SBStrUtils.EmptyString;
	    // The empty localUrl doubles as an empty field list, so the URL ends in "/trash?".
	    if (!isFolder) localUrl = fileComposeUrl(objectId, "/trash", localUrl, false);
		else
			localUrl = folderComposeUrl(objectId, "/trash", localUrl);
	    TElJsonObject[] tempRef_Result = new TElJsonObject[1];
	    int errorCode = performDelete(localUrl, etag, true, tempRef_Result);
	    TElJsonObject result = tempRef_Result[0];
	    if (errorCode != 204) 
		{
	        TElJsonObject[] tempRef_Result2 = new TElJsonObject[1];
	        tempRef_Result2[0] = result;
	        raiseServerError(errorCode, tempRef_Result2);
	        result = tempRef_Result2[0];
		}
	    Object[] tempRef_Result2 = new Object[1];
	    tempRef_Result2[0] = result;
	    SBUtils.freeAndNil(tempRef_Result2);
	    result = (TElJsonObject) tempRef_Result2[0];
	}
	
	/**
	 * Restores a trashed file or folder by posting to its own URL, without /trash. The body is
	 * sent only when a new parent or a new name is given; otherwise the post has no body. Only 201
	 * is accepted.
	 */
	public final TElJsonObject objectRestore(String objectId, String newParentId, String newName, boolean isFolder, 
			TElBoxDataStorageObject obj)
	{
	    TElDumper dumper = SBDumper.Dumper;
	    if (dumper != null && dumper.getLevel().fpcOrdinal() != 0)
	    {
	        TElDumper dumper3 = SBDumper.Dumper;
	        String logSession = getInternalObjectID();
	        String[] tempRef_Msg = new String[1];
	        ArrayHelper.prepareStringSlot(tempRef_Msg, 0);
	        tempRef_Msg[0] = "";
	        ArrayHelper.concatInto("ObjectId: ", objectId, tempRef_Msg);
	        dumper3.writeString(TSBDumperDetailLevel.ddlDebug, logSession, "Cloud", "SBBoxDataStorage", 
				"TElBoxDataStorage", "ObjectRestore", tempRef_Msg[0]);
	        TElDumper dumper5 = SBDumper.Dumper;
	        String logSession2 = getInternalObjectID();
	        String[] tempRef_Msg2 = new String[1];
	        ArrayHelper.prepareStringSlot(tempRef_Msg2, 0);
	        tempRef_Msg2[0] = "";
	        ArrayHelper.concatInto("NewParentId: ", newParentId, tempRef_Msg2);
	        dumper5.writeString(TSBDumperDetailLevel.ddlDebug, logSession2, "Cloud", "SBBoxDataStorage", 
				"TElBoxDataStorage", "ObjectRestore", tempRef_Msg2[0]);
	        TElDumper dumper7 = SBDumper.Dumper;
	        String logSession3 = getInternalObjectID();
	        String[] tempRef_Msg3 = new String[1];
	        ArrayHelper.prepareStringSlot(tempRef_Msg3, 0);
	        tempRef_Msg3[0] = "";
	        ArrayHelper.concatInto("NewName: ", newName, tempRef_Msg3);
	        dumper7.writeString(TSBDumperDetailLevel.ddlDebug, logSession3, "Cloud", "SBBoxDataStorage", 
				"TElBoxDataStorage", "ObjectRestore", tempRef_Msg3[0]);
	        TElDumper dumper9 = SBDumper.Dumper;
	        String logSession4 = getInternalObjectID();
	        String[] tempRef_Msg4 = new String[1];
	        ArrayHelper.prepareStringSlot(tempRef_Msg4, 0);
	        tempRef_Msg4[0] = "";
	        ArrayHelper.concatInto("ObjectIsFolder: ", SBUtils.sbBoolToStr(isFolder), tempRef_Msg4);
	        dumper9.writeString(TSBDumperDetailLevel.ddlDebug, logSession4, "Cloud", "SBBoxDataStorage", 
				"TElBoxDataStorage", "ObjectRestore", tempRef_Msg4[0]);
	        if (obj == null)
	        {
	            TElDumper dumper11 = SBDumper.Dumper;
	            String logSession5 = getInternalObjectID();
	            dumper11.writeString(TSBDumperDetailLevel.ddlDebug, logSession5, "Cloud", "SBBoxDataStorage", 
				"TElBoxDataStorage", "ObjectRestore", "Obj: NULL");
	        }
	    }
	    String localUrl = SBStrUtils.EmptyString;
	    // The folder field list is used for files as well.
	    String fields = "sequence_id,etag,name,created_at,modified_at,description,size,created_by,modified_by,trashed_at,purged_at,content_created_at,content_modified_at,owned_by,shared_link,folder_upload_email,parent,path_collection,item_status,sync_state,has_collaborations";
	    if (!isFolder) localUrl = fileComposeUrl(objectId, localUrl, fields, false);
		else
			localUrl = folderComposeUrl(objectId, localUrl, fields);
	    TElJsonObject data = null;
	    // Example: newName "Old.txt" with no parent gives {"name": "Old.txt"}; both empty leave
	    // data null.
	    if (!SBStrUtils.stringIsEmpty(newParentId) || !SBStrUtils.stringIsEmpty(newName)) 
		{
	        data = new TElJsonObject();
	        if (!SBStrUtils.stringIsEmpty(newName)) 
			{
	            data.setStringValue("name", newName);
			}
	        if (!SBStrUtils.stringIsEmpty(newParentId)) 
			{
	            data.setValue("parent", new TElJsonObject());
	            (((TElJsonObject)data.getValue("parent"))).setStringValue("id", newParentId);
			}
		}
	    int errorCode;
	    TElJsonObject result;
	    try 
		{
	        TElJsonObject[] tempRef_Result = new TElJsonObject[1];
	        // A null data goes through the JSON overload to the post with no body, and an empty
	        // ETag is sent.
	        errorCode = performPost(localUrl, SBStrUtils.EmptyString, data, false, tempRef_Result);
	        result = tempRef_Result[0];
	    }
	    finally 
		{
	        // The URL and any body are released even when the post throws.
	        String[] tempRef_LocalUrl = new String[1];
	        ArrayHelper.prepareStringSlot(tempRef_LocalUrl, 0);
	        tempRef_LocalUrl[0] = localUrl;
	        SBUtils.releaseString(tempRef_LocalUrl);
	        Object[] tempRef_data = new Object[1];
	        tempRef_data[0] = data;
	        SBUtils.freeAndNil(tempRef_data);
	        data = (TElJsonObject) tempRef_data[0];
		}
	    if (errorCode != 201) 
		{
	        TElJsonObject[] tempRef_Result2 = new TElJsonObject[1];
	        tempRef_Result2[0] = result;
	        raiseServerError(errorCode, tempRef_Result2);
	        result = tempRef_Result2[0];
		}
	    TElDumper dumper13 = SBDumper.Dumper;
	    if (dumper13 != null && dumper13.getLevel().fpcOrdinal() != 0)
	    {
	        if (result != null) 
			{
	            TElDumper dumper15 = SBDumper.Dumper;
	            String logSession6 = getInternalObjectID();
	            String[] tempRef_Msg5 = new String[1];
	            ArrayHelper.prepareStringSlot(tempRef_Msg5, 0);
	            tempRef_Msg5[0] = "";
	            ArrayHelper.concatInto("Result: ", result.getText(), tempRef_Msg5);
	            dumper15.writeString(TSBDumperDetailLevel.ddlDebug, logSession6, "Cloud", "SBBoxDataStorage", 
				"TElBoxDataStorage", "ObjectRestore", tempRef_Msg5[0]);
	        }
	    }
	    // The response object is kept and returned; it is only released when loading fails
	    if (obj != null) 
		{
	        // A failed load frees the reply before the error propagates.
	        try 
			{
	            obj.load(result, true);
	        }
	        catch (Throwable e) 
			{
	            Object[] tempRef_result = new Object[1];
	            tempRef_result[0] = result;
	            SBUtils.freeAndNil(tempRef_result);
	            throw e;
	        }
		}
	    return result;
	}
	
	/**
	 * Updates a file or folder with a PUT of data as JSON to its URL with the requested fields,
	 * and etag as If-Match when enabled. Only 200 is accepted.
	 */
	public final TElJsonObject objectUpdate(String objectId, String etag, String fields, boolean isFolder, 
			TElJsonObject data, TElBoxDataStorageObject obj)
	{
	    TElDumper dumper = SBDumper.Dumper;
	    if (dumper != null && dumper.getLevel().fpcOrdinal() != 0)
	    {
	        TElDumper dumper3 = SBDumper.Dumper;
	        String logSession = getInternalObjectID();
	        String[] tempRef_Msg = new String[1];
	        ArrayHelper.prepareStringSlot(tempRef_Msg, 0);
	        tempRef_Msg[0] = "";
	        ArrayHelper.concatInto("ObjectId: ", objectId, tempRef_Msg);
	        dumper3.writeString(TSBDumperDetailLevel.ddlDebug, logSession, "Cloud", "SBBoxDataStorage", "TElBoxDataStorage",
				"ObjectUpdate", tempRef_Msg[0]);
	        TElDumper dumper5 = SBDumper.Dumper;
	        String logSession2 = getInternalObjectID();
	        String[] tempRef_Msg2 = new String[1];
	        ArrayHelper.prepareStringSlot(tempRef_Msg2, 0);
	        tempRef_Msg2[0] = "";
	        ArrayHelper.concatInto("ETag: ", etag, tempRef_Msg2);
	        dumper5.writeString(TSBDumperDetailLevel.ddlDebug, logSession2, "Cloud", "SBBoxDataStorage", "TElBoxDataStorage",
				"ObjectUpdate", tempRef_Msg2[0]);
	        TElDumper dumper7 = SBDumper.Dumper;
	        String logSession3 = getInternalObjectID();
	        String[] tempRef_Msg3 = new String[1];
	        ArrayHelper.prepareStringSlot(tempRef_Msg3, 0);
	        tempRef_Msg3[0] = "";
	        ArrayHelper.concatInto("Fields: ", fields, tempRef_Msg3);
	        dumper7.writeString(TSBDumperDetailLevel.ddlDebug, logSession3, "Cloud", "SBBoxDataStorage", "TElBoxDataStorage",
				"ObjectUpdate", tempRef_Msg3[0]);
	        TElDumper dumper9 = SBDumper.Dumper;
	        String logSession4 = getInternalObjectID();
	        String[] tempRef_Msg4 = new String[1];
	        ArrayHelper.prepareStringSlot(tempRef_Msg4, 0);
	        tempRef_Msg4[0] = "";
	        ArrayHelper.concatInto("ObjectIsFolder: ", SBUtils.sbBoolToStr(isFolder), tempRef_Msg4);
	        dumper9.writeString(TSBDumperDetailLevel.ddlDebug, logSession4, "Cloud", "SBBoxDataStorage", "TElBoxDataStorage",
				"ObjectUpdate", tempRef_Msg4[0]);
	        if (data != null) 
			{
	            TElDumper dumper11 = SBDumper.Dumper;
	            String logSession5 = getInternalObjectID();
	            String[] tempRef_Msg5 = new String[1];
	            ArrayHelper.prepareStringSlot(tempRef_Msg5, 0);
	            tempRef_Msg5[0] = "";
	            ArrayHelper.concatInto("Data: ", data.getText(), tempRef_Msg5);
	            dumper11.writeString(TSBDumperDetailLevel.ddlDebug, logSession5, "Cloud", "SBBoxDataStorage", "TElBoxDataStorage",
				"ObjectUpdate", tempRef_Msg5[0]);
			}
	        if (obj == null)
	        {
	            TElDumper dumper13 = SBDumper.Dumper;
	            String logSession6 = getInternalObjectID();
	            dumper13.writeString(TSBDumperDetailLevel.ddlDebug, logSession6, "Cloud", "SBBoxDataStorage", "TElBoxDataStorage",
				"ObjectUpdate", "Obj: NULL");
	        }
	    }
	    String localUrl = SBStrUtils.EmptyString;
	    // The empty localUrl doubles as an empty additional path, so the URL is the object URL
	    // plus "?" and any fields.
	    if (!isFolder) localUrl = fileComposeUrl(objectId, localUrl, fields, false);
		else
			localUrl = folderComposeUrl(objectId, localUrl, fields);
	    TElJsonObject[] tempRef_Result = new TElJsonObject[1];
	    // data is serialised by the JSON overload of performPut.
	    int errorCode = performPut(localUrl, etag, data, false, tempRef_Result);
	    TElJsonObject result = tempRef_Result[0];
	    if (errorCode != 200) 
		{
	        TElJsonObject[] tempRef_Result2 = new TElJsonObject[1];
	        tempRef_Result2[0] = result;
	        raiseServerError(errorCode, tempRef_Result2);
	        result = tempRef_Result2[0];
		}
	    String[] tempRef_LocalUrl = new String[1];
	    ArrayHelper.prepareStringSlot(tempRef_LocalUrl, 0);
	    tempRef_LocalUrl[0] = localUrl;
	    SBUtils.releaseString(tempRef_LocalUrl);
	    TElDumper dumper15 = SBDumper.Dumper;
	    if (dumper15 != null && dumper15.getLevel().fpcOrdinal() != 0)
	    {
	        if (result != null)
	        {
	            TElDumper dumper17 = SBDumper.Dumper;
	            String logSession7 = getInternalObjectID();
	            String[] tempRef_Msg6 = new String[1];
	            ArrayHelper.prepareStringSlot(tempRef_Msg6, 0);
	            tempRef_Msg6[0] = "";
	            ArrayHelper.concatInto("Result: ", result.getText(), tempRef_Msg6);
	            dumper17.writeString(TSBDumperDetailLevel.ddlDebug, logSession7, "Cloud", "SBBoxDataStorage", 
				"TElBoxDataStorage", "ObjectUpdate", tempRef_Msg6[0]);
	        }
	    }
	    // Once loaded into obj, the response object is released and null is returned
	    if (obj != null) 
		{
	        try 
			{
	            obj.load(result, true);
	        }
	        finally 
			{
	            Object[] tempRef_result = new Object[1];
	            tempRef_result[0] = result;
	            SBUtils.freeAndNil(tempRef_result);
	            result = (TElJsonObject) tempRef_result[0];
	        }
		}
	    return result;
	}
	
	/**
	 * Reads the whole body collected in FHttpOutput, clears the buffer and parses it as JSON. Only
	 * a JSON object is accepted: an empty buffer, unparsable text or any other kind of JSON value
	 * raises 129069. Parse errors carry the parser's message unless defaultExceptionHandler asks
	 * for the original exception.
	 */
	public final TElJsonObject parseServerResponse() 
	{
	    TElJsonObject json;
	    byte[] response = new byte[0];
	    if (SBStreams.streamSize(FHttpOutput) == 0L) 
		{
	        throw new EElBoxDataStorageError(129069, "Empty server response received");
		}
	    // The byte array is sized to the full stream so that one read takes the whole body.
	    response =  (byte[])ArrayHelper.resizeArray(response, new byte[(int)SBStreams.streamSize(FHttpOutput)], false, true);
	    TElJsonEntity entity;
	    try 
		{
	        FHttpOutput.setPosition(0L);
	        byte[][] tempRef_Response = new byte[1][];
	        ArrayHelper.prepareArraySlot(tempRef_Response, 0);
	        tempRef_Response[0] = response;
	        SBStreams.streamRead(FHttpOutput, tempRef_Response, 0, (response != null)?(response.length):0);
	        response =  tempRef_Response[0];
	        // The buffer is cleared once read, so the next request starts with an empty buffer.
	        SBStreams.streamClear(FHttpOutput);
	        try 
			{
	            entity = TElJsonEntity.read(response);
	        } 
			catch (Exception E) 
			{
	            // When the handler says so, the parser's own exception propagates; otherwise it is
	            // wrapped with "Invalid server response received" and its message.
	            if (SBBaseClasses.defaultExceptionHandler(E, getInternalObjectID())) throw E;
	            String[] tempRef_Msg = new String[1];
	            ArrayHelper.prepareStringSlot(tempRef_Msg, 0);
	            tempRef_Msg[0] = "";
	            ArrayHelper.concatInto("Invalid server response received\r\n", E.getMessage(), tempRef_Msg);
	            String msg = tempRef_Msg[0];
	            throw new EElBoxDataStorageError(129069, msg);
	        }
	    }
	    finally 
		{
	        byte[][] tempRef_Response2 = new byte[1][];
	        ArrayHelper.prepareArraySlot(tempRef_Response2, 0);
	        tempRef_Response2[0] = response;
	        // The raw bytes are released whether parsing succeeded or not.
	        SBUtils.releaseArray(tempRef_Response2);
	    }
	    if ((entity != null) && (entity instanceof TElJsonObject))
		{
	        json = (TElJsonObject) entity;
		}
	    else
		{
	        // A parsed value that is not an object is freed before the error, so nothing leaks.
	        TElJsonEntity[] tempRef_entity = new TElJsonEntity[1];
	        tempRef_entity[0] = entity;
	        SBUtils.freeAndNil(tempRef_entity);
	        entity = tempRef_entity[0];
	        throw new EElBoxDataStorageError(129069, "Invalid server response received");
		}
	    return json;
	}

    /**
     * Sends a DELETE and parses any reply body. The ETag goes as If-Match when ETags are enabled
     * and is cleared afterwards. An empty reply is accepted only when aAllowEmptyResponse is true,
     * as every delete caller here passes because success is 204 No Content.
     */
    public final int performDelete(String aURL, String aETag, boolean aAllowEmptyResponse, TElJsonObject[] aResult) {
        int Result;
        aResult[0] = null;

        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            String[] msg = new String[1];
            ArrayHelper.prepareSlot(msg, 0);
            msg[0] = "";
            ArrayHelper.concat("Url: ", aURL, msg);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage",
                    "TElBoxDataStorage", "PerformDelete", msg[0]);
            String[] msg1 = new String[1];
            ArrayHelper.prepareSlot(msg1, 0);
            msg1[0] = "";
            ArrayHelper.concat("ETag: ", aETag, msg1);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage",
                    "TElBoxDataStorage", "PerformDelete", msg1[0]);
            String[] msg2 = new String[1];
            ArrayHelper.prepareSlot(msg2, 0);
            msg2[0] = "";
            ArrayHelper.concat("AllowEmptyResponse: ", SBUtils.sbBoolToStr(aAllowEmptyResponse), msg2);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage",
                    "TElBoxDataStorage", "PerformDelete", msg2[0]);
        }

        checkTransport();
        aResult[0] = null;
        SBStreams.streamClear(FHttpOutput);
        if (FUseETags) {
            FHttpClient.getRequestParameters().setIfMatch(aETag);
        }
        try {
            Result = FHttpClient.delete(aURL);
        } finally {
            FHttpClient.getRequestParameters().setIfMatch(SBStrUtils.EmptyString);
        }
        // A non-empty body is parsed whatever the status, so raiseServerError gets the server's
        // error object.
        if (SBStreams.streamSize(FHttpOutput) != 0L) {
            aResult[0] = parseServerResponse();

            if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
                if (aResult[0] != null) {
                    String[] msg = new String[1];
                    ArrayHelper.prepareSlot(msg, 0);
                    msg[0] = "";
                    ArrayHelper.concat("Response: ", aResult[0].getText(), msg);
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage",
                            "TElBoxDataStorage", "PerformDelete", msg[0]);
                }
                String[] msg = new String[1];
                ArrayHelper.prepareSlot(msg, 0);
                msg[0] = "";
                ArrayHelper.concat("Result: ", SBStrUtils.intToStr(Result), msg);
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage",
                        "TElBoxDataStorage", "PerformDelete", msg[0]);
            }
        } else if (!aAllowEmptyResponse) {
            throw new EElBoxDataStorageError(129069, "Empty server response received");
        }
        return Result;
    }

    /**
     * Sends a GET and parses the reply. A non-empty ETag is sent as If-None-Match, whatever
     * FUseETags says, and is cleared after the request. An empty reply is accepted only when
     * aAllowEmptyResponse is true.
     */
    public final int performGet(String aURL, String aETag, boolean aAllowEmptyResponse, TElJsonObject[] aResult) {
        int Result;
        aResult[0] = null;

        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            String[] msg = new String[1];
            ArrayHelper.prepareSlot(msg, 0);
            msg[0] = "";
            ArrayHelper.concat("Url: ", aURL, msg);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage",
                    "TElBoxDataStorage", "PerformGet", msg[0]);
            String[] msg1 = new String[1];
            ArrayHelper.prepareSlot(msg1, 0);
            msg1[0] = "";
            ArrayHelper.concat("ETag: ", aETag, msg1);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage",
                    "TElBoxDataStorage", "PerformGet", msg1[0]);
            String[] msg2 = new String[1];
            ArrayHelper.prepareSlot(msg2, 0);
            msg2[0] = "";
            ArrayHelper.concat("AllowEmptyResponse: ", SBUtils.sbBoolToStr(aAllowEmptyResponse), msg2);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage",
                    "TElBoxDataStorage", "PerformGet", msg2[0]);
        }

        checkTransport();
        aResult[0] = null;
        SBStreams.streamClear(FHttpOutput);
        if (!SBStrUtils.stringIsEmpty(aETag)) {
            FHttpClient.getRequestParameters().setIfNoneMatch(aETag);
        }
        try {
            Result = FHttpClient.get(aURL);
        } finally {
            FHttpClient.getRequestParameters().setIfNoneMatch(SBStrUtils.EmptyString);
        }
        // With an ETag given, 304 Not Modified returns at once; aResult[0] stays null and
        // FHttpOutput is not read.
        if (!SBStrUtils.stringIsEmpty(aETag) && Result == 304) {
            return Result;
        }
        if (SBStreams.streamSize(FHttpOutput) != 0L) {
            aResult[0] = parseServerResponse();

            if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
                if (aResult[0] != null) {
                    String[] msg = new String[1];
                    ArrayHelper.prepareSlot(msg, 0);
                    msg[0] = "";
                    ArrayHelper.concat("Response: ", aResult[0].getText(), msg);
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage",
                            "TElBoxDataStorage", "PerformGet", msg[0]);
                }
                String[] msg = new String[1];
                ArrayHelper.prepareSlot(msg, 0);
                msg[0] = "";
                ArrayHelper.concat("Result: ", SBStrUtils.intToStr(Result), msg);
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage",
                        "TElBoxDataStorage", "PerformGet", msg[0]);
            }
        } else if (!aAllowEmptyResponse) {
            throw new EElBoxDataStorageError(129069, "Empty server response received");
        }
        return Result;
    }

    /**
     * Permanently deletes a trashed object: folders go to folderPurge and everything else to
     * filePurge, with the object's id and ETag.
     */
    public final void purgeObject(TElBoxDataStorageObject[] aObject) {
        TElBoxDataStorageObject obj = aObject[0];
        boolean isFolder = (obj instanceof TElBoxFolder);
        String objectId = obj.getID();
        if (!isFolder) {
            filePurge(objectId, aObject[0].getETag());
        } else {
            folderPurge(objectId, aObject[0].getETag());
        }
    }

    /**
     * Turns an unexpected status into an exception; it throws on every path and never returns.
     * With no reply body, 129069 carries the status. A reply with a non-empty "type" member raises
     * EElBoxServerError with code 129072, the status and the reply. Any other reply raises 129069.
     * The reply is freed in the finally block and the caller's slot is cleared.
     */
    public final void raiseServerError(int aResponseCode, TElJsonObject[] aResponse) {

        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            String[] msg = new String[1];
            ArrayHelper.prepareSlot(msg, 0);
            msg[0] = "";
            ArrayHelper.concat("ResponseCode: ", SBStrUtils.intToStr(aResponseCode), msg);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage",
                    "TElBoxDataStorage", "RaiseServerError", msg[0]);
            if (aResponse[0] != null) {
                String[] msg1 = new String[1];
                ArrayHelper.prepareSlot(msg1, 0);
                msg1[0] = "";
                ArrayHelper.concat("Response: ", aResponse[0].getText(), msg1);
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage",
                        "TElBoxDataStorage", "RaiseServerError", msg1[0]);
            }
        }

        // No reply body to inspect, so a generic error carrying only the status is raised.
        if (aResponse[0] == null) {
            throw new EElBoxDataStorageError(129069, aResponseCode, "Invalid server response received");
        }

        try {
            // The "type" member marks a reply as a server error object worth passing on whole.
            String errorType = aResponse[0].getStringValue("type", SBStrUtils.EmptyString);
            if (!SBStrUtils.stringIsEmpty(errorType)) {
                throw new EElBoxServerError(129072, aResponseCode, aResponse[0]);
            }
            throw new EElBoxDataStorageError(129069, aResponseCode, "Invalid server response received");
        } finally {
            Object[] holder = {aResponse[0]};
            SBUtils.freeAndNil(holder);
            aResponse[0] = (TElJsonObject) holder[0];
        }
    }

    public void setClientID(String value) {
        FClientID = value;
    }

    public void setClientSecret(String value) {
        FClientSecret = value;
    }

    /**
     * Replaces the transport. If the old client was writing into FHttpOutput it is detached first,
     * and the buffer is freed. The old client itself is not freed. checkTransport creates a new
     * buffer for the new client on the next request.
     */
    public final void setHttpClient(TElHTTPSClient value) {
        if (FHttpClient != null) {
            if (FHttpClient.getOutputStream() == FHttpOutput) {
                FHttpClient.setOutputStream(null);
            }
            Object[] holder = {FHttpOutput};
            SBUtils.freeAndNil(holder);
            FHttpOutput = (TElMemoryStream) holder[0];
        }
        // A null value leaves the storage without a transport until another client is assigned.
        FHttpClient = value;
    }

    public void setRedirectURL(String value) {
        FRedirectURL = value;
    }

    public void setRefreshToken(String value) {
        FRefreshToken = value;
    }

    public void setUseETags(boolean value) {
        FUseETags = value;
    }

    /**
     * Builds a users URL: an id adds "/id", additionalPath is appended, and "?" always follows,
     * optionally with "fields=<encoded>&". Example: id "me" with no path and no fields gives
     * ".../users/me?".
     */
    public final String userComposeUrl(String aUserID, String aAdditionalPath, String aFields) {
        String Result;
        StringBuilder Url;

        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            String[] msg = new String[1];
            ArrayHelper.prepareSlot(msg, 0);
            msg[0] = "";
            ArrayHelper.concat("UserId: ", aUserID, msg);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage",
                    "TElBoxDataStorage", "UserComposeUrl", msg[0]);
            String[] msg1 = new String[1];
            ArrayHelper.prepareSlot(msg1, 0);
            msg1[0] = "";
            ArrayHelper.concat("AdditionalPath: ", aAdditionalPath, msg1);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage",
                    "TElBoxDataStorage", "UserComposeUrl", msg1[0]);
            String[] msg2 = new String[1];
            ArrayHelper.prepareSlot(msg2, 0);
            msg2[0] = "";
            ArrayHelper.concat("Fields: ", aFields, msg2);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage",
                    "TElBoxDataStorage", "UserComposeUrl", msg2[0]);
        }

        Url = new StringBuilder("https://api.box.com/2.0/users");
        if (!SBStrUtils.stringIsEmpty(aUserID)) {
            Url.append('/');
            Url.append(aUserID);
        }
        if (!SBStrUtils.stringIsEmpty(aAdditionalPath)) {
            Url.append(aAdditionalPath);
        }
        Url.append('?');
        if (!SBStrUtils.stringIsEmpty(aFields)) {
            Url.append("fields=");
            Url.append(SBEncoding.urlEncode(aFields));
            Url.append('&');
        }
        Result = Url.toString();
        Object[] holder = {Url};
        SBUtils.freeAndNil(holder);
        Url = (StringBuilder) holder[0];

        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            String[] msg = new String[1];
            ArrayHelper.prepareSlot(msg, 0);
            msg[0] = "";
            ArrayHelper.concat("Result: ", Result, msg);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage",
                    "TElBoxDataStorage", "UserComposeUrl", msg[0]);
        }
        return Result;
    }

    /**
     * Creates a user by posting aProps as JSON to the users collection with an empty ETag. Only
     * 201 is accepted, and the reply is returned unfreed.
     */
    public final TElJsonObject userCreate(TElJsonObject aProps, String aFields) {
        TElJsonObject[] Response;
        TElJsonObject Result;

        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            if (aProps != null) {
                String[] msg = new String[1];
                ArrayHelper.prepareSlot(msg, 0);
                msg[0] = "";
                ArrayHelper.concat("Props: ", aProps.getText(), msg);
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage",
                        "TElBoxDataStorage", "UserCreate", msg[0]);
            }
            String[] msg = new String[1];
            ArrayHelper.prepareSlot(msg, 0);
            msg[0] = "";
            ArrayHelper.concat("Fields: ", aFields, msg);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage",
                    "TElBoxDataStorage", "UserCreate", msg[0]);
        }

        Response = new TElJsonObject[(int) 1];
        String url = userComposeUrl(SBStrUtils.EmptyString, SBStrUtils.EmptyString, aFields);
        int ResultInt = performPost(url, SBStrUtils.EmptyString, aProps, false, Response);
        Result = Response[0];
        if (ResultInt != 201) {
            raiseServerError(ResultInt, Response);
            Result = Response[0];
        }
        String[] urlHolder = new String[1];
        ArrayHelper.prepareSlot(urlHolder, 0);
        urlHolder[0] = url;
        SBUtils.releaseString(urlHolder);

        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            if (Result != null) {
                String[] msg = new String[1];
                ArrayHelper.prepareSlot(msg, 0);
                msg[0] = "";
                ArrayHelper.concat("Result: ", Result.getText(), msg);
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage",
                        "TElBoxDataStorage", "UserCreate", msg[0]);
            }
        }
        return Result;
    }

    /**
     * Deletes a user with DELETE. An empty reply is allowed because success is 204.
     */
    public final void userDelete(String aUserID) {
        TElJsonObject[] Response;
        int ResultInt = 0;

        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            String[] msg = new String[1];
            ArrayHelper.prepareSlot(msg, 0);
            msg[0] = "";
            ArrayHelper.concat("UserId: ", aUserID, msg);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage",
                    "TElBoxDataStorage", "UserDelete", msg[0]);
        }

        String url = userComposeUrl(aUserID, SBStrUtils.EmptyString, SBStrUtils.EmptyString);
        Response = new TElJsonObject[(int) 1];
        ResultInt = performDelete(url, SBStrUtils.EmptyString, true, Response);
        if (ResultInt != 204) {
            raiseServerError(ResultInt, new TElJsonObject[]{Response[0]});
        }
        String[] urlHolder = new String[1];
        ArrayHelper.prepareSlot(urlHolder, 0);
        urlHolder[0] = url;
        SBUtils.releaseString(urlHolder);
    }
	    /**
	     * Builds the e-mail alias URL under a user. The path is "/email_aliases", plus "/aliasId"
	     * when an alias id is given, and it is passed to userComposeUrl. Example: user "7" and
	     * alias "12" give ".../users/7/email_aliases/12?".
	     */
	    public final String userEmailAliasComposeUrl(String userId,String aliasId,String fields)
	    {
	    	if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) 
	    	{
	    		SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "UserEmailAliasComposeUrl", "UserId: " + userId);
		    	SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "UserEmailAliasComposeUrl", "AliasId: " + aliasId);
		    	SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "UserEmailAliasComposeUrl", "Fields: " + fields);
	        }
	        
	        String path = null;
	        {
	            StringBuilder builder2 = new StringBuilder("/email_aliases");
	            {
	                if (!SBStrUtils.stringIsEmpty(aliasId))
	                {
	                    builder2.append('/');
	                    builder2.append(aliasId);
	                }
	
	                path = builder2.toString();
	            }SBUtils.freeAndNil(new Object[]{builder2});
	        }
	
	        // The alias path goes in as the additional path, so the fields and "?" handling come
	        // from userComposeUrl.
	        String result = userComposeUrl(userId, path, fields);
	        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) 
	    	{
	             SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "UserEmailAliasComposeUrl", "Result: "+result);   
	        }
	        return result;
	    }

	    /**
	     * Reads a user with a GET and an empty ETag, so no If-None-Match is sent; only 200 is
	     * accepted. getAccountInfo calls this with "me".
	     */
	    public final TElJsonObject userGet(String userId, String fields, TElBoxUser obj)
	    {
	    	if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) 
	    	{
	    		SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "UserGet", "UserId: " + userId);
		    	SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "UserGet", "Fields: " + fields);
		    	if (obj == null) 
			    	SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "UserGet", "Obj: NULL");
	        }
	    	
	        String result = userComposeUrl(userId, SBStrUtils.EmptyString, fields);
	        TElJsonObject[] responses = new TElJsonObject[1];
	        int statusCode = performGet(result, SBStrUtils.EmptyString, false, responses);
	        TElJsonObject response1 = responses[0];
	        if (statusCode != 200) 
	        {
	            TElJsonObject[] errorResponses = {response1};
	            raiseServerError(statusCode, errorResponses);
	            response1 = errorResponses[0];
	        }
	        SBUtils.releaseString(new String[]{result});
	
	        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && response1 != null) 
	    	{
	             SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "UserGet", "Result: "+response1.getText());   
	        }

	        // When the result is loaded into obj, the JSON object is freed and null is returned
	        if (obj != null) 
	        {
	            boolean processedAllFields = true;
	            try {
	                obj.load(response1, processedAllFields);
	            }finally {
	                Object[] freed = {response1};
	                SBUtils.freeAndNil(freed);
	                response1 = (TElJsonObject) freed[0];
	            }
	        }
	
	        return response1;
	    }

	    /**
	     * Deletes one e-mail alias with DELETE. An empty reply is allowed because success is 204.
	     */
	    public final void userEmailAliasDelete(String userId, String aliasId)
	    {
	    	if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) 
	    	{
	    		SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "UserEmailAliasDelete", "UserId: " + userId);
		    	SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "UserEmailAliasDelete", "AliasId: " + aliasId);
	        }
	    	
	        String result = userEmailAliasComposeUrl(userId, aliasId, SBStrUtils.EmptyString);
	
	        TElJsonObject[] responses = new TElJsonObject[1];
	        int statusCode = performDelete(result, SBStrUtils.EmptyString, true, responses);
	        TElJsonObject response = responses[0];
	
	        if (statusCode != 204)
	        {
	            raiseServerError(statusCode, new TElJsonObject[]{response});
	        }
	        SBUtils.releaseString(new String[]{result});
	    }
	    
	    
	    
	    /**
	     * Adds an e-mail alias by posting {"email": email} to the user's /email_aliases path. Only
	     * 201 is accepted. The request and URL are released in the finally block, and the reply is
	     * returned unfreed.
	     */
	    public final TElJsonObject userEmailAliasAdd(String userId,String email,String fields)
	    {
	    	if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) 
	    	{
	    		SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "UserEmailAliasAdd", "UserId: " + userId);
		    	SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "UserEmailAliasAdd", "Email: " + email);
		    	SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "UserEmailAliasAdd", "Fields: " + fields);
	        }
	    	
	        String result = userEmailAliasComposeUrl(userId, SBStrUtils.EmptyString, fields);
	        TElJsonObject result_obj = null;
	        TElJsonObject request = null;
	        {
	            request = new TElJsonObject();
	            try {
	                request.setStringValue("email", email);
	                TElJsonObject[] responses = new TElJsonObject[1];
	                int statusCode = performPost(result, SBStrUtils.EmptyString, request, false, responses);
	                result_obj = responses[0];
	
	                if (statusCode != 201)
	                {
	                    TElJsonObject[] errorResponses = {result_obj};
	                    raiseServerError(statusCode, errorResponses);
	                    result_obj = errorResponses[0];
	                }
	
	            } finally {
	                SBUtils.freeAndNil(new Object[]{request});
	                SBUtils.releaseString(new String[]{result});
	            }
	
	        }
	        
	        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && result_obj != null) 
	    	{
	             SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "UserEmailAliasAdd", "Result: "+result_obj.getText());   
	        }
	
	        return result_obj;
	    }
	    
	    /**
	     * Lists a user's e-mail aliases with a GET on the /email_aliases path; only 200 is
	     * accepted.
	     */
	    public final TElJsonObject userEmailAliasList(String userId, String fields)
	    {
	    	if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) 
	    	{
	    		SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "UserEmailAliasList", "UserId: " + userId);
		    	SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "UserEmailAliasList", "Fields: " + fields);
	        }
	    	
	        String result = userEmailAliasComposeUrl(userId, SBStrUtils.EmptyString, fields);
	        TElJsonObject[] responses = new TElJsonObject[1];
	        int statusCode = performGet(result, SBStrUtils.EmptyString, false, responses);
	        TElJsonObject response = responses[0];
	
	        if (statusCode != 200) 
	        {
	            TElJsonObject[] errorResponses = {response};
	            raiseServerError(statusCode, errorResponses);
	            response = errorResponses[0];
	        }
	        SBUtils.releaseString(new String[]{result});
	        
	        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && response != null) 
	    	{
	             SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "UserEmailAliasList", "Result: "+response.getText());   
	        }
	
	        return response;
	    }
	    
	    /**
	     * Lists users with a GET on the users collection and the requested fields; only 200 is
	     * accepted.
	     */
	    public final TElJsonObject userList(String fields)
	    {
	    	if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) 
	    	{
		    	SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "UserList", "Fields: " + fields);
	        }
	    	
	        String result = userComposeUrl(SBStrUtils.EmptyString, SBStrUtils.EmptyString, fields);
	        TElJsonObject[] responses = new TElJsonObject[1];
	        int statusCode = performGet(result, SBStrUtils.EmptyString, false, responses);
	        TElJsonObject response = responses[0];
	        if (statusCode != 200) 
	        {
	            TElJsonObject[] errorResponses = {response};
	            raiseServerError(statusCode, errorResponses);
	            response = errorResponses[0];
	        }
	        SBUtils.releaseString(new String[]{result});
	        
	        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && response != null) 
	    	{
	             SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "UserList", "Result: "+response.getText());   
	        }
	        return response;
	    }
	    
	    /**
	     * Updates a user by PUT of the serialised changes with the "application/json" type and an
	     * empty ETag. Only 200 is accepted. The body stream and URL are released whatever happens.
	     */
	    public final TElJsonObject userUpdate(String userId,TElJsonObject changes,TElBoxUser obj)
	    {
	    	if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) 
	    	{
	    		SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "UserUpdate", "UserId: " + userId);
	    		if (changes != null) SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "UserUpdate", "Changes: " + changes.getText());
		    	if (obj == null) SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "UserUpdate", "Obj: NULL");
	        }
	    	
	        String result = userComposeUrl(userId, SBStrUtils.EmptyString, SBStrUtils.EmptyString);
	        TElJsonObject response = null;
	        TElMemoryStream stream = new TElMemoryStream();
	        try {
	            changes.write(stream);
	            SBStreams.setStreamPosition(stream, 0L);
	            TElJsonObject[] responses = new TElJsonObject[1];
	            int statusCode = performPut(result, SBStrUtils.EmptyString, stream, "application/json", false, responses);
	            response = responses[0];
	
	            if (statusCode != 200) 
	            {
	                TElJsonObject[] errorResponses = {response};
	                raiseServerError(statusCode, errorResponses);
	                response = errorResponses[0];
	            }
	
	        } finally {
	            SBUtils.freeAndNil(new Object[]{stream});
	            SBUtils.releaseString(new String[]{result});
	        }
	        
	        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && response != null) 
	    	{
	             SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "UserUpdate", "Result: "+response.getText());   
	        }

	        // When the result is loaded into obj, the JSON object is freed and null is returned
	        if (obj != null) 
	        {
	            boolean processedAllFields = true;
	            try {
	                obj.load(response, processedAllFields);
	            }finally {
	                Object[] freed = {response};
	                SBUtils.freeAndNil(freed);
	                response = (TElJsonObject) freed[0];
	            }
	        }
	
	        return response;
	    }

	    /**
	     * Generic rethrow helper: the cast to the type variable T is unchecked and erased, so any
	     * throwable, checked ones included, leaves without a throws clause. The RuntimeException
	     * return type only lets callers write "throw rethrow(x)".
	     */
	    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
	    {
	        throw (T) thrown;
	    }

	/**
	 * Same unchecked rethrow under the name used by dsList, startAuthorization and
	 * completeAuthorization, so each can write "throw rethrow$(e)" and rethrow the original
	 * exception unchanged.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
