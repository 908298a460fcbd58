/*
 * Holds a key material object together with its key ID, subject, algorithm name and storage type,
 * and derives raw key bytes and an algorithm name from the key's concrete type. Both
 * setKeyMaterial and copyFrom begin by calling reset, then store a duplicate of the supplied key.
 * The key subject is not copied when storageType equals "cloudhsm", compared case-insensitively.
 */
package app.signing;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.TElHMACKeyMaterial;
import obnorix.Base.TElKeyMaterial;
import obnorix.Base.TElPublicKeyMaterial;
import obnorix.Base.TElSymmetricKeyMaterial;

public final class KeyMaterialRecord extends CloneableState {
  public TElKeyMaterial key;
  public byte[] keyId;
  public byte[] keySubject;
  public String algorithmName;
  public String storageType;

  @Override
  public final CloneableState newInstance() {
    return new KeyMaterialRecord();
  }

  public final void reset() {
    key = null;
    // Clears to empty arrays rather than null; storageType is deliberately left unchanged.
    keyId = ValueUtils.resizeBytes(0, null);
    keySubject = ValueUtils.resizeBytes(0, null);
    algorithmName = "";
  }

  public final byte[] getKeyBytes() {
    TElKeyMaterial keyMaterial = key;

    if (keyMaterial instanceof TElSymmetricKeyMaterial) {
      return ((TElSymmetricKeyMaterial) keyMaterial).getKey();
    } else if (keyMaterial instanceof TElHMACKeyMaterial) {
      return ((TElHMACKeyMaterial) keyMaterial).getKey();
    } else if (keyMaterial instanceof TElPublicKeyMaterial) {
      // Secret-bearing public-key material exports its secret part, otherwise only the public
      // part.
      if (((TElPublicKeyMaterial) keyMaterial).getSecretKey())
        return ((TElPublicKeyMaterial) key).saveSecret();
      else
        return ((TElPublicKeyMaterial) key).savePublic();
    }

    // A null key or an unrecognised material type yields an empty array.
    return ValueUtils.resizeBytes(0, null);
  }

  @Override
  public final void copyFrom(CloneableState record) {
    if (!(record instanceof KeyMaterialRecord))
      ValueUtils.throwInvalidObjectType();

    KeyMaterialRecord rec = (KeyMaterialRecord) record;

    reset();

    // Assigned before setKeyMaterial so its "cloudhsm" subject check sees the source's storage
    // type, which the reset inside setKeyMaterial keeps.
    storageType = rec.storageType;

    if (rec.key != null)
      setKeyMaterial(rec.key);

    // Overwrites the ID setKeyMaterial took from the key, so the source record's own ID wins.
    keyId = ValueUtils.cloneBytes(rec.keyId);

    if (!SBStrUtils.stringEquals(storageType, "cloudhsm", true))
      keySubject = ValueUtils.cloneBytes(rec.keySubject);

    algorithmName = rec.algorithmName;
  }

  public final void setKeyMaterial(TElKeyMaterial keyMaterial) {
    reset();

    if (keyMaterial instanceof TElHMACKeyMaterial) {
      // HMAC keys are rebuilt from their raw key rather than cloned
      key = new TElHMACKeyMaterial(null);
      ((TElHMACKeyMaterial) key).setKey(((TElHMACKeyMaterial) keyMaterial).getKey());
    } else {
      Object copy = keyMaterial.clone();
      // If clone returns something other than key material, key stays null.
      key = copy instanceof TElKeyMaterial ? (TElKeyMaterial) copy : null;
    }

    // Read from the supplied object, not from the duplicate stored in key.
    keyId = SBBufferUtils.cloneArray(keyMaterial.getKeyID());

    if (!SBStrUtils.stringEquals(storageType, "cloudhsm", true))
      keySubject = SBBufferUtils.cloneArray(keyMaterial.getKeySubject());
  }

  public KeyMaterialRecord() {
    super();

    reset();
  }

  public final String getAlgorithmName() {
    TElKeyMaterial keyMaterial = key;

    if (keyMaterial instanceof TElSymmetricKeyMaterial)
      return CryptoMappings.symmetricAlgorithmNameFromId(((TElSymmetricKeyMaterial) keyMaterial).getAlgorithm());
    else if (keyMaterial instanceof TElPublicKeyMaterial)
      return CryptoMappings.keyAlgorithmNameFromId(((TElPublicKeyMaterial) keyMaterial).getAlgorithm());
    else if (keyMaterial instanceof TElHMACKeyMaterial) {
      String result = CryptoMappings.digestAlgorithmNameFromId(((TElHMACKeyMaterial) keyMaterial).getAlgorithm());

      // When the digest lookup gives "Unknown" in any case, or an empty string, the HMAC algorithm
      // ID is looked up as a hash algorithm instead.
      if (SBStrUtils.stringEquals(result, "Unknown", true) || SBStrUtils.stringIsEmpty(result))
        result = CryptoMappings.hashAlgorithmNameFromId(((TElHMACKeyMaterial) keyMaterial).getAlgorithm());

      return result;
    } else
      return algorithmName;
  }

  public final boolean hasPublicKey() {
    // False for any key that is not public-key material, including null.
    return ((key instanceof TElPublicKeyMaterial) && ((TElPublicKeyMaterial) key).getPublicKey());
  }

  public final boolean hasSecretKey() {
    return ((key instanceof TElPublicKeyMaterial) && ((TElPublicKeyMaterial) key).getSecretKey());
  }

  public final TElKeyMaterial getKeyMaterial() {
    return key;
  }

}
