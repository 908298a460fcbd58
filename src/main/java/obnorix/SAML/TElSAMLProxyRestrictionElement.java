/*
 * Models a SAML assertion ProxyRestriction condition: an optional non-negative Count and an
 * ordered list of owned Audience elements. loadFromXML validates the element, resets state through
 * clear, reads Count and turns each element child into a TElSAMLAudienceElement; saveToXML
 * rebuilds the element from the same state. FCount uses -1 to mean no Count attribute, set by the
 * constructor and by cleanup and honoured on save.
 */
package obnorix.SAML;

import obnorix.Base.ArrayList;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMAttr;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

public class TElSAMLProxyRestrictionElement extends TElSAMLConditionAbstractType {

  protected ArrayList FAudienceList;
  /**
   * loadFromXML never stores a negative value, but setCount accepts any int.
   */
  protected int FCount;

  @Override
  public void loadFromXML(TElXMLDOMElement element) {
    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && element != null)
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "SAMLCommon", "SBXMLSAMLCore", "TElSAMLProxyRestrictionElement", "LoadFromXML", "Element: " + element.getInnerXML());

    TElXMLDOMNode child;
    TElXMLDOMNode count;
    TElSAMLAudienceElement audience;

    if (element == null)
      throw new EElSAMLError(725003, "No XML element available.");
    // Only the local name is checked, not the namespace, unlike the Audience children below.
    if (!element.getLocalName().equals("ProxyRestriction"))
      throw new EElSAMLError(725009, "Invalid XML element.");

    // Resets FCount to -1, so an element without Count leaves it at -1.
    clear();

    FXMLElement = element;

    // read count from attribute
    count = element.getAttributes().getNamedItem("Count");

    if (count != null) {
      // Count="3" gives 3; Count="-1" is rejected even though -1 is the internal unset value.
      FCount = SBStrUtils.strToInt(((TElXMLDOMAttr)count).getValue());

      if (FCount < 0)
        throw new EElSAMLError(725009, "Invalid XML element.");
    }

    child = element.getFirstChild();
    while (child != null) {
      // Non-element nodes such as text are skipped; any element child that is not a saml:Audience
      // aborts the load, leaving audiences read so far in the list.
      if (child instanceof TElXMLDOMElement) {
        if (!(child.getLocalName().equals("Audience")) || !(child.getNamespaceURI().equals("urn:oasis:names:tc:SAML:2.0:assertion")))
          throw new EElSAMLError(725009, "Invalid XML element.");

        audience = new TElSAMLAudienceElement();
        audience.loadFromXML((TElXMLDOMElement)child);

        FAudienceList.add_2(audience);
      }
      child = child.getNextSibling();
    }
  }

  private final void cleanup() {
    for (int i = 0, stop = FAudienceList.getCount() - 1; i <= stop; i++) {
      // The freed reference is not copied back because the list is cleared right after.
      Object[] tempObject = {(Object)(TElSAMLAudienceElement)(FAudienceList.getItem(i))};
      SBUtils.freeAndNil(tempObject);
    }

    FAudienceList.clear();
    FCount = -1;
  }

  public static void fpc_init_typed_consts_helper() {

  }

  @Override
  public void Destroy() {
    cleanup();
    Object[] tempObject = {(Object)FAudienceList};
    SBUtils.freeAndNil(tempObject);
    FAudienceList = (ArrayList)tempObject[0];

    super.Destroy();
  }

  public final int addAudience() {
    // Appends a blank audience for the caller to fill via getAudience, returning the int from
    // add_2.
    return FAudienceList.add_2(new TElSAMLAudienceElement());
  }

  @Override
  public void clear() {
    cleanup();

    super.clear();
  }

  public final TElSAMLAudienceElement getAudience(int index) {
    // Out-of-range indices, including any index on an empty list, yield null instead of throwing.
    if ((index < 0) || (FAudienceList.getCount() <= index))
      return null;
    else
      return (TElSAMLAudienceElement)FAudienceList.getItem(index);
  }

  public final int getAudienceCount() {
    return FAudienceList.getCount();
  }

  public int getCount() {
    return FCount;
  }

  public final void removeAudience(int index) {
    if ((index >= 0) && (FAudienceList.getCount() > index))
      FAudienceList.removeAt(index);
  }

  @Override
  public TElXMLDOMElement saveToXML(TElXMLDOMDocument document, TElXMLCustomFormatter formatter) {
    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && document != null)
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "SAMLCommon", "SBXMLSAMLCore", "TElSAMLProxyRestrictionElement", "SaveToXML", "Document: " + document.getInnerXML());

    TElXMLDOMElement restrictionElement = null;

    // Built directly in the assertion namespace; the base-class saveToXML is not called.
    restrictionElement = SBXMLSAMLCore.createElementNS(document, "urn:oasis:names:tc:SAML:2.0:assertion", "ProxyRestriction", FCustomPrefix);

    // a negative count means the attribute is omitted
    if (FCount >= 0)
      restrictionElement.setAttribute("Count", SBStrUtils.intToStr(FCount));

    for (int i = 0, stop = FAudienceList.getCount() - 1; i <= stop; i++) {
      ((TElSAMLAudienceElement)FAudienceList.getItem(i)).setCustomPrefix(FCustomPrefix);
      restrictionElement.appendChild(((TElSAMLAudienceElement)FAudienceList.getItem(i)).saveToXML(document, formatter));
    }

    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && restrictionElement != null)
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "SAMLCommon", "SBXMLSAMLCore", "TElSAMLProxyRestrictionElement", "SaveToXML", "Result: " + restrictionElement.getInnerXML());

    return restrictionElement;
  }

  /**
   * No range check: a negative value suppresses the Count attribute on the next save.
   */
  public void setCount(int value) {
    FCount = value;
  }

  static {
    fpc_init_typed_consts_helper();
  }

  public TElSAMLProxyRestrictionElement() {
    super();
    FAudienceList = new ArrayList();
    FCount = -1;
  }

}
