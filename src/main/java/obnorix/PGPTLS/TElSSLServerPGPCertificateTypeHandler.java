/*
 * Server-side PGP certificate type handler that adds a stored key descriptor type, kdtKey by
 * default, with a getter and setter.
 */
package obnorix.PGPTLS;

public class TElSSLServerPGPCertificateTypeHandler
        extends TElSSLPGPCertificateTypeHandler {
    protected TSBPGPKeyDescriptorType FKeyDescriptorType = TSBPGPKeyDescriptorType.kdtKey;

    static {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper() {
    }

    public TElSSLServerPGPCertificateTypeHandler() {
        super();
    }

    /**
     * Yields the current FKeyDescriptorType value as set by setKeyDescriptorType.
     */
    public TSBPGPKeyDescriptorType getKeyDescriptorType() {
        TSBPGPKeyDescriptorType result;
        result = TSBPGPKeyDescriptorType.kdtFingerprint;
        result = FKeyDescriptorType;
        return result;
    }

    public void setKeyDescriptorType(TSBPGPKeyDescriptorType value) {
        FKeyDescriptorType = value;
    }
}
