package obnorix.Cloud;

import java.util.Date;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElJsonObject;
import obnorix.Base.TElSet;
import obnorix.Base.TElSetCopier;
import obnorix.Base.TElStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBString;

/**
 * A file entry. Path-based operations go through the owning storage keyed by FPathLower. Sharing
 * operations are keyed by FID and refuse with code 129089 when FID is null or empty.
 */
public class TElDropboxDataStorageFile extends TElDropboxDataStorageFileSystemObject
{
	static 
	{
		fpc_init_typed_consts_helper();
	}

	public TElDropboxDataStorageFile(TElDropboxDataStorage storage)
	{
		super(storage);
		// The helpers must exist before reset() runs, because reset calls FMediaInfo.reset() and
		// FSharingInfo.reset(); swapping the order would throw NullPointerException.
		FMediaInfo = new TElDropboxMediaInfo();
		FSharingInfo = new TElDropboxFileSharingInfo();
		FPropertyGroups = new ArrayList();
		reset();
	}

	/**
	 * Unlike the storage constructor, this one creates no helpers and does not call reset, so
	 * every field keeps its Java default.
	 */
	public TElDropboxDataStorageFile()
	{
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
	
	@Override
    public TElDropboxDataStorageFileSystemObject copy(String dstPath, TElCustomDataStorageSecurityHandler securityHandler) 
    {
    	return (TElDropboxDataStorageFileSystemObject)FStorage.copyObject(FPathLower, dstPath, securityHandler);
    }

	@Override
	public TElDropboxDataStorageFileSystemObject copy(String dstPath, boolean autoRename, boolean propertyFilterIncomplete,
			TElCustomDataStorageSecurityHandler securityHandler) 
	{
		return (TElDropboxDataStorageFileSystemObject)FStorage.copyObject(FPathLower, dstPath, autoRename, propertyFilterIncomplete, securityHandler);
	}

    /**
     * Retrieve the available file revisions
     * @param limit	Maximum number of revisions to fetch
     * @param list The array which will be filled with the objects containing the revisions of the file
     * @param removeDeletedRevs Output flag filled in by the storage
     */
	public final void listRevisions(int limit, TElDataStorageObjectList list, TSBBoolean removeDeletedRevs)
    {
    	FStorage.listRevisions(FPathLower, limit, list, removeDeletedRevs);
	}
	
	/**
     * Retrieve the shared members of the file
     * @param userIDs The set identifying the target accounts
     * @param returnAccountIDs Passed on to the storage when listing the users
     * @param list An array which will be filled with the user information
     */
	public final void listUsers(TElSet userIDs, boolean returnAccountIDs, ArrayList list)
	{
		// The storage receives the set made by TElSetCopier.copySet rather than the caller's set.
		TElSet usedIDs = TElSetCopier.copySet(userIDs);
		// FID is "" after reset until loadFromJSON reads "id", so sharing calls on an unloaded
		// file always fail here.
		if(FID == null || FID.length()== 0)
			throw new EElDropboxDataStorageError(129089, "File is not shared");
		FStorage.listSharedFileUsers(FID, usedIDs, returnAccountIDs, list);
	}

	/**
     * Retrieve the shared members of the file
     * @param returnAccountIDs Passed on to the storage when listing the users
     * @param list An array which will be filled with the user information
     */
	public final void listUsers(boolean returnAccountIDs, ArrayList list)
	{
		if(FID == null || FID.length()== 0)
			throw new EElDropboxDataStorageError(129089, "File is not shared");
		FStorage.listSharedFileUsers(FID, returnAccountIDs, list);
	}
	
	/**
     * Rename/Move the file
     * @param newName	Specifies the new location of the file.
     */
	@Override
    public void rename(String newName) 
    {
    	 FStorage.renameObject(FPathLower, newName);
    }

    public final void write(String revision, TSBDropboxDataStorageWriteMode writeMode, String clientModifiedTimeStr, boolean autoRename, Date updateServerModifiedTime, boolean mute, TElStream source, TElCustomDataStorageSecurityHandler securityHandler) throws ClassNotFoundException
    {
    	FStorage.writeObject(FPathLower, revision, writeMode, clientModifiedTimeStr, autoRename, updateServerModifiedTime, mute, source, securityHandler);
	}
	

	@Override
	public void rename(String oldName, String newName, boolean autoRename, boolean propertyFilterIncomplete) 
	{
		FStorage.renameObject(FPathLower, newName, autoRename, propertyFilterIncomplete);
		
	}
	/**
     * Retrieve the available file revisions
     * @param list The array which will be filled with the objects containing the revisions of the file
     */
	public final void listRevisions(TElDataStorageObjectList list)
    {
    	FStorage.listRevisions(FPathLower, list);
	}

    /**
     * Write data to the object.
     * @param input The data which will be written to the object.
     * @param securityHandler The security handler which will be used for the data written to the object
     */
	public final void write(TElStream input, TElCustomDataStorageSecurityHandler securityHandler) throws ClassNotFoundException
    {
    	FStorage.writeObject(FPathLower, input, securityHandler);
	}
	/**
     * Read data from the object.
     * @param output The stream into which the data will be written.
     */
	public final void read(TElStream output) throws ClassNotFoundException
    {
    	 FStorage.readObject(FPathLower, output);
    }

	/**
     * Reads a block of the object.
     * @param output The stream into which the data will be written.
     * @param offset Offset at which to perform the data read
     * @param count Size of the block to read
     * @param bytesRead In/out value passed to the storage
     */
	public final void readBlock(TElStream output, long offset, long count, long[] bytesRead)
	{
		// bytesRead must hold at least one element. Its incoming value seeds a private holder, and
		// the result is copied back only if readBlock returns without throwing.
		long[] readCount = new long[]{bytesRead[0]};
		FStorage.readBlock(FPathLower, output, offset, count, readCount);
		bytesRead[0] = readCount[0];
	}
	
	/**
     * Fetches a thumbnail for the file.
     * @param format Specifies the image format which will be used to serve this request.
     * @param size The dimensions of the resulting image.
     * @param targetStream Used to store the fetched thumbnail. Must be already initialized.
     */
	public final void getThumbnail(String format, TSBDropboxImageSize size, TElStream targetStream)
	{
		FStorage.getThumbnail(FPathLower, format, size, targetStream);
	}
	
	/**
     * Fetches a preview to the specified object.
     * @param targetStream Used to store the fetched preview. Must be already initialized.
     */
	public final void getPreview(TElStream targetStream)
	{
		FStorage.getPreview(FPathLower, targetStream);
	}
	
	/**
     * Obtains a direct download link for the file.
     */
	public final String getDirectLink()
	{
		return FStorage.getDirectLink(FPathLower);
	}
	

	/**
     * Shares the file with specified users.
     * @param emails A list of e-mails for the users with whom the file is to be shared
     * @param personalMessage Personal note for the invited users
     * @param sendNotification Whether the users should receive a notification e-mail
     * @param sendFullMessage Whether the full message should be sent
     * @param accessLevel The type of access to be granted to the users
     */
	public final void inviteUsers(TElStringList emails, String personalMessage, boolean sendNotification, boolean sendFullMessage, TSBDropboxObjectAccessLevel accessLevel)
	{
		if(FID == null || FID.length()== 0)
			throw new EElDropboxDataStorageError(129089, "File is not shared");
		FStorage.inviteFileUsers(FID, emails, personalMessage, sendNotification, sendFullMessage, accessLevel);
	}
	
	/**
     * Relinquishes your access to the shared file.
     */
	public final void relinquishAccess()
	{
		if(FID == null || FID.length()== 0)
			throw new EElDropboxDataStorageError(129089, "File is not shared");		
		FStorage.relinquishFileAccess(FID);
	}
	
	/**
     * Revokes the user's access to the shared file.
     * @param targetUser Identifies the user who has access to this file.
     */
	public final void removeUser(String targetUser)
	{
		if(FID == null || FID.length()== 0)
			throw new EElDropboxDataStorageError(129089, "File is not shared");
		FStorage.removeFileUser(FID, targetUser);
	}
	
	/**
     * Adjusts the user's access to a shared file.
     * @param targetUser Identifies the user who has access to this file.
     * @param accessLevel The type of access to be granted to the user
     */
	public final void updateUser(String targetUser, TSBDropboxObjectAccessLevel accessLevel)
	{
		if(FID == null || FID.length()== 0)
			throw new EElDropboxDataStorageError(129089, "File is not shared");
		FStorage.updateFileUser(FID, targetUser, accessLevel);
	}
	
	/**
     * Unshares a file
     */
	public final void unshare()
	{
		if(FID == null || FID.length()== 0)
			throw new EElDropboxDataStorageError(129089, "File is not shared");
		FStorage.unshareFile(FID);
	}

	/**
     * Restores the file to the given revision.
     */
	public final void restore(String revision)
	{
		FStorage.restoreObject(FPathLower, revision);
	}
	

	@Override
	public boolean matchesTag(String tagStr) 
	{
		return SBStrUtils.stringEquals(tagStr, "file");
	}
	@Override
	public void reset() 
	{
		super.reset();
		// After reset, FID and FRevision are "" rather than null, which getMostAppropriatePath
		// treats as unset.
		FID = ""; 
		FClientModified = SBDateUtils.emptyDateTime();
		
		FServerModified = SBDateUtils.emptyDateTime();
		
		FRevision = "";
		// A size of -1 marks the size as not loaded, keeping it distinct from a zero-byte file.
		FSize = -1;
		FMediaInfo.reset();
		FSharingInfo.reset();
		clearPropertyGroups();
		FHasExplicitSharedMembers = false;
		// An empty array rather than null, so assign can always clone it.
		FSecMetadata = new byte[0];
		
	}

	// Frees the owned helper objects before the base destruction
	@Override
	public void Destroy()
	{
		// The groups are cleared before their list is freed. Each field goes through a one-element
		// array so the value freeAndNil leaves is written back into the field.
		clearPropertyGroups();
		Object[] groupsRef = {FPropertyGroups};
		SBUtils.freeAndNil(groupsRef);
		FPropertyGroups = (ArrayList)groupsRef[0];
		Object[] mediaInfoRef = {FMediaInfo};
		SBUtils.freeAndNil(mediaInfoRef);
		FMediaInfo = (TElDropboxMediaInfo)mediaInfoRef[0];
		Object[] sharingInfoRef = {FSharingInfo};
		SBUtils.freeAndNil(sharingInfoRef);
		FSharingInfo = (TElDropboxFileSharingInfo)sharingInfoRef[0];
		// The base destruction runs last, after this class has released its own helpers.
		super.Destroy();
	}
	
	@Override
    public void assign(TElCustomDataStorageObject source) 
	{
		// The base part is copied for any source. The file fields are copied only when the source
		// is also a file; otherwise they keep their current values.
		super.assign(source);
		if(source instanceof TElDropboxDataStorageFile)
		{
			TElDropboxDataStorageFile fileSource = (TElDropboxDataStorageFile)source;
			FID = fileSource.FID;
			// Dates and FSecMetadata are cloned so that the two objects never share these
			// instances.
			FClientModified = SBDateUtils.dateTimeClone(fileSource.FClientModified);
			FServerModified = SBDateUtils.dateTimeClone(fileSource.FServerModified);
			FRevision =fileSource.FRevision;
			FSize =  fileSource.FSize;
			// Media and sharing info are copied into this object's own helpers rather than sharing
			// the source's.
			FMediaInfo.assign(fileSource.FMediaInfo);
			FSharingInfo.assign(fileSource.FSharingInfo);
			FHasExplicitSharedMembers = fileSource.FHasExplicitSharedMembers;
			FSecMetadata = SBBufferUtils.cloneArray(fileSource.FSecMetadata);
		  }
	}
	
	@Override
    public TElCustomDataStorageObject clone()
    {
		TElDropboxDataStorageFile obj = new TElDropboxDataStorageFile(FStorage);
		obj.assign(this);
		return obj;
	}

	@Override
	public String createCopyReference()
	{
		return FStorage.createCopyReference(FPathLower);
	}

	@Override
	public void delete()
	{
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
		return FStorage.objectExists(FPathLower);
	}

	@Override
	public void refresh()
	{
		FStorage.refreshObject(this);
	}

	@Override
	public void loadFromJSON(TElJsonObject json) 
	{
		// super.loadFromJSON calls reset(), which dispatches to this override. Media and sharing
		// info are therefore already reset and stay that way when their keys are absent.
		super.loadFromJSON(json);
		FID = json.getStringValue("id");
		String temp = "";
		temp = json.getStringValue("client_modified", "");
		// A missing or empty timestamp gives an empty date-time instead of being parsed.
		if(!SBStrUtils.stringIsEmpty(temp))
			FClientModified = SBDateUtils.iso8601TimeToDateTime(temp);
		else
			FClientModified = SBDateUtils.emptyDateTime();
		
		temp = json.getStringValue("server_modified", "");
		if(!SBStrUtils.stringIsEmpty(temp))
			FServerModified = SBDateUtils.iso8601TimeToDateTime(temp);
		else
			FServerModified = SBDateUtils.emptyDateTime();
		
		FRevision = json.getStringValue("rev", "");
		FSize = json.getIntegerValue("size");
		temp = "media_info";
		TElJsonObject jobj = json.getObjectIfExists(temp);
		if(jobj != null)
		{
			FMediaInfo.loadFromJSON(jobj);
		}
		temp = "sharing_info";
		jobj = json.getObjectIfExists(temp);
		if(jobj != null)
		{
			FSharingInfo.loadFromJSON(jobj);
		}
		// A missing key yields false.
		FHasExplicitSharedMembers = json.getBooleanValue("has_explicit_shared_members", false);
	}
	
	
	public final void clearPropertyGroups()
	{
	}
	@Override
	public boolean isMetadataDirectory() 
	{
		// A file is never a metadata directory, so no storage round trip is made.
		return false;
	}
	@Override
	public boolean isMetadataObject() 
	{
		return FStorage.isMetadataObject(FPathLower);
	}
	
	// Picks the revision (if preferred), else the ID (if preferred), else the lowercased path as
	// identifier; false if none is set
	public final boolean getMostAppropriatePath(boolean preferRevision, boolean preferId, boolean allowEmptyPath,
			TSBString mainID, TSBDropboxDataStorageIdentifierType[] idType)
	{
		// Precedence is revision (when preferRevision), then ID (when preferId), then lowercased
		// path. If none applies, mainID and idType are left untouched and false is returned.
		boolean ret = false;
		if(!preferRevision || FRevision == null
				|| FRevision.length() <= 0)
		{
			if(!preferId || FID == null
					|| FID.length() <= 0)
			{
				if(FPathLower != null
						&& FPathLower.length() > 0)
				{
					TSBString.assign(FPathLower).fpcDeepCopy(mainID);
					idType[0] = TSBDropboxDataStorageIdentifierType.ditPath;
					ret = true;
				}
			}
			else
			{
				TSBString.assign(FID).fpcDeepCopy(mainID);
				idType[0] = TSBDropboxDataStorageIdentifierType.ditID;
				ret = true;
			}
		}
		else
		{
			TSBString.assign(FRevision).fpcDeepCopy(mainID);
			// A revision of "a1b2" becomes "rev:a1b2"; a value already starting with "rev:" is
			// kept as is.
			if(!SBStrUtils.stringStartsWith(TSBString.assign(mainID), "rev:"))
				TSBString.plus("rev:", mainID).fpcDeepCopy(mainID);
			idType[0] = TSBDropboxDataStorageIdentifierType.ditRevision;
			ret = true;
		}
		return ret;
	}
	
	//Variables
	protected String FID; 
	protected Date FClientModified;
	protected Date FServerModified;
	protected String FRevision;
	protected long FSize;
	protected boolean FHasExplicitSharedMembers;
	protected byte[] FSecMetadata;
	protected TElDropboxMediaInfo FMediaInfo;
	protected TElDropboxFileSharingInfo FSharingInfo;	
	protected ArrayList FPropertyGroups;

	/**
     * Returns the size of the raw object data, in bytes
     */
	public long getSize()
	{
		// Returns -1 until "size" has been loaded.
		return FSize;
	}
	/**
     * Returns the timestamp indicating last modification to the object as seen by the client
     */
	public Date getClientModified()
	{
		return FClientModified;
	}
	/**
     * Returns the timestamp indicating last modification to the object as seen by the server
     */
	public Date getServerModified()
	{
		return FServerModified;
	}
	
	/**
     * Returns the revision identifier
     */
	public String getRevision()
	{
		return FRevision;
	}
	
	/**
     * Whether an explicit shared member is present
     */
	public boolean getHasExplicitSharedMembers()
	{
		return FHasExplicitSharedMembers;
	}
	
	/**
     * Returns the sharing information of the file
     */
	public TElDropboxFileSharingInfo getSharingInfo()
	{
		return FSharingInfo;
	}
	
	/**
     * Returns the ID of the object
     */
	public String getID()
	{
		return FID;
	}
	public TElDropboxMediaInfo getMediaInfo()
	{
		return FMediaInfo;
	}
}
