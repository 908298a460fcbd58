/*
 * Computes a digest of a file, a byte array or a stream, either as a plain hash, a keyed HMAC, or
 * a JWS signature with an HMAC algorithm. Each compute call runs initialize to build fresh engine
 * objects from hashAlgorithm, keyHolder, outputEncoding and headers, feeds the whole input in,
 * then calls reset so no engine is kept after the call. outputEncoding picks the path: 3 yields a
 * compact JWS, 4 a JSON JWS, 2 a Base64 hash, and other values leave the hash function's own
 * output encoding. Errors are raised through ValueUtils and rethrown unchecked after any opened
 * stream is closed.
 */
package app.signing;

import java.io.InputStream;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElFileStream;
import obnorix.Base.TElHMACKeyMaterial;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElJWKey;
import obnorix.Base.TElJWSignature;
import obnorix.Base.TElJsonArray;
import obnorix.Base.TElJsonEntity;
import obnorix.Base.TElJsonObject;
import obnorix.Base.TElKeyMaterial;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStream;
import obnorix.Base.TElSymmetricKeyMaterial;
import obnorix.Base.TElTempFileStream;
import obnorix.Base.TSBHashEncoding;
import obnorix.Base.TSBJWKeyUse;
import obnorix.Base.TSBJWSignAlgorithm;

public final class JwsDigestFunction extends ComponentBase {
    /**
     * firstEntity becomes the protected header or headers and secondEntity the unprotected ones
     * when a JWS is built; the pair is created once in the constructor and never replaced.
     */
    public final JsonHeaderPair headers;
    public SignatureListener owner;
    public String hashAlgorithm;
    /**
     * When non-null, initialize switches to keyed mode: the algorithm name resolves through the
     * digest lookup, and the key must be HMAC or symmetric material.
     */
    public KeyMaterialRecord keyHolder;
    /**
     * Consumed by computeStreamDigest; this class never calls close on it.
     */
    public InputStream inputStream;
    /**
     * hashFunction, hmacKey, jwsSigner and jwKey exist only between initialize and reset; a
     * non-null hashFunction or jwsSigner marks the function as initialized.
     */
    public TElHashFunction hashFunction;
    public TElHMACKeyMaterial hmacKey;
    /**
     * Frozen while hashFunction or jwsSigner is non-null, because the value decides which of them
     * initialize builds.
     */
    public int outputEncoding;
    public TElJWSignature jwsSigner;
    public TElJWKey jwKey;
    /**
     * An empty value makes computeStreamDigest buffer JWS payloads in memory; otherwise they are
     * staged in a temporary file stream under this path.
     */
    public String tempPath;

    public final void setOutputEncoding(int mode) {
        // Since every compute call ends with reset, this check only trips after a direct
        // initialize call without a later reset.
        if (hashFunction != null || jwsSigner != null) {
            ValueUtils.throwHexError(1048579, "Cannot change encoding for initialized function");
            throw null;
        }
        // Rejects the values -1 to -5
        int normalized = ~mode;
        // For example ~(-3) is 2, so -3 is refused, while ~3 is -4, so 3 passes; every other
        // value, negative ones included, is stored as given.
        if (normalized == 0 || normalized == 1 || normalized == 2 || normalized == 3 || normalized == 4) {
            ValueUtils.throwHexError(1048580, "Unsupported output encoding");
            throw null;
        }
        outputEncoding = mode;
    }

    public final void initialize() {
        try {
            Throwable pending = null;
            // Clears engines left from a previous initialize before any new ones are built.
            reset();
            int resolvedAlgorithm;
            if (keyHolder != null) {
                TElKeyMaterial key = keyHolder.key;
                // Other key types are refused before the algorithm name is even looked up.
                if (!(key instanceof TElHMACKeyMaterial) && !(key instanceof TElSymmetricKeyMaterial)) {
                    ValueUtils.throwHexError(1048578, "Invalid key type");
                    throw null;
                }

                // Keyed and keyless modes resolve the same name through different lookups,
                // digestIdFromName here and hashIdFromName below.
                resolvedAlgorithm = CryptoMappings.digestIdFromName(hashAlgorithm);
            } else {
                resolvedAlgorithm = CryptoMappings.hashIdFromName(hashAlgorithm);
            }

            if (resolvedAlgorithm == 32767) {
                ValueUtils.throwHexError(1048578, "Unsupported hash algorithm");
                throw null;
            }

            // JWS output needs a key even when the name resolved; HMAC signing has nothing to sign
            // with otherwise.
            if (outputEncoding == 3 || outputEncoding == 4) {
                if (keyHolder == null) {
                    ValueUtils.throwHexError(1048578, "No key provided");
                    throw null;
                }

                jwsSigner = new TElJWSignature();
                TSBJWSignAlgorithm jwsAlgorithm;
                // Offsets 0, 1 and 2 from 29443 select HS256, HS384 and HS512; for example id
                // 29444 gives case 1 and HS384.
                switch (resolvedAlgorithm - 29443) {
                    case 0:
                        jwsAlgorithm = TSBJWSignAlgorithm.jwsalHS256;
                        break;
                    case 1:
                        jwsAlgorithm = TSBJWSignAlgorithm.jwsalHS384;
                        break;
                    case 2:
                        jwsAlgorithm = TSBJWSignAlgorithm.jwsalHS512;
                        break;
                    default:
                        if (resolvedAlgorithm == 29443) {
                            jwsAlgorithm = TSBJWSignAlgorithm.jwsalHS256;
                        } else if (resolvedAlgorithm == 29444) {
                            jwsAlgorithm = TSBJWSignAlgorithm.jwsalHS384;
                        } else {
                            // Any id outside 29443 to 29445 clears jwsSigner before failing, so a
                            // later setOutputEncoding call is not blocked by a half-built signer.
                            if (resolvedAlgorithm != 29445) {
                                jwsSigner = null;
                                ValueUtils.throwHexError(1048578, "Unsupported hash algorithm");
                                throw null;
                            }

                            jwsAlgorithm = TSBJWSignAlgorithm.jwsalHS512;
                        }
                        break;
                }

                jwsSigner.setAlgorithm(jwsAlgorithm);
                jwKey = new TElJWKey(jwsSigner);
                TElKeyMaterial keyMaterial = keyHolder.key;
                // Symmetric material loads directly; HMAC material is rewrapped by copying its key
                // bytes into a new symmetric key before loading.
                if (keyMaterial instanceof TElSymmetricKeyMaterial) {
                    jwKey.loadFromKeyMaterial(keyMaterial);
                } else {
                    TElSymmetricKeyMaterial symmetricKey = new TElSymmetricKeyMaterial(null);

                    try {
                        symmetricKey.setKey(keyHolder.getKeyBytes());
                        jwKey.loadFromKeyMaterial(symmetricKey);
                    } catch (Throwable error) {
                        pending = error;
                    }

                    // Rethrows outside the try so an error from setKey or loading surfaces
                    // unchanged.
                    if (pending != null) {
                        throw pending;
                    }
                }

                jwKey.setKeyUse(TSBJWKeyUse.jwuseSignature);
                // An object sets a single header and an array sets several; any other entity,
                // including null, leaves that header unset on the signer.
                TElJsonEntity headersEntity = headers.firstEntity;
                if (headersEntity instanceof TElJsonObject) {
                    jwsSigner.setProtectedHeader(headersEntity instanceof TElJsonObject ? (TElJsonObject) headersEntity : null);
                } else if (headersEntity instanceof TElJsonArray) {
                    jwsSigner.setProtectedHeaders(headersEntity instanceof TElJsonArray ? (TElJsonArray) headersEntity : null);
                }

                headersEntity = headers.secondEntity;
                if (headersEntity instanceof TElJsonObject) {
                    jwsSigner.setUnprotectedHeader(headersEntity instanceof TElJsonObject ? (TElJsonObject) headersEntity : null);
                } else if (headersEntity instanceof TElJsonArray) {
                    jwsSigner.setUnprotectedHeaders(headersEntity instanceof TElJsonArray ? (TElJsonArray) headersEntity : null);
                }

                jwsSigner.setKeyHeaderParams(headers.headerName);
                jwsSigner.setUnprotectedHeaderParams(headers.label);
            } else {
                // Hash mode: with a key the raw key bytes become HMAC material, without one a
                // plain hash is built with no crypto provider.
                if (keyHolder != null) {
                    hmacKey = new TElHMACKeyMaterial(null);
                    hmacKey.setKey(keyHolder.getKeyBytes());
                    hashFunction = new TElHashFunction(resolvedAlgorithm, hmacKey);
                } else {
                    hashFunction = new TElHashFunction(resolvedAlgorithm, (TElCustomCryptoProvider) null);
                }

                // Only encoding 2 changes the hash output; other values keep the hash function's
                // own default.
                if (outputEncoding == 2) {
                    hashFunction.setOutputEncoding(TSBHashEncoding.heBase64);
                }
            }
        } catch (Throwable undeclared) {
            // Checked Throwables from the library leave unchanged, without a throws clause on the
            // method.
            throw rethrowUnchecked(undeclared);
        }

    }

    public final void reset() {
        // Only drops references; nothing is closed here.
        if (hmacKey != null) {
            hmacKey = null;
        }

        if (hashFunction != null) {
            hashFunction = null;
        }

        if (jwKey != null) {
            jwKey = null;
        }

        if (jwsSigner != null) {
            jwsSigner = null;
        }

    }

    public final void updateFromFile(String sourceFile) {
        try {
            Throwable pending = null;
            // Requires a prior initialize in a hash-output mode; in JWS modes hashFunction stays
            // null, so this check fails.
            if (hashFunction == null) {
                ValueUtils.throwHexError(1048579, "The hash function is not initialized");
                throw null;
            } else if (ValueUtils.isNullOrEmpty(sourceFile)) {
                ValueUtils.throwHexError(1048577, "The source filename is empty");
                throw null;
            } else if (!SBUtils.fileExists(sourceFile)) {
                ValueUtils.throwHexError(42991618, "The source file does not exist");
                throw null;
            } else {
                TElFileStream fileStream = new TElFileStream(sourceFile, 66);

                try {
                    hashFunction.updateStream(fileStream, 0L);
                } catch (Throwable error) {
                    pending = error;
                }

                // The stream is closed whether or not the update threw, and any error is rethrown
                // only after close.
                fileStream.close();
                if (pending != null) {
                    throw pending;
                }
            }
        } catch (Throwable undeclared) {
            throw rethrowUnchecked(undeclared);
        }

    }

    @Override
    public final void setProperty(String propertyId, String value) {
        // TempPath is handled here; every other name falls through to the base class.
        if (SBStrUtils.stringEquals(propertyId, "TempPath", true)) {
            tempPath = value;
        } else {
            super.setProperty(propertyId, value);
        }

    }

    public final byte[] computeFileDigest(String sourceFile) {
        try {
            Throwable pending = null;
            byte[] digestData = null;
            // File checks run before initialize, so a bad path fails without building any engine.
            if (ValueUtils.isNullOrEmpty(sourceFile)) {
                ValueUtils.throwHexError(1048577, "The source filename is empty");
                throw null;
            } else if (!SBUtils.fileExists(sourceFile)) {
                ValueUtils.throwHexError(42991618, "The source file does not exist");
                throw null;
            } else {
                initialize();
                TElFileStream fileStream = null;

                try {
                    fileStream = new TElFileStream(sourceFile, 66);
                    // Hash modes stream the file into the hash; JWS modes read the rest of the
                    // file into memory as the payload.
                    if (outputEncoding != 3 && outputEncoding != 4) {
                        hashFunction.updateStream(fileStream, 0L);
                        digestData = hashFunction.finish();
                    } else {
                        jwsSigner.setPayload(SBStreams.streamReadAllFromCurrentPosition(fileStream));
                        // The signature text, compact or JSON, is returned as UTF-8 bytes, so
                        // callers get bytes in every mode.
                        digestData = SBStrUtils.strToUTF8(outputEncoding == 3 ? jwsSigner.signToCompact(jwKey) : jwsSigner.signToJSON(jwKey).getText());
                    }
                } catch (Throwable error) {
                    pending = error;
                }

                // fileStream stays null if opening failed, and close is skipped then.
                if (fileStream != null) {
                    fileStream.close();
                }

                // reset runs after the work whether it succeeded or failed, before the result or
                // the error leaves the method.
                reset();
                if (pending != null) {
                    throw pending;
                } else {
                    return digestData;
                }
            }
        } catch (Throwable undeclared) {
            throw rethrowUnchecked(undeclared);
        }
    }

    /**
     * Same initialize, compute, reset flow as computeFileDigest, taking the bytes directly as hash
     * input or JWS payload.
     */
    public final byte[] computeDigest(byte[] inputData) {
        try {
            Throwable pending = null;
            byte[] digestData = null;
            initialize();

            try {
                if (outputEncoding != 3 && outputEncoding != 4) {
                    hashFunction.update(inputData);
                    digestData = hashFunction.finish();
                } else {
                    jwsSigner.setPayload(inputData);
                    digestData = SBStrUtils.strToUTF8(outputEncoding == 3 ? jwsSigner.signToCompact(jwKey) : jwsSigner.signToJSON(jwKey).getText());
                }
            } catch (Throwable error) {
                pending = error;
            }

            reset();
            if (pending != null) {
                throw pending;
            } else {
                return digestData;
            }
        } catch (Throwable undeclared) {
            throw rethrowUnchecked(undeclared);
        }
    }

    /**
     * Works on the inputStream field rather than an argument, so that field must be set first.
     */
    public final byte[] computeStreamDigest() {
        try {
            Throwable pending = null;
            byte[] digestData = null;
            if (inputStream == null) {
                ValueUtils.throwHexError(1048578, "No input stream provided");
                throw null;
            } else {
                initialize();

                try {
                    if (outputEncoding != 3 && outputEncoding != 4) {
                        hashFunction.updateStream(inputStream, 0L);
                        digestData = hashFunction.finish();
                    } else {
                        TElStream signingStream;
                        // For JWS the input is first copied into a memory or temp-file stream,
                        // then read whole as the payload.
                        if (SBStrUtils.stringIsEmpty(tempPath)) {
                            signingStream = new TElMemoryStream(inputStream);
                        } else {
                            signingStream = new TElTempFileStream(tempPath, inputStream);
                        }

                        Throwable streamPending = null;

                        try {
                            jwsSigner.setPayload(SBStreams.streamReadAllFromCurrentPosition(signingStream));
                        } catch (Throwable error) {
                            streamPending = error;
                        }

                        // The staging stream is closed even when the read failed, and the read
                        // error is rethrown only afterwards.
                        signingStream.close();
                        if (streamPending != null) {
                            throw streamPending;
                        }

                        digestData = SBStrUtils.strToUTF8(outputEncoding == 3 ? jwsSigner.signToCompact(jwKey) : jwsSigner.signToJSON(jwKey).getText());
                    }
                } catch (Throwable error) {
                    pending = error;
                }

                reset();
                if (pending != null) {
                    throw pending;
                } else {
                    return digestData;
                }
            }
        } catch (Throwable undeclared) {
            throw rethrowUnchecked(undeclared);
        }
    }

    @Override
    public final String getProperty(String fieldName) {
        // Mirrors setProperty: TempPath is read here, every other name is answered by the base
        // class.
        if (SBStrUtils.stringEquals(fieldName, "TempPath", true)) {
            return tempPath;
        } else {
            return super.getProperty(fieldName);
        }
    }

    // The requested algorithm is ignored; SHA256 is always used.
    public final void useDefaultAlgorithm(String algorithm) {
        hashAlgorithm = "SHA256";
    }

    public JwsDigestFunction(Object runtime, Object owner) {
        super(runtime, owner);
        // owner is taken from the runtime argument, not the owner argument, and stays null unless
        // runtime is a SignatureListener.
        if (runtime instanceof SignatureListener) {
            this.owner = (SignatureListener) runtime;
        }

        hashFunction = null;
        hmacKey = null;
        jwsSigner = null;
        jwKey = null;
        outputEncoding = 0;
        hashAlgorithm = "SHA256";
        keyHolder = null;
        inputStream = null;
        headers = new JsonHeaderPair();
        tempPath = "";
        RetrieverRegistry.getInstance().ensureInitialized();
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // The cast to T is erased at run time, so the original Throwable is thrown unwrapped;
        // callers write throw rethrowUnchecked(...) so the compiler sees that path end.
        throw (T) thrown;
    }
}
