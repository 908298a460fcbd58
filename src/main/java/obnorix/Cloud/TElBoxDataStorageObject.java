/*
 * Represents one item (file or folder) of a cloud data storage as a local record filled from JSON
 * item descriptions, and forwards item operations to the owning TElBoxDataStorage. The storage
 * passed to the constructor is the only link to the server: copy, delete, move, purge, release,
 * rename, restore, setDescription and transferOwnership all reach it through getStorage. load
 * (with loadUserInfo and loadPathCollection) fills the fields, either replacing them or, in update
 * mode, merging only the keys present. assign deep-copies another object, and clear and Destroy
 * release the owned nested objects and strings. Nested user info, shared link and permissions
 * objects are owned by this instance and are created lazily.
 */
package obnorix.Cloud;

import app.crypto.support.ArrayHelper;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import java.util.Date;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDumper;
import obnorix.Base.TElJsonArray;
import obnorix.Base.TElJsonObject;
import obnorix.Base.TSBDumperDetailLevel;

public class TElBoxDataStorageObject extends TElCustomDataStorageObject {
	/**
	 * IDs of the ancestor entries from "path_collection", in the order the entries appear; stays
	 * null until loadPathCollection or assign sets it.
	 */
	protected String[] FParents;
	/**
	 * Separator-joined names of the same ancestors, built in loadPathCollection; like FParents it
	 * is not set by either constructor.
	 */
	protected String FPath;
	/**
	 * Owned by this object and created with this as its owner; null when the last full load had no
	 * "permissions" key.
	 */
	protected TElBoxDataStorageObjectPermissions FPermissions;
	/**
	 * The only route to the server; getStorage throws when it is null, so every remote operation
	 * needs an object built with a storage.
	 */
	protected TElBoxDataStorage FStorage;
	protected Date FContentCreatedAt;
	protected Date FContentModifiedAt;
	protected Date FCreatedAt;
	protected TElBoxUserInfo FCreatedBy;
	protected String FDescription;
	protected String FETag;
	protected String FID;
	protected Date FModifiedAt;
	protected TElBoxUserInfo FModifiedBy;
	protected TElBoxUserInfo FOwnedBy;
	protected String FParentID;
	protected Date FPurgedAt;
	protected String FSequenceID;
	protected TElBoxSharedLink FSharedLink;
	/**
	 * Byte count read from "size"; zero after the constructor or clear.
	 */
	protected long FSize;
	protected TSBBoxObjectStatus FStatus;
	protected Date FTrashedAt;

	/**
	 * Leaves every field at its Java default (null or zero); getStorage on such an object throws.
	 */
	public TElBoxDataStorageObject() 
	{
	}

	/**
	 * Starts every date at SBDateUtils.emptyDateTime(), every string at SBStrUtils.EmptyString,
	 * the nested owned objects at null and the status at bosUnknown, which is the same state clear
	 * restores.
	 */
	public TElBoxDataStorageObject(TElBoxDataStorage AStorage) 
	{
		FStorage = AStorage;
		FContentCreatedAt = SBDateUtils.emptyDateTime();
		FContentModifiedAt = SBDateUtils.emptyDateTime();
		FCreatedAt = SBDateUtils.emptyDateTime();
		FCreatedBy = null;
		FDescription = SBStrUtils.EmptyString;
		FETag = SBStrUtils.EmptyString;
		FID = SBStrUtils.EmptyString;
		FModifiedAt = SBDateUtils.emptyDateTime();
		FModifiedBy = null;
		FOwnedBy = null;
		FParentID = SBStrUtils.EmptyString;
		FPurgedAt = SBDateUtils.emptyDateTime();
		FSequenceID = SBStrUtils.EmptyString;
		FSharedLink = null;
		FSize = 0L;
		FStatus = TSBBoxObjectStatus.bosUnknown;
		FTrashedAt = SBDateUtils.emptyDateTime();
	}

	@Override
	public void Destroy() 
	{
		// Each owned field goes through a one-element array so the helper can replace the
		// reference, and the result is copied back into the field.
		Object[] ArgFCreatedBy = new Object[1];
		ArgFCreatedBy[0] = FCreatedBy;
		SBUtils.freeAndNil(ArgFCreatedBy);
		FCreatedBy = (TElBoxUserInfo) ArgFCreatedBy[0];
		Object[] ArgFModifiedBy = new Object[1];
		ArgFModifiedBy[0] = FModifiedBy;
		SBUtils.freeAndNil(ArgFModifiedBy);
		FModifiedBy = (TElBoxUserInfo) ArgFModifiedBy[0];
		Object[] ArgFOwnedBy = new Object[1];
		ArgFOwnedBy[0] = FOwnedBy;
		SBUtils.freeAndNil(ArgFOwnedBy);
		FOwnedBy = (TElBoxUserInfo) ArgFOwnedBy[0];
		Object[] ArgFSharedLink = new Object[1];
		ArgFSharedLink[0] = FSharedLink;
		SBUtils.freeAndNil(ArgFSharedLink);
		FSharedLink = (TElBoxSharedLink) ArgFSharedLink[0];
		Object[] ArgFPermissions = new Object[1];
		ArgFPermissions[0] = FPermissions;
		SBUtils.freeAndNil(ArgFPermissions);
		FPermissions = (TElBoxDataStorageObjectPermissions) ArgFPermissions[0];
		// The strings are released through the same one-element array pattern before the inherited
		// Destroy runs last.
		String[] ArgFDescription = new String[1];
		ArrayHelper.initStrings(ArgFDescription, ArgFDescription.length - 1);
		ArgFDescription[0] = FDescription;
		SBUtils.releaseString(ArgFDescription);
		FDescription = ArgFDescription[0];
		String[] ArgFETag = new String[1];
		ArrayHelper.initStrings(ArgFETag, ArgFETag.length - 1);
		ArgFETag[0] = FETag;
		SBUtils.releaseString(ArgFETag);
		FETag = ArgFETag[0];
		String[] ArgFID = new String[1];
		ArrayHelper.initStrings(ArgFID, ArgFID.length - 1);
		ArgFID[0] = FID;
		SBUtils.releaseString(ArgFID);
		FID = ArgFID[0];
		String[] ArgFParentID = new String[1];
		ArrayHelper.initStrings(ArgFParentID, ArgFParentID.length - 1);
		ArgFParentID[0] = FParentID;
		SBUtils.releaseString(ArgFParentID);
		FParentID = ArgFParentID[0];
		String[] ArgFSequenceID = new String[1];
		ArrayHelper.initStrings(ArgFSequenceID, ArgFSequenceID.length - 1);
		ArgFSequenceID[0] = FSequenceID;
		SBUtils.releaseString(ArgFSequenceID);
		FSequenceID = ArgFSequenceID[0];
		super.Destroy();
	}

	@Override
	public void assign(TElCustomDataStorageObject AObject) 
	{
		// Clearing first releases any nested objects held from before, so a source whose nested
		// objects are null leaves these fields null rather than stale.
		clear();
		super.assign(AObject);
		// A source of another TElCustomDataStorageObject type gets only the inherited assign;
		// every field of this class then stays in its cleared state.
		if (null != AObject && (AObject instanceof TElBoxDataStorageObject)) {
			FContentCreatedAt = SBDateUtils.dateTimeClone(((TElBoxDataStorageObject) AObject).FContentCreatedAt);
			FContentModifiedAt = SBDateUtils.dateTimeClone(((TElBoxDataStorageObject) AObject).FContentModifiedAt);
			FCreatedAt = SBDateUtils.dateTimeClone(((TElBoxDataStorageObject) AObject).FCreatedAt);
			// User infos are cloned with clone_2 rather than shared, so the two objects never own
			// the same nested instance.
			if (((TElBoxDataStorageObject) AObject).FCreatedBy != null) {
				FCreatedBy = ((TElBoxDataStorageObject) AObject).FCreatedBy.clone_2();
			}

			FDescription = ((TElBoxDataStorageObject) AObject).FDescription;
			FETag = ((TElBoxDataStorageObject) AObject).FETag;
			FID = ((TElBoxDataStorageObject) AObject).FID;
			FModifiedAt = SBDateUtils.dateTimeClone(((TElBoxDataStorageObject) AObject).FModifiedAt);
			if (((TElBoxDataStorageObject) AObject).FModifiedBy != null) {
				FModifiedBy = ((TElBoxDataStorageObject) AObject).FModifiedBy.clone_2();
			}

			if (((TElBoxDataStorageObject) AObject).FOwnedBy != null) {
				FOwnedBy = ((TElBoxDataStorageObject) AObject).FOwnedBy.clone_2();
			}

			FParentID = ((TElBoxDataStorageObject) AObject).FParentID;
			// The parent ID array is cloned, so later changes to the source's array do not show
			// through here.
			FParents = (String[]) SBBufferUtils.cloneArray(((TElBoxDataStorageObject) AObject).FParents);
			FPath = ((TElBoxDataStorageObject) AObject).FPath;
			if (((TElBoxDataStorageObject) AObject).FPermissions != null) {
				// A fresh permissions object owned by this instance receives the source's values,
				// instead of sharing the source's permissions object.
				FPermissions = (TElBoxDataStorageObjectPermissions)new TElBoxDataStorageObjectPermissions(this);
				((TElBoxDataStorageObjectPermissions) FPermissions).assign(((TElBoxDataStorageObject) AObject).FPermissions);
			}

			FPurgedAt = SBDateUtils.dateTimeClone(((TElBoxDataStorageObject) AObject).FPurgedAt);
			FSequenceID = ((TElBoxDataStorageObject) AObject).FSequenceID;
			if (((TElBoxDataStorageObject) AObject).FSharedLink != null) {
				// The shared link is likewise cloned so each object owns its own copy.
				FSharedLink = ((TElBoxDataStorageObject) AObject).FSharedLink.clone();
			}

			FSize = ((TElBoxDataStorageObject) AObject).FSize;
			FStatus = ((TElBoxDataStorageObject) AObject).FStatus;
			FTrashedAt = SBDateUtils.dateTimeClone(((TElBoxDataStorageObject) AObject).FTrashedAt);
		}
	}

	/**
	 * Restores the empty state without touching FStorage or inherited fields; load relies on it
	 * for a full (non-update) load so that keys absent from the JSON end up empty.
	 */
	public void clear() 
	{
		FContentCreatedAt = SBDateUtils.emptyDateTime();
		FContentModifiedAt = SBDateUtils.emptyDateTime();
		FCreatedAt = SBDateUtils.emptyDateTime();
		FModifiedAt = SBDateUtils.emptyDateTime();
		FPurgedAt = SBDateUtils.emptyDateTime();
		FSize = 0L;
		FStatus = TSBBoxObjectStatus.bosUnknown;
		FTrashedAt = SBDateUtils.emptyDateTime();
		String[] ArgFDescription = new String[1];
		ArrayHelper.initStrings(ArgFDescription, ArgFDescription.length - 1);
		ArgFDescription[0] = FDescription;
		SBUtils.releaseString(ArgFDescription);
		FDescription = ArgFDescription[0];
		String[] ArgFETag = new String[1];
		ArrayHelper.initStrings(ArgFETag, ArgFETag.length - 1);
		ArgFETag[0] = FETag;
		SBUtils.releaseString(ArgFETag);
		FETag = ArgFETag[0];
		String[] ArgFID = new String[1];
		ArrayHelper.initStrings(ArgFID, ArgFID.length - 1);
		ArgFID[0] = FID;
		SBUtils.releaseString(ArgFID);
		FID = ArgFID[0];
		String[] ArgFParentID = new String[1];
		ArrayHelper.initStrings(ArgFParentID, ArgFParentID.length - 1);
		ArgFParentID[0] = FParentID;
		SBUtils.releaseString(ArgFParentID);
		FParentID = ArgFParentID[0];
		// Parent IDs and path are reset here although the constructor never sets them.
		String[][] ArgFParents = new String[1][];
		ArrayHelper.initStringArrays(ArgFParents, ArgFParents.length - 1);
		ArgFParents[0] = (String[]) FParents;
		SBUtils.releaseArray(ArgFParents);
		FParents = (String[]) ArgFParents[0];
		String[] ArgFPath = new String[1];
		ArrayHelper.initStrings(ArgFPath, ArgFPath.length - 1);
		ArgFPath[0] = FPath;
		SBUtils.releaseString(ArgFPath);
		FPath = ArgFPath[0];
		String[] ArgFSequenceID = new String[1];
		ArrayHelper.initStrings(ArgFSequenceID, ArgFSequenceID.length - 1);
		ArgFSequenceID[0] = FSequenceID;
		SBUtils.releaseString(ArgFSequenceID);
		FSequenceID = ArgFSequenceID[0];
		// The owned nested objects are released last, each through a one-element array whose
		// result is written back to the field.
		Object[] ArgFCreatedBy = new Object[1];
		ArgFCreatedBy[0] = FCreatedBy;
		SBUtils.freeAndNil(ArgFCreatedBy);
		FCreatedBy = (TElBoxUserInfo) ArgFCreatedBy[0];
		Object[] ArgFModifiedBy = new Object[1];
		ArgFModifiedBy[0] = FModifiedBy;
		SBUtils.freeAndNil(ArgFModifiedBy);
		FModifiedBy = (TElBoxUserInfo) ArgFModifiedBy[0];
		Object[] ArgFOwnedBy = new Object[1];
		ArgFOwnedBy[0] = FOwnedBy;
		SBUtils.freeAndNil(ArgFOwnedBy);
		FOwnedBy = (TElBoxUserInfo) ArgFOwnedBy[0];
		Object[] ArgFSharedLink = new Object[1];
		ArgFSharedLink[0] = FSharedLink;
		SBUtils.freeAndNil(ArgFSharedLink);
		FSharedLink = (TElBoxSharedLink) ArgFSharedLink[0];
		Object[] ArgFPermissions = new Object[1];
		ArgFPermissions[0] = FPermissions;
		SBUtils.freeAndNil(ArgFPermissions);
		FPermissions = (TElBoxDataStorageObjectPermissions) ArgFPermissions[0];
	}

	/**
	 * Delegates to the storage, which returns the object for the copy; throws if no storage is
	 * attached.
	 */
	public final TElBoxDataStorageObject copy(TElBoxFolder AParent, String ANewName) 
	{
		return getStorage().copyObject((TElBoxDataStorageObject) this, AParent, ANewName);
	}

	public final TElBoxDataStorageObject copy(TElBoxFolder AParent) 
	{
		// Passes SBStrUtils.EmptyString as the new name and leaves its handling to copyObject.
		return getStorage().copyObject((TElBoxDataStorageObject) this, AParent, SBStrUtils.EmptyString);
	}

	public final void delete() 
	{
		// deleteObject takes an array, so this single object is wrapped in a one-element array.
		getStorage().deleteObject(new TElCustomDataStorageObject[] {(TElCustomDataStorageObject) this});
	}

	public Date getContentCreatedAt() 
	{
		return FContentCreatedAt;
	}

	public Date getContentModifiedAt() 
	{
		return FContentModifiedAt;
	}

	public Date getCreatedAt() 
	{
		return FCreatedAt;
	}

	public TElBoxUserInfo getCreatedBy() 
	{
		return FCreatedBy;
	}

	public String getDescription() 
	{
		return FDescription;
	}

	public String getETag() 
	{
		return FETag;
	}

	public String getID() 
	{
		return FID;
	}

	public Date getModifiedAt() 
	{
		return FModifiedAt;
	}

	public TElBoxUserInfo getModifiedBy() 
	{
		return FModifiedBy;
	}

	public TElBoxUserInfo getOwnedBy() 
	{
		return FOwnedBy;
	}

	public String getParentID() 
	{
		return FParentID;
	}

	public String[] getParents() 
	{
		return FParents;
	}

	public String getPath() 
	{
		return FPath;
	}

	public Date getPurgedAt() 
	{
		return FPurgedAt;
	}

	public String getSequenceID() 
	{
		return FSequenceID;
	}

	public TElBoxSharedLink getSharedLink() 
	{
		return FSharedLink;
	}

	public long getSize() 
	{
		return FSize;
	}

	public TSBBoxObjectStatus getStatus() 
	{
		return FStatus;
	}

	/**
	 * Every remote operation in this class calls this first, so an object with no storage fails
	 * here with EElBoxDataStorageError before any request data is built.
	 */
	public final TElBoxDataStorage getStorage() 
	{
		if (FStorage == null) {
			throw new EElBoxDataStorageError(129043, "Box data storage not found");
		}

		return FStorage;
	}

	public Date getTrashedAt() 
	{
		return FTrashedAt;
	}

	/**
	 * With aUpdate false the object is cleared and rebuilt from AValue; with aUpdate true most
	 * reads pass the current value as the default, so keys missing from AValue keep what was
	 * there.
	 */
	public void load(TElJsonObject AValue, boolean aUpdate) 
	{
		do {
			// Debug output is written only when a dumper exists and its level ordinal is non-zero;
			// the do-while(false) only scopes the messages.
			if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
				if (AValue != null) {
					String[] ArgMsg = new String[1];
					ArrayHelper.initStrings(ArgMsg, ArgMsg.length - 1);
					ArgMsg[0] = "";
					ArrayHelper.concat("Data: ", AValue.getText(), ArgMsg);
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorageObject", "Load", ArgMsg[0]);
				}

				String[] ArgMsg = new String[1];
				ArrayHelper.initStrings(ArgMsg, ArgMsg.length - 1);
				ArgMsg[0] = "";
				ArrayHelper.concat("Update: ", SBUtils.sbBoolToStr(aUpdate), ArgMsg);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorageObject", "Load", ArgMsg[0]);
			}

		} while(false);
		if (!aUpdate) {
			clear();
		}

		// Unlike the other keys, "id" is read without the current value as default, so it is
		// replaced even in update mode.
		FID = AValue.getStringValue("id");
		FName = AValue.getStringValue("name", FName);
		FDescription = AValue.getStringValue("description", FDescription);
		FETag = AValue.getStringValue("etag", FETag);
		FSequenceID = AValue.getStringValue("sequence_id", FSequenceID);
		FSize = AValue.getIntegerValue("size", FSize);
		// An absent "item_status" yields the empty string, and strToObjectStatusDef then falls
		// back to the current FStatus.
		FStatus = SBBoxDataStorage.strToObjectStatusDef(AValue.getStringValue("item_status", SBStrUtils.EmptyString), FStatus);
		// Each date key is read as a string with an empty default and parsed with the current
		// value as fallback, so a missing date keeps its present value.
		FContentCreatedAt = SBBoxDataStorage.parseBoxDateTime(AValue.getStringValue("content_created_at", SBStrUtils.EmptyString), FContentCreatedAt);
		FContentModifiedAt = SBBoxDataStorage.parseBoxDateTime(AValue.getStringValue("content_modified_at", SBStrUtils.EmptyString), FContentModifiedAt);
		FCreatedAt = SBBoxDataStorage.parseBoxDateTime(AValue.getStringValue("created_at", SBStrUtils.EmptyString), FCreatedAt);
		FModifiedAt = SBBoxDataStorage.parseBoxDateTime(AValue.getStringValue("modified_at", SBStrUtils.EmptyString), FModifiedAt);
		FPurgedAt = SBBoxDataStorage.parseBoxDateTime(AValue.getStringValue("purged_at", SBStrUtils.EmptyString), FPurgedAt);
		FTrashedAt = SBBoxDataStorage.parseBoxDateTime(AValue.getStringValue("trashed_at", SBStrUtils.EmptyString), FTrashedAt);
		// Each user info goes through a one-element array so loadUserInfo can create the object
		// when the field is null; the result is copied back into the field.
		TElBoxUserInfo[] ArgFCreatedBy = new TElBoxUserInfo[1];
		ArgFCreatedBy[0] = FCreatedBy;
		loadUserInfo(AValue.getObjectIfExists("created_by"), aUpdate, ArgFCreatedBy);
		FCreatedBy = ArgFCreatedBy[0];
		TElBoxUserInfo[] ArgFModifiedBy = new TElBoxUserInfo[1];
		ArgFModifiedBy[0] = FModifiedBy;
		loadUserInfo(AValue.getObjectIfExists("modified_by"), aUpdate, ArgFModifiedBy);
		FModifiedBy = ArgFModifiedBy[0];
		TElBoxUserInfo[] ArgFOwnedBy = new TElBoxUserInfo[1];
		ArgFOwnedBy[0] = FOwnedBy;
		loadUserInfo(AValue.getObjectIfExists("owned_by"), aUpdate, ArgFOwnedBy);
		FOwnedBy = ArgFOwnedBy[0];
		do {
			// FParentID changes only when a "parent" object is present, and then only if it has an
			// "id" key.
			TElJsonObject Obj = AValue.getObjectIfExists("parent");
			if (Obj != null) {
				FParentID = Obj.getStringValue("id", FParentID);
			}

		} while(false);
		// Called even when "path_collection" is absent, so a full load still resets the path and
		// parent IDs.
		loadPathCollection(AValue.getObjectIfExists("path_collection"), aUpdate);
		do {
			TElJsonObject Obj = AValue.getObjectIfExists("shared_link");
			if (Obj != null) {
				// The shared link is created on first use with this as owner, then loads its own
				// fields; when the key is absent the existing link is kept in both modes.
				if (FSharedLink == null) {
					FSharedLink = (TElBoxSharedLink)new TElBoxSharedLink(this);
				}

				FSharedLink.load(Obj, aUpdate);
			}

		} while(false);
		do {
			TElJsonObject Obj = AValue.getObjectIfExists("permissions");
			// Without a "permissions" key a full load drops the permissions object, while an
			// update keeps the current one.
			if (Obj == null) {
				if (!aUpdate) {
					Object[] ArgFPermissions = new Object[1];
					ArgFPermissions[0] = FPermissions;
					SBUtils.freeAndNil(ArgFPermissions);
					FPermissions = (TElBoxDataStorageObjectPermissions) ArgFPermissions[0];
				}
			}
			else {
				if (FPermissions == null) {
					FPermissions = (TElBoxDataStorageObjectPermissions)new TElBoxDataStorageObjectPermissions(this);
				}

				FPermissions.load(Obj, aUpdate);
			}

		} while(false);
	}

	/**
	 * With aUpdate false the old parents and path are released first. A null AValue or a missing
	 * "entries" array then returns early, leaving that reset state, or in update mode the previous
	 * values.
	 */
	public final void loadPathCollection(TElJsonObject AValue, boolean aUpdate) 
	{
		if (!aUpdate) {
			String[][] ArgFParents = new String[1][];
			ArrayHelper.initStringArrays(ArgFParents, ArgFParents.length - 1);
			ArgFParents[0] = (String[]) FParents;
			SBUtils.releaseArray(ArgFParents);
			FParents = (String[]) ArgFParents[0];
			String[] ArgFPath = new String[1];
			ArrayHelper.initStrings(ArgFPath, ArgFPath.length - 1);
			ArgFPath[0] = FPath;
			SBUtils.releaseString(ArgFPath);
			FPath = ArgFPath[0];
		}

		if (null == AValue) {
			return;
		}

		TElJsonArray EntArr = AValue.getArrayIfExists("entries");
		if (null == EntArr) {
			return;
		}

		// FParents is resized to one slot per entry before the loop writes the IDs by index.
		int I = EntArr.getLength();
		String[] ArgFParents = new String[I];
		ArrayHelper.initStrings(ArgFParents, 0);
		FParents = (String[]) ArrayHelper.resizeArray((String[]) FParents, ArgFParents, false, true);
		char PS = SBStrUtils.getPathSeparator();
		StringBuilder sb = new StringBuilder();
		// The path always starts with the separator, so zero entries give a path of just that
		// separator.
		sb.append(PS); // leading separator
		int step1 = 0;
		for(step1 = 0; step1 < I; step1++) {
			TElJsonObject EntObj = EntArr.getObjectIfExists(step1);
			if (EntObj == null) {
				// A non-object entry stops the loop; slots from that index on are not filled here
				// and the path holds only the names read so far.
				break;
			}

			FParents[step1] = EntObj.getStringValue("id", SBStrUtils.EmptyString);
			String S = EntObj.getStringValue("name", SBStrUtils.EmptyString);
			// A length of 1 means only the leading separator is present, so no separator goes
			// before the first name. With '/' and names "Root" and "Docs" the path becomes
			// "/Root/Docs". An empty first name keeps the length at 1, so ["", "Docs"] gives
			// "/Docs".
			if (sb.length() != 1) {
				sb.append(PS);
			}

			sb.append(S);
		}

		FPath = sb.toString();
		Object[] ArgSB = new Object[1];
		ArgSB[0] = sb;
		SBUtils.freeAndNil(ArgSB);
		sb = (StringBuilder) ArgSB[0];
	}

	/**
	 * AUserInfo is a one-element in/out holder. A null AValue leaves its content untouched;
	 * otherwise a missing object is created and then loaded with the same update flag.
	 */
	public final void loadUserInfo(TElJsonObject AValue, boolean aUpdate, TElBoxUserInfo[] AUserInfo) 
	{
		do {
			if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
				if (AValue != null) {
					String[] ArgMsg = new String[1];
					ArrayHelper.initStrings(ArgMsg, ArgMsg.length - 1);
					ArgMsg[0] = "";
					ArrayHelper.concat("Data: ", AValue.getText(), ArgMsg);
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorageObject", "LoadUserInfo", ArgMsg[0]);
				}

				String[] ArgMsg = new String[1];
				ArrayHelper.initStrings(ArgMsg, ArgMsg.length - 1);
				ArgMsg[0] = "";
				ArrayHelper.concat("Update: ", SBUtils.sbBoolToStr(aUpdate), ArgMsg);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorageObject", "LoadUserInfo", ArgMsg[0]);
			}

		} while(false);
		if (AValue != null) {
			if (AUserInfo[0] == null) {
				AUserInfo[0] = new TElBoxUserInfo();
			}

			AUserInfo[0].load(AValue, aUpdate);
			// After loading, the ID, login and name are written as three separate debug lines when
			// the dumper is active.
			if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && AUserInfo[0] != null) {
				String[] ArgIDMsg = new String[1];
				ArrayHelper.initStrings(ArgIDMsg, ArgIDMsg.length - 1);
				ArgIDMsg[0] = "";
				ArrayHelper.concat("UserInfo ID: ", AUserInfo[0].getID(), ArgIDMsg);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorageObject", "LoadUserInfo", ArgIDMsg[0]);
				String[] ArgLoginMsg = new String[1];
				ArrayHelper.initStrings(ArgLoginMsg, ArgLoginMsg.length - 1);
				ArgLoginMsg[0] = "";
				ArrayHelper.concat("UserInfo Login: ", AUserInfo[0].getLogin(), ArgLoginMsg);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorageObject", "LoadUserInfo", ArgLoginMsg[0]);
				String[] ArgNameMsg = new String[1];
				ArrayHelper.initStrings(ArgNameMsg, ArgNameMsg.length - 1);
				ArgNameMsg[0] = "";
				ArrayHelper.concat("UserInfo Name: ", AUserInfo[0].getName(), ArgNameMsg);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorageObject", "LoadUserInfo", ArgNameMsg[0]);
			}

		}
	}

	/**
	 * Sends only {"parent":{"id":<new parent ID>}} as the change, together with the item's FID and
	 * FETag.
	 */
	public final void move(TElBoxFolder ANewParent) 
	{
		// The new parent must be given; this check runs before getStorage, so with both missing
		// the parameter error is the one thrown.
		if (ANewParent == null) {
			throw new EElBoxDataStorageError(129030, "Invalid operation parameter(s)");
		}

		TElJsonObject Data = new TElJsonObject();
		try {
			Data.setValue("parent", new TElJsonObject());
			((TElJsonObject)Data.getValue("parent")).setStringValue("id", ANewParent.getID());
			// Files and folders use different update calls and different requested field lists;
			// the file list includes sha1, version_number and comment_count, and the folder list
			// includes folder_upload_email, sync_state and has_collaborations.
			if (!(this instanceof TElBoxFolder)) {
				getStorage().fileUpdate(FID, FETag, "sequence_id,etag,sha1,name,description,size,created_at,modified_at,trashed_at,purged_at,content_created_at,content_modified_at,created_by,modified_by,owned_by,shared_link,parent,path_collection,item_status,version_number,comment_count", Data, this);
			}
			else {
				getStorage().folderUpdate(FID, FETag, "sequence_id,etag,name,created_at,modified_at,description,size,created_by,modified_by,trashed_at,purged_at,content_created_at,content_modified_at,owned_by,shared_link,folder_upload_email,parent,path_collection,item_status,sync_state,has_collaborations", Data, this);
			}

		} finally {
			// The request body is released in finally, so it is freed even when the update call
			// throws.
			Object[] ArgData = new Object[1];
			ArgData[0] = Data;
			SBUtils.freeAndNil(ArgData);
			Data = (TElJsonObject) ArgData[0];
		}
	}

	public final void purge() 
	{
		// purgeObject takes an array, so this object is wrapped in a one-element array, as in
		// delete.
		getStorage().purgeObject(new TElBoxDataStorageObject[] {(TElBoxDataStorageObject) this});
	}

	public final void release() 
	{
		getStorage().releaseObject((TElCustomDataStorageObject) this);
	}

	/**
	 * No request is sent when AName already equals the inherited FName, as compared by
	 * SBStrUtils.stringEquals.
	 */
	public final void rename(String AName) 
	{
		if (!SBStrUtils.stringEquals(FName, AName)) {
			TElJsonObject Data = new TElJsonObject();
			try {
				// The body carries only the "name" key; the file/folder split and field lists
				// match move.
				Data.setStringValue("name", AName);
				if (!(this instanceof TElBoxFolder)) {
					getStorage().fileUpdate(FID, FETag, "sequence_id,etag,sha1,name,description,size,created_at,modified_at,trashed_at,purged_at,content_created_at,content_modified_at,created_by,modified_by,owned_by,shared_link,parent,path_collection,item_status,version_number,comment_count", Data, this);
				}
				else {
					getStorage().folderUpdate(FID, FETag, "sequence_id,etag,name,created_at,modified_at,description,size,created_by,modified_by,trashed_at,purged_at,content_created_at,content_modified_at,owned_by,shared_link,folder_upload_email,parent,path_collection,item_status,sync_state,has_collaborations", Data, this);
				}

			} finally {
				Object[] ArgData = new Object[1];
				ArgData[0] = Data;
				SBUtils.freeAndNil(ArgData);
				Data = (TElJsonObject) ArgData[0];
			}
		}
	}

	public final void restore() 
	{
		// Passes a null parent and SBStrUtils.EmptyString for the name, leaving both to
		// restoreObject.
		restore(null, SBStrUtils.EmptyString);
	}

	public final void restore(TElBoxFolder AParent, String ANewName) 
	{
		getStorage().restoreObject(this, AParent, ANewName);
	}

	/**
	 * Sends a request only when AValue differs from FDescription; Data stays null otherwise, and
	 * finally runs only inside the branch that created it.
	 */
	public final void setDescription(String AValue) 
	{
		TElJsonObject Data = null; 

		if (!SBStrUtils.stringEquals(FDescription, AValue)) {
			Data = new TElJsonObject();
			try {
				Data.setStringValue("description", AValue);
				if (!(this instanceof TElBoxFolder)) {
					getStorage().fileUpdate(FID, FETag, "sequence_id,etag,sha1,name,description,size,created_at,modified_at,trashed_at,purged_at,content_created_at,content_modified_at,created_by,modified_by,owned_by,shared_link,parent,path_collection,item_status,version_number,comment_count", Data, this);
				}
				else {
					getStorage().folderUpdate(FID, FETag, "sequence_id,etag,name,created_at,modified_at,description,size,created_by,modified_by,trashed_at,purged_at,content_created_at,content_modified_at,owned_by,shared_link,folder_upload_email,parent,path_collection,item_status,sync_state,has_collaborations", Data, this);
				}

			} finally {
				Object[] ArgData = new Object[1];
				ArgData[0] = Data;
				SBUtils.freeAndNil(ArgData);
				Data = (TElJsonObject) ArgData[0];
			}
		}
	}

	/**
	 * Sends {"owned_by":{"id":<user ID>}} with the same file/folder split as move; unlike move,
	 * the new user has no null check before getID is called.
	 */
	public final void transferOwnership(TElBoxUserInfo ANewUser) 
	{
		TElJsonObject Data = new TElJsonObject();
		try {
			Data.setValue("owned_by", new TElJsonObject());
			((TElJsonObject) Data.getValue("owned_by")).setStringValue("id", ANewUser.getID());
			if (!(this instanceof TElBoxFolder)) {
				getStorage().fileUpdate(FID, FETag, "sequence_id,etag,sha1,name,description,size,created_at,modified_at,trashed_at,purged_at,content_created_at,content_modified_at,created_by,modified_by,owned_by,shared_link,parent,path_collection,item_status,version_number,comment_count", Data, this);
			}
			else {
				getStorage().folderUpdate(FID, FETag, "sequence_id,etag,name,created_at,modified_at,description,size,created_by,modified_by,trashed_at,purged_at,content_created_at,content_modified_at,owned_by,shared_link,folder_upload_email,parent,path_collection,item_status,sync_state,has_collaborations", Data, this);
			}

		} finally {
			Object[] ArgData = new Object[1];
			ArgData[0] = Data;
			SBUtils.freeAndNil(ArgData);
			Data = (TElJsonObject) ArgData[0];
		}
	}

	/**
	 * Builds an invoker for the method named "create__fpcvirtualclassmethod__" on the class Self,
	 * with parameter types (Class, TElBoxDataStorage), copies it into method and invokes it with
	 * AStorage, so the object returned comes from the class passed in rather than always from this
	 * one.
	 */
	public static TElBoxDataStorageObject create(Class Self, TElBoxDataStorage AStorage) 
	{
		CreateInvoker method = new CreateInvoker();
		new CreateInvoker(Self, "create__fpcvirtualclassmethod__", new Class[] {java.lang.Class.class, TElBoxDataStorage.class}).fpcDeepCopy(method);
		return method.invoke(AStorage);
	}

	/**
	 * This class's own factory target for create; it builds an object with the storage-initialised
	 * constructor.
	 */
	public static TElBoxDataStorageObject create__fpcvirtualclassmethod__(Class Self, TElBoxDataStorage AStorage) 
	{
		return new TElBoxDataStorageObject(AStorage);
	}

	static {
		// Runs the static helper once when the class is loaded; the helper has an empty body.
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper() {
	}

	/**
	 * Typed wrapper over VirtualClassMethodInvoker whose invoke passes the storage argument and
	 * casts the returned object to TElBoxDataStorageObject.
	 */
	public static final class CreateInvoker extends VirtualClassMethodInvoker {
		public CreateInvoker(MethodRecord method) {
			super(method);
		}

		public CreateInvoker(Object Self, String methodName, Class[] parameterTypes) {
			super(Self, methodName, parameterTypes);
		}

		/**
		 * Empty instance used by create as the destination of fpcDeepCopy.
		 */
		public CreateInvoker() { }

		public final TElBoxDataStorageObject invoke(TElBoxDataStorage AStorage) {
			// The single argument is packed into an Object array for invokeObjectFunc, and the
			// result is cast back.
			return (TElBoxDataStorageObject) this.invokeObjectFunc(new Object[] {AStorage});
		}
		
	}
	
}
