/*
 * Models a Dublin Core element whose name is fixed at construction, holding its text and an
 * optional xml:lang language tag. loadFromXML matches the element against that name and the Dublin
 * Core namespace, then reads the lang attribute from the XML namespace along with the text.
 * saveToXML writes an element with the same name and adds the attribute and the text only when
 * they are non-empty. One class thus serves several Dublin Core elements that differ only by name.
 */
package obnorix.Office;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.XML.SBXMLDefs;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;

public class TElOfficeXMLDCSimpleLiteral extends TElOfficeOpenXMLElement {
	String FLanguage;
	/**
	 * The name is kept across clear, so a cleared instance still loads and saves the same element
	 * name.
	 */
	String FName;
	String FValue;

	public TElOfficeXMLDCSimpleLiteral(String name) {
		super();
		FName = name;
		FLanguage = SBStrUtils.EmptyString;
		FValue = SBXMLDefs.EmptyXMLString;
	}

	@Override
	public void Destroy() {
		// each string is released through a one-element holder
		String[] holder = new String[1];
		ArrayHelper.initStrings(holder, 0);
		holder[0] = FName;
		SBUtils.releaseString(holder);
		FName = holder[0];
		String[] holder1 = new String[1];
		ArrayHelper.initStrings(holder1, 0);
		holder1[0] = FLanguage;
		SBUtils.releaseString(holder1);
		FLanguage = holder1[0];
		String[] holder2 = new String[1];
		ArrayHelper.initStrings(holder2, 0);
		holder2[0] = FValue;
		SBUtils.releaseString(holder2);
		FValue = holder2[0];
		super.Destroy();
	}

	@Override
	public void clear() {
		super.clear();
		FLanguage = SBStrUtils.EmptyString;
		FValue = SBXMLDefs.EmptyXMLString;
	}

	public String getLanguage() {
		return FLanguage;
	}

	public String getValue() {
		return FValue;
	}

	public final boolean isEmpty() {
		boolean result;
		// This is empty only when both the language and the value are null or empty; a language
		// alone, such as "en" with no text, counts as content.
		result = (FLanguage == null || FLanguage.length() == 0) && (FValue == null || FValue.length() == 0);
		return result;
	}

	@Override
	public void loadFromXML(TElXMLDOMElement xmlRoot) {
		clear();
		if (xmlRoot == null) {
			throw new EElOfficeXMLParseError(734211,
					"No XML element available");
		}
		if (xmlRoot.getLocalName().equals(FName) && xmlRoot.getNamespaceURI().equals("http://purl.org/dc/elements/1.1/")) {
			FXMLElement = xmlRoot;
			FLanguage = xmlRoot.getAttributeNS("http://www.w3.org/XML/1998/namespace", "lang");
			FValue = SBXMLUtils.getStrictTextFromXMLElement(xmlRoot);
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
		resultElem = ownerDocument.createElementNS("http://purl.org/dc/elements/1.1/", FName);
		FXMLElement = resultElem;
		if (FLanguage != null && FLanguage.length() > 0) {
			// The attribute is written under the qualified name xml:lang, while loading looks it
			// up by the local name lang in the same namespace, so a saved language reads back into
			// FLanguage.
			resultElem.setAttributeNS("http://www.w3.org/XML/1998/namespace", "xml:lang", FLanguage);
		}
		if (FValue != null && FValue.length() > 0) {
			TElXMLCustomFormatter.appendText(TElXMLCustomFormatter.class, intFormatter, resultElem, FValue, (short) 0);
		}
		return resultElem;
	}

	public final void setLanguage(String value) {
		FLanguage = value;
		FModified = true;
	}

	public final void setValue(String value) {
		FValue = value;
		FModified = true;
	}

	/**
	 * This constructor leaves FName, FLanguage and FValue at Java's default of null.
	 */
	public TElOfficeXMLDCSimpleLiteral() {
		super();
	}

	static {
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper() {
	}

}
