/*
 * Keeps an ordered list of TElTSLAnyType items in FItems and frees the items itself. clearItems
 * and delete call Free on every item they drop, and Destroy, clear and assign all pass through
 * clearItems before they go on. assign fills the list with new items copied from the source.
 * add(item) and insert store the caller's own object, which the list then frees like any other
 * item.
 */
package obnorix.XML.Security;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;

/**
 * Holds a list of TElTSLAnyType items.
 *
 */

public class TElTSLAnyTypeList extends TElTSLNode 
{
	@Override
	public void Destroy()
	{
		clearItems();
		// The one-element holder lets freeAndNil hand back the field's new value, which is written
		// back to FItems. The items were already freed by clearItems above, so none is left
		// without an owner.
		Object[] os = {FItems};
		SBUtils.freeAndNil(os);
		FItems = (ArrayList)os[0];
		super.Destroy();
	}

	@Override
	public void assign(TElTSLNode source)
	{
		// Any other node type is rejected with EElTSLError before the base state is touched.
		if (!(source instanceof TElTSLAnyTypeList))
			throw new EElTSLError(741381, "Invalid type cast");

		super.assign(source);
		TElTSLAnyTypeList typedSource = (TElTSLAnyTypeList)source;
		clearItems();
		// A source with 3 items gives last = 2, and v runs 0, 1, 2. An empty source gives last =
		// -1, so the loop is skipped and the list stays empty.
		int last = typedSource.getCount() - 1;
		if (last >= 0)
		{
			int v = -1;
			do
			{
				v++;
				// Each item is a new object filled by its own assign, so the two lists never share
				// items.
				TElTSLAnyType item = new TElTSLAnyType();

				item.assign(typedSource.getItem(v));
				FItems.add(item);
			}
			while (!(v == last));
		}
	}

	@Override
	public void clear()
	{
		super.clear();
		clearItems();
	}

	public final void clearItems()
	{
		// Each item is freed and its slot set to null before the list is emptied.
		for (int i = 0, stop = FItems.getCount() - 1; i <= stop; i++)
		{
			((TElTSLAnyType)FItems.getItem(i)).Free();
			FItems.setItem(i, null);
		}

		FItems.clear();
	}

	public final void delete(int pos)
	{
		// The valid range is 0 to count-1. With 3 items, pos 3 or -1 throws.
		if (pos < 0 || getCount() <= pos)
			throw new EElTSLError(741379, "Index out of bounds (%d).", pos);

		((TElTSLAnyType)FItems.getItem(pos)).Free();
		FItems.removeAt(pos);
	}

	public final int getCount()
	{ 
 		return FItems.getCount(); 
	}

	public final TElTSLAnyType getItem(int index)
	{
		if (index < 0 || getCount() <= index)
			throw new EElTSLError(741379, "Index out of bounds (%d).", index);

		return (TElTSLAnyType)FItems.getItem(index);
	}

	/**
	 * The list stores the caller's object at pos, and clearItems or delete will later free it.
	 */
	public final void insert(int pos, TElTSLAnyType t)
	{
		FItems.insert(pos, t);
	}

	@Override
	public boolean isEmpty()
	{ 
 		return FItems.getCount() == 0; 
	}

	@Override
	public void loadFromXML(TElXMLDOMElement e, short behaviors)
	{
		throw new EElTSLError(741378, "Not implemented");
	}

	@Override
	public TElXMLDOMElement saveToXML(TElXMLDOMDocument doc, TElXMLCustomFormatter formatter)
	{
		throw new EElTSLError(741378, "Not implemented");
	}

	/**
	 * Appends a new empty item and returns the index add_2 reports for it.
	 */
	public final int add()
	{
		TElTSLAnyType item = new TElTSLAnyType();
		int idx = FItems.add_2(item);

		return idx;
	}

	/**
	 * A null item is not stored, and -1 is returned instead of an index.
	 */
	public final int add(TElTSLAnyType item)
	{
		int idx = 0;
		if (item != null)
		{
			idx = FItems.add_2(item);
		}
		else
		{
			idx = -1;
		}

		return idx;
	}

	public TElTSLAnyTypeList(String _ns)
	{
		super(_ns);
	}
	
	public TElTSLAnyTypeList()
	{
	}	

	public static TElTSLAnyTypeList create__fpcvirtualclassmethod__(Class cls,String _ns)
	{
		return new TElTSLAnyTypeList(_ns);
	}
	
	public static TElTSLAnyTypeList create(Class cls, String _ns)
	{		
		ClassMethodInvoker tempClassMethodInvoker = new ClassMethodInvoker();
		// The invoker targets the static method create__fpcvirtualclassmethod__ with parameters
		// (Class, String) on cls. Its state is copied into the empty invoker, which then makes the
		// call with _ns.
		ClassMethodInvoker result = new ClassMethodInvoker(cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class, String.class});
		result.fpcDeepCopy(tempClassMethodInvoker);
		return tempClassMethodInvoker.invoke( _ns);
	} 


	/**
	 * Holds only TElTSLAnyType objects owned by this list.
	 */
	protected ArrayList FItems = new ArrayList();

	// helper function to call a virtual class method by address. used by create to create the object with the right type 
	public final static class ClassMethodInvoker  extends VirtualClassMethodInvoker
	{
		public ClassMethodInvoker(MethodRecord vmtAddr)
		{
			super(vmtAddr);
		}
		
		public ClassMethodInvoker(Object vmtAddr, String methodName, Class[] methodTypes)
		{
			super(vmtAddr, methodName, methodTypes);
		}

		public ClassMethodInvoker()
		{
		}

		public final TElTSLAnyTypeList invoke(String _ns)
		{
			return (TElTSLAnyTypeList)invokeObjectFunc(new Object[]{_ns});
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
