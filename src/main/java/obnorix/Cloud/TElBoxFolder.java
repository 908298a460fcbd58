/*
 * Represents a stored folder that holds collaborations and a sync state. It creates, lists,
 * deletes and updates items through the owning storage. Each operation builds a params or JSON
 * object, calls the storage, and frees that helper in finally. New items come back either through
 * the create params' FResult or by loading a fresh TElBoxFolder from the JSON that folderCreate
 * returns. load and setSyncState keep FSyncState in step with the sync_state field of the JSON.
 */
package obnorix.Cloud;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import java.util.Date;

import obnorix.Base.SBDateUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElJsonObject;
import obnorix.Base.TElStream;

public class TElBoxFolder extends TElBoxDataStorageObject
{
  protected TElBoxCollaborations FCollaborations;
  protected TSBBoxSyncState FSyncState;

  /**
   * Typed wrapper that casts the reflected call's result to TElBoxFolder.
   */
  public static final class CreateInvoker extends VirtualClassMethodInvoker
  {
    public CreateInvoker(MethodRecord m)
    {
      super(m);
    }

    public CreateInvoker(Object declarer, String methodName, Class<?>[] args)
    {
      super(declarer, methodName, args);
    }

    public CreateInvoker()
    {
      super();
    }

    public final TElBoxFolder invoke(obnorix.Cloud.TElBoxDataStorage storage)
    {
      return (TElBoxFolder)invokeObjectFunc(new Object[]{storage});
    }

  } /*CreateInvoker*/

  // Dispatches to create__fpcvirtualclassmethod__ of the given class by reflection
  public static TElBoxFolder create(Class typeOfObject, TElBoxDataStorage storage)
  {
    CreateInvoker cinvoker = new CreateInvoker();
    new CreateInvoker(typeOfObject, "create__fpcvirtualclassmethod__", new Class<?>[]{Class.class, TElBoxDataStorage.class}).fpcDeepCopy(cinvoker);
    return cinvoker.invoke(storage);
  }

  public static TElBoxFolder create__fpcvirtualclassmethod__(Class typeOfObject, TElBoxDataStorage storage)
  {
    return new TElBoxFolder(storage);
  }

  /**
   * Sync state begins as bssUnknown until a load or update supplies one.
   */
  public TElBoxFolder(TElBoxDataStorage storage)
  {
    super(storage);
    FCollaborations = new TElBoxCollaborations(this);
    FSyncState = TSBBoxSyncState.bssUnknown;
  }

  public TElBoxFolder()
  {
  }

  @Override
  public void Destroy()
  {
    Object[] collaborations = {FCollaborations};
    SBUtils.freeAndNil(collaborations);
    FCollaborations = (TElBoxCollaborations)collaborations[0];
    super.Destroy();
  }

  /**
   * Collaborations and sync state are reset after the base fields, so the folder returns to the
   * state a new folder has.
   */
  @Override
  public void clear()
  {
    super.clear();
    FCollaborations.clear();
    FSyncState = TSBBoxSyncState.bssUnknown;
  }

  @Override
  public void assign(TElCustomDataStorageObject value)
  {
    super.assign(value);
    if (value instanceof TElBoxFolder)
    {
      FCollaborations.assign(((TElBoxFolder)value).FCollaborations);
      FSyncState = ((TElBoxFolder)value).FSyncState;
    }
  }

  @Override
  public TElCustomDataStorageObject clone()
  {
    TElBoxFolder result;
    result = new TElBoxFolder(FStorage);
    result.assign(this);
    return result;
  }

  /**
   * Writes contents as a new object inside this folder: the write target is null and the parent is
   * FID. The created object is taken from params.FResult before params is freed.
   */
  public final TElBoxDataStorageObject createObject(String name, TElStream contents, Date contentCreatedAt, Date contentModifiedAt, TElCustomDataStorageSecurityHandler securityHandler) throws ClassNotFoundException
  {
    TElBoxDataStorageObject result;
    TElBoxCreateParams params = new TElBoxCreateParams(name, contentCreatedAt, contentModifiedAt, FID);
    try
    {
      getStorage().dsWriteObject(contents, 0L, null, params, securityHandler);
      result = params.FResult;
    }
    finally
    {
      Object[] holder = {params};
      SBUtils.freeAndNil(holder);
      params = (TElBoxCreateParams)holder[0];
    }
    return result;
  }

  /**
   * Both content timestamps are passed as the empty date.
   */
  public final TElBoxDataStorageObject createObject(String name, TElStream contents, TElCustomDataStorageSecurityHandler securityHandler) throws ClassNotFoundException
  {
    return createObject(name, contents, SBDateUtils.emptyDateTime(), SBDateUtils.emptyDateTime(), securityHandler);
  }

  /**
   * Builds the returned folder from the JSON that folderCreate returns. If load throws, the
   * half-built folder is freed before rethrowing; the JSON is freed on both paths.
   */
  public final TElBoxFolder createFolder(String name)
  {
    TElBoxFolder result;
    TElJsonObject obj = getStorage().folderCreate(FID, name);
    try
    {
      result = new TElBoxFolder(FStorage);
      try
      {
        result.load(obj, false);
      }
      catch (Throwable _e)
      {
        Object[] holder = {result};
        SBUtils.freeAndNil(holder);
        result = (TElBoxFolder)holder[0];
        throw _e;
      }
    }
    finally
    {
      Object[] holder = {obj};
      SBUtils.freeAndNil(holder);
      obj = (TElJsonObject)holder[0];
    }
    return result;
  }

  public final void delete(boolean recursive)
  {
    // The recursive flag is passed in delete params as the operation parameter
    getStorage().dsDeleteObject(new TElCustomDataStorageObject[]{this}, new TElBoxDeleteParams(recursive));
  }

  /**
   * The returned collection is this folder's own instance, not a copy.
   */
  public TElBoxCollaborations getCollaborations()
  {
    return FCollaborations;
  }

  public TSBBoxSyncState getSyncState()
  {
    TSBBoxSyncState result = TSBBoxSyncState.bssUnknown;
    result = FSyncState;
    return result;
  }

  public final void list(TElDataStorageObjectList dest)
  {
    // The comma-separated list names the item fields requested for each listed entry.
    TElBoxListParams p = new TElBoxListParams(FID, "sequence_id,etag,sha1,name,description,size,created_at,modified_at,trashed_at,purged_at,content_created_at,content_modified_at,created_by,modified_by,owned_by,shared_link,parent,path_collection,item_status,version_number,comment_count,sync_state,has_collaborations", 0, 0);
    try
    {
      getStorage().dsList(p, dest);
    }
    finally
    {
      Object[] holder = {p};
      SBUtils.freeAndNil(holder);
      p = (TElBoxListParams)holder[0];
    }
  }

  @Override
  public void load(TElJsonObject obj, boolean refresh)
  {
    super.load(obj, refresh);
    // A missing or unparsable sync_state keeps the current value, because FSyncState is the
    // fallback.
    FSyncState = SBBoxDataStorage.strToSyncStateDef(obj.getStringValue("sync_state", SBStrUtils.EmptyString), FSyncState);
    // Collaborations are cleared only on a refresh where the key is present and false; if the key
    // is absent, the held collaborations stay.
    if (refresh && (obj.indexOf("has_collaborations") >= 0) && !obj.getBooleanValue("has_collaborations", false))
    {
      FCollaborations.clear();
    }
  }

  public final void setSyncState(TSBBoxSyncState value)
  {
    // Only the states with ordinals 1 and 3 may be set
    if ((value.fpcOrdinal() != 1) && (value.fpcOrdinal() != 3))
    {
      // The error text contains a %s, but no argument is passed to fill it.
      throw new EElBoxDataStorageError(129030, "Invalid sync state: %s");
    }
    // Setting the state already held sends no request. Otherwise folderUpdate receives this folder
    // with its FID and FETag.
    if (value.fpcOrdinal() != FSyncState.fpcOrdinal())
    {
      TElJsonObject obj = new TElJsonObject();
      try
      {
        obj.setStringValue("sync_state", SBBoxDataStorage.syncStateToStr(value));
        getStorage().folderUpdate(FID, FETag, "sequence_id,etag,name,created_at,modified_at,description,size,created_by,modified_by,trashed_at,purged_at,content_created_at,content_modified_at,owned_by,shared_link,folder_upload_email,parent,path_collection,item_status,sync_state,has_collaborations", obj, this);
      }
      finally
      {
        Object[] holder = {obj};
        SBUtils.freeAndNil(holder);
        obj = (TElJsonObject)holder[0];
      }
    }
  }

  static {
    fpc_init_typed_consts_helper();
  }

  public static void fpc_init_typed_consts_helper()
  {
  }

}
