/*
 * Keeps a pool of TElASN1TagInfo objects behind a shared lock. getTagInfo hands out the first idle
 * object, or creates and adds a new one, and marks it busy. releaseTagInfo resets a returned
 * object and marks it idle for reuse. The lock is taken with waitToWrite and released in a finally
 * block; setThreadSafe turns it on or off.
 */
package obnorix.Base;

public class TElASN1TagInfoFactory extends TSBBaseObject
{
	protected TElSharedResource FCS = new TElSharedResource();
	protected ArrayList FList = new ArrayList();
	
	public TElASN1TagInfoFactory()
	{
		super();
	}
	
	@Override
	public void Destroy()
	{
		clear(false);
		Object[] cs = {FCS};
		SBUtils.freeAndNil(cs);
		FCS = (TElSharedResource)cs[0];
		
		Object[] list = {FList};
		SBUtils.freeAndNil(list);
		FList = (ArrayList)list[0];
		super.Destroy();
	}
	
	public final void clear(boolean ResetBusy)
	{
		
		FCS.waitToWrite();
		try
		{
			try
			{
				int i = FList.getCount() - 1;
				if (i >= 0)
				{
					int index = -1;
					do
					{
						index++;
						TElASN1TagInfo ti = (TElASN1TagInfo)(FList.getItem(index));
						// Busy objects are freed only when ResetBusy is set, but the list is
						// emptied in every case.
						if ((!ti.FBusy) || ResetBusy)
						{
							Object[] holder = {ti};
							SBUtils.freeAndNil(holder);
							ti = (TElASN1TagInfo)(holder[0]);
						}
					}
					while (i > index);
				}
			}
			finally
			{
				FList.clear();
			}
		}
		finally
		{
			FCS.done();
		}
	}
	
	public final TElASN1TagInfo getTagInfo()
	{
		TElASN1TagInfo result = null;
		
		result = null;
		FCS.waitToWrite();
		try
		{
			int i = FList.getCount() - 1;
			if (i >= 0)
			{
				int index = -1;
				do
				{
					index++;
					if (!(((TElASN1TagInfo)FList.getItem(index)).FBusy))
					{
						result = (TElASN1TagInfo)(FList.getItem(index));
						result.FBusy = true;
						break;
					}
				}
				while (i > index);
			}
			if (result == null)
			{
				result = new TElASN1TagInfo();
				result.FBusy = true;
				FList.add(result);
			}
		}
		finally
		{
			FCS.done();
		}
		return result;
	}
	
	public final boolean getThreadSafe()
	{
		
		return FCS.getEnabled();
	}
	
	/**
	 * The one-element array lets the method null out the caller's reference after release. A null
	 * or idle reference is ignored, and one not found in this pool raises EElASN1Error 520.
	 */
	public final void releaseTagInfo(TElASN1TagInfo[] At)
	{
		
		if ((At[0] != null) && At[0].FBusy)
		{
			FCS.waitToWrite();
			try
			{
				int i = FList.getCount() - 1;
				if (i >= 0)
				{
					int index = -1;
					do
					{
						index++;
						if (FList.getItem(index) == At[0])
						{
							At[0].reset();
							At[0].FBusy = false;
							At[0] = null;
							return;
						}
					}
					while (i > index);
				}
			}
			finally
			{
				FCS.done();
			}
			throw new EElASN1Error(520, "Object not found in the pool");
		}
	}
	
	public final void setThreadSafe(boolean value)
	{
		
		FCS.setEnabled(value);
	}

    static {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper() {
    }
}
