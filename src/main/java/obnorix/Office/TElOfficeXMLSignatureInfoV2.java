/*
 * Holds two address strings and maps them to and from a SignatureInfoV2 element, whose Address1
 * and Address2 children share one digital-signature namespace. saveToXML writes both children, and
 * loadFromXML checks the element's name and namespace before filling each address from its child
 * when that child is present.
 */
package obnorix.Office;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBUtils;
import obnorix.XML.SBXMLDefs;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLCustomElement;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;

public class TElOfficeXMLSignatureInfoV2 extends TElXMLCustomElement {

	String FAddress1;
	/**
	 * The chained initializer gives both fields the empty XML string, which is the same state
	 * clear() restores.
	 */
	String FAddress2 = FAddress1 = SBXMLDefs.EmptyXMLString;

	public static void fpc_init_typed_consts_helper() {
	}

	@Override
	public void Destroy() {
		// the release helper takes each value by reference through a one-element array
		String[] address1Ref = new String[1];
		ArrayHelper.fillEmptyStrings(address1Ref, 0);
		address1Ref[0] = FAddress1;
		SBUtils.releaseString(address1Ref);
		FAddress1 = address1Ref[0];
		String[] address2Ref = new String[1];
		ArrayHelper.fillEmptyStrings(address2Ref, 0);
		address2Ref[0] = FAddress2;
		SBUtils.releaseString(address2Ref);
		FAddress2 = address2Ref[0];
		// Base teardown runs after both strings are released.
		super.Destroy();
	}

	@Override
	public void clear() {
		super.clear();
		FAddress1 = FAddress2 = SBXMLDefs.EmptyXMLString;
	}

	@Override
	public TElXMLDOMElement saveToXML(TElXMLDOMDocument xmlDOMDocument, TElXMLCustomFormatter formatter) {
		if (null == xmlDOMDocument) {
			// The method throws before building anything, so a null document leaves FXMLElement
			// untouched.
			throw new EElOfficeXMLError(734212, "No XML document available");
		}
		FXMLElement = xmlDOMDocument.createElementNS("http://schemas.microsoft.com/office/2006/digsig", "SignatureInfoV2");
		// Both children are written even when their values are empty.
		TElXMLCustomFormatter.appendElementWithText(TElXMLCustomFormatter.class, formatter, FXMLElement, xmlDOMDocument.createElementNS("http://schemas.microsoft.com/office/2006/digsig", "Address1"), FAddress1, (short) 0);
		TElXMLCustomFormatter.appendElementWithText(TElXMLCustomFormatter.class, formatter, FXMLElement, xmlDOMDocument.createElementNS("http://schemas.microsoft.com/office/2006/digsig", "Address2"), FAddress2, (short) 0);
		return FXMLElement;
	}

	@Override
	public void loadFromXML(TElXMLDOMElement signatureInfoElement) {
		TElXMLDOMElement tmpElement = null;
		// The reset happens before validation, so a rejected element still leaves both addresses
		// empty.
		clear();
		if (null == signatureInfoElement) {
			throw new EElOfficeXMLParseError(734211, "No XML element available");
		}
		if ((!(signatureInfoElement instanceof TElXMLDOMElement)) || (!signatureInfoElement.getLocalName().equals("SignatureInfoV2")) || (!signatureInfoElement.getNamespaceURI().equals("http://schemas.microsoft.com/office/2006/digsig"))) {
			throw new EElOfficeXMLParseError(734210, "Invalid XML element");
		}
		FXMLElement = signatureInfoElement;
		tmpElement = SBXMLUtils.findChildElement(signatureInfoElement, "Address1", "http://schemas.microsoft.com/office/2006/digsig", "");
		// A missing child leaves its address as the empty string from clear().
		if (null != tmpElement) {
			FAddress1 = SBXMLUtils.getStrictTextFromXMLElement(tmpElement);
		}
		tmpElement = SBXMLUtils.findChildElement(signatureInfoElement, "Address2", "http://schemas.microsoft.com/office/2006/digsig", "");
		if (null != tmpElement) {
			FAddress2 = SBXMLUtils.getStrictTextFromXMLElement(tmpElement);
		}
	}

	public String getAddress1() {
		return FAddress1;
	}

	public void setAddress1(String value) {
		FAddress1 = value;
	}

	public String getAddress2() {
		return FAddress2;
	}

	public void setAddress2(String value) {
		FAddress2 = value;
	}

	static {
		fpc_init_typed_consts_helper();
	}
}
