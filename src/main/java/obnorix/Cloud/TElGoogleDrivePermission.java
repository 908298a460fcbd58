/*
 * Models one sharing permission on a Google Drive object: whom it applies to, its role and scope,
 * and whether the file can be discovered. The permission keeps a reference to its owning Drive
 * object. Every server call goes through that owner's storage and uses the owner's ID and this
 * permission's ID; getStorage throws when no owner is set. load fills the permission from a
 * drive#permission JSON object and refresh re-fetches it, while setRole, transferOwnership and
 * delete change it on the server.
 */
package obnorix.Cloud;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDumper;
import obnorix.Base.TElJsonObject;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBDumperDetailLevel;

public class TElGoogleDrivePermission extends TSBBaseObject {
	static {
		fpc_init_typed_consts_helper();
	}
	protected boolean FAllowFileDiscovery;
	protected String FDomain;
	protected String FEmailAddress;
	protected String FID;
	protected String FName;
	/**
	 * Set by the owning constructor; clone_2 reuses it, assign leaves it alone, and delete sets it
	 * to null.
	 */
	protected TElGoogleDriveDataStorageObject FOwner;
	protected String FPhotoLink;
	protected TSBGoogleDriveUserRole FRole;
	protected TSBGoogleDrivePermissionScope FScope;
	/* constructor */ public TElGoogleDrivePermission() {
		super();
	}
	/* constructor */ public TElGoogleDrivePermission(TElGoogleDriveDataStorageObject owner) {
		super();
		FOwner = owner;
		FID = SBStrUtils.EmptyString;
		FName = SBStrUtils.EmptyString;
		FPhotoLink = SBStrUtils.EmptyString;
		FRole = TSBGoogleDriveUserRole.gdurReader;;
		FScope = TSBGoogleDrivePermissionScope.gdpsUser;
		FEmailAddress = FDomain = SBStrUtils.EmptyString;
		FAllowFileDiscovery = false;
	}  
	public static void fpc_init_typed_consts_helper() {
	}
	/**
	 * Each string field passes through SBUtils.releaseString inside a one-element array and takes
	 * back what is left there, before the base destructor runs.
	 */
	@Override
	public /* destructor */ void Destroy() {
		{
			String[] s = new String[1];
			ArrayHelper.initStrings(s, 0);
			s[0] = FID;
			SBUtils.releaseString(s);
			FID = s[0];
		
		}
		{
			String[] s = new String[1];
			ArrayHelper.initStrings(s, 0);
			s[0] = FName;
			SBUtils.releaseString(s);
			FName = s[0];
		
		}
		{
			String[] s = new String[1];
			ArrayHelper.initStrings(s, 0);
			s[0] = FPhotoLink;
			SBUtils.releaseString(s);
			FPhotoLink = s[0];
		
		}
		{
			String[] s = new String[1];
			ArrayHelper.initStrings(s, 0);
			s[0] = FEmailAddress;
			SBUtils.releaseString(s);
			FEmailAddress = s[0];
		
		}
		{
			String[] s = new String[1];
			ArrayHelper.initStrings(s, 0);
			s[0] = FDomain;
			SBUtils.releaseString(s);
			FDomain = s[0];
		
		}
		super.Destroy();
	}
	/**
	 * Copies every field except FOwner, so the target stays bound to its own owner.
	 */
	public final void assign(TElGoogleDrivePermission source) {
		FScope = source.FScope;
		FID = source.FID;
		FName = source.FName;
		FPhotoLink = source.FPhotoLink;
		FRole = source.FRole;
		FEmailAddress = source.FEmailAddress;
		FDomain = source.FDomain;
		FAllowFileDiscovery = source.FAllowFileDiscovery;
	}
	public final void clear() {
		FID = SBStrUtils.EmptyString;
		FName = SBStrUtils.EmptyString;
		FPhotoLink = SBStrUtils.EmptyString;
		FRole = TSBGoogleDriveUserRole.gdurReader;
		FScope = TSBGoogleDrivePermissionScope.gdpsUser;
		FEmailAddress = FDomain = SBStrUtils.EmptyString;
		FAllowFileDiscovery = false;
	}
	/**
	 * The copy gets this permission's owner through the constructor, then takes the other fields
	 * from assign.
	 */
	public final TElGoogleDrivePermission clone_2() {
		TElGoogleDrivePermission result = new TElGoogleDrivePermission(FOwner);
		result.assign(this);
		return result;
	}
	/**
	 * The server delete runs first, so if it throws, the permission stays in the owner's list and
	 * keeps its owner. Otherwise it is removed from that list and detached.
	 */
	public final void delete() {
		getStorage().permissionDelete(FOwner.getID(), FID);
		FOwner.getPermissions().FList.remove(this);
		FOwner = null;
	}
	public boolean getAllowFileDiscovery() {
		return FAllowFileDiscovery;
	}
	public String getDomain() {
		return FDomain;
	}
	public String getEmailAddress() {
		return FEmailAddress;
	}
	public String getID() {
		return FID;
	}
	public String getName() {
		return FName;
	}
	public TElGoogleDriveDataStorageObject getOwner() {
		return FOwner;
	}
	public String getPhotoLink() {
		return FPhotoLink;
	}
	public TSBGoogleDriveUserRole getRole() {
		TSBGoogleDriveUserRole result = TSBGoogleDriveUserRole.gdurReader;
		result = FRole;
		return result;
	}
	public TSBGoogleDrivePermissionScope getScope() {
		TSBGoogleDrivePermissionScope result = TSBGoogleDrivePermissionScope.gdpsUser;
		result = FScope;
		return result;
	}
	/**
	 * Error 129043 follows both from the no-argument constructor and from any call after delete.
	 */
	public final TElGoogleDriveDataStorage getStorage() {
		if (FOwner == null)
			throw new EElGoogleDriveDataStorageError(129043, "Google Drive data storage not found");
		else
			return FOwner.getStorage();
	}
	public final void load(TElJsonObject json, boolean update) {
		// When a global dumper exists and its level ordinal is nonzero, the raw JSON text and the
		// update flag are written at debug level before parsing.
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
			TElDumper dumper = SBDumper.Dumper;
			{
				TSBDumperDetailLevel level = TSBDumperDetailLevel.ddlDebug;
				String objectID = getInternalObjectID();
				String[] parts = new String[1];
				ArrayHelper.initStrings(parts, 0);
				parts[0] = "";
				ArrayHelper.concat("Data: ", json.getText(), parts);
				{
					String text = parts[0];
					dumper.writeString(level, objectID, "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDrivePermission", "Load", text);
				}
			}
			dumper = SBDumper.Dumper;
			{
				TSBDumperDetailLevel level = TSBDumperDetailLevel.ddlDebug;
				String objectID = getInternalObjectID();
				String[] parts = new String[1];
				ArrayHelper.initStrings(parts, 0);
				parts[0] = "";
				ArrayHelper.concat("Update: ", SBUtils.sbBoolToStr(update), parts);
				{
					String text = parts[0];
					dumper.writeString(level, objectID, "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDrivePermission", "Load", text);
				}
			}
		}
		// Without update the fields are reset first, so keys absent from json end at the defaults
		// instead of keeping the old values.
		if (!update)
			clear();
		// An absent or empty kind is accepted; any other value that does not match
		// drive#permission raises error 129067.
		String kind = json.getStringValue("kind", SBStrUtils.EmptyString);
		if (!SBStrUtils.stringIsEmpty(kind) && !SBStrUtils.stringEquals(kind, "drive#permission", true))
			throw new EElGoogleDriveDataStorageError(129067, "Unexpected object kind: \"%s\"; expected: \"%s\"", kind, "drive#permission");
		FID = json.getStringValue("id", FID);
		FName = json.getStringValue("displayName", FName);
		FPhotoLink = json.getStringValue("photoLink", FPhotoLink);
		FEmailAddress = json.getStringValue("emailAddress", FEmailAddress);
		FDomain = json.getStringValue("domain", FDomain);
		FAllowFileDiscovery = json.getBooleanValue("allowFileDiscovery", FAllowFileDiscovery);
		// The type string maps to the scope and the role string to the role, each with the current
		// value passed as the fallback.
		FScope = SBGoogleDriveDataStorage.strToAccountTypeDef(json.getStringValue("type", SBStrUtils.EmptyString), FScope);
		FRole = SBGoogleDriveDataStorage.strToUserRoleDef(json.getStringValue("role", SBStrUtils.EmptyString), FRole);
	}
	public final void refresh() {
		// The field list matches the keys load reads, and this object is passed to the storage
		// along with it.
		getStorage().permissionGet(FOwner.getID(), FID, "domain,emailAddress,id,kind,displayName,photoLink,role,type,allowFileDiscovery", this);
	}
	public final void setRole(TSBGoogleDriveUserRole role) {
		// No request is sent when the new role has the same ordinal as FRole.
		if (role.fpcOrdinal() != FRole.fpcOrdinal())
			getStorage().permissionSet(FOwner.getID(), FID, role, true, false, SBStrUtils.EmptyString, this);
	}
	public final void transferOwnership() {
		// Same storage call as setRole, but with the owner role and the second flag true, and it
		// is sent even if the role is already owner.
		getStorage().permissionSet(FOwner.getID(), FID, TSBGoogleDriveUserRole.gdurOwner, true, true, SBStrUtils.EmptyString, this);
	}
}
