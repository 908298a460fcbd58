/*
 * Builds and checks an XML-DSIG signature inside a SOAP message. Before signing, callers add
 * references to a list the handler owns. A sign overload then runs internalSign, which configures
 * a TElXMLSigner, fires the prepare, before-sign and after-sign events, and returns the signature
 * element. That element is fed back through loadFromXML, which moves the handler into the
 * calculated state backed by a TElXMLVerifier. The validate overloads try candidate keys against
 * that verifier. The initiateAsyncSign overloads wrap the same sign paths between
 * beginAsyncOperation and endAsyncOperation, and completeAsyncSign later finishes the document and
 * reloads it.
 */
package obnorix.SOAP;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.XML.Security.SignatureKeyInfoUtil;

import obnorix.Base.EElLicenseError;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBRandom;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCertStorage;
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
import obnorix.XML.Security.TElXMLReference;
import obnorix.XML.Security.TElXMLReferenceList;
import obnorix.XML.Security.TElXMLSigner;
import obnorix.XML.Security.TElXMLVerifier;
import obnorix.XML.TElXMLCustomElement;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;

public class TElXMLSOAPBaseSignatureHandler extends TElXMLSOAPCustomSignatureHandler
{
  /**
   * Key name written into the signature while signing; once the handler is calculated, getKeyName
   * reads the name from the verifier instead.
   */
  protected String FKeyName;
  /**
   * Parameters for the pending async sign, set by beginAsyncOperation and cleared by
   * endAsyncOperation.
   */
  protected TElDCParameters FAsyncPars;
  /**
   * State produced by the signer's initiateAsyncSign inside internalSign. reset does not clear it,
   * so endAsyncOperation can still return it after loadFromXML has run.
   */
  protected TElDCAsyncState FAsyncState;
  /**
   * Private copy of the caller's context bytes, passed to the signer when an async sign starts.
   */
  protected byte[] FAsyncData;
  protected TSBXMLSOAPPrepareSignatureEvent FOnPrepareSignature;
  protected TSBXMLSOAPBeforeSignEvent FOnBeforeSign;
  protected TSBXMLSOAPAfterSignEvent FOnAfterSign;
  /**
   * Certificates gathered from the loaded signature's X.509 key info by loadCertificates;
   * validate() uses them as its candidate keys.
   */
  protected TElCustomCertStorage FCertificates;
  /**
   * Chooses the async branches in internalSign and allows a null certificate in sign;
   * beginAsyncOperation sets it and reset clears it.
   */
  protected boolean FAsyncMode;
  /**
   * The signer key data and certificate are set by the validate overloads when a key gives a
   * result whose ordinal is not 2; they are null otherwise.
   */
  protected TElXMLKeyInfoData FSignerKeyData;
  protected TElX509Certificate FSignerCertificate;
  /**
   * Non-null only after loadFromXML; getReferences and getKeyName switch to it once FCalculated is
   * set.
   */
  protected TElXMLVerifier FVerifier;
  protected short FReferencesDigestMethod;
  protected TElXMLReferenceList FReferences;
  protected TElXAdESProcessor FXAdESProcessor;
  /**
   * When true, reset and setXAdESProcessor free FXAdESProcessor before dropping it. loadFromXML
   * sets it true for the verifier it creates.
   */
  protected boolean FOwnXAdESProcessor;

  /**
   * Creates empty event holders and a fresh certificate storage. The digest method default of 1 is
   * applied to every reference this handler creates later.
   */
  public TElXMLSOAPBaseSignatureHandler()
  {
    super();
    FOnPrepareSignature = new TSBXMLSOAPPrepareSignatureEvent();
    FOnBeforeSign = new TSBXMLSOAPBeforeSignEvent();
    FOnAfterSign = new TSBXMLSOAPAfterSignEvent();
    FCertificates = new TElMemoryCertStorage(null);
    FReferencesDigestMethod = 1;
    FAsyncMode = false;
  }

  public TElXMLSOAPBaseSignatureHandler(TSBBaseObject descriptor)
  {
    super(descriptor);
    FOnPrepareSignature = new TSBXMLSOAPPrepareSignatureEvent();
    FOnBeforeSign = new TSBXMLSOAPBeforeSignEvent();
    FOnAfterSign = new TSBXMLSOAPAfterSignEvent();
    FCertificates = new TElMemoryCertStorage(null);
    FReferencesDigestMethod = 1;
    FAsyncMode = false;
  }

  /**
   * Looks up the static method named create__fpcvirtualclassmethod__ on the given class and calls
   * it through a CreateInvoker, so a subclass can supply its own instance factory.
   */
  public static TElXMLSOAPBaseSignatureHandler create(Class _cls)
  {
    CreateInvoker invoker = new CreateInvoker();
  new CreateInvoker(_cls, "create__fpcvirtualclassmethod__", new Class[] {java.lang.Class.class}).fpcDeepCopy(invoker);
    return invoker.invoke();
  }

  public static TElXMLSOAPBaseSignatureHandler create__fpcvirtualclassmethod__(Class cls)
  {
    return new TElXMLSOAPBaseSignatureHandler();

  }

  /**
   * Performs the actual signing and returns the new signature element. Configured XAdES data is
   * generated if no qualifying properties exist yet. The order of the steps matters: the prepare
   * event fires before the signature value is produced, the before-sign event fires before the
   * result is saved into the element, and the after-sign event fires last. In async mode nothing
   * is saved; the signer's async state is kept in FAsyncState instead. The signer is always freed,
   * even when a step throws.
   */
  public final TElXMLDOMElement internalSign(TElXMLDOMElement XMLElement,
      TElXMLKeyInfoData Key,
      short SignatureMethod,
      boolean IncludeKey)
  {
    TSBObject target = new TSBObject();
    TElXMLSigner signer;

    signer = new TElXMLSigner(null);
    try
    {
      signer.setCryptoProviderManager(getCryptoProviderManager());
      // Only a signing-side XAdES processor is attached. A verifier left behind by loadFromXML
      // fails the instanceof test and is skipped.
      if (FXAdESProcessor instanceof TElXAdESSigner)
      {
        signer.setXAdESProcessor((TElXAdESSigner) FXAdESProcessor);
        if (signer.getXAdESProcessor().getQualifyingProperties() == null)
          signer.getXAdESProcessor().generate();
      }
      signer.setReferences(getReferences());
      signer.setSignatureType((short) 4);
      signer.setCanonicalizationMethod((short) 1);
      signer.setSignatureMethod(SignatureMethod);
      signer.setIncludeKey(IncludeKey);
      signer.setKeyData(Key);
      signer.setKeyName(FKeyName);
      doPrepareSignature(signer);
      if (!FAsyncMode)
        signer.generateSignature();
      else
        signer.generateSignatureAsync();
      doBeforeSign(signer);
      if (!FAsyncMode)
      {
        // XMLElement is wrapped in a TSBObject holder so that save and initiateAsyncSign receive
        // it in the form they accept.
        TSBObject.assign((Object) XMLElement).fpcDeepCopy(target);
        signer.save(target);
      }
      else
      {
        TSBObject.assign((Object) XMLElement).fpcDeepCopy(target);
        FAsyncState = signer.initiateAsyncSign(FAsyncPars, target, FAsyncData);
      }
      doAfterSign(signer);
      return signer.getSignature().getXMLElement();
    }
    finally
    {
      SBUtils.freeAndNil(new Object[] {signer});

    }
  }

  /**
   * Checks the signature against whatever key data is currently set on FVerifier. A failed
   * signature is reported as no key when the verifier still asks for key data, and as invalid
   * otherwise. A good signature then has its references checked in order, and the first bad digest
   * is returned at once. A signature with no references counts as valid.
   */
  public final TSBXMLSOAPSignatureValidationStatus internalValidate()
  {
    TSBXMLSOAPSignatureValidationStatus result;
    int i;

    if (!FVerifier.validateSignature())
    {
      if (FVerifier.getKeyDataNeeded())
        result = TSBXMLSOAPSignatureValidationStatus.ssvsNoKey;
      else
        result = TSBXMLSOAPSignatureValidationStatus.ssvsInvalidSignature;
    }
    else
    {
      result = TSBXMLSOAPSignatureValidationStatus.ssvsValid;
      for (i = 0; i <= FVerifier.getReferences().getCount() - 1; i++)
        if (!FVerifier.validateReference(FVerifier.getReferences().getReference(i)))
          return TSBXMLSOAPSignatureValidationStatus.ssvsInvalidReferenceDigest;
    }
    return result;
  }

  /**
   * Replaces all current state with the given signature. reset runs first, so any earlier
   * verifier, references and certificates are released. Afterwards the handler is calculated and
   * owns a new XAdES verifier. Certificates are read before resolveReferences runs; that hook is
   * empty here and can be overridden.
   */
  @Override
  public void loadFromXML(TElXMLDOMElement XMLElement, TElXMLSOAPMessage SOAPMessage)
  {
    reset();
    FSOAPMessage = SOAPMessage;
    FXMLElement = XMLElement;
    FCalculated = true;
    FVerifier = new TElXMLVerifier(null);
    FOwnXAdESProcessor = true;
    TElXAdESVerifier xadesVerifier = new TElXAdESVerifier(null);
    FXAdESProcessor = xadesVerifier;
    FVerifier.setXAdESProcessor(xadesVerifier);
    FVerifier.load(XMLElement);
    loadCertificates();
    resolveReferences();
  }

  @Override
  public void reset()
  {
    super.reset();

    // Each object is wrapped in a one-element array so freeAndNil can free it and clear the slot;
    // the field is then read back from that slot.
    Object[] references = {FReferences};
    SBUtils.freeAndNil(references);
    FReferences = (TElXMLReferenceList) references[0];
    Object[] verifier = {FVerifier};
    SBUtils.freeAndNil(verifier);
    FVerifier = (TElXMLVerifier) verifier[0];
    FCertificates.clear();
    // When the processor is not owned, it stays null here, so the handler only drops its reference
    // and leaves the object itself to its owner.
    TElXAdESProcessor processor = null;
    FSignerCertificate = null;
    FSignerKeyData = null;
    FAsyncMode = false;

    // the XAdES processor is only freed when this handler owns it
    if ( FOwnXAdESProcessor )
    {
      Object[] ownProcessor = {FXAdESProcessor};
      SBUtils.freeAndNil(ownProcessor);
      processor = (TElXAdESProcessor) ownProcessor[0];
    }

    FXAdESProcessor = processor;
  }

  /**
   * Hook called at the end of loadFromXML; it does nothing in this class.
   */
  public void resolveReferences()
  {
  }

  /**
   * Adds to FCertificates each certificate carried by the signature's X.509 key info items, taking
   * both the single certificate and any attached storage from each item. Needs FVerifier to be
   * loaded first.
   */
  public void loadCertificates()
  {
    int i;
    TElXMLKeyInfoX509Data X509KeyData;

    for (i = 0; i <= FVerifier.getSignature().getKeyInfo().getCount() - 1; i++)
      if (SignatureKeyInfoUtil.getKeyInfoItem(FVerifier, i) instanceof TElXMLKeyInfoX509Data)
      {
        X509KeyData = (TElXMLKeyInfoX509Data) SignatureKeyInfoUtil.getKeyInfoItem(FVerifier, i);
        if (X509KeyData.getCertificate() != null)
        {

          FCertificates.add(X509KeyData.getCertificate(), true);
        }

        if (X509KeyData.getCertStorage() != null)

          X509KeyData.getCertStorage().exportTo(FCertificates);
      }
  }

  /**
   * Adds a reference whose content comes from a stream and not from a DOM node. The URI is stored
   * as given, and the index in the reference list is returned. Throws once the signature is
   * calculated.
   */
  public final int addReference(TElStream uriStream, String uri)
  {
    if (getIsCalculated())
      throw new EElXMLSOAPSecurityError(729603, "Cannot sign (signature already calculated)");

    TElXMLReference reference = new TElXMLReference();
    reference.setDigestMethod(FReferencesDigestMethod);
    reference.setURI(uri);
    reference.setURIStream(uriStream);
    return getReferences().add(reference);
  }

  /**
   * The overloads below each pass an element to internalAddReference. The ones that take a
   * TElXMLCustomElement reject null first and then unwrap its DOM element.
   */
  public final int addReference(TElXMLDOMElement xmlElement)
  {
    return internalAddReference(xmlElement, "", false);
  }

  /**
   * Shorthand sign overloads: the key is included by default, the key value too, and the
   * data-params value 8 is passed on.
   */
  public final void sign(TElXMLDOMElement xmlElement,
      TElCustomCertStorage certificates)
  {
    sign(xmlElement, certificates, true);
  }

  public final int addReference(TElXMLCustomElement xmlElement)
  {
    if (xmlElement == null)

      throw new EElXMLSOAPSecurityError(725003, "No XML element available.");

    return internalAddReference(xmlElement.getXMLElement(), "", false);
  }

  public final int addReference(TElXMLDOMElement xmlElement, String uri)
  {
    return internalAddReference(xmlElement, uri, false);
  }

  public final int addReference(TElXMLCustomElement xmlElement, String uri)
  {
    if (xmlElement == null)

      throw new EElXMLSOAPSecurityError(725003, "No XML element available.");

    return internalAddReference(xmlElement.getXMLElement(), uri, false);
  }

  public final int addReference(TElXMLDOMElement xmlElement, boolean generateId)
  {
    return internalAddReference(xmlElement, "", generateId);
  }

  public final int addReference(TElXMLCustomElement xmlElement, boolean generateId)
  {
    if (xmlElement == null)

      throw new EElXMLSOAPSecurityError(725003, "No XML element available.");

    return internalAddReference(xmlElement.getXMLElement(), "", generateId);
  }

  public final void sign(TElXMLDOMElement xmlElement,
      TElCustomCertStorage certificates,
      boolean includeKey)
  {
    sign(xmlElement,
        certificates,
        includeKey,
        true,
        (short) 8);
  }

  public final void sign(TElXMLDOMElement xmlElement,
      TElX509Certificate certificate)
  {
    sign(xmlElement, certificate, true);
  }

  public final void sign(TElXMLDOMElement xmlElement,
      TElX509Certificate certificate,
      boolean includeKey)
  {
    sign(xmlElement,
        certificate,
        includeKey,
        true,
        (short) 8);
  }

  /**
   * First runs validate() with the collected certificates. If that gives ordinal 2 or 4, each
   * caller-supplied certificate is tried in order, stopping at the first whose result is not
   * ordinal 2. When every certificate yields ordinal 2, the last result is returned and no signer
   * certificate is recorded. Calculation is required, because validate() throws without it.
   */
  public final TSBXMLSOAPSignatureValidationStatus validate(TElCustomCertStorage certificates)
  {
    TSBXMLSOAPSignatureValidationStatus result = TSBXMLSOAPSignatureValidationStatus.ssvsUnknown;
    TElXMLKeyInfoX509Data keyData;
    int i;

    SBUtils.checkLicenseKey();
    if (SBUtils.swSLicenseKeySet() && !SBUtils.swSPackageIncluded(4))
    {
      throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");
    }
    result = validate();
    if ((result.fpcOrdinal() == 2) || (result.fpcOrdinal() == 4))
    {
      // One temporary key-data object is reused for every certificate in turn. The finally block
      // frees it and detaches it from the verifier, so no stale key stays set.
      keyData = new TElXMLKeyInfoX509Data(false, getCryptoProviderManager(), null);
      FVerifier.setKeyData(keyData);
      try
      {
        for (i = 0; i <= certificates.getCount() - 1; i++)
        {
          keyData.setCertificate(certificates.getCertificate(i));
          result = internalValidate();
          if (result.fpcOrdinal() != 2)
          {
            FSignerCertificate = FVerifier.getSignerCertificate();
            break;
          }
        }
      }
      finally
      {
        SBUtils.freeAndNil(new Object[] {keyData});

        FVerifier.setKeyData(null);
      }
    }
    return result;
  }

  /**
   * Searches for a key that validates the signature, in a fixed order. First it tries the
   * certificate of the first chain in FCertificates, then every other collected certificate
   * (skipping that one by identity), and finally each key info item that is not X.509. The first
   * result whose ordinal is not 2 ends the search and records the signer certificate or key data.
   * If nothing is tried, the result stays no key. Throws unless the handler is calculated.
   */
  public final TSBXMLSOAPSignatureValidationStatus validate()
  {
    TSBXMLSOAPSignatureValidationStatus result = TSBXMLSOAPSignatureValidationStatus.ssvsUnknown;
    TElXMLKeyInfoX509Data keyData;
    TElX509Certificate chainCertificate;
    boolean certificateFound;
    int i;

    SBUtils.checkLicenseKey();
    if (SBUtils.swSLicenseKeySet() && !SBUtils.swSPackageIncluded(4))
    {
      throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");
    }
    // Signer results are cleared up front, so a failed or thrown validation never leaves the
    // previous signer visible.
    FSignerCertificate = null;
    FSignerKeyData = null;
    if (!getIsCalculated() || (FVerifier == null))

      throw new EElXMLSOAPSecurityError(729604, "Cannot validate (signature is not calculated)");

    result = TSBXMLSOAPSignatureValidationStatus.ssvsNoKey;
    keyData = new TElXMLKeyInfoX509Data(false, getCryptoProviderManager(), null);
    FVerifier.setKeyData(keyData);
    certificateFound = false;
    try
    {
      // the certificate of the first chain is tried before all the others
      chainCertificate = null;
      if (FCertificates.getChainCount() > 0)
      {
        // getChain(0) gives an index into the storage, and that index is used to fetch the
        // certificate.
        chainCertificate = FCertificates.getCertificate(FCertificates.getChain(0));
        keyData.setCertificate(chainCertificate);
        result = internalValidate();
        certificateFound = result.fpcOrdinal() != 2;
      }
      if (!certificateFound)

        for (i = 0; i <= FCertificates.getCount() - 1; i++)
          if (FCertificates.getCertificate(i) != chainCertificate)
          {
            keyData.setCertificate(FCertificates.getCertificate(i));
            result = internalValidate();
            if (result.fpcOrdinal() != 2)
            {
              certificateFound = true;
              break;
            }
          }
      if (certificateFound)
        FSignerCertificate = FVerifier.getSignerCertificate();
    }
    finally
    {
      SBUtils.freeAndNil(new Object[] {keyData});

      FVerifier.setKeyData(null);
    }
    // no certificate matched: try the non-X.509 key data of the signature
    if (!certificateFound)
    {
      for (i = 0; i <= FVerifier.getSignature().getKeyInfo().getCount() - 1; i++)
      {
        if (!(SignatureKeyInfoUtil.getKeyInfoItem(FVerifier, i) instanceof TElXMLKeyInfoData)

            || (SignatureKeyInfoUtil.getKeyInfoItem(FVerifier, i) instanceof TElXMLKeyInfoX509Data))
        {
          continue;
        }
        // Key data taken from the signature itself is only borrowed; it is detached afterwards but
        // not freed.
        FVerifier.setKeyData((TElXMLKeyInfoData) SignatureKeyInfoUtil.getKeyInfoItem(FVerifier, i));
        result = internalValidate();

        FVerifier.setKeyData(null);
        if (result.fpcOrdinal() != 2)
        {
          FSignerKeyData = (TElXMLKeyInfoData) SignatureKeyInfoUtil.getKeyInfoItem(FVerifier, i);
          break;
        }
      }
    }
    return result;
  }

  /**
   * Validates against exactly one certificate. Throws on a null certificate, or when no signature
   * is calculated. Whatever the outcome, the temporary key data is freed before the signer
   * certificate is read from the verifier.
   */
  public final TSBXMLSOAPSignatureValidationStatus validate(TElX509Certificate certificate)
  {
    TSBXMLSOAPSignatureValidationStatus result = TSBXMLSOAPSignatureValidationStatus.ssvsUnknown;
    TElXMLKeyInfoX509Data keyData;

    SBUtils.checkLicenseKey();
    if (SBUtils.swSLicenseKeySet() && !SBUtils.swSPackageIncluded(4))
    {
      throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");
    }
    FSignerCertificate = null;
    FSignerKeyData = null;
    if (certificate == null)

      throw new EElXMLSOAPSecurityError(729608, "No certificate");

    if (!getIsCalculated() || (FVerifier == null))

      throw new EElXMLSOAPSecurityError(729604, "Cannot validate (signature is not calculated)");

    keyData = new TElXMLKeyInfoX509Data(false, getCryptoProviderManager(), null);
    ((TElXMLKeyInfoX509Data) keyData).setCertificate(certificate);
    FVerifier.setKeyData(keyData);
    try
    {
      result = internalValidate();
    }
    finally
    {
      SBUtils.freeAndNil(new Object[] {keyData});

      FVerifier.setKeyData(null);
    }
    if (result.fpcOrdinal() != 2)
    {
      FSignerCertificate = FVerifier.getSignerCertificate();
    }
    return result;
  }

  /**
   * Validates with key data the caller owns. That key data stays attached to the verifier after
   * the call and is recorded as signer key data unless the result ordinal is 2.
   */
  public final TSBXMLSOAPSignatureValidationStatus validate(TElXMLKeyInfoData keyData)
  {
    TSBXMLSOAPSignatureValidationStatus result = TSBXMLSOAPSignatureValidationStatus.ssvsUnknown;
    SBUtils.checkLicenseKey();
    if (SBUtils.swSLicenseKeySet() && !SBUtils.swSPackageIncluded(4))
    {
      throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");
    }
    FSignerCertificate = null;
    FSignerKeyData = null;
    if (keyData == null)

      throw new EElXMLSOAPSecurityError(729609, "No key data");

    if (!getIsCalculated() || (FVerifier == null))

      throw new EElXMLSOAPSecurityError(729604, "Cannot validate (signature is not calculated)");

    FVerifier.setKeyData(keyData);
    result = internalValidate();
    if (result.fpcOrdinal() != 2)
    {
      FSignerKeyData = keyData;
    }
    return result;
  }

  /**
   * Starts an async sign without any certificate; sign allows a null certificate only because
   * beginAsyncOperation has already switched on async mode.
   */
  public final TElDCAsyncState initiateAsyncSign(TElXMLDOMElement xmlElement)
  {
    return initiateAsyncSign(xmlElement, (TElX509Certificate) null, false, false, (short) 0);
  }

  public final TElDCAsyncState initiateAsyncSign(TElXMLDOMElement xmlElement,
      TElCustomCertStorage certificates)
  {
    return initiateAsyncSign(xmlElement, certificates, true);
  }

  public final TElDCAsyncState initiateAsyncSign(TElXMLDOMElement xmlElement,
      TElX509Certificate certificate)
  {
    return initiateAsyncSign(xmlElement, certificate, true);
  }

  /**
   * Every initiateAsyncSign variant follows the same pattern: begin, sign, end. When sign throws,
   * endAsyncOperation still clears the parameters before the exception is rethrown. On success it
   * returns the state left by internalSign.
   */
  public TElDCAsyncState initiateAsyncSign(TElXMLDOMElement xmlElement,
      TElXMLKeyInfoData keyData,
      short signatureMethod,
      boolean includeKey)
  {
    beginAsyncOperation(null, SBUtils.emptyArray());
    try
    {
      sign(xmlElement, keyData, signatureMethod, includeKey);
    }
    catch (Throwable E)
    {

      endAsyncOperation();
      throw E;
    }
    return endAsyncOperation();
  }

  public final TElDCAsyncState initiateAsyncSign(TElXMLDOMElement xmlElement,
      TElXMLKeyInfoData keyData,
      short signatureMethod,
      boolean includeKey,
      byte[] contextData)
  {
    beginAsyncOperation(null, contextData);
    try
    {
      sign(xmlElement, keyData, signatureMethod, includeKey);
    }
    catch (Throwable E)
    {

      endAsyncOperation();
      throw E;
    }
    return endAsyncOperation();
  }

  public final TElDCAsyncState initiateAsyncSign(TElXMLDOMElement xmlElement,
      TElCustomCertStorage certificates,
      boolean includeKey)
  {
    return initiateAsyncSign(xmlElement,
        certificates,
        includeKey,
        true,
        (short) 8);
  }

  public final TElDCAsyncState initiateAsyncSign(TElXMLDOMElement xmlElement,
      TElX509Certificate certificate,
      boolean includeKey)
  {
    return initiateAsyncSign(xmlElement,
        certificate,
        includeKey,
        true,
        (short) 8);
  }

  public TElDCAsyncState initiateAsyncSign(TElXMLDOMElement xmlElement,
      TElCustomCertStorage certificates,
      boolean includeKey,
      boolean includeKeyValue,
      short dataParams)
  {
    beginAsyncOperation(null, SBUtils.emptyArray());
    try
    {
      sign(xmlElement, certificates, includeKey, includeKeyValue, dataParams);
    }
    catch (Throwable E)
    {

      endAsyncOperation();
      throw E;
    }
    return endAsyncOperation();
  }

  public final TElDCAsyncState initiateAsyncSign(TElXMLDOMElement xmlElement,
      TElCustomCertStorage certificates,
      boolean includeKey,
      boolean includeKeyValue,
      short dataParams,
      byte[] contextData)
  {
    beginAsyncOperation(null, contextData);
    try
    {
      sign(xmlElement, certificates, includeKey, includeKeyValue, dataParams);
    }
    catch (Throwable E)
    {

      endAsyncOperation();
      throw E;
    }
    return endAsyncOperation();
  }

  public final TElDCAsyncState initiateAsyncSign(TElXMLDOMElement xmlElement,
      TElX509Certificate certificate,
      boolean includeKey,
      boolean includeKeyValue,
      short dataParams,
      byte[] contextData)
  {
    beginAsyncOperation(null, contextData);
    try
    {
      sign(xmlElement, certificate, includeKey, includeKeyValue, dataParams);
    }
    catch (Throwable E)
    {

      endAsyncOperation();
      throw E;
    }
    return endAsyncOperation();
  }

  /**
   * Signs with a whole certificate storage as the key info. Certificate 0 alone chooses the
   * signature method, from its public key algorithm and the reference digest method. Requires a
   * handler that is not yet calculated and is attached to a message, at least one reference and at
   * least one certificate. The result is reloaded, so the handler is calculated afterwards.
   */
  public void sign(TElXMLDOMElement xmlElement,
      TElCustomCertStorage certificates,
      boolean includeKey,
      boolean includeKeyValue,
      short dataParams)
  {
    TElXMLKeyInfoX509Data keyData;

    if (getIsCalculated())
      throw new EElXMLSOAPSecurityError(729603, "Cannot sign (signature already calculated)");

    if (FSOAPMessage == null)

      throw new EElXMLSOAPSecurityError(729602, "The signature handler is not attached to the envelope");

    if (getReferences().getCount() == 0)

      throw new EElXMLSOAPSecurityError(729607, "Nothing to sign");

    if ((certificates == null) || (certificates.getCount() == 0))

      throw new EElXMLSOAPSecurityError(729608, "No certificate");

    keyData = new TElXMLKeyInfoX509Data(false, FCryptoProviderManager, null);
    try
    {
      ((TElXMLKeyInfoX509Data) keyData).setCertStorage(certificates);
      ((TElXMLKeyInfoX509Data) keyData).setIncludeDataParams(dataParams);
      ((TElXMLKeyInfoX509Data) keyData).setIncludeKeyValue(includeKeyValue);
      if (certificates.getCount() <= 0)
        throw new EElXMLSOAPSecurityError(729608, "No certificate");

      loadFromXML(internalSign(xmlElement,
          keyData,
          SBXMLSec.chooseSignatureMethodByCertificateAlgorithm(certificates.getCertificate(0).getPublicKeyAlgorithm(), FReferencesDigestMethod, false),
          includeKey),
          FSOAPMessage
           );
    }
    finally
    {
      SBUtils.freeAndNil(new Object[] {keyData});

    }
  }

  /**
   * Signs with one certificate. In async mode a null certificate is accepted and internalSign then
   * runs with no key data and the fixed signature method 2. Otherwise the method is chosen from
   * the certificate's key algorithm.
   */
  public void sign(TElXMLDOMElement xmlElement,
      TElX509Certificate certificate,
      boolean includeKey,
      boolean includeKeyValue,
      short dataParams)
  {
    TElXMLKeyInfoX509Data keyData;
    TElXMLDOMElement signatureElement;

    if (getIsCalculated())
      throw new EElXMLSOAPSecurityError(729603, "Cannot sign (signature already calculated)");

    if (FSOAPMessage == null)

      throw new EElXMLSOAPSecurityError(729602, "The signature handler is not attached to the envelope");

    if (getReferences().getCount() == 0)

      throw new EElXMLSOAPSecurityError(729607, "Nothing to sign");

    if ((certificate == null) && !FAsyncMode)

      throw new EElXMLSOAPSecurityError(729608, "No certificate");

    if (certificate == null)
    {
      signatureElement = internalSign(xmlElement, null, (short) 2, includeKey);
    }
    else
    {
      keyData = new TElXMLKeyInfoX509Data(false, FCryptoProviderManager, null);
      try
      {
        ((TElXMLKeyInfoX509Data) keyData).setCertificate(certificate);
        ((TElXMLKeyInfoX509Data) keyData).setIncludeDataParams(dataParams);
        ((TElXMLKeyInfoX509Data) keyData).setIncludeKeyValue(includeKeyValue);
        signatureElement = internalSign(xmlElement,
            keyData,
            SBXMLSec.chooseSignatureMethodByCertificateAlgorithm(certificate.getPublicKeyAlgorithm(), FReferencesDigestMethod, false),
            includeKey);
      }
      finally
      {
        SBUtils.freeAndNil(new Object[] {keyData});

      }
    }
    // Reloading moves the handler into the calculated state, and reset turns async mode off again.
    loadFromXML(signatureElement, FSOAPMessage);
  }

  /**
   * Signs with caller-supplied key data and an explicit signature method. The same preconditions
   * as the other sign overloads apply, except that key data replaces the certificate.
   */
  public void sign(TElXMLDOMElement xmlElement,
      TElXMLKeyInfoData keyData,
      short signatureMethod,
      boolean includeKey)
  {
    if (getIsCalculated())
      throw new EElXMLSOAPSecurityError(729603, "Cannot sign (signature already calculated)");

    if (FSOAPMessage == null)

      throw new EElXMLSOAPSecurityError(729602, "The signature handler is not attached to the envelope");

    if (getReferences().getCount() == 0)

      throw new EElXMLSOAPSecurityError(729607, "Nothing to sign");

    if (keyData == null)

      throw new EElXMLSOAPSecurityError(729609, "No key data");

    loadFromXML(internalSign(xmlElement, keyData, signatureMethod, includeKey), FSOAPMessage);
  }

  public TElDCAsyncState initiateAsyncSign(TElXMLDOMElement xmlElement,
      TElX509Certificate certificate,
      boolean includeKey,
      boolean includeKeyValue,
      short dataParams)
  {
    beginAsyncOperation(null, SBUtils.emptyArray());
    try
    {
      sign(xmlElement, certificate, includeKey, includeKeyValue, dataParams);
    }
    catch (Throwable E)
    {

      endAsyncOperation();
      throw E;
    }
    return endAsyncOperation();
  }

  /**
   * These overloads pass external parameters through to the async sign; they are stored in
   * FAsyncPars for internalSign to use.
   */
  public final TElDCAsyncState initiateAsyncSign(TElDCParameters params,
      TElXMLDOMElement xmlElement)
  {
    return initiateAsyncSign(params, xmlElement, (TElX509Certificate) null, false, false, (short) 0);
  }

  public final TElDCAsyncState initiateAsyncSign(TElDCParameters params,
      TElXMLDOMElement xmlElement,
      TElCustomCertStorage certificates)
  {
    return initiateAsyncSign(params, xmlElement, certificates, true);
  }

  public final TElDCAsyncState initiateAsyncSign(TElDCParameters params,
      TElXMLDOMElement xmlElement,
      TElCustomCertStorage certificates,
      boolean includeKey)
  {
    return initiateAsyncSign(params, xmlElement, certificates, includeKey, true, (short) 8);
  }

  public final TElDCAsyncState initiateAsyncSign(TElDCParameters params,
      TElXMLDOMElement xmlElement,
      TElX509Certificate certificate)
  {
    return initiateAsyncSign(params, xmlElement, certificate, true);
  }

  public final TElDCAsyncState initiateAsyncSign(TElDCParameters params,
      TElXMLDOMElement xmlElement,
      TElX509Certificate certificate,
      boolean includeKey)
  {
    return initiateAsyncSign(params, xmlElement, certificate, includeKey, true, (short) 8);
  }

  public final TElDCAsyncState initiateAsyncSign(TElDCParameters params,
      TElXMLDOMElement xmlElement,
      TElXMLKeyInfoData keyData,
      short signatureMethod,
      boolean includeKey,
      byte[] contextData)
  {
    beginAsyncOperation(params, contextData);
    try
    {
      sign(xmlElement, keyData, signatureMethod, includeKey);
    }
    catch (Throwable E)
    {

      endAsyncOperation();
      throw E;
    }
    return endAsyncOperation();
  }

  public final TElDCAsyncState initiateAsyncSign(TElDCParameters params,
      TElXMLDOMElement xmlElement,
      TElX509Certificate certificate,
      boolean includeKey,
      boolean includeKeyValue,
      short dataParams,
      byte[] contextData)
  {
    beginAsyncOperation(params, contextData);
    try
    {
      sign(xmlElement, certificate, includeKey, includeKeyValue, dataParams);
    }
    catch (Throwable E)
    {

      endAsyncOperation();
      throw E;
    }
    return endAsyncOperation();
  }

  public TElDCAsyncState initiateAsyncSign(TElDCParameters params,
      TElXMLDOMElement xmlElement,
      TElCustomCertStorage certificates,
      boolean includeKey,
      boolean includeKeyValue,
      short dataParams)
  {
    beginAsyncOperation(params, SBUtils.emptyArray());
    try
    {
      sign(xmlElement, certificates, includeKey, includeKeyValue, dataParams);
    }
    catch (Throwable E)
    {

      endAsyncOperation();
      throw E;
    }
    return endAsyncOperation();
  }

  public final TElDCAsyncState initiateAsyncSign(TElDCParameters params,
      TElXMLDOMElement xmlElement,
      TElCustomCertStorage certificates,
      boolean includeKey,
      boolean includeKeyValue,
      short dataParams,
      byte[] contextData)
  {
    beginAsyncOperation(params, contextData);
    try
    {
      sign(xmlElement, certificates, includeKey, includeKeyValue, dataParams);
    }
    catch (Throwable E)
    {

      endAsyncOperation();
      throw E;
    }
    return endAsyncOperation();
  }

  public TElDCAsyncState initiateAsyncSign(TElDCParameters params,
      TElXMLDOMElement xmlElement,
      TElXMLKeyInfoData keyData,
      short signatureMethod,
      boolean includeKey)
  {
    beginAsyncOperation(params, SBUtils.emptyArray());
    try
    {
      sign(xmlElement, keyData, signatureMethod, includeKey);
    }
    catch (Throwable E)
    {

      endAsyncOperation();
      throw E;
    }
    return endAsyncOperation();
  }

  public TElDCAsyncState initiateAsyncSign(TElDCParameters params,
      TElXMLDOMElement xmlElement,
      TElX509Certificate certificate,
      boolean includeKey,
      boolean includeKeyValue,
      short dataParams)
  {
    beginAsyncOperation(params, SBUtils.emptyArray());
    try
    {
      sign(xmlElement, certificate, includeKey, includeKeyValue, dataParams);
    }
    catch (Throwable E)
    {

      endAsyncOperation();
      throw E;
    }
    return endAsyncOperation();
  }

  /**
   * Needs the signature element placed by an earlier initiateAsyncSign, and that element must
   * still belong to a document. A new signer finishes the pending signature across the whole owner
   * document using the given state. The element is then reloaded so the verifier, certificates and
   * references reflect the completed signature.
   */
  @Override
  public void completeAsyncSign(TElDCAsyncState state)
  {
    TElXMLSigner signer;

    if ((FXMLElement == null) || (FXMLElement.getOwnerDocument() == null))

      throw new EElXMLSOAPSecurityError(729605, "Cannot complete async sign (no signature)");

    signer = new TElXMLSigner(null);
    try
    {
      signer.setCryptoProviderManager(getCryptoProviderManager());
      signer.completeAsyncSign(FXMLElement.getOwnerDocument(), state);
      loadFromXML(FXMLElement, FSOAPMessage);
    }
    finally
    {
      SBUtils.freeAndNil(new Object[] {signer});

    }
  }

  /**
   * Throws on a null element. Otherwise writes the given value into the element's Id attribute,
   * replacing any earlier value.
   */
  public void setStandardElementId(TElXMLDOMElement XMLElement, String Id)
  {
    if (XMLElement == null)

      throw new EElXMLSOAPSecurityError(725003, "No XML element available.");

    XMLElement.setAttribute("Id", Id);
  }

  public String getStandardElementId(TElXMLDOMElement XMLElement)
  {
    return SBXMLUtils.getElementId(XMLElement);
  }

  public short getReferencesDigestMethod()
  {
    return FReferencesDigestMethod;
  }

  /**
   * Only affects references created after the change; existing references keep their digest
   * method.
   */
  public void setReferencesDigestMethod (short Value)
  {
    FReferencesDigestMethod = Value;
  }

  /**
   * Rejected once calculated, because the key name is only written during signing.
   */
  public final void setKeyName(String Value)
  {
    if (getIsCalculated())
      throw new EElXMLSOAPSecurityError(729603, "Cannot sign (signature already calculated)");

    FKeyName = Value;
  }

  public final String getKeyName()
  {
    String result;

    if (getIsCalculated() && (FVerifier != null))
      result = FVerifier.getKeyName();
    else
      result = FKeyName;
    return result;
  }

  /**
   * Clears only the parameters. FAsyncMode stays set until reset runs.
   */
  public final TElDCAsyncState endAsyncOperation()
  {
    FAsyncPars = null;
    return FAsyncState;
  }

  /**
   * Always has to be paired with endAsyncOperation. The context bytes are cloned, so later changes
   * by the caller do not reach the signer.
   */
  public final void beginAsyncOperation(TElDCParameters params, byte[] asyncData)
  {
    FAsyncMode = true;
    FAsyncPars = params;
    FAsyncState = null;

    FAsyncData = SBBufferUtils.cloneArray(asyncData);

  }

  /**
   * Before calculation this returns the handler's own list and creates it on first use. Afterwards
   * it returns the verifier's list, which holds the references parsed from the signature.
   */
  public final TElXMLReferenceList getReferences()
  {
    if (FCalculated && (FVerifier != null))
      return FVerifier.getReferences();
    else
    {
      if (FReferences == null)
        FReferences = new TElXMLReferenceList();
      return FReferences;
    }
  }

  public TElXMLVerifier getVerifier()
  {
    return FVerifier;
  }

  /**
   * The three event helpers below each fire their handler only when a method has been assigned to
   * it.
   */
  public void doBeforeSign(TElXMLSigner Signer)
  {
    if (FOnBeforeSign.method.method != null)
      FOnBeforeSign.invoke(this, Signer);
  }

  public void doAfterSign(TElXMLSigner Signer)
  {
    if (FOnAfterSign.method.method != null)
      FOnAfterSign.invoke(this, Signer);
  }

  public void doPrepareSignature(TElXMLSigner Signer)
  {
    if (FOnPrepareSignature.method.method != null)
      FOnPrepareSignature.invoke(this, Signer);
  }

  public TElCustomCertStorage getCertificates()
  {
    return FCertificates;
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
   * The event setters copy the given value into the existing holder, and the getters return a
   * fresh copy. Changing a returned holder therefore has no effect on the handler.
   */
  public void setOnBeforeSign(TSBXMLSOAPBeforeSignEvent Value)
  {
    (Value).fpcDeepCopy(FOnBeforeSign);
  }

  public TSBXMLSOAPBeforeSignEvent getOnBeforeSign()
  {
    TSBXMLSOAPBeforeSignEvent result  = new TSBXMLSOAPBeforeSignEvent();
    FOnBeforeSign.fpcDeepCopy(result);
    return result;
  }

  public void setOnAfterSign(TSBXMLSOAPAfterSignEvent Value)
  {
    (Value).fpcDeepCopy(FOnAfterSign);
  }

  public TSBXMLSOAPAfterSignEvent getOnAfterSign()
  {
    TSBXMLSOAPAfterSignEvent result  = new TSBXMLSOAPAfterSignEvent();
    FOnAfterSign.fpcDeepCopy(result);
    return result;
  }

  public void setOnPrepareSignature(TSBXMLSOAPPrepareSignatureEvent Value)
  {
    (Value).fpcDeepCopy(FOnPrepareSignature);
  }

  public TSBXMLSOAPPrepareSignatureEvent getOnPrepareSignature()
  {
    TSBXMLSOAPPrepareSignatureEvent result  = new TSBXMLSOAPPrepareSignatureEvent();
    FOnPrepareSignature.fpcDeepCopy(result);
    return result;
  }

  public TElXAdESProcessor getXAdESProcessor()
  {
    return FXAdESProcessor;
  }

  /**
   * When the handler owns the current processor, that processor is freed before being replaced.
   * The ownership flag is left as it is.
   */
  public final void setXAdESProcessor(TElXAdESProcessor Value)
  {
    if (FXAdESProcessor != Value)
    {
      if (FOwnXAdESProcessor)
      {
        Object[] ownProcessor = {FXAdESProcessor};
        SBUtils.freeAndNil(ownProcessor);
        FXAdESProcessor = (TElXAdESProcessor) ownProcessor[0];
      }
      FXAdESProcessor = Value;
    }
  }

  public boolean getOwnXAdESProcessor()
  {
    return FOwnXAdESProcessor;
  }

  public void setOwnXAdESProcessor(boolean Value)
  {
    FOwnXAdESProcessor = Value;
  }

  public TElXMLReference createStandardReference()
  {
    TElXMLReference result;

    result = new TElXMLReference();
    result.setDigestMethod(FReferencesDigestMethod);
    return result;
  }

  /**
   * Adds a reference to a DOM element and returns its index in the list. The document element
   * itself gets the empty URI. Any other element needs an Id. An existing Id wins and the given
   * uri is ignored. Without one, the uri becomes the element's new Id, or a random "id-<number>"
   * is generated when generateId is true. For example, an element with Id "body1" gets the URI
   * "#body1", while an element with no Id and uri "part" is given Id "part" and the URI "#part".
   */
  public final int internalAddReference(TElXMLDOMElement xmlElement,
      String uri,
      boolean generateId)
  {
    TElXMLReference reference;
    String id;
    String Resuri;

    if (getIsCalculated())
      throw new EElXMLSOAPSecurityError(729603, "Cannot sign (signature already calculated)");

    if (xmlElement == null)

      throw new EElXMLSOAPSecurityError(725003, "No XML element available.");

    // the document element itself is referenced by an empty URI
    if (!(xmlElement.getParentNode() instanceof TElXMLDOMDocument))
    {
      id = getStandardElementId(xmlElement);
      if ((id == null) || (id.length() <= 0))
      {
        if ((uri == null) || (uri.length() <= 0))
        {
          if (generateId)
            uri = "id-" + SBStrUtils.intToStr(SBRandom.sbRndGenerate(Integer.MAX_VALUE) & 0xFFFFFFFFL);
          else
          {
            throw new EElXMLSOAPSecurityError(729606, "The target element doesn't have an Id");
          }
        }
        setStandardElementId(xmlElement, uri);
      }
      else
      {
        uri = id;
      }

      Resuri = "#" + uri;
      uri = Resuri;
    }
    else
      uri = "";
    reference = createStandardReference();
    reference.setURI(uri);
    reference.setURINode(xmlElement);
    return getReferences().add(reference);
  }

  public static String getName(Class cls)
  {
    return TElXMLSOAPCustomSignatureHandler.getName(cls);
  }

  /**
   * Display name that getName returns for this handler class.
   */
  public static String getName__fpcvirtualclassmethod__(Class cls)
  {
    return "XML-DSIG Signature Handler";

  }

  public static boolean isSignatureSupported(Class cls, TElXMLDOMElement signatureElement)
  {
    return TElXMLSOAPCustomSignatureHandler.isSignatureSupported(cls, signatureElement);
  }

  public static boolean isSignatureSupported__fpcvirtualclassmethod__(Class cls, TElXMLDOMElement signatureElement)
  {
    return TElXMLSOAPCustomSignatureHandler.isSignatureSupported__fpcvirtualclassmethod__(cls, signatureElement);

  }

  /**
   * reset runs first to release the verifier, references and any owned processor. The certificate
   * storage and key name are released only afterwards, because reset still clears that storage.
   */
  @Override
  public void Destroy() {
    reset();
    Object[] certificates = {FCertificates};
    SBUtils.freeAndNil(certificates);
    FCertificates = (TElCustomCertStorage) certificates[0];

    String[] __string = new String[1];
    __string[0] = FKeyName;
    SBUtils.releaseString(__string);
    FKeyName = __string[0];
    super.Destroy();
  }

  /**
   * Calls a static method found by name and parameter types, and casts the result to this handler
   * type.
   */
  public static final class CreateInvoker extends VirtualClassMethodInvoker {
    public CreateInvoker(MethodRecord methodRecord) {
      super(methodRecord);
    }

    public CreateInvoker() {
      super();
    }

    public CreateInvoker(Object declaringClass, String staticMethodName, Class[] parameterTypes) {
      super(declaringClass, staticMethodName, parameterTypes);
    }

    public TElXMLSOAPBaseSignatureHandler invoke() {
      return (TElXMLSOAPBaseSignatureHandler) invokeObjectFunc(new Object[0]);
    }
}
  static {
    fpc_init_typed_consts_helper();
  }

  public static void fpc_init_typed_consts_helper() {
  }
}
