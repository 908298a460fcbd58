package obnorix.Base;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;

public class TElPKCS5PBE extends DestructibleObject {
    int FKeyLength;
    byte[] FSymmetricAlgorithm;
    int FAlgorithm;
    int FIndex;
    int FKeyDerivationFunction;
    int FHashFunction;
    TSBPKCS5Version FVersion;
    int FIVLength;
    int FPseudoRandomFunction;
    int FPseudoRandomFunctionSize;
    byte[] FIV;
    byte[] FEncryptionAlgorithm;
    int FIterationCount;
    byte[] FSalt;
    byte[] FEncryptionAlgorithmParams;

    public static void fpc_init_typed_consts_helper() {

    }

    static {
        fpc_init_typed_consts_helper();
    }

    public static boolean isAlgorithmSupported(Class acls, int alg) {
        int i;

        for (i = 0; i <= 6; i++) {
            if (SBPKCS5.SB_PKCS5_SUPPORTED_ALGs[i] == alg) {
                return true;
            }

        }
        return false;
    }

    public final byte[] deriveKey(String password, int keyLength) {
        byte[] result = new byte[0];

        byte[][] tempArray;
        int realKeyLength;
        realKeyLength = ((keyLength - 1) >>> 3) + 1;
        switch (FKeyDerivationFunction) {
            case 29266: // PBKDF2
                tempArray = new byte[1][];
                ArrayHelper.resetElement(tempArray, 0);
                tempArray[0] = result;
                deriveKeyKDF2(SBStrUtils.strToUTF8(password), realKeyLength, tempArray);
                result = tempArray[0];
                break;
            default:
                tempArray = new byte[1][];
                ArrayHelper.resetElement(tempArray, 0);
                tempArray[0] = result;
                deriveKeyKDF1(SBStrUtils.strToUTF8(password), realKeyLength, tempArray);
                result = tempArray[0];
                break;
        }
        return result;

    }

    public TElPKCS5PBE(int algorithm, int hashAlgorithm, boolean checkHash) {
        if (!checkHash) {
            switch (algorithm) {
                case 28674:
                    FKeyLength = 8;
                    FSymmetricAlgorithm = TByteArrayConst.assign_2(SBConstants.SB_OID_DES_CBC);
                    FAlgorithm = 28674;
                    FIndex = 2;
                    break;
                case 28676:
                    FKeyLength = 16;
                    FSymmetricAlgorithm = TByteArrayConst.assign_2(SBConstants.SB_OID_RC2_CBC);
                    FAlgorithm = 28676;
                    FIndex = 5;
                    break;
                default:
                    throw new EElPKCS5UnsupportedError(SBStrUtils.format("Unsupported algorithm: %s",
                            new Object[]{SBStrUtils.intToStr(algorithm)}));
            }
            FKeyDerivationFunction = 29265;
            FHashFunction = 28929;
            FVersion = TSBPKCS5Version.sbP5v1;
        } else {
            FIndex = 6;
            switch (algorithm) {
                case 28674:
                    FKeyLength = 8;
                    FIVLength = 8;
                    FSymmetricAlgorithm = TByteArrayConst.assign_2(SBConstants.SB_OID_DES_CBC);
                    FAlgorithm = 28674;
                    break;
                case 28675:
                    FKeyLength = 24;
                    FIVLength = 8;
                    FSymmetricAlgorithm = TByteArrayConst.assign_2(SBConstants.SB_OID_DES_EDE3_CBC);
                    FAlgorithm = 28675;
                    break;
                case 28676:
                    FKeyLength = 16;
                    FIVLength = 8;
                    FSymmetricAlgorithm = TByteArrayConst.assign_2(SBConstants.SB_OID_RC2_CBC);
                    FAlgorithm = 28676;
                    break;
                case 28677:
                    FKeyLength = 16;
                    FIVLength = 16;
                    FSymmetricAlgorithm = TByteArrayConst.assign_2(SBConstants.SB_OID_AES128_CBC);
                    FAlgorithm = 28677;
                    break;
                case 28678:
                    FKeyLength = 24;
                    FIVLength = 16;
                    FSymmetricAlgorithm = TByteArrayConst.assign_2(SBConstants.SB_OID_AES192_CBC);
                    FAlgorithm = 28678;
                    break;
                case 28679:
                    FKeyLength = 32;
                    FIVLength = 16;
                    FSymmetricAlgorithm = TByteArrayConst.assign_2(SBConstants.SB_OID_AES256_CBC);
                    FAlgorithm = 28679;
                    break;
                default:
                    throw new EElPKCS5UnsupportedError(7169, "Unsupported algorithm: %d", algorithm);
            }
            FKeyDerivationFunction = 29266;
            if (SBConstants.isMACAlgorithm(hashAlgorithm)) {
                FPseudoRandomFunction = hashAlgorithm;
                FHashFunction = SBConstants.getHashAlgorithmByHMACAlgorithm(hashAlgorithm);
                FPseudoRandomFunctionSize = SBUtils.getDigestSizeBytes(FHashFunction);
            } else if (SBConstants.isHashAlgorithm(hashAlgorithm)) {
                FHashFunction = hashAlgorithm;
                FPseudoRandomFunction = SBConstants.getHMACAlgorithmByHashAlgorithm(hashAlgorithm);
                FPseudoRandomFunctionSize = SBUtils.getDigestSizeBytes(FHashFunction);
            } else {
                // HMAC-SHA1 by default
                FPseudoRandomFunction = 29441;
                FPseudoRandomFunctionSize = 20;
                FHashFunction = 28929;
            }
            FIV = (byte[]) ArrayHelper.setLength(FIV, new byte[FIVLength], false, true);
            SBRandom.sbRndGenerate(FIV, 0, FIVLength);

            FVersion = TSBPKCS5Version.sbP5v2;
            TElASN1ConstrainedTag element1 = TElASN1ConstrainedTag.createInstance();
            try {
                element1.setTagId((byte) (0x10 | 0x20));
            } finally {
                Object[] fObjs = new Object[1];
                {
                    fObjs[0] = element1;
                    SBUtils.freeAndNil(fObjs);
                    element1 = (TElASN1ConstrainedTag) fObjs[0];
                }
            }
        }

        FEncryptionAlgorithm = TByteArrayConst.assign_2(SBPKCS5.SB_PKCS5_SUPPORTED_OIDs[FIndex]);
        FIterationCount = 2048;
        FSalt = (byte[]) ArrayHelper.setLength(FSalt, new byte[8], false, true);
        SBRandom.sbRndGenerate(FSalt, 0, 8);
        FEncryptionAlgorithmParams = writeESParams();
        return;
    }

    public static boolean isAlgorithmSupported(Class acls, byte[] algOID) {
        int i;

        for (i = 0; i <= 6; i++) {
            if (SBBufferUtils.compareContent(algOID, SBPKCS5.SB_PKCS5_SUPPORTED_OIDs[i])) {
                return true;
            }

        }
        return false;
    }

    public final byte[] deriveKey(byte[] password, int keyLength) {
        byte[] result = new byte[0];

        byte[][] tempArray;
        int realKeyLength;
        realKeyLength = ((keyLength - 1) >>> 3) + 1;
        switch (FKeyDerivationFunction) {
            case 29266: // PBKDF2
                tempArray = new byte[1][];
                ArrayHelper.resetElement(tempArray, 0);
                tempArray[0] = result;
                deriveKeyKDF2(password, realKeyLength, tempArray);
                result = tempArray[0];
                break;
            default:
                tempArray = new byte[1][];
                ArrayHelper.resetElement(tempArray, 0);
                tempArray[0] = result;
                deriveKeyKDF1(password, realKeyLength, tempArray);
                result = tempArray[0];
                break;
        }
        return result;
    }

    public TElPKCS5PBE(byte[] encryptionAlgorithm, byte[] encryptionAlgorithmParams) {

        int i;
        i = SBPKCS5.findAlgIndexByOID(encryptionAlgorithm);
        FIndex = i;

        if (i < 0) {
            throw new EElPKCS5UnsupportedError(7169, "Unsupported algorithm: %s", SBStrUtils.oidToStr(encryptionAlgorithm));
        }
        FEncryptionAlgorithm = encryptionAlgorithm;
        FEncryptionAlgorithmParams = encryptionAlgorithmParams;
        switch (SBPKCS5.SB_PKCS5_PBES_FUNCTIONS[i]) {
            case 29249: // PBES1
                processPBES1Params(encryptionAlgorithmParams);
                FVersion = TSBPKCS5Version.sbP5v1;
                break;
            case 29250: // PBES2
                processPBES2Params(encryptionAlgorithmParams);
                FVersion = TSBPKCS5Version.sbP5v2;
                break;
            default:
                throw new EElPKCS5UnsupportedError(7169, "Unsupported algorithm: %d", SBPKCS5.SB_PKCS5_PBES_FUNCTIONS[FIndex]);
        }
        return;
    }

    public static final void decryptPBES1(DecryptVars $, byte[] buffer, int offset, int size, byte[] decryptedBuffer, int decryptedOffset, int[] decryptedSize, String password) {
        byte[] derivedKey = new byte[0];
        byte[] key = new byte[0];
        byte[] iv = new byte[0];
        TElSymmetricCryptoFactory factory = null;
        TElSymmetricKeyMaterial keyMaterial = null;
        TElSymmetricCrypto decryptor;

        byte[][] tempArray;
        tempArray = new byte[1][];
        ArrayHelper.resetElement(tempArray, 0);
        tempArray[0] = derivedKey;
        $.self.deriveKeyKDF1(SBUtils.bytesOfString(password), 16, tempArray);
        derivedKey = tempArray[0];
        factory = new TElSymmetricCryptoFactory();
        keyMaterial = new TElSymmetricKeyMaterial(null);
        try {
            key = (byte[]) ArrayHelper.setLength(key, new byte[8], false, true);
            iv = (byte[]) ArrayHelper.setLength(iv, new byte[8], false, true);
            // the first 8 bytes of the derived key are the key, the next 8 the IV
            SBBufferUtils.sbMove(derivedKey, 0, key, 0, 8);
            SBBufferUtils.sbMove(derivedKey, 8, iv, 0, 8);
            decryptor = factory.createInstance($.self.FAlgorithm, TSBSymmetricCryptoMode.cmDefault);
            if (decryptor == null) {
                throw new EElPKCS5UnsupportedError(SBStrUtils.format("Unsupported algorithm: %s",
                        new Object[]{SBStrUtils.intToStr(SBPKCS5.SB_PKCS5_BLOCK_FUNCTIONS[$.self.FIndex])}));
            }
            keyMaterial.setKey(key);
            keyMaterial.setIV(iv);
            try {
                decryptor.setKeyMaterial(keyMaterial);
                tempArray = new byte[1][];
                ArrayHelper.resetElement(tempArray, 0);
                tempArray[0] = decryptedBuffer;
                decryptedSize[0] = decryptor.decrypt(buffer, offset, size, tempArray, decryptedOffset, decryptedSize[0]);
            } finally {
                Object[] fObjs = new Object[1];
                {
                    fObjs[0] = decryptor;
                    SBUtils.freeAndNil(fObjs);
                    decryptor = (TElSymmetricCrypto) fObjs[0];
                }
            }
        } finally {
            Object[] fObjs = new Object[1];
            {
                fObjs[0] = factory;
                SBUtils.freeAndNil(fObjs);
                factory = (TElSymmetricCryptoFactory) fObjs[0];
            }
            Object[] fObjs1 = new Object[1];
            {
                fObjs1[0] = keyMaterial;
                SBUtils.freeAndNil(fObjs1);
                keyMaterial = (TElSymmetricKeyMaterial) fObjs1[0];
            }
            byte[][] tempArray2 = new byte[1][];
            ArrayHelper.resetElement(tempArray2, 0);
            tempArray2[0] = derivedKey;
            byte[][] tempArray3 = new byte[1][];
            ArrayHelper.resetElement(tempArray3, 0);
            tempArray3[0] = key;
            byte[][] tempArray4 = new byte[1][];
            ArrayHelper.resetElement(tempArray4, 0);
            tempArray4[0] = iv;
            SBUtils.releaseArrays(tempArray2, tempArray3, tempArray4);

        }
        return;

    }

    public static final void decryptPBES2(DecryptVars $, byte[] buffer, int offset, int size, byte[] decryptedBuffer, int decryptedOffset, int[] decryptedSize, String password) {
        byte[] derivedKey = new byte[0];
        TElSymmetricCryptoFactory factory = null;
        TElSymmetricKeyMaterial keyMaterial = null;
        TElSymmetricCrypto decryptor;

        byte[][] tempArray1;

        try {

            if ($.self.FKeyDerivationFunction != 29266) {
                throw new EElPKCS5UnsupportedError(SBStrUtils.format("Unsupported algorithm: %s",
                        new Object[]{SBStrUtils.intToStr($.self.FKeyDerivationFunction)}));
            }

            tempArray1 = new byte[1][];
            ArrayHelper.resetElement(tempArray1, 0);
            tempArray1[0] = derivedKey;
            $.self.deriveKeyKDF2(SBUtils.bytesOfString(password), $.self.FKeyLength, tempArray1);

            derivedKey = tempArray1[0];
            factory = new TElSymmetricCryptoFactory();
            keyMaterial = new TElSymmetricKeyMaterial(null);
            try {
                decryptor = factory.createInstance($.self.FAlgorithm, TSBSymmetricCryptoMode.cmDefault);
                if (decryptor == null) {
                    throw new EElPKCS5UnsupportedError(SBStrUtils.format("Unsupported algorithm: %s",
                            new Object[]{SBStrUtils.intToStr(SBPKCS5.SB_PKCS5_BLOCK_FUNCTIONS[$.self.FIndex])}));
                }
                keyMaterial.setKey(derivedKey);
                keyMaterial.setIV($.self.FIV);
                decryptor.setKeyMaterial(keyMaterial);
                // any failure while decrypting is reported as a wrong password
                try {
                    try {
                        byte[][] tempArray2 = new byte[1][];
                        ArrayHelper.resetElement(tempArray2, 0);
                        tempArray2[0] = decryptedBuffer;
                        decryptedSize[0] = decryptor.decrypt(buffer, offset, size, tempArray2, decryptedOffset, decryptedSize[0]);
                    } finally {
                        Object[] fObjs = new Object[1];
                        {
                            fObjs[0] = decryptor;
                            SBUtils.freeAndNil(fObjs);
                            decryptor = (TElSymmetricCrypto) fObjs[0];
                        }
                    }
                } catch (Throwable e) {
                    throw new EElPKCS5InvalidPasswordError("Invalid password");
                }
            } finally {
                Object[] fObjs = new Object[1];
                {
                    fObjs[0] = keyMaterial;
                    SBUtils.freeAndNil(fObjs);
                    keyMaterial = (TElSymmetricKeyMaterial) fObjs[0];
                }
                Object[] fObjs1 = new Object[1];
                {
                    fObjs1[0] = factory;
                    SBUtils.freeAndNil(fObjs1);
                    factory = (TElSymmetricCryptoFactory) fObjs1[0];
                }
            }
        } finally {
            byte[][] fByteRefs3 = new byte[1][];
            ArrayHelper.resetElement(fByteRefs3, 0);
            fByteRefs3[0] = derivedKey;
            SBUtils.releaseArray(fByteRefs3);
        }

    }

    public static final byte[] deriveKeyKDF2Prf(Kdf2Vars $, String password, byte[] buffer) {
        byte[] result = new byte[0];

        if (!$.self.isPRFSupported($.self.FPseudoRandomFunction)) {
            throw new EElPKCS5UnsupportedError(SBStrUtils.format("Unsupported algorithm: %s",
                    new Object[]{SBStrUtils.intToStr($.self.FPseudoRandomFunction)}));
        }
        if (SBConstants.isMACAlgorithm($.self.FPseudoRandomFunction)) {
            result = deriveKeyKDF2PrfHmac($, password, buffer, $.self.FPseudoRandomFunction);
        }
        return result;

    }

    public static final byte[] deriveKeyKDF2PrfHmac(Kdf2Vars $, String password, byte[] buffer, int alg) {
        byte[] result;

        TElHMACKeyMaterial key = new TElHMACKeyMaterial(null);
        if (!SBPKCS5.G_UseUTF8AwarePRF) {
            key.setKey(SBUtils.bytesOfString(password));
        } else {
            key.setKey(SBStrUtils.strToUTF8(password));
        }
        TElHashFunction hf = new TElHashFunction(alg, key);
        hf.update(buffer, 0, buffer != null ? buffer.length : 0);
        result = hf.finish();
        Object[] fObjs1 = new Object[1];
        {
            fObjs1[0] = hf;
            SBUtils.freeAndNil(fObjs1);
            hf = (TElHashFunction) fObjs1[0];
        }
        Object[] fObjs = new Object[1];
        {
            fObjs[0] = key;
            SBUtils.freeAndNil(fObjs);
            key = (TElHMACKeyMaterial) fObjs[0];
        }

        return result;

    }

    public static final void encryptPBES1(EncryptVars $, byte[] buffer, int offset, int size, byte[] encryptedBuffer, int encryptedOffset, int[] encryptedSize, String password) {
        byte[] derivedKey = new byte[0];
        byte[] key = new byte[0];
        byte[] iv = new byte[0];
        TElSymmetricCryptoFactory factory = null;
        TElSymmetricKeyMaterial keyMaterial = null;
        TElSymmetricCrypto encryptor;

        byte[][] tempArray1;

        try {
            tempArray1 = new byte[1][];
            ArrayHelper.resetElement(tempArray1, 0);
            tempArray1[0] = derivedKey;
            $.self.deriveKeyKDF1(SBUtils.bytesOfString(password), 16, tempArray1);
            derivedKey = tempArray1[0];
            factory = new TElSymmetricCryptoFactory();
            keyMaterial = new TElSymmetricKeyMaterial(null);
            try {
                key = (byte[]) ArrayHelper.setLength(key, new byte[8], false, true);
                iv = (byte[]) ArrayHelper.setLength(iv, new byte[8], false, true);
                // the first 8 bytes of the derived key are the key, the next 8 the IV
                SBBufferUtils.sbMove(derivedKey, 0, key, 0, 8);
                SBBufferUtils.sbMove(derivedKey, 8, iv, 0, 8);
                encryptor = factory.createInstance($.self.FAlgorithm, TSBSymmetricCryptoMode.cmDefault);
                if (encryptor == null) {
                    throw new EElPKCS5UnsupportedError(SBStrUtils.format("Unsupported algorithm: %s",
                            new Object[]{SBStrUtils.intToStr(SBPKCS5.SB_PKCS5_BLOCK_FUNCTIONS[$.self.FIndex])}));
                }
                keyMaterial.setKey(key);
                keyMaterial.setIV(iv);

                try {
                    encryptor.setKeyMaterial(keyMaterial);
                    byte[][] tempArray2 = new byte[1][];
                    ArrayHelper.resetElement(tempArray2, 0);
                    tempArray2[0] = encryptedBuffer;
                    encryptedSize[0] = encryptor.encrypt(buffer, offset, size, tempArray2, encryptedOffset, encryptedSize[0]);
                } finally {
                    Object[] fObjs = new Object[1];
                    {
                        fObjs[0] = encryptor;
                        SBUtils.freeAndNil(fObjs);
                        encryptor = (TElSymmetricCrypto) fObjs[0];
                    }
                }
            } finally {
                Object[] fObjs1 = new Object[1];
                {
                    fObjs1[0] = keyMaterial;
                    SBUtils.freeAndNil(fObjs1);
                    keyMaterial = (TElSymmetricKeyMaterial) fObjs1[0];
                }
                Object[] fObjs2 = new Object[1];
                {
                    fObjs2[0] = factory;
                    SBUtils.freeAndNil(fObjs2);
                    factory = (TElSymmetricCryptoFactory) fObjs2[0];
                }

            }
        } finally {
            byte[][] tempArray = new byte[1][];
            ArrayHelper.resetElement(tempArray, 0);
            tempArray[0] = derivedKey;
            SBUtils.releaseArray(tempArray);
        }
        return;

    }

    public static final void encryptPBES2(EncryptVars $, byte[] buffer, int offset, int size, byte[] encryptedBuffer, int encryptedOffset, int[] encryptedSize, String password) {
        byte[] derivedKey = new byte[0];
        TElSymmetricCryptoFactory factory = null;
        TElSymmetricKeyMaterial keyMaterial = null;
        TElSymmetricCrypto encryptor;

        byte[][] tempArray1;

        try {
            if ($.self.FKeyDerivationFunction != 29266) {
                throw new EElPKCS5UnsupportedError(SBStrUtils.format("Unsupported algorithm: %s",
                        new Object[]{SBStrUtils.intToStr($.self.FKeyDerivationFunction)}));
            }
            tempArray1 = new byte[1][];
            ArrayHelper.resetElement(tempArray1, 0);
            tempArray1[0] = derivedKey;
            $.self.deriveKeyKDF2(SBUtils.bytesOfString(password), $.self.FKeyLength, tempArray1);

            derivedKey = tempArray1[0];
            factory = new TElSymmetricCryptoFactory();
            keyMaterial = new TElSymmetricKeyMaterial(null);
            try {
                encryptor = factory.createInstance($.self.FAlgorithm, TSBSymmetricCryptoMode.cmDefault);
                if (encryptor == null) {
                    throw new EElPKCS5UnsupportedError(SBStrUtils.format("Unsupported algorithm: %s",
                            new Object[]{SBStrUtils.intToStr(SBPKCS5.SB_PKCS5_BLOCK_FUNCTIONS[$.self.FIndex])}));
                }
                keyMaterial.setKey(derivedKey);
                keyMaterial.setIV($.self.FIV);
                encryptor.setKeyMaterial(keyMaterial);
                try {
                    byte[][] tempArray2 = new byte[1][];
                    ArrayHelper.resetElement(tempArray2, 0);
                    tempArray2[0] = encryptedBuffer;
                    encryptedSize[0] = encryptor.encrypt(buffer, offset, size, tempArray2, encryptedOffset, encryptedSize[0]);
                } finally {
                    Object[] fObjs = new Object[1];
                    {
                        fObjs[0] = encryptor;
                        SBUtils.freeAndNil(fObjs);
                        encryptor = (TElSymmetricCrypto) fObjs[0];
                    }
                }
            } finally {
                Object[] fObjs1 = new Object[1];
                {
                    fObjs1[0] = keyMaterial;
                    SBUtils.freeAndNil(fObjs1);
                    keyMaterial = (TElSymmetricKeyMaterial) fObjs1[0];
                }
                Object[] fObjs2 = new Object[1];
                {
                    fObjs2[0] = factory;
                    SBUtils.freeAndNil(fObjs2);
                    factory = (TElSymmetricCryptoFactory) fObjs2[0];
                }
            }
        } finally {
            byte[][] tempArray = new byte[1][];
            ArrayHelper.resetElement(tempArray, 0);
            tempArray[0] = derivedKey;
            SBUtils.releaseArray(tempArray);
        }
        return;
    }

    public static final void processESParams(ProcessVars $, byte[] encryptionAlgorithm, byte[] algorithmParams) {
        byte[] iv = new byte[0];

        int alg = 0;
        TElASN1ConstrainedTag ivASN = null;
        int keyLength = 0;
        byte[][] tempArray;
        int[] tempIntArray = new int[0];

        alg = SBConstants.getAlgorithmByOID(encryptionAlgorithm, false);
        if (alg == 32767) {
            throw new EElPKCS5UnsupportedError(SBStrUtils.format("Unsupported algorithm: %s",
                    new Object[]{SBStrUtils.oidToStr(encryptionAlgorithm)}));
        }

        if (alg == 28676) {
            // RC2 parameters carry the IV and the effective key length in bits
            tempArray = new byte[1][];
            ArrayHelper.resetElement(tempArray, 0);
            tempArray[0] = iv;
            tempIntArray = new int[1];
            tempIntArray[0] = 0;
            boolean parsed = SBRC2.parseASN1Params(algorithmParams, tempArray, tempIntArray);
            iv = tempArray[0];
            keyLength = tempIntArray[0];
            if (!parsed) {
                return;
            }
            keyLength = keyLength >>> 3;
        } else {
            ivASN = TElASN1ConstrainedTag.createInstance();
            try {
                if (!ivASN.loadFromBuffer(algorithmParams, 0, algorithmParams != null ? algorithmParams.length : 0)) {
                    throw new EElPKCS5UnsupportedError("Invalid parameters");
                }

                if (ivASN.getCount() != 1 || !ivASN.getField(0).checkType((byte) 0x04, false)) {
                    throw new EElPKCS5UnsupportedError("Invalid parameters");
                }

                iv = ((TElASN1SimpleTag) ivASN.getField(0)).getContent();
                iv = SBBufferUtils.cloneArray(iv);
            } finally {
                Object[] fObjs = new Object[1];
                {
                    fObjs[0] = ivASN;
                    SBUtils.freeAndNil(fObjs);
                    ivASN = (TElASN1ConstrainedTag) fObjs[0];
                }
            }
            switch (alg) {
                case 28674:
                    keyLength = 8;
                    break;
                case 28675:
                    keyLength = 24;
                    break;
                case 28677:
                    keyLength = 16;
                    break;
                case 28678:
                    keyLength = 24;
                    break;
                case 28679:
                    keyLength = 32;
                    break;
                default:
                    throw new EElPKCS5UnsupportedError(SBStrUtils.format("Unsupported algorithm: %s",
                            new Object[]{SBStrUtils.oidToStr(encryptionAlgorithm)}));
            }
        }
        $.self.FKeyLength = keyLength;
        $.self.FIV = iv;
        $.self.FSymmetricAlgorithm = encryptionAlgorithm;
        $.self.FAlgorithm = alg;

        return;
    }

    public static final void processKDFParams(ProcessVars $, byte[] keyDerivationAlgorithm, byte[] kdfParams) {
        if (!SBBufferUtils.compareContent(SBConstants.SB_OID_PBKDF2, keyDerivationAlgorithm)) {
            throw new EElPKCS5UnsupportedError(SBStrUtils.format("Unsupported algorithm: %s",
                    new Object[]{SBStrUtils.oidToStr(keyDerivationAlgorithm)}));
        }

        processPBKDF2Params($, kdfParams);

        return;

    }

    public static final void processPBKDF2Params(ProcessVars $, byte[] pbkdf2Params) {
        byte[] salt;
        int iterCount;
        int keyLength;
        byte[] prfAlgId = new byte[0];
        byte[] prfAlgParams = new byte[0];
        int cntr = 0;
        TElASN1ConstrainedTag pbkdfParams = null;
        TElASN1ConstrainedTag pbkdfSequence;
        byte[][] tempArray;
        byte[][] tempArray1;
        int processResult;

        pbkdfParams = TElASN1ConstrainedTag.createInstance();
        try {
            if (!pbkdfParams.loadFromBuffer(pbkdf2Params, 0, pbkdf2Params != null ? pbkdf2Params.length : 0)) {
                throw new EElPKCS5InvalidParameterError("Invalid parameters");
            }

            if ((pbkdfParams.getCount() != 1) || !pbkdfParams.getField(0).checkType((byte) 0x30, true)) {
                throw new EElPKCS5InvalidParameterError("Invalid parameters");
            }
            pbkdfSequence = (TElASN1ConstrainedTag) (pbkdfParams.getField(0));
            if (!((pbkdfSequence.getCount() > 0) && pbkdfSequence.getField(0).checkType((byte) 0x04, false))) {
                throw new EElPKCS5InvalidParameterError("Invalid parameters");
            }
            salt = ((TElASN1SimpleTag) (pbkdfSequence.getField(0))).getContent();
            $.self.FSalt = salt;
            if (pbkdfSequence.getCount() > 1) {
                if (!pbkdfSequence.getField(1).checkType((byte) 0x02, false)) {
                    throw new EElPKCS5InvalidParameterError("Invalid parameters");
                }
                iterCount = SBASN1Tree.asn1ReadInteger((TElASN1SimpleTag) pbkdfSequence.getField(1));
                $.self.FIterationCount = iterCount;
                cntr = 2;
                if ((pbkdfSequence.getCount() > cntr) && pbkdfSequence.getField(cntr).checkType((byte) 0x02, false)) {
                    keyLength = SBASN1Tree.asn1ReadInteger((TElASN1SimpleTag) (pbkdfSequence.getField(cntr))); // KeyLength
                    $.self.FKeyLength = keyLength;
                    cntr++;
                }

                if ((pbkdfSequence.getCount() > cntr) && pbkdfSequence.getField(cntr).checkType((byte) 0x30, true)) {
                    tempArray = new byte[1][];
                    ArrayHelper.resetElement(tempArray, 0);
                    tempArray[0] = prfAlgId;
                    tempArray1 = new byte[1][];
                    ArrayHelper.resetElement(tempArray1, 0);
                    tempArray1[0] = prfAlgParams;
                    processResult = SBPKCS7Utils.processAlgorithmIdentifier(pbkdfSequence.getField(cntr), tempArray, tempArray1, false);
                    prfAlgId = tempArray[0];
                    prfAlgParams = tempArray1[0];
                    if (processResult != 0) {
                        throw new EElPKCS5InvalidParameterError("Invalid parameters");
                    }
                    if (!SBBufferUtils.compareContent(prfAlgId, SBConstants.SB_OID_RSA_HMACSHA1)
                            && !SBBufferUtils.compareContent(prfAlgId, SBConstants.SB_OID_RSA_HMACSHA256)) {
                        throw new EElPKCS5UnsupportedError(SBStrUtils.format("Unsupported algorithm: %s",
                                new Object[]{SBStrUtils.oidToStr(prfAlgId)}));
                    }
                    cntr++;
                } else {
                    // set hmacsha1
                    if ((pbkdfSequence.getCount() <= cntr)) {
                        prfAlgId = TByteArrayConst.assign_2(SBConstants.SB_OID_RSA_HMACSHA1);
                        prfAlgParams = SBUtils.bytesOfString("\u0005\u0000");

                    }
                }
                if (!SBBufferUtils.compareContent(prfAlgId, SBConstants.SB_OID_RSA_HMACSHA256)) {
                    $.self.FPseudoRandomFunction = 29441;
                    $.self.FPseudoRandomFunctionSize = 20;
                } else {
                    $.self.FPseudoRandomFunction = 29443;
                    $.self.FPseudoRandomFunctionSize = 32;
                }
                if (pbkdfSequence.getCount() > cntr) {
                    throw new EElPKCS5InvalidParameterError("Invalid parameters");
                }

            } else {
                throw new EElPKCS5InvalidParameterError("Invalid parameters");
            }
        } finally {
            Object[] fObjs = new Object[1];
            {
                fObjs[0] = pbkdfParams;
                SBUtils.freeAndNil(fObjs);
                pbkdfParams = (TElASN1ConstrainedTag) fObjs[0];
            }
            byte[][] tempArray2 = new byte[1][];
            ArrayHelper.resetElement(tempArray2, 0);
            tempArray2[0] = prfAlgId;
            byte[][] tempArray3 = new byte[1][];
            ArrayHelper.resetElement(tempArray3, 0);
            tempArray3[0] = prfAlgParams;
            SBUtils.releaseArrays(tempArray2, tempArray3);

        }
        $.self.FKeyDerivationFunction = 29266;
        return;

    }

    public static final byte[] writeES1Params(WriteVars $) {
        byte[] result = new byte[0];
        TElASN1ConstrainedTag ivASN = null;
        TElASN1SimpleTag saltTag;
        TElASN1SimpleTag iterationTag;
        int[] tmpSize = new int[0];
        byte[][] tempArray1;
        byte[][] tempArray2;
        byte[] tempArray3;

        ivASN = TElASN1ConstrainedTag.createInstance();
        try {
            ivASN.setTagId((byte) (0x10 | 0x20));
            saltTag = (TElASN1SimpleTag) ivASN.getField(ivASN.addField(false));
            saltTag.setTagId((byte) 0x04);
            saltTag.setContent($.self.FSalt);
            iterationTag = (TElASN1SimpleTag) ivASN.getField(ivASN.addField(false));
            iterationTag.setTagId((byte) 0x02);
            SBASN1Tree.asn1WriteInteger(iterationTag, $.self.FIterationCount);
            // the first call only reports the needed size
            tempArray1 = new byte[1][];
            ArrayHelper.resetElement(tempArray1, 0);
            tempArray1[0] = result;
            tmpSize = new int[1];
            tmpSize[0] = 0;
            ivASN.saveToBuffer(tempArray1, tmpSize);

            result = tempArray1[0];
            tempArray3 = new byte[tmpSize[0]];
            result = (byte[]) ArrayHelper.setLength(result, tempArray3, false, true);
            tempArray2 = new byte[1][];
            ArrayHelper.resetElement(tempArray2, 0);
            tempArray2[0] = result;
            ivASN.saveToBuffer(tempArray2, tmpSize);

            result = tempArray2[0];
            result = (byte[]) ArrayHelper.setLength(result, new byte[tmpSize[0]], false, true);
        } finally {
            Object[] fObjs = new Object[1];
            {
                fObjs[0] = ivASN;
                SBUtils.freeAndNil(fObjs);
                ivASN = (TElASN1ConstrainedTag) fObjs[0];
            }
        }
        return result;

    }

    public static final byte[] writeES2Params(WriteVars $) {
        byte[] result = new byte[0];
        byte[] rc2Params = new byte[0];
        byte[] pbkdf2Params = new byte[0];
        byte[] esParams;
        TElASN1ConstrainedTag pbkdfParams = null;
        TElASN1ConstrainedTag lenc = null;
        TElASN1ConstrainedTag lesc = null;
        TElASN1ConstrainedTag prfTag;
        TElASN1SimpleTag saltTag;
        TElASN1SimpleTag iterationTag;
        int[] tmpSize = new int[0];
        byte[] tempArray3;
        byte[][] tempArray1;
        byte[][] tempArray2;
        byte[] tempArray4;


        pbkdfParams = TElASN1ConstrainedTag.createInstance();
        try {
            pbkdfParams.setTagId((byte) (0x10 | 0x20));
            if ($.self.FKeyDerivationFunction != 29266) {
                throw new EElPKCS5UnsupportedError(SBStrUtils.format("Unsupported algorithm: %s",
                        new Object[]{SBStrUtils.intToStr($.self.FKeyDerivationFunction)}));
            }
            lenc = (TElASN1ConstrainedTag) (pbkdfParams.getField(pbkdfParams.addField(true)));

            lesc = TElASN1ConstrainedTag.createInstance();
            try {
                lesc.setTagId((byte) (16 | 0x20));
                saltTag = (TElASN1SimpleTag) lesc.getField(lesc.addField(false));
                saltTag.setTagId((byte) 0x04);
                saltTag.setContent($.self.FSalt);
                iterationTag = (TElASN1SimpleTag) lesc.getField(lesc.addField(false));
                iterationTag.setTagId((byte) 0x02);
                SBASN1Tree.asn1WriteInteger(iterationTag, $.self.FIterationCount);

                prfTag = (TElASN1ConstrainedTag) lesc.getField(lesc.addField(true));
                switch ($.self.FPseudoRandomFunction) {
                    case 29441: // HMAC-SHA1
                        SBPKCS7Utils.saveAlgorithmIdentifier(prfTag,
                                TByteArrayConst.assign_2(SBConstants.SB_OID_RSA_HMACSHA1), SBUtils.bytesOfString(""),
                                (byte) 0, true);
                        break;
                    case 29443: // HMAC-SHA256
                        SBPKCS7Utils.saveAlgorithmIdentifier(prfTag,
                                TByteArrayConst.assign_2(SBConstants.SB_OID_RSA_HMACSHA256), SBUtils.bytesOfString(""),
                                (byte) 0, true);
                        break;
                    default:
                        SBPKCS7Utils.saveAlgorithmIdentifier(prfTag,
                                SBConstants.getOIDByAlgorithm($.self.FPseudoRandomFunction), SBUtils.bytesOfString(""),
                                (byte) 0, true);
                        break;


                }
                tempArray1 = new byte[1][];
                ArrayHelper.resetElement(tempArray1, 0);
                tempArray1[0] = pbkdf2Params;
                tmpSize = new int[1];
                tmpSize[0] = 0;
                lesc.saveToBuffer(tempArray1, tmpSize);

                pbkdf2Params = tempArray1[0];
                tempArray4 = new byte[tmpSize[0]];
                pbkdf2Params = (byte[]) ArrayHelper.setLength(pbkdf2Params, tempArray4, false, true);
                tempArray2 = new byte[1][];
                ArrayHelper.resetElement(tempArray2, 0);
                tempArray2[0] = pbkdf2Params;
                lesc.saveToBuffer(tempArray2, tmpSize);

                pbkdf2Params = tempArray2[0];
                pbkdf2Params = (byte[]) ArrayHelper.setLength(pbkdf2Params, new byte[tmpSize[0]], false, true);
            } finally {
                Object[] fObjs1 = new Object[1];
                {
                    fObjs1[0] = lesc;
                    SBUtils.freeAndNil(fObjs1);
                    lesc = (TElASN1ConstrainedTag) fObjs1[0];
                }
            }
            SBPKCS7Utils.saveAlgorithmIdentifier(lenc,
                    TByteArrayConst.assign_2(SBConstants.SB_OID_PBKDF2), pbkdf2Params, (byte) 0, true);
            lenc = (TElASN1ConstrainedTag) pbkdfParams.getField(pbkdfParams.addField(true));
            if ($.self.FAlgorithm != 28676) {
                // the IV as an OCTET STRING
                esParams = SBBufferUtils.sbConcatArrays((byte) 0x04,
                        (byte) (($.self.FIV != null ? $.self.FIV.length : 0) & 0xFF), $.self.FIV);
            } else {
                tempArray1 = new byte[1][];
                ArrayHelper.resetElement(tempArray1, 0);
                tempArray1[0] = rc2Params;
                SBRC2.writeASN1Params($.self.FIV, $.self.FKeyLength << 3, tempArray1);
                esParams = tempArray1[0];
            }
            SBPKCS7Utils.saveAlgorithmIdentifier(lenc, $.self.FSymmetricAlgorithm, esParams, (byte) 0, true);
            tempArray1 = new byte[1][];
            ArrayHelper.resetElement(tempArray1, 0);
            tempArray1[0] = result;
            tmpSize = new int[1];
            tmpSize[0] = 0;
            pbkdfParams.saveToBuffer(tempArray1, tmpSize);

            result = tempArray1[0];
            tempArray3 = new byte[tmpSize[0]];
            result = (byte[]) ArrayHelper.setLength(result, tempArray3, false, true);
            tempArray2 = new byte[1][];
            ArrayHelper.resetElement(tempArray2, 0);
            tempArray2[0] = result;
            pbkdfParams.saveToBuffer(tempArray2, tmpSize);

            result = tempArray2[0];
            result = (byte[]) ArrayHelper.setLength(result, new byte[tmpSize[0]], false, true);
        } finally {
            Object[] fObjs = new Object[1];
            {
                fObjs[0] = pbkdfParams;
                SBUtils.freeAndNil(fObjs);
                pbkdfParams = (TElASN1ConstrainedTag) fObjs[0];
            }
            byte[][] fByteRefs3 = new byte[1][];
            ArrayHelper.resetElement(fByteRefs3, 0);
            fByteRefs3[0] = pbkdf2Params;
            SBUtils.releaseArray(fByteRefs3);
        }
        return result;

    }

    public static int getAlgorithmByOID(Class acls, byte[] alg) {
        int i;

        for (i = 0; i <= 6; i++) {
            if (SBBufferUtils.compareContent(alg, SBPKCS5.SB_PKCS5_SUPPORTED_OIDs[i])) {
                return SBPKCS5.SB_PKCS5_SUPPORTED_ALGs[i];
            }

        }
        return 32767;
    }

    @Override
    public void Destroy() {
        byte[][] tempArray = new byte[1][];
        ArrayHelper.resetElement(tempArray, 0);
        tempArray[0] = FSalt;
        byte[][] tempArray1 = new byte[1][];
        ArrayHelper.resetElement(tempArray1, 0);
        tempArray1[0] = FIV;
        byte[][] tempArray2 = new byte[1][];
        ArrayHelper.resetElement(tempArray2, 0);
        tempArray2[0] = FEncryptionAlgorithm;
        byte[][] tempArray3 = new byte[1][];
        ArrayHelper.resetElement(tempArray3, 0);
        tempArray3[0] = FEncryptionAlgorithmParams;
        byte[][] tempArray4 = new byte[1][];
        ArrayHelper.resetElement(tempArray4, 0);
        tempArray4[0] = FSymmetricAlgorithm;
        SBUtils.releaseArrays(tempArray, tempArray1, tempArray2, tempArray3, tempArray4);
        FSalt = tempArray[0];
        FIV = tempArray1[0];
        FEncryptionAlgorithm = tempArray2[0];
        FEncryptionAlgorithmParams = tempArray3[0];
        FSymmetricAlgorithm = tempArray4[0];
        super.Destroy();
    }

    public final void decrypt(byte[] buffer, int offset, int size, byte[] decryptedBuffer, int decryptedOffset, int[] decryptedSize, String password) {
        DecryptVars $ = new DecryptVars();
        $.self = this;
        int prevSize;

        SBUtils.checkLicenseKey();

        prevSize = decryptedSize[0];
        if (prevSize != 0) {
            switch (SBPKCS5.SB_PKCS5_PBES_FUNCTIONS[$.self.FIndex]) {
                case 29249: // PBES1

                    int[] tempIntArray = {prevSize};

                    decryptPBES1($, buffer, offset, size, decryptedBuffer, decryptedOffset, tempIntArray, password);
                    decryptedSize[0] = tempIntArray[0];
                    break;
                case 29250: // PBES2
                    int[] tempIntArray2 = {prevSize};
                    decryptPBES2($, buffer, offset, size, decryptedBuffer, decryptedOffset, tempIntArray2, password);
                    decryptedSize[0] = tempIntArray2[0];
                    break;
                default:
                    throw new EElPKCS5UnsupportedError(SBStrUtils.format("Unsupported algorithm: %s",
                            new Object[]{SBStrUtils.intToStr(SBPKCS5.SB_PKCS5_PBES_FUNCTIONS[$.self.FIndex])}));
            }
        } else {
            // a zero size only asks for the needed output size
            decryptedSize[0] = size;
        }
        return;
    }

    public final void deriveKeyKDF1(byte[] password, int keyLength, byte[][] result) {
        byte[] el1 = new byte[0];

        TElHashFunction hf2 = null;
        int digestSize;
        int i;

        try {
            digestSize = TElHashFunction.getDigestSizeBits(TElHashFunction.class, FHashFunction, null);
        } catch (EElHashFunctionUnsupportedError e) {
            throw new EElPKCS5UnsupportedError(e.getMessage());
        }
        if ((digestSize >>> 3) < keyLength) {
            throw new EElPKCS5InternalError("Digest too short");
        }

        if ((FSalt == null) || (FSalt.length != 8) || (FIterationCount <= 0)) {
            throw new EElPKCS5InvalidParameterError("Invalid salt or iteration count");
        }
        try {
            hf2 = new TElHashFunction(FHashFunction, (TElCustomCryptoProvider) null);
        } catch (EElHashFunctionUnsupportedError e) {
            throw new EElPKCS5UnsupportedError(e.getMessage());
        }
        try {
            try {
                el1 = SBBufferUtils.sbConcatArrays(password, FSalt);
                for (i = 0; i <= FIterationCount - 1; i++) {
                    hf2.reset();
                    hf2.update(el1, 0, el1 != null ? el1.length : 0);
                    el1 = hf2.finish();
                }
            } finally {
                Object[] fObjs = new Object[1];
                {
                    fObjs[0] = hf2;
                    SBUtils.freeAndNil(fObjs);
                    hf2 = (TElHashFunction) fObjs[0];
                }
            }
        } catch (Exception ee) {
            if (!SBBaseClasses.defaultExceptionHandler(ee, "")) {
                throw new EElPKCS5InternalError("Internal error");
            } else {
                throw ee;
            }
        }
        result[0] = (byte[]) ArrayHelper.setLength(el1, new byte[keyLength], false, true);
    }

    public final void deriveKeyKDF2(byte[] password, int keyLength, byte[][] result) {
        int hashLen;
        int blockCount;
        Kdf2Vars $ = new Kdf2Vars();

        byte[] a = new byte[0];
        byte[] r = new byte[0];
        $.self = this;

        int i;
        byte[] tempArray2;
        int tempInt;
        int j;
        int tempInt2;
        byte[][] tempArray3;
        try {
            try {
                hashLen = FPseudoRandomFunctionSize;
                blockCount = (keyLength - 1) / hashLen;
            } catch (EElHashFunctionUnsupportedError e) {
                throw new EElPKCS5UnsupportedError(e.getMessage());
            }
            blockCount = blockCount + 1;

            result[0] = new byte[0];
            for (i = 1; i <= blockCount; i++) {
                a = (byte[]) ArrayHelper.setLength(a, new byte[hashLen], false, true);
                SBBufferUtils.fillChar(a, hashLen, (byte) 0, 0);
                tempArray2 = SBBufferUtils.getByteArrayFromDWordBE(i);
                r = SBBufferUtils.sbConcatArrays($.self.FSalt, tempArray2);
                tempArray3 = new byte[1][];
                ArrayHelper.resetElement(tempArray3, 0);
                tempArray3[0] = tempArray2;
                SBUtils.releaseArray(tempArray3);

                for (j = 1; j <= $.self.FIterationCount; j++) {
                    r = deriveKeyKDF2Prf($, !SBPKCS5.G_UseUTF8AwarePRF ? SBUtils.stringOfBytes(password) : SBStrUtils.utf8ToStr(password), r);
                    tempInt = r != null ? r.length : 0;
                    for (tempInt2 = 0; tempInt2 <= tempInt - 1; tempInt2++) {
                        a[tempInt2] = (byte) (((a[tempInt2] & 0xff) ^ (r[tempInt2] & 0xff)) & 0xff);
                    }
                }
                result[0] = SBBufferUtils.sbConcatArrays(result[0], a);
            }
            result[0] = (byte[]) ArrayHelper.setLength(result[0], new byte[keyLength], false, true);
        } finally {
            byte[][] tempArray5 = new byte[1][];
            ArrayHelper.resetElement(tempArray5, 0);
            tempArray5[0] = r;
            byte[][] tempArray7 = new byte[1][];
            ArrayHelper.resetElement(tempArray7, 0);
            tempArray7[0] = a;
            SBUtils.releaseArrays(tempArray5, tempArray7);
        }
        return;
    }

    public final void encrypt(byte[] buffer, int offset, int size, byte[] encryptedBuffer, int encryptedOffset, int[] encryptedSize, String password) {
        EncryptVars $ = new EncryptVars();
        $.self = this;
        int prevSize;

        SBUtils.checkLicenseKey();
        prevSize = encryptedSize[0];
        if (prevSize != 0) {
            switch (SBPKCS5.SB_PKCS5_PBES_FUNCTIONS[$.self.FIndex]) {
                case 29249: // PBES1

                    int[] tempIntArray = {prevSize};
                    encryptPBES1($, buffer, offset, size, encryptedBuffer, encryptedOffset, tempIntArray, password);
                    encryptedSize[0] = tempIntArray[0];
                    break;
                case 29250: // PBES2
                    int[] tempIntArray2 = {prevSize};

                    encryptPBES2($, buffer, offset, size, encryptedBuffer, encryptedOffset, tempIntArray2, password);

                    encryptedSize[0] = tempIntArray2[0];
                    break;
                default:
                    throw new EElPKCS5UnsupportedError(SBStrUtils.format("Unsupported algorithm: %s",
                            new Object[]{SBStrUtils.intToStr(SBPKCS5.SB_PKCS5_PBES_FUNCTIONS[$.self.FIndex])}));
            }
        } else {
            // a zero size only asks for the needed output size
            encryptedSize[0] = size + 32;
        }
        return;
    }

    public int getAlgorithm() {
        return FAlgorithm;
    }

    public byte[] getEncryptionAlgorithmOID() {

        return FEncryptionAlgorithm;

    }

    public byte[] getEncryptionAlgorithmParams() {

        return FEncryptionAlgorithmParams;

    }

    public int getIterationCount() {
        return FIterationCount;
    }

    public int getPseudoRandomFunction() {
        return FPseudoRandomFunction;
    }

    public byte[] getSalt() {

        return FSalt;

    }

    public TSBPKCS5Version getVersion() {
        TSBPKCS5Version sbP5v1;
        sbP5v1 = TSBPKCS5Version.sbP5v1;
        return FVersion;
    }

    public final boolean isPRFSupported(int prf) {
        int i;

        for (i = 0; i <= 16; i++) {
            if (SBPKCS5.SB_PKCS5_PR_FUNCTIONS[i] == prf) {
                return true;
            }

        }
        return false;
    }

    public final void processPBES1Params(byte[] paramsASN) {
        TElASN1ConstrainedTag pbeParams = null;

        pbeParams = TElASN1ConstrainedTag.createInstance();
        try {
            if (!pbeParams.loadFromBuffer(paramsASN, 0, paramsASN != null ? paramsASN.length : 0)) {
                throw new EElPKCS5InvalidParameterError("Invalid parameters");
            }

            if ((pbeParams.getCount() == 1) && pbeParams.getField(0).checkType((byte) 0x30, true) && ((TElASN1ConstrainedTag) (pbeParams.getField(0))).getCount() == 2 && ((TElASN1ConstrainedTag) (pbeParams.getField(0))).getField(0).checkType((byte) 0x04, false) && ((TElASN1ConstrainedTag) (pbeParams.getField(0))).getField(1).checkType((byte) 0x02, false)) {
                FSalt = ((TElASN1SimpleTag) (((TElASN1ConstrainedTag) pbeParams.getField(0)).getField(0))).getContent();
                FIterationCount = SBASN1Tree.asn1ReadInteger((TElASN1SimpleTag) (((TElASN1ConstrainedTag) (pbeParams.getField(0))).getField(1)));
                if ((FSalt == null) || (FSalt).length != 8 || (FIterationCount) <= 0) {
                    throw new EElPKCS5InvalidParameterError("Invalid parameters");
                }

            } else {
                throw new EElPKCS5InvalidParameterError("Invalid parameters");
            }
            FHashFunction = SBPKCS5.SB_PKCS5_HASH_FUNCTIONS[FIndex];
            FAlgorithm = SBPKCS5.SB_PKCS5_BLOCK_FUNCTIONS[FIndex];

        } finally {
            Object[] fObjs = new Object[1];
            {
                fObjs[0] = pbeParams;
                SBUtils.freeAndNil(fObjs);
                pbeParams = (TElASN1ConstrainedTag) fObjs[0];
            }
        }
        return;

    }

    public final void processPBES2Params(byte[] paramsASN) {
        ProcessVars $ = new ProcessVars();
        byte[] kdAlgId = new byte[0];
        byte[] kdAlgParams = new byte[0];
        byte[] esAlgId = new byte[0];
        byte[] esAlgParams = new byte[0];
        byte[][] tempArray;
        byte[][] tempArray1;
        int processResult;

        $.self = this;
        TElASN1ConstrainedTag pbes2Params = null;

        pbes2Params = TElASN1ConstrainedTag.createInstance();
        try {
            if (!pbes2Params.loadFromBuffer(paramsASN, 0, paramsASN != null ? paramsASN.length : 0)) {
                throw new EElPKCS5InvalidParameterError("Invalid parameters");
            }
            if ((pbes2Params.getCount() != 1) || !pbes2Params.getField(0).checkType((byte) 0x30, true) || ((TElASN1ConstrainedTag) (pbes2Params.getField(0))).getCount() != 2 || !((TElASN1ConstrainedTag) (pbes2Params.getField(0))).getField(0).checkType((byte) 0x30, true) || !((TElASN1ConstrainedTag) (pbes2Params.getField(0))).getField(1).checkType((byte) 0x30, true)) {
                throw new EElPKCS5InvalidParameterError("Invalid parameters");
            }

            tempArray = new byte[1][];
            ArrayHelper.resetElement(tempArray, 0);
            tempArray[0] = kdAlgId;
            tempArray1 = new byte[1][];
            ArrayHelper.resetElement(tempArray1, 0);
            tempArray1[0] = kdAlgParams;
            processResult = SBPKCS7Utils.processAlgorithmIdentifier((TElASN1ConstrainedTag) (((TElASN1ConstrainedTag) (pbes2Params.getField(0))).getField(0)), tempArray, tempArray1, false);
            kdAlgId = tempArray[0];
            kdAlgParams = tempArray1[0];
            if (processResult != 0) {
                throw new EElPKCS5InvalidParameterError("Invalid parameters");
            }

            tempArray = new byte[1][];
            ArrayHelper.resetElement(tempArray, 0);
            tempArray[0] = esAlgId;
            tempArray1 = new byte[1][];
            ArrayHelper.resetElement(tempArray1, 0);
            tempArray1[0] = esAlgParams;
            processResult = SBPKCS7Utils.processAlgorithmIdentifier((TElASN1ConstrainedTag) (((TElASN1ConstrainedTag) (pbes2Params.getField(0))).getField(1)), tempArray, tempArray1, false);
            esAlgId = tempArray[0];
            esAlgParams = tempArray1[0];
            if (processResult != 0) {
                throw new EElPKCS5InvalidParameterError("Invalid parameters");
            }
            processKDFParams($, kdAlgId, kdAlgParams);
            processESParams($, esAlgId, esAlgParams);

        } finally {

            {
                Object[] fObjs3 = new Object[1];
                {
                    fObjs3[0] = pbes2Params;
                    SBUtils.freeAndNil(fObjs3);
                    pbes2Params = (TElASN1ConstrainedTag) fObjs3[0];
                }
                byte[][] tempArray2 = new byte[1][];
                ArrayHelper.resetElement(tempArray2, 0);
                tempArray2[0] = kdAlgId;
                byte[][] tempArray3 = new byte[1][];
                ArrayHelper.resetElement(tempArray3, 0);
                tempArray3[0] = kdAlgParams;
                byte[][] tempArray4 = new byte[1][];
                ArrayHelper.resetElement(tempArray4, 0);
                tempArray4[0] = esAlgId;
                byte[][] tempArray5 = new byte[1][];
                ArrayHelper.resetElement(tempArray5, 0);
                tempArray5[0] = esAlgParams;
                SBUtils.releaseArrays(tempArray2, tempArray3, tempArray4, tempArray5);
            }

        }
        return;

    }

    public void setIterationCount(int value) {
        FIterationCount = value;
    }

    public final void setPseudoRandomFunction(int value) {
        if (FPseudoRandomFunction != value) {
            if (!isPRFSupported(value)) {
                throw new EElPKCS5UnsupportedError(SBStrUtils.format("Unsupported pseudorandom function: %s",
                        new Object[]{SBStrUtils.intToStr(value)}));
            }
            FPseudoRandomFunction = value;
            if (SBConstants.isMACAlgorithm(value)) {
                FPseudoRandomFunctionSize = TElHashFunction.getDigestSizeBits(TElHashFunction.class, value, null) / 8;

            }

        }

    }

    public final void setSalt(byte[] value) {

        FSalt = SBBufferUtils.cloneArray(value);
    }

    public final byte[] writeESParams() {
        WriteVars $ = new WriteVars();
        $.self = this;
        byte[] result = new byte[0];

        if (FVersion.fpcOrdinal() != 0) {
            result = writeES2Params($);
        } else {
            result = writeES1Params($);
        }

        return result;
    }

    public TElPKCS5PBE() {
    }

}
