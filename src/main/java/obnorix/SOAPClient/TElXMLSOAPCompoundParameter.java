/*
 * Holds an ordered list of child SOAP parameters and reads and writes them as the child elements
 * of one XML element. The typed add methods and loadItemsFromXML fill the list, and saveToXML
 * writes it back in list order. Every item in FItems is owned here, so delete, clearItems and
 * Destroy free it. FCustomParamsCount stays -1 until the first load or initCustomParamsCount fixes
 * it at the current item count. Items added before that point become predefined templates:
 * incoming elements are matched to them by name and namespace, clear() only empties them rather
 * than freeing them, and a repeated element gets a clone of its template.
 */
package obnorix.SOAPClient;

import java.util.Date;

import app.crypto.support.ArrayHelper;

import obnorix.ASiC.KMIPAttributeSaveContext;
import obnorix.Base.ArrayList;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDumper;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;
import obnorix.XMLSecurity.EElXMLSOAPError;

public class TElXMLSOAPCompoundParameter extends TElXMLSOAPCustomParameter
{
	/**
	 * Owned child parameters in document order; the first FCustomParamsCount entries are the
	 * predefined templates.
	 */
	ArrayList FItems;
	/**
	 * -1 means the template count has not been fixed yet; once set it only changes through direct
	 * assignment, as clone_2 does.
	 */
	protected int FCustomParamsCount;

	// Clears the first FCustomParamsCount predefined items and frees the rest;
	// with initialClear set every item is freed.
	public final void clearItems(boolean initialClear)
	{
		int k, n;
		// Example: with 2 templates and 5 items, items 0 and 1 are cleared, items 2 to 4 are
		// freed, and the list is shrunk back to 2. A count of -1 (never loaded) gives n = 0, so
		// every item is freed.
		n = (initialClear || (FCustomParamsCount < 0)) ? 0 : FCustomParamsCount;
		for (k = 0; k <= n - 1; ++k)
			((TElXMLSOAPCustomParameter)FItems.getItem(k)).clear();
		for (k = n; k <= FItems.getCount() - 1; ++k)
		{
			((TElXMLSOAPCustomParameter)FItems.getItem(k)).Free();
			// Freed items are nulled in place so the list holds no reference to a freed object
			// while it is trimmed below.
			FItems.setItem(k, null);
		}
		// A nonzero n drops trailing slots one at a time so the templates stay in place; n = 0
		// empties the whole list.
		if (n != 0)
			while (FItems.getCount() > n)
				KMIPAttributeSaveContext.shrink(FItems, 1);
		else
			FItems.clear();
	}
	
	public static TElXMLSOAPCustomParameter createFromXML(Class caller, TElXMLDOMElement el)
	{
		return TElXMLSOAPCustomParameter.createFromXML(caller, el);
	}
	
	/**
	 * Builds a compound parameter and loads el into it. If loading throws and the default handler
	 * says not to rethrow, the half-loaded object is freed and null is returned. loadItemsFromXML
	 * uses this as its last fallback.
	 */
	public static TElXMLSOAPCustomParameter createFromXML__fpcvirtualclassmethod__(Class caller, TElXMLDOMElement el) {
		TElXMLSOAPCompoundParameter res = new TElXMLSOAPCompoundParameter();
		try {
			res.loadFromXML(el);
		}
		catch (Exception e)
		{
			if (SBBaseClasses.defaultExceptionHandler(e))
				throw e;
			else
			{
				Object[] os = {res};
				SBUtils.freeAndNil(os);
				res = null;
			}
		}
	
		return res;
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	static {
		fpc_init_typed_consts_helper();
	}
	
	public TElXMLSOAPCompoundParameter()
	{
		super();
		FItems = new ArrayList();
		// Leaving the count at -1 lets items added before the first load become templates.
		FCustomParamsCount = -1;
	}
	
	@Override
	public void Destroy()
	{
		// Passing true frees the templates as well, since the list itself is freed next.
		clearItems(true);
		Object[] os = {FItems};
		SBUtils.freeAndNil(os);
		FItems = (ArrayList)os[0];
		super.Destroy();
	}
	
	public final int add(TElXMLSOAPCustomParameter param)
	{
		// Returns the new item's index; from here on the compound owns the item and frees it.
		return FItems.add_2(param);
	}
	
	public final int addBase64Binary(String paramName, String ns, byte[] data)
	{
		int Result;
		TElXMLSOAPBase64BinaryParameter param;
		// Each typed add method rejects a null or empty name with this error. The overloads
		// without ns use this compound's own namespace.
		if ((paramName == null ? 0 : paramName.length()) == 0)
			throw new EElXMLSOAPParameterError(0xb2308, "Invalid parameter name");
		param = new TElXMLSOAPBase64BinaryParameter();
		param.setParameterName(paramName);
		param.setParameterNamespaceURI(ns);
		param.setValue(data);
		Result = add(param);
		return Result;
	}
	
	public final int addBase64Binary(String paramName, byte[] data)
	{
		return addBase64Binary(paramName, this.getParameterNamespaceURI(), data);
	}
	
	public final int addBoolean(String paramName, String ns, boolean value)
	{
		int Result;
		TElXMLSOAPBooleanParameter param;
		if ((paramName == null ? 0 : paramName.length()) == 0)
			throw new EElXMLSOAPParameterError(0xb2308, "Invalid parameter name");
		param = new TElXMLSOAPBooleanParameter();
		param.setParameterName(paramName);
		param.setParameterNamespaceURI(ns);
		param.setValue(value);
		Result = add(param);
		return Result;
	}
	
	public final int addBoolean(String paramName, boolean value)
	{
		return addBoolean(paramName, this.getParameterNamespaceURI(), value);
	}
	
	public final int addCompound(String paramName)
	{
		return addCompound(paramName, this.getParameterNamespaceURI());
	}
	
	public final int addCompound(String paramName, String ns)
	{
		int Result;
		TElXMLSOAPCustomParameter param;
		if ((paramName == null ? 0 : paramName.length()) == 0)
			throw new EElXMLSOAPParameterError(0xb2308, "Invalid parameter name");
		// The nested compound starts empty; callers reach it through getItem with the returned
		// index and fill it there.
		param = new TElXMLSOAPCompoundParameter();
		param.setParameterName(paramName);
		param.setParameterNamespaceURI(ns);
		Result = add(param);
		return Result;
	}
	
	public final int addDateTime(String paramName, String ns, Date value)
	{
		int Result;
		TElXMLSOAPDateTimeParameter param;
		if ((paramName == null ? 0 : paramName.length()) == 0)
			throw new EElXMLSOAPParameterError(0xb2308, "Invalid parameter name");
		param = new TElXMLSOAPDateTimeParameter();
		param.setParameterName(paramName);
		param.setParameterNamespaceURI(ns);
		param.setValue(value);
		Result = add(param);
		return Result;
	}
	
	public final int addDateTime(String paramName, Date value)
	{
		return addDateTime(paramName, this.getParameterNamespaceURI(), value);
	}
	
	public final int addDouble(String paramName, double value)
	{
		return addDouble(paramName, this.getParameterNamespaceURI(), value);
	}
	
	public final int addDouble(String paramName, String ns, double value)
	{
		int Result;
		TElXMLSOAPDoubleParameter param;
		if ((paramName == null ? 0 : paramName.length()) == 0)
			throw new EElXMLSOAPParameterError(0xb2308, "Invalid parameter name");
		param = new TElXMLSOAPDoubleParameter();
		param.setParameterName(paramName);
		param.setParameterNamespaceURI(ns);
		param.setValue(value);
		Result = add(param);
		return Result;
	}
	
	public final int addInt64(String paramName, long value)
	{
		return addInt64(paramName, this.getParameterNamespaceURI(), value);
	}
	
	public final int addInt64(String paramName, String ns, long value)
	{
		int Result;
		TElXMLSOAPInt64Parameter param;
		if ((paramName == null ? 0 : paramName.length()) == 0)
			throw new EElXMLSOAPParameterError(0xb2308, "Invalid parameter name");
		param = new TElXMLSOAPInt64Parameter();
		param.setParameterName(paramName);
		param.setParameterNamespaceURI(ns);
		param.setValue(value);
		Result = add(param);
		return Result;
	}
	
	public final int addInteger(String paramName, int value)
	{
		return addInteger(paramName, this.getParameterNamespaceURI(), value);
	}
	
	public final int addInteger(String paramName, String ns, int value)
	{
		int Result;
		TElXMLSOAPIntegerParameter param;
		if ((paramName == null ? 0 : paramName.length()) == 0)
			throw new EElXMLSOAPParameterError(0xb2308, "Invalid parameter name");
		param = new TElXMLSOAPIntegerParameter();
		param.setParameterName(paramName);
		param.setParameterNamespaceURI(ns);
		param.setValue(value);
		Result = add(param);
		return Result;
	}
	
	public final int addString(String paramName, String value)
	{
		return addString(paramName, this.getParameterNamespaceURI(), value, true);
	}
	
	public final int addString(String paramName, String ns, String value)
	{
		return addString(paramName, ns, value, true);
	}
	
	public final int addString(String paramName, String ns, String value, boolean normalize)
	{
		int Result;
		TElXMLSOAPStringParameter param;
		if ((paramName == null ? 0 : paramName.length()) == 0)
			throw new EElXMLSOAPParameterError(0xb2308, "Invalid parameter name");
		param = new TElXMLSOAPStringParameter();
		param.setParameterName(paramName);
		param.setParameterNamespaceURI(ns);
		// Normalizing turns "a\r\nb\rc" into "a\nb\nc". CRLF is replaced first so that it becomes
		// one newline, not two.
		if (!normalize)
			param.setStringValue(value);
		else
			param.setStringValue(SBStrUtils.stringReplace(SBStrUtils.stringReplace(value, "\r\n", "\n"), "\r", "\n"));
		Result = add(param);
		return Result;
	}
	
	@Override
	public void clear()
	{
		// Templates are kept but emptied, and the items added by loading or by add after the count
		// was fixed are freed.
		super.clear();
		clearItems(false);
	}
	
	@Override
	public TElXMLSOAPCustomParameter clone_2()
	{
		TElXMLSOAPCompoundParameter Result;
		int k;
		Result = new TElXMLSOAPCompoundParameter();
		Result.setParameterName(FParameterName);
		Result.setParameterNamespaceURI(FParameterNamespaceURI);
		cloneAttributes(Result);
		Result.FCustomParamsCount = FCustomParamsCount;
		for (k = 0; k <= FItems.getCount() - 1; ++k)
			Result.add(((TElXMLSOAPCustomParameter)FItems.getItem(k)).clone_2());
		return Result;
	}
	
	public final void delete(int index)
	{
		if ((index < 0) || (FItems.getCount() <= index))
			throw new EElXMLSOAPError(0xb1003, "Index out of bounds (%d).", index);
		((TElXMLSOAPCustomParameter)FItems.getItem(index)).Free();
		// The item is freed before its slot is removed, because the list does not free what it
		// holds.
		FItems.removeAt(index);
	}
	
	public final int getCount()
	{
		return FItems.getCount();
	}
	
	public final TElXMLSOAPCustomParameter getItem(int index)
	{
		if ((index < 0) || (FItems.getCount() <= index))
			throw new EElXMLSOAPError(0xb1003, "Index out of bounds (%d).", index);
		return (TElXMLSOAPCustomParameter)FItems.getItem(index);
	}
	
	/**
	 * Same as getItem, including its bounds check.
	 */
	public final TElXMLSOAPCustomParameter getItems(int index)
	{
		return getItem(index);
	}
	
	public final void initCustomParamsCount()
	{
		int k;
		// Only the first call has an effect; later calls keep the count even if items were added
		// since. Nested compounds fix their own counts too, because they can hold templates for
		// deeper elements.
		if (FCustomParamsCount < 0)
		{
			FCustomParamsCount = FItems.getCount();
			for (k = 0; k <= FItems.getCount() - 1; ++k)
				if ((FItems.getItem(k)) instanceof TElXMLSOAPCompoundParameter)
					((TElXMLSOAPCompoundParameter)FItems.getItem(k)).initCustomParamsCount();
		}
	}
	
	@Override
	public void loadFromXML(TElXMLDOMElement el)
	{
		// Matching in loadItemsFromXML reads FCustomParamsCount, and with -1 its template loop
		// would run zero times.
		if (FCustomParamsCount < 0)
			initCustomParamsCount();
		super.loadFromXML(el);
		loadItemsFromXML(el);
	}
	
	// Each child element is loaded into a matching predefined item that is still empty;
	// an already loaded match is cloned for it. Otherwise a parameter class registered
	// with the parameters manager is tried, and finally a compound parameter.
	public void loadItemsFromXML(TElXMLDOMElement el)
	{
		TElXMLDOMNode root;
		TElXMLSOAPCustomParameter para;
		TElXMLSOAPCustomParameter param;
		TElXMLSOAPCustomParameter item;
		TElXMLSOAPParametersManager prmManager;
		TElXMLDOMElement sub;
		String names;
		String namespaces;
		int k;
		root = el.getFirstChild();
		while (root != null)
		{
			// Node type 1 is a DOM element node, so text and comment nodes are skipped.
			if (root.getNodeType() == 1)
			{
				para = null;
				param = null;
				sub = (TElXMLDOMElement)root;
				// Scans the templates. The first empty one whose name and namespace match takes
				// the element and ends the scan. A matching template that was already loaded is
				// remembered in para. If a load fails, the exception is logged and the scan goes
				// on.
				for (k = 0; k <= FCustomParamsCount - 1; ++k)
				{
					item = getItems(k);
					if (ArrayHelper.compare(item.getParameterName(), sub.getLocalName()) != 0)
						continue;
					if (ArrayHelper.compare(item.getParameterNamespaceURI(), sub.getNamespaceURI()) != 0)
						continue;
					if (item.getXMLElement() == null)
					{
						try
						{
							item.loadFromXML(sub);
							param = item;
							break;
						}
						catch (Exception e)
						{
							if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
								SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, "SOAPClient", "SBXMLSOAPClient", "TElXMLSOAPCompoundParameter", "LoadItemsFromXML", e);
						}
					}
					else
						para = item;
				}
				// Repeated element: if the template "item" was filled by the first <item>, the
				// second one is loaded into a clone of that template. The clone is appended after
				// the existing items.
				if ((para != null) && (param == null))
				{
					param = para.clone_2();
					try
					{
						param.loadFromXML(sub);
						FItems.add_2(param);
					}
					catch (Exception e)
					{
						TElDumper dumper = SBDumper.Dumper;
						if (dumper != null && dumper.getLevel().fpcOrdinal() != 0)
							SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, "SOAPClient", "SBXMLSOAPClient", "TElXMLSOAPCompoundParameter", "LoadItemsFromXML", e);
						Object[] os = {param};
						SBUtils.freeAndNil(os);
						// A failed load leaves param null, so the element falls through to the
						// registered parameter classes below.
						param = (TElXMLSOAPCustomParameter)os[0];
					}
				}
				if (param == null)
				{
					prmManager = SBXMLSOAPClient.soapParametersManager();
					// Registered entries are searched from last to first, so when several match,
					// the most recently registered one is tried first.
					for (k = prmManager.getCount() - 1; k >= 0; --k)
					{
						// an empty registered name or namespace matches any element
						names = prmManager.getParamNames(k);
						if ((names == null ? 0 : names.length()) > 0
								&& ArrayHelper.compare(prmManager.getParamNames(k), sub.getLocalName()) != 0)
							continue;
						namespaces = prmManager.getParamNamespaceURIs(k);
						if ((namespaces == null ? 0 : namespaces.length()) > 0
								&& ArrayHelper.compare(prmManager.getParamNamespaceURIs(k), sub.getNamespaceURI()) != 0)
							continue;
						// The first class whose factory returns a non-null parameter is used.
						param = TElXMLSOAPCustomParameter.createFromXML(prmManager.getParamClasses(k), sub);
						if (param != null)
							break;
					}
					if (param == null)
					{
						// Unknown elements become compound parameters so that their nested
						// structure is kept. If even that fails, the element is dropped.
						param = createFromXML__fpcvirtualclassmethod__(TElXMLSOAPCompoundParameter.class, sub);
					}
					if (param != null)
						FItems.add_2(param);
				}
			}
			root = root.getNextSibling();
		}
	}
	
	public void saveItemsToXML(TElXMLDOMElement el, TElXMLDOMDocument doc, TElXMLCustomFormatter fmt)
	{
		int k;
		// Items are written in list order: templates first, then the items appended after them.
		for (k = 0; k <= FItems.getCount() - 1; ++k)
			TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, fmt, el, (TElXMLSOAPCustomParameter)FItems.getItem(k), doc);
	}
	
	@Override
	public TElXMLDOMElement saveToXML(TElXMLDOMDocument doc, TElXMLCustomFormatter fmt)
	{
		TElXMLDOMElement Result;
		// The base class creates this parameter's own element, and the children are appended
		// inside it.
		Result = super.saveToXML(doc, fmt);
		saveItemsToXML(Result, doc, fmt);
		return Result;
	}
}
