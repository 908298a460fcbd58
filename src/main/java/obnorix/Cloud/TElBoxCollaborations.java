/*
 * Keeps a lazily loaded, owning list of the collaborations of one folder. A null FList means the
 * list has not been loaded; getCount, getItem and each add call refresh first, which fetches
 * collaborationList for the owner's id and rebuilds the list, reusing existing objects that have
 * the same id. The three add overloads create a collaboration on the server for a user by login, a
 * group, or a user by id, load the server reply into a new TElBoxCollaboration and append it.
 * clear and Destroy free the entries they hold; remove only drops an entry from the list.
 */
package obnorix.Cloud;

import obnorix.Base.ArrayList;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElJsonObject;

public class TElBoxCollaborations extends obnorix.Base.TSBBaseObject
{
	protected obnorix.Cloud.TElBoxFolder FOwner;
	/**
	 * Null means the list has never been loaded (or was unloaded by assign or Destroy). getCount,
	 * getItem and add trigger refresh in that state, but indexOf and remove do not.
	 */
	protected ArrayList FList;
	
	static 
	{
		fpc_init_typed_consts_helper();
	}
	
	public TElBoxCollaborations(obnorix.Cloud.TElBoxFolder owner)
		{
			super();
			FOwner = owner;
			FList = null;
		}
	
	/**
	 * FOwner stays null, so every call that needs storage throws error 129043.
	 */
	public TElBoxCollaborations()
		{
			super();
		}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	/**
	 * clear frees each entry before the list object itself is freed.
	 */
	@Override
	public void Destroy(  )
	{
		clear();
		Object[] listRef = {FList};
		SBUtils.freeAndNil(listRef);
		FList = (ArrayList) listRef[0];
		FOwner = null;
		super.Destroy();
	}
	
	/**
	 * refresh runs first because it always leaves FList non-null, which the add_2 call below
	 * needs. The request body is {"item":{"type":"folder","id":<folder
	 * id>},"accessible_by":{"type":"user","login":login},"role":<role text>}.
	 */
	public final TElBoxCollaboration add(String login, TSBBoxCollaborationRole role, boolean notify)
	{
		TElBoxCollaboration result = null;
		if (FList == null)
		{
			refresh();
		}
		obnorix.Base.TElJsonObject jsonSrc = new obnorix.Base.TElJsonObject();
		try
		{
			obnorix.Base.TElJsonObject nested;
			nested = new obnorix.Base.TElJsonObject();
			jsonSrc.setValue("item", nested);
			nested.setStringValue("type", "folder");
			nested.setStringValue("id", FOwner.getID());
			obnorix.Base.TElJsonObject nestedObj;
			nestedObj = new obnorix.Base.TElJsonObject();
			jsonSrc.setValue("accessible_by", nestedObj);
			nestedObj.setStringValue("type", "user");
			nestedObj.setStringValue("login", login);
			jsonSrc.setStringValue("role", obnorix.Cloud.SBBoxDataStorage.collaborationRoleToStr(role));
			obnorix.Base.TElJsonObject item;
			// The returned JSON object belongs to this method and is freed after it has been
			// loaded.
			item = getStorage().collaborationCreate(jsonSrc, notify, SBStrUtils.EmptyString);
			TElBoxCollaboration collaboration;
			collaboration = new TElBoxCollaboration(FOwner);
			// If loading or appending fails, both the new collaboration and the reply are freed
			// and the error is rethrown; jsonSrc is freed in finally in every case.
			try
			{
				collaboration.load(item, false);
				Object[] itemRef = {item};
				SBUtils.freeAndNil(itemRef);
				item = (TElJsonObject) itemRef[0];
				FList.add_2(collaboration);
				result = collaboration;
			}
			catch (Throwable e)
			{
				Object[] collaborationRef = {collaboration};
				SBUtils.freeAndNil(collaborationRef);
				Object[] itemRef = {item};
				SBUtils.freeAndNil(itemRef);
				throw e;
			}
		}
		finally
		{
			Object[] jsonRef = {jsonSrc};
			SBUtils.freeAndNil(jsonRef);
		}
		return result;
	}
	
	/**
	 * Same flow as the login overload, but accessible_by is {"type":"group","id":<group id>};
	 * group must be non-null.
	 */
	public final TElBoxCollaboration add(TElBoxGroupInfo group, TSBBoxCollaborationRole role, boolean notify)
	{
		TElBoxCollaboration result = null;
		if (FList == null)
		{
			refresh();
		}
		obnorix.Base.TElJsonObject jsonSrc = new obnorix.Base.TElJsonObject();
		try
		{
			obnorix.Base.TElJsonObject nested;
			nested = new obnorix.Base.TElJsonObject();
			jsonSrc.setValue("item", nested);
			nested.setStringValue("type", "folder");
			nested.setStringValue("id", FOwner.getID());
			obnorix.Base.TElJsonObject nestedObj;
			nestedObj = new obnorix.Base.TElJsonObject();
			jsonSrc.setValue("accessible_by", nestedObj);
			nestedObj.setStringValue("type", "group");
			nestedObj.setStringValue("id", group.getID());
			jsonSrc.setStringValue("role", obnorix.Cloud.SBBoxDataStorage.collaborationRoleToStr(role));
			obnorix.Base.TElJsonObject item;
			item = getStorage().collaborationCreate(jsonSrc, notify, SBStrUtils.EmptyString);
			TElBoxCollaboration collaboration;
			collaboration = new TElBoxCollaboration(FOwner);
			try
			{
				collaboration.load(item, false);
				Object[] itemRef = {item};
				SBUtils.freeAndNil(itemRef);
				item = (TElJsonObject) itemRef[0];
				FList.add_2(collaboration);
				result = collaboration;
			}
			catch (Throwable e)
			{
				Object[] collaborationRef = {collaboration};
				SBUtils.freeAndNil(collaborationRef);
				Object[] itemRef = {item};
				SBUtils.freeAndNil(itemRef);
				throw e;
			}
		}
		finally
		{
			Object[] jsonRef = {jsonSrc};
			SBUtils.freeAndNil(jsonRef);
		}
		return result;
	}
	
	/**
	 * Same flow with accessible_by set to {"type":"user","id":<user id>}; user must be non-null.
	 */
	public final TElBoxCollaboration add(obnorix.Cloud.TElBoxUserInfo user, TSBBoxCollaborationRole role, boolean notify)
	{
		TElBoxCollaboration result = null;
		if (FList == null)
		{
			refresh();
		}
		obnorix.Base.TElJsonObject jsonSrc = new obnorix.Base.TElJsonObject();
		try
		{
			obnorix.Base.TElJsonObject nested;
			nested = new obnorix.Base.TElJsonObject();
			jsonSrc.setValue("item", nested);
			nested.setStringValue("type", "folder");
			nested.setStringValue("id", FOwner.getID());
			obnorix.Base.TElJsonObject nestedObj;
			nestedObj = new obnorix.Base.TElJsonObject();
			jsonSrc.setValue("accessible_by", nestedObj);
			nestedObj.setStringValue("type", "user");
			nestedObj.setStringValue("id", user.getID());
			jsonSrc.setStringValue("role", obnorix.Cloud.SBBoxDataStorage.collaborationRoleToStr(role));
			obnorix.Base.TElJsonObject item;
			item = getStorage().collaborationCreate(jsonSrc, notify, SBStrUtils.EmptyString);
			TElBoxCollaboration collaboration;
			collaboration = new TElBoxCollaboration(FOwner);
			try
			{
				collaboration.load(item, false);
				Object[] itemRef = {item};
				SBUtils.freeAndNil(itemRef);
				item = (TElJsonObject) itemRef[0];
				FList.add_2(collaboration);
				result = collaboration;
			}
			catch (Throwable e)
			{
				Object[] collaborationRef = {collaboration};
				SBUtils.freeAndNil(collaborationRef);
				Object[] itemRef = {item};
				SBUtils.freeAndNil(itemRef);
				throw e;
			}
		}
		finally
		{
			Object[] jsonRef = {jsonSrc};
			SBUtils.freeAndNil(jsonRef);
		}
		return result;
	}
	
	/**
	 * Existing entries are freed first. If other was never loaded, this list is unloaded too, so
	 * the next getCount or getItem refreshes from the server.
	 */
	public final void assign(TElBoxCollaborations other)
	{
		clear();
		if (other.FList != null)
		{
			if (FList == null)
			{
				FList = new ArrayList();
			}
			// Each entry is copied into a new collaboration of this list's owner, with its own
			// creator, user and group objects.
			for (int i = 0; i < other.FList.getCount(); i++)
			{
				TElBoxCollaboration source = (TElBoxCollaboration) other.FList.getItem(i);
				TElBoxCollaboration collaboration = new TElBoxCollaboration(FOwner);
				collaboration.FID = source.FID;
				collaboration.FAcknowledgedAt = source.FAcknowledgedAt;
				collaboration.FCreatedAt = source.FCreatedAt;
				collaboration.FExpiresAt = source.FExpiresAt;
				collaboration.FModifiedAt = source.FModifiedAt;
				collaboration.FRole = source.FRole;
				collaboration.FStatus = source.FStatus;
				// The creator and user are copied with clone_2; the group is rebuilt from its id
				// and name fields only.
				if (source.FCreatedBy != null)
					collaboration.FCreatedBy = source.FCreatedBy.clone_2();
				if (source.FUser != null)
					collaboration.FUser = source.FUser.clone_2();
				if (source.FGroup != null)
				{
					collaboration.FGroup = new TElBoxGroupInfo();
					collaboration.FGroup.FID = source.FGroup.FID;
					collaboration.FGroup.FName = source.FGroup.FName;
				}
				FList.add_2(collaboration);
			}
		}
		else
		{
			Object[] listRef = {FList};
			SBUtils.freeAndNil(listRef);
			FList = (ArrayList) listRef[0];
		}
	}
	
	/**
	 * Each slot is set to null before its entry is freed, so the list never holds a freed object.
	 * The list itself stays allocated, so a cleared list counts as loaded and getCount returns 0
	 * without a refresh.
	 */
	public final void clear(  )
	{
		if (FList != null && FList.getCount() != 0)
		{
			int i ;
			for (int stop6 = (FList.getCount() - 1), tempForVarI = 0; tempForVarI <= stop6; tempForVarI++)
			{
				i = tempForVarI;
				TElBoxCollaboration collaboration;
				collaboration = (TElBoxCollaboration) FList.getItem(i);
				if (collaboration != null)
				{
					FList.setItem(i, null);
					Object[] collaborationRef = {collaboration};
					SBUtils.freeAndNil(collaborationRef);
				}
			}
			FList.clear();
		}
	}
	
	/**
	 * The first call on an unloaded list goes to the server, and errors from refresh propagate.
	 */
	public final int getCount(  )
	{
		int result = 0;
		if (FList == null)
		{
			refresh();
		}
		result = (int)(FList.getCount());
		return result;
	}
	
	/**
	 * Linear search that returns the first match, or -1 when the list is unloaded or has no match;
	 * it never refreshes. Null slots are skipped, which matters during refresh, where slots that
	 * have been taken over are nulled.
	 */
	public final int indexOf(String id)
	{
		int result = 0;
		result = -1;
		if (FList != null && FList.getCount() != 0)
		{
			int i ;
			for (int stop6 = (FList.getCount() - 1), tempForVarI = 0; tempForVarI <= stop6; tempForVarI++)
			{
				i = tempForVarI;
				TElBoxCollaboration collaboration;
				collaboration = (TElBoxCollaboration) FList.getItem(i);
				if (collaboration != null && obnorix.Base.SBStrUtils.stringEquals(collaboration.getID(), id))
				{
					result = i;
					break;
				}
			}
		}
		return result;
	}
	
	/**
	 * Returns -1 for an unloaded list instead of loading it.
	 */
	public final int indexOf(TElBoxCollaboration collaboration)
	{
		int result = 0;
		result = -1;
		if (FList != null)
		{
			result = (int)(FList.indexOf(collaboration));
		}
		return result;
	}
	
	public final TElBoxCollaboration getItem(int index)
	{
		TElBoxCollaboration result = null;
		if (FList == null)
		{
			refresh();
		}
		result = (TElBoxCollaboration)(FList.getItem(index));
		return result;
	}
	
	public final TElBoxDataStorage getStorage(  )
	{
		if (FOwner == null)
		{
			throw new obnorix.Cloud.EElBoxDataStorageError(129043, "Box data storage not found");
		}
		return FOwner.getStorage();
	}
	
	/**
	 * For example, with FList [B, C] and a response [A, B]: A is created new, B is taken from its
	 * slot and reloaded in update mode, and C, left behind in the old list, is freed by the final
	 * clear. The response JSON is freed in finally in every case.
	 */
	public final void refresh(  )
	{
		obnorix.Base.TElJsonObject data;
		data = getStorage().collaborationList(FOwner.getID(), obnorix.Base.SBStrUtils.EmptyString);
		try
		{
			obnorix.Base.TElJsonArray entries;
			entries = data.getArrayIfExists("entries");
			if (entries == null)
			{
				// A response without an "entries" array fails with code 129069; the current list
				// is left untouched.
				throw new obnorix.Cloud.EElBoxDataStorageError(129069, "Invalid server response received");
			}
			// A loaded list with an empty response is just cleared. An unloaded list with an empty
			// response takes the else branch and ends up with an empty new list.
			if (FList != null && entries.getLength() == 0)
			{
				clear();
			}
			else
			{
				ArrayList newList;
				newList = new ArrayList();
				newList.ensureCapacity((int)(entries.getLength()));
				int index;
				for (int stop6 = (entries.getLength() - 1), tempForVarIndex = 0; tempForVarIndex <= stop6; tempForVarIndex++)
				{
					index = tempForVarIndex;
					obnorix.Base.TElJsonObject item;
					item = entries.getObjectIfExists(index);
					// Null entries, entries whose type is not "collaboration", and entries with an
					// empty id are skipped silently.
					if (item == null)
					{
					}
					else if (!obnorix.Base.SBStrUtils.stringEquals(item.getStringValue("type", obnorix.Base.SBStrUtils.EmptyString), "collaboration"))
					{
					}
					else
					{
						String cid = obnorix.Base.SBStrUtils.EmptyString;
						cid = item.getStringValue("id", obnorix.Base.SBStrUtils.EmptyString);
						if (obnorix.Base.SBStrUtils.stringIsEmpty(cid))
						{
						}
						else
						{
							TElBoxCollaboration collaboration = null;
							int i = 0;
							i = -1;
							if (FList != null)
							{
								i = indexOf(cid);
							}
							// Known entries are taken over from the old list and updated in place
							if (i >= 0)
							{
								collaboration = (TElBoxCollaboration)(FList.getItem(i));
								// The slot is nulled so that the clear at the end does not free an
								// object that now lives in newList.
								FList.setItem(i, null);
								try
								{
									collaboration.load(item, true);
								}
								catch (Exception e)
								{
									// defaultExceptionHandler decides whether the error
									// propagates; otherwise the failed entry is freed and left out
									// of the new list.
									if (obnorix.Base.SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
										throw e;
									Object[] collaborationRef = {collaboration};
									SBUtils.freeAndNil(collaborationRef);
									continue;
								}
							}
							else
							{
								collaboration = new TElBoxCollaboration(FOwner);
								try
								{
									collaboration.load(item, false);
								}
								catch (Exception e)
								{
									if (obnorix.Base.SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
										throw e;
									Object[] collaborationRef = {collaboration};
									SBUtils.freeAndNil(collaborationRef);
									continue;
								}
							}
							newList.add_2(collaboration);
						}
					}
				}
				// Frees the old entries that were not taken over, then the old list object, before
				// newList is installed.
				clear();
				Object[] listRef = {FList};
				SBUtils.freeAndNil(listRef);
				FList = newList;
			}
		}
		finally
		{
			Object[] dataRef = {data};
			SBUtils.freeAndNil(dataRef);
		}
	}
	
	/**
	 * Only removes the entry from the list without freeing it, so the caller takes over ownership.
	 */
	public final void remove(TElBoxCollaboration value)
	{
		if (FList != null)
		{
			FList.remove(value);
		}
	}
	
}
