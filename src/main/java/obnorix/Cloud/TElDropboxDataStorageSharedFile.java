/*
 * Holds metadata for a file shared with the user, keyed by its file ID FID. loadFromJSON first
 * resets every field and then fills them from a record with a "policy" object of ".tag" strings, a
 * "permissions" array, an "owner_team" object and an ISO 8601 "time_invited". Operations such as
 * exists, refresh, invite, remove, update and unshare go to FStorage by FID, and every one except
 * exists throws while FID is empty. The storage constructor creates FPermissions before reset,
 * because reset needs it.
 */
package obnorix.Cloud;


import java.util.Date;

import obnorix.Base.SBDateUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElJsonArray;
import obnorix.Base.TElJsonObject;
import obnorix.Base.TElSet;
import obnorix.Base.TElStringList;

public class TElDropboxDataStorageSharedFile extends TElDropboxDataStorageSharedObject
{
	/**
	 * Created by the storage constructor, reset in place by reset and filled from the JSON
	 * permissions array.
	 */
	protected TElDropboxSharedFilePermissions FPermissions;
	protected String FPreviewURL;
	protected String FID;
	protected Date FTimeInvited;
	protected String FOwnerTeamID;
	protected String FOwnerTeamName;
	protected TSBDropboxObjectUserPolicy FMemberPolicy;
	protected TSBDropboxACLUpdatePolicy FAclUpdatePolicy;
	protected TSBDropboxSharedLinkPolicy FSharedLinkPolicy;
	/**
	 * Loaded from its own "resolved_member_policy" node, separately from FMemberPolicy; reset
	 * gives both the unknown value.
	 */
	protected TSBDropboxObjectUserPolicy FResolvedMemberPolicy;
	protected String FParentSharedFolderID;
	protected String FPathLower;
	protected String FPathDisplay;
	protected TElDropboxDataStorage FStorage;

	static
	{
		fpc_init_typed_consts_helper();
	}

	/**
	 * Returns every field to unknown or empty and resets FPermissions in place, so FPermissions
	 * must already exist.
	 */
	public final void reset()
	{
		FAclUpdatePolicy = TSBDropboxACLUpdatePolicy.aupUnknown;
		FSharedLinkPolicy = TSBDropboxSharedLinkPolicy.slpUnknown;
		FMemberPolicy = TSBDropboxObjectUserPolicy.oupUnknown;
		FResolvedMemberPolicy = FMemberPolicy;
		FPreviewURL = "";
		FName = "";
		FID = "";
		FPermissions.reset();
		FOwnerTeamID = "";
		FOwnerTeamName = "";
		FParentSharedFolderID = "";
		FPathLower = "";
		FPathDisplay = "";
		// This empty date remains when a record has no "time_invited".
		FTimeInvited = SBDateUtils.emptyDateTime();
	}
	
	public static void fpc_init_typed_consts_helper()
	{
		// No initialization required for the target language
	}
	
	@Override
	public boolean exists()
	{
		boolean result;
		TElDropboxDataStorageSharedFile item;
		result = false;
		// With an empty ID, the result is false without contacting the storage.
		if (((FID != null) && (FID.length() > 0)))
			try
			{
				// Any exception from the lookup leaves the result false; the fetched object serves
				// only as a probe and is freed at once.
				item = FStorage.acquireSharedFile(FID);
				result = item != null;
				Object[] itemRef = {item};
				SBUtils.freeAndNil(itemRef);
			}
			catch (Throwable e)
			{
				// a failed lookup leaves the result as it was
			}
		return result;
	}

	public TSBDropboxACLUpdatePolicy getAclUpdatePolicy()
	{
		TSBDropboxACLUpdatePolicy result;
		result = TSBDropboxACLUpdatePolicy.aupUnknown;
		result = FAclUpdatePolicy;
		return result;
	}

    public String getID()
    {
        String result;
        result = FID;
        return result;
    }

    public TSBDropboxObjectUserPolicy getMemberPolicy()
	{
		TSBDropboxObjectUserPolicy result;
		result = TSBDropboxObjectUserPolicy.oupUnknown;
		result = FMemberPolicy;
		return result;
	}

	public String getOwnerTeamID()
	{
		String result;
		result = FOwnerTeamID;
		return result;
	}

	public String getOwnerTeamName()
	{
		String result;
		result = FOwnerTeamName;
		return result;
	}

	public String getParentSharedFolderID()
	{
		String result;
		result = FParentSharedFolderID;
		return result;
	}

	public String getPathDisplay()
	{
		String result;
		result = FPathDisplay;
		return result;
	}

	public String getPathLower()
	{
		String result;
		result = FPathLower;
		return result;
	}

	public TElDropboxSharedFilePermissions getPermissions()
	{
		TElDropboxSharedFilePermissions result;
		result = FPermissions;
		return result;
	}

	public String getPreviewURL()
    {
        return FPreviewURL;
    }

    public TSBDropboxObjectUserPolicy getResolvedMemberPolicy()
	{
		TSBDropboxObjectUserPolicy result;
		result = TSBDropboxObjectUserPolicy.oupUnknown;
		result = FResolvedMemberPolicy;
		return result;
	}

	public TSBDropboxSharedLinkPolicy getSharedLinkPolicy()
	{
		TSBDropboxSharedLinkPolicy result;
		result = TSBDropboxSharedLinkPolicy.slpUnknown;
		result = FSharedLinkPolicy;
		return result;
	}

	public Date getTimeInvited()
	{
		Date result;
		result = FTimeInvited;
		return result;
	}

	public final void inviteUsers(TElStringList users, String message, boolean shouldNotify, boolean shouldForce, TSBDropboxObjectAccessLevel accessLevel)
	{
		// Uses a different error code from the folder's "not shared" error.
		if (((FID != null) && (FID.length() > 0)))
			FStorage.inviteFileUsers(FID, users, message, shouldNotify, shouldForce, accessLevel);
		else
			throw new EElDropboxDataStorageError(129089, "File is not shared");
	}

	public final void loadFromJSON(TElJsonObject jsonObject)
	{
		TElJsonObject policyNode;
		TElJsonObject subNode;
		TElJsonArray arr;
		String tmpStr;
		// Clearing first means keys absent from this record leave fields empty or unknown rather
		// than holding values from an earlier load.
		reset();
		policyNode = jsonObject.getObjectIfExists("policy");
		if (policyNode != null)
		{
			subNode = policyNode.getObjectIfExists("acl_update_policy");
			if (subNode != null)
			{
				// An empty or missing ".tag" keeps the unknown value from reset; for example
				// {"member_policy":{".tag":"x"}} sets only FMemberPolicy, while
				// FResolvedMemberPolicy stays unknown.
				tmpStr = subNode.getStringValue(".tag", "");
				if (((tmpStr != null) && (tmpStr.length() > 0)))
					FAclUpdatePolicy = SBDropboxDataStorage.strToACLUpdatePolicy(tmpStr);
			}
			subNode = policyNode.getObjectIfExists("shared_link_policy");
			if (subNode != null)
			{
				tmpStr = subNode.getStringValue(".tag", "");
				if (((tmpStr != null) && (tmpStr.length() > 0)))
					FSharedLinkPolicy = SBDropboxDataStorage.strToSharedLinkPolicy(tmpStr);
			}
			subNode = policyNode.getObjectIfExists("member_policy");
			if (subNode != null)
			{
				tmpStr = subNode.getStringValue(".tag", "");
				if (((tmpStr != null) && (tmpStr.length() > 0)))
					FMemberPolicy = SBDropboxDataStorage.strToObjectUserPolicy(tmpStr);
			}
			subNode = policyNode.getObjectIfExists("resolved_member_policy");
			if (subNode != null)
			{
				tmpStr = subNode.getStringValue(".tag", "");
				if (((tmpStr != null) && (tmpStr.length() > 0)))
					FResolvedMemberPolicy = SBDropboxDataStorage.strToObjectUserPolicy(tmpStr);
			}
		}
		FPreviewURL = jsonObject.getStringValue("preview_url", "");
		FName = jsonObject.getStringValue("name", "");
		FID = jsonObject.getStringValue("id", "");
		arr = jsonObject.getArrayIfExists("permissions");
		// Without a "permissions" array, the permissions keep their reset state.
		if (arr != null)
			FPermissions.loadFromJSON(arr);
		subNode = jsonObject.getObjectIfExists("owner_team");
		if (subNode != null)
		{
			FOwnerTeamID = subNode.getStringValue("id", "");
			FOwnerTeamName = subNode.getStringValue("name", "");
		}
		FParentSharedFolderID = jsonObject.getStringValue("parent_shared_folder_id", "");
		FPathLower = jsonObject.getStringValue("path_lower", "");
		FPathDisplay = jsonObject.getStringValue("path_display", "");
		tmpStr = jsonObject.getStringValue("time_invited", "");
		// Only a non-empty value is parsed as ISO 8601 time.
		if (((tmpStr != null) && (tmpStr.length() > 0)))
			FTimeInvited = SBDateUtils.iso8601TimeToDateTime(tmpStr);
	}

	@Override
	public void refresh()
	{
		if (((FID != null) && (FID.length() > 0)))
			FStorage.sharingGetFileMetadata(FID, new TElSet(), this);
		else
			throw new EElDropboxDataStorageError(129089, "File is not shared");
	}


	public final void relinquishAccess()
	{
		if (((FID != null) && (FID.length() > 0)))
			FStorage.relinquishFileAccess(FID);
		else
			throw new EElDropboxDataStorageError(129089, "File is not shared");
	}

	public final void removeUser(String userID)
	{
		if (((FID != null) && (FID.length() > 0)))
			FStorage.removeFileUser(FID, userID);
		else
			throw new EElDropboxDataStorageError(129089, "File is not shared");
	}

	public final void unshare()
	{
		if (((FID != null) && (FID.length() > 0)))
			FStorage.unshareFile(FID);
		else
			throw new EElDropboxDataStorageError(129089, "File is not shared");
	}

	public final void updateUser(String userID, TSBDropboxObjectAccessLevel accessLevel)
	{
		if (((FID != null) && (FID.length() > 0)))
			FStorage.updateFileUser(FID, userID, accessLevel);
		else
			throw new EElDropboxDataStorageError(129089, "File is not shared");
	}

	@Override
	public void Destroy()
    {
        try
        {
	        // reset runs before FPermissions is freed because reset uses it, and the finally block
	        // makes the base Destroy run even if either step throws.
	        reset();
	        Object[] permissionsRef = {FPermissions};
    	    SBUtils.freeAndNil(permissionsRef);
    	    FPermissions = (TElDropboxSharedFilePermissions)permissionsRef[0];
        }
        finally
        {
	        super.Destroy();
        }
    }
    
	/**
	 * Leaves FStorage and FPermissions null, so reset, loadFromJSON and storage operations need
	 * the storage constructor.
	 */
	public TElDropboxDataStorageSharedFile()
	{
		
	}
	
    public TElDropboxDataStorageSharedFile(TElDropboxDataStorage storage)
    {
        FStorage = storage;
        // Must be created before reset is called on the next line, since reset calls
        // FPermissions.reset().
        FPermissions = new TElDropboxSharedFilePermissions();
        reset();
    }
}
