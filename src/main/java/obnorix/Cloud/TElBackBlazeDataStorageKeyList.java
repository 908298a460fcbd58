/*
 * Collects application keys parsed from JSON arrays, each built on the list's storage.
 * loadFromJSON empties the list only when asked to, so repeated calls can append one page after
 * another. Array elements that are not JSON objects are skipped, and a key whose loading throws is
 * released and left out.
 */
package obnorix.Cloud;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;
import obnorix.Base.TElJsonArray;
import obnorix.Base.TElJsonObject;
import obnorix.Base.TSBBaseObject;

public class TElBackBlazeDataStorageKeyList extends TSBBaseObject 
{
	static 
	{
		fpc_init_typed_consts_helper();
	}

	protected ArrayList FKeys;
	protected TElBackBlazeDataStorage FStorage;
	public TElBackBlazeDataStorageKeyList(TElBackBlazeDataStorage aStorage) 
	{
		super();
		FKeys = new ArrayList();
		FStorage = aStorage;
	}

	public final void clear()
	{
		FKeys.clear();
	}

	public final int getCount()
	{
		return FKeys.getCount();
	}

	public final TElBackBlazeDataStorageKey getKey(int index)
	{
		return (TElBackBlazeDataStorageKey)FKeys.getItem(index);
	}

	/**
	 * With clearList false, new keys are appended; for example, loading arrays of 2 and then 3
	 * keys gives a count of 5.
	 */
	public final void loadFromJSON(TElJsonArray sourceArray, boolean clearList)
	{
		if (clearList)
			clear();
		
		if ( !(sourceArray == null) )
		{
			// Visits indexes 0 through length-1 by incrementing before use; an empty array is
			// skipped by the tmp_max >= 0 guard.
			int tmp_index = -1;
			int tmp_max = sourceArray.getLength() - 1;
			TElBackBlazeDataStorageKey newKey = null;
			if ( tmp_max >= 0 )
			{
				do
				{
					tmp_index++;
					if (sourceArray.getItem(tmp_index) instanceof TElJsonObject)
					{
						try
						{
							newKey = new TElBackBlazeDataStorageKey(FStorage);
							newKey.loadFromJSON((TElJsonObject)sourceArray.getItem(tmp_index));
							FKeys.add(newKey);
						}
						catch (Throwable e)
						{
							// entries that fail to load are released and skipped
							Object[] __tempObject0 = {newKey};
							SBUtils.freeAndNil(__tempObject0);
							newKey = (TElBackBlazeDataStorageKey)__tempObject0[0];
						}
					}
				}
				while (!(tmp_max <= tmp_index));
			}
		}
	}

	public TElBackBlazeDataStorageKeyList() 
	{
		super();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	public void Destroy()
	{
		// The list is emptied before its container is released.
		clear();
		Object[] __tempObject0 = {FKeys};
		SBUtils.freeAndNil(__tempObject0);
		FKeys = (ArrayList)__tempObject0[0];
		super.Destroy();
	}

}
