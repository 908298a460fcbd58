/*
 * Keeps an ordered, owning list of TElJAdESCertificateId entries and converts it to and from a
 * JSON array, one element per entry. Every removal path (clear, delete, Destroy) passes entries to
 * SBUtils.freeAndNil. loadFromJSON clears first, so a reload replaces the contents instead of
 * appending. jadesMode passes unchanged to each entry's own loadFromJSON or saveToJSON.
 */
package obnorix.PKI;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;
import obnorix.Base.TElJsonArray;

public class TElJAdESCustomCertificateIds extends TElJAdESBaseArray 
{
	static 
	{
		fpc_init_typed_consts_helper();
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	/**
	 * add and insert never store null, so the casts on read do not need a null check.
	 */
	ArrayList FItems = new ArrayList();
	
	

	@Override
	public void Destroy() 
	{
		// Entries are freed first, while FItems still exists to reach them, and the list itself
		// afterwards.
		clear();
		{
			Object[] tempVar = {FItems};
			SBUtils.freeAndNil(tempVar);
			FItems = (ArrayList) tempVar[0];
		}
		super.Destroy();
	}
	
	
	public final int add(TElJAdESCertificateId certificateId)
	{
		// A null id leaves the list unchanged and returns -1; otherwise the result is whatever
		// add_2 returns.
		return (certificateId == null) ? -1 : FItems.add_2(certificateId);
	}
	
	@Override
	public void clear()
	{
		{
			int stop = FItems.getCount() - 1;
			if (stop >= 0)
			{
				int i = -1;
				do
				{
					i++;
					{
						// Each slot is set to null before its entry is freed, so the list never
						// points at a freed entry.
						TElJAdESCertificateId tempVar = (TElJAdESCertificateId) FItems.getItem(i);
						FItems.setItem(i, null);
						Object[] tempVar2 = {tempVar};
						SBUtils.freeAndNil(tempVar2);
						tempVar = (TElJAdESCertificateId) tempVar2[0];
					}
				}
				while (!(stop <= i));
			}
		}
		FItems.clear();
	}

	
	public final void delete(int index)
	{
		// Valid indexes run from 0 to getCount() - 1; with 3 entries, an index of 3 or -1 throws
		// error 738563.
		if ((index < 0) || (FItems.getCount() <= index))
			throw new EElJAdESError(738563, "Index out of bounds (%d).", index);
		
		{
			Object[] tempVar2 = {(TElJAdESCertificateId) FItems.getItem(index)};
			SBUtils.freeAndNil(tempVar2);
		}
		FItems.removeAt(index);
	}
	
	public final int getCount()
	{
		return FItems.getCount();
	}
	
	
	public final TElJAdESCertificateId getItem(int certificateId)
	{
		if ((certificateId < 0) || (FItems.getCount() <= certificateId))
			throw new EElJAdESError(738563, "Index out of bounds (%d).", certificateId);
		
		return (TElJAdESCertificateId) FItems.getItem(certificateId);
	}
	
	
	/**
	 * A null id is ignored, and the index goes to FItems.insert as given.
	 */
	public final void insert(int index, TElJAdESCertificateId id)
	{
		if (id != null)
			FItems.insert(index, id);
	}
	
	@Override
	public boolean isEmpty()
	{
		return FItems.getCount() == 0;
	}
	
	@Override
	public void loadFromJSON(TElJsonArray jsonArray, short jadesMode)
	{
		// Clearing comes before the null check, so even a null array empties the list before the
		// error is thrown.
		clear();
		if (jsonArray == null)
			throw new EElJAdESError(738566, "No JSON array available.");
		
		{
			int stop =jsonArray.getLength() - 1;
			if (stop >= 0)
			{
				int i = -1;
				do
				{
					i++;
					// If this entry's load or add throws, the entry is freed and the error
					// rethrown. The list then keeps only the entries read before it.
					TElJAdESCertificateId id = new TElJAdESCertificateId();
					try
					{
						id.loadFromJSON(jsonArray.getObject(i), jadesMode);
						FItems.add_2(id);
					}
					catch (Throwable e)
					{
						Object[] tempVar = {id};
						SBUtils.freeAndNil(tempVar);
						throw e;
					}
				}
				while (!(stop <= i));
			}
		}
	}

	
	@Override
	public TElJsonArray saveToJSON(short jadesMode)
	{
		TElJsonArray jsonArray = new TElJsonArray();
		int stop = FItems.getCount() - 1;
		if (stop >= 0)
		{
			int i = -1;
			do
			{
				i++;
				// Output follows list order, and an empty list yields an empty JSON array.
				jsonArray.append(((TElJAdESCertificateId) FItems.getItem(i)).saveToJSON(jadesMode));
			}
			while (!(stop <= i));
		}
		return jsonArray;
	}	
	
}
