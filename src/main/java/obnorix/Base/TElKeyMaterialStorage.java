/*
 * Keeps a list of key materials guarded by a shared read/write resource: add and remove take the
 * write side, and getKey takes the read side. With FCloneKeys set, which is the default, add
 * stores a clone, and the storage frees it on destroy. Otherwise the caller's objects are stored
 * and are not freed.
 */
package obnorix.Base;

import app.crypto.support.DestructibleObject;

public class TElKeyMaterialStorage extends TSBBaseObject 
{
	protected TElSharedResource FSharedResource;
	protected TSBObjectList FKeyList;
	protected boolean FCloneKeys;


	public static void fpc_init_typed_consts_helper()
	{
	}
	public TElKeyMaterialStorage()
	{
		super();
		FSharedResource = new TElSharedResource();
		FKeyList = new TSBObjectList();
		FCloneKeys = true;
	}

	/**
	 * Empties the list from the front. Extracted items are freed only when FCloneKeys is set at
	 * this point, so the flag should not be switched after keys have been added.
	 */
	@Override public void Destroy()
	{
		DestructibleObject Temp = null;
		while (true)
		{
			if (! (FKeyList.getCount()<=0))
			{
				Temp = (DestructibleObject)(DestructibleObject)FKeyList.getItem(0 );
				FKeyList.extract((DestructibleObject)FKeyList.getItem(0 ));
				if (! FCloneKeys)
					continue;
				Object[] TempRef = new Object[] {Temp};
				SBUtils.freeAndNil(TempRef);
				Temp = (DestructibleObject)TempRef[0];
			}
			else
				break;
		}
		Object[] KeyListRef = new Object[] {FKeyList};
		SBUtils.freeAndNil(KeyListRef);
		FKeyList = (TSBObjectList)KeyListRef[0];
		Object[] SharedResourceRef = new Object[] {FSharedResource};
		SBUtils.freeAndNil(SharedResourceRef);
		FSharedResource = (TElSharedResource)SharedResourceRef[0];
		super.Destroy();
	}

	/**
	 * A null Value is ignored. The clone is made while the write lock is held.
	 */
	public final void add(TElKeyMaterial Value)
	{
		TElKeyMaterial Temp = null;
		if (Value != null)
		{
			FSharedResource.waitToWrite();
			try
			{
				if (FCloneKeys)
				{
					Temp = (TElKeyMaterial)Value.clone();
				}
				else
					Temp = Value;
				FKeyList.add_2(Temp);
			}
			finally
			{
				FSharedResource.done();
			}
		}
	}

	/**
	 * Removes items from the last index down to zero.
	 */
	public final void clear()
	{
		while (true)
		{
			if (! (getCount()>0))
				break;
			remove(getCount()-1);
		}
	}

	public boolean getCloneKeys()
	{
		boolean Result;
		Result = FCloneKeys;
		return Result;
	}

	public final int getCount()
	{
		int Result = 0;
		Result = FKeyList.getCount();
		return Result;
	}

	/**
	 * Returns null for an index outside 0..Count-1 instead of throwing.
	 */
	public final TElKeyMaterial getKey(int Index)
	{
		TElKeyMaterial Result = null;
		Result = null;
		FSharedResource.waitToRead();
		try
		{
			if ((Index >= 0) && (FKeyList.getCount()>Index))
				Result = (TElKeyMaterial)FKeyList.getItem(Index);
		}
		finally
		{
			FSharedResource.done();
		}

		return Result;
	}

	public TSBObjectList getKeyList()
	{
		TSBObjectList Result;
		Result = FKeyList;
		return Result;
	}

	public final TElKeyMaterial getKeys(int Index)
	{
		TElKeyMaterial Result = null;
		Result = getKey(Index);
		return Result;
	}

	/**
	 * Goes through add, so keys taken from Value are cloned whenever this storage clones.
	 */
	public final void importFrom(TElKeyMaterialStorage Value)
	{
		int I = 0;
		int Last = Value.getCount()-1;
		for (I = 0; I<=Last; I += 1)
			add(Value.getKeys(I));
	}

	public final void remove(int Index)
	{
		FSharedResource.waitToWrite();
		try
		{
			if (FKeyList.getCount()>Index)
			{
				{ TElKeyMaterial ttt = (TElKeyMaterial)FKeyList.getItem(Index); }
				FKeyList.removeAt(Index);
			}
		}
		finally
		{
			FSharedResource.done();
		}
	}

	public void setCloneKeys(boolean Value)
	{
		FCloneKeys = Value;
	}
	public TElKeyMaterialStorage(TSBBaseObject Owner)
	{
		this();
	}

	static
	{
		fpc_init_typed_consts_helper();
	}
}
