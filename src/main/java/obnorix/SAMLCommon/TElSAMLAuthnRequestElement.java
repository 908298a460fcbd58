/*
 * Models a SAML 2.0 AuthnRequest on top of the shared request base type. Its optional attributes
 * are kept as fields and its optional children as child element objects. loadFromXML lets the base
 * read the common content, then fills each attribute and child only when it is present in the
 * node. saveToXML reverses this: it asks the base for the element and adds only the values that
 * are set. Presence is tracked by markers: empty strings for text attributes, -1 for the two
 * indexes, and the UseForceAuthn and UseIsPassive flags for the booleans. clear and Destroy share
 * cleanup, which drops the children and resets those markers before the base class runs.
 */
package obnorix.SAMLCommon;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMAttr;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;

public class TElSAMLAuthnRequestElement extends TElSAMLRequestAbstractType
{
	static { fpc_init_typed_consts_helper(); }
	/**
	 * Child elements come from loadFromXML or from the setters; cleanup hands whichever object is
	 * held here at that moment to freeAndNil.
	 */
	protected TElSAMLConditionsElement FConditions;
	/**
	 * Written only when FUseForceAuthn is true, so an explicit false and an absent attribute stay
	 * distinguishable.
	 */
	protected boolean FForceAuthn;
	protected boolean FIsPassive;
	protected TElSAMLNameIDPolicyElement FNameIDPolicy;
	protected TElSAMLRequestedAuthnContextElement FRequestedAuthnContext;
	protected TElSAMLScopingElement FScoping;
	protected TElSAMLSubjectElement FSubject;
	/**
	 * Set to true by loadFromXML when the attribute is present; setForceAuthn leaves it alone, so
	 * code building a request must set both.
	 */
	protected boolean FUseForceAuthn;
	protected boolean FUseIsPassive;
	protected String FProviderName;
	protected String FProtocolBinding;
	protected String FAssertionConsumerServiceURL;
	/**
	 * -1 means absent; any other stored value has passed the 0..65535 check in the setter.
	 */
	protected int FAssertionConsumerServiceIndex;
	protected int FAttributeConsumingServiceIndex;
	
    public static void fpc_init_typed_consts_helper()
    {
    }

    /**
     * Each string and child field is passed to the SBUtils helper inside a one-element array so
     * the helper can replace the reference, and the field is then reassigned from the array slot.
     * Resetting both indexes to -1 and both Use flags to false makes saveToXML omit those
     * attributes. FForceAuthn and FIsPassive keep their values but are no longer written.
     */
    private final void cleanup()
    {
        String[] ss = new String[1];
        ArrayHelper.initStringArray(ss, 0);
        ss[0] = FProtocolBinding;
        SBUtils.releaseString(ss);
        FProtocolBinding = ss[0];
        String[] ss1 = new String[1];
        ArrayHelper.initStringArray(ss1, 0);
        ss1[0] = FAssertionConsumerServiceURL;
        SBUtils.releaseString(ss1);
        FAssertionConsumerServiceURL = ss1[0];
        String[] ss2 = new String[1];
        ArrayHelper.initStringArray(ss2, 0);
        ss2[0] = FProviderName;
        SBUtils.releaseString(ss2);
        FProviderName = ss2[0];
        
        Object[] os = {FSubject};
        SBUtils.freeAndNil(os);
        FSubject = (TElSAMLSubjectElement)os[0];
        Object[] os1 = {FNameIDPolicy};
        SBUtils.freeAndNil(os1);
        FNameIDPolicy = (TElSAMLNameIDPolicyElement)os1[0];
        Object[] os2 = {FConditions};
        SBUtils.freeAndNil(os2);
        FConditions = (TElSAMLConditionsElement)os2[0];
        Object[] os3 = {FRequestedAuthnContext};
        SBUtils.freeAndNil(os3);
        FRequestedAuthnContext = (TElSAMLRequestedAuthnContextElement)os3[0];
        Object[] os4 = {FScoping};
        SBUtils.freeAndNil(os4);
        FScoping = (TElSAMLScopingElement)os4[0];
        FAssertionConsumerServiceIndex = -1;
        FAttributeConsumingServiceIndex = -1;
        FUseForceAuthn = false;
        FUseIsPassive = false;
    }

    @Override
    public void Destroy()
    {
        // Child elements are released here first; the base class's own teardown follows.
        cleanup();
        super.Destroy();
    }

    @Override
    public void clear()
    {
        // Same reset as Destroy, but the object stays usable; the base then clears its shared
        // request content.
        cleanup();
        super.clear();
    }

	public int getAssertionConsumerServiceIndex() { return FAssertionConsumerServiceIndex; }
	public String getAssertionConsumerServiceURL() { return FAssertionConsumerServiceURL; }
	public int getAttributeConsumingServiceIndex() { return FAttributeConsumingServiceIndex; }
	public TElSAMLConditionsElement getConditions() { return FConditions; }
	public boolean getForceAuthn() { return FForceAuthn; }
	public boolean getIsPassive() { return FIsPassive; }
	public TElSAMLNameIDPolicyElement getNameIDPolicy() { return FNameIDPolicy; }
	public String getProtocolBinding() { return FProtocolBinding; }
	public String getProviderName() { return FProviderName; }
	public TElSAMLRequestedAuthnContextElement getRequestedAuthnContext() { return FRequestedAuthnContext; }
	public TElSAMLScopingElement getScoping() { return FScoping; }
	public TElSAMLSubjectElement getSubject() { return FSubject; }
	public boolean getUseForceAuthn() { return FUseForceAuthn; }
	public boolean getUseIsPassive() { return FUseIsPassive; }
	/**
	 * Base content is read first, then each AuthnRequest attribute is copied only if present. This
	 * method does not itself reset fields, so an attribute missing from the node leaves the
	 * current field value in place.
	 */
	@Override
	public void loadFromXML(TElXMLDOMElement aNode)
    {
        TElXMLDOMAttr attrNode;
        TElXMLDOMElement el;
        super.loadFromXML(aNode);
        attrNode = (TElXMLDOMAttr)aNode.getAttributes().getNamedItem("ForceAuthn");
        if (attrNode != null)
        {
            FForceAuthn = SBXMLSAMLCore.xmlStrToBool(attrNode.getValue());
            FUseForceAuthn = true;
        }
        attrNode = (TElXMLDOMAttr)aNode.getAttributes().getNamedItem("IsPassive");
        if (attrNode != null)
        {
            FIsPassive = SBXMLSAMLCore.xmlStrToBool(attrNode.getValue());
            FUseIsPassive = true;
        }
        attrNode = (TElXMLDOMAttr)aNode.getAttributes().getNamedItem("ProtocolBinding");
        if (attrNode != null)
            FProtocolBinding = attrNode.getValue();
        attrNode = (TElXMLDOMAttr)aNode.getAttributes().getNamedItem("AssertionConsumerServiceIndex");
        // Routed through the setter so an out-of-range number such as 70000 raises EElSAMLError
        // instead of being stored.
        if (attrNode != null)
            setAssertionConsumerServiceIndex(SBStrUtils.strToInt(attrNode.getValue()));
        attrNode = (TElXMLDOMAttr)aNode.getAttributes().getNamedItem("AssertionConsumerServiceURL");
        if (attrNode != null)
            FAssertionConsumerServiceURL = attrNode.getValue();
        attrNode = (TElXMLDOMAttr)aNode.getAttributes().getNamedItem("AttributeConsumingServiceIndex");
        if (attrNode != null)
            setAttributeConsumingServiceIndex(SBStrUtils.strToInt(attrNode.getValue()));
        attrNode = (TElXMLDOMAttr)aNode.getAttributes().getNamedItem("ProviderName");
        if (attrNode != null)
            FProviderName = attrNode.getValue();
        // Subject and Conditions are looked up in the SAML assertion namespace, while
        // NameIDPolicy, RequestedAuthnContext and Scoping are looked up in the protocol namespace.
        // A child in the other namespace is not found, and its field is left as it was.
        el = SBXMLSAMLCore.samlFindChildElement(aNode, "Subject", "urn:oasis:names:tc:SAML:2.0:assertion");
        if (el != null)
        {
            // Each found child gets a fresh element object that parses its own subtree.
            FSubject = new TElSAMLSubjectElement();
            FSubject.loadFromXML(el);
        }
        el = SBXMLSAMLCore.samlFindChildElement(aNode, "NameIDPolicy", "urn:oasis:names:tc:SAML:2.0:protocol");
        if (el != null)
        {
            FNameIDPolicy = new TElSAMLNameIDPolicyElement();
            FNameIDPolicy.loadFromXML(el);
        }
        el = SBXMLSAMLCore.samlFindChildElement(aNode, "Conditions", "urn:oasis:names:tc:SAML:2.0:assertion");
        if (el != null)
        {
            FConditions = new TElSAMLConditionsElement();
            FConditions.loadFromXML(el);
        }
        el = SBXMLSAMLCore.samlFindChildElement(aNode, "RequestedAuthnContext", "urn:oasis:names:tc:SAML:2.0:protocol");
        if (el != null)
        {
            FRequestedAuthnContext = new TElSAMLRequestedAuthnContextElement();
            FRequestedAuthnContext.loadFromXML(el);
        }

        el = SBXMLSAMLCore.samlFindChildElement(aNode, "Scoping", "urn:oasis:names:tc:SAML:2.0:protocol");
        if (el != null)
        {
            FScoping = new TElSAMLScopingElement();
            FScoping.loadFromXML(el);
        }
    }

    /**
     * The base class builds the element; this override only adds the AuthnRequest attributes and
     * children to it.
     */
    @Override
    public TElXMLDOMElement saveToXML(TElXMLDOMDocument aOwner, TElXMLCustomFormatter aFormatter)
    {
        TElXMLDOMElement result;
        result = super.saveToXML(aOwner, aFormatter);
        if (FUseForceAuthn)
            result.setAttribute("ForceAuthn", SBXMLSAMLCore.boolToXMLStr(FForceAuthn));
        if (FUseIsPassive)
            result.setAttribute("IsPassive", SBXMLSAMLCore.boolToXMLStr(FIsPassive));
        // Text attributes are left out when equal to the empty string, which is the constructor's
        // default.
        if (ArrayHelper.compareStrings(FProtocolBinding, SBStrUtils.EmptyString) != 0)
            result.setAttribute("ProtocolBinding", FProtocolBinding);
        // Only -1 marks the index as unset, so an index of 0 is still written as "0".
        if (FAssertionConsumerServiceIndex != -1)
            result.setAttribute("AssertionConsumerServiceIndex", SBStrUtils.intToStr(FAssertionConsumerServiceIndex));
        if (ArrayHelper.compareStrings(FAssertionConsumerServiceURL, SBStrUtils.EmptyString) != 0)
            result.setAttribute("AssertionConsumerServiceURL", FAssertionConsumerServiceURL);
        if (FAttributeConsumingServiceIndex != -1)
            result.setAttribute("AttributeConsumingServiceIndex", SBStrUtils.intToStr(FAttributeConsumingServiceIndex));
        if (ArrayHelper.compareStrings(FProviderName, SBStrUtils.EmptyString) != 0)
            result.setAttribute("ProviderName", FProviderName);
        // Children are appended in the order Subject, NameIDPolicy, Conditions,
        // RequestedAuthnContext, Scoping, the sequence the SAML 2.0 AuthnRequest schema defines.
        // Reordering these calls would change the element order in the output.
        if (FSubject != null)
            result.appendChild(FSubject.saveToXML(aOwner, aFormatter));
        if (FNameIDPolicy != null)
            result.appendChild(FNameIDPolicy.saveToXML(aOwner, aFormatter));
        if (FConditions != null)
            result.appendChild(FConditions.saveToXML(aOwner, aFormatter));
        if (FRequestedAuthnContext != null)
            result.appendChild(FRequestedAuthnContext.saveToXML(aOwner, aFormatter));
        if (FScoping != null)
            result.appendChild(FScoping.saveToXML(aOwner, aFormatter));
        // Called only after all attributes and children are in place, so it sees the finished
        // element.
        doAfterSave(aOwner, result);
        // Tracing runs only when a dumper exists with a non-zero level; it puts the element's
        // inner XML into the trace message.
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) && (result != null))
        {
            String[] ss = new String[1];
            ArrayHelper.initStringArray(ss, 0);
            ss[0] = "";
            ArrayHelper.concatStrings(ss, "Result: ", result.getInnerXML());
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "SAMLCommon", "SBXMLSAMLProtocol", "TElSAMLAuthnRequestElement", "SaveToXML", ss[0]);
        }
        return result;
    }

    /**
     * Accepts 0 through 65535 (0x10000 - 1) inclusive. For example, 65535 is stored while -1 or
     * 65536 throws, so the -1 unset marker can only come back through cleanup.
     */
    public final void setAssertionConsumerServiceIndex(int value)
    {
        if ((value < 0) || (value > (0x10000 - 1)))
            throw new EElSAMLError("Invalid attribute value");
        FAssertionConsumerServiceIndex = value;
    }

    /**
     * No validation; an empty string makes saveToXML leave the attribute out.
     */
    public void setAssertionConsumerServiceURL(String value)
    {
        FAssertionConsumerServiceURL = value;
    }

    public final void setAttributeConsumingServiceIndex(int value)
    {
        if ((value < 0) || (value > (0x10000 - 1)))
            throw new EElSAMLError("Invalid attribute value");
        FAttributeConsumingServiceIndex = value;
    }

    public void setConditions(TElSAMLConditionsElement value)
    {
        FConditions = value;
    }

	/**
	 * Changing the value alone does not change the output unless the matching Use flag is also
	 * true.
	 */
	public void setForceAuthn(boolean value) { FForceAuthn = value; }
	public void setIsPassive(boolean value) { FIsPassive = value; }
	public void setNameIDPolicy(TElSAMLNameIDPolicyElement value) { FNameIDPolicy = value; }
	public void setProtocolBinding(String value) { FProtocolBinding = value; }
	public void setProviderName(String value) { FProviderName = value; }
	public void setRequestedAuthnContext(TElSAMLRequestedAuthnContextElement value) { FRequestedAuthnContext = value; }
	public void setScoping(TElSAMLScopingElement value) { FScoping = value; }
	public void setSubject(TElSAMLSubjectElement value) { FSubject = value; }
	public void setUseForceAuthn(boolean value) { FUseForceAuthn = value; }
	public void setUseIsPassive(boolean value) { FUseIsPassive = value; }
    
    //--- constructors
	
	public TElSAMLAuthnRequestElement()
	{
		super();
        FElementName = "AuthnRequest";
        
        // Strings start empty and both indexes at -1, so a new request serialises with none of the
        // optional attributes.
        FProviderName = SBStrUtils.EmptyString;
        FProtocolBinding = SBStrUtils.EmptyString;
        FAssertionConsumerServiceURL = SBStrUtils.EmptyString;
        FAssertionConsumerServiceIndex = -1;
        FAttributeConsumingServiceIndex = -1;
	}
}
