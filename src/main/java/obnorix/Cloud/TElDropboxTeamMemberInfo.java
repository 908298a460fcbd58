package obnorix.Cloud;

import obnorix.Base.TSBBaseObject;

/**
 * Team member details of a Dropbox user. No loader is shown here, so a new instance holds only
 * empty strings.
 */
public class TElDropboxTeamMemberInfo extends TSBBaseObject
{
  protected String FTeamID;
  
  /**
   * ID of the team containing the team member.
   */
  public String getTeamID() { return FTeamID; }
  
  
  
  protected String FTeamName;
  
  /**
   * Name of the team containing the team member.
   */
  public String getTeamName() { return FTeamName; }
  
  
  
  protected String FDisplayName;
  
  /**
   * Team member's display name.
   */
  public String getDisplayName() { return FDisplayName; }
  
  
  
  protected String FMemberID;
  
  /**
   * Dropbox Team Member ID.
   */
  public String getMemberID() { return FMemberID; }
  
  
  
  public final void reset()
  {
    // Fields are set to empty strings, never null, so getters can be used without null checks.
    FTeamID = "";
    FTeamName = "";
    FDisplayName = "";
    FMemberID = "";
  }
  
  
  /**
   * Create new instance of TElDropboxTeamMemberInfo class.
   */
  public TElDropboxTeamMemberInfo()
  {
    super();
    reset();
  }
  
  
  /**
   * Destroy instance of TElDropboxTeamMemberInfo class.
   */
  @Override
  public void Destroy()
  {
    try
    {
      reset();
    }
    finally
    {
      super.Destroy();
    }
  }
  
}
