/*
 * Represents a SAML Response: a status response that also carries a list of assertions.
 * getInstance picks the response subclass from a document's root element name and returns it
 * empty, ready for loadFromXML. loadFromXML lets the base class parse first, then scans the direct
 * children for plain or encrypted assertions, giving each its own clone of the security handler.
 * saveToXML appends every stored assertion after the base output and then calls doAfterSave. The
 * assertion list is handed to freeList on clear and Destroy.
 */
package obnorix.SAMLCommon;

import app.crypto.support.ArrayHelper;

import obnorix.Base.ArrayList;
import obnorix.Base.SBDumper;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

public class TElSAMLResponseElement extends TElSAMLStatusResponseType 
{

  public static void fpc_init_typed_consts_helper() {
  }

  static {
    fpc_init_typed_consts_helper();
  }

  /**
   * The inherited FElementName is set to Response for this type.
   */
  public TElSAMLResponseElement()
  {
    this.FElementName = "Response";
  }
  /**
   * Holds assertion objects; cleanup passes the list to SBXMLSAMLCore.freeList.
   */
  protected ArrayList FAssertions = new ArrayList();
  
  private final void cleanup()
  {
    SBXMLSAMLCore.freeList(FAssertions);
  }
  
  /**
   * Returns a new, empty instance chosen by the root element's local name; the content still has
   * to be loaded. An unknown name returns null, and the namespace is not checked.
   */
  public static TElSAMLStatusResponseType getInstance(TElXMLDOMDocument doc)
  {
    TElXMLDOMElement root = doc.getDocumentElement();
    
    TElSAMLStatusResponseType result;
    
    Object temp;
    if (ArrayHelper.compareStrings(root.getLocalName(), "Response") == 0)
        temp = new TElSAMLResponseElement();
    else if (ArrayHelper.compareStrings(root.getLocalName(), "LogoutResponse") == 0)
        temp = new TElSAMLLogoutResponseElement();
    else if (ArrayHelper.compareStrings(root.getLocalName(), "ArtifactResponse") == 0)
        temp = new TElSAMLArtifactResponseElement();
    else if (ArrayHelper.compareStrings(root.getLocalName(), "NameIDMappingResponse") == 0)
        temp = new TElSAMLNameIDMappingResponseElement();
    else
        temp = null;
      
    result = (TElSAMLStatusResponseType)temp;
    
    return result;
  }
  
  public void Destroy()
  {
    cleanup();
    Object[] assertionsHolder = { FAssertions };
    SBUtils.freeAndNil(assertionsHolder);
    FAssertions = (ArrayList)assertionsHolder[0];
    super.Destroy();
  }
  
  /**
   * Stores the given reference and returns the result of add_2; the list is later passed to
   * freeList on clear and Destroy.
   */
  public final int addAssertion(TElSAMLAssertionType assertion)
  {
    return FAssertions.add_2(assertion);
  }
  
  public void clear()
  {
    cleanup();
    super.clear();
  }
  
  /**
   * An out-of-range index returns null instead of throwing; with 2 assertions, index 2 gives null.
   */
  public final TElSAMLAssertionType getAssertion(int Index)
  {
    return !(Index < 0) && FAssertions.getCount() > Index ? (TElSAMLAssertionType)FAssertions.getItem(Index) : null;
  }
  
  public final int getAssertionCount()
  {
    return FAssertions.getCount();
  }
  
  public final ArrayList getAssertions()
  {
    return FAssertions;
  }
  
  /**
   * The base class parses the element first; after that, only direct children are scanned, not
   * deeper descendants.
   */
  public void loadFromXML(TElXMLDOMElement elem)
  {
    super.loadFromXML(elem);
    
    String ns = "urn:oasis:names:tc:SAML:2.0:assertion";
    
    TElXMLDOMNode node = elem.getFirstChild();
    
    while (node != null)
    {
        if (node instanceof TElXMLDOMElement)
        {
            // Elements in any other namespace are skipped, and so are assertion-namespace elements
            // other than Assertion and EncryptedAssertion.
            if (ArrayHelper.compareStrings(node.getNamespaceURI(), ns) == 0)
            {
                TElSAMLAssertionElement curr;
                
                Object temp;
                if (ArrayHelper.compareStrings(node.getLocalName(), "Assertion") == 0)
                    temp = new TElSAMLAssertionElement();
                else if (ArrayHelper.compareStrings(node.getLocalName(), "EncryptedAssertion") == 0)
                    temp = new TElSAMLEncryptedAssertionElement();
                else
                    temp = null;
                
                curr = (TElSAMLAssertionElement)temp;
                if (curr != null)
                {
                    // Each assertion gets a separate clone of the handler, marked with
                    // setOwnHandler(true), rather than sharing the response's handler.
                    if (FHandler != null)
                    {
                        curr.setHandler((TElSAMLSecurityHandler)FHandler.clone_2());
                        curr.setOwnHandler(true);
                    }
                    
                    // If loading throws, the assertion is never added, so the list holds only
                    // assertions that loaded.
                    curr.loadFromXML((TElXMLDOMElement)node);
                    FAssertions.add_2(curr);
                }
            }
        }
        
        node = node.getNextSibling();
    }
  }
  
  /**
   * An index outside the list is ignored without error.
   */
  public final void removeAssertion(int Index)
  {
    if (Index >= 0 && FAssertions.getCount() > Index)
        FAssertions.removeAt(Index);
  }
  
  public TElXMLDOMElement saveToXML(TElXMLDOMDocument doc, TElXMLCustomFormatter format)
  {
    TElXMLDOMElement e;
    
    e = super.saveToXML(doc, format);
    
    // Assertions are written after the base children, in list order.
    for (int index = 0, last = FAssertions.getCount() - 1;  (index <= last); index++)
    {
        int i = index;
        e.appendChild(((TElSAMLAssertionType)FAssertions.getItem(i)).saveToXML(doc, format));
    }
    
    // doAfterSave runs only after every assertion has been appended, so it sees the complete
    // element.
    this.doAfterSave(doc, e);
    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && e != null)
    {
        String[] message = new String[1];
        ArrayHelper.allocate(message, 0);
        message[0] = "";
        ArrayHelper.concat(message, "Result: ", e.getInnerXML());
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "SAMLCommon", "SBXMLSAMLProtocol", "TElSAMLResponseElement", "SaveToXML", message[0]);
    }
    
    return e;
  }
  
}
