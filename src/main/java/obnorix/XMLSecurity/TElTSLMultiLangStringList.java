/*
 * Holds an ordered list of TElTSLMultiLangString entries, each a value with a language, and this
 * node owns every entry in it. Entries put in by add or insert are freed by delete, clearStrings,
 * clear, assign and Destroy. assign rebuilds the list from fresh copies of another list's entries,
 * so two lists never share entry objects.
 */
package obnorix.XMLSecurity;

import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.MethodPointer;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;

public class TElTSLMultiLangStringList extends TElTSLNode
{

	/**
	 * Owned entries; every element is a TElTSLMultiLangString that clearStrings and delete free.
	 */
	protected ArrayList FStrings;
	
	/**
	 * Calls the base constructor without a name, so FXMLName starts as the empty XML string.
	 */
	public TElTSLMultiLangStringList()
	{
		FStrings = new ArrayList();
	}
	
	public TElTSLMultiLangStringList(String aXMLName)
	{
		super(aXMLName);
		FStrings = new ArrayList();
	}

	/**
	 * Builds a method pointer to the static create__fpcvirtualclassmethod__(Class, String) on cls,
	 * copies it into ptr and invokes it with AXMLName. The class passed in therefore decides which
	 * constructor runs, and the result is cast to this type.
	 */
	public static TElTSLMultiLangStringList create(Class cls, String AXMLName)
	{
		CreateMethod ptr = new CreateMethod();
		MethodPointer valueof_ptr = new CreateMethod(cls, "create__fpcvirtualclassmethod__", new Class []{Class.class, String.class});
		valueof_ptr.fpcDeepCopy(ptr);
		return ptr.invoke(AXMLName);		
	}
	
	public static TElTSLMultiLangStringList create__fpcvirtualclassmethod__(Class cls, String AXMLName)
	{
		return new TElTSLMultiLangStringList(AXMLName);
	}
	
	@Override
	public void Destroy()
	{
		// Entries are freed first, while the list still exists. freeAndNil then receives the list
		// in a one-element array, and its result is written back into FStrings.
		clearStrings();
		Object[] obj = {FStrings};
		SBUtils.freeAndNil(obj);
		FStrings = (ArrayList)obj[0];
		super.Destroy();
	}	
	
	/**
	 * Returns whatever FStrings.add returns for the new entry, whose element name is fixed to
	 * String.
	 */
	public final int add(String aValue, String aLanguage)
	{
		int result = 0;
		TElTSLMultiLangString Item = new TElTSLMultiLangString("String", false);
		Item.setValue(aValue);
		Item.setLanguage(aLanguage);
		result = FStrings.add(Item);
		return result;
	}

	public final int add(TElTSLMultiLangString AItem)
	{
		int result = 0;
		if (AItem != null)
		{
			// Renames the item so every entry carries the same element name, whatever it was built
			// with, and the list then owns it and later frees it. A null item adds nothing and
			// returns -1.
			AItem.FXMLName = "String";
			result = FStrings.add(AItem);
		}
		else
			result = -1;
		return result;
	}

	@Override
	public void assign(TElTSLNode Source)
	{		
		// The type check runs before super.assign and clearStrings, so a wrong source leaves this
		// list unchanged.
		if (!(Source instanceof TElTSLMultiLangStringList))
			throw new EElTSLError(0x000B5005, "Invalid type cast");
		super.assign(Source);
		clearStrings();
		int i = 0;
		TElTSLMultiLangStringList tmpSource = (TElTSLMultiLangStringList)Source;
		i = -1;
		// stop is the last source index. With 3 source entries stop is 2 and i runs 0, 1, 2; an
		// empty source skips the loop and leaves this list empty.
		int stop = tmpSource.getCount() - 1;
		if (stop >= 0)
		{
			do
			{
				i++;
				// Each source entry is copied into a new object, so freeing one list does not
				// touch the other's entries.
				TElTSLMultiLangString Item = new TElTSLMultiLangString();
				Item.assign(tmpSource.getString(i));
				FStrings.add(Item);
			} 
			while (!(i >= stop));
		}
	
	}

	@Override
	public void clear()
	{
		super.clear();
		clearStrings();
	}

	public final void clearStrings()
	{
		int i = 0;
		i = -1;
		// Frees every entry and then empties the list, so references to entries taken earlier must
		// not be used afterwards.
		int stop = FStrings.getCount() - 1;
		if (stop >= 0)
		{
			do				
			{
				i++;
				 ((TElTSLMultiLangString)FStrings.getItem(i)).Free();
				FStrings.setItem(i, null);
			} 
			while (!(i >= stop));
		}
		FStrings.clear();
	}

	/**
	 * Frees the entry before removing it. An index below 0, or at or past getCount, throws
	 * EElTSLError with the index in the message.
	 */
	public final void delete(int Index)
	{
		if (Index < 0 || getCount() <= Index)
			throw new EElTSLError(0x000B5003, "Index out of bounds (%d).", new Object[] {Index});
		((TElTSLMultiLangString)FStrings.getItem(Index)).Free();
		FStrings.removeAt(Index);
	}

	public final int getCount()
	{
		int result = 0;
		result = FStrings.getCount();
		return result;
	}

	public final TElTSLMultiLangString getString(int Index)
	{
		TElTSLMultiLangString result = null;
		if (Index < 0 || getCount() <= Index)
			throw new EElTSLError(0x000B5003, "Index out of bounds (%d).", new Object[] {Index});
		result = ((TElTSLMultiLangString)FStrings.getItem(Index));
		return result;
	}

	/**
	 * Unlike delete and getString, this method checks no bounds itself; Index goes straight to
	 * FStrings.insert.
	 */
	public final void insert(int Index, String aValue, String aLanguage)
	{
		TElTSLMultiLangString Item = new TElTSLMultiLangString("String", false);
		Item.setValue(aValue);
		Item.setLanguage(aLanguage);
		FStrings.insert(Index, Item);
	}

	@Override
	public boolean isEmpty()
	{
		boolean result = false;
		// True only when there are no entries, even if every entry holds an empty value.
		result = FStrings.getCount() == 0;
		return result;
	}

	@Override
	public void loadFromXML(TElXMLDOMElement Element, short TSLVersion)
	{
		throw new EElTSLError(0x000B5002, "Not implemented");
	}

	@Override
	public TElXMLDOMElement saveToXML(TElXMLDOMDocument Document, TElXMLCustomFormatter Formatter)
	{
		throw new EElTSLError(0x000B5002, "Not implemented");
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
	static
	{
		fpc_init_typed_consts_helper();
	}
	public static final class CreateMethod extends MethodPointer
	{
		public CreateMethod()
		{
		}

		public CreateMethod(Object o, String name, Class[] params)
		{
			super(o, name, params);
		}
		public CreateMethod(ClassTypeDescriptor classDescr)
		{
			super(classDescr);
		}
		public final TElTSLMultiLangStringList invoke(String AXMLName)
		{
			return (TElTSLMultiLangStringList)invokeObjectFunc(new Object[] {AXMLName});
		}
	}

}
