package obnorix.Base;

import support.ArrayHelper;
import app.crypto.support.DestructibleObject;

public class TElPKCS12Message extends DestructibleObject {
    int FIterations;
    String FPassword;

    /**
     * Writes PKCS#12 MacData into macDataTag and returns 0 when it succeeds.
     */
    public final int saveMACData(byte[] macData, TElASN1ConstrainedTag macDataTag) {
        try {
            byte[] salt = new byte[0];
            byte[] intKey = new byte[0];
            byte[] digest = new byte[0];
            byte[] algorithmParameters = new byte[0];
            try {
                macDataTag.setTagId((byte)SBASN1Tree.SB_ASN1_SEQUENCE);

                final TElASN1ConstrainedTag tag1 = (TElASN1ConstrainedTag) macDataTag.getField(macDataTag.addField(true));
                tag1.setTagId((byte) SBASN1Tree.SB_ASN1_SEQUENCE);

                final TElASN1ConstrainedTag tag2 = (TElASN1ConstrainedTag)tag1.getField(tag1.addField(true));
                tag2.setTagId((byte)SBASN1Tree.SB_ASN1_SEQUENCE);

                algorithmParameters = new byte[(0)];

                SBPKCS7Utils.saveAlgorithmIdentifier(tag2, TByteArrayConst.assign_2(SBConstants.SB_OID_SHA1), algorithmParameters, (byte)0, true);

                // The digest octet string is added now so it sits inside the DigestInfo ahead of
                // salt and iterations, but it stays empty until the HMAC has been computed.
                final TElASN1SimpleTag tag3 = (TElASN1SimpleTag)tag1.getField(tag1.addField(false));
                tag3.setTagId((byte)SBASN1Tree.SB_ASN1_OCTETSTRING);
                // Draws a fresh 20-byte random salt on every call, so saving the same data twice
                // yields different MacData.
                salt = (byte[]) ArrayHelper.resize(salt, new byte[20], false, true);
                SBRandom.sbRndGenerate(salt, 0, salt != null ? salt.length : 0);

                final TElASN1SimpleTag tag4 = (TElASN1SimpleTag)macDataTag.getField(macDataTag.addField(false));
                tag4.setTagId((byte)SBASN1Tree.SB_ASN1_OCTETSTRING);
                // Stores a copy, so releasing salt in the finally block leaves the tag content
                // intact.
                tag4.setContent(SBBufferUtils.cloneArray(salt));

                final TElASN1SimpleTag tag5 = (TElASN1SimpleTag)macDataTag.getField(macDataTag.addField(false));
                tag5.setTagId((byte)SBASN1Tree.SB_ASN1_INTEGER);
                tag5.setContent(SBPKCS12.intToBuf(FIterations));

                // Purpose ID 3 asks the PKCS#12 derivation for MAC key material. It must use the
                // same salt and iteration count written above, or readers cannot verify the MAC.
                intKey = deriveKeyFromPassword(FPassword, salt, (byte)3,
                                               28929,
                                               FIterations, 20, false);
                final TElHMACKeyMaterial keyMat = new TElHMACKeyMaterial(null);
                keyMat.setKey(intKey);
                final TElHashFunction H = new TElHashFunction(29441, keyMat);

                H.update(macData, 0, macData != null ? macData.length : 0);
                digest = H.finish();

                Object[] hashRef = {H};
                SBUtils.freeAndNil(hashRef);
                Object[] keyMatRef = {keyMat};
                SBUtils.freeAndNil(keyMatRef);

                tag3.setContent(SBBufferUtils.cloneArray(digest)); // Set HMAC value.
            } finally {
                // Releases the buffers even when encoding or hashing throws.
                byte[][] saltRef = new byte[1][];
                ArrayHelper.initElements(saltRef, 0);
                saltRef[0] = salt;
                byte[][] intKeyRef = new byte[1][];
                ArrayHelper.initElements(intKeyRef, 0);
                intKeyRef[0] = intKey;
                byte[][] digestRef = new byte[1][];
                ArrayHelper.initElements(digestRef, 0);
                digestRef[0] = digest;
                byte[][] algorithmParametersRef = new byte[1][];
                ArrayHelper.initElements(algorithmParametersRef, 0);
                algorithmParametersRef[0] = algorithmParameters;
                SBUtils.releaseArrays(saltRef, intKeyRef, digestRef, algorithmParametersRef);
            }

            return 0;
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }
}
