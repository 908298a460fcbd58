/*
 * Reads and writes a metadata RequestedAttribute element, which carries an optional isRequired
 * flag plus the Name and NameFormat attributes. loadFromXML checks the element, clears earlier
 * state through clear(), then copies whichever attributes are present. saveToXML builds a new
 * element in the SAML 2.0 metadata namespace and writes back only the values that are set. cleanup
 * resets these fields and is shared by clear() and Destroy().
 */
package obnorix.SAML;

public class TElSAMLRequestedAttributeElement
extends obnorix.SAML.TElSAMLAttributeType  {
  protected boolean FIsRequired;
  /**
   * Records whether isRequired was present or should be written, kept apart from its value in
   * FIsRequired.
   */
  protected boolean FUseIsRequired;
  protected String FName;
  protected String FNameFormat;
  protected String FFriendlyName;


  public TElSAMLRequestedAttributeElement()
  {
    super();
    FIsRequired = false;
    FUseIsRequired = false;
    FNameFormat = obnorix.Base.SBStrUtils.EmptyString;
    FName = obnorix.Base.SBStrUtils.EmptyString;
  }

  @Override
  public void loadFromXML(obnorix.XML.TElXMLDOMElement elem)
  {
    if ((obnorix.Base.SBDumper.Dumper != null) && (obnorix.Base.SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
    {
      if (elem != null)
        obnorix.Base.SBDumper.Dumper.writeString(obnorix.Base.TSBDumperDetailLevel.ddlTrace, "", "SAMLCommon", "SBXMLSAMLMetadata", "TElSAMLRequestedAttributeElement", "LoadFromXML", "Element: "+(elem.getInnerXML()));
    }
    if (elem == null)
      throw new EElSAMLError(725003, "No XML element available.");
    // Only the local name is compared; the namespace is not checked.
    if (!(elem.getLocalName().equals("RequestedAttribute")))
      throw new EElSAMLError(725009, "Invalid XML element.");
    // Resets all fields first, so attributes missing from this element end up as their cleared
    // values rather than leftovers from an earlier load.
    clear();
    FXMLElement = elem;
    obnorix.XML.TElXMLDOMNode attr = (obnorix.XML.TElXMLDOMNode)(elem.getAttributes().getNamedItem("isRequired"));
    // For example, isRequired="true" sets both flags to true; with no attribute both stay false
    // and saveToXML leaves it out.
    if (attr != null)
    {
      FIsRequired = obnorix.SAML.SBXMLSAMLCore.xmlStrToBool(((obnorix.XML.TElXMLDOMAttr)(attr)).getValue());
      FUseIsRequired = true;
    }
    attr = (obnorix.XML.TElXMLDOMNode)(elem.getAttributes().getNamedItem("Name"));
    if (attr != null)
    {
      FName = ((obnorix.XML.TElXMLDOMAttr)(attr)).getValue();
    }
    attr = (obnorix.XML.TElXMLDOMNode)(elem.getAttributes().getNamedItem("NameFormat"));
    if (attr != null)
    {
      FNameFormat = ((obnorix.XML.TElXMLDOMAttr)(attr)).getValue();
    }
  }

  @Override
  public obnorix.XML.TElXMLDOMElement saveToXML(obnorix.XML.TElXMLDOMDocument doc, obnorix.XML.TElXMLCustomFormatter formatter)
  {
    if ((obnorix.Base.SBDumper.Dumper != null) && (obnorix.Base.SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
    {
      if (doc != null)
        obnorix.Base.SBDumper.Dumper.writeString(obnorix.Base.TSBDumperDetailLevel.ddlTrace, "", "SAMLCommon", "SBXMLSAMLMetadata", "TElSAMLRequestedAttributeElement", "SaveToXML", "Document: "+(doc.getInnerXML()));
    }
    obnorix.XML.TElXMLDOMElement elem = obnorix.SAML.SBXMLSAMLCore.createElementNS(doc, "urn:oasis:names:tc:SAML:2.0:metadata", "RequestedAttribute", FCustomPrefix);
    // A false FIsRequired is still written when FUseIsRequired is set, so an explicit
    // isRequired="false" survives a load and save.
    if (FUseIsRequired)
      elem.setAttribute("isRequired", obnorix.SAML.SBXMLSAMLCore.boolToXMLStr(FIsRequired));
    // Name and NameFormat are written only when non-null and non-empty, so an empty string set by
    // the caller produces no attribute.
    if ((FName != null) && (FName.length() > 0))
      elem.setAttribute("Name", FName);
    if ((FNameFormat != null) && (FNameFormat.length() > 0))
      elem.setAttribute("NameFormat", FNameFormat);
    if ((obnorix.Base.SBDumper.Dumper != null) && (obnorix.Base.SBDumper.Dumper.getLevel().fpcOrdinal() != 0) && (elem != null))
      obnorix.Base.SBDumper.Dumper.writeString(obnorix.Base.TSBDumperDetailLevel.ddlTrace, "", "SAMLCommon", "SBXMLSAMLMetadata", "TElSAMLRequestedAttributeElement", "SaveToXML", "Result: "+(elem.getInnerXML()));
    return elem;
  }


  /**
   * Both flags return to false and the two strings are released through one-element arrays that
   * let the release call replace the field's value.
   */
  private final void cleanup()
  {
    FIsRequired = false;
    FUseIsRequired = false;
    {
      String[] nameHolder = {FName};
      obnorix.Base.SBUtils.releaseString(nameHolder);
      FName = nameHolder[0];
    }
    {
      String[] nameFormatHolder = {FNameFormat};
      obnorix.Base.SBUtils.releaseString(nameFormatHolder);
      FNameFormat = nameFormatHolder[0];
    }
  }

  @Override
  public void Destroy()
  {
    cleanup();
    super.Destroy();
  }

  @Override
  public void clear()
  {
    cleanup();
    super.clear();
  }

  public String getFriendlyName()
  {
    String result;
    result = FFriendlyName;
    return result;
  }

  public boolean getIsRequired()
  {
    boolean result;
    result = FIsRequired;
    return result;
  }

  public String getName()
  {
    String result;
    result = FName;
    return result;
  }

  public String getNameFormat()
  {
    String result;
    result = FNameFormat;
    return result;
  }

  public boolean getUseIsRequired()
  {
    boolean result;
    result = FUseIsRequired;
    return result;
  }

  public void setFriendlyName(String _value)
  {
    FFriendlyName = _value;
  }

  public void setIsRequired(boolean _value)
  {
    FIsRequired = _value;
  }

  public void setName(String _value)
  {
    FName = _value;
  }

  public void setNameFormat(String _value)
  {
    FNameFormat = _value;
  }

  public void setUseIsRequired(boolean _value)
  {
    FUseIsRequired = _value;
  }

  static
  {
    fpc_init_typed_consts_helper();
  }

  public static void fpc_init_typed_consts_helper()
  {
  }

}
