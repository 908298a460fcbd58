/*
 * Holds an identity provider's single sign-on descriptor as in-memory lists and moves it to and
 * from XML. loadFromXML lets the base class read the shared content first. It then reads the
 * optional WantAuthnRequestsSigned flag, and the SingleSignOnService, AssertionIDRequestService,
 * NameIDMappingService, AttributeProfile and Attribute children, into the lists. saveToXML builds
 * on the element the base class returns and writes the same data back. The getters return the live
 * lists, so callers fill them before saving and read them after loading. cleanup frees the list
 * items and is shared by clear and Destroy; Destroy then passes each list itself to freeAndNil.
 */
package obnorix.SAML;

import app.crypto.support.ArrayHelper;

import obnorix.Base.ArrayList;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDumper;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMAttr;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;
import obnorix.XML.TElXMLNamespaceMap;
import obnorix.XML.TElXMLNodeSet;

public class TElSAMLIDPSSODescriptorElement extends TElSAMLSSODescriptorType 
{
  protected boolean FWantAuthnRequestsSigned;
  /**
   * FUseWantAuthnRequestsSigned decides whether the WantAuthnRequestsSigned attribute is written
   * at all, and FWantAuthnRequestsSigned is only its value. loadFromXML sets both when the
   * attribute is present, so a document without it saves back without it.
   */
  protected boolean FUseWantAuthnRequestsSigned;
  /**
   * Items are stored as endpoint or attribute element objects; saveToXML casts each to
   * TElSAMLElement to serialize it.
   */
  protected ArrayList/*TElSAMLSingleSignOnServiceElement*/ FSingleSignOnServices;
  protected ArrayList/*TElSAMLNameIDMappingServiceElement*/ FNameIDMappingServices;
  protected ArrayList/*TElSAMLAssertionIDRequestServiceElement*/ FAssertionIDRequestServices;
  /**
   * Holds one string per AttributeProfile element, namely that element's text content rather than
   * an element object.
   */
  protected TElStringList FAttributeProfiles;
  protected ArrayList/*TElSAMLAttributeElement*/ FAttributes;

  public TElSAMLIDPSSODescriptorElement()
  {
    FElementName = "IDPSSODescriptor";
    FUseWantAuthnRequestsSigned = false;
    FSingleSignOnServices = new ArrayList();
    FNameIDMappingServices = new ArrayList();
    FAssertionIDRequestServices = new ArrayList();
    FAttributeProfiles = new TElStringList();
    FAttributes = new ArrayList();
  }

  /**
   * Empties every list so the object can be refilled or destroyed. It does not reset
   * FWantAuthnRequestsSigned, but saveToXML ignores that value once the Use flag is false.
   */
  private final void cleanup() 
  {
    this.FUseWantAuthnRequestsSigned = false;
    SBXMLSAMLCore.freeList(this.FSingleSignOnServices);
    SBXMLSAMLCore.freeList(this.FNameIDMappingServices);
    SBXMLSAMLCore.freeList(this.FAssertionIDRequestServices);
    SBXMLSAMLCore.freeList(this.FAttributes);
    this.FAttributeProfiles.clear();
    
  }
  
  static 
  {
    fpc_init_typed_consts_helper();
  }

  public static void fpc_init_typed_consts_helper()
  {
    // No action
  }

  public void Destroy()
  {
    // cleanup must run before the lists below are freed, because it frees the items through those
    // same list references.
    this.cleanup();

    // The one-element array lets freeAndNil replace the reference; the field then takes back
    // whatever freeAndNil left in the slot. The same pattern repeats for each list.
    Object FSingleSignOnServices_TempObj[] = {this.FSingleSignOnServices};
    SBUtils.freeAndNil(FSingleSignOnServices_TempObj);
    this.FSingleSignOnServices = (ArrayList) FSingleSignOnServices_TempObj[0];

    Object FNameIDMappingServices_TempObj[] = {this.FNameIDMappingServices};
    SBUtils.freeAndNil(FNameIDMappingServices_TempObj);
    this.FNameIDMappingServices = (ArrayList) FNameIDMappingServices_TempObj[0];

    Object FAssertionIDRequestServices_TempObj[] = {this.FAssertionIDRequestServices};
    SBUtils.freeAndNil(FAssertionIDRequestServices_TempObj);
    this.FAssertionIDRequestServices = (ArrayList) FAssertionIDRequestServices_TempObj[0];

    Object FAttributeProfiles_TempObj[] = {this.FAttributeProfiles};
    SBUtils.freeAndNil(FAttributeProfiles_TempObj);
    this.FAttributeProfiles = (TElStringList) FAttributeProfiles_TempObj[0];

    Object FAttributes_TempObj[] = {this.FAttributes};
    SBUtils.freeAndNil(FAttributes_TempObj);
    this.FAttributes = (ArrayList) FAttributes_TempObj[0];

    String path_str[] = new String[1]; ArrayHelper.initStrings(path_str, 0);
    // Releases the element name through the same array pattern before the base class tears down
    // its own state.
    path_str[0] = this.FElementName; SBUtils.releaseString(path_str); this.FElementName = path_str[0];
    super.Destroy();
  }

  public void clear()
  {
    // Resets this class's lists first, then lets the base class clear the state it owns.
    this.cleanup();
    super.clear();
  }

  public ArrayList/*TElSAMLAssertionIDRequestServiceElement*/ getAssertionIDRequestServices()
  { return this.FAssertionIDRequestServices; }
  
  public TElStringList getAttributeProfiles()
  { return this.FAttributeProfiles; }
  
  public ArrayList/*TElSAMLAttributeElement*/ getAttributes()
  { return this.FAttributes; }
  
  public ArrayList/*TElSAMLNameIDMappingServiceElement*/ getNameIDMappingServices()
  { return this.FNameIDMappingServices; }
  
  public ArrayList/*TElSAMLSingleSignOnServiceElement*/ getSingleSignOnServices()
  { return this.FSingleSignOnServices; }
  
  public boolean getUseWantAuthnRequestsSigned()
  { return this.FUseWantAuthnRequestsSigned; }
  
  public boolean getWantAuthnRequestsSigned()
  { return this.FWantAuthnRequestsSigned; }
  
  public void loadFromXML(TElXMLDOMElement Source)
  {
    super.loadFromXML(Source);

      // The SAML 2.0 metadata namespace is the default. The source element's own namespace
      // replaces it only when it is non-empty and is either the 2.0 or the 1.1 metadata namespace,
      // so every child lookup below follows the version of the source.
      String metadataNS = "urn:oasis:names:tc:SAML:2.0:metadata";
      if ((Source.getNamespaceURI() != null && Source.getNamespaceURI().length() != 0) 
        && ((SBStrUtils.stringEquals(Source.getNamespaceURI(), "urn:oasis:names:tc:SAML:2.0:metadata")) 
        || (SBStrUtils.stringEquals(Source.getNamespaceURI(), "urn:oasis:names:tc:SAML:1.1:metadata"))))
      {
        metadataNS = Source.getNamespaceURI();
      }

    /* load the optional WantAuthnRequestsSigned attribute */
    TElXMLDOMNode WantAuthnRequestsSignedAttrNode = Source.getAttributes().getNamedItem("WantAuthnRequestsSigned");
    // When the attribute is absent, both flag fields keep their current values.
    if (WantAuthnRequestsSignedAttrNode != null)
    {
      this.FWantAuthnRequestsSigned = SBXMLSAMLCore.xmlStrToBool(((TElXMLDOMAttr) WantAuthnRequestsSignedAttrNode).getValue());
      this.FUseWantAuthnRequestsSigned = true;
    }

    /* load a collection of SingleSignOnServices - mandatory at least one element */
    TElXMLNamespaceMap ns_map = new TElXMLNamespaceMap();
    // The nested try/finally blocks free the node set and then the namespace map, even when
    // loading a child element throws.
    try 
    {
    ns_map.addNamespace("md", metadataNS);
    TElXMLNodeSet node_set = Source.selectNodes("md:SingleSignOnService", ns_map);           
    try 
    {  
    if (node_set != null)
    {
      // The upper bound is inclusive. An empty node set gives 0 - 1 = -1, so the loop body never
      // runs.
      for (int i = 0, tempVar = node_set.getCount() - 1; i <= tempVar; i++)
      {
        TElSAMLEndpointType Item = new TElSAMLSingleSignOnServiceElement();
        Item.loadFromXML((TElXMLDOMElement) ((TElXMLDOMNode) node_set.getNode(i)));
        // New items are appended to whatever the list already holds, because loadFromXML does not
        // clear the lists first.
        this.FSingleSignOnServices.add_2(Item);
      }
    }
    }
    finally
    {
      Object node_set_TempObj[] = {node_set};
      SBUtils.freeAndNil(node_set_TempObj);
      node_set = (TElXMLNodeSet) node_set_TempObj[0];
    }
    }
    finally
    {
      Object ns_map_TempObj[] = {ns_map};
      SBUtils.freeAndNil(ns_map_TempObj);
      ns_map = (TElXMLNamespaceMap) ns_map_TempObj[0];
    }
    // This check runs after the loop and counts the whole list. An element with no
    // SingleSignOnService child therefore fails only if the list was empty before loading, and it
    // raises EElSAMLError.
    if (this.FSingleSignOnServices.getCount() < 1)
    { throw new EElSAMLError(725009, "Invalid XML element."); }


    /* load AssertionIDRequestServices collection */
    TElXMLNamespaceMap ns_map_a = new TElXMLNamespaceMap();
    try 
    {
    // Each section binds the prefix "md" to the namespace chosen above, so the query finds
    // children in the same metadata version as the source.
    ns_map_a.addNamespace("md", metadataNS);
    TElXMLNodeSet node_set_a = Source.selectNodes("md:AssertionIDRequestService", ns_map_a);
    try 
    {
    if (node_set_a != null)
    {
      for (int i = 0, tempVar_a = node_set_a.getCount() - 1; i <= tempVar_a; i++)
      {
        TElSAMLEndpointType Item_a = new TElSAMLAssertionIDRequestServiceElement();
        Item_a.loadFromXML((TElXMLDOMElement) ((TElXMLDOMNode) node_set_a.getNode(i)));
        this.FAssertionIDRequestServices.add_2(Item_a);
      }
    }
    }
    finally
    {
      Object node_set_a_TempObj[] = {node_set_a};
      SBUtils.freeAndNil(node_set_a_TempObj);
      node_set_a = (TElXMLNodeSet) node_set_a_TempObj[0];
    }
    }
    finally
    {
      Object ns_map_a_TempObj[] = {ns_map_a};
      SBUtils.freeAndNil(ns_map_a_TempObj);
      ns_map_a = (TElXMLNamespaceMap) ns_map_a_TempObj[0];
    }

    // NameIDMappingService children are loaded with the same pattern. No minimum count applies to
    // them, unlike SingleSignOnService.
    TElXMLNamespaceMap ns_map_b = new TElXMLNamespaceMap();
    try 
    {
    ns_map_b.addNamespace("md", metadataNS);
    TElXMLNodeSet node_set_b = Source.selectNodes("md:NameIDMappingService", ns_map_b);
    try 
    {
    if (node_set_b != null)
    {
      for (int i = 0, tempVar_b = node_set_b.getCount() - 1; i <= tempVar_b; i++)
      {
        TElSAMLEndpointType Item_b = new TElSAMLNameIDMappingServiceElement();
        Item_b.loadFromXML((TElXMLDOMElement) ((TElXMLDOMNode) node_set_b.getNode(i)));
        this.FNameIDMappingServices.add_2(Item_b);
      }
    }
    }
    finally
    {
      Object node_set_b_TempObj[] = {node_set_b};
      SBUtils.freeAndNil(node_set_b_TempObj);
      node_set_b = (TElXMLNodeSet) node_set_b_TempObj[0];
    }
    }
    finally
    {
      Object ns_map_b_TempObj[] = {ns_map_b};
      SBUtils.freeAndNil(ns_map_b_TempObj);
      ns_map_b = (TElXMLNamespaceMap) ns_map_b_TempObj[0];
    }

    /* load AttributeProfiles collection */
    TElXMLNamespaceMap ns_map_c = new TElXMLNamespaceMap();
    try 
    {
    ns_map_c.addNamespace("md", metadataNS);
    TElXMLNodeSet node_set_c = Source.selectNodes("md:AttributeProfile", ns_map_c);
    try 
    {
    if (node_set_c != null)
    {
      // Each matched element adds only its text content; any attributes or child elements it has
      // are not kept.
      for (int i = 0, tempVar_c = node_set_c.getCount() - 1; i <= tempVar_c; i++)
      { this.FAttributeProfiles.add(((TElXMLDOMElement) ((TElXMLDOMNode) node_set_c.getNode(i))).getTextContent()); }
    }
    }
    finally
    {
      Object node_set_c_TempObj[] = {node_set_c};
      SBUtils.freeAndNil(node_set_c_TempObj);
      node_set_c = (TElXMLNodeSet) node_set_c_TempObj[0];
    }
    }
    finally
    {
      Object ns_map_c_TempObj[] = {ns_map_c};
      SBUtils.freeAndNil(ns_map_c_TempObj);
      ns_map_c = (TElXMLNamespaceMap) ns_map_c_TempObj[0];
    }

    /* load Attributes collection */
    TElXMLNamespaceMap ns_map_d = new TElXMLNamespaceMap();
    try 
    {
    // Attributes are always looked up in the SAML 2.0 assertion namespace, whichever metadata
    // namespace was chosen above.
    ns_map_d.addNamespace("saml", "urn:oasis:names:tc:SAML:2.0:assertion");
    TElXMLNodeSet node_set_d = Source.selectNodes("saml:Attribute", ns_map_d);
    try 
    {
    if (node_set_d != null)
    {
      for (int i = 0, tempVar_d = node_set_d.getCount() - 1; i <= tempVar_d; i++)
      {
        TElSAMLAttributeElement Item_c = new TElSAMLAttributeElement();
        Item_c.loadFromXML((TElXMLDOMElement) ((TElXMLDOMNode) node_set_d.getNode(i)));
        this.FAttributes.add_2(Item_c);
      }
    }
    }
    finally
    {
      Object node_set_d_TempObj[] = {node_set_d};
      SBUtils.freeAndNil(node_set_d_TempObj);
      node_set_d = (TElXMLNodeSet) node_set_d_TempObj[0];
    }
    }
    finally
    {
      Object ns_map_d_TempObj[] = {ns_map_d};
      SBUtils.freeAndNil(ns_map_d_TempObj);
      ns_map_d = (TElXMLNamespaceMap) ns_map_d_TempObj[0];
    }
  }
  
  /**
   * Children are written in a fixed order: single sign-on services, name ID mapping services,
   * assertion ID request services, attribute profiles, then attributes. If there are no single sign-on
   * services this throws, and the attribute may already be set on the element returned by the base
   * class.
   */
  public TElXMLDOMElement saveToXML(TElXMLDOMDocument Dest, TElXMLCustomFormatter formatter)
  {
    // The base class creates the element, and this method adds attributes and children to it in
    // place.
    TElXMLDOMElement result = super.saveToXML(Dest, formatter);
    if (this.FUseWantAuthnRequestsSigned)
    { ((TElXMLDOMElement) result).setAttribute("WantAuthnRequestsSigned", SBXMLSAMLCore.boolToXMLStr(this.FWantAuthnRequestsSigned)); }


    // The count is checked before any child is appended.
    if (this.FSingleSignOnServices.getCount() < 1)
    {
      throw new EElSAMLError(725009, "Invalid XML element.");
    }
    for (int BlockIndex = 0, tempVar = this.FSingleSignOnServices.getCount() - 1; BlockIndex <= tempVar; BlockIndex++)
    { result.appendChild(((TElSAMLElement) this.FSingleSignOnServices.getItem(BlockIndex)).saveToXML(Dest)); }

    for (int BlockIndex = 0, tempVar_b = this.FNameIDMappingServices.getCount() - 1; BlockIndex <= tempVar_b; BlockIndex++)
    { result.appendChild(((TElSAMLElement) this.FNameIDMappingServices.getItem(BlockIndex)).saveToXML(Dest)); }

    for (int BlockIndex = 0, tempVar_a = this.FAssertionIDRequestServices.getCount() - 1; BlockIndex <= tempVar_a; BlockIndex++)
    { result.appendChild(((TElSAMLElement) this.FAssertionIDRequestServices.getItem(BlockIndex)).saveToXML(Dest)); }

    TElXMLDOMElement node;
    for (int ItemIndex = 0, tempVar_c = this.FAttributeProfiles.getCount() - 1; ItemIndex <= tempVar_c; ItemIndex++)
    {
      // AttributeProfile elements are always created in the SAML 2.0 metadata namespace with
      // FCustomPrefix, even if the object was loaded from 1.1 metadata.
      node = SBXMLSAMLCore.createElementNS(Dest, "urn:oasis:names:tc:SAML:2.0:metadata", 
        "AttributeProfile", this.FCustomPrefix);
      ((TElXMLDOMElement) node).setTextContent(this.FAttributeProfiles.getString(ItemIndex));
      result.appendChild(((TElXMLDOMElement) node));
    }

    for (int BlockIndex = 0, tempVar_d = this.FAttributes.getCount() - 1; BlockIndex <= tempVar_d; BlockIndex++)
    { result.appendChild(((TElSAMLElement) this.FAttributes.getItem(BlockIndex)).saveToXML(Dest)); }

    TElDumper dumper0 = SBDumper.Dumper;
    // Trace output is written only when a global dumper exists and its level ordinal is non-zero.
    // It logs the inner XML of the finished element.
    if ((dumper0 != null) && (dumper0.getLevel().fpcOrdinal() != 0) && (result != null))
    { 
        String str[] = new String[1]; ArrayHelper.initStrings(str, 0); 
        str[0] = ""; ArrayHelper.concat("Result: ", ((TElXMLDOMElement) result).getInnerXML(), str);
        dumper0.writeString(TSBDumperDetailLevel.ddlTrace, 
            "", "SAMLCommon", "SBXMLSAMLMetadata", "TElSAMLIDPSSODescriptorElement", "SaveToXML", str[0]);         
    }
    return result;
  }

  /**
   * Setting this to true is what makes saveToXML emit WantAuthnRequestsSigned; setting only the
   * value below has no effect on output.
   */
  public void setUseWantAuthnRequestsSigned(boolean Value)
  { this.FUseWantAuthnRequestsSigned = Value; }

  public void setWantAuthnRequestsSigned(boolean Value)
  { this.FWantAuthnRequestsSigned = Value; }
  
}
