/*
 * Models a wsse Reference element with two attributes, URI and ValueType. loadFromXML clears the
 * fields, checks the element's local name and namespace, and copies both attributes into fields.
 * saveToXML creates a new Reference element and writes only the attributes that are non-empty.
 * Destroy releases both strings before running the base Destroy.
 */
package obnorix.XMLSecurity;

import app.crypto.support.ArrayHelper;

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

	static
	{
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	/**
	 * Releases each string through a one-element array so releaseString can replace the field,
	 * then runs the base Destroy.
	 */
	public void Destroy()
	{
		String[] tempvar_FURI = new String[1];
		ArrayHelper.initStrings(tempvar_FURI, 0);
		tempvar_FURI[0] = FURI;
		SBUtils.releaseString(tempvar_FURI);
		FURI = tempvar_FURI[0];
		String[] tempvar_FValueType = new String[1];
		ArrayHelper.initStrings(tempvar_FValueType, 0);
		tempvar_FValueType[0] = FValueType;
		SBUtils.releaseString(tempvar_FValueType);
		FValueType = tempvar_FValueType[0];
		super.Destroy();
	}

	/**
	 * Both fields end up holding the same empty XML string instance.
	 */
	public void clear()
	{
		super.clear();
		FValueType = SBXMLDefs.EmptyXMLString;
		FURI = FValueType;
	}

	public void loadFromXML(TElXMLDOMElement aElement)
	{
		clear();
		if (aElement == null)
			throw new EElXMLWSSError(725003, "No XML element available.");
		// The local name must be Reference in the secext namespace; otherwise 725009 is thrown
		// after the fields are cleared.
		if ((0 != ArrayHelper.compareStrings(aElement.getLocalName(), "Reference")) || (0 != ArrayHelper.compareStrings(aElement.getNamespaceURI(), "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd")))
			throw new EElXMLWSSError(725009, "Invalid XML element.");
		FXMLElement = aElement;
		FURI = FXMLElement.getAttribStrings("URI");
		FValueType = FXMLElement.getAttribStrings("ValueType");
	}

	public TElXMLDOMElement saveToXML(TElXMLDOMDocument aDOMDocument, TElXMLCustomFormatter aFormatter)
	{
		TElXMLDOMElement result = null;
		if (aDOMDocument == null)
			throw new EElXMLWSSError(725002, "No XML document available.");
		// Each call replaces FXMLElement with a new element, which this method does not append to
		// the document.
		FXMLElement = aDOMDocument.createElementNS("http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd", "Reference");
		result = FXMLElement;
		// Null or empty values are skipped, so an unset URI produces no URI attribute at all.
		if ((FURI != null ? FURI.length() : 0) > 0)
			FXMLElement.setAttribStrings("URI", FURI);
		if ((FValueType != null ? FValueType.length() : 0) > 0)
			FXMLElement.setAttribStrings("ValueType", FValueType);
		return result;
	}

	public String getURI()
	{
		return FURI;
	}

	public void setURI(String value)
	{
		FURI = value;
	}

	public String getValueType()
	{
		return FValueType;
	}

	public void setValueType(String value)
	{
		FValueType = value;
	}

}
