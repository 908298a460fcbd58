/*
 * Keeps a symmetric key inside a PKCS7 encryptedData container. setKey encrypts a key under
 * material derived from FEncryptionKey, and load stores a container and reads its algorithm.
 * getKey and keyAvailable decrypt the container lazily by trying each generic key in turn.
 * generateRawEncryptionKey derives the key material for both directions by stretching a seed with
 * chained hashing. FEncryptedData holds the container and FCachedKey the recovered key; clearCache
 * or reset empties the cache. load calls reset, so generic keys must be added after load and
 * before the key is read.
 */
package obnorix.Cloud;

import app.crypto.support.ArrayHelper;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBPKCS7;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElByteArrayList;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElMessageDecryptor;
import obnorix.Base.TElMessageEncryptor;
import obnorix.Base.TElSymmetricCryptoFactory;
import obnorix.Base.TElSymmetricKeyAndBlockLengths;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBInteger;

public class TElDSEncryptedDataKeyProtectionHandler extends TElDSCustomKeyProtectionHandler {
    /**
     * Algorithm identifier passed to the encryptor and to key derivation; load overwrites it with
     * the algorithm read from the container.
     */
    protected int FAlgorithm;

    /**
     * Key size in bits handed to the encryptor; generateRawEncryptionKey overwrites it with the
     * derived key length times eight.
     */
    protected int FBitsInKey;

    /**
     * Plaintext key recovered by decryptKey or set by setKey; an empty array means nothing is
     * cached yet.
     */
    protected byte[] FCachedKey = SBUtils.emptyArray();

    protected byte[] FEncryptedData = SBUtils.emptyArray();

    /**
     * Seed from which setKey derives its encryption key. reset leaves it alone, so it survives
     * load.
     */
    protected byte[] FEncryptionKey = SBUtils.emptyArray();

    /**
     * Candidate seeds that decryptKey tries in order; only decryption uses them.
     */
    protected TElByteArrayList FGenericKeys = new TElByteArrayList();

    public TElDSEncryptedDataKeyProtectionHandler() {

        reset();

    }

    /**
     * Builds a CreateInvoker bound to create__fpcvirtualclassmethod__ on the given class and
     * copies it into a fresh invoker. Calling that invoker returns the instance the named class
     * method produces.
     */
    public static TElDSEncryptedDataKeyProtectionHandler create(Class aClass) {

        TElDSEncryptedDataKeyProtectionHandler.CreateInvoker invoker = new TElDSEncryptedDataKeyProtectionHandler.CreateInvoker();
        new TElDSEncryptedDataKeyProtectionHandler.CreateInvoker(
        		aClass, "create__fpcvirtualclassmethod__", 
        		new Class[]{Class.class} 
        	).fpcDeepCopy(invoker);
        return invoker.invoke(); 

    }

    public static TElDSEncryptedDataKeyProtectionHandler create__fpcvirtualclassmethod__(Class aClass) {

        return new TElDSEncryptedDataKeyProtectionHandler(); 

    }

    static public  void initTypedConstants() {

        // No typed constants in class

    }

    /**
     * Resets state first so the generic-key list is emptied before it is freed. The one-element
     * holder arrays let freeAndNil and releaseArray replace each reference, and the result is
     * written back to the field.
     */
    @Override
    public void Destroy() {

        reset();

        Object[] genericKeysRef = {FGenericKeys};
        SBUtils.freeAndNil(genericKeysRef);
        FGenericKeys = (TElByteArrayList) genericKeysRef[0];
        byte[][] cachedKeyRef = new byte[1][];
        ArrayHelper.initByteArrays(cachedKeyRef, 0);
        cachedKeyRef[0] = FCachedKey;
        SBUtils.releaseArray(cachedKeyRef);
        FCachedKey = cachedKeyRef[0];
        byte[][] encryptedDataRef = new byte[1][];
        ArrayHelper.initByteArrays(encryptedDataRef, 0);
        encryptedDataRef[0] = FEncryptedData;
        SBUtils.releaseArray(encryptedDataRef);
        FEncryptedData = encryptedDataRef[0];
        byte[][] encryptionKeyRef = new byte[1][];
        ArrayHelper.initByteArrays(encryptionKeyRef, 0);
        encryptionKeyRef[0] = FEncryptionKey;
        SBUtils.releaseArray(encryptionKeyRef);
        FEncryptionKey = encryptionKeyRef[0];

        super.Destroy();

    }

    /**
     * After this, the next getKey or keyAvailable call decrypts the container again.
     */
    @Override
    public void clearCache() {

        FCachedKey = new byte[0];

    }

    @Override
    public TElDSCustomKeyProtectionHandler createInstance() {

        return new TElDSEncryptedDataKeyProtectionHandler();

    }

    /**
     * Sizes the output buffer to the container length, since the plaintext should not be longer
     * than the container. Each generic key is turned into a raw key and tried against the
     * container. The first success caches the plaintext and returns. If all keys fail, the last
     * decryptor code is reported. With no generic keys the loop never runs and the error reports
     * code 0.
     */
    public final void decryptKey() {

        int ret = 0;

        TSBInteger len = new TSBInteger();
        byte[] key = new byte[0];
        byte[] tmp = new byte[0];
        TElMessageDecryptor decryptor = new TElMessageDecryptor();

        try {

            decryptor.setDecryptionOptions((short) 1);

            TSBInteger.assign(FEncryptedData != null ? FEncryptedData.length : 0).fpcDeepCopy(len);
            tmp = (byte[]) ArrayHelper.resizeArray(tmp, new byte[TSBInteger.assign(len)], false, true);
            int lastIndex = FGenericKeys.getCount() - 1;
            // Try each generic key until one decrypts the container
            for (int i = 0; i <= lastIndex; i++) {
                key = generateRawEncryptionKey(FGenericKeys.getItem(i), FAlgorithm);

                // len is passed by reference, so after a success it holds the real plaintext
                // length used to trim the copy below.
                ret = decryptor.decrypt(FEncryptedData, 0, FEncryptedData != null ? FEncryptedData.length : 0, tmp, 0, len, key);
                // A nonzero code means this key failed. Move on to the next key, or leave the loop
                // after the last one to throw.
                if (ret != 0) {
                    if (i < lastIndex) {
                        continue;
                    } else break;
                }

                FCachedKey = SBBufferUtils.cloneArray(tmp, 0, TSBInteger.assign(len));
                return;
            }

            throw new EElKeyProtectionHandlerError(SBStrUtils.format("Decryption error (%d)", new Object[]{ret}));


        } finally {

            // Runs on both success and error, so the decryptor and the temporary key and plaintext
            // buffers are released either way.
            Object[] decryptorRef = {decryptor};
            SBUtils.freeAndNil(decryptorRef);
            byte[][] tmpRef = new byte[1][];
            ArrayHelper.initByteArrays(tmpRef, 0);
            tmpRef[0] = tmp;
            SBUtils.releaseArray(tmpRef);
            byte[][] keyRef = new byte[1][];
            ArrayHelper.initByteArrays(keyRef, 0);
            keyRef[0] = key;
            SBUtils.releaseArray(keyRef);

        }

    }

    /**
     * Derives a key whose length comes from the symmetric factory's default for the algorithm, or
     * 16 bytes if the factory has no default. The key is built by repeated hashing of the seed. It
     * also sets FBitsInKey to match. If an exception occurs and the default exception handler does
     * not ask for a rethrow, the seed itself is returned unchanged.
     */
    public final byte[] generateRawEncryptionKey(byte[] seed, int algorithm) {

        byte[] result = new byte[0];

        if (SBDumper.Dumper != null) {
            if (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {

                // Key material is not written to the dumper
                String[] message = new String[1];
                ArrayHelper.initStrings(message, 0);
                message[0] = "";
                ArrayHelper.concatStrings("Algorithm: ", SBStrUtils.intToStr(algorithm), message);
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDataStorage", "TElDSEncryptedDataKeyProtectionHandler", "GenerateRawEncryptionKey", message[0]);
            }
        }

        try {

            byte[] tmp = new byte[0];

            TElSymmetricCryptoFactory factory = new TElSymmetricCryptoFactory();
            try {

                TElSymmetricKeyAndBlockLengths lengths = new TElSymmetricKeyAndBlockLengths();

                if (factory.getDefaultKeyAndBlockLengths(algorithm, lengths)) {
                    result = new byte[lengths.KeyLen];
                } else {
                    result = new byte[16];
                }

            } finally {

                Object[] factoryRef = {factory};
                SBUtils.freeAndNil(factoryRef);

            }

            // Stretch the seed by chained hashing until the key length is reached
            tmp = SBUtils.emptyArray();
            // Each round hashes the bytes gathered so far followed by the seed and appends that
            // digest. With a digest of d bytes and a key length L, the loop runs ceil(L/d) rounds.
            // For example, d=20 and L=32 give two rounds and 40 bytes.
            while ((tmp != null ? tmp.length : 0) < result.length) {
                byte[] hash = new byte[0];

                TElHashFunction hasher = new TElHashFunction(28932, (TElCustomCryptoProvider) null);
                try {

                    if (tmp != null && tmp.length > 0) 
                        hasher.update(tmp, 0, tmp != null ? tmp.length : 0);
                    hasher.update(seed, 0, seed != null ? seed.length : 0);
                    hash = hasher.finish();
                    // The old buffer and the digest are released only after being concatenated, so
                    // their contents are already copied into the new array.
                    byte[] concatenated = SBBufferUtils.sbConcatArrays(tmp, hash);
                    byte[][] tmpRef = new byte[1][];
                    ArrayHelper.initByteArrays(tmpRef, 0);
                    tmpRef[0] = tmp;
                    SBUtils.releaseArray(tmpRef);
                    byte[][] hashRef = new byte[1][];
                    ArrayHelper.initByteArrays(hashRef, 0);
                    hashRef[0] = hash;
                    SBUtils.releaseArray(hashRef);
                    tmp = concatenated;

                } finally {

                    Object[] hasherRef = {hasher};
                    SBUtils.freeAndNil(hasherRef);

                }

            }
            // Cuts the stretched bytes down to the target length; in the example above, 40 bytes
            // become 32.
            result = (byte[]) ArrayHelper.resizeArray(tmp, new byte[result.length], false, true);
            // Shift by 3 multiplies by eight: a 32-byte key gives 256 bits.
            FBitsInKey = result.length << 3;

        } catch (Exception __dummyCatchVar3) {

            if (SBBaseClasses.defaultExceptionHandler(__dummyCatchVar3, getInternalObjectID()))
                throw __dummyCatchVar3;

            result = seed;

        }

        return result;

    }

    public int getAlgorithm() {

        return FAlgorithm;

    }

    public int getBitsInKey() {

        return FBitsInKey;

    }

    @Override
    public String getDescription() {

        return "PKCS7-compliant encryptedData key container handler";

    }

    public byte[] getEncryptionKey() {

        return FEncryptionKey;

    }

    public TElByteArrayList getGenericKeys() {

        return FGenericKeys;

    }

    /**
     * Decrypts on first use. Throws from decryptKey if no generic key opens the container.
     */
    @Override
    public byte[] getKey() {

        if (FCachedKey == null || FCachedKey.length == 0) 
            decryptKey();
        return FCachedKey;

    }

    @Override
    public byte[] getOID() {

        return TByteArrayConst.assign_2(SBPKCS7.SB_OID_PKCS7_ENCRYPTED_DATA);

    }

    /**
     * Same lazy decryption as getKey, but turns a failure into false. The exception is rethrown
     * only when the default exception handler says so.
     */
    @Override
    public boolean keyAvailable() {

        boolean result = false;

        if (FCachedKey != null && FCachedKey.length > 0) 
            result = true;
        else {
            try {

                decryptKey();
                if (FCachedKey != null && FCachedKey.length > 0)
                    result = true;

            } catch (Exception __dummyCatchVar4) {

                if (SBBaseClasses.defaultExceptionHandler(__dummyCatchVar4, getInternalObjectID()))
                    throw __dummyCatchVar4;

                result = false;

            }

        }
        return result;

    }

    /**
     * Keeps a copy of the buffer as the container. It then runs a trial decryption with an empty
     * key, only to learn the container's algorithm. Two specific decryptor codes reject the input
     * as bad enveloped data. Any other code is not rejected here, so the algorithm is still read.
     * The decrypted key is not used.
     */
    @Override
    public void load(byte[] buffer) {

        int ret = 0;
        TSBInteger len = new TSBInteger();
        byte[] key = new byte[0];

        if (SBDumper.Dumper != null) {
            if (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {

                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "Cloud", "SBDataStorage", "TElDSEncryptedDataKeyProtectionHandler", "Load", "Buffer:");
                SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "Cloud", "SBDataStorage", "TElDSEncryptedDataKeyProtectionHandler", "Load", buffer, 0, buffer != null ? buffer.length : 0);
            }
        }

        // Runs before the buffer is stored, so any cached key, algorithm and generic keys from an
        // earlier container are discarded.
        reset();

        FEncryptedData = SBBufferUtils.cloneArray(buffer);

        TElMessageDecryptor decryptor = new TElMessageDecryptor();
        try {

            decryptor.setDecryptionOptions((short) 1);

            TSBInteger.assign(buffer != null ? buffer.length : 0).fpcDeepCopy(len);
            key = (byte[]) ArrayHelper.resizeArray(key, new byte[TSBInteger.assign(len)], false, true);
            ret = decryptor.decrypt(buffer, 0, buffer != null ? buffer.length : 0, key, 0, len, SBUtils.emptyArray());
            if (ret == 8193 || ret == 8198)
                throw new EElKeyProtectionHandlerError("Bad enveloped data");
            FAlgorithm = decryptor.getAlgorithm();

        } finally {

            Object[] decryptorRef = {decryptor};
            SBUtils.freeAndNil(decryptorRef);
            byte[][] keyRef = new byte[1][];
            ArrayHelper.initByteArrays(keyRef, 0);
            keyRef[0] = key;
            SBUtils.releaseArray(keyRef);

        }

    }

    /**
     * Restores the defaults used by setKey when no container has been loaded.
     */
    @Override
    public void reset() {

        // Does not touch FEncryptionKey.
        FEncryptedData = new byte[0];
        FCachedKey = new byte[0];
        FAlgorithm = 28679;
        FBitsInKey = 256;
        FGenericKeys.clear();

    }

    /**
     * Returns the container bytes from the last load or setKey, or an empty array after reset.
     */
    @Override
    public byte[] save() {

        return FEncryptedData;

    }

    public void setAlgorithm(int algorithm) {

        FAlgorithm = algorithm;

    }

    public void setBitsInKey(int bitsInKey) {

        FBitsInKey = bitsInKey;

    }

    public void setEncryptionKey(byte[] encryptionKey) {

        FEncryptionKey = encryptionKey;

    }

    /**
     * Encrypts the given key with material derived from FEncryptionKey, using FAlgorithm and
     * FBitsInKey. Set the encryption key and any algorithm before calling. On success the result
     * becomes the stored container and the key is cached, so getKey does not need to decrypt it
     * again.
     */
    @Override
    public void setKey(byte[] key) {

        TSBInteger len = new TSBInteger();
        byte[] buffer = new byte[0];
        byte[] tmp = new byte[0];

        TElMessageEncryptor encryptor = new TElMessageEncryptor();
        try {

            tmp = generateRawEncryptionKey(FEncryptionKey, FAlgorithm);
            try {

                encryptor.setEncryptionOptions((short) 2);
                encryptor.setAlgorithm(FAlgorithm);
                encryptor.setBitsInKey(FBitsInKey);
                encryptor.setUseUndefSize(false);

                // First pass only determines the required output size
                TSBInteger.assign(0).fpcDeepCopy(len);
                encryptor.encrypt(key, 0, key != null ? key.length : 0, buffer, 0, len, tmp);
                buffer = (byte[]) ArrayHelper.resizeArray(buffer, new byte[TSBInteger.assign(len)], false, true);
                // The second pass writes into a buffer sized by the first pass; only this call's
                // return code is checked.
                int ret = encryptor.encrypt(key, 0, key != null ? key.length : 0, buffer, 0, len, tmp);
                if (ret != 0)
                    throw new EElKeyProtectionHandlerError(SBStrUtils.format("Encryption error (%d)", new Object[]{ret}));
                // Copies only the len bytes the encryptor reports, in case the buffer is larger.
                FEncryptedData = SBBufferUtils.cloneArray(buffer, 0, TSBInteger.assign(len));
                FCachedKey = key;

            } finally {

                byte[][] tmpRef = new byte[1][];
                ArrayHelper.initByteArrays(tmpRef, 0);
                tmpRef[0] = tmp;
                SBUtils.releaseArray(tmpRef);

            }

        } finally {

            Object[] encryptorRef = {encryptor};
            SBUtils.freeAndNil(encryptorRef);
            byte[][] bufferRef = new byte[1][];
            ArrayHelper.initByteArrays(bufferRef, 0);
            bufferRef[0] = buffer;
            SBUtils.releaseArray(bufferRef);

        }

    }

    static  {

        initTypedConstants();

    }

    /**
     * Wraps a class-method call set up by name so create can produce the handler instance; invoke
     * casts the untyped result to this handler type.
     */
    public static final class CreateInvoker extends VirtualClassMethodInvoker {
        public CreateInvoker(MethodRecord record) {
            super(record);
        }

        public CreateInvoker(Object instance, String methodName, Class[] paramTypes) {
            super(instance, methodName, paramTypes);
        }

        public CreateInvoker() {
        }

        public final TElDSEncryptedDataKeyProtectionHandler invoke() {

            return (TElDSEncryptedDataKeyProtectionHandler) invokeObjectFunc(new Object[]{});

        }

    }

}
