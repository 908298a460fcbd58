package obnorix.Cloud;

import app.crypto.support.ArrayHelper;

import java.util.Date;

import obnorix.Base.SBDateUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDumper;
import obnorix.Base.TElJsonObject;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBDumperDetailLevel;

/**
 * One membership of the owner user in a Box group. All server calls reach the storage through
 * FOwner, so an instance built with the no-argument constructor throws on any of them.
 */
public class TElBoxGroupMembership extends TSBBaseObject  {
	protected TElBoxUser FOwner;
	protected String FID; // string
	protected String FGroupID; // string
	protected String FGroupName; // string
	protected Date FJoinedAt; // TDateTime;
	protected TSBBoxGroupRole FRole; // TSBBoxGroupRole

	static {
		fpc_init_typed_consts_helper();
	}

	public TElBoxGroupMembership() {
	}

	/**
	 * Starts with empty strings, the empty date and bgrUnknown. FID stays unset until load assigns
	 * it.
	 */
	public TElBoxGroupMembership(TElBoxUser User) {
		super();
		this.FOwner = User;
		this.FGroupID = this.FGroupName = SBStrUtils.EmptyString;
		this.FJoinedAt = SBDateUtils.emptyDateTime();
		this.FRole = TSBBoxGroupRole.bgrUnknown;
	}

	// Typed constant initialization hook; this class has no typed constants.
	public static void fpc_init_typed_consts_helper() {
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void Destroy() {
		// Each string is passed in a one-element array so releaseString can replace it, and the
		// result is copied back to the field.
		String[] _Str = new String[1];
		ArrayHelper.initStringArray(_Str, 0);
		_Str[0] = this.FID;
		SBUtils.releaseString(_Str);
		this.FID = _Str[0];
		_Str = new String[1];
		ArrayHelper.initStringArray(_Str, 0);
		_Str[0] = this.FGroupID;
		SBUtils.releaseString(_Str);
		this.FGroupID = _Str[0];
		_Str = new String[1];
		ArrayHelper.initStringArray(_Str, 0);
		_Str[0] = this.FGroupName;
		SBUtils.releaseString(_Str);
		this.FGroupName = _Str[0];
		super.Destroy();
	}

	/**
	 * Resets the data fields to their constructor defaults. FOwner is kept, so the entry can still
	 * reach its storage afterwards.
	 */
	public final void clear()
	{
		String[] _Str = new String[1];
		ArrayHelper.initStringArray(_Str, 0);
		_Str[0] = this.FID;
		SBUtils.releaseString(_Str);
		this.FID = _Str[0];
		_Str = new String[1];
		ArrayHelper.initStringArray(_Str, 0);
		_Str[0] = this.FGroupID;
		SBUtils.releaseString(_Str);
		this.FGroupID = _Str[0];
		_Str = new String[1];
		ArrayHelper.initStringArray(_Str, 0);
		_Str[0] = this.FGroupName;
		SBUtils.releaseString(_Str);
		this.FGroupName = _Str[0];
		this.FJoinedAt = SBDateUtils.emptyDateTime();
		this.FRole = TSBBoxGroupRole.bgrUnknown;
	}

	/**
	 * Removes the entry from the Box server and the owner.
	 * <p>
	 * This method deletes the membership entry on the Box server and removes it from the owner's collection of memberships.
	 */
	public final void discontinue()
	{
		// The server delete runs first, so if it throws, the entry stays in the owner's list.
		this.getStorage().membershipDelete(this.FID);
		// This only unlinks the entry; the object itself is not destroyed here.
		this.FOwner.FMemberships.remove(this);
	}

	/**
	 * The connected group's ID.
	 * <p>
	 * This property returns the group ID of the group, for which this memberhip has been created. See, as well, GroupName.
	 */
	public String getGroupID()
	{
		return this.FGroupID;
	}

	/**
	 * The connected group's name.
	 * <p>
	 * This property returns the name of the group, for which this membership has been created. See, as well, GroupID.
	 */
	public String getGroupName()
	{
		return this.FGroupName;
	}

	/**
	 * The unique identifier of the membership entry on the Box platform.
	 */
	public String getID()
	{
		return this.FID;
	}

	/**
	 * Time, when the user joined the group (relevant to Groups objects).
	 * <p>
	 * This property tells when the user joined the group.
	 */
	public Date getJoinedAt()
	{
		return this.FJoinedAt;
	}

	/**
	 * Current role of the user in the group.
	 * <p>
	 * This property informs about the current role of the user in the group.
	 */
	public TSBBoxGroupRole getRole()
	{
		return this.FRole;
	}

	public final TElBoxDataStorage getStorage()
	{
		TElBoxDataStorage result;
		// Raises error 129043 rather than returning null, so callers never need a null check on
		// the storage.
		if (this.FOwner != null)
			result = this.FOwner.getStorage();
		else
			throw new EElBoxDataStorageError(129043, "Box data storage not found");
		return result;
	}

	/**
	 * Loads the membership properties from a JSON object.
	 * <p>
	 * This method loads membership properties from a JSON object.
	 */
	public final void load(TElJsonObject oObject, boolean bUpdate)
	{
		TElDumper Dumper = SBDumper.Dumper;
		// The input is logged only when a dumper is installed and its level ordinal is non-zero;
		// logging has no effect on loading.
		if ((Dumper != null) && (Dumper.getLevel().fpcOrdinal() != 0))
		{
			if (oObject != null)
			{
				String[] _Msg = new String[1];
				ArrayHelper.initStringArray(_Msg, 0);
				_Msg[0] = "";
				ArrayHelper.concat("Data: ", oObject.getText(), _Msg);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,this.getInternalObjectID(),"Cloud","SBBoxDataStorage","TElBoxGroupMembership","Load",_Msg[0]);
			}
			String[] _Msg = new String[1];
			ArrayHelper.initStringArray(_Msg, 0);
			_Msg[0] = "";
			ArrayHelper.concat("Update: ", SBUtils.sbBoolToStr(bUpdate), _Msg);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,this.getInternalObjectID(),"Cloud","SBBoxDataStorage","TElBoxGroupMembership","Load",_Msg[0]);
		}
		// Without update, the entry is reset first, so keys absent from the JSON fall back to
		// defaults. With update, absent keys keep their current values.
		if (!bUpdate)
			this.clear();
		if (oObject != null)
		{
			String sObjType = oObject.getStringValue("type",SBStrUtils.EmptyString);
			// The type is checked before any field is assigned, so a rejected object (error
			// 129067) leaves an entry loaded with update unchanged.
			if (!SBStrUtils.stringEquals(sObjType,"group_membership"))
				throw new EElBoxDataStorageError(129067, "Unexpected object type: \"%s\"; expected: \"%s\"",sObjType,"group_membership");
			String[] _Str = new String[1];
			ArrayHelper.initStringArray(_Str, 0);
			_Str[0] = sObjType;
			SBUtils.releaseString(_Str);
			// Populating fields
			this.FID = oObject.getStringValue("id");
			String sGroupRole = oObject.getStringValue("role",SBStrUtils.EmptyString);
			// An empty or missing role keeps the current value, and an unrecognised role string
			// maps to bgrUnknown.
			if (!SBStrUtils.stringIsEmpty(sGroupRole))
			{
				this.FRole = SBBoxDataStorage.strToGroupRoleDef(sGroupRole,TSBBoxGroupRole.bgrUnknown);
				_Str = new String[1];
				ArrayHelper.initStringArray(_Str, 0);
				_Str[0] = sGroupRole;
				SBUtils.releaseString(_Str);
			}
			// The membership's created_at value serves as the join time.
			String sJoinedAt = oObject.getStringValue("created_at",SBStrUtils.EmptyString);
			if (!SBStrUtils.stringIsEmpty(sJoinedAt))
			{
				this.FJoinedAt = SBBoxDataStorage.parseBoxDateTime(sJoinedAt);
				_Str = new String[1];
				ArrayHelper.initStringArray(_Str, 0);
				_Str[0] = sJoinedAt;
				SBUtils.releaseString(_Str);
			}
			TElJsonObject oProps = oObject.getObjectIfExists("group");
			if (oProps != null)
			{
				sObjType = oProps.getStringValue("type",SBStrUtils.EmptyString);
				// Group ID and name are taken only from a nested object typed "group"; otherwise
				// they keep their current values.
				if (SBStrUtils.stringEquals(sObjType,"group"))
				{
					_Str = new String[1];
					ArrayHelper.initStringArray(_Str, 0);
					_Str[0] = sObjType;
					SBUtils.releaseString(_Str);
					// The current values are passed as defaults, so a missing id or name does not
					// blank them.
					this.FGroupID = oProps.getStringValue("id",this.FGroupID);
					this.FGroupName = oProps.getStringValue("name",this.FGroupName);
				}
			}
		}
	}

	/**
	 * Pushes a server reply into the matching entry of the storage's group member list, so both
	 * copies of the membership agree. Nothing happens when the group or member is not found.
	 */
	public final void notifyMember(TElJsonObject oObject)
	{
		TElBoxDataStorage box = this.getStorage();
		// TElBoxGroups.indexOf does not trigger a refresh, so this finds nothing while the groups
		// are not yet loaded.
		int i = box .getGroups().indexOf(this.FGroupID);
		if (i >= 0)
		{
			TElBoxGroup oGroup = box .getGroups().getItem(i);
			i = oGroup.getMembers().indexOf(this.FID);
			if (i >= 0)
				oGroup.getMembers().getItems(i).load(oObject,true);
		}
	}

	/**
	 * Changes member's role in the group (relevant to Groups objects).
	 * <p>
	 * This property changes member's role in the group.
	 */
	public final void setRole(TSBBoxGroupRole Value) 
	{
		// Sends only the role. The reply is applied here and to the group's copy, and both request
		// and reply are freed even if loading throws.
		TElJsonObject oObject = new TElJsonObject();
		try{
			oObject.setStringValue("role",SBBoxDataStorage.groupRoleToStr(Value));
			TElJsonObject oResp = this.getStorage().membershipUpdate(this.FID,oObject);
			try{
				// Loads with update, so fields missing from the reply keep their values.
				this.load(oResp,true);
				this.notifyMember(oResp);
			}
			finally {
				Object[] _Obj = {oResp};
				SBUtils.freeAndNil(_Obj);
			}
		}
		finally {
			Object[] _Obj = {oObject};
			SBUtils.freeAndNil(_Obj);
		}
	}


}
