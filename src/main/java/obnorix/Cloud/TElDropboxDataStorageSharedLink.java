package obnorix.Cloud;

import java.util.Date;

import obnorix.Base.SBDateUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElJsonObject;
import obnorix.Base.TElStream;

/*
* Information about a shared link.
* This structure is used to report various information related to shared links
*/
public class TElDropboxDataStorageSharedLink extends TElDropboxDataStorageSharedObject {

	protected boolean FCanRevoke, FFolder;
	protected Date FClientModified, FServerModified, FExpires;
	protected TSBDropboxSharedObjectVisibility FRequestedVisibility, FResolvedVisibility;
	protected TSBDropboxSharedObjectAccessFailureReason FRevokeFailureReason;
	protected long FSize;
	protected String FRevision, FID, FPathLower, FContentOwnerTeamName, FContentOwnerTeamID, FLink;
	protected String FTag;
	protected TElDropboxTeamMemberInfo FTeamMemberInfo;
	protected TElDropboxDataStorage FStorage;

	/**
	 * Leaves the storage and team member info unset; the storage constructor sets both.
	 */
	public TElDropboxDataStorageSharedLink() {
	}

	/*
	 * A constructor for the object.
	 * @param storage Owner object
	 */
	public TElDropboxDataStorageSharedLink(TElDropboxDataStorage storage) {
		super();
		this.FStorage = storage;
		// Team member info must exist before reset(), which resets it in place.
		this.FTeamMemberInfo = new TElDropboxTeamMemberInfo();
		reset();
	}

	public final void reset() {
		FLink = FName = "";
		FCanRevoke = false;
		FRequestedVisibility = FResolvedVisibility = TSBDropboxSharedObjectVisibility.sovUnknown;
		FRevokeFailureReason = TSBDropboxSharedObjectAccessFailureReason.afrUnknown;
		FClientModified = FServerModified = SBDateUtils.emptyDateTime();
		FRevision = "";
		// -1 marks an unknown size; it stays so for folders and unrecognised tags.
		FSize = -1;
		FID = "";
		FExpires = SBDateUtils.emptyDateTime();
		FPathLower = "";
		FTeamMemberInfo.reset();
		FContentOwnerTeamID = FContentOwnerTeamName = "";
		FFolder = false;
	}

	public final void loadFromJSON(TElJsonObject json) {
		String s;

		// Resets first, so keys absent from this response read as the defaults, not as values from
		// an earlier load. An unknown .tag leaves everything at defaults except FTag.
		reset();
		// FTag is assigned inside the condition and is kept even when it is neither "file" nor
		// "folder".
		if (SBStrUtils.stringEquals(FTag = json.getStringValue(".tag", ""), "file") || SBStrUtils.stringEquals(FTag, "folder")) {
			// Reading global data
			FLink = json.getStringValue("url", "");
			FName = json.getStringValue("name", "");

			// Reading link permissions
			TElJsonObject obj = json.getObjectIfExists("link_permissions");
			if (obj != null) {
				FCanRevoke = obj.getBooleanValue("can_revoke", false);

				Object o = obj.getObjectIfExists("resolved_visibility");
				if (o != null) {
					s = ((TElJsonObject)o).getStringValue(".tag", "");
					if ((s != null) && (s.length()>0))
						FResolvedVisibility = SBDropboxDataStorage.strToSharedObjectVisibility(s);
				}

				o = obj.getObjectIfExists("requested_visibility");
				if (o != null) {
					s = ((TElJsonObject)o).getStringValue(".tag", "");
					if ((s != null) && (s.length()>0))
						FRequestedVisibility = SBDropboxDataStorage.strToSharedObjectVisibility(s);
				}

				o = obj.getObjectIfExists("revoke_failure_reason");
				if (o != null) {
					s = ((TElJsonObject)o).getStringValue(".tag", "");
					if ((s != null) && (s.length()>0))
						FRevokeFailureReason = SBDropboxDataStorage.strToObjectAccessFailureReason(s);
				}
			}

			// Reading ID and time information
			FID = json.getStringValue("id", "");

			s = json.getStringValue("expires", "");
			if ((s != null) && (s.length()>0))
				FExpires = SBDateUtils.iso8601TimeToDateTime(s);

			FPathLower = json.getStringValue("path_lower", "");

			// Reading team information
			obj = json.getObjectIfExists("team_member_info");
			if (obj != null) {
				TElJsonObject obj2 = (TElJsonObject)obj.getObjectIfExists("team_info");
				if (obj2 != null) {
					s = obj2.getStringValue("id", "");
					// When team_info is absent, team ID and name keep their reset values.
					FTeamMemberInfo.FTeamID = s;

					s = obj2.getStringValue("name", "");
					FTeamMemberInfo.FTeamName = s;
				}

				s = obj.getStringValue("display_name", "");
				FTeamMemberInfo.FDisplayName = s;

				s = obj.getStringValue("member_id", "");
				FTeamMemberInfo.FMemberID = s;
			}

			TElJsonObject obj2 = (TElJsonObject)json.getObjectIfExists("content_owner_team_info");
			if (obj2 != null) {
				FContentOwnerTeamID = obj2.getStringValue("id", "");
				FContentOwnerTeamName = obj2.getStringValue("name", "");
			}

			// Any accepted tag other than "file" is a folder. Size, revision and modification
			// times are read only for files, so a folder keeps size -1 and empty dates.
			if (!SBStrUtils.stringEquals(FTag, "file")) {
				FFolder = true;
			}
			else {
				FFolder = false;

				s = json.getStringValue("client_modified", "");
				if ((s != null) && (s.length()>0))
					FClientModified = SBDateUtils.iso8601TimeToDateTime(s);

				s = json.getStringValue("server_modified");
				// A missing or empty server_modified explicitly yields the empty date.
				FServerModified = (s != null) && (s.length()>0) ? SBDateUtils.iso8601TimeToDateTime(s) : SBDateUtils.emptyDateTime();

				FRevision = json.getStringValue("rev");

				FSize = json.getIntegerValue("size");
			}
		}
	}


	/*
	 * Reads data from the shared link with the password, if it is required for access.
	 * @param password Password for the shared link
	 * @param path Path inside the shared link; this can be an empty string
	 * @param stream Stream to read data into
	 */
	public final void read(String password, String path, TElStream stream) {
		// Every operation on the link is addressed by the URL in FLink, which loadFromJSON fills.
		FStorage.readSharedLink(FLink, password, path, stream);
	}

	@Override
	public void refresh() {
		// Queries with two empty strings and this object as the target, so the result is written
		// into it.
		FStorage.sharingGetSharedLinkMetadata(FLink, "", "", this);
	}

	/*
	 * Modifies properties of the shared link.
	 * @param visibility Link visibility
	 * @param password Link password, empty string means reset
	 * @param expires Lifetime of the link, if applicable
	 * @param clearExpiration If set to True, the expiration parameter will be ignored and expiration date will be removed
	 */
	public final void modify(TSBDropboxSharedObjectVisibility visibility, String password, Date expires, boolean clearExpiration) {
		FStorage.modifySharedLink(FLink, visibility, password, expires, clearExpiration);
	}


	public final void read(TElStream stream) {
		FStorage.readSharedLink(FLink, stream);
	}

	/*
	 * Revokes active sharing links.
	 */
	public final void revoke() {
		FStorage.revokeSharedLink(FLink);
	}

	/*
	 * Checks whether the object is linked to a real server-provided data portion.
	 */
	@Override
	public boolean exists() {
		boolean result = false;

		// The link URL is the key: an empty link answers false with no server call. A lookup
		// failure counts as not existing, and the fetched copy is freed.
		if ((FLink != null) && (FLink.length()>0)) {
			TElDropboxDataStorageSharedLink temp;

			try {
				temp = FStorage.acquireSharedLink(FLink);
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
		try {
			reset();
			Object[] os = {FTeamMemberInfo};
			SBUtils.freeAndNil(os);
			FTeamMemberInfo = (TElDropboxTeamMemberInfo) os[0];
		}
		finally {
			super.Destroy();
		}
	}

	public boolean getCanRevoke(){
		return FCanRevoke;
	}

	public Date getClientModified(){
		return FClientModified;
	}

	public String getContentOwnerTeamID(){
		return FContentOwnerTeamID;
	}

	public String getContentOwnerTeamName(){
		return FContentOwnerTeamName;
	}

	public Date getExpires(){
		return FExpires;
	}

	public boolean getFolder(){
		return FFolder;
	}

	public String getID(){
		return FID;
	}

	public String getLink(){
		return FLink;
	}

	public String getPathLower(){
		return FPathLower;
	}

	public TSBDropboxSharedObjectVisibility getRequestedVisibility(){
		return FRequestedVisibility;
	}

	public TSBDropboxSharedObjectVisibility getResolvedVisibility(){
		return FResolvedVisibility;
	}

	public String getRevision(){
		return FRevision;
	}

	public TSBDropboxSharedObjectAccessFailureReason getRevokeFailureReason(){
		return FRevokeFailureReason;
	}

	public Date getServerModified(){
		return FServerModified;
	}

	public long getSize(){
		return FSize;
	}

	/**
	 * Returns the inherited tag, not the JSON .tag value held in FTag.
	 */
	@Override
	public Object getTag(){
		return super.getTag();
	}

	public TElDropboxTeamMemberInfo getTeamMemberInfo(){
		return FTeamMemberInfo;
	}

}
