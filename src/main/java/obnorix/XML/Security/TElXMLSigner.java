/*
 * Builds XML digital signatures, optionally XAdES-qualified, in a DOM document.
 * internalGenerateSignature fills the in-memory signature's structure: SignedInfo, method URI,
 * references, key info and generated IDs. save then calls internalSaveSignature to place the
 * Signature element and digest the references, canonicalizes SignedInfo into FSignedInfo, computes
 * the value with calculateSignatureValue, writes it with replaceSignatureValue and adds
 * timestamps. Asynchronous signing splits this in two: initiateAsyncSign writes a Signature with
 * an empty value and builds a request over the SignedInfo digest, and completeAsyncSign later
 * inserts the returned value into that element. clear resets FSignature, FSignedInfo and the
 * insert-before node, and the static helpers reach the signer through a context object's self
 * field.
 */
package obnorix.XML.Security;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;

import obnorix.Base.EElLicenseError;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDCDef;
import obnorix.Base.SBDSA;
import obnorix.Base.SBDumper;
import obnorix.Base.SBRandom;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDCAsyncState;
import obnorix.Base.TElDCBaseMessage;
import obnorix.Base.TElDCOperationResponseMessage;
import obnorix.Base.TElDCX509SignParameters;
import obnorix.Base.TElDSAKeyMaterial;
import obnorix.Base.TElDSAPublicKeyCrypto;
import obnorix.Base.TElECDSAPublicKeyCrypto;
import obnorix.Base.TElECKeyMaterial;
import obnorix.Base.TElGOST2001KeyMaterial;
import obnorix.Base.TElGOST2001PublicKeyCrypto;
import obnorix.Base.TElGOST94KeyMaterial;
import obnorix.Base.TElGOST94PublicKeyCrypto;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElPublicKeyCrypto;
import obnorix.Base.TElPublicKeyMaterial;
import obnorix.Base.TElRSAKeyMaterial;
import obnorix.Base.TElRSAPublicKeyCrypto;
import obnorix.Base.TElRemoteSigningParams;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBObject;
import obnorix.Base.TSBPublicKeyCryptoEncoding;
import obnorix.Base.TSBRSAPublicKeyCryptoType;
import obnorix.Base.TSBString;
import obnorix.DC.TElDCParameters;
import obnorix.XML.EElXMLError;
import obnorix.XML.EElXMLSecurityError;
import obnorix.XML.SBXMLDefs;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;
import obnorix.XML.TElXMLNamespaceMap;
import obnorix.XML.TElXMLNodeSet;

public class TElXMLSigner extends TElXMLSigProcessor 
{
  /**
   * Handlers copied into a new TElXMLFormatter by createFormatter; when neither this nor the text
   * handler has a method, no formatter is built and null is passed to every formatter helper.
   */
  protected TSBXMLFormatElementEvent FOnFormatElement = new TSBXMLFormatElementEvent();
  protected TSBXMLFormatTextEvent FOnFormatText = new TSBXMLFormatTextEvent();
  /**
   * When its method is set, calculateSignatureValue and the sign helpers pass the hash (or the raw
   * SignedInfo bytes, with external hash calculation) to this callback instead of signing locally,
   * and key material may then be null.
   */
  protected TSBXMLRemoteSignEvent FOnRemoteSign = new TSBXMLRemoteSignEvent();
  /**
   * Placement mode read by internalSaveSignature: 2 wraps the data in an Object element, and any
   * other value inserts the Signature into the given node. With no node given, 2 and 4 throw and
   * other values start a new document. saveDetached, saveEnveloped and saveEnveloping overwrite it
   * with 1, 4 and 2.
   */
  protected short FSignatureType = 4;
  /**
   * When true, key data is copied into KeyInfo during generation, and completeAsyncSign also adds
   * it if the loaded KeyInfo is empty.
   */
  protected boolean FIncludeKey = true;
  /**
   * Created lazily by getRemoteSigningParams and freed in Destroy. When no key material is
   * present, it supplies the external-hash flag and the Q or field size that the DSA and ECDSA
   * helpers need.
   */
  protected TElRemoteSigningParams FRemoteSigningParams;
  /**
   * Attributes given to the Object element that internalSaveSignature builds for enveloping
   * signatures (type 2).
   */
  protected String FEnvelopingObjectID;
  protected String FEnvelopingObjectEncoding;
  protected String FEnvelopingObjectMimeType;
  /**
   * Optional XAdES signer; generation copies its qualifying properties into the signature, and it
   * performs all timestamping. Destroy only drops the reference.
   */
  protected TElXAdESSigner FXAdESProcessor;
  /**
   * When set, the Signature element is inserted before this node instead of appended; clear resets
   * it to null.
   */
  protected TElXMLDOMNode FInsertBeforeNode;

  static
  {
    fpc_init_typed_consts_helper();
  }

  public TElXMLSigner() { this(null); }

  /**
   * These overloads forward to the three-argument form, using null parameters and/or an empty
   * password array.
   */
  public final TElDCAsyncState initiateAsyncSign(TSBObject reference) {
    return initiateAsyncSign(null, reference, SBUtils.emptyArray());
  }

  public final TElDCAsyncState initiateAsyncSign(TSBObject reference, byte[] data) {
    return initiateAsyncSign(null, reference, data);
  }

  public final TElDCAsyncState initiateAsyncSign(TElDCParameters parameters, TSBObject reference) {
    return initiateAsyncSign(parameters, reference, SBUtils.emptyArray());
  }

  public TElXMLSigner(DestructibleObject AOwner) {
    super(AOwner);
    // The signer creates and owns this initial list, so setReferences frees it if another list
    // replaces it; the enveloping strings start as the empty XML string.
    FReferences = new TElXMLReferenceList();
    FOwnReferences = true;
    FRemoteSigningParams = null;
    FInsertBeforeNode = null;
    FEnvelopingObjectID = FEnvelopingObjectEncoding = FEnvelopingObjectMimeType = SBXMLDefs.EmptyXMLString;
    FXAdESProcessor = null;
  }

  public static void fpc_init_typed_consts_helper() {}

  @Override
  public void Destroy()
  {
    // clear frees the signature object first. Each release helper takes a one-element array, and
    // the field is then reassigned from that slot, so the field holds whatever the helper left
    // there.
    clear();
    String[] holder = {FEnvelopingObjectID};
    SBUtils.releaseString(holder);
    FEnvelopingObjectID = holder[0];
    holder = new String[]{FEnvelopingObjectEncoding};
    SBUtils.releaseString(holder);
    FEnvelopingObjectEncoding = holder[0];
    holder = new String[]{FEnvelopingObjectMimeType};
    SBUtils.releaseString(holder);
    FEnvelopingObjectMimeType = holder[0];
    Object[] paramsHolder = {FRemoteSigningParams};
    SBUtils.freeAndNil(paramsHolder);
    FRemoteSigningParams = (TElRemoteSigningParams) paramsHolder[0];
    // The XAdES processor is not freed here; only the reference is dropped.
    FXAdESProcessor = null;
    super.Destroy();
  }

  public final void clear()
  {
    // freeAndNil works through the holder, and FSignature is read back from the slot afterwards,
    // so it ends up as whatever the helper stored there.
    Object[] holder = {FSignature};
    SBUtils.freeAndNil(holder);
    FSignature = (TElXMLSignature) holder[0];
    FSignedInfo = new byte[0];
    // internalGenerateSignature calls clear, so an insert-before node set before generating is
    // discarded. Call setInsertBeforeNode after generateSignature and before save.
    FInsertBeforeNode = null;
  }

  public final TElDCAsyncState initiateAsyncSign(TElDCParameters parameters, TSBObject reference, byte[] password)
  {
    String SignedInfoCanon = "";
    byte[] OriginalDigest = new byte[0];
    byte[] HashedData = new byte[0];
    TSBString Operation = new TSBString();
    TElXMLCustomFormatter Formatter;
    TElDCX509SignParameters SP;

    // Without a prepared signature, async generation runs; it rejects any method type other than 0
    // and the DSA and GOST codes 0, 8, 9 and 12.
    if (FSignature == null)
      generateSignatureAsync();

    // Only RSA, RSA-PSS, DSA and ECDSA methods can be signed this way, because the request
    // parameters below are set only for those families.
    if (!(SBXMLSec.isRSASignatureMethod(FSignatureMethod) || 
       SBXMLSec.isRSAPSSSignatureMethod(FSignatureMethod) || 
       SBXMLSec.isDSASignatureMethod(FSignatureMethod) || 
       SBXMLSec.isECDSASignatureMethod(FSignatureMethod)))
      throw new EElXMLSecurityError(725779, "Signature method not supported for this type of the certificate.");

    // The formatter is null when no format handlers are set; every formatter helper below receives
    // it as is.
    Formatter = createFormatter();
    try 
    {
      // Writes the Signature element, still without a value, into the target and digests the
      // references. The SignedInfo canonicalized next therefore already contains the final digest
      // values.
      internalSaveSignature(reference, Formatter);
      SignedInfoCanon = FSignature.getSignedInfo().getXMLElement().
          getOuterXMLCanonical(FCanonicalizationMethod, FInclNSPrefixList);
      // The canonical SignedInfo is UTF-8 encoded and kept in FSignedInfo; these are the bytes the
      // signature covers.
      HashedData = SBStrUtils.strToUTF8(SignedInfoCanon);
      FSignedInfo = HashedData;

      // Despite its name, this holds a digest method code derived from the signature method. It
      // selects both the local hash and the hash algorithm named in the request.
      short signatureMethod = SBXMLSec.getDigestMethodFromSignatureMethod(FSignatureMethod);
      // RSA-PSS takes its digest from the key material
      if ((FSignatureMethod == 19) && 
          (FKeyMaterial instanceof TElRSAKeyMaterial))
        signatureMethod = SBXMLSec.hashAlgorithmToDigestMethod(((TElRSAKeyMaterial)FKeyMaterial).getHashAlgorithm());

      // Only this digest goes into the request; the signature itself is produced by the remote
      // side.
      OriginalDigest = SBXMLSec.calculateDigest(HashedData, signatureMethod, FCryptoProviderManager, null);

      SP = new TElDCX509SignParameters();
      try 
      {
        if (SBXMLSec.isRSASignatureMethod(FSignatureMethod) || 
            SBXMLSec.isRSAPSSSignatureMethod(FSignatureMethod))
        {
          SP.setSignatureAlgorithm(29697);
          // PSS is flagged for the PSS-variant methods. Salt size, MGF and trailer then come from
          // explicit RSA-PSS signature-method parameters when present, otherwise from RSA key
          // material, and are left unset when neither exists.
          SP.setUsePSS(SBXMLSec.isRSAPSSSignatureMethod(FSignatureMethod));
          if (SP.getUsePSS())
          {
            SP.setFixedPSSParams(true);
            if (!(FSignatureMethodParameters instanceof TElXMLRSAPSSParameters))
            {
              if (FKeyMaterial instanceof TElRSAKeyMaterial)
              {
                SP.setSaltSize(((TElRSAKeyMaterial)(FKeyMaterial)).getSaltSize());
                SP.setMGFAlgorithm(((TElRSAKeyMaterial)(FKeyMaterial)).getMGFAlgorithm());
                SP.setTrailerField(((TElRSAKeyMaterial)(FKeyMaterial)).getTrailerField());
              }
            }
            else
            {
              SP.setSaltSize (
                       ((TElXMLRSAPSSParameters)(FSignatureMethodParameters)).getSaltLength() );
              SP.setMGFAlgorithm (
                  ((TElXMLRSAPSSParameters)FSignatureMethodParameters).getMaskGenerationFunction ());
              SP.setTrailerField(
                  ((TElXMLRSAPSSParameters)FSignatureMethodParameters).getTrailerField());
            }
          }
        }
        else if (SBXMLSec.isDSASignatureMethod(FSignatureMethod))
        {
          SP.setSignatureAlgorithm(29698);
          SP.setDSASignatureRawFormat(true);
        }
        else if (SBXMLSec.isECDSASignatureMethod(FSignatureMethod))
        {
          SP.setSignatureAlgorithm(29702);
          SP.setDSASignatureRawFormat(true);
        }

        // The request carries the digest, its hash algorithm, the algorithm parameters, the
        // include-key flag and the password. The returned state is later passed to
        // completeAsyncSign together with the document that holds the unsigned Signature element.
        return SBDCDef.defaultDCRequestFactory().createPKCS1SignRequest(
            "MainOperation", OriginalDigest, 
            SBXMLSec.digestMethodToHashAlgorithm(signatureMethod),
            SP, FIncludeKey, password, parameters, Operation);
      }
      finally 
      {
        // The parameter object is freed even when building the request throws.
        SBUtils.freeAndNil(new Object[]{SP});
      }
    }
    finally 
    {
      // The formatter, the UTF-8 and digest buffers and the canonical string are released on every
      // exit path, including after a successful return.
      SBUtils.freeAndNil(new Object[]{Formatter});
      SBUtils.releaseArray(new byte[][]{HashedData});
      SBUtils.releaseArray(new byte[][]{OriginalDigest});
      SBUtils.releaseString(new String[]{SignedInfoCanon});
    }
  }

  /**
   * Checks that the key data matches the selected signature or HMAC method.
   */
  public static final void checkSignatureKeyType(final XmlSignerContext parentStore)
  {
    // Method type 1 is HMAC: the key data must be HMAC key data, and the MAC method must be one of
    // codes 0 to 6, the same codes the URI table in internalGenerateSignature accepts.
    if (parentStore.self.FSignatureMethodType == 1)
    {
      if (!(parentStore.self.getKeyData() instanceof TElXMLKeyInfoHMACData))
        throw new EElXMLSecurityError(725771, "HMAC key data expected.");
      switch (parentStore.self.FMACMethod)
      {
        case 0:
        case 1:
        case 2:
        case 3:
        case 4:
        case 5:
        case 6:
          break;
        default:
          throw new EElXMLSecurityError(725778, "HMAC method not supported.");
      }
    }
    else if (parentStore.self.FSignatureMethod == 0 || parentStore.self.FSignatureMethod == 12)
    {
      // DSA key
      if (!((parentStore.self.FKeyMaterial != null) && (parentStore.self.FKeyMaterial instanceof TElDSAKeyMaterial)))
        throw new EElXMLSecurityError(725772, "DSA key data expected.");
    }
    else if (parentStore.self.FSignatureMethod == 8)
    {
      // GOST R 34.10-94 key
      if ((parentStore.self.FKeyMaterial == null) || (!(parentStore.self.FKeyMaterial instanceof TElGOST94KeyMaterial)))
        throw new EElXMLSecurityError(725775, "GOST R 34.10-94 key data expected.");
    }
    else if (parentStore.self.FSignatureMethod == 9)
    {
      // GOST R 34.10-2001 key
      if ((parentStore.self.FKeyMaterial == null) || (!(parentStore.self.FKeyMaterial instanceof TElGOST2001KeyMaterial)))
        throw new EElXMLSecurityError(725776, "GOST R 34.10-2001 key data expected.");
    }
    else if ((parentStore.self.FSignatureMethod == 7) || (parentStore.self.FSignatureMethod == 13) ||
      (parentStore.self.FSignatureMethod == 14) || (parentStore.self.FSignatureMethod == 15) ||
      (parentStore.self.FSignatureMethod == 16) || (parentStore.self.FSignatureMethod == 17) ||
      (parentStore.self.FSignatureMethod == 18))
    {
      // ECDSA key
      if ((parentStore.self.FKeyMaterial == null) || (!(parentStore.self.FKeyMaterial instanceof TElECKeyMaterial)))
        throw new EElXMLSecurityError(725774, "ECDSA key data expected");
    }
    else
    {
      // RSA key
      if ((parentStore.self.FKeyMaterial == null) || (!(parentStore.self.FKeyMaterial instanceof TElRSAKeyMaterial)))
        throw new EElXMLSecurityError(725773, "RSA key data expected.");
      // Every code not matched by an earlier branch lands in this RSA branch. A certificate with
      // public key algorithm 11 accepts only the PSS codes 19 to 27; without a certificate, or
      // with another algorithm, the plain RSA codes 1–6, 10 and 11 are accepted too. For example,
      // code 3 with an algorithm-11 certificate throws.
      if ((parentStore.self.FSignerCertificate != null) && parentStore.self.FSignerCertificate.getPublicKeyAlgorithm() == 11)
      {
        if (!(parentStore.self.FSignatureMethod == 19 ||
            parentStore.self.FSignatureMethod == 20 ||
            parentStore.self.FSignatureMethod == 21 ||
            parentStore.self.FSignatureMethod == 22 ||
            parentStore.self.FSignatureMethod == 23 ||
            parentStore.self.FSignatureMethod == 24 ||
            parentStore.self.FSignatureMethod == 25 ||
            parentStore.self.FSignatureMethod == 26 ||
            parentStore.self.FSignatureMethod == 27))
          throw new EElXMLSecurityError(725779, "Signature method not supported for this type of the certificate.");
      }
      else
      {
        if (!(parentStore.self.FSignatureMethod == 2 ||
            parentStore.self.FSignatureMethod == 1 ||
            parentStore.self.FSignatureMethod == 3 ||
            parentStore.self.FSignatureMethod == 4 ||
            parentStore.self.FSignatureMethod == 5 ||
            parentStore.self.FSignatureMethod == 6 ||
            parentStore.self.FSignatureMethod == 10 ||
            parentStore.self.FSignatureMethod == 11 ||
            parentStore.self.FSignatureMethod == 19 ||
            parentStore.self.FSignatureMethod == 20 ||
            parentStore.self.FSignatureMethod == 21 ||
            parentStore.self.FSignatureMethod == 22 ||
            parentStore.self.FSignatureMethod == 23 ||
            parentStore.self.FSignatureMethod == 24 ||
            parentStore.self.FSignatureMethod == 25 ||
            parentStore.self.FSignatureMethod == 26 ||
            parentStore.self.FSignatureMethod == 27))
          throw new EElXMLSecurityError(725779, "Signature method not supported for this type of the certificate.");
      }
    }
  }

  /**
   * Sets FSignature's SignatureValue over signedData, which is the canonical SignedInfo from save.
   * Method type 1 computes an HMAC; otherwise the method code selects signDSA (0, 12), signGOST
   * (8, 9), signECDSA (7, 13–18) or signRSA (every other code). Key material must be of the
   * matching class; with a remote-sign callback a null key is allowed, but a key of the wrong
   * class is still rejected.
   */
  public static final void calculateSignatureValue(final XmlSignerContext1 parentStore, byte[] signedData)
  {
    if (parentStore.self.FSignatureMethodType == 1)
    {
      if (!(parentStore.self.getKeyData() instanceof TElXMLKeyInfoHMACData))
        throw new EElXMLSecurityError(725771, "HMAC key data expected.");
      parentStore.self.getSignature().getSignatureValue().setValue(
        parentStore.self.calculateHMAC(signedData,
          ((TElXMLKeyInfoHMACData)(parentStore.self.getKeyData())).getKey(), 
          parentStore.self.FMACMethod));
      // HMACOutputLength is in bits, and a positive value resizes the MAC to (bits+7)>>>3 bytes:
      // 160 bits gives 20 bytes and 80 bits gives 10. A zero or negative length keeps the full
      // MAC.
      if (parentStore.self.getSignature().getSignedInfo().getSignatureMethod().getHMACOutputLength() > 0)
      {
        // truncate the HMAC to the requested output length (in bits)
        TElXMLSignatureValue sigValue = parentStore.self.getSignature().getSignatureValue();
        sigValue.FValue = (byte[]) ArrayHelper.resizeArray(sigValue.FValue,
          new byte[(parentStore.self.getSignature().getSignedInfo().getSignatureMethod().getHMACOutputLength() + 7) >>> 3],
          false, true);
      }
    }
    else
    {
      if ((parentStore.self.FSignatureMethod != 0) && (parentStore.self.FSignatureMethod != 12))
      {
        if ((parentStore.self.FSignatureMethod != 8) && (parentStore.self.FSignatureMethod != 9))
        {
          if ((parentStore.self.FSignatureMethod == 7) || (parentStore.self.FSignatureMethod == 13) ||
            (parentStore.self.FSignatureMethod == 14) || (parentStore.self.FSignatureMethod == 15) ||
            (parentStore.self.FSignatureMethod == 16) || (parentStore.self.FSignatureMethod == 17) ||
            (parentStore.self.FSignatureMethod == 18))
          {
            // ECDSA
            if (parentStore.self.FOnRemoteSign.method.method == null)
            {
              // Without a remote signer a local EC key is required; the instanceof test also
              // rejects null.
              if (!(parentStore.self.FKeyMaterial instanceof TElECKeyMaterial))
                throw new EElXMLSecurityError(725774, "ECDSA key data expected");
            }
            else
            {
              // With a remote signer the key is optional, but a key that is present must still be
              // EC key material.
              if ((parentStore.self.FKeyMaterial != null) && (!(parentStore.self.FKeyMaterial instanceof TElECKeyMaterial)))
                throw new EElXMLSecurityError(725774, "ECDSA key data expected");
            }
            // The cast is applied even to null, which is valid in Java, so a remote ECDSA signer
            // reaches signECDSA with km null and the field size taken from RemoteSigningParams.
            parentStore.self.getSignature().getSignatureValue().setValue(
              signECDSA(parentStore, signedData, (TElECKeyMaterial)(parentStore.self.FKeyMaterial), parentStore.self.FSignatureMethod));
          }
          else
          {
            // RSA
            if (parentStore.self.FOnRemoteSign.method.method == null)
            {
              if (!(parentStore.self.FKeyMaterial instanceof TElRSAKeyMaterial))
                throw new EElXMLSecurityError(725773, "RSA key data expected.");
            }
            else
            {
              if ((parentStore.self.FKeyMaterial != null) && (!(parentStore.self.FKeyMaterial instanceof TElRSAKeyMaterial)))
                throw new EElXMLSecurityError(725773, "RSA key data expected.");
            }
            parentStore.self.getSignature().getSignatureValue().setValue(
              signRSA(parentStore, signedData, (TElRSAKeyMaterial)(parentStore.self.FKeyMaterial), parentStore.self.FSignatureMethod));
          }
        }
        else
        {
          // GOST
          if (parentStore.self.FOnRemoteSign.method.method == null)
          {
            // The required GOST key class depends on the exact code: 8 needs GOST R 34.10-94
            // material and 9 needs GOST R 34.10-2001 material.
            if ((parentStore.self.FSignatureMethod == 8) && (!(parentStore.self.FKeyMaterial instanceof TElGOST94KeyMaterial)))
              throw new EElXMLSecurityError(725775, "GOST R 34.10-94 key data expected.");
            if ((parentStore.self.FSignatureMethod == 9) && (!(parentStore.self.FKeyMaterial instanceof TElGOST2001KeyMaterial)))
              throw new EElXMLSecurityError(725776, "GOST R 34.10-2001 key data expected.");
          }
          else
          {
            if ((parentStore.self.FSignatureMethod == 8) && (parentStore.self.FKeyMaterial != null) && (!(parentStore.self.FKeyMaterial instanceof TElGOST94KeyMaterial)))
              throw new EElXMLSecurityError(725775, "GOST R 34.10-94 key data expected.");
            if ((parentStore.self.FSignatureMethod == 9) && (parentStore.self.FKeyMaterial != null) && (!(parentStore.self.FKeyMaterial instanceof TElGOST2001KeyMaterial)))
              throw new EElXMLSecurityError(725776, "GOST R 34.10-2001 key data expected.");
          }

          parentStore.self.getSignature().getSignatureValue().setValue(
            signGOST(parentStore, signedData, parentStore.self.FKeyMaterial, parentStore.self.FSignatureMethod, parentStore.self.FSignatureMethodParameters));
        }
      }
      else
      {
        // DSA
        if (parentStore.self.FOnRemoteSign.method.method == null)
        { // no remote method
          // Local DSA signing needs DSA key material, and null fails this check as well.
          if (!(parentStore.self.FKeyMaterial instanceof TElDSAKeyMaterial))
            throw new EElXMLSecurityError(725772, "DSA key data expected.");
        }
        else
        {
          if ((parentStore.self.FKeyMaterial != null) && (!(parentStore.self.FKeyMaterial instanceof TElDSAKeyMaterial)))
            throw new EElXMLSecurityError(725772, "DSA key data expected.");
        }

        parentStore.self.getSignature().getSignatureValue().setValue(
          signDSA(parentStore, signedData, 
                  (TElDSAKeyMaterial)(parentStore.self.FKeyMaterial), 
                  parentStore.self.FSignatureMethod) );
      }
    }
  }

  /**
   * Method to sign data with DSA algorithm.
   * 
   * @param signedData Data to sign.
   * @param km DSA key material.
   * @param signatureMethod DSA signature method.
   * 
   * @return Signature value (r and s concatenated).
   */
  public static final byte[] signDSA(final XmlSignerContext1 parentStore, byte[] signedData, 
      TElDSAKeyMaterial km, short signatureMethod)
  {
    int dstSize;
    byte[] r = new byte[0];
    byte[] s = new byte[0];
    byte[] Signature = new byte[0];
    int ALgType;
    int hash;
    TElDSAPublicKeyCrypto crypto;
    int i;
    byte[] HashedData;

    // Codes 0 and 12 each map to a fixed algorithm constant for the crypto object and a digest
    // method code for calculateDigest; any other code throws before hashing.
    switch (signatureMethod)
    {
      case 0:
        ALgType = 28929;
        hash = 1;
        break;
      case 12:
        ALgType = 28932;
        hash = 3;
        break;
      default:
        throw new EElXMLSecurityError(725779, "Signature method not supported for this type of the certificate.");
    }
    
    // The data is hashed here unless a remote signer is set and its parameters request external
    // hash calculation. In that case signedData goes to the callback unhashed.
    if (parentStore.self.FOnRemoteSign.method.method == null ||
        parentStore.self.FRemoteSigningParams == null || !parentStore.self.FRemoteSigningParams.getExternalHashCalculation())
      HashedData = SBXMLSec.calculateDigest(signedData, (short)hash, parentStore.self.FCryptoProviderManager, null);
    else
      HashedData = signedData;

    try
    {
      if (parentStore.self.FOnRemoteSign.method.method == null)
      {
        crypto = new TElDSAPublicKeyCrypto(4, parentStore.self.FCryptoProviderManager, null);
        try
        {
          crypto.setKeyMaterial(km);
          crypto.setInputEncoding(TSBPublicKeyCryptoEncoding.pkeBinary);
          crypto.setOutputEncoding(TSBPublicKeyCryptoEncoding.pkeBinary);
          crypto.setInputIsHash(true);
          crypto.setHashAlgorithm(ALgType);

          // Two-pass signing: the first call with a zero-length output returns the size needed,
          // the buffer is resized to it, and the second call fills the buffer and returns the
          // actual length, which the final resize trims to.
          i = crypto.signDetached(HashedData, 0, HashedData == null ? 0 : HashedData.length, Signature, 0, 0);
          Signature = (byte[]) ArrayHelper.resizeArray(Signature, new byte[i], false, true);
          i = crypto.signDetached(HashedData, 0, HashedData == null ? 0 : HashedData.length, Signature, 0, i);
          Signature = (byte[]) ArrayHelper.resizeArray(Signature, new byte[i], false, true);
        }
        finally
        {
          SBUtils.freeAndNil(new Object[]{crypto});
        }
      }
      else
      {
        // The callback receives the signer and the hash (or raw data); its result is decoded below
        // exactly like a local signature.
        Signature = parentStore.self.FOnRemoteSign.invoke(parentStore.self, HashedData);
      }

      // first pass obtains the component sizes
      byte[][] rHolder = {r};
      int[] rlen = {0};
      byte[][] sHolder = {s};
      int[] slen = {0};
      SBDSA.decodeDSASignature(Signature, rHolder, rlen, sHolder, slen);
      r = rHolder[0];
      s = sHolder[0];
      r = (byte[]) ArrayHelper.resizeArray(r, new byte[rlen[0]], false, true);
      s = (byte[]) ArrayHelper.resizeArray(s, new byte[slen[0]], false, true);

      rHolder = new byte[][]{r};
      sHolder = new byte[][]{s};
      // The second pass fills the correctly sized r and s. If decoding fails, the signature bytes
      // are returned exactly as produced, without conversion to r||s.
      boolean decoded = SBDSA.decodeDSASignature(Signature, rHolder, rlen, sHolder, slen);
      r = rHolder[0];
      s = sHolder[0];
      if (decoded)
      {
        r = (byte[]) ArrayHelper.resizeArray(r, new byte[rlen[0]], false, true);
        s = (byte[]) ArrayHelper.resizeArray(s, new byte[slen[0]], false, true);
        // After toCryptoBinary, r and s can be shorter than the fixed component width, and the
        // offsets below pad each one on the left.
        r = SBXMLSec.toCryptoBinary(r, false);
        s = SBXMLSec.toCryptoBinary(s, false);

        // The signature value is the fixed-size concatenation of r and s
        if ((km != null) && (km.getQBits() > 0))
          dstSize = km.getQBits();
        else
          if ((parentStore.self.FRemoteSigningParams != null) && (parentStore.self.FRemoteSigningParams.getDSAQBits() > 0))
            dstSize = parentStore.self.FRemoteSigningParams.getDSAQBits();
          else
            throw new EElXMLSecurityError(724993, "Unknown Q prime size for DSA signature method." +
                " Use RemoteSigningParams.DSAQBits property.");

        // Component width in bytes comes from the Q size in bits: 160 bits gives 20 and 256 gives
        // 32. The key's Q size takes priority over RemoteSigningParams.DSAQBits, and with neither
        // available the method throws.
        dstSize = (dstSize + 7) >>> 3;    // ->Bytes

        // Zero-fills 2×width bytes so that any gap before r or before s reads as zero.
        ArrayHelper.fillBytes(Signature, dstSize << 1, (byte) 0);

        // r is right-aligned in the first half: with width 20 and a 19-byte r, the offset is 1 and
        // one zero byte precedes it. An r longer than the width throws.
        int offset = dstSize - (r == null ? 0 : r.length);
        if (offset < 0)
          throw new EElXMLSecurityError(724993, "Internal error: TElXMLSigner.SignDSA.1");
        SBBufferUtils.sbMove(r, 0, Signature, offset, r == null ? 0 : r.length);

        if ((s == null ? 0 : s.length) > dstSize)
          throw new EElXMLSecurityError(724993, "Internal error: TElXMLSigner.SignDSA.2");

        // s is right-aligned in the second half. Since offset + |r| equals the width, it starts at
        // 2×width − |s|; with width 20 and an 18-byte s it starts at byte 22.
        SBBufferUtils.sbMove(s, 0, Signature, offset + (r == null ? 0 : r.length) + dstSize - (s == null ? 0 : s.length), s == null ? 0 : s.length);

        // The final length simplifies to offset + |r| + width = 2×width, so a 160-bit Q yields a
        // 40-byte value.
        Signature = (byte[]) ArrayHelper.resizeArray(Signature,
            new byte[offset + (r == null ? 0 : r.length) + dstSize - (s == null ? 0 : s.length) + (s == null ? 0 : s.length)],
            false, true);
      }

      return Signature;
    }finally
    {
      // Intermediate buffers are released whether signing succeeds or throws.
      SBUtils.releaseArray(new byte[][]{HashedData});
      SBUtils.releaseArray(new byte[][]{r});
      SBUtils.releaseArray(new byte[][]{s});
    }
  }

  /**
   * Method to sign data with ECDSA algorithm.
   * 
   * @param signedData Data to sign.
   * @param km ECDSA key material.
   * @param signatureMethod ECDSA signature method.
   * 
   * @return Signature value (r and s concatenated).
   */
  public static final byte[] signECDSA(final XmlSignerContext1 parentStore,
      byte[] signedData, 
      TElECKeyMaterial km, short signatureMethod)
  {
    short hash;
    byte[] HashedData;
    byte[] Signature = new byte[0];
    byte[] r = new byte[0];
    byte[] s = new byte[0];
    TElECDSAPublicKeyCrypto crypto;
    int i;

    // The digest method follows from the signature method code, and the crypto object is given the
    // matching hash algorithm because its input is already that hash.
    hash = SBXMLSec.getDigestMethodFromSignatureMethod(signatureMethod);
    if ((parentStore.self.FOnRemoteSign.method.method == null) || 
        (parentStore.self.FRemoteSigningParams == null) || (!parentStore.self.FRemoteSigningParams.getExternalHashCalculation()))
    {
      HashedData = SBXMLSec.calculateDigest(signedData, hash, parentStore.self.FCryptoProviderManager, null);
    }
    else
      HashedData = signedData;

    // Unlike signDSA, the crypto object is created even for remote signing, because its
    // decodeSignature is also applied to the callback's result.
    crypto = new TElECDSAPublicKeyCrypto(21, parentStore.self.FCryptoProviderManager, null);
    try
    {
        if (parentStore.self.FOnRemoteSign.method.method == null)
        {
          crypto.setKeyMaterial(km);
          crypto.setInputEncoding(TSBPublicKeyCryptoEncoding.pkeBinary);
          crypto.setOutputEncoding(TSBPublicKeyCryptoEncoding.pkeBinary);
          crypto.setInputIsHash(true);
          crypto.setHashAlgorithm(SBXMLSec.digestMethodToHashAlgorithm(hash));
          // Same size-query-then-fill pattern as signDSA: the first call sizes the buffer and the
          // second fills it.
          i = crypto.signDetached(HashedData, 0,
            HashedData == null ? 0 : HashedData.length, Signature, 0, 0);
          Signature = (byte[]) ArrayHelper.resizeArray(Signature, new byte[i], false, true);
          i = crypto.signDetached(HashedData, 0,
            HashedData == null ? 0 : HashedData.length, Signature, 0, i);
          Signature = (byte[]) ArrayHelper.resizeArray(Signature, new byte[i], false, true);
        }
        else
        {
          Signature = parentStore.self.FOnRemoteSign.invoke(parentStore.self, HashedData);
        }

        // first pass obtains the component sizes
        byte[][] rHolder = {r};
        int[] rlen = {0};
        byte[][] sHolder = {s};
        int[] slen = {0};
        crypto.decodeSignature(Signature, 0, Signature == null ? 0 : Signature.length, rHolder, 0, rlen, sHolder, 0, slen);
        r = rHolder[0];
        s = sHolder[0];
        r = (byte[]) ArrayHelper.resizeArray(r, new byte[rlen[0]], false, true);
        s = (byte[]) ArrayHelper.resizeArray(s, new byte[slen[0]], false, true);

        rHolder = new byte[][]{r};
        sHolder = new byte[][]{s};
        // The second decode fills the correctly sized r and s buffers and updates their lengths.
        crypto.decodeSignature(Signature, 0, Signature == null ? 0 : Signature.length, rHolder, 0, rlen, sHolder, 0, slen);
        r = rHolder[0];
        s = sHolder[0];

        // Conversion to r||s happens only when both components decoded to non-empty values;
        // otherwise the signature is returned exactly as produced.
        if ((rlen[0] > 0) && (slen[0] > 0))
        {
          r = (byte[]) ArrayHelper.resizeArray(r, new byte[rlen[0]], false, true);
          s = (byte[]) ArrayHelper.resizeArray(s, new byte[slen[0]], false, true);
          r = SBXMLSec.toCryptoBinary(r, false);
          s = SBXMLSec.toCryptoBinary(s, false);
          int keySize;
          if ((km != null) && (km.getFieldBits() > 0))
            keySize = km.getFieldBits();
          else
            if ((parentStore.self.FRemoteSigningParams != null) && (parentStore.self.FRemoteSigningParams.getECDSAFieldBits() > 0))
              keySize = parentStore.self.FRemoteSigningParams.getECDSAFieldBits();
            else
             throw new EElXMLSecurityError(724993, "Unknown elliptic curve field size for ECDSA signature method. Use RemoteSigningParams.ECDSAFieldBits property.");

          // Component width in bytes comes from the curve field size: 256 bits gives 32 and 521
          // bits gives (521+7)>>>3 = 66, so such a curve yields a 132-byte value. The key's field
          // size takes priority over ECDSAFieldBits.
          keySize = (keySize + 7) >>> 3;
          ArrayHelper.fillBytes(Signature, keySize << 1, (byte) 0);
          // As in signDSA, r is right-aligned in the first width bytes and s in the second, with
          // zeros before each.
          int offset = keySize - (r == null ? 0 : r.length);
          SBBufferUtils.sbMove(r, 0, Signature, offset, (r == null ? 0 : r.length));
          SBBufferUtils.sbMove(s, 0, Signature, offset + (r == null ? 0 : r.length) + keySize - (s == null ? 0 : s.length), (s == null ? 0 : s.length));
          Signature = (byte[]) ArrayHelper.resizeArray(Signature,
              new byte[offset + (r == null ? 0 : r.length) + keySize - (s == null ? 0 : s.length) + (s == null ? 0 : s.length)],
              false, true);
        }
        return Signature;
    }
    finally
    {
      // The crypto object and all buffers are freed whether signing succeeds or throws.
      SBUtils.freeAndNil(new Object[]{crypto});
      SBUtils.releaseArray(new byte[][]{HashedData});
      SBUtils.releaseArray(new byte[][]{r});
      SBUtils.releaseArray(new byte[][]{s});
    }
  }

  /**
   * Method to sign data with GOST algorithm.
   * 
   * @param signedData Data to sign.
   * @param km GOST key material.
   * @param signatureMethod GOST signature method.
   * 
   * @return Signature value.
   */
  public static final byte[] signGOST(final XmlSignerContext1 parentStore,
      byte[] signedData, TElPublicKeyMaterial km, short signatureMethod, 
      TElXMLAlgorithmParameters algorithmParameters)
  {
    byte[] hd;
    byte[] result = new byte[0];
    TElPublicKeyCrypto crypto;
    int i;

    if ((parentStore.self.FOnRemoteSign.method.method == null) ||
        (parentStore.self.FRemoteSigningParams == null) || !parentStore.self.FRemoteSigningParams.getExternalHashCalculation())
    {
      // Without external hashing, GOST hashes with digest method 8 and passes the signature-method
      // parameters to calculateDigest.
      hd = SBXMLSec.calculateDigest(signedData, (short)8, algorithmParameters, parentStore.self.FCryptoProviderManager, null);
    }
    else
      hd = signedData;

    try
    {
      if (parentStore.self.FOnRemoteSign.method.method == null)
      {
        // Code 8 selects the 34.10-94 crypto and any other code the 34.10-2001 crypto;
        // calculateSignatureValue calls this only for 8 and 9.
        if (signatureMethod != 8)
          crypto = new TElGOST2001PublicKeyCrypto(parentStore.self.FCryptoProviderManager, null);
        else
          crypto = new TElGOST94PublicKeyCrypto(parentStore.self.FCryptoProviderManager, null);

        try
        {
          crypto.setKeyMaterial(km);
          crypto.setInputEncoding(TSBPublicKeyCryptoEncoding.pkeBinary);
          crypto.setOutputEncoding(TSBPublicKeyCryptoEncoding.pkeBinary);
          crypto.setInputIsHash(true);
          crypto.setHashAlgorithm(28940);

          i = crypto.signDetached(hd, 0,
            hd == null ? 0 : hd.length, result, 0, 0);
          result = (byte[]) ArrayHelper.resizeArray(result, new byte[i], false, true);
          i = crypto.signDetached(hd, 0,
            hd == null ? 0 : hd.length, result, 0, i);
          result = (byte[]) ArrayHelper.resizeArray(result, new byte[i], false, true);
        }
        finally
        {
          SBUtils.freeAndNil(new Object[]{crypto});
        }
      }
      else
      {
        result = parentStore.self.FOnRemoteSign.invoke(parentStore.self, hd);
      }
      // The result is returned exactly as the crypto object or callback produced it; GOST values
      // get no r/s reshaping.
      return result;
    }
    finally
    {
      SBUtils.releaseArray(new byte[][]{hd});
    }
  }


  /**
   * Signs with PKCS#1 padding for codes 1–6, 10 and 11 and with PSS for codes 19–27; in this code,
   * crypto algorithm 11 marks the PSS case. The data is hashed first unless a remote signer hashes
   * externally, and any other code throws.
   */
  public static final byte[] signRSA(final XmlSignerContext1 parentStore, byte[] signedData, 
      TElRSAKeyMaterial km, short signatureMethod)
  {
    byte[] result = new byte[0];
    byte[] hd;
    short digestMethod;
    int alg;
    int cryptoAlg;
    TElRSAPublicKeyCrypto crypto;
    int i;

    // Digest method and hash algorithm default to those implied by the method code; only code 19
    // may replace them with the key's hash.
    digestMethod = SBXMLSec.getDigestMethodFromSignatureMethod(signatureMethod);
    alg = SBXMLSec.digestMethodToHashAlgorithm(digestMethod);

    switch (signatureMethod)
    {
      case 1:
      case 2:
      case 3:
      case 4:
      case 5:
      case 6:
      case 10:
      case 11:
        cryptoAlg = 0;
        break;
      // Method 19 is the generic rsa-pss URI, which names no hash. Both the hash algorithm and the
      // digest method used for hashing therefore come from the key material, when there is one.
      case 19:
        // RSA-PSS takes its hash algorithm from the key material
        if (km != null)
        {
          alg = km.getHashAlgorithm();
          digestMethod = SBXMLSec.hashAlgorithmToDigestMethod(alg);
        }
        // Without key material, code 19 keeps the defaults derived from the method code.
        cryptoAlg = 11;
        break;
      case 20:
      case 21:
      case 22:
      case 23:
      case 24:
      case 25:
      case 26:
      case 27:
        cryptoAlg = 11;
        break;
      default:
        throw new EElXMLSecurityError(725779, "Signature method not supported for this type of the certificate.");
    }
    if ((parentStore.self.FOnRemoteSign.method.method == null) || 
        (parentStore.self.FRemoteSigningParams == null) || !parentStore.self.FRemoteSigningParams.getExternalHashCalculation())
    {
      // The digest method chosen above decides how the data is hashed; for code 19 with a key,
      // this is the key's hash.
      hd = SBXMLSec.calculateDigest(signedData, digestMethod, parentStore.self.FCryptoProviderManager, null);
    }
    else
      hd = signedData;

    try
    {
      if (parentStore.self.FOnRemoteSign.method.method == null)
      {
        crypto = new TElRSAPublicKeyCrypto(cryptoAlg, parentStore.self.FCryptoProviderManager, null);
        try
        {
          crypto.setKeyMaterial(km);
          crypto.setInputEncoding(TSBPublicKeyCryptoEncoding.pkeBinary);
          crypto.setOutputEncoding(TSBPublicKeyCryptoEncoding.pkeBinary);

          // The input is marked as a precomputed hash of alg, so the crypto object does not hash
          // it again.
          crypto.setInputIsHash(true);
          crypto.setHashAlgorithm(alg);
          crypto.setUseAlgorithmPrefix(true);

          if (cryptoAlg != 11)
          {
            crypto.setCryptoType(TSBRSAPublicKeyCryptoType.rsapktPKCS1);
          }
          else
          {
            crypto.setCryptoType(TSBRSAPublicKeyCryptoType.rsapktPSS);
            // PSS settings come from the key material. This branch runs only without a remote
            // signer, where calculateSignatureValue has already required RSA key material, so km
            // is not null here.
            crypto.setSaltSize(km.getSaltSize());
            crypto.setMGFAlgorithm(km.getMGFAlgorithm());
            crypto.setTrailerField(km.getTrailerField());
          }

          // Same size-query-then-fill pattern as the other sign helpers.
          i = crypto.signDetached(hd, 0,
            hd == null ? 0 : hd.length, result, 0, 0);
          result = (byte[]) ArrayHelper.resizeArray(result, new byte[i], false, true);
          i = crypto.signDetached(hd, 0,
            hd == null ? 0 : hd.length, result, 0, i);
          result = (byte[]) ArrayHelper.resizeArray(result, new byte[i], false, true);
        }
        finally
        {
          SBUtils.freeAndNil(new Object[]{crypto});
        }
      }
      else
      {
        // A remote result is returned unchanged, with no decoding or resizing.
        result = parentStore.self.FOnRemoteSign.invoke(parentStore.self, hd);
      }
      return result;
    }finally
    {
      SBUtils.releaseArray(new byte[][]{hd});
    }
  }

  /**
   * Prepares FSignature for synchronous signing, requiring key data unless a remote-sign callback
   * is set; sign does the same.
   */
  public final void generateSignature()
  {
    internalGenerateSignature(false);
  }

  /**
   * Prepares FSignature for initiateAsyncSign without requiring key data; only RSA, RSA-PSS and
   * ECDSA methods pass the async check.
   */
  public final void generateSignatureAsync()
  {
    internalGenerateSignature(true);
  }

  /**
   * Completes a signature started by initiateAsyncSign. It takes the value from the operation's
   * response message, finds the first ds:Signature element whose SignatureValue is empty and
   * writes the value into it. It also adds KeyInfo if needed and, for XAdES, rebinds the
   * references and adds timestamps. It throws if the state holds no response or no such element
   * exists.
   */
  public final void completeAsyncSign(TElXMLDOMDocument document, TElDCAsyncState Operation)
  {
    byte[] SigValue;
    TElXMLNamespaceMap ns;
    TElXMLNodeSet signatureNodes = null;
    TElDCBaseMessage t;
    TElDCOperationResponseMessage Response;
    TElXMLReference Ref;
    TElXMLDOMElement e;
    boolean found = false;

    t = Operation.findMessageByType(TElDCOperationResponseMessage.class);
    if (t == null)
      throw new EElXMLSecurityError(725781, "Bad asynchronous operation state");
    Response = (TElDCOperationResponseMessage)t;
    SigValue = Response.getOperationResult();

    TElXMLCustomFormatter Formatter = createFormatter();

    try
    {
      ns = new TElXMLNamespaceMap();
      // Binds the ds prefix used by the selection query; the map is freed right after selection.
      ns.addNamespace("ds", "http://www.w3.org/2000/09/xmldsig#");
      try 
      {
        signatureNodes = document.selectNodes("//ds:Signature", ns);
      }finally
      {
        SBUtils.freeAndNil(new Object[]{ns});
      }

      int count = signatureNodes.getCount();
      for (int j = 0; j < count; j++)
      {
        if (!(signatureNodes.getNode(j) instanceof TElXMLDOMElement))
          continue;
        // Each candidate is loaded into the in-memory signature, even one that is then skipped, so
        // after the loop FSignature describes the element that was completed.
        getSignature().loadFromXML((TElXMLDOMElement)(signatureNodes.getNode(j)));

        byte[] value = getSignature().getSignatureValue().getValue();
        if ((value != null) && (value.length > 0))
          continue;

        // pre-signed signature found: insert the remotely computed value
        found = true;
        getSignature().getSignatureValue().setValue(SigValue);
        // The SignatureValue element in the DOM is replaced by a new one that carries the remote
        // value.
        replaceSignatureValue(Formatter);

        // KeyInfo is added only if the loaded element had none. It is placed before the first
        // element after SignatureValue, skipping non-element siblings such as whitespace text, or
        // appended when no element follows.
        if (getIncludeKey() && getKeyData() != null && getSignature().getKeyInfo().isEmpty())
        {
          getSignature().getKeyInfo().setKeyData(getKeyData());
          if (!getSignature().getKeyInfo().isEmpty())
          {
            TElXMLDOMNode node = FSignature.getSignatureValue().getXMLElement();
            while ((node.getNextSibling() != null) && 
                (node.getNextSibling().getNodeType() != 1))
              node = node.getNextSibling();
            TElXMLDOMNode nextNode = node.getNextSibling();
            // Formatter context is pushed before the DOM insertion and cleared afterwards; every
            // insertion in this class is bracketed the same way.
            TElXMLCustomFormatter.push(TElXMLCustomFormatter.class, Formatter, null);
            if (nextNode == null)
              TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, Formatter, FSignature.getXMLElement(), FSignature.getKeyInfo(), document);
            else
            {
              TElXMLCustomFormatter.push(TElXMLCustomFormatter.class, Formatter, FSignature.getXMLElement());
              FSignature.getXMLElement().insertBefore(FSignature.getKeyInfo().saveToXML(document, Formatter), nextNode);
            }
            TElXMLCustomFormatter.clear(TElXMLCustomFormatter.class, Formatter);
          }
        }
        // For XAdES, the processor is pointed at the loaded qualifying properties and version.
        // Each reference gets the digest handler, and an unresolved reference is rebound in this
        // document: an empty URI with HasURI means the document element, and an extractable local
        // ID means the element with that ID. Any other reference stays unresolved.
        if (getXAdESProcessor() != null && getSignature().getQualifyingProperties() != null)
        {
          getXAdESProcessor().setQualifyingProperties(getSignature().getQualifyingProperties());
          getXAdESProcessor().setXAdESVersion(getSignature().getQualifyingProperties().getXAdESVersion());
          if (FSignature.getSignedInfo().getReferences() != null)
          {
            int u = FSignature.getSignedInfo().getReferences().getCount();
            for (int p = 0; p < u; p++)
            {
              Ref = FSignature.getSignedInfo().getReferences().getReference(p);
              Ref.setOnProcessData(new TSBXMLReferenceProcessDataEvent(this, "handleReferenceProcessData",
                  new Class[]{DestructibleObject.class, TElHashFunction.class, short.class}));
              if (!Ref.isURIResolved())
              {
                String id = Ref.getURI();
                if (((id == null) || (id.length() == 0)) && 
                    (Ref.getHasURI()))
                {
                  e = document.getDocumentElement();
                }
                else
                {
                  String[] idHolder = new String[1];
                  ArrayHelper.initStrings(idHolder, 0);
                  boolean extracted = SBXMLUtils.extractIdFromLocalURI(Ref.getURI(), idHolder);
                  String ss = idHolder[0];
                  if (!extracted || (ss == null) || (ss.length() == 0))
                    continue;
                  e = SBXMLUtils.findElementById(document.getDocumentElement(), ss);
                }
                Ref.setURINode(e);
              }
            }
          }
          // Timestamps are added only after the value is in the DOM. The loaded references are
          // timestamped when the signer's own list is empty.
          internalTimestamp(Formatter);
        }
        // Only the first Signature element with an empty value is completed.
        break;
      }
      if (!found)
        throw new EElXMLSecurityError(725782, "Pre-signed Signature element not found");
    }
    finally 
    {
      SBUtils.freeAndNil(new Object[]{Formatter});
      SBUtils.freeAndNil(new Object[]{signatureNodes});
      // The formatter, node set and response value are released on every exit path.
      SBUtils.releaseArray(new byte[][]{SigValue});
    }
  }

  /**
   * Returns null when neither format handler is set; callers pass this possibly-null formatter to
   * the formatter helpers and free it afterwards.
   */
  public final TElXMLCustomFormatter createFormatter()
  {
    TElXMLFormatter formatter;
    if (FOnFormatElement.method.method != null || FOnFormatText.method.method != null)
    {
      formatter = new TElXMLFormatter();
      formatter.setOnFormatElement(FOnFormatElement);
      formatter.setOnFormatText(FOnFormatText);
    }else
    {
      formatter = null;
    }
    return formatter;
  }

  public short getCanonicalizationMethod()
  {
    return FCanonicalizationMethod;
  }

  public String getEnvelopingObjectEncoding()
  {
    return FEnvelopingObjectEncoding;
  }

  public String getEnvelopingObjectID()
  {
    return FEnvelopingObjectID;
  }

  public String getEnvelopingObjectMimeType()
  {
    return FEnvelopingObjectMimeType;
  }

  public boolean getIncludeKey()
  {
    return FIncludeKey;
  }

  public String getInclusiveNamespacesPrefixList()
  {
    return FInclNSPrefixList;
  }

  public TElXMLDOMNode getInsertBeforeNode()
  {
    return FInsertBeforeNode;
  }

  public String getKeyName()
  {
    return FKeyName;
  }

  public short getMACMethod()
  {
    return FMACMethod;
  }

  /**
   * Returns a deep copy, so changing the returned event leaves the stored handler unchanged; the
   * setters likewise copy into the existing fields.
   */
  public TSBXMLFormatElementEvent getOnFormatElement()
  {
    TSBXMLFormatElementEvent result = new TSBXMLFormatElementEvent();
    FOnFormatElement.fpcDeepCopy(result);
    return result;
  }
  public TSBXMLFormatTextEvent getOnFormatText()
  {
    TSBXMLFormatTextEvent result = new TSBXMLFormatTextEvent();
    FOnFormatText.fpcDeepCopy(result);
    return result;
  }
  public TSBXMLRemoteSignEvent getOnRemoteSign()
  {
    TSBXMLRemoteSignEvent result = new TSBXMLRemoteSignEvent();
    FOnRemoteSign.fpcDeepCopy(result);
    return result;
  }

  public TElXMLReferenceList getReferences()
  {
    return FReferences;
  }

  /**
   * Creates the parameters on first access so remote-signing options can be set before signing.
   * internalGenerateSignature reads the field directly and may pass null to updateKeyMaterial.
   */
  public final TElRemoteSigningParams getRemoteSigningParams()
  {
    if (FRemoteSigningParams == null)
      FRemoteSigningParams = new TElRemoteSigningParams();
    return FRemoteSigningParams;
  }

  public short getSignatureCompliance()
  {
    return FSignatureCompliance;
  }

  public short getSignatureMethod()
  {
    return FSignatureMethod;
  }

  public short getSignatureMethodType()
  {
    return FSignatureMethodType;
  }

  public short getSignatureType()
  {
    return FSignatureType;
  }

  public TElXAdESSigner getXAdESProcessor()
  {
    return FXAdESProcessor;
  }

  /**
   * Rebuilds FSignature's unsigned structure. After the license check and clear, it checks the
   * mode and writes canonicalization, compliance, the signature or HMAC method URI and parameters,
   * references, XAdES qualifying properties, key info and generated IDs. Synchronous local signing
   * refreshes the key material from key data and checks its type; async or remote signing only
   * refreshes it using RemoteSigningParams.
   */
  public final void internalGenerateSignature(boolean Async)
  {
    TElXMLReference Ref;
    TElXMLAdESElement QP;
    String ALG = "";
    XmlSignerContext parentStore = new XmlSignerContext();
    parentStore.self = this;

    // Without a license that enables the required package, this throws EElLicenseError before any
    // state changes.
    SBUtils.checkLicenseKey();
    if (SBUtils.swSLicenseKeySet() && !SBUtils.swSPackageIncluded(4))
      throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");

    if (1L - (SBUtils.getTimeLen() & 0xFFFFFFFFL) != 0L)
      SBXMLSec.tickCounter();
    // Frees any previous signature and resets FSignedInfo and the insert-before node before the
    // new structure is built.
    parentStore.self.clear();

    if (Async)
    {
      // Async mode requires method type 0 and rejects the DSA and GOST codes 0, 12, 8 and 9, which
      // leaves RSA, RSA-PSS and ECDSA.
      if (parentStore.self.FSignatureMethodType != 0 || parentStore.self.FSignatureMethod == 8 ||
            parentStore.self.FSignatureMethod == 9 || parentStore.self.FSignatureMethod == 0 ||
            parentStore.self.FSignatureMethod == 12)
        throw new EElXMLSecurityError(725783, "Async mode is not supported for this signature method type.");      
    }

    if (!Async)
    {
      // Synchronous local signing needs key data; with a remote-sign callback it may be absent.
      if (parentStore.self.FOnRemoteSign.method.method == null)
        if (parentStore.self.FKeyData == null)
          throw new EElXMLSecurityError(725770, "No key data available.");
    }

    parentStore.self.getSignature().getSignedInfo().setCanonicalizationMethod(SBXMLUtils.canonicalizationMethodToURI(parentStore.self.FCanonicalizationMethod));
    parentStore.self.getSignature().getSignedInfo().setInclusiveNamespacesPrefixList(parentStore.self.FInclNSPrefixList);
    parentStore.self.getSignature().setSignatureCompliance(parentStore.self.FSignatureCompliance);

    // Any non-zero compliance mode sets an empty signature namespace prefix.
    if (parentStore.self.FSignatureCompliance != 0)
      parentStore.self.getSignature().setSignaturePrefix("");

    try
    {
      // Method type 1 uses the MAC table and any other type uses the signature table; an unknown
      // code throws before references or key info are set.
      if (parentStore.self.FSignatureMethodType != 1)
      {
        switch (parentStore.self.FSignatureMethod)
        {
          case 0:  ALG = "http://www.w3.org/2000/09/xmldsig#dsa-sha1";                      break;
          case 1:  ALG = "http://www.w3.org/2001/04/xmldsig-more#rsa-md5";                  break;
          case 2:  ALG = "http://www.w3.org/2000/09/xmldsig#rsa-sha1";                      break;
          case 3:  ALG = "http://www.w3.org/2001/04/xmldsig-more#rsa-sha256";               break;
          case 4:  ALG = "http://www.w3.org/2001/04/xmldsig-more#rsa-sha384";               break;
          case 5:  ALG = "http://www.w3.org/2001/04/xmldsig-more#rsa-sha512";               break;
          case 6:  ALG = "http://www.w3.org/2001/04/xmldsig-more#rsa-ripemd160";            break;
          case 7:  ALG = "http://www.w3.org/2001/04/xmldsig-more#ecdsa-sha1";               break;
          // The GOST URIs come from the default versions of their algorithm definitions rather
          // than fixed strings.
          case 8:  ALG = SBXMLDefs.xmlSignatureAlgorithmGOSTR341094_GOSTR3411.getDefaultVersion();   break;
          case 9:  ALG = SBXMLDefs.xmlSignatureAlgorithmGOSTR34102001_GOSTR3411.getDefaultVersion(); break;
          case 10: ALG = "http://www.w3.org/2007/05/xmldsig-more#rsa-sha224";               break;
          case 11: ALG = "http://www.w3.org/2007/05/xmldsig-more#rsa-whirlpool";            break;
          case 12: ALG = "http://www.w3.org/2009/xmldsig11#dsa-sha256";                     break;
          case 13: ALG = "http://www.w3.org/2001/04/xmldsig-more#ecdsa-sha224";             break;
          case 14: ALG = "http://www.w3.org/2001/04/xmldsig-more#ecdsa-sha256";             break;
          case 15: ALG = "http://www.w3.org/2001/04/xmldsig-more#ecdsa-sha384";             break;
          case 16: ALG = "http://www.w3.org/2001/04/xmldsig-more#ecdsa-sha512";             break;
          case 17: ALG = "http://www.w3.org/2007/05/xmldsig-more#ecdsa-ripemd160";          break;
          case 18: ALG = "http://www.w3.org/2007/05/xmldsig-more#ecdsa-whirlpool";          break;
          case 19: ALG = "http://www.w3.org/2007/05/xmldsig-more#rsa-pss";                  break;
          case 20: ALG = "http://www.w3.org/2007/05/xmldsig-more#md5-rsa-MGF1";             break;
          case 21: ALG = "http://www.w3.org/2007/05/xmldsig-more#sha1-rsa-MGF1";            break;
          case 22: ALG = "http://www.w3.org/2007/05/xmldsig-more#sha224-rsa-MGF1";          break;
          case 23: ALG = "http://www.w3.org/2007/05/xmldsig-more#sha256-rsa-MGF1";          break;
          case 24: ALG = "http://www.w3.org/2007/05/xmldsig-more#sha384-rsa-MGF1";          break;
          case 25: ALG = "http://www.w3.org/2007/05/xmldsig-more#sha512-rsa-MGF1";          break;
          case 26: ALG = "http://www.w3.org/2007/05/xmldsig-more#ripemd160-rsa-MGF1";       break;
          case 27: ALG = "http://www.w3.org/2007/05/xmldsig-more#whirlpool-rsa-MGF1";       break;
          default: throw new EElXMLSecurityError(725779, "Signature method not supported.");
        }
        parentStore.self.getSignature().getSignedInfo().getSignatureMethod().setAlgorithm(ALG);
      }
      else
      {
        switch (parentStore.self.FMACMethod)
        {
          case 0: ALG = "http://www.w3.org/2001/04/xmldsig-more#hmac-md5";        break;
          case 1: ALG = "http://www.w3.org/2000/09/xmldsig#hmac-sha1";            break;
          case 2: ALG = "http://www.w3.org/2001/04/xmldsig-more#hmac-sha224";     break;
          case 3: ALG = "http://www.w3.org/2001/04/xmldsig-more#hmac-sha256";     break;
          case 4: ALG = "http://www.w3.org/2001/04/xmldsig-more#hmac-sha384";     break;
          case 5: ALG = "http://www.w3.org/2001/04/xmldsig-more#hmac-sha512";     break;
          case 6: ALG = "http://www.w3.org/2001/04/xmldsig-more#hmac-ripemd160";  break;
          default: throw new EElXMLSecurityError(725778, "HMAC method not supported.");
        }
        parentStore.self.getSignature().getSignedInfo().getSignatureMethod().setAlgorithm(ALG);
        // The output length comes from a table indexed by the MAC method. The & 0xFFFF mask reads
        // the short as unsigned, and the switch above has already limited it to 0–6.
        parentStore.self.getSignature().getSignedInfo().getSignatureMethod().setHMACOutputLength(SBXMLSig.HMACOutputLengthes[parentStore.self.FMACMethod & 0xFFFF]);
      }

      // The signature gets a clone of the signer's parameter object, not the object itself.
      if (parentStore.self.FSignatureMethodParameters != null)
        parentStore.self.getSignature().getSignedInfo().getSignatureMethod().setParameters(parentStore.self.FSignatureMethodParameters.clone_2());

      // SignedInfo is given the signer's reference list, which internalSaveSignature later
      // resolves and digests.
      parentStore.self.getSignature().getSignedInfo().setReferences(parentStore.self.FReferences);

      // If XAdES signer is used - making all necessary adjustments.
      if (parentStore.self.FXAdESProcessor != null)
      {
        parentStore.self.getSignature().setQualifyingProperties(
            parentStore.self.FXAdESProcessor.getQualifyingProperties());
        parentStore.self.getSignature().setQualifyingPropertiesReferences(
            parentStore.self.FXAdESProcessor.getQualifyingPropertiesReferences());
        parentStore.self.getSignature().setSignaturePropertiesReference();
        // The XAdES signer chooses the digest method and the position of the SignedProperties
        // reference; internalTimestamp uses that index to insert the reference temporarily.
        if (parentStore.self.getSignature().getSignedInfo().getSigPropRef() != null)
        {
          parentStore.self.getSignature().getSignedInfo().getSigPropRef().setDigestMethod(
            parentStore.self.FXAdESProcessor.getSignedPropertiesReferenceDigestMethod()
          );
          parentStore.self.getSignature().getSignedInfo().FSigPropRefIndex =
            parentStore.self.FXAdESProcessor.getSignedPropertiesReferenceIndex();
        }
      }
      // End of XAdES-related adjustments.

      if (!Async && parentStore.self.FOnRemoteSign.method.method == null)
      {
        // In synchronous local mode, the key material is rebuilt from key data and
        // checkSignatureKeyType validates it against the method. The async or remote branch skips
        // that check, since a remote signer may have no local key.
        if (parentStore.self.FSignatureMethodType == 0)
          parentStore.self.updateKeyMaterial(true, null);
        checkSignatureKeyType(parentStore);
      }
      else // async or remote signing
      {
        if (parentStore.self.FSignatureMethodType == 0)
          parentStore.self.updateKeyMaterial(false, parentStore.self.FRemoteSigningParams);
      }

      // With IncludeKey off, KeyInfo gets no key data, but the key name is still set below,
      // whatever its value.
      if ((parentStore.self.FIncludeKey) && parentStore.self.getKeyData() != null)
      {
        parentStore.self.getSignature().getKeyInfo().setKeyData(parentStore.self.getKeyData());
      }

      parentStore.self.getSignature().getKeyInfo().setKeyName(parentStore.self.FKeyName);

      QP = parentStore.self.FSignature.FQualifyingProperties;
      // For XAdES versions 1 and 2, missing IDs are generated for SignedInfo, for each reference
      // and for the SignedProperties reference. Each ID is a prefix plus a random number shown as
      // an unsigned decimal, e.g. "Ref-" followed by digits.
      if ((QP != null) && ((QP.getXAdESVersion() == 1) || (QP.getXAdESVersion() == 2)))
      {
        // generate IDs for elements that have none
        String idA = parentStore.self.FSignature.getSignedInfo().getID();
        String[] idAh;
        if (idA == null || (idA.length() == 0)) 
        {
          idAh = new String[]{""};
          ArrayHelper.concatStrings("SignedInfo-",
              SBStrUtils.intToStr((long)(SBRandom.sbRndGenerate(Integer.MAX_VALUE) & 0x0FFFFFFFFL)), idAh);
          parentStore.self.FSignature.getSignedInfo().setID(idAh[0]);
        }
        if (parentStore.self.FReferences != null)
        {
          // i0 starts at −1 and is pre-incremented in the condition, so the body sees 0 to
          // count−1, and an empty list runs zero times.
          for (int i0 = -1, i1 = parentStore.self.FReferences.getCount() - 1; i1 >= ++i0; )
          {
            Ref = parentStore.self.FReferences.getReference(i0);
            if (((Ref.getID() == null) || (Ref.getID().length() == 0)))
            {
              idAh = new String[]{""};
              ArrayHelper.concatStrings("Ref-",
                  SBStrUtils.intToStr((long)(SBRandom.sbRndGenerate(Integer.MAX_VALUE) & 0x0FFFFFFFFL)), idAh);
              Ref.setID(idAh[0]);
            }
          }
        }
        if (!parentStore.self.FSignature.getQualifyingProperties().getSignedProperties().isEmpty())
        {
          if (((parentStore.self.FSignature.getSignedInfo().FSigPropRef.getID() == null) || 
               (parentStore.self.FSignature.getSignedInfo().FSigPropRef.getID().length() == 0)))
          {
            idAh = new String[]{""};
            ArrayHelper.concatStrings("Ref-",
                SBStrUtils.intToStr((long)(SBRandom.sbRndGenerate(Integer.MAX_VALUE) & 0x0FFFFFFFFL)), idAh);
            parentStore.self.FSignature.getSignedInfo().FSigPropRef.setID(idAh[0]);
          }
        }
      }

      // Version 1 also gets IDs for non-empty SignedSignatureProperties and
      // SignedDataObjectProperties that have none.
      if ((parentStore.self.FSignature.FQualifyingProperties != null) && 
          !parentStore.self.FSignature.getQualifyingProperties().getSignedProperties().isEmpty())
      {
        if ((parentStore.self.FSignature.FQualifyingProperties.getXAdESVersion() == 1) && 
            !parentStore.self.FSignature.FQualifyingProperties.getSignedProperties().getSignedSignatureProperties().isEmpty()
            && ((parentStore.self.FSignature.FQualifyingProperties.getSignedProperties().
                getSignedSignatureProperties().getID() == null) ||
                (parentStore.self.FSignature.FQualifyingProperties.getSignedProperties().
                    getSignedSignatureProperties().getID().length() == 0)))
        {
          String[] idh = {""};
          ArrayHelper.concatStrings("SignedSignatureProperties-",
              SBStrUtils.intToStr((long)(SBRandom.sbRndGenerate(Integer.MAX_VALUE) & 0x0FFFFFFFFL)), idh);
          parentStore.self.FSignature.FQualifyingProperties.getSignedProperties().getSignedSignatureProperties().
              setID(idh[0]);
        }

        if ((parentStore.self.FSignature.FQualifyingProperties.getXAdESVersion() == 1) && 
            !parentStore.self.FSignature.FQualifyingProperties.getSignedProperties().getSignedDataObjectProperties().isEmpty()
            && ((parentStore.self.FSignature.FQualifyingProperties.getSignedProperties().
                getSignedDataObjectProperties().getID() == null) || 
                (parentStore.self.FSignature.FQualifyingProperties.getSignedProperties().
                    getSignedDataObjectProperties().getID().length() == 0)))
        {
          String[] idb = {""};
          ArrayHelper.concatStrings("SignedDataObjectProperties-", 
              SBStrUtils.intToStr((long)(SBRandom.sbRndGenerate(Integer.MAX_VALUE) & 0x0FFFFFFFFL)), idb);
          parentStore.self.FSignature.FQualifyingProperties.getSignedProperties().getSignedDataObjectProperties().
              setID(idb[0]);
        }
      }
      
      // When the XAdES signer has a TSP client, the SignatureValue gets a generated ID if it has
      // none.
      if ((parentStore.self.FXAdESProcessor != null) && (parentStore.self.FXAdESProcessor.getTSPClient() != null))
      {
        if (parentStore.self.FSignature.getSignatureValue().getID() == null || parentStore.self.FSignature.getSignatureValue().getID().length() == 0)
        {
          String[] iID = {""};
          ArrayHelper.concatStrings("SignatureValue-",
              SBStrUtils.intToStr((long)(0x0FFFFFFFFL & SBRandom.sbRndGenerate(Integer.MAX_VALUE))), iID);
          parentStore.self.FSignature.getSignatureValue().setID(iID[0]);
        }
      }
    }
    finally
    {
      // The URI string is released even when an unsupported method throws.
      SBUtils.releaseString(new String[]{ALG});
    }
  }

  /**
   * Places the Signature element in the target given by reference, then fixes up the references.
   * It resolves URIs, digests each reference that needs it and rewrites its Reference element,
   * lets the XAdES processor timestamp data objects, and recomputes the SignedProperties digest.
   * When a new document or an enveloping wrapper is created, reference holds the new Signature
   * element on return.
   */
  public final void internalSaveSignature(TSBObject reference, TElXMLCustomFormatter Formatter)
  {
    TElXMLDOMElement element2, element, signedInfo;
    TElXMLDOMNode Element;
    TElXMLDOMDocument doc;
    String ELName = "";
    byte[] sigPropRefDig = new byte[0];

    try
    {
      // A document target is used as is, any other node supplies its owner document, and no target
      // means a fresh document.
      if (TSBObject.not_equal(reference, (Object) null) && reference.value != null)
      {
        if (!(reference.value instanceof TElXMLDOMDocument))
          doc = ((TElXMLDOMNode)(reference.value)).getOwnerDocument();
        else
          doc = (TElXMLDOMDocument) reference.value;
      }
      else
        doc = new TElXMLDOMDocument();

      // With no target, the Signature becomes the new document's root and reference is pointed at
      // it; types 2 and 4 need a node, so they throw.
      if (reference.value == null)
      {
        if ((getSignatureType() == 2) || (getSignatureType() == 4))
          throw new EElXMLSecurityError(725006, "No XML element available.");

        element = TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, Formatter, null, getSignature(), doc);
        doc.appendChild(element);
        TSBObject.assign((Object)element).fpcDeepCopy(reference);
      }
      else if (getSignatureType() != 2)
      {
        element = TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class,
            Formatter, null, getSignature(), doc);

        // Without an insert-before node, the Signature is appended to the target. If the target's
        // last child is whitespace-only text (node type 3), the Signature goes before that text so
        // the trailing formatting stays last.
        if (FInsertBeforeNode == null)
        {
          if ((((TElXMLDOMNode)(reference.value)).getLastChild() != null) && 
              ((TElXMLDOMNode)(reference.value)).getLastChild().getNodeType() == 3)
          {
            String str = SBStrUtils.stringTrim(
                ((TElXMLDOMNode)(reference.value)).getLastChild().getNodeValue());
            if (str == null || str.length() == 0)
            {
              ((TElXMLDOMNode)(reference.value)).insertBefore(element,
                ((TElXMLDOMNode)(reference.value)).getLastChild());
            }
            else
            {
              ((TElXMLDOMNode)(reference.value)).appendChild(element);
            }
          }else
          {
            ((TElXMLDOMNode)(reference.value)).appendChild(element);
          }
        }else
        {
          ((TElXMLDOMNode)(reference.value)).insertBefore(element, FInsertBeforeNode);
        }
      }
      else
      {
        // enveloping signature: the signed data goes into an Object element
        if (reference.value instanceof TElXMLDOMDocument)
          throw new EElXMLSecurityError(725009, "Invalid XML element.");

        // Enveloping: the data goes into a new Object element that carries the configured ID,
        // encoding and MIME type.
        TElXMLObject NewObj = new TElXMLObject();

        NewObj.setID(FEnvelopingObjectID);
        NewObj.setEncoding(FEnvelopingObjectEncoding);
        NewObj.setMimeType(FEnvelopingObjectMimeType);

        // A node without a parent is moved into the Object as is. A node with a parent is
        // deep-cloned, and references that point at the original are redirected to the clone,
        // because the Signature later replaces the original in its parent.
        if (((TElXMLDOMNode)(reference.value)).getParentNode() == null)
        {
          NewObj.getDataList().add_2((TElXMLDOMNode)(reference.value));
        }
        else
        {
          Element = ((TElXMLDOMNode)(reference.value)).cloneNode(true);
          NewObj.getDataList().add_2(Element);
          // If reference URI points to the signed element itself - fix it.
          if (FReferences != null)
          {
            for (int i0 = -1, i1 = FReferences.getCount() - 1; i1 >= ++i0; )
            {
              TElXMLReference Ref = FReferences.getReference(i0);
              if (Ref.getURINode() == reference.value)
                Ref.setURINode(Element);
            }
          }
        }

        // The Object is in the signature's object list only while the Signature element is written
        // and is deleted afterwards; the DOM keeps the written Object element.
        int objectIndex = getSignature().getObjects().add(NewObj);
        element = TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class,
            Formatter, null, getSignature(), doc);
        if (((TElXMLDOMNode)(reference.value)).getParentNode() != null)
          ((TElXMLDOMNode)(reference.value)).getParentNode().replaceChild(element, (TElXMLDOMNode)(reference.value));
        TSBObject.assign((Object)element).fpcDeepCopy(reference);
        getSignature().getObjects().delete(objectIndex);
      }

      // Everything below needs the SignedInfo element just written; its absence is an internal
      // error.
      if ((signedInfo = SBXMLSec.findChildElementSig(element, "SignedInfo")) == null)
          throw new EElXMLSecurityError(724993, "Internal error");

      if (FReferences != null)
      {
        for (int i0 = -1, i1 = FReferences.getCount() - 1; i1 >= ++i0; )
        {   
          TElXMLReference Ref = FReferences.getReference(i0);
          // References without a process-data handler get the signer's handleReferenceProcessData.
          if (Ref.getOnProcessData().method.method == null)
            Ref.setOnProcessData(new TSBXMLReferenceProcessDataEvent(this, "handleReferenceProcessData",
                new Class[]{DestructibleObject.class, TElHashFunction.class, short.class}));

          byte[] refDigest = Ref.getDigestValue();
          // References that already have a digest or a resolved URI are searched for only inside
          // the new Signature element; a match makes the code below recompute the digest against
          // that element.
          if (((refDigest != null) && (refDigest.length != 0)) || Ref.isURIResolved())
          {
            // the reference may point inside the new Signature element
            String[] idHolder = new String[1];
            ArrayHelper.initStrings(idHolder, 0);
            boolean extracted = SBXMLUtils.extractIdFromLocalURI(Ref.getURI(), idHolder);
            ELName = idHolder[0];
            if (extracted && (ELName != null) && (ELName.length() > 0))
              element2 = SBXMLUtils.findElementById(element, ELName);
            else
              element2 = null;
          }
          else
          {
            // Otherwise, an empty URI with HasURI resolves to the document element, and an
            // extractable local ID is looked up first inside the Signature element and then in the
            // whole document.
            String RefUri = Ref.getURI();
            if (((RefUri == null) || (RefUri.length() == 0)) && 
                (Ref.getHasURI()))
            {
              Ref.setURINode(doc.getDocumentElement());
            }
            else
            {
              String[] idHolder = new String[1];
              ArrayHelper.initStrings(idHolder, 0);
              boolean extracted = SBXMLUtils.extractIdFromLocalURI(Ref.getURI(), idHolder);
              ELName = idHolder[0];
              if (extracted && (ELName != null) && (ELName.length() > 0))
              {
                Ref.setURINode(SBXMLUtils.findElementById(element, ELName));
                if (Ref.getURINode() == null)
                  Ref.setURINode(SBXMLUtils.findElementById(doc.getDocumentElement(), ELName));
              }
            }
            element2 = null;
          }

          // A reference is digested when it has no digest yet or its target lies inside the
          // Signature. Only unresolved references are offered to the resolve callback, and the
          // rewritten Reference element replaces the old one in SignedInfo so the DOM carries the
          // new digest.
          if ((Ref.getDigestValue() == null) || 
              (Ref.getDigestValue().length == 0) || (element2 != null))
          {
            if (element2 == null)
            {
              if (FOnResolveReference.method.method != null)
                if (!Ref.isURIResolved())
                  FOnResolveReference.invoke(this, Ref.getURI(), Ref);
            }
            else
              Ref.setURINode(element2);
            Ref.updateDigestValue(FCryptoProviderManager, null);
            TElXMLDOMElement oldRefElement = Ref.getXMLElement();
            TElXMLCustomFormatter.push(TElXMLCustomFormatter.class, 
                Formatter, element);
            TElXMLCustomFormatter.push(TElXMLCustomFormatter.class, 
                Formatter, signedInfo);
            signedInfo.replaceChild(TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class,
                Formatter, null, Ref, doc), oldRefElement);
            TElXMLCustomFormatter.clear(TElXMLCustomFormatter.class, 
                Formatter);
          }
        }
      }

      // If XAdES signer is used - updating timestamps
      if ((FXAdESProcessor != null) && (FSignature.getQualifyingProperties() != null) && 
          (FSignature.getQualifyingProperties().getXMLElement() != null))
      {
        // When a formatter exists, its context is pushed from the Signature element down to the
        // deepest existing unsigned-properties element before data objects are timestamped.
        if (Formatter != null)
        {
          TElXMLCustomFormatter.push(TElXMLCustomFormatter.class, 
              Formatter, FSignature.getXMLElement());
          TElXMLCustomFormatter.push(TElXMLCustomFormatter.class, 
              Formatter, (TElXMLDOMElement)(FSignature.getQualifyingProperties().
                  getXMLElement().getParentNode()));
          TElXMLCustomFormatter.push(TElXMLCustomFormatter.class, 
              Formatter, FSignature.getQualifyingProperties().getXMLElement());
          if (FSignature.getQualifyingProperties().getUnsignedProperties().
              getXMLElement() != null)
            TElXMLCustomFormatter.push(TElXMLCustomFormatter.class, 
                Formatter, FSignature.getQualifyingProperties().getUnsignedProperties().
                getXMLElement());
          if (FSignature.getQualifyingProperties().getUnsignedProperties().
              getUnsignedSignatureProperties().getXMLElement() != null)
            TElXMLCustomFormatter.push(TElXMLCustomFormatter.class, 
                Formatter, FSignature.getQualifyingProperties().getUnsignedProperties().
                getUnsignedSignatureProperties().getXMLElement());
        }

        // A non-zero status aborts with that status in the message; status 2, for example, gives
        // "Timestamp failed (2).".
        int status = FXAdESProcessor.timestampDataObjects(FReferences, Formatter); 
        if (status != 0)
          throw new EElXMLSecurityError(725784, status, "Timestamp failed (%d).", status);

        TElXMLCustomFormatter.clear(TElXMLCustomFormatter.class, 
            Formatter);
      }

      // After data-object timestamping, the SignedProperties digest is recomputed. Only if it
      // differs from the old value is the DigestValue text replaced with the new Base64 value.
      if ((FSignature.FQualifyingProperties != null) && 
          (!FSignature.getQualifyingProperties().getSignedProperties().isEmpty()))
      {
        // recalculate the SignedProperties digest and rewrite it if it changed
        sigPropRefDig = FSignature.getSignedInfo().getSigPropRef().getDigestValue();
        FSignature.getSignedInfo().getSigPropRef().updateDigestValue(FCryptoProviderManager, null);
        if (!SBBufferUtils.compareMem(sigPropRefDig,
                             FSignature.getSignedInfo().getSigPropRef().getDigestValue()))
        {
          element2 = SBXMLSec.findChildElementSig(FSignature.getSignedInfo().
                                                  getSigPropRef().getXMLElement(), "DigestValue");
          // All old children are removed, so the element holds only the new Base64 text.
          while (element2.getLastChild() != null)
            element2.removeChild(element2.getLastChild());

          ELName = SBXMLUtils.convertToBase64String(FSignature.getSignedInfo().
                                                  getSigPropRef().getDigestValue());

          TElXMLCustomFormatter.push(TElXMLCustomFormatter.class, 
                                     Formatter, null);
          TElXMLCustomFormatter.push(TElXMLCustomFormatter.class, 
                                     Formatter, element);
          TElXMLCustomFormatter.push(TElXMLCustomFormatter.class, 
                                     Formatter, signedInfo);
          TElXMLCustomFormatter.push(TElXMLCustomFormatter.class, 
                                     Formatter, (TElXMLDOMElement)(element2.getParentNode()));
          TElXMLCustomFormatter.push(TElXMLCustomFormatter.class, 
                                     Formatter, element2);
          TElXMLCustomFormatter.appendText(TElXMLCustomFormatter.class, Formatter, element2,
                                      ELName, (short) 1);
          TElXMLCustomFormatter.clear(TElXMLCustomFormatter.class, 
                                      Formatter);
        }
      }
    }
    finally
    {
      // The saved digest and the name string are released on every exit path.
      SBUtils.releaseArray(new byte[][]{sigPropRefDig});
      SBUtils.releaseString(new String[]{ELName});
    }
  }

  /**
   * Adds unsigned XAdES properties through the XAdES processor to a signature already written to
   * XML. It throws with status 0 if no Signature element exists, and does nothing without a
   * processor or written qualifying properties.
   */
  public final void internalTimestamp(TElXMLCustomFormatter Formatter)
  {
    int i = 0;
    if ((FSignature == null) || (FSignature.getXMLElement() == null))
      throw new EElXMLSecurityError(725784, "Timestamp failed (%d).", 0);

    if ((FXAdESProcessor != null) && (FSignature.getQualifyingProperties() != null) && 
        (FSignature.getQualifyingProperties().getXMLElement() != null))
    {
      if (Formatter != null)
      {
        TElXMLCustomFormatter.push(TElXMLCustomFormatter.class, 
            Formatter, FSignature.getXMLElement());
        TElXMLCustomFormatter.push(TElXMLCustomFormatter.class, 
            Formatter, (TElXMLDOMElement)(FSignature.getQualifyingProperties().
                getXMLElement().getParentNode()));
        TElXMLCustomFormatter.push(TElXMLCustomFormatter.class, 
            Formatter, FSignature.getQualifyingProperties().getXMLElement());
        if (FSignature.getQualifyingProperties().getUnsignedProperties().
            getXMLElement() != null)
          TElXMLCustomFormatter.push(TElXMLCustomFormatter.class, 
              Formatter, FSignature.getQualifyingProperties().getUnsignedProperties().
              getXMLElement());
        if (FSignature.getQualifyingProperties().getUnsignedProperties().
            getUnsignedSignatureProperties().getXMLElement() != null)
          TElXMLCustomFormatter.push(TElXMLCustomFormatter.class, 
              Formatter, FSignature.getQualifyingProperties().getUnsignedProperties().
              getUnsignedSignatureProperties().getXMLElement());
      }

      // When the signer's own list is empty but the loaded SignedInfo has references, those loaded
      // references are timestamped; this is the completeAsyncSign case.
      int status;
      // An empty FReferences with at least one reference in the loaded SignedInfo means a
      // signature read from XML, as in completeAsyncSign. That signature's own references are
      // timestamped instead.
      if (FReferences.getCount() == 0 && FSignature.getSignedInfo().getReferences().getCount() > 0)
        // In case we want to timestamp previously present references.
        status = FXAdESProcessor.addUnsignedObjects(getSignature().getSignedInfo().getXMLElement(),
          getSignature().getSignatureValue().getXMLElement(),
          getSignature().getKeyInfo(),
          FSignature.getSignedInfo().getReferences(),
          getSignature().getObjects(),
          Formatter);
      else
      {
        // In case we want to add timestamps to all referenced objects.
        if (FSignature.getSignedInfo().FSigPropRef != null)
        {
          // The SignedProperties reference is inserted into FReferences temporarily: at its
          // recorded index when that is in range, otherwise at the end. The finally block deletes
          // index i again even if the processor throws; with index 1 and three references, it is
          // inserted at 1 and later deleted from 1.
          if ((FSignature.getSignedInfo().FSigPropRefIndex >= 0) && (FReferences.getCount() > FSignature.getSignedInfo().FSigPropRefIndex))
          {
            i = FSignature.getSignedInfo().FSigPropRefIndex;
            FReferences.insert(i, FSignature.getSignedInfo().FSigPropRef.clone_2());
          }
          else
            i = FReferences.add(FSignature.getSignedInfo().FSigPropRef.clone_2());            
        }
        try {
          status = FXAdESProcessor.addUnsignedObjects(getSignature().getSignedInfo().getXMLElement(),
            getSignature().getSignatureValue().getXMLElement(),
            getSignature().getKeyInfo(),
            FReferences,
            getSignature().getObjects(), 
            Formatter);

        } finally 
        {
          if (FSignature.getSignedInfo().FSigPropRef != null)
            FReferences.delete(i);
        }

      }

      // A non-zero status from either processor call aborts, with the status in the message.
      if (status != 0)
        throw new EElXMLSecurityError(725784, status, "Timestamp failed (%d).", status);

      TElXMLCustomFormatter.clear(TElXMLCustomFormatter.class, 
              Formatter);
    }
  }

  /**
   * Replaces the SignatureValue element inside the Signature element with a newly serialized one
   * that carries the current value; it throws if the signature has not been written to XML yet.
   */
  public final void replaceSignatureValue(TElXMLCustomFormatter Formatter)
  {
    TElXMLDOMNode Element2;

    Element2 = FSignature.getSignatureValue().getXMLElement();
    if (Element2 == null)
      throw new EElXMLSecurityError(724993, "Internal error");
    TElXMLCustomFormatter.push(TElXMLCustomFormatter.class, 
            Formatter, null);
    TElXMLCustomFormatter.push(TElXMLCustomFormatter.class, 
            Formatter, FSignature.getXMLElement());
    FSignature.getXMLElement().replaceChild(
      FSignature.getSignatureValue().saveToXML(Element2.getOwnerDocument(), Formatter),
      Element2);
    TElXMLCustomFormatter.clear(TElXMLCustomFormatter.class, 
              Formatter);
  }

  /**
   * Synchronous signing: generates the signature if needed, writes it into the target, and
   * canonicalizes SignedInfo into FSignedInfo using the signer's method and prefix list. It then
   * computes the value over those bytes, replaces the SignatureValue element and adds timestamps.
   * References must be digested and written before canonicalization, and the value must be in the
   * DOM before timestamping.
   */
  public final void save(TSBObject reference)
  {
    TElXMLCustomFormatter Formatter;
    String SignedInfoCanon = "";
    XmlSignerContext1 parentStore = new XmlSignerContext1();
    parentStore.self = this;

    if (FSignature == null)
      generateSignature();

    Formatter = parentStore.self.createFormatter();
    try
    {
      parentStore.self.internalSaveSignature(reference, Formatter);
      
      SignedInfoCanon = parentStore.self.FSignature.getSignedInfo().getXMLElement()
        .getOuterXMLCanonical(parentStore.self.FCanonicalizationMethod, parentStore.self.FInclNSPrefixList);
      byte[] temp = SBStrUtils.strToUTF8(SignedInfoCanon);
      parentStore.self.FSignedInfo = temp;

      // With a dumper active, the canonical SignedInfo size is logged at debug level and its bytes
      // at trace level.
      if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
      {
        String objectID = parentStore.self.getInternalObjectID();
        String[] message = {""};
        ArrayHelper.concatStringArray(message, new String[]{"Canonicalized SignedInfo (",
            SBStrUtils.intToStr(parentStore.self.FSignedInfo == null ? 0 : parentStore.self.FSignedInfo.length),
            " bytes)"});
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, objectID, 
          "XML", "SBXMLSig", "TElXMLSigner", "Save", message[0]);
        SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, parentStore.self.getInternalObjectID(), 
          "XML", "SBXMLSig", "TElXMLSigner", "Save", parentStore.self.FSignedInfo, 0, parentStore.self.FSignedInfo == null ? 0 : parentStore.self.FSignedInfo.length);
      }

      // The value is computed over exactly the bytes just canonicalized, so SignedInfo must not
      // change between these steps.
      calculateSignatureValue(parentStore, parentStore.self.FSignedInfo);
      parentStore.self.replaceSignatureValue(Formatter);
      parentStore.self.internalTimestamp(Formatter);
    }
    finally
    {
      SBUtils.freeAndNil(new Object[]{Formatter});
      SBUtils.releaseString(new String[]{SignedInfoCanon});
    }
  }

  /**
   * Signs into a new document with type 1 and returns it; if signing throws, the document is freed
   * and the exception rethrown.
   */
  public final TElXMLDOMDocument saveDetached()
  {
    TElXMLDOMDocument document;
    TSBObject Reference = new TSBObject();
    document = new TElXMLDOMDocument();
    try
    {
      TSBObject.assign((Object)document).fpcDeepCopy(Reference);
      FSignatureType = 1;
      save(Reference);
      return document;
    } catch (Throwable e)
    {
      SBUtils.freeAndNil(new Object[]{document});
      throw e;
    }
  }

  /**
   * Inserts the Signature into signatureParent with type 4 and returns the new Signature element.
   */
  public final TElXMLDOMElement saveEnveloped(TElXMLDOMElement signatureParent)
  {
    TSBObject Reference = new TSBObject();
    TSBObject.assign((Object)signatureParent).fpcDeepCopy(Reference);
    FSignatureType = 4;
    save(Reference);
    return FSignature.getXMLElement();
  }

  /**
   * Wraps toSign in an Object inside a new Signature with type 2; if toSign had a parent, the
   * Signature replaces it there.
   */
  public final TElXMLDOMElement saveEnveloping(TElXMLDOMNode toSign)
  {
    TSBObject Reference = new TSBObject();
    FSignatureType = 2;
    TSBObject.assign((Object)toSign).fpcDeepCopy(Reference);
    save(Reference);
    return FSignature.getXMLElement();
  }

  /**
   * Sets the canonicalization method of the data to be signed.
   * The inclusive namespaces prefix list is cleared for non-exclusive methods.
   *
   * @param value The canonicalization method.
   */
  public final void setCanonicalizationMethod(short value)
  {
    // Zero is rejected. Codes 3 and 4 are the only ones that keep the inclusive namespace prefix
    // list, and setInclusiveNamespacesPrefixList requires one of them too.
    if (value == 0)
      throw new EElXMLSecurityError(725058, "No canonicalization method used.");
    FCanonicalizationMethod = value;
    if ((value != 3) && (value != 4))
      FInclNSPrefixList = "";
  }

  public void setEnvelopingObjectEncoding(String value)
  {
    FEnvelopingObjectEncoding = value;
  }

  public void setEnvelopingObjectID(String value)
  {
    FEnvelopingObjectID = value;
  }

  public void setEnvelopingObjectMimeType(String value)
  {
    FEnvelopingObjectMimeType = value;
  }

  public void setIncludeKey(boolean value)
  {
    FIncludeKey = value;
  }

  public final void setInclusiveNamespacesPrefixList(String value)
  {
    // Call order matters: set the canonicalization method to 3 or 4 first, or this throws.
    if ((getCanonicalizationMethod() != 3) && 
        (getCanonicalizationMethod() != 4))
      throw new EElXMLError(724996, "Canonicalization method doesn't support InclusiveNamespaces PrefixList.");

    FInclNSPrefixList = value;
  }

  public void setInsertBeforeNode(TElXMLDOMNode value)
  {
    FInsertBeforeNode = value;
  }

  public void setKeyName(String value)
  {
    FKeyName = value;
  }

  public void setMACMethod(short value)
  {
    FMACMethod = value;
  }

  public void setOnFormatElement(TSBXMLFormatElementEvent value)
  {
    // The handler is deep-copied into the existing field, so later changes to value are not seen
    // by the signer.
    value.fpcDeepCopy(FOnFormatElement);
  }

  public void setOnFormatText(TSBXMLFormatTextEvent value)
  {
    value.fpcDeepCopy(FOnFormatText);
  }

  public void setOnRemoteSign(TSBXMLRemoteSignEvent value)
  {
    value.fpcDeepCopy(FOnRemoteSign);
  }

  /**
   * The current list is freed only if the signer created it. After any replacement the signer no
   * longer owns its list, so a later setReferences never frees a list passed in.
   */
  public final void setReferences(TElXMLReferenceList value)
  {
    TElXMLReferenceList current = FReferences;
    if (current != value)
    {
      if (FOwnReferences)
      {
        Object[] holder = {current};
        SBUtils.freeAndNil(holder);
        FReferences = (TElXMLReferenceList) holder[0];
      }
      FOwnReferences = false;
      FReferences = value;
    }
  }

  public void setSignatureCompliance(short value)
  {
    FSignatureCompliance = value;
  }

  public void setSignatureMethod(short value)
  {
    FSignatureMethod = value;
  }

  public void setSignatureMethodType(short value)
  {
    FSignatureMethodType = value;
  }

  public void setSignatureType(short value)
  {
    FSignatureType = value;
  }

  public void setXAdESProcessor(TElXAdESSigner value)
  {
    FXAdESProcessor = value;
  }

  /**
   * Same as generateSignature: it only prepares the structure, and save or one of the save methods
   * computes the value.
   */
  public final void sign()
  {
    internalGenerateSignature(false);
  }


  /**
   * Updates the digest values of all references whose URI is resolved.
   */
  public final void updateReferencesDigest()
  {
      TElXMLReference Ref;
      if(FReferences != null)
      {
          for(int i0=-1, i1=FReferences.getCount()-1; i1 >= ++i0; )
          {
            // References whose URI is not resolved keep their previous digest value.
            if ((Ref = FReferences.getReference(i0)).isURIResolved())
              Ref.updateDigestValue(FCryptoProviderManager, null);
          }
      }
  }
}
