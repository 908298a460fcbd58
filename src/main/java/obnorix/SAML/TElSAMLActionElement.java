/*
 * Represents a SAML assertion Action element, which holds a Namespace attribute and its text
 * value. loadFromXML checks the element, clears old state, stores the source element and reads
 * both values. saveToXML builds a new Action element in the assertion namespace with FCustomPrefix
 * and writes both fields back. When a dumper is active at a nonzero level, both methods write
 * trace lines with the input and result XML. clear and Destroy release the two strings before
 * delegating to the base class.
 */
package obnorix.SAML;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBDumper;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMAttr;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

public class TElSAMLActionElement extends TElSAMLElement {

protected String FNamespace;
protected String FValue;

	static {
		fpc_init_typed_consts_helper();
	}


@Override
public void loadFromXML(TElXMLDOMElement AElement) {

	// Tracing runs before any validation, so an element that is rejected next is still logged. A
	// null element skips tracing and fails just below.
	if (SBDumper.Dumper != null &&
		SBDumper.Dumper.getLevel().fpcOrdinal() != 0 &&
		AElement != null) {
		
		String[] s = new String[1];
		ArrayHelper.initElement(s, 0);
		s[0] = "";
		ArrayHelper.concat("Element: ", AElement.getInnerXML(), s);
		SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "SAMLCommon", "SBXMLSAMLCore", "TElSAMLActionElement", "LoadFromXML", s[0]);
	}
	
	// The null and name checks come before clear(), so passing a wrong element leaves the current
	// values untouched.
	if (AElement == null) throw new EElSAMLError(725003, "No XML element available.");
	if (!AElement.getLocalName().equals("Action")) throw new EElSAMLError(725009, "Invalid XML element.");
	// clear() runs before the Namespace check. A missing attribute therefore throws with the
	// object already cleared and FXMLElement pointing at the rejected element.
	clear();
	FXMLElement = AElement;
	
	TElXMLDOMNode WNode = AElement.getAttributes().getNamedItem("Namespace");
	if (WNode == null) throw new EElSAMLError("Missing required attribute");
	
	FNamespace = ((TElXMLDOMAttr)WNode).getValue();
	FValue = AElement.getTextContent();
}

/**
 * Each string passes through releaseString via a one-slot array, and the field keeps whatever
 * value that call leaves in the slot.
 */
private final void cleanup() {
	
	String[] tempObj__ = new String[1];
	ArrayHelper.initElement(tempObj__, 0);
	tempObj__[0] = FNamespace;
	SBUtils.releaseString(tempObj__);
	FNamespace = tempObj__[0];
	ArrayHelper.initElement(tempObj__, 0);
	tempObj__[0] = FValue;
	SBUtils.releaseString(tempObj__);
	FValue = tempObj__[0];
}

public static void fpc_init_typed_consts_helper() {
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

	public String getValue() {
		return FValue;
	}

	public String get_Namespace() {
		return FNamespace;
	}

	@Override
	public TElXMLDOMElement saveToXML(TElXMLDOMDocument ADocument, TElXMLCustomFormatter ACustomFormatter) {
		TElXMLDOMElement result;
		
		// The input trace needs a non-null document, but the result trace below checks only the
		// dumper.
		if (SBDumper.Dumper != null &&
			SBDumper.Dumper.getLevel().fpcOrdinal() != 0 &&
			ADocument != null) {
			
			String[] s = new String[1];
			ArrayHelper.initElement(s, 0);
			s[0] = "";
			ArrayHelper.concat("Document: ", ADocument.getInnerXML(), s);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "SAMLCommon", "SBXMLSAMLCore", "TElSAMLActionElement", "SaveToXML", s[0]);
		}
		
		// FCustomPrefix picks the prefix for the created element, and the namespace URI is fixed
		// to the SAML 2.0 assertion namespace.
		result = SBXMLSAMLCore.createElementNS(ADocument, "urn:oasis:names:tc:SAML:2.0:assertion", "Action", FCustomPrefix);
		// Both fields are written exactly as stored, with no check that loadFromXML or a setter
		// has filled them.
		result.setAttribute("Namespace", FNamespace);
		result.setTextContent(FValue);
		
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			
			String[] s = new String[1];
			ArrayHelper.initElement(s, 0);
			s[0] = "";
			ArrayHelper.concat("Result: ", result.getInnerXML(), s);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "SAMLCommon", "SBXMLSAMLCore", "TElSAMLActionElement", "SaveToXML", s[0]);
		}
		
		return result;
	}

	/**
	 * The setters store the value as given, without validation. An empty or null value reaches
	 * saveToXML unchanged.
	 */
	public void setValue(String AValue) {
		FValue = AValue;
	}

	public void set_Namespace(String AValue) {
		FNamespace = AValue;
	}

}
