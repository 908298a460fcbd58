package obnorix.Base;

import support.ArrayHelper;
import app.crypto.support.DestructibleObject;

//
// Base methods for RSA operations 
//
public final class SBRSA {

    public static final boolean signPSS(byte[] aMD, int aMDOffset, int aMDSize,
        int aMDAlgorithm, int aSaltSize, byte[] aPrivKeyBlob,
        int aPrivKeyBlobOffset, int aPrivKeyBlobSize,
        byte[][] aSignature, int aSignatureOffset,
        int[] aSignatureSize, TElRSAAntiTimingParams aAntiTimingOptions) {
        boolean result = false;

        byte[] ALocPrivModulus = new byte[0];
        byte[] ALocPrivExp = new byte[0];
        byte[] ALocPrivPrime = new byte[0];

        // The first pass only queries the sizes of the key components
        byte[][] TmpRef1 = new byte[1][];
        ArrayHelper.initArray(TmpRef1, 0);
        TmpRef1[0] = ALocPrivModulus;
        int[] TmpSize1 = {0};
        byte[][] TmpRef2 = new byte[1][];
        ArrayHelper.initArray(TmpRef2, 0);
        TmpRef2[0] = ALocPrivExp;
        int[] TmpSize2 = {0};
        byte[][] TmpRef3 = new byte[1][];
        ArrayHelper.initArray(TmpRef3, 0);
        TmpRef3[0] = ALocPrivPrime;
        int[] TmpSize3 = {0};

        SBRSA.decodePrivateKey(aPrivKeyBlob, TmpRef1, TmpSize1, TmpRef2,
            TmpSize2, TmpRef3, TmpSize3);
        int ALocPrivModulusSize = TmpSize1[0];
        int ALocPrivExpSize = TmpSize2[0];
        int ALocPrivPrimeSize = TmpSize3[0];

        if (ALocPrivModulusSize > 0 && ALocPrivExpSize > 0 && ALocPrivPrimeSize > 0) {
            ALocPrivModulus = SBBufferUtils.newByteArray(ALocPrivModulusSize);
            ALocPrivExp = SBBufferUtils.newByteArray(ALocPrivExpSize);
            ALocPrivPrime = SBBufferUtils.newByteArray(ALocPrivPrimeSize);

            byte[][] TmpRef4 = new byte[1][];
            ArrayHelper.initArray(TmpRef4, 0);
            TmpRef4[0] = ALocPrivModulus;
            int[] TmpSize4 = {ALocPrivModulusSize};
            byte[][] TmpRef5 = new byte[1][];
            ArrayHelper.initArray(TmpRef5, 0);
            TmpRef5[0] = ALocPrivExp;
            int[] TmpSize5 = {ALocPrivExpSize};
            byte[][] TmpRef6 = new byte[1][];
            ArrayHelper.initArray(TmpRef6, 0);
            TmpRef6[0] = ALocPrivPrime;
            int[] TmpSize6 = {ALocPrivPrimeSize};

            boolean decoded = SBRSA.decodePrivateKey(aPrivKeyBlob, TmpRef4,
                TmpSize4, TmpRef5, TmpSize5, TmpRef6, TmpSize6);
            ALocPrivModulus = TmpRef4[0];
            ALocPrivModulusSize = TmpSize4[0];
            ALocPrivExp = TmpRef5[0];
            ALocPrivExpSize = TmpSize5[0];
            ALocPrivPrime = TmpRef6[0];
            ALocPrivPrimeSize = TmpSize6[0];

            if (decoded) {
                byte[][] TmpRef7 = new byte[1][];
                ArrayHelper.initArray(TmpRef7, 0);
                TmpRef7[0] = aSignature[0];
                int[] TmpSize7 = {aSignatureSize[0]};

                result =
                    SBRSA.signPSS(aMD, aMDOffset, aMDSize, aMDAlgorithm, aSaltSize,
                        ALocPrivModulus, 0, ALocPrivModulusSize, ALocPrivExp, 0,
                        ALocPrivExpSize, ALocPrivPrime, 0, ALocPrivPrimeSize, TmpRef7,
                        aSignatureOffset, TmpSize7, aAntiTimingOptions);
                aSignature[0] = TmpRef7[0];
                aSignatureSize[0] = TmpSize7[0];
            }
        }

        return result;
    }

    public static final boolean validateSignature(byte[] aData, byte[] aModulus, byte[] aExponent, byte[] aSignature) {
        int delimIndex = 1;
        boolean result = false;

        TLInt[] TmpLInt1 = new TLInt[1];
        SBMath.lCreate(TmpLInt1);
        TLInt ASigLInt = TmpLInt1[0];
        TLInt[] TmpLInt2 = new TLInt[1];
        SBMath.lCreate(TmpLInt2);
        TLInt AExpLInt = TmpLInt2[0];
        TLInt[] TmpLInt3 = new TLInt[1];
        SBMath.lCreate(TmpLInt3);
        TLInt AModLInt = TmpLInt3[0];
        TLInt[] TmpLInt4 = new TLInt[1];
        SBMath.lCreate(TmpLInt4);
        TLInt AResultLInt = TmpLInt4[0];

        TLInt[] TmpLInt5 = {ASigLInt};
        SBMath.pointerToLInt(TmpLInt5, aSignature, aSignature != null ? aSignature.length : 0);
        ASigLInt = TmpLInt5[0];
        TLInt[] TmpLInt6 = {AExpLInt};
        SBMath.pointerToLInt(TmpLInt6, aExponent, aExponent != null ? aExponent.length : 0);
        AExpLInt = TmpLInt6[0];
        TLInt[] TmpLInt7 = {AModLInt};
        SBMath.pointerToLInt(TmpLInt7, aModulus, aModulus != null ? aModulus.length : 0);
        AModLInt = TmpLInt7[0];

        int[] TmpSize = new int[1];
        TLInt[] TmpLInt8 = {AResultLInt};
        SBMath.lmModPower(ASigLInt, AExpLInt, AModLInt, TmpLInt8, new TSBMathProgressFunc(),
            null, false);
        AResultLInt = TmpLInt8[0];

        byte[] ALocResultBlock = SBBufferUtils.newByteArray(TmpSize[0] = SBMath.lLength(AResultLInt) << 2);
        byte[][] TmpRef1 = new byte[1][];
        ArrayHelper.initArray(TmpRef1, 0);
        TmpRef1[0] = ALocResultBlock;
        SBMath.lIntToPointer(AResultLInt, TmpRef1, TmpSize);
        ALocResultBlock = TmpRef1[0];
        int ALocResultSize = TmpSize[0];

        SBMath.lDestroy(new TLInt[]{ASigLInt});
        SBMath.lDestroy(new TLInt[]{AExpLInt});
        SBMath.lDestroy(new TLInt[]{AModLInt});
        SBMath.lDestroy(new TLInt[]{AResultLInt});

        byte[] ALocResultBlock2 = (byte[]) ArrayHelper.resizeArray(
            ALocResultBlock, new byte[ALocResultSize], false, true);

        int modulusLength;
        if (aModulus != null) {
            modulusLength = aModulus.length;
        } else {
            modulusLength = 0;
        }
        // Drop the leading bytes that exceed the modulus length
        if (modulusLength < ALocResultSize) {
            SBBufferUtils.sbMove(ALocResultBlock2, ALocResultSize - modulusLength, ALocResultBlock2, 0, modulusLength);
            ALocResultBlock2 = (byte[]) ArrayHelper.resizeArray(ALocResultBlock2, new byte[modulusLength], false, true);
        }

        if (ALocResultBlock2 != null && ALocResultBlock2.length >= 2 && (((ALocResultBlock2[0] & 0xFF) == 0 && (ALocResultBlock2[1] & 0xFF) == 1) || (ALocResultBlock2[0] & 0xFF) == 1)) {
            if ((ALocResultBlock2[0] & 0xFF) != 1) {
                delimIndex = 2;
            }
            // Skip the 0xFF padding up to the zero delimiter
            for (; ALocResultBlock2.length > delimIndex && (ALocResultBlock2[delimIndex] & 0xFF) == 0xFF; delimIndex++) {}
            int dataLength = aData != null ? aData.length : 0;
            if (ALocResultBlock2.length > delimIndex && (ALocResultBlock2[delimIndex] & 0xFF) == 0
                    && ALocResultBlock2.length - delimIndex - 1 == dataLength) {
                result = SBBufferUtils.compareMem(ALocResultBlock2, ALocResultBlock2.length - dataLength, aData, 0);
            }
            return result;
        }

        return result;
    }

    // Generates an RSA key, returns its modulus and exponents and encodes the private key.
    public static final boolean externalGenerate(int aPrivKeyBitLength,
        byte[][] aPrivModulus, int[] aPrivModulusSize,
        byte[][] aPubExponent, int[] aPubExponentSize,
        byte[][] aPrivExponent, int[] aPrivExponentSize,
        byte[][] aPrivKey, int[] aPrivKeySize,
        TSBMathProgressFunc aProgressFunc, DestructibleObject aObj) {
        aProgressFunc.fpcDeepCopy(new TSBMathProgressFunc());

        boolean result = false;

        byte[] ALocPrivModulus = new byte[0];
        byte[] ALocPubExp = new byte[0];
        byte[] ALocPrivExp = new byte[0];
        byte[] ALocPrivPrime1 = new byte[0];
        byte[] ALocPrivPrime2 = new byte[0];
        byte[] ALocPrivExp1 = new byte[0];
        byte[] ALocPrivExp2 = new byte[0];
        byte[] ALocPrivCoeff = new byte[0];

        int ALocModLen = aPrivKeyBitLength >>> 3;
        // Room needed for the encoded private key
        int ALocVLen = (ALocModLen << 2) + ((aPrivKeyBitLength >>> 4) + 1) + 69;

        if (ALocModLen <= aPrivModulusSize[0] && ALocModLen <= aPrivExponentSize[0] &&
                aPubExponentSize[0] >= 4 && aPrivKeySize[0] >= ALocVLen) {
            try {
                byte[][] TmpRef1 = new byte[1][];
                ArrayHelper.initArray(TmpRef1, 0);
                TmpRef1[0] = ALocPrivModulus;
                byte[][] TmpRef2 = new byte[1][];
                ArrayHelper.initArray(TmpRef2, 0);
                TmpRef2[0] = ALocPubExp;
                byte[][] TmpRef3 = new byte[1][];
                ArrayHelper.initArray(TmpRef3, 0);
                TmpRef3[0] = ALocPrivExp;
                byte[][] TmpRef4 = new byte[1][];
                ArrayHelper.initArray(TmpRef4, 0);
                TmpRef4[0] = ALocPrivPrime1;
                byte[][] TmpRef5 = new byte[1][];
                ArrayHelper.initArray(TmpRef5, 0);
                TmpRef5[0] = ALocPrivPrime2;
                byte[][] TmpRef6 = new byte[1][];
                ArrayHelper.initArray(TmpRef6, 0);
                TmpRef6[0] = ALocPrivExp1;
                byte[][] TmpRef7 = new byte[1][];
                ArrayHelper.initArray(TmpRef7, 0);
                TmpRef7[0] = ALocPrivExp2;
                byte[][] TmpRef8 = new byte[1][];
                ArrayHelper.initArray(TmpRef8, 0);
                TmpRef8[0] = ALocPrivCoeff;
                SBRSA
                 .intExternalGenerate(aPrivKeyBitLength, TmpRef1, TmpRef2, TmpRef3,
                    TmpRef4, TmpRef5, TmpRef6, TmpRef7, TmpRef8);
                ALocPrivModulus = TmpRef1[0];
                ALocPubExp = TmpRef2[0];
                ALocPrivExp = TmpRef3[0];
                ALocPrivPrime1 = TmpRef4[0];
                ALocPrivPrime2 = TmpRef5[0];
                ALocPrivExp1 = TmpRef6[0];
                ALocPrivExp2 = TmpRef7[0];
                ALocPrivCoeff = TmpRef8[0];

                boolean encoded;
                try {
                    int length;
                    if (ALocPrivModulus != null) {
                        length = ALocPrivModulus.length;
                    } else {
                        length = 0;
                    }
                    aPrivModulusSize[0] = length;
                    SBBufferUtils.sbMove(ALocPrivModulus, 0, aPrivModulus[0], 0, length);
                    int length1;
                    if (ALocPubExp != null) {
                        length1 = ALocPubExp.length;
                    } else {
                        length1 = 0;
                    }
                    aPubExponentSize[0] = length1;
                    SBBufferUtils.sbMove(ALocPubExp, 0, aPubExponent[0], 0, length1);
                    int length2;
                    if (ALocPrivExp != null) {
                        length2 = ALocPrivExp.length;
                    } else {
                        length2 = 0;
                    }
                    aPrivExponentSize[0] = length2;
                    SBBufferUtils.sbMove(ALocPrivExp, 0, aPrivExponent[0], 0, length2);

                    byte[][] TmpRef9 = new byte[1][];
                    ArrayHelper.initArray(TmpRef9, 0);
                    TmpRef9[0] = aPrivKey[0];
                    int[] TmpSize = {aPrivKeySize[0]};
                    encoded = SBRSA.encodePrivateKey(ALocPrivModulus, ALocPubExp, ALocPrivExp,
                        ALocPrivPrime1, ALocPrivPrime2, ALocPrivExp1, ALocPrivExp2,
                        ALocPrivCoeff, TmpRef9, TmpSize);
                    aPrivKey[0] = TmpRef9[0];
                    aPrivKeySize[0] = TmpSize[0];
                } finally {
                    byte[][] TmpRef10 = new byte[1][];
                    ArrayHelper.initArray(TmpRef10, 0);
                    TmpRef10[0] = ALocPrivModulus;
                    byte[][] TmpRef11 = new byte[1][];
                    ArrayHelper.initArray(TmpRef11, 0);
                    TmpRef11[0] = ALocPubExp;
                    byte[][] TmpRef12 = new byte[1][];
                    ArrayHelper.initArray(TmpRef12, 0);
                    TmpRef12[0] = ALocPrivExp;
                    byte[][] TmpRef13 = new byte[1][];
                    ArrayHelper.initArray(TmpRef13, 0);
                    TmpRef13[0] = ALocPrivPrime1;
                    byte[][] TmpRef14 = new byte[1][];
                    ArrayHelper.initArray(TmpRef14, 0);
                    TmpRef14[0] = ALocPrivPrime2;
                    byte[][] TmpRef15 = new byte[1][];
                    ArrayHelper.initArray(TmpRef15, 0);
                    TmpRef15[0] = ALocPrivExp1;
                    byte[][] TmpRef16 = new byte[1][];
                    ArrayHelper.initArray(TmpRef16, 0);
                    TmpRef16[0] = ALocPrivExp2;
                    byte[][] TmpRef17 = new byte[1][];
                    ArrayHelper.initArray(TmpRef17, 0);
                    TmpRef17[0] = ALocPrivCoeff;
                    SBUtils.releaseArrays(TmpRef10, TmpRef11, TmpRef12, TmpRef13,
                        TmpRef14, TmpRef15, TmpRef16, TmpRef17);
                }
                result = encoded;
            } catch (Exception e) {
                if (SBBaseClasses.defaultExceptionHandler(e, "")) {
                    throw e;
                }
            }
        } else {
            aPrivModulusSize[0] = ALocModLen;
            aPrivExponentSize[0] = ALocModLen;
            aPubExponentSize[0] = ALocModLen;
            aPrivKeySize[0] = ALocVLen;
        }

        return result;
    }
}
