/*
 * Represents a Dropbox entry that has already been deleted. Every operation that would copy,
 * rename or delete it throws an EElDropboxDataStorageError. Revision listing, restoring, existence
 * and metadata checks, and refresh are delegated to the owning storage, keyed by the lowercased
 * path FPathLower.
 */
package obnorix.Cloud;

import obnorix.Base.SBStrUtils;
import obnorix.Base.TSBBoolean;

public class TElDropboxDataStorageDeletedObject extends TElDropboxDataStorageFileSystemObject
{
	@Override
    public TElDropboxDataStorageFileSystemObject copy(String dstPath, TElCustomDataStorageSecurityHandler securityHandler) 
    {
    	// Both copy overloads and createCopyReference fail with code 129091, and both rename
    	// overloads raise that same code and message.
    	throw new EElDropboxDataStorageError(129091, "Cannot copy a deleted object");
    }

    public final void listRevisions(int limit, TElDataStorageObjectList list, TSBBoolean removeDeletedRevs)
    {
    	// Revisions are looked up by FPathLower, so the path must already be loaded (for example
    	// by loadFromJSON) before this call.
    	FStorage.listRevisions(FPathLower, limit, list, removeDeletedRevs);
	}
    
    @Override
    public void rename(String newName) 
    {
        throw new EElDropboxDataStorageError(129091, "Cannot copy a deleted object");
    }
	@Override
	public TElDropboxDataStorageFileSystemObject copy(String dstPath, boolean autoRename, boolean propertyFilterIncomplete,
			TElCustomDataStorageSecurityHandler securityHandler) 
	{
		throw new EElDropboxDataStorageError(129091, "Cannot copy a deleted object");
	}
	
    public final void listRevisions(TElDataStorageObjectList list)
    {
    	FStorage.listRevisions(FPathLower, list);
    }
	
	@Override
	public void rename(String oldName, String newName, boolean autoRename, boolean propertyFilterIncomplete) 
	{
		throw new EElDropboxDataStorageError(129091, "Cannot copy a deleted object");
	}

    public final void restore(String revision)
    {
    	FStorage.restoreObject(FPathLower, revision);
    }

	static 
	{
		fpc_init_typed_consts_helper();
	}
	/**
	 * Leaves FStorage unset, so methods that delegate to the storage need an instance built with
	 * the storage constructor.
	 */
	public TElDropboxDataStorageDeletedObject()
	{		
	}
	public TElDropboxDataStorageDeletedObject(TElDropboxDataStorage storage)
	{
		super(storage);
	}
	public static void fpc_init_typed_consts_helper() 
	{
		
	}
	@Override
	public TElCustomDataStorageObject clone()
	{
		// The clone shares this object's storage, and assign then copies the path, display path,
		// tag and search match type.
		TElDropboxDataStorageFileSystemObject obj = new TElDropboxDataStorageDeletedObject(FStorage);
		obj.assign(this);
		return obj;
	}
	@Override
	public boolean exists() 
	{
		return FStorage.objectExists(FPathLower);
	}
	@Override
	public boolean isMetadataDirectory()
	{
		return FStorage.isMetadataDirectory(FPathLower);
	}
	@Override
	public boolean isMetadataObject() 
	{
		return FStorage.isMetadataObject(FPathLower);
	}
	@Override
	public boolean matchesTag(String tagStr)
	{
		// Matches only the exact tag "deleted", whereas the base class accepts any tag.
		return SBStrUtils.stringEquals(tagStr, "deleted");
	}
	@Override
	public void refresh() 
	{
		FStorage.refreshObject(this);		
	}
	@Override
	public String createCopyReference()
	{
		throw new EElDropboxDataStorageError(129091, "Cannot copy a deleted object");
	}
	@Override
	public void delete() 
	{
		// Both delete variants refuse with code 129090.
		throw new EElDropboxDataStorageError(129090, "Cannot delete a deleted object");
		
	}
	@Override
	public void deletePermanently() 
	{
		throw new EElDropboxDataStorageError(129090, "Cannot delete a deleted object");
	}
	
}
