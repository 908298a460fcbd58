/*
 * Reads and writes a private key either as plain key info or as password-encrypted key info, in
 * raw binary or PEM text form. On load, loadFromBuffer strips PEM if present and first tries to
 * parse plain key info. If that fails it parses the encrypted structure, and processEncryptedInfo
 * decrypts it with a password-based scheme, an MD5-keyed RC4 scheme or a PKCS#12-style scheme
 * before parsing the result into FKeyInfo. saveToBuffer reverses this, choosing the cipher from
 * FAlgorithm and FUseNewFeatures, which a load sets and the setters can change. Most
 * byte-producing calls here run twice: a first call with an empty buffer and size 0 reports the
 * needed size, then the buffer is resized and the call repeated.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Owns one plain and one encrypted key info object for its whole life; both are created in the
 * constructor and freed only in Destroy.
 */
public class TElPKCS8PrivateKey extends DestructibleObject {
    /**
     * Both info objects exist from construction, so the getters and setters can dereference
     * FKeyInfo with no null checks.
     */
    public TElPKCS8PrivateKey() {
        FKeyInfo = new TElPKCS8PrivateKeyInfo();
        FEncryptedKeyInfo = new TElPKCS8EncryptedPrivateKeyInfo();
        FUseNewFeatures = false;
    }

    @Override
    public void Destroy() {
        // freeAndNil takes a one-element array so it can replace the reference; reading element 0
        // back stores whatever it left there into the field.
        Object[] keyInfoRef = { FKeyInfo };
        SBUtils.freeAndNil(keyInfoRef);
        FKeyInfo = (TElPKCS8PrivateKeyInfo) keyInfoRef[0];
        Object[] encryptedKeyInfoRef = { FEncryptedKeyInfo };
        SBUtils.freeAndNil(encryptedKeyInfoRef);
        FEncryptedKeyInfo = (TElPKCS8EncryptedPrivateKeyInfo) encryptedKeyInfoRef[0];
        // The base class is destroyed only after the owned objects are released.
        super.Destroy();
    }
    TElPKCS8PrivateKeyInfo FKeyInfo;
    TElPKCS8EncryptedPrivateKeyInfo FEncryptedKeyInfo;
    /**
     * Holds the symmetric algorithm code. A load sets 65535 at the start, 28682 for an unencrypted
     * key, 28673 for the MD5/RC4 scheme, or the code reported by the decryptor. A save with a
     * password treats 28673 as RC4 and hands any other value to setupEncryption.
     */
    int FAlgorithm;
    boolean FUseNewFeatures;

    /**
     * These getters return the stored arrays themselves, so a caller that edits the result edits
     * the key; the setters, by contrast, store clones.
     */
    public final byte[] getKeyAlgorithm() {
            return FKeyInfo.FPrivateKeyAlgorithm;
        }

    public final byte[] getKeyAlgorithmParams() {
            return FKeyInfo.FPrivateKeyAlgorithmParams;
        }

    public final byte[] getKeyMaterial() {
            return FKeyInfo.FPrivateKey;
        }

    public final int getSymmetricAlgorithm() {

            return FAlgorithm;
        }

    public final boolean getUseNewFeatures() {

            return FUseNewFeatures;
        }

    /**
     * Returns 0 on success or a nonzero status code; offset and size must describe a valid region
     * of buffer, and password is used only if the data is encrypted.
     */
    public final int loadFromBuffer(byte[] buffer, int offset, int size, String password) {
        int res;

        byte[] tmp = new byte[0];
        byte[] tmpbuffer = new byte[0];

        // Reset first so a failed load does not leave the algorithm of an earlier key behind.
        FAlgorithm = 65535;
        // tmp is size bytes long and later receives either the PEM-decoded bytes or the raw input.
        tmp = (byte[]) ArrayHelper.resize(tmp, new byte[size], false, true);

        // Decoding works on a copy of just the requested region, so offset no longer matters for
        // it.
        byte[] source = SBBufferUtils.cloneArray(buffer, offset, size);
        byte[][] decoded = { tmpbuffer };
        int[] tmpLength = new int[1];
        int[] probeLength = { 0 };
        String[] header = { "" };
        // first pass only reports the decoded size
        SBPEM.decode(source, decoded, password, probeLength, header);
        // The probed length becomes the capacity for the real decode pass.
        tmpLength[0] = probeLength[0];
        byte[][] decodedBuffer = { (byte[]) ArrayHelper.resize(decoded[0], new byte[probeLength[0]], false, true) };
        // res is 0 only when the input really was PEM; tmpLength then holds the decoded byte
        // count.
        res = SBPEM.decode(source, decodedBuffer, password, tmpLength, header);
        tmpbuffer = decodedBuffer[0];
        // Decoded bytes go to the front of tmp; tmp keeps its full length, so only the first
        // tmpLength bytes are meaningful.
        SBBufferUtils.sbMove(tmpbuffer, 0, tmp, 0, tmpLength[0]);
        SBUtils.releaseArrays(new byte[][]{ source }, new byte[][]{ tmpbuffer });

        if (res == 0) {
            // Narrowing size makes the parsers below ignore the unused tail of tmp, e.g. 1600
            // bytes of PEM text decoding to 1190 bytes parses only 1190.
            size = tmpLength[0];
        } else {
            // Any decode failure other than 7425 is returned unchanged; only 7425 leads to
            // treating the input as raw bytes.
            if (res != 7425)
                return res;
            // not PEM: use the raw buffer
            tmp = (byte[]) ArrayHelper.resize(tmp, new byte[size], false, true);
            SBBufferUtils.sbMove(buffer, offset, tmp, 0, tmp != null ? tmp.length : 0);
        }

        try {
            // Plain key info is tried first; success marks the key as unencrypted with 28682.
            res = FKeyInfo.loadFromBuffer(tmp, 0, size);
            if (res == 0) {
                FAlgorithm = 28682;
            } else {
                // Only when plain parsing fails is the data read as the encrypted structure, and
                // the decryption status becomes the load result.
                res = FEncryptedKeyInfo.loadFromBuffer(tmp, 0, size);
                if (res == 0)
                    res = processEncryptedInfo(password);
            }
        } finally {
            // tmp is released on every path, including exceptions from the parsers or decryptors.
            SBUtils.releaseArray(new byte[][]{ tmp });
        }

        return res;
    }

    /**
     * Reads sizeToRead bytes through streamToBuffer and delegates; a null buffer is passed on as
     * length 0.
     */
    public final int loadFromStream(InputStream stream, String password, int sizeToRead) {
        int result;
        byte[] tmp = SBUtils.streamToBuffer(stream, sizeToRead);
        result = loadFromBuffer(tmp, 0, tmp != null ? tmp.length : 0, password);

        return result;
    }

    public final int loadFromStream(TElStream stream, String password, int sizeToRead) {
        int result;

        byte[] tmp = new byte[0];

        // A sizeToRead of 0 means everything from the current position to the end, e.g. length
        // 1000 at position 200 gives 800.
        if (sizeToRead == 0) {
            long position = stream.getPosition();
            sizeToRead = (int) (stream.getLength() - position);
        }

        tmp = (byte[]) ArrayHelper.resize(tmp, new byte[sizeToRead], false, true);

        // A position at the end, or a negative request, yields 8962 before any read.
        if ((sizeToRead <= 0)) {
            result = 8962;
            return result;
        }

        // A single read call fills tmp, and the whole of tmp is then parsed.
        stream.read(tmp, 0, tmp != null ? tmp.length : 0);
        result = loadFromBuffer(tmp, 0, tmp != null ? tmp.length : 0, password);

        return result;
    }

    /**
     * Needs FEncryptedKeyInfo already filled by a load. Schemes are tried in order: a decryptor
     * that accepts the OID, then the code 28673, then codes 29185 to 29189; anything else returns
     * 8963.
     */
    public final int processEncryptedInfo(String password) {
        try {
            int result;
            TRC4Context rc4_context = new TRC4Context();
            byte[] tmpbuffer = new byte[0];
            byte[] tmp_rc4_key = new byte[0];
            int p12Algorithm = SBConstants.getAlgorithmByOID(FEncryptedKeyInfo.FEncryptionAlgorithm, false);
            SBUtils.emptyArray();

            if (TElPKCS5PBE.isAlgorithmSupported(TElPKCS5PBE.class, FEncryptedKeyInfo.FEncryptionAlgorithm)) {
                try {
                    TElPKCS5PBE pbe = new TElPKCS5PBE(FEncryptedKeyInfo.FEncryptionAlgorithm, FEncryptedKeyInfo.FEncryptionAlgorithmParams);
                    try {
                        byte[] encryptedData = FEncryptedKeyInfo.FEncryptedData;
                        int[] tmpSize = { 0 };
                        // first call only reports the output size
                        pbe.decrypt(encryptedData, 0, encryptedData != null ? encryptedData.length : 0, tmpbuffer, 0, tmpSize, password);
                        tmpbuffer = (byte[]) ArrayHelper.resize(tmpbuffer, new byte[tmpSize[0]], false, true);
                        encryptedData = FEncryptedKeyInfo.FEncryptedData;
                        pbe.decrypt(encryptedData, 0, encryptedData != null ? encryptedData.length : 0, tmpbuffer, 0, tmpSize, password);
                        // The second call may shrink tmpSize, for example after padding removal,
                        // so the buffer is trimmed to it.
                        tmpbuffer = (byte[]) ArrayHelper.resize(tmpbuffer, new byte[tmpSize[0]], false, true);
                        // Copying the scheme back into FAlgorithm and FUseNewFeatures lets a later
                        // save with a password reuse it; version ordinal 1 maps to true and every
                        // other ordinal to false.
                        FAlgorithm = pbe.getAlgorithm();
                        if (pbe.getVersion().fpcOrdinal() != 1)
                            FUseNewFeatures = false;
                        else
                            FUseNewFeatures = true;
                    } finally {
                        Object[] pbeRef = { pbe };
                        SBUtils.freeAndNil(pbeRef);
                        pbe = (TElPKCS5PBE) pbeRef[0];
                    }

                    // Reached only when both decrypt calls and the cleanup completed without
                    // throwing.
                    result = 0;
                } catch (EElPKCS5UnsupportedError e) {
                    result = 8963;
                } catch (EElPKCS5InvalidParameterError e) {
                    result = 8966;
                } catch (EElPKCS5InvalidPasswordError e) {
                    result = 8964;
                } catch (Exception e) {
                    if (SBBaseClasses.defaultExceptionHandler(e, ""))
                        throw e;
                    result = 8967;
                }
            } else if (SBConstants.getAlgorithmByOID(FEncryptedKeyInfo.FEncryptionAlgorithm, false) == 28673) {
                // The RC4 key is the 16-byte MD5 of the password bytes, with no salt or iteration
                // count, so the same password always yields the same key.
                byte[] tmp_binary_data = SBBufferUtils.digestToBinary128(SBMD.hashMD5(SBUtils.bytesOfString(password)));
                tmp_rc4_key = (byte[]) ArrayHelper.resize(tmp_rc4_key, new byte[16], false, true);
                SBBufferUtils.sbMove(tmp_binary_data, 0, tmp_rc4_key, 0, 16);

                SBRC4.initialize(rc4_context, tmp_rc4_key);

                byte[] encryptedData = FEncryptedKeyInfo.FEncryptedData;
                int rc4_data_size = encryptedData != null ? encryptedData.length : 0;
                byte[][] tmp_rc4_data = { (byte[]) ArrayHelper.resize(tmpbuffer, new byte[rc4_data_size], false, true) };
                // RC4 output is as long as its input, so the output buffer is sized to the cipher
                // text.
                SBRC4.decrypt(rc4_context, encryptedData, tmp_rc4_data, rc4_data_size);
                tmpbuffer = tmp_rc4_data[0];
                FAlgorithm = 28673;
                result = 0;
            } else if (p12Algorithm >= 29185 && p12Algorithm <= 29189) {
                // PKCS#12 PBE (RFC 7292 appendix B): key and IV from the salt and iteration count, as the PKCS#12 reader opens shrouded keys
                TElPKCS12Message p12 = new TElPKCS12Message();
                int[] p12KeyLength = { 0 };
                int[] p12IVLength = { 0 };
                // Key and IV lengths depend on the algorithm; an IV length of 0 is used below to
                // pick RC4.
                p12.getKeyAndIVLengths(p12Algorithm, p12KeyLength, p12IVLength);
                byte[][] salt = { null };
                int[] iterations = { 0 };
                // Bad or unreadable salt and iteration parameters return 8966 before any
                // derivation.
                if (!SBPKCS12.processPBEAlgorithmParams(FEncryptedKeyInfo.FEncryptionAlgorithmParams, salt, iterations))
                    return 8966;
                // Key and IV come from identical inputs except the identifier byte, 1 for the key
                // and 2 for the IV.
                byte[] key = p12.deriveKeyFromPassword(password, salt[0], (byte) 1, 28929, iterations[0], p12KeyLength[0], false);
                byte[] iv = p12.deriveKeyFromPassword(password, salt[0], (byte) 2, 28929, iterations[0], p12IVLength[0], false);
                byte[] encryptedData = FEncryptedKeyInfo.FEncryptedData;
                byte[][] p12_data = { (byte[]) ArrayHelper.resize(tmpbuffer, new byte[encryptedData != null ? encryptedData.length : 0], false, true) };
                int[] p12_data_size = { p12_data[0].length };
                // Code 29187 selects 3DES; any other code in the range uses RC4 when it has no IV
                // and RC2 otherwise.
                boolean decrypted = p12Algorithm == 29187 ? p12.decrypt3DES(encryptedData, p12_data, p12_data_size, key, iv)
                        : p12IVLength[0] == 0 ? p12.decryptRC4(encryptedData, p12_data, p12_data_size, key) : p12.decryptRC2(encryptedData, p12_data, p12_data_size, key, iv);
                // p12_data_size reports the bytes actually produced, so the output is trimmed to
                // it.
                tmpbuffer = (byte[]) ArrayHelper.resize(p12_data[0], new byte[p12_data_size[0]], false, true);
                FAlgorithm = p12Algorithm;
                // a wrong password mostly fails the padding; the rest gives no key info below
                result = decrypted ? 0 : 8964;
            } else {
                result = 8963;
                return result;
            }

            // Decrypted bytes must parse as plain key info. A parse result of 8961 becomes 8964,
            // the wrong-password code, while 0 and other codes pass through.
            if (result == 0) {
                int res = FKeyInfo.loadFromBuffer(tmpbuffer, 0, tmpbuffer != null ? tmpbuffer.length : 0);
                result = 8964;
                if (res != 8961)
                    result = res;
            }

            return result;
        } catch (Throwable thrown) {
            // Lets checked exceptions rethrown by the handler leave unchanged through a method
            // that declares none.
            throw rethrow(thrown);
        }
    }

    /**
     * On entry size[0] is the free space in buffer and on exit the bytes needed. Returns 0 when
     * the output fits, 8968 when it does not, and 8963 when the key algorithm is empty or
     * encryption cannot be set up.
     */
    public final int saveToBuffer(byte[] buffer, int offset, int[] size, String password, boolean useBase64) {
        try {
            int result;
            int buffsize;
            SaveBufferVars v = new SaveBufferVars();
            TRC4Context rc4_context = new TRC4Context();
            byte[] tmpbuffer = new byte[0];
            byte[] tmp = new byte[0];
            byte[] der_data;
            String keyWord;

            v.self = this;
            SBUtils.emptyArray();

            // A key with no algorithm identifier is rejected before anything is serialized.
            byte[] keyAlgorithm = v.self.FKeyInfo.FPrivateKeyAlgorithm;
            if (keyAlgorithm == null || keyAlgorithm.length == 0)
                return 8963;

            // With no password the plain key info is written and labelled "PRIVATE KEY" for PEM.
            if (password == null || password.length() == 0) {
                TElPKCS8PrivateKeyInfo info = v.self.FKeyInfo;
                int[] sizeRef = new int[1];
                int[] probeSize = { 0 };
                info.saveToBuffer(tmp, 0, probeSize);
                sizeRef[0] = probeSize[0];
                byte[] keyInfoData = (byte[]) ArrayHelper.resize(tmp, new byte[probeSize[0]], false, true);
                v.self.FKeyInfo.saveToBuffer(keyInfoData, 0, sizeRef);
                buffsize = sizeRef[0];
                der_data = (byte[]) ArrayHelper.resize(keyInfoData, new byte[buffsize], false, true);
                keyWord = "PRIVATE KEY";
            } else {
                TElPKCS8PrivateKey self = v.self;
                byte[] encryptedData;
                // Every FAlgorithm value except 28673, including 28682 left by a plain load, goes
                // through the password-based encryptor.
                if (self.FAlgorithm != 28673) {
                    TElPKCS8PrivateKeyInfo info = self.FKeyInfo;
                    int[] sizeRef = new int[1];
                    int[] probeSize = { 0 };
                    info.saveToBuffer(tmpbuffer, 0, probeSize);
                    sizeRef[0] = probeSize[0];
                    byte[] keyInfoData = (byte[]) ArrayHelper.resize(tmpbuffer, new byte[probeSize[0]], false, true);
                    v.self.FKeyInfo.saveToBuffer(keyInfoData, 0, sizeRef);
                    int plainSize = sizeRef[0];
                    tmpbuffer = (byte[]) ArrayHelper.resize(keyInfoData, new byte[plainSize], false, true);

                    TElPKCS5PBE pbe = setupEncryption(v);
                    // A null from setupEncryption means the encryptor constructor rejected
                    // FAlgorithm.
                    if (pbe == null)
                        return 8963;

                    try {
                        try {
                            int[] tmpSize = { 0 };
                            // The first encrypt call only reports the cipher text size, and the
                            // second fills the buffer sized from it.
                            pbe.encrypt(tmpbuffer, 0, plainSize, tmp, 0, tmpSize, password);
                            byte[] cipher = (byte[]) ArrayHelper.resize(tmp, new byte[tmpSize[0]], false, true);
                            pbe.encrypt(tmpbuffer, 0, plainSize, cipher, 0, tmpSize, password);
                            encryptedData = (byte[]) ArrayHelper.resize(cipher, new byte[tmpSize[0]], false, true);

                            // The encrypted info keeps copies of the OID, parameters and cipher
                            // text, so it stays valid after the encryptor is freed.
                            v.self.FEncryptedKeyInfo.FEncryptionAlgorithm = SBBufferUtils.cloneArray(pbe.getEncryptionAlgorithmOID());
                            v.self.FEncryptedKeyInfo.FEncryptionAlgorithmParams = SBBufferUtils.cloneArray(pbe.getEncryptionAlgorithmParams());
                            v.self.FEncryptedKeyInfo.FEncryptedData = SBBufferUtils.cloneArray(encryptedData);
                        } finally {
                            Object[] pbeRef = { pbe };
                            SBUtils.freeAndNil(pbeRef);
                            pbe = (TElPKCS5PBE) pbeRef[0];
                        }
                    } catch (Exception e) {
                        if (SBBaseClasses.defaultExceptionHandler(e, ""))
                            throw e;
                        return 8963;
                    }
                } else {
                    // Mirrors the MD5/RC4 load path, so a key loaded that way saves back in the
                    // same scheme with empty parameters and the RC4 OID.
                    TElPKCS8PrivateKeyInfo info = self.FKeyInfo;
                    int[] sizeRef = new int[1];
                    int[] probeSize = { 0 };
                    info.saveToBuffer(tmpbuffer, 0, probeSize);
                    sizeRef[0] = probeSize[0];
                    byte[] keyInfoData = (byte[]) ArrayHelper.resize(tmpbuffer, new byte[probeSize[0]], false, true);
                    v.self.FKeyInfo.saveToBuffer(keyInfoData, 0, sizeRef);
                    int rc4_data_size = sizeRef[0];
                    tmpbuffer = (byte[]) ArrayHelper.resize(keyInfoData, new byte[rc4_data_size], false, true);

                    SBRC4.initialize(rc4_context,
                            SBBufferUtils.digestToBinary128(SBMD.hashMD5(SBUtils.bytesOfString(password))));
                    TElPKCS8EncryptedPrivateKeyInfo encryptedInfo = v.self.FEncryptedKeyInfo;
                    // RC4 keeps the length, so the stored cipher text is exactly as long as the
                    // serialized key info.
                    encryptedInfo.FEncryptedData = (byte[]) ArrayHelper.resize(encryptedInfo.FEncryptedData, new byte[rc4_data_size], false, true);
                    byte[][] cipher_text = { (byte[]) ArrayHelper.resize(tmp, new byte[rc4_data_size], false, true) };
                    SBRC4.encrypt(rc4_context, tmpbuffer, cipher_text, rc4_data_size);
                    byte[] cipher = cipher_text[0];
                    SBBufferUtils.sbMove(cipher, 0, v.self.FEncryptedKeyInfo.FEncryptedData, 0, rc4_data_size);
                    byte[][] cipherRef = { cipher };
                    // The temporary cipher array is released once its bytes are copied into the
                    // encrypted info.
                    SBUtils.releaseArray(cipherRef, true);
                    encryptedData = cipherRef[0];
                    v.self.FEncryptedKeyInfo.FEncryptionAlgorithmParams = SBUtils.emptyArray();
                    v.self.FEncryptedKeyInfo.FEncryptionAlgorithm = TByteArrayConst.assign_2(SBConstants.SB_OID_RC4);
                }

                TElPKCS8EncryptedPrivateKeyInfo encryptedInfo = v.self.FEncryptedKeyInfo;
                int[] sizeRef = new int[1];
                int[] probeSize = { 0 };
                // The same two-pass sizing produces the encoded encrypted structure, labelled
                // "ENCRYPTED PRIVATE KEY" for PEM.
                encryptedInfo.saveToBuffer(encryptedData, 0, probeSize);
                sizeRef[0] = probeSize[0];
                der_data = (byte[]) ArrayHelper.resize(encryptedData, new byte[probeSize[0]], false, true);
                v.self.FEncryptedKeyInfo.saveToBuffer(der_data, 0, sizeRef);
                buffsize = sizeRef[0];
                keyWord = "ENCRYPTED PRIVATE KEY";
            }

            // Preset to 8968 so both output branches report a short buffer. size[0] is still set
            // to the needed length, e.g. capacity 100 and need 1218 copies nothing and returns
            // 8968 with size[0] = 1218.
            result = 8968;
            if (!useBase64) {
                if (size[0] >= buffsize) {
                    SBBufferUtils.sbMove(der_data, 0, buffer, offset, buffsize);
                    SBUtils.releaseArray(new byte[][]{ der_data });
                    result = 0;
                }
                size[0] = buffsize;
                return result;
            }

            byte[][] pemRef = { tmpbuffer };
            int[] encodedSize = new int[1];
            int[] probeSize = { 0 };
            // first pass only reports the encoded size
            SBPEM.encode(der_data, pemRef, probeSize, keyWord, false, "");
            encodedSize[0] = probeSize[0];
            byte[][] pemBuffer = { (byte[]) ArrayHelper.resize(pemRef[0], new byte[probeSize[0]], false, true) };
            SBPEM.encode(der_data, pemBuffer, encodedSize, keyWord, false, "");
            byte[] pem = pemBuffer[0];
            int pemLength = encodedSize[0];
            // The PEM text is copied only when the caller's capacity covers its full length.
            if (size[0] >= pemLength) {
                SBBufferUtils.sbMove(pem, 0, buffer, offset, pemLength);
                SBUtils.releaseArray(new byte[][]{ pem });
                result = 0;
            }
            size[0] = pemLength;
            return result;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * A probe call with an empty buffer gets the size, and a second call fills a buffer of exactly
     * that size; sz[0] bytes are then written to the stream.
     */
    public final int saveToStream(OutputStream stream, String password, boolean useBase64) {
        int result;
        int[] sz = new int[1];
        int[] probeSize = { 0 };
        byte[] tmp = new byte[0];

        // With a password, each saveToBuffer call runs the encryption again, so the probe and the
        // real call both encrypt.
        saveToBuffer(tmp, 0, probeSize, password, useBase64);
        sz[0] = probeSize[0];
        tmp = (byte[]) ArrayHelper.resize(tmp, new byte[probeSize[0]], false, true);

        result = saveToBuffer(tmp, 0, sz, password, useBase64);
        SBStreams.streamWrite(stream, tmp, 0, sz[0]);

        SBUtils.releaseArray(new byte[][]{ tmp });

        return result;
    }

    /**
     * Same probe-then-save sequence as the OutputStream overload, writing through the TElStream
     * instead.
     */
    public final int saveToStream(TElStream stream, String password, boolean useBase64) {
        int result;

        byte[] tmp = new byte[0];
        int[] size = new int[1];
        int[] probeSize = { 0 };

        saveToBuffer(tmp, 0, probeSize, password, useBase64);
        size[0] = probeSize[0];
        tmp = (byte[]) ArrayHelper.resize(tmp, new byte[probeSize[0]], false, true);

        result = saveToBuffer(tmp, 0, size, password, useBase64);

        stream.write(tmp, 0, size[0]);

        return result;
    }

    /**
     * Builds the encryptor from the key's FAlgorithm, the digest code 28929 and FUseNewFeatures. A
     * constructor exception becomes null unless defaultExceptionHandler asks to rethrow it.
     */
    public static final TElPKCS5PBE setupEncryption(SaveBufferVars v) {
        TElPKCS5PBE result;

        try {
            TElPKCS8PrivateKey key = v.self;
            result = new TElPKCS5PBE(key.FAlgorithm, 28929, key.FUseNewFeatures);
        } catch (Exception e) {
            if (SBBaseClasses.defaultExceptionHandler(e, ""))
                throw e;
            result = null;
        }

        return result;
    }

    /**
     * The setters clone their input, so later changes to the caller's array do not reach the
     * stored key.
     */
    public final void setKeyAlgorithm(byte[] value) {

            byte[] tmp = SBBufferUtils.cloneArray(value);

            FKeyInfo.FPrivateKeyAlgorithm = tmp;
        }

    public final void setKeyAlgorithmParams(byte[] value) {

            byte[] tmp = SBBufferUtils.cloneArray(value);

            FKeyInfo.FPrivateKeyAlgorithmParams = tmp;
        }

    public final void setKeyMaterial(byte[] value) {

            byte[] tmp = SBBufferUtils.cloneArray(value);

            FKeyInfo.FPrivateKey = tmp;
        }

    /**
     * Chooses the scheme for the next save with a password; 28673 selects the MD5/RC4 branch.
     */
    public final void setSymmetricAlgorithm(int value) {

            FAlgorithm = value;
        }

    public final void setUseNewFeatures(boolean value) {

            FUseNewFeatures = value;
        }

    // rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // T is inferred as an unchecked type at the call site, so no throws clause is needed; the
        // RuntimeException return type lets callers write "throw rethrow(...)" and end the branch.
        throw (T) thrown;
    }

    static {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper() {
    }

}
