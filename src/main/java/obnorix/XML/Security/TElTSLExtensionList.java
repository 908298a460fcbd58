/*
 * Keeps an ordered collection of TSL extension nodes and loads, saves, copies and clears them
 * along with the base node state. loadFromXML builds one extension per direct "Extension" child
 * element. saveToXML stamps each extension with the list's TSL version and appends them in order
 * through the formatter. Items are freed by clearExtensions, delete and Destroy, so anything added
 * or inserted becomes the list's to free.
 */
package obnorix.XML.Security;

import app.crypto.support.ArrayHelper;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

public class TElTSLExtensionList extends TElTSLNode
{
	/**
	 * Backing store for the extensions; every read casts entries to TElTSLExtension, so only that
	 * type may be stored here.
	 */
	protected ArrayList FExtensions = new ArrayList();

	static
	{
		fpc_init_typed_consts_helper();
	}

	/**
	 * Passes no element name, relying on the base's no-argument constructor, unlike the named
	 * constructor below.
	 */
	public TElTSLExtensionList()
	{

	}

	/**
	 * Appends a new empty extension and returns the index from add_2; FXMLName is not set here,
	 * unlike in add(TElTSLExtension).
	 */
	public final int add()
	{
		int result;
		TElTSLExtension extension = new TElTSLExtension();

		result = FExtensions.add_2(extension);

		return result;
	}

	public void loadFromXML(TElXMLDOMElement elem, short version)
	{
		// The base state is loaded first; then only direct children that are elements (node type
		// 1) with local name "Extension" become entries.
		super.loadFromXML(elem, version);
		TElXMLDOMNode item = elem.getFirstChild();
		while (item != null)
		{
			if (item.getNodeType() == 1)
			{
				String localName = item.getLocalName();
				int flag = ArrayHelper.flag;
				if (localName.equals("Extension"))
				{
					TElTSLExtension extension = new TElTSLExtension();
					// A child that fails to load is freed before the error is rethrown, so it
					// never enters the list; extensions loaded from earlier siblings stay.
					try
					{
						extension.loadFromXML((TElXMLDOMElement)item, version);
						FExtensions.add(extension);
					}
					catch (java.lang.Throwable __exception)
					{
						Object[] freed = {extension};
						SBUtils.freeAndNil(freed);
						extension = (TElTSLExtension)freed[0];
						throw __exception;
					}
				}
			}
			item = item.getNextSibling();
		}
	}

	public TElTSLExtensionList(String elementName)
	{
		super(elementName);
	}

	/**
	 * Naming the extension "Extension" keeps its saved element readable by loadFromXML; a null
	 * argument adds nothing and returns -1.
	 */
	public final int add(TElTSLExtension extension)
	{
		int result;

		if (extension != null)
		{
			extension.FXMLName = "Extension";
			result = FExtensions.add_2(extension);
		}
		else
		{
			result = -1;
		}

		return result;
	}

	// Dispatches to create__fpcvirtualclassmethod__ of the given class
	public static TElTSLExtensionList create(Class cls, String elementName)
	{
		final class CreateInvoker
			extends VirtualClassMethodInvoker
		{
			public CreateInvoker()
			{
			}

			public CreateInvoker(MethodRecord rec)
			{
				super(rec);
			}

			public CreateInvoker(Object thisPointer, String methodName, Class[] argTypes)
			{
				super(thisPointer, methodName, argTypes);
			}

			public final TElTSLExtensionList invoke(String elementName)
			{
				return (TElTSLExtensionList)super.invokeObjectFunc(new Object[] {
					elementName});
			}
		}

		// The factory is looked up on cls by name and the (Class, String) signature, copied into
		// __virt, then called with elementName.
		CreateInvoker __virt = new CreateInvoker();
		String __methodName = "create__fpcvirtualclassmethod__";
		Class[] __argTypes = {Class.class, String.class};
		CreateInvoker __dummy = new CreateInvoker(cls, __methodName, __argTypes);
		__dummy.fpcDeepCopy(__virt);
		__dummy = null;
		return __virt.invoke(elementName);
	}

	public static TElTSLExtensionList create__fpcvirtualclassmethod__(Class cls, String elementName)
	{
		return new TElTSLExtensionList(elementName);
	}

	public static void fpc_init_typed_consts_helper()
	{

	}

	/**
	 * Items are freed before the list that holds them, and the base teardown runs last.
	 */
	public void Destroy()
	{
		clearExtensions();
		Object[] freed = {FExtensions};
		SBUtils.freeAndNil(freed);
		FExtensions = (ArrayList)freed[0];
		super.Destroy();
	}

	/**
	 * The type check comes before any change. Each source extension is copied into a new one
	 * through assign, so the two lists share no items.
	 */
	public void assign(TElTSLNode source)
	{
		if (!(source instanceof TElTSLExtensionList))
			throw new EElTSLError((int)741381, "Invalid type cast");
		super.assign(source);
		clearExtensions();
		TElTSLExtensionList sourceList = (TElTSLExtensionList)source;
		int incr0 = 1;
		int need0 = (int)(sourceList.getCount() - 1);
		// Only need0 > -1 matters with a step of 1: an empty source (need0 = -1) skips the loop,
		// and a source of 2 copies i = 0 and 1.
		if (incr0 < 0 && need0 < -1 || incr0 > 0 && need0 > -1)
		{
			int i = -1;
			do
			{
				i += incr0;
				TElTSLExtension extension = new TElTSLExtension();
				extension.assign(sourceList.getExtension(i));
				FExtensions.add(extension);
			} while (!(need0 == (int)i));
		}
	}

	public void clear()
	{
		super.clear();
		clearExtensions();
	}

	/**
	 * Each item is freed and its slot nulled, then the list is emptied; an empty list skips
	 * straight to clear.
	 */
	public final void clearExtensions()
	{
		int incr1 = 1;
		int need1 = (int)(FExtensions.getCount() - 1);
		if (incr1 < 0 && need1 < -1 || incr1 > 0 && need1 > -1)
		{
			int i = -1;
			do
			{
				i += incr1;
				((TElTSLExtension)FExtensions.getItem(i)).Free();
				FExtensions.setItem(i,null);
			} while (!(need1 == (int)i));
		}
		FExtensions.clear();
	}

	/**
	 * The range check goes through getCount; the item is freed, then its slot is removed and later
	 * items shift down by one.
	 */
	public final void delete(int index)
	{
		if (index < 0 || getCount() <= index)
			throw new EElTSLError((int)741379, "Index out of bounds (%d).", index);
		((TElTSLExtension)FExtensions.getItem(index)).Free();
		FExtensions.removeAt(index);
	}

	public final int getCount()
	{
		return FExtensions.getCount();
	}

	public final TElTSLExtension getExtension(int index)
	{
		if (index < 0 || getCount() <= index)
			throw new EElTSLError((int)741379, "Index out of bounds (%d).", index);
		return (TElTSLExtension)FExtensions.getItem(index);
	}

	/**
	 * The value goes in as given: FXMLName is not set, and the list will free it later like any
	 * other entry.
	 */
	public final void insert(int index, TElTSLExtension value)
	{
		FExtensions.insert(index, value);
	}

	public boolean isEmpty()
	{
		return FExtensions.getCount() == 0;
	}

	public TElXMLDOMElement saveToXML(TElXMLDOMDocument doc, TElXMLCustomFormatter formatter)
	{
		TElXMLDOMElement result;

		result = super.saveToXML(doc, formatter);

		int incr2 = 1;
		int need2 = (int)(FExtensions.getCount() - 1);
		if (incr2 < 0 && need2 < -1 || incr2 > 0 && need2 > -1)
		{
			int i = -1;
			do
			{
				i += incr2;
				TElTSLExtension extension = (TElTSLExtension)FExtensions.getItem(i);

				// Each extension takes this list's FTSLVersion before being appended, so children
				// are written for the parent's version, in list order.
				extension.FTSLVersion = FTSLVersion;
				TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, formatter, result, extension, doc);
			} while (!(need2 == (int)i));
		}
		return result;
	}

}
