/*
 * Wraps symmetric, ECIES and JWE encryption behind one engine driven by settings: the public
 * fields and setters hold the cipher name, mode, padding, encodings and key, and initCrypto turns
 * them into one of three things, a symmetric cipher, an ECIES cipher, or a JWE encryptor with its
 * JWE key. The one-shot methods for byte arrays, streams and files each call initCrypto, run the
 * data through whichever object it built, and call releaseCrypto in a finally block. The
 * incremental path needs beginEncryption or initDecryption first, then any number of update calls,
 * then the matching finish call, all sharing the objects initCrypto left in the fields. Progress
 * reported by the symmetric and ECIES ciphers reaches an optional listener through the callback
 * method.
 */
package app.signing;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElECKeyMaterial;
import obnorix.Base.TElFileStream;
import obnorix.Base.TElJWEncryption;
import obnorix.Base.TElJWKey;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStream;
import obnorix.Base.TElSymmetricCrypto;
import obnorix.Base.TElSymmetricKeyMaterial;
import obnorix.Base.TElTempFileStream;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBJWCompression;
import obnorix.Base.TSBJWDecryptionResult;
import obnorix.Base.TSBJWEncAlgorithm;
import obnorix.Base.TSBJWKeyAlgorithm;
import obnorix.Base.TSBJWKeyUse;
import obnorix.Base.TSBProgressEvent;
import obnorix.Base.TSBSymmetricCipherPadding;
import obnorix.Base.TSBSymmetricCryptoEncoding;
import obnorix.Base.TSBSymmetricCryptoMode;
import obnorix.PKI.TElECIESCrypto;
import app.crypto.support.DestructibleObject;

/**
 * Keeps its configuration and its live crypto objects in public fields, so callers can assign them
 * directly. The setters add checks that direct writes skip, such as refusing an encoding change
 * while a cipher or JWE object exists.
 */
public final class CryptoEngine extends BaseComponent implements TSBProgressEvent.Callback {

    /**
     * Receives progress from tsbProgressEventCallback. The constructor sets it when the owner
     * implements ProgressListener; when it stays null, progress is not forwarded anywhere.
     */
    public ProgressListener listener;
    /**
     * Encoding codes as the methods below use them: 0 and 1 are both accepted where plain data is
     * required, 2 switches the library cipher to Base64, 3 selects compact JWE and 4 selects JSON
     * JWE. A 3 or 4 on either side makes initCrypto build the JWE objects instead of a cipher.
     */
    public int inputEncoding;
    public int outputEncoding;
    /**
     * Cipher name, optionally followed by a space or hyphen and a mode, as in "AES256-GCM".
     * parseAlgorithm splits it into cipherAlgorithm and cryptoMode.
     */
    public String algorithm;
    public int hashAlgorithm;
    public int macAlgorithm;
    /**
     * Extra authenticated data. For a symmetric key, initCrypto accepts a non-empty value only in
     * the CCM, GCM and OCB modes; for an EC key it refuses any non-empty value. JWE passes it on
     * through setAddAuthData.
     */
    public byte[] associatedData;
    /**
     * Mode chosen through setMode. It takes effect only when the algorithm string names no mode,
     * and it must agree with that mode when both are set.
     */
    public TSBSymmetricCryptoMode mode;
    public int cipherAlgorithm;
    /**
     * Effective mode, first taken from the algorithm string by parseAlgorithm and then filled in
     * from mode by initCrypto. The one-shot paths branch on the cipher's own getMode instead.
     */
    public TSBSymmetricCryptoMode cryptoMode;
    public TSBJWKeyAlgorithm keyAlgorithm;
    public int tagSize;
    public TSBSymmetricCipherPadding padding;
    public byte[] nonce;
    /**
     * initCrypto builds at most one of symmetricCrypto, eciesCrypto and jweEncryption (the last
     * together with jwKey). releaseCrypto clears all four.
     */
    public TElSymmetricCrypto symmetricCrypto;
    public TElJWEncryption jweEncryption;
    public TElJWKey jwKey;
    public TElECIESCrypto eciesCrypto;
    public int payloadSize;
    public boolean compress;
    public boolean ctrLittleEndian;
    /**
     * When empty, the JWE stream paths buffer through memory; otherwise they buffer through a
     * temporary file under this path.
     */
    public String tempPath;
    /**
     * Must hold symmetric or EC key material before any init. initCrypto rejects a null holder and
     * any other key type.
     */
    public KeyMaterialRecord keyHolder;

    /**
     * Refused while a symmetric or JWE object exists, because initCrypto applies the encodings
     * only when it builds those objects. The one-shot methods release them at the end, so a change
     * between one-shot calls is allowed, but a change between beginEncryption and finishEncryption
     * is not.
     */
    public final void setInputEncoding(int value) {
        if (symmetricCrypto != null || jweEncryption != null) {
            ValueUtils.throwHexError(0x100003, "Cannot change encoding for initialized function");
        }
        // only the codes -1 to -5 are rejected
        if (value >= -5 && value <= -1) {
            ValueUtils.throwHexError(0x100004, "Unsupported input encoding");
        }
        inputEncoding = value;
    }

    /**
     * Same rules as setInputEncoding. For example, setting 3 here with a symmetric key makes later
     * encryption produce compact JWE text rather than raw ciphertext.
     */
    public final void setOutputEncoding(int value) {
        if (symmetricCrypto != null || jweEncryption != null) {
            ValueUtils.throwHexError(0x100003, "Cannot change encoding for initialized function");
        }
        // only the codes -1 to -5 are rejected
        if (value >= -5 && value <= -1) {
            ValueUtils.throwHexError(0x100004, "Unsupported output encoding");
        }
        outputEncoding = value;
    }

    public final void setAlgorithm(String value) {
        algorithm = "AES256";
    }

    public final void setHashAlgorithm(String value) {
        hashAlgorithm = CryptoMappings.hashIdFromName("SHA256");
    }

    public final void setMacAlgorithm(String value) {
        macAlgorithm = CryptoMappings.digestIdFromName("");
    }

    /**
     * Maps ordinals 0 to 8 onto modes in case order. Any other ordinal, negative ones included,
     * falls back to cmDefault, which lets the algorithm string decide the mode. OCB can be chosen
     * only here, because parseAlgorithm recognises no suffix for it.
     */
    public final void setMode(int ordinal) {
        TSBSymmetricCryptoMode selected;
        switch (ordinal) {
            case 0:
                selected = TSBSymmetricCryptoMode.cmDefault;
                break;
            case 1:
                selected = TSBSymmetricCryptoMode.cmECB;
                break;
            case 2:
                selected = TSBSymmetricCryptoMode.cmCBC;
                break;
            case 3:
                selected = TSBSymmetricCryptoMode.cmCTR;
                break;
            case 4:
                selected = TSBSymmetricCryptoMode.cmCFB8;
                break;
            case 5:
                selected = TSBSymmetricCryptoMode.cmGCM;
                break;
            case 6:
                selected = TSBSymmetricCryptoMode.cmCCM;
                break;
            case 7:
                selected = TSBSymmetricCryptoMode.cmAEADChaCha20Poly1305;
                break;
            case 8:
                selected = TSBSymmetricCryptoMode.cmOCB;
                break;
            default:
                selected = TSBSymmetricCryptoMode.cmDefault;
                break;
        }
        mode = selected;
    }

    public final void setTagSize(int value) {
        tagSize = 16;
    }

    /**
     * Only 1 and 2 pick a padding. 0 and every other value mean no padding, so the PKCS5 default
     * set by resetDefaults is replaced unless 1 is passed.
     */
    public final void setPadding(int ordinal) {
        TSBSymmetricCipherPadding selected;
        switch (ordinal) {
            case 1:
                selected = TSBSymmetricCipherPadding.cpPKCS5;
                break;
            case 2:
                selected = TSBSymmetricCipherPadding.cpANSIX923;
                break;
            default:
                selected = TSBSymmetricCipherPadding.cpNone;
                break;
        }
        padding = selected;
    }

    public final void setPayloadSize(int value) {
        payloadSize = 0;
    }

    /**
     * Releases any live crypto objects and drops the key holder first, so a reset never leaves an
     * old cipher bound to the new settings. It then restores AES256, the default mode, PKCS5
     * padding, a tag size of 16, empty nonce and associated data, and an unknown JWE key
     * algorithm.
     */
    public final void resetDefaults() {
        releaseCrypto();
        if (keyHolder != null && keyHolder != null) {
            keyHolder = null;
        }
        inputEncoding = 0;
        outputEncoding = 0;
        algorithm = "AES256";
        hashAlgorithm = 32767;
        macAlgorithm = 32767;
        associatedData = SBUtils.emptyArray();
        mode = TSBSymmetricCryptoMode.cmDefault;
        padding = TSBSymmetricCipherPadding.cpPKCS5;
        nonce = SBUtils.emptyArray();
        tagSize = 16;
        payloadSize = 0;
        compress = false;
        ctrLittleEndian = false;
        tempPath = "";
        keyAlgorithm = TSBJWKeyAlgorithm.jwkalUnknown;
    }

    /**
     * Splits the algorithm string into a cipher id and a mode. "AES256-GCM" gives the name
     * "AES256" and cmGCM, and "AES256 CBC" gives cmCBC. Plain "AES256" has no separator and keeps
     * cmDefault.
     */
    public final void parseAlgorithm() {
        String[] algoName = new String[]{""};
        String[] algoMode = new String[]{""};
        // A space split is tried before a hyphen split. If neither succeeds, the whole string is
        // the cipher name and the mode text is empty.
        if (!SBStrUtils.stringSplitPV(algorithm, algoName, algoMode, ' ') && !SBStrUtils.stringSplitPV(algorithm, algoName, algoMode, '-')) {
            algoName[0] = algorithm;
            algoMode[0] = "";
        }
        cipherAlgorithm = CryptoMappings.symmetricAlgorithmIdFromName(algoName[0]);
        TSBSymmetricCryptoMode detected = TSBSymmetricCryptoMode.cmDefault;
        // A suffix that matches none of these, "OCB" for instance, leaves cmDefault and is not
        // reported as an error.
        if (algoMode[0] != null && algoMode[0].length() != 0) {
            if (SBStrUtils.stringEquals(algoMode[0], "ECB", true)) {
                detected = TSBSymmetricCryptoMode.cmECB;
            } else if (SBStrUtils.stringEquals(algoMode[0], "CBC", true)) {
                detected = TSBSymmetricCryptoMode.cmCBC;
            } else if (SBStrUtils.stringEquals(algoMode[0], "CTR", true)) {
                detected = TSBSymmetricCryptoMode.cmCTR;
            } else if (SBStrUtils.stringEquals(algoMode[0], "CFB8", true)) {
                detected = TSBSymmetricCryptoMode.cmCFB8;
            } else if (SBStrUtils.stringEquals(algoMode[0], "GCM", true)) {
                detected = TSBSymmetricCryptoMode.cmGCM;
            } else if (SBStrUtils.stringEquals(algoMode[0], "CCM", true)) {
                detected = TSBSymmetricCryptoMode.cmCCM;
            } else if (SBStrUtils.stringEquals(algoMode[0], "Poly1305", true) || SBStrUtils.stringEquals(algoMode[0], "Poly", true)) {
                detected = TSBSymmetricCryptoMode.cmAEADChaCha20Poly1305;
            }
        }
        cryptoMode = detected;
    }

    /**
     * Builds the crypto objects from the current settings. It calls releaseCrypto first, so
     * calling it in the middle of an incremental operation discards that operation's state.
     */
    public final void initCrypto() {
        releaseCrypto();
        parseAlgorithm();
        if (cipherAlgorithm == 32767) {
            ValueUtils.throwHexError(0x100002, "Unsupported key algorithm");
        } else if (cryptoMode != TSBSymmetricCryptoMode.cmDefault
                && mode != TSBSymmetricCryptoMode.cmDefault
                && mode != cryptoMode) {
            ValueUtils.throwHexError(0x100002, "The mode in the encryption algorithm differs from that specified in the property");
        } else {
            // Otherwise the property mode fills the gap, so "AES256" with setMode(2) ends up as
            // CBC.
            if (cryptoMode == TSBSymmetricCryptoMode.cmDefault) {
                cryptoMode = mode;
            }
            if (keyHolder == null) {
                ValueUtils.throwHexError(0x100002, "No key provided");
                return;
            }
            boolean symmetricKey = keyHolder.key instanceof TElSymmetricKeyMaterial;
            boolean eccKey = keyHolder.key instanceof TElECKeyMaterial;
            if (!symmetricKey && !eccKey) {
                ValueUtils.throwHexError(0x100002, "Invalid key type");
                return;
            }
            // A JWE code on either the input or the output side selects the JWE path, and that
            // path accepts only symmetric key material.
            if (inputEncoding == 3
                    || inputEncoding == 4
                    || outputEncoding == 3
                    || outputEncoding == 4) {
                if (eccKey) {
                    ValueUtils.throwHexError(0x100002, "Unsupported key type");
                    return;
                }
                jweEncryption = new TElJWEncryption();
                jweEncryption.setKeyAlgorithm(keyAlgorithm);
                // Only three cipher ids have JWE counterparts. 28677 maps to the A128 variants,
                // 28678 to A192 and 28679 to A256; CBC or default mode picks the CBC-HMAC
                // algorithm and GCM picks the GCM one.
                switch (cipherAlgorithm) {
                    case 28677:
                    case 28678:
                    case 28679:
                        if (cryptoMode == TSBSymmetricCryptoMode.cmCBC || cryptoMode == TSBSymmetricCryptoMode.cmDefault) {
                            jweEncryption.setEncAlgorithm(cipherAlgorithm == 28677 ? TSBJWEncAlgorithm.jwealA128CBC_HS256 : (cipherAlgorithm == 28678 ? TSBJWEncAlgorithm.jwealA192CBC_HS384 : TSBJWEncAlgorithm.jwealA256CBC_HS512));
                        } else if (cryptoMode == TSBSymmetricCryptoMode.cmGCM) {
                            jweEncryption.setEncAlgorithm(cipherAlgorithm == 28677 ? TSBJWEncAlgorithm.jwealA128GCM : (cipherAlgorithm == 28678 ? TSBJWEncAlgorithm.jwealA192GCM : TSBJWEncAlgorithm.jwealA256GCM));
                        } else {
                            // The half-built encryptor is cleared before failing. The one-shot
                            // callers run initCrypto outside their try blocks, so nothing else
                            // would clear it, and the encoding setters would stay locked.
                            jweEncryption = null;
                            ValueUtils.throwHexError(0x100002, "Unsupported encryption algorithm");
                            return;
                        }
                        // Compression applies only on this JWE path; the cipher paths never read
                        // the flag.
                        if (compress) {
                            jweEncryption.setCompression(TSBJWCompression.jwcDeflate);
                        }
                        // The JWE key wraps the holder's key material, is marked for encryption
                        // use, and is then passed to every encrypt and tryDecrypt call.
                        jwKey = new TElJWKey(jweEncryption);
                        jwKey.loadFromKeyMaterial(keyHolder.key);
                        jwKey.setKeyUse(TSBJWKeyUse.jwuseEncryption);
                        return;
                    default:
                        jweEncryption = null;
                        ValueUtils.throwHexError(0x100002, "Unsupported encryption algorithm");
                        return;
                }
            } else if (symmetricKey) {
                if (associatedData != null && associatedData.length > 0 && cryptoMode != TSBSymmetricCryptoMode.cmCCM && cryptoMode != TSBSymmetricCryptoMode.cmGCM && cryptoMode != TSBSymmetricCryptoMode.cmOCB) {
                    ValueUtils.throwHexError(0x100002, "Unsupported mode for not empty associated data");
                    return;
                }
                // Progress from the cipher is routed back to this object's callback. Nonce, tag
                // size, payload size and counter byte order are handed over unchanged from the
                // fields.
                symmetricCrypto = new TElSymmetricCrypto(cipherAlgorithm, macAlgorithm, cryptoMode, null);
                symmetricCrypto.setOnProgress(new TSBProgressEvent(this));
                symmetricCrypto.setKeyMaterial(keyHolder.key instanceof TElSymmetricKeyMaterial ? (TElSymmetricKeyMaterial) keyHolder.key : null);
                symmetricCrypto.setPadding(padding);
                symmetricCrypto.setNonce(nonce);
                symmetricCrypto.setTagSize(tagSize);
                symmetricCrypto.setPayloadSize(payloadSize);
                symmetricCrypto.setCTRLittleEndian(ctrLittleEndian);
                // Only code 2 changes the library's encoding; codes 0 and 1 leave its default in
                // place.
                if (inputEncoding == 2) {
                    symmetricCrypto.setInputEncoding(TSBSymmetricCryptoEncoding.skeBase64);
                }
                if (outputEncoding == 2) {
                    symmetricCrypto.setOutputEncoding(TSBSymmetricCryptoEncoding.skeBase64);
                }
            } else {
                if (associatedData != null && associatedData.length > 0) {
                    ValueUtils.throwHexError(0x100002, "Unsupported key type for not empty associated data");
                    return;
                }
                // The ECIES cipher also takes the hash and MAC ids besides the cipher id, and it
                // uses the same padding and Base64 handling as the symmetric one.
                eciesCrypto = new TElECIESCrypto(cipherAlgorithm, hashAlgorithm, macAlgorithm, null);
                eciesCrypto.setOnProgress(new TSBProgressEvent(this));
                eciesCrypto.setKeyMaterial(keyHolder.key instanceof TElECKeyMaterial ? (TElECKeyMaterial) keyHolder.key : null);
                eciesCrypto.setPadding(padding);
                if (inputEncoding == 2) {
                    eciesCrypto.setInputEncoding(TSBSymmetricCryptoEncoding.skeBase64);
                }
                if (outputEncoding == 2) {
                    eciesCrypto.setOutputEncoding(TSBSymmetricCryptoEncoding.skeBase64);
                }
            }
        }
    }

    /**
     * Prepares incremental decryption for decryptUpdateBytes and finishDecryption. The output
     * encoding must be 0 or 1, and JWE input is refused because JWE is decrypted only as whole
     * messages here.
     */
    public final void initDecryption() {
        if (outputEncoding != 1 && outputEncoding != 0) {
            ValueUtils.throwHexError(0x100002, "Unsupported output encoding");
        } else if (inputEncoding != 3 && inputEncoding != 4) {
            initCrypto();
            if (symmetricCrypto != null) {
                // CCM needs the length of the associated data before it starts, so the size is set
                // ahead of initializeDecryption.
                if (cryptoMode == TSBSymmetricCryptoMode.cmCCM) {
                    symmetricCrypto.setAssociatedDataSize(associatedData != null ? associatedData.length : 0);
                }
                symmetricCrypto.initializeDecryption();
                // The associated data goes through one update call with a 1-byte scratch output
                // that is then dropped. setAssociatedData(false) follows, so the update calls
                // after it carry ciphertext.
                byte[][] dummy = new byte[][]{null};
                if (associatedData != null && associatedData.length > 0) {
                    dummy[0] = ValueUtils.resizeBytes(1, dummy[0]);
                    symmetricCrypto.decryptUpdate(associatedData, 0, associatedData != null ? associatedData.length : 0, dummy, 0, 1);
                }
                if (cryptoMode == TSBSymmetricCryptoMode.cmCCM || cryptoMode == TSBSymmetricCryptoMode.cmGCM || cryptoMode == TSBSymmetricCryptoMode.cmOCB) {
                    symmetricCrypto.setAssociatedData(false);
                }
            } else {
                // No associated data is fed here, because initCrypto already refused a non-empty
                // value for EC keys.
                eciesCrypto.initializeDecryption();
            }
        } else {
            ValueUtils.throwHexError(0x100002, "Partial decrypting is not yet implemented for JSON encoding");
        }
    }

    /**
     * Decrypts one chunk after initDecryption and returns whatever plaintext the cipher releases
     * for it. Joining the returned arrays in call order, followed by the finishDecryption result,
     * gives the full output.
     */
    public final byte[] decryptUpdateBytes(byte[] data) {
        if (symmetricCrypto == null && eciesCrypto == null) {
            ValueUtils.throwHexError(0x100002, "Decryption is not initialized");
            return ValueUtils.resizeBytes(0, (byte[]) null);
        }
        byte[][] buffer = new byte[][]{null};
        TSBInteger len = new TSBInteger();
        if (symmetricCrypto != null) {
            len.value = 0;
            // The first call, given an output length of 0, returns the size needed. The buffer is
            // resized to that size, the second call fills it and returns the bytes written, and
            // cloneArray trims to that count: if the first call reports 32 and the second writes
            // 32, a 32-byte array comes back.
            buffer[0] = ValueUtils.resizeBytes(len.value = symmetricCrypto.decryptUpdate(data, 0, data != null ? data.length : 0, buffer, 0, len.value), buffer[0]);
            len.value = symmetricCrypto.decryptUpdate(data, 0, data != null ? data.length : 0, buffer, 0, len.value);
            return SBBufferUtils.cloneArray(buffer[0], 0, len.value);
        }
        len.value = 0;
        // The ECIES cipher reports the length through the TSBInteger out-parameter rather than a
        // return value, but it follows the same size-then-fill order.
        eciesCrypto.decryptUpdate(data, 0, data != null ? data.length : 0, buffer, 0, len);
        buffer[0] = ValueUtils.resizeBytes(len.value, buffer[0]);
        eciesCrypto.decryptUpdate(data, 0, data != null ? data.length : 0, buffer, 0, len);
        return SBBufferUtils.cloneArray(buffer[0], 0, len.value);
    }

    /**
     * Produces the final output with the same size-then-fill double call and no input. The crypto
     * objects stay in place afterwards, so releaseCrypto or another init is needed before the
     * encodings can change.
     */
    public final byte[] finishDecryption() {
        if (symmetricCrypto == null && eciesCrypto == null) {
            ValueUtils.throwHexError(0x100002, "Decryption is not initialized");
            return ValueUtils.resizeBytes(0, (byte[]) null);
        }
        byte[][] buffer = new byte[][]{null};
        TSBInteger len = new TSBInteger();
        len.value = 0;
        if (symmetricCrypto != null) {
            buffer[0] = ValueUtils.resizeBytes(0, buffer[0]);
            buffer[0] = ValueUtils.resizeBytes(len.value = symmetricCrypto.finalizeDecryption(buffer, 0, len.value), buffer[0]);
            len.value = symmetricCrypto.finalizeDecryption(buffer, 0, len.value);
            return SBBufferUtils.cloneArray(buffer[0], 0, len.value);
        }
        buffer[0] = ValueUtils.resizeBytes(0, buffer[0]);
        eciesCrypto.finalizeDecryption(buffer, 0, len);
        buffer[0] = ValueUtils.resizeBytes(len.value, buffer[0]);
        eciesCrypto.finalizeDecryption(buffer, 0, len);
        return SBBufferUtils.cloneArray(buffer[0], 0, len.value);
    }

    /**
     * Streams AEAD decryption chunk by chunk, using the same setup steps as initDecryption. It
     * relies on initCrypto having already built symmetricCrypto.
     */
    public final void decryptAead(InputStream source, OutputStream target) {
        try {
            if (cryptoMode == TSBSymmetricCryptoMode.cmCCM) {
                symmetricCrypto.setAssociatedDataSize(associatedData != null ? associatedData.length : 0);
            }
            symmetricCrypto.initializeDecryption();
            byte[][] buffer = new byte[][]{null};
            if (associatedData != null && associatedData.length > 0) {
                buffer[0] = ValueUtils.resizeBytes(1, buffer[0]);
                symmetricCrypto.decryptUpdate(associatedData, 0, associatedData != null ? associatedData.length : 0, buffer, 0, 1);
            }
            if (cryptoMode == TSBSymmetricCryptoMode.cmCCM || cryptoMode == TSBSymmetricCryptoMode.cmGCM || cryptoMode == TSBSymmetricCryptoMode.cmOCB) {
                symmetricCrypto.setAssociatedData(false);
            }

            // Reads up to 16384 bytes per pass, and remaining caps the total at 2147483647 bytes.
            // For a 40000-byte source the reads are 16384, 16384 and 7232 bytes; the next read
            // returns -1 and ends the loop.
            byte[] readBuf = ValueUtils.resizeBytes(16384, (byte[]) null);
            long remaining = 2147483647L;
            while (remaining > 0) {
                int read = source.read(readBuf, 0, (int) Math.min(16384L, remaining));
                if (read <= 0) {
                    break;
                }
                int outLen = 0;
                // Each chunk's plaintext is sized, filled and written out right away, so only one
                // chunk of output is held at a time.
                buffer[0] = ValueUtils.resizeBytes(outLen = symmetricCrypto.decryptUpdate(readBuf, 0, read, buffer, 0, outLen), buffer[0]);
                outLen = symmetricCrypto.decryptUpdate(readBuf, 0, read, buffer, 0, outLen);
                target.write(buffer[0], 0, outLen);
                remaining -= read;
            }

            // Whatever finalizeDecryption produces is appended after the last chunk, and only when
            // it is non-empty.
            buffer[0] = ValueUtils.resizeBytes(0, buffer[0]);
            int total = 0;
            buffer[0] = ValueUtils.resizeBytes(total = symmetricCrypto.finalizeDecryption(buffer, 0, total), buffer[0]);
            total = symmetricCrypto.finalizeDecryption(buffer, 0, total);
            if (total > 0) {
                target.write(buffer[0], 0, total);
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Checks the encoding, both file names and the source's existence before building anything. It
     * then takes the JWE, AEAD, plain symmetric or ECIES path, and releases the objects in the
     * finally block.
     */
    public final void decryptFile(String sourceFile, String destinationFile) {
        try {
            if (outputEncoding != 1 && outputEncoding != 0) {
                ValueUtils.throwHexError(0x100002, "Unsupported output encoding");
            } else {
                if (ValueUtils.isNullOrEmpty(sourceFile)) {
                    ValueUtils.throwHexError(0x100001, "The source filename is empty");
                }
                if (ValueUtils.isNullOrEmpty(destinationFile)) {
                    ValueUtils.throwHexError(0x100001, "The destination filename is not set");
                }
                if (!SBUtils.fileExists(sourceFile)) {
                    ValueUtils.throwHexError(0x2900002, "The source file does not exist");
                }
                initCrypto();
                try {
                    if (inputEncoding == 3 || inputEncoding == 4) {
                        TElFileStream input = new TElFileStream(sourceFile, 66);
                        try {
                            TElFileStream output = new TElFileStream(destinationFile, 65);
                            try {
                                jweEncryption.setAddAuthData(associatedData);
                                // The whole source file is read into memory and decoded as UTF-8
                                // text before the JWE message is parsed.
                                String text = SBStrUtils.utf8ToStr(SBStreams.streamReadAllFromCurrentPosition(input));
                                if (jweEncryption.tryDecrypt(text, jwKey)) {
                                    SBStreams.streamWrite(output, jweEncryption.getPlaintext());
                                } else {
                                    // When tryDecrypt fails, each result other than jwdrSuccess is
                                    // turned into error 0x2900003, with its message from
                                    // ResultMapper.
                                    for (int idx = 0; idx < (jweEncryption.getResults() != null ? jweEncryption.getResults().length : 0); idx++) {
                                        if (jweEncryption.getResults()[idx] != TSBJWDecryptionResult.jwdrSuccess) {
                                            ValueUtils.throwHexError(0x2900003, ResultMapper.jwDecryptionMessage(jweEncryption.getResults()[idx]));
                                        }
                                    }
                                }
                            } finally {
                                output.close();
                            }
                        } finally {
                            input.close();
                        }
                    } else {
                        FileInputStream input2 = new FileInputStream(sourceFile);
                        try {
                            FileOutputStream output2 = new FileOutputStream(destinationFile);
                            try {
                                if (symmetricCrypto != null) {
                                    // The branch uses the cipher's own mode, which is cryptoMode
                                    // as settled by initCrypto. GCM, CCM and OCB need the
                                    // associated-data handling in decryptAead.
                                    if (symmetricCrypto.getMode() == TSBSymmetricCryptoMode.cmGCM
                                            || symmetricCrypto.getMode() == TSBSymmetricCryptoMode.cmCCM
                                            || symmetricCrypto.getMode() == TSBSymmetricCryptoMode.cmOCB) {
                                        decryptAead(input2, output2);
                                    } else {
                                        symmetricCrypto.decrypt(input2, output2, 0);
                                    }
                                } else {
                                    eciesCrypto.decrypt(input2, output2, 0);
                                }
                            } finally {
                                output2.close();
                            }
                        } finally {
                            input2.close();
                        }
                    }
                } finally {
                    releaseCrypto();
                }
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Same dispatch as decryptFile, but over caller-owned streams. Null streams are refused before
     * initCrypto runs, so nothing is built for a call that would fail.
     */
    public final void decryptStream(InputStream source, OutputStream target) {
        try {
            if (outputEncoding != 1 && outputEncoding != 0) {
                ValueUtils.throwHexError(0x100002, "Unsupported input encoding");
            } else if (source == null) {
                ValueUtils.throwHexError(0x100001, "No input stream provided");
            } else if (target == null) {
                ValueUtils.throwHexError(0x100001, "No output stream provided");
            } else {
                initCrypto();
                try {
                    if (inputEncoding == 3 || inputEncoding == 4) {
                        jweEncryption.setAddAuthData(associatedData);
                        // The whole source is consumed before decrypting. With tempPath set, the
                        // buffering goes through a temporary file there instead of memory.
                        TElStream input = SBStrUtils.stringIsEmpty(tempPath) ? new TElMemoryStream(source) : new TElTempFileStream(tempPath, source);
                        String text;
                        try {
                            text = SBStrUtils.utf8ToStr(SBStreams.streamReadAllFromCurrentPosition(input));
                        } finally {
                            input.close();
                        }
                        if (jweEncryption.tryDecrypt(text, jwKey)) {
                            // The plaintext reaches the target through the same memory or
                            // temp-file wrapper choice as the input.
                            TElStream output = SBStrUtils.stringIsEmpty(tempPath) ? new TElMemoryStream(null, target) : new TElTempFileStream(tempPath, target);
                            try {
                                SBStreams.streamWrite(output, jweEncryption.getPlaintext());
                            } finally {
                                output.close();
                            }
                        } else {
                            for (int idx = 0; idx < (jweEncryption.getResults() != null ? jweEncryption.getResults().length : 0); idx++) {
                                if (jweEncryption.getResults()[idx] != TSBJWDecryptionResult.jwdrSuccess) {
                                    ValueUtils.throwHexError(0x2900003, ResultMapper.jwDecryptionMessage(jweEncryption.getResults()[idx]));
                                }
                            }
                        }
                    } else if (symmetricCrypto != null) {
                        if (symmetricCrypto.getMode() == TSBSymmetricCryptoMode.cmGCM
                                || symmetricCrypto.getMode() == TSBSymmetricCryptoMode.cmCCM
                                || symmetricCrypto.getMode() == TSBSymmetricCryptoMode.cmOCB) {
                            decryptAead(source, target);
                        } else {
                            symmetricCrypto.decrypt(source, target, 0);
                        }
                    } else {
                        eciesCrypto.decrypt(source, target, 0);
                    }
                } finally {
                    releaseCrypto();
                }
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * One-shot decryption of a byte array. AEAD modes pass the associated data and the ciphertext
     * in a single decryptAEAD call; other modes use a plain decrypt; both use the size-then-fill
     * double call.
     */
    public final byte[] decryptBytes(byte[] data) {
        try {
            if (outputEncoding != 1 && outputEncoding != 0) {
                ValueUtils.throwHexError(0x100002, "Unsupported output encoding");
            }
            TSBInteger len = new TSBInteger();
            byte[][] buffer = new byte[][]{null};
            initCrypto();
            try {
                if (inputEncoding == 3 || inputEncoding == 4) {
                    jweEncryption.setAddAuthData(associatedData);
                    // On the JWE path the input bytes are read as UTF-8 text holding the compact
                    // or JSON message.
                    String text = SBStrUtils.utf8ToStr(SBBufferUtils.cloneArray(data));
                    if (jweEncryption.tryDecrypt(text, jwKey)) {
                        return jweEncryption.getPlaintext();
                    }
                    // If tryDecrypt fails but no result differs from jwdrSuccess, for example when
                    // the results list is empty, an empty array comes back instead of an error.
                    byte[] placeholder = ValueUtils.resizeBytes(0, (byte[]) null);
                    for (int idx = 0; idx < (jweEncryption.getResults() != null ? jweEncryption.getResults().length : 0); idx++) {
                        if (jweEncryption.getResults()[idx] != TSBJWDecryptionResult.jwdrSuccess) {
                            ValueUtils.throwHexError(0x2900003, ResultMapper.jwDecryptionMessage(jweEncryption.getResults()[idx]));
                        }
                    }
                    return placeholder;
                }
                if (symmetricCrypto != null) {
                    if (symmetricCrypto.getMode() == TSBSymmetricCryptoMode.cmGCM
                            || symmetricCrypto.getMode() == TSBSymmetricCryptoMode.cmCCM
                            || symmetricCrypto.getMode() == TSBSymmetricCryptoMode.cmOCB) {
                        len.value = 0;
                        buffer[0] = ValueUtils.resizeBytes(len.value = symmetricCrypto.decryptAEAD(associatedData, 0, associatedData != null ? associatedData.length : 0, data, 0, data != null ? data.length : 0, buffer, 0, len.value), buffer[0]);
                        len.value = symmetricCrypto.decryptAEAD(associatedData, 0, associatedData != null ? associatedData.length : 0, data, 0, data != null ? data.length : 0, buffer, 0, len.value);
                        return SBBufferUtils.cloneArray(buffer[0], 0, len.value);
                    }
                    len.value = 0;
                    buffer[0] = ValueUtils.resizeBytes(len.value = symmetricCrypto.decrypt(data, 0, data != null ? data.length : 0, buffer, 0, len.value), buffer[0]);
                    len.value = symmetricCrypto.decrypt(data, 0, data != null ? data.length : 0, buffer, 0, len.value);
                    return SBBufferUtils.cloneArray(buffer[0], 0, len.value);
                }
                len.value = 0;
                eciesCrypto.decrypt(data, 0, data != null ? data.length : 0, buffer, 0, len);
                buffer[0] = ValueUtils.resizeBytes(len.value, buffer[0]);
                eciesCrypto.decrypt(data, 0, data != null ? data.length : 0, buffer, 0, len);
                return SBBufferUtils.cloneArray(buffer[0], 0, len.value);
            } finally {
                releaseCrypto();
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Prepares incremental encryption for encryptUpdateBytes and finishEncryption. It mirrors
     * initDecryption: the input encoding must be 0 or 1, and JWE output is refused.
     */
    public final void beginEncryption() {
        if (inputEncoding != 1 && inputEncoding != 0) {
            ValueUtils.throwHexError(0x100002, "Unsupported input encoding");
        } else if (outputEncoding == 3 || outputEncoding == 4) {
            ValueUtils.throwHexError(0x100002, "Partial encrypting is not yet implemented for JSON encoding");
        } else {
            initCrypto();
            if (symmetricCrypto != null) {
                if (cryptoMode == TSBSymmetricCryptoMode.cmCCM) {
                    symmetricCrypto.setAssociatedDataSize(associatedData != null ? associatedData.length : 0);
                }
                symmetricCrypto.initializeEncryption();
                byte[][] dummy = new byte[][]{null};
                // As in initDecryption, the associated data is fed first into a scratch output.
                // Switching AEAD modes to payload must happen before any encryptUpdateBytes call.
                if (associatedData != null && associatedData.length > 0) {
                    dummy[0] = ValueUtils.resizeBytes(1, dummy[0]);
                    symmetricCrypto.encryptUpdate(associatedData, 0, associatedData != null ? associatedData.length : 0, dummy, 0, 1);
                }
                if (cryptoMode == TSBSymmetricCryptoMode.cmCCM || cryptoMode == TSBSymmetricCryptoMode.cmOCB || cryptoMode == TSBSymmetricCryptoMode.cmGCM) {
                    symmetricCrypto.setAssociatedData(false);
                }
            } else {
                eciesCrypto.initializeEncryption();
            }
        }
    }

    /**
     * Returns only the ciphertext released for this chunk. Joining the returned arrays in call
     * order, followed by the finishEncryption result, forms the full ciphertext.
     */
    public final byte[] encryptUpdateBytes(byte[] data) {
        if (symmetricCrypto == null && eciesCrypto == null) {
            ValueUtils.throwHexError(0x100002, "Encryption is not initialized");
            return ValueUtils.resizeBytes(0, (byte[]) null);
        }
        byte[][] buffer = new byte[][]{null};
        TSBInteger len = new TSBInteger();
        if (symmetricCrypto != null) {
            len.value = 0;
            buffer[0] = ValueUtils.resizeBytes(len.value = symmetricCrypto.encryptUpdate(data, 0, data != null ? data.length : 0, buffer, 0, len.value), buffer[0]);
            len.value = symmetricCrypto.encryptUpdate(data, 0, data != null ? data.length : 0, buffer, 0, len.value);
            return SBBufferUtils.cloneArray(buffer[0], 0, len.value);
        }
        len.value = 0;
        eciesCrypto.encryptUpdate(data, 0, data != null ? data.length : 0, buffer, 0, len);
        buffer[0] = ValueUtils.resizeBytes(len.value, buffer[0]);
        eciesCrypto.encryptUpdate(data, 0, data != null ? data.length : 0, buffer, 0, len);
        return SBBufferUtils.cloneArray(buffer[0], 0, len.value);
    }

    /**
     * Same size-then-fill pattern with no input; the objects stay alive afterwards, as they do
     * after finishDecryption.
     */
    public final byte[] finishEncryption() {
        if (symmetricCrypto == null && eciesCrypto == null) {
            ValueUtils.throwHexError(0x100002, "Encryption is not initialized");
            return ValueUtils.resizeBytes(0, (byte[]) null);
        }
        byte[][] buffer = new byte[][]{null};
        TSBInteger len = new TSBInteger();
        len.value = 0;
        if (symmetricCrypto != null) {
            buffer[0] = ValueUtils.resizeBytes(0, buffer[0]);
            buffer[0] = ValueUtils.resizeBytes(len.value = symmetricCrypto.finalizeEncryption(buffer, 0, len.value), buffer[0]);
            len.value = symmetricCrypto.finalizeEncryption(buffer, 0, len.value);
            return SBBufferUtils.cloneArray(buffer[0], 0, len.value);
        }
        buffer[0] = ValueUtils.resizeBytes(0, buffer[0]);
        eciesCrypto.finalizeEncryption(buffer, 0, len);
        buffer[0] = ValueUtils.resizeBytes(len.value, buffer[0]);
        eciesCrypto.finalizeEncryption(buffer, 0, len);
        return SBBufferUtils.cloneArray(buffer[0], 0, len.value);
    }

    /**
     * Only drops references. With all four fields null, the encoding setters accept changes again
     * and the update and finish methods report that nothing is initialized.
     */
    public final void releaseCrypto() {
        if (symmetricCrypto != null) {
            symmetricCrypto = null;
        }
        if (eciesCrypto != null) {
            eciesCrypto = null;
        }
        if (jwKey != null) {
            jwKey = null;
        }
        if (jweEncryption != null) {
            jweEncryption = null;
        }
    }

    /**
     * Encryption counterpart of decryptAead: the same associated-data setup, the same 16384-byte
     * chunk loop with its 2147483647-byte cap, and the final output written after the last chunk.
     */
    public final void encryptAead(InputStream source, OutputStream target) {
        try {
            if (cryptoMode == TSBSymmetricCryptoMode.cmCCM) {
                symmetricCrypto.setAssociatedDataSize(associatedData != null ? associatedData.length : 0);
            }
            symmetricCrypto.initializeEncryption();
            byte[][] buffer = new byte[][]{null};
            if (associatedData != null && associatedData.length > 0) {
                buffer[0] = ValueUtils.resizeBytes(1, buffer[0]);
                symmetricCrypto.encryptUpdate(associatedData, 0, associatedData != null ? associatedData.length : 0, buffer, 0, 1);
            }
            if (cryptoMode == TSBSymmetricCryptoMode.cmCCM || cryptoMode == TSBSymmetricCryptoMode.cmOCB || cryptoMode == TSBSymmetricCryptoMode.cmGCM) {
                symmetricCrypto.setAssociatedData(false);
            }

            byte[] readBuf = ValueUtils.resizeBytes(16384, (byte[]) null);
            long remaining = 2147483647L;
            while (remaining > 0) {
                int read = source.read(readBuf, 0, (int) Math.min(16384L, remaining));
                if (read <= 0) {
                    break;
                }
                int outLen = 0;
                // The first call with length 0 gives the size for this chunk's ciphertext, and the
                // second call fills the resized buffer.
                buffer[0] = ValueUtils.resizeBytes(outLen = symmetricCrypto.encryptUpdate(readBuf, 0, read, buffer, 0, outLen), buffer[0]);
                outLen = symmetricCrypto.encryptUpdate(readBuf, 0, read, buffer, 0, outLen);
                target.write(buffer[0], 0, outLen);
                remaining -= read;
            }

            buffer[0] = ValueUtils.resizeBytes(0, buffer[0]);
            int total = 0;
            // The final output from finalizeEncryption is appended after the chunk data; an empty
            // result writes nothing.
            buffer[0] = ValueUtils.resizeBytes(total = symmetricCrypto.finalizeEncryption(buffer, 0, total), buffer[0]);
            total = symmetricCrypto.finalizeEncryption(buffer, 0, total);
            if (total > 0) {
                target.write(buffer[0], 0, total);
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Mirror of decryptFile with input and output roles swapped. The source must exist, the input
     * encoding must be 0 or 1, and the objects are released in the finally block.
     */
    public final void encryptFile(String sourceFile, String destinationFile) {
        try {
            if (inputEncoding != 1 && inputEncoding != 0) {
                ValueUtils.throwHexError(0x100002, "Unsupported input encoding");
            } else {
                if (ValueUtils.isNullOrEmpty(sourceFile)) {
                    ValueUtils.throwHexError(0x100001, "The source filename is empty");
                }
                if (ValueUtils.isNullOrEmpty(destinationFile)) {
                    ValueUtils.throwHexError(0x100001, "The destination filename is not set");
                }
                if (!SBUtils.fileExists(sourceFile)) {
                    ValueUtils.throwHexError(0x2900002, "The source file does not exist");
                }
                initCrypto();
                try {
                    if (outputEncoding == 3 || outputEncoding == 4) {
                        TElFileStream input = new TElFileStream(sourceFile, 66);
                        try {
                            TElFileStream output = new TElFileStream(destinationFile, 65);
                            try {
                                jweEncryption.setAddAuthData(associatedData);
                                // The whole file becomes the JWE plaintext. Code 3 writes the
                                // compact serialization and code 4 writes the JSON text, both as
                                // UTF-8.
                                jweEncryption.setPlaintext(SBStreams.streamReadAllFromCurrentPosition(input));
                                SBStreams.streamWrite(output, SBStrUtils.strToUTF8(outputEncoding == 3 ? jweEncryption.encryptToCompact(jwKey) : jweEncryption.encryptToJSON(jwKey).getText()));
                            } finally {
                                output.close();
                            }
                        } finally {
                            input.close();
                        }
                    } else {
                        FileInputStream input2 = new FileInputStream(sourceFile);
                        try {
                            FileOutputStream output2 = new FileOutputStream(destinationFile);
                            try {
                                if (symmetricCrypto != null) {
                                    if (symmetricCrypto.getMode() == TSBSymmetricCryptoMode.cmGCM
                                            || symmetricCrypto.getMode() == TSBSymmetricCryptoMode.cmCCM
                                            || symmetricCrypto.getMode() == TSBSymmetricCryptoMode.cmOCB) {
                                        encryptAead(input2, output2);
                                    } else {
                                        symmetricCrypto.encrypt(input2, output2);
                                    }
                                } else {
                                    eciesCrypto.encrypt(input2, output2);
                                }
                            } finally {
                                output2.close();
                            }
                        } finally {
                            input2.close();
                        }
                    }
                } finally {
                    releaseCrypto();
                }
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Mirror of decryptStream. JWE output reads the whole source first and then writes the encoded
     * text, while the cipher paths stream chunk by chunk.
     */
    public final void encryptStream(InputStream source, OutputStream target) {
        try {
            if (inputEncoding != 1 && inputEncoding != 0) {
                ValueUtils.throwHexError(0x100002, "Unsupported input encoding");
            } else if (source == null) {
                ValueUtils.throwHexError(0x100001, "No input stream provided");
            } else if (target == null) {
                ValueUtils.throwHexError(0x100001, "No output stream provided");
            } else {
                initCrypto();
                try {
                    if (outputEncoding == 3 || outputEncoding == 4) {
                        jweEncryption.setAddAuthData(associatedData);
                        TElStream input = SBStrUtils.stringIsEmpty(tempPath) ? new TElMemoryStream(source) : new TElTempFileStream(tempPath, source);
                        try {
                            jweEncryption.setPlaintext(SBStreams.streamReadAllFromCurrentPosition(input));
                        } finally {
                            input.close();
                        }

                        // The text is produced only after the input wrapper is closed, so a
                        // temporary file under tempPath holds just the input at that point.
                        String text = outputEncoding == 3 ? jweEncryption.encryptToCompact(jwKey) : jweEncryption.encryptToJSON(jwKey).getText();
                        TElStream output = SBStrUtils.stringIsEmpty(tempPath) ? new TElMemoryStream(null, target) : new TElTempFileStream(tempPath, target);
                        try {
                            SBStreams.streamWrite(output, SBStrUtils.strToUTF8(text));
                        } finally {
                            output.close();
                        }
                    } else if (symmetricCrypto != null) {
                        if (symmetricCrypto.getMode() == TSBSymmetricCryptoMode.cmGCM
                                || symmetricCrypto.getMode() == TSBSymmetricCryptoMode.cmCCM
                                || symmetricCrypto.getMode() == TSBSymmetricCryptoMode.cmOCB) {
                            encryptAead(source, target);
                        } else {
                            symmetricCrypto.encrypt(source, target);
                        }
                    } else {
                        eciesCrypto.encrypt(source, target);
                    }
                } finally {
                    releaseCrypto();
                }
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * One-shot encryption of a byte array. JWE returns the UTF-8 bytes of the compact or JSON
     * text; the cipher paths return exactly the bytes the second sizing call reports.
     */
    public final byte[] encryptBytes(byte[] data) {
        try {
            if (inputEncoding != 1 && inputEncoding != 0) {
                ValueUtils.throwHexError(0x100002, "Unsupported input encoding");
            }
            TSBInteger len = new TSBInteger();
            byte[][] buffer = new byte[][]{null};
            initCrypto();
            try {
                if (outputEncoding == 3 || outputEncoding == 4) {
                    jweEncryption.setAddAuthData(associatedData);
                    jweEncryption.setPlaintext(SBBufferUtils.cloneArray(data));
                    return SBStrUtils.strToUTF8(outputEncoding == 3 ? jweEncryption.encryptToCompact(jwKey) : jweEncryption.encryptToJSON(jwKey).getText());
                }
                if (symmetricCrypto != null) {
                    if (symmetricCrypto.getMode() == TSBSymmetricCryptoMode.cmGCM
                            || symmetricCrypto.getMode() == TSBSymmetricCryptoMode.cmCCM
                            || symmetricCrypto.getMode() == TSBSymmetricCryptoMode.cmOCB) {
                        len.value = 0;
                        buffer[0] = ValueUtils.resizeBytes(len.value = symmetricCrypto.encryptAEAD(associatedData, 0, associatedData != null ? associatedData.length : 0, data, 0, data != null ? data.length : 0, buffer, 0, len.value), buffer[0]);
                        len.value = symmetricCrypto.encryptAEAD(associatedData, 0, associatedData != null ? associatedData.length : 0, data, 0, data != null ? data.length : 0, buffer, 0, len.value);
                        return SBBufferUtils.cloneArray(buffer[0], 0, len.value);
                    }
                    len.value = 0;
                    buffer[0] = ValueUtils.resizeBytes(len.value = symmetricCrypto.encrypt(data, 0, data != null ? data.length : 0, buffer, 0, len.value), buffer[0]);
                    len.value = symmetricCrypto.encrypt(data, 0, data != null ? data.length : 0, buffer, 0, len.value);
                    return SBBufferUtils.cloneArray(buffer[0], 0, len.value);
                }
                len.value = 0;
                eciesCrypto.encrypt(data, 0, data != null ? data.length : 0, buffer, 0, len);
                buffer[0] = ValueUtils.resizeBytes(len.value, buffer[0]);
                eciesCrypto.encrypt(data, 0, data != null ? data.length : 0, buffer, 0, len);
                return SBBufferUtils.cloneArray(buffer[0], 0, len.value);
            } finally {
                releaseCrypto();
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Handles four property names itself and passes any other name to the base class. Compress and
     * TempPath are read only on the JWE paths, and CTRLittleEndian only when a symmetric cipher is
     * built.
     */
    @Override
    public final void setProperty(String name, String value) {
        if (ValueUtils.equalsIgnoreCaseNullable(name, "Compress")) {
            compress = TypeConverter.parseBoolean(value);
        } else if (ValueUtils.equalsIgnoreCaseNullable(name, "CTRLittleEndian")) {
            ctrLittleEndian = TypeConverter.parseBoolean(value);
        } else if (ValueUtils.equalsIgnoreCaseNullable(name, "TempPath")) {
            tempPath = value;
        } else if (ValueUtils.equalsIgnoreCaseNullable(name, "KeyAlgorithm")) {
            TSBJWKeyAlgorithm parsed;
            // An empty value resets keyAlgorithm to jwkalUnknown. A name not in this list fails
            // and leaves the current keyAlgorithm unchanged.
            if (SBStrUtils.stringIsEmpty(value)) {
                parsed = TSBJWKeyAlgorithm.jwkalUnknown;
            } else if (ValueUtils.equalsIgnoreCaseNullable(value, "dir")) {
                parsed = TSBJWKeyAlgorithm.jwkalDirect;
            } else if (ValueUtils.equalsIgnoreCaseNullable(value, "RSA1_5")) {
                parsed = TSBJWKeyAlgorithm.jwkalRSA1_5;
            } else if (ValueUtils.equalsIgnoreCaseNullable(value, "RSA-OAEP")) {
                parsed = TSBJWKeyAlgorithm.jwkalRSA_OAEP;
            } else if (ValueUtils.equalsIgnoreCaseNullable(value, "RSA-OAEP-256")) {
                parsed = TSBJWKeyAlgorithm.jwkalRSA_OAEP_256;
            } else if (ValueUtils.equalsIgnoreCaseNullable(value, "A128KW")) {
                parsed = TSBJWKeyAlgorithm.jwkalA128KW;
            } else if (ValueUtils.equalsIgnoreCaseNullable(value, "A192KW")) {
                parsed = TSBJWKeyAlgorithm.jwkalA192KW;
            } else if (ValueUtils.equalsIgnoreCaseNullable(value, "A256KW")) {
                parsed = TSBJWKeyAlgorithm.jwkalA256KW;
            } else if (ValueUtils.equalsIgnoreCaseNullable(value, "ECDH-ES")) {
                parsed = TSBJWKeyAlgorithm.jwkalECDH_ES;
            } else if (ValueUtils.equalsIgnoreCaseNullable(value, "ECDH-ES+A128KW")) {
                parsed = TSBJWKeyAlgorithm.jwkalECDH_ES_A128KW;
            } else if (ValueUtils.equalsIgnoreCaseNullable(value, "ECDH-ES+A192KW")) {
                parsed = TSBJWKeyAlgorithm.jwkalECDH_ES_A192KW;
            } else if (ValueUtils.equalsIgnoreCaseNullable(value, "ECDH-ES+A256KW")) {
                parsed = TSBJWKeyAlgorithm.jwkalECDH_ES_A256KW;
            } else if (ValueUtils.equalsIgnoreCaseNullable(value, "A128GCMKW")) {
                parsed = TSBJWKeyAlgorithm.jwkalA128GCMKW;
            } else if (ValueUtils.equalsIgnoreCaseNullable(value, "A192GCMKW")) {
                parsed = TSBJWKeyAlgorithm.jwkalA192GCMKW;
            } else if (ValueUtils.equalsIgnoreCaseNullable(value, "A256GCMKW")) {
                parsed = TSBJWKeyAlgorithm.jwkalA256GCMKW;
            } else if (ValueUtils.equalsIgnoreCaseNullable(value, "PBES2-HS256+A128KW")) {
                parsed = TSBJWKeyAlgorithm.jwkalPBES2_HS256_A128KW;
            } else if (ValueUtils.equalsIgnoreCaseNullable(value, "PBES2-HS384+A192KW")) {
                parsed = TSBJWKeyAlgorithm.jwkalPBES2_HS384_A192KW;
            } else if (ValueUtils.equalsIgnoreCaseNullable(value, "PBES2-HS512+A256KW")) {
                parsed = TSBJWKeyAlgorithm.jwkalPBES2_HS512_A256KW;
            } else {
                ValueUtils.throwHexError(0x100004, "Unsupported key algorithm");
                return;
            }
            keyAlgorithm = parsed;
        } else {
            super.setProperty(name, value);
        }
    }

    /**
     * Inverse of setProperty. Both null and jwkalUnknown read back as an empty string, which
     * setProperty maps back to jwkalUnknown, so values round-trip.
     */
    @Override
    public final String getProperty(String name) {
        if (ValueUtils.equalsIgnoreCaseNullable(name, "Compress")) {
            return compress ? "True" : "False";
        }
        if (ValueUtils.equalsIgnoreCaseNullable(name, "CTRLittleEndian")) {
            return ctrLittleEndian ? "True" : "False";
        }
        if (ValueUtils.equalsIgnoreCaseNullable(name, "TempPath")) {
            return tempPath;
        }
        if (ValueUtils.equalsIgnoreCaseNullable(name, "KeyAlgorithm")) {
            return keyAlgorithm == null
                    ? ""
                    : (keyAlgorithm == TSBJWKeyAlgorithm.jwkalDirect
                    ? "dir"
                    : (keyAlgorithm == TSBJWKeyAlgorithm.jwkalRSA1_5
                    ? "RSA1_5"
                    : (keyAlgorithm == TSBJWKeyAlgorithm.jwkalRSA_OAEP
                    ? "RSA-OAEP"
                    : (keyAlgorithm == TSBJWKeyAlgorithm.jwkalRSA_OAEP_256
                    ? "RSA-OAEP-256"
                    : (keyAlgorithm == TSBJWKeyAlgorithm.jwkalA128KW
                    ? "A128KW"
                    : (keyAlgorithm == TSBJWKeyAlgorithm.jwkalA192KW
                    ? "A192KW"
                    : (keyAlgorithm == TSBJWKeyAlgorithm.jwkalA256KW
                    ? "A256KW"
                    : (keyAlgorithm == TSBJWKeyAlgorithm.jwkalECDH_ES
                    ? "ECDH-ES"
                    : (keyAlgorithm == TSBJWKeyAlgorithm.jwkalECDH_ES_A128KW
                    ? "ECDH-ES+A128KW"
                    : (keyAlgorithm == TSBJWKeyAlgorithm.jwkalECDH_ES_A192KW
                    ? "ECDH-ES+A192KW"
                    : (keyAlgorithm == TSBJWKeyAlgorithm.jwkalECDH_ES_A256KW
                    ? "ECDH-ES+A256KW"
                    : (keyAlgorithm == TSBJWKeyAlgorithm.jwkalA128GCMKW
                    ? "A128GCMKW"
                    : (keyAlgorithm == TSBJWKeyAlgorithm.jwkalA192GCMKW
                    ? "A192GCMKW"
                    : (keyAlgorithm == TSBJWKeyAlgorithm.jwkalA256GCMKW
                    ? "A256GCMKW"
                    : (keyAlgorithm == TSBJWKeyAlgorithm.jwkalPBES2_HS256_A128KW
                    ? "PBES2-HS256+A128KW"
                    : (keyAlgorithm == TSBJWKeyAlgorithm.jwkalPBES2_HS384_A192KW
                    ? "PBES2-HS384+A192KW"
                    : (keyAlgorithm == TSBJWKeyAlgorithm.jwkalPBES2_HS512_A256KW
                    ? "PBES2-HS512+A256KW"
                    : "")))))))))))))))));
        }
        return super.getProperty(name);
    }

    /**
     * The base reset runs before resetDefaults, which also releases crypto objects and drops the
     * key.
     */
    @Override
    public final void reset() throws ClassNotFoundException {
        super.reset();
        resetDefaults();
    }

    /**
     * The flag is copied into a one-element array so the listener can change it, then copied back
     * into ref. With no listener, ref is left as it came.
     */
    @Override
    public final void tsbProgressEventCallback(DestructibleObject obj, long a, long b, TSBBoolean ref) {
        if (listener != null) {
            boolean[] wrapper = new boolean[]{ref.value};
            listener.fireProgress(a, b, wrapper);
            ref.value = ValueUtils.unpackBoolRef(wrapper);
        }
    }

    /**
     * Clears every crypto reference and the key before resetDefaults, so releaseCrypto inside it
     * finds nothing to release.
     */
    public CryptoEngine(Object owner, Object eventTarget) {
        super(owner, eventTarget);
        if (owner instanceof ProgressListener) {
            listener = (ProgressListener) owner;
        }
        symmetricCrypto = null;
        jweEncryption = null;
        jwKey = null;
        eciesCrypto = null;
        keyHolder = null;
        resetDefaults();
        RetrieverRegistry.getInstance().ensureInitialized();
    }

    /**
     * These ids do not follow setMode's ordinals. CFB8 is 4 there and 3 here, CTR is 3 there and 4
     * here, GCM is 5 there and 7 here, ChaCha20-Poly1305 is 7 there and 8 here, and OCB, like null
     * or cmDefault, gives 0.
     */
    public static int modeToId(TSBSymmetricCryptoMode mode) {
        if (mode != null) {
            if (mode == TSBSymmetricCryptoMode.cmECB) {
                return 1;
            }
            if (mode == TSBSymmetricCryptoMode.cmCBC) {
                return 2;
            }
            if (mode == TSBSymmetricCryptoMode.cmCTR) {
                return 4;
            }
            if (mode == TSBSymmetricCryptoMode.cmCFB8) {
                return 3;
            }
            if (mode == TSBSymmetricCryptoMode.cmCCM) {
                return 6;
            }
            if (mode == TSBSymmetricCryptoMode.cmGCM) {
                return 7;
            }
            if (mode == TSBSymmetricCryptoMode.cmAEADChaCha20Poly1305) {
                return 8;
            }
        }
        return 0;
    }

    // Rethrows any throwable, checked ones included, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The generic parameter is inferred as an unchecked type at each call site, so checked
        // exceptions pass through undeclared. The RuntimeException return type lets callers write
        // throw sneakyThrow(...), so the compiler treats that path as ending.
        throw (T) thrown;
    }
}
