/*
 * Holds the profile and team details of one Dropbox account, filled in by load from a JSON object
 * and refreshed by asking the owner storage to fetch the account again for this instance. The
 * constructor that takes a storage sets every string to empty and every policy or type enum to its
 * unknown member, while the no-argument constructor leaves them at Java defaults with no storage.
 * getStorage guards every use of the owner storage, so refresh fails when none is assigned.
 * Destroy passes each string field through SBUtils.releaseString and then drops the storage
 * reference.
 */
package obnorix.Cloud;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElJsonObject;

/**
* This class includes the information about the Dropbox account.
**/
public class TElDropboxAccountInfo extends obnorix.Base.TSBBaseObject
{
	protected String FAbbreviatedName;
	protected String FAccountID;
	/**
	 * Set from the ".tag" member of the "account_type" object during load; datUnknown after the
	 * storage constructor.
	 */
	protected TSBDropboxAccountType FAccountType;
	protected String FCountry;
	protected boolean FDisabled;
	protected String FDisplayName;
	protected String FEmail;
	protected boolean FEmailVerified;
	protected String FFamiliarName;
	protected String FGivenName;
	protected boolean FIsPaired;
	protected String FLocale;
	protected String FProfilePhotoUrl;
	protected String FReferralLink;
	protected String FSurname;
	protected String FTeamID;
	protected String FTeamMemberID;
	protected String FTeamName;
	protected TSBDropboxSharedFolderJoinPolicy FTeamSharedFolderJoinPolicy;
	protected TSBDropboxSharedFolderMemberPolicy FTeamSharedFolderMemberPolicy;
	protected TSBDropboxSharedLinkCreatePolicy FTeamSharedLinkCreatePolicy;
	/**
	 * Owner storage used by refresh through getStorage; null after the no-argument constructor and
	 * after Destroy.
	 */
	protected TElDropboxDataStorage FStorage;
	
	
	
	/**
	* Returns the abbreviated name of the user.
	**/
	public String getAbbreviatedName()
	{
		return FAbbreviatedName;
	}
	
	/**
	* Returns the identifier of the user's Dropbox account.
	**/
	public String getAccountID()
	{
		return FAccountID;
	}
	
	/**
	* Returns the country of the user's account.
	**/
	public String getCountry()
	{
		return FCountry;
	}
	
	/**
	* Returns whether account is disabled or not.
	**/
	public boolean getDisabled()
	{
		return FDisabled;
	}
	
	/**
	* Returns the display name of the Dropbox user.
	**/
	public String getDisplayName()
	{
		return FDisplayName;
	}
	
	/**
	* Returns the email currently associated with the user's account.
	**/
	public String getEmail()
	{
		return FEmail;
	}
	
	/**
	* <p>Returns whether the user has verified their email associated with the account.
	* <p>False if the user has not verified their email; true - otherwise.
	**/
	public boolean getEmailVerified()
	{
		return FEmailVerified;
	}
	
	/**
	* Returns the familiar name of the user.
	**/
	public String getFamiliarName()
	{
		return FFamiliarName;
	}
	
	/**
	* Returns the given name (first name) of the user.
	**/
	public String getGivenName()
	{
		return FGivenName;
	}
	
	/**
	* Returns whether the account is paired.
	**/
	public boolean getIsPaired()
	{
		return FIsPaired;
	}
	
	/**
	* Returns the locale of the user.
	**/
	public String getLocale()
	{
		return FLocale;
	}
	
	/**
	* Returns the URL for the photo of the user.
	**/
	public String getProfilePhotoUrl()
	{
		return FProfilePhotoUrl;
	}
	
	/**
	* Returns the user's referral link.
	**/
	public String getReferralLink()
	{
		return FReferralLink;
	}
	
	/**
	 * Throws error code 129043 instead of returning null, so callers such as refresh fail early
	 * when the object was built without a storage or has already been destroyed.
	 */
	public final TElDropboxDataStorage getStorage()
	{
		if (FStorage == null)
			throw new EElDropboxDataStorageError(129043, "No owner storage assigned");
		return FStorage;
	}
	
	/**
	* Returns the last name of the user.
	**/
	public String getSurname()
	{
		return FSurname;
	}
	
	/**
	* Returns the team's unique ID.
	**/
	public String getTeamID()
	{
		return FTeamID;
	}
	
	/**
	* Returns the user's unique team member ID.
	**/
	public String getTeamMemberID()
	{
		return FTeamMemberID;
	}
	
	/**
	* Returns the team's name.
	**/
	public String getTeamName()
	{
		return FTeamName;
	}
	
	/**
	* Returns the team's shared folder join policy.
	**/
	public TSBDropboxSharedFolderJoinPolicy getTeamSharedFolderJoinPolicy()
	{
		return FTeamSharedFolderJoinPolicy;
	}
	
	/**
	* Returns the team's shared folder member policy.
	**/
	public TSBDropboxSharedFolderMemberPolicy getTeamSharedFolderMemberPolicy()
	{
		return FTeamSharedFolderMemberPolicy;
	}
	
	/**
	* Returns the team's shared link creation policy.
	**/
	public TSBDropboxSharedLinkCreatePolicy getTeamSharedLinkCreatePolicy()
	{
		return FTeamSharedLinkCreatePolicy;
	}
	
	/**
	* Returns the account identifier.
	**/
	public String getUID()
	{
		// Returns the same field as getAccountID.
		return FAccountID;
	}
	
	/**
	* Loads the account information from a JSON object.
	**/
	public final void load(TElJsonObject json)
	{
		TElJsonObject child = null;
		TElJsonObject policy = null;
		// Read with the one-argument overload, unlike most keys below, which pass an explicit
		// default.
		FAccountID = json.getStringValue("account_id");
		// The account type is an object whose ".tag" string is mapped by SBDropboxDataStorage; if
		// the object is absent, FAccountType keeps the value it held before this call.
		child = json.getObjectIfExists("account_type");
		if (child != null)
			FAccountType = SBDropboxDataStorage.strToAccountType(child.getStringValue(".tag"));
		// These top-level reads each pass a default, an empty string or false, and overwrite the
		// field on every load.
		FCountry = json.getStringValue("country", SBStrUtils.EmptyString);
		FDisabled = json.getBooleanValue("disabled", false);
		FEmail = json.getStringValue("email", SBStrUtils.EmptyString);
		FEmailVerified = json.getBooleanValue("email_verified", false);
		FIsPaired = json.getBooleanValue("is_paired", false);
		FLocale = json.getStringValue("locale", SBStrUtils.EmptyString);
		FProfilePhotoUrl = json.getStringValue("profile_photo_url", SBStrUtils.EmptyString);
		FReferralLink = json.getStringValue("referral_link", SBStrUtils.EmptyString);
		FTeamMemberID = json.getStringValue("team_member_id", SBStrUtils.EmptyString);
		// The five name fields live in a nested "name" object; when it is absent they are not
		// assigned and keep whatever they held before, for example empty strings after the storage
		// constructor.
		child = json.getObjectIfExists("name");
		if (child != null)
		{
			FAbbreviatedName = child.getStringValue("abbreviated_name", SBStrUtils.EmptyString);
			FDisplayName = child.getStringValue("display_name", SBStrUtils.EmptyString);
			FFamiliarName = child.getStringValue("familiar_name", SBStrUtils.EmptyString);
			FGivenName = child.getStringValue("given_name", SBStrUtils.EmptyString);
			FSurname = child.getStringValue("surname", SBStrUtils.EmptyString);
		}
		// Team data is read only when team_member_id came back non-empty; otherwise the team ID,
		// name and policies are left untouched from earlier state.
		if (!SBStrUtils.stringIsEmpty(FTeamMemberID))
		{
			child = json.getObjectIfExists("team");
			if (child != null)
			{
				// Team id and name use the no-default overload, like account_id.
				FTeamID = child.getStringValue("id");
				FTeamName = child.getStringValue("name");
				// child is reused to point at "sharing_policies" inside "team"; from here on it no
				// longer refers to the team object.
				child = child.getObjectIfExists("sharing_policies");
				if (child != null)
				{
					// Each policy is an object whose ".tag" string, or an empty string when the
					// tag is missing, is mapped to an enum by SBDropboxDataStorage; a missing
					// policy object leaves the field unchanged.
					policy = child.getObjectIfExists("shared_folder_join_policy");
					if (policy != null)
						FTeamSharedFolderJoinPolicy = SBDropboxDataStorage.strToSharedFolderJoinPolicy(policy.getStringValue(".tag", SBStrUtils.EmptyString));
					policy = child.getObjectIfExists("shared_folder_member_policy");
					if (policy != null)
						FTeamSharedFolderMemberPolicy = SBDropboxDataStorage.strToSharedFolderMemberPolicy(policy.getStringValue(".tag", SBStrUtils.EmptyString));
					policy = child.getObjectIfExists("shared_link_create_policy");
					if (policy != null)
						FTeamSharedLinkCreatePolicy = SBDropboxDataStorage.strToSharedLinkCreatePolicy(policy.getStringValue(".tag", SBStrUtils.EmptyString));
				}
			}
		}
	}
	
	/**
	* Refreshes information about the current account.
	**/
	public final void refresh()
	{
		// Passes the stored account ID and this instance to the owner storage; throws through
		// getStorage when no storage is assigned.
		getStorage().usersGetAccount(FAccountID, this);
	}
	
	/**
	 * Empty; its only shown caller is the static initializer at the end of the class.
	 */
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	@Override
	public void Destroy()
	{
		// Each string field follows the same steps: it is placed in a one-element array, released
		// by SBUtils.releaseString, and then written back from the array, so the field ends up
		// holding whatever value releaseString leaves in the slot.
		String[] abbreviatedNameRef = new String[1];
		ArrayHelper.initString(abbreviatedNameRef, 0);
		abbreviatedNameRef[0] = FAbbreviatedName;
		SBUtils.releaseString(abbreviatedNameRef);
		FAbbreviatedName = abbreviatedNameRef[0];
		String[] accountIdRef = new String[1];
		ArrayHelper.initString(accountIdRef, 0);
		accountIdRef[0] = FAccountID;
		SBUtils.releaseString(accountIdRef);
		FAccountID = accountIdRef[0];
		String[] countryRef = new String[1];
		ArrayHelper.initString(countryRef, 0);
		countryRef[0] = FCountry;
		SBUtils.releaseString(countryRef);
		FCountry = countryRef[0];
		String[] displayNameRef = new String[1];
		ArrayHelper.initString(displayNameRef, 0);
		displayNameRef[0] = FDisplayName;
		SBUtils.releaseString(displayNameRef);
		FDisplayName = displayNameRef[0];
		String[] emailRef = new String[1];
		ArrayHelper.initString(emailRef, 0);
		emailRef[0] = FEmail;
		SBUtils.releaseString(emailRef);
		FEmail = emailRef[0];
		String[] familiarNameRef = new String[1];
		ArrayHelper.initString(familiarNameRef, 0);
		familiarNameRef[0] = FFamiliarName;
		SBUtils.releaseString(familiarNameRef);
		FFamiliarName = familiarNameRef[0];
		String[] givenNameRef = new String[1];
		ArrayHelper.initString(givenNameRef, 0);
		givenNameRef[0] = FGivenName;
		SBUtils.releaseString(givenNameRef);
		FGivenName = givenNameRef[0];
		String[] localeRef = new String[1];
		ArrayHelper.initString(localeRef, 0);
		localeRef[0] = FLocale;
		SBUtils.releaseString(localeRef);
		FLocale = localeRef[0];
		String[] profilePhotoUrlRef = new String[1];
		ArrayHelper.initString(profilePhotoUrlRef, 0);
		profilePhotoUrlRef[0] = FProfilePhotoUrl;
		SBUtils.releaseString(profilePhotoUrlRef);
		FProfilePhotoUrl = profilePhotoUrlRef[0];
		String[] referralLinkRef = new String[1];
		ArrayHelper.initString(referralLinkRef, 0);
		referralLinkRef[0] = FReferralLink;
		SBUtils.releaseString(referralLinkRef);
		FReferralLink = referralLinkRef[0];
		String[] surnameRef = new String[1];
		ArrayHelper.initString(surnameRef, 0);
		surnameRef[0] = FSurname;
		SBUtils.releaseString(surnameRef);
		FSurname = surnameRef[0];
		String[] teamIdRef = new String[1];
		ArrayHelper.initString(teamIdRef, 0);
		teamIdRef[0] = FTeamID;
		SBUtils.releaseString(teamIdRef);
		FTeamID = teamIdRef[0];
		String[] teamMemberIdRef = new String[1];
		ArrayHelper.initString(teamMemberIdRef, 0);
		teamMemberIdRef[0] = FTeamMemberID;
		SBUtils.releaseString(teamMemberIdRef);
		FTeamMemberID = teamMemberIdRef[0];
		String[] teamNameRef = new String[1];
		ArrayHelper.initString(teamNameRef, 0);
		teamNameRef[0] = FTeamName;
		SBUtils.releaseString(teamNameRef);
		FTeamName = teamNameRef[0];
		// Only the reference is cleared; the storage object itself is not freed here, and any
		// later getStorage or refresh call throws.
		FStorage = null;
		super.Destroy();
	}
	
	/**
	 * Runs no initialization: strings, enums and the storage stay null, so getters return null and
	 * refresh throws until a storage is assigned.
	 */
	public TElDropboxAccountInfo() {}
	
	/**
	 * Gives every field a non-null starting value, so getters return empty strings or unknown enum
	 * members before load is called.
	 */
	public TElDropboxAccountInfo(TElDropboxDataStorage aStorage)
	{
		super();
		FStorage = aStorage;
		// Chained assignment sets both the account ID and the abbreviated name to the empty
		// string.
		FAccountID = (FAbbreviatedName = SBStrUtils.EmptyString);
		FAccountType = TSBDropboxAccountType.datUnknown;
		FCountry = SBStrUtils.EmptyString;
		FDisabled = false;
		FDisplayName = SBStrUtils.EmptyString;
		FEmail = SBStrUtils.EmptyString;
		FEmailVerified = false;
		FFamiliarName = SBStrUtils.EmptyString;
		FGivenName = SBStrUtils.EmptyString;
		FIsPaired = false;
		FLocale = SBStrUtils.EmptyString;
		FProfilePhotoUrl = SBStrUtils.EmptyString;
		FReferralLink = SBStrUtils.EmptyString;
		FSurname = SBStrUtils.EmptyString;
		FTeamID = SBStrUtils.EmptyString;
		FTeamMemberID = SBStrUtils.EmptyString;
		FTeamName = SBStrUtils.EmptyString;
		FTeamSharedFolderJoinPolicy = TSBDropboxSharedFolderJoinPolicy.djpUnknown;
		FTeamSharedFolderMemberPolicy = TSBDropboxSharedFolderMemberPolicy.dmpUnknown;
		FTeamSharedLinkCreatePolicy = TSBDropboxSharedLinkCreatePolicy.dcpUnknown;
	}
	
	static {
		fpc_init_typed_consts_helper();
	}
}
