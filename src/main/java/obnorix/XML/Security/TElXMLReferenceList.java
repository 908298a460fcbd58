/*
 * Keeps an ordered list of XML references that the list owns. Deleting or clearing frees the
 * affected items, and Destroy clears the list before releasing its backing storage.
 */
package obnorix.XML.Security;

import app.crypto.support.DestructibleObject;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;
import obnorix.XML.EElXMLError;

public class TElXMLReferenceList extends DestructibleObject
{
	@Override
	public void Destroy()
	{
		clear();
		{
			Object[] tempVar = {FRefs};
			SBUtils.freeAndNil(tempVar);
			FRefs = (ArrayList)tempVar[0];
		}
		
		super.Destroy();
	}
	
	protected ArrayList FRefs = new ArrayList();
	
	public final int add()
	{
		// Appends a newly created empty reference, which this list then owns.
		int Result = FRefs.add_2(new TElXMLReference());
		return Result;
	}
	
	public final int add(obnorix.XML.Security.TElXMLReference value)
	{
		int Result = 0;
		// A null value is not stored, and -1 is returned so the caller can tell that nothing was
		// added.
		if (value == null)
		{
			Result = -1;
		}
		else
		{
			Result = FRefs.add_2(value);
		}
		return Result;
	}
	
	public void clear()
	{
		int I = 0;
		// Frees each owned item and nulls its slot before emptying the list. On an empty list the
		// loop runs zero times because getCount() - 1 is -1.
		for (I = 0; I <= FRefs.getCount() - 1; I++) 
		{
			((TElXMLReference)FRefs.getItem(I)).Free();
			FRefs.setItem(I, null);
		}
		
		FRefs.clear();
	}
	
	public final void delete(int Index)
	{
		// Valid indexes run from 0 to getCount() - 1, so with 3 items an index of 3 throws.
		if ((Index < 0) || (getCount() <= Index))
		{
			throw new EElXMLError(724995, "Index out of bounds (%d).", Index);
		}
		
		((TElXMLReference)FRefs.getItem(Index)).Free();
		FRefs.removeAt(Index);
	}
	
	public final int getCount()
	{
		return (int)FRefs.getCount();
	}
	
	public final TElXMLReference getReference(int Index)
	{
		if ((Index < 0) || (getCount() <= Index))
		{
			throw new EElXMLError(724995, "Index out of bounds (%d).", Index);
		}
		
		return (TElXMLReference)FRefs.getItem(Index);
	}
	
	public final int indexOf(obnorix.XML.Security.TElXMLReference value)
	{
		int Result = FRefs.indexOf(value);
		return Result;
	}
	
	public final void insert(int Index, obnorix.XML.Security.TElXMLReference value)
	{
		// A null value is ignored without any signal, unlike add, which returns -1.
		if (value != null)
		{
			FRefs.insert(Index, value);
		}
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	static
	{
		fpc_init_typed_consts_helper();
	}
}
