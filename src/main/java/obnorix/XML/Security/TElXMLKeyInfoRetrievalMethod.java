/*
 * Holds the Type and URI attributes of an XML Signature RetrievalMethod element, reading them in
 * loadFromXML and writing them back in saveToXML.
 */
package obnorix.XML.Security;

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

/**
 * Both strings start empty and are replaced on each successful load by whatever getAttribStrings
 * returns.
 */
String FDataType = SBXMLDefs.EmptyXMLString;

String FURI = SBXMLDefs.EmptyXMLString;

static
{
	fpc_init_typed_consts_helper();
}

@Override
public void loadFromXML(TElXMLDOMNode AElement)
{
if (AElement == null)
  throw new EElXMLError(725003, "No XML element available.");
// Rejects anything that is not an element named RetrievalMethod in the signature namespace or with
// the ds prefix.
if (!(AElement instanceof TElXMLDOMElement) || !AElement.getLocalName().equals("RetrievalMethod") || (!AElement.getNamespaceURI().equals("http://www.w3.org/2000/09/xmldsig#") && !AElement.getPrefix().equals("ds")))
  throw new EElXMLError(725009, "Invalid XML element: expected %s:%s element", "ds", "RetrievalMethod");

TElXMLDOMElement el = (TElXMLDOMElement)AElement;
FDataType = el.getAttribStrings("Type");
FURI = el.getAttribStrings("URI");
}


public TElXMLKeyInfoRetrievalMethod()
{
	super();
}

public static void fpc_init_typed_consts_helper()
{
}

@Override
public void Destroy() 
{
	// Each string is released through a one-element holder and the result is stored back before
	// the base class is destroyed.
	String[] dataType_ = new String[1];
	ArrayHelper.initStrings(dataType_, 0);
	dataType_[0] = FDataType;
	SBUtils.releaseString(dataType_);
	FDataType = dataType_[0];
	String[] uri_ = new String[1];
	ArrayHelper.initStrings(uri_, 0);
	uri_[0] = FURI;
	SBUtils.releaseString(uri_);
	FURI = uri_[0];

	super.Destroy();
}

public String getDataType() { return FDataType; }

public String getURI() { return FURI; }

@Override
public TElXMLDOMNode saveToXML(TElXMLDOMDocument ADocument, TElXMLCustomFormatter AFormatter)
{
	TElXMLDOMElement result = ADocument.createElementNS("http://www.w3.org/2000/09/xmldsig#", "RetrievalMethod");

	// Attributes are written only when non-empty, so a null or empty value leaves the attribute
	// out rather than writing it blank.
	if ((FDataType != null) && (FDataType.length() > 0))
		result.setAttribStrings("Type", FDataType);

	if ((FURI != null) && (FURI.length() > 0))
		result.setAttribStrings("URI", FURI);

	return result;
}

public void setDataType(String Value) { FDataType = Value; }

public void setURI(String Value) { FURI = Value; }
}
