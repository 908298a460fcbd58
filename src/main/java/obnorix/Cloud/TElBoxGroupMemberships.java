package obnorix.Cloud;

import app.crypto.support.ArrayHelper;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDumper;
import obnorix.Base.TElJsonArray;
import obnorix.Base.TElJsonObject;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBDumperDetailLevel;

/**
 * The owner user's group memberships, loaded lazily from the server. FList is null until the first
 * refresh or add. The collection owns its entries and frees them on clear.
 */
public class TElBoxGroupMemberships extends TSBBaseObject {
	
	protected TElBoxUser FOwner;
	
    protected ArrayList FList;

	static {
		fpc_init_typed_consts_helper();
	}

	public TElBoxGroupMemberships(TElBoxUser Owner) {
		super();
		this.FOwner = Owner;
		this.FList = null;
	}

	public TElBoxGroupMemberships() {
	}

	// Typed constant initialization hook; this class has no typed constants.
	public static void fpc_init_typed_consts_helper() {
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void Destroy() {
		this.clear();
		Object[] _Obj = {this.FList};
		SBUtils.freeAndNil(_Obj);
		this.FList = (ArrayList) _Obj[0];
		this.FOwner = null;
		super.Destroy();
	}

	/**
	 * Builds an entry from a server object and appends it. If load throws, the new entry is freed
	 * and the exception rethrown, so the list never holds a half-loaded entry.
	 */
	public final TElBoxGroupMembership addMembership(TElJsonObject oObject)
	{
		TElBoxGroupMembership Result;
		TElDumper Dumper = SBDumper.Dumper;
		if ((Dumper != null) && (Dumper.getLevel().fpcOrdinal() != 0))
		{
			if (oObject != null)
			{
				String[] _Msg = new String[1];
				ArrayHelper.initStringArray(_Msg, 0);
				_Msg[0] = "";
				ArrayHelper.concat("Data: ", oObject.getText(), _Msg);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,this.getInternalObjectID(),"Cloud","SBBoxDataStorage","TElBoxGroupMemberships","AddMembership",_Msg[0]);
			}
		}
		Result = new TElBoxGroupMembership(this.FOwner);
		try {
			Result.load(oObject,false);
			// The list is created only after a successful load.
			if (this.FList == null)
				this.FList = new ArrayList();
			this.FList.add_2(Result);
		}
		catch (java.lang.Throwable e) {
			Object[] _Obj = {Result};
			SBUtils.freeAndNil(_Obj);
			throw e;
		}
		return Result;
	}




	/**
	 * Clears the collection.
	 * <p>
	 * This method clears the collection: all entries in the collection will be destroyed.
	 */
	public final void clear()
	{
		// Each slot is set to null before its item is freed, so the list never references a freed
		// entry. The list object itself is kept.
		if ((this.FList != null) && (this.FList.getCount() > 0))
		{
			TElBoxGroupMembership oItem;
			int I = -1;
			int LHS = this.FList.getCount() - 1;
			while (LHS > I)
			{
				I = I + 1;
				oItem = ((TElBoxGroupMembership) (this.FList.getItem(I)));
				if (oItem != null)
				{
					this.FList.setItem(I,null);
					Object[] _Obj = {oItem};
					SBUtils.freeAndNil(_Obj);
				}
			}
			this.FList.clear();
		}
	}

	/**
	 * The number of group-affiliated memberships of this user.
	 * <p>
	 * This property returns current number of entries in the collection.
	 */
	public final int getCount()
	{
		// The first access loads from the server. If refresh throws, FList stays null and the next
		// call tries again.
		if (this.FList == null)
			this.refresh();
		return this.FList.getCount();
	}

	public final TElBoxGroupMembership getItem(int Index)
	{
		if (this.FList == null)
			this.refresh();
		return (TElBoxGroupMembership) this.FList.getItem(Index);
	}

	/**
	 * Provides indexed access to the list elements.
	 * <p>
	 * This methods returns the group membership entries of the user.
	 * 
	 * @param Index The Index of the item to return.
	 */
	public final TElBoxGroupMembership getItems(int Index)
	{
		return this.getItem(Index);
	}

    public final TElBoxDataStorage getStorage()
	{
		TElBoxDataStorage result;
		if (this.FOwner != null)
			result = this.FOwner.getStorage();
		else
			throw new EElBoxDataStorageError(129043, "Box data storage not found");
		return result;
	}

	/**
	 * Compares against each entry's getID() and returns the first match. Returns -1 when nothing
	 * matches or the list is not loaded, and never triggers a refresh.
	 */
	public final int indexOf(String UserID)
	{
		int result;
		result = -1;
		if ((this.FList != null) && (this.FList.getCount() > 0))
		{
			TElBoxGroupMembership oItem;
			int I = -1;
			int LHS = this.FList.getCount() - 1;
			while (LHS > I)
			{
				I = I + 1;
				oItem = ((TElBoxGroupMembership) (this.FList.getItem(I)));
				if ((oItem != null) && SBStrUtils.stringEquals(oItem.getID(),UserID))
				{
					result = I;
					break;
				}
			}
		}
		return result;
	}

	/**
	 * Joins a group specified.
	 * <p>
	 * This method joins a group specified by the Group parameter.
	 * <p>
	 * As a result of the action, the collection of groups and group memberships will be updated.
	 */
	public final TElBoxGroupMembership join(TElBoxGroup Group)
	{
		TElBoxGroupMembership Result;
		// The request body is {"user":{"id":owner ID},"group":{"id":group ID}}. The same reply is
		// added to this collection and to the group's member list before it is freed.
		TElJsonObject oReq = new TElJsonObject();
		try {
			TElJsonObject oObject = new TElJsonObject();
			oReq.setValue("user",oObject);
			oObject.setStringValue("id",this.FOwner.getID());
			oObject = new TElJsonObject();
			oReq.setValue("group",oObject);
			oObject.setStringValue("id",Group.getID());
			TElJsonObject oResp = this.getStorage().membershipCreate(oReq,SBStrUtils.EmptyString);
			try{
				Result = this.addMembership(oResp);
				Group.getMembers().addMember(oResp);
			}
			finally {
				Object[] _Obj = {oResp};
				SBUtils.freeAndNil(_Obj);
			}
		}
		finally {
			Object[] _Obj = {oReq};
			SBUtils.freeAndNil(_Obj);
		}
        return Result;
	}

	/**
	 * Refreshes the collection of memberships.
	 * <p>
	 * This method refreshes the collection of group memberships of the owner user.
	 */
	public final void refresh()
	{
		// Entries are matched by ID and reused, so objects held by callers stay valid across a
		// refresh. Example: held [A, B, C], server returns [C, D]. C is updated in place, D is
		// created, A and B are freed, and the list becomes [C, D].
		TElJsonObject oResp = this.getStorage().membershipListByUser(this.FOwner.getID(),SBStrUtils.EmptyString);
		try{
			TElJsonArray oList = oResp.getArrayIfExists("entries");
			// A reply without an "entries" array is rejected with error 129069, and the current
			// list is left as it is.
			if (oList == null)
				throw new EElBoxDataStorageError(129069, "Invalid server response received");
			// An empty reply with no list loaded yet takes the else branch and installs an empty
			// list, so later getCount calls do not fetch again.
			if ((this.FList != null) && (oList.getLength() == 0))
				this.clear();
			else
			{
				ArrayList Keeper = new ArrayList();
				Keeper.ensureCapacity(oList.getLength());
				int I = -1;
				if (oList.getLength() - 1 >= 0)
					do {
						I = I + 1;
						TElJsonObject oMembership = oList.getObjectIfExists(I);
						if (oMembership == null)
							continue;
						String sObjType = oMembership.getStringValue("type",SBStrUtils.EmptyString);
						if (!SBStrUtils.stringEquals(sObjType,"group_membership"))
							continue;
						String sMemberID = oMembership.getStringValue("id",SBStrUtils.EmptyString);
						if (SBStrUtils.stringIsEmpty(sMemberID))
							continue;
						// Let's see if we have this entry somewhere in the collection
						int iIndex = -1;
						if (this.FList != null)
							iIndex = this.indexOf(sMemberID);
						TElBoxGroupMembership oItem;
						if (iIndex >= 0)
						{
							// Found the entry - moving it to the new collection
							oItem = (TElBoxGroupMembership) this.FList.getItem(iIndex);
							// The slot is nulled so the clear below does not free an entry that
							// moves to the new list.
							this.FList.setItem(iIndex,null);
							try{
								oItem.load(oMembership,true);
							}
							catch (java.lang.Exception e) {
								// The handler decides whether the exception propagates. If it does
								// not, the entry is freed and left out of the new list.
								if (SBBaseClasses.defaultExceptionHandler(e,this.getInternalObjectID()))
									throw e;
								Object[] _Obj = {oItem};
								SBUtils.freeAndNil(_Obj);
								continue;
							}
						}
						else
						{
							oItem = new TElBoxGroupMembership(this.FOwner);
							try{
								oItem.load(oMembership,false);
							}
							catch (java.lang.Exception e) {
								if (SBBaseClasses.defaultExceptionHandler(e,this.getInternalObjectID()))
									throw e;
								Object[] _Obj = {oItem};
								SBUtils.freeAndNil(_Obj);
								continue;
							}
						}
						Keeper.add_2(oItem);
					} while(I + 1 <= oList.getLength() - 1);
				// Only entries no longer on the server remain in the old list at this point. clear
				// frees them before the new list takes over.
				this.clear();
				Object[] _Obj = {this.FList};
				SBUtils.freeAndNil(_Obj);
				this.FList = Keeper;
			}
		}
		finally {
			Object[] _Obj = {oResp};
			SBUtils.freeAndNil(_Obj);
		}
	}

	/**
	 * Unlinks without freeing, so the caller takes over the entry.
	 */
	public final void remove(TElBoxGroupMembership Membership)
	{
		if (this.FList != null)
			this.FList.remove(Membership);
	}

}
