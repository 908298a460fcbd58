package obnorix.PKI;

/**
 * Adds no members. All behaviour comes from TElJAdESCustomCertificateValues.
 */
public class TElJAdESCertificateValues extends TElJAdESCustomCertificateValues {
    static {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper() {
    }
}
