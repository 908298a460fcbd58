/*
 * Wraps one child element of a SOAP header and reads or writes its SOAP-level attributes (actor,
 * role, mustUnderstand, relay, encodingStyle), each qualified by the SOAP namespace given at
 * construction. The wrapper builds no XML of its own: loadFromXML only attaches an existing
 * element, and saveToXML always throws. Every attribute getter and setter needs an attached
 * element and throws when there is none.
 */
package obnorix.XMLSecurity;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBUtils;
import obnorix.XML.TElXMLCustomElement;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;

public class TElXMLSOAPHeaderBlock extends TElXMLCustomElement
{
	/**
	 * Namespace used to qualify every attribute this class reads or writes. It is left unset when
	 * the no-argument constructor is used.
	 */
	String FSOAPNamespaceURI;
	public final String getActor()
	{
		String result = "";
		if (FXMLElement == null)
			throw new EElXMLSOAPError(729104, "Header block is not loaded");
		// The attribute is looked up by namespace and local name together, so an "actor" attribute
		// in any other namespace is not seen.
		result = FXMLElement.getAttributeNS(FSOAPNamespaceURI, "actor");
		return result;
	}
	
	public final String getEncodingStyle()
	{
		String result = "";
		if (FXMLElement == null)
			throw new EElXMLSOAPError(729104, "Header block is not loaded");
		result = FXMLElement.getAttributeNS(FSOAPNamespaceURI, "encodingStyle");
		return result;
	}
	
	public final String getMustUnderstand()
	{
		String result = "";
		if (FXMLElement == null)
			throw new EElXMLSOAPError(729104, "Header block is not loaded");
		result = FXMLElement.getAttributeNS(FSOAPNamespaceURI, "mustUnderstand");
		return result;
	}
	
	public final String getRelay()
	{
		String result = "";
		if (FXMLElement == null)
			throw new EElXMLSOAPError(729104, "Header block is not loaded");
		result = FXMLElement.getAttributeNS(FSOAPNamespaceURI, "relay");
		return result;
	}
	
	public final String getRole()
	{
		String result = "";
		if (FXMLElement == null)
			throw new EElXMLSOAPError(729104, "Header block is not loaded");
		result = FXMLElement.getAttributeNS(FSOAPNamespaceURI, "role");
		return result;
	}
	
	public String getSOAPNamespaceURI()
	{
		String result;
		result = FSOAPNamespaceURI;
		return result;
	}
	
	public void loadFromXML(TElXMLDOMElement Element)
	{
		// Earlier state is cleared before the null check, so passing null throws only after that
		// state has been discarded.
		clear();
		if (Element == null)
			throw new EElXMLSOAPError(725003, "No XML element available.");
		// Stores the given element. The setters below then change attributes on this element
		// inside its own document.
		FXMLElement = Element;
	}
	
	public TElXMLDOMElement saveToXML(TElXMLDOMDocument Document, TElXMLCustomFormatter Formatter)
	{
		// Header blocks can only be edited in place through their attached element. They cannot be
		// serialized from this wrapper.
		throw new EElXMLSOAPError(729093, "This operation is not supported");
	}
	
	public final void setActor(String actor)
	{
		if (FXMLElement == null)
			throw new EElXMLSOAPError(729104, "Header block is not loaded");
		// All setters follow this pattern: the namespace-qualified attribute on the attached
		// element is added or overwritten with the given value.
		FXMLElement.setAttributeNS(FSOAPNamespaceURI, "actor", actor);
	}
	
	public final void setEncodingStyle(String encodingStyle)
	{
		if (FXMLElement == null)
			throw new EElXMLSOAPError(729104, "Header block is not loaded");
		FXMLElement.setAttributeNS(FSOAPNamespaceURI, "encodingStyle", encodingStyle);
	}
	
	public final void setMustUnderstand(String mustUnderstand)
	{
		if (FXMLElement == null)
			throw new EElXMLSOAPError(729104, "Header block is not loaded");
		FXMLElement.setAttributeNS(FSOAPNamespaceURI, "mustUnderstand", mustUnderstand);
	}
	
	public final void setRelay(String relay)
	{
		if (FXMLElement == null)
			throw new EElXMLSOAPError(729104, "Header block is not loaded");
		FXMLElement.setAttributeNS(FSOAPNamespaceURI, "relay", relay);
	}
	
	public final void setRole(String role)
	{
		if (FXMLElement == null)
			throw new EElXMLSOAPError(729104, "Header block is not loaded");
		FXMLElement.setAttributeNS(FSOAPNamespaceURI, "role", role);
	}
	
	public TElXMLSOAPHeaderBlock() {}
	
	/**
	 * The namespace passed here governs every later attribute read and write. TElXMLSOAPHeader
	 * passes its own namespace URI.
	 */
	public TElXMLSOAPHeaderBlock(String SOAPNamespaceURI)
	{
		FSOAPNamespaceURI = SOAPNamespaceURI;
	}
	
	
	
	
	
	/**
	 * The namespace string goes through a one-slot array so that releaseString can write its
	 * result back. That result is stored in the field before the parent Destroy runs.
	 */
	public void Destroy()
	{
		String[] tempStrArray = new String[1];
		ArrayHelper.initStrings(tempStrArray, 0);
		tempStrArray[0] = FSOAPNamespaceURI;
		SBUtils.releaseString(tempStrArray);
		FSOAPNamespaceURI = tempStrArray[0];
		super.Destroy();
	}
	
	
}
