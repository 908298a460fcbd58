/*
 * Models a SAML 2.0 AuthnStatement: a required authentication instant and AuthnContext child, plus
 * an optional session index, session expiry and SubjectLocality child. The constructor creates the
 * AuthnContext object so one exists before any load or save; cleanup only clears it, while Destroy
 * frees it. loadFromXML validates the node, resets state through clear, then reads attributes and
 * children. saveToXML builds the element itself in the assertion namespace. Both methods write
 * trace output when a dumper is active.
 */
package obnorix.SAMLCommon;

import java.util.Date;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMAttr;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;

public class TElSAMLAuthnStatementElement extends TElSAMLStatementAbstractType
{
	static { fpc_init_typed_consts_helper(); }
	/**
	 * Required on load; saveToXML writes it unconditionally.
	 */
	protected Date FAuthnInstant;
	protected TElSAMLAuthnContextElement FAuthnContext;
	protected String FSessionIndex;
	protected Date FSessionNotOnOrAfter;
	protected TElSAMLSubjectLocalityElement FSubjectLocality;
	
    public static void fpc_init_typed_consts_helper()
    {
    }

    /**
     * Empties FAuthnContext rather than freeing it, so the statement still holds a context object
     * after clear. This relies on the field being non-null, which the constructor sets up.
     */
    private final void cleanup() {
        FAuthnContext.clear();
        Object[] os = {FSubjectLocality};
        SBUtils.freeAndNil(os);
        FSubjectLocality = (TElSAMLSubjectLocalityElement)os[0];
        String[] ss = new String[1];
        ArrayHelper.initStringArray(ss, 0);
        ss[0] = FSessionIndex;
        SBUtils.releaseString(ss);
        FSessionIndex = ss[0];
        FSessionNotOnOrAfter = null;
    }

    @Override
    public void Destroy() {
        // cleanup clears the context first and it is freed only here, so Destroy is the one place
        // that releases FAuthnContext.
        cleanup();
        Object[] os = {FAuthnContext};
        SBUtils.freeAndNil(os);
        FAuthnContext = (TElSAMLAuthnContextElement)os[0];
        super.Destroy();
    }

    @Override
    public void clear() {
        cleanup();
        super.clear();
    }

	public TElSAMLAuthnContextElement getAuthnContext() { return FAuthnContext; }
	public Date getAuthnInstant() { return FAuthnInstant; }
	public String getSessionIndex() { return FSessionIndex; }
	public Date getSessionNotOnOrAfter() { return FSessionNotOnOrAfter; }
	public TElSAMLSubjectLocalityElement getSubjectLocality() { return FSubjectLocality; }

	@Override
	public void loadFromXML(TElXMLDOMElement aNode)
    {
        TElXMLDOMAttr attrNode;
        TElXMLDOMElement el;
        // The trace is written before validation, so a node with the wrong name is still logged.
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) && (aNode != null))
        {
            String[] ss = new String[1];
            ArrayHelper.initStringArray(ss, 0);
            ss[0] = "";
            ArrayHelper.concatStrings(ss, "Element: ", aNode.getInnerXML());
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "SAMLCommon", "SBXMLSAMLCore", "TElSAMLAuthnStatementElement", "LoadFromXML", ss[0]);
        }
        // A null node raises code 725003 and a node whose local name is not AuthnStatement raises
        // 725009; the namespace is not checked here.
        if (aNode == null)
            throw new EElSAMLError(725003, "No XML element available.");
        if (ArrayHelper.compareStrings(aNode.getLocalName(), "AuthnStatement") != 0)
            throw new EElSAMLError(725009, "Invalid XML element.");
        // The reset happens only after validation, so a rejected node leaves the previous contents
        // in place.
        clear();
        // Remembers the source node in the shared base field.
        FXMLElement = aNode;
        attrNode = (TElXMLDOMAttr)aNode.getAttributes().getNamedItem("AuthnInstant");
        // AuthnInstant is mandatory; when it is missing, loading stops after clear, leaving the
        // statement emptied.
        if (attrNode == null)
            throw new EElSAMLError("Missing required attribute");
        FAuthnInstant = SBXMLUtils.xmlStringToDateTime(attrNode.getValue());
        attrNode = (TElXMLDOMAttr)aNode.getAttributes().getNamedItem("SessionIndex");
        if (attrNode != null)
            FSessionIndex = attrNode.getValue();
        attrNode = (TElXMLDOMAttr)aNode.getAttributes().getNamedItem("SessionNotOnOrAfter");
        if (attrNode != null)
            FSessionNotOnOrAfter = SBXMLUtils.xmlStringToDateTime(attrNode.getValue());
        el = SBXMLSAMLCore.samlFindChildElement(aNode, "SubjectLocality", "urn:oasis:names:tc:SAML:2.0:assertion");
        if (el != null)
        {
            FSubjectLocality = new TElSAMLSubjectLocalityElement();
            FSubjectLocality.loadFromXML(el);
        }
        el = SBXMLSAMLCore.samlFindChildElement(aNode, "AuthnContext", "urn:oasis:names:tc:SAML:2.0:assertion");
        // AuthnContext is also mandatory. The error comes after the attributes and SubjectLocality
        // have been loaded, so the object is left partly filled.
        if (el == null)
            throw new EElSAMLError(725009, "Invalid XML element.");
        
        // A new context object replaces the one held until now.
        FAuthnContext = new TElSAMLAuthnContextElement();
        FAuthnContext.loadFromXML(el);
    }

    @Override
    public TElXMLDOMElement saveToXML(TElXMLDOMDocument aOwner, TElXMLCustomFormatter aFormatter)
    {
        TElXMLDOMElement result;
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) && (aOwner != null))
        {
            String[] ss = new String[1];
            ArrayHelper.initStringArray(ss, 0);
            ss[0] = "";
            ArrayHelper.concatStrings(ss, "Document: ", aOwner.getInnerXML());
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "SAMLCommon", "SBXMLSAMLCore", "TElSAMLAuthnStatementElement", "SaveToXML", ss[0]);
        }
        // No base save is called; the element is created here directly in the assertion namespace.
        result = SBXMLSAMLCore.createElementNS(aOwner, "urn:oasis:names:tc:SAML:2.0:assertion", "AuthnStatement");
        result.setAttribute("AuthnInstant", SBXMLSAMLCore.dateTimeToString(FAuthnInstant));
        if (ArrayHelper.compareStrings(FSessionIndex, SBStrUtils.EmptyString) != 0)
            result.setAttribute("SessionIndex", FSessionIndex);
        if (SBUtils.emptyDateTime() != FSessionNotOnOrAfter)
            result.setAttribute("SessionNotOnOrAfter", SBXMLSAMLCore.dateTimeToString(FSessionNotOnOrAfter));
        // SubjectLocality precedes AuthnContext, matching the child order of AuthnStatement in the
        // SAML schema.
        if (FSubjectLocality != null)
            result.appendChild(FSubjectLocality.saveToXML(aOwner, aFormatter));
        // Appended unconditionally, so FAuthnContext must not be null at save time.
        result.appendChild(FAuthnContext.saveToXML(aOwner, aFormatter));
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
        {
            String[] ss = new String[1];
            ArrayHelper.initStringArray(ss, 0);
            ss[0] = "";
            ArrayHelper.concatStrings(ss, "Result: ", result.getInnerXML());
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "SAMLCommon", "SBXMLSAMLCore", "TElSAMLAuthnStatementElement", "SaveToXML", ss[0]);
        }
        return result;
    }

	public void setAuthnContext(TElSAMLAuthnContextElement value) { FAuthnContext = value; }
	public void setAuthnInstant(Date value) { FAuthnInstant = value; }
	public void setSessionIndex(String value) { FSessionIndex = value; }
	public void setSessionNotOnOrAfter(Date value) { FSessionNotOnOrAfter = value; }
	public void setSubjectLocality(TElSAMLSubjectLocalityElement value) { FSubjectLocality = value; }
    
    //--- constructors
	
	public TElSAMLAuthnStatementElement()
	{
		super();
        // Created at construction so cleanup's clear call and saveToXML have a context object even
        // before any load.
        FAuthnContext = new TElSAMLAuthnContextElement();
	}
}
