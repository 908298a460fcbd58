/*
 * Keeps an ordered list of TElJAdESSignerCommitment objects and maps it to and from a JSON array,
 * one object per element. clear, delete and Destroy free the entries they remove, so items passed
 * to add or insert become owned by this list.
 */
package obnorix.PKI;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;
import obnorix.Base.TElJsonArray;

public class TElJAdESSignerCommitments extends TElJAdESBaseArray
{
	ArrayList FCommitments;
	
	public static void fpc_init_typed_consts_helper()
	{
	}

	public TElJAdESSignerCommitments()
	{
		FCommitments = new ArrayList();
	}

	@Override
	public void Destroy()
	{
		this.clear();
		Object[] tempobj = new Object[1]; 
		tempobj[0] = FCommitments;
		SBUtils.freeAndNil(tempobj);
		FCommitments = (ArrayList)tempobj[0];

		super.Destroy();
	}

	/**
	 * A null value is ignored and -1 is returned; otherwise the new item's index is returned.
	 */
	public final int add(TElJAdESSignerCommitment value)
	{
		int Result = -1;
		if (value != null)
		{
			Result = FCommitments.add_2(value);
		}
		
		return Result;
	}
	
	@Override
	public void clear()
	{
		final int ub1 = FCommitments.getCount() - 1;
		int i1 = -1;
		if (ub1 >= 0)
		{
			do
			{
				i1++;
				Object[] tempobj = new Object[1]; 
				tempobj[0] = FCommitments.getItem(i1);
				FCommitments.setItem(i1, null);
				SBUtils.freeAndNil(tempobj);
			} while (! (ub1 <= i1));
		}
		FCommitments.clear();
	}

	public final void delete(int index)
	{
		// Valid indexes run from 0 to getCount()-1. With three items, delete(3) and
		// getCommitment(3) both raise the out-of-bounds error.
		if (index < 0 || FCommitments.getCount() <= index)
		{
			throw new EElJAdESError(738563, "Index out of bounds (%d).", index);
		}

		Object[] tempobj = new Object[1]; 
		tempobj[0] = (TElJAdESSignerCommitment)FCommitments.getItem(index);
		SBUtils.freeAndNil(tempobj);
		tempobj[0] = null;

		FCommitments.removeAt(index);
	}

	public final TElJAdESSignerCommitment getCommitment(int index)
	{
		if (index < 0 || FCommitments.getCount() <= index)
		{
			throw new EElJAdESError(738563, "Index out of bounds (%d).", index);
		}

		return (TElJAdESSignerCommitment)FCommitments.getItem(index);
	}

	public final int getCount()
	{
		return FCommitments.getCount();
	}

	public final void insert(int index, TElJAdESSignerCommitment value)
	{
		// Null is silently ignored, and the index is not checked here but passed straight to the
		// list's insert.
		if (value != null)
		{
			FCommitments.insert(index, value);
		}
	}
	
	@Override
	public boolean isEmpty()
	{
		return FCommitments.getCount() == 0;
	}

	@Override
	public void loadFromJSON(TElJsonArray value, short jAdESVersion)
	{
		this.clear();

		if (value == null)
		{
			throw new EElJAdESError(738566, "No JSON array available.");
		}

		// Each element becomes a new commitment. If parsing one fails, only that one is freed and
		// the error is rethrown, so commitments loaded before it stay in the list: with three
		// elements and a bad second one, the list keeps one.
		final int ub1 = (int)(value.getLength()) - 1;
		int i1 = -1;
		if (ub1 >= 0)
		{

			do
			{
				i1++;
				Object[] tempobj = new Object[1]; 
				tempobj[0] = new TElJAdESSignerCommitment();
				try
				{
					((TElJAdESSignerCommitment)tempobj[0]).loadFromJSON(value.getObject(i1), jAdESVersion);
					FCommitments.add_2((TElJAdESSignerCommitment)tempobj[0]);
				}
				catch (Throwable e)
				{
					SBUtils.freeAndNil(tempobj);
					tempobj[0] = null;
					throw e;
				}
			} while (! (ub1 <= i1));
		}
	}

	@Override
	public TElJsonArray saveToJSON(short jAdESVersion)
	{
		TElJsonArray Result = new TElJsonArray();

		final int ub1 = FCommitments.getCount() - 1;
		int i1 = -1;
		if (ub1 >= 0)
		{
			do
			{
				i1++;
				// Appends in list order, so an empty list saves as an empty JSON array.
				Result.append(((TElJAdESSignerCommitment)FCommitments.getItem(i1)).saveToJSON(jAdESVersion));
			} while (! (ub1 <= i1));
		}

		return (TElJsonArray)Result;
	}

	static
	{
		fpc_init_typed_consts_helper();
	}
}
