/*
 * Represents a SAML 2.0 protocol AuthnQuery, adding an optional SessionIndex attribute and an
 * optional RequestedAuthnContext child to the subject-query base. Load and save both delegate to
 * the base first and then handle these two extras. cleanup, used by clear and Destroy, frees the
 * requested context, so this element owns it.
 */
package obnorix.SAMLCommon;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMAttr;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

public class TElSAMLAuthnQueryElement extends TElSAMLSubjectQueryAbstractType
{
    /**
     * Null until load finds a RequestedAuthnContext child or a caller sets one.
     */
    protected TElSAMLRequestedAuthnContextElement FRequestedAuthnContext;
    protected String FSessionIndex = SBStrUtils.EmptyString;

  private final void cleanup()
  {

    {
        // Frees the owned context object; a value given to setRequestedAuthnContext is released
        // here too.
        Object[] ref = {FRequestedAuthnContext};
        SBUtils.freeAndNil(ref);
        FRequestedAuthnContext = (TElSAMLRequestedAuthnContextElement)ref[0];
    }

    {
        String[] ref = new String[1];
        ArrayHelper.initStrings(ref, 0);
        ref[0] = FSessionIndex;
        SBUtils.releaseString(ref);
        FSessionIndex = ref[0];
    }
  }

  public TElSAMLAuthnQueryElement()
  {
    super();
    FElementName = "AuthnQuery";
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

  public TElSAMLRequestedAuthnContextElement getRequestedAuthnContext()
  {
    return FRequestedAuthnContext;
  }

  public String getSessionIndex()
  {
    return FSessionIndex;
  }

  @Override
  public void loadFromXML(TElXMLDOMElement aElement)
  {
    // The base reads the subject part; aElement is then dereferenced directly, so it must be
    // non-null here.
    super.loadFromXML(aElement);
    
    
    TElXMLDOMElement aReqAuthnContext = null;
    
    // A missing SessionIndex attribute leaves the field at whatever value it already held.
    TElXMLDOMNode aElem = aElement.getAttributes().getNamedItem("SessionIndex");
    if (aElem != null)
      FSessionIndex = ((TElXMLDOMAttr)(Object)aElem).getValue(); 

   // The child is looked up in the protocol namespace and parsed by its own class.
   aReqAuthnContext = SBXMLSAMLCore.samlFindChildElement(aElement, "RequestedAuthnContext", "urn:oasis:names:tc:SAML:2.0:protocol");
   if (aReqAuthnContext != null)
   {
     FRequestedAuthnContext = new TElSAMLRequestedAuthnContextElement();
     FRequestedAuthnContext.loadFromXML(aReqAuthnContext);
   }
  }

  @Override
  public TElXMLDOMElement saveToXML(TElXMLDOMDocument aDocument, TElXMLCustomFormatter aFormatter)
  {
    TElXMLDOMElement result = super.saveToXML(aDocument, aFormatter);
    // An empty session index is left out rather than written as an empty attribute.
    if (ArrayHelper.compare(FSessionIndex, SBStrUtils.EmptyString) != 0)
      result.setAttribute("SessionIndex", FSessionIndex);

    if (FRequestedAuthnContext != null)
      result.appendChild(FRequestedAuthnContext.saveToXML(aDocument, aFormatter));
    
 
    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && result != null)
    {
      String[] aText = new String[1];
      ArrayHelper.initStrings(aText, 0);
      aText[0] = "";
      ArrayHelper.concat(aText, "Result: ", result.getInnerXML());
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "SAMLCommon", "SBXMLSAMLProtocol", "TElSAMLAuthnQueryElement", "SaveToXML", aText[0]);
    }
    return result;

  }

  public void setRequestedAuthnContext(TElSAMLRequestedAuthnContextElement aValue)
  {
    FRequestedAuthnContext = aValue;
  }

  public void setSessionIndex(String aValue)
  {
    FSessionIndex = aValue;
  }

static {
    fpc_init_typed_consts_helper();
}

public static void fpc_init_typed_consts_helper() {}
}
