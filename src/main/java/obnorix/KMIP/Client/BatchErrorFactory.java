/*
 * Calls removeBatchItem on the request with the given index, then returns a new EElKMIPError
 * carrying the message; the error is returned to the caller, not thrown.
 */
package obnorix.KMIP.Client;

import obnorix.KMIP.EElKMIPError;
import obnorix.KMIP.TElKMIPRequestMessage;

public abstract class BatchErrorFactory {
    public static EElKMIPError removeItemAndCreateError(TElKMIPRequestMessage request,
                                                        int batchItemIndex,
                                                        String errorMessage) {

        request.removeBatchItem(batchItemIndex);

        return new EElKMIPError(errorMessage);
    }
}
