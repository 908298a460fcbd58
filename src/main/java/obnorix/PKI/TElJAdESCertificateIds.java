/*
 * Adds no members to its base class apart from an empty static hook.
 */
package obnorix.PKI;

public class TElJAdESCertificateIds extends TElJAdESCustomCertificateIds {
    static {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper() {
    }
}
