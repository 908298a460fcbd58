package obnorix.PKI;
import app.crypto.support.DestructibleObject;
import app.crypto.support.ArrayHelper;

import java.util.Date;

import obnorix.Base.ArrayList;
import obnorix.Base.IElPKCS7SignedDataCommon;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBConstants;
import obnorix.Base.SBUtils;
import obnorix.Base.TElAbstractCRL;
import obnorix.Base.TElCertificateLookup;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElCustomTSPClient;
import obnorix.Base.TElDCAsyncState;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElMemoryCRLStorage;
import obnorix.Base.TElOCSPResponse;
import obnorix.Base.TElPKCS7Attributes;
import obnorix.Base.TElPKCS7Signer;
import obnorix.Base.TElTSPReply;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBCMSAdvancedSignatureValidity;
import obnorix.Base.TSBCMSCertificateNeededEvent;
import obnorix.Base.TSBCertificateValidity;
import obnorix.Base.TSBDCAsyncSignMethod;
import obnorix.Base.TSBProgressEvent;
import obnorix.DC.TElDCParameters;

public class TElCMSSignature extends DestructibleObject 
{
  protected TSBCMSBeforeSignEvent FOnBeforeSign = new TSBCMSBeforeSignEvent();
  protected TSBCMSBeforeVerifyEvent FOnBeforeVerify = new TSBCMSBeforeVerifyEvent();
  protected TSBCMSCertificateNeededEvent FOnCertificateNeeded = new TSBCMSCertificateNeededEvent();
  protected TSBCMSCertificateTrustedEvent FOnIsCertificateTrusted = new TSBCMSCertificateTrustedEvent();
  protected TSBProgressEvent FOnProgress = new TSBProgressEvent();
  protected TSBCMSCRLNeededEvent FOnCRLNeeded = new TSBCMSCRLNeededEvent();
  protected TSBCMSOCSPResponseNeededEvent FOnOCSPResponseNeeded = new TSBCMSOCSPResponseNeededEvent();
  protected TSBCMSItemValidatedEvent FOnItemValidated = new TSBCMSItemValidatedEvent();
  protected TElPKCS7Signer FPKCS7Signer;
  protected DestructibleObject FSubject;
  protected boolean FDestroyPKCS7Signer;
  protected TSBCMSSignatureState FState;
  protected int FPublicKeyAlgorithm;
  protected java.util.Date FSigningTime;
  protected byte[] FContentType;
  protected TElCMSSignaturePolicy FSignaturePolicy;
  protected TElCMSSigningCertificate FSigningCertificate;
  protected TElCMSContentHints FContentHints;
  protected byte[] FContentIdentifier;
  protected TElCMSContentReference FContentReference;
  protected TElCMSCommitmentTypeIndication FCommitmentTypeIndication;
  protected TElCMSSignerLocation FSignerLocation;
  protected TElCMSCertificateRefs FCertificateRefs;
  protected TElCustomCertStorage FCertificateValues;
  protected TElCMSRevocationRefs FRevocationRefs;
  protected ArrayList FCountersignatures;
  protected ArrayList FTimestamps;
  protected ArrayList FContentTimestamps;
  protected ArrayList FValidationTimestamps;
  protected TElPKCS7Attributes FCustomSignedAttributes;
  protected TElPKCS7Attributes FCustomUnsignedAttributes;
  protected TElCMSRevocationValues FRevocationValues;
  protected TElCMSSignerAttributes FSignerAttributes;
  protected TElCMSSignaturePolicyStore FSignaturePolicyStore;
  protected String FMimeType;
  protected boolean FUsePSS;
  protected boolean FUseCachedDigests;
  protected int FFingerprintAlgorithm;
  protected TElCustomCertStorage FInternalCertStorage;
  protected TElCustomCertStorage FInternalTrustedCertStorage;
  protected byte[] FMessageDigest;
  protected boolean FAuthenticodeMode;
  protected boolean FLiberalMode;
  protected boolean FPreserveUnsignedAttributes;
  protected TSBCMSAdvancedSignatureValidity FLastValidationResult;
  protected int FSigningOptions;
  protected TElCustomCertStorage FValCertificates;
  protected TElMemoryCRLStorage FValCRLs;
  protected ArrayList FValOCSPs;
  protected TSBCertificateValidity FValLastValidity;
  protected int FValLastReason;
  protected String FValLastLog;

  static
  {
    fpc_init_typed_consts_helper();
  }

  public static final void doValidateItem(SBCMSNestedVars ctx, TSBCMSItemType itemType, 
	  DestructibleObject item, 
	  TSBBoolean valid)
  {
    // Validation results are reported only when a handler is attached. Otherwise the call does
    // nothing.
    TSBCMSItemValidatedEvent veHandler = ctx.ItemValidatedHandler;
    if (veHandler.method.method != null)
      veHandler.invoke(ctx.self, itemType, item, valid);
  }
  
  public TElCMSSignature()
  {
  }
  
  public final int addContentTimestamp(TElCustomTSPClient tspClient)
  {
    TElTSPReply reply = new TElTSPReply();
    byte[] digest = new byte[0];
    if (1L - (SBUtils.getTimeLen() & 0xffffffffL) != 0L)
      SBCMS.tickCounter();
    try {
      // walk up the countersignature chain to the signed message
      DestructibleObject owner = FSubject;
      while (!(owner instanceof TElSignedCMSMessage)) {
        if (owner instanceof TElCMSSignature)
          owner = ((TElCMSSignature) owner).FSubject;
        if (owner == null)
          break;
      }
      if (owner == null)
        throw new EElCMSError(9251, "No signed data found");
      
      TElHashFunction hashFunction = new TElHashFunction(tspClient.getHashAlgorithm(), (TElCustomCryptoProvider) null);
      try {
        TElCMSContent content = ((TElSignedCMSMessage) owner).FContent;
        // The csoUsePlainContentForTimestampHashes option decides which form of the content is
        // hashed for the content timestamp.
        addToDigest(hashFunction, content, 
          (getSigningOptions() & SBCMS.csoUsePlainContentForTimestampHashes) == 
          SBCMS.csoUsePlainContentForTimestampHashes);
        digest = hashFunction.finish();
      } finally {
        SBUtils.freeAndNil(new Object[] {hashFunction});
      }
      
      int errorCode = tspClient.timestamp(digest, reply);
      if (errorCode != 0)
        throw new EElCMSError(9265, errorCode, "Failed to timestamp signature (error %d)", errorCode);
      
      byte[] replyCMS = reply.ReplyCMS;
      // An empty reply without an error code adds nothing and returns -1 rather than throwing.
      if (replyCMS != null && replyCMS.length > 0) {
        TElCMSTimestamp timestamp = new TElCMSTimestamp(this, reply.ReplyCMS);
        timestamp.FTimestampType = TSBCMSTimestampType.cvtContent;
        return FContentTimestamps.addItem(timestamp);
      }
      return -1;
    } finally {
      byte[][] digestRef = new byte[1][];
      ArrayHelper.initElements(digestRef, 0);
      digestRef[0] = digest;
      SBUtils.releaseArray(digestRef);
    }
  }
  
  public final int addCountersignature()
  {
    // The countersignature's subject is this signature. The content-type attribute is switched off
    // because CMS forbids it in countersignature signed attributes.
    TElCMSSignature countersignature = new TElCMSSignature(this);
    countersignature.setSigningOptions(countersignature.getSigningOptions() & ~SBCMS.csoInsertContentType);
    return FCountersignatures.addItem(countersignature);
  }
  
  public final int addTimestamp(TElCustomTSPClient tspClient)
  {
    TElTSPReply reply = new TElTSPReply();
    byte[] digest = new byte[0];
    byte[] encryptedDigest = new byte[0];
    if (1L - (SBUtils.getTimeLen() & 0xffffffffL) != 0L)
      SBCMS.tickCounter();
    // A signature timestamp covers the signature value, so this signature's state must have
    // ordinal 0 before one can be added. The same test is applied to the parent in internalSign.
    if (getState().fpcOrdinal() != 0)
      throw new EElCMSError(9251, "No signed data found");
    
    int index;
    try {
      TElHashFunction hashFunction = new TElHashFunction(tspClient.getHashAlgorithm(), (TElCustomCryptoProvider) null);
      try {
        // Only the encrypted digest (the signature value) is hashed, never the content. This is
        // the input that a signature timestamp token covers.
        encryptedDigest = SBBufferUtils.cloneArray(FPKCS7Signer.getEncryptedDigest());
        hashFunction.update(encryptedDigest, 0, encryptedDigest != null ? encryptedDigest.length : 0);
        digest = hashFunction.finish();
      } finally {
        SBUtils.freeAndNil(new Object[] {hashFunction});
      }
      
      int errorCode = tspClient.timestamp(digest, reply);
      if (errorCode != 0)
        throw new EElCMSError(9265, errorCode, "Failed to timestamp signature (error %d)", errorCode);
      
      byte[] replyCMS = reply.ReplyCMS;
      if (replyCMS != null && replyCMS.length > 0) {
        TElCMSTimestamp timestamp = new TElCMSTimestamp(this, reply.ReplyCMS);
        index = FTimestamps.addItem(timestamp);
      } else {
        index = -1;
      }
    } finally {
      byte[][] encryptedDigestRef = new byte[1][];
      ArrayHelper.initElements(encryptedDigestRef, 0);
      encryptedDigestRef[0] = encryptedDigest;
      SBUtils.releaseArray(encryptedDigestRef);
      byte[][] digestRef = new byte[1][];
      ArrayHelper.initElements(digestRef, 0);
      digestRef[0] = digest;
      SBUtils.releaseArray(digestRef);
    }
    return index;
  }
  
  public final byte[] calculateDigest(TElCMSContent content)
  {
    byte[] hashBuffer = new byte[0];
    byte[] readBuffer = new byte[0];
    byte[] result;
    if (!content.getContentIsHash()) {
      int hashAlgorithm = SBConstants.getHashAlgorithmByOID(FPKCS7Signer.getDigestAlgorithm());
      // If the OID is not found as a hash algorithm, it is tried as a signature algorithm and
      // mapped to its hash. If both lookups fail, the raw OID is passed to TElHashFunction below.
      if (hashAlgorithm == 32767) {
        hashAlgorithm = SBConstants.getSigAlgorithmByOID(FPKCS7Signer.getDigestAlgorithm());
        if (hashAlgorithm != 32767)
          hashAlgorithm = SBConstants.getHashAlgorithmBySigAlgorithm(hashAlgorithm);
      }
      
      // reuse a precomputed hash if the content already has one for this algorithm
      int stop = content.getKnownHashCount() - 1;
      if (stop >= 0) {
        int idx = -1;
        do {
          idx++;
          if (content.getKnownHashes(idx).getHashAlgorithm() == hashAlgorithm)
            return SBBufferUtils.cloneArray(content.getKnownHashes(idx).getHashValue());
        } while (stop > idx);
      }
      
      // Reads in 65536-byte chunks. The buffer is passed to releaseArray even if hashing or a
      // progress callback throws.
      byte[] buffer = (byte[]) ArrayHelper.setLength(readBuffer, new byte[65536], false, true);
      try {
        if (!doProgress(content.getSize(), 0L))
          raiseCancelledByUserException();
        
        TElHashFunction hashFunction;
        if (hashAlgorithm == 32767)
          hashFunction = new TElHashFunction((byte[]) FPKCS7Signer.getDigestAlgorithm(), 
            (TElCustomCryptoProvider) null);
        else
          hashFunction = new TElHashFunction(hashAlgorithm, (TElCustomCryptoProvider) null);
        
        boolean firstChunkDone = false;
        try {
          long position = 0L;
          while (content.getSize() > position) {
            int read = content.read(buffer, 0, buffer != null ? buffer.length : 0, position);
            if (!FAuthenticodeMode || firstChunkDone) {
              hashFunction.update(buffer, 0, read);
            } else {
              // in Authenticode mode the leading DER tag and length of the content are not hashed
              int headerLen = 2;
              if (read >= 2) {
                int lengthByte = buffer[1] & 0xff;
                if (lengthByte > 128) {
                  lengthByte -= 128;
                  headerLen = lengthByte & 0xff;
                  if (headerLen <= 4)
                    headerLen += 2;
                  else
                    headerLen = 0;
                }
              } else {
                headerLen = 0;
              }
              if (read > headerLen)
                hashFunction.update(buffer, headerLen, read - headerLen);
              firstChunkDone = true;
            }
            position += (long) read;
            if (!doProgress(content.getSize(), position))
              raiseCancelledByUserException();
            // This check comes after the position and progress update. Without it, a source
            // shorter than its reported size would loop forever.
            if (read == 0)
              throw new EElCMSError(9281, "Unexpected end of data");
          }
          result = hashFunction.finish();
        } finally {
          SBUtils.freeAndNil(new Object[] {hashFunction});
        }
        
        if (!doProgress(content.getSize(), content.getSize()))
          raiseCancelledByUserException();
      } finally {
        byte[][] bufferRef = new byte[1][];
        ArrayHelper.initElements(bufferRef, 0);
        bufferRef[0] = buffer;
        SBUtils.releaseArray(bufferRef);
      }
    } else {
      result = (byte[]) ArrayHelper.setLength(hashBuffer, new byte[(int) content.getSize()], false, true);
      content.read(result, 0, result != null ? result.length : 0, 0L);
    }
    return result;
  }
  
  public final TElX509Certificate findSigningCertificate()
  {
    return findSigningCertificate(new TSBCMSCertificateNeededEvent(this, "handleCertNeededEmpty", 
      new Class[] {DestructibleObject.class, TElCertificateLookup.class}));
  }
  
  public final void handleChildrenItemValidated(DestructibleObject Sender, TSBCMSItemType itemType, 
	  DestructibleObject item, 
	  TSBBoolean valid)
  {
    TSBCMSItemValidatedEvent veHandler;
    veHandler = FOnItemValidated;
    if (veHandler.method.method != null)
      veHandler.invoke(this, itemType, item, valid);
  }
  
  public final TElAbstractCRL handleChildrenCRLNeeded(DestructibleObject Sender, 
	  TElCMSCRLValidatedID certHash, 
	  TElX509Certificate certificate)
  {
    TElAbstractCRL Result;
    
    Result = null;
    // Returns null when no handler is assigned.
    if (FOnCRLNeeded.method.method == null)
      return Result;
    
    Result = FOnCRLNeeded.invoke(this, certHash, certificate);
    return Result;
  }
  
  public final TElOCSPResponse handleChildrenOCSPResponseNeeded(DestructibleObject Sender, 
	  TElCMSOCSPResponsesID certHash, 
	  TElX509Certificate certificate)
  {
    TElOCSPResponse Result;
    
    Result = null;
    // Returns null when no handler is assigned.
    if (FOnOCSPResponseNeeded.method.method == null)
      return Result;
    
    Result = FOnOCSPResponseNeeded.invoke(this, certHash, certificate);
    return Result;
  }
  
  public final TElX509Certificate handleChildrenCertificateNeeded(DestructibleObject Sender, 
	  TElCertificateLookup lookup)
  {
    TElX509Certificate certificate;
    // The internal storage is checked before the event. A certificate supplied by the handler is
    // cached there once, so later lookups for it do not fire the event again.
    int idx = FInternalCertStorage.findFirst(lookup);
    if (idx < 0)
      certificate = null;
    else
      certificate = FInternalCertStorage.getCertificate(idx);
    
    if (certificate == null) {
      TSBCMSCertificateNeededEvent certNeededHandler = FOnCertificateNeeded;
      if (certNeededHandler.method.method != null)
        certificate = certNeededHandler.invoke(this, lookup);
      
      if (certificate != null) {
        TElCustomCertStorage storage = FInternalCertStorage;
        if (storage != null && storage.indexOf(certificate) < 0)
          FInternalCertStorage.add(certificate, true);
      }
    }
    return certificate;
  }
  
  public final void handleChildrenIsCertificateTrusted(DestructibleObject Sender, 
	  TElX509Certificate certificate, 
	  TSBBoolean trusted)
  {
    TSBCMSCertificateTrustedEvent certtrustHandler;
    // The handler can set trusted. A certificate that ends up trusted is recorded once in the
    // internal trusted storage.
    certtrustHandler = FOnIsCertificateTrusted;
    if (certtrustHandler.method.method != null)
      certtrustHandler.invoke(this, certificate, trusted);
    
    if (!(TSBBoolean.and(trusted, FInternalTrustedCertStorage.indexOf(certificate) < 0)))
      return;
    
    FInternalTrustedCertStorage.add(certificate, true);
  }
  
  public final void initiateAsyncSign(TElX509Certificate certificate, 
	  TElCustomCertStorage additionalCerts, 
	  TElDCParameters parameters, 
	  TSBDCAsyncSignMethod signMethod, 
	  byte[] messageHash, 
	  TElDCAsyncState[] asyncState)
  {
    // When parameters are given, their async sign method overrides the signMethod argument.
    if (parameters != null)
      signMethod = parameters.getAsyncSignMethod();
    
    switch (signMethod.fpcOrdinal()) {
      case 0:
		// PKCS#1
		initiateAsyncSignPKCS1(certificate, additionalCerts, parameters, messageHash, 
			asyncState);
		break;
      case 1:
        // PKCS#7
		initiateAsyncSignPKCS7(parameters, messageHash, asyncState);
		break;
      default:
		throw new EElCMSError("Unsupported async signing method");
    }
  }
  
  public final void internalSign(TElX509Certificate certificate, TElCustomCertStorage additionalCertificates, 
	  boolean useDHI, 
	  TSBCMSRemoteSignCallback callback, 
	  boolean detachedSignature, 
	  DestructibleObject stream)
  {
    boolean dhi;
    TSBCMSRemoteSignCallback remoteSignCallback;
    
    remoteSignCallback = new TSBCMSRemoteSignCallback();
    // The callback is deep-copied before use, so later changes to the caller's callback object do
    // not reach signSubject.
    callback.fpcDeepCopy(remoteSignCallback);
    if (1L - (SBUtils.getTimeLen() & 0xffffffffL) != 0L)
      SBCMS.tickCounter();
    dhi = useDHI;
    // A private key on the certificate is required unless useDHI is set.
    if (!dhi && (certificate == null || !certificate.getPrivateKeyExists()))
      throw new EElCMSError(9249, "Private key not found");
    
    // A countersignature can only be made over a parent signature whose state has ordinal 0.
    if (FSubject instanceof TElCMSSignature) {
      if (((TElCMSSignature)FSubject).FState.fpcOrdinal() != 0)
        throw new EElCMSError(9251, "No signed data found");
    }
    
    IElPKCS7SignedDataCommon signedData;
    signedData = getSignedData();
    if (signedData != null) {
      if ((getSigningOptions() & SBCMS.csoIncludeCertToMessage) == 
        SBCMS.csoIncludeCertToMessage) {
        // Certificates are added to the signed data only when not already present, so signing
        // again does not duplicate them.
        if (signedData.getCertificates().indexOf(certificate) < 0)
          signedData.getCertificates().add(certificate, true);
      }
      
      if (additionalCertificates != null) {
        int idx = -1;
        int stop = additionalCertificates.getCount() - 1;
        if (stop >= 0) {
          do {
            idx++;
            if (signedData.getCertificates().indexOf(additionalCertificates.getCertificate(idx)) < 0)
              signedData.getCertificates().add(additionalCertificates.getCertificate(idx), true);
          } while (!(stop <= idx));
        }
      }
    }
    
    if ((getSigningOptions() & SBCMS.csoIncludeCertToAttributes) == 
      SBCMS.csoIncludeCertToAttributes) {
      
      // The signing-certificate attribute is cleared before it is rebuilt, so repeated signing
      // does not pile up entries.
      FSigningCertificate.clear();
      addSigningCertificateAttribute(certificate);
    }
    
    adjustAttributes();
    
    signSubject(certificate, dhi, remoteSignCallback, detachedSignature, stream, false, null, 
      SBUtils.emptyArray(), new TElDCAsyncState[] {null});
    
    // The state changes only after signSubject returns. If signing throws, the previous state is
    // kept.
    FState = TSBCMSSignatureState.cssSigned;
  }

}
