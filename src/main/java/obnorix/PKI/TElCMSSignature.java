/*
 * One CMS signer, with its parsed attributes, signing, timestamping and validation.
 * adjustSignerInfo reads FPKCS7Signer's signed and unsigned attributes into typed fields and owned
 * lists, and adjustAttributes and saveUnsignedAttributes (through beforeSave) write them back.
 * Signing runs internalSign or an async starter into signSubject, which hashes the subject, plants
 * the message-digest attribute, and then signs locally, through a remote callback, or by building
 * a request that completeAsyncSign later finishes. Validation runs validate into the two
 * internalValidate overloads, which check the signature value, the certificate chain,
 * countersignatures and timestamps; the static helpers share one CMSCertValidationState. FSubject
 * links each signature to its owner, and getMessage, getSignedData and findSigningCertificate
 * climb that link.
 */
package obnorix.PKI;
import app.crypto.support.DestructibleObject;
import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.ArrayHelper;

import java.util.Date;

import obnorix.Base.ArrayList;
import obnorix.Base.EElDCProcessingError;
import obnorix.Base.IElPKCS7SignedDataCommon;
import obnorix.Base.SBASN1Tree;
import obnorix.Base.SBASN1;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBConstants;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBDCDef;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBPKCS7;
import obnorix.Base.SBOCSPCommon;
import obnorix.Base.SBPKCS7Utils;
import obnorix.Base.SBRDN;
import obnorix.Base.SBRandom;
import obnorix.Base.SBDCPKIConstants;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElASN1ConstrainedTag;
import obnorix.Base.TElASN1SimpleTag;
import obnorix.Base.SBX509;
import obnorix.Base.TElASN1CustomTag;
import obnorix.Base.TElAbstractCRL;
import obnorix.Base.TElByteArrayList;
import obnorix.Base.TElCertificateLookup;
import obnorix.Base.TElClientTSPInfo;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElCustomTSPClient;
import obnorix.Base.TElDCAsyncState;
import obnorix.Base.TElDCDefaultRequestFactory;
import obnorix.Base.TElDCX509SignParameters;
import obnorix.Base.TElDSAKeyMaterial;
import obnorix.Base.TElECKeyMaterial;
import obnorix.Base.TElDSAPublicKeyCrypto;
import obnorix.Base.TElECDSAPublicKeyCrypto;
import obnorix.Base.TElDCErrorMessage;
import obnorix.Base.TElDCOperationRequestMessage;
import obnorix.Base.TElDCOperationResponseMessage;
import obnorix.Base.TElDCPKCS7SignParameters;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElMemoryCRLStorage;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElOCSPResponse;
import obnorix.Base.TElOCSPSingleResponse;
import obnorix.Base.TElPKCS7Attributes;
import obnorix.Base.TElPKCS7Message;
import obnorix.Base.TElPKCS7Issuer;
import obnorix.Base.TElPKCS7Signer;
import obnorix.Base.TElPublicKeyCrypto;
import obnorix.Base.TElPublicKeyCryptoFactory;
import obnorix.Base.TElRSAKeyMaterial;
import obnorix.Base.TElRSAPublicKeyCrypto;
import obnorix.Base.TElRevocationItem;
import obnorix.Base.TElTSPReply;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TElX509CertificateValidator;
import obnorix.Base.TElX509CertificateValidateResult;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBCMSAdvancedSignatureValidity;
import obnorix.Base.TSBCMSCertificateNeededEvent;
import obnorix.Base.TSBCMSSignatureValidity;
import obnorix.Base.TSBCertificateValidity;
import obnorix.Base.TSBDCAsyncSignMethod;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBGeneralName;
import obnorix.Base.TSBProgressEvent;
import obnorix.Base.TSBRSAPublicKeyCryptoType;
import obnorix.Base.TSBString;
import obnorix.DC.TElDCParameters;

/**
 * Signs its subject, which is either a signed message or another signature (a countersignature),
 * through the wrapped PKCS7 signer.
 *
 * Wraps one CMS signer info (a TElPKCS7Signer) together with the CMS attribute values and
 * validation state that belong to it. One constructor builds it from an existing signer and the
 * other parses an encoded signer info.
 *
 * Signs CMS content through a PKCS#7 signer and maps X.509 chain validation results to signature
 * validities.
 *
 * Wraps a TElPKCS7Signer with the signed and unsigned CMS attributes built for it and the
 * validation data (certificates, CRLs, OCSP responses) attached to it.
 *
 * One signer of a CMS signature. Its signed and unsigned attributes are parsed into typed
 * properties, and FPKCS7Signer holds the signer record those properties are read from.
 *
 * Signature wrapper around a PKCS#7 signer. FSubject is the enclosing object, which can be a
 * message or another TElCMSSignature, as the walks in the timestamp types 3, 4 and 5 show.
 *
 * One signer inside a CMS signed message. FSubject points to its owner, which may be another
 * signature, a timestamp or the message itself. The countersignature and timestamp lists own their
 * items.
 *
 * Wraps one PKCS#7 signer. FSubject is either the message being signed or another TElCMSSignature,
 * in which case this object is a countersignature of that signature.
 */
public class TElCMSSignature extends DestructibleObject 
{
    /* Protected */
  protected TSBCMSBeforeSignEvent FOnBeforeSign = new TSBCMSBeforeSignEvent();
  /**
   * Raised in internalValidate(callback) with the fully configured crypto object just before
   * verifyDetached, so a handler can adjust verification settings.
   */
  protected TSBCMSBeforeVerifyEvent FOnBeforeVerify = new TSBCMSBeforeVerifyEvent();
  /**
   * Used by validate() as the lookup callback for findSigningCertificate, and by
   * handleChildrenCertificateNeeded once the temporary validation storage misses. The second and
   * third constructors replace the initializer's object with a fresh one.
   */
  protected TSBCMSCertificateNeededEvent FOnCertificateNeeded = new TSBCMSCertificateNeededEvent();
  /**
   * Asked by handleChildrenIsCertificateTrusted; a certificate it reports as trusted is cached in
   * FInternalTrustedCertStorage for the rest of that validation.
   */
  protected TSBCMSCertificateTrustedEvent FOnIsCertificateTrusted = new TSBCMSCertificateTrustedEvent();
  /**
   * Called through doProgress while content is hashed; a handler cancels the operation by setting
   * its boolean argument to true.
   */
  protected TSBProgressEvent FOnProgress = new TSBProgressEvent();
  /**
   * handleChildrenCRLNeeded forwards to this handler, which is how validateChain, findCRLByID and
   * nested signatures reach the user's CRL source during validate.
   */
  protected TSBCMSCRLNeededEvent FOnCRLNeeded = new TSBCMSCRLNeededEvent();
  /**
   * handleChildrenOCSPResponseNeeded forwards OCSP requests here, the same way CRL requests reach
   * FOnCRLNeeded.
   */
  protected TSBCMSOCSPResponseNeededEvent FOnOCSPResponseNeeded = new TSBCMSOCSPResponseNeededEvent();
  /**
   * Re-raised by handleChildrenItemValidated for every certificate, CRL, OCSP response and
   * timestamp checked below this signature, with this object as sender.
   */
  protected TSBCMSItemValidatedEvent FOnItemValidated = new TSBCMSItemValidatedEvent();
  /**
   * The signer record that every typed property is read from and written back to. This object owns
   * it when FDestroyPKCS7Signer is set. The buffer constructor leaves it null only on the path
   * that then throws.
   */
  protected TElPKCS7Signer FPKCS7Signer;
  /**
   * The owner: a signed message, another TElCMSSignature (this is then a countersignature) or a
   * timestamp. It is not owned, so Destroy only nulls it. getMessage, getSignedData and the
   * imprint code climb this link.
   */
  protected DestructibleObject FSubject;
  /**
   * Destroy frees FPKCS7Signer only when this is set; each constructor that fills the object sets
   * it true, and assign copies it from the source.
   */
  protected boolean FDestroyPKCS7Signer;
  /**
   * Compared by ordinal. addTimestamp, addValidationTimestamp and internalValidate(callback)
   * require ordinal 0, and countersigning requires it of the parent. internalSign and the parsing
   * constructors set cssSigned; the owner constructor and both async starters set cssUnsigned.
   */
  protected TSBCMSSignatureState FState;
  /**
   * 32767 means no override, and signSubject then takes the certificate's public key algorithm.
   * Parsed signers derive it from the digest-encryption OID, and liberal verification may set it
   * to 21.
   */
  protected int FPublicKeyAlgorithm;
  /**
   * An OA date of 0 means unset. adjustAttributes then writes the current UTC time when signing
   * time is inserted, and the time checks in internalValidate skip a zero value.
   */
  protected java.util.Date FSigningTime;
  /**
   * OID written by addContentType; when empty, the PKCS#7 data OID is used instead. Filled from a
   * content-type attribute only when its value carries ASN.1 tag 6.
   */
  protected byte[] FContentType;
  protected TElCMSSignaturePolicy FSignaturePolicy;
  protected TElCMSSigningCertificate FSigningCertificate;
  protected TElCMSContentHints FContentHints;
  /**
   * Raw identifier bytes. adjustAttributes wraps them in an OCTET STRING attribute only when
   * non-empty, and adjustSignerInfo unwraps tag-4 values back into this field.
   */
  protected byte[] FContentIdentifier;
  protected TElCMSContentReference FContentReference;
  protected TElCMSCommitmentTypeIndication FCommitmentTypeIndication;
  protected TElCMSSignerLocation FSignerLocation;
  /**
   * Complete certificate references, filled by addCompleteValidationData(Item) or parsed from the
   * unsigned set; saved only when included and non-empty.
   */
  protected TElCMSCertificateRefs FCertificateRefs;
  /**
   * Owned memory storage of certificate values. findSigningCertificate searches it first at each
   * signature level, and saveCertValuesAttribute encodes it.
   */
  protected TElCustomCertStorage FCertificateValues;
  /**
   * Revocation references. Entry k holds the CRL and OCSP IDs that validateChain consults for the
   * k-th certificate counted from the signer upward.
   */
  protected TElCMSRevocationRefs FRevocationRefs;
  /**
   * Owned list of TElCMSSignature objects whose FSubject is this signature; clearCountersignatures
   * and Destroy free them.
   */
  protected ArrayList FCountersignatures;
  /**
   * Owned signature timestamps, whose imprint covers the encrypted digest; saved as
   * timestamp-token unsigned attributes.
   */
  protected ArrayList FTimestamps;
  /**
   * Owned content timestamps. adjustAttributes writes them into the signed attributes, so they
   * only take effect if added before signing.
   */
  protected ArrayList FContentTimestamps;
  /**
   * Owned ESC, cert-and-CRL and archive timestamps. On save, each timestamp's type ordinal picks
   * the attribute OID: 1 ESC, 2 cert/CRL, and 3, 4 and 5 the three archive forms.
   */
  protected ArrayList FValidationTimestamps;
  /**
   * Signed attributes that adjustSignerInfo did not turn into typed fields, the message digest
   * among them; adjustAttributes appends them after the typed ones.
   */
  protected TElPKCS7Attributes FCustomSignedAttributes;
  /**
   * Unrecognized unsigned attributes, plus the async-id attribute while an async signature is
   * pending; saveUnsignedAttributes writes them first.
   */
  protected TElPKCS7Attributes FCustomUnsignedAttributes;
  protected TElCMSRevocationValues FRevocationValues;
  protected TElCMSSignerAttributes FSignerAttributes;
  /**
   * Policy store. It may be parsed from the unsigned set, but adjustAttributes writes it among the
   * signed attributes when it is included.
   */
  protected TElCMSSignaturePolicyStore FSignaturePolicyStore;
  /**
   * Written as a UTF8String (tag 12) signed attribute when non-empty.
   */
  protected String FMimeType;
  /**
   * Selects RSA-PSS when signing with an RSA crypto object. internalValidate also sets it when it
   * verifies a signature carrying the RSA-PSS OID.
   */
  protected boolean FUsePSS;
  /**
   * When true, signing and validation first look for the content hash in the message's
   * FContentHash cache. A freshly computed hash is stored there either way.
   */
  protected boolean FUseCachedDigests;
  /**
   * Hash used for the certificate digest in the signing-certificate attribute. 28929 selects the
   * ESSCertID form; any other value selects the V2 form or the other-ID form, depending on
   * options.
   */
  protected int FFingerprintAlgorithm;
  /**
   * Set only while validating. validate creates a temporary storage holding the message's
   * certificates, and internalValidate swaps in the caller's storage; both restore or null the
   * field afterwards.
   */
  protected TElCustomCertStorage FInternalCertStorage;
  /**
   * Trusted-certificate cache for one validation, filled through
   * handleChildrenIsCertificateTrusted and read by validateChain.
   */
  protected TElCustomCertStorage FInternalTrustedCertStorage;
  /**
   * Value of the parsed message-digest attribute with its ASN.1 wrapper removed; validation reads
   * the attribute itself rather than this field.
   */
  protected byte[] FMessageDigest;
  /**
   * When set, calculateDigest skips the DER tag and length at the start of the content, and
   * verification turns the RSA algorithm prefix on only for signers that are not
   * countersignatures.
   */
  protected boolean FAuthenticodeMode;
  /**
   * True by default. Verification then accepts an EC key under an rsaEncryption OID and retries
   * with the digest of the attributes in stored order.
   */
  protected boolean FLiberalMode;
  /**
   * Set when an archive timestamp of the second or third form is parsed. beforeSave then keeps the
   * stored unsigned attributes and adds only changed archive timestamps, instead of regenerating
   * the whole set.
   */
  protected boolean FPreserveUnsignedAttributes;
  /**
   * casvUnknown until a validate call. Updated by both validate forms and by each nested
   * internalValidate call.
   */
  protected TSBCMSAdvancedSignatureValidity FLastValidationResult;
  /**
   * Bit mask of SBCMS.cso* options. The owner constructor also sets
   * csoForceSigningCertificateV2Usage and csoCheckATSHashIndexElements, which the two parsing
   * constructors leave out.
   */
  protected int FSigningOptions;
  /**
   * Filled by prepareValidator from the message and handed to the external validator as known
   * certificates.
   */
  protected TElCustomCertStorage FValCertificates; //  validation data
  /**
   * CRLs collected by prepareValidator for the external validator.
   */
  protected TElMemoryCRLStorage FValCRLs;
  /**
   * OCSP responses collected by prepareValidator; each one is added to the validator separately.
   */
  protected ArrayList FValOCSPs;
	/**
	 * These three fields hold the outcome of the latest validateChainWithValidator call; they are
	 * not updated if the validator throws.
	 */
    // CertValidatorEvents-related properties
  protected TSBCertificateValidity FValLastValidity;
  /**
   * Reason bits; validateChainWithValidator maps them to an advanced validity in a fixed priority
   * order.
   */
  protected int FValLastReason;
  protected String FValLastLog;

  static
  {
    fpc_init_typed_consts_helper();
  }

  /**
   * Raises the item-validated handler stored in the validation state, with ctx.owner as sender;
   * nothing happens when no method is bound. valid is passed by reference, and callers such as
   * validateChain and checkCertAgainstCRL read it again afterwards, so a handler can overrule the
   * verdict.
   */
  public static final void doValidateItem(CMSCertValidationState ctx, TSBCMSItemType itemType, 
	  DestructibleObject item, 
	  TSBBoolean valid)
  {
    TSBCMSItemValidatedEvent veHandler = ctx.ItemValidatedHandler;
    if (veHandler.method.method != null)
      veHandler.invoke(ctx.owner, itemType, item, valid);
  }
  
  /**
   * Leaves every field at its Java default, with no signer record or attribute objects, unlike the
   * other constructors, which all end with adjustSignerInfo.
   */
  public TElCMSSignature()
  {
  }
  
  /**
   * Timestamps the message content rather than the signature. It climbs FSubject through parent
   * signatures to the signed message, hashes that message's content with the TSP client's
   * algorithm, and stores the reply as a content timestamp. Returns the index in
   * FContentTimestamps, or -1 when the reply holds no CMS.
   */
  public final int addContentTimestamp(TElCustomTSPClient tspClient)
  {
    TElTSPReply reply = new TElTSPReply();
    byte[] digest = new byte[0];
    // The tick counter runs whenever the low 32 bits of getTimeLen differ from 1; the same guard
    // opens the other public entry points.
    if (1L - (SBUtils.getTimeLen() & 0xffffffffL) != 0L)
      SBCMS.tickCounter();
    try {
      // walk up the countersignature chain to the signed message
      DestructibleObject owner = FSubject;
      // Only parent signatures are followed. A timestamp or any other owner sets owner to null,
      // which ends in error 9251.
      while (!(owner instanceof TElSignedCMSMessage)) {
        if (owner instanceof TElCMSSignature)
          owner = ((TElCMSSignature) owner).FSubject;
        else
          owner = null;
        if (owner == null)
          break;
      }
      if (owner == null)
        throw new EElCMSError(9251, "No signed data found");
      
      // The hash uses the TSP client's algorithm, not the signer's digest algorithm, so the
      // imprint is made with the algorithm the client is configured for.
      TElHashFunction hashFunction = new TElHashFunction(tspClient.getHashAlgorithm(), (TElCustomCryptoProvider) null);
      try {
        TElCMSContent content = ((TElSignedCMSMessage) owner).FContent;
        // With csoUsePlainContentForTimestampHashes set, addEmpty is true and the content is
        // streamed through read() even when a raw encoding exists; otherwise the raw encoding is
        // hashed when present.
        addToDigest(hashFunction, content, 
          (getSigningOptions() & SBCMS.csoUsePlainContentForTimestampHashes) == 
          SBCMS.csoUsePlainContentForTimestampHashes);
        digest = hashFunction.finish();
      } finally {
        SBUtils.freeAndNil(new Object[] {hashFunction});
      }
      
      // Any non-zero client result aborts with error 9265 carrying that code; a zero result with
      // an empty reply is not an error.
      int errorCode = tspClient.timestamp(digest, reply);
      if (errorCode != 0)
        throw new EElCMSError(9265, errorCode, "Failed to timestamp signature (error %d)", errorCode);
      
      byte[] replyCMS = reply.ReplyCMS;
      if (replyCMS != null && replyCMS.length > 0) {
        TElCMSTimestamp timestamp = new TElCMSTimestamp(this, reply.ReplyCMS);
        // Marked as a content timestamp. Content timestamps reach the signed attributes only
        // through adjustAttributes, so one added after signing takes effect only when the
        // signature is made again.
        timestamp.FTimestampType = TSBCMSTimestampType.cvtContent;
        return FContentTimestamps.add_2(timestamp);
      }
      return -1;
    } finally {
      // The digest buffer is released on every exit, the error paths included.
      byte[][] digestRef = new byte[1][];
      ArrayHelper.initElements(digestRef, 0);
      digestRef[0] = digest;
      SBUtils.releaseArray(digestRef);
    }
  }
  
  /**
   * Creates an unsigned countersignature whose FSubject is this signature; signing it later hashes
   * this signature's encrypted digest. Returns its index in FCountersignatures.
   */
  public final int addCountersignature()
  {
    TElCMSSignature countersignature = new TElCMSSignature(this);
    // Clears csoInsertContentType, so addContentType adds no content-type attribute to the
    // countersignature.
    countersignature.setSigningOptions(countersignature.getSigningOptions() & ~SBCMS.csoInsertContentType);
    return FCountersignatures.add_2(countersignature);
  }
  
  /**
   * Adds a signature timestamp whose imprint is the hash, under the TSP client's algorithm, of
   * this signer's encrypted digest. Requires state ordinal 0. Returns the index in FTimestamps, or
   * -1 for an empty reply.
   */
  public final int addTimestamp(TElCustomTSPClient tspClient)
  {
    TElTSPReply reply = new TElTSPReply();
    byte[] digest = new byte[0];
    byte[] encryptedDigest = new byte[0];
    if (1L - (SBUtils.getTimeLen() & 0xffffffffL) != 0L)
      SBCMS.tickCounter();
    if (getState().fpcOrdinal() != 0)
      throw new EElCMSError(9251, "No signed data found");
    
    int index;
    try {
      TElHashFunction hashFunction = new TElHashFunction(tspClient.getHashAlgorithm(), (TElCustomCryptoProvider) null);
      try {
        // Hashes a copy of the signature value; the finally block releases both the copy and the
        // digest.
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
        index = FTimestamps.add_2(timestamp);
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
  
  /**
   * Digest of message content under the signer's digest algorithm. Content flagged as a hash is
   * returned as read. Otherwise a known hash for the same algorithm is reused, or the content is
   * streamed in 64 KiB chunks with progress calls, any of which may cancel.
   */
  public final byte[] calculateDigest(TElCMSContent content)
  {
    byte[] hashBuffer = new byte[0];
    byte[] readBuffer = new byte[0];
    byte[] result;
    if (!content.getContentIsHash()) {
      // If the digest OID is not a hash OID (the lookup gives 32767), it is tried as a signature
      // OID and mapped to that signature's hash. If that fails too, hashAlgorithm stays 32767 and
      // the hash object is built from the raw OID below.
      int hashAlgorithm = SBConstants.getHashAlgorithmByOID(FPKCS7Signer.getDigestAlgorithm());
      if (hashAlgorithm == 32767) {
        hashAlgorithm = SBConstants.getSigAlgorithmByOID(FPKCS7Signer.getDigestAlgorithm());
        if (hashAlgorithm != 32767)
          hashAlgorithm = SBConstants.getHashAlgorithmBySigAlgorithm(hashAlgorithm);
      }
      
      // reuse a precomputed hash if the content already has one for this algorithm
      int stop = content.getKnownHashCount() - 1;
      // The first known hash whose algorithm matches wins, and a clone of its value is returned
      // without reading the content.
      if (stop >= 0) {
        int idx = -1;
        do {
          idx++;
          if (content.getKnownHashes(idx).getHashAlgorithm() == hashAlgorithm)
            return SBBufferUtils.cloneArray(content.getKnownHashes(idx).getHashValue());
        } while (stop > idx);
      }
      
      // A fresh 65536-byte buffer; each read() fills at most this much.
      byte[] buffer = (byte[]) ArrayHelper.setLength(readBuffer, new byte[65536], false, true);
      try {
        // Callers pass the total size first and the bytes done second. A handler's cancel flag
        // becomes the 'Cancelled by user' error.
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
            // Outside FAuthenticodeMode every chunk is hashed whole; in that mode only the first
            // chunk is trimmed.
            if (!FAuthenticodeMode || firstChunkDone) {
              hashFunction.update(buffer, 0, read);
            } else {
              // in Authenticode mode the leading DER tag and length of the content are not hashed
              int headerLen = 2;
              // Example: a first chunk starting 30 82 01 F4 has length byte 0x82 = 130, which is
              // above 128, so 2 length bytes follow and headerLen becomes 2 + 2 = 4; hashing
              // starts at offset 4. A short-form length such as 0x45 keeps headerLen 2, and so
              // does 0x80, which is not above 128.
              if (read >= 2) {
                int lengthByte = buffer[1] & 0xff;
                if (lengthByte > 128) {
                  lengthByte -= 128;
                  headerLen = lengthByte & 0xff;
                  // More than 4 length bytes resets headerLen to 0, so the whole first chunk is
                  // hashed.
                  if (headerLen <= 4)
                    headerLen += 2;
                  else
                    headerLen = 0;
                }
              } else {
                // A first chunk of 0 or 1 bytes is not trimmed.
                headerLen = 0;
              }
              // If the first chunk is no longer than the header, none of it is hashed, yet
              // firstChunkDone is still set.
              if (read > headerLen)
                hashFunction.update(buffer, headerLen, read - headerLen);
              firstChunkDone = true;
            }
            // position advances before the zero check. A read of 0 bytes while data remains raises
            // 9281 instead of looping forever.
            position += (long) read;
            if (!doProgress(content.getSize(), position))
              raiseCancelledByUserException();
            if (read == 0)
              throw new EElCMSError(9281, "Unexpected end of data");
          }
          // finish runs before the finally block frees the hash object.
          result = hashFunction.finish();
        } finally {
          SBUtils.freeAndNil(new Object[] {hashFunction});
        }
        
        // A final progress call reports completion, with both arguments equal to the size.
        if (!doProgress(content.getSize(), content.getSize()))
          raiseCancelledByUserException();
      } finally {
        byte[][] bufferRef = new byte[1][];
        ArrayHelper.initElements(bufferRef, 0);
        bufferRef[0] = buffer;
        SBUtils.releaseArray(bufferRef);
      }
    } else {
      // Content that already is a hash is read whole into a buffer of its size and returned; the
      // size is narrowed to int.
      result = (byte[]) ArrayHelper.setLength(hashBuffer, new byte[(int) content.getSize()], false, true);
      content.read(result, 0, result != null ? result.length : 0, 0L);
    }
    return result;
  }
  
  /**
   * Searches only the stores on the owner chain. The callback passed is bound to
   * handleCertNeededEmpty, which returns null, so no external lookup happens.
   */
  public final TElX509Certificate findSigningCertificate()
  {
    return findSigningCertificate(new TSBCMSCertificateNeededEvent(this, "handleCertNeededEmpty", 
      new Class[] {DestructibleObject.class, TElCertificateLookup.class}));
  }
  
  /**
   * validate installs this as the item-validated handler for the whole tree below it. It re-raises
   * the event with this signature as sender, ignoring the Sender it received.
   */
  public final void handleChildrenItemValidated(DestructibleObject Sender, TSBCMSItemType itemType, 
	  DestructibleObject item, 
	  TSBBoolean valid)
  {
    TSBCMSItemValidatedEvent veHandler;
    veHandler = FOnItemValidated;
    if (veHandler.method.method != null)
      veHandler.invoke(this, itemType, item, valid);
  }
  
  /**
   * Returns null when no CRL handler is bound, which findCRLByID and validateChain treat as no CRL
   * found.
   */
  public final TElAbstractCRL handleChildrenCRLNeeded(DestructibleObject Sender, 
	  TElCMSCRLValidatedID certHash, 
	  TElX509Certificate certificate)
  {
    TElAbstractCRL Result;
    
    Result = null;
    if (FOnCRLNeeded.method.method == null)
      return Result;
    
    Result = FOnCRLNeeded.invoke(this, certHash, certificate);
    return Result;
  }
  
  /**
   * Same pattern for OCSP responses: null when no handler is bound, otherwise the user handler's
   * answer, with this object as sender.
   */
  public final TElOCSPResponse handleChildrenOCSPResponseNeeded(DestructibleObject Sender, 
	  TElCMSOCSPResponsesID certHash, 
	  TElX509Certificate certificate)
  {
    TElOCSPResponse Result;
    
    Result = null;
    if (FOnOCSPResponseNeeded.method.method == null)
      return Result;
    
    Result = FOnOCSPResponseNeeded.invoke(this, certHash, certificate);
    return Result;
  }
  
  /**
   * Resolves certificates for nested validation. The temporary FInternalCertStorage is searched
   * first, then FOnCertificateNeeded is asked. A certificate the handler returns is added to that
   * storage unless already present, so later lookups in the same validation find it without
   * another callback.
   */
  public final TElX509Certificate handleChildrenCertificateNeeded(DestructibleObject Sender, 
	  TElCertificateLookup lookup)
  {
    TElX509Certificate certificate;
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
  
  /**
   * Lets FOnIsCertificateTrusted set trusted, then caches a trusted certificate in
   * FInternalTrustedCertStorage, so validateChain finds it there next time without asking the
   * handler again.
   */
  public final void handleChildrenIsCertificateTrusted(DestructibleObject Sender, 
	  TElX509Certificate certificate, 
	  TSBBoolean trusted)
  {
    TSBCMSCertificateTrustedEvent certtrustHandler;
    certtrustHandler = FOnIsCertificateTrusted;
    if (certtrustHandler.method.method != null)
      certtrustHandler.invoke(this, certificate, trusted);
    
    // Returns early unless trusted is true and the certificate is not cached yet.
    if (!(TSBBoolean.and(trusted, FInternalTrustedCertStorage.indexOf(certificate) < 0)))
      return;
    
    FInternalTrustedCertStorage.add(certificate, true);
  }
  
  /**
   * Starts an asynchronous signature and returns the request in asyncState[0]; when parameters are
   * given, their async method replaces signMethod. Ordinal 0 prepares the signer locally and asks
   * only for a raw signature over the hash. Ordinal 1 sends the hash with signing options and
   * expects a whole PKCS#7 message back in completeAsyncSign.
   */
  public final void initiateAsyncSign(TElX509Certificate certificate, 
	  TElCustomCertStorage additionalCerts, 
	  TElDCParameters parameters, 
	  TSBDCAsyncSignMethod signMethod, 
	  byte[] messageHash, 
	  TElDCAsyncState[] asyncState)
  {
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
		// Any other method ordinal is rejected.
		throw new EElCMSError("Unsupported async signing method");
    }
  }
  
  /**
   * Common body of sign and signRemote. It checks that a key or remote signer is available, puts
   * the signing and extra certificates into the message as the options say, rebuilds the signed
   * attributes, signs through signSubject, and marks the signature signed. A throw anywhere leaves
   * FState unchanged.
   */
  public final void internalSign(TElX509Certificate certificate, TElCustomCertStorage additionalCertificates, 
	  boolean useDHI, 
	  TSBCMSRemoteSignCallback callback, 
	  boolean detachedSignature, 
	  DestructibleObject stream)
  {
    boolean dhi;
    TSBCMSRemoteSignCallback remoteSignCallback;
    
    remoteSignCallback = new TSBCMSRemoteSignCallback();
    // The callback is copied into a private object, and that copy is what signSubject receives.
    callback.fpcDeepCopy(remoteSignCallback);
    if (1L - (SBUtils.getTimeLen() & 0xffffffffL) != 0L)
      SBCMS.tickCounter();
    dhi = useDHI;
    // With useDHI the signature comes from the remote callback, so a local private key is required
    // only when useDHI is false.
    if (!dhi && (certificate == null || !certificate.getPrivateKeyExists()))
      throw new EElCMSError(9249, "Private key not found");
    
    // A countersignature can only be made once its parent has state ordinal 0, because its input
    // is the parent's encrypted digest.
    if (FSubject instanceof TElCMSSignature) {
      if (((TElCMSSignature)FSubject).FState.fpcOrdinal() != 0)
        throw new EElCMSError(9251, "No signed data found");
    }
    
    IElPKCS7SignedDataCommon signedData;
    signedData = getSignedData();
    // getSignedData returns null when the owner chain does not end at a message with a loaded
    // PKCS#7 structure, and certificate insertion is then skipped.
    if (signedData != null) {
      if ((getSigningOptions() & SBCMS.csoIncludeCertToMessage) == 
        SBCMS.csoIncludeCertToMessage) {
        // Certificates already in the set are not added again; the same rule applies to each
        // additional certificate.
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
      
      // The signing-certificate attribute is rebuilt from scratch, so signing again does not
      // accumulate certificate IDs.
      FSigningCertificate.clear();
      addSigningCertificateAttribute(certificate);
    }
    
    // Must run before signSubject. It rebuilds the authenticated attributes, and signSubject then
    // adds the message digest to that fresh list and hashes it.
    adjustAttributes();
    
    // detachedSignature goes in as signSubject's attrsOnly, which decides whether a remote
    // callback signs the encoded attributes or the hash. stream is passed through as the callback
    // context. The last three arguments mark a synchronous call.
    signSubject(certificate, dhi, remoteSignCallback, detachedSignature, stream, false, null, 
      SBUtils.emptyArray(), new TElDCAsyncState[] {null});
    
    // Reached only when signSubject returned normally.
    FState = TSBCMSSignatureState.cssSigned;
  }


    /**
     * Full validation. With the caller's storages installed, it runs the cryptographic check and
     * locates the signer certificate. Then, by option bit, it checks the signing time (4), the
     * chain (2), the presence of a signature timestamp (16) and the countersignatures (1);
     * timestamps and their signatures are checked in every case. The first failure stays in
     * InitialResult; later checks still run and raise item events, and some of them overwrite the
     * stored result.
     */
    public final TSBCMSAdvancedSignatureValidity internalValidate(TElCustomCertStorage anInternalCertStorage, TElCustomCertStorage anInternalTrustedCertStorage, TSBCMSCertificateNeededEvent aCertNeeded, TSBCMSCertificateTrustedEvent aCertTrusted, TSBCMSCRLNeededEvent aCRLNeeded, TSBCMSOCSPResponseNeededEvent aOCSPResponseNeeded, TSBCMSItemValidatedEvent aItemValidated, short aOptions, TElX509CertificateValidator aValidator)
    {
        CMSCertValidationState state = new CMSCertValidationState();

        TSBBoolean ItemResult = new TSBBoolean();
        int Index;
        TElCertificateLookup aLookup;
        TSBCMSAdvancedSignatureValidity InitialResult;

        InitialResult = TSBCMSAdvancedSignatureValidity.casvValid;

        // Each incoming handler is copied into a fresh object, and the copies are then copied into
        // the shared state's own handler objects.
        VirtualClassMethodInvoker aCertNeeded_ = new TSBCMSCertificateNeededEvent();
        aCertNeeded.fpcDeepCopy(aCertNeeded_);
        aCertNeeded = (TSBCMSCertificateNeededEvent)(aCertNeeded_);

        VirtualClassMethodInvoker aCertTrusted_ = new TSBCMSCertificateTrustedEvent();
        aCertTrusted.fpcDeepCopy(aCertTrusted_);
        aCertTrusted = (TSBCMSCertificateTrustedEvent)(aCertTrusted_);

        VirtualClassMethodInvoker aCRLNeeded_ = new TSBCMSCRLNeededEvent();
        aCRLNeeded.fpcDeepCopy(aCRLNeeded_);
        aCRLNeeded = (TSBCMSCRLNeededEvent)(aCRLNeeded_);

        VirtualClassMethodInvoker aOCSPResponseNeeded_ = new TSBCMSOCSPResponseNeededEvent();
        aOCSPResponseNeeded.fpcDeepCopy(aOCSPResponseNeeded_);
        aOCSPResponseNeeded = (TSBCMSOCSPResponseNeededEvent)(aOCSPResponseNeeded_);

        VirtualClassMethodInvoker aItemValidated_ = new TSBCMSItemValidatedEvent();
        aItemValidated.fpcDeepCopy(aItemValidated_);
        aItemValidated = (TSBCMSItemValidatedEvent)(aItemValidated_);


        state.savedCert = null;


        aCertTrusted.fpcDeepCopy(state.CertTrustHandler);
        state.Validator=aValidator;
        aCertNeeded.fpcDeepCopy(state.CertNeededHandler);
        state.Options=aOptions;
        aOCSPResponseNeeded.fpcDeepCopy(state.OCSPResponseNeededHandler);
        aCRLNeeded.fpcDeepCopy(state.CRLNeededHandler);
        state.owner=this;
        aItemValidated.fpcDeepCopy(state.ItemValidatedHandler);

        InitialResult=TSBCMSAdvancedSignatureValidity.casvValid;

        // The caller's storages replace the instance ones for this call, and finally restores the
        // old values. Nested calls for countersignatures and timestamp signatures pass the same
        // storages down, so the whole tree sees one shared set.
        TElCustomCertStorage SavedCS = this.FInternalCertStorage;
        TElCustomCertStorage SavedCSS = this.FInternalTrustedCertStorage;
        this.FInternalCertStorage = anInternalCertStorage;
        this.FInternalTrustedCertStorage = anInternalTrustedCertStorage;
        try {
            // The cryptographic check comes first, and its basic validity ordinal maps to the
            // advanced one: 0 valid, 1 corrupted, 2 signer not found, 3 failure.
            switch (internalValidate(state.CertNeededHandler).fpcOrdinal()) {
                case 0:
                    state.owner.FLastValidationResult = InitialResult;
                    break;
                case 1:
                    state.owner.FLastValidationResult = TSBCMSAdvancedSignatureValidity.casvSignatureCorrupted;
                    break;
                case 2:
                    state.owner.FLastValidationResult = TSBCMSAdvancedSignatureValidity.casvSignerNotFound;
                    break;
                case 3:
                    state.owner.FLastValidationResult = TSBCMSAdvancedSignatureValidity.casvFailure;
                    break;
            }

            // InitialResult stays valid unless that check failed.
            if (state.owner.FLastValidationResult.fpcOrdinal() != 0)
                InitialResult = state.owner.FLastValidationResult;

            // locate & validate certificate
            aLookup = new TElCertificateLookup(null);
            try
            {
                // Same lookup as findCertInStorage. Issuer type ordinal 0 searches by issuer name
                // and serial number (criteria 1025), any other ordinal by subject key identifier
                // (criteria 128). Option 4 is added when csoCompareRDNAsStrings is set.
                aLookup.setOptions((short) 2);

                if ((SBCMS.csoCompareRDNAsStrings & this.FSigningOptions) == SBCMS.csoCompareRDNAsStrings)
                    aLookup.setOptions((short)(aLookup.getOptions() | 4));

                if (this.FPKCS7Signer.getIssuer().getIssuerType().fpcOrdinal() != 0)
                {
                    aLookup.setCriteria(128);
                    aLookup.setSubjectKeyIdentifier(this.FPKCS7Signer.getIssuer().getSubjectKeyIdentifier());
                }
                else
                {
                    aLookup.setCriteria(1025);
                    aLookup.getIssuerRDN().assign(this.FPKCS7Signer.getIssuer().getIssuer());
                    aLookup.setSerialNumber(this.FPKCS7Signer.getIssuer().getSerialNumber());
                }

                // Searched only in the caller's storage; the other stores on the owner chain are
                // not consulted here.
                Index = this.FInternalCertStorage.findFirst(aLookup);
            }
            finally
            {
                {
                    Object[] tempObj_ = new Object[]{aLookup};
                    SBUtils.freeAndNil(tempObj_);
                    aLookup = ((TElCertificateLookup)(tempObj_[0]));
                }
            }

            if (Index >= 0)
            {
                state.Cert = this.FInternalCertStorage.getCertificate(Index);
                // Option bit 4: a set signing time outside the certificate's validity period gives
                // casvCertificateExpired. The check runs only while the result is still valid.
                if ((SBDateUtils.dateTimeToOADate(state.owner.getSigningTime()) != 0) && ((short)(state.Options & 4) == 4) && (InitialResult.fpcOrdinal() == 0))
                {
                    if ((state.owner.getSigningTime().compareTo(state.Cert.getValidFrom()) < 0) || (state.owner.getSigningTime().compareTo(state.Cert.getValidTo()) > 0))
                        InitialResult = state.owner.FLastValidationResult = TSBCMSAdvancedSignatureValidity.casvCertificateExpired;
                }

                if (((short)(state.Options & 2) == 2) && (InitialResult.fpcOrdinal() == 0))
                {
                    // With ProcessStamps true, validateChain computes its own check time and
                    // starts the refs index at 0, so the zero date and the -1 passed here are not
                    // used.
                    InitialResult = validateChain(state, state.Cert, true, -1, SBDateUtils.dateTimeFromOADate(0.0));
                    state.owner.FLastValidationResult = InitialResult;
                }
            }
            else
            {
                // A missing signer certificate overrides any earlier result, a failed
                // cryptographic check included.
                InitialResult = state.owner.FLastValidationResult = TSBCMSAdvancedSignatureValidity.casvSignerNotFound;
            }

            // Option bit 16 requires at least one signature timestamp; this check also overrides
            // an earlier result.
            if (((short)(state.Options & 16) == 16) && (state.owner.getTimestampCount() == 0))
                InitialResult = state.owner.FLastValidationResult = TSBCMSAdvancedSignatureValidity.casvTimestampInfoNotFound;

            //validating signatures of countersignatures
            if (((short)(state.Options & 1) == 1))
            {
                // Option bit 1: each countersignature is fully validated with the same storages,
                // handlers and options. A failure turns a still-valid result into
                // casvBadCountersignature.
                for (int I = 0; I <= this.getCountersignatureCount() - 1; I++)
                {
                    TSBCMSAdvancedSignatureValidity lres = this.getCountersignature(I).internalValidate(anInternalCertStorage,
                        anInternalTrustedCertStorage, state.CertNeededHandler, state.CertTrustHandler, state.CRLNeededHandler, state.OCSPResponseNeededHandler,
                        state.ItemValidatedHandler, state.Options, state.Validator);

                    if ((InitialResult.fpcOrdinal() == 0) && (lres.fpcOrdinal() != 0))
                        InitialResult = state.owner.FLastValidationResult = TSBCMSAdvancedSignatureValidity.casvBadCountersignature;
                }
            }

            //validating our timestamps and their signatures
            for (int I = 0; I <= this.getTimestampCount() - 1; I++)
            {
                // Each signature timestamp is checked by its own validate and reported as a
                // citTimestamp item; a handler's change to ItemResult is what counts.
                TSBBoolean.assign(this.getTimestamp(I).validate()).fpcDeepCopy(ItemResult);
                doValidateItem(state, TSBCMSItemType.citTimestamp, this.getTimestamp(I), ItemResult);

                if ((InitialResult.fpcOrdinal() == 0) && (TSBBoolean.not(ItemResult)))
                    InitialResult = state.owner.FLastValidationResult = TSBCMSAdvancedSignatureValidity.casvBadTimestamp;

                // Every signature inside the timestamp token is then validated recursively. Any
                // failure gives casvBadTimestamp if nothing failed before.
                for (int K = 0; K <= this.getTimestamp(I).getSignatureCount() - 1; K++)
                {
                    TSBCMSAdvancedSignatureValidity lres = this.getTimestamp(I).getSignature(K).internalValidate(anInternalCertStorage,
                        anInternalTrustedCertStorage, state.CertNeededHandler, state.CertTrustHandler, state.CRLNeededHandler, state.OCSPResponseNeededHandler,
                        state.ItemValidatedHandler, state.Options, state.Validator);


                    if ((InitialResult.fpcOrdinal() == 0) && (lres.fpcOrdinal() != 0))
                        InitialResult = state.owner.FLastValidationResult = TSBCMSAdvancedSignatureValidity.casvBadTimestamp;
                }
            }

            //and our validation timestamps
            for (int I = 0; I <= this.getValidationTimestampCount() - 1; I++)
            {
                // Validation timestamps (ESC, cert/CRL and archive) go through the same two steps.
                TSBBoolean.assign(this.getValidationTimestamp(I).validate()).fpcDeepCopy(ItemResult);
                doValidateItem(state, TSBCMSItemType.citTimestamp, this.getValidationTimestamp(I), ItemResult);

                if ((InitialResult.fpcOrdinal() == 0) && (TSBBoolean.not(ItemResult)))
                    InitialResult = state.owner.FLastValidationResult = TSBCMSAdvancedSignatureValidity.casvBadTimestamp;

                for (int K = 0; K <= this.getValidationTimestamp(I).getSignatureCount() - 1; K++)
                {
                    TSBCMSAdvancedSignatureValidity lres = this.getValidationTimestamp(I).getSignature(K).internalValidate(anInternalCertStorage, anInternalTrustedCertStorage, state.CertNeededHandler, state.CertTrustHandler, state.CRLNeededHandler, state.OCSPResponseNeededHandler,
                        state.ItemValidatedHandler, state.Options, state.Validator);

                    if ((InitialResult.fpcOrdinal() == 0) && (lres.fpcOrdinal() != 0))
                        InitialResult = state.owner.FLastValidationResult = TSBCMSAdvancedSignatureValidity.casvBadTimestamp;
                }
            }

            // Returned from inside the try, so the finally below still restores the storages.
            return InitialResult;
        }
        finally{
            this.FInternalCertStorage = SavedCS;
            this.FInternalTrustedCertStorage = SavedCSS;
        }
    }

    
    /**
     * Convenience form: the callback is copied, the signature is not detached, and CAs become the
     * additional certificates.
     */
    public final void signRemote(TElX509Certificate signingCert, TSBCMSRemoteSignCallback asyncCallback, DestructibleObject state, TElCustomCertStorage CAs)
    {
        TSBCMSRemoteSignCallback asyncCallback_;
        asyncCallback_ = new TSBCMSRemoteSignCallback();
        asyncCallback.fpcDeepCopy(asyncCallback_);
        signRemote(signingCert, asyncCallback_, false, state, CAs);
    }

  // Computes the digest, updates the signed attributes and then signs locally,
  // through the remote signing callback or by building an asynchronous sign request
  public final void signSubject(TElX509Certificate cert, boolean isCAdES, TSBCMSRemoteSignCallback callback, boolean attrsOnly, DestructibleObject context, boolean asyncCall, TElDCParameters asyncParams, byte[] asyncData, TElDCAsyncState[] aState) 
  {
    // The outer try only rethrows through rethrow, so checked exceptions from the helpers pass
    // through without a throws clause.
    try 
    {
    TSBString targetName = new TSBString();
    // Digest state shared with adjustAlgorithmParams, encodeDigest and
    // composeHashSpecificRSASignatureAlgorithm; vars.EncDigest ends up holding the signature
    // value.
    CMSSignatureDigestState vars = new CMSSignatureDigestState();
    TSBCMSRemoteSignCallback remoteCallback = new TSBCMSRemoteSignCallback();
    // The remote path invokes this private copy of the callback.
    callback.fpcDeepCopy(remoteCallback);
    byte[] contentHash = new byte[0];
    vars.EncDigest = new byte[0];
    byte[] asyncId = new byte[0];
    vars.Crypto = null;
    vars.Alg = 0;
    vars.ForcePSS = false;
    vars.Cert = cert;
    vars.owner = this;
    byte[] signData = null;
    byte[] encDigestToBeSigned = null;
    TElPublicKeyCryptoFactory factory = null;
    TElDCX509SignParameters xParams = null;
    TElDCDefaultRequestFactory reqFactory = null;
    int n = 0;
    try 
    {
      // Calculate digest on content
      if (!(FSubject instanceof TElCMSSignature)) 
      {
        // Message subjects: the content hash is taken from the cache when caching is enabled, and
        // computed otherwise. Any other subject that is not a signature leaves contentHash empty.
        if ((FSubject instanceof TElSignedCMSMessage) || (FSubject instanceof TElSignedAndEnvelopedCMSMessage)) 
        {
          // With cached digests off, contentHash is reset, so the content is hashed.
          if (!FUseCachedDigests) 
          {
            contentHash = new byte[0];
          } 
          else 
          {
            contentHash = ((TElSignedCMSMessage)FSubject).FContentHash.getHash(SBConstants.getAlgorithmByOID(FPKCS7Signer.getDigestAlgorithm(), false));
          }
          if ((contentHash == null) || (contentHash.length == 0)) 
          {
            // The fresh hash is stored in the message cache, keyed by the digest algorithm
            // constant, whether or not caching is enabled.
            contentHash = calculateDigest(((TElSignedCMSMessage)FSubject).FContent);
            if ((contentHash != null) && (contentHash.length > 0)) 
            {
              ((TElSignedCMSMessage)FSubject).FContentHash.setHash(SBConstants.getAlgorithmByOID(FPKCS7Signer.getDigestAlgorithm(), false), contentHash);
            }
          }
        }
      } 
      else 
      {
        // Countersignature: the input is the parent's encrypted digest, hashed with this signer's
        // digest algorithm.
        contentHash = calculateDigest(FPKCS7Signer.getDigestAlgorithm(), ((TElCMSSignature)FSubject).FPKCS7Signer.getEncryptedDigest());
      }
      // Signed-attributes path, taken when attributes exist or csoInsertMessageDigests is set. The
      // content hash then goes into the message-digest attribute, and the signature covers the
      // attributes instead of the content.
      if ((FPKCS7Signer.getAuthenticatedAttributes().getCount() > 0) || ((getSigningOptions() & SBCMS.csoInsertMessageDigests) == SBCMS.csoInsertMessageDigests)) 
      {
        int index = -1;
        int i1 = 0;
        for (i1 = 0; i1 <= FPKCS7Signer.getAuthenticatedAttributes().getCount() - 1; i1++) 
        {
          if (SBBufferUtils.compareContent(FPKCS7Signer.getAuthenticatedAttributes().getAttribute(i1), SBConstants.SB_OID_MESSAGE_DIGEST)) 
          {
            index = i1;
            break;
          }
        }
        // With no message-digest attribute yet, an empty slot is appended and filled below.
        if (index == -1) 
        {
          index = FPKCS7Signer.getAuthenticatedAttributes().getCount();
          FPKCS7Signer.getAuthenticatedAttributes().setCount(index + 1);
        }
        int csIndex = -1;
        // The signing-certificate attribute is searched for only under the attribute-order
        // compatibility option; otherwise csIndex stays -1 and the digest stays in its own slot.
        if ((getSigningOptions() & SBCMS.csoImzagerMIMCompatibility) == SBCMS.csoImzagerMIMCompatibility) 
        {
          for (i1 = 0; i1 <= FPKCS7Signer.getAuthenticatedAttributes().getCount() - 1; i1++) 
          {
            if (SBBufferUtils.compareContent(FPKCS7Signer.getAuthenticatedAttributes().getAttribute(i1), SBConstants.SB_OID_SIGNING_CERTIFICATE)) 
            {
              csIndex = i1;
              break;
            }
          }
        }
        // Example: [contentType, signingCert, signingTime] with the digest slot appended at 3 and
        // csIndex 1. Slots 3 and 2 take the entries below them, then slot 1 receives the digest,
        // giving [contentType, messageDigest, signingCert, signingTime].
        if (csIndex >= 0) 
        {
          // Shift all intermediate records down, including the index one
          for (i1 = index; i1 >= csIndex + 1; i1--) 
          {
            FPKCS7Signer.getAuthenticatedAttributes().setAttribute(i1, FPKCS7Signer.getAuthenticatedAttributes().getAttribute(i1 - 1));
            FPKCS7Signer.getAuthenticatedAttributes().getValue(i1).clear();
            FPKCS7Signer.getAuthenticatedAttributes().getValue(i1).addRange(FPKCS7Signer.getAuthenticatedAttributes().getValue(i1 - 1));
          }
          // Put the message digest where the signing certificate attribute was
          FPKCS7Signer.getAuthenticatedAttributes().setAttribute(csIndex, TByteArrayConst.assign_2(SBConstants.SB_OID_MESSAGE_DIGEST));
          FPKCS7Signer.getAuthenticatedAttributes().getValue(csIndex).clear();
          // encodeDigest wraps the hash in an OCTET STRING header before it is stored.
          FPKCS7Signer.getAuthenticatedAttributes().getValue(csIndex).add(encodeDigest(vars, contentHash));
        } 
        else 
        {
          // Just adjust the pre-found digest attribute record
          FPKCS7Signer.getAuthenticatedAttributes().setAttribute(index, TByteArrayConst.assign_2(SBConstants.SB_OID_MESSAGE_DIGEST));
          FPKCS7Signer.getAuthenticatedAttributes().getValue(index).clear();
          FPKCS7Signer.getAuthenticatedAttributes().getValue(index).add(encodeDigest(vars, contentHash));
        }
        // Trigger recalculation - otherwise authenticated attributes will change the next time
        // they are recalculated and will invalidate the signature to be calculated on previous attributes
        FPKCS7Signer.recalculateAuthenticatedAttributes(true);
        // From here on, contentHash is the digest of the encoded attributes as recalculated, which
        // is the value that gets signed.
        contentHash = calculateDigest(FPKCS7Signer.getDigestAlgorithm(), FPKCS7Signer.getAuthenticatedAttributesPlain());
      } 
      else if (isCAdES && attrsOnly) 
      {
        // Remote signing without signed attributes cannot supply the encoded attributes that
        // attrsOnly asks for, so this combination is refused with 9291.
        throw new EElCMSError(9291, "Unsupported signing mode");
      }
      // Synchronous signing: the algorithm is chosen and the signature is produced now, either
      // locally or through the callback.
      if (!asyncCall) 
      {
        // FPublicKeyAlgorithm overrides the certificate's algorithm when it is not 32767.
        if (FPublicKeyAlgorithm != 0x7FFF) {
          vars.Alg = FPublicKeyAlgorithm;
        }
        else {
          vars.Alg = cert.getPublicKeyAlgorithm();
        }
        // we require that DSA signature algorithm and hash are matched
        if ((SBConstants.normalizeAlgorithmConstant(vars.Alg) == 29698) && (((TElDSAKeyMaterial)cert.getKeyMaterial()).getHashAlgorithm() != 
          SBConstants.getHashAlgorithmByOID(FPKCS7Signer.getDigestAlgorithm()))) {
          throw new EElCMSError(9223, "Invalid hash algorithm");
        }
        // For constant 21, the signature algorithm is derived from that constant together with the
        // digest's hash algorithm.
        if (vars.Alg == 21) {
          vars.Alg = SBConstants.getSigAlgorithmByHashAlgorithm(vars.Alg, SBConstants.getHashAlgorithmByOID(FPKCS7Signer.getDigestAlgorithm()));
        }
        vars.Crypto = null;
        // Remote path: the callback gets signData (the encoded attributes when attrsOnly is set,
        // the hash otherwise) and returns the signature through encDigestAsArray. A false result,
        // or no bound callback, fails with 9266.
        if (isCAdES) 
        {
          vars.ForcePSS = FUsePSS;
          if (attrsOnly) 
        	  signData = FPKCS7Signer.getAuthenticatedAttributesPlain();
          else 
        	  signData = contentHash;
          if (remoteCallback.method.method != null) 
          {
          	byte[][] encDigestAsArray = new byte[][] {vars.EncDigest};
          	boolean executionCompleted = remoteCallback.invoke(this, context, signData, encDigestAsArray);
          	vars.EncDigest = encDigestAsArray[0];
            if (executionCompleted) 
            {
              // No crypto object exists here, so adjustAlgorithmParams picks the OIDs from
              // vars.Alg and the certificate's key material.
              adjustAlgorithmParams(vars);
            } 
            else 
            {
              throw new EElCMSError(9266, "Remote signing failed");
            }
          } 
          else 
          {
            throw new EElCMSError(9266, "Remote signing failed");
          }
        } 
        else 
        {
          // Local path: a crypto object for vars.Alg signs the hash with the certificate's key
          // material.
          factory = new TElPublicKeyCryptoFactory(null);
          try 
          {
            vars.Crypto = factory.createInstance(vars.Alg);
            if (vars.Crypto == null) 
            {
              // 9248 carries the numeric algorithm when the factory has no implementation for it.
              throw new EElCMSError(9248, vars.Alg, "Unsupported algorithm: %d", vars.Alg);
            }
            try 
            {
              // PSS is forced only for RSA crypto objects; FUsePSS has no effect on other
              // algorithms here.
              if ((vars.Crypto instanceof TElRSAPublicKeyCrypto) && FUsePSS) 
              {
                vars.ForcePSS = true;
              } 
              else 
              {
                vars.ForcePSS = false;
              }
              vars.Crypto.setKeyMaterial(cert.getKeyMaterial());
              // The input is an already computed hash, and setHashAlgorithm tells the crypto
              // object which one.
              vars.Crypto.setInputIsHash(true);
              vars.Crypto.setHashAlgorithm(SBConstants.getAlgorithmByOID(FPKCS7Signer.getDigestAlgorithm(), false));
              if (vars.ForcePSS) 
              {
                ((TElRSAPublicKeyCrypto)vars.Crypto).setCryptoType(TSBRSAPublicKeyCryptoType.rsapktPSS);
                // PSS parameters: key material in key format ordinal 2 supplies salt size, MGF and
                // trailer. Otherwise the salt comes from the key, with MGF 513 and trailer 1.
                if ((vars.Crypto.getKeyMaterial() instanceof TElRSAKeyMaterial) && ((TElRSAKeyMaterial)vars.Crypto.getKeyMaterial()).getKeyFormat().fpcOrdinal() == 2) 
                {
                  ((TElRSAPublicKeyCrypto)vars.Crypto).setSaltSize(((TElRSAKeyMaterial)vars.Crypto.getKeyMaterial()).getSaltSize());
                  ((TElRSAPublicKeyCrypto)vars.Crypto).setMGFAlgorithm(((TElRSAKeyMaterial)vars.Crypto.getKeyMaterial()).getMGFAlgorithm());
                  ((TElRSAPublicKeyCrypto)vars.Crypto).setTrailerField(((TElRSAKeyMaterial)vars.Crypto.getKeyMaterial()).getTrailerField());
                } 
                else 
                {
                  ((TElRSAPublicKeyCrypto)vars.Crypto).setSaltSize(((TElRSAKeyMaterial)vars.Crypto.getKeyMaterial()).getSaltSize());
                  ((TElRSAPublicKeyCrypto)vars.Crypto).setMGFAlgorithm(513);

                  ((TElRSAPublicKeyCrypto)vars.Crypto).setTrailerField(1);
                }
              }
              // The before-sign handler sees the fully configured crypto object and may change it
              // before the signature is made.
              if (FOnBeforeSign.method.method != null) 
                {
                  FOnBeforeSign.invoke(this, vars.Crypto);
                }
              // Get the signature length
              n = vars.Crypto.signDetached(contentHash, 0, contentHash != null ? contentHash.length : 0, vars.EncDigest, 0, 0);
              // The buffer grows to the size reported by the first call.
              vars.EncDigest = (byte[]) ArrayHelper.resize(vars.EncDigest, new byte[n], false, true);
              // Actually sign
              n = vars.Crypto.signDetached(contentHash, 0, contentHash != null ? contentHash.length : 0, vars.EncDigest, 0, n);
              // Trimmed to the length actually written, which may be below the first estimate.
              vars.EncDigest = (byte[]) ArrayHelper.resize(vars.EncDigest, new byte[n], false, true);
              // Runs while vars.Crypto is still alive, because it reads the PSS settings from it;
              // the crypto object is freed right after.
              adjustAlgorithmParams(vars);
            } 
            finally 
            {
              Object[] __tempObject0 = {vars.Crypto};
              SBUtils.freeAndNil(__tempObject0);
              vars.Crypto = (TElPublicKeyCrypto)__tempObject0[0];
            }
          } 
          finally 
          {
            Object[] __tempObject1 = {factory};
            SBUtils.freeAndNil(__tempObject1);
            factory = (TElPublicKeyCryptoFactory)__tempObject1[0];
          }
        }
        // The issuer-and-serial identifier is taken from the signing certificate once the
        // signature exists.
        adjustIssuerFields(vars.Cert);
      } 
      else 
      {
        // Build DC params
        int ksa = 0;
        // Algorithm for the request: the certificate's when there is no override. Otherwise
        // asyncParams' algorithm, unless asyncParams is absent or gives 32767, in which case
        // FPublicKeyAlgorithm. Example: no certificate, FPublicKeyAlgorithm 32767 and params
        // giving 32767 yield 32767, which is normalized and then checked below.
        if ((FPublicKeyAlgorithm == 0x7FFF) && (cert != null)) 
        {
          ksa = cert.getPublicKeyAlgorithm();
        } 
        else 
        {
          if ((asyncParams == null) || (asyncParams.getPublicKeyAlgorithm() == 0x7FFF)) 
          {
            ksa = FPublicKeyAlgorithm;
          } 
          else 
          {
            ksa = asyncParams.getPublicKeyAlgorithm();
          }
        }
        vars.Alg = ksa;
        vars.Alg = SBConstants.normalizeAlgorithmConstant(vars.Alg);
        // Only the four normalized constants that the OID selection below has a branch for are
        // accepted.
        if ((vars.Alg != 29697) && (vars.Alg != 29698) && (vars.Alg != 29701) && (vars.Alg != 29702)) 
        {
          throw new EElCMSError(9248, vars.Alg, "Unsupported algorithm: %d", vars.Alg);
        }
        // A GUID identifies this request. It is encoded with asyncData into the request and also
        // appended as an unsigned attribute, which completeAsyncSign compares with the id returned
        // in the reply's async data.
        asyncId = SBUtils.bytesOfString(SBUtils.generateGUID());
        encDigestToBeSigned = encodeAsyncData(getClass(), asyncId, asyncData);
        xParams = new TElDCX509SignParameters();
        try 
        {
          xParams.setSignatureAlgorithm(vars.Alg);
          if (vars.Alg == 29697) 
          {
            xParams.setUsePSS(FUsePSS);
            if (FUsePSS) 
            {
              // Without RSA key material the PSS defaults are salt 20, MGF 513 and trailer 1.
              if ((cert == null) || !(cert.getKeyMaterial() instanceof TElRSAKeyMaterial)) 
              {
                xParams.setSaltSize(20);
                xParams.setMGFAlgorithm(513);
                xParams.setTrailerField(1);
              } 
              else 
              {
                xParams.setSaltSize(((TElRSAKeyMaterial)cert.getKeyMaterial()).getSaltSize());
                if (((TElRSAKeyMaterial)cert.getKeyMaterial()).getKeyFormat().fpcOrdinal() == 2) 
                {
                  xParams.setMGFAlgorithm(((TElRSAKeyMaterial)cert.getKeyMaterial()).getMGFAlgorithm());
                  xParams.setTrailerField(((TElRSAKeyMaterial)cert.getKeyMaterial()).getTrailerField());
                } 
                else 
                {
                  xParams.setMGFAlgorithm(513);
                  xParams.setTrailerField(1);
                }
              }
              // The request's PSS parameters are marked fixed, and the same values are written
              // into the signer's algorithm parameters below.
              xParams.setFixedPSSParams(true);
            }
          }
          reqFactory = SBDCDef.defaultDCRequestFactory();
          // The request carries a copy of the hash, because contentHash is released in finally.
          aState[0] = reqFactory.createPKCS1SignRequest("MainOperation", SBBufferUtils.cloneArray(contentHash, 0, contentHash != null ? contentHash.length : 0), SBConstants.getAlgorithmByOID(FPKCS7Signer.getDigestAlgorithm(), false), xParams, true, encDigestToBeSigned, asyncParams, targetName);
          // The signature algorithm OIDs are written now, since no crypto object runs
          // adjustAlgorithmParams on this path; the signature value itself arrives in
          // completeAsyncSign.
          if (vars.Alg == 29697) 
          {
            if (FUsePSS) 
            {
              FPKCS7Signer.setDigestEncryptionAlgorithm(TByteArrayConst.assign_2(SBConstants.SB_OID_RSAPSS));
              FPKCS7Signer.setDigestEncryptionAlgorithmParams(TElRSAKeyMaterial.writePSSParams(TElRSAKeyMaterial.class, getDigestAlgorithm(), xParams.getSaltSize(), xParams.getMGFAlgorithm(), xParams.getTrailerField()));
            } 
            else 
            {
              if ((getSigningOptions() & SBCMS.csoUseGenericSigAlgorithmOIDs) != SBCMS.csoUseGenericSigAlgorithmOIDs) 
              {
                FPKCS7Signer.setDigestEncryptionAlgorithm(composeHashSpecificRSASignatureAlgorithm(vars, getDigestAlgorithm()));
              } 
              else 
              {
                FPKCS7Signer.setDigestEncryptionAlgorithm(TByteArrayConst.assign_2(SBConstants.SB_OID_RSAENCRYPTION));
              }
            }
          } 
          else if (vars.Alg == 29698) 
          {
            FPKCS7Signer.setDigestEncryptionAlgorithm(TByteArrayConst.assign_2(SBConstants.SB_OID_DSA));
          } 
          else if ((vars.Alg == 29701) || (vars.Alg == 29702)) 
          {
            FPKCS7Signer.setDigestEncryptionAlgorithm(SBConstants.getOIDBySigAlgorithm(SBConstants.getSigAlgorithmByHashAlgorithm(21, SBConstants.getHashAlgorithmByOID(FPKCS7Signer.getDigestAlgorithm()))));
          }
        } 
        finally 
        {
          Object[] __tempObject6 = {xParams};
          SBUtils.freeAndNil(__tempObject6);
          xParams = (TElDCX509SignParameters)__tempObject6[0];
        }
        // The async id is appended as a custom unsigned attribute, its value formatted with ASN.1
        // tag 19, so it is saved with the pending signature.
        FCustomUnsignedAttributes.setCount(FCustomUnsignedAttributes.getCount() + 1);
        FCustomUnsignedAttributes.setAttribute(FCustomUnsignedAttributes.getCount() - 1, TByteArrayConst.assign_2(SBCMS.SB_OID_ELDOS_PKI_CMS_ASYNCID));
        FCustomUnsignedAttributes.getValue(FCustomUnsignedAttributes.getCount() - 1).add(SBASN1Tree.formatAttributeValue(19, asyncId));
      }
    } 
    finally 
    {
      // contentHash, the signature buffer and the async id are released on every exit.
      byte[][] __tempArray7 = new byte[][]  {contentHash};
      byte[][] __tempArray8 = new byte[][]  {vars.EncDigest};
      SBUtils.releaseArrays(__tempArray7, __tempArray8);
      vars.EncDigest = __tempArray8[0];
      byte[][] __tempArray9 = new byte[][]  {asyncId};
      SBUtils.releaseArray(__tempArray9);
    }
    } 
    catch (Throwable thrown) 
    {
      // rethrow lets checked exceptions leave without a throws clause.
      throw rethrow(thrown);
    }
  }

    /**
     * Rebinds this object to another signer record and owner. Every parsed property, timestamp
     * list and validation store is cleared, ASigner is copied into the existing FPKCS7Signer,
     * defaults are restored, and adjustSignerInfo reparses. Signing options, event handlers,
     * FUseCachedDigests, FAuthenticodeMode and FLiberalMode are kept.
     */
    public final void updateOwner(DestructibleObject AOwnerElement, TElPKCS7Signer ASigner) {
        this.FSignaturePolicy.clear();
        this.FSigningCertificate.clear();
        this.FCustomSignedAttributes.clear();
        this.FCustomUnsignedAttributes.clear();
        this.FContentHints.setIncluded(false);
        this.FContentReference.setIncluded(false);
        this.FCommitmentTypeIndication.clear();
        this.FSignerLocation.clear();
        this.FCertificateRefs.clear();
        this.FCertificateValues.clear();
        this.FRevocationRefs.clear();
        this.FRevocationValues.clear();
        this.FSignerAttributes.clear();
        this.FSignaturePolicyStore.clear();
        this.clearTimestamps();
        this.clearValidationTimestamps();
        this.clearCountersignatures();
        this.FValCertificates.clear();
        this.FValCRLs.clear();
        this.FValOCSPs.clear();
        // The old byte arrays are released before fresh empty ones replace them.
        byte[][] buf = new byte[1][];
        ArrayHelper.initArray(buf, 0);
        buf[0] = this.FContentType;
        byte[][] buf2 = new byte[1][];
        ArrayHelper.initArray(buf2, 0);
        buf2[0] = this.FContentIdentifier;
        byte[][] buf3 = new byte[1][];
        ArrayHelper.initArray(buf3, 0);
        buf3[0] = this.FMessageDigest;
        SBUtils.releaseArrays(buf, buf2, buf3);
        this.FContentType = buf[0];
        this.FContentIdentifier = buf2[0];
        this.FMessageDigest = buf3[0];
        this.FMimeType = "";
        // reset runs first, so nothing of the previous record survives the assign.
        FPKCS7Signer.reset();
        FPKCS7Signer.assign(ASigner);
        FSubject = AOwnerElement;
        FState = TSBCMSSignatureState.cssSigned;
        // Overwritten a few lines below with the algorithm of the new record's digest-encryption
        // OID.
        FPublicKeyAlgorithm = 32767;
        FSigningTime = SBDateUtils.dateTimeFromOADate(0);
        FContentType = SBUtils.emptyArray();
        FContentIdentifier = SBUtils.emptyArray();
        FMessageDigest = SBUtils.emptyArray();
        this.FUsePSS = false;
        this.FFingerprintAlgorithm = 28932;
        this.FInternalCertStorage = null;
        this.FInternalTrustedCertStorage = null;
        this.FLastValidationResult = TSBCMSAdvancedSignatureValidity.casvUnknown;
        this.FPublicKeyAlgorithm = SBConstants.getPKAlgorithmByOID((FPKCS7Signer.getDigestEncryptionAlgorithm()));
        FValLastValidity = TSBCertificateValidity.cvOk;
        FValLastReason = 0;
        FValLastLog = "";
        // Refills the typed properties from the newly assigned record. The custom lists were
        // cleared above, which matters because adjustSignerInfo appends to them.
        this.adjustSignerInfo();
    }

    /**
     * Top-level validation. It needs a signed message at the root of the owner chain and puts all
     * of that message's certificates into a temporary storage. When an external validator is
     * given, it is loaded with the message's validation data. Every nested callback is routed
     * through this object's handleChildren* methods, so user handlers see this signature as
     * sender.
     */
    public final TSBCMSAdvancedSignatureValidity validate(TElX509CertificateValidator validator, short options) {
        try {
            if (1L - (SBUtils.getTimeLen() & 0xffffffffL) != 0L) {
                SBCMS.tickCounter();
            }
            TElSignedCMSMessage message = getMessage();
            if (message == null) {
                throw new EElCMSError(9251, "No signed message found");
            }
            // Both storages live only for this call; the nested finally blocks free them and null
            // the fields.
            TElMemoryCertStorage certStorage = new TElMemoryCertStorage(null);
            try {
                TElMemoryCertStorage trustedStorage = new TElMemoryCertStorage(null);
                try {
                    // Installed here so the handleChildren* methods see them; internalValidate
                    // installs the same objects again.
                    FInternalCertStorage = certStorage;
                    FInternalTrustedCertStorage = trustedStorage;
                    message.extractAllCertificates(certStorage);
                    // options is passed to prepareValidator as its signing-time mode argument.
                    if (validator != null) {
                        prepareValidator(message, validator, options);
                    }
                    // child elements report back through these handlers, which are looked up by name
                    TSBCMSCertificateNeededEvent certificateNeeded = new TSBCMSCertificateNeededEvent(this,
                            "handleChildrenCertificateNeeded",
                            new Class[]{DestructibleObject.class, TElCertificateLookup.class});
                    TSBCMSCertificateTrustedEvent certificateTrusted = new TSBCMSCertificateTrustedEvent(this,
                            "handleChildrenIsCertificateTrusted",
                            new Class[]{DestructibleObject.class, TElX509Certificate.class, TSBBoolean.class});
                    TSBCMSCRLNeededEvent crlNeeded = new TSBCMSCRLNeededEvent(this, "handleChildrenCRLNeeded",
                            new Class[]{DestructibleObject.class, TElCMSCRLValidatedID.class, TElX509Certificate.class});
                    TSBCMSOCSPResponseNeededEvent ocspResponseNeeded = new TSBCMSOCSPResponseNeededEvent(this,
                            "handleChildrenOCSPResponseNeeded",
                            new Class[]{DestructibleObject.class, TElCMSOCSPResponsesID.class, TElX509Certificate.class});
                    TSBCMSItemValidatedEvent itemValidated = new TSBCMSItemValidatedEvent(this,
                            "handleChildrenItemValidated",
                            new Class[]{DestructibleObject.class, TSBCMSItemType.class, DestructibleObject.class,
                                    TSBBoolean.class});
                    return internalValidate(certStorage, trustedStorage, certificateNeeded, certificateTrusted,
                            crlNeeded, ocspResponseNeeded, itemValidated, options, validator);
                } finally {
                    Object[] lByRefParam = { trustedStorage };
                    SBUtils.freeAndNil(lByRefParam);
                    trustedStorage = (TElMemoryCertStorage) lByRefParam[0];
                    FInternalTrustedCertStorage = null;
                }
            } finally {
                Object[] lByRefParam = { certStorage };
                SBUtils.freeAndNil(lByRefParam);
                certStorage = (TElMemoryCertStorage) lByRefParam[0];
                FInternalCertStorage = null;
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * New, unsigned signature for AOwnerElement, with SHA-256 as digest algorithm, empty attribute
     * objects and the full default option set. adjustSignerInfo runs on the empty record and
     * leaves everything empty.
     */
    public TElCMSSignature(DestructibleObject AOwnerElement) {
        FPKCS7Signer  = new TElPKCS7Signer();
        FPKCS7Signer .setDigestAlgorithm(TByteArrayConst.assign_2(SBConstants.SB_OID_SHA256));

        FSubject = AOwnerElement;
        FDestroyPKCS7Signer = true;

        // Stays cssUnsigned until internalSign completes.
        FState = TSBCMSSignatureState.cssUnsigned;
        FPublicKeyAlgorithm = 32767;
        FSigningTime = SBDateUtils.dateTimeFromOADate(0);
        FContentType = SBUtils.emptyArray();
        FSignaturePolicy  = new TElCMSSignaturePolicy();
        FSigningCertificate  = new TElCMSSigningCertificate();
        FContentHints  = new TElCMSContentHints();
        FContentIdentifier = SBUtils.emptyArray();
        FContentReference  = new TElCMSContentReference();
        FCommitmentTypeIndication  = new TElCMSCommitmentTypeIndication();
        FSignerLocation  = new TElCMSSignerLocation();

        FCertificateRefs  = new TElCMSCertificateRefs();
        FCertificateValues  = new TElMemoryCertStorage(null);
        FRevocationRefs  = new TElCMSRevocationRefs();
        FCountersignatures  = new ArrayList();
        FTimestamps  = new ArrayList();
        FContentTimestamps  = new ArrayList();
        FValidationTimestamps  = new ArrayList();
        FCustomSignedAttributes  = new TElPKCS7Attributes();
        FCustomUnsignedAttributes  = new TElPKCS7Attributes();
        FRevocationValues  = new TElCMSRevocationValues();
        FSignerAttributes  = new TElCMSSignerAttributes();
        FSignaturePolicyStore  = new TElCMSSignaturePolicyStore();
        FMimeType = "";
        FUsePSS = false;
        FUseCachedDigests = false;
        FFingerprintAlgorithm = 28932;
        FInternalCertStorage = null;
        FInternalTrustedCertStorage = null;
        FMessageDigest = SBUtils.emptyArray();
        FAuthenticodeMode = false;
        // Liberal verification is on by default in every constructor that fills the object.
        FLiberalMode = true;
        FPreserveUnsignedAttributes = false;
        FLastValidationResult = TSBCMSAdvancedSignatureValidity.casvUnknown;
        FSigningOptions = (SBCMS.csoInsertSigningTime | SBCMS.csoInsertMessageDigests | SBCMS.csoInsertContentType | SBCMS.csoIncludeCertToMessage | SBCMS.csoIncludeCertToAttributes | SBCMS.csoForceSigningCertificateV2Usage | SBCMS.csoCompareRDNAsStrings | SBCMS.csoCheckATSHashIndexElements | SBCMS.csoUseATSHashIndexV3 | SBCMS.csoAnnexKArchiveTimestampV2Mode);

        FValCertificates  = new TElMemoryCertStorage();
        FValCRLs  = new TElMemoryCRLStorage();
        FValOCSPs  = new ArrayList();

        FValLastValidity = TSBCertificateValidity.cvOk;
        FValLastReason = 0;
        FValLastLog = "";

        adjustSignerInfo();
    }

    /**
     * Parses an encoded timestamp and stores it as a content timestamp; it reaches the signed
     * attributes only when the signature is made afterwards. Errors from the timestamp constructor
     * are not caught here.
     */
    public final int addContentTimestamp(byte[] timestamp) {
        int ret = 0;
        TElCMSTimestamp t = new TElCMSTimestamp((this), timestamp);
        t.FTimestampType = TSBCMSTimestampType.cvtContent;
        ret = FContentTimestamps.add_2(t);
        return ret;
    }

    /**
     * Parses an encoded SignerInfo as a countersignature of this signature. The buffer constructor
     * throws 9226 or 9227 on bad input, before anything is added.
     */
    public final int addCountersignature(byte[] signature) {
        int ret = 0;
        TElCMSSignature sig = new TElCMSSignature((this), signature);

        ret = FCountersignatures.add_2(sig);
        return ret;
    }

    /**
     * Parses an encoded timestamp and adds it as a signature timestamp, without checking what the
     * token covers.
     */
    public final int addTimestamp(byte[] timestamp) {
        int ret = 0;
        TElCMSTimestamp ts = new TElCMSTimestamp((this), timestamp);

        ret = FTimestamps.add_2(ts);
        return ret;
    }

    /**
     * Digest of a byte array under the algorithm named by pbOID, resolved as in
     * calculateDigest(content): hash OID first, then signature OID mapped to its hash, then the
     * raw OID. A null array counts as length 0. Progress is reported before and after, and either
     * call may cancel.
     */
    public final byte[] calculateDigest(byte[] pbOID, byte[] pbContent) {
        byte[] Result = {};
        int hashAlg = 0;
        TElHashFunction hf = null;
        if (!this.doProgress((pbContent != null) ? pbContent.length : 0, (long) (0))) {
            raiseCancelledByUserException();
        }
        hashAlg = SBConstants.getHashAlgorithmByOID(pbOID);
        if (hashAlg == 32767) {
            hashAlg = SBConstants.getSigAlgorithmByOID(pbOID);
            if (hashAlg != 32767) {
                hashAlg = SBConstants.getHashAlgorithmBySigAlgorithm(hashAlg);
            }
        }
        if (hashAlg == 32767) {
            hf = new TElHashFunction(pbOID, (TElCustomCryptoProvider) null);
        } else {
            hf = new TElHashFunction(hashAlg, (TElCustomCryptoProvider) null);
        }
        try {
            hf.update(pbContent, 0, (pbContent != null) ? pbContent.length : 0);
            Result = hf.finish();
        } finally {
            Object[] lByRefParam = { hf };
            SBUtils.freeAndNil(lByRefParam);
            hf = (TElHashFunction) lByRefParam[0];
        }
        if (!this.doProgress((pbContent != null) ? pbContent.length : 0,
                ((pbContent != null) ? pbContent.length : 0))) {
            raiseCancelledByUserException();
        }
        return Result;
    }

    /**
     * Finds the signer certificate by climbing the owner chain. At a signature level it searches
     * that signature's certificate values, then this object's temporary validation storage; at a
     * timestamp, the token's certificates; at the message, its certificate set and then its
     * storage. The walk ends at the first hit or at the message. cb is asked only when nothing was
     * found, using the lookup findCertInStorage also builds.
     */
    public final TElX509Certificate findSigningCertificate(TSBCMSCertificateNeededEvent cb) {
        CMSSignatureScope nestedVars = new CMSSignatureScope();
        TSBCMSCertificateNeededEvent callback = new TSBCMSCertificateNeededEvent();
        cb.fpcDeepCopy(callback);
        nestedVars.owner = this;

        TElX509Certificate Result = null;

        TElCMSTimestamp ac = null;
        DestructibleObject e = this;
        // walk up the owner chain until a storage holding the signing certificate is found
        while (true) {
            if (e instanceof TElCMSSignature) {
                Result = findCertInStorage(nestedVars, ((TElCMSSignature) e).getCertificateValues());
                if (Result == null) {
                    // FInternalCertStorage belongs to this object, not to e, so the same storage
                    // is retried at each signature level.
                    if (FInternalCertStorage != null) {
                        Result = findCertInStorage(nestedVars, FInternalCertStorage);
                        if (Result != null) {
                            break;
                        }
                    }
                    e = ((TElCMSSignature) e).FSubject;
                    continue;
                }
            } else if (e instanceof TElCMSTimestamp) {
                ac = (TElCMSTimestamp) e;
                Result = findCertInStorage(nestedVars, ac.getCertificates());
                if (Result == null) {
                    e = ac.FSubject;
                    continue;
                }
            } else if (e instanceof TElSignedCMSMessage) {
                Result = findCertInStorage(nestedVars, ((TElSignedCMSMessage) e).getCertificates());
                if (Result == null) {
                    Result = findCertInStorage(nestedVars, ((TElSignedCMSMessage) e).getCertStorage());
                }
            }
            break;
        }
        // The handler receives this signature as owner.
        if ((Result == null) && (callback.method.method != null)) {
            TElCertificateLookup lookup = new TElCertificateLookup(null);
            try {
                lookup.setOptions((short) 2);

                if (((FSigningOptions & SBCMS.csoCompareRDNAsStrings) == SBCMS.csoCompareRDNAsStrings)) {
                  lookup.setOptions((short)((short)(lookup.getOptions()) | (short)( 4)));
                }

                if (FPKCS7Signer.getIssuer().getIssuerType().fpcOrdinal() != 0) {
                    lookup.setCriteria(128);
                    lookup.setSubjectKeyIdentifier(
                            FPKCS7Signer.getIssuer().getSubjectKeyIdentifier());
                } else {
                    lookup.setCriteria(1025);
                    lookup.getIssuerRDN().assign(FPKCS7Signer.getIssuer().getIssuer());
                    lookup.setSerialNumber(FPKCS7Signer.getIssuer().getSerialNumber());
                }

                Result = callback.invoke(nestedVars.owner, lookup);
            } finally {
                Object[] lByRefParam = { lookup };
                SBUtils.freeAndNil(lByRefParam);
                lookup = (TElCertificateLookup) lByRefParam[0];
            }
        }
        return Result;
    }

    /**
     * Parameters decide the method and are dereferenced directly, so they must not be null here.
     * The request's additional data is empty.
     */
    public final void initiateAsyncSign(TElX509Certificate Certificate, TElCustomCertStorage CertStorage,
            TElDCParameters Parameters, TElDCAsyncState[] State) {
        byte[] preHashBuffer = SBUtils.emptyArray();
        switch (Parameters.getAsyncSignMethod().fpcOrdinal()) {
            case 0:
                initiateAsyncSignPKCS1(Certificate, CertStorage, Parameters, preHashBuffer, State);
                break;
            case 1:
                initiateAsyncSignPKCS7(Parameters, preHashBuffer, State);
                break;
            default:
                throw new EElCMSError(
                        "Unsupported async signing method");
        }
    }

    /**
     * Cryptographic check of this signature alone. It recomputes the subject digest (the parent's
     * encrypted digest, the timestamp's TSTInfo, or the message content) and compares it with the
     * message-digest attribute. Then it verifies the signature value with the signer certificate's
     * key. Returns csvGeneralFailure at once when the state ordinal is not 0.
     */
    public final TSBCMSSignatureValidity internalValidate(TSBCMSCertificateNeededEvent callback) {
        CMSLocalsA vars = new CMSLocalsA();
        TSBInteger hashAlgorithm = new TSBInteger();
        TSBInteger SaltSize = new TSBInteger();
        TSBInteger MGFAlgorithm = new TSBInteger();
        TSBInteger SaltSize1 = new TSBInteger();
        TSBInteger TrailerField = new TSBInteger();
        TSBCMSCertificateNeededEvent tmp_callback = new TSBCMSCertificateNeededEvent();
callback.fpcDeepCopy(tmp_callback);
byte[] digest = new byte[0];
byte[] signatureValue = new byte[0];
byte[] signedDigest = new byte[0];

        TSBCMSSignatureValidity result = TSBCMSSignatureValidity.csvGeneralFailure;
        if (FState.fpcOrdinal() != 0) {
            return result;
        }
        try {
            // Other subject types leave digest empty, so a signature with signed attributes then
            // fails the digest comparison.
            if (FSubject instanceof TElCMSSignature)
             {
                digest = calculateDigest(FPKCS7Signer.getDigestAlgorithm(), ((TElCMSSignature)(FSubject)).FPKCS7Signer.getEncryptedDigest());
            }
            else if (FSubject instanceof TElCMSTimestamp) {
                digest = calculateDigest(FPKCS7Signer.getDigestAlgorithm(), ((TElCMSTimestamp)(FSubject)).FTSTInfo);
            }
            else if (FSubject instanceof TElSignedCMSMessage) {
                // Calculate digest with caching
                if (!FUseCachedDigests) {
                                        // Same cache rule as signing: the cache is read only when
                                        // enabled, and the computed hash is stored either way.
                                        digest = new byte[0];
                }
                else {
                    digest = ((TElSignedCMSMessage)(FSubject)).FContentHash.getHash(SBConstants.getAlgorithmByOID(FPKCS7Signer.getDigestAlgorithm(), false));
                }
                if ((digest == null) || (digest.length == 0)) {
                    digest = calculateDigest(((TElSignedCMSMessage)(FSubject)).FContent);
                    if ((digest != null) && (digest.length > 0)) {
                        ((TElSignedCMSMessage)(FSubject)).FContentHash.setHash(SBConstants.getAlgorithmByOID(FPKCS7Signer.getDigestAlgorithm(), false), digest);
                    }
                }
            }

            byte[] digestToVerify;
            int idx;
            //obtain authenticated attribute
            if ((FPKCS7Signer.getAuthenticatedAttributes().getCount()) > 0) {
                int count = FPKCS7Signer.getAuthenticatedAttributes().getCount();
                // Only the first value of the first message-digest attribute is used. With none
                // present, signedDigest stays empty and fails the comparison below.
                for (idx = 0; idx <= (count - 1); idx++) {
                    if (SBBufferUtils.compareContent(FPKCS7Signer.getAuthenticatedAttributes().getAttribute(idx), SBConstants.SB_OID_MESSAGE_DIGEST)) {
                        if (FPKCS7Signer.getAuthenticatedAttributes().getValue(idx).getCount() <= 0) {
                            signedDigest = SBUtils.emptyArray();
                        }
                        else {
                                                        signedDigest = SBBufferUtils.cloneArray(FPKCS7Signer.getAuthenticatedAttributes().getValue(idx).getItem(0));
                        }
                        break;
                    }

                }
                //verify messageDigest attribute
                if (!(SBBufferUtils.compareContent(decodeDigest(vars, signedDigest), digest))) {
                    // A digest mismatch ends the check here, before any certificate is looked up.
                    result = TSBCMSSignatureValidity.csvInvalid;
                    return result;
                }

                // Two candidate digests: one over the attributes as stored and one over their
                // sorted encoding. The sorted one is verified first, and liberal mode retries with
                // the other.
                signedDigest = calculateDigest(FPKCS7Signer.getDigestAlgorithm(), FPKCS7Signer.getAuthenticatedAttributesPlain());
                digestToVerify = calculateDigest(FPKCS7Signer.getDigestAlgorithm(), FPKCS7Signer.getSortedAuthenticatedAttributesPlain());
            }
            else {
                // Without signed attributes the signature covers the content digest itself, so
                // both candidates are that digest.
                signedDigest = SBBufferUtils.cloneArray(digest);
                digestToVerify = SBBufferUtils.cloneArray(digest);
            }
            // Searches the stores on the owner chain, then the callback.
            TElX509Certificate c = findSigningCertificate(tmp_callback);
            if (c == null) {
                result = TSBCMSSignatureValidity.csvSignerNotFound;
                return result;
            }
            TElPublicKeyCryptoFactory factory = new TElPublicKeyCryptoFactory(null);
            try {
            // A single-pass loop. break leaves it early when the PSS parameters cannot be read,
            // and general failure is returned after the crypto object is freed.
            do {
                TElPublicKeyCrypto crypt;
                boolean alg = false;
                // Liberal mode: an EC key under an rsaEncryption OID is verified as signature
                // algorithm 21 instead of by OID, and FPublicKeyAlgorithm keeps that value
                // afterwards.
                if ((FLiberalMode) && ((c.getKeyMaterial() instanceof TElECKeyMaterial) && (SBBufferUtils.compareContent(FPKCS7Signer.getDigestEncryptionAlgorithm(), SBConstants.SB_OID_RSAENCRYPTION)))) {
                    FPublicKeyAlgorithm = 21;
                    alg = true;
                }

                // With no OID, or in the liberal EC case, the algorithm comes from
                // FPublicKeyAlgorithm or the certificate, with the same hash-match check and
                // constant-21 mapping as signing.
                if (((FPKCS7Signer.getDigestEncryptionAlgorithm()) == null) || ((FPKCS7Signer.getDigestEncryptionAlgorithm().length) <= 0) || (alg)) {
                    int sigAlg = FPublicKeyAlgorithm;
                    if (sigAlg == 32767) {
                                                    sigAlg = c.getPublicKeyAlgorithm();
                    }
                    //DSS - let's check hash algorithm
                    if ((SBConstants.normalizeAlgorithmConstant(sigAlg) == 29698) && ((((TElDSAKeyMaterial)(c.getKeyMaterial())).getHashAlgorithm()) != (SBConstants.getHashAlgorithmByOID(FPKCS7Signer.getDigestAlgorithm())))) {
                        throw new EElCMSError(9223, "Invalid hash algorithm");
                    }
                    if (sigAlg == 21) {
                                                    sigAlg = SBConstants.getSigAlgorithmByHashAlgorithm(sigAlg, SBConstants.getHashAlgorithmByOID(FPKCS7Signer.getDigestAlgorithm()));
                    }
                    crypt = factory.createInstance(sigAlg);
                    if (crypt == null) {
                        throw new EElCMSError(9248, "Unsupported algorithm: %d", sigAlg);
                    }

                }
                else {
                    // Otherwise the crypto object is created directly from the digest-encryption
                    // OID.
                    crypt = factory.createInstance(FPKCS7Signer.getDigestEncryptionAlgorithm());
                    if (crypt == null) {
                        throw new EElCMSError(9248, "Unsupported algorithm: %s", SBStrUtils.oidToStr(FPKCS7Signer.getDigestEncryptionAlgorithm()));
                    }

                }
                try {
                    crypt.setKeyMaterial(c.getKeyMaterial());
                    crypt.setInputIsHash(true);
                    crypt.setHashAlgorithm((SBConstants.getAlgorithmByOID(FPKCS7Signer.getDigestAlgorithm(), false)));
                    if (crypt instanceof TElRSAPublicKeyCrypto) {
                        // In FAuthenticodeMode the RSA algorithm prefix is on for signers of
                        // messages and off for countersignatures.
                        if (getAuthenticodeMode()) {
                                                        ((TElRSAPublicKeyCrypto)(crypt)).setUseAlgorithmPrefix((!(FSubject instanceof TElCMSSignature)));
                        }
                    }

                    // This OID turns the prefix off; the cast expects the OID to yield an RSA
                    // crypto object.
                    if (SBBufferUtils.compareContent(FPKCS7Signer.getDigestEncryptionAlgorithm(), SBConstants.SB_OID_RSASIGNATURE_RIPEMD160_ISO9796)) {
                                                ((TElRSAPublicKeyCrypto)(crypt)).setUseAlgorithmPrefix(false);
                    }

                    // fixing RSA-PSS parameters, if necessary
                    if ((crypt instanceof TElRSAPublicKeyCrypto) && (SBBufferUtils.compareContent(FPKCS7Signer.getDigestEncryptionAlgorithm(), SBConstants.SB_OID_RSAPSS))) {
                        TSBInteger.assign(0).fpcDeepCopy(hashAlgorithm);
                        TSBInteger.assign(0).fpcDeepCopy(SaltSize);
                        TSBInteger.assign(0).fpcDeepCopy(MGFAlgorithm);
                        TSBInteger.assign(0).fpcDeepCopy(SaltSize1);
                        TSBInteger.assign(0).fpcDeepCopy(TrailerField);
                        byte[] digestEncryptionAlgorithmParams = FPKCS7Signer.getDigestEncryptionAlgorithmParams();
                        // PSS parameters come from the signer's algorithm parameters, not from the
                        // certificate; unreadable parameters give csvGeneralFailure.
                        if (!TElRSAKeyMaterial.readPSSParams(TElRSAKeyMaterial.class, digestEncryptionAlgorithmParams, 0, (((digestEncryptionAlgorithmParams)!= null) ? digestEncryptionAlgorithmParams.length : 0), hashAlgorithm, SaltSize, MGFAlgorithm, SaltSize1, TrailerField)) {
                            result = TSBCMSSignatureValidity.csvGeneralFailure;
                            break;
                        }

                                                ((TElRSAKeyMaterial)(crypt.getKeyMaterial())).setSaltSize(TSBInteger.assign(SaltSize));
                                                ((TElRSAKeyMaterial)(crypt.getKeyMaterial())).setHashAlgorithm(TSBInteger.assign(hashAlgorithm));
                                                ((TElRSAKeyMaterial)(crypt.getKeyMaterial())).setTrailerField(TSBInteger.assign(TrailerField));
                                                ((TElRSAKeyMaterial)(crypt.getKeyMaterial())).setMGFAlgorithm(TSBInteger.assign(MGFAlgorithm));
                        // Side effect: verifying a PSS signature switches FUsePSS on for this
                        // object.
                        FUsePSS = true;
                    }

                    // if a BeforeVerify event handler has been assigned, call it
                    if (FOnBeforeVerify.method.method != null) {
                        // The handler sees the fully configured crypto object, PSS settings
                        // included.
                        FOnBeforeVerify.invoke(this, crypt);
                    }
                    signatureValue = SBBufferUtils.cloneArray(FPKCS7Signer.getEncryptedDigest());
                    int len1 = (digestToVerify != null) ? digestToVerify.length : 0;
                    // The verify ordinal maps 0 valid, 1 invalid, 2 signer not found, 3 general
                    // failure.
                    int len2 = (signatureValue != null) ? signatureValue.length : 0;
                    // map the verification outcome onto the signature validity
                    switch (crypt.verifyDetached(digestToVerify, 0, len1, signatureValue, 0, len2).fpcOrdinal()) {
                        case 0:
                            result = TSBCMSSignatureValidity.csvValid;
                            break;
                        case 1:
                            result = TSBCMSSignatureValidity.csvInvalid;
                            break;
                        case 2:
                            result = TSBCMSSignatureValidity.csvSignerNotFound;
                            break;
                        case 3:
                            result = TSBCMSSignatureValidity.csvGeneralFailure;
                            break;
                    }

                    //here we selectively support some broken software, which does not calculate
                    //digest when signs authenticated attributes
                    if (FLiberalMode) {
                        // Retried only after an invalid result, and only when the two digests
                        // differ, that is, when the stored attribute encoding was not already in
                        // sorted order.
                        if ((result.fpcOrdinal()) == 1 && (!(SBBufferUtils.compareContent(signedDigest, digestToVerify)))) {
                            len1 = (signedDigest != null) ? signedDigest.length : 0;
                            switch (crypt.verifyDetached(signedDigest, 0, len1, signatureValue, 0, len2).fpcOrdinal()) {
                                case 0:
                                    result = TSBCMSSignatureValidity.csvValid;
                                    break;
                                case 1:
                                    result = TSBCMSSignatureValidity.csvInvalid;
                                    break;
                                case 2:
                                    result = TSBCMSSignatureValidity.csvSignerNotFound;
                                    break;
                                case 3:
                                    result = TSBCMSSignatureValidity.csvGeneralFailure;
                                    break;
                            }
                        }
                    }

                }
                finally {
                    SBUtils.freeAndNil(new Object[] {crypt});
                }
            }
            while(false);
            return result;
            }
            finally {
            SBUtils.freeAndNil(new Object[] {factory});
            }
        }
        finally {
        // The digest, signature value and signedDigest are released on every exit, the early
        // returns included.
        byte[][] digestHolder = new byte[1][];
        ArrayHelper.initialize(digestHolder, 0);
        digestHolder[0] = digest;
        byte[][] signatureValueHolder = new byte[1][];
        ArrayHelper.initialize(signatureValueHolder, 0);
        signatureValueHolder[0] = signatureValue;
        byte[][] signedDigestHolder = new byte[1][];
        ArrayHelper.initialize(signedDigestHolder, 0);
        signedDigestHolder[0] = signedDigest;
        SBUtils.releaseArrays(digestHolder, signatureValueHolder, signedDigestHolder);
        }
    }

    /**
     * useDHI is true here, so the callback produces the signature and the certificate needs no
     * private key.
     */
    public final void signRemote(TElX509Certificate certificate, TSBCMSRemoteSignCallback callback, boolean detachedSignature, DestructibleObject reqData, TElCustomCertStorage optionalCerts) {
        TSBCMSRemoteSignCallback tmp_callback = new TSBCMSRemoteSignCallback();
callback.fpcDeepCopy(tmp_callback);
        internalSign(certificate, optionalCerts, true, tmp_callback, detachedSignature, reqData);
    }

    /**
     * Same as validate(null, flags): chain checks use the built-in validateChain rather than an
     * external validator.
     */
    public final TSBCMSAdvancedSignatureValidity validate(short flags) {
        TSBCMSAdvancedSignatureValidity result = TSBCMSAdvancedSignatureValidity.casvValid;
        return validate(null, flags);
    }

	/**
	 * Wraps a copy of an existing signer record as an already signed signature owned by subject;
	 * the attribute properties are parsed from that copy.
	 */
	public TElCMSSignature(DestructibleObject subject, TElPKCS7Signer signer)
	{
		super();

		this.FOnCertificateNeeded = new TSBCMSCertificateNeededEvent();
		FPKCS7Signer = new TElPKCS7Signer();
		// The caller's signer is copied, so this object owns its own record.
		FPKCS7Signer.assign(signer);
		FSubject = subject;
		FDestroyPKCS7Signer = true;
		FState = TSBCMSSignatureState.cssSigned;
		FPublicKeyAlgorithm = 32767;
	    FSigningTime = SBDateUtils.dateTimeFromOADate(0);
		FContentType = SBUtils.emptyArray();

		FSignaturePolicy = new TElCMSSignaturePolicy();
		FSigningCertificate = new TElCMSSigningCertificate();
		FContentHints = new TElCMSContentHints();
		FContentIdentifier = SBUtils.emptyArray();
		FContentReference = new TElCMSContentReference();
		FCommitmentTypeIndication = new TElCMSCommitmentTypeIndication();
		FSignerLocation = new TElCMSSignerLocation();
		FCertificateRefs = new TElCMSCertificateRefs();
		FCertificateValues = new TElMemoryCertStorage(null);
		FRevocationRefs = new TElCMSRevocationRefs();

		FCountersignatures = new ArrayList();
		FTimestamps = new ArrayList();
		FContentTimestamps = new ArrayList();
		FValidationTimestamps = new ArrayList();
		FCustomSignedAttributes = new TElPKCS7Attributes();
		FCustomUnsignedAttributes = new TElPKCS7Attributes();
		FRevocationValues = new TElCMSRevocationValues();
		FSignerAttributes = new TElCMSSignerAttributes();
		FSignaturePolicyStore = new TElCMSSignaturePolicyStore();
		FMessageDigest = SBUtils.emptyArray();
		FUsePSS = false;
		FUseCachedDigests = false;
		FAuthenticodeMode = false;
        FLiberalMode = true;
		FPreserveUnsignedAttributes = false;

		FFingerprintAlgorithm = 28932;
		FMimeType = "";
		FInternalCertStorage = null;
		FInternalTrustedCertStorage = null;

		FLastValidationResult = TSBCMSAdvancedSignatureValidity.casvUnknown;

		FSigningOptions = SBCMS.csoInsertSigningTime | SBCMS.csoInsertMessageDigests |
			SBCMS.csoInsertContentType | SBCMS.csoIncludeCertToMessage |
			SBCMS.csoIncludeCertToAttributes | SBCMS.csoCompareRDNAsStrings |
			SBCMS.csoUseATSHashIndexV3 | SBCMS.csoAnnexKArchiveTimestampV2Mode;

		// Derived from the copied record's digest-encryption OID, replacing the 32767 set above.
		FPublicKeyAlgorithm = SBConstants.getPKAlgorithmByOID(FPKCS7Signer.getDigestEncryptionAlgorithm());
		FValCertificates = new TElMemoryCertStorage();
		FValCRLs = new TElMemoryCRLStorage();
		FValOCSPs = new ArrayList();
		FValLastValidity = TSBCertificateValidity.cvOk;
		FValLastReason = 0;
        FValLastLog = "";

		adjustSignerInfo();
	}	

	/**
	 * Always the PKCS#1 method, with no server parameters or additional data.
	 */
	public final void initiateAsyncSign(TElX509Certificate certificate, TElCustomCertStorage storage, TElDCAsyncState[] state)
	{
       byte[] e = SBUtils.emptyArray();
       TElDCAsyncState[] tempState = new TElDCAsyncState[1];
       tempState[0] = state[0];
       this.initiateAsyncSignPKCS1(certificate, storage, null, e, tempState);
       state[0] = tempState[0];
    }	

    /**
     * Cryptographic check only, without chain, countersignature or timestamp checks.
     * FOnCertificateNeeded is the fallback when the stores on the owner chain miss. Stores the
     * mapped advanced result in FLastValidationResult and returns the basic one.
     */
    public final TSBCMSSignatureValidity validate()
    {
        TSBCMSSignatureValidity result = TSBCMSSignatureValidity.csvValid;

        // enforce the tick counter initialization if needed
        if ((1L - (SBUtils.getTimeLen() & 0xFFFFFFFFL)) != 0L)
           SBCMS.tickCounter();

        result = internalValidate(this.FOnCertificateNeeded);

        switch (result.fpcOrdinal())
        {
            case 0:
              FLastValidationResult = TSBCMSAdvancedSignatureValidity.casvValid;
              break;
            case 1:
              FLastValidationResult = TSBCMSAdvancedSignatureValidity.casvSignatureCorrupted;
              break;
            case 2:
              FLastValidationResult = TSBCMSAdvancedSignatureValidity.casvSignerNotFound;
              break;
            case 3:
              FLastValidationResult = TSBCMSAdvancedSignatureValidity.casvFailure;
              break;
        }

        return result;
    }

	/**
	 * Parses one DER SignerInfo from buffer as a signed signature owned by subject. The buffer
	 * must hold exactly one SEQUENCE, which processSignerInfo decodes. On failure the signer is
	 * freed and 9226 (wrong structure) or 9227 (decoder error, code attached) is thrown.
	 */
	public TElCMSSignature(DestructibleObject subject, byte[] buffer)
	{
		super();

		FOnCertificateNeeded = new TSBCMSCertificateNeededEvent();
		FSigningTime = SBDateUtils.dateTimeFromOADate(0);
		FContentType = SBUtils.emptyArray();
		FSignaturePolicy = new TElCMSSignaturePolicy();
		FSigningCertificate = new TElCMSSigningCertificate();
		FContentHints = new TElCMSContentHints();
		FContentIdentifier = SBUtils.emptyArray();
		FContentReference = new TElCMSContentReference();
		FCommitmentTypeIndication = new TElCMSCommitmentTypeIndication();
		FSignerLocation = new TElCMSSignerLocation();
		FCertificateRefs = new TElCMSCertificateRefs();
		FCertificateValues = new TElMemoryCertStorage(null);
		FRevocationRefs = new TElCMSRevocationRefs();

		FCountersignatures = new ArrayList();
		FTimestamps = new ArrayList();
		FContentTimestamps = new ArrayList();
		FValidationTimestamps = new ArrayList();
		FCustomSignedAttributes = new TElPKCS7Attributes();
		FCustomUnsignedAttributes = new TElPKCS7Attributes();
		FRevocationValues = new TElCMSRevocationValues();
		FSignerAttributes = new TElCMSSignerAttributes();
		FSignaturePolicyStore = new TElCMSSignaturePolicyStore();
		FMessageDigest = SBUtils.emptyArray();
		FMimeType = "";
		FUsePSS = false;
		FUseCachedDigests = false;
		FAuthenticodeMode = false;
	    FLiberalMode = true;
		FPreserveUnsignedAttributes = false;
		FPKCS7Signer = null;
		FInternalCertStorage = null;
        FInternalTrustedCertStorage = null;
		FFingerprintAlgorithm = 28932;

		FLastValidationResult = TSBCMSAdvancedSignatureValidity.casvUnknown;

		FSigningOptions = SBCMS.csoInsertSigningTime | SBCMS.csoInsertMessageDigests |
			SBCMS.csoInsertContentType | SBCMS.csoIncludeCertToMessage |
			SBCMS.csoIncludeCertToAttributes | SBCMS.csoCompareRDNAsStrings |
			SBCMS.csoUseATSHashIndexV3 | SBCMS.csoAnnexKArchiveTimestampV2Mode;

		boolean success = true; 
		// -1 marks a buffer that is not a single SEQUENCE
		int decodeError = -1;
        TElASN1ConstrainedTag tag  = TElASN1ConstrainedTag.createInstance();
		try
		{
			// Rejected when the buffer does not load, holds more than one top-level element, or
			// its element is not a constructed SEQUENCE (tag 0x30).
			if (!tag.loadFromBuffer(buffer) || (tag.getCount() != 1) || (!tag.getField(0).checkType((byte)(0x30), true)))
				success = false;
			else 
			{
				FPKCS7Signer = new TElPKCS7Signer();
				// A non-zero decoder result marks failure, and its code is kept for the error.
				decodeError = SBPKCS7.processSignerInfo(tag.getField(0), FPKCS7Signer);
				if (decodeError != 0)
					success = false;
			}
		}
		finally
		{
		   SBUtils.freeAndNil(new Object[] { tag });
		}

		if (!success)
		{
			Object[] __tempObject0 = { FPKCS7Signer };
			SBUtils.freeAndNil(__tempObject0);
			FPKCS7Signer = (TElPKCS7Signer)__tempObject0[0];
			if (decodeError != -1)
				throw new EElCMSError(9227, decodeError, "Invalid countersignature");
			else
				throw new EElCMSError(9226, decodeError, "Invalid countersignature");
		}

		FDestroyPKCS7Signer = true;
		FState = TSBCMSSignatureState.cssSigned;
		FSubject = subject;
		FPublicKeyAlgorithm = SBConstants.getPKAlgorithmByOID(FPKCS7Signer.getDigestEncryptionAlgorithm());

		FValCertificates = new TElMemoryCertStorage();
		FValCRLs = new TElMemoryCRLStorage();
		FValOCSPs = new ArrayList();
		FValLastValidity = TSBCertificateValidity.cvOk;
		FValLastReason = 0;
        FValLastLog = "";

        // Parses the attributes, which may recursively build countersignatures and timestamps from
        // nested buffers.
        adjustSignerInfo();
	}
	
	/**
	 * Starts an async signature without certificate or parameters. For PKCS#1 this skips
	 * certificate insertion and the signing-certificate attribute, and the request takes its
	 * algorithm from FPublicKeyAlgorithm.
	 */
	public final void initiateAsyncSign(TSBDCAsyncSignMethod method, TElDCAsyncState[] state)
	{
        byte[] e = SBUtils.emptyArray();
		switch (method.fpcOrdinal())
		{
			case 0:
              {
                TElDCAsyncState[] tempState = new TElDCAsyncState[1];
                tempState[0] = state[0];
                this.initiateAsyncSignPKCS1(null, null, null, e, tempState);
                state[0] = tempState[0];
              }
              break;
			case 1:
              {
                TElDCAsyncState[] tempState2 = new TElDCAsyncState[1];
                tempState2[0] = state[0];
                this.initiateAsyncSignPKCS7(null, e, tempState2);
                state[0] = tempState2[0];
              }
              break;
			default:
              throw new EElCMSError("Unsupported async signing method");
		}			
	}

	/**
	 * Passes a null certificate and storage; parameters, when present, override method.
	 */
	public final void initiateAsyncSign(TElDCParameters parameters, TSBDCAsyncSignMethod method, byte[] signedData, TElDCAsyncState[] state)
	{
        TElDCAsyncState[] tempState = new TElDCAsyncState[1];
        tempState[0] = state[0];
        this.initiateAsyncSign(null, null, parameters, method, signedData, tempState);
        state[0] = tempState[0];
    }	
		
	/**
	 * Delegates to the overload that reads the method from parameters, so parameters must not be
	 * null.
	 */
	public final void initiateAsyncSign(TElDCParameters parameters, TElDCAsyncState[] state)
	{
        TElDCAsyncState[] tempState = new TElDCAsyncState[1];
        tempState[0] = state[0];
        this.initiateAsyncSign(null, null, parameters, tempState);
        state[0] = tempState[0];
    }	
		
	/**
	 * Resolves to the certificate/storage/state overload, so this is a PKCS#1 request with no
	 * certificate.
	 */
	public final void initiateAsyncSign(TElDCAsyncState[] state)
	{
		TElDCAsyncState[] tempState = new TElDCAsyncState[1];
        tempState[0] = state[0];
        this.initiateAsyncSign(null, null, tempState);
        state[0] = tempState[0];
    }	

  /**
   * Appends one authenticated attribute with a single value; OldCount is left at the new
   * attribute's index.
   */
  public static final void addAttribute(CMSOldCountState vars, byte[] attrId, byte[] value)
  {
     vars.OldCount = vars.owner.FPKCS7Signer.getAuthenticatedAttributes().getCount();
     vars.owner.FPKCS7Signer.getAuthenticatedAttributes().setCount(vars.OldCount + 1);
     vars.owner.FPKCS7Signer.getAuthenticatedAttributes().setAttribute(vars.OldCount, attrId);
     vars.owner.FPKCS7Signer.getAuthenticatedAttributes().getValue(vars.OldCount).add(value);
  }

  /**
   * Same as addAttribute, but with every value in values; an empty list leaves an attribute with
   * no values.
   */
  public static final void addAttributes(CMSOldCountState vars, byte[] attrId, TElByteArrayList values)
  {
     vars.OldCount = vars.owner.FPKCS7Signer.getAuthenticatedAttributes().getCount();
     vars.owner.FPKCS7Signer.getAuthenticatedAttributes().setCount(vars.OldCount + 1);
     vars.owner.FPKCS7Signer.getAuthenticatedAttributes().setAttribute(vars.OldCount, attrId);
     int index;

     int __stop = values.getCount() - 1;
     if (__stop >= (index = 0))
         do
         {
            vars.owner.FPKCS7Signer.getAuthenticatedAttributes().getValue(vars.OldCount).add(values.getItem(index));
         }
         while (!(__stop < ++index));
  }

  /**
   * Adds the content-type attribute only when csoInsertContentType is set. adjustAttributes calls
   * it either first or after the signing time, depending on the compatibility option.
   */
  public static final void addContentType(CMSOldCountState vars)
  {

     if ((vars.owner.getSigningOptions() & SBCMS.csoInsertContentType) == SBCMS.csoInsertContentType)
     {
        byte[] contentTypeOID;
        // An empty FContentType falls back to the PKCS#7 data OID.
        if ((vars.owner.FContentType != null) && (vars.owner.FContentType.length > 0))
           contentTypeOID = SBASN1.writeOID(vars.owner.FContentType);
        else
           contentTypeOID = SBASN1.writeOID(TByteArrayConst.assign_2(SBPKCS7.SB_OID_PKCS7_DATA));

        addAttribute(vars, TByteArrayConst.assign_2(SBConstants.SB_OID_CONTENT_TYPE), contentTypeOID);

     }
  }

  
  /**
   * Checks a received ATS hash index against this message. Every certificate hash it lists must
   * match a certificate of the message, every revocation hash a CRL or OCSP response, and every
   * attribute hash an unsigned attribute of signer. Extra items in the message do not matter. Any
   * exception, a malformed index included, yields false.
   */
  public static final boolean checkATSHashIndex(CMSSignatureHashState vars, TElSignedCMSMessage signedData, TElPKCS7Signer signer, byte[] atsHashIndex)
  {
     boolean result = false;
     try
     {
        TElATSHashIndexProcessor idx  = new TElATSHashIndexProcessor();
        TElByteArrayList hashes = new TElByteArrayList();
        try
        {
           idx.load(atsHashIndex, 0, atsHashIndex != null ? atsHashIndex.length : 0);

           // The message's items are hashed with the index's own hash algorithm.
           int __stop = signedData.getCertificates().getCount() - 1;
           if (__stop >= 0)
           {
               int i = 0;
               do
               {
                  hashes.add(signedData.getCertificates().getCertificate(i).getCertificateHash(idx.getHashAlgorithm()));
                  i++;
               }
               while (__stop >= i);
           }

           __stop = idx.getCertHashesCount() - 1;
           if (__stop >= 0)
           {
              int i = 0;
              do
              {
                 if (hashes.indexOf(idx.getCertHash(i)) < 0)
                    return false;
                 i++;
              }
              while (__stop >= i);
           }

           hashes.clear();

           __stop = signedData.getCRLs().getCount() - 1;
           if (__stop >= 0)
           {
               int i = 0;
               do
               {
                  hashes.add(signedData.getCRLs().getCRL(i).getCRLHash(idx.getHashAlgorithm()));
                  i++;
               }
               while (__stop >= i);
           }

           __stop = signedData.getOCSPResponses().getCount() - 1;
           if (__stop >= 0)
           {
               int i = 0;
               do
               {
                  // Each OCSP response is hashed in both forms getOCSPResponseHash offers, so
                  // either encoding in the index is accepted.
                  hashes.add(signedData.getOCSPResponses().getResponse(i).getOCSPResponseHash(idx.getHashAlgorithm(), false));
                  hashes.add(signedData.getOCSPResponses().getResponse(i).getOCSPResponseHash(idx.getHashAlgorithm(), true));
                  i++;
               }
               while (__stop >= i);
           }

           __stop = idx.getRevInfoHashesCount() - 1;
           if (__stop >= 0)
           {
               int i = 0;
               do
               {
                  if (hashes.indexOf(idx.getRevInfoHash(i)) < 0)
                     return false;
                  i++;
               }
               while (__stop >= i);
           }

           hashes.clear();

           vars.TmpAttrs = new TElPKCS7Attributes();
           try
           {
              signer.getUnauthenticatedAttributes().copy(vars.TmpAttrs);

              // Older index versions hash whole raw attribute sequences; V3 hashes each value
              // separately, the way prepareATSHashIndex writes them.
              if (!vars.ATSHashIndexV3)
              {
                 vars.TmpAttrs.recalculateRawAttributeSequences();
                 __stop = vars.TmpAttrs.getCount() - 1;
                 if (__stop >= 0)
                 {
                     int i = 0;
                     do
                     {
                        hashes.add(hashBuffer(vars, vars.TmpAttrs.getRawAttributeSequence(i), 0, vars.TmpAttrs.getRawAttributeSequence(i) != null ? vars.TmpAttrs.getRawAttributeSequence(i).length : 0, idx.getHashAlgorithm()));
                        i++;
                     }
                     while (__stop >= i);
                 }
              }
              else
              {
                 __stop = vars.TmpAttrs.getCount() - 1;
                 if (__stop >= 0)
                 {
                     int a = 0;
                     do
                     {
                        int __stop2 = vars.TmpAttrs.getValue(a).getCount() - 1;
                        if (__stop2 >= 0)
                        {
                            int i = 0;
                            do
                            {
                               // OBJECT IDENTIFIER tag (6) and length, then the attribute type and one value
                               byte[] vb = SBBufferUtils.sbConcatArrays(SBASN1Tree.asn1WriteTagAndLength(6, vars.TmpAttrs.getAttribute(a) != null ? vars.TmpAttrs.getAttribute(a).length : 0), vars.TmpAttrs.getAttribute(a), vars.TmpAttrs.getValue(a).getItem(i));
                               // Example: an attribute with two values gives two hashes, each over
                               // tag 06, the OID length, the OID bytes and one encoded value.
                               hashes.add(hashBuffer(vars, vb, 0, vb != null ? vb.length : 0, idx.getHashAlgorithm()));
                               i++;
                            }
                            while (__stop2 >= i);
                        }
                        a++;
                     }
                     while (__stop >= a);
                 }
              }
           }
           finally
           {
             Object[] __tempObject0 = { vars.TmpAttrs };
             SBUtils.freeAndNil(__tempObject0);
             vars.TmpAttrs = (TElPKCS7Attributes)__tempObject0[0];
           }

           __stop = idx.getAttributeHashesCount() - 1;
           if (__stop >= 0)
           {
              int i = 0;
              do
              {
                 if (hashes.indexOf(idx.getAttributeHash(i)) < 0)
                    return false;
                 i++;
              }
              while (__stop >= i);
           }
           // Reached only when all three lists matched.
           result = true;
        }
        finally
        {
          SBUtils.freeAndNil(new Object[] { idx });
          SBUtils.freeAndNil(new Object[] { hashes });
        }
     }
     catch (java.lang.Throwable __exception0)
     {
       // any failure leaves the index unconfirmed
     }

     return result;
  }

  /* Feeds the DER encoding of an attribute's OID and of its value set into the imprint hash */
  public static final void hashAttribute(CMSSignatureHashState v,
      TElCMSProperty Attribute, byte[] Value, byte[] buggyValue, String name, TElHashFunction hashFunc,
      boolean processBuggy) {
    byte[] buffer = new byte[0];
    TElASN1SimpleTag tag = TElASN1SimpleTag.createInstance();
    try {
      // Without a property object, Value carries the attribute OID and buggyValue the value bytes;
      // otherwise both come from Attribute.
      if (Attribute == null) {
        tag.setContent(Value);
      }
      else {
        tag.setContent(Attribute.getObjectID());
      }
      // OBJECT IDENTIFIER
      tag.setTagId((byte) 6);
      byte[][] x = new byte[1][];
      ArrayHelper.initArrayElement(x, 0);
      x[0] = buffer;
      int[] y = {0};
      // Two-pass encoding: the first saveToBuffer reports the size in y, the buffer is resized,
      // and the second call writes the data.
      tag.saveToBuffer(x, y);
      buffer = x[0];
      int size = y[0];

      buffer = (byte[]) ArrayHelper.resizeArray(buffer, new byte[size], false, true);

      byte[][] temp7 = new byte[1][];
      ArrayHelper.initArrayElement(temp7, 0);
      temp7[0] = buffer;
      int[] temp8 = {size};
      tag.saveToBuffer(temp7, temp8);
      buffer = temp7[0];
      size = temp8[0];

      buffer = (byte[]) ArrayHelper.resizeArray(buffer, new byte[size], false, true);

      // A null hashFunc sends the bytes to the state's main hash, otherwise they go to the given
      // hash.
      if (hashFunc == null) {
        v.Func.update(buffer, 0, size);
      }
      else {
        hashFunc.update(buffer, 0, size);
      }

      if (Attribute == null) {
        tag.setContent(SBBufferUtils.cloneArray(buggyValue));
      }
      else {
        tag.setContent(Attribute.getValue());
      }

      // SET
      tag.setTagId((byte) 49);

      // The value is wrapped as SET content and encoded the same two-pass way.
      byte[][] b1 = new byte[1][];
      ArrayHelper.initArrayElement(b1, 0);
      b1[0] = buffer;
      int[] i1 = {0};
      tag.saveToBuffer(b1, i1);
      buffer = b1[0];
      size = i1[0];

      buffer = (byte[]) ArrayHelper.resizeArray(buffer, new byte[size], false, true);

      byte[][] b2 = new byte[1][];
      ArrayHelper.initArrayElement(b2, 0);
      b2[0] = buffer;
      int[] i2 = {size};
      tag.saveToBuffer(b2, i2);
      buffer = b2[0];
      size = i2[0];

      buffer = (byte[]) ArrayHelper.resizeArray(buffer, new byte[size], false, true);

      if (hashFunc == null) {
        v.Func.update(buffer, 0, size);
      }
      else {
        hashFunc.update(buffer, 0, size);
      }

      // The alternative hash gets only the raw value content, without OID or SET header, and only
      // when both the state and the caller ask for it.
      if (v.CalcBuggyValue && processBuggy) {
        TElHashFunction buggyFunc = v.BuggyFunc;
        byte[] content = tag.getContent();
        byte[] contentForLength = tag.getContent();
        buggyFunc.update(content, 0, contentForLength != null ? contentForLength.length : 0);
      }
    }
    finally {
      Object[] objs = {tag};
      SBUtils.freeAndNil(objs);
      tag = (TElASN1SimpleTag)objs[0];

      byte[][] arr = new byte[1][];
      ArrayHelper.initArrayElement(arr, 0);
      arr[0] = buffer;
      SBUtils.releaseArray(arr);
    }
  }

  /**
   * One-shot digest of cnt bytes of buffer starting at index; the hash object is freed in finally,
   * after finish has produced the result.
   */
  public static final byte[] hashBuffer(CMSSignatureHashState v,
      byte[] buffer, int index, int cnt, int algorithm) {
    TElHashFunction hash = new TElHashFunction(algorithm, (TElCustomCryptoProvider) null);
    try {
      hash.update(buffer, index, cnt);
      return hash.finish();
    }
    finally {
      hash.Free();
    }
  }

  /* Builds the ATS hash index: hashes of the certificates, of the CRLs and OCSP responses, and of the unsigned attributes */
  public static final byte[] prepareATSHashIndex(CMSSignatureHashState v,
      TElSignedCMSMessage SignedCMS, TElPKCS7Signer Signer) {
    TSBInteger size = new TSBInteger();
    byte[] output = new byte[0];
    byte[] buffer = new byte[0];
    // Builds SEQUENCE { algorithm identifier, certificate hashes, revocation hashes, attribute
    // hashes }, with each hash written as an OCTET STRING over one item's encoding.
    TElASN1ConstrainedTag root = TElASN1ConstrainedTag.createInstance();
    try {
      root.setTagId((byte) 48);
      SBPKCS7Utils.saveAlgorithmIdentifier((TElASN1ConstrainedTag) root.getField(root.addField(true)),
          SBConstants.getOIDByAlgorithm(v.HashAlgorithm), SBUtils.emptyArray(), (byte) 0, false);

      // Certificate hashes
      TElASN1ConstrainedTag certHashes = (TElASN1ConstrainedTag) root.getField(root.addField(true));
      certHashes.setTagId((byte) 48);
      int lastCert = SignedCMS.getCertificates().getCount() - 1;
      for (int i = 0; i <= lastCert; i++) {
        TSBInteger.assign(0).fpcDeepCopy(size);
        // Each item is saved twice: first to learn its size, then into a buffer of that size.
        SignedCMS.getCertificates().getCertificate(i).saveToBuffer(buffer, size);
        byte[] sized = (byte[]) ArrayHelper.resizeArray(buffer, new byte[TSBInteger.assign(size)], false, true);
        SignedCMS.getCertificates().getCertificate(i).saveToBuffer(sized, size);
        byte[] encoded = (byte[]) ArrayHelper.resizeArray(sized, new byte[TSBInteger.assign(size)], false, true);
        byte[] hash = hashBuffer(v, encoded, 0,
            TSBInteger.assign(size), v.HashAlgorithm);
        byte[][] encodedRef = new byte[1][];
        ArrayHelper.initArrayElement(encodedRef, 0);
        encodedRef[0] = encoded;
        SBUtils.releaseArray(encodedRef);
        buffer = encodedRef[0];
        TElASN1SimpleTag hashTag = (TElASN1SimpleTag) certHashes.getField(certHashes.addField(false));
        hashTag.setTagId((byte) 4);
        hashTag.setContent(hash);
        byte[][] hashRef = new byte[1][];
        ArrayHelper.initArrayElement(hashRef, 0);
        hashRef[0] = hash;
        SBUtils.releaseArray(hashRef);
      }

      // CRL hashes
      TElASN1ConstrainedTag revocationHashes = (TElASN1ConstrainedTag) root.getField(root.addField(true));
      revocationHashes.setTagId((byte) 48);
      int lastCRL = SignedCMS.getCRLs().getCount() - 1;
      for (int i = 0; i <= lastCRL; i++) {
        TSBInteger.assign(0).fpcDeepCopy(size);
        SignedCMS.getCRLs().getCRL(i).saveToBuffer(buffer, size);
        byte[] sized = (byte[]) ArrayHelper.resizeArray(buffer, new byte[TSBInteger.assign(size)], false, true);
        SignedCMS.getCRLs().getCRL(i).saveToBuffer(sized, size);
        byte[] encoded = (byte[]) ArrayHelper.resizeArray(sized, new byte[TSBInteger.assign(size)], false, true);
        byte[] hash = hashBuffer(v, encoded, 0,
            TSBInteger.assign(size), v.HashAlgorithm);
        byte[][] encodedRef = new byte[1][];
        ArrayHelper.initArrayElement(encodedRef, 0);
        encodedRef[0] = encoded;
        SBUtils.releaseArray(encodedRef);
        buffer = encodedRef[0];
        TElASN1SimpleTag hashTag = (TElASN1SimpleTag) revocationHashes.getField(revocationHashes.addField(false));
        hashTag.setTagId((byte) 4);
        hashTag.setContent(hash);
        byte[][] hashRef = new byte[1][];
        ArrayHelper.initArrayElement(hashRef, 0);
        hashRef[0] = hash;
        SBUtils.releaseArray(hashRef);
      }

      // OCSP responses, each wrapped as other revocation info, go to the same sequence as the CRLs
      TElASN1ConstrainedTag Wrapper = new TElASN1ConstrainedTag();
      try {
        // (byte)-95 is 0xA1. Each OCSP response goes into this wrapper after the OCSP-response
        // OID, written without a header of its own, and the hash covers the whole wrapper
        // encoding.
        Wrapper.setTagId((byte) -95);
        TElASN1SimpleTag oidTag = (TElASN1SimpleTag) Wrapper.getField(Wrapper.addField(false));
        oidTag.setTagId((byte) 6);
        oidTag.setContent(TByteArrayConst.assign_2(SBOCSPCommon.SB_OID_OCSP_RESPONSE));
        TElASN1SimpleTag Attr = (TElASN1SimpleTag) Wrapper.getField(Wrapper.addField(false));
        Attr.setWriteHeader(false);
        int lastResponse = SignedCMS.getOCSPResponses().getCount() - 1;
        for (int i = 0; i <= lastResponse; i++) {
          TSBInteger.assign(0).fpcDeepCopy(size);
          // Attr's content is replaced for each response, so one wrapper serves them all.
          SignedCMS.getOCSPResponses().getResponse(i).save(buffer, 0, size);
          byte[] sized = (byte[]) ArrayHelper.resizeArray(buffer, new byte[TSBInteger.assign(size)], false, true);
          SignedCMS.getOCSPResponses().getResponse(i).save(sized, 0, size);
          byte[] response = (byte[]) ArrayHelper.resizeArray(sized, new byte[TSBInteger.assign(size)], false, true);
          Attr.setContent(response);
          byte[][] responseRef = new byte[1][];
          ArrayHelper.initArrayElement(responseRef, 0);
          responseRef[0] = response;
          SBUtils.releaseArray(responseRef);
          byte[] block = responseRef[0];
          TSBInteger.assign(0).fpcDeepCopy(size);
          Wrapper.saveToBuffer(block, size);
          byte[] sizedBlock = (byte[]) ArrayHelper.resizeArray(block, new byte[TSBInteger.assign(size)], false, true);
          Wrapper.saveToBuffer(sizedBlock, size);
          byte[] encoded = (byte[]) ArrayHelper.resizeArray(sizedBlock, new byte[TSBInteger.assign(size)], false, true);
          byte[] hash = hashBuffer(v, encoded, 0,
              TSBInteger.assign(size), v.HashAlgorithm);
          byte[][] encodedRef = new byte[1][];
          ArrayHelper.initArrayElement(encodedRef, 0);
          encodedRef[0] = encoded;
          SBUtils.releaseArray(encodedRef);
          buffer = encodedRef[0];
          TElASN1SimpleTag hashTag = (TElASN1SimpleTag) revocationHashes.getField(revocationHashes.addField(false));
          hashTag.setTagId((byte) 4);
          hashTag.setContent(hash);
          byte[][] hashRef = new byte[1][];
          ArrayHelper.initArrayElement(hashRef, 0);
          hashRef[0] = hash;
          SBUtils.releaseArray(hashRef);
        }
      } finally {
        Object[] objs = {Wrapper};
        SBUtils.freeAndNil(objs);
        Wrapper = (TElASN1ConstrainedTag)objs[0];
      }

      // Unsigned attribute hashes
      TElASN1ConstrainedTag attrHashes = (TElASN1ConstrainedTag) root.getField(root.addField(true));
      attrHashes.setTagId((byte) 48);
      TElPKCS7Attributes attributes = v.TmpAttrs = new TElPKCS7Attributes();
      try {
        TElCMSSignature signature = v.owner;
        // The unsigned attributes are taken the way beforeSave will write them: regenerated unless
        // they are preserved.
        if (!signature.FPreserveUnsignedAttributes) {
          signature.saveUnsignedAttributes(attributes);
        }
        else {
          signature.FPKCS7Signer.getUnauthenticatedAttributes().copy(v.TmpAttrs);
        }
        if ((v.owner.getSigningOptions() & SBCMS.csoUseATSHashIndexV3) != 0) {
          // One hash per attribute value, over the OID encoding followed by the value
          int lastAttr = v.TmpAttrs.getCount() - 1;
          for (int i = 0; i <= lastAttr; i++) {
            int lastValue = v.TmpAttrs.getValue(i).getCount() - 1;
            for (int j = 0; j <= lastValue; j++) {
              byte[] attrOid = v.TmpAttrs.getAttribute(i);
              byte[] data = SBBufferUtils.sbConcatArrays(SBASN1Tree.asn1WriteTagAndLength(6,
                  attrOid != null ? attrOid.length : 0), v.TmpAttrs.getAttribute(i),
                  v.TmpAttrs.getValue(i).getItem(j));
              byte[] hash = hashBuffer(v, data, 0,
                  data != null ? data.length : 0, v.HashAlgorithm);
              TElASN1SimpleTag hashTag = (TElASN1SimpleTag) attrHashes.getField(attrHashes.addField(false));
              hashTag.setTagId((byte) 4);
              hashTag.setContent(hash);
              byte[][] hashRef = new byte[1][];
              ArrayHelper.initArrayElement(hashRef, 0);
              hashRef[0] = hash;
              SBUtils.releaseArray(hashRef);
            }
          }
        }
        else {
          // One hash per whole raw attribute sequence
          v.TmpAttrs.recalculateRawAttributeSequences();
          int lastAttr = v.TmpAttrs.getCount() - 1;
          for (int i = 0; i <= lastAttr; i++) {
            byte[] rawAttributeSequence = v.TmpAttrs.getRawAttributeSequence(i);
            byte[] hash = hashBuffer(v, rawAttributeSequence,
                0, rawAttributeSequence != null ? rawAttributeSequence.length : 0, v.HashAlgorithm);
            TElASN1SimpleTag hashTag = (TElASN1SimpleTag) attrHashes.getField(attrHashes.addField(false));
            hashTag.setTagId((byte) 4);
            hashTag.setContent(hash);
            byte[][] hashRef = new byte[1][];
            ArrayHelper.initArrayElement(hashRef, 0);
            hashRef[0] = hash;
            SBUtils.releaseArray(hashRef);
          }
        }
      } finally {
        Object[] objs = {v.TmpAttrs};
        SBUtils.freeAndNil(objs);
        v.TmpAttrs = (TElPKCS7Attributes)objs[0];
      }

      // The finished structure is encoded two-pass. The imprint code hashes it, and
      // addValidationTimestamp stores it in the reply.
      TSBInteger.assign(0).fpcDeepCopy(size);
      root.saveToBuffer(output, size);
      byte[] sized = (byte[]) ArrayHelper.resizeArray(output, new byte[TSBInteger.assign(size)], false, true);
      root.saveToBuffer(sized, size);
      return (byte[]) ArrayHelper.resizeArray(sized, new byte[TSBInteger.assign(size)], false, true);
    } finally {
      Object[] objs = {root};
      SBUtils.freeAndNil(objs);
      root = (TElASN1ConstrainedTag)objs[0];
    }
  }

  /**
   * Looks up the signer certificate in store by the signer's identifier; a null store or no match
   * gives null.
   */
  public static final TElX509Certificate findCertInStorage(CMSSignatureScope v,
      TElCustomCertStorage store) {
    TElX509Certificate result = null;
    TElCertificateLookup lookup;

    if (store != null) {
      lookup = new TElCertificateLookup(null);
      try {

    	lookup.setOptions((short) 2);
        TElCMSSignature owner = v.owner;
        if (SBCMS.csoCompareRDNAsStrings == (owner.FSigningOptions & SBCMS.csoCompareRDNAsStrings)) {
          lookup.setOptions((short)(lookup.getOptions() | 4));
        }
        // Subject key identifier (criteria 128) when the issuer type ordinal is not 0; issuer name
        // plus serial number (criteria 1025) otherwise.
        if (v.owner.FPKCS7Signer.getIssuer().getIssuerType().fpcOrdinal() != 0) {
          lookup.setCriteria(128);
          lookup.setSubjectKeyIdentifier(v.owner.FPKCS7Signer.getIssuer().getSubjectKeyIdentifier());
        }
        else {
          lookup.getIssuerRDN().assign(v.owner.FPKCS7Signer.getIssuer().getIssuer());
          lookup.setSerialNumber(v.owner.FPKCS7Signer.getIssuer().getSerialNumber());
          lookup.setCriteria(1025);
        }

        int idx = store.findFirst(lookup);
        if (idx >= 0) {
          result = store.getCertificate(idx);
        }
      }
      finally {
        Object[] objs = {lookup};
        SBUtils.freeAndNil(objs);
        lookup = (TElCertificateLookup)objs[0];
      }
    }

    return result;
  }

  /**
   * Checks cert against one CRL signed by issuerCert. The CRL must verify against the issuer and,
   * under option bit 4, must have been issued inside the issuer's validity; the verdict is
   * reported as a citCRL item. Returns true when the certificate is absent from an acceptable CRL,
   * moving minCRLTime to the CRL's thisUpdate. tcertRevoked is set when the certificate is listed
   * with a revocation date not after minCRLTime.
   */
  public static final boolean checkCertAgainstCRL(CMSCertValidationState v,
      TElX509Certificate cert, TElX509Certificate issuerCert, TElAbstractCRL CRL, Date[] minCRLTime,
      TSBBoolean tcertRevoked) {
    boolean result = false;
    TSBBoolean tissuerOK = new TSBBoolean();
    TElRevocationItem item;

    TSBBoolean.assign(false).fpcDeepCopy(tcertRevoked);

    // validate returns 0 when issuerCert verifies the CRL.
    TSBBoolean.assign(CRL.validate(issuerCert) == 0).fpcDeepCopy(tissuerOK);
    // Option bit 4 also requires the CRL to have been issued strictly inside the issuer's validity
    // period.
    if (TSBBoolean.assign(tissuerOK) && (short) (v.Options & 4) == 4) {
      TSBBoolean.assign(CRL.getThisUpdate().compareTo(issuerCert.getValidFrom()) > 0 && CRL.getThisUpdate().compareTo(issuerCert.getValidTo()) < 0).fpcDeepCopy(tissuerOK);
    }

    doValidateItem(v, TSBCMSItemType.citCRL, CRL, tissuerOK);
    if (TSBBoolean.assign(tissuerOK)) {
      item = CRL.getCertItem(cert);
      // Acceptance: the certificate is not listed and, under bit 4, the CRL is newer than
      // minCRLTime. minCRLTime then moves to this CRL's thisUpdate, so a later CRL must be newer
      // still.
      if ((CRL.getThisUpdate().compareTo(minCRLTime[0]) > 0 || (short) (v.Options & 4) == 0)
            && item == null) {
        minCRLTime[0] = CRL.getThisUpdate();
        result = true;
      }
      if (item != null) {
        // Example: revoked on day 10 with a check time of day 12 counts as revoked; with a check
        // time of day 8 it does not. minCRLTime then moves to thisUpdate in either case.
        TSBBoolean.assign(item.getRevocationDate().compareTo(minCRLTime[0]) <= 0).fpcDeepCopy(tcertRevoked);
        minCRLTime[0] = CRL.getThisUpdate();
        Object[] objs = {item};
        SBUtils.freeAndNil(objs);
        item = (TElRevocationItem)objs[0];
      }
    }

    return result;
  }
	public static final boolean checkCertAgainstOCSPResponse(CMSCertValidationState vars, TElX509Certificate Cert, 
		TElX509Certificate Issuer, TElOCSPResponse Response, int TimestampIndex, Date[] CheckTime, TSBBoolean DummyBool){
		TSBCMSCertificateNeededEvent Handler = new TSBCMSCertificateNeededEvent();
		TSBBoolean Flag = new TSBBoolean();
		byte[] CertHash = SBUtils.emptyArray();
		byte[] LocalCertHash = SBUtils.emptyArray();
		boolean result = false;
		TElX509Certificate CertByID;
		int foundIndex;
		TElCertificateLookup CL;
		TElOCSPSingleResponse SR;
		TSBBoolean.assign(false).fpcDeepCopy(DummyBool);

		Response.getOnCertificateNeeded().fpcDeepCopy(Handler);
		try {
			Response.setOnCertificateNeeded(vars.CertNeededHandler);
			TSBBoolean.assign(Response.validate().fpcOrdinal() == 0).fpcDeepCopy(Flag);
			if (TSBBoolean.assign(Flag) && (short) (vars.Options & 4) == 4) 
				TSBBoolean.assign((Response.getProducedAt().compareTo(Issuer.getValidFrom()) > 0) && 
					(Response.getProducedAt().compareTo(Issuer.getValidTo()) < 0)).fpcDeepCopy(Flag);
			doValidateItem(vars, TSBCMSItemType.citOCSPResponse, Response, Flag);
			if (TSBBoolean.assign(Flag)) {

				foundIndex = Response.findResponse(Cert, Issuer);
				if (foundIndex >= 0) {
					SR = Response.getResponse(foundIndex);
					if (SR.getCertStatus() == 0 &&
						((CheckTime[0].compareTo(SR.getThisUpdate()) > 0) &&
						(SR.getNextUpdate().compareTo(SBDateUtils.dateTimeFromOADate(0.0)) != 0) &&
						(CheckTime[0].compareTo(SR.getNextUpdate()) < 0) || 
						(CheckTime[0].compareTo(SR.getThisUpdate()) <= 0) || 
						((short) (vars.Options & 4) == 0)) ||
						(SR.getCertStatus() == 1) && (SR.getRevocationTime().compareTo(CheckTime[0]) > 0) ||
						(SR.getCertStatus() == 1) && (SR.getRevocationTime().compareTo(CheckTime[0]) <= 0)) {
						CertByID = null;
						CL = new TElCertificateLookup(null);
						try {
							// look up the responder certificate by key hash and/or name
							CL.setCriteria(0);
							CL.setOptions((short) 2);
							CertHash = Response.getResponderID().getSHA1KeyHash();
							if (CertHash != null && CertHash.length > 0) {
								CL.setCriteria(CL.getCriteria() | 0x800);
								CL.setPublicKeyHash(Response.getResponderID().getSHA1KeyHash());
								CL.setPublicKeyHashAlgorithm(28929);
							}
							if (Response.getResponderID().getName().getCount() > 0) {
								CL.setCriteria(2 | CL.getCriteria());
								CL.getSubjectRDN().assign(Response.getResponderID().getName());
							}
							foundIndex = vars.owner.FInternalCertStorage.findFirst(CL);
							if (foundIndex >= 0) { 
								CertByID = vars.owner.FInternalCertStorage.getCertificate(foundIndex);
							} else {
								foundIndex = Response.getCertificates().findFirst(CL);
								if (foundIndex >= 0)
									CertByID = Response.getCertificates().getCertificate(foundIndex);
							}
						} finally {
							Object[] tempVar = new Object[] {CL};
							SBUtils.freeAndNil(tempVar);
							CL = (TElCertificateLookup) tempVar[0];
						}
						if (CertByID != null) {

							LocalCertHash = SBBufferUtils.digestToByteArray160(CertByID.getHashSHA1());
							CertHash = SBBufferUtils.digestToByteArray160(Issuer.getHashSHA1());
							// the responder is accepted if it is the issuer itself or its chain is valid
							if ((Issuer.getCertificateSize() != CertByID.getCertificateSize() || 
								!SBBufferUtils.compareContent(LocalCertHash, CertHash)) &&
								validateChain(vars, CertByID, false, TimestampIndex, Response.getProducedAt()).fpcOrdinal() != 0) {
								result = false;
							} else {
								result = true;
							}
							// cleanup
							byte[][] LocalHashHolder = new byte[1][];
							ArrayHelper.initialize(LocalHashHolder, 0);
							LocalHashHolder[0] = LocalCertHash;
							byte[][] CertHashHolder = new byte[1][];
							ArrayHelper.initialize(CertHashHolder, 0);
							CertHashHolder[0] = CertHash;
							SBUtils.releaseArrays(LocalHashHolder, CertHashHolder);
							if (result && SR.getCertStatus() == 1 && SR.getRevocationTime().compareTo(CheckTime[0]) <= 0) {
								TSBBoolean.assign(true).fpcDeepCopy(DummyBool);
								result = true;
							}
						}
					}
				}
			}
		} finally {
			Response.setOnCertificateNeeded(Handler);
		}
		return result;
	}
	public static final byte[] decodeDigest(CMSLocalsA vars, byte[] Digest){
		int i;
		byte[] result;
		result = Digest;
		// strip an OCTET STRING header (tag 0x04, one length byte) if it covers the rest
		if (result != null && result.length >= 2) {
			if ((result[0] & 0xff) == 0x04) {
				i = (result[1] & 0xff);
				if ((result.length - 2 == i)) {
					result = SBBufferUtils.cloneArray(result, 2, result.length - 2);
					return result;
				}
			}
		}
		result = SBBufferUtils.cloneArray(result);
		return result;
	}
	public static final TElAbstractCRL findCRLByID(CMSCertValidationState vars, TElCMSCRLValidatedID CrlID, 
		TElX509Certificate CRLSigner){
		TElAbstractCRL result = null;
		int i;

		result = null;
		for (i = 0; i <= vars.owner.getRevocationValues().getCRLCount() - 1; i++) {
			if (CrlID.crlMatches(vars.owner.getRevocationValues().getCRL(i))) {
				result = vars.owner.getRevocationValues().getCRL(i);
				break;
			}
		}
		if (result == null && vars.CRLNeededHandler.method.method != null) {

			result = vars.CRLNeededHandler.invoke(vars.owner, CrlID, CRLSigner);
			if (result != null && !CrlID.crlMatches(result))
				result = null;
		}
		return result;
	}
	public static final TElOCSPResponse findOCSPByID(CMSCertValidationState vars, TElCMSOCSPResponsesID RespID, 
		TElX509Certificate CertIssuer){
		TElOCSPResponse result = null;

		int i;

		result = null;
		for (i = 0; i <= vars.owner.getRevocationValues().getOCSPResponseCount() - 1; i++) {
			if (RespID.ocspResponseMatches(vars.owner.getRevocationValues().getOCSPResponse(i))) {
				result = vars.owner.getRevocationValues().getOCSPResponse(i);
				break;
			}
		}
		if (result == null && vars.OCSPResponseNeededHandler.method.method != null) {

			result = vars.OCSPResponseNeededHandler.invoke(vars.owner, RespID, CertIssuer);
			if (result != null && !RespID.ocspResponseMatches(result)) {
				result = null;
			}
		}
		return result;
	}
	public static final TSBCMSAdvancedSignatureValidity validateChain(CMSCertValidationState vars, TElX509Certificate Cert, boolean ProcessStamps, 
		int TimestampIndex, Date ValidationTime){
		TSBCMSAdvancedSignatureValidity result;
		TSBCMSAdvancedSignatureValidity vr;
		TSBBoolean InStore = new TSBBoolean();
		TSBBoolean Flag = new TSBBoolean();
		TSBBoolean DummyBool = new TSBBoolean();
		Date CheckTime = null;
		TElX509Certificate CurrentCert = null;
		TElX509Certificate CACert = null;
		int i;
		ArrayList ChainCerts = null;
		TElCertificateLookup CL = null;
		int foundIndex;
		boolean Found;
		boolean earlyTermination = false;

		vr = TSBCMSAdvancedSignatureValidity.casvValid;
		if (vars.Validator != null)
			return validateChainWithValidator(vars, Cert);
		result = TSBCMSAdvancedSignatureValidity.casvValid;
		if (ProcessStamps) {
			// start from a far-future date and take the earliest timestamp time
			CheckTime = SBDateUtils.dateTimeFromOADate(182623.0);
			for (i = 0; i <= vars.owner.getTimestampCount() - 1; i++) {
				if (vars.owner.getTimestamp(i).FInfo.getTime().compareTo(CheckTime) < 0)
					CheckTime = vars.owner.getTimestamp(i).FInfo.getTime();
			}
			if (((short) (vars.Options & 0x20) == 0) && (vars.owner.getSigningTime().compareTo(CheckTime) < 0)) 
				CheckTime = vars.owner.getSigningTime();
			TimestampIndex = 0;
		} else {
			CheckTime = ValidationTime;
		}
		CurrentCert = Cert;
		ChainCerts = new ArrayList();
		try {
			earlyTermination = false;
			while (!CurrentCert.getSelfSigned()) {
				// a certificate seen twice means a loop in the chain
				if (ChainCerts.indexOf(CurrentCert) >= 0) {
					earlyTermination = true;
					result = TSBCMSAdvancedSignatureValidity.casvFailure;
					break;
				}
				ChainCerts.add_2(CurrentCert);
				if (((short) (vars.Options & 4) == 4) && (CheckTime.compareTo(CurrentCert.getValidFrom()) < 0 ||
					(CheckTime.compareTo(CurrentCert.getValidTo()) > 0))) {
					earlyTermination = true;
					result = TSBCMSAdvancedSignatureValidity.casvCertificateExpired;
					break;
				}
				if ((short) (vars.Options & 0x40) == 64) {
					TSBBoolean.assign(false).fpcDeepCopy(InStore);
					if ((vars.owner.FInternalTrustedCertStorage != null) && (vars.owner.FInternalTrustedCertStorage.indexOf(CurrentCert) >= 0)) {
						TSBBoolean.assign(true).fpcDeepCopy(InStore);
					} else {
						if (vars.CertTrustHandler.method.method != null) 
							vars.CertTrustHandler.invoke(vars.owner, CurrentCert, InStore);
					}
					// a trusted certificate ends the chain
					if (TSBBoolean.assign(InStore)) {
						earlyTermination = true;
						break;
					}
				}
				CACert = null;
				foundIndex = vars.owner.FInternalCertStorage.getIssuerCertificate(CurrentCert);
				if (foundIndex >= 0) {
					CACert = vars.owner.FInternalCertStorage.getCertificate(foundIndex);
				} else {
					if (vars.CertNeededHandler.method.method != null) {
						CL = new TElCertificateLookup(null);
						try {
							CL.setOptions((short) 2);
							CL.setCriteria(2);
							CL.getSubjectRDN().assign(CurrentCert.getIssuerRDN());
							if ((CurrentCert.getExtensions().getIncluded() & 1) == 1) {
								CL.setCriteria(CL.getCriteria() + 128);
								CL.setSubjectKeyIdentifier(CurrentCert.getExtensions().getAuthorityKeyIdentifier().getKeyIdentifier());
							}
							CACert = vars.CertNeededHandler.invoke(vars.owner, CL);
						} finally {
							Object[] tempVar = new Object[] {CL};
							SBUtils.freeAndNil(tempVar);
							CL = (TElCertificateLookup) tempVar[0];
						}
					}
				}
				if (CACert == null) {
					earlyTermination = true;
					result = TSBCMSAdvancedSignatureValidity.casvIncompleteChain;
					break;
				} else {
					TSBBoolean.assign(CurrentCert.validateWithCA(CACert)).fpcDeepCopy(Flag);
					doValidateItem(vars, TSBCMSItemType.citCertificate, CurrentCert, Flag); 
					if (TSBBoolean.not(Flag)) {

						result = TSBCMSAdvancedSignatureValidity.casvCertificateCorrupted;
						earlyTermination = true;
						break;
					}
				}
				if ((short) (vars.Options & 8) == 8) {

					TSBBoolean.assign(false).fpcDeepCopy(DummyBool);
					if (vars.owner.getRevocationRefs().getRefCount() <= TimestampIndex) {
						Found = false;
					} else {
						Found = false;
						if (vars.owner.getRevocationRefs().getRevocationRef(TimestampIndex).getCRLIDCount() > 0) {
							for (i = 0; i <= vars.owner.getRevocationRefs().getRevocationRef(TimestampIndex).getCRLIDCount() - 1; 
								i++) {
								TElAbstractCRL localCRL = findCRLByID(vars, vars.owner.getRevocationRefs().getRevocationRef(
									TimestampIndex).getCRLID(i), CurrentCert);
								if (localCRL != null) {
									Date[] TimeRef = new Date[]{ CheckTime };
									Found = checkCertAgainstCRL(vars, CurrentCert, CACert, 
										localCRL, TimeRef, DummyBool);
									CheckTime = TimeRef[0];
								}
								if (TSBBoolean.or(DummyBool, Found)) 
									break;
							}
						}
						if (!Found && TSBBoolean.not(DummyBool)) {
							if (vars.CRLNeededHandler.method.method != null) {
								TElAbstractCRL localCRL = vars.CRLNeededHandler.invoke(vars.owner, null, CurrentCert);
								if (localCRL != null) {
									Date[] TimeRef = new Date[]{ CheckTime };
									boolean Checked = checkCertAgainstCRL(vars, CurrentCert, CACert,
										localCRL, TimeRef, DummyBool);
									CheckTime = TimeRef[0];
									if (Checked) 
										Found = true;
								}
							}
						}
						if (!Found && TSBBoolean.not(DummyBool)) {
							if (vars.owner.getRevocationRefs().getRevocationRef(TimestampIndex).getOCSPIDCount() > 0) {
								for (i = 0; i <= vars.owner.getRevocationRefs().getRevocationRef(TimestampIndex).getOCSPIDCount() - 1; 
									i++) {
									TElOCSPResponse localOCSP = findOCSPByID(vars, vars.owner.getRevocationRefs().getRevocationRef(
										TimestampIndex).getOCSPID(i), CurrentCert);
									if (localOCSP != null) {
										Date[] TimeRef = new Date[]{ CheckTime };
										Found = checkCertAgainstOCSPResponse(vars, CurrentCert, CACert, localOCSP, TimestampIndex,
											TimeRef, DummyBool);
										CheckTime = TimeRef[0];
									}
									if (TSBBoolean.or(Found, DummyBool)) 
										break; 
								}
							}
							if (!Found && TSBBoolean.not(DummyBool)) {
								if (vars.OCSPResponseNeededHandler.method.method != null) {
									TElOCSPResponse localOCSP = vars.OCSPResponseNeededHandler.invoke(vars.owner, null, CurrentCert);
									if (localOCSP != null) {
										Date[] TimeRef = new Date[]{ CheckTime };
										boolean Checked = checkCertAgainstOCSPResponse(vars, CurrentCert, CACert, localOCSP, TimestampIndex,
											TimeRef, DummyBool);
										CheckTime = TimeRef[0];
										if (Checked) 
											Found = true;
									}
								}
							}

						}
					}

					if (!Found && TSBBoolean.not(DummyBool)) {
						result = TSBCMSAdvancedSignatureValidity.casvRevInfoNotFound;
						earlyTermination = true;
						break;
					}

					if (TSBBoolean.assign(DummyBool)) {

						result = TSBCMSAdvancedSignatureValidity.casvCertificateRevoked;
						earlyTermination = true;
						break;
					}
				}

				if (ProcessStamps) 
					TimestampIndex++;

				CurrentCert = CACert;
			}
		} finally {

			Object[] tempVar2 = new Object[] {ChainCerts};

			SBUtils.freeAndNil(tempVar2);
			ChainCerts = (ArrayList) tempVar2[0];
		}
		if (!earlyTermination && CurrentCert.getSelfSigned()) {
			TSBBoolean.assign(CurrentCert.validate()).fpcDeepCopy(Flag);
			doValidateItem(vars, TSBCMSItemType.citCertificate, CurrentCert, Flag); 
			if (!TSBBoolean.assign(Flag)) {
				result = TSBCMSAdvancedSignatureValidity.casvCertificateCorrupted;
			} else {
				if ((short) (vars.Options & 0x40) == 64) {
					TSBBoolean.assign(false).fpcDeepCopy(InStore);
					if ((vars.owner.FInternalTrustedCertStorage != null) && (vars.owner.FInternalTrustedCertStorage.indexOf(CurrentCert) >= 0)) {
						TSBBoolean.assign(true).fpcDeepCopy(InStore);
					} else {
						if (vars.CertTrustHandler.method.method != null) 
							vars.CertTrustHandler.invoke(vars.owner, CurrentCert, InStore);
					}
				} else {
					TSBBoolean.assign(true).fpcDeepCopy(InStore);
				}
				if (TSBBoolean.assign(InStore)) {
					result = TSBCMSAdvancedSignatureValidity.casvValid;
				} else {
					result = TSBCMSAdvancedSignatureValidity.casvUntrustedCA;
				}
			}
		}
		return result;
	}

	public static final TSBCMSAdvancedSignatureValidity validateChainWithValidator(CMSCertValidationState v,
			TElX509Certificate cert) {
		TSBCMSAdvancedSignatureValidity result = TSBCMSAdvancedSignatureValidity.casvValid;
		TSBCertificateValidity val = TSBCertificateValidity.cvOk;
		int reason = 0;

		do {
			TElX509CertificateValidateResult lastResult = new TElX509CertificateValidateResult();

			try {
				v.Validator.validate(cert, null, true, new Date(), lastResult);
				val = lastResult.Validity;
				reason = lastResult.Reason;
			} finally {
				Object[] tmpArray = new Object[] { lastResult };
				SBUtils.freeAndNil(tmpArray);
				lastResult = (TElX509CertificateValidateResult) (tmpArray[0]);
			}

			// map the certificate validity and its reason flags to a signature validity
			switch (val.fpcOrdinal()) {
			case 0:
				result = TSBCMSAdvancedSignatureValidity.casvValid;
				break;

			case 1:
				result = TSBCMSAdvancedSignatureValidity.casvUntrustedCA;
				break;

			case 2:
			case 4:
				if (0 != (reason & 0x1)) {
					result = TSBCMSAdvancedSignatureValidity.casvCertificateCorrupted;
				} else if (0 != (reason & 0x2)) {
					result = TSBCMSAdvancedSignatureValidity.casvCertificateRevoked;
				} else if (0 != (reason & 0x8)) {
					result = TSBCMSAdvancedSignatureValidity.casvCertificateExpired;
				} else if (0 != (reason & 0x10)) {
					result = TSBCMSAdvancedSignatureValidity.casvSignatureCorrupted;
				} else if (0 != (reason & 0x20)) {
					result = TSBCMSAdvancedSignatureValidity.casvIncompleteChain;
				} else if (0 != (reason & 0x40)) {
					result = TSBCMSAdvancedSignatureValidity.casvUntrustedCA;
				} else if (0 != (reason & 0x80)) {
					result = TSBCMSAdvancedSignatureValidity.casvRevInfoNotFound;
				} else if (0 != (reason & 0x400)) {
					result = TSBCMSAdvancedSignatureValidity.casvCertificateMalformed;
				} else if (0 != (reason & 0x800)) {
					result = TSBCMSAdvancedSignatureValidity.casvCertificateRevoked;
				} else if (val.fpcOrdinal() == 4) {
					result = TSBCMSAdvancedSignatureValidity.casvIncompleteChain;
				} else {
					result = TSBCMSAdvancedSignatureValidity.casvUnknown;
				}
				break;

			default:
				result = TSBCMSAdvancedSignatureValidity.casvFailure;
				break;
			}
		} while (!true);

		v.owner.FValLastValidity = val;
		v.owner.FValLastReason = reason;
		v.owner.FValLastLog = v.Validator.getInternalLogger().getLog().getText();
		return result;
	}

	public static final void adjustAlgorithmParams(CMSSignatureDigestState v) {
		v.owner.FPKCS7Signer.setDigestEncryptionAlgorithmParams(SBUtils.emptyArray());
		int nAlg = SBConstants.normalizeAlgorithmConstant(v.Alg);

		if (((v.Crypto instanceof TElRSAPublicKeyCrypto) || (null == v.Crypto)
				&& (nAlg == 29697))) {
			if (v.ForcePSS == false) {
				if ((v.owner.getSigningOptions() & SBCMS.csoUseGenericSigAlgorithmOIDs) != SBCMS.csoUseGenericSigAlgorithmOIDs) {
					v.owner.FPKCS7Signer.setDigestEncryptionAlgorithm(
							composeHashSpecificRSASignatureAlgorithm(v, v.owner.getDigestAlgorithm()));
				} else {
					v.owner.FPKCS7Signer.setDigestEncryptionAlgorithm(TByteArrayConst.assign_2(SBConstants.SB_OID_RSAENCRYPTION));
				}
			} else {
				v.owner.FPKCS7Signer.setDigestEncryptionAlgorithm(TByteArrayConst.assign_2(SBConstants.SB_OID_RSAPSS));

				if (null == v.Crypto) {
					if (((TElRSAKeyMaterial) (v.Cert.getKeyMaterial())).getKeyFormat().fpcOrdinal() != 2) {
						v.owner.FPKCS7Signer.setDigestEncryptionAlgorithmParams(
								TElRSAKeyMaterial.writePSSParams(TElRSAKeyMaterial.class, v.owner.getDigestAlgorithm(),
										((TElRSAKeyMaterial) (v.Cert.getKeyMaterial())).getSaltSize(),
										513, 1));
					} else {
						v.owner.FPKCS7Signer.setDigestEncryptionAlgorithmParams(
								TElRSAKeyMaterial.writePSSParams(TElRSAKeyMaterial.class, v.owner.getDigestAlgorithm(),
										((TElRSAKeyMaterial) (v.Cert.getKeyMaterial())).getSaltSize(),
										((TElRSAKeyMaterial) (v.Cert.getKeyMaterial())).getMGFAlgorithm(),
										((TElRSAKeyMaterial) (v.Cert.getKeyMaterial())).getTrailerField()));
					}
				} else {
					v.owner.FPKCS7Signer.setDigestEncryptionAlgorithmParams(TElRSAKeyMaterial.writePSSParams(
							TElRSAKeyMaterial.class, v.owner.getDigestAlgorithm(),
							((TElRSAPublicKeyCrypto) (v.Crypto)).getSaltSize(),
							((TElRSAPublicKeyCrypto) (v.Crypto)).getMGFAlgorithm(),
							((TElRSAPublicKeyCrypto) (v.Crypto)).getTrailerField()));
				}
			}
		} else if (v.Crypto instanceof TElDSAPublicKeyCrypto || (null == v.Crypto)
				&& (nAlg == 29698)) {
			v.owner.FPKCS7Signer.setDigestEncryptionAlgorithm(TByteArrayConst.assign_2(SBConstants.SB_OID_DSA));
		} else if (v.Crypto instanceof TElECDSAPublicKeyCrypto || (null == v.Crypto)
				&& ((nAlg == 29702) || (nAlg == 29701))) {
			TElPKCS7Signer signer = v.owner.FPKCS7Signer;
			signer.setDigestEncryptionAlgorithm(
					SBConstants.getOIDBySigAlgorithm(SBConstants.getSigAlgorithmByHashAlgorithm(21,
							SBConstants.getHashAlgorithmByOID(signer.getDigestAlgorithm()))));
		}

		v.owner.FPKCS7Signer.setEncryptedDigest(v.EncDigest);
	}

	public static final byte[] composeHashSpecificRSASignatureAlgorithm(CMSSignatureDigestState v, int hashAlg) {
		TByteArrayConst res = null;

		if (hashAlg < 28929) {
			res = SBConstants.SB_OID_RSAENCRYPTION;
		} else if (hashAlg == 28929) {
			res = SBConstants.SB_OID_SHA1_RSAENCRYPTION;
		} else if (hashAlg == 28930) {
			res = SBConstants.SB_OID_MD5_RSAENCRYPTION;
		} else if (hashAlg == 28931) {
			res = SBConstants.SB_OID_MD2_RSAENCRYPTION;
		} else if (hashAlg == 28932) {
			res = SBConstants.SB_OID_SHA256_RSAENCRYPTION;
		} else if (hashAlg == 28933) {
			res = SBConstants.SB_OID_SHA384_RSAENCRYPTION;
		} else if (hashAlg == 28934) {
			res = SBConstants.SB_OID_SHA512_RSAENCRYPTION;
		} else if (hashAlg == 28935) {
			res = SBConstants.SB_OID_SHA224_RSAENCRYPTION;
		} else if (hashAlg == 28936) {
			res = SBConstants.SB_OID_MD4_RSAENCRYPTION;
		} else if (hashAlg == 28937) {
			res = SBConstants.SB_OID_RSASIGNATURE_RIPEMD160;
		} else if (hashAlg == 28943) {
			res = (!SBConstants.G_UsePrivateSHA3OIDs) ? (SBConstants.SB_OID_SHA3_224_RSAENCRYPTION)
					: (SBConstants.SB_OID_SHA3_224_RSAENCRYPTION_INT);
		} else if (hashAlg == 28944) {
			res = (!SBConstants.G_UsePrivateSHA3OIDs) ? (SBConstants.SB_OID_SHA3_384_RSAENCRYPTION)
					: (SBConstants.SB_OID_SHA3_384_RSAENCRYPTION_INT);
		} else if (hashAlg == 28945) {
			res = (!SBConstants.G_UsePrivateSHA3OIDs) ? (SBConstants.SB_OID_SHA3_512_RSAENCRYPTION)
					: (SBConstants.SB_OID_SHA3_512_RSAENCRYPTION_INT);
		} else if (hashAlg == 28946) {
			res = (!SBConstants.G_UsePrivateSHA3OIDs) ? (SBConstants.SB_OID_SHA3_256_RSAENCRYPTION)
					: (SBConstants.SB_OID_SHA3_256_RSAENCRYPTION_INT);
		} else if (hashAlg == 28947) {
			res = SBConstants.SB_OID_BLAKE2S_128_RSAENCRYPTION_INT;
		} else if (hashAlg == 28948) {
			res = SBConstants.SB_OID_BLAKE2S_160_RSAENCRYPTION_INT;
		} else if (hashAlg == 28949) {
			res = SBConstants.SB_OID_BLAKE2S_224_RSAENCRYPTION_INT;
		} else if (hashAlg == 28950) {
			res = SBConstants.SB_OID_BLAKE2S_256_RSAENCRYPTION_INT;
		} else if (hashAlg == 28951) {
			res = SBConstants.SB_OID_BLAKE2B_160_RSAENCRYPTION_INT;
		} else if (hashAlg == 28952) {
			res = SBConstants.SB_OID_BLAKE2B_256_RSAENCRYPTION_INT;
		} else if (hashAlg == 28953) {
			res = SBConstants.SB_OID_BLAKE2B_384_RSAENCRYPTION_INT;
		} else if (hashAlg == 28954) {
			res = SBConstants.SB_OID_BLAKE2B_512_RSAENCRYPTION_INT;
		} else {
			res = SBConstants.SB_OID_RSAENCRYPTION;
		}

		return TByteArrayConst.assign_2(res);
	}

	// wraps the digest into a DER OCTET STRING with a single-byte length
	public static final byte[] encodeDigest(CMSSignatureDigestState v, byte[] digest) {
		byte[] edigest = (byte[]) (ArrayHelper.resize(new byte[] {  }, new byte[2 + (((digest != null) ? (digest.length) : (0)))], false, true));
		edigest[0] = 4;
		edigest[1] = (byte) ((((digest != null) ? (digest.length) : (0)) & 255));
		SBBufferUtils.sbMove(digest, 0, edigest, 2, (((digest != null) ? (digest.length) : (0))));
		return edigest;
	}

	// async data is a SEQUENCE of two OCTET STRINGs: the digest and the additional data
	public static void decodeAsyncData(Class cls, byte[] AAsyncData, byte[][] ADigest, byte[][] AAdditionalData) {
		if (AAsyncData != null && AAsyncData.length > 0) {
			TElASN1ConstrainedTag arr = new TElASN1ConstrainedTag();
			boolean doPass = false;

			try {
				do {
					if (arr.loadFromBuffer(AAsyncData, 0, (((AAsyncData != null) ? (AAsyncData.length) : (0))) - (0))) {
						if (arr.getIsConstrained() && arr.getField(0).checkType((byte) 48, true)) {
							if (((TElASN1ConstrainedTag) arr.getField(0)).getCount() == 2) {
								if (((TElASN1ConstrainedTag) arr.getField(0)).getField(0)
										.checkType((byte) 4, false)
										&& ((TElASN1ConstrainedTag) arr.getField(0)).getField(1)
												.checkType((byte) 4, false)) {
									ADigest[0] = SBBufferUtils.cloneArray((((TElASN1SimpleTag) ((TElASN1ConstrainedTag) arr
											.getField(0)).getField(0))).getContent());
									AAdditionalData[0] = SBBufferUtils.cloneArray((((TElASN1SimpleTag) ((TElASN1ConstrainedTag) arr
											.getField(0)).getField(1))).getContent());
									doPass = true;
									break;
								}
							}
						}
					}
				} while (!true);
			} finally {
				Object[] tmpArray = new Object[] { arr };
				SBUtils.freeAndNil(tmpArray);
				arr = (TElASN1ConstrainedTag) (tmpArray[0]);
			}

			if (!doPass) {
				throw new EElDCProcessingError("Invalid async state parameters");
			}
		} else {
			ADigest[0] = new byte[] {  };
			AAdditionalData[0] = new byte[] {  };
		}
	}

	public static byte[] encodeAsyncData(Class cls, byte[] ADigest, byte[] AAdditionalData) {
		byte[] Result = new byte[] {  };
		TElASN1SimpleTag tmptag;
		TElASN1ConstrainedTag arr = new TElASN1ConstrainedTag();

		try {
			arr.setTagId((byte) 48);
			int tmpind = arr.addField(false);

			tmptag = (TElASN1SimpleTag) arr.getField(tmpind);
			tmptag.setTagId((byte) 4);
			tmptag.setContent(SBBufferUtils.cloneArray(ADigest));
			tmpind = arr.addField(false);
			tmptag = (TElASN1SimpleTag) arr.getField(tmpind);
			tmptag.setTagId((byte) 4);
			tmptag.setContent(SBBufferUtils.cloneArray(AAdditionalData));
			byte[][] buf = new byte[1][];
			ArrayHelper.initElement(buf, 0);
			buf[0] = Result;
			int[] bufSize = new int[] { 0 };
			// first call only reports the required size
			arr.saveToBuffer(buf, 0, bufSize);
			buf[0] = (byte[]) (ArrayHelper.resize(buf[0], new byte[bufSize[0] - 0], false, true));
			arr.saveToBuffer(buf, 0, bufSize);
			Result = (byte[]) (ArrayHelper.resize(buf[0], new byte[bufSize[0] - 0], false, true));
		} finally {
			Object[] tmpArray1 = new Object[] { arr };
			SBUtils.freeAndNil(tmpArray1);
			arr = (TElASN1ConstrainedTag) (tmpArray1[0]);
		}

		return Result;
	}

	public static byte[] extractAdditionalDataFromAsyncState(Class cls, TElDCAsyncState AState) {
		byte[] Result = new byte[] {  };
		byte[] digest = new byte[] {  };
		byte[] arr = new byte[] {  };
		byte[] asyncData = (SBDCDef.defaultDCRequestFactory().extractAdditionalData(AState));
		byte[][] tmpByteArray = new byte[1][];
		ArrayHelper.initElement(tmpByteArray, 0);
		tmpByteArray[0] = digest;
		byte[][] tmpByteArray1 = new byte[1][];
		ArrayHelper.initElement(tmpByteArray1, 0);
		tmpByteArray1[0] = arr;
		decodeAsyncData(cls, asyncData, tmpByteArray, tmpByteArray1);
		digest = (byte[]) (tmpByteArray[0]);
		arr = (byte[]) (tmpByteArray1[0]);
		Result = (byte[]) (SBBufferUtils.cloneArray(arr));
		byte[][] tmpByteArray2 = new byte[1][];
		ArrayHelper.initElement(tmpByteArray2, 0);
		tmpByteArray2[0] = digest;
		SBUtils.releaseArray(tmpByteArray2);
		digest = (byte[]) (tmpByteArray2[0]);
		byte[][] tmpByteArray3 = new byte[1][];
		ArrayHelper.initElement(tmpByteArray3, 0);
		tmpByteArray3[0] = arr;
		SBUtils.releaseArray(tmpByteArray3);
		arr = (byte[]) (tmpByteArray3[0]);
		return Result;
	}

	public static void fpc_init_typed_consts_helper() {
	}


    @Override
    public void Destroy()
    {
		Object[] holder;
		if (FDestroyPKCS7Signer)
		{
			holder = new Object[] {FPKCS7Signer};
			SBUtils.freeAndNil(holder);
			FPKCS7Signer = (TElPKCS7Signer) holder[0];
		}

		holder = new Object[] {FSignaturePolicy};
		SBUtils.freeAndNil(holder);
		FSignaturePolicy = (TElCMSSignaturePolicy) holder[0];
		holder = new Object[] {FSigningCertificate};
		SBUtils.freeAndNil(holder);
		FSigningCertificate = (TElCMSSigningCertificate) holder[0];
		holder = new Object[] {FCustomSignedAttributes};
		SBUtils.freeAndNil(holder);
		FCustomSignedAttributes = (TElPKCS7Attributes) holder[0];
		holder = new Object[] {FCustomUnsignedAttributes};
		SBUtils.freeAndNil(holder);
		FCustomUnsignedAttributes = (TElPKCS7Attributes) holder[0];
		holder = new Object[] {FContentHints};
		SBUtils.freeAndNil(holder);
		FContentHints = (TElCMSContentHints) holder[0];
		holder = new Object[] {FContentReference};
		SBUtils.freeAndNil(holder);
		FContentReference = (TElCMSContentReference) holder[0];
		holder = new Object[] {FCommitmentTypeIndication};
		SBUtils.freeAndNil(holder);
		FCommitmentTypeIndication = (TElCMSCommitmentTypeIndication) holder[0];
		holder = new Object[] {FSignerLocation};
		SBUtils.freeAndNil(holder);
		FSignerLocation = (TElCMSSignerLocation) holder[0];
		holder = new Object[] {FCertificateRefs};
		SBUtils.freeAndNil(holder);
		FCertificateRefs = (TElCMSCertificateRefs) holder[0];
		holder = new Object[] {FCertificateValues};
		SBUtils.freeAndNil(holder);
		FCertificateValues = (TElCustomCertStorage) holder[0];
		holder = new Object[] {FRevocationRefs};
		SBUtils.freeAndNil(holder);
		FRevocationRefs = (TElCMSRevocationRefs) holder[0];
		holder = new Object[] {FRevocationValues};
		SBUtils.freeAndNil(holder);
		FRevocationValues = (TElCMSRevocationValues) holder[0];
		holder = new Object[] {FSignerAttributes};
		SBUtils.freeAndNil(holder);
		FSignerAttributes = (TElCMSSignerAttributes) holder[0];
		holder = new Object[] {FSignaturePolicyStore};
		SBUtils.freeAndNil(holder);
		FSignaturePolicyStore = (TElCMSSignaturePolicyStore) holder[0];

		clearTimestamps();
		clearValidationTimestamps();
		clearCountersignatures();
		holder = new Object[] {FTimestamps};
		SBUtils.freeAndNil(holder);
		FTimestamps = (ArrayList) holder[0];
		holder = new Object[] {FContentTimestamps};
		SBUtils.freeAndNil(holder);
		FContentTimestamps = (ArrayList) holder[0];
		holder = new Object[] {FCountersignatures};
		SBUtils.freeAndNil(holder);
		FCountersignatures = (ArrayList) holder[0];
		holder = new Object[] {FValidationTimestamps};
		SBUtils.freeAndNil(holder);
		FValidationTimestamps = (ArrayList) holder[0];
		holder = new Object[] {FValCertificates};
		SBUtils.freeAndNil(holder);
		FValCertificates = (TElCustomCertStorage) holder[0];
		holder = new Object[] {FValCRLs};
		SBUtils.freeAndNil(holder);
		FValCRLs = (TElMemoryCRLStorage) holder[0];
		holder = new Object[] {FValOCSPs};
		SBUtils.freeAndNil(holder);
		FValOCSPs = (ArrayList) holder[0];

        byte[][] contentTypeBuf = new byte[1][];
        ArrayHelper.initialize(contentTypeBuf, 0);
        contentTypeBuf[0] = FContentType;
        byte[][] contentIdentifierBuf = new byte[1][];
        ArrayHelper.initialize(contentIdentifierBuf, 0);
        contentIdentifierBuf[0] = FContentIdentifier;
        byte[][] messageDigestBuf = new byte[1][];
        ArrayHelper.initialize(messageDigestBuf, 0);
        messageDigestBuf[0] = FMessageDigest;
        SBUtils.releaseArrays(contentTypeBuf, contentIdentifierBuf, messageDigestBuf);
        FContentType = contentTypeBuf[0];
        FContentIdentifier = contentIdentifierBuf[0];
        FMessageDigest = messageDigestBuf[0];

		FPKCS7Signer = null;
		FSubject = null;
		FInternalCertStorage = null;
		FInternalTrustedCertStorage = null;
		super.Destroy();
    }

	public final void addCompleteValidationData(TElCustomCertStorage certificates, 
		TElMemoryCRLStorage CRLs, ArrayList /* of TElOCSPResponse */ OCSPs, boolean omitRevValues)
	{
		FRevocationRefs.clear();
		FRevocationValues.clear();
		FRevocationRefs.setIncluded(false);
		FRevocationValues.setIncluded(false);

		ArrayList certsList  = new ArrayList();
		ArrayList CRLSets  = new ArrayList();
		ArrayList OCSPSets  = new ArrayList();

		try
		{
			int i;
			{
				TElCertificateLookup cal = new TElCertificateLookup(null);
				try
				{
					cal.setOptions((short) 2);
					cal.getSubjectRDN().assign(getSigner().getIssuer());
					cal.setCriteria(2);
					i = certificates.findFirst(cal);
				}
				finally
				{
					Object[] holder = {cal};
					SBUtils.freeAndNil(holder);
				}
			}

			if (i < 0)
				throw new EElCMSError(9284, "Certificate chain is not complete");

			ArrayList tmpLst = new ArrayList();
			
			for (int j = 0; j <= CRLs.getCount() - 1; j++)
			{
				if (SBRDN.compareRDN(CRLs.getCRL(j).getIssuer(), getSigner().getIssuer()))
					tmpLst.add_2(CRLs.getCRL(j));
			}

			CRLSets.add_2(tmpLst);

			ArrayList cList = new ArrayList();

			for (int j = 0; j <= OCSPs.getCount() - 1; j++)
			{
				if (((TElOCSPResponse) OCSPs.getItem(j)).findResponse(getSigner(), certificates.getCertificate(i)) >= 0)
					cList.add_2(OCSPs.getItem(j));
			}

			OCSPSets.add_2(cList);

			ArrayList uList  = new ArrayList();

			try
			{
				while (i >= 0)
				{
					if (uList.indexOf(certificates.getCertificate(i)) >= 0)
						throw new EElCMSError(9283, "Bad certificate chain");

					certsList.add_2(certificates.getCertificate(i));
					uList.add_2(certificates.getCertificate(i));

					ArrayList cl = new ArrayList();

					for (int j = 0; j <= CRLs.getCount() - 1; j++)
					{
						if (SBRDN.compareRDN(CRLs.getCRL(j).getIssuer(), certificates.getCertificate(i).getIssuerRDN()))
							cl.add_2(CRLs.getCRL(j));
					}

					CRLSets.add_2(cl);

					int issuerIdx = certificates.getIssuerCertificate(certificates.getCertificate(i));

					TElX509Certificate issCert = null;

					if (issuerIdx >= 0)
						issCert = certificates.getCertificate(issuerIdx);

					cList = new ArrayList();

					for (int j = 0; j <= OCSPs.getCount() - 1; j++)
					{
						if (((TElOCSPResponse) OCSPs.getItem(j)).findResponse(certificates.getCertificate(i), issCert) >= 0)
							cList.add_2(OCSPs.getItem(j));
					}

					OCSPSets.add_2(cList);

					if (certificates.getCertificate(i).getSelfSigned())
						break;

					i = issuerIdx;
				}

				// the chain has to end with a self-signed certificate
				if (i < 0)
					throw new EElCMSError(9284, "Certificate chain is not complete");
			}
			finally
			{
				Object[] holder = {uList};
				SBUtils.freeAndNil(holder);
			}

			FCertificateRefs.setIncluded(true);
			FRevocationRefs.setIncluded(true);

			i = FRevocationRefs.add();
			FRevocationRefs.getRevocationRef(i).import_((ArrayList /* TElAbstractCRL */) CRLSets.getItem(0), (ArrayList) OCSPSets.getItem(0));

			for (int j = 0; j <= certsList.getCount() - 1; j++)
			{
				i = FCertificateRefs.add();
				FCertificateRefs.getCertID(i).import_((TElX509Certificate) certsList.getItem(j), 28929);

				i = FRevocationRefs.add();
				FRevocationRefs.getRevocationRef(i).import_((ArrayList /* TElAbstractCRL */) CRLSets.getItem(j + 1), (ArrayList) OCSPSets.getItem(j + 1));
			}

			if (omitRevValues)
				return;

			FRevocationValues.setIncluded(true);

			for (int j = 0; j <= certsList.getCount() - 1; j++)
			{
				final TElX509Certificate tempObj = (TElX509Certificate) (Object) certsList.getItem(j);
				FCertificateValues.add(tempObj, true);

				ArrayList l = (ArrayList /* TElAbstractCRL */) CRLSets.getItem(j);

				for (int k = 0; k <= l.getCount() - 1; k++)
					FRevocationValues.getCRL(FRevocationValues.addCRL()).assign((TElAbstractCRL) l.getItem(k));

				l = (ArrayList) OCSPSets.getItem(j);

				for (int k = 0; k <= l.getCount() - 1; k++)
					FRevocationValues.getOCSPResponse(FRevocationValues.addOCSPResponse()).assign((TElOCSPResponse) l.getItem(k));
			}
		}
		finally
		{
			Object[] holder = {certsList};
			SBUtils.freeAndNil(holder);
			holder = new Object[] {CRLSets};
			SBUtils.freeAndNil(holder);
			holder = new Object[] {OCSPSets};
			SBUtils.freeAndNil(holder);
		}
	}

	public final void addCompleteValidationDataItem(TElX509Certificate certificate, TElMemoryCRLStorage CRLs, ArrayList OCSPs, boolean omitRevValues)
	{
		FCertificateRefs.setIncluded(true);
		FRevocationRefs.setIncluded(true);

		FRevocationValues.setIncluded(!omitRevValues);

		if (FCertificateRefs.getCertIDCount() == 0 && FRevocationRefs.getRefCount() == 0 && certificate != null)
			throw new EElCMSError(9224, "Empty certificate object is expected on the first call to this method");

		int i = FRevocationRefs.add();
		FRevocationRefs.getRevocationRef(i).import2(CRLs, OCSPs);

		if (certificate != null)
		{
			i = FCertificateRefs.add();
			FCertificateRefs.getCertID(i).import_(certificate, 28929);
		}

		if (omitRevValues)
			return;

		FRevocationValues.setIncluded(true);

		if (certificate != null)
			FCertificateValues.add(certificate, true);

		for (int j = 0; j <= CRLs.getCount() - 1; j++)
			FRevocationValues.getCRL(FRevocationValues.addCRL()).assign(CRLs.getCRL(j));

		for (int j = 0; j <= OCSPs.getCount() - 1; j++)
			FRevocationValues.getOCSPResponse(FRevocationValues.addOCSPResponse()).assign((TElOCSPResponse) OCSPs.getItem(j));
	}

	public final void addSigningCertificateAttribute(TElX509Certificate cert)
	{
		byte[] buf = new byte[0];
		byte[] dig = new byte[0];

		try
		{
			TElCMSSignerIdentifier certID = FSigningCertificate.getCertID(FSigningCertificate.addCertID());
			certID.FSerialNumber = SBX509.getOriginalSerialNumber(cert);
			certID.FHash.setHashAlgorithm(FFingerprintAlgorithm);

			if (FFingerprintAlgorithm != 28929)
			{
				if ((getSigningOptions() & SBCMS.csoForceSigningCertificateV2Usage) != SBCMS.csoForceSigningCertificateV2Usage)
				{
					certID.setSignerIdentifierType(TSBCMSSignerIdentifierType.sitOtherCertID);
					FSigningCertificate.setSigningCertificateType(TSBCMSSigningCertificateType.sctOtherSigningCertificate);
				}
				else
				{
					certID.setSignerIdentifierType(TSBCMSSignerIdentifierType.sitESSCertIDV2);
					FSigningCertificate.setSigningCertificateType(TSBCMSSigningCertificateType.sctESSSigningCertificateV2);
				}
			}
			else
			{
				certID.setSignerIdentifierType(TSBCMSSignerIdentifierType.sitESSCertID);
				FSigningCertificate.setSigningCertificateType(TSBCMSSigningCertificateType.sctESSSigningCertificate);
			}

			int size = 0;
            byte[][] sbbuf_buf = new byte[1][];
            ArrayHelper.initialize(sbbuf_buf, 0);
            sbbuf_buf[0] = buf;
            int[] sbbuf_size = new int[1];
            sbbuf_size[0] = size;
			cert.saveToBuffer(sbbuf_buf, sbbuf_size);
            buf = sbbuf_buf[0];
            size = sbbuf_size[0];
            buf = (byte[]) ArrayHelper.setLength(buf, new byte[size], false, true);
            sbbuf_buf = new byte[1][];
            ArrayHelper.initialize(sbbuf_buf, 0);
            sbbuf_buf[0] = buf;
            sbbuf_size[0] = size;
			cert.saveToBuffer(sbbuf_buf, sbbuf_size);
            size = sbbuf_size[0];
            buf = sbbuf_buf[0];

            buf = (byte[]) ArrayHelper.setLength(buf, new byte[size], false, true);

            // calculate the hash
			TElHashFunction hasher = new TElHashFunction(certID.FHash.getHashAlgorithm(), (TElCustomCryptoProvider)null);
			try
			{
				hasher.update(buf, 0, size);
				dig = hasher.finish();
			}
			finally
			{
				Object[] holder = {hasher};
				SBUtils.freeAndNil(holder);
			}

            certID.FHash.FHashValue = SBBufferUtils.cloneArray(dig);

			certID.FIssuer.add();
			certID.FIssuer.getName(0).setNameType(TSBGeneralName.gnDirectoryName);
			certID.FIssuer.getName(0).getDirectoryName().assign(cert.getIssuerRDN());

			FSigningCertificate.setIncluded(true);
		}
		finally
		{
            byte[][] sbbuf_buf = new byte[1][];
            ArrayHelper.initialize(sbbuf_buf, 0);
            sbbuf_buf[0] = dig;
            SBUtils.releaseArray(sbbuf_buf);

            sbbuf_buf = new byte[1][];
            ArrayHelper.initialize(sbbuf_buf, 0);
            sbbuf_buf[0] = buf;
            SBUtils.releaseArray(sbbuf_buf);
		}
	}

	public final void addToDigest(TElHashFunction hasher, TElCMSContent content, boolean addEmpty)
	{
        byte[] contentBuf;
        contentBuf = new byte[0];
        byte[] rawContent = content.getRawContent();

        if (rawContent != null && rawContent.length > 0 && !addEmpty)
        {
            hasher.update(rawContent, 0, rawContent != null ? rawContent.length : 0);
        }
        else
        {
            try
		    {
                contentBuf = (byte[]) ArrayHelper.setLength(contentBuf, new byte[65536], false, true);
                int bytesRead = 0;
                long totalRead = 0;
                while (content.getSize() > totalRead)
                {
                    bytesRead = content.read(contentBuf, 0, (contentBuf != null) ? contentBuf.length : 0, totalRead);
                    hasher.update(contentBuf, 0, bytesRead);
                    totalRead += bytesRead;
                    if (bytesRead == 0)
                    {
                        throw new EElCMSError(9281, "Unexpected end of data");
                    }
                }
            }
            finally
            {
                byte[][] sbbuf_buf = new byte[1][];
                ArrayHelper.initialize(sbbuf_buf, 0);
                sbbuf_buf[0] = contentBuf;
                SBUtils.releaseArray(sbbuf_buf);
            }
        }
	}

    public final int addValidationTimestamp(TElCustomTSPClient timeStampingServer, TSBCMSTimestampType timestampMode) {
        try {
            TElTSPReply TSPReply = new TElTSPReply();
            TElPKCS7Message pkcs7Message;
            byte[] timestampImprint;
            byte[] signatureValue;
            byte[] messageImprint;
            byte[] signerSignature;

            // update the tick counter
            if (1L - (SBUtils.getTimeLen() & 0xffffffffL) != 0L) {
                SBCMS.tickCounter();
            }

            // checking the state
            if (getState().fpcOrdinal() != 0) {
                throw new EElCMSError(9251, "No signed data found");
            }

            if (timestampMode.fpcOrdinal() == 0) {
                throw new EElCMSError(9228, "Invalid timestamp type");
            }

            int hashAlgorithmToUse;

            if (timestampMode.fpcOrdinal() != 4 && timestampMode.fpcOrdinal() != 5) {
                // no saved archival V2 timestamp may already exist
                for (int i = 0, ub = getValidationTimestampCount() - 1; i <= ub; i++) {
                    if (getValidationTimestamp(i).getTimestampType().fpcOrdinal() == 4 &&
                            !getValidationTimestamp(i).FNew) {
                        throw new EElCMSError(9228, "Only validation timestamps of archival timestamp V2 " +
                                "type can be added to a signature that already contains " +
                                "archival timestamp(s) V2");
                    }
                }
            }

            timestampImprint = new byte[0];
            signatureValue = new byte[0];
            signerSignature = new byte[0];
            messageImprint = new byte[0];

            try {
                if (timestampMode.fpcOrdinal() == 4 || timestampMode.fpcOrdinal() == 5) {
                    beforeSave();
                    FPKCS7Signer.recalculate();
                    getMessage().beforeSave();

                    boolean beforeSaveAllowed = getMessage().FNew;
                    boolean allowPreSerialization = true;

                    for (int i = 0, ub = getValidationTimestampCount() - 1; i <= ub; i++) {
                        if (getValidationTimestamp(i).getTimestampType().fpcOrdinal() == 3 ||
                                getValidationTimestamp(i).getTimestampType().fpcOrdinal() == 4) {
                            allowPreSerialization = false;
                            break;
                        }
                    }

                    IElPKCS7SignedDataCommon signedData = getSignedData();
                    if (signedData != null) {
                        signedData.preSerialize(beforeSaveAllowed, allowPreSerialization);
                    }
                }

                hashAlgorithmToUse = timeStampingServer.getHashAlgorithm();
                boolean fromArchiveTimestamp = ArrayHelper.decodeSet(TSBCMSTimestampType.cvtGeneric, "\u6800").contains(timestampMode);

                byte[][] signatureValueH = new byte[1][];
                ArrayHelper.initArrays(signatureValueH, 0);

                signatureValueH[0] = signatureValue;

                byte[][] signerSignatureH = new byte[1][];
                ArrayHelper.initArrays(signerSignatureH, 0);

                signerSignatureH[0] = signerSignature;

                byte[][] hiddenBufferH = new byte[1][];
                ArrayHelper.initArrays(hiddenBufferH, 0);

                hiddenBufferH[0] = messageImprint;
                timestampImprint =
                        calculateValidationTimestampImprint(timestampMode, hashAlgorithmToUse, -1,
                                fromArchiveTimestamp, 
                                signatureValueH, signerSignatureH,
                                SBDateUtils.dateTimeFromOADate(0.0), hiddenBufferH, 
                                ((getSigningOptions() & SBCMS.csoUseATSHashIndexV3) == SBCMS.csoUseATSHashIndexV3));
                signatureValue = signatureValueH[0];
                signerSignature = signerSignatureH[0];
                messageImprint = hiddenBufferH[0];

                int typeOrdinal = timestampMode.fpcOrdinal();
                if ((typeOrdinal == 1 || typeOrdinal == 2 || typeOrdinal == 4) && (getSigningOptions() & SBCMS.csoAnnexKArchiveTimestampV2Mode) == 0) {
                    timestampImprint = SBBufferUtils.cloneArray(signatureValue);
                }

                if (timestampMode.fpcOrdinal() == 4 && (getSigningOptions() & SBCMS.csoIgnoreDERReqInArchiveTimestamps) ==
                        SBCMS.csoIgnoreDERReqInArchiveTimestamps) {
                    timestampImprint = SBBufferUtils.cloneArray(signerSignature);
                }
                
                int res = timeStampingServer.timestamp(timestampImprint, TSPReply);
                if (res != 0) {
                    throw new EElCMSError(9265, res, "Failed to timestamp signature (error %d)", res);
                }

                if (TSPReply.ReplyCMS != null && TSPReply.ReplyCMS.length > 0) {
                    if (timestampMode.fpcOrdinal() == 5) {
                        pkcs7Message = new TElPKCS7Message();
                        try {
                            res = pkcs7Message.loadFromBuffer(TSPReply.ReplyCMS);
                            if (res != 0) {
                                throw new EElCMSError(9229, res, "Invalid timestamp");
                            }

                            TByteArrayConst insertAfterOID;
                            if ((getSigningOptions() & SBCMS.csoUseATSHashIndexV1) == SBCMS.csoUseATSHashIndexV1) {
                                insertAfterOID = SBConstants.SB_OID_ATSHASHINDEX;
                            } else if ((getSigningOptions() & SBCMS.csoUseATSHashIndexV3) == SBCMS.csoUseATSHashIndexV3) {
                                insertAfterOID = SBConstants.SB_OID_ATSHASHINDEXV3;
                            } else {
                                insertAfterOID = SBConstants.SB_OID_ATSHASHINDEXV2;
                            }

                            byte[] insertAfterOIDBuf = TByteArrayConst.assign_2(insertAfterOID);
                            if (pkcs7Message.getContentType().fpcOrdinal() == 1 &&
                                    pkcs7Message.getSignedData().getSignerCount() > 0) {
                                int count = pkcs7Message.getSignedData().getSigner(0).getUnauthenticatedAttributes().getCount();
                                pkcs7Message.getSignedData().getSigner(0).getUnauthenticatedAttributes().setCount(count + 1);
                                pkcs7Message.getSignedData().getSigner(0).getUnauthenticatedAttributes().setAttribute(count, insertAfterOIDBuf);
                                pkcs7Message.getSignedData().getSigner(0).getUnauthenticatedAttributes().getValue(count).add(messageImprint);

                                byte[][] imprintBytesH2 = new byte[1][];
                                ArrayHelper.initArrays(imprintBytesH2, 0);

                                imprintBytesH2[0] = TSPReply.ReplyCMS;
                                int[] dwSize = new int[1];
                                int[] dwAllocated = new int[1];
                                dwSize[0] = dwAllocated[0] = 0;
                                pkcs7Message.saveToBuffer(imprintBytesH2, dwSize);
                                TSPReply.ReplyCMS = imprintBytesH2[0];
                                dwAllocated[0] = dwSize[0];
                                TSPReply.ReplyCMS = (byte[]) ArrayHelper.copyArray(TSPReply.ReplyCMS, new byte[dwSize[0]], false, true);
                                byte[][] imprintBytesH3 = new byte[1][];
                                ArrayHelper.initArrays(imprintBytesH3, 0);

                                imprintBytesH3[0] = TSPReply.ReplyCMS;
                                pkcs7Message.saveToBuffer(imprintBytesH3, dwAllocated);
                                TSPReply.ReplyCMS = imprintBytesH3[0];
                                TSPReply.ReplyCMS = (byte[]) ArrayHelper.copyArray(TSPReply.ReplyCMS, new byte[dwAllocated[0]], false, true);
                            } else {
                                if (pkcs7Message.getContentType().fpcOrdinal() == 3 &&
                                        pkcs7Message.getSignedAndEnvelopedData().getSignerCount() > 0) {
                                    int count = pkcs7Message.getSignedAndEnvelopedData().getSigner(0).getUnauthenticatedAttributes().getCount();
                                    pkcs7Message.getSignedAndEnvelopedData().getSigner(0).getUnauthenticatedAttributes().setCount(count + 1);
                                    pkcs7Message.getSignedAndEnvelopedData().getSigner(0).getUnauthenticatedAttributes().setAttribute(count, insertAfterOIDBuf);
                                    pkcs7Message.getSignedAndEnvelopedData().getSigner(0).getUnauthenticatedAttributes().getValue(count).add(messageImprint);
                                    
                                    byte[][] imprintBytesH2 = new byte[1][];
                                    ArrayHelper.initArrays(imprintBytesH2, 0);

                                    imprintBytesH2[0] = TSPReply.ReplyCMS;
                                    int[] dwSize = new int[1];
                                    int[] dwAllocated = new int[1];
                                    dwSize[0] = dwAllocated[0] = 0;
                                    pkcs7Message.saveToBuffer(imprintBytesH2, dwSize);
                                    TSPReply.ReplyCMS = imprintBytesH2[0];
                                    dwAllocated[0] = dwSize[0];
                                    TSPReply.ReplyCMS = (byte[]) ArrayHelper.copyArray(TSPReply.ReplyCMS, new byte[dwSize[0]], false, true);
                                    byte[][] imprintBytesH3 = new byte[1][];
                                    ArrayHelper.initArrays(imprintBytesH3, 0);

                                    imprintBytesH3[0] = TSPReply.ReplyCMS;
                                    pkcs7Message.saveToBuffer(imprintBytesH3, dwAllocated);
                                    TSPReply.ReplyCMS = imprintBytesH3[0];
                                    TSPReply.ReplyCMS = (byte[]) ArrayHelper.copyArray(TSPReply.ReplyCMS, new byte[dwAllocated[0]], false, true);
                                } else {
                                    throw new EElCMSError(9229, "Invalid timestamp");
                                }
                            }
                        } finally {
                            Object[] pkcs7MessageH = new Object[1];
                            pkcs7MessageH[0] = pkcs7Message;
                            SBUtils.freeAndNil(pkcs7MessageH);
                            pkcs7Message = ((TElPKCS7Message) (pkcs7MessageH[0]));
                        }
                    }

                    TElCMSTimestamp timestamp = new TElCMSTimestamp(this, TSPReply.ReplyCMS);
                    timestamp.FTimestampType = timestampMode;
                    timestamp.FNew = true;
                    return FValidationTimestamps.add_2(timestamp);
                }
            } finally {
                byte[][] imprintBytesH = new byte[1][];
                ArrayHelper.initArrays(imprintBytesH, 0);

                imprintBytesH[0] = timestampImprint;
                SBUtils.releaseArray(imprintBytesH);
                timestampImprint = imprintBytesH[0];
                byte[][] imprintBytesH2 = new byte[1][];
                ArrayHelper.initArrays(imprintBytesH2, 0);

                imprintBytesH2[0] = signatureValue;
                SBUtils.releaseArray(imprintBytesH2);
                signatureValue = imprintBytesH2[0];
                byte[][] imprintBytesH3 = new byte[1][];
                ArrayHelper.initArrays(imprintBytesH3, 0);

                imprintBytesH3[0] = signerSignature;
                SBUtils.releaseArray(imprintBytesH3);
                signerSignature = imprintBytesH3[0];
            }
        } catch (Throwable ex) {
            throw rethrow(ex);
        }

        return -1;
    }

    public final void adjustAttributes() {
        CMSOldCountState adjustAttributesVars = new CMSOldCountState();
        adjustAttributesVars.savedOldCount = 0;
        adjustAttributesVars.owner = this;
        // Zero the list
        FPKCS7Signer.getAuthenticatedAttributes().setCount(0);

        if ((adjustAttributesVars.owner.getSigningOptions() & SBCMS.csoImzagerMIMCompatibility) ==
                SBCMS.csoImzagerMIMCompatibility) {
            addContentType(adjustAttributesVars);
        }

        // Add signingTime attribute
        if ((adjustAttributesVars.owner.getSigningOptions() & SBCMS.csoInsertSigningTime) ==
                SBCMS.csoInsertSigningTime) {
            Date dt;

            if (!SBDateUtils.isEmptyDateTime(adjustAttributesVars.owner.FSigningTime)) {
                dt = adjustAttributesVars.owner.FSigningTime;
            } else {
                dt = SBDateUtils.dateTimeUtcNow();
            }

            byte[] attrValue;

            if ((adjustAttributesVars.owner.getSigningOptions() & SBCMS.csoUseGeneralizedTimeFormat) ==
                    SBCMS.csoUseGeneralizedTimeFormat ||
                    dt.compareTo(SBDateUtils.dateTimeFromOADate(18264.0)) < 0 ||
                    dt.compareTo(SBDateUtils.dateTimeFromOADate(54789.0)) >= 0) {
                attrValue = SBASN1.writePrimitive((byte) 24, SBUtils.bytesOfString(SBDateUtils.dateTimeToGeneralizedTime(dt)));
            } else {
                attrValue = SBASN1.writeUTCTime(SBDateUtils.dateTimeToUTCTime(dt, false));
            }

            addAttribute(adjustAttributesVars, TByteArrayConst.assign_2(SBConstants.SB_OID_SIGNING_TIME),
                    attrValue);
        }

        // Without Imzager compatibility the content type follows the signing time
        if ((adjustAttributesVars.owner.getSigningOptions() & SBCMS.csoImzagerMIMCompatibility) !=
                SBCMS.csoImzagerMIMCompatibility) {
            addContentType(adjustAttributesVars);
        }

        // Add signing certificate attribute
        if (adjustAttributesVars.owner.FSigningCertificate.getIncluded()) {
            byte[] attrValue = adjustAttributesVars.owner.FSigningCertificate.getValue();

            if (adjustAttributesVars.owner.FSigningCertificate.getSigningCertificateType().fpcOrdinal() == 0) {
                addAttribute(adjustAttributesVars,
                        TByteArrayConst.assign_2(SBConstants.SB_OID_SIGNING_CERTIFICATE), attrValue);
            } else if (adjustAttributesVars.owner.FSigningCertificate.getSigningCertificateType().fpcOrdinal() == 2) {
                addAttribute(adjustAttributesVars,
                        TByteArrayConst.assign_2(SBConstants.SB_OID_SIGNING_CERTIFICATEV2), attrValue);
            }
        }

        // Adding ContentHints attribute
        if (adjustAttributesVars.owner.FContentHints.getIncluded()) {
            byte[] contentHintsBytes = adjustAttributesVars.owner.FContentHints.getValue();
            addAttribute(adjustAttributesVars, TByteArrayConst.assign_2(SBConstants.SB_OID_CONTENT_HINTS), contentHintsBytes);
        }

        // Add mime-type attribute
        if (!(adjustAttributesVars.owner.FMimeType == null || adjustAttributesVars.owner.FMimeType.length() == 0)) {
            byte[] attrValue = SBASN1.writePrimitive((byte) 12, SBStrUtils.strToUTF8(adjustAttributesVars.owner.FMimeType));
            addAttribute(adjustAttributesVars, TByteArrayConst.assign_2(SBConstants.SB_OID_MIME_TYPE), attrValue);
        }

        // Add signature store attribute
        if (adjustAttributesVars.owner.FSignaturePolicyStore.getIncluded()) {
            byte[] attrValue = adjustAttributesVars.owner.FSignaturePolicyStore.getValue();
            addAttribute(adjustAttributesVars, TByteArrayConst.assign_2(SBConstants.SB_OID_SIGNATURE_POLICY_STORE), attrValue);
        }

        // Add content identifier
        if (!(adjustAttributesVars.owner.FContentIdentifier == null || adjustAttributesVars.owner.FContentIdentifier.length <= 0)) {
            addAttribute(adjustAttributesVars, TByteArrayConst.assign_2(SBConstants.SB_OID_CONTENT_IDENTIFIER), SBASN1.writeOctetString(adjustAttributesVars.owner.FContentIdentifier));
        }

        // Add content reference attribute
        if (adjustAttributesVars.owner.FContentReference.getIncluded()) {
            byte[] attrValue = adjustAttributesVars.owner.FContentReference.getValue();
            addAttribute(adjustAttributesVars, TByteArrayConst.assign_2(SBConstants.SB_OID_CONTENT_REFERENCE), attrValue);
        }

        // Add signature policy attribute
        if (adjustAttributesVars.owner.FSignaturePolicy.getIncluded()) {
            byte[] attrValue = adjustAttributesVars.owner.FSignaturePolicy.getValue();
            addAttribute(adjustAttributesVars, TByteArrayConst.assign_2(SBConstants.SB_OID_SIGNATURE_POLICY), attrValue);
        }

        // Adding commitment type indication attribute
        if (adjustAttributesVars.owner.FCommitmentTypeIndication.getIncluded()) {
            TElByteArrayList attrValues = new TElByteArrayList();
            try {
                adjustAttributesVars.owner.FCommitmentTypeIndication.getValues(attrValues);
                addAttributes(adjustAttributesVars, TByteArrayConst.assign_2(SBConstants.SB_OID_COMMITMENT_TYPE), attrValues);
            } finally {
                Object[] attrValuesH = new Object[1];
                attrValuesH[0] = attrValues;
                SBUtils.freeAndNil(attrValuesH);
                attrValues = ((TElByteArrayList) (attrValuesH[0]));
            }
        }

        // Add signerLocation and signerAttributes
        if (adjustAttributesVars.owner.FSignerLocation.getIncluded()) {
            byte[] attrValue = adjustAttributesVars.owner.FSignerLocation.getValue();
            addAttribute(adjustAttributesVars, TByteArrayConst.assign_2(SBConstants.SB_OID_SIGNER_LOCATION), attrValue);
        }

        if (adjustAttributesVars.owner.FSignerAttributes.getIncluded()) {
            byte[] attrValue = adjustAttributesVars.owner.FSignerAttributes.getValue();
            if (adjustAttributesVars.owner.FSignerAttributes.getVersion().fpcOrdinal() == 1) {
                addAttribute(adjustAttributesVars, TByteArrayConst.assign_2(SBConstants.SB_OID_SIGNER_ATTRIBUTESV2), attrValue);
            } else {
                addAttribute(adjustAttributesVars, TByteArrayConst.assign_2(SBConstants.SB_OID_SIGNER_ATTRIBUTES), attrValue);
            }
        }

        // And finally add content-time-stamp attributes
        for (int i = 0, ub = getContentTimestampCount() - 1; i <= ub; i++) {
            getContentTimestamp(i).beforeSave();
            byte[] attrValue = getContentTimestamp(i).save();
            addAttribute(adjustAttributesVars, TByteArrayConst.assign_2(SBConstants.SB_OID_CONTENT_TIMESTAMP), attrValue);
        }

        // Here we can add the custom attributes to authenticated set
        adjustAttributesVars.OldCount = adjustAttributesVars.owner.FPKCS7Signer.getAuthenticatedAttributes().getCount();
        adjustAttributesVars.owner.FPKCS7Signer.getAuthenticatedAttributes().setCount(adjustAttributesVars.OldCount +
                adjustAttributesVars.owner.FCustomSignedAttributes.getCount());

        for (int j = 0, ub = adjustAttributesVars.owner.FCustomSignedAttributes.getCount() - 1; j <= ub; j++) {
            adjustAttributesVars.owner.FPKCS7Signer.getAuthenticatedAttributes().setAttribute(adjustAttributesVars.OldCount + j,
                    adjustAttributesVars.owner.FCustomSignedAttributes.getAttribute(j));
            adjustAttributesVars.owner.FPKCS7Signer.getAuthenticatedAttributes().getValue(adjustAttributesVars.OldCount + j).clear();
            for (int v = 0, ub2 = adjustAttributesVars.owner.FCustomSignedAttributes.getValue(j).getCount() - 1; v <= ub2; v++) {
                adjustAttributesVars.owner.FPKCS7Signer.getAuthenticatedAttributes().getValue(adjustAttributesVars.OldCount + j).add(adjustAttributesVars.owner.FCustomSignedAttributes.getValue(j).getItem(v));
            }
        }

        adjustAttributesVars.owner.FPKCS7Signer.recalculateAuthenticatedAttributes(true);
        adjustAttributesVars.OldCount = adjustAttributesVars.owner.FPKCS7Signer.getUnauthenticatedAttributes().getCount();
    }

    public final void adjustIssuerFields(TElX509Certificate certificate) {
        FPKCS7Signer.setVersion(1);
        FPKCS7Signer.getIssuer().setSerialNumber(SBX509.getOriginalSerialNumber(certificate));

        FPKCS7Signer.getIssuer().getIssuer().setCount(certificate.getIssuerRDN().getCount());

        for (int i = 0, ub = certificate.getIssuerRDN().getCount() - 1; i <= ub; i++) {
            FPKCS7Signer.getIssuer().getIssuer().setValue(i, SBBufferUtils.cloneArray(certificate.getIssuerRDN().getValue(i)));
            FPKCS7Signer.getIssuer().getIssuer().setOID(i, SBBufferUtils.cloneArray(certificate.getIssuerRDN().getOID(i)));
            FPKCS7Signer.getIssuer().getIssuer().setTag(i, (byte) (certificate.getIssuerRDN().getTag(i) & 0xff));
            FPKCS7Signer.getIssuer().getIssuer().setGroup(i, certificate.getIssuerRDN().getGroup(i));
        }
    }

    public final void adjustSignerInfo()
    {
        try
        {
            byte[] AttrBuffer = new byte[0];
            boolean Included;
            int I, J, gncount, Res;
            TElASN1ConstrainedTag Tag;
            TElX509Certificate Certificate;
            TElCMSTimestamp Timestamp;
            TElCMSSignature SignaturePtr;

            clearCountersignatures();
            clearTimestamps();
            FCertificateRefs.clear();
            FCertificateValues.clear();

            FSignaturePolicyStore.clear();
            FSignaturePolicyStore.setIncluded(false);

            clearValidationTimestamps();

            int unsignedCount = FPKCS7Signer.getUnauthenticatedAttributes().getCount();
            for (I = 0; I < unsignedCount; ++I)
            {
                Included = false;

                if (SBBufferUtils.compareContent(FPKCS7Signer.getUnauthenticatedAttributes().getAttribute(I), SBConstants.SB_OID_COUNTER_SIGNATURE))
                {
                    int valueCount = FPKCS7Signer.getUnauthenticatedAttributes().getValue(I).getCount();
                    for (J = 0; J < valueCount; ++J)
                    {
                        byte[] ItemBuffer = SBBufferUtils.cloneArray(FPKCS7Signer.getUnauthenticatedAttributes().getValue(I).getItem(J));
                        try
                        {
                            SignaturePtr = new TElCMSSignature(this, ItemBuffer);
                            FCountersignatures.add_2(SignaturePtr);
                            Included = true;
                        }
                        catch (Exception e)
                        {
                            if (SBBaseClasses.defaultExceptionHandler(e, ""))
                                throw e;
                        }
                        byte[][] BufferRef = new byte[1][];
                        ArrayHelper.initElement(BufferRef, 0);
                        BufferRef[0] = ItemBuffer;
                        SBUtils.releaseArray(BufferRef);
                        AttrBuffer = BufferRef[0];
                    }
                }
                else if (SBBufferUtils.compareContent(FPKCS7Signer.getUnauthenticatedAttributes().getAttribute(I), SBConstants.SB_OID_TIMESTAMP_TOKEN))
                {
                    int valueCount = FPKCS7Signer.getUnauthenticatedAttributes().getValue(I).getCount();
                    for (J = 0; J < valueCount; ++J)
                    {
                        byte[] ItemBuffer = SBBufferUtils.cloneArray(FPKCS7Signer.getUnauthenticatedAttributes().getValue(I).getItem(J));
                        try
                        {
                            Timestamp = new TElCMSTimestamp(this, ItemBuffer);
                            FTimestamps.add_2(Timestamp);
                            Included = true;
                        }
                        catch (Exception e)
                        {
                            if (SBBaseClasses.defaultExceptionHandler(e, ""))
                                throw e;
                        }
                        byte[][] BufferRef = new byte[1][];
                        ArrayHelper.initElement(BufferRef, 0);
                        BufferRef[0] = ItemBuffer;
                        SBUtils.releaseArray(BufferRef);
                        AttrBuffer = BufferRef[0];
                    }
                }
                else if (SBBufferUtils.compareContent(FPKCS7Signer.getUnauthenticatedAttributes().getAttribute(I), SBConstants.SB_OID_CERTIFICATE_REFS))
                {
                    try
                    {
                        AttrBuffer = SBBufferUtils.cloneArray(FPKCS7Signer.getUnauthenticatedAttributes().getValue(I).getItem(0));
                        try
                        {
                            FCertificateRefs.setValue(AttrBuffer);
                            FCertificateRefs.setIncluded(true);
                            Included = true;
                        }
                        finally
                        {
                            byte[][] BufferRef = new byte[1][];
                            ArrayHelper.initElement(BufferRef, 0);
                            BufferRef[0] = AttrBuffer;
                            SBUtils.releaseArray(BufferRef);
                            AttrBuffer = BufferRef[0];
                        }
                    }
                    catch (Exception e)
                    {
                        if (SBBaseClasses.defaultExceptionHandler(e, ""))
                            throw e;
                    }
                }
                else if (SBBufferUtils.compareContent(FPKCS7Signer.getUnauthenticatedAttributes().getAttribute(I), SBConstants.SB_OID_CERTIFICATE_VALUES))
                {
                    try
                    {
                        AttrBuffer = SBBufferUtils.cloneArray(FPKCS7Signer.getUnauthenticatedAttributes().getValue(I).getItem(0));
                        Tag = TElASN1ConstrainedTag.createInstance();
                        try
                        {
                            if (Tag.loadFromBuffer(AttrBuffer) && Tag.getCount() == 1 && Tag.getField(0).checkType((byte) 48, true))
                            {
                                TElASN1ConstrainedTag CertsTag = (TElASN1ConstrainedTag) Tag.getField(0);
                                int certCount = CertsTag.getCount();
                                for (J = 0; J < certCount; ++J)
                                {
                                    // query the encoded size first, then save into a buffer of that size
                                    TElASN1CustomTag CertTag = CertsTag.getField(J);
                                    byte[][] BufferRef = new byte[1][];
                                    ArrayHelper.initElement(BufferRef, 0);
                                    BufferRef[0] = AttrBuffer;
                                    int[] SizeRef = {0};
                                    CertTag.saveToBuffer(BufferRef, SizeRef);
                                    AttrBuffer = BufferRef[0];
                                    int size = SizeRef[0];
                                    AttrBuffer = (byte[]) ArrayHelper.copyInto(AttrBuffer, new byte[size], false, true);

                                    CertTag = CertsTag.getField(J);
                                    BufferRef = new byte[1][];
                                    ArrayHelper.initElement(BufferRef, 0);
                                    BufferRef[0] = AttrBuffer;
                                    SizeRef = new int[] {size};
                                    CertTag.saveToBuffer(BufferRef, SizeRef);
                                    AttrBuffer = BufferRef[0];
                                    AttrBuffer = (byte[]) ArrayHelper.copyInto(AttrBuffer, new byte[SizeRef[0]], false, true);

                                    Certificate = new TElX509Certificate(null);
                                    try
                                    {
                                        Certificate.loadFromBuffer(AttrBuffer);
                                        FCertificateValues.add(Certificate, true);
                                    }
                                    catch (Exception e)
                                    {
                                        if (SBBaseClasses.defaultExceptionHandler(e, ""))
                                            throw e;
                                    }
                                    finally
                                    {
                                        Object[] CertRef = {Certificate};
                                        SBUtils.freeAndNil(CertRef);
                                        Certificate = (TElX509Certificate) CertRef[0];
                                    }
                                }
                            }
                        }
                        finally
                        {
                            Object[] TagRef = {Tag};
                            SBUtils.freeAndNil(TagRef);
                            Tag = (TElASN1ConstrainedTag) TagRef[0];
                            byte[][] BufferRef = new byte[1][];
                            ArrayHelper.initElement(BufferRef, 0);
                            BufferRef[0] = AttrBuffer;
                            SBUtils.releaseArray(BufferRef);
                            AttrBuffer = BufferRef[0];
                        }
                        Included = true;
                    }
                    catch (Exception e)
                    {
                        if (SBBaseClasses.defaultExceptionHandler(e, ""))
                            throw e;
                    }
                }
                else if (SBBufferUtils.compareContent(FPKCS7Signer.getUnauthenticatedAttributes().getAttribute(I), SBConstants.SB_OID_REVOCATION_REFS))
                {
                    try
                    {
                        AttrBuffer = SBBufferUtils.cloneArray(FPKCS7Signer.getUnauthenticatedAttributes().getValue(I).getItem(0));
                        try
                        {
                            FRevocationRefs.setValue(AttrBuffer);
                            FRevocationRefs.setIncluded(true);
                            Included = true;
                        }
                        finally
                        {
                            byte[][] BufferRef = new byte[1][];
                            ArrayHelper.initElement(BufferRef, 0);
                            BufferRef[0] = AttrBuffer;
                            SBUtils.releaseArray(BufferRef);
                            AttrBuffer = BufferRef[0];
                        }
                    }
                    catch (Exception e)
                    {
                        if (SBBaseClasses.defaultExceptionHandler(e, ""))
                            throw e;
                    }
                }
                else if (SBBufferUtils.compareContent(FPKCS7Signer.getUnauthenticatedAttributes().getAttribute(I), SBConstants.SB_OID_REVOCATION_VALUES))
                {
                    try
                    {
                        AttrBuffer = SBBufferUtils.cloneArray(FPKCS7Signer.getUnauthenticatedAttributes().getValue(I).getItem(0));
                        FRevocationValues.setValue(AttrBuffer);
                        FRevocationValues.setIncluded(true);
                        Included = true;
                        byte[][] BufferRef = new byte[1][];
                        ArrayHelper.initElement(BufferRef, 0);
                        BufferRef[0] = AttrBuffer;
                        SBUtils.releaseArray(BufferRef);
                        AttrBuffer = BufferRef[0];
                    }
                    catch (Exception e)
                    {
                        if (SBBaseClasses.defaultExceptionHandler(e, ""))
                            throw e;
                    }
                }
                else if (SBBufferUtils.compareContent(FPKCS7Signer.getUnauthenticatedAttributes().getAttribute(I), SBConstants.SB_OID_ESCTIMESTAMP))
                {
                    int valueCount = FPKCS7Signer.getUnauthenticatedAttributes().getValue(I).getCount();
                    for (J = 0; J < valueCount; ++J)
                    {
                        byte[] ItemBuffer = SBBufferUtils.cloneArray(FPKCS7Signer.getUnauthenticatedAttributes().getValue(I).getItem(J));
                        try
                        {
                            Timestamp = new TElCMSTimestamp(this, ItemBuffer);
                            Timestamp.FTimestampType = TSBCMSTimestampType.cvtESC;
                            FValidationTimestamps.add_2(Timestamp);
                            Included = true;
                        }
                        catch (Exception e)
                        {
                            if (SBBaseClasses.defaultExceptionHandler(e, ""))
                                throw e;
                        }
                        byte[][] BufferRef = new byte[1][];
                        ArrayHelper.initElement(BufferRef, 0);
                        BufferRef[0] = ItemBuffer;
                        SBUtils.releaseArray(BufferRef);
                        AttrBuffer = BufferRef[0];
                    }
                }
                else if (SBBufferUtils.compareContent(FPKCS7Signer.getUnauthenticatedAttributes().getAttribute(I), SBConstants.SB_OID_CERTCRLTIMESTAMP))
                {
                    int valueCount = FPKCS7Signer.getUnauthenticatedAttributes().getValue(I).getCount();
                    for (J = 0; J < valueCount; ++J)
                    {
                        byte[] ItemBuffer = SBBufferUtils.cloneArray(FPKCS7Signer.getUnauthenticatedAttributes().getValue(I).getItem(J));
                        try
                        {
                            Timestamp = new TElCMSTimestamp(this, ItemBuffer);
                            Timestamp.FTimestampType = TSBCMSTimestampType.cvtCertsAndCRLs;
                            FValidationTimestamps.add_2(Timestamp);
                            Included = true;
                        }
                        catch (Exception e)
                        {
                            if (SBBaseClasses.defaultExceptionHandler(e, ""))
                                throw e;
                        }
                        byte[][] BufferRef = new byte[1][];
                        ArrayHelper.initElement(BufferRef, 0);
                        BufferRef[0] = ItemBuffer;
                        SBUtils.releaseArray(BufferRef);
                        AttrBuffer = BufferRef[0];
                    }
                }
                else if (SBBufferUtils.compareContent(FPKCS7Signer.getUnauthenticatedAttributes().getAttribute(I), SBConstants.SB_OID_ARCHIVETIMESTAMP))
                {
                    int valueCount = FPKCS7Signer.getUnauthenticatedAttributes().getValue(I).getCount();
                    for (J = 0; J < valueCount; ++J)
                    {
                        byte[] ItemBuffer = SBBufferUtils.cloneArray(FPKCS7Signer.getUnauthenticatedAttributes().getValue(I).getItem(J));
                        try
                        {
                            Timestamp = new TElCMSTimestamp(this, ItemBuffer);
                            Timestamp.FTimestampType = TSBCMSTimestampType.cvtArchive;
                            FValidationTimestamps.add_2(Timestamp);
                            Included = true;
                        }
                        catch (Exception e)
                        {
                            if (SBBaseClasses.defaultExceptionHandler(e, ""))
                                throw e;
                        }
                        byte[][] BufferRef = new byte[1][];
                        ArrayHelper.initElement(BufferRef, 0);
                        BufferRef[0] = ItemBuffer;
                        SBUtils.releaseArray(BufferRef);
                        AttrBuffer = BufferRef[0];
                    }
                }
                else if (SBBufferUtils.compareContent(FPKCS7Signer.getUnauthenticatedAttributes().getAttribute(I), SBConstants.SB_OID_ARCHIVETIMESTAMP2))
                {
                    int valueCount = FPKCS7Signer.getUnauthenticatedAttributes().getValue(I).getCount();
                    for (J = 0; J < valueCount; ++J)
                    {
                        byte[] ItemBuffer = SBBufferUtils.cloneArray(FPKCS7Signer.getUnauthenticatedAttributes().getValue(I).getItem(J));
                        try
                        {
                            Timestamp = new TElCMSTimestamp(this, ItemBuffer);
                            Timestamp.FTimestampType = TSBCMSTimestampType.cvtArchive2;
                            FValidationTimestamps.add_2(Timestamp);
                            Included = true;
                            FPreserveUnsignedAttributes = true;
                        }
                        catch (Exception e)
                        {
                            if (SBBaseClasses.defaultExceptionHandler(e, ""))
                                throw e;
                        }
                        byte[][] BufferRef = new byte[1][];
                        ArrayHelper.initElement(BufferRef, 0);
                        BufferRef[0] = ItemBuffer;
                        SBUtils.releaseArray(BufferRef);
                        AttrBuffer = BufferRef[0];
                    }
                }
                else if (SBBufferUtils.compareContent(FPKCS7Signer.getUnauthenticatedAttributes().getAttribute(I), SBConstants.SB_OID_ARCHIVETIMESTAMP3))
                {
                    int valueCount = FPKCS7Signer.getUnauthenticatedAttributes().getValue(I).getCount();
                    for (J = 0; J < valueCount; ++J)
                    {
                        byte[] ItemBuffer = SBBufferUtils.cloneArray(FPKCS7Signer.getUnauthenticatedAttributes().getValue(I).getItem(J));
                        try
                        {
                            Timestamp = new TElCMSTimestamp(this, ItemBuffer);
                            Timestamp.FTimestampType = TSBCMSTimestampType.cvtArchive3;
                            FValidationTimestamps.add_2(Timestamp);
                            Included = true;
                            FPreserveUnsignedAttributes = true;
                        }
                        catch (Exception e)
                        {
                            if (SBBaseClasses.defaultExceptionHandler(e, ""))
                                throw e;
                        }
                        byte[][] BufferRef = new byte[1][];
                        ArrayHelper.initElement(BufferRef, 0);
                        BufferRef[0] = ItemBuffer;
                        SBUtils.releaseArray(BufferRef);
                        AttrBuffer = BufferRef[0];
                    }
                }
                else if (SBBufferUtils.compareContent(FPKCS7Signer.getUnauthenticatedAttributes().getAttribute(I), SBConstants.SB_OID_SIGNATURE_POLICY_STORE))
                {
                    try
                    {
                        AttrBuffer = SBBufferUtils.cloneArray(FPKCS7Signer.getUnauthenticatedAttributes().getValue(I).getItem(0));
                        try
                        {
                            FSignaturePolicyStore.setValue(AttrBuffer);
                            FSignaturePolicyStore.setIncluded(true);
                            Included = true;
                        }
                        finally
                        {
                            byte[][] BufferRef = new byte[1][];
                            ArrayHelper.initElement(BufferRef, 0);
                            BufferRef[0] = AttrBuffer;
                            SBUtils.releaseArray(BufferRef);
                            AttrBuffer = BufferRef[0];
                        }
                    }
                    catch (Exception e)
                    {
                        if (SBBaseClasses.defaultExceptionHandler(e, ""))
                            throw e;
                    }
                }

                if (!Included)
                {
                    TElPKCS7Attributes Attributes = FCustomUnsignedAttributes;
                    Attributes.setCount(Attributes.getCount() + 1);
                    gncount = FCustomUnsignedAttributes.getCount() - 1;
                    FCustomUnsignedAttributes.setAttribute(gncount, SBBufferUtils.cloneArray(FPKCS7Signer.getUnauthenticatedAttributes().getAttribute(I)));
                    FCustomUnsignedAttributes.getValue(gncount).clear();
                    int valueCount = FPKCS7Signer.getUnauthenticatedAttributes().getValue(I).getCount();
                    for (J = 0; J < valueCount; ++J)
                        FCustomUnsignedAttributes.getValue(gncount).add(SBBufferUtils.cloneArray(FPKCS7Signer.getUnauthenticatedAttributes().getValue(I).getItem(J)));
                }
            }

            FSigningCertificate.clear();
            FSigningTime = SBDateUtils.dateTimeFromOADate(0.0);
            FContentType = SBUtils.emptyArray();
            FContentHints.setIncluded(false);
            FContentReference.setIncluded(false);
            FContentIdentifier = SBUtils.emptyArray();
            FCommitmentTypeIndication.clear();
            FSignerLocation.clear();
            FSignerAttributes.clear();
            FMessageDigest = SBUtils.emptyArray();
            clearContentTimestamps();

            // Res keeps the ASN.1 tag of the last simple value read, across attributes
            Res = 0;
            int signedCount = FPKCS7Signer.getAuthenticatedAttributes().getCount();
            for (I = 0; I < signedCount; ++I)
            {
                Included = false;

                if (SBBufferUtils.compareContent(FPKCS7Signer.getAuthenticatedAttributes().getAttribute(I), SBConstants.SB_OID_CONTENT_TYPE))
                {
                    try
                    {
                        AttrBuffer = FPKCS7Signer.getAuthenticatedAttributes().getValue(I).getItem(0);
                        int[] TagRef = {Res};
                        AttrBuffer = SBASN1Tree.asn1ReadSimpleValue(AttrBuffer, TagRef);
                        Res = TagRef[0];
                        if (Res == 6)
                        {
                            FContentType = SBBufferUtils.cloneArray(AttrBuffer);
                            Included = true;
                        }
                    }
                    catch (Exception e)
                    {
                        if (SBBaseClasses.defaultExceptionHandler(e, ""))
                            throw e;
                    }
                    byte[][] BufferRef = new byte[1][];
                    ArrayHelper.initElement(BufferRef, 0);
                    BufferRef[0] = AttrBuffer;
                    SBUtils.releaseArray(BufferRef);
                    AttrBuffer = BufferRef[0];
                }
                else if (SBBufferUtils.compareContent(FPKCS7Signer.getAuthenticatedAttributes().getAttribute(I), SBConstants.SB_OID_SIGNING_TIME))
                {
                    try
                    {
                        AttrBuffer = FPKCS7Signer.getAuthenticatedAttributes().getValue(I).getItem(0);
                        int[] TagRef = {Res};
                        AttrBuffer = SBASN1Tree.asn1ReadSimpleValue(AttrBuffer, TagRef);
                        Res = TagRef[0];
                        if (Res == 23)
                            FSigningTime = SBDateUtils.utcTimeToDateTime(SBUtils.stringOfBytes(AttrBuffer), false);
                        else if (Res == 24)
                            FSigningTime = SBDateUtils.generalizedTimeToDateTime(SBUtils.stringOfBytes(AttrBuffer));
                        Included = true;
                    }
                    catch (Exception e)
                    {
                        if (SBBaseClasses.defaultExceptionHandler(e, ""))
                            throw e;
                    }
                    byte[][] BufferRef = new byte[1][];
                    ArrayHelper.initElement(BufferRef, 0);
                    BufferRef[0] = AttrBuffer;
                    SBUtils.releaseArray(BufferRef);
                    AttrBuffer = BufferRef[0];
                }
                else if (SBBufferUtils.compareContent(FPKCS7Signer.getAuthenticatedAttributes().getAttribute(I), SBConstants.SB_OID_SIGNING_CERTIFICATE))
                {
                    try
                    {
                        AttrBuffer = FPKCS7Signer.getAuthenticatedAttributes().getValue(I).getItem(0);
                        FSigningCertificate.setSigningCertificateType(TSBCMSSigningCertificateType.sctESSSigningCertificate);
                        FSigningCertificate.setValue(AttrBuffer);
                        FSigningCertificate.setIncluded(true);
                        FSigningCertificate.setSigned(true);
                        Included = true;
                    }
                    catch (Exception e)
                    {
                        if (SBBaseClasses.defaultExceptionHandler(e, ""))
                            throw e;
                        FSigningCertificate.clear();
                    }
                }
                else if (SBBufferUtils.compareContent(FPKCS7Signer.getAuthenticatedAttributes().getAttribute(I), SBConstants.SB_OID_SIGNING_CERTIFICATEV2))
                {
                    try
                    {
                        AttrBuffer = FPKCS7Signer.getAuthenticatedAttributes().getValue(I).getItem(0);
                        FSigningCertificate.setSigningCertificateType(TSBCMSSigningCertificateType.sctESSSigningCertificateV2);
                        FSigningCertificate.setValue(AttrBuffer);
                        FSigningCertificate.setIncluded(true);
                        FSigningCertificate.setSigned(true);
                        Included = true;
                    }
                    catch (Exception e)
                    {
                        if (SBBaseClasses.defaultExceptionHandler(e, ""))
                            throw e;
                        FSigningCertificate.clear();
                    }
                }
                else if (SBBufferUtils.compareContent(FPKCS7Signer.getAuthenticatedAttributes().getAttribute(I), SBConstants.SB_OID_CONTENT_HINTS))
                {
                    try
                    {
                        AttrBuffer = FPKCS7Signer.getAuthenticatedAttributes().getValue(I).getItem(0);
                        FContentHints.setValue(AttrBuffer);
                        FContentHints.setIncluded(true);
                        FContentHints.setSigned(true);
                        Included = true;
                    }
                    catch (Exception e)
                    {
                        if (SBBaseClasses.defaultExceptionHandler(e, ""))
                            throw e;
                    }
                }
                else if (SBBufferUtils.compareContent(FPKCS7Signer.getAuthenticatedAttributes().getAttribute(I), SBConstants.SB_OID_MIME_TYPE))
                {
                    try
                    {
                        AttrBuffer = FPKCS7Signer.getAuthenticatedAttributes().getValue(I).getItem(0);
                        int[] TagRef = {Res};
                        AttrBuffer = SBASN1Tree.asn1ReadSimpleValue(AttrBuffer, TagRef);
                        Res = TagRef[0];
                        if (Res == 12)
                        {
                            FMimeType = SBStrUtils.utf8ToStr(AttrBuffer);
                            Included = true;
                        }
                    }
                    catch (Exception e)
                    {
                        if (SBBaseClasses.defaultExceptionHandler(e, ""))
                            throw e;
                    }
                }
                else if (SBBufferUtils.compareContent(FPKCS7Signer.getAuthenticatedAttributes().getAttribute(I), SBConstants.SB_OID_CONTENT_IDENTIFIER))
                {
                    byte[] Item = FPKCS7Signer.getAuthenticatedAttributes().getValue(I).getItem(0);
                    int[] TagRef = {Res};
                    byte[] IdBuffer = SBASN1Tree.asn1ReadSimpleValue(Item, TagRef);
                    Res = TagRef[0];
                    if (Res == 4)
                    {
                        FContentIdentifier = SBBufferUtils.cloneArray(IdBuffer);
                        Included = true;
                    }
                    byte[][] BufferRef = new byte[1][];
                    ArrayHelper.initElement(BufferRef, 0);
                    BufferRef[0] = IdBuffer;
                    SBUtils.releaseArray(BufferRef);
                    AttrBuffer = BufferRef[0];
                }
                else if (SBBufferUtils.compareContent(FPKCS7Signer.getAuthenticatedAttributes().getAttribute(I), SBConstants.SB_OID_CONTENT_REFERENCE))
                {
                    try
                    {
                        AttrBuffer = FPKCS7Signer.getAuthenticatedAttributes().getValue(I).getItem(0);
                        FContentReference.setValue(AttrBuffer);
                        FContentReference.setIncluded(true);
                        FContentReference.setSigned(true);
                        Included = true;
                    }
                    catch (Exception e)
                    {
                        if (SBBaseClasses.defaultExceptionHandler(e, ""))
                            throw e;
                    }
                }
                else if (SBBufferUtils.compareContent(FPKCS7Signer.getAuthenticatedAttributes().getAttribute(I), SBConstants.SB_OID_SIGNATURE_POLICY))
                {
                    try
                    {
                        AttrBuffer = FPKCS7Signer.getAuthenticatedAttributes().getValue(I).getItem(0);
                        FSignaturePolicy.setValue(AttrBuffer);
                        FSignaturePolicy.setIncluded(true);
                        FSignaturePolicy.setSigned(true);
                        Included = true;
                    }
                    catch (Exception e)
                    {
                        if (SBBaseClasses.defaultExceptionHandler(e, ""))
                            throw e;
                    }
                }
                else if (SBBufferUtils.compareContent(FPKCS7Signer.getAuthenticatedAttributes().getAttribute(I), SBConstants.SB_OID_COMMITMENT_TYPE))
                {
                    try
                    {
                        FCommitmentTypeIndication.setValues(FPKCS7Signer.getAuthenticatedAttributes().getValue(I));
                        FCommitmentTypeIndication.setIncluded(true);
                        FCommitmentTypeIndication.setSigned(true);
                        Included = true;
                    }
                    catch (Exception e)
                    {
                        if (SBBaseClasses.defaultExceptionHandler(e, ""))
                            throw e;
                    }
                }
                else if (SBBufferUtils.compareContent(FPKCS7Signer.getAuthenticatedAttributes().getAttribute(I), SBConstants.SB_OID_SIGNER_LOCATION))
                {
                    try
                    {
                        AttrBuffer = FPKCS7Signer.getAuthenticatedAttributes().getValue(I).getItem(0);
                        FSignerLocation.setValue(AttrBuffer);
                        FSignerLocation.setIncluded(true);
                        FSignerLocation.setSigned(true);
                        Included = true;
                    }
                    catch (Exception e)
                    {
                        if (SBBaseClasses.defaultExceptionHandler(e, ""))
                            throw e;
                    }
                }
                else if (SBBufferUtils.compareContent(FPKCS7Signer.getAuthenticatedAttributes().getAttribute(I), SBConstants.SB_OID_SIGNER_ATTRIBUTES) || SBBufferUtils.compareContent(FPKCS7Signer.getAuthenticatedAttributes().getAttribute(I), SBConstants.SB_OID_SIGNER_ATTRIBUTESV2))
                {
                    try
                    {
                        if (!SBBufferUtils.compareContent(FPKCS7Signer.getAuthenticatedAttributes().getAttribute(I), SBConstants.SB_OID_SIGNER_ATTRIBUTESV2))
                            FSignerAttributes.setVersion(TSBCMSSignerAttributesVersion.saVersion1);
                        else
                            FSignerAttributes.setVersion(TSBCMSSignerAttributesVersion.saVersion2);
                        AttrBuffer = FPKCS7Signer.getAuthenticatedAttributes().getValue(I).getItem(0);
                        FSignerAttributes.setValue(AttrBuffer);
                        FSignerAttributes.setIncluded(true);
                        FSignerAttributes.setSigned(true);
                        Included = true;
                    }
                    catch (Exception e)
                    {
                        if (SBBaseClasses.defaultExceptionHandler(e, ""))
                            throw e;
                    }
                }
                else if (SBBufferUtils.compareContent(FPKCS7Signer.getAuthenticatedAttributes().getAttribute(I), SBConstants.SB_OID_CONTENT_TIMESTAMP))
                {
                    int valueCount = FPKCS7Signer.getAuthenticatedAttributes().getValue(I).getCount();
                    for (J = 0; J < valueCount; ++J)
                    {
                        AttrBuffer = FPKCS7Signer.getAuthenticatedAttributes().getValue(I).getItem(J);
                        try
                        {
                            Timestamp = new TElCMSTimestamp(this, AttrBuffer);
                            Timestamp.FTimestampType = TSBCMSTimestampType.cvtContent;
                            FContentTimestamps.add_2(Timestamp);
                            Included = true;
                        }
                        catch (Exception e)
                        {
                            if (SBBaseClasses.defaultExceptionHandler(e, ""))
                                throw e;
                        }
                    }
                }
                else if (SBBufferUtils.compareContent(FPKCS7Signer.getAuthenticatedAttributes().getAttribute(I), SBConstants.SB_OID_MESSAGE_DIGEST))
                {
                    // the digest is read, but the attribute is still kept among the custom signed attributes
                    try
                    {
                        byte[] Item = FPKCS7Signer.getAuthenticatedAttributes().getValue(I).getItem(0);
                        int[] TagRef = new int[1];
                        byte[] DigestBuffer = SBASN1Tree.unformatAttributeValue(Item, TagRef);
                        Res = TagRef[0];
                        FMessageDigest = DigestBuffer;
                    }
                    catch (Exception e)
                    {
                        if (SBBaseClasses.defaultExceptionHandler(e, ""))
                            throw e;
                    }
                }

                if (!Included)
                {
                    TElPKCS7Attributes Attributes = FCustomSignedAttributes;
                    Attributes.setCount(Attributes.getCount() + 1);
                    gncount = FCustomSignedAttributes.getCount() - 1;
                    FCustomSignedAttributes.setAttribute(gncount, SBBufferUtils.cloneArray(FPKCS7Signer.getAuthenticatedAttributes().getAttribute(I)));
                    FCustomSignedAttributes.getValue(gncount).clear();
                    int valueCount = FPKCS7Signer.getAuthenticatedAttributes().getValue(I).getCount();
                    for (J = 0; J < valueCount; ++J)
                        FCustomSignedAttributes.getValue(gncount).add(SBBufferUtils.cloneArray(FPKCS7Signer.getAuthenticatedAttributes().getValue(I).getItem(J)));
                }
            }
        }
        catch (Throwable error)
        {
            throw rethrow(error);
        }
    }

    public final void assign(TElCMSSignature value) {
        FPKCS7Signer.assign(value.FPKCS7Signer);
        FDestroyPKCS7Signer = value.FDestroyPKCS7Signer;
        FState = value.FState;
        FPublicKeyAlgorithm = value.FPublicKeyAlgorithm;
        FSigningTime = value.FSigningTime;
        FContentType = SBBufferUtils.cloneArray(value.FContentType);
        clearCountersignatures();
        clearTimestamps();
        clearContentTimestamps();
        clearValidationTimestamps();
        FCustomSignedAttributes.setCount(0);
        FCustomUnsignedAttributes.setCount(0);
        FMessageDigest = SBBufferUtils.cloneArray(value.FMessageDigest);
        FUsePSS = value.FUsePSS;
        FUseCachedDigests = value.FUseCachedDigests;
        FAuthenticodeMode = value.FAuthenticodeMode;
        FLiberalMode = value.FLiberalMode;
        FPreserveUnsignedAttributes = value.FPreserveUnsignedAttributes;
        FFingerprintAlgorithm = value.FFingerprintAlgorithm;
        FInternalCertStorage = null;
        FInternalTrustedCertStorage = null;
        FLastValidationResult = value.FLastValidationResult;
        FSigningOptions = value.FSigningOptions;
        FValCertificates.clear();
        FValCRLs.clear();
        FValOCSPs.clear();
        FValLastValidity = value.FValLastValidity;
        FValLastReason = value.FValLastReason;
        FValLastLog = value.FValLastLog;
        FMimeType = value.FMimeType;
        adjustSignerInfo();
    }

    public final void beforeSave() {
        if (!FPreserveUnsignedAttributes) {
            saveUnsignedAttributes(FPKCS7Signer.getUnauthenticatedAttributes());
        } else {
            if ((getSigningOptions() & SBCMS.csoIgnoreDERReqInArchiveTimestamps) != SBCMS.csoIgnoreDERReqInArchiveTimestamps) {
                FPKCS7Signer.getUnauthenticatedAttributes().sortLexicographically();
            }

            for (int i = 0; i < getValidationTimestampCount(); i++) {
                // only archive timestamps (type ordinals 4 and 5) are resaved here
                if ((getValidationTimestamp(i).getTimestampType().fpcOrdinal() != 4) && (getValidationTimestamp(i).getTimestampType().fpcOrdinal() != 5))
                    continue;

                if (!getValidationTimestamp(i).FNew && !getValidationTimestamp(i).FUpdated)
                    continue;

                getValidationTimestamp(i).beforeSave();
                byte[] ValueBuffer = getValidationTimestamp(i).save();

                boolean SingleTimestampInResavedAttr = false;

                if (getValidationTimestamp(i).FUpdated) {
                    for (int j = 0; j < FPKCS7Signer.getUnauthenticatedAttributes().getCount(); j++) {
                        if (!isTimestampAttribute(FPKCS7Signer.getUnauthenticatedAttributes().getAttribute(j)))
                            continue;

                        TElClientTSPInfo TSPInfo = null;

                        try {
                            TSPInfo = new TElClientTSPInfo();
                            TSPInfo.parseCMS(FPKCS7Signer.getUnauthenticatedAttributes().getValue(j).getItem(0));
                            if (timestampsMatch(getValidationTimestamp(i), FPKCS7Signer.getUnauthenticatedAttributes().getAttribute(j), TSPInfo)) {
                                // the matching attribute is rewritten to hold only the resaved timestamp
                                SingleTimestampInResavedAttr = true;
                                FPKCS7Signer.getUnauthenticatedAttributes().getValue(j).clear();
                                FPKCS7Signer.getUnauthenticatedAttributes().getValue(j).add(ValueBuffer);
                                break;
                            }
                        } finally {
                            // freeing TSPInfo
                            Object[] os = {TSPInfo};
                            SBUtils.freeAndNil(os);
                            TSPInfo = (TElClientTSPInfo) os[0];
                        }
                    }
                } else {
                    SingleTimestampInResavedAttr = true;
                }

                if (!SingleTimestampInResavedAttr) {
                    getValidationTimestamp(i).FNew = true;
                }

                if (getValidationTimestamp(i).FNew) {
                    int idx = FPKCS7Signer.getUnauthenticatedAttributes().getCount();
                    FPKCS7Signer.getUnauthenticatedAttributes().setCount(idx + 1);
                    if (getValidationTimestamp(i).getTimestampType().fpcOrdinal() != 4) {
                        FPKCS7Signer.getUnauthenticatedAttributes().setAttribute(idx, TByteArrayConst.assign_2(SBConstants.SB_OID_ARCHIVETIMESTAMP3));
                    } else {
                        FPKCS7Signer.getUnauthenticatedAttributes().setAttribute(idx, TByteArrayConst.assign_2(SBConstants.SB_OID_ARCHIVETIMESTAMP2));
                    }

                    FPKCS7Signer.getUnauthenticatedAttributes().getValue(idx).add(ValueBuffer);
                }

                getValidationTimestamp(i).FNew = false;
                getValidationTimestamp(i).FUpdated = false;
            }
        }

        if (!FPreserveUnsignedAttributes) {
            if ((getSigningOptions() & SBCMS.csoImzagerMIMCompatibility) != SBCMS.csoImzagerMIMCompatibility) {
                if ((getSigningOptions() & SBCMS.csoIgnoreDERReqInArchiveTimestamps) != SBCMS.csoIgnoreDERReqInArchiveTimestamps) {
                    FPKCS7Signer.getUnauthenticatedAttributes().sortLexicographically();
                }
            }
        }
    }

    // Calculates the imprint covered by a validation timestamp of the supplied type.
    public final byte[] calculateValidationTimestampImprint(TSBCMSTimestampType TimestampType, int HashAlgorithm,
    		int UntilIndex, boolean CalcBuggyValue, byte[][] BuggyValue, byte[][] Value, Date UntilTime,
    		byte[][] ATSHashIndex, boolean ATSHashIndexV3)
    {
    	CMSSignatureHashState Doc; /* Doc */
    	TElClientTSPInfo TSPInfo;
    	TElHashFunction AtsHashIndexValueFunction;
        byte[] SpcList;
        byte[][] released;
        int i;
        IElPKCS7SignedDataCommon pkcs7SDC2;
        DestructibleObject cmsSigner;

        try
        {
            Doc = new CMSSignatureHashState();
            SpcList = new byte[0];
            AtsHashIndexValueFunction = null;
            Doc.savedFunc = null;
            Doc.savedBuggyFunc = null;
            Doc.savedTmpAttrs = null;
            Doc.ATSHashIndexV3 = ATSHashIndexV3;
            Doc.owner = this;
            Doc.HashAlgorithm = HashAlgorithm;
            Doc.CalcBuggyValue = CalcBuggyValue;
            Value[0] = SBUtils.emptyArray();
            Doc.Func = new TElHashFunction(Doc.HashAlgorithm, (TElCustomCryptoProvider) null);
            Doc.BuggyFunc = new TElHashFunction(Doc.HashAlgorithm, (TElCustomCryptoProvider) null);
            try
            {
                switch (TimestampType.fpcOrdinal())
                {
                    case 1 :
                        SpcList = Doc.owner.FPKCS7Signer.getEncryptedDigest();
                        Doc.Func.update(SpcList);
                        if (Doc.CalcBuggyValue)
                        	Doc.BuggyFunc.update(SpcList);
                        AtsHashIndexValueFunction = (TElHashFunction) Doc.Func.clone();
                        if (Doc.owner.getTimestampCount() > 0)
                        {
                            i = Doc.owner.getTimestampCount() - 1;
                            if (i >= 0)
                            {
                                int c = -1;
                                do
                                {
                                    c++;
                                    // Signature timestamps made after UntilTime are skipped.
                                    if ((UntilTime.compareTo(SBDateUtils.dateTimeFromOADate(0.0)) == 0)
                                            || (Doc.owner.getTimestamp(c).getInfo().getTime().compareTo(UntilTime) <= 0))
                                    {
                                        SpcList = Doc.owner.getTimestamp(c).save();
                                        hashAttribute(Doc, null, TByteArrayConst.assign_2(SBConstants.SB_OID_TIMESTAMP_TOKEN), SpcList, "01-signature-timestamp", AtsHashIndexValueFunction, true);
                                        released = new byte[1][];
                                        ArrayHelper.initArray(released, 0);
                                        released[0] = SpcList;
                                        SBUtils.releaseArray(released);
                                    }
                                }
                                while (i > c);
                            }
                        }
                        if ((Doc.owner.FSigningOptions & SBCMS.csoDigitPADSSCompatibility) == SBCMS.csoDigitPADSSCompatibility)
                        {
                        	Doc.owner.FRevocationRefs.setAddASN1ExplicitTagsForEmptyRecords(true);
                        	Doc.owner.FRevocationRefs.setWriteMode(TSBCMSRevocationRefsWriteMode.rrwmWriteOCSPIfPresent);
                        }
                        hashAttribute(Doc, Doc.owner.getCertificateRefs(), SBUtils.emptyArray(), SBUtils.emptyArray(), "02-certificate-references", AtsHashIndexValueFunction, true);
                        hashAttribute(Doc, Doc.owner.getRevocationRefs(), SBUtils.emptyArray(), SBUtils.emptyArray(), "03-revocation-references", AtsHashIndexValueFunction, true);
                        Doc.TmpAttrs = new TElPKCS7Attributes();
                        try
                        {
                            if (!Doc.owner.FPreserveUnsignedAttributes)
                                Doc.owner.saveUnsignedAttributes(Doc.TmpAttrs);
                            else
                                Doc.owner.FPKCS7Signer.getUnauthenticatedAttributes().copy(Doc.TmpAttrs);
                            if ((Doc.owner.getSigningOptions() & SBCMS.csoIgnoreDERReqInArchiveTimestamps) != SBCMS.csoIgnoreDERReqInArchiveTimestamps)
                                Doc.TmpAttrs.sortLexicographically();
                            i = Doc.TmpAttrs.getCount() - 1;
                            if (i >= 0)
                            {
                                int c = -1;
                                do
                                {
                                    c++;
                                    if (SBBufferUtils.compareContent(Doc.TmpAttrs.getAttribute(c), SBConstants.SB_OID_TIMESTAMP_TOKEN))
                                    {
                                        TSPInfo = new TElClientTSPInfo();
                                        try
                                        {
                                            if (Doc.TmpAttrs.getValue(c).getCount() > 0)
                                                TSPInfo.parseCMS(Doc.TmpAttrs.getValue(c).getItem(0), false);
                                            if ((UntilTime.compareTo(SBDateUtils.dateTimeFromOADate(0.0)) == 0)
                                                    || (TSPInfo.getTime().compareTo(UntilTime) <= 0))
                                                hashAttribute(Doc, null, TByteArrayConst.assign_2(SBConstants.SB_OID_TIMESTAMP_TOKEN), Doc.TmpAttrs.getValue(c).getItem(0), "101-signature-timestamp", Doc.Func, false);
                                        }
                                        finally
                                        {
                                            Object[] os = {TSPInfo};
                                            SBUtils.freeAndNil(os);
                                            TSPInfo = (TElClientTSPInfo) os[0];
                                        }
                                    }
                                    else if (SBBufferUtils.compareContent(Doc.TmpAttrs.getAttribute(c), SBConstants.SB_OID_CERTIFICATE_REFS))
                                        hashAttribute(Doc, null, TByteArrayConst.assign_2(SBConstants.SB_OID_CERTIFICATE_REFS), Doc.TmpAttrs.getValue(c).getItem(0), "xxx", Doc.Func, false);
                                    else if (SBBufferUtils.compareContent(Doc.TmpAttrs.getAttribute(c), SBConstants.SB_OID_REVOCATION_REFS))
                                        hashAttribute(Doc, null, TByteArrayConst.assign_2(SBConstants.SB_OID_REVOCATION_REFS), Doc.TmpAttrs.getValue(c).getItem(0), "yyy", Doc.Func, false);
                                }
                                while (i > c);
                            }
                        }
                        finally
                        {
                            Object[] os = {Doc.TmpAttrs};
                            SBUtils.freeAndNil(os);
                            Doc.TmpAttrs = (TElPKCS7Attributes) os[0];
                        }
                        {
                            // The cloned digest becomes the buggy value, the former buggy digest the plain value.
                            TElHashFunction swapFunc = Doc.BuggyFunc;
                            Doc.BuggyFunc = AtsHashIndexValueFunction;
                            AtsHashIndexValueFunction = swapFunc;
                        }
                        break;
                    case 2 :
                        if ((Doc.owner.FSigningOptions & SBCMS.csoDigitPADSSCompatibility) == SBCMS.csoDigitPADSSCompatibility)
                        {
                        	Doc.owner.FRevocationRefs.setAddASN1ExplicitTagsForEmptyRecords(true);
                        	Doc.owner.FRevocationRefs.setWriteMode(TSBCMSRevocationRefsWriteMode.rrwmWriteOCSPIfPresent);
                        }
                        AtsHashIndexValueFunction = (TElHashFunction) Doc.Func.clone();
                        // Adding all refs.
                        hashAttribute(Doc, Doc.owner.getCertificateRefs(), SBUtils.emptyArray(), SBUtils.emptyArray(), "", AtsHashIndexValueFunction, true);
                        hashAttribute(Doc, Doc.owner.getRevocationRefs(), SBUtils.emptyArray(), SBUtils.emptyArray(), "", AtsHashIndexValueFunction, true);
                        Doc.TmpAttrs = new TElPKCS7Attributes();
                        try
                        {
                            if (!Doc.owner.FPreserveUnsignedAttributes)
                                Doc.owner.saveUnsignedAttributes(Doc.TmpAttrs);
                            else
                                Doc.owner.FPKCS7Signer.getUnauthenticatedAttributes().copy(Doc.TmpAttrs);
                            Doc.TmpAttrs.sortLexicographically();
                            i = Doc.TmpAttrs.getCount() - 1;
                            if (i >= 0)
                            {
                                int c = -1;
                                do
                                {
                                    c++;
                                    if (SBBufferUtils.compareContent(Doc.TmpAttrs.getAttribute(c), SBConstants.SB_OID_CERTIFICATE_REFS))
                                        hashAttribute(Doc, null, TByteArrayConst.assign_2(SBConstants.SB_OID_CERTIFICATE_REFS), Doc.TmpAttrs.getValue(c).getItem(0), "xxx", Doc.Func, false);
                                    else if (SBBufferUtils.compareContent(Doc.TmpAttrs.getAttribute(c), SBConstants.SB_OID_REVOCATION_REFS))
                                        hashAttribute(Doc, null, TByteArrayConst.assign_2(SBConstants.SB_OID_REVOCATION_REFS), Doc.TmpAttrs.getValue(c).getItem(0), "yyy", Doc.Func, false);
                                }
                                while (i > c);
                            }
                        }
                        finally
                        {
                            Object[] os = {Doc.TmpAttrs};
                            SBUtils.freeAndNil(os);
                            Doc.TmpAttrs = (TElPKCS7Attributes) os[0];
                        }
                        {
                            // The cloned digest becomes the buggy value, the former buggy digest the plain value.
                            TElHashFunction swapFunc = Doc.BuggyFunc;
                            Doc.BuggyFunc = AtsHashIndexValueFunction;
                            AtsHashIndexValueFunction = swapFunc;
                        }
                        break;
                    case 3 :
                        cmsSigner = Doc.owner.FSubject;
                        while (!(cmsSigner instanceof TElSignedCMSMessage) && !(cmsSigner instanceof TElSignedAndEnvelopedCMSMessage))
                        {
                            if (cmsSigner instanceof TElCMSSignature)
                                cmsSigner = ((TElCMSSignature) cmsSigner).FSubject;
                            if (cmsSigner == null)
                                break;
                        }
                        if (cmsSigner == null)
                            throw new EElCMSError(9251, "No signed data found");
                        Doc.owner.addToDigest(Doc.Func, ((TElSignedCMSMessage)cmsSigner).FContent, (Doc.owner.getSigningOptions() & SBCMS.csoUsePlainContentForTimestampHashes) == SBCMS.csoUsePlainContentForTimestampHashes);
                        if (Doc.CalcBuggyValue)
                            Doc.owner.addToDigest(Doc.BuggyFunc, ((TElSignedCMSMessage)cmsSigner).FContent, (Doc.owner.getSigningOptions() & SBCMS.csoUsePlainContentForTimestampHashes) == SBCMS.csoUsePlainContentForTimestampHashes);
                        SpcList = Doc.owner.FPKCS7Signer
                        	.getAuthenticatedAttributesPlain();
                        Doc.Func.update(SpcList);
                        if (Doc.CalcBuggyValue)
                             Doc.BuggyFunc.update(SpcList);
                        released = new byte[1][];
                        ArrayHelper.initArray(released, 0);
                        released[0] = SpcList;
                        SBUtils.releaseArray(released);
                        SpcList = Doc.owner.FPKCS7Signer.getEncryptedDigest();
                        Doc.Func.update(SpcList);
                        if (Doc.CalcBuggyValue)
                             Doc.BuggyFunc.update(SpcList);
                        released = new byte[1][];
                        ArrayHelper.initArray(released, 0);
                        released[0] = SpcList;
                        SBUtils.releaseArray(released);
                        //!Time-stamp token
                        i = Doc.owner.getTimestampCount() - 1;
                        if (i >= 0)
                        {
                        	int c = -1;
                        	do
                        	{
                            	c++;
                                SpcList = Doc.owner.getTimestamp(c).save();
                                hashAttribute(Doc, null, TByteArrayConst.assign_2(SBConstants.SB_OID_TIMESTAMP_TOKEN), SpcList, "", null, true);
                                released = new byte[1][];
                                ArrayHelper.initArray(released, 0);
                                released[0] = SpcList;
                                SBUtils.releaseArray(released);
                            }
                        	while (i > c);
                        }
                        // Adding all refs.
                        hashAttribute(Doc, Doc.owner.getCertificateRefs(), SBUtils.emptyArray(), SBUtils.emptyArray(), "", null, true);
                        if ((Doc.owner.FSigningOptions & SBCMS.csoDigitPADSSCompatibility) == SBCMS.csoDigitPADSSCompatibility)
                        {
                        	Doc.owner.FRevocationRefs.setAddASN1ExplicitTagsForEmptyRecords(true);
                        	Doc.owner.FRevocationRefs.setWriteMode(TSBCMSRevocationRefsWriteMode.rrwmWriteOCSPIfPresent);
                        }
                        hashAttribute(Doc, Doc.owner.getRevocationRefs(), SBUtils.emptyArray(), SBUtils.emptyArray(), "", null, true);
                        //! Certificate values
                        SpcList = Doc.owner.saveCertValuesAttribute(
                        		Doc.owner.getCertificateValues());
                        hashAttribute(Doc, null, TByteArrayConst.assign_2(SBConstants.SB_OID_CERTIFICATE_VALUES), SpcList, "", null, true);
                        released = new byte[1][];
                        ArrayHelper.initArray(released, 0);
                        released[0] = SpcList;
                        SBUtils.releaseArray(released);
                        //! revocation values
                        hashAttribute(Doc, Doc.owner.getRevocationValues(), SBUtils.emptyArray(), SBUtils.emptyArray(), "", null, true);
                    	// Adding all ESC timestamps.
                    	i = Doc.owner.getValidationTimestampCount() - 1;
                        if (i >= 0)
                        {
                        	int c = -1;
                        	do
                        	{
                            	c++;
                                if (Doc.owner.getValidationTimestamp(c).getTimestampType().fpcOrdinal() == 1)
                                {
                                    SpcList = Doc.owner.getValidationTimestamp(c).save();
                                    hashAttribute(Doc, null, TByteArrayConst.assign_2(SBConstants.SB_OID_ESCTIMESTAMP), SpcList, "", null, true);
                                    released = new byte[1][];
                                    ArrayHelper.initArray(released, 0);
                                    released[0] = SpcList;
                                    SBUtils.releaseArray(released);
                                }
                            }
                        	while (i > c);
                        }
                        // Adding all cert/CRL timestamps.
                        i = Doc.owner.getValidationTimestampCount() - 1;
                        if (i >= 0)
                        {
                        	int c = -1;
                        	do
                        	{
                            	c++;
                                if (Doc.owner.getValidationTimestamp(c).getTimestampType().fpcOrdinal() == 2)
                                {
                                    SpcList = Doc.owner.getValidationTimestamp(c).save();
                                    hashAttribute(Doc, null, TByteArrayConst.assign_2(SBConstants.SB_OID_CERTCRLTIMESTAMP), SpcList, "", null, true);
                                    released = new byte[1][];
                                    ArrayHelper.initArray(released, 0);
                                    released[0] = SpcList;
                                    SBUtils.releaseArray(released);
                                }
                            }
                        	while (i > c);
                        }
                        // Adding archive timestamps that precede UntilIndex (all of them if UntilIndex is -1).
                        i = Doc.owner.getValidationTimestampCount() - 1;
                        if (i >= 0)
                        {
                        	int c = -1;
                        	do
                        	{
                            	c++;
                            	if ((UntilIndex != -1) && (UntilIndex <= c))
                            	    break;
                                if (Doc.owner.getValidationTimestamp(c).getTimestampType().fpcOrdinal() == 3)
                                {
                                    SpcList = Doc.owner.getValidationTimestamp(c).save();
                                    hashAttribute(Doc, null, TByteArrayConst.assign_2(SBConstants.SB_OID_ARCHIVETIMESTAMP), SpcList, "", null, true);
                                    released = new byte[1][];
                                    ArrayHelper.initArray(released, 0);
                                    released[0] = SpcList;
                                    SBUtils.releaseArray(released);
                                }
                            }
                        	while (i > c);
                        }
                        break;
                    case 4 :
                        pkcs7SDC2 = Doc.owner.getSignedData();
                        if (pkcs7SDC2 == null)
                            throw new EElCMSError(9251, "No signed data found");
                        cmsSigner = Doc.owner.FSubject;
                        while (!(cmsSigner instanceof TElSignedCMSMessage) && !(cmsSigner instanceof TElSignedAndEnvelopedCMSMessage))
                        {
                            if (cmsSigner instanceof TElCMSSignature)
                                cmsSigner = ((TElCMSSignature) cmsSigner).FSubject;
                            if (cmsSigner == null)
                                break;
                        }
                        if (cmsSigner == null)
                            throw new EElCMSError(9251, "No signed data found");
                        else
                        {
                            if ((Doc.owner.getSigningOptions() & SBCMS.csoSkipEnvContentInfoOnSigArchival) == 0)
                            {
                                if ((Doc.owner.getSigningOptions() & SBCMS.csoDEREncodeContentForATSv2) == SBCMS.csoDEREncodeContentForATSv2)
                                    SpcList = pkcs7SDC2.getEnvelopedContentPrefixDER();
                                else
                                    SpcList = pkcs7SDC2.getEnvelopedContentPrefix();
                                Doc.Func.update(SpcList);
                                Doc.BuggyFunc.update(SpcList);
                                released = new byte[1][];
                                ArrayHelper.initArray(released, 0);
                                released[0] = SpcList;
                                SBUtils.releaseArray(released);
                                SpcList = released[0];
                            }
                            Doc.owner.addToDigest(Doc.Func, ((TElSignedCMSMessage)cmsSigner).FContent, false);
                            Doc.owner.addToDigest(Doc.BuggyFunc, ((TElSignedCMSMessage)cmsSigner).FContent, false);
                            if ((Doc.owner.getSigningOptions() & SBCMS.csoSkipEnvContentInfoOnSigArchival) == 0)
                            {
                                if ((Doc.owner.getSigningOptions() & SBCMS.csoDEREncodeContentForATSv2) == 0)
                                {
                                    SpcList = pkcs7SDC2.getEnvelopedContentPostfix();
                                    Doc.Func.update(SpcList);
                                    Doc.BuggyFunc.update(SpcList);
                                    released = new byte[1][];
                                    ArrayHelper.initArray(released, 0);
                                    released[0] = SpcList;
                                    SBUtils.releaseArray(released);
                                    SpcList = released[0];
                                }
                            }
                            Doc.Func.update(pkcs7SDC2.getEncodedCertificates());
                            Doc.BuggyFunc.update(pkcs7SDC2.getEncodedCertificates());
                            Doc.Func.update(pkcs7SDC2.getEncodedCRLs());
                            Doc.BuggyFunc.update(pkcs7SDC2.getEncodedCRLs());
                            Doc.Func.update(Doc.owner.FPKCS7Signer.getArchivalEncodedValue());
                            Doc.BuggyFunc.update(Doc.owner.FPKCS7Signer.getArchivalEncodedValue());
                            Doc.TmpAttrs = new TElPKCS7Attributes();
                            try
                            {
                                Doc.owner.FPKCS7Signer.getUnauthenticatedAttributes().copy(Doc.TmpAttrs);
                                if (UntilIndex >= 0)
                                {
                                    // Removes the archive timestamp attributes that are not older than the one at UntilIndex.
                                    int j = 0;
                                    int atsIndex = 0;
                                    while (j < Doc.TmpAttrs.getCount())
                                    {
                                        if (SBBufferUtils.compareContent(Doc.TmpAttrs.getAttribute(j), SBConstants.SB_OID_ARCHIVETIMESTAMP2)
                                                || SBBufferUtils.compareContent(Doc.TmpAttrs.getAttribute(j), SBConstants.SB_OID_ARCHIVETIMESTAMP3))
                                        {
                                            boolean removed = false;
                                            int k = Doc.owner.getValidationTimestampCount() - 1;
                                            if (k >= 0)
                                            {
                                                int atsToDelPos = 0;
                                            	int c = -1;
                                            	do
                                            	{
                                                	c++;
        	                                        if ((Doc.owner.getValidationTimestamp(c).getTimestampType().fpcOrdinal() == 4)
        	                                                || (Doc.owner.getValidationTimestamp(c).getTimestampType().fpcOrdinal() == 5))
        	                                        {
        	                                            if (atsToDelPos == atsIndex)
        	                                            {
        	                                                if (SBDateUtils.dateTimeCompare(Doc.owner.getValidationTimestamp(c).getInfo().getTime(), Doc.owner.getValidationTimestamp(UntilIndex).getInfo().getTime()) < 0)
        	                                                    break;
        	                                                Doc.TmpAttrs.remove(j);
        	                                                removed = true;
        	                                                break;
        	                                            }
        	                                            atsToDelPos = atsToDelPos + 1;
        	                                        }
                                                }
                                            	while (k > c);
                                            }
                                            if (!removed)
                                                j++;
                                            atsIndex++;
                                        }
                                        else
                                            j++;
                                    }
                                }
                                if (CalcBuggyValue)
                                {
                                    int[] size = new int[]{0};
                                    Doc.TmpAttrs.saveToBuffer(SpcList, size);
                                    SpcList = (byte[])ArrayHelper.setLength(SpcList, new byte[size[0]], false, true);
                                    Doc.TmpAttrs.saveToBuffer(SpcList, size);
                                    SpcList = (byte[])ArrayHelper.setLength(SpcList, new byte[size[0]], false, true);
                                    // Context-specific constructed [1] tag instead of the SET tag.
                                    SpcList[0] = (byte)(0xa0 | 0x00 | 0x20 | 0x01);
                                    Doc.BuggyFunc.update(SpcList);
                                    released = new byte[1][];
                                    ArrayHelper.initArray(released, 0);
                                    released[0] = SpcList;
                                    SBUtils.releaseArray(released);
                                }
                                if (CalcBuggyValue)
                                {
                                    Doc.TmpAttrs.recalculateRawAttributeSequences();
                                    AtsHashIndexValueFunction = (TElHashFunction) Doc.Func.clone();
                                    {
                                        for (i = 0; i <= (Doc.TmpAttrs.getCount() - 1); i++)
                                            AtsHashIndexValueFunction.update(Doc.TmpAttrs.getRawAttributeSequence(i));
                                    }
                                }
                                Doc.TmpAttrs.sortLexicographically();
                                {
                                    for (i = 0; i <= (Doc.TmpAttrs.getCount() - 1); i++)
                                        Doc.Func.update(Doc.TmpAttrs.getRawAttributeSequence(i));
                                }
                            }
                            finally
                            {
                                Object[] os = {Doc.TmpAttrs};
                                SBUtils.freeAndNil(os);
                                Doc.TmpAttrs = (TElPKCS7Attributes) os[0];
                            }
                        }
                        break;
                    case 5 :
                        {
                            pkcs7SDC2 = Doc.owner.getSignedData();
                            if (pkcs7SDC2 == null)
                                throw new EElCMSError(9251, "No signed data found");
                            cmsSigner = Doc.owner.FSubject;
                            while (!(cmsSigner instanceof TElSignedCMSMessage))
                            {
                                if (cmsSigner instanceof TElCMSSignature)
                                    cmsSigner = ((TElCMSSignature) cmsSigner).FSubject;
                                if (cmsSigner == null)
                                    break;
                            }
                            if (cmsSigner == null)
                                throw new EElCMSError(9251, "No signed data found");
                            // Content type, content digest and the signer's archival encoding.
                            SpcList = SBASN1Tree.formatAttributeValue(6, pkcs7SDC2.getContentType());
                            Doc.Func.update(SpcList);
                            byte[] knownHash = ((TElSignedCMSMessage) cmsSigner).FContent.getKnownHashByAlg(Doc.HashAlgorithm);
                            if ((knownHash == null) || (knownHash.length == 0))
                            {
                                TElHashFunction contentHashFunction = new TElHashFunction(Doc.HashAlgorithm, (TElCustomCryptoProvider) null);
                                try
                                {
                                    Doc.owner.addToDigest(contentHashFunction, ((TElSignedCMSMessage) cmsSigner).FContent, true);
                                    knownHash = contentHashFunction.finish();
                                }
                                finally
                                {
                                    Object[] os = {contentHashFunction};
                                    SBUtils.freeAndNil(os);
                                    contentHashFunction = (TElHashFunction) os[0];
                                }
                            }
                            Doc.Func.update(knownHash);
                            Doc.Func.update(Doc.owner.FPKCS7Signer.getArchivalEncodedValue());
                            if ((ATSHashIndex[0] != null) && (ATSHashIndex[0].length != 0))
                            {
                                // A hash index that fails the check spoils the imprint with random data.
                                if (((Doc.owner.getSigningOptions() & SBCMS.csoCheckATSHashIndexElements) == SBCMS.csoCheckATSHashIndexElements)
                                        && !checkATSHashIndex(Doc, (TElSignedCMSMessage) cmsSigner, Doc.owner.FPKCS7Signer, ATSHashIndex[0]))
                                {
                                    byte[] randomData = (byte[]) ArrayHelper.setLength(knownHash, new byte[32], false, true);
                                    SBRandom.sbRndGenerate(randomData, 0, randomData != null ? randomData.length : 0);
                                    Doc.Func.update(randomData, 0, randomData != null ? randomData.length : 0);
                                }
                            }
                            else
                                ATSHashIndex[0] = prepareATSHashIndex(Doc, (TElSignedCMSMessage) cmsSigner, Doc.owner.FPKCS7Signer);
                            Doc.Func.update(ATSHashIndex[0]);
                        }
                        break;
                    default :
                        break;
                }
                {
                	byte[] tmp2 = Doc.Func.finish();
                    if (Doc.CalcBuggyValue)
                    {
                        BuggyValue[0] = Doc.BuggyFunc.finish();
                        {
                            if (AtsHashIndexValueFunction != null)
                                Value[0] = AtsHashIndexValueFunction.finish();
                        }
                    }
                    return tmp2;
                }
            }
            finally
            {
                Object[] os = {Doc.Func};
                SBUtils.freeAndNil(os);
                Doc.Func = (TElHashFunction) os[0];
                Object[] os1 = {Doc.BuggyFunc};
                SBUtils.freeAndNil(os1);
                Doc.BuggyFunc = (TElHashFunction) os1[0];
                Object[] os2 = {AtsHashIndexValueFunction};
                SBUtils.freeAndNil(os2);
                AtsHashIndexValueFunction = (TElHashFunction) os2[0];
            }
        }
        catch (Throwable undeclared)
        {
            throw rethrow(undeclared);
        }
    }
	
	public final void clearContentTimestamps()
	{
		int lastIndex = FContentTimestamps.getCount() - 1;
		int i = 0;
		if (lastIndex >= i)
		{
			do
			{
				((TElCMSTimestamp)(FContentTimestamps.getItem(i))).Free();
				i++;
			}
			while (lastIndex != i - 1);
		}
		FContentTimestamps.clear();
	}
	
	public final void clearCountersignatures()
	{
		int lastIndex = FCountersignatures.getCount() - 1;
		int i = 0;
		if (lastIndex >= i)
		{
			do
			{
				((TElCMSSignature)(FCountersignatures.getItem(i))).Free();
				i++;
			}
			while (lastIndex != i - 1);
		}
		FCountersignatures.clear();
	}
	
	public final void clearTimestamps()
	{
		int lastIndex = FTimestamps.getCount() - 1;
		int i = 0;
		if (lastIndex >= i)
		{
			do
			{
				((TElCMSTimestamp)(FTimestamps.getItem(i))).Free();
				i++;
			}
			while (lastIndex != i - 1);
		}
		FTimestamps.clear();
	}
	
	public final void clearValidationTimestamps()
	{
		FPreserveUnsignedAttributes = false;
		int lastIndex = FValidationTimestamps.getCount() - 1;
		int i = 0;
		if (lastIndex >= i)
		{
			do
			{
				((TElCMSTimestamp)(FValidationTimestamps.getItem(i))).Free();
				i++;
			}
			while (lastIndex != i - 1);
		}
		FValidationTimestamps.clear();
	}
	
	public final void completeAsyncSign(TElDCAsyncState state)
	{
		try
		{
			byte[] buff = new byte[0];
			byte[] buff2 = new byte[0];
			byte[] cert = new byte[0];
			byte[] payload = new byte[0];
			try
			{
				boolean isPKCS1 = state.subtypePresent("pkcs1sig");
				boolean isPKCS7 = state.subtypePresent("pkcs7sig");
				if (SBStrUtils.compareStr(SBStrUtils.lowerCase(state.getStateType()), SBStrUtils.lowerCase("standard")) != 0 || !isPKCS1 && !isPKCS7)
				{
					throw new EElCMSError(131073, "Bad asynchronous state");
				}
				
				TElDCOperationResponseMessage msg;
				int lastMessage = state.getMessages().getCount() - 1;
				int i = 0;
				msg = null;
				if (lastMessage >= i)
				{
					do
					{
						if ((state.getMessages().getMessage(i)) instanceof TElDCOperationResponseMessage && (isPKCS1 && ((TElDCOperationResponseMessage)(state.getMessages().getMessage(i))).getOperation().fpcOrdinal() == 1 || isPKCS7 && ((TElDCOperationResponseMessage)(state.getMessages().getMessage(i))).getOperation().fpcOrdinal() == 2))
						{
							msg = (TElDCOperationResponseMessage)(state.getMessages().getMessage(i));
							break;
						}
						else if ((state.getMessages().getMessage(i)) instanceof TElDCErrorMessage)
						{
							throw new EElCMSError(131075, ((TElDCErrorMessage)(state.getMessages().getMessage(i))).getErrorMessage(), ((TElDCErrorMessage)(state.getMessages().getMessage(i))).getCode());
						}
						i++;
					}
					while (lastMessage != i - 1);
				}
				
				byte[] asyncData = SBDCDef.defaultDCRequestFactory().extractAdditionalData(state);
				if (msg == null || asyncData == null || asyncData.length == 0)
				{
					throw new EElCMSError(131074, "Bad asynchronous data");
				}
				if (!(msg.getOriginalMessage() != null) || !(msg.getOriginalMessage() instanceof TElDCOperationRequestMessage))
				{
					throw new EElCMSError(131074, "Bad asynchronous data");
				}
				
				byte[][] payload_ = new byte[1][];
				ArrayHelper.checkIndex(payload_, 0);
				payload_[0] = payload;
				byte[][] buff_ = new byte[1][];
				ArrayHelper.checkIndex(buff_, 0);
				buff_[0] = buff;
				decodeAsyncData(this.getClass(), asyncData, payload_, buff_);
				payload = payload_[0];
				if (isPKCS1)
				{
					int attrIndex = -1;
					int lastAttr = FPKCS7Signer.getUnauthenticatedAttributes().getCount() - 1;
					int j = 0;
					if (lastAttr >= j)
					{
						do
						{
							if (SBBufferUtils.compareContent((FPKCS7Signer.getUnauthenticatedAttributes().getAttribute(j)), SBCMS.SB_OID_ELDOS_PKI_CMS_ASYNCID))
							{
								buff2 = SBBufferUtils.cloneArray(FPKCS7Signer.getUnauthenticatedAttributes().getValue(j).getItem(0));
								attrIndex = j;
								break;
							}
							j++;
						}
						while (lastAttr != j - 1);
					}
					
					int[] outValue = new int[1];
					buff2 = SBASN1Tree.unformatAttributeValue(buff2, outValue);
					if (buff2 == null || buff2.length == 0 || !SBBufferUtils.compareContent(payload, buff2))
					{
						throw new EElCMSError(131074, "Bad asynchronous data");
					}
					FPKCS7Signer.getUnauthenticatedAttributes().remove(attrIndex);
					int lastCustomAttr = FCustomUnsignedAttributes.getCount() - 1;
					j = 0;
					if (lastCustomAttr >= j)
					{
						do
						{
							if (SBBufferUtils.compareContent(FCustomUnsignedAttributes.getAttribute(j), SBCMS.SB_OID_ELDOS_PKI_CMS_ASYNCID))
							{
								FCustomUnsignedAttributes.remove(j);
								break;
							}
							j++;
						}
						while (lastCustomAttr != j - 1);
					}
					
					FPKCS7Signer.setEncryptedDigest(msg.getOperationResult());
					TElMemoryCertStorage tmpStor = new TElMemoryCertStorage(null);
					try
					{
						TElX509Certificate tmpCert = new TElX509Certificate(null);
						TElX509Certificate clientCert = null;
						try
						{
							int lastKey = msg.getKeysRDN().getCount() - 1;
							int i0 = 0;
							if (lastKey >= i0)
							{
								do
								{
									cert = msg.getKeysRDN().getValue(i0);
									if (clientCert != null || !SBBufferUtils.compareContent(msg.getKeysRDN().getOID(i0), SBDCPKIConstants.SB_OID_DC_SIGNING_CERTIFICATE))
									{
										if ((getSigningOptions() & SBCMS.csoIncludeCertToMessage) != SBCMS.csoIncludeCertToMessage || !SBBufferUtils.compareContent(msg.getKeysRDN().getOID(i0), SBDCPKIConstants.SB_OID_DC_CERTIFICATE))
										{
											i0++;
											continue;
										}
										tmpCert.loadFromBuffer(cert);
										tmpStor.add(tmpCert, false);
										i0++;
										continue;
									}
									else
									{
										clientCert = new TElX509Certificate(null);
										clientCert.loadFromBuffer(cert);
										if ((getSigningOptions() & SBCMS.csoIncludeCertToMessage) == SBCMS.csoIncludeCertToMessage)
										{
											tmpStor.add(clientCert, false);
											i0++;
											continue;
										}
										break;
									}
								}
								while (lastKey != i0 - 1);
							}
							
							if (clientCert != null)
							{
								adjustIssuerFields(clientCert);
							}
							
							TElSignedCMSMessage msg2 = getMessage();
							if (clientCert == null)
							{
								if (msg2.getCertificates().getCount() > 0)
								{
									adjustIssuerFields(msg2.getCertificates().getCertificate(0));
								}
								else
								{
									throw new EElCMSError(9252, "No signing certificate available");
								}
							}
							int lastStored = tmpStor.getCount() - 1;
							int k = 0;
							if (lastStored >= k)
							{
								do
								{
									if (msg2.getCertificates().indexOf(tmpStor.getCertificate(k)) < 0)
									{
										msg2.getCertificates().add(tmpStor.getCertificate(k),false);
									}
									k++;
								}
								while (lastStored != k - 1);
							}
						}
						finally {
							Object[] refs = new Object[1];
							refs[0] = tmpCert;
							SBUtils.freeAndNil(refs);
							tmpCert = (TElX509Certificate)refs[0];
							if (clientCert != null)
							{
								Object[] clientRefs = new Object[1];
								clientRefs[0] = clientCert;
								SBUtils.freeAndNil(clientRefs);
								clientCert = (TElX509Certificate)clientRefs[0];
							}
						}
					}
					finally {
						Object[] storRefs = new Object[1];
						storRefs[0] = tmpStor;
						SBUtils.freeAndNil(storRefs);
						tmpStor = (TElMemoryCertStorage)storRefs[0];
					}
				}
				else if (isPKCS7)
				{
					// on success the message is handed over to the signed message and not freed here
					TElPKCS7Message pkcs7 = new TElPKCS7Message();
					try
					{
						if (pkcs7.loadFromBuffer(msg.getOperationResult()) != 0)
						{
							throw new EElCMSError(131074, "Bad asynchronous data");
						}
						getMessage().switchBaseMessage(pkcs7);
					}
					catch (Throwable e) {
						Object[] pkcs7Refs = new Object[1];
						pkcs7Refs[0] = pkcs7;
						SBUtils.freeAndNil(pkcs7Refs);
						pkcs7 = (TElPKCS7Message)pkcs7Refs[0];
						throw e;
					}
				}
			}
			finally {
				byte[][] cert_ = new byte[1][];
				ArrayHelper.checkIndex(cert_, 0);
				cert_[0] = cert;
				byte[][] payload_ = new byte[1][];
				ArrayHelper.checkIndex(payload_, 0);
				payload_[0] = payload;
				byte[][] buff2_ = new byte[1][];
				ArrayHelper.checkIndex(buff2_, 0);
				buff2_[0] = buff2;
				SBUtils.releaseArrays(cert_, payload_, buff2_);
			}
		}
		catch (Throwable thrown)
		{
			throw rethrow(thrown);
		}
	}
	
	public final boolean doProgress(long current, long maximum)
	{
		boolean result;
		result = false;
		TSBBoolean res;
		res = new TSBBoolean();
		TSBBoolean.assign(false).fpcDeepCopy(res);
		if (FOnProgress.method.method != null)
		{
			FOnProgress.invoke(this,current,maximum,res);
		}
		result = TSBBoolean.not(res);
		return result;
	}
	
	public boolean getAuthenticodeMode()
	{
		return FAuthenticodeMode;
	}
	
	public TElCMSCertificateRefs getCertificateRefs()
	{
		return FCertificateRefs;
	}
	
	public TElCustomCertStorage getCertificateValues()
	{
		return FCertificateValues;
	}
	
	public TElCMSCommitmentTypeIndication getCommitmentTypeIndication()
	{
		return FCommitmentTypeIndication;
	}
	
	public final byte[] getContent()
	{
		return FPKCS7Signer.getContent();
	}
	
	public TElCMSContentHints getContentHints()
	{
		return FContentHints;
	}
	
	public byte[] getContentIdentifier()
	{
		return FContentIdentifier;
	}
	
	public TElCMSContentReference getContentReference()
	{
		return FContentReference;
	}
	
	public final TElCMSTimestamp getContentTimestamp(int index)
	{
		return (TElCMSTimestamp)(FContentTimestamps.getItem(index));
	}
	
	public final int getContentTimestampCount()
	{
		return FContentTimestamps.getCount();
	}
	
	public byte[] getContentType()
	{
		return FContentType;
	}
	
	public final TElCMSSignature getCountersignature(int index)
	{
		return (TElCMSSignature)(FCountersignatures.getItem(index));
	}
	
	public final int getCountersignatureCount()
	{
		return FCountersignatures.getCount();
	}
	
	public TElPKCS7Attributes getCustomSignedAttributes()
	{
		return FCustomSignedAttributes;
	}
	
	public TElPKCS7Attributes getCustomUnsignedAttributes()
	{
		return FCustomUnsignedAttributes;
	}
	
	public final int getDigestAlgorithm()
	{
		int result;
		result = SBConstants.getHashAlgorithmByOID(FPKCS7Signer.getDigestAlgorithm());
		if (result == 32767)
		{
			result = SBConstants.getSigAlgorithmByOID(FPKCS7Signer.getDigestAlgorithm());
			
			if (result != 32767)
				result = SBConstants.getHashAlgorithmBySigAlgorithm(result);
		}
		return result;
	}
	
	public final byte[] getEncryptedDigest()
	{
		return FPKCS7Signer.getEncryptedDigest();
	}
	
	public int getFingerprintAlgorithm()
	{
		return FFingerprintAlgorithm;
	}
	
	public TSBCMSAdvancedSignatureValidity getLastValidationResult()
	{
		TSBCMSAdvancedSignatureValidity result = TSBCMSAdvancedSignatureValidity.casvValid;
		return FLastValidationResult;
	}
	
	public String getLastValidatorLog()
	{
		return FValLastLog;
	}
	
	public int getLastValidatorReason()
	{
		return FValLastReason;
	}
	
	public TSBCertificateValidity getLastValidatorValidity()
	{
		TSBCertificateValidity result = TSBCertificateValidity.cvOk;
		return FValLastValidity;
	}
	
	public boolean getLiberalMode()
	{
		return FLiberalMode;
	}
	
	public final TElSignedCMSMessage getMessage()
	{
		TElSignedCMSMessage result;
		result = null;
		DestructibleObject ref = FSubject;
		for (;;)
		{
		    if ((ref) instanceof TElCMSSignature)
			    ref = ((TElCMSSignature)(ref)).FSubject;
		    else if ((ref) instanceof TElSignedCMSMessage)
		    {
			    result = (TElSignedCMSMessage)(ref);
			    break;
		    }
		    else if ((ref) instanceof TElCMSTimestamp)
			    ref = ((TElCMSTimestamp)(ref)).FSubject;
		    else if ((ref) instanceof TElSignedAndEnvelopedCMSMessage)
		    {
			    result = (TElSignedCMSMessage)(ref);
			    break;
		    }
		    else
		    {
			    throw new EElCMSError(9282, "Unknown element in signature chain");
		    }
		}
		return result;
	}
	
	public byte[] getMessageDigest()
	{
		return FMessageDigest;
	}
	
	public String getMimeType()
	{
		return FMimeType;
	}
	
	public TSBCMSBeforeSignEvent getOnBeforeSign()
	{
		TSBCMSBeforeSignEvent result = new TSBCMSBeforeSignEvent();
		FOnBeforeSign.fpcDeepCopy(result);
		return result;
	}
	
	public TSBCMSBeforeVerifyEvent getOnBeforeVerify()
	{
		TSBCMSBeforeVerifyEvent result = new TSBCMSBeforeVerifyEvent();
		FOnBeforeVerify.fpcDeepCopy(result);
		return result;
	}
	
	public TSBCMSCRLNeededEvent getOnCRLNeeded()
	{
		TSBCMSCRLNeededEvent result = new TSBCMSCRLNeededEvent();
		FOnCRLNeeded.fpcDeepCopy(result);
		return result;
	}
	
	public TSBCMSCertificateNeededEvent getOnCertificateNeeded()
	{
		TSBCMSCertificateNeededEvent result = new TSBCMSCertificateNeededEvent();
		FOnCertificateNeeded.fpcDeepCopy(result);
		return result;
	}
	
	public TSBCMSCertificateTrustedEvent getOnIsCertificateTrusted()
	{
		TSBCMSCertificateTrustedEvent result = new TSBCMSCertificateTrustedEvent();
		FOnIsCertificateTrusted.fpcDeepCopy(result);
		return result;
	}
	
	public TSBCMSItemValidatedEvent getOnItemValidated()
	{
		TSBCMSItemValidatedEvent result = new TSBCMSItemValidatedEvent();
		FOnItemValidated.fpcDeepCopy(result);
		return result;
	}
	
	public TSBCMSOCSPResponseNeededEvent getOnOCSPResponseNeeded()
	{
		TSBCMSOCSPResponseNeededEvent result = new TSBCMSOCSPResponseNeededEvent();
		FOnOCSPResponseNeeded.fpcDeepCopy(result);
		return result;
	}
	
	public TSBProgressEvent getOnProgress()
	{
		TSBProgressEvent result = new TSBProgressEvent();
		FOnProgress.fpcDeepCopy(result);
		return result;
	}
	
	public int getPublicKeyAlgorithm()
	{
		return FPublicKeyAlgorithm;
	}
	
	public TElCMSRevocationRefs getRevocationRefs()
	{
		return FRevocationRefs;
	}
	
	public TElCMSRevocationValues getRevocationValues()
	{
		return FRevocationValues;
	}
	
	public final int getSignatureAlgorithm() {
		return SBConstants.getAlgorithmByOID(FPKCS7Signer.getDigestEncryptionAlgorithm(), false);
	}
	
	public TElCMSSignaturePolicy getSignaturePolicy() {
		return FSignaturePolicy;
	}
	
	public TElCMSSignaturePolicyStore getSignaturePolicyStore() {
		return FSignaturePolicyStore;
	}
	
	public final boolean getSignedAttributesPresent() {
		return FPKCS7Signer.getAuthenticatedAttributes().getCount() > 0;
	}
	
	public final TElSignedCMSMessage getSignedCMSMessage() {
		return getMessage();
	}
	
	/**
	 * Returns signed data object for this signature.
	 */
	public final IElPKCS7SignedDataCommon getSignedData() {
		DestructibleObject subject = FSubject;
		while (subject instanceof TElCMSSignature) {
			subject = ((TElCMSSignature) subject).FSubject;
		}
		
		if (subject instanceof TElSignedAndEnvelopedCMSMessage) {
			TElPKCS7Message message = ((TElSignedAndEnvelopedCMSMessage) subject).FMessage;
			if (message != null) {
				return message.getSignedAndEnvelopedData();
			}
		} else
			if (subject instanceof TElSignedCMSMessage) {
				TElPKCS7Message message = ((TElSignedCMSMessage) subject).FMessage;
				if (message != null) {
					return message.getSignedData();
				}
		}
		return null;
	}
	
	public final TElPKCS7Issuer getSigner() {
		return FPKCS7Signer.getIssuer();
	}
	
	public TElCMSSignerAttributes getSignerAttributes() {
		return FSignerAttributes;
	}
	
	public TElCMSSignerLocation getSignerLocation() {
		return FSignerLocation;
	}
	
	public TElCMSSigningCertificate getSigningCertificate() {
		return FSigningCertificate;
	}
	
	public int getSigningOptions() {
		return FSigningOptions;
	}
	
	public java.util.Date getSigningTime() {
		return FSigningTime;
	}
	
	public TSBCMSSignatureState getState() {
		final TSBCMSSignatureState cssSigned = TSBCMSSignatureState.cssSigned;
		return FState;
	}
	
	public final TElCMSTimestamp getTimestamp(int Index) {
		return (TElCMSTimestamp)FTimestamps.getItem(Index);
	}
	
	public final int getTimestampCount() {
		return FTimestamps.getCount();
	}
	
	public boolean getUseCachedDigests() {
		return FUseCachedDigests;
	}
	
	public boolean getUsePSS() {
		return FUsePSS;
	}
	
	public final TElCMSTimestamp getValidationTimestamp(int Index) {
		return (TElCMSTimestamp)FValidationTimestamps.getItem(Index);
	}
	
	public final int getValidationTimestampCount() {
		return FValidationTimestamps.getCount();
	}

	public final TElX509Certificate handleCertNeededEmpty(DestructibleObject Sender, TElCertificateLookup CertLookup) {
		return null;
	}
	
	public final void initiateAsyncSignPKCS1(TElX509Certificate Certificate, TElCustomCertStorage CertStorage, TElDCParameters ServerInfo, byte[] Data, TElDCAsyncState[] AsyncState) {
		TSBCMSRemoteSignCallback callback;
		if (1L - (SBUtils.getTimeLen() & 0xffffffffL) != 0L) {
			SBCMS.tickCounter();
		}

		DestructibleObject subject = FSubject;
		if (subject instanceof TElCMSSignature && ((TElCMSSignature)subject).FState.fpcOrdinal() != 0) {
			throw new EElCMSError(9251, "No signed data found");
		}
		
		IElPKCS7SignedDataCommon signedData = getSignedData();
		
		if (signedData != null && Certificate != null) {
			if ((getSigningOptions() & SBCMS.csoIncludeCertToMessage) == SBCMS.csoIncludeCertToMessage) {
				if (signedData.getCertificates().indexOf(Certificate) < 0)
					signedData.getCertificates().add(Certificate, true);

			}
			
			if (CertStorage != null) {
				int cnt = CertStorage.getCount() - 1;
				if (cnt >= 0) {
					int i = -1;
					do {
						i++;
						if (signedData.getCertificates().indexOf(CertStorage.getCertificate(i)) < 0)
							signedData.getCertificates().add(CertStorage.getCertificate(i), true);
					
					} while (cnt > i);
				}
			}
		}
		
		if (Certificate != null && (getSigningOptions() & SBCMS.csoIncludeCertToAttributes) == SBCMS.csoIncludeCertToAttributes) {
			FSigningCertificate.clear();
			addSigningCertificateAttribute(Certificate);
		}

		adjustAttributes();


		callback = new TSBCMSRemoteSignCallback();
		TElDCAsyncState[] AsyncStateArray = new TElDCAsyncState[]{AsyncState[0]};
		signSubject(Certificate, false, callback, false, null, true, ServerInfo, Data, AsyncStateArray);
		AsyncState[0] = AsyncStateArray[0];

		FState = TSBCMSSignatureState.cssUnsigned;
	}
	
	public final void initiateAsyncSignPKCS7(TElDCParameters ServerInfo, byte[] Data, TElDCAsyncState[] AsyncState) {

		TSBString requestString = new TSBString();
		byte[] dataToSign = new byte[0];


		if (1L - (SBUtils.getTimeLen() & 0xffffffffL) != 0L) {
			SBCMS.tickCounter();
		}

		DestructibleObject subject = FSubject;
		
		if (subject instanceof TElCMSSignature && ((TElCMSSignature)subject).FState.fpcOrdinal() != 0) {
			throw new EElCMSError(9251, "No signed data found");
		}

		adjustAttributes();
		int version = 0;
		subject = FSubject;
		if (subject instanceof TElCMSSignature) {
			dataToSign = calculateDigest(FPKCS7Signer.getDigestAlgorithm(), ((TElCMSSignature)FSubject).FPKCS7Signer.getEncryptedDigest());
		} else
			if (subject instanceof TElSignedCMSMessage) {
			// Try to return the cached content hash. Otherwise, re-calculate and save in cache.
				if (FUseCachedDigests == false) {
					dataToSign = new byte[0];
				} else {
					dataToSign = ((TElSignedCMSMessage)FSubject).FContentHash.getHash(SBConstants.getAlgorithmByOID(FPKCS7Signer.getDigestAlgorithm(), false));
				}
				if (dataToSign == null || dataToSign.length == 0) {
					dataToSign = calculateDigest(((TElSignedCMSMessage)FSubject).FContent);
					if (dataToSign != null && dataToSign.length > 0) {
						((TElSignedCMSMessage)FSubject).FContentHash.setHash(SBConstants.getAlgorithmByOID(FPKCS7Signer.getDigestAlgorithm(), false), dataToSign);
					}
				}
				version = ((TElSignedCMSMessage)FSubject).FContentVersion;
		}
		
		TElDCPKCS7SignParameters signParams = new TElDCPKCS7SignParameters();
		byte[] id;
		try {
			signParams.setIncludeCertsToSgnData((getSigningOptions() & SBCMS.csoIncludeCertToMessage) == SBCMS.csoIncludeCertToMessage);
			signParams.setIncludeCertChain(true);
			signParams.setInsertSigningCertificateAttr((getSigningOptions() & SBCMS.csoIncludeCertToAttributes) == SBCMS.csoIncludeCertToAttributes);
			signParams.setForceSigningCertificateV2Usage((getSigningOptions() & SBCMS.csoForceSigningCertificateV2Usage) == SBCMS.csoForceSigningCertificateV2Usage);
			signParams.setInsertMessageDigests((getSigningOptions() & SBCMS.csoInsertMessageDigests) == SBCMS.csoInsertMessageDigests);
			signParams.setIgnoreTimestampFailure(true);
			signParams.setInsertSigningTime((getSigningOptions() & SBCMS.csoInsertSigningTime) == SBCMS.csoInsertSigningTime);
			signParams.setInsertContentType((getSigningOptions() & SBCMS.csoInsertContentType) == SBCMS.csoInsertContentType);
			signParams.setUseGeneralizedTimeFormat((getSigningOptions() & SBCMS.csoUseGeneralizedTimeFormat) == SBCMS.csoUseGeneralizedTimeFormat);
			signParams.setSgnDataVersion(version);
			signParams.setSigningTime(FSigningTime);
			if (FContentType != null && FContentType.length > 0) {
				signParams.setContentType(SBBufferUtils.cloneArray(FContentType));
			} else {
				signParams.setContentType(SBBufferUtils.cloneArray(SBPKCS7.SB_OID_PKCS7_DATA));
			}
			signParams.setTimestamp(false);
			signParams.setUseUndefSize(true);
			signParams.setUsePSS(getUsePSS());
			FCustomSignedAttributes.copy(signParams.getCustomSignedAttributes());
			FCustomUnsignedAttributes.copy(signParams.getCustomUnsignedAttributes());
			id = SBUtils.bytesOfString(SBUtils.generateGUID());
			byte[] asyncData = encodeAsyncData(this.getClass(), id, Data);
			AsyncState[0] = SBDCDef.defaultDCRequestFactory().createPKCS7SignRequest("MainOperation", dataToSign, SBConstants.getAlgorithmByOID(FPKCS7Signer.getDigestAlgorithm(), false),
				signParams, asyncData, ServerInfo, requestString);
		} finally {
			Object[] holder = {signParams};
			SBUtils.freeAndNil(holder);
			signParams = (TElDCPKCS7SignParameters) holder[0];
		}
			
		int idx = FCustomUnsignedAttributes.getCount();
		FCustomUnsignedAttributes.setCount(idx + 1);
		FCustomUnsignedAttributes.setAttribute(idx, TByteArrayConst.assign_2(SBCMS.SB_OID_ELDOS_PKI_CMS_ASYNCID));
		FCustomUnsignedAttributes.getValue(idx).add(SBASN1Tree.formatAttributeValue(19, id));

		FState = TSBCMSSignatureState.cssUnsigned;
	}
	
	public final boolean isTimestampAttribute(byte[] AttrOID) {
		if (SBBufferUtils.compareContent(AttrOID, SBConstants.SB_OID_ARCHIVETIMESTAMP))
			return true;
		
		if (SBBufferUtils.compareContent(AttrOID, SBConstants.SB_OID_ARCHIVETIMESTAMP2))
			return true;

		if (SBBufferUtils.compareContent(AttrOID, SBConstants.SB_OID_ARCHIVETIMESTAMP3))
			return true;

		if (SBBufferUtils.compareContent(AttrOID, SBConstants.SB_OID_TIMESTAMP_TOKEN))
			return true;

		if (SBBufferUtils.compareContent(AttrOID, SBConstants.SB_OID_CONTENT_TIMESTAMP))
			return true;
		
		if (SBBufferUtils.compareContent(AttrOID, SBConstants.SB_OID_ESCTIMESTAMP))
			return true;
		
		if (SBBufferUtils.compareContent(AttrOID, SBConstants.SB_OID_CERTCRLTIMESTAMP))
			return true;
		
		return false;
	}
	
	public final void prepareValidator(TElSignedCMSMessage Msg, TElX509CertificateValidator Validator, short SigningTimeMode) {
        FValCertificates.clear();
        FValCRLs.clear();
        FValOCSPs.clear();

		Msg.extractAllValidationElements(FValCertificates, FValCRLs, FValOCSPs);
		Validator.addKnownCertificates(FValCertificates);
		Validator.addKnownCRLs(FValCRLs);
		int cnt = FValOCSPs.getCount() - 1;
		if (cnt >= 0) {
			int i = -1;
			do {
				i++;
				Validator.addKnownOCSPResponses((TElOCSPResponse)FValOCSPs.getItem(i));
			} while (cnt > i);
		}
		
	}
	
	public final void raiseCancelledByUserException() {
		throw new EElCMSError("Cancelled by user");
	}
	
	public final void removeContentTimestamp(int Index) {
		((TElCMSTimestamp)FContentTimestamps.getItem(Index)).Free();
		FContentTimestamps.removeAt(Index);
	}
	
	public final void removeCountersignature(int Index) {
		((TElCMSSignature)FCountersignatures.getItem(Index)).Free();
		FCountersignatures.removeAt(Index);
	}
	
	public final void removeTimestamp(int Index) {
		((TElCMSTimestamp)FTimestamps.getItem(Index)).Free();
		FTimestamps.removeAt(Index);
	}
	
	public final void removeValidationTimestamp(int Index) {
		if (!((TElCMSTimestamp)FValidationTimestamps.getItem(Index)).FNew) {
			FPreserveUnsignedAttributes = false;
		}
		
		((TElCMSTimestamp)FValidationTimestamps.getItem(Index)).Free();
		FValidationTimestamps.removeAt(Index);
	}
	
	public final byte[] save() {
		byte[] result;
		result = new byte[0];
		TElASN1ConstrainedTag TmpTag = TElASN1ConstrainedTag.createInstance();
		try {
			SBPKCS7.saveSignerInfo(TmpTag, FPKCS7Signer);
			// First pass obtains the required size, second pass writes the data.
			byte[][] bufferHolder = new byte[1][];
			ArrayHelper.initArray(bufferHolder, 0);
			bufferHolder[0] = result;
			int[] sizeHolder = new int[1];
			int[] sz1 = {0};
			TmpTag.saveToBuffer(bufferHolder, sz1);
			byte[] buffer = bufferHolder[0];
			int size = sz1[0];
			byte[] sized = new byte[size];
			sizeHolder[0] = size;
			result = (byte[])ArrayHelper.copyArray(buffer, sized, false, true);
			byte[][] resultHolder = new byte[1][];
			ArrayHelper.initArray(resultHolder, 0);
			resultHolder[0] = result;
			TmpTag.saveToBuffer(resultHolder, sizeHolder);
			result = (byte[])ArrayHelper.copyArray(resultHolder[0], new byte[sizeHolder[0]], false, true);
		} finally {
			Object[] holder = {TmpTag};
			SBUtils.freeAndNil(holder);
			TmpTag = (TElASN1ConstrainedTag) holder[0];
		}
		
		return result;
	}
	
	public final byte[] saveCertValuesAttribute(TElCustomCertStorage Certificates) {
		byte[] result;
		result = new byte[0];
		TElASN1ConstrainedTag TmpTag = TElASN1ConstrainedTag.createInstance();
		try {
			TmpTag.setTagId((byte)48);
			int i = -1;
			int cnt = FCertificateValues.getCount() - 1;
			if (cnt >= 0) {
				do {
					i++;
					
					TElX509Certificate cert = FCertificateValues.getCertificate(i);
					// First pass obtains the required size, second pass writes the data.
					byte[][] bufferHolder = new byte[1][];
					ArrayHelper.initArray(bufferHolder, 0);
					bufferHolder[0] = result;
					int[] sizeHolder = new int[1];
					int[] sz = {0};
					cert.saveToBuffer(bufferHolder, sz);
					byte[] buffer = bufferHolder[0];
					int size = sz[0];
					byte[] sized = new byte[size];
					sizeHolder[0] = size;
					result = (byte[])ArrayHelper.copyArray(buffer, sized, false, true);
					
					cert = FCertificateValues.getCertificate(i);
					byte[][] resultHolder = new byte[1][];
					ArrayHelper.initArray(resultHolder, 0);
					resultHolder[0] = result;
					cert.saveToBuffer(resultHolder, sizeHolder);
					result = (byte[])ArrayHelper.copyArray(resultHolder[0], new byte[sizeHolder[0]], false, true);
					
					TElASN1SimpleTag TmpTag1 = (TElASN1SimpleTag) TmpTag.getField(TmpTag.addField(false));
					TmpTag1.setWriteHeader(false);
					TmpTag1.setContent(SBBufferUtils.cloneArray(result));

					
				} while (cnt != i);
			}
			byte[][] bufferHolder = new byte[1][];
			ArrayHelper.initArray(bufferHolder, 0);
			bufferHolder[0] = result;
			int[] sizeHolder = new int[1];
			int[] sz1 = {0};
			TmpTag.saveToBuffer(bufferHolder, sz1);
			byte[] buffer = bufferHolder[0];
			int size = sz1[0];
			byte[] sized = new byte[size];
			sizeHolder[0] = size;
			result = (byte[])ArrayHelper.copyArray(buffer, sized, false, true);
			
			byte[][] resultHolder = new byte[1][];
			ArrayHelper.initArray(resultHolder, 0);
			resultHolder[0] = result;
			TmpTag.saveToBuffer(resultHolder, sizeHolder);
			result = (byte[])ArrayHelper.copyArray(resultHolder[0], new byte[sizeHolder[0]], false, true);
		} finally {
			Object[] holder = {TmpTag};
			SBUtils.freeAndNil(holder);
			TmpTag = (TElASN1ConstrainedTag) holder[0];
		}

		return result;
	}
    
    public final void saveUnsignedAttributes(TElPKCS7Attributes attributes)
    {
        // saving custom unsigned attributes
        attributes.setCount(FCustomUnsignedAttributes.getCount());
        {
            int stop = (FCustomUnsignedAttributes.getCount() - 1);
            if (stop >= 0) {
                int i = -1;
                do {
                    i++;
                    attributes.setAttribute(i, FCustomUnsignedAttributes.getAttribute(i));
                    
                    // copying all values for this attribute from the custom unsigned container
                    attributes.getValue(i).clear();
                    {
                        int stop1 = (FCustomUnsignedAttributes.getValue(i).getCount() - 1);
                        if (stop1 >= 0) {
                            int j = -1;
                            do {
                                j++;
                                attributes.getValue(i).add(FCustomUnsignedAttributes.getValue(i).getItem(j));
                            } while (!(stop1 <= j));
                        }
                    }
                } while (!(stop <= i));
            }
        }
        int cnt = attributes.getCount();
    
        // adding counter-signatures, if any
        {
            int stop = (getCountersignatureCount() - 1);
            if (stop >= 0) {
                int i = -1;
                do {
                    i++;
                    {
                        getCountersignature(i).beforeSave();
                        byte[] bs = getCountersignature(i).save();
                        attributes.setCount(++cnt);
                        attributes.setAttribute(cnt - 1, TByteArrayConst.assign_2(SBConstants.SB_OID_COUNTER_SIGNATURE));
                        attributes.getValue(cnt - 1).add(bs);
                    }
                } while (!(stop <= i));
            }
        }
        // adding timestamps, if any
        {
            int stop = (getTimestampCount() - 1);
            if (stop >= 0) {
                int i = -1;
                do {
                    i++;
                    {
                        getTimestamp(i).beforeSave();
                        byte[] bs = getTimestamp(i).save();
                        attributes.setCount(++cnt);
                        attributes.setAttribute(cnt - 1, TByteArrayConst.assign_2(SBConstants.SB_OID_TIMESTAMP_TOKEN));
                        attributes.getValue(cnt - 1).add(bs);
                    }
                } while (!(stop <= i));
            }
        }
        // writing Certificate and Revocation refs
        // adding refs to certificates, if any
        if (FCertificateRefs.getIncluded() && (FCertificateRefs.getCertIDCount() > 0)) {
            byte[] bs = FCertificateRefs.getValue();
            attributes.setCount(++cnt);
            attributes.setAttribute(cnt - 1, TByteArrayConst.assign_2(SBConstants.SB_OID_CERTIFICATE_REFS));
            attributes.getValue(cnt - 1).add(bs);
        }
    
        // adding references to RL's, if any
        if (FRevocationRefs.getIncluded() && (FRevocationRefs.getRefCount() > 0)) {
            // DigitPADSS compatibility: explicit tags for empty records, OCSP refs written when present
            if (SBCMS.csoDigitPADSSCompatibility == (FSigningOptions & SBCMS.csoDigitPADSSCompatibility)) {
                FRevocationRefs.setAddASN1ExplicitTagsForEmptyRecords(true);
                FRevocationRefs.setWriteMode(TSBCMSRevocationRefsWriteMode.rrwmWriteOCSPIfPresent);
            }
            byte[] bs = FRevocationRefs.getValue();
            attributes.setCount(++cnt);
            attributes.setAttribute(cnt - 1, TByteArrayConst.assign_2(SBConstants.SB_OID_REVOCATION_REFS));
            attributes.getValue(cnt - 1).add(bs);
        }
    
        // writing Certificate and Revocation values
        // adding certificate values, if any
        if (FCertificateValues.getCount() > 0) {
            byte[] bs = saveCertValuesAttribute(FCertificateValues);
            attributes.setCount(++cnt);
            attributes.setAttribute(cnt - 1, TByteArrayConst.assign_2(SBConstants.SB_OID_CERTIFICATE_VALUES));
            attributes.getValue(cnt - 1).add(bs);
        }
    
        // adding revocation values, if any
        if (FRevocationValues.getIncluded()) {
            if ((FRevocationValues.getCRLCount() > 0) || (FRevocationValues.getOCSPResponseCount() > 0) || (FRevocationValues.FOtherRevType != null && FRevocationValues.FOtherRevType.length > 0)) {
                byte[] bs = FRevocationValues.getValue();
                attributes.setCount(++cnt);
                attributes.setAttribute(cnt - 1, TByteArrayConst.assign_2(SBConstants.SB_OID_REVOCATION_VALUES));
                attributes.getValue(cnt - 1).add(bs);
            }
        }
    
        // writing Validation TimeStamps (timestamp types 1 and 2)
        {
            int stop = (getValidationTimestampCount() - 1);
            if (stop >= 0) {
                int i = -1;
                do {
                    i++;
                    if ((getValidationTimestamp(i).getTimestampType().fpcOrdinal() < 1) || (getValidationTimestamp(i).getTimestampType().fpcOrdinal() > 2)) {
                        continue;
                    }
                    getValidationTimestamp(i).beforeSave();
                    byte[] bs = getValidationTimestamp(i).save();
                    attributes.setCount(++cnt);
                    if (getValidationTimestamp(i).getTimestampType().fpcOrdinal() != 1) {
                        attributes.setAttribute(cnt - 1, TByteArrayConst.assign_2(SBConstants.SB_OID_CERTCRLTIMESTAMP));
                    } else {
                        attributes.setAttribute(cnt - 1, TByteArrayConst.assign_2(SBConstants.SB_OID_ESCTIMESTAMP));
                    }
                    attributes.getValue(cnt - 1).add(bs);
                } while (!(stop <= i));
            }
        }
        // writing Archive TimeStamps (timestamp types 3 to 5)
        {
            int stop = (getValidationTimestampCount() - 1);
            if (stop >= 0) {
                int i = -1;
                do {
                    i++;
                    if ((getValidationTimestamp(i).getTimestampType().fpcOrdinal() < 3) || (getValidationTimestamp(i).getTimestampType().fpcOrdinal() > 5)) {
                        continue;
                    }
                    if ((getSigningOptions() & SBCMS.csoIgnoreDERReqInArchiveTimestamps) == 0) {
                        attributes.sortLexicographically();
                    }
                    getValidationTimestamp(i).beforeSave();
                    byte[] bs = getValidationTimestamp(i).save();
                    attributes.setCount(++cnt);
                    if (getValidationTimestamp(i).getTimestampType().fpcOrdinal() != 3) {
                        if (getValidationTimestamp(i).getTimestampType().fpcOrdinal() != 4) {
                            attributes.setAttribute(cnt - 1, TByteArrayConst.assign_2(SBConstants.SB_OID_ARCHIVETIMESTAMP3));
                        } else {
                            attributes.setAttribute(cnt - 1, TByteArrayConst.assign_2(SBConstants.SB_OID_ARCHIVETIMESTAMP2));
                        }
                    } else {
                        attributes.setAttribute(cnt - 1, TByteArrayConst.assign_2(SBConstants.SB_OID_ARCHIVETIMESTAMP));
                    }
                    attributes.getValue(cnt - 1).add(bs);
                } while (!(stop <= i));
            }
        }
    
        // unsigned attributes are sorted lexicographically unless Imzager MIM compatibility
        // is on or the DER requirement for archive timestamps is ignored
        if (((getSigningOptions() & SBCMS.csoImzagerMIMCompatibility) != SBCMS.csoImzagerMIMCompatibility) && ((getSigningOptions() & SBCMS.csoIgnoreDERReqInArchiveTimestamps) != SBCMS.csoIgnoreDERReqInArchiveTimestamps)) {
            attributes.sortLexicographically();
        }
    }
    
    public void setAuthenticodeMode(boolean x)  {
        FAuthenticodeMode = x;
    }
    
    public void setCommitmentTypeIndication(TElCMSCommitmentTypeIndication x)  {
        FCommitmentTypeIndication = x;
    }
    
    public final void setContentIdentifier(byte[] x)  {
        FContentIdentifier = SBBufferUtils.cloneArray(x);
    }
    
    public final void setContentType(byte[] x)  {
        FContentType = SBBufferUtils.cloneArray(x);
    }
    
    // digest algorithm to use for signing
    public final void setDigestAlgorithm(int x)  {
        FPKCS7Signer.setDigestAlgorithm(SBConstants.getOIDByHashAlgorithm(x));
    }
    
    public void setFingerprintAlgorithm(int x)  {
        FFingerprintAlgorithm = x;
    }
    
    public void setLastValidatorLog(String x)  {
        FValLastLog = x;
    }
    
    public void setLastValidatorReason(int x)  {
        FValLastReason = x;
    }
    
    public void setLastValidatorValidity(TSBCertificateValidity x)  {
        FValLastValidity = x;
    }
    
    public void setLiberalMode(boolean x)  {
        FLiberalMode = x;
    }
    
    public void setMimeType(String x)  {
        FMimeType = x;
    }
    
    public void setOnBeforeSign(TSBCMSBeforeSignEvent value)  {
        value.fpcDeepCopy(FOnBeforeSign);
    }
    
    public void setOnBeforeVerify(TSBCMSBeforeVerifyEvent value)  {
        value.fpcDeepCopy(FOnBeforeVerify);
    }
    
    public void setOnCRLNeeded(TSBCMSCRLNeededEvent value)  {
        value.fpcDeepCopy(FOnCRLNeeded);
    }
    
    public void setOnCertificateNeeded(TSBCMSCertificateNeededEvent value)  {
        value.fpcDeepCopy(FOnCertificateNeeded);
    }
    
    public void setOnIsCertificateTrusted(TSBCMSCertificateTrustedEvent value)  {
        value.fpcDeepCopy(FOnIsCertificateTrusted);
    }
    
    public void setOnItemValidated(TSBCMSItemValidatedEvent value)  {
        value.fpcDeepCopy(FOnItemValidated);
    }
    
    public void setOnOCSPResponseNeeded(TSBCMSOCSPResponseNeededEvent value)  {
        value.fpcDeepCopy(FOnOCSPResponseNeeded);
    }
    
    public void setOnProgress(TSBProgressEvent value)  {
        value.fpcDeepCopy(FOnProgress);
    }
    
    public void setPublicKeyAlgorithm(int x)  {
        FPublicKeyAlgorithm = x;
    }
    
    public void setSigningOptions(int x)  {
        FSigningOptions = x;
    }
    
    public void setSigningTime(Date value)  {
        FSigningTime = value;
    }
    
    // whether to use cached digests
    public void setUseCachedDigests(boolean x)  {
        FUseCachedDigests = x;
    }
    
    // in case use pss encoding for signature
    public void setUsePSS(boolean x)  {
        FUsePSS = x;
    }
    
    /**
     * <p>Signs with the given certificate.</p>
     *
     * @param cert The signing certificate.
     * @param certStorage The storage with certificates to build the chain.
     */
    public final void sign(TElX509Certificate cert, TElCustomCertStorage certStorage)  {
        TSBCMSRemoteSignCallback dummy = new TSBCMSRemoteSignCallback();
    
        internalSign(cert, certStorage, false, dummy, false, null);
    }
    
    public final boolean timestampsMatch(TElCMSTimestamp timestamp, byte[] atType, TElClientTSPInfo info)  {
        return ((atType == null) || (atType.length <= 0) ||
            (SBBufferUtils.compareContent(atType, SBCMS.getTimestampTypeOID(timestamp.getTimestampType())))) &&
            (info.getTime().equals(timestamp.getInfo().getTime()));
    }
    
    public final void updateCMS()  {
        getSignedCMSMessage().beforeSave();
    }

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
	{
		throw (T) thrown;
	}
}
