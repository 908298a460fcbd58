/*
 * Extends a subject query with an optional SessionIndex attribute and an optional
 * RequestedAuthnContext child in the SAML 2.0 protocol namespace. loadFromXML and saveToXML let
 * the base class handle the subject-query part, then read or write these two extras. The nested
 * requested-context object is freed by cleanup, which clear and Destroy both run.
 */
package obnorix.SAML;

import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDumper;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMAttr;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

public class TElSAMLAuthnQueryElement extends TElSAMLSubjectQueryAbstractType
{

	// Fields
	protected String FSessionIndex;
	/**
	 * Null when no RequestedAuthnContext was loaded or set; saveToXML then writes no such child.
	 */
	protected TElSAMLRequestedAuthnContextElement FRequestedAuthnContext;

	private final void cleanup()
	{
	Object[] temp = new Object[1];
	String[] strTemp = new String[1];
	    temp[0] = FRequestedAuthnContext;
		SBUtils.freeAndNil(temp);
	    FRequestedAuthnContext=(TElSAMLRequestedAuthnContextElement)temp[0];
		strTemp[0] = FSessionIndex; SBUtils.releaseString(strTemp);
        FSessionIndex=strTemp[0];
	}

    static 
    {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper()
	{
	}

	public TElSAMLAuthnQueryElement()
	{
		super();
		FElementName = "AuthnQuery";
		// Starts empty, so saveToXML writes no SessionIndex attribute until one is set or loaded.
		FSessionIndex = SBStrUtils.EmptyString;
	}

	@Override
	public void Destroy()
	{
		cleanup();
		super.Destroy();
	}

	@Override
	public void clear()
	{
		cleanup();
		super.clear();
	}

	// Properties
	public TElSAMLRequestedAuthnContextElement getRequestedAuthnContext()
	{
			return FRequestedAuthnContext;
	}

	/**
	 * The object given here is freed by a later clear or Destroy through cleanup.
	 */
	public void setRequestedAuthnContext(TElSAMLRequestedAuthnContextElement 
		Value)
	{
		FRequestedAuthnContext = Value;
	}

	public String getSessionIndex()
	{
			return FSessionIndex;
	}

	public void setSessionIndex(String Value)
	{
		FSessionIndex = Value;
	}

	// Methods
	@Override
	public void loadFromXML(TElXMLDOMElement elem)
	{
		super.loadFromXML(elem);

		// When the attribute is absent, FSessionIndex keeps its previous value.
		TElXMLDOMNode attrNode = elem.getAttributes().getNamedItem("SessionIndex");
		if (attrNode != null)
			FSessionIndex = ((TElXMLDOMAttr)attrNode).getValue();

		TElXMLDOMElement RACElem 
			= SBXMLSAMLCore.samlFindChildElement(elem, 
			"RequestedAuthnContext", "urn:oasis:names:tc:SAML:2.0:protocol");
		// The nested context parses itself from the found child; with no such child the field is
		// left as it was.
		if (RACElem != null)
		{
			FRequestedAuthnContext = new TElSAMLRequestedAuthnContextElement();
			FRequestedAuthnContext.loadFromXML(RACElem);
		}
	}

	@Override
	public TElXMLDOMElement saveToXML(TElXMLDOMDocument doc, 
		TElXMLCustomFormatter fmt)
	{
		TElXMLDOMElement elem = super.saveToXML(doc, fmt);

		// SessionIndex is written only when non-empty; an empty string produces no attribute at
		// all.
		if (!(FSessionIndex.equals(SBStrUtils.EmptyString)))
			elem.setAttribute("SessionIndex", FSessionIndex);

		// The nested context receives fmt along with doc.
		if (FRequestedAuthnContext != null)
			elem.appendChild(FRequestedAuthnContext.saveToXML(doc, fmt));

		TElDumper dumper = SBDumper.Dumper;
		if ((dumper != null) && (dumper.getLevel().fpcOrdinal() != 0) && (elem != null))
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", 
				"SAMLCommon", "SBXMLSAMLProtocol", "TElSAMLAuthnQueryElement", 
				"SaveToXML", "Result: " + elem.getInnerXML());
		return elem;
	}

}
