/*
 * Stores a reference to a CRL as a digest with its algorithm code and an optional identifier,
 * converts it to and from a JSON object, and checks whether a given CRL matches it. setCRL fills
 * the digest and identifier using a hasher supplied by the caller. isMatch re-serializes a CRL and
 * hashes it under the stored code, so the two give the same result only when that hasher uses the
 * algorithm the code names. The digest array and the identifier object belong to this instance and
 * are released in Destroy.
 */
package obnorix.PKI;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBJWCrypto;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElAbstractCRL;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElJsonObject;

public class TElJAdESCRLReference extends TElJAdESBaseObject {
    TElJAdESCRLId FCRLId = new TElJAdESCRLId();
    byte[] FDigestValue = SBUtils.emptyArray();
    /**
     * Algorithm code used when nothing else is set; clear restores this same value.
     */
    int FDigestAlgorithm = 28932;

    static {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper() {
    }

    @Override
    public void Destroy() {
        {
            // The release helper takes a one-element array so it can replace the reference, and
            // the field is then copied back from the holder.
            byte[][] holder = new byte[1][];
            ArrayHelper.initArrays(holder, 0);
            holder[0] = FDigestValue;
            SBUtils.releaseArray(holder);
            FDigestValue = holder[0];
        }
        {
            Object[] holder = new Object[1];
            holder[0] = FCRLId;
            SBUtils.freeAndNil(holder);
            FCRLId = (TElJAdESCRLId) holder[0];
        }
        super.Destroy();
    }

    @Override
    public void clear() {
        // The owned identifier is reset in place rather than replaced, so an object returned
        // earlier by getCRLId stays the one this reference uses.
        FCRLId.clear();
        FDigestValue = SBUtils.emptyArray();
        FDigestAlgorithm = 28932;
    }

    public TElJAdESCRLId getCRLId() {
        return FCRLId;
    }

    public int getDigestAlgorithm() {
        return FDigestAlgorithm;
    }

    public byte[] getDigestValue() {
        // Returns the stored array itself, so a caller that edits it changes this reference's
        // digest.
        return FDigestValue;
    }

    @Override
    public boolean isEmpty() {
        // Emptiness depends only on the digest; a filled identifier does not make the reference
        // non-empty.
        return ((FDigestValue == null) || (FDigestValue.length == 0));
    }

    public final boolean isMatch(TElAbstractCRL crl) {
        boolean result = false;
        byte[] arr = new byte[0];
        if (crl == null)
            return result;
        try {
            // the first call only reports the required buffer size
            int[] size = new int[1];
            crl.saveToBuffer(arr, size);
            arr = (byte[]) ArrayHelper.resize(arr, new byte[size[0]], false, true);
            int[] written = new int[1];
            written[0] = size[0];
            crl.saveToBuffer(arr, written);
            // Trims the buffer to the byte count actually written, so the hash covers only CRL
            // data even if the second call wrote fewer bytes than the first reported.
            arr = (byte[]) ArrayHelper.resize(arr, new byte[written[0]], false, true);
            arr = TElHashFunction.hash(TElHashFunction.class, getDigestAlgorithm(), arr);
            // Hashing uses the stored algorithm code, so a digest made with a different algorithm
            // cannot match.
            result = SBBufferUtils.compareMem(FDigestValue, arr);
        } finally {
            {
                // Runs even if serialization or hashing throws, so the buffer is released on every
                // path.
                byte[][] holder = new byte[1][];
                ArrayHelper.initArrays(holder, 0);
                holder[0] = arr;
                SBUtils.releaseArray(holder);
                arr = holder[0];
            }
        }
        return result;
    }

    @Override
    public void loadFromJSON(TElJsonObject json, short version) {
        TElJsonObject subItem;
        // Clearing first means any key absent from the JSON keeps its default, and a null argument
        // leaves the object cleared before the error is thrown.
        clear();
        if (json == null) {
            throw new EElJAdESError(738565, "No JSON object available.");
        }
        subItem = json.getObjectIfExists((String) "crlId");
        if (subItem != null) {
            FCRLId.loadFromJSON(subItem, version);
        }
        FDigestAlgorithm = SBJAdESCore.jAdESStringToHashAlgorithm(SBJWCrypto.getJSONValueIfExists((TElJsonObject) json, (String) "digAlg", (String) SBStrUtils.EmptyString));
        FDigestValue = SBJWCrypto.getJSONByteArrayUrl((TElJsonObject) json, (String) "digVal", (boolean) false);
    }

    @Override
    public TElJsonObject saveToJSON(short version) {
        TElJsonObject result = new TElJsonObject();
        SBJWCrypto.saveStringToJSON((TElJsonObject) result, (String) "digAlg", (String) SBJAdESCore.jAdESHashAlgorithmToString(FDigestAlgorithm));
        SBJWCrypto.saveByteArrayUrlToJSON((TElJsonObject) result, (String) "digVal", (byte[]) FDigestValue);
        // crlId is written only when the identifier has content; digAlg and digVal are written on
        // every call, even when empty.
        if (!FCRLId.isEmpty()) {
            result.setValue((String) "crlId", FCRLId.saveToJSON(version));
        }
        return result;
    }

    public final void setCRL(TElAbstractCRL crl, int digestAlgorithm, TElHashFunction hasher) {
        byte[] arr = new byte[0];
        if (crl == null)
            return;
        try {
            // the first call only reports the required buffer size
            int[] size = new int[1];
            crl.saveToBuffer(arr, size);
            arr = (byte[]) ArrayHelper.resize(arr, new byte[size[0]], false, true);
            int[] written = new int[1];
            written[0] = size[0];
            crl.saveToBuffer(arr, written);
            // Here the buffer is not trimmed; only the written byte count is passed to the hasher.
            int dataSize = written[0];
            FDigestAlgorithm = digestAlgorithm;
            // Reset discards earlier state in the hasher so the digest covers this CRL alone.
            hasher.reset();
            hasher.update(arr, 0, dataSize);
            FDigestValue = hasher.finish();
            // The identifier takes the CRL's issue time and number only after the digest has been
            // computed and stored.
            getCRLId().setIssueTime(crl.getThisUpdate());
            getCRLId().setNumber(crl.getExtensions().getCRLNumber().getNumber());
        } finally {
            {
                byte[][] holder = new byte[1][];
                ArrayHelper.initArrays(holder, 0);
                holder[0] = arr;
                SBUtils.releaseArray(holder);
                arr = holder[0];
            }
        }
    }

    public void setDigestAlgorithm(int value) {
        FDigestAlgorithm = value;
    }

    public void setDigestValue(byte[] value) {
        FDigestValue = value;
    }
}
