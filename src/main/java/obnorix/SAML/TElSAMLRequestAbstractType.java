/*
 * Maps SAML protocol request elements to and from a DOM tree, holding the attributes and children
 * shared by every request kind: ID, Version, IssueInstant, Destination, Consent, Issuer, Signature
 * and Extensions. getInstance picks a request class from the root element's local name, and
 * loadFromXML then fills the fields from an element whose name must equal FElementName. saveToXML
 * builds the element back from the fields. The signature is handled through FHandler: loading a
 * signed element calls its unprotect, and doAfterSave calls protect unless saveCopyToXML is
 * running. cleanup resets the shared state for both clear() and Destroy().
 */
package obnorix.SAML;

public class TElSAMLRequestAbstractType
extends obnorix.SAML.TElSAMLElement  {
  protected java.util.Date FIssueInstant;
  /**
   * Defaults to "2.0"; loadFromXML replaces it only when a Version attribute is present, which
   * SAML 1.x requests may omit.
   */
  protected String FVersion = "2.0";
  protected String FDestination;
  protected String FConsent;
  protected String FID;
  protected obnorix.SAML.TElSAMLIssuerElement FIssuer;
  protected obnorix.XML.Security.TElXMLSignature FSignature;
  protected obnorix.SAML.TElSAMLExtensionsElement FExtensions;
  /**
   * The expected local name: loadFromXML rejects any other element, and saveToXML uses it as the
   * created element's name.
   */
  protected String FElementName;
  /**
   * Set when a loaded element has a Signature child; doAfterSave only calls the handler's protect
   * while this is true.
   */
  protected boolean FSigned;
  /**
   * True only for the duration of saveCopyToXML, so doAfterSave skips signing then.
   */
  protected boolean FSavingCopy;


  /**
   * Chooses the class from the root's local name alone, ignoring its namespace; for example a root
   * named LogoutRequest yields a TElSAMLLogoutRequestElement. Any other name returns null. The
   * instance is not loaded, so the caller must still call loadFromXML.
   */
  public static TElSAMLRequestAbstractType getInstance(obnorix.XML.TElXMLDOMDocument doc)
  {
    obnorix.XML.TElXMLDOMElement elem = doc.getDocumentElement();
    TElSAMLRequestAbstractType result = null;
    if (elem.getLocalName().equals("AssertionIDRequest"))
      result = new obnorix.SAML.TElSAMLAssertionIDRequestElement();
    else if (elem.getLocalName().equals("SubjectQuery"))
      result = new obnorix.SAML.TElSAMLSubjectQueryElement();
    else if (elem.getLocalName().equals("AuthnQuery"))
      result = new obnorix.SAML.TElSAMLAuthnQueryElement();
    else if (elem.getLocalName().equals("AttributeQuery"))
      result = new obnorix.SAML.TElSAMLAttributeQueryElement();
    else if (elem.getLocalName().equals("AuthzDecisionQuery"))
      result = new obnorix.SAML.TElSAMLAuthzDecisionQueryElement();
    else if (elem.getLocalName().equals("AuthnRequest"))
      result = new obnorix.SAML.TElSAMLAuthnRequestElement();
    else if (elem.getLocalName().equals("ManageNameIDRequest"))
      result = new obnorix.SAML.TElSAMLManageNameIDRequestElement();
    else if (elem.getLocalName().equals("LogoutRequest"))
      result = new obnorix.SAML.TElSAMLLogoutRequestElement();
    else if (elem.getLocalName().equals("NameIDMappingRequest"))
      result = new obnorix.SAML.TElSAMLNameIDMappingRequestElement();
    else if (elem.getLocalName().equals("ArtifactResolve"))
      result = new obnorix.SAML.TElSAMLArtifactResolveElement();
    return result;
  }


  public TElSAMLRequestAbstractType()
  {
    super();
    // Empty values make saveToXML leave out the Destination and Consent attributes until they are
    // set.
    FDestination = obnorix.Base.SBStrUtils.EmptyString;
    FConsent = obnorix.Base.SBStrUtils.EmptyString;
    FSigned = false;
    // Each new request gets a fresh ID and the UTC creation time as its issue instant.
    FID = obnorix.SAML.SBXMLSAMLCore.generateID();
    FIssueInstant = obnorix.Base.SBDateUtils.dateTimeUtcNow();
    FSavingCopy = false;
  }

  @Override
  public void loadFromXML(obnorix.XML.TElXMLDOMElement elem)
  {
    // Trace output is written only when a dumper exists and its level is not zero.
    if ((obnorix.Base.SBDumper.Dumper != null) && (obnorix.Base.SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
    {
      if (elem != null)
        obnorix.Base.SBDumper.Dumper.writeString(obnorix.Base.TSBDumperDetailLevel.ddlTrace, "", "SAMLCommon", "SBXMLSAMLProtocol", "TElSAMLRequestAbstractType", "LoadFromXML", "Element: "+(elem.getInnerXML()));
    }
    if (elem == null)
      throw new EElSAMLError(725003, "No XML element available.");
    String s = elem.getLocalName();
    // Checked before clear(), so a mismatched element throws and leaves the current state
    // untouched.
    if (!s.equals(FElementName))
    {
      throw new EElSAMLError(725009, "Invalid XML element.: the element name is "+(elem.getLocalName())+", expected: "+FElementName);
    }
    // Drops any previously loaded issuer, signature and extensions before the new element is read.
    clear();
    FXMLElement = elem;
    // Stays empty for SAML 2.0; substituteID fills it for 1.x, and it is passed to the signature
    // handler.
    String idns = "";
    obnorix.XML.TElXMLDOMNode attr = (obnorix.XML.TElXMLDOMNode)(elem.getAttributes().getNamedItem("ID"));
    if (attr == null)
    {
      if (elem.getNamespaceURI().equals("urn:oasis:names:tc:SAML:1.1:protocol") || elem.getNamespaceURI().equals("urn:oasis:names:tc:SAML:1.0:protocol"))
      {
        // SAML 1.x requests have no ID attribute; the ID and its attribute name are taken elsewhere
        String[] idAttrName = {""};
        FID = obnorix.SAML.SBXMLSAMLProtocol.substituteID(elem, idAttrName);
        idns = idAttrName[0];
      }
      else
        throw new EElSAMLError("Missing required attribute: ID");
    }
    else
      FID = ((obnorix.XML.TElXMLDOMAttr)(attr)).getValue();
    attr = (obnorix.XML.TElXMLDOMNode)(elem.getAttributes().getNamedItem("Version"));
    if (attr == null)
    {
      // Version may be missing only in the SAML 1.0 and 1.1 protocol namespaces; any other
      // namespace throws.
      if (!(elem.getNamespaceURI().equals("urn:oasis:names:tc:SAML:1.1:protocol")) && !(elem.getNamespaceURI().equals("urn:oasis:names:tc:SAML:1.0:protocol")))
        throw new EElSAMLError("Missing required attribute: Version");
    }
    else
      FVersion = ((obnorix.XML.TElXMLDOMAttr)(attr)).getValue();
    // Unlike ID and Version, IssueInstant is required even for SAML 1.x.
    attr = (obnorix.XML.TElXMLDOMNode)(elem.getAttributes().getNamedItem("IssueInstant"));
    if (attr == null)
      throw new EElSAMLError("Missing required attribute: IssueInstant");
    FIssueInstant = obnorix.XML.SBXMLUtils.xmlStringToDateTime(((obnorix.XML.TElXMLDOMAttr)(attr)).getValue());
    attr = (obnorix.XML.TElXMLDOMNode)(elem.getAttributes().getNamedItem("Destination"));
    if (attr != null)
      FDestination = ((obnorix.XML.TElXMLDOMAttr)(attr)).getValue();
    attr = (obnorix.XML.TElXMLDOMNode)(elem.getAttributes().getNamedItem("Consent"));
    if (attr != null)
      FConsent = ((obnorix.XML.TElXMLDOMAttr)(attr)).getValue();
    // The Issuer is looked up in the SAML 2.0 assertion namespace whatever the request's own
    // namespace is.
    obnorix.XML.TElXMLDOMElement elems = obnorix.SAML.SBXMLSAMLCore.samlFindChildElement(elem, "Issuer", "urn:oasis:names:tc:SAML:2.0:assertion");
    if (elems != null)
    {
      FIssuer = new obnorix.SAML.TElSAMLIssuerElement();
      FIssuer.loadFromXML(elems);
    }
    elems = obnorix.SAML.SBXMLSAMLCore.samlFindChildElement(elem, "Signature", "http://www.w3.org/2000/09/xmldsig#");
    if (elems != null)
    {
      FSigned = true;
      FSignature = new obnorix.XML.Security.TElXMLSignature();
      FSignature.loadFromXML(elems);
      // unprotect receives the owner document, this element and a one-slot output array, after the
      // handler is given the ID attribute name found above.
      if ((FHandler != null) && (FHandler instanceof obnorix.SAML.TElSAMLSignatureHandler))
      {
        ((obnorix.SAML.TElSAMLSignatureHandler)(FHandler)).setIDAttrName(idns);
        FHandler.unprotect(elem.getOwnerDocument(), elem, new obnorix.XML.TElXMLDOMElement[1]);
      }
    }
    elems = obnorix.SAML.SBXMLSAMLCore.samlFindChildElement(elem, "Extensions", "urn:oasis:names:tc:SAML:2.0:protocol");
    if (elems != null)
    {
      FExtensions = new obnorix.SAML.TElSAMLExtensionsElement();
      FExtensions.loadFromXML(elems);
    }
  }

  @Override
  public obnorix.XML.TElXMLDOMElement saveToXML(obnorix.XML.TElXMLDOMDocument doc, obnorix.XML.TElXMLCustomFormatter formatter)
  {
    if ((obnorix.Base.SBDumper.Dumper != null) && (obnorix.Base.SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
    {
      if (doc != null)
        obnorix.Base.SBDumper.Dumper.writeString(obnorix.Base.TSBDumperDetailLevel.ddlTrace, "", "SAMLCommon", "SBXMLSAMLProtocol", "TElSAMLRequestAbstractType", "SaveToXML", "Document: "+(doc.getInnerXML()));
    }
    // The element is always created in the SAML 2.0 protocol namespace, using FCustomPrefix.
    obnorix.XML.TElXMLDOMElement elem = obnorix.SAML.SBXMLSAMLCore.createElementNS(doc, "urn:oasis:names:tc:SAML:2.0:protocol", FElementName, FCustomPrefix);
    String s = "";
    // Declares the assertion namespace prefix from the SAML namespace map on the request element.
    s += "xmlns:"+(obnorix.SAML.SBXMLSAMLCore.getSAMLNSMap().findPrefix("urn:oasis:names:tc:SAML:2.0:assertion"));
    elem.setAttributeNS("", s, "urn:oasis:names:tc:SAML:2.0:assertion");
    elem.setAttribute("ID", FID);
    elem.setAttribute("Version", FVersion);
    elem.setAttribute("IssueInstant", obnorix.SAML.SBXMLSAMLCore.dateTimeToString(FIssueInstant));
    // Expects FDestination and FConsent to be non-null here, since equals is called on them.
    if (!FDestination.equals(obnorix.Base.SBStrUtils.EmptyString))
      elem.setAttribute("Destination", FDestination);
    if (!FConsent.equals(obnorix.Base.SBStrUtils.EmptyString))
      elem.setAttribute("Consent", FConsent);
    // Issuer is appended before Extensions, and no Signature child is written by this method.
    if (FIssuer != null)
      elem.appendChild(FIssuer.saveToXML(doc, formatter));
    if (FExtensions != null)
      elem.appendChild(FExtensions.saveToXML(doc, formatter));
    if ((obnorix.Base.SBDumper.Dumper != null) && (obnorix.Base.SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
      obnorix.Base.SBDumper.Dumper.writeString(obnorix.Base.TSBDumperDetailLevel.ddlTrace, "", "SAMLCommon", "SBXMLSAMLProtocol", "TElSAMLRequestAbstractType", "SaveToXML", "Result: "+(elem.getInnerXML()));
    return elem;
  }


  /**
   * Shared by clear() and Destroy(); it leaves FElementName and FIssueInstant as they are.
   */
  private final void cleanup()
  {
    {
      // Each field goes into a one-element array so the release call can replace it, and the field
      // then takes back whatever the array holds.
      String[] idHolder = {FID};
      obnorix.Base.SBUtils.releaseString(idHolder);
      FID = idHolder[0];
    }
    {
      String[] versionHolder = {FVersion};
      obnorix.Base.SBUtils.releaseString(versionHolder);
      FVersion = versionHolder[0];
    }
    {
      String[] destinationHolder = {FDestination};
      obnorix.Base.SBUtils.releaseString(destinationHolder);
      FDestination = destinationHolder[0];
    }
    {
      String[] consentHolder = {FConsent};
      obnorix.Base.SBUtils.releaseString(consentHolder);
      FConsent = consentHolder[0];
    }
    {
      Object[] issuerHolder = {FIssuer};
      obnorix.Base.SBUtils.freeAndNil(issuerHolder);
      FIssuer =  (obnorix.SAML.TElSAMLIssuerElement)(issuerHolder[0]);
    }
    {
      Object[] signatureHolder = {FSignature};
      obnorix.Base.SBUtils.freeAndNil(signatureHolder);
      FSignature =  (obnorix.XML.Security.TElXMLSignature)(signatureHolder[0]);
    }
    {
      Object[] extensionsHolder = {FExtensions};
      obnorix.Base.SBUtils.freeAndNil(extensionsHolder);
      FExtensions =  (obnorix.SAML.TElSAMLExtensionsElement)(extensionsHolder[0]);
    }
    FSigned = false;
    FSavingCopy = false;
  }

  @Override
  public void Destroy()
  {
    cleanup();
    {
      // Only Destroy releases the element name, so it survives clear() and later loads still check
      // against it.
      String[] elementNameHolder = {FElementName};
      obnorix.Base.SBUtils.releaseString(elementNameHolder);
      FElementName = elementNameHolder[0];
    }
    super.Destroy();
  }

  @Override
  public void clear()
  {
    cleanup();
    super.clear();
  }

  /**
   * Hands the document and saved element to the handler's protect only when this is not a copy
   * save, the request is signed and the handler is a TElSAMLSignatureHandler.
   */
  public final void doAfterSave(obnorix.XML.TElXMLDOMDocument document, obnorix.XML.TElXMLDOMElement elem)
  {
    if (!FSavingCopy)
    {
      if (FSigned && (FHandler != null) && (FHandler instanceof obnorix.SAML.TElSAMLSignatureHandler))
        FHandler.protect(document, elem);
    }
  }

  public String getConsent()
  {
    String result;
    result = FConsent;
    return result;
  }

  public String getDestination()
  {
    String result;
    result = FDestination;
    return result;
  }

  public String getElementName()
  {
    String result;
    result = FElementName;
    return result;
  }

  public obnorix.SAML.TElSAMLExtensionsElement getExtensions()
  {
    obnorix.SAML.TElSAMLExtensionsElement result;
    result = FExtensions;
    return result;
  }

  public String getID()
  {
    String result;
    result = FID;
    return result;
  }

  public java.util.Date getIssueInstant()
  {
    java.util.Date result;
    result = FIssueInstant;
    return result;
  }

  public obnorix.SAML.TElSAMLIssuerElement getIssuer()
  {
    obnorix.SAML.TElSAMLIssuerElement result;
    result = FIssuer;
    return result;
  }

  public obnorix.XML.Security.TElXMLSignature getSignature()
  {
    obnorix.XML.Security.TElXMLSignature result;
    result = FSignature;
    return result;
  }

  public boolean getSigned()
  {
    boolean result;
    result = FSigned;
    return result;
  }

  public String getVersion()
  {
    String result;
    result = FVersion;
    return result;
  }

  /**
   * The finally block resets FSavingCopy even when saveToXML throws, so later saves are not left
   * unsigned.
   */
  public final obnorix.XML.TElXMLDOMElement saveCopyToXML(obnorix.XML.TElXMLDOMDocument document, obnorix.XML.TElXMLCustomFormatter formatter)
  {
    obnorix.XML.TElXMLDOMElement result;
    FSavingCopy = true;
    try
    {
      result = saveToXML(document, formatter);
    }
    finally
    {
      FSavingCopy = false;
    }
    return result;
  }

  public void setConsent(String _value)
  {
    FConsent = _value;
  }

  public void setDestination(String _value)
  {
    FDestination = _value;
  }

  public void setElementName(String _value)
  {
    FElementName = _value;
  }

  public void setExtensions(obnorix.SAML.TElSAMLExtensionsElement _value)
  {
    FExtensions = _value;
  }

  public void setID(String _value)
  {
    FID = _value;
  }

  public void setIssueInstant(java.util.Date _value)
  {
    FIssueInstant = _value;
  }

  public void setIssuer(obnorix.SAML.TElSAMLIssuerElement _value)
  {
    FIssuer = _value;
  }

  public void setSigned(boolean _value)
  {
    FSigned = _value;
  }

  public void setVersion(String _value)
  {
    FVersion = _value;
  }

  static
  {
    fpc_init_typed_consts_helper();
  }

  public static void fpc_init_typed_consts_helper()
  {
  }

}
