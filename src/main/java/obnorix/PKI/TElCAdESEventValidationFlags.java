/*
 * Pair of public switches that say whether the signature and its certificate chain should be
 * validated.
 */
package obnorix.PKI;

import app.crypto.support.DestructibleObject;

public class TElCAdESEventValidationFlags extends DestructibleObject {

	public boolean ValidateChain;
	public boolean ValidateSignature;

	static {
        fpc_init_typed_consts_helper();
    }

	public static void fpc_init_typed_consts_helper() {
	}

}
