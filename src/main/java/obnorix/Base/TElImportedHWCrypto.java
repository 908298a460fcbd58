/*
 * Reports hardware crypto as unavailable, adding nothing else to DestructibleObject.
 */
package obnorix.Base;

import app.crypto.support.DestructibleObject;

public class TElImportedHWCrypto extends DestructibleObject {
    /**
     * Returns false for every cls, including null.
     */
    public static boolean isHWCryptoAvailable(Class cls) {
        return false;
    }
    
    public TElImportedHWCrypto() {
    }
    static{
        fpc_init_typed_consts_helper();
    }
    static
    	public void fpc_init_typed_consts_helper() {
        
    }
}
