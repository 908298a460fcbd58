/*
 * Models a trust service status list as scheme information plus a provider list, and moves it to
 * and from an XML DOM document. loadFromXML clears all state, adopts or clones the document, and
 * derives FTSLVersion from the root namespace, the TSLTag attribute and the TSLVersionIdentifier
 * element. It then loads the child parts and any XML signature. saveToXML builds the document
 * lazily through internalSaveToXML and caches it in FXMLDocument; updateTSL or removeSignature
 * must drop that cache before edits are written out again. Optional format handlers are wrapped
 * into a formatter that is passed along while elements are emitted.
 */
package obnorix.XMLSecurity;

import app.crypto.support.ArrayHelper;
import app.crypto.support.EventSender;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCryptoProviderManager;
import obnorix.Base.TSBBaseObject;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMAttr;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLNamespaceMap;

public class TElTrustServiceStatusList extends TSBBaseObject {
	protected TElCustomCryptoProviderManager FCryptoProviderManager;
	protected TSBXMLFormatElementEvent FOnFormatElement = new TSBXMLFormatElementEvent();
	protected TSBXMLFormatTextEvent FOnFormatText = new TSBXMLFormatTextEvent();
	protected TElXMLDOMDocument FXMLDocument = null;
	/**
	 * True only when this object created or cloned FXMLDocument; clearXMLDocument frees the
	 * document only in that case and otherwise just drops the reference.
	 */
	protected boolean FOwnXMLDocument = false;
	protected TElTSLXMLSignature FXMLSignature = null;
	protected TElTSLSchemeInformation FSchemeInformation = new TElTSLSchemeInformation();
	protected TElTSLTrustServiceProviderList FTrustServiceProviderList = new TElTSLTrustServiceProviderList();
	/**
	 * The defaults pair version 5 with the 19612 tag, and clear restores both together.
	 */
	protected short FTSLVersion = 5;
	protected String FTSLTag = "http://uri.etsi.org/19612/TSLTag";
	protected String FTSLId = SBStrUtils.EmptyString;
	/**
	 * Prefix used for the TSL namespace on output; after loadFromXML it may hold several prefixes
	 * separated by spaces, with #default standing for an unprefixed declaration.
	 */
	protected String FTSLPrefix = "tsl";
	/**
	 * Extra namespace declarations written onto the root element besides the TSL namespace;
	 * loadFromXML fills it with the xmlns declarations whose URI differs from the root's.
	 */
	protected TElXMLNamespaceMap FTSLNSMap = new TElXMLNamespaceMap(true, true);

	static {
		fpc_init_typed_consts_helper();
	}
	
	public TElTrustServiceStatusList() {
	
	}
	
	public TElTrustServiceStatusList(TSBBaseObject owner) {
	
	}

	public static void fpc_init_typed_consts_helper() {
	
	}

	@Override
	public void Destroy() {
		// clear frees the signature and any owned document while the scheme information and
		// provider list still exist; those are freed right after.
		clear();
		{ Object[] tempVar = new Object[] { FSchemeInformation }; SBUtils.freeAndNil(tempVar); FSchemeInformation = (TElTSLSchemeInformation)tempVar[0]; }
		{ Object[] tempVar0 = new Object[] { FTrustServiceProviderList }; SBUtils.freeAndNil(tempVar0); FTrustServiceProviderList = (TElTSLTrustServiceProviderList)tempVar0[0]; }
		{ Object[] tempVar1 = new Object[] { FTSLNSMap }; SBUtils.freeAndNil(tempVar1); FTSLNSMap = (TElXMLNamespaceMap)tempVar1[0]; }
		{ String[] value = new String[1]; ArrayHelper.allocate(value, 0); value[0] = FTSLPrefix; SBUtils.releaseString(value); FTSLPrefix = value[0]; }
		{ String[] value0 = new String[1]; ArrayHelper.allocate(value0, 0); value0[0] = FTSLTag; SBUtils.releaseString(value0); FTSLTag = value0[0]; }
		{ String[] value1 = new String[1]; ArrayHelper.allocate(value1, 0); value1[0] = FTSLId; SBUtils.releaseString(value1); FTSLId = value1[0]; }
		super.Destroy();
	}
	
	public final void addXMLSignature() {
		if (FXMLSignature != null)
			throw new EElTSLError("The TSL already has an XML signature");
		FXMLSignature = new TElTSLXMLSignature();
		// The back reference lets the signature reach this list; a second call is refused instead
		// of replacing an existing signature.
		FXMLSignature.FTSL = this;
	}
	
	/**
	 * Resets every field to its default; loadFromXML and Destroy both start with it, so old data
	 * never mixes with newly loaded data.
	 */
	public final void clear() {
		FSchemeInformation.clear();
		FTrustServiceProviderList.clear();
		FTSLVersion = 5;
		FTSLTag = "http://uri.etsi.org/19612/TSLTag";
		FTSLId = SBStrUtils.EmptyString;
		clearXMLDocument();
		{ Object[] tempVar = new Object[] { FXMLSignature }; SBUtils.freeAndNil(tempVar); FXMLSignature = (TElTSLXMLSignature)tempVar[0]; }
		FTSLPrefix = "tsl";
		FTSLNSMap.clear();
	}
	
	public final void clearXMLDocument() {
		if ((FOwnXMLDocument) && (FXMLDocument != null)) {
			{ Object[] tempVar = new Object[] { FXMLDocument }; SBUtils.freeAndNil(tempVar); FXMLDocument = (TElXMLDOMDocument)tempVar[0]; }
		} else
			FXMLDocument = null;
		FOwnXMLDocument = false;
	}
	
	public final TElXMLCustomFormatter createFormatter() {
		TElXMLFormatter result = null;
		// Returns null when neither handler is set, so internalSaveToXML passes a null formatter
		// on to the formatter helpers.
		if ((FOnFormatText.method.method != null) || (FOnFormatElement.method.method != null)) {
			result = new TElXMLFormatter();
			result.setOnFormatElement(FOnFormatElement);
			result.setOnFormatText(FOnFormatText);
		}
		else
			result = null;
		return result;
	}
	
	public TElCustomCryptoProviderManager getCryptoProviderManager() {
		return FCryptoProviderManager;
	}
	
	public TSBXMLFormatElementEvent getOnFormatElement() {
		TSBXMLFormatElementEvent result = new TSBXMLFormatElementEvent();
		// Returns a separate event filled by fpcDeepCopy rather than the stored field, so
		// reassigning the result does not touch FOnFormatElement; setOnFormatElement copies the
		// other way.
		FOnFormatElement.fpcDeepCopy(result);
		return result;
	}
	
	public TSBXMLFormatTextEvent getOnFormatText() {
		TSBXMLFormatTextEvent result = new TSBXMLFormatTextEvent();
		FOnFormatText.fpcDeepCopy(result);
		return result;
	}
	
	public TElTSLSchemeInformation getSchemeInformation() {
		return FSchemeInformation;
	}
	
	public String getTSLId() {
		return FTSLId;
	}
	
	public TElXMLNamespaceMap getTSLNamespaces() {
		return FTSLNSMap;
	}
	
	public String getTSLPrefix() {
		return FTSLPrefix;
	}
	
	public String getTSLTag() {
		return FTSLTag;
	}
	
	public short getTSLVersion() {
		return FTSLVersion;
	}
	
	public TElTSLTrustServiceProviderList getTrustServiceProviderList() {
		return FTrustServiceProviderList;
	}
	
	public TElXMLDOMDocument getXMLDocument() {
		return FXMLDocument;
	}
	
	public TElTSLXMLSignature getXMLSignature() {
		return FXMLSignature;
	}
	
	public final void handleFormatElement(EventSender sender, TElXMLDOMElement el, int se, String p, TElXMLFormatElementParams tp) {
		if (FOnFormatElement.method.method != null)
			FOnFormatElement.invoke(sender, el, se, p, tp);
	}
	
	public final String handleFormatText(EventSender sender, String prefix, short t, int se, String Value) {
		// Without a handler the text passes through unchanged.
		String result = Value;
		if (FOnFormatText.method.method != null)
			result = FOnFormatText.invoke(sender, prefix, t, se, Value);
		return result;
	}
	
	public final void internalSaveToXML() {
		// A cached document, whether loaded or built earlier, must be discarded through updateTSL
		// or removeSignature before a fresh one is built.
		if (FXMLDocument != null)
			throw new EElTSLError("The signature should be removed prior updating TSL");
		FXMLDocument = new TElXMLDOMDocument();
		// The freshly built document is owned, so clearXMLDocument will free it.
		FOwnXMLDocument = true;
		TElXMLCustomFormatter formatter = createFormatter();
		// The formatter is released in the finally block even if a child save throws, but
		// FXMLDocument stays set to the partly built document.
		try {
			TElXMLDOMElement el = FXMLDocument.createElementNS(SBTrustedListCore.getTSLNamespaceURI(FTSLVersion), "TrustServiceStatusList");
			SBXMLUtils.addPrefixes(el, FTSLPrefix, SBTrustedListCore.getTSLNamespaceURI(FTSLVersion));
			{
				int index = -1;
				// Each FTSLNSMap entry becomes an xmlns:prefix attribute, so prefix ecc with its
				// URI yields xmlns:ecc; when the map is empty, stop is -1 and the loop is skipped.
				int stop = FTSLNSMap.getCount() - 1;
				if (stop >= 0)
					while (true) {
						index++;
						String attr = "";
						{ String[] value = new String[1]; ArrayHelper.allocate(value, 0); value[0] = attr; ArrayHelper.concat(value, "xmlns:", FTSLNSMap.getPrefix(index)); attr = value[0]; }
						el.setAttributeNS("", attr,FTSLNSMap.getURI(index));
						if (!(index < stop))
							break;
					}
			}
			FXMLDocument.appendChild(el);
			// Version 1 lists never get an Id attribute, and an empty Id is omitted for the other
			// versions.
			if ((FTSLVersion != 1) && (FTSLId != null && FTSLId.length() > 0))
				el.setAttribStrings("Id", FTSLId);
			el.setAttribStrings("TSLTag", FTSLTag);
			// Scheme information is saved between a push and a pop on el and only then appended,
			// so each push is matched by a pop before the next child.
			TElXMLCustomFormatter.push(TElXMLCustomFormatter.class, formatter, el);
			TElXMLDOMElement entryEl = FSchemeInformation.saveToXML(FXMLDocument, formatter, FTSLVersion);
			TElXMLCustomFormatter.pop(TElXMLCustomFormatter.class, formatter);
			TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, formatter, el, entryEl);
			// An empty provider list produces no TrustServiceProviderList element at all.
			if (!FTrustServiceProviderList.isEmpty()) {
				TElXMLCustomFormatter.push(TElXMLCustomFormatter.class, formatter, el);
				TElXMLDOMElement listEl = FTrustServiceProviderList.saveToXML(FXMLDocument, formatter, FTSLVersion);
				TElXMLCustomFormatter.pop(TElXMLCustomFormatter.class, formatter);
				TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, formatter, el, listEl);
			}
		} finally {
			{ Object[] tempVar = new Object[] { formatter }; SBUtils.freeAndNil(tempVar); formatter = (TElXMLCustomFormatter)tempVar[0]; }
		};
	}
	
	public final void loadFromXML(TElXMLDOMDocument xmlDocument) {
		loadFromXML(xmlDocument, false);
	}
	
	/**
	 * With AssignOwnership false the caller's document is kept by reference and never freed here;
	 * with true, clone_2 of it is stored and owned. The version is derived in steps: namespace v2#
	 * gives 5 and v1.1.1# gives 1, the 02231 TSLTag lowers 5 to 4, and TSLVersionIdentifier then
	 * refines the result.
	 */
	public final void loadFromXML(TElXMLDOMDocument xmlDocument, boolean AssignOwnership) {
		clear();
		// clear has already run, so a null argument leaves the list emptied before the exception.
		if (xmlDocument == null)
			throw new EElTSLXMLError(741644, "No XML document available.");
		if (!AssignOwnership) {
			FXMLDocument = xmlDocument;
			FOwnXMLDocument = false;
		}
		else {
			FXMLDocument = xmlDocument.clone_2();
			FOwnXMLDocument = true;
		};
		TElXMLDOMElement el = FXMLDocument.getDocumentElement();
		// Only the local name is checked here; the namespace below decides the version and rejects
		// unknown URIs.
		if (ArrayHelper.compare(el.getLocalName(), "TrustServiceStatusList") != 0)
			throw new EElTSLXMLError(741645, "Invalid XML element: expected %s:%s element", "tsl", "TrustServiceStatusList");
		if (ArrayHelper.compare(el.getNamespaceURI(), "http://uri.etsi.org/02231/v2#") == 0) {
			FTSLVersion = 5;
		}
		else if (ArrayHelper.compare(el.getNamespaceURI(), "http://uri.etsi.org/02231/v1.1.1#") == 0)
			FTSLVersion = 1;
		else
			throw new EElTSLError("Invalid TSL namespace URI");
		FTSLTag = el.getAttribStrings("TSLTag");
		if (FTSLVersion == 5) {
			// the older TSLTag marks a version 4 list
			if (ArrayHelper.compare(FTSLTag, "http://uri.etsi.org/02231/TSLTag") == 0) {
				FTSLVersion = 4;
			}
			else if (ArrayHelper.compare(FTSLTag, "http://uri.etsi.org/19612/TSLTag") != 0)
				throw new EElTSLError("Invalid TSLTag value");
			// The Id is read only for v2# lists; version 1 lists keep the empty Id set by clear.
			FTSLId = el.getAttribStrings("Id");
		};
		// Rebuilt from the root's xmlns attributes: a default declaration followed by xmlns:tsl,
		// both bound to the root namespace, gives "#default tsl". Declarations of other URIs go to
		// FTSLNSMap, skipping any that have no local name.
		FTSLPrefix = "";
		{
			int index = -1;
			int stop = el.getAttributes().getCount() - 1;
			if (stop >= 0)
				while (true) {
					index++;
					TElXMLDOMAttr attr = (TElXMLDOMAttr)el.getAttributes().getItem_2(index);
					if (ArrayHelper.compare(attr.getPrefix(), "xmlns") == 0) {
						if (ArrayHelper.compare(el.getNamespaceURI(), attr.getNodeValue()) != 0) {
							if (attr.getLocalName() != null && attr.getLocalName().length() > 0)
								FTSLNSMap.addNamespace(attr.getLocalName(), attr.getNodeValue());
						}
						else {
							// A space separates each further prefix from the ones already
							// gathered.
							if (FTSLPrefix != null && FTSLPrefix.length() > 0) {
								{ String[] value = new String[1]; ArrayHelper.allocate(value, 0); ArrayHelper.concat(value, value[0] = FTSLPrefix, " "); FTSLPrefix = value[0]; }
							}
							if (attr.getLocalName() == null || attr.getLocalName().length() <= 0) {
								{ String[] value = new String[1]; ArrayHelper.allocate(value, 0); ArrayHelper.concat(value, value[0] = FTSLPrefix, "#default"); FTSLPrefix = value[0]; }
							}
							else {
								{ String[] value = new String[1]; ArrayHelper.allocate(value, 0); ArrayHelper.concat(value, value[0] = FTSLPrefix, attr.getLocalName()); FTSLPrefix = value[0]; }
							};
						};
					};
					if (!(index < stop))
						break;
				}
		};
		TElXMLDOMElement schemeInformationEl = SBXMLUtils.findChildElement(el, "SchemeInformation", el.getNamespaceURI());
		if (schemeInformationEl != null) {
			TElXMLDOMElement el1 = SBXMLUtils.findChildElement(schemeInformationEl, "TSLVersionIdentifier", SBTrustedListCore.getTSLNamespaceURI(FTSLVersion));
			if (el1 == null)
				throw new EElTSLError("XML element not found (tsl:TSLVersionIdentifier element)");
			// Non-numeric text yields 0, which every branch below rejects, because FTSLVersion can
			// only be 1, 4 or 5 at this point.
			int intVersion = SBStrUtils.strToIntDef(SBXMLUtils.xmlStringToString(SBXMLUtils.getStrictTextFromXMLElement(el1)), 0);
			if ((FTSLVersion == 1) && (intVersion != 1)) {
				throw new EElTSLError("Invalid TSL version");
			}
			else if (FTSLVersion == 4) {
				if (intVersion == 2)
					FTSLVersion = 2;
				else if (intVersion == 3)
					FTSLVersion = 3;
				else if (intVersion == 5)
					FTSLVersion = 5;
				else if (intVersion != 4)
					throw new EElTSLError("Invalid TSL version");
			}
			else if (FTSLVersion == 5) {
				if (intVersion == 4)
					FTSLVersion = 4;
				else if (intVersion != 5)
					throw new EElTSLError("Invalid TSL version");
			};
			// Scheme information is loaded with the final, refined version.
			FSchemeInformation.loadFromXML(schemeInformationEl, FTSLVersion);
		}
		else
			throw new EElTSLError("XML element not found (tsl:SchemeInformation element)");
		TElXMLDOMElement trustServiceProviderListEl = SBXMLUtils.findChildElement(el, "TrustServiceProviderList", el.getNamespaceURI());
		// Unlike SchemeInformation, the provider list is optional; without it the list stays empty
		// after clear.
		if (trustServiceProviderListEl != null)
			FTrustServiceProviderList.loadFromXML(trustServiceProviderListEl);
		// The signature is looked up in the XML-DSig namespace, not the TSL one.
		TElXMLDOMElement signatureEl = SBXMLUtils.findChildElement(el, "Signature", "http://www.w3.org/2000/09/xmldsig#");
		if (signatureEl != null) {
			FXMLSignature = new TElTSLXMLSignature();
			// If the signature fails to load, it is freed and FXMLSignature is reset before
			// rethrowing, while the document and the parts already loaded remain.
			try {
				FXMLSignature.loadFromXML(signatureEl, this);
			} catch (Throwable TMPe) {
				{ Object[] tempVar = new Object[] { FXMLSignature }; SBUtils.freeAndNil(tempVar); FXMLSignature = (TElTSLXMLSignature)tempVar[0]; }
				throw TMPe;
			};
		};
	}
	
	public final void removeSignature() {
		// Dropping the cached document means the next saveToXML rebuilds it from the fields, and
		// internalSaveToXML adds no signature.
		if (FXMLDocument != null)
			clearXMLDocument();
		{ Object[] tempVar = new Object[] { FXMLSignature }; SBUtils.freeAndNil(tempVar); FXMLSignature = (TElTSLXMLSignature)tempVar[0]; }
	}
	
	public final TElXMLDOMDocument saveToXML() {
		// A signature that was added but not calculated blocks saving; with no signature the list
		// saves unsigned.
		if ((FXMLSignature != null) && (!FXMLSignature.getIsCalculated()))
			throw new EElTSLError("The signing is not complete");
		// The first save builds and caches the document, and later saves reuse it until updateTSL,
		// removeSignature or clear drops it, so field edits made in between are not reflected.
		if (FXMLDocument == null)
			internalSaveToXML();
		return FXMLDocument.clone_2();
	}
	
	public void setCryptoProviderManager(TElCustomCryptoProviderManager Value) {
		FCryptoProviderManager = Value;
	}
	
	public void setOnFormatElement(TSBXMLFormatElementEvent Value) {
		Value.fpcDeepCopy(FOnFormatElement);
	}
	
	public void setOnFormatText(TSBXMLFormatTextEvent Value) {
		Value.fpcDeepCopy(FOnFormatText);
	}
	
	public void setTSLId(String Value) {
		FTSLId = Value;
	}
	
	public void setTSLPrefix(String Value) {
		FTSLPrefix = Value;
	}
	
	public void setTSLTag(String Value) {
		FTSLTag = Value;
	}
	
	public final void setTSLVersion(short Value) {
		// Changing the version while a signature exists is refused, as in updateTSL.
		if (FXMLSignature != null)
			throw new EElTSLError("The signature should be removed prior updating TSL");
		FTSLVersion = Value;
		// The version is stored even when out of range; values below 1 skip the switch and keep
		// the current identifier and tag.
		if (FTSLVersion >= 1) {
			short v = Value;
			String tag = "http://uri.etsi.org/02231/TSLTag";
			// Versions 1 to 3 get the 02231 tag and versions 4 and 5 the 19612 tag; for example, 3
			// maps to case 2, which sets identifier 3 and keeps tag 02231.
			switch ((v - 1)) {
				case 0:
					FSchemeInformation.setTSLVersionIdentifier(1);
					break;
				case 1:
					FSchemeInformation.setTSLVersionIdentifier(2);
					break;
				case 2:
					FSchemeInformation.setTSLVersionIdentifier(3);
					break;
				case 3:
					FSchemeInformation.setTSLVersionIdentifier(4);
					tag = "http://uri.etsi.org/19612/TSLTag";
					break;
				case 4:
					FSchemeInformation.setTSLVersionIdentifier(5);
					tag = "http://uri.etsi.org/19612/TSLTag";
					break;
				default:
					// unknown versions leave the identifier and tag untouched
					return;
			};
			FTSLTag = tag;
		}
	}
	
	public final void updateTSL() {
		// Only a cached document is cleared, and only when no signature exists; without a cached
		// document the call does nothing.
		if (FXMLDocument != null) {
			if (FXMLSignature != null)
				throw new EElTSLError("The signature should be removed prior updating TSL");
			clearXMLDocument();
		}
	}
	
}
