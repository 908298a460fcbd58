/*
 * Base class for storing pre-signed data streams, which are looked up by a string id. Each of its
 * five operations throws EElDCStateStorageError with code 131137. A usable storage therefore has
 * to override every method it relies on.
 */
package obnorix.DC;

import obnorix.Base.TElStream;
import obnorix.Base.TSBBaseObject;

public class TElCustomDCStateStorage extends TSBBaseObject {
    static {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper() {
    }

    @Override
    public void Destroy() {
        super.Destroy();
    }

    public void closePreSignedStream(TElStream stream, String id) {
        // The same error code and message are raised by every method below.
        throw new EElDCStateStorageError(131137, "Feature is not implemented");
    }

    public TElStream createStreamForPreSignedData() {
        throw new EElDCStateStorageError(131137, "Feature is not implemented");
    }

    public void deletePreSignedStream(String id) {
        throw new EElDCStateStorageError(131137, "Feature is not implemented");
    }

    public void discardPreSignedStream(TElStream stream) {
        throw new EElDCStateStorageError(131137, "Feature is not implemented");
    }

    public TElStream openPreSignedStream(String id) {
        throw new EElDCStateStorageError(131137, "Feature is not implemented");
    }
}
