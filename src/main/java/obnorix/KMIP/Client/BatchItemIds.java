/*
 * Gives a request batch item a random unique ID: the length goes to SBRandom, and the resulting
 * int is stored as its big-endian bytes.
 */
package obnorix.KMIP.Client;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBRandom;
import obnorix.KMIP.TElKMIPRequestBatchItem;

public abstract class BatchItemIds {
    static public void assignRandomUniqueId(int length, TElKMIPRequestBatchItem requestBatchItem) {
        int randomLong = SBRandom.sbRndGenerate(length);
        byte [] uniqueID = SBBufferUtils.getByteArrayFromDWordBE(randomLong);

        requestBatchItem.setUniqueID(uniqueID);
    }
}
