/*
 * Models a SOAP parameter that holds an ordered list of child parameters, filled either by the
 * typed add methods or by reading an XML element's children. Items present at the first
 * loadFromXML become templates: initCustomParamsCount records how many there are. loadItemsFromXML
 * fills each matching template once, clones an already filled template for repeated elements, and
 * otherwise asks the global parameters manager or falls back to a new compound parameter. clear
 * resets the templates and frees the extras that loading added, while Destroy frees every child.
 * saveToXML writes the base element and then appends each child in list order.
 */
package obnorix.SOAP.Client;

import obnorix.Base.ListEndRemover;
import obnorix.Base.ArrayList;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.SOAP.EElXMLSOAPError;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

public class TElXMLSOAPCompoundParameter extends TElXMLSOAPCustomParameter
{
	/**
	 * Owns its children: delete, clearItems and Destroy free them, and add returns a child's index
	 * in this list.
	 */
	ArrayList FItems = new ArrayList();
	
	/**
	 * Number of leading items treated as templates; it is -1 until initCustomParamsCount runs,
	 * which loadFromXML triggers on the first load.
	 */
	protected int FCustomParamsCount = -1;
	
	static {
		fpc_init_typed_consts_helper();
	}
	
	public final int addBase64Binary(String name, String namespaceUri, byte[] value)
	{
		int result;
		result = 0;
		
			// A null or empty name is rejected before any parameter is created, so nothing is
			// added when this throws.
			if ((name == null) || ((name.length() == 0)))
			{
				throw new EElXMLSOAPParameterError(729864, "Invalid parameter name");
			}
			TElXMLSOAPBase64BinaryParameter parameter = new TElXMLSOAPBase64BinaryParameter();
			parameter.setParameterName(name);
			parameter.setParameterNamespaceURI(namespaceUri);
			parameter.setValue(value);
			// Returns the new child's position in FItems, e.g. 0 for the first child of an empty
			// compound.
			result = add(parameter);
		return result;
	}
	
	public final int addBoolean(String name, String namespaceUri, boolean value)
	{
		int result;
		result = 0;
		if ((name == null) || ((name.length() == 0)))
		{
			throw new EElXMLSOAPParameterError(729864, "Invalid parameter name");
		}
		TElXMLSOAPBooleanParameter parameter = new TElXMLSOAPBooleanParameter();
		parameter.setParameterName(name);
		parameter.setParameterNamespaceURI(namespaceUri);
		parameter.setValue(value);
		result = add(parameter);
		return result;
	}
	
	/**
	 * The child takes this compound's own namespace URI, as in every add overload without a
	 * namespaceUri argument.
	 */
	public final int addCompound(String name)
	{
		return addCompound(name, getParameterNamespaceURI());
	}
	
	public final int addDateTime(String name, String namespaceUri, java.util.Date value)
	{
		int result;
		result = 0;
		
			if ((name == null) || ((name.length() == 0)))
			{
				throw new EElXMLSOAPParameterError(729864, "Invalid parameter name");
			}
			TElXMLSOAPDateTimeParameter parameter = new TElXMLSOAPDateTimeParameter();
			parameter.setParameterName(name);
			parameter.setParameterNamespaceURI(namespaceUri);
			parameter.setValue(value);
			result = add(parameter);

		return result;
	}
	
	public final int addDouble(String name, double value)
	{
		return addDouble(name, getParameterNamespaceURI(), value);
	}
	
	public final int addInt64(String name, long value)
	{
		return addInt64(name, getParameterNamespaceURI(), value);
	}
	
	public final int addInteger(String name, int value)
	{
		return addInteger(name, getParameterNamespaceURI(), value);
	}
	
	public final int addString(String name, String value)
	{
		return addString(name, getParameterNamespaceURI(), value, true);
	}
	
	public final void clearItems(boolean clearAll)
	{
		int i;
		int last;
		int newCount;
		
			newCount = 0;
			// A negative count means no templates were recorded, so every item goes; e.g. with
			// FCustomParamsCount 2 and 5 items and clearAll false, items 0 and 1 are cleared in
			// place and items 2 to 4 are freed and removed.
			if (clearAll || (FCustomParamsCount < 0))
			{
				newCount = 0;
			}
			else
			{
				newCount = FCustomParamsCount;
			}
			last = newCount - 1;
			if (last >= 0)
			{
				i = -1;
				do
				{
					i++;
					((TElXMLSOAPCustomParameter)FItems.getItem(i)).clear();
				}
				while (!(last == i));
			}
			last = FItems.getCount() - 1;
			if (last >= newCount)
			{
				i = newCount - 1;
				do
				{
					i++;
					((TElXMLSOAPCustomParameter)FItems.getItem(i)).Free();
					// The slot is set to null after freeing, so the list holds no reference to a
					// freed child while it is trimmed below.
					FItems.setItem(i, null);
				}while (!(last == i));
			}
			// Trims from the end down to the template count; with no templates the whole list is
			// emptied in one call.
			if (newCount != 0)
			{
				while (FItems.getCount() > newCount)
				{
					ListEndRemover.removeFromEnd(FItems, 1);
				}
			}
			else
			{
				FItems.clear();
			}
		
	}

	public void loadItemsFromXML(TElXMLDOMElement cur)
	{
		int i;
		TElXMLDOMNode currentNode;
		TElXMLDOMElement currentElement;
		TElXMLSOAPCustomParameter newParam;
		TElXMLSOAPCustomParameter result;
		TElXMLSOAPCustomParameter paramStub;

		// Walks the direct children of cur; only element nodes (type 1) become parameters, and
		// text or other nodes are skipped.
		currentNode = cur.getFirstChild();
		while (currentNode != null)
		{
			if (currentNode.getNodeType() == 1)
			{
				currentElement = (TElXMLDOMElement)currentNode;

				newParam = null;
				paramStub = null;
				// Only the first FCustomParamsCount items are templates; one matches when its name
				// and namespace URI equal the element's local name and namespace URI.
				for (i = 0; i < FCustomParamsCount; i++)
				{
					result = getItems(i);
					
						if (result.getParameterName().equals(currentElement.getLocalName()) && 
							result.getParameterNamespaceURI().equals(currentElement.getNamespaceURI()))
						{
							// A template with no XML element yet is filled directly and stays
							// where it is, so it is not appended again; one already filled is kept
							// as a stub to copy, and the last such match wins.
							if (result.getXMLElement() == null)
							{
								try
								{
									result.loadFromXML(currentElement);
									newParam = result;
									break;
								}
								catch (Exception __exception1)
								{
									// A failed load is logged only when a dumper is set with a
									// nonzero level, and the search goes on with later templates.
									if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
									{
										SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, "", "SOAPClient", "SBXMLSOAPClient", "TElXMLSOAPCompoundParameter", "LoadItemsFromXML", __exception1);
									}
								}
								
							}
							else
							{
								paramStub = result;
							}
						}
				}
				
				// an already loaded template is cloned for each further matching element
				if ((paramStub != null) && (newParam == null))
				{
					// The clone keeps the stub's type and its own child templates, so each
					// repeated element with the same name gets its own appended copy.
					newParam = paramStub.clone_2();
					
						try
						{
							newParam.loadFromXML(currentElement);
							FItems.add_2(newParam);
						}
						catch (Exception __exception6)
						{
							if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
							{
								SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, "", "SOAPClient", "SBXMLSOAPClient", "TElXMLSOAPCompoundParameter", "LoadItemsFromXML", __exception6);
							}
							
							// On a failed load the clone is freed and newParam takes whatever
							// freeAndNil leaves in the array slot before the manager lookup below
							// is reached.
							Object[] objs = {newParam};
							SBUtils.freeAndNil(objs);
							newParam = (TElXMLSOAPCustomParameter)objs[0];
						}
						
					
				}
				if (newParam == null)
				{
					TElXMLSOAPParametersManager soapParametersManager = SBXMLSOAPClient.soapParametersManager();

					int soapCount = soapParametersManager.getCount();
					// Registered entries are tried from last to first, so a later registration
					// takes precedence; an empty name or URI in an entry matches any element.
					for (int k = soapCount - 1; k >= 0; k--)
					{
						String paramName = soapParametersManager.getParamNames(k);
						
						if ((paramName != null) && (paramName.length() > 0) && !paramName.equals(currentElement.getLocalName())) continue;
						
						String paramUri = soapParametersManager.getParamNamespaceURIs(k);
						
						if ((paramUri != null) && (paramUri.length() > 0) && !paramUri.equals(currentElement.getNamespaceURI())) continue;
						
						newParam = TElXMLSOAPCustomParameter.createFromXML(soapParametersManager.getParamClasses(k), currentElement);
						// The first registered class whose createFromXML returns a parameter is
						// used.
						if (newParam != null) break;
					}
					if (newParam == null)
					{
						// With no registered match the element is read as a generic compound
						// parameter.
						newParam = createFromXML__fpcvirtualclassmethod__(TElXMLSOAPCompoundParameter.class, currentElement);
					}
					if (newParam != null)
					{
						FItems.add_2(newParam);
					}
				}
			}
			currentNode = currentNode.getNextSibling();
		}
	}
		
	public final int addBase64Binary(String name, byte[] value)
	{
		return addBase64Binary(name, getParameterNamespaceURI(), value);
	}
	
	public final int addBoolean(String name, boolean value)
	{
		return addBoolean(name, getParameterNamespaceURI(), value);
	}
	
	public final int addCompound(String name, String namespaceUri)
	{
		int result;
		result = 0;
		if ((name == null) || ((name.length() == 0)))
		{
			throw new EElXMLSOAPParameterError(729864, "Invalid parameter name");
		}
		TElXMLSOAPCustomParameter parameter = new TElXMLSOAPCompoundParameter();
		parameter.setParameterName(name);
		parameter.setParameterNamespaceURI(namespaceUri);
		result = add(parameter);
		return result;
	}
	
	public final int addDateTime(String name, java.util.Date value)
	{
		return addDateTime(name, getParameterNamespaceURI(), value);
	}
	
	public final int addDouble(String name, String namespaceUri, double value)
	{
		int result;
		result = 0;
		
			if ((name == null) || ((name.length() == 0)))
			{
				throw new EElXMLSOAPParameterError(729864, "Invalid parameter name");
			}
			TElXMLSOAPDoubleParameter parameter = new TElXMLSOAPDoubleParameter();
			parameter.setParameterName(name);
			parameter.setParameterNamespaceURI(namespaceUri);
			parameter.setValue(value);
			result = add(parameter);

		return result;
	}
	
	public final int addInt64(String name, String namespaceUri, long value)
	{
		int result;
		result = 0;
		
			if ((name == null) || ((name.length() == 0)))
			{
				throw new EElXMLSOAPParameterError(729864, "Invalid parameter name");
			}
			TElXMLSOAPInt64Parameter parameter = new TElXMLSOAPInt64Parameter();
			parameter.setParameterName(name);
			parameter.setParameterNamespaceURI(namespaceUri);
			parameter.setValue(value);
			result = add(parameter);

		return result;
	}
	
	public final int addInteger(String name, String namespaceUri, int value)
	{
		int result;
		result = 0;
		
			if ((name == null) || ((name.length() == 0)))
			{
				throw new EElXMLSOAPParameterError(729864, "Invalid parameter name");
			}
			TElXMLSOAPIntegerParameter parameter = new TElXMLSOAPIntegerParameter();
			parameter.setParameterName(name);
			parameter.setParameterNamespaceURI(namespaceUri);
			parameter.setValue(value);
			result = add(parameter);

		return result;
	}
	
	public final int addString(String name, String namespaceUri, String value)
	{
		return addString(name, namespaceUri, value, true);
	}
	
	public final int addString(String name, String namespaceUri, String value, boolean normalize)
	{
		int result;
		result = 0;
		if ((name == null) || ((name.length() == 0)))
		{
			throw new EElXMLSOAPParameterError(729864, "Invalid parameter name");
		}
		TElXMLSOAPStringParameter parameter = new TElXMLSOAPStringParameter();
		parameter.setParameterName(name);
		parameter.setParameterNamespaceURI(namespaceUri);
		if (!normalize)
		{
			parameter.setStringValue(value);
		}
		else
		{
			// CRLF is replaced before a lone CR, so "a\r\nb\rc" becomes "a\nb\nc"; the reverse
			// order would turn each CRLF into two line feeds.
			parameter.setStringValue(SBStrUtils.stringReplace(SBStrUtils.stringReplace(value, "\r\n", "\n"), "\r", "\n"));
		}
		result = add(parameter);
		return result;
	}
	
	public static TElXMLSOAPCustomParameter createFromXML(java.lang.Class cls, TElXMLDOMElement cur)
	{
		return TElXMLSOAPCustomParameter.createFromXML(cls, cur);
	}
	
	/**
	 * Ignores cls and builds a compound parameter every time; if loading throws,
	 * defaultExceptionHandler decides between rethrowing and freeing the object so that null is
	 * returned.
	 */
	public static TElXMLSOAPCustomParameter createFromXML__fpcvirtualclassmethod__(java.lang.Class cls, TElXMLDOMElement cur)
	{
		TElXMLSOAPCompoundParameter result;
		result = new TElXMLSOAPCompoundParameter();

		try
		{
			result.loadFromXML(cur);
		}
		catch (Exception __exception)
		{
			if (SBBaseClasses.defaultExceptionHandler(__exception, ""))
			{
				throw __exception;
			}
			else
			{
				Object[] objs = {result};
				SBUtils.freeAndNil(objs);
				result = null;
			}
		}
		return result;
	}
	
	public static void fpc_init_typed_consts_helper() {
	   // do nothing
	}

	@Override
	public void Destroy()
	{
		// Children are freed first, while the list still exists, and only then the list itself.
		clearItems(true);
		Object[] objs ={FItems};
		SBUtils.freeAndNil(objs);
		FItems = (ArrayList) objs[0];
		super.Destroy();
	}
	
	public final int add(TElXMLSOAPCustomParameter Item)
	{
		int result;
		result = FItems.add_2(Item);
		return result;
	}
	
	@Override
	public void clear()
	{
		// Passing false resets the template items in place and drops the children that loading
		// added.
		super.clear();
		clearItems(false);
	}
	
	@Override
	public TElXMLSOAPCustomParameter clone_2()
	{
		TElXMLSOAPCustomParameter result;
		int i;
		TElXMLSOAPCompoundParameter sobj;
		
			// Deep copy: every child is cloned in order and the template count is carried over, so
			// the copy matches elements against templates the same way the original does.
			TElXMLSOAPCompoundParameter n_result = new TElXMLSOAPCompoundParameter();
			n_result.setParameterName(FParameterName);
			n_result.setParameterNamespaceURI(FParameterNamespaceURI);
			cloneAttributes(n_result);
			n_result.FCustomParamsCount = FCustomParamsCount;
			sobj = n_result;
			int last = FItems.getCount() - 1;
			if (last >= 0)
			{
				i = -1;
				
				do
				{
					i++;
					sobj.add(((TElXMLSOAPCustomParameter)FItems.getItem(i)).clone_2());
				}
				while (!(last == i));
			}
			result = n_result;

		return result;
	}
	
	public final void delete(int Index)
	{
			// Throws EElXMLSOAPError for an index outside 0 to count-1; otherwise the child is
			// freed before its slot is removed, which shifts later indices down by one.
			if ((Index < 0) || (FItems.getCount() <= Index))
			{
				throw new EElXMLSOAPError(724995, "Index out of bounds (%d).", Index);
			}
			((TElXMLSOAPCustomParameter)FItems.getItem(Index)).Free();
			FItems.removeAt(Index);
		
	}
	
	public final int getCount()
	{
		return FItems.getCount();
	}
	
	public final TElXMLSOAPCustomParameter getItem(int Index)
	{
		if ((Index < 0) || (FItems.getCount() <= Index)) throw new EElXMLSOAPError(724995, "Index out of bounds (%d).", Index);
		return (TElXMLSOAPCustomParameter)FItems.getItem(Index);
	}
	
	public final TElXMLSOAPCustomParameter getItems(int index)
	{
		return getItem(index);
	}
	
	public final void initCustomParamsCount()
	{
		int i;
		int last;
		
			// Takes effect only on the first call: the count is fixed from the items present now,
			// and nested compound children record their own counts in the same pass.
			if (FCustomParamsCount < 0)
			{
				FCustomParamsCount = FItems.getCount();
				last = FCustomParamsCount - 1;
				if (last >= 0)
				{
					i = -1;
					do
					{
						i++;
						if (((TElXMLSOAPCustomParameter)FItems.getItem(i)) instanceof TElXMLSOAPCompoundParameter)
						{
							((TElXMLSOAPCompoundParameter)FItems.getItem(i)).initCustomParamsCount();
						}
					}
					while (!(last == i));
				}
			}
	
	}
	
	@Override
	public void loadFromXML(TElXMLDOMElement cur)
	{
		// Templates are fixed before the base class reads the element, so items added before the
		// first load are filled rather than replaced.
		if (FCustomParamsCount < 0)
		{
			initCustomParamsCount();
		}
		super.loadFromXML(cur);
		loadItemsFromXML(cur);
	}
	
	public void saveItemsToXML(TElXMLDOMElement curNode, TElXMLDOMDocument doc, TElXMLCustomFormatter customFormatter)
	{
		int i;
		int last;
		
			last = FItems.getCount() - 1;
			if (last >= 0)
			{
				i = -1;
				do
				{
					Class<TElXMLCustomFormatter> c = TElXMLCustomFormatter.class;
					i++;
					// Each child is appended under curNode through the formatter, in list order.
					TElXMLCustomFormatter.appendElement(c, customFormatter, curNode, (TElXMLSOAPCustomParameter)FItems.getItem(i), doc);
				}
				while (!(last == i));
			}
	
	}
	
	@Override
	public TElXMLDOMElement saveToXML(TElXMLDOMDocument doc, TElXMLCustomFormatter customFormatter)
	{
		TElXMLDOMElement result;
		
			// The base class creates this parameter's element, and the children are added inside
			// it afterwards.
			TElXMLDOMElement n_result = super.saveToXML(doc, customFormatter);
			
			saveItemsToXML(n_result, doc, customFormatter);

			result = n_result;

		return result;
	}

}
