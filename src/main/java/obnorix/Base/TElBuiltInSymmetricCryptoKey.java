/*
 * Holds a symmetric key for the built-in crypto provider as a raw byte value plus an IV, tagged
 * with an integer algorithm id. Keys come from random generation, from an OID-bearing blob with
 * encoded parameters, by cloning, or by importing a serialized record. exportPublic writes that
 * record and importPublic validates and reads it back; the secret variants delegate to them, so
 * both directions use one format that always carries the key bytes. The FNoLengthChecks flag, set
 * through the key property calls, relaxes only the per-algorithm key length check during import.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public class TElBuiltInSymmetricCryptoKey extends TElBuiltInCryptoKey {
    /**
     * Algorithm id; its low 16 bits are written as the first two record bytes on export, and
     * equals and matches treat keys with different ids as unequal.
     */
    int FAlgorithm;
    /**
     * When true, importPublic skips the per-algorithm minimum and maximum key length check; IV and
     * digest checks still apply.
     */
    boolean FNoLengthChecks;

    static {
        fpc_init_typed_consts_helper();
    }

    public TElBuiltInSymmetricCryptoKey(TElCustomCryptoProvider aProvider) {
        super(aProvider);
        FAlgorithm = 0;
        FNoLengthChecks = false;
    }

    public TElBuiltInSymmetricCryptoKey(TElCustomCryptoProvider aProvider, int aAlgorithm) {
        super(aProvider);
        FAlgorithm = aAlgorithm;
        FNoLengthChecks = false;
    }

    @Override
    public void generate(int aBits, TElCPParameters aParams, TSBProgressFunc progressFunc, DestructibleObject frame) {
        byte[] buffer;

        ProgressFuncCopy.copyProgressFunc(progressFunc);
        byte[] emptyBuffer = new byte[0];
        // Only whole bytes are supported, so a bit count such as 100 is rejected before any buffer
        // is allocated.
        if ((aBits % 8) != 0) {
            throw new EElSymmetricCryptoError(88100, "Invalid input block size");
        }
        // For example 128 bits gives byteLen 16; that many random bytes become the key value
        // through setValue.
        int byteLen = aBits >>> 3;
        buffer = (byte[]) ArrayHelper.setLength(emptyBuffer, new byte[byteLen], false, true);
        SBRandom.sbRndGenerate(buffer, 0, byteLen);
        setValue(buffer);
    }

    public TElBuiltInSymmetricCryptoKey(TElCustomCryptoProvider aProvider, byte[] aPrivateKeyBlob, byte[] aEncodedKey) {
        super(aProvider);
        // The algorithm id is derived from the OID in the blob before the IV is extracted from the
        // same blob.
        FAlgorithm = SBConstants.getAlgorithmByOID(aPrivateKeyBlob, false);
        FNoLengthChecks = false;
        byte[] ivByte = SBUtils.emptyArray();
        int[] IntByte = {0};
        byte[][] ivRef = new byte[1][];
        ArrayHelper.initArray(ivRef, 0);
        ivRef[0] = ivByte;
        // ivRef is a one-element holder that lets the helper hand back the IV it decoded alongside
        // its success flag.
        boolean bIsCorrect = SBCryptoProvUtils.extractSymmetricCipherParams(aPrivateKeyBlob, aEncodedKey, IntByte, ivRef);
        ivByte = ivRef[0];

        // setIV runs only when extraction reports success; otherwise the IV is left as the
        // superclass set it.
        if (bIsCorrect) {
            setIV(ivByte);
        }
    }

    public TElBuiltInSymmetricCryptoKey() {
        super();
    }

    /**
     * The invoker is built from aThis together with the name and parameter types of
     * create__fpcvirtualclassmethod__, copied into vmth and invoked with the provider.
     */
    public static TElBuiltInSymmetricCryptoKey create(Class aThis, TElCustomCryptoProvider aProvider) {
        __fpc_virtualclassmethod_pv_t32 vmth = new __fpc_virtualclassmethod_pv_t32();
        new __fpc_virtualclassmethod_pv_t32(aThis, "create__fpcvirtualclassmethod__", new Class[]{Class.class, TElCustomCryptoProvider.class}).fpcDeepCopy(vmth);
        return vmth.invoke(aProvider);
    }

    public static TElBuiltInSymmetricCryptoKey create__fpcvirtualclassmethod__(Class aThis, TElCustomCryptoProvider aProvider) {
        // This class's factory returns a key with algorithm 0 and length checks enabled.
        return new TElBuiltInSymmetricCryptoKey(aProvider);
    }

    public static void fpc_init_typed_consts_helper() {
        // nothing
    }

    @Override
    public void changeAlgorithm(int aAlgorithm) {
        FAlgorithm = aAlgorithm;
    }

    @Override
    public void clearPublic() {
        // nothing
    }

    @Override
    public void clearSecret() {
        // nothing
    }

    @Override
    public TElCustomCryptoKey clone(TElCPParameters aParameters) {
        TElCustomCryptoKey _result = null;
        TElCustomCryptoProvider aProvider;

        aProvider = FCryptoProvider;
        // Only a built-in provider is accepted; the copy takes the algorithm from the constructor,
        // then receives this key's mode, IV and value through the setters.
        if (aProvider instanceof TElBuiltInCryptoProvider) {
            _result = (TElCustomCryptoKey) (new TElBuiltInSymmetricCryptoKey(aProvider, FAlgorithm));
        } else {
            throw new EElBuiltInCryptoProviderError(88084, "Unsupported crypto provider");
        }
        ((TElBuiltInCryptoKey) _result).setMode(FMode);
        ((TElBuiltInSymmetricCryptoKey) _result).setIV(FIV);
        ((TElBuiltInSymmetricCryptoKey) _result).setValue(FValue);
        return _result;
    }

    @Override
    public TElCustomCryptoKey clonePublic(TElCPParameters aParameters) {
        return clone(aParameters);
    }

    @Override
    public boolean equals(TElCustomCryptoKey aKey, boolean aPublic, TElCPParameters aParameters) {
        boolean _result = false;
        int L;
        byte[] F;
        boolean R;
        byte[] r = new byte[0];

        // Keys with different algorithm ids are never equal; the value and IV are compared only
        // when the ids match.
        if (aKey.getAlgorithm() == getAlgorithm()) {
            r = ((TElBuiltInSymmetricCryptoKey) aKey).getValue();
            L = (FValue != null) ? FValue.length : 0;
            // The length test runs first, so compareMem is only reached when both values have the
            // same length, and null counts as length 0.
            R = ((r != null) ? r.length : 0) == L && SBBufferUtils.compareMem(FValue, 0, r, 0, (FValue != null) ? FValue.length : 0);
            F = ((TElBuiltInSymmetricCryptoKey) aKey).getIV();
            // L is reused here for the other key's IV length; the IV must match in length and
            // content for the result to stay true.
            R = R && ((FIV != null) ? FIV.length : 0) == (L = (F != null) ? F.length : 0) && SBBufferUtils.compareMem(FIV, 0, F, 0, (FIV != null) ? FIV.length : 0);
            _result = R;

            byte[][] ivRef = new byte[1][];
            ArrayHelper.initArray(ivRef, 0);
            ivRef[0] = F;
            SBUtils.releaseArray(ivRef);
        } else {
            _result = false;
        }
        return _result;
    }

    @Override
    public void exportPublic(byte[][] refBuffer, int aBufferSize, int[] refIndex, TElCPParameters parameters) {
        byte[] P2;
        int I, J;
        int T;
        byte[] prevHash = new byte[0];

        try {
            // aBufferSize serves as the start offset in refBuffer[0], and refIndex[0] carries the
            // available size in and the written size out.
            byte[] iv = getIV();
            I = (iv != null) ? iv.length : 0;
            byte[] value = getValue();
            // The 38 fixed bytes are the three 2-byte fields plus the 32-byte SHA-256 digest, so a
            // 16-byte key with a 16-byte IV needs 70 bytes.
            J = ((value != null) ? value.length : 0) + 38;
            T = J + I;

            if (T <= refIndex[0]) {
                iv = getIV();
                I = (iv != null) ? iv.length : 0;
                value = getValue();
                J = ((value != null) ? value.length : 0) + 38;
                refIndex[0] = J + I;
                value = getValue();
                I = (value != null) ? value.length : 0;
                iv = getIV();
                J = (iv != null) ? iv.length : 0;
                // layout: algorithm (2), key length (2), key, IV length (2), IV, SHA-256 of all preceding bytes (32)
                byte[] buffer = refBuffer[0];
                // Fields are big-endian, high byte first; only the low 16 bits of the algorithm id
                // and of each length fit.
                buffer[aBufferSize + 0] = (byte) ((FAlgorithm >>> (0 + 8)) & 0xFF);
                buffer[aBufferSize + 1] = (byte) ((FAlgorithm >>> 0) & 0xFF);
                buffer[aBufferSize + 2] = (byte) ((I >>> (0 + 8)) & 0xFF);
                buffer[aBufferSize + 3] = (byte) ((I >>> 0) & 0xFF);
                SBBufferUtils.sbMove(getValue(), 0, //
                        buffer, aBufferSize + 4, I);

                buffer[aBufferSize + 4 + I] = (byte) ((J >>> (0 + 8)) & 0xFF);
                buffer[aBufferSize + 5 + I] = (byte) ((J >>> 0) & 0xFF);
                P2 = FIV;
                SBBufferUtils.sbMove(P2, 0, buffer, aBufferSize + 6 + I, J);

                // The digest covers refIndex[0] - 32 bytes from the start offset, that is every
                // field before it, and is stored directly after the IV.
                prevHash = SBBufferUtils.digestToByteArray256(SBSHA2.hashSHA256(refBuffer[0], aBufferSize, refIndex[0] - 32));
                SBBufferUtils.sbMove(prevHash, 0, refBuffer[0], aBufferSize + 6 + I + J, 32);
            } else {
                // A zero size acts as a query: the required size is reported in refIndex[0] and
                // nothing is written; any other too-small size is an error.
                if (refIndex[0] == 0) {
                    iv = getIV();
                    I = (iv != null) ? iv.length : 0;
                    value = getValue();
                    J = ((value != null) ? value.length : 0) + 38;
                    refIndex[0] = J + I;
                } else {
                    throw new EElSymmetricCryptoError(88080, "Buffer too small");
                }
            }
        } finally {
            // The digest holder is released in finally so it happens on both the success and the
            // error path.
            byte[][] hashRef = new byte[1][];
            ArrayHelper.initArray(hashRef, 0);
            hashRef[0] = prevHash;
            SBUtils.releaseArray(hashRef);
        }

    }

    @Override
    public void exportSecret(byte[][] refBuffer, int aBufferSize, int[] refIndex, TElCPParameters parameters) {
        // One-element holders pass the buffer and size through exportPublic and copy its updates
        // back, so a secret export yields exactly the public record.
        byte[][] bufferRef = new byte[1][];
        ArrayHelper.initArray(bufferRef, 0);
        bufferRef[0] = refBuffer[0];
        int[] indexRef = {refIndex[0]};
        exportPublic(bufferRef, aBufferSize, indexRef, parameters);
        refBuffer[0] = bufferRef[0];
        refIndex[0] = indexRef[0];
    }

    public void generateIV(int aIVSize) {
        byte[] aIV;
        int byteLen;
        byte[] aIV2 = new byte[0];

        aIV = aIV2;
        // As in generate, the size is in bits and must be a multiple of 8; 64 bits yields an
        // 8-byte random IV.
        if ((aIVSize % 8) != 0) {
            throw new EElSymmetricCryptoError(88100, "Invalid input block size");
        }
        byteLen = aIVSize >>> 3;
        aIV = (byte[]) ArrayHelper.setLength(aIV, new byte[byteLen], false, true);
        SBRandom.sbRndGenerate(aIV, 0, byteLen);
        setIV(aIV);
    }

    @Override
    public int getAlgorithm() {
        return FAlgorithm;
    }

    @Override
    public int getBits() {
        byte[] value = getValue();
        // Bit size is the key byte count times 8, e.g. 24 bytes gives 192; a null value reports 0.
        return ((value != null) ? (value.length) : 0) << 3;
    }

    @Override
    public boolean getIsExportable() {
        return true;
    }

    @Override
    public boolean getIsPersistent() {
        return false;
    }

    @Override
    public boolean getIsPublic() {
        return true;
    }

    @Override
    public boolean getIsSecret() {
        return true;
    }

    @Override
    public boolean getIsValid() {
        return true;
    }

    @Override
    public TElCustomCryptoKeyContainer getKeyContainer() {
        TElCustomCryptoKeyContainer _result;
        _result = null;
        return _result;
    }

    @Override
    public byte[] getKeyProp(byte[] aProperty, byte[] aOldValue) {
        byte[] _result = new byte[0];

        // Only the no-length-checks property is answered here, encoded from the flag; every other
        // property is delegated to the superclass.
        if (!SBBufferUtils.compareContent(aProperty, SBCryptoProv.SB_KEYPROP_NO_LENGTH_CHECKS)) {
            _result = super.getKeyProp(aProperty, aOldValue);
        } else {
            _result = SBCryptoProvUtils.getBufferFromBool(FNoLengthChecks);
        }
        return _result;
    }

    @Override
    public void importPublic(byte[] buffer, int aBufferSize, int aLength, TElCPParameters parameters) {
        int algoIx;
        int keyLen;
        int _maxKeySize, _minKeySize, _ivLength, _ivValLength;
        byte[] val = new byte[0];
        byte[] iv = new byte[0];
        byte[] onlyH = new byte[0];
        byte[] hash = new byte[0];

        // 38 bytes is the smallest possible record, an empty key and empty IV plus the fixed
        // fields and digest.
        if (aLength < 38) {
            throw new EElSymmetricCryptoError(88070, "Invalid key material");
        }

        try {
            algoIx = ((int) buffer[aBufferSize + 0] & 0xFF);
            algoIx = (algoIx << 8) + ((int) buffer[aBufferSize + 1] & 0xFF);
            keyLen = (((int) buffer[aBufferSize + 2] & 0xFF) << 8) + ((int) buffer[aBufferSize + 3] & 0xFF);
            // This guarantees the IV length bytes at offsets 4 + keyLen and 5 + keyLen lie within
            // aLength before they are read.
            if ((keyLen + 38) > aLength) {
                throw new EElSymmetricCryptoError(88070, "Invalid key material");
            }

            // key size limits and expected IV length per algorithm
            _minKeySize = 1;
            _maxKeySize = 56;
            _ivValLength = 0; //any value is valid
            // Ids not listed keep the defaults of 1 to 56 key bytes and no fixed IV length;
            // _ivValLength 0 means any IV length is accepted.
            switch (algoIx) {
                case 0x7001:
                    _maxKeySize = 32;
                    break;
                case 0x7002:
                    _minKeySize = 8;
                    _maxKeySize = 8;
                    _ivValLength = 8;
                    break;
                case 0x7003:
                    _minKeySize = 24;
                    _maxKeySize = 24;
                    _ivValLength = 8;
                    break;
                case 0x7004:
                    _maxKeySize = 16;
                    _ivValLength = 8;
                    break;
                case 0x7005:
                    _minKeySize = 16;
                    _maxKeySize = 16;
                    _ivValLength = 16;
                    break;
                case 0x7006:
                    _minKeySize = 24;
                    _maxKeySize = 24;
                    _ivValLength = 16;
                    break;
                case 0x7007:
                    _minKeySize = 32;
                    _maxKeySize = 32;
                    _ivValLength = 16;
                    break;
                case 0x7010:
                    _minKeySize = 4;
                    _maxKeySize = 56;
                    _ivValLength = 8;
                    break;
                case 0x7011:
                case 0x7012:
                case 0x7015:
                    _minKeySize = 16;
                    _maxKeySize = 32;
                    _ivValLength = 16;
                    break;
                case 0x7013:
                case 0x7014:
                    _minKeySize = 16;
                    _maxKeySize = 16;
                    _ivValLength = 8;
                    break;
                case 0x7022:
                    _maxKeySize = 256;
                    break;
                default:
                    break;
            }

            // For example id 0x7005 requires exactly 16 key bytes unless FNoLengthChecks is set.
            if ((!FNoLengthChecks) && ((keyLen < _minKeySize) || (keyLen > _maxKeySize))) {
                throw new EElSymmetricCryptoError(88070, "Invalid key material");
            }
            _ivLength = (buffer[aBufferSize + 4 + keyLen] & 0xFF) << 8;
            _ivLength += ((int) buffer[aBufferSize + 5 + keyLen] & 0xFF);
            // An IV is accepted if it is empty or has the expected length, so for id 0x7002
            // lengths 0 and 8 pass and 16 fails; the full record must also fit in aLength, and
            // bytes past it are ignored.
            if (((_ivValLength != 0) && (_ivLength != _ivValLength) && (_ivLength != 0))
                    || ((keyLen + 38 + _ivLength) > aLength)) {
                throw new EElSymmetricCryptoError(88070, "Invalid key material");
            }

            // The stored digest is taken from just after the IV, where exportPublic places it.
            onlyH = (byte[]) ArrayHelper.setLength(onlyH, new byte[32], false, true);
            SBBufferUtils.sbMove(buffer, aBufferSize + 6 + keyLen + _ivLength, onlyH, 0, 32);

            // The digest is recomputed over the id, both length fields, key and IV; any mismatch
            // rejects the record.
            hash = SBBufferUtils.digestToByteArray256(SBSHA2.hashSHA256(buffer, aBufferSize, keyLen + 6 + _ivLength));
            if (!SBBufferUtils.compareMem(onlyH, 0, hash, 0, 32)) {
                throw new EElSymmetricCryptoError(88070, "Invalid key material");
            }
            // State changes only after every check has passed, so a rejected record leaves the
            // algorithm, value and IV as they were.
            FAlgorithm = algoIx;
            val = (byte[]) ArrayHelper.setLength(val, new byte[keyLen], false, true);
            iv = (byte[]) ArrayHelper.setLength(iv, new byte[_ivLength], false, true);
            SBBufferUtils.sbMove(buffer, aBufferSize + 4, val, 0, keyLen);
            SBBufferUtils.sbMove(buffer, aBufferSize + 6 + keyLen, iv, 0, _ivLength);

            setValue(val);
            setIV(iv);
        } finally {
            // Both digest holders are released in finally, whether the import succeeded or threw.
            byte[][] onlyHRef = new byte[1][];
            ArrayHelper.initArray(onlyHRef, 0);
            onlyHRef[0] = onlyH;
            SBUtils.releaseArray(onlyHRef);
            byte[][] hashRef = new byte[1][];
            ArrayHelper.initArray(hashRef, 0);
            hashRef[0] = hash;
            SBUtils.releaseArray(hashRef);
        }
    }

    @Override
    public void importSecret(byte[] buffer, int aBufferSize, int aLength, TElCPParameters parameters) {
        // Secret import reads the same record as public import, matching exportSecret.
        importPublic(buffer, aBufferSize, aLength, parameters);
    }

    @Override
    public boolean matches(TElCustomCryptoKey aKey, TElCPParameters aParameters) {
        boolean _result = false;
        byte[] tmpbuf;
        byte[] tmpbuf2;

        // Returns false outright when the algorithm ids differ.
        if (aKey.getAlgorithm() == getAlgorithm()) {
            tmpbuf = ((TElBuiltInSymmetricCryptoKey) aKey).getValue();
            boolean equal = ((tmpbuf != null) ? tmpbuf.length : 0) == ((FValue != null) ? FValue.length : 0)
                    && SBBufferUtils.compareMem(FValue, 0, tmpbuf, 0, (FValue != null) ? FValue.length : 0);
            tmpbuf2 = ((TElBuiltInSymmetricCryptoKey) aKey).getIV();

            // The IV is compared only if the values already matched, so a value mismatch decides
            // the result without the IV check.
            if (equal) {
                equal = ((tmpbuf2 != null) ? tmpbuf2.length : 0) == ((FIV != null) ? FIV.length : 0)
                        && SBBufferUtils.compareMem(FIV, 0, tmpbuf2, 0, (FIV != null) ? FIV.length : 0);
            }

            _result = equal;
            byte[][] ivRef = new byte[1][];
            ArrayHelper.initArray(ivRef, 0);
            ivRef[0] = tmpbuf2;
            SBUtils.releaseArray(ivRef);
        }

        return _result;
    }

    @Override
    public void reset() {
        // After the superclass reset, mode returns to 0 and IV and value become empty arrays
        // rather than null, so getBits then reports 0.
        super.reset();
        FMode = 0;
        FIV = new byte[0];
        FValue = new byte[0];

    }

    @Override
    public void setKeyProp(byte[] aProperty, byte[] aValue) {
        // Mirrors getKeyProp: the no-length-checks property sets the flag, decoding the buffer
        // with false as its default, and all others go to the superclass.
        if (!SBBufferUtils.compareContent(aProperty, SBCryptoProv.SB_KEYPROP_NO_LENGTH_CHECKS)) {
            super.setKeyProp(aProperty, aValue);
        } else {
            FNoLengthChecks = SBCryptoProvUtils.getBoolFromBuffer(aValue, false);
        }
    }

    /**
     * Typed wrapper over VirtualClassMethodInvoker whose invoke passes the provider as the only
     * argument and casts the result to TElBuiltInSymmetricCryptoKey.
     */
    public static final class __fpc_virtualclassmethod_pv_t32 extends VirtualClassMethodInvoker {
        public __fpc_virtualclassmethod_pv_t32(MethodRecord methodRecord) {
            super(methodRecord);
        }

        public __fpc_virtualclassmethod_pv_t32(Object obj, String methodName, Class[] argsClasses) {
            super(obj, methodName, argsClasses);
        }

        public __fpc_virtualclassmethod_pv_t32() {
            super();
        }

        public final TElBuiltInSymmetricCryptoKey invoke(TElCustomCryptoProvider aProvider) {
            return (TElBuiltInSymmetricCryptoKey) invokeObjectFunc(new Object[]{aProvider});
        }

    }
}
