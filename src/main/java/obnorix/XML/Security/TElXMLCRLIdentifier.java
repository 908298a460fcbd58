/*
 * Holds the issuer, issue time and URI of a CRL identifier and moves them to and from XAdES XML.
 * loadFromXML reads the URI attribute and the Issuer and IssueTime children, and saveToXML writes
 * them back. The version given at construction decides whether the URI takes part: version 1
 * ignores it both ways.
 */
package obnorix.XML.Security;

import java.util.Date;

import obnorix.Base.SBDateUtils;
import obnorix.Base.SBStrUtils;
import obnorix.XML.SBXMLDefs;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;

/**
 * The CRLIdentifier of a CRLRef: the CRL's issuer, its issue time (thisUpdate) and, from XAdES
 * 1.2.2 on, the URI it was taken from.
 */
public class TElXMLCRLIdentifier extends TElXMLAdESElement
{
	protected String FURI;
	protected String FIssuer;
	protected Date FIssueTime;

	public TElXMLCRLIdentifier(short version)
	{
		super(version, "CRLIdentifier", false);
		// Calling clear here sets every field to its empty value, so a new identifier reports
		// isEmpty as true.
		clear();
	}

	@Override
	public void clear()
	{
		super.clear();
		FURI = SBXMLDefs.EmptyXMLString;
		FIssuer = SBXMLDefs.EmptyXMLString;
		FIssueTime = SBDateUtils.emptyDateTime();
	}

	@Override
	public boolean isEmpty()
	{
		// The URI is not considered, so an identifier with only a URI set counts as empty, and
		// TElXMLCRLRef then leaves it out when saving.
		return (FIssuer == null || FIssuer.length() == 0) && SBDateUtils.isEmptyDateTime(FIssueTime);
	}

	public String getURI()
	{
		return FURI;
	}

	public void setURI(String value)
	{
		FURI = value;
	}

	public String getIssuer()
	{
		return FIssuer;
	}

	public void setIssuer(String value)
	{
		FIssuer = value;
	}

	public Date getIssueTime()
	{
		return FIssueTime;
	}

	public void setIssueTime(Date value)
	{
		FIssueTime = value;
	}

	@Override
	public void loadFromXML(TElXMLDOMElement element)
	{
		super.loadFromXML(element);
		FURI = (FVersion != 1) ? element.getAttribStrings("URI") : SBXMLDefs.EmptyXMLString;
		TElXMLDOMElement e = SBXMLSec.findChildElementXAdES(element, "Issuer", FNamespaceURI);
		// If the Issuer child is absent, this method leaves FIssuer as it was rather than blanking
		// it; the same holds for IssueTime below.
		if (e != null)
			FIssuer = SBStrUtils.stringTrim(SBXMLUtils.getStrictTextFromXMLElement(e));
		e = SBXMLSec.findChildElementXAdES(element, "IssueTime", FNamespaceURI);
		if (e != null)
			FIssueTime = SBXMLUtils.xmlStringToDateTime(SBStrUtils.stringTrim(SBXMLUtils.getStrictTextFromXMLElement(e)));
	}

	@Override
	public TElXMLDOMElement saveToXML(TElXMLDOMDocument document, TElXMLCustomFormatter formatter)
	{
		TElXMLDOMElement result = super.saveToXML(document, formatter);
		// Version 1 never writes the attribute, and other versions omit it when the URI is null or
		// empty.
		if (FVersion != 1 && FURI != null && FURI.length() > 0)
			result.setAttribStrings("URI", FURI);
		TElXMLCustomFormatter.appendElementWithText(TElXMLCustomFormatter.class, formatter, result,
			document.createElementNS(FNamespaceURI, "Issuer"), FIssuer, (short) 0);
		// IssueTime is always written, even while it holds the empty date, formatted by
		// dateTimeToXMLString.
		TElXMLCustomFormatter.appendElementWithText(TElXMLCustomFormatter.class, formatter, result,
			document.createElementNS(FNamespaceURI, "IssueTime"), SBXMLUtils.dateTimeToXMLString(FIssueTime), (short) 0);
		return result;
	}
}
