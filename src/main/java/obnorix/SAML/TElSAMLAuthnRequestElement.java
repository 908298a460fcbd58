/*
 * Holds the attributes and optional child elements of a SAML AuthnRequest and converts them to and
 * from an XML DOM element, on top of the base request type's own handling. loadFromXML lets the
 * base class read first, then reads each optional attribute it finds and builds a fresh child
 * object for each child element found. saveToXML mirrors this: the base class builds the element,
 * then only non-default attributes and non-null children are added. Sentinels mark absence: an
 * empty string for the three text attributes, -1 for the two indexes, and the FUse flags for the
 * two booleans. clear and Destroy both run cleanup before delegating to the base class.
 */
package obnorix.SAML;

import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMAttr;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

public class TElSAMLAuthnRequestElement extends TElSAMLRequestAbstractType {
	protected TElSAMLConditionsElement FConditions;
	protected boolean FForceAuthn;
	protected boolean FIsPassive;
	protected TElSAMLNameIDPolicyElement FNameIDPolicy;
	protected TElSAMLRequestedAuthnContextElement FRequestedAuthnContext;
	protected TElSAMLScopingElement FScoping;
	protected TElSAMLSubjectElement FSubject;
	/**
	 * When false, saveToXML leaves out ForceAuthn whatever FForceAuthn holds; loadFromXML turns it
	 * on as soon as the attribute is present.
	 */
	protected boolean FUseForceAuthn;
	/**
	 * Same role for IsPassive: the value is written only while this flag is true.
	 */
	protected boolean FUseIsPassive;
	protected String FProviderName;
	protected String FProtocolBinding;
	protected String FAssertionConsumerServiceURL;
	/**
	 * -1 means not set, and saveToXML skips the attribute; the setter accepts only 0..65535, so -1
	 * is restored only by cleanup writing the field directly.
	 */
	protected int FAssertionConsumerServiceIndex;
	protected int FAttributeConsumingServiceIndex;

	/**
	 * Attributes and children are added to the element the base class returns, and children follow
	 * whatever the base already appended, in the order Subject, NameIDPolicy, Conditions,
	 * RequestedAuthnContext, Scoping.
	 */
	public TElXMLDOMElement saveToXML(TElXMLDOMDocument aOwnerDocument, TElXMLCustomFormatter aFormatter) 
	{
		TElXMLDOMElement result;
		result = super .saveToXML(aOwnerDocument, aFormatter);
		if (this.FUseForceAuthn) 
			result.setAttribute("ForceAuthn", SBXMLSAMLCore.boolToXMLStr(this.FForceAuthn));
		if (this.FUseIsPassive) 
			result.setAttribute("IsPassive", SBXMLSAMLCore.boolToXMLStr(this.FIsPassive));
		// equals is called on the field, so FProtocolBinding must be non-null here; an empty value
		// leaves the attribute out. The same holds for the URL and ProviderName checks below.
		if (!this.FProtocolBinding.equals(SBStrUtils.EmptyString))
			result.setAttribute("ProtocolBinding", this.FProtocolBinding);
		// Example: an index of 0 is written as "0"; only the -1 sentinel suppresses the attribute.
		if (this.FAssertionConsumerServiceIndex != -1)
			result.setAttribute("AssertionConsumerServiceIndex", SBStrUtils.intToStr(this.FAssertionConsumerServiceIndex));
		if (!this.FAssertionConsumerServiceURL.equals(SBStrUtils.EmptyString))
			result.setAttribute("AssertionConsumerServiceURL", this.FAssertionConsumerServiceURL);
		if (this.FAttributeConsumingServiceIndex != -1)
			result.setAttribute("AttributeConsumingServiceIndex", SBStrUtils.intToStr(this.FAttributeConsumingServiceIndex));
		if (!this.FProviderName.equals(SBStrUtils.EmptyString))
			result.setAttribute("ProviderName", this.FProviderName);
		if (this.FSubject != null)
			result.appendChild(this.FSubject.saveToXML(aOwnerDocument, aFormatter));
		if (this.FNameIDPolicy != null)
			result.appendChild(this.FNameIDPolicy.saveToXML(aOwnerDocument, aFormatter));
		if (this.FConditions != null)
			result.appendChild(this.FConditions.saveToXML(aOwnerDocument, aFormatter));
		if (this.FRequestedAuthnContext != null)
			result.appendChild(this.FRequestedAuthnContext.saveToXML(aOwnerDocument, aFormatter));
		if (this.FScoping != null)
			result.appendChild(this.FScoping.saveToXML(aOwnerDocument, aFormatter));
		// Called only after every attribute and child is in place, so it receives the finished
		// element.
		this.doAfterSave(aOwnerDocument, result);
		// Tracing runs only when a dumper exists and its level ordinal is non-zero; the null check
		// guards the getInnerXML call.
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && result != null)
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "SAMLCommon", "SBXMLSAMLProtocol", "TElSAMLAuthnRequestElement", "SaveToXML", "Result: " + result.getInnerXML());
		return result;
	}

	/**
	 * Puts every optional attribute into its absent state (empty strings, -1 indexes), so a new
	 * request saves none of them until set; the booleans and their Use flags start false.
	 */
	public TElSAMLAuthnRequestElement() 
	{
		super();
		this.FElementName = "AuthnRequest";
		this.FProviderName = SBStrUtils.EmptyString;
		this.FProtocolBinding = SBStrUtils.EmptyString;
		this.FAssertionConsumerServiceURL = SBStrUtils.EmptyString;
		this.FAssertionConsumerServiceIndex = -1;
		this.FAttributeConsumingServiceIndex = -1;
	}

	/**
	 * Each string and child goes through a one-element array, and the slot the helper leaves is
	 * written back to the field. The indexes then return to -1 and both Use flags are cleared.
	 * FForceAuthn and FIsPassive keep their values, but the cleared flags stop them from being
	 * saved.
	 */
	private void cleanup() 
	{
		String[] stringRef;
		stringRef = new String[] { this.FProtocolBinding };
		SBUtils.releaseString(stringRef);
		this.FProtocolBinding = stringRef[0];
		stringRef = new String[] { this.FAssertionConsumerServiceURL };
		SBUtils.releaseString(stringRef);
		this.FAssertionConsumerServiceURL = stringRef[0];
		stringRef = new String[] { this.FProviderName };
		SBUtils.releaseString(stringRef);
		this.FProviderName = stringRef[0];
		Object[] temp;
		temp = new Object[] { this.FSubject };
		SBUtils.freeAndNil(temp);
		this.FSubject = (TElSAMLSubjectElement)temp[0];
		temp = new Object[] { this.FNameIDPolicy };
		SBUtils.freeAndNil(temp);
		this.FNameIDPolicy = (TElSAMLNameIDPolicyElement)temp[0];
		temp = new Object[] { this.FConditions };
		SBUtils.freeAndNil(temp);
		this.FConditions = (TElSAMLConditionsElement)temp[0];
		temp = new Object[] { this.FRequestedAuthnContext };
		SBUtils.freeAndNil(temp);
		this.FRequestedAuthnContext = (TElSAMLRequestedAuthnContextElement)temp[0];
		temp = new Object[] { this.FScoping };
		SBUtils.freeAndNil(temp);
		this.FScoping = (TElSAMLScopingElement)temp[0];
		this.FAssertionConsumerServiceIndex = -1;
		this.FAttributeConsumingServiceIndex = -1;
		this.FUseForceAuthn = false;
		this.FUseIsPassive = false;
	}

	static 
	{
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	/**
	 * cleanup runs before the base Destroy, so this class's fields are released first.
	 */
	public void Destroy() 
	{
		this.cleanup();
		super.Destroy();
	}

	/**
	 * Same order as Destroy: this class's fields are reset, then the base class clears its own
	 * state.
	 */
	public void clear() 
	{
		this.cleanup();
		super.clear();
	}

	public int getAssertionConsumerServiceIndex()
	{
		return FAssertionConsumerServiceIndex;
	}

	public String getAssertionConsumerServiceURL()
	{
		return FAssertionConsumerServiceURL;
	}

	public int getAttributeConsumingServiceIndex()
	{
		return FAttributeConsumingServiceIndex;
	}

	public TElSAMLConditionsElement getConditions()
	{
		return FConditions;
	}

	public boolean getForceAuthn()
	{
		return FForceAuthn;
	}

	public boolean getIsPassive()
	{
		return FIsPassive;
	}

	public TElSAMLNameIDPolicyElement getNameIDPolicy()
	{
		return FNameIDPolicy;
	}

	public String getProtocolBinding()
	{
		return FProtocolBinding;
	}

	public String getProviderName()
	{
		return FProviderName;
	}

	public TElSAMLRequestedAuthnContextElement getRequestedAuthnContext()
	{
		return FRequestedAuthnContext;
	}

	public TElSAMLScopingElement getScoping()
	{
		return FScoping;
	}

	public TElSAMLSubjectElement getSubject()
	{
		return FSubject;
	}

	public boolean getUseForceAuthn()
	{
		return FUseForceAuthn;
	}

	public boolean getUseIsPassive()
	{
		return FUseIsPassive;
	}

	/**
	 * Attributes are read only when present, so a missing attribute keeps the value already held.
	 * The two indexes go through the setters, so "3" sets 3 while "70000" or "-1" raises
	 * EElSAMLError.
	 */
	public void loadFromXML(TElXMLDOMElement aElement) 
	{
		TElXMLDOMNode xmlNode;
		super .loadFromXML(aElement);
		// Reading ForceAuthn also sets FUseForceAuthn, so a loaded false is written back by
		// saveToXML rather than dropped.
		xmlNode = aElement.getAttributes().getNamedItem("ForceAuthn");
		if (xmlNode != null) 
		{
			this.FForceAuthn = SBXMLSAMLCore.xmlStrToBool(((TElXMLDOMAttr)xmlNode).getValue());
			this.FUseForceAuthn = true;
		}
		xmlNode = aElement.getAttributes().getNamedItem("IsPassive");
		if (xmlNode != null) 
		{
			this.FIsPassive = SBXMLSAMLCore.xmlStrToBool(((TElXMLDOMAttr)xmlNode).getValue());
			this.FUseIsPassive = true;
		}
		xmlNode = aElement.getAttributes().getNamedItem("ProtocolBinding");
		if (xmlNode != null)
			this.FProtocolBinding = ((TElXMLDOMAttr)xmlNode).getValue();
		xmlNode = aElement.getAttributes().getNamedItem("AssertionConsumerServiceIndex");
		if (xmlNode != null)
			this.setAssertionConsumerServiceIndex(SBStrUtils.strToInt(((TElXMLDOMAttr)xmlNode).getValue()));
		xmlNode = aElement.getAttributes().getNamedItem("AssertionConsumerServiceURL");
		if (xmlNode != null)
			this.FAssertionConsumerServiceURL = ((TElXMLDOMAttr)xmlNode).getValue();
		xmlNode = aElement.getAttributes().getNamedItem("AttributeConsumingServiceIndex");
		if (xmlNode != null)
			this.setAttributeConsumingServiceIndex(SBStrUtils.strToInt(((TElXMLDOMAttr)xmlNode).getValue()));
		xmlNode = aElement.getAttributes().getNamedItem("ProviderName");
		if (xmlNode != null)
			this.FProviderName = ((TElXMLDOMAttr)xmlNode).getValue();
		TElXMLDOMElement xmlElement;
		// Subject and Conditions are searched under the assertion namespace, and the other three
		// children under the protocol namespace.
		xmlElement = SBXMLSAMLCore.samlFindChildElement(aElement, "Subject", "urn:oasis:names:tc:SAML:2.0:assertion");
		if (xmlElement != null) 
		{
			// A found child always gets a new object; when a child is absent the field keeps
			// whatever it held before.
			FSubject = new TElSAMLSubjectElement();
			FSubject.loadFromXML(xmlElement);
		}

		xmlElement = SBXMLSAMLCore.samlFindChildElement(aElement, "NameIDPolicy", "urn:oasis:names:tc:SAML:2.0:protocol");
		if (xmlElement != null) 
		{
			FNameIDPolicy = new TElSAMLNameIDPolicyElement();
			FNameIDPolicy.loadFromXML(xmlElement);
		}

		xmlElement = SBXMLSAMLCore.samlFindChildElement(aElement, "Conditions", "urn:oasis:names:tc:SAML:2.0:assertion");
		if (xmlElement != null) 
		{
			FConditions = new TElSAMLConditionsElement();
			FConditions.loadFromXML(xmlElement);
		}

		xmlElement = SBXMLSAMLCore.samlFindChildElement(aElement, "RequestedAuthnContext", "urn:oasis:names:tc:SAML:2.0:protocol");
		if (xmlElement != null) 
		{
			FRequestedAuthnContext = new TElSAMLRequestedAuthnContextElement();
			FRequestedAuthnContext.loadFromXML(xmlElement);
		}

		xmlElement = SBXMLSAMLCore.samlFindChildElement(aElement, "Scoping", "urn:oasis:names:tc:SAML:2.0:protocol");
		if (xmlElement != null) 
		{
			FScoping = new TElSAMLScopingElement();
			FScoping.loadFromXML(xmlElement);
		}

	}

	/**
	 * Range check 0..65535; values outside it throw before the field changes.
	 */
	final public void setAssertionConsumerServiceIndex(int Value)
	{
		if (Value < 0 || Value > 65535) 
			throw new EElSAMLError("Invalid attribute value");
		FAssertionConsumerServiceIndex = Value;
	}

	public void setAssertionConsumerServiceURL(String Value)
	{
		FAssertionConsumerServiceURL = Value;
	}

	final public void setAttributeConsumingServiceIndex(int Value)
	{
		if (Value < 0 || Value > 65535) 
			throw new EElSAMLError("Invalid attribute value");
		FAttributeConsumingServiceIndex = Value;
	}

	/**
	 * The reference is stored as given, and cleanup later passes whatever this field holds to
	 * freeAndNil.
	 */
	public void setConditions(TElSAMLConditionsElement Value)
	{
		FConditions = Value;
	}

	public void setForceAuthn(boolean Value)
	{
		FForceAuthn = Value;
	}

	public void setIsPassive(boolean Value)
	{
		FIsPassive = Value;
	}

	public void setNameIDPolicy(TElSAMLNameIDPolicyElement Value)
	{
		FNameIDPolicy = Value;
	}

	public void setProtocolBinding(String Value)
	{
		FProtocolBinding = Value;
	}

	public void setProviderName(String Value)
	{
		FProviderName = Value;
	}

	public void setRequestedAuthnContext(TElSAMLRequestedAuthnContextElement Value)
	{
		FRequestedAuthnContext = Value;
	}

	public void setScoping(TElSAMLScopingElement Value)
	{
		FScoping = Value;
	}

	public void setSubject(TElSAMLSubjectElement Value)
	{
		FSubject = Value;
	}

	public void setUseForceAuthn(boolean Value)
	{
		FUseForceAuthn = Value;
	}

	public void setUseIsPassive(boolean Value)
	{
		FUseIsPassive = Value;
	}

}
