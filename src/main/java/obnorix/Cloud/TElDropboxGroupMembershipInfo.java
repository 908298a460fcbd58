package obnorix.Cloud;

import obnorix.Base.TElJsonObject;
import obnorix.Base.TSBBaseObject;

/**
 * Membership of one group in a shared item, as a sharing member listing returns it.
 */
public class TElDropboxGroupMembershipInfo extends TSBBaseObject
{
  protected String FGroupName = "";
  protected String FGroupID = "";
  protected String FInitials = "";

  public String getGroupName() { return FGroupName; }
  public String getGroupID() { return FGroupID; }
  public String getInitials() { return FInitials; }

  /** Values missing from the JSON stay empty. */
  public final void loadFromJSON(TElJsonObject membershipInfo)
  {
    TElJsonObject Group = membershipInfo.getObjectIfExists("group");
    FGroupName = (Group != null) ? Group.getStringValue("group_name", "") : "";
    FGroupID = (Group != null) ? Group.getStringValue("group_id", "") : "";
    FInitials = membershipInfo.getStringValue("initials", "");
  }
}
