/*
 * Works out which parts and relationships of an XPS-style package a signature must cover, then
 * either adds them to the handler's signed set (addDocument) or checks that an existing signed set
 * covers them (isDocumentSigned). collectXPSDocumentParts walks the package from its root
 * relationships to the fixed document sequence. For each referenced fixed document it calls
 * collectFixedDocumentParts, which calls collectFixedDocumentPagesParts for each page. One
 * CollectPartsContext carries the handler through that walk. Results build up in a list of part
 * URIs and a list of relationship parts with the relationship types to sign. Every public
 * operation first needs the handler attached to a package (FPackage set), and the mutating ones
 * also need the signature not yet calculated.
 */
package obnorix.Office;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import java.util.UUID;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBBaseObject;
import obnorix.XML.Security.TElXMLObjectList;
import obnorix.XML.Security.TElXMLReferenceList;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;

public class TElOfficeOpenXPSSignatureHandler extends TElOfficeOpenXMLBaseSignatureHandler
{
  static
  {
    fpc_init_typed_consts_helper();
  }

  public static void fpc_init_typed_consts_helper()
  {
  }

  /**
   * Typed wrapper over the base invoker, so the result of the dispatched call comes back already
   * cast to this handler type.
   */
  public static final class CreateInstanceInvoker extends VirtualClassMethodInvoker
  {
    public CreateInstanceInvoker(MethodRecord methodRecord) { super(methodRecord); }

    public CreateInstanceInvoker(Object target, String methodName, Class[] argumentTypes) { super(target, methodName, argumentTypes); }

    public CreateInstanceInvoker() { }

    public final TElOfficeOpenXPSSignatureHandler invoke()
    {
      return (TElOfficeOpenXPSSignatureHandler) invokeObjectFunc(new Object[0]);
    }
  }

  /**
   * Builds an invoker bound to the method named create__fpcvirtualclassmethod__ with a Class
   * parameter, looked up through classArg. It copies that binding into a fresh invoker and calls
   * it, so the instance is made through whatever that lookup resolves to.
   */
  public static TElOfficeOpenXPSSignatureHandler create(Class classArg)
  {
    CreateInstanceInvoker invoker = new CreateInstanceInvoker();
    new CreateInstanceInvoker(classArg, "create__fpcvirtualclassmethod__", new Class[]{Class.class}).fpcDeepCopy(invoker);
    return invoker.invoke();
  }

  /**
   * Ignores classArg and always returns a new handler with no owner.
   */
  public static TElOfficeOpenXPSSignatureHandler create__fpcvirtualclassmethod__(Class classArg)
  {
    return new TElOfficeOpenXPSSignatureHandler();
  }

  /* TElOfficeOpenXPSSignatureHandler.Create */ public TElOfficeOpenXPSSignatureHandler()
  {
    // Signatures made by this handler default to storing the signing certificate in a separate
    // certificate part.
    FEmbedCertificateDefault = TSBOfficeOpenXMLEmbedCertificate.ecInCertificatePart;
  }

  /* TElOfficeOpenXPSSignatureHandler.Create */ public TElOfficeOpenXPSSignatureHandler(TSBBaseObject AOwner)
  {
    super(AOwner);
    // Set after super(AOwner), so it overrides any default the base constructor may have stored.
    FEmbedCertificateDefault = TSBOfficeOpenXMLEmbedCertificate.ecInCertificatePart;
  }

  @Override
  public String getName()
  {
    String result = "";
    result = "Open XPS Digital Signature";
    return result;
  }

  @Override
  public boolean isSignatureTypeSupported(String ASigType, TSBOfficeDocumentFormat ADocumentFormat)
  {
    boolean result = false;
    // Both conditions must hold: the format's ordinal must be 3, and the signature type must equal
    // the package digital-signature relationship type exactly, case-sensitive. When the ordinal
    // check fails, the && short-circuits and ASigType is never read, so a null type only throws
    // when the ordinal is 3.
    result = ((ADocumentFormat.fpcOrdinal() == 3) && (ASigType.equals("http://schemas.openxmlformats.org/package/2006/relationships/digital-signature/signature")));
    return result;
  }

  @Override
  public boolean isAttachedToSignatureView(TElOfficeOpenXMLSignatureView ASignatureView)
  {
    boolean result = false;
    // attachToSignatureView stores the spot ID in FSignatureId after passing it through
    // encodeXMLNameSimple. So the stored id is decoded first and then compared with the raw spot
    // ID of the view.
    if (!(ASignatureView instanceof TElOfficeOpenXPSSignatureDefinition))
      result = false;
    else
      result = SBOfficeXMLCore.decodeXMLName(FSignatureId).equals(((TElOfficeOpenXPSSignatureDefinition) ASignatureView).getSpotID());
    return result;
  }

  public final TElOfficeOpenXPSSignatureDefinition getSignatureDefinition()
  {
    TElOfficeOpenXPSSignatureDefinition result = null;
    // Gives null both when no view is attached and when the attached view is of a base kind rather
    // than a signature definition.
    if (FSignatureView instanceof TElOfficeOpenXPSSignatureDefinition)
      result = (TElOfficeOpenXPSSignatureDefinition) FSignatureView;
    else result = null;

    return result;
  }

  /**
   * Handles one page of a fixed document. If ADocumentURI names no part in the package, nothing is
   * added at all.
   */
  public static final void collectFixedDocumentPagesParts(CollectPartsContext ctx, String ADocumentURI, TElStringList AResultParts, ArrayList ASignedRelationshipParts)
  {
    TElOfficePackagePart part = null;
    TElOfficePackagePart thumbnailPart = null;
    TElOfficeOpenXMLSignedRelationshipPart relPart = null;
    String relPartURI = "";
    int i = 0;
    String pageURI = "";
    part = ctx.handler.FPackage.getPart(ADocumentURI);
    if (part != null)
    {
      // Deduplicated because the same page or resource can be reached from more than one document.
      if (AResultParts.indexOf(ADocumentURI) < 0)
        AResultParts.add(ADocumentURI);
      /* make sure required parts are added */
      for (i = 0; i <= (ASignedRelationshipParts.getCount() - 1); i++)
      {
        if (SBOfficeXMLCore.comparePartURI((((TElOfficeOpenXMLSignedRelationshipPart) ASignedRelationshipParts.getItem(i))).getURI(), ADocumentURI) == 0)
        {
          relPart = ((TElOfficeOpenXMLSignedRelationshipPart) (ASignedRelationshipParts.getItem(i)));
          break;
        }
      }
      // Otherwise it creates a relationship-part entry: the URI comes from getRelationshipURI of
      // the page, the source is the page, and the digest method is the handler's. The entry
      // belongs to ASignedRelationshipParts, and the caller must free it or hand it on.
      if (relPart == null)
      {
        relPartURI = SBOfficeXMLCore.getRelationshipURI(part.getURI());
        relPart = new TElOfficeOpenXMLSignedRelationshipPart(null, relPartURI, "application/vnd.openxmlformats-package.relationships+xml", part.getURI());
        relPart.FDigestMethod = ctx.handler.FDigestMethod;
        ASignedRelationshipParts.add_2(relPart);
      }

      // Only relationships of these three types from the page are covered by the signature; other
      // page relationships stay unsigned.
      relPart.addSourceType("http://schemas.openxmlformats.org/package/2006/relationships/metadata/thumbnail");
      relPart.addSourceType("http://schemas.microsoft.com/xps/2005/06/storyfragments");
      relPart.addSourceType("http://schemas.microsoft.com/xps/2005/06/required-resource");
      /* Add thumbnail */
      thumbnailPart = ctx.handler.FPackage.getRelatedPartByType(part, "http://schemas.openxmlformats.org/package/2006/relationships/metadata/thumbnail");
      if ((thumbnailPart != null) && (AResultParts.indexOf(thumbnailPart.getURI()) < 0))
        AResultParts.add(thumbnailPart.getURI());
      pageURI = "";
      /* Add required resources and story fragments */
      for (i = 0; i <= (part.getRelationships().getCount() - 1); i++)
      {
        if ((!(part.getRelationships().getRelationship(i).getRelationshipType().equals("http://schemas.microsoft.com/xps/2005/06/required-resource"))) && (!(part.getRelationships().getRelationship(i).getRelationshipType().equals("http://schemas.microsoft.com/xps/2005/06/storyfragments"))))
          continue;

        // Each target is converted from IRI to URI form, then resolved against the folder of the
        // page part, so relative targets from different pages resolve to their own locations.
        pageURI = SBOfficeXMLCore.resolveRelativePartURI(SBOfficeXMLCore.getPartURIPath(part.getURI()), SBOfficeXMLCore.convertPartIRIToURI(part.getRelationships().getRelationship(i).getTarget()));
        // Targets that don't exist in the package are dropped quietly instead of failing the walk.
        if ((ctx.handler.FPackage.getPart(pageURI) != null) && (AResultParts.indexOf(pageURI) < 0))
          AResultParts.add(pageURI);
      }
      SBUtils.releaseString(new String[]{pageURI});
    }
  }

  @Override
  public void addDocument()
  {
    TElStringList allParts = null;
    ArrayList signedRelationshipParts = null;
    int i = 0;
    // Guard order matters: once the signature is calculated the signed set is frozen, so this
    // check runs before the attachment check.
    if (getIsCalculated())
      throw new EElOfficeSecurityError(733490, "Cannot modify signed parts (signature already calculated)");

    if (FPackage == null)
      throw new EElOfficeSecurityError(733205, "The signature handler is not attached to a document");

    allParts = new TElStringList();
    signedRelationshipParts = new ArrayList();
    try
    {
      /* collect document parts */
      collectXPSDocumentParts(allParts, signedRelationshipParts);
      /* add signed parts */
      for (i = 0; i <= (allParts.getCount() - 1); i++)
        addPart(allParts.getString(i));
      /* add signed relationship parts */
      for (i = 0; i <= (signedRelationshipParts.getCount() - 1); i++)
      {
        ((TElOfficeOpenXMLSignedRelationshipPart) (signedRelationshipParts.getItem(i))).FHandler = this;
        // Ownership of each relationship part moves to FSignedParts, and the part is bound to this
        // handler first.
        FSignedParts.add_2(signedRelationshipParts.getItem(i));
      }

      // The list is emptied so that the finally block below frees nothing already handed to
      // FSignedParts. Without this, FSignedParts would hold freed objects.
      signedRelationshipParts.clear();
    }
    finally
    {
      // Frees relationship parts only when an exception stopped the transfer above; after a normal
      // run the list is empty.
      for (i = 0; i <= (signedRelationshipParts.getCount() - 1); i++)
      {
        (((TElOfficeOpenXMLSignedRelationshipPart) (signedRelationshipParts.getItem(i)))).Free();
        signedRelationshipParts.setItem(i, null);
      }

      SBUtils.freeAndNil(new Object[]{signedRelationshipParts});
      SBUtils.freeAndNil(new Object[]{allParts});
    }
  }

  public final void addSignatureOrigin()
  {
    if (getIsCalculated())
      throw new EElOfficeSecurityError(733490, "Cannot modify signed parts (signature already calculated)");

    if (FPackage == null)
      throw new EElOfficeSecurityError(733205, "The signature handler is not attached to a document");

    // The origin part must exist, because signing its relationships is the whole point of this
    // call.
    if (FOriginPart == null)
      throw new EElOfficeSecurityError(733231, "Digital Signature Origin part not found");

    /* sign the signature relationship of the origin part */
    addPartRelationshipSourceType(FOriginPart.getURI(), "http://schemas.openxmlformats.org/package/2006/relationships/digital-signature/signature");
  }

  @Override
  public void addCoreProperties()
  {
    TElOfficePackagePart corePart = null;
    if (getIsCalculated())
      throw new EElOfficeSecurityError(733490, "Cannot modify signed parts (signature already calculated)");

    if (FPackage == null)
      throw new EElOfficeSecurityError(733205, "The signature handler is not attached to a document");

    /* add the core properties part and its package relationship */
    corePart = FPackage.getPackageRelatedPartByType("http://schemas.openxmlformats.org/package/2006/relationships/metadata/core-properties");
    // The core-properties part is signed only if the package has one. The root relationship type
    // below is added either way.
    if (corePart != null)
      addPart(corePart);

    addPartRelationshipSourceType("/", "http://schemas.openxmlformats.org/package/2006/relationships/metadata/core-properties");
  }

  @Override
  public void attachToSignatureView(TElOfficeOpenXMLSignatureView ASignatureView)
  {
    UUID guid;
    String guidStr = "";

    if (!(ASignatureView instanceof TElOfficeOpenXPSSignatureDefinition))
      super.attachToSignatureView(ASignatureView);
    else
    {
      // The spot ID is stored in encoded form; isAttachedToSignatureView decodes it again before
      // comparing.
      FSignatureId = SBOfficeXMLCore.encodeXMLNameSimple(((TElOfficeOpenXPSSignatureDefinition) ASignatureView).getSpotID());
      try
      {
        guid = ((TElOfficeOpenXPSSignatureDefinition) ASignatureView).getSpotIdGUID();
        // The part name is the spot GUID turned into bytes, rendered as text by binaryToString,
        // and lowercased; ".sig" is then appended.
        guidStr = SBStrUtils.stringToLowerInvariant(SBBufferUtils.binaryToString(SBUtils.guidToByteArray(guid)));

        guidStr = guidStr + ".sig";

        FSignaturePartName = guidStr;
      }
      catch (Exception e)
      {
        // defaultExceptionHandler decides whether to rethrow. If it returns false, the part name
        // is cleared, and the view is still attached on the next line.
        if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
          throw e;
        FSignaturePartName = "";
      }
      FSignatureView = ASignatureView;
    }
  }

  @Override
  public void detachFromSignatureView(TElOfficeOpenXMLSignatureView ASignatureView)
  {
    // Views that are not signature definitions keep the base behaviour.
    if (!(ASignatureView instanceof TElOfficeOpenXPSSignatureDefinition))
      super.detachFromSignatureView(ASignatureView);
    else
    {
      // Resets the id to the handler's default instead of leaving the id of the detached spot.
      FSignatureId = "idSignature1";
      FSignatureView = null;
    }
  }

  @Override
  public boolean isCorePropertiesSigned()
  {
    boolean result = false;
    TElOfficePackagePart part = null;
    TElOfficeOpenXMLSignedRelationshipPart sigPart = null;
    if (FPackage == null)
      throw new EElOfficeSecurityError(733205, "The signature handler is not attached to a document");

    /* Check rels first, then the part contents. */
    sigPart = getSignedRelationshipPartByPartURI("/");
    if (sigPart == null)
      result = false;
    else
    {
      result = sigPart.hasSourceType("http://schemas.openxmlformats.org/package/2006/relationships/metadata/core-properties");
      if (result)
      {
        part = FPackage.getPackageRelatedPartByType("http://schemas.openxmlformats.org/package/2006/relationships/metadata/core-properties");
        if (part != null)
          result = isPartSigned(part);
      }
    }

    return result;
  }

  public final boolean isSignatureOriginSigned()
  {
    TElOfficeOpenXMLSignedRelationshipPart sigPart = null;
    if (FPackage == null)
      throw new EElOfficeSecurityError(733205, "The signature handler is not attached to a document");

    if (FOriginPart == null)
      throw new EElOfficeSecurityError(733231, "Digital Signature Origin part not found");

    // A missing relationship entry for the origin means its signature relationships are not
    // signed, so the result is false instead of an error.
    sigPart = getSignedRelationshipPartByPartURI(FOriginPart.getURI());
    if (sigPart == null)
      return false;
    return sigPart.hasSourceType("http://schemas.openxmlformats.org/package/2006/relationships/digital-signature/signature");
  }

  @Override
  public boolean isDocumentSigned()
  {
    boolean result = false;
    TElStringList allParts = null;
    ArrayList signedRelationshipParts = null;
    int i = 0;
    TElOfficePackagePart part = null;
    TElOfficeOpenXMLSignedPart signedPart = null;
    TElOfficeOpenXMLSignedRelationshipPart signedRelationshipPart = null;
    TElOfficeOpenXMLSignedRelationshipPart customSignedRelationshipPart = null;
    // Created only to be passed along to isOptionalContentType.
    DocumentSignedContext dsc = new DocumentSignedContext();
    if (FPackage == null)
      throw new EElOfficeSecurityError(733205, "The signature handler is not attached to a document");

    allParts = new TElStringList();
    signedRelationshipParts = new ArrayList();
    try
    {
      /* collect document parts */
      collectXPSDocumentParts(allParts, signedRelationshipParts);
      /* Seek for unsigned but signable parts in the collection */
      for (i = 0; i <= (allParts.getCount() - 1); i++)
      {
        // Check 1: every required part must be in the signed set, unless it exists and has an
        // optional content type. A required URI that is not in the package also gives false.
        signedPart = getSignedPartByURI(allParts.getString(i));
        if (signedPart == null)
        {
          /* Some parts are optional, check if we have one */
          part = FPackage.getPart(allParts.getString(i));
          // An early return yields false, because result is still false here; the finally block
          // still frees the collected relationship parts.
          if ((part == null) || !isOptionalContentType(dsc, part.getContentType()))
            return result;
        }
      }

      /* Check signed parts that are not in the list of collected parts */
      for (i = 0; i <= (FSignedParts.getCount() - 1); i++)
      {
        signedPart = ((TElOfficeOpenXMLSignedPart) (FSignedParts.getItem(i)));
        if (!signedPart.getIsRelationshipPart() && (allParts.indexOf(signedPart.getURI()) < 0))
        {
          /* Some parts are optional, check if we have one */
          part = FPackage.getPart(signedPart.getURI());
          if ((part == null) || !isOptionalContentType(dsc, part.getContentType()))
            return result;
        }
      }

      /* Check the required relationships. */
      for (i = 0; i <= (signedRelationshipParts.getCount() - 1); i++)
      {
        // Check 3: each required relationship entry must appear in the signed set as a
        // relationship part, not as a plain part.
        signedPart = getSignedPartByURI(((TElOfficeOpenXMLSignedRelationshipPart) (signedRelationshipParts.getItem(i))).getURI());
        if ((signedPart == null) || !signedPart.getIsRelationshipPart())
          return result;

        signedRelationshipPart = ((TElOfficeOpenXMLSignedRelationshipPart) (signedRelationshipParts.getItem(i)));
        customSignedRelationshipPart = ((TElOfficeOpenXMLSignedRelationshipPart) (signedPart));
        /* Check if the part has the expected source types */
        {
          // The signed entry's source types must include each expected type; extra types in the
          // signed entry are allowed. With no expected types, stop is -1 and the loop is skipped.
          int stop = signedRelationshipPart.getSourceTypeCount() - 1;
          if (stop >= 0)
          {
            int j = -1;
            do
            {
              j++;
              if (customSignedRelationshipPart.FSourceTypes.indexOf(signedRelationshipPart.getSourceType(j)) < 0)
                return result;
            }
            while (stop > j);
          }
        }
      }
    }
    finally
    {
      {
        // In this method the collected relationship parts are never transferred, so all of them
        // are freed on every path.
        int stop = signedRelationshipParts.getCount() - 1;
        if (stop >= 0)
        {
          int i_ = -1;
          do
          {
            i_++;
            (((TElOfficeOpenXMLSignedRelationshipPart) (signedRelationshipParts.getItem(i_)))).Free();
            signedRelationshipParts.setItem(i_, null);
          }
          while (stop > i_);
        }
      }
      SBUtils.freeAndNil(new Object[]{signedRelationshipParts});
      SBUtils.freeAndNil(new Object[]{allParts});
    }
    // Reached only when none of the three checks returned early.
    result = true;

    return result;
  }

  @Override
  public boolean checkCustomReferences(TElXMLReferenceList ARefList)
  {
    // This handler adds no custom references or objects, so custom-reference checks always pass
    // and the next three hooks do nothing.
    return true;
  }

  @Override
  public void createCustomReferences(TElXMLReferenceList ARefList)
  {
  }

  @Override
  public void createCustomObjects(TElXMLObjectList AObjectList, String ASignatureId, TElXMLDOMDocument ADocument, TElXMLCustomFormatter AFormatter)
  {
  }

  @Override
  public void loadCustomObjects(TElXMLObjectList AObjectList)
  {
  }

  public final void collectXPSDocumentParts(TElStringList AResultParts, ArrayList ASignedRelationshipParts)
  {
    CollectPartsContext ctx = new CollectPartsContext();
    TElOfficePackagePart thumbnailPart = null;
    TElOfficePackagePart sequencePart = null;
    TElOfficeOpenXMLSignedRelationshipPart relPart = null;
    TElStream in_ = null;
    TElXMLDOMDocument doc = null;
    TElOfficeXMLFixedDocumentSequence sequence = null;
    int i = 0;
    String documentURI = "";
    ctx.handler = this;
    if (FPackage == null)
      throw new EElOfficeSecurityError(733205, "The signature handler is not attached to a document");

    thumbnailPart = FPackage.getPackageRelatedPartByType("http://schemas.openxmlformats.org/package/2006/relationships/metadata/thumbnail");
    // No duplicate check is needed: the package thumbnail is the first URI added, and both callers
    // pass a fresh list.
    if (thumbnailPart != null)
      AResultParts.add(thumbnailPart.getURI());
    /* package relationships */
    relPart = new TElOfficeOpenXMLSignedRelationshipPart(null, "/_rels/.rels", "application/vnd.openxmlformats-package.relationships+xml", "/");
    relPart.FDigestMethod = ctx.handler.FDigestMethod;
    relPart.addSourceType("http://schemas.openxmlformats.org/package/2006/relationships/metadata/thumbnail");
    relPart.addSourceType("http://schemas.microsoft.com/xps/2005/06/fixedrepresentation");
    ASignedRelationshipParts.add_2(relPart);
    /* fixed document sequence */
    sequencePart = ctx.handler.FPackage.getPackageRelatedPartByType("http://schemas.microsoft.com/xps/2005/06/fixedrepresentation");
    // Without a fixed-representation part, only the package thumbnail and root relationships are
    // collected.
    if (sequencePart != null)
    {
      AResultParts.add(sequencePart.getURI());
      thumbnailPart = ctx.handler.FPackage.getRelatedPartByType(sequencePart, "http://schemas.openxmlformats.org/package/2006/relationships/metadata/thumbnail");
      if ((thumbnailPart != null) && (AResultParts.indexOf(thumbnailPart.getURI()) < 0))
        AResultParts.add(thumbnailPart.getURI());
      // Only the sequence's thumbnail relationship is signed. The links to documents are reached
      // through the sequence XML, not through its relationships.
      relPart = new TElOfficeOpenXMLSignedRelationshipPart(null, SBOfficeXMLCore.getRelationshipURI(sequencePart.getURI()), "application/vnd.openxmlformats-package.relationships+xml", sequencePart.getURI());
      relPart.FDigestMethod = ctx.handler.FDigestMethod;
      relPart.addSourceType("http://schemas.openxmlformats.org/package/2006/relationships/metadata/thumbnail");
      ASignedRelationshipParts.add_2(relPart);
      in_ = sequencePart.getStream();
      try
      {
        // Rewound because the part's stream may have been read before. closeStream in the outer
        // finally releases it even when parsing fails.
        in_.setPosition(0);
        doc = new TElXMLDOMDocument();
        sequence = new TElOfficeXMLFixedDocumentSequence();
        try
        {
          doc.loadFromStream(in_);
          sequence.loadFromXML(doc.getDocumentElement());
          /* iterate through referenced fixed documents */
          for (i = 0; i <= (sequence.getCount() - 1); i++)
          {
            // Each document reference is resolved against the folder of the sequence part, then
            // collected on its own, including its pages.
            documentURI = SBOfficeXMLCore.resolveRelativePartURI(SBOfficeXMLCore.getPartURIPath(sequencePart.getURI()), SBOfficeXMLCore.convertPartIRIToURI(sequence.getDocumentReference(i)));
            collectFixedDocumentParts(ctx, documentURI, AResultParts, ASignedRelationshipParts);
          }
        }
        finally
        {
          SBUtils.freeAndNil(new Object[]{sequence});
          SBUtils.freeAndNil(new Object[]{doc});
        }
      }
      finally
      {
        sequencePart.closeStream();
        SBUtils.releaseString(new String[]{documentURI});
      }
    }
  }

  /**
   * Walks one fixed document: it records the document, its signable relationships and related
   * parts, then parses it to reach each page. A URI that is not in the package is skipped.
   */
  public static final void collectFixedDocumentParts(CollectPartsContext ctx, String ADocumentURI, TElStringList AResultParts, ArrayList ASignedRelationshipParts)
  {
    TElOfficePackagePart part = null;
    TElOfficePackagePart relatedPart = null;
    TElOfficeOpenXMLSignedRelationshipPart relPart = null;
    String relPartURI = "";
    TElStream in_ = null;
    TElXMLDOMDocument doc = null;
    TElOfficeXMLFixedDocument fixedDoc = null;
    int i = 0;
    String pageURI = "";
    part = ctx.handler.FPackage.getPart(ADocumentURI);
    if (part != null)
    {
      if (AResultParts.indexOf(ADocumentURI) < 0)
        AResultParts.add(ADocumentURI);
      /* make sure required parts are added */
      for (i = 0; i <= (ASignedRelationshipParts.getCount() - 1); i++)
      {
        if (SBOfficeXMLCore.comparePartURI((((TElOfficeOpenXMLSignedRelationshipPart) ASignedRelationshipParts.getItem(i))).getURI(), ADocumentURI) == 0)
        {
          relPart = ((TElOfficeOpenXMLSignedRelationshipPart) (ASignedRelationshipParts.getItem(i)));
          break;
        }
      }
      if (relPart == null)
      {
        relPartURI = SBOfficeXMLCore.getRelationshipURI(part.getURI());
        relPart = new TElOfficeOpenXMLSignedRelationshipPart(null, relPartURI, "application/vnd.openxmlformats-package.relationships+xml", part.getURI());
        relPart.FDigestMethod = ctx.handler.FDigestMethod;
        ASignedRelationshipParts.add_2(relPart);
      }
      // For fixed documents, four relationship types are signed: thumbnail, signature definitions,
      // restricted fonts and document structure.
      relPart.addSourceType("http://schemas.openxmlformats.org/package/2006/relationships/metadata/thumbnail");
      relPart.addSourceType("http://schemas.microsoft.com/xps/2005/06/signature-definitions");
      relPart.addSourceType("http://schemas.microsoft.com/xps/2005/06/restricted-font");
      relPart.addSourceType("http://schemas.microsoft.com/xps/2005/06/documentstructure");
      /* Add thumbnail */
      relatedPart = ctx.handler.FPackage.getRelatedPartByType(part, "http://schemas.openxmlformats.org/package/2006/relationships/metadata/thumbnail");
      if ((relatedPart != null) && (AResultParts.indexOf(relatedPart.getURI()) < 0))
        AResultParts.add(relatedPart.getURI());
      /* Add signature definitions */
      relatedPart = ctx.handler.FPackage.getRelatedPartByType(part, "http://schemas.microsoft.com/xps/2005/06/signature-definitions");
      if ((relatedPart != null) && (AResultParts.indexOf(relatedPart.getURI()) < 0))
        AResultParts.add(relatedPart.getURI());
      /* Add document structure */
      relatedPart = ctx.handler.FPackage.getRelatedPartByType(part, "http://schemas.microsoft.com/xps/2005/06/documentstructure");
      if ((relatedPart != null) && (AResultParts.indexOf(relatedPart.getURI()) < 0))
        AResultParts.add(relatedPart.getURI());
      in_ = part.getStream();
      try
      {
        in_.setPosition(0);
        doc = new TElXMLDOMDocument();
        fixedDoc = new TElOfficeXMLFixedDocument();
        try
        {
          doc.loadFromStream(in_);
          fixedDoc.loadFromXML(doc.getDocumentElement());
          /* iterate through content */
          for (i = 0; i <= (fixedDoc.getCount() - 1); i++)
          {
            // Each page-content entry gives its source; that source is resolved against the
            // document's folder and passed on to the page collector.
            pageURI = SBOfficeXMLCore.resolveRelativePartURI(SBOfficeXMLCore.getPartURIPath(part.getURI()), SBOfficeXMLCore.convertPartIRIToURI((fixedDoc.getPageContent(i)).getSource()));
            collectFixedDocumentPagesParts(ctx, pageURI, AResultParts, ASignedRelationshipParts);
          }
        }
        finally
        {
          SBUtils.freeAndNil(new Object[]{fixedDoc});
          SBUtils.freeAndNil(new Object[]{doc});
        }
      }
      finally
      {
        // Closed in finally, so a malformed document still releases the part stream.
        part.closeStream();
        SBUtils.releaseString(new String[]{pageURI});
      }
    }
  }

  public static final boolean isOptionalContentType(DocumentSignedContext dsc, String AContentType)
  {
    boolean result = false;
    // A part counts as optional only if its content type exactly matches one of five values, with
    // case-sensitive equals. A null content type would throw here.
    result = (AContentType.equals("application/vnd.ms-printing.printticket+xml")) || (AContentType.equals("application/vnd.ms-package.xps-discard-control+xml")) /* Discard control sheet - optional */
      || (AContentType.equals("application/vnd.openxmlformats-package.core-properties+xml")) /* Core Properties part (metadata) */
      || (AContentType.equals("application/vnd.openxmlformats-package.digital-signature-origin")) /* Digital Signature Origin part */
      || (AContentType.equals("application/vnd.openxmlformats-package.digital-signature-certificate")) /* Digital Signature Certificate part */
      ;
    return result;
  }
}
