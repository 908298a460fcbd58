/*
 * Owning list of TElXMLInclude objects backed by an ArrayList. delete, clear and Destroy call Free
 * on the items they remove, so items added here are released with the list. Index-based access
 * checks bounds and throws error 724995 for an index outside 0 to count minus one.
 */
package obnorix.XMLSecurity;

import app.crypto.support.EventSender;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;
import obnorix.XML.EElXMLAdESError;

public class TElXMLIncludeList extends EventSender
{
	
	protected ArrayList FIncludes;
	

	public final int add(TElXMLInclude value)
	{
		int result;
		result = -1;
		if (value == null)
			return result;
		
		// A null value is never stored; add returns -1 for it and otherwise returns what add_2
		// reports.
		result = FIncludes.add_2(value);
		return result;
	}

	public final void delete(int index)
	{
		if (index < 0 || getCount() <= index)
			throw new EElXMLAdESError(724995, "Index out of bounds (%d).", index);
		
		((TElXMLInclude)FIncludes.getItem(index)).Free();
		FIncludes.removeAt(index);
	}

	public final int getCount()
	{
		return FIncludes.getCount();
	}

	public final TElXMLInclude getInclude(int index)
	{
		if (index < 0 || getCount() <= index)
			throw new EElXMLAdESError(724995, "Index out of bounds (%d).", index);

		return ((TElXMLInclude)FIncludes.getItem(index));
	}

	public final void insert(int index, TElXMLInclude value)
	{
		// Passes straight to the ArrayList, with none of the null or bounds checks that the other
		// members perform.
		FIncludes.insert(index, value);
	}

	public TElXMLIncludeList()
	{
		super();
		
		FIncludes = new ArrayList();
	}

	public final void clear()
	{
		int index;
		int last = FIncludes.getCount() - 1;
		// Frees each item and nulls its slot before the list itself is emptied.
		for(index = 0; index <= last; index++) {
			((TElXMLInclude)FIncludes.getItem(index)).Free();
			FIncludes.setItem(index, null);
		}
		FIncludes.clear();
	}

	@Override
    public void Destroy()
	{
		// Clearing first frees every item before the backing list is freed.
		clear();
		Object[] tmpRef_includes = {FIncludes};
		SBUtils.freeAndNil(tmpRef_includes);
		FIncludes = (ArrayList) tmpRef_includes[0];
		super.Destroy();
	}

	
	public static void fpc_init_typed_consts_helper()
	{
	}

	static
	{
		fpc_init_typed_consts_helper();
	}
}
