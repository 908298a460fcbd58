/*
 * Holds one directory entry: a name, an OID byte array and a bit count, which
 * TElPKCS11ECParamsDirectory reads and writes directly.
 */
package obnorix.PKI;

import app.crypto.support.DestructibleObject;

class TElPKCS11KnownECCurveInfo extends DestructibleObject {
    static {
        TElPKCS11KnownECCurveInfo.fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper() {
    }

    protected String FName;
    protected byte[] FOID;
    protected int FBits;

    public TElPKCS11KnownECCurveInfo() {
        super();
    }
}
