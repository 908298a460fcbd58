/*
 * Holds an OCSP responder ID, its kind, the response's production time and a URI, and converts
 * them to and from XML. The layout follows the version. Version 1 neither reads nor writes the URI
 * attribute. Versions 3 and up nest the responder in ByName or ByKey, and lower versions put its
 * text directly in ResponderID.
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
 * The OCSPIdentifier of an OCSPRef: the responder (by name or by key hash), the response's
 * production time and, from XAdES 1.2.2 on, the URI it was taken from. ResponderIDType 1 writes
 * the responder as ByName and 2 as ByKey; versions 1 and 2 write the responder as plain text.
 */
public class TElXMLOCSPIdentifier extends TElXMLAdESElement
{
	protected String FURI;
	protected String FResponderID;
	protected short FResponderIDType;
	protected Date FProducedAt;

	public TElXMLOCSPIdentifier(short version)
	{
		super(version, "OCSPIdentifier", false);
		// clear sets the defaults: ByName type (1), empty strings and an empty date.
		clear();
	}

	@Override
	public void clear()
	{
		super.clear();
		FURI = SBXMLDefs.EmptyXMLString;
		FResponderID = SBXMLDefs.EmptyXMLString;
		FResponderIDType = 1;
		FProducedAt = SBDateUtils.emptyDateTime();
	}

	@Override
	public void assign(TElXMLAdESElement source)
	{
		super.assign(source);
		TElXMLOCSPIdentifier s = (TElXMLOCSPIdentifier) source;
		FURI = s.FURI;
		FResponderID = s.FResponderID;
		FResponderIDType = s.FResponderIDType;
		FProducedAt = s.FProducedAt;
	}

	@Override
	public boolean isEmpty()
	{
		// The responder ID type plays no part, so an object that differs only in its type still
		// counts as empty.
		return (FURI == null || FURI.length() == 0) && (FResponderID == null || FResponderID.length() == 0)
			&& SBDateUtils.isEmptyDateTime(FProducedAt);
	}

	public String getURI()
	{
		return FURI;
	}

	public void setURI(String value)
	{
		FURI = value;
	}

	public String getResponderID()
	{
		return FResponderID;
	}

	public void setResponderID(String value)
	{
		FResponderID = value;
	}

	public short getResponderIDType()
	{
		return FResponderIDType;
	}

	public void setResponderIDType(short value)
	{
		FResponderIDType = value;
	}

	public Date getProducedAtUTC()
	{
		return FProducedAt;
	}

	public void setProducedAtUTC(Date value)
	{
		FProducedAt = value;
	}

	@Override
	public void loadFromXML(TElXMLDOMElement element)
	{
		super.loadFromXML(element);
		// Version 1 ignores any URI attribute that is present.
		FURI = (FVersion != 1) ? element.getAttribStrings("URI") : SBXMLDefs.EmptyXMLString;
		TElXMLDOMElement e = SBXMLSec.findChildElementXAdES(element, "ResponderID", FNamespaceURI);
		if (e != null)
		{
			TElXMLDOMElement byName = SBXMLSec.findChildElementXAdES(e, "ByName", FNamespaceURI);
			TElXMLDOMElement byKey = SBXMLSec.findChildElementXAdES(e, "ByKey", FNamespaceURI);
			// ByKey wins when both children exist. With neither, the text of ResponderID itself is
			// read, which is the plain form that versions 1 and 2 write, and FResponderIDType
			// keeps its value.
			if (byKey != null)
			{
				FResponderIDType = 2;
				e = byKey;
			}
			else if (byName != null)
			{
				FResponderIDType = 1;
				e = byName;
			}
			FResponderID = SBStrUtils.stringTrim(SBXMLUtils.getStrictTextFromXMLElement(e));
		}
		e = SBXMLSec.findChildElementXAdES(element, "ProducedAt", FNamespaceURI);
		if (e != null)
			FProducedAt = SBXMLUtils.xmlStringToDateTime(SBStrUtils.stringTrim(SBXMLUtils.getStrictTextFromXMLElement(e)));
	}

	@Override
	public TElXMLDOMElement saveToXML(TElXMLDOMDocument document, TElXMLCustomFormatter formatter)
	{
		TElXMLDOMElement result = super.saveToXML(document, formatter);
		// The attribute is written only for versions other than 1, and only when it is not empty.
		if (FVersion != 1 && FURI != null && FURI.length() > 0)
			result.setAttribStrings("URI", FURI);
		TElXMLDOMElement e = document.createElementNS(FNamespaceURI, "ResponderID");
		if (FVersion >= 3)
		{
			// Every type other than 2, not only 1, is written as ByName.
			TElXMLDOMElement id = document.createElementNS(FNamespaceURI, FResponderIDType == 2 ? "ByKey" : "ByName");
			TElXMLCustomFormatter.push(TElXMLCustomFormatter.class, formatter, result);
			TElXMLCustomFormatter.appendElementWithText(TElXMLCustomFormatter.class, formatter, e, id, FResponderID, (short) 0);
			TElXMLCustomFormatter.pop(TElXMLCustomFormatter.class, formatter);
			TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, formatter, result, e);
		}
		else
			TElXMLCustomFormatter.appendElementWithText(TElXMLCustomFormatter.class, formatter, result, e, FResponderID, (short) 0);
		// ProducedAt is always written, even when the date is empty.
		e = document.createElementNS(FNamespaceURI, "ProducedAt");
		TElXMLCustomFormatter.appendElementWithText(TElXMLCustomFormatter.class, formatter, result, e,
			SBXMLUtils.dateTimeToXMLString(FProducedAt), (short) 0);
		return result;
	}
}
