/*
 * Reads and writes a SAML 2.0 metadata EntitiesDescriptor, a group that holds EntityDescriptor
 * children and, recursively, further EntitiesDescriptor groups in one list. loadFromXML validates
 * the element, clears state, checks any enveloped signature through the signature handler, then
 * reads attributes, foreign-namespace extensions and child descriptors, and rejects a group with
 * no children. saveToXML rebuilds the element the other way round and signs it last, after every
 * child is appended. cleanup is shared by clear and Destroy, and loadFromXML relies on clear to
 * discard the previous load.
 */
package obnorix.SAML;

import app.crypto.support.ArrayHelper;

import java.util.Date;

import obnorix.Base.ArrayList;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.Security.TElXMLSignature;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMAttr;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;
import obnorix.XML.TElXMLNamespaceMap;
import obnorix.XML.TElXMLNodeSet;

public class TElSAMLEntitiesDescriptorElement extends TElSAMLMetadataRootElement
{
  /**
   * Set by loadFromXML when a Signature child exists, or by setSigned; saveToXML signs only when
   * it is true.
   */
  protected boolean FSigned;
  protected String FElementName = "EntitiesDescriptor";

  protected String FID = SBStrUtils.EmptyString;
  protected Date FValidUntil = SBDateUtils.emptyDateTime();
  protected String FCacheDuration = SBStrUtils.EmptyString;
  /**
   * Null until a Signature child is loaded.
   */
  protected TElXMLSignature FSignature = null;
  protected ArrayList FExtensions = new ArrayList();
  protected String FName = SBStrUtils.EmptyString;
  /**
   * Holds both TElSAMLEntityDescriptorElement and nested TElSAMLEntitiesDescriptorElement items,
   * so callers must check each item's type.
   */
  protected ArrayList FEntities = new ArrayList();

  @Override
  public void loadFromXML(TElXMLDOMElement elem)
  {
    final String _CallInfo = "Element: ";
    final String _CallInfo1 = "md:EntityDescriptor";
    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
    {
      if (elem != null)
      {
        String[] _msg = new String[]{""};
        ArrayHelper.concat(_CallInfo, elem.getInnerXML(), _msg);
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "SAMLCommon", "SBXMLSAMLMetadata", "TElSAMLEntitiesDescriptorElement", "LoadFromXML", _msg[0]);
      }
    }

    if (elem == null)
      throw new EElSAMLError(725003, "No XML element available.");

    if (!elem.getLocalName().equals(FElementName))
      throw new EElSAMLError(725009, "Invalid XML element.");

    clear();
    FXMLElement = elem;

    TElXMLDOMNode nd;

    // The signature check runs before any attribute or child is read, so an invalid signature
    // aborts the load with nothing else parsed. Without a TElSAMLSignatureHandler, the signature
    // is loaded but unprotect is not called.
    TElXMLDOMElement child = SBXMLSAMLCore.samlFindChildElement(elem, "Signature", "http://www.w3.org/2000/09/xmldsig#");
    if (child != null)
    {
      FSigned = true;
      FSignature = new TElXMLSignature();
      FSignature.loadFromXML(child);
      if ((FHandler != null) && (FHandler instanceof TElSAMLSignatureHandler))
        if (!FHandler.unprotect(elem.getOwnerDocument(), elem, new TElXMLDOMElement[1]))
          throw new EElSAMLError("Element signature is invalid");

    }

    // All four attributes are optional; a missing one keeps the value cleanup left, for example
    // FValidUntil stays the empty date.
    nd = elem.getAttributes().getNamedItem("validUntil");
    if (nd != null)
      FValidUntil = SBXMLUtils.xmlStringToDateTime(((TElXMLDOMAttr)nd).getValue());

    nd = elem.getAttributes().getNamedItem("cacheDuration");
    if (nd != null)
      FCacheDuration = ((TElXMLDOMAttr)nd).getValue();

    nd = elem.getAttributes().getNamedItem("ID");
    if (nd != null)
      FID = ((TElXMLDOMAttr)nd).getValue();

    nd = elem.getAttributes().getNamedItem("Name");
    if (nd != null)
      FName = ((TElXMLDOMAttr)nd).getValue();

    child = SBXMLSAMLCore.samlFindChildElement(elem, "Extensions", "urn:oasis:names:tc:SAML:2.0:metadata");
    // Only element children outside the metadata namespace become extensions, each wrapped as a
    // generic TElSAMLElement; text nodes and metadata-namespace elements are skipped.
    if (child != null)
      for (nd = child.getFirstChild(); nd != null; nd = nd.getNextSibling())
        if (((nd instanceof TElXMLDOMElement)) && !nd.getNamespaceURI().equals("urn:oasis:names:tc:SAML:2.0:metadata"))
        {
          TElSAMLElement ext = new TElSAMLElement();
          ext.loadFromXML((TElXMLDOMElement)nd);
          FExtensions.add_2(ext);
        }

    // The md prefix is bound to the metadata namespace so the query can name metadata children
    // through that prefix.
    TElXMLNamespaceMap nsMap = new TElXMLNamespaceMap();
    TElXMLNodeSet set = null;
    try
    {
      nsMap.addNamespace("md", "urn:oasis:names:tc:SAML:2.0:metadata");
      set = elem.selectNodes(_CallInfo1, nsMap);

      if (set != null)
        for (int i = 0; i <= set.getCount() - 1; i++)
        {
          TElSAMLEntityDescriptorElement entity = new TElSAMLEntityDescriptorElement();
          entity.loadFromXML((TElXMLDOMElement)set.getNode(i));
          FEntities.add_2(entity);
        }

    }
    finally
    {
      // The finally block hands the node set and the map to freeAndNil even when a child's
      // loadFromXML throws.
      Object[] _mp1 = {set};
      SBUtils.freeAndNil(_mp1);
      set = ((TElXMLNodeSet)_mp1[0]);

      Object[] _mp2 = {nsMap};
      SBUtils.freeAndNil(_mp2);
      nsMap = ((TElXMLNamespaceMap)_mp2[0]);
    }

    TElXMLNamespaceMap nsMap1 = new TElXMLNamespaceMap();
    TElXMLNodeSet set1 = null;
    try
    {
      nsMap1.addNamespace("md", "urn:oasis:names:tc:SAML:2.0:metadata");
      // Nested groups are queried separately and appended after all EntityDescriptor items, so the
      // list holds entities first and then groups, not document order. For example, children Group
      // A then Entity B load as [B, A].
      set1 = elem.selectNodes("md:EntitiesDescriptor", nsMap1);

      if (set1 != null)
        for (int i = 0; i <= set1.getCount() - 1; i++)
        {
          TElSAMLEntitiesDescriptorElement ents = new TElSAMLEntitiesDescriptorElement();
          // Each nested group runs this same method recursively and must itself hold at least one
          // child.
          ents.loadFromXML((TElXMLDOMElement)set1.getNode(i));
          FEntities.add_2(ents);
        }

    }
    finally
    {
      Object[] _mp3 = {set1};
      SBUtils.freeAndNil(_mp3);
      set1 = ((TElXMLNodeSet)_mp3[0]);

      Object[] _mp4 = {nsMap1};
      SBUtils.freeAndNil(_mp4);
      nsMap1 = ((TElXMLNamespaceMap)_mp4[0]);
    }

    // A group with neither kind of child is rejected only after everything else has been loaded.
    if (FEntities.getCount() < 1)
      throw new EElSAMLError(725009, "Invalid XML element.");
  }

  private void cleanup()
  {
    String[] _mp1 = {FName};
    SBUtils.releaseString(_mp1);
    FName = _mp1[0];
    String[] _mp2 = {FID};
    SBUtils.releaseString(_mp2);
    FID = _mp2[0];
    // Reset to the empty date, which saveToXML treats as no validUntil.
    FValidUntil = SBDateUtils.emptyDateTime();
    String[] _mp3 = {FCacheDuration};
    SBUtils.releaseString(_mp3);
    FCacheDuration = _mp3[0];
    Object[] _mp4 = {FSignature};
    SBUtils.freeAndNil(_mp4);
    FSignature = ((TElXMLSignature)_mp4[0]);

    FSigned = false;
    // Only the list contents go through freeList here; the list fields themselves are not
    // reassigned, so the next load reuses them, and Destroy disposes of them.
    SBXMLSAMLCore.freeList(FExtensions);
    SBXMLSAMLCore.freeList(FEntities);
  }

  public static void fpc_init_typed_consts_helper()
  {
  }

  @Override
  public void Destroy()
  {
    // cleanup runs first so the list contents are handled before freeAndNil takes the lists.
    cleanup();
    String[] _mp1 = {FElementName};
    SBUtils.releaseString(_mp1);
    FElementName = _mp1[0];
    Object[] _mp2 = {FExtensions};
    SBUtils.freeAndNil(_mp2);
    FExtensions = ((ArrayList)_mp2[0]);

    Object[] _mp3 = {FEntities};
    SBUtils.freeAndNil(_mp3);
    FEntities = ((ArrayList)_mp3[0]);

    super.Destroy();
  }

  @Override
  public void clear()
  {
    cleanup();
    super.clear();
  }

  public String getCacheDuration()
  {
    String _result = FCacheDuration;
    return _result;
  }

  public ArrayList getEntities()
  {
    // Returns the field's own list, so adding or removing items through it changes what saveToXML
    // writes.
    ArrayList _result = FEntities;
    return _result;
  }

  public ArrayList getExtensions()
  {
    ArrayList _result = FExtensions;
    return _result;
  }

  public String getID()
  {
    String _result = FID;
    return _result;
  }

  public String getName()
  {
    String _result = FName;
    return _result;
  }

  public TElXMLSignature getSignature()
  {
    TElXMLSignature _result = FSignature;
    return _result;
  }

  public boolean getSigned()
  {
    boolean _result = FSigned;
    return _result;
  }

  public Date getValidUntil()
  {
    Date _result = FValidUntil;
    return _result;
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
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "SAMLCommon", "SBXMLSAMLMetadata", "TElSAMLEntitiesDescriptorElement", "SaveToXML", _msg[0]);
      }
    }

    TElXMLDOMElement value = SBXMLSAMLCore.createElementNS(doc, "urn:oasis:names:tc:SAML:2.0:metadata", FElementName, FCustomPrefix);

    // validUntil takes precedence: cacheDuration is written only when FValidUntil equals the empty
    // date, so an object with both set keeps only validUntil.
    if (!SBDateUtils.dateTimeEquals(FValidUntil, SBDateUtils.emptyDateTime()))
      value.setAttribute("validUntil", SBXMLUtils.dateTimeToXMLString(FValidUntil));
    else if ((FCacheDuration != null) && (FCacheDuration.length() > 0))
      value.setAttribute("cacheDuration", FCacheDuration);

    if ((FID != null) && (FID.length() > 0))
      value.setAttribute("ID", FID);

    if ((FName != null) && (FName.length() > 0))
      value.setAttribute("Name", FName);

    // The Extensions wrapper is created only when there is at least one extension.
    if (FExtensions.getCount() > 0)
    {
      TElXMLDOMNode nd = SBXMLSAMLCore.createElementNS(doc, "urn:oasis:names:tc:SAML:2.0:metadata", "Extensions", FCustomPrefix);
      value.appendChild(nd);

      for (int i = 0; i <= FExtensions.getCount() - 1; i++)
        nd.appendChild(((TElSAMLElement)FExtensions.getItem(i)).saveToXML(doc));

    }

    // An empty FEntities list throws here, matching the rule loadFromXML applies.
    if (FEntities.getCount() < 1)
      throw new EElSAMLError(725009, "Invalid XML element.");

    for (int i = 0; i <= FEntities.getCount() - 1; i++)
      value.appendChild(((TElSAMLElement)FEntities.getItem(i)).saveToXML(doc));

    // Signing runs after every child is appended so the protected content covers the whole group;
    // with FSigned true but no TElSAMLSignatureHandler, the element is returned unsigned.
    if (FSigned)
      if ((FHandler != null) && (FHandler instanceof TElSAMLSignatureHandler))
        FHandler.protect(doc, value);

    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
    {
      if (value != null)
      {
        String[] _msg = new String[]{""};
        ArrayHelper.concat(_CallInfo1, value.getInnerXML(), _msg);
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "SAMLCommon", "SBXMLSAMLMetadata", "TElSAMLEntitiesDescriptorElement", "SaveToXML", _msg[0]);
      }
    }

    return value;
  }

  public void setCacheDuration(String value)
  {
    FCacheDuration = value;
  }

  public void setID(String value)
  {
    FID = value;
  }

  public void setName(String value)
  {
    FName = value;
  }

  /**
   * Only marks the group for signing in saveToXML; it neither creates nor clears FSignature.
   */
  public void setSigned(boolean value)
  {
    FSigned = value;
  }

  public void setValidUntil(Date value)
  {
    FValidUntil = value;
  }

  static
  {
    fpc_init_typed_consts_helper();
  }
}
