/*
 * Holds a validity result, a reason code and a continue flag as public fields, with no logic of
 * its own.
 */
package obnorix.Base;

import app.crypto.support.DestructibleObject;

public class TElAfterCertificateValidationEventParams extends DestructibleObject
{
	public TSBCertificateValidity Validity;
	public int Reason;
	public boolean DoContinue;

    static {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper() {
    }
}
