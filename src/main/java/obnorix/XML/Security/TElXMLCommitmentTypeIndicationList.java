/*
 * Holds an owned list of commitment type indications. Items that are added become the list's
 * responsibility: clear, delete and Destroy call Free on them. assign rebuilds the list from
 * clone_2 results taken from the source. Index access through delete and
 * getCommitmentTypeIndication is bounds-checked and throws EElXMLAdESError; insert passes straight
 * to the underlying list.
 */
package obnorix.XML.Security;

import app.crypto.support.DestructibleObject;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;
import obnorix.XML.EElXMLAdESError;

public  class TElXMLCommitmentTypeIndicationList extends DestructibleObject 
{
	protected ArrayList FCommitmentTypeIndications;

	public TElXMLCommitmentTypeIndicationList() 
	{
		super();
		FCommitmentTypeIndications = new ArrayList();
	}

	@Override
	public void Destroy() 
	{
		// Items are freed through clear before the list object itself is released.
		clear();
		Object[] holder = {FCommitmentTypeIndications};
		SBUtils.freeAndNil(holder);
		FCommitmentTypeIndications = (ArrayList)holder[0];
		super.Destroy();
	}

	public final int add(TElXMLCommitmentTypeIndication item) 
	{
		// A null item is not stored and yields -1. Otherwise the result is the new item's index
		// from add_2.
		return (item == null)?-1:FCommitmentTypeIndications.add_2(item);
	}

	public final void assign(TElXMLCommitmentTypeIndicationList src) 
	{
		int i;
		TElXMLCommitmentTypeIndication commitmentTypeIndication;
		clear();
		i = 0;
		while ((i < src.getCount())) 
		{
			// What clone_2 returns for each source item is stored in source order, so the two
			// lists do not hold the same objects.
			commitmentTypeIndication = (TElXMLCommitmentTypeIndication)src.getCommitmentTypeIndication(i).clone_2();
			add(commitmentTypeIndication);
			i++;
		}
	}

	public final void clear() 
	{
		int i;
		i = 0;
		while ((i < FCommitmentTypeIndications.getCount())) 
		{
			((TElXMLCommitmentTypeIndication)FCommitmentTypeIndications.getItem(i)).Free();
			// The slot is set to null after Free and before the final clear, so no freed item
			// stays reachable by index.
			FCommitmentTypeIndications.setItem(i, null);
			i++;
		}
		FCommitmentTypeIndications.clear();
	}

	public final void delete(int index) 
	{
		// The valid range is 0 to count minus one; with three items, index 3 or -1 throws.
		if (index < 0 || getCount() <= index)
			throw new EElXMLAdESError(724995, "Index out of bounds (%d).", index);
		((TElXMLCommitmentTypeIndication)FCommitmentTypeIndications.getItem(index)).Free();
		FCommitmentTypeIndications.removeAt(index);
	}

	public final TElXMLCommitmentTypeIndication getCommitmentTypeIndication(int index) 
	{
		if (index < 0 || getCount() <= index)
			throw new EElXMLAdESError(724995, "Index out of bounds (%d).", index);
		return (TElXMLCommitmentTypeIndication)((TElXMLCommitmentTypeIndication)FCommitmentTypeIndications.getItem(index));
	}

	public final int getCount() 
	{
		return FCommitmentTypeIndications.getCount();
	}

	public final void insert(int index, TElXMLCommitmentTypeIndication item) 
	{
		// No null or bounds check is done here. The inserted item is owned by the list from now
		// on.
		FCommitmentTypeIndications.insert(index, item);
	}

}
