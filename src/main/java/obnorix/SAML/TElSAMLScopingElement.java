/*
 * Reads and writes the SAML 2.0 protocol Scoping element: an optional ProxyCount attribute, an
 * optional IDPList child and any number of RequesterID strings. loadFromXML checks the element,
 * clears all state, then fills the fields; saveToXML rebuilds the element from the same fields. A
 * ProxyCount of -1 means absent: cleanup resets it to -1, and saveToXML writes the attribute only
 * for other values.
 */
package obnorix.SAML;

import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDumper;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMAttr;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;
import obnorix.XML.TElXMLNamespaceMap;
import obnorix.XML.TElXMLNodeSet;

public class TElSAMLScopingElement extends TElSAMLElement
{
	protected TElSAMLIDPListElement FIDPList;
	protected TElStringList FRequesterIDs = new TElStringList();
	/**
	 * setProxyCount rejects negative values, so -1 comes only from this initial value or from
	 * cleanup.
	 */
	protected int FProxyCount = -1;

	@Override
	public void loadFromXML(TElXMLDOMElement element)
	{
		// Tracing runs before the null check and is itself guarded against a null element.
		TElDumper dumper = SBDumper.Dumper;
		if (dumper != null &&
				dumper.getLevel().fpcOrdinal() != 0 &&
				element != null)
		{
			dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "SAMLCommon", "SBXMLSAMLProtocol", "TElSAMLScopingElement", "LoadFromXML", "Element: " + element.getInnerXML());
		}
		String NS = "urn:oasis:names:tc:SAML:2.0:protocol";

		if (element == null)
		{
			throw new EElSAMLError(725003, "No XML element available.");
		}

		// Only the local name is checked, not the namespace. A matching element clears earlier
		// state first, so loading twice does not add to old requester IDs.
		if (element.getLocalName().equals("Scoping"))
			clear();
		else
		{
			throw new EElSAMLError(725009, "Invalid XML element.: the element name is " + element.getLocalName() + ", expected: Scoping");
		}

		// Keeps a reference to the source element.
		FXMLElement = element;


		// The attribute goes through setProxyCount, so a negative value such as "-2" throws
		// instead of being stored.
		TElXMLDOMNode Attr = element.getAttributes().getNamedItem("ProxyCount");
		if (Attr != null)
			setProxyCount(SBStrUtils.strToInt(((TElXMLDOMAttr)Attr).getValue()));

		// If no IDPList child is found, FIDPList stays null as clear left it.
		TElXMLDOMElement idpListElement = SBXMLSAMLCore.samlFindChildElement(element, "IDPList", NS);
		if (idpListElement != null)
		{
			FIDPList = new TElSAMLIDPListElement();
			FIDPList.loadFromXML(idpListElement);
		}

		TElXMLNamespaceMap NSMap = new TElXMLNamespaceMap();
		TElXMLNodeSet childNodes = null;
		try
		{
			NSMap.addNamespace("samlp", NS);
			// RequesterID children are matched by the "samlp" prefix bound to the protocol
			// namespace in this map; only their text is stored.
			childNodes = element.selectNodes("samlp:RequesterID", NSMap);
			if (childNodes != null)
			{
				for (int i = 0, stop = childNodes.getCount() - 1; i <= stop; i++)
				{
					FRequesterIDs.add(((TElXMLDOMElement)childNodes.getNode(i)).getTextContent());
				}
			}
		}
		finally
		{
			// The node set and map are freed even if reading the text throws.
			Object[] o = new Object[1];
			o[0] = childNodes;
			SBUtils.freeAndNil(o);
			childNodes = (TElXMLNodeSet)o[0];
			o[0] = NSMap;
			SBUtils.freeAndNil(o);
			NSMap = (TElXMLNamespaceMap)o[0];
		}
	}

	static
	{
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	/**
	 * Frees the IDP list, which this object owns, empties the requester IDs and resets ProxyCount
	 * to the absent value -1.
	 */
	private final void cleanup()
	{
		Object[] os = new Object[1];
		os[0] = FIDPList;
		SBUtils.freeAndNil(os);
		FIDPList = (TElSAMLIDPListElement)os[0];
		FRequesterIDs.clear();
		FProxyCount = -1;
	}

	@Override
	public void Destroy()
	{
		// cleanup only empties the string list; here the list object itself is freed.
		cleanup();
		Object[] os = new Object[1];
		os[0] = FRequesterIDs;
		SBUtils.freeAndNil(os);
		FRequesterIDs = (TElStringList)os[0];
		super.Destroy();
	}

	@Override
	public void clear()
	{
		cleanup();
		super.clear();
	}

	public  TElSAMLIDPListElement getIDPList()
	{
		return FIDPList;
	}

	public  int getProxyCount()
	{
		return FProxyCount;
	}

	public  TElStringList getRequesterIDs()
	{
		return FRequesterIDs;
	}

	@Override
	public TElXMLDOMElement saveToXML(TElXMLDOMDocument document, TElXMLCustomFormatter customFormatter)
	{
		TElXMLDOMElement result;
		TElXMLDOMElement elem;
		TElDumper dumper = SBDumper.Dumper;

		if (dumper != null &&
			dumper.getLevel().fpcOrdinal() != 0 &&
			document != null)
		{
			dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "SAMLCommon", "SBXMLSAMLProtocol", "TElSAMLScopingElement", "SaveToXML", "Document: " + document.getInnerXML());
		}

		// The element is always created in the SAML 2.0 protocol namespace with FCustomPrefix.
		result = SBXMLSAMLCore.createElementNS(document, "urn:oasis:names:tc:SAML:2.0:protocol", "Scoping", FCustomPrefix);

		// For example, a ProxyCount of 0 writes ProxyCount="0", while -1 writes no attribute.
		if (FProxyCount != - 1)
			result.setAttribute("ProxyCount", SBStrUtils.intToStr(FProxyCount));

		// IDPList is written before the RequesterID elements.
		if (FIDPList != null)
			result.appendChild(FIDPList.saveToXML(document, customFormatter));

		for (int i = 0, stop_1 = FRequesterIDs.getCount() - 1; i <= stop_1 ; i++)
		{
			elem = SBXMLSAMLCore.createElementNS(document, "urn:oasis:names:tc:SAML:2.0:protocol", "RequesterID", FCustomPrefix);
			elem.setTextContent(FRequesterIDs.getString(i));
			result.appendChild(elem);
		}


		// The dumper is read again before the result trace.
		dumper = SBDumper.Dumper;
		if (dumper != null &&
			dumper.getLevel().fpcOrdinal() != 0 &&
			result != null)
		{
			dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "SAMLCommon", "SBXMLSAMLProtocol", "TElSAMLScopingElement", "SaveToXML", "Result: " + result.getInnerXML());
		}

		return result;
	}

	/**
	 * The object stored here is the one that the next clear or Destroy frees.
	 */
	public  void setIDPList(TElSAMLIDPListElement value)
	{
		FIDPList = value;
	}

	/**
	 * Zero is accepted; any negative value throws.
	 */
	public final void setProxyCount(int value)
	{
		if (value < 0)
			throw new EElSAMLError("Invalid attribute value");
		FProxyCount = value;
	}
}
