/*
 * Empty class whose static initializer only calls an empty hook.
 */
package obnorix.MIME;

import obnorix.Base.TSBBaseObject;

public class TElDomainKeysClass extends TSBBaseObject {
    public static void fpc_init_typed_consts_helper() {
    }

    static {
        fpc_init_typed_consts_helper();
    }
}
