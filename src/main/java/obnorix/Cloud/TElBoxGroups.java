package obnorix.Cloud;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElJsonArray;
import obnorix.Base.TElJsonObject;
import obnorix.Base.TSBBaseObject;

/**
 * Groups of the storage's Box account, loaded lazily. FList is null until the first refresh or
 * add. Entries are owned by the collection and freed by clear.
 */
public class TElBoxGroups extends TSBBaseObject {
	
	protected TElBoxDataStorage FStorage;
	
    protected ArrayList FList;

	static {
		fpc_init_typed_consts_helper();
	}

	public TElBoxGroups(TElBoxDataStorage Storage) {
		super();
		this.FStorage = Storage;
		this.FList = null;
	}

	/**
	 * Matches by group ID and the first hit wins. Returns -1 when the list is not loaded, without
	 * triggering a refresh.
	 */
	public final int indexOf(String GroupID)
	{
		int result;
		result = -1;
		if ((this.FList != null) && (this.FList.getCount() > 0))
		{
			int I = -1;
			int LHS = this.FList.getCount() - 1;
			while (LHS > I)
			{
				I = I + 1;
				if (((TElBoxGroup) this.FList.getItem(I)) != null)
					if (SBStrUtils.stringEquals(((TElBoxGroup) this.FList.getItem(I)).getID(),GroupID))
					{
						result = I;
						break;
					}
			}
		}
        return result;
	}

	/**
	 * Looks up the object itself rather than its ID. Returns -1 when the list is not loaded.
	 */
	public final int indexOf(TElBoxGroup Group)
	{
		int result;
		if (this.FList != null)
			result = this.FList.indexOf(Group);
		else
			result = -1;
        return result;
	}

	public TElBoxGroups() {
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
		this.FStorage = null;
		super.Destroy();
	}

	/**
	 * Creates a new group and adds it to the Box user's account.
	 * <p>
	 * This method creates a new group with the specified parameters.
	 * 
	 * @param GroupName The group's name.
	 */
	public final TElBoxGroup add(String GroupName)
	{
		TElBoxGroup Result;
		TElJsonObject oReq = new TElJsonObject();
		try {
			// Only the name is sent; every field of the new group, including its ID, is read from
			// the reply.
			oReq.setStringValue("name",GroupName);
			TElJsonObject oResp = this.getStorage().groupCreate(oReq,SBStrUtils.EmptyString);
			Result = new TElBoxGroup(this.FStorage);
			try {
				// If load throws, the new group is freed and the exception rethrown, so a partly
				// loaded group is never added.
				Result.load(oResp,false);
				if (this.FList == null)
					this.FList = new ArrayList();
				this.FList.add_2(Result);
			}
			catch (java.lang.Throwable e) {
				Object[] _Obj = {Result};
				SBUtils.freeAndNil(_Obj);
				throw e;
			}
		}
		finally {
			Object[] _Obj = {oReq};
			SBUtils.freeAndNil(_Obj);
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
		if ((this.FList != null) && (this.FList.getCount() > 0))
		{
			TElBoxGroup oItem;
			int I = -1;
			int LHS = this.FList.getCount() - 1;
			while (LHS > I)
			{
				I = I + 1;
				oItem = ((TElBoxGroup) (this.FList.getItem(I)));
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
	 * The number of groups in the collection.
	 * <p>
	 * This property tells how many items are currently in the collection.
	 */
	public final int getCount()
	{
		// The first access triggers refresh. If it throws, FList stays null and the next call
		// retries.
		if (this.FList == null)
			this.refresh();
		return this.FList.getCount();
	}

	/**
	 * Provides indexed access to the list elements.
	 * <p>
	 * The returned groups are owned by the collection.
	 * 
	 * @param Index The Index of the item to return.
	 */
	public final TElBoxGroup getItem(int Index)
	{
		if (this.FList == null)
			this.refresh();
		return (TElBoxGroup) this.FList.getItem(Index);
	}

	/**
	 * Raises error 129043 for an instance built with the no-argument constructor, which leaves
	 * FStorage null.
	 */
	public final TElBoxDataStorage getStorage()
	{
		TElBoxDataStorage result;
		if (this.FStorage != null)
			result = this.FStorage;
		else
			throw new EElBoxDataStorageError(129043, "Box data storage not found");
		return result;
	}

	/**
	 * Reloads the contents of the collection.
	 * <p>
	 * This method refreshes the collection with the current list of groups in the Box user's account. After calling this method, the collection will contain all groups, affiliated
	 * with the user's account. This method is called on first access to the collection.
	 */
	public final void refresh()
	{
		// Uses the same reuse scheme as the memberships refresh. Groups already held are matched
		// by ID and reloaded in place, new ones are created, and ones missing from the reply are
		// freed.
		TElJsonObject oResp = this.getStorage().groupList(SBStrUtils.EmptyString);
		try{
			TElJsonArray oList = oResp.getArrayIfExists("entries");
			if (oList == null)
				throw new EElBoxDataStorageError(129069, "Invalid server response received");
			// With no list yet, an empty reply still installs an empty list, so getCount does not
			// fetch again.
			if ((this.FList != null) && (oList.getLength() == 0))
				this.clear();
			else
			{
				// Re-reading the list. Here, we collect existing groups from the list to be able to reuse them in the new list. This is - mostly - to NOT affect any pointers
				// our client might already have to the collection items.
				ArrayList Keeper = new ArrayList();
				Keeper.ensureCapacity(oList.getLength());
				int I = -1;
				if (oList.getLength() - 1 >= 0)
					do {
						I = I + 1;
						TElJsonObject oGroup = oList.getObjectIfExists(I);
						if (oGroup == null)
							continue;
						// We skip the entries lacking group object type, and entries lacking IDs
						String sObjType = oGroup.getStringValue("type",SBStrUtils.EmptyString);
						if (!SBStrUtils.stringEquals(sObjType,"group"))
							continue;
						String sGroupID = oGroup.getStringValue("id",SBStrUtils.EmptyString);
						if (SBStrUtils.stringIsEmpty(sGroupID))
							continue;
						// Let's see if we have this group somewhere in the collection
						int iIndex = -1;
						if (this.FList != null)
							iIndex = this.indexOf(sGroupID);
						TElBoxGroup oItem;
						if (iIndex >= 0)
						{
							// Found the group - moving it to the new collection
							oItem = (TElBoxGroup) this.FList.getItem(iIndex);
							// Nulling the slot keeps clear from freeing a group that moves into
							// Keeper.
							this.FList.setItem(iIndex,null);
							try{
								oItem.load(oGroup,true);
							}
							catch (java.lang.Exception e) {
								// The handler decides whether the exception propagates. If it does
								// not, the group is freed and left out of the new list.
								if (SBBaseClasses.defaultExceptionHandler(e,this.getInternalObjectID()))
									throw e;
								Object[] _Obj = {oItem};
								SBUtils.freeAndNil(_Obj);
								continue;
							}
						}
						else
						{
							oItem = new TElBoxGroup(this.FStorage);
							try{
								oItem.load(oGroup,false);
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
				// At this point, we either emptied the List, or trimmed it down to only the needed items, so all the old obsolete entries are destroyed
				// Now, destroying the entire BoxGroups list
				this.clear();
				Object[] _Obj = {this.FList};
				SBUtils.freeAndNil(_Obj);
				// ...and adopting the Keeper
				this.FList = Keeper;
			}
		}
		finally {
			Object[] _Obj = {oResp};
			SBUtils.freeAndNil(_Obj);
		}
	}


	/**
	 * Removes the group from the collection.
	 * <p>
	 * The group object itself is not destroyed.
	 */
	public final void remove(TElBoxGroup Item)
	{
		// Unlinks only; the group is not freed.
		if (this.FList != null)
			this.FList.remove(Item);
	}

}
