package obnorix.SSH;

import app.crypto.support.DestructibleObject;

//@brief SSH tunnel initialization parameters base class.

public class TElCustomSSHTunnelParams extends DestructibleObject {
    
    static {
        // The helper has an empty body, so loading the class does no extra setup.
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper() {

    }


}
