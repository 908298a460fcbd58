/*
 * Models a SAML Conditions element: optional NotBefore and NotOnOrAfter validity bounds, plus a
 * list of condition objects. loadFromXML clears the object and reads both date attributes. It then
 * builds one typed condition object per element child and lets that object load its own subtree.
 * saveToXML works the other way: it writes each date only when set and appends each condition's
 * own serialised element. The add, remove, get and cleanup members all work on the one condition
 * list, and cleanup frees every entry before emptying it.
 */
package obnorix.SAML;

import app.crypto.support.DestructibleObject;

import obnorix.Base.ArrayList;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMAttr;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

public class TElSAMLConditionsElement extends TElSAMLElement {
  /**
   * Upper validity bound; loadFromXML sets it to null when the element has no NotOnOrAfter
   * attribute.
   */
  protected java.util.Date FNotOnOrAfter;

  protected java.util.Date FNotBefore;

  /**
   * Condition objects in document order. cleanup and saveToXML cast every item to
   * TElSAMLConditionAbstractType, so anything added must be of that type.
   */
  protected ArrayList FConditions;

  @Override
  public void loadFromXML( TElXMLDOMElement element) {
    if (( SBDumper.Dumper != null ) && ( SBDumper.Dumper.getLevel().fpcOrdinal() != 0 ) && ( element != null )) {
      SBDumper.Dumper.writeString( TSBDumperDetailLevel.ddlTrace, "", "SAMLCommon"
    , "SBXMLSAMLCore", "TElSAMLConditionsElement", "LoadFromXML",
        "Element: "+element.getInnerXML());
    }
    if (element == null) {
      throw new EElSAMLError(725003, "No XML element available.");
    }
    if (!element.getLocalName().equals("Conditions")) 
    {
      throw new EElSAMLError(725009, "Invalid XML element.");
    }
    clear();
    // cleanup does not touch the dates, so they are reset here; otherwise a missing attribute
    // would keep the value from an earlier load.
    FNotBefore = null;
    FNotOnOrAfter = null;
    FXMLElement = element;
    TElXMLDOMNode node = element.getAttributes().getNamedItem("NotBefore");
    if (node != null) {
      FNotBefore = SBXMLUtils.xmlStringToDateTime(((TElXMLDOMAttr)node).getValue());
    }
    node = element.getAttributes().getNamedItem("NotOnOrAfter");
    if (node != null) {
      FNotOnOrAfter = SBXMLUtils.xmlStringToDateTime(((TElXMLDOMAttr)node).getValue());
    }
    // Only element children are examined; text and comment nodes are skipped.
    for (TElXMLDOMNode child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof TElXMLDOMElement) {
        TElSAMLElement condittion = null;
        // Each case matches both local name and namespace. Audience restriction is accepted in the
        // SAML 2.0 form (AudienceRestriction) or the SAML 1.0 form (AudienceRestrictionCondition),
        // and both map to the same class.
        if (( ((TElXMLDOMElement)child).getLocalName().equals("AudienceRestriction") && ((TElXMLDOMElement)child).getNamespaceURI().equals("urn:oasis:names:tc:SAML:2.0:assertion") ) || ( ((TElXMLDOMElement)child).getLocalName().equals("AudienceRestrictionCondition") && ((TElXMLDOMElement)child).getNamespaceURI().equals("urn:oasis:names:tc:SAML:1.0:assertion") ))
        {
          condittion = new TElSAMLAudienceRestrictionElement();
        }
        else if ( ((TElXMLDOMElement)child).getLocalName().equals("OneTimeUse") && ((TElXMLDOMElement)child).getNamespaceURI().equals("urn:oasis:names:tc:SAML:2.0:assertion") )
        {
          condittion = new TElSAMLOneTimeUseElement();
        }
        else if ( ((TElXMLDOMElement)child).getLocalName().equals("ProxyRestriction") && ((TElXMLDOMElement)child).getNamespaceURI().equals("urn:oasis:names:tc:SAML:2.0:assertion") )
        {
          condittion = new TElSAMLProxyRestrictionElement();
        }
        else
        {
          condittion = null;
        }
        if (condittion != null) {
          condittion.loadFromXML((TElXMLDOMElement)child);
          FConditions.add_2(condittion);
        }
        else
        {
          // Any unrecognised element child aborts the load, for example AudienceRestriction under
          // the SAML 1.0 namespace; conditions added before it stay in the list.
          throw new EElSAMLError(725009, "Invalid XML element.");
        }
      }
    }
  }

  private void cleanup() {
    // Each entry is freed before the list is emptied; FConditions itself stays allocated, so the
    // object remains usable after clear or clearConditions.
    for (int i = 0; i <= (FConditions.getCount() - 1); i++) {
      TElSAMLConditionAbstractType a;
      a = ((TElSAMLConditionAbstractType)FConditions.getItem(i));
      Object[] o = {a};SBUtils.freeAndNil(o);a=(TElSAMLConditionAbstractType)o[0];
    }
    FConditions.clear();
  }

  public TElSAMLConditionsElement() {
    super();
    FConditions = new ArrayList();
  }

  @Override
  public void Destroy() {
    cleanup();

    // The list container is freed only after cleanup has released its entries.
    Object[] o = {FConditions};
    SBUtils.freeAndNil(o);
    FConditions = (ArrayList)o[0];
  }

  /**
   * Appends to the end of the list with no duplicate or null check; the return value is passed
   * straight through from add_2.
   */
  public final int addCondition( TElSAMLConditionAbstractType condition) {
    int result;
    result = FConditions.add_2(condition);
    return result;
  }

  @Override
  public void clear() {
    cleanup();
    super.clear();
  }

  public final void clearConditions() {
    cleanup();
  }

  /**
   * An out-of-range index, including any index on an empty list, yields null instead of an
   * exception.
   */
  public final TElSAMLConditionAbstractType getCondition( int index ) {
    TElSAMLConditionAbstractType result;
    if (index < 0 || FConditions.getCount() <= index) {
      result = null;
    }
    else
    {
      result = ((TElSAMLConditionAbstractType)FConditions.getItem(index));
    }
    return result;
  }

  public final int getConditionCount() {
    int result;
    result = FConditions.getCount();
    return result;
  }

  public java.util.Date getNotBefore() {
    java.util.Date result;
    result = FNotBefore;
    return result;
  }

  public java.util.Date getNotOnOrAfter() {
    java.util.Date result;
    result = FNotOnOrAfter;
    return result;
  }

  /**
   * Returns the OneTimeUse condition only when it is the sole entry: with [OneTimeUse,
   * AudienceRestriction] the count is 2 and the result is null.
   */
  public final TElSAMLOneTimeUseElement getOneTimeUse() {
    TElSAMLOneTimeUseElement result;
    if (( FConditions.getCount() != 1) || !((DestructibleObject) FConditions.getItem(0) instanceof TElSAMLOneTimeUseElement)) {
      result = null;
    }
    else
    {
      result = ((TElSAMLOneTimeUseElement)FConditions.getItem(0));
    }
    return result;
  }

  /**
   * Same single-entry rule as getOneTimeUse; a lone AudienceRestriction also yields null.
   */
  public final TElSAMLProxyRestrictionElement getProxyRestriction() {
    TElSAMLProxyRestrictionElement result;
    if (( FConditions.getCount() != 1) || !((DestructibleObject) FConditions.getItem(0) instanceof TElSAMLProxyRestrictionElement)) {
      result = null;
    }
    else
    {
      result = ((TElSAMLProxyRestrictionElement)FConditions.getItem(0));
    }
    return result;
  }

  /**
   * Indices outside 0..count-1 are ignored; the entry is taken out of the list without being freed
   * here.
   */
  public final void removeCondition( int index ) {
    if (index >= 0 && FConditions.getCount() > index) {
      FConditions.removeAt(index);
    }
  }

  @Override
  public TElXMLDOMElement saveToXML( TElXMLDOMDocument xmldoc, TElXMLCustomFormatter formatter)
  {
    if (( SBDumper.Dumper != null ) && ( SBDumper.Dumper.getLevel().fpcOrdinal() != 0 ) && ( xmldoc != null )) {
      SBDumper.Dumper.writeString( TSBDumperDetailLevel.ddlTrace, "", "SAMLCommon"
    , "SBXMLSAMLCore", "TElSAMLConditionsElement", "SaveToXML",
        "Document: "+xmldoc.getInnerXML());
    }
    TElXMLDOMElement result;
    // The container is always created in the SAML 2.0 assertion namespace, even when it was loaded
    // from SAML 1.0 input.
    result = SBXMLSAMLCore.createElementNS(xmldoc, "urn:oasis:names:tc:SAML:2.0:assertion", "Conditions", FCustomPrefix);
    if (!SBDateUtils.isEmptyDateTime(FNotBefore)) {
      result.setAttribute("NotBefore", SBXMLSAMLCore.dateTimeToString(FNotBefore));
    }
    if (!SBDateUtils.isEmptyDateTime(FNotOnOrAfter)) {
      result.setAttribute("NotOnOrAfter", SBXMLSAMLCore.dateTimeToString(FNotOnOrAfter));
    }
    // Each condition receives this object's prefix before it serialises, so the whole Conditions
    // subtree uses one prefix.
    for (int i = 0; i <= (FConditions.getCount() - 1); i++) {
      ((TElSAMLConditionAbstractType)FConditions.getItem(i)).setCustomPrefix(FCustomPrefix);
      result.appendChild(((TElSAMLConditionAbstractType)FConditions.getItem(i)).saveToXML(xmldoc, formatter));
    }
    if (( SBDumper.Dumper != null ) && ( SBDumper.Dumper.getLevel().fpcOrdinal() != 0 ) && ( result != null )) {
      SBDumper.Dumper.writeString( TSBDumperDetailLevel.ddlTrace, "", "SAMLCommon"
    , "SBXMLSAMLCore", "TElSAMLConditionsElement", "SaveToXML",
        "Result: "+result.getInnerXML());
    }
    return result;
  }

  /**
   * Stored as given; saveToXML uses isEmptyDateTime to decide whether the attribute is written.
   */
  public void setNotBefore( java.util.Date value) {
    FNotBefore = value;
  }

  public void setNotOnOrAfter( java.util.Date value) {
    FNotOnOrAfter = value;
  }

  static {
       fpc_init_typed_consts_helper();
  }

  public static void fpc_init_typed_consts_helper() {
  }
}
