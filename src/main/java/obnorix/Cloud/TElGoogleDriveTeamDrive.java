/*
 * Holds the metadata of one Google Drive team drive (identifier, name, theme, capability flags,
 * restriction flags and creation time) and forwards drive-level operations to the data storage it
 * was built with. load fills the fields from a JSON object, assign and clone_2 copy them, and
 * clear resets them to empty strings, false and the empty date. Folder and object creation,
 * listing, deletion and every change of name, theme or restriction go through getStorage, so each
 * of them needs a storage passed to the constructor. The change methods build a JSON request body
 * and hand it, with this drive, to the storage update call instead of writing the field
 * themselves.
 */
package obnorix.Cloud;

import java.util.Date;

import obnorix.Base.SBDateUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElJsonObject;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBDumperDetailLevel;

public class TElGoogleDriveTeamDrive extends TSBBaseObject
{
  /**
   * Identifier used by delete and by every update request; it stays empty until load or assign
   * sets it.
   */
  protected String FID;
  protected String FName;
  protected String FThemeId;
  protected boolean FCanAddChildren;
  protected boolean FCanChangeCopyRequiresWriterPermissionRestriction;
  protected boolean FCanChangeDomainUsersOnlyRestriction;
  protected boolean FCanChangeTeamDriveBackground;
  protected boolean FCanChangeTeamMembersOnlyRestriction;
  protected boolean FCanComment;
  protected boolean FCanCopy;
  protected boolean FCanDeleteTeamDrive;
  protected boolean FCanDownload;
  protected boolean FCanEdit;
  protected boolean FCanListChildren;
  protected boolean FCanManageMembers;
  protected boolean FCanReadRevisions;
  protected boolean FCanRemoveChildren;
  protected boolean FCanRename;
  protected boolean FCanRenameTeamDrive;
  protected boolean FCanShare;
  /**
   * Reset to SBDateUtils.emptyDateTime() by clear, and replaced by load only when the JSON carries
   * a non-empty createdTime.
   */
  protected Date FCreatedTime;
  protected boolean FAdminManagedRestrictions;
  protected boolean FCopyRequiresWriterPermission;
  protected boolean FDomainUsersOnly;
  protected boolean FTeamMembersOnly;
  /**
   * Storage that performs every remote call; it is null only after the no-argument constructor,
   * and in that case getStorage throws.
   */
  protected TElGoogleDriveDataStorage FStorage;
  
  /**
   * Calls clear so the strings start empty rather than null and the date starts as the empty date.
   */
  public TElGoogleDriveTeamDrive(TElGoogleDriveDataStorage AStorage) 
  {
    super();
    FStorage = AStorage;
    clear();
  }
  
  /**
   * Passes an empty parent identifier; the two-argument overload lets the caller choose the
   * parent.
   */
  public final TElGoogleDriveFolder createFolder (String name)
  {
    TElGoogleDriveFolder result = null;
    result = getStorage().createFolder(this, name, SBStrUtils.EmptyString);
    return result;
  }
  
  /**
   * Both list overloads, with or without a path, leave it to the storage to fill the caller's
   * list; this drive only supplies itself as the scope.
   */
  public final void list (String path, TElDataStorageObjectList list)
  {
    getStorage().list(this, path, list);
  }
  
  public final TElGoogleDriveFolder createFolder (String name, String parentID)
  {
    TElGoogleDriveFolder result = null;
    result = getStorage().createFolder(this, name, parentID);
    return result;
  }
  
  public final void list (TElDataStorageObjectList list)
  {
    getStorage().list(this, list);
  }
  
  /**
   * Leaves the storage null and skips clear, so the strings and the date keep their Java default
   * of null until assign, clear or load runs.
   */
  public TElGoogleDriveTeamDrive()
  {
    super();
  }
  
  @Override
  public void Destroy()
  {
    // Drops only the reference to the storage; this method does not release the storage itself.
    FStorage = null;
    super.Destroy();
  }
  
  /**
   * Copies every field from src; the created time ends up as the same Date object rather than a
   * copy, and this drive's storage reference is left unchanged. A null src resets this drive
   * through clear instead.
   */
  public final void assign (TElGoogleDriveTeamDrive src)
  {
    if (src != null)
    {
      FID = src.getID();
      FName = src.getName();
      FThemeId = src.getThemeId();
      FCanAddChildren = src.getCanAddChildren();
      FCanChangeCopyRequiresWriterPermissionRestriction = src.getCanChangeCopyRequiresWriterPermissionRestriction();
      FCanChangeDomainUsersOnlyRestriction = src.getCanChangeDomainUsersOnlyRestriction();
      FCanChangeTeamDriveBackground = src.getCanChangeTeamDriveBackground();
      FCanChangeTeamMembersOnlyRestriction = src.getCanChangeTeamMembersOnlyRestriction();
      FCanComment = src.getCanComment();
      FCanCopy = src.getCanCopy();
      FCanDeleteTeamDrive = src.getCanDeleteTeamDrive();
      FCanDownload = src.getCanDownload();
      FCanEdit = src.getCanEdit();
      FCanListChildren = src.getCanListChildren();
      FCanManageMembers = src.getCanManageMembers();
      FCanReadRevisions = src.getCanReadRevisions();
      FCanRemoveChildren = src.getCanRemoveChildren();
      FCanRename = src.getCanRename();
      FCanRenameTeamDrive = src.getCanRenameTeamDrive();
      FCanShare = src.getCanShare();
      FCreatedTime = src.getCreatedTime();
      FAdminManagedRestrictions = src.getAdminManagedRestrictions();
      FCopyRequiresWriterPermission = src.getCopyRequiresWriterPermission();
      FDomainUsersOnly = src.getDomainUsersOnly();
      FTeamMembersOnly = src.getTeamMembersOnly();
    }
    else
      clear();
  }
  
  public final void clear ()
  {
    FID = SBStrUtils.EmptyString;
    FName = SBStrUtils.EmptyString;
    FThemeId = SBStrUtils.EmptyString;
    FCanAddChildren = false;
    FCanChangeCopyRequiresWriterPermissionRestriction = false;
    FCanChangeDomainUsersOnlyRestriction = false;
    FCanChangeTeamDriveBackground = false;
    FCanChangeTeamMembersOnlyRestriction = false;
    FCanComment = false;
    FCanCopy = false;
    FCanDeleteTeamDrive = false;
    FCanDownload = false;
    FCanEdit = false;
    FCanListChildren = false;
    FCanManageMembers = false;
    FCanReadRevisions = false;
    FCanRemoveChildren = false;
    FCanRename = false;
    FCanRenameTeamDrive = false;
    FCanShare = false;
    FCreatedTime = SBDateUtils.emptyDateTime();
    FAdminManagedRestrictions = false;
    FCopyRequiresWriterPermission = false;
    FDomainUsersOnly = false;
    FTeamMembersOnly = false;
  }
  
  /**
   * The copy shares this drive's storage and receives its fields through assign; getStorage throws
   * first if there is no storage.
   */
  public final TElGoogleDriveTeamDrive clone_2()
  {
    TElGoogleDriveTeamDrive result = new TElGoogleDriveTeamDrive(getStorage());
    result.assign(this);
    return result;
  }
  
  /**
   * Delegates with this drive as the target; the declared ClassNotFoundException comes from the
   * storage call.
   */
  public final TElGoogleDriveDataStorageObject createObject (String name, String folderID, String mimeType, boolean overwrite, TElCustomDataStorageSecurityHandler security)
    throws ClassNotFoundException
  {
    TElGoogleDriveDataStorageObject result = null;
    result = getStorage().createObject(this, name, folderID, mimeType, overwrite, security);
    return result;
  }
  
  /**
   * Only asks the storage to delete the drive with the current ID; this object and any collection
   * holding it keep their data.
   */
  public final void delete ()
  {
    getStorage().teamDriveDelete(getID());
  }
  
  public boolean getAdminManagedRestrictions ()
  {
    return FAdminManagedRestrictions;
  }
  
  public boolean getCanAddChildren ()
  {
    return FCanAddChildren;
  }
  
  public boolean getCanChangeCopyRequiresWriterPermissionRestriction ()
  {
    return FCanChangeCopyRequiresWriterPermissionRestriction;
  }
  
  public boolean getCanChangeDomainUsersOnlyRestriction ()
  {
    return FCanChangeDomainUsersOnlyRestriction;
  }
  
  public boolean getCanChangeTeamDriveBackground ()
  {
    return FCanChangeTeamDriveBackground;
  }
  
  public boolean getCanChangeTeamMembersOnlyRestriction ()
  {
    return FCanChangeTeamMembersOnlyRestriction;
  }
  
  public boolean getCanComment ()
  {
    return FCanComment;
  }
  
  public boolean getCanCopy ()
  {
    return FCanCopy;
  }
  
  public boolean getCanDeleteTeamDrive ()
  {
    return FCanDeleteTeamDrive;
  }
  
  public boolean getCanDownload ()
  {
    return FCanDownload;
  }
  
  public boolean getCanEdit ()
  {
    return FCanEdit;
  }
  
  public boolean getCanListChildren ()
  {
    return FCanListChildren;
  }
  
  public boolean getCanManageMembers ()
  {
    return FCanManageMembers;
  }
  
  public boolean getCanReadRevisions ()
  {
    return FCanReadRevisions;
  }
  
  public boolean getCanRemoveChildren ()
  {
    return FCanRemoveChildren;
  }
  
  public boolean getCanRename ()
  {
    return FCanRename;
  }
  
  public boolean getCanRenameTeamDrive ()
  {
    return FCanRenameTeamDrive;
  }
  
  public boolean getCanShare ()
  {
    return FCanShare;
  }
  
  public boolean getCopyRequiresWriterPermission ()
  {
    return FCopyRequiresWriterPermission;
  }
  
  public Date getCreatedTime ()
  {
    return FCreatedTime;
  }
  
  public boolean getDomainUsersOnly ()
  {
    return FDomainUsersOnly;
  }
  
  public String getID ()
  {
    return FID;
  }
  
  public String getName ()
  {
    return FName;
  }
  
  /**
   * Every storage-backed method reaches the storage through here, so a drive without a storage
   * fails with error 129043 rather than a null pointer exception.
   */
  public final TElGoogleDriveDataStorage getStorage ()
  {
    TElGoogleDriveDataStorage result;
    if (FStorage != null)
      result = FStorage;
    else
      throw new EElGoogleDriveDataStorageError(129043, "Google Drive data storage not found");
    return result;
  }
  
  public boolean getTeamMembersOnly ()
  {
    return FTeamMembersOnly;
  }
  
  public String getThemeId ()
  {
    return FThemeId;
  }
  
  /**
   * Folders and trashed items are both listed by the storage into the caller's list, with this
   * drive passed as the scope.
   */
  public final void listFolders (TElDataStorageObjectList list)
  {
    getStorage().listFolders(this, list);
  }
  
  public final void listTrashed (TElDataStorageObjectList list)
  {
    getStorage().listTrashed(this, list);
  }
  
  /**
   * Reads a team drive resource. With allowPartial false, every field starts from its cleared
   * value; with true, each absent key keeps the current value. For example, allowPartial true and
   * the source {"name":"X"} change only the name, because an absent kind passes the check.
   */
  public final void load (TElJsonObject source, boolean allowPartial)
  {
    // Debug output is written only when a dumper exists and its level ordinal is not zero.
    if (SBDumper.Dumper != null)
    {
      if (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
      {
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveTeamDrive", "Load", "Data: " + source.getText());
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveTeamDrive", "Load", "Update: " + SBUtils.sbBoolToStr(allowPartial));
      }
    }
    // Clearing happens before the kind check, so a non-partial load that is then rejected still
    // leaves the fields cleared.
    if (!allowPartial)
      clear();
    String kind = source.getStringValue("kind", SBStrUtils.EmptyString);
    // An absent or empty kind is accepted; any kind other than drive#teamDrive throws error
    // 129067.
    if (!(SBStrUtils.stringIsEmpty(kind)) && !(SBStrUtils.stringEquals(kind, "drive#teamDrive")))
      throw new EElGoogleDriveDataStorageError(129067, "Unexpected object kind: \"%s\"; expected: \"%s\"", kind, "drive#teamDrive");
    FID = source.getStringValue("id", FID);
    FName = source.getStringValue("name", FName);
    FThemeId = source.getStringValue("themeId", FThemeId);
    // The capability flags change only when a capabilities object is present; otherwise they keep
    // whatever clear or the earlier state left.
    TElJsonObject capabilities = source.getObjectIfExists("capabilities");
    if (capabilities != null)
    {
      FCanAddChildren = capabilities.getBooleanValue("canAddChildren", FCanAddChildren);
      FCanChangeCopyRequiresWriterPermissionRestriction = capabilities.getBooleanValue("canChangeCopyRequiresWriterPermissionRestriction", FCanChangeCopyRequiresWriterPermissionRestriction);
      FCanChangeDomainUsersOnlyRestriction = capabilities.getBooleanValue("canChangeDomainUsersOnlyRestriction", FCanChangeDomainUsersOnlyRestriction);
      FCanChangeTeamDriveBackground = capabilities.getBooleanValue("canChangeTeamDriveBackground", FCanChangeTeamDriveBackground);
      FCanChangeTeamMembersOnlyRestriction = capabilities.getBooleanValue("canChangeTeamMembersOnlyRestriction", FCanChangeTeamMembersOnlyRestriction);
      FCanComment = capabilities.getBooleanValue("canComment", FCanComment);
      FCanCopy = capabilities.getBooleanValue("canCopy", FCanCopy);
      FCanDeleteTeamDrive = capabilities.getBooleanValue("canDeleteTeamDrive", FCanDeleteTeamDrive);
      FCanDownload = capabilities.getBooleanValue("canDownload", FCanDownload);
      FCanEdit = capabilities.getBooleanValue("canEdit", FCanEdit);
      FCanListChildren = capabilities.getBooleanValue("canListChildren", FCanListChildren);
      FCanManageMembers = capabilities.getBooleanValue("canManageMembers", FCanManageMembers);
      FCanReadRevisions = capabilities.getBooleanValue("canReadRevisions", FCanReadRevisions);
      FCanRemoveChildren = capabilities.getBooleanValue("canRemoveChildren", FCanRemoveChildren);
      FCanRename = capabilities.getBooleanValue("canRename", FCanRename);
      FCanRenameTeamDrive = capabilities.getBooleanValue("canRenameTeamDrive", FCanRenameTeamDrive);
      FCanShare = capabilities.getBooleanValue("canShare", FCanShare);
    }
    // Without a "createdTime" value, the stored time keeps its value, like the other fields.
    String createdTime = source.getStringValue("createdTime", SBStrUtils.EmptyString);
    if (!(SBStrUtils.stringIsEmpty(createdTime)))
      FCreatedTime = SBGoogleDriveDataStorage.parseGoogleDriveDateTime(createdTime);
    // As with capabilities, the restriction flags change only when a restrictions object is
    // present, and each missing key keeps the current flag.
    TElJsonObject restrictions = source.getObjectIfExists("restrictions");
    if (restrictions != null)
    {
      FAdminManagedRestrictions = restrictions.getBooleanValue("adminManagedRestrictions", FAdminManagedRestrictions);
      FCopyRequiresWriterPermission = restrictions.getBooleanValue("copyRequiresWriterPermission", FCopyRequiresWriterPermission);
      FDomainUsersOnly = restrictions.getBooleanValue("domainUsersOnly", FDomainUsersOnly);
      FTeamMembersOnly = restrictions.getBooleanValue("teamMembersOnly", FTeamMembersOnly);
    }
  }
  
  /**
   * Sends a request only when the name differs. The body carries just the name and goes to the
   * storage together with this drive; FName itself is not assigned here.
   */
  public final void rename (String newName)
  {
    if (!(SBStrUtils.stringEquals(FName, newName)))
    {
      TElJsonObject obj;
      obj = new TElJsonObject();
      try
      {
        obj.setStringValue("name", newName);
        getStorage().teamDriveUpdate(FID, SBStrUtils.EmptyString, obj, this);
      }
      finally
      {
        {
        // freeAndNil releases the body through the holder array, and this also runs when the
        // update throws.
        Object holder[] = new Object[1];
        holder[0] = obj;
        SBUtils.freeAndNil(holder);
        obj = (TElJsonObject)holder[0];
        }        
      }
    }
  }
  
  /**
   * The restrictions object sent holds all four restriction flags: the new admin-managed value,
   * plus the current values of the other three as this object holds them. No request is sent when
   * the value is unchanged.
   */
  public final void setAdminManagedRestrictions (boolean newAdminManagedRestrictions)
  {
    if (FAdminManagedRestrictions != newAdminManagedRestrictions)
    {
      TElJsonObject obj;
      TElJsonObject restrictions;
      obj = new TElJsonObject();
      restrictions = new TElJsonObject();
      try
      {
        restrictions.setBooleanValue("adminManagedRestrictions", newAdminManagedRestrictions);
        restrictions.setBooleanValue("copyRequiresWriterPermission", FCopyRequiresWriterPermission);
        restrictions.setBooleanValue("domainUsersOnly", FDomainUsersOnly);
        restrictions.setBooleanValue("teamMembersOnly", FTeamMembersOnly);
        // Both obj and restrictions are released in the finally block, even when the update
        // throws.
        obj.setValue("restrictions", restrictions);
        getStorage().teamDriveUpdate(FID, SBStrUtils.EmptyString, obj, this);
      }
      finally
      {
        {
        Object holder[] = new Object[1];
        holder[0] = obj;
        SBUtils.freeAndNil(holder);
        obj = (TElJsonObject)holder[0];
        }
        {
        Object holder[] = new Object[1];
        holder[0] = restrictions;
        SBUtils.freeAndNil(holder);
        restrictions = (TElJsonObject)holder[0];
        }        
      }
    }
  }
  
  /**
   * Sends the same four-flag body, with the new value in copyRequiresWriterPermission. For
   * example, if all flags are false, setting true sends adminManagedRestrictions false,
   * copyRequiresWriterPermission true, domainUsersOnly false and teamMembersOnly false.
   */
  public final void setCopyRequiresWriterPermission (boolean newCopyRequiresWriterPermission)
  {
    if (FCopyRequiresWriterPermission != newCopyRequiresWriterPermission)
    {
      TElJsonObject obj;
      TElJsonObject restrictions;
      obj = new TElJsonObject();
      restrictions = new TElJsonObject();
      try
      {
        restrictions.setBooleanValue("adminManagedRestrictions", FAdminManagedRestrictions);
        restrictions.setBooleanValue("copyRequiresWriterPermission", newCopyRequiresWriterPermission);
        restrictions.setBooleanValue("domainUsersOnly", FDomainUsersOnly);
        restrictions.setBooleanValue("teamMembersOnly", FTeamMembersOnly);
        obj.setValue("restrictions", restrictions);
        getStorage().teamDriveUpdate(FID, SBStrUtils.EmptyString, obj, this);
      }
      finally
      {
        {
        Object holder[] = new Object[1];
        holder[0] = obj;
        SBUtils.freeAndNil(holder);
        obj = (TElJsonObject)holder[0];
        }
        {
        Object holder[] = new Object[1];
        holder[0] = restrictions;
        SBUtils.freeAndNil(holder);
        restrictions = (TElJsonObject)holder[0];
        }        
      }
    }
  }
  
  /**
   * Sends the four-flag restrictions body, taking only domainUsersOnly from the argument; an
   * unchanged value produces no request.
   */
  public final void setDomainUsersOnly (boolean newDomainUsersOnly)
  {
    if (FDomainUsersOnly != newDomainUsersOnly)
    {
      TElJsonObject obj;
      TElJsonObject restrictions;
      obj = new TElJsonObject();
      restrictions = new TElJsonObject();
      try
      {
        restrictions.setBooleanValue("adminManagedRestrictions", FAdminManagedRestrictions);
        restrictions.setBooleanValue("copyRequiresWriterPermission", FCopyRequiresWriterPermission);
        restrictions.setBooleanValue("domainUsersOnly", newDomainUsersOnly);
        restrictions.setBooleanValue("teamMembersOnly", FTeamMembersOnly);
        obj.setValue("restrictions", restrictions);
        getStorage().teamDriveUpdate(FID, SBStrUtils.EmptyString, obj, this);
      }
      finally
      {
        {
        Object holder[] = new Object[1];
        holder[0] = obj;
        SBUtils.freeAndNil(holder);
        obj = (TElJsonObject)holder[0];
        }
        {
        Object holder[] = new Object[1];
        holder[0] = restrictions;
        SBUtils.freeAndNil(holder);
        restrictions = (TElJsonObject)holder[0];
        }        
      }
    }
  }
  
  /**
   * Name changes go through rename, so the same equality check and request apply.
   */
  public final void setName (String newName)
  {
    this.rename(newName);
  }
  
  /**
   * Sends the four-flag restrictions body, taking only teamMembersOnly from the argument; the
   * other three reflect what the last load or assign set.
   */
  public final void setTeamMembersOnly (boolean newTeamMembersOnly)
  {
    if (FTeamMembersOnly != newTeamMembersOnly)
    {
      TElJsonObject obj;
      TElJsonObject restrictions;
      obj = new TElJsonObject();
      restrictions = new TElJsonObject();
      try
      {
        restrictions.setBooleanValue("adminManagedRestrictions", FAdminManagedRestrictions);
        restrictions.setBooleanValue("copyRequiresWriterPermission", FCopyRequiresWriterPermission);
        restrictions.setBooleanValue("domainUsersOnly", FDomainUsersOnly);
        restrictions.setBooleanValue("teamMembersOnly", newTeamMembersOnly);
        obj.setValue("restrictions", restrictions);
        getStorage().teamDriveUpdate(FID, SBStrUtils.EmptyString, obj, this);
      }
      finally
      {
        {
        Object holder[] = new Object[1];
        holder[0] = obj;
        SBUtils.freeAndNil(holder);
        obj = (TElJsonObject)holder[0];
        }
        {
        Object holder[] = new Object[1];
        holder[0] = restrictions;
        SBUtils.freeAndNil(holder);
        restrictions = (TElJsonObject)holder[0];
        }        
      }
    }
  }
  
  /**
   * Sends a body holding only themeId, and only when the new value differs from FThemeId.
   */
  public final void setThemeId (String newThemeId)
  {
    if (!(SBStrUtils.stringEquals(FThemeId, newThemeId)))
    {
      TElJsonObject obj;
      obj = new TElJsonObject();
      try
      {
        obj.setStringValue("themeId", newThemeId);
        getStorage().teamDriveUpdate(FID, SBStrUtils.EmptyString, obj, this);
      }
      finally
      {
        {
        Object holder[] = new Object[1];
        holder[0] = obj;
        SBUtils.freeAndNil(holder);
        obj = (TElJsonObject)holder[0];
        }        
      }
    }
  }
  
  static
  {
    fpc_init_typed_consts_helper();
  }
  
  public static void fpc_init_typed_consts_helper(){}
  
}
