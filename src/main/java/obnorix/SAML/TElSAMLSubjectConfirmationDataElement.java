/*
 * Holds the contents of a SAML 2.0 SubjectConfirmationData element and converts it to and from the
 * XML DOM. loadFromXML first clears the current state, then reads the type, validity times,
 * Recipient, InResponseTo and Address attributes. It also keeps foreign-namespace attributes as
 * clones and wraps child elements as TElSAMLElement items. saveToXML writes the same data back
 * under the SAML 2.0 assertion namespace. The two ArrayList fields are shared by the parser, the
 * add/get/remove accessors and the writer, and cleanup empties them on both clear and Destroy.
 */
package obnorix.SAML;

import app.crypto.support.ArrayHelper;

import java.util.Date;

import obnorix.Base.ArrayList;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDumper;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLCustomElement;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMAttr;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

public class TElSAMLSubjectConfirmationDataElement extends TElSAMLElement 
{
	/**
	 * Lower validity bound written as NotBefore; the writer leaves it out when
	 * SBDateUtils.isEmptyDateTime reports it empty, and NotOnOrAfter below follows the same rule.
	 */
	protected Date FNotBefore;
	protected Date FNotOnOrAfter;
	/**
	 * Child elements kept as TElXMLCustomElement items (TElSAMLElement when parsed); each is saved
	 * and appended in list order.
	 */
	protected ArrayList FArbitraryElements = new ArrayList();
	/**
	 * Attribute nodes outside the SAML 2.0 assertion namespace, attached again to the output
	 * element by saveToXML.
	 */
	protected ArrayList FArbitraryAttributes = new ArrayList();
	/**
	 * Written as the xsi:type attribute; when it equals saml:KeyInfoConfirmationDataType the
	 * parser keeps only ds:KeyInfo children.
	 */
	protected String FType;
	protected String FRecipient;
	protected String FInResponseTo;
	protected String FAddress;
	
	@Override
	public void loadFromXML(TElXMLDOMElement AElement)
	{
		if (AElement == null)
		{
			throw new EElSAMLError(725003, "No XML element available.");
		}
		// Only the local name is checked, so a SubjectConfirmationData element in any namespace is
		// accepted.
		if (AElement.getLocalName().equals("SubjectConfirmationData") == false)
		{
			throw new EElSAMLError(725009, "Invalid XML element.");
		}
		// Clearing first empties both lists and resets the strings, so a second load does not
		// append to the items from the first.
		clear();
		FXMLElement = AElement;
		
		TElXMLDOMNode attribute = AElement.getAttributes().getNamedItem("type");
		if (attribute != null)
		{
			FType = ((TElXMLDOMAttr)attribute).getValue();
		}
		
		attribute = AElement.getAttributes().getNamedItem("NotBefore");
		if (attribute != null)
		{
			FNotBefore = SBXMLUtils.xmlStringToDateTime(((TElXMLDOMAttr)attribute).getValue());
		}
		attribute = AElement.getAttributes().getNamedItem("NotOnOrAfter");
		if (attribute != null)
		{
			FNotOnOrAfter = SBXMLUtils.xmlStringToDateTime(((TElXMLDOMAttr)attribute).getValue());
		}
		attribute = AElement.getAttributes().getNamedItem("Recipient");
		if (attribute != null)
		{
			FRecipient = ((TElXMLDOMAttr)attribute).getValue();
		}
		attribute = AElement.getAttributes().getNamedItem("InResponseTo");
		if (attribute != null)
		{
			FInResponseTo = ((TElXMLDOMAttr)attribute).getValue();
		}
		attribute = AElement.getAttributes().getNamedItem("Address");
		if (attribute != null)
		{
			FAddress = ((TElXMLDOMAttr)attribute).getValue();
		}

		// Collects attributes with a non-empty namespace other than the SAML 2.0 assertion one: a
		// plain Recipient attribute has no namespace and is skipped, while an attribute in an
		// extension namespace is deep-cloned so the stored copy is a separate node from the source
		// element's.
		for (int i = 0, stop_2 = AElement.getAttributes().getCount() - 1; i <= stop_2; i++)
		{
			if ((AElement.getAttributes().getItem_2(i).getNamespaceURI() != null) && (AElement.getAttributes().getItem_2(i).getNamespaceURI().length() > 0) && !AElement.getAttributes().getItem_2(i).getNamespaceURI().equals("urn:oasis:names:tc:SAML:2.0:assertion"))
			{

				TElXMLDOMNode tmp = AElement.getAttributes().getItem_2(i).cloneNode(true);
				FArbitraryAttributes.add_2(tmp);

			}
		}

		// The mode is decided once here; with any other type, every element child is kept.
		boolean processCustomSubjectConfirmation = SBStrUtils.stringEquals(FType, "saml:KeyInfoConfirmationDataType");

		// Walks direct children only; text, comments and other non-element nodes are skipped.
		for (TElXMLDOMNode xn = AElement.getFirstChild(); xn != null; xn = xn.getNextSibling())
		{
			if ((xn instanceof TElXMLDOMElement) && 															// is element
					(!processCustomSubjectConfirmation ||																// for the KeyInfo confirmation type only KeyInfo elements are kept
							(xn.getLocalName().equals("KeyInfo") && xn.getNamespaceURI().equals("http://www.w3.org/2000/09/xmldsig#"))))
			{
				TElSAMLElement tmpArbitraryElem;
				// Each kept child is wrapped without being parsed, by handing its DOM element to
				// setXMLElement, and is written again later through the wrapper's saveToXML.
				tmpArbitraryElem = new TElSAMLElement();
				tmpArbitraryElem.setXMLElement((TElXMLDOMElement)xn);

				FArbitraryElements.add_2(tmpArbitraryElem);
			}
		}
	}

	@Override
	public TElXMLDOMElement saveToXML(TElXMLDOMDocument ADocument, TElXMLCustomFormatter AFormatter)
	{
		TElDumper dumper = SBDumper.Dumper;
		// The incoming document is traced only when a dumper is installed and its level ordinal is
		// non-zero.
		if ((dumper != null) && (dumper.getLevel().fpcOrdinal() != 0) && (ADocument != null))
		{
			String[] message = new String[1];
			ArrayHelper.initStringArray(message, 0);
			message[0] = "";
			ArrayHelper.concatStrings("Document: ", ADocument.getInnerXML(), message);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "SAMLCommon", "SBXMLSAMLCore", "TElSAMLSubjectConfirmationDataElement", "SaveToXML",
					message[0]);
		}

		// The root is created in the SAML 2.0 assertion namespace with FCustomPrefix as its
		// prefix.
		TElXMLDOMElement tmpRootNode = SBXMLSAMLCore.createElementNS(ADocument, "urn:oasis:names:tc:SAML:2.0:assertion", "SubjectConfirmationData", FCustomPrefix);
		// An empty string means the attribute is left out; because the constructor sets all four
		// strings to empty, a fresh element writes only the dates that have been set.
		if (FType.equals(SBStrUtils.EmptyString) == false)
		{
			tmpRootNode.setAttributeNS("http://www.w3.org/2001/XMLSchema-instance", "type", FType);
		}
		if (SBDateUtils.isEmptyDateTime(FNotBefore) == false)
		{
			tmpRootNode.setAttribute("NotBefore", SBXMLSAMLCore.dateTimeToString(FNotBefore));
		}
		if (SBDateUtils.isEmptyDateTime(FNotOnOrAfter) == false)
		{
			tmpRootNode.setAttribute("NotOnOrAfter", SBXMLSAMLCore.dateTimeToString(FNotOnOrAfter));
		}

		if (FRecipient.equals(SBStrUtils.EmptyString) == false)
			tmpRootNode.setAttribute("Recipient", FRecipient);
		if (FInResponseTo.equals(SBStrUtils.EmptyString) == false)
			tmpRootNode.setAttribute("InResponseTo", FInResponseTo);
		if (FAddress.equals(SBStrUtils.EmptyString) == false)
			tmpRootNode.setAttribute("Address", FAddress);

		//write arbitrary attributes
		for (int i = 0, stop_3 = FArbitraryAttributes.getCount() - 1; i <= stop_3; i++)
		{
			// Stored attribute nodes are attached as they are, in list order.
			tmpRootNode.setAttributeNode(((TElXMLDOMAttr)FArbitraryAttributes.getItem(i)));
		}
		//write arbitrary elements
		for (int i = 0, stop_4 = FArbitraryElements.getCount() - 1; i <= stop_4; i++)
		{
			tmpRootNode.appendChild(((TElXMLCustomElement)FArbitraryElements.getItem(i)).saveToXML(ADocument, AFormatter));
		}

		TElDumper resultDumper = SBDumper.Dumper;
		if ((resultDumper != null) && (resultDumper.getLevel().fpcOrdinal() != 0) && (tmpRootNode != null))
		{
			String[] message = new String[1];
			ArrayHelper.initStringArray(message, 0);
			message[0] = "";
			ArrayHelper.concatStrings("Result: ", tmpRootNode.getInnerXML(), message);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "SAMLCommon", "SBXMLSAMLCore", "TElSAMLSubjectConfirmationDataElement", "SaveToXML",
					message[0]);
		}

		return tmpRootNode;
	}
	
	public TElSAMLSubjectConfirmationDataElement()
	{
		super();
		// Empty strings give the default "not present" state that saveToXML tests with equals.
		FType = SBStrUtils.EmptyString;
		FRecipient = SBStrUtils.EmptyString;
		FInResponseTo = SBStrUtils.EmptyString;
		FAddress = SBStrUtils.EmptyString;
	}

	/**
	 * Frees the contents of both lists through freeList, then passes each string field through
	 * SBUtils.releaseString in a one-element array and writes the possibly replaced value back
	 * into the field.
	 */
	private void cleanup()
	{
		SBXMLSAMLCore.freeList(FArbitraryElements);
		SBXMLSAMLCore.freeList(FArbitraryAttributes);
		String[] typeRef = new String[1];
		ArrayHelper.initStringArray(typeRef, 0);
		typeRef[0] = FType;
		SBUtils.releaseString(typeRef);
		FType = typeRef[0];
		String[] recipientRef = new String[1];
		ArrayHelper.initStringArray(recipientRef, 0);
		recipientRef[0] = FRecipient;
		SBUtils.releaseString(recipientRef);
		FRecipient = recipientRef[0];
		String[] inResponseToRef = new String[1];
		ArrayHelper.initStringArray(inResponseToRef, 0);
		inResponseToRef[0] = FInResponseTo;
		SBUtils.releaseString(inResponseToRef);
		FInResponseTo = inResponseToRef[0];
		String[] addressRef = new String[1];
		ArrayHelper.initStringArray(addressRef, 0);
		addressRef[0] = FAddress;
		SBUtils.releaseString(addressRef);
		FAddress = addressRef[0];
	}

	@Override
	public void Destroy()
	{
		// cleanup empties the lists first; freeAndNil then disposes each list object, and its
		// result is stored back into the field before the base class is destroyed.
		cleanup();
		Object[] elementsRef = {FArbitraryElements};
		SBUtils.freeAndNil(elementsRef);
		FArbitraryElements = (ArrayList)elementsRef[0];
		Object[] attributesRef = {FArbitraryAttributes};
		SBUtils.freeAndNil(attributesRef);
		FArbitraryAttributes = (ArrayList)attributesRef[0];
		super.Destroy();
	}

	/**
	 * Appends the given node without copying it and returns the index reported by add_2.
	 */
	public final int addArbitraryAttribute(TElXMLDOMAttr AValue)
	{
		int result;
		result = FArbitraryAttributes.add_2(AValue);
		return result;
	}
	
	public final int addArbitraryElement(TElXMLCustomElement AValue)
	{
		int result;
		result = FArbitraryElements.add_2(AValue);
		return result;
	}
	
	@Override
	public void clear() 
	{
		cleanup();
		super.clear();
	}

	public String getAType() 
	{
		return FType;
	}
	
	public String getAddress() 
	{
		return FAddress;
	}
	
	/**
	 * Returns null for an index outside 0..count-1 instead of raising an error.
	 */
	public final TElXMLDOMAttr getArbitraryAttribute(int i)
	{
		TElXMLDOMAttr result;
		result = null;
		if ((i < 0) || (FArbitraryAttributes.getCount() <= i))
		{
			return result;
		}
		result = (TElXMLDOMAttr)(FArbitraryAttributes.getItem(i));
		return result;
	}

	public final int getArbitraryAttributeCount()
	{
		return FArbitraryAttributes.getCount();
	}

	public final TElXMLCustomElement getArbitraryElement(int i)
	{
		TElXMLCustomElement result;
		result = null;
		if ((i < 0) || (FArbitraryElements.getCount() <= i))
		{
			return result;
		}
		result = (TElXMLCustomElement)(FArbitraryElements.getItem(i));
		return result;
	}

	public final int getArbitraryElementCount()
	{
		return FArbitraryElements.getCount();
	}

	public String getInResponseTo() 
	{
		return FInResponseTo;
	}

	public Date getNotBefore() 
	{
		return FNotBefore;
	}

	public Date getNotOnOrAfter() 
	{
		return FNotOnOrAfter;
	}
	
	public String getRecipient() 
	{
		return FRecipient;
	}

	/**
	 * An index outside 0..count-1 is ignored, and nothing is removed.
	 */
	public final void removeArbitraryAttribute(int i)
	{
		if ((i < 0) || (FArbitraryAttributes.getCount() <= i))
		{
			return;
		}
		FArbitraryAttributes.removeAt(i);
	}

	public final void removeArbitraryElement(int i)
	{
		if ((i < 0) || (FArbitraryElements.getCount() <= i))
		{
			return;
		}
		FArbitraryElements.removeAt(i);
	}
	/**
	 * The value is used unchanged by saveToXML; an empty string suppresses xsi:type.
	 */
	public void setAType(String value) 
	{
		FType = value;
	}
	
	public void setAddress(String value) 
	{
		FAddress = value;
	}
	
	public void setInResponseTo(String value) 
	{
		FInResponseTo = value;
	}

	public void setNotBefore(Date value) 
	{
		FNotBefore = value;
	}

	public void setNotOnOrAfter(Date value) 
	{
		FNotOnOrAfter = value;
	}
	
	public void setRecipient(String value) 
	{
		FRecipient = value;
	}
	
	/**
	 * Has an empty body; the static block below runs it once when the class loads.
	 */
	public static void fpc_init_typed_consts_helper()
	{
		
		
		
	}
	
	static {
		fpc_init_typed_consts_helper();
		
	}
}
