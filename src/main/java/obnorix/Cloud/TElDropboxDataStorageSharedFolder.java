package obnorix.Cloud;

import app.crypto.support.AlgorithmBitSet;

import java.util.Date;

import obnorix.Base.SBDateUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElJsonArray;
import obnorix.Base.TElJsonObject;
import obnorix.Base.TElSet;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBString;

/*
* Information about a shared folder.
*/
public class TElDropboxDataStorageSharedFolder extends TElDropboxDataStorageSharedObject {

	/**
	 * Owner storage; every server operation on this folder is delegated to it.
	 */
	protected TElDropboxDataStorage FStorage;

	protected TElDropboxSharedFolderPermissions FPermissions;
	protected TSBDropboxObjectAccessLevel FAccessLevel;
	protected boolean FIsInsideTeamFolder, FIsTeamFolder;
	protected TSBDropboxACLUpdatePolicy FAclUpdatePolicy;
	protected TSBDropboxSharedLinkPolicy FSharedLinkPolicy;
	protected TSBDropboxObjectUserPolicy FResolvedMemberPolicy, FMemberPolicy;
	protected String FPreviewURL, FSharedFolderID;
	protected Date FTimeInvited;
	protected String FOwnerTeamID, FOwnerTeamName;
	protected String FParentSharedFolderID, FPathLower;

	/*
	 * Invites other users or groups to a shared folder
	 * @param members List of user or group names
	 * @param accessLevel Access level to be given to the members
	 * @param customMessage Custom message included in the invitation
	 * @param sendEmail If set to True, an email notifying the users about the invitation will be sent
	 */
	public final void inviteUsers(TElStringList members, TSBDropboxObjectAccessLevel accessLevel, String customMessage, boolean sendEmail) {

		// Every ID-based operation checks this first: a null or empty shared folder ID throws
		// error 129088 before any server call is made.
		if ((FSharedFolderID == null) || (FSharedFolderID.length() == 0))
			throw new EElDropboxDataStorageError(129088, "Folder is not shared");

		this.FStorage.inviteFolderUsers(this.FSharedFolderID, members, accessLevel, customMessage, sendEmail);
	}	/* inviteUsers() */

	/**
	 * Sets neither the storage nor the permissions object; the storage constructor sets both.
	 */
	public TElDropboxDataStorageSharedFolder() {
		super();
	}

	/**
	 * Unlike the shared link parser, this does not reset first. Access level, policies, owner
	 * team, invitation time and permissions keep their previous values when their keys are absent,
	 * while the plain string fields fall back to an empty string.
	 */
	public final void loadFromJSON(TElJsonObject json) {
		TElJsonObject obj;

		obj = json.getObjectIfExists("access_type");
		if (obj != null)
			FAccessLevel = SBDropboxDataStorage.strToObjectAccessLevel(obj.getStringValue(".tag", ""));

		FIsInsideTeamFolder = json.getBooleanValue("is_inside_team_folder", false);

		FIsTeamFolder = json.getBooleanValue("is_team_folder", false);

		obj = json.getObjectIfExists("policy");
		if (obj != null) {
			TElJsonObject obj2 = obj.getObjectIfExists("acl_update_policy");
			if (obj2 != null) {
				String s = obj2.getStringValue(".tag", "");
				// An empty tag leaves the current policy unchanged rather than converting an empty
				// string.
				if ((s != null) && (s.length()>0))
					FAclUpdatePolicy = SBDropboxDataStorage.strToACLUpdatePolicy(s);
			}
			obj2 = obj.getObjectIfExists("shared_link_policy");
			if (obj2 != null) {
				String s = obj2.getStringValue(".tag", "");
				if ((s != null) && (s.length()>0))
					FSharedLinkPolicy = SBDropboxDataStorage.strToSharedLinkPolicy(s);
			}
			obj2 = obj.getObjectIfExists("member_policy");
			if (obj2 != null) {
				String s = obj2.getStringValue(".tag", "");
				if ((s != null) && (s.length()>0))
					FMemberPolicy = SBDropboxDataStorage.strToObjectUserPolicy(s);
			}
			obj2 = obj.getObjectIfExists("resolved_member_policy");
			if (obj2 != null) {
				String s = obj2.getStringValue(".tag", "");
				if ((s != null) && (s.length()>0))
					FResolvedMemberPolicy = SBDropboxDataStorage.strToObjectUserPolicy(s);
			}
		}

		FPreviewURL = json.getStringValue("preview_url", "");

		FSharedFolderID = json.getStringValue("shared_folder_id", "");

		// Without a time_invited value the previous date is kept; with one it is parsed as ISO
		// 8601.
		String s = json.getStringValue("time_invited", "");
		if ((s != null) && (s.length()>0))
			FTimeInvited = SBDateUtils.iso8601TimeToDateTime(s);

		obj = json.getObjectIfExists("owner_team");
		if (obj != null) {
			FOwnerTeamID = obj.getStringValue("id", "");
			FOwnerTeamName = obj.getStringValue("name", "");
		}

		FParentSharedFolderID = json.getStringValue("parent_shared_folder_id", "");

		FPathLower = json.getStringValue("path_lower", "");

		// Permissions are loaded into the existing collection, not a new one.
		TElJsonArray arr = json.getArrayIfExists("permissions");
		if (arr != null)
			FPermissions.loadFromJSON(arr);

	}

	/*
	 * Mounts a folder.
	 */
	public final void mount() {

		if ((FSharedFolderID == null) || (FSharedFolderID.length() == 0))
			throw new EElDropboxDataStorageError(129088, "Folder is not shared");

		this.FStorage.mountFolder(this.FSharedFolderID);
	}

	/*
	 * Updates the object with fresh data from the server
	 */
	@Override
	public void refresh() {
		if ((FSharedFolderID == null) || (FSharedFolderID.length() == 0))
			throw new EElDropboxDataStorageError(129088, "Folder is not shared");


		// This object is passed as the target, so the fetched metadata is written into it.
		this.FStorage.sharingGetFolderMetadata(this.FSharedFolderID, TElSet.assign(new AlgorithmBitSet()), this);
	}

	/*
	 * Cancels the current user's access to the folder.
	 * @param leaveCopy Whether a copy of the folder should remain with the user.
	 */
	public final void relinquishAccess(boolean leaveCopy) {
		if ((FSharedFolderID == null) || (FSharedFolderID.length() == 0))
			throw new EElDropboxDataStorageError(129088, "Folder is not shared");

		this.FStorage.relinquishFolderAccess(this.FSharedFolderID, leaveCopy);
	}

	/*
	 * Removes a user from a shared folder.
	 * @param member The name of the member to remove.
	 * @param leaveCopy Whether a copy of the folder should remain with the user.
	 */
	public final void removeUser(String member, boolean leaveCopy) {
		if ((FSharedFolderID == null) || (FSharedFolderID.length() == 0))
			throw new EElDropboxDataStorageError(129088, "Folder is not shared");

		FStorage.removeFolderUser(FSharedFolderID, member, leaveCopy);
	}

	/**
	 * Restores the unknown and empty defaults. The permissions object is cleared in place, so a
	 * reference taken from getPermissions stays the same object.
	 */
	public final void reset() {

		FAccessLevel = TSBDropboxObjectAccessLevel.alUnknown;
		FIsInsideTeamFolder = FIsTeamFolder = false;
		FAclUpdatePolicy = TSBDropboxACLUpdatePolicy.aupUnknown;
		FSharedLinkPolicy = TSBDropboxSharedLinkPolicy.slpUnknown;
		FResolvedMemberPolicy = FMemberPolicy = TSBDropboxObjectUserPolicy.oupUnknown;
		FPreviewURL = FSharedFolderID = "";
		FTimeInvited = SBDateUtils.emptyDateTime();
		FOwnerTeamID = FOwnerTeamName = "";
		FParentSharedFolderID = FPathLower = "";
		FPermissions.reset();
	}

	/*
	 * Shares a folder.
	 * @param memberPolicy Who can be a member of this shared folder
	 * @param aclUpdatePolicy Who can add and remove members
	 * @param sharedLinkPolicy Who links can be shared with
	 */
	public final void share(TSBDropboxObjectUserPolicy memberPolicy, TSBDropboxACLUpdatePolicy aclUpdatePolicy, TSBDropboxSharedLinkPolicy sharedLinkPolicy) {
		// Sharing is addressed by FPathLower, not by ID, so this is the one folder operation that
		// works before the folder is shared.
		TSBString propFolderID = new TSBString();
		TSBString.assign("").fpcDeepCopy(propFolderID);

		FStorage.shareFolder(FPathLower, memberPolicy, aclUpdatePolicy, sharedLinkPolicy, propFolderID);
		// The server-assigned ID comes back through the out-parameter, and once it is stored the
		// ID-based operations stop throwing. If shareFolder throws, the old ID is kept.
		FSharedFolderID = TSBString.assign(propFolderID);
	}

	public final void unmount() {
		if ((FSharedFolderID == null) || (FSharedFolderID.length() == 0))
			throw new EElDropboxDataStorageError(129088, "Folder is not shared");

		FStorage.unmountFolder(FSharedFolderID);
	}

	/*
	 * Unshares a folder.
	 * @param leaveCopies If set to True, the folder contents will stay in the users' Dropbox accounts, otherwise it will be taken away from them.
	 */
	public final void unshare(boolean leaveCopies) {
		if ((FSharedFolderID == null) || (FSharedFolderID.length() == 0))
			throw new EElDropboxDataStorageError(129088, "Folder is not shared");

		FStorage.unshareFolder(FSharedFolderID, leaveCopies);
	}

	/*
	 * Updates the sharing policy for this folder.
	 * @param memberPolicy Who can be a member of this shared folder
	 * @param aclUpdatePolicy Who can add and remove members
	 * @param sharedLinkPolicy Who links can be shared with
	 */
	public final void updatePolicy(TSBDropboxObjectUserPolicy memberPolicy, TSBDropboxACLUpdatePolicy aclUpdatePolicy, TSBDropboxSharedLinkPolicy sharedLinkPolicy) {
		if ((FSharedFolderID == null) || (FSharedFolderID.length() == 0))
			throw new EElDropboxDataStorageError(129088, "Folder is not shared");

		FStorage.updateFolderPolicy(FSharedFolderID, memberPolicy, aclUpdatePolicy, sharedLinkPolicy);
	}

	/*
	 * Changes the access level for a team member of a shared folder.
	 * @param member The name of the member to update.
	 * @param accessLevel The new access level to give to the member.
	 */
	public final void updateUser(String member, TSBDropboxObjectAccessLevel accessLevel) {
		if ((FSharedFolderID == null) || (FSharedFolderID.length() == 0))
			throw new EElDropboxDataStorageError(129088, "Folder is not shared");

		FStorage.updateFolderUser(FSharedFolderID, member, accessLevel);
	}

	/*
	 * A simple constructor for the object
	 * @param storage Owner object
	 */
	public TElDropboxDataStorageSharedFolder(TElDropboxDataStorage storage) {
		super();
		this.FStorage = storage;
		// Permissions must be created before reset(), which resets them in place.
		FPermissions = new TElDropboxSharedFolderPermissions();
		reset();
	}

	/*
	 * Checks whether the object is linked to a real server-provided data portion.
	 */
	@Override
	public boolean exists() {
		// An empty ID answers false without contacting the server. Otherwise a fresh copy is
		// fetched by ID, any failure counts as not existing, and the copy is freed afterwards with
		// errors from freeing ignored.
		boolean result = false;

		if ((FSharedFolderID != null) && (FSharedFolderID.length()>0)) {
			TElDropboxDataStorageSharedFolder temp;

			try {
				temp = FStorage.acquireSharedFolder(FSharedFolderID);
				result = (temp != null);
			} catch (Throwable e) {
				return result;
			}

			try {
				Object[] os = {temp};
				SBUtils.freeAndNil(os);
			} catch (Throwable e) { }
		}

		return result;
	}

	@Override
	public void Destroy() {
		// Fields are reset before the permissions are freed, and super.Destroy runs even if that
		// fails.
		try {
			reset();
			Object[] os = {FPermissions};
			SBUtils.freeAndNil(os);
			FPermissions = (TElDropboxSharedFolderPermissions) os[0];
		}
		finally {
			super.Destroy();
		}
	}

	public TSBDropboxObjectAccessLevel getAccessLevel() {
		return FAccessLevel;
	}

	public TSBDropboxACLUpdatePolicy getAclUpdatePolicy() {
		return FAclUpdatePolicy;
	}

	public boolean getIsInsideTeamFolder() {
		return FIsInsideTeamFolder;
	}

	public boolean getIsTeamFolder() {
		return FIsTeamFolder;
	}

	public TSBDropboxObjectUserPolicy getMemberPolicy() {
		return FMemberPolicy;
	}

	public String getOwnerTeamID() {
		return FOwnerTeamID;
	}

	public String getOwnerTeamName() {
		return FOwnerTeamName;
	}

	public String getParentSharedFolderID() {
		return FParentSharedFolderID;
	}

	public String getPathLower() {
		return FPathLower;
	}

	public TElDropboxSharedFolderPermissions getPermissions() {
		return FPermissions;
	}

	public String getPreviewURL() {
		return FPreviewURL;
	}

	public TSBDropboxObjectUserPolicy getResolvedMemberPolicy() {
		return FResolvedMemberPolicy;
	}

	public String getSharedFolderID() {
		return FSharedFolderID;
	}

	public TSBDropboxSharedLinkPolicy getSharedLinkPolicy() {
		return FSharedLinkPolicy;
	}

	public Date getTimeInvited() {
		return FTimeInvited;
	}
}
