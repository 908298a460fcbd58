/*
 * Manages one SSH key held in a KeyHolder: it loads the key from a file, stream or byte array,
 * generates a new one, or rebuilds it from the active key material, and writes it out to a file,
 * stream or byte array in a chosen format. The loaded key's certificate and key material can be
 * copied into the owned certificateStore and keyMaterialStore, and the active fields then point at
 * those copies. Most operations need keyWrapper to be set first, by a load, generate or import
 * call, and throw otherwise. An exception from the underlying load, import or generate call clears
 * it again. The tempPath property chooses between in-memory and temp-file buffering for stream
 * I/O.
 */
package app.signing;

import java.io.InputStream;
import java.io.OutputStream;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStream;
import obnorix.Base.TElTempFileStream;
import obnorix.Base.TSBEOLMarker;
import obnorix.Base.TSBInteger;
import obnorix.SSH.SBSSHKeyStorage;
import obnorix.SSH.TSBSSHKeyFormat;

public final class SshKeyManager extends ConfigPropertyHandler {
  /**
   * Owned target for applyCertificate; the same object is overwritten in place on every call
   * rather than replaced.
   */
  public final CertificateSpec certificateStore;
  /**
   * Either null or the very object in certificateStore; reset sets it back to null without
   * clearing the store's contents.
   */
  public CertificateSpec activeCertificateStore;
  /**
   * Receives material in applyKeyMaterial and is what importKey reads, through
   * activeKeyMaterialStore.
   */
  public KeyMaterialRecord keyMaterialStore;
  /**
   * Null until applyKeyMaterial succeeds; importKey refuses to run while this is null or its key
   * is null.
   */
  public KeyMaterialRecord activeKeyMaterialStore;
  /**
   * Null means no key, which the export methods, applyCertificate and applyKeyMaterial reject with
   * error 0x100002; load, import and generate create a holder on demand.
   */
  public KeyHolder keyWrapper;
  /**
   * Empty selects TElMemoryStream for the stream methods; any other value is handed to
   * TElTempFileStream as its path.
   */
  public String tempPath;

  public SshKeyManager(Object B, Object C) {
    super(B, C);
    this.certificateStore = new CertificateSpec();
    this.activeCertificateStore = null;
    this.keyMaterialStore = new KeyMaterialRecord();
    this.activeKeyMaterialStore = null;
    this.keyWrapper = null;
    // Runs last so a new instance starts in the same state reset leaves: no key, no active stores,
    // empty temp path.
    this.reset();
  }

  @Override
  public void reset5() throws ClassNotFoundException {
    // Parent state is reset before this class's own fields.
    super.reset5();
    this.reset();
  }

  /**
   * Drops references only; the owned stores keep their last contents until the next apply call
   * overwrites them.
   */
  public void reset() {
    if (this.keyWrapper != null) {
      this.keyWrapper = null;
    }

    if (this.activeCertificateStore != null) {
      this.activeCertificateStore = null;
    }

    if (this.activeKeyMaterialStore != null) {
      this.activeKeyMaterialStore = null;
    }

    // Empty rather than null, so stream I/O takes the in-memory path by default.
    this.tempPath = "";
  }

  public KeyHolder getKeyWrapper() {
    return this.keyWrapper;
  }

  public void applyCertificate() {
    if (this.keyWrapper == null)
      throw ValueUtils.throwHexError(0x100002, "No key provided");

    if (this.keyWrapper.sshKey.getCertificate() == null) {
      throw ValueUtils.throwHexError(0x100002, "No key certificate has been provided");
    }

    // The owned store is filled in place, so any code holding certificateStore sees the new
    // certificate.
    this.certificateStore.copyFrom(this.keyWrapper.sshKey.getCertificate(), true);
    this.activeCertificateStore = this.certificateStore;
  }

  public void applyKeyMaterial() {
    if (this.keyWrapper == null)
      throw ValueUtils.throwHexError(0x100002, "No key provided");

    // The key's own material is preferred; the certificate's embedded material is the fallback.
    // For example, a holder with only a certificate still yields material, while a holder with
    // neither throws.
    if (this.keyWrapper.sshKey.getKeyMaterial() != null) {
      this.keyMaterialStore.setKeyMaterial(this.keyWrapper.sshKey.getKeyMaterial());
      this.activeKeyMaterialStore = this.keyMaterialStore;
    } else if (this.keyWrapper.sshKey.getCertificate() != null && this.keyWrapper.sshKey.getCertificate().getKeyMaterial() != null) {
      this.keyMaterialStore.setKeyMaterial(this.keyWrapper.sshKey.getCertificate().getKeyMaterial());
      this.activeKeyMaterialStore = this.keyMaterialStore;
    } else {
      throw ValueUtils.throwHexError(0x100002, "No key crypto key has been provided");
    }
  }

  public void importKey() {
    // Needs applyKeyMaterial to have run first, since only it sets activeKeyMaterialStore.
    if (this.activeKeyMaterialStore == null || this.activeKeyMaterialStore.key == null)
      throw ValueUtils.throwHexError(0x100002, "No key provided");

    int storeFmt;
    // A secret part gives store format 2, otherwise a public part gives 1. The same hasSecretKey
    // test below picks loadPrivateKey or loadPublicKey, so the exported bytes and the loader
    // match.
    if (this.activeKeyMaterialStore.hasSecretKey()) {
      storeFmt = 2;
    } else if (this.activeKeyMaterialStore.hasPublicKey()) {
      storeFmt = 1;
    } else {
      throw ValueUtils.throwHexError(0x100002, "Invalid key type");
    }

    if (this.keyWrapper == null) {
      this.keyWrapper = new KeyHolder();
    }

    // The active material is copied into the fresh settings' defaultKey, and the export is taken
    // from that copy rather than from the active store directly.
    KeyDerivationSettings settings = new KeyDerivationSettings(null, null);

    if (this.activeKeyMaterialStore != settings.key) {
      if (this.activeKeyMaterialStore == null) {
        settings.defaultKey = new KeyMaterialRecord();
        settings.key = null;
      } else {
        settings.defaultKey.copyFrom(this.activeKeyMaterialStore);
        settings.key = settings.defaultKey;
      }
    }

    // The exported bytes are immediately reloaded into the holder below; the empty string matches
    // the empty password given to loadPrivateKey.
    byte[] keyBytes = settings.exportKey(3, storeFmt, "");

    int rc;
    try {
      if (this.activeKeyMaterialStore.hasSecretKey()) {
        // A null array is passed with length 0.
        rc = this.keyWrapper.sshKey.loadPrivateKey(keyBytes, (keyBytes != null) ? keyBytes.length : 0, "");
      } else {
        rc = this.keyWrapper.sshKey.loadPublicKey(keyBytes, (keyBytes != null) ? keyBytes.length : 0);
      }
    }
    catch (Exception E) {
      // Only an exception clears the holder; a non-zero return code throws "Invalid key" and
      // leaves keyWrapper set.
      this.keyWrapper = null;
      throw CodeUtils.throwWithMessage(E, "Failed to import key");
    }

    if (rc != 0) {
      throw ValueUtils.throwHexError(0x100002, "Invalid key");
    }
  }

  public void exportKeyToFile(int keyFormat, String filePath, String pass, boolean isPrivate) {
    if (this.keyWrapper == null)
      throw ValueUtils.throwHexError(0x100002, "No key provided");

    // Saving the current format makes the override temporary: the finally block restores it even
    // when the key kind is missing or saving fails.
    TSBSSHKeyFormat prevFmt = this.keyWrapper.sshKey.getKeyFormat();

    // -1 keeps the holder's current format; any other value is mapped through
    // SshCodes.keyFormatOf.
    if (keyFormat != -1) {
      this.keyWrapper.sshKey.setKeyFormat(SshCodes.keyFormatOf(keyFormat));
    }

    this.keyWrapper.sshKey.setPreserveLoadedKeyParams(true);

    try {
      int rc;
      if (isPrivate) {
        // Each branch checks that the needed key part exists before saving, and puts the save
        // return code into the message.
        if (!this.keyWrapper.sshKey.getIsPrivate()) throw ValueUtils.throwHexError(0x2100001, "No SSH private key");
        rc = this.keyWrapper.sshKey.savePrivateKey(filePath, pass);
        if (rc != 0) throw ValueUtils.throwFormattedIndexError(0x2100001, "Failed to export ssh key: %d", rc);
      } else {
        if (!this.keyWrapper.sshKey.getIsPublic()) throw ValueUtils.throwHexError(0x2100001, "No SSH public key");
        // Public keys are written with CRLF line endings; pass is not used on this path.
        rc = this.keyWrapper.sshKey.savePublicKey(filePath, TSBEOLMarker.emCRLF);
        if (rc != 0) throw ValueUtils.throwFormattedIndexError(0x2100001, "Failed to export ssh key: %d", rc);
      }
    } finally {
      this.keyWrapper.sshKey.setKeyFormat(prevFmt);
    }
  }

  /**
   * Same rules as exportKeyToFile, but the output goes through a TElStream wrapped around the
   * caller's stream.
   */
  public void exportKeyToStream(OutputStream stream, int keyFormat, boolean isPrivate, String pass) {
    if (this.keyWrapper == null)
      throw ValueUtils.throwHexError(0x100002, "No key provided");

    TSBSSHKeyFormat prevFormat = this.keyWrapper.sshKey.getKeyFormat();

    if (keyFormat != -1) {
      this.keyWrapper.sshKey.setKeyFormat(SshCodes.keyFormatOf(keyFormat));
    }

    this.keyWrapper.sshKey.setPreserveLoadedKeyParams(true);

    try {
      if (isPrivate) {
        if (!this.keyWrapper.sshKey.getIsPrivate())
          throw ValueUtils.throwHexError(0x2100001, "No SSH private key");

        TElStream inputStream;
        // Empty tempPath buffers in memory; otherwise the temp-file stream at tempPath is used.
        if (SBStrUtils.stringIsEmpty(this.tempPath)) {
          inputStream = new TElMemoryStream(null, stream);
        } else {
          inputStream = new TElTempFileStream(this.tempPath, stream);
        }

                try {
                    int rc;

                    rc = this.keyWrapper.sshKey.savePrivateKey(inputStream, pass);
                    if (rc != 0) {
                        throw ValueUtils.throwFormattedIndexError(0x2100001, "Failed to export ssh key: %d", rc);
                    }
                } finally {
                    // The wrapper is closed on success and failure alike, before the outer finally
                    // restores the key format.
                    inputStream.close();
                }
            } else {
                if (!this.keyWrapper.sshKey.getIsPublic())
                    throw ValueUtils.throwHexError(0x2100001, "No SSH public key");

                TElStream inputStream;
                if (SBStrUtils.stringIsEmpty(this.tempPath)) {
                    inputStream = new TElMemoryStream(null, stream);
                } else {
                    inputStream = new TElTempFileStream(this.tempPath, stream);
                }

                try {
                    int rc;

                    rc = this.keyWrapper.sshKey.savePublicKey(inputStream, TSBEOLMarker.emCRLF);
                    if (rc != 0) {
                        throw ValueUtils.throwFormattedIndexError(0x2100001, "Failed to export ssh key: %d", rc);
                    }
                } finally {
                    inputStream.close();
                }
            }
        } finally {
            this.keyWrapper.sshKey.setKeyFormat(prevFormat);
        }
    }

  /**
   * The stream is wrapped once and rewound to 0 before each attempt, since a failed private-key
   * parse may already have read from it.
   */
  public void loadKeyFromStream(InputStream stream, String pass) {
    if (this.keyWrapper == null) {
      this.keyWrapper = new KeyHolder();
    }

    TElStream streamPtr;
    if (SBStrUtils.stringIsEmpty(this.tempPath)) {
      streamPtr = new TElMemoryStream(stream);
    } else {
      streamPtr = new TElTempFileStream(this.tempPath, stream);
    }

    try {
      try {
        SBStreams.setStreamPosition(streamPtr, 0L);
        // Any failure of the private attempt, thrown or a non-zero code, falls through to the
        // public attempt.
        if (this.keyWrapper.sshKey.loadPrivateKey(streamPtr, pass) == 0) {
          return;
        }
      } catch (Throwable ignore) {
      }

      try {
        SBStreams.setStreamPosition(streamPtr, 0L);

        int rc;
        rc = this.keyWrapper.sshKey.loadPublicKey(streamPtr);
        if (rc != 0) {
          // The loader's return code becomes the error code.
          throw ValueUtils.throwHexError(rc, "Failed to load key");
        }
      }
      catch (Exception E) {
        // Clearing the holder means later exports report "No key provided" instead of using
        // whatever the failed load left behind.
        this.keyWrapper = null;
        throw CodeUtils.throwWithMessage(E, "Failed to load key");
      }
    }
    finally {
      // Also runs on the early return after a successful private load.
      streamPtr.close();
    }
  }

  /**
   * Same private-then-public order as loadKeyFromStream, with the path passed straight to the
   * loaders.
   */
  public void loadKeyFromFile(String filePath, String pass) {
    if (this.keyWrapper == null) {
      this.keyWrapper = new KeyHolder();
    }

    try {
      if (this.keyWrapper.sshKey.loadPrivateKey(filePath, pass) == 0) {
        return;
      }
    } catch (Throwable ignore) {
    }

    try {
      int rc = this.keyWrapper.sshKey.loadPublicKey(filePath);
      if (rc != 0) {
        throw ValueUtils.throwHexError(rc, "Failed to load key");
      }
    }
    catch (Exception E) {
      this.keyWrapper = null;
      throw CodeUtils.throwWithMessage(E, "Failed to load key");
    }
  }

  /**
   * Uses a two-pass save: one call reports the needed size, the next fills a buffer of that size.
   */
  public byte[] exportKeyToBytes(int keyFormat, String pass, boolean isPrivate) {
    if (this.keyWrapper == null)
      throw ValueUtils.throwHexError(0x100002, "No key provided");

    TSBInteger sizePtr = new TSBInteger();
    byte[] keyBytes = null;
    TSBSSHKeyFormat prevFormat = this.keyWrapper.sshKey.getKeyFormat();

    if (keyFormat != -1) {
      this.keyWrapper.sshKey.setKeyFormat(SshCodes.keyFormatOf(keyFormat));
    }

    this.keyWrapper.sshKey.setPreserveLoadedKeyParams(true);

    try {
      int rc;
      if (isPrivate) {
        if (!this.keyWrapper.sshKey.getIsPrivate())
          throw ValueUtils.throwHexError(0x2100001, "No SSH private key");

        sizePtr.value = 0;
        // A null buffer asks only for the size in sizePtr; this call's return code is not checked.
        this.keyWrapper.sshKey.savePrivateKey(null, sizePtr, pass);
        keyBytes = ValueUtils.resizeBytes(sizePtr.value, keyBytes);

        // On return sizePtr holds the length actually written, which may be less than the buffer.
        rc = this.keyWrapper.sshKey.savePrivateKey(keyBytes, sizePtr, pass);
        if (rc != 0) {
          throw ValueUtils.throwFormattedIndexError(0x2100001, "Failed to export ssh key: %d", rc);
        }

        // Trims to the written length; for example, a 1700-byte buffer with 1675 bytes written
        // comes back as 1675 bytes.
        keyBytes = ValueUtils.resizeBytes(sizePtr.value, keyBytes);
      } else {
        if (!this.keyWrapper.sshKey.getIsPublic())
          throw ValueUtils.throwHexError(0x2100001, "No SSH public key");

        sizePtr.value = 0;
        this.keyWrapper.sshKey.savePublicKey(null, sizePtr, TSBEOLMarker.emCRLF);
        keyBytes = ValueUtils.resizeBytes(sizePtr.value, keyBytes);

        rc = this.keyWrapper.sshKey.savePublicKey(keyBytes, sizePtr, TSBEOLMarker.emCRLF);
        if (rc != 0) {
          throw ValueUtils.throwFormattedIndexError(0x2100001, "Failed to export ssh key: %d", rc);
        }

        keyBytes = ValueUtils.resizeBytes(sizePtr.value, keyBytes);
      }
    } finally {
      this.keyWrapper.sshKey.setKeyFormat(prevFormat);
    }

    return keyBytes;
  }

  /**
   * Same order as loadKeyFromFile; a null array is passed with length 0.
   */
  public void loadKeyFromBytes(byte[] keyBytes, String pass) {
    if (this.keyWrapper == null) {
      this.keyWrapper = new KeyHolder();
    }

    try {
      if (this.keyWrapper.sshKey.loadPrivateKey(keyBytes, (keyBytes != null) ? keyBytes.length : 0, pass) == 0) {
        return;
      }
    } catch (Throwable ignore) {
    }

    try {
      int rc;
      rc = this.keyWrapper.sshKey.loadPublicKey(keyBytes, (keyBytes != null) ? keyBytes.length : 0);
      if (rc != 0) {
        throw ValueUtils.throwHexError(rc, "Failed to load key");
      }
    }
    catch (Exception E) {
      this.keyWrapper = null;
      throw CodeUtils.throwWithMessage(E, "Failed to load key");
    }
  }

  public void generateKey(String algName, String curveName, String keyLenStr, int ver) {
    // 0xFFFF marks "no name matched" and is rejected just below.
    int algorithm = 0xFFFF;
    int curve = 0;

    // Each algorithm accepts its numeric code as text or one of several names; ECDSA matches by
    // prefix, so "ecdsa-sha2-nistp384" gives 2.
    if (SBStrUtils.stringEquals(algName, Integer.toString(0), true) || SBStrUtils.stringEquals(algName, "RSA", true) || SBStrUtils.stringEquals(algName, "ssh-rsa", true)
            || SBStrUtils.stringEquals(algName, "rsa-sha2-256", true) || SBStrUtils.stringEquals(algName, "rsa-sha2-512", true)) algorithm = 0;
    else if (SBStrUtils.stringEquals(algName, Integer.toString(1), true) || SBStrUtils.stringEquals(algName, "DSS", true)
            || SBStrUtils.stringEquals(algName, "DSA", true) || SBStrUtils.stringEquals(algName, "ssh-dss", true)) algorithm = 1;
    else if (SBStrUtils.stringEquals(algName, Integer.toString(2), true) || SBStrUtils.stringEquals(algName, "ECDSA", true)
            || SBStrUtils.stringStartsWith(algName, "ecdsa-", true)) algorithm = 2;
    else if (SBStrUtils.stringEquals(algName, Integer.toString(3), true) || SBStrUtils.stringEquals(algName, "EDDSA", true)
            || SBStrUtils.stringEquals(algName, "ssh-ed25519", true) || SBStrUtils.stringEquals(algName, "ssh-ed448", true)) algorithm = 3;

    if (algorithm == 0xFFFF)
      throw ValueUtils.throwHexError(0x100001, "Unsupported key algorithm");

    if (this.keyWrapper == null) {
      this.keyWrapper = new KeyHolder();
    }

    // Each curve accepts its code as text or a name with or without an underscore, so "NISTP384"
    // and "1" both give 1. Anything unmatched, including an empty name, gives 0x7FFF.
    if (SBStrUtils.stringEquals(curveName, Integer.toString(0), true) || SBStrUtils.stringEquals(curveName, "NIST_P256", true)
            || SBStrUtils.stringEquals(curveName, "NISTP256", true)) curve = 0; 
    else if (SBStrUtils.stringEquals(curveName, Integer.toString(1), true) || SBStrUtils.stringEquals(curveName, "NIST_P384", true)
            || SBStrUtils.stringEquals(curveName, "NISTP384", true)) curve = 1;
    else if (SBStrUtils.stringEquals(curveName, Integer.toString(2), true) || SBStrUtils.stringEquals(curveName, "NIST_P521", true)
            || SBStrUtils.stringEquals(curveName, "NISTP521", true)) curve = 2;
    else if (SBStrUtils.stringEquals(curveName, Integer.toString(3), true) || SBStrUtils.stringEquals(curveName, "NIST_K163", true)
            || SBStrUtils.stringEquals(curveName, "NISTK163", true)) curve = 3;
    else if (SBStrUtils.stringEquals(curveName, Integer.toString(4), true) || SBStrUtils.stringEquals(curveName, "NIST_P192", true)
            || SBStrUtils.stringEquals(curveName, "NISTP192", true)) curve = 4;
    else if (SBStrUtils.stringEquals(curveName, Integer.toString(5), true) || SBStrUtils.stringEquals(curveName, "NIST_P224", true)
            || SBStrUtils.stringEquals(curveName, "NISTP224", true)) curve = 5;
    else if (SBStrUtils.stringEquals(curveName, Integer.toString(6), true) || SBStrUtils.stringEquals(curveName, "NIST_K233", true)
            || SBStrUtils.stringEquals(curveName, "NISTK233", true)) curve = 6;
    else if (SBStrUtils.stringEquals(curveName, Integer.toString(7), true) || SBStrUtils.stringEquals(curveName, "NIST_B233", true)
            || SBStrUtils.stringEquals(curveName, "NISTB233", true)) curve = 7;
    else if (SBStrUtils.stringEquals(curveName, Integer.toString(8), true) || SBStrUtils.stringEquals(curveName, "NIST_K283", true)
            || SBStrUtils.stringEquals(curveName, "NISTK283", true)) curve = 8;
    else if (SBStrUtils.stringEquals(curveName, Integer.toString(9), true) || SBStrUtils.stringEquals(curveName, "NIST_K409", true)
            || SBStrUtils.stringEquals(curveName, "NISTK409", true)) curve = 9;
    else if (SBStrUtils.stringEquals(curveName, Integer.toString(10), true) || SBStrUtils.stringEquals(curveName, "NIST_B409", true)
            || SBStrUtils.stringEquals(curveName, "NISTB409", true)) curve = 10;
    else if (SBStrUtils.stringEquals(curveName, Integer.toString(11), true) || SBStrUtils.stringEquals(curveName, "NIST_K571", true)
            || SBStrUtils.stringEquals(curveName, "NISTK571", true)) curve = 11;
    else if (SBStrUtils.stringEquals(curveName, Integer.toString(12), true) || SBStrUtils.stringEquals(curveName, "CURVE_25519", true)
            || SBStrUtils.stringEquals(curveName, "CURVE25519", true)) curve = 12;
    else if (SBStrUtils.stringEquals(curveName, Integer.toString(13), true) || SBStrUtils.stringEquals(curveName, "CURVE_448", true)
            || SBStrUtils.stringEquals(curveName, "CURVE448", true)) curve = 13;
    else curve = 0x7FFF;

    switch (algorithm) {
      case 0:
      case 1:
        try {
          // RSA and DSA ignore the curve and pass ver through.
          this.keyWrapper.sshKey.generate(algorithm, ver);
          break;
        }
        catch (Exception E) {
          this.keyWrapper = null;
          throw CodeUtils.throwWithMessage(E, "Failed to generate key");
        }
      case 2:
        // An empty curve name falls back to generate(algorithm, ver); a recognised curve goes to
        // generateEC; a non-empty unrecognised name fails.
        if (SBStrUtils.stringIsEmpty(curveName) || curve != 0x7FFF) {
          try {
            if (curve != 0x7FFF) {
              this.keyWrapper.sshKey.generateEC(curve);
            } else {
              this.keyWrapper.sshKey.generate(algorithm, ver);
            }
          } catch (Exception E) {
            this.keyWrapper = null;
            throw CodeUtils.throwWithMessage(E, "Failed to generate key");
          }
        } else {
          throw ValueUtils.throwHexError(0x100001, "Unsupported curve");
        }
        break;
      case 3:
        // EdDSA needs an explicit curve, and only codes 12 and 13 are accepted.
        if (SBStrUtils.stringIsEmpty(curveName)) {
          throw ValueUtils.throwHexError(0x100001, "Curve is not set");
        }
        if (curve != 12 && curve != 13) {
          throw ValueUtils.throwHexError(0x100001, "Unsupported curve");
        }
        try {
          this.keyWrapper.sshKey.generateEdDSA(curve);
        }
        catch (Exception E) {
          this.keyWrapper = null;
          throw CodeUtils.throwWithMessage(E, "Failed to generate key");
        }
      default:
        break;
    }
  }

  @Override
  public void setProperty(String name, String propertyValue) {
    // Property names are compared through equalsIgnoreCaseNullable; unknown names go to the parent
    // class.
    if (ValueUtils.equalsIgnoreCaseNullable(name, "TempPath")) {
      this.tempPath = propertyValue;
    } else if (ValueUtils.equalsIgnoreCaseNullable(name, "DuplicatePublicKeyInOpenSSHEdDSA")) {
      // Writes a static field of SBSSHKeyStorage, so the value applies to every instance, not just
      // this manager.
      SBSSHKeyStorage.G_DuplicatePublicKeyInOpenSSHEdDSA = TypeConverter.parseBoolean(propertyValue);
    } else if (ValueUtils.equalsIgnoreCaseNullable(name, "HashAlgorithm")) {
      if (this.keyWrapper != null) {
        // Applies to the current holder only; with no key the value is dropped.
        this.keyWrapper.sshKey.setHashAlgorithm(CryptoMappings.hashIdFromName(propertyValue));
      }
    } else {
      super.setProperty(name, propertyValue);
    }
  }

  @Override
  public String getProperty(String name) {
    if (ValueUtils.equalsIgnoreCaseNullable(name, "TempPath")) {
      return this.tempPath;
    }

    if (ValueUtils.equalsIgnoreCaseNullable(name, "DuplicatePublicKeyInOpenSSHEdDSA")) {
      // Reported as the text "True" or "False".
      return SBSSHKeyStorage.G_DuplicatePublicKeyInOpenSSHEdDSA ? "True" : "False";
    }

    if (ValueUtils.equalsIgnoreCaseNullable(name, "HashAlgorithm")) {
      // Null when no key is held.
      return (this.keyWrapper == null) ? null : CryptoMappings.algorithmNameFromId(this.keyWrapper.sshKey.getHashAlgorithm());
    }

    return super.getProperty(name);
  }
}
