/*
 * Models the fields shared by SAML 2.0 protocol requests (ID, Version, IssueInstant, Destination,
 * Consent, Issuer, Signature, Extensions) and moves them between these fields and a DOM element.
 * getInstance picks a concrete request class from a document's root local name, loadFromXML fills
 * the fields from an element, and saveToXML builds an element in the protocol namespace from them.
 * FElementName must be set before loading or saving, because it is both the name loadFromXML
 * accepts and the name saveToXML writes. Signing is not done in saveToXML: when FSigned is true,
 * doAfterSave hands the saved element to the signature handler.
 */
package obnorix.SAMLCommon;

import java.util.Date;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMAttr;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XMLSecurity.TElXMLSignature;

public class TElSAMLRequestAbstractType extends TElSAMLElement {
	static {
		fpc_init_typed_consts_helper();
	}

	/**
	 * Resets the request fields but leaves FElementName alone, so an object that was cleared can
	 * still load and save under the same element name. Each string goes through a one-element
	 * array so SBUtils.releaseString can replace it, and the array slot is then written back to
	 * the field.
	 */
	private final void cleanup() {
		String[] ss = new String[1];
		ArrayHelper.initStringArray(ss, 0);
		ss[0] = FID;
		SBUtils.releaseString(ss);
		FID = ss[0];
		String[] ss1 = new String[1];
		ArrayHelper.initStringArray(ss1, 0);
		ss1[0] = FVersion;
		SBUtils.releaseString(ss1);
		FVersion = ss1[0];
		String[] ss2 = new String[1];
		ArrayHelper.initStringArray(ss2, 0);
		ss2[0] = FDestination;
		SBUtils.releaseString(ss2);
		FDestination = ss2[0];
		String[] ss3 = new String[1];
		ArrayHelper.initStringArray(ss3, 0);
		ss3[0] = FConsent;
		SBUtils.releaseString(ss3);
		FConsent = ss3[0];
		// The owned child objects go through SBUtils.freeAndNil the same way, and whatever the
		// helper leaves in the slot is cast back into the field.
		Object[] oarr = new Object[1];
		oarr[0] = FIssuer;
		SBUtils.freeAndNil(oarr);
		FIssuer = (TElSAMLIssuerElement) oarr[0];
		Object[] oarr1 = new Object[1];
		oarr1[0] = FSignature;
		SBUtils.freeAndNil(oarr1);
		FSignature = (TElXMLSignature) oarr1[0];
		Object[] oarr2 = new Object[1];
		oarr2[0] = FExtensions;
		SBUtils.freeAndNil(oarr2);
		FExtensions = (TElSAMLExtensionsElement) oarr2[0];
		// Reset so a request loaded without a Signature child is not treated as signed later.
		FSigned = false;
	}

	public static void fpc_init_typed_consts_helper() {
	}

	// Picks the request class that matches the local name of the document's root element.
	public static TElSAMLRequestAbstractType getInstance(
			TElXMLDOMDocument aDocument) {
		TElSAMLRequestAbstractType result;
		TElXMLDOMElement tempNode;

		result = null;

		tempNode = aDocument.getDocumentElement();

		if (ArrayHelper.compare(tempNode.getLocalName(), "AssertionIDRequest") == 0) {
			return new TElSAMLAssertionIDRequestElement();
		}

		if (ArrayHelper.compare(tempNode.getLocalName(), "SubjectQuery") == 0) {
			return new TElSAMLSubjectQueryElement();
		}

		if (ArrayHelper.compare(tempNode.getLocalName(), "AuthnQuery") == 0) {
			return new TElSAMLAuthnQueryElement();
		}

		if (ArrayHelper.compare(tempNode.getLocalName(), "AttributeQuery") == 0) {
			return new TElSAMLAttributeQueryElement();
		}

		if (ArrayHelper.compare(tempNode.getLocalName(), "AuthzDecisionQuery") == 0) {
			return new TElSAMLAuthzDecisionQueryElement();
		}

		if (ArrayHelper.compare(tempNode.getLocalName(), "AuthnRequest") == 0) {
			return new TElSAMLAuthnRequestElement();
		}

		if (ArrayHelper.compare(tempNode.getLocalName(), "ManageNameIDRequest") == 0) {
			return new TElSAMLManageNameIDRequestElement();
		}

		if (ArrayHelper.compare(tempNode.getLocalName(), "LogoutRequest") == 0) {
			return new TElSAMLLogoutRequestElement();
		}

		if (ArrayHelper.compare(tempNode.getLocalName(), "NameIDMappingRequest") == 0) {
			return new TElSAMLNameIDMappingRequestElement();
		}

		if (ArrayHelper.compare(tempNode.getLocalName(), "ArtifactResolve") == 0) {
			return new TElSAMLArtifactResolveElement();
		}

		// Reached when the root name matches none of the ten names above, so callers must handle
		// null. A matched instance is newly constructed and not loaded; the caller still has to
		// pass the element to loadFromXML.
		return result;
	}

	/**
	 * Local name that loadFromXML requires and saveToXML uses for the new element; nothing in this
	 * class gives it a value except setElementName.
	 */
	protected String FElementName;
	protected String FVersion = "2.0";
	protected String FConsent;

	/**
	 * Set by loadFromXML when a ds:Signature child is found, or by setSigned; doAfterSave only
	 * asks the handler to protect when it is true.
	 */
	protected boolean FSigned;

	protected Date FIssueInstant;

	protected TElXMLSignature FSignature;
	protected TElSAMLIssuerElement FIssuer;
	protected TElSAMLExtensionsElement FExtensions;

	protected String FID;
	protected String FDestination;

	/**
	 * Each instance gets a fresh ID, Version "2.0" and the UTC creation time as FIssueInstant,
	 * until it is set or loaded.
	 */
	public TElSAMLRequestAbstractType() {
		FDestination = FConsent = SBStrUtils.EmptyString;

		FSigned = false;
		FID = SBXMLSAMLCore.generateID();
		FIssueInstant = SBUtils.utcNow();

	}

	@Override
	public void Destroy() {
		// FElementName is released only here, not in cleanup, because clear must keep it.
		cleanup();
		String[] ss2 = new String[1];
		ArrayHelper.initStringArray(ss2, 0);
		ss2[0] = FElementName;
		SBUtils.releaseString(ss2);
		FElementName = ss2[0];
		super.Destroy();
	}

	@Override
	public void clear() {
		// Clears this class's fields first, then the inherited state.
		cleanup();
		super.clear();
	}

	/**
	 * Runs after saveToXML; because saveToXML never writes FSignature, this is the only step that
	 * adds a signature, and only when FSigned is true and FHandler is a TElSAMLSignatureHandler.
	 * With any other handler, or none, a signed request is saved unsigned.
	 */
	public final void doAfterSave(TElXMLDOMDocument anOwnerDoc,
			TElXMLDOMElement anElem) {
		if (FSigned) {
			if ((FHandler != null)
					&& (FHandler instanceof TElSAMLSignatureHandler)) {
				FHandler.protect(anOwnerDoc, anElem);
			}
		}
	}

	public String getConsent() {
		return FConsent;
	}

	public String getDestination() {
		return FDestination;
	}

	public String getElementName() {
		return FElementName;
	}

	public TElSAMLExtensionsElement getExtensions() {
		return FExtensions;
	}

	public String getID() {
		return FID;
	}

	public Date getIssueInstant() {
		return FIssueInstant;
	}

	public TElSAMLIssuerElement getIssuer() {
		return FIssuer;
	}

	public TElXMLSignature getSignature() {
		return FSignature;
	}

	public boolean getSigned() {
		return FSigned;
	}

	public String getVersion() {
		return FVersion;
	}

	@Override
	public void loadFromXML(TElXMLDOMElement anElem) {
		TElXMLDOMAttr tempAttr;
		TElXMLDOMElement tempNode;

		// Tracing runs only when a dumper exists and its level ordinal is not zero; it logs the
		// inner XML of the element.
		if ((SBDumper.Dumper != null)
				&& (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
			if (anElem != null) {
				String[] ss = new String[1];
				ArrayHelper.initStringArray(ss, 0);
				ss[0] = "";
				ArrayHelper.concat(ss, "Element: ", anElem.getInnerXML());
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace,
						"SAMLCommon", "SBXMLSAMLProtocol",
						"TElSAMLRequestAbstractType", "LoadFromXML", ss[0]);
			}
		}

		if (anElem != null) {
			// For example, with FElementName "LogoutRequest", an element whose local name is
			// "AuthnRequest" is rejected with error 725009 and no fields change.
			if (ArrayHelper.compare(anElem.getLocalName(), FElementName) == 0) {
				// Clearing happens only after the name check passes, so a rejected element leaves
				// the old values in place.
				clear();
				FXMLElement = anElem;
				tempAttr = (TElXMLDOMAttr) anElem.getAttributes().getNamedItem(
						"ID");
				// ID, Version and IssueInstant are required: if any is missing an EElSAMLError is
				// thrown, and the fields read before it have already been overwritten.
				if (tempAttr != null) {
					FID = tempAttr.getValue();
				} else {
					throw new EElSAMLError("Missing required attribute");
				}

				tempAttr = (TElXMLDOMAttr) anElem.getAttributes().getNamedItem(
						"Version");
				if (tempAttr != null) {
					FVersion = tempAttr.getValue();
				} else {
					throw new EElSAMLError("Missing required attribute");
				}

				tempAttr = (TElXMLDOMAttr) anElem.getAttributes().getNamedItem(
						"IssueInstant");
				if (tempAttr != null) {
					// The attribute text is converted with SBXMLUtils.xmlStringToDateTime;
					// saveToXML writes it back with SBXMLSAMLCore.dateTimeToString.
					FIssueInstant = SBXMLUtils.xmlStringToDateTime(tempAttr
							.getValue());
				} else {
					throw new EElSAMLError("Missing required attribute");
				}

				tempAttr = (TElXMLDOMAttr) anElem.getAttributes().getNamedItem(
						"Destination");
				// Destination and Consent are optional, so when they are absent the fields keep
				// whatever clear left in them.
				if (tempAttr != null) {
					FDestination = tempAttr.getValue();
				}

				tempAttr = (TElXMLDOMAttr) anElem.getAttributes().getNamedItem(
						"Consent");
				if (tempAttr != null) {
					FConsent = tempAttr.getValue();
				}

				tempNode = SBXMLSAMLCore.samlFindChildElement(anElem, "Issuer",
						"urn:oasis:names:tc:SAML:2.0:assertion");
				if (tempNode != null) {
					FIssuer = new TElSAMLIssuerElement();
					FIssuer.loadFromXML(tempNode);
				}

				tempNode = SBXMLSAMLCore.samlFindChildElement(anElem,
						"Signature", "http://www.w3.org/2000/09/xmldsig#");
				// When a Signature is found, FSigned is set and the signature is parsed. A handler
				// that is a TElSAMLSignatureHandler is also given the owner document and the
				// element to unprotect.
				if (tempNode != null) {
					FSigned = true;
					FSignature = new TElXMLSignature();
					FSignature.loadFromXML(tempNode);
					if (FHandler != null) {
						TElXMLDOMElement[] tmpArray = new TElXMLDOMElement[1];
						if (FHandler instanceof TElSAMLSignatureHandler) {
							FHandler.unprotect(anElem.getOwnerDocument(),
									anElem, tmpArray);
						}
					}
				}

				tempNode = SBXMLSAMLCore.samlFindChildElement(anElem,
						"Extensions", "urn:oasis:names:tc:SAML:2.0:protocol");
				if (tempNode != null) {
					FExtensions = new TElSAMLExtensionsElement();
					FExtensions.loadFromXML(tempNode);
				}

			} else {
				throw new EElSAMLError(725009, "Invalid XML element.");
			}
		} else {
			throw new EElSAMLError(725003, "No XML element available.");
		}

	}

	@Override
	public TElXMLDOMElement saveToXML(TElXMLDOMDocument anOwnerDoc,
			TElXMLCustomFormatter aFormatter) {
		TElXMLDOMElement result;

		if ((SBDumper.Dumper != null)
				&& (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
			if (anOwnerDoc != null) {
				String[] ss = new String[1];
				ArrayHelper.initStringArray(ss, 0);
				ss[0] = "";
				ArrayHelper.concat(ss, "Document: ", anOwnerDoc.getInnerXML());
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace,
						"SAMLCommon", "SBXMLSAMLProtocol",
						"TElSAMLRequestAbstractType", "SaveToXML", ss[0]);
			}
		}

		// Builds the element in the SAML 2.0 protocol namespace under FElementName, then adds
		// attributes and children.
		result = SBXMLSAMLCore.createElementNS(anOwnerDoc,
				"urn:oasis:names:tc:SAML:2.0:protocol", FElementName);

		String[] ss2 = new String[1];
		ArrayHelper.initStringArray(ss2, 0);
		ss2[0] = "";
		// Declares the prefix that SBXMLSAMLCore.NSMap maps to the assertion namespace on the
		// request element, so the Issuer child can use that prefix.
		ArrayHelper.concat(ss2, "xmlns:", SBXMLSAMLCore.NSMap
				.findPrefix("urn:oasis:names:tc:SAML:2.0:assertion"));
		result.setAttributeNS("", ss2[0],
				"urn:oasis:names:tc:SAML:2.0:assertion");

		result.setAttribute("ID", FID);
		result.setAttribute("Version", FVersion);
		result.setAttribute("IssueInstant", SBXMLSAMLCore
				.dateTimeToString(FIssueInstant));

		// Destination and Consent are written only when they differ from the empty string, so an
		// optional attribute that was absent on load stays absent on save.
		if (ArrayHelper.compare(FDestination, SBStrUtils.EmptyString) != 0) {
			result.setAttribute("Destination", FDestination);
		}

		if (ArrayHelper.compare(FConsent, SBStrUtils.EmptyString) != 0) {
			result.setAttribute("Consent", FConsent);
		}

		// Issuer is appended before Extensions, keeping that child order. The signature is added
		// later, by doAfterSave.
		if (FIssuer != null) {
			result.appendChild(FIssuer.saveToXML(anOwnerDoc, aFormatter));
		}

		if (FExtensions != null) {
			result.appendChild(FExtensions.saveToXML(anOwnerDoc, aFormatter));
		}

		// Logs the finished element with the same level test as above.
		if ((SBDumper.Dumper != null)
				&& (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
			String[] ss = new String[1];
			ArrayHelper.initStringArray(ss, 0);
			ss[0] = "";
			ArrayHelper.concat(ss, "Result: ", result.getInnerXML());
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace,
					"SAMLCommon", "SBXMLSAMLProtocol",
					"TElSAMLRequestAbstractType", "SaveToXML", ss[0]);
		}

		return result;
	}

	public void setConsent(String value) {
		FConsent = value;
	}

	public void setDestination(String value) {
		FDestination = value;
	}

	/**
	 * Must match the local name of any element later passed to loadFromXML.
	 */
	public void setElementName(String value) {
		FElementName = value;
	}

	public void setExtensions(TElSAMLExtensionsElement value) {
		FExtensions = value;
	}

	public void setID(String value) {
		FID = value;
	}

	public void setIssueInstant(Date value) {
		FIssueInstant = value;
	}

	public void setIssuer(TElSAMLIssuerElement value) {
		FIssuer = value;
	}

	public void setSigned(boolean value) {
		FSigned = value;
	}

	public void setVersion(String value) {
		FVersion = value;
	}

}
