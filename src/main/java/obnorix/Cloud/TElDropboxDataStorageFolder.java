/*
 * Models one folder in a remote storage tree and forwards nearly every operation to the owning
 * storage object FStorage. Path-based calls such as delete, copy, exists, list and search use the
 * inherited lower-case path FPathLower. Sharing calls use FSharedFolderID instead, and they throw
 * while it is empty. That ID comes from loadFromJSON, which also fills FID and the sharing info
 * from a metadata record, or from share(). The storage constructor creates the sharing info and
 * property group objects that assign, reset, loadFromJSON and Destroy rely on.
 */
package obnorix.Cloud;

import obnorix.Base.ArrayList;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElJsonObject;
import obnorix.Base.TElSet;
import obnorix.Base.TElSetCopier;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;

public class TElDropboxDataStorageFolder extends TElDropboxDataStorageFileSystemObject
{
	/**
	 * Created by the storage constructor and filled in place by assign and loadFromJSON, so it
	 * must exist before either is called; Destroy frees it.
	 */
	protected TElDropboxFolderSharingInfo FSharingInfo;
	/**
	 * Created by the storage constructor and released in Destroy after clearPropertyGroups.
	 */
	protected ArrayList FPropertyGroups;
	/**
	 * Read from the JSON key "id" with no default value, unlike the other keys this class reads.
	 */
	protected String FID;
	/**
	 * An empty value means the folder is not shared, and every sharing method here then throws
	 * instead of calling the storage.
	 */
	protected String FSharedFolderID;

	static
	{
		fpc_init_typed_consts_helper();
	}
	
	public final void clearPropertyGroups()
	{
	}

	public static void fpc_init_typed_consts_helper()
	{
		// No initialization required for the target language
	}
	
	/**
	 * Builds a new folder bound to the same storage, so it gets its own sharing info object from
	 * the constructor, then copies state into it through assign.
	 */
	@Override
	public TElCustomDataStorageObject clone()
	{
		TElCustomDataStorageObject result;
		TElDropboxDataStorageFolder stub;
		stub = new TElDropboxDataStorageFolder(FStorage);
		stub.assign(this);
		result = stub;
		return result;
	}
	
	/**
	 * Base fields are copied first. The folder-specific fields are copied only when the source is
	 * also a folder, and the sharing info is assigned into this object's existing instance rather
	 * than replaced.
	 */
	@Override
	public void assign(TElCustomDataStorageObject source)
	{
		super.assign(source);
		if (source instanceof TElDropboxDataStorageFolder)
		{
			TElDropboxDataStorageFolder typedSource;
			typedSource = (TElDropboxDataStorageFolder)source;
			FID = typedSource.FID;
			FSharedFolderID = typedSource.FSharedFolderID;
			FSharingInfo.assign(typedSource.FSharingInfo);
		}
	}

	@Override
	public String createCopyReference()
	{
		String result;
		// The storage resolves the folder by its lower-case path, not by FID.
		result = FStorage.createCopyReference(FPathLower);
		return result;
	}
	
	@Override
	public void delete()
	{
		// Moves the folder by path; deletePermanently below uses a separate storage call for
		// permanent removal.
		FStorage.deleteObject(FPathLower);
	}
	
	@Override
	public void deletePermanently()
	{
		FStorage.deleteObjectPermanently(FPathLower);
	}

	@Override
	public boolean exists()
	{
		boolean result;
		// The answer comes from the storage, not from any field loaded earlier.
		result = FStorage.objectExists(FPathLower);
		return result;
	}
	
	public String getID()
	{
		String result;
		result = FID;
		return result;
	}
	
	public String getSharedFolderID()
	{
		String result;
		result = FSharedFolderID;
		return result;
	}

	public TElDropboxFolderSharingInfo getSharingInfo()
	{
		TElDropboxFolderSharingInfo result;
		result = FSharingInfo;
		return result;
	}

	@Override
	public boolean isMetadataDirectory()
	{
		boolean result;
		result = FStorage.isMetadataDirectory(FPathLower);
		return result;
	}

	@Override
	public boolean isMetadataObject()
	{
		boolean result;
		result = FStorage.isMetadataObject(FPathLower);
		return result;
	}
	
	@Override
	public TElDropboxDataStorageFileSystemObject copy(String target, boolean overwrite, boolean shouldBeNew, TElCustomDataStorageSecurityHandler securityHandler)
	{
		TElDropboxDataStorageFileSystemObject result;
		// The storage result is cast, so a non-file-system object returned there would raise
		// ClassCastException here.
		result = (TElDropboxDataStorageFileSystemObject)FStorage.copyObject(FPathLower, target, overwrite, shouldBeNew, securityHandler);
		return result;
	}
	
	@Override
	public TElDropboxDataStorageFileSystemObject copy(String path, TElCustomDataStorageSecurityHandler securityHandler)
	{
		TElDropboxDataStorageFileSystemObject result;
		result = (TElDropboxDataStorageFileSystemObject)FStorage.copyObject(FPathLower, path, securityHandler);
		return result;
	}
	
	@Override
	public void Destroy()
	{
		clearPropertyGroups();
		// freeAndNil takes a one-element array as a by-reference slot, and the field is then set
		// from whatever the helper leaves in that slot.
		Object[] propertyGroupsRef = {FPropertyGroups};
		SBUtils.freeAndNil(propertyGroupsRef);
		FPropertyGroups = (ArrayList)propertyGroupsRef[0];
		Object[] sharingInfoRef = {FSharingInfo};
		SBUtils.freeAndNil(sharingInfoRef);
		FSharingInfo = (TElDropboxFolderSharingInfo)sharingInfoRef[0];
		// Owned objects are released before the base class is destroyed.
		super.Destroy();
	}
	
	@Override
	public void loadFromJSON(TElJsonObject jsonObject)
	{
		TElJsonObject subObject;
		// The base part is loaded first; unlike reset, missing keys do not clear the folder's own
		// fields beforehand.
		super.loadFromJSON(jsonObject);
		FID = jsonObject.getStringValue("id");
		// A missing key yields "", which marks the folder as not shared; for example
		// {"id":"a","shared_folder_id":"s1"} sets FID "a" and FSharedFolderID "s1".
		FSharedFolderID = jsonObject.getStringValue("shared_folder_id", "");
		// When "sharing_info" is absent, the previously held sharing info is kept unchanged.
		subObject = jsonObject.getObjectIfExists("sharing_info");
		if (subObject != null)
			FSharingInfo.loadFromJSON(subObject);
	}

	@Override
	public boolean matchesTag(String tag)
	{
		// Returns true when the tag equals "folder".
		return SBStrUtils.stringEquals(tag, "folder");
	}
	
	@Override
	public void refresh()
	{
		// Passes this object itself so the storage can fill it with current metadata.
		FStorage.refreshObject(this);
	}
	
	@Override
	public void rename(String newName)
	{
		FStorage.renameObject(this, newName);
	}

	@Override
	public void rename(String name, String newName, boolean overwrite, boolean keepBoth)
	{
		// The source is always this folder's lower-case path.
		FStorage.renameObject(FPathLower, newName, overwrite, keepBoth);
	}
	
	@Override
	public void reset()
	{
		super.reset();
		FID = "";
		FSharedFolderID = "";
		// Once FSharedFolderID is cleared, sharing calls throw until the folder is reloaded or
		// shared again.
		FSharingInfo.reset();
		clearPropertyGroups();
	}
	
	public final void inviteUsers(TElStringList users, TSBDropboxObjectAccessLevel accessLevel, String message, boolean shouldForce)
	{
		// The same guard and error code appear in every sharing method of this class.
		if (((FSharedFolderID != null) && (FSharedFolderID.length() > 0)))
			FStorage.inviteFolderUsers(FSharedFolderID, users, accessLevel, message, shouldForce);
		else
			throw new EElDropboxDataStorageError(129088, "Folder is not shared");
	}

	public final void list(TElDataStorageObjectList items)
	{
		FStorage.list(this, items);
	}

	public final void listUsers(TElSet userTypes, ArrayList users)
	{
		TElSet ut;
		// The storage receives the result of copySet rather than the caller's set.
		ut = TElSetCopier.copySet(userTypes);
		if (((FSharedFolderID != null) && (FSharedFolderID.length() > 0)))
			FStorage.listSharedFolderUsers(FSharedFolderID, ut, users);
		else
			throw new EElDropboxDataStorageError(129088, "Folder is not shared");
	}
	
	public final void listUsers(ArrayList users)
	{
		if (((FSharedFolderID != null) && (FSharedFolderID.length() > 0)))
			FStorage.listSharedFolderUsers(FSharedFolderID, users);
		else
			throw new EElDropboxDataStorageError(129088, "Folder is not shared");
	}

	public final void mount()
	{
		if (((FSharedFolderID != null) && (FSharedFolderID.length() > 0)))
			FStorage.mountFolder(FSharedFolderID);
		else
			throw new EElDropboxDataStorageError(129088, "Folder is not shared");
	}

	public final void relinquishAccess(boolean keepPermanentCopy)
	{
		if (((FSharedFolderID != null) && (FSharedFolderID.length() > 0)))
			FStorage.relinquishFolderAccess(FSharedFolderID, keepPermanentCopy);
		else
			throw new EElDropboxDataStorageError(129088, "Folder is not shared");
	}

	public final void removeUser(String userID, boolean shouldKeepFileCopy)
	{
		if (((FSharedFolderID != null) && (FSharedFolderID.length() > 0)))
			FStorage.removeFolderUser(FSharedFolderID, userID, shouldKeepFileCopy);
		else
			throw new EElDropboxDataStorageError(129088, "Folder is not shared");
	}
	
	public final void search(String query, int sorOrder, int maxSearchResults, TSBDropboxSearchMode searchMode, TElDataStorageObjectList searchResults, TSBBoolean moreResultsAvailable, TSBInteger nextSearchOffset)
	{
		// This folder's path scopes the search; the shorter overloads below pass fewer options
		// with the same scope.
		FStorage.search(FPathLower, query, sorOrder, maxSearchResults, searchMode, searchResults, moreResultsAvailable, nextSearchOffset);
	}
	
	public final void search(String query, TElDataStorageObjectList searchResults)
	{
		FStorage.search(FPathLower, query, searchResults);
	}
	
	public final void search(String query, TSBDropboxSearchMode searchMode, TElDataStorageObjectList searchResults)
	{
		FStorage.search(FPathLower, query, searchMode, searchResults);
	}
	
	public final void search(String query, boolean matchMetadata, TElDataStorageObjectList searchResults)
	{
		FStorage.search(FPathLower, query, matchMetadata, searchResults);
	}
	
	public final void share(TSBDropboxObjectUserPolicy userPolicy, TSBDropboxACLUpdatePolicy ACLUpdatePolicy, TSBDropboxSharedLinkPolicy sharedLinkPolicy)
	{
		TSBString sharedFolderID;
		sharedFolderID = new TSBString();
		// Starts the output holder empty before the storage call.
		TSBString.assign("").fpcDeepCopy(sharedFolderID);
		FStorage.shareFolder(FPathLower, userPolicy, ACLUpdatePolicy, sharedLinkPolicy, sharedFolderID);
		// Whatever the storage left in the holder becomes the shared folder ID; if it stays empty,
		// the sharing methods still throw.
		FSharedFolderID = TSBString.assign(sharedFolderID);
	}

	public final void transferOwnership(String newOwner)
	{
		if (((FSharedFolderID != null) && (FSharedFolderID.length() > 0)))
			FStorage.transferSharedFolderOwnership(FSharedFolderID, newOwner);
		else
			throw new EElDropboxDataStorageError(129088, "Folder is not shared");
	}

	public final void unmount()
	{
		if (((FSharedFolderID != null) && (FSharedFolderID.length() > 0)))
			FStorage.unmountFolder(FSharedFolderID);
		else
			throw new EElDropboxDataStorageError(129088, "Folder is not shared");
	}

	public final void unshare(boolean keepPermanentCopy)
	{
		if (((FSharedFolderID != null) && (FSharedFolderID.length() > 0)))
			FStorage.unshareFolder(FSharedFolderID, keepPermanentCopy);
		else
			throw new EElDropboxDataStorageError(129088, "Folder is not shared");
	}
	
	public final void updatePolicy(TSBDropboxObjectUserPolicy userPolicy, TSBDropboxACLUpdatePolicy ACLUpdatePolicy, TSBDropboxSharedLinkPolicy sharedLinkPolicy)
	{
		if (((FSharedFolderID != null) && (FSharedFolderID.length() > 0)))
			FStorage.updateFolderPolicy(FSharedFolderID, userPolicy, ACLUpdatePolicy, sharedLinkPolicy);
		else
			throw new EElDropboxDataStorageError(129088, "Folder is not shared");
	}
	
	public final void updateUser(String userID, TSBDropboxObjectAccessLevel accessLevel)
	{
		if (((FSharedFolderID != null) && (FSharedFolderID.length() > 0)))
			FStorage.updateFolderUser(FSharedFolderID, userID, accessLevel);
		else
			throw new EElDropboxDataStorageError(129088, "Folder is not shared");
	}

    /**
     * Leaves FStorage, FSharingInfo and FPropertyGroups null, so anything that touches them needs
     * the storage constructor instead.
     */
    public TElDropboxDataStorageFolder()
    {
    }
    
	public TElDropboxDataStorageFolder(TElDropboxDataStorage storage)
	{
		super(storage);
		// These objects exist from construction onward and are owned until Destroy.
		FSharingInfo = new TElDropboxFolderSharingInfo();
		FPropertyGroups = new ArrayList();
	}
}
