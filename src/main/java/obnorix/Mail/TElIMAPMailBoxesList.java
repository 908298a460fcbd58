/*
 * Keeps an ordered, growable array of mailbox info entries, read by index and counted by getCount.
 * clear frees every entry with SBUtils.freeAndNil before installing an empty array. Destroy runs
 * clear, so entries passed to add are freed along with the list.
 */
package obnorix.Mail;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;

import obnorix.Base.SBUtils;

public class TElIMAPMailBoxesList extends DestructibleObject 
{
	protected TElIMAPMailBoxInfo[] FItems;

	public static void fpc_init_typed_consts_helper() 
	{
	}

	static 
	{
		fpc_init_typed_consts_helper();
	}

	@Override
	public void Destroy() 
	{
		this.clear();
		super.Destroy();
	}

	public final void add(TElIMAPMailBoxInfo info) 
	{
		int len = this.FItems != null ? this.FItems.length : 0;
		// The array grows one slot per add, so the entry lands at index len, the old count; e.g.
		// with 2 entries it goes to index 2.
		this.FItems = ((TElIMAPMailBoxInfo[]) ArrayHelper.copyArray(this.FItems, new TElIMAPMailBoxInfo[len + 1], false, true));
		this.FItems[len] = info;
	}

	public final void clear() 
	{
		int itLen = this.FItems != null ? this.FItems.length : 0;
		int itLen1 =  itLen - 1;
				if (itLen1 >= 0)
				{
					int i = -1;
					do
					{
						i++;
						Object[] refObj = {this.FItems[i]};
						SBUtils.freeAndNil(refObj);
						this.FItems[i] = (TElIMAPMailBoxInfo)refObj[0];
					} while (itLen1 > i);
				}

		// An empty, non-null array is left so getCount reports 0 afterwards.
		this.FItems = new TElIMAPMailBoxInfo[0];
	}

	public final TElIMAPMailBoxInfo get(int index) 
	{
		// There is no bounds check: an index outside 0 to getCount() - 1 throws, and before any
		// add or clear FItems is null, so every index throws.
		TElIMAPMailBoxInfo result = this.FItems[index];
		return result;
	}

	public final int getCount() 
	{
		// A null array counts as empty, since FItems stays null until the first add or clear.
		int pfLen = this.FItems != null ? this.FItems.length : 0;
		return pfLen;
	}

	public TElIMAPMailBoxesList()
	{
	}

}
