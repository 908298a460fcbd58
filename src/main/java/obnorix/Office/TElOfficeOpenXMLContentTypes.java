/*
 * Models the content-types part as a Types element in the content-types namespace, holding a list
 * of Default entries and a list of Override entries. loadFromXML clears both lists, checks the
 * root name and namespace, then walks the direct children and appends each Default or Override it
 * loads to its list. saveToXML builds a new Types element and appends all Defaults, then all
 * Overrides, through the formatter. The modified state combines this object's own flag with each
 * item's flag.
 */
package obnorix.Office;

import obnorix.Base.SBUtils;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

public class TElOfficeOpenXMLContentTypes extends TElOfficeOpenXMLElement
{
  TElOfficeOpenXMLDefaultList   FDefaults;
  TElOfficeOpenXMLOverrideList  FOverrides;

public TElOfficeOpenXMLContentTypes()
{
  super();
  FDefaults = new TElOfficeOpenXMLDefaultList();
  FOverrides = new TElOfficeOpenXMLOverrideList();
}

public void  clear() 
{
  super.clear();
  FDefaults.clear();
  FOverrides.clear();
}

public void  Destroy() 
{
  Object[] DefaultsRef = {FDefaults};
  SBUtils.freeAndNil(DefaultsRef);
  FDefaults = (TElOfficeOpenXMLDefaultList) DefaultsRef[0];
  Object[] OverridesRef = {FOverrides};
  SBUtils.freeAndNil(OverridesRef);
  FOverrides = (TElOfficeOpenXMLOverrideList) OverridesRef[0];
  super.Destroy();
}

public TElOfficeOpenXMLDefaultList  getDefaults() 
{
  return FDefaults;
}

public boolean  getIsModified() 
{
  boolean result = super.getIsModified();
  if (!result)
  {
    // The items are checked only when the own flag is clear, and the first modified item ends the
    // search; for example, with clean Defaults and a modified second Override, it returns true on
    // reaching that Override.
    for (int i = 0; i <= FDefaults.getCount() - 1; i ++)
    {
      if (FDefaults.getDefault(i).getIsModified())
      {
        result = true;
        return result;
      }
    }
    for (int i = 0; i <= FOverrides.getCount() - 1; i ++)
    {
      if (FOverrides.getOverride(i).getIsModified())
      {
        result = true;
        return result;
      }
    }
  }
  return result;
}

public TElOfficeOpenXMLOverrideList  getOverrides() 
{
  return FOverrides;
}

public TElXMLDOMElement  saveToXML(TElXMLDOMDocument Document, TElXMLCustomFormatter Formatter) 
{
  if (Document == null)
    throw new EElOfficeXMLError(734212, "No XML document available");
  TElXMLDOMElement  Types = Document.createElementNS("http://schemas.openxmlformats.org/package/2006/content-types", "Types");
  // Records the new element as this object's XML element, replacing any element kept from an
  // earlier load.
  FXMLElement = Types;
  // All Defaults go before any Override, so a load followed by a save regroups children that were
  // interleaved in the input.
  for (int i = 0; i <= FDefaults.getCount() - 1; i ++)
    TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, Formatter, Types, FDefaults.getDefault(i), Document);
  for (int i = 0; i <= FOverrides.getCount() - 1; i ++)
    TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, Formatter, Types, FOverrides.getOverride(i), Document);
  return Types;
}

public  void loadFromXML(TElXMLDOMElement Element) 
{
  // Clearing comes before the checks, so a null or wrong element still empties both lists before
  // the error is thrown.
  this.clear();
  if (Element == null)
    throw new EElOfficeXMLParseError(734211, "No XML element available");
  if ((Element instanceof TElXMLDOMElement) && (Element.getLocalName().equals("Types") && Element.getNamespaceURI().equals("http://schemas.openxmlformats.org/package/2006/content-types")))
    FXMLElement = (TElXMLDOMElement) Element;
  else
  {
    throw new EElOfficeXMLParseError(734210, "Invalid XML element");
  }
  TElXMLDOMNode VChildNode = Element.getFirstChild();
  while (VChildNode != null)
  {
    // Children are matched by local name only, without checking their namespace; text, comments
    // and elements with other names are skipped.
    if ((VChildNode.getNodeType() == org.w3c.dom.Node.ELEMENT_NODE) && (VChildNode.getLocalName().equals("Default")))
    {
      TElOfficeOpenXMLDefault Default = new TElOfficeOpenXMLDefault();
      try
      {
        Default.loadFromXML((TElXMLDOMElement) VChildNode);
        FDefaults.add(Default);
      }
      catch (Throwable e)
      {
        // the list owns the item once added; free it only when loading fails
        Object[] DefaultRef = {Default};
        SBUtils.freeAndNil(DefaultRef);
        // Items loaded before the failure stay in their lists, so a failed load can leave a partly
        // filled object.
        throw e;
      }
    }
    else if ((VChildNode.getNodeType() == org.w3c.dom.Node.ELEMENT_NODE) && (VChildNode.getLocalName().equals("Override")))
    {
      TElOfficeOpenXMLOverride Override = new TElOfficeOpenXMLOverride();
      try
      {
        Override.loadFromXML((TElXMLDOMElement) VChildNode);
        FOverrides.add(Override);
      }
      catch (Throwable e)
      {
        Object[] OverrideRef = {Override};
        SBUtils.freeAndNil(OverrideRef);
        throw e;
      }
    }
    VChildNode = VChildNode.getNextSibling();
  }
}

public void  setIsModified(boolean Value) 
{
  super.setIsModified(Value);
  // Setting true marks only this object, while setting false also clears every item's flag, so no
  // item keeps getIsModified returning true.
  if (!Value)
  {
    for (int i = 0; i <= FDefaults.getCount() - 1; i ++)
      FDefaults.getDefault(i).setIsModified(false);
    for (int i = 0; i <= FOverrides.getCount() - 1; i ++)
      FOverrides.getOverride(i).setIsModified(false);
  }
}


}
