/*
 * Holds SOAP version constants, message texts, an Id attribute getter and setter, and a mapping
 * from version number to envelope namespace. Getter and setter scan attributes the same way. A
 * match is a DOM attribute node (type 2) whose local name is Id, ID or id, in either the 2000-12
 * SOAP security namespace or no namespace. The setter updates the first match in place, or adds a
 * namespaced Id attribute when none exists.
 */
package obnorix.SOAP;

import obnorix.Base.SBStrUtils;
import obnorix.XML.SBXMLDefs;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

public final class SBXMLSOAPCore
{

	public final static short SOAP_v1_1 = 1;

	public final static short SOAP_v1_2 = 2;
	
	static final String SSOAPBodyElementNotLoaded = "Body element is not loaded";
	public static final String SSOAPDocumentElementExists = "The XML document already contains a DocumentElement";
	static final String SSOAPEnvelopeBodyElementExists = "SOAP envelope already contain a Body element";
	static final String SSOAPEnvelopeHeaderElementExists = "SOAP envelope already contain a Header element";
	static final String SSOAPHeaderBlockNotLoaded = "Header block is not loaded";
	static final String SSOAPHeaderElementNotLoaded = "Header element is not loaded";
	public static final String SSOAPUnsupportedOperation = "This operation is not supported";
	
	/**
	 * Returns the first matching attribute's value, or "" when none matches. A null element throws
	 * code 725003.
	 */
	public static final String soapSecGetElementId(TElXMLDOMElement ElementToCheck)
	{
		String result = "";
		int i;
		TElXMLDOMNode Node;
		if (ElementToCheck == null)
		{
			throw new EElXMLSOAPError(725003, "No XML element available.");
		}
		{
			int ts = ElementToCheck.getAttributes().getCount() - 1;
			i = 0;
			if (i <= ts)
			{
				do
				{
					Node = ElementToCheck.getAttributes().getItem_2(i);
					if (Node.getNodeType() == (short)2)
					{
						// Only these three spellings match; other mixes such as iD do not.
						if ((Node.getLocalName().equals("Id")) || (Node.getLocalName().equals("ID")) || (Node.getLocalName().equals("id")))
						{
							// An empty namespace URI lets unqualified attributes match as well.
							if ((Node.getNamespaceURI().equals("http://schemas.xmlsoap.org/soap/security/2000-12")) || (SBStrUtils.stringIsEmpty(Node.getNamespaceURI())))
							{
								result = Node.getNodeValue();
								break;
							}
						}
					}
					i++;
				}
				while (i <= ts);
			}
		}
		return result;
	}
	
	/**
	 * Changes the first matching attribute and returns at once, so the fallback below runs only
	 * when nothing matched. A null element throws code 725003.
	 */
	public static final void soapSecSetElementId(TElXMLDOMElement ElementToSet, String Value)
	{
		int i;
		TElXMLDOMNode Node;
		if (ElementToSet == null)
		{
			throw new EElXMLSOAPError(725003, "No XML element available.");
		}
		{
			int ts = ElementToSet.getAttributes().getCount() - 1;
			i = 0;
			if (i <= ts)
			{
				do
				{
					Node = ElementToSet.getAttributes().getItem_2(i);
					if (Node.getNodeType() == (short)2)
					{
						if ((Node.getLocalName().equals("Id")) || (Node.getLocalName().equals("ID")) || (Node.getLocalName().equals("id")))
						{
							if ((Node.getNamespaceURI().equals("http://schemas.xmlsoap.org/soap/security/2000-12")) || (SBStrUtils.stringIsEmpty(Node.getNamespaceURI())))
							{
								Node.setNodeValue(Value);
								return;
							}
						}
					}
					i++;
				}
				while (i <= ts);
			}
		}
		// The new attribute always goes in the security namespace with local name Id.
		ElementToSet.setAttributeNS("http://schemas.xmlsoap.org/soap/security/2000-12", "Id", Value);
	}
	
	/**
	 * 1 gives the SOAP 1.1 envelope namespace and 2 gives the default 1.2 namespace from
	 * SBXMLDefs. Any other value, 0 for example, falls back to 1.1.
	 */
	public static final String getSOAPNamespaceURI(short SOAPVersion)
	{
		switch (SOAPVersion)
		{
		case 1:
			return "http://schemas.xmlsoap.org/soap/envelope/";
		case 2:
			return SBXMLDefs.xmlSOAPEnvelopeNamespace_v1_2.getDefaultVersion();
		default:
			return "http://schemas.xmlsoap.org/soap/envelope/";
		}
	}

	public SBXMLSOAPCore()
	{
		super();
	}
}
