/*
 * Keeps an ordered list of plain and encrypted SAML attributes and converts it to and from an
 * AttributeStatement element. loadFromXML rebuilds the list from the element's children, and
 * saveToXML writes it back under the SAML 2.0 assertion namespace. This object owns the entries in
 * FAttributes, and cleanup frees them on clear and on Destroy.
 */
package obnorix.SAML;

import obnorix.Base.ArrayList;
import obnorix.Base.SBDumper;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

public class TElSAMLAttributeStatementElement extends TElSAMLStatementAbstractType
{

	protected ArrayList FAttributes = new ArrayList();

	static 
	{
		fpc_init_typed_consts_helper();
	}
	public void loadFromXML(TElXMLDOMElement element)
	{
		if (element == null)
			throw new EElSAMLError((int)725003, "No XML element available.");
		// Only the local name is checked, so an AttributeStatement in any namespace is accepted.
		if (!(element.getLocalName().equals("AttributeStatement")))
			throw new EElSAMLError((int)725009, "Invalid XML element.");
		// Clearing first frees the earlier entries, so loading replaces the list instead of adding
		// to it.
		clear();
		FXMLElement = element;
		
		TElXMLDOMNode node;
		node = element.getFirstChild();
		while (node != null)
		{
			
			// Child nodes that are not elements, such as whitespace text, are skipped.
			if (node instanceof TElXMLDOMElement)
			{
				// Elements outside the SAML 2.0 assertion namespace are skipped silently. Inside
				// it, only Attribute and EncryptedAttribute are accepted, and any other local name
				// throws 725009.
				if (!(!node.getNamespaceURI().equals("urn:oasis:names:tc:SAML:2.0:assertion")))
				{
					
					TElSAMLAttributeType attr = null;
					if (node.getLocalName().equals("Attribute"))
						attr = new TElSAMLAttributeElement();
					else if (node.getLocalName().equals("EncryptedAttribute"))
						attr = new TElSAMLEncryptedAttributeElement();
					else
						throw new EElSAMLError((int)725009, "Invalid XML element.");
					attr.loadFromXML((TElXMLDOMElement)node);
					FAttributes.add(attr);
				}
			}
			node = node.getNextSibling();
		}
	}

	private final void cleanup()
	{
		
		int l;
		l = FAttributes.getCount() - 1;
		if (l >= 0)
		{
			int i;
			i = -1;
			do
			{
				i++;
				
				// Each entry is freed through freeAndNil before the list is emptied, so entries
				// must not be shared with other owners.
				Object[] RefObjTElSAMLAttributeType1 = new Object[] {(TElSAMLAttributeType)FAttributes.getItem(i)};
				SBUtils.freeAndNil(RefObjTElSAMLAttributeType1);
				TElSAMLAttributeType elt = (TElSAMLAttributeType)RefObjTElSAMLAttributeType1[0];
			}
			while (!(l <= i));
		}
		FAttributes.clear();
	}
	
	public static void fpc_init_typed_consts_helper()
	{
		}

	public void Destroy()
	{
		cleanup();
		Object[] RefObjFAttributes = new Object[] {FAttributes};
		SBUtils.freeAndNil(RefObjFAttributes);
		FAttributes = (ArrayList)RefObjFAttributes[0];
		super.Destroy();
	}

	/**
	 * The caller's object goes into the list as it is, and a later clear or Destroy frees it with
	 * the other entries.
	 */
	public final int addAttribute(TElSAMLAttributeType attr)
	{
		return FAttributes.add_2(attr);
	}

	public void clear()
	{
		cleanup();
		super.clear();
	}

	public final TElSAMLAttributeType getAttribute(int index)
	{
		return ((index >= 0) && (FAttributes.getCount() > index)) ? (TElSAMLAttributeType)FAttributes.getItem(index) : (TElSAMLAttributeType)null;
	}

	public final int getAttributeCount()
	{
		return FAttributes.getCount();
	}

	public final void removeAttribute(int index)
	{
		if ((index >= 0) && (FAttributes.getCount() > index))
			FAttributes.removeAt(index);
	}

	public TElXMLDOMElement saveToXML(TElXMLDOMDocument document, TElXMLCustomFormatter customFormatter)
	{
		TElXMLDOMElement result = null;
		// The whole document is logged before building and the result afterwards, both only when
		// tracing is on.
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) && (document != null))
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "SAMLCommon", "SBXMLSAMLCore", "TElSAMLAttributeStatementElement", "SaveToXML", "Document: " + document.getInnerXML());
		// The output always uses the SAML 2.0 assertion namespace with FCustomPrefix, whatever
		// namespace the statement was loaded from.
		result = SBXMLSAMLCore.createElementNS(document, "urn:oasis:names:tc:SAML:2.0:assertion", "AttributeStatement", FCustomPrefix);
		
		int l;
		l = FAttributes.getCount() - 1;
		if (l >= 0)
		{
			int i;
			i = -1;
			do
			{
				// Each child is given this statement's FCustomPrefix before it is serialized,
				// replacing its own prefix, so the children share the parent's prefix.
				i++;
				
				((TElSAMLAttributeType)FAttributes.getItem(i)).setCustomPrefix(FCustomPrefix);
				result.appendChild(((TElSAMLAttributeType)FAttributes.getItem(i)).saveToXML(document, customFormatter));
			}
			while (!(l <= i));
		}
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) && (result != null))
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "SAMLCommon", "SBXMLSAMLCore", "TElSAMLAttributeStatementElement", "SaveToXML", "Result: " + result.getInnerXML());
		return result;
	}
}
