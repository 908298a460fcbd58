/*
 * Reads and writes a SAML metadata RequestedAttribute element, holding only its optional
 * isRequired flag and Name. FUseIsRequired records whether isRequired was present or set, so
 * saveToXML writes the flag only when it should, and an absent attribute stays absent after
 * loading and saving again. loadFromXML and saveToXML work only with these two attributes.
 */
package obnorix.SAMLCommon;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMAttr;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;

public class TElSAMLRequestedAttributeElement extends TElSAMLAttributeType {
	static {
		fpc_init_typed_consts_helper();
	}

	/**
	 * Called by both clear and Destroy. It resets both flags and passes FName to
	 * SBUtils.releaseString through a one-element array, writing the result back.
	 */
	private final void cleanup() {
		FIsRequired = false;
		FUseIsRequired = false;
		String[] ss = new String[1];
		ArrayHelper.initStringArray(ss, 0);
		ss[0] = FName;
		SBUtils.releaseString(ss);
		FName = ss[0];
	}

	public static void fpc_init_typed_consts_helper() {
	}

	protected boolean FIsRequired;
	/**
	 * True only when isRequired was read from XML or set by setUseIsRequired. When false,
	 * FIsRequired is not written out at all.
	 */
	protected boolean FUseIsRequired;
	protected String FName;

	public TElSAMLRequestedAttributeElement() {
		FIsRequired = false;
		FUseIsRequired = false;
		FName = SBStrUtils.EmptyString;

	}

	@Override
	public void Destroy() {
		cleanup();
		super.Destroy();
	}

	@Override
	public void clear() {
		cleanup();
		super.clear();
	}

	public boolean getIsRequired() {
		return FIsRequired;
	}

	public String getName() {
		return FName;
	}

	public boolean getUseIsRequired() {
		return FUseIsRequired;
	}

	@Override
	public void loadFromXML(TElXMLDOMElement anElem) {
		TElXMLDOMAttr tempAttr;

		if ((SBDumper.Dumper != null)
				&& (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
			if (anElem != null) {
				String[] ss = new String[1];
				ArrayHelper.initStringArray(ss, 0);
				ss[0] = "";
				ArrayHelper.concat(ss, "Element: ", anElem.getInnerXML());
				SBDumper.Dumper
						.writeString(
								TSBDumperDetailLevel.ddlTrace,
								"SAMLCommon",
								"SBXMLSAMLMetadata",
								"TElSAMLRequestedAttributeElement",
								"LoadFromXML", ss[0]);
			}
		}

		if (anElem != null) {
			// The local name must be exactly "RequestedAttribute", or error 725009 is thrown; a
			// null element gives error 725003.
			if (ArrayHelper.compare(anElem.getLocalName(), "RequestedAttribute") == 0) {
				clear();
				FXMLElement = anElem;
				tempAttr = (TElXMLDOMAttr) anElem.getAttributes().getNamedItem(
						"isRequired");
				// For example, isRequired="true" sets FIsRequired from SBXMLSAMLCore.xmlStrToBool
				// and also sets FUseIsRequired, so saving writes the attribute back. Without the
				// attribute, both flags stay false from clear.
				if (tempAttr != null) {
					FIsRequired = SBXMLSAMLCore
							.xmlStrToBool(tempAttr.getValue());
					FUseIsRequired = true;
				}

				tempAttr = (TElXMLDOMAttr) anElem.getAttributes().getNamedItem(
						"Name");
				if (tempAttr != null) {
					FName = tempAttr.getValue();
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
						"SAMLCommon", "SBXMLSAMLMetadata",
						"TElSAMLRequestedAttributeElement", "SaveToXML",
						ss[0]);
			}
		}

		result = SBXMLSAMLCore.createElementNS(anOwnerDoc,
				"urn:oasis:names:tc:SAML:2.0:metadata", "RequestedAttribute");
		// The element is built in the SAML 2.0 metadata namespace, and the flag is written with
		// boolToXMLStr only when FUseIsRequired is true.
		if (FUseIsRequired) {
			result.setAttribute("isRequired", SBXMLSAMLCore
					.boolToXMLStr(FIsRequired));
		}
		// A null Name counts as length 0, so neither null nor an empty Name produces a Name
		// attribute.
		if (((FName == null) ? 0 : FName.length()) > 0) {
			result.setAttribute("Name", FName);
		}

		if ((SBDumper.Dumper != null)
				&& (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
			if (result != null) {
				String[] ss = new String[1];
				ArrayHelper.initStringArray(ss, 0);
				ss[0] = "";
				ArrayHelper.concat(ss, "Result: ", result.getInnerXML());
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace,
						"SAMLCommon", "SBXMLSAMLMetadata",
						"TElSAMLRequestedAttributeElement", "SaveToXML",
						ss[0]);
			}
		}

		return result;
	}

	public void setIsRequired(boolean value) {
		FIsRequired = value;
	}

	public void setName(String value) {
		FName = value;
	}

	public void setUseIsRequired(boolean value) {
		FUseIsRequired = value;
	}

}
