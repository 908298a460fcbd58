/*
 * Creates a PKIX CRL Distribution Points extension object and stores it in FPKIXExtension; the
 * rest, including Destroy, comes from the base class.
 */
package obnorix.Base;

/**
 * Contains a CRL Distribution Points certificate extension.
 */
public class TElACCRLDistributionPointsExtension extends TElACExtension {
    public TElACCRLDistributionPointsExtension() {
        this.FPKIXExtension = new TElCRLDistributionPointsExtension();
    }

    public static void fpc_init_typed_consts_helper() {

    }

    static {
        fpc_init_typed_consts_helper();
    }

    @Override
    public void Destroy() {
        super.Destroy();
    }

}
