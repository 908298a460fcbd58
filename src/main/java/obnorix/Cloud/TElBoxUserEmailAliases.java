/*
 * Keeps a lazily loaded list of one user's email aliases. getCount, getItem, indexOf by id and add
 * call refresh when the list is null, so the first such call fetches from the server; indexOf by
 * object does not. refresh rebuilds the list from the server's "entries". It updates alias objects
 * whose id is already known in place, creates objects for new ids and frees the rest. The list
 * owns its items: clear and Destroy free them, and an alias's delete removes itself from FList
 * directly.
 */
package obnorix.Cloud;

import app.crypto.support.DestructibleObject;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElJsonArray;
import obnorix.Base.TElJsonObject;
import obnorix.Base.TSBBaseObject;

public class TElBoxUserEmailAliases extends TSBBaseObject
{
	protected TElBoxUser FOwner;
	/**
	 * Null means the list has not been loaded yet, which differs from a loaded but empty list.
	 */
	protected ArrayList FList;

	static {
		fpc_init_typed_consts_helper();
	}

	public final TElBoxUserEmailAlias add(String email)
	{
		  TElBoxUserEmailAlias result;
		  TElJsonObject jo;

		  // Loads the existing aliases first, so the new one is appended to a complete list.
		  if (FList == null)
			refresh();

		  jo = getStorage().userEmailAliasAdd(FOwner.getID(), email, SBStrUtils.EmptyString);
		  try {
			result = new TElBoxUserEmailAlias(FOwner);
			try {
			  result.load(jo, false);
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
			  // Each slot is nulled before its item is freed, so the list never holds a freed
			  // object, even partway through.
			  for (int I = 0, stop = FList.getCount() - 1; I <= stop; I++)
			  {
				DestructibleObject item;
				item = (DestructibleObject)FList.getItem(I);
				if (item != null) {
				  FList.setItem(I, null);
				  Object[] os = {item};
				  SBUtils.freeAndNil(os);
				}
			  }
			}
			FList.clear();
		  }
	}

	public final int getCount()
	{
		  if (FList == null)
			refresh();
		  return FList.getCount();
	}

	public final TElBoxUserEmailAlias getItem(int Index)
	{
		  if (FList == null)
			refresh();
		  // The index is passed through unchecked to the list.
		  return (TElBoxUserEmailAlias)FList.getItem(Index);
	}

	public final TElBoxUserEmailAlias getItems(int Index)
	{
		  return getItem(Index);
	}

	/**
	 * Returns the first alias whose id matches, or -1.
	 */
	public final int indexOf(String id)
	{
		  int result;

		  result = -1;
		  if (FList == null)
			refresh();
		  for (int I = 0, stop = FList.getCount() - 1; I <= stop; I++)
		  {
			TElBoxUserEmailAlias item = (TElBoxUserEmailAlias)FList.getItem(I);
			if ((item != null) && SBStrUtils.stringEquals(item.getID(), id)) {
			  result = I;
			  break;
			}
		  }
		  return result;
	}

	/**
	 * Does not trigger a load and returns -1 while the list is unloaded.
	 */
	public final int indexOf(TElBoxUserEmailAlias item)
	{
		  int result;

		  result = -1;
		  if (FList != null) {
			result = FList.indexOf(item);
		  } 
		  return result;
	}

	public final TElBoxDataStorage getStorage()
	{
		  if (FOwner == null)
			throw new EElBoxDataStorageError(129043, "Box data storage not found");
		  return FOwner.getStorage();
	}

	public final void refresh()
	{
		  TElJsonArray ja;
		  TElJsonObject jo;
		  TElJsonObject entry;
		  ArrayList nl;
		  TElBoxUserEmailAlias i;

		  jo =  getStorage().userEmailAliasList(FOwner.getID(), SBStrUtils.EmptyString);
		  try {
			ja = jo.getArrayIfExists("entries");
			if (ja == null)
			  throw new EElBoxDataStorageError(129069, "Invalid server response received");
			// An empty reply on a loaded list just empties it. On an unloaded list it goes to the
			// other branch instead, which installs an empty list, so later accessors do not fetch
			// again.
			if ((FList != null) && (ja.getLength() == 0)) {
			  clear();
			} else {
			  nl = new ArrayList();
			  nl.ensureCapacity(ja.getLength());
			  for (int I = 0, stop = ja.getLength() - 1; I <= stop; I++)
			  {
				entry = ja.getObjectIfExists(I);
				// Entries of another type, or with an empty id, are skipped.
				if ((entry != null) && SBStrUtils.stringEquals(entry.getStringValue("type", SBStrUtils.EmptyString), "email_alias")) {
				  String itemID = entry.getStringValue("id", SBStrUtils.EmptyString);
				  if (!SBStrUtils.stringIsEmpty(itemID)) {
					i = null;
					int localIndex = -1;
					if (FList != null)
					  localIndex = indexOf(itemID);
					// An existing alias is reused and its old slot nulled, so the clear below does
					// not free it and references held by callers stay valid.
					if (localIndex >= 0) {
					  i = (TElBoxUserEmailAlias)FList.getItem(localIndex);
					  FList.setItem(localIndex, null);
					  try {
						i.load(entry, true);
					  } catch (Exception E) {
						// When the handler returns true the exception propagates. Otherwise the
						// failing alias is freed and dropped from the new list.
						if (SBBaseClasses.defaultExceptionHandler(E, getInternalObjectID()))
						  throw E;
						Object[] os = {i};
						SBUtils.freeAndNil(os);
						i = null;
					  }
					} else {
					  i = new TElBoxUserEmailAlias(FOwner);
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

			  // Example: old list [A, B] and reply [B, C] give nl = [B updated, C new]; clear then
			  // frees A, and the old list is freed.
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

	public TElBoxUserEmailAliases(TElBoxUser Owner)
	{
		super();
		FList = null;
		FOwner = Owner;
	}

	public TElBoxUserEmailAliases()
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
		// Stores back whatever freeAndNil leaves in the slot.
		FList = (ArrayList) os[0];
		super.Destroy();
	}
} // class TElBoxUserEmailAliases
