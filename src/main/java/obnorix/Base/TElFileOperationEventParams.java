/*
 * Holds the Cancel and Skip flags for a file operation event; the class only stores them.
 */
package obnorix.Base;

import app.crypto.support.DestructibleObject;

public class TElFileOperationEventParams extends DestructibleObject {
    public boolean Cancel;

    public boolean Skip;

    static {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper() {
    }
}
