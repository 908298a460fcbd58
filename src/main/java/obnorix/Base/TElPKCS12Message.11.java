package obnorix.Base;

import support.ArrayHelper;
import app.crypto.support.DestructibleObject;

public class TElPKCS12Message extends DestructibleObject {
    boolean FEstimatingSize;
    int FIterations;
    String FPassword;
    int FCRLEncryptionAlgorithm;
    int FPBES2EncryptionAlgorithm;
    int FPBES2HashAlgorithm;

    // Builds a CRL bag, encrypts it with the configured PBE algorithm and writes the
    // resulting PKCS#7 EncryptedData into the output buffer. Returns 0 on success.
    public final int saveCRLBag(byte[] content, byte[][] outputBuffer, int[] outputLen) {
        try {
            byte[] oid = new byte[0];
            byte[] salt = new byte[0];
            byte[] outer = new byte[0];
            byte[] buffer = new byte[0];
            byte[] encryptedContent = new byte[0];
            TElPKCS5PBE pbeAlg = null;
            int result;
            byte[] key = SBUtils.emptyArray();
            byte[] iv = SBUtils.emptyArray();
            try {
                // In size-estimation mode the CRL is not copied, no key is derived and nothing is
                // encrypted; only the lengths of the parts matter.
                boolean estimatingSize = outputBuffer[0] == null || outputBuffer[0].length == 0 || this.FEstimatingSize;
                oid = SBConstants.getOIDByPBEAlgorithm(this.FCRLEncryptionAlgorithm);
                if ((oid == null) || (oid.length == 0)) {
                    // no OID known for the configured encryption algorithm
                    result = 7947;
                    return result;
                }
                byte[][] bufArr;
                int[] lenArr;
                int size;
                // The bag is encoded as SEQUENCE { SEQUENCE { OID crlBag, [0] { SEQUENCE { OID
                // x509CRL, [0] { OCTET STRING content } } } } }.
                TElASN1ConstrainedTag bagTag = TElASN1ConstrainedTag.createInstance();
                try {
                    TElASN1SimpleTag valueOctetString;
                    bagTag.setTagId((byte) 48); // SEQUENCE
                    int index = bagTag.addField(true);
                    TElASN1ConstrainedTag crlBag = (TElASN1ConstrainedTag) bagTag.getField(index);
                    crlBag.setTagId((byte) 48); // SEQUENCE
                    int bagTypeIndex = crlBag.addField(false);
                    TElASN1SimpleTag bagType = (TElASN1SimpleTag) crlBag.getField(bagTypeIndex);
                    bagType.setTagId((byte) 6); // OBJECT IDENTIFIER
                    bagType.setContent(TByteArrayConst.assign_2(SBPKCS12.SB_OID_CRL_BAG));
                    int bagContentIndex = crlBag.addField(true);
                    TElASN1ConstrainedTag bagContent = (TElASN1ConstrainedTag) crlBag.getField(bagContentIndex);
                    bagContent.setTagId((byte) -96); // [0] constructed
                    index = bagContent.addField(true);
                    TElASN1ConstrainedTag typeTag = (TElASN1ConstrainedTag) bagContent.getField(index);
                    typeTag.setTagId((byte) 48); // SEQUENCE
                    int typeObjIndex = typeTag.addField(false);
                    TElASN1SimpleTag crlTypeTag = (TElASN1SimpleTag) typeTag.getField(typeObjIndex);
                    crlTypeTag.setTagId((byte) 6); // OBJECT IDENTIFIER
                    crlTypeTag.setContent(TByteArrayConst.assign_2(SBPKCS12.SB_OID_CRL_TYPE_X509));
                    index = typeTag.addField(true);
                    // The variable is repointed at the inner [0] tag; the outer SEQUENCE is
                    // reached only through the tree after this.
                    typeTag = (TElASN1ConstrainedTag) typeTag.getField(index);
                    typeTag.setTagId((byte) -96); // [0] constructed
                    index = typeTag.addField(false);
                    valueOctetString = (TElASN1SimpleTag) typeTag.getField(index);
                    valueOctetString.setTagId((byte) 4); // OCTET STRING
                    // The array is sized to the content length even when estimating, so the
                    // encoded length is right though the bytes stay zero.
                    outer = (byte[]) ArrayHelper.setLength(outer, new byte[((content != null) ? content.length : 0)], false, true);
                    if (!estimatingSize) {
                        SBBufferUtils.sbMove(content, 0, outer, 0, ((content != null) ? content.length : 0));
                    }
                    valueOctetString.setContent(SBBufferUtils.cloneArray(outer));
                    buffer = (byte[]) ArrayHelper.setLength(buffer, new byte[0], false, true);
                    bufArr = new byte[][]{buffer};
                    lenArr = new int[]{0};
                    // The first save with an empty buffer only reports the needed size; the second
                    // writes into a buffer of that size, and the result is then trimmed to the
                    // length actually written.
                    bagTag.saveToBuffer(bufArr, lenArr);
                    size = lenArr[0];
                    buffer = (byte[]) ArrayHelper.setLength(bufArr[0], new byte[size], false, true);
                    bufArr = new byte[][]{buffer};
                    lenArr = new int[]{size};
                    bagTag.saveToBuffer(bufArr, lenArr);
                    buffer = (byte[]) ArrayHelper.setLength(bufArr[0], new byte[lenArr[0]], false, true);
                } finally {
                    Object[] tagRef = {bagTag};
                    SBUtils.freeAndNil(tagRef);
                    bagTag = (TElASN1ConstrainedTag) tagRef[0];
                }
                TElASN1ConstrainedTag paramsTag = TElASN1ConstrainedTag.createInstance();
                try {
                    // A fresh 8-byte random salt is generated on every call, including estimation.
                    salt = (byte[]) ArrayHelper.setLength(salt, new byte[8], false, true);
                    SBRandom.sbRndGenerate(salt, 0, ((salt != null) ? salt.length : 0));
                    // 29250 selects PBES2
                    if (this.FCRLEncryptionAlgorithm == 29250) {
                        // The PBE object is only created for PBES2, and it is only used in the
                        // PBES2 encryption branch below.
                        pbeAlg = new TElPKCS5PBE(this.FPBES2EncryptionAlgorithm, this.FPBES2HashAlgorithm, true);
                        SBPKCS12.savePBEAlgorithmParams(salt, this.FIterations, paramsTag, pbeAlg);
                    } else {
                        SBPKCS12.savePBEAlgorithmParams(salt, this.FIterations, paramsTag, null);
                    }
                    // The array that held the CRL copy is reused here for the encoded algorithm
                    // parameters.
                    outer = (byte[]) ArrayHelper.setLength(outer, new byte[0], false, true);
                    bufArr = new byte[][]{outer};
                    lenArr = new int[]{0};
                    paramsTag.saveToBuffer(bufArr, lenArr);
                    size = lenArr[0];
                    outer = (byte[]) ArrayHelper.setLength(bufArr[0], new byte[size], false, true);
                    bufArr = new byte[][]{outer};
                    lenArr = new int[]{size};
                    paramsTag.saveToBuffer(bufArr, lenArr);
                    outer = (byte[]) ArrayHelper.setLength(bufArr[0], new byte[lenArr[0]], false, true);
                } finally {
                    Object[] tagRef = {paramsTag};
                    SBUtils.freeAndNil(tagRef);
                    paramsTag = (TElASN1ConstrainedTag) tagRef[0];
                }
                // This is the error code returned by any early exit from here on, unless the final
                // save succeeds.
                result = 7948;
                int encryptionKeyLength = 0;
                int encryptionIVLength = 0;
                // PBES2 leaves both lengths at zero, because that object handles its own key and
                // IV.
                if (this.FCRLEncryptionAlgorithm != 29250) {
                    int[] keyLenRef = new int[]{encryptionKeyLength};
                    int[] ivLenRef = new int[]{encryptionIVLength};
                    if (!getKeyAndIVLengths(this.FCRLEncryptionAlgorithm, keyLenRef, ivLenRef)) {
                        return result;
                    }
                    encryptionKeyLength = keyLenRef[0];
                    encryptionIVLength = ivLenRef[0];
                }
                if (this.FCRLEncryptionAlgorithm != 29250) {
                    if (!estimatingSize) {
                        // purpose 1 derives the key, purpose 2 the IV
                        key = deriveKeyFromPassword(this.FPassword, salt, (byte) 1, 28929, this.FIterations,
                                encryptionKeyLength, false);
                        iv = deriveKeyFromPassword(this.FPassword, salt, (byte) 2, 28929, this.FIterations,
                                encryptionIVLength, false);
                    }
                }
                int encryptedSize;
                if (this.FCRLEncryptionAlgorithm != 29250) {
                    // This is the capacity given to the encryptor, for example a 100-byte bag with
                    // an 8-byte IV gets 108 bytes. It is trimmed to the real output length below.
                    encryptedSize = ((buffer != null) ? buffer.length : 0) + encryptionIVLength;
                } else {
                    // PBES2 gets a fixed 32 bytes on top of the plaintext length, for example 132
                    // bytes for a 100-byte bag.
                    encryptedSize = ((buffer != null) ? buffer.length : 0) + 32;
                }
                encryptedContent = (byte[]) ArrayHelper.setLength(encryptedContent, new byte[encryptedSize], false, true);
                if (!estimatingSize) {
                    int encryptedLength;
                    if (this.FCRLEncryptionAlgorithm != 29250) {
                        bufArr = new byte[][]{encryptedContent};
                        lenArr = new int[]{encryptedSize};
                        boolean encryptionResult = encryptContent(buffer, bufArr, lenArr, this.FCRLEncryptionAlgorithm, key, iv);
                        encryptedContent = bufArr[0];
                        encryptedLength = lenArr[0];
                        if (!encryptionResult) {
                            return result;
                        }
                    } else {
                        try {
                            int[] lenRef = new int[]{encryptedSize};
                            // The length holder goes in as the capacity and comes back as the
                            // number of bytes written.
                            pbeAlg.encrypt(buffer, 0, ((buffer != null) ? buffer.length : 0), encryptedContent, 0, lenRef, this.FPassword);
                            encryptedLength = lenRef[0];
                        } catch (Throwable e) {
                            // an encryption failure is reported through the error code
                            return result;
                        }
                    }
                    // When estimating, no trim happens, so the zero-filled buffer keeps its full
                    // capacity and the estimate covers the largest output.
                    encryptedContent = (byte[]) ArrayHelper.setLength(encryptedContent, new byte[encryptedLength], false, true);
                }
                TElPKCS7Message pkcs7 = new TElPKCS7Message();
                try {
                    pkcs7.setContentType(TSBPKCS7ContentType.ctEncryptedData);
                    pkcs7.getEncryptedData().getEncryptedContent().setContentType(TByteArrayConst.assign_2(SBConstants.SB_OID_PKCS7_DATA));
                    pkcs7.getEncryptedData().getEncryptedContent().setContentEncryptionAlgorithm(oid);
                    pkcs7.getEncryptedData().getEncryptedContent().setContentEncryptionAlgorithmParams(outer);
                    pkcs7.getEncryptedData().getEncryptedContent().setEncryptedContent(encryptedContent);
                    pkcs7.getEncryptedData().getEncryptedContent().setUseImplicitContentEncoding(true);
                    pkcs7.setUseUndefSize(false);
                    // The caller's buffer and length are passed through, and whatever the save
                    // reports is written back whether or not it succeeded.
                    bufArr = new byte[][]{outputBuffer[0]};
                    lenArr = new int[]{outputLen[0]};
                    if (pkcs7.saveToBuffer(bufArr, lenArr)) {
                        result = 0;
                    } else {
                        result = 7948;
                    }
                    outputBuffer[0] = bufArr[0];
                    outputLen[0] = lenArr[0];
                } finally {
                    Object[] messageRef = {pkcs7};
                    SBUtils.freeAndNil(messageRef);
                    pkcs7 = (TElPKCS7Message) messageRef[0];
                }
                if (estimatingSize) {
                    // The estimate is padded by 64 bytes on top of what the PKCS#7 encoder
                    // reported.
                    outputLen[0] += 16 * 4;
                }
            } finally {
                // This runs on every exit path, including the early error returns.
                byte[][] bufferCleanup = new byte[][]{oid};
                byte[][] saltCleanup = new byte[][]{salt};
                byte[][] outerCleanup = new byte[][]{outer};
                byte[][] cleanupArrays = new byte[][]{buffer};
                byte[][] encryptedCleanup = new byte[][]{encryptedContent};
                SBUtils.releaseArrays(bufferCleanup, saltCleanup, outerCleanup, cleanupArrays, encryptedCleanup);
            }
            return result;
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }
}
