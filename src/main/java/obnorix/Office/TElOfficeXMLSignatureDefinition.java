/*
 * Models a signature-definition element: the spot ID and signer name as attributes, an optional
 * spot location child, and intent, sign-by and signing-location text children. saveToXML writes
 * these into a new element, and loadFromXML reads them back after resetting the fields through
 * clear(). The spot location is a child object that this instance owns: it is created with the
 * instance, reset in place by clear() and freed by Destroy. The sign-by value is kept as text, and
 * getSignByUTC and setSignByUTC convert it to and from a Date.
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

public class TElOfficeXMLSignatureDefinition extends TElXMLCustomElement {

	String FSpotID;
	String FSignerName;
	/**
	 * This object is created once with the instance and then reused: clear() and loadFromXML fill
	 * the same object, so a reference from getSpotLocation keeps pointing at it until Destroy
	 * frees it.
	 */
	TElOfficeXMLSpotLocation FSpotLocation = new TElOfficeXMLSpotLocation();
	String FIntent;
	String FSignBy;
	String FSigningLocation;

	@Override
	public void Destroy() {
		// freeAndNil takes the object through a one-element array, and the slot is read back so
		// that the field gets whatever the helper leaves there.
		Object[] tempObject = {FSpotLocation};
		SBUtils.freeAndNil(tempObject);
		FSpotLocation = (TElOfficeXMLSpotLocation) (tempObject[0]);
		// the release helper takes each value by reference through a one-element array
		String[] intentRef = new String[1];
		ArrayHelper.fillEmptyStrings(intentRef, 0);
		intentRef[0] = FIntent;
		SBUtils.releaseString(intentRef);
		FIntent = intentRef[0];
		String[] signByRef = new String[1];
		ArrayHelper.fillEmptyStrings(signByRef, 0);
		signByRef[0] = FSignBy;
		SBUtils.releaseString(signByRef);
		FSignBy = signByRef[0];
		String[] signerNameRef = new String[1];
		ArrayHelper.fillEmptyStrings(signerNameRef, 0);
		signerNameRef[0] = FSignerName;
		SBUtils.releaseString(signerNameRef);
		FSignerName = signerNameRef[0];
		String[] signingLocationRef = new String[1];
		ArrayHelper.fillEmptyStrings(signingLocationRef, 0);
		signingLocationRef[0] = FSigningLocation;
		SBUtils.releaseString(signingLocationRef);
		FSigningLocation = signingLocationRef[0];
		String[] spotIDRef = new String[1];
		ArrayHelper.fillEmptyStrings(spotIDRef, 0);
		spotIDRef[0] = FSpotID;
		SBUtils.releaseString(spotIDRef);
		FSpotID = spotIDRef[0];
		// Base teardown runs last, after the owned spot location and the strings are released.
		super.Destroy();
	}

	@Override
	public void clear() {
		super.clear();
		// The spot location is reset in place rather than replaced.
		FSpotLocation.clear();
		FIntent = SBXMLDefs.EmptyXMLString;
		FSignBy = SBXMLDefs.EmptyXMLString;
		FSignerName = SBXMLDefs.EmptyXMLString;
		FSigningLocation = SBXMLDefs.EmptyXMLString;
		FSpotID = SBXMLDefs.EmptyXMLString;
	}

	@Override
	public TElXMLDOMElement saveToXML(TElXMLDOMDocument xmlDOMDocument, TElXMLCustomFormatter formatter) {
		TElXMLDOMElement signatureInfoElement = null;
		if (null == xmlDOMDocument) {
			throw new EElOfficeXMLError(734212, "No XML document available");
		}
		// Saving uses the namespace's default version, while loading tests the namespace with
		// isEqual instead.
		signatureInfoElement = xmlDOMDocument.createElementNS(SBOfficeXMLCore.oxpsSignatureDefinitionsNamespace.getDefaultVersion(), "SignatureDefinition");
		FXMLElement = signatureInfoElement;
		signatureInfoElement.setAttribStrings("SpotID", FSpotID);
		signatureInfoElement.setAttribStrings("SignerName", FSignerName);
		String str = FSpotLocation.getPageURI();
		// The spot location is written only when its page URI is non-null and non-empty; otherwise
		// it is left out entirely.
		if ((null != str) && (str.length() > 0)) {
			TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, formatter, FXMLElement, FSpotLocation, xmlDOMDocument);
		}
		// Intent, SignBy and SigningLocation are written even when their values are empty, so a
		// saved element has all three children.
		TElXMLCustomFormatter.appendElementWithText(TElXMLCustomFormatter.class, formatter, FXMLElement, xmlDOMDocument.createElementNS(SBOfficeXMLCore.oxpsSignatureDefinitionsNamespace.getDefaultVersion(), "Intent"), FIntent, (short) 0);
		TElXMLCustomFormatter.appendElementWithText(TElXMLCustomFormatter.class, formatter, FXMLElement, xmlDOMDocument.createElementNS(SBOfficeXMLCore.oxpsSignatureDefinitionsNamespace.getDefaultVersion(), "SignBy"), FSignBy, (short) 0);
		TElXMLCustomFormatter.appendElementWithText(TElXMLCustomFormatter.class, formatter, FXMLElement, xmlDOMDocument.createElementNS(SBOfficeXMLCore.oxpsSignatureDefinitionsNamespace.getDefaultVersion(), "SigningLocation"), FSigningLocation, (short) 0);
		return FXMLElement;
	}

	@Override
	public void loadFromXML(TElXMLDOMElement signatureInfoElement) {
		TElXMLDOMElement tmpElement = null;
		clear();
		if (null == signatureInfoElement) {
			throw new EElOfficeXMLParseError(734211, "No XML element available");
		}
		if ((!(signatureInfoElement instanceof TElXMLDOMElement)) || (!signatureInfoElement.getLocalName().equals("SignatureDefinition")) || (!(SBOfficeXMLCore.oxpsSignatureDefinitionsNamespace.isEqual(signatureInfoElement.getNamespaceURI())))) {
			throw new EElOfficeXMLParseError(734210, "Invalid XML element");
		}
		FXMLElement = signatureInfoElement;
		FSpotID = signatureInfoElement.getAttribStrings("SpotID");
		FSignerName = signatureInfoElement.getAttribStrings("SignerName");
		// Children are searched in the parent's own namespace, so a child in a different namespace
		// is treated as missing.
		tmpElement = SBXMLUtils.findChildElement(signatureInfoElement, "SpotLocation", signatureInfoElement.getNamespaceURI(), "");
		// A missing SpotLocation child leaves the spot location as clear() left it.
		if (null != tmpElement) {
			FSpotLocation.loadFromXML(tmpElement);
		}
		tmpElement = SBXMLUtils.findChildElement(signatureInfoElement, "Intent", signatureInfoElement.getNamespaceURI(), "");
		if (null != tmpElement) {
			// A missing text child keeps the empty string from clear().
			FIntent = SBXMLUtils.getStrictTextFromXMLElement(tmpElement);
		}
		tmpElement = SBXMLUtils.findChildElement(signatureInfoElement, "SignBy", signatureInfoElement.getNamespaceURI(), "");
		if (null != tmpElement) {
			FSignBy = SBXMLUtils.getStrictTextFromXMLElement(tmpElement);
		}
		tmpElement = SBXMLUtils.findChildElement(signatureInfoElement, "SigningLocation", signatureInfoElement.getNamespaceURI(), "");
		if (null != tmpElement) {
			FSigningLocation = SBXMLUtils.getStrictTextFromXMLElement(tmpElement);
		}
	}

	public TElOfficeXMLSignatureDefinition() {
		super();
		this.FIntent = SBXMLDefs.EmptyXMLString;
		this.FSignBy = SBXMLDefs.EmptyXMLString;
		this.FSignerName = SBXMLDefs.EmptyXMLString;
		this.FSigningLocation = SBXMLDefs.EmptyXMLString;
		this.FSpotID = SBXMLDefs.EmptyXMLString;
	}

	public static void fpc_init_typed_consts_helper() {
	}

	public final Date getSignByUTC() {
		// The stored sign-by text is parsed on each call and nothing is cached, so text set
		// through setSignBy changes what this returns.
		return SBXMLUtils.xmlStringToDateTime(FSignBy);
	}

	public final void setSignByUTC(Date value) {
		// Stores the date as text with fractional seconds, and saveToXML later writes this text as
		// the SignBy child.
		FSignBy = SBXMLUtils.dateTimeToXMLString(value, TSBXMLDateTimeFormat.xdfDateTimeWithSecondFraction);
	}

	public String getIntent() {
		return FIntent;
	}

	public void setIntent(String value) {
		FIntent = value;
	}

	public String getSignBy() {
		return FSignBy;
	}

	public void setSignBy(String value) {
		// The text is stored unchecked, so getSignByUTC parses whatever is held here.
		FSignBy = value;
	}

	public String getSignerName() {
		return FSignerName;
	}

	public void setSignerName(String value) {
		FSignerName = value;
	}

	public String getSigningLocation() {
		return FSigningLocation;
	}

	public void setSigningLocation(String value) {
		FSigningLocation = value;
	}

	public String getSpotID() {
		return FSpotID;
	}

	public void setSpotID(String value) {
		FSpotID = value;
	}

	public TElOfficeXMLSpotLocation getSpotLocation() {
		return FSpotLocation;
	}

	static {
		fpc_init_typed_consts_helper();
	}
}
