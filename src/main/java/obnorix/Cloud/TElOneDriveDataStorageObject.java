package obnorix.Cloud;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import java.util.Date;

import obnorix.Base.SBDateUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBEncoding;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDumper;
import obnorix.Base.TElJsonObject;
import obnorix.Base.TSBDumperDetailLevel;

/**
* OneDrive data storage object.
*/
public class TElOneDriveDataStorageObject extends TElCustomDataStorageObject
{
	/**
	* Stores ID of the OneDrive item this class wraps.
	*/
	protected String FId;
	/**
	* Stores ID of the parent item.
	*/
	protected String FParentId;
	/**
	* Stores ID of the drive the item belongs to.
	*/
	protected String FDriveId;
	/**
	* Stores the OneDrive data storage that owns the object.
	*/
	protected TElOneDriveDataStorage FStorage;
	/**
	* Stores created date/time.
	*/
	protected java.util.Date FCreated;
	/**
	* Stores created by.
	*/
	protected String FCreatedBy;
	/**
	* Stores created on client date/time.
	*/
	protected java.util.Date FCreatedOnClient;
	/**
	* Stores CTag (change tag).
	*/
	protected String FCTag;
	/**
	* Stores whether the item is deleted.
	*/
	protected boolean FDeleted;
	/**
	* Stores the object description.
	*/
	protected String FDescription;
	/**
	* Stores ETag.
	*/
	protected String FETag;
	/**
	* Stores last modified date/time.
	*/
	protected java.util.Date FLastModified;
	/**
	* Stores last modified by.
	*/
	protected String FLastModifiedBy;
	/**
	* Stores last modified (on client) date/time.
	*/
	protected java.util.Date FLastModifiedOnClient;
	/**
	* Stores resource size in bytes.
	*/
	protected long FSize;
	/**
	* Stores resource URL.
	*/
	protected String FWebUrl;
	static {
		fpc_init_typed_consts_helper();
	}


	public final void assignError(DestructibleObject Source, DestructibleObject Dest)
	{
		throw new EElOneDriveDataStorageError(129030, "Cannot assign a \"%s\" to a \"%s\"", SBOneDriveDataStorage.getObjectClassName(Source), SBOneDriveDataStorage.getObjectClassName(Dest));
	}

	/**
	* Copies the object resource by calling the storage's copyObject method.
	* @param aNewName The new name to set for the copied resource.
	* @exception EElOneDriveDataStorageError
	*/
	public final void copy(String aNewName)
	{
		// A null folder is passed on to copyObject, together with the new name.
		copy(null, aNewName);
	}

	/**
	* Copies the object resource by calling the storage's copyObject method.
	* @param aParentFolder Parent folder to copy the resource to.
	* @exception EElOneDriveDataStorageError
	*/
	public final void copy(TElOneDriveFolder aParentFolder)
	{
		// An empty name is passed on to copyObject, together with the folder.
		copy(aParentFolder, SBStrUtils.EmptyString);
	}

	/**
	* Copies the object resource by calling the storage's copyObject method.
	* @param aParentFolder Parent folder to copy the resource to.
	* @param aNewName The new name to set for the copied resource.
	* @exception EElOneDriveDataStorageError
	*/
	public final void copy(TElOneDriveFolder aParentFolder, String aNewName)
	{
		this.getStorage().copyObject(this, aParentFolder, aNewName);
	}

	/**
	 * All fields keep Java defaults: strings and dates are null, size is 0, and there is no
	 * storage.
	 */
	public TElOneDriveDataStorageObject()
	{
		
	}

	/**
	 * FId and FParentId are not set here. They stay null until load or assign fills them.
	 */
	public TElOneDriveDataStorageObject(TElOneDriveDataStorage AStorage, String ADriveID)
	{
		this.FDriveId = ADriveID;
		this.FStorage = AStorage;
		FCreated = SBDateUtils.emptyDateTime();
		FCreatedBy = SBStrUtils.EmptyString;
		FCreatedOnClient = SBDateUtils.emptyDateTime();
		FCTag = SBStrUtils.EmptyString;
		FDeleted = false;
		FDescription = SBStrUtils.EmptyString;
		FETag = SBStrUtils.EmptyString;
		FLastModified = SBDateUtils.emptyDateTime();
		FLastModifiedBy = SBStrUtils.EmptyString;
		FLastModifiedOnClient = SBDateUtils.emptyDateTime();
		FSize = 0L;
		FWebUrl = SBStrUtils.EmptyString;
	}

	public static TElOneDriveDataStorageObject create(Class c, TElOneDriveDataStorage AStorage, String ADriveID)
	{
		// The invoker is bound to class c and the named static method, so a subclass that declares
		// its own create__fpcvirtualclassmethod__ is the one that gets called.
		CreateInvoker fpcvmt = new CreateInvoker();
		new CreateInvoker(c, "create__fpcvirtualclassmethod__", new Class[]{Class.class, TElOneDriveDataStorage.class, String.class}).fpcDeepCopy(fpcvmt);
		return fpcvmt.invoke( AStorage, ADriveID);
	}

	/**
	 * This base version ignores c and always builds a TElOneDriveDataStorageObject.
	 */
	public static TElOneDriveDataStorageObject create__fpcvirtualclassmethod__(Class c, TElOneDriveDataStorage AStorage, String ADriveID)
	{
		TElOneDriveDataStorageObject result = null;
		result = new TElOneDriveDataStorageObject(AStorage, ADriveID);
		return result;
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	@Override
	public void Destroy()
	{
		// clear() does not touch FId or FDriveId, so they are released separately below.
		this.clear();
		{String[] fpctemp = new String[1];
		ArrayHelper.initStringArray(fpctemp,0);
		fpctemp[0] = this.FId;
		SBUtils.releaseString(fpctemp);
		this.FId = fpctemp[0];}
		{String[] fpctemp = new String[1];
		ArrayHelper.initStringArray(fpctemp,0);
		fpctemp[0] = this.FDriveId;
		SBUtils.releaseString(fpctemp);
		this.FDriveId = fpctemp[0];}
		// After this, getStorage throws, so every storage-backed operation on a destroyed object
		// fails with error 129043.
		this.FStorage = null;
		super.Destroy();
	}

	@Override
	public void assign(TElCustomDataStorageObject Source)
	{
		// assignError always throws, so super.assign is never reached for a source of another
		// type.
		if (!(Source instanceof TElOneDriveDataStorageObject))
		{
			assignError(Source, this);
		}
		super.assign(Source);
		TElOneDriveDataStorageObject Src = (TElOneDriveDataStorageObject)Source;
		{
			// Dates are cloned so the two objects never share a mutable Date. Strings are
			// immutable and can be shared.
			this.FCreated = SBDateUtils.dateTimeClone(Src.FCreated);
			this.FCreatedBy = Src.FCreatedBy;
			this.FCreatedOnClient = SBDateUtils.dateTimeClone(Src.FCreatedOnClient);
			this.FCTag = Src.FCTag;
			this.FDeleted = Src.FDeleted;
			this.FDescription = Src.FDescription;
			this.FDriveId = Src.FDriveId;
			this.FETag = Src.FETag;
			this.FId = Src.FId;
			this.FLastModified = SBDateUtils.dateTimeClone(Src.FLastModified);
			this.FLastModifiedBy = Src.FLastModifiedBy;
			this.FLastModifiedOnClient = SBDateUtils.dateTimeClone(Src.FLastModifiedOnClient);
			this.FParentId = Src.FParentId;
			this.FSize = Src.FSize;
			this.FWebUrl = Src.FWebUrl;
		}
	}

	/**
	* Resets object to the initial state.
	*/
	public void clear()
	{
		FCreated = SBDateUtils.emptyDateTime();
		{String[] str = new String[1]; 
				ArrayHelper.initStringArray(str,0); 
				str[0] = FCreatedBy;
				SBUtils.releaseString( str);
		FCreatedBy = str[0]; };
		FCreatedOnClient = SBDateUtils.emptyDateTime();
		{String[] str = new String[1]; 
				ArrayHelper.initStringArray(str,0); 
				str[0] = FCTag;
				SBUtils.releaseString( str);
		FCTag = str[0]; };
		FDeleted = false;
		{String[] str = new String[1]; 
				ArrayHelper.initStringArray(str,0); 
				str[0] = FDescription;
				SBUtils.releaseString( str);
		FDescription = str[0]; };
		{String[] str = new String[1]; 
				ArrayHelper.initStringArray(str,0); 
				str[0] = FETag;
				SBUtils.releaseString( str);
		FETag = str[0]; };
		FLastModified = SBDateUtils.emptyDateTime();
		{String[] str = new String[1]; 
				ArrayHelper.initStringArray(str,0); 
				str[0] = FLastModifiedBy;
				SBUtils.releaseString( str);
		FLastModifiedBy = str[0]; };
		FLastModifiedOnClient = SBDateUtils.emptyDateTime();
		{String[] str = new String[1]; 
				ArrayHelper.initStringArray(str,0); 
				str[0] = FParentId;
				SBUtils.releaseString( str);
		FParentId = str[0]; };
		FSize = 0L;
		{String[] str = new String[1]; 
				ArrayHelper.initStringArray(str,0); 
				str[0] = FWebUrl;
				SBUtils.releaseString( str);
		FWebUrl = str[0]; };
	}

	@Override
	public TElCustomDataStorageObject clone()
	{
		TElCustomDataStorageObject result = null;
		// Storage and drive ID go through the constructor, because assign does not copy FStorage.
		TElOneDriveDataStorageObject Res = new TElOneDriveDataStorageObject(FStorage, FDriveId);
		Res.assign(this);
		result = Res;
		return result;
	}

	/**
	* Deletes the object resource by calling the storage's deleteObject method.
	* @exception EElOneDriveDataStorageError
	*/
	public final void delete()
	{
		// The storage call takes an array, so this object is wrapped as a single element.
		getStorage().deleteObject(new TElCustomDataStorageObject[] { this });
	}

	/**
	* Returns a CTag (change tag) value for the object.
	*/
	public String getCTag()
	{
		String result;
		result = FCTag;
		return result;
	}

	/**
	* Returns creation date/time value for the object.
	*/
	public java.util.Date getCreated()
	{
		java.util.Date result;
		result = FCreated;
		return result;
	}

	/**
	* Returns created by name value for the object.
	*/
	public String getCreatedBy()
	{
		String result;
		result = FCreatedBy;
		return result;
	}

	/**
	* Returns created on client date/time value for the object.
	*/
	public java.util.Date getCreatedOnClient()
	{
		java.util.Date result;
		result = FCreatedOnClient;
		return result;
	}

	/**
	* Returns description value for the object.
	*/
	public String getDescription()
	{
		String result;
		result = FDescription;
		return result;
	}

	/**
	* Finds the drive associated with the object in the parent OneDrive data storage.
	* Returns null if no drive ID is set.
	* @exception EElOneDriveDataStorageError
	*/
	public final TElOneDriveDrive getDrive()
	{
		TElOneDriveDrive result = null;
		// An empty drive ID returns null without calling getStorage, so this does not throw when
		// storage is missing.
		if (!SBStrUtils.stringIsEmpty(this.FDriveId))
			result = this.getStorage().findDrive(this.FDriveId);
		return result;
	}

	/**
	* Returns OneDrive drive ID associated with the object.
	*/
	public String getDriveID()
	{
		String result;
		result = FDriveId;
		return result;
	}

	/**
	* Returns an ETag value for the object.
	*/
	public String getETag()
	{
		String result;
		result = FETag;
		return result;
	}

	/**
	* Returns OneDrive identifier value for the object.
	*/
	public String getID()
	{
		String result;
		result = FId;
		return result;
	}

	/**
	* Returns last modified date/time value for the object.
	*/
	public java.util.Date getLastModified()
	{
		java.util.Date result;
		result = FLastModified;
		return result;
	}

	/**
	* Returns last modified by name value for the object.
	*/
	public String getLastModifiedBy()
	{
		String result;
		result = FLastModifiedBy;
		return result;
	}

	/**
	* Returns last modified (on client) date/time value for the object.
	*/
	public java.util.Date getLastModifiedOnClient()
	{
		java.util.Date result;
		result = FLastModifiedOnClient;
		return result;
	}

	/**
	* Returns OneDrive identifier value for the parent object.
	*/
	public String getParentID()
	{
		String result;
		result = FParentId;
		return result;
	}

	/**
	* Returns size in bytes of the object resource.
	*/
	public long getSize()
	{
		long result;
		result = FSize;
		return result;
	}

	/**
	* Returns the associated OneDrive data storage; throws if there is none.
	* @exception EElOneDriveDataStorageError
	*/
	public final TElOneDriveDataStorage getStorage()
	{
		TElOneDriveDataStorage result = null;
		result = FStorage;
		// Every operation that reaches the service goes through this check, so an object without
		// storage fails early with error 129043.
		if (result == null)
			throw new EElOneDriveDataStorageError(129043, "OneDrive data storage not found");
		return result;
	}

	/**
	* Returns resource URL.
	*/
	public String getWebURL()
	{
		String result;
		result = FWebUrl;
		return result;
	}

	/**
	* Fills in the object properties from the passed source.
	* @param aData The source to fill the object properties.
	* @param aUpdate If true, does not reset the object prior to filling.
	* @exception EElOneDriveDataStorageError
	*/
	public void load(TElJsonObject aData, boolean aUpdate)
	{
		java.util.Date D = null;
		Date[] TmpObjs = new Date[1];
		{TElDumper fpctemp = SBDumper.Dumper;
		// The dump is built, including the full aData text, only when a dumper exists and its
		// level is not the first one.
		if (fpctemp != null && fpctemp.getLevel().fpcOrdinal() != 0)
		{
			String[] dataMsg = new String[1];
			ArrayHelper.initStringArray(dataMsg,0);
			dataMsg[0] = "";
			ArrayHelper.concatStrings("Data: ", aData.getText(), dataMsg);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorageObject", "Load", dataMsg[0]);
			String[] updateMsg = new String[1];
			ArrayHelper.initStringArray(updateMsg,0);
			updateMsg[0] = "";
			ArrayHelper.concatStrings("Update: ", SBUtils.sbBoolToStr(aUpdate), updateMsg);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorageObject", "Load", updateMsg[0]);
		}};
		// Without aUpdate every field is reset first, so keys missing from aData end up empty.
		// With aUpdate, each missing key keeps its current value, because the current value is
		// passed as the default.
		if (!aUpdate)
			this.clear();
		if (!SBStrUtils.stringIsEmpty(this.FId))
		{
			// When an ID is already held, the incoming "id" must match it or error 129078 is
			// thrown. clear() never resets FId, so this check also applies when aUpdate is false.
			if (!SBStrUtils.stringEquals(aData.getStringValue("id", SBStrUtils.EmptyString), this.FId))
				throw new EElOneDriveDataStorageError(129078, "Invalid object identifier");
		}
		else
			this.FId = aData.getStringValue("id");
		this.FCTag = aData.getStringValue("cTag", this.FCTag);
		this.FETag = aData.getStringValue("eTag", this.FETag);
		this.FDescription = aData.getStringValue("description", this.FDescription);
		this.FName = aData.getStringValue("name", this.FName);
		// A missing "size" leaves the current size, which is 0 after a reset.
		this.FSize = aData.getIntegerValue("size", this.FSize);
		// The URL is stored decoded.
		this.FWebUrl = SBEncoding.urlDecode(aData.getStringValue("webUrl", this.FWebUrl), false);
		String rawDateTime = aData.getStringValue("createdDateTime", SBStrUtils.EmptyString);
		if (!SBStrUtils.stringIsEmpty(rawDateTime))
		{
			// The slot is reset before every parse so a date from an earlier field cannot leak
			// into this one. The field takes whatever the call leaves in the slot.
			TmpObjs[0] = null;
			SBOneDriveDataStorage.tryOneDriveStrToDateTime(rawDateTime, TmpObjs);
			D = TmpObjs[0];
			this.FCreated = D;
		}
		rawDateTime = aData.getStringValue("lastModifiedDateTime", SBStrUtils.EmptyString);
		if (!SBStrUtils.stringIsEmpty(rawDateTime))
		{
			TmpObjs[0] = null;
			SBOneDriveDataStorage.tryOneDriveStrToDateTime(rawDateTime, TmpObjs);
			D = TmpObjs[0];
			this.FLastModified = D;
		}
		TElJsonObject User = aData.getObjectIfExists("createdBy");
		if (User != null)
		{
			TElJsonObject Usr = User.getObjectIfExists("user");
			if (Usr != null)
				this.FCreatedBy = Usr.getStringValue("displayName", this.FCreatedBy);
		}
		User = aData.getObjectIfExists("lastModifiedBy");
		if (User != null)
		{
			TElJsonObject Usr = User.getObjectIfExists("user");
			if (Usr != null)
				this.FLastModifiedBy = Usr.getStringValue("displayName", this.FLastModifiedBy);
		}
		TElJsonObject PRef = aData.getObjectIfExists("parentReference");
		if (PRef != null)
		{
			// A parentReference without "id" clears the parent ID instead of keeping the old one.
			this.FParentId = PRef.getStringValue("id", SBStrUtils.EmptyString);
			// A drive ID that is already known is never overwritten by parentReference, so an
			// object created for a drive stays bound to it.
			if (SBStrUtils.stringIsEmpty(this.FDriveId))
				this.FDriveId = PRef.getStringValue("driveId", SBStrUtils.EmptyString);
		}
		TElJsonObject FSInfo = aData.getObjectIfExists("fileSystemInfo");
		if (FSInfo != null)
		{
			rawDateTime = FSInfo.getStringValue("createdDateTime", SBStrUtils.EmptyString);
			if (!SBStrUtils.stringIsEmpty(rawDateTime))
			{
				TmpObjs[0] = null;
				SBOneDriveDataStorage.tryOneDriveStrToDateTime(rawDateTime, TmpObjs);
				D = TmpObjs[0];
				this.FCreatedOnClient = D;
			}
			rawDateTime = FSInfo.getStringValue("lastModifiedDateTime", SBStrUtils.EmptyString);
			if (!SBStrUtils.stringIsEmpty(rawDateTime))
			{
				TmpObjs[0] = null;
				SBOneDriveDataStorage.tryOneDriveStrToDateTime(rawDateTime, TmpObjs);
				D = TmpObjs[0];
				this.FLastModifiedOnClient = D;
			}
		}
		// The flag depends only on whether a "deleted" object is present. This is true even when
		// aUpdate is set, so a partial update response without that key marks the item as not
		// deleted.
		FSInfo = aData.getObjectIfExists("deleted");
		if (FSInfo == null)
			this.FDeleted = false;
		else
			this.FDeleted = true;
	}

	/**
	* Moves the resource to another parent folder by calling the storage's driveItemMove method.
	* @param aNewParent New parent folder to move to. Cannot be null.
	* @exception EElOneDriveDataStorageError
	*/
	public final void move(TElOneDriveFolder aNewParent)
	{
		// A null folder is rejected before any request is made.
		if (aNewParent == null)
			throw new EElOneDriveDataStorageError(129030, "Bad parameters");
		// The target drive and ID are taken from the folder itself, so the move can cross drives.
		// The empty string is passed as the last argument.
		TElJsonObject TmpObj = this.getStorage().driveItemMove(this.FDriveId, this.FId, aNewParent.getDriveID(), aNewParent.getID(), SBStrUtils.EmptyString);
		try
		{
			// Passing false discards all cached values and reloads from the move response. The
			// response must carry the same "id" or load throws.
			this.load(TmpObj, false);
		}
		finally
		{
			Object[] tmpRef = {TmpObj};
			SBUtils.freeAndNil(tmpRef);
			TmpObj = (TElJsonObject)tmpRef[0];
		}
	}

	/**
	* Requests object details by calling the storage's refreshObject method.
	* @exception EElOneDriveDataStorageError
	*/
	public final void refresh()
	{
		this.getStorage().refreshObject(this);
	}

	/**
	* Releases the object by calling the storage's releaseObject method.
	* @exception EElOneDriveDataStorageError
	*/
	public final void release()
	{
		this.getStorage().releaseObject(this);
	}

	/**
	* Renames the object resource by calling the storage's driveItemUpdate method.
	* @param aNewName A new name to set.
	* @exception EElOneDriveDataStorageError
	*/
	public final void rename(String aNewName)
	{
		TElJsonObject TmpObj = new TElJsonObject();
		TElJsonObject tmp_TElJsonObject = null;
		try
		{
			TmpObj.setStringValue("name", aNewName);
			tmp_TElJsonObject = this.getStorage().driveItemUpdate(this.FDriveId, this.FId, TmpObj);
			// Passing true keeps cached fields that the update response omits.
			this.load(tmp_TElJsonObject, true);
		}
		finally
		{
			Object[] tmpRef = {tmp_TElJsonObject};
			SBUtils.freeAndNil(tmpRef);
			tmp_TElJsonObject = (TElJsonObject)tmpRef[0];
			Object[] tmpRef1 = {TmpObj};
			SBUtils.freeAndNil(tmpRef1);
			TmpObj = (TElJsonObject)tmpRef1[0];
		}
	}

	/**
	* Sets created on client date/time value.
	* @param aValue New date/time value to set.
	* @exception EElOneDriveDataStorageError
	*/
	public final void setCreatedOnClient(java.util.Date aValue)
	{
		TElJsonObject tmp_TElJsonObject = null;
		TElJsonObject TmpObj = new TElJsonObject();
		try
		{
			// The service expects client-side dates nested under "fileSystemInfo", not at the top
			// level.
			TElJsonObject fsInfoObj = new TElJsonObject();
			TmpObj.setValue("fileSystemInfo", fsInfoObj);
			fsInfoObj.setStringValue("createdDateTime", SBDateUtils.dateTimeToISO8601Time(aValue, false));
			tmp_TElJsonObject = this.getStorage().driveItemUpdate(this.FDriveId, this.FId, TmpObj);
			this.load(tmp_TElJsonObject, true);
		}
		finally
		{
			Object[] tmpRef = {tmp_TElJsonObject};
			SBUtils.freeAndNil(tmpRef);
			tmp_TElJsonObject = (TElJsonObject)tmpRef[0];
			Object[] tmpRef1 = {TmpObj};
			SBUtils.freeAndNil(tmpRef1);
			TmpObj = (TElJsonObject)tmpRef1[0];
		}
	}

	/**
	* Sets the object description: a short text describing the object.
	* @param aNewDescription New description text to set.
	* @exception EElOneDriveDataStorageError
	*/
	public final void setDescription(String aNewDescription)
	{
		TElJsonObject tmp_TElJsonObject = null;
		TElJsonObject TmpObj = new TElJsonObject();
		try
		{
			TmpObj.setStringValue("description", aNewDescription);
			tmp_TElJsonObject = this.getStorage().driveItemUpdate(this.FDriveId, this.FId, TmpObj);
			this.load(tmp_TElJsonObject, true);
		}
		finally
		{
			Object[] tmpRef = {tmp_TElJsonObject};
			SBUtils.freeAndNil(tmpRef);
			tmp_TElJsonObject = (TElJsonObject)tmpRef[0];
			Object[] tmpRef1 = {TmpObj};
			SBUtils.freeAndNil(tmpRef1);
			TmpObj = (TElJsonObject)tmpRef1[0];
		}
	}

	/**
	* Sets last modified (on client) date/time value.
	* @param aValue New date/time value to set.
	* @exception EElOneDriveDataStorageError
	*/
	public final void setLastModifiedOnClient(java.util.Date aValue)
	{
		TElJsonObject tmp_TElJsonObject = null;
		TElJsonObject TmpObj = new TElJsonObject();
		try
		{
			TElJsonObject fsInfoObj = new TElJsonObject();
			TmpObj.setValue("fileSystemInfo", fsInfoObj);
			fsInfoObj.setStringValue("lastModifiedDateTime", SBDateUtils.dateTimeToISO8601Time(aValue, false));
			tmp_TElJsonObject = this.getStorage().driveItemUpdate(this.FDriveId, this.FId, TmpObj);
			this.load(tmp_TElJsonObject, true);
		}
		finally
		{
			Object[] tmpRef = {tmp_TElJsonObject};
			SBUtils.freeAndNil(tmpRef);
			tmp_TElJsonObject = (TElJsonObject)tmpRef[0];
			Object[] tmpRef1 = {TmpObj};
			SBUtils.freeAndNil(tmpRef1);
			TmpObj = (TElJsonObject)tmpRef1[0];
		}
	}

	public static final class CreateInvoker extends VirtualClassMethodInvoker
	{
		public CreateInvoker(MethodRecord mr)
		{
			super(mr);
		}

		public CreateInvoker(Object c, String n, Class[] p)
		{
			super(c, n, p);
		}

		public CreateInvoker()
		{
			super();
		}

		public final TElOneDriveDataStorageObject invoke(TElOneDriveDataStorage AStorage, String ADriveID)
		{
			return ((TElOneDriveDataStorageObject)
				(invokeObjectFunc( new Object[] { AStorage, ADriveID } )));
		}
	}
}
