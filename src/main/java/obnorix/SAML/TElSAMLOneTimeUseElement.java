/*
 * Reads and writes the SAML 2.0 assertion OneTimeUse condition, an element with no content of its
 * own. Loading checks the element, resets the object through clear() and keeps a reference to the
 * element. Saving builds a new empty OneTimeUse element in the assertion namespace with
 * FCustomPrefix. Both directions trace their input and output through the dumper when tracing is
 * on.
 */
package obnorix.SAML;

import obnorix.Base.SBDumper;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;

public class TElSAMLOneTimeUseElement extends TElSAMLConditionAbstractType
{

  @Override
  public void loadFromXML(TElXMLDOMElement element)  {

    // Tracing is skipped when no dumper is installed or its level ordinal is 0; the element null
    // test keeps getInnerXML from running on null before the 725003 error below is thrown.
    if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) && (element != null)) {
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "SAMLCommon", "SBXMLSAMLCore", "TElSAMLOneTimeUseElement", "LoadFromXML", "Element: "  + element.getInnerXML());
    }
    if (element == null) {
      throw new EElSAMLError(725003, "No XML element available.");
    }
    // Only the local name is compared, so the element's namespace is not checked on load.
    if (!element.getLocalName().equals("OneTimeUse")) {
      throw new EElSAMLError(725009, "Invalid XML element.");
    }
    // The reset runs before FXMLElement is assigned, so the new reference is set after the reset
    // and is not undone by it.
    clear();
    FXMLElement = element;
  }

  static {
    fpc_init_typed_consts_helper();
  }

  public static void fpc_init_typed_consts_helper() {

  }

  @Override
  public TElXMLDOMElement saveToXML(TElXMLDOMDocument document, TElXMLCustomFormatter formatter)  {

    TElXMLDOMElement node;

    if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) && (document != null)) {
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "SAMLCommon", "SBXMLSAMLCore", "TElSAMLOneTimeUseElement", "SaveToXML", "Document: "  + document.getInnerXML());
    }
    // The loaded element is not reused; each save creates a fresh node in the given document.
    node = SBXMLSAMLCore.createElementNS(document, "urn:oasis:names:tc:SAML:2.0:assertion", "OneTimeUse", FCustomPrefix);
    if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) && (node != null)) {
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "SAMLCommon", "SBXMLSAMLCore", "TElSAMLOneTimeUseElement", "SaveToXML", "Result: "  + node.getInnerXML());
    }
    return node;
  }

}
