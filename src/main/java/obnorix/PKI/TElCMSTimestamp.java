/*
 * Wraps one CMS timestamp token: it parses the token bytes, keeps the token's certificates, CRLs,
 * OCSP responses and one signature wrapper per signer in its own storages, can write those back
 * into a new encoding, and checks the token's message imprint against a digest of the stamped
 * subject. load, called by the byte-array constructor, fills the storages, FSignatures, FTSTInfo
 * and FInfo. updateCMS re-parses a copy of FCMS and pairs its signers with FSignatures by
 * position, so both must hold the same count. validate picks how to compute the digest from the
 * runtime type of FSubject and, for signature subjects, from the ordinal of FTimestampType.
 * Destroy frees the owned storages and signature wrappers.
 */
package obnorix.PKI;

import app.crypto.support.DestructibleObject;
import app.crypto.support.ArrayHelper;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBConstants;
import obnorix.Base.SBPKCS7Utils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElASN1ConstrainedTag;
import obnorix.Base.TElASN1SimpleTag;
import obnorix.Base.TElClientTSPInfo;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElMemoryCRLStorage;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElOCSPResponseStorage;
import obnorix.Base.TElPKCS7Message;
import obnorix.Base.TSBCMSAdvancedSignatureValidity;
import obnorix.Base.TSBCertificateValidity;
import obnorix.Base.TSBPKCS7ContentType;

public class TElCMSTimestamp extends DestructibleObject  {
   /**
    * Parsed token info; readTSTInfo fills it, and validate reads its message imprint and its time.
    */
   protected TElClientTSPInfo FInfo;
   /**
    * Content of the token's signed data, captured by load; when another timestamp stamps this one,
    * validate digests this array.
    */
   protected byte[] FTSTInfo;
   /**
    * Both constructors set this to cvtGeneric; validate compares its ordinal with 0, 5 and 6 to
    * choose the digest source for signature subjects.
    */
   protected TSBCMSTimestampType FTimestampType;
   /**
    * Only consulted when FSubject is a TElSignedCMSMessage: false forces validate to recompute the
    * content digest instead of reading the cached one.
    */
   protected boolean FUseCachedDigests;
   protected boolean FNew;
   /**
    * Cleared by load and set only after updateCMS has stored a new encoding.
    */
   protected boolean FUpdated;
   /**
    * Encoded token as last loaded or last rebuilt by updateCMS; save hands out a copy of it.
    */
   protected byte[] FCMS;
   /**
    * Reset to an empty string on each validate and set to a legacy label only when a legacy
    * imprint matched.
    */
   protected String FDigestCalcType;
   /**
    * The object this timestamp covers; validate branches on whether it is a TElCMSSignature, a
    * TElCMSTimestamp or a TElSignedCMSMessage.
    */
   protected DestructibleObject FSubject;
   /**
    * Filled from the token by load and written back into the token by updateCMS, as are FCRLs and
    * FOCSPResponses.
    */
   protected TElCustomCertStorage FCertificates;
   protected TElMemoryCRLStorage FCRLs;
   protected TElOCSPResponseStorage FOCSPResponses;
   /**
    * Holds TElCMSSignature wrappers in signer order and owns them: clearSignatures frees each
    * before emptying the list.
    */
   protected ArrayList FSignatures;
   /**
    * The four last-validation fields below are only stored and returned by this class; nothing
    * here computes them.
    */
   protected TSBCMSAdvancedSignatureValidity FLastValidationResult;
   protected TSBCertificateValidity FValLastValidity;
   protected int FValLastReason;
   protected String FValLastLog;
  
  
  /**
   * Hashes the content in 64 KiB chunks, reading from offset 0 until the offset reaches getSize.
   * For example, a 150000-byte content takes reads of 65536, 65536 and 18928 bytes if each read
   * fills as much as it can. A read that returns 0 before the end raises error 9281. Content of
   * size 0 skips the loop and returns the digest of empty input.
   */
  public final byte[] calculateDigest(byte[] algorithm, TElCMSContent message)
  {
    
    byte[] tempBuffer = null;
    byte[] result = null;
    TElHashFunction hash = null;
    int readBytes;
    long offset = 0;
    
    tempBuffer = (byte[]) ArrayHelper.resizeArray(new byte[0], new byte[65536], false, true);
    hash = new TElHashFunction(algorithm, (TElCustomCryptoProvider) null);
    try
    {
      // getSize is called again on every pass, so the loop follows the size the content reports at
      // that moment.
      while (message.getSize() > offset)
      {
        readBytes = message.read(tempBuffer, 0, tempBuffer != null ? tempBuffer.length : 0, offset);
        if (readBytes == 0)
          throw new EElCMSError(9281, "Unexpected end of data");
        else
        {
          // Only readBytes bytes are hashed, so a short final read never feeds stale buffer bytes
          // into the digest.
          hash.update(tempBuffer, 0, readBytes);
          offset += readBytes;
        }
      }
      result = hash.finish();
    }
    finally
    {
      // freeAndNil takes a one-element array so it can set the reference to null; the same pattern
      // releases the buffer below, on success and on error alike.
      Object[] list = {hash};
      SBUtils.freeAndNil(list);
      hash = (TElHashFunction) list[0];
      byte[][] buffers = new byte[1][];
      ArrayHelper.initArray(buffers, 0);
      buffers[0] = tempBuffer;
      SBUtils.releaseArray(buffers);
    }
    
    return result;
  }

  /**
   * A null message is hashed as zero bytes.
   */
  public final byte[] calculateDigest(byte[] algorithm, byte[] message)
  {
    
    byte[] result = null;
    TElHashFunction hash = null;
    
    hash = new TElHashFunction(algorithm, (TElCustomCryptoProvider) null);
    try
    {
      hash.update(message, 0, message != null ? message.length : 0);
      result = hash.finish();
    }
    finally
    {
      Object[] list = {hash};
      SBUtils.freeAndNil(list);
      hash = (TElHashFunction) list[0];
    }
    return result;
  }

  public final void beforeSave()
  {
    
  }

  /**
   * Frees every wrapper first and empties the list after, so no entry is left pointing at a freed
   * wrapper; Destroy calls this before freeing the list itself.
   */
  public final void clearSignatures()
  {
    int i = 0;
    int stop = 0;
    
    // With an empty list stop is -1 and the loop is skipped.
    stop = FSignatures.getCount() - 1;
    if (stop >= 0)
    for (i = 0; i <= stop; i++){
      ((TElCMSSignature) FSignatures.getItem(i)).Free();
    }
    FSignatures.clear();
  }

  /**
   * Returns the stored array itself, so writing into it changes FCMS; save returns a copy instead.
   */
  public byte[] getCMS()
  {
    
    return FCMS;
  }

  public TElMemoryCRLStorage getCRLs()
  {
    
    return FCRLs;
  }
  public TElCustomCertStorage getCertificates()
  {
    
    return FCertificates;
  }
  public String getDigestCalcType()
  {
    
    return FDigestCalcType;
  }
  public TElClientTSPInfo getInfo()
  {
    
    return FInfo;
  }
  public TSBCMSAdvancedSignatureValidity getLastValidationResult()
  {
    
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
    
    return FValLastValidity;
  }
  public TElOCSPResponseStorage getOCSPResponses()
  {
    
    return FOCSPResponses;
  }
  /**
   * Index checking is left to the list's getItem.
   */
  public final TElCMSSignature getSignature(int index)
  {
    
    return (TElCMSSignature) FSignatures.getItem(index);
  }

  public final int getSignatureCount()
  {
    
    return FSignatures.getCount();
  }
  public TSBCMSTimestampType getTimestampType()
  {
    
    return FTimestampType;
  }
  public boolean getUseCachedDigests()
  {
    
    return FUseCachedDigests;
  }

  /**
   * Parses value as CMS signed data. If that fails, it tries a fallback shape: one constructed
   * element that holds two constructed elements, where the second is re-encoded and parsed as
   * signed data. It then replaces the three storages with the token's entries and appends one
   * wrapper per signer to FSignatures without clearing the list first. The byte-array constructor
   * calls it while the list is still empty.
   */
  public final void load(byte[] value)
  {
    
    TElPKCS7Message msg = null;
    byte[] content = null;
    TElASN1ConstrainedTag algParams = null;
    TElASN1ConstrainedTag imprint = null;
    int isEnc = 0;
    int i = 0;
    int stop = 0;
    
    content = SBUtils.emptyArray();
    msg = new TElPKCS7Message();
    try
    {
      msg.setNoOuterContentInfo(false);
      msg.setContentType(TSBPKCS7ContentType.ctSignedData);
      // A return of 0 means the parse succeeded; any other value is an error code that is kept for
      // the exception.
      isEnc = msg.loadFromBuffer(value);
      if (isEnc != 0)
      {
        algParams = TElASN1ConstrainedTag.createInstance();
        try
        {
          // Any mismatch in the fallback shape leaves isEnc nonzero, which ends in error 9230
          // below.
          if (algParams.loadFromBuffer(value) && (algParams.getCount() == 1 &&
            algParams.getField(0).checkType((byte) ((byte)48 | 0x20), true)))
          {
            imprint = (TElASN1ConstrainedTag) algParams.getField(0);
            if ((imprint.getCount() == 2 && imprint.getField(0).checkType((byte) ((byte)48 | 0x20), true)) && 
                imprint.getField(1).checkType((byte) ((byte)48 | 0x20), true))
            {
              // the first pass returns the required size, the second one writes the data
              byte[][] buffer = new byte[1][];
              ArrayHelper.initArray(buffer, 0);
              buffer[0] = content;
              int[] size = {0};
              imprint.getField(1).saveToBuffer(buffer, 0, size);
              // Sizing the array to exactly size[0] makes its length equal to the encoding length
              // before the second pass writes into it.
              content = (byte[]) ArrayHelper.resizeArray(buffer[0], new byte[size[0]], false, true);
              buffer = new byte[1][];
              ArrayHelper.initArray(buffer, 0);
              buffer[0] = content;
              imprint.getField(1).saveToBuffer(buffer, 0, size);
              content = (byte[]) ArrayHelper.resizeArray(buffer[0], new byte[size[0]], false, true);
              // If this second parse also fails, its code replaces the first one and is the code
              // reported in error 9230.
              isEnc = msg.loadFromBuffer(content);
            }
          }
        }
        finally
        {
          Object[] list = {algParams};
          SBUtils.freeAndNil(list);
          algParams = (TElASN1ConstrainedTag) list[0];
        }
        // The throw comes after the finally block, so algParams has already been freed.
        if (isEnc != 0)
        {
          throw new EElCMSError(9230, isEnc, "Invalid TSP CMS (error %d)", isEnc);
        }
      }
      else
      {
        // When the first parse succeeds, content is a copy of the whole input, and readTSTInfo
        // parses that copy.
        content = SBBufferUtils.cloneArray(value, 0, value != null ? value.length : 0);
      }
      // Each storage is cleared before the export, so it ends up mirroring the token instead of
      // adding to earlier entries.
      FCertificates.clear();
      msg.getSignedData().getCertificates().exportTo(FCertificates);
      FCRLs.clear();
      msg.getSignedData().getCRLs().exportTo(FCRLs);
      FOCSPResponses.clear();
      msg.getSignedData().getOCSPs().exportTo(FOCSPResponses);
      stop = msg.getSignedData().getSignerCount() - 1;
      if (stop >= 0)
      for (i = 0; i <= stop; i++){
        FSignatures.add(new TElCMSSignature(this, msg.getSignedData().getSigner(i)));
      }
      FTSTInfo = msg.getSignedData().getContent();
      // FInfo parses content, which is either the whole token or the re-encoded inner element, and
      // not FTSTInfo; isBase64 is false because the bytes are binary here.
      readTSTInfo(content, false);
      FUpdated = false;
    }
    finally
    {
      // msg is freed and content released on every path, including parse errors.
      Object[] list = {msg};
      SBUtils.freeAndNil(list);
      msg = (TElPKCS7Message) list[0];
      byte[][] buffers = new byte[1][];
      ArrayHelper.initArray(buffers, 0);
      buffers[0] = content;
      SBUtils.releaseArray(buffers);
    }
  }

  /**
   * Any nonzero result from parseCMS becomes error 9230 carrying that code.
   */
  public final void readTSTInfo(byte[] value, boolean isBase64)
  {
    
    int ret = 0;
    
    ret = FInfo.parseCMS(value, isBase64);
    if (ret != 0)
      throw new EElCMSError(9230, ret, "Invalid TSP CMS (error %d)", ret);
  }

  /**
   * The copy reflects the last load or successful updateCMS; storage edits made since then are not
   * included until updateCMS runs.
   */
  public final byte[] save()
  {
    
    return SBBufferUtils.cloneArray(FCMS);
  }

  public void setLastValidationResult(TSBCMSAdvancedSignatureValidity value)
  {
    
    FLastValidationResult = value;
  }
  public void setLastValidatorLog(String value)
  {
    
    FValLastLog = value;
  }
  public void setLastValidatorReason(int value)
  {
    
    FValLastReason = value;
  }
  public void setLastValidatorValidity(TSBCertificateValidity value)
  {
    
    FValLastValidity = value;
  }
  public void setUseCachedDigests(boolean value)
  {
    
    FUseCachedDigests = value;
  }

  /**
   * Rebuilds FCMS from this object's state. It re-parses a copy of the current FCMS with the same
   * fallback as load, replaces the token's certificates, CRLs and OCSP responses with this
   * object's storages, and overwrites each signer i with wrapper i. It then encodes the result.
   * FCMS and FUpdated change only when encoding succeeds, so any exception leaves the previous
   * encoding in place.
   */
  public final void updateCMS()
  {
    
    TElPKCS7Message msg = null;
    TElASN1ConstrainedTag algParams = null;
    TElASN1ConstrainedTag imprint = null;
    byte[] content = null;
    byte[] content1 = null;
    int i = 0;
    int stop = 0;
    boolean res = false;
    int isEnc = 0;
    
    content1 = new byte[0];
    content = SBBufferUtils.cloneArray(FCMS);
    msg = new TElPKCS7Message();
    try
    {
      msg.setNoOuterContentInfo(false);
      msg.setContentType(TSBPKCS7ContentType.ctSignedData);
      isEnc = msg.loadFromBuffer(content);
      if (isEnc != 0)
      {
        algParams = TElASN1ConstrainedTag.createInstance();
        try
        {
          if (algParams.loadFromBuffer(content) && (algParams.getCount() == 1 &&
            algParams.getField(0).checkType((byte) ((byte)48 | 0x20), true)))
          {
            imprint = (TElASN1ConstrainedTag) algParams.getField(0);
            if ((imprint.getCount() == 2 && imprint.getField(0).checkType((byte) ((byte)48 | 0x20), true)) && 
              imprint.getField(1).checkType((byte) ((byte)48 | 0x20), true))
            {
              // the first pass returns the required size, the second one writes the data
              byte[][] buffer = new byte[1][];
              ArrayHelper.initArray(buffer, 0);
              buffer[0] = content1;
              int[] size = {0};
              imprint.getField(1).saveToBuffer(buffer, 0, size);
              content1 = (byte[]) ArrayHelper.resizeArray(buffer[0], new byte[size[0]], false, true);
              buffer = new byte[1][];
              ArrayHelper.initArray(buffer, 0);
              buffer[0] = content1;
              imprint.getField(1).saveToBuffer(buffer, 0, size);
              content1 = (byte[]) ArrayHelper.resizeArray(buffer[0], new byte[size[0]], false, true);
              isEnc = msg.loadFromBuffer(content1);
            }
          }
        }
        finally
        {
          Object[] list = {algParams};
          SBUtils.freeAndNil(list);
          algParams = (TElASN1ConstrainedTag) list[0];
        }
        if (isEnc != 0)
        {
          throw new EElCMSError(9230, isEnc, "Invalid TSP CMS (error %d)", isEnc);
        }
      }
      // Signers and wrappers are paired by index, so a count mismatch (for example a wrapper added
      // or removed since load) raises error 9285 before anything is written.
      if (FSignatures.getCount() != msg.getSignedData().getSignerCount())
        throw new EElCMSError(9285, "Inconsistent timestamp state");
      // The message's own lists are emptied first so the exports below replace their entries
      // instead of appending to them.
      msg.getSignedData().getCertificates().clear();
      msg.getSignedData().getCRLs().clear();
      msg.getSignedData().getOCSPs().clear();
      FCertificates.exportTo(msg.getSignedData().getCertificates());
      FCRLs.exportTo(msg.getSignedData().getCRLs());
      FOCSPResponses.exportTo(msg.getSignedData().getOCSPs());
      stop = msg.getSignedData().getSignerCount() - 1;
      if (stop >= 0)
      for (i = 0; i <= stop; i++){
        (((TElCMSSignature) FSignatures.getItem(i)) ).beforeSave();
        msg.getSignedData().getSigner(i).getAuthenticatedAttributes().setCount(0);
        msg.getSignedData().getSigner(i).getUnauthenticatedAttributes().setCount(0);
        msg.getSignedData().getSigner(i).assign(((TElCMSSignature) FSignatures.getItem(i)).FPKCS7Signer);
      }
      // drop the old encoding, then save twice: size query first, data second
      byte[][] buffer = new byte[1][];
      ArrayHelper.initArray(buffer, 0);
      buffer[0] = content;
      // The old encoding is released here; buffer[0] is read back because releaseArray works
      // through the array slot.
      SBUtils.releaseArray(buffer);
      content = buffer[0];
      buffer = new byte[1][];
      ArrayHelper.initArray(buffer, 0);
      buffer[0] = content;
      int[] size = {0};
      msg.saveToBuffer(buffer, size);
      content = (byte[]) ArrayHelper.resizeArray(buffer[0], new byte[size[0]], false, true);
      buffer = new byte[1][];
      ArrayHelper.initArray(buffer, 0);
      buffer[0] = content;
      // The second save writes into the array sized by the first; a false result raises error 9286
      // and leaves FCMS unchanged.
      res = msg.saveToBuffer(buffer, size);
      content = buffer[0];
      if (res)
      {
        content = (byte[]) ArrayHelper.resizeArray(content, new byte[size[0]], false, true);
        // FCMS takes its own copy because content is released in the finally block.
        FCMS = SBBufferUtils.cloneArray(content);
        FUpdated = true;
      }
      else
        throw new EElCMSError(9286, "Internal error");
    }
    finally
    {
      // Both the fallback buffer content1 and the working encoding are released on every path.
      Object[] list = {msg};
      SBUtils.freeAndNil(list);
      msg = (TElPKCS7Message) list[0];
      byte[][] buffers1 = new byte[1][];
      ArrayHelper.initArray(buffers1, 0);
      buffers1[0] = content1;
      SBUtils.releaseArray(buffers1);
      byte[][] buffers = new byte[1][];
      ArrayHelper.initArray(buffers, 0);
      buffers[0] = content;
      SBUtils.releaseArray(buffers);
    }
  }

  /**
   * Decodes FInfo's message imprint, which must be one constructed element holding an algorithm
   * identifier and a primitive tag 4 whose content is the expected digest; any other shape raises
   * 9231. It then computes a digest of FSubject chosen by the subject's type and compares it with
   * the expected one. For other subject types, or a null subject, hash stays empty. If the main
   * comparison fails, the legacy T1 and T2 values are tried in turn.
   */
  public final boolean validate()
  {
    
    boolean result = false;
    byte[] imprintData = new byte[0];
    byte[] hashAlgOID = new byte[0];
    byte[] hashAlgParams = new byte[0];
    byte[] expectedDigest = new byte[0];
    byte[] hash = new byte[0];
    byte[] legacyHashT1 = new byte[0];
    byte[] legacyHashT2 = new byte[0];
    byte[] hashIndexValue = new byte[0];
    TElASN1ConstrainedTag algParams = null;
    TElASN1ConstrainedTag imprint = null;
    DestructibleObject owner = null;
    TElSignedCMSMessage signedMessage = null;
    boolean allCerts = false;
    int res = 0;
    int i = 0;
    int j = 0;
    int k = 0;
    int stop = 0;
    
    try
    {
      legacyHashT1 = SBUtils.emptyArray();
      imprintData = SBBufferUtils.cloneArray(FInfo.getMessageImprint());
      algParams = TElASN1ConstrainedTag.createInstance();
      try
      {
        if (!algParams.loadFromBuffer(imprintData) || algParams.getCount() != 1 ||
          !algParams.getField(0).checkType((byte) ((byte)48 | 0x20), true))
          throw new EElCMSError(9231, "Invalid message imprint");
        imprint = (TElASN1ConstrainedTag) algParams.getField(0);
        if (imprint.getCount() != 2 || !imprint.getField(0).checkType((byte) ((byte)48 | 0x20), true) ||
          !imprint.getField(1).checkType((byte) 4, false))
          throw new EElCMSError(9231, "Invalid message imprint");
        byte[][] oidRef = new byte[1][];
        ArrayHelper.initArray(oidRef, 0);
        oidRef[0] = hashAlgOID;
        byte[][] paramsRef = new byte[1][];
        ArrayHelper.initArray(paramsRef, 0);
        paramsRef[0] = hashAlgParams;
        // The OID and parameters come back through one-element arrays; a nonzero result means the
        // identifier could not be decoded.
        res = SBPKCS7Utils.processAlgorithmIdentifier(imprint.getField(0), oidRef, paramsRef, false);
        hashAlgOID = oidRef[0];
        hashAlgParams = paramsRef[0];
        if (res != 0)
          throw new EElCMSError(9231, "Invalid message imprint");
        expectedDigest = ((TElASN1SimpleTag) imprint.getField(1)).getContent();
        if (FSubject instanceof TElCMSSignature)
        {
          // With ordinal 0 the digest covers the signer's encrypted digest value.
          if (getTimestampType().fpcOrdinal() == 0)
            hash = calculateDigest(hashAlgOID, ((TElCMSSignature) FSubject).FPKCS7Signer.getEncryptedDigest());
          else if (getTimestampType().fpcOrdinal() == 6)
          {
            // walk up to the signed message that owns the signature
            owner = FSubject;
            // The walk only advances through TElCMSSignature owners; a null or other owner ends it
            // and is reported as no signed data.
            while (!(owner instanceof TElSignedCMSMessage))
            {
              if (owner instanceof TElCMSSignature)
                owner = ((TElCMSSignature) owner).FSubject;
              else
                owner = null;
              if (owner == null)
                break;
            }
            // A walk that ends without reaching a TElSignedCMSMessage raises error 9251.
            if (owner == null)
              throw new EElCMSError(9251, "No signed data found");
            signedMessage = (TElSignedCMSMessage) owner;
            // The content is read as the digest only when it is flagged as a hash, is 1 to 511
            // bytes long and the imprint's algorithm equals the signature's digest algorithm. For
            // example, a 32-byte flagged content with a matching algorithm is read as is; at 512
            // bytes, or with another algorithm, the cached content hash is looked up instead.
            if (!signedMessage.FContent.getContentIsHash() || signedMessage.FContent.getSize() <= 0L ||
              signedMessage.FContent.getSize() >= 512L ||
              SBConstants.getAlgorithmByOID(hashAlgOID, false) != ((TElCMSSignature) FSubject).getDigestAlgorithm())
              hash = signedMessage.FContentHash.getHash(SBConstants.getAlgorithmByOID(hashAlgOID, false));
            else
            {
              // the content itself already is the digest
              hash = (byte[]) ArrayHelper.resizeArray(hash, new byte[(int) signedMessage.FContent.getSize()], false, true);
              signedMessage.FContent.read(hash, 0, hash != null ? hash.length : 0, 0L);
            }
            // An empty result, such as a cache miss, triggers a full digest of the content, which
            // is then stored in the cache under the imprint's algorithm.
            if (hash == null || hash.length == 0)
            {
              hash = calculateDigest(hashAlgOID, signedMessage.FContent);
              if (hash != null && hash.length > 0)
                signedMessage.FContentHash.setHash(SBConstants.getAlgorithmByOID(hashAlgOID, false), hash);
            }
          }
          else
          {
            // position of this timestamp among the signature's validation timestamps
            stop = ((TElCMSSignature) FSubject).getValidationTimestampCount() - 1;
            // j stays -1 when this timestamp is not among the signature's validation timestamps;
            // the hash-index scan is then skipped and -1 is passed on to the imprint calculation.
            j = -1;
            for (i = 0; i <= stop; i++)
              if (((TElCMSSignature) FSubject).getValidationTimestamp(i) == this)
              {
                j = i;
                break;
              }
            allCerts = false;
            // For ordinal 5, the scan checks the unsigned attributes of the first signer of this
            // timestamp, at position j. The first attribute that matches any of the three
            // hash-index OIDs supplies hashIndexValue from its first value, and allCerts is true
            // only when that attribute is the V3 OID.
            if (getTimestampType().fpcOrdinal() == 5 && j >= 0 &&
              ((TElCMSSignature) FSubject).getValidationTimestamp(j).getSignatureCount() > 0)
            {
              stop = ((TElCMSSignature) FSubject).getValidationTimestamp(j).getSignature(0).FCustomUnsignedAttributes.getCount() - 1;
              for (k = 0; k <= stop; k++)
                if (SBBufferUtils.compareContent(((TElCMSSignature) FSubject).getValidationTimestamp(j).getSignature(0).
                  FCustomUnsignedAttributes.getAttribute(k), SBConstants.SB_OID_ATSHASHINDEX) ||
                  SBBufferUtils.compareContent(((TElCMSSignature) FSubject).getValidationTimestamp(j).getSignature(0).
                  FCustomUnsignedAttributes.getAttribute(k), SBConstants.SB_OID_ATSHASHINDEXV2) ||
                  SBBufferUtils.compareContent(((TElCMSSignature) FSubject).getValidationTimestamp(j).getSignature(0).
                  FCustomUnsignedAttributes.getAttribute(k), SBConstants.SB_OID_ATSHASHINDEXV3))
                {
                  hashIndexValue = SBBufferUtils.cloneArray(((TElCMSSignature) FSubject).getValidationTimestamp(j).getSignature(0).
                    FCustomUnsignedAttributes.getValue(k).getItem(0));
                  allCerts = SBBufferUtils.compareContent(((TElCMSSignature) FSubject).getValidationTimestamp(j).getSignature(0).
                    FCustomUnsignedAttributes.getAttribute(k), SBConstants.SB_OID_ATSHASHINDEXV3);
                  break;
                }
            }
            // The two legacy hashes and the hash index travel through one-element arrays so
            // calculateValidationTimestampImprint can replace them; the results are read back
            // right after the call.
            byte[][] t1Ref = new byte[1][];
            ArrayHelper.initArray(t1Ref, 0);
            t1Ref[0] = legacyHashT1;
            byte[][] t2Ref = new byte[1][];
            ArrayHelper.initArray(t2Ref, 0);
            t2Ref[0] = legacyHashT2;
            byte[][] indexRef = new byte[1][];
            ArrayHelper.initArray(indexRef, 0);
            indexRef[0] = hashIndexValue;
            hash = ((TElCMSSignature) FSubject).calculateValidationTimestampImprint(getTimestampType(),
              SBConstants.getAlgorithmByOID(hashAlgOID, false), j, ((TElCMSSignature) FSubject).FLiberalMode,
              t1Ref, t2Ref, getInfo().getTime(), indexRef, allCerts);
            legacyHashT1 = t1Ref[0];
            legacyHashT2 = t2Ref[0];
            hashIndexValue = indexRef[0];
          }
        }
        else if (FSubject instanceof TElCMSTimestamp)
          hash = calculateDigest(hashAlgOID, ((TElCMSTimestamp) FSubject).FTSTInfo);
        else if (FSubject instanceof TElSignedCMSMessage)
        {
          // A digest computed here is stored in the subject's cache even when FUseCachedDigests is
          // false, so later calls with the flag set can reuse it.
          if (FUseCachedDigests)
            hash = ((TElSignedCMSMessage) FSubject).FContentHash.getHash(SBConstants.getAlgorithmByOID(hashAlgOID, false));
          else
            hash = new byte[0];
          if (hash == null || hash.length == 0)
          {
            hash = calculateDigest(hashAlgOID, ((TElSignedCMSMessage) FSubject).FContent);
            if (hash != null && hash.length > 0)
              ((TElSignedCMSMessage) FSubject).FContentHash.setHash(SBConstants.getAlgorithmByOID(hashAlgOID, false), hash);
          }
        }
        FDigestCalcType = "";
        // Lengths are compared first, so digests of different sizes never match.
        result = (expectedDigest != null ? expectedDigest.length : 0) == (hash != null ? hash.length : 0) &&
          SBBufferUtils.compareContent(expectedDigest, hash);
        // The legacy values are tried only after the main comparison failed and only when they are
        // non-empty; FDigestCalcType names the one that matched and stays empty otherwise.
        if (!result && legacyHashT1 != null && legacyHashT1.length > 0)
        {
          result = (expectedDigest != null ? expectedDigest.length : 0) == legacyHashT1.length &&
            SBBufferUtils.compareContent(expectedDigest, legacyHashT1);
          if (result)
            FDigestCalcType = "Legacy (RFC5126, P6), T1";
        }
        if (!result && legacyHashT2 != null && legacyHashT2.length > 0)
        {
          result = (expectedDigest != null ? expectedDigest.length : 0) == legacyHashT2.length &&
            SBBufferUtils.compareContent(expectedDigest, legacyHashT2);
          if (result)
            FDigestCalcType = "Legacy (RFC5126, P6), T2";
        }
      }
      finally
      {
        Object[] list = {algParams};
        SBUtils.freeAndNil(list);
        algParams = (TElASN1ConstrainedTag) list[0];
      }
      return result;
    }
    finally
    {
      // Every working array is released on each exit path, including the exceptions raised above;
      // return result is evaluated before this block runs.
      byte[][] oidBuf = new byte[1][];
      ArrayHelper.initArray(oidBuf, 0);
      oidBuf[0] = hashAlgOID;
      byte[][] paramsBuf = new byte[1][];
      ArrayHelper.initArray(paramsBuf, 0);
      paramsBuf[0] = hashAlgParams;
      byte[][] digestBuf = new byte[1][];
      ArrayHelper.initArray(digestBuf, 0);
      digestBuf[0] = expectedDigest;
      byte[][] hashBuf = new byte[1][];
      ArrayHelper.initArray(hashBuf, 0);
      hashBuf[0] = hash;
      byte[][] t1Buf = new byte[1][];
      ArrayHelper.initArray(t1Buf, 0);
      t1Buf[0] = legacyHashT1;
      byte[][] t2Buf = new byte[1][];
      ArrayHelper.initArray(t2Buf, 0);
      t2Buf[0] = legacyHashT2;
      byte[][] indexBuf = new byte[1][];
      ArrayHelper.initArray(indexBuf, 0);
      indexBuf[0] = hashIndexValue;
      SBUtils.releaseArrays(oidBuf, paramsBuf, digestBuf, hashBuf, t1Buf, t2Buf, indexBuf);
      byte[][] imprintBuf = new byte[1][];
      ArrayHelper.initArray(imprintBuf, 0);
      imprintBuf[0] = imprintData;
      SBUtils.releaseArray(imprintBuf);
    }
  }
  
  static {
    fpc_init_typed_consts_helper();
  }
  
  public static void fpc_init_typed_consts_helper () {
  }
  
  /**
   * Leaves every field at its Java default: null references, false and 0.
   */
  public TElCMSTimestamp()
  {
  }

  /**
   * The storages and the signature list are created before load because load writes into them.
   * FCMS gets a copy of message only after load succeeded, so a malformed token makes construction
   * throw error 9230. The fields set after load overwrite whatever state load touched, including
   * FUpdated.
   */
  public TElCMSTimestamp(DestructibleObject subject, byte[] message)
     {
    super();
    FInfo = new TElClientTSPInfo();
    FCertificates = new TElMemoryCertStorage(null);
    FCRLs = new TElMemoryCRLStorage();
    FOCSPResponses = new TElOCSPResponseStorage();
    FSignatures = new ArrayList();
    load(message);
    FCMS = SBBufferUtils.cloneArray(message);
    FSubject = subject;
    FTimestampType = TSBCMSTimestampType.cvtGeneric;
    FUseCachedDigests = false;
    FNew = false;
    FUpdated = false;
    FLastValidationResult = TSBCMSAdvancedSignatureValidity.casvUnknown;
    FValLastValidity = TSBCertificateValidity.cvChainUnvalidated;
    FValLastReason = 0;
    FValLastLog = "";
  }

  /**
   * Starts an empty timestamp: FCMS is empty, FInfo is fresh and there are no signers, so
   * updateCMS would have nothing valid to re-parse until FCMS holds a token.
   */
  public TElCMSTimestamp(DestructibleObject subject)
     {
    super();
    FInfo = new TElClientTSPInfo();
    FCMS = SBUtils.emptyArray();
    FCertificates = new TElMemoryCertStorage(null);
    FCRLs = new TElMemoryCRLStorage();
    FOCSPResponses = new TElOCSPResponseStorage();
    FSignatures = new ArrayList();
    FSubject = subject;
    FTimestampType = TSBCMSTimestampType.cvtGeneric;
    FUseCachedDigests = false;
    FNew = false;
    FUpdated = false;
    FLastValidationResult = TSBCMSAdvancedSignatureValidity.casvUnknown;
    FValLastValidity = TSBCertificateValidity.cvChainUnvalidated;
    FValLastReason = 0;
    FValLastLog = "";
  }

  /**
   * Signatures are freed through clearSignatures before the list holding them is freed. The token
   * arrays are released through one-element arrays and read back. FSubject is only set to null,
   * not freed, because the subject is not owned by the timestamp.
   */
  @Override
  public  void Destroy()
  {
    clearSignatures();
    Object[] list = {FInfo};
    SBUtils.freeAndNil(list);
    FInfo = (TElClientTSPInfo) list[0];
    list = new Object[] {FSignatures};
    SBUtils.freeAndNil(list);
    FSignatures = (ArrayList) list[0];
    list = new Object[] {FCertificates};
    SBUtils.freeAndNil(list);
    FCertificates = (TElCustomCertStorage) list[0];
    list = new Object[] {FCRLs};
    SBUtils.freeAndNil(list);
    FCRLs = (TElMemoryCRLStorage) list[0];
    list = new Object[] {FOCSPResponses};
    SBUtils.freeAndNil(list);
    FOCSPResponses = (TElOCSPResponseStorage) list[0];
    byte[][] cms = new byte[1][];
    ArrayHelper.initArray(cms, 0);
    cms[0] = FCMS;
    byte[][] tstInfo = new byte[1][];
    ArrayHelper.initArray(tstInfo, 0);
    tstInfo[0] = FTSTInfo;
    SBUtils.releaseArrays(cms, tstInfo);
    FCMS = cms[0];
    FTSTInfo = tstInfo[0];
    
    FSubject = null;
    FCertificates = null;
    super.Destroy();
  }
}
