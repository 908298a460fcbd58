package obnorix.KMIP.Client;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBRandom;
import obnorix.KMIP.TElKMIPRequestBatchItem;

/**
 * Gives a request batch item a random unique ID, which processResponse uses to pair the item with
 * its response item.
 */
public abstract class BatchItemHelper {

	public static void assignRandomUniqueId(int minimum, TElKMIPRequestBatchItem item) {
		item.setUniqueID(SBBufferUtils.getByteArrayFromDWordBE(SBRandom.sbRndGenerate(minimum)));
	}
}
