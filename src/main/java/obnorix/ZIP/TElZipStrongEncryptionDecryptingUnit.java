/*
 * Decrypts one ZIP entry protected with strong encryption, with the data fed in chunks through
 * processBlock. The first calls gather a variable-length header into FHeaderData through
 * loadHeaderBlock. Once the header is complete, parseHeader splits it into the IV, the flags, the
 * encrypted random data, recipient hashes and key blobs, and the validation data. processBlock
 * then gets a master session key by reusing a kept one, deriving one from a password, or
 * RSA-decrypting a recipient's key blob; each attempt runs initializeFileDecryption, which
 * decrypts the random data, derives the file key and checks the validation CRC. Later bytes stream
 * through FFileCrypto to doOutputData, and finalizeProcessing flushes the last padded block.
 */
package obnorix.ZIP;

import app.crypto.support.ArrayHelper;

import obnorix.Base.EObnoRixError;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBCRC;
import obnorix.Base.SBUtils;
import obnorix.Base.TElByteArrayList;
import obnorix.Base.TElPublicKeyCrypto;
import obnorix.Base.TElRSAAlgorithmIdentifier;
import obnorix.Base.TElRSAPublicKeyCrypto;
import obnorix.Base.TElSymmetricCrypto;
import obnorix.Base.TElSymmetricKeyMaterial;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBString;
import obnorix.Base.TSBSymmetricCipherPadding;

/**
 * State is per entry: initializeProcessing resets the header fields, while FMasterSessionKey,
 * FPassword and FRecipient carry over to later entries.
 */
class TElZipStrongEncryptionDecryptingUnit extends TElZipStrongEncryptionBaseUnit {

  /**
   * Handler asked for a private key when the recipient certificate cannot decrypt; the getter and
   * setter copy its contents rather than sharing the object.
   */
  protected TSBZipPrivateKeyNeededEvent FOnPrivateKeyNeeded = new TSBZipPrivateKeyNeededEvent();
  /**
   * Plaintext of FErd after decryptRandomData; it is appended after the IV to form the input of
   * the file-key derivation.
   */
  protected byte[] FRandomData;
  protected byte[] FIV;
  /**
   * Encrypted random data copied from the header; its length also sizes the buffer that receives
   * FRandomData.
   */
  protected byte[] FErd;
  protected byte[] FCertificateData;
  protected byte[] FValidationData;
  /**
   * Header bytes gathered across processBlock calls; parseHeader reads only this buffer, so the
   * buffer must be complete first.
   */
  protected byte[] FHeaderData;
  /**
   * Parallel to FRecipientKeyBlobs: index i in both belongs to the same recipient, and
   * recipientIndex returns an index into both.
   */
  protected byte[][] FRecipientHashes;
  protected byte[][] FRecipientKeyBlobs;
  /**
   * Together with FFileCRC32, used by getIV only when the header has no IV, so both must be set
   * before the header arrives.
   */
  protected long FFileSize;
  protected int FValidationCRC32;
  protected int FFileCRC32;
  protected int FAlgorithmID;
  /**
   * Key length in bits after parseHeader maps 0x70 to 128 and 0xa8 to 192; shifting right by three
   * gives bytes.
   */
  protected int FKeyLength;
  protected int FErdSize;
  protected int FCertificateDataSize;
  protected int FHashAlgorithm;
  protected int FHashSize;
  protected int FRecipientCount;
  /**
   * Header flag word read by the four getters below; the password and public-key bits are
   * independent, so processBlock may try both sources.
   */
  protected int FFlags;
  protected int FFormat;
  protected int FValidationDataSize;
  protected int FIVSize;
  /**
   * Set only by loadHeaderBlock once the whole header is buffered; until then processBlock keeps
   * feeding bytes into the header.
   */
  protected boolean FHeaderLoaded;
  protected TElX509Certificate FRecipient;
  /**
   * Created by initializeFileDecryption; freed by finalizeProcessing, initializeProcessing,
   * Destroy, or a failed initialization.
   */
  protected TElSymmetricCrypto FFileCrypto = null;
  protected TElSymmetricKeyMaterial FFileKey = null;
  protected int FRemainingSize;
  /**
   * Key that decrypts FErd; it survives initializeProcessing, so processBlock first tries it on
   * the next entry if its length equals FKeyLength/8.
   */
  protected byte[] FMasterSessionKey;

  public final boolean getOAEPUsed() {
    // OAEP counts as used when bit 0x100 is clear, so a flag word of 0 yields true.
    return (FFlags & 0x100) == 0;
  }

  public final boolean getPasswordUsed() {
    return (FFlags & 0x1) != 0;
  }

  public final boolean getPublicKeyUsed() {
    return (FFlags & 0x2) != 0;
  }

  public final boolean getTripleDESUsed() {
    return (FFlags & 0x4000) != 0;
  }

  /**
   * With a stored IV, returns it zero-padded or cut to sz bytes: a 12-byte IV with sz 16 gives the
   * IV followed by four zeros. Without one, it writes the file CRC32 at bytes 0-3 and the 64-bit
   * file size at bytes 4-11, then resizes to sz; with sz 16, bytes 12-15 stay zero.
   */
  public final byte[] getIV(int sz) {
    byte[] result = new byte[0];
    byte[] tmp = new byte[0];
    if (FIVSize != 0) {
      result =  (byte[])ArrayHelper.resize(result, new byte[sz], false, true);
      ArrayHelper.fill(result, result != null ? result.length : 0, (byte)0);
      if (FIVSize < sz) 
        SBBufferUtils.sbMove(FIV, 0, result, 0, FIVSize);
      else 
        SBBufferUtils.sbMove(FIV, 0, result, 0, sz);
    }
    else {
      // The 12-byte minimum lets both fields fit even when sz is smaller; the final resize then
      // gives sz bytes.
      if (sz < 12) {
        result =  (byte[])ArrayHelper.resize(result, new byte[12], false, true);
        tmp = result;
      }
      else {
        tmp =  (byte[])ArrayHelper.resize(tmp, new byte[sz], false, true);
        ArrayHelper.fill(tmp, tmp != null ? tmp.length : 0, (byte)0);
      }
      // Wrapping the buffer in a one-element array lets the helpers replace it, so the result is
      // taken from tmpRef[0].
      byte[][] tmpRef = new byte[1][];
      tmpRef[0] = tmp;
      SBZipUtils.uint32ToBuffer(tmpRef, 0, FFileCRC32);
      SBZipUtils.uint64ToBuffer(tmpRef, 4, FFileSize);
      result =  (byte[])ArrayHelper.resize(tmpRef[0], new byte[sz], false, true);
    }
    
    return result;
  }

  /**
   * Layout read in order: IV size (2), IV, a 4-byte size, format (2, must be 3), algorithm (2),
   * key length (2), flags (2), ERD size (2), ERD, recipient count (4), then, if there are
   * recipients, hash algorithm (2), hash size (2) and per recipient a size (2) with its hash and
   * key blob, then validation size (2) and validation data. fullSize tracks the bytes left for the
   * bounds checks.
   */
  public final void parseHeader() {
    int fullSize = FHeaderData != null ? FHeaderData.length : 0;
    int offset = 0;
    FIVSize = SBZipUtils.bufferToUINT16(FHeaderData, offset);
    FIV =  (byte[])ArrayHelper.resize(FIV, new byte[FIVSize], false, true);
    if (FIVSize != 0) 
      SBBufferUtils.sbMove(FHeaderData, offset + 2, FIV, 0, FIVSize);
    // skip the IV size field, the IV and the 4-byte remaining size field
    offset += FIVSize;
    // Example: an IV size of 16 gives offset 22, the start of the format field, and fullSize drops
    // by 22.
    offset += 6;
    fullSize -= offset;
    FFormat = SBZipUtils.bufferToUINT16(FHeaderData, offset);
    if (FFormat != 3) { 
      throw new EElZipError(124960, "Invalid encrypted data");
      
    }
    offset += 2;
    FAlgorithmID = SBZipUtils.bufferToUINT16(FHeaderData, offset);
    // Algorithm and key length are cross-checked against the entry's recorded values only while an
    // entry is being processed.
    if (FProcessingEntry != null)
      if (FProcessingEntry.getStrongEncryptionInfo().getEncryptionAlgorithm() != FAlgorithmID) { 
        throw new EElZipError(124960, "Invalid encrypted data");
        
      }
    offset += 2;
    FKeyLength = SBZipUtils.bufferToUINT16(FHeaderData, offset);
    if (FProcessingEntry != null)
      if (FProcessingEntry.getStrongEncryptionInfo().getKeyLength() != FKeyLength) { 
        throw new EElZipError(124960, "Invalid encrypted data");
        
      }
    // The comparison with the entry happens before this remapping, so the entry must hold the raw
    // header value.
    switch (FKeyLength) { 
      case 0x70:
        FKeyLength = 128;
        break;
      case 0xa8:
        FKeyLength = 192;
        break;
      
    }
    offset += 2;
    FFlags = SBZipUtils.bufferToUINT16(FHeaderData, offset);
    offset += 2;
    FErdSize = SBZipUtils.bufferToUINT16(FHeaderData, offset);
    // fullSize still counts from the format field: the 10 fixed bytes up to the ERD, plus 2 more,
    // must fit alongside the ERD.
    if (fullSize - 12 < FErdSize) { 
      throw new EElZipError(124960, "Invalid encrypted data");
      
    }
    FErd =  (byte[])ArrayHelper.resize(FErd, new byte[FErdSize], false, true);
    offset += 2;
    SBBufferUtils.sbMove(FHeaderData, offset, FErd, 0, FErdSize);
    offset += FErdSize;
    // From here on, fullSize counts from the recipient count field.
    fullSize -= (10 + FErdSize);
    FRecipientCount = SBZipUtils.bufferToUINT32(FHeaderData, offset);
    
    if (FRecipientCount == 0) {
      offset += 4;
      fullSize -= 4;
    }
    else {
      if (fullSize < 8) { 
        throw new EElZipError(124960, "Invalid encrypted data");
        
      }
      FHashAlgorithm = SBZipUtils.bufferToUINT16(FHeaderData, offset+4);
      FHashSize = SBZipUtils.bufferToUINT16(FHeaderData, offset+6);
      offset += 8;
      fullSize -= 8;
      // A negative count is rejected, and since each recipient needs at least its 2-byte size
      // field, 20 bytes left allow at most 10 recipients.
      if ((FRecipientCount < 0) || (FRecipientCount > fullSize / 2)) { 
        FRecipientCount = 0;
        throw new EElZipError(124960, "Invalid encrypted data");
        
      }
      byte[][] hashes = new byte[FRecipientCount][];
      ArrayHelper.initElements(hashes, 0);
      FRecipientHashes =  (byte[][])ArrayHelper.resize(FRecipientHashes, hashes, false, true);
      byte[][] blobs = new byte[FRecipientCount][];
      ArrayHelper.initElements(blobs, 0);
      FRecipientKeyBlobs =  (byte[][])ArrayHelper.resize(FRecipientKeyBlobs, blobs, false, true);
      for (int last = FRecipientCount - 1, i = 0; i <= last; i++) 
        {
          int certSize;
          if (fullSize < 2) { 
            throw new EElZipError(124960, "Invalid encrypted data");
            
          }
          certSize = SBZipUtils.bufferToUINT16(FHeaderData, offset);
          // The record size covers the hash and the key blob, so it must be at least FHashSize and
          // must fit, with its size field, in what remains.
          if ((certSize+2 > fullSize) || (certSize < FHashSize)) { 
            throw new EElZipError(124960, "Invalid encrypted data");
            
          }
          FRecipientHashes[i] =  (byte[])ArrayHelper.resize(FRecipientHashes[i], new byte[FHashSize], false, true);
          FRecipientKeyBlobs[i] =  (byte[])ArrayHelper.resize(FRecipientKeyBlobs[i], new byte[certSize-FHashSize], false, true);
          SBBufferUtils.sbMove(FHeaderData, offset+2, FRecipientHashes[i], 0, FHashSize);
          SBBufferUtils.sbMove(FHeaderData, offset+2+FHashSize, FRecipientKeyBlobs[i], 0, certSize-FHashSize);
          // Each blob must hold at least 12 bytes with fixed marker values at offsets 0 and 8;
          // decryptMasterKey relies on that 12-byte prefix. Only this check raises the fatal error
          // class.
          if (((FRecipientKeyBlobs[i] == null) || ((FRecipientKeyBlobs[i] != null ? FRecipientKeyBlobs[i].length : 0) < 12)) || (SBZipUtils.bufferToUINT32(FRecipientKeyBlobs[i], 0) != 0x00000201) || (SBZipUtils.bufferToUINT32(FRecipientKeyBlobs[i], 8) != 0x0000A400)) { 
            throw new EElZipFatalError(124960, "Invalid encrypted data");
            
          }
          offset += certSize+2;
          fullSize -= certSize+2;
        }
       
    }
    if (fullSize < 2) { 
      throw new EElZipError(124960, "Invalid encrypted data");
      
    }
    // Validation data is the last field read; any bytes after it in FHeaderData are ignored.
    FValidationDataSize = SBZipUtils.bufferToUINT16(FHeaderData, offset);
    if (fullSize < FValidationDataSize+2) { 
      throw new EElZipError(124960, "Invalid encrypted data");
      
    }
    FValidationData =  (byte[])ArrayHelper.resize(FValidationData, new byte[FValidationDataSize], false, true);
    offset += 2;
    SBBufferUtils.sbMove(FHeaderData, offset, FValidationData, 0, FValidationDataSize);
  }

  /**
   * Needs FMasterSessionKey set beforehand. The key is the first FKeyLength/8 bytes of the master
   * key, or 24 bytes when Triple DES is flagged, in which case the cipher is chosen by the fixed
   * id instead of FAlgorithmID.
   */
  private void decryptRandomData() {
    int cnt;
    TElSymmetricCrypto crypto = null;
    TElSymmetricKeyMaterial km = null;
    byte[] tmp = new byte[0];
    
    if (!getTripleDESUsed()) 
      crypto = zipCipherInstance(FAlgorithmID);
    else 
      crypto = zipCipherInstance(0x6603);
    try {
      // A null cipher is reported as a decryption failure before any key material is built.
      if (crypto == null) { 
        throw new EElZipError(124943, "Decryption failed");
        
      }
      km = new TElSymmetricKeyMaterial(FCryptoProviderManager, null);
      try {
        if (crypto.getBlockSize() > 1) 
          km.setIV(getIV(crypto.getBlockSize()));
        if (!getTripleDESUsed()) 
          tmp =  (byte[])ArrayHelper.resize(tmp, new byte[FKeyLength >>> 3], false, true);
        else  
          tmp =  (byte[])ArrayHelper.resize(tmp, new byte[24], false, true);
        SBBufferUtils.sbMove(FMasterSessionKey, 0, tmp, 0, (tmp != null ? tmp.length : 0));
        km.setKey(tmp);
        crypto.setKeyMaterial(km);
        // PKCS5 padding is stripped, so cnt can be below the ERD length; FRandomData is trimmed to
        // cnt afterwards.
        crypto.setPadding(TSBSymmetricCipherPadding.cpPKCS5);
        FRandomData =  (byte[])ArrayHelper.resize(FRandomData, new byte[FErd != null ? FErd.length : 0], false, true);
        int len = FRandomData != null ? FRandomData.length : 0;
        try {
          byte[][] randomRef = new byte[1][];
          randomRef[0] = FRandomData;
          cnt = crypto.decrypt(FErd, 0, len, randomRef, 0, len);
          FRandomData = randomRef[0];
        }
        catch (Exception ee) {
          // When the shared handler returns false, the error is reported as Invalid password;
          // otherwise the original exception propagates.
          if (!SBBaseClasses.defaultExceptionHandler(ee, "")) { 
            throw new EElZipError(124937, "Invalid password");
            
          }
          throw ee;
        }
        FRandomData =  (byte[])ArrayHelper.resize(FRandomData, new byte[cnt], false, true);
        
      }
      finally {
        // Nested finally blocks free the key material, the temporary key copy and then the cipher,
        // even when decryption throws.
        if (km != null) {
          Object [] kmRef = new Object[1];
          kmRef[0] = km;
          SBUtils.freeAndNil(kmRef);
          km = (TElSymmetricKeyMaterial)kmRef[0];
        }
        byte[][] tmpRef = new byte[1][];
        tmpRef[0] = tmp;
        SBUtils.releaseArray(tmpRef);
        
      }
    }
    finally {
      if (crypto != null) {
        Object [] cryptoRef = new Object[1];
        cryptoRef[0] = crypto;
        SBUtils.freeAndNil(cryptoRef);
        crypto = (TElSymmetricCrypto)cryptoRef[0];
      }
      
    }
  }

  /**
   * Order matters: the random data is decrypted first, then the file key is derived from the IV
   * bytes followed by the random data, then the validation block is checked. For example, a
   * 16-byte IV and 32 random bytes give a 48-byte derivation input.
   */
  public final void initializeFileDecryption() {
    TElSymmetricCrypto crypto = null;
    byte[] iv = new byte[0];
    int cnt;
    int crc;
    byte[] buf = new byte[0];
    decryptRandomData();
    crypto = zipCipherInstance(FAlgorithmID);
    FFileCrypto = crypto;
    if (FFileCrypto == null) { 
      throw new EElZipError(124943, "Decryption failed");
      
    }
    FFileKey = new TElSymmetricKeyMaterial(FCryptoProviderManager, null);
    try {
      if (FFileCrypto.getBlockSize() > 1) { 
        FFileKey.setIV(getIV(FFileCrypto.getBlockSize()));
        
      }
      // The key input uses the raw IV, or the 12-byte CRC-and-size block when the header has none,
      // whatever the cipher's block size is.
      if (FIVSize != 0) 
        iv = FIV;
      else 
        iv = getIV(12);
      buf =  (byte[])ArrayHelper.resize(buf, new byte[(iv != null ? iv.length : 0)+(FRandomData != null ? FRandomData.length : 0)], false, true);
      SBBufferUtils.sbMove(iv, 0, buf, 0, (iv != null ? iv.length : 0));
      SBBufferUtils.sbMove(FRandomData, 0, buf, (iv != null ? iv.length : 0), (FRandomData != null ? FRandomData.length : 0));
      FFileKey.setKey(deriveKey(buf, FKeyLength));
      FFileCrypto.setKeyMaterial(FFileKey);
      FFileCrypto.initializeDecryption();
      // With padding off, the validation block must decrypt to exactly FValidationDataSize bytes.
      // Padding returns to PKCS5 only after the CRC matches, and the same cipher instance then
      // continues with the file data.
      FFileCrypto.setPadding(TSBSymmetricCipherPadding.cpNone);
      buf =  (byte[])ArrayHelper.resize(buf, new byte[FValidationDataSize], false, true);
      byte[][] bufRef = new byte[1][];
      bufRef[0] = buf;
      cnt = FFileCrypto.decryptUpdate(FValidationData, 0, FValidationDataSize, bufRef, 0, FValidationDataSize);
      buf = bufRef[0];
      if (FValidationDataSize != cnt) { 
        throw new EElZipError(124943, "Decryption failed");
        
      }
      // The last four bytes hold the CRC32 of the bytes before them: with 16 bytes, bytes 0-11 are
      // checksummed and compared with bytes 12-15.
      cnt -= 4;
      FValidationCRC32 = SBZipUtils.bufferToUINT32(buf, cnt);
      try {
        // Starting at -1 and inverting the result applies the usual CRC-32 preset and final
        // complement.
        crc = -1;
        crc = SBCRC.crc32(buf, 0, cnt, crc);
        crc = ~crc;
        if (crc != FValidationCRC32 )
          throw new EElZipError(124937, "Invalid password");
      }
      finally {
        bufRef[0] = buf;
        SBUtils.releaseArray(bufRef);
      }
      FFileCrypto.setPadding(TSBSymmetricCipherPadding.cpPKCS5);
    }
    catch (Throwable e) {
       
      // On any failure, the file cipher and key are freed and nulled so processBlock can try its
      // next key source from a clean state; the error is then rethrown.
      Object [] cryptoRef = new Object[1];
      cryptoRef[0] = FFileCrypto;
      SBUtils.freeAndNil(cryptoRef);
      FFileCrypto = (TElSymmetricCrypto)cryptoRef[0];
      Object [] keyRef = new Object[1];
      keyRef[0] = FFileKey;
      SBUtils.freeAndNil(keyRef);
      FFileKey = (TElSymmetricKeyMaterial)keyRef[0];
      throw e;
    }
  }

  /**
   * Calls the handler only when one is assigned and FRecipient either lacks a private key or
   * matches no recipient hash. The handler receives a list of every parsed recipient hash along
   * with FRecipient, and the list is freed after the call.
   */
  public final void doPrivateKeyNeeded() {
    TElByteArrayList list = null;
    
    if (((!FRecipient.getPrivateKeyExists()) || (recipientIndex(FRecipient) < 0)) && (FOnPrivateKeyNeeded.method.method != null)) {
      list = new TElByteArrayList();
      try {
        for (int last = FRecipientCount - 1, i = 0; i <= last; i++) 
          list.add(FRecipientHashes[i]);
        FOnPrivateKeyNeeded.invoke(this, FProcessingEntry, list, FRecipient);
      }
      finally {
        Object [] listRef = new Object[1];
        listRef[0] = list;
        SBUtils.freeAndNil(listRef);
        list = (TElByteArrayList)listRef[0];
      }
    }
  }

  /**
   * Returns an empty array when cert has no private key; otherwise the certificate must be RSA and
   * its key material decrypts the blob.
   */
  private byte[] decryptMasterKey(byte[] data, TElX509Certificate cert) {
    byte[] result = SBUtils.emptyArray();
    byte[] edata = new byte[0];
    byte[] ddata = new byte[0];
    int cnt;
    TElPublicKeyCrypto crypto = null;
    
    if (cert.getPrivateKeyExists()) {
      if (!(cert.getPublicKeyAlgorithmIdentifier() instanceof TElRSAAlgorithmIdentifier)) { 
        throw new EElZipError(124944, "Invalid certificate algorithm");
        
      }
      if (!getOAEPUsed()) 
        crypto = new TElRSAPublicKeyCrypto(0, FCryptoProviderManager, null);
      else 
        crypto = new TElRSAPublicKeyCrypto(12, FCryptoProviderManager, null);
      try {
        // For a 140-byte blob, edata gets 128 bytes, with edata[0] = data[139] and edata[127] =
        // data[12]; parseHeader guarantees at least 12 bytes, so the length is not negative.
        edata =  (byte[])ArrayHelper.resize(edata, new byte[(data != null ? data.length : 0) - 12], false, true);
        // the key blob stores the encrypted key in reverse byte order after a 12-byte header
        if (edata != null) 
          for (int last = (edata != null ? edata.length : 0) - 1, i = 0; i <= last; i++) 
            edata[i] = (byte)(data[edata.length + 11 - i] & 255);
        try {
          crypto.setKeyMaterial(cert.getKeyMaterial());
          // The first decrypt has no output space and returns the size needed; the second fills a
          // buffer of that size, and the result is trimmed to the count it reports.
          cnt = crypto.decrypt(edata, 0, (edata != null ? edata.length : 0), ddata, 0, 0);
          ddata =  (byte[])ArrayHelper.resize(ddata, new byte[cnt], false, true);
          ddata =  (byte[])ArrayHelper.resize(ddata, new byte[crypto.decrypt(edata, 0, (edata != null ? edata.length : 0), ddata, 0, cnt)], false, true);
          result = ddata;
        }
        catch (EObnoRixError ee) {
          // Library errors keep their error code and have their message appended to the ZIP error.
          throw new EElZipError(124943, ee.getErrorCode(), "Decryption failed\r\n"+ee.getMessage());
        }
        catch (Exception ee) {
          if (!SBBaseClasses.defaultExceptionHandler(ee, "")) { 
            throw new EElZipError(124943, "Decryption failed");
            
          }
          throw ee;
        }
        
      }
      finally {
        Object [] cryptoRef = new Object[1];
        cryptoRef[0] = crypto;
        SBUtils.freeAndNil(cryptoRef);
        crypto = (TElPublicKeyCrypto)cryptoRef[0];
        byte[][] edataRef = new byte[1][];
        edataRef[0] = edata;
        SBUtils.releaseArray(edataRef);
        byte[][] ddataRef = new byte[1][];
        ddataRef[0] = ddata;
        SBUtils.releaseArray(ddataRef);
      }
    }
    return result;
  }

  
  /**
   * Fills FHeaderData in three stages: the 2-byte IV size, then up to hdrSize (IV plus 6 bytes),
   * then the full header, whose length is the 4-byte size field plus hdrSize. For example, IV size
   * 16 gives hdrSize 22, and a size field of 100 makes the header 122 bytes. Each stage copies at
   * most size[0] bytes, advancing offset and shrinking size, and returns early if input runs out;
   * the next call resumes from FHeaderData's current length.
   */
  private void loadHeaderBlock(byte[] buffer, int[] offset, int[] size) {
    int bytesLeft;
    int noth;
    if ((FHeaderData == null) || ((FHeaderData != null ? FHeaderData.length : 0) < 2)) {
      bytesLeft = 2-(FHeaderData != null ? FHeaderData.length : 0);
      noth = size[0];
      if (noth < bytesLeft) { 
        bytesLeft = noth;
        
      }
      if (bytesLeft > 0) {
        FHeaderData =  (byte[])ArrayHelper.resize(FHeaderData, new byte[(FHeaderData != null ? FHeaderData.length : 0) + bytesLeft], false, true);
        SBBufferUtils.sbMove(buffer, offset[0], FHeaderData, (FHeaderData != null ? FHeaderData.length : 0) - bytesLeft, bytesLeft);
        offset[0] += bytesLeft;
        size[0] -= bytesLeft;
      }
      if ((FHeaderData == null) || ((FHeaderData != null ? FHeaderData.length : 0) < 2)) 
        return;
    }
    int hdrSize = SBZipUtils.bufferToUINT16(FHeaderData, 0)+6;
    if ((FHeaderData != null ? FHeaderData.length : 0) < hdrSize) {
      bytesLeft = hdrSize-(FHeaderData != null? FHeaderData.length : 0);
      noth = size[0];
      if (noth < bytesLeft) {
        bytesLeft = noth;
         
      }
      
      if (bytesLeft > 0) {
        FHeaderData =  (byte[])ArrayHelper.resize(FHeaderData, new byte[(FHeaderData != null ? FHeaderData.length : 0)+bytesLeft], false, true);
        SBBufferUtils.sbMove(buffer, offset[0], FHeaderData, (FHeaderData != null ? FHeaderData.length : 0) - bytesLeft, bytesLeft);
        offset[0] += bytesLeft;
        size[0] -= bytesLeft;
      }
      if ((FHeaderData == null ? 0 : FHeaderData.length) < hdrSize) 
        return;
    }
    int erdSize = SBZipUtils.bufferToUINT32(FHeaderData, 2+SBZipUtils.bufferToUINT16(FHeaderData, 0))+hdrSize;
    // Headers longer than 65536 bytes in total are rejected before any more of them is buffered.
    if (erdSize > 65536) { 
      throw new EElZipError(124960, "Invalid encrypted data");
      
    }
    if (((FHeaderData != null) ? FHeaderData.length : 0) < erdSize) {
      bytesLeft = erdSize-(FHeaderData != null ? FHeaderData.length : 0);
      noth = size[0];
      if (noth < bytesLeft) {
        bytesLeft = noth;
         
      }
      if (bytesLeft > 0) {
        FHeaderData =  (byte[])ArrayHelper.resize(FHeaderData, new byte[(FHeaderData != null ? FHeaderData.length : 0)+bytesLeft], false, true);
        SBBufferUtils.sbMove(buffer, offset[0], FHeaderData, (FHeaderData != null ? FHeaderData.length : 0)-bytesLeft, bytesLeft);
        offset[0] += bytesLeft;
        size[0] -= bytesLeft;
      }
      if (((FHeaderData != null)? FHeaderData.length : 0) < erdSize) 
        return;
    }
    FHeaderLoaded = true;
  }

  /**
   * Compares the certificate's ZIP identifier with each parsed hash and returns the first match,
   * or -1 if none matches or no recipients were parsed.
   */
  public final int recipientIndex(TElX509Certificate certificate) {
    int result;
    
    result = -1;
    for (int last = FRecipientCount - 1, i = 0; i <= last; i++) 
      {
        if (SBBufferUtils.compareMem(certificate.getZIPCertIdentifier(), FRecipientHashes[i])) 
          return i;
      }
     
    return result;
  }


  /**
   * Resets FOnPasswordNeeded by copying an empty event into it, and starts with an empty password
   * and an empty certificate, so processBlock can query FRecipient without a caller-supplied one.
   */
  public TElZipStrongEncryptionDecryptingUnit() {
    new TSBZipPasswordNeededEvent().fpcDeepCopy(FOnPasswordNeeded);
    FPassword = "";
    FRecipient = new TElX509Certificate(null);
    
  }

  /**
   * Finalizes a running entry first, since that may still output data and needs FFileCrypto. It
   * then frees the cipher, the key and FRecipient, including a certificate given through
   * setRecipient, and releases the buffers before the base class runs.
   */
  @Override
  public void Destroy() {
    if (FProcessingInProgress) { 
      finalizeProcessing();
      
    }
    if (FFileCrypto != null) {
      Object [] cryptoRef = new Object[1];
      cryptoRef[0] = FFileCrypto;
      SBUtils.freeAndNil(cryptoRef);
      FFileCrypto = (TElSymmetricCrypto)cryptoRef[0];
    }
    if (FFileKey != null) {
      Object [] keyRef = new Object[1];
      keyRef[0] = FFileKey;
      SBUtils.freeAndNil(keyRef);
      FFileKey = (TElSymmetricKeyMaterial)keyRef[0];
    }
    Object [] recipientRef = new Object[1];
    recipientRef[0] = FRecipient;
    SBUtils.freeAndNil(recipientRef);
    FRecipient = (TElX509Certificate)recipientRef[0];
    byte[][] masterKeyRef = new byte[1][];
    ArrayHelper.initElements(masterKeyRef, 0);
    masterKeyRef[0] = FMasterSessionKey;
    SBUtils.releaseArray(masterKeyRef, true);
    FMasterSessionKey = masterKeyRef[0];
    byte[][] headerRef = new byte[1][];
    ArrayHelper.initElements(headerRef, 0);
    headerRef[0] = FHeaderData;
    SBUtils.releaseArray(headerRef);
    FHeaderData = headerRef[0];
    byte[][] ivRef = new byte[1][];
    ArrayHelper.initElements(ivRef, 0);
    ivRef[0] = FIV;
    SBUtils.releaseArray(ivRef, true);
    FIV = ivRef[0];
    byte[][] erdRef = new byte[1][];
    ArrayHelper.initElements(erdRef, 0);
    erdRef[0] = FErd;
    SBUtils.releaseArray(erdRef, true);
    FErd = erdRef[0];
    byte[][] randomRef = new byte[1][];
    ArrayHelper.initElements(randomRef, 0);
    randomRef[0] = FRandomData;
    SBUtils.releaseArray(randomRef, true);
    FRandomData = randomRef[0];
    byte[][] certDataRef = new byte[1][];
    ArrayHelper.initElements(certDataRef, 0);
    certDataRef[0] = FCertificateData;
    SBUtils.releaseArray(certDataRef);
    FCertificateData = certDataRef[0];
    byte[][] validationRef = new byte[1][];
    ArrayHelper.initElements(validationRef, 0);
    validationRef[0] = FValidationData;
    SBUtils.releaseArray(validationRef, true);
    FValidationData = validationRef[0];
    for (int last = FRecipientCount - 1, i = 0; i <= last; i++) 
      {
        byte[][] hashRef = new byte[1][];
        ArrayHelper.initElements(hashRef, 0);
        hashRef[0] = FRecipientHashes[i];
        SBUtils.releaseArray(hashRef);
        FRecipientHashes[i] = hashRef[0];
        byte[][] blobRef = new byte[1][];
        ArrayHelper.initElements(blobRef, 0);
        blobRef[0] = FRecipientKeyBlobs[i];
        SBUtils.releaseArray(blobRef);
        FRecipientKeyBlobs[i] = blobRef[0];
      }
    byte[][] emptyHashes = new byte[0][];
    ArrayHelper.initElements(emptyHashes, 0);
    FRecipientHashes = emptyHashes;
    byte[][] emptyBlobs = new byte[0][];
    ArrayHelper.initElements(emptyBlobs, 0);
    FRecipientKeyBlobs = emptyBlobs;
    super.Destroy();
  }

  /**
   * A zero-length call asks for the size of the remaining plaintext, then a buffer of that size
   * receives the last block with its PKCS5 padding removed for doOutputData. Nothing is flushed
   * when no file cipher was set up, for example when the header never completed.
   */
  @Override 
  public void finalizeProcessing() {
    byte[] buf;
    int size;
    int cnt;
    
    buf = new byte[0];
    if (FFileCrypto != null) {
      byte[][] bufRef = new byte[1][];
      bufRef[0] = buf;
      size = FFileCrypto.finalizeDecryption(bufRef, 0, 0);
      buf = bufRef[0];
      if (size > 0) {
        buf =  (byte[])ArrayHelper.resize(buf, new byte[size], false, true);
        bufRef[0] = buf;
        cnt = FFileCrypto.finalizeDecryption(bufRef, 0, size);
        buf = bufRef[0];
        doOutputData(buf, 0, cnt);
        bufRef[0] = buf;
        SBUtils.releaseArray(bufRef);
      }
      if (FFileCrypto != null) {
        Object [] cryptoRef = new Object[1];
        cryptoRef[0] = FFileCrypto;
        SBUtils.freeAndNil(cryptoRef);
        FFileCrypto = (TElSymmetricCrypto)cryptoRef[0];
      }
      if (FFileKey != null) {
        Object [] keyRef = new Object[1];
        keyRef[0] = FFileKey;
        SBUtils.freeAndNil(keyRef);
        FFileKey = (TElSymmetricKeyMaterial)keyRef[0];
      }
    }
    super.finalizeProcessing();
    
  }

  /**
   * Clears the header buffer and recipient tables so loadHeaderBlock starts over for the next
   * entry, and frees any leftover cipher and key.
   */
  @Override 
  public void initializeProcessing() {
    super.initializeProcessing();
    FHeaderLoaded = false;
    FHeaderData = new byte [0];
    FRecipientHashes = new byte [0][];
    FRecipientKeyBlobs = new byte [0][];
    FRecipientCount = 0;
    if (FFileCrypto != null) {
      Object [] cryptoRef = new Object[1];
      cryptoRef[0] = FFileCrypto;
      SBUtils.freeAndNil(cryptoRef);
      FFileCrypto = (TElSymmetricCrypto)cryptoRef[0];
    }
    if (FFileKey != null) {
      Object [] keyRef = new Object[1];
      keyRef[0] = FFileKey;
      SBUtils.freeAndNil(keyRef);
      FFileKey = (TElSymmetricKeyMaterial)keyRef[0];
    }
    
  }

  /**
   * size is in/out while offset is local: after header bytes are consumed, size[0] holds only the
   * bytes left, and the caller sees that reduced count.
   */
  @Override 
  public void processBlock(byte[] buffer, int offset, int[] size) {
    TSBString password = new TSBString ();
    TSBBoolean abortMethod = new TSBBoolean ();
    
    boolean keyDecrypted = false;
    TSBString.assign("").fpcDeepCopy(password);
    TSBBoolean.assign(false).fpcDeepCopy(abortMethod);
    // While the header is incomplete, bytes go into it; if it completes within this call, the
    // remaining bytes fall through to decryption below.
    if (!FHeaderLoaded) {
      int [] offsetRef = new int[1];
      offsetRef[0] = offset;
      int [] sizeRef = new int[1];
      sizeRef[0] = size[0];
      loadHeaderBlock(buffer, offsetRef, sizeRef);
      offset = offsetRef[0];
      size[0] = sizeRef[0];
      if (!FHeaderLoaded) 
        return;
      parseHeader();
      // Key sources are tried in order: the kept master key, then a password, then a certificate.
      // A failure the shared handler declines is swallowed and the master key is cleared, so the
      // next source starts fresh.
      if ((FMasterSessionKey != null ? FMasterSessionKey.length : 0) == (FKeyLength >>> 3)) 
        {
          try {
            initializeFileDecryption();
            keyDecrypted = true;
          }
          catch (Exception ee) {
            if (!SBBaseClasses.defaultExceptionHandler(ee, "")) { 
              FMasterSessionKey = new byte [0];
              keyDecrypted = false;
              
            }
            else 
              throw ee;
          }
        }
        else 
          keyDecrypted = false;
      // The password comes from doPasswordNeeded; an empty answer skips this source.
      if ((!keyDecrypted) && getPasswordUsed()) 
        {
          doPasswordNeeded(FProcessingEntry, password,abortMethod);
          if ((password.value != null) && (password.value.length() > 0)) 
            {
              FPassword = TSBString.assign(password);
              // With Triple DES flagged, the key is always derived at 192 bits, which matches the
              // 24 bytes decryptRandomData takes.
              if (!getTripleDESUsed()) 
                FMasterSessionKey = deriveKey(SBUtils.bytesOfString(TSBString.assign(password)), FKeyLength);
              else 
                FMasterSessionKey = deriveKey(SBUtils.bytesOfString(TSBString.assign(password)), 192);
              try {
                initializeFileDecryption();
                keyDecrypted = true;
              }
              catch (Exception ee) {
                if (!SBBaseClasses.defaultExceptionHandler(ee, "")) 
                  FMasterSessionKey = new byte [0];
                else 
                  throw ee;
              }
            }
        }
      if ((!keyDecrypted) && getPublicKeyUsed()) 
        {
          // Clearing the password means a failure after this point is not reported as Invalid
          // password.
          password.value = "";
          doPrivateKeyNeeded();
          int index = recipientIndex(FRecipient);
          if (FRecipient.getPrivateKeyExists() && (index >= 0)) 
            {
              FMasterSessionKey = decryptMasterKey(FRecipientKeyBlobs[index], FRecipient);
              try {
                initializeFileDecryption();
                keyDecrypted = true;
              }
              catch (Exception ee) {
                if (!SBBaseClasses.defaultExceptionHandler(ee, "")) { 
                  FMasterSessionKey = new byte [0];
                  
                }
                else 
                  throw ee;
              }
            }
        }
      // The message reflects what was tried: a rejected password, a matching but unusable
      // recipient, no password at all, or no matching certificate.
      if (!keyDecrypted) 
        if ((password.value != null) && (password.value.length() > 0)) 
          throw new EElZipError(124937, "Invalid password");
        else if (recipientIndex(FRecipient) >= 0) 
          throw new EElZipError(124938, "Invalid recipient key");
        else if (!getPublicKeyUsed()) 
          throw new EElZipError(124940, "Decryption failed : no password specified");
        else 
          throw new EElZipError(124941, "Decryption failed : no certificate");
    }
    byte[] buf = new byte[0];
    int cnt;
    if (size[0] > 0) 
      {
        byte[][] bufRef = new byte[1][];
        bufRef[0] = buf;
        // FFileCrypto is set here, because reaching this point needs a successful
        // initializeFileDecryption in this call or an earlier one. The first call sizes the
        // output; when it reports 0, nothing is output for this chunk.
        cnt = FFileCrypto.decryptUpdate(buffer, offset, size[0], bufRef, 0, 0);
        buf = bufRef[0];
        if (cnt > 0) 
          {
            buf =  (byte[])ArrayHelper.resize(buf, new byte[cnt], false, true);
            bufRef[0] = buf;
            cnt = FFileCrypto.decryptUpdate(buffer, offset, size[0], bufRef, 0, cnt);
            buf = bufRef[0];
            doOutputData(buf, 0, cnt);
            bufRef[0] = buf;
            SBUtils.releaseArray(bufRef);
          }
      }
  }

  // Properties methods
  public TSBZipPrivateKeyNeededEvent getOnPrivateKeyNeeded() {
    // Returns a copy, so changes to the result do not affect the unit; the setter likewise copies
    // the value in.
    TSBZipPrivateKeyNeededEvent toRet = new TSBZipPrivateKeyNeededEvent();
    FOnPrivateKeyNeeded.fpcDeepCopy(toRet);
    return toRet;
  }

  public void setOnPrivateKeyNeeded(TSBZipPrivateKeyNeededEvent value) {
    value.fpcDeepCopy(FOnPrivateKeyNeeded);
  }

  
  public String getPassword() {
    return FPassword;
  }

  /**
   * Overwritten by processBlock whenever the password handler supplies a non-empty password.
   */
  public void setPassword(String value) {
    FPassword = value;
  }

  
  public long getFileSize() {
    return FFileSize;
  }

  public void setFileSize(long value) {
    FFileSize = value;
  }

  
  public int getFileCRC32() {
    return FFileCRC32;
  }

  public void setFileCRC32(int value) {
    FFileCRC32 = value;
  }

  
  /**
   * Reports the array length, which stays 0 until parseHeader allocates the tables, even when
   * FRecipientCount already holds the header's count.
   */
  public final int getRecipientCount() {
    return (FRecipientHashes != null ? FRecipientHashes.length : 0);
  }

  /**
   * Returns the stored array itself for a valid index, or an empty array for an index out of
   * range.
   */
  public final byte[] getRecipientHashes(int index) {
    if ((index >= 0) && ((FRecipientHashes == null ? 0 : FRecipientHashes.length) > index)) 
      return FRecipientHashes[index];
    else 
      return SBUtils.emptyArray();
    
  }

  public TElX509Certificate getRecipient() {
    return FRecipient;
  }

  /**
   * The unit frees whatever certificate it holds at Destroy; this setter does not free the one it
   * replaces.
   */
  public void setRecipient(TElX509Certificate value) {
    FRecipient = value;
  }

  static {
    fpc_init_typed_consts_helper();
  }
  
  /**
   * Has no body, so the static block adds no setup at class load.
   */
  public static void fpc_init_typed_consts_helper() {
    
  }
}
