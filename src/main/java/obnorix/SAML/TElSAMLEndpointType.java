/*
 * Maps one SAML 2.0 metadata endpoint element to three string fields and back. loadFromXML checks
 * the element's local name against FElementName, clears the object, then reads the required
 * Binding and Location attributes and the optional ResponseLocation. saveToXML writes an element
 * with that same local name in the metadata namespace, carrying those attributes. Both methods
 * write trace output through SBDumper only when a dumper is set and its level ordinal is not zero.
 */
package obnorix.SAML;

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

public class TElSAMLEndpointType extends TElSAMLElement
{
  /**
   * Local name that loadFromXML accepts and saveToXML writes; it is not assigned in this class, so
   * its value must come from elsewhere before either call.
   */
  protected String FElementName;
  protected String FBinding;
  protected String FLocation;
  protected String FResponseLocation;

  @Override
  public void loadFromXML(TElXMLDOMElement elem)
  {
    final String _CallInfo = "Element: ";
    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
    {
      if (elem != null)
      {
        String[] _msg = new String[]{""};
        ArrayHelper.concat(_CallInfo, elem.getInnerXML(), _msg);
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "SAMLCommon", "SBXMLSAMLMetadata", "TElSAMLEndpointType", "LoadFromXML", _msg[0]);
      }
    }

    // The null and wrong-name checks run before clear(), so a rejected element leaves the
    // previously loaded values untouched.
    if (elem == null)
      throw new EElSAMLError(725003, "No XML element available.");

    if (!elem.getLocalName().equals(FElementName))
      throw new EElSAMLError(725009, "Invalid XML element.");

    clear();
    FXMLElement = elem;

    TElXMLDOMNode nd;

    // Binding and Location are required; if either is missing, the error is thrown after clear()
    // has already run and after FXMLElement points at the rejected element.
    nd = elem.getAttributes().getNamedItem("Binding");
    if (nd == null)
      throw new EElSAMLError(725009, "Invalid XML element.");

    FBinding = ((TElXMLDOMAttr)nd).getValue();

    nd = elem.getAttributes().getNamedItem("Location");
    if (nd == null)
      throw new EElSAMLError(725009, "Invalid XML element.");

    FLocation = ((TElXMLDOMAttr)nd).getValue();

    // ResponseLocation is optional; when it is absent, the field keeps the value it has after
    // clear().
    nd = elem.getAttributes().getNamedItem("ResponseLocation");
    if (nd != null)
      FResponseLocation = ((TElXMLDOMAttr)nd).getValue();
  }

  @Override
  public TElXMLDOMElement saveToXML(TElXMLDOMDocument doc, TElXMLCustomFormatter customFormatter)
  {
    final String _CallInfo = "Document: ";
    final String _CallInfo1 = "Result: ";
    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
    {
      if (doc != null)
      {
        String[] _msg = new String[]{""};
        ArrayHelper.concat(_CallInfo, doc.getInnerXML(), _msg);
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "SAMLCommon", "SBXMLSAMLMetadata", "TElSAMLEndpointType", "SaveToXML", _msg[0]);
      }
    }

    TElXMLDOMElement value = SBXMLSAMLCore.createElementNS(doc, "urn:oasis:names:tc:SAML:2.0:metadata", FElementName, FCustomPrefix);
    value.setAttribute("Binding", FBinding);
    value.setAttribute("Location", FLocation);
    // An empty ResponseLocation is left out rather than written as an empty attribute, while
    // Binding and Location are written even when empty.
    if (!FResponseLocation.equals(SBStrUtils.EmptyString))
      value.setAttribute("ResponseLocation", FResponseLocation);

    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
    {
      String[] _msg = new String[]{""};
      ArrayHelper.concat(_CallInfo1, value.getInnerXML(), _msg);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "SAMLCommon", "SBXMLSAMLMetadata", "TElSAMLEndpointType", "SaveToXML", _msg[0]);
    }

    return value;
  }

  public TElSAMLEndpointType()
  {
    super();
    // Starting from empty strings lets saveToXML run on a fresh object: it writes empty Binding
    // and Location attributes and skips ResponseLocation.
    FBinding = SBStrUtils.EmptyString;
    FLocation = SBStrUtils.EmptyString;
    FResponseLocation = SBStrUtils.EmptyString;
  }

  private void cleanup()
  {
    // Each field goes through SBUtils.releaseString inside a one-element array so the helper can
    // replace the reference, and the result is written back to the field.
    String[] _mp1 = {FBinding};
    SBUtils.releaseString(_mp1);
    FBinding = _mp1[0];
    String[] _mp2 = {FLocation};
    SBUtils.releaseString(_mp2);
    FLocation = _mp2[0];
    String[] _mp3 = {FResponseLocation};
    SBUtils.releaseString(_mp3);
    FResponseLocation = _mp3[0];
  }

  public static void fpc_init_typed_consts_helper()
  {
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
    // Own fields are handled before the base class clear(), the same order Destroy uses.
    cleanup();
    super.clear();
  }

  public String getBinding()
  {
    String _result = FBinding;
    return _result;
  }

  public String getLocation()
  {
    String _result = FLocation;
    return _result;
  }

  public String getResponseLocation()
  {
    String _result = FResponseLocation;
    return _result;
  }

  public void setBinding(String value)
  {
    FBinding = value;
  }

  public void setLocation(String value)
  {
    FLocation = value;
  }

  public void setResponseLocation(String value)
  {
    FResponseLocation = value;
  }

  static
  {
    fpc_init_typed_consts_helper();
  }
}
