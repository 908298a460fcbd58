/*
 * Holds the values of a SAML 2.0 SubjectConfirmationData element: an optional xsi:type, NotBefore
 * and NotOnOrAfter dates, Recipient, InResponseTo and Address strings, and lists of extra
 * attributes and child elements. loadFromXML checks the element, clears the object, and then fills
 * the fields from the element's attributes and children. saveToXML builds a new element in the
 * assertion namespace. It writes each string field only when it is non-empty and each date only
 * when it is not the emptyDateTime() reference, then adds the extra attributes and children in
 * list order. The constructor creates both lists and Destroy frees them, while clear only empties
 * them.
 */
package obnorix.SAMLCommon;

import java.util.Date;

import app.crypto.support.ArrayHelper;

import obnorix.Base.ArrayList;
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

public class TElSAMLSubjectConfirmationDataElement extends obnorix.SAMLCommon.TElSAMLElement
{

	/**
	 * Lower time bound. The constructor leaves it null, and saveToXML writes it only when it is
	 * not the same reference that SBUtils.emptyDateTime() returns.
	 */
	protected Date FNotBefore;

	protected Date FNotOnOrAfter;

	/**
	 * Extra child elements, each read back as a TElXMLCustomElement. loadFromXML fills the list
	 * with TElSAMLElement wrappers, and saveToXML serializes each one as a child.
	 */
	protected ArrayList FArbitraryElements;

	/**
	 * Extra attributes, each a TElXMLDOMAttr. loadFromXML stores deep clones of the namespaced
	 * attributes that are outside the assertion namespace, and saveToXML attaches them to the
	 * output element.
	 */
	protected ArrayList FArbitraryAttributes;

	/**
	 * The xsi:type value; empty means none. When it equals "saml:KeyInfoConfirmationDataType"
	 * exactly, loadFromXML keeps only ds:KeyInfo children.
	 */
	protected String FType;

	protected String FRecipient;

	protected String FInResponseTo;

	protected String FAddress;

	static {
		fpc_init_typed_consts_helper();
	}

	public TElSAMLSubjectConfirmationDataElement()
	{

		// Creating both lists here lets the add, get, count and remove methods work on a fresh
		// object before any load.
		FArbitraryElements = new ArrayList();
		FArbitraryAttributes = new ArrayList();
		// Every string field starts as SBStrUtils.EmptyString, which saveToXML treats as unset and
		// skips.
		String s = SBStrUtils.EmptyString;
		FType = s;
		FRecipient = s;
		FInResponseTo = s;
		FAddress = s;
	}

	/**
	 * Shared by clear and Destroy. It frees the items of both lists and resets each string through
	 * SBUtils.releaseString, which takes a one-slot array so it can replace the reference; the
	 * slot is then written back into the field. The date fields are not touched.
	 */
	private final void cleanup()
	{
		SBXMLSAMLCore.freeList(FArbitraryElements);
		SBXMLSAMLCore.freeList(FArbitraryAttributes);

		String[] holder = {null};
		ArrayHelper.initString(holder, 0);
		holder[0] = FType;
		SBUtils.releaseString(holder);
		FType = holder[0];

		ArrayHelper.initString(holder, 0);
		holder[0] = FRecipient;
		SBUtils.releaseString(holder);
		FRecipient = holder[0];

		ArrayHelper.initString(holder, 0);
		holder[0] = FInResponseTo;
		SBUtils.releaseString(holder);
		FInResponseTo = holder[0];

		ArrayHelper.initString(holder, 0);
		holder[0] = FAddress;
		SBUtils.releaseString(holder);
		FAddress = holder[0];
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	@Override
	public void Destroy()
	{
		cleanup();

		// Unlike clear, Destroy also passes the list objects themselves to freeAndNil, after
		// cleanup has handled their items. Each list is wrapped in a one-slot holder so the
		// reference returned in the slot can be stored back in the field.
		Object[] elementsHolder = {FArbitraryElements};
		SBUtils.freeAndNil(elementsHolder);
		FArbitraryElements = (ArrayList) elementsHolder[0];

		Object[] attributesHolder = {FArbitraryAttributes};
		SBUtils.freeAndNil(attributesHolder);
		FArbitraryAttributes = (ArrayList) attributesHolder[0];

		super.Destroy();
	}

	/**
	 * Appends the given attribute without checking for null or duplicates and returns the index
	 * that add_2 reports. saveToXML writes it in that position among the extras.
	 */
	public final int addArbitraryAttribute(TElXMLDOMAttr attribute)
	{
		int result = 0;
		result = FArbitraryAttributes.add_2(attribute);
		return result;
	}

	public final int addArbitraryElement(TElXMLCustomElement element)
	{
		int result = 0;
		result = FArbitraryElements.add_2(element);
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
		String result = "";
		result = FType;
		return result;
	}

	public String getAddress()
	{
		String result = "";
		result = FAddress;
		return result;
	}

	/**
	 * An index that is negative or not below the count returns null instead of throwing. For
	 * example, with two attributes stored, idx 2 gives null.
	 */
	public final TElXMLDOMAttr getArbitraryAttribute(int idx)
	{
		TElXMLDOMAttr result = null;
		if ((idx < 0) || (FArbitraryAttributes.getCount() <= idx)) return result;
		result = (TElXMLDOMAttr) FArbitraryAttributes.getItem(idx);
		return result;
	}

	public final int getArbitraryAttributeCount()
	{
		int result = 0;
		result = FArbitraryAttributes.getCount();
		return result;
	}

	/**
	 * Uses the same bounds rule as getArbitraryAttribute: an index outside 0..count-1 returns
	 * null.
	 */
	public final TElXMLCustomElement getArbitraryElement(int idx)
	{
		TElXMLCustomElement result = null;
		if ((idx < 0) || (FArbitraryElements.getCount() <= idx)) return result;
		result = (TElXMLCustomElement) FArbitraryElements.getItem(idx);
		return result;
	}

	public final int getArbitraryElementCount()
	{
		int result = 0;
		result = FArbitraryElements.getCount();
		return result;
	}

	public String getInResponseTo()
	{
		String result = "";
		result = FInResponseTo;
		return result;
	}

	public Date getNotBefore()
	{
		Date result = null;
		result = FNotBefore;
		return result;
	}

	public Date getNotOnOrAfter()
	{
		Date result = null;
		result = FNotOnOrAfter;
		return result;
	}

	public String getRecipient()
	{
		String result = "";
		result = FRecipient;
		return result;
	}

	@Override
	public void loadFromXML(TElXMLDOMElement element)
	{
		boolean isKeyInfo = false;
		TElXMLDOMNode node = null;
		int i = 0;
		TElSAMLElement el = null;

		// A null element throws code 725003 and a wrong local name throws 725009, both before any
		// state changes. Only the local name is compared, so the namespace is not checked.
		if (element == null)
		{
			throw new EElSAMLError(725003, "No XML element available.");
		}
		if (ArrayHelper.compareStrings(element.getLocalName(), "SubjectConfirmationData") != 0)
		{
			throw new EElSAMLError(725009, "Invalid XML element.");
		}

		// clear runs first so values from an earlier load do not carry over. FXMLElement then
		// keeps a reference to the source element.
		clear();
		FXMLElement = element;

		final String xsiNamespace = "http://www.w3.org/2001/XMLSchema-instance";
		final String typeAttrName = "type";
		// xsi:type is looked up by namespace URI and local name, and the other five attributes by
		// plain name. A missing attribute leaves its field at the value clear left.
		node = element.getAttributes().getNamedItemNS(xsiNamespace, typeAttrName);
		if (node != null)
		{
			FType = ((TElXMLDOMAttr) (node)).getValue();
		}
		final String notBeforeName = "NotBefore";
		node = element.getAttributes().getNamedItem(notBeforeName);
		if (node != null)
		{
			// The attribute text is turned into a Date by SBXMLUtils.xmlStringToDateTime.
			FNotBefore = SBXMLUtils.xmlStringToDateTime(((TElXMLDOMAttr) (node)).getValue());
		}
		final String notOnOrAfterName = "NotOnOrAfter";
		node = element.getAttributes().getNamedItem(notOnOrAfterName);
		if (node != null)
		{
			FNotOnOrAfter = SBXMLUtils.xmlStringToDateTime(((TElXMLDOMAttr) (node)).getValue());
		}
		final String recipientName = "Recipient";
		node = element.getAttributes().getNamedItem(recipientName);
		if (node != null)
		{
			FRecipient = ((TElXMLDOMAttr) (node)).getValue();
		}
		final String inResponseToName = "InResponseTo";
		node = element.getAttributes().getNamedItem(inResponseToName);
		if (node != null)
		{
			FInResponseTo = ((TElXMLDOMAttr) (node)).getValue();
		}
		final String addressName = "Address";
		node = element.getAttributes().getNamedItem(addressName);
		if (node != null)
		{
			FAddress = ((TElXMLDOMAttr) (node)).getValue();
		}
		// attributes from namespaces other than the SAML assertion one are kept as arbitrary attributes
		{
			// The count check skips the do-while loop when there are no attributes. With 3
			// attributes, i starts at -1 and the loop visits 0, 1 and 2, stopping once i reaches
			// lastIndex 2.
			final int lastIndex = element.getAttributes().getCount() - 1;
			final int firstIndex = 0;
			if (firstIndex <= lastIndex)
			{
				i = firstIndex - 1;
				do
				{
					i++;
					{
						// Unprefixed attributes such as Recipient have no namespace and are
						// skipped here. Any namespaced attribute outside the assertion namespace
						// is cloned deeply and stored; xsi:type is namespaced, so it also lands in
						// this list.
						if ((element.getAttributes().getItem_2(i).getNamespaceURI() == null ? 0 : element.getAttributes().getItem_2(i).getNamespaceURI().length()) > 0)
						{
							final String assertionNamespace = "urn:oasis:names:tc:SAML:2.0:assertion";
							if (ArrayHelper.compareStrings(element.getAttributes().getItem_2(i).getNamespaceURI(), assertionNamespace) != 0)
							{
								node = element.getAttributes().getItem_2(i).cloneNode(true);
								FArbitraryAttributes.add_2(node);
							}
						}
					}
				}
				while (lastIndex > i);
			}
		}

		final String keyInfoTypeName = "saml:KeyInfoConfirmationDataType";
		// This is a plain string comparison, so the type only counts when it is written with
		// exactly this prefix.
		isKeyInfo = SBStrUtils.stringEquals(FType, keyInfoTypeName);

		// Only element children are considered; text and comment nodes fall through to
		// getNextSibling. With the key-info type, only KeyInfo children in the XML-DSig namespace
		// are kept; otherwise every element child is kept. Each kept child is wrapped in a plain
		// TElSAMLElement through setXMLElement.
		node = element.getFirstChild();
		while (node != null)
		{
			if (node instanceof TElXMLDOMElement)
			{
				if ((isKeyInfo && (ArrayHelper.compareStrings(node.getLocalName(), "KeyInfo") == 0) && (ArrayHelper.compareStrings(node.getNamespaceURI(), "http://www.w3.org/2000/09/xmldsig#") == 0)) || (!isKeyInfo))
				{
					el = new TElSAMLElement();
					el.setXMLElement((TElXMLDOMElement) (node));
					FArbitraryElements.add_2(el);
				}
			}
			node = node.getNextSibling();
		}
	}

	/**
	 * An index out of range is ignored without error. The removeArbitraryElement method below
	 * follows the same rule.
	 */
	public final void removeArbitraryAttribute(int idx)
	{
		if ((idx < 0) || (FArbitraryAttributes.getCount() <= idx)) return;
		FArbitraryAttributes.removeAt(idx);
	}

	public final void removeArbitraryElement(int idx)
	{
		if ((idx < 0) || (FArbitraryElements.getCount() <= idx)) return;
		FArbitraryElements.removeAt(idx);
	}

	@Override
	public TElXMLDOMElement saveToXML(TElXMLDOMDocument document, TElXMLCustomFormatter formatter)
	{
		TElXMLDOMElement result = null;
		int i = 0;

		// Tracing happens only when a dumper exists, its level ordinal is non-zero and the
		// document is non-null. It writes "Document: " plus the document's inner XML at ddlTrace
		// level.
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) && (document != null))
		{
			final String prefix = "Document: ";
			final String innerXml = document.getInnerXML();
			final String empty = "";

			final TElDumper dumper = SBDumper.Dumper;
			final TSBDumperDetailLevel level = TSBDumperDetailLevel.ddlTrace;
			final String groupName = "SAMLCommon";
			final String unitName = "SBXMLSAMLCore";
			final String className = "TElSAMLSubjectConfirmationDataElement";
			final String methodName = "SaveToXML";

			String[] message = {null};
			ArrayHelper.initString(message, 0);
			message[0] = empty;
			ArrayHelper.concatStrings(message, prefix, innerXml);
			dumper.writeString(level, groupName, unitName, className, methodName, message[0]);
		}

		final String assertionNamespace = "urn:oasis:names:tc:SAML:2.0:assertion";
		final String elementName = "SubjectConfirmationData";
		// The new element is created through SBXMLSAMLCore.createElementNS in the SAML 2.0
		// assertion namespace. xsi:type is then set with its own namespace, and the other
		// attributes are set without one.
		result = SBXMLSAMLCore.createElementNS(document, assertionNamespace, elementName);
		if (ArrayHelper.compareStrings(FType, SBStrUtils.EmptyString) != 0)
		{
			final String xsiNamespace = "http://www.w3.org/2001/XMLSchema-instance";
			final String typeAttrName = "type";
			final String typeValue = FType;
			result.setAttributeNS(xsiNamespace, typeAttrName, typeValue);
		}
		// The date check compares references with emptyDateTime(), not date values. Each date is
		// formatted by SBXMLSAMLCore.dateTimeToString.
		if (SBUtils.emptyDateTime() != FNotBefore)
		{
			final String notBeforeName = "NotBefore";
			final String notBeforeValue = SBXMLSAMLCore.dateTimeToString(FNotBefore);
			result.setAttribute(notBeforeName, notBeforeValue);
		}
		if (SBUtils.emptyDateTime() != FNotOnOrAfter)
		{
			final String notOnOrAfterName = "NotOnOrAfter";
			final String notOnOrAfterValue = SBXMLSAMLCore.dateTimeToString(FNotOnOrAfter);
			result.setAttribute(notOnOrAfterName, notOnOrAfterValue);
		}
		if (ArrayHelper.compareStrings(FRecipient, SBStrUtils.EmptyString) != 0)
		{
			final String recipientName = "Recipient";
			final String recipientValue = FRecipient;
			result.setAttribute(recipientName, recipientValue);
		}
		if (ArrayHelper.compareStrings(FInResponseTo, SBStrUtils.EmptyString) != 0)
		{
			final String inResponseToName = "InResponseTo";
			final String inResponseToValue = FInResponseTo;
			result.setAttribute(inResponseToName, inResponseToValue);
		}
		if (ArrayHelper.compareStrings(FAddress, SBStrUtils.EmptyString) != 0)
		{
			final String addressName = "Address";
			final String addressValue = FAddress;
			result.setAttribute(addressName, addressValue);
		}
		{
			final int lastAttrIndex = FArbitraryAttributes.getCount() - 1;
			final int firstAttrIndex = 0;
			// The stored attribute nodes are attached in list order after the fixed attributes. An
			// empty list skips the loop.
			if (firstAttrIndex <= lastAttrIndex)
			{
				i = firstAttrIndex - 1;
				do
				{
					i++;
					{
						result.setAttributeNode((TElXMLDOMAttr) (FArbitraryAttributes.getItem(i)));
					}
				}
				while (lastAttrIndex > i);
			}
		}
		{
			final int lastElementIndex = FArbitraryElements.getCount() - 1;
			final int firstElementIndex = 0;
			if (firstElementIndex <= lastElementIndex)
			{
				i = firstElementIndex - 1;
				do
				{
					i++;
					{
						// Each stored element serializes itself with the same document and
						// formatter, and its output is appended in list order.
						result.appendChild(((TElXMLCustomElement)(FArbitraryElements.getItem(i))).saveToXML(document, formatter));
					}
				}
				while (lastElementIndex > i);
			}
		}

		// This second trace writes "Result: " plus the inner XML of the built element.
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) && (result != null))
		{
			final String prefix = "Result: ";
			final String innerXml = result.getInnerXML();
			final String empty = "";

			final TElDumper dumper = SBDumper.Dumper;
			final TSBDumperDetailLevel level = TSBDumperDetailLevel.ddlTrace;
			final String groupName = "SAMLCommon";
			final String unitName = "SBXMLSAMLCore";
			final String className = "TElSAMLSubjectConfirmationDataElement";
			final String methodName = "SaveToXML";

			String[] message = {null};
			ArrayHelper.initString(message, 0);
			message[0] = empty;
			ArrayHelper.concatStrings(message, prefix, innerXml);
			dumper.writeString(level, groupName, unitName, className, methodName, message[0]);
		}

		return result;
	}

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

}
