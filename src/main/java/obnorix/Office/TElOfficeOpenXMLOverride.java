/*
 * Models one Override entry of the OPC content-types part, which pairs a part name with a content
 * type. loadFromXML clears the object, checks that the element is Override in the content-types
 * namespace, then reads both attributes and remembers the node. saveToXML creates a fresh element
 * in that namespace and writes both attributes back. The setters mark the object modified, and
 * clear resets both values to the empty XML string.
 */
package obnorix.Office;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBUtils;
import obnorix.XML.SBXMLDefs;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;

public class TElOfficeOpenXMLOverride extends TElOfficeOpenXMLElement
{
  String FPartName;
  String FContentType;

  public void Destroy()
  {
    {
      // Each string passes through a one-element array so releaseString can replace the reference
      // before it is stored back.
      final String[] partNameStore = new String[1];
      ArrayHelper.initializeArray(partNameStore, 0);
      partNameStore[0] = FPartName;
      SBUtils.releaseString(partNameStore);
      FPartName = partNameStore[0];
    }
    {
      final String[] contentTypeStore = new String[1];
      ArrayHelper.initializeArray(contentTypeStore, 0);
      contentTypeStore[0] = FContentType;
      SBUtils.releaseString(contentTypeStore);
      FContentType = contentTypeStore[0];
    }
    super.Destroy();
  }

  public void clear()
  {
    super.clear();
    this.FContentType = SBXMLDefs.EmptyXMLString;
    this.FPartName = SBXMLDefs.EmptyXMLString;
  }

  public void loadFromXML(TElXMLDOMElement node)
  {
    // Clearing comes before the null check, so a load that throws still leaves both fields empty.
    clear();
    if (null == node)
      throw new EElOfficeXMLParseError(734211,"No XML element available");
    int flags = ArrayHelper.flags;
    // An element with any other local name or namespace is rejected with error 734210 before any
    // attribute is read.
    if (!(node instanceof TElXMLDOMElement) || !node.getLocalName().equals("Override") || !node.getNamespaceURI().equals("http://schemas.openxmlformats.org/package/2006/content-types"))
      throw new EElOfficeXMLParseError(734210,"Invalid XML element");
    // The source node is remembered, and a later saveToXML overwrites it with the element that
    // method creates.
    this.FXMLElement = node;
    this.FPartName = node.getAttribStrings("PartName");
    this.FContentType = node.getAttribStrings("ContentType");
  }

  public TElXMLDOMElement saveToXML(TElXMLDOMDocument doc, TElXMLCustomFormatter formatter)
  {
    if (null == doc)
      throw new EElOfficeXMLError(734212,"No XML document available");
    TElXMLDOMElement result = null;
    result = doc.createElementNS("http://schemas.openxmlformats.org/package/2006/content-types","Override");
    this.FXMLElement = result;
    // Both attributes are always written, even when they hold the empty string.
    result.setAttribStrings("PartName",this.FPartName);
    result.setAttribStrings("ContentType",this.FContentType);
    return result;
  }

  public final void setContentType(String value)
  {
    this.FContentType = value;
    this.FModified = true;
  }

  public final void setPartName(String value)
  {
    this.FPartName = value;
    this.FModified = true;
  }

  public String getContentType()
  {
    return FContentType;
  }

  public String getPartName()
  {
    return FPartName;
  }

  public  static void fpc_init_typed_consts_helper()
  {
  }
  static
  {
    fpc_init_typed_consts_helper();
  }

  public TElOfficeOpenXMLOverride()
  {
    super();
    FPartName = SBXMLDefs.EmptyXMLString;
    FContentType = SBXMLDefs.EmptyXMLString;
  }

}
