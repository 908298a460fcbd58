/*
 * Maps a SAML 2.0 metadata AuthnAuthorityDescriptor onto three collections: endpoint objects for
 * AuthnQueryService, endpoint objects for AssertionIDRequestService, and NameIDFormat strings.
 * loadFromXML lets the role-descriptor base read the common part, then queries each child kind in
 * the metadata namespace and appends what it finds. saveToXML mirrors this by extending the base
 * element with children in the same order. Both directions require at least one AuthnQueryService.
 * cleanup empties the collections for both clear and Destroy, and Destroy runs it before releasing
 * the containers themselves.
 */
package obnorix.SAMLCommon;

import app.crypto.support.ArrayHelper;

import obnorix.Base.ArrayList;
import obnorix.Base.SBDumper;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLNamespaceMap;
import obnorix.XML.TElXMLNodeSet;

public class TElSAMLAuthnAuthorityDescriptorElement extends TElSAMLRoleDescriptorElement
{
    /**
     * Holds TElSAMLAuthnQueryServiceElement instances created during load; cleanup hands them to
     * freeList, so this object owns its entries.
     */
    protected ArrayList FAuthnQueryServices;
  protected ArrayList FAssertionIDRequestServices;
  /**
   * Plain text values of NameIDFormat children, kept in document order.
   */
  protected TElStringList /* of String */ FNameIDFormats;

  private final void cleanup()
  {
    // The entries are released here but the list objects survive, so clear leaves the element
    // reusable; Destroy frees the containers afterwards.
    SBXMLSAMLCore.freeList(FAuthnQueryServices);
    SBXMLSAMLCore.freeList(FAssertionIDRequestServices);
    FNameIDFormats.clear();
  }

  public TElSAMLAuthnAuthorityDescriptorElement()
  {
    super();
    FElementName = "AuthnAuthorityDescriptor";
    FAuthnQueryServices = new ArrayList();
    FAssertionIDRequestServices = new ArrayList();
    FNameIDFormats = new TElStringList();
  }

  @Override
  public void Destroy()
  {
    cleanup();

    {
        // The one-slot array lets freeAndNil act on the field; reading ref[0] back stores whatever
        // it leaves there, so the field does not keep its old reference.
        Object[] ref = {FAuthnQueryServices};
        SBUtils.freeAndNil(ref);
        FAuthnQueryServices = (ArrayList)ref[0];
    }

    {
        Object[] ref = {FAssertionIDRequestServices};
        SBUtils.freeAndNil(ref);
        FAssertionIDRequestServices = (ArrayList)ref[0];
    }

    {
        Object[] ref = {FNameIDFormats};
        SBUtils.freeAndNil(ref);
        FNameIDFormats = (TElStringList)ref[0];
    }
    super.Destroy();
  }

  @Override
  public void clear()
  {
    cleanup();
    super.clear();
  }

  public ArrayList getAssertionIDRequestServices()
  {
    return FAssertionIDRequestServices;
  }

  public ArrayList getAuthnQueryServices()
  {
    return FAuthnQueryServices;
  }

  public TElStringList /* of String */  getNameIDFormats()
  {
    return FNameIDFormats;
  }

  @Override
  public void loadFromXML(TElXMLDOMElement aElement)
  {
    // The base class handles the shared role-descriptor content before the type-specific children
    // are read.
    super.loadFromXML(aElement);
    TElXMLNamespaceMap aMap = new TElXMLNamespaceMap();
    
    TElXMLNodeSet aSet = null;
    try
    {
      // The prefix is bound only inside this map, so the query matches by namespace URI rather
      // than by the prefix used in the source document.
      aMap.addNamespace("md", "urn:oasis:names:tc:SAML:2.0:metadata");
      aSet = aElement.selectNodes("md:AuthnQueryService", aMap);
      if (aSet != null)
      {
        TElSAMLEndpointType aChild = null;
        // With an empty set i_end is -1 and the loop body never runs; with three nodes it walks
        // indices 0 to 2.
        int i_end = aSet.getCount() - 1;
        for(int i=0; i<=i_end; i++)
        {
          aChild = new TElSAMLAuthnQueryServiceElement();
          aChild.loadFromXML((TElXMLDOMElement)(Object)aSet.getNode(i));
          FAuthnQueryServices.add_2(aChild);
        }
      }
    }
    finally
    {
        {
            // Runs even when a child load throws, so the node set and namespace map are freed on
            // every exit path.
            Object[] ref = {aSet};
            SBUtils.freeAndNil(ref);
            aSet = (TElXMLNodeSet)ref[0];
        }

        {
            Object[] ref = {aMap};
            SBUtils.freeAndNil(ref);
            aMap = (TElXMLNamespaceMap)ref[0];
        }

    }

    // The check comes after the query, so a descriptor with zero AuthnQueryService children fails
    // with 725009 even though the base part loaded.
    if (FAuthnQueryServices.getCount() < 1)
    	throw new EElSAMLError(725009, "Invalid XML element.");

    aMap = new TElXMLNamespaceMap();
    
    try
    {
      aMap.addNamespace("md", "urn:oasis:names:tc:SAML:2.0:metadata");
      // AssertionIDRequestService is optional; zero matches leave the list unchanged and raise no
      // error.
      aSet = aElement.selectNodes("md:AssertionIDRequestService", aMap);
      if (aSet != null)
      {
        TElSAMLEndpointType aChild = null;
        int i_end = (aSet.getCount() - 1);
        for(int i=0; i<=i_end; i++)
        {
          aChild = new TElSAMLAssertionIDRequestServiceElement();
          aChild.loadFromXML((TElXMLDOMElement)(Object)aSet.getNode(i));
          FAssertionIDRequestServices.add_2(aChild);
        }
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
            Object[] ref = {aMap};
            SBUtils.freeAndNil(ref);
            aMap = (TElXMLNamespaceMap)ref[0];
        }

    }

    aMap = new TElXMLNamespaceMap();

    try
    {
      aMap.addNamespace("md", "urn:oasis:names:tc:SAML:2.0:metadata");
      aSet = aElement.selectNodes("md:NameIDFormat", aMap);
      if (aSet != null)
      {
        int i_end = (aSet.getCount() - 1);
        for(int i=0; i<=i_end; i++)
          FNameIDFormats.add(((TElXMLDOMElement)(Object)aSet.getNode(i)).getTextContent());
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
            Object[] ref = {aMap};
            SBUtils.freeAndNil(ref);
            aMap = (TElXMLNamespaceMap)ref[0];
        }

    }

  }

  @Override
  public TElXMLDOMElement saveToXML(TElXMLDOMDocument aDocument, TElXMLCustomFormatter aFormatter)
  {
    TElXMLDOMElement result = super.saveToXML(aDocument, aFormatter);

    // The base element already exists at this point, but throwing means the caller never receives
    // it.
    if (FAuthnQueryServices.getCount() < 1)
      throw new EElSAMLError(725009, "Invalid XML element.");

    int i_end = FAuthnQueryServices.getCount() - 1;
    for(int i=0; i<=i_end; i++)
      result.appendChild(((TElSAMLElement)(Object)FAuthnQueryServices.getItem(i)).saveToXML(aDocument));

    i_end = FAssertionIDRequestServices.getCount() - 1;
    for(int i=0; i<=i_end; i++)
      result.appendChild(((TElSAMLElement)(Object)FAssertionIDRequestServices.getItem(i)).saveToXML(aDocument));

    i_end = FNameIDFormats.getCount() - 1;
    for(int i=0; i<=i_end; i++)
    {
      // Each stored string becomes its own NameIDFormat element in the metadata namespace, written
      // after all endpoint children.
      TElXMLDOMElement aNode = SBXMLSAMLCore.createElementNS(aDocument, "urn:oasis:names:tc:SAML:2.0:metadata", "NameIDFormat");
      aNode.setTextContent(FNameIDFormats.getString(i));
      result.appendChild(aNode);
    }

    // Tracing happens only when a dumper is installed and its level ordinal is nonzero; the
    // message is "Result: " followed by the element's inner XML.
    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && result != null)
    {
      String[] aText = new String[1];
      ArrayHelper.initStrings(aText, 0);
      aText[0] = "";
      ArrayHelper.concat(aText, "Result: ", result.getInnerXML());
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "SAMLCommon", "SBXMLSAMLMetadata", "TElSAMLAuthnAuthorityDescriptorElement", "SaveToXML", aText[0]);
    }
    return result;
  }

static {
    fpc_init_typed_consts_helper();
}

public static void fpc_init_typed_consts_helper() {}
}
