/*
 * Models a SAML metadata ContactPerson element: a required contact type, optional company, given
 * name and surname, lists of email addresses and telephone numbers, and extension elements from
 * other namespaces. loadFromXML clears existing state, requires the contactType attribute, and
 * fills each field from the matching metadata-namespace children. saveToXML rebuilds the element
 * from the same fields, leaving out empty strings and an empty extension list. The constructor
 * creates the three lists and they are reused across loads: cleanup empties them, and Destroy
 * frees them after cleanup.
 */
package obnorix.SAML;

import obnorix.Base.ArrayList;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMAttr;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;
import obnorix.XML.TElXMLNamespaceMap;
import obnorix.XML.TElXMLNodeSet;

public class TElSAMLContactPersonElement extends TElSAMLElement {
  /**
   * Not reset by cleanup; a successful load always overwrites it because contactType is mandatory.
   */
  protected TSBSAMLContactType FContactType;

  protected String FCompany;

  protected String FGivenName;

  protected String FSurName;

  /**
   * One string per md:EmailAddress child, in document order; the list object lives as long as this
   * instance.
   */
  protected TElStringList FEmailAddresses;

  protected TElStringList FTelephoneNumbers;

  /**
   * Holds generic TElSAMLElement wrappers for Extensions children from other namespaces; cleanup
   * releases them through SBXMLSAMLCore.freeList.
   */
  protected ArrayList FExtensions;

  @Override
  public void loadFromXML( TElXMLDOMElement element) {
    if (( SBDumper.Dumper != null ) && ( SBDumper.Dumper.getLevel().fpcOrdinal() != 0 ) && ( element != null )) {
      SBDumper.Dumper.writeString( TSBDumperDetailLevel.ddlTrace, "", "SAMLCommon"
    , "SBXMLSAMLMetadata", "TElSAMLContactPersonElement", "LoadFromXML",
        "Element: "+element.getInnerXML());
    }
    if (element == null) {
      throw new EElSAMLError(725003, "No XML element available.");
    }
    if (!element.getLocalName().equals("ContactPerson")) 
    {
      throw new EElSAMLError(725009, "Invalid XML element. (ContactPerson tag expected)");
    }
    // clear() runs before the contactType check. A ContactPerson element without that attribute
    // therefore leaves this object already emptied, with FXMLElement set to the rejected element,
    // when the error is thrown.
    clear();
    FXMLElement = element;
    TElXMLDOMNode node = element.getAttributes().getNamedItem("contactType");
    if (node == null) 
    {
      throw new EElSAMLError(725009, "Invalid XML element. (contactType is empty)");
    }
    FContactType = SBXMLSAMLMetadata.strToContactType(((TElXMLDOMAttr)node).getValue());
    TElXMLDOMElement extensions = SBXMLSAMLCore.samlFindChildElement(element, "Extensions", "urn:oasis:names:tc:SAML:2.0:metadata");
    if (extensions != null) {
      for (TElXMLDOMNode child = extensions.getFirstChild(); child != null; child = child.getNextSibling()) {
        // Non-element nodes and children in the metadata namespace itself are skipped. Every other
        // element is wrapped in a plain TElSAMLElement, which loads its own subtree.
        if (child instanceof TElXMLDOMElement && !(((TElXMLDOMElement)child).getNamespaceURI().equals("urn:oasis:names:tc:SAML:2.0:metadata"))) {
          TElSAMLElement ext = new TElSAMLElement();
          ext.loadFromXML((TElXMLDOMElement)child);
          FExtensions.add_2(ext);
        }
      }
    }
    // Each of these three fields is assigned only when its child exists; otherwise it keeps
    // whatever cleanup left.
    TElXMLDOMElement company = SBXMLSAMLCore.samlFindChildElement(element, "Company", "urn:oasis:names:tc:SAML:2.0:metadata");
    if (company != null) {
      FCompany = company.getTextContent();
    }
    TElXMLDOMElement givenName = SBXMLSAMLCore.samlFindChildElement(element, "GivenName", "urn:oasis:names:tc:SAML:2.0:metadata");
    if (givenName != null) {
      FGivenName = givenName.getTextContent();
    }
    TElXMLDOMElement surName = SBXMLSAMLCore.samlFindChildElement(element, "SurName", "urn:oasis:names:tc:SAML:2.0:metadata");
    if (surName != null) {
      FSurName = surName.getTextContent();
    }
    {
      // Binding md to the metadata namespace makes the relative XPath pick only EmailAddress
      // children in that namespace; an element with the same local name in another namespace is
      // not matched.
      TElXMLNamespaceMap nm = new TElXMLNamespaceMap();
      TElXMLNodeSet nodes = null;
      try {
        nm.addNamespace("md", "urn:oasis:names:tc:SAML:2.0:metadata");
        nodes = element.selectNodes("md:EmailAddress", nm);
        if (nodes != null) {
          for (int i = 0; i <= (nodes.getCount() - 1); i++) {
            FEmailAddresses.add(((TElXMLDOMElement)nodes.getNode(i)).getTextContent());
          }
        }
      }
      finally {
        // Runs on success and on failure, so the node set and namespace map are released even if
        // selection or text extraction throws; nodes may still be null here.
        Object[] o = {nodes};SBUtils.freeAndNil(o);nodes=(TElXMLNodeSet)o[0];
        Object[] o_nm = {nm};SBUtils.freeAndNil(o_nm);nm=(TElXMLNamespaceMap)o_nm[0];
      }
    }
    {
      // Same pattern as the email block, with a fresh map and node set for TelephoneNumber
      // children.
      TElXMLNamespaceMap nm = new TElXMLNamespaceMap();
      TElXMLNodeSet nodes = null;
      try {
        nm.addNamespace("md", "urn:oasis:names:tc:SAML:2.0:metadata");
        nodes = element.selectNodes("md:TelephoneNumber", nm);
        if (nodes != null) {
          for (int i = 0; i <= (nodes.getCount() - 1); i++) {
            FTelephoneNumbers.add(((TElXMLDOMElement)nodes.getNode(i)).getTextContent());
          }
        }
      }
      finally {
        Object[] o = {nodes};SBUtils.freeAndNil(o);nodes=(TElXMLNodeSet)o[0];
        Object[] o_nm = {nm};SBUtils.freeAndNil(o_nm);nm=(TElXMLNamespaceMap)o_nm[0];
      }
    }
  }

  /**
   * Releases the three strings, frees the extension wrappers and empties both string lists. The
   * list objects themselves are freed only in Destroy.
   */
  private void cleanup() {
    String[] s = {FCompany};SBUtils.releaseString(s);FCompany = s[0];
    String[] s1 = {FGivenName};SBUtils.releaseString(s1);FGivenName = s1[0];
    String[] s2 = {FSurName};SBUtils.releaseString(s2);FSurName = s2[0];
    SBXMLSAMLCore.freeList(FExtensions);
    FEmailAddresses.clear();
    FTelephoneNumbers.clear();
  }

  public TElSAMLContactPersonElement() {
    super();
    FEmailAddresses = new TElStringList();
    FTelephoneNumbers = new TElStringList();
    FCompany = SBStrUtils.EmptyString;
    FGivenName = SBStrUtils.EmptyString;
    FSurName = SBStrUtils.EmptyString;
    FExtensions = new ArrayList();
  }

  @Override
  public void Destroy() {
    cleanup();

    Object[] o = {FEmailAddresses};
    SBUtils.freeAndNil(o);
    FEmailAddresses=(TElStringList)o[0];

    Object[] o1 = {FTelephoneNumbers};
    SBUtils.freeAndNil(o1);
    FTelephoneNumbers = (TElStringList)o1[0];

    Object[] o2 = {FExtensions};
    SBUtils.freeAndNil(o2);
    FExtensions = (ArrayList)o2[0];
    // cleanup must run first because it reaches the extension entries through FExtensions, which
    // is freed just after.
    super.Destroy();
  }

  @Override
  public void clear() {
    cleanup();
    super.clear();
  }

  public String getCompany() {
    String result;
    result = FCompany;
    return result;
  }

  public TSBSAMLContactType getContactType() {
    TSBSAMLContactType result;
    result = FContactType;
    return result;
  }

  public TElStringList getEmailAddresses() {
    TElStringList result;
    result = FEmailAddresses;
    return result;
  }

  public ArrayList getExtensions() {
    ArrayList result;
    result = FExtensions;
    return result;
  }

  public String getGivenName() {
    String result;
    result = FGivenName;
    return result;
  }

  public String getSurName() {
    String result;
    result = FSurName;
    return result;
  }

  public TElStringList getTelephoneNumbers() {
    TElStringList result;
    result = FTelephoneNumbers;
    return result;
  }

  @Override
  public TElXMLDOMElement saveToXML( TElXMLDOMDocument xmldoc, TElXMLCustomFormatter formatter)
  {
    if (( SBDumper.Dumper != null ) && ( SBDumper.Dumper.getLevel().fpcOrdinal() != 0 ) && ( xmldoc != null )) {
      SBDumper.Dumper.writeString( TSBDumperDetailLevel.ddlTrace, "", "SAMLCommon"
    , "SBXMLSAMLMetadata", "TElSAMLContactPersonElement", "SaveToXML",
        "Document: "+xmldoc.getInnerXML());
    }
    TElXMLDOMElement result;
    // Children are appended as Extensions, Company, GivenName, SurName, EmailAddress,
    // TelephoneNumber, the sequence the SAML 2.0 metadata schema requires for ContactPerson.
    result = SBXMLSAMLCore.createElementNS(xmldoc, "urn:oasis:names:tc:SAML:2.0:metadata", "ContactPerson", FCustomPrefix);
    // Written unconditionally, matching loadFromXML, which rejects elements that lack it.
    result.setAttribute("contactType", SBXMLSAMLMetadata.contactTypeToStr(FContactType));
    // Extensions is emitted only when at least one extension exists, so an empty list produces no
    // empty wrapper; each entry serialises through the single-argument saveToXML.
    if ((FExtensions.getCount() > 0)) {
      TElXMLDOMElement extensions = SBXMLSAMLCore.createElementNS(xmldoc, "urn:oasis:names:tc:SAML:2.0:metadata", "Extensions", FCustomPrefix);
      result.appendChild(extensions);
      for (int i = 0; i <= (FExtensions.getCount() - 1); i++) {
        extensions.appendChild(((TElSAMLElement)FExtensions.getItem(i)).saveToXML(xmldoc));
      }
    }
    // A null or zero-length value leaves the child out entirely: setCompany("") writes no Company
    // element.
    if (( FCompany != null ) && (FCompany.length()>0)) {
      TElXMLDOMElement company = SBXMLSAMLCore.createElementNS(xmldoc, "urn:oasis:names:tc:SAML:2.0:metadata", "Company", FCustomPrefix);
      company.setTextContent(FCompany);
      result.appendChild(company);
    }
    if (( FGivenName != null ) && (FGivenName.length()>0)) {
      TElXMLDOMElement givenName = SBXMLSAMLCore.createElementNS(xmldoc, "urn:oasis:names:tc:SAML:2.0:metadata", "GivenName", FCustomPrefix);
      givenName.setTextContent(FGivenName);
      result.appendChild(givenName);
    }
    if (( FSurName != null ) && (FSurName.length()>0)) {
      TElXMLDOMElement surName = SBXMLSAMLCore.createElementNS(xmldoc, "urn:oasis:names:tc:SAML:2.0:metadata", "SurName", FCustomPrefix);
      surName.setTextContent(FSurName);
      result.appendChild(surName);
    }
    // One element per list entry, so two addresses yield two EmailAddress children in list order;
    // duplicates are written as they are.
    for (int i = 0; i <= (FEmailAddresses.getCount() - 1); i++) {
      TElXMLDOMElement emailAddress = SBXMLSAMLCore.createElementNS(xmldoc, "urn:oasis:names:tc:SAML:2.0:metadata", "EmailAddress", FCustomPrefix);
      emailAddress.setTextContent(FEmailAddresses.getString(i));
      result.appendChild(emailAddress);
    }
    for (int i = 0; i <= (FTelephoneNumbers.getCount() - 1); i++) {
      TElXMLDOMElement telephoneNumber = SBXMLSAMLCore.createElementNS(xmldoc, "urn:oasis:names:tc:SAML:2.0:metadata", "TelephoneNumber", FCustomPrefix);
      telephoneNumber.setTextContent(FTelephoneNumbers.getString(i));
      result.appendChild(telephoneNumber);
    }
    if (( SBDumper.Dumper != null ) && ( SBDumper.Dumper.getLevel().fpcOrdinal() != 0 )) {
      SBDumper.Dumper.writeString( TSBDumperDetailLevel.ddlTrace, "", "SAMLCommon"
    , "SBXMLSAMLMetadata", "TElSAMLContactPersonElement", "SaveToXML",
        "Result: "+result.getInnerXML());
    }
    return result;
  }

  /**
   * Stored without validation; saveToXML later leaves out null or empty values.
   */
  public void setCompany( String value) {
    FCompany = value;
  }

  public void setContactType( TSBSAMLContactType value) {
    FContactType = value;
  }

  public void setGivenName( String value) {
    FGivenName = value;
  }

  public void setSurName( String value) {
    FSurName = value;
  }

  static {
       fpc_init_typed_consts_helper();
  }

  public static void fpc_init_typed_consts_helper() {
  }
}
