package obnorix.Cloud;

import obnorix.Base.TElJsonObject;

// Base class for file system objects of a Dropbox storage.
public abstract class TElDropboxDataStorageFileSystemObject extends TElDropboxDataStorageObject
{
	/**
     * Creates a copy reference of the file/folder.
     * @return Copy reference of the object.
     */
	abstract public String createCopyReference();
	
	/**
     * Deletes the object.
     */
	abstract public void delete();
	
	/**
     * Deletes the object permanently.
     */
	abstract public void deletePermanently();
	
	/**
     * Copies the object to the specified destination.
     * @param destinationPath the name and path of the new object.
     * @param securityHandler	Security handler to be used during the copy operation
     * @return the new object
     */
	abstract public  TElDropboxDataStorageFileSystemObject copy(String destinationPath, TElCustomDataStorageSecurityHandler securityHandler);
	
	/**
     * Copies the object to the specified destination.
     * @param destinationPath the name and path of the new object.
     * @param securityHandler	Security handler to be used during the copy operation
     * @return the new object
     */
	abstract public TElDropboxDataStorageFileSystemObject copy(String destinationPath, boolean newOverwriteFlag, boolean newAutorenameFlag, TElCustomDataStorageSecurityHandler securityHandler);

	/**
     * Renames/moves the object.
     * @param newName the new location of the object.
     */
	abstract public void rename(String newName);

	/**
     * Renames/moves the object.
     * @param newName the new location of the object.
     */
	abstract public void rename(String oldName, String newName, boolean autoRename, boolean propertyFilterIncomplete);
	
	/**
     * Returns the display path of the file
     */
	public String getPathDisplay()
	{
		return FPathDisplay;
	}
	
	/**
     * Returns the lowercased path of this object
     */
	public String getPathLower()
	{
		return  FPathLower;
	}
	
	/**
     * The type of match the object has with a search
     */
	public TSBDropboxSearchMatchType getSearchMatchType()
	{
		return FSearchMatchType;
	}
    
	/**
	 * The lowercased path is the key every path-based storage call uses.
	 */
	protected String FPathLower;
	protected String FPathDisplay;
	protected String FTag;
	protected TSBDropboxSearchMatchType FSearchMatchType;
	protected TElDropboxDataStorage FStorage;
	
	@Override
	public void assign(TElCustomDataStorageObject source) 
	{
		// A null source resets this object instead of copying. A source that is not a file system
		// object copies only the base part.
		if(source != null)
		{
			super.assign(source);
			if(source instanceof TElDropboxDataStorageFileSystemObject)
			{
				TElDropboxDataStorageFileSystemObject srcDSObj =  (TElDropboxDataStorageFileSystemObject)source;
				FPathLower = srcDSObj.FPathLower;
				FPathDisplay = srcDSObj.FPathDisplay;
				FTag = srcDSObj.FTag;
				FSearchMatchType = srcDSObj.FSearchMatchType;
			}
		}
		else
			reset();
	}
	
	/**
	 * FStorage is left untouched, so a reset object stays bound to its storage.
	 */
	public void reset() 
	{
		FName = "";
		FPathLower = "";
		FPathDisplay = "";
		FTag = "";
		FSearchMatchType = TSBDropboxSearchMatchType.dsmtUnspecified;
	}
	@Override
	public Object getTag() 
	{
		return super.getTag();
	}
	/**
     * Releases the object through its owner storage.
     */
	public final void release()
	{
		// Goes through getStorage, so it throws code 129043 when no storage is assigned.
		getStorage().releaseObject(this);
	}
	
	/**
     * The storage to which this object belongs; throws if none is assigned
     */
	public final TElDropboxDataStorage getStorage()
	{
		if(FStorage == null)
			throw new EElDropboxDataStorageError(129043,
					"No owner storage assigned");
		return FStorage;
	}
	
	/**
	 * FStorage stays null, so getStorage and release throw until a storage is set.
	 */
	public TElDropboxDataStorageFileSystemObject()
	{		
	}
	
	public TElDropboxDataStorageFileSystemObject(TElDropboxDataStorage storage)
	{
		FStorage = storage;
		FSearchMatchType = TSBDropboxSearchMatchType.dsmtUnspecified;
	}

	/**
	 * The base accepts every tag; subclasses narrow it to their own tag.
	 */
	public boolean matchesTag(String tagStr)
	{
		return true;
	}
	
	public void loadFromJSON(TElJsonObject json) 
	{
		// Reset first, so fields absent from the JSON do not keep values from an earlier load.
		// Only "name" is read without a default.
		reset();
		FName = json.getStringValue("name");
		FTag = json.getStringValue(".tag", "");
		FPathLower = json.getStringValue("path_lower", "");
		FPathDisplay = json.getStringValue("path_display", "");
		
	}
	
	static {
		fpc_init_typed_consts_helper();
	}
	public static void fpc_init_typed_consts_helper() {
		return;
	}
	public abstract boolean isMetadataObject();
	public abstract boolean isMetadataDirectory();
}
