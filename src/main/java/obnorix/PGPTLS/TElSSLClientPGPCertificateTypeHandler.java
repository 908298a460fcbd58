/*
 * Client-side PGP certificate type handler; it inherits all key selection, export and validation
 * behaviour unchanged.
 */
package obnorix.PGPTLS;

public class TElSSLClientPGPCertificateTypeHandler
        extends TElSSLPGPCertificateTypeHandler {
    static {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper() {
    }

    public TElSSLClientPGPCertificateTypeHandler() {
        super();
    }

}
