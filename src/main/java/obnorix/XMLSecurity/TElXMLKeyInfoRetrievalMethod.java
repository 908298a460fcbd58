/*
 * Reads and writes a RetrievalMethod element of an XML signature, keeping only its Type and URI
 * attribute values as strings that callers can also set directly.
 */
package obnorix.XMLSecurity;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBUtils;
import obnorix.XML.EElXMLError;
import obnorix.XML.SBXMLDefs;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

public class TElXMLKeyInfoRetrievalMethod extends TElXMLKeyInfoItem
{
	String FDataType;
	String FURI;

	public TElXMLKeyInfoRetrievalMethod()
	{
		super();
		
		FDataType = SBXMLDefs.EmptyXMLString;
		FURI = SBXMLDefs.EmptyXMLString;
	}

	static public void fpc_init_typed_consts_helper()
	{
		// Do nothing.
	}

	static 
	{
		fpc_init_typed_consts_helper();
	}	
	
	@Override
	public void Destroy()
	{
		String[] dataTypeRef = new String[] { FDataType };
		SBUtils.releaseString(dataTypeRef);
		FDataType = dataTypeRef[0];
		String[] uriRef = new String[] { FURI };
		SBUtils.releaseString(uriRef);
		FURI = uriRef[0];
		
		super.Destroy();
	}
	
	public String getDataType()
	{
		return FDataType;
	}
	
	public String getURI()
	{
		return FURI;
	}	
	
	@Override
	public void loadFromXML(TElXMLDOMNode node)
	{
		TElXMLDOMElement inEl;		
		java.lang.String localName;		
		
		if (node == null)
		{
			throw new EElXMLError(725003, "No XML element available.");
		}		
		
		localName = "RetrievalMethod";
		
		// Accepts only an element named RetrievalMethod that is in the xmldsig namespace or
		// carries the ds prefix. Child elements are not read.
		if ((!(node instanceof TElXMLDOMElement))
			|| ((ArrayHelper.compareStrings(node.getLocalName(), localName) != 0)
			|| ((ArrayHelper.compareStrings(node.getNamespaceURI(), "http://www.w3.org/2000/09/xmldsig#")) != 0) && (ArrayHelper.compareStrings(node.getPrefix(), "ds") != 0)))
		{
			throw new EElXMLError(725009, "Invalid XML element: expected %s:%s element", "ds", localName);
		}
		
		inEl = (TElXMLDOMElement)node;				
		
		// Both values are taken as getAttribStrings returns them, with no check that either
		// attribute is present.
		FDataType = inEl.getAttribStrings("Type");	
		FURI = inEl.getAttribStrings("URI");
	}

	@Override
	public TElXMLDOMNode saveToXML(TElXMLDOMDocument document, TElXMLCustomFormatter formatter)
	{
		TElXMLDOMElement outEl;
		
		// The formatter is not used, and the element is returned unattached for the caller to
		// place.
		outEl = document.createElementNS("http://www.w3.org/2000/09/xmldsig#", "RetrievalMethod");				
		// A value that is null or empty is left out entirely, so no empty Type or URI attribute is
		// ever written.
		if ((FDataType == null ? 0 : FDataType.length()) > 0)
		{
			outEl.setAttribStrings("Type", FDataType);
		}
		
		if ((FURI == null ? 0 : FURI.length()) > 0)
		{
			outEl.setAttribStrings("URI", FURI);
		}			
		
		return outEl;
	}
	
	public void setDataType(String value)
	{
		FDataType = value;
	}
	
	public void setURI(String value)
	{
		FURI = value;
	}
}
