package obnorix.Base;

import support.ArrayHelper;
import app.crypto.support.DestructibleObject;

public class TElPKCS12Message extends DestructibleObject {
    boolean FEstimatingSize;
    String FPassword;
    int FPBES2EncryptionAlgorithm;
    int FIterations;
    int FPBES2HashAlgorithm;
    int FCertEncryptionAlgorithm;
    int FLastKeyId;
    public final int saveCertBag(byte[] Certificate, byte[][] Buffer, int[] Size)
    {
        int result = 0;
        byte[] oid = new byte[0];
        TElPKCS5PBE alg = null;
        byte[] salt = SBUtils.emptyArray();

        byte[] plaintext = new byte[0];

        byte[] ciphertext = new byte[0];
        byte[] AS = new byte[0];
        byte[] KS = SBUtils.emptyArray();
        byte[] IV = SBUtils.emptyArray();
        boolean EstimatingSize = (!(Buffer[0] != null && Buffer[0].length != 0)) || FEstimatingSize;
        try
        {
            oid = SBConstants.getOIDByPBEAlgorithm(FCertEncryptionAlgorithm);

            if ((oid != null) && (oid.length != 0))
            {
                TElASN1ConstrainedTag Tag = TElASN1ConstrainedTag.createInstance();
                try
                {
                    // building the certificate bag: SEQUENCE { bagId, [0] bagValue, SET bagAttributes }
                    Tag.setTagId((byte) 0x30);
                    TElASN1ConstrainedTag SubTag = (TElASN1ConstrainedTag) (Tag.getField(Tag.addField(true)));
                    SubTag.setTagId((byte) 0x30);
                    TElASN1SimpleTag SimpleTag = (TElASN1SimpleTag) (SubTag.getField(SubTag.addField(false)));
                    SimpleTag.setTagId((byte) 0x06);
                    SimpleTag.setContent(TByteArrayConst.assign_2(SBPKCS12.SB_OID_CERT_BAG));
                    TElASN1ConstrainedTag BagAttrs = (TElASN1ConstrainedTag) (SubTag.getField(SubTag.addField(true)));
                    BagAttrs.setTagId((byte) 0xA0);
                    TElASN1ConstrainedTag AttrSet = (TElASN1ConstrainedTag) (SubTag.getField(SubTag.addField(true)));
                    {
                        TElPKCS7Attributes LocalKeyAttributes = new TElPKCS7Attributes();
                        try
                        {
                            LocalKeyAttributes.setCount(1);
                            LocalKeyAttributes.setAttribute(0, TByteArrayConst.assign_2(SBPKCS12.SB_OID_LOCAL_KEY_ID));

                            plaintext = SBBufferUtils.getByteArrayFromDWordBE(FLastKeyId);
                            LocalKeyAttributes.getValue(0).add(SBBufferUtils.sbConcatArrays(SBUtils.bytesOfString("\u0004\u0004"), plaintext));
                            SBPKCS7Utils.saveAttributes(AttrSet, LocalKeyAttributes, (byte) 0x31);
                        } finally {
                            do {
                                Object[] o = new Object[]{LocalKeyAttributes};
                                SBUtils.freeAndNil(o);
                                LocalKeyAttributes = (TElPKCS7Attributes)o[0];
                            } while(false);
                        }
                    }
                    AttrSet.setTagId((byte) 0x31);

                    TElASN1ConstrainedTag SubTag2 = (TElASN1ConstrainedTag) (BagAttrs.getField(BagAttrs.addField(true)));
                    SubTag2.setTagId((byte) 0x30);
                    TElASN1SimpleTag SimpleTag2 = (TElASN1SimpleTag) (SubTag2.getField(SubTag2.addField(false)));
                    SimpleTag2.setTagId((byte) 0x06);
                    SimpleTag2.setContent(TByteArrayConst.assign_2(SBPKCS12.SB_OID_CERT_TYPE_X509));
                    TElASN1ConstrainedTag BagAttrs2 = (TElASN1ConstrainedTag) (SubTag2.getField(SubTag2.addField(true)));
                    BagAttrs2.setTagId((byte) 0xA0);
                    TElASN1SimpleTag SimpleTag3 = (TElASN1SimpleTag) (BagAttrs2.getField(BagAttrs2.addField(false)));
                    SimpleTag3.setTagId((byte) 0x04);
                    plaintext = (byte[]) ArrayHelper.resizeArray(plaintext, new byte[(Certificate != null ? Certificate.length : 0)], false, true);
                    if (!EstimatingSize)
                        SBBufferUtils.sbMove(Certificate, 0, plaintext, 0, Certificate != null ? Certificate.length : 0);
                    SimpleTag3.setContent(SBBufferUtils.cloneArray(plaintext));
                    // encoding the bag: first call gets the size, second one writes the data

                    ciphertext = (byte[]) ArrayHelper.resizeArray(ciphertext, new byte[0], false, true);
                    {
                        byte[][] buf = new byte[1][];
                        ArrayHelper.initElement(buf, 0);
                        buf[0] = ciphertext;
                        int[] len = new int[]{0};
                        Tag.saveToBuffer(buf, len);
                        ciphertext = buf[0];
                        int size = len[0];
                        ciphertext = (byte[]) ArrayHelper.resizeArray(ciphertext, new byte[size], false, true);
                    }
                    {
                        byte[][] buf = new byte[1][];
                        ArrayHelper.initElement(buf, 0);
                        buf[0] = ciphertext;
                        int[] len = new int[]{ciphertext.length};
                        Tag.saveToBuffer(buf, len);
                        ciphertext = buf[0];
                        ciphertext = (byte[]) ArrayHelper.resizeArray(ciphertext, new byte[len[0]], false, true);
                    }
                    alg = null;
                } finally {
                    do {
                        Object[] o = new Object[]{Tag};
                        SBUtils.freeAndNil(o);
                        Tag = (TElASN1ConstrainedTag)o[0];
                    } while(false);
                }
            }
            else
            {
                result = 7947;
                return result;
            }
            TElASN1ConstrainedTag CertVault = TElASN1ConstrainedTag.createInstance();
            try
            {
                // Saving encryption algorithm parameters.

                salt = (byte[]) ArrayHelper.resizeArray(salt, new byte[8], false, true);
                SBRandom.sbRndGenerate(salt, 0, salt != null ? salt.length : 0);

                // 29250 selects PBES2
                if (FCertEncryptionAlgorithm == 29250)
                {
                    alg = new TElPKCS5PBE(FPBES2EncryptionAlgorithm, FPBES2HashAlgorithm, true);
                    SBPKCS12.savePBEAlgorithmParams(salt, FIterations, CertVault, alg);
                }
                else
                    SBPKCS12.savePBEAlgorithmParams(salt, FIterations, CertVault, null);

                plaintext = (byte[]) ArrayHelper.resizeArray(plaintext, new byte[0], false, true);
                {
                    byte[][] buf = new byte[1][];
                    ArrayHelper.initElement(buf, 0);
                    buf[0] = plaintext;
                    int[] len = new int[]{0};
                    CertVault.saveToBuffer(buf, len);
                    plaintext = buf[0];
                    int size = len[0];
                    plaintext = (byte[]) ArrayHelper.resizeArray(plaintext, new byte[size], false, true);
                }
                {
                    byte[][] buf = new byte[1][];
                    ArrayHelper.initElement(buf, 0);
                    buf[0] = plaintext;
                    int[] len = new int[]{plaintext.length};
                    CertVault.saveToBuffer(buf, len);
                    plaintext = buf[0];
                    plaintext = (byte[]) ArrayHelper.resizeArray(plaintext, new byte[len[0]], false, true);
                }
            } finally {
                do {
                    Object[] o = new Object[]{CertVault};
                    SBUtils.freeAndNil(o);
                    CertVault = (TElASN1ConstrainedTag)o[0];
                } while(false);
            }

            // Deriving the key and IV and encrypting the bag
            result = 7948;
            int i;
            int j;
            int iv_length = 0;
            int key_length = 0;
            if (FCertEncryptionAlgorithm != 29250)
            {
                int[] keyLen = new int[]{0};
                int[] ivLen = new int[]{0};
                boolean lengthsKnown = getKeyAndIVLengths(FCertEncryptionAlgorithm, keyLen, ivLen);
                key_length = keyLen[0];
                iv_length = ivLen[0];
                if (!lengthsKnown)
                    return result;
            }

            if (!EstimatingSize)
            {
                if (FCertEncryptionAlgorithm != 29250)
                {
                    KS = deriveKeyFromPassword(FPassword, salt, (byte) 1,
                        28929, FIterations, key_length, false);
                    IV = deriveKeyFromPassword(FPassword, salt, (byte) 2,
                        28929, FIterations, iv_length, false);
                }
            }
            if (FCertEncryptionAlgorithm != 29250)
            {
                j = iv_length + ((ciphertext != null) ? ciphertext.length : 0);
                AS = (byte[]) ArrayHelper.resizeArray(AS, new byte[j], false, true);
                if (!EstimatingSize)
                {
                    byte[][] buf = new byte[1][];
                    ArrayHelper.initElement(buf, 0);
                    buf[0] = AS;
                    int[] len = new int[]{j};
                    boolean encrypted = encryptContent(ciphertext, buf, len, FCertEncryptionAlgorithm, KS, IV);
                    AS = buf[0];
                    j = len[0];
                    if (!encrypted)
                        return result;
                }
            }
            else
            // PBES2
            {
                try
                {
                    i = 0;
                    if (ciphertext != null)
                        i = ciphertext.length;
                    j = 32 + i;
                    AS = (byte[]) ArrayHelper.resizeArray(AS, new byte[j], false, true);
                    if (!EstimatingSize)
                    {
                        int[] len = new int[]{j};
                        alg.encrypt(ciphertext, 0, i, AS, 0, len, FPassword);
                        j = len[0];
                    }
                } catch (Throwable ex) {
                    // a failed PBES2 encryption is reported with the current error code
                    return result;
                }
            }
            AS = (byte[]) ArrayHelper.resizeArray(AS, new byte[j], false, true);

            {
                TElPKCS7Message message = new TElPKCS7Message();
                try
                {
                    message.setContentType(TSBPKCS7ContentType.ctEncryptedData);
                    message.getEncryptedData().getEncryptedContent().setContentType(TByteArrayConst.assign_2(SBConstants.SB_OID_PKCS7_DATA));
                    message.getEncryptedData().getEncryptedContent().setContentEncryptionAlgorithm(oid);
                    message.getEncryptedData().getEncryptedContent().setContentEncryptionAlgorithmParams(plaintext);
                    message.getEncryptedData().getEncryptedContent().setEncryptedContent(AS);
                    message.getEncryptedData().getEncryptedContent().setUseImplicitContentEncoding(true);
                    message.setUseUndefSize(false);
                    {
                        byte[][] buf = new byte[1][];
                        ArrayHelper.initElement(buf, 0);
                        buf[0] = Buffer[0];
                        int[] len = new int[]{Size[0]};
                        if (message.saveToBuffer(buf, len))
                            result = 0;
    Buffer[0] = buf[0];
    Size[0] = len[0];
                    }
                } finally {
                    do {
                        Object[] o = new Object[]{message};
                        SBUtils.freeAndNil(o);
                        message = (TElPKCS7Message)o[0];
                    } while(false);
                }
            }

            // when only estimating, reserve extra room in the reported size
            if (EstimatingSize)
                Size[0] += 64;
        } finally {
            do {
                Object[] o = new Object[]{alg};
                SBUtils.freeAndNil(o);
                alg = (TElPKCS5PBE)o[0];
            } while(false);

            byte[][] oidRef = new byte[1][];
            ArrayHelper.initElement(oidRef, 0);
            oidRef[0] = oid;
            byte[][] saltRef = new byte[1][];
            ArrayHelper.initElement(saltRef, 0);
            saltRef[0] = salt;
            byte[][] plaintextRef = new byte[1][];
            ArrayHelper.initElement(plaintextRef, 0);
            plaintextRef[0] = plaintext;
            byte[][] ciphertextRef = new byte[1][];
            ArrayHelper.initElement(ciphertextRef, 0);
            ciphertextRef[0] = ciphertext;
            byte[][] encryptedRef = new byte[1][];
            ArrayHelper.initElement(encryptedRef, 0);
            encryptedRef[0] = AS;
            SBUtils.releaseArrays(oidRef, saltRef, plaintextRef, ciphertextRef, encryptedRef);
        }

        return result;
    }

}
