/*
 * Holds an ordered list of TElTSLMultiLangURI children, which this node owns, and maps them to and
 * from XML. loadFromXML lets the base validate the element and clear the list, then turns each
 * child element named URI into a new item. saveToXML creates this element and appends the items in
 * list order. Items put in by add or insert are freed by delete, clearURIs, clear, assign and
 * Destroy. assign fills the list with fresh copies of the source's items.
 */
package obnorix.XMLSecurity;

import app.crypto.support.ArrayHelper;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.MethodPointer;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

public class TElTSLMultiLangURIList extends TElTSLNode
{

	protected ArrayList FURIs;
	
	/**
	 * Calls the base constructor without a name, so FXMLName starts as the empty XML string.
	 */
	public TElTSLMultiLangURIList()
	{
		FURIs = new ArrayList();
	}
	
	public TElTSLMultiLangURIList(String aXMLName)
	{
		super(aXMLName);
		FURIs = new ArrayList();
	}

	/**
	 * Builds a method pointer to the static create__fpcvirtualclassmethod__(Class, String) on cls
	 * and invokes it with AXMLName, so cls picks the constructor.
	 */
	public static TElTSLMultiLangURIList create(Class cls, String AXMLName)
	{		
		CreateMethod ptr = new CreateMethod();
		MethodPointer valueof_ptr = new CreateMethod(cls, "create__fpcvirtualclassmethod__", new Class []{Class.class, String.class});
		valueof_ptr.fpcDeepCopy(ptr);
		return ptr.invoke(AXMLName);		
	}
	
	public static TElTSLMultiLangURIList create__fpcvirtualclassmethod__(Class cls, String AXMLName)
	{
		return new TElTSLMultiLangURIList(AXMLName);
	}
	
	@Override
	public void Destroy()
	{
		// Items are freed before the list itself is passed to freeAndNil, and the returned
		// reference is written back into FURIs.
		clearURIs();
		Object[] obj = {FURIs};
		SBUtils.freeAndNil(obj);
		FURIs = (ArrayList)obj[0];
		super.Destroy();
	}	
	
	public final int add(String aValue, String aLanguage)
	{
		int result = 0;
		// The default constructor gives the item the name URI, the same name loadFromXML looks
		// for.
		TElTSLMultiLangURI Item = new TElTSLMultiLangURI();
		Item.setURI(aValue);
		Item.setLanguage(aLanguage);
		result = FURIs.add(Item);
		return result;
	}

	public final int add(TElTSLMultiLangURI AItem)
	{
		int result = 0;
		if (AItem != null)
		{
			// Forces the name URI, which is the local name loadFromXML accepts and the one the
			// item writes on save. A null item adds nothing and returns -1.
			AItem.FXMLName = "URI";
			result = FURIs.add(AItem);
		}
		else
			result = -1;
		return result;
	}

	@Override
	public void assign(TElTSLNode Source)
	{
		// The type check runs before any change, so a wrong source leaves this list unchanged.
		if (!(Source instanceof TElTSLMultiLangURIList))
			throw new EElTSLError(0x000B5005, "Invalid type cast");
		super.assign(Source);
		clearURIs();
		int i = 0;
		TElTSLMultiLangURIList tmpSource = (TElTSLMultiLangURIList)Source;
		i = -1;
		// With 2 source items stop is 1 and i runs 0 then 1; an empty source leaves this list
		// empty.
		int stop = tmpSource.getCount() - 1;
		if (stop >= 0)
		{
			do
			{
				i++;
				TElTSLMultiLangURI Item = new TElTSLMultiLangURI();
				Item.assign(tmpSource.getURI(i));
				FURIs.add(Item);
			} 
			while (!(i >= stop));
		}
	}

	@Override
	public void clear()
	{
		super.clear();
		clearURIs();
	}

	public final void clearURIs()
	{
		int i = 0;
		i = -1;
		// Frees every item and then empties the list, so references to items taken earlier must
		// not be used afterwards.
		int stop = FURIs.getCount() - 1;
		if (stop >= 0)
		{
			do
			{
				i++;
				 ((TElTSLMultiLangURI)FURIs.getItem(i)).Free();
				FURIs.setItem(i, null);
			} 
			while (!(i >= stop));
		}
		FURIs.clear();
	}

	public final void delete(int Index)
	{
		// Frees the item before removing it. An out-of-range index throws EElTSLError with the
		// index in the message.
		if (Index < 0 || getCount() <= Index)
			throw new EElTSLError(0x000B5003, "Index out of bounds (%d).", new Object[] {Index});
		 ((TElTSLMultiLangURI)FURIs.getItem(Index)).Free();
		FURIs.removeAt(Index);
	}

	public final int getCount()
	{
		int result = 0;
		result = FURIs.getCount();
		return result;
	}

	public final TElTSLMultiLangURI getURI(int Index)
	{
		TElTSLMultiLangURI result = null;
		if (Index < 0 || getCount() <= Index)
			throw new EElTSLError(0x000B5003, "Index out of bounds (%d).", new Object[] {Index});
		result = ((TElTSLMultiLangURI)FURIs.getItem(Index));
		return result;
	}

	/**
	 * No bounds check happens here; Index goes straight to FURIs.insert.
	 */
	public final void insert(int Index, String aValue, String aLanguage)
	{
		TElTSLMultiLangURI Item = new TElTSLMultiLangURI();
		Item.setURI(aValue);
		Item.setLanguage(aLanguage);
		FURIs.insert(Index, Item);
	}

	@Override
	public boolean isEmpty()
	{
		boolean result = false;
		result = FURIs.getCount() == 0;
		return result;
	}

	@Override
	public void loadFromXML(TElXMLDOMElement Element, short TSLVersion)
	{
		// The base call runs clear, which through clearURIs frees the items already in the list,
		// so loading replaces the list rather than appending to it.
		super.loadFromXML(Element, TSLVersion);		
		TElXMLDOMNode it = Element.getFirstChild();
		while (it != null)
		{
			// node type 1 is an element node
			if (it.getNodeType() == 1)
			{
				// Non-element nodes and elements with any other local name are skipped. The
				// namespace is not compared here, but the item's own loadFromXML throws if it does
				// not match TSLVersion.
				if (ArrayHelper.compareStrings(it.getLocalName(), "URI") == 0)
				{
					TElTSLMultiLangURI NewItem = new TElTSLMultiLangURI();
					// If an item fails to load, only that item is freed and the error is rethrown;
					// items read before it stay in the list.
					try
					{
						NewItem.loadFromXML((TElXMLDOMElement)it, TSLVersion);
						FURIs.add(NewItem);
					}
					catch (Throwable ee) 
					{
						Object[] obj = {NewItem};
						SBUtils.freeAndNil(obj);
						NewItem = (TElTSLMultiLangURI)obj[0];
						throw ee;
					}					
				}
			}
			it = it.getNextSibling();
		}
	}

	@Override
	public TElXMLDOMElement saveToXML(TElXMLDOMDocument Document, TElXMLCustomFormatter Formatter)
	{
		TElXMLDOMElement result = null;
		int i = 0;
		result = super.saveToXML(Document, Formatter);
		i = -1;		
		int stop = FURIs.getCount() - 1;
		if (stop >= 0)
		{
			do
			{
				i++;
				TElTSLMultiLangURI Item = (TElTSLMultiLangURI)FURIs.getItem(i);
				// Each item takes this list's version first, so it writes its element in the same
				// TSL namespace as its parent.
				Item.FTSLVersion = FTSLVersion;
				TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, Formatter, result, Item, Document);
			} 
			while (!(i >= stop));
		}
		return result;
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
		public final TElTSLMultiLangURIList invoke(String AXMLName)
		{
			return (TElTSLMultiLangURIList)invokeObjectFunc(new Object[] {AXMLName});
		}
	}

}
