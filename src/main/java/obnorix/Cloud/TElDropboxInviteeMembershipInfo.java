package obnorix.Cloud;

import obnorix.Base.TElJsonObject;
import obnorix.Base.TSBBaseObject;

/**
 * Membership of one invitee in a shared item: the invited e-mail address and, once the
 * invitation is taken up, the user's account.
 */
public class TElDropboxInviteeMembershipInfo extends TSBBaseObject
{
  protected String FInviteeEmail = "";
  protected String FInitials = "";
  protected String FUserAccountID = "";
  protected String FUserTeamMemberID = "";

  public String getInviteeEmail() { return FInviteeEmail; }
  public String getInitials() { return FInitials; }
  public String getUserAccountID() { return FUserAccountID; }
  public String getUserTeamMemberID() { return FUserTeamMemberID; }

  /** Values missing from the JSON stay empty. */
  public final void loadFromJSON(TElJsonObject membershipInfo)
  {
    TElJsonObject Invitee = membershipInfo.getObjectIfExists("invitee");
    FInviteeEmail = (Invitee != null) ? Invitee.getStringValue("email", "") : "";
    FInitials = membershipInfo.getStringValue("initials", "");
    TElJsonObject User = membershipInfo.getObjectIfExists("user");
    FUserAccountID = (User != null) ? User.getStringValue("account_id", "") : "";
    FUserTeamMemberID = (User != null) ? User.getStringValue("team_member_id", "") : "";
  }
}
