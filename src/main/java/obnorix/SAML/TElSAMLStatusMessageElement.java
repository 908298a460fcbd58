/*
 * Holds the text of a SAML StatusMessage. loadFromXML reads the element's text content into a
 * string field, and saveToXML writes that string back as the text of a StatusMessage element in
 * the SAML 2.0 protocol namespace. assign copies the string from another message element, after
 * the base class copies its own state.
 */
package obnorix.SAML;

import obnorix.Base.SBDumper;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;

//
//  StatusMessage element
//
public class TElSAMLStatusMessageElement extends TElSAMLElement {
  /**
   * The message text. It is null until it is set, loaded or assigned.
   */
  protected String FStatusMessage;
  
  static {
    fpc_init_typed_consts_helper();
  }
  
  private final void cleanup() {
    // The string goes to releaseString through a one-element array, and the value the helper
    // leaves there is copied back into the field.
    String[] ref = { FStatusMessage };
    SBUtils.releaseString(ref);
    FStatusMessage = ref[0];
  }
  
  public static void fpc_init_typed_consts_helper() {
  }
  
  @Override
  public void Destroy() {
    cleanup();
    super.Destroy();
  }
  
  @Override
  public void assign(TElSAMLElement src) {
    {
      // Any other type is rejected before any state changes.
      if (!(src instanceof TElSAMLStatusMessageElement))
        throw new EElSAMLError("Invalid type cast");
    }
    super.assign(src);
    
    cleanup();
    // Java strings are immutable, so sharing the source's reference gives an independent copy.
    FStatusMessage = ((TElSAMLStatusMessageElement) src).getStatusMessage();
  }
  
  @Override
  public void clear() {
    cleanup();
    super.clear();
  }
  
  public String getStatusMessage() {
    return FStatusMessage;
  }
  
  @Override
  public TElXMLDOMElement saveToXML(TElXMLDOMDocument doc, TElXMLCustomFormatter xmlFormatter) {
    TElXMLDOMElement xmlElement = null;
    
    {
      if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) && (doc != null)) {
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "",
          "SAMLCommon", "SBXMLSAMLProtocol", "TElSAMLStatusMessageElement", "SaveToXML", "Document: " + doc.getInnerXML());
      }
    }
    
    // The element is always created in the SAML 2.0 protocol namespace, with FCustomPrefix.
    xmlElement = SBXMLSAMLCore.createElementNS(doc, "urn:oasis:names:tc:SAML:2.0:protocol", "StatusMessage", FCustomPrefix);
    
    xmlElement.setTextContent(FStatusMessage);
    
    {
      if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "",
          "SAMLCommon", "SBXMLSAMLProtocol", "TElSAMLStatusMessageElement", "SaveToXML", "Result: " + xmlElement.getInnerXML());
      }
    }
    
    return xmlElement;
  }
  
  @Override
  public void loadFromXML(TElXMLDOMElement xmlElement) {
    if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) && (xmlElement != null)) {
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "",
        "SAMLCommon", "SBXMLSAMLProtocol", "TElSAMLStatusMessageElement", "LoadFromXML", "Element: " + xmlElement.getInnerXML());
    }
    
    // checking
    if (xmlElement == null)
      throw new EElSAMLError(725003, "No XML element available.");
    
    // Only the local name is checked. The namespace of the element is not compared.
    if (!xmlElement.getLocalName().equals("StatusMessage"))
      throw new EElSAMLError(725009, "Invalid XML element.: the element name is " + xmlElement.getLocalName() + ", expected: StatusMessage");
    
    clear();
    FXMLElement = xmlElement;
    
    // The element's text content replaces whatever message was held before.
    FStatusMessage = xmlElement.getTextContent();
  }
  
  public void setStatusMessage(String value) {
    FStatusMessage = value;
  }
}
