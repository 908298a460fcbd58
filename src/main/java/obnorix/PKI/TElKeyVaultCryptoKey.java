/*
 * Represents an asymmetric key that a remote provider holds under a name (FName), answering most
 * queries by calling TElKeyVaultCryptoProvider's internal getters with that name. EC domain
 * parameters are built lazily from the provider's curve name and cached in FECParams. Private key
 * material is fetched only by exportSecret: the provider returns a media type and a text value,
 * which is recoded from PEM or base64 PFX into an encoded private key held in FSecret until it is
 * copied out. For PEM EC keys, the curve is found by decoding the PKCS#8 algorithm identifier and
 * checking it against a small set of curve codes. Several operations throw
 * EElKeyVaultCryptoProviderError, and others are empty no-ops.
 */
package obnorix.PKI;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.EElECError;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBConstants;
import obnorix.Base.SBCryptoProv;
import obnorix.Base.SBCryptoProvUtils;
import obnorix.Base.SBECCommon;
import obnorix.Base.SBEncoding;
import obnorix.Base.SBPEM;
import obnorix.Base.SBPKCS7Utils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.SBX509Ext;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElASN1ConstrainedTag;
import obnorix.Base.TElByteArrayList;
import obnorix.Base.TElCPParameters;
import obnorix.Base.TElCustomCryptoKey;
import obnorix.Base.TElCustomCryptoKeyContainer;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElECAlgorithmIdentifier;
import obnorix.Base.TElECDomainParameters;
import obnorix.Base.TElECKeyMaterial;
import obnorix.Base.TElPKCS8PrivateKey;
import obnorix.Base.TElRSAKeyMaterial;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBProgressFunc;

/**
 * Key object whose identity is the provider-side name; custom properties and an optional cached
 * secret live locally, while algorithm, size, exportability and public components come from the
 * provider.
 */
class TElKeyVaultCryptoKey extends TElCustomCryptoKey
{
  /**
   * Set only through setKeyContainer; clone shares this reference rather than copying the
   * container.
   */
  protected TElCustomCryptoKeyContainer FKeyContainer;
  
  /**
   * 32767 is the unset value set by the constructor and reset; getAlgorithm returns this field
   * only for temporary keys, but exportSecret and getCurve read it directly.
   */
  protected int FAlgorithm;
  
  /**
   * Null until setECParameters runs, either from a curve OID set via setKeyProp or from the
   * provider's curve name on first EC property query.
   */
  protected TElECDomainParameters FECParams;
  
  /**
   * Stays 32767 until detectHashAlgorithm finds a matching curve; getKeyProp treats 32767 as "not
   * yet detected".
   */
  protected int FHashAlgorithm;
  
  /**
   * Provider-side key name used as the lookup key for every provider call; an empty name makes
   * getIsPublic and getIsSecret report false.
   */
  protected String FName;
  
  /**
   * Parallel to FPropValues: the id at index i owns the value at index i, so both lists must
   * always be changed together.
   */
  protected TElByteArrayList FPropIds;
  
  protected TElByteArrayList FPropValues;
  
  /**
   * Copied by clone and cleared by reset; no method shown sets it to true.
   */
  protected boolean FPublicCleared;
  
  /**
   * Cache of the recoded private key; filled on demand by exportSecret and released after a
   * successful copy out.
   */
  protected byte[] FSecret;
  
  /**
   * Set by clearSecret and cleared by reset; getIsSecret reports false while it is true.
   */
  protected boolean FSecretCleared;
  
  /**
   * Selects whether getAlgorithm trusts FAlgorithm (true) or asks the provider (false).
   */
  protected boolean FTempKey;
  
  /**
   * Single-entry curve table filled by the static initializer and read by getCurveByParams.
   */
  static int[] curvesToCheck = new int[1];
  
  /**
   * Puts every field into its unset state: both algorithm codes at 32767, empty name and secret,
   * no EC parameters and empty property lists.
   */
  public TElKeyVaultCryptoKey(TElCustomCryptoProvider aProvider)
  {
    super(aProvider);
    FAlgorithm = 32767;
    FECParams = null;
    FHashAlgorithm = 32767;
    FName = SBStrUtils.EmptyString;
    FPropIds = new TElByteArrayList();
    FPropValues = new TElByteArrayList();
    FPublicCleared = false;
    FSecret = SBUtils.emptyArray();
    FSecretCleared = false;
    FTempKey = false;
  }

  /**
   * Key generation is not available here: the progress argument is deep-copied into a local and an
   * error is thrown every time.
   */
  public void generate(int type, TElCPParameters parameters, TSBProgressFunc progress, DestructibleObject destructor)
  {
    TSBProgressFunc emptyProgress = new TSBProgressFunc();
    progress.fpcDeepCopy(emptyProgress);
    throw new EElKeyVaultCryptoProviderError(88067, "Unsupported operation");
  }

  /**
   * Maps the provider's curve name to a curve OID without regard to case, for example "p-384"
   * selects SB_OID_EC_SECP384R1. Does nothing when FECParams already exists, so a curve set
   * earlier through setKeyProp wins over the provider. Throws 88066 for any other name.
   */
  public final void setECParameters()
  {
    String curve;
    
    if (FECParams == null)
    {
      curve = ((TElKeyVaultCryptoProvider) (FCryptoProvider)).internalGetKeyCurve(FName);
      if (SBStrUtils.stringEqualsIgnoreCase(curve, "P-256"))
        setECParameters(TByteArrayConst.assign_2(SBConstants.SB_OID_EC_SECP256R1));
      else if (SBStrUtils.stringEqualsIgnoreCase(curve, "P-256K"))
        setECParameters(TByteArrayConst.assign_2(SBConstants.SB_OID_EC_SECP256K1));
      else if (SBStrUtils.stringEqualsIgnoreCase(curve, "P-384"))
        setECParameters(TByteArrayConst.assign_2(SBConstants.SB_OID_EC_SECP384R1));
      else if (SBStrUtils.stringEqualsIgnoreCase(curve, "P-521"))
        setECParameters(TByteArrayConst.assign_2(SBConstants.SB_OID_EC_SECP521R1));
      else
        throw new EElKeyVaultCryptoProviderError(88066, "Curve %s not supported", curve);
    }
  }

  /**
   * Reuses an existing FECParams by resetting it, so references to that object stay valid while
   * its curve changes.
   */
  public final void setECParameters(byte[] curveOID)
  {
    if (FECParams != null)
      FECParams.reset();
    else
      FECParams = new TElECDomainParameters();
    FECParams.setCurveOID(curveOID);
  }

  /**
   * Builds domain parameters for the one curve in curvesToCheck and compares them with alg through
   * context.owner.compareECParameters. Returns that curve code on a match and 25088 otherwise,
   * including when setCurve rejects the code with EElECError. The finally block frees p on every
   * path.
   */
  public static final int getCurveByParams(final KeyVaultCryptoKeyScope context, TElECAlgorithmIdentifier alg)
  {
    TElECDomainParameters p;
    int _Result;
    
    p = new TElECDomainParameters();
    try
    {
      try
      {
        p.setCurve(curvesToCheck[0]);
      }
      catch (EElECError e)
      {
        p.reset();
        return 25088;
      }
      if (context.owner.compareECParameters(alg, p))
      {
        _Result = curvesToCheck[0];
        return _Result;
      }
      p.reset();
      _Result = 25088;
      return _Result;
    }
    finally
    {
      Object[] paramsRef = new Object[] {p};
      SBUtils.freeAndNil(paramsRef);
      p = (TElECDomainParameters) paramsRef[0];
    }
  }

  /**
   * Leaves every field at its Java default and skips the initialisation that the provider
   * constructor performs.
   */
  public TElKeyVaultCryptoKey()
  {
  }

  /**
   * Resolves the method named create__fpcvirtualclassmethod__ on selfClass through a CreateInvoker
   * and calls it with aProvider.
   */
  public static TElKeyVaultCryptoKey create(final Class selfClass, TElCustomCryptoProvider aProvider)
  {
    CreateInvoker invoker = new CreateInvoker();
    
    // The invoker built for selfClass is deep-copied into the local one, and that local is the one
    // invoked.
    new CreateInvoker(selfClass, "create__fpcvirtualclassmethod__", new Class[] {Class.class,TElCustomCryptoProvider.class}).fpcDeepCopy(invoker);
    return invoker.invoke(aProvider);
  }

  public static TElKeyVaultCryptoKey create__fpcvirtualclassmethod__(final Class selfClass, TElCustomCryptoProvider aProvider)
  {
    return new TElKeyVaultCryptoKey(aProvider);
  }

  public static void initTypedConsts()
  {
  }

  /**
   * Each release helper takes a one-element array so it can replace the reference, and the new
   * value is written back to the field. The name and secret are released and the EC parameters and
   * both property lists are freed before the base destructor runs.
   */
  public void Destroy()
  {
    String[] nameRef = new String[1];
    ArrayHelper.initStrings(nameRef, 0);
    nameRef[0] = FName;
    SBUtils.releaseString(nameRef);
    FName = nameRef[0];
    byte[][] secretRef = new byte[1][];
    ArrayHelper.initByteArrays(secretRef, 0);
    secretRef[0] = FSecret;
    SBUtils.releaseArray(secretRef);
    FSecret = secretRef[0];
    Object[] ecParamsRef = new Object[] {FECParams};
    SBUtils.freeAndNil(ecParamsRef);
    FECParams = (TElECDomainParameters) ecParamsRef[0];
    Object[] propValuesRef = new Object[] {FPropValues};
    SBUtils.freeAndNil(propValuesRef);
    FPropValues = (TElByteArrayList) propValuesRef[0];
    Object[] propIdsRef = new Object[] {FPropIds};
    SBUtils.freeAndNil(propIdsRef);
    FPropIds = (TElByteArrayList) propIdsRef[0];
    super.Destroy();
  }

  /**
   * Work is never asynchronous here, so this always reports false.
   */
  public boolean asyncOperationFinished()
  {
    return false;
  }

  public void cancelPreparation()
  {
  }

  /**
   * Throws 88066 for every call; the key's algorithm can only come from the provider or from
   * FAlgorithm.
   */
  public void changeAlgorithm(int newAlgorithm)
  {
    throw new EElKeyVaultCryptoProviderError(88066, "Feature not available");
  }

  public void clearPublic()
  {
    throw new EElKeyVaultCryptoProviderError(88067, "Unsupported operation");
  }

  /**
   * Releases the cached secret bytes and sets FSecretCleared, which makes getIsSecret report false
   * until reset.
   */
  public void clearSecret()
  {
    byte[][] secretRef = new byte[1][];
    ArrayHelper.initByteArrays(secretRef, 0);
    secretRef[0] = FSecret;
    SBUtils.releaseArray(secretRef);
    FSecret = secretRef[0];
    FSecretCleared = true;
  }

  /**
   * Builds a new key on the same provider with the same name and flags. Property lists are copied
   * by assign, the secret is deep-copied only when non-empty (otherwise the clone keeps its own
   * empty array), and EC parameters go into a fresh object. The key container is shared by
   * reference.
   */
  public TElCustomCryptoKey clone(TElCPParameters aParameters)
  {
    TElKeyVaultCryptoKey result;
    
    result = new TElKeyVaultCryptoKey(FCryptoProvider);
    result.FAlgorithm = FAlgorithm;
    result.FHashAlgorithm = FHashAlgorithm;
    result.FKeyContainer = FKeyContainer;
    result.FName = FName;
    result.FPropIds.assign(FPropIds);
    result.FPropValues.assign(FPropValues);
    result.FPublicCleared = FPublicCleared;
    result.FSecretCleared = FSecretCleared;
    if ((FSecret != null) && (FSecret.length != 0))
      result.FSecret = SBBufferUtils.cloneArray(FSecret);
    result.FTempKey = FTempKey;
    if (FECParams != null)
    {
      result.FECParams = new TElECDomainParameters();
      result.FECParams.assign(FECParams);
    }
    return result;
  }

  /**
   * Returns the same full clone as clone, cached secret included.
   */
  public TElCustomCryptoKey clonePublic(TElCPParameters aParameters)
  {
    TElCustomCryptoKey _Result;
    
    _Result = clone(aParameters);
    return _Result;
  }

  public void commit(TElCPParameters aParameters)
  {
  }

  /**
   * Checks that alg describes the same curve as parameters. Field prime p, order n and cofactor h
   * must match exactly, and a and b are first extended by extendECField to the length of
   * parameters' value so a shorter encoding can still compare equal. The generator is then checked
   * from explicit X/Y, from the encoded base point, or from both.
   */
  public final boolean compareECParameters(TElECAlgorithmIdentifier alg, TElECDomainParameters parameters)
  {
    boolean _Result;
    byte[] A1 = null;
    byte[] B1 = null;
    
    _Result = false;
    if (!((SBBufferUtils.compareContent(alg.getP(), parameters.getP()) && SBBufferUtils.compareContent(alg.getN(), parameters.getN())) && (parameters.getH() == alg.getH())))
      return _Result;
    A1 = SBCryptoProvKeyVault.extendECField(alg.getA(), parameters.getA() != null ? ((int)(parameters.getA().length)) : 0);
    if (!SBBufferUtils.compareContent(A1, parameters.getA()))
      return _Result;
    byte[][] a1Ref = new byte[1][];
    ArrayHelper.initByteArrays(a1Ref, 0);
    a1Ref[0] = A1;
    SBUtils.releaseArray(a1Ref);
    B1 = SBCryptoProvKeyVault.extendECField(alg.getB(), parameters.getB() != null ? ((int)(parameters.getB().length)) : 0);
    if (!SBBufferUtils.compareContent(B1, parameters.getB()))
      return _Result;
    byte[][] b1Ref = new byte[1][];
    ArrayHelper.initByteArrays(b1Ref, 0);
    b1Ref[0] = B1;
    SBUtils.releaseArray(b1Ref);
    // When alg carries X or Y, both must match; when it carries neither, a base point is required
    // or the curves are treated as different.
    if (((alg.getX() != null) && (alg.getX().length != 0)) || ((alg.getY() != null) && (alg.getY().length != 0)))
    {
      if (!(SBBufferUtils.compareContent(alg.getX(), parameters.getX()) && SBBufferUtils.compareContent(alg.getY(), parameters.getY())))
        return _Result;
    }
    else if ((alg.getBase() == null) || (alg.getBase().length == 0))
      return _Result;
    // the base point is checked in its compressed (2) or uncompressed (4) form
    if ((alg.getBase() != null) && (alg.getBase().length != 0) && ((alg.getBase()[0] & 255) == 2))
    {
      // In compressed form the base is one prefix byte plus X, so a 32-byte X needs a 33-byte base
      // whose bytes from offset 1 equal X.
      if (!(((1 + (parameters.getX() != null ? ((int)(parameters.getX().length)) : 0)) == (alg.getBase() != null ? ((int)(alg.getBase().length)) : 0)) && SBBufferUtils.compareContent(alg.getBase(), 1, parameters.getX() != null ? ((int)(parameters.getX().length)) : 0, parameters.getX(), 0, parameters.getX() != null ? ((int)(parameters.getX().length)) : 0)))
        return _Result;
    }
    else if ((alg.getBase() != null) && (alg.getBase().length != 0) && ((alg.getBase()[0] & 255) == 4))
    {
      // In uncompressed form the base is 1 + len(X) + len(Y) bytes, for example 1 + 32 + 32 = 65;
      // this checks that length and the X part.
      if (!((((1 + (parameters.getX() != null ? ((int)(parameters.getX().length)) : 0)) + (parameters.getY() != null ? ((int)(parameters.getY().length)) : 0)) == (alg.getBase() != null ? ((int)(alg.getBase().length)) : 0)) && SBBufferUtils.compareContent(alg.getBase(), 1, parameters.getX() != null ? ((int)(parameters.getX().length)) : 0, parameters.getX(), 0, parameters.getX() != null ? ((int)(parameters.getX().length)) : 0)))
        return _Result;
      // The Y part starts right after X, at offset 1 + len(X); a base with any other first byte
      // skips both checks.
      if (!SBBufferUtils.compareContent(alg.getBase(), 1 + (parameters.getX() != null ? ((int)(parameters.getX().length)) : 0), parameters.getY() != null ? ((int)(parameters.getY().length)) : 0, parameters.getY(), 0, parameters.getY() != null ? ((int)(parameters.getY().length)) : 0))
        return _Result;
    }
    _Result = true;
    return _Result;
  }

  /**
   * Finds the first EC private key PEM header, or failing that a generic private key header, and
   * returns the decoded DER body. Returns an empty array when neither header is present.
   */
  public final byte[] decodeECPrivateKeyFromPEM(byte[] PEM)
  {
    byte[] _Result;
    int p = 0;
    String meta = SBStrUtils.EmptyString;
    int count = 0;
    
    _Result = SBUtils.emptyArray();
    p = SBStrUtils.sbPos(TByteArrayConst.assign(SBX509Ext.PEM_EC_PRIVATE_KEY_BEGIN_LINE), PEM, 0);
    if (p < 0)
      p = SBStrUtils.sbPos(TByteArrayConst.assign(SBX509Ext.PEM_PRIVATE_KEY_BEGIN_LINE), PEM, 0);
    if (p < 0)
      return _Result;
    // Drops everything before the header so the decoder starts at the matched block.
    PEM = SBStrUtils.sbCopy(PEM, p, (PEM != null ? ((int)(PEM.length)) : 0) - p);
    byte[][] resultRef = new byte[1][];
    ArrayHelper.initByteArrays(resultRef, 0);
    resultRef[0] = _Result;
    String passphrase = SBStrUtils.EmptyString;
    int[] countRef = new int[] {0};
    String[] metaRef = new String[1];
    ArrayHelper.initStrings(metaRef, 0);
    metaRef[0] = meta;
    // Decoded with an empty passphrase, and the first call is given an empty buffer. Any status
    // other than 7427 returns _Result exactly as this first call left it.
    p = SBPEM.decode(PEM, resultRef, passphrase, countRef, metaRef);
    _Result = resultRef[0];
    count = countRef[0];
    meta = metaRef[0];
    // the first call only reports the required size; decode again into a buffer of that size
    if (p == 7427)
    {
      _Result = (byte[])ArrayHelper.resizeArray(_Result, new byte[count], false, true);
      byte[][] resultRef2 = new byte[1][];
      ArrayHelper.initByteArrays(resultRef2, 0);
      resultRef2[0] = _Result;
      String passphrase2 = SBStrUtils.EmptyString;
      int[] countRef2 = new int[] {count};
      String[] metaRef2 = new String[1];
      ArrayHelper.initStrings(metaRef2, 0);
      metaRef2[0] = meta;
      p = SBPEM.decode(PEM, resultRef2, passphrase2, countRef2, metaRef2);
      _Result = resultRef2[0];
      count = countRef2[0];
      meta = metaRef2[0];
      // Trims the buffer to the count the second decode reports as written.
      _Result = (byte[])ArrayHelper.resizeArray(_Result, new byte[count], false, true);
      String[] metaReleaseRef = new String[1];
      ArrayHelper.initStrings(metaReleaseRef, 0);
      metaReleaseRef[0] = meta;
      SBUtils.releaseString(metaReleaseRef);
      meta = metaReleaseRef[0];
      byte[][] pemRef = new byte[1][];
      ArrayHelper.initByteArrays(pemRef, 0);
      pemRef[0] = PEM;
      SBUtils.releaseArray(pemRef);
      PEM = pemRef[0];
      // A non-zero status on the second decode releases the result, so the caller sees an empty
      // array.
      if (p != 0)
      {
        byte[][] resultReleaseRef = new byte[1][];
        ArrayHelper.initByteArrays(resultReleaseRef, 0);
        resultReleaseRef[0] = _Result;
        SBUtils.releaseArray(resultReleaseRef);
        _Result = resultReleaseRef[0];
      }
    }
    return _Result;
  }

  /**
   * Returns a curve code, 0 when the identifier cannot be parsed, or -1 when it names an implicit
   * curve or any positive code outside 25100 to 25103. For example, explicit parameters that match
   * no curve make getCurveByParams return 25088, which becomes -1. Non-positive results pass
   * through unchanged.
   */
  public final int detectCurve(byte[] alg)
  {
    int _Result;
    final KeyVaultCryptoKeyScope context = new KeyVaultCryptoKeyScope();
    
    context.owner = this;
    _Result = 0;
    TElECAlgorithmIdentifier p = new TElECAlgorithmIdentifier();
    try
    {
      try
      {
        // Any exception from parsing counts as an unreadable identifier and yields 0; the finally
        // block still frees the identifier.
        p.loadFromBuffer(alg);
      }
      catch (Throwable e)
      {
        return _Result;
      }
      if (p.getSpecifiedCurve())
        _Result = getCurveByParams(context, p);
      else if (p.getImplicitCurve())
        _Result = -1;
      else
        _Result = SBECCommon.getCurveByOID(p.getCurve());
      if ((_Result > 0) && (_Result != 25101) && (_Result != 25100) && (_Result != 25102) && (_Result != 25103))
        _Result = -1;
    }
    finally
    {
      Object[] identifierRef = new Object[] {p};
      SBUtils.freeAndNil(identifierRef);
      p = (TElECAlgorithmIdentifier) identifierRef[0];
    }
    return _Result;
  }

  /**
   * Picks the hash code paired with the key's curve, from the cached curve code when FECParams
   * exists and otherwise from the provider's curve name. Codes 25100 and 25101 and the names
   * "P-256" and "P-256K" give 28932, 25102 and "P-384" give 28933, and 25103 and "P-521" give
   * 28934. Any other curve leaves FHashAlgorithm unchanged.
   */
  public final void detectHashAlgorithm()
  {
    String curve;
    
    if (FECParams != null)
    {
      if ((FECParams.getCurve() == 25101) || (FECParams.getCurve() == 25100))
        FHashAlgorithm = 28932;
      else if (FECParams.getCurve() == 25102)
        FHashAlgorithm = 28933;
      else if (FECParams.getCurve() == 25103)
        FHashAlgorithm = 28934;
    }
    else
    {
      curve = ((TElKeyVaultCryptoProvider) (FCryptoProvider)).internalGetKeyCurve(FName);
      if (SBStrUtils.stringEqualsIgnoreCase(curve, "P-256") || SBStrUtils.stringEqualsIgnoreCase(curve, "P-256K"))
        FHashAlgorithm = 28932;
      else if (SBStrUtils.stringEqualsIgnoreCase(curve, "P-384"))
        FHashAlgorithm = 28933;
      else if (SBStrUtils.stringEqualsIgnoreCase(curve, "P-521"))
        FHashAlgorithm = 28934;
    }
  }

  /**
   * Chooses the recoder by the provider's media type and overwrites FSecret with its result; any
   * other type throws 88070.
   */
  public final void exportECPrivateKey(String type, String value)
  {
    if (SBStrUtils.stringEqualsIgnoreCase(type, "application/x-pem-file"))
      FSecret = recodeECPrivateKeyFromPEM(value);
    else if (SBStrUtils.stringEqualsIgnoreCase(type, "application/x-pkcs12"))
      FSecret = recodePrivateKeyFromPFX(value);
    else
      throw new EElKeyVaultCryptoProviderError(88070, "Invalid key material type");
  }

  public void exportPublic(byte[][] outBlob, int outBlobOffset, int[] bufferSize, TElCPParameters aParameters)
  {
    throw new EElKeyVaultCryptoProviderError(88067, "Unsupported operation");
  }

  /**
   * Same dispatch as exportECPrivateKey but recodes PEM as RSA; PKCS#12 input goes through the
   * same PFX path for both key types.
   */
  public final void exportRSAPrivateKey(String type, String value)
  {
    if (SBStrUtils.stringEqualsIgnoreCase(type, "application/x-pem-file"))
      FSecret = recodeRSAPrivateKeyFromPEM(value);
    else if (SBStrUtils.stringEqualsIgnoreCase(type, "application/x-pkcs12"))
      FSecret = recodePrivateKeyFromPFX(value);
    else
      throw new EElKeyVaultCryptoProviderError(88070, "Invalid key material type");
  }

  /**
   * Follows a two-call size protocol. With bufferSize[0] at 0 or an empty outBlob[0], it only
   * reports the secret length. With a large enough buffer, it copies the secret and releases the
   * cache. Example: a first call with size 0 fetches and recodes, setting size to 121; a second
   * call with a 121-byte buffer copies 121 bytes at outBlobOffset; a third call fetches from the
   * provider again.
   */
  public void exportSecret(byte[][] outBlob, int outBlobOffset, int[] bufferSize, TElCPParameters aParameters)
  {
    String type;
    String value;
    
    // The provider is asked only when nothing is cached, so the length-only call and the copy call
    // share one fetch.
    if (((FSecret == null) || (FSecret.length == 0)))
    {
      String[] typeRef = new String[1];
      ArrayHelper.initStrings(typeRef, 0);
      String[] valueRef = new String[1];
      ArrayHelper.initStrings(valueRef, 0);
      ((TElKeyVaultCryptoProvider) (FCryptoProvider)).internalGetSecret(FName, typeRef, valueRef);
      type = typeRef[0];
      value = valueRef[0];
      // Chooses by the FAlgorithm field, not getAlgorithm: 29697 goes to the RSA path, 29701 and
      // 29702 to the EC path, and any other value throws 88103.
      switch (FAlgorithm)
      {
          case 29697:
          {
            exportRSAPrivateKey(type, value);
          }break;
          case 29701:
          case 29702:
          {
            exportECPrivateKey(type, value);
          }break;
          default:
          {
            throw new EElKeyVaultCryptoProviderError(88103, "Wrong key type");
          }
      }
    }
    if ((bufferSize[0] != 0) && ((outBlob[0] != null) && (outBlob[0].length != 0)))
    {
      // A buffer that is too small throws 88080 and leaves the secret cached for a retry with a
      // larger buffer.
      if ((FSecret != null ? ((int)(FSecret.length)) : 0) > bufferSize[0])
        throw new EElKeyVaultCryptoProviderError(88080, "Buffer too small");
      bufferSize[0] = FSecret != null ? ((int)(FSecret.length)) : 0;
      SBBufferUtils.sbMove(FSecret, 0, outBlob[0], outBlobOffset, FSecret != null ? ((int)(FSecret.length)) : 0);
      byte[][] secretRef = new byte[1][];
      ArrayHelper.initByteArrays(secretRef, 0);
      secretRef[0] = FSecret;
      SBUtils.releaseArray(secretRef);
      FSecret = secretRef[0];
    }
    else
      bufferSize[0] = FSecret != null ? ((int)(FSecret.length)) : 0;
  }

  /**
   * Returns the curve code detected from the PKCS#8 key's algorithm identifier, and puts a copy of
   * the key material in key[0] only when that code is positive. Returns 0 with an empty key when
   * the PKCS#8 does not load, and -1 when its algorithm does not map to code 21. The identifier is
   * written back to DER so detectCurve can parse it.
   */
  public final int extractECPrivateKeyFromPKCS8(byte[] PKCS8, byte[][] key)
  {
    int _Result;
    TElPKCS8PrivateKey p = null;
    byte[] emptyBuffer = null;
    byte[] buffer = null;
    TElASN1ConstrainedTag aa = null;
    byte[] alg = null;
    
    _Result = 0;
    key[0] = null;
    emptyBuffer = new byte[0];
    key[0] = SBUtils.emptyArray();
    p = new TElPKCS8PrivateKey();
    try
    {
      if (p.loadFromBuffer(PKCS8, 0, PKCS8 != null ? ((int)(PKCS8.length)) : 0, SBStrUtils.EmptyString) == 0)
      {
        if (SBConstants.getPKAlgorithmByOID(p.getKeyAlgorithm()) == 21)
        {
          aa = new TElASN1ConstrainedTag();
          try
          {
            SBPKCS7Utils.saveAlgorithmIdentifier(aa, p.getKeyAlgorithm(), p.getKeyAlgorithmParams(), ((byte)0), true);
            int size = 0;
            byte[][] bufferRef = new byte[1][];
            ArrayHelper.initByteArrays(bufferRef, 0);
            bufferRef[0] = emptyBuffer;
            int[] firstSize = new int[] {0};
            // The first save into an empty buffer only reports the DER size, which sizes the
            // buffer for the second save.
            aa.saveToBuffer(bufferRef, 0, firstSize);
            buffer = bufferRef[0];
            size = firstSize[0];
            buffer = (byte[])ArrayHelper.resizeArray(buffer, new byte[size], false, true);
            byte[][] algRef = new byte[1][];
            ArrayHelper.initByteArrays(algRef, 0);
            algRef[0] = buffer;
            int[] secondSize = new int[] {size};
            aa.saveToBuffer(algRef, 0, secondSize);
            alg = algRef[0];
            // Trims to the length the second save reports.
            alg = (byte[])ArrayHelper.resizeArray(alg, new byte[secondSize[0]], false, true);
          }
          finally
          {
            Object[] tagRef = new Object[] {aa};
            SBUtils.freeAndNil(tagRef);
            aa = (TElASN1ConstrainedTag) tagRef[0];
          }
          _Result = detectCurve(alg);
          if (_Result > 0)
            key[0] = SBBufferUtils.cloneArray(p.getKeyMaterial());
        }
        else
          _Result = -1;
      }
    }
    finally
    {
      Object[] keyRef = new Object[] {p};
      SBUtils.freeAndNil(keyRef);
      p = (TElPKCS8PrivateKey) keyRef[0];
    }
    return _Result;
  }

  /**
   * A non-temporary key asks the provider on every call, so FAlgorithm can differ from the value
   * returned here.
   */
  public int getAlgorithm()
  {
    int _Result;
    
    if (!FTempKey)
      _Result = ((TElKeyVaultCryptoProvider) (FCryptoProvider)).internalGetKeyAlgorithm(FName);
    else
      _Result = FAlgorithm;
    return _Result;
  }

  /**
   * Always asks the provider; the local state holds no size.
   */
  public int getBits()
  {
    int _Result;
    
    _Result = ((TElKeyVaultCryptoProvider) (FCryptoProvider)).internalGetKeyBits(FName);
    return _Result;
  }

  /**
   * Gives a curve name only when FAlgorithm is 29701 or 29702, otherwise an empty string. With
   * cached parameters the codes map to names: 25100 is "P-256K", 25101 "P-256", 25102 "P-384",
   * 25103 "P-521", and anything else is empty.
   */
  public final String getCurve()
  {
    String _Result;
    
    _Result = SBStrUtils.EmptyString;
    if ((FAlgorithm == 29701) || (FAlgorithm == 29702))
    {
      if (FECParams == null)
        _Result = ((TElKeyVaultCryptoProvider) (FCryptoProvider)).internalGetKeyCurve(FName);
      else
      {
        switch (FECParams.getCurve())
        {
            case 25100:
            {
              _Result = "P-256K";
            }break;
            case 25101:
            {
              _Result = "P-256";
            }break;
            case 25102:
            {
              _Result = "P-384";
            }break;
            case 25103:
            {
              _Result = "P-521";
            }break;
            default:
            {
              _Result = SBStrUtils.EmptyString;
            }break;
        }
      }
    }
    return _Result;
  }

  /**
   * No IV applies to this key type, so the getter throws 88066.
   */
  public byte[] getIV()
  {
    throw new EElKeyVaultCryptoProviderError(88066, "Feature not available");
  }

  public boolean getIsExportable()
  {
    boolean _Result;
    
    _Result = ((TElKeyVaultCryptoProvider) (FCryptoProvider)).internalIsKeyExportable(FName);
    return _Result;
  }

  /**
   * Always true, whatever state the key is in.
   */
  public boolean getIsPersistent()
  {
    boolean _Result;
    
    _Result = true;
    return _Result;
  }

  /**
   * A key counts as public as soon as it has a provider name.
   */
  public boolean getIsPublic()
  {
    boolean _Result;
    
    _Result = !SBStrUtils.stringIsEmpty(FName);
    return _Result;
  }

  /**
   * Needs both a name and no earlier clearSecret since the last reset.
   */
  public boolean getIsSecret()
  {
    boolean _Result;
    
    _Result = !FSecretCleared && !SBStrUtils.stringIsEmpty(FName);
    return _Result;
  }

  public boolean getIsValid()
  {
    boolean _Result;
    
    _Result = true;
    return _Result;
  }

  /**
   * Ignores the attribute id and always returns defValue, in line with setKeyAttribute storing
   * nothing.
   */
  public byte[] getKeyAttribute(byte[] AttributeID, TSBBoolean IsBinary, byte[] defValue)
  {
    byte[] _Result;
    
    _Result = defValue;
    return _Result;
  }

  public TElCustomCryptoKeyContainer getKeyContainer()
  {
    TElCustomCryptoKeyContainer _Result;
    
    _Result = FKeyContainer;
    return _Result;
  }

  /**
   * The handle is the provider-side name.
   */
  public String getKeyHandle()
  {
    String _Result;
    
    _Result = FName;
    return _Result;
  }

  /**
   * Dispatches on the property id. The name, RSA modulus and exponent, and EC X and Y come from
   * the provider, while EC domain values come from FECParams after setECParameters. That call
   * throws 88066 when the provider's curve name is not supported. Point compression and hybrid
   * points always read as false.
   */
  public byte[] getKeyProp(byte[] id, byte[] defaultValue)
  {
    byte[] _Result;
    int i = 0;
    int valAsNum = 0;
    
    _Result = SBUtils.emptyArray();
    if (SBBufferUtils.compareContent(id, SBCryptoProv.SB_KEYPROP_ID))
      _Result = SBUtils.bytesOfString(FName);
    else if (SBBufferUtils.compareContent(id, SBCryptoProv.SB_KEYPROP_RSA_M))
      _Result = ((TElKeyVaultCryptoProvider) (FCryptoProvider)).internalGetKeyN(FName);
    else if (SBBufferUtils.compareContent(id, SBCryptoProv.SB_KEYPROP_RSA_E))
      _Result = ((TElKeyVaultCryptoProvider) (FCryptoProvider)).internalGetKeyE(FName);
    else if (SBBufferUtils.compareContent(id, SBCryptoProv.SB_KEYPROP_EC_A))
    {
      setECParameters();
      if ((FECParams.getA() != null) && (FECParams.getA().length != 0))
        _Result = SBBufferUtils.cloneArray(FECParams.getA());
    }
    else if (SBBufferUtils.compareContent(id, SBCryptoProv.SB_KEYPROP_EC_B))
    {
      setECParameters();
      if ((FECParams.getB() != null) && (FECParams.getB().length != 0))
        _Result = SBBufferUtils.cloneArray(FECParams.getB());
    }
    else if (SBBufferUtils.compareContent(id, SBCryptoProv.SB_KEYPROP_EC_COMPRESS_POINTS))
      _Result = SBCryptoProvUtils.getBufferFromBool(false);
    else if (SBBufferUtils.compareContent(id, SBCryptoProv.SB_KEYPROP_EC_CURVE))
    {
      setECParameters();
      _Result = SBBufferUtils.cloneArray(FECParams.getCurveOID());
    }
    else if (SBBufferUtils.compareContent(id, SBCryptoProv.SB_KEYPROP_EC_CURVE_INT))
    {
      setECParameters();
      i = FECParams.getCurve();
      _Result = SBCryptoProvUtils.getBufferFromInteger(i);
    }
    else if (SBBufferUtils.compareContent(id, SBCryptoProv.SB_KEYPROP_EC_FIELD_INT))
    {
      setECParameters();
      i = FECParams.getField();
      _Result = SBCryptoProvUtils.getBufferFromInteger(i);
    }
    else if (SBBufferUtils.compareContent(id, SBCryptoProv.SB_KEYPROP_EC_FIELD_TYPE_INT))
    {
      setECParameters();
      i = FECParams.getFieldType();
      _Result = SBCryptoProvUtils.getBufferFromInteger(i);
    }
    else if (SBBufferUtils.compareContent(id, SBCryptoProv.SB_KEYPROP_EC_H))
    {
      setECParameters();
      valAsNum = FECParams.getH();
      _Result = SBCryptoProvUtils.getBufferFromInteger(valAsNum);
    }
    else if (SBBufferUtils.compareContent(id, SBCryptoProv.SB_KEYPROP_EC_HYBRID_POINTS))
      _Result = SBCryptoProvUtils.getBufferFromBool(false);
    else if (SBBufferUtils.compareContent(id, SBCryptoProv.SB_KEYPROP_EC_N))
    {
      setECParameters();
      if ((FECParams.getN() != null) && (FECParams.getN().length != 0))
        _Result = SBBufferUtils.cloneArray(FECParams.getN());
    }
    else if (SBBufferUtils.compareContent(id, SBCryptoProv.SB_KEYPROP_EC_P))
    {
      setECParameters();
      if ((FECParams.getP() != null) && (FECParams.getP().length != 0))
        _Result = SBBufferUtils.cloneArray(FECParams.getP());
    }
    else if (SBBufferUtils.compareContent(id, SBCryptoProv.SB_KEYPROP_EC_SEED))
    {
      setECParameters();
      if ((FECParams.getSeed() != null) && (FECParams.getSeed().length != 0))
        _Result = SBBufferUtils.cloneArray(FECParams.getSeed());
    }
    else if (SBBufferUtils.compareContent(id, SBCryptoProv.SB_KEYPROP_EC_X))
      _Result = ((TElKeyVaultCryptoProvider) (FCryptoProvider)).internalGetKeyX(FName);
    else if (SBBufferUtils.compareContent(id, SBCryptoProv.SB_KEYPROP_EC_Y))
      _Result = ((TElKeyVaultCryptoProvider) (FCryptoProvider)).internalGetKeyY(FName);
    else if (SBBufferUtils.compareContent(id, SBCryptoProv.SB_KEYPROP_HASH_ALGORITHM))
    {
      // A hash OID is given only when FAlgorithm is 29701; detection runs once and the result
      // stays empty if no curve matched.
      if (FAlgorithm == 29701)
      {
        if (FHashAlgorithm == 32767)
          detectHashAlgorithm();
        if (FHashAlgorithm != 32767)
          _Result = SBConstants.getOIDByHashAlgorithm(FHashAlgorithm);
      }
    }
    // An id that produced an empty value, known or not, falls back to the custom properties saved
    // by setKeyProp.
    if ((_Result == null) || (_Result.length == 0))
    {
      i = FPropIds.indexOf(id);
      if (i >= 0)
        _Result = FPropValues.getItem(i);
    }
    return _Result;
  }

  public int getMode()
  {
    throw new EElKeyVaultCryptoProviderError(88066, "Feature not available");
  }

  public byte[] getValue()
  {
    throw new EElKeyVaultCryptoProviderError(88103, "Cannot access value for a non-symmetric key algorithm");
  }

  /**
   * Public key import does nothing and does not report an error, unlike importSecret.
   */
  public void importPublic(byte[] inBlob, int inBlobOffset, int inBlobSize, TElCPParameters aParameters)
  {
  }

  public void importSecret(byte[] inBlob, int inBlobOffset, int inBlobSize, TElCPParameters aParameters)
  {
    throw new EElKeyVaultCryptoProviderError(88067, "Unsupported operation");
  }

  public void persistentiate(TElCPParameters aParameters)
  {
  }

  public void prepareForEncryption(boolean useOAEP)
  {
    throw new EElKeyVaultCryptoProviderError(88066, "Unsupported feature");
  }

  public void prepareForSigning(boolean usePSS)
  {
    throw new EElKeyVaultCryptoProviderError(88066, "Unsupported feature");
  }

  /**
   * Converts a PEM EC private key into this library's encoded form. It decodes PEM to PKCS#8,
   * extracts the raw key and curve, loads them into EC key material, and re-encodes the private
   * scalar together with the public point QX/QY.
   */
  public final byte[] recodeECPrivateKeyFromPEM(String value)
  {
    byte[] _Result;
    byte[] PEM = null;
    byte[] PKCS8 = null;
    byte[] key = null;
    int curve = 0;
    TElECKeyMaterial keyMaterial = null;
    byte[] xb = null;
    byte[] yb = null;
    byte[] privateKeyBytes = null;
    
    PEM = SBUtils.bytesOfString(value);
    PKCS8 = decodeECPrivateKeyFromPEM(PEM);
    byte[][] pemRef = new byte[1][];
    ArrayHelper.initByteArrays(pemRef, 0);
    pemRef[0] = PEM;
    SBUtils.releaseArray(pemRef);
    // Empty output means no PEM header was found or decoding failed.
    if ((PKCS8 == null) || (PKCS8.length == 0))
      throw new EElKeyVaultCryptoProviderError(88070, "Invalid key format");
    byte[][] keyRef = new byte[1][];
    ArrayHelper.initByteArrays(keyRef, 0);
    curve = extractECPrivateKeyFromPKCS8(PKCS8, keyRef);
    key = keyRef[0];
    byte[][] pkcs8Ref = new byte[1][];
    ArrayHelper.initByteArrays(pkcs8Ref, 0);
    pkcs8Ref[0] = PKCS8;
    SBUtils.releaseArray(pkcs8Ref);
    // 0 means the PKCS#8 or its identifier could not be read; -1 means the algorithm or curve is
    // not one of the accepted ones.
    if (curve == 0)
      throw new EElKeyVaultCryptoProviderError(88070, "Invalid key format");
    else if (curve == -1)
      throw new EElKeyVaultCryptoProviderError(88070, "Invalid key material type");
    keyMaterial = new TElECKeyMaterial();
    try
    {
      keyMaterial.setCurve(curve);
      keyMaterial.loadSecret(key, 0, key != null ? ((int)(key.length)) : 0);
      byte[][] keyReleaseRef = new byte[1][];
      ArrayHelper.initByteArrays(keyReleaseRef, 0);
      keyReleaseRef[0] = key;
      SBUtils.releaseArray(keyReleaseRef);
      xb = keyMaterial.getQX();
      yb = keyMaterial.getQY();
      privateKeyBytes = keyMaterial.getD();
      byte[] buffer = SBUtils.emptyArray();
      int[] bufferSize = new int[] {0};
      byte[][] bufferRef = new byte[1][];
      ArrayHelper.initByteArrays(bufferRef, 0);
      bufferRef[0] = buffer;
      // The first encode into an empty buffer only sets bufferSize; the buffer is then sized and
      // the encode repeated.
      keyMaterial.encodePrivateKey(privateKeyBytes, 0, privateKeyBytes != null ? ((int)(privateKeyBytes.length)) : 0, xb, 0, xb != null ? ((int)(xb.length)) : 0, yb, 0, yb != null ? ((int)(yb.length)) : 0, curve, bufferRef, 0, bufferSize);
      buffer = bufferRef[0];
      buffer = (byte[])ArrayHelper.resizeArray(buffer, new byte[bufferSize[0]], false, true);
      byte[][] bufferRef2 = new byte[1][];
      ArrayHelper.initByteArrays(bufferRef2, 0);
      bufferRef2[0] = buffer;
      keyMaterial.encodePrivateKey(privateKeyBytes, 0, privateKeyBytes != null ? ((int)(privateKeyBytes.length)) : 0, xb, 0, xb != null ? ((int)(xb.length)) : 0, yb, 0, yb != null ? ((int)(yb.length)) : 0, curve, bufferRef2, 0, bufferSize);
      buffer = bufferRef2[0];
      // Trims to the length reported by the second encode.
      buffer = (byte[])ArrayHelper.resizeArray(buffer, new byte[bufferSize[0]], false, true);
      _Result = buffer;
      byte[][] xbRef = new byte[1][];
      ArrayHelper.initByteArrays(xbRef, 0);
      xbRef[0] = xb;
      SBUtils.releaseArray(xbRef);
      byte[][] ybRef = new byte[1][];
      ArrayHelper.initByteArrays(ybRef, 0);
      ybRef[0] = yb;
      SBUtils.releaseArray(ybRef);
      byte[][] privateKeyRef = new byte[1][];
      ArrayHelper.initByteArrays(privateKeyRef, 0);
      privateKeyRef[0] = privateKeyBytes;
      SBUtils.releaseArray(privateKeyRef);
    }
    finally
    {
      Object[] materialRef = new Object[] {keyMaterial};
      SBUtils.freeAndNil(materialRef);
      keyMaterial = (TElECKeyMaterial) materialRef[0];
    }
    return _Result;
  }

  /**
   * The value is base64 PFX data opened with an empty password. Throws 88070 when it does not load
   * and 88098 when it carries no private key; otherwise returns the key material's saved secret.
   */
  public final byte[] recodePrivateKeyFromPFX(String value)
  {
    byte[] _Result;
    byte[] PFX = null;
    TElX509Certificate pfxObject = null;
    
    PFX = SBEncoding.base64DecodeArray(value);
    pfxObject = new TElX509Certificate();
    try
    {
      if (pfxObject.loadFromBufferPFX(PFX, 0, PFX != null ? ((int)(PFX.length)) : 0, SBStrUtils.EmptyString) != 0)
        throw new EElKeyVaultCryptoProviderError(88070, "Invalid key material");
      if (!pfxObject.getPrivateKeyExists())
        throw new EElKeyVaultCryptoProviderError(88098, "Secret key not found");
      _Result = pfxObject.getKeyMaterial().saveSecret();
    }
    finally
    {
      Object[] certificateRef = new Object[] {pfxObject};
      SBUtils.freeAndNil(certificateRef);
      pfxObject = (TElX509Certificate) certificateRef[0];
    }
    return _Result;
  }

  /**
   * Loads the PEM text directly as RSA secret material. It then re-encodes modulus, public
   * exponent and private exponent in two passes: the first with an empty buffer sets
   * privateKeyLen, and the second fills a buffer of that length, which is then trimmed to the
   * final length.
   */
  public final byte[] recodeRSAPrivateKeyFromPEM(String value)
  {
    byte[] _Result;
    TSBInteger privateKeyLen = null;
    byte[] PEM = null;
    TElRSAKeyMaterial keyMaterial = null;
    byte[] buffer = null;
    byte[] modulus = null;
    byte[] exponent = null;
    byte[] privateKey = null;
    
    privateKeyLen = new TSBInteger();
    keyMaterial = new TElRSAKeyMaterial();
    try
    {
      PEM = SBUtils.bytesOfString(value);
      keyMaterial.loadSecret(PEM, 0, PEM != null ? ((int)(PEM.length)) : 0);
      byte[][] pemRef = new byte[1][];
      ArrayHelper.initByteArrays(pemRef, 0);
      pemRef[0] = PEM;
      SBUtils.releaseArray(pemRef);
      modulus = keyMaterial.getPublicModulus();
      exponent = keyMaterial.getPublicExponent();
      privateKey = keyMaterial.getPrivateExponent();
      buffer = SBUtils.emptyArray();
      privateKeyLen.value = 0;
      keyMaterial.encodePrivateKey(modulus, exponent, privateKey, buffer, privateKeyLen);
      buffer = (byte[])ArrayHelper.resizeArray(buffer, new byte[privateKeyLen.value], false, true);
      keyMaterial.encodePrivateKey(modulus, exponent, privateKey, buffer, privateKeyLen);
      buffer = (byte[])ArrayHelper.resizeArray(buffer, new byte[privateKeyLen.value], false, true);
      _Result = buffer;
      byte[][] modulusRef = new byte[1][];
      ArrayHelper.initByteArrays(modulusRef, 0);
      modulusRef[0] = modulus;
      SBUtils.releaseArray(modulusRef);
      byte[][] exponentRef = new byte[1][];
      ArrayHelper.initByteArrays(exponentRef, 0);
      exponentRef[0] = exponent;
      SBUtils.releaseArray(exponentRef);
      byte[][] privateKeyRef = new byte[1][];
      ArrayHelper.initByteArrays(privateKeyRef, 0);
      privateKeyRef[0] = privateKey;
      SBUtils.releaseArray(privateKeyRef);
    }
    finally
    {
      Object[] materialRef = new Object[] {keyMaterial};
      SBUtils.freeAndNil(materialRef);
      keyMaterial = (TElRSAKeyMaterial) materialRef[0];
    }
    return _Result;
  }

  /**
   * Returns the key to its unset state: no name, algorithm 32767, no EC parameters, no secret and
   * no custom properties. FHashAlgorithm, FTempKey and FKeyContainer keep their values.
   */
  public void reset()
  {
    FAlgorithm = 32767;
    String[] nameRef = new String[1];
    ArrayHelper.initStrings(nameRef, 0);
    nameRef[0] = FName;
    SBUtils.releaseString(nameRef);
    FName = nameRef[0];
    FPropIds.clear();
    FPropValues.clear();
    FPublicCleared = false;
    FSecretCleared = false;
    Object[] ecParamsRef = new Object[] {FECParams};
    SBUtils.freeAndNil(ecParamsRef);
    FECParams = (TElECDomainParameters) ecParamsRef[0];
    byte[][] secretRef = new byte[1][];
    ArrayHelper.initByteArrays(secretRef, 0);
    secretRef[0] = FSecret;
    SBUtils.releaseArray(secretRef);
    FSecret = secretRef[0];
  }

  public void setIV(byte[] IV)
  {
    throw new EElKeyVaultCryptoProviderError(88066, "Feature not available");
  }

  /**
   * Attributes are not stored; getKeyAttribute always returns the caller's default.
   */
  public void setKeyAttribute(byte[] AttributeID, byte[] AttributeData, boolean IsBinary)
  {
  }

  public final void setKeyContainer(TElCustomCryptoKeyContainer aContainer)
  {
    FKeyContainer = aContainer;
  }

  /**
   * SB_KEYPROP_ID renames the key, and SB_KEYPROP_EC_CURVE takes the value as a curve OID and
   * rebuilds FECParams. Any other id is added or updated in the parallel lists: a duplicate id
   * replaces the earlier value at the same index instead of adding a second entry.
   */
  public void setKeyProp(byte[] ID, byte[] value)
  {
    int i = 0;
    
    if (SBBufferUtils.compareContent(ID, SBCryptoProv.SB_KEYPROP_ID))
      FName = SBUtils.stringOfBytes(value);
    else if (SBBufferUtils.compareContent(ID, SBCryptoProv.SB_KEYPROP_EC_CURVE))
      setECParameters(value);
    else
    {
      i = FPropIds.indexOf(ID);
      if (i >= 0)
        FPropValues.setItem(i, value);
      else
      {
        FPropIds.add(ID);
        FPropValues.add(value);
      }
    }
  }

  public void setMode(int aModeValue)
  {
    throw new EElKeyVaultCryptoProviderError(88066, "Feature not available");
  }

  public void setValue(byte[] value)
  {
    throw new EElKeyVaultCryptoProviderError(88103, "Cannot access value for a non-symmetric key algorithm");
  }

  public void update(TElCPParameters aParameters)
  {
    throw new EElKeyVaultCryptoProviderError(88067, "Unsupported operation");
  }

  /**
   * Binds a class and method name through VirtualClassMethodInvoker so create can call
   * create__fpcvirtualclassmethod__ on the class passed in.
   */
  public final static class CreateInvoker extends VirtualClassMethodInvoker
  {
    public CreateInvoker(MethodRecord methodRecord)
    {
      super(methodRecord);
    }
    public CreateInvoker(Object target, String methodName, Class<?>[] metadata)
    {
      super(target, methodName, metadata);
    }
    public CreateInvoker() { super(); }
    /**
     * Passes aProvider as the only argument and casts the returned object to this key type.
     */
    public final TElKeyVaultCryptoKey invoke(TElCustomCryptoProvider aProvider)
    {
      return (TElKeyVaultCryptoKey)invokeObjectFunc(new Object[] {aProvider});
    }
  }

  static {
    // Fills the single entry of curvesToCheck before initTypedConsts runs, so getCurveByParams has
    // its curve code ready.
    ArrayHelper.loadIntArray("\0\u620c", curvesToCheck, 1);
    initTypedConsts();
  }

}
