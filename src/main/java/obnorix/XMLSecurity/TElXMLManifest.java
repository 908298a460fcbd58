/*
 * Holds an XML signature Manifest as an Id plus the list of references kept by the base class,
 * along with the DOM element last loaded from or written to. loadFromXML clears this state and
 * rebuilds it from an element's Reference children. saveToXML builds a new Manifest element from
 * the current state and records it as the stored element.
 */
package obnorix.XMLSecurity;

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

	public TElXMLManifest()
	{
		super();
		
		FID = SBXMLDefs.EmptyXMLString;
		FXMLElement = null;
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
		String[] idRef = new String[] { FID };
		SBUtils.releaseString(idRef);
		FID = idRef[0];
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
	
	public String getID()
	{
		return FID;
	}
	
	public TElXMLDOMElement getXMLElement()
	{
		return FXMLElement;
	}	

	/**
	 * True only when the Id is null or empty and no references are held.
	 */
	public final boolean isEmpty()
	{
		return (((FID == null ? 0 : FID.length()) == 0) && (getCount() <= 0));
	}	
	
	public final void loadFromXML(TElXMLDOMElement value)
	{
		TElXMLDOMNode child;
		TElXMLReference reference;
		
		// Clearing comes first, so a rejected element leaves the manifest empty rather than
		// holding earlier references.
		clear();
		
		if (value == null)
		{
			throw new EElXMLSecurityError(725006, "No XML element available.");
		}
		
		if ((ArrayHelper.compareStrings(value.getLocalName(), "Manifest") != 0) || (ArrayHelper.compareStrings(value.getNamespaceURI(), "http://www.w3.org/2000/09/xmldsig#") != 0 
			&& ArrayHelper.compareStrings(value.getPrefix(), "ds") != 0))
		{
			throw new EElXMLSecurityError(725009, "Invalid XML element: expected %s:%s element", "ds", "Manifest");
		}
		
		FXMLElement = value;
		FID = value.getAttribStrings("Id");
		
		child = value.getFirstChild();
		while (child != null)
		{
			// Only element children (type 1) named Reference that are in the xmldsig namespace or
			// carry the ds prefix are taken. Anything else is skipped without error.
			if ((child.getNodeType() == 1) && (ArrayHelper.compareStrings(child.getLocalName(), "Reference") == 0) 
				&& (ArrayHelper.compareStrings(child.getNamespaceURI(), "http://www.w3.org/2000/09/xmldsig#") == 0 
				|| ArrayHelper.compareStrings(child.getPrefix(), "ds") == 0)) 
			{
				// Each reference is added before it loads, so if its loadFromXML throws, the
				// partly loaded reference stays in the list.
				reference = new TElXMLReference();
				add(reference);
				reference.loadFromXML((TElXMLDOMElement)child);
			}

			child = child.getNextSibling();								
		}									
	}
	
	public final TElXMLDOMElement saveToXML(TElXMLDOMDocument document, TElXMLCustomFormatter formatter)
	{
		TElXMLDOMElement outElement;
		int I;
		int lastIndex;
		
		if (document == null)
		{
			throw new EElXMLSecurityError(725002, "No XML document available.");
		}
		
		outElement = document.createElementNS("http://www.w3.org/2000/09/xmldsig#", "Manifest");
		
		// The new element replaces any stored one before its children are added and before the
		// caller attaches it anywhere.
		FXMLElement = outElement;
		
		if ((FID == null ? 0 : FID.length()) > 0)
		{
			outElement.setAttribStrings("Id", FID);
		}

		lastIndex = getCount() - 1;
		I = 0;
		while (I <= lastIndex)
		{
			// References are appended through the formatter in index order, so the output keeps
			// the list's order.
			TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, formatter, outElement, getReference(I), document);
			I++;
		}

		return outElement;
	}
	
	public void setID(String value)
	{
		FID = value;
	}
	
	public void setXMLElement(TElXMLDOMElement value)
	{
		FXMLElement = value;
	}
}
