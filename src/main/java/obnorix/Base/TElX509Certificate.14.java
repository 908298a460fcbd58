package obnorix.Base;

import runtime.ArrayHelper;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

// File and stream load and save routines, certificate parsing and comparison,
// and setters for the certificate's fields.
public class TElX509Certificate extends TSBBaseObject {
  protected TElTBSCertificate FtbsCertificate = new TElTBSCertificate();

  protected byte[] FSignatureValue;

  protected TElCustomCryptoProvider FCryptoProvider;
  protected TElBaseCertStorage FCertStorage;

  protected byte[] FPKCS11ObjectID;

  protected byte[] FPData;
  protected int FAllSize;

  protected int FCertificateSize;
  protected int FCertificateOffset;

  protected TElPublicKeyMaterial FKeyMaterial;
  protected int FBelongsTo;
  protected TElX509CertificateChain FChain;
  protected boolean FCAAvailable;

  protected boolean FStrictMode;
  protected boolean FUseUTF8;

  protected TElCustomCryptoProviderManager FCryptoProviderManager;

  protected boolean FReportErrorOnPartialLoad;

  protected boolean FIgnoreVersion;

  protected String FPKCS11Label;

  protected long FPKCS11Handle;

  protected boolean FSaveECParameters;

  protected boolean FExportKey;

  protected boolean FCheckFormatOnly;

  protected String FStorageName;

  protected String FFriendlyName;

  protected short FSource;

  public final int loadKeyFromFileAuto(String fileName, String password) {
    int result = 0;
    // The stream is freed in the finally block even if loading throws. The loader's result code is
    // returned as is.
    TElFileStream stream = new TElFileStream(fileName, 66);
    try {
      result = loadKeyFromStreamAuto(stream, password, 0);
    }
    finally {
      Object[] streamRef = {stream};
      SBUtils.freeAndNil(streamRef);
    }
    return result;
  }

  public final int loadKeyFromStreamNET(InputStream stream, String password, int count) {
    int result = -1;
    return result;
  }

  public final int loadKeyFromStreamNET(TElStream stream, String password, int count) {
    int result = -1;
    return result;
  }

  public final void readCertificate() {
    SBRandom.sbRndSeed(SBUtils.emptyArray());

    // Offset and size are reset before parsing, so a failed parse never leaves the previous
    // certificate's values in place.
    FCertificateOffset = 0;
    FCertificateSize = 0;
    setBelongsTo(0);
    readCertificateFromASN();
  }

  public final void readCertificateFromASN() {
    $SBX509$$_fpc_nestedvars$147 nested = new $SBX509$$_fpc_nestedvars$147();
    nested.$self = this;

    TElASN1ConstrainedTag tag = null;
    int tagSize = 0;

    tag = TElASN1ConstrainedTag.createInstance();
    try {
      // Parse exactly one top-level tag from the first FAllSize bytes of FPData. A return of -1
      // means the bytes do not form a complete tag.
      tagSize = tag.loadFromBufferSingle(nested.$self.FPData, 0, nested.$self.FAllSize);

      if (tagSize == -1) {
        throw new EElCertificateError(20493, "Invalid certificate data");
      }

      // Shrink FAllSize and FPData to the parsed tag, so that any bytes after the certificate are
      // dropped before parsing continues.
      nested.$self.FAllSize = tagSize;
      nested.$self.FPData = (byte[])ArrayHelper.setLength(nested.$self.FPData, new byte[tagSize], false, true);

      // 48 = constructed SEQUENCE, 3 = BIT STRING
      if ((tag.getCount() < 1) || !tag.getField(0).checkType((byte)48, true)) {
        throw new EElCertificateError(20493, "Invalid certificate data");
      }
      // The outer SEQUENCE must hold exactly three children, in this order: the TBS SEQUENCE, the
      // signature algorithm SEQUENCE and the signature BIT STRING. Any other shape is rejected
      // before the children are cast.
      if ((((TElASN1ConstrainedTag)tag.getField(0)).getCount() != 3) || !((TElASN1ConstrainedTag)tag.getField(0)).getField(0).checkType((byte)48, true) || !((TElASN1ConstrainedTag)tag.getField(0)).getField(1).checkType((byte)48, true) || !((TElASN1ConstrainedTag)tag.getField(0)).getField(2).checkType((byte)3, false)) {
        throw new EElCertificateError(20493, "Invalid certificate data");
      }

      // The TBS part is read before the signature algorithm, and both are read before
      // setupKeyMaterial, which runs last.
      $readCertificateFromASN$598$readTBSCertificate(nested, (TElASN1ConstrainedTag)((TElASN1ConstrainedTag)tag.getField(0)).getField(0));
      $readCertificateFromASN$598$readSignatureAlgorithmIdentifier(nested, (TElASN1ConstrainedTag)((TElASN1ConstrainedTag)tag.getField(0)).getField(1));

      TElASN1SimpleTag signatureTag = (TElASN1SimpleTag)((TElASN1ConstrainedTag)tag.getField(0)).getField(2);
      byte[] content = signatureTag.getContent();
      if (content != null && content.length > 0) {
        // The first byte of DER BIT STRING content is the unused-bits count, so it is skipped. For
        // example, 257 content bytes give a 256-byte signature. If the content is empty,
        // FSignatureValue keeps its previous value.
        nested.$self.FSignatureValue = SBBufferUtils.cloneArray(content, 1, (content != null ? content.length : 0) - 1);
      }

      nested.$self.setupKeyMaterial();
    }
    finally {
      // The tag is freed whether parsing succeeds or throws.
      Object[] tagRef = {tag};
      SBUtils.freeAndNil(tagRef);
    }
  }


  public final boolean sameCertificate(TElX509Certificate cert) {
    boolean result = false;
    // Two certificates match only if they have equal FCertificateSize and the first
    // FCertificateSize bytes of FPData are identical. A null argument gives false.
    if ((cert != null) && (cert.FCertificateSize == FCertificateSize) && SBBufferUtils.compareMem(FPData, 0, cert.FPData, 0, FCertificateSize)) {
      return true;
    }

    return result;
  }

  public final int saveKeyToBufferNET(byte[][] buffer, int[] size) {
    int result = -1;
    return result;
  }

  /**
   * Format codes are 1 to 5. Any other value writes nothing and returns -1, but the file has still
   * been opened by then.
   */
  public final int saveKeyToFile(String fileName, String password, int format) {
    try {
      int result = -1;

      TElFileStream stream = null;
      stream = new TElFileStream(fileName, 65);
      try {
        switch (format) {
          case 1:
                try {
                  saveKeyToStream( stream);
                  result = 0;
                }
                catch (Exception oe) {
                  // The exception is rethrown only when the default handler returns true.
                  // Otherwise it is swallowed and the result stays -1.
                  if (SBBaseClasses.defaultExceptionHandler(oe, getInternalObjectID())) {
                    throw oe;
                  }
                }
                break;
          case 2:
                try {
                  saveKeyToStreamPEM( stream, password);
                  result = 0;
                }
                catch (Exception oe) {
                  if (SBBaseClasses.defaultExceptionHandler(oe, getInternalObjectID())) {
                    throw oe;
                  }
                }
                break;
          case 3:
                // For formats 3 to 5, the called routine's own result code is returned unchanged.
                result = saveToStreamPFX( stream, password);
                break;
          case 4:
                result = saveKeyToStreamPVK( stream, password, true);
                break;
          case 5:
                result = saveKeyToStreamNET( stream, password);
                break;
        }
      }
      finally {
        Object[] streamRef = {stream};
        SBUtils.freeAndNil(streamRef);
      }

      return result;
    }
    catch (Throwable undeclared) {
      throw rethrow$(undeclared);
    }
  }

  public final int saveKeyToStreamNET(OutputStream stream, String password) {
    int result = -1;
    return result;
  }

  public final int saveKeyToStreamNET(TElStream stream, String password) {
    int result = -1;
    return result;
  }

  /**
   * Format codes are 1 to 4. An unknown code returns -1 after the file has been opened.
   */
  public final int saveToFile(String fileName, String password, int format) {
    try {
      int result = -1;

      TElFileStream stream = null;
      stream = new TElFileStream(fileName, 65);
      try {
        switch (format) {
          case 1:
                try {
                  saveToStream( stream);
                  result = 0;
                }
                catch (Exception oe) {
                  if (SBBaseClasses.defaultExceptionHandler(oe, getInternalObjectID())) {
                    throw oe;
                  }
                }
                break;
          case 2:
                try {
                  saveToStreamPEM( stream, password);
                  result = 0;
                }
                catch (Exception oe) {
                  if (SBBaseClasses.defaultExceptionHandler(oe, getInternalObjectID())) {
                    throw oe;
                  }
                }
                break;
          case 3:
                result = saveToStreamPFX( stream, password);
                break;
          case 4:
                result = saveToStreamSPC( stream);
                break;
        }
      }
      finally {
        Object[] streamRef = {stream};
        SBUtils.freeAndNil(streamRef);
      }

      return result;
    }
    catch (Throwable undeclared) {
      throw rethrow$(undeclared);
    }
  }

  public void setBelongsTo(int aBelongsTo) {
    FBelongsTo = aBelongsTo;
  }

  public void setCAAvailable(boolean aCAAvailable) {
    FCAAvailable = aCAAvailable;
  }

  public void setCertStorage(TElBaseCertStorage aCertStorage) {
    FCertStorage = aCertStorage;
  }

  public void setChain(TElX509CertificateChain chain) {
    FChain = chain;
  }

  public void setCheckFormatOnly(boolean check) {
    FCheckFormatOnly = check;
  }

  public void setCryptoProvider(TElCustomCryptoProvider aCryptoProvider) {
    FCryptoProvider = aCryptoProvider;
  }

  public void setCryptoProviderManager(TElCustomCryptoProviderManager aCryptoProviderManager) {
    FCryptoProviderManager = aCryptoProviderManager;
  }

  public void setExportKey(boolean aExportKey) {
    FExportKey = aExportKey;
  }

  public final void setFriendlyName(String aValue) {
    FFriendlyName = aValue;
  }

  public void setIgnoreVersion(boolean Value) {
    FIgnoreVersion = Value;
  }

  public final void setKeyMaterial(TElPublicKeyMaterial keyPair) {
    // The old material is freed before the new one is cloned. A null keyPair therefore throws only
    // after the old material is gone.
    if (FKeyMaterial != null) {
      Object[] materialRef = {FKeyMaterial};
      SBUtils.freeAndNil(materialRef);
      FKeyMaterial = (TElPublicKeyMaterial)materialRef[0];
    }
    // The certificate keeps its own clone and never holds the caller's object.
    FKeyMaterial = (TElPublicKeyMaterial)keyPair.clone();
    if (FKeyMaterial instanceof TElRSAKeyMaterial) {
      ((TElRSAKeyMaterial)FKeyMaterial).setRawPublicKey(true);
    }

    // The encoded public key bytes are cleared, so that bytes from the previous key are not kept
    // alongside the new material.
    FtbsCertificate.getSubjectPublicKeyInfo().FRawData = SBUtils.emptyArray();
    FtbsCertificate.getSubjectPublicKeyInfo().FAlgorithm = TElAlgorithmIdentifier.createByAlgorithm(TElAlgorithmIdentifier.class, FKeyMaterial.getAlgorithm());
    // For EC keys, the algorithm identifier is replaced by one that carries the key's curve
    // parameters.
    if (FKeyMaterial instanceof TElECKeyMaterial) {
      TElECAlgorithmIdentifier identifier = new TElECAlgorithmIdentifier();
      try {
        ((TElECKeyMaterial)FKeyMaterial).saveParameters(identifier);
        FtbsCertificate.getSubjectPublicKeyInfo().FAlgorithm.assign(identifier);
      }
      finally {
        Object[] identifierRef = {identifier};
        SBUtils.freeAndNil(identifierRef);
      }
    }
  }

  public void setPKCS11Handle(long handle) {
    FPKCS11Handle = handle;
  }

  public void setPKCS11Label(String label) {
    FPKCS11Label = label;
  }

  public final void setPKCS11ObjectID(byte[] id) {
    FPKCS11ObjectID = SBBufferUtils.cloneArray(id);
  }

  public void setReportErrorOnPartialLoad(boolean aReportErrorOnPartialLoad) {
    FReportErrorOnPartialLoad = aReportErrorOnPartialLoad;
  }

  public void setSaveECParameters(boolean value) {
    FSaveECParameters = value;
  }

  public void setSerialNumber(byte[] value) {
    byte[] alocValue = SBBufferUtils.cloneArray(value);
    FtbsCertificate.FSerialNumber = alocValue;
  }

  public void setSource(short value) {
    FSource = value;
  }

  public void setStorageName(String value) {
    FStorageName = value;
  }

  public void setStrictMode(boolean aMode) {
    FStrictMode = aMode;
  }

  public void setUseUTF8(boolean Value) {
    FUseUTF8 = Value;
  }

  public final void setValidFrom(Date value) {
    // The current validity is copied, only one bound is changed, and the result is written back.
    // This keeps NotAfter unchanged.
    TValidity validity = new TValidity();
    FtbsCertificate.getValidity().fpcDeepCopy(validity);
    validity.NotBefore = value;
    FtbsCertificate.setValidity(validity);
  }

  public final void setValidTo(Date value) {
    // Same copy-and-write-back as setValidFrom, so NotBefore is kept.
    TValidity validity = new TValidity();
    FtbsCertificate.getValidity().fpcDeepCopy(validity);
    validity.NotAfter = value;
    FtbsCertificate.setValidity(validity);
  }

  public final void setVersion(byte value) {
    FtbsCertificate.FVersion = (byte)(value & 0xff);
  }

}
