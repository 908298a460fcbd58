/*
 * Models an XML digital signature element: it reads a Signature or EBICS AuthSignature element
 * into SignedInfo, SignatureValue, KeyInfo, Object and XAdES qualifying-property parts, and writes
 * them back into a DOM document. loadFromXML starts from clear(), records which root form was seen
 * in FSignatureCompliance, and then moves any QualifyingProperties or
 * QualifyingPropertiesReference found inside ds:Object children out of the generic object list
 * into their own fields. saveToXML uses that compliance value to pick the root element, appends
 * the children, and calls setSignaturePropertiesReference so that SignedInfo holds a reference to
 * the SignedProperties. Ownership flags decide whether the qualifying-property objects are
 * released by clear, Destroy and the setters.
 */
package obnorix.XMLSecurity;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBRandom;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCryptoProviderManager;
import obnorix.XML.EElXMLSecurityError;
import obnorix.XML.SBXMLDefs;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLCustomElement;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

public class TElXMLSignature extends TElXMLCustomElement
{
  /**
   * Created in the constructor and never null afterwards unless a caller sets null; isEmpty and
   * saveToXML use it without a null check.
   */
  protected TElXMLSignedInfo FSignedInfo;
  protected TElXMLSignatureValue FSignatureValue;
  protected TElXMLKeyInfo FKeyInfo;
  /**
   * Created lazily by getObjects, so code that must not create it reads the field directly and
   * checks for null.
   */
  protected TElXMLObjectList FObjects;
  protected TElXMLQualifyingProperties FQualifyingProperties;
  /**
   * True when this signature created the qualifying properties (in getQualifyingProperties or
   * loadFromXML) and must release them; false after setQualifyingProperties, where the caller
   * keeps them.
   */
  protected boolean FOwnQualifyingProperties;
  /**
   * Passed to SBXMLUtils.addPrefixes in saveToXML; it starts as "ds".
   */
  protected String FSignaturePrefix;

  /**
   * Only handed to a KeyInfo when getKeyInfo creates one, so changing it later does not reach a
   * KeyInfo that already exists.
   */
  protected TElCustomCryptoProviderManager FCryptoProviderManager;

  static
  {
    fpc_init_typed_consts_helper();
  }

  public static void fpc_init_typed_consts_helper()
  {
  }

  public TElCustomCryptoProviderManager getCryptoProviderManager()
  {
    return FCryptoProviderManager;
  }

  public void setCryptoProviderManager(TElCustomCryptoProviderManager value)
  {
    FCryptoProviderManager = value;
  }

  public TElXMLSignature()
  {
    super();
    FKeyInfo = null;
    FObjects = null;
    FQualifyingProperties = null;
    FOwnQualifyingProperties = false;
    // SignedInfo and SignatureValue always exist after construction, while KeyInfo, Objects and
    // QualifyingProperties are left null until first needed.
    FSignedInfo = new TElXMLSignedInfo();
    FSignatureValue = new TElXMLSignatureValue();
    FSignatureCompliance = 0;
    FSignaturePrefix = "ds";
    // The reference list is created here and owned, so loadFromXML can call getCount on it without
    // a null check.
    FQualifyingPropertiesReferences = new TElXMLQualifyingPropertiesReferenceList();
    FOwnQualifyingPropertiesReferences = true;
    FID = SBXMLDefs.EmptyXMLString;
  }

  @Override
  public void Destroy()
  {
    // Each member is passed through a one-element array so SBUtils.freeAndNil can replace the
    // field's value, and the result is copied back.
    Object[] os = {FKeyInfo};
    SBUtils.freeAndNil(os);
    FKeyInfo = (TElXMLKeyInfo) os[0];
    Object[] os1 = {FObjects};
    SBUtils.freeAndNil(os1);
    FObjects = (TElXMLObjectList) os1[0];
    Object[] os2 = {FSignatureValue};
    SBUtils.freeAndNil(os2);
    FSignatureValue = (TElXMLSignatureValue) os2[0];
    Object[] os3 = {FSignedInfo};
    SBUtils.freeAndNil(os3);
    FSignedInfo = (TElXMLSignedInfo) os3[0];
    // Qualifying properties that were set from outside are only dropped, not released, because the
    // caller still owns them.
    if (!FOwnQualifyingProperties)
      FQualifyingProperties = null;
    else
    {
      Object[] os4 = {FQualifyingProperties};
      SBUtils.freeAndNil(os4);
      FQualifyingProperties = (TElXMLQualifyingProperties) os4[0];
    }
    if (!FOwnQualifyingPropertiesReferences)
      FQualifyingPropertiesReferences = null;
    else
    {
      Object[] os4 = {FQualifyingPropertiesReferences};
      SBUtils.freeAndNil(os4);
      FQualifyingPropertiesReferences = (TElXMLQualifyingPropertiesReferenceList) os4[0];
    }
    // The ID and prefix strings go through the same array pattern with SBUtils.releaseString
    // before the base class runs its own Destroy.
    String[] ss = new String[1];
    ArrayHelper.setLength(ss, 0);
    ss[0] = FID;
    SBUtils.releaseString(ss);
    FID = ss[0];
    String[] ss1 = new String[1];
    ArrayHelper.setLength(ss1, 0);
    ss1[0] = FSignaturePrefix;
    SBUtils.releaseString(ss1);
    FSignaturePrefix = ss1[0];
    super.Destroy();
  }

  @Override
  public void clear()
  {
    // SignedInfo and SignatureValue are cleared in place rather than replaced, so references other
    // code holds to them stay valid.
    super.clear();
    FID = SBXMLDefs.EmptyXMLString;
    FSignedInfo.clear();
    FSignatureValue.clear();
    FSignatureCompliance = 0;
    Object[] os = {FKeyInfo};
    SBUtils.freeAndNil(os);
    FKeyInfo = (TElXMLKeyInfo) os[0];
    Object[] os1 = {FObjects};
    SBUtils.freeAndNil(os1);
    FObjects = (TElXMLObjectList) os1[0];
    if (!FOwnQualifyingProperties)
      FQualifyingProperties = null;
    else
    {
      Object[] os2 = {FQualifyingProperties};
      SBUtils.freeAndNil(os2);
      FQualifyingProperties = (TElXMLQualifyingProperties) os2[0];
    }
    // Ownership is reset so that a later setQualifyingProperties or load starts without owned
    // properties.
    FOwnQualifyingProperties = false;
    // The reference list is emptied but kept, so the parsing in loadFromXML can still call
    // getCount on it.
    if (FQualifyingPropertiesReferences != null)
      FQualifyingPropertiesReferences.clear();
  }

  @Override
  public void loadFromXML(TElXMLDOMElement AElement)
  {
    // Parsing always starts from a cleared state, so a failed load leaves no mix of old and new
    // content.
    this.clear();
    if (AElement == null)
      throw new EElXMLSecurityError(725006, "No XML element available.");
    FSignatureCompliance = 0;
    // A Signature element is accepted either by the xmldsig namespace or by a "ds" prefix alone;
    // compliance stays 0.
    if (ArrayHelper.compare(AElement.getLocalName(), "Signature") == 0 && (ArrayHelper.compare(AElement.getNamespaceURI(), "http://www.w3.org/2000/09/xmldsig#") == 0 || ArrayHelper.compare(AElement.getPrefix(), "ds") == 0))
    {
      // plain XML-DSig signature, compliance stays 0
    }
    else
    if (ArrayHelper.compare(AElement.getLocalName(), "AuthSignature") == 0)
    {
      // Compliance codes follow the namespace: H003 gives 2, H004 gives 3, H005 gives 4, and any
      // other "urn:org:ebics:" namespace gives 1; saveToXML maps these back to the root element.
      short Compliance;
      if (ArrayHelper.compare(AElement.getNamespaceURI(), "http://www.ebics.org/H003") == 0)
        Compliance = 2;
      else
      if (ArrayHelper.compare(AElement.getNamespaceURI(), "urn:org:ebics:H004") == 0)
        Compliance = 3;
      else
      if (ArrayHelper.compare(AElement.getNamespaceURI(), "urn:org:ebics:H005") == 0)
        Compliance = 4;
      else
      if (SBStrUtils.stringStartsWith(AElement.getNamespaceURI(), "urn:org:ebics:"))
        Compliance = 1;
      else
        throw new EElXMLSecurityError(725009, "Invalid XML element.");
      FSignatureCompliance = Compliance;
    }
    else
      throw new EElXMLSecurityError(725009, "Invalid XML element.");
    FXMLElement = AElement;
    FID = AElement.getAttribStrings("Id");
    // Each of these three children is optional; a missing SignedInfo leaves the cleared one, and
    // KeyInfo is created only when its element is found.
    TElXMLDOMElement SignedInfo = SBXMLSec.findChildElementSig(AElement, "SignedInfo");
    if (SignedInfo != null)
      this.getSignedInfo().loadFromXML(SignedInfo);
    TElXMLDOMElement SignatureValue = SBXMLSec.findChildElementSig(AElement, "SignatureValue");
    if (SignatureValue != null)
      this.getSignatureValue().loadFromXML(SignatureValue);
    TElXMLDOMElement KeyInfo = SBXMLSec.findChildElementSig(AElement, "KeyInfo");
    if (KeyInfo != null)
      this.getKeyInfo().loadFromXML(KeyInfo);
    TElXMLDOMNode Node = AElement.getFirstChild();
    TElXMLDOMElement TempXMLElement;
    while (Node != null)
    {
      // Only direct children named Object in the xmldsig namespace (or with a "ds" prefix) are
      // taken; other children are skipped.
      if (Node.getNodeType() == 1 && ArrayHelper.compare(Node.getLocalName(), "Object") == 0 && (ArrayHelper.compare(Node.getNamespaceURI(), "http://www.w3.org/2000/09/xmldsig#") == 0 || ArrayHelper.compare(Node.getPrefix(), "ds") == 0))
      {
        TElXMLObject XMLObject = new TElXMLObject();
        try
        {
          XMLObject.loadFromXML((TElXMLDOMElement)Node);
          // Qualifying properties are looked for only while none have been found yet, so once an
          // Object has given them, later Objects are kept as plain objects.
          if (FQualifyingProperties == null && FQualifyingPropertiesReferences.getCount() == 0)
          {
            for (int i = 0; i <= XMLObject.getDataList().getCount() - 1; i++)
            {
              if (!(XMLObject.getDataList().getItem(i) instanceof TElXMLDOMElement))
                continue;
              TElXMLDOMElement el = (TElXMLDOMElement)XMLObject.getDataList().getItem(i);
              // Each data item is matched back to the DOM child of the Object element with the
              // same node name and namespace, and that DOM element is what gets parsed.
              TElXMLDOMNode childEl = Node.getFirstChild();
              while (childEl != null)
              {
                if ((ArrayHelper.compare(childEl.getNodeName(), el.getNodeName()) == 0) && (ArrayHelper.compare(childEl.getNamespaceURI(), el.getNamespaceURI()) == 0))
                  break;
                childEl = childEl.getNextSibling();
              }
              if (childEl == null || !(childEl instanceof TElXMLDOMElement))
                continue;
              TempXMLElement = (TElXMLDOMElement)childEl;
              boolean qpreferences = false;
              if ((ArrayHelper.compare(TempXMLElement.getNamespaceURI(), "http://uri.etsi.org/01903/v1.1.1#") == 0 ||
              ArrayHelper.compare(TempXMLElement.getNamespaceURI(), "http://uri.etsi.org/01903/v1.2.2#") == 0 ||
              ArrayHelper.compare(TempXMLElement.getNamespaceURI(), "http://uri.etsi.org/01903/v1.3.2#") == 0) && ArrayHelper.compare(TempXMLElement.getLocalName(), "QualifyingProperties") == 0)
              {
                // Two non-empty QualifyingProperties inside the same Object raise an error.
                if (FQualifyingProperties != null && !FQualifyingProperties.isEmpty())
                  throw new EElXMLSecurityError(725787, "Too many QualifyingProperties elements.");
                // The XAdES version passed to the new properties is taken from whichever of the
                // three ETSI namespaces matched.
                FQualifyingProperties = new TElXMLQualifyingProperties(SBXMLAdES.getXAdESVersion(TempXMLElement.getNamespaceURI()));
                FOwnQualifyingProperties = true;
                this.getQualifyingProperties().loadFromXML(TempXMLElement);
                qpreferences = true;
              }
              else
              {
                if ((ArrayHelper.compare(TempXMLElement.getNamespaceURI(), "http://uri.etsi.org/01903/v1.1.1#") == 0 ||
                ArrayHelper.compare(TempXMLElement.getNamespaceURI(), "http://uri.etsi.org/01903/v1.2.2#") == 0 ||
                ArrayHelper.compare(TempXMLElement.getNamespaceURI(), "http://uri.etsi.org/01903/v1.3.2#") == 0) && ArrayHelper.compare(TempXMLElement.getLocalName(), "QualifyingPropertiesReference") == 0)
                {
                  TElXMLQualifyingPropertiesReference Ref = new TElXMLQualifyingPropertiesReference(SBXMLAdES.getXAdESVersion(TempXMLElement.getNamespaceURI()));
                  try
                  {
                    // When the reference fails to load, the catch below releases it before
                    // rethrowing, so the list only ever receives loaded references.
                    Ref.loadFromXML(TempXMLElement);
                    FQualifyingPropertiesReferences.add(Ref);
                  }
                  catch (Throwable e)
                  {
                    Object[] os = {Ref};
                    SBUtils.freeAndNil(os);
                    Ref = (TElXMLQualifyingPropertiesReference) os[0];
                    throw e;
                  }
                  qpreferences = true;
                }
              }
              // Handled items are removed from the object's data so they are not written twice:
              // saveToXML writes its own Object element for them.
              if (!qpreferences)
                continue;
              ((TElXMLDOMElement)XMLObject.getDataList().getItem(i)).Free();
              XMLObject.getDataList().setItem(i, null);
              XMLObject.getDataList().removeAt(i);
              // the next item has moved to index i, so look at i again
              i--;
            }
          }
          // An Object that held only qualifying data is now empty and is released instead of being
          // added to the object list.
          if (!XMLObject.isEmpty())
            this.getObjects().add(XMLObject);
          else
          {
            Object[] os = {XMLObject};
            SBUtils.freeAndNil(os);
            XMLObject = (TElXMLObject) os[0];
          }
        }
        catch (Throwable e)
        {
          // Any failure while loading this Object releases it and passes the error on.
          Object[] os = {XMLObject};
          SBUtils.freeAndNil(os);
          XMLObject = (TElXMLObject) os[0];
          throw e;
        }
      }
      Node = Node.getNextSibling();
    }
  }

  public String getID()
  {
    return FID;
  }

  public void setID(String value)
  {
    FID = value;
  }

  public final boolean isEmpty()
  {
    // Qualifying properties and their references are not checked, so a signature holding only
    // those still counts as empty.
    return ((FID == null ? 0 : FID.length()) == 0) && (FKeyInfo == null || FKeyInfo.isEmpty()) && FSignedInfo.isEmpty() && (FSignatureValue == null || FSignatureValue.isEmpty()) && (FObjects == null || FObjects.getCount() == 0);
  }

  public final TElXMLKeyInfo getKeyInfo()
  {
    // KeyInfo is created on first access, which also makes loadFromXML and callers work with a
    // non-null value.
    if (FKeyInfo == null)
    {
      FKeyInfo = new TElXMLKeyInfo();
      FKeyInfo.setCryptoProviderManager(FCryptoProviderManager);
    }
    return FKeyInfo;
  }

  public void setKeyInfo(TElXMLKeyInfo value)
  {
    FKeyInfo = value;
  }

  public final TElXMLObjectList getObjects()
  {
    if (FObjects == null)
      FObjects = new TElXMLObjectList();
    return FObjects;
  }

  public final TElXMLQualifyingProperties getQualifyingProperties()
  {
    // Calling this getter alone creates owned, empty qualifying properties; that is enough for
    // saveToXML to add an Object element and run setSignaturePropertiesReference.
    if (FQualifyingProperties == null)
    {
      FQualifyingProperties = new TElXMLQualifyingProperties((short) 3);
      FOwnQualifyingProperties = true;
    }
    return FQualifyingProperties;
  }

  public final void setQualifyingProperties(TElXMLQualifyingProperties value)
  {
    // Setting the same instance again does nothing, so an owned object is never released while it
    // is still stored.
    if (FQualifyingProperties != value)
    {
      if (FOwnQualifyingProperties)
      {
        Object[] os = {FQualifyingProperties};
        SBUtils.freeAndNil(os);
        FQualifyingProperties = (TElXMLQualifyingProperties) os[0];
      }
      FOwnQualifyingProperties = false;
      FQualifyingProperties = value;
    }
  }

  public final void setQualifyingPropertiesReferences(TElXMLQualifyingPropertiesReferenceList value)
  {
    // Same ownership rule as setQualifyingProperties: the old list is released only when owned,
    // and the new list belongs to the caller.
    if (FQualifyingPropertiesReferences != value)
    {
      if (FOwnQualifyingPropertiesReferences)
      {
        Object[] os = {FQualifyingPropertiesReferences};
        SBUtils.freeAndNil(os);
        FQualifyingPropertiesReferences = (TElXMLQualifyingPropertiesReferenceList) os[0];
      }
      FOwnQualifyingPropertiesReferences = false;
      FQualifyingPropertiesReferences = value;
    }
  }

  public TElXMLQualifyingPropertiesReferenceList getQualifyingPropertiesReferences()
  {
    return FQualifyingPropertiesReferences;
  }

  public TElXMLSignedInfo getSignedInfo()
  {
    return FSignedInfo;
  }

  public void setSignedInfo(TElXMLSignedInfo value)
  {
    FSignedInfo = value;
  }

  public TElXMLSignatureValue getSignatureValue()
  {
    return FSignatureValue;
  }

  public void setSignatureValue(TElXMLSignatureValue value)
  {
    FSignatureValue = value;
  }

  public short getSignatureCompliance()
  {
    return FSignatureCompliance;
  }

  public void setSignatureCompliance(short value)
  {
    FSignatureCompliance = value;
  }

  public String getSignaturePrefix()
  {
    return FSignaturePrefix;
  }

  public void setSignaturePrefix(String value)
  {
    FSignaturePrefix = value;
  }

  @Override
  public TElXMLDOMElement saveToXML(TElXMLDOMDocument ADocument, TElXMLCustomFormatter Formatter)
  {
    TElXMLDOMElement Result = null;
    if (ADocument == null)
      throw new EElXMLSecurityError(725002, "No XML document available.");
    // The root follows the compliance code: 2, 3 and 4 each use their fixed EBICS namespace, 0 or
    // any other value gives ds:Signature.
    switch (FSignatureCompliance)
    {
      case 1:
        // For code 1 the namespace comes from the document element when it is an EBICS one, e.g. a
        // root in "urn:org:ebics:H006" gives an AuthSignature in that namespace; otherwise H003 is
        // used.
        TElXMLDOMElement FXMLEnvelope = ADocument.getDocumentElement();
        String FXMLEnvelopeNamespace = null;
        if (FXMLEnvelope != null)
        {
          FXMLEnvelopeNamespace = FXMLEnvelope.getNamespaceURI();
          if ((ArrayHelper.compare(FXMLEnvelopeNamespace, "http://www.ebics.org/H003") == 0) ||
          ((ArrayHelper.compare(FXMLEnvelopeNamespace, "urn:org:ebics:H004") == 0) ||
          (ArrayHelper.compare(FXMLEnvelopeNamespace, "urn:org:ebics:H005") == 0) ||
          SBStrUtils.stringStartsWith(FXMLEnvelopeNamespace, "urn:org:ebics:")))
            Result = ADocument.createElementNS(FXMLEnvelopeNamespace, "AuthSignature");
        }
        if (Result == null)
          Result = ADocument.createElementNS("http://www.ebics.org/H003", "AuthSignature");
        break;
      case 2:
        Result = ADocument.createElementNS("http://www.ebics.org/H003", "AuthSignature");
        break;
      case 3:
        Result = ADocument.createElementNS("urn:org:ebics:H004", "AuthSignature");
        break;
      case 4:
        Result = ADocument.createElementNS("urn:org:ebics:H005", "AuthSignature");
        break;
      default:
        Result = ADocument.createElementNS("http://www.w3.org/2000/09/xmldsig#", "Signature");
        break;
    }
    // FXMLElement is set before the children are built because setSignaturePropertiesReference
    // writes a generated Id onto it.
    FXMLElement = Result;
    SBXMLUtils.addPrefixes(Result, FSignaturePrefix, "http://www.w3.org/2000/09/xmldsig#");
    // The Id attribute is written only when FID is not empty; an ID generated later is added by
    // setSignaturePropertiesReference.
    if (FID != null && FID.length() > 0)
      Result.setAttribStrings("Id", FID);
    try
    {
      // SignatureValue is appended first and SignedInfo is inserted at the front at the end, so
      // the output order is SignedInfo, SignatureValue, KeyInfo, Objects.
      TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, Formatter, FXMLElement, FSignatureValue, ADocument);
      if (FKeyInfo != null && !FKeyInfo.isEmpty())
        TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, Formatter, FXMLElement, FKeyInfo, ADocument);
      if ((FQualifyingProperties != null) || (FQualifyingPropertiesReferences != null && FQualifyingPropertiesReferences.getCount() > 0))
      {
        // The SignedProperties reference is built only once; a reference already on SignedInfo is
        // kept.
        if (getSignedInfo().FSigPropRef == null)
          setSignaturePropertiesReference();
        TElXMLDOMElement XMLObject = ADocument.createElementNS("http://www.w3.org/2000/09/xmldsig#", "Object");
        // Push and pop surround the appends into the Object element, which is then attached to the
        // signature.
        TElXMLCustomFormatter.push(TElXMLCustomFormatter.class, Formatter, FXMLElement);
        if (FQualifyingProperties != null && !FQualifyingProperties.isEmpty())
          TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, Formatter, XMLObject, FQualifyingProperties, ADocument);
        if (FQualifyingPropertiesReferences != null)
          for (int i = 0; i <= FQualifyingPropertiesReferences.getCount() - 1; i++)
            TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, Formatter, XMLObject, FQualifyingPropertiesReferences.getQualifyingPropertiesRef(i), ADocument);
        TElXMLCustomFormatter.pop(TElXMLCustomFormatter.class, Formatter);
        TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, Formatter, FXMLElement, XMLObject);

        if (FQualifyingProperties != null && !FQualifyingProperties.isEmpty())
        {
          // Once SignedProperties has its DOM element, the reference points at that node and its
          // URI data is emptied, so the node is what the reference refers to.
          TElXMLDOMElement el = FQualifyingProperties.getSignedProperties().getXMLElement();
          if (el != null)
          {
            FSignedInfo.FSigPropRef.setURIData(SBUtils.emptyArray());
            FSignedInfo.FSigPropRef.setURINode(el);
          }
        }
      }
      // Null or empty objects in the list are skipped and not written.
      if (FObjects != null)
        for (int i = 0; i <= FObjects.getCount() - 1; i++)
          if (FObjects.getObject(i) != null && !FObjects.getObject(i).isEmpty())
            TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, Formatter, FXMLElement, FObjects.getObject(i), ADocument);
      TElXMLCustomFormatter.insertBefore(TElXMLCustomFormatter.class, Formatter, FXMLElement, FXMLElement.getFirstChild(), FSignedInfo, ADocument);
      Result = FXMLElement;
    }
    catch (Throwable e)
    {
      // On any failure the partly built root is released and the error is passed on.
      Object[] os = {Result};
      SBUtils.freeAndNil(os);
      Result = (TElXMLDOMElement) os[0];
      throw e;
    }
    return Result;
  }

  public final void setSignaturePropertiesReference()
  {
    String ID = "";

    // With no qualifying properties and no references there is nothing to reference, and
    // SignedInfo is left unchanged.
    if (FQualifyingProperties == null && (FQualifyingPropertiesReferences == null || FQualifyingPropertiesReferences.getCount() == 0))
      return;

    // Own properties count as holding SignedProperties unless their XAdES version is 1 and the
    // SignedProperties are empty.
    boolean hasSignedProperties = (FQualifyingProperties != null) && !((FQualifyingProperties.getXAdESVersion() == 1) && FQualifyingProperties.getSignedProperties().isEmpty());

    if (FQualifyingPropertiesReferences != null)
      for (int i = 0; i <= FQualifyingPropertiesReferences.getCount() - 1; i++)
        if (FQualifyingPropertiesReferences.getQualifyingPropertiesRef(i).getQualifyingProperties() != null)
          if (SBXMLUtils.findChildElementByLocalName(FQualifyingPropertiesReferences.getQualifyingPropertiesRef(i).getQualifyingProperties(), "SignedProperties") != null)
          {
            // SignedProperties may come from only one source, so a second source raises an error
            // and none at all raises another.
            if (hasSignedProperties)
              throw new EElXMLSecurityError(725788, "SignatureProperties element exist in more than one QualifyingProperties.");
            hasSignedProperties = true;
          }

    if (!hasSignedProperties)
      throw new EElXMLSecurityError(725789, "SignatureProperties element doesn't exist in QualifyingProperties.");

    if (!(FQualifyingProperties == null || FQualifyingProperties.isEmpty()))
    {
      // An empty ID is replaced by a random one, e.g. 12345 gives "Signature-12345"; the mask
      // turns the random value into a non-negative long.
      if (FID == null || FID.length() == 0)
      {
        String[] ss = new String[1];
        ArrayHelper.setLength(ss, 0);
        ss[0] = FID;
        ArrayHelper.concat(ss, "Signature-", SBStrUtils.intToStr(SBRandom.sbRndGenerate(2147483647) & 0xffffffffL)); // max int
        FID = ss[0];
        if (FXMLElement != null)
          FXMLElement.setAttribStrings("Id", FID);
      }

      String Target = FQualifyingProperties.getTarget();
      // An empty Target defaults to a fragment pointing at this signature, e.g.
      // "#Signature-12345".
      if (Target == null || Target.length() == 0)
      {
        String[] stemp = new String[1];
        ArrayHelper.setLength(stemp, 0);
        stemp[0] = "";
        ArrayHelper.concat(stemp, "#", FID);
        FQualifyingProperties.setTarget(stemp[0]);
      }
    }

    try
    {
      TElXMLReference Reference = new TElXMLReference();
      // The reference source is chosen by the same test as hasSignedProperties: outside references
      // when own SignedProperties are missing or unusable, else the own ones.
      if (FQualifyingProperties == null || (FQualifyingProperties.getXAdESVersion() == 1) && FQualifyingProperties.getSignedProperties().isEmpty())
      {
        if (FQualifyingPropertiesReferences != null)
          for (int i = 0; i <= FQualifyingPropertiesReferences.getCount() - 1; i++)
            if (FQualifyingPropertiesReferences.getQualifyingPropertiesRef(i).getQualifyingProperties() != null)
            {
              Reference.setRefType(SBXMLAdES.getXAdESReferenceType(SBXMLAdES.getXAdESVersion(FQualifyingPropertiesReferences.getQualifyingPropertiesRef(i).getQualifyingProperties().getNamespaceURI())));
              Reference.setURINode(SBXMLUtils.findChildElementByLocalName(FQualifyingPropertiesReferences.getQualifyingPropertiesRef(i).getQualifyingProperties(), "SignedProperties"));
              // The first reference whose QualifyingProperties element has a SignedProperties
              // child wins; an Id is added to that element if missing, and the URI becomes "#"
              // plus that Id.
              if (Reference.getURINode() != null)
              {
                ID = ((TElXMLDOMElement)Reference.getURINode()).getAttribStrings("Id");
                if (ID == null || ID.length() == 0)
                {
                  String[] ss = new String[1];
                  ArrayHelper.setLength(ss, 0);
                  ss[0] = ID;
                  ArrayHelper.concat(ss, "SignedProperties-", SBStrUtils.intToStr(0xffffffffL & SBRandom.sbRndGenerate(2147483647)));
                  ID = ss[0];
                  ((TElXMLDOMElement)Reference.getURINode()).setAttribStrings("Id", ID);
                }
                {
                  String[] stemp = new String[1];
                  ArrayHelper.setLength(stemp, 0);
                  stemp[0] = "";
                  ArrayHelper.concat(stemp, "#", ID);
                  Reference.setURI(stemp[0]);
                }

                break;
              }
            }
      }
      else
      {
        // Own SignedProperties get a random ID when empty, e.g. "SignedProperties-777", and the
        // URI becomes "#SignedProperties-777".
        ID = FQualifyingProperties.getSignedProperties().getID();
        if (ID == null || ID.length() == 0)
        {
          String[] ss = new String[1];
          ArrayHelper.setLength(ss, 0);
          ss[0] = ID;
          ArrayHelper.concat(ss, "SignedProperties-", SBStrUtils.intToStr(SBRandom.sbRndGenerate(2147483647) & 0xffffffffL)); // max int
          ID = ss[0];
          FQualifyingProperties.getSignedProperties().setID(ID);
        }
        Reference.setRefType(SBXMLAdES.getXAdESReferenceType(FQualifyingProperties.getXAdESVersion()));
        {
          String[] stemp = new String[1];
          ArrayHelper.setLength(stemp, 0);
          stemp[0] = "";
          ArrayHelper.concat(stemp, "#", ID);
          Reference.setURI(stemp[0]);
        }
      }
      // The reference is stored only after it has been fully built, so a failure above leaves the
      // previous FSigPropRef in place.
      getSignedInfo().FSigPropRef = Reference;
    }
    finally
    {
      // The finally block runs on success and failure, passing the working ID string to
      // SBUtils.releaseString.
      String[] ss = new String[1];
      ArrayHelper.setLength(ss, 0);
      ss[0] = ID;
      SBUtils.releaseString(ss);
    }
  }

  /**
   * Always owned and non-null after construction; setQualifyingPropertiesReferences can replace it
   * with a list owned by the caller.
   */
  protected TElXMLQualifyingPropertiesReferenceList FQualifyingPropertiesReferences;

  protected boolean FOwnQualifyingPropertiesReferences;

  /**
   * Holds 0 for ds:Signature or 1 to 4 for the EBICS AuthSignature forms, set by loadFromXML or
   * the setter and read by saveToXML.
   */
  protected short FSignatureCompliance;
  /**
   * Empty by default; saveToXML writes it as the Id attribute only when it is not empty, and
   * setSignaturePropertiesReference fills it when needed.
   */
  protected String FID;
}
