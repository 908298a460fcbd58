/*
 * Keeps an ordered list of TElTSLPostalAddress items that it owns under one XML element, and
 * converts them to and from XML. Items enter through add, insert, assign or loadFromXML. They
 * leave through delete, clearPostalAddresses or Destroy, which call Free on them, so an item
 * handed to the list must not be freed elsewhere. saveToXML copies the list's FTSLVersion into
 * every item before appending it, so all addresses are written in the list's namespace.
 */
package obnorix.XML.Security;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

public class  TElTSLPostalAddressList extends TElTSLNode 
{
	/* TElTSLPostalAddressList.Create */ public TElTSLPostalAddressList(String xmlName)
	{
	super(xmlName);
	}

	public static TElTSLPostalAddressList create__fpcvirtualclassmethod__(java.lang.Class clz, String xmlName) { return new TElTSLPostalAddressList(xmlName); }
 	public static TElTSLPostalAddressList create(java.lang.Class clz, String xmlName) 
 	{ 
 		CreateInvoker ci = new CreateInvoker();
 		new CreateInvoker(clz, "create__fpcvirtualclassmethod__", new Class[]{Class.class, String.class}).fpcDeepCopy(ci);
 		return ci.invoke(xmlName);
 	}
	
 	public final static class CreateInvoker extends VirtualClassMethodInvoker
 	{
 		public CreateInvoker(MethodRecord m)
 		{
 			super(m);
 		}
 		
 		public CreateInvoker(Object clazz, String methodName, Class[] args)
 		{
 			super(clazz, methodName, args);
 		}

		public CreateInvoker()
		{
		}

 		public final TElTSLPostalAddressList invoke(String xmlName)
 		{
 			return (TElTSLPostalAddressList)invokeObjectFunc(new Object[]{xmlName});
 		}
 	}
	
	/**
	 * Holds TElTSLPostalAddress objects only; the casts in getPostalAddress, delete and
	 * clearPostalAddresses depend on it.
	 */
	protected ArrayList FPostalAddresses = new obnorix.Base.ArrayList();
	/**
	 * Items are freed first, then the container goes through freeAndNil and the field takes
	 * whatever the helper leaves in the slot.
	 */
	public void Destroy()
	{/* TElTSLPostalAddressList */
		clearPostalAddresses();
		Object[] tmpObject0 = new Object[]{FPostalAddresses};
		SBUtils.freeAndNil(tmpObject0);
		FPostalAddresses = (ArrayList) tmpObject0[0];
		super.Destroy();
	}

	/**
	 * Makes a deep copy: after the type check (EElTSLError 741381, also for null) and the base
	 * assign, the current items are freed. Each source item is then cloned into a new
	 * TElTSLPostalAddress, so later changes to the source do not reach this list.
	 */
	public void assign(TElTSLNode source)
	{/* TElTSLPostalAddressList */
		if (!(source instanceof TElTSLPostalAddressList))
			throw new EElTSLError(741381, "Invalid type cast");
		super.assign(source);
		clearPostalAddresses();
		TElTSLPostalAddressList pal;
		pal = (TElTSLPostalAddressList) (source);
		TElTSLPostalAddress pa;
		pa = null;
		int i;
		i = 0;
		while (i < pal.getCount())
		{
			pa = new TElTSLPostalAddress();
			pa.assign(pal.getPostalAddress(i));
			FPostalAddresses.add_2(pa);
			pa = null;
			i++;
		}
	}

	public void clear()
	{/* TElTSLPostalAddressList */
		super.clear();
		clearPostalAddresses();
	}

	/**
	 * Frees each item and nulls its slot before emptying the list, so no freed object can be
	 * reached by index.
	 */
	public final void clearPostalAddresses()
	{/* TElTSLPostalAddressList */
		int i;
		i = 0;
		while (i < FPostalAddresses.getCount())
		{
			((TElTSLPostalAddress) (FPostalAddresses.getItem(i))).Free();
			FPostalAddresses.setItem(i, null);
			i++;
		}
		FPostalAddresses.clear();
	}

	/**
	 * Valid indexes run from 0 to getCount() - 1; with 3 items, index 3 or -1 raises EElTSLError
	 * 741379. The item is freed before its slot is removed.
	 */
	public final void delete(int index)
	{/* TElTSLPostalAddressList */
		if (index < 0 || getCount() <= index)
			throw new EElTSLError(741379, "Index out of bounds (%d).", index);
		((TElTSLPostalAddress) (FPostalAddresses.getItem(index))).Free();
		FPostalAddresses.removeAt(index);
	}

	public final int getCount()
	{/* TElTSLPostalAddressList */
		return FPostalAddresses.getCount();
	}

	public boolean isEmpty()
	{/* TElTSLPostalAddressList */
		return FPostalAddresses.getCount() == 0;
	}

	/**
	 * Creates a new address that the list owns, holding the three given parts; state, postal code
	 * and language stay empty, and the method returns what add_2 yields for the new entry.
	 */
	public final int add(String streetAddress, String locality, String countryName)
	{/* TElTSLPostalAddressList */
		TElTSLPostalAddress item;
		item = new TElTSLPostalAddress();
		item.setStreetAddress(streetAddress);
		item.setLocality(locality);
		item.setCountryName(countryName);
		int result;
		result = FPostalAddresses.add_2(item);
		return result;
	}

	public final int add(String streetAddress, String locality, String stateOrProvince, String postalCode, String countryName)
	{/* TElTSLPostalAddressList */
		TElTSLPostalAddress item;
		item = new TElTSLPostalAddress();
		item.setStreetAddress(streetAddress);
		item.setLocality(locality);
		item.setStateOrProvince(stateOrProvince);
		item.setPostalCode(postalCode);
		item.setCountryName(countryName);
		int result;
		result = FPostalAddresses.add_2(item);
		return result;
	}

	/**
	 * Takes ownership of pa and renames its element to PostalAddress so it saves under the name
	 * loadFromXML looks for; a null pa is ignored and yields -1.
	 */
	public final int add(TElTSLPostalAddress pa)
	{/* TElTSLPostalAddressList */
		int result;
		result = -1;
		if (pa != null)
		{
			pa.FXMLName = "PostalAddress";
			result = FPostalAddresses.add_2(pa);
		}
		return result;
	}

	public final TElTSLPostalAddress getPostalAddress(int index)
	{/* TElTSLPostalAddressList */
		if (index < 0 || getCount() <= index)
			throw new EElTSLError(741379, "Index out of bounds (%d).", index);
		return (TElTSLPostalAddress) (FPostalAddresses.getItem(index));
	}

	/**
	 * There is no bounds check in this method.
	 */
	public final void insert(int index, String streetAddress, String locality, String countryName)
	{/* TElTSLPostalAddressList */
		TElTSLPostalAddress item;
		item = new TElTSLPostalAddress();
		item.setStreetAddress(streetAddress);
		item.setLocality(locality);
		item.setCountryName(countryName);
		FPostalAddresses.insert(index, item);
	}

	public final void insert(int index, String streetAddress, String locality, String stateOrProvince, String postalCode, String countryName)
	{/* TElTSLPostalAddressList */
		TElTSLPostalAddress item;
		item = new TElTSLPostalAddress();
		item.setStreetAddress(streetAddress);
		item.setLocality(locality);
		item.setStateOrProvince(stateOrProvince);
		item.setPostalCode(postalCode);
		item.setCountryName(countryName);
		FPostalAddresses.insert(index, item);
	}

	/**
	 * Unlike add, this overload neither checks pa for null nor resets its element name; the list
	 * takes ownership of pa.
	 */
	public final void insert(int index, TElTSLPostalAddress pa)
	{/* TElTSLPostalAddressList */
		FPostalAddresses.insert(index, pa);
	}

	/**
	 * Appends rather than replaces: existing items stay, and each child element whose local name
	 * is PostalAddress becomes a new item whatever its namespace, while other nodes are skipped.
	 */
	public void loadFromXML(TElXMLDOMElement rootElm, short version)
	{/* TElTSLPostalAddressList */
		super.loadFromXML(rootElm, version);
		TElXMLDOMNode el;
		el = rootElm.getFirstChild();
		TElTSLPostalAddress pa;
		while (el != null)
		{
			// node type 1 is an element node
			if (el.getNodeType() == 1 && el.getLocalName().equals("PostalAddress"))
			{
				// If loading fails, the half-built item is freed and the exception is rethrown;
				// items added for earlier children stay in the list.
				pa = new TElTSLPostalAddress();
				try
				{
					pa.loadFromXML((TElXMLDOMElement) (el), version);
					FPostalAddresses.add_2(pa);
				}
				catch (Throwable e)
				{
					Object[] tmpObject0 = new Object[]{pa};
					SBUtils.freeAndNil(tmpObject0);
					pa = (TElTSLPostalAddress) tmpObject0[0];
					throw e;
				}
			}
			el = el.getNextSibling();
		}
	}

	public TElXMLDOMElement saveToXML(TElXMLDOMDocument xmldoc, TElXMLCustomFormatter formatter)
	{/* TElTSLPostalAddressList */
		TElXMLDOMElement element;
		element = super.saveToXML(xmldoc, formatter);
		int i;
		i = 0;
		TElTSLPostalAddress pa;
		while (i < FPostalAddresses.getCount())
		{
			pa = (TElTSLPostalAddress) (FPostalAddresses.getItem(i));
			// Each item takes the list's version here, so its saveToXML picks the same namespace
			// as the list.
			pa.FTSLVersion = FTSLVersion;
			TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, formatter, element, pa, xmldoc);
			i++;
		}
		return element;
	}

	/**
	 * Creates an empty TElTSLPostalAddressList object.
	 */
	public TElTSLPostalAddressList()
	{/* TElTSLPostalAddressList */
		super("PostalAddresses");
	}

	static
	{/* TElTSLPostalAddressList */
		initTypedConsts();
	}

	public static void initTypedConsts()
	{/* TElTSLPostalAddressList */
		;
	}

}
