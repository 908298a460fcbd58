/*
 * Models a Dublin Core date element as its raw text. loadFromXML accepts only an element named
 * date in the Dublin Core elements namespace and keeps its text. saveToXML builds a new element of
 * that kind. getValueUTC and setValueUTC convert between that text and a Date through SBXMLUtils.
 * The format and time-zone settings affect only setValueUTC; loading and saving pass the text
 * through unchanged.
 */
package obnorix.Office;

import app.crypto.support.ArrayHelper;

import java.util.Date;

import obnorix.Base.SBUtils;
import obnorix.XML.SBXMLDefs;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TSBXMLDateTimeFormat;

public class TElOfficeXMLDCDate extends TElOfficeOpenXMLElement {
	String FValue;
	TSBXMLDateTimeFormat FDateTimeFormat;
	/**
	 * This starts true and, like FDateTimeFormat, is not reset by clear.
	 */
	boolean FIncludeTimeZone;

	public TElOfficeXMLDCDate() {
		super();
		FValue = SBXMLDefs.EmptyXMLString;
		FDateTimeFormat = TSBXMLDateTimeFormat.xdfDateTimeWithSecondFraction;
		FIncludeTimeZone = true;
	}

	@Override
	public void Destroy() {
		// the string is released through a one-element holder
		String[] holder = new String[1];
		ArrayHelper.initStrings(holder, 0);
		holder[0] = FValue;
		SBUtils.releaseString(holder);
		FValue = holder[0];
		super.Destroy();
	}

	@Override
	public void clear() {
		super.clear();
		FValue = SBXMLDefs.EmptyXMLString;
	}

	public TSBXMLDateTimeFormat getDateTimeFormat() {
		return FDateTimeFormat;
	}

	public boolean getIncludeTimeZone() {
		return FIncludeTimeZone;
	}

	public String getValue() {
		return FValue;
	}

	public final Date getValueUTC() {
		Date result;
		result = SBXMLUtils.xmlStringToDateTime(FValue);
		return result;
	}

	public final boolean isEmpty() {
		boolean result;
		result = FValue == null || FValue.length() == 0;
		return result;
	}

	@Override
	public void loadFromXML(TElXMLDOMElement xmlRoot) {
		// Clearing comes before the checks, so a null or mismatched element still leaves the value
		// empty when the error is thrown.
		clear();
		if (xmlRoot == null) {
			throw new EElOfficeXMLParseError(734211,
					"No XML element available");
		}
		if (((TElXMLDOMElement) xmlRoot).getLocalName().equals("date")
				&& xmlRoot.getNamespaceURI().equals("http://purl.org/dc/elements/1.1/")) {
			FXMLElement = (TElXMLDOMElement) xmlRoot;
			FValue = SBXMLUtils.getStrictTextFromXMLElement((TElXMLDOMElement) xmlRoot);
		} else {
			throw new EElOfficeXMLParseError(734210, "Invalid XML element");
		}
	}

	@Override
	public TElXMLDOMElement saveToXML(TElXMLDOMDocument ownerDocument, TElXMLCustomFormatter intFormatter) {
		TElXMLDOMElement resultElem = null;
		if (ownerDocument == null) {
			throw new EElOfficeXMLError(734212, "No XML document available");
		}
		resultElem = ownerDocument.createElementNS("http://purl.org/dc/elements/1.1/", "date");
		FXMLElement = resultElem;
		// An empty or null value yields a date element with no text child.
		if (FValue != null && FValue.length() > 0) {
			TElXMLCustomFormatter.appendText(TElXMLCustomFormatter.class, intFormatter, resultElem, FValue, (short) 0);
		}
		return resultElem;
	}

	public void setDateTimeFormat(TSBXMLDateTimeFormat value) {
		FDateTimeFormat = value;
	}

	public void setIncludeTimeZone(boolean value) {
		FIncludeTimeZone = value;
	}

	public final void setValue(String value) {
		FValue = value;
		FModified = true;
	}

	public final void setValueUTC(Date value) {
		// The time-zone flag picks which SBXMLUtils overload formats the date. Both branches set
		// FModified, which loadFromXML in this class does not set.
		if (!FIncludeTimeZone) {
			FValue = SBXMLUtils.dateTimeToXMLString(value, FDateTimeFormat, -1000);
		} else {
			FValue = SBXMLUtils.dateTimeToXMLString(value, FDateTimeFormat);
		}
		FModified = true;
	}

	static {
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper() {
	}

}
