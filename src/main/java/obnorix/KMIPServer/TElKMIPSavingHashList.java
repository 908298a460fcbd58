/*
 * Keeps correlation values and hash function objects in two parallel lists that share indexes. add
 * returns the index of a new entry, find looks it up by comparing bytes, and getHash returns the
 * hash at that index. The hash objects belong to this list and are freed by remove, clear and
 * Destroy.
 */
package obnorix.KMIPServer;

import app.crypto.support.EventSender;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;
import obnorix.Base.TElByteArrayList;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TSBBaseObject;

public class TElKMIPSavingHashList extends TSBBaseObject 
{

	protected TElByteArrayList FCorrelationValues;
	protected ArrayList FHashList;

	static
	{
		fpc_init_typed_consts_helper();
	}

	public TElKMIPSavingHashList()
	{
		super();
		FCorrelationValues = new TElByteArrayList();
		FHashList = new ArrayList();
	}

	@Override
	public void Destroy()
	{
		// clear runs first when entries exist, so the hash objects are freed before the lists.
		if (FCorrelationValues.getCount() > 0) 
			clear();
		Object[] tempVar = {FCorrelationValues};
		SBUtils.freeAndNil(tempVar);
		FCorrelationValues = (TElByteArrayList) tempVar[0];
		Object[] tempVar1 = {FHashList};
		SBUtils.freeAndNil(tempVar1);
		FHashList = (ArrayList) tempVar1[0];
		super.Destroy();
	}
	
	/**
	 * The returned index comes from the correlation list; it matches the hash's position only
	 * while both lists change together.
	 */
	public final int add(byte[] correlationValue, TElHashFunction hash) 
	{
		int result;
		result = FCorrelationValues.add(correlationValue);
		FHashList.add_2(hash);
		return result;
	}
	
	public final void clear() 
	{
		int i;
		int stop;
		stop = FHashList.getCount() - 1;
		// Hash objects are freed here, so any hash obtained earlier must not be used after clear.
		if (stop >= 0) for (i = 0; i <= stop; i++) ((EventSender)FHashList.getItem(i)).Free();
		FHashList.clear();
		getCorrelationValues().clear();
	}
	
	/**
	 * First match by byte content wins; returns -1 for no match or an empty list.
	 */
	public final int find(byte[] correlationValue) 
	{
		int result;
		int i;
		int stop;
		result = -1;
		stop = FCorrelationValues.getCount() - 1;
		if (stop >= 0) for (i = 0; i <= stop; i++) 
			if (SBUtils.compareContent(FCorrelationValues.getItem(i), correlationValue)) 
			{
				result = i;
				break;

			}
		return result;
	}
	
	public TElByteArrayList getCorrelationValues() 
	{
		return FCorrelationValues;
	}
	
	public final int getCount() 
	{
		int result;
		result = FCorrelationValues.getCount();
		return result;
	}
	
	public final TElHashFunction getHash(int index) 
	{
		TElHashFunction result;
		result = getHashes(index);
		return result;
	}
	
	public final TElHashFunction getHashes(int index) 
	{
		TElHashFunction result;
		result = null;
		// An index at or beyond the count yields null; a negative index is not checked here.
		if (FHashList.getCount() <= index) 
		{
			return result;
		}
		result = (TElHashFunction) (FHashList.getItem(index));
		return result;
	}
	
	/**
	 * Frees the hash and deletes both entries at this index; later entries shift down by one, so
	 * stored indexes become stale.
	 */
	public final void remove(int index) 
	{
		((TElHashFunction) (FHashList.getItem(index))).Free();
		FHashList.removeAt(index);
		FCorrelationValues.delete(index);
	}
	
	public final TElHashFunction getHashesPublic(int index) 
	{
		TElHashFunction result;
		result = getHashes(index);
		return result;
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

}
