package obnorix.Cloud;

import obnorix.Base.SBDumper;
import obnorix.Base.SBEncoding;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElJsonObject;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TSBDumperDetailLevel;
import support.ArrayHelper;

public class TElBoxDataStorage extends TElCustomDataStorage {

  /**
   * Builds the groups endpoint URL. The group segment, extra path and fields parameter are each
   * added only when the matching argument is non-empty.
   */
  public final String groupComposeUrl(String groupId, String additionalPath, String fields) {
    StringBuilder builder = new StringBuilder();
    // Argument tracing runs only when a dumper is installed and its level is not the lowest.
    // Otherwise no message strings are built.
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
    // The additional path is appended raw, with no separator, so it must carry its own leading
    // '/'. It is added even when groupId is empty.
    if (!SBStrUtils.stringIsEmpty(additionalPath)) {
      builder.append(additionalPath);
    }
    builder.append('?');
    if (!SBStrUtils.stringIsEmpty(fields)) {
      builder.append("fields=");
      // Only the fields value is URL-encoded. groupId and additionalPath go into the URL exactly
      // as given.
      builder.append(SBEncoding.urlEncode(fields));
      builder.append('&');
    }

    // The string is taken before the builder is released, because the builder is unusable after
    // freeAndNil.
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
   * Creates a group by POSTing props to the bare groups URL. Only fields is forwarded, to shape
   * the returned representation.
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
    
    // Group creation is expected to return 201. Any other code is passed with the response object
    // to raiseServerError.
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

    // The result is traced only when a response object exists.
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
   * Deletes the group with the given id. An empty groupId would target the bare groups collection
   * URL.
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
    
    // Deletion is expected to answer 204 with no body. Any other code goes to raiseServerError.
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
   * Fetches one group. The result is either returned as JSON or, when obj is non-null, loaded into
   * obj.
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
    resultCode = performGet(url, content, false, args);
    resultObj = args[0];
    
    // Only 200 counts as success for a read. Other codes go to raiseServerError with whatever body
    // was parsed.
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

    // When a target object is given, the JSON is loaded into it and then released in the finally
    // block. The caller should read the group from obj and not rely on the returned value.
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
   * Uses the same collection URL as groupCreate, but with GET, to list groups.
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
   * Replaces group properties by PUTting changes as JSON to the group's own URL.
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
    
    // changes must be non-null here. The trace block above tolerates null, but serialization
    // dereferences it.
    TElMemoryStream stream = new TElMemoryStream();
    try {
      try {
        changes.write(stream);
        // The stream is rewound so the PUT sends the serialized JSON from its first byte.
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

    // Same as in groupGet: with obj supplied, the response JSON is released after loading, even if
    // load throws.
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
   * Lists items in the trash by running the generic listing with a fixed field set.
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
   * Builds the group memberships URL. Unlike groupComposeUrl it takes no extra path, and it
   * follows the same trailing '?' or '&' rule.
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

}
