/*
 * Owns an ordered list of protocol versions. Each entry is created by add, copied in assign, and
 * released by clear, remove or Destroy.
 */
package obnorix.KMIP;

import app.crypto.support.DestructibleObject;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBBaseObject;

public class TElKMIPProtocolVersionList extends TSBBaseObject
{
	protected ArrayList FItems = new ArrayList();

	@Override
	public void Destroy()
	{
		// Items are released before the backing list itself is freed.
		if (FItems.getCount() > 0) clear();
		
		// The one-element array lets freeAndNil replace the reference, and the result is read back
		// into the field.
		Object[] arr_FItems = new Object[] {
			FItems
		};
		SBUtils.freeAndNil(arr_FItems);
		FItems = (ArrayList) arr_FItems[0];

		super.Destroy();
	}

	/**
	 * Appends a 0.0 entry and returns its index, so callers can fetch it with getItems.
	 */
	public final int add()
	{
		return FItems.add_2(new TElKMIPProtocolVersion(0, 0));
	}

	public final void assign(TElKMIPProtocolVersionList value)
	{
		int i;

		clear();
		if (value != null) {
			for (i = 0; i <= value.getCount() - 1; i++) {
				// Each source entry is copied into a new entry, so the two lists never share
				// version objects.
				getItems(add()).assign(value.getItemAt(i));
			}
		}
	}

	public final void clear()
	{
		int i;

		// Frees every entry before emptying the list.
		for (i = 0; i <= FItems.getCount() - 1; i++) 
		{
			 ((DestructibleObject) FItems.getItem(i)).Free();	
		}
		FItems.clear();
	}

	public final int getCount()
	{
		return FItems.getCount();
	}

	public final TElKMIPProtocolVersion getItem(int i)
	{
		return getItems(i);
	}

	public final TElKMIPProtocolVersion getItems(int i)
	{
		TElKMIPProtocolVersion result;

		// An index at or past the count returns null instead of throwing; for example, index 2 in
		// a two-item list gives null.
		if (FItems.getCount() <= i) 
		{
			result = null;
		}
		else
		{
			result = (TElKMIPProtocolVersion) FItems.getItem(i);
		}
		return result;
	}

	/**
	 * Releases the entry before removing its slot.
	 */
	public final void remove(int i)
	{
		 ((TElKMIPProtocolVersion) FItems.getItem(i)).Free();	
		 FItems.removeAt(i);
	}

	public final TElKMIPProtocolVersion getItemAt(int value)
	{
		return getItems(value); 
	}

	static { fpc_init_typed_consts_helper(); }
	public static void fpc_init_typed_consts_helper()
	{
	}
}
