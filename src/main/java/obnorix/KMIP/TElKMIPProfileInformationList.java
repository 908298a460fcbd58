/*
 * Keeps a list of profile information entries that it owns, creating them through add and freeing
 * them in clear, remove and Destroy. add returns the new entry's index. getItem, getItems and
 * getItemAt do the same lookup, which returns null for an index at or past the count.
 */
package obnorix.KMIP;

import app.crypto.support.DestructibleObject;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBBaseObject;

public class TElKMIPProfileInformationList extends TSBBaseObject
{
	protected ArrayList FItems = new ArrayList();

	static
	{
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	@Override
	public void Destroy()
	{
		if (FItems.getCount() > 0)
			clear();
		Object[] ItemsRef = {FItems};
		SBUtils.freeAndNil(ItemsRef);
		FItems = (ArrayList) ItemsRef[0];
		super.Destroy();
	}

	public final int add()
	{
		return FItems.add_2(new TElKMIPProfileInformation());
	}

	public final void assign(TElKMIPProfileInformationList AList)
	{
		// Clears this list before copying, so assigning null leaves it empty. Each source entry is
		// copied into a newly added entry rather than shared.
		clear();
		if (AList == null)
			return;

		for (int i = 0, _for_ = AList.getCount() - 1; i <= _for_; i++)
		{
			this.getItems(this.add()).assign(AList.getItemAt(i));
		}
	}

	public final void clear()
	{
		// Each entry is freed before the list is emptied, because the list owns its entries.
		for (int i = 0, _for_ = FItems.getCount() - 1; i <= _for_; i++)
		{
			((DestructibleObject) (FItems.getItem(i))).Free();
		}
		FItems.clear();
	}

	public final int getCount()
	{
		return FItems.getCount();
	}

	public final TElKMIPProfileInformation getItem(int index)
	{
		return getItems(index);
	}

	public final TElKMIPProfileInformation getItems(int index)
	{
		if (FItems.getCount() <= index)
			return null;

		return ((TElKMIPProfileInformation) FItems.getItem(index));
	}

	public final void remove(int index)
	{
		((TElKMIPProfileInformation) (FItems.getItem(index))).Free();
		FItems.removeAt(index);
	}

	public final TElKMIPProfileInformation getItemAt(int I)
	{
		return getItems(I);
	}
}
