/*
 * Extends group info with storage access, timestamps and a members collection. Every server
 * operation (delete, refresh, rename) goes through getStorage, which throws while no storage is
 * attached. delete removes the group on the server, takes it out of the storage's FGroups list and
 * detaches the storage, so any later server call on this object fails with error 129043.
 */
package obnorix.Cloud;

import java.util.Date;

import obnorix.Base.SBDateUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElJsonObject;

public class TElBoxGroup extends TElBoxGroupInfo
{
  protected TElBoxDataStorage FStorage;
  protected Date FCreatedAt;
  protected Date FModifiedAt;
  protected TElBoxGroupMembers FMembers;

  /**
   * Timestamps start as the empty date; members are owned by this group and freed in Destroy.
   */
  public TElBoxGroup(TElBoxDataStorage storage)
  {
    super();
    FStorage = storage;
    FCreatedAt = SBDateUtils.emptyDateTime();
    FModifiedAt = SBDateUtils.emptyDateTime();
    FMembers = new TElBoxGroupMembers(this);
  }

  /**
   * Leaves FStorage null, so every call that needs storage throws until one is set.
   */
  public TElBoxGroup()
  {
    super();
  }

  @Override
  public void Destroy()
  {
    Object[] members = {FMembers};
    SBUtils.freeAndNil(members);
    FMembers = (TElBoxGroupMembers)members[0];
    super.Destroy();
  }

  /**
   * The server delete runs first; if it throws, the group stays in FGroups and keeps its storage.
   */
  public final void delete()
  {
    getStorage().groupDelete(FID);
    FStorage.FGroups.remove(this);
    FStorage = null;
  }

  public final void refresh()
  {
    // The empty string is passed as the second argument, and this group is passed as the object to
    // fill.
    getStorage().groupGet(FID, SBStrUtils.EmptyString, this);
  }

  /**
   * FName is not set here; the new name goes to groupUpdate inside a JSON body together with this
   * group.
   */
  public final void setName(String value)
  {
    TElJsonObject obj = new TElJsonObject();
    try
    {
      obj.setStringValue("name", value);
      getStorage().groupUpdate(FID, obj, this);
    }
    finally
    {
      Object[] holder = {obj};
      SBUtils.freeAndNil(holder);
      obj = (TElJsonObject)holder[0];
    }
  }

  /**
   * Members are cleared before the inherited fields.
   */
  @Override
  public void clear()
  {
    FMembers.clear();
    super.clear();
  }

  public Date getCreatedAt()
  {
    return FCreatedAt;
  }

  public TElBoxGroupMembers getMembers()
  {
    return FMembers;
  }

  public Date getModifiedAt()
  {
    return FModifiedAt;
  }

  @Override
  public String getName()
  {
    return super.getName();
  }

  public final TElBoxDataStorage getStorage()
  {
    TElBoxDataStorage result = FStorage;
    if (result == null)
    {
      throw new EElBoxDataStorageError(129043, "Box data storage not found");
    }
    return result;
  }

  @Override
  public void load(TElJsonObject obj, boolean refresh)
  {
    super.load(obj, refresh);
    // Each timestamp keeps its current value when parseBoxDateTime is given an empty or unparsable
    // string.
    FCreatedAt = SBBoxDataStorage.parseBoxDateTime(obj.getStringValue("created_at", SBStrUtils.EmptyString), FCreatedAt);
    FModifiedAt = SBBoxDataStorage.parseBoxDateTime(obj.getStringValue("modified_at", SBStrUtils.EmptyString), FModifiedAt);
  }

  static {
    fpc_init_typed_consts_helper();
  }

  public static void fpc_init_typed_consts_helper()
  {
  }

}
