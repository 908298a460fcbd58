/*
 * Extends an endpoint element with the index and optional isDefault attributes. loadFromXML
 * requires index and parses it as an integer, and it records isDefault together with FUseDefault,
 * which marks that the attribute was present. saveToXML always writes index and writes isDefault
 * only when FUseDefault is set, so a loaded element without isDefault saves back without it.
 */
package obnorix.SAML;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.TElDumper;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMAttr;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

public class TElSAMLIndexedEndpointType extends TElSAMLEndpointType 
{
  protected int FIndex;
  protected boolean FIsDefault;
  protected boolean FUseDefault;
  protected boolean FExplicitIndex;

  static 
  {
    fpc_init_typed_consts_helper();
  }
  
  public TElSAMLIndexedEndpointType() {
    // -1 marks an index that was never loaded or set; saveToXML still writes it, as "-1".
    FIndex = -1;
    FIsDefault = false;
    FUseDefault = false;
    FExplicitIndex = false;
  }
  
  public static void fpc_init_typed_consts_helper()
  {
    // No action
  }
  
  public void Destroy()
  {
    super.Destroy();
  }
  
  public void clear()
  {
    // Restores the constructor defaults before the base class clears its own state.
    this.FIndex = -1;
    this.FIsDefault = false;
    this.FUseDefault = false;
    this.FExplicitIndex = false;
    super.clear();
  }
  
  public boolean getExplicitIndex()
  { return this.FExplicitIndex; }
  
  public boolean getIsDefault()
  { return this.FIsDefault; }
  
  public boolean getUseDefault()
  { return this.FUseDefault; }
  
  public int get_Index()
  { return this.FIndex; }
  
  public void loadFromXML(TElXMLDOMElement Source)
  {
    // The base class reads the common endpoint data first; this method then adds the indexed
    // attributes.
    super.loadFromXML(Source);

    TElXMLDOMNode IndexAttrNode = Source.getAttributes().getNamedItem("index");
    // A missing index attribute makes the element invalid and raises EElSAMLError. By then the
    // base class has already loaded its part.
    if (IndexAttrNode == null)
    { throw new EElSAMLError(725009, "Invalid XML element."); }
    this.FIndex = SBStrUtils.strToInt(((TElXMLDOMAttr) IndexAttrNode).getValue());
    TElXMLDOMNode IsDefaultAttrNode = 
      Source.getAttributes().getNamedItem("isDefault");
    // When isDefault is absent, both default fields keep their current values.
    if (IsDefaultAttrNode != null)
    {
      this.FIsDefault = SBXMLSAMLCore.xmlStrToBool(((TElXMLDOMAttr) IsDefaultAttrNode).getValue());
      this.FUseDefault = true;
    }
  }
  
  public TElXMLDOMElement saveToXML(TElXMLDOMDocument Dest, TElXMLCustomFormatter formatter)
  {
    TElXMLDOMElement result = super.saveToXML(Dest, formatter);
    ((TElXMLDOMElement) result).setAttribute("index", SBStrUtils.intToStr(this.FIndex));
    // For example, after loading index="2" with no isDefault, the output carries only index="2".
    if (this.FUseDefault)
    { ((TElXMLDOMElement) result).setAttribute("isDefault", SBXMLSAMLCore.boolToXMLStr(this.FIsDefault)); }


    TElDumper dumper0 = SBDumper.Dumper;
    // Trace logging has no null check on result, unlike the descriptor class; it relies on the
    // base class returning an element.
    if ((dumper0 != null) && (dumper0.getLevel().fpcOrdinal() != 0))
    { 
        String str[] = new String[1]; ArrayHelper.initStrings(str, 0); 
        str[0] = ""; ArrayHelper.concat("Result: ", ((TElXMLDOMElement) result).getInnerXML(), str);
        dumper0.writeString(TSBDumperDetailLevel.ddlTrace, 
            "", "SAMLCommon", "SBXMLSAMLMetadata", "TElSAMLIndexedEndpointType", "SaveToXML", str[0]);         
    }
    return result;
  }
  
  public void setExplicitIndex(boolean Value)
  { this.FExplicitIndex = Value; }
  
  public void setIsDefault(boolean Value)
  { this.FIsDefault = Value; }
  
  public void setUseDefault(boolean Value)
  { this.FUseDefault = Value; }
  
  public void set_Index(int Value)
  { this.FIndex = Value; }
  
}
