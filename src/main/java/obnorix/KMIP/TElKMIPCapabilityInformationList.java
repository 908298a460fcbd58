/*
 * Owns a list of capability information records. add creates and appends an empty record and
 * returns its index, and the list frees its records when they are cleared or removed, or when the
 * list is destroyed.
 */
package obnorix.KMIP;

import app.crypto.support.DestructibleObject;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBBaseObject;

public class TElKMIPCapabilityInformationList extends TSBBaseObject
{
	static
	{
		fpc_init_typed_consts_helper();
	}

	protected ArrayList FItems;

	public TElKMIPCapabilityInformationList()
	{
		super();
		FItems = new ArrayList();
	}

	public static void fpc_init_typed_consts_helper()
	{

	}

	@Override
	public void Destroy()
	{
		// Items are freed before the backing list is released; freeAndNil takes the list in a
		// one-element array, and the field is read back from it.
		if (FItems.getCount() > 0)
			clear();
			Object[] temp0 = {
				FItems};
			SBUtils.freeAndNil(temp0);
			FItems = (ArrayList)temp0[0];
		super.Destroy();
	}

	public final int add()
	{
		// Callers pass the returned index to getItems to fill the new record.
		return FItems.add_2(new TElKMIPCapabilityInformation());
	}

	public final void assign(TElKMIPCapabilityInformationList information)
	{
		int i;

		// Copies item by item into fresh records, so the two lists share no objects; a null source
		// leaves this list empty.
		clear();
		if (information != null)
		{
				for (i = 0; i <= information.getCount() - 1; i++)
				{
					getItems(add()).assign(information.itemAt(i));
				}
		}

	}

	public final void clear()
	{
		int i;

		for (i = 0; i <= FItems.getCount() - 1; i++)
		((DestructibleObject)FItems.getItem(i)).Free();
		FItems.clear();
	}

	public final int getCount()
	{
		return FItems.getCount();
	}

	public final TElKMIPCapabilityInformation getItem(int index)
	{
		return this.getItems(index);
	}

	public final TElKMIPCapabilityInformation getItems(int i)
	{

		// An index at or past the count yields null instead of an error.
		if (FItems.getCount() <= i)
			return null;
		else
			return (TElKMIPCapabilityInformation)FItems.getItem(i);

	}

	public final void remove(int index)
	{
		((TElKMIPCapabilityInformation)FItems.getItem(index)).Free();
		// The record is freed before its slot is removed.
		FItems.removeAt(index);
	}

	public final TElKMIPCapabilityInformation itemAt(int i)
	{
		return this.getItems(i);
	}


}
