package obnorix.Base;

import helpers.ArrayHelper;

/**
 * <p>A container for X509v3 cerificate.</p>
 */
public class TElX509Certificate extends TSBBaseObject {
  /**
   * Length of the certificate bytes held in FPData; at most 32768 after loadFromBuffer.
   */
  protected int FAllSize;
  /**
   * Set to -1 while loadFromBuffer parses and to 0 after a complete parse.
   */
  protected byte FErrorCode;
  protected TElPublicKeyMaterial FKeyMaterial;
  protected byte[] FPData;
  protected TElCertificateExtensions FCertificateExtensions;

  /**
   * Copies the RSA public modulus and exponent into the supplied buffers.
   * On return the size holders contain the needed sizes; the result is false
   * if the buffers are too small or the key is not an RSA key.
   */
  public final boolean getRSAParams(byte[][] modulus, int[] modulusSize, byte[][] exponent, int[] exponentSize) {
    TElPublicKeyMaterial material = FKeyMaterial;
    boolean result = false;
    // With no key material, or a key that is not RSA, both size holders are left as passed.
    if (material != null && material instanceof TElRSAKeyMaterial) {
      byte[] publicModulus = ((TElRSAKeyMaterial) material).getPublicModulus();
      byte[] publicExponent = ((TElRSAKeyMaterial) FKeyMaterial).getPublicExponent();
      // Both lengths are checked before either copy, so on false nothing is written to the
      // buffers; a null component counts as length 0. For example, a 256-byte modulus with
      // modulusSize 128 gives false and sets modulusSize to 256, so the caller can allocate and
      // call again.
      if ((publicModulus != null ? publicModulus.length : 0) <= modulusSize[0]
          && (publicExponent != null ? publicExponent.length : 0) <= exponentSize[0]) {
        SBBufferUtils.sbMove(publicModulus, 0, modulus[0], 0, publicModulus != null ? publicModulus.length : 0);
        SBBufferUtils.sbMove(publicExponent, 0, exponent[0], 0, publicExponent != null ? publicExponent.length : 0);
        modulusSize[0] = publicModulus != null ? publicModulus.length : 0;
        exponentSize[0] = publicExponent != null ? publicExponent.length : 0;
        result = true;
      } else {
        modulusSize[0] = publicModulus != null ? publicModulus.length : 0;
        exponentSize[0] = publicExponent != null ? publicExponent.length : 0;
      }
    }
    return result;
  }

  public final void loadFromBuffer(byte[] buffer, int offset, int size) {
    byte[] decoded = new byte[0];
    byte[] copied = new byte[0];
    byte[] source;
    // Offset 0 with the whole array within size clones the array; any other case copies exactly
    // size bytes from offset.
    if (offset == 0 && (buffer != null ? buffer.length : 0) <= size) {
      source = SBBufferUtils.cloneArray(buffer);
    } else {
      source = (byte[]) ArrayHelper.resizeArray(copied, new byte[size], false, true);
      SBBufferUtils.sbMove(buffer, offset, source, 0, size);
    }
    byte[] data;
    // UTF-16 Base64 is tested before plain Base64; input matching neither is used as binary as it
    // stands.
    if (!SBPEM.isBase64UnicodeSequence(source, 0, source != null ? source.length : 0)) {
      if (!SBPEM.isBase64Sequence(source, 0, source != null ? source.length : 0)) {
        data = source;
      } else {
        byte[] output = (byte[]) ArrayHelper.resizeArray(decoded, new byte[size], false, true);
        byte[][] outputRef = new byte[1][];
        ArrayHelper.initByteArrays(outputRef, 0);
        outputRef[0] = output;
        int[] sizeRef = {size};
        SBEncoding.base64Decode(source, outputRef, sizeRef);
        data = outputRef[0];
        size = sizeRef[0];
      }
    } else {
      byte[] output = (byte[]) ArrayHelper.resizeArray(decoded, new byte[size], false, true);
      byte[][] outputRef = new byte[1][];
      ArrayHelper.initByteArrays(outputRef, 0);
      outputRef[0] = output;
      int[] sizeRef = {size};
      SBEncoding.base64UnicodeDecode(source, outputRef, sizeRef);
      data = outputRef[0];
      size = sizeRef[0];
    }
    // The old certificate and its extensions are cleared before the length check, so input over
    // 32768 bytes leaves this object empty rather than unchanged.
    clearData();
    FCertificateExtensions.clearExtensions();
    if (size > 32768) {
      throw new EElX509Error(20494, "Certificate is too long");
    }
    // FAllSize is the decoded length, not the input length; 1,500 bytes of Base64 text give at
    // most 1,125 stored bytes.
    FAllSize = size;
    SBBufferUtils.sbMove(data, 0, FPData = (byte[]) ArrayHelper.resizeArray(FPData, new byte[size], false, true), 0, FAllSize);
    byte[][] dataRef = new byte[1][];
    ArrayHelper.initByteArrays(dataRef, 0);
    dataRef[0] = data;
    // The working buffers are released only after their contents have been copied into FPData.
    SBUtils.releaseArray(dataRef);
    byte[][] sourceRef = new byte[1][];
    ArrayHelper.initByteArrays(sourceRef, 0);
    sourceRef[0] = source;
    SBUtils.releaseArray(sourceRef);
    // FErrorCode stays -1 if readCertificate throws; it becomes 0 only after a complete parse.
    FErrorCode = -1;
    readCertificate();
    FErrorCode = 0;
  }

  /**
   * A null buffer is passed on with length 0.
   */
  public final int loadFromBufferPEM(byte[] buffer, String password) {
    return loadFromBufferPEM(buffer, 0, buffer != null ? buffer.length : 0, password);
  }

  public final int loadFromBufferPFX(byte[] buffer, String password) {
    return loadFromBufferPFX(buffer, 0, buffer != null ? buffer.length : 0, password);
  }

  public final int loadFromBufferSPC(byte[] buffer, int offset, int size) {
    byte[] copied = new byte[0];
    byte[] decoded = new byte[0];
    byte[] source;
    if (offset == 0 && (buffer != null ? buffer.length : 0) <= size) {
      source = SBBufferUtils.cloneArray(buffer);
    } else {
      source = (byte[]) ArrayHelper.resizeArray(copied, new byte[size], false, true);
      SBBufferUtils.sbMove(buffer, offset, source, 0, size);
    }
    byte[] data;
    int result;
    if (!SBPEM.isBase64UnicodeSequence(source, 0, source != null ? source.length : 0)) {
      if (!SBPEM.isBase64Sequence(source, 0, source != null ? source.length : 0)) {
        // Unlike loadFromBuffer, PEM armour is accepted here; a nonzero PEM decode result is
        // returned before any PKCS#7 parsing.
        if (!SBPEM.isPEMSequence(source)) {
          data = source;
        } else {
          byte[] output = (byte[]) ArrayHelper.resizeArray(decoded, new byte[size], false, true);
          byte[][] outputRef = new byte[1][];
          ArrayHelper.initByteArrays(outputRef, 0);
          outputRef[0] = output;
          int[] sizeRef = {size};
          String[] headerRef = new String[1];
          ArrayHelper.initStrings(headerRef, 0);
          headerRef[0] = "";
          result = SBPEM.decode(source, outputRef, "", sizeRef, headerRef);
          data = outputRef[0];
          size = sizeRef[0];
          if (result != 0) {
            return result;
          }
        }
      } else {
        byte[] output = (byte[]) ArrayHelper.resizeArray(decoded, new byte[size], false, true);
        byte[][] outputRef = new byte[1][];
        ArrayHelper.initByteArrays(outputRef, 0);
        outputRef[0] = output;
        int[] sizeRef = {size};
        SBEncoding.base64Decode(source, outputRef, sizeRef);
        data = outputRef[0];
        size = sizeRef[0];
      }
    } else {
      byte[] output = (byte[]) ArrayHelper.resizeArray(decoded, new byte[size], false, true);
      byte[][] outputRef = new byte[1][];
      ArrayHelper.initByteArrays(outputRef, 0);
      outputRef[0] = output;
      int[] sizeRef = {size};
      SBEncoding.base64UnicodeDecode(source, outputRef, sizeRef);
      data = outputRef[0];
      size = sizeRef[0];
    }
    // The decoded buffer may be longer than the decoded data, so it is cut to size before PKCS#7
    // parsing.
    byte[] messageData = (byte[]) ArrayHelper.resizeArray(data, new byte[size], false, true);
    TElPKCS7Message message = new TElPKCS7Message();
    try {
      result = message.loadFromBuffer(messageData);
      if (result == 0) {
        result = 20488;
      }
      // A load result of 0 was turned into 20488 just above, so both 0 and 20488 reach the
      // certificate search; when no certificate is taken, 20488 is returned.
      if (result == 20488 && message.getSignedData().getCertificates() != null
          && message.getSignedData().getCertificates().getCount() >= 1) {
        // A single certificate is taken without the issuer search.
        if (message.getSignedData().getCertificates().getCount() <= 1) {
          message.getSignedData().getCertificates().getCertificate(0).clone(this, false);
          result = 0;
        } else {
          // take the first certificate that issued no other certificate in the bundle
          TElCertificateLookup lookup = new TElCertificateLookup(null);
          try {
            lookup.setCriteria(1);
            lookup.setOptions((short) 3);
            int lastIndex = message.getSignedData().getCertificates().getCount() - 1;
            if (lastIndex >= 0) {
              int index = -1;
              // The candidate's subject is set as the issuer to look for, so a hit means the
              // candidate signed another certificate in the bundle. For a bundle of root,
              // intermediate and leaf, the first two are skipped and the leaf is cloned. A
              // self-signed certificate matches itself and is never taken; if every certificate
              // matches, the result stays 20488.
              do {
                index++;
                lookup.getIssuerRDN()
                    .assign(message.getSignedData().getCertificates().getCertificate(index)
                    .getSubjectRDN());
                if (message.getSignedData().getCertificates().findFirst(lookup) == -1) {
                  message.getSignedData().getCertificates().getCertificate(index).clone(this, false);
                  result = 0;
                  break;
                }
              } while (lastIndex > index);
            }
          } finally {
            Object[] lookupRef = {lookup};
            SBUtils.freeAndNil(lookupRef);
          }
        }
      }
    } finally {
      Object[] messageRef = {message};
      SBUtils.freeAndNil(messageRef);
      byte[][] messageDataRef = new byte[1][];
      ArrayHelper.initByteArrays(messageDataRef, 0);
      messageDataRef[0] = messageData;
      SBUtils.releaseArray(messageDataRef);
      byte[][] sourceRef = new byte[1][];
      ArrayHelper.initByteArrays(sourceRef, 0);
      sourceRef[0] = source;
      SBUtils.releaseArray(sourceRef);
    }
    return result;
  }

  public final void loadFromStream(TElStream stream, int count) {
    byte[] empty = new byte[0];
    long streamBytesRemaining = SBStreams.streamBytesRemaining(stream);
    // Count 0 reads everything left in the stream; otherwise at most count bytes are read.
    byte[] buffer = (byte[]) ArrayHelper.resizeArray(empty,
        new byte[(int) (count != 0 ? SBUtils.min((long) (int) streamBytesRemaining, (long) count) : streamBytesRemaining)],
        false, true);
    try {
      byte[][] bufferRef = new byte[1][];
      ArrayHelper.initByteArrays(bufferRef, 0);
      bufferRef[0] = buffer;
      SBStreams.streamRead(stream, bufferRef, 0, buffer != null ? buffer.length : 0);
      buffer = bufferRef[0];
      loadFromBuffer(buffer);
    } finally {
      byte[][] bufferRef = new byte[1][];
      ArrayHelper.initByteArrays(bufferRef, 0);
      bufferRef[0] = buffer;
      SBUtils.releaseArray(bufferRef);
    }
  }

  public final int loadFromStreamAuto(TElStream stream, String password, int count) {
    byte[] buffer = (byte[]) ArrayHelper.resizeArray(new byte[0],
        new byte[(int) (count != 0 ? SBUtils.min(count, SBStreams.streamBytesRemaining(stream))
        : SBStreams.streamBytesRemaining(stream))], false, true);
    byte[][] bufferRef = new byte[1][];
    ArrayHelper.initByteArrays(bufferRef, 0);
    bufferRef[0] = buffer;
    SBStreams.streamRead(stream, bufferRef, 0, buffer != null ? buffer.length : 0);
    byte[] data = bufferRef[0];
    int loadFromBufferAuto = loadFromBufferAuto(data, 0, data != null ? data.length : 0, password);
    byte[][] dataRef = new byte[1][];
    ArrayHelper.initByteArrays(dataRef, 0);
    dataRef[0] = data;
    SBUtils.releaseArray(dataRef);
    return loadFromBufferAuto;
  }

  public final int loadFromStreamPEM(TElStream stream, String password, int count) {
    byte[] empty = new byte[0];
    int size = (int) (count != 0 ? SBUtils.min((long) count, (long) (int) SBStreams.streamBytesRemaining(stream))
        : SBStreams.streamBytesRemaining(stream));
    byte[] buffer = (byte[]) ArrayHelper.resizeArray(empty, new byte[size], false, true);
    int result;
    // With nothing to read, 7425 is returned and loadFromBufferPEM is not called.
    if (size <= 0) {
      result = 7425;
    } else {
      try {
        byte[][] bufferRef = new byte[1][];
        ArrayHelper.initByteArrays(bufferRef, 0);
        bufferRef[0] = buffer;
        SBStreams.streamRead(stream, bufferRef, 0, size);
        buffer = bufferRef[0];
        result = loadFromBufferPEM(buffer, password);
      } catch (Throwable e) {
        byte[][] bufferRef = new byte[1][];
        ArrayHelper.initByteArrays(bufferRef, 0);
        bufferRef[0] = buffer;
        SBUtils.releaseArray(bufferRef);
        throw e;
      }
    }
    byte[][] bufferRef = new byte[1][];
    ArrayHelper.initByteArrays(bufferRef, 0);
    bufferRef[0] = buffer;
    SBUtils.releaseArray(bufferRef);
    return result;
  }

  public final int loadFromStreamPFX(TElStream stream, String password, int count) {
    byte[] empty = new byte[0];
    int size = (int) (count != 0 ? SBUtils.min((long) count, (long) (int) SBStreams.streamBytesRemaining(stream))
        : SBStreams.streamBytesRemaining(stream));
    byte[] buffer = (byte[]) ArrayHelper.resizeArray(empty, new byte[size], false, true);
    byte[][] bufferRef = new byte[1][];
    ArrayHelper.initByteArrays(bufferRef, 0);
    bufferRef[0] = buffer;
    SBStreams.streamRead(stream, bufferRef, 0, size);
    byte[] data = bufferRef[0];
    int loadFromBufferPFX = loadFromBufferPFX(data, password);
    byte[][] dataRef = new byte[1][];
    ArrayHelper.initByteArrays(dataRef, 0);
    dataRef[0] = data;
    SBUtils.releaseArray(dataRef);
    return loadFromBufferPFX;
  }

  public final int loadFromStreamSPC(TElStream stream, int count) {
    byte[] empty = new byte[0];
    long streamBytesRemaining = SBStreams.streamBytesRemaining(stream);
    byte[] buffer = (byte[]) ArrayHelper.resizeArray(empty,
        new byte[(int) (count != 0 ? SBUtils.min((long) (int) streamBytesRemaining, (long) count) : streamBytesRemaining)],
        false, true);
    try {
      byte[][] bufferRef = new byte[1][];
      ArrayHelper.initByteArrays(bufferRef, 0);
      bufferRef[0] = buffer;
      SBStreams.streamRead(stream, bufferRef, 0, buffer != null ? buffer.length : 0);
      buffer = bufferRef[0];
      // The buffer is released after loadFromBufferSPC returns or throws.
      return loadFromBufferSPC(buffer);
    } finally {
      byte[][] bufferRef = new byte[1][];
      ArrayHelper.initByteArrays(bufferRef, 0);
      bufferRef[0] = buffer;
      SBUtils.releaseArray(bufferRef);
    }
  }

  public final void loadKeyFromBuffer(byte[] buffer, int offset, int size) {
    byte[] decoded = new byte[0];
    byte[] copied = new byte[0];
    TElPublicKeyMaterial material = FKeyMaterial;
    // Without key material the call does nothing. The old secret is cleared before the size test,
    // so size 0 leaves the key with no secret.
    if (material != null) {
      material.clearSecret();
      if (size != 0) {
        byte[] source;
        if (offset == 0 && (buffer != null ? buffer.length : 0) <= size) {
          source = SBBufferUtils.cloneArray(buffer);
        } else {
          source = (byte[]) ArrayHelper.resizeArray(copied, new byte[size], false, true);
          SBBufferUtils.sbMove(buffer, offset, source, 0, size);
        }
        byte[] data;
        if (!SBPEM.isBase64UnicodeSequence(source, 0, source != null ? source.length : 0)) {
          if (!SBPEM.isBase64Sequence(source, 0, source != null ? source.length : 0)) {
            data = source;
          } else {
            byte[] output = (byte[]) ArrayHelper.resizeArray(decoded, new byte[size], false, true);
            byte[][] outputRef = new byte[1][];
            ArrayHelper.initByteArrays(outputRef, 0);
            outputRef[0] = output;
            int[] sizeRef = {size};
            SBEncoding.base64Decode(source, outputRef, sizeRef);
            data = outputRef[0];
            size = sizeRef[0];
          }
        } else {
          byte[] output = (byte[]) ArrayHelper.resizeArray(decoded, new byte[size], false, true);
          byte[][] outputRef = new byte[1][];
          ArrayHelper.initByteArrays(outputRef, 0);
          outputRef[0] = output;
          int[] sizeRef = {size};
          SBEncoding.base64UnicodeDecode(source, outputRef, sizeRef);
          data = outputRef[0];
          size = sizeRef[0];
        }
        // size now holds the decoded length, so only decoded bytes reach loadSecret.
        FKeyMaterial.loadSecret(data, 0, size);
        byte[][] dataRef = new byte[1][];
        ArrayHelper.initByteArrays(dataRef, 0);
        dataRef[0] = data;
        SBUtils.releaseArray(dataRef);
        byte[][] sourceRef = new byte[1][];
        ArrayHelper.initByteArrays(sourceRef, 0);
        sourceRef[0] = source;
        SBUtils.releaseArray(sourceRef);
      }
    }
  }

  public final int loadKeyFromBufferMS(byte[] buffer, int offset, int size) {
    byte[] empty = new byte[0];
    byte[] blob = (byte[]) ArrayHelper.resizeArray(new byte[0], new byte[size], false, true);
    SBBufferUtils.sbMove(buffer, offset, blob, 0, size);
    byte[][] keyRef = new byte[1][];
    ArrayHelper.initByteArrays(keyRef, 0);
    keyRef[0] = empty;
    int[] keySize = new int[1];
    int[] neededSize = {0};
    // first pass only determines the required key size
    SBMSKeyBlob.parseMSKeyBlob(blob, keyRef, neededSize, new int[1]);
    byte[] keyBuffer = keyRef[0];
    int required = neededSize[0];
    byte[] sized = new byte[required];
    keySize[0] = required;
    byte[] resized = (byte[]) ArrayHelper.resizeArray(keyBuffer, sized, false, true);
    byte[][] resizedRef = new byte[1][];
    ArrayHelper.initByteArrays(resizedRef, 0);
    resizedRef[0] = resized;
    // The second pass fills a buffer of the size reported by the first; keySize then holds the
    // actual length, and the key is cut to it.
    int parseResult = SBMSKeyBlob.parseMSKeyBlob(blob, resizedRef, keySize, new int[1]);
    byte[] key = (byte[]) ArrayHelper.resizeArray(resizedRef[0], new byte[keySize[0]], false, true);
    // The key is loaded only when parsing succeeds, but the parse result is returned either way.
    if (parseResult == 0) {
      loadKeyFromBuffer(key);
    }
    byte[][] keyRelease = new byte[1][];
    ArrayHelper.initByteArrays(keyRelease, 0);
    keyRelease[0] = key;
    SBUtils.releaseArray(keyRelease);
    return parseResult;
  }

  public final int loadKeyFromBufferNET(byte[] buffer, String password) {
    return loadKeyFromBufferNET(buffer, 0, buffer != null ? buffer.length : 0, password);
  }

  public final int loadKeyFromBufferPEM(byte[] buffer, String password) {
    return loadKeyFromBufferPEM(buffer, 0, buffer != null ? buffer.length : 0, password);
  }

  public final int loadKeyFromBufferPKCS8(byte[] buffer, String password) {
    return loadKeyFromBufferPKCS8(buffer, 0, buffer != null ? buffer.length : 0, password);
  }

  public final int loadKeyFromBufferPVK(byte[] buffer, String password) {
    return loadKeyFromBufferPVK(buffer, 0, buffer != null ? buffer.length : 0, password);
  }

  public final void loadKeyFromStream(TElStream stream, int count) {
    byte[] empty = new byte[0];
    int size = (int) (count != 0 ? SBUtils.min((long) count, (long) (int) SBStreams.streamBytesRemaining(stream))
        : SBStreams.streamBytesRemaining(stream));
    // When there is nothing to read, the method returns without touching the key material or its
    // secret.
    if (size > 0) {
      byte[] buffer = (byte[]) ArrayHelper.resizeArray(empty, new byte[size], false, true);
      try {
        byte[][] bufferRef = new byte[1][];
        ArrayHelper.initByteArrays(bufferRef, 0);
        bufferRef[0] = buffer;
        SBStreams.streamRead(stream, bufferRef, 0, size);
        buffer = bufferRef[0];
        loadKeyFromBuffer(buffer);
      } finally {
        byte[][] bufferRef = new byte[1][];
        ArrayHelper.initByteArrays(bufferRef, 0);
        bufferRef[0] = buffer;
        SBUtils.releaseArray(bufferRef);
      }
    }
  }

  public final int loadKeyFromStreamAuto(TElStream stream, String password, int count) {
    byte[] buffer = (byte[]) ArrayHelper.resizeArray(new byte[0],
        new byte[(int) (count != 0 ? SBUtils.min(count, SBStreams.streamBytesRemaining(stream))
        : SBStreams.streamBytesRemaining(stream))], false, true);
    byte[][] bufferRef = new byte[1][];
    ArrayHelper.initByteArrays(bufferRef, 0);
    bufferRef[0] = buffer;
    SBStreams.streamRead(stream, bufferRef, 0, buffer != null ? buffer.length : 0);
    byte[] data = bufferRef[0];
    int loadKeyFromBufferAuto = loadKeyFromBufferAuto(data, 0, data != null ? data.length : 0, password);
    byte[][] dataRef = new byte[1][];
    ArrayHelper.initByteArrays(dataRef, 0);
    dataRef[0] = data;
    SBUtils.releaseArray(dataRef);
    return loadKeyFromBufferAuto;
  }

  public final int loadKeyFromStreamMS(TElStream stream, int count) {
    byte[] empty = new byte[0];
    if (count == 0) {
      // With count 0 the buffer is sized to the whole stream, not to the bytes left from the
      // current position as in the other stream loaders.
      count = (int) SBStreams.streamSize(stream);
    }
    byte[] buffer = (byte[]) ArrayHelper.resizeArray(empty, new byte[count], false, true);
    byte[][] bufferRef = new byte[1][];
    ArrayHelper.initByteArrays(bufferRef, 0);
    bufferRef[0] = buffer;
    SBStreams.streamRead(stream, bufferRef, 0, count);
    byte[] data = bufferRef[0];
    int loadKeyFromBufferMS = loadKeyFromBufferMS(data);
    byte[][] dataRef = new byte[1][];
    ArrayHelper.initByteArrays(dataRef, 0);
    dataRef[0] = data;
    SBUtils.releaseArray(dataRef);
    return loadKeyFromBufferMS;
  }
}
