/*
 * Models a signature-time element in the package digital-signature namespace as two strings: a
 * format and a value. loadFromXML clears the object, checks the element's local name and
 * namespace, then reads the optional Format and Value child texts. saveToXML builds a new element
 * with a Format child followed by a Value child. setValueUTC fills both strings together from a
 * Date, and getValueUTC parses the stored value back into a Date.
 */
package obnorix.Office;

import app.crypto.support.ArrayHelper;

import java.util.Date;

import obnorix.Base.SBUtils;
import obnorix.XML.SBXMLDefs;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLCustomElement;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TSBXMLDateTimeFormat;

public class TElOfficeXMLSignatureTime extends TElXMLCustomElement {

    /**
     * Holds the time text exactly as read from XML or set by a caller; it is empty by default and
     * after clear.
     */
    String FValue;
    String FFormat;

    static {
        fpc_init_typed_consts_helper();

    }

    {

        // Starts both strings empty, the same state that clear leaves behind.
        FFormat = FValue = SBXMLDefs.EmptyXMLString;
    }

    @Override
    public void loadFromXML(final TElXMLDOMElement elem) {
        TElXMLDOMElement e;

        // Clearing comes before the checks, so a load that throws still leaves both strings empty
        // rather than holding values from an earlier load.
        clear();

        if (elem == null) {
            throw new EElOfficeXMLParseError(734211, "No XML element available");
        }

        // Both the local name and the namespace must match, so an element named SignatureTime in
        // another namespace is rejected.
        if (!(elem.getLocalName().equals("SignatureTime") && elem.getNamespaceURI().equals("http://schemas.openxmlformats.org/package/2006/digital-signature"))) {
            throw new EElOfficeXMLParseError(734210, "Invalid XML element");
        }

        FXMLElement = elem;

        // A missing Format child is not an error; the field keeps the empty value set by clear.
        e = SBXMLUtils.findChildElement(elem, "Format", "http://schemas.openxmlformats.org/package/2006/digital-signature", "");

        if (e != null) {
            FFormat = SBXMLUtils.getStrictTextFromXMLElement(e);
        }

        e = SBXMLUtils.findChildElement(elem, "Value", "http://schemas.openxmlformats.org/package/2006/digital-signature", "");
        if (e != null) {
            FValue = SBXMLUtils.getStrictTextFromXMLElement(e);
        }

    }

    public static void fpc_init_typed_consts_helper() {
    }

    @Override
    public void Destroy() {
        // Each string goes through a one-element array so releaseString can replace the reference,
        // and the array's content is written back to the field.
        String[] holder = new String[1];
        ArrayHelper.clearElement(holder, 0);
        holder[0] = FValue;
        SBUtils.releaseString(holder);
        FValue = holder[0];
        holder = new String[1];
        ArrayHelper.clearElement(holder, 0);
        holder[0] = FFormat;
        SBUtils.releaseString(holder);
        FFormat = holder[0];
        super.Destroy();
    }

    @Override
    public void clear() {
        super.clear();
        FValue = FFormat = SBXMLDefs.EmptyXMLString;
    }

    public String getFormat() {
        return FFormat;
    }

    public String getValue() {
        return FValue;
    }

    public final Date getValueUTC() {
        // Parses FValue without looking at FFormat, so it works on whatever text the last load or
        // setter stored.
        return SBXMLUtils.xmlStringToDateTime(FValue);
    }

    @Override
    public TElXMLDOMElement saveToXML(final TElXMLDOMDocument doc, final TElXMLCustomFormatter formatter) {

        if (doc == null) {
            throw new EElOfficeXMLError(734212, "No XML document available");
        }

        // The new element replaces any element remembered from an earlier load.
        final TElXMLDOMElement result = doc.createElementNS("http://schemas.openxmlformats.org/package/2006/digital-signature", "SignatureTime");
        FXMLElement = result;

        // Iterates over index 0 and then index 1, which fixes the child order: Format is written
        // before Value.
        for (short i = 0, last = (short) 1; i <= last; ++i) {
            switch (i) {
                case 0: {
                    TElXMLCustomFormatter.appendElementWithText(TElXMLCustomFormatter.class, formatter, result, doc.createElementNS("http://schemas.openxmlformats.org/package/2006/digital-signature", "Format"), FFormat, (short) 0);
                    break;
                }
                case 1: {
                    TElXMLCustomFormatter.appendElementWithText(TElXMLCustomFormatter.class, formatter, result, doc.createElementNS("http://schemas.openxmlformats.org/package/2006/digital-signature", "Value"), FValue, (short) 0);
                }
            }
        }
        return result;
    }

    public void setFormat(String value) {
        // Only the format string changes; FValue is not reformatted, so the two can stop matching.
        FFormat = value;
    }

    public void setValue(String value) {
        FValue = value;
    }

    public final void setValueUTC(Date value) {
        // Always uses the date-time-with-second-fraction format and stores that format's name in
        // FFormat, so the saved Format and Value describe each other.
        TSBXMLDateTimeFormat format = TSBXMLDateTimeFormat.xdfDateTimeWithSecondFraction;
        FFormat = SBXMLUtils.dateTimeFormatToString(format);
        FValue = SBXMLUtils.dateTimeToXMLString(value, format);
    }

} // class TElOfficeXMLSignatureTime
