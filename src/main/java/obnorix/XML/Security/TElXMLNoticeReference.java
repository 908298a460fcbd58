/*
 * Holds a NoticeRef's organization string and notice numbers and converts them to and from XML.
 * loadFromXML reads Organization and the int children of NoticeNumbers. saveToXML writes
 * Organization first, then NoticeNumbers with one int per number, through the optional formatter.
 */
package obnorix.XML.Security;

import obnorix.Base.SBStrUtils;
import obnorix.XML.SBXMLDefs;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

/**
 * The NoticeRef of a signature policy's SPUserNotice: the organization and the numbers of its
 * notices, written as Organization and NoticeNumbers/int.
 */
public class TElXMLNoticeReference extends TElXMLAdESElement
{
	protected String FOrganization = SBXMLDefs.EmptyXMLString;
	protected int[] FNoticeNumbers = new int[0];

	public TElXMLNoticeReference(short version)
	{
		super(version, "NoticeRef", false);
	}

	@Override
	public void assign(TElXMLAdESElement source)
	{
		super.assign(source);
		TElXMLNoticeReference s = (TElXMLNoticeReference) source;
		FOrganization = s.FOrganization;
		// The array is cloned so the two objects never share one numbers array.
		FNoticeNumbers = s.FNoticeNumbers.clone();
	}

	@Override
	public void clear()
	{
		super.clear();
		FOrganization = SBXMLDefs.EmptyXMLString;
		FNoticeNumbers = new int[0];
	}

	@Override
	public boolean isEmpty()
	{
		// The element counts as empty only when there is no organization and no number.
		return (FOrganization == null || FOrganization.length() == 0) && FNoticeNumbers.length == 0;
	}

	@Override
	public void loadFromXML(TElXMLDOMElement element)
	{
		super.loadFromXML(element);
		TElXMLDOMElement e = SBXMLSec.findChildElementXAdES(element, "Organization", FNamespaceURI);
		if (e != null)
			FOrganization = SBStrUtils.stringTrim(SBXMLUtils.getStrictTextFromXMLElement(e));
		e = SBXMLSec.findChildElementXAdES(element, "NoticeNumbers", FNamespaceURI);
		if (e != null)
		{
			java.util.ArrayList<Integer> numbers = new java.util.ArrayList<Integer>();
			// Only element children with local name int count, and other nodes are skipped. For
			// example, <int> 3 </int><int>7</int> gives {3, 7}. A non-numeric value makes parseInt
			// throw.
			for (TElXMLDOMNode n = e.getFirstChild(); n != null; n = n.getNextSibling())
				if (n.getNodeType() == 1 && XMLNodeNameMatcher.matchesLocalName(n, "int"))
					numbers.add(Integer.parseInt(SBStrUtils.stringTrim(SBXMLUtils.getStrictTextFromXMLElement((TElXMLDOMElement) n))));
			FNoticeNumbers = new int[numbers.size()];
			for (int i = 0; i < FNoticeNumbers.length; i++)
				FNoticeNumbers[i] = numbers.get(i);
		}
	}

	@Override
	public TElXMLDOMElement saveToXML(TElXMLDOMDocument document, TElXMLCustomFormatter formatter)
	{
		TElXMLDOMElement result = super.saveToXML(document, formatter);
		// Organization is written even when empty.
		TElXMLCustomFormatter.appendElementWithText(TElXMLCustomFormatter.class, formatter, result,
			document.createElementNS(FNamespaceURI, "Organization"), FOrganization, (short) 0);
		TElXMLDOMElement numbers = document.createElementNS(FNamespaceURI, "NoticeNumbers");
		TElXMLCustomFormatter.push(TElXMLCustomFormatter.class, formatter, result);
		// An empty array still writes an empty NoticeNumbers element.
		for (int number : FNoticeNumbers)
			TElXMLCustomFormatter.appendElementWithText(TElXMLCustomFormatter.class, formatter, numbers,
				document.createElementNS(FNamespaceURI, "int"), Integer.toString(number), (short) 0);
		TElXMLCustomFormatter.pop(TElXMLCustomFormatter.class, formatter);
		TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, formatter, result, numbers);
		return result;
	}
}
