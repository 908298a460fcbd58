/*
 * Models a SAML metadata PDP descriptor as three collections on top of the role-descriptor fields:
 * authorization service endpoints, assertion-ID-request service endpoints and name-ID format
 * strings. loadFromXML lets the base class read the shared role data, then fills each collection
 * from the matching md: children; saveToXML appends them to the element the base class builds.
 * Both directions reject a descriptor with no authorization service. clear and Destroy share
 * cleanup; Destroy also releases the collection objects before calling the base class.
 */
package obnorix.SAML;

import obnorix.Base.ArrayList;
import obnorix.Base.SBDumper;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLNamespaceMap;
import obnorix.XML.TElXMLNodeSet;

/**
 * Represents a PDP descriptor (md:PDPDescriptor) in a SAML metadata document.
 */
public class TElSAMLPDPDescriptorElement extends TElSAMLRoleDescriptorElement {

  /**
   * Holds TElSAMLAuthzServiceElement objects; the descriptor is only accepted with at least one
   * entry.
   */
  protected ArrayList FAuthzServices;
  protected ArrayList FAssertionIDRequestServices;
  protected TElStringList FNameIDFormats;

  static {
    fpc_init_typed_consts_helper();
  }

  public TElSAMLPDPDescriptorElement() {
    FElementName = "PDPDescriptor";
    FAuthzServices = new ArrayList();
    FAssertionIDRequestServices = new ArrayList();
    FNameIDFormats = new TElStringList();
  }

  /**
   * Endpoint entries are released through SBXMLSAMLCore.freeList, while name-ID strings are just
   * dropped; the containers stay allocated so the object can be reloaded.
   */
  private final void cleanup() {
    SBXMLSAMLCore.freeList(FAuthzServices);
    SBXMLSAMLCore.freeList(FAssertionIDRequestServices);
    FNameIDFormats.clear();
  }

  public static void fpc_init_typed_consts_helper() {

  }

  @Override
  public void Destroy() {
    cleanup();
    // freeAndNil receives a one-element array so it can write into the slot, and whatever it
    // leaves there is copied back into the field.
    Object[] tempObject = {(Object)FAuthzServices};
    SBUtils.freeAndNil(tempObject);
    FAuthzServices = (ArrayList)tempObject[0];
    Object[] tempObject0 = {(Object)FAssertionIDRequestServices};
    SBUtils.freeAndNil(tempObject0);
    FAssertionIDRequestServices = (ArrayList)tempObject0[0];
    Object[] tempObject1 = {(Object)FNameIDFormats};
    SBUtils.freeAndNil(tempObject1);
    FNameIDFormats = (TElStringList)tempObject1[0];
    super.Destroy();
  }

  @Override
  public void clear() {
    cleanup();
    super.clear();
  }

  public ArrayList getAssertionIDRequestServices() {
    return FAssertionIDRequestServices;
  }

  public ArrayList getAuthzServices() {
    return FAuthzServices;
  }

  public TElStringList getNameIDFormats() {
    return FNameIDFormats;
  }

  @Override
  public void loadFromXML(TElXMLDOMElement Element) {
    super.loadFromXML(Element);
    // Binds the md prefix for the node queries; each of the three sections builds and releases its
    // own map and node set.
    TElXMLNamespaceMap Ns = new TElXMLNamespaceMap();
    TElXMLNodeSet Nodes = null;
    try {
      Ns.addNamespace("md", "urn:oasis:names:tc:SAML:2.0:metadata");
      // Authz services
      Nodes = Element.selectNodes("md:AuthzService", Ns);
      if (Nodes != null) {
        for (int I = 0, stop_0 = Nodes.getCount() - 1; I <= stop_0; I++) {
          TElSAMLEndpointType Service = new TElSAMLAuthzServiceElement();
          Service.loadFromXML((TElXMLDOMElement)(Nodes.getNode(I)));
          FAuthzServices.add_2(Service);
        }
      }

    }
    finally {
      Object[] tempObject = {(Object)Nodes};
      SBUtils.freeAndNil(tempObject);
      Nodes = (TElXMLNodeSet)tempObject[0];
      Object[] tempObject0 = {(Object)Ns};
      SBUtils.freeAndNil(tempObject0);
      Ns = (TElXMLNamespaceMap)tempObject0[0];
    }
    // Checked after the finally block, so the node set and map are already released when 725009 is
    // thrown; one or more md:AuthzService children pass, none fails.
    if (FAuthzServices.getCount() < 1)
      throw new EElSAMLError(725009, "Invalid XML element.");
    // AssertionIDRequestService children are optional: zero matches leaves the list empty and no
    // count check follows.
    Ns = new TElXMLNamespaceMap();
    try {
      Ns.addNamespace("md", "urn:oasis:names:tc:SAML:2.0:metadata");
      // AssertionIDRequest services
      Nodes = Element.selectNodes("md:AssertionIDRequestService", Ns);
      if (Nodes != null) {
        for (int I = 0, stop_1 = Nodes.getCount() - 1; I <= stop_1; I++) {
          TElSAMLEndpointType Service = new TElSAMLAssertionIDRequestServiceElement();
          Service.loadFromXML((TElXMLDOMElement)(Nodes.getNode(I)));
          FAssertionIDRequestServices.add_2(Service);
        }
      }

    }
    finally {
      Object[] tempObject1 = {(Object)Nodes};
      SBUtils.freeAndNil(tempObject1);
      Nodes = (TElXMLNodeSet)tempObject1[0];
      Object[] tempObject2 = {(Object)Ns};
      SBUtils.freeAndNil(tempObject2);
      Ns = (TElXMLNamespaceMap)tempObject2[0];
    }
    Ns = new TElXMLNamespaceMap();
    try {
      Ns.addNamespace("md", "urn:oasis:names:tc:SAML:2.0:metadata");
      // NameID formats
      Nodes = Element.selectNodes("md:NameIDFormat", Ns);
      if (Nodes != null) {
        for (int I = 0, stop_2 = Nodes.getCount() - 1; I <= stop_2; I++) {
          // Only the text content is kept; attributes of md:NameIDFormat are not preserved.
          FNameIDFormats.add((((TElXMLDOMElement)(Nodes.getNode(I))).getTextContent()));
        }
      }

    }
    finally {
      Object[] tempObject3 = {(Object)Nodes};
      SBUtils.freeAndNil(tempObject3);
      Nodes = (TElXMLNodeSet)tempObject3[0];
      Object[] tempObject4 = {(Object)Ns};
      SBUtils.freeAndNil(tempObject4);
      Ns = (TElXMLNamespaceMap)tempObject4[0];
    }
  }

  @Override
  public TElXMLDOMElement saveToXML(TElXMLDOMDocument Document, TElXMLCustomFormatter Formatter) {
    TElXMLDOMElement Result = super.saveToXML(Document, Formatter);
    // Same rule as loading, applied after the base element has already been built.
    if (FAuthzServices.getCount() < 1)
      throw new EElSAMLError(725009, "Invalid XML element.");
    // Children go out in a fixed order: authorization services, then assertion-ID-request
    // services, then name-ID formats. Endpoints use the one-argument saveToXML, so Formatter is
    // not passed to them.
    for (int I = 0, stop_0 = FAuthzServices.getCount() - 1; I <= stop_0; I++) {
      Result.appendChild(((TElSAMLElement)FAuthzServices.getItem(I)).saveToXML(Document));
    }
    for (int I = 0, stop_1 = FAssertionIDRequestServices.getCount() - 1; I <= stop_1; I++) {
      Result.appendChild(((TElSAMLElement)FAssertionIDRequestServices.getItem(I)).saveToXML(Document));
    }
    for (int I = 0, stop_2 = FNameIDFormats.getCount() - 1; I <= stop_2; I++) {
      // Each format string becomes its own NameIDFormat element with this descriptor's custom
      // prefix.
      TElXMLDOMElement E = SBXMLSAMLCore.createElementNS(Document, "urn:oasis:names:tc:SAML:2.0:metadata", "NameIDFormat", FCustomPrefix);
      (E).setTextContent(FNameIDFormats.getString(I));
      Result.appendChild(E);
    }
    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && Result != null)
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "SAMLCommon", "SBXMLSAMLMetadata", "TElSAMLPDPDescriptorElement", "SaveToXML", "Result: " + Result.getInnerXML());
    return Result;
  }

}
