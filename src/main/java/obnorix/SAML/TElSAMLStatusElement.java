/*
 * Models a Status made of a required status code plus an optional message and an optional detail,
 * each held as an owned child object. loadFromXML checks the element name, clears, then reads
 * StatusCode from the SAML 2.0, 1.1 or 1.0 protocol namespace. It reads StatusMessage and
 * StatusDetail only from the 2.0 namespace. saveToXML writes the code, the message and the detail
 * in that order. assign deep-copies each child the source has. Each setter frees the current child
 * before storing the new one, so this object owns what it is given.
 */
package obnorix.SAML;

import obnorix.Base.SBDumper;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;

//
//  Status element: a status code with an optional message and detail
//

public class TElSAMLStatusElement extends TElSAMLElement {
  /**
   * These child objects are owned by this element. null means the part is absent.
   */
  protected TElSAMLStatusCodeElement FStatusCode;
  protected TElSAMLStatusDetailElement FStatusDetail;
  protected TElSAMLStatusMessageElement FStatusMessage;
  
  static {
    fpc_init_typed_consts_helper();
  }
  
  /**
   * Each child goes to freeAndNil through a one-element array, and the value the helper leaves
   * there is copied back into the field.
   */
  private final void cleanup() {
    Object[] codeRef = { FStatusCode };
    SBUtils.freeAndNil(codeRef);
    FStatusCode = (TElSAMLStatusCodeElement) codeRef[0];
    
    Object[] messageRef = { FStatusMessage };
    SBUtils.freeAndNil(messageRef);
    FStatusMessage = (TElSAMLStatusMessageElement) messageRef[0];
    
    Object[] detailRef = { FStatusDetail };
    SBUtils.freeAndNil(detailRef);
    FStatusDetail = (TElSAMLStatusDetailElement) detailRef[0];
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
      if (!(src instanceof TElSAMLStatusElement))
        throw new EElSAMLError("Invalid type cast");
    }
    super.assign(src);
    
    // The old children are freed first. A child the source lacks stays absent here.
    cleanup();
    
    TElSAMLStatusElement sSrc = (TElSAMLStatusElement) src;
    if (sSrc.getStatusCode() != null) {
      // New instances are built instead of sharing the source's objects, so each status element
      // frees only its own children.
      FStatusCode = new TElSAMLStatusCodeElement();
      FStatusCode.assign(sSrc.getStatusCode());
    }
    
    if (sSrc.getStatusMessage() != null) {
      FStatusMessage = new TElSAMLStatusMessageElement();
      FStatusMessage.assign(sSrc.getStatusMessage());
    }
    
    if (sSrc.getStatusDetail() != null) {
      FStatusDetail = new TElSAMLStatusDetailElement();
      FStatusDetail.assign(sSrc.getStatusDetail());
    }
  }
  
  @Override
  public void clear() {
    cleanup();
    super.clear();
  }
  
  public TElSAMLStatusCodeElement getStatusCode() {
    return FStatusCode;
  }
  
  public TElSAMLStatusDetailElement getStatusDetail() {
    return FStatusDetail;
  }
  
  public TElSAMLStatusMessageElement getStatusMessage() {
    return FStatusMessage;
  }
  
  @Override
  public TElXMLDOMElement saveToXML(TElXMLDOMDocument doc, TElXMLCustomFormatter xmlFormatter) {
    TElXMLDOMElement xmlElement = null;
    
    {
      if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) && (doc != null)) {
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "",
          "SAMLCommon", "SBXMLSAMLProtocol", "TElSAMLStatusElement", "SaveToXML", "Document: " + doc.getInnerXML());
      }
    }
    
    xmlElement = SBXMLSAMLCore.createElementNS(doc, "urn:oasis:names:tc:SAML:2.0:protocol", "Status", FCustomPrefix);
    
    // FStatusCode is used without a null check, so a code must already be present from
    // loadFromXML, assign or setStatusCode.
    xmlElement.appendChild(FStatusCode.saveToXML(doc, xmlFormatter));
    
    // The optional parts are appended only when present, after the code, which keeps the order
    // code, message, detail.
    if (FStatusMessage != null)
      xmlElement.appendChild(FStatusMessage.saveToXML(doc, xmlFormatter));
    
    if (FStatusDetail != null)
      xmlElement.appendChild(FStatusDetail.saveToXML(doc, xmlFormatter));
    
    {
      if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "",
          "SAMLCommon", "SBXMLSAMLProtocol", "TElSAMLStatusElement", "SaveToXML", "Result: " + xmlElement.getInnerXML());
      }
    }
    
    return xmlElement;
  }
  
  @Override
  public void loadFromXML(TElXMLDOMElement xmlElement) {
    if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) && (xmlElement != null)) {
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "",
        "SAMLCommon", "SBXMLSAMLProtocol", "TElSAMLStatusElement", "LoadFromXML", "Element: " + xmlElement.getInnerXML());
    }
    
    if (xmlElement == null)
      throw new EElSAMLError(725003, "No XML element available.");
    
    if (!xmlElement.getLocalName().equals("Status"))
      throw new EElSAMLError(725009, "Invalid XML element.: Element name is " + xmlElement.getLocalName() + ", expected: Status");
    
    clear();
    FXMLElement = xmlElement;
    
    // The namespaces are tried in the order 2.0, 1.1, 1.0, and the first match wins.
    TElXMLDOMElement element = SBXMLSAMLCore.samlFindChildElement(xmlElement, "StatusCode", "urn:oasis:names:tc:SAML:2.0:protocol");
    if (element == null)
      element = SBXMLSAMLCore.samlFindChildElement(xmlElement, "StatusCode", "urn:oasis:names:tc:SAML:1.1:protocol");
    
    if (element == null)
      element = SBXMLSAMLCore.samlFindChildElement(xmlElement, "StatusCode", "urn:oasis:names:tc:SAML:1.0:protocol");
    
    // By this point the object has already been cleared and FXMLElement set, so a failure here
    // leaves it empty of children.
    if (element == null)
      throw new EElSAMLError(725009, "Invalid XML element.: StatusCode element not found");
    
    FStatusCode = new TElSAMLStatusCodeElement();
    FStatusCode.loadFromXML(element);
    
    // Only the 2.0 namespace is searched here. If no match is found, the field stays null from
    // clear.
    element = SBXMLSAMLCore.samlFindChildElement(xmlElement, "StatusMessage", "urn:oasis:names:tc:SAML:2.0:protocol");
    if (element != null) {
      FStatusMessage = new TElSAMLStatusMessageElement();
      FStatusMessage.loadFromXML(element);
    }
    
    element = SBXMLSAMLCore.samlFindChildElement(xmlElement, "StatusDetail", "urn:oasis:names:tc:SAML:2.0:protocol");
    if (element != null) {
      FStatusDetail = new TElSAMLStatusDetailElement();
      FStatusDetail.loadFromXML(element);
    }
  }
  
  public final void setStatusCode(TElSAMLStatusCodeElement m) {
    // The previous code object is freed before m is stored. Passing null leaves no code.
    if (FStatusCode != null) {
      Object[] ref = { FStatusCode };
      SBUtils.freeAndNil(ref);
      FStatusCode = (TElSAMLStatusCodeElement) ref[0];
    }
    FStatusCode = m;
  }
  
  public final void setStatusDetail(TElSAMLStatusDetailElement m) {
    // Same ownership rule as setStatusCode: the old detail is freed and m becomes owned.
    if (FStatusDetail != null) {
      Object[] ref = { FStatusDetail };
      SBUtils.freeAndNil(ref);
      FStatusDetail = (TElSAMLStatusDetailElement) ref[0];
    }
    FStatusDetail = m;
  }
  
  public final void setStatusMessage(TElSAMLStatusMessageElement m) {
    // Same ownership rule: the old message object is freed and m becomes owned.
    if (FStatusMessage != null) {
      Object[] ref = { FStatusMessage };
      SBUtils.freeAndNil(ref);
      FStatusMessage = (TElSAMLStatusMessageElement) ref[0];
    }
    FStatusMessage = m;
  }
}
