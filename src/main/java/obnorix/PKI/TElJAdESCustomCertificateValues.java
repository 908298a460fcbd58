/*
 * Owns an ordered list of TElJAdESCertificateValue objects and maps it to and from a JSON array,
 * one element per value in list order. Removal through clear, delete or Destroy frees each value
 * with SBUtils.freeAndNil. loadFromJSON always starts from an empty list.
 */
package obnorix.PKI;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;
import obnorix.Base.TElJsonArray;

public class TElJAdESCustomCertificateValues extends TElJAdESBaseArray 
{
	static 
	{
		fpc_init_typed_consts_helper();
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	/**
	 * Null is never stored here, because add and insert both skip it.
	 */
	ArrayList FItems = new ArrayList();

	
	@Override
	public void Destroy() 
	{
		// The contained values are freed before the list that holds them.
		clear();
		{
			Object[] tempVar = {FItems};
			SBUtils.freeAndNil(tempVar);
			FItems = (ArrayList) tempVar[0];
		}
		super.Destroy();
	}
	
	
	public final int add(TElJAdESCertificateValue value)
	{
		// Returns -1 for null without adding anything.
		return (value == null) ? -1 : FItems.add_2(value);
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
					TElJAdESCertificateValue tempVar = (TElJAdESCertificateValue) FItems.getItem(i);
					// The slot is set to null first, so no freed value stays reachable through the
					// list during the loop.
					FItems.setItem(i, null);
					Object[] tempVar2 = {tempVar};
					SBUtils.freeAndNil(tempVar2);
					tempVar = (TElJAdESCertificateValue) tempVar2[0];
				}
				while (!(stop <= i));
			}
		}
		// Once all values are freed, the null slots are dropped and the count becomes zero.
		FItems.clear();
	}
	
	
	public final void delete(int index)
	{
		// Accepts 0 to getCount() - 1; for an empty list, every index throws error 738563.
		if ((index < 0) || (FItems.getCount() <= index))
			throw new EElJAdESError(738563, "Index out of bounds (%d).", index);
		
		{
			Object[] tempVar2 = {(TElJAdESCertificateValue) FItems.getItem(index)};
			SBUtils.freeAndNil(tempVar2);
		}
		FItems.removeAt(index);
	}
	
	public final int getCount()
	{
		return FItems.getCount();
	}
	
	public final TElJAdESCertificateValue getItem(int index)
	{
		if ((index < 0) || (FItems.getCount() <= index))
			throw new EElJAdESError(738563, "Index out of bounds (%d).", index);
		
		return (TElJAdESCertificateValue) FItems.getItem(index);
	}

	
	public final void insert(int index, TElJAdESCertificateValue value)
	{
		if (value != null)
			FItems.insert(index, value);
	}
	
	@Override
	public boolean isEmpty()
	{
		return FItems.getCount() == 0;
	}
	
	@Override
	public void loadFromJSON(TElJsonArray jsonArray, short jadesMode)
	{
		// Previous contents are discarded even when jsonArray turns out to be null.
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
					// A value that fails to load or add is freed before the error propagates.
					// Values already added stay in the list.
					TElJAdESCertificateValue value = new TElJAdESCertificateValue();
					try
					{
						value.loadFromJSON(jsonArray.getObject(i), jadesMode);
						FItems.add_2(value);
					}
					catch (Throwable e)
					{
						Object[] tempVar = {value};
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
		{
			int stop = FItems.getCount() - 1;
			if (stop >= 0)
			{
				int i = -1;
				do
				{
					i++;
					jsonArray.append(((TElJAdESCertificateValue) FItems.getItem(i)).saveToJSON(jadesMode));
				}
				while (!(stop <= i));
			}
		}
		return jsonArray;		
	}	
	
}
