/*
 * Holds a SAML authentication statement, read from and written to an XML DOM element: the
 * authentication instant, an optional session index and expiry, an optional subject locality and
 * an authentication context. loadFromXML accepts the element names AuthnStatement and
 * AuthenticationStatement and the attribute names AuthnInstant and AuthenticationInstant, clearing
 * the object before it reads. saveToXML always writes an AuthnStatement in the SAML 2.0 assertion
 * namespace. The context and subject objects are created with the instance and only cleared by
 * clear, the locality is created on load and freed on clear, and Destroy frees all of them.
 */
package obnorix.SAML;

import java.util.Date;

import obnorix.Base.SBDateUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMAttr;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

public class TElSAMLAuthnStatementElement extends TElSAMLStatementAbstractType {
	protected Date FAuthnInstant;
	/**
	 * Created with the instance and kept across clear; loadFromXML replaces it with a new object
	 * when an AuthnContext child is found.
	 */
	protected TElSAMLAuthnContextElement FAuthnContext = new TElSAMLAuthnContextElement();
	protected String FSessionIndex;
	protected Date FSessionNotOnOrAfter;
	/**
	 * Filled only from a Subject child in the SAML 1.0 assertion namespace; saveToXML does not
	 * write it.
	 */
	protected TElSAMLSubjectElement FSubject = new TElSAMLSubjectElement();
	protected TElSAMLSubjectLocalityElement FSubjectLocality;

	/**
	 * The null and name checks run before clear, so a rejected element leaves the current state
	 * untouched.
	 */
	public void loadFromXML(TElXMLDOMElement aElement) 
	{
		TElXMLDOMNode xmlNode;
		TElXMLDOMElement xmlElement;
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && aElement != null)
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "SAMLCommon", "SBXMLSAMLCore", "TElSAMLAuthnStatementElement", "LoadFromXML", "Element: " + aElement.getInnerXML());
		if (aElement == null) 
			throw new EElSAMLError(725003, "No XML element available.");
		if (!(aElement.getLocalName().equals("AuthnStatement") || aElement.getLocalName().equals("AuthenticationStatement"))) 
			throw new EElSAMLError(725009, "Invalid XML element.");
		this.clear();
		this.FXMLElement = aElement;
		xmlNode = aElement.getAttributes().getNamedItem("AuthnInstant");
		// Falls back to the AuthenticationInstant name; if neither name is present the error is
		// thrown after clear has already emptied the object.
		if (xmlNode == null)
			xmlNode = aElement.getAttributes().getNamedItem("AuthenticationInstant");
		if (xmlNode == null) 
			throw new EElSAMLError("Missing required attribute");
		FAuthnInstant = SBXMLUtils.xmlStringToDateTime(((TElXMLDOMAttr)xmlNode).getValue());
		xmlNode = aElement.getAttributes().getNamedItem("SessionIndex");
		if (xmlNode != null)
			FSessionIndex = ((TElXMLDOMAttr)xmlNode).getValue();
		xmlNode = aElement.getAttributes().getNamedItem("SessionNotOnOrAfter");
		if (xmlNode != null)
			FSessionNotOnOrAfter = SBXMLUtils.xmlStringToDateTime(((TElXMLDOMAttr)xmlNode).getValue());
		xmlElement = SBXMLSAMLCore.samlFindChildElement(aElement, "SubjectLocality", "urn:oasis:names:tc:SAML:2.0:assertion");
		if (xmlElement != null) 
		{
			FSubjectLocality = new TElSAMLSubjectLocalityElement();
			FSubjectLocality.loadFromXML(xmlElement);
		}

		xmlElement = SBXMLSAMLCore.samlFindChildElement(aElement, "Subject", "urn:oasis:names:tc:SAML:1.0:assertion");
		if (xmlElement != null) 
			FSubject.loadFromXML(xmlElement);

		xmlElement = SBXMLSAMLCore.samlFindChildElement(aElement, "AuthnContext", "urn:oasis:names:tc:SAML:2.0:assertion");
		// AuthnContext is required for AuthnStatement but optional for AuthenticationStatement,
		// where FAuthnContext keeps the object that clear emptied.
		if (xmlElement == null) 
		{
			if (!aElement.getLocalName().equals("AuthenticationStatement")) 
				throw new EElSAMLError(725009, "Invalid XML element.");
		}
		else 
		{
			FAuthnContext = new TElSAMLAuthnContextElement();
			FAuthnContext.loadFromXML(xmlElement);
		}

	}

	/**
	 * Always emits AuthnStatement and AuthnInstant, whichever names were loaded, and gives each
	 * child this element's custom prefix before saving it.
	 */
	public TElXMLDOMElement saveToXML(TElXMLDOMDocument aOwnerDocument, TElXMLCustomFormatter aFormatter) 
	{
		TElXMLDOMElement result;
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && aOwnerDocument != null)
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "SAMLCommon", "SBXMLSAMLCore", "TElSAMLAuthnStatementElement", "SaveToXML", "Document: " + aOwnerDocument.getInnerXML());
		result = SBXMLSAMLCore.createElementNS(aOwnerDocument, "urn:oasis:names:tc:SAML:2.0:assertion", "AuthnStatement", this.FCustomPrefix);
		result.setAttribute("AuthnInstant", SBXMLSAMLCore.dateTimeToString(FAuthnInstant));
		// Both null and empty count as absent here.
		if (FSessionIndex != null && !FSessionIndex.equals(SBStrUtils.EmptyString)) 
			result.setAttribute("SessionIndex", FSessionIndex);
		// isEmptyDateTime decides absence; cleanup sets this field to null.
		if (!SBDateUtils.isEmptyDateTime(FSessionNotOnOrAfter))
			result.setAttribute("SessionNotOnOrAfter", SBXMLSAMLCore.dateTimeToString(FSessionNotOnOrAfter));
		if (FSubjectLocality != null) 
		{
			FSubjectLocality.setCustomPrefix(this.FCustomPrefix);
			result.appendChild(FSubjectLocality.saveToXML(aOwnerDocument, aFormatter));
		}
		// The context is written unconditionally, so FAuthnContext must be non-null when saving.
		FAuthnContext.setCustomPrefix(this.FCustomPrefix);
		result.appendChild(FAuthnContext.saveToXML(aOwnerDocument, aFormatter));
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "SAMLCommon", "SBXMLSAMLCore", "TElSAMLAuthnStatementElement", "SaveToXML", "Result: " + result.getInnerXML());
		return result;
	}

	/**
	 * The context and subject are cleared in place rather than freed, so they survive clear. The
	 * locality is freed, the session index released and the expiry nulled, while FAuthnInstant is
	 * left as it was.
	 */
	private void cleanup() 
	{
		FAuthnContext.clear();
		FSubject.clear();
		Object[] temp;
		temp = new Object[] { FSubjectLocality };
		SBUtils.freeAndNil(temp);
		FSubjectLocality = (TElSAMLSubjectLocalityElement)temp[0];
		String[] stringRef = new String[] { FSessionIndex };
		SBUtils.releaseString(stringRef);
		FSessionIndex = stringRef[0];
		FSessionNotOnOrAfter = null;
	}

	static 
	{
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	/**
	 * Frees the two children that cleanup only clears, then hands off to the base Destroy.
	 */
	public void Destroy() 
	{
		this.cleanup();
		Object[] temp;
		temp = new Object[] { FAuthnContext };
		SBUtils.freeAndNil(temp);
		FAuthnContext = (TElSAMLAuthnContextElement)temp[0];
		temp = new Object[] { FSubject };
		SBUtils.freeAndNil(temp);
		FSubject = (TElSAMLSubjectElement)temp[0];
		super .Destroy();
	}

	public void clear() 
	{
		this.cleanup();
		super .clear();
	}

	public TElSAMLAuthnContextElement getAuthnContext()
	{
		return FAuthnContext;
	}

	public Date getAuthnInstant()
	{
		return FAuthnInstant;
	}

	public String getSessionIndex()
	{
		return FSessionIndex;
	}

	public Date getSessionNotOnOrAfter()
	{
		return FSessionNotOnOrAfter;
	}

	public TElSAMLSubjectElement getSubject()
	{
		return FSubject;
	}

	public TElSAMLSubjectLocalityElement getSubjectLocality()
	{
		return FSubjectLocality;
	}

	public void setAuthnContext(TElSAMLAuthnContextElement Value)
	{
		FAuthnContext = Value;
	}

	public void setAuthnInstant(Date Value)
	{
		FAuthnInstant = Value;
	}

	public void setSessionIndex(String Value)
	{
		FSessionIndex = Value;
	}

	public void setSessionNotOnOrAfter(Date Value)
	{
		FSessionNotOnOrAfter = Value;
	}

	public void setSubject(TElSAMLSubjectElement Value)
	{
		FSubject = Value;
	}

	public void setSubjectLocality(TElSAMLSubjectLocalityElement Value)
	{
		FSubjectLocality = Value;
	}

}
