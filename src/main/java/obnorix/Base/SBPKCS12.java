package obnorix.Base;

import app.crypto.support.ArrayHelper;

import obnorix.Base.TaggedFields;

/**
 * Common constants and helpers for PKCS#12 processing.
 */
public final class SBPKCS12 {
    public static final short ERROR_FACILITY_PKCS12 = 7936;
    public static final int SB_PKCS12_ERROR_BUFFER_TOO_SMALL = ERROR_FACILITY_PKCS12 + 20;
    public static final int SB_PKCS12_ERROR_FORMAT_CHECK_SUCCEEDED = ERROR_FACILITY_PKCS12 + 23;
    public static final int SB_PKCS12_ERROR_INTERNAL_ERROR = ERROR_FACILITY_PKCS12 + 12;
    public static final int SB_PKCS12_ERROR_INVALID_ASN_DATA = ERROR_FACILITY_PKCS12 + 1;
    public static final int SB_PKCS12_ERROR_INVALID_AUTHENTICATED_SAFE_DATA = ERROR_FACILITY_PKCS12 + 6;
    public static final int SB_PKCS12_ERROR_INVALID_CERT_BAG = ERROR_FACILITY_PKCS12 + 14;
    public static final int SB_PKCS12_ERROR_INVALID_CONTENT = ERROR_FACILITY_PKCS12 + 5;
    public static final int SB_PKCS12_ERROR_INVALID_CRL_BAG = ERROR_FACILITY_PKCS12 + 21;
    public static final int SB_PKCS12_ERROR_INVALID_DATA = ERROR_FACILITY_PKCS12 + 3;
    public static final int SB_PKCS12_ERROR_INVALID_MAC = ERROR_FACILITY_PKCS12 + 17;
    public static final int SB_PKCS12_ERROR_INVALID_MAC_DATA = ERROR_FACILITY_PKCS12 + 7;
    public static final int SB_PKCS12_ERROR_INVALID_PASSWORD = ERROR_FACILITY_PKCS12 + 19;
    public static final int SB_PKCS12_ERROR_INVALID_PBE_ALGORITHM_PARAMS = ERROR_FACILITY_PKCS12 + 13;
    public static final int SB_PKCS12_ERROR_INVALID_PRIVATE_KEY = ERROR_FACILITY_PKCS12 + 16;
    public static final int SB_PKCS12_ERROR_INVALID_SAFE_BAG = ERROR_FACILITY_PKCS12 + 9;
    public static final int SB_PKCS12_ERROR_INVALID_SAFE_CONTENTS = ERROR_FACILITY_PKCS12 + 8;
    public static final int SB_PKCS12_ERROR_INVALID_SHROUDED_KEY_BAG = ERROR_FACILITY_PKCS12 + 10;
    public static final int SB_PKCS12_ERROR_INVALID_VERSION = ERROR_FACILITY_PKCS12 + 4;
    public static final int SB_PKCS12_ERROR_NO_CERTIFICATES = ERROR_FACILITY_PKCS12 + 18;
    public static final int SB_PKCS12_ERROR_NO_DATA = ERROR_FACILITY_PKCS12 + 2;
    public static final int SB_PKCS12_ERROR_UNKNOWN_PBE_ALGORITHM = ERROR_FACILITY_PKCS12 + 11;
    public static final int SB_PKCS12_ERROR_UNSUPPORTED_CERTIFICATE_TYPE = ERROR_FACILITY_PKCS12 + 15;
    public static final int SB_PKCS12_ERROR_UNSUPPORTED_CRL_TYPE = ERROR_FACILITY_PKCS12 + 22;
    static final byte SB_PKCS12_KEYDERIVATION_ID_IV = 2;
    static final byte SB_PKCS12_KEYDERIVATION_ID_KEY = 1;
    static final byte SB_PKCS12_KEYDERIVATION_ID_MAC = 3;
    final static String sBufferTooSmall = "Buffer too small";
    final static String sInternalError = "Internal error";
    final static String sInvalidASNData = "Invalid ASN.1 sequence";
    final static String sInvalidAuthSafeData = "Invalid authenticated safe data";
    final static String sInvalidCertBag = "Invalid certificate bag";
    final static String sInvalidContent = "Invalid content";
    final static String sInvalidData = "Invalid data";
    final static String sInvalidMAC = "Invalid MAC";
    final static String sInvalidMACData = "Invalid MAC data";
    final static String sInvalidPBEAlgoParams = "Invalid PBE algorithm";
    final static String sInvalidPBEAlgorithm = "invalid PBE algorithm";
    final static String sInvalidPassword = "Invalid password";
    final static String sInvalidPrivateKey = "Invalid private key";
    final static String sInvalidSafeBag = "Invalid safe bag";
    final static String sInvalidSafeContents = "Invalid safe contents";
    final static String sInvalidVersion = "Invalid version";
    final static String sNoCertificates = "No certificates found";
    final static String sNoData = "No data";
    final static String sPKCS12Error = "";
    final static String sShroudedKeyBag = "Shrowded key bag";
    final static String sUnsupportedCertType = "Unsupported certificate type";


    static TByteArrayConst SB_OID_KEY_BAG = new TByteArrayConst();

    static TByteArrayConst SB_OID_PKCS8_SHROUDED_KEY_BAG = new TByteArrayConst();

    static TByteArrayConst SB_OID_CERT_BAG = new TByteArrayConst();

    static TByteArrayConst SB_OID_CRL_BAG = new TByteArrayConst();

    static TByteArrayConst SB_OID_SECRET_BAG = new TByteArrayConst();

    static TByteArrayConst SB_OID_SAFE_CONTENTS_BAG = new TByteArrayConst();

    static TByteArrayConst SB_OID_LOCAL_KEY_ID = new TByteArrayConst();

    static TByteArrayConst SB_OID_CERT_TYPE_X509 = new TByteArrayConst();

    static TByteArrayConst SB_OID_CRL_TYPE_X509 = new TByteArrayConst();

    static {
        internalInitialize();
    }


    public static final void internalInitialize() {
        // each step copies the previous constant into a field and creates the next one
        // the bag types, local key id and certificate and CRL types of RFC 7292, as DER OID contents
        TByteArrayConst oid = ByteArrayConstFactory.createConst("\u002a\u0086\u0048\u0086\u00f7\r\u0001\u000c\n\u0001\u0001");
        oid = ByteArrayConstCopier.copyAndCreateConst(oid, SB_OID_KEY_BAG, "\u002a\u0086\u0048\u0086\u00f7\r\u0001\u000c\n\u0001\u0002");
        oid = ByteArrayConstCopier.copyAndCreateConst(oid, SB_OID_PKCS8_SHROUDED_KEY_BAG, "\u002a\u0086\u0048\u0086\u00f7\r\u0001\u000c\n\u0001\u0003");
        oid = ByteArrayConstCopier.copyAndCreateConst(oid, SB_OID_CERT_BAG, "\u002a\u0086\u0048\u0086\u00f7\r\u0001\u000c\n\u0001\u0004");
        oid = ByteArrayConstCopier.copyAndCreateConst(oid, SB_OID_CRL_BAG, "\u002a\u0086\u0048\u0086\u00f7\r\u0001\u000c\n\u0001\u0005");
        oid = ByteArrayConstCopier.copyAndCreateConst(oid, SB_OID_SECRET_BAG, "\u002a\u0086\u0048\u0086\u00f7\r\u0001\u000c\n\u0001\u0006");
        oid = ByteArrayConstCopier.copyAndCreateConst(oid, SB_OID_SAFE_CONTENTS_BAG, "\u002a\u0086\u0048\u0086\u00f7\r\u0001\u0009\u0015");
        oid = ByteArrayConstCopier.copyAndCreateConst(oid, SB_OID_LOCAL_KEY_ID, "\u002a\u0086\u0048\u0086\u00f7\r\u0001\u0009\u0016\u0001");
        oid = ByteArrayConstCopier.copyAndCreateConst(oid, SB_OID_CERT_TYPE_X509, "\u002a\u0086\u0048\u0086\u00f7\r\u0001\u0009\u0017\u0001");
        oid.fpcDeepCopy(SB_OID_CRL_TYPE_X509);
    }


    public static final boolean savePBEAlgorithmParams(byte[] salt, int iterCount, TElASN1ConstrainedTag buffer, TElPKCS5PBE pbe) {
        TElASN1SimpleTag dataTag = null;
        TElASN1SimpleTag iterationCountTag = null;
        if (pbe != null) {
            byte[] params = pbe.getEncryptionAlgorithmParams();
            byte[] paramsForLength = pbe.getEncryptionAlgorithmParams();
            buffer.loadFromBuffer(params, 0, (paramsForLength != null ? paramsForLength.length : 0));
            buffer.setWriteHeader(false);
        } else {
            dataTag = (TElASN1SimpleTag) TaggedFields.addTaggedField(buffer, (byte) 0x30, false);
            dataTag.setTagId((byte)0x04);

            dataTag.setContent(SBBufferUtils.cloneArray(salt));

            iterationCountTag = (TElASN1SimpleTag) buffer.getField(buffer.addField(false));
            iterationCountTag.setTagId((byte)0x02);

            iterationCountTag.setContent(SBPKCS12.intToBuf(iterCount));
        }
        return true;
    }

    private static final void finalizeImplicit() {
    }


    public static final int bufToInt(byte[] data) {
        int length = data != null ? data.length : 0;
        if (length <= 4) {
            int m = 1;
            int result = 0;
            for (int i = length - 1; i >= 0; i--) {
                result += (data[i] & 0xFF) * m;
                m <<= 8;
            }
            return result;
        } else {
            return 0;
        }
    }


    public static final boolean compareInt32Mem(byte[] buffer1, byte[] buffer2) {
        boolean result = false;
        int buffer1Size = buffer1 != null ? buffer1.length : 0;
        int buffer2Size = buffer2 != null ? buffer2.length : 0;
        if ((buffer1Size == buffer2Size) || (buffer2Size == buffer1Size + 1) || (buffer2Size == buffer1Size - 1)) {
            if (buffer2Size == buffer1Size) {
                result = SBBufferUtils.compareMem(buffer1, 0, buffer2, 0);
            } else if (buffer1Size + 1 == buffer2Size) {
                result = ((buffer2[0]) & 0xFF) == 0 && SBBufferUtils.compareMem(buffer1, 0, buffer2, 1);
            } else if (buffer1Size - 1 == buffer2Size) {
                result = ((buffer1[0]) & 0xFF) == 0 && SBBufferUtils.compareMem(buffer1, 1, buffer2, 0);
            }
        }
        return result;
    }


    public static final byte[] intToBuf(int value) {
        byte[] result = new byte[0];
        final int c_buffSize = 5;
        byte[] buffer = new byte[0];
        int i = 0;

        if (value != 0) {
            buffer = (byte[]) ArrayHelper.resizeArray(buffer, new byte[c_buffSize], false, true);
            i = buffer.length - 1;
            while (value > 0) {
                buffer[i] = (byte) (value & 0xFF);
                i--;

                value >>>= 8;
            }
            // a leading zero keeps the high bit from being read as a sign
            if (((buffer[i + 1]) & 0xFF) >= 0x80) {
                buffer[i] = 0;
                i--;

            }
            result = (byte[]) ArrayHelper.resizeArray(result, new byte[buffer.length - (i + 1)], false, true);

            SBBufferUtils.sbMove(buffer, i + 1, result, 0, result != null ? result.length : 0);
        } else {
            result = SBBufferUtils.getByteArrayFromByte((byte) (0x00));
        }
        return result;
    }

    public static final void internalFinalize() {
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_OID_KEY_BAG);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_OID_PKCS8_SHROUDED_KEY_BAG);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_OID_CERT_BAG);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_OID_CRL_BAG);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_OID_SECRET_BAG);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_OID_SAFE_CONTENTS_BAG);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_OID_LOCAL_KEY_ID);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_OID_CERT_TYPE_X509);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_OID_CRL_TYPE_X509);
    }


    public static final boolean processPBEAlgorithmParams(byte[] data, byte[][] outData, int[] itercount) {
        boolean result = false;
        TElASN1ConstrainedTag buffer = null;

        SBUtils.emptyArray();
        buffer = TElASN1ConstrainedTag.createInstance();
        try {
            // expects SEQUENCE { OCTET STRING salt, INTEGER iterations }
            if (buffer.loadFromBuffer(data) && buffer.getCount() == 1 && buffer.getField(0).getIsConstrained()
                    && (buffer.getField(0).getTagId() & 0xff) == 0x30
                    && ((TElASN1ConstrainedTag) buffer.getField(0)).getCount() == 2
                    && !((TElASN1ConstrainedTag) buffer.getField(0)).getField(0).getIsConstrained()
                    && (((TElASN1ConstrainedTag) buffer.getField(0)).getField(0).getTagId() & 0xff) == 0x04
                    && !((TElASN1ConstrainedTag) buffer.getField(0)).getField(1).getIsConstrained()
                    && (((TElASN1ConstrainedTag) buffer.getField(0)).getField(1).getTagId() & 0xff) == 0x02) {
                outData[0] = ((TElASN1SimpleTag) ((TElASN1ConstrainedTag) buffer.getField(0)).getField(0)).getContent();
                itercount[0] = SBPKCS12.bufToInt(((TElASN1SimpleTag) ((TElASN1ConstrainedTag) buffer.getField(0)).getField(1)).getContent());
                result = true;
            }
        } finally {
            Object[] bufferRef = {buffer};
            SBUtils.freeAndNil(bufferRef);
            buffer = (TElASN1ConstrainedTag) bufferRef[0];
        }
        return result;
    }


    public static final void raisePKCS12Error(int errCode) {
        switch (errCode) {
            case 0:
                return;
            case SB_PKCS12_ERROR_INVALID_ASN_DATA:
                throw new EElPKCS12Error(errCode, sInvalidASNData);
            case SB_PKCS12_ERROR_NO_DATA:
                throw new EElPKCS12Error(errCode, sNoData);
            case SB_PKCS12_ERROR_INVALID_DATA:
                throw new EElPKCS12Error(errCode, sInvalidData);
            case SB_PKCS12_ERROR_INVALID_VERSION:
                throw new EElPKCS12Error(errCode, sInvalidVersion);
            case SB_PKCS12_ERROR_INVALID_CONTENT:
                throw new EElPKCS12Error(errCode, sInvalidContent);
            case SB_PKCS12_ERROR_INVALID_AUTHENTICATED_SAFE_DATA:
                throw new EElPKCS12Error(errCode, sInvalidAuthSafeData);
            case SB_PKCS12_ERROR_INVALID_MAC_DATA:
                throw new EElPKCS12Error(errCode, sInvalidMACData);
            case SB_PKCS12_ERROR_INVALID_SAFE_CONTENTS:
                throw new EElPKCS12Error(errCode, sInvalidSafeContents);
            case SB_PKCS12_ERROR_INVALID_SAFE_BAG:
                throw new EElPKCS12Error(errCode, sInvalidSafeBag);
            case SB_PKCS12_ERROR_INVALID_SHROUDED_KEY_BAG:
                throw new EElPKCS12Error(errCode, sShroudedKeyBag);
            case SB_PKCS12_ERROR_UNKNOWN_PBE_ALGORITHM:
                throw new EElPKCS12Error(errCode, sInvalidPBEAlgorithm);
            case SB_PKCS12_ERROR_INTERNAL_ERROR:
                throw new EElPKCS12Error(errCode, sInternalError);
            case SB_PKCS12_ERROR_INVALID_PBE_ALGORITHM_PARAMS:
                throw new EElPKCS12Error(errCode, sInvalidPBEAlgoParams);
            case SB_PKCS12_ERROR_INVALID_CERT_BAG:
                throw new EElPKCS12Error(errCode, sInvalidCertBag);
            case SB_PKCS12_ERROR_UNSUPPORTED_CERTIFICATE_TYPE:
                throw new EElPKCS12Error(errCode, sUnsupportedCertType);
            case SB_PKCS12_ERROR_INVALID_PRIVATE_KEY:
                throw new EElPKCS12Error(errCode, sInvalidPrivateKey);
            case SB_PKCS12_ERROR_INVALID_MAC:
                throw new EElPKCS12Error(errCode, sInvalidMAC);
            case SB_PKCS12_ERROR_NO_CERTIFICATES:
                throw new EElPKCS12Error(errCode, sNoCertificates);
            case SB_PKCS12_ERROR_INVALID_PASSWORD:
                throw new EElPKCS12Error(errCode, sInvalidPassword);
            case SB_PKCS12_ERROR_BUFFER_TOO_SMALL:
                throw new EElPKCS12Error(errCode, sBufferTooSmall);
            default:
                throw new EElPKCS12Error(errCode, sPKCS12Error, errCode);
        }
    }
}
