/*
 * Reads and writes one metadata EntityDescriptor. loadFromXML clears old state, loads any
 * Signature and reads the attributes. It then builds a descriptor, Organization or ContactPerson
 * object for each metadata-namespace child and lets that object load itself. saveToXML rebuilds
 * the element from those objects and signs it through the handler. clear frees the owned objects,
 * and Destroy relies on it.
 */
package obnorix.SAML;

import java.util.Date;

import obnorix.Base.ArrayList;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.Security.TElXMLSignature;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMAttr;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

/**
 * Metadata root for one entity: entityID, optional ID, validUntil or cacheDuration and signature,
 * its role descriptors (IdP, SP, authentication or attribute authority, PDP) or an affiliation,
 * then Organization and ContactPerson elements.
 */
public class TElSAMLEntityDescriptorElement extends TElSAMLMetadataRootElement
{
  /**
   * Set by a Signature child on load or by setSigned; saveToXML signs only when this is true and
   * the handler is a signature handler.
   */
  protected boolean FSigned;
  protected String FEntityID = SBStrUtils.EmptyString;
  protected String FID = SBStrUtils.EmptyString;
  /**
   * emptyDateTime means absent; saveToXML compares against it.
   */
  protected Date FValidUntil = SBDateUtils.emptyDateTime();
  protected String FCacheDuration = SBStrUtils.EmptyString;
  protected TElXMLSignature FSignature = null;
  protected ArrayList FDescriptors = new ArrayList();
  protected TElSAMLOrganizationElement FOrganization = null;
  protected ArrayList FContactPersons = new ArrayList();

  /** The descriptor class for each child the metadata schema allows in an EntityDescriptor. */
  private static TElSAMLElement createDescriptor(String localName)
  {
    switch (localName)
    {
      case "IDPSSODescriptor": return new TElSAMLIDPSSODescriptorElement();
      case "SPSSODescriptor": return new TElSAMLSPSSODescriptorElement();
      case "AuthnAuthorityDescriptor": return new TElSAMLAuthnAuthorityDescriptorElement();
      case "AttributeAuthorityDescriptor": return new TElSAMLAttributeAuthorityDescriptorElement();
      case "PDPDescriptor": return new TElSAMLPDPDescriptorElement();
      case "AffiliationDescriptor": return new TElSAMLAffiliationDescriptorElement();
      // Organization and ContactPerson also get null here, so loadFromXML tests for them after
      // this returns.
      default: return null;
    }
  }

  @Override
  public void loadFromXML(TElXMLDOMElement elem)
  {
    if (elem == null)
      throw new EElSAMLError(725003, "No XML element available.");
    if (!elem.getLocalName().equals("EntityDescriptor"))
      throw new EElSAMLError(725009, "Invalid XML element.");
    // Clearing first keeps a second load from mixing in the previous document's children.
    clear();
    FXMLElement = elem;

    // As in EntitiesDescriptor, only a signature handler checks the signature, and a failed check throws.
    TElXMLDOMElement child = SBXMLSAMLCore.samlFindChildElement(elem, "Signature", "http://www.w3.org/2000/09/xmldsig#");
    if (child != null)
    {
      FSigned = true;
      FSignature = new TElXMLSignature();
      FSignature.loadFromXML(child);
      if (FHandler instanceof TElSAMLSignatureHandler && !FHandler.unprotect(elem.getOwnerDocument(), elem, new TElXMLDOMElement[1]))
        throw new EElSAMLError("Element signature is invalid");
    }
    // entityID is required; if it is missing, loading fails with 725009 after the signature is
    // already loaded.
    TElXMLDOMNode nd = elem.getAttributes().getNamedItem("entityID");
    if (nd == null)
      throw new EElSAMLError(725009, "Invalid XML element.");
    FEntityID = ((TElXMLDOMAttr)nd).getValue();
    nd = elem.getAttributes().getNamedItem("ID");
    if (nd != null)
      FID = ((TElXMLDOMAttr)nd).getValue();
    nd = elem.getAttributes().getNamedItem("validUntil");
    if (nd != null)
      FValidUntil = SBXMLUtils.xmlStringToDateTime(((TElXMLDOMAttr)nd).getValue());
    nd = elem.getAttributes().getNamedItem("cacheDuration");
    if (nd != null)
      FCacheDuration = ((TElXMLDOMAttr)nd).getValue();

    for (nd = elem.getFirstChild(); nd != null; nd = nd.getNextSibling())
    {
      // Text, comments and foreign-namespace elements, including the xmldsig Signature read above,
      // are skipped.
      if (!(nd instanceof TElXMLDOMElement) || !"urn:oasis:names:tc:SAML:2.0:metadata".equals(nd.getNamespaceURI()))
        continue;
      String name = ((TElXMLDOMElement)nd).getLocalName();
      TElSAMLElement item = createDescriptor(name);
      // Other metadata names, such as Extensions, leave item null and are ignored.
      if (item == null && name.equals("Organization"))
        item = FOrganization = new TElSAMLOrganizationElement();
      else if (item == null && name.equals("ContactPerson"))
        FContactPersons.add_2(item = new TElSAMLContactPersonElement());
      else if (item != null)
        FDescriptors.add_2(item);
      // Each object joins its list before loading, so one that throws still sits in the list where
      // clear finds it.
      if (item != null)
        item.loadFromXML((TElXMLDOMElement)nd);
    }
    // This is checked after all children are read, so a document with only Organization and
    // contacts fails here with those already loaded.
    if (FDescriptors.getCount() < 1)
      throw new EElSAMLError(725009, "Invalid XML element.");
  }

  @Override
  public TElXMLDOMElement saveToXML(TElXMLDOMDocument doc, TElXMLCustomFormatter customFormatter)
  {
    // The same rule applies on save, and it is checked before any element is created.
    if (FDescriptors.getCount() < 1)
      throw new EElSAMLError(725009, "Invalid XML element.");
    TElXMLDOMElement value = SBXMLSAMLCore.createElementNS(doc, "urn:oasis:names:tc:SAML:2.0:metadata", "EntityDescriptor", FCustomPrefix);
    value.setAttribute("entityID", FEntityID);
    // ID is written only when non-empty. A loaded element carrying both validUntil and
    // cacheDuration keeps both, yet saving writes validUntil alone.
    if ((FID != null) && (FID.length() > 0))
      value.setAttribute("ID", FID);
    // validUntil takes precedence over cacheDuration, as in EntitiesDescriptor.
    if (!SBDateUtils.dateTimeEquals(FValidUntil, SBDateUtils.emptyDateTime()))
      value.setAttribute("validUntil", SBXMLUtils.dateTimeToXMLString(FValidUntil));
    else if ((FCacheDuration != null) && (FCacheDuration.length() > 0))
      value.setAttribute("cacheDuration", FCacheDuration);
    // Children are written as descriptors, then Organization, then contacts, whatever the loaded
    // order: a ContactPerson that came before an SPSSODescriptor is written after it.
    for (int i = 0; i <= FDescriptors.getCount() - 1; i++)
      value.appendChild(((TElSAMLElement)FDescriptors.getItem(i)).saveToXML(doc));
    if (FOrganization != null)
      value.appendChild(FOrganization.saveToXML(doc));
    for (int i = 0; i <= FContactPersons.getCount() - 1; i++)
      value.appendChild(((TElSAMLElement)FContactPersons.getItem(i)).saveToXML(doc));
    // Signing runs last, so the handler sees the complete element.
    if (FSigned && FHandler instanceof TElSAMLSignatureHandler)
      FHandler.protect(doc, value);
    return value;
  }

  @Override
  public void clear()
  {
    FEntityID = SBStrUtils.EmptyString;
    FID = SBStrUtils.EmptyString;
    FValidUntil = SBDateUtils.emptyDateTime();
    FCacheDuration = SBStrUtils.EmptyString;
    // freeAndNil gets a fresh array, so it cannot null the field; the next line does that.
    SBUtils.freeAndNil(new Object[] {FSignature});
    FSignature = null;
    FSigned = false;
    SBXMLSAMLCore.freeList(FDescriptors);
    SBUtils.freeAndNil(new Object[] {FOrganization});
    FOrganization = null;
    SBXMLSAMLCore.freeList(FContactPersons);
    super.clear();
  }

  @Override
  public void Destroy()
  {
    // Destroy releases the owned children through clear before the base class tears down.
    clear();
    super.Destroy();
  }

  public ArrayList getContactPersons()
  {
    // Returns the live list, not a copy, so changes made through it show up in saveToXML.
    return FContactPersons;
  }

  /** The role descriptors, in document order. */
  public ArrayList getDescriptors()
  {
    return FDescriptors;
  }

  public String getEntityID()
  {
    return FEntityID;
  }

  public TElSAMLOrganizationElement getOrganization()
  {
    return FOrganization;
  }

  public boolean getSigned()
  {
    return FSigned;
  }

  /**
   * Returns emptyDateTime when the element had no validUntil or after clear.
   */
  public Date getValidUntil()
  {
    return FValidUntil;
  }

  public void setEntityID(String value)
  {
    FEntityID = value;
  }

  public void setSigned(boolean value)
  {
    FSigned = value;
  }
}
