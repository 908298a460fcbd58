/*
 * Holds one Drive file entry as a local cache: load fills the fields from a JSON file resource,
 * either from scratch or as a partial update. Actions such as copy, move, rename, trash, refresh
 * and patching the description or modified time do no request work here; they pass this object to
 * the owning storage through getStorage. The object owns its user records, owner list and
 * permission, property and comment containers, and Destroy frees them. Because Java lacks
 * by-reference parameters, each release helper receives a one-element array and the field is read
 * back from it afterwards.
 */
package obnorix.Cloud;

import app.crypto.support.ArrayHelper;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import java.util.Date;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDumper;
import obnorix.Base.TElJsonArray;
import obnorix.Base.TElJsonObject;
import obnorix.Base.TElStream;
import obnorix.Base.TSBDumperDetailLevel;

public class TElGoogleDriveDataStorageObject extends TElCustomDataStorageObject
{
	/**
	 * Set only from the "canEdit" entry of a "capabilities" object in load; clear does not reset
	 * it.
	 */
	protected boolean FEditable;
	
	/**
	 * Set only from the "canCopy" entry of a "capabilities" object in load; clear does not reset
	 * it.
	 */
	protected boolean FCopyable;
	
	protected boolean FHasAugmentedPermissions;
	
	protected boolean FCanMoveTeamDriveItem;
	
	protected boolean FCanReadTeamDrive;
	
	/**
	 * Storage that performs every server operation for this object; getStorage throws while it is
	 * null, which is the case after Destroy or with the no-argument constructor.
	 */
	protected TElGoogleDriveDataStorage FStorage;
	
	/**
	 * True when the "spaces" array seen by the last load that carried one listed "appDataFolder".
	 */
	protected boolean FAppDataContents;
	
	protected TElGoogleDriveComments FComments;
	
	protected Date FCreatedDate;
	
	protected String FDescription;
	
	protected boolean FExplicitlyTrashed;
	
	protected String FIconLink;
	
	protected String FID;
	
	protected String FKind;
	
	/**
	 * Null until a "lastModifyingUser" object is loaded; owned by this object and freed by clear,
	 * assign and Destroy.
	 */
	protected TElGoogleDriveUser FLastModifyingUser;
	
	protected Date FLastViewedByMeDate;
	
	protected String FMimeType;
	
	protected Date FModifiedByMeDate;
	
	protected Date FModifiedDate;
	
	/**
	 * Holds TElGoogleDriveUser instances owned by this object; clearOwners frees each one before
	 * emptying the list.
	 */
	protected ArrayList FOwners;
	
	/**
	 * Parent IDs in server order; the constructor and clear set an empty array, and getParent
	 * reads it only when it holds exactly one entry.
	 */
	protected String[] FParents;
	
	protected TElGoogleDrivePermissions FPermissions;
	
	protected TElGoogleDriveProperties FProperties;
	
	protected boolean FCopyRequiresWriterPermission;
	
	protected boolean FShared;
	
	protected Date FSharedWithMeDate;
	
	protected boolean FStarred;
	
	protected String FThumbnailLink;
	
	protected boolean FTrashed;
	
	protected String FWebContentLink;
	
	protected String FTeamDriveId;
	
	/**
	 * Null until a "trashingUser" object is loaded; owned and freed like FLastModifyingUser.
	 */
	protected TElGoogleDriveUser FTrashingUser;
	
	protected Date FTrashedTime;
	
	protected boolean FViewedByMe;
	
	protected boolean FWritersCanShare;
	
	protected String FWebViewLink;
	
	public final TElGoogleDriveDataStorageObject copy(final TElGoogleDriveFolder folder)
	{
		return getStorage().copyObject(this, folder);
	}
	
	public final void move(final TElGoogleDriveFolder folder)
	{
		getStorage().moveObject(this, folder);
	}
	
	public final TElGoogleDriveDataStorageObject copy(final TElGoogleDriveTeamDrive teamDrive)
	{
		return getStorage().copyObject(this, teamDrive);
	}
	
	public final void move(final TElGoogleDriveTeamDrive teamDrive)
	{
		getStorage().moveObject(this, teamDrive);
	}
	
	/**
	 * The caller's array is first copied into a new array of the same length, and a null argument
	 * becomes a zero-length array, so the storage gets its own array and never null.
	 */
	public final void move(final TElGoogleDriveFolder[] newParents)
	{
		TElGoogleDriveFolder[] parentsCopy = new TElGoogleDriveFolder[(newParents != null) ? newParents.length : 0];
		ArrayHelper.a(newParents, parentsCopy);
		getStorage().moveObject(this, parentsCopy);
	}
	
	/**
	 * Same copying as the folder overload: the storage receives a fresh array sized to the input,
	 * or an empty one for null.
	 */
	public final void move(final TElGoogleDriveTeamDrive[] newParents)
	{
		TElGoogleDriveTeamDrive[] parentsCopy = new TElGoogleDriveTeamDrive[(newParents != null) ? newParents.length : 0];
		ArrayHelper.a(newParents, parentsCopy);
		getStorage().moveObject(this, parentsCopy);
	}
	
	/**
	 * Starts every string field empty and every date at SBDateUtils.emptyDateTime, so readers
	 * never see null strings or dates; the user fields stay null until load meets the matching
	 * JSON objects. The comments, permissions and properties containers are given this object as
	 * their owner.
	 */
	public TElGoogleDriveDataStorageObject(final TElGoogleDriveDataStorage storage)
	{
		super();
		FStorage = storage;
		FWebViewLink = SBStrUtils.EmptyString;
		FAppDataContents = false;
		FComments = new TElGoogleDriveComments(this);
		FCreatedDate = SBDateUtils.emptyDateTime();
		FDescription = SBStrUtils.EmptyString;
		FExplicitlyTrashed = false;
		FIconLink = SBStrUtils.EmptyString;
		FID = SBStrUtils.EmptyString;
		FKind = SBStrUtils.EmptyString;
		FLastModifyingUser = null;
		FLastViewedByMeDate = SBDateUtils.emptyDateTime();
		FMimeType = SBStrUtils.EmptyString;
		FModifiedByMeDate = SBDateUtils.emptyDateTime();
		FModifiedDate = SBDateUtils.emptyDateTime();
		FOwners = new ArrayList();
		String[] parentsLoaction = {};
		ArrayHelper.c(parentsLoaction, 0);
		FParents = parentsLoaction;
		FPermissions = new TElGoogleDrivePermissions(this);
		FProperties = new TElGoogleDriveProperties(this);
		FCopyRequiresWriterPermission = false;
		FShared = false;
		FSharedWithMeDate = SBDateUtils.emptyDateTime();
		FStarred = false;
		FThumbnailLink = SBStrUtils.EmptyString;
		FTrashed = false;
		FViewedByMe = false;
		FWebContentLink = SBStrUtils.EmptyString;
		FWritersCanShare = false;
		FTeamDriveId = SBStrUtils.EmptyString;
		FHasAugmentedPermissions = false;
		FCanMoveTeamDriveItem = false;
		FCanReadTeamDrive = false;
		FTrashingUser = null;
		FTrashedTime = SBDateUtils.emptyDateTime();
	}
	
	/**
	 * Leaves every field at its Java default, so FStorage is null and each storage-backed call
	 * fails in getStorage until the fields are set.
	 */
	public TElGoogleDriveDataStorageObject()
	{
	}
	
	/**
	 * Calls the create__fpcvirtualclassmethod__ method found on objectClass, so the type of object
	 * returned is decided by objectClass rather than by this base class.
	 */
	public static TElGoogleDriveDataStorageObject create(final Class objectClass, final TElGoogleDriveDataStorage storage)
	{
		// Dispatches to the create__fpcvirtualclassmethod__ of the given class
		CreateInvoker invoker = new CreateInvoker();
		// The temporary invoker bound to objectClass and the method name is copied into invoker
		// through fpcDeepCopy; only invoker is used afterwards.
		new CreateInvoker(objectClass, "create__fpcvirtualclassmethod__", new Class[]{Class.class, TElGoogleDriveDataStorage.class}).fpcDeepCopy(invoker);
		return invoker.invoke(storage);
	}
	
	/**
	 * Base factory used when the dispatch in create resolves to this class; objectClass is ignored
	 * and a plain object bound to storage is returned.
	 */
	public static TElGoogleDriveDataStorageObject create__fpcvirtualclassmethod__(final Class objectClass, final TElGoogleDriveDataStorage storage)
	{
		return new TElGoogleDriveDataStorageObject(storage);
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	/**
	 * Releases resources in order: string fields first, then the parent array, then the owned
	 * users and containers, then the owners. clearOwners must run before the list itself is freed,
	 * since it frees each user held in the list. FStorage is nulled last, so any later storage
	 * call fails fast in getStorage.
	 */
	@Override
	public void Destroy()
	{
		// Each string goes through a one-element array because releaseString can only change the
		// value through the array slot; the field takes whatever the helper leaves there.
		String[] webViewLinkRef = new String[1];
		ArrayHelper.c(webViewLinkRef, 0);
		webViewLinkRef[0] = FWebViewLink;
		SBUtils.releaseString(webViewLinkRef);
		FWebViewLink = webViewLinkRef[0];
		String[] descriptionRef = new String[1];
		ArrayHelper.c(descriptionRef, 0);
		descriptionRef[0] = FDescription;
		SBUtils.releaseString(descriptionRef);
		FDescription = descriptionRef[0];
		String[] iconLinkRef = new String[1];
		ArrayHelper.c(iconLinkRef, 0);
		iconLinkRef[0] = FIconLink;
		SBUtils.releaseString(iconLinkRef);
		FIconLink = iconLinkRef[0];
		String[] idRef = new String[1];
		ArrayHelper.c(idRef, 0);
		idRef[0] = FID;
		SBUtils.releaseString(idRef);
		FID = idRef[0];
		String[] kindRef = new String[1];
		ArrayHelper.c(kindRef, 0);
		kindRef[0] = FKind;
		SBUtils.releaseString(kindRef);
		FKind = kindRef[0];
		String[] mimeTypeRef = new String[1];
		ArrayHelper.c(mimeTypeRef, 0);
		mimeTypeRef[0] = FMimeType;
		SBUtils.releaseString(mimeTypeRef);
		FMimeType = mimeTypeRef[0];
		String[] thumbnailLinkRef = new String[1];
		ArrayHelper.c(thumbnailLinkRef, 0);
		thumbnailLinkRef[0] = FThumbnailLink;
		SBUtils.releaseString(thumbnailLinkRef);
		FThumbnailLink = thumbnailLinkRef[0];
		String[] webContentLinkRef = new String[1];
		ArrayHelper.c(webContentLinkRef, 0);
		webContentLinkRef[0] = FWebContentLink;
		SBUtils.releaseString(webContentLinkRef);
		FWebContentLink = webContentLinkRef[0];
		String[] teamDriveIdRef = new String[1];
		ArrayHelper.c(teamDriveIdRef, 0);
		teamDriveIdRef[0] = FTeamDriveId;
		SBUtils.releaseString(teamDriveIdRef);
		FTeamDriveId = teamDriveIdRef[0];
		String[][] parentsRef = new String[1][];
		ArrayHelper.b(parentsRef, 0);
		parentsRef[0] = FParents;
		SBUtils.releaseArray(parentsRef);
		FParents = parentsRef[0];
		Object[] lastModifyingUserRef = new Object[]{FLastModifyingUser};
		SBUtils.freeAndNil(lastModifyingUserRef);
		FLastModifyingUser = (TElGoogleDriveUser)lastModifyingUserRef[0];
		Object[] permissionsRef = new Object[]{FPermissions};
		SBUtils.freeAndNil(permissionsRef);
		FPermissions = (TElGoogleDrivePermissions)permissionsRef[0];
		Object[] propertiesRef = new Object[]{FProperties};
		SBUtils.freeAndNil(propertiesRef);
		FProperties = (TElGoogleDriveProperties)propertiesRef[0];
		Object[] commentsRef = new Object[]{FComments};
		SBUtils.freeAndNil(commentsRef);
		FComments = (TElGoogleDriveComments)commentsRef[0];
		Object[] trashingUserRef = new Object[]{FTrashingUser};
		SBUtils.freeAndNil(trashingUserRef);
		FTrashingUser = (TElGoogleDriveUser)trashingUserRef[0];
		clearOwners();
		Object[] ownersRef = new Object[]{FOwners};
		SBUtils.freeAndNil(ownersRef);
		FOwners = (ArrayList)ownersRef[0];
		FStorage = null;
		super.Destroy();
	}
	
	/**
	 * Copies the Drive-specific state only when source is of this type; for any other
	 * TElCustomDataStorageObject only the superclass copy runs.
	 */
	@Override
	public void assign(final TElCustomDataStorageObject source)
	{
		super.assign(source);
		if (source instanceof TElGoogleDriveDataStorageObject)
		{
			TElGoogleDriveDataStorageObject objectSource = (TElGoogleDriveDataStorageObject)source;
			FWebViewLink = objectSource.FWebViewLink;
			FAppDataContents = objectSource.FAppDataContents;
			// Dates are cloned so the two objects do not share the same mutable java.util.Date
			// instance.
			FCreatedDate = SBDateUtils.dateTimeClone(objectSource.FCreatedDate);
			FDescription = objectSource.FDescription;
			FExplicitlyTrashed = objectSource.FExplicitlyTrashed;
			FIconLink = objectSource.FIconLink;
			FID = objectSource.FID;
			FKind = objectSource.FKind;
			FLastViewedByMeDate = SBDateUtils.dateTimeClone(objectSource.FLastViewedByMeDate);
			FMimeType = objectSource.FMimeType;
			FModifiedByMeDate = SBDateUtils.dateTimeClone(objectSource.FModifiedByMeDate);
			FModifiedDate = SBDateUtils.dateTimeClone(objectSource.FModifiedDate);
			// The parent array is cloned, so later edits to one object's array do not show in the
			// other.
			FParents = SBBufferUtils.cloneArray(objectSource.FParents);
			// Permissions and properties are copied into this object's own containers rather than
			// sharing the source's, so each object keeps ownership of its containers.
			FPermissions.assign(objectSource.FPermissions);
			FProperties.assign(objectSource.FProperties);
			FCopyRequiresWriterPermission = objectSource.FCopyRequiresWriterPermission;
			FShared = objectSource.FShared;
			FSharedWithMeDate = SBDateUtils.dateTimeClone(objectSource.FSharedWithMeDate);
			FStarred = objectSource.FStarred;
			FThumbnailLink = objectSource.FThumbnailLink;
			FTrashed = objectSource.FTrashed;
			FViewedByMe = objectSource.FViewedByMe;
			FWebContentLink = objectSource.FWebContentLink;
			FWritersCanShare = objectSource.FWritersCanShare;
			FTeamDriveId = objectSource.FTeamDriveId;
			FHasAugmentedPermissions = objectSource.FHasAugmentedPermissions;
			FCanMoveTeamDriveItem = objectSource.FCanMoveTeamDriveItem;
			FCanReadTeamDrive = objectSource.FCanReadTeamDrive;
			FTrashedTime = objectSource.FTrashedTime;
			// A source user is cloned into this object; when the source has none, this object's
			// own user is freed so no stale user remains from before the assign.
			if (objectSource.FLastModifyingUser != null)
				FLastModifyingUser = objectSource.FLastModifyingUser.clone();
			else
			{
				Object[] lastModifyingUserRef = new Object[]{FLastModifyingUser};
				SBUtils.freeAndNil(lastModifyingUserRef);
				FLastModifyingUser = (TElGoogleDriveUser)lastModifyingUserRef[0];
			}
			if (objectSource.FTrashingUser != null)
				FTrashingUser = objectSource.FTrashingUser.clone();
			else
			{
				Object[] trashingUserRef = new Object[]{FTrashingUser};
				SBUtils.freeAndNil(trashingUserRef);
				FTrashingUser = (TElGoogleDriveUser)trashingUserRef[0];
			}
		}
	}
	
	/**
	 * Resets the cached file data to its constructed state before a full load; unlike Destroy, the
	 * containers and owner list stay allocated and are only emptied, so the object can be reused.
	 */
	public void clear()
	{
		FWebViewLink = SBStrUtils.EmptyString;
		FAppDataContents = false;
		FCreatedDate = SBDateUtils.emptyDateTime();
		FDescription = SBStrUtils.EmptyString;
		FExplicitlyTrashed = false;
		FIconLink = SBStrUtils.EmptyString;
		FID = SBStrUtils.EmptyString;
		FKind = SBStrUtils.EmptyString;
		FMimeType = SBStrUtils.EmptyString;
		FModifiedByMeDate = SBDateUtils.emptyDateTime();
		FModifiedDate = SBDateUtils.emptyDateTime();
		FName = SBStrUtils.EmptyString;
		String[] parentsLocation = {};
		ArrayHelper.c(parentsLocation, 0);
		FParents = parentsLocation;
		FCopyRequiresWriterPermission = false;
		FShared = false;
		FSharedWithMeDate = SBDateUtils.emptyDateTime();
		FStarred = false;
		FThumbnailLink = SBStrUtils.EmptyString;
		FTrashed = false;
		FViewedByMe = false;
		FWebContentLink = SBStrUtils.EmptyString;
		FWritersCanShare = false;
		FTeamDriveId = SBStrUtils.EmptyString;
		FHasAugmentedPermissions = false;
		FCanMoveTeamDriveItem = false;
		FCanReadTeamDrive = false;
		FTrashedTime = SBDateUtils.emptyDateTime();
		Object[] lastModifyingUserRef = new Object[]{FLastModifyingUser};
		SBUtils.freeAndNil(lastModifyingUserRef);
		FLastModifyingUser = (TElGoogleDriveUser)lastModifyingUserRef[0];
		Object[] trashingUserRef = new Object[]{FTrashingUser};
		SBUtils.freeAndNil(trashingUserRef);
		FTrashingUser = (TElGoogleDriveUser)trashingUserRef[0];
		FPermissions.clear();
		FProperties.clear();
		FComments.clear();
		clearOwners();
	}
	
	/**
	 * Frees each owner user and clears its slot before the list itself is emptied. With three
	 * owners the loop visits indexes 0, 1 and 2, then FOwners.clear() leaves a count of 0; an
	 * empty list skips all of this.
	 */
	public final void clearOwners()
	{
		if (FOwners.getCount() != 0)
		{
			int i = 0;
			int stop = (FOwners.getCount() - 1);
			if (i <= stop)
			{
				do
				{
					TElGoogleDriveUser item = (TElGoogleDriveUser)FOwners.getItem(i);
					FOwners.setItem(i, null);
					Object[] itemRef = new Object[]{item};
					SBUtils.freeAndNil(itemRef);
					item = (TElGoogleDriveUser)itemRef[0];
					i = i + 1;
				}
				while (!(i > stop));
			}
			FOwners.clear();
		}
	}
	
	/**
	 * Wraps this object in a one-element array, because the storage's delete call takes a batch of
	 * objects.
	 */
	public final void delete()
	{
		getStorage().deleteObject(new TElCustomDataStorageObject[]{this});
	}
	
	public boolean getAppDataContents()
	{
		return FAppDataContents;
	}
	
	public boolean getCanMoveTeamDriveItem()
	{
		return FCanMoveTeamDriveItem;
	}
	
	public boolean getCanReadTeamDrive()
	{
		return FCanReadTeamDrive;
	}
	
	public TElGoogleDriveComments getComments()
	{
		return FComments;
	}
	
	public boolean getCopyRequiresWriterPermission()
	{
		return FCopyRequiresWriterPermission;
	}
	
	public boolean getCopyable()
	{
		return FCopyable;
	}
	
	public Date getCreatedDate()
	{
		return FCreatedDate;
	}
	
	public String getDescription()
	{
		return FDescription;
	}
	
	public boolean getEditable()
	{
		return FEditable;
	}
	
	public boolean getExplicitlyTrashed()
	{
		return FExplicitlyTrashed;
	}
	
	public boolean getHasAugmentedPermissions()
	{
		return FHasAugmentedPermissions;
	}
	
	public String getID()
	{
		return FID;
	}
	
	public String getIconLink()
	{
		return FIconLink;
	}
	
	public String getKind()
	{
		return FKind;
	}
	
	public TElGoogleDriveUser getLastModifyingUser()
	{
		return FLastModifyingUser;
	}
	
	/**
	 * Gives an empty string, not null, when no last-modifying user has been loaded.
	 */
	public final String getLastModifyingUserName()
	{
		return (FLastModifyingUser == null) ? SBStrUtils.EmptyString : FLastModifyingUser.getDisplayName();
	}
	
	public Date getLastViewedByMeDate()
	{
		return FLastViewedByMeDate;
	}
	
	public String getMimeType()
	{
		return FMimeType;
	}
	
	public Date getModifiedByMeDate()
	{
		return FModifiedByMeDate;
	}
	
	public Date getModifiedDate()
	{
		return FModifiedDate;
	}
	
	/**
	 * No range check here; an out-of-range index is handled however FOwners.getItem handles it.
	 */
	public final TElGoogleDriveUser getOwner(int ownerIndex)
	{
		return (TElGoogleDriveUser)FOwners.getItem(ownerIndex);
	}
	
	public final int getOwnerCount()
	{
		return FOwners.getCount();
	}
	
	/**
	 * Returns a parent ID only when there is exactly one: ["a"] gives "a", while [] or ["a","b"]
	 * give an empty string.
	 */
	public final String getParent()
	{
		String result = SBStrUtils.EmptyString;
		String[] parents = FParents;
		if ((parents != null) && (parents.length == 1))
			result = parents[0];
		return result;
	}
	
	/**
	 * Returns the live FParents array, not a copy, so a caller that writes to it changes this
	 * object's state.
	 */
	public String[] getParents()
	{
		String[] parentsLocation = {};
		ArrayHelper.c(parentsLocation, 0);
		return FParents;
	}
	
	public TElGoogleDrivePermissions getPermissions()
	{
		return FPermissions;
	}
	
	public TElGoogleDriveProperties getProperties()
	{
		return FProperties;
	}
	
	public boolean getShared()
	{
		return FShared;
	}
	
	public Date getSharedWithMeDate()
	{
		return FSharedWithMeDate;
	}
	
	public boolean getStarred()
	{
		return FStarred;
	}
	
	/**
	 * Every server-backed method gets the storage through here, so a missing storage is reported
	 * as a storage error rather than as a NullPointerException.
	 */
	public final TElGoogleDriveDataStorage getStorage()
	{
		if (FStorage == null)
			throw new EElGoogleDriveDataStorageError(129043, "Google Drive data storage not found");
		return FStorage;
	}
	
	public String getTeamDriveId()
	{
		return FTeamDriveId;
	}
	
	public final boolean getThumbnail(final TElStream thumbnail)
	{
		return getStorage().getObjectThumbnail(this, thumbnail);
	}
	
	public String getThumbnailLink()
	{
		return FThumbnailLink;
	}
	
	public boolean getTrashed()
	{
		return FTrashed;
	}
	
	public Date getTrashedTime()
	{
		return FTrashedTime;
	}
	
	public TElGoogleDriveUser getTrashingUser()
	{
		return FTrashingUser;
	}
	
	public boolean getViewedByMe()
	{
		return FViewedByMe;
	}
	
	public String getWebContentLink()
	{
		return FWebContentLink;
	}
	
	public String getWebViewLink()
	{
		return FWebViewLink;
	}
	
	public boolean getWritersCanShare()
	{
		return FWritersCanShare;
	}
	
	/**
	 * Fills the fields from a file resource. With partial false the object is cleared first and
	 * the resource must be a "drive#file", or a server-response error is thrown. With partial
	 * true, most absent keys keep their current values. The debug text is built only when a dumper
	 * is present and its level ordinal is not zero.
	 */
	public void load(final TElJsonObject object, boolean partial)
	{
		TElDumper dumper = SBDumper.Dumper;
		if ((dumper != null) && (dumper.getLevel().fpcOrdinal() != 0))
		{
			final String[] dataText = new String[1];
			ArrayHelper.c(dataText, 0);
			dataText[0] = "";
			ArrayHelper.a("Data: ", object.getText(), dataText);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorageObject", "Load", dataText[0]);
			final String[] updateText = new String[1];
			ArrayHelper.c(updateText, 0);
			updateText[0] = "";
			ArrayHelper.a("Update: ", SBUtils.sbBoolToStr(partial), updateText);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorageObject", "Load", updateText[0]);
		}
		if (!partial)
		{
			clear();
			FKind = object.getStringValue("kind");
			// A full load rejects any other kind, so a response that is not a file is never cached
			// as one.
			if (!SBStrUtils.stringEquals(FKind, "drive#file"))
				throw new EElGoogleDriveDataStorageError(129069, "Invalid server response received");
			FID = object.getStringValue("id");
		}
		else
		{
			// In a partial update, kind and id fall back to their current values, so a patch
			// response without them leaves them unchanged.
			FKind = object.getStringValue("kind", FKind);
			FID = object.getStringValue("id", FID);
		}
		FWebViewLink = object.getStringValue("webViewLink", FWebViewLink);
		// FAppDataContents is recomputed only when "spaces" is present: it is reset to false, then
		// set true at the first matching entry, where the loop stops. ["drive","appDataFolder"]
		// gives true; ["drive"] gives false.
		TElJsonArray spaces = object.getArrayIfExists("spaces");
		if (spaces != null)
		{
			FAppDataContents = false;
			int i = 0;
			int stop = (spaces.getLength() - 1);
			if (i <= stop)
			{
				do
				{
					if (SBStrUtils.stringEquals(spaces.getStringValue(i, SBStrUtils.EmptyString), "appDataFolder", true))
					{
						FAppDataContents = true;
						break;
					}
					i = i + 1;
				}
				while (!(i > stop));
			}
		}
		FDescription = object.getStringValue("description", FDescription);
		FExplicitlyTrashed = object.getBooleanValue("explicitlyTrashed", FExplicitlyTrashed);
		FIconLink = object.getStringValue("iconLink", FIconLink);
		FMimeType = object.getStringValue("mimeType", FMimeType);
		FName = object.getStringValue("name", FName);
		FShared = object.getBooleanValue("shared", FShared);
		FThumbnailLink = object.getStringValue("thumbnailLink", FThumbnailLink);
		FWebContentLink = object.getStringValue("webContentLink", FWebContentLink);
		FWritersCanShare = object.getBooleanValue("writersCanShare", FWritersCanShare);
		// Unlike the other fields, the dates have no fallback to their current value: an absent
		// key passes an empty string to the parser, so even a partial update replaces each date
		// with the parser's result for an empty string.
		FCreatedDate = SBGoogleDriveDataStorage.parseGoogleDriveDateTime(object.getStringValue("createdTime", SBStrUtils.EmptyString));
		FLastViewedByMeDate = SBGoogleDriveDataStorage.parseGoogleDriveDateTime(object.getStringValue("viewedByMeTime", SBStrUtils.EmptyString));
		FModifiedByMeDate = SBGoogleDriveDataStorage.parseGoogleDriveDateTime(object.getStringValue("modifiedByMeTime", SBStrUtils.EmptyString));
		FModifiedDate = SBGoogleDriveDataStorage.parseGoogleDriveDateTime(object.getStringValue("modifiedTime", SBStrUtils.EmptyString));
		FSharedWithMeDate = SBGoogleDriveDataStorage.parseGoogleDriveDateTime(object.getStringValue("sharedWithMeTime", SBStrUtils.EmptyString));
		FTrashedTime = SBGoogleDriveDataStorage.parseGoogleDriveDateTime(object.getStringValue("trashedTime", SBStrUtils.EmptyString));
		FTeamDriveId = object.getStringValue("teamDriveId", FTeamDriveId);
		FHasAugmentedPermissions = object.getBooleanValue("hasAugmentedPermissions", FHasAugmentedPermissions);
		// The capability flags change only when a "capabilities" object is present, and each
		// absent key inside it keeps its current value.
		TElJsonObject capabilities = object.getObjectIfExists("capabilities");
		if (capabilities != null)
		{
			FEditable = capabilities.getBooleanValue("canEdit", FEditable);
			FCopyable = capabilities.getBooleanValue("canCopy", FCopyable);
			FCanMoveTeamDriveItem = capabilities.getBooleanValue("canMoveTeamDriveItem", FCanMoveTeamDriveItem);
			FCanReadTeamDrive = capabilities.getBooleanValue("canReadTeamDrive", FCanReadTeamDrive);
		}
		FCopyRequiresWriterPermission = object.getBooleanValue("copyRequiresWriterPermission", FCopyRequiresWriterPermission);
		FStarred = object.getBooleanValue("starred", FStarred);
		FTrashed = object.getBooleanValue("trashed", FTrashed);
		FViewedByMe = object.getBooleanValue("viewedByMe", FViewedByMe);
		// A present "owners" array replaces the whole owner list; when it is absent, the current
		// owners stay.
		TElJsonArray owners = object.getArrayIfExists("owners");
		if (owners != null)
			loadOwners(owners);
		TElJsonArray parents = object.getArrayIfExists("parents");
		if (parents != null)
		{
			String[] oldParents = FParents;
			// A fresh array sized to the JSON array becomes FParents and then gets one ID per
			// index, so ["p1","p2"] leaves FParents with exactly those two IDs.
			String[] newParents = new String[parents.getLength()];
			ArrayHelper.c(newParents, 0);
			FParents = (String[])ArrayHelper.a(oldParents, newParents, false, true);
			int i = 0;
			int stop = (parents.getLength() - 1);
			if (i <= stop)
			{
				do
				{
					String parent = parents.getStringValue(i);
					FParents[i] = parent;
					i = i + 1;
				}
				while (!(i > stop));
			}
		}
		TElJsonObject lastModifyingUser = object.getObjectIfExists("lastModifyingUser");
		if (lastModifyingUser != null)
		{
			// The user record is created only when the JSON carries one, and then reused by later
			// loads.
			if (FLastModifyingUser == null)
				FLastModifyingUser = new TElGoogleDriveUser();
			try
			{
				FLastModifyingUser.load(lastModifyingUser, partial);
			}
			catch (Exception e)
			{
				// The default handler decides whether the exception is rethrown. If it is
				// swallowed, a full load frees the half-filled user so the field becomes null,
				// while a partial load keeps it.
				if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
					throw e;
				if (!partial)
				{
					Object[] userRef = new Object[]{FLastModifyingUser};
					SBUtils.freeAndNil(userRef);
					FLastModifyingUser = (TElGoogleDriveUser)userRef[0];
				}
			}
		}
		TElJsonObject trashingUser = object.getObjectIfExists("trashingUser");
		if (trashingUser != null)
		{
			if (FTrashingUser == null)
				FTrashingUser = new TElGoogleDriveUser();
			try
			{
				FTrashingUser.load(trashingUser, partial);
			}
			catch (Exception e)
			{
				if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
					throw e;
				if (!partial)
				{
					Object[] userRef = new Object[]{FTrashingUser};
					SBUtils.freeAndNil(userRef);
					FTrashingUser = (TElGoogleDriveUser)userRef[0];
				}
			}
		}
		TElJsonObject appProperties = object.getObjectIfExists("appProperties");
		// "appProperties" entries load as private properties and "properties" entries as public
		// ones, both into the same FProperties container.
		if (appProperties != null)
			FProperties.load(appProperties, TSBGoogleDrivePropertyVisibility.gdpvPrivate, false);
		TElJsonObject properties = object.getObjectIfExists("properties");
		if (properties != null)
			FProperties.load(properties, TSBGoogleDrivePropertyVisibility.gdpvPublic, false);
	}
	
	/**
	 * Replaces the owner list with one user per object element of the array, each loaded in full
	 * (not partial) mode. Elements that are not objects are skipped. An owner whose load throws is
	 * freed and left out unless the default handler rethrows. For [user, 5, broken user] with the
	 * error swallowed, the count ends at 1.
	 */
	public final void loadOwners(final TElJsonArray owners)
	{
		TElDumper dumper = SBDumper.Dumper;
		if ((dumper != null) && (dumper.getLevel().fpcOrdinal() != 0))
		{
			final String[] arrText = new String[1];
			ArrayHelper.c(arrText, 0);
			arrText[0] = "";
			ArrayHelper.a("Arr: ", owners.write(), arrText);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorageObject", "LoadOwners", arrText[0]);
		}
		clearOwners();
		int i = 0;
		int stop = (owners.getLength() - 1);
		if (i <= stop)
		{
			do
			{
				TElJsonObject obj = owners.getObjectIfExists(i);
				if (obj != null)
				{
					TElGoogleDriveUser owner = new TElGoogleDriveUser();
					try
					{
						owner.load(obj, false);
						// The owner is added only after a successful load, so the list never holds
						// a half-loaded user.
						FOwners.add(owner);
					}
					catch (Exception e)
					{
						if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
							throw e;
						Object[] ownerRef = new Object[]{owner};
						SBUtils.freeAndNil(ownerRef);
						owner = (TElGoogleDriveUser)ownerRef[0];
					}
				}
				i = i + 1;
			}
			while (!(i > stop));
		}
	}
	
	/**
	 * Asks the storage to fetch this file by its current ID and passes this object as the target
	 * of the request.
	 */
	public final void refresh()
	{
		getStorage().fileGet(FID, SBStrUtils.EmptyString, this);
	}
	
	public final void release()
	{
		getStorage().releaseObject(this);
	}
	
	public final void rename(final String newName)
	{
		getStorage().renameObject(this, newName);
	}
	
	/**
	 * Changes only the local field; no request is sent to the server.
	 */
	public void setCopyRequiresWriterPermission(boolean value)
	{
		FCopyRequiresWriterPermission = value;
	}
	
	/**
	 * Sends a patch only when the value differs from the cached one; the request body holds just
	 * the "description" key. FDescription itself is not assigned here. The JSON object is freed in
	 * finally, even when filePatch throws.
	 */
	public final void setDescription(final String description)
	{
		if (!SBStrUtils.stringEquals(FDescription, description))
		{
			TElJsonObject data = new TElJsonObject();
			try
			{
				data.setStringValue("description", description);
				getStorage().filePatch(FID, SBStrUtils.EmptyString, SBStrUtils.EmptyString, false, data, SBStrUtils.EmptyString, this);
			}
			finally
			{
				Object[] dataRef = new Object[]{data};
				SBUtils.freeAndNil(dataRef);
				data = (TElJsonObject)dataRef[0];
			}
		}
	}
	
	/**
	 * Compares with dateTimeCompare and patches only on a difference, sending the date as an RFC
	 * 3339 string under "modifiedTime"; the request body is freed in finally.
	 */
	public final void setModifiedDate(final Date dateModified)
	{
		if (SBDateUtils.dateTimeCompare(FModifiedDate, dateModified) != 0)
		{
			TElJsonObject data = new TElJsonObject();
			try
			{
				data.setStringValue("modifiedTime", SBDateUtils.dateTimeToRFC3339(dateModified, true));
				getStorage().filePatch(FID, SBStrUtils.EmptyString, SBStrUtils.EmptyString, false, data, SBStrUtils.EmptyString, this);
			}
			finally
			{
				Object[] dataRef = new Object[]{data};
				SBUtils.freeAndNil(dataRef);
				data = (TElJsonObject)dataRef[0];
			}
		}
	}
	
	/**
	 * Changes only the local field; no request is sent to the server.
	 */
	public void setStarred(boolean value)
	{
		FStarred = value;
	}
	
	public final void touch()
	{
		getStorage().fileTouch(FID, SBStrUtils.EmptyString, this);
	}
	
	public final void trash()
	{
		getStorage().fileTrash(FID, SBStrUtils.EmptyString, this);
	}
	
	public final void untrash()
	{
		getStorage().fileUntrash(FID, SBStrUtils.EmptyString, this);
	}
	
	/**
	 * Binds the generic invoker to this class's factory signature so create gets a typed result.
	 */
	public static final class CreateInvoker extends VirtualClassMethodInvoker
	{
		public CreateInvoker(final MethodRecord method)
		{
			super(method);
		}
		
		public CreateInvoker(final Object target, final String methodName, final Class[] parameterTypes)
		{
			super(target, methodName, parameterTypes);
		}
		
		public CreateInvoker()
		{
		}
		
		/**
		 * Passes storage as the only element of the argument array and casts the object returned
		 * by the invoked method.
		 */
		public final TElGoogleDriveDataStorageObject invoke(final TElGoogleDriveDataStorage storage)
		{
			return (TElGoogleDriveDataStorageObject)invokeObjectFunc(new Object[]{storage});
		}
	}
	
	static
	{
		fpc_init_typed_consts_helper();
	}
}
