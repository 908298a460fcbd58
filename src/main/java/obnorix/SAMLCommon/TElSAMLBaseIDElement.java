/*
 * Models a SAML BaseID identifier that carries two optional attributes, NameQualifier and
 * SPNameQualifier. loadFromXML checks the element's local name, calls clear, and then copies in
 * any attributes present. saveToXML writes an attribute only when its value differs from the empty
 * string. Two identifiers are compared only by these two qualifier strings.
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

public class TElSAMLBaseIDElement extends TElSAMLID 
{
  protected String FNameQualifier;
  
  protected String FSPNameQualifier;

  static {
    fpc_init_typed_consts_helper();
  }
  
  /**
   * Releases both qualifier strings; it runs on clear and on Destroy.
   */
  private final void cleanup() {
    String[] nameQualifierRef = {FNameQualifier};
    SBUtils.releaseString(nameQualifierRef);
    FNameQualifier = nameQualifierRef[0];
    String[] spNameQualifierRef = {FSPNameQualifier};
    SBUtils.releaseString(spNameQualifierRef);
    FSPNameQualifier = spNameQualifierRef[0];
  }

  public static void fpc_init_typed_consts_helper() {
  }

  @Override
  public void Destroy() {
    cleanup();
    super.Destroy();
  }

  @Override
  public void clear() {
    cleanup();
    super.clear();
  }

  /**
   * Returns true only when the argument is also a TElSAMLBaseIDElement whose two qualifiers
   * compare equal to this one's. A null argument fails the instanceof test and gives false.
   * Base-class fields are not compared, since no call to super is made.
   */
  @Override
  public boolean compareTo(TElSAMLID samlIDElement) {
    boolean result;
    
    result = false;
    
    if (samlIDElement instanceof TElSAMLBaseIDElement) {
      if ((ArrayHelper.compare(FNameQualifier, ((TElSAMLBaseIDElement)(samlIDElement)).FNameQualifier) == 0) && (ArrayHelper.compare(FSPNameQualifier, ((TElSAMLBaseIDElement)(samlIDElement)).FSPNameQualifier) == 0)) {
        result = true;
      }
    }
    return result;
  }

  public String getNameQualifier() {
    String result;
    result = FNameQualifier;
    return result;
  }

  public String getSPNameQualifier() {
    String result;
    result = FSPNameQualifier;
    return result;
  }

  @Override
  public void loadFromXML(TElXMLDOMElement element) {
    TElXMLDOMNode node;
    
    // The block runs exactly once and has no break; it only groups the steps.
    do
{
      // The trace runs before the null check and is guarded by element != null, so a null element
      // reaches the error below rather than failing here.
      if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) && (element != null)) 
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "SAMLCommon", "SBXMLSAMLCore", "TElSAMLBaseIDElement", "LoadFromXML", "" + "Element: " + element.getInnerXML());
      
      if (element == null) {
        throw new EElSAMLError(725003, "No XML element available.");
      }
      
      // Only the local name is checked, not the namespace.
      if (ArrayHelper.compare(element.getLocalName(), "BaseID") != 0) {
        throw new EElSAMLError(725009, "Invalid XML element.");
      }
      
      // Clearing first means an attribute absent from the new element does not keep a value from
      // an earlier load.
      clear();
      FXMLElement = element;
      
      // Both qualifiers are optional and are looked up as unprefixed attributes by name.
      node = element.getAttributes().getNamedItem("NameQualifier");
      if (node != null) {
        FNameQualifier = ((TElXMLDOMAttr)(node)).getValue();
      }
      
      node = element.getAttributes().getNamedItem("SPNameQualifier");
      if (node != null) {
        FSPNameQualifier = ((TElXMLDOMAttr)(node)).getValue();
      }
      
    } while (false);
  }

  @Override
  public TElXMLDOMElement saveToXML(TElXMLDOMDocument document, TElXMLCustomFormatter formatter) {
    TElXMLDOMElement result;
    
    if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) && (document != null)) 
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "SAMLCommon", "SBXMLSAMLCore", "TElSAMLBaseIDElement", "SaveToXML", "" + "Document: " + document.getInnerXML());
    result = SBXMLSAMLCore.createElementNS(document, "urn:oasis:names:tc:SAML:2.0:assertion", "BaseID");
    // An empty qualifier is not written, so a value of "" loads back as a missing attribute rather
    // than an empty one.
    if (ArrayHelper.compare(FNameQualifier, SBStrUtils.EmptyString) != 0) {
      result.setAttribute("NameQualifier", FNameQualifier);
    }
    if (ArrayHelper.compare(FSPNameQualifier, SBStrUtils.EmptyString) != 0) {
      result.setAttribute("SPNameQualifier", FSPNameQualifier);
    }
    
    // Traces the produced element when a dumper is active.
    if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) && (result != null)) 
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "SAMLCommon", "SBXMLSAMLCore", "TElSAMLBaseIDElement", "SaveToXML", "" + "Result: " + result.getInnerXML());
    return result;
  }

  public void setNameQualifier(String value) {
    FNameQualifier = value;
  }

  public void setSPNameQualifier(String value) {
    FSPNameQualifier = value;
  }
}
