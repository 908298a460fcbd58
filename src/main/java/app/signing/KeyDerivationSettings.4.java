package app.signing;

import java.io.InputStream;
import obnorix.Base.SBRandom;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBSymmetricCrypto;
import obnorix.Base.TElDHKeyMaterial;
import obnorix.Base.TElDSAKeyMaterial;
import obnorix.Base.TElECKeyMaterial;
import obnorix.Base.TElEdDSAKeyMaterial;
import obnorix.Base.TElElGamalKeyMaterial;
import obnorix.Base.TElGOST2001KeyMaterial;
import obnorix.Base.TElGOST94KeyMaterial;
import obnorix.Base.TElHMACKeyMaterial;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElPublicKeyMaterial;
import obnorix.Base.TElRSAKeyMaterial;
import obnorix.Base.TElSRPKeyMaterial;
import obnorix.Base.TElStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TElSymmetricKeyMaterial;
import obnorix.Base.TElTempFileStream;
import obnorix.Base.TSBKeyDerivationAlgorithm;

public final class KeyDerivationSettings extends ConfigPropertyHandler {
    public KeyMaterialRecord key;
    public CertificateRecord certificate;
    public int deriveIterations;
    public TSBKeyDerivationAlgorithm derivationAlgorithm;
    public int hmacAlgorithm;
    public int argon2MemoryCost;
    public int argon2Parallelism;
    public String tempPath;
    public KeyMaterialRecord defaultKey;
    public CertificateRecord defaultCertificate;
    public final TElStringList valueList;

    public final void reset() {
        defaultKey.clear();
        // key points back at the cleared defaultKey. The other settings take the library's global
        // defaults as they are at the time of the call.
        key = defaultKey;
        certificate = null;
        valueList.clear();
        // The Argon2 values are copied from the library globals, which deriveKey later overrides
        // for the duration of its call.
        deriveIterations = SBSymmetricCrypto.G_DefDeriveKeyIterations;
        derivationAlgorithm = TSBKeyDerivationAlgorithm.kdaPKCS5v2;
        hmacAlgorithm = 29441;
        argon2MemoryCost = SBSymmetricCrypto.G_Argon2MemoryCost;
        argon2Parallelism = SBSymmetricCrypto.G_Argon2Parallelism;
    }

    public final void exportKeyToCertificate() {
        if (this.key != null && this.key.key != null) {
            // The key is checked first, so if both the key and the certificate are missing, the
            // error reported is "No key provided".
            if (this.certificate == null || this.certificate.certificate == null || this.certificate.certificate.getKeyMaterial() == null) {
                ValueUtils.throwHexError(1048578, "No certificate provided");
                throw null;
            }
            try {
                // The key is copied into the certificate's existing key material, not swapped for
                // a new object.
                this.certificate.certificate.getKeyMaterial().assign(this.key.key);
                return;
            } catch (Exception e) {
                CodeUtils.throwWithMessage(e, "Failed to export a key");
                throw null;
            }
        }
        ValueUtils.throwHexError(1048578, "No key provided");
        throw null;
    }

    public final String getDerivationAlgorithmName() {
        TSBKeyDerivationAlgorithm algorithm = this.derivationAlgorithm;
        if (algorithm != null) {
            // Any null or unlisted algorithm falls through to "Unknown".
            if (algorithm == TSBKeyDerivationAlgorithm.kdaPKCS5v2) {
                return "PKCS5";
            }
            if (algorithm == TSBKeyDerivationAlgorithm.kdaBCrypt) {
                return "BCrypt";
            }
            if (algorithm == TSBKeyDerivationAlgorithm.kdaSCrypt) {
                return "SCrypt";
            }
            if (algorithm == TSBKeyDerivationAlgorithm.kdaArgon2d) {
                return "Argon2d";
            }
            if (algorithm == TSBKeyDerivationAlgorithm.kdaArgon2i) {
                return "Argon2i";
            }
            if (algorithm == TSBKeyDerivationAlgorithm.kdaArgon2id) {
                return "Argon2id";
            }
        }
        return "Unknown";
    }

    @Override
    public final void initialize() throws ClassNotFoundException {
        // The base initialization runs before the keys are set up.
        super.initialize();
        initializeKeys();
    }

    public final void deriveKey(int keyBits, String password, String salt) {
        try {
            // A null key is redirected to defaultKey before any material is stored into it.
            if (key == null) {
                key = defaultKey;
            }
            // a "hex:" prefix marks a hex-encoded salt
            byte[] saltBytes;
            // The prefix counts only at index 0. "hex:0A0B" gives the two bytes 0x0A, 0x0B, while
            // "salthex:0A" is used as plain UTF-8 text.
            if (ValueUtils.indexOf(salt, "hex:") == 0) {
                saltBytes = ValueUtils.hexToBytes(ValueUtils.substring(4, salt));
            } else {
                saltBytes = SBStrUtils.strToUTF8(salt);
            }
            TElSymmetricKeyMaterial material = new TElSymmetricKeyMaterial(null);
            try {
                TSBKeyDerivationAlgorithm algorithm = this.derivationAlgorithm;
                if (algorithm == TSBKeyDerivationAlgorithm.kdaPKCS5v2) {
                    material.deriveKey(keyBits, password, saltBytes, deriveIterations, hmacAlgorithm);
                } else {
                    // Argon2 settings are global; swap in ours for the call and restore them afterwards
                    int savedMemoryCost = SBSymmetricCrypto.G_Argon2MemoryCost;
                    int savedParallelism = SBSymmetricCrypto.G_Argon2Parallelism;
                    SBSymmetricCrypto.G_Argon2MemoryCost = this.argon2MemoryCost;
                    SBSymmetricCrypto.G_Argon2Parallelism = argon2Parallelism;
                    try {
                        // Every algorithm other than PKCS5v2 goes through this path, and
                        // deriveIterations and hmacAlgorithm are passed along here as well.
                        material.setKey(TElSymmetricKeyMaterial.deriveKeyMaterial(keyBits, password, saltBytes, deriveIterations, algorithm, hmacAlgorithm));
                    } finally {
                        SBSymmetricCrypto.G_Argon2MemoryCost = savedMemoryCost;
                        SBSymmetricCrypto.G_Argon2Parallelism = savedParallelism;
                    }
                }
                // The key is replaced only after derivation succeeds, so a failed derivation
                // leaves the previous key material in place.
                key.setKeyMaterial(material);
            } catch (Exception e) {
                CodeUtils.throwWithMessage(e, "Failed to generate a key");
                throw null;
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    public final void importKey(int flags, String keyFormat, String keyPassword, byte[] keyData) {
        JwkLoader jwkLoader = new JwkLoader();
        jwkLoader.password = keyPassword;
        jwkLoader.keyStore = this;
        // The key data is treated as UTF-8 text before being handed to the JWK loader.
        String keyString = SBStrUtils.utf8ToStr(keyData);
        // A symmetric algorithm name is checked before the public-key lookup, so it takes
        // precedence.
        if (CryptoMappings.symmetricAlgorithmIdFromName(keyFormat) != 32767) {
            jwkLoader.loadSymmetricKey(keyString);
            return;
        }
        int keyAlgorithmId = CryptoMappings.keyAlgorithmIdFromName(keyFormat);
        if (keyAlgorithmId == 29697) {
            jwkLoader.loadRsaKey(keyString, flags);
        } else if (keyAlgorithmId == 29701 || keyAlgorithmId == 29702 || keyAlgorithmId == 29705) {
            jwkLoader.loadEcKey(keyString, flags);
        } else if (!SBStrUtils.stringIsEmpty(keyFormat)) {
            ValueUtils.throwHexError(1048580, "Unsupported key algorithm");
            throw null;
        } else {
            // no algorithm given: try RSA, then EC, then a symmetric key
            boolean canLoadKey;
            // canLoadKey is set true only when the RSA attempt threw, so true here means "RSA
            // failed, try EC next".
            try {
                jwkLoader.loadRsaKey(keyString, flags);
                canLoadKey = false;
            } catch (Throwable th) {
                canLoadKey = true;
            }
            if (canLoadKey) {
                // Stays true only if the EC attempt throws, which sends control on to the
                // symmetric attempt.
                boolean canLoadKey2 = true;
                try {
                    jwkLoader.loadEcKey(keyString, flags);
                    canLoadKey2 = false;
                } catch (Throwable th2) {
                }
                if (canLoadKey2) {
                    try {
                        jwkLoader.loadSymmetricKey(keyString);
                    } catch (Throwable th3) {
                        // Only the last attempt's failure is reported; the RSA and EC errors are
                        // dropped.
                        ValueUtils.throwHexError(1048580, "Invalid key data");
                        throw null;
                    }
                }
            }
        }
    }

    public final void loadRsaKey(int keyOwner, String password, byte[] keyData) {
        try {
            TElRSAKeyMaterial material = new TElRSAKeyMaterial(null);
            loadParameters(material);
            // A null or empty password triggers the prompt, even when only the public part will
            // end up being loaded.
            material.setPassphrase(password == null || password.length() <= 0 ? promptPassword("Read password for key file") : password);
            // keyOwner 2 loads the secret key only, and its failure propagates. Owner 1 loads the
            // public key only. Any other value tries the secret key first and then the public key.
            if (keyOwner == 2) {
                material.loadSecret(keyData, 0, keyData != null ? keyData.length : 0);
            } else {
                boolean loaded = false;
                if (keyOwner != 1) {
                    try {
                        material.loadSecret(keyData, 0, keyData != null ? keyData.length : 0);
                        loaded = true;
                    } catch (Throwable th) {
                    }
                }
                if (!loaded) {
                    try {
                        material.loadPublic(keyData, 0, keyData != null ? keyData.length : 0);
                    } catch (Throwable th) {
                        // retry with the other public key encoding
                        material.setRawPublicKey(!material.getRawPublicKey());
                        material.loadPublic(keyData, 0, keyData != null ? keyData.length : 0);
                    }
                }
            }
            // The key material is installed only after a load succeeds.
            if (key == null) {
                key = defaultKey;
            }
            key.setKeyMaterial(material);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    public final void importKeyFromStream(InputStream stream, int keyOwner, String keyAlgorithm, String curve, String keyFormat, int keyLocation, String keyLabel) {
        try {
            TElStream tempStream;
            // A null or empty tempPath buffers the data in memory. Otherwise it is buffered in a
            // temp file under that path.
            if (ValueUtils.isNullOrEmpty(this.tempPath)) {
                tempStream = new TElMemoryStream(stream);
            } else {
                tempStream = new TElTempFileStream(this.tempPath, stream);
            }
            byte[] keyData;
            try {
                keyData = SBStreams.streamReadAllFromCurrentPosition(tempStream);
            } finally {
                // The buffer stream is closed even if reading fails. Data is read from the
                // stream's current position, not from its start.
                tempStream.close();
            }
            importKey(keyData, keyOwner, keyAlgorithm, curve, keyFormat, keyLocation, keyLabel);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    @Override
    public final void setProperty(String propertyName, String value) {
        // Property names are matched case-insensitively. Unrecognised names are passed on to the
        // base handler.
        if (ValueUtils.equalsIgnoreCaseNullable(propertyName, "DeriveIterations")) {
            try {
                // The parsed long is narrowed to its low 32 bits, so 4294967297 becomes 1. The
                // same applies to both Argon2 settings.
                this.deriveIterations = (int) ValueUtils.parseLongValue(value);
            } catch (Throwable e) {
                ValueUtils.throwFormatted("Invalid Int32 value (%s)", new Object[]{value});
                throw null;
            }
        } else if (ValueUtils.equalsIgnoreCaseNullable(propertyName, "DerivationAlgorithm")) {
            setDerivationAlgorithm(value);
        } else if (ValueUtils.equalsIgnoreCaseNullable(propertyName, "HMACAlgorithm")) {
            // The name is not validated here. Whatever digestIdFromName returns is stored as it
            // is.
            this.hmacAlgorithm = CryptoMappings.digestIdFromName(value);
        } else if (ValueUtils.equalsIgnoreCaseNullable(propertyName, "Argon2MemoryCost")) {
            try {
                this.argon2MemoryCost = (int) ValueUtils.parseLongValue(value);
            } catch (Throwable e2) {
                ValueUtils.throwFormatted("Invalid Int32 value (%s)", new Object[]{value});
                throw null;
            }
        } else if (ValueUtils.equalsIgnoreCaseNullable(propertyName, "Argon2Parallelism")) {
            try {
                this.argon2Parallelism = (int) ValueUtils.parseLongValue(value);
            } catch (Throwable e3) {
                ValueUtils.throwFormatted("Invalid Int32 value (%s)", new Object[]{value});
                throw null;
            }
        } else if (ValueUtils.equalsIgnoreCaseNullable(propertyName, "TempPath")) {
            this.tempPath = value;
        } else {
            super.setProperty(propertyName, value);
        }
    }

    public final void generateKey(String keyAlgorithm, String curve, String keyFormat, int keyLength) {
        try {
            if (this.key == null) {
                this.key = this.defaultKey;
            }
            int cryptoId = CryptoMappings.symmetricAlgorithmIdFromName(keyAlgorithm);
            if (cryptoId != 32767) {
                // This local shadows the field. The result is stored through this.key.
                TElSymmetricKeyMaterial key = new TElSymmetricKeyMaterial(null);
                loadParameters(key);
                try {
                    key.setAlgorithm(cryptoId);
                    key.generate(keyLength);
                    this.key.setKeyMaterial(key);
                } catch (Exception e) {
                    CodeUtils.throwWithMessage(e, "Failed to generate a key");
                    throw null;
                }
            } else {
                // Lookup order is symmetric cipher, then public-key algorithm, then digest name,
                // then hash name. 32767 is the value each lookup is compared against as no match.
                int keyAlgorithmId = CryptoMappings.keyAlgorithmIdFromName(keyAlgorithm);
                if (keyAlgorithmId == 32767) {
                    int digestAlgorithmId = CryptoMappings.digestIdFromName(keyAlgorithm);
                    if (digestAlgorithmId == 32767) {
                        digestAlgorithmId = CryptoMappings.hashIdFromName(keyAlgorithm);
                    }
                    if (digestAlgorithmId == 32767) {
                        ValueUtils.throwHexError(1048580, "Unsupported key algorithm");
                        throw null;
                    }
                    TElHMACKeyMaterial key2 = new TElHMACKeyMaterial(null);
                    loadParameters(key2);
                    try {
                        // The HMAC key is a fresh buffer of keyLength entries filled with random
                        // bytes.
                        byte[] keyValue = ValueUtils.resizeBytes(keyLength, (byte[]) null);
                        SBRandom.sbRndGenerate(keyValue, 0, keyValue != null ? keyValue.length : 0);
                        key2.setKey(keyValue);
                        this.key.setKeyMaterial(key2);
                    } catch (Exception e2) {
                        CodeUtils.throwWithMessage(e2, "Failed to generate a key");
                        throw null;
                    }
                } else {
                    TElPublicKeyMaterial publicKey;
                    switch (keyAlgorithmId) {
                        case 29697:
                            publicKey = new TElRSAKeyMaterial(null);
                            break;
                        case 29698:
                            publicKey = new TElDSAKeyMaterial(null);
                            break;
                        case 29699:
                            publicKey = new TElElGamalKeyMaterial(null);
                            break;
                        case 29700:
                            publicKey = new TElGOST94KeyMaterial(null);
                            break;
                        case 29701:
                        case 29702:
                        case 29705:
                            TElECKeyMaterial ecKey = new TElECKeyMaterial(null);
                            publicKey = ecKey;
                            // The curve name is read only for the EC ids and is ignored for every
                            // other algorithm.
                            ecKey.setCurve(CryptoMappings.keyAlgorithmTableIdByName(curve));
                            break;
                        case 29703:
                            publicKey = new TElDHKeyMaterial(null);
                            break;
                        case 29704:
                            publicKey = new TElSRPKeyMaterial(null);
                            break;
                        case 29706:
                            publicKey = new TElGOST2001KeyMaterial(null);
                            break;
                        case 29707:
                            publicKey = new TElEdDSAKeyMaterial(null);
                            break;
                        default:
                            publicKey = null;
                            break;
                    }
                    loadParameters(publicKey);
                    try {
                        publicKey.generate(keyLength);
                        this.key.setKeyMaterial(publicKey);
                    } catch (Exception e3) {
                        CodeUtils.throwWithMessage(e3, "Failed to generate a key");
                        throw null;
                    }
                }
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    public final void importKey(String keyAlgorithm, String curve, byte[] keyData, String keyFormat, String password, int keyOwner) {
        int keyAlgorithmId = CryptoMappings.keyAlgorithmIdFromName(keyAlgorithm);
        if (keyAlgorithmId == 29697) {
            loadRsaKey(keyOwner, password, keyData);
        } else if (keyAlgorithmId == 29698) {
            loadDsaKey(keyOwner, password, keyData);
        } else if (keyAlgorithmId == 29707) {
            loadEdDsaKey(keyOwner, password, keyData);
        } else if (keyAlgorithmId == 29702 || keyAlgorithmId == 29701) {
            // These two ids go through importKeyFromBytes, which also receives the curve.
            importKeyFromBytes(keyData, curve, keyOwner, password);
        } else {
            if (!SBStrUtils.stringIsEmpty(keyAlgorithm)) {
                ValueUtils.throwHexError(1048580, "Unsupported key algorithm");
                throw null;
            }
            // no algorithm given: try RSA, then DSA
            boolean loaded = false;
            try {
                loadRsaKey(keyOwner, password, keyData);
                loaded = true;
            } catch (Throwable e) {
            }
            // Only the DSA failure is reported when both attempts fail.
            if (!loaded) {
                try {
                    loadDsaKey(keyOwner, password, keyData);
                } catch (Throwable e) {
                    ValueUtils.throwHexError(1048580, "Invalid key data");
                    throw null;
                }
            }
        }
    }
}
