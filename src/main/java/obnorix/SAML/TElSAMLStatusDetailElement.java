/*
 * Keeps an ordered list of SAML child elements for a status detail and converts it to and from a
 * StatusDetail XML element. loadFromXML clears the object, then wraps each element child in a
 * plain TElSAMLElement and appends it. saveToXML writes the StatusDetail element and appends each
 * child's output in list order. assign makes a deep copy: it builds a new element for each item in
 * the source. The list owns its items: cleanup frees them and empties the list, and Destroy then
 * also releases the list.
 */
package obnorix.SAML;

import obnorix.Base.ArrayList;
import obnorix.Base.SBDumper;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

//
//  StatusDetail element
//
public class TElSAMLStatusDetailElement extends TElSAMLElement {
  /**
   * Owns the child elements. Indexes start at 0 and follow insertion order.
   */
  protected ArrayList FList = new ArrayList();
  
  static {
    fpc_init_typed_consts_helper();
  }
  
  /**
   * stop is count - 1, so with 3 items i runs 0, 1, 2, and with an empty list stop is -1 and the
   * loop body never runs. Each item goes to freeAndNil through a one-element array that the helper
   * can overwrite.
   */
  private final void cleanup() {
      {
        int stop = FList.getCount() - 1;
        int i = -1;
        if (stop >= 0) do {
            i++;
            Object[] ref = { (TElSAMLElement) FList.getItem(i) };
            SBUtils.freeAndNil(ref);
            TElSAMLElement e = (TElSAMLElement) ref[0];
            ;
        } while (stop > i);
      }
    FList.clear();
  }
  
  public static void fpc_init_typed_consts_helper() {
  }
  
  @Override
  public void Destroy() {
    // The children are freed before the list that holds them is released.
    cleanup();
    Object[] ref = { FList };
    SBUtils.freeAndNil(ref);
    FList = (ArrayList) ref[0];
    super.Destroy();
  }
  
  public final int addElement(TElSAMLElement m) {
    // The element is stored as given, so this object frees it later on clear, assign or Destroy.
    return FList.add_2(m);
  }
  
  @Override
  public void assign(TElSAMLElement src) {
    {
      if (!(src instanceof TElSAMLStatusDetailElement))
        throw new EElSAMLError("Invalid type cast");
    }
    super.assign(src);
    
    // The old children are freed first, so afterwards the list holds only copies of the source's
    // items.
    cleanup();
    
    TElSAMLStatusDetailElement sSrc = (TElSAMLStatusDetailElement) src;
    {
      int stop = sSrc.FList.getCount() - 1;
      int i = -1;
      if (stop >= 0) do {
          i++;
          // Each copy is a plain TElSAMLElement, whatever the source item's type was, and it is
          // filled through its assign.
          TElSAMLElement item = new TElSAMLElement();
          item.assign((TElSAMLElement) sSrc.FList.getItem(i));
          FList.add_2(item);
      } while (stop > i);
    }
  }
  
  @Override
  public void clear() {
    cleanup();
    super.clear();
  }
  
  public final TElSAMLElement getElement(int idx) {
    // An index outside 0..count-1 returns null instead of throwing. For example, idx 2 with 2
    // items gives null.
    if ((idx < 0) || (FList.getCount() <= idx))
      return null;
    
    return (TElSAMLElement) FList.getItem(idx);
  }
  
  public final int getElementCount() {
    return FList.getCount();
  }
  
  public final void removeElement(int idx) {
    // An index outside the range is silently ignored.
    if ((idx < 0) || (FList.getCount() <= idx))
      return;
    
    FList.removeAt(idx);
  }
  
  @Override
  public TElXMLDOMElement saveToXML(TElXMLDOMDocument doc, TElXMLCustomFormatter xmlFormatter) {
    TElXMLDOMElement xmlElement = null;
    
    {
      // The trace is written only when a dumper exists, its level ordinal is not 0, and doc is
      // non-null.
      if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) && (doc != null)) {
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "",
          "SAMLCommon", "SBXMLSAMLProtocol", "TElSAMLStatusDetailElement", "SaveToXML", "Document: " + doc.getInnerXML());
      }
    }
    
    // The element is always created in the SAML 2.0 protocol namespace, with FCustomPrefix.
    xmlElement = SBXMLSAMLCore.createElementNS(doc, "urn:oasis:names:tc:SAML:2.0:protocol", "StatusDetail", FCustomPrefix);
    
    {
      int stop = FList.getCount() - 1;
      int i = -1;
      if (stop >= 0) do {
          i++;
          // Each child serialises itself into the same doc, and its result is appended in list
          // order.
          xmlElement.appendChild(((TElSAMLElement) FList.getItem(i)).saveToXML(doc, xmlFormatter));
      } while (stop > i);
    }
    
    {
      if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) && (xmlElement != null)) {
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "",
          "SAMLCommon", "SBXMLSAMLProtocol", "TElSAMLStatusDetailElement", "SaveToXML", "Result: " + xmlElement.getInnerXML());
      }
    }
    
    return xmlElement;
  }
  
  @Override
  public void loadFromXML(TElXMLDOMElement xmlElement) {
    if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) && (xmlElement != null)) {
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "",
        "SAMLCommon", "SBXMLSAMLProtocol", "TElSAMLStatusDetailElement", "LoadFromXML", "Element: " + xmlElement.getInnerXML());
    }
    
    // checking
    if (xmlElement == null)
      throw new EElSAMLError(725003, "No XML element available.");
    
    if (!xmlElement.getLocalName().equals("StatusDetail"))
      throw new EElSAMLError(725009, "Invalid XML element.: the element name is " + xmlElement.getLocalName() + ", expected: StatusDetail");
    
    // clear frees the old children and resets the base state before the new source element is
    // stored.
    clear();
    FXMLElement = xmlElement;
    
    // other details
    for (TElXMLDOMNode node = xmlElement.getFirstChild(); node != null; node = node.getNextSibling()) {
      // Only element nodes become children. Text, comments and other node kinds are skipped.
      if((node instanceof TElXMLDOMElement)) {
        TElSAMLElement element = new TElSAMLElement();
        element.loadFromXML((TElXMLDOMElement)node);
        
        FList.add_2(element);
      }
    }
  }
}
