/*
 * Keeps a lazily loaded list of the users in one data storage. getCount, getItem and add call
 * refresh while the list is null. indexOf, find and remove use only what is already loaded.
 * refresh rebuilds the list from the server's "entries", reusing user objects whose id is known
 * and freeing those the server no longer returns. find first looks in the local list and otherwise
 * fetches one user from the server; that user is not added to the list. A failure the default
 * handler does not rethrow makes find return null.
 */
package obnorix.Cloud;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElJsonArray;
import obnorix.Base.TElJsonObject;
import obnorix.Base.TSBBaseObject;

public class TElBoxUsers extends TSBBaseObject
{
	protected TElBoxDataStorage FStorage;
	/**
	 * Null means the users have not been loaded yet, which differs from a loaded but empty list.
	 */
	protected ArrayList FList;

	static {
		fpc_init_typed_consts_helper();
	}

	/**
	 * Creates the user on the server, then appends it locally. On an unloaded list this first
	 * fetches the existing users, so later getCount/getItem see them along with the new user.
	 */
	public final TElBoxUser add(String login, String name)
	{
		  TElBoxUser result;
		  TElJsonObject jo;
		  TElJsonObject j;

		  if (FList == null)
			refresh();
		  jo = new TElJsonObject();
		  try {
			jo.setStringValue("login", login);
			jo.setStringValue("name", name);
			// The request carries only login and name.
			j = getStorage().userCreate(jo, SBStrUtils.EmptyString);
			result = new TElBoxUser(FStorage);
			try {
			  result.load(j, false);
			  if (FList == null)
				FList = new ArrayList();
			  FList.add_2(result);
			} catch (Throwable exc) {
			  Object[] os = {result};
			  SBUtils.freeAndNil(os);
			  throw exc;
			}
		  } finally {
			Object[] os = {jo};
			SBUtils.freeAndNil(os);
		  }
		  return result;
	}

	public final void clear()
	{
		  if (FList != null) {
			if (FList.getCount() != 0) {
			  for (int I = 0, stop = FList.getCount() - 1; I <= stop; I++)
			  {
				TElBoxUser item;
				item = (TElBoxUser)FList.getItem(I);
				if (item != null) {
				  FList.setItem(I, null);
				  Object[] os = {item};
				  SBUtils.freeAndNil(os);
				}
			  }
			  // Unlike the alias list, the list is emptied only when it held items.
			  FList.clear();
			}
		  }
	}

	public final TElBoxUser find(String id)
	{
		  TElBoxUser result;
		  TElJsonObject jo;
		  int localIndex;

		  // indexOf never triggers a load, so on an unloaded list every find goes to the server.
		  localIndex = indexOf(id);
		  if (localIndex < 0) {
			jo = null;
			result = null;
			try {
			  jo = getStorage().userGet(id, SBStrUtils.EmptyString, null);
			  result = new TElBoxUser(FStorage);
			  result.load(jo, false);
			} catch (Exception E) {
			  // When the handler returns true the exception escapes. Otherwise the partly built
			  // user is freed and result is read back from the slot.
			  if (SBBaseClasses.defaultExceptionHandler(E, getInternalObjectID()))
				throw E;
			  Object[] os = {result};
			  SBUtils.freeAndNil(os);
			  result = (TElBoxUser) os[0];
			}
			Object[] os = {jo};
			SBUtils.freeAndNil(os);
		  } else {
			// A locally found user is returned as the list's own object, not as a copy.
			result = (TElBoxUser)FList.getItem(localIndex);
		  } 
		  return result;
	}

	public final int getCount()
	{
		  if (FList == null)
			refresh();
		  return FList.getCount();
	}

	public final TElBoxUser getItem(int index)
	{
		  if (FList == null)
			refresh();
		  return (TElBoxUser)FList.getItem(index);
	}

	public final TElBoxUser getItems(int Index)
	{
		  return getItem(Index);
	}

	public final int indexOf(String id)
	{
		  int result;

		  result = -1;
		  // Returns -1 while the list is unloaded, without fetching.
		  if (FList != null)
			if (FList.getCount() != 0) {
			  for (int I = 0, stop = FList.getCount() - 1; I <= stop; I++)
			  {
				TElBoxUser item = (TElBoxUser)FList.getItem(I);
				if ((item != null) && SBStrUtils.stringEquals(item.getID(), id)) {
				  result = I;
				  break;
				}
			  }
			}
		  return result;
	}

	public final int indexOf(TElBoxUser user)
	{
		  int result;

		  result = -1;
		  if (FList != null) {
			result = FList.indexOf(user);
		  } 
		  return result;
	}

	public final TElBoxDataStorage getStorage()
	{
		  if (FStorage == null)
			throw new EElBoxDataStorageError(129043, "Box data storage not found");
		  return FStorage;
	}

	public final void refresh()
	{
		  TElJsonArray ja;
		  TElJsonObject jo;
		  TElJsonObject entry;
		  ArrayList nl;
		  TElBoxUser i;
		  int localIndex;

		  jo = getStorage().userList(SBStrUtils.EmptyString);
		  try {
			ja = jo.getArrayIfExists("entries");
			if (ja == null)
			  throw new EElBoxDataStorageError(129069, "Invalid server response received");
			// An empty reply on a loaded list just clears it. On an unloaded list, the other
			// branch installs an empty list, so later accessors stop fetching.
			if ((FList != null) && (ja.getLength() == 0)) {
			  clear();
			} else {
			  nl = new ArrayList();
			  nl.ensureCapacity(ja.getLength());
			  for (int I = 0, stop = ja.getLength() - 1; I <= stop; I++)
			  {
				entry = ja.getObjectIfExists(I);
				// Entries of another type, or with an empty id, are skipped.
				if ((entry != null) && SBStrUtils.stringEquals(entry.getStringValue("type", SBStrUtils.EmptyString), "user")) {
				  String itemID = entry.getStringValue("id", SBStrUtils.EmptyString);
				  if (!SBStrUtils.stringIsEmpty(itemID)) {
					i = null;
					localIndex = -1;
					if (FList != null)
					  localIndex = indexOf(itemID);
					// A known user is reused and its old slot nulled, so the clear below does not
					// free it and outside references stay valid.
					if (localIndex >= 0) {
					  i = (TElBoxUser)FList.getItem(localIndex);
					  FList.setItem(localIndex, null);
					  try {
						i.load(entry, true);
					  } catch (Exception E) {
						// When the handler returns true the exception propagates. Otherwise the
						// failing user is freed and left out of the new list.
						if (SBBaseClasses.defaultExceptionHandler(E, getInternalObjectID()))
						  throw E;
						Object[] os = {i};
						SBUtils.freeAndNil(os);
						i = null;
					  }
					} else {
					  i = new TElBoxUser(FStorage);
					  try {
						i.load(entry, false);
					  } catch (Exception E) {
						if (SBBaseClasses.defaultExceptionHandler(E, getInternalObjectID()))
						  throw E;
						Object[] os = {i};
						SBUtils.freeAndNil(os);
						i = null;
					  }
					}
					if (i != null)
					  nl.add_2(i);
				  }
				}
			  }

			  // Example: old list [A, B] and reply [B, C] give nl = [B updated, C new]; clear
			  // frees A, then the old list is freed.
			  clear();
			  Object[] os = {FList};
			  SBUtils.freeAndNil(os);
			  FList = nl;
			}
		  } finally {
			Object[] os = {jo};
			SBUtils.freeAndNil(os);
		  }
	}

	/**
	 * Only drops the reference from the list; the user is neither freed nor deleted on the server.
	 */
	public final void remove(TElBoxUser user)
	{
		  if (FList != null)
			FList.remove(user);
	}

	public TElBoxUsers(TElBoxDataStorage Storage)
	{
		super();
		FStorage = Storage;
		FList = null;
	}

	public TElBoxUsers()
	{
		super();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	@Override
	public  void Destroy()
	{
		clear();
		Object[] os = {FList};
		SBUtils.freeAndNil(os);
		FList = (ArrayList) os[0];
		// The storage reference is dropped without being freed.
		FStorage = null;
		super.Destroy();
	}
} // class TElBoxUsers
