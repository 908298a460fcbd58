/*
 * Holds the Attribute children of a SAML attribute query, on top of the subject-query fields
 * handled by TElSAMLSubjectQueryAbstractType. loadFromXML lets the base class read the element and
 * then appends one TElSAMLAttributeElement per saml:Attribute node. saveToXML lets the base build
 * the element and appends each stored attribute in list order. The index-based members all work on
 * the shared FAttributes list.
 */
package obnorix.SAML;

import obnorix.Base.ArrayList;
import obnorix.Base.SBDumper;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLNamespaceMap;
import obnorix.XML.TElXMLNodeSet;

public class TElSAMLAttributeQueryElement extends TElSAMLSubjectQueryAbstractType
{

	protected ArrayList FAttributes;

	static 
	{
		fpc_init_typed_consts_helper();
	}
	public TElSAMLAttributeQueryElement()
	{
		super();
		FAttributes = new ArrayList();
		FElementName = "AttributeQuery";
	}

	private final void cleanup()
	{
		
		// Only the list contents are handed off here, and FAttributes stays assigned, so the list
		// can be reused after clear and clearAttributes.
		SBXMLSAMLCore.freeList(FAttributes);
	}
	
	public static void fpc_init_typed_consts_helper()
	{
		}

	public void Destroy()
	{
		cleanup();
		// The one-element array lets freeAndNil write back a new reference, which is then copied
		// into FAttributes; cleanup has already emptied the entries.
		Object[] RefObjFAttributes = new Object[] {FAttributes};
		SBUtils.freeAndNil(RefObjFAttributes);
		FAttributes = (ArrayList)RefObjFAttributes[0];
		super.Destroy();
	}

	public final int addAttribute()
	{
		return FAttributes.add_2(new TElSAMLAttributeElement());
	}

	public void clear()
	{
		cleanup();
		super.clear();
	}

	public final void clearAttributes()
	{
		cleanup();
	}

	public final TElSAMLAttributeElement getAttribute(int index)
	{
		// Out-of-range indices yield null instead of throwing: with two attributes, both index 2
		// and index -1 return null.
		return ((index >= 0) && (FAttributes.getCount() > index)) ? (TElSAMLAttributeElement)FAttributes.getItem(index) : (TElSAMLAttributeElement)null;
	}

	public final int getAttributeCount()
	{
		return FAttributes.getCount();
	}

	public void loadFromXML(TElXMLDOMElement element)
	{
		super.loadFromXML(element);
		TElXMLNamespaceMap nsmap = new TElXMLNamespaceMap();
		TElXMLNodeSet nl = null;
		try
		{
			nsmap.addNamespace("saml", "urn:oasis:names:tc:SAML:2.0:assertion");
			// Only nodes matching saml:Attribute are read, with the saml prefix bound to the SAML
			// 2.0 assertion namespace.
			nl = element.selectNodes("saml:Attribute", nsmap);
			if (nl != null)
			{
				
				int l;
				// The do-while visits 0 to l inclusive, so with three nodes l is 2 and i takes 0,
				// 1 and 2; the l >= 0 guard keeps an empty set from entering the loop.
				l = nl.getCount() - 1;
				if (l >= 0)
				{
					int i;
					i = -1;
					do
					{
						i++;
						
						TElSAMLAttributeElement attr = new TElSAMLAttributeElement();
						attr.loadFromXML((TElXMLDOMElement)nl.getNode(i));
						FAttributes.add(attr);
					}
					while (!(l <= i));
				}
			}
		}
		finally
		{
			// The finally block releases the node set and the namespace map even when an attribute
			// fails to load.
			Object[] RefObjnl = new Object[] {nl};
			SBUtils.freeAndNil(RefObjnl);
			nl = (TElXMLNodeSet)RefObjnl[0];
			Object[] RefObjnsmap = new Object[] {nsmap};
			SBUtils.freeAndNil(RefObjnsmap);
			nsmap = (TElXMLNamespaceMap)RefObjnsmap[0];
		}
	}

	public final void removeAttribute(int index)
	{
		// Out-of-range indices are ignored silently.
		if ((index >= 0) && (FAttributes.getCount() > index))
			FAttributes.removeAt(index);
	}

	public TElXMLDOMElement saveToXML(TElXMLDOMDocument document, TElXMLCustomFormatter customFormatter)
	{
		TElXMLDOMElement result = null;
		result = super.saveToXML(document, customFormatter);
		
		int l;
		l = FAttributes.getCount() - 1;
		if (l >= 0)
		{
			int i;
			i = -1;
			do
			{
				i++;
				
				result.appendChild(((TElSAMLAttributeElement)FAttributes.getItem(i)).saveToXML(document, customFormatter));
			}
			while (!(l <= i));
		}
		// Tracing runs only when a dumper exists and its level ordinal is nonzero.
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) && (result != null))
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "SAMLCommon", "SBXMLSAMLProtocol", "TElSAMLAttributeQueryElement", "SaveToXML", "Result: " + result.getInnerXML());
		return result;
	}
}
