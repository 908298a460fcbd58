package app.signing;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBSymmetricCrypto;
import obnorix.Base.TElDHKeyMaterial;
import obnorix.Base.TElDSAKeyMaterial;
import obnorix.Base.TElECKeyMaterial;
import obnorix.Base.TElEdDSAKeyMaterial;
import obnorix.Base.TElElGamalKeyMaterial;
import obnorix.Base.TElGOST2001KeyMaterial;
import obnorix.Base.TElGOST94KeyMaterial;
import obnorix.Base.TElHMACKeyMaterial;
import obnorix.Base.TElKeyMaterial;
import obnorix.Base.TElPublicKeyMaterial;
import obnorix.Base.TElRSAKeyMaterial;
import obnorix.Base.TElSRPKeyMaterial;
import obnorix.Base.TElStringList;
import obnorix.Base.TElSymmetricKeyMaterial;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TSBKeyDerivationAlgorithm;

public final class KeyDerivationSettings extends ConfigPropertyHandler {
    /**
     * May be null. importCertificateKey points it at internalKey when it is unset.
     */
    public KeyMaterialRecord key;

    public CertificateSpec certificateSpec;

    /**
     * These key derivation settings are restored to library defaults by reset.
     */
    public int keyDerivationIterations;
    public TSBKeyDerivationAlgorithm keyDerivationAlgorithm;
    public int hashAlgorithm;
    public int argon2MemoryCost;
    public int argon2Parallelism;
    public String keyDerivationSalt;

    /**
     * Owned by this object. reset clears it in place instead of replacing it.
     */
    public KeyMaterialRecord internalKey;

    /**
     * Owned by this object. reset clears it in place while certificateSpec itself is set to null.
     */
    public CertificateSpec internalCertificateSpec;

    // Key parameters stored as "name=hex" while no key material is loaded
    public final TElStringList pendingParameters;

    /**
     * Without loaded key material, the parameter is queued as "name=hex" in pendingParameters for
     * loadParameters to apply later. Otherwise it is routed by the material's type, and every
     * accepted value goes through SBBufferUtils.cloneArray before reaching the setter.
     */
    public final void setParameter(String name, byte[] value) {
        if (key == null || key.keyMaterial == null) {
            TElStringList elStringList = pendingParameters;
            // A null name is queued as "=" plus the hex, which loadParameters reads back as an
            // empty name.
            String prefix = name != null ? name.concat("=") : "=";
            // A null value is encoded with length 0 rather than having its length read.
            String hex = ValueUtils.toHex(value, value != null ? value.length : 0);
            elStringList.add(prefix != null ? prefix.concat(hex) : hex);
            return;
        }

        TElKeyMaterial material = key.keyMaterial;

        // Only the public key subtypes listed below accept parameters. Any other public key type
        // ends in "Unsupported key type", and so does any material that is not public, symmetric
        // or HMAC.
        if (material instanceof TElPublicKeyMaterial) {
            if (material instanceof TElRSAKeyMaterial) {
                // RSA has no accepted parameter names here, so every call throws 0x00100004.
                ValueUtils.throwHexError(0x00100004, "Unsupported key parameter");
            } else if (material instanceof TElDSAKeyMaterial) {
                // DSA accepts P, Q, G, Y and X. Any other name throws 0x00100004.
                if (SBStrUtils.stringEquals(name, "P", true)) {
                    ((TElDSAKeyMaterial) key.keyMaterial).setP(SBBufferUtils.cloneArray(value));
                } else if (SBStrUtils.stringEquals(name, "Q", true)) {
                    ((TElDSAKeyMaterial) key.keyMaterial).setQ(SBBufferUtils.cloneArray(value));
                } else if (SBStrUtils.stringEquals(name, "G", true)) {
                    ((TElDSAKeyMaterial) key.keyMaterial).setG(SBBufferUtils.cloneArray(value));
                } else if (SBStrUtils.stringEquals(name, "Y", true)) {
                    ((TElDSAKeyMaterial) key.keyMaterial).setY(SBBufferUtils.cloneArray(value));
                } else if (SBStrUtils.stringEquals(name, "X", true)) {
                    ((TElDSAKeyMaterial) key.keyMaterial).setX(SBBufferUtils.cloneArray(value));
                } else {
                    ValueUtils.throwHexError(0x00100004, "Unsupported key parameter");
                }
            } else if (material instanceof TElECKeyMaterial) {
                // Names are tested in this order and the first match wins, so "Q", "QX" and "QY"
                // each reach their own setter.
                if (SBStrUtils.stringEquals(name, "D", true)) {
                    ((TElECKeyMaterial) key.keyMaterial).setD(SBBufferUtils.cloneArray(value));
                } else if (SBStrUtils.stringEquals(name, "N", true)) {
                    ((TElECKeyMaterial) key.keyMaterial).setN(SBBufferUtils.cloneArray(value));
                } else if (SBStrUtils.stringEquals(name, "A", true)) {
                    ((TElECKeyMaterial) key.keyMaterial).setA(SBBufferUtils.cloneArray(value));
                } else if (SBStrUtils.stringEquals(name, "B", true)) {
                    ((TElECKeyMaterial) key.keyMaterial).setB(SBBufferUtils.cloneArray(value));
                } else if (SBStrUtils.stringEquals(name, "X", true)) {
                    ((TElECKeyMaterial) key.keyMaterial).setX(SBBufferUtils.cloneArray(value));
                } else if (SBStrUtils.stringEquals(name, "Y", true)) {
                    ((TElECKeyMaterial) key.keyMaterial).setY(SBBufferUtils.cloneArray(value));
                } else if (SBStrUtils.stringEquals(name, "Q", true)) {
                    ((TElECKeyMaterial) key.keyMaterial).setQ(SBBufferUtils.cloneArray(value));
                } else if (SBStrUtils.stringEquals(name, "QX", true)) {
                    ((TElECKeyMaterial) key.keyMaterial).setQX(SBBufferUtils.cloneArray(value));
                } else if (SBStrUtils.stringEquals(name, "QY", true)) {
                    ((TElECKeyMaterial) key.keyMaterial).setQY(SBBufferUtils.cloneArray(value));
                } else if (SBStrUtils.stringEquals(name, "Base", true)) {
                    ((TElECKeyMaterial) key.keyMaterial).setBase(SBBufferUtils.cloneArray(value));
                } else if (SBStrUtils.stringEquals(name, "P", true)) {
                    ((TElECKeyMaterial) key.keyMaterial).setP(SBBufferUtils.cloneArray(value));
                } else if (SBStrUtils.stringEquals(name, "CurveOID", true)) {
                    ((TElECKeyMaterial) key.keyMaterial).setCurveOID(SBBufferUtils.cloneArray(value));
                } else if (SBStrUtils.stringEquals(name, "Seed", true)) {
                    ((TElECKeyMaterial) key.keyMaterial).setSeed(SBBufferUtils.cloneArray(value));
                } else {
                    ValueUtils.throwHexError(0x00100004, "Unsupported key parameter");
                }
            } else if (material instanceof TElDHKeyMaterial) {
                // DH accepts P, G, X, Y and PeerY. Any other name throws 0x00100004.
                if (SBStrUtils.stringEquals(name, "P", true)) {
                    ((TElDHKeyMaterial) key.keyMaterial).setP(SBBufferUtils.cloneArray(value));
                } else if (SBStrUtils.stringEquals(name, "G", true)) {
                    ((TElDHKeyMaterial) key.keyMaterial).setG(SBBufferUtils.cloneArray(value));
                } else if (SBStrUtils.stringEquals(name, "X", true)) {
                    ((TElDHKeyMaterial) key.keyMaterial).setX(SBBufferUtils.cloneArray(value));
                } else if (SBStrUtils.stringEquals(name, "Y", true)) {
                    ((TElDHKeyMaterial) key.keyMaterial).setY(SBBufferUtils.cloneArray(value));
                } else if (SBStrUtils.stringEquals(name, "PeerY", true)) {
                    ((TElDHKeyMaterial) key.keyMaterial).setPeerY(SBBufferUtils.cloneArray(value));
                } else {
                    ValueUtils.throwHexError(0x00100004, "Unsupported key parameter");
                }
            } else if (material instanceof TElElGamalKeyMaterial) {
                // ElGamal accepts P, G, X and Y.
                if (SBStrUtils.stringEquals(name, "P", true)) {
                    ((TElElGamalKeyMaterial) key.keyMaterial).setP(SBBufferUtils.cloneArray(value));
                } else if (SBStrUtils.stringEquals(name, "G", true)) {
                    ((TElElGamalKeyMaterial) key.keyMaterial).setG(SBBufferUtils.cloneArray(value));
                } else if (SBStrUtils.stringEquals(name, "X", true)) {
                    ((TElElGamalKeyMaterial) key.keyMaterial).setX(SBBufferUtils.cloneArray(value));
                } else if (SBStrUtils.stringEquals(name, "Y", true)) {
                    ((TElElGamalKeyMaterial) key.keyMaterial).setY(SBBufferUtils.cloneArray(value));
                } else {
                    ValueUtils.throwHexError(0x00100004, "Unsupported key parameter");
                }
            } else if (material instanceof TElSRPKeyMaterial) {
                // SRP accepts no parameters either, whatever the name.
                ValueUtils.throwHexError(0x00100004, "Unsupported key parameter");
            } else if (material instanceof TElEdDSAKeyMaterial) {
                // EdDSA takes only its public and secret shares.
                if (SBStrUtils.stringEquals(name, "PublicShare", true)) {
                    ((TElEdDSAKeyMaterial) key.keyMaterial).setPublicShare(SBBufferUtils.cloneArray(value));
                } else if (SBStrUtils.stringEquals(name, "SecretShare", true)) {
                    ((TElEdDSAKeyMaterial) key.keyMaterial).setSecretShare(SBBufferUtils.cloneArray(value));
                } else {
                    ValueUtils.throwHexError(0x00100004, "Unsupported key parameter");
                }
            } else if (material instanceof TElGOST94KeyMaterial) {
                // GOST 94 accepts Y, X and the three parameter-set names.
                if (SBStrUtils.stringEquals(name, "Y", true)) {
                    TElKeyMaterial current = key.keyMaterial;
                    TElGOST94KeyMaterial casted = (current instanceof TElGOST94KeyMaterial) ? (TElGOST94KeyMaterial) current : null;
                    casted.setY(SBBufferUtils.cloneArray(value));
                } else if (SBStrUtils.stringEquals(name, "X", true)) {
                    TElKeyMaterial current = key.keyMaterial;
                    TElGOST94KeyMaterial casted = (current instanceof TElGOST94KeyMaterial) ? (TElGOST94KeyMaterial) current : null;
                    casted.setX(SBBufferUtils.cloneArray(value));
                } else if (SBStrUtils.stringEquals(name, "ParamSet", true)) {
                    TElKeyMaterial current = key.keyMaterial;
                    TElGOST94KeyMaterial casted = (current instanceof TElGOST94KeyMaterial) ? (TElGOST94KeyMaterial) current : null;
                    casted.setParamSet(SBBufferUtils.cloneArray(value));
                } else if (SBStrUtils.stringEquals(name, "DigestParamSet", true)) {
                    TElKeyMaterial current = key.keyMaterial;
                    TElGOST94KeyMaterial casted = (current instanceof TElGOST94KeyMaterial) ? (TElGOST94KeyMaterial) current : null;
                    casted.setDigestParamSet(SBBufferUtils.cloneArray(value));
                } else if (SBStrUtils.stringEquals(name, "EncryptionParamSet", true)) {
                    TElKeyMaterial current = key.keyMaterial;
                    TElGOST94KeyMaterial casted = (current instanceof TElGOST94KeyMaterial) ? (TElGOST94KeyMaterial) current : null;
                    casted.setEncryptionParamSet(SBBufferUtils.cloneArray(value));
                } else {
                    ValueUtils.throwHexError(0x00100004, "Unsupported key parameter");
                }
            } else if (material instanceof TElGOST2001KeyMaterial) {
                // GOST 2001 accepts Q, D and the three parameter-set names.
                if (SBStrUtils.stringEquals(name, "Q", true)) {
                    TElKeyMaterial current = key.keyMaterial;
                    TElGOST2001KeyMaterial casted = (current instanceof TElGOST2001KeyMaterial) ? (TElGOST2001KeyMaterial) current : null;
                    casted.setQ(SBBufferUtils.cloneArray(value));
                } else if (SBStrUtils.stringEquals(name, "D", true)) {
                    TElKeyMaterial current = key.keyMaterial;
                    TElGOST2001KeyMaterial casted = (current instanceof TElGOST2001KeyMaterial) ? (TElGOST2001KeyMaterial) current : null;
                    casted.setD(SBBufferUtils.cloneArray(value));
                } else if (SBStrUtils.stringEquals(name, "ParamSet", true)) {
                    TElKeyMaterial current = key.keyMaterial;
                    TElGOST2001KeyMaterial casted = (current instanceof TElGOST2001KeyMaterial) ? (TElGOST2001KeyMaterial) current : null;
                    casted.setParamSet(SBBufferUtils.cloneArray(value));
                } else if (SBStrUtils.stringEquals(name, "DigestParamSet", true)) {
                    TElKeyMaterial current = key.keyMaterial;
                    TElGOST2001KeyMaterial casted = (current instanceof TElGOST2001KeyMaterial) ? (TElGOST2001KeyMaterial) current : null;
                    casted.setDigestParamSet(SBBufferUtils.cloneArray(value));
                } else if (SBStrUtils.stringEquals(name, "EncryptionParamSet", true)) {
                    TElKeyMaterial current = key.keyMaterial;
                    TElGOST2001KeyMaterial casted = (current instanceof TElGOST2001KeyMaterial) ? (TElGOST2001KeyMaterial) current : null;
                    casted.setEncryptionParamSet(SBBufferUtils.cloneArray(value));
                } else {
                    ValueUtils.throwHexError(0x00100004, "Unsupported key parameter");
                }
            } else {
                ValueUtils.throwHexError(0x00100002, "Unsupported key type");
            }
        } else if (material instanceof TElSymmetricKeyMaterial) {
            // Symmetric material accepts only IV.
            if (SBStrUtils.stringEquals(name, "IV", true)) {
                TElKeyMaterial current = key.keyMaterial;
                TElSymmetricKeyMaterial casted = (current instanceof TElSymmetricKeyMaterial) ? (TElSymmetricKeyMaterial) current : null;
                casted.setIV(SBBufferUtils.cloneArray(value));
            } else {
                ValueUtils.throwHexError(0x00100004, "Unsupported key parameter");
            }
        } else if (material instanceof TElHMACKeyMaterial) {
            // HMAC material accepts only Nonce.
            if (SBStrUtils.stringEquals(name, "Nonce", true)) {
                TElKeyMaterial current = key.keyMaterial;
                TElHMACKeyMaterial casted = (current instanceof TElHMACKeyMaterial) ? (TElHMACKeyMaterial) current : null;
                casted.setNonce(SBBufferUtils.cloneArray(value));
            } else {
                ValueUtils.throwHexError(0x00100004, "Unsupported key parameter");
            }
        } else {
            ValueUtils.throwHexError(0x00100002, "Unsupported key type");
        }
    }

    /**
     * Falls back to internalKey when no key is set. That assignment happens before the certificate
     * check, so key stays pointed at internalKey even when the check throws.
     */
    public final void importCertificateKey() {
        if (key == null) {
            key = internalKey;
        }

        TElX509Certificate certificate = certificateSpec != null ? certificateSpec.certificate : null;
        // A spec without a certificate and a certificate without key material are both reported as
        // "No certificate provided".
        if (certificate == null || certificate.getKeyMaterial() == null) {
            ValueUtils.throwHexError(0x00100002, "No certificate provided");
            return;
        }

        // Any failure from setKeyMaterial is reported through CodeUtils with the message "Failed
        // to import a key".
        try {
            key.setKeyMaterial(certificateSpec.certificate.getKeyMaterial());
        } catch (Exception e) {
            CodeUtils.throwWithMessage(e, "Failed to import a key");
        }
    }

    /**
     * The internal key and certificate objects are reset and kept, while the external references
     * are dropped. After this, key and certificateSpec are null until set again or until
     * importCertificateKey falls back to internalKey.
     */
    public final void reset() {
        internalKey.reset();
        key = null;
        internalCertificateSpec.reset();
        certificateSpec = null;
        pendingParameters.clear();
        // The iteration count and the Argon2 values are copied from the SBSymmetricCrypto globals
        // at the moment of the reset, so they follow whatever those globals hold then.
        keyDerivationIterations = SBSymmetricCrypto.G_DefDeriveKeyIterations;
        // Key derivation falls back to kdaPKCS5v2 after every reset.
        keyDerivationAlgorithm = TSBKeyDerivationAlgorithm.kdaPKCS5v2;
        hashAlgorithm = 0x00007301;
        argon2MemoryCost = SBSymmetricCrypto.G_Argon2MemoryCost;
        argon2Parallelism = SBSymmetricCrypto.G_Argon2Parallelism;
        // An empty salt is the reset state, not null.
        keyDerivationSalt = "";
    }

    /**
     * Applies queued "name=hex" entries to the given material. The list is not cleared here, so a
     * second call applies the same entries again.
     */
    public final void loadParameters(TElKeyMaterial keyMaterial) {
        try {
            int count = pendingParameters.getCount();
            for (int i = 0; i < count; ++i) {
                String text = pendingParameters.getString(i);
                int index = ValueUtils.indexOfString(text, "=");
                // Entries with no "=" are skipped silently, not reported.
                if (index < 0) {
                    continue;
                }

                String keyName = ValueUtils.substringRange(0, index, text);
                String keyValueHex = ValueUtils.substringFrom(index + 1, text);
                setKeyParameter(keyMaterial, keyName, keyValueHex, true);
            }
        } catch (Throwable thrown) {
            // Every Throwable from the loop, checked or not, leaves through rethrow, and the throw
            // tells the compiler this path ends here.
            throw rethrow(thrown);
        }
    }
}
