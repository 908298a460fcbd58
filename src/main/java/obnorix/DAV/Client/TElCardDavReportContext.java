/*
 * Bare holder with public fields P and Resp, and no constructor or cleanup of its own.
 */
package obnorix.DAV.Client;

import app.crypto.support.DestructibleObject;

public class TElCardDavReportContext extends DestructibleObject {
    public int P;
    public TElWebDAVMultistatusResponse Resp;

    public static void fpc_init_typed_consts_helper() {
    }

    static {
        fpc_init_typed_consts_helper();
    }
}
