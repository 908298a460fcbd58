/*
 * Parses the body of an address-book REPORT on top of the base request parsing, collecting the
 * filter test mode, an optional result limit, the property filters and the requested property
 * names. loadFromXML runs the base parser first and stops if that fails. It reads the filter part
 * only for the addressbook-query report, and for every report it then reads the address-data
 * property selection. Parsed filters are kept in FFilters, and Destroy releases them one by one
 * before it releases the list itself.
 */
package obnorix.DAV.Server;

import obnorix.Base.ArrayList;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStringList;
import obnorix.DAV.TElCardDavPropFilter;
import obnorix.DAV.TSBWebDAVFilterTest;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLDOMAttr;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLNamespaceMap;
import obnorix.XML.TElXMLNodeSet;

public class TElWebDAVAddressBookRequest extends TElWebDAVExtendedRequest
{
	
	static 
	{
		fpc_init_typed_consts_helper();
	}
	
	/**
	 * Defaults to any-of and changes only through an explicit test attribute or setTest.
	 */
	TSBWebDAVFilterTest FTest = TSBWebDAVFilterTest.wdftAnyOf;
	ArrayList FFilters = new ArrayList();
	/**
	 * Stays -1 unless the request carries limit/nresults or setLimit is called.
	 */
	int FLimit = -1;
	TElStringList FNames = new TElStringList();
	
	// Construction / Destruction
	public TElWebDAVAddressBookRequest()
	{
		super();
		FEvaluationResult = false;
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	@Override
	public void Destroy()
	{
		// Frees every stored filter first, while FFilters still refers to the list. freeAndNil
		// then clears the field.
		for (int tmpForVar1 = 0, tmpForVar0 = (int)(FFilters.getCount() - 1); tmpForVar1 <= tmpForVar0; tmpForVar1++)
		{
			int i = tmpForVar1;
			((TElCardDavPropFilter)(FFilters.getItem(i))).Free();
		}
		Object[] tmpRefParam2 = new Object[]{FFilters};
		SBUtils.freeAndNil(tmpRefParam2);
		FFilters = (ArrayList)(tmpRefParam2[0]);
		
		Object[] tmpRefParam3 = new Object[]{FNames};
		SBUtils.freeAndNil(tmpRefParam3);
		FNames = (TElStringList)(tmpRefParam3[0]);
		super.Destroy();
	}
	
	// Properties
	public ArrayList getFilters()
	{
		return FFilters;
	}
	
	public int getLimit()
	{
		return FLimit;
	}
	
	public TElStringList getNames()
	{
		return FNames;
	}
	
	public TSBWebDAVFilterTest getTest()
	{
		return FTest;
	}
	
	@Override
	public boolean loadFromXML( TElXMLDOMElement reportNode )
	{
		boolean result = false;
		TElXMLNodeSet nodeset2 = null;
		TElXMLDOMAttr attr = null;
		int i1 = 0;
		TElXMLDOMElement limit = null;
		TElXMLDOMElement filter = null;
		TElCardDavPropFilter prfilter = null;
		TElXMLNamespaceMap namespaces1 = null;
		TElXMLNamespaceMap namespaces0 = null;
		
		result = super.loadFromXML(reportNode);
		if (!result)
		{
			return result;
		}
		
		// Because result is already true here, each early return below reports success and leaves
		// the later parts of the request unparsed.
		if (SBStrUtils.stringEquals(FReportName, "addressbook-query"))
		{
			limit = SBXMLUtils.findChildElement(reportNode, "limit", "urn:ietf:params:xml:ns:carddav", "");
			filter = SBXMLUtils.findChildElement(reportNode, "filter", "urn:ietf:params:xml:ns:carddav", "");
			if (filter == null)
			{
				return result;
			}
			
			// A limit element without nresults ends parsing before the test attribute and the
			// prop-filters are read.
			if (limit != null)
			{
				TElXMLDOMElement nresult = SBXMLUtils.findChildElement(limit, "nresults", "urn:ietf:params:xml:ns:carddav", "");
				if (nresult == null)
				{
					return result;
				}
				
				FLimit = SBStrUtils.strToInt(nresult.getTextContent());
			}
			
			// Example: test="allof" selects all-of, a missing attribute keeps the any-of default,
			// and any other value such as "oneof" ends parsing early.
			attr = filter.getAttributeNode("test");
			if (attr != null)
			{
				if (SBStrUtils.stringEquals(attr.getValue(), "anyof"))
				{
					FTest = TSBWebDAVFilterTest.wdftAnyOf;
				}
				else
				{
					if (SBStrUtils.stringEquals(attr.getValue(), "allof"))
					{
						FTest = TSBWebDAVFilterTest.wdftAllOf;
					}
					else
					{
						return result;
					}
				}
			}
			
			namespaces0 = new TElXMLNamespaceMap();
			try
			{
				// Binds the prefix C to the CardDAV namespace so that the C:prop-filter path below
				// can be resolved.
				namespaces0.addNamespace("C", "urn:ietf:params:xml:ns:carddav");
				nodeset2 = filter.selectNodes("C:prop-filter", namespaces0);
				if (nodeset2 != null)
				{
					for (int tmpForVar5 = 0, tmpForVar4 = (int)(nodeset2.getCount() - 1); tmpForVar5 <= tmpForVar4; tmpForVar5++)
					{
						i1 = tmpForVar5;
						prfilter = new TElCardDavPropFilter(null);
						// A prop-filter that fails to load stops the loop, and the filters loaded
						// before it stay in FFilters.
						if (!prfilter.loadFromXML((TElXMLDOMElement)(nodeset2.getNode(i1))))
						{
							return result;
						}
						
						FFilters.add_2(prfilter);
					}
				}
			}
			finally
			{
				// Runs on every exit from the try, including the early return inside the loop, so
				// the node set and the namespace map are released.
				Object[] tmpRefParam6 = new Object[]{nodeset2};
				SBUtils.freeAndNil(tmpRefParam6);
				nodeset2 = (TElXMLNodeSet)(tmpRefParam6[0]);
				Object[] tmpRefParam7 = new Object[]{namespaces0};
				SBUtils.freeAndNil(tmpRefParam7);
				namespaces0 = (TElXMLNamespaceMap)(tmpRefParam7[0]);
			}
		}
		
		// Property names are gathered only when the report has no DAV:allprop child. The selection
		// is taken from DAV:prop, or from DAV:propname when prop is absent.
		if (SBXMLUtils.findChildElement(reportNode, "allprop", "DAV:", "") == null)
		{
			TElXMLDOMElement prop = SBXMLUtils.findChildElement(reportNode, "prop", "DAV:", "");
			if (prop == null)
			{
				prop = SBXMLUtils.findChildElement(reportNode, "propname", "DAV:", "");
				if (prop == null)
				{
					return result;
				}
				
			}
			
			TElXMLDOMElement addressData = SBXMLUtils.findChildElement(prop, "address-data", "urn:ietf:params:xml:ns:carddav", "");
			if (addressData != null)
			{
				// FAllProp is set from this address-data element alone. When address-data is
				// missing, the value left by the base parser stands.
				if (SBXMLUtils.findChildElement(addressData, "allprop", "urn:ietf:params:xml:ns:carddav", "") == null)
				{
					FAllProp = false;
				}
				else
				{
					FAllProp = true;
				}
				
				if (!FAllProp)
				{
					namespaces1 = new TElXMLNamespaceMap();
					try
					{
						namespaces1.addNamespace("C", "urn:ietf:params:xml:ns:carddav");
						nodeset2 = addressData.selectNodes("C:prop", namespaces1);
						if (nodeset2 != null)
						{
							for (int tmpForVar9 = 0, tmpForVar8 = (int)(nodeset2.getCount() - 1); tmpForVar9 <= tmpForVar8; tmpForVar9++)
							{
								i1 = tmpForVar9;
								// Every C:prop needs a name attribute. Names are appended in
								// document order, and one without a name stops parsing.
								attr = ((TElXMLDOMElement)(nodeset2.getNode(i1))).getAttributeNode("name");
								if (attr == null)
								{
									return result;
								}
								
								FNames.add(attr.getValue());
							}
						}
						
					}
					finally
					{
						Object[] tmpRefParam10 = new Object[]{nodeset2};
						SBUtils.freeAndNil(tmpRefParam10);
						nodeset2 = (TElXMLNodeSet)(tmpRefParam10[0]);
						Object[] tmpRefParam11 = new Object[]{namespaces1};
						SBUtils.freeAndNil(tmpRefParam11);
						namespaces1 = (TElXMLNamespaceMap)(tmpRefParam11[0]);
					}
				}
				
			}
			
		}
		
		result = true;
		return result;
	}
	
	public void setLimit( int value )
	{
		FLimit = value;
	}
	
	public void setTest( TSBWebDAVFilterTest value )
	{
		FTest = value;
	}
}
