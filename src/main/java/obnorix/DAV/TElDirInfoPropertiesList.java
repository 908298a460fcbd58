/*
 * Holds an ordered list of TElDirInfoProperty values and owns them. clear and Destroy free every
 * stored property before they empty or release the list. getIsSingle and getSingleProperty let
 * callers treat a one-entry list as a plain value. The indexed getters return null for an index
 * outside 0..count-1.
 */
package obnorix.DAV;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBBaseObject;

public class TElDirInfoPropertiesList extends TSBBaseObject
{
	protected ArrayList FList = new ArrayList();
	// ----------------------------------------------------------------------------
	// TElDirInfoPropertiesList
	// ----------------------------------------------------------------------------
	public final void add(TElDirInfoProperty item)
	{
		FList.add(item);
	}

	public final void clear()
	{
		int i = 0;
		int _to = FList.getCount() - 1;
		if (_to >= i)
		{
			// Runs i from 0 through _to inclusive. The guard above skips the loop for an empty
			// list, where a do-while would otherwise run once.
			do
			{
				((TElDirInfoProperty)FList.getItem(i)).Free();
				i++;
			}
			while ( _to != i - 1);
		}
		FList.clear();
	}

	public final boolean getIsSingle()
	{
		return FList.getCount() == 1;
	}
	
	public final TElDirInfoProperty getSingleProperty()
	{
		if (FList.getCount() != 1)
		{
			// An empty list and a list with two or more entries both give null.
			return null;
		}
		
		return (TElDirInfoProperty)FList.getItem(0);		
	}
	
	public final TElDirInfoProperty getSubProperty(int index)
	{
		if (index < 0 || FList.getCount() <= index)
		{
			return null;
		}
		
		return (TElDirInfoProperty)FList.getItem(index);	
	}
	
	public final int getSubPropertyCount()
	{
		return FList.getCount();
	}
	
	public final void insert(int index, TElDirInfoProperty item)
	{
		FList.insert(index, item);
	}
	
	public final void remove(int index)
	{
		if (index >= 0 && FList.getCount() > index)
		{
			FList.removeAt(index);
		}
	}
	
	@Override
	public void Destroy()
	{
		int i = 0;
		int _to = FList.getCount() - 1;
		if (_to >= i)
		{
			do
			{
				((TElDirInfoProperty)FList.getItem(i)).Free();
				i++;
			}
			while ( _to != i - 1);
		}
		// FList is passed in a one-element array so freeAndNil can write the cleared reference
		// back into the field.
		Object[] _from = {FList};
		SBUtils.freeAndNil(_from);
		FList = (ArrayList)_from[0];
		super.Destroy();		
	}

	static
	{
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
}
