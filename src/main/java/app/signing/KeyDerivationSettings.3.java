package app.signing;

import java.io.OutputStream;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.TElDHKeyMaterial;
import obnorix.Base.TElDSAKeyMaterial;
import obnorix.Base.TElEdDSAKeyMaterial;
import obnorix.Base.TElGOST2001KeyMaterial;
import obnorix.Base.TElGOST94KeyMaterial;
import obnorix.Base.TElHMACKeyMaterial;
import obnorix.Base.TElJWKey;
import obnorix.Base.TElKeyMaterial;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElPublicKeyMaterial;
import obnorix.Base.TElRSAKeyMaterial;
import obnorix.Base.TElStream;
import obnorix.Base.TElSymmetricKeyMaterial;
import obnorix.Base.TElTempFileStream;

/**
 * Holds the key that exportKey writes and importKey2 fills. defaultKey stands in whenever key is
 * still null at import time.
 */
public final class KeyDerivationSettings extends ConfigPropertyHandler {
    public KeyMaterialRecord key;
    public String tempPath;
    public KeyMaterialRecord defaultKey;

    /**
     * Writes key in the given format: 4 for JSON Web Key, 3 for PEM, anything else for binary.
     * keyType 1 exports the public part, 2 the secret part, and any other value exports the secret
     * part only when no public key exists. Every exception thrown inside the try is rethrown with
     * an export message.
     */
    public final void exportKey(int format, OutputStream stream, int keyType, String password) {
        if (key == null || key.keyMaterial == null) {
            CommonUtils.throwHexError(0x100002, "No key provided");
            return;
        }

        boolean shallSecKey;

        switch (keyType) {
            case 1: // public key
                if (!key.hasPublicKey()) {
                    CommonUtils.throwHexError(0x100002, "No public key is available");
                    return;
                }
                shallSecKey = false;
                break;
            case 2: // secret key; symmetric and HMAC keys count as secret
                if (!key.hasSecretKey()) {
                    TElKeyMaterial keyMaterial = key.keyMaterial;
                    if (!(keyMaterial instanceof TElSymmetricKeyMaterial) && !(keyMaterial instanceof TElHMACKeyMaterial)) {
                        CommonUtils.throwHexError(0x100002, "No secret key is available");
                        return;
                    }
                }
                shallSecKey = true;
                break;
            default:
                // With no key type given, a key that has a public part always exports as public. A
                // key with no public part exports as secret.
                shallSecKey = !key.hasPublicKey();
                break;
        }

        try {
            // If tempPath is empty the JSON is buffered in memory, otherwise in a temp file under
            // tempPath. In both cases it is written through to stream.
            if (format == 4) { // JSON Web Key
                TElJWKey jwk = new TElJWKey(null);
                jwk.loadFromKeyMaterial(key.keyMaterial);
                TElStream innerStream;
                if (CommonUtils.isNullOrEmpty(tempPath)) {
                    innerStream = new TElMemoryStream(null, stream);
                } else {
                    innerStream = new TElTempFileStream(tempPath, stream);
                }

                try {
                    // A missing or empty password means a prompt for a secret export. For a public
                    // export it becomes null, so an empty string never reaches the serializer as a
                    // passphrase.
                    if (password == null
                            || password.length() <= 0) {
                        if (shallSecKey) {
                            password = promptPassword("Write password for JSON file");
                        } else {
                            password = null;
                        }
                    }

                    SBStreams.streamWrite(innerStream,
                            SBStrUtils.strToUTF8(jwk.saveToString(password, !shallSecKey, false)));
                } finally {
                    // Closed in finally, so the inner stream is released even when serialization
                    // or the write fails.
                    innerStream.close();
                }
            } else {
                if (format == 3) { // PEM
                    // The three PEM branches differ only in type. Each switches the shared key
                    // material to PEM for this write and turns PEM off afterwards, so a later
                    // binary export is not PEM-encoded.
                    if (key.keyMaterial instanceof TElRSAKeyMaterial) {
                        TElRSAKeyMaterial keyMaterial = (TElRSAKeyMaterial) key.keyMaterial;
                        try {
                            keyMaterial.setPEMEncode(true);
                            if (password == null
                                    || password.length() <= 0) {
                                if (shallSecKey) {
                                    password = promptPassword("Write password for PEM file");
                                } else {
                                    password = null;
                                }
                            }

                            // The passphrase is set on the shared key material even when it is
                            // null, so it replaces any passphrase set by an earlier export.
                            keyMaterial.setPassphrase(password);
                            if (shallSecKey) {
                                keyMaterial.saveSecret(stream);
                            } else {
                                keyMaterial.savePublic(stream);
                            }
                        } finally {
                            keyMaterial.setPEMEncode(false);
                        }
                    } else if (key.keyMaterial instanceof TElDSAKeyMaterial) {
                        TElDSAKeyMaterial keyMaterial = (TElDSAKeyMaterial) key.keyMaterial;
                        try {
                            keyMaterial.setPEMEncode(true);
                            if (password == null
                                    || password.length() <= 0) {
                                if (shallSecKey) {
                                    password = promptPassword("Write password for PEM file");
                                } else {
                                    password = null;
                                }
                            }

                            keyMaterial.setPassphrase(password);
                            if (shallSecKey) {
                                keyMaterial.saveSecret(stream);
                            } else {
                                keyMaterial.savePublic(stream);
                            }
                        } finally {
                            keyMaterial.setPEMEncode(false);
                        }
                    } else if (key.keyMaterial instanceof TElEdDSAKeyMaterial) {
                        TElEdDSAKeyMaterial keyMaterial = (TElEdDSAKeyMaterial) key.keyMaterial;
                        try {
                            keyMaterial.setPEMEncode(true);
                            // EdDSA also needs ASN encoding on for PEM output. Only the PEM flag
                            // is turned off again in the finally block.
                            keyMaterial.setASNEncode(true);
                            if (password == null
                                    || password.length() <= 0) {
                                if (shallSecKey) {
                                    password = promptPassword("Write password for PEM file");
                                } else {
                                    password = null;
                                }
                            }

                            keyMaterial.setPassphrase(password);
                            if (shallSecKey) {
                                keyMaterial.saveSecret(stream);
                            } else {
                                keyMaterial.savePublic(stream);
                            }
                        } finally {
                            keyMaterial.setPEMEncode(false);
                        }
                    } else {
                        // PEM is produced only for RSA, DSA and EdDSA keys. Symmetric and HMAC
                        // keys stop here.
                        CommonUtils.throwHexError(0x100004, "Unsupported key file format");
                    }
                } else {
                    // binary output: raw HMAC key, serialized symmetric key or DER-encoded key
                    if (key.keyMaterial instanceof TElHMACKeyMaterial) {
                        // An HMAC key is written as its raw key bytes, with no passphrase and no
                        // prompt, buffered the same way as the JSON output.
                        TElStream innerStream;
                        if (CommonUtils.isNullOrEmpty(tempPath)) {
                            innerStream = new TElMemoryStream(null, stream);
                        } else {
                            innerStream = new TElTempFileStream(tempPath, stream);
                        }

                        try {
                            SBStreams.streamWrite(innerStream, ((TElHMACKeyMaterial) key.keyMaterial).getKey());
                        } finally {
                            innerStream.close();
                        }
                    } else if (key.keyMaterial instanceof TElSymmetricKeyMaterial) {
                        ((TElSymmetricKeyMaterial) key.keyMaterial).save(stream);
                    } else {
                        // Reached only by asymmetric keys. The prompt comes before the type
                        // checks, so a secret export of any such key asks for a password.
                        if (password == null
                                || password.length() <= 0) {
                            if (shallSecKey) {
                                password = promptPassword("Write password for DER file");
                            } else {
                                password = null;
                            }
                        }

                        if (key.keyMaterial instanceof TElRSAKeyMaterial) {
                            TElRSAKeyMaterial keyMaterial = (TElRSAKeyMaterial) key.keyMaterial;
                            keyMaterial.setPassphrase(password);
                        } else if (key.keyMaterial instanceof TElDSAKeyMaterial) {
                            TElDSAKeyMaterial keyMaterial = (TElDSAKeyMaterial) key.keyMaterial;
                            keyMaterial.setPassphrase(password);
                        } else if (key.keyMaterial instanceof TElEdDSAKeyMaterial) {
                            TElEdDSAKeyMaterial keyMaterial = (TElEdDSAKeyMaterial) key.keyMaterial;
                            keyMaterial.setPassphrase(password);
                            // EdDSA binary output is forced to DER: PEM off, ASN on. These flags
                            // stay set after the export.
                            TElEdDSAKeyMaterial keyMaterial2 = (TElEdDSAKeyMaterial) key.keyMaterial;
                            keyMaterial2.setPEMEncode(false);
                            TElEdDSAKeyMaterial keyMaterial3 = (TElEdDSAKeyMaterial) key.keyMaterial;
                            keyMaterial3.setASNEncode(true);
                        }

                        // Key types other than RSA, DSA and EdDSA get no passphrase here. If the
                        // material is not a TElPublicKeyMaterial, the cast throws and the catch
                        // below rewraps the error.
                        if (shallSecKey) {
                            TElPublicKeyMaterial keyMaterial = (TElPublicKeyMaterial) key.keyMaterial;
                            keyMaterial.saveSecret(stream);
                        } else {
                            TElPublicKeyMaterial keyMaterial = (TElPublicKeyMaterial) key.keyMaterial;
                            keyMaterial.savePublic(stream);
                        }
                    }
                }
            }
        } catch (Exception e) {
            ExceptionUtils.throwWithMessage(e, "Failed to export a key");
        }
    }

    /**
     * Loads input as a key for the algorithm named by address. The name is looked up first as a
     * symmetric algorithm, then as a key algorithm, then as a digest or hash. An empty name means
     * each loader is tried in turn. name is passed only to the EC loader. When key is null,
     * defaultKey must not be null, or setKeyMaterial fails.
     */
    public final void importKey2(String address, String name, byte[] input, String cspName, String password, int keyType) {
        boolean loaded = false;
        // The order is RSA, EC, DSA, SRP, and the first loader that does not throw wins. Any
        // Throwable from a loader is swallowed, so only the final "Invalid key data" error reaches
        // the caller.
        if (SBStrUtils.stringIsEmpty(address)) {
            // no algorithm given: try each loader in turn
            try {
                loadRsaKey(keyType, password, input);
                loaded = true;
            } catch (Throwable e) {
            }

            if (!loaded) {
                try {
                    loadEcKey(input, name, keyType, password);
                    loaded = true;
                } catch (Throwable e2) {
                }
            }

            if (!loaded) {
                try {
                    loadDsaKey(keyType, password, input);
                    loaded = true;
                } catch (Throwable e3) {
                }
            }

            if (!loaded) {
                try {
                    loadSrpKey(input, keyType);
                    loaded = true;
                } catch (Throwable e4) {
                }
            }

            if (!loaded) {
                CommonUtils.throwHexError(0x100004, "Invalid key data");
            }
        } else {
            // 32767 means the name is not recognized
            int alg = CryptoMappings.symmetricAlgorithmIdFromName(address);
            if (alg != 32767) {
                TElSymmetricKeyMaterial keyMaterial = new TElSymmetricKeyMaterial(alg, null);
                loadParameters(keyMaterial);
                try {
                    // A null input is loaded as zero bytes.
                    keyMaterial.load(input, 0, input != null ? input.length : 0);
                } catch (Throwable e) {
                    // not a serialized key: accept the data as a raw key if its size suits the algorithm
                    int minSize;
                    int maxSize;
                    switch (alg) {
                        case 28673:
                            minSize = 1;
                            maxSize = 32;
                            break;
                        case 28674:
                            minSize = 8;
                            maxSize = 8;
                            break;
                        case 28675:
                        case 28678:
                            minSize = 24;
                            maxSize = 24;
                            break;
                        case 28676:
                            minSize = 1;
                            maxSize = 16;
                            break;
                        case 28677:
                        case 28691:
                        case 28692:
                            minSize = 16;
                            maxSize = 16;
                            break;
                        case 28679:
                            minSize = 32;
                            maxSize = 32;
                            break;
                        case 28688:
                            minSize = 4;
                            maxSize = 56;
                            break;
                        case 28689:
                        case 28690:
                        case 28693:
                            minSize = 16;
                            maxSize = 32;
                            break;
                        case 28706:
                            minSize = 1;
                            maxSize = 256;
                            break;
                        default:
                            minSize = 1;
                            maxSize = 56;
                            break;
                    }

                    int size = input != null ? input.length : 0;
                    if (size < minSize || size > maxSize) {
                        // The original load exception is rethrown, not a size error.
                        throw e;
                    }

                    keyMaterial.setKey(input);
                }

                if (key == null) {
                    key = defaultKey;
                }

                // Replaces whatever key material the record held before.
                key.setKeyMaterial(keyMaterial);
            } else {
                int entityAlg = CryptoMappings.keyAlgorithmIdFromName(address);
                if (entityAlg != 32767) {
                    switch (entityAlg) {
                        case 29697:
                            loadRsaKey(keyType, password, input);
                            break;
                        case 29698:
                            loadDsaKey(keyType, password, input);
                            break;
                        case 29700: {
                            TElGOST94KeyMaterial keyMaterial = new TElGOST94KeyMaterial(null);
                            loadParameters(keyMaterial);
                            // keyType 1 loads only a public key and 2 only a secret key. Any other
                            // value tries secret, then public. In that case the secret-load error
                            // is discarded, and only the public-load error can reach the caller.
                            if (keyType == 1) {
                                keyMaterial.loadPublic(input, 0, input != null ? input.length : 0);
                            } else if (keyType == 2) {
                                keyMaterial.loadSecret(input, 0, input != null ? input.length : 0);
                            } else {
                                // key type not given: try the secret key first, then the public one
                                try {
                                    keyMaterial.loadSecret(input, 0, input != null ? input.length : 0);
                                } catch (Throwable e) {
                                    keyMaterial.loadPublic(input, 0, input != null ? input.length : 0);
                                }
                            }

                            if (key == null) {
                                key = defaultKey;
                            }

                            key.setKeyMaterial(keyMaterial);
                            break;
                        }
                        case 29701:
                        case 29702:
                        case 29705:
                            loadEcKey(input, name, keyType, password);
                            break;
                        case 29703: {
                            TElDHKeyMaterial keyMaterial = new TElDHKeyMaterial(null);
                            loadParameters(keyMaterial);
                            if (keyType == 1) {
                                keyMaterial.loadPublic(input, 0, input != null ? input.length : 0);
                            } else if (keyType == 2) {
                                keyMaterial.loadSecret(input, 0, input != null ? input.length : 0);
                            } else {
                                // key type not given: try the secret key first, then the public one
                                try {
                                    keyMaterial.loadSecret(input, 0, input != null ? input.length : 0);
                                } catch (Throwable e) {
                                    keyMaterial.loadPublic(input, 0, input != null ? input.length : 0);
                                }
                            }

                            if (key == null) {
                                key = defaultKey;
                            }

                            key.setKeyMaterial(keyMaterial);
                            break;
                        }
                        case 29704:
                            loadSrpKey(input, keyType);
                            break;
                        case 29706: {
                            TElGOST2001KeyMaterial keyMaterial = new TElGOST2001KeyMaterial(null);
                            loadParameters(keyMaterial);
                            if (keyType == 1) {
                                keyMaterial.loadPublic(input, 0, input != null ? input.length : 0);
                            } else if (keyType == 2) {
                                keyMaterial.loadSecret(input, 0, input != null ? input.length : 0);
                            } else {
                                // key type not given: try the secret key first, then the public one
                                try {
                                    keyMaterial.loadSecret(input, 0, input != null ? input.length : 0);
                                } catch (Throwable e) {
                                    keyMaterial.loadPublic(input, 0, input != null ? input.length : 0);
                                }
                            }

                            if (key == null) {
                                key = defaultKey;
                            }

                            key.setKeyMaterial(keyMaterial);
                            break;
                        }
                        case 29707:
                            loadEdDsaKey(keyType, password, input);
                            break;
                        default:
                            CommonUtils.throwHexError(0x100004, "Unsupported key algorithm");

                    }
                } else {
                    // A digest name is tried before a hash name. 32767 from both means the name is
                    // unknown.
                    int digestId = CryptoMappings.digestIdFromName(address);
                    if (digestId == 32767) {
                        digestId = CryptoMappings.hashIdFromName(address);
                    }

                    if (digestId != 32767) {
                        TElHMACKeyMaterial keyMaterial3 = new TElHMACKeyMaterial(null);
                        loadParameters(keyMaterial3);
                        // The HMAC key takes input as-is, with no size check, unlike the symmetric
                        // raw-key path above.
                        keyMaterial3.setKey(input);
                        if (key == null) {
                            key = defaultKey;
                        }

                        key.setKeyMaterial(keyMaterial3);
                    } else {
                        CommonUtils.throwHexError(0x100004, "Unsupported key algorithm");
                    }
                }
            }
        }
    }
}
