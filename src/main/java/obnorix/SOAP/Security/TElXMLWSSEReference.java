/*
 * Holds a WS-Security Reference as its URI and ValueType attribute strings. loadFromXML checks the
 * element's local name and namespace and copies both attributes. saveToXML creates a new Reference
 * element carrying them, so a parsed reference can be changed through the setters and written
 * back.
 */
package obnorix.SOAP.Security;

import obnorix.Base.SBUtils;
import obnorix.XML.SBXMLDefs;
import obnorix.XML.TElXMLCustomElement;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;

public class TElXMLWSSEReference extends TElXMLCustomElement
{
	protected String FURI;
	protected String FValueType;

	/**
	 * The fields stay null until clear or loadFromXML runs, and saveToXML copes with that by
	 * skipping null attributes.
	 */
	public TElXMLWSSEReference()
	{
	}

	@Override
	public void Destroy()
	{
		String[] fURI = new String[] { FURI };
		SBUtils.releaseString(fURI);
		FURI = fURI[0];
		String[] fValueType = new String[] { FValueType };
		SBUtils.releaseString(fValueType);
		FValueType = fValueType[0];
		super.Destroy();
	}

	@Override
	public void clear()
	{
		super.clear(); 
		FURI = SBXMLDefs.EmptyXMLString; 
		FValueType = SBXMLDefs.EmptyXMLString; 
	}

	public String getURI()
	{
		return FURI;
	}

	public String getValueType()
	{
		return FValueType;
	}

	@Override
	public void loadFromXML(TElXMLDOMElement AElement)
	{
		// The fields are reset before validation, so a rejected element leaves the object cleared.
		clear();
		if (AElement == null)
			throw new EElXMLWSSError(725003, "No XML element available.");
		if (!(AElement.getLocalName().equals("Reference")) || !(AElement.getNamespaceURI().equals("http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd")))
			throw new EElXMLWSSError(725009, "Invalid XML element.");
		FXMLElement = AElement;
		FURI = AElement.getAttribStrings("URI");
		FValueType = FXMLElement.getAttribStrings("ValueType");
	}

	@Override
	public TElXMLDOMElement saveToXML(TElXMLDOMDocument ADocument, TElXMLCustomFormatter AFormatter)
	{
		if (ADocument == null)
			throw new EElXMLWSSError(725002, "No XML document available.");

		// Each call creates a new element and replaces the current one. Empty or null fields
		// produce no attribute.
		TElXMLDOMElement result = 
			ADocument.createElementNS("http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd", "Reference");
		FXMLElement = result;
		if (FURI != null && FURI.length() > 0)
			FXMLElement.setAttribStrings("URI", FURI);
		if (FValueType != null && FValueType.length() > 0)
			FXMLElement.setAttribStrings("ValueType", FValueType);

		return result;
	}

	public void setURI(String Value)
	{
		FURI = Value;
	}

	public void setValueType(String Value)
	{
		FValueType = Value;
	}
}
