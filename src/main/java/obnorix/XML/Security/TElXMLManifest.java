/*
 * Models an XML Signature Manifest: an Id plus the list of Reference items it inherits from the
 * reference list base. loadFromXML clears that state, then builds one reference for each Reference
 * child. saveToXML creates a new Manifest element, appends every stored reference through the
 * formatter and records the element in FXMLElement.
 */
package obnorix.XML.Security;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBUtils;
import obnorix.XML.EElXMLSecurityError;
import obnorix.XML.SBXMLDefs;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

public class TElXMLManifest extends TElXMLReferenceList
{
protected String FID;
protected TElXMLDOMElement FXMLElement;

static
{
	fpc_init_typed_consts_helper();
}

public final void loadFromXML(TElXMLDOMElement AElement)
{
// Clearing comes first, so even a call that then fails on a null or wrong element leaves the
// manifest empty.
clear();

if (AElement == null)
  throw new EElXMLSecurityError(725006, "No XML element available.");
if (!AElement.getLocalName().equals("Manifest") || (!AElement.getNamespaceURI().equals("http://www.w3.org/2000/09/xmldsig#") && !AElement.getPrefix().equals("ds")))
  throw new EElXMLSecurityError(725009, "Invalid XML element: expected %s:%s element", "ds", "Manifest");

FXMLElement = AElement;
FID = AElement.getAttribStrings("Id");

TElXMLDOMNode n = AElement.getFirstChild();
while (n != null)
{
	// Children that are not Reference elements in the signature namespace or with the ds prefix
	// are skipped without error.
	if ((n.getNodeType() == 1) && (n.getLocalName().equals("Reference")) && (n.getNamespaceURI().equals("http://www.w3.org/2000/09/xmldsig#") || n.getPrefix().equals("ds")))
	{
		TElXMLReference ref = new TElXMLReference();
		// The reference joins the list before it is parsed, so if parsing throws it stays in the
		// list.
		add(ref);
		ref.loadFromXML((TElXMLDOMElement)n);
	}
	n = n.getNextSibling();
}
}


public TElXMLManifest()
{
	super();

	FID = SBXMLDefs.EmptyXMLString;
	FXMLElement = null;
}

public static void fpc_init_typed_consts_helper()
{
}

@Override
public void Destroy() 
{
	String[] id_ = new String[1];
	ArrayHelper.initStrings(id_, 0);
	id_[0] = FID;
	SBUtils.releaseString(id_);
	FID = id_[0];
	FXMLElement = null;

	super.Destroy();
}

@Override
public void clear() 
{
	super.clear();

	FID = SBXMLDefs.EmptyXMLString;
	FXMLElement = null;
}

public String getID() { return FID; }

public TElXMLDOMElement getXMLElement() { return FXMLElement; }

public final boolean isEmpty() 
{
	// True only when there is no Id and no references; an Id alone makes the manifest non-empty.
	return ((FID == null) || (FID.length() == 0)) && (getCount() <= 0);
}

public final TElXMLDOMElement saveToXML(TElXMLDOMDocument ADocument, TElXMLCustomFormatter AFormatter)
{
	if (ADocument == null)
	  throw new EElXMLSecurityError(725002, "No XML document available.");

	TElXMLDOMElement in = ADocument.createElementNS("http://www.w3.org/2000/09/xmldsig#", "Manifest");
	FXMLElement = in;
	if ((FID != null) && (FID.length() > 0))
		in.setAttribStrings("Id", FID);

	int i;
	// With 3 references stop is 2 and i runs 0, 1, 2; with none, stop is -1 and the loop body
	// never runs.
	final int stop = getCount() - 1;
	i = 0;
	if (i <= stop)
		do
		{
			TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, AFormatter, in, getReference(i), ADocument);
			i++;
		}
		while (i <= stop);
	return in;
}

public void setID(String Value) 
{
	FID = Value;
}

public void setXMLElement(TElXMLDOMElement Value) 
{
	FXMLElement = Value;
}

}
