package obnorix.Cloud;

import app.crypto.support.AlgorithmBitSet;
import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;
import java.util.Date;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDumper;
import obnorix.Base.TElJsonEntity;
import obnorix.Base.TElJsonObject;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElSet;
import obnorix.Base.TElStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBString;

public class TElDropboxDataStorage extends TElCustomDataStorage   {

  public final void sharingShareFolder(String APath, TSBDropboxObjectUserPolicy AUserPolicy, TSBDropboxACLUpdatePolicy AAclUpdatePolicy,
    TSBDropboxSharedLinkPolicy ASharedLinkPolicy, boolean AForceAsync, TSBString AAsyncJobID, TSBString ASharedFolderID) {
    TElDumper dumper = SBDumper.Dumper;
    // Inputs are logged only when a dumper is installed and its level ordinal is non-zero.
    if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) {
      TElDumper pathDumper = SBDumper.Dumper;
      TSBDumperDetailLevel ddlDebug = TSBDumperDetailLevel.ddlDebug;
      String pathObjectID = getInternalObjectID();
      String[] pathText = new String[1];
      ArrayHelper.initialize(pathText, 0);
      pathText[0] = "";
      ArrayHelper.concat("Path: ", APath, pathText);
      pathDumper.writeString(ddlDebug, pathObjectID, "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage",
        "SharingShareFolder", pathText[0]);
      TElDumper userPolicyDumper = SBDumper.Dumper;
      String userPolicyObjectID = getInternalObjectID();
      String[] userPolicyText = new String[1];
      ArrayHelper.initialize(userPolicyText, 0);
      userPolicyText[0] = "";
      // Policies are logged as enum ordinals, not as the strings sent to the server.
      ArrayHelper.concat("UserPolicy: ", SBStrUtils.intToStr(AUserPolicy.fpcOrdinal()), userPolicyText);
      userPolicyDumper.writeString(ddlDebug, userPolicyObjectID, "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage",
        "SharingShareFolder", userPolicyText[0]);
      TElDumper aclPolicyDumper = SBDumper.Dumper;
      String aclPolicyObjectID = getInternalObjectID();
      String[] aclPolicyText = new String[1];
      ArrayHelper.initialize(aclPolicyText, 0);
      aclPolicyText[0] = "";
      ArrayHelper.concat("AclUpdatePolicy: ", SBStrUtils.intToStr(AAclUpdatePolicy.fpcOrdinal()), aclPolicyText);
      aclPolicyDumper.writeString(ddlDebug, aclPolicyObjectID, "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage",
        "SharingShareFolder", aclPolicyText[0]);
      TElDumper linkPolicyDumper = SBDumper.Dumper;
      String linkPolicyObjectID = getInternalObjectID();
      String[] linkPolicyText = new String[1];
      ArrayHelper.initialize(linkPolicyText, 0);
      linkPolicyText[0] = "";
      ArrayHelper.concat("SharedLinkPolicy: ", SBStrUtils.intToStr(ASharedLinkPolicy.fpcOrdinal()), linkPolicyText);
      linkPolicyDumper.writeString(ddlDebug, linkPolicyObjectID, "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage",
        "SharingShareFolder", linkPolicyText[0]);
      TElDumper forceAsyncDumper = SBDumper.Dumper;
      String forceAsyncObjectID = getInternalObjectID();
      String[] forceAsyncText = new String[1];
      ArrayHelper.initialize(forceAsyncText, 0);
      forceAsyncText[0] = "";
      ArrayHelper.concat("ForceAsync: ", SBUtils.sbBoolToStr(AForceAsync), forceAsyncText);
      forceAsyncDumper.writeString(ddlDebug, forceAsyncObjectID, "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage",
        "SharingShareFolder", forceAsyncText[0]);
    }
    TElJsonObject request = new TElJsonObject();
    try {
      request.setStringValue("path", APath);
      // The enum values are sent as the API's string names through the conversion helpers.
      request.setStringValue("member_policy", SBDropboxDataStorage.objectUserPolicyToStr(AUserPolicy));
      request.setStringValue("acl_update_policy", SBDropboxDataStorage.aclUpdatePolicyToStr(AAclUpdatePolicy));
      request.setStringValue("shared_link_policy", SBDropboxDataStorage.sharedLinkPolicyToStr(ASharedLinkPolicy));
      request.setBooleanValue("force_async", AForceAsync);
      TElJsonEntity response = performPost("https://api.dropboxapi.com/2/sharing/share_folder", request,
        "application/json", 200, false);
      try {
        // A reply that parses as JSON but is not an object, such as an array, is rejected with
        // 129060.
        if (!(response instanceof TElJsonObject))
          throw new EElDropboxDataStorageError(129060, "Invalid JSON response");
        String tag = ((TElJsonObject) response).getStringValue(".tag", "");
        // The response tag decides which output is filled. "complete" yields a shared folder ID
        // and "async_job_id" yields a job ID. Any other tag, or a missing one, fails with 129035.
        if (!SBStrUtils.stringEquals(tag, "complete")) {
          if (!SBStrUtils.stringEquals(tag, "async_job_id"))
            throw new EElDropboxDataStorageError(129035, "Unexpected message");
          // the folder is being shared asynchronously, only the job ID is known
          TSBString.assign("").fpcDeepCopy(ASharedFolderID);
          TSBString.assign(((TElJsonObject) response).getStringValue("async_job_id", "")).fpcDeepCopy(AAsyncJobID);
        }
        else {
          TSBString.assign("").fpcDeepCopy(AAsyncJobID);
          // On a synchronous completion the job ID is cleared, so exactly one of the two outputs
          // is non-empty unless the server omits the field, which gives "".
          TSBString.assign(((TElJsonObject) response).getStringValue("shared_folder_id", ""))
            .fpcDeepCopy(ASharedFolderID);
        }
      } finally {
        // The response is freed even when the tag check throws. The request is freed by the outer
        // finally.
        Object[] tmpObjects = {response};
        SBUtils.freeAndNil(tmpObjects);
      }
    } finally {
      Object[] tmpObjects = {request};
      SBUtils.freeAndNil(tmpObjects);
    }
    TElDumper resultDumper = SBDumper.Dumper;
    // Outputs are logged only when the call returned normally, because every failure above throws
    // before this point.
    if (resultDumper != null && resultDumper.getLevel().fpcOrdinal() != 0) {
      TElDumper jobDumper = SBDumper.Dumper;
      TSBDumperDetailLevel ddlDebug = TSBDumperDetailLevel.ddlDebug;
      String jobObjectID = getInternalObjectID();
      TSBString jobText = new TSBString();
      jobDumper.writeString(ddlDebug, jobObjectID, "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage",
        "SharingShareFolder", StringConcatenation.concat("AsyncJobID: ", AAsyncJobID, jobText, jobText));
      TElDumper folderDumper = SBDumper.Dumper;
      String folderObjectID = getInternalObjectID();
      TSBString folderText = new TSBString();
      folderDumper.writeString(ddlDebug, folderObjectID, "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage",
        "SharingShareFolder", StringConcatenation.concat("SharedFolderID: ", ASharedFolderID, folderText, folderText));
    }
  }

  public final void sharingUnshareFolder(String ASharedFolderID, boolean ALeaveACopy, TSBString AAsyncJobID) {
    TElDumper dumper = SBDumper.Dumper;
    if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) {
      TElDumper folderDumper = SBDumper.Dumper;
      TSBDumperDetailLevel ddlDebug = TSBDumperDetailLevel.ddlDebug;
      String folderObjectID = getInternalObjectID();
      String[] folderText = new String[1];
      ArrayHelper.initialize(folderText, 0);
      folderText[0] = "";
      ArrayHelper.concat("SharedFolderID: ", ASharedFolderID, folderText);
      folderDumper.writeString(ddlDebug, folderObjectID, "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage",
        "SharingUnshareFolder", folderText[0]);
      TElDumper copyDumper = SBDumper.Dumper;
      String copyObjectID = getInternalObjectID();
      String[] copyText = new String[1];
      ArrayHelper.initialize(copyText, 0);
      copyText[0] = "";
      ArrayHelper.concat("LeaveACopy: ", SBUtils.sbBoolToStr(ALeaveACopy), copyText);
      copyDumper.writeString(ddlDebug, copyObjectID, "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage",
        "SharingUnshareFolder", copyText[0]);
    }
    TElJsonObject request = new TElJsonObject();
    try {
      request.setStringValue("shared_folder_id", ASharedFolderID);
      request.setBooleanValue("leave_a_copy", ALeaveACopy);
      TElJsonEntity response = performPost("https://api.dropboxapi.com/2/sharing/unshare_folder", request,
        "application/json", 200, false);
      try {
        if (!(response instanceof TElJsonObject))
          throw new EElDropboxDataStorageError(129060, "Invalid JSON response");
        String tag = ((TElJsonObject) response).getStringValue(".tag", "");
        TSBString jobID;
        // Only "complete" and "async_job_id" are accepted. A completed unshare clears the output
        // job ID.
        if (!SBStrUtils.stringEquals(tag, "complete")) {
          if (!SBStrUtils.stringEquals(tag, "async_job_id"))
            throw new EElDropboxDataStorageError(129035, "Unexpected message");
          jobID = TSBString.assign(((TElJsonObject) response).getStringValue("async_job_id", ""));
        }
        else
          jobID = TSBString.assign("");
        // The output is overwritten on every successful call, so a value left over from an earlier
        // call never survives.
        jobID.fpcDeepCopy(AAsyncJobID);
      } finally {
        Object[] tmpObjects = {response};
        SBUtils.freeAndNil(tmpObjects);
      }
    } finally {
      Object[] tmpObjects = {request};
      SBUtils.freeAndNil(tmpObjects);
    }
    TElDumper resultDumper = SBDumper.Dumper;
    if (resultDumper != null && resultDumper.getLevel().fpcOrdinal() != 0) {
      TElDumper jobDumper = SBDumper.Dumper;
      TSBDumperDetailLevel ddlDebug = TSBDumperDetailLevel.ddlDebug;
      String jobObjectID = getInternalObjectID();
      TSBString jobText = new TSBString();
      jobDumper.writeString(ddlDebug, jobObjectID, "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage",
        "SharingUnshareFolder", StringConcatenation.concat("AsyncJobID: ", AAsyncJobID, jobText, jobText));
    }
  }

  public final void writeObject(String APath, String ASessionID, TSBDropboxDataStorageWriteMode AMode, String ARevision, boolean AAutorename,
    Date AClientModified, boolean AMute, TElStream AStream, TElCustomDataStorageSecurityHandler ASecurityHandler)
    throws ClassNotFoundException {
    String path = APath;
    // Relative paths get a leading slash, so "docs/a.txt" becomes "/docs/a.txt". An empty path
    // throws StringIndexOutOfBoundsException here.
    if (APath.charAt(0) != (char) 47) {
      String[] pathText = new String[1];
      ArrayHelper.initialize(pathText, 0);
      pathText[0] = "";
      ArrayHelper.concat("/", APath, pathText);
      path = pathText[0];
    }
    // The object is addressed by path, and the normalized path is used, not APath.
    TElDropboxObjectWriteParams params = new TElDropboxObjectWriteParams(path,
      TSBDropboxDataStorageIdentifierType.ditPath, ASessionID, AMode, ARevision, AAutorename, AClientModified, AMute, null);
    try {
      dsWriteObject(AStream, 0L, null, params, ASecurityHandler);
    } finally {
      // The parameters are freed even if the write throws.
      Object[] tmpObjects = {params};
      SBUtils.freeAndNil(tmpObjects);
    }
  }

  public final TElDropboxDataStorageFileSystemObject acquireObject(String APath, String ARevision) {
    // A null or empty revision looks the object up by path. Otherwise the revision alone
    // identifies it and APath is ignored.
    return ARevision == null || ARevision.length() <= 0
      ? acquireObject(APath, TSBDropboxDataStorageIdentifierType.ditPath, false, false, false)
      : acquireObject(ARevision, TSBDropboxDataStorageIdentifierType.ditRevision, false, false, false);
  }

  public final TElDropboxDataStorageSharedFile acquireSharedFile(String AFileID, int AActions) {
    TElSet actions = new TElSet();
    // only the low byte is used as the set element
    int action = AActions & 0xff;
    // AActions is one set ordinal, not a bit mask, so the set always holds exactly one element.
    // For example 0x105 keeps only 5.
    AlgorithmBitSet bits = new AlgorithmBitSet(action);
    bits.set(action);
    TElSet.assign(bits).fpcDeepCopy(actions);
    return sharingGetFileMetadata(AFileID, actions, null);
  }

  public final TElDropboxDataStorageSharedFolder acquireSharedFolder(String ASharedFolderID, int AActions) {
    TElSet actions = new TElSet();
    // Masked and built like acquireSharedFile, so only one action reaches the request.
    int action = AActions & 0xff;
    AlgorithmBitSet bits = new AlgorithmBitSet(action);
    bits.set(action);
    TElSet.assign(bits).fpcDeepCopy(actions);
    return sharingGetFolderMetadata(ASharedFolderID, actions, null);
  }

  public final TElDropboxDataStorageSharedLink acquireSharedLink(String AURL, String APath, String ALinkPassword) {
    return sharingGetSharedLinkMetadata(AURL, APath, ALinkPassword, null);
  }

  public final TElCustomDataStorageObject copyObject(String ASourcePath, String ADestPath, boolean AAllowSharedFolder, boolean AAutorename,
    TElCustomDataStorageSecurityHandler ASecurityHandler) {
    // The empty third argument leaves the revision unset.
    TElDropboxObjectCopyParams params = new TElDropboxObjectCopyParams(ASourcePath, ADestPath, "", AAllowSharedFolder, AAutorename, null);
    TElCustomDataStorageObject result;
    try {
      TElCustomDataStorageSecurityHandler[] newHandler = {null};
      result = dsCopyObject(null, params, newHandler, ASecurityHandler);
      // Any security handler created for the copy is freed at once, so callers only get the copied
      // object back.
      TElCustomDataStorageSecurityHandler createdHandler = newHandler[0];
      if (createdHandler != null) {
        Object[] tmpObjects = {createdHandler};
        SBUtils.freeAndNil(tmpObjects);
      }
    } finally {
      Object[] tmpObjects = {params};
      SBUtils.freeAndNil(tmpObjects);
    }
    return result;
  }

  public final void copyObjects(TElStringList ASourcePaths, TElStringList ADestPaths, boolean AAllowSharedFolder, boolean AAutorename, TSBString AAsyncJobID) {
    // The batch copy runs asynchronously, and only its job ID is returned through AAsyncJobID.
    TSBString.assign(filesCopyBatch(ASourcePaths, ADestPaths, AAllowSharedFolder, AAutorename)).fpcDeepCopy(AAsyncJobID);
  }

  public final String createCopyReference(TElDropboxDataStorageFileSystemObject AObject) {
    TElDropboxDataStorageFileSystemObject source;
    // Only files and folders can yield a copy reference. Anything else, including null, fails with
    // 129067.
    if (!(AObject instanceof TElDropboxDataStorageFile)) {
      if (!(AObject instanceof TElDropboxDataStorageFolder))
        throw new EElDropboxDataStorageError(129067, "Invalid object kind");
      source = (TElDropboxDataStorageFolder) AObject;
    }
    else
      source = (TElDropboxDataStorageFile) AObject;
    return createCopyReference(source.getPathLower());
  }

  public final TElDropboxDataStorageFolder createFolder(String APath, boolean AIfNotExists) throws ClassNotFoundException {
    return (TElDropboxDataStorageFolder) createObject(APath, true, AIfNotExists);
  }

  public final TElDropboxDataStorageFileSystemObject createObject(String APath,
    TElCustomDataStorageSecurityHandler ASecurityHandler) throws ClassNotFoundException {
    // an empty object is written first and then fetched back
    TElMemoryStream emptyStream = new TElMemoryStream();
    try {
      writeObject(APath, emptyStream, ASecurityHandler);
      // If the lookup throws, the empty stream is still freed by the finally block.
      return acquireObject(APath);
    } finally {
      Object[] tmpObjects = {emptyStream};
      SBUtils.freeAndNil(tmpObjects);
    }
  }

  public final String createSharedLink(String APath, TSBDropboxSharedObjectVisibility AVisibility, String ALinkPassword, Date AExpires) {
    TElDropboxDataStorageSharedLink link = sharingCreateSharedLinkWithSettings(APath, AVisibility, ALinkPassword, AExpires);
    try {
      // A null link gives "". Otherwise the link string is read before the link object is freed.
      return link == null ? "" : link.getLink();
    } finally {
      Object[] tmpObjects = {link};
      SBUtils.freeAndNil(tmpObjects);
    }
  }

  public final void deleteObject(TElDropboxDataStorageFileSystemObject AObject) {
    TElDropboxDataStorageFileSystemObject target;
    // Only folders, files and deleted objects are accepted, and each one is addressed by its
    // lower-case path. Any other kind, or null, fails with 129047 before any request is sent.
    if (!(AObject instanceof TElDropboxDataStorageFolder)) {
      if (!(AObject instanceof TElDropboxDataStorageFile)) {
        if (!(AObject instanceof TElDropboxDataStorageDeletedObject))
          throw new EElDropboxDataStorageError(129047, "Unsupported operation");
        target = (TElDropboxDataStorageDeletedObject) AObject;
      }
      else
        target = (TElDropboxDataStorageFile) AObject;
    }
    else
      target = (TElDropboxDataStorageFolder) AObject;
    deleteObject(target.getPathLower());
    // The caller's object is freed once the server-side delete returns, so the reference must not
    // be used afterwards. If the delete throws, the object is not freed.
    Object[] tmpObjects = {AObject};
    SBUtils.freeAndNil(tmpObjects);
  }

  public final void deleteObjectPermanently(TElDropboxDataStorageFileSystemObject AObject) {
    TElDropboxDataStorageFileSystemObject target;
    if (!(AObject instanceof TElDropboxDataStorageFolder)) {
      if (!(AObject instanceof TElDropboxDataStorageFile)) {
        if (!(AObject instanceof TElDropboxDataStorageDeletedObject))
          throw new EElDropboxDataStorageError(129047, "Unsupported operation");
        target = (TElDropboxDataStorageDeletedObject) AObject;
      }
      else
        target = (TElDropboxDataStorageFile) AObject;
    }
    else
      target = (TElDropboxDataStorageFolder) AObject;
    deleteObjectPermanently(target.getPathLower());
    // As in deleteObject, the caller's object is freed after a successful permanent delete and
    // must not be touched again. It stays alive if the call throws.
    Object[] tmpObjects = {AObject};
    SBUtils.freeAndNil(tmpObjects);
  }

  @Override
  public void dsRawReadObject(TElStream AStream, TElCustomDataStorageObject AObject, DestructibleObject AContext,
    TSBDataStorageProgressFunc AProgressFunc) {
    TSBDataStorageProgressFunc progressFunc = ProgressFuncCopy.copy(AProgressFunc);
    // -1 for both offset and size reads the whole object
    dsRawReadBlock(-1L, -1L, AStream, new long[]{0L}, AObject, AContext, progressFunc);
  }

}
