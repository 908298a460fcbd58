/*
 * Converts a SAML 2.0 assertion AuthnContext element to and from fields: an optional class
 * reference, an optional inline declaration, an optional declaration reference and a list of
 * authenticating authority names. loadFromXML validates the element, resets state through clear,
 * then reads each child; saveToXML builds a fresh AuthnContext from the fields. FChoice records
 * whether a class reference was found on load and decides whether one is written on save. cleanup
 * serves both clear and Destroy and releases the declaration object, so this element owns whatever
 * is stored there, including values passed to setAuthnContextDecl.
 */
package obnorix.SAMLCommon;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLNamespaceMap;
import obnorix.XML.TElXMLNodeSet;

public class TElSAMLAuthnContextElement extends TElSAMLElement
{
    /**
     * Wraps the source DOM element of an AuthnContextDecl instead of parsing it; saving
     * deep-clones that wrapped node.
     */
    protected TElSAMLElement FAuthnContextDecl;
    protected TElStringList /* of String */ FAuthenticatingAuthorities = new TElStringList();
    /**
     * Defaults to sacV2, the same value load picks when no AuthnContextClassRef child exists.
     */
    protected TSBSAMLAuthnContextChoice FChoice = TSBSAMLAuthnContextChoice.sacV2;
    protected String FAuthnContextClassRef = SBStrUtils.EmptyString;
    protected String FAuthnContextDeclRef = SBStrUtils.EmptyString;

  private final void cleanup()
  {

    {
        Object[] ref = {FAuthnContextDecl};
        SBUtils.freeAndNil(ref);
        FAuthnContextDecl = (TElSAMLElement)ref[0];
    }

    {
        // The string goes through a one-slot array so releaseString can replace it; the field
        // takes back whatever is left in the slot.
        String[] ref = new String[1];
        ArrayHelper.initStrings(ref, 0);
        ref[0] = FAuthnContextClassRef;
        SBUtils.releaseString(ref);
        FAuthnContextClassRef = ref[0];
    }

    {
        String[] ref = new String[1];
        ArrayHelper.initStrings(ref, 0);
        ref[0] = FAuthnContextDeclRef;
        SBUtils.releaseString(ref);
        FAuthnContextDeclRef = ref[0];
    }
    // The list is emptied but kept; only Destroy frees it, after cleanup.
    FAuthenticatingAuthorities.clear();
  }

  @Override
  public void Destroy()
  {
    cleanup();

    {
        Object[] ref = {FAuthenticatingAuthorities};
        SBUtils.freeAndNil(ref);
        FAuthenticatingAuthorities = (TElStringList)ref[0];
    }
    super.Destroy();
  }

  @Override
  public void clear()
  {
    cleanup();
    super.clear();
  }

  public TElStringList /* of String */  getAuthenticatingAuthorities()
  {
    return FAuthenticatingAuthorities;
  }

  public String getAuthnContextClassRef()
  {
    return FAuthnContextClassRef;
  }

  public TElSAMLElement getAuthnContextDecl()
  {
    return FAuthnContextDecl;
  }

  public String getAuthnContextDeclRef()
  {
    return FAuthnContextDeclRef;
  }

  public TSBSAMLAuthnContextChoice getChoice()
  {
    // The sacV1 starting value is always overwritten, so the result is just FChoice.
    TSBSAMLAuthnContextChoice result = TSBSAMLAuthnContextChoice.sacV1;
    result = FChoice;
    return result;
  }

  @Override
  public void loadFromXML(TElXMLDOMElement aElement)
  {
    // Tracing runs before the null check, and its own aElement test keeps it from dereferencing a
    // null element.
    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && aElement != null)
    {
      String[] aText = new String[1];
      ArrayHelper.initStrings(aText, 0);
      aText[0] = "";
      ArrayHelper.concat(aText, "Element: ", aElement.getInnerXML());
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "SAMLCommon", "SBXMLSAMLCore", "TElSAMLAuthnContextElement", "LoadFromXML", aText[0]);
    }
    TElXMLDOMElement aAuthAuthority = null, aElement2 = null;
    
    if (aElement == null)
    	throw new EElSAMLError(725003, "No XML element available.");

    // Only the local name is compared, so an AuthnContext in any namespace passes this check.
    if (ArrayHelper.compare(aElement.getLocalName(), "AuthnContext") != 0)
    	throw new EElSAMLError(725009, "Invalid XML element.");

    // clear runs before FXMLElement is set, so earlier field values and the previous declaration
    // object are dropped before reading.
    clear();
    FXMLElement = aElement;

    TElXMLNamespaceMap aNamespaces = new TElXMLNamespaceMap();
    
    TElXMLNodeSet aSet = null;
    try
    {
      aNamespaces.addNamespace("saml", "urn:oasis:names:tc:SAML:2.0:assertion");
      // Each AuthenticatingAuthority child contributes its text content; zero matches leave the
      // list empty.
      aSet = aElement.selectNodes("saml:AuthenticatingAuthority", aNamespaces);
      if (aSet != null)
      {
        int i_end = aSet.getCount() - 1;
        for(int i=0; i<=i_end; i++)
          FAuthenticatingAuthorities.add(((TElXMLDOMElement)(Object)aSet.getNode(i)).getTextContent());
      }
    }
    finally
    {
        {
            Object[] ref = {aSet};
            SBUtils.freeAndNil(ref);
            aSet = (TElXMLNodeSet)ref[0];
        }

        {
            Object[] ref = {aNamespaces};
            SBUtils.freeAndNil(ref);
            aNamespaces = (TElXMLNamespaceMap)ref[0];
        }

    }

    // The presence of AuthnContextClassRef decides FChoice: if found, the choice is sacV1 and its
    // text is stored; if absent, the choice is sacV2 and no class reference is read.
    aAuthAuthority = SBXMLSAMLCore.samlFindChildElement(aElement, "AuthnContextClassRef", "urn:oasis:names:tc:SAML:2.0:assertion");
    if (aAuthAuthority == null)
    	FChoice = TSBSAMLAuthnContextChoice.sacV2;
    else
    {
    	FChoice = TSBSAMLAuthnContextChoice.sacV1;
    	FAuthnContextClassRef = aAuthAuthority.getTextContent();
    }

    // Decl and DeclRef are looked up independently, so both, either or neither may be set after
    // load.
    aAuthAuthority = SBXMLSAMLCore.samlFindChildElement(aElement, "AuthnContextDecl", "urn:oasis:names:tc:SAML:2.0:assertion");
    aElement2 = SBXMLSAMLCore.samlFindChildElement(aElement, "AuthnContextDeclRef", "urn:oasis:names:tc:SAML:2.0:assertion");
    
    if (aAuthAuthority != null)
    {
      FAuthnContextDecl = new TElSAMLElement();
      // The declaration wraps the source DOM node itself rather than a copy.
      FAuthnContextDecl.setXMLElement(aAuthAuthority);
    }

    if (aElement2 != null)
    	FAuthnContextDeclRef = aElement2.getTextContent();
  }

  @Override
  public TElXMLDOMElement saveToXML(TElXMLDOMDocument aDocument, TElXMLCustomFormatter aFormatter)
  {
    // Traces the inner XML of the whole target document, not of this element, before the new
    // element is built.
    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && aDocument != null)
    {
      String[] aText = new String[1];
      ArrayHelper.initStrings(aText, 0);
      aText[0] = "";
      ArrayHelper.concat(aText, "Document: ", aDocument.getInnerXML());
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "SAMLCommon", "SBXMLSAMLCore", "TElSAMLAuthnContextElement", "SaveToXML", aText[0]);
    }
    TElXMLDOMElement result = SBXMLSAMLCore.createElementNS(aDocument, "urn:oasis:names:tc:SAML:2.0:assertion", "AuthnContext");
    
    // Output order is ClassRef, Decl, DeclRef, then AuthenticatingAuthority entries.
    // ClassRef is written only for the ordinal-0 choice. A class reference set under any other
    // choice is not emitted.
    if (FChoice.fpcOrdinal() == 0)
    {
    	TElXMLDOMElement aElem = SBXMLSAMLCore.createElementNS(aDocument, "urn:oasis:names:tc:SAML:2.0:assertion", "AuthnContextClassRef");
    	aElem.setTextContent(FAuthnContextClassRef);
    	result.appendChild(aElem);
    }

    if (FAuthnContextDecl != null)
    	result.appendChild((TElXMLDOMElement)(Object)FAuthnContextDecl.getXMLElement().cloneNode(true, result.getOwnerDocument()));

    // An empty DeclRef is treated as absent and writes nothing.
    if (ArrayHelper.compare(FAuthnContextDeclRef, SBStrUtils.EmptyString) != 0)
    {
      TElXMLDOMElement aElem = SBXMLSAMLCore.createElementNS(aDocument, "urn:oasis:names:tc:SAML:2.0:assertion", "AuthnContextDeclRef");
      aElem.setTextContent(FAuthnContextDeclRef);
      result.appendChild(aElem);
    }

    int i_end = FAuthenticatingAuthorities.getCount() - 1;
    for(int i=0; i<=i_end; i++)
    {
      // Each stored string gets its own element; an empty list writes none.
      TElXMLDOMElement aNode = SBXMLSAMLCore.createElementNS(aDocument, "urn:oasis:names:tc:SAML:2.0:assertion", "AuthenticatingAuthority");
      aNode.setTextContent(FAuthenticatingAuthorities.getString(i));
      result.appendChild(aNode);
    }

    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && result != null)
    {
      String[] aText = new String[1];
      ArrayHelper.initStrings(aText, 0);
      aText[0] = "";
      ArrayHelper.concat(aText, "Result: ", result.getInnerXML());
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "SAMLCommon", "SBXMLSAMLCore", "TElSAMLAuthnContextElement", "SaveToXML", aText[0]);
    }
    return result;
  }

  /**
   * Stores the value as given; the class reference is written only when FChoice allows it, so the
   * choice must be set to match.
   */
  public void setAuthnContextClassRef(String aValue)
  {
    FAuthnContextClassRef = aValue;
  }

  /**
   * The passed object becomes owned here: clear, Destroy and the next load release it through
   * cleanup.
   */
  public void setAuthnContextDecl(TElSAMLElement aValue)
  {
    FAuthnContextDecl = aValue;
  }

  public void setAuthnContextDeclRef(String aValue)
  {
    FAuthnContextDeclRef = aValue;
  }

  /**
   * Changing the choice after load decides whether a class reference read earlier is saved again.
   */
  public void setChoice(TSBSAMLAuthnContextChoice aValue)
  {
    FChoice = aValue;
  }

static {
    fpc_init_typed_consts_helper();
}

public static void fpc_init_typed_consts_helper() {}
}
