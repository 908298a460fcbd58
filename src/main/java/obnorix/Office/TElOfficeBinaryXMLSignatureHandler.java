/*
 * Creates and checks XML digital signatures stored inside compound-file documents, keeping the
 * signature XML in a stream under the _xmlsignatures storage. Signing walks the storage tree into
 * a list of signed entries and digests each stream. It then builds a signature whose
 * idPackageObject object holds a manifest of those entries plus a signature-time property, with
 * optional XAdES properties and event callbacks around generation. Loading parses a stored
 * signature back into a verifier, the same entry list, the signature time and the certificates
 * found in KeyInfo. Validation tries candidate certificates or key data until one fits and
 * rechecks every stream digest. The asynchronous variants wrap the same signing path between
 * beginAsyncOperation and endAsyncOperation, completeAsyncSign later finishes and rewrites the
 * stored signature, and reset clears all of this state.
 */
package obnorix.Office;

import app.crypto.support.ArrayHelper;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.XML.Security.SignatureKeyInfoUtil;

import obnorix.Base.ArrayList;
import obnorix.Base.EElLicenseError;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBRandom;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElCustomTSPClient;
import obnorix.Base.TElDCAsyncState;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElStream;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBObject;
import obnorix.DC.TElDCParameters;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.Security.SBXMLSec;
import obnorix.XML.Security.TElXAdESProcessor;
import obnorix.XML.Security.TElXAdESSigner;
import obnorix.XML.Security.TElXAdESVerifier;
import obnorix.XML.Security.TElXMLKeyInfoData;
import obnorix.XML.Security.TElXMLKeyInfoX509Data;
import obnorix.XML.Security.TElXMLManifest;
import obnorix.XML.Security.TElXMLObject;
import obnorix.XML.Security.TElXMLProperties;
import obnorix.XML.Security.TElXMLProperty;
import obnorix.XML.Security.TElXMLReference;
import obnorix.XML.Security.TElXMLReferenceList;
import obnorix.XML.Security.TElXMLSignatureProperties;
import obnorix.XML.Security.TElXMLSigner;
import obnorix.XML.Security.TElXMLVerifier;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;
import obnorix.XML.TElXMLUTF8Codec;

/**
 * The storage, signature stream entry, crypto provider manager and calculated flag used throughout
 * are not declared here, so they are inherited from the base handler.
 */
public class TElOfficeBinaryXMLSignatureHandler extends TElOfficeBinaryCustomSignatureHandler
{

  static {
    fpc_init_typed_consts_helper();
  }

  /**
   * Event holders; the property accessors copy them in and out, and the do* methods fire them only
   * when a handler method is set.
   */
  protected TSBOfficeXMLPrepareSignatureEvent FOnPrepareSignature = new TSBOfficeXMLPrepareSignatureEvent();
  protected TSBOfficeXMLBeforeSignEvent FOnBeforeSign = new TSBOfficeXMLBeforeSignEvent();
  protected TSBOfficeXMLAfterSignEvent FOnAfterSign = new TSBOfficeXMLAfterSignEvent();
  /**
   * Caller-assigned certificate storage; validate() searches it only after every certificate
   * embedded in the signature has failed to match.
   */
  protected TElCustomCertStorage FCertStorage;
  /**
   * Signature time written into and read back from the idSignatureTime property; internalSign
   * fills it with the current UTC time when it is empty.
   */
  protected TElOfficeXMLSignatureTime FSignatureTime = new TElOfficeXMLSignatureTime();
  protected TElOfficeXMLSignatureInfoV1 FSignatureInfoV1 = new TElOfficeXMLSignatureInfoV1();
  /**
   * Certificates extracted from the loaded signature's KeyInfo; created here, cleared by reset and
   * freed by Destroy.
   */
  protected TElCustomCertStorage FCertificates = new TElMemoryCertStorage(null);
  /**
   * One signed entry per signed stream, in storage-walk order; the list owns its entries, and
   * reset and prepareForSigning free them before clearing.
   */
  protected ArrayList FSignedEntries = new ArrayList();
  /**
   * Digest method for the package reference, the entry digests and XAdES; it starts at 1, reset
   * restores 1, and loadFromStream replaces it with the method of the idPackageObject reference.
   */
  protected short FDigestMethod = 1;

  /**
   * Parsed signature XML and its verifier, created by loadFromStream; while they are null,
   * validate and completeAsyncSign reload them from the signature stream.
   */
  protected TElXMLDOMDocument FSignatureDocument = null;
  protected TElXMLVerifier FVerifier = null;
  /**
   * Outcome of the last validate call: the certificate or key data that moved the result past
   * bsvsNoCertificate; both are cleared at the start of every validate.
   */
  protected TElX509Certificate FSignerCertificate = null;
  protected TElXMLKeyInfoData FSignerKeyData = null;
  protected TElXAdESProcessor FXAdESProcessor = null;
  /**
   * True when FXAdESProcessor was created by this handler, so reset, setXAdESProcessor and the
   * next generateXAdES free it instead of just dropping it.
   */
  protected boolean FOwnXAdESProcessor = false;
  /**
   * Async state: FAsyncMode switches internalSign to the signer's async calls, FAsyncPars and
   * FAsyncData are handed to the signer's initiateAsyncSign, and FAsyncState receives its result.
   */
  protected boolean FAsyncMode = false;
  protected TElDCAsyncState FAsyncState = null;
  protected TElDCParameters FAsyncPars = null;
  protected byte[] FAsyncData = SBUtils.emptyArray();


  /**
   * Typed wrapper over the reflective method invoker; create uses it to call the static factory of
   * a given class and get the result back as this handler type.
   */
  public static final class CreateInvoker extends VirtualClassMethodInvoker
  {
    public CreateInvoker(Object obj, String methodName, Class[] signature)
    {
      super(obj, methodName, signature);
    }


    public CreateInvoker(MethodRecord r)
    {
      super(r);
    }


    public CreateInvoker()
    {
      super();
    }


    /**
     * Calls the bound method with no arguments and casts the result, so a factory returning
     * another type fails here with ClassCastException.
     */
    public final TElOfficeBinaryXMLSignatureHandler invoke()
    {
      return (TElOfficeBinaryXMLSignatureHandler)(invokeObjectFunc(new Object[]{}));
    }

  }


  /**
   * reset runs first because it frees the entries, the document, the verifier and any owned XAdES
   * processor; only then are the containers themselves freed, before the base class is destroyed.
   */
  @Override
  public void Destroy()
  {
    reset();
    Object[] tmpObj = {FSignedEntries};
    SBUtils.freeAndNil(tmpObj);
    FSignedEntries = (ArrayList)(tmpObj[0]);
    tmpObj = new Object[]{FCertificates};
    SBUtils.freeAndNil(tmpObj);
    FCertificates = (TElCustomCertStorage)(tmpObj[0]);
    tmpObj = new Object[]{FSignatureInfoV1};
    SBUtils.freeAndNil(tmpObj);
    FSignatureInfoV1 = (TElOfficeXMLSignatureInfoV1)(tmpObj[0]);
    tmpObj = new Object[]{FSignatureTime};
    SBUtils.freeAndNil(tmpObj);
    FSignatureTime = (TElOfficeXMLSignatureTime)(tmpObj[0]);
    super.Destroy();
  }

  /**
   * Rewinds the stream, digests it and closes it even on failure. The root Workbook stream gets a
   * workbook-specific routine, and the root Current User stream gets its own routine only when the
   * root also holds the stream named in the check. Every other stream is digested from offset
   * zero. APath must be the full entry path, such as "/Workbook", because the match is an exact
   * string comparison.
   */
  public final byte[] calculateEntryDigest(TElCompoundFileStreamEntry AEntry, String APath, short ADigestMethod)
  {
    TElCompoundFileVirtualStream Stream = AEntry.getStream();
    try {
      Stream.setPosition(0L);
      if (APath.equals("/Workbook")) {
        return SBOfficeSecurity.calculateDigestForWorkbookStream(Stream, ADigestMethod, FCryptoProviderManager, null);
      }
      else if (APath.equals("/Current User") && FStorage.getRootEntry().streamExists("PowerPoint Document")) {
        return SBOfficeSecurity.calculateDigestForPowerPointCurrentUserStream(Stream, ADigestMethod, FCryptoProviderManager, null);
      }
      else {
        return SBXMLSec.calculateDigestStream(Stream, 0L, ADigestMethod, FCryptoProviderManager, null);
      }
    }
    finally {
      Stream.close();
    }
  }


  /**
   * Takes the signer certificate out of the async state and completes with the key included. The
   * extracted certificate is freed whether or not completion succeeds.
   */
  @Override
  public void completeAsyncSign(TElDCAsyncState AAsyncState)
  {
    TElX509Certificate SignerCert = SBOfficeSecurity.extractCertificateFromAsyncState(AAsyncState);
    try {
      completeAsyncSign(AAsyncState, SignerCert, true);
    }
    finally {
      Object[] tmpObj = {SignerCert};
      SBUtils.freeAndNil(tmpObj);
      SignerCert = (TElX509Certificate)(tmpObj[0]);
    }
  }

  /**
   * Replaces the XAdES processor with a new owned XAdES signer, version 3, and generates the
   * requested optional properties at once with the current UTC signing time.
   */
  public final void generateXAdES(short AOptionalProperties, TElX509Certificate ACert)
  {
    // A previously owned processor is freed before replacement; a caller-supplied one is only
    // dropped and stays the caller's to free.
    if (FOwnXAdESProcessor) {
      Object[] tmpObj = {FXAdESProcessor};
      SBUtils.freeAndNil(tmpObj);
      FXAdESProcessor = (TElXAdESProcessor)(tmpObj[0]);
    }
    FOwnXAdESProcessor = true;
    TElXAdESSigner xadesSigner;
    xadesSigner = new TElXAdESSigner(null);
    // Stored before configuration, with ownership already set, so the handler still holds and
    // later frees the signer if a setter or generate throws.
    FXAdESProcessor = xadesSigner; // early assignment
    xadesSigner.setXAdESVersion((short)3);
    xadesSigner.setIgnoreTimestampFailure(false);
    // Both digests take FDigestMethod as it is now, so setDigestMethod must come before this call
    // to affect the XAdES properties.
    xadesSigner.setSignedPropertiesReferenceDigestMethod(FDigestMethod);
    xadesSigner.setSigningCertificatesDigestMethod(FDigestMethod);
    // The signing certificate goes into a fresh memory storage owned by the XAdES signer; with a
    // null certificate no signing-certificate storage is set.
    if (ACert != null) {
      xadesSigner.setSigningCertificates(new TElMemoryCertStorage(null));
      xadesSigner.setOwnSigningCertificates(true);
      xadesSigner.getSigningCertificates().add(ACert, false);
    }
    xadesSigner.setSigningTime(SBDateUtils.utcNow());
    xadesSigner.generate(AOptionalProperties);
  }

  /**
   * Starts a two-step signing with no certificate and no precomputed hash. beginAsyncOperation
   * turns on async mode, so sign accepts the null certificate, and the returned state is later
   * passed to completeAsyncSign. On failure endAsyncOperation still runs to drop the parameters
   * before the exception propagates.
   */
  public final TElDCAsyncState initiateAsyncSign()
  {
    beginAsyncOperation(null, SBUtils.emptyArray());
    try {
      sign((TElX509Certificate)null);
    }
    catch (Throwable e) {
      endAsyncOperation();
      throw e;
    }
    return endAsyncOperation();
  }

  /**
   * Checks the signature value with whatever key data the caller attached to FVerifier, then each
   * reference, then the application-object references, then the stream digests. A missing
   * #idPackageObject reference overrides every earlier result. Entries are revalidated only for
   * the valid status and the statuses with ordinals 7 and 4; for any other outcome every signed
   * entry is marked as having an invalid signature.
   */
  public final TSBOfficeBinarySignatureValidationStatus internalValidate()
  {
    TSBOfficeBinarySignatureValidationStatus Result;
    int I;
    boolean HasPackageObjectReference;

    Result = TSBOfficeBinarySignatureValidationStatus.bsvsUnknown;
    if (FVerifier.validateSignature()) {
      Result = TSBOfficeBinarySignatureValidationStatus.bsvsValid;
      HasPackageObjectReference = false;
      // A failing package-object reference stops the loop at once; other failures set the
      // reference-digest status and keep scanning, so a later passing reference never restores
      // bsvsValid.
      for (I = 0; I <= FVerifier.getReferences().getCount() - 1; I++) {
        if (FVerifier.getReferences().getReference(I).getURI().equals("#idPackageObject")) {
          HasPackageObjectReference = true;
        }
        if (!FVerifier.validateReference(FVerifier.getReferences().getReference(I))) {
          if (FVerifier.getReferences().getReference(I).getURI().equals("#idPackageObject")) {
            // TODO: check, that URI doesn't points to some other place
            Result = TSBOfficeBinarySignatureValidationStatus.bsvsInvalidPackageObjectReferenceDigest;
            break;
          }
          else {
            Result = TSBOfficeBinarySignatureValidationStatus.bsvsInvalidReferenceDigest;
          }
        }
      }
      // Ordinal 1 is bsvsValid here, so application-object references are checked only when the
      // signature and every reference passed.
      if ((Result.fpcOrdinal() == 1) && !FSignatureInfoV1.checkReferences(FVerifier.getReferences())) {
        Result = TSBOfficeBinarySignatureValidationStatus.bsvsInvalidApplicationObjectReferenceDigest;
      }
      if (!HasPackageObjectReference) {
        Result = TSBOfficeBinarySignatureValidationStatus.bsvsInvalidPackageObjectReferenceDigest;
      }
    }
    else {
      // A failed check while the verifier still needs key data means no usable key was attached,
      // and validate reads that status as a cue to try the next candidate.
      if (!FVerifier.getKeyDataNeeded()) {
        Result = TSBOfficeBinarySignatureValidationStatus.bsvsInvalidSignature;
      }
      else {
        Result = TSBOfficeBinarySignatureValidationStatus.bsvsNoCertificate;
      }
    }
    if ((Result.fpcOrdinal() == 1) || (Result.fpcOrdinal() == 7) || (Result.fpcOrdinal() == 4)) {
      // A stream mismatch downgrades only a fully valid result; for ordinals 7 and 4 the entry
      // statuses are refreshed but the signature status is kept.
      if (!internalValidateEntries() && (Result.fpcOrdinal() == 1)) {
        Result = TSBOfficeBinarySignatureValidationStatus.bsvsValidButNotEntries;
      }
    }
    else {
      // The signature itself failed, so stream digests are not recomputed and every entry takes
      // the signature's failure.
      for (I = 0; I <= FSignedEntries.getCount() - 1; I++) {
        ((TElOfficeBinarySignedEntry)FSignedEntries.getItem(I)).FValidationStatus = TSBOfficeBinaryEntryValidationStatus.bevsInvalidSignature;
      }
    }
    return Result;
  }

  /**
   * Accepts only the single namespace compared below, and only for the document format with
   * ordinal 1; every other combination returns false.
   */
  @Override
  public boolean isSignatureTypeSupported(String ASignTypeNamespace, TSBOfficeDocumentFormat ADocumentFormat)
  {
    switch (ADocumentFormat.fpcOrdinal()) {
      case 1:   {
        if (ASignTypeNamespace.equals("urn:schemas-eldos-com:xmlsignatures")) {
          return true;
        }
        break;
      }
    }

    return false;
  }

  /**
   * The base class loads first; then the stream is parsed into a new DOM document that becomes
   * FSignatureDocument.
   */
  @Override
  public void loadFromStream(TElStream AStream, TElCompoundFileStreamEntry AStreamEntry)
  {
    LoadContext context = new LoadContext();
    context.owner = this;
    super.loadFromStream(AStream, AStreamEntry);
    TElXMLDOMDocument DOMDoc;
    DOMDoc = new TElXMLDOMDocument();
    context.owner.FSignatureDocument = DOMDoc;
    DOMDoc.loadFromStream(AStream);
    TElXMLReferenceList Manifest;
    Manifest = null;
    TElXMLVerifier verifier;
    verifier = new TElXMLVerifier(null);
    // The verifier and its owned XAdES verifier are stored on the handler as soon as they exist,
    // so reset can free them even if a later check throws.
    context.owner.FVerifier = verifier; // early assignment
    context.owner.FOwnXAdESProcessor = true;
    TElXAdESVerifier xadesVerifier;
    xadesVerifier = new TElXAdESVerifier(null);
    context.owner.FXAdESProcessor = xadesVerifier; // early assignment
    context.owner.FVerifier.setXAdESProcessor(xadesVerifier);
    context.owner.FVerifier.load(context.owner.FSignatureDocument.getDocumentElement());
    context.owner.FVerifier.setCryptoProviderManager(context.owner.getCryptoProviderManager());
    int I;
    // The digest method of the #idPackageObject reference becomes the handler default; if no such
    // reference exists, the previous value stays.
    for (I = 0; I <= context.owner.FVerifier.getReferences().getCount() - 1; I++) {
      if (context.owner.FVerifier.getReferences().getReference(I).getURI().equals("#idPackageObject")) {
        context.owner.FDigestMethod = context.owner.FVerifier.getReferences().getReference(I).getDigestMethod();
        break;
      }
    }
    TElXMLObject PackageObject;
    PackageObject = null;
    // Only the first object with ID idPackageObject is used; others with the same ID are ignored.
    for (I = 0; I <= context.owner.FVerifier.getSignature().getObjects().getCount() - 1; I++) {
      if (context.owner.FVerifier.getSignature().getObjects().getObject(I).getID().equals("idPackageObject")) {
        PackageObject = context.owner.FVerifier.getSignature().getObjects().getObject(I);
        break;
      }
    }
    if (PackageObject == null) {
      throw new EElOfficeSecurityError(733477, "The package-specific Object element not found");
    }
    // The package object must hold exactly two items, a manifest and a signature-properties
    // element, in either order; anything else raises the same error.
    if (PackageObject.getDataList().getCount() != 2) {
      throw new EElOfficeSecurityError(733478, "Invalid package-specific Object element");
    }
    TElXMLProperties Properties;
    Properties = null;
    if (PackageObject.getDataList().getItem(0) instanceof TElXMLManifest && PackageObject.getDataList().getItem(1) instanceof TElXMLSignatureProperties) {
      Manifest = (TElXMLManifest)PackageObject.getDataList().getItem(0);
      Properties = (TElXMLSignatureProperties)PackageObject.getDataList().getItem(1);
    }
    else if (PackageObject.getDataList().getItem(1) instanceof TElXMLManifest && PackageObject.getDataList().getItem(0) instanceof TElXMLSignatureProperties) {
      Manifest = (TElXMLManifest)PackageObject.getDataList().getItem(1);
      Properties = (TElXMLSignatureProperties)PackageObject.getDataList().getItem(0);
    }
    else {
      throw new EElOfficeSecurityError(733478, "Invalid package-specific Object element");
    }

    // Each manifest reference becomes a signed entry, and a reference with any transform is
    // rejected. An entry that fails to load is freed before the exception propagates, while
    // entries already added stay in the list.
    for (I = 0; I <= Manifest.getCount() - 1; I++) {
      TElXMLReference Reference = Manifest.getReference(I);
      if (Reference.getTransformChain().getCount() > 0) {
        throw new EElOfficeSecurityError(733480, "Invalid transform in package-specific Manifest element");
      }
      TElOfficeBinarySignedEntry Entry;
      Entry = new TElOfficeBinarySignedEntry(context.owner);
      try {
        Entry.loadFromReference(Reference);
        context.owner.FSignedEntries.add_2(Entry);
      }
      catch (Throwable e) {
        Object[] tmpObj = {Entry};
        SBUtils.freeAndNil(tmpObj);
        Entry = (TElOfficeBinarySignedEntry)tmpObj[0];
        throw e;
      }
    }
    // Properties with other IDs are ignored; the SignatureTime child is looked up in the package
    // digital-signature namespace and skipped when absent.
    for (I = 0; I <= Properties.getCount() - 1; I++) {
      if (Properties.getProperty(I).getID().equals("idSignatureTime")) {
        String Target = Properties.getProperty(I).getTarget();
        if ((Target != null) && (Target.length() != 0)) {
          // a non-empty target must point to this signature
          String[] r = new String[1];
          ArrayHelper.initStrings(r, 0);
          r[0] = "";
          // For a signature whose ID is idPackageSignature, as internalSign sets it, the required
          // target is "#idPackageSignature".
          ArrayHelper.concatTo("#", context.owner.FVerifier.getSignature().getID(), r);
          if (!Properties.getProperty(I).getTarget().equals(r[0])) {
            continue;
          }
        }
        TElXMLDOMElement SignTimeElement;
        SignTimeElement = SBXMLUtils.findChildElement(Properties.getProperty(I).getPropertyNode(), "SignatureTime", "http://schemas.openxmlformats.org/package/2006/digital-signature", "");
        if (SignTimeElement != null) {
          context.owner.FSignatureTime.loadFromXML(SignTimeElement);
        }
      }
    }
    // Application signature info is read from every object of the signature, and the KeyInfo
    // certificates go into FCertificates.
    context.owner.FSignatureInfoV1.loadFromObjectList(context.owner.FVerifier.getSignature().getObjects());
    loadCertificates(context);
  }

  /**
   * Puts the whole storage into the X509 key data but chooses the signature method from the first
   * certificate's public key algorithm combined with FDigestMethod; the key is always included. An
   * empty storage raises the same "No certificate" error as a null one, and the key data wrapper
   * is freed afterwards.
   */
  public final void sign(TElCustomCertStorage ACertificateStorage)
  {
    if (getIsCalculated()) {
      throw new EElOfficeSecurityError(733473, "Cannot sign (signature already calculated)");
    }
    if (FStorage == null) {
      throw new EElOfficeSecurityError(733205, "The signature handler is not attached to a document");
    }
    if (ACertificateStorage == null) {
      throw new EElOfficeSecurityError(733471, "No certificate");
    }
    TElXMLKeyInfoX509Data KeyData = new TElXMLKeyInfoX509Data(false, FCryptoProviderManager, null);
    try {
      KeyData.setCertStorage(ACertificateStorage);
      KeyData.setIncludeDataParams((short)8);
      KeyData.setIncludeKeyValue(true);
      if (ACertificateStorage.getCount() > 0) {
        internalSign(KeyData, SBXMLSec.chooseSignatureMethodByCertificateAlgorithm(ACertificateStorage.getCertificate(0).getPublicKeyAlgorithm(), FDigestMethod, false), true);
      }
      else {
        throw new EElOfficeSecurityError(733471, "No certificate");
      }
    }
    finally {
      Object[] tmpObj = {KeyData};
      SBUtils.freeAndNil(tmpObj);
      KeyData = (TElXMLKeyInfoX509Data)(tmpObj[0]);
    }
  }

  /**
   * Tries candidates in a fixed order until one moves the result past bsvsNoCertificate (ordinal
   * 3): the first certificate of the first chain in FCertificates, the other certificates in
   * FCertificates, then FCertStorage, then every non-X509 key item in the signature's KeyInfo.
   * Whatever ended the search is recorded for getSignerCertificate or getSignerKeyData, even when
   * the final status is an invalid one rather than bsvsValid.
   */
  public final TSBOfficeBinarySignatureValidationStatus validate()
  {
    int I;
    TSBOfficeBinarySignatureValidationStatus Result;

    Result = TSBOfficeBinarySignatureValidationStatus.bsvsUnknown;
    // Raises a license error when a license key is set that does not include the package checked
    // here.
    SBUtils.checkLicenseKey();
    if (SBUtils.swSLicenseKeySet() && !SBUtils.swSPackageIncluded(21)) {
      throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");
    }
    FSignerCertificate = null;
    FSignerKeyData = null;
    if (FStorage == null) {
      throw new EElOfficeSecurityError(733205, "The signature handler is not attached to a document");
    }
    if (!getIsCalculated()) {
      throw new EElOfficeSecurityError(733475, "Cannot validate (signature is not calculated)");
    }
    // A signature not held in memory is read back from the signature stream. If that fails, the
    // default exception handler decides whether to rethrow; otherwise the signature is reported
    // invalid.
    if ((FVerifier == null) || (FSignatureDocument == null)) {
      try {
        reloadSignature();
      }
      catch (Exception ex) {if (SBBaseClasses.defaultExceptionHandler(ex, getInternalObjectID())) { throw (ex); }
        return TSBOfficeBinarySignatureValidationStatus.bsvsInvalidSignature;
      }
    }
    // Starting at bsvsNoCertificate lets an empty FCertificates fall straight into the fallback
    // search.
    Result = TSBOfficeBinarySignatureValidationStatus.bsvsNoCertificate;
    TElXMLKeyInfoX509Data X509Data;
    X509Data = new TElXMLKeyInfoX509Data(false, getCryptoProviderManager(), null);
    FVerifier.setKeyData(X509Data);
    try {
      TElX509Certificate Cert;
      Cert = null;
      // Cert keeps this first candidate so the later loops skip it by identity instead of checking
      // it twice.
      if (FCertificates.getChainCount() > 0) {
        Cert = FCertificates.getCertificate(FCertificates.getChain(0));
        X509Data.setCertificate(Cert);
        Result = internalValidate();
      }
      // try the remaining certificates until one of them fits the signature
      if (Result.fpcOrdinal() == 3) {
        for (I = 0; I <= FCertificates.getCount() - 1; I++) {
          if (FCertificates.getCertificate(I) != Cert) {
            X509Data.setCertificate(FCertificates.getCertificate(I));
            Result = internalValidate();
            if (Result.fpcOrdinal() != 3) {
              Cert = FCertificates.getCertificate(I);
              break;
            }
          }
        }
        // The caller's storage is consulted only when no embedded certificate fitted.
        if ((Result.fpcOrdinal() == 3) && (FCertStorage != null)) {
          for (I = 0; I <= FCertStorage.getCount() - 1; I++) {
            if (FCertStorage.getCertificate(I) != Cert) {
              X509Data.setCertificate(FCertStorage.getCertificate(I));
              Result = internalValidate();
              if (Result.fpcOrdinal() != 3) {
                Cert = FCertStorage.getCertificate(I);
                break;
              }
            }
          }
        }
      }
      if (Result.fpcOrdinal() != 3) {
        FSignerCertificate = Cert;
      }
    }
    finally {
      // The temporary X509 key data is freed and detached from the verifier even if validation
      // throws.
      Object[] tmpObj = {X509Data};
      SBUtils.freeAndNil(tmpObj);
      X509Data = (TElXMLKeyInfoX509Data)(tmpObj[0]);
      FVerifier.setKeyData(null);
    }
    // Only X509-free key items are tried here; each is attached, checked and detached again before
    // the next.
    if (Result.fpcOrdinal() == 3) {
      TElXMLKeyInfoData KeyData;
      for (I = 0; I <= FVerifier.getSignature().getKeyInfo().getCount() - 1; I++) { // skip X509DataKeys
        if (!((SignatureKeyInfoUtil.getKeyInfoItem(FVerifier, I)) instanceof TElXMLKeyInfoData) || (SignatureKeyInfoUtil.getKeyInfoItem(FVerifier, I) instanceof TElXMLKeyInfoX509Data)) {
          continue;
        }
        {
          KeyData = (TElXMLKeyInfoData)SignatureKeyInfoUtil.getKeyInfoItem(FVerifier, I);
          FVerifier.setKeyData(KeyData);
          Result = internalValidate();
          FVerifier.setKeyData(null);
          if (Result.fpcOrdinal() != 3) {
            FSignerKeyData = (TElXMLKeyInfoData)SignatureKeyInfoUtil.getKeyInfoItem(FVerifier, I);
            break;
          }
        }
      }
    }
    return Result;
  }

  /**
   * Finishes a signature started by initiateAsyncSign. The document is reloaded from the signature
   * stream if it is not in memory, and a XAdES signer from generateXAdES is reused. With a
   * certificate and AIncludeKey set, the certificate goes into new X509 key data; otherwise the
   * signer completes with no key data of its own. The result is written back by updateSignature
   * and then read again by reloadSignature.
   */
  public final void completeAsyncSign(TElDCAsyncState AAsyncState, TElX509Certificate ACert,
      boolean AIncludeKey)
  {
    if (FSignatureDocument == null) {
      reloadSignature();
    }
    TElXMLSigner Signer;
    Signer = new TElXMLSigner(null);
    try {
      Signer.setCryptoProviderManager(getCryptoProviderManager());
      if (FXAdESProcessor instanceof TElXAdESSigner) {
        Signer.setXAdESProcessor((TElXAdESSigner)(FXAdESProcessor));
      }
      if ((ACert == null) || !AIncludeKey) {
        Signer.completeAsyncSign(FSignatureDocument, AAsyncState);
      }
      else {
        TElXMLKeyInfoX509Data X509Data;
        X509Data = new TElXMLKeyInfoX509Data(false, FCryptoProviderManager, null);
        try {
          X509Data.setCertificate(ACert);
          X509Data.setIncludeDataParams((short)8);
          X509Data.setIncludeKeyValue(true);
          Signer.setKeyData(X509Data);
          Signer.setIncludeKey(AIncludeKey);
          Signer.completeAsyncSign(FSignatureDocument, AAsyncState);
        }
        finally {
          Object[] tmpObj = {X509Data};
          SBUtils.freeAndNil(tmpObj);
          X509Data = (TElXMLKeyInfoX509Data)(tmpObj[0]);
        }
      }
      updateSignature();
      reloadSignature();
    }
    finally {
      Object[] tmpObj = {Signer};
      SBUtils.freeAndNil(tmpObj);
      Signer = (TElXMLSigner)(tmpObj[0]);
    }
  }

  /**
   * The first overload always leaves a TElXAdESSigner in FXAdESProcessor, so the cast holds; the
   * TSP client is attached only after the properties were generated.
   */
  public final void generateXAdES(short AOptionalProperties, TElX509Certificate ACert, TElCustomTSPClient ATSPClient)
  {
    generateXAdES(AOptionalProperties, ACert);
    ((TElXAdESSigner)(FXAdESProcessor)).setTSPClient(ATSPClient);
  }

  /**
   * Async signing with a certificate storage and no precomputed hash, with the same cleanup on
   * failure.
   */
  public final TElDCAsyncState initiateAsyncSign(TElCustomCertStorage ACertificateStorage)
  {
    beginAsyncOperation(null, SBUtils.emptyArray());
    try {
      sign(ACertificateStorage);
    }
    catch (Throwable e) {
      endAsyncOperation();
      throw e;
    }
    return endAsyncOperation();
  }

  /**
   * Signs with the key included in the signature.
   */
  public final void sign(TElX509Certificate ACert)
  {
    sign(ACert, true);
  }

  /**
   * AHash is cloned into FAsyncData by beginAsyncOperation and handed to the signer's async start.
   */
  public final TElDCAsyncState initiateAsyncSign(TElCustomCertStorage ACertificateStorage, byte[] AHash)
  {
    beginAsyncOperation(null, AHash);
    try {
      sign(ACertificateStorage);
    }
    catch (Throwable e) {
      endAsyncOperation();
      throw e;
    }
    return endAsyncOperation();
  }

  /**
   * A null certificate is accepted only in async mode; the signature then uses a fixed signature
   * method with no key data, and a certificate can be supplied later to completeAsyncSign.
   * Otherwise the method comes from the certificate's public key algorithm and FDigestMethod, and
   * the temporary key data is freed afterwards.
   */
  public final void sign(TElX509Certificate ACert, boolean AIncludeKey)
  {
    if (getIsCalculated()) {
      throw new EElOfficeSecurityError(733473, "Cannot sign (signature already calculated)");
    }
    if (FStorage == null) {
      throw new EElOfficeSecurityError(733205, "The signature handler is not attached to a document");
    }
    if (ACert == null && !FAsyncMode) {
      throw new EElOfficeSecurityError(733471, "No certificate");
    }
    if (ACert == null) {
      internalSign(null, (short)2, AIncludeKey);
    }
    else {
      TElXMLKeyInfoX509Data KeyData = new TElXMLKeyInfoX509Data(false, FCryptoProviderManager, null);
      try {
        KeyData.setCertificate(ACert);
        KeyData.setIncludeDataParams((short)8);
        KeyData.setIncludeKeyValue(true);
        internalSign(KeyData, SBXMLSec.chooseSignatureMethodByCertificateAlgorithm(ACert.getPublicKeyAlgorithm(), FDigestMethod, false), AIncludeKey);
      }
      finally {
        Object[] tmpObj = {KeyData};
        SBUtils.freeAndNil(tmpObj);
        KeyData = (TElXMLKeyInfoX509Data)(tmpObj[0]);
      }
    }
  }

  /**
   * Async signing with one certificate, key included, and no precomputed hash.
   */
  public final TElDCAsyncState initiateAsyncSign(TElX509Certificate ACert)
  {
    beginAsyncOperation(null, SBUtils.emptyArray());
    try {
      sign(ACert);
    }
    catch (Throwable e) {
      endAsyncOperation();
      throw e;
    }
    return endAsyncOperation();
  }

  /**
   * Signs with caller-supplied key data and an explicit signature method. Nothing is freed here,
   * so AKeyData stays the caller's.
   */
  public final void sign(TElXMLKeyInfoData AKeyData, short ASignatureMethod, boolean AIncludeKey)
  {
    if (getIsCalculated()) {
      throw new EElOfficeSecurityError(733473, "Cannot sign (signature already calculated)");
    }
    if (FStorage == null) {
      throw new EElOfficeSecurityError(733205, "The signature handler is not attached to a document");
    }
    if (AKeyData == null) {
      throw new EElOfficeSecurityError(733472, "No key data");
    }
    internalSign(AKeyData, ASignatureMethod, AIncludeKey);
  }

  /**
   * Async signing with one certificate and a caller choice about including the key.
   */
  public final TElDCAsyncState initiateAsyncSign(TElX509Certificate ACert, boolean AIncludeKey)
  {
    beginAsyncOperation(null, SBUtils.emptyArray());
    try {
      sign(ACert, AIncludeKey);
    }
    catch (Throwable e) {
      endAsyncOperation();
      throw e;
    }
    return endAsyncOperation();
  }

  /**
   * As the overload above, but the given hash is cloned and passed to the signer.
   */
  public final TElDCAsyncState initiateAsyncSign(TElX509Certificate ACert, boolean AIncludeKey, byte[] AHash)
  {
    beginAsyncOperation(null, AHash);
    try {
      sign(ACert, AIncludeKey);
    }
    catch (Throwable e) {
      endAsyncOperation();
      throw e;
    }
    return endAsyncOperation();
  }

  /**
   * Async signing with one certificate, key included, and a given hash.
   */
  public final TElDCAsyncState initiateAsyncSign(TElX509Certificate ACert, byte[] AHash)
  {
    beginAsyncOperation(null, AHash);
    try {
      sign(ACert);
    }
    catch (Throwable e) {
      endAsyncOperation();
      throw e;
    }
    return endAsyncOperation();
  }

  /**
   * Checks against this one certificate only, with no fallback search; it is recorded as signer
   * unless the result is bsvsNoCertificate. The same license, storage and calculated-state checks
   * as validate() apply first.
   */
  public final TSBOfficeBinarySignatureValidationStatus validate(TElX509Certificate ACert)
  {
    TSBOfficeBinarySignatureValidationStatus Result;

    Result = TSBOfficeBinarySignatureValidationStatus.bsvsUnknown;
    SBUtils.checkLicenseKey();
    if (SBUtils.swSLicenseKeySet() && !SBUtils.swSPackageIncluded(21)) {
      throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");
    }
    FSignerCertificate = null;
    FSignerKeyData = null;
    if (FStorage == null) {
      throw new EElOfficeSecurityError(733205, "The signature handler is not attached to a document");
    }
    if (ACert == null) {
      throw new EElOfficeSecurityError(733471, "No certificate");
    }
    if (!getIsCalculated()) {
      throw new EElOfficeSecurityError(733475, "Cannot validate (signature is not calculated)");
    }
    if ((FVerifier == null) || (FSignatureDocument == null)) {
      try {
        reloadSignature();
      }
      catch (Exception ex) {if (SBBaseClasses.defaultExceptionHandler(ex, getInternalObjectID())) { throw (ex); }
        return TSBOfficeBinarySignatureValidationStatus.bsvsInvalidSignature;
      }
    }
    // The wrapper is freed after the check, whether the check succeeds or throws.
    TElXMLKeyInfoX509Data X509Data = new TElXMLKeyInfoX509Data(false, getCryptoProviderManager(), null);
    X509Data.setCertificate(ACert);
    FVerifier.setKeyData(X509Data);
    try {
      Result = internalValidate();
    }
    finally {
      Object[] tmpObj = {X509Data};
      SBUtils.freeAndNil(tmpObj);
      X509Data = (TElXMLKeyInfoX509Data)(tmpObj[0]);
    }
    if (Result.fpcOrdinal() != 3) {
      FSignerCertificate = ACert;
    }
    return Result;
  }

  /**
   * Async signing with explicit key data and signature method, plus signer parameters.
   */
  public final TElDCAsyncState initiateAsyncSign(TElDCParameters APars, TElXMLKeyInfoData AKeyData, short ASignatureMethod,
      boolean AIncludeKey)
  {
    beginAsyncOperation(APars, SBUtils.emptyArray());
    try {
      sign(AKeyData, ASignatureMethod, AIncludeKey);
    }
    catch (Throwable e) {
      endAsyncOperation();
      throw e;
    }
    return endAsyncOperation();
  }

  /**
   * Attaches the caller's key data directly to the verifier; it is not freed here and is recorded
   * as signer key data unless the result is bsvsNoCertificate.
   */
  public final TSBOfficeBinarySignatureValidationStatus validate(TElXMLKeyInfoData AKeyData)
  {
    TSBOfficeBinarySignatureValidationStatus Result;

    Result = TSBOfficeBinarySignatureValidationStatus.bsvsUnknown;
    SBUtils.checkLicenseKey();
    if (SBUtils.swSLicenseKeySet() && !SBUtils.swSPackageIncluded(21)) {
      throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");
    }
    FSignerCertificate = null;
    FSignerKeyData = null;
    if (FStorage == null) {
      throw new EElOfficeSecurityError(733205, "The signature handler is not attached to a document");
    }
    if (AKeyData == null) {
      throw new EElOfficeSecurityError(733472, "No key data");
    }
    if (!getIsCalculated()) {
      throw new EElOfficeSecurityError(733475, "Cannot validate (signature is not calculated)");
    }
    if ((FVerifier == null) || (FSignatureDocument == null)) {
      try {
        reloadSignature();
      }
      catch (Exception ex) {if (SBBaseClasses.defaultExceptionHandler(ex, getInternalObjectID())) { throw (ex); }
        return TSBOfficeBinarySignatureValidationStatus.bsvsInvalidSignature;
      }
    }
    FVerifier.setKeyData(AKeyData);
    Result = internalValidate();
    if (Result.fpcOrdinal() != 3) {
      FSignerKeyData = AKeyData;
    }
    return Result;
  }

  /**
   * As the overload above, with a given hash cloned into the async data.
   */
  public final TElDCAsyncState initiateAsyncSign(TElDCParameters APars, TElXMLKeyInfoData AKeyData, short ASignatureMethod,
      boolean AIncludeKey, byte[] AHash)
  {
    beginAsyncOperation(APars, AHash);
    try {
      sign(AKeyData, ASignatureMethod, AIncludeKey);
    }
    catch (Throwable e) {
      endAsyncOperation();
      throw e;
    }
    return endAsyncOperation();
  }

  /**
   * Async signing with only signer parameters; the null certificate is allowed because async mode
   * is on.
   */
  public final TElDCAsyncState initiateAsyncSign(TElDCParameters APars)
  {
    beginAsyncOperation(APars, SBUtils.emptyArray());
    try {
      sign((TElX509Certificate)null);
    }
    catch (Throwable e) {
      endAsyncOperation();
      throw e;
    }
    return endAsyncOperation();
  }

  /**
   * As the overload above, with a given hash.
   */
  public final TElDCAsyncState initiateAsyncSign(TElDCParameters APars, byte[] AHash)
  {
    beginAsyncOperation(APars, AHash);
    try {
      sign((TElX509Certificate)null);
    }
    catch (Throwable e) {
      endAsyncOperation();
      throw e;
    }
    return endAsyncOperation();
  }

  /**
   * Async signing with a certificate storage and signer parameters.
   */
  public final TElDCAsyncState initiateAsyncSign(TElDCParameters APars, TElCustomCertStorage ACertificateStorage)
  {
    beginAsyncOperation(APars, SBUtils.emptyArray());
    try {
      sign(ACertificateStorage);
    }
    catch (Throwable e) {
      endAsyncOperation();
      throw e;
    }
    return endAsyncOperation();
  }

  /**
   * As the overload above, with a given hash.
   */
  public final TElDCAsyncState initiateAsyncSign(TElDCParameters APars, TElCustomCertStorage ACertificateStorage,
      byte[] AHash)
  {
    beginAsyncOperation(APars, AHash);
    try {
      sign(ACertificateStorage);
    }
    catch (Throwable e) {
      endAsyncOperation();
      throw e;
    }
    return endAsyncOperation();
  }

  /**
   * Async signing with one certificate, a key choice and signer parameters.
   */
  public final TElDCAsyncState initiateAsyncSign(TElDCParameters APars, TElX509Certificate ACert,
      boolean AIncludeKey)
  {
    beginAsyncOperation(APars, SBUtils.emptyArray());
    try {
      sign(ACert, AIncludeKey);
    }
    catch (Throwable e) {
      endAsyncOperation();
      throw e;
    }
    return endAsyncOperation();
  }

  /**
   * As the overload above, with a given hash.
   */
  public final TElDCAsyncState initiateAsyncSign(TElDCParameters APars, TElX509Certificate ACert,
      boolean AIncludeKey, byte[] AHash)
  {
    beginAsyncOperation(APars, AHash);
    try {
      sign(ACert, AIncludeKey);
    }
    catch (Throwable e) {
      endAsyncOperation();
      throw e;
    }
    return endAsyncOperation();
  }

  /**
   * Async signing with explicit key data and no signer parameters.
   */
  public final TElDCAsyncState initiateAsyncSign(TElXMLKeyInfoData AKeyData, short ASignatureMethod, boolean AIncludeKey)
  {
    beginAsyncOperation(null, SBUtils.emptyArray());
    try {
      sign(AKeyData, ASignatureMethod, AIncludeKey);
    }
    catch (Throwable e) {
      endAsyncOperation();
      throw e;
    }
    return endAsyncOperation();
  }

  /**
   * As the overload above, with a given hash.
   */
  public final TElDCAsyncState initiateAsyncSign(TElXMLKeyInfoData AKeyData, short ASignatureMethod, boolean AIncludeKey,
      byte[] AHash)
  {
    beginAsyncOperation(null, AHash);
    try {
      sign(AKeyData, ASignatureMethod, AIncludeKey);
    }
    catch (Throwable e) {
      endAsyncOperation();
      throw e;
    }
    return endAsyncOperation();
  }

  /**
   * Async signing with neither certificate nor parameters, only a given hash.
   */
  public final TElDCAsyncState initiateAsyncSign(byte[] AHash)
  {
    beginAsyncOperation(null, AHash);
    try {
      sign((TElX509Certificate)null);
    }
    catch (Throwable e) {
      endAsyncOperation();
      throw e;
    }
    return endAsyncOperation();
  }

  /**
   * Picks a stream name one past the highest stream name in ARoot, by directory-entry ordering;
   * storages are not considered. With no streams the name is a random number below 10000 followed
   * by "0", such as "42" giving "420". A last character that stays within '1'..'9' when
   * incremented is replaced by that next digit, so "420" gives "421". Otherwise a "0" is appended,
   * so "429" gives "4290".
   */
  public static final String generateSignatureName(SignContext context, TElCompoundFileStorageEntry ARoot)
  {
    String LastSignatureName = "";
    String Result = null;

    TElCompoundFileCustomEntry Entry;
    Entry = ARoot.getFirstChild();
    while (Entry != null) {
      if (Entry instanceof TElCompoundFileStreamEntry &&
          (SBCompoundFile.compareDirectoryEntryNames(LastSignatureName, Entry.getName()) < 0)) {
        LastSignatureName = Entry.getName();
      }
      Entry = ARoot.getNextEntry(Entry);
    }
    if ((LastSignatureName == null) || (LastSignatureName.length() == 0)) {
      Result = "";
      String[] r = new String[1];
      ArrayHelper.initStrings(r, 0);
      r[0] = Result;
      ArrayHelper.concatTo(SBStrUtils.intToStr(SBRandom.sbRndGenerate(10000) & 0xffffffffL), "0", r);
      Result = r[0];
    }
    // the last character incremented is outside '1'..'9': append a digit instead
    else if (((int)LastSignatureName.charAt((LastSignatureName == null ? 0 : LastSignatureName.length()) - 1) + 1) < 49 || ((int)LastSignatureName.charAt((LastSignatureName == null ? 0 : LastSignatureName.length()) - 1) + 1) > 57) {
      String[] r = new String[1];
      ArrayHelper.initStrings(r, 0);
      r[0] = LastSignatureName;
      ArrayHelper.concatTo(LastSignatureName, "0", r);
      Result = r[0];
    }
    else {
      Result = ArrayHelper.replaceChar(LastSignatureName, LastSignatureName.length(), (char)((int)LastSignatureName.charAt((LastSignatureName == null ? 0 : LastSignatureName.length()) - 1) + 1));
    }
    return Result;
  }

  /**
   * Compares one stream with its signed entry, matched by the full path APath plus the stream name
   * under directory-name comparison. A stream with no entry gets a temporary entry marked not
   * signed that is not added to the list; an entry with an empty digest is also marked not signed.
   * Otherwise the digest is recomputed with the entry's own method and compared. Only bevsValid
   * returns true, and the computed digest array is released in every case.
   */
  public static final boolean validateStream(ValidateContext context, TElCompoundFileStreamEntry AStreamEntry,
      String APath)
  {
    TElOfficeBinarySignedEntry SignedEntry;
    byte[] ValidateEntryDigest = new byte[0];

    try {
      boolean Result = false;
      int I;
      int J;
      J = -1;
      for (I = 0; I <= context.owner.FSignedEntries.getCount() - 1; I++) {
        String path = ((TElOfficeBinarySignedEntry)context.owner.FSignedEntries.getItem(I)).getPath();
        String[] r = new String[1];
        ArrayHelper.initStrings(r, 0);
        r[0] = "";
        ArrayHelper.concatTo(APath, AStreamEntry.getName(), r);
        if (SBCompoundFile.compareDirectoryEntryNames(path, r[0]) == 0) {
          J = I;
          break;
        }
      }
      if (J < 0) {
        SignedEntry = new TElOfficeBinarySignedEntry(context.owner);
        String[] r = new String[1];
        ArrayHelper.initStrings(r, 0);
        r[0] = SignedEntry.FPath;
        ArrayHelper.concatTo(APath, AStreamEntry.getName(), r);
        SignedEntry.FPath = r[0];
        SignedEntry.FValidationStatus = TSBOfficeBinaryEntryValidationStatus.bevsEntryNotSigned;
      }
      else {
        SignedEntry = (TElOfficeBinarySignedEntry)context.owner.FSignedEntries.getItem(J);
        if ((SignedEntry.getDigestValue() == null) || (SignedEntry.getDigestValue().length == 0)) {
          SignedEntry.FValidationStatus = TSBOfficeBinaryEntryValidationStatus.bevsEntryNotSigned;
        }
        else {
          ValidateEntryDigest = context.owner.calculateEntryDigest(AStreamEntry, SignedEntry.getPath(), SignedEntry.getDigestMethod());
          if (SBBufferUtils.compareMem(ValidateEntryDigest, SignedEntry.getDigestValue())) {
            SignedEntry.FValidationStatus = TSBOfficeBinaryEntryValidationStatus.bevsValid;
            Result = true;
          }
          else {
            SignedEntry.FValidationStatus = TSBOfficeBinaryEntryValidationStatus.bevsInvalidDigest;
          }
        }
      }
      return Result;
    }
    finally {
      byte[][] r4 = new byte[1][];
      ArrayHelper.initByteArrays(r4, 0);
      r4[0] = ValidateEntryDigest;
      SBUtils.releaseArray(r4);
    }
  }

  /**
   * Recursively checks every child of a storage and returns true only if all of them passed.
   * Because validateStream or the recursive call comes before !Result in each test, every child is
   * still checked after a failure, and once Result is false it stays false.
   */
  public static final boolean validateSubStorage(ValidateContext context, TElCompoundFileStorageEntry AStorageEntry,
      String APath)
  {
    TElCompoundFileCustomEntry Entry;
    boolean Result = true;

    for (Entry = AStorageEntry.getFirstChild(); Entry != null; Entry = context.owner.FStorage.getRootEntry().getNextEntry(Entry)) {
      if (Entry instanceof TElCompoundFileStreamEntry) {
        if (!validateStream(context, (TElCompoundFileStreamEntry)Entry, APath) || !Result) {
          Result = false;
          continue;
        }
      }
      else {
        // Child storages get the path APath plus name plus "/", e.g. "/sub/" and "inner" give
        // "/sub/inner/".
        String[] r = new String[1];
        ArrayHelper.initStrings(r, 0);
        r[0] = "";
        String[] r2 = new String[3];
        ArrayHelper.initStrings(r2, 0);
        r2[0] = APath;
        r2[1] = Entry.getName();
        r2[2] = "/";
        ArrayHelper.concatAllTo(r, r2);
        if (!validateSubStorage(context, (TElCompoundFileStorageEntry)Entry, r[0]) || !Result) {
          Result = false;
          continue;
        }
      }
      Result = true;
    }
    return Result;
  }

  /**
   * Fills the handler's certificate storage from the loaded signature's KeyInfo; the verifier must
   * already be loaded.
   */
  public static final void loadCertificates(LoadContext context)
  {
    context.owner.FVerifier.getSignature().getKeyInfo().extractAllCertificates(context.owner.FCertificates);
  }

  /**
   * The new entry's path is APath plus the stream name, e.g. "/sub/" and "Data" give "/sub/Data".
   * No digest is stored yet, so internalSign computes it later with the digest method captured
   * here.
   */
  public static final void addStreamEntry(PrepareContext context, TElCompoundFileStreamEntry AEntry,
      String APath)
  {
    TElOfficeBinarySignedEntry Entry = new TElOfficeBinarySignedEntry(context.owner);
    String[] r = new String[1];
    ArrayHelper.initStrings(r, 0);
    r[0] = Entry.FPath;
    ArrayHelper.concatTo(APath, AEntry.getName(), r);
    Entry.FPath = r[0];
    Entry.FContentType = "application/octet-stream";
    Entry.FDigestMethod = context.owner.FDigestMethod;
    context.owner.FSignedEntries.add_2(Entry);
  }

  /**
   * Adds every stream below the storage, recursing into child storages with the path extended by
   * their name and "/"; it always returns true.
   */
  public static final boolean addSubStorageEntry(PrepareContext context, TElCompoundFileStorageEntry AStorageEntry,
      String APath)
  {
    TElCompoundFileCustomEntry Entry;

    Entry = AStorageEntry.getFirstChild();
    while (Entry != null) {
      if (Entry instanceof TElCompoundFileStreamEntry) {
        addStreamEntry(context, (TElCompoundFileStreamEntry)Entry, APath);
      }
      else {
        String[] r = new String[1];
        ArrayHelper.initStrings(r, 0);
        r[0] = "";
        String[] r2 = new String[3];
        ArrayHelper.initStrings(r2, 0);
        r2[0] = APath;
        r2[1] = Entry.getName();
        r2[2] = "/";
        ArrayHelper.concatAllTo(r, r2);
        addSubStorageEntry(context, (TElCompoundFileStorageEntry)Entry, r[0]);
      }
      Entry = context.owner.FStorage.getRootEntry().getNextEntry(Entry);
    }
    return true;
  }

  /**
   * Calls the static factory of the given class through a copied invoker, so a subclass that
   * declares its own factory can return its own type.
   */
  public static TElOfficeBinaryXMLSignatureHandler create(Class cls)
  {
    CreateInvoker invoker;
    invoker = new CreateInvoker(cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class});
    CreateInvoker invoker2 = new CreateInvoker();
    invoker.fpcDeepCopy(invoker2);
    return invoker2.invoke();
  }

  public static TElOfficeBinaryXMLSignatureHandler create__fpcvirtualclassmethod__(Class cls)
  {
    return new TElOfficeBinaryXMLSignatureHandler();
  }

  /**
   * Turns on async mode for the following sign call, clears any earlier state and keeps a copy of
   * AHash, so later changes to the caller's array do not affect it. Async mode stays on after
   * endAsyncOperation until reset.
   */
  public final void beginAsyncOperation(TElDCParameters APars, byte[] AHash)
  {
    FAsyncMode = true;
    FAsyncPars = APars;
    FAsyncState = null;
    FAsyncData = SBBufferUtils.cloneArray(AHash);
  }

  /**
   * Fires the after-sign event once the signature is generated or its async start has run.
   */
  public void doAfterSign(TElXMLSigner ASigner)
  {
    if (FOnAfterSign.method.method != null) {
      FOnAfterSign.invoke(this, ASigner);
    }
  }

  /**
   * Fires the before-sign event once the whole object tree is built and just before the signature
   * is saved.
   */
  public void doBeforeSign(TElXMLSigner ASigner)
  {
    if (FOnBeforeSign.method.method != null) {
      FOnBeforeSign.invoke(this, ASigner);
    }
  }

  /**
   * Fires the prepare event with references and key data set but before the signature is
   * generated.
   */
  public void doPrepareSignature(TElXMLSigner ASigner)
  {
    if (FOnPrepareSignature.method.method != null) {
      FOnPrepareSignature.invoke(this, ASigner);
    }
  }

  /**
   * Drops the parameters and hands back the state produced by the signer's async start, which is
   * null if the start never ran.
   */
  public final TElDCAsyncState endAsyncOperation()
  {
    FAsyncPars = null;
    return FAsyncState;
  }

  public TElCustomCertStorage getCertStorage()
  {
    return FCertStorage;
  }

  public TElCustomCertStorage getCertificates()
  {
    return FCertificates;
  }

  public short getDigestMethod()
  {
    return FDigestMethod;
  }

  @Override
  public String getName()
  {
    return "Binary XML Digital Signature";
  }

  /**
   * The getters return copies of the event holders, so changing a returned object does not change
   * the handler.
   */
  public TSBOfficeXMLAfterSignEvent getOnAfterSign()
  {
    TSBOfficeXMLAfterSignEvent tempValue = new TSBOfficeXMLAfterSignEvent();
    FOnAfterSign.fpcDeepCopy(tempValue);
    return tempValue;
  }

  public TSBOfficeXMLBeforeSignEvent getOnBeforeSign()
  {
    TSBOfficeXMLBeforeSignEvent tempValue = new TSBOfficeXMLBeforeSignEvent();
    FOnBeforeSign.fpcDeepCopy(tempValue);
    return tempValue;
  }

  public TSBOfficeXMLPrepareSignatureEvent getOnPrepareSignature()
  {
    TSBOfficeXMLPrepareSignatureEvent tempValue = new TSBOfficeXMLPrepareSignatureEvent();
    FOnPrepareSignature.fpcDeepCopy(tempValue);
    return tempValue;
  }

  public boolean getOwnXAdESProcessor()
  {
    return FOwnXAdESProcessor;
  }

  public TElOfficeXMLSignatureInfoV1 getSignatureInfoV1()
  {
    return FSignatureInfoV1;
  }

  public final TElOfficeXMLSignatureInfoV2 getSignatureInfoV2()
  {
    return FSignatureInfoV1.getSignatureInfoV2();
  }

  public TElOfficeXMLSignatureTime getSignatureTime()
  {
    return FSignatureTime;
  }

  /**
   * Rejects indexes outside 0..count-1 with an error that carries the bad index.
   */
  public final TElOfficeBinarySignedEntry getSignedEntry(int AIndex)
  {
    TElOfficeBinarySignedEntry Result = null;

    if ((AIndex < 0) || (FSignedEntries.getCount() <= AIndex)) {
      throw new EElOfficeSecurityError(733187, "Index out of bounds (%d)", AIndex);
    }
    Result = (TElOfficeBinarySignedEntry)FSignedEntries.getItem(AIndex);
    return Result;
  }

  public final int getSignedEntryCount()
  {
    return FSignedEntries.getCount();
  }

  public TElX509Certificate getSignerCertificate()
  {
    return FSignerCertificate;
  }

  public TElXMLKeyInfoData getSignerKeyData()
  {
    return FSignerKeyData;
  }

  /**
   * Resolves a "/" or "\"-separated path from the root, with index and NextIndex counting
   * characters from one, hence charAt(NextIndex - 1). For "/Workbook", index starts at 2 past the
   * separator, the scan reaches the end and the remainder "Workbook" is opened as a stream. For
   * "/_sub/Data", the scan stops at the second separator, the sub-storage "_sub" is entered and
   * the walk resumes after it. An empty path returns null.
   */
  public final TElCompoundFileStreamEntry getStreamEntry(String APath)
  {
    TElCompoundFileStreamEntry Result = null;

    if ((APath == null) || (APath.length() == 0)) {
      return Result;
    }
    TElCompoundFileStorageEntry CurentStorage;
    CurentStorage = FStorage.getRootEntry();
    int index = 1;
    if ((APath.charAt(0) == (char)47) || (APath.charAt(0) == (char)92)) {
      index = 2;
    }
    while ((APath.length() > index) && (CurentStorage != null)) {
      int NextIndex;
      NextIndex = index;
      while (APath.length() > NextIndex) {
        if (APath.charAt(NextIndex - 1) == (char)47 || APath.charAt(NextIndex - 1) == (char)92) {
          break;
        }
        NextIndex++;
      }
      if (APath.length() <= NextIndex) {
        Result = CurentStorage.getStream(SBStrUtils.stringSubstring(APath, index));
      }
      else {
        CurentStorage = CurentStorage.getSubStorage(SBStrUtils.stringSubstring(APath, index, NextIndex - index));
      }
      index = NextIndex + 1;
    }
    return Result;
  }

  public TElXMLVerifier getVerifier()
  {
    return FVerifier;
  }

  public TElXAdESProcessor getXAdESProcessor()
  {
    return FXAdESProcessor;
  }

  /**
   * Builds, signs and stores a new signature and sets the calculated flag.
   */
  public final void internalSign(TElXMLKeyInfoData AKeyData, short ASignatureMethod, boolean AIncludeKey)
  {
    SignContext context = new SignContext();

    TSBObject InputObj;
    TElXMLDOMElement SignatureElement;
    TElCompoundFileCustomEntry Entry;
    String SignatureName;
    TElCompoundFileVirtualStream Stream;
    TElXMLDOMDocument Document;
    TElXMLSigner Signer = null;
    TElXMLReference Reference;
    TElXMLObject ManifestObj;
    TElXMLManifest Manifest;
    TElXMLSignatureProperties SignatureProperties;
    TElXMLProperty Property;
    InputObj = new TSBObject();
    // Entries are collected on first use; a storage with nothing left after the exclusions cannot
    // be signed.
    if (FSignedEntries.getCount() == 0) {
      prepareForSigning();
      if (FSignedEntries.getCount() == 0) {
        throw new EElOfficeSecurityError(733476, "Nothing to sign");
      }
    }
    if (SBOffice.isSharedWorkbook(FStorage)) {
      throw new EElOfficeSecurityError(733208, "Cannot sign shared workbook");
    }
    String __localThis2 = FSignatureTime.getValue();
    if ((__localThis2 == null) || (__localThis2.length() == 0)) {
      FSignatureTime.setValueUTC(SBDateUtils.utcNow());
    }
    Document = new TElXMLDOMDocument();
    try {
      int I;
      String __localThis3;

      Signer = new TElXMLSigner(null);
      Signer.setCryptoProviderManager(getCryptoProviderManager());
      // A XAdES signer set on the handler is reused, and its properties are generated now if
      // generateXAdES has not already produced them.
      if (FXAdESProcessor instanceof TElXAdESSigner) {
        Signer.setXAdESProcessor((TElXAdESSigner)(FXAdESProcessor));
        if (Signer.getXAdESProcessor().getQualifyingProperties() == null) {
          Signer.getXAdESProcessor().generate();
        }
      }
      Signer.setSignatureType((short)4);
      Signer.setCanonicalizationMethod((short)1);
      Signer.setSignatureMethod(ASignatureMethod);
      // The first reference always points to the package object built below, typed as an XML
      // signature object and digested with FDigestMethod; the application references from the
      // signature info follow it.
      Reference = new TElXMLReference();
      Reference.setURI("#idPackageObject");
      Reference.setRefType("http://www.w3.org/2000/09/xmldsig#Object");
      Reference.setDigestMethod(FDigestMethod);
      Signer.getReferences().add(Reference);
      Reference = null;
      FSignatureInfoV1.createReferences(Signer.getReferences(), FDigestMethod);
      Signer.setIncludeKey(AIncludeKey);
      Signer.setKeyData(AKeyData);
      doPrepareSignature(Signer);
      if (!FAsyncMode) {
        Signer.generateSignature();
      }
      else {
        Signer.generateSignatureAsync();
      }
      // This ID is what the signature-time property targets and what loadFromStream compares
      // targets against.
      Signer.getSignature().setID("idPackageSignature");
      ManifestObj = new TElXMLObject();
      Signer.getSignature().getObjects().add(ManifestObj);
      ManifestObj.setID("idPackageObject");
      Manifest = new TElXMLManifest();
      ManifestObj.getDataList().add_2(Manifest);
      // Digests are computed only for entries that have none yet, locating each stream again by
      // its stored path.
      for (I = 0; I <= FSignedEntries.getCount() - 1; I++) {
        if ((((TElOfficeBinarySignedEntry)FSignedEntries.getItem(I)).getDigestValue() == null) || (((TElOfficeBinarySignedEntry)FSignedEntries.getItem(I)).getDigestValue().length == 0)) {
          ((TElOfficeBinarySignedEntry)FSignedEntries.getItem(I)).setDigestValue(calculateEntryDigest(getStreamEntry(((TElOfficeBinarySignedEntry)FSignedEntries.getItem(I)).getPath()), ((TElOfficeBinarySignedEntry)FSignedEntries.getItem(I)).getPath(), ((TElOfficeBinarySignedEntry)FSignedEntries.getItem(I)).getDigestMethod()));
        }
        Manifest.add(((TElOfficeBinarySignedEntry)FSignedEntries.getItem(I)).createReference());
      }
      Property = new TElXMLProperty();
      Property.setID("idSignatureTime");
      __localThis3 = "";
      String[] r2 = new String[1];
      ArrayHelper.initStrings(r2, 0);
      r2[0] = __localThis3;
      ArrayHelper.concatTo("#", Signer.getSignature().getID(), r2);
      __localThis3 = r2[0];
      Property.setTarget(__localThis3);
      // The property node is a placeholder element that the property owns; the SignatureTime
      // element is appended inside it.
      Property.setPropertyNode(Document.createElement("dummy"));
      Property.setOwnPropertyNode(true);
      SignatureElement = FSignatureTime.saveToXML(Document);
      Property.getPropertyNode().appendChild(SignatureElement);
      SignatureElement = null;
      SignatureProperties = new TElXMLSignatureProperties();
      SignatureProperties.add(Property);
      ManifestObj.getDataList().add_2(SignatureProperties);
      SignatureProperties = null;
      ManifestObj = null;
      FSignatureInfoV1.createObjects(Signer.getSignature().getObjects(), Property.getTarget(), Document, null);
      Property = null;
      doBeforeSign(Signer);
      // Saving, or the async start, runs against the whole document, which is passed inside a
      // TSBObject wrapper.
      if (!FAsyncMode) {
        TSBObject.assign((Object)Document).fpcDeepCopy(InputObj);
        Signer.save(InputObj);
      }
      else {
        TSBObject.assign((Object)Document).fpcDeepCopy(InputObj);
        FAsyncState = Signer.initiateAsyncSign(FAsyncPars, InputObj, FAsyncData);
      }
      TElXMLDOMNode SignedNode = (TElXMLDOMNode)InputObj.value;
      doAfterSign(Signer);
      // The _xmlsignatures storage is created on the first signature, and each signature gets a
      // new stream named one past the highest existing one.
      if (!FStorage.getRootEntry().subStorageExists("_xmlsignatures")) {
        FStorage.getRootEntry().createSubStorage("_xmlsignatures");
      }
      Entry = FStorage.getRootEntry().getSubStorage("_xmlsignatures");
      SignatureName = generateSignatureName(context, (TElCompoundFileStorageEntry)Entry);
      FSignatureStreamEntry = ((TElCompoundFileStorageEntry)Entry).createStream(SignatureName);
      String[] r = new String[1];
      ArrayHelper.initStrings(r, 0);
      r[0] = SignatureName;
      SBUtils.releaseString(r);
      // Written as UTF-8 without a byte order mark; the calculated flag is set only after the
      // stream is written, so any earlier failure leaves getIsCalculated false.
      Stream = FSignatureStreamEntry.getStream();
      try {
        Stream.setPosition(0);
        TElXMLUTF8Codec Codec;
        Codec = new TElXMLUTF8Codec();
        try {
          Codec.setWriteBOM(false);
          Document.saveToStream(Stream, (short)0, Codec);
        }
        finally {
          Object[] tmpObj = {Codec};
          SBUtils.freeAndNil(tmpObj);
          Codec = (TElXMLUTF8Codec)tmpObj[0];
        }
      }
      finally {
        Stream.close();
      }
      FCalculated = true;
    }
    finally {
      // Signer and document are freed even on failure; FSignatureDocument is not set here, so a
      // later validate or completeAsyncSign reloads from the stream.
      Object[] tmpObj = {Signer};
      SBUtils.freeAndNil(tmpObj);
      Signer = (TElXMLSigner)(tmpObj[0]);
      Object[] tmpObj1 = {Document};
      SBUtils.freeAndNil(tmpObj1);
      Document = (TElXMLDOMDocument)tmpObj1[0];
    }
  }

  /**
   * Marks every signed entry missing, then walks the root, skipping the excluded names, and lets
   * validateStream overwrite the status of each entry it finds. Entries still marked missing
   * afterwards were never found in the storage. The result is true only when every visited stream
   * matched, and a root with no children returns true.
   */
  public final boolean internalValidateEntries()
  {
    ValidateContext context = new ValidateContext();
    context.owner = this;
    boolean Result = true;
    TElCompoundFileCustomEntry Entry;
    int I;
    for (I = 0; I <= context.owner.FSignedEntries.getCount() - 1; I++) {
      ((TElOfficeBinarySignedEntry)context.owner.FSignedEntries.getItem(I)).FValidationStatus = TSBOfficeBinaryEntryValidationStatus.bevsEntryIsMissing;
    }
    for (Entry = context.owner.FStorage.getRootEntry().getFirstChild(); Entry != null; Entry = context.owner.FStorage.getRootEntry().getNextEntry(Entry)) {
      int J;
      boolean Skip;
      Skip = false;
      if (Entry instanceof TElCompoundFileStorageEntry) {
        // Only the first four names of each exclusion table are compared, separately for storages
        // and streams.
        for (J = 0; J <= 3; J++) {
          if (SBCompoundFile.compareDirectoryEntryNames(SBOfficeSecurity.EXCLUDE_XML_DSIG_STORAGE_ENTRIES[J], Entry.getName()) == 0) {
            Skip = true;
            break;
          }
        }
      }
      else {
        for (J = 0; J <= 3; J++) {
          if (SBCompoundFile.compareDirectoryEntryNames(SBOfficeSecurity.EXCLUDE_XML_DSIG_STREAM_ENTRIES[J], Entry.getName()) == 0) {
            Skip = true;
            break;
          }
        }
      }
      if (Skip) {
        continue;
      }
      if (Entry instanceof TElCompoundFileStreamEntry) {
        if (!validateStream(context, (TElCompoundFileStreamEntry)Entry, "/") || !Result) {
          Result = false;
          continue;
        }
      }
      else {
        String[] r = new String[1];
        ArrayHelper.initStrings(r, 0);
        r[0] = "";
        String[] r2 = new String[3];
        ArrayHelper.initStrings(r2, 0);
        r2[0] = "/";
        r2[1] = Entry.getName();
        r2[2] = "/";
        ArrayHelper.concatAllTo(r, r2);
        if (!validateSubStorage(context, (TElCompoundFileStorageEntry)Entry, r[0]) || !Result) {
          Result = false;
          continue;
        }
      }
      Result = true;
    }
    return Result;
  }

  /**
   * Rebuilds the signed-entry list from scratch: existing entries are freed, then every stream
   * under the root is added in walk order except the excluded storages and streams, whose subtrees
   * are skipped whole. The same exclusion tables are used by internalValidateEntries, so both
   * walks see the same set of streams.
   */
  public final void prepareForSigning()
  {
    PrepareContext context = new PrepareContext();
    context.owner = this;
    TElCompoundFileCustomEntry Entry;
    int I;

    if (getIsCalculated()) {
      throw new EElOfficeSecurityError(733473, "Cannot sign (signature already calculated)");
    }
    if (context.owner.FStorage == null) {
      throw new EElOfficeSecurityError(733205, "The signature handler is not attached to a document");
    }
    for (I = 0; I <= context.owner.FSignedEntries.getCount() - 1; I++) {
      ((TElOfficeBinarySignedEntry)context.owner.FSignedEntries.getItem(I)).Free();
      context.owner.FSignedEntries.setItem(I, null);
    }
    context.owner.FSignedEntries.clear();
    Entry = context.owner.FStorage.getRootEntry().getFirstChild();
    while (Entry != null) {
      boolean Skip;
      int J;
      Skip = false;
      if (Entry instanceof TElCompoundFileStorageEntry) {
        for (J = 0; J <= 3; J++) {
          if (SBCompoundFile.compareDirectoryEntryNames(SBOfficeSecurity.EXCLUDE_XML_DSIG_STORAGE_ENTRIES[J], Entry.getName()) == 0) {
            Skip = true;
            break;
          }
        }
      }
      else {
        for (J = 0; J <= 3; J++) {
          if (SBCompoundFile.compareDirectoryEntryNames(SBOfficeSecurity.EXCLUDE_XML_DSIG_STREAM_ENTRIES[J], Entry.getName()) == 0) {
            Skip = true;
            break;
          }
        }
      }
      if (Skip) {
        ;
      }
      else {
        if (Entry instanceof TElCompoundFileStreamEntry) {
          addStreamEntry(context, (TElCompoundFileStreamEntry)Entry, "/");
        }
        else {
          String[] r = new String[1];
          ArrayHelper.initStrings(r, 0);
          r[0] = "";
          String[] r2 = new String[3];
          ArrayHelper.initStrings(r2, 0);
          r2[0] = "/";
          r2[1] = Entry.getName();
          r2[2] = "/";
          ArrayHelper.concatAllTo(r, r2);
          addSubStorageEntry(context, (TElCompoundFileStorageEntry)Entry, r[0]);
        }
      }
      Entry = context.owner.FStorage.getRootEntry().getNextEntry(Entry);
    }
  }

  /**
   * Rereads the current signature stream from its start through loadFromStream and closes the
   * stream even if parsing fails.
   */
  public final void reloadSignature()
  {
    if (FSignatureStreamEntry == null) {
      throw new EElOfficeSecurityError(733205, "The signature handler is not attached to a document");
    }
    TElCompoundFileVirtualStream Stream;
    Stream = FSignatureStreamEntry.getStream();
    try {
      Stream.setPosition(0);
      loadFromStream(Stream, FSignatureStreamEntry);
    }
    finally {
      Stream.close();
    }
  }

  /**
   * Returns the handler to its unsigned, unloaded state: entries, document and verifier are freed,
   * time, info and certificates are cleared, the digest method goes back to 1 and async mode is
   * turned off. The XAdES processor is freed only if owned; otherwise it is just dropped.
   */
  @Override
  public void reset()
  {
    super.reset();
    int I;
    for (I = 0; I <= FSignedEntries.getCount() - 1; I++) {
      ((TElOfficeBinarySignedEntry)FSignedEntries.getItem(I)).Free();
      FSignedEntries.setItem(I, null);
    }
    FSignedEntries.clear();
    Object[] tmpObj = {FSignatureDocument};
    SBUtils.freeAndNil(tmpObj);
    FSignatureDocument = (TElXMLDOMDocument)tmpObj[0];
    Object[] tmpObj1 = {FVerifier};
    SBUtils.freeAndNil(tmpObj1);
    FVerifier = (TElXMLVerifier)tmpObj1[0];
    FSignatureTime.clear();
    FSignatureInfoV1.clear();
    FCertificates.clear();
    FSignerCertificate = null;
    FSignerKeyData = null;
    FDigestMethod = 1;
    FAsyncMode = false;
    FAsyncState = null;
    FAsyncPars = null;
    FAsyncData = SBUtils.emptyArray();
    if (!FOwnXAdESProcessor) {
      FXAdESProcessor = null;
    }
    else {
      Object[] tmpObj2 = {FXAdESProcessor};
      SBUtils.freeAndNil(tmpObj2);
      FXAdESProcessor = (TElXAdESProcessor)(tmpObj2[0]);
    }
  }

  public void setCertStorage(TElCustomCertStorage Value)
  {
    FCertStorage = Value;
  }

  /**
   * Allowed only before signing, since the value feeds the package reference, entries prepared
   * after this call and XAdES properties generated after it.
   */
  public final void setDigestMethod(short ADigestMethod)
  {
    if (getIsCalculated()) {
      throw new EElOfficeSecurityError(733464, "Cannot modify signature properties (signature already calculated)");
    }
    FDigestMethod = ADigestMethod;
  }

  /**
   * The setters copy the given holder into the handler's own, so the caller's object can be reused
   * afterwards.
   */
  public void setOnAfterSign(TSBOfficeXMLAfterSignEvent tempValue)
  {
    tempValue.fpcDeepCopy(FOnAfterSign);
  }

  public void setOnBeforeSign(TSBOfficeXMLBeforeSignEvent tempValue)
  {
    tempValue.fpcDeepCopy(FOnBeforeSign);
  }

  public void setOnPrepareSignature(TSBOfficeXMLPrepareSignatureEvent tempValue)
  {
    tempValue.fpcDeepCopy(FOnPrepareSignature);
  }

  public void setOwnXAdESProcessor(boolean Value)
  {
    FOwnXAdESProcessor = Value;
  }

  /**
   * An owned processor is freed before being replaced. The ownership flag is left as is, so set it
   * separately to say whether reset and Destroy should free the new processor.
   */
  public final void setXAdESProcessor(TElXAdESProcessor AXAdESProcessor)
  {
    if (FXAdESProcessor != AXAdESProcessor) {
      if (FOwnXAdESProcessor) {
        Object[] tmpObj = {FXAdESProcessor};
        SBUtils.freeAndNil(tmpObj);
        FXAdESProcessor = (TElXAdESProcessor)(tmpObj[0]);
      }
      FXAdESProcessor = AXAdESProcessor;
    }
  }

  /**
   * Writes the in-memory signature document back over the signature stream as UTF-8 without a byte
   * order mark. Cutting the stream to the written length removes leftover bytes when the new XML
   * is shorter than the old.
   */
  public final void updateSignature()
  {
    if (FStorage == null) {
      throw new EElOfficeSecurityError(733205, "The signature handler is not attached to a document");
    }
    if (!getIsCalculated()) {
      throw new EElOfficeSecurityError(733475, "Cannot validate (signature is not calculated)");
    }
    TElCompoundFileVirtualStream Stream;
    Stream = FSignatureStreamEntry.getStream();
    try {
      Stream.setPosition(0);
      TElXMLUTF8Codec Codec;
      Codec = new TElXMLUTF8Codec();
      try {
        Codec.setWriteBOM(false);
        FSignatureDocument.saveToStream(Stream, (short)0, Codec);
      }
      finally {
        Object[] tmpObj = {Codec};
        SBUtils.freeAndNil(tmpObj);
        Codec = (TElXMLUTF8Codec)tmpObj[0];
      }
      Stream.setLength(Stream.getPosition());
    }
    finally {
      Stream.close();
    }
  }

  public TElOfficeBinaryXMLSignatureHandler()
  {
    super();
  }

  public TElOfficeBinaryXMLSignatureHandler(TSBBaseObject AOwner)
  {
    super(AOwner);
  }

  public static void fpc_init_typed_consts_helper()
  {
  }

}
