/*
 * Wraps one element child of a SOAP Header and reads and writes its actor, encodingStyle,
 * mustUnderstand, relay and role attributes directly on that DOM element, qualified by the SOAP
 * namespace URI given at construction. No attribute values are cached, so each getter reads the
 * element's current state and each setter changes the bound element itself. Every accessor needs
 * loadFromXML to have bound an element first and throws 729104 otherwise. Writing the block out
 * with saveToXML is refused.
 */
package obnorix.SOAP;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBUtils;
import obnorix.XML.TElXMLCustomElement;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;

public class TElXMLSOAPHeaderBlock extends TElXMLCustomElement
{
	/**
	 * Namespace URI used to qualify every attribute read or written here; it comes from the owning
	 * header's namespace.
	 */
	String FSOAPNamespaceURI;

	/**
	 * Records only the namespace; no element is bound until loadFromXML is called.
	 */
	public TElXMLSOAPHeaderBlock(String soapNamespace)
	{
		FSOAPNamespaceURI = soapNamespace;
	} // Create


	@Override
	public void Destroy()
	{
		// releaseString works on a one-element array, so the field is read back from the slot
		// before the base teardown.
		String[] fSOAPNamespaceURIOwner = new String[1];
		ArrayHelper.initStrings(fSOAPNamespaceURIOwner, 0);
		fSOAPNamespaceURIOwner[0] = FSOAPNamespaceURI;
		SBUtils.releaseString(fSOAPNamespaceURIOwner);
		FSOAPNamespaceURI = fSOAPNamespaceURIOwner[0];
		super.Destroy();
	}  // Destroy


	public final String getActor()
	{
		// Each accessor repeats this check because FXMLElement stays null until loadFromXML binds
		// an element.
		if (FXMLElement == null)
			throw (new EElXMLSOAPError(729104, "Header block is not loaded"));

		// The attribute is looked up in FSOAPNamespaceURI, so an actor attribute in any other
		// namespace is not seen.
		return FXMLElement.getAttributeNS(FSOAPNamespaceURI, "actor");
	}  // GetActor


	public final String getEncodingStyle()
	{
		if (FXMLElement == null)
			throw (new EElXMLSOAPError(729104, "Header block is not loaded"));

		return FXMLElement.getAttributeNS(FSOAPNamespaceURI, "encodingStyle");
	}  // GetEncodingStyle


	public final String getMustUnderstand()
	{
		if (FXMLElement == null)
			throw (new EElXMLSOAPError(729104, "Header block is not loaded"));

		return FXMLElement.getAttributeNS(FSOAPNamespaceURI, "mustUnderstand");
	}  // GetMustUnderstand


	public final String getRelay()
	{
		if (FXMLElement == null)
			throw (new EElXMLSOAPError(729104, "Header block is not loaded"));

		return FXMLElement.getAttributeNS(FSOAPNamespaceURI, "relay");
	}  // GetRelay


	public final String getRole()
	{
		if (FXMLElement == null)
			throw (new EElXMLSOAPError(729104, "Header block is not loaded"));

		return FXMLElement.getAttributeNS(FSOAPNamespaceURI, "role");
	}  // GetRole


	public String getSOAPNamespaceURI()
	{
		return FSOAPNamespaceURI;
	}  // GetSOAPNamespaceURI


	@Override
	public void loadFromXML(TElXMLDOMElement element)
	{
		// clear runs before the null check, so a call that fails with 725003 has still gone
		// through clear.
		clear();

		if (element == null)
			throw (new EElXMLSOAPError(725003, "No XML element available."));

		// The caller's element is kept by reference, not copied, so later setters change that
		// element in its own document.
		FXMLElement = element;
	}  // LoadFromXML


	@Override
	public TElXMLDOMElement saveToXML(TElXMLDOMDocument document, TElXMLCustomFormatter format)
	{
		// Each call throws 729093; the header block's attributes are changed only through the
		// setters on the bound element.
		throw (new EElXMLSOAPError(729093, "This operation is not supported"));
	}  //SaveToXML


	public final void setActor(String value)
	{
		if (FXMLElement == null)
			throw (new EElXMLSOAPError(729104, "Header block is not loaded"));

		// Writes the attribute on the bound element in the SOAP namespace, replacing any earlier
		// value there.
		FXMLElement.setAttributeNS(FSOAPNamespaceURI, "actor", value);
	}  // SetActor


	public final void setEncodingStyle(String value)
	{
		if (FXMLElement == null)
			throw (new EElXMLSOAPError(729104, "Header block is not loaded"));

		FXMLElement.setAttributeNS(FSOAPNamespaceURI, "encodingStyle", value);
	}  // SetEncodingStyle


	public final void setMustUnderstand(String value)
	{
		if (FXMLElement == null)
			throw (new EElXMLSOAPError(729104, "Header block is not loaded"));

		FXMLElement.setAttributeNS(FSOAPNamespaceURI, "mustUnderstand", value);
	}  // SetMustUnderstand


	public final void setRelay(String value)
	{
		if (FXMLElement == null)
			throw (new EElXMLSOAPError(729104, "Header block is not loaded"));

		FXMLElement.setAttributeNS(FSOAPNamespaceURI, "relay", value);
	}  // SetRelay


	public final void setRole(String value)
	{
		if (FXMLElement == null)
			throw (new EElXMLSOAPError(729104, "Header block is not loaded"));

		FXMLElement.setAttributeNS(FSOAPNamespaceURI, "role", value);
	}  // SetRole


	public static void fpc_init_typed_consts_helper()
	{
	}


	static
	{
		fpc_init_typed_consts_helper();
	}


	/**
	 * Leaves FSOAPNamespaceURI null, so attributes are read and written with a null namespace
	 * until a namespace is set.
	 */
	public TElXMLSOAPHeaderBlock()
	{
	}


}  // class TElXMLSOAPHeaderBlock
