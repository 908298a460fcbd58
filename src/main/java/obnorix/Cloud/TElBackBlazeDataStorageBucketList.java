/*
 * Holds the buckets parsed from one JSON array, each built on the list's storage. loadFromJSON
 * always empties the list first, creates a bucket for each array element that is a JSON object and
 * skips all other elements. A bucket whose loading throws is released and left out, so the count
 * can be lower than the array length.
 */
package obnorix.Cloud;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;
import obnorix.Base.TElJsonArray;
import obnorix.Base.TElJsonObject;
import obnorix.Base.TSBBaseObject;

public class TElBackBlazeDataStorageBucketList extends TSBBaseObject 
{
	static 
	{
		fpc_init_typed_consts_helper();
	}

	/**
	 * Holds buckets in source-array order, without any skipped entries.
	 */
	protected ArrayList FBuckets;
	protected TElBackBlazeDataStorage FStorage;
	public TElBackBlazeDataStorageBucketList(TElBackBlazeDataStorage storage) 
	{
		super();
		FBuckets = new ArrayList();
		FStorage = storage;
	}

	public final void clear()
	{
		FBuckets.clear();
	}

	public final TElBackBlazeDataStorageBucket getBucket(int index)
	{
		return (TElBackBlazeDataStorageBucket)FBuckets.getItem(index);
	}

	public final int getCount()
	{
		return FBuckets.getCount();
	}

	public final void loadFromJSON(TElJsonArray sourceArray)
	{
		clear();
		if ( !(sourceArray == null) )
		{
			// The index starts at -1 and is incremented before use, so it visits 0 through
			// length-1. For example, a length of 3 gives tmp_max 2, visits 0, 1 and 2, and stops
			// when 2 <= 2. The tmp_max >= 0 guard skips an empty array.
			int tmp_index = -1;
			int tmp_max = sourceArray.getLength() - 1;
			TElBackBlazeDataStorageBucket bucket = null;
			if ( tmp_max >= 0 )
			{
				do
				{
					tmp_index++;
					if (sourceArray.getItem(tmp_index) instanceof TElJsonObject)
					{
						try
						{
							bucket = new TElBackBlazeDataStorageBucket(FStorage);
							bucket.loadFromJSON((TElJsonObject)sourceArray.getItem(tmp_index));
							FBuckets.add(bucket);
						}
						catch (Throwable e)
						{
							// entries that fail to load are released and skipped
							Object[] __tempObject0 = {bucket};
							SBUtils.freeAndNil(__tempObject0);
							bucket = (TElBackBlazeDataStorageBucket)__tempObject0[0];
						}
					}
				}
				while (!(tmp_max <= tmp_index));
			}
		}
	}

	public TElBackBlazeDataStorageBucketList() 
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
		Object[] __tempObject0 = {FBuckets};
		SBUtils.freeAndNil(__tempObject0);
		FBuckets = (ArrayList)__tempObject0[0];
		super.Destroy();
	}

}
