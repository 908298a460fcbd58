package obnorix.Cloud;

import app.crypto.support.DestructibleObject;
import app.crypto.support.TElDelegate;

import java.util.Date;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDumper;
import obnorix.Base.TElJsonArray;
import obnorix.Base.TElJsonObject;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElOAuth2Client;
import obnorix.Base.TElStream;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.HTTP.Client.TElHTTPSClient;

public class TElBoxDataStorage extends TElCustomDataStorage 
{
  protected TElBoxGroups FGroups;
  protected long FProxyProcessed;
  protected TElBoxUsers FUsers;
  protected TSBDataStorageProgressFunc FProxyProgressFunc = new TSBDataStorageProgressFunc();
  protected long FProxyTotal;
  protected String FRedirectURL;
  protected String FAccessToken = SBStrUtils.EmptyString;
  protected Date FAccessTokenExpiresAt = SBDateUtils.emptyDateTime();
  protected TElHTTPSClient FHttpClient;
  protected TElMemoryStream FHttpOutput;
  protected TElOAuth2Client FOAuth;
  protected String FRefreshToken;
  protected String FClientID;
  protected String FClientSecret;
  protected boolean FUseETags;

  public final TElJsonObject collaborationList(String FieldList) {
    TElJsonObject result;
    String Link;

    {
      TElDumper dumper;
      // Logging happens only when a dumper is installed and its level is not zero.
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

    // The empty ID makes the URL address the collaboration list as a whole rather than a single
    // collaboration.
    Link = collaborationComposeUrl(SBStrUtils.EmptyString, FieldList);

    TElJsonObject[] resultRef = new TElJsonObject[1];
    int Status = performGet(Link, SBStrUtils.EmptyString, false, resultRef);
    result = resultRef[0];
    // Any status other than 200 goes to raiseServerError together with the parsed body. That call
    // may replace the result through the reference array.
    if (Status != 200) {
      TElJsonObject[] errorRef = {result};
      raiseServerError(Status, errorRef);
      result = errorRef[0];
    }

    // The composed URL is released once the request is done. Link must not be used after this.
    String[] linkRef = {Link};
    SBUtils.releaseString(linkRef);

    {
      TElDumper dumper;
      // The result is logged only when it exists, since getText needs a non-null object.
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
   * This overload passes an empty string as the second argument.
   */
  public final TElJsonObject commentList(String FieldList)  {    return commentList(FieldList, SBStrUtils.EmptyString);
  }


  /**
   * This overload passes an empty string as the third argument.
   */
  public final TElBoxDataStorageObject copyObject(TElBoxDataStorageObject SrcObject, TElBoxFolder Folder)  {    return copyObject(SrcObject, Folder, SBStrUtils.EmptyString);
  }

  public final TElProxyStream createProxyStream(TElStream WrapStream, long         Size, boolean IsDownload, TSBDataStorageProgressFunc ProgressFunc) {
    TElDelegate Delegate;

    Delegate = ProgressFuncDelegates.copyProgressFunc(ProgressFunc);

    TElProxyStream result = new TElProxyStream(WrapStream);

    // Uploads report progress as data is written through the proxy, and downloads report it as
    // data is read.
    if (!IsDownload) {
      result.setOnAfterWrite(new TSBProxyStreamReadWriteEvent(this, "handleProxyAfterWrite", new Class[] {DestructibleObject.class, long.class}));
    } else {
      result.setOnAfterRead(new TSBProxyStreamReadWriteEvent(this, "handleProxyAfterRead", new Class[] {DestructibleObject.class, long.class}));
    }
    // The counters and progress callback are single instance fields. Each new proxy stream resets
    // them, so progress tracks only the most recently created stream.
    FProxyProcessed = 0;
    // Size is the total that progress is reported against.
    FProxyTotal = Size;
    // The caller's callback is copied into the field the proxy handlers use, so it takes effect
    // for streams created from here on.
    Delegate.fpcDeepCopy(FProxyProgressFunc);
    return result;
  }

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
      // A folder request with an empty ID falls back to "0", the same ID used when no parameters
      // are given at all.
      if (Folder &&  SBStrUtils.stringIsEmpty(ID)) {
        ID = "0";
      }
    } else {
      ID = "0";
      ETag = SBStrUtils.EmptyString;
      // This default field list applies only when no parameters are passed. It differs from the
      // one in dsList, for example path_collection here versus sha1 and version_number there.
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
    // The fetch happens outside the try, so if it throws there is no response object to free.
    // dsFinishOperation is reached only on success.
    if (!Folder) {
      JsonObject = fileGet(ID, ETag, Fields, Trashed, null);
    } else {
      JsonObject = folderGet(ID, ETag, Fields, Trashed, null);
    }
    try {
      result = createDataObject(JsonObject);

      // createDataObject can return null for a response it does not recognise, which is treated as
      // a server error.
      if (result == null) {
        throw new EElBoxDataStorageError(129069, "Invalid server response received");
      }
      // If load fails, the partly built object is freed before the exception propagates, so a
      // caller never receives a half-loaded result.
      try {
        result.load(JsonObject, false);
      } catch (Throwable E) {
        Object[] resultRef = {result};
        SBUtils.freeAndNil(resultRef);
        result = (TElBoxDataStorageObject)(resultRef[0]);
        throw E;
      }
    } finally {
      Object[] jsonRef = {JsonObject};
      SBUtils.freeAndNil(jsonRef);
      JsonObject = (TElJsonObject)(jsonRef[0]);
    }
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


  @Override
  public void dsDeleteObject(TElCustomDataStorageObject[] DataStorageObject, DestructibleObject OperationParams)  {
    // DataStorageObject is a one-element in/out array. A null element makes this call do nothing
    // at all.
    if (null == DataStorageObject[0]) {
      return ;
    }

    if (!(DataStorageObject[0] instanceof TElBoxDataStorageObject)) {
      throw new EElBoxDataStorageError(129030, "Invalid operation parameter(s)");
    }

    boolean Recursive;
    if (OperationParams != null) {
      // Any non-null OperationParams must be a Boolean holding the recursive flag. Any other type
      // fails the cast.
      Recursive = ((Boolean)(Object)OperationParams).booleanValue();
    } else {
      Recursive = false;
    }

    TSBDataStorageOperation OperType = TSBDataStorageOperation.dsoDelete;

    dsStartOperation(OperType);
    // Everything that is not a TElBoxFolder is cast to TElBoxFile, and the file's ETag is sent
    // with the delete.
    if (!(DataStorageObject[0] instanceof TElBoxFolder)) {
      fileDelete(((TElBoxFile)DataStorageObject[0]).getID(), ((TElBoxFile)DataStorageObject[0]).getETag());
    } else {
      folderDelete(((TElBoxFolder)DataStorageObject[0]).getID(), ((TElBoxFolder)DataStorageObject[0]).getETag(), Recursive);
    }
    dsFinishOperation(OperType);

    // The base class runs only after the server-side delete succeeded. Whatever reference it
    // leaves is copied back to the caller's slot.
    TElCustomDataStorageObject[] objectRef = {DataStorageObject[0]};
    super.dsDeleteObject(objectRef, OperationParams);
    DataStorageObject[0] = objectRef[0];
  } /* dsDeleteObject() */


  @Override
  public boolean dsGetSecMetadata(TElCustomDataStorageObject DataStorageObject, DestructibleObject OperationParams, byte[][] Metadata)  {    throw new EElBoxDataStorageError(129067, "This operation must not be executed");
  }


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

        ID = ((TElBoxListParams)OperationParams).getID();
        Fields = ((TElBoxListParams)OperationParams).getFields();
        Offset = ((TElBoxListParams)OperationParams).getOffset();
        Limit = ((TElBoxListParams)OperationParams).getLimit();
      } else {
        ID = "0";
        Fields = "sequence_id,etag,sha1,name,description,size,created_at,modified_at,"
+ 

       "trashed_at,purged_at,content_created_at,content_modified_at,created_by,modified_by,"
+ "owned_by,shared_link,parent,item_status,folder_upload_email,"
+ "version_number,comment_count,sync_state,has_collaborations";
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
      Total = Limit;
      i = 0;
      do {
        JsonObject = folderList(ID, Fields, Offset, Limit);
        try {
          // the total count is only taken from the server when no limit was given
          if (Total == 0) {
            Total = (int)JsonObject.getIntegerValue("total_count");
          }

          Entries = JsonObject.getArrayIfExists("entries");
          if (Entries == null) {
            throw new EElBoxDataStorageError(129069, "Invalid server response received");
          }
          for (EntryIndex = 0; EntryIndex <= Entries.getLength() - 1; EntryIndex++) {
            LocalObject = Entries.getObjectIfExists(EntryIndex);

            if (null == LocalObject) {
              continue;
            }

            DataObject = createDataObject(LocalObject);
            if (DataObject != null) {
              try {
                DataObject.load(LocalObject, false);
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
                // When the default handler asks for it, the exception propagates and ends the
                // listing. Otherwise the unloadable object is freed and the listing goes on with
                // the next entry.
                if (SBBaseClasses.defaultExceptionHandler(E, getInternalObjectID())) {
                  throw E;
                }
                Object[] dataObjectRef = {DataObject};
                SBUtils.freeAndNil(dataObjectRef);
                DataObject = (TElBoxDataStorageObject)(dataObjectRef[0]);
              }
            }
            // Entries that failed to load still count toward Total here. Null entries reached the
            // continue above and skipped this increment, so they are not counted.
            i = ((int)(i+1));
          }
          // With a limit, the offset advances by the page size. Without one, it advances by the
          // number of entries actually returned, so a short page still moves the offset correctly.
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
      dsFinishOperation(TSBDataStorageOperation.dsoList);
    } catch (Throwable undeclared$) {
      throw rethrow$(undeclared$);
    }
  } /* dsList() */

  static {
    fpc_init_typed_consts_helper();
  }

}
