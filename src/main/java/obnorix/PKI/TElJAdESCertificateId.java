/*
 * Identifies a certificate by a digest and its algorithm code, with an optional key identifier and
 * URI, and converts these to and from a JSON object using the keys digAlg, digVal, kid and x5u.
 * isMatch compares the stored digest with the hash the certificate reports for the stored
 * algorithm code. Destroy releases the two byte arrays and the string this object holds.
 */
package obnorix.PKI;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBJWCrypto;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElJsonObject;
import obnorix.Base.TElX509Certificate;

public class TElJAdESCertificateId extends TElJAdESBaseObject {
    int FDigestAlgorithm = 28932;
    byte[] FDigestValue = SBUtils.emptyArray();
    byte[] FKeyId = SBUtils.emptyArray();
    String FURI = SBStrUtils.EmptyString;

    static {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper() {
    }

    @Override
    public void Destroy() {
        {
            // Both arrays go through one-element holders so releaseArrays can replace them, and
            // the fields are then reassigned from the holders.
            byte[][] digestHolder = new byte[1][];
            ArrayHelper.initArrays(digestHolder, 0);
            digestHolder[0] = FDigestValue;
            byte[][] keyIdHolder = new byte[1][];
            ArrayHelper.initArrays(keyIdHolder, 0);
            keyIdHolder[0] = FKeyId;
            SBUtils.releaseArrays(digestHolder, keyIdHolder);
            FDigestValue = digestHolder[0];
            FKeyId = keyIdHolder[0];
        }
        {
            String[] holder = new String[1];
            ArrayHelper.initStrings(holder, 0);
            holder[0] = FURI;
            SBUtils.releaseString(holder);
            FURI = holder[0];
        }
        super.Destroy();
    }

    @Override
    public void clear() {
        // Restores the same defaults the field initializers give.
        FDigestAlgorithm = 28932;
        FDigestValue = SBUtils.emptyArray();
        FKeyId = SBUtils.emptyArray();
        FURI = SBStrUtils.EmptyString;
    }

    public int getDigestAlgorithm() {
        return FDigestAlgorithm;
    }

    public byte[] getDigestValue() {
        return FDigestValue;
    }

    public byte[] getKeyId() {
        return FKeyId;
    }

    public String getURI() {
        return FURI;
    }

    @Override
    public boolean isEmpty() {
        // Only the digest decides emptiness; a key identifier or URI on its own leaves the object
        // empty.
        return ((FDigestValue == null) || (FDigestValue.length == 0));
    }

    public final boolean isMatch(TElX509Certificate cert) {
        // The certificate is asked for its hash under the stored algorithm code, so a digest made
        // with a different algorithm does not match.
        return SBBufferUtils.compareMem(FDigestValue, cert.getCertificateHash(FDigestAlgorithm));
    }

    @Override
    public void loadFromJSON(TElJsonObject json, short version) {
        // Clearing first means absent keys keep their defaults; a missing x5u, for example,
        // becomes the empty string.
        clear();
        if (json == null) {
            throw new EElJAdESError(738565, "No JSON object available.");
        }
        FDigestAlgorithm = SBJAdESCore.jAdESStringToHashAlgorithm(SBJWCrypto.getJSONValueIfExists((TElJsonObject) json, (String) "digAlg", (String) SBStrUtils.EmptyString));
        FDigestValue = SBJWCrypto.getJSONByteArrayUrl((TElJsonObject) json, (String) "digVal", (boolean) false);
        FKeyId = SBJWCrypto.getJSONByteArrayUrl((TElJsonObject) json, (String) "kid", (boolean) false);
        FURI = SBJWCrypto.getJSONValueIfExists((TElJsonObject) json, (String) "x5u", (String) SBStrUtils.EmptyString);
    }

    @Override
    public TElJsonObject saveToJSON(short version) {
        TElJsonObject result = new TElJsonObject();
        // All four keys are written on every call, even when a value is empty.
        SBJWCrypto.saveStringToJSON((TElJsonObject) result, (String) "digAlg", (String) SBJAdESCore.jAdESHashAlgorithmToString(FDigestAlgorithm));
        SBJWCrypto.saveByteArrayUrlToJSON((TElJsonObject) result, (String) "digVal", (byte[]) FDigestValue);
        SBJWCrypto.saveByteArrayToJSON((TElJsonObject) result, (String) "kid", (byte[]) FKeyId);
        SBJWCrypto.saveStringToJSON((TElJsonObject) result, (String) "x5u", (String) FURI);
        return result;
    }

    public void setDigestAlgorithm(int value) {
        FDigestAlgorithm = value;
    }

    public void setDigestValue(byte[] value) {
        FDigestValue = value;
    }

    public void setKeyId(byte[] value) {
        FKeyId = value;
    }

    public void setURI(String value) {
        FURI = value;
    }
}
