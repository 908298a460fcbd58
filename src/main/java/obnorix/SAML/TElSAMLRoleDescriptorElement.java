/*
 * Maps a SAML metadata role descriptor between an XML element and plain fields plus lists of child
 * element objects. loadFromXML checks the element name, wipes earlier state through clear,
 * verifies an optional enveloped signature through the handler, reads the attributes and then,
 * only if a SAML 1.1 or 2.0 protocol is listed, loads extensions, organization, contact persons
 * and key descriptors. saveToXML rebuilds the element in the SAML 2.0 metadata namespace from the
 * same fields and asks the handler to sign it when FSigned is set. cleanup is shared by clear and
 * Destroy and brings fields back to the values the constructor sets.
 */
package obnorix.SAML;

import app.crypto.support.ArrayHelper;

import java.util.Date;

import obnorix.Base.ArrayList;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDumper;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.Security.TElXMLSignature;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMAttr;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;
import obnorix.XML.TElXMLNamespaceMap;
import obnorix.XML.TElXMLNodeSet;

/**
 * The role descriptor element.
 */
public class TElSAMLRoleDescriptorElement extends TElSAMLElement {
  /**
   * If the element is signed, set to true.
   */
  protected boolean FSigned;

  /**
   * Local name that loadFromXML requires and saveToXML writes; cleanup leaves it alone, so it
   * survives clear and is released only in Destroy.
   */
  protected String FElementName = "RoleDescriptor";
  protected String FID = SBStrUtils.EmptyString;
  /**
   * The empty date from SBDateUtils means "not set": saveToXML then omits validUntil and may write
   * cacheDuration instead.
   */
  protected Date FValidUntil = SBDateUtils.emptyDateTime();
  protected String FCacheDuration = SBStrUtils.EmptyString;
  /**
   * Always begins with the SAML 2.0 protocol URI after construction or cleanup; loading appends
   * the URIs it parses after that entry.
   */
  protected TElStringList FProtocolSupportEnumeration;
  protected String FErrorURL;
  protected TElXMLSignature FSignature;
  protected TElSAMLOrganizationElement FOrganization;
  /**
   * Holds generic TElSAMLElement objects built from non-metadata children of Extensions; saveToXML
   * casts each entry back to TElSAMLElement.
   */
  protected ArrayList FExtensions;
  protected ArrayList FKeyDescriptors;
  protected ArrayList FContactPersons;

  @Override
  public void loadFromXML(TElXMLDOMElement el) {
    String[] ss = new String[0];
    TElXMLDOMNode node;
    String s;
    TElXMLNamespaceMap manager = null;
    TElXMLNodeSet nl = null;

    String nsURI;

    ArrayHelper.initStrings(ss, 0);
    TElDumper dumper = SBDumper.Dumper;
    // Tracing runs only when a global dumper exists and its level is not the first ordinal; the
    // null check on el keeps the trace from failing before the real null check below throws.
    if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) {
      if (el != null) {
        TElDumper traceDumper = SBDumper.Dumper;
        TSBDumperDetailLevel detailLevel = TSBDumperDetailLevel.ddlTrace;
        String[] message = new String[1];
        ArrayHelper.initStrings(message, 0);
        message[(0)] = "";
        ArrayHelper.concat("Element: ", el.getInnerXML(), message);
        traceDumper.writeString(detailLevel, "", "SAMLCommon", "SBXMLSAMLMetadata", "TElSAMLRoleDescriptorElement", "LoadFromXML", message[(0)]);
      }
    }
    if (el == null) {
      throw new EElSAMLError(725003,"No XML element available.");
    }
    if (!el.getLocalName().equals(FElementName)) {
      throw new EElSAMLError(725009,"Invalid XML element.");
    }
    // State is cleared before anything is read, so fields from an earlier load never mix with this
    // one; a load that throws part way leaves the object partly filled.
    this.clear();
    this.FXMLElement = el;

    TElXMLDOMElement descriptor = null;

    nsURI = el.getNamespaceURI();
    // Falls back to the SAML 2.0 metadata namespace when the element has none or one outside the
    // two known metadata namespaces. This value is used only for the KeyDescriptor lookup; an
    // element in the 1.1 namespace keeps 1.1 there, while ContactPerson, Organization and
    // Extensions are always looked up in 2.0.
    if ((nsURI == null) || ((nsURI).length() ==0) || (!SBStrUtils.stringEquals(el.getNamespaceURI(),"urn:oasis:names:tc:SAML:2.0:metadata")) && (!SBStrUtils.stringEquals(el.getNamespaceURI(), "urn:oasis:names:tc:SAML:1.1:metadata"))) {
      nsURI = "urn:oasis:names:tc:SAML:2.0:metadata";
    } else {
      nsURI = el.getNamespaceURI();
    }
    // An enveloped Signature child marks the element as signed even when no signature handler is
    // set; verification happens only when FHandler is a TElSAMLSignatureHandler, and a false
    // result aborts the load.
    descriptor = SBXMLSAMLCore.samlFindChildElement(el,"Signature","http://www.w3.org/2000/09/xmldsig#");
    if (descriptor != null) {
      this.FSigned = true;
      this.FSignature = new TElXMLSignature();
      this.FSignature.loadFromXML(descriptor);
      if (this.FHandler != null && this.FHandler instanceof TElSAMLSignatureHandler) {
        if (!this.FHandler.unprotect(el.getOwnerDocument(), el, new TElXMLDOMElement[1])) {
          throw new EElSAMLError("Element signature is invalid");
        }
      }
    }
    node = el.getAttributes().getNamedItem("validUntil");
    if (node != null) {
      // validUntil is converted to a Date; cacheDuration, ID and errorURL below are kept as the
      // raw attribute text.
      this.FValidUntil = SBXMLUtils.xmlStringToDateTime(((TElXMLDOMAttr) node).getValue());
    }
    node = el.getAttributes().getNamedItem("cacheDuration");
    if (node != null) {
      this.FCacheDuration = ((TElXMLDOMAttr) node).getValue();
    }
    node = el.getAttributes().getNamedItem("ID");
    if (node != null) {
      this.FID = ((TElXMLDOMAttr) node).getValue();
    }
    node = el.getAttributes().getNamedItem("errorURL");
    if (node != null) {
      this.FErrorURL = ((TElXMLDOMAttr) node).getValue();
    }
    node = el.getAttributes().getNamedItem("protocolSupportEnumeration");
    if (node != null) {
      s = ((TElXMLDOMAttr) node).getValue();
      // The attribute is split on spaces and each URI is appended unless it is already in the
      // list. Because clear seeded the 2.0 protocol, a document listing only
      // "urn:oasis:names:tc:SAML:1.1:protocol" gives a list of the 2.0 URI followed by the 1.1
      // URI.
      String[] protocols = SBStrUtils.stringSplit(s, (char)32,  true);
      boolean found = false;
      int index = -1;
      int lastIndex = (protocols != null ? protocols.length : 0) - 1;
      if (lastIndex >= 0) {
         do {
          ++index;
          if (this.FProtocolSupportEnumeration.indexOf(protocols[index]) < 0) {
            this.FProtocolSupportEnumeration.add(protocols[index]);
          }
          // found marks that at least one listed protocol is SAML 2.0 or 1.1; without one the
          // element is rejected below and no child elements are read.
          if ((SBStrUtils.stringEquals(protocols[index], "urn:oasis:names:tc:SAML:2.0:protocol")) || (SBStrUtils.stringEquals(protocols[index], "urn:oasis:names:tc:SAML:1.1:protocol"))) {
            found = true;
          }
        } while (!(lastIndex <= index));
      }
      if (found) {
        TElXMLDOMElement childElement = SBXMLSAMLCore.samlFindChildElement(el,"Extensions","urn:oasis:names:tc:SAML:2.0:metadata");
        if (childElement != null) {
          node = childElement.getFirstChild();
          while (node != null) {
            if ((node instanceof TElXMLDOMElement)) {
              // Only children outside the SAML 2.0 metadata namespace are kept as extensions;
              // metadata-namespace children inside Extensions are skipped.
              if (!node.getNamespaceURI().equals("urn:oasis:names:tc:SAML:2.0:metadata")) {
                TElSAMLElement samlElement = new TElSAMLElement();
                samlElement.loadFromXML((TElXMLDOMElement) node);
                this.FExtensions.add_2(samlElement);
              }
            }
            node = node.getNextSibling();
          }
        }

        TElXMLDOMElement organizationElement = SBXMLSAMLCore.samlFindChildElement(el,"Organization","urn:oasis:names:tc:SAML:2.0:metadata");
        if (organizationElement != null) {
          this.FOrganization = new TElSAMLOrganizationElement();
          this.FOrganization.loadFromXML(organizationElement);
        }

        // Each XPath query gets its own namespace map bound to the prefix md; the finally block
        // frees the node set and the map even when a child load throws, before the next block
        // builds fresh ones.
        manager = new TElXMLNamespaceMap();
        try {
          manager.addNamespace("md","urn:oasis:names:tc:SAML:2.0:metadata");
          nl = el.selectNodes("md:ContactPerson",manager);
          if (nl != null) {
            int contactIndex = -1;
            int lastContactIndex = nl.getCount() - 1;
            if (lastContactIndex >= 0) {
               do {
                ++contactIndex;
                TElSAMLContactPersonElement samlContactPersonElement = new TElSAMLContactPersonElement();
                samlContactPersonElement.loadFromXML((TElXMLDOMElement) nl.getNode(contactIndex));
                this.FContactPersons.add_2(samlContactPersonElement);
              } while (!(lastContactIndex <= contactIndex));
            }
          }
        } finally {
          Object[] freedSet = {nl};
          SBUtils.freeAndNil(freedSet);
          nl = (TElXMLNodeSet) freedSet[0];
          Object[] freedMap = {manager};
          SBUtils.freeAndNil(freedMap);
          manager = (TElXMLNamespaceMap) freedMap[0];
        }

        manager = new TElXMLNamespaceMap();
        try {
          manager.addNamespace("md",nsURI);
          nl = el.selectNodes("md:KeyDescriptor",manager);
          if (nl != null) {
            int keyIndex = -1;
            int lastKeyIndex = nl.getCount() - 1;
            if (lastKeyIndex >= 0) {
               do {
                ++keyIndex;
                TElSAMLKeyDescriptorElement kde = new TElSAMLKeyDescriptorElement();
                kde.loadFromXML((TElXMLDOMElement) nl.getNode(keyIndex));
                this.FKeyDescriptors.add_2(kde);
              } while (!(lastKeyIndex <= keyIndex));
            }
          }
        } finally {
          Object[] freedSet = {nl};
          SBUtils.freeAndNil(freedSet);
          nl = (TElXMLNodeSet) freedSet[0];
          Object[] freedMap = {manager};
          SBUtils.freeAndNil(freedMap);
          manager = (TElXMLNamespaceMap) freedMap[0];
        }
      } else {
        // Reached when the protocol list names neither SAML 2.0 nor 1.1; the outer else below
        // covers a missing protocolSupportEnumeration attribute.
        throw new EElSAMLError(725009,"Invalid XML element.");
      }
    } else {
      throw new EElSAMLError(725009,"Invalid XML element.");
    }
  }

  /**
   * A new instance starts with the SAML 2.0 protocol listed, empty strings, no signature or
   * organization, and three empty child lists.
   */
  public TElSAMLRoleDescriptorElement() {
    this.FProtocolSupportEnumeration = new TElStringList();
    this.FProtocolSupportEnumeration.add("urn:oasis:names:tc:SAML:2.0:protocol");
    this.FErrorURL = SBStrUtils.EmptyString;
    this.FSignature = null;
    this.FOrganization = null;
    this.FExtensions = new ArrayList();
    this.FKeyDescriptors = new ArrayList();
    this.FContactPersons = new ArrayList();
  }

  /**
   * Resets fields to the constructor's values: strings go through releaseString, the signature and
   * organization are freed, and the three child lists go to freeList while the list objects stay
   * for reuse.
   */
  private final void cleanup() {
    String[] released = new String[1];
    ArrayHelper.initStrings(released, 0);
    released[(0)] = this.FID;
    SBUtils.releaseString(released);
    this.FID = released[(0)];
    this.FValidUntil = SBDateUtils.emptyDateTime();
    released[(0)] = this.FCacheDuration;
    SBUtils.releaseString(released);
    this.FCacheDuration = released[(0)];
    this.FProtocolSupportEnumeration.clear();
    this.FProtocolSupportEnumeration.add("urn:oasis:names:tc:SAML:2.0:protocol");
    released[(0)] = this.FErrorURL;
    SBUtils.releaseString(released);
    this.FErrorURL = released[(0)];
    Object[] freedSignature = {this.FSignature};
    SBUtils.freeAndNil(freedSignature);
    this.FSignature = (TElXMLSignature) freedSignature[0];
    Object[] freedOrganization = {this.FOrganization};
    SBUtils.freeAndNil(freedOrganization);
    this.FOrganization = (TElSAMLOrganizationElement) freedOrganization[0];
    this.FSigned = false;
    SBXMLSAMLCore.freeList(this.FExtensions);
    SBXMLSAMLCore.freeList(this.FKeyDescriptors);
    SBXMLSAMLCore.freeList(this.FContactPersons);
  }

  static  {
    fpc_init_typed_consts_helper();
  }
  public static void fpc_init_typed_consts_helper() {

  }

  @Override
  public void Destroy() {
    // cleanup runs first so the owned children are handled before the list containers are passed
    // to freeAndNil; the element name is released last, then the base class tears down.
    cleanup();
    Object[] freedExtensions = {this.FExtensions};
    SBUtils.freeAndNil(freedExtensions);
    this.FExtensions = (ArrayList) freedExtensions[0];
    Object[] freedProtocols = {this.FProtocolSupportEnumeration};
    SBUtils.freeAndNil(freedProtocols);
    this.FProtocolSupportEnumeration = (TElStringList) freedProtocols[0];
    Object[] freedContacts = {this.FContactPersons};
    SBUtils.freeAndNil(freedContacts);
    this.FContactPersons = (ArrayList) freedContacts[0];
    Object[] freedKeys = {this.FKeyDescriptors};
    SBUtils.freeAndNil(freedKeys);
    this.FKeyDescriptors = (ArrayList) freedKeys[0];
    String[] released = new String[1];
    ArrayHelper.initStrings(released, 0);
    released[(0)] = this.FElementName;
    SBUtils.releaseString(released);
    this.FElementName = released[(0)];
    super.Destroy();
  }

  @Override
  public void clear() {
    // Local state is reset before the base class clears its own fields.
    cleanup();
    super.clear();
  }

  public String getCacheDuration() {
    return FCacheDuration;
  }

  public ArrayList getContactPersons() {
    return FContactPersons;
  }

  public String getErrorURL() {
    return FErrorURL;
  }

  public ArrayList getExtensions() {
    return FExtensions;
  }

  public String getID() {
    return FID;
  }

  public ArrayList getKeyDescriptors() {
    return FKeyDescriptors;
  }

  public TElSAMLOrganizationElement getOrganization() {
    return FOrganization;
  }

  /**
   * Returns the live list, so entries added or removed here are what saveToXML joins into the
   * attribute.
   */
  public TElStringList getProtocolSupportEnumeration() {
    return FProtocolSupportEnumeration;
  }

  public TElXMLSignature getSignature() {
    return FSignature;
  }

  /**
   * True after loading an element with a Signature child, or after setSigned(true).
   */
  public boolean getSigned() {
    return FSigned;
  }

  public Date getValidUntil() {
    return FValidUntil;
  }

  @Override
  public TElXMLDOMElement saveToXML(TElXMLDOMDocument doc, TElXMLCustomFormatter formatter) {
    TElXMLDOMElement el;
    TElXMLDOMElement descr;

    TElDumper dumper = SBDumper.Dumper;
    if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) {
      if (doc != null) {
        TElDumper traceDumper = SBDumper.Dumper;
        TSBDumperDetailLevel detailLevel = TSBDumperDetailLevel.ddlTrace;
        String[] message = new String[1];
        ArrayHelper.initStrings(message, 0);
        message[(0)] = "";
        ArrayHelper.concat("Document: ", doc.getInnerXML(), message);
        traceDumper.writeString(detailLevel, "", "SAMLCommon", "SBXMLSAMLMetadata", "TElSAMLRoleDescriptorElement", "SaveToXML", message[(0)]);
      }
    }
    // The element is always created in the SAML 2.0 metadata namespace, even when it was loaded
    // from the 1.1 namespace.
    el = SBXMLSAMLCore.createElementNS(doc,"urn:oasis:names:tc:SAML:2.0:metadata",this.FElementName,this.FCustomPrefix);
    // join the supported protocols, separated by spaces
    int protocolIndex = -1;
    int lastProtocolIndex = this.FProtocolSupportEnumeration.getCount() - 1;
    String[] pr = new String[1];
    pr[(0)] = "";
    String[] pa = new String[1];
    if (lastProtocolIndex >= 0) {
       do {
        ++protocolIndex;
        // Every entry except the last gets a trailing space. For the list of the 2.0 and 1.1
        // protocol URIs the attribute becomes the 2.0 URI, one space, then the 1.1 URI; an empty
        // list writes an empty attribute.
        if (this.FProtocolSupportEnumeration.getCount() - 1 <= protocolIndex) {
          ArrayHelper.initStrings(pa, 0);
          pa[(0)] = pr[(0)];
          ArrayHelper.concat(pr[(0)], this.FProtocolSupportEnumeration.getString(protocolIndex), pa);
          pr[(0)] = pa[(0)];
        } else {
          ArrayHelper.initStrings(pa, 0);
          pa[(0)] = pr[(0)];
          String[] parts = new String[3];
          ArrayHelper.initStrings(parts, 0);
          parts[(0)] = pr[(0)];
          parts[(1)] = this.FProtocolSupportEnumeration.getString(protocolIndex);
          parts[(2)] = " ";
          ArrayHelper.concatAll(pa, parts);
          pr[(0)] = pa[(0)];
        }
      } while (!(lastProtocolIndex <= protocolIndex));
    }
    el.setAttribute("protocolSupportEnumeration",pr[(0)]);
    String[] released = new String[1];
    ArrayHelper.initStrings(released, 0);
    released[(0)] = pr[(0)];
    SBUtils.releaseString(released);
    // validUntil and cacheDuration are never both written: a set validUntil wins, and
    // cacheDuration is written only when validUntil holds the empty date.
    if (!SBDateUtils.dateTimeEquals(this.FValidUntil, SBDateUtils.emptyDateTime())) {
      el.setAttribute("validUntil",SBXMLUtils.dateTimeToXMLString(this.FValidUntil));
    } else if ((this.FCacheDuration != null) && (this.FCacheDuration.length() > 0)) {
      el.setAttribute("cacheDuration",this.FCacheDuration);
    }
    if ((this.FID != null) && (this.FID.length() > 0)) {
      el.setAttribute("ID",this.FID);
    }
    if ((this.FErrorURL != null) && (this.FErrorURL.length() > 0)) {
      el.setAttribute("errorURL",this.FErrorURL);
    }
    // The Extensions wrapper is created only when there is at least one extension, so no empty
    // Extensions element is emitted.
    if (this.FExtensions.getCount() > 0) {
      descr = SBXMLSAMLCore.createElementNS(doc,"urn:oasis:names:tc:SAML:2.0:metadata","Extensions",this.FCustomPrefix);
      el.appendChild(descr);
      int extensionIndex = -1;
      int lastExtensionIndex = this.FExtensions.getCount() - 1;
      if (lastExtensionIndex >= 0) {
         do {
          ++extensionIndex;
          descr.appendChild(((TElSAMLElement) this.FExtensions.getItem(extensionIndex)).saveToXML(doc));
        } while (!(lastExtensionIndex <= extensionIndex));
      }
    }

    // Children are appended in a fixed order: Extensions, Organization, contact persons, then key
    // descriptors.
    if (this.FOrganization != null) {
      el.appendChild(this.FOrganization.saveToXML(doc));
    }
    int contactIndex = -1;
    int lastContactIndex = this.FContactPersons.getCount() - 1;
    if (lastContactIndex >= 0) {
       do {
        ++contactIndex;
        el.appendChild(((TElSAMLElement) this.FContactPersons.getItem(contactIndex)).saveToXML(doc));
      } while (!(lastContactIndex <= contactIndex));
    }
    int keyIndex = -1;
    int lastKeyIndex = this.FKeyDescriptors.getCount() - 1;
    if (lastKeyIndex >= 0) {
       do {
        ++keyIndex;
        el.appendChild(((TElSAMLElement) this.FKeyDescriptors.getItem(keyIndex)).saveToXML(doc));
      } while (!(lastKeyIndex <= keyIndex));
    }
    // Protection runs after every child is appended, so whatever the handler does to el sees the
    // finished content; with FSigned set but no signature handler the element is returned
    // unsigned.
    if (this.FSigned && (this.FHandler != null && this.FHandler instanceof TElSAMLSignatureHandler)) {
      this.FHandler.protect(doc, el);
    }
    TElDumper resultDumper = SBDumper.Dumper;
    if (resultDumper != null && resultDumper.getLevel().fpcOrdinal() != 0) {
      TElDumper traceDumper = SBDumper.Dumper;
      TSBDumperDetailLevel detailLevel = TSBDumperDetailLevel.ddlTrace;
      String[] message = new String[1];
      ArrayHelper.initStrings(message, 0);
      message[(0)] = "";
      ArrayHelper.concat("Result: ", el.getInnerXML(), message);
      traceDumper.writeString(detailLevel, "", "SAMLCommon", "SBXMLSAMLMetadata", "TElSAMLRoleDescriptorElement", "SaveToXML", message[(0)]);
    }
    return el;
  }

  public void setCacheDuration(String value) {
    this.FCacheDuration = value;
  }

  public void setErrorURL(String value) {
    this.FErrorURL = value;
  }

  public void setID(String value) {
    this.FID = value;
  }

  /**
   * The given instance becomes owned here: the next clear or Destroy frees it through cleanup. The
   * previous organization is replaced without being freed.
   */
  public void setOrganization(TElSAMLOrganizationElement value) {
    this.FOrganization = value;
  }

  /**
   * Only affects saveToXML, and only when a signature handler is set; it creates no signature
   * object.
   */
  public void setSigned(boolean value) {
    this.FSigned = value;
  }

  /**
   * Passing the empty date from SBDateUtils switches saveToXML back to writing cacheDuration.
   */
  public void setValidUntil(Date value) {
    this.FValidUntil = value;
  }
}
