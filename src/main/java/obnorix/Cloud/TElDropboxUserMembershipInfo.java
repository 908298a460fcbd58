package obnorix.Cloud;

import obnorix.Base.SBUtils;
import obnorix.Base.TElJsonArray;
import obnorix.Base.TElJsonObject;
import obnorix.Base.TSBBaseObject;

/**
 * Membership of one user in a shared item. It owns its permissions list.
 */
public class TElDropboxUserMembershipInfo extends TSBBaseObject
{
  protected TSBDropboxObjectAccessLevel FAccessLevel;
  
  /**
   * The access type the user has to the item.
   */
  public TSBDropboxObjectAccessLevel getAccessLevel() { return FAccessLevel; }
  
  
  
  protected String FUserAccountID;
  
  /**
   * ID of the Dropbox account.
   */
  public String getUserAccountID() { return FUserAccountID; }
  
  
  
  protected boolean FUserSameTeam;
  
  /**
   * Whether the user is a member of the same team as the current user.
   */
  public boolean getUserSameTeam() { return FUserSameTeam; }
  
  
  
  protected String FUserTeamMemberID;
  
  /**
   * Team member ID of the user.
   */
  public String getUserTeamMemberID() { return FUserTeamMemberID; }
  
  
  
  protected TElDropboxUserPermissions FPermissions;
  
  /**
   * Here the limitations of the user are contained.
   */
  public TElDropboxUserPermissions getPermissions() { return FPermissions; }
  
  
  
  protected String FInitials;
  
  /**
   * The initials of the user.
   */
  public String getInitials() { return FInitials; }
  
  
  
  protected boolean FIsInherited;
  
  /**
   * True if the user's access is inherited from a parent folder and false
             otherwise.
   */
  public boolean getIsInherited() { return FIsInherited; }
  
  
  
  public final void loadFromJSON(TElJsonObject membershipInfo)
  {
    TElJsonObject AccessType, User;
    TElJsonArray Permissions;
    // Reset first, so sections missing from the JSON keep their defaults instead of values from an
    // earlier load.
    reset();
    
    AccessType = membershipInfo.getObjectIfExists("access_type");
    // The access level is read from the ".tag" key inside "access_type"; when that object is
    // missing, it stays alUnknown.
    if (AccessType != null)
      FAccessLevel = SBDropboxDataStorage.strToObjectAccessLevel(AccessType.getStringValue(".tag", ""));
    
    User = membershipInfo.getObjectIfExists("user");
    // With no "user" object, the account ID, same-team flag and member ID all stay at their reset
    // values.
    if (User != null)
    {
      FUserAccountID = User.getStringValue("account_id", "");
      FUserSameTeam = User.getBooleanValue("same_team", false);
      FUserTeamMemberID = User.getStringValue("team_member_id", "");
    }
    
    Permissions = membershipInfo.getArrayIfExists("permissions");
    // A missing "permissions" array leaves the list empty, since reset already cleared it.
    if (Permissions != null)
      FPermissions.loadFromJSON(Permissions);
    
    FInitials = membershipInfo.getStringValue("initials", "");
    FIsInherited = membershipInfo.getBooleanValue("is_inherited", false);
  }
  
  
  public final void reset()
  {
    FAccessLevel = TSBDropboxObjectAccessLevel.alUnknown;
    FUserAccountID = "";
    FUserSameTeam = false;
    FUserTeamMemberID = "";
    // The permissions object is reused, not replaced, so references to it stay valid after a
    // reload.
    FPermissions.reset();
    FInitials = "";
    FIsInherited = false;
  }
  
  
  /**
   * Create new instance of TElDropboxUserMembershipInfo class.
   */
  public TElDropboxUserMembershipInfo()
  {
    super();
    // It must be created before reset, which calls FPermissions.reset().
    FPermissions = new TElDropboxUserPermissions();
    reset();
  }
  
  
  /**
   * Destroy instance of TElDropboxUserMembershipInfo class.
   */
  @Override
  public void Destroy()
  {
    try
    {
      // Frees the permission items before the list object itself.
      reset();
      Object[] os = {FPermissions};
      SBUtils.freeAndNil(os);
      FPermissions = (TElDropboxUserPermissions) os[0];
    }
    finally
    {
      super.Destroy();
    }
  }
  
}
