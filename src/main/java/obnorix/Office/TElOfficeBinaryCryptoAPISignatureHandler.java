/*
 * Computes and checks an RSA PKCS#1 signature over a compound-file document. sign() hashes the
 * whole storage tree through the recursive generateSignatureHash, then hashes that digest again
 * together with the 8-byte signing time. It then either signs the result with the certificate's
 * key, or, after an initiateAsyncSign overload has called beginAsyncOperation, builds a signing
 * request whose state endAsyncOperation returns; completeAsyncSign later stores the returned
 * signature. validate() repeats the same two-stage digest through internalValidate, trying
 * FCertificate first and then FCertStorage. createCertificateInfo and loadFromCertificateInfo move
 * times, certificate and signature to and from an info record, and reset() clears it all.
 */
package obnorix.Office;

import app.crypto.support.ArrayHelper;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import java.util.Collections;
import java.util.Date;

import obnorix.Base.ArrayList;
import obnorix.Base.EElLicenseError;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBConstants;
import obnorix.Base.SBDCDef;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElCPParameters;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElDCAsyncState;
import obnorix.Base.TElDCBaseMessage;
import obnorix.Base.TElDCOperationResponseMessage;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElRSAPublicKeyCrypto;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TName;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBPublicKeyCryptoEncoding;
import obnorix.Base.TSBPublicKeyVerificationResult;
import obnorix.Base.TSBRSAPublicKeyCryptoType;
import obnorix.Base.TSBString;
import obnorix.DC.TElDCParameters;

public class TElOfficeBinaryCryptoAPISignatureHandler extends TElOfficeBinaryCustomSignatureHandler
{
  /**
   * Extra certificates that validate() tries, in index order, when FCertificate yields status
   * ordinal 3; never read by sign().
   */
  TElCustomCertStorage FCertStorage;
  /**
   * Expiry kept as a file-time integer; the getter and setter convert to and from Date, and
   * constructors and reset() set it to the file time of OA date 0.
   */
  long FExpireTime;
  /**
   * Signing time as a file-time integer; its 8-byte form is mixed into the digest, so signer and
   * validator must hold the same value.
   */
  long FSignTime;
  /**
   * Certificate whose key signs, and which validate() tries first; setCertificate and
   * sign(certificate) free the old one and install a fresh clone.
   */
  TElX509Certificate FCertificate = null;
  /**
   * Set by validate() to the certificate that gave a result other than ordinal 3; it shares that
   * object rather than cloning it.
   */
  TElX509Certificate FSignerCertificate = null;
  /**
   * A non-empty value makes sign() return at once; the async path leaves it empty until
   * completeAsyncSign fills it.
   */
  byte[] FSignature = new byte[0];
  /**
   * Set by beginAsyncOperation and cleared only by reset(), so sign() keeps building requests
   * instead of signatures until then.
   */
  boolean FAsyncMode = false;
  TElDCAsyncState FAsyncState = null;
  TElDCParameters FAsyncPars = null;
  byte[] FAsyncData = SBUtils.emptyArray();
  /**
   * Feeds the hash with the storage CLSID, then each kept stream's UTF-16LE name and content, then
   * each kept substorage's name followed by a recursive pass over it. Children are split into
   * streams and storages and sorted by TEntriesSortByPrintableName. The digest therefore does not
   * depend on directory order, and signing and validation visit entries in the same sequence.
   */
  public final void  generateSignatureHash(TElCompoundFileStorageEntry storage, TElHashFunction hash)
  {
    byte[] buf = new byte[0];
    ArrayList streams = new ArrayList();
    ArrayList storages = new ArrayList();
    try {
      TElCompoundFileCustomEntry en = storage.getFirstChild();
      while (en != null)
      {
        boolean include = true;
        if (en instanceof TElCompoundFileStorageEntry)
        {
          // The exclusion lists apply only to direct children of the root; an entry with the same
          // name deeper in the tree is still hashed.
          if (FStorage.getRootEntry() == en.getParent())
          {
            for (int i = 0; i <= SBOfficeSecurity.EXCLUDE_CRYPTOAPI_SIG_STORAGE_ENTRIES.length - 1; i++)
              if (SBCompoundFile.compareDirectoryEntryNames(SBOfficeSecurity.EXCLUDE_CRYPTOAPI_SIG_STORAGE_ENTRIES[i],
                en.getName()) == 0)
              {
                include = false;
                break;
              }
          }
          if (include)
            storages.add_2(en);
        }
        else
        {
          if (FStorage.getRootEntry() == en.getParent())
          {
            for (int i = 0; i <= SBOfficeSecurity.EXCLUDE_CRYPTOAPI_SIG_STREAM_ENTRIES.length - 1; i++)
              if (SBCompoundFile.compareDirectoryEntryNames(SBOfficeSecurity.EXCLUDE_CRYPTOAPI_SIG_STREAM_ENTRIES[i],
                en.getName()) == 0)
              {
                include = false;
                break;
              }
          }
          if (include)
            streams.add_2(en);
        }
        // The loop ends when getNextEntry returns null; an empty storage contributes only its
        // CLSID.
        en = storage.getNextEntry(en);
      }
      // Sorting both lists fixes the digest order independently of how entries are stored on disk.
      TEntriesSortByPrintableName sorter = new TEntriesSortByPrintableName();
      Collections.sort(streams, sorter);
      Collections.sort(storages, sorter);
      // The CLSID of this storage is hashed before any child name or content.
      buf = SBUtils.guidToByteArray(storage.getCLSID());
      hash.update(buf, 0, (buf == null) ? 0 : ((byte[])buf).length);
      for (int i = 0; i <= streams.getCount() - 1; i++)
      {
        TElCompoundFileStreamEntry stream = (TElCompoundFileStreamEntry)streams.getItem(i);
        // The name is hashed for every kept stream, even when its content is skipped below.
        buf = SBUtils.getBytesUTF16LEStr(stream.getName());
        hash.update(buf, 0, (buf == null) ? 0 : ((byte[])buf).length);
        // A root-level Workbook stream is digested by updateDigestForWorkbookStream rather than
        // hashed byte for byte.
        if ((FStorage.getRootEntry() == stream.getParent()) && (stream.getName().equals("Workbook")))
        {

          TElCompoundFileVirtualStream inStr = stream.getStream();
          try {
            // Rewinding to 0 makes the digest cover the whole stream even if it was read before;
            // finally closes it on error too.
            inStr.setPosition(0);
            SBOfficeSecurity.updateDigestForWorkbookStream(inStr, hash);
          }
          finally {
            inStr.close();
          }
        }
        else if ((FStorage.getRootEntry() != stream.getParent()) || !stream.getName().equals("Current User")
          || !FStorage.getRootEntry().streamExists("PowerPoint Document"))
        {

          // Reached for every other stream, except a root-level Current User stream while the root
          // also holds a PowerPoint Document stream; that one contributes only its name.
          TElCompoundFileVirtualStream inStr = stream.getStream();
          try {
            inStr.setPosition(0);
            hash.updateStream(inStr, 0);
          }
          finally {
            inStr.close();
          }
        }
      }
      for (int i = 0; i <= storages.getCount() - 1; i++)
      {
        TElCompoundFileStorageEntry substorage = (TElCompoundFileStorageEntry)storages.getItem(i);
        buf = SBUtils.getBytesUTF16LEStr(substorage.getName());
        hash.update(buf, 0, (buf == null) ? 0 : ((byte[])buf).length);
        // Recursion depth follows the nesting of storages; each substorage's name precedes its own
        // CLSID and children.
        generateSignatureHash(substorage, hash);
      }
    }
    finally
    {
      // The two lists and the work buffer are released even when hashing throws.
      Object[] streamsRef = {streams};
      SBUtils.freeAndNil(streamsRef);
      streams = (ArrayList) streamsRef[0];
      Object[] storagesRef = {storages};
      SBUtils.freeAndNil(storagesRef);
      storages = (ArrayList) storagesRef[0];
      byte[][] bufRef = new byte[1][];
      ArrayHelper.initArrayElements(bufRef, 0);
      bufRef[0] = buf;
      SBUtils.releaseArray(bufRef);
    }
  }
  
  /**
   * Turns on async mode with no parameters and empty data, then runs sign(), which then builds a
   * request instead of signing. On failure endAsyncOperation clears the parameters before the
   * exception is rethrown. On success the request state is returned, or null if sign() returned
   * early because a signature already existed.
   */
  public final TElDCAsyncState  initiateAsyncSign()
  {
    beginAsyncOperation(null, SBUtils.emptyArray());
    try
    {
      sign();
    }
    catch (Throwable e)
    {
      endAsyncOperation();
      throw e;
    }
    return endAsyncOperation();
  }
  
  @Override
  public boolean  isSignatureTypeSupported(String namespace, TSBOfficeDocumentFormat format)
  {
    boolean result = false;
    // Reports support only for format ordinal 1 combined with exactly this namespace string; every
    // other pair gives false.
    if (format.fpcOrdinal() == 1)
    {
      if (namespace.equals("urn:schemas-eldos-com:signatures"))
        result = true;
    }
    return result;
  }
  
  /**
   * Checks preconditions, fixes the signing time, builds the two-stage digest and either signs it
   * with FCertificate's key or creates a request. In both paths FCalculated becomes true, so later
   * setSignTime or setExpireTime calls throw. A second sign() after an async request throws,
   * because FSignature is still empty.
   */
  public final void  sign()
  {
    TSBString requestText = new TSBString();
    byte[] hash = new byte[0];
    byte[] signature = new byte[0];
    byte[] buf = new byte[0];
    try
    {
      // An existing signature, whether stored or loaded, makes the call a no-op.
      if ((FSignature != null) && (((byte[])FSignature).length != 0))
        return;
      if (FStorage == null)
        throw new EElOfficeSecurityError(0x000B3015, "The signature handler is not attached to a document");
      if (getIsCalculated())
        throw new EElOfficeSecurityError(0x000B3121, "Cannot sign (signature already calculated)");
      if ((FCertificate == null) || ((FCertificate.getPublicKeyAlgorithm()
        != 0) && (FCertificate.getPublicKeyAlgorithm()
        != 12) && (FCertificate.getPublicKeyAlgorithm()
        == 11)))
        throw new EElOfficeSecurityError(0x000B311F, "No certificate");
      if (FStorage.getRootEntry().streamExists("\tDRMContent"))
        throw new EElOfficeSecurityError(0x000B3122, "Cannot sign protected document");
      if (SBOffice.isSharedWorkbook(FStorage))
        throw new EElOfficeSecurityError(0x000B3018, "Cannot sign shared workbook");
      // The current UTC time replaces the sign time only while it still equals the empty date
      // value, so a time set earlier is kept.
      if (SBDateUtils.dateTimeEquals(getSignTime(), SBDateUtils.emptyDateTime()))
        setSignTime(SBDateUtils.utcNow());
      // Hash algorithm 28930 must match setHashAlgorithm below and internalValidate, or
      // verification fails.
      TElHashFunction hashObj = new TElHashFunction(28930, 
        (TElCPParameters) null, FCryptoProviderManager, (TElCustomCryptoProvider) null);
      try
      {
        // Stage one hashes the document tree; the finished digest is then rehashed with the time
        // bytes to give the value that is signed.
        generateSignatureHash(FStorage.getRootEntry(), hashObj);
        hash = hashObj.finish();
        hashObj.reset();
        hashObj.update(hash, 0, (hash == null) ? 0 : ((byte[])hash).length);
        // append the signing time to the digest
        buf = (byte[])ArrayHelper.resizeArray(buf, new byte[8], false, true);
        byte[][] bufRef = new byte[1][];
        ArrayHelper.initArrayElements(bufRef, 0);
        bufRef[0] = buf;
        // Writes FSignTime as 8 bytes at offset 0 in the byte order defined by int64ToBuffer.
        SBOfficeBinaryCore.int64ToBuffer(bufRef, 0, FSignTime);
        buf = bufRef[0];
        hashObj.update(buf, 0, (buf == null) ? 0 : ((byte[])buf).length);
        hash = hashObj.finish();
      }
      finally
      {
        Object[] hashObjRef = {hashObj};
        SBUtils.freeAndNil(hashObjRef);
        hashObj = (TElHashFunction) hashObjRef[0];
      }
      if (!FAsyncMode)
      {
        TElRSAPublicKeyCrypto crypto = new TElRSAPublicKeyCrypto(TByteArrayConst.assign_2(SBConstants.SB_OID_RSAENCRYPTION),
          FCryptoProviderManager, null);
        try
        {
          crypto.setKeyMaterial(FCertificate.getKeyMaterial());
          crypto.setInputEncoding(TSBPublicKeyCryptoEncoding.pkeBinary);
          crypto.setOutputEncoding(TSBPublicKeyCryptoEncoding.pkeBinary);
          crypto.setInputIsHash(true);
          crypto.setHashAlgorithm(28930);
          crypto.setUseAlgorithmPrefix(true);
          crypto.setCryptoType(TSBRSAPublicKeyCryptoType.rsapktPKCS1);
          // The first call passes zero output length to learn the size needed. The buffer is
          // resized to it, signed into, then trimmed to the length actually written.
          int len = crypto.signDetached(hash, 0, (hash == null) ? 0 : ((byte[])hash).length, 
            signature, 0, 0);
          signature = (byte[])ArrayHelper.resizeArray(signature, new byte[len], false, true);
          len = crypto.signDetached(hash, 0, (hash == null) ? 0 : ((byte[])hash).length, 
            signature, 0, signature.length);
          signature = (byte[])ArrayHelper.resizeArray(signature, new byte[len], false, true);
          FSignature = signature;
        }
        finally
        {
          Object[] cryptoRef = {crypto};
          SBUtils.freeAndNil(cryptoRef);
          crypto = (TElRSAPublicKeyCrypto) cryptoRef[0];
        }
      }
      else
      {
        // The request carries the finished digest, FAsyncData and FAsyncPars; FSignature is
        // emptied so completeAsyncSign can supply the result.
        FAsyncState = SBDCDef.defaultDCRequestFactory().createPKCS1SignRequest("MainOperation", 
          hash, 28930, false, FAsyncData, FAsyncPars, requestText);
        FSignature = SBUtils.emptyArray();
      }
      FCalculated = true;
    }
    finally
    {
      // Temporary arrays are released on both the success and the exception path.
      byte[][] hashRef = new byte[1][];
      ArrayHelper.initArrayElements(hashRef, 0);
      hashRef[0] = hash;
      SBUtils.releaseArray(hashRef);
      byte[][] signatureRef = new byte[1][];
      ArrayHelper.initArrayElements(signatureRef, 0);
      signatureRef[0] = signature;
      SBUtils.releaseArray(signatureRef);
      byte[][] bufRef = new byte[1][];
      ArrayHelper.initArrayElements(bufRef, 0);
      bufRef[0] = buf;
      SBUtils.releaseArray(bufRef);
    }
  }
  
  /**
   * Both times start as the file time of OA date 0, the same value reset() restores.
   */
  public TElOfficeBinaryCryptoAPISignatureHandler()
  {
    super();
    FSignTime = SBDateUtils.dateTimeToFileTime(SBDateUtils.dateTimeFromOADate(0));
    FExpireTime = SBDateUtils.dateTimeToFileTime(SBDateUtils.dateTimeFromOADate(0));
  }
  
  public TElOfficeBinaryCryptoAPISignatureHandler(TSBBaseObject owner)
  {
    super(owner);
    FSignTime = SBDateUtils.dateTimeToFileTime(SBDateUtils.dateTimeFromOADate(0));
    FExpireTime = SBDateUtils.dateTimeToFileTime(SBDateUtils.dateTimeFromOADate(0));
  }
  
  /**
   * As initiateAsyncSign(), but installs a clone of the given certificate first through
   * sign(certificate).
   */
  public final TElDCAsyncState  initiateAsyncSign(TElX509Certificate certificate)
  {
    beginAsyncOperation(null, SBUtils.emptyArray());
    try
    {
      sign(certificate);
    }
    catch (Throwable e)
    {
      endAsyncOperation();
      throw e;
    }
    return endAsyncOperation();
  }
  
  /**
   * Runs the same early checks as sign() before touching FCertificate, so a call that is refused
   * keeps the old certificate. The argument must not be null, and is cloned rather than stored.
   */
  public final void  sign(TElX509Certificate certificate)
  {
    if ((FSignature != null) && (((byte[])FSignature).length != 0))
      return;
    if (FStorage == null)
      throw new EElOfficeSecurityError(0x000B3015, "The signature handler is not attached to a document");
    if (getIsCalculated())
      throw new EElOfficeSecurityError(0x000B3121, "Cannot sign (signature already calculated)");
    Object[] certificateRef = {FCertificate};
    SBUtils.freeAndNil(certificateRef);
    FCertificate = (TElX509Certificate) certificateRef[0];
    FCertificate = new TElX509Certificate(null);
    certificate.clone(FCertificate, true);
    sign();
  }
  
  /**
   * Async signing with the given certificate and request data; the data is stored through
   * beginAsyncOperation.
   */
  public final TElDCAsyncState  initiateAsyncSign(TElX509Certificate certificate, byte[] localAsyncData)
  {
    beginAsyncOperation(null, localAsyncData);
    try
    {
      sign(certificate);
    }
    catch (Throwable e)
    {
      endAsyncOperation();
      throw e;
    }
    return endAsyncOperation();
  }
  
  /**
   * Async signing with caller parameters passed into the request and empty data.
   */
  public final TElDCAsyncState  initiateAsyncSign(TElDCParameters localAsyncPars)
  {
    beginAsyncOperation(localAsyncPars, SBUtils.emptyArray());
    try
    {
      sign();
    }
    catch (Throwable e)
    {
      endAsyncOperation();
      throw e;
    }
    return endAsyncOperation();
  }
  
  /**
   * Async signing with caller parameters and a certificate clone installed before the request is
   * built.
   */
  public final TElDCAsyncState  initiateAsyncSign(TElDCParameters localAsyncPars, TElX509Certificate certificate)
  {
    beginAsyncOperation(localAsyncPars, SBUtils.emptyArray());
    try
    {
      sign(certificate);
    }
    catch (Throwable e)
    {
      endAsyncOperation();
      throw e;
    }
    return endAsyncOperation();
  }
  
  /**
   * Async signing with all three inputs: parameters, certificate clone and request data.
   */
  public final TElDCAsyncState  initiateAsyncSign(TElDCParameters localAsyncPars, TElX509Certificate certificate, byte[] localAsyncData)
  {
    beginAsyncOperation(localAsyncPars, localAsyncData);
    try
    {
      sign(certificate);
    }
    catch (Throwable e)
    {
      endAsyncOperation();
      throw e;
    }
    return endAsyncOperation();
  }
  
  /**
   * Async signing with parameters and data but the certificate already set.
   */
  public final TElDCAsyncState  initiateAsyncSign(TElDCParameters localAsyncPars, byte[] localAsyncData)
  {
    beginAsyncOperation(localAsyncPars, localAsyncData);
    try
    {
      sign();
    }
    catch (Throwable e)
    {
      endAsyncOperation();
      throw e;
    }
    return endAsyncOperation();
  }
  
  /**
   * Async signing with request data only; parameters stay null.
   */
  public final TElDCAsyncState  initiateAsyncSign(byte[] localAsyncData)
  {
    beginAsyncOperation(null, localAsyncData);
    try
    {
      sign();
    }
    catch (Throwable e)
    {
      endAsyncOperation();
      throw e;
    }
    return endAsyncOperation();
  }
  
  /**
   * Builds a reflective invocation of create__fpcvirtualclassmethod__ on factoryClass, deep-copies
   * it into a fresh invoker and returns the handler it produces.
   */
  public static TElOfficeBinaryCryptoAPISignatureHandler create(Class factoryClass) {
    ClassMethodInvocation invocation = new ClassMethodInvocation();
    new ClassMethodInvocation(factoryClass, "create__fpcvirtualclassmethod__", new Class[] {Class.class}).fpcDeepCopy(invocation);
    return invocation.invoke();
  }
  
  /**
   * Returns a handler made with the no-argument constructor.
   */
  public static TElOfficeBinaryCryptoAPISignatureHandler create__fpcvirtualclassmethod__(Class factoryClass) {
    return new TElOfficeBinaryCryptoAPISignatureHandler();
  }
  
  public static void fpc_init_typed_consts_helper()
    {
  
    }
  
    
    static
    {
      fpc_init_typed_consts_helper();
  }
  
  /**
   * reset() runs first so the certificate and async state are freed before the signature array is
   * released and the base class is destroyed.
   */
  @Override
  public void  Destroy()
  {
    reset();
    byte[][] signatureRef = new byte[1][];
    ArrayHelper.initArrayElements(signatureRef, 0);
    signatureRef[0] = FSignature;
    SBUtils.releaseArray(signatureRef);
    FSignature = signatureRef[0];
    super.Destroy();
  }
  
  /**
   * Sets the fields sign() reads in async mode. FAsyncState is cleared so that, if sign() returns
   * early, endAsyncOperation returns null rather than an old request.
   */
  public final void  beginAsyncOperation(TElDCParameters localAsyncPars, byte[] localAsyncData)
  {
    FAsyncMode = true;
    FAsyncPars = localAsyncPars;
    FAsyncState = null;
    FAsyncData = SBBufferUtils.cloneArray(localAsyncData);
  }
  
  /**
   * Takes the operation result from the first response message found in the state as the
   * signature; a state without one raises an error. FCalculated is not checked here.
   */
  @Override
  public void  completeAsyncSign(TElDCAsyncState asyncState)
  {
    TElDCBaseMessage baseMessage = asyncState.findMessageByType(TElDCOperationResponseMessage.class);
    if (baseMessage == null)
      throw new EElOfficeSecurityError(0x000B3148, "Bad asynchronous operation state");
    FSignature = ((TElDCOperationResponseMessage)baseMessage).getOperationResult();
  }
  
  /**
   * Calls sign() first if nothing is calculated yet, then copies times, certificate data and
   * signature into a new record. The hash identifier 32771 is the one loadFromCertificateInfo
   * insists on. FCertificate must be set.
   */
  @Override
  public TElOfficeCertificateInfo  createCertificateInfo()
  {
    if (!getIsCalculated())
      sign();
    TElOfficeCertificateInfo result = new TElOfficeCertificateInfo();
    result.setExpireTime(FExpireTime);
    result.setSignTime(FSignTime);
    result.setAlgIDHash(32771);
    result.setEncodedCertificate((byte[])SBBufferUtils.cloneArray(FCertificate.getCertificateBinary()));
    result.setSignature(FSignature);
    result.setSerialNumber(FCertificate.getSerialNumber());
    result.setIssuerBlob(FCertificate.writeIssuer());
    // One TName is reused: it first receives the subject, whose common name becomes the signer
    // name, then the issuer.
    TName name = new TName();
    FCertificate.getSubjectName().fpcDeepCopy(name);
    result.setSignerName(name.CommonName);
    FCertificate.getIssuerName().fpcDeepCopy(name);
    result.setIssuerName(name.CommonName);
    return result;
  }
  
  /**
   * Clears only the parameters; FAsyncMode and FAsyncData stay until reset().
   */
  public final TElDCAsyncState  endAsyncOperation()
  {
    FAsyncPars = null;
    return FAsyncState;
  }
  
  public TElCustomCertStorage  getCertStorage()
  {
    return FCertStorage;
  }
  
  public void  setCertStorage(TElCustomCertStorage value)
  {
    FCertStorage = value;
  }
  
  public TElX509Certificate  getCertificate()
  {
    return FCertificate;
  }
  
  /**
   * Passing the current object leaves it untouched; any other value frees the old certificate and
   * stores a clone, and null is not accepted. This is allowed even after the signature is
   * calculated.
   */
  public final void  setCertificate(TElX509Certificate value)
  {
    if (FCertificate != value)
    {
      Object[] certificateRef = {FCertificate};
      SBUtils.freeAndNil(certificateRef);
      FCertificate = (TElX509Certificate) certificateRef[0];
      FCertificate = new TElX509Certificate(null);
      value.clone(FCertificate, true);
    }
  }
  
  public final Date  getExpireTime()
  {
    Date result = null;
    result = SBDateUtils.fileTimeToDateTime(FExpireTime);
    return result;
  }
  
  /**
   * Expiry becomes read-only once a signature is calculated.
   */
  public final void  setExpireTime(Date value)
  {
    if (getIsCalculated())
      throw new EElOfficeSecurityError(0x000B3118, "Cannot modify signature properties (signature already calculated)");
    FExpireTime = SBDateUtils.dateTimeToFileTime(value);
  }
  
  public TElCustomCertStorage  getIntermediateCertificatesStorage()
  {
    return FIntermediateCertificatesStorage;
  }
  
  @Override
  public String  getName()
  {
    return "Binary CryptoAPI Digital Signature";
  }
  
  public final Date  getSignTime()
  {
    Date result = null;
    result = SBDateUtils.fileTimeToDateTime(FSignTime);
    return result;
  }
  
  /**
   * Sign time becomes read-only once calculated, since it is part of the signed digest.
   */
  public final void  setSignTime(Date value)
  {
    if (getIsCalculated())
      throw new EElOfficeSecurityError(0x000B3118, "Cannot modify signature properties (signature already calculated)");
    FSignTime = SBDateUtils.dateTimeToFileTime(value);
  }
  
  public TElX509Certificate  getSignerCertificate()
  {
    return FSignerCertificate;
  }
  
  /**
   * Recomputes the same two-stage digest as sign() from the current document and FSignTime. It
   * verifies FSignature with the given certificate's key, using the same hash and PKCS#1 settings.
   */
  public final TSBOfficeBinarySignatureValidationStatus  internalValidate(TElX509Certificate certificate)
  {
    TSBOfficeBinarySignatureValidationStatus result = TSBOfficeBinarySignatureValidationStatus.bsvsUnknown;
    byte[] hash = new byte[0];
    byte[] signTime = new byte[0];
    TSBPublicKeyVerificationResult validationResult = TSBPublicKeyVerificationResult.pkvrSuccess;
    TElHashFunction hashObj = new TElHashFunction(28930, 
      (TElCPParameters) null, FCryptoProviderManager, (TElCustomCryptoProvider) null);
    TElRSAPublicKeyCrypto crypto = new TElRSAPublicKeyCrypto(2, 
      FCryptoProviderManager, null);
    try
    {
      generateSignatureHash(FStorage.getRootEntry(), hashObj);
      hash = hashObj.finish();
      hashObj.reset();
      hashObj.update(hash, 0, (hash == null) ? 0 : ((byte[])hash).length);
      signTime = (byte[])ArrayHelper.resizeArray(signTime, new byte[8], false, true);
      byte[][] signTimeRef = new byte[1][];
      ArrayHelper.initArrayElements(signTimeRef, 0);
      signTimeRef[0] = signTime;
      SBOfficeBinaryCore.int64ToBuffer(signTimeRef, 0, FSignTime);
      signTime = signTimeRef[0];
      hashObj.update(signTime, 0, (signTime == null) ? 0 : ((byte[])signTime).length);
      hash = hashObj.finish();
      crypto.setKeyMaterial(certificate.getKeyMaterial());
      crypto.setInputEncoding(TSBPublicKeyCryptoEncoding.pkeBinary);
      crypto.setOutputEncoding(TSBPublicKeyCryptoEncoding.pkeBinary);
      crypto.setInputIsHash(true);
      crypto.setHashAlgorithm(28930);
      crypto.setUseAlgorithmPrefix(true);
      crypto.setCryptoType(TSBRSAPublicKeyCryptoType.rsapktPKCS1);
      validationResult = crypto.verifyDetached(hash, 0, (hash == null) ? 0 : ((byte[])hash).length, 
        FSignature, 0, (FSignature == null) ? 0 : ((byte[])FSignature).length);
      // Ordinal 0 maps to valid and 2 to no certificate; every other verification result counts as
      // an invalid signature.
      switch (validationResult.fpcOrdinal())
      {
        case 0:
          result = TSBOfficeBinarySignatureValidationStatus.bsvsValid;
          break;
        case 2:
        {
          result = TSBOfficeBinarySignatureValidationStatus.bsvsNoCertificate;
          break;
        }
        default:
        {
          result = TSBOfficeBinarySignatureValidationStatus.bsvsInvalidSignature;
          break;
        }
      }
    }
    finally
    {
      Object[] cryptoRef = {crypto};
      SBUtils.freeAndNil(cryptoRef);
      crypto = (TElRSAPublicKeyCrypto) cryptoRef[0];
      Object[] hashObjRef = {hashObj};
      SBUtils.freeAndNil(hashObjRef);
      hashObj = (TElHashFunction) hashObjRef[0];
      byte[][] signTimeRef = new byte[1][];
      ArrayHelper.initArrayElements(signTimeRef, 0);
      signTimeRef[0] = signTime;
      SBUtils.releaseArray(signTimeRef);
      byte[][] hashRef = new byte[1][];
      ArrayHelper.initArrayElements(hashRef, 0);
      hashRef[0] = hash;
      SBUtils.releaseArray(hashRef);
    }
    return result;
  }
  
  /**
   * A certificate is loaded only when the record holds a non-empty one, otherwise the previous
   * FCertificate is kept. Both times are copied before the hash check, so a record with the wrong
   * identifier changes the times but not the signature.
   */
  @Override
  public void  loadFromCertificateInfo(TElOfficeCertificateInfo certificateInfo, TElCompoundFileStreamEntry stream)
  {
    super.loadFromCertificateInfo(certificateInfo, stream);
    if ((certificateInfo.getEncodedCertificate() != null) && (((byte[])certificateInfo.getEncodedCertificate()).length
      > 0))
    {
      FCertificate = new TElX509Certificate(null);
      FCertificate.loadFromBuffer(certificateInfo.getEncodedCertificate(), 0, 
        (certificateInfo.getEncodedCertificate() == null) ? 0 : ((byte[])certificateInfo.getEncodedCertificate()).length);
    }
    FExpireTime = certificateInfo.getExpireTime();
    FSignTime = certificateInfo.getSignTime();
    if (certificateInfo.getAlgIDHash() != 32771)
      throw new EElOfficeSecurityError(0x000B3108, "Invalid hash algorithm");
    FSignature = certificateInfo.getSignature();
  }
  
  /**
   * Returns every field this class owns to its constructor state and leaves async mode, so the
   * next sign() signs directly.
   */
  @Override
  public void  reset()
  {
    super.reset();
    Object[] certificateRef = {FCertificate};
    SBUtils.freeAndNil(certificateRef);
    FCertificate = (TElX509Certificate) certificateRef[0];
    FSignTime = SBDateUtils.dateTimeToFileTime(SBDateUtils.dateTimeFromOADate(0));
    FExpireTime = SBDateUtils.dateTimeToFileTime(SBDateUtils.dateTimeFromOADate(0));
    FSignature = new byte[0];
    FAsyncMode = false;
    FAsyncState = null;
    FAsyncPars = null;
    FAsyncData = SBUtils.emptyArray();
  }
  
  /**
   * After the license check it needs an attached, calculated handler. An empty signature is
   * invalid without hashing, and no certificate gives no-certificate. FCertificate is tried first;
   * only a result of ordinal 3 moves on to FCertStorage.
   */
  public final TSBOfficeBinarySignatureValidationStatus  validate()
  {
    TSBOfficeBinarySignatureValidationStatus result = TSBOfficeBinarySignatureValidationStatus.bsvsUnknown;
    SBUtils.checkLicenseKey();
    if ((SBUtils.swSLicenseKeySet()) && (!SBUtils.swSPackageIncluded(21)))
      throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");
    if (FStorage == null)
      throw new EElOfficeSecurityError(0x000B3015, "The signature handler is not attached to a document");
    if (!getIsCalculated())
      throw new EElOfficeSecurityError(0x000B3123, "Cannot validate (signature is not calculated)");
    if ((FSignature == null) || (((byte[])FSignature).length == 0))
    {
      result = TSBOfficeBinarySignatureValidationStatus.bsvsInvalidSignature;
      return result;
    }
    if (FCertificate != null)
    {
      result = internalValidate(FCertificate);
      if (result.fpcOrdinal() != 3)
      {
        FSignerCertificate = FCertificate;
        return result;
      }
    }
    else
    {
      result = TSBOfficeBinarySignatureValidationStatus.bsvsNoCertificate;
      return result;
    }
    // status ordinal 3: retry with the other certificates from FCertStorage
    if (FCertStorage == null)
      return result;
    for (int i = 0; i <= FCertStorage.getCount() - 1; i++)
    {
      // Skips the very object already tried as FCertificate; an equal but separate copy is still
      // checked.
      if (FCertStorage.getCertificate(i) == FCertificate)
        continue;
      result = internalValidate(FCertStorage.getCertificate(i));
      // The first certificate with a result other than ordinal 3 wins. If every one gives 3, that
      // status is returned and FSignerCertificate keeps its earlier value.
      if (result.fpcOrdinal() != 3)
      {
        FSignerCertificate = FCertStorage.getCertificate(i);
        break;
      }
    }
    return result;
  }
  /**
   * Typed wrapper over VirtualClassMethodInvoker; invoke() calls the target with an empty argument
   * array and casts the result to this handler type.
   */
  public static final class ClassMethodInvocation extends VirtualClassMethodInvoker {
    
    public ClassMethodInvocation(MethodRecord givenInvocation) {
      super(givenInvocation);
    }

    public ClassMethodInvocation(Object object, String methodName, Class[] paramTypes) {
      super(object, methodName, paramTypes);
    }

    public ClassMethodInvocation() {
    }
    
    public final TElOfficeBinaryCryptoAPISignatureHandler invoke() {
      return (TElOfficeBinaryCryptoAPISignatureHandler)invokeObjectFunc(new Object[]{});
    }
    
    
  }
  
}
