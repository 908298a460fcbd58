/*
 * Holds one XPath filter entry: the XPath expression, a map of namespace prefixes to URIs, an
 * optional DOM element reference and a short filter code that starts at 1. The item owns its
 * namespace map and frees it in Destroy. It only refers to the element, so Destroy drops that
 * reference without freeing it. clone_2 copies the map entry by entry, so each copy owns a
 * separate map.
 */
package obnorix.XML.Security;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;

import obnorix.Base.SBUtils;
import obnorix.XML.SBXMLDefs;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLNamespaceMap;

public class TElXMLXPathFilterItem extends DestructibleObject
{
	
	protected TElXMLNamespaceMap FNamespaceMap;
	protected String FXPath;
	protected TElXMLDOMElement FXMLElement;
	protected short FFilter;
	
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	public TElXMLXPathFilterItem()
	{
		super();
		FNamespaceMap = new TElXMLNamespaceMap();
		FXPath = SBXMLDefs.EmptyXMLString;
		FXMLElement = null;
		FFilter = 1;
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	@Override
	public void Destroy()
	{
		Object[] os = {FNamespaceMap};
		SBUtils.freeAndNil(os);
		FNamespaceMap = (TElXMLNamespaceMap)os[0];
		String[] ss = new String[1];
		ArrayHelper.initStringArray(ss, 0);
		ss[0] = FXPath;
		SBUtils.releaseString(ss);
		FXPath = ss[0];
		// The element is not owned, so only the reference is cleared.
		FXMLElement = null;
		super.Destroy();
	}
	
	public final TElXMLXPathFilterItem clone_2()
	{
		int i;
		TElXMLXPathFilterItem result;
		result = new TElXMLXPathFilterItem();
		result.FXPath = FXPath;
		// The element reference is shared with the clone, not copied.
		result.FXMLElement = FXMLElement;
		result.FFilter = FFilter;
		i = -1;
		// Prefix and URI pairs are copied by index from 0 to count-1; an empty map adds nothing.
		while (i < getNamespaceMap().getCount() - 1)
		{
			i++;
			result.getNamespaceMap().addNamespace(getNamespaceMap().getPrefix(i), getNamespaceMap().getURI(i));
		}
		return result;
	}
	
	public short getFilter()
	{
		return FFilter;
	}
	
	public TElXMLNamespaceMap getNamespaceMap()
	{
		return FNamespaceMap;
	}
	
	public TElXMLDOMElement getXMLElement()
	{
		return FXMLElement;
	}
	
	public String getXPath()
	{
		return FXPath;
	}
	
	public void setFilter(short value)
	{
		FFilter = value;
	}
	
	public void setXMLElement(TElXMLDOMElement value)
	{
		FXMLElement = value;
	}
	
	public void setXPath(String value)
	{
		FXPath = value;
	}
}
