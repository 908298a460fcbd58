/*
 * Carries a certificate and a boolean flag in public fields that callers read and write directly;
 * it has no logic of its own.
 */
package obnorix.PKI;

import app.crypto.support.DestructibleObject;

import obnorix.Base.TElX509Certificate;

public class TElJAdESCertificateNeededEventParams extends DestructibleObject {
    public TElX509Certificate Certificate;
    public boolean ReleaseObj;

    static {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper() {
    }
}
