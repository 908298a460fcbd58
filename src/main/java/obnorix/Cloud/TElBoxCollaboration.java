/*
 * Models one collaboration entry of a Box folder: its id, four timestamps, role, status, and the
 * creator and the user or group it grants access to, filled from a server JSON object by load.
 * Every server action (accept, reject, setRole, setStatus, refresh, delete) reaches the storage
 * through the owning folder, so an object without an owner throws on any of them. Role and status
 * changes send a one-field JSON object to collaborationUpdate, passing this object along. Destroy
 * and clear release the owned creator, user and group objects.
 */
package obnorix.Cloud;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDumper;
import obnorix.Base.TSBDumperDetailLevel;

public class TElBoxCollaboration extends obnorix.Base.TSBBaseObject
{
	/**
	 * Folder this entry belongs to; it supplies the storage and the list that delete edits. It is
	 * null after delete or when the no-argument constructor was used, and getStorage then throws.
	 */
	protected obnorix.Cloud.TElBoxFolder FOwner;
	protected java.util.Date FAcknowledgedAt;
	protected java.util.Date FCreatedAt;
	protected obnorix.Cloud.TElBoxUserInfo FCreatedBy;
	protected java.util.Date FExpiresAt;
	protected obnorix.Cloud.TElBoxGroupInfo FGroup;
	protected String FID;
	protected java.util.Date FModifiedAt;
	protected obnorix.Cloud.TElBoxUserInfo FUser;
	protected obnorix.Cloud.TSBBoxCollaborationRole FRole;
	protected obnorix.Cloud.TSBBoxCollaborationStatus FStatus;
	
	static 
	{
		fpc_init_typed_consts_helper();
	}
	
	/**
	 * Leaves every field at its Java default (null dates, id, role and status), unlike the owner
	 * constructor, which sets empty dates, an empty id and the unknown role and status.
	 */
	public TElBoxCollaboration()
		{
			super();
		}
	
	public TElBoxCollaboration(obnorix.Cloud.TElBoxFolder owner)
		{
			super();
			FOwner = owner;
			// load passes each date's current value to parseBoxDateTime together with the JSON
			// text, so these empty values are what a fresh object starts from.
			FAcknowledgedAt = obnorix.Base.SBDateUtils.emptyDateTime();
			FCreatedAt = obnorix.Base.SBDateUtils.emptyDateTime();
			FCreatedBy = null;
			FExpiresAt = obnorix.Base.SBDateUtils.emptyDateTime();
			FID = obnorix.Base.SBStrUtils.EmptyString;
			FModifiedAt = obnorix.Base.SBDateUtils.emptyDateTime();
			FRole = TSBBoxCollaborationRole.bcrUnknown;
			FStatus = TSBBoxCollaborationStatus.bcsUnknown;
		}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	/**
	 * The id goes through a one-element array because releaseString and freeAndNil take their
	 * argument by reference; the value left in each slot is written back before the base class is
	 * destroyed.
	 */
	@Override
	public void Destroy(  )
	{
		String[] idRef = new String[1];
		ArrayHelper.initStrings(idRef, 0);
		idRef[0] = FID;
		SBUtils.releaseString(idRef);
		FID = idRef[0];
		Object[] createdByRef = {FCreatedBy};
		SBUtils.freeAndNil(createdByRef);
		FCreatedBy = (TElBoxUserInfo) createdByRef[0];
		Object[] groupRef = {FGroup};
		SBUtils.freeAndNil(groupRef);
		FGroup = (TElBoxGroupInfo) groupRef[0];
		Object[] userRef = {FUser};
		SBUtils.freeAndNil(userRef);
		FUser = (TElBoxUserInfo) userRef[0];
		super.Destroy();
	}
	
	/**
	 * Works only through setStatus, so it needs an owner and sends the accepted status to the
	 * server.
	 */
	public final void accept(  )
	{
		setStatus(TSBBoxCollaborationStatus.bcsAccepted);
	}
	
	/**
	 * Resets every field to its owner-constructor state and frees the owned creator, user and
	 * group objects, but keeps FOwner so the object can still reach storage.
	 */
	public final void clear(  )
	{
		String[] idRef = new String[1];
		ArrayHelper.initStrings(idRef, 0);
		idRef[0] = FID;
		SBUtils.releaseString(idRef);
		FID = idRef[0];
		// Overwrites whatever releaseString left in the slot with the empty string.
		FID = obnorix.Base.SBStrUtils.EmptyString;
		Object[] createdByRef = {FCreatedBy};
		SBUtils.freeAndNil(createdByRef);
		FCreatedBy = (TElBoxUserInfo) createdByRef[0];
		Object[] groupRef = {FGroup};
		SBUtils.freeAndNil(groupRef);
		FGroup = (TElBoxGroupInfo) groupRef[0];
		Object[] userRef = {FUser};
		SBUtils.freeAndNil(userRef);
		FUser = (TElBoxUserInfo) userRef[0];
		FAcknowledgedAt = obnorix.Base.SBDateUtils.emptyDateTime();
		FCreatedAt = obnorix.Base.SBDateUtils.emptyDateTime();
		FExpiresAt = obnorix.Base.SBDateUtils.emptyDateTime();
		FModifiedAt = obnorix.Base.SBDateUtils.emptyDateTime();
		FRole = TSBBoxCollaborationRole.bcrUnknown;
		FStatus = TSBBoxCollaborationStatus.bcsUnknown;
	}
	
	/**
	 * The server call runs first; if it throws, the object stays in the owner's list with its
	 * owner set. Afterwards FOwner is null, so a second delete, or any other storage call, throws
	 * the storage-not-found error. The object itself is not freed here.
	 */
	public final void delete(  )
	{
		getStorage().collaborationDelete(FID, SBStrUtils.EmptyString);
		FOwner.FCollaborations.remove(this);
		FOwner = null;
	}
	
	public java.util.Date getAcknowledgedAt(  )
	{
		return FAcknowledgedAt;
	}
	
	public java.util.Date getCreatedAt(  )
	{
		return FCreatedAt;
	}
	
	public obnorix.Cloud.TElBoxUserInfo getCreatedBy(  )
	{
		return FCreatedBy;
	}
	
	public java.util.Date getExpiresAt(  )
	{
		return FExpiresAt;
	}
	
	public obnorix.Cloud.TElBoxGroupInfo getGroup(  )
	{
		return FGroup;
	}
	
	public String getID(  )
	{
		return FID;
	}
	
	public java.util.Date getModifiedAt(  )
	{
		return FModifiedAt;
	}
	
	public obnorix.Cloud.TSBBoxCollaborationRole getRole(  )
	{
		// The unknown default is always replaced by FRole before returning.
		obnorix.Cloud.TSBBoxCollaborationRole result = TSBBoxCollaborationRole.bcrUnknown;
		result = FRole;
		return result;
	}
	
	public obnorix.Cloud.TSBBoxCollaborationStatus getStatus(  )
	{
		obnorix.Cloud.TSBBoxCollaborationStatus result = TSBBoxCollaborationStatus.bcsUnknown;
		result = FStatus;
		return result;
	}
	
	public final obnorix.Cloud.TElBoxDataStorage getStorage(  )
	{
		if (FOwner == null)
		{
			// Error code 129043 is the same one TElBoxCollaborations.getStorage uses when it has
			// no owner.
			throw new obnorix.Cloud.EElBoxDataStorageError(129043, "Box data storage not found");
		}
		return FOwner.getStorage();
	}
	
	public obnorix.Cloud.TElBoxUserInfo getUser(  )
	{
		return FUser;
	}
	
	/**
	 * With update false the object is cleared first, so only keys present in json are filled. With
	 * update true, absent keys keep their old values and the nested creator, user and group are
	 * reloaded in update mode too.
	 */
	public final void load(obnorix.Base.TElJsonObject json, boolean update)
	{
		TElDumper dumper = SBDumper.Dumper;
		// Debug output is written only when a dumper is installed and its level is non-zero.
		if (dumper != null && dumper.getLevel().fpcOrdinal() != 0)
		{
			if (json != null)
			{
				String[] dataText = new String[1];
				ArrayHelper.initStrings(dataText, 0);
				dataText[0] = "";
				ArrayHelper.concat("Data: ", json.getText(), dataText);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxCollaboration", "Load", dataText[0]);
			}
			String[] updateText = new String[1];
			ArrayHelper.initStrings(updateText, 0);
			updateText[0] = "";
			ArrayHelper.concat("Update: ", SBUtils.sbBoolToStr(update), updateText);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxCollaboration", "Load", updateText[0]);
		}
		if (!update)
		{
			clear();
		}
		String typeStr;
		typeStr = json.getStringValue("type");
		// The type check runs after clear, so a failed non-update load leaves a cleared object
		// behind.
		if (!obnorix.Base.SBStrUtils.stringEquals(typeStr, "collaboration"))
		{
			throw new obnorix.Cloud.EElBoxDataStorageError(129067, "Unexpected object type: \"%s\"; expected: \"%s\"", typeStr, "collaboration");
		}
		FID = json.getStringValue("id");
		obnorix.Base.TElJsonObject subObj;
		// An existing creator object is reused and reloaded; if the key is missing, FCreatedBy is
		// left as it was, which is null after clear.
		subObj = json.getObjectIfExists("created_by");
		if (subObj != null)
		{
			if (FCreatedBy == null)
			{
				FCreatedBy = new TElBoxUserInfo();
			}
			FCreatedBy.load(subObj, update);
		}
		FAcknowledgedAt = obnorix.Cloud.SBBoxDataStorage.parseBoxDateTime(json.getStringValue("acknowledged_at", SBStrUtils.EmptyString), FAcknowledgedAt);
		FCreatedAt = obnorix.Cloud.SBBoxDataStorage.parseBoxDateTime(json.getStringValue("created_at", SBStrUtils.EmptyString), FCreatedAt);
		FExpiresAt = obnorix.Cloud.SBBoxDataStorage.parseBoxDateTime(json.getStringValue("expires_at", SBStrUtils.EmptyString), FExpiresAt);
		FModifiedAt = obnorix.Cloud.SBBoxDataStorage.parseBoxDateTime(json.getStringValue("modified_at", SBStrUtils.EmptyString), FModifiedAt);
		FRole = obnorix.Cloud.SBBoxDataStorage.strToCollaborationRoleDef(json.getStringValue("role", SBStrUtils.EmptyString), FRole);
		FStatus = obnorix.Cloud.SBBoxDataStorage.strToCollaborationStatusDef(json.getStringValue("status", SBStrUtils.EmptyString), FStatus);
		obnorix.Base.TElJsonObject accessObj;
		// Exactly one of FUser and FGroup is kept: a "group" target frees the user and loads the
		// group, and a "user" target does the reverse. For example, an update that changes a user
		// target to a group frees FUser, creates FGroup and loads it. Any other type leaves both
		// as they were.
		accessObj = json.getObjectIfExists("accessible_by");
		if (accessObj != null)
		{
			String subTypeStr;
			subTypeStr = accessObj.getStringValue("type");
			if (obnorix.Base.SBStrUtils.stringEquals(subTypeStr, "group"))
			{
				Object[] userRef = {FUser};
				SBUtils.freeAndNil(userRef);
				FUser = (TElBoxUserInfo) userRef[0];
				if (FGroup == null)
				{
					FGroup = new TElBoxGroupInfo();
				}
				FGroup.load(accessObj, update);
			}
			else if (obnorix.Base.SBStrUtils.stringEquals(subTypeStr, "user"))
			{
				Object[] groupRef = {FGroup};
				SBUtils.freeAndNil(groupRef);
				FGroup = (TElBoxGroupInfo) groupRef[0];
				if (FUser == null)
				{
					FUser = new TElBoxUserInfo();
				}
				FUser.load(accessObj, update);
			}
		}
	}
	
	public final void refresh(  )
	{
		// Hands this object to collaborationGet, addressed by FID with two empty strings for the
		// remaining arguments.
		getStorage().collaborationGet(FID, SBStrUtils.EmptyString, SBStrUtils.EmptyString, this);
	}
	
	public final void reject(  )
	{
		setStatus(TSBBoxCollaborationStatus.bcsRejected);
	}
	
	/**
	 * FRole is not assigned here; the request body is {"role": <role text>} sent for FID, and the
	 * JSON object is freed in finally even when the update throws.
	 */
	public final void setRole(obnorix.Cloud.TSBBoxCollaborationRole value)
	{
		obnorix.Base.TElJsonObject jsonSrc = new obnorix.Base.TElJsonObject();
		try
		{
			jsonSrc.setStringValue("role", obnorix.Cloud.SBBoxDataStorage.collaborationRoleToStr(value));
			getStorage().collaborationUpdate(FID, SBStrUtils.EmptyString, SBStrUtils.EmptyString, jsonSrc, this);
		}
		finally
		{
			Object[] jsonRef = {jsonSrc};
			SBUtils.freeAndNil(jsonRef);
		}
	}
	
	/**
	 * Same flow as setRole with {"status": <status text>}; FStatus is not assigned locally.
	 */
	public final void setStatus(obnorix.Cloud.TSBBoxCollaborationStatus value)
	{
		obnorix.Base.TElJsonObject jsonSrc = new obnorix.Base.TElJsonObject();
		try
		{
			jsonSrc.setStringValue("status", obnorix.Cloud.SBBoxDataStorage.collaborationStatusToStr(value));
			getStorage().collaborationUpdate(FID, SBStrUtils.EmptyString, SBStrUtils.EmptyString, jsonSrc, this);
		}
		finally
		{
			Object[] jsonRef = {jsonSrc};
			SBUtils.freeAndNil(jsonRef);
		}
	}
	
}
