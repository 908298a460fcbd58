/*
 * Caches Google Drive account details read from an "about" JSON response: quota, maximum upload
 * size, team-drive capability and the user. The name and permission ID are copied from the user.
 * load either replaces the cache or, in update mode, keeps values for keys the response lacks.
 * refresh hands this object to the owning storage's aboutGet. The quota and user objects are owned
 * and freed in Destroy. Only the storage constructor creates them, and clear, load and the quota
 * getters need them.
 */
package obnorix.Cloud;

import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElJsonObject;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBDumperDetailLevel;

public class TElGoogleDriveAccountInfo extends TSBBaseObject
{
  protected TElGoogleDriveStorageQuota FStorageQuota;
  
  
  /**
   * Quota figures are not stored here but read from the owned quota object on each call.
   */
  public final long getQuotaLimit()
  {
    return FStorageQuota.getLimit();
  }
  
  
  public final long getQuotaUsage()
  {
    return FStorageQuota.getUsage();
  }
  
  
  public final long getQuotaUsageInDrive()
  {
    return FStorageQuota.getUsageInDrive();
  }
  
  
  public final long getQuotaUsageInDriveTrash()
  {
    return FStorageQuota.getUsageInDriveTrash();
  }
  
  
  protected long FMaxUploadSize;
  
  
  public long getMaxUploadSize()
  {
    return FMaxUploadSize;
  }
  
  
  protected boolean FCanCreateTeamDrives;
  
  
  public boolean getCanCreateTeamDrives()
  {
    return FCanCreateTeamDrives;
  }
  
  
  protected String FName;
  
  
  public String getName()
  {
    return FName;
  }
  
  
  protected String FPermissionID;
  
  
  public String getPermissionID()
  {
    return FPermissionID;
  }
  
  
  protected TElGoogleDriveUser FUser;
  
  
  public TElGoogleDriveUser getUser()
  {
    return FUser;
  }
  
  
  protected TElGoogleDriveDataStorage FStorage;
  
  
  /**
   * Clears the account information.
   */
  public final void clear()
  {
    // The chained assignment sets both fields to the same empty string.
    FPermissionID = FName = SBStrUtils.EmptyString;
    FStorageQuota.clear();
    FUser.clear();
    FMaxUploadSize = 0L;
    FCanCreateTeamDrives = false;
  }
  
  
  /**
   * Parses the JSON presented as a <link TElJsonObject> object and caches the account properties.
   * 
   * @param AJson The JSON object to be parsed.
   * @param AUpdate Whether to clear the cached account information or not.
   */
  public final void load(TElJsonObject AJson, boolean AUpdate)
  {
    // Logging runs only when a dumper exists and its level ordinal is not zero; it records the raw
    // JSON text and the update flag.
    if (SBDumper.Dumper != null)
      if (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
      {
        SBDumper.Dumper.writeString
          (
            TSBDumperDetailLevel.ddlDebug,
            getInternalObjectID(),
            "Cloud",
            "SBGoogleDriveDataStorage",
            "TElGoogleDriveAccountInfo",
            "Load",
            (("Data: ") + AJson.getText())
          );
        SBDumper.Dumper.writeString
          (
            TSBDumperDetailLevel.ddlDebug,
            getInternalObjectID(),
            "Cloud",
            "SBGoogleDriveDataStorage",
            "TElGoogleDriveAccountInfo",
            "Load",
            (("Update: ") + SBUtils.sbBoolToStr(AUpdate))
          );
      }
    
    
    // A full load clears first, while an update keeps the old values so that the response only
    // overrides keys it contains.
    if (!(AUpdate))
    {
      clear();
    }
    
    // Read data
    String LKind = AJson.getStringValue("kind", SBStrUtils.EmptyString);
    TElJsonObject LStorageQuota, LUser;
    // A missing or empty kind is accepted; only a different non-empty kind, such as "drive#file",
    // raises error 129067.
    if ((!(SBStrUtils.stringIsEmpty(LKind))) && (!(SBStrUtils.stringEquals(LKind, "drive#about"))))
    {
      throw new EElGoogleDriveDataStorageError(129067, "Unexpected object kind: \"%s\"; expected: \"%s\"", LKind, "drive#about");
    }
    
    
    LStorageQuota = AJson.getObjectIfExists("storageQuota");
    // When storageQuota is absent, a full load leaves the quota cleared, while an update keeps the
    // previous quota.
    if (LStorageQuota == null)
    {
      if (!(AUpdate))
      {
        FStorageQuota.clear();
      }
      
    }
    else
    {
      // The update flag is passed down so the quota object applies the same replace-or-merge rule.
      FStorageQuota.load(LStorageQuota, AUpdate);
    }
    
    
    // The current field value is used as the default: after clear a missing key gives 0 and false,
    // and in update mode the previous value is kept.
    FMaxUploadSize = AJson.getIntegerValue("maxUploadSize", FMaxUploadSize);
    FCanCreateTeamDrives = AJson.getBooleanValue("canCreateTeamDrives", FCanCreateTeamDrives);
    LUser  = AJson.getObjectIfExists("user");
    if (LUser == null)
    {
      if (!(AUpdate))
      {
        FUser.clear();
      }
      
    }
    else
    {
      // The user is loaded with the same update flag, so its fields merge or replace like the
      // rest.
      FUser.load(LUser, AUpdate);
    }
    
    
    // Name and permission ID always mirror the user after a load. With no user in the response
    // they hold the cleared values on a full load, or the earlier values on an update.
    FName = FUser.getDisplayName();
    FPermissionID = FUser.getPermissionID();
  }
  
  
  /**
   * Updates the account information.
   */
  public final void refresh()
  {
    // A null storage, as left by the parameterless constructor, raises error 129043 before any
    // request is made.
    TElGoogleDriveDataStorage storage = FStorage;
    if (storage == null)
      throw new EElGoogleDriveDataStorageError(129043, "Google Drive data storage not found");
    
    // Delegates the fetch to the storage and passes this object as the target, with an empty
    // string as the first argument.
    storage.aboutGet(SBStrUtils.EmptyString, this);
  }
  
  
  /**
   * Constructs an instance of the <link TElGoogleDriveAccountInfo> class.
   * 
   * @param AStorage The parent data storage to which the created object will belong.
   */
  public TElGoogleDriveAccountInfo(TElGoogleDriveDataStorage AStorage)
  {
    super();
    FStorage = AStorage;
    FUser = new TElGoogleDriveUser();
    FStorageQuota = new TElGoogleDriveStorageQuota();
    // clear dereferences FUser and FStorageQuota, so it must run after both are created.
    clear();
  }
  
  
  public TElGoogleDriveAccountInfo()
  {
    super();
  }
  
  
  /**
   * Destroys the object.
   * Do not call this method directly; use <link TElGoogleDriveAccountInfo.Free> (from {@link TObject}) instead.
   */
  @Override
  public void Destroy()
  {
    // freeAndNil frees the object in the one-element array and the array value is read back into
    // the field; the user and quota are freed because this object owns them.
    Object[] os = {FUser};
    SBUtils.freeAndNil(os);
    FUser = (TElGoogleDriveUser) os[0];
    Object[] os1 = {FStorageQuota};
    SBUtils.freeAndNil(os1);
    FStorageQuota = (TElGoogleDriveStorageQuota) os1[0];
    // The storage is only dropped, not freed, since this object does not own it.
    FStorage = null;
    super.Destroy();
  }
  
}
