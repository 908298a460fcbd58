/*
 * Ordered list of TElXMLAnyType items that owns them: clear, delete and Destroy free the items,
 * and assign refills the list with clones of another list's items.
 */
package obnorix.XML.Security;

import app.crypto.support.DestructibleObject;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;
import obnorix.XML.EElXMLAdESError;

public class TElXMLAnyTypeList extends DestructibleObject
{
	protected ArrayList FItems;
	
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	public TElXMLAnyTypeList()
	{
		super();
		FItems = new ArrayList();
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	public final TElXMLAnyType getItem(int index)
	{
		// Valid indexes run from 0 to count-1; with three items, index 3 raises 724995.
		if (index < 0 || getCount() <= index)
	    {
	        throw new EElXMLAdESError(724995, "Index out of bounds (%d).", index);		
	    }
	    return (TElXMLAnyType)FItems.getItem(index);		
	}
	
	public final int getCount()
	{
		return FItems.getCount();
	}

	public final int add(TElXMLAnyType item) 
	{
	    // Null items are not added and give -1; otherwise the new item's index is returned.
	    return item != null ? FItems.add_2(item) : -1;
	}
	
	public final void insert(int index, TElXMLAnyType item) 
	{
	    FItems.insert(index, item);
	}
	
	@Override
	public void Destroy()
	{
		clear();
		Object[] itemsHolder = {FItems};
		SBUtils.freeAndNil(itemsHolder);
		FItems = (ArrayList)itemsHolder[0];
		super.Destroy();
	}
	
	public final void clear()
	{
		int index;
		int stop;
		stop = FItems.getCount();
	    index = 0;
	    // Each item is freed and its slot nulled before the list itself is emptied.
	    while (index <= stop - 1)
	    {
	        ((TElXMLAnyType)FItems.getItem(index)).Free();
	        FItems.setItem(index, null);
	        index++;
	    }
	    FItems.clear();
	}

	public final void assign(TElXMLAnyTypeList source , short version)
	{
		int index;
	    int stop;
		clear();
	    stop = source.FItems.getCount();
	    index = 0;
	    while (index <= stop - 1)
	    {
	        // Each clone keeps its source item's own version.
	        FItems.add_2(((TElXMLAnyType)source.FItems.getItem(index)).clone_2());
	        index++;
	    }
	}
	
	public final void delete(int index)
	{
		if (index < 0 || index >= getCount())
	    {
	        throw new EElXMLAdESError(724995, "Index out of bounds (%d).", index);		
	    }
	    ((TElXMLAnyType)FItems.getItem(index)).Free();
	    FItems.removeAt(index);		
	}

}
