/*
 * Represents one message in a fetch response: an integer ID plus an ordered, growable array of
 * name/value items. Items are appended one at a time, read by index, or found by the first
 * matching name. copyFrom replaces the contents with new items built from the source's names and
 * raw values, so the two lines share no item objects. clear frees each item, and Destroy calls it.
 */
package obnorix.Mail;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;

public class TElIMAPFetchResponseLine extends DestructibleObject 
{
	protected int FID;
	protected TElIMAPFetchResponseItem[] FItems;

	public TElIMAPFetchResponseLine(int id)
	{
		this.FID = id;
	}

	public TElIMAPFetchResponseLine()
	{
	}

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

	public final void add(TElIMAPFetchResponseItem item) 
	{
		int len = this.FItems != null ? this.FItems.length : 0;
		// Grows the array one slot per add; a null array counts as empty, so the item lands at
		// index len, the old count.
		this.FItems = ((TElIMAPFetchResponseItem[]) ArrayHelper.copyArray(this.FItems, new TElIMAPFetchResponseItem[len + 1], false, true));
		this.FItems[len] = item;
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
						this.FItems[i] = (TElIMAPFetchResponseItem)refObj[0];
					} while (itLen1 > i);
				}

		// An empty, non-null array is left so getCount returns 0 and add can grow it.
		this.FItems = new TElIMAPFetchResponseItem[0];
	}

	public final void copyFrom(TElIMAPFetchResponseLine line) 
	{
		// Clearing first frees the old items, so a line that append refreshes from the same ID
		// does not collect duplicates.
		this.clear();
		this.FID = line.getID();
		TElIMAPFetchResponseItem it = null;

		int i1 =  line.getCount() - 1;
		if (i1 >= 0)
		{
			int i = -1;
			do
			{
				i++;
				it = line.get(i);
				// Only the name and raw value carry over into the new item; FStreamed, FItemType
				// and the other fields of the source item are not copied.
				this.add(new TElIMAPFetchResponseItem(it.getName(), it.getRawValue()));
			} while (i1 > i);
		}

	}

	public final TElIMAPFetchResponseItem get(int index) 
	{
		// There is no bounds check, and before any add or clear FItems is null, so any index then
		// throws.
		TElIMAPFetchResponseItem result = this.FItems[index];
		return result;
	}

	public final TElIMAPFetchResponseItem getByName(String name) 
	{
		TElIMAPFetchResponseItem result = null;

		int itLen = this.FItems != null ? this.FItems.length : 0;
		int itLen1 =  itLen - 1;
				if (itLen1 >= 0)
				{
					int i = -1;
					do
					{
						i++;	
						// Returns the first item whose name matches under stringEquals with true
						// as its third argument, or null when none matches or the array is empty.
						if (SBStrUtils.stringEquals(name, this.FItems[i].getName(), true))
							{
								result = this.FItems[i];
								break;
							}	
				} while (itLen1 > i);
				}

		return result;
	}

	public final int getCount() 
	{
		int pfLen = this.FItems != null ? this.FItems.length : 0;
		return pfLen;
	}

	public int getID() 
	{
		return this.FID;
	}

	public final TElIMAPFetchResponseItem getItems(String name) 
	{
		TElIMAPFetchResponseItem result = this.getByName(name);
		return result;
	}

}
