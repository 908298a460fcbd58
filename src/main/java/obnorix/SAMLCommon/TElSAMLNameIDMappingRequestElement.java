/*
 * Represents a SAML 2.0 name-identifier mapping request. The base request type handles the shared
 * request content, and this class adds one identifier child and a required NameIDPolicy child.
 * loadFromXML picks the identifier class from whichever child element is present. saveToXML
 * appends the identifier and then the policy before calling doAfterSave. Both child objects are
 * handed to freeAndNil by cleanup() on clear() and Destroy().
 */
package obnorix.SAMLCommon;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBDumper;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;

public class TElSAMLNameIDMappingRequestElement extends TElSAMLRequestAbstractType {
	
	/**
	 * After a load this holds a TElSAMLBaseIDElement, a TElSAMLNameIDElement or a
	 * TElSAMLEncryptedIDElement.
	 */
	protected TElSAMLID FNameID;
	protected TElSAMLNameIDPolicyElement FNameIDPolicy;

	
	private final void cleanup()
	{
		Object[] tempVar0 = new Object[1];
		tempVar0[0] = FNameID;
		SBUtils.freeAndNil(tempVar0);
		FNameID = (TElSAMLID)tempVar0[0];
		Object[] tempVar1 = new Object[1];
		tempVar1[0] = FNameIDPolicy;
		SBUtils.freeAndNil(tempVar1);
		FNameIDPolicy = (TElSAMLNameIDPolicyElement)tempVar1[0];
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	public TElSAMLNameIDMappingRequestElement()
	{
		super();
		FElementName = "NameIDMappingRequest";
	}
	
	@Override
	public void Destroy()
	{
		cleanup();
		super.Destroy();
	}
	
	@Override
	public void  clear()
	{
		cleanup();
		super.clear();
	}
	
	public TElSAMLID getNameID()
	{
		return FNameID;
	}
	
	public TElSAMLNameIDPolicyElement getNameIDPolicy()
	{
		return FNameIDPolicy;
	}
	
	@Override
	public void  loadFromXML(TElXMLDOMElement _Element)
	{
		super.loadFromXML(_Element);
		TElXMLDOMElement el;
		// Lookup order is BaseID, then NameID, then EncryptedID, all in the assertion namespace.
		// The first one found wins, so an element with both BaseID and NameID loads as a BaseID.
		el = SBXMLSAMLCore.samlFindChildElement(_Element, "BaseID", "urn:oasis:names:tc:SAML:2.0:assertion");
		if (el == null)
		{
			el = SBXMLSAMLCore.samlFindChildElement(_Element, "NameID", "urn:oasis:names:tc:SAML:2.0:assertion");
			if (el == null)
			{
				el = SBXMLSAMLCore.samlFindChildElement(_Element, "EncryptedID", "urn:oasis:names:tc:SAML:2.0:assertion");
				if (el != null)
				{
					FNameID = new TElSAMLEncryptedIDElement();
					FNameID.loadFromXML(el);
				}
			}
			else
			{
				FNameID = new TElSAMLNameIDElement();
				FNameID.loadFromXML(el);
			}
		}
		else
		{
			FNameID = new TElSAMLBaseIDElement();
			FNameID.loadFromXML(el);
		}
		// Raises 725009 when no identifier object is held at this point.
		if (FNameID == null)
		{
			throw new EElSAMLError(725009, "Invalid XML element.");
		}
		// NameIDPolicy is mandatory and is looked up in the protocol namespace, not the assertion
		// namespace.
		el = SBXMLSAMLCore.samlFindChildElement(_Element, "NameIDPolicy", "urn:oasis:names:tc:SAML:2.0:protocol");
		if (el == null)
		{
			throw new EElSAMLError(725009, "Invalid XML element.");
		}
		FNameIDPolicy = new TElSAMLNameIDPolicyElement();
		FNameIDPolicy.loadFromXML(el);
	}
	
	@Override
	public TElXMLDOMElement  saveToXML(TElXMLDOMDocument Doc, TElXMLCustomFormatter Formatter)
	{
		TElXMLDOMElement  result;
		result = super.saveToXML(Doc, Formatter);
		// Both children must be set before saving, because a null identifier or policy throws
		// NullPointerException here.
		result.appendChild(FNameID.saveToXML(Doc, Formatter));
		result.appendChild(FNameIDPolicy.saveToXML(Doc, Formatter));
		// Called only once both children are appended.
		doAfterSave(Doc, result);
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
		{
			String[] tempVar = new String[1];
			ArrayHelper.initArray(tempVar, 0);
			tempVar[0] = "";
			ArrayHelper.concatTo(tempVar, "Result: ", result.getInnerXML());
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "SAMLCommon", "SBXMLSAMLProtocol", "TElSAMLNameIDMappingRequestElement", "SaveToXML", tempVar[0]);
		}
		return result;
	}
	
	/**
	 * The object passed is stored without copying, and from then on clear() and Destroy() hand it
	 * to freeAndNil.
	 */
	public void setNameID(TElSAMLID Value)
	{
		FNameID = Value;
	}
	
	public void setNameIDPolicy(TElSAMLNameIDPolicyElement Value)
	{
		FNameIDPolicy = Value;
	}
	
	static
	{
		fpc_init_typed_consts_helper();
	}
}
