/*
 * Holds a SAML RequestedAuthnContext: a comparison code, a list of reference strings and a ref
 * type telling whether those strings are class references (1) or declaration references (2).
 * loadFromXML clears the state, reads the optional Comparison attribute through strToComparison,
 * and collects AuthnContextClassRef texts; only if there are none does it fall back to
 * AuthnContextDeclRef texts. saveToXML does the reverse: it writes Comparison through
 * comparisonToStr and emits one child per list string, with the child name picked by the ref type.
 * The three fields are shared by both directions, and clear and Destroy reset them through
 * cleanup.
 */
package obnorix.SAMLCommon;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMAttr;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;
import obnorix.XML.TElXMLNamespaceMap;
import obnorix.XML.TElXMLNodeSet;

public class TElSAMLRequestedAuthnContextElement extends TElSAMLElement 
{

  public static void fpc_init_typed_consts_helper() {
  }

  static {
    fpc_init_typed_consts_helper();
  }

  /**
   * Reference values, one per child element's text content, kept in document order; owned by this
   * object and freed in Destroy.
   */
  protected TElStringList FList = new TElStringList();
  /**
   * Comparison code: 0 means unset, so no attribute is written; 1 to 4 stand for exact, minimum,
   * maximum and better.
   */
  protected short FComparison = (short)0;
  /**
   * Kind of child element the list holds: 1 for AuthnContextClassRef, 2 for AuthnContextDeclRef;
   * any other value makes saveToXML throw.
   */
  protected short FRefType = (short)0;
  
  /**
   * Empties the list but keeps the list object, so the element can be reloaded after clear.
   */
  private final void cleanup()
  {
    FList.clear();
    FComparison = (short)0;
    FRefType = (short)0;
  }
  
  public void Destroy()
  {
    // cleanup must run while FList still exists, because it calls FList.clear; the holder array
    // lets freeAndNil replace the reference, which is then copied back into the field.
    cleanup();
    Object[] listHolder = { FList };
    SBUtils.freeAndNil(listHolder);
    FList = (TElStringList)listHolder[0];
    super.Destroy();
  }
  
  public void clear()
  {
    cleanup();
    super.clear();
  }
  
  /**
   * Turns a comparison code into attribute text; any code outside 1 to 4, including 0, leaves the
   * result empty.
   */
  public final String comparisonToStr(short v)
  {
    String result = "";
    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
    {
        String[] message = new String[1];
        ArrayHelper.allocate(message, 0);
        message[0] = "";
        ArrayHelper.concat(message, "C: ", SBStrUtils.intToStr((int)v));
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "SAMLCommon", "SBXMLSAMLProtocol", "TElSAMLRequestedAuthnContextElement", "ComparisonToStr", message[0]);
    }
    
    // For example, v = 2 gives "minimum" and v = 7 gives "".
    switch (v)
    {
      case 1:
      {
        result = "exact";
      }
      break;
      case 2:
      {
        result = "minimum";
      }
      break;
      case 3:
      {
        result = "maximum";
      }
      break;
      case 4:
      {
        result = "better";
      }
      break;
    }
    
    return result;
  }
  
  public short getComparison()
  {
    return FComparison;
  }
  
  public TElStringList getList()
  {
    return FList;
  }
  
  public short getRefType()
  {
    return FRefType;
  }
  
  /**
   * Requires a non-null element whose local name is RequestedAuthnContext; its namespace is not
   * checked.
   */
  public void loadFromXML(TElXMLDOMElement elem)
  {
    if (elem == null)
    {
        throw new EElSAMLError(725003, "No XML element available.");
    }
    
    if (ArrayHelper.compareStrings(elem.getLocalName(), "RequestedAuthnContext") != 0)
    {
        throw new EElSAMLError(725009, "Invalid XML element.");
    }
    
    // Clearing first matters: stale list entries would make the count checks below pass and keep
    // an old ref type.
    this.clear();
    
    FXMLElement = elem;
    
    // The attribute is optional; when it is absent FComparison stays 0, and an unknown value
    // throws from strToComparison.
    TElXMLDOMNode attr = elem.getAttributes().getNamedItem("Comparison");
    
    if (attr != null)
    {
        FComparison = strToComparison(((TElXMLDOMAttr)attr).getValue());
    }
        
    TElXMLNamespaceMap map = new TElXMLNamespaceMap();
    TElXMLNodeSet res = null;
    
    try
    {
        map.addNamespace("saml", "urn:oasis:names:tc:SAML:2.0:assertion");
        
        // The saml prefix is bound to the assertion namespace so that only children in that
        // namespace match.
        res = elem.selectNodes("saml:AuthnContextClassRef", map);
        
        if (res != null)
        {
            for (int index = 0, last = res.getCount() - 1;  (index <= last); index++)
            {
                int i = index;
                FList.add(((TElXMLDOMElement)res.getNode(i)).getTextContent());
            }
        }
            
        // The ref type becomes 1 only when at least one class reference was found.
        if (FList.getCount() > 0)
        {
            FRefType = (short)1;
        }
    }
    finally
    {
        // Both the node set and the namespace map are freed even if the selection throws.
        Object[] resHolder = { res };
        SBUtils.freeAndNil(resHolder);
        res = (TElXMLNodeSet)resHolder[0];
        Object[] mapHolder = { map };
        SBUtils.freeAndNil(mapHolder);
        map = (TElXMLNamespaceMap)mapHolder[0];
    }
    
    // Declaration references are read only when no class references exist, so if both kinds are
    // present the declaration references are ignored.
    if (FRefType == (short)0)
    {
        map = new TElXMLNamespaceMap();
        
        try
        {
            map.addNamespace("saml", "urn:oasis:names:tc:SAML:2.0:assertion");
            
            res = elem.selectNodes("saml:AuthnContextDeclRef", map);
            
            if (res != null)
            {
                for (int index = 0, last = res.getCount() - 1;  (index <= last); index++)
                {
                    int i = index;
                    FList.add(((TElXMLDOMElement)res.getNode(i)).getTextContent());
                }
            }
                
            if (FList.getCount() > 0)
            {
                FRefType = (short)2;
            }
        }
        finally
        {
            Object[] resHolder = { res };
            SBUtils.freeAndNil(resHolder);
            res = (TElXMLNodeSet)resHolder[0];
            Object[] mapHolder = { map };
            SBUtils.freeAndNil(mapHolder);
            map = (TElXMLNamespaceMap)mapHolder[0];
        }
    }
        
    // An element with neither kind of reference is rejected, although FXMLElement and FComparison
    // have already been set by this point.
    if (FRefType == (short)0)
    {
        throw new EElSAMLError(725009, "Invalid XML element.");
    }
  }
  
  public TElXMLDOMElement saveToXML(TElXMLDOMDocument doc, TElXMLCustomFormatter format)
  {
    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && doc != null)
    {
        String[] message = new String[1];
        ArrayHelper.allocate(message, 0);
        message[0] = "";
        ArrayHelper.concat(message, "Document: ", doc.getInnerXML());
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "SAMLCommon", "SBXMLSAMLProtocol", "TElSAMLRequestedAuthnContextElement", "SaveToXML", message[0]);
    }
    
    TElXMLDOMElement result = null;
    
    
    try
    {
        // The parent element goes in the protocol namespace, while its children go in the
        // assertion namespace.
        result = (TElXMLDOMElement)SBXMLSAMLCore.createElementNS(doc, "urn:oasis:names:tc:SAML:2.0:protocol", "RequestedAuthnContext");
        
        // For example, FComparison = 3 writes Comparison="maximum"; a nonzero code outside 1 to 4
        // writes an empty attribute value.
        if (FComparison != (short)0)
        {
            result.setAttribute("Comparison", comparisonToStr(FComparison));
        }
        
        String eln;
        
        // A ref type other than 1 or 2 throws before any child is added, and the catch below frees
        // the partly built element.
        switch (FRefType)
        {
          case 1:
          {
            eln = "AuthnContextClassRef";
          }
          break;
          case 2:
          {
            eln = "AuthnContextDeclRef";
          }
          break;
          default:
          {
            throw new EElSAMLError(725009, "Invalid XML element.");
          }
        }
        
        // Writes one child per list string in list order; an empty list with a valid ref type
        // yields an element with no children.
        for (int index = 0, last = FList.getCount() - 1;  (index <= last); index++)
        {
            int i = index;
            TElXMLDOMElement e = (TElXMLDOMElement)SBXMLSAMLCore.createElementNS(doc, "urn:oasis:names:tc:SAML:2.0:assertion", eln);
            e.setTextContent(FList.getString(i));
            result.appendChild(e);
        }
            
        String[] elnHolder = new String[1];
        ArrayHelper.allocate(elnHolder,0);
        elnHolder[0] = eln;
        SBUtils.releaseString(elnHolder);
    }
    catch (Throwable error)
    {
        // the element is released only when building it failed
        Object[] resultHolder = { (Object)result };
        SBUtils.freeAndNil(resultHolder);
        result = (TElXMLDOMElement)resultHolder[0];
        // The original error is rethrown unchanged after the partial element is released.
        throw error;
    }
    
    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && result != null)
    {
        String[] message = new String[1];
        ArrayHelper.allocate(message, 0);
        message[0] = "";
        ArrayHelper.concat(message, "Result: ", result.getInnerXML());
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "SAMLCommon", "SBXMLSAMLProtocol", "TElSAMLRequestedAuthnContextElement", "SaveToXML", message[0]);
    }
    
    return result;
  }
  
  /**
   * No range check: a nonzero value outside 1 to 4 later produces an empty Comparison attribute.
   */
  public void setComparison(short newValue)
  {
    FComparison = newValue;
  }
  
  /**
   * No range check: any value other than 1 or 2 makes a later saveToXML throw.
   */
  public void setRefType(short newValue)
  {
    FRefType = newValue;
  }
  
  /**
   * Parses the Comparison attribute text; it never returns 0, since any string other than the four
   * known values throws.
   */
  public final short strToComparison(String s)
  {
    short result = 0;
    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
    {
        String[] message = new String[1];
        ArrayHelper.allocate(message, 0);
        message[0] = "";
        ArrayHelper.concat(message, "S: ", s);
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "SAMLCommon", "SBXMLSAMLProtocol", "TElSAMLRequestedAuthnContextElement", "StrToComparison", message[0]);
    }
    
    if (SBStrUtils.stringEquals(s, "exact"))
        result = (short)1;
    else
    if (SBStrUtils.stringEquals(s, "minimum"))
        result = (short)2;
    else
    if (SBStrUtils.stringEquals(s, "maximum"))
        result = (short)3;
    else
    if (SBStrUtils.stringEquals(s, "better"))
        result = (short)4;
    else
    {
        throw new EElSAMLError("Invalid attribute value");
    }
    
    return result;
  }
  
}
